/*
 * Stops a ringing meal alarm when a broadcast with action "delete_notification" arrives, unless
 * ReminderNotice.isAlarmActive is set. stopAlarm silences AppState.mealAlarmPlayer and clears the
 * stored reminder time to -1 for both hour and minute. It then asks AlarmScheduler to refresh the
 * meal reminder, after the time has been reset.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ReminderNotice;

public class MealAlarmReceiver extends BroadcastReceiver {
    public void stopAlarm(Context context) {
        // Any exception ends the method and skips the steps after it; for example, a throw from
        // mealAlarmPlayer.stopAlarm leaves reminderHour and reminderMinute at their old values.
        try {
            AppState.mealAlarmPlayer.stopAlarm();
            AlarmScheduler.log("[MealReceivedActivity]CancelReminder");
            // Both indexes set to -1 mean no pending reminder, and AppState.setAlarmTime receives
            // these values.
            AppState.reminderHour = -1;
            AppState.reminderMinute = -1;
            AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);
            new AlarmScheduler().refreshMealReminder(context);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is ignored, and so is any action other than
        // "delete_notification".
        if (action == null) {
            return;
        }

        if (action.equals("delete_notification")) {
        	AlarmScheduler.log("[MealAlarmReceived] DELETE_NOTIFICATION checkMealReceived:" + AppState.mealAlarmPlayer.isAlarming());
        	AlarmScheduler.log("[MealAlarmReceived] DELETE_NOTIFICATION ReminderNoticeOpenFlg:" + ReminderNotice.isAlarmActive);
        	// Stops only when mealAlarmPlayer.isAlarming() is true and ReminderNotice.isAlarmActive is
        	// false.
        	if(AppState.mealAlarmPlayer.isAlarming() && !ReminderNotice.isAlarmActive){
        		AlarmScheduler.log("[MealAlarmReceived] DELETE_NOTIFICATION stopAlerm");
        		stopAlarm(context);
        	}
        }
    }
}
