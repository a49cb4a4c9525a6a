/*
 * Tests the cloud login settings screen against a LocalCloud that is started before and closed
 * after each test. Each case seeds default preferences, opens the screen by class name and finds
 * its preference fragment. The login cases then set the password preference, which starts the
 * account check, and poll until the progress dialog closes. Results are read back from
 * "prefeSMBGAuth", "prefeSMBGConsent", the password and the ID summary. One case runs the consent
 * screen and feeds its result back to the settings activity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;


import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.EditIdTextPreference;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.EditPasswdTextPreference;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingActivityTest {

    /**
     * The account the local cloud knows, so a login with these values can succeed.
     */
    private static final String ACCOUNT_ID = LocalCloud.ID;
    private static final String ACCOUNT_PW = LocalCloud.PW;

    private SharedPreferences prefs;
    private LocalCloud local;

    @Before
    public void setUp() throws Exception {
        // the local replacement server, with the app's cloud server setting pointed at it
        local = new LocalCloud();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        local.close();
    }

    /** Opens the screen by class name, as MainSMBG and SettingMain do. */
    private PreferenceFragmentCompat openCloudSettings() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.CloudSettingActivity");
        CloudSettingActivity screen = Robolectric.buildActivity(CloudSettingActivity.class, intent).setup().get();
        // Idling runs the work posted during setup before the fragment in rootLayout is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(ViewIds.rootLayout);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // up to 45 s: a send that cannot connect tries five times, 6 s apart
        for (int i = 0; i < 2250 && !done.getAsBoolean(); i++) {
            // On timeout the loop just stops; the assertions after it report the failure.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private PreferenceFragmentCompat typePassword(String password) throws InterruptedException {
        // Starts from a known state: the ID set, the password empty, not authenticated and no
        // consent, so only the password typed next decides the outcome.
        prefs.edit().putString("prefeSMBGLoginID", ACCOUNT_ID).putString("prefeSMBGLoginPassword", "")
                .putInt("prefeSMBGAuth", 0).putBoolean("prefeSMBGConsent", false).commit();
        PreferenceFragmentCompat settings = openCloudSettings();
        ((EditPasswdTextPreference) settings.findPreference("prefeSMBGLoginPassword")).setText(password);
        // the check runs on its own thread; its answer closes the progress dialog
        waitFor(() -> !CloudSettingActivity.progressDialog.isShowing());
        return settings;
    }

    @Test
    public void screenShowsTheSavedLogin() {
        prefs.edit().putString("prefeSMBGLoginID", ACCOUNT_ID).putString("prefeSMBGLoginPassword", ACCOUNT_PW)
                .putInt("prefeSMBGAuth", 2).putBoolean("PrefActivityWalkmeterSettingCloudCheck", true).commit();

        PreferenceFragmentCompat settings = openCloudSettings();

        EditIdTextPreference id = settings.findPreference("prefeSMBGLoginID");
        EditPasswdTextPreference password = settings.findPreference("prefeSMBGLoginPassword");
        // The ID summary is the ID, two spaces and the state in full-width parentheses.
        assertEquals(ACCOUNT_ID + "  （authenticated）", id.getSummary().toString());
        // the password is shown masked, one star a character
        assertEquals("********  （authenticated）", password.getSummary().toString());
        // "prefeSMBGAuth" holds 2 for authenticated, 1 for a failed check and 0 for not
        // authenticated, as the cases in this class assert. The eight stars above match only if
        // LocalCloud.PW has eight characters.
        assertEquals(2, prefs.getInt("prefeSMBGAuth", 0));
    }

    @Test
    public void loginWithTheRightPasswordAuthenticates() throws Exception {
        PreferenceFragmentCompat settings = typePassword(ACCOUNT_PW);

        assertEquals(2, prefs.getInt("prefeSMBGAuth", 0));
        // A successful check also records consent.
        assertTrue(prefs.getBoolean("prefeSMBGConsent", false));
        assertEquals(ACCOUNT_ID + "  （authenticated）", settings.findPreference("prefeSMBGLoginID").getSummary().toString());
        // once authenticated, the activity-meter setting is fetched from the cloud
        waitFor(() -> prefs.getBoolean("PrefActivityWalkmeterSettingCloudCheck", false));
        // Asserted again because waitFor never fails on its own.
        assertTrue(prefs.getBoolean("PrefActivityWalkmeterSettingCloudCheck", false));
    }

    @Test
    public void loginWithAWrongPasswordIsMarkedFailed() throws Exception {
        PreferenceFragmentCompat settings = typePassword("wrong-pw");

        assertEquals(1, prefs.getInt("prefeSMBGAuth", 0));
        assertEquals(ACCOUNT_ID + "  （authentication failed）", settings.findPreference("prefeSMBGLoginID").getSummary().toString());
    }

    @Test
    public void unreachableCloudClearsThePassword() throws Exception {
        // The server is stopped before the password is typed, so the check cannot connect and runs
        // through its retries.
        local.server.stop();

        PreferenceFragmentCompat settings = typePassword(ACCOUNT_PW);

        // a transport failure counts as result 3: not authenticated, password cleared
        assertEquals(0, prefs.getInt("prefeSMBGAuth", -1));
        assertEquals("", prefs.getString("prefeSMBGLoginPassword", null));
        assertEquals("", ((EditPasswdTextPreference) settings.findPreference("prefeSMBGLoginPassword")).getText());
    }

    /**
     * After a successful login the latest dialog is the auto-sync notice; its positive button must
     * tick the check box and store the preference.
     */
    @Test
    public void autoSyncNoticeTurnsAutoSyncOn() throws Exception {
        PreferenceFragmentCompat settings = typePassword(ACCOUNT_PW);

        android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) notice).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((CheckBoxPreference) settings.findPreference("PrefDalvarenAutoDoukiFlg")).isChecked());
        assertTrue(prefs.getBoolean("PrefDalvarenAutoDoukiFlg", false));
    }

    @Test
    public void termsAcceptedInUserConsentAuthenticate() throws Exception {
        // Marks the account as not having accepted the member terms, which is what sends the check
        // to the consent screen.
        local.cloud.account(ACCOUNT_ID).consented = false;

        PreferenceFragmentCompat settings = typePassword(ACCOUNT_PW);

        // result 0: the member terms screen opens, nothing is authenticated yet
        Intent next = shadowOf(settings.requireActivity()).getNextStartedActivity();
        assertEquals(UserConsent.class.getName(), next.getComponent().getClassName());
        assertEquals(0, prefs.getInt("prefeSMBGAuth", -1));

        UserConsent consent = Robolectric.buildActivity(UserConsent.class, next).setup().get();
        // UserConsent shows its terms in a dialog; pressing its accept button stores consent
        // before the result is passed back.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.acceptButton).performClick();
        assertTrue(prefs.getBoolean("prefeSMBGConsent", false));
        // Hands the consent screen's result code to the settings activity as the answer to the
        // intent it started, which triggers the second check waited on below.
        shadowOf(settings.requireActivity()).receiveResult(next, shadowOf(consent).getResultCode(), null);
        waitFor(() -> !CloudSettingActivity.progressDialog.isShowing());

        // the check is sent again with the consent and the login is authenticated
        assertEquals(2, prefs.getInt("prefeSMBGAuth", 0));
        assertTrue(local.cloud.account(ACCOUNT_ID).consented);
    }
}
