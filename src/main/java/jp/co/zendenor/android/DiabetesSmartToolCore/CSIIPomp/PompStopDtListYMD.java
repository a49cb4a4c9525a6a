/*
 * Shows the pump-stop records of a single day, with the weekday name colored for weekends. The
 * user can move one day back or forward, or pick a date from a dialog. The year, month and day
 * fields are the screen's state. CreateInit takes them from today or from the MeasYear, MeasMonth
 * and MeasDay extras, the navigation handlers change them, and each change ends in loadList, which
 * queries the day's rows and rebuilds the adapter. Tapping a row opens the edit screen with the
 * record's id. onResume sets shared screen state and reloads the list on every return.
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

import app.db.PompStopRecord;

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

import app.reading.EventEntry;
import app.reading.EventEntryAdapter;

public class PompStopDtListYMD extends SmbgMenuActivity
{
    private TextView dateText;
    private TextView weekdayText;
    private ListView listView;
    private LinearLayout emptyLayout;

    private TextView backText;
    private Button prevDayButton;
    private Button nextDayButton;
    private Button extraButton;
    /**
     * The displayed date, with month 1-based. All three values feed both the query and the weekday
     * helpers.
     */
    private int year;
    private int month;
    private int day;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.pompStopDateLayout);
        
        TextView text1 = (TextView)findViewById(ViewIds.titleText);
        String str1 = getText(StringIds.pompStopDateTitle).toString();
        float size1 = AppState.fitTextSize(str1, getDisplayWidth(), getMetrics());
        text1.setTextSize(size1);
    
        CreateInit();
    }

    // ===========================================================
    // ボタンイベント  ///////////////////////////////////////////
    // ===========================================================

    //----------------------------------------------------------------------------------------
    // 返すボタンを押す時
    //----------------------------------------------------------------------------------------
    @Override
    public void BtnBack_Click(View v)
    {
        try
        {
            // Only the back text view closes the screen. Clicks from any other view do nothing.
            if (v == backText) finish();
        }
        // 例外処理 //
        catch (Exception ex)
        {
        }
    }

    //----------------------------------------------------------------------------------------
    // 年月日ボタンを押す場合
    //----------------------------------------------------------------------------------------
    public void BtnDay_Click(View v)
    {
        try
        {
            Calendar startDt = Calendar.getInstance();
            
            // Calendar.DATE arithmetic rolls over month and year ends. Stepping back from day 1 of
            // month 3 gives the last day of month 2, and stepping forward from day 31 of month 12
            // gives day 1 of month 1 of the next year.
            startDt.set(year, month - 1, day);
            
            if (v == prevDayButton) startDt.add(Calendar.DATE, -1);
            if (v == nextDayButton) startDt.add(Calendar.DATE, 1);
            
            // Date.getYear counts from 1900, Date.getMonth is 0-based and Date.getDate is the day
            // of the month. The fields therefore return to the calendar year, the 1-based month
            // and the day.
            year = startDt.getTime().getYear() + 1900;
            month = startDt.getTime().getMonth() + 1;
            day = startDt.getTime().getDate();
            
            loadList();
        }
        catch (Exception ex)
        {
        }
    }

    // ===========================================================
    // 初期処理  /////////////////////////////////////////////////
    // ===========================================================

    @Override
    protected void CreateInit()
    {
        // 基本処理 //
        super.CreateInit();

        // The backText id is kept in any because it is looked up again further down to make the
        // back view visible.
        int any =ViewIds.backText;
        backText = (TextView)findViewById(any);
        dateText = (TextView)findViewById(ViewIds.summaryText);
        weekdayText = (TextView)findViewById(ViewIds.weekdayText);
        prevDayButton = (Button)findViewById(ViewIds.prevDayButton);
        extraButton = (Button)findViewById(ViewIds.extraButton);
        nextDayButton = (Button)findViewById(ViewIds.nextDayButton);
        listView = (ListView)findViewById(ViewIds.listView);
        listView.setScrollingCacheEnabled(false);
        emptyLayout = (LinearLayout)findViewById(ViewIds.emptyLayout);

        listView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The id stored with setPriority in loadList is sent to the edit screen as the ID
                // extra.
                EventEntry item = (EventEntry)((ListView)parent).getItemAtPosition(position);
                
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(AppConstants.packageName, 
                    "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.PompStopDtEdit");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ID", item.getPriority());
                startActivity(intent);
            }
        });
        
        // Today is the default date, with Calendar.MONTH converted to 1-based.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        
        // インテントの取得 //
        Bundle extras = getIntent().getExtras();
        // Any extras bundle replaces the default date. Bundle.getInt returns 0 for a missing key,
        // so a bundle without these keys gives zeros.
        if (extras != null)
        {
            year = extras.getInt("MeasYear");
            month = extras.getInt("MeasMonth");
            day = extras.getInt("MeasDay");
        }
        boolean featureEnabled = FeatureFlags.isEnabled();
        boolean officialBuild = AppVariantChecker.isOfficialBuild();
        // When either flag holds, the date banner is hidden and the date frame is shown, each only
        // if it exists. The back view found through any is made visible without a null check.
        if(featureEnabled || officialBuild)
        {
        	LinearLayout lx = (LinearLayout)this.findViewById(ViewIds.dateBannerLayout);
        	if(lx != null)lx.setVisibility(View.GONE);
        	FrameLayout fx = (FrameLayout)this.findViewById(ViewIds.dateFrame);
        	if(fx != null)fx.setVisibility(View.VISIBLE);
        	View bt = findViewById(any);
        	bt.setVisibility(android.view.View.VISIBLE);
        }
    }

    // ===========================================================
    // 日付選択リスナー  /////////////////////////////////////////
    // ===========================================================
    DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener()
        {
                @Override
                public void onDateSet(DatePicker view, int selectedYear,
                   int selectedMonth, int selectedDay)
                {
                  // DatePickerDialog reports months as 0 to 11, so 1 is added to match the 1-based
                  // month used by the query.
                  year = selectedYear;
                  month = selectedMonth + 1;
                  day = selectedDay;

                  loadList();
                }                
        };
    // ===========================================================
    // DatePickerDialog 年月日選択用  ///////////////////////////////
    // ===========================================================
    public void showDatePicker()
    {
        // The dialog opens on the displayed date, with the month passed as month - 1. On confirm,
        // the chosen values are stored as the callback gives them and the list reloads. Cancelling
        // leaves the date unchanged.
        DatePickerAlertDialog alertDayPicker = new DatePickerAlertDialog(
                this
                , new DatePickerAlertDialog.DateSelectCallback()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                            int selectedYear, int selectedMonth, int selectedDay)
                    {

                        year = selectedYear;
                        month = selectedMonth ;
                        day = selectedDay;

                        loadList();

                    }
                    
                      @Override
                      public void onCancel()
                      {
                        
                      }
                    }
                , year,  month - 1, day, "");
        alertDayPicker.show();
    }
    public void btnPicDate_Click(View v)
    {
        // The clicked view is not used, so every caller opens the same picker.
        showDatePicker();
    }

    // ===========================================================
    // 一覧ロード  ///////////////////////////////////////////////
    // ===========================================================

    private void loadList()
    {
        ArrayList<EventEntry> items = new ArrayList<EventEntry>();
        
        try
        {
            // The heading, the weekday name and its color are set before the query runs, so they
            // update even when the day has no rows.
            dateText.setText(AppState.formatDateWithWeekday(year, month, day));
            weekdayText.setText(getDateString());
            weekdayText.setTextColor(getDateColor());

            String cmdStr = "SELECT * FROM " + PompStopRecord.getTableName();
            cmdStr = cmdStr + " WHERE MEAS_YEAR_STR = " + year;
            cmdStr = cmdStr + "   AND MEAS_MONTH_STR = " + month;
            // Year, month and day are ints written straight into the SQL text, and rows whose
            // DELETE_FLG is not 0 are excluded. Because the day is fixed, the ORDER BY in effect
            // sorts by hour, then minute, then SYNC_ENT_DATETIME.
            cmdStr = cmdStr + "   AND MEAS_DAY_STR = " + day;
            cmdStr = cmdStr + "   AND DELETE_FLG = 0 ";
            cmdStr = cmdStr + " ORDER BY MEAS_YEAR_STR DESC, MEAS_MONTH_STR DESC , MEAS_DAY_STR DESC , MEAS_HOUR_STR , MEAS_MINUTE_STR,  SYNC_ENT_DATETIME ";
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(cmdStr, null);
            int rec = cursor.getCount();
            // The cursor starts on the first row, and the loop reads exactly getCount rows,
            // calling moveToNext after each one.
            cursor.moveToFirst();

            items.clear();
            for(int i = 0; i < rec; i++)
            {
            	PompStopRecord record = new PompStopRecord();
            	record.readFromCursor(cursor);
            	
                EventEntry item = new EventEntry();
                item.setPriority(record.getRecordId());
                item.setStartYear(record.getMeasYearStart());
                item.setStartMonth(record.getMeasMonthStart());
                item.setStartDay(record.getMeasDayStart());
                item.setStartHour(record.getMeasHourStart());
                item.setStartMinute(record.getMeasMinuteStart());
                item.setEndYear(record.getMeasYearEnd());
                item.setEndMonth(record.getMeasMonthEnd());
                item.setEndDay(record.getMeasDayEnd());
                item.setEndHour(record.getMeasHourEnd());
                item.setEndMinute(record.getMeasMinuteEnd());
                // All rows belong to one day, so none is marked as the first row of a new date.
                item.setFlagged(false);

                items.add(item);
                cursor.moveToNext();
            }
            EventEntryAdapter adapter = new EventEntryAdapter(this, items);
            listView.setAdapter(adapter);

        	
            if (items.size() == 0)
            {
                // The empty layout replaces the list when the day has no records.
                listView.setVisibility(View.GONE);			//非表示
            	emptyLayout.setVisibility(View.VISIBLE);		//ビジブル
            }
            else
            {
                listView.setVisibility(ListView.VISIBLE);
            	emptyLayout.setVisibility(View.GONE);
            }

            cursor.close();
        }
        catch (Exception ex)
        {
        }
    }

    // ===========================================================
    // 内部処理  /////////////////////////////////////////////////
    // ===========================================================

    //----------------------------------------------------------------------------------------
    // 曜日を表示する
    //----------------------------------------------------------------------------------------
    private String getDateString()
    {
        // Returns AppState's weekday name for the displayed year, month and day.
        return AppState.getWeekdayName(year, month, day);
    }

    //----------------------------------------------------------------------------------------
    // 曜日の色を取得する
    //----------------------------------------------------------------------------------------
    private int getDateColor()
    {
        // The result is compared against Calendar day-of-week constants, so getWeekdayNumber must
        // return values in that scheme.
        int dow = AppState.getWeekdayNumber(year, month, day);
        // Saturday and Sunday each take their own color resource. Every other weekday is shown in
        // white.
        if (dow == Calendar.SATURDAY)
        {
            return getResources().getColor(ColorIds.saturdayColor);
        }
        if (dow == Calendar.SUNDAY)
        {
            return getResources().getColor(ColorIds.sundayColor);
        }
        return Color.WHITE;
    }

    // ===========================================================
    // オーバーライド  ///////////////////////////////////////////
    // ===========================================================

    @Override
    protected void onResume()
    {
        super.onResume();

        // The shared AppState screen fields are set on each resume, before refreshNavigation and
        // the list reload run.
        AppState.currentScreenCode = 11;
        AppState.dispMode = 23;

        refreshNavigation();
        
        // Reloading here covers both the first display after onCreate and every return from
        // another screen, such as the edit screen.
        loadList();
    }
}
