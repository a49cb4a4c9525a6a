/*
 * Monthly step list: shows one row per day for the selected month and opens a day's input screen
 * when a row is tapped. CreateInit binds the views, starts a device sync and sets year and month
 * to the current month; onResume then fills the list through one of two loaders chosen by the
 * "PrefActivityDisp" preference. loadDailyWalks reads only the walk database, while
 * loadWalkEntries also merges step counts from external activity records and sorts the result
 * itself. The month buttons and the sort toggle change year, month or sort and reload with the
 * same preference check, and a load failure shows an error dialog that closes the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.db.ActivityExtDayRecord;
import app.db.IxdadexTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import app.ixdadex.DataSyncTask;
import app.sync.ActivityType;
import app.sync.EntryComparator;
import app.sync.WalkDayAdapter;
import app.sync.WalkDayItem;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import esmbp.ActivityChecker;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 歩数一覧画面
 */

public class WalkDisp extends BottomNavActivity2 {

	protected AlertDialog.Builder alertBuilder;

	/**
	 * Shows the code in the message, then finishes the activity once the dialog is dismissed.
	 */
	private void showError(String code) {
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(getResources().getString(StringIds.dataErrorTitle));
		String txt = getResources().getString(StringIds.dataErrorMessage) +
				" （CODE="+code+"）\n"+getResources().getString(StringIds.dataErrorContact);
		alertBuilder.setMessage(txt);
		alertBuilder.setPositiveButton("OK", null);
		// The dismiss listener runs for OK and for any other dismissal, so the screen always
		// closes after the error.
		alertBuilder.setOnDismissListener(dialog -> finish());
		alertBuilder.show();
		return;
	}

	protected ListView listView;
	protected TextView emptyView;
	
	/**
	 * month is 1 to 12, unlike the zero-based Calendar.MONTH.
	 */
	private int year, month;
	private TextView controlText;
	private Button prevButton, nextButton;
	/**
	 * Toggled by BtnSort_Click; chooses the order passed to the walk query and which
	 * EntryComparator sorts the merged list.
	 */
	private boolean sort;

	private void loadDailyWalks() {
		ArrayList<WalkDayItem> dayList = new ArrayList<WalkDayItem>();

		try{

			controlText.setText(AppState.formatMonthYearPadded(year, month));

			WalkDbManager walkDb;
			walkDb = new WalkDbManager(this);
			ArrayList<WalkRecord> walkList = new ArrayList<WalkRecord>();
			walkList.clear();
			// The bounds are yyyyMM00 to yyyyMM99, e.g. month 3 ends the bounds in "0300" and
			// "0399", which covers every two-digit day of that month.
			boolean result = walkDb.getWalkSummariesSorted(
					String.valueOf(year) +
							String.format("%02d", month) + "00",
					String.valueOf(year) +
							String.format("%02d", month) + "99",
					walkList, sort);
			if (result == true) {
				String date = "";
				// Records with the same date in a row collapse to the first one; date holds the
				// previous record's date, so that row shows the first record's steps and type.
				for(int i = 0; i < walkList.size(); i++) {
					if (date.equals(walkList.get(i).getDate()) == false) {
						WalkDayItem item1 = new WalkDayItem();
						// Dates must be yyyyMMdd: characters 0-4 give the year, 4-6 the month and
						// 6-8 the day. A shorter or non-numeric date throws and shows error 001.
						item1.setYear(Integer.parseInt(walkList.get(i).getDate().
								substring(0,4)));
						item1.setMonth(Integer.parseInt(walkList.get(i).getDate().
								substring(4,6)));
						item1.setDay(Integer.parseInt(walkList.get(i).getDate().
								substring(6,8)));
						item1.setSteps((int)walkList.get(i).getSteps());
						item1.setType( walkList.get(i).getType() );
						dayList.add(item1);
					}
					date = walkList.get(i).getDate();
				}
			}

			WalkDayAdapter walkdayAdapter = new WalkDayAdapter(this, dayList);

			// An empty month shows the placeholder text instead of the list.
			if(dayList.size() == 0) {
				emptyView.setVisibility(TextView.VISIBLE);
				listView.setVisibility(ListView.GONE);
			} else {
				emptyView.setVisibility(TextView.GONE);
				listView.setVisibility(ListView.VISIBLE);
			}

			listView.setAdapter(walkdayAdapter);

		}catch(Exception e) {
			this.showError("001");
		}
	}

