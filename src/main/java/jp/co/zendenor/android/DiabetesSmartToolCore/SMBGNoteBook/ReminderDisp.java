/*
 * Lets the user set or clear one reminder time of day. btnInput_Click first checks the exact-alarm
 * and notification permissions, then offers a fixed delay or a picked time. Each path stores the
 * hour and minute in AppState and through setAlarmTime. showTimeSetResult then shows a message,
 * refreshes the scheduled reminder and redraws the view. updateReminderView reads the stored time
 * back. clearReminder writes -1 to both parts and rebuilds the alarms. onResume runs CreateInit
 * each time the screen comes forward, so the shown state is redrawn from the stored time.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AlarmScheduler;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ReminderDisp extends BaseActivity4 {
	private TimePickerDialog timePicker;
	/**
	 * Holds the text of the chosen list entry. applySelectedOption compares it with the same
	 * string resources to find the delay.
	 */
	private String selectedOption;

	/**
	 * The message shows the hour without padding and the minute in two digits; for example, 7 and
	 * 5 give 7:05 between the prefix and suffix strings.
	 */
	private void showTimeSetResult(int hour, int minute) {
		//メッセージ準備
		String strMsg;
		strMsg = getResources().getString(StringIds.reminderSetPrefix)
			+String.valueOf(hour)+":"+String.format("%02d", minute)
			+getResources().getString(StringIds.reminderSetSuffix);
		// show does not block, so the alarm refresh and the view redraw run at once, while the
		// dialog is still open.
		new AlertDialog.Builder(this)
				.setTitle(StringIds.reminderSetTitle)
				.setMessage(strMsg)
				.setPositiveButton(StringIds.okText, null)
				.show();
		
		//通知設定＆画面表示処理
		new AlarmScheduler().refreshMealReminder(this);
		this.updateReminderView();
		
	}
	
	//時間設定結果表示処理
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// The platform TimePickerDialog calls this from API 33 on. The same store-then-show steps
		// appear in showCustomTimePicker and applySelectedOption.
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			
			//グローバル変数に保存（他アクティビティからも参照可能とするため）
			AppState.reminderHour=hour;
			// The hour and minute go into AppState fields and then through setAlarmTime, which is
			// the store that updateReminderView reads back with getAlarmTime.
			AppState.reminderMinute=minute;
			
			//DB追加
			AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);
			
			//設定結果表示
			showTimeSetResult(hour, minute);

		}
	};


	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// リマインダ表示更新
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	private void updateReminderView() {
		//変数準備
		Integer[] result = new Integer[2];
		// Both parts start at -1, so a value AppState.getAlarmTime leaves untouched counts as not
		// set.
		result[0] = -1; result[1] = -1;
		
		//保存済リマインダ時刻取得
		AppState.getAlarmTime(result);
		
		// リマインダが未設定の場合
		if ((result[0]==-1) || (result[1]==-1)) {
			((TextView)findViewById(ViewIds.noReminderLabel)).setVisibility(View.VISIBLE);
			((TextView)findViewById(ViewIds.reminderSetLabel)).setVisibility(View.GONE);
			((TextView)findViewById(ViewIds.reminderTimeText)).setVisibility(View.GONE);
			((Button)findViewById(ViewIds.clearButton)).setVisibility(View.GONE);
			((Button)findViewById(ViewIds.setButton)).setVisibility(View.VISIBLE);
			
		// リマインダ設定済の場合
		} else {
			((TextView)findViewById(ViewIds.noReminderLabel)).setVisibility(View.GONE);
			((TextView)findViewById(ViewIds.reminderSetLabel)).setVisibility(View.VISIBLE);
			((TextView)findViewById(ViewIds.reminderTimeText)).setVisibility(View.VISIBLE);
			((Button)findViewById(ViewIds.clearButton)).setVisibility(View.VISIBLE);
			((Button)findViewById(ViewIds.setButton)).setVisibility(View.VISIBLE);
			((TextView)findViewById(ViewIds.reminderTimeText)).setText( result[0] + ":" + String.format("%02d", result[1]) );
		}
		
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 選択結果適用
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	private void applySelectedOption() {
		//変数準備
		int timeDelta;
		
		// 経過時間を特定
		timeDelta = -1;
		// Choices are matched by their resource text, so the list labels and these strings must
		// stay the same. For example, after90Min gives 90 minutes. The pick-a-time choice gives
		// -1, and any unmatched text gives 0, which sets the reminder to the current time.
		if (selectedOption.equals(getResources().getString(StringIds.after30Min)))
			timeDelta = 30;
		else if (selectedOption.equals(getResources().getString(StringIds.after60Min)))
			timeDelta = 60;
		else if (selectedOption.equals(getResources().getString(StringIds.after90Min)))
			timeDelta = 60 + 30;
		else if (selectedOption.equals(getResources().getString(StringIds.after120Min)))
			timeDelta = 60 + 60;
		else if (selectedOption.equals(getResources().getString(StringIds.specifyTime)))
			timeDelta = -1;
		else
			timeDelta = 0;
		
		// 経過時間表示の場合（アラームダイアログ）
		if (timeDelta != -1) {
			//現在時刻に経過分をプラス
			Calendar calendar = Calendar.getInstance(); 
			// Adding minutes can pass midnight; for example, 23:40 plus 30 gives 0:10. Only the
			// hour and minute are stored, so the day is dropped.
			calendar.add(Calendar.MINUTE, timeDelta);
			
			//グローバル変数に保存（他アクティビティからも参照可能とするため）
			AppState.reminderHour=calendar.get(Calendar.HOUR_OF_DAY);
			AppState.reminderMinute=calendar.get(Calendar.MINUTE);
			
			//DB追加
			AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);
			
			//設定結果表示
			showTimeSetResult(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			
		// 時刻指定の場合
		} else {
			// 現在時刻を取得
			Calendar calendar = Calendar.getInstance();
			
            // Below API 33 a custom picker dialog is used; from 33 on, the platform picker with
            // the holo light theme is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            	showCustomTimePicker( calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE) );

			} else {
				// タイムピッカーを表示
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// The picker opens in 24-hour mode (last argument true) at the current hour
					// and minute.
					timePicker = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
					timePicker.setTitle(StringIds.txtReminderTitle2_TimePicker);
            	} else {
					timePicker = new TimePickerDialog(this, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            	}
					timePicker.onCreatePanelView( calendar.get(Calendar.HOUR_OF_DAY) );
					timePicker.onCreatePanelView( calendar.get(Calendar.MINUTE) );
					timePicker.show();
			
			}
		}		
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 
	// 画面初期化処理
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void CreateInit(){

		//各部品取得
		super.CreateInit();
		
		//リマインダの状況更新
		this.updateReminderView();
		
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 時刻指定ボタンクリック
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	public void btnInput_Click(View v) {
		// Any exception while building or showing these dialogs ends the handler with no message.
		try {
			// Five entries: four fixed delays, then the pick-a-time choice.
			CharSequence[] list = new CharSequence[5];
			
			// 正確なアラームが許可されていない場合は設定画面を開く
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// From API 31, exact alarms need the user's grant. Without it, the system settings
				// screen for this package opens and no reminder choice is offered.
				AlarmManager alm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				if (!alm.canScheduleExactAlarms()) {
					String packageName = AppConstants.packageName;
					String uriString = "package:" + packageName;
					Intent settingsIntent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
					settingsIntent.setData(Uri.parse(uriString));
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(settingsIntent);
					// Returning here means the choice dialog only appears once the permission is
					// held, so the user must tap again after granting it.
					return;
				}
			}
			
			// 通知が許可されていない場合は、設定画面で許可してもらう
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// From API 33, if notifications are off, a dialog offers the app's notification
				// settings. Its cancel button does nothing, and the handler returns in either
				// case.
				NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				if (!notificationManager.areNotificationsEnabled()) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					dlg.setTitle(getResources().getString(StringIds.notificationCheckTitle));
					dlg.setMessage(getResources().getString(StringIds.notificationCheckMessage));
					dlg.setPositiveButton(getResources().getString(StringIds.acceptNotification), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
							i.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
							startActivity(i);
						}
					});
					dlg.setNegativeButton(getResources().getString(StringIds.cancelNotification), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						};
					});
					dlg.show();
					
					return;
				}
			}
			
			// リマインダアラームを発行
			// 選択ダイアログを準備
			list[0] = getResources().getString(StringIds.after30Min);
			list[1] = getResources().getString(StringIds.after60Min);
			list[2] = getResources().getString(StringIds.after90Min);
			list[3] = getResources().getString(StringIds.after120Min);
			list[4] = getResources().getString(StringIds.specifyTime);
			final CharSequence[] choices = list;
			// The first entry is preselected to match the checked index 0 below, so pressing OK
			// without a tap means 30 minutes.
			selectedOption = getString(StringIds.after30Min);

			// 選択ダイアログを表示
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(StringIds.reminderSelectTitle)
					.setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Each tap replaces the choice. Only OK applies it; Cancel leaves the
							// stored reminder as it was.
							selectedOption = choices[whichButton].toString();
						}
					})
					.setPositiveButton(StringIds.okText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							applySelectedOption();
						}
					})
					.setNegativeButton(StringIds.cancelText, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.show();

		} catch (Exception em) {
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 通知解除ボタンクリック
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	public void btnCancel_Click(View v) {
		// The reminder is only cleared after Yes in the confirm dialog; No closes the dialog with
		// no change.
		try {
			
			//最終確認のため、確認メッセージ表示
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(StringIds.reminderClearConfirmTitle))
					.setMessage(getResources().getString(StringIds.reminderClearConfirmMessage))
					.setPositiveButton( getResources().getString(StringIds.yesText),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//OK時の処理：クリア処理を実施（すべて-1クリア）
								clearReminder();		
							}
						})
					.setNegativeButton( getResources().getString(StringIds.noText),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//No処理：なにもしない
									
							}
						})
					 .show();
			

		} catch (Exception em) {
		}
	}


	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Create処理
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Only the layout is set here. View set-up is left to onResume, which runs after onCreate
		// on every start.
		super.onCreate(savedInstanceState);

		// レイアウト割り当て
		setContentView(LayoutIds.reminderLayout);

	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Resume時処理（画面表示中処理）
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {

		//親処理
		super.onResume();

		//ナビバーの選択設定
		AppState.currentScreenCode=15;
		// AppState.currentScreenCode is set first, so the bottom bar update reads this screen's
		// code.
		BottomNavBarUpdate(this);
		
		//ボタン・イベント処理定義
		CreateInit();

	}

	/**
	 * This is the time picker used below API 33. Its callback stores and shows the time the same
	 * way as the platform listener, and cancelling leaves everything unchanged.
	 */
	public void showCustomTimePicker(int hour, int minute) {
		TimePickerDialog2 dialog = new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback(){
			@Override public void onTimeSet(
					DialogInterface dialog, int code,  int hourOfDay,  int minute) {
						
						//グローバル変数に保存（他アクティビティからも参照可能とするため）
						AppState.reminderHour=hourOfDay;
						AppState.reminderMinute=minute;
						
						//DB追加
						AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);
						
						//設定結果表示
						showTimeSetResult(hourOfDay, minute);
			}
			@Override
			public void onCancel() { }
		}, hour, minute, "");

		dialog.show();
	}
	
	
    /**
     * Writes -1 to both parts, which updateReminderView reads as no reminder, then refreshes the
     * scheduled alarms.
     */
    public void clearReminder() {
         AppState.reminderHour=-1;
         AppState.reminderMinute=-1;
         AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);
         
         //アラームキャンセル
         AlarmScheduler objAlarm = new AlarmScheduler();
         objAlarm.refreshMealReminder(this);
         // Both the instance refresh and the static setMealAlarm run after the cleared time is
         // stored, so both see -1.
         AlarmScheduler.setMealAlarm(this);
         
         // The view is redrawn only when OK is pressed, through CreateInit, which switches the
         // labels to the not-set state.
         new AlertDialog.Builder(this)
				.setTitle(getResources().getString(StringIds.reminderClearedTitle))
				.setMessage(getResources().getString(StringIds.reminderClearedMessage))
				.setPositiveButton( getResources().getString(StringIds.okText),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//OK時の処理：画面を再初期化
								CreateInit();
							}
						} )
				.show();
    }

}
