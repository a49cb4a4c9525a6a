/*
 * Shows one month of saved basal choices as a list, newest first by default, with each entry's
 * detail rows attached. loadList queries BasalRecord2 rows for nYear and nMonth that are not
 * deleted and builds a ReadingEntry per row. It attaches BasalInfo rows found by each record's
 * sync key, then shows either a new adapter or the empty-state layout. The month and sort buttons
 * change nYear, nMonth or ascending and reload. onResume also reloads, which provides the first
 * load after CreateInit, and tapping an entry opens the edit screen with its record id.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.BasalInfo;
import app.db.BasalRecord2;
import app.modes.AppVariantChecker;
import app.reading.ReadingEntry;
import app.reading.ReadingEntryAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import device.FeatureFlags;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 代謝 一覧
 */ 
public class BasalDtList extends SmbgMenuActivity {

	private ListView lvwList;
	private TextView viewYearMonth;
	/**
	 * nYear and nMonth hold the shown month, with nMonth from 1 to 12. loadList inserts them
	 * directly into its query text.
	 */
	private int nYear;
	private int nMonth;
	private Button btnMonthBom;
	private Button btnMonthEom;
	private Button btnMonthNow;
	private LinearLayout linearLayoutEmpty;
	
	private boolean fromGraphAdd;
	
	/**
	 * false lists newest first; BtnSort_Click flips it.
	 */
	private boolean ascending;
	
    /**
	 * リストにデータを表示する
	 */	
    private void loadList() {

    	ArrayList<ReadingEntry> items2 = new ArrayList<ReadingEntry>();
        try {

        	// 年月表示更新
        	viewYearMonth.setText(AppState.formatMonthYearPadded(nYear, nMonth));
        	
            // The query is built by joining in the two int fields. Rows whose DELETE_FLG is not 0
            // are left out.
            String strSQL = "SELECT * FROM " + BasalRecord2.getTableName() ;
       		strSQL = strSQL + " WHERE MEAS_YEAR = " + nYear;
			strSQL = strSQL + "   AND MEAS_MONTH = " + nMonth;
			strSQL = strSQL	+ "   AND DELETE_FLG = 0 ";
			// Rows at the same minute are ordered by SYNC_ENT_DATETIME in the same direction as
			// the date columns.
			if (ascending) {
				// 昇順
				strSQL = strSQL
						+ " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE ,  SYNC_ENT_DATETIME  ";
			}
			else {
				// 降順
				strSQL = strSQL
						+ " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC , MEAS_HOUR DESC, MEAS_MINUTE DESC,  SYNC_ENT_DATETIME DESC ";	
			}
            SQLiteCursor cd = (SQLiteCursor)AppState.mainDb.rawQuery(strSQL, null);
            int recNum;
            recNum = cd.getCount();
			// The cursor is walked by its row count, and each row is read before the cursor
			// advances.
			cd.moveToFirst();

			items2.clear();
			ReadingEntry readingEntry = null;
			String lastRecordDate     = "";

			for (int i = 0; i < recNum; i++) {
				BasalRecord2 basalData = new BasalRecord2();
				basalData.readFromCursor(cd);
				readingEntry = new ReadingEntry();
				readingEntry.setMark(basalData.getRecordId());
				readingEntry.setYear(basalData.getYear());
				readingEntry.setMonth(basalData.getMonth());
				readingEntry.setDay(basalData.getDay());
				readingEntry.setHour(basalData.getMeasHour());
				readingEntry.setMinute(basalData.getMeasMinute());
				readingEntry.setNote(basalData.getBasalName());
				
				//表示データを日付毎に装飾
				if(lastRecordDate.equals(basalData.getFormattedMeasDate())){
					readingEntry.setFlagged(false);
				}else{
					readingEntry.setFlagged(true);
				}
				
				//詳細取得
				BasalInfo basalInfoData = new BasalInfo();
				// Detail rows are matched on the sync key, the same value saveRecord passes to
				// BasalInfo when it saves.
				basalInfoData.setSyncKeyDatetime(basalData.getSyncKeyDatetime());
				
				ArrayList<BasalInfo> basalInfoList = new ArrayList<BasalInfo>(); 
				basalInfoList.clear();
				basalInfoData.loadBySyncKey(basalInfoList);
				
				//詳細セット
				readingEntry.setItems(basalInfoList);
				
				//前レコードの日付を保持
				lastRecordDate = basalData.getFormattedMeasDate();
				
				items2.add(readingEntry);
				
				
				cd.moveToNext();
			}

			// Each load sets a new adapter, which replaces the previous list contents.
			ReadingEntryAdapter adapter = new ReadingEntryAdapter(this, items2);
        	lvwList.setAdapter(adapter);   
            
            if (items2.size() == 0) {
            	lvwList.setVisibility(View.GONE);
            	linearLayoutEmpty.setVisibility(View.VISIBLE);
            } else {
            	lvwList.setVisibility(View.VISIBLE);
            	linearLayoutEmpty.setVisibility(View.GONE);
            }
						
            cd.close();

        } catch (Exception e) {
        	Log.e("BasalDtList", "loadList failed", e);
        }
    }

