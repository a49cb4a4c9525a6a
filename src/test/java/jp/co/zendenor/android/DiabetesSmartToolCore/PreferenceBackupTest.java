/*
 * Round-trips app settings through PreferenceBackup. A login that holds several punctuation
 * characters, an integer and a boolean go into the default shared preferences. Then
 * exportPreferences runs before saveSettings, so the file holds them next to the database
 * versions. Next the preferences are wiped and an unrelated key is added. Parsing the file and
 * restoring must return the exact values and drop that new key.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceBackupTest {

    @Test
    public void backupConfigRestoresVersionsAndPreferencesWithSeparatorCharacters() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // the login holds every character the file format splits on
        prefs.edit().putString("prefeSMBGLoginID", "a:b;c,d=e").putInt("PrefTempTaniKbn", 1)
                .putBoolean("PrefDalvarenAutoDoukiFlg", true).commit();

        PreferenceBackup backup = new PreferenceBackup();
        backup.setMainDbVersion(51);
        backup.setMetaDbVersion(7);
        backup.setDataSaveKbn(2);
        backup.exportPreferences(context);
        backup.saveSettings(context, "backup_config.dat");

        // The added key is not in the backup, so its absence after restoring shows the restore
        // replaces the preferences rather than merging into them.
        prefs.edit().clear().putString("PrefAddedLater", "x").commit();

        PreferenceBackup restored = new PreferenceBackup();
        // parseSettings returns true when the file could be read back.
        assertTrue(restored.parseSettings(context, "backup_config.dat"));
        assertEquals(51, restored.getMainDbVersion());
        assertEquals(7, restored.getMetaDbVersion());
        restored.restorePreferences(context);

        assertEquals("a:b;c,d=e", prefs.getString("prefeSMBGLoginID", ""));
        // getTempUnitKbn reads the preferences through AppState, which needs the context set
        // first.
        AppState.appContext = context;
        assertEquals(1, AppState.getTempUnitKbn());
        assertTrue(prefs.getBoolean("PrefDalvarenAutoDoukiFlg", false));
        assertFalse(prefs.contains("PrefAddedLater"));
    }
}
