/*
 * Drives the demo data screen end to end against a local server and checks what ends up in the
 * app's main database. setUp builds two SQLite files in a cache folder: a main file with a reading
 * ten days old, and a copy of the app's walk database. serve then loads both into the server's
 * file service, so it must run only after both files are written. Each test points the screen at
 * the server, clicks start, waits for the result dialog and queries the main database. The default
 * HTTPS socket factory and both demo addresses are process-wide statics; setUp replaces them and
 * tearDown puts them back for later tests.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;


import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import app.db.SmbgRecord;
import app.db.SubOpenHelper;
import localserver.FileService;
import localserver.LocalServer;

/**
 * DemoDataInputActvity against the local replacement server over HTTPS on 127.0.0.1 (with a
 * certificate made for the run) and over HTTP as the debug server, which serves the dummy databases that the screen downloads and swaps in.
 */
@RunWith(RobolectricTestRunner.class)
// The JDK's own TLS talks to the local HTTPS server; Conscrypt's EC parameters break its handshake setup.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DemoDataInputTest {

    private Context context;
    private LocalServer server;
    /**
     * Folder in the app cache where the served database files are built before serve reads their
     * bytes.
     */
    private File served;
    /**
     * Values saved before setUp replaces the JVM-wide socket factory and the demo addresses;
     * tearDown restores all three from these.
     */
    private SSLSocketFactory oldFactory;
    private String oldDemoUrl, oldDemoWalkUrl;

    /**
     * Runs the JDK's keytool to make a new RSA key pair and self-signed certificate for 127.0.0.1.
     * It then builds one TLS context from that keystore for both key and trust managers, so the
     * context presents the certificate as a server and trusts it as a client. The IP subject
     * alternative name is what lets the hostname check pass for 127.0.0.1.
     */
    private static SSLContext selfSignedContext(File dir) throws Exception {
        File store = new File(dir, "demo.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "demo", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        // Drains keytool's merged output before waiting, so a full output pipe cannot block the
        // process and hang waitFor.
        keytool.getInputStream().readAllBytes();
        // A non-zero exit means no usable keystore was written; failing here is clearer than a
        // load error on the next lines.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(keys, "changeit".toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tm.init(keys);
        // Names the SunJSSE provider explicitly, in line with the class-level choice to keep
        // Conscrypt out of the handshake.
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        return ssl;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        // The copy of WalkMeter.db further down reads it from the app's database path, so the
        // databases are opened and initialised first.
        assertTrue(AppState.openDatabases(context));
        app.storage.DatabaseHelper.resetInstance();
        AppState.initAllDatabases(context);

        served = new File(context.getCacheDir(), "demo-server");
        served.mkdirs();
        SSLContext ssl = selfSignedContext(served);
        // the local replacement server over HTTPS, as the demo addresses are by default
        server = new LocalServer(0, ssl);
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Replaces the JVM-wide default so HttpsURLConnection calls made by the screen trust the
        // certificate made above without any change to app code.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        oldDemoUrl = AppConstants.demoUrl;
        oldDemoWalkUrl = AppConstants.demoWalkUrl;
        // Both addresses point at the server's /files/ folder, so the main and walk files come
        // from one place and differ only by name.
        AppConstants.demoUrl = AppConstants.demoWalkUrl = server.root() + "/files/";
        // The demo main database: one reading ten days old, one Libre reading and one medicine.
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
        // The file is created in the served folder rather than in the app's own database folder,
        // so it exists only to be served.
        SubOpenHelper helper = new SubOpenHelper(context, "dummyData.db", 51, served.getPath() + "/");
        SQLiteDatabase demo = helper.getWritableDatabase();
        SmbgRecord reading = new SmbgRecord();
        reading.setYear(tenDaysAgo.get(Calendar.YEAR));
        // Calendar months start at 0 while the record stores them from 1, hence the +1; the first
        // test undoes this when reading the row back.
        reading.setMonth(tenDaysAgo.get(Calendar.MONTH) + 1);
        reading.setDay(tenDaysAgo.get(Calendar.DAY_OF_MONTH));
        // The reading is at 23:59 ten days ago; the first test expects the screen to move it to a
        // time less than a day after now.
        reading.setMeasHour(23);
        reading.setMeasMinute(59);
        reading.setGlucose(151);
        reading.insertRecord(demo);
        demo.execSQL("INSERT INTO T_SMBG_LIBRE_DT (MEAS_YEAR, MEAS_MONTH, MEAS_DAY, MEAS_HOUR, MEAS_MINUTE, GLUCOSE) VALUES (2020, 1, 1, 0, 0, 99)");
        demo.execSQL("INSERT INTO T_MEDICINE_DT (START_DATE, SYNC_ENT_DATETIME) VALUES ('20200101', '20200101000000000')");
        helper.close();
        // The demo walk database: a copy of an empty one.
        app.sync.DbHelper.closeAll();
        // Files.copy without options throws if dummyWalkData.db already exists in the served
        // folder.
        Files.copy(context.getDatabasePath("WalkMeter.db").toPath(), new File(served, "dummyWalkData.db").toPath());
        serve(server);
    }

    /**
     * Reads both built files and stores their bytes in the given server's file service under the
     * same names. The third test reuses it for the plain HTTP server, so both servers serve the
     * same bytes.
     */
    private void serve(LocalServer to) throws Exception {
        FileService files = to.service(FileService.class);
        for (String name : new String[]{"dummyData.db", "dummyWalkData.db"}) {
            files.put(name, Files.readAllBytes(new File(served, name).toPath()));
        }
    }

    /** Opens the demo data screen as the hidden settings row does, starts it and waits for its result. */
    private void loadDemoData() throws Exception {
        loadDemoData(StringIds.demoDoneTitle);
    }

    /**
     * Clicks start, then polls up to 1200 times, 50 ms apart (about a minute), idling the main
     * looper each round so that work posted to it runs. The title must equal resultTitle, and the
     * dialog's message becomes the failure text so a wrong result shows why.
     */
    private void loadDemoData(int resultTitle) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName, DemoDataInputActvity.class.getName());
        DemoDataInputActvity screen = Robolectric.buildActivity(DemoDataInputActvity.class, intent).setup().get();
        screen.findViewById(ViewIds.demoStartButton).performClick();
        String done = screen.getString(resultTitle);
        Dialog latest = null;
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latest = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so it is excluded; otherwise the wait would end
            // while the load is still showing progress.
            if (latest instanceof AlertDialog && !(latest instanceof ProgressDialog)) break;
            Thread.sleep(50);
        }
        assertTrue(latest instanceof AlertDialog && !(latest instanceof ProgressDialog));
        assertEquals(shadowOf((AlertDialog) latest).getMessage() + "", done, String.valueOf(shadowOf((AlertDialog) latest).getTitle()));
    }

    @After
    public void tearDown() {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        AppConstants.demoUrl = oldDemoUrl;
        AppConstants.demoWalkUrl = oldDemoWalkUrl;
    }

    @Test
    public void demoDataReplacesTheRecordsAndEndsTheReadingsNow() throws Exception {
        // The user's own reading has glucose 152, so the single row left afterwards can only be
        // the demo's 151 reading.
        SmbgRecord own = new SmbgRecord();
        own.setYear(2024); own.setMonth(1); own.setDay(1); own.setGlucose(152);
        own.insertRecord(AppState.mainDb);
        loadDemoData();

        Cursor c = AppState.mainDb.rawQuery("SELECT MEAS_YEAR, MEAS_MONTH, MEAS_DAY, MEAS_HOUR, MEAS_MINUTE FROM T_SMBG_DT", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Rebuilds the stored time; the month is stored from 1 and Calendar expects 0-based, hence
        // -1. set leaves the seconds of the current time, which shifts the result by under a
        // minute.
        Calendar shifted = Calendar.getInstance();
        shifted.set(c.getInt(0), c.getInt(1) - 1, c.getInt(2), c.getInt(3), c.getInt(4));
        c.close();
        long ahead = shifted.getTimeInMillis() - System.currentTimeMillis();
        // For example, a reading moved to 23:59 today at a current time of 15:00 gives about 9
        // hours ahead, inside the 0 to 24 hour window.
        assertTrue("the newest reading moves to within a day after now: " + ahead, ahead > 0 && ahead < 24L * 3600 * 1000);
        c = AppState.mainDb.rawQuery("SELECT ID FROM T_SMBG_DT WHERE GLUCOSE = 151", null);
        assertEquals(1, c.getCount());
        c.close();
        // The downloaded copies are removed once swapped in.
        assertTrue(!new File(context.getExternalFilesDir(null), AppConstants.getAppName() + "/dummyData.db").exists());
    }

    @Test
    public void aMissingMainDemoFileFailsTheLoad() throws Exception {
        // the walk file is found, the main one is not
        AppConstants.demoUrl = server.root() + "/files/none/";
        // Expects the error title instead of the done title; the helper still fails if no plain
        // alert appears within its wait.
        loadDemoData(StringIds.demoErrorTitle);
    }

    @Test
    public void demoDataLoadsOverHttpFromTheDebugServerSetByHand() throws Exception {
        // the README's by-hand steps: the debug server and 127.0.0.1:PORT/smart/ as the server URL
        LocalServer debug = new LocalServer(0);
        serve(debug);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName, SettingDemoServerSelect.class.getName());
        SettingDemoServerSelect select = Robolectric.buildActivity(SettingDemoServerSelect.class, intent).setup().get();
        try {
            select.findViewById(ViewIds.KC).performClick();
            // The debug server's base address goes into the screen's text field between the two
            // clicks.
            select.<EditText>findViewById(ViewIds.s6).setText(debug.base());
            select.findViewById(ViewIds.U3).performClick();
            loadDemoData();
            Cursor c = AppState.mainDb.rawQuery("SELECT ID FROM T_SMBG_DT WHERE GLUCOSE = 151", null);
            assertEquals(1, c.getCount());
            c.close();
        } finally {
            debug.stop();
            // back to the production server without a server URL, for the tests after this one
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(UrlConfig.DEMO_URL_PREF_KEY).commit();
            select.findViewById(ViewIds.LC).performClick();
        }
    }
}
