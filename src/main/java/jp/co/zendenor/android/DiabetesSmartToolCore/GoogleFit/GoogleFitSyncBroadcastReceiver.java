/*
 * Schedules, runs and cancels the periodic Google Fit sync. onReceive fires on each alarm: without
 * a signed-in account, or when ComFunc says sync may not start, it cancels the schedule; otherwise
 * it calls AppState.recreateDatabasesIfNeeded, triggers a sync broadcast through
 * GoogleFitSynchronize and schedules again. StartService enqueues a unique 24-hour WorkManager job
 * on API 24 and later, and sets an exact wake-up alarm for the next midnight on older versions.
 * StopService cancels both, and each alarm call builds the same PendingIntent (this receiver with
 * REQUEST_CODE) so cancelling matches what was scheduled.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 *　同期設定時に同期時間になるとここに登録したブロードキャストレシーバの
 *　onReceive(Context context, Intent intent) から通知されます。
 */
public class GoogleFitSyncBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The timestamp is only used in the log lines below.
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        ComFunc.saveSD(context, "[GoogleFitSyncBroadcastReceiver]onReceive Alarm Activated: " + sdf.format(d.getTime()));
        Log.e("==========ALARM===","Alarm Activated: " + sdf.format(d.getTime()));


        // アカウントをチェック
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        // A missing account turns sync off instead of retrying later.
        if (signInAccount == null) {
            // 同期OFF処理
            GoogleFitSyncBroadcastReceiver.StopService(context);

        } else {
            if (ComFunc.CheckGoogleFitSyncStart(context)) {

                    AppState.recreateDatabasesIfNeeded(context);

                    // 同期処理を起動
                    GoogleFitSynchronize.getInstance(signInAccount);
                    GoogleFitSynchronize.BuildSyncBroadcast(context, signInAccount, 0);

                    // 次の同期タイミングのアラームを設定
                    ComFunc.saveSD(context, "=====Next alarm Set=====");

                    // Schedules again after each run; below API 24 this sets the next alarm, since
                    // the alarm set in RestartService fires once only.
                    GoogleFitSyncBroadcastReceiver.StartService(context);

            } else {
                // 同期OFF
                GoogleFitSyncBroadcastReceiver.StopService(context);
            }
        }

    }

    /**
     * 　Google Fit データ同期開始
     *    ・SDK24以上の場合は、WorkSync
     *    ・SDK24未満の場合は、アラートマネージャーとブロードキャストレシーバーでのタイマー処理
     * @param context
     */
    public static void StartService(Context context) {

        try {
            ComFunc.saveSD(context, "[GoogleFitSyncBroadcastReceiver]StartService");

            // API 24 (N) and later use WorkManager; older versions use AlarmManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

                // Every constraint is off, so the job may run on low battery, while not charging
                // and while the device is in use.
                Constraints constraints = new Constraints.Builder()
                        .setRequiresBatteryNotLow(false)
                        .setRequiresCharging(false)
                        .setRequiresDeviceIdle(false)
                        .build();


                // Repeats every 24 hours with a 3-minute flex window, so each run falls within the
                // last 3 minutes of its period.
                PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(GoogleFitWorker.class
                        , 24, TimeUnit.HOURS, 3, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .addTag(GoogleComDef.GOOGLEFIT_WORK)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 18000000L, TimeUnit.MINUTES)
                        .build();

                // KEEP leaves an already enqueued job with this name untouched, so calling
                // StartService after every alarm or launch does not restart the 24-hour period.
                WorkManager.getInstance(context)
                        .enqueueUniquePeriodicWork(GoogleComDef.GOOGLEFIT_WORK
                                , ExistingPeriodicWorkPolicy.KEEP
                                , workRequest);


            } else {

                Intent intent = new Intent(context, GoogleFitSyncBroadcastReceiver.class);
                PendingIntent sender;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    sender = PendingIntent.getBroadcast(context
                            , GoogleComDef.REQUEST_CODE
                            , intent
                            , PendingIntent.FLAG_MUTABLE);
                } else {
                    sender = PendingIntent.getBroadcast(context
                            , GoogleComDef.REQUEST_CODE
                            , intent
                            , PendingIntent.FLAG_CANCEL_CURRENT);
                }

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // If there is no PendingIntent or no next alarm clock is reported, the old alarm
                // is cancelled before a new one is set.
                if ((sender == null) || (am.getNextAlarmClock() == null)) {
                    // 次のアラームが取得できない場合は一旦リセット
                    StopService(context);
                }

                // 設定したアラームコールで次のアラーム設定
                RestartService(context);

            }
        } catch (Exception e) {
            // Failures are only logged to ComFunc.saveSD and swallowed, so callers get no signal
            // that scheduling failed.
            ComFunc.saveSD(context, "[Exception][GoogleFitSyncBroadcastReceiver]StartService:"+e.getMessage());
            e.printStackTrace();
        }
    }


    public void Start15MinService(final Context context){

    }

    /**
     *　Fitデータ同期中止
     * @param context
     */
    public static void StopService(Context context) {

        // Cancels the alarm and, on API 24 and later, the periodic job enqueued by StartService.
        try {
            ComFunc.saveSD(context, "[GoogleFitSyncBroadcastReceiver]StopService");
            Log.e("==========ALARM===","StopService!");

            // The WorkManager job is only cancelled on the versions where StartService enqueues
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                WorkManager.getInstance(context).cancelUniqueWork(GoogleComDef.GOOGLEFIT_WORK);
            }

            // アラームマネージャを取得
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // GoogleFitSyncBroadcastReceiver を指定してPending Intent作成。リクエストコードは 1337
            Intent intent = new Intent(context, GoogleFitSyncBroadcastReceiver.class);
            PendingIntent sender;
            // Built the same way as in RestartService (same receiver, request code and flag) so
            // that am.cancel matches the scheduled alarm.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                sender = PendingIntent.getBroadcast(context
                        , GoogleComDef.REQUEST_CODE
                        , intent
                        , PendingIntent.FLAG_MUTABLE);
            }
            else{
                sender = PendingIntent.getBroadcast(context
                        , GoogleComDef.REQUEST_CODE
                        , intent
                        , PendingIntent.FLAG_CANCEL_CURRENT);
            }

            // Pending Intentキャンセル ( 引数の pending intent を破棄すれば、アラームも解除になる )
            am.cancel(sender);

            // Pending Intentを廃棄する
            sender.cancel();

        }catch (Exception ex) {
            // Any exception ends the method, so the steps after the one that threw do not run.
            ComFunc.saveSD(context, "[GoogleFitSyncBroadcastReceiver]StopService err:" + ex.getMessage());
        }
    }


    /**
     * Setting alarm manager
     * @param context
     */
    private static void RestartService(Context context) {
        ComFunc.saveSD(context, "[GoogleFitSyncBroadcastReceiver]RestartService");
        Log.e("==========ALARM===", "Restarting Service!");

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, GoogleFitSyncBroadcastReceiver.class);


        PendingIntent alarmIntent;

        // API 31 (S) and later require an explicit mutability flag on a PendingIntent;
        // FLAG_MUTABLE is used there and FLAG_CANCEL_CURRENT on older versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            alarmIntent = PendingIntent.getBroadcast(context
                    , GoogleComDef.REQUEST_CODE
                    , intent
                    , PendingIntent.FLAG_MUTABLE);
        } else {
            alarmIntent = PendingIntent.getBroadcast(context
                    , GoogleComDef.REQUEST_CODE
                    , intent
                    , PendingIntent.FLAG_CANCEL_CURRENT);
        }



        // 翌日の0時0分を計算
        Calendar time = Calendar.getInstance();
        // Example: at 14:37:20.500, hour and minute become 0, giving 00:00:20.500 today because
        // seconds and milliseconds are not cleared; adding 24 hours gives 00:00:20.500 tomorrow.
        time.setTimeInMillis(System.currentTimeMillis());
        time.set(java.util.Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.add(Calendar.HOUR_OF_DAY, 24);

        // Moves the target one more day ahead if it is still earlier than now.
        if ( time.getTimeInMillis() < System.currentTimeMillis() ) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }

        long dateTimeInMillis = time.getTimeInMillis();

        // 先に処理を登録する。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // API 23 (M) and later use setExactAndAllowWhileIdle so the alarm can fire in Doze;
            // older versions use setExact. Both set a one-shot alarm.
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP
                    , dateTimeInMillis
                    , alarmIntent);
        } else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP
                    , dateTimeInMillis
                    , alarmIntent);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        Log.e("==========ALARM===", "Alarm Set: " + sdf.format(time.getTime()));
        ComFunc.saveSD(context, "[GoogleFitSyncBroadcastReceiver]RestartService_Alarm Set: " + sdf.format(time.getTime()));
    }



}
