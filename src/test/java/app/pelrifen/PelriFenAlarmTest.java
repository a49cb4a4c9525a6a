/*
 * Robolectric tests of the challenge alarm. A ChallengeData with a check id, a start time and five
 * alarm offsets (-1 in the slots left unused) is registered through AlarmHelper. The tests then
 * read back the scheduled alarm clock, the stored check id, the expiry state and the notification
 * the receiver posts. One test sends the receiver's broadcast itself and idles the main looper so
 * the notification exists before it is read. Another writes the start time straight into default
 * preferences to check the elapsed-seconds arithmetic.
 */
package app.pelrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.AlartReceiver;

@RunWith(RobolectricTestRunner.class)
public class PelriFenAlarmTest {

    @Test
    public void challengeAlarmIsSetForTheNearestMeasurementAndRemovedWhenCleared() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The start time is read once, before registering, so the expected trigger time below
        // comes from the same base.
        long start = System.currentTimeMillis();
        PelriFenAlarm.ChallengeData data = new PelriFenAlarm.ChallengeData();
        data.setCheckId(3);
        data.setExecTime(start);
        // Offsets count minutes from the start time. Of 60 and 30, the check below expects the
        // 30-minute one: start + 30 × 60 × 1000 = start + 1,800,000 ms, so the earliest offset
        // wins, not the first slot.
        data.setAlarmTime1(60);
        data.setAlarmTime2(30);
        data.setAlarmTime3(-1);
        data.setAlarmTime4(-1);
        data.setAlarmTime5(-1);

        PelriFenAlarm.AlarmHelper.registerChallenge(app, data);
        assertTrue(PelriFenAlarm.AlarmHelper.isChallengeActive(app));
        assertFalse(PelriFenAlarm.isAlarmExpired(app));
        assertEquals(3, PelriFenAlarm.getCheckId(app));
        AlarmManager.AlarmClockInfo clock = alarmManager.getNextAlarmClock();
        assertNotNull(clock);
        // The 5-second tolerance absorbs the time between reading the clock and registering.
        assertTrue(Math.abs(clock.getTriggerTime() - (start + 30 * 60 * 1000L)) < 5000);

        PelriFenAlarm.AlarmHelper.clearChallenge(app);
        assertTrue(PelriFenAlarm.isAlarmExpired(app));
        // Clearing must also cancel the alarm clock, not only mark the challenge as expired.
        assertNull(alarmManager.getNextAlarmClock());
    }

    @Test
    public void theAlertOfALaterChallengeOpensTheStepScreenForItsOwnCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // Two challenges are registered in turn, 3 and then 4, each followed by its alert
        // broadcast.
        for (int checkId : new int[] {3, 4}) {
            PelriFenAlarm.ChallengeData data = new PelriFenAlarm.ChallengeData();
            data.setCheckId(checkId);
            // The start is set 30 minutes back and the offset is 30 minutes, so the alarm time is
            // already due when the alert is sent.
            data.setExecTime(System.currentTimeMillis() - 30 * 60 * 1000L);
            data.setAlarmTime1(30);
            data.setAlarmTime2(-1);
            data.setAlarmTime3(-1);
            data.setAlarmTime4(-1);
            data.setAlarmTime5(-1);
            PelriFenAlarm.AlarmHelper.registerChallenge(app, data);
            // The broadcast is sent explicitly to AlartReceiver with its action, as the alarm
            // would deliver it.
            app.sendBroadcast(new Intent(app, AlartReceiver.class).setAction("HEALTH_SEEKER_ALART"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under id 103, read after both alerts, must open the step screen through
        // a content intent that carries the second check id, 4.
        Intent opened = shadowOf(shadowOf(manager).getNotification(103).contentIntent).getSavedIntent();
        assertEquals(4, opened.getIntExtra("CHECK_ID", -1));
    }

    @Test
    public void elapsedSecondsCountAChallengeStartedThirtyDaysAgo() {
        Application app = RuntimeEnvironment.getApplication();
        // Thirty days is 2,592,000,000 ms, which is above Integer.MAX_VALUE (2,147,483,647), so
        // the 30L keeps the product in long arithmetic.
        long thirtyDays = 30L * 24 * 60 * 60 * 1000;
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("prefPelriFenExecTime", System.currentTimeMillis() - thirtyDays).commit();
        int elapsed = PelriFenAlarm.AlarmHelper.getElapsedSeconds(app);
        // The check allows a minute of drift around 2,592,000 seconds, which fits easily in the
        // int that is returned.
        assertTrue(String.valueOf(elapsed), Math.abs(elapsed - thirtyDays / 1000) < 60);
    }
}
