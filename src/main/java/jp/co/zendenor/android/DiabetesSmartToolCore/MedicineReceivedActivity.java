package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.db.MedicineCheckDosing;

/**
 * Receives the "MEDICINE_ALARM" broadcast that AppState.setMedicineAlarm arms for the next
 * unchecked dose. While a dose is due it wakes the screen, sounds the medicine alarm (a screen
 * coming to the front releases both) and shows notification 104, which opens the medicine note
 * (that screen removes it again); then it arms the following dose.
 */
public class MedicineReceivedActivity extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"MEDICINE_ALARM".equals(intent.getAction())) {
            return;
        }
        try {
            if (AppState.appContext == null) {
                AppState.appContext = context.getApplicationContext();
            }
            AppState.logError("[MedicineReceivedActivity]MEDICINE_ALARM " + AppState.medicineSyncKey);
            if (new MedicineCheckDosing().hasUncheckedAlarm()) {
                AppState.screenLock.acquire(context);
                AppState.setAlarmActive(true);
                AppState.medicineAlarmPlayer.playAlarm(context, 0, 0, 60);
                notifyDose(context);
            }
            AppState.setMedicineAlarm(context);
        } catch (Exception e) {
            AppState.logError("[MedicineReceivedActivity]err:" + e.getMessage());
        }
    }

    private void notifyDose(Context context) {
        Intent open = new Intent().setClassName(context, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.Main");
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 104, open,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        String channel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "Notification_chID_Reminder_High" : "Notification_chID_Reminder";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(DrawableIds.notifySmallIcon)
                .setContentTitle(context.getString(StringIds.medicineAlarmTitle))
                .setContentText(context.getString(StringIds.medicineAlarmText))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(104, builder.build());
    }
}
