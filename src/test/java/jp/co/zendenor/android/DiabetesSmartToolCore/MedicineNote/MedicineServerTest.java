/*
 * Drives the medicine search screen and the QR-import screens end to end against an in-process
 * LocalServer. setUp opens the app databases, starts the server, points the two static server URLs
 * in AppConstants at it and posts two medicine records; tearDown puts the URLs back and stops the
 * server. The search test types a keyword, waits for the result list to fill and checks the picked
 * row's extras. The QR test feeds a scanned code through the capture result, confirms the import
 * and reads the stored row from T_MEDICINE_DT. waitFor lets both tests poll for results that
 * arrive through the main looper.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** The medicine search and the pharmacy QR import, against the medicine server of the local server. */
@RunWith(RobolectricTestRunner.class)
public class MedicineServerTest {
    /**
     * Created fresh in each setUp with port 0 and stopped in tearDown; the port it reports through
     * port() is what goes into the URLs.
     */
    private LocalServer server;
    /**
     * The AppConstants URLs as they were before setUp overwrote them, so tearDown can restore the
     * static fields for later tests.
     */
    private String medicineUrl;
    private String insulinUrl;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        server = new LocalServer(0);
        medicineUrl = AppConstants.medicineGetUrl;
        insulinUrl = AppConstants.insulinGetUrl;
        // These are static fields, so every screen built after this point sends its requests to
        // the local server.
        AppConstants.medicineGetUrl = "http://127.0.0.1:" + server.port() + "/medicine/medicinenames.aspx";
        AppConstants.insulinGetUrl = "http://127.0.0.1:" + server.port() + "/medicine/master/insulinMaster.db";
        // Seeds the server with two medicines as form posts. Only the first contains "metformin",
        // which is why the search expects exactly one match, and its hotcode 1234567 is the one
        // the QR text carries.
        post("sales_name=Metformin+Tab+250mg&maker=Maker+A&hotcode=1234567&insulin_flg=0&yjcode=3962002F1010&pmcode=620000001");
        post("sales_name=Amlodipine+Tab+5mg&maker=Maker+B&hotcode=7654321&insulin_flg=0&yjcode=2171022F1010&pmcode=620000002");
    }

    @After
    public void tearDown() {
        AppConstants.medicineGetUrl = medicineUrl;
        AppConstants.insulinGetUrl = insulinUrl;
        server.stop();
    }

    /**
     * Posts a URL-encoded form to the medicine URL, since setDoOutput turns the request into a
     * POST, and fails the test unless the server answers 200.
     */
    private void post(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.medicineGetUrl).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Polls up to 1000 times at 20 ms, about 20 s, idling the main looper each round so results
     * posted to it reach the views. On a timeout it returns quietly and the next assertion reports
     * the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void keywordSearchListsTheServersMatchesAndHandsThePickBack() throws Exception {
        Intent intent = new Intent().setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineSearchInput");
        MedicineSearchInput search = Robolectric.buildActivity(MedicineSearchInput.class, intent).setup().get();
        ((EditText) search.findViewById(ViewIds.keyword_input)).setText("metformin");
        // The lowercase keyword must still find "Metformin Tab 250mg", as the count of 1 below
        // checks.
        search.BtnSearch_Click(search.findViewById(ViewIds.keyword_input));
        ListView matches = search.findViewById(ViewIds.result_list);
        waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() > 0);

        assertEquals(1, matches.getAdapter().getCount());
        // Clicking position 0 with a null view is enough to fire the list's item listener, which
        // sets RESULT_OK and the picked medicine's extras.
        matches.performItemClick(null, 0, 0);
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The extras are joined with | so one comparison covers the name, the hotcode and the YJ
        // code together.
        assertEquals("Metformin Tab 250mg|1234567|3962002F1010", picked.getStringExtra("MED_SEARCH") + "|"
                + picked.getStringExtra("MED_HOTCODE") + "|" + picked.getStringExtra("MED_YJCODE"));
    }

    @Test
    public void pharmacyQrCodeIsParsedLookedUpAndRegistered() throws Exception {
        Intent intent = new Intent().setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineQRInput");
        MedicineQRInput reader = Robolectric.buildActivity(MedicineQRInput.class, intent).setup().get();
        // Setting up the reader already starts the scanner for a result; keeping that intent lets
        // receiveResult answer the same request.
        Intent scan = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeCaptureActivity.class.getName(), scan.getComponent().getClassName());

        // the scanner (the camera is the host) hands the code back as the library's result intent
        String text = "JAHISTC07,1\r\n5,20250301,1\r\n201,1,Metformin Tab 250mg,2,TAB,6,1234567,1\r\n301,1,After each meal,14,DAY,1\r\n";
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        raw[0] = 0x40;
        // Builds the result intent the capture library returns from a scan, carrying the text as a
        // QR_CODE result.
        Intent scanned = CaptureManager.resultIntent(new BarcodeResult(new Result(text, raw, null, BarcodeFormat.QR_CODE), null), null);
        shadowOf(reader).receiveResult(scan, Activity.RESULT_OK, scanned);

        // After the scan result, the reader starts the result screen, which is then built from
        // that very intent.
        Intent next = shadowOf(reader).getNextStartedActivity();
        QRLoadResult result = Robolectric.buildActivity(QRLoadResult.class, next).setup().get();
        // The input button asks for confirmation first; clicking the positive button of the latest
        // dialog commits the import.
        result.BtnInput_Click(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the table until a row exists instead of reading it straight after the click.
        waitFor(() -> count() > 0);

        Cursor c = AppState.mainDb.rawQuery("SELECT MEDICINE_NAME, DAILY_DOSE, DOSING_PERIOD, TANI_NAME, YJ_CODE, PM_CODE FROM T_MEDICINE_DT", null);
        c.moveToFirst();
        // DAILY_DOSE 2 and period 14 come from the QR text, while the YJ and PM codes appear only
        // in the record posted for hotcode 1234567. The row therefore shows that the server lookup
        // took place.
        assertEquals("Metformin Tab 250mg|2.0|14|TAB|3962002F1010|620000001", c.getString(0) + "|" + c.getDouble(1) + "|"
                + c.getInt(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5));
        c.close();
    }

    /**
     * Counts the rows in T_MEDICINE_DT with a fresh query on each call, so waitFor sees the insert
     * as soon as it lands.
     */
    private static int count() {
        Cursor c = AppState.mainDb.rawQuery("SELECT COUNT(*) FROM T_MEDICINE_DT", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
