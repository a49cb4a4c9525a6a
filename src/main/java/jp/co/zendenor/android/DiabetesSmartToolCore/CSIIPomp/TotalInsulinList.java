/*
 * Builds a per-day insulin summary for one month and shows it as a list, one row per day up to
 * today, and a tap on a row opens a graph for that day. onCreate and the month and sort buttons
 * call startLoading, which shows a spinner and runs loadMonthData on a new thread. loadMonthData
 * copies the year, month and sort order, gathers basal, pump-stop, bolus and event figures for
 * each day, and posts the finished list back through the handler. The posted task applies the
 * result only if the copied values still match the current fields, so an older load that finishes
 * late is discarded.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.EventRecord;
import app.db.PompStopRecord;
import app.db.BasalRecord2;
import app.db.BolusRecord;

import app.glucose2.ReadingSummary;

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

import app.reading.AverageEntry;
import app.reading.AverageEntryAdapter;

public class TotalInsulinList extends SmbgMenuActivity
{
    private AverageEntryAdapter insulinAdapter;
    private TextView summaryText;
    private ListView listView;
    private Button prevButton;
    private Button nextButton;
    private Button extraButton;
	private TextView emptyText;

	private int year;
    private int month;
    
    // ソート表示切替情報 //
    private boolean sortAscending;
    
    /**
     * Together with insulinAdapter, holds the most recently applied result. Both are assigned only
     * on the UI thread, by the runnable posted from loadMonthData.
     */
    private ArrayList<AverageEntry> items;
    
    private ProgressDialog progressDialog;
    /**
     * The handler is created while the activity is constructed on the main thread, so runnables
     * posted to it run on that thread, where views may be changed.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.totalInsulinLayout);
        
        // 解像度クラスかスクリーンサイズにより文字サイズを変更する
        TextView text1 = (TextView)findViewById(ViewIds.titleText);
        String str1 = getText(StringIds.totalInsulinTitle).toString();
        float size1 = AppState.fitTextSize(str1, getDisplayWidth(), getMetrics());
        text1.setTextSize(size1);
        
        CreateInit();
        
        startLoading();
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
            // example, month 1 stepped back becomes month 12 of the previous year.
            startDt.set(year, month - 1, 1);
            
            if (v == prevButton) startDt.add(Calendar.MONTH, -1);
            if (v == nextButton) startDt.add(Calendar.MONTH, 1);
            
            // Date.getYear counts from 1900 and Date.getMonth is 0-based, hence the +1900 and +1.
            year = startDt.getTime().getYear() + 1900;
            month = startDt.getTime().getMonth() + 1;
            
            startLoading();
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
        this.sortAscending = !this.sortAscending;
        
        // The sort order is fixed while the list is built, so changing it needs a full reload.
        startLoading();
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
        prevButton = (Button)findViewById(ViewIds.prevButton);
        extraButton = (Button)findViewById(ViewIds.extraButton);
        nextButton = (Button)findViewById(ViewIds.nextButton);
        listView = (ListView)findViewById(ViewIds.totalListView);
        listView.setScrollingCacheEnabled(false);
        emptyText = (TextView)findViewById(ViewIds.emptyText);
        
        // 変数初期化 //
        listView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped row's year, month and day are passed to the graph screen as the YEAR,
                // MONTH and DAY extras.
                AverageEntry entry = (AverageEntry)((ListView)parent).getItemAtPosition(position);
                
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(AppConstants.packageName, 
                        "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land_CSII");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("YEAR", entry.getYear());
                intent.putExtra("MONTH", entry.getMonth());
                intent.putExtra("DAY", entry.getDay());
                startActivity(intent);
            }
         });
        
        Calendar startDt = Calendar.getInstance();
        year = startDt.get(Calendar.YEAR);
        month = startDt.get(Calendar.MONTH) + 1;
        // Ascending is the default here, so the days run upward from 1.
        sortAscending = true;
        
        
        boolean featureEnabled = FeatureFlags.isEnabled();
        boolean officialBuild = AppVariantChecker.isOfficialBuild();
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

	private class LoadTask implements Runnable
	{
		@Override
		public void run()
		{
			loadMonthData();
		}
	}

    private void loadMonthData()
    {
        // The fields are copied once at the start, so the whole load uses one month and one order
        // even if a button is pressed while it runs. The posted task checks these copies against
        // the current fields.
        final int year = this.year;
        final int month = this.month;
        final boolean sortAscending = this.sortAscending;
        try
        {
            Calendar startDt = Calendar.getInstance();
            
            startDt.set(year, month - 1, 1);
            
            // getActualMaximum gives the month's real length, for example 28 or 29 for month 2 and
            // 30 or 31 for the other months.
            int max1 = startDt.getActualMaximum(Calendar.DATE);
            Calendar thisDt = Calendar.getInstance();

            final ArrayList<AverageEntry> items = new ArrayList<AverageEntry>();
            
            items.clear();
            for (int key = 1; key <= max1; key++)
            {
                Calendar dt1 = Calendar.getInstance();
                dt1.set(year, month - 1, key);
                // Each day is set to hour 0 and minute 0 and compared with the current time. The
                // loop stops at the first day that starts after now, so the current month lists
                // days 1 through today and a future month gives no rows.
                dt1.set(Calendar.HOUR_OF_DAY, 0);
                dt1.set(Calendar.MINUTE, 0);
                
                // 未来データは対象外 //
                if (dt1.compareTo(thisDt) > 0) break;
                
                // データの取得 //
                ReadingSummary data = new ReadingSummary();
                {
                    //１日のインスリン単数を取得する //
                	BasalRecord2 record = new BasalRecord2();
                    record.setYear(year);
                    record.setMonth(month);
                    record.setDay(key);
                    ArrayList<BasalRecord2> arrays = new ArrayList<BasalRecord2>();
                    arrays.clear();
                    // Each figure comes from a record helper keyed by year, month and day: the
                    // basal series, the pump-stop minute mask, the bolus per-minute values, the
                    // minute stats and the day profile. ReadingSummary combines these into the
                    // totals read below.
                    data.setValues(record.buildDailyBasalSeries());

                    // 1日の出来事一覧を作成する //
                    PompStopRecord record1 = new PompStopRecord();
                    arrays = new ArrayList<BasalRecord2>();
                    data.setFlags(record1.getDayMinuteMask(year, month, key));
                    
                    
                    BolusRecord record2 = new BolusRecord();
                    record2.setYear(year);
                    record2.setMonth(month);
                    record2.setDay(key);

                    arrays = new ArrayList<BasalRecord2>();
                    data.setExtras(record2.getNormalValuesPerMinute());
                    arrays = new ArrayList<BasalRecord2>();
                    data.setEntries(record2.getMinuteStats());
                    arrays = new ArrayList<BasalRecord2>();
                    data.setRatios(record2.getDayProfileWithPrevious());
                }
                
                AverageEntry item = new AverageEntry();
                item.setYear(year);
                item.setMonth(month);
                item.setDay(key);
                // The AverageEntry fields hold the insulin figures. mean takes the combined total,
                // median the total minutes, lowPart the extra total and highPart the ratio total.
                item.setMean(data.getCombinedTotal());
                item.setMedian(data.getTotalMinutes());
                item.setLowPart(data.getExtraTotal());
                item.setHighPart(data.getRatioTotal());
                item.setFlagged(false);
                
                {
                	EventRecord record = new EventRecord();
                    record.setYear(year);
                    record.setMonth(month);
                    record.setDay(key);
                    // sampleCount is the number of event records on this day with event code 101.
                    record.setEventKbn(101);
                    item.setSampleCount(record.countForDay());
                }

                // Ascending order appends each day. Descending order inserts at index 0, so the
                // last day built ends up first; days 1, 2, 3 become 3, 2, 1.
                if (sortAscending)
                {
                	items.add(item);
                }
                else
                {
                	items.add(0, item);
                }
            }
            
            // A new list and adapter are built on each load. The posted runnable uses this list
            // and adapter when it runs.
            final AverageEntryAdapter insulinAdapter = new AverageEntryAdapter(this, items);
            handler.post(new Runnable()
            {
				@Override
				public void run()
				{
                    // The result is dropped when the year, month or sort order changed after this
                    // load began, which leaves the newer load to fill the screen.
                    if (year != TotalInsulinList.this.year || month != TotalInsulinList.this.month
                            || sortAscending != TotalInsulinList.this.sortAscending) return;
                    TotalInsulinList.this.items = items;
                    TotalInsulinList.this.insulinAdapter = insulinAdapter;
                    // 来月ボタンの表示・非表示を切り替える
					Calendar nowDate = Calendar.getInstance();
		            int nowYear = nowDate.get(Calendar.YEAR);
		            int nowMonth = nowDate.get(Calendar.MONTH) + 1;
                    // The next-month button is hidden for the current month or any later one. For
                    // example, when now is in month 5, showing month 5 hides it and showing month
                    // 4 shows it.
                    if(year > nowYear || (year == nowYear && month >= nowMonth))
                    {
                    	nextButton.setVisibility(android.widget.Button.INVISIBLE);
                    }
                    else
                    {
                    	nextButton.setVisibility(android.widget.Button.VISIBLE);
                    }

                    summaryText.setText(AppState.formatMonthYearPadded(year, month));
                    listView.setAdapter(insulinAdapter);
                    
                    if (items.size() == 0)
                    {
                    	emptyText.setVisibility(TextView.VISIBLE);
                    }
                    else
                    {
                    	emptyText.setVisibility(TextView.GONE);
                    }
				}
            });
        }
        catch (Exception ex)
        {
        }
        finally
        {
            // The finally block dismisses the dialog the field refers to when the load ends,
            // whether the load completed or threw. The posted update may still be waiting to run
            // at that point.
            progressDialog.dismiss();
        }
    }

    // ===========================================================
    // 内部処理  /////////////////////////////////////////////////
    // ===========================================================

    private void startLoading()
    {
        // A new spinner dialog is created for each load and stored in the field that loadMonthData
        // dismisses.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        progressDialog.setMessage(getResources().getString(StringIds.loadingMessage)); 
        progressDialog.setCancelable(true); 
        progressDialog.show();
        
        // The work runs on its own thread so that the per-day database reads stay off the UI
        // thread. The results reach the views only through handler.post.
        Thread thread = new Thread(new LoadTask());
        thread.start();
    }
}
