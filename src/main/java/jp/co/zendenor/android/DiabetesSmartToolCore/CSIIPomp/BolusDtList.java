/*
 * Shows one month of bolus records as a list, with buttons to step the month and reverse the sort
 * order. loadSubList queries the non-deleted rows for the current year and month and maps each one
 * into a SummaryReading. It flags the first row of each date, then shows either the list or the
 * empty layout. onResume reloads the list each time the screen comes forward. Tapping a row opens
 * the bolus input screen with that record's id.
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

import app.db.BolusRecord;

import device.FeatureFlags;

import app.modes.AppVariantChecker;

import java.util.ArrayList;
import java.util.Calendar;

import app.reading.SummaryReading;
import app.reading.SummaryReadingAdapter;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * ﾎﾞｰﾗｽ履歴の月次一覧画面
 */
public class BolusDtList extends SmbgMenuActivity
{
	/* ---------------------------------------------- */
	/* 変数定義 */
	/* ---------------------------------------------- */
	private int	 year ;
	/**
	 * Held as 1 to 12, matching the MEAS_MONTH values queried.
	 */
	private int	 month ;
	/**
	 * Starts false, so the first load shows the newest days first.
	 */
	private boolean sortAscending ;
	private TextView	monthText ;
	private Button		monthPrevButton ;
	private Button		monthNextButton ;
	private Button		sortButton ;
  private LinearLayout emptyLayout ;
	private ListView	listView;

