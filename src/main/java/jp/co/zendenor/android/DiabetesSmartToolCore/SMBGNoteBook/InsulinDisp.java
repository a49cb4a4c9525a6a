/*
 * Lists the insulin records stored for one day and lets the user change the day or open a record.
 * The year, month (1-based) and day fields are the shared state, and each path that changes them
 * ends in reloadInsulinList. That method queries T_INSULIN_DT, fills the list and updates the date
 * header. onResume also reloads, so the list is read afresh each time the screen comes back. On
 * API 26 and above, a resource from AppState is acquired in CreateInit and released in onDestroy
 * only if acquiring it returned true. A failed query shows an error dialog that closes the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.InsulinRecord;
import app.glucose2.EntryAdapter;
import app.glucose2.MeterEntry;

import device.FeatureFlags;
import app.modes.AppVariantChecker;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class InsulinDisp extends SmbgMenuActivity {
    private AlertDialog.Builder alertBuilder;
    private boolean channelReady;
    private int day;
    private DatePickerDialog datePickerDialog;
    private TextView dateText;
    /**
     * The platform picker reports a 0-based month, so 1 is added to keep the field 1-based before
     * reloading.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override // android.app.DatePickerDialog.OnDateSetListener
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                InsulinDisp.this.year = year;
                InsulinDisp.this.month = monthOfYear + 1;
                InsulinDisp.this.day = dayOfMonth;
                InsulinDisp.this.reloadInsulinList();
            }
        };
    private TextView emptyView;
    /**
     * Set to -1 in CreateInit. reloadInsulinList restores a list position only when this is 1 or
     * more.
     */
    private int listPosition;
    /**
     * Calendar month, 1 to 12. Calendar calls subtract 1 before use.
     */
    private int month;
    private Button nextDayButton;
    private Button previousDayButton;
    private ListView resultList;
    private TextView summaryText;
    private Button todayButton;
    private int year;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.insulinDisp);
        ((TextView) findViewById(ViewIds.titleText))
                .setTextSize(AppState.fitTextSize(getText(StringIds.insulinDispTitle).toString(), getDisplayWidth(), getMetrics()));
        // Called after setContentView, because CreateInit looks up views from this layout.
        CreateInit();
    }
    @Override
    protected void CreateInit() {
        super.CreateInit();
        // The result is kept so that onDestroy releases only what was acquired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.channelReady = AppState.acquire(this);
        }
        this.dateText = (TextView) findViewById(ViewIds.dateText);
        this.summaryText = (TextView) findViewById(ViewIds.dayOfWeekText);
        this.previousDayButton = (Button) findViewById(ViewIds.previousDayButton);
        this.todayButton = (Button) findViewById(ViewIds.todayButton);
        this.nextDayButton = (Button) findViewById(ViewIds.nextDayButton);
        this.resultList = (ListView) findViewById(ViewIds.insulinList);
        // Row views are rebuilt for each reload, so the scrolling cache is turned off for this
        // list.
        this.resultList.setScrollingCacheEnabled(false);
        this.emptyView = (TextView) findViewById(ViewIds.emptyText);
        this.listPosition = -1;
        // Copies the tapped row's fields into extras for the update screen. MeasID carries the
        // record id, InsulinID the insulin id, InsulinName the name, Insulin the dose and
        // NovopenKBN the status, as mapped in reloadInsulinList.
        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                MeterEntry itemAtPosition = (MeterEntry) ((ListView) adapterView).getItemAtPosition(i);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinUpdate");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("MeasID", itemAtPosition.getMealSlot());
                intent.putExtra("MeasYear", itemAtPosition.getYear());
                intent.putExtra("MeasMonth", itemAtPosition.getMonth());
                intent.putExtra("MeasDay", itemAtPosition.getDay());
                intent.putExtra("MeasHour", itemAtPosition.getHour());
                intent.putExtra("MeasMinute", itemAtPosition.getMinute());
                intent.putExtra("InsulinID", itemAtPosition.getSequence());
                intent.putExtra("InsulinName", itemAtPosition.getNote());
                intent.putExtra("Insulin", itemAtPosition.getGlucose());
                intent.putExtra("NovopenKBN", itemAtPosition.getStatus());
                InsulinDisp.this.startActivity(intent);
            }
        });
        Calendar instance = Calendar.getInstance();
        // MONTH is 0-based. Today is the default when no date is passed in.
        this.year = instance.get(Calendar.YEAR);
        this.month = instance.get(Calendar.MONTH) + 1;
        this.day = instance.get(Calendar.DAY_OF_MONTH);
        Bundle extras = getIntent().getExtras();
        // When extras exist, all three date values come from them. A key that is absent reads as 0
        // from getInt.
        if (extras != null) {
            this.year = extras.getInt("MeasYear");
            this.month = extras.getInt("MeasMonth");
            this.day = extras.getInt("MeasDay");
        }
        boolean flagEnabled = FeatureFlags.isEnabled();
        boolean officialBuild = AppVariantChecker.isOfficialBuild();
        // Either condition swaps the standard layout for the variant view. The standard layout may
        // be absent, but the variant view is looked up without a null check.
        if (flagEnabled || officialBuild) {
            LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.standardLayout);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }
            findViewById(ViewIds.variantView).setVisibility(View.VISIBLE);
        }
    }
    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        AppState.currentScreenCode = 23;
        onModeSelected(this, 23);
        // Reloading on every resume picks up changes made in the add and update screens.
        reloadInsulinList();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.channelReady) {
            AppState.release(this);
        }
    }
    /**
     * Opens the single-entry input screen when the stored preference is 0 or not set, and the
     * multi-entry screen for any other value.
     */
    public void BtnAddInsulinData_Click(View view) {
        String className;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        try {
            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefInsulinInputMode", 0) == 0) {
                className = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInput";
            } else {
                className = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInputMulti";
            }
            intent.setClassName(AppConstants.packageName, className);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception unused) {
        }
    }
    /**
     * Moves the shown date by one day for the previous and next buttons, then reloads.
     */
    public void BtnDay_Click(View view) {
        try {
            Calendar instance = Calendar.getInstance();
            // Calendar months are 0-based, hence month - 1. Adding to DAY_OF_MONTH carries
            // across month and year ends: day 1 of month 3 minus one day gives the last day of
            // month 2. Any other button leaves the date as it was set.
            instance.set(this.year, this.month - 1, this.day);
            if (view == this.previousDayButton) {
                instance.add(Calendar.DAY_OF_MONTH, -1);
            }
            if (view == this.nextDayButton) {
                instance.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Date.getYear counts from 1900 and Date.getMonth is 0-based, so both are converted
            // back to the fields' conventions.
            this.year = instance.getTime().getYear() + 1900;
            this.month = instance.getTime().getMonth() + 1;
            this.day = instance.getTime().getDate();
            reloadInsulinList();
        } catch (Exception unused) {
        }
    }
    /**
     * Writes the header from the current date, loads that day's rows that are not deleted, and
     * shows either the list or the empty view.
     */
    private void reloadInsulinList() {
        ArrayList<MeterEntry> arrayList = new ArrayList<>();
        SQLiteCursor rawQuery = null;
        try {
            this.dateText.setText(AppState.formatDate(this.year, this.month, this.day));
            this.summaryText.setText(buildDateSummary());
            this.summaryText.setTextColor(summaryColor());
            new InsulinRecord();
            String select = "SELECT * FROM " + "T_INSULIN_DT" + " WHERE MEAS_YEAR IS NOT NULL ";
            String deleteFilter = "   AND DELETE_FLG = 0 ";
            String yearFilter = "   AND MEAS_YEAR = " + this.year;
            String monthFilter = "   AND MEAS_MONTH = " + this.month;
            String dayFilter = "   AND MEAS_DAY = " + this.day;
            // Sorting by insulin id and name before time keeps each name's rows together, which
            // the highlight step below relies on.
            String orderBy = "ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , INSULIN_ID , INSULIN_NAME , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";
            rawQuery = (SQLiteCursor) AppState.mainDb.rawQuery(select + deleteFilter + yearFilter + monthFilter + dayFilter + " " + orderBy, null);
            // The loop reads exactly count rows, advancing the cursor once per row from the first.
            int count = rawQuery.getCount();
            rawQuery.moveToFirst();
            arrayList.clear();
            String previousName = "";
            for (int i = 0; i < count; i++) {
                InsulinRecord record = new InsulinRecord();
                record.readFromCursor(rawQuery);
                MeterEntry entry = new MeterEntry();
                // Record fields are stored in MeterEntry setters under other names. The item click
                // listener reads them back by the same getters.
                entry.setMealSlot(record.getRecordId());
                entry.setYear(record.getYear9());
                entry.setMonth(record.getMonth9());
                entry.setDay(record.getDay());
                entry.setHour(record.getMeasHour());
                entry.setMinute(record.getMeasMinute());
                entry.setSequence(record.getInsulinId());
                entry.setGlucose(record.getInsulin());
                entry.setNote(record.getInsulinName());
                entry.setStatus(record.getNovopenKbn());
                String.format("%04d%02d%02d", Integer.valueOf(record.getYear9()), Integer.valueOf(record.getMonth9()), Integer.valueOf(record.getDay()));
                entry.setFlagged(false);
                String insulinName = record.getInsulinName();
                // Highlight the first row of each insulin name group
                if (insulinName.equals(previousName)) {
                    entry.setHighlighted(false);
                } else {
                    entry.setHighlighted(true);
                }
                arrayList.add(entry);
                rawQuery.moveToNext();
                previousName = insulinName;
            }
            EntryAdapter adapter = new EntryAdapter(this, arrayList);
            // With no rows, the empty view replaces the list. The adapter is still set either way.
            if (count == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.resultList.setVisibility(View.GONE);
            } else {
                this.emptyView.setVisibility(View.GONE);
                this.resultList.setVisibility(View.VISIBLE);
            }
            this.resultList.setAdapter(adapter);
            // listPosition is 1-based, so 1 restores the top row.
            if (this.listPosition >= 1) {
                this.resultList.setSelection(this.listPosition - 1);
            }
            rawQuery.close();
        } catch (Exception unused) {
            if (rawQuery != null && !rawQuery.isClosed()) {
                rawQuery.close();
            }
            showErrorAndFinish("001");
        }
    }
    /**
     * Shows the error message with the given code in parentheses, then the detail text. Both OK
     * and cancel finish the activity.
     */
    private void showErrorAndFinish(String str) {
        this.alertBuilder = new AlertDialog.Builder(this);
        this.alertBuilder.setTitle(getResources().getString(StringIds.errorTitle));
        this.alertBuilder.setMessage(((getResources().getString(StringIds.errorMessage) + " （CODE=" + str + "）\n") + getResources().getString(StringIds.errorDetail)));
        this.alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                InsulinDisp.this.finish();
            }
        });
        this.alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                InsulinDisp.this.finish();
            }
        });
        this.alertBuilder.show();
    }
    private String buildDateSummary() {
        return AppState.getWeekdayName(this.year, this.month, this.day);
    }
    /**
     * The weekday number follows Calendar's constants, as the comparisons with SATURDAY and SUNDAY
     * require.
     */
    private int summaryColor() {
        int dayOfWeek = AppState.getWeekdayNumber(this.year, this.month, this.day);
        // Saturday and Sunday take their own colours. Any other day gives opaque white.
        if (dayOfWeek == Calendar.SATURDAY) {
            return getResources().getColor(ColorIds.saturdayText);
        }
        if (dayOfWeek != Calendar.SUNDAY) {
            return Color.WHITE;
        }
        return getResources().getColor(ColorIds.sundayText);
    }
    /**
     * On API 33 and above, uses the platform picker, whose result goes through dateSetListener.
     * Otherwise uses DatePickerAlertDialog. Both start from the current date with a 0-based month.
     */
    public void showDatePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.datePickerDialog = new DatePickerDialog(this, 3, this.dateSetListener, this.year, this.month - 1, this.day);
            this.datePickerDialog.setTitle(StringIds.selectDateTitle);
            this.datePickerDialog.onCreatePanelView(this.year);
            this.datePickerDialog.onCreatePanelView(this.month - 1);
            this.datePickerDialog.onCreatePanelView(this.day);
            this.datePickerDialog.show();
            return;
        }
        // Cancelling this dialog does nothing, so the date and the list stay as they were. A
        // chosen date is stored as the callback delivers it, and the list reloads.
        new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
            @Override // jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog.DateSelectCallback
            public void onCancel() {
            }

            @Override // jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog.DateSelectCallback
            public void onClick(DialogInterface dialogInterface, int which, int year, int month, int day) {
                InsulinDisp.this.year = year;
                InsulinDisp.this.month = month;
                InsulinDisp.this.day = day;
                InsulinDisp.this.reloadInsulinList();
            }
        }, this.year, this.month - 1, this.day, "").show();
    }
    public void btnPicDate_Click(View view) {
        showDatePicker();
    }
}
