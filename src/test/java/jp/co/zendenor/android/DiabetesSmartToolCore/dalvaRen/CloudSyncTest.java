/*
 * Exercises the cloud send screens, the server-choice screen, the comment screen, the home sync
 * button and the sync callback against a LocalCloud that is started before and closed after each
 * test. Each test seeds data in the app's database, the walk database or the local cloud's rows.
 * It then opens a screen, presses its send button and polls until a result dialog shows. The
 * assertions read the rows the local cloud holds by account and the numeric code passed to rows(),
 * the DALVAREN_SEND flag in the local tables, and the message of the result dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.checkup.SyncActivity;
import app.db.BolusRecord;
import app.db.LibreSmbgRecord;
import app.db.MedicineRecord;
import app.db.MetaSetting;
import app.db.SmbgRecord;
import app.db.VariousTable;
import app.sync.DbHelper;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SettingDemoServerSelect;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Libre.LibreDataKikanSend;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.UrlConfig;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import localserver.CloudService;

/** The cloud send screens against the local replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * A new local cloud for each test; tearDown closes it.
     */
    private LocalCloud local;

    @Before
    public void setUp() throws Exception {
        local = new LocalCloud();
    }

    @After
    public void tearDown() {
        local.close();
    }

    /** Opens the screen by class name, as dalvaRen.Main does, and presses its send button. */
    private <T extends DtAllSend> AlertDialog send(Class<T> screen) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(AppConstants.packageName, screen.getName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The screen is a DtAllSend or a subclass of it, so every screen sent through here has the
        // same sendButton.
        activity.findViewById(ViewIds.sendButton).performClick();
        LocalCloud.waitFor(() -> result() != null);
        return result();
    }

    private static AlertDialog result() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog is itself an AlertDialog, so it is excluded explicitly. A dialog that has
        // already been dismissed also gives null, so an old result cannot end a later wait.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String column(String sql) {
        // Returns the first column of the first row as text, or null when the query finds no row;
        // the try block closes the cursor.
        try (Cursor c = AppState.mainDb.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void sendAllSendsTheNewReadingsAndTakesInTheOtherDevicesOnes() throws Exception {
        // Stores a local reading of 123 dated 2024-05-01 that has not been sent yet.
        LocalCloud.saveGlucose(2024, 5, 1, 123);
        // a reading that another phone of the account sent earlier
        local.cloud.addRow(LocalCloud.ID, 100,
                "20240502,,0815,,141,,0,,-1,,0,,0,,2,,7,,0,,20240502081500000,,0,,0,,0,,0,,0,,0,,00002000000000007,,0");

        AlertDialog done = send(DtAllSend.class);

        assertEquals("All data has been sent.", shadowOf(done).getMessage().toString());
        List<CloudService.Row> sent = local.cloud.rows(LocalCloud.ID, 100);
        // Two rows: the one already on the cloud and the new one, which comes after it at index 1,
        // with the date in field 0 and the value in field 2.
        assertEquals(2, sent.size());
        assertEquals("20240501", sent.get(1).fields.get(0));
        assertEquals("123", sent.get(1).fields.get(2));
        // DALVAREN_SEND set to 1 marks the local reading as sent.
        assertEquals("1", column("SELECT DALVAREN_SEND FROM T_SMBG_DT WHERE GLUCOSE = 123"));
        // The received row is stored locally with its date split up; 2024 × 10000 + 5 × 100 + 2
        // gives back 20240502.
        assertEquals("20240502", column("SELECT MEAS_YEAR * 10000 + MEAS_MONTH * 100 + MEAS_DAY FROM T_SMBG_DT WHERE GLUCOSE = 141"));
    }

    @Test
    public void twoSyncsKeepOneDeviceIdAndReceiveFromTheLastSync() throws Exception {
        // Dismissed so that the second send's wait does not end on this first result dialog, which
        // is still showing.
        send(DtAllSend.class).dismiss();
        MetaSetting first = new MetaSetting();
        first.loadFromDb();
        int devices = local.cloud.account(LocalCloud.ID).devices;

        send(DtAllSend.class);

        MetaSetting second = new MetaSetting();
        second.loadFromDb();
        // The account's device count is unchanged, so the second sync reused the registered device
        // instead of adding one.
        assertEquals(devices, local.cloud.account(LocalCloud.ID).devices);
        assertEquals(first.getDeviceId(), second.getDeviceId());
        // The stored sync time has moved forward, so the next sync asks only for data from that
        // point on.
        assertTrue(second.getSyncDatetime().compareTo(first.getSyncDatetime()) > 0);
    }

    @Test
    public void receivedBloodPressureAndStepsAreKeptAsSent() throws Exception {
        local.cloud.addRow(LocalCloud.ID, 104,
                "20240502,,128,,82,,0815,,70,,0,,0,,,,7,,0,,0,,20240502081500000,,00002000000000007,,,,,,,,0");
        local.cloud.addRow(LocalCloud.ID, 117, "20240502,,6000,,2,,0,,0,,20240502081500000,,00002000020240502");
        DbHelper.closeAll(); // the walk database helper is a static singleton; each test opens its own file

        send(DtAllSend.class);

        // A received reading is stored already marked as sent.
        assertEquals("1", column("SELECT DALVAREN_SEND FROM T_VITAL_BLOOD_DT WHERE BLOOD_H = 128"));
        WalkRecord day = new WalkRecord();
        assertTrue(new WalkDbManager(AppState.appContext).getWalkData2ByDate("20240502", day));
        assertEquals(1, day.getDalvarenSend());
    }

    @Test
    public void labResultsMedicinesPumpAndWalkRowsReachTheCloud() throws Exception {
        // Each record gets the current time as its entry and key time, like data entered just now.
        String now = AppState.currentTimestamp();
        VariousTable exam = new VariousTable();
        exam.setYear(2024); exam.setMonth(5); exam.setDay(1); exam.setSbp("131");
        exam.setSyncEntDatetime(now); exam.setSyncKeyDatetime(now);
        exam.insertRecord(AppState.mainDb);
        MedicineRecord medicine = new MedicineRecord();
        medicine.setMedicineName("Metformin");
        medicine.setSyncEntDatetime(now); medicine.setSyncKeyDatetime(now);
        medicine.insert(AppState.mainDb);
        BolusRecord bolus = new BolusRecord();
        bolus.setYear(2024); bolus.setMonth(5); bolus.setDay(1); bolus.setMeasHour(8); bolus.setNormalValue(2.5);
        bolus.setSyncEntDatetime(now); bolus.setSyncKeyDatetime(now);
        bolus.insert(AppState.mainDb);
        DbHelper.closeAll(); // the walk database helper is a static singleton; each test opens its own file
        WalkRecord day = new WalkRecord();
        day.setDate("20240501"); day.setSteps(8000);
        new WalkDbManager(AppState.appContext).replaceWalkData2(day);

        send(DtAllSend.class);

        assertEquals(List.of("20240501", "131"), local.cloud.rows(LocalCloud.ID, 131).get(0).fields.subList(0, 2));
        assertEquals("Metformin", local.cloud.rows(LocalCloud.ID, 124).get(0).fields.get(0));
        // The hour 8 goes out as "0800" and the normal value 2.5 as "2.5".
        assertEquals(List.of("20240501", "0800", "2.5"), local.cloud.rows(LocalCloud.ID, 115).get(0).fields.subList(0, 3));
        assertEquals("1", column("SELECT DALVAREN_SEND FROM T_MEDICINE_DT"));
        assertEquals(List.of("20240501", "8000"), local.cloud.rows(LocalCloud.ID, 117).get(0).fields.subList(0, 2));
        new WalkDbManager(AppState.appContext).getWalkData2ByDate("20240501", day);
        assertEquals(1, day.getDalvarenSend());
    }

    @Test
    public void theServerScreenPointsTheSyncTheDemoDataAndTheRecipeCheckAtTheServerItNames() throws Exception {
        // a new install: the production server, no demo server URL
        PreferenceManager.getDefaultSharedPreferences(AppState.appContext).edit().remove("PrefDebugCloudServer")
                .remove(UrlConfig.DEMO_URL_PREF_KEY).commit();
        // AppConstants holds static state, so the flag, the scheme and the prefix are reset here
        // as on a first start.
        AppConstants.initialized = false;
        AppConstants.urlScheme = AppState.getScheme();
        AppConstants.cloudPrefix = AppState.getCloudPrefix();
        LocalCloud.saveGlucose(2024, 5, 1, 123);

        SettingDemoServerSelect screen = Robolectric.buildActivity(SettingDemoServerSelect.class).setup().get();
        // Selects KC, types the local server's base URL into s6 and presses U3 to apply the
        // choice.
        screen.<RadioButton>findViewById(ViewIds.KC).performClick();
        screen.<EditText>findViewById(ViewIds.s6).setText(local.server.base());
        screen.findViewById(ViewIds.U3).performClick();
        send(DtAllSend.class);

        // The reading reached the server typed into the screen.
        assertEquals(1, local.cloud.rows(LocalCloud.ID, 100).size());
        // The screen stores the demo URL as the local server's root plus "/smart/".
        assertEquals(local.server.root() + "/smart/", AppConstants.demoUrl);
        assertTrue(AppState.postCredentials(AppState.appContext));
    }

    @Test
    public void periodSendSendsOnlyTheReadingsEnteredInThePeriod() throws Exception {
        LocalCloud.saveGlucose(2024, 5, 1, 123);
        // A reading dated and entered in 2023, outside the period the screen sends, so it must
        // stay unsent.
        SmbgRecord old = new SmbgRecord();
        old.setYear(2023); old.setMonth(1); old.setDay(1); old.setGlucose(99);
        old.setSyncEntDatetime("20230101000000000");
        old.setSyncKeyDatetime("20230101000000000");
        old.insertRecord(AppState.mainDb);

        AlertDialog done = send(DtKikanSend.class);

        assertEquals("The records have been sent to the cloud.", shadowOf(done).getMessage().toString());
        List<CloudService.Row> sent = local.cloud.rows(LocalCloud.ID, 100);
        assertEquals(1, sent.size());
        assertEquals("123", sent.get(0).fields.get(2));
        assertEquals("0", column("SELECT DALVAREN_SEND FROM T_SMBG_DT WHERE GLUCOSE = 99"));
    }

    @Test
    public void sensorPeriodSendSendsTheSensorReadings() throws Exception {
        LibreSmbgRecord reading = new LibreSmbgRecord();
        reading.setYear(2024); reading.setMonth(5); reading.setDay(1); reading.setGlucose(166);
        reading.setSerialId("SENSOR1");
        reading.setSyncEntDatetime(AppState.currentTimestamp());
        reading.setSyncKeyDatetime(AppState.currentTimestamp());
        reading.insertRecord(AppState.mainDb);

        // LibreDataKikanSend extends DtAllSend, so it goes through the same send helper; its rows
        // go to 105 with the sensor serial in field 7.
        send(LibreDataKikanSend.class);

        List<CloudService.Row> sent = local.cloud.rows(LocalCloud.ID, 105);
        assertEquals(1, sent.size());
        assertEquals("166", sent.get(0).fields.get(2));
        assertEquals("SENSOR1", sent.get(0).fields.get(7));
        assertEquals("1", column("SELECT DALVAREN_SEND FROM T_SMBG_LIBRE_DT"));
    }

    @Test
    public void commentArrivesOnTheCloud() throws Exception {
        // Opened by class name like the send screens.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(AppConstants.packageName, CommentSend.class.getName());
        CommentSend screen = Robolectric.buildActivity(CommentSend.class, intent).setup().get();
        ((EditText) screen.findViewById(ViewIds.commentEdit)).setText("Felt dizzy, ate late");
        screen.findViewById(ViewIds.sendButton).performClick();
        LocalCloud.waitFor(() -> result() != null);

        assertEquals("Your comment has been sent.", shadowOf(result()).getMessage().toString());
        assertEquals(List.of("Felt dizzy, ate late"), local.cloud.account(LocalCloud.ID).comments);
    }

    @Test
    public void aRefusedLoginShowsTheCloudsReasonAndKeepsTheReadingsUnsent() throws Exception {
        LocalCloud.saveGlucose(2024, 5, 1, 123);
        // A wrong stored password makes the cloud refuse the login. The dialog then shows the
        // message for error code 21, the cloud gets no rows, and the reading stays unsent.
        PreferenceManager.getDefaultSharedPreferences(AppState.appContext).edit().putString("prefeSMBGLoginPassword", "wrong").commit();

        AlertDialog failed = send(DtAllSend.class);

        assertEquals(AppState.appContext.getString(StringIds.sync_err_code_21), shadowOf(failed).getMessage().toString());
        assertTrue(local.cloud.rows(LocalCloud.ID, 100).isEmpty());
        assertEquals("0", column("SELECT DALVAREN_SEND FROM T_SMBG_DT WHERE GLUCOSE = 123"));
    }

    @Test
    public void homeSyncButtonSyncsAndSaysSo() throws Exception {
        LocalCloud.saveGlucose(2024, 5, 1, 123);
        // The home screen's sync button is checked through its dialog title rather than its
        // message.
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();

        home.findViewById(ViewIds.douki_send_button).performClick();
        LocalCloud.waitFor(() -> result() != null);

        assertEquals("Sync complete", shadowOf(result()).getTitle().toString());
        assertEquals(1, local.cloud.rows(LocalCloud.ID, 100).size());
    }

    @Test
    public void healthRecordLinkSyncsAndCallsBack() throws Exception {
        LocalCloud.saveGlucose(2024, 5, 1, 123);
        // A one-element array, because the lambda may only capture effectively final locals but
        // can still write into the array.
        boolean[] completed = new boolean[1];
        MainSMBG host = Robolectric.buildActivity(MainSMBG.class).setup().get();

        // configure() is given the host activity and the callback; the wait ends once the callback
        // has run after the sync.
        new SyncActivity().configure(host, () -> completed[0] = true);
        LocalCloud.waitFor(() -> completed[0]);

        assertTrue(completed[0]);
        assertEquals(1, local.cloud.rows(LocalCloud.ID, 100).size());
    }
}
