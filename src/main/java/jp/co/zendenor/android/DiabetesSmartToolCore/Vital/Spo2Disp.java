/*
 * Shows one month of SpO2 readings as rows of the shared diary list. onCreate sets the layout and
 * calls CreateInit, which finds the views, hooks row taps, starts on the current month in the
 * initial order and sets up the switch to Spo2Graph. Each onResume rebuilds the list, so the first
 * display and any change saved in Spo2Input both appear when this screen returns. The month
 * buttons and the sort toggle change year, month or sortDecrement and then rebuild the list the
 * same way.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.db.Spo2Data;
import app.diary.DiaryAdapter;
import app.diary.DiaryEntry;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Monthly list of SpO2 records (T_VITAL_SPO2_DT): SpO2 and pulse per reading, the first reading of
 * a day under its date, with a toggle for sort order and a switch to Spo2Graph. Tapping a row opens
 * Spo2Input with that record's ID.
 */
public class Spo2Disp extends BottomNavActivity2 implements TabConstants
{
    private TextView monthTitle;
    private Button prevMonthButton;
    private Button nextMonthButton;
    private TextView emptyView;
    private ListView listView;

    private int year;
    private int month;
    /**
     * Starts false in CreateInit; reloadList passes its negation to loadMonthRecords, so each sort
     * tap reverses the order the rows come back in.
     */
    private boolean sortDecrement;

    private void reloadList()
    {
        monthTitle.setText(AppState.formatMonthYearPadded(year, month));

        Spo2Data query = new Spo2Data();
        query.setYear5(year);
        query.setMonth5(month);
        ArrayList<Spo2Data> records = new ArrayList<Spo2Data>();
        // Fills records with the rows of the year and month set on the query.
        query.loadMonthRecords(records, !sortDecrement);

        ArrayList<DiaryEntry> rows = new ArrayList<DiaryEntry>();
        String lastDate = "";
        for (Spo2Data record : records)
        {
            DiaryEntry entry = new DiaryEntry();
            // The row keeps the record ID in its day count so that a tap can read it back and pass
            // it to Spo2Input as the "ID" extra.
            entry.setDayCount(record.getRecordId());
            entry.setYear(record.getYear5());
            entry.setMonth(record.getMonth5());
            entry.setDay(record.getDay5());
            entry.setHour(record.getHour());
            entry.setMinute(record.getMinute());
            // SpO2 in the level column and the pulse in the score column; no third value.
            entry.setLevel(Math.round(Float.parseFloat(record.getSpo2())));
            entry.setScore(Math.round(Float.parseFloat(record.getPulse())));
            entry.setBloodSugar(-1);
            entry.setNote("");
            // True when this row's date differs from the previous row's, which marks the first
            // reading of each run of same-day rows for a date heading.
            entry.setFlagged(!lastDate.equals(record.getDateString()));
            lastDate = record.getDateString();
            rows.add(entry);
        }

        // With no rows, the empty text takes the list's place.
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        listView.setAdapter(new DiaryAdapter(this, rows));
    }

    public void BtnMonth_Click(View view)
    {
        Calendar cal = Calendar.getInstance();
        // Calendar months count from zero, hence month - 1 here and + 1 below. Starting on day 1
        // keeps the month step from spilling over from a long month into a short one.
        cal.set(year, month - 1, 1);
        // Any view other than the previous-month button moves forward one month. Month 12 plus one
        // rolls over to month 1 of the next year.
        cal.add(Calendar.MONTH, view == prevMonthButton ? -1 : 1);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        reloadList();
    }

    public void BtnSort_Click(View view)
    {
        sortDecrement = !sortDecrement;
        reloadList();
    }

    @Override
    protected void CreateInit()
    {
        super.CreateInit();

        monthTitle = (TextView) findViewById(ViewIds.monthTitle);
        prevMonthButton = (Button) findViewById(ViewIds.prevMonthButton);
        nextMonthButton = (Button) findViewById(ViewIds.nextMonthButton);
        emptyView = (TextView) findViewById(ViewIds.emptyText);
        listView = (ListView) findViewById(ViewIds.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                DiaryEntry entry = (DiaryEntry) parent.getItemAtPosition(position);
                // The screen is named by class and launched in a new task, carrying the record ID
                // in the "ID" extra.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.Spo2Input");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ID", entry.getDayCount());
                startActivity(intent);
            }
        });

        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        sortDecrement = false;

        // Wires the list tab to switch over to the Spo2Graph screen.
        openTab(this, TabType.TAB_LIST, AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.Spo2Graph");
    }

    public void openTab(Activity originalActivity, TabType tab, String packageName, String className)
    {
        TabNavigation.setupTabSwitch(this, originalActivity, tab, packageName, className);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.spo2_disp);
        TextView titleView = (TextView) findViewById(ViewIds.titleText);
        titleView.setTextSize(AppState.fitTextSize(getText(StringIds.spo2DispTitle).toString(), getDisplayWidth(), getMetrics()));
        // CreateInit runs after setContentView because it looks up views in this layout.
        CreateInit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list is loaded here rather than in onCreate, so it is rebuilt every time the screen
        // comes back.
        reloadList();
    }
}
