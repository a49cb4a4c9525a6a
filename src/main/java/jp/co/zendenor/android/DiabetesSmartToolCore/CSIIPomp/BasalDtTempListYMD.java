/*
 * Shows the temporary basal records stored for one calendar day and lets the user step between
 * days or pick a date. onCreate sizes the title and calls CreateInit, which binds the views and
 * picks the starting day: today, or the day given in the intent extras. It also wires row taps to
 * the edit screen. onResume and every date change call reloadList, which queries the main
 * database, maps each row into a DetailedReading and shows either the list or the empty view. The
 * three meas fields are the state every path reads and writes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.BasalTempRecord;

import device.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import app.modes.AppVariantChecker;

import app.reading.DetailedReading;
import app.reading.DetailedReadingAdapter;

public class BasalDtTempListYMD extends SmbgMenuActivity
{
    private TextView backButton;
    private Button todayButton;
    private Button prevDayButton;
    private Button nextDayButton;
    private TextView dateLabel;
    private TextView dayLabel;
    /**
     * The selected day; measMonth is held 1-based (1 to 12) and is converted wherever it crosses
     * into Calendar's 0-based months.
     */
    private int measYear;
    private int measMonth;
    private int measDay;
    private ListView resultList;
    private LinearLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.BASAL_TEMP_LIST_YMD_LAYOUT);

        TextView text = (TextView)findViewById(ViewIds.TITLE_TEXT);
        String totalString = getText(StringIds.TITLE_STRING).toString();
        float textSize = AppState.fitTextSize(totalString,getDisplayWidth(),getMetrics());
        text.setTextSize(textSize);
        // CreateInit must run after setContentView because it looks up views from that layout.
        CreateInit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Both codes are set on every resume, before the reload, so they hold while this screen is
        // in front.
        AppState.currentScreenCode = 11;
        AppState.dispMode = 23;

        refreshNavigation();
        // Reloading on each resume makes the list reflect changes made while another screen was in
        // front, such as the edit screen started from a row.
        reloadList();
    }
    private void reloadList()
    {
        ArrayList<DetailedReading> results = new ArrayList<DetailedReading>();

        try
        {
            String dateText = AppState.formatDateWithWeekday(measYear,measMonth,measDay);
            dateLabel.setText(dateText);

            String dayText = getDayText();
            dayLabel.setText(dayText);

            int dayColor = getDayColor();
            dayLabel.setTextColor(dayColor);

            String query = "SELECT * FROM " + BasalTempRecord.getTableName();
            query += " WHERE MEAS_YEAR = " + measYear;
            query += "   AND MEAS_MONTH = " + measMonth;
            query += "   AND MEAS_DAY = " + measDay;
            query += "   AND DELETE_FLG = 0 ";
            // The WHERE clause fixes year, month and day, so only hour, then minute, then
            // SYNC_ENT_DATETIME as a tiebreaker decide the order.
            query += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(query,null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            results.clear();
            for (int i = 0; i < count; ++i)
            {

                // Each row becomes a DetailedReading: mark holds the record id used later to open
                // the editor, value holds the insulin rate, index the percent, minutes the time
                // length and stamp the cancel datetime.
                BasalTempRecord t = new BasalTempRecord();
                t.loadFromCursor(cursor);

                DetailedReading s = new DetailedReading();
                s.setMark(t.getRecordId());
                s.setYear(t.getYear9());
                s.setMonth(t.getMonth9());
                s.setDay(t.getDay());
                s.setHour(t.getMeasHour());
                s.setMinute(t.getMeasMinute());
                s.setMinutes(t.getTimeLength());

                s.setValue(t.getInsulinRate());
                s.setIndex(t.getInsulinPercent());

                s.setStamp(t.getCancelDatetime());

                s.setFlagged(false);

                results.add(s);

                cursor.moveToNext();
            }

            DetailedReadingAdapter adapter;

            adapter = new DetailedReadingAdapter(this,results);

            resultList.setAdapter(adapter);

            // With zero matching rows the list is hidden and the empty view is shown in its place.
            if (results.size() == 0)
            {
                resultList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            else
            {
                resultList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            cursor.close();
        }
        catch (Exception e)
        {
            // If anything in the reload throws, the list gets an empty adapter and the screen
            // falls back to the empty view, so stale rows from the previous day are not left
            // visible.
            resultList.setAdapter(new DetailedReadingAdapter(this,new ArrayList<DetailedReading>()));
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    private String getDayText()
    {
        return AppState.getWeekdayName(measYear,measMonth,measDay);
    }

    private int getDayColor()
    {
        // Saturday and Sunday get their own colours from resources; every other weekday is drawn
        // in white.
        int day = AppState.getWeekdayNumber(measYear,measMonth,measDay);
        switch (day)
        {
            case Calendar.SATURDAY:
                return getResources().getColor(ColorIds.colorSaturday);
            case Calendar.SUNDAY:
                return getResources().getColor(ColorIds.colorSunday);
            default:
                return Color.WHITE;
        }
    }

    @Override
    public void BtnBack_Click(View v)
    {
        try
        {
            // Only the back button closes the screen; any other view passed in is ignored.
            if (v == backButton)
            {
                finish();
                return;
            }

        }
        catch (Exception e)
        {
        }
    }

    public void BtnDay_Click(View v)
    {
        try
        {
            Calendar c = Calendar.getInstance();
            // Calendar months are 0-based, so measMonth is reduced by one before the date is set.
            c.set(measYear,measMonth - 1,measDay);

            // A view that is neither the previous nor the next button leaves the date unchanged,
            // and the current day is simply reloaded.
            if (v == prevDayButton)
                c.add(Calendar.DATE,-1);

            if (v == nextDayButton)
                c.add(Calendar.DATE,1);

            // Date.getYear counts from 1900 and getMonth is 0-based, hence the +1900 and +1.
            // Stepping back one day from day 1 of month 3 gives the last day of month 2. Stepping
            // back from day 1 of month 1 gives day 31 of month 12 of the previous year.
            measYear = c.getTime().getYear() + 1900;
            measMonth = c.getTime().getMonth() + 1;
            measDay = c.getTime().getDate();

            reloadList();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void CreateInit()
    {
        super.CreateInit();

        backButton = (TextView)findViewById(ViewIds.BACK_BUTTON);
        dateLabel = (TextView)findViewById(ViewIds.DATE_LABEL);
        dayLabel = (TextView)findViewById(ViewIds.DAY_LABEL);

        prevDayButton = (Button)findViewById(ViewIds.PREV_DAY_BUTTON);
        todayButton = (Button)findViewById(ViewIds.TODAY_BUTTON);
        nextDayButton = (Button)findViewById(ViewIds.NEXT_DAY_BUTTON);

        resultList = (ListView)findViewById(ViewIds.RESULT_LIST);
        // Turning off the scrolling cache makes the list redraw its rows directly while scrolling.
        resultList.setScrollingCacheEnabled(false);
        emptyView = (LinearLayout)findViewById(ViewIds.EMPTY_VIEW);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,View v,int position,long id)
            {
                ListView listView = (ListView)parent;
                DetailedReading selectedItem = (DetailedReading)listView.getItemAtPosition(position);

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtTempEdit");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The ID extra is the record id that reloadList stored as the row's mark.
                intent.putExtra("ID",selectedItem.getMark());

                startActivity(intent);
            }
        });

        // Today is the default. When the intent carries any extras, all three values are read from
        // them instead.
        Calendar c = Calendar.getInstance();
        measYear = c.get(Calendar.YEAR);
        measMonth = c.get(Calendar.MONTH) + 1;
        measDay = c.get(Calendar.DAY_OF_MONTH);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            measYear = extras.getInt("MeasYear");
            measMonth = extras.getInt("MeasMonth");
            measDay = extras.getInt("MeasDay");
        }

        // Both checks are always evaluated
        boolean hidEnabled = FeatureFlags.isHidEnabled();
        boolean officialBuild = AppVariantChecker.isOfficialBuild();
        // If either check is true, the normal layout is hidden and the mode layout and back button
        // are shown instead.
        if (hidEnabled || officialBuild)
        {
            LinearLayout normalLayout = (LinearLayout)findViewById(ViewIds.NORMAL_LAYOUT);

            if (normalLayout != null)
                normalLayout.setVisibility(LinearLayout.GONE);

            FrameLayout modeLayout = (FrameLayout)findViewById(ViewIds.MODE_LAYOUT);

            if (modeLayout != null)
                modeLayout.setVisibility(FrameLayout.VISIBLE);

            // This lookup uses the same id as the backButton field and so reaches the same view.
            View backButton = findViewById(ViewIds.BACK_BUTTON);

            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The date set listener receives a 0-based month, so one is added to keep measMonth 1-based
     * before the list is reloaded.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth)
        {
            measYear = year;
            measMonth = monthOfYear + 1;
            measDay = dayOfMonth;

            reloadList();
        }
    };


    public void showDatePicker()
    {
        // The dialog opens on the selected day, with its month passed 0-based. On confirmation the
        // returned year, month and day are stored as given and the list is reloaded; cancelling
        // leaves the date unchanged.
        DatePickerAlertDialog test = new DatePickerAlertDialog(this,new DatePickerAlertDialog.DateSelectCallback()
        {

            @Override
            public void onCancel()
            {

            }

            @Override
            public void onClick(DialogInterface dialog,int which,int year,int month,int day)
            {
                measYear = year;
                measMonth = month;
                measDay = day;

                reloadList();
            }
        }, measYear, measMonth - 1, measDay, "");

        test.show();
    }

    public void btnPicDate_Click(View v)
    {
        // Opens the date picker, which is the path for jumping to any day rather than stepping one
        // day at a time.
        showDatePicker();
    }
}
