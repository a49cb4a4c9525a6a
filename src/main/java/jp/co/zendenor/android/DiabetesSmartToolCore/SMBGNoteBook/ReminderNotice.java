/*
 * Shows the screen that appears when a meal reminder fires and lets the user either go on to blood
 * glucose entry or set the next reminder. On creation, loadAlarmTime takes the alarm time from the
 * intent extras, lets a stored AppState time override it and displays it. It then clears the
 * stored time to -1 and asks AlarmScheduler to refresh the meal reminder. Rescheduling runs from
 * BtnSetting_Click through an interval dialog to scheduleSelectedInterval, and for a custom time
 * through showTimePicker. Each confirmed choice ends in showAlarmTimeMessage, which shows the
 * time, refreshes the scheduler and closes the task when OK is tapped. The static isAlarmActive
 * flag is raised in onCreate and lowered as the screen is left.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AlarmScheduler;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ReminderNotice extends BaseActivity {
    private MediaPlayer mediaPlayer;
    /**
     * Label of the row currently chosen in the interval dialog; scheduleSelectedInterval maps it
     * back to minutes by comparing it with the same resource strings.
     */
    private String selectedInterval;
    private TimePickerDialog timePickerDialog;
    /**
     * True from onCreate until the user leaves this screen or it is destroyed; being static, it is
     * shared by every instance of this activity.
     */
    public static boolean isAlarmActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            AlarmScheduler.log("[ReminderNotice] onCreate");

            // リマインダー通知画面起動中に変更
            isAlarmActive = true;

            setDoukiUnavailableFlg(true);
            setContentView(LayoutIds.reminder_notice);
            // 音量キーでアラーム音量を調整する
            setVolumeControlStream(AudioManager.STREAM_ALARM);
            loadAlarmTime();

        } catch (Exception ex) {
            AlarmScheduler.log("[ReminderNotice] onCreate_err" + ex.getMessage());
        }
    }

    /**
     * 通常血糖入力(分割時)タップ時の処理
     *
     * @param v
     *            View
     */
    public void BtnGluInput_Click(View v) {
        try {
            AlarmScheduler.log("[ReminderNotice] BtnGluInput_Click");

            // アラーム停止
            stopAlarm();

            // The target activity is named by a class-name string inside AppConstants.packageName,
            // so renaming or moving GluInput requires changing this string too.
            Intent intent = new Intent();
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput");

            startActivity(intent);

            // リマインダー通知画面起動中に変更
            isAlarmActive = false;

            // The alarm is stopped and the flag cleared before finishing; onDestroy stops the
            // alarm and clears the flag again.
            finish();
        } catch (Exception ex) {
            AlarmScheduler.log("[ReminderNotice] BtnGluInput_Click_err" + ex.getMessage());
        }
    }

    /**
     * アラーム設定ボタンタップ時の処理
     *
     * @param v
     *            View
     */
    public void BtnSetting_Click(View v) {
        try {
            AlarmScheduler.log("[ReminderNotice] BtnSetting_Click");

            // アラーム停止
            stopAlarm();

            final String[] choices = new String[5];
            choices[0] = getResources().getString(StringIds.reminder_after_30min);
            choices[1] = getResources().getString(StringIds.reminder_after_60min);
            choices[2] = getResources().getString(StringIds.reminder_after_90min);
            choices[3] = getResources().getString(StringIds.reminder_after_120min);
            choices[4] = getResources().getString(StringIds.reminder_select_time);
            // Reset to the 30-minute label on every opening so it matches the row preselected by
            // index 0; tapping OK without touching the list therefore schedules 30 minutes ahead.
            selectedInterval = getString(StringIds.reminder_after_30min);

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(StringIds.reminder_interval_title)
                    .setSingleChoiceItems(choices, 0, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedInterval = choices[which];
                        }
                    })
                    .setPositiveButton(StringIds.ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            scheduleSelectedInterval();
                        }
                    })
                    .setNegativeButton(StringIds.cancel, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // キャンセルボタンが押された場合の処理
                        }
                    })
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * Turns the selected label into minutes: 30, 60, 90 or 120 schedule a reminder that far from
     * now, and -1 marks the choose-a-time row, which opens the picker instead. A label matching
     * none of them leaves minutes at 0, which sets the reminder to the current time.
     */
    private void scheduleSelectedInterval() {
        int minutes = 0;
        if (selectedInterval.equals(getResources().getString(StringIds.reminder_after_30min))) {
            minutes = 30;
        } else if (selectedInterval.equals(getResources().getString(StringIds.reminder_after_60min))) {
            minutes = 60;
        } else if (selectedInterval.equals(getResources().getString(StringIds.reminder_after_90min))) {
            minutes = 90;
        } else if (selectedInterval.equals(getResources().getString(StringIds.reminder_after_120min))) {
            minutes = 120;
        } else if (selectedInterval.equals(getResources().getString(StringIds.reminder_select_time))) {
            minutes = -1; //時間選択のピッカーを開くための値
        }

        if (minutes != -1) {
            // Calculate the time based on the selected interval
            Calendar calendar = Calendar.getInstance();
            // Calendar.add carries over into the hour and day, so 120 minutes added at 22:30 gives
            // hour 0 and minute 30; only the time of day is stored.
            calendar.add(Calendar.MINUTE, minutes);
            AppState.reminderHour = calendar.get(Calendar.HOUR_OF_DAY);
            AppState.reminderMinute = calendar.get(Calendar.MINUTE);
            AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);
            showAlarmTimeMessage(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else {
            Calendar calendar = Calendar.getInstance();
            showTimePicker(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
        }
    }

    private void showAlarmTimeMessage(int hour, int minute) {
        String strAlermTimeSet = getResources().getString(StringIds.reminder_set_message_head);
        // Same format as the displayed alarm time: the hour is unpadded and the minute always has
        // two digits, so 7 and 3 become "7:03".
        String strAlermTimeMessage = strAlermTimeSet +
                String.valueOf(hour) + ":" +
                String.format("%02d", minute) +
                getResources().getString(StringIds.reminder_set_message_tail);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.reminder_set_title);
        builder.setMessage(strAlermTimeMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // リマインダー通知画面起動中に変更
                isAlarmActive = false;

                // finishAndRemoveTask closes this activity and also removes its task from the
                // recent-apps list; onDestroy then stops the alarm.
                finishAndRemoveTask();
            }
        });

        builder.show();
        // Runs as soon as the dialog is shown, not when OK is tapped, because show() does not wait
        // for the user.
        AlarmScheduler alarmManager = new AlarmScheduler();
        alarmManager.refreshMealReminder(this);
    }

    /**
     * 終了処理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            AlarmScheduler.log("[ReminderNotice] onDestroy");

            // リマインダー通知画面は終了
            isAlarmActive = false;

            // アラーム停止
            stopAlarm();
            mediaPlayer = null;
        } catch (Exception ex) {
            AlarmScheduler.log("[ReminderNotice] onDestroy_err" + ex.getMessage());
        }
    }

    private void stopAlarm() {
        try {
            AlarmScheduler.log("[ReminderNotice] stopAlerm");
            // The sound is stopped through the shared AppState.mealAlarmPlayer; any failure is
            // logged and not rethrown, so callers go on to finish.
            AppState.mealAlarmPlayer.stopAlarm();
        } catch (Exception ex) {
            AlarmScheduler.log("[ReminderNotice] onStop_err" + ex.getMessage());
        }
    }

    /**
     * アラーム時刻を取得して画面に表示し、次のアラームを設定する
     */
    protected void loadAlarmTime() {
        // Called from onCreate after setContentView, so alarm_time_text can be found below.
        super.CreateInit();
        int hour = 0;
        int minute = 0;

        try {
            // インテントからアラーム時刻を取得
            // Read on a fresh start and after recreation alike: the extras stay with the intent,
            // while the stored time below is already cleared by the first start.
            try {
                // アラーム時間（時）
                hour = getIntent().getExtras().getInt("ALERM_HOUR");
                // アラーム時間（分）
                minute = getIntent().getExtras().getInt("ALERM_MINUTE");
            } catch (Exception ex) {
                AlarmScheduler
                        .log("[ReminderNotice] インテントから値の取得 CreateInit_err" + ex.getMessage());
                // finish() only requests closing; this method keeps running with hour and minute
                // at 0 unless a stored time replaces them below.
                isAlarmActive = false;
                finish();
            }

            // getAlarmTime fills the two-element array with the stored hour and minute, and the
            // code treats -1 as unset; when both are set they take the place of the intent values,
            // whatever those were.
            Integer[] apStates = new Integer[2];
            AppState.getAlarmTime(apStates);

            if (apStates[0] != -1 && apStates[1] != -1) {
                hour = (apStates[0] == hour) ? hour : apStates[0];
                minute = (apStates[1] == minute) ? minute : apStates[1];
            }

            // Only below Android 8.0 (API 26) are window flags added so the screen turns on, stays
            // on and shows over the lock screen; from 8.0 on, both branches only log.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                /*
                 * 画面表示
                 * OS別のメッセージ出力
                 */
                AlarmScheduler.log("[ReminderNotice] Q");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                AlarmScheduler.log("[ReminderNotice] WindowManager");
                Window win = getWindow();
                win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                AlarmScheduler.log("[ReminderNotice] O");
            }

            ((TextView) findViewById(ViewIds.alarm_time_text))
                    .setText(String.valueOf(hour) + ":" + String.format("%02d", minute));

            // 画面展開・通知再生後、次のアラームを設定する
            // 設定のクリア
            AppState.reminderHour = -1;
            AppState.reminderMinute = -1;
            // 今後のアラーム時間を設定する
            AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);
            // The stored time is cleared to -1 and setAlarmTime runs before the scheduler is
            // refreshed, all after the time was read for display; reading AppState after this
            // point gives -1.
            AlarmScheduler alarmManager = new AlarmScheduler();
            alarmManager.refreshMealReminder(this);

        } catch (Exception ex) {
            AlarmScheduler.log("[ReminderNotice] CreateInit_err" + ex.getMessage());
            ex.getMessage();
        }
    }

    /**
     * Android 13 (API 33) and later get the platform TimePickerDialog in 24-hour mode with
     * timeSetListener as callback; earlier versions use TimePickerDialog2 with an inline callback.
     * Both paths store the chosen time in AppState and then call showAlarmTimeMessage, and
     * cancelling changes nothing.
     */
    public void showTimePicker(int hour, int minute) {
        // Check the Android version and use the appropriate TimePickerDialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            Calendar cal = Calendar.getInstance();
            timePickerDialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, timeSetListener,
                    hour, minute, true);
            timePickerDialog.setTitle(StringIds.time_picker_title);
            timePickerDialog.onCreatePanelView(hour);
            timePickerDialog.onCreatePanelView(minute);
            timePickerDialog.show();
        } else {
            // For Android versions below 13, use the custom TimePickerDialog2
            new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback() {
                @Override
                public void onTimeSet(DialogInterface dialog, int pickerId, int hourOfDay, int minute) {
                    // Handle the selected time
                    AppState.reminderHour = hourOfDay;
                    AppState.reminderMinute = minute;
                    AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);

                    // アラームを登録し、設定時刻のメッセージをポップアップ表示する
                    showAlarmTimeMessage(hourOfDay, minute);
                }

                @Override
                public void onCancel() {
                    // キャンセルボタンが押された場合
                }
            }, hour, minute, "").show();
        }
    }

    @Override
    public void Menu_Click(View v) {
        // The base menu handling runs first, then the alarm is stopped and this screen closed with
        // the flag cleared.
        super.Menu_Click(v);
        AlarmScheduler.log("[ReminderNotice] Menu_Click");

        // アラーム停止
        stopAlarm();

        // リマインダー通知画面は終了
        isAlarmActive = false;

        finish();
    }

    /**
     * Callback for the platform picker used from Android 13 on; although declared last, it is a
     * field initializer and is set when the instance is constructed, before showTimePicker can use
     * it.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = (view, hourOfDay, minute) -> {
        AppState.reminderHour = hourOfDay;
        AppState.reminderMinute = minute;
        AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);

        // アラームを登録し、設定時刻のメッセージをポップアップ表示する
        showAlarmTimeMessage(hourOfDay, minute);
    };
}
