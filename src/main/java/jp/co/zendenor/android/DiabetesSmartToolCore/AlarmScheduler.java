/*
 * Keeps the app's status-bar notifications for the 48-hour challenge, the 120 challenge and the
 * after-meal reminder in line with stored settings, and schedules the daily after-meal reminder
 * alarm. initDefault creates the notification channels and opens the meta and main databases. It
 * then runs staticNotify twice, once before and once after refreshing the challenge flags, and
 * finally schedules the medicine and meal alarms. The challenge48Enabled and challenge120Enabled
 * fields are the shared state: initChallenge2Days and the refresh methods set them, and
 * staticNotify reads them to post or cancel notifications 1001 and 1002, while notification 1005
 * follows the hour and minute from AppState.getAlarmTime. cancelMealAlarm and setMealAlarm build
 * matching broadcast PendingIntents with request code -1, so a cancel reaches the alarm that a set
 * created.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import FeatureGateOne.ConnectivityChecker;
import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.SubOpenHelper;
import app.db.TwoDaysEntry;
import app.pelrifen.PelriFenAlarm;
import app.integrity.PackageChecker;

import java.util.Calendar;
import java.util.Objects;


/**
 * An instance carries the challenge flags between calls, so the refresh methods must be called on
 * the same instance that ran initDefault if they are to see its state. cancelMealAlarm,
 * setMealAlarm and log are static and need no instance.
 */
public class AlarmScheduler {
    /**
     * Hours subtracted from the clock before the check date is derived. No method here assigns it,
     * so it stays 0 and checkDate is the current calendar date.
     */
    private int hourOffset = 0;
    /**
     * Date of the last challenge-48 lookup as a yyyyMMdd integer, for example year Y, month index
     * 2, day 7 gives Y*10000 + 307.
     */
    private int checkDate;
    /**
     * Null until the first initChallenge2Days call. Once set, a non-forced call keeps it and skips
     * the lookup.
     */
    private TwoDaysEntry twoDaysEntry;
    /**
     * Boolean result of TwoDaysEntry.selectByDateCovering for checkDate. It decides whether
     * staticNotify and refreshChallenge48 post or cancel notification 1001. It is false until the
     * first lookup succeeds.
     */
    private boolean challenge48Enabled = false;
    /**
     * Set to the negation of PelriFenAlarm.isAlarmExpired by initDefault and refreshChallenge120.
     * Until then it is false, so staticNotify cancels notification 1002.
     */
    private boolean challenge120Enabled = false;

    /**
     * Does nothing; every field starts at its default, so flags read before initDefault or a
     * refresh call are false.
     */
    public AlarmScheduler() {
    }

