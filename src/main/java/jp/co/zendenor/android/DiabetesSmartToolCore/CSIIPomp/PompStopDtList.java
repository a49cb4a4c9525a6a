/*
 * Shows one month of pump-stop records as a list, newest day first by default, and lets the user
 * step between months or flip the sort order. The screen's state is the year, the month and the
 * sort flag. Every button handler changes that state and then calls loadList, which rebuilds the
 * SQL query, turns each row into an EventEntry and swaps in a new adapter. Tapping a row opens the
 * edit screen with that record's id. The first load runs from onResume, which also reloads the
 * list whenever the screen comes back into view.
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

import app.db.PompStopRecord;

import device.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import app.modes.AppVariantChecker;

import app.reading.EventEntry;
import app.reading.EventEntryAdapter;

public class PompStopDtList extends SmbgMenuActivity
{
    private TextView summaryText;
    private ListView listView;
    private Button prevButton;
    private Button nextButton;
    private Button extraButton;
	private LinearLayout emptyLayout;

    /**
     * The displayed year and month, with month 1-based (1 to 12). Both are written directly into
     * the WHERE clause of the query in loadList.
     */
    private int year;
    private int month;
    
    // ソート表示切替情報 //
    private boolean sortAscending;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.pompStopListLayout);
        
        // 解像度クラスかスクリーンサイズにより文字サイズを変更する
        TextView text1 = (TextView)findViewById(ViewIds.titleText);
        String str1 = getText(StringIds.pompStopListTitle).toString();
        float size1 = AppState.fitTextSize(str1, getDisplayWidth(), getMetrics());
        text1.setTextSize(size1);

        CreateInit();
    }

    // ===========================================================
    // ボタンイベント  ///////////////////////////////////////////
    // ===========================================================

    //----------------------------------------------------------------------------------------
    // 年月ボタンを押す場合
    //----------------------------------------------------------------------------------------
    public void BtnMonth_Click(View v)
    {
        try
        {
            Calendar startDt = Calendar.getInstance();
            
            // Starting from day 1 stops the month step from being clamped at a month end. For
            // example, month 1 stepped back becomes month 12 of the previous year. Any other view,
            // such as the extra button, leaves the date as it is and only reloads.
            startDt.set(year, month - 1, 1);
            
            if (v == prevButton) startDt.add(Calendar.MONTH, -1);
            if (v == nextButton) startDt.add(Calendar.MONTH, 1);
            
            // Date.getYear counts from 1900 and Date.getMonth is 0-based, so adding 1900 and 1
            // gives back the calendar year and the 1-based month.
            year = startDt.getTime().getYear() + 1900;
            month = startDt.getTime().getMonth() + 1;
            
            loadList();
        }
        catch (Exception ex)
        {
        }
    }

    //----------------------------------------------------------------------------------------
    // 日付順ボタンを押す場合
    //----------------------------------------------------------------------------------------
    public void BtnSort_Click(View v)
    {
        // Each press flips between ascending and descending order and reloads the list. CreateInit
        // sets the starting order to descending.
        this.sortAscending = !this.sortAscending;
        
        loadList();
    }

    // ===========================================================
    // 初期処理  /////////////////////////////////////////////////
    // ===========================================================

    @Override
    protected void CreateInit()
    {
    	// テキスト設定 //
        super.CreateInit();
        summaryText = (TextView)findViewById(ViewIds.summaryText);
        listView = (ListView)findViewById(ViewIds.listView);
        listView.setScrollingCacheEnabled(false);
        prevButton = (Button)findViewById(ViewIds.prevButton);
        extraButton = (Button)findViewById(ViewIds.extraButton);
        nextButton = (Button)findViewById(ViewIds.nextButton);
        emptyLayout = (LinearLayout)findViewById(ViewIds.emptyLayout);
        
        // 変数初期化 //
        listView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // getPriority holds the record id that loadList stored with setPriority. It is
                // passed to the edit screen as the ID extra.
                EventEntry entry = (EventEntry)((ListView)parent).getItemAtPosition(position);
                
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(AppConstants.packageName, 
                "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.PompStopDtEdit");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ID", entry.getPriority());
                startActivity(intent);
            }
         });
        
        // The screen opens on the current month. Calendar.MONTH is 0-based, so 1 is added.
        Calendar startDt = Calendar.getInstance();
        year = startDt.get(Calendar.YEAR);
        month = startDt.get(Calendar.MONTH) + 1;
        sortAscending = false;
        
        boolean featureEnabled = FeatureFlags.isEnabled();
        boolean officialBuild = AppVariantChecker.isOfficialBuild();
        // When either flag holds, the banner is hidden if it exists and the promo view is shown.
        // promoView is used without a null check, so it must exist in this layout.
        if(featureEnabled || officialBuild)
        {
        	LinearLayout lx = (LinearLayout)this.findViewById(ViewIds.bannerLayout);
        	if (lx != null) lx.setVisibility(View.GONE);
        	View imgview = findViewById(ViewIds.promoView);
        	imgview.setVisibility(android.view.View.VISIBLE);        	
        }

    }

    // ===========================================================
    // 一覧ロード  ///////////////////////////////////////////////
    // ===========================================================

    private void loadList()
    {
        ArrayList<EventEntry> items = new ArrayList<EventEntry>();
        
        try
        {
            summaryText.setText(AppState.formatMonthYearPadded(year, month));

            // year and month are ints, so they go into the SQL text as plain numbers. Rows whose
            // DELETE_FLG is not 0 are left out.
            String cmdStr = "SELECT * FROM " + PompStopRecord.getTableName();
             cmdStr = cmdStr + " WHERE MEAS_YEAR_STR = " + year;
            cmdStr = cmdStr + "   AND MEAS_MONTH_STR = " + month;
            cmdStr = cmdStr + "   AND DELETE_FLG = 0 ";
            if(this.sortAscending)
            {
                cmdStr = cmdStr + " ORDER BY MEAS_YEAR_STR , MEAS_MONTH_STR , MEAS_DAY_STR , MEAS_HOUR_STR , MEAS_MINUTE_STR,  SYNC_ENT_DATETIME ";
            }
            else
            {
                // Descending mode reverses only the year, month and day. Within a day, rows still
                // run by hour and minute ascending, so the latest day comes first but its entries
                // start with the earliest.
                cmdStr = cmdStr + " ORDER BY MEAS_YEAR_STR DESC, MEAS_MONTH_STR DESC , MEAS_DAY_STR DESC , MEAS_HOUR_STR , MEAS_MINUTE_STR,  SYNC_ENT_DATETIME ";
            }
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(cmdStr, null);
            int rec = cursor.getCount();
            // moveToFirst places the cursor on the first row. The loop then reads exactly getCount
            // rows, calling moveToNext after each one.
            cursor.moveToFirst();
            String preDay = "";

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
                // A row is flagged when its start date differs from the previous row's, which
                // marks the first row of each date. For example, start dates A, A, B give the
                // flags true, false, true.
                if (preDay.equals(record.getMeasStartDate()))
                {
                    item.setFlagged(false);
                }
                else
                {
                    item.setFlagged(true);
                }
                preDay = record.getMeasStartDate();


                items.add(item);
                cursor.moveToNext();
            }
            // A new adapter replaces the old one on every load, so the list shows the latest query
            // result.
            EventEntryAdapter adapter = new EventEntryAdapter(this, items);
            listView.setAdapter(adapter);
            if (items.size() == 0)
            {
                // When the month has no records, the empty layout is shown instead of the list.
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
    // オーバーライド  ///////////////////////////////////////////
    // ===========================================================

    @Override
    protected void onResume()
    {
        super.onResume();
        
        // onResume runs after onCreate on first display and again on every return to this screen,
        // so changes made elsewhere show up without a manual refresh.
        loadList();
    }
}