	private void loadWalkEntries() {
		ArrayList<WalkDayItem> dayList = new ArrayList<WalkDayItem>();

		try {

			controlText.setText(AppState.formatMonthYearPadded(year, month));

			WalkDbManager walkDb;
			walkDb = new WalkDbManager(this);
			ArrayList<WalkRecord> walkList = new ArrayList<WalkRecord>();
			walkList.clear();
			walkDb.getWalkSummaries2(
					String.valueOf(year) +
							String.format("%02d", month) + "00",
					String.valueOf(year) +
							String.format("%02d", month) + "99",
					walkList);

			ActivityExtDayRecord actDb = new ActivityExtDayRecord();
			ArrayList<ActivityExtDayRecord> actList = new ArrayList<ActivityExtDayRecord>();
			actDb.loadByDateSpan(
					String.valueOf(year) +
							String.format("%02d", month) + "00",
					String.valueOf(year) +
							String.format("%02d", month) + "99",
					actList);

			for (int i = 0; i < actList.size(); i++) {
				// Only entries with step2 of 0 or more are added, tagged TYPE_EXTERNAL; negative
				// values are skipped.
				if (actList.get(i).getStep2() >= 0) {
					WalkRecord rec = new WalkRecord();
					rec.setDate(actList.get(i).getDate());
					rec.setSteps(actList.get(i).getStep2());
					rec.setType(ActivityType.TYPE_EXTERNAL);
					walkList.add(rec);
				}
			}

			// The merged local and external records are sorted together before the same
			// first-per-date pass used by loadDailyWalks; the comparator's first flag flips with
			// sort.
			Collections.sort(walkList, sort ?
					new EntryComparator(false, false) :
					new EntryComparator(true, false));

			String date = "";
			for (int i = 0; i < walkList.size(); i++) {
				if (date.equals(walkList.get(i).getDate()) == false) {
					WalkDayItem item1 = new WalkDayItem();
					item1.setYear(Integer.parseInt(
							walkList.get(i).getDate().substring(0, 4)));
					item1.setMonth(Integer.parseInt(
							walkList.get(i).getDate().substring(4, 6)));
					item1.setDay(Integer.parseInt(
							walkList.get(i).getDate().substring(6, 8)));
					item1.setSteps((int) walkList.get(i).getSteps());
					item1.setType(walkList.get(i).getType());
					dayList.add(item1);
				}
				date = walkList.get(i).getDate();
			}

			WalkDayAdapter walkdayAdapter
					= new WalkDayAdapter(this, dayList);

			if(dayList.size() == 0) {
				emptyView.setVisibility(TextView.VISIBLE);
				listView.setVisibility(ListView.GONE);
			} else {
				emptyView.setVisibility(TextView.GONE);
				listView.setVisibility(ListView.VISIBLE);
			}

			listView.setAdapter(walkdayAdapter);

		} catch (Exception e) {
			this.showError("001");
		}
	}

	private DataSyncTask ixdadexSync;
	
	private void startIxdadexSync() {
		try {
			Log.i("WalkDisp", "StartIXDADEXSync-----------------");
			// The sync runs only when a collaboration entry for category 2 exists; exceptions are
			// swallowed so the list still loads.
			if( IxdadexTable.loadCollaboByCategory(2) != null ) {
				ixdadexSync = new DataSyncTask(this, 2);
				ixdadexSync.execute();
			}else{
				Log.i("WalkDisp", "[ERR]連携するデバイスがない");
			}
		}catch(Exception e) {
			e.getMessage();
		}
	}
	
	public void BtnMonth_Click(View v) {
		try {
			Calendar cal = Calendar.getInstance();
			// Starting from day 1 keeps month steps exact, e.g. stepping forward from January
			// lands in February, not past it. Subtracting 1 converts to Calendar's zero-based
			// month; stepping back from January gives December of the year before.
			cal.set(year, month - 1, 1);
			if (v==prevButton) {
				cal.add(Calendar.MONTH, -1);
			}
			if (v==nextButton) {
				cal.add(Calendar.MONTH, 1);
			}

			// Date.getYear counts from 1900 and getMonth is zero-based, so these additions restore
			// the calendar year and the 1-based month.
			year = cal.getTime().getYear() + 1900;
			month = cal.getTime().getMonth() + 1;
			SharedPreferences prefs =
					PreferenceManager.
							getDefaultSharedPreferences(this);
			// 0, which is also the default when the preference is unset, selects loadDailyWalks;
			// any other value selects loadWalkEntries.
			int type = prefs.getInt("PrefActivityDisp", 0);
			if (type == 0) {
				loadDailyWalks();
			} else {
				loadWalkEntries();
			}
		}catch(Exception e){}
	}

	public void BtnSort_Click(View v) {
		// Flips the order and reloads the current month at once.
		sort = !sort;
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(this);
		int type = prefs.getInt("PrefActivityDisp", 0);
		if (type == 0) {
			loadDailyWalks();
		} else {
			loadWalkEntries();
		}
	}
	@Override
	protected void CreateInit() {
		super.CreateInit();	// ヘッダ、下部ボタンの初期化、
		
		// Called on every CreateInit, before any view is bound.
		startIxdadexSync();
		
		controlText	= (TextView) findViewById(ViewIds.monthTitleText);
		prevButton	= (Button)   findViewById(ViewIds.prevMonthButton);
		nextButton	= (Button)   findViewById(ViewIds.nextMonthButton);
		emptyView	= (TextView) findViewById(ViewIds.emptyText);
		listView	= (ListView) findViewById(ViewIds.walkListView);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;

				WalkDayItem item1 =
						(WalkDayItem) listView.
								getItemAtPosition(position);

				// Opens WalkInput by class name with the tapped row's year, month and day in the
				// "Year", "Month" and "Day" extras.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkInput");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("Year",  item1.getYear());
				intent.putExtra("Month", item1.getMonth());
				intent.putExtra("Day",   item1.getDay());
				startActivity(intent);
			}
		});
		
		Calendar cal = Calendar.getInstance();
		year  = cal.get(java.util.Calendar.YEAR);
		month = cal.get(java.util.Calendar.MONTH) + 1;
		// CreateInit runs only from onCreate here, so coming back from another screen keeps the
		// chosen month and order.
		sort  = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.walkDisp);
		
		CreateInit();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences prefs =
				PreferenceManager.
						getDefaultSharedPreferences(this);
		int type = prefs.getInt("PrefActivityDisp", 0);
		// Reloads on every resume so that changes made in WalkInput show when returning.
		if (type == 0) {
			loadDailyWalks();
		} else {
			loadWalkEntries();
		}

		// Both checks can pass; the restricted-build check runs second, so its code 12 replaces
		// 14.
		if(ActivityChecker.isEnabled()){
			AppState.currentScreenCode = 14;
			BottomNavBarUpdate(this);
		}
		if( AppState.isRestrictedBuild() ){
			AppState.currentScreenCode = 12;
			BottomNavBarUpdate(this);
		}
	}
}
