/*
 * Tests SettingActivityType's radio rows against the PrefActivitySettingType preference, where the
 * default of -1 in reads marks an absent value. Without a cloud account, the cloud row is gone and
 * the mtkt02 row is enabled only while the app type, value 1, is chosen. With a LocalCloud account
 * of type 2, the screen takes that value once loading and a notice have passed. Choosing none then
 * writes 0 both locally and to the account.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.LocalCloud;
import localserver.CloudService;

/** SettingActivityType, the older activity-data screen that nothing opens: its radio rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTypeTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        assertTrue(AppState.openDatabases(context));
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Casts the found view to RadioButton through the generic `findViewById`; it throws if the id
     * belongs to another view type.
     */
    private static RadioButton row(SettingActivityType screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void withoutACloudAccountEachRowIsSavedHere() {
        SettingActivityType screen = Robolectric.buildActivity(SettingActivityType.class).setup().get();
        assertEquals(View.GONE, row(screen, ViewIds.rdo_activity_type_cloud).getVisibility());
        assertFalse(row(screen, ViewIds.rdo_activity_appli_mtkt02).isEnabled());

        row(screen, ViewIds.rdo_activity_type_appli).performClick();
        // Choosing app stores 1 and enables the mtkt02 row. Choosing none stores 0 and disables it
        // again.
        assertEquals(1, prefs.getInt("PrefActivitySettingType", -1));
        assertTrue(row(screen, ViewIds.rdo_activity_appli_mtkt02).isEnabled());

        row(screen, ViewIds.rdo_activity_type_no).performClick();
        assertEquals(0, prefs.getInt("PrefActivitySettingType", -1));
        assertFalse(row(screen, ViewIds.rdo_activity_appli_mtkt02).isEnabled());
    }

    @Test
    public void theCloudsSettingIsTakenAndTurningItOffTellsTheCloud() throws Exception {
        // The static URL is saved, redirected to the local cloud, and restored in finally even
        // when an assertion fails.
        String setUrl = AppConstants.setActivitySettingUrl;
        try (LocalCloud local = new LocalCloud()) {
            AppConstants.setActivitySettingUrl = UrlConfig.getServerUrl("dalvaRen_SET_ACTIVITY_SETTING_URL", true);
            CloudService.Account account = local.cloud.account(LocalCloud.ID);
            // Set before the screen is built, so the load it starts reads type 2.
            account.activityType = 2;

            SettingActivityType screen = Robolectric.buildActivity(SettingActivityType.class).setup().get();
            // The test waits until the newest alert is no longer a progress dialog, meaning the
            // cloud load has finished and its notice is showing.
            LocalCloud.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(row(screen, ViewIds.rdo_activity_type_cloud).isChecked());
            assertEquals(2, prefs.getInt("PrefActivitySettingType", -1));

            row(screen, ViewIds.rdo_activity_type_no).performClick();
            // The change reaches the cloud off the main thread, so the test waits for the
            // preference to reach 0 before checking the account.
            LocalCloud.waitFor(() -> prefs.getInt("PrefActivitySettingType", -1) == 0);
            assertEquals(0, prefs.getInt("PrefActivitySettingType", -1));
            assertEquals(0, account.activityType);
        } finally {
            AppConstants.setActivitySettingUrl = setUrl;
        }
    }
}
