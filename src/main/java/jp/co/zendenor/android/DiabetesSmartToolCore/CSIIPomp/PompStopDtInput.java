/*
 * Collects the start and end date-time of a stop period, warns when a bolus record falls inside
 * it, and after confirmation inserts the period as a PompStopRecord. The start values are
 * inherited fields (year … minute). The end values are this class's end fields, and every picker
 * callback writes into one set or the other. Each change to the end fields goes through
 * updateDisplay, which redraws the end row and calls UpdateDate, so the overlap warning is checked
 * again. CreateInit and saveRecord store key strings for both sets. refreshEditMode compares
 * against them before menu navigation to set EditGmnMode.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.db.BolusRecord;
import app.db.PompStopRecord;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimePickerDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TimePickerDialog2;

/**
 * Screen for entering a stop period. The start date-time comes from DateTimeInputActivity (year …
 * minute). The end date-time lives here (endYear, endMonth 1-based, endDay, endHour, endMinute).
 */
public class PompStopDtInput extends DateTimeInputActivity {
	/**
	 * The four text views are found inside displayRow in CreateInit. They show only the end
	 * date-time.
	 */
	protected TextView dateText;
	protected TextView endDayText;
	protected TextView weekdayText;
	protected TextView endTimeText;
	/**
	 * dateRow2 holds the start buttons and displayRow holds the end buttons. Both rows use the
	 * same ids (layoutDate, layoutTime), so the parent row each lookup starts from decides which
	 * button is found.
	 */
	private LinearLayout dateRow2;
	private LinearLayout displayRow;
	/**
	 * Shown only when BolusRecord.loadFirstInRange returns true and the loaded record id is zero
	 * or more. Hidden in every other case.
	 */
	private TextView warningText;
	/**
	 * Routes the result of dateTimeSetListener5. True sends the picked values to the end fields
	 * (endYear … endMinute). False sends them to the inherited start fields (year … minute). It is
	 * set by btnPicDatetime_Click according to which button was pressed.
	 */
	private Boolean mPickingDateTime = Boolean.FALSE;
	/**
	 * Set to the current time in CreateInit. When launched from the daily graph, the date is then
	 * replaced by the passed date.
	 */
	protected int endYear;
	protected int endMonth;
	protected int endDay;
	protected int endHour;
	protected int endMinute;
	/**
	 * Shared by saveRecord and btnInput_Click. The listener callbacks declare their own local
	 * builders instead.
	 */
	private AlertDialog.Builder dialogBuilder;
	/**
	 * The click handlers compare the view they receive against these by reference to tell the
	 * end-field buttons from the inherited dateRow and timeRow.
	 */
	private LinearLayout pickDateButton;
	private LinearLayout pickTimeButton;
	/**
	 * True only when the launching extras carry FromActivity equal to "DailyGraphAddMeasMenu".
	 * False otherwise.
	 */
	private boolean fromDailyGraph;
	/**
	 * Snapshot of formatEndDateTimeKey for the end fields, compared in refreshEditMode.
	 */
	private String originalDateTime;