    //-----------------------------------------------------------
    //食後リマインダーの周期アラームを取消
    //-----------------------------------------------------------
    public static void cancelMealAlarm(Context context) {
        // The intent must equal the one in setMealAlarm in component and action, and the request
        // code must also be -1; otherwise AlarmManager.cancel would not find the scheduled alarm.
        // Extras play no part in that match.
        try {
            // log() has an empty body, so every log(...) message goes nowhere. Only Log.d, Log.e
            // and AppState.logError produce output.
            log("[MainAlarmManager.cancelMealAlarmManager]");
            Intent alarmIntent = new Intent(context, MealReceivedActivity.class);
            alarmIntent.setAction("MEAL_ALARM");
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android S, getBroadcast throws unless mutability is stated, so FLAG_MUTABLE
                // is given there. Older releases use FLAG_UPDATE_CURRENT.
                pendingIntent = PendingIntent.getBroadcast(context, -1, alarmIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, -1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Removes any pending alarm whose PendingIntent matches this one. Because getBroadcast
            // without FLAG_NO_CREATE makes one when none exists, pendingIntent is non-null here.
            alarmManager.cancel(pendingIntent);
            // Also invalidates the PendingIntent token itself, so the next getBroadcast in
            // setMealAlarm creates a new one.
            pendingIntent.cancel();
        } catch (Exception e) {
            // Any failure is swallowed after logging to AppState.logError, and the caller gets no
            // signal; setMealAlarm goes on to schedule regardless.
            log("[MainAlarmManager.cancelMealAlarmManager]err! msg=" + e.getMessage());
            AppState.logError("ComFunc cancelMedicineAlarmManager err! msg=" + e.getMessage());
        }
    }

    //-----------------------------------------------------------
    //チャレンジ48の計測Entryの取得と、計測日を更新する
    //-----------------------------------------------------------
    private void initChallenge2Days(boolean force_flg) {
        try {

            log("[MainAlarmManager.initChallenge2Days] force_flg=" + force_flg);

            // Reloads only when no entry exists yet or the caller forces it. initDefault and
            // refreshChallenge48 both pass true, so each of their calls repeats the lookup against
            // the current date.
            if ((twoDaysEntry == null) || force_flg) {
                Calendar calendar = Calendar.getInstance();
                // With a non-zero offset the date shifts back, for example offset 3 at 02:00 gives
                // the previous day's date.
                calendar.add(Calendar.HOUR_OF_DAY, hourOffset * -1);
                // Calendar months are 0-based, hence the +1. The zero-padded string parses to an
                // int that orders the same way as the dates.
                checkDate = Integer.parseInt(String.format("%04d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                log("[MainAlarmManager.initChallenge2Days] m2DaysChkDate =" + checkDate);
                twoDaysEntry = new TwoDaysEntry();
                // A new TwoDaysEntry is created on every reload, and its lookup result replaces
                // the flag outright.
                challenge48Enabled = twoDaysEntry.selectByDateCovering(checkDate);
                log("[MainAlarmManager.initChallenge2Days] mChallenge48Flg=" + challenge48Enabled);
            }
        } catch (Exception e) {
            // On an exception the flag keeps the value it had before this call, so a failed lookup
            // leaves an earlier notification decision in force.
            log("[MainAlarmManager.initChallenge2Days]  err" + e.getMessage());
        }
    }

    //-----------------------------------------------------------
    //通知(チャレンジ120)
    //-----------------------------------------------------------
    private void notifyChallenge120(Context context) {
        // Posts the ongoing 120-challenge notification under the fixed id 1002, so each call
        // replaces the previous one instead of adding another.
        try {
            String tickerText = context.getResources().getString(StringIds.challenge120Ticker);
            String title = context.getResources().getString(StringIds.challenge120Title);
            String body = context.getResources().getString(StringIds.challengeNotifyText);

            // The target activity is named by a string, so the compiler does not check it;
            // renaming or moving that class breaks the tap target without a build error.
            Intent intent = new Intent().setClassName(context.getApplicationContext(), "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.SokuteiStep");
            // CLEAR_TOP brings an existing instance of the activity forward and closes any
            // activities above it in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CHECK_ID is read fresh from PelriFenAlarm on every post, so the tap carries the
            // value current at posting time.
            intent.putExtra("CHECK_ID", PelriFenAlarm.getCheckId(context.getApplicationContext()));
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // FLAG_UPDATE_CURRENT makes an existing PendingIntent for this intent take the new
                // CHECK_ID extra. Request code 0 is shared with the other notify methods, but
                // their target classes differ, so they remain separate PendingIntents.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            //最新のPendingIntentを設定

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Notification_chID_challenge120");
            // Fallback so setContentIntent never gets null: an empty immutable activity intent is
            // used in its place.
            if (pendingIntent == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
                }
            }

            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(DrawableIds.notifySmallIcon);
            // The large icon is decoded from resources on every post.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.notifyLargeIcon));
            if (title != null) {
                builder.setContentTitle(title);
            }
            if (body != null) {
                builder.setContentText(body);
            }
            // The ticker uses a separate ticker string here, unlike notifyChallenge48, which
            // reuses its title.
            builder.setTicker(tickerText);
            builder.setWhen(System.currentTimeMillis());
            // With auto-cancel off, tapping leaves the notification in place; it goes only when
            // cancel(1002) runs in staticNotify or refreshChallenge120.
            builder.setAutoCancel(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The builder constructor already carries this channel ID, so this call sets the
                // same value again when the environment is not restricted.
                if (!AppState.isRestrictedEnvironment(context)) {
                    builder.setChannelId("Notification_chID_challenge120");
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // notify is skipped silently when the system service is unavailable.
                notificationManager.notify(1002, builder.build());
            }
        } catch (Exception e) {
            log("[MainAlarmManager] notifyChallenge120 err" + e.getMessage());
        }
    }

    //-----------------------------------------------------------
    //通知(チャレンジ48)
    //-----------------------------------------------------------
    private void notifyChallenge48(Context context) {
        // Posts the ongoing 48-hour-challenge notification under fixed id 1001, which staticNotify
        // and refreshChallenge48 cancel when the flag turns false.
        try {

            // The ticker reuses the title string.
            String tickerText = context.getResources().getString(StringIds.challenge48Title);
            String title = context.getResources().getString(StringIds.challenge48Title);
            String body = context.getResources().getString(StringIds.challengeNotifyText);

            log("[MainAlarmManager] notifyChallenge48..");

            Intent intent = new Intent().setClassName(context.getApplicationContext(), "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.ChallengeDisp");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("CHECK_ID", PelriFenAlarm.getCheckId(context.getApplicationContext()));
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On S and later only FLAG_MUTABLE is passed, without FLAG_UPDATE_CURRENT, so if a
                // matching PendingIntent already exists it keeps its earlier CHECK_ID extra.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            //最新のPendingIntentを設定


            Context context_ = context.getApplicationContext();

            // Built on the application context; the PendingIntent above still uses the caller's
            // context.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context_, "Notification_chID_2Days");
            if (pendingIntent == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
                }
            }

            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(DrawableIds.notifySmallIcon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.notifyLargeIcon));
            if (title != null) {
                builder.setContentTitle(title);
            }
            if (body != null) {
                builder.setContentText(body);
            }
            builder.setTicker(tickerText);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Same three-way gate as the creation of this channel in initDefault: the channel
                // is set only when ConnectivityChecker.check and PackageChecker.check both return
                // false and the environment is not restricted.
                if (!ConnectivityChecker.check(context)) {
                    if (!PackageChecker.check(context)) {
                        if (!AppState.isRestrictedEnvironment(context)) {
                            builder.setChannelId("Notification_chID_2Days");
                        }
                    }
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Id 1001 is fixed, so a repeat post replaces the shown notification.
                notificationManager.notify(1001, builder.build());
            }


        } catch (Exception e) {
            log("[MainAlarmManager] notifyChallenge48 err" + e.getMessage());
        }
    }

    //// 食後リマインダー通知
    private void notifyMealReminder(Context context, int hour, int minute) {
        // Posts the after-meal reminder under fixed id 1005, showing the set time in its text.
        try {

            String tickerText = context.getResources().getString(StringIds.mealReminderTicker);
            String title = context.getResources().getString(StringIds.mealReminderTitle);
            // The hour is not padded and the minute is, so hour 7 and minute 5 read as "7:05"
            // between the prefix and suffix strings.
            String body = context.getResources().getString(StringIds.mealReminderTextPrefix) + String.valueOf(hour) + ":" + String.format("%02d", minute) + context.getResources().getString(StringIds.mealReminderTextSuffix);

            log("[MainAlarmManager] notifyMeal..");
            Intent intent = new Intent().setClassName(context.getApplicationContext(), "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ReminderDisp");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Same CHECK_ID extra as the challenge notifications, read from PelriFenAlarm at
            // posting time.
            intent.putExtra("CHECK_ID", PelriFenAlarm.getCheckId(context.getApplicationContext()));
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // As in notifyChallenge48, on S and later no update flag is given, so an existing
                // matching PendingIntent keeps its old extras.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            //最新のPendingIntentを設定


            Context context_ = context.getApplicationContext();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context_, "Notification_chID_Reminder");
            if (pendingIntent == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The fallback here uses the application context, unlike the two challenge
                    // methods.
                    pendingIntent = PendingIntent.getActivity(context_, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context_, 0, new Intent(), 0);
                }
            }

            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(DrawableIds.notifySmallIcon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.notifyLargeIcon));
            if (title != null) {
                builder.setContentTitle(title);
            }
            if (body != null) {
                builder.setContentText(body);
            }
            builder.setTicker(tickerText);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(false);


