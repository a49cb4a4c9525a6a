/*
 * Lets the user pick when the next meal reminder fires, either as an offset of 30, 60, 90 or 120
 * minutes from now or as a clock time from a picker. Each path writes the hour and minute into
 * AppState.reminderHour and reminderMinute and passes them to AppState.setAlarmTime. It then calls
 * showSetTimeMessage, which shows a confirmation dialog and calls
 * AlarmScheduler.refreshMealReminder. The preset views are looked up once in CreateInit so that
 * Button_Click can tell them apart by reference.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AlarmScheduler;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * リマインダー時刻入力アクティビティです。
 */
public class ReminderInput extends SmbgMenuActivity {

    private LinearLayout thirtyMinButton;
    private LinearLayout sixtyMinButton;
    private LinearLayout ninetyMinButton;
    private LinearLayout oneTwentyMinButton;
    private LinearLayout customLayout;

    TimePickerDialog.OnTimeSetListener timeSetListener = (view, hourOfDay, minute) -> {
        AppState.reminderHour = hourOfDay;
        AppState.reminderMinute = minute;
        AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);

        // アラームを登録し、設定時刻のメッセージをポップアップ表示する
        showSetTimeMessage(hourOfDay, minute);
    };

    /**
     * (non-Javadoc)
     * @see jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        this.setContentView(LayoutIds.reminder_input);
        CreateInit();
    }

    // 指定時刻にアラームが鳴るようにアラームを登録し、設定時刻のメッセージをポップアップ表示する
    private void showSetTimeMessage(int hour, int minute) {
        // Builds head + hour + ":" + zero-padded minute + tail, so hour 9 and minute 5 give "9:05"
        // between the two resource strings; the hour itself is not padded.
        String strAlermTimeSet = getResources().getString(StringIds.reminder_set_message_head);
        String strAlermTimeMessage = strAlermTimeSet +
                String.valueOf(hour) + ":" +
                String.format("%02d", minute) +
                getResources().getString(StringIds.reminder_set_message_tail);
        // show() returns at once, so refreshMealReminder below runs right away rather than after
        // the user taps OK, which only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(StringIds.reminder_set_title)
                .setMessage(strAlermTimeMessage)
                .setPositiveButton(StringIds.ok, null)
                .show();
        AlarmScheduler alarmManager = new AlarmScheduler();
        alarmManager.refreshMealReminder(this);
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();
        try {
            // Button_Click identifies the pressed view by comparing it with these fields, so they
            // have to be filled here before any click arrives.
            thirtyMinButton = (LinearLayout)findViewById(ViewIds.reminder_30min_layout);
            sixtyMinButton = (LinearLayout)findViewById(ViewIds.reminder_60min_layout);
            ninetyMinButton = (LinearLayout)findViewById(ViewIds.reminder_90min_layout);
            oneTwentyMinButton = (LinearLayout)findViewById(ViewIds.reminder_120min_layout);
            
            customLayout = (LinearLayout)findViewById(ViewIds.reminder_custom_layout);
        } catch (Exception ex) {
        }
    }

    public void closeInput()
    {
        try {
            finish();
        } catch (Exception ex) {
        }
    }

    public void showTimeInputDialog(int hour, int minute) {
        // The picker opens on the given time; a confirmed choice takes the same store-then-confirm
        // path as the preset buttons, while cancelling leaves the stored reminder time unchanged.
        new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback() {
            @Override
            public void onTimeSet(DialogInterface dialog, int pickerId, int hourOfDay, int minute) {
                AppState.reminderHour = hourOfDay;
                AppState.reminderMinute = minute;
                AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);

                // アラームを登録し、設定時刻のメッセージをポップアップ表示する
                showSetTimeMessage(hourOfDay, minute);
            }

            @Override
            public void onCancel() {
                // キャンセルボタンが押された場合
            }
        }, hour, minute, "").show();
    }

    public void Button_Click(View v) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar = Calendar.getInstance();
            // The four checks are independent; a view that matches none of the presets adds no
            // minutes, so the reminder is set to the current time.
            if (v == thirtyMinButton) {
                // 30分後
                calendar.add(Calendar.MINUTE, 30);
            }
            if (v == sixtyMinButton) {
                // 60分後
                calendar.add(Calendar.MINUTE, 60);
            }
            if (v == ninetyMinButton) {
                // 90分後
                calendar.add(Calendar.MINUTE, 90);
            }
            if (v == oneTwentyMinButton) {
                // 120分後
                calendar.add(Calendar.MINUTE, 120);
            }
            // HOUR_OF_DAY is read after the addition, so a roll past midnight wraps: at 23:45 the
            // 30-minute button yields hour 0 and minute 15, and only the time of day is kept.
            AppState.reminderHour = calendar.get(Calendar.HOUR_OF_DAY);
            AppState.reminderMinute = calendar.get(Calendar.MINUTE);
            AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);

            // アラームを登録し、設定時刻のメッセージをポップアップ表示する
            showSetTimeMessage(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } catch (Exception e) {
        }
    }

    /**
     * キャンセルボタンをクリックした時
     * @param v View
     */
    public void btnCancel_Click(View v) {
        closeInput();
    }

    /**
     * アラーム設定ボタンをクリックした時
     * @param v View
     */
    public void btnRemindTimeSet_Click(View v) {
        // 時間選択ポップアップ表示
        Calendar calendar = Calendar.getInstance();
        // Presets the picker to the current hour and minute rather than to any previously stored
        // reminder time.
        showTimeInputDialog(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
    }
}
