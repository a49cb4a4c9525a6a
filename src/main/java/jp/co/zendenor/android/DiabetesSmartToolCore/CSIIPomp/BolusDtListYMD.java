/*
 * Shows the bolus records stored for a single calendar day as a list, and lets the user move to
 * the previous or next day or pick a date. The shared fields measYear, measMonth and measDay hold
 * the selected day. Every navigation path updates them and then calls refreshList, which queries
 * the database, turns each row into a SummaryReading, and shows either the list or the empty
 * layout. onCreate sets the layout and calls CreateInit, which finds the views and sets the
 * starting date. onResume then calls refreshList, so the views must already be found by that
 * point.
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

import app.db.BolusRecord;

import app.modes.AppVariantChecker;

import app.reading.SummaryReading;
import app.reading.SummaryReadingAdapter;

import device.FeatureFlags;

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

public class BolusDtListYMD extends SmbgMenuActivity
{
	private LinearLayout emptyLayout;
	private ListView listView;

	private TextView backText, dateText, weekdayText;
	private Button prevDayButton, nextDayButton, todayButton;

	/**
	 * measMonth is 1-based (1 is January), unlike Calendar's 0-based month, so every exchange with
	 * Calendar or a date picker converts the value.
	 */
	private int measYear, measMonth, measDay;

	// --------------------------------------------------------------------------
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			measYear = year;
			// DatePicker reports a 0-based month, so a monthOfYear of 0 becomes measMonth 1.
			measMonth = monthOfYear + 1;
			measDay = dayOfMonth;
			refreshList();
		}
	};

	// --------------------------------------------------------------------------
	private void refreshList()
	{
		// Rows are copied into this list, so the cursor can be closed once the adapter has been
		// built.
		ArrayList<SummaryReading> SummaryList = new ArrayList<SummaryReading>();

		try
		{
			// The date labels are set before the query, so they show the new day even when it has
			// no rows.
			dateText.setText(AppState.formatDate(measYear, measMonth, measDay));
			weekdayText.setText(getDateLabel());
			weekdayText.setTextColor(getWeekdayColor());

			String sql = "";
			// Selects the rows for exactly one day that have DELETE_FLG = 0. Year, month and day
			// are fixed by the WHERE clause, so the real sort is by hour, then minute, with
			// SYNC_ENT_DATETIME breaking ties.
			sql = "SELECT * FROM " + BolusRecord.getTableName();
			sql += " WHERE MEAS_YEAR = " + measYear;
			sql += "   AND MEAS_MONTH = " + measMonth;
			sql += "   AND MEAS_DAY = " + measDay;
			sql += "   AND DELETE_FLG = 0 ";
			sql += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC, MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";

			SQLiteCursor cur_basal = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			// The row count is read first and the cursor is moved to the first row. The loop then
			// reads that many rows, moving forward after each one.
			int CurCount = cur_basal.getCount();
			cur_basal.moveToFirst();

			int i;
			SummaryList.clear();
			for (i = 0; i < CurCount; i++)
			{
				BolusRecord rec = new BolusRecord();
				rec.readFromCursor(cur_basal);

				SummaryReading m = new SummaryReading();

				// The record id is kept as the mark. The item click listener reads it back to open
				// that record for editing.
				m.setMark(rec.getRecordId());
				m.setYear(rec.getYear());
				m.setMonth(rec.getMonth());
				m.setDay(rec.getDay());
				m.setHour(rec.getMeasHour());
				m.setMinute(rec.getMeasMinute());
				m.setValueA(rec.getNormalValue());
				m.setValueB(rec.getSquareValue());
				m.setDurationMinutes(rec.getTimeLength());
				m.setLevel(rec.getSortOrder());
				m.setStamp(rec.getCancelDatetime());
				m.setFlagged(false);
				SummaryList.add(m);
				cur_basal.moveToNext();
			}

			// A new adapter replaces the old one on every refresh.
			SummaryReadingAdapter adapter = new SummaryReadingAdapter(this, SummaryList);
			listView.setAdapter(adapter);

			// When the day has no rows, the list is hidden and the empty layout is shown instead.
			if (SummaryList.size() == 0) {
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);

			}
			cur_basal.close();
		} catch (Exception ex) {
		}
	}

	// --------------------------------------------------------------------------
	private String getDateLabel()
	{
		return AppState.getWeekdayName(measYear, measMonth, measDay);
	}

	// --------------------------------------------------------------------------
	private int getWeekdayColor()
	{
		// The result is compared with Calendar.SATURDAY and Calendar.SUNDAY, so it is read in
		// Calendar's day-of-week numbering. Weekends get their resource colors and every other day
		// gets white.
		int wday = AppState.getWeekdayNumber(measYear, measMonth, measDay);

		if (wday == Calendar.SATURDAY)
			return getResources().getColor(ColorIds.saturdayColor);
		else if (wday == Calendar.SUNDAY)
			return getResources().getColor(ColorIds.sundayColor);
		else
			return Color.WHITE;
	}

	// --------------------------------------------------------------------------
	@Override
	public void BtnBack_Click(View view)
	{
		try
		{
			// Acts only when the clicked view is backText, and closes the screen.
			if (view == backText)
			{
				finish();
			}
		} catch (Exception ex)
		{
		}
	}

	// --------------------------------------------------------------------------
	public void BtnDay_Click(View view)
	{
		try
		{
			// Builds a Calendar from the selected day, subtracting 1 from the month to make it
			// 0-based. Adding a day rolls over correctly: the last day of a month plus one gives
			// day 1 of the next month, and the year changes after December. Any view other than
			// the previous and next buttons leaves the date unchanged and only refreshes.
			Calendar cal = Calendar.getInstance();
			cal.set(measYear, measMonth - 1, measDay);

			if (view == prevDayButton)
				cal.add(Calendar.DAY_OF_MONTH, -1);
			if (view == nextDayButton)
				cal.add(Calendar.DAY_OF_MONTH, 1);

			// Date.getYear counts years from 1900 and Date.getMonth is 0-based, which is why 1900
			// and 1 are added back. getDate gives the day of the month.
			measYear = cal.getTime().getYear() + 1900;
			measMonth = cal.getTime().getMonth() + 1;
			measDay = cal.getTime().getDate();

			refreshList();
		} catch (Exception ex)
		{
		}
	}

	// --------------------------------------------------------------------------
	@Override
	protected void CreateInit()
	{
		super.CreateInit();

		backText = (TextView) this.findViewById(ViewIds.backText);
		dateText = (TextView) this.findViewById(ViewIds.dateText);
		weekdayText = (TextView) this.findViewById(ViewIds.weekdayText);

		prevDayButton = (Button) this.findViewById(ViewIds.prevDayButton);
		todayButton = (Button) this.findViewById(ViewIds.todayButton);
		nextDayButton = (Button) this.findViewById(ViewIds.nextDayButton);

		listView = (ListView) findViewById(ViewIds.dataList);
		// Turns off the list's scrolling cache.
		listView.setScrollingCacheEnabled(false);

		emptyLayout = (LinearLayout) findViewById(ViewIds.emptyLayout);

		// Tapping a row opens BolusDtInput for that record, passing its id in the "ID" extra.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SummaryReading m = (SummaryReading) parent.getItemAtPosition(position);
				Intent intent = new Intent("android.intent.action.MAIN");
				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BolusDtInput");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ID", m.getMark());
				startActivity(intent);
			}
		});

		// The default date is today, with Calendar's 0-based month shifted to 1-based.
		Calendar cal = Calendar.getInstance();
		measYear = cal.get(Calendar.YEAR);
		measMonth = cal.get(Calendar.MONTH) + 1;
		measDay = cal.get(Calendar.DAY_OF_MONTH);

		// When the intent has any extras bundle, all three values are read from it. Bundle.getInt
		// returns 0 for a missing key.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			measYear = bundle.getInt("MeasYear");
			measMonth = bundle.getInt("MeasMonth");
			measDay = bundle.getInt("MeasDay");
		}


		// Hide the menu and show the navigation frame when either variant flag is set
		boolean V22Mode = FeatureFlags.isV22Mode();
		boolean isOfficial = AppVariantChecker.isOfficialBuild();
		if((V22Mode == true) || (isOfficial == true))
		{
			LinearLayout menuLayout = (LinearLayout)findViewById(ViewIds.menuLayout) ;
			if(menuLayout != null){
				menuLayout.setVisibility(LinearLayout.GONE);
			}

			FrameLayout FrNavi = (FrameLayout) this.findViewById(ViewIds.navigationFrame) ;
			if(FrNavi != null){
				FrNavi.setVisibility(LinearLayout.VISIBLE);
			}

			// backText is made visible so its click handler can close the screen.
			findViewById( ViewIds.backText).setVisibility(View.VISIBLE);
		}
	}

	public void showDatePicker() {
		// The dialog is opened with a 0-based month (measMonth - 1). The selected month is stored
		// as it arrives, without the +1 that dateSetListener applies.
		DatePickerAlertDialog dialog = new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
			@Override
			public void onClick(DialogInterface dialog, int which, int year, int month, int day) {
				//表示更新
				measYear = year;
				measMonth = month;
				measDay = day;
				refreshList();
			}
			// Cancelling leaves the selected day unchanged.
			@Override public void onCancel() {
				//キャンセルボタン押下時
			}
		}, measYear, measMonth - 1, measDay, "");
		dialog.show();
	}

	/**
	 * Click handler that opens the date picker dialog.
	 */
	public void btnPicDate_Click(View view) {
		showDatePicker();
	}
	// --------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before the header lookup and CreateInit, because both find views
		// in it.
		this.setContentView(LayoutIds.bolusDtListYmd);
		TextView header = (TextView) findViewById(ViewIds.headerText);
		// Fits the header text size to the title string and the display width.
		header.setTextSize(AppState.fitTextSize(getText(StringIds.bolusListTitle).toString(), getDisplayWidth(), getMetrics()));

		CreateInit();
	}

	// --------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();

		// Records this screen in the shared AppState fields before the navigation refresh reads
		// them.
		AppState.currentScreenCode = 11;
		AppState.dispMode = 23;

		refreshNavigation();
		// Reloads on every resume, so changes made in BolusDtInput show up when the user returns.
		refreshList();
	}
}
