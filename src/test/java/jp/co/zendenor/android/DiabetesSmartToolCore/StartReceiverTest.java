/*
 * One Robolectric test sends BOOT_COMPLETED to StartReceiver. It then checks four effects: one
 * WorkManager request tagged Init_default is queued, an alarm clock is set again from challenge
 * state left in the default preferences, dynamic shortcuts are published, and the BLE service is
 * started. WorkManager gets a synchronous executor so its queued work runs on the calling thread
 * and the later query sees it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.ble.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartReceiverTest {

    @Test
    public void bootQueuesTheAlarmWorkAndRestoresChallengeAlarmAndShortcuts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On a device the manifest's startup provider initializes WorkManager; here the test does.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A challenge that started now with its next measurement in 30 minutes, as the app left it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("prefPelriFenExecFlg", 1)
                .putInt("prefPelriFenCheckID", 2)
                .putLong("prefPelriFenExecTime", System.currentTimeMillis())
                .putInt("prefHealthSeekerAlartTime1", 30)
                .commit();
        // No alarm clock exists before the broadcast, so the one found afterwards can only come
        // from the receiver restoring the challenge alarm.
        assertNull(alarmManager.getNextAlarmClock());

        new StartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // get() waits on the query's future. Exactly one request under this tag means the receiver
        // queued it once for this boot.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag("Init_default").get();
        assertEquals(1, work.size());
        assertNotNull(alarmManager.getNextAlarmClock());
        // A non-empty list means the receiver published at least one dynamic shortcut.
        assertFalse(app.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());
        // The glucose meter's BLE service is started; it decides itself whether a meter is paired.
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
