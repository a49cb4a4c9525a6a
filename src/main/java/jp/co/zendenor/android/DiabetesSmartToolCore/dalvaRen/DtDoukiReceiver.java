package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dalvaren.settings.CloudSyncUpdate;
import app.dalvaren.settings.SyncStatusStore;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Receives the "DOUKI_ACTION" alarm that AppState.setDoukiAlarm* arms for the automatic cloud
 * sync. While auto sync is on (login id, password and PrefDalvarenAutoDoukiFlg) it keeps the
 * cycle going: a sync still running moves the next try 16-46 minutes on, otherwise the next sync
 * is armed an hour later and this one runs now, on its own thread. With auto sync off, no alarm is
 * armed again.
 */
public class DtDoukiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"DOUKI_ACTION".equals(intent.getAction())) {
            return;
        }
        if (AppState.appContext == null) {
            AppState.appContext = context.getApplicationContext();
        }
        AppState.logError("DtDoukiReceiver onReceive");
        if (!AppState.isSmbgAutoSyncEnabled(context)) {
            return;
        }
        if (AppState.isDoukiRunning(context) || AppState.isDoukiAppliRunning(context)) {
            AppState.setDoukiAlarmRandomized(context);
            return;
        }
        AppState.setDoukiAlarmBgSys(context);
        final PendingResult pending = goAsync();
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                CloudSyncUpdate engine = new CloudSyncUpdate(appContext, 1);
                engine.sendAll();
                engine.close();
                if (!engine.hasError()) {
                    SyncStatusStore.clearErrorPrefs();
                    SyncStatusStore.saveSyncTime();
                }
                if (pending != null) {
                    pending.finish();
                }
            }
        }).start();
    }
}
