/*
 * Tests SettingActivityTypeSelect opened as SettingMain opens it: service number 7 is stored in
 * preferences and the intent carries a LoginURL extra. One test picks the second graph mode and
 * checks both preference keys and the label. The other checks that the service row refuses without
 * stored cloud login preferences, and with them opens a VIEW intent to the login URL with a ucd
 * query.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** SettingActivityTypeSelect as SettingMain opens it for a linked activity service. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTypeSelectTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        assertTrue(AppState.openDatabases(context));
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The TANITA row of SettingMain: service 7 is stored, then the screen opens with the link URL. */
    private SettingActivityTypeSelect open() {
        // Stored before the activity is built, so its creation already reads service 7.
        prefs.edit().putInt("ActivityWalkmeterSetting", 7).commit();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("LoginURL", "https://login.example/set");
        intent.setClassName(AppConstants.packageName, SettingActivityTypeSelect.class.getName());
        return Robolectric.buildActivity(SettingActivityTypeSelect.class, intent).setup().get();
    }

    @Test
    public void graphModeChoiceIsSavedAndShown() {
        SettingActivityTypeSelect screen = open();
        TextView mode = screen.findViewById(ViewIds.graphModeText);
        assertEquals(screen.getString(StringIds.activityGraphModeFirst), mode.getText().toString());

        screen.findViewById(ViewIds.graphModeLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item index 1 is the second mode. After confirming, PrefActivityDisp2 and
        // PrefActivityDisp both hold 1.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the dialog's button so that the label update can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, prefs.getInt("PrefActivityDisp2", 0));
        assertEquals(1, prefs.getInt("PrefActivityDisp", 0));
        assertEquals(screen.getString(StringIds.activityGraphModeSecond), mode.getText().toString());
    }

    @Test
    public void serviceRowOpensTheLinkPageOnlyWithACloudLogin() {
        SettingActivityTypeSelect screen = open();
        // With no login ID or password stored, the click only shows the login-required alert.
        screen.findViewById(ViewIds.thirdTypeLayout).performClick();
        assertEquals(screen.getString(StringIds.loginRequiredTitle),
                String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle()));

        // Once both login preferences exist, the same click starts ACTION_VIEW on the LoginURL
        // followed by "?ucd=".
        prefs.edit().putString("prefeSMBGLoginID", "user1").putString("prefeSMBGLoginPassword", "pw1").commit();
        screen.findViewById(ViewIds.thirdTypeLayout).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://login.example/set?ucd="));
    }
}
