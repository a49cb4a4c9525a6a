/*
 * Shows one month as a day-by-day calorie balance: for each day it sums meal calories, adds
 * recorded activity to the basal metabolism stored in preferences, and lists intake minus that
 * expenditure. The shared state is year, month, day and ascending. CreateInit sets them to today,
 * listed newest first, and the month and sort buttons change them. Each change, and each onResume,
 * rebuilds the list through refreshList. A month later than the current one shows the empty view
 * instead of rows.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CalorieInOut;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.db.ActivityExtDayRecord;
import app.db.MealRecord;
import app.history2.HistoryListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class CalorieInOutList extends BottomNavActivity2
{
/**
 * The displayed month, plus the day the listing starts from: the month's first day when ascending,
 * otherwise its last day, or today if that is earlier in the current month.
 */
private int year , month , day;
	
	private TextView dateLabel;
	private Button   prevMonthButton;
	private Button   nextMonthButton;
	
	/**
	 * True walks forward from the first day; false, the starting value, walks back from day toward
	 * day 1.
	 */
	private boolean ascending; //昇順

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		

		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.calorieInOutList);

		CreateInit();
	}
	

	@Override
	protected void onPause()
	{
		super.onPause();
	}//onPause


	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Only in the restricted build is the screen code recorded and the bottom navigation
		// redrawn.
		if (AppState.isRestrictedBuild() == true)
		{
			AppState.currentScreenCode = 12;
			
			BottomNavBarUpdate(this);
		}
		
		refreshList();
	}//onResume
	
	
	/*
	 * 自作関数
	 ****************************************************************************************
	 */
	private void refreshList()
	{
		dateLabel.setText (AppState.formatMonthYearPadded(year, month));

		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get (Calendar.YEAR);
		int nowMonth = calendar.get (Calendar.MONTH) + 1;
							
		// Any month after the current one has no data, so the list is hidden and the empty view
		// shown.
		if ((year > nowYear) || ((year == nowYear) && (month > nowMonth)))
		{
			//未来を見ようとしたので、空とする
			
			findViewById(ViewIds.historyList).setVisibility (View.GONE);
			findViewById(ViewIds.emptyView).setVisibility (View.VISIBLE);
			
			return;
		}
		
		SharedPreferences bmPref = getSharedPreferences("BasalMetabolism", MODE_PRIVATE);
		String basalMetabolismStr = bmPref.getString("basalMetabolism","");
		// A missing or empty preference leaves basal metabolism at 0, so activity alone counts as
		// expenditure.
		double basalMetabolismF = 0;		
		if (!basalMetabolismStr.equals("")){
			basalMetabolismF = Double.parseDouble(basalMetabolismStr);
		}		
		
		ArrayList<HashMap<String, Object>> dismap = new ArrayList<HashMap<String, Object>>();

		try
		{
			// day being listed; advanced by the loop
			int listYear = year;
			int listMonth = month;
			int listDay = day;

			String ymd = String.format ("%04d%02d%02d", listYear, listMonth, listDay);
			
			// Only the date is set, so calendar2 keeps the current time of day, which the today
			// branch reads.
			Calendar calendar2 = Calendar.getInstance();
			calendar2.set (listYear, listMonth - 1, listDay);
			
			Calendar nowCalendar = Calendar.getInstance();
			int nowYear2 = nowCalendar.get (Calendar.YEAR);
			int nowMonth2 = nowCalendar.get (Calendar.MONTH) + 1;
			int nowDay2 = nowCalendar.get (Calendar.DAY_OF_MONTH);
			
			while (true)
			{
				HashMap<String, Object> hashmap0 = new HashMap<String, Object>();
				
				double kinetics0 = ActivityExtDayRecord.getActivityByDate (ymd);
				double kinetics = kinetics0;
				
				// For today, only the share of basal metabolism for the hours already passed is
				// added. HOUR runs 0 to 11, and PM adds 12, giving 0 to 23. For example, with
				// basal 1500 at 18:xx the share is 1500 * 18/24 = 1125.
				if ((listYear == nowYear2) && (listMonth == nowMonth2) && (listDay == nowDay2))
				{
									
					int nowHour = calendar2.get(calendar2.HOUR);
					if (calendar2.get (calendar2.AM_PM) == Calendar.PM)
					{
						nowHour = nowHour + 12;
					}
					kinetics = kinetics0 + (basalMetabolismF * (nowHour/24F));	
				}
				else
				{
					//基礎代謝量のみ
					kinetics = kinetics0 + basalMetabolismF;	
				}
				
				// Adding 0.5 before the cast rounds non-negative values half up, so 1125.5 becomes
				// 1126.
				int iKinetics = (int) (kinetics + 0.5); //四捨五入
				
				int year = Integer.parseInt(ymd.substring(0,4));
				int month = Integer.parseInt(ymd.substring(4,6));
				int day = Integer.parseInt(ymd.substring(6,8));
				MealRecord mr = new MealRecord();
				int iCal = mr.sumCaloriesOfDay(year,month,day);
				
				String youbi = AppState.getWeekdayName (Integer.parseInt (ymd.substring( 0, 4)),
						Integer.parseInt (ymd.substring( 4, 6)),
						Integer.parseInt (ymd.substring( 6, 8))) ;
				
				int youbiid = AppState.getWeekdayNumber (Integer.parseInt (ymd.substring( 0, 4)),
						Integer.parseInt (ymd.substring( 4, 6)),
						Integer.parseInt (ymd.substring( 6, 8))) ;
			
				if (ymd.length() >= 8)
				{
					ymd = ymd.substring( 0, 8);
				}
				
				String fmt = AppState.formatDate (Integer.parseInt (ymd.substring( 0, 4)),
						Integer.parseInt (ymd.substring( 4, 6)),
						Integer.parseInt (ymd.substring( 6, 8)));
			
				hashmap0.put ("id", "");
				hashmap0.put ("youbi_id",   youbiid);
				hashmap0.put ("date",       fmt);
				hashmap0.put ("date_db",    ymd);
				hashmap0.put ("youbi",      youbi);
				hashmap0.put ("activity",   String.format ("%,d", iKinetics));
				hashmap0.put ("calorie",    String.format ("%,d", iCal));				
				
				// Intake minus expenditure; a surplus gets an explicit plus sign, as in 2000 -
				// 1800 giving "+200". A deficit already carries a minus sign, and 0 has no sign.
				int inout = iCal -iKinetics; 
				String sinout = String.format ("%,d", inout);
				if (inout > 0) sinout = "+" + sinout;
				hashmap0.put ("sinout",     sinout);
				
				dismap.add(hashmap0);
				
				// In ascending order within the current month, listing stops once the next day
				// would be after today.
				if (ascending)
				{
					calendar2.add (Calendar.DAY_OF_MONTH, 1);

					int nextDay = calendar2.get (Calendar.DAY_OF_MONTH);

					if ((listYear == nowYear2) && (listMonth == nowMonth2))
					{
						if (nextDay > nowDay2)
						{
							break;
						}
					}
				}//ascending
				else 
				{
					calendar2.add (Calendar.DAY_OF_MONTH, -1);
				}
				
				// Stepping past either end of the month ends the loop in both directions, for
				// example going back from day 1.
				if ((calendar2.get (Calendar.MONTH) + 1) != listMonth)
				{
					break;
				}
					
				listDay = calendar2.get (Calendar.DAY_OF_MONTH);
					
				// listYear and listMonth stay fixed in the loop; this is consistent because the
				// loop stops before the month changes.
				ymd = String.format ("%04d%02d%02d", listYear, listMonth, listDay);		
			}//while
			
			//リストの表示
			HistoryListAdapter history2 = new HistoryListAdapter (this, 
					LayoutIds.calorieInOutListItem,
					dismap);
			
			ListView             m_LvHistory = (ListView)       findViewById(ViewIds.historyList);
			
			m_LvHistory.setAdapter (history2);
			m_LvHistory.setVisibility (View.VISIBLE);
			
			findViewById(ViewIds.emptyView).setVisibility(View.GONE);
		}//try
		catch (Exception e)
		{
			
			// Any failure while reading records or formatting rows leaves the screen showing the
			// empty view rather than a partial list.
			findViewById(ViewIds.historyList).setVisibility(View.GONE);
			findViewById(ViewIds.emptyView).setVisibility(View.VISIBLE);
		}	
	}//refreshList
	
	
	/*
	 * 画面部品のイベント(onClick)
	 ************************************************************************************************
	 */
	public void BtnMonth_Click (
			View v)
	{
		try
		{
			Calendar calendar = Calendar.getInstance();
			// Anchoring on day 1 makes the month step and the later first-day or last-day lookup
			// depend only on year and month.
			calendar.set (year, month - 1, 1);
	
			if (v == prevMonthButton)
			{
				calendar.add (Calendar.MONTH, -1);
			}
	
			if (v == nextMonthButton)
			{
				calendar.add (Calendar.MONTH, 1);
			}
	
			year = calendar.get (Calendar.YEAR);
			month = calendar.get (Calendar.MONTH) + 1;
			
			if (ascending)
			{
				day = calendar.getActualMinimum (Calendar.DAY_OF_MONTH);
			}
			else
			{
				// Descending listings start at the month's end, but never past today in the
				// current month.
				day = calendar.getActualMaximum (Calendar.DAY_OF_MONTH);
				
				Calendar calendar2 = Calendar.getInstance();
				
				int nowYear2 = calendar2.get (Calendar.YEAR);
				int nowMonth2 = calendar2.get (Calendar.MONTH) + 1;
				int nowDay2 = calendar2.get (Calendar.DAY_OF_MONTH);
				
				if ((year == nowYear2) && (month == nowMonth2))
				{
					if (day > nowDay2)
					{
						day = nowDay2;
					}
				}
			}
			
			refreshList();
		}//try
		catch (Exception e)
		{
		}
	}//BtnMonth_Click
	
	
	public void BtnSort_Click (
				View v)
	{
		try
		{
			Calendar calendar = Calendar.getInstance();
			// The toggled order's starting day is taken from this month's actual first or last
			// day.
			calendar.set (year, month - 1, day);
	
			ascending = (ascending == false);
	
			if (ascending)
			{
				day = calendar.getActualMinimum (Calendar.DAY_OF_MONTH);
			}
			else
			{
				// The same clamp to today as in BtnMonth_Click keeps a descending list of the
				// current month from starting in the future.
				day = calendar.getActualMaximum (Calendar.DAY_OF_MONTH);
				
				Calendar calendar2 = Calendar.getInstance();
				
				int nowYear2 = calendar2.get (Calendar.YEAR);
				int nowMonth2 = calendar2.get (Calendar.MONTH) + 1;
				int nowDay2 = calendar2.get (Calendar.DAY_OF_MONTH);
				
				if ((year == nowYear2) && (month == nowMonth2))
				{
					if (day > nowDay2)
					{
						day = nowDay2;
					}
				}
			}
	
			refreshList();
		}
		catch (Exception e)
		{
		}
	}//BtnSort_Click
	
	
	
	@Override
	protected void CreateInit() {
		super.CreateInit();

		dateLabel = (TextView) findViewById(ViewIds.dateLabel);
		prevMonthButton = (Button) findViewById(ViewIds.prevMonthButton);
		nextMonthButton = (Button) findViewById(ViewIds.nextMonthButton);

		Calendar calendar = Calendar.getInstance();
		year = calendar.get (Calendar.YEAR);
		month = calendar.get (Calendar.MONTH) + 1;
		day = calendar.get (Calendar.DAY_OF_MONTH);

		// Descending with day set to today, so the first listing runs from today back to the 1st.
		ascending = false;
	} //	CreateInit

}
