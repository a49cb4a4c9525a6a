package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DtDoukiReceiverTest {

    @Test
    public void syncAlarmIsArmedAgainOnlyWhileAutoSyncIsOn() {
        Context context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        new DtDoukiReceiver().onReceive(context, new Intent("DOUKI_ACTION"));
        assertNull(alarms.getNextScheduledAlarm());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefeSMBGLoginID", "user")
                .putString("prefeSMBGLoginPassword", "pw").putBoolean("PrefDalvarenAutoDoukiFlg", true).commit();
        long before = System.currentTimeMillis();
        new DtDoukiReceiver().onReceive(context, new Intent("DOUKI_ACTION"));

        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(60, Math.round((next.getTriggerAtMs() - before) / 60000.0));
        assertEquals("DOUKI_ACTION", shadowOf(next.operation).getSavedIntent().getAction());
    }
}