    /**
	 * 月ボタン押下
	 * @param v ビュー
	 */	
    public void BtnMonth_Click(View v) {
    	try {
    		Calendar calendar = Calendar.getInstance();      
    		// The calendar is set to day 1 of the shown month, and Calendar months count from 0.
    		// Adding or subtracting a month from day 1 cannot overflow into another month; from
    		// month 1, Back gives month 12 of the previous year.
    		calendar.set(nYear, nMonth-1, 1);
	        if (v == btnMonthBom) {
	        	// 前月
	        	calendar.add(Calendar.MONTH, -1);
	        }
	        if (v == btnMonthEom) {
	        	// 翌月
	        	calendar.add(Calendar.MONTH, 1);
	        }
	        if (v == btnMonthNow) {
	        	// 当月
	        	calendar = Calendar.getInstance();
	        }
	        // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
	        nYear  = calendar.getTime().getYear() + 1900;
	        nMonth = calendar.getTime().getMonth() + 1;
        	loadList();
        } catch (Exception e) {
        }
    }

    /**
	 * 順番ソートボタン
	 * @param v ビュー
	 */	
    public void BtnSort_Click(View v) {

    	ascending = !ascending;
    	//リストを再読み込み
        loadList();
    }

    /**
	 * Create時数値初期化処理
	 */
	@Override
	protected void CreateInit() {
		
		super.CreateInit();
		viewYearMonth = (TextView) findViewById(ViewIds.textYearMonth);
        lvwList = (ListView) findViewById(ViewIds.listBasal);
        
        lvwList.setScrollingCacheEnabled(false);
        
        btnMonthBom = (Button)findViewById(ViewIds.btnPrevMonth);
        btnMonthNow = (Button)findViewById(ViewIds.btnThisMonth);
        btnMonthEom = (Button)findViewById(ViewIds.btnNextMonth);
        
        linearLayoutEmpty = (LinearLayout)findViewById(ViewIds.layoutEmpty);
        
        lvwList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    			// 選択行の項目を返す
    			ReadingEntry readingEntry = (ReadingEntry)(((ListView)parent).getItemAtPosition(position));
    			
    			// Opens BasalDtEdit by class name in a new task and passes the row's record id,
    			// kept as the entry's mark, under "ID".
    			Intent intent = new Intent(Intent.ACTION_MAIN);
    			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtEdit");
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			intent.putExtra("ID", readingEntry.getMark());
    			
    			startActivity(intent);
    			
        	}
        });
        
        // The current month is the default. A caller from DailyGraphAddMeasMenu overrides it with
        // MeasYear and MeasMonth.
        Calendar cal = Calendar.getInstance();
        nYear  = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH) + 1;
        
        //引数取得
        fromGraphAdd = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null
				&& bundle.getString("FromActivity") != null
				&& bundle.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
            // 初期月の表示処理
			nYear = bundle.getInt("MeasYear");
			nMonth = bundle.getInt("MeasMonth");
			fromGraphAdd = true;
        }
        //リストの表示順
        ascending =false;

        //いずれかの条件に該当する場合は、一覧から入力へのボタンを非表示にする
        boolean isMetroEnable = FeatureFlags.isEnabled();
        boolean isOfficialMode = AppVariantChecker.isOfficialBuild();
		// If either check is true, the menu layout, when present, is hidden and the blank spacer
		// is shown in its place.
		if( isMetroEnable || isOfficialMode){
			LinearLayout layout7Menu = (LinearLayout) findViewById(ViewIds.layoutMenu);
			if(layout7Menu != null){
				layout7Menu.setVisibility(View.GONE);
			}
			
			findViewById(ViewIds.layoutMenuBlank).setVisibility(View.VISIBLE);
			
		}
		
    }
 
	 /**
	  * メインメニュー用リスト画面コンストラクタ
	  * @param icicle 状態保持用変数
	  */
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		setContentView(LayoutIds.basalDtList);

		TextView textViewSubTitle = (TextView) findViewById(ViewIds.textSubTitle);
	    textViewSubTitle.setTextSize(AppState.fitTextSize(getText(StringIds.basalListTitle).toString(),
	    		   getDisplayWidth(),
	    		   getMetrics()));

		CreateInit();

	}

	 /**
	  * Activity再開時処理
	  */
	@Override
	protected void onResume() {
		// Reloading here covers the first display, since CreateInit does not load the list, and
		// picks up edits made in BasalDtEdit on return.
		super.onResume();
		
		//リストを再読み込み
        loadList();
	}

}
