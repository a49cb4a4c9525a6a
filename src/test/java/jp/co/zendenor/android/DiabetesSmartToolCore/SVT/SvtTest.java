/*
 * Tests the clinic terminal screens against an in-process LocalServer whose SvtService records
 * every upload. setUp points the static `UploadDataEncoder.serverPort` at that server, stores a
 * user ID and terminal address in default preferences, and turns Wi-Fi on. tearDown puts the port
 * back because it is static and outlives the test. A test saves records, opens a screen and clicks
 * send. confirmAndWait then accepts the confirmation and returns the result alert's message.
 * Outcomes are read from the recorded uploads and from the DALVAREN_SEND column of the records.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SVT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import app.db.MealRecord;
import app.upload.UploadDataEncoder;
import com.sun.net.httpserver.HttpServer;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.LocalCloud;
import localserver.LocalServer;
import localserver.SvtService;

/**
 * The clinic terminal (SVT) screens: the terminal is the local replacement server's SVT service,
 * reached through the terminal address setting; Wi-Fi is Robolectric's Wi-Fi shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class SvtTest {

    private Context context;
    private LocalServer server;
    private SvtService terminal;
    /**
     * Static port value from before the test, restored in tearDown so later tests do not talk to a
     * stopped server.
     */
    private String oldPort;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        AppState.openDatabases(context);
        app.sync.DbHelper.resetInstance();
        // Port 0 lets the system choose a free port. The chosen port is then read back through
        // `server.port()`.
        server = new LocalServer(0);
        terminal = server.service(SvtService.class);
        oldPort = UploadDataEncoder.serverPort;
        UploadDataEncoder.serverPort = String.valueOf(server.port());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("svt_pref1_edt_user_id", "P001")
                .putString("svt_pref1_edt_user_ip", "127.0.0.1").commit();
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    @After
    public void tearDown() {
        // The server is stopped first, then the shared port is restored.
        server.stop();
        UploadDataEncoder.serverPort = oldPort;
    }

    /**
     * Builds the screen with an explicit component in the app's package, run through create, start
     * and resume.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(AppConstants.packageName, screen.getName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the newest dialog only if it is a showing AlertDialog and not a ProgressDialog;
     * otherwise it returns null. ProgressDialog extends AlertDialog, so it has to be excluded
     * explicitly for polling to skip progress spinners.
     */
    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Confirms the send and waits for its result. */
    private static String confirmAndWait() throws InterruptedException {
        // Precondition: a confirmation alert is showing, otherwise this throws. The wait ends when
        // a different showing alert, compared by identity, has replaced it.
        AlertDialog confirm = latestAlert();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalCloud.waitFor(() -> latestAlert() != null && latestAlert() != confirm);
        return shadowOf(latestAlert()).getMessage().toString();
    }

    /**
     * Reads DALVAREN_SEND of the first row with this glucose value. If no row matches, `getString`
     * fails because `moveToFirst` found nothing. The cursor is closed by try-with-resources.
     */
    private static String sendFlag(int glucose) {
        try (Cursor c = AppState.mainDb.rawQuery("SELECT DALVAREN_SEND FROM T_SMBG_DT WHERE GLUCOSE = ?", new String[]{String.valueOf(glucose)})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void unsentReadingsGoToTheTerminalBetweenItsStartAndEnd() throws Exception {
        LocalCloud.saveGlucose(2024, 5, 1, 123);
        SendMisou screen = open(SendMisou.class);
        // The expected text has two spaces before "records".
        assertEquals("1  records", ((TextView) screen.findViewById(ViewIds.gluCount)).getText().toString());

        screen.findViewById(ViewIds.sendButton).performClick();
        assertEquals("Sending is complete.", confirmAndWait());

        List<SvtService.Upload> uploads = terminal.uploads();
        // The three uploads are a start call with status 0, a data call with mode 0 carrying the
        // patient ID and the reading, and an end call with status 1.
        assertEquals(3, uploads.size());
        assertEquals(0, uploads.get(0).status);
        assertEquals(0, uploads.get(1).mode);
        assertEquals("P001", uploads.get(1).patientId);
        assertTrue(uploads.get(1).data, uploads.get(1).data.contains(",,123,,"));
        assertEquals(1, uploads.get(2).status);
        // sent to the terminal: the tens digit of the send flag
        assertEquals("10", sendFlag(123));
    }

    @Test
    public void thePeriodsReadingsGoToTheTerminal() throws Exception {
        // Today's reading falls inside the screen's period and the 2001 reading does not. So only
        // 131 is marked "10", while 99 keeps "0".
        Calendar today = Calendar.getInstance();
        LocalCloud.saveGlucose(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE), 131);
        LocalCloud.saveGlucose(2001, 1, 1, 99);
        SendKikan screen = open(SendKikan.class);

        screen.findViewById(ViewIds.send_button).performClick();
        assertEquals("All records have been sent to the clinic terminal.", confirmAndWait());

        assertTrue(terminal.uploads().get(1).data.contains(",,131,,"));
        assertEquals("10", sendFlag(131));
        assertEquals("0", sendFlag(99));
    }

    @Test
    public void mealsTheTerminalRefusesStayUnsent() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> LocalServer.answer(exchange,
                "1".equals(LocalServer.params(exchange).get("MODE")) ? "NG no=1" : "$$OK';'0"));
        refusing.start();
        // Sends the screen to the refusing server. tearDown still restores the original port.
        UploadDataEncoder.serverPort = String.valueOf(refusing.getAddress().getPort());
        Calendar today = Calendar.getInstance();
        // Five meals dated today, so all of them fall in the send period.
        for (int i = 0; i < 5; i++) {
            MealRecord meal = new MealRecord();
            meal.setYear(today.get(Calendar.YEAR)); meal.setMonth(today.get(Calendar.MONTH) + 1); meal.setDay(today.get(Calendar.DATE));
            meal.setMealType(1); meal.setCalorie(400); meal.setComment(""); meal.setRecipeId("");
            meal.insertRecord(AppState.mainDb);
        }
        SendKikan screen = open(SendKikan.class);

        screen.findViewById(ViewIds.send_button).performClick();
        String result = confirmAndWait();
        // Stopped with no delay once the result has been shown.
        refusing.stop(0);

        // The refusal text reaches the result message, and all five meals keep DALVAREN_SEND 0.
        assertTrue(result, result.contains("no=1"));
        try (Cursor c = AppState.mainDb.rawQuery("SELECT COUNT(*) FROM T_MEAL_DT WHERE DALVAREN_SEND = 0", null)) {
            c.moveToFirst();
            assertEquals(5, c.getInt(0));
        }
    }

    @Test
    public void withoutATerminalAddressTheSubnetsFirstHostIsUsed() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("svt_pref1_edt_user_ip", "").commit();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        SendKikan screen = open(SendKikan.class);

        screen.findViewById(ViewIds.send_button).performClick();
        assertEquals("All records have been sent to the clinic terminal.", confirmAndWait());
        assertEquals("127.0.0.1", UploadDataEncoder.serverHost);
    }

    @Test
    public void terminalSettingsFillTheAddressAndMenuNeedsTheUserId() {
        // Both settings are emptied. Opening PrefActivity then fills the address with the current
        // `serverHost`.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("svt_pref1_edt_user_ip", "")
                .putString("svt_pref1_edt_user_id", "").commit();
        open(PrefActivity.class);
        assertEquals(UploadDataEncoder.serverHost,
                PreferenceManager.getDefaultSharedPreferences(context).getString("svt_pref1_edt_user_ip", ""));

        // Without a user ID, the misou button only shows the alert asking for one. The pref button
        // opens PrefActivity.
        Main menu = open(Main.class);
        menu.findViewById(ViewIds.misouButton).performClick();
        assertEquals("Please set your user ID for the clinic terminal in the terminal settings first.",
                shadowOf(latestAlert()).getMessage().toString());
        menu.findViewById(ViewIds.prefButton).performClick();
        assertEquals(PrefActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accessPointSwitchJoinsTheNetworkAndReachesTheTerminal() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A single WPA2 scan result named CLINIC, plus a connection address, so the screen can
        // find and join the network.
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("CLINIC", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.0.2.20"));
        shadowOf(wifi).setConnectionInfo(info);
        APChangeActivity screen = open(APChangeActivity.class);

        // In custom mode the three text fields are given the network name, the passphrase and the
        // local server's /svt URL.
        screen.findViewById(ViewIds.customModeRadio).performClick();
        ((EditText) screen.findViewById(ViewIds.userIdEdit)).setText("CLINIC");
        ((EditText) screen.findViewById(ViewIds.ipAddressEdit)).setText("pass-1234");
        ((EditText) screen.findViewById(ViewIds.extraEdit)).setText(server.root() + "/svt");
        screen.findViewById(ViewIds.sendButton).performClick();
        TextView step4 = screen.findViewById(ViewIds.statusText4);
        // Connecting runs off the main thread. The test waits for the fourth status line to read
        // Done, after which the alert is titled Connected.
        LocalCloud.waitFor(() -> step4.getText().toString().equals("Done"));

        assertEquals("Done", step4.getText().toString());
        assertEquals("Connected", shadowOf(latestAlert()).getTitle().toString());
    }
}
