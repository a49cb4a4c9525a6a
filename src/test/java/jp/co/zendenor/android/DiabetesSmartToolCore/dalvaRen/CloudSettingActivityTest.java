package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.UrlConfig;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.EditIdTextPreference;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.EditPasswdTextPreference;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingActivityTest {

    private static final String ACCOUNT_ID = "cloud-user";
    private static final String ACCOUNT_PW = "secret-1";

    private SharedPreferences prefs;
    private HttpServer server;
    /** Whether the stand-in's account has accepted the member terms. */
    private boolean accountConsented = true;
    private String oldScheme, oldPrefix, oldCheckUrl, oldActivityUrl;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/smart/CheckIDPass2.aspx", this::checkIdPass);
        server.createContext("/smart/GetActivitySetting.aspx", exchange -> answer(exchange, "$$OK';'0"));
        server.start();

        // The app's own server setting: the debug-server switch and the demo server URL, resolved
        // the way SettingDemoServerSelect and AppConstants' static block resolve them.
        oldScheme = AppConstants.osVersion;
        oldPrefix = AppConstants.userAgent;
        oldCheckUrl = AppConstants.checkIdPassUrl2;
        oldActivityUrl = AppConstants.getActivitySettingUrl;
        prefs.edit().putBoolean("PrefDebugCloudServer", true)
                .putString(UrlConfig.DEMO_URL_PREF_KEY, "127.0.0.1:" + server.getAddress().getPort() + "/smart/").commit();
        AppConstants.initialized = prefs.getBoolean("PrefDebugCloudServer", false);
        AppConstants.osVersion = AppState.getScheme();
        AppConstants.userAgent = AppState.getCloudPrefix();
        AppConstants.checkIdPassUrl2 = UrlConfig.getServerUrl("dalvaRen_CHECK_IDPASS_URL2", true);
        AppConstants.getActivitySettingUrl = UrlConfig.getServerUrl("dalvaRen_GET_ACTIVITY_SETTING_URL", true);
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppConstants.initialized = false;
        AppConstants.osVersion = oldScheme;
        AppConstants.userAgent = oldPrefix;
        AppConstants.checkIdPassUrl2 = oldCheckUrl;
        AppConstants.getActivitySettingUrl = oldActivityUrl;
    }

    /** Stand-in for CheckIDPass2: 1 = authenticated, 0 = terms not yet accepted, 2 = wrong ID or password. */
    private void checkIdPass(HttpExchange exchange) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int result;
        if (!ACCOUNT_ID.equals(form.get("USER_ID")) || !ACCOUNT_PW.equals(form.get("USER_PW"))) {
            result = 2;
        } else if (accountConsented || "1".equals(form.get("USER_CONSENT"))) {
            accountConsented = true;
            result = 1;
        } else {
            result = 0;
        }
        answer(exchange, "$$OK';'" + result);
    }

    private static void answer(HttpExchange exchange, String reply) throws java.io.IOException {
        byte[] out = URLEncoder.encode(reply, "UTF-8").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Opens the screen by class name, as MainSMBG and SettingMain do. */
    private PreferenceFragmentCompat openCloudSettings() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.CloudSettingActivity");
        CloudSettingActivity screen = Robolectric.buildActivity(CloudSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(ViewIds.rootLayout);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // up to 45 s: a send that cannot connect tries five times, 6 s apart
        for (int i = 0; i < 2250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private PreferenceFragmentCompat typePassword(String password) throws InterruptedException {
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
        assertEquals(ACCOUNT_ID + "  （authenticated）", id.getSummary().toString());
        // the password is shown masked, one star a character
        assertEquals("********  （authenticated）", password.getSummary().toString());
        assertEquals(2, prefs.getInt("prefeSMBGAuth", 0));
    }

    @Test
    public void loginWithTheRightPasswordAuthenticates() throws Exception {
        PreferenceFragmentCompat settings = typePassword(ACCOUNT_PW);

        assertEquals(2, prefs.getInt("prefeSMBGAuth", 0));
        assertTrue(prefs.getBoolean("prefeSMBGConsent", false));
        assertEquals(ACCOUNT_ID + "  （authenticated）", settings.findPreference("prefeSMBGLoginID").getSummary().toString());
        // once authenticated, the activity-meter setting is fetched from the cloud
        waitFor(() -> prefs.getBoolean("PrefActivityWalkmeterSettingCloudCheck", false));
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
        server.stop(0);

        PreferenceFragmentCompat settings = typePassword(ACCOUNT_PW);

        // a transport failure counts as result 3: not authenticated, password cleared
        assertEquals(0, prefs.getInt("prefeSMBGAuth", -1));
        assertEquals("", prefs.getString("prefeSMBGLoginPassword", null));
        assertEquals("", ((EditPasswdTextPreference) settings.findPreference("prefeSMBGLoginPassword")).getText());
    }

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
        accountConsented = false;

        PreferenceFragmentCompat settings = typePassword(ACCOUNT_PW);

        // result 0: the member terms screen opens, nothing is authenticated yet
        Intent next = shadowOf(settings.requireActivity()).getNextStartedActivity();
        assertEquals(UserConsent.class.getName(), next.getComponent().getClassName());
        assertEquals(0, prefs.getInt("prefeSMBGAuth", -1));

        UserConsent consent = Robolectric.buildActivity(UserConsent.class, next).setup().get();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.acceptButton).performClick();
        assertTrue(prefs.getBoolean("prefeSMBGConsent", false));
        shadowOf(settings.requireActivity()).receiveResult(next, shadowOf(consent).getResultCode(), null);
        waitFor(() -> !CloudSettingActivity.progressDialog.isShowing());

        // the check is sent again with the consent and the login is authenticated
        assertEquals(2, prefs.getInt("prefeSMBGAuth", 0));
        assertTrue(accountConsented);
    }
}
