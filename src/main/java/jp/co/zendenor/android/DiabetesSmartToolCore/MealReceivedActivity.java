/*
 * Handles the meal reminder broadcast. Broadcasts with any other action are ignored. It reads the
 * stored alarm hour and minute, starts the alarm sound, and then opens the reminder screen either
 * directly or through notification 1006, depending on the Android version. Any exception is logged
 * and the broadcast ends without rethrowing.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Receives the "MEAL_ALARM" broadcast that AlarmScheduler.setMealAlarm arms at the stored meal
 * reminder time: sounds the meal alarm and opens the reminder screen (SMBGNoteBook.ReminderNotice).
 * From Android 10 the screen comes up through a full-screen notification, whose dismissal is sent
 * to MealAlarmReceiver as "delete_notification" to stop the alarm.
 */
public class MealReceivedActivity extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"MEAL_ALARM".equals(intent.getAction())) {
            return;
        }
        try {
            // Filled from the receiver's context when unset, so the AppState calls below have an
            // application context even if no screen has set one.
            if (AppState.appContext == null) {
                AppState.appContext = context.getApplicationContext();
            }
            AlarmScheduler.log("[MealReceivedActivity]MEAL_ALARM");
            // getAlarmTime fills slot 0 with the hour and slot 1 with the minute. Both are passed
            // to the screen and shown in the notification text.
            Integer[] alarm = new Integer[2];
            AppState.getAlarmTime(alarm);
            AppState.mealAlarmPlayer.playAlarm(context, 0, 0, 60);

            Intent screen = new Intent();
            screen.setClassName(context.getPackageName(), "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ReminderNotice");
            screen.putExtra("ALERM_HOUR", alarm[0]);
            screen.putExtra("ALERM_MINUTE", alarm[1]);
            // NEW_TASK is required because the screen is started from a receiver context rather
            // than from an activity.
            screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Below Android 10 the screen is started directly. From Android 10, background
            // activity starts are restricted, so the full-screen notification is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                context.startActivity(screen);
                return;
            }
            Intent delete = new Intent(context, MealAlarmReceiver.class);
            delete.setAction("delete_notification");
            // For 7:05 the text reads prefix + "7:05" + suffix, because the minute is zero-padded
            // and the hour is not. Request codes 1, 2 and 3 keep the three PendingIntents
            // distinct.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Notification_chID_Reminder_High")
                    .setSmallIcon(DrawableIds.notifySmallIcon)
                    .setContentTitle(context.getString(StringIds.mealReminderTitle))
                    .setContentText(context.getString(StringIds.mealReminderTextPrefix) + alarm[0] + ":" + String.format("%02d", alarm[1]) + context.getString(StringIds.mealReminderTextSuffix))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 1, screen, PendingIntent.FLAG_IMMUTABLE))
                    .setFullScreenIntent(PendingIntent.getActivity(context, 2, screen, PendingIntent.FLAG_IMMUTABLE), true)
                    .setDeleteIntent(PendingIntent.getBroadcast(context, 3, delete, PendingIntent.FLAG_IMMUTABLE));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // If the system returns no NotificationManager, no notification is posted, but the
            // alarm sound started above keeps playing.
            if (notificationManager != null) {
                notificationManager.notify(1006, builder.build());
            }
        } catch (Exception e) {
            AlarmScheduler.log("[MealReceivedActivity]err:" + e.getMessage());
        }
    }
}
