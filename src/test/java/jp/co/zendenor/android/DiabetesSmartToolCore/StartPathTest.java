/*
 * Robolectric tests that drive the launcher MainActivity through its start-up branches. A
 * START_MODE extra is forwarded to MainActivity2. A main database at version 39 raises a question
 * dialog, while version 40 starts straight away. With data save setting 2 and storage removed,
 * start-up waits behind a retry dialog. Other tests arm and dismiss the meal alarm and check the
 * splash screen's clinic name and timed close. Helpers build the launcher intent, run it and
 * return the activity it started next; AppState's static context and databases are the state the
 * app code and the test share within one test.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import app.db.MedicalFacility;
import app.db.MetaSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * Package prefix joined to simple class names so assertions can compare full component class
     * names.
     */
    private static final String CORE = "jp.co.zendenor.android.DiabetesSmartToolCore.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before every test so code that checks the notification permission finds it held,
        // e.g. when the meal alarm posts notification 1006.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private Intent launcherIntent() {
        // Same shape as a home-screen launch: MAIN action, LAUNCHER category and an explicit
        // class.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, CORE + "MainActivity");
    }

    private Intent startLauncher(Intent intent) {
        // setup() runs create, start and resume. The launcher is expected to hand off and finish
        // at once, so the helper asserts it is finishing. The returned intent is null if it
        // started nothing.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertTrue(launcher.isFinishing());
        return next;
    }

    private void createMainDatabase(int version) {
        // Creates the file under the name the app opens and stamps only its user version, so the
        // launcher meets an existing database of that version; the test creates no tables in it.
        SQLiteDatabase db = app.openOrCreateDatabase("db_DiabetesSmartTool", Context.MODE_PRIVATE, null);
        db.setVersion(version);
        db.close();
    }

    @Test
    public void widgetStartModeIsForwardedToMainActivity2() {
        // The getIntExtra default of 0 would expose a dropped extra; the value 12 has to arrive
        // unchanged, together with the MAIN action.
        Intent next = startLauncher(launcherIntent().putExtra("START_MODE", 12));
        assertEquals(CORE + "MainActivity2", next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertEquals(12, next.getIntExtra("START_MODE", 0));
    }

    @Test
    public void databaseOlderThanTheBackupVersionAsksFirst() {
        // 39 is one below the version used in the next test: at 39 the q3msg dialog appears, and
        // at 40 the launcher goes on with no dialog.
        createMainDatabase(39);
        Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.q3msg), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void databaseAtTheBackupVersionStartsWithoutAsking() {
        createMainDatabase(40);
        Intent next = startLauncher(launcherIntent());
        assertEquals(CORE + "MainActivity2", next.getComponent().getClassName());
        // A null latest dialog shows that no alert dialog was created at all; Robolectric resets
        // this record between tests.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storageRetryOpensTheNextScreenOnceTheCardIsBack() {
        // MetaSetting loads and saves through AppState's databases, so the context and the open
        // databases must be in place before it is used.
        AppState.appContext = app;
        assertTrue(AppState.openDatabases(app));
        MetaSetting meta = new MetaSetting();
        meta.loadFromDb();
        meta.setDataSaveKbn(2);
        meta.update(AppState.metaDb);
        // With save setting 2 and the card reported removed, the launcher shows the low-space
        // retry dialog and starts nothing yet.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dlg_LowSDSpaceMsg), shadowOf(retry).getMessage().toString());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // The card is mounted again before retry is pressed. Idling the main looper lets posted
        // work run, after which MainActivity2 is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CORE + "MainActivity2", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mealAlarmIsArmedForTheNextOccurrenceAndStoppedWhenDismissed() {
        Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        Calendar now = Calendar.getInstance();
        Calendar earlier = (Calendar) now.clone();
        // The alarm is set two minutes in the past so today's time has already gone. Example: at
        // 09:00 the alarm is 08:58, and the clock must fire at 08:58 on a later day. The asserts
        // check the same hour and minute with a trigger time after now.
        earlier.add(Calendar.MINUTE, -2);
        AppState.setAlarmTime(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));

        AlarmScheduler.setMealAlarm(app);
        AlarmManager.AlarmClockInfo clock = ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
        assertNotNull(clock);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(clock.getTriggerTime());
        assertEquals(earlier.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(earlier.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        assertTrue(clock.getTriggerTime() > now.getTimeInMillis());

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The phone's ringer is in vibrate, yet MEAL_ALARM must still start the player and post
        // notification 1006. That notification's full-screen intent opens ReminderNotice.
        new MealReceivedActivity().onReceive(app, new Intent("MEAL_ALARM"));
        assertTrue(AppState.mealAlarmPlayer.isAlarming());
        Notification ringing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1006);
        assertEquals(CORE + "SMBGNoteBook.ReminderNotice",
                shadowOf(ringing.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        // delete_notification stops the player and clears the stored alarm time, which then reads
        // back as hour -1.
        new MealAlarmReceiver().onReceive(app, new Intent("delete_notification"));
        assertFalse(AppState.mealAlarmPlayer.isAlarming());
        Integer[] alarm = new Integer[2];
        AppState.getAlarmTime(alarm);
        assertEquals(-1, (int) alarm[0]);
    }

    @Test
    public void splashShowsTheClinicNameAndClosesAfterTheDelay() {
        AppState.appContext = app;
        assertTrue(AppState.openDatabases(app));
        // The name is stored with a literal backslash-n, and the splash must show it as a real
        // line break.
        MedicalFacility.insertFromFields(AppState.mainDb, new String[] {"1", "E1", "Sakura\\nClinic", "", "0"});

        SplashDisplay splash = Robolectric.buildActivity(SplashDisplay.class).setup().get();
        TextView name = splash.findViewById(ViewIds.facilityNameText);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Sakura\nClinic", name.getText().toString());
        // While a clinic name is shown, the logo stays invisible.
        assertEquals(View.INVISIBLE, splash.findViewById(ViewIds.logoImage).getVisibility());
        assertFalse(splash.isFinishing());
        // Advancing the main looper by 1.5 s runs the splash's delayed close; before that the
        // splash is not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
    }
}
