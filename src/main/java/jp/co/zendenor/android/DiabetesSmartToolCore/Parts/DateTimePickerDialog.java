/*
 * AlertDialog holding a DatePicker and a TimePicker inflated from one of two layouts chosen by API
 * level. Its OK and Cancel buttons both route to onClick: OK passes the pickers and their current
 * values to the listener, and Cancel cancels the dialog. The picker values are also written to and
 * read back from the instance state bundle under matching keys.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** 日付時刻設定ダイアログ */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    /** 日付設定リスナー */
	public interface OnDateTimeSetListener {
        /** 日付設定変更 */
		public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker,int year, int month,int dayOfMonth, int h, int m);
	}
    private final Calendar calendar;
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private final OnDateTimeSetListener listener;
	private final boolean is24Hour;
	private final int hour;
	private final int minute;
	private boolean initialized = true;

    /** 初期化 日付設定ダイアログ */
	public DateTimePickerDialog(Context context, OnDateTimeSetListener callBack, int year, int monthOfYear,
								int dayOfMonth, int hour, int minute, boolean is24Hour) {
		// Theme 0 is passed on, so resolveTheme decides what the dialog's theme is.
		this(context, 0, callBack, year ,monthOfYear ,dayOfMonth ,hour, minute, is24Hour);
	}

    /** 日付設定ダイアログ(年、月、日、時刻) */
	public DateTimePickerDialog(Context context, int theme, OnDateTimeSetListener listener, int year,
								int monthOfYear, int dayOfMonth, int hour, int minute, boolean is24Hour) {
		// resolveTheme is static because it runs inside the super call, before any instance field
		// is set.
		super(context, resolveTheme(context,theme));
		this.listener = listener;
        this.calendar = Calendar.getInstance();
		this.hour = hour;
		this.minute = minute;
		this.is24Hour = is24Hour;

		// The dialog's own context, so the inflated pickers use the dialog's theme.
		final Context themeContext = getContext();
		final LayoutInflater inflater = LayoutInflater.from(themeContext);
		final View view;

		// AndroidのバージョンでViewを切替
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			view = inflater.inflate(LayoutIds.dateTimeDialogApi33, null);
		} else {
			view = inflater.inflate(LayoutIds.dateTimeDialog, null);
		}
		setView(view);

		setButton(DialogInterface.BUTTON_POSITIVE, themeContext.getString(StringIds.positiveButton), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, themeContext.getString(StringIds.negativeButton), this);

		datePicker = (DatePicker) view.findViewById(ViewIds.datePicker);
		// Months are zero-based as in DatePicker, so 0 means January; this also registers
		// onDateChanged.
		datePicker.init(year, monthOfYear, dayOfMonth, this);

		timePicker = (TimePicker) view.findViewById(ViewIds.timePicker);
		timePicker.setIs24HourView(is24Hour);
		// Takes 0 to 23 whatever the display mode is.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(this);
	}

	/**
	 * A nonzero theme is returned unchanged; for 0 it returns the resourceId of a newly created
	 * TypedValue, without resolving any attribute into it.
	 */
	static int resolveTheme(Context context, int theme) {
		if(theme == 0) {
            final TypedValue outValue = new TypedValue();
            return outValue.resourceId;
		}
		return theme;
	}

    /** クリックリスナー */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				// Cancel does not call the listener; only the positive button reports values.
				cancel();
				break;
			case  DialogInterface.BUTTON_POSITIVE:
				if(listener != null) {
					// Passes the picker views along with their values; month stays zero-based and
					// hour runs 0 to 23.
					listener.onDateTimeSet(datePicker, timePicker, 
							datePicker.getYear(), datePicker.getMonth(),
							datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
							timePicker.getCurrentMinute());
				}
				break;
		}
	}

    /** 時刻変更 */
	@Override
	public void onTimeChanged(TimePicker view, int h, int m) {
	}

    /** 日付変更 */
	@Override
	public void onDateChanged(DatePicker view, int updateYear, int monthOfYear, int dayOfMonth) {
		view.updateDate(updateYear, monthOfYear, dayOfMonth);
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		// The keys written here must match the ones read in onRestoreInstanceState.
		Bundle state = super.onSaveInstanceState();
		state.putInt("year",datePicker.getYear());
		state.putInt("month", datePicker.getMonth());
		state.putInt("day", datePicker.getDayOfMonth());
		
		state.putInt("hour", timePicker.getCurrentHour());
		state.putInt("minute",timePicker.getCurrentMinute());
		state.putBoolean("is24hour",timePicker.is24HourView());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Bundle.getInt returns 0 for a missing key, so an absent entry restores as 0.
		int year = savedInstanceState.getInt("year");
		int month = savedInstanceState.getInt("month");
		int day = savedInstanceState.getInt("day");	
		// init is used rather than updateDate so this dialog is registered again as the date
		// listener.
		datePicker.init(year, month, day, this);
		
		int hour = savedInstanceState.getInt("hour");
		int minute = savedInstanceState.getInt("minute");		
		timePicker.setIs24HourView(savedInstanceState.getBoolean("is24hour"));		
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}
	
}