	/* ---------------------------------------------- */
	/* 関数定義 */
	/* ---------------------------------------------- */
	/* ---------------------------------------------- */
	/*
	 * private 関数 ： リスト項目読み込み
	 */
	/* ---------------------------------------------- */
	private void loadSubList()
	{
		ArrayList<SummaryReading>		userList = new ArrayList<SummaryReading>();
		
		try
		{
		  monthText.setText(AppState.formatMonthYearPadded(year, month)) ;
		  
	      String sqlStr   = "" ;
	      sqlStr = "SELECT * FROM " + BolusRecord.getTableName();
	      // year and month are integers concatenated directly into the WHERE clause.
	      sqlStr += " WHERE MEAS_YEAR = " + year ;
	      sqlStr += "   AND MEAS_MONTH = " + month ;
          sqlStr += "   AND DELETE_FLG = 0 ";
	      if(this.sortAscending == true)
	      {
	        sqlStr += " ORDER BY MEAS_YEAR , MEAS_MONTH  , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME " ;
	      }
	      else
	      {
	        // Only the date columns are descending. Within a single day, hour and minute still run
	        // ascending.
	        sqlStr += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC, MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME " ;
	      }
		  SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sqlStr, null);
		  
		  int tableCnt = c.getCount() ;
		  // The cursor is read row by row for exactly getCount rows, advancing once per loop.
		  c.moveToFirst();
		  userList.clear();
		  String nowDateStr = "" ;
		  
		  for(int i = 0 ; i < tableCnt ; i++)
		  {
			  BolusRecord record = new BolusRecord();
		      record.readFromCursor(c);
			  SummaryReading curReading = new SummaryReading() ;
			  // The record id stored as the mark is what the item click sends as the "ID" extra.
			  curReading.setMark(record.getRecordId());
			  
			  curReading.setYear(record.getYear());
			  curReading.setMonth(record.getMonth());
			  curReading.setDay(record.getDay());
			  curReading.setHour(record.getMeasHour());
			  curReading.setMinute(record.getMeasMinute());
			  curReading.setValueA(record.getNormalValue());
			  curReading.setValueB(record.getSquareValue());
			  curReading.setDurationMinutes(record.getTimeLength());
			  curReading.setLevel(record.getSortOrder()) ;
			  curReading.setStamp(record.getCancelDatetime());

			  // 同じ日付の先頭行のみフラグを立てる
			  if(nowDateStr.equals(curReading.getDateText()))
			  {
				curReading.setFlagged(false);
			  }
			  else
			  {
				curReading.setFlagged(true);
			  }
			  nowDateStr = curReading.getDateText() ;
			  
			  userList.add(curReading);
			  c.moveToNext();
		  }
		  SummaryReadingAdapter searchResultAdapter =
			  new SummaryReadingAdapter(this,userList);
		  listView.setAdapter(searchResultAdapter);
      // An empty month hides the list and shows the empty layout instead.
      if(userList.size() == 0)
      {
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
      }
      else
      {
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
      }
		  
	      c.close();			
		}
		catch(Exception e )
		{
		}
	}

	/* ---------------------------------------------- */
	/*
	 * public 関数 ： 前月・次月ﾎﾞﾀﾝ押下
	 */
	/* ---------------------------------------------- */
	public void BtnMonth_Click(View view)
	{
		try
		{
			Calendar curCal = Calendar.getInstance();
			// The day is pinned to 1 and the month made zero-based, so stepping back from month 1
			// rolls to month 12 of the previous year.
			curCal.set(year, month-1, 1);
			
			if(view == this.monthPrevButton )
			{	  
				curCal.add(Calendar.MONTH, -1);
			}
			
			if(view == this.monthNextButton )
			{	  
				curCal.add(Calendar.MONTH, 1);
			}
			// Date.getYear counts from 1900 and getMonth from 0, so both are shifted back to
			// calendar values.
			year	= curCal.getTime().getYear()+1900 ;
			month	= curCal.getTime().getMonth()+1 ;
			loadSubList();			
		}
		catch(Exception e )
		{
		}
	}
	/* ---------------------------------------------- */
	/*
	 * public 関数 ： ｿｰﾄﾎﾞﾀﾝ押下
	 */
	/* ---------------------------------------------- */
	public void BtnSort_Click(View view)
	{
		// ｿｰﾄﾌﾗｸﾞの反転
		sortAscending = !sortAscending ;
		// The flag is flipped before reloading, so each click reverses the current order.
		loadSubList();

	}
	
	/* ---------------------------------------------- */
	/*
	 * protected 関数 ： 画面生成時の初期化処理
	 */
	/* ---------------------------------------------- */
	@Override
	protected void CreateInit()
	{
		super.CreateInit();
		monthText = (TextView)this.findViewById(ViewIds.monthText);
		monthPrevButton = (Button)this.findViewById(ViewIds.monthPrevButton);
		sortButton = (Button)this.findViewById(ViewIds.sortButton);
		monthNextButton = (Button)this.findViewById(ViewIds.monthNextButton);
		listView = (ListView)this.findViewById(ViewIds.bolusListView);
		listView.setScrollingCacheEnabled( false );
    emptyLayout = (LinearLayout)this.findViewById(ViewIds.emptyLayout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> listView, View v, int position, long id)
			{
				SummaryReading selectData = (SummaryReading)((ListView)listView).getItemAtPosition(position);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BolusDtInput");
				// The detail screen gets the selected record's mark as "ID".
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ID", selectData.getMark());
				startActivity(intent);
			}
		});
		
		// 本日の年月を表示対象にする
		Calendar curCal = Calendar.getInstance(); // Currentカレンダー
		// The calendar month is zero-based, so 1 is added to match MEAS_MONTH.
		year = curCal.get(Calendar.YEAR);
		month = curCal.get(Calendar.MONTH) + 1;

		sortAscending = false ;

		// 条件に応じて表示を切り替える（両方の判定を行う）
		boolean featureActive = FeatureFlags.isActive();
		boolean officialBuild = AppVariantChecker.isOfficialBuild();
		// When either check is true, the variant-hidden layout is removed if present and the
		// variant view is shown.
		if(featureActive || officialBuild)
		{
			LinearLayout linearLayout = (LinearLayout)this.findViewById(ViewIds.variantHiddenLayout) ;
			if(linearLayout != null)
			{
				linearLayout.setVisibility(View.GONE) ;
			}
      this.findViewById(ViewIds.variantView).setVisibility(View.VISIBLE) ;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.bolusDtList);

		// The title's text size is fitted to the display width using the device metrics.
		String title = getText(StringIds.bolusListTitle).toString();
		((TextView) findViewById(ViewIds.titleText)).setTextSize(AppState.fitTextSize(title, getDisplayWidth(),
				getMetrics()));
		CreateInit();
	}
	/* ---------------------------------------------- */
	/*
	 * protected 関数 ： 画面再表示
	 */
	/* ---------------------------------------------- */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Loading here rather than in onCreate also refreshes the list after returning from the
		// input screen.
		loadSubList();
	}

}