	/**
	 * The callback received when the user "sets" the date in the dialog.
	 * 日付選択ダイアログにて日付を選択した後に呼び出される
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Builds "yyyymmdd" strings for the picked date and for today, adding 1 to the 0-based
		// months. For example, pMonth 2 and pDay 5 give month "03" and day "05". A negative day
		// difference leads to the error dialog. Any other result is stored as the end date.
		public void onDateSet(DatePicker view, int pYear, int pMonth, int pDay) {
            Calendar cal = Calendar.getInstance();
            String nowDate = String.format("%04d%02d%02d", 
            		cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
            if (AppState.dayDiffFromStrings("yyyymmdd", String.format("%04d%02d%02d", pYear, pMonth + 1, pDay), nowDate) < 0)
            {
                // On the error path selectedMonth keeps the 0-based picker month, because it is
                // handed straight back to DatePickerDialog. showDatePicker and applyPickedEndDate
                // treat selectedMonth as 1-based instead.
                selectedYear = pYear;
                selectedMonth =  pMonth;
                selectedDay = pDay;
            	// 表示
        		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        		dialogBuilder.setTitle(context.getResources().getString(StringIds.dateErrorTitle));
        		dialogBuilder.setMessage(context.getResources().getString(StringIds.dateErrorMessage));
        		// OK reopens a picker on the same listener with the rejected values. The user goes
        		// round this loop until a date passes the check.
        		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
        			public void onClick(DialogInterface dialog, int which) {
        				// 日付ダイアログを表示(未来日付選択時)
	        			datePicker = new DatePickerDialog(context, dateSetListener, 
	        					selectedYear, selectedMonth, selectedDay);
	        			// カレンダー部分のビューを作成する
	        			datePicker.onCreatePanelView(selectedYear);
	        			datePicker.onCreatePanelView(selectedMonth);
	        			datePicker.onCreatePanelView(selectedDay);
	        			
	    	        	//ダイアログの表示
	        			datePicker.show();
       				}
       			});
        		dialogBuilder.show();
            }
            else
            {
            	// Only the date changes here. endHour and endMinute keep their previous values.
            	endYear = pYear;
            	// The picker month is 0-based and endMonth is 1-based. For example, pMonth 2 is
            	// stored as endMonth 3.
            	endMonth = pMonth+1;
            	endDay = pDay;
				// 画面に反映
				updateDisplay();
            }
		}
	};

	/**
	 * タイムピッカー選択時のイベントハンドラ
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener5 = new TimePickerDialog.OnTimeSetListener() {
		// Writes only the end time and leaves the end date as it was.
		public void onTimeSet(TimePicker view, int pHour, int pMinute) {
			endHour = pHour;
			endMinute = pMinute;
			
			// 画面に反映
			updateDisplay();
		}
	};
	
	/**
	 * Receives a combined date and time. mPickingDateTime decides whether the values go to the end
	 * fields or the inherited start fields.
	 */
	DateTimePickerDialog.OnDateTimeSetListener dateTimeSetListener5 = new DateTimePickerDialog.OnDateTimeSetListener() {
        @Override
		public void onDateTimeSet(DatePicker dateview,
	    		            	  TimePicker timeview,
				              	  int pYear,
				              	  int pMonth,
				              	  int pDay,
				              	  int pHour,
				              	  int pMinute) {
            Calendar cal = Calendar.getInstance();
            String nowDate = String.format("%04d%02d%02d", 
            		cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
            // The error dialog needs both a negative day difference and the inherited
            // minDateEnabled flag. When minDateEnabled is false, any date is accepted.
            if (AppState.dayDiffFromStrings("yyyymmdd", String.format("%04d%02d%02d", pYear, pMonth + 1, pDay), nowDate) < 0 
            		&& minDateEnabled  == true)
            {
                // These values are kept 0-based (month) so the retry dialog below opens on exactly
                // the rejected choice.
                selectedYear = pYear;
                selectedMonth =  pMonth;
                selectedDay = pDay;
                selectedHour = pHour;
                selectedMinute = pMinute;
            	
                // 表示
        		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        		dialogBuilder.setTitle(context.getResources().getString(StringIds.dateErrorTitle));
        		dialogBuilder.setMessage(context.getResources().getString(StringIds.dateErrorMessage));
        		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
        			public void onClick(DialogInterface dialog, int which) {
        				// 日付ダイアログを表示(未来日付選択時)
        				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
						    // Below API 33 the constructor without the extra int argument is used.
						    // On API 33 and above, the other constructor is used and a title is
						    // set.
						    dateTimePicker = new DateTimePickerDialog(
						    		context,
						    		dateTimeSetListener5,
						    		selectedYear,
						    		selectedMonth,
						    		selectedDay,
						    		selectedHour,
						    		selectedMinute,
						    		true);
        				} else {
						    dateTimePicker = new DateTimePickerDialog(
						    		context,
						    		3,
						    		dateTimeSetListener5,
						    		selectedYear,
						    		selectedMonth,
						    		selectedDay,
						    		selectedHour,
						    		selectedMinute,
						    		true);
							dateTimePicker.setTitle(context.getText(StringIds.dateTimeDialogTitle));
        				}
		    			// カレンダー部分のビューを作成する
                        dateTimePicker.onCreatePanelView(selectedYear);
                        dateTimePicker.onCreatePanelView(selectedMonth);
                        dateTimePicker.onCreatePanelView(selectedDay);
                        dateTimePicker.onCreatePanelView(selectedHour);
                        dateTimePicker.onCreatePanelView(selectedMinute);

                        // A fresh LayoutParams with gravity TOP replaces the dialog window's
                        // attributes, which places it at the top of the screen.
                        WindowManager.LayoutParams attributes=new WindowManager.LayoutParams();
                        attributes.gravity = Gravity.TOP;
                        dateTimePicker.getWindow().setAttributes(attributes);

                        //ダイアログの表示
                        dateTimePicker.show();
        			}
        		});
        		dialogBuilder.show();
            }
            else
            {
            	// The Boolean is unboxed here. It is reset to false after the end fields are
            	// written, so the next result goes to the start fields unless btnPicDatetime_Click
            	// sets it again.
            	if (mPickingDateTime) {
	            	// (mPickingDateTime == true) のときは年1,月1,日1,時1,分1を変更する。
	            	endYear = pYear;
	            	endMonth = pMonth+1;
	            	endDay = pDay;
	            	endHour = pHour;
	            	endMinute = pMinute;
	            	updateDisplay();
	            	mPickingDateTime = false;
            	} else {
            		// (mPickingDateTime == false) のときは 平行呼び出し元activityで定義されている年1,月1,日1,時1,分1を変更する。
	            	year = pYear;
	            	month = pMonth+1;
	            	day = pDay;
	            	hour = pHour;
	            	minute = pMinute;
	            	UpdateDate();
            	}
            }
		}
	};
	
	/**
	 * 連続注入停止日時の編集後、入力ボタンを押したときの処理
	 * <br>
	 */
	private void saveRecord() {
		// Any exception from building or inserting the record is shown as an input error dialog
		// with its message. In that case the snapshots below are not refreshed.
		try
		{
			// Always creates a new record with id -1 and device, level, clear flag and status all
			// set to 0. Start and end are copied from the current fields.
			PompStopRecord record = new PompStopRecord();
			record.setRecordId(-1);
			record.setMeasYearStart(year);
			record.setMeasMonthStart(month);
			record.setMeasDayStart(day);
			record.setMeasHourStart(hour);
			record.setMeasMinuteStart(minute);
			record.setMeasYearEnd(endYear);
			record.setMeasMonthEnd(endMonth);
			record.setMeasDayEnd(endDay);
			record.setMeasHourEnd(endHour);
			record.setMeasMinuteEnd(endMinute);
			record.setDeviceId(0);
			record.setLevel(0);
			record.setClearFlg(0);
			record.setStatus(0);
			record.setSyncEntDatetime(AppState.currentTimestamp());
			record.setSyncKeyDatetime(AppState.currentTimestamp());
			// Inserted into AppState.mainDb. The period order and the overlap were already checked
			// by btnInput_Click before this runs.
			record.insert(AppState.mainDb);
			
			// Resets both snapshots to the saved values, so refreshEditMode reports no change
			// until the fields are edited again.
			dateFormat = formatDateTimeKey();
			originalDateTime = formatEndDateTimeKey();
			
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(getResources().getString(StringIds.saveDoneTitle));
			dialogBuilder.setMessage(getResources().getString(StringIds.saveDoneMessage));
			dialogBuilder.setPositiveButton("OK", null);
			dialogBuilder.show();
			BaseActivity.setDoukiFlg(true);	// 同期情報変更のフラグをセットする
		}
		catch(Exception ex){
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(StringIds.inputErrorTitle))
			.setMessage(ex.getLocalizedMessage())
			.setPositiveButton("OK", null)
			.show();
		}
    }

	/**
	 * 画面初期化
	 */
	@Override
	protected void CreateInit()
	{
		// Order matters: the inherited setup runs first, then views are looked up, the end fields
		// get defaults, launch extras are applied, and the snapshots are taken last. Any exception
		// is swallowed, which leaves later fields unset.
		try
		{
			super.CreateInit();

			// Each findViewById below starts from dateRow2 or displayRow, not from the whole
			// window. That scoping is what separates the start buttons from the end buttons.
			dateRow2 = (LinearLayout)findViewById(ViewIds.dateRow2);

			displayRow = (LinearLayout)findViewById(ViewIds.displayRow);
			//日付テキスト
			dateText = (TextView)displayRow.findViewById(ViewIds.txtYear);
			dateText.setText("");
			//日テキスト
			endDayText = (TextView)displayRow.findViewById(ViewIds.txtDay);
			endDayText.setText("");
			//曜日テキスト
			weekdayText = (TextView)displayRow.findViewById(ViewIds.txtWeek);
			weekdayText.setText("");
			//時間テキスト
			endTimeText = (TextView)displayRow.findViewById(ViewIds.txtTime);
			endTimeText.setText("");
			// 警告メッセージ
			warningText = (TextView)findViewById(ViewIds.warningText);
			//日付ボタン
			dateRow = (LinearLayout)dateRow2.findViewById(ViewIds.layoutDate);
			//時間ボタン
			timeRow = (LinearLayout)dateRow2.findViewById(ViewIds.layoutTime);
			//日付ボタン2
			pickDateButton = (LinearLayout)displayRow.findViewById(ViewIds.layoutDate);
			//時間ボタン2
			pickTimeButton = (LinearLayout)displayRow.findViewById(ViewIds.layoutTime);

			//ソフトキーボードの起動を抑制する
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			//現在日時を取得
			Calendar cal = Calendar.getInstance();
			// 現在日時を表示
			endYear = cal.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, so 1 is added to match the 1-based endMonth.
			endMonth = cal.get(Calendar.MONTH)+1;
			endDay = cal.get(Calendar.DAY_OF_MONTH);
			endHour = cal.get(Calendar.HOUR_OF_DAY);
			endMinute = cal.get(Calendar.MINUTE);
			// updateDisplay also calls UpdateDate, so the overlap warning is checked with the
			// current start fields straight away.
			updateDisplay();

			fromDailyGraph = false;
			// 前画面からのパラメータを取得する
			Bundle extras = getIntent().getExtras();
			// Only the date is taken from the extras, and it is used for both start and end. Hours
			// and minutes keep their earlier values.
			if(extras != null) {
				if(extras.getString("FromActivity") != null) {
					if(extras.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
						year = extras.getInt("MeasYear");
						month = extras.getInt("MeasMonth");
						day = extras.getInt("MeasDay");
						endYear = extras.getInt("MeasYear");
						endMonth = extras.getInt("MeasMonth");
						endDay = extras.getInt("MeasDay");
						fromDailyGraph = true;
						// Refreshes the start display, then the end display. updateDisplay runs
						// UpdateDate a second time.
						UpdateDate();
						updateDisplay();
					}
				}
			}

			// Taken after the extras are applied, so values passed in at launch count as unchanged
			// for refreshEditMode.
			dateFormat = formatDateTimeKey();
			originalDateTime = formatEndDateTimeKey();
		}
		catch(Exception ex){}
	}

    // 日付が動いたかどうかの判定が必要
	@Override
    public void Menu_Click(View view){
		// Brings EditGmnMode up to date with the current fields before the inherited menu handler
		// runs.
		refreshEditMode();
    	super.Menu_Click(view);
    }

	protected void updateDisplay()
	{
		try
		{
			// Month-year, day, weekday and time of the end date-time are each written to their own
			// text view.
			dateText.setText(AppState.formatMonthYearPadded(endYear, endMonth));
			endDayText.setText(String.valueOf(endDay));
			
			String weekday = AppState.getWeekdayName(endYear, endMonth, endDay);
			
			weekdayText.setText(weekday);
			
			// The result is compared with Calendar.SATURDAY and Calendar.SUNDAY, which pick the
			// two weekend colours. Every other day is white.
			int tmpDayOfWeek = AppState.getWeekdayNumber(endYear, endMonth, endDay);
			
			if (tmpDayOfWeek == Calendar.SATURDAY)
    		{
				weekdayText.setTextColor(getResources().getColor(ColorIds.saturday));
    		}
			else if (tmpDayOfWeek == Calendar.SUNDAY)
    		{
				weekdayText.setTextColor(getResources().getColor(ColorIds.sunday));
    		}
			else
			{
				weekdayText.setTextColor(Color.WHITE);				
			}
			
			// Zero-padded to two digits each. Hour 7 and minute 5 show as "07:05".
			endTimeText.setText(String.format("%02d:%02d", endHour, endMinute));
			// Every change to the end fields passes through here, so the overlap warning always
			// matches the latest period.
			UpdateDate();
		}
		catch(Exception ex){}
	}

	@Override
	public void Smbg_Menu_Click(View view) {
		refreshEditMode();
		super.Smbg_Menu_Click(view);
	}

	@Override
	protected void UpdateDate()
	{
		try
		{
    		// The inherited update runs first. The period is then passed as integer keys: date as
    		// year*10000+month*100+day and time as hour*100+minute. For example, month 3 and day 5
    		// add 305, and 14:30 becomes 1430.
    		super.UpdateDate();
    		BolusRecord overlapping = new BolusRecord();
    		if(overlapping.loadFirstInRange(
    				year * 10000 + month * 100 + day, 
    				hour * 100 +minute, 
    				endYear * 10000 + endMonth * 100 + endDay, 
    				endHour * 100 + endMinute) == true)
    		{
    			// A true return alone does not show the warning. The loaded record id must also be
    			// zero or more.
    			if(overlapping.getRecordId() >= 0)
    			{
    				warningText.setVisibility(View.VISIBLE);
    			}
    			else
    			{
    				warningText.setVisibility(View.GONE);
    			}
    		}
    		else
			{
    			warningText.setVisibility(View.GONE);
			}
    		
		}
		catch(Exception ex){}
	}

	/**
	 * 入力ボタンを押したときの処理
	 * <br>
	 * @param v view
	 */
	public void btnInput_Click(View v) {
		// Runs two checks before the save confirmation: the start must come before the end, and no
		// bolus record may overlap the period. Either failure shows an error and returns early.
		try
		{
			// 入力した日時が有効かチェック
			// 開始日時が終了日時以降の場合
			if (String.format("%04d%02d%02d%02d%02d", year, month, day, hour, minute)
					.compareTo(String.format("%04d%02d%02d%02d%02d", endYear, endMonth, endDay, endHour, endMinute)) >= 0)
			{
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(getResources().getString(StringIds.inputErrorTitle));
				dialogBuilder.setMessage(getResources().getString(StringIds.timeOrderErrorMessage));
				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				return;
	    			}
				});
				dialogBuilder.show();
				return;
			}
			// 注入時間が重複しないかチェック
			BolusRecord overlapping = new BolusRecord();
			// The same range query that UpdateDate uses for the warning. Here a hit with id zero
			// or more blocks saving.
			if(overlapping.loadFirstInRange(year * 10000 + month * 100 + day,
					hour * 100 + minute, 
					endYear * 10000 + endMonth * 100 + endDay, 
					endHour * 100 + endMinute) == true)
			{
				if(overlapping.getRecordId() >= 0)
				{
					// 連動期間の重複あり
					dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder.setTitle(getResources().getString(StringIds.inputErrorTitle));
					dialogBuilder.setMessage(getResources().getString(StringIds.overlapErrorMessage));
					dialogBuilder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					dialogBuilder.show();
					return;
				}
			}
			
			//保存確認ダイアログへ
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(StringIds.confirmTitle))
			.setMessage(getResources().getString(StringIds.confirmMessage))
			.setPositiveButton(getResources().getString(StringIds.yesButton), new DialogInterface.OnClickListener() {
				// Only Yes saves. Cancel leaves the fields and snapshots unchanged.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// データを保存
					saveRecord();
				}
			})
			.setNegativeButton(getResources().getString(StringIds.cancelButton), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 何もしない
				}
			})
			.show();
		}
		catch(Exception ex){}
	}

    /**
	 * 以前の日付を選択する
	 */
    @Override
    public void btnPicDate_Click(View v) {
    	// dateRow goes to the inherited start-date handling. pickDateButton seeds the selected
    	// values from the 1-based end fields, and showDatePicker then subtracts 1 from the month
    	// for the dialog.
    	if (v == dateRow) {
			super.btnPicDate_Click(v);
    	}
    	if (v == pickDateButton) {
            selectedYear = endYear;
            selectedMonth = endMonth;
            selectedDay = endDay;

            showDatePicker();
    	}
    }

    /**
	 * 以前の日付・時刻を選択する
	 */
    @Override
    public void btnPicDatetime_Click(View v) {
    	// dateRow clears mPickingDateTime so dateTimeSetListener5 writes the start fields.
    	// pickDateButton sets it so the result goes to the end fields.
    	if (v == dateRow) {
    		mPickingDateTime = false;
			super.btnPicDatetime_Click(v);
    	}
    	if (v == pickDateButton) {
			mPickingDateTime = true;
			// Below API 33 the end values are shown with DateTimePickerDialog2. That result comes
			// back through applyPickedDateTime, not dateTimeSetListener5.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
	            selectedYear = endYear;
	            selectedMonth = endMonth;
	            selectedDay = endDay;
	            selectedHour = endHour;
	            selectedMinute = endMinute;
	    		showDateTimePicker();
			} else {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// The month is converted to the picker's 0-based form. For example, endMonth 3
					// opens on index 2. The result goes to dateTimeSetListener5.
					dateTimePicker = new DateTimePickerDialog(
	                        this,
	                        3,
	                        dateTimeSetListener5,
	                        endYear,
	                        endMonth - 1, 
	                        endDay,
	                        endHour,
	                        endMinute,
	                        true);
					dateTimePicker.setTitle(this.getText(StringIds.dateTimeDialogTitle));
				} else {
					dateTimePicker = new DateTimePickerDialog(
	                        this,
	                        dateTimeSetListener5,
	                        endYear,
	                        endMonth - 1, 
	                        endDay,
	                        endHour,
	                        endMinute,
	                        true);
				}
                // カレンダー部分のビューを作成する
                dateTimePicker.onCreatePanelView(endYear);
                dateTimePicker.onCreatePanelView(endMonth - 1);
                dateTimePicker.onCreatePanelView(endDay);
                dateTimePicker.onCreatePanelView(endHour);
                dateTimePicker.onCreatePanelView(endMinute);

	            //ダイアログの表示
	            dateTimePicker.show();
            }
    	}
    }

	/**
   	 * 現在の日時を取得
   	 * @param v
     */
    @Override
    public void btnPicNowtime_Click(View v){
		// Both branches read one Calendar instance, so the date and time come from the same
		// moment.
		Calendar cal = Calendar.getInstance();
		if (v == timeRow) {
			// 現在日時を表示
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH)+1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			UpdateDate();
		}
		// Only the end fields are set to now. updateDisplay then redraws them and rechecks the
		// overlap.
		if (v == pickTimeButton) {
			// 現在日時を表示
			endYear = cal.get(Calendar.YEAR);
			endMonth = cal.get(Calendar.MONTH)+1;
			endDay = cal.get(Calendar.DAY_OF_MONTH);
			endHour = cal.get(Calendar.HOUR_OF_DAY);
			endMinute = cal.get(Calendar.MINUTE);
			updateDisplay();
		}
    }

    @Override
    public void btnPicTime_Click(View v) {
    	// timeRow goes to the inherited start-time handling. pickTimeButton opens a time-only
    	// picker for the end fields.
    	if (v == timeRow) {
    		super.btnPicTime_Click(v);
    	}

    	if (v == pickTimeButton) {
			showTimePicker();
    	}    	
    }


	/**
	 * 日付を選択した後に呼び出される
	 */
	public void applyPickedEndDate() {
		// Here selectedMonth is 1-based, so it is formatted without adding 1. If the day
		// difference from today is negative, OK reopens showDatePicker with the same selected
		// values. Otherwise the date is copied to the end fields.
		Calendar cal = Calendar.getInstance();
		String nowDate = String.format("%04d%02d%02d",
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		if (AppState.dayDiffFromStrings("yyyymmdd", String.format("%04d%02d%02d", selectedYear, selectedMonth, selectedDay), nowDate) < 0) {
			// 表示
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(StringIds.dateErrorTitle));
			builder.setMessage(context.getResources().getString(StringIds.dateErrorMessage));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 年月日ピッカーを再表示(未来日付選択時)
					showDatePicker();
				}
			});
			builder.show();
		} else {
			endYear = selectedYear;
			endMonth =  selectedMonth;
			endDay = selectedDay;
			// 画面に反映
			updateDisplay();
		}
	}
	
	/**
	 * 日時を選択した後に呼び出される
	 */
	public void applyPickedDateTime() {
		// Same check as applyPickedEndDate, on the selected date only. On success all five
		// selected values are copied to the end fields. On failure the date-time dialog is
		// reopened.
		Calendar cal = Calendar.getInstance();
		String nowDate = String.format("%04d%02d%02d", 
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		if (AppState.dayDiffFromStrings("yyyymmdd", String.format("%04d%02d%02d", selectedYear, selectedMonth, selectedDay), nowDate) < 0)
		{
			// 表示
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(StringIds.dateErrorTitle));
			builder.setMessage(context.getResources().getString(StringIds.dateErrorMessage));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int which) {
					// 年月日・時分ピッカーを再表示(未来日時選択時)
					showDateTimePicker();
				}
			});
			builder.show();
		}
		else
		{
			endYear = selectedYear;
			endMonth =  selectedMonth;
			endDay = selectedDay;
			endHour = selectedHour;
			endMinute = selectedMinute;
			// 画面に反映
			updateDisplay();
		}
	}
	
	/**
	 * Uses the same 12-digit layout as btnInput_Click. Hour 9 and minute 5 end the key with
	 * "0905".
	 */
	protected String formatEndDateTimeKey() {
		return String.format("%04d%02d%02d%02d%02d", endYear, endMonth, endDay, endHour, endMinute);
	}
	
	/**
	 * 日付選択ダイアログを表示
	 */
	public void showDatePicker() {
		// Opened with selectedMonth-1. The callback stores the returned values directly and leaves
		// the check and the copy to applyPickedEndDate.
		new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
			public void onClick(DialogInterface dialog, int which, int year, int month, int day) {
				selectedYear = year;
				selectedMonth =  month;
				selectedDay = day;
				applyPickedEndDate();
			}

			@Override
			public void onCancel() {
			}
		}, selectedYear, selectedMonth-1, selectedDay, "").show();
	}
	
	/**
	 * 年月日時分ダイアログで以前を選択した場合(DateTimePicker)
	 */
	public void showDateTimePicker() {
		// Seeded from the selected values with the month reduced by 1. The result is stored in the
		// selected fields and then checked by applyPickedDateTime. The window is placed at the top
		// in the same way as the retry dialog.
		AlertDialog dialog = new DateTimePickerDialog2(this, new DateTimePickerDialog2.OnDateTimeSetListener() {
			 public void onDateTimeSet(DialogInterface dialog, int which, int pYear, int pMonth, int pDay, int pHour, int pMinute) {
	            selectedYear = pYear;
	            selectedMonth =  pMonth;
	            selectedDay = pDay;
	            selectedHour = pHour;
	            selectedMinute = pMinute;
	            applyPickedDateTime();
			}

			@Override
			public void onCancel() {
			}
		}, selectedYear, selectedMonth-1, selectedDay, selectedHour, selectedMinute, "");
		
		WindowManager.LayoutParams attributes=new WindowManager.LayoutParams();
        attributes.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(attributes);	
        
        //ダイアログの表示
        dialog.show();
	}
	
	/**
	 * 終了日時の時刻を選択する
	 */
	public void showTimePicker() {
		// Opened on the current end time. The chosen time is written straight to the end fields
		// with no date check.
		new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback() {

			@Override
			public void onTimeSet(DialogInterface dialog, int which, int hourOfDay,
					int minute) {
				endHour = hourOfDay;
				endMinute = minute;
				// 画面に反映
				updateDisplay();
			}

			@Override
			public void onCancel() {
			}
		}, endHour, endMinute, "").show();
	}

	/**
	 * EditGmnMode becomes true if either key differs from its snapshot. For example, changing
	 * endMinute from 30 to 45 alters the end key. This relies on CreateInit having reached its
	 * snapshot step; before that, originalDateTime is null.
	 */
	private void refreshEditMode() {
		String keyNow = formatDateTimeKey();
		String endKeyNow = formatEndDateTimeKey();

		EditGmnMode = !dateFormat.equals(keyNow) || !originalDateTime.equals(endKeyNow);
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before CreateInit, because CreateInit looks up its views in this
		// layout.
		super.onCreate(savedInstanceState);
		
		// 画面タイトル
		setContentView(LayoutIds.iconView);
		TextView titleText = (TextView)findViewById(ViewIds.titleText);
		// The title text size is fitted to the header string and the display width.
		titleText.setTextSize(AppState.fitTextSize(getText(StringIds.headerText).toString(), getDisplayWidth(), getMetrics()));
		
		CreateInit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only passes the event on to the base class.
		super.onWindowFocusChanged(hasFocus);
	}
}
