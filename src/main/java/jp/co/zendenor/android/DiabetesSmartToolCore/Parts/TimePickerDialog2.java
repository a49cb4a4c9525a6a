/*
 * Dialog wrapping a 24-hour TimePicker. The positive button is handled by this class's onClick,
 * which passes the picked hour and minute to TimePickerCallback. The negative button calls
 * onCancel. The picker value survives a state save and restore under the keys "hourOfDay" and
 * "minute". A null callback makes both buttons close the dialog without reporting.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class TimePickerDialog2 extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

	/**
	 * Reads callback when clicked, not when created, so it sees the value the constructor assigns.
	 */
	private DialogInterface.OnClickListener	cancelListener = new DialogInterface.OnClickListener() {			// キャンセルボタンが押されたことを検知
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (callback != null) {
				callback.onCancel();
			}
		}
	};

	private final TimePickerCallback	callback;
	private final TimePicker			timePicker;

	public TimePickerDialog2(Context context, int theme, TimePickerCallback callBack, int hourOfDay, int minute, String name) {

		super(context, theme);

		callback = callBack;

		setButton(AlertDialog.BUTTON_POSITIVE, context.getText(StringIds.positive_button_label), this);				// オーケーボタンに関する処理（実体は onClick メソッド）

		// A second setButton on BUTTON_POSITIVE replaces the default label, so a non-empty name
		// becomes the button text while the click target stays this dialog.
		if (name != null && !name.equals("")) {
			setButton(AlertDialog.BUTTON_POSITIVE, name, this);
		}

		setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(StringIds.cancel_button_label), cancelListener);	//キャンセルボタンに関する処理（実体は cancelListener 変数）

		// Zero means no icon resource.
		setIcon(0);
		setTitle(StringIds.time_picker_title);		// タイトル

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(LayoutIds.time_picker_popup, null);

		setView(layout);

		// The inflated layout must contain a view with id time_picker, or the next line throws
		// NullPointerException.
		timePicker = (TimePicker)layout.findViewById(ViewIds.time_picker);		// レイアウト上のTimePickerを変数に代入
		timePicker.setIs24HourView(true);					// 24時間表示モードに
		timePicker.setCurrentHour(hourOfDay);				// 時を設定
		timePicker.setCurrentMinute(minute);            	// 分を設定

	}

	public TimePickerDialog2(Context context, TimePickerCallback callBack, int hourOfDay, int minute, String name) {
		// Passes theme 0 to the main constructor.
		this(context, 0, callBack, hourOfDay, minute, name);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (callback != null) {

			// Clearing focus first makes a value still being typed in the picker's field get
			// committed before it is read.
			timePicker.clearFocus();
			// which is the button id, here BUTTON_POSITIVE, passed on unchanged with the hour (0
			// to 23) and minute.
			callback.onTimeSet(dialog, which, timePicker.getCurrentHour(),  timePicker.getCurrentMinute()); 	// コールバックで、呼出元 で定義されている onTimeSet() を実行。引数で呼出元 から呼び出された先に、データを参照されできるようにする
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Bundle.getInt returns 0 when a key is missing, so a bundle not written by
		// onSaveInstanceState restores 00:00.
		int hourOfDay = savedInstanceState.getInt("hourOfDay");
		int minute = savedInstanceState.getInt("minute");
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
	}

	@Override
	public Bundle onSaveInstanceState() {

		Bundle savedInstanceState = super.onSaveInstanceState();
		// These keys must match the ones read in onRestoreInstanceState.
		savedInstanceState.putInt("hourOfDay", timePicker.getCurrentHour());
		savedInstanceState.putInt("minute", timePicker.getCurrentMinute());

		return savedInstanceState;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		// Writes the reported values back to this dialog's own picker.
		timePicker.setCurrentHour(hourOfDay);		// Timepickerの値を、コードから セットできるようにする
		timePicker.setCurrentMinute(minute);        // Timepickerの値を、コードから セットできるようにする

	}

	//==========================================================================
	// コールバックの設定（呼出元 定義 ⇒ 呼出し先からコールバック（自動呼出））
	//==========================================================================
	public interface TimePickerCallback {
		void onTimeSet(DialogInterface dialog, int which, int hourOfDay, int minute);
		void onCancel();
	}
}