            // From Q on, the high-importance channel that initDefault creates in place of the
            // deleted low one is used. On O through P the original low channel is kept. Below O no
            // channel is set.
            if (!AppState.isRestrictedEnvironment(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // This branch is logged to AppState.logError on every post from Q on.
                    AppState.logError("[notifyMealReminderDisp] Q");
                    builder.setChannelId("Notification_chID_Reminder_High");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        builder.setChannelId("Notification_chID_Reminder");
                    }
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Fixed id 1005 lets staticNotify and refreshMealReminder cancel it when no alarm
                // time is set.
                notificationManager.notify(1005, builder.build());
            }


        } catch (Exception e) {
            AppState.logError("notifyMealReminderDisp err" + e.getMessage());
        }
    }

    //-----------------------------------------------------------
    //食後リマインダーの周期アラームを設置
    //-----------------------------------------------------------
    public static void setMealAlarm(Context context) {
        // Schedules one exact firing of the meal broadcast at the stored hour and minute, on today
        // or tomorrow. Nothing here repeats it; it must be called again to set the next day.
        try {
            log("[MainAlarmManager.setMealAlarmManager]");
            //一旦内容をクリアする
            cancelMealAlarm(context);

            Intent alarmIntent = new Intent(context, MealReceivedActivity.class);
            alarmIntent.setAction("MEAL_ALARM");

            PendingIntent pendingIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context, -1, alarmIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, -1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // getAlarmTime fills index 0 with the hour and index 1 with the minute; an hour of -1
            // means no reminder is set.
            Integer alarm[] = new Integer[2];
            AppState.getAlarmTime(alarm);

            log("[MainAlarmManager.setMealAlarmManager] alarm[0]=" + alarm[0]);
            log("[MainAlarmManager.setMealAlarmManager] alarm[1]=" + alarm[1]);
            // Only the hour is tested here, while staticNotify and refreshMealReminder require
            // both parts to be other than -1.
            if (alarm[0] == -1) {
                log("[MainAlarmManager.setMealAlarmManager] alarm[0] == -1 return");
                AppState.logError("ComFunc setMealAlarmManager alarm[0] == -1\u3000return");
                return;
            }
            Calendar calendar = Calendar.getInstance();
            int nowhour = calendar.get(Calendar.HOUR_OF_DAY);
            int nowminute = calendar.get(Calendar.MINUTE);

            // Times are compared as minutes since midnight. With the alarm at 7:30 (450) and the
            // clock at 8:00 (480), 450 < 480, so the alarm moves to tomorrow.
            int settime = alarm[0] * 60 + alarm[1];
            int nowtime = nowhour * 60 + nowminute;

            // Equal minutes are not earlier, so an alarm set for the current minute stays today,
            // seconds in the past; AlarmManager delivers past trigger times at once.
            if (settime < nowtime) {
                // Adding to DAY_OF_MONTH lets Calendar roll over month and year ends.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Seconds are set to 0, but this call leaves the MILLISECOND field at the value read
            // from the clock.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), alarm[0], alarm[1], 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Target opened when the user taps the alarm-clock entry shown by the system; it
                // is separate from the broadcast that actually fires.
                Intent showIntent = new Intent().setClassName(context, "jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity2");
                PendingIntent showPendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    showPendingIntent = PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    showPendingIntent = PendingIntent.getActivity(context, 0, showIntent, 0);
                }
                // setAlarmClock fires at the exact time even in Doze and shows the time to the
                // user. showPendingIntent is what the system opens when the user taps that alarm
                // info.
                if (alarmManager != null)
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), showPendingIntent), pendingIntent);
            } else {
                // Before M a plain RTC_WAKEUP alarm is used, which from KitKat on the system may
                // deliver inexactly.
                if (alarmManager != null)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }


        } catch (Exception e) {
            e.getMessage();
            // Errors are logged and swallowed, leaving whatever alarm state cancelMealAlarm
            // already produced.
            log("[MainAlarmManager.setMealAlarmManager]Err:" + e.getMessage());
            AppState.logError("ComFunc setMealAlarmManager err! msg=" + e.getMessage());
        }
    }

    // ログ出力は行わない
    public static void log(String s) {

    }

    // 通知バーの表示を更新
    private void staticNotify(Context context) {
        // Brings all three notifications in line with the current flags and alarm time in one
        // pass.
        log("[MainAlarmManager] staticNotify...");
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The alarm time is read once here for the reminder decision at the end.
            Integer alarm[] = new Integer[2];
            AppState.getAlarmTime(alarm);


            // The 48-hour notification is touched only when both checkers return false and the
            // environment is not restricted. If any gate blocks, notification 1001 is neither
            // posted nor cancelled.
            if (!ConnectivityChecker.check(context)) {
                if (!PackageChecker.check(context)) {
                    if (!AppState.isRestrictedEnvironment(context)) {
                        if (challenge48Enabled) {
                            log("[MainAlarmManager] staticNotify challenge48 day..");
                            notifyChallenge48(context);
                        } else {
                            if (notificationManager != null) {
                                notificationManager.cancel(1001);
                            }
                            log("[MainAlarmManager] staticNotify cancel　challenge48 day");
                        }
                    }
                }
            }

            // The 120 block depends only on the restriction check and uses the flag as it stands;
            // it does not refresh it.
            if (!AppState.isRestrictedEnvironment(context)) {
                if (challenge120Enabled) {
                    log("[MainAlarmManager] staticNotify challenge120 ..");
                    notifyChallenge120(context);
                } else {
                    if (notificationManager != null) {
                        notificationManager.cancel(1002);
                    }
                    log("[MainAlarmManager] staticNotify cancel challenge120 ..");
                }
            }

            if (!AppState.isRestrictedEnvironment(context)) {
                // Both hour and minute must be other than -1 to post; otherwise notification 1005
                // is cancelled.
                if ((alarm[0] != -1) && (alarm[1] != -1)) {
                    log("[MainAlarmManager] staticNotify reminder " + alarm[0] + ":" + alarm[1]);
                    notifyMealReminder(context, alarm[0], alarm[1]);
                } else {
                    if (notificationManager != null) {
                        notificationManager.cancel(1005);
                    }
                    log("[MainAlarmManager] staticNotify cancel reminder");
                }
            }
            // Only a request to the runtime; collection is not guaranteed.
            System.gc();
            log("[MainAlarmManager] System.gc();");

        } catch (Exception e) {
            log("[MainAlarmManager] staticNotify err. " + e.getMessage());
        }
    }

    // 通知：チャレンジ120の更新 --->
    public void refreshChallenge120(Context context) {
        // Recomputes challenge120Enabled from PelriFenAlarm and then posts or cancels notification
        // 1002. When the environment is restricted, neither the flag nor the notification is
        // touched.
        try {

            if (!AppState.isRestrictedEnvironment(context)) {

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                challenge120Enabled = !PelriFenAlarm.isAlarmExpired(context.getApplicationContext());
                if (challenge120Enabled) {
                    log("[MainAlarmManager] staticNotify challenge120 ..");
                    notifyChallenge120(context);
                } else {
                    if (notificationManager != null) {
                        notificationManager.cancel(1002);
                    }
                    log("[MainAlarmManager] staticNotify cancel");
                }
                System.gc();
                log("[MainAlarmManager] System.gc();");
            }

        } catch (Exception e) {
            log("[MainAlarmManager] onStart err. " + e.getMessage());
        }
    }

    // 通知：チャレンジ48の更新 --->
    public void refreshChallenge48(Context context) {
        // Forces a new date lookup and then posts or cancels notification 1001, behind the same
        // three gates as channel creation. When a gate blocks, the flag keeps its earlier value.
        try {

            if (!ConnectivityChecker.check(context)) {
                if (!PackageChecker.check(context)) {
                    if (!AppState.isRestrictedEnvironment(context)) {

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        initChallenge2Days(true);

                        if (challenge48Enabled) {
                            log("[MainAlarmManager] staticNotify challenge48 day..");
                            notifyChallenge48(context);
                        } else {
                            if (notificationManager != null) {
                                notificationManager.cancel(1001);
                            }
                            log("[MainAlarmManager] staticNotify cancel");
                        }
                        System.gc();
                        log("[MainAlarmManager] System.gc();");
                    }
                }
            }


        } catch (Exception e) {
            log("[MainAlarmManager] onStart err. " + e.getMessage());
        }
    }

    // 通知：食後リマインダーの更新 --->
    public void refreshMealReminder(Context context) {
        // Updates notification 1005 from the current alarm time and then reschedules the meal
        // alarm. Both steps are skipped in a restricted environment.
        try {
            if (!AppState.isRestrictedEnvironment(context)) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Integer alarm[] = new Integer[2];
                AppState.getAlarmTime(alarm);

                if ((alarm[0] != -1) && (alarm[1] != -1)) {
                    AppState.logError("staticNotify reminder " + alarm[0] + ":" + alarm[1]);
                    notifyMealReminder(context, alarm[0], alarm[1]);
                } else {
                    if (notificationManager != null) {
                        notificationManager.cancel(1005);
                    }
                    AppState.logError("staticNotify cancel");
                }
                // setMealAlarm reads the alarm time again itself and cancels and reschedules even
                // when the notification was just cancelled; it returns early on its own -1 check.
                setMealAlarm(context);

            }
        } catch (Exception e) {
            log("[MainAlarmManager] onStart err. " + e.getMessage());
        }
    }

    // お薬アラームの再設定 --->
    public void refreshData(Context context) {
        // Delegates to AppState.setMedicineAlarm; failures are logged and swallowed.
        try {

            AppState.setMedicineAlarm(context);

        } catch (Exception e) {
            log("[MainAlarmManager] onStart err. " + e.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  通知チャンネル・DB・アラームの初期化　 -->
    ///////////////////////////////////////////////////////////////////////////
    public void initDefault(Context context) {

        // Runs setup in a fixed order: channels, then databases, then notifications, then alarms.
        // The notifications and alarms come last because posting needs the channels and the
        // settings read from the databases.
        log("[MainAlarmManager]  onCreate");
        Log.d("MainAlarmManager", "Init_default");

        // -----------------------------------------------------------------------
        // 通知チャンネルの作成
        // -----------------------------------------------------------------------
        try {
            // nm, nm2 and nm3 all come from the same getSystemService call and refer to the same
            // system service.
            NotificationManager nm;
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationManager nm2;
            nm2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationManager nm3;
            nm3 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from O on; below O the channel code is skipped and
            // setup goes straight to the databases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("MainAlarmManager", "SDK26対応: Build.VERSION_CODES.O");
                //    チャレンジ48用通知チャンネル
                if (!ConnectivityChecker.check(context)) {
                    if (!PackageChecker.check(context)) {

                        if (!AppState.isRestrictedEnvironment(context)) {

                            Log.d("MainAlarmManager", "SDK26対応: LINE-1");
                            NotificationManager nm4 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Created only under the same three gates that notifyChallenge48 uses
                            // before setting this channel ID.
                            NotificationChannel channel = new NotificationChannel("Notification_chID_2Days",
                                    context.getResources().getString(StringIds.channelName2Days), NotificationManager.IMPORTANCE_LOW);

                            if (nm4 != null) {
                                nm4.createNotificationChannel(channel);
                            }
                            Log.d("MainAlarmManager", "SDK26対応: end");
                        }
                    }
                }

                log("[MainAlarmManager] Init_default-通知チャンネル チャレンジ48");

                //   チャレンジ120用通知チャンネル
                if (!AppState.isRestrictedEnvironment(context)) {

                    Log.d("MainAlarmManager", "チャレンジ120: ModuleGroup_SmartOneHealth_Core");
                    // Recreating an existing channel ID updates only its name and description, so
                    // the importance set here applies just on first creation.
                    NotificationChannel channel = new NotificationChannel("Notification_chID_challenge120",
                            context.getResources().getString(StringIds.channelNameChallenge120), NotificationManager.IMPORTANCE_LOW);

                    if (nm != null) {
                        nm.createNotificationChannel(channel);
                    }
                    Log.d("MainAlarmManager", "チャレンジ120: end");
                }
                log("[MainAlarmManager] Init_default-通知チャンネル チャレンジ120");

                //   食後リマインダー用通知チャンネル
                if (!AppState.isRestrictedEnvironment(context)) {
                    NotificationChannel channel;
                    // An app cannot raise the importance of an existing channel, so from Q the old
                    // low reminder channel is deleted and a separate high-importance ID is
                    // created, which notifyMealReminder uses from Q on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (nm3 != null) {
                            nm3.deleteNotificationChannel("Notification_chID_Reminder");
                        }
                        channel = new NotificationChannel("Notification_chID_Reminder_High",
                                context.getResources().getString(StringIds.channelNameReminder), NotificationManager.IMPORTANCE_HIGH);

                        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        channel.enableVibration(true);
                        // Alternating durations in milliseconds, starting with a delay of 100
                        // before the first vibration of 200.
                        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                    } else {
                        channel = new NotificationChannel("Notification_chID_Reminder",
                                context.getResources().getString(StringIds.channelNameReminder), NotificationManager.IMPORTANCE_LOW);
                    }
                    if (nm3 != null) {
                        nm3.createNotificationChannel(channel);
                    }
                    log("[MainAlarmManager] Init_default-通知チャンネル 食後リマインダー");
                    Log.d("MainAlarmManager", "Init_default-通知チャンネル 食後リマインダー: end");

                }

                //   お薬ノート用通知チャンネル
                NotificationChannel channel = new NotificationChannel("Notification_chID_MedicinNote",
                        context.getResources().getString(StringIds.channelNameMedicineNote), NotificationManager.IMPORTANCE_LOW);

                // Created on every O-or-later device with no gate, unlike the other three
                // channels.
                if (nm2 != null) {
                    nm2.createNotificationChannel(channel);
                }
                log("[MainAlarmManager] Init_default-通知チャンネル お薬ノート");
                Log.d("MainAlarmManager", "Init_default-通知チャンネル お薬ノート: end");
            }

            // This inner try catches only ExceptionInInitializerError. Any other exception from
            // database setup goes to the outer catch, which skips both notification passes and
            // both alarm setups.
            try {
                log("[MainAlarmManager] Init_default-DBオープン");
                // The helper is stored in AppState with database version 7 so other code can reach
                // it.
                AppState.metaHelper = new MetaSettingHelper(context.getApplicationContext(), "db_DiabetesSmartTool_meta", 7);//メタ
                Log.d("MainAlarmManager", "MetaDB: OpenHelperMeta");


                try {
                    // A failure here is logged, and setup continues with whatever AppState.metaDb
                    // held before.
                    AppState.metaDb = AppState.metaHelper.getWritableDatabase();
                    Log.d("MainAlarmManager", "MetaDB: SQLitedbMeta");

                } catch (Exception e) {
                    log("[MainAlarmManager] Init_default-DBオープン Exception:" + e.getMessage());
                    Log.d("MainAlarmManager", "MetaDB: SQLitedbMeta - Exception e" + e.getMessage());
                }

                //SDカードのDBパスの設定
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    // Below Q a path from AppState.getSdDbDir is used; from Q on,
                    // AppState.getExternalDbDir with the context is used.
                    AppState.dataDirPath = AppState.getSdDbDir(context.getPackageName());
                    Log.d("MainAlarmManager", "SDのDatabaseパスの設定: getSDDatabasePath(context.getPackageName())");
                } else {
                    AppState.dataDirPath = AppState.getExternalDbDir(context, context.getPackageName());
                    Log.d("MainAlarmManager", "SDのDatabaseパスの設定: getSDDatabasePath(context, context.getPackageName())");
                }

                MetaSetting mts = new MetaSetting();
                // Must run after metaDb is opened above, since it loads the storage setting that
                // decides the main database's location.
                mts.loadFromDb();
                Log.d("MainAlarmManager", "MetaDT: GetData()");

                String dbpath = "";
                // Save kind 2 puts the main database under AppState.dataDirPath. Any other value
                // leaves dbpath empty and passes it on unchanged.
                if (mts.getDataSaveKbn() == 2) {
                    Log.d("MainAlarmManager", "MetaDT.getDATA_SAVE_KBN(): ComDef.DATA_SAVE_KBN_SD");
                    dbpath = AppState.dataDirPath + "/";
                    Log.d("MainAlarmManager", "dbpath: ComFunc.gSDDatabasePath");
                }
                // Schema version 51; with an empty dbpath the main database name is passed without
                // a directory prefix.
                AppState.subHelper = new SubOpenHelper(context.getApplicationContext(), "db_DiabetesSmartTool", 51, dbpath);
                Log.d("MainAlarmManager", "通常DB: OpenHelper");
                AppState.mainDb = AppState.subHelper.getWritableDatabase();
                Log.d("MainAlarmManager", "通常DB: SQLitedb - end");
            } catch (ExceptionInInitializerError e1) {
                log("[MainAlarmManager] Init_default db err. " + e1.getMessage());
                Log.e("MainAlarmManager", "[MainAlarmManager] Init_default db err. " + e1.getMessage());
            }
            log("[MainAlarmManager] Init_default-staticNotify=1 通知バー準備");
            // The first pass runs with whatever flag values this instance already held, false on a
            // new instance, so it cancels notifications 1001 and 1002 where their gates allow.
            staticNotify(context);
            Log.d("MainAlarmManager", "[MainAlarmManager] staticNotify=1 通知バー準備");
            // Flags are refreshed between the two passes so the second pass posts from current
            // data.
            initChallenge2Days(true);
            Log.d("MainAlarmManager", "[MainAlarmManager] initChallenge2Days");
            challenge120Enabled = !PelriFenAlarm.isAlarmExpired(context.getApplicationContext());
            Log.d("MainAlarmManager", "[MainAlarmManager] isTimeEnd");
            // The second pass posts or cancels with the refreshed flags.
            staticNotify(context);
            log("[MainAlarmManager] Init_default-staticNotify=2 通知バー準備");
            Log.d("MainAlarmManager", "[MainAlarmManager] staticNotify-2");

            AppState.setMedicineAlarm(context);
            Log.d("MainAlarmManager", "[MainAlarmManager] Init_default-setMedicineAlarmManager");
            log("[MainAlarmManager] Init_default-setMedicineAlarmManager");
            // Schedules the next meal reminder after the medicine alarm; if setMedicineAlarm
            // throws, the outer catch skips this step.
            setMealAlarm(context);  //次の時間に設定
            Log.d("MainAlarmManager", "[MainAlarmManager] Init_default-setMealAlarmManager: Total end (MainAlarmManager)");
            log("[MainAlarmManager] Init_default-setMealAlarmManager");


        } catch (Exception e) {
            // Logs the failure with Log.e and ends setup; steps after the failing one are not run.
            Log.e("MainAlarmManager", "catch (Exception e): " + e.getMessage());
            log("[MainAlarmManager] Init_default err. " + e.getMessage());
        }

    }

    //////////////////////////////////////////////////////////
    // 画面オン・オフのブロードキャストを受け取る。
    //////////////////////////////////////////////////////////
    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        // Only receives the screen on and off broadcasts if registered at runtime with a matching
        // filter, as Android does not deliver them to manifest receivers.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A toast is shown on every broadcast received, before the action is checked.
            Toast.makeText(context, "MainAlarmManager-onReceive", Toast.LENGTH_SHORT).show();

            try {
                // Objects.equals tolerates a null action, which falls into the screen-on branch;
                // both branches only request garbage collection.
                if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                    log("[MainAlarmManager] SCREEN_OFF...");
                    System.gc();
                    log("[MainAlarmManager] System.gc();");
                } else {
                    log("[MainAlarmManager] SCREEN_ON...");
                    System.gc();
                    log("[MainAlarmManager] System.gc();");
                }
            } catch (Exception e) {
                log("[MainAlarmManager] onReceive err" + e.getMessage());
            }
        }
    };

}
