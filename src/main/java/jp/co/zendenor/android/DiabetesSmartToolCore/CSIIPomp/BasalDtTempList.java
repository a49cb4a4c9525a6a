/*
 * Lists one month's temporary basal records and opens the edit screen for a tapped entry. year and
 * month pick the month, starting at the current one, and the month buttons step them. loadList
 * queries the non-deleted rows for that month, maps each to a DetailedReading and hands the list
 * to DetailedReadingAdapter. loadList runs on every onResume, month change and sort toggle, so the
 * list reflects edits made on other screens.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.db.BasalTempRecord;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import app.reading.DetailedReading;
import app.reading.DetailedReadingAdapter;

public class BasalDtTempList extends SmbgMenuActivity {

    private Button prevMonthButton;
    private Button toolbarButton;
    private Button nextMonthButton;
    private TextView titleText;
    private ListView listView;
    private LinearLayout emptyView;
    private int year;
    private int month;
    /**
     * Chooses the ORDER BY in loadList. True gives fully ascending order; false puts later days
     * first while times within a day stay ascending.
     */
    private boolean sortDescending;

    /**
     * Rebuilds the whole list for the current year and month, and shows emptyView instead of the
     * list when no row matches. Any exception is shown as a long toast with its text.
     */
    private void loadList() {
        List<DetailedReading> readings = new ArrayList<DetailedReading>();
        try {
            titleText.setText(AppState.formatMonthYearPadded(year, month));

            // year and month are ints, so they enter the SQL as plain numbers.
            String sql = "SELECT * FROM " + BasalTempRecord.getTableName();
            sql += " WHERE MEAS_YEAR = " + year;
            sql += "   AND MEAS_MONTH = " + month;
            sql += "   AND DELETE_FLG = 0 ";

            if (sortDescending) {
                sql += " ORDER BY " + "MEAS_YEAR, MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME";
            } else {
                sql += " ORDER BY " + "MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME";
            }

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int listSize = cursor.getCount();
            cursor.moveToFirst();

            ArrayList<DetailedReading> recordList = new ArrayList<DetailedReading>();
            recordList.clear();

            String lastDate = "";
            for (int i = 0; i < listSize; i++) {
                BasalTempRecord rec = new BasalTempRecord();
                // Fills rec from the cursor's current row; the cursor moves on at the end of each
                // pass.
                rec.loadFromCursor(cursor);

                DetailedReading log = new DetailedReading();
                // mark carries the record id, which the item click handler later passes to the
                // edit screen; minutes, value and index carry the duration, rate and percent.
                log.setMark(rec.getRecordId());
                log.setYear(rec.getYear());
                log.setMonth(rec.getMonth());
                log.setDay(rec.getDay());
                log.setHour(rec.getMeasHour());
                log.setMinute(rec.getMeasMinute());
                log.setMinutes(rec.getTimeLength());
                log.setValue(rec.getInsulinRate());
                log.setIndex(rec.getInsulinPercent());
                log.setStamp(rec.getCancelDatetime());
                log.setFlagged(true);

                // Only the first entry of each day shows the date header
                if (lastDate.equals(rec.getMeasDateText())) {
                    log.setFlagged(false);
                } else {
                    log.setFlagged(true);
                }
                // lastDate starts empty, so the first row always gets the flag, and ordering by
                // day keeps each day's rows together.
                lastDate = rec.getMeasDateText();

                recordList.add(log);
                cursor.moveToNext();
            }

            DetailedReadingAdapter adapter = new DetailedReadingAdapter(this, recordList);
            listView.setAdapter(adapter);

            if (recordList.size() == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            cursor.close();
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Steps the shown month by one. Calendar months are zero-based, hence month - 1 going in and +
     * 1 coming out. Calendar.add carries across years, so stepping back from month 1 gives month
     * 12 of the previous year.
     */
    public void BtnMonth_Click(View view) {

        try {
            Calendar cal = Calendar.getInstance();
            // Day 1 is used so the step never depends on the length of the current month.
            cal.set(year, month - 1, 1);
            if (view == prevMonthButton) {
                cal.add(Calendar.MONTH , -1);
            }
            if (view == nextMonthButton) {
                cal.add(Calendar.MONTH , +1);
            }
            // Date.getYear counts from 1900, so 1900 is added back.
            year = cal.getTime().getYear() +1900;
            month = cal.getTime().getMonth() +1;
            this.loadList();
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Flips sortDescending and reloads the list in the other order.
     */
    public void BtnSort_Click(View view) {

        sortDescending = !sortDescending;
        this.loadList();

    }

    @Override
    protected void CreateInit() {
        super.CreateInit();

        titleText = (TextView) findViewById(ViewIds.txtMonth);
        listView = (ListView) findViewById(ViewIds.listBasalDtTemp);
        listView.setScrollingCacheEnabled(false);

        prevMonthButton = (Button) this.findViewById(ViewIds.btnPrevMonth);
        toolbarButton = (Button) this.findViewById(ViewIds.btnToolbar);
        nextMonthButton = (Button) this.findViewById(ViewIds.btnNextMonth);
        emptyView = (LinearLayout) findViewById(ViewIds.layoutEmpty);

        // Opens the edit screen by class name and passes the tapped record's id as the "ID" extra.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long i) {
                ListView list = (ListView) adapter;
                DetailedReading reading = (DetailedReading) list.getItemAtPosition(pos);
                Intent ennavi = new Intent("android.intent.action.MAIN");
                ennavi.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtTempEdit");
                ennavi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ennavi.putExtra("ID", reading.getMark());
                startActivity(ennavi);
            }
        });

        // Starts at the current month; Calendar.MONTH is zero-based, so 1 is added.
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;

        sortDescending = false;

        boolean isInternal = FeatureFlags.isEnabled();
        boolean isOfficial = AppVariantChecker.isOfficialBuild();

        // When either check is true, the default menu layout is hidden and the alternative one is
        // shown.
        if (isInternal || isOfficial) {
            LinearLayout layout1 = (LinearLayout) findViewById(ViewIds.layoutMenuDefault);
            if (layout1 != null) layout1.setVisibility(View.GONE);

            View layout2 = findViewById(ViewIds.layoutMenuAlt);
            layout2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.basal_dt_temp_list);
        float fontSize = AppState.fitTextSize(getText(StringIds.basalDtTempListTitle).toString(), getDisplayWidth(), getMetrics());
        ((TextView) findViewById(ViewIds.txtTitle)).setTextSize(fontSize);
        this.CreateInit();
    }

    @Override
    protected void onResume() {
        // onResume also follows onCreate, so this is where the list is first loaded, and it
        // reloads on return from the edit screen.
        super.onResume();
        this.loadList();
    }

}
