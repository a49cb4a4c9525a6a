/*
 * Extends the core service-launch activity so that, when opened from a notification action on
 * Android 12 and later, it stops whichever widget step-counter service is running and removes
 * notification 301. isServiceRunning scans the services the system reports as running, and
 * onCreate uses it to choose the widget service to stop. The inherited mode field picks widget 1
 * when it equals 1 and widget 2 otherwise. On Android 8 and later the widget notification channel
 * is deleted on every creation.
 */
package jp.co.zendenor.android.DiabetesSmartTool.WalkMeter;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

/**
 * サービス起動アクテビティクラス
 */
public class ServiceActivity extends jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.ServiceActivity {

    private String serviceNm;


    /**
     * サービス起動確認メソッド
     *
     * @param ClassName クラスネーム
     */
    public boolean isServiceRunning(String ClassName) {
        // Every list entry is compared with no early exit, so the result is true if any running
        // service has this fully qualified class name.
        boolean isRunning = false;
        int iFlag=0;

        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for the whole list rather than a capped number of entries.
        List<ActivityManager.RunningServiceInfo> serviceList =
                activityManager.getRunningServices(Integer.MAX_VALUE);

        for(iFlag = 0;iFlag < serviceList.size();iFlag++){
            if(serviceList.get(iFlag).service.getClassName().equals(ClassName)){
                isRunning = true;
            }
        }
        return isRunning;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel("Notification_chID_Widget");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                // The extras flag marks a launch from the notification action; without it, no
                // service is stopped.
                if(getIntent().getExtras().getBoolean("NOTIFICATION_ACTION")){
                    if (mode == 1) {
                        String TAG_CLS_WIDGET1SERVICE = ".WalkMeter.MainWidget1$WidgetService";
                        // getClassName reports a nested class with a '$' separator, so with
                        // package name P this builds "P.WalkMeter.MainWidget1$WidgetService" to
                        // match the running-service entry.
                        serviceNm = context.getPackageName() + TAG_CLS_WIDGET1SERVICE;
                        if (isServiceRunning(serviceNm)) {
                            context.stopService(new Intent(context, MainWidget1.WidgetService.class));
                        }
                    } else {
                        String TAG_CLS_WIDGET2SERVICE = ".WalkMeter.MainWidget2$WidgetService";
                        serviceNm = context.getPackageName() + TAG_CLS_WIDGET2SERVICE;
                        if (isServiceRunning(serviceNm)) {
                            context.stopService(new Intent(context, MainWidget2.WidgetService.class));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // 通知の取り消しはfinallyで行う
        } finally {
            // getBooleanExtra with a default of false still works when the intent carries no
            // extras, so the cancel also runs after the try block above throws.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ){
                if(getIntent().getBooleanExtra("NOTIFICATION_ACTION", false)){
                    ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(301);
                }
            }
        }
    }
}
