/*
 * Keeps an editable date and time in int fields, with a one-based month, and shows them in text
 * views formatted by locale, with a colored weekday name. The date button copies the committed
 * date into pending fields and opens a DatePickerAlertDialog2. Its OK callback stores the pick in
 * the pending fields, and confirmPickedDate checks it against today: it either shows an error
 * dialog that reopens the picker, or commits the date and redraws. The time button opens a
 * TimePickerDialog2 whose callback commits hour and minute directly. The context field, set in
 * onCreate, is needed by the error dialogs.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class DateTimeInputActivity3 extends SmbgListActivity{

	/**
	 * These are the committed values shown on screen; month runs 1 to 12 and hour is on a 24-hour
	 * clock.
	 */
	protected int year, month, day, hour, minute;
	protected TextView yearView, monthView, dayView, weekdayView, hourView, minuteView;
	protected LinearLayout dateLayout, timeLayout;
	/**
	 * Candidate date held while a picker or error dialog is open; it is copied into year, month
	 * and day only once accepted.
	 */
	private int pendingYear, pendingMonth, pendingDay;
	protected WindowManager windowManager;
	protected Display display;
	protected DatePickerDialog datePickerDialog;

	private Context context;

	@Override
	protected void createInit() {
		// Any exception while binding views or reading the clock is caught and dropped, leaving
		// later fields as they were.
		super.createInit();

		try {
			yearView = (TextView) findViewById(ViewIds.yearText);yearView.setText("");
			monthView = (TextView) findViewById(ViewIds.monthText);
			hourView = (TextView) findViewById(ViewIds.hourText);monthView.setText("");
			dayView = (TextView) findViewById(ViewIds.dayText);
			minuteView = (TextView) findViewById(ViewIds.minuteText);dayView.setText("");
			weekdayView = (TextView) findViewById(ViewIds.weekdayText);weekdayView.setText("");
			dateLayout = (LinearLayout) findViewById(ViewIds.dateLayout);
			timeLayout = (LinearLayout) findViewById(ViewIds.timeLayout);

			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so one is added to match the one-based month field.
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);

			refreshDisplay();
		}catch(Exception ex){}

	}

	/**
	 * Redraws the date views from the fields. Exceptions are caught and dropped, so before
	 * createInit has bound the views it changes nothing.
	 */
	protected void refreshDisplay(){
		try {
			String str;
			if (AppState.isJapaneseLocale()) {
				str = String.valueOf(year) + getString(StringIds.yearSuffix);
				yearView.setText(str);
				monthView.setText(String.valueOf(month));
				dayView.setText(String.valueOf(day));
			}	else if(AppState.isLocaleLanguage("ru")) {
				yearView.setText(String.valueOf(year));
				// The label arrays are indexed by the one-based month directly, so month 3 reads
				// element 3.
				monthView.setText(AppConstants.monthLabelsLocal[month]);
				dayView.setText(String.valueOf(day));
			}else{
				yearView.setText(String.valueOf(year));
				monthView.setText(AppConstants.monthLabelsEn[month]);
				dayView.setText(String.valueOf(day));
			}

			str = AppState.getWeekdayName(year, month, day);
			weekdayView.setText(str);

			// The weekday number is compared with Calendar constants: Saturday and Sunday get
			// their own colors, and all other days are white.
			int weekday = AppState.getWeekdayNumber(year, month, day);
			if (weekday == Calendar.SATURDAY)
				weekdayView.setTextColor(getResources().getColor(ColorIds.saturdayColor));
			else if (weekday == Calendar.SUNDAY)
				weekdayView.setTextColor(getResources().getColor(ColorIds.sundayColor));
			else
				weekdayView.setTextColor(Color.WHITE);

		}
		catch(Exception ex){}

	}

	/**
	 * The picker starts from the committed date, so cancelling leaves year, month and day
	 * unchanged.
	 */
	public void btnPicDate_Click(View view) {

		pendingYear  = year;
		pendingMonth = month ;
		pendingDay   = day;
		showDatePicker();
	}

	public void btnPicTime_Click(View view) {
		showTimePicker();
	}

	public void btnPicToday_Click(View view){
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		refreshDisplay();
	}

	public void confirmPickedDate(){
		Calendar cal = Calendar.getInstance();
		// Both dates are formatted as zero-padded digits, four, two and two wide; for example year
		// 7, month 3, day 5 becomes 00070305. Both go to daysBetweenDateStrings with the yyyymmdd
		// pattern.
		String todayAndTimeYmd = String.format("%04d%02d%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH));
		String dailyYmd =  String.format("%04d%02d%02d", pendingYear, pendingMonth , pendingDay);
		long days = AppState.daysBetweenDateStrings("yyyymmdd", dailyYmd, todayAndTimeYmd);

		// A negative day count rejects the pick. The error dialog's OK reopens the picker, which
		// starts from the rejected pending values.
		if (days < 0){
			AlertDialog.Builder bld = AlertDialogFactory.createAlertDialog(context);
			bld.setTitle(context.getResources().getString(StringIds.dateErrorTitle));
			bld.setMessage(context.getResources().getString(StringIds.dateErrorMessage));
			bld.setPositiveButton( "OK",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDatePicker();
				}
			});
			bld.show();
		}else{
			// Otherwise the pending date becomes the committed date.
			year  = pendingYear;
			month = pendingMonth ;
			day   = pendingDay;
			refreshDisplay();
		}
	}

    public void showDatePicker() {
 		// menuSelection is passed on as the size code that chooses the picker variant.
 		int dialogSize = menuSelection;

 		// The dialog takes a zero-based month, so pendingMonth-1 is passed, and its callback
 		// reports one-based, so pending month 3 goes in as 2 and comes back as 3. The empty
 		// caption makes the dialog use its default OK text.
 		DatePickerAlertDialog2 d = new DatePickerAlertDialog2(this, new DatePickerAlertDialog2.OnDatePickedListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, int selYear,int selMonth, int  selDay) {
				pendingYear = selYear;
				pendingMonth = selMonth;
				pendingDay = selDay;
				confirmPickedDate();
			}

			@Override
			public void onCancel() {
				// do nothing
			}

 		}, StyleRes.datePickerStyle, pendingYear, pendingMonth-1, pendingDay, dialogSize,"");
 		// A new LayoutParams with top gravity replaces the window attributes, so the dialog sits
 		// at the top of the screen.
 		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
 		wmlp.gravity = Gravity.TOP;
 		d.getWindow().setAttributes(wmlp);

 		d.show();
 	}

    public void showTimePicker() {
  		TimePickerDialog2 timePicker = new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback() {

  			@Override
  			public void onTimeSet(DialogInterface dialog, int which, int selHour, int selMinute) {
  				// Time is committed without any check against the current time.
  				hour = selHour;
  				minute = selMinute;
  				refreshDisplay();
  			}

  			@Override
  			public void onCancel() {
  				// do nothing
  			}

  		}, hour, minute, "");
  		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
  		wmlp.gravity = Gravity.TOP;
  		timePicker.getWindow().setAttributes(wmlp);
  		timePicker.show();
     }

    /**
     * Listener for the platform DatePickerDialog, which reports a zero-based month; one is added
     * when formatting and when committing.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
	    @Override
		public void onDateSet(DatePicker view, int pendYear, int pendMonth, int pendDay){

    	 	Calendar cal = Calendar.getInstance();
			String todayAndTimeYmd = String.format("%04d%02d%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH));
			String dailyYmd =  String.format("%04d%02d%02d", pendYear, pendMonth + 1, pendDay);
			long days = AppState.daysBetweenDateStrings("yyyymmdd", dailyYmd, todayAndTimeYmd);

			if (days < 0){
				// Here pendingMonth keeps the zero-based value, matching the DatePickerDialog
				// constructor used to reopen the picker.
				pendingYear  = pendYear;
				pendingMonth = pendMonth ;
				pendingDay   = pendDay;

				AlertDialog.Builder bld = AlertDialogFactory.createAlertDialog(context);
	    		bld.setTitle(context.getResources().getString(StringIds.dateErrorTitle));
	    		bld.setMessage(context.getResources().getString(StringIds.dateErrorMessage));
	    		bld.setPositiveButton( "OK",new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				// Reopens the platform picker on the rejected date with this same
	    				// listener, so the check repeats on the next pick.
	    				datePickerDialog = new DatePickerDialog(context, onDateSetListener, pendingYear, pendingMonth, pendingDay);

	    				datePickerDialog.onCreatePanelView(pendingYear);
	    				datePickerDialog.onCreatePanelView(pendingMonth);
	    				datePickerDialog.onCreatePanelView(pendingDay);

	    		       	WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
	    		      	wmlp.gravity = Gravity.TOP;
	    		      	datePickerDialog.getWindow().setAttributes(wmlp);
	    		      	datePickerDialog.show();
	    			}
	    		});
	    		bld.show();
			}else{
				year  = pendYear;
				// For example, pendMonth 2 is committed as month 3.
				month = pendMonth + 1;
				day   = pendDay;

				refreshDisplay();
			}
  	    }
    };


    /**
     * Commits the platform time picker's hour and minute and redraws, with no check.
     */
    TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
  	    @Override
		public void onTimeSet(TimePicker view, int selHour, int selMinute){

			hour = selHour;
			minute = selMinute;

  	    	refreshDisplay();
  	    }
    };


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try{
			if (dateLayout != null) {
				int width = dateLayout.getWidth() ;
				int fontSize = 0;
				if (width < 250){
					fontSize = width / 6;
				}else if(width < 340){
					fontSize = width / 7;
				}else {
					fontSize = width/8;
				}
			}
     	}catch(Exception ex){}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    	display = windowManager.getDefaultDisplay();

        // Stores the activity for the error dialogs built in confirmPickedDate and
        // onDateSetListener; those need onCreate to have run first.
        context = this;
	}

}
