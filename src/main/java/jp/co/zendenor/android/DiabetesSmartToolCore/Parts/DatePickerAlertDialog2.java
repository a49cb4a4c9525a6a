/*
 * Builds a date-selection dialog on top of AlertDialog. The constructor inflates a layout holding
 * several DatePicker variants, picks one by a size code, and seeds it with a year, zero-based
 * month and day. The OK button goes through onClick, which reports the picked date to an
 * OnDatePickedListener with the month made one-based. The Cancel button goes to onCancel on the
 * same listener. The chosen DatePicker is kept in a field, and the click handler and the
 * save/restore pair all read from it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import FeatureGateOne.ConnectivityChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class DatePickerAlertDialog2 extends AlertDialog
	implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

	/**
	 * Callback to listen for dialog actions.
	 */
	public interface OnDatePickedListener {
		/** Called when the user selects a date */
		public void onClick(DialogInterface dialog, int button, int year, int month, int day);

		public void onCancel();
	}

	private OnDatePickedListener callback;
	private DatePicker datePicker;


	/**
	 * Keeps the day spinner visible. It takes dialogSize before btnCaption, while the full
	 * constructor takes them in the other order.
	 */
	public DatePickerAlertDialog2(Context context, OnDatePickedListener callBack, int themeId, int year, int month, int day, int dialogSize, String btnCaption){
		this(context, callBack, themeId, year, month, day, btnCaption, dialogSize, true);
	}

	/**
	 * month is zero-based, as DatePicker.init expects; dialogSize selects the picker variant, and
	 * showDay false hides the day column.
	 */
	public DatePickerAlertDialog2(Context context, OnDatePickedListener callBack, int themeId, int year, int month, int day, String btnCaption,int dialogSize, boolean showDay) {
        super(context, themeId);
        callback = callBack;

		int pos = DialogInterface.BUTTON_POSITIVE;
		// A null or empty caption falls back to the OK string.
		CharSequence okButtonCaption = btnCaption == null || btnCaption.equals("") ? context.getText(StringIds.okButton): btnCaption;
		setButton(pos, okButtonCaption, this);
		pos = DialogInterface.BUTTON_NEGATIVE;
		CharSequence ngButtonCaption = context.getText(StringIds.cancelButton);
		setButton(pos, ngButtonCaption, cancelListener);
		setIcon(0);
		setTitle(context.getText(StringIds.datePickerTitle));

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(LayoutIds.datePickerDialog, null);
		setView(view, 0, 0, 0, 0);
		// On a tablet the tablet picker is used, whatever size code the caller passed.
		if (ConnectivityChecker.isTablet())
			dialogSize = 16;

		int code = ViewIds.datePickerSmall;

		// picks the date picker variant laid out for the requested dialog size
		switch(dialogSize){
			case 11:
				code = ViewIds.datePickerMedium;
				break;

			case 12:
				code = ViewIds.datePickerLarge3;
				break;

			case 13:
				code = ViewIds.datePickerLarge2Wide;
				break;

			case 14:
				code = ViewIds.datePickerLarge1;
				break;

			case 15:
				code = ViewIds.datePickerLarge2;
				break;

			case 16:
				code = ViewIds.datePickerTablet;
				break;

			// Any code outside 11 to 16, for example 10 or 0, falls back to the small variant.
			default:
				code = ViewIds.datePickerSmall;
				break;
		}

		datePicker = (DatePicker) view.findViewById(code);

		datePicker.setVisibility(android.view.View.VISIBLE);
		// Passing this as the listener makes onDateChanged run when the user changes the date.
		datePicker.init(year, month, day,this);
		
		if(!showDay){
			Resources systemResources = Resources.getSystem();
	        // The day column is found by the platform's own view id named day, looked up at run
	        // time from system resources. It is hidden with GONE so its space collapses.
	        int daySpinnerId = systemResources.getIdentifier("day", "id", "android");
	        datePicker.findViewById(daySpinnerId).setVisibility(View.GONE);
	    }
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			// Clearing focus first lets a value still being edited in a spinner be committed
			// before the getters read it.
			datePicker.clearFocus();
			// The month is shifted to one-based, so a picker month of 2 is reported as 3.
			callback.onClick(dialog, which,
				datePicker.getYear(), datePicker.getMonth() + 1,
				datePicker.getDayOfMonth());
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		datePicker.init(year, month, day, null);
	}

 	/**
 	 * Handles the Cancel button by forwarding to onCancel, with no date.
 	 */
 	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
        @Override
     	 public void onClick(DialogInterface dialog, int which){
				if (callback != null) {
					callback.onCancel();
				}
        }
    };

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// The month key holds the picker's zero-based month as written by onSaveInstanceState, so
		// it goes straight back into init.
		int year = savedInstanceState.getInt("year");
		int monthOfYear = savedInstanceState.getInt("month");
		int dayOfMonth = savedInstanceState.getInt("day");
		datePicker.init(year, monthOfYear, dayOfMonth, this);

	}

	@Override
	public Bundle onSaveInstanceState() {

		Bundle state = super.onSaveInstanceState();
		state.putInt("year", datePicker.getYear());
		state.putInt("month", datePicker.getMonth());
		state.putInt("day", datePicker.getDayOfMonth());
		return state;
	}

}
