/*
 * Checks the app's start path. The launcher activity hands over to MainActivity2, which later
 * opens the blood glucose main menu and finishes. Robolectric's main looper runs the delayed start
 * only when idleFor advances its clock, so a test can see no start before the delay and one after
 * it. Other tests cover a retry dialog shown while external storage is removed, and a widget start
 * mode that opens its screen without the clock being advanced.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.Duration;

import app.db.MetaSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    /**
     * Package prefix for the class names that started components are compared against as strings.
     */
    private static final String CORE = "jp.co.zendenor.android.DiabetesSmartToolCore.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, CORE + "MainActivity");
    }

    /**
     * Builds the launcher activity with the intent and returns the intent it started, or null if
     * it started none.
     */
    private Intent startLauncher(Intent intent) {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void launcherOpensMainActivity2AndThenTheMainMenu() {
        Intent next = startLauncher(launcherIntent());
        assertEquals(CORE + "MainActivity2", next.getComponent().getClassName());

        MainActivity2 splash = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        // Nothing is started during setup; the handover waits on the main looper.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the looper clock by 1.5 seconds runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals(CORE + "SMBGNoteBook.MainSMBG", menu.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storageRetryOnTheSplashMovesOnOnceStorageIsBack() {
        AppState.appContext = app;
        assertTrue(AppState.openDatabases(app));
        MetaSetting meta = new MetaSetting();
        meta.loadFromDb();
        // The save setting is changed and written back, and the external database folder is
        // created, before the splash reads them, so that the splash's storage check applies.
        meta.setDataSaveKbn(2);
        meta.update(AppState.metaDb);
        new File(AppState.getExternalDbDir(app, app.getPackageName())).mkdirs();
        // With storage reported as removed, the splash must show an AlertDialog for retry instead
        // of moving on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity2 splash = Robolectric.buildActivity(MainActivity2.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app, CORE + "MainActivity2")).setup().get();
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted again before retry is pressed, so the usual delayed handover to the
        // menu follows.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals(CORE + "SMBGNoteBook.MainSMBG", menu.getComponent().getClassName());
    }

    @Test
    public void widgetStartModeOpensItsScreen() {
        // A START_MODE of 12 on the launcher intent must send MainActivity2 straight to the meal
        // screen, with quick mode set and display mode 21, without the clock being advanced.
        Intent next = startLauncher(launcherIntent().putExtra("START_MODE", 12));

        MainActivity2 splash = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        Intent meal = shadowOf(splash).getNextStartedActivity();
        assertEquals(CORE + "SMBGNoteBook.MainMeal", meal.getComponent().getClassName());
        assertTrue(meal.getBooleanExtra("QUICK_MODE", false));
        assertEquals(21, meal.getIntExtra("DISP_MODE", 0));
        assertTrue(splash.isFinishing());
    }

}
