/*
 * Robolectric tests of the work done when a screen starts, run through the Google Fit
 * activity-type screen. Database handles in AppState that were set to null must be reopened. Sync
 * flags in default preferences that carry a process id other than the current one must be cleared.
 * Each test sets up the activity once and then reads the shared state it left behind.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSettingActivityTypeSelect;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void reopensTheDatabasesWhenTheProcessLostThem() {
        // Setting all four handles to null matches a process whose static state was lost.
        AppState.metaDb = null;
        AppState.metaHelper = null;
        AppState.mainDb = null;
        AppState.subHelper = null;

        Robolectric.buildActivity(GoogleFitSettingActivityTypeSelect.class).setup();

        assertTrue(AppState.metaDb.isOpen());
        assertTrue(AppState.mainDb.isOpen());
    }

    @Test
    public void clearsASyncFlagLeftByAnotherProcess() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Login and auto-sync settings are stored as well, with both in-progress sync flags set to
        // true.
        prefs.edit()
                .putString("prefeSMBGLoginID", "user")
                .putString("prefeSMBGLoginPassword", "secret")
                .putBoolean("PrefDalvarenAutoDoukiFlg", true)
                .putBoolean("PrefDoukiNow", true)
                .putBoolean("PrefDoukiCancel", true)
                .putInt("PrefDoukiPID", android.os.Process.myPid() + 1)
                .commit();

        // PrefDoukiPID is myPid() + 1, which cannot match the running process, so the flags belong
        // to another process.
        Robolectric.buildActivity(GoogleFitSettingActivityTypeSelect.class).setup();

        // The default of true means a removed key would read as true and fail, so these checks
        // pass only if the flags were stored as false.
        assertFalse(prefs.getBoolean("PrefDoukiNow", true));
        assertFalse(prefs.getBoolean("PrefDoukiCancel", true));
    }
}
