/*
 * Exercises the cloud login screen IDEntry against the real preference store and meta database.
 * setUp points the static AppState at the Robolectric application and opens its databases, so the
 * screen and MetaSetting read the same storage. One test expects saving to trim the login, store
 * both values and reset the stored cloud device id to 0. The other expects a blank password to
 * leave the saved one unchanged.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.MetaSetting;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class IDEntryTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // AppState is static, so it must be set before any screen or record touches a database.
        AppState.appContext = app;
        AppState.openDatabases(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void savedLoginIsStoredAndTheDeviceIdCleared() {
        MetaSetting meta = new MetaSetting();
        meta.loadFromDb();
        // A non-zero id is stored first, so the later check for 0 proves the save reset it rather
        // than the field defaulting to 0.
        meta.setDeviceId(42);
        meta.update(AppState.metaDb);
        prefs.edit().putString("prefeSMBGLoginID", "old-id").putString("prefeSMBGLoginPassword", "old-pw").commit();

        // opened by class name, as the cloud menu does
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
                "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.IDEntry");
        // setup() runs create, start and resume, so the fields are filled from the preferences by
        // the time they are read.
        IDEntry screen = Robolectric.buildActivity(IDEntry.class, intent).setup().get();
        assertEquals("old-id", ((TextView) screen.findViewById(ViewIds.loginIdText)).getText().toString());

        ((TextView) screen.findViewById(ViewIds.loginIdText)).setText(" new-id ");
        ((TextView) screen.findViewById(ViewIds.passwordText)).setText("new-pw");
        screen.findViewById(ViewIds.saveButton).performClick();
        // Runs anything the click posted to the main looper before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        // trimmed, and the cloud device id starts again from 0 for the new account
        assertEquals("new-id", prefs.getString("prefeSMBGLoginID", ""));
        assertEquals("new-pw", prefs.getString("prefeSMBGLoginPassword", ""));
        MetaSetting stored = new MetaSetting();
        stored.loadFromDb();
        assertEquals(0, stored.getDeviceId());
    }

    @Test
    public void emptyPasswordIsRefused() {
        prefs.edit().putString("prefeSMBGLoginID", "old-id").putString("prefeSMBGLoginPassword", "old-pw").commit();
        // Built without an explicit intent, unlike the first test.
        IDEntry screen = Robolectric.buildActivity(IDEntry.class).setup().get();

        ((TextView) screen.findViewById(ViewIds.passwordText)).setText("  ");
        // The password is two spaces only; the save is expected to treat it as empty, so "old-pw"
        // must stay stored.
        screen.findViewById(ViewIds.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("old-pw", prefs.getString("prefeSMBGLoginPassword", ""));
    }
}
