/*
 * Robolectric tests of the clinical exam feature: results stored or typed in locally are listed by
 * date and graphed, QR codes in two formats are saved, and exam-sheet photos move between the app
 * and a local HTTP server through ImageApiClient and the photo screens. startServer starts a
 * LocalServer, saves the two ApiConfig staging URLs and points them at it, and stores a user id
 * and token in the default shared preferences. tearDown restores the URLs and stops the server
 * only when one was started, so tests that never call startServer leave ApiConfig as they found
 * it. Screens that use the network work off the main thread, so waitFor polls and idles the main
 * looper; follow checks and builds each screen a click starts.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import localserver.HealthRecordService;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.checkup.ApiConfig;
import app.checkup.ImageApiClient;
import app.checkup.RecordItem;
import app.db.Hba1cRecord;
import app.db.ShotInfoRecord;
import app.db.VariousTable;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.QRCodeCaptureActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.MenuListOther;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ClinicalExamTest {
    private Application app;
    private LocalServer server;
    private String cooperations;
    private String healthApi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /** the records and check-up services on 127.0.0.1, as the app's own settings point at them, and a signed-in user */
    private void startServer() throws Exception {
        // Port 0 lets the server choose a free port, which port() then reports.
        server = new LocalServer(0);
        // The current URLs are kept before they are overwritten, so tearDown can put these shared
        // settings back.
        cooperations = ApiConfig.Companion.getStagingCooperationsUrl();
        healthApi = ApiConfig.Companion.getHealthApiStagingUrl();
        ApiConfig.Companion.setStagingCooperationsUrl("http://127.0.0.1:" + server.port() + "/records/cooperations");
        ApiConfig.Companion.setHealthApiStagingUrl("http://127.0.0.1:" + server.port() + "/health");
        // The screens and the client read the user id and token from these preferences; commit
        // writes them before any screen starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SmartOneHealthUserPrefID", "user-1")
                .putString("SmartOneHealthUserPrefToken", "user-token").commit();
    }

    @After
    public void tearDown() {
        // server stays null in tests that never call startServer, and the saved URLs are then
        // unset too.
        if (server != null) {
            ApiConfig.Companion.setStagingCooperationsUrl(cooperations);
            ApiConfig.Companion.setHealthApiStagingUrl(healthApi);
            server.stop();
        }
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog posted by a handler appear before the latest one is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static byte[] jpeg() {
        // A 60 by 40 light grey bitmap compressed at quality 90, giving JPEG bytes for uploads and
        // for the photo tests.
        Bitmap sheet = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        sheet.eraseColor(Color.LTGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sheet.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** the result field of a row of the entry form (row 0 is HbA1c, then the items in order) */
    private static EditText field(Input form, int row) {
        LinearLayout rows = form.findViewById(ViewIds.examInputItems);
        // Child 1 of each row is taken as the EditText; a row laid out differently would fail the
        // cast.
        return (EditText) ((LinearLayout) rows.getChildAt(row)).getChildAt(1);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s; on timeout it returns without failing and the
        // caller's assertion reports it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storedResultsAreListedByDateAndGraphed() {
        // One record dated today with two readings and the current time as its sync key, inserted
        // straight into the main database.
        Calendar now = Calendar.getInstance();
        VariousTable result = new VariousTable();
        result.setYear(now.get(Calendar.YEAR));
        result.setMonth(now.get(Calendar.MONTH) + 1);
        result.setDay(now.get(Calendar.DATE));
        result.setSbp("128");
        result.setBg("110");
        result.setSyncKeyDatetime(AppState.currentTimestamp());
        result.insertRecord(AppState.mainDb);

        MenuListOther other = Robolectric.buildActivity(MenuListOther.class).setup().get();
        other.findViewById(ViewIds.clinicalExam).performClick();
        MainActivity menu = follow(other, MainActivity.class);
        menu.findViewById(ViewIds.layout_menu_clinicexam_edit).performClick();
        ExamDataDisp dates = follow(menu, ExamDataDisp.class);
        // The stored date shows up as one row.
        assertEquals(1, ((ListView) dates.findViewById(ViewIds.lst_meas_data)).getAdapter().getCount());

        menu.findViewById(ViewIds.layout_menu_clinicexam_graph).performClick();
        ExamGraphDisp graphs = follow(menu, ExamGraphDisp.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Idled first so the graph screen is laid out before it is told it has focus.
        graphs.onWindowFocusChanged(true); // the graphs are drawn once the laid-out screen has focus
        Bitmap drawn = ((BitmapDrawable) ((ImageView) graphs.findViewById(ViewIds.P8)).getDrawable()).getBitmap();
        // the reading's point, in the blue of its series as the graph's RGB_565 bitmap holds it
        Bitmap blue = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        blue.eraseColor(app.getColor(ColorIds.J));
        int points = 0;
        // Every pixel is scanned; at least one must carry that colour.
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                if (drawn.getPixel(x, y) == blue.getPixel(0, 0)) points++;
            }
        }
        assertTrue(points > 0);
    }

    @Test
    public void linkGivesTheServersPassCodeAndThenAnAccessToken() throws Exception {
        startServer();
        ExamPstKarteLink link = Robolectric.buildActivity(ExamPstKarteLink.class).setup().get();
        // The status text view is passed in as the clicked view.
        link.btnLink_Click(link.findViewById(ViewIds.statusText));
        // Waits until the link screen, after its worker has fetched a pass code from the server,
        // has started the pass screen for a result.
        waitFor(() -> shadowOf(link).peekNextStartedActivityForResult() != null);
        Intent passIntent = shadowOf(link).getNextStartedActivityForResult().intent;
        // The pass code is the one the local server issues.
        assertEquals("000001", passIntent.getStringExtra("PassCode"));

        ExamPstKartePass pass = Robolectric.buildActivity(ExamPstKartePass.class, passIntent).setup().get();
        assertEquals("000001", ((EditText) pass.findViewById(ViewIds.passCodeEdit)).getText().toString());
        // The pass screen's result is delivered by hand, as a host would return it; the link
        // screen then asks for the access token and finishes.
        pass.BtnBack_Click(null);
        shadowOf(link).receiveResult(passIntent, Activity.RESULT_OK, shadowOf(pass).getResultIntent());
        waitFor(link::isFinishing);
        assertTrue(link.isFinishing());
            // The result extra reads OK once the exchange with the server has gone through.
            assertEquals("OK", shadowOf(link).getResultIntent().getStringExtra("PASS_CODE_RESULT"));
    }

    @Test
    public void scannedCheckupResultsAreSavedForTheirDate() {
        // Camera permission is granted so QRInput starts the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(ViewIds.layout_menu_clinicexam_qr).performClick();
        QRInput reader = follow(menu, QRInput.class);
        // QRInput starts the scanner for a result as soon as it is built.
        Intent scan = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeCaptureActivity.class.getName(), scan.getComponent().getClassName());

        // the scanner (the camera is the host) hands the code back as the library's result intent:
        // the date, systolic and diastolic pressure, glucose, fourteen empty items, HbA1c
        String text = "20240503,128,80,110" + ",".repeat(15) + "6.8";
        Result code = new Result(text, text.getBytes(StandardCharsets.UTF_8), null, BarcodeFormat.QR_CODE);
        // CaptureManager.resultIntent packs the code the way the scanning library returns it, so
        // QRInput reads it as it would a real scan.
        shadowOf(reader).receiveResult(scan, Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(code, null), null));

        // The comma format is saved at once without the entry form; the readings go to
        // VariousTable and HbA1c to Hba1cRecord under the same date.
        assertEquals(app.getString(StringIds.saveCompleteTitle), shadowOf(latestDialog()).getTitle().toString());
        VariousTable saved = new VariousTable();
        assertTrue(saved.loadByDate(2024, 5, 3));
        Hba1cRecord hba1c = new Hba1cRecord();
        assertTrue(hba1c.loadByDate(2024, 5, 3));
        assertEquals("128/80/110/6.8", saved.getSbp() + "/" + saved.getDbp() + "/" + saved.getBg() + "/" + hba1c.getHba1c());
    }

    @Test
    public void scannedCheckupRecordOpensTheEntryFormOnItsDateAndIsSavedThere() {
        Intent start = new Intent().setClassName(app, QRInput.class.getName());
        QRInput reader = Robolectric.buildActivity(QRInput.class, start).setup().get();
        Intent scan = shadowOf(reader).getNextStartedActivityForResult().intent;
        // The JSON format opens the entry form, filled in, instead of saving at once.
        String text = "{\"checkup_date\":\"20240503\",\"hba1c\":\"7.1\",\"sbp\":\"140\"}";
        Result code = new Result(text, text.getBytes(StandardCharsets.UTF_8), null, BarcodeFormat.QR_CODE);
        shadowOf(reader).receiveResult(scan, Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(code, null), null));

        Input form = follow(reader, Input.class);
        assertEquals("2024/05/03", ((TextView) form.findViewById(ViewIds.examInputDate)).getText().toString());
        // Row 0 shows the hba1c value and row 1 the sbp value from the code.
        assertEquals("7.1|140", field(form, 0).getText() + "|" + field(form, 1).getText());
        // Saving with a null view writes the HbA1c record for the scanned date.
        form.BtnSave_Click(null);
        Hba1cRecord hba1c = new Hba1cRecord();
        assertTrue(hba1c.loadByDate(2024, 5, 3));
        assertEquals("7.1", hba1c.getHba1c());
    }

    @Test
    public void enteredResultsAreSavedAndTheirDateOpensThemAgain() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(ViewIds.layout_menu_clinicexam_input).performClick();
        Input form = follow(menu, Input.class);
        field(form, 0).setText("6.9");
        field(form, 1).setText("131");
        // the ECG result is picked from ExpansionInput's fixed choices
        field(form, 17).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        ExpansionInput choices = Robolectric.buildActivity(ExpansionInput.class, pick).setup().get();
        choices.findViewById(ViewIds.option1Button).performClick();
        // The choice comes back through the form's result handling, which fills row 17 with the
        // chosen option's text.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(choices).getResultIntent());
        form.BtnSave_Click(null);
        assertEquals(app.getString(StringIds.saveCompleteTitle), shadowOf(latestDialog()).getTitle().toString());

        menu.findViewById(ViewIds.layout_menu_clinicexam_edit).performClick();
        ExamDataDisp dates = follow(menu, ExamDataDisp.class);
        ((ListView) dates.findViewById(ViewIds.lst_meas_data)).performItemClick(null, 0, 0);
        Input again = follow(dates, Input.class);
        assertEquals("6.9|131|" + app.getString(StringIds.ecgOption1),
                field(again, 0).getText() + "|" + field(again, 1).getText() + "|" + field(again, 17).getText());
    }

    @Test
    public void emptyUserTokenGetsNoAccessToken() throws Exception {
        startServer();
        // An empty user token is answered with NG instead of an access token.
        assertEquals("NG", new ImageApiClient().fetchAccessToken(""));
    }

    @Test
    public void downloadedImageHasTheBytesThatWereSent() throws Exception {
        startServer();
        ImageApiClient client = new ImageApiClient();
        String token = client.fetchAccessToken("user-token");
        byte[] sheet = jpeg();
        // Upload returns an image id, fetchImageUrl turns it into a URL, and the downloaded bytes
        // must equal the sent JPEG exactly.
        String imageId = client.uploadImage(token, "20240503101010000", sheet);
        assertArrayEquals(sheet, client.downloadImage(token, client.fetchImageUrl(token, imageId)));
    }

    @Test
    public void photoListLoadsTheLatestDayBesideAnUnsentShotAndLeavesDeletedShotsOut() {
        // Two sent shots, the older one marked deleted with DELETE_FLG 1.
        AppState.mainDb.execSQL("INSERT INTO T_SHOT_INFO_DT (IMAGE_ID, APP_STATUS, SVR_STATUS, SEND_DATE, INPUT_DATE, DELETE_FLG, PIC_DELETE_FLG) VALUES"
                + " ('img-1', 2, 1, '20240503101010000', '20240503101010000', 0, 0), ('img-0', 2, 1, '20240102101010000', '20240102101010000', 1, 0)");
        // A third row with no image id or dates, which neither the true nor the false date load
        // returns alongside img-1 in the assertions below.
        AppState.mainDb.execSQL("INSERT INTO T_SHOT_INFO_DT (APP_STATUS, SVR_STATUS, DELETE_FLG, PIC_DELETE_FLG) VALUES (0, 0, 0, 0)"); // taken, not sent yet
        ArrayList<ShotInfoRecord> rows = new ArrayList<>();
        // The date load with true yields img-1 alone, leaving out the deleted shot and the unsent
        // row.
        assertTrue(new ShotInfoRecord().loadRecordsByDate(rows, true, "", ""));
        assertEquals(1, rows.size());
        assertEquals("img-1", rows.get(0).getImageId());
        rows.clear();
        // The load with false also yields a single row.
        assertTrue(new ShotInfoRecord().loadRecordsByDate(rows, false, "", ""));
        assertEquals(1, rows.size());
        rows.clear();
        // The sync load, with a cutoff later than the deleted shot's send time and earlier than
        // img-1's, returns two rows.
        assertTrue(new ShotInfoRecord().loadRecordsForSync(rows, true, "20240401000000000", ""));
        assertEquals(2, rows.size());
    }

    /** Another phone of the same user has sent an exam-sheet photo: its image and shot info are on the server. */
    private void photoSentElsewhere() {
        ImageApiClient client = new ImageApiClient();
        // Uploads an image and registers its shot info for the user token, so the photo list finds
        // it on the server.
        String imageId = client.uploadImage(client.fetchAccessToken("user-token"), "20240503101010000", jpeg());
        // The last argument is passed as 0 with the image id and its shot time.
        client.updateImageRecord("user-token", imageId, "20240503101010000", 0);
    }

    /** The web link screen fetches the access token and opens the photo list, as the app does. */
    private ExamPstKarteList openPhotoList() throws Exception {
        ExamPstKarteWeb web = Robolectric.buildActivity(ExamPstKarteWeb.class).setup().get();
        // The web screen fetches a token on a worker and then starts the list; waiting for that
        // start keeps follow from reading a null intent.
        waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        return follow(web, ExamPstKarteList.class);
    }

    @Test
    public void photoListShowsTheShotsTheServerHolds() throws Exception {
        startServer();
        photoSentElsewhere();
        ListView photos = openPhotoList().findViewById(ViewIds.recordList);
        assertEquals(1, photos.getAdapter().getCount());
        // The id is the one the local server gave the upload in photoSentElsewhere.
        assertEquals("img-1", ((RecordItem) photos.getAdapter().getItem(0)).getImageId());
    }

    @Test
    public void listedPhotoIsDownloadedAndOpens() throws Exception {
        startServer();
        photoSentElsewhere();
        ExamPstKarteList list = openPhotoList();
        ListView photos = list.findViewById(ViewIds.recordList);
        // The listed item already holds the image bytes before it is tapped.
        assertNotNull(((RecordItem) photos.getAdapter().getItem(0)).getImageData());
        photos.performItemClick(null, 0, 0);
        follow(list, ClinicalRecordsInput.class);
        // Opening the input screen for a downloaded photo shows the loaded-picture toast.
        assertEquals(app.getString(StringIds.picture_loaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newExamSheetPhotoIsUploadedWithItsShotInfo() throws Exception {
        startServer();
        ExamPstKarteList list = openPhotoList();
        // With a null view, Btn_Click opens the input screen for a new photo.
        list.Btn_Click(null);
        ClinicalRecordsInput input = follow(list, ClinicalRecordsInput.class);
        // the gallery (a host) hands back the picture's file
        File sheet = new File(app.getCacheDir(), "sheet.jpg");
        // The JPEG is written to the cache directory so the picker result below can point at a
        // real file.
        try (FileOutputStream out = new FileOutputStream(sheet)) {
            out.write(jpeg());
        }
        // Media read permission lets the gallery button start the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        input.BtnGetGallery_Click(null);
        Intent gallery = shadowOf(input).getNextStartedActivityForResult().intent;
        // The picker's result carries a file URI for the written JPEG.
        shadowOf(input).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sheet)));
        input.BtnInput_Click(null);

        assertEquals(app.getString(StringIds.input_done_title), shadowOf(latestDialog()).getTitle().toString());
        // The image reached the server under img-1, and the server's shot info lists it first.
        assertNotNull(server.service(HealthRecordService.class).image("img-1"));
        assertEquals("img-1", new ImageApiClient().fetchShotInfo("user-token").getJSONObject("data")
                .getJSONArray("shot_info").getJSONObject(0).getString("image_id"));
        Cursor row = AppState.mainDb.rawQuery("SELECT IMAGE_ID, APP_STATUS FROM T_SHOT_INFO_DT WHERE DELETE_FLG = 0", null);
        row.moveToFirst();
        // The local row takes the server's id and APP_STATUS 2, the value the sent rows in the
        // photo-list test carry.
        assertEquals("img-1/2", row.getString(0) + "/" + row.getInt(1));
        row.close();
    }

    @Test
    public void photoTurnedAfterAFailedUploadKeepsItsOwnPicture() throws Exception {
        startServer();
        ExamPstKarteList list = openPhotoList();
        list.Btn_Click(null);
        ClinicalRecordsInput input = follow(list, ClinicalRecordsInput.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        for (int width : new int[] { 60, 30 }) { // two sheets of different sizes; the second is shown
            File sheet = new File(app.getCacheDir(), "sheet" + width + ".jpg");
            try (FileOutputStream out = new FileOutputStream(sheet)) {
                // A blank bitmap 60 or 30 wide and 90 high; the two widths let the kept picture be
                // told apart from the first one.
                Bitmap.createBitmap(width, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            input.BtnGetGallery_Click(null);
            Intent gallery = shadowOf(input).getNextStartedActivityForResult().intent;
            // Each pick replaces AppState.pictureData, so after the loop it holds the 30-wide
            // sheet.
            shadowOf(input).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sheet)));
        }
        // Decoded before the failed upload to record the size of the picture on screen.
        Bitmap shown = BitmapFactory.decodeByteArray(AppState.pictureData, 0, AppState.pictureData.length);
        ApiConfig.Companion.setStagingCooperationsUrl("http://127.0.0.1:" + server.port() + "/gone"); // the upload fails
        input.BtnInput_Click(null);
        // Turning the photo swaps its width and height; the moves away and back then reload
        // pictureData from the photo's record.
        input.BtnRotate_Click(input.findViewById(ViewIds.rotate_right_button));
        input.BtnLeft_Click(null);
        input.BtnRight_Click(null); // back to the turned photo, as its record holds it

        Bitmap kept = BitmapFactory.decodeByteArray(AppState.pictureData, 0, AppState.pictureData.length);
        // Comparing the shorter side holds whether or not the turn swapped the sides: the 30 by 90
        // sheet gives 30 either way, while the first, 60-wide sheet would give 60.
        assertEquals(Math.min(shown.getWidth(), shown.getHeight()), Math.min(kept.getWidth(), kept.getHeight()));
    }
}
