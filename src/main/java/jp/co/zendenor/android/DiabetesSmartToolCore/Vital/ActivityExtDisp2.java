/*
 * Shows one month of daily activity records as a list inside a notebook-style tab screen. It has
 * buttons that step to the previous or next month and flip the date order. onCreate sets the
 * layout and runs CreateInit, which does four things: it starts a background device sync when a
 * linked device exists, finds the month label and arrow buttons, sets year and month to today, and
 * then shows the notebook tab. onResume, both button handlers and a result with request code 1 all
 * call refreshList. refreshList rebuilds the rows from the shared year, month and sortDescending
 * fields.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.db.ActivityExtDayRecord;
import app.db.IxdadexTable;

import app.diary.HistoryAdapter;
import app.ixdadex.DataSyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.NoteBookConfig;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.NoteTabController;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ActivityExtDisp2 extends BottomNavActivity2 implements NoteBookConfig {
	private TextView monthText;
	private Button prevButton;
	private Button nextButton;
	private int year;
	/**
	 * Holds a 1-based month (1 to 12): CreateInit adds 1 to Calendar.MONTH, and BtnMonth_Click
	 * subtracts 1 before Calendar.set.
	 */
	private int month;
	/**
	 * Starts false in CreateInit; each refreshList passes it to loadByMonth to choose the row
	 * order.
	 */
	private boolean sortDescending;

	private DataSyncTask ixdadexSync;

	// OMRON同期開始
	private void startIxdadexSync() {
		Log.i("ActivityExtDisp", "StartIXDADEXSync-----------------");
		int category = 2;
		try{
			// コラボデバイス有無検査
			if(IxdadexTable.loadCollaboByCategory(category) != null){
				// A task is started only when the lookup returns non-null; otherwise only a log
				// line is written. Any exception from the lookup or the start is logged and
				// swallowed, so the screen still opens.
				ixdadexSync = new DataSyncTask(this , category);
				ixdadexSync.execute();
			}else{
				Log.i("ActivityExtDisp", "[ERR]連携するデバイスがない");
			}
		}catch(Exception ex){
			ex.getMessage();
			Log.e("ActivityExtDisp2", "StartIXDADEXSync failed", ex);
		}
	}

	private void refreshList() {
		try {
			// The label is set before loading, so it shows the new month even if a later step
			// throws.
			monthText.setText(AppState.formatMonthYearPadded(year, month));
			ActivityExtDayRecord target = new ActivityExtDayRecord();
			ArrayList<ActivityExtDayRecord> dayList = new ArrayList<ActivityExtDayRecord>();
			target.setYear(year);
			target.setMonth(month);
			dayList.clear();
			target.loadByMonth(dayList, sortDescending);
			ArrayList<HashMap<String,Object>> listdata = new ArrayList<HashMap<String,Object>>();
			if (dayList.size() > 0) {
				for (int i = 0; i < dayList.size(); i++) {
					// Negative values get no row. If every record is negative, the list is
					// hidden and the empty-state text is shown.
					if(dayList.get(i).getValue() >= 0){	// 0以上の場合のみ表示
						HashMap<String, Object> data = new HashMap<String, Object>();
						// Characters 0-3 are read as the year, 4-5 as the month and 6-7 as the
						// day. A string shorter than 8 characters throws before any row is added,
						// and the outer catch then leaves the list as it was.
						String dateDb = dayList.get(i).formatDate();
						String dw = AppState.getWeekdayName(Integer.parseInt(dateDb.substring(0, 4)),
								Integer.parseInt(dateDb.substring(4, 6)), Integer.parseInt(dateDb.substring(6, 8)));
						int dwId = AppState.getWeekdayNumber(Integer.parseInt(dateDb
								.substring(0, 4)), Integer.parseInt(dateDb
								.substring(4, 6)), Integer.parseInt(dateDb
								.substring(6, 8)));
						// Keeps only the first 8 characters for date_db and the display date. The
						// weekday lookups above already read just those positions.
						if (dateDb.length() >= 8) {
							dateDb = dateDb.substring(0, 8);
						}
						String dp = AppState.formatDate(Integer.parseInt(dateDb.substring(0, 4)),
								Integer.parseInt(dateDb.substring(4, 6)), Integer.parseInt(dateDb.substring(6, 8)));
						data.put("id", dayList.get(i).getDataKbn2());
						data.put("youbi_id", dwId);
						data.put("date", dp);
						data.put("date_db", dateDb);
						data.put("youbi", dw);
						// %.1f rounds half-up to one decimal, so 3.25 becomes "3.3". It follows
						// the default locale, so some locales show a comma as the separator.
						data.put("activity",String.format("%.1f",dayList.get(i).getValue()) + " " + getString(StringIds.sC));
						// ステップ
						data.put("step",dayList.get(i).getStep2() + " " + getString(StringIds.tE));
						listdata.add(data);
					}
				}
				HistoryAdapter adapter = new HistoryAdapter(this,
						LayoutIds.f7, listdata);
				ListView item_list = (ListView) this.findViewById(ViewIds.TA);
				item_list.setAdapter(adapter);
				// The list and the empty-state text are always set to opposite visibility.
				item_list.setVisibility(listdata.size() > 0 ? View.VISIBLE : View.GONE);
				TextView row_none = (TextView) this
						.findViewById(ViewIds.SK);
				row_none.setVisibility(listdata.size() > 0 ? View.GONE : View.VISIBLE);
			} else {
				ListView item_list = (ListView) this.findViewById(ViewIds.TA);
				item_list.setVisibility(View.GONE);
				TextView row_none = (TextView) this
						.findViewById(ViewIds.SK);
				row_none.setVisibility(View.VISIBLE);
		}
		} catch (Exception e) {}
	}
	public void BtnMonth_Click(View view) {
		try {
			Calendar cal = Calendar.getInstance();
			// The day is pinned to 1, so adding a month can never spill past a short month's end.
			// Any other view reloads the same month.
			cal.set(year, month - 1, 1);
			if (view == prevButton) {
				cal.add(Calendar.MONTH, -1);
			}
			if (view == nextButton) {
				cal.add(Calendar.MONTH, 1);
			}
			// Date.getYear counts from 1900 and getMonth is zero-based. Stepping back from month 1
			// gives month 12 of the previous year.
			year = cal.getTime().getYear() + 1900;
			month = cal.getTime().getMonth() + 1;
			refreshList();
		} catch (Exception e) {}
	}

	// 日付並び替え（昇順、降順）
	public void BtnSort_Click(View view) {
		this.sortDescending = !this.sortDescending;
		this.refreshList();
	}
    @Override
    protected void CreateInit() {
    	// The sync starts before the views and date fields are set. No list load happens here; the
    	// first refreshList runs in onResume.
    	super.CreateInit();
		// OMRON同期開始
		startIxdadexSync();
		this.monthText = (TextView) this.findViewById(ViewIds.my);
		this.prevButton = (Button) this.findViewById(ViewIds.r2);
		this.nextButton = (Button) this.findViewById(ViewIds.X1);
		Calendar cal = Calendar.getInstance();
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH) + 1;
		this.sortDescending = false;
		// Runs last in CreateInit, after the layout views have been looked up, and selects the
		// activity-list tab.
		this.startNoteBook(this, NoteScreen.ACTIVITY_LIST);
	}

	public void startNoteBook(Activity currentActivity, NoteScreen type) {
		// Passes this screen as the NoteBookConfig and the given activity as the current one, so
		// both arguments are this screen when called from CreateInit.
		NoteTabController.showTab(this, currentActivity, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request code 1 reloads the list; other codes go to the base class. Any exception
			// closes the screen.
			if (requestCode == 1) {
				refreshList();
			}else{
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			finish();
		}
	}
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before CreateInit, because CreateInit looks up views in it.
		setContentView(LayoutIds.b7);
	    CreateInit();
	}
	/** (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	    if (AppState.isRestrictedBuild()) {
	        AppState.currentScreenCode = 12;
	        BottomNavBarUpdate(this);
	    }
		// Reloads on every resume. This gives the first load, and brings the list up to date after
		// returning from another screen.
		refreshList();
	}
}
