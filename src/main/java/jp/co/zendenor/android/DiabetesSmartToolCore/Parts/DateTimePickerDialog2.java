/*
 * Alert dialog holding a DatePicker and a 24-hour TimePicker, both inflated from one layout, that
 * reports the chosen moment through OnDateTimeSetListener. The constructor seeds both pickers and
 * wires the positive button to this class's onClick and the negative button to mCancelListener. On
 * confirm the listener receives a 1-based month, while the constructor and the saved state use the
 * picker's 0-based month. onSaveInstanceState and onRestoreInstanceState carry all five fields
 * across recreation under fixed keys.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/*
 * DateTimePickerダイアログ
 */
 
public class DateTimePickerDialog2 extends AlertDialog implements
	DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {
 
    // コンストラクタ
    public DateTimePickerDialog2(Context context, OnDateTimeSetListener callBack,
                             int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, String buttonLabel) {
        // Theme 0 lets AlertDialog fall back to the platform's default dialog theme.
        this(context, callBack, 0, year, monthOfYear, dayOfMonth, hourOfDay, minute, buttonLabel);
    }
    
    public DateTimePickerDialog2(Context context, OnDateTimeSetListener callBack, int theme,
                                int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, String buttonLabel) {
        super(context, theme);
 
        this.callback = callBack;
 
        // A null or empty label falls back to the StringIds.setLabel text.
        if(buttonLabel == null || buttonLabel.equals(""))
 	       this.setButton(AlertDialog.BUTTON_POSITIVE, context.getText(StringIds.setLabel), this);
        else
 	       this.setButton(AlertDialog.BUTTON_POSITIVE, buttonLabel, this);
        
        this.setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(StringIds.cancelLabel), mCancelListener);
        this.setIcon(0);
 
        setTitle(context.getText(StringIds.dateTimeTitle));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.dateTimePickerDialog, null);
        setView(view);
 
        datePicker = (DatePicker) view.findViewById(ViewIds.datePicker);
        // monthOfYear is 0-based here, as DatePicker expects, so 0 is January.
        datePicker.init(year, monthOfYear, dayOfMonth, this);
 
        timePicker = (TimePicker) view.findViewById(ViewIds.timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }
    
    //////////////////////////////////////////////////////////////////////////////
	//Cancelイベント用
	//////////////////////////////////////////////////////////////////////////////
    public interface OnDateTimeSetListener{
		public void onDateTimeSet(DialogInterface dialogInterface, int which,
                              int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
		//Cancelイベント用
		public void onCancel();
    }
    
    
 
    @Override
    public void onClick(DialogInterface dialog, int which) {
                // 確定時はコールバックを呼ぶ
                if(callback != null) {
                    // Clearing focus first makes each picker commit a value still being typed into
                    // its text field before that value is read.
                    datePicker.clearFocus();
                    timePicker.clearFocus();
                    
                    // The month is shifted to 1-based for the listener, so a picker on January (0)
                    // reports 1. Passing that month straight back into the constructor would land
                    // one month later.
                    callback.onDateTimeSet(dialog, which, datePicker.getYear(),
                            datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
    }
 
    @Override
    public void onDateChanged(DatePicker view, int year,
            int monthOfYear, int dayOfMonth) {
        // Re-initialises with the same date and a null listener, which also detaches this dialog
        // from any further date-change callbacks.
        datePicker.init(year, monthOfYear, dayOfMonth, null);
    }
 
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
 
        // A missing key reads as 0 through Bundle.getInt.
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);
        int day = savedInstanceState.getInt(DAY);
        // The month was stored 0-based, so it goes back to init unchanged.
        datePicker.init(year, month, day, this);
 
        int hourOfDay = savedInstanceState.getInt(HOUR);
        int minute = savedInstanceState.getInt(MINUTE);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }
 
    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, datePicker.getYear());
        state.putInt(MONTH, datePicker.getMonth());
        state.putInt(DAY, datePicker.getDayOfMonth());
 
        state.putInt(HOUR, timePicker.getCurrentHour());
        state.putInt(MINUTE, timePicker.getCurrentMinute());
        return state;
    }
 
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    /**
     * May be null; both buttons then just close the dialog.
     */
    private OnDateTimeSetListener callback;
 
    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";
    private static final String HOUR = "hourOfDay";
    private static final String MINUTE = "minute";
    
    //Cancelボタン押下時のイベント処理
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(callback != null){				//コールバックを呼ぶ
				callback.onCancel();
			}
		}
    };

}
