package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ReminderNotice;

/**
 * Stops the meal reminder alarm when its notification is dismissed.
 */
public class MealAlarmReceiver extends BroadcastReceiver {
    public void stopAlarm(Context context) {
        try {
            AppState.mealAlarm.stop();
            AlarmScheduler.log("[MealReceivedActivity]CancelReminder");
            // Both indexes set to -1 mean no pending reminder, and setReminderSlot receives these
            // values.
            AppState.reminderSlot = -1;
            AppState.reminderIndex = -1;
            AppState.setReminderSlot(AppState.reminderSlot, AppState.reminderIndex);
            // Reschedules meal reminders once the old slot is cleared.
            new AlarmScheduler().refreshMealReminder(context);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action == null) {
            return;
        }

        if (action.equals("delete_notification")) {
        	AlarmScheduler.log("[MealAlarmReceived] DELETE_NOTIFICATION checkMealReceived:" + AppState.checkMealReceived(context));
        	AlarmScheduler.log("[MealAlarmReceived] DELETE_NOTIFICATION ReminderNoticeOpenFlg:" + ReminderNotice.isAlarmActive);
        	// Stops only when checkMealReceived is true and ReminderNotice.isAlarmActive is false.
        	if(AppState.checkMealReceived(context) && !ReminderNotice.isAlarmActive){
        		AlarmScheduler.log("[MealAlarmReceived] DELETE_NOTIFICATION stopAlerm");
        		stopAlarm(context);
        	}
        }
    }
}
