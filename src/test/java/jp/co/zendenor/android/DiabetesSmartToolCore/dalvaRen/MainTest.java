/*
 * Checks the menu's reaction when the user comes back from the cloud settings with automatic sync
 * newly turned on. The test opens CloudSettingActivity through Button_Click on the cloud-setting
 * layout and sets "PrefDalvarenAutoDoukiFlg" as that screen would. It then hands the menu a result
 * for the same intent. The menu is expected to show a dialog titled with the auto-sync title
 * string and to set "PrefDouki".
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void autoSyncTurnedOnInCloudSettingsIsAnnouncedAndArmed() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Both flags start false, so the dialog and the "PrefDouki" change can only follow from
        // the returning result.
        prefs.edit().putString("prefeSMBGLoginID", "cloud-user").putString("prefeSMBGLoginPassword", "secret-1")
                .putInt("prefeSMBGAuth", 2).putBoolean("PrefDalvarenAutoDoukiFlg", false)
                .putBoolean("PrefDouki", false).commit();

        Main menu = Robolectric.buildActivity(Main.class).setup().get();
        menu.Button_Click(menu.findViewById(ViewIds.cloudSettingLayout));
        // The intent recorded by startActivityForResult is kept and passed back below, so
        // receiveResult answers that same request.
        Intent opened = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(CloudSettingActivity.class.getName(), opened.getComponent().getClassName());

        // the user turns automatic sync on in the cloud settings and comes back
        prefs.edit().putBoolean("PrefDalvarenAutoDoukiFlg", true).commit();
        // Result code 0 with no data intent; only the preference changed just above differs from
        // the state when the screen was opened.
        shadowOf(menu).receiveResult(opened, 0, null);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(StringIds.autoSyncTitle), shadowOf(notice).getTitle().toString());
        // the sync alarm is armed from now on
        assertTrue(prefs.getBoolean("PrefDouki", false));
    }
}
