/*
 * Shows a date picker inside an AlertDialog whose positive button text can be set by the caller
 * and whose negative button cancels. The constructor builds both buttons, inflates the picker
 * layout and seeds it with a 0-based month. The positive button routes to onClick, which passes
 * the picked date to the DateSelectCallback with the month made 1-based. The negative button
 * routes to the callback's onCancel, and the picked date survives recreation through the save and
 * restore hooks.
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

import jp.co.zendenor.android.DiabetesSmartToolCore.R;

/**
* 日付を選択するためのDialogです。
 * ButtonをDatePickerDialogと異なる並びで設定することが可能です。
*/
public class DatePickerAlertDialog extends AlertDialog implements 
		DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {
    private final DatePicker datePicker;
    /**
     * May be null; then neither button reports anything, because both click paths check it first.
     */
    private DateSelectCallback listener;
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    };
    
    /**
     * @param context
     * @param callBack 選択した年月日のコールバック
     * @param theme
     * @param year 選択時の初期年
     * @param monthOfYear　選択時の初期月
     * @param dayOfMonth 選択時の初期日
     * @param buttonText Buttonの文字列
     * @param showDayPicker Pickerに「日」を表示するならtrue。
     */
    public DatePickerAlertDialog(Context context, DateSelectCallback callBack, int theme, int year, int monthOfYear, int dayOfMonth, String buttonText, boolean showDayPicker) {
        super(context, theme);
        this.listener = callBack;
        //Buttonテキストが空文字もしくはnullであれば、ボタンテキストはOKとする
        if(buttonText == null || buttonText.equals("")){
        	// An empty or null buttonText falls back to the OkButton resource text; both branches
        	// wire the positive button to this dialog's onClick.
        	this.setButton(BUTTON1, context.getText(R.string.OkButton), this);;

        }else{
        this.setButton(BUTTON1, buttonText, this);

        }
        // The negative button goes to cancelListener, not to this class's onClick, so pressing it
        // never reports a date.
        setButton(BUTTON2, context.getText(R.string.CancelButton), cancelListener);
        setIcon(0);
        setTitle(context.getText(R.string.btn_date));
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.datepicker_dialog, null);
        setView(view, 0, 0, 0, 0);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        // monthOfYear is 0-based here, as DatePicker.init expects; callers holding a 1-based month
        // must subtract one first.
        datePicker.init(year, monthOfYear, dayOfMonth, this);
        if (!showDayPicker) {
            // Looks up the platform's own id for the day column, so with showDayPicker false only
            // year and month stay visible.
            int dayId = Resources.getSystem().getIdentifier("day", "id",
                    "android");
            datePicker.findViewById(dayId).setVisibility(View.GONE);
        }
        

    }
    /**
     * @param context
     * @param callBack 選択した年月日のコールバック
     * @param year 選択時の初期年
     * @param monthOfYear　選択時の初期月
     * @param dayOfMonth 選択時の初期日
     * @param buttonText Buttonの文字列
     */
    public DatePickerAlertDialog(Context context, DateSelectCallback callBack, int year, int monthOfYear, int dayOfMonth, String buttonText) {
        // Theme 0 and a visible day column are the defaults of this shorter form.
        this(context, callBack, 0, year, monthOfYear, dayOfMonth, buttonText, true);
    }

    /**
     * @param context
     * @param callBack 選択した年月日のコールバック
     * @param year 選択時の初期年
     * @param monthOfYear　選択時の初期月
     * @param dayOfMonth 選択時の初期日
     * @param buttonText Buttonの文字列
     * @param showDayPicker Pickerに「日」を表示するならtrue。
     */
    public DatePickerAlertDialog(Context context, DateSelectCallback callBack, int year, int monthOfYear, int dayOfMonth, String buttonText, boolean showDayPicker) {
        this(context, callBack, 0, year, monthOfYear, dayOfMonth, buttonText, showDayPicker);
    }

    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // Clearing focus first commits a value still being typed into a picker field, so the
            // reported date matches what is shown.
            datePicker.clearFocus();
            // The month is reported 1-based: a picker month of 8 is passed on as 9.
            listener.onClick(dialog, which, datePicker.getYear(), datePicker
                    .getMonth() + 1, datePicker.getDayOfMonth());
        }
    }

    public void onDateChanged(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // Re-initialising with the new date and a null listener detaches this method from the
        // picker, so later changes no longer call back here.
        datePicker.init(year, monthOfYear, dayOfMonth, null);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        datePicker.init(year, month, day, this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("year", datePicker.getYear());
        // Stored 0-based, as getMonth returns it, which is the form that init takes back on
        // restore.
        state.putInt("month", datePicker.getMonth());
        state.putInt("day", datePicker.getDayOfMonth());
        return state;
    }

    /***
     * 日付選択のコールバックインターフェースです。
     */
    public interface DateSelectCallback {
    	/*
    	 * @param dlg
    	 * @param which
    	 * @param year 選択された年。
    	 * @param month 選択された月。9月なら9
    	 * @param day 選択された日。2日なら2
    	 */
    	public void onClick(DialogInterface dlg, int which, int year, int month, int day);
    	public void onCancel();
    }
}
