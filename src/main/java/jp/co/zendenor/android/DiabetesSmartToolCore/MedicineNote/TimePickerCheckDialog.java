/*
 * Shows a time picker in an AlertDialog with an OK button and an optional check box, and reports
 * the chosen hour, minute and check state to an OnTimeConfirmListener when OK is pressed. The
 * constructor inflates the layout, shows or hides the check box and seeds the picker from its
 * arguments. onSaveInstanceState and onRestoreInstanceState carry the picker's time and 24-hour
 * mode across recreation under the keys "hour", "minute" and "is24hour". Only a positive button is
 * set, so closing the dialog any other way reports nothing.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * タイムピッカーダイアログ
 */
public class TimePickerCheckDialog extends AlertDialog
  implements DialogInterface.OnClickListener,
  TimePicker.OnTimeChangedListener {

  /**
   * 時刻設定イベント取得リスナー
   */
  public interface OnTimeConfirmListener {
    /**
     * isCheck is false whenever the check box is hidden, because the constructor unchecks it then.
     */
    void onTimeSelected(TimePicker view, int hourOfDay, int minute, boolean isCheck);
  }

  /** タイムピッカー */
  private final TimePicker timePicker;

  /** チェックボックス */
  private final CheckBox checkBox;

  /** 時刻設定時のリスナー */
  private final OnTimeConfirmListener listener;

  /** 時 */
  int hour;

  /** 分 */
  int minute;

  /** 24時間表示にするかどうか */
  boolean is24Hour;

  /** チェックボックス表示有無 */
  boolean showCheckBox;

  /**
   * コンストラクター
   * @param pContext      コンテキスト
   * @param pTheme        テーマ
   * @param pCallBack     コールバック
   * @param pHour         時
   * @param pMinute       分
   * @param pIs24Hour     24時間表示にするかどうか
   * @param showCheckBox  チェックボックス表示有無
   */
  @SuppressWarnings("deprecation")
public TimePickerCheckDialog(Context pContext, int pTheme, OnTimeConfirmListener pCallBack,
                 int pHour, int pMinute, boolean pIs24Hour, boolean showCheckBox) {
    super(pContext, pTheme);
    listener = pCallBack;
    hour     = pHour;
    minute   = pMinute;
    is24Hour = pIs24Hour;
    this.showCheckBox = showCheckBox;
    // An icon resource of 0 means no icon is shown.
    setIcon(0);
    setTitle(StringIds.timePickerDialogTitle);
    Context lContext = getContext();
    setButton(AlertDialog.BUTTON_POSITIVE, lContext.getText(StringIds.buttonOk), this);
    LayoutInflater lInflater = (LayoutInflater) lContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View lView = lInflater.inflate(LayoutIds.timePickerCheckDialog, null);
    setView(lView);
    timePicker = (TimePicker) lView.findViewById(ViewIds.timePickerCheckDialogPicker);
    checkBox  = (CheckBox) lView.findViewById(ViewIds.timePickerCheckDialogCheckBox);
    if (this.showCheckBox) {
      checkBox.setVisibility(View.VISIBLE);
    } else {
      checkBox.setVisibility(View.GONE);
      // Forcing the hidden box unchecked makes onClick report false for it.
      checkBox.setChecked(false);
    }
    timePicker.setIs24HourView(is24Hour);
    timePicker.setCurrentHour(hour);
    timePicker.setCurrentMinute(minute);
    // The listener is this dialog, and its onTimeChanged does nothing, so the hour and minute
    // fields keep the constructor's values while the user edits.
    timePicker.setOnTimeChangedListener(this);
  }

  /**
   * コンストラクター
   * @param pContext      コンテキスト
   * @param pCallBack     コールバック
   * @param pHour         時
   * @param pMinute       分
   * @param pIs24Hour     24時間表示にするかどうか
   * @param showCheckBox  チェックボックス表示有無
   */
  public TimePickerCheckDialog(Context pContext, OnTimeConfirmListener pCallBack,
                          int pHour, int pMinute, boolean pIs24Hour, boolean showCheckBox) {
    // Passes 0 as the theme, leaving the choice to AlertDialog's default.
    this(pContext, 0, pCallBack, pHour, pMinute, pIs24Hour, showCheckBox);
  }

  /**
   * クリックイベント(OKボタン)
   * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // With a null listener, OK only closes the dialog.
    if (listener != null) {
      // Clearing focus commits a value still being typed into the picker's text fields before it
      // is read.
      timePicker.clearFocus();
      listener.onTimeSelected(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(), checkBox.isChecked());
    }
  }

  /**
   * 時刻が変わった時のイベント
   * @param view      タイムピッカー
   * @param hourOfDay 設定された時
   * @param minute    設定された分
   */
  @Override
  public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    //何もしない
  }

  /**
   * サスペンド状態からの復旧用(内容復元処理)
   * @see android.app.Dialog#onRestoreInstanceState(android.os.Bundle)
   */
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Reads the keys written by onSaveInstanceState; getInt gives 0 for a missing key. The check
    // box state is not among these keys.
    int lHour = savedInstanceState.getInt("hour");
    int lMinute = savedInstanceState.getInt("minute");
    timePicker.setIs24HourView(savedInstanceState.getBoolean("is24hour"));
    timePicker.setCurrentHour(lHour);
    timePicker.setCurrentMinute(lMinute);
  }

  /**
   * サスペンド状態からの復旧用(内容記憶処理)
   * @see android.app.Dialog#onSaveInstanceState()
   */
  @Override
  public Bundle onSaveInstanceState() {
    // Adds the picker's current values to the base dialog state; the keys must match those read in
    // onRestoreInstanceState.
    Bundle lBundle = super.onSaveInstanceState();
    lBundle.putInt("hour", timePicker.getCurrentHour());
    lBundle.putInt("minute", timePicker.getCurrentMinute());
    lBundle.putBoolean("is24hour", timePicker.is24HourView());
    return(lBundle);
  }
}
