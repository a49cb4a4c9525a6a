/*
 * Checks that the sync alarm receiver, on a "DOUKI_ACTION" intent, uploads unsent readings to a
 * LocalCloud server and arms its next alarm only while "PrefDalvarenAutoDoukiFlg" is on. The
 * receiver runs twice against the same server, first with the flag unset and then set, and the
 * alarm is read through Robolectric's shadow alarm manager.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DtDoukiReceiverTest {

    @Test
    public void syncAlarmSyncsAndArmsTheNextOnlyWhileAutoSyncIsOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // try-with-resources makes close() stop the server and restore the AppConstants URLs even
        // when an assertion fails.
        try (LocalCloud local = new LocalCloud()) {
            LocalCloud.saveGlucose(2024, 5, 1, 123);

            new DtDoukiReceiver().onReceive(context, new Intent("DOUKI_ACTION"));
            // The auto-sync flag is not stored yet, so no alarm may be scheduled.
            assertNull(alarms.getNextScheduledAlarm());

            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PrefDalvarenAutoDoukiFlg", true).commit();
            // Taken before the call so the gap to the trigger time is the delay the receiver
            // chose; rounding to minutes absorbs the call's own time, e.g. 3,600,004 ms / 60000 =
            // 60.00007, which rounds to 60.
            long before = System.currentTimeMillis();
            new DtDoukiReceiver().onReceive(context, new Intent("DOUKI_ACTION"));

            ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
            assertNotNull(next);
            assertEquals(60, Math.round((next.getTriggerAtMs() - before) / 60000.0));
            assertEquals("DOUKI_ACTION", shadowOf(next.operation).getSavedIntent().getAction());
            // The upload may finish after onReceive returns, so waitFor idles the main looper for
            // up to 30 s until a row arrives; field 2 of that row holds the glucose value.
            LocalCloud.waitFor(() -> !local.cloud.rows(LocalCloud.ID, 100).isEmpty());
            assertEquals("123", local.cloud.rows(LocalCloud.ID, 100).get(0).fields.get(2));
        }
    }
}
