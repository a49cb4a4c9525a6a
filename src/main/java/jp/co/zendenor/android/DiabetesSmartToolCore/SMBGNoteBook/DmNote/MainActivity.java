/*
 * Shows one month of glucose readings and daily memos as a grid of up to 31 day rows, each with
 * eight time-zone cells and a memo cell, and opens an input screen when a cell is tapped.
 * CreateInit runs from onCreate after the layout is set. It applies the saved orientation, takes
 * the shown year and month from Settings2.count and Settings2.limit (0 means the current month),
 * and builds default times for each zone. refreshCalendar runs on each resume and month change: it
 * first resets every cell, then fills cells from that month's measurement and memo records.
 * Rotating stores the shown month in those two static fields so the next CreateInit keeps it,
 * while back and menu set them to 0. Each cell holds its date, zone and record ID, and the tap
 * handlers copy these into intent extras.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.Settings2;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import app.db.TimeZoneRecord;
import app.modes.AppVariantChecker;
import device.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.dt.GlucoseTextView;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.dt.MemoTextView;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.NoteBookConfig2;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.NoteTabNavigator;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MainActivity extends SmbgMenuActivity implements NoteBookConfig2
{
	/**
	 * Set in CreateInit before any read. refreshCalendar reads the colour-band settings from it,
	 * and Btn_Click_Rotation writes the orientation setting through it.
	 */
	private static SharedPreferences preferences; 
	/**
	 * hours, minutes and nextDayFlags are parallel lists indexed by grid column j (0 to 7). They
	 * are filled in CreateInit and hold the default time for a new reading in zone timeZones[j].
	 */
	private ArrayList<Integer> hours;
	private ArrayList<Integer> minutes;
	/**
	 * When true for column j, that column's default date is the day after the row's date rather
	 * than the row's own date.
	 */
	private ArrayList<Boolean> nextDayFlags;
	private TextView _titleTextView;
	private Button _prevButton;
	private Button _nextButton;
	private LinearLayout _calendarLayout;
	private Button _btnRotation;
	private int _year;
	/**
	 * Month is 1-based (1 to 12), unlike the 0-based months of java.util.Calendar.
	 */
	private int _month;
	/**
	 * Index i is the row for day i+1. Thirty-one rows cover the longest month, and refreshCalendar
	 * hides the rows past the month's last day.
	 */
	private final int[] dayRowIds = new int[]{
			ViewIds.dayRow1,	ViewIds.dayRow2,	ViewIds.dayRow3,	ViewIds.dayRow4,	ViewIds.dayRow5,
			ViewIds.dayRow6,	ViewIds.dayRow7,	ViewIds.dayRow8,	ViewIds.dayRow9,	ViewIds.dayRow10,
			ViewIds.dayRow11,	ViewIds.dayRow12,	ViewIds.dayRow13,	ViewIds.dayRow14,	ViewIds.dayRow15,
			ViewIds.dayRow16,	ViewIds.dayRow17,	ViewIds.dayRow18,	ViewIds.dayRow19,	ViewIds.dayRow20,
			ViewIds.dayRow21,	ViewIds.dayRow22,	ViewIds.dayRow23,	ViewIds.dayRow24,	ViewIds.dayRow25,
			ViewIds.dayRow26,	ViewIds.dayRow27,	ViewIds.dayRow28,	ViewIds.dayRow29,	ViewIds.dayRow30,
			ViewIds.dayRow31};

	/**
	 * Column j pairs with timeZones[j] and shokugoFlags[j]. A record with time zone z is placed in
	 * glucoseViewIds[z - 1].
	 */
	private final int[] glucoseViewIds = new int[]{
			ViewIds.glucoseZone1,	ViewIds.glucoseZone2,	ViewIds.glucoseZone3,	ViewIds.glucoseZone4,
			ViewIds.glucoseZone5,	ViewIds.glucoseZone6,	ViewIds.glucoseZone7,	ViewIds.glucoseZone8
			};
	private final int[] timeZones = new int[]{1,2,3,4,5,6,7,8};
	/**
	 * Per-column value passed to each cell and sent on to the input dialog as the "Shokugo" extra.
	 */
	private final int[] shokugoFlags = new int[]{0,1,0,1,0,1,0,0};
	
	View.OnTouchListener memoClickListener = new View.OnTouchListener() {
		// Returning true for every event, including ACTION_DOWN, keeps the gesture on this view so
		// its ACTION_UP arrives. The tap handler runs only on that release.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
		    	TxtMemo_onClick(v);
			}
			return true;
		}
	};
	View.OnTouchListener glucoseClickListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
		    	TxtGlucose_onClick(v);
			}
			return true;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before CreateInit, because CreateInit looks up views by ID.
		super.onCreate(savedInstanceState);
		// コンテントビュー設定
		setContentView(LayoutIds.notebookMonth);
		// 表示準備
		CreateInit();
	}

	@Override
	public void BtnBack_Click(View view)
	{
		// In demo mode or the official build, a back press in landscape only turns the screen to
		// portrait. Pressing back again in portrait leaves the screen.
		boolean _demoMode = FeatureFlags.isDemoMode();
		boolean enableHoliday=  AppVariantChecker.isOfficialBuild();
		if (_demoMode || enableHoliday){
			//for Holiday Modeでは横の場合、戻るボタンを縦にする
			if ( this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE ){
				Btn_Click_Rotation(view);//強制的に縦に変更
				return;
			}
		}

		// 戻る(スーパークラスのメソッドをそのまま使用する)
		Settings2.count = 0;Settings2.limit = 0;
		super.BtnBack_Click(view);
	}

	/**
	 * 年月選択ボタンイベントリスナ
	 *
	 * @param view
	 */
	public void BtnMonth_Click(View view)
	{
		try
		{
			Calendar calendar = Calendar.getInstance();
			// Starting from day 1 means adding or removing a month never runs past a short month's
			// end. For example, month 12 of year Y plus one month gives month 1 of year Y+1.
			calendar.set(_year, _month - 1, 1);
			if (view == _prevButton)
			{
				calendar.add(Calendar.MONTH, -1);
			}
			if (view == _nextButton)
			{
				calendar.add(Calendar.MONTH, 1);
			}
			// Date.getYear counts years from 1900 and getMonth is 0-based, so both are converted
			// back to a calendar year and a 1-based month. Any view other than the two arrows
			// leaves the month unchanged but still redraws.
			_year = calendar.getTime().getYear() + 1900;
			_month = calendar.getTime().getMonth() + 1;
			refreshCalendar();
		}
		catch (Exception e)
		{
		}
	}
			
	/**
	 * Redraws the grid for _year/_month in three passes. It resets every visible cell to an empty
	 * state, places each measurement record in its day row and zone column, then places memos.
	 */
	private void refreshCalendar()
	{
		try
		{
			_titleTextView.setText(AppState.formatMonthYearPadded(_year, _month));
			// 日付選択
			Calendar calendar = Calendar.getInstance();
			calendar.set(_year, _month - 1, 1);
			// Number of days in the shown month, for example 28 for month 2 outside a leap year.
			// Rows at or beyond this index are hidden.
			int actualMaximum = calendar.getActualMaximum(Calendar.DATE);
			for (int i = 0; i < dayRowIds.length; i++)
			{
				LinearLayout layout = (LinearLayout) this.findViewById(dayRowIds[i]);
				if (i<actualMaximum) {
					layout.setVisibility(View.VISIBLE);
					int color = this.getDayColor(_year, _month, i + 1, ColorIds.dayText);
					TextView view;
					view = (TextView) layout.findViewById(ViewIds.dayNumberText);
					view.setText(String.valueOf(i + 1));
					view.setTextColor(color);
					// Fixes the day-number width to the width of a sample string, so one-digit and
					// two-digit days line up.
					view.setWidth((int)view.getPaint().measureText(this.getString(StringIds.dayNumberSample)));
					view = (TextView) layout.findViewById(ViewIds.dayOfWeekText);
					view.setText("(" + AppState.getWeekdayName(_year, _month, i + 1) + ")");
					view.setTextColor(color);

					for (int j = 0; j < glucoseViewIds.length; j++)
					{
						GlucoseTextView gluview = (GlucoseTextView) layout.findViewById(glucoseViewIds[j]);
						gluview.setMeasYear(_year);
						gluview.setMeasMonth(_month);
						gluview.setMeasDay(i + 1);
						gluview.setTimeZone(timeZones[j]);
						gluview.setShokugoFlg(shokugoFlags[j]);
						// A measurement ID of -1 marks an empty cell. The tap handler then treats
						// it as a new reading and uses the default date and time set below.
						gluview.setDBMeasID(-1);
						if(nextDayFlags.get(j)){
							// Calendar handles the rollover. For example, row 31 of month 12 with
							// the next-day flag gets day 1 of month 1 in the following year.
							Calendar cal = Calendar.getInstance();
							cal.set(_year, _month-1, i+1);
							cal.add(Calendar.DATE, 1);
							gluview.setDBMeasYear(cal.get(Calendar.YEAR));
							gluview.setDBMeasMonth(cal.get(Calendar.MONTH)+1);
							gluview.setDBMeasDay(cal.get(Calendar.DATE));	
						}
						else{
							gluview.setDBMeasYear(_year);
							gluview.setDBMeasMonth(_month);
							gluview.setDBMeasDay(i + 1);
						}
						gluview.setDBMeasHour(hours.get(j));
						gluview.setDBMeasMinute(minutes.get(j));
						gluview.setDBGlucose(-1);
						gluview.setText((CharSequence) "");
						gluview.setOnTouchListener(glucoseClickListener);
						gluview.setGluType(GlucoseTextView.GluType.Normal);
						gluview.setBackgroundColor(getResources().getColor(ColorIds.glucoseNormal));
					}
					MemoTextView memoview = (MemoTextView) layout.findViewById(ViewIds.memoText);
					memoview.setMeasDay(i + 1);
					// Memo ID -1 marks a day without a memo. The picture icon is hidden until a
					// memo with picture data is found.
					memoview.setMemoID(-1);
					memoview.setText((CharSequence) "");
					memoview.setOnTouchListener(memoClickListener);
					ImageView imageview = (ImageView) layout.findViewById(ViewIds.memoPictureIcon);
					imageview.setVisibility(View.GONE);
					imageview.setOnTouchListener(null);
				}
				else{
					layout.setVisibility(View.GONE);
				}
			}
			// The query's end bound is the 1st of the following month, with month 12 rolling to
			// month 1 of the next year. Records from that following month can therefore reach the
			// loop below, where they are kept only in the late-night case.
			int nextYear = _year, nextMonth;
			if(_month == 12)
			{
				nextMonth = 1;
				nextYear++;
			}
			else
			{
				nextMonth = _month + 1;
			}
			SmbgRecord record = new SmbgRecord();

			record.setYear(_year);
			record.setMonth(_month);

			// クエリ実行
			boolean result;
			ArrayList<SmbgRecord> measRecordsInDb = new ArrayList<SmbgRecord>();
			measRecordsInDb.clear();
			result = record.loadRecordsInDateRange(measRecordsInDb
									, _year, _month, 1 					//startlogicalY,startlogicalM,startlogicalD
									, nextYear, nextMonth, 1 			//endlogicalY,endlogicalM,endlogicalD
									, true								//equalsDay
									);			
			String startTimeOfUncategorized = "";
			if (result) {

				ArrayList<SmbgRecord> timezoneRecordsInDb = new ArrayList<SmbgRecord>();

				TimeZoneRecord tzrecord = new TimeZoneRecord();
				ArrayList<TimeZoneRecord> tzrecordsInDb = new ArrayList<TimeZoneRecord>();
				
				// The start time of the zone record with record ID 1 is the cutoff for the
				// late-night check below.
				if(tzrecord.loadAll(tzrecordsInDb)){
					int idx;
					for(idx = 0; idx < tzrecordsInDb.size(); idx++){
						if (tzrecordsInDb.get(idx).getRecordId() == 1) {
							startTimeOfUncategorized = tzrecordsInDb.get(idx).getStartTime();
							break;
						}
					}
				}

				for (int i = 0; i < measRecordsInDb.size(); i++)
				{
					boolean displayFlag = true;
					// Zero-padded "HH:mm" makes plain string comparison follow clock order, for
					// example "07:05" sorts before "10:00".
					String curTime =  String.format("%02d", measRecordsInDb.get(i).getMeasHour())
										+ ":" + String.format("%02d", measRecordsInDb.get(i).getMeasMinute());

					// Skips records whose day or zone number is larger than the grid has rows or
					// columns.
					if (dayRowIds.length < measRecordsInDb.get(i).getDay() ){
						continue;
					}
					if (glucoseViewIds.length < measRecordsInDb.get(i).getTimeZone()){
						continue;
					}
					int lrow,lcol;
					if((measRecordsInDb.get(i).getYear9() == _year) && (measRecordsInDb.get(i).getMonth9() == _month)){
						lrow = measRecordsInDb.get(i).getDay()-1;
						lcol = glucoseViewIds[measRecordsInDb.get(i).getTimeZone() - 1];
						// A reading in zone 7 or 8 taken between 00:00 and the cutoff, whose
						// logical date key differs from its calendar date, belongs to the previous
						// day's row. For example, with a cutoff of "05:00", a zone-8 reading at
						// 01:30 on day 10 is shown on day 9. On day 1 that row would fall in the
						// previous month, so the reading is dropped.
						if((measRecordsInDb.get(i).getLogicalDateKey() != measRecordsInDb.get(i).getDateInt())
							&& ((curTime.compareTo("00:00") >= 0) 
							&& (curTime.compareTo(startTimeOfUncategorized)  < 0))
							&& ((measRecordsInDb.get(i).getTimeZone() == 7) || (measRecordsInDb.get(i).getTimeZone() == 8))){
							if(lrow-1 < 0)
								displayFlag = false;
							lrow--;
						}
					}
					else if( (measRecordsInDb.get(i).getLogicalDateKey() != measRecordsInDb.get(i).getDateInt()) 
						&& ((curTime.compareTo("00:00") >= 0) 
						&& (curTime.compareTo(startTimeOfUncategorized)  < 0))
						&& ((measRecordsInDb.get(i).getTimeZone() == 7) || (measRecordsInDb.get(i).getTimeZone() == 8))){
						lrow = actualMaximum-1;
						lcol = glucoseViewIds[measRecordsInDb.get(i).getTimeZone() - 1];
					}
					else{
						continue;
					}
					if(!displayFlag){	//前日扱いで表示月の範囲外になるレコードは表示しない
						continue;
					}

					LinearLayout layout = (LinearLayout) this.findViewById(dayRowIds[lrow]);
					GlucoseTextView view = (GlucoseTextView) layout.findViewById(lcol);
					// Copying the record's ID, date and time into the cell makes a later tap open
					// this record for editing instead of creating a new one.
					view.setDBMeasID(measRecordsInDb.get(i).getRecordId());
					view.setDBMeasYear(measRecordsInDb.get(i).getYear9());
					view.setDBMeasMonth(measRecordsInDb.get(i).getMonth9());
					view.setDBMeasDay(measRecordsInDb.get(i).getDay());
					view.setDBMeasHour(measRecordsInDb.get(i).getMeasHour());
					view.setDBMeasMinute(measRecordsInDb.get(i).getMeasMinute());
					view.setDBGlucose(measRecordsInDb.get(i).getGlucose());
					view.setText((CharSequence) measRecordsInDb.get(i).getGlucoseDisplayText());
					// When the band setting is off, cells keep the Normal colour set during the
					// reset. The limits are strict: with the defaults, 200 is Upper, 65 is Lower,
					// and both 70 and 180 stay Normal.
					boolean dispColorFlag = preferences.getBoolean("PrefGluTableLine", true);
					if(dispColorFlag == true){
						//Values for threshold of glucose range.
						int upper = preferences.getInt("PrefGluGraphLineUpper", 180);
						int lower = preferences.getInt("PrefGluGraphLineLower", 70);
						if (measRecordsInDb.get(i).getGlucose() > upper) {
							view.setGluType(GlucoseTextView.GluType.Upper);
							view.setBackgroundColor(getResources().getColor(ColorIds.glucoseUpper));
						}
						else if (measRecordsInDb.get(i).getGlucose() < lower) {
							view.setGluType(GlucoseTextView.GluType.Lower);
							view.setBackgroundColor(getResources().getColor(ColorIds.glucoseLower));
						}
						else{
							view.setGluType(GlucoseTextView.GluType.Normal);
							view.setBackgroundColor(getResources().getColor(ColorIds.glucoseNormal));
						}
					}
				}
			}
				
			SmbgMemo memoRecRecord = new SmbgMemo();
			ArrayList<SmbgMemo> memoRecordsInDb = new ArrayList<SmbgMemo>();
			memoRecRecord.setYear(_year);
			memoRecRecord.setMonth(_month);

			// クエリ実行
			memoRecordsInDb.clear();

			// Memos are fetched only for days 1 to actualMaximum of the shown month. Each memo
			// goes straight to its own day row, with no late-night shift.
			result = memoRecRecord.queryByDateRangeFiltered(memoRecordsInDb
												,_year,_month,1			//startlogicalY,startlogicalM,startlogicalD
												,_year,_month,actualMaximum	//endlogicalY,endlogicalM,endlogicalD
												,true					//equalsDay
												);
			
			if(result)
			{
				for(int i = 0; i < memoRecordsInDb.size(); i++)
				{
					if (dayRowIds.length < memoRecordsInDb.get(i).getDay()) {
						continue;
					}
					int lrow = memoRecordsInDb.get(i).getDay();
					LinearLayout layout = (LinearLayout) this.findViewById(dayRowIds[lrow - 1]);
					MemoTextView view = (MemoTextView) layout.findViewById(ViewIds.memoText);
					view.setMemoID(memoRecordsInDb.get(i).getRecordId());
					view.setText(String.valueOf(memoRecordsInDb.get(i).getMemo()));
					ImageView imageview = (ImageView) layout.findViewById(ViewIds.memoPictureIcon);
					// The picture icon shows only when the memo has picture data.
					if (memoRecordsInDb.get(i).getPicData() == null)
					{
						imageview.setVisibility(View.GONE);
					}
					else
					{
						imageview.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	public void Btn_Click_Rotation(View view)
	{
		try{
			Button button = _btnRotation;
			boolean isVertical = true;
			// Switches the requested orientation based on the current one. Any orientation other
			// than portrait or landscape is treated like portrait and switches to landscape.
			switch (this.getResources().getConfiguration().orientation)
			{
				case Configuration.ORIENTATION_PORTRAIT:
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					button.setBackgroundResource(DrawableIds.rotationLandscape);
					isVertical = false;
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					button.setBackgroundResource(DrawableIds.rotationPortrait);
					isVertical = true;
					break;
				default:
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					button.setBackgroundResource(DrawableIds.rotationLandscape);
					isVertical = false;
					break;
			}
			SharedPreferences.Editor editor = preferences.edit();
			// Stores whether the new orientation is portrait. CreateInit reads this flag, with a
			// default of landscape when it has never been set.
			editor.putBoolean ("PrefNotebookRotVertical",isVertical);
			// commit writes synchronously, so the flag is saved before any reload of the screen
			// reads it.
			editor.commit();

			refreshCalendar();
			// Saving the shown month here lets CreateInit, when it runs again, reopen the same
			// month instead of the current one.
			Settings2.count = _year;
			Settings2.limit = _month;
		}
		catch(Exception e){
			String msg =e.getMessage();
		}
			
	}

	/**
	 * 初期化
	 */
	@Override
	protected void CreateInit()
	{
		// 初期化(スーパークラスのメソッドを使用)
		super.CreateInit();

		//画面判定初期化
		preferences = PreferenceManager.getDefaultSharedPreferences(this);	
		_btnRotation = (Button)findViewById(ViewIds.rotationButton);
		// A missing flag counts as landscape. The header text, format mode and mode-switch bar are
		// handled only in the portrait branch.
		if (preferences.getBoolean ("PrefNotebookRotVertical",false) == false){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			_btnRotation.setBackgroundResource(DrawableIds.rotationLandscape);
		}
		else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			_btnRotation.setBackgroundResource(DrawableIds.rotationPortrait);

			String strHeader = "";
			// The header shows the TXT_HEADER_STRING extra when it is non-empty and is hidden
			// otherwise.
			if(this.getIntent().getExtras() != null){
				strHeader = this.getIntent().getExtras().getString("TXT_HEADER_STRING");
			}
			
			TextView txtEnteredTime = (TextView) findViewById(ViewIds.headerText);
			if (strHeader!= null && !strHeader.equals("")){
				txtEnteredTime.setVisibility(View.VISIBLE);				
				txtEnteredTime.setText(strHeader);
			}else{
				txtEnteredTime.setVisibility(View.GONE);				
			}

			int nFormatMode = 1;
			// NOTEBOOK_FORMAT_MODE defaults to 1. When the intent has no extras at all, the header
			// is shown again with the default notebook header text.
			if(this.getIntent().getExtras() != null){
				nFormatMode = this.getIntent().getExtras().getInt("NOTEBOOK_FORMAT_MODE", 1);
			}else{
				txtEnteredTime.setVisibility(View.VISIBLE);				
				txtEnteredTime.setText(StringIds.notebookHeader);
			}
			// Mode 0 sets up the tab buttons for the graph display through showNotebookMode.
			if (nFormatMode == 0){	//グラフ・リスト表示モードを変更			
				showNotebookMode(this, NoteDestination.SEPA_GRAPH_DISP);
			}
			
			boolean _demoMode = FeatureFlags.isDemoMode();
			boolean enableHoliday=  AppVariantChecker.isOfficialBuild();
			// In demo mode or the official build the mode-switch bar is shown, but its switch
			// button is hidden in format mode 1.
			if (_demoMode || enableHoliday){
				findViewById(ViewIds.modeSwitchBar).setVisibility(View.VISIBLE);
				if(nFormatMode == 1){
					findViewById(ViewIds.modeSwitchButton).setVisibility(View.GONE);
				}
			}			
		}

		_titleTextView = (TextView) findViewById(ViewIds.monthTitleText);
		_prevButton = (Button) findViewById(ViewIds.prevMonthButton);
		_nextButton = (Button) findViewById(ViewIds.nextMonthButton);
		_calendarLayout = (LinearLayout) findViewById(ViewIds.calendarLayout);
		Calendar calendar = Calendar.getInstance();
		// A stored value of 0 means nothing is saved, so the current year or month is used
		// instead.
		_year = Settings2.count;
		if(_year == 0){	_year = calendar.get(Calendar.YEAR); }
		_month = Settings2.limit;
		if(_month == 0){_month = calendar.get(Calendar.MONTH) + 1;}
		
		hours = new ArrayList<Integer>();
		minutes = new ArrayList<Integer>();
		nextDayFlags = new ArrayList<Boolean>();

		// computeNotifyTime is called once per zone in timeZones order, filling the three lists so
		// that entry j matches grid column j, which is how refreshCalendar reads them.
		for(int i = 0; i < timeZones.length; i++){
			TimeZoneRecord tzrecord = new TimeZoneRecord();
			tzrecord.computeNotifyTime(timeZones[i], hours,  minutes, nextDayFlags);			
		}
	}
	
	/**
	 * normalColor is a colour resource ID, not a colour value. It is resolved only for weekdays,
	 * while Saturday and Sunday use their own colour resources.
	 */
	protected int getDayColor(int year, int monthOfYear, int dayOfMonth, int normalColor)
	{
		int dayOfWeek = AppState.getWeekdayNumber(year, monthOfYear, dayOfMonth);
		// Saturday and Sunday get their own colours.
		if (dayOfWeek == Calendar.SATURDAY)
		{
			return this.getResources().getColor(ColorIds.saturdayText);
		}
		else if (dayOfWeek == Calendar.SUNDAY)
		{
			return this.getResources().getColor(ColorIds.sundayText);
		}
		else
			return this.getResources().getColor(normalColor);
	}

	
	public void showNotebookMode(Activity act,NoteDestination mode)
	{	
		// Passes both this activity and act to the tab navigator with the chosen destination.
		NoteTabNavigator.setupTabButtons(this,act,mode);
		return;
	}

	@Override
	public void Menu_Click(View view)
	{
		super.Menu_Click(view);

		// Clears the stored month after the superclass menu handling, so the next open starts at
		// the current month.
		Settings2.count = 0;Settings2.limit = 0;
		return;
	}
	
	/**
	 * Opens the glucose input screen for the tapped cell unless the cell's row date is in the
	 * future. Any exception, such as non-numeric cell text for an existing record, ends in the
	 * catch and no screen opens.
	 */
	public void TxtGlucose_onClick(View view)
	{
		try
		{
			GlucoseTextView TxtGluView = (GlucoseTextView)view;
			// 計測日が未来の日付の場合は警告を表示する
			Calendar cal = Calendar.getInstance();
			// Dates are packed as year*10000 + month*100 + day so one integer comparison orders
			// them. For example, year Y, month 3, day 5 becomes Y*10000 + 305. The cell side uses
			// the row date, not the stored measurement date.
			int current = cal.get(Calendar.YEAR)*10000+((cal.get(Calendar.MONTH)+1)*100)+cal.get(Calendar.DAY_OF_MONTH);
			int selected = TxtGluView.getMeasYear()*10000+(TxtGluView.getMeasMonth()*100)+TxtGluView.getMeasDay();
			if (current < selected)
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				
				alertDialog.setTitle(getResources().getString(StringIds.futureDateTitle));
				alertDialog.setMessage(getResources().getString(StringIds.futureDateMessage));
				alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
	
						}
					});
				alertDialog.show();
				return;
			}

			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Explicit class name inside this app's package, started in a new task.
			intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.GluInputDialog");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("MeasID",TxtGluView.getDBMeasID());
			intent.putExtra("FromActivity", "DmnoteInputAddMeasMenu");
			if (TxtGluView.getDBMeasID() >= 0){
				// For an existing record the value is parsed back from the cell's display text.
				intent.putExtra("Glucose", Float.parseFloat(TxtGluView.getText().toString()));
			}
			// 新規の場合、現在の時間帯であれば現在日時をセットする
			if (TxtGluView.getDBMeasID() < 0){
				TimeZoneRecord tzr = new TimeZoneRecord();
				// A new reading in the zone that is active right now may take the current date and
				// time, but only when the tapped row is the logical "today".
				if (tzr.isInZoneNow(TxtGluView.getTimeZone()) == true){
					Calendar calendar = Calendar.getInstance();
					TimeZoneRecord record = new TimeZoneRecord();
					TimeZoneRecord firstRec = new TimeZoneRecord();
					record.loadFirstInto(firstRec);
					int curTime = calendar.get(Calendar.HOUR_OF_DAY)*100+calendar.get(Calendar.MINUTE);
					int startTime  = firstRec.getHourStart()*100 + firstRec.getMinuteStart();
					
					// Before the first zone's start time, the logical day is still yesterday. For
					// example, at 01:30 with a first zone starting at 05:00, only a cell on
					// yesterday's row gets the current date and time, and other rows get their own
					// defaults.
					if(curTime < startTime){
						Calendar calBeforeDay = Calendar.getInstance();
						calBeforeDay.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
						calBeforeDay.add(Calendar.DATE, -1);
						int beforeDaysNoon = 1;
						beforeDaysNoon &=  TxtGluView.getMeasYear() == calBeforeDay.get(Calendar.YEAR) ? 1:0;
						beforeDaysNoon &=  TxtGluView.getMeasMonth() == calBeforeDay.get(Calendar.MONTH) + 1 ? 1:0;
						beforeDaysNoon &=  TxtGluView.getMeasDay() == calBeforeDay.get(Calendar.DAY_OF_MONTH) ? 1:0;
						if(beforeDaysNoon == 0){
							intent.putExtra("MeasYear",TxtGluView.getDBMeasYear());
							intent.putExtra("MeasMonth",TxtGluView.getDBMeasMonth());
							intent.putExtra("MeasDay",TxtGluView.getDBMeasDay());
							intent.putExtra("MeasHour",TxtGluView.getDBMeasHour());
							intent.putExtra("MeasMinute",TxtGluView.getDBMeasMinute());
						}
						else{
							intent.putExtra("MeasYear",calendar.get(Calendar.YEAR));
							intent.putExtra("MeasMonth",calendar.get(Calendar.MONTH)+1);
							intent.putExtra("MeasDay",calendar.get(Calendar.DAY_OF_MONTH));
							intent.putExtra("MeasHour",calendar.get(Calendar.HOUR_OF_DAY));
							intent.putExtra("MeasMinute",calendar.get(Calendar.MINUTE));
						}
					}
					else{
						// From the first zone's start onward, only a cell on today's row gets the
						// current date and time.
						int todaysNoon = 1;
						todaysNoon &=  TxtGluView.getMeasYear() == calendar.get(Calendar.YEAR) ? 1:0;
						todaysNoon &=  TxtGluView.getMeasMonth() == calendar.get(Calendar.MONTH) + 1 ? 1:0;
						todaysNoon &=  TxtGluView.getMeasDay() == calendar.get(Calendar.DAY_OF_MONTH) ? 1:0;
						if(todaysNoon == 0){
							intent.putExtra("MeasYear",TxtGluView.getDBMeasYear());
							intent.putExtra("MeasMonth",TxtGluView.getDBMeasMonth());
							intent.putExtra("MeasDay",TxtGluView.getDBMeasDay());
							intent.putExtra("MeasHour",TxtGluView.getDBMeasHour());
							intent.putExtra("MeasMinute",TxtGluView.getDBMeasMinute());
						}
						else{
							intent.putExtra("MeasYear",calendar.get(Calendar.YEAR));
							intent.putExtra("MeasMonth",calendar.get(Calendar.MONTH)+1);
							intent.putExtra("MeasDay",calendar.get(Calendar.DAY_OF_MONTH));
							intent.putExtra("MeasHour",calendar.get(Calendar.HOUR_OF_DAY));
							intent.putExtra("MeasMinute",calendar.get(Calendar.MINUTE));
						}
					}
				}
				else{
					// Outside the active zone, a new reading uses the cell's default date and time
					// from refreshCalendar.
					intent.putExtra("MeasYear",TxtGluView.getDBMeasYear());
					intent.putExtra("MeasMonth",TxtGluView.getDBMeasMonth());
					intent.putExtra("MeasDay",TxtGluView.getDBMeasDay());
					intent.putExtra("MeasHour",TxtGluView.getDBMeasHour());
					intent.putExtra("MeasMinute",TxtGluView.getDBMeasMinute());
				}
			}
			else{
				// An existing record reopens with the stored date and time that refreshCalendar
				// copied from the record.
				intent.putExtra("MeasYear",TxtGluView.getDBMeasYear());
				intent.putExtra("MeasMonth",TxtGluView.getDBMeasMonth());
				intent.putExtra("MeasDay",TxtGluView.getDBMeasDay());
				intent.putExtra("MeasHour",TxtGluView.getDBMeasHour());
				intent.putExtra("MeasMinute",TxtGluView.getDBMeasMinute());
			}
			intent.putExtra("Shokugo",TxtGluView.getShokugoFlg());
			intent.putExtra("Timezone", TxtGluView.getTimeZone());
			startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * Opens the memo input screen for the tapped day, with the same future-date check as glucose
	 * cells but built from the shown year and month plus the cell's day.
	 */
	public void TxtMemo_onClick(View view)
	{
		try
		{
			MemoTextView TxtMemoView = (MemoTextView)view;
			// 計測日が未来の日付の場合は警告を表示する
			Calendar cal = Calendar.getInstance();
			int current = cal.get(Calendar.YEAR)*10000+((cal.get(Calendar.MONTH)+1)*100)+cal.get(Calendar.DAY_OF_MONTH);
			int selected = _year*10000+(_month*100)+TxtMemoView.getMeasDay();
			if (current < selected)
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				
				alertDialog.setTitle(getResources().getString(StringIds.futureDateTitle));
				alertDialog.setMessage(getResources().getString(StringIds.futureDateMessage));
				alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
	
						}
					});
				alertDialog.show();
				return;
			}

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.MemoInputDialog");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FromActivity is sent only for a day with no memo yet, marked by memo ID -1.
			if (TxtMemoView.getMeasID() < 0){
				intent.putExtra("FromActivity", "DmnoteInputAddMeasMenu");
			}
			
			intent.putExtra("MeasID",TxtMemoView.getMeasID());
			intent.putExtra("MeasYear",_year);
			intent.putExtra("MeasMonth",_month);
			intent.putExtra("MeasDay",TxtMemoView.getMeasDay());
			startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}
	@Override
	protected void onResume()
	{
		// Redrawing on every resume shows changes saved by the input screens once they close. It
		// also draws the first view after onCreate.
		super.onResume();
		// 表示日付更新
		refreshCalendar();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// The hardware back key clears the stored month and finishes directly, without the
		// landscape-to-portrait step that BtnBack_Click applies.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			//BackKey押下時の処理
			//戻る処理(finish())をさせる
			Settings2.count = 0;Settings2.limit = 0;
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode,event);
	}
	
}
