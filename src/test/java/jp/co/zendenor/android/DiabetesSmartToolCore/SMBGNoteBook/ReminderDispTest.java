/*
 * Tests the meal reminder. ReminderDisp is opened from MainMeal's reminder button, and the tests
 * cover setting a time from a list of choices and clearing it, the path taken without exact-alarm
 * permission, the declared SCHEDULE_EXACT_ALARM permission, AlarmScheduler moving a passed time to
 * the next day, and ReminderNotice keeping its time across recreation. The stored time is read
 * back through AppState.getAlarmTime and the armed alarm through getNextAlarmClock. setUp points
 * AppState at the test application, opens its databases and keeps the application's AlarmManager.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AlarmScheduler;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ReminderDispTest {
    /**
     * A package prefix for the class names compared with the components of started intents.
     */
    private static final String PKG = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.";

    private Application app;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Opens the reminder screen from the meal tab, as the app does. */
    private ReminderDisp openFromMealTab() {
        // MainMeal is started from an explicit intent with a DISP_MODE extra. Its reminder button
        // must start ReminderDisp, and the started intent is used to build that screen.
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(app, PKG + "MainMeal").putExtra("DISP_MODE", 21);
        MainMeal meal = Robolectric.buildActivity(MainMeal.class, start).setup().get();
        meal.findViewById(ViewIds.Reminder_Button).performClick();
        Intent opened = shadowOf(meal).getNextStartedActivity();
        assertEquals(PKG + "ReminderDisp", opened.getComponent().getClassName());
        return Robolectric.buildActivity(ReminderDisp.class, opened).setup().get();
    }

    private static void clickPositive() {
        // Answers the newest dialog, then idles the main looper so work posted by the click has
        // run before the caller checks anything.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Integer[] storedTime() {
        // getAlarmTime fills the array in place. The -1 pre-fill is what the tests read as no
        // reminder stored.
        Integer[] time = {-1, -1};
        AppState.getAlarmTime(time);
        return time;
    }

    @Test
    public void mealTabReminderStoresTheTimeArmsTheAlarmAndClearingCancelsIt() {
        // Exact alarms are allowed and notifications enabled, so nothing diverts the set flow to a
        // permission or settings screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        ReminderDisp screen = openFromMealTab();
        long before = System.currentTimeMillis();

        // the first choice, 30 minutes from now, is preselected
        screen.findViewById(ViewIds.setButton).performClick();
        // The time picker offers five choices.
        assertEquals(5, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getCount());
        clickPositive();

        // the screen schedules through its own AlarmManager, at the stored time 30 minutes on
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo clock = alarms.getNextAlarmClock();
        assertNotNull(clock);
        long lead = clock.getTriggerTime() - before;
        // Accepts a lead of just over 28 up to 31 minutes from when the screen opened, a window
        // around the 30-minute choice.
        assertTrue(lead > 28 * 60 * 1000L && lead <= 31 * 60 * 1000L);
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(clock.getTriggerTime());
        Integer[] time = storedTime();
        // The stored hour and minute must equal those of the alarm's trigger time.
        assertEquals(ring.get(Calendar.HOUR_OF_DAY), (int) time[0]);
        assertEquals(ring.get(Calendar.MINUTE), (int) time[1]);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.clearButton).getVisibility());
        // The shown time has the hour unpadded and the minute as two digits, for example 7:05.
        assertEquals(time[0] + ":" + String.format("%02d", time[1]),
                ((TextView) screen.findViewById(ViewIds.reminderTimeText)).getText().toString());

        // clear, then confirm
        screen.findViewById(ViewIds.clearButton).performClick();
        // The first positive click confirms the clear. The stored time goes back to -1 and no
        // alarm remains. A second dialog follows and is answered before the labels are checked.
        clickPositive();

        time = storedTime();
        assertEquals(-1, (int) time[0]);
        assertEquals(-1, (int) time[1]);
        assertNull(alarms.getNextAlarmClock());
        clickPositive();
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.noReminderLabel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(ViewIds.clearButton).getVisibility());
    }

    @Test
    public void withoutExactAlarmPermissionTheScreenOpensThatSettingAndSetsNothing() {
        // Without exact-alarm permission, pressing set must open the system setting that grants
        // it, store no time and arm no alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ReminderDisp screen = openFromMealTab();

        screen.findViewById(ViewIds.setButton).performClick();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, opened.getAction());
        assertEquals(-1, (int) storedTime()[0]);
        assertNull(((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock());
    }

    @Test
    public void theExactAlarmPermissionTheAlarmsNeedIsDeclared() throws Exception {
        // The requested permissions are read from the app's own manifest.
        String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;

        assertTrue(Arrays.asList(declared).contains(Manifest.permission.SCHEDULE_EXACT_ALARM));
    }

    @Test
    public void aReminderTimeAlreadyPassedTodayRingsTomorrow() {
        // a minute already passed today (at 00:00 itself there is none, so 23:59 stands in)
        Calendar earlier = Calendar.getInstance();
        // One minute before now is already past today. For example, at 10:30 the time stored is
        // 10:29, which the scheduler must ring tomorrow, just under 24 hours ahead.
        earlier.add(Calendar.MINUTE, -1);
        AppState.setAlarmTime(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));

        // Called directly with the application context, so its alarm is seen through the
        // AlarmManager kept in setUp.
        AlarmScheduler.setMealAlarm(app);

        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(alarmManager.getNextAlarmClock().getTriggerTime());
        // More than 23 hours ahead, at the stored hour and minute, means the alarm was moved to
        // the next day.
        assertTrue(ring.getTimeInMillis() > System.currentTimeMillis() + 23 * 60 * 60 * 1000L);
        assertEquals(earlier.get(Calendar.HOUR_OF_DAY), ring.get(Calendar.HOUR_OF_DAY));
        assertEquals(earlier.get(Calendar.MINUTE), ring.get(Calendar.MINUTE));
    }

    @Test
    public void theRingingReminderStillShowsItsTimeAfterTheScreenIsRotated() {
        AppState.setAlarmTime(7, 5);
        // The notice gets its time only through the ALERM_HOUR and ALERM_MINUTE extras here.
        // recreate stands for a rotation, after which the text must still read 7:05.
        Intent ring = new Intent().setClassName(app, PKG + "ReminderNotice").putExtra("ALERM_HOUR", 7).putExtra("ALERM_MINUTE", 5);
        ActivityController<ReminderNotice> notice = Robolectric.buildActivity(ReminderNotice.class, ring).setup();

        notice.recreate();

        assertEquals("7:05", ((TextView) notice.get().findViewById(ViewIds.alarm_time_text)).getText().toString());
        // Closed, so that the open-screen flag does not reach the next test.
        notice.destroy();
    }
}
