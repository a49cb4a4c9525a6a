/*
 * Tests the GT-1840 NFC flow. Each test builds a Gt1840Meter, turns NFC on with it through
 * FelicaTouch, and starts NfcAttachActivity with a touch intent whose EXEC_MODE picks the job: 1
 * reads records and 2 sets the meter clock. A read goes on through GluSaveActivity, whose save
 * button writes the records held in SessionState to the main database and opens
 * GluReceiveActivity. The test then checks the stored rows with plain SQL.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1840;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.SessionState;
import devices.felica.FelicaTouch;
import devices.felica.Gt1840Meter;
import devices.felica.ShadowFelicaNfcF;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFelicaNfcF.class)
public class NfcAttachActivityTest {

    private Context context;
    private Gt1840Meter meter;

    /**
     * Before each test, AppState is pointed at the application and its databases are opened; the
     * assert fails the test if opening fails. Any pending intent is cleared, and the meter gets
     * serial 1234567 with its clock at the current minute as yyyyMMddHHmm.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        assertTrue(AppState.openDatabases(context));
        SessionState.pendingIntent = null;
        meter = new Gt1840Meter("1234567", new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
        FelicaTouch.nfcOn(context, meter);
    }

    /** The meter touched to the phone, as NFCReceiverActivity hands it on. */
    private Intent touch(int mode) {
        return FelicaTouch.touch(context, NfcAttachActivity.class, meter).putExtra("EXEC_MODE", mode);
    }

    /**
     * Returns column 0 of each row in cursor order and closes the cursor after the last row.
     */
    private List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = AppState.mainDb.rawQuery(sql, null);
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }

    @Test
    public void touchReadsNewMeterRecordsAndSaveStoresThem() throws Exception {
        meter.addRecord(98, 2026, 3, 5, 7, 5, 0x00);
        meter.addRecord(300, 2026, 3, 5, 12, 30, 0x00);
        meter.addRecord(145, 2026, 3, 6, 19, 45, 0x02);

        NfcAttachActivity attach = Robolectric.buildActivity(NfcAttachActivity.class, touch(1)).setup().get();
        Intent next = FelicaTouch.nextStarted(attach);
        assertNotNull(next);
        assertEquals(GluSaveActivity.class.getName(), next.getComponent().getClassName());
        // All three records are new to an empty database, so all of them are held in SessionState
        // for the save screen.
        assertEquals(3, SessionState.records.size());

        GluSaveActivity save = Robolectric.buildActivity(GluSaveActivity.class, next).setup().get();
        save.findViewById(ViewIds.save_button).performClick();
        next = FelicaTouch.nextStarted(save);
        assertNotNull(next);
        assertEquals(GluReceiveActivity.class.getName(), next.getComponent().getClassName());

        // 300 mg/dL spans two bytes; flag bit 1 is the control-solution flag; the sync key is the
        // serial and the meter's record number, zero-padded.
        assertEquals(List.of("98|0|12345670000000000", "300|0|12345670000000001", "145|1|12345670000000002"), rows(
                "SELECT GLUCOSE || '|' || CONTROL_FLG || '|' || SYNC_KEY_DATETIME FROM T_SMBG_DT ORDER BY MEAS_DAY, MEAS_HOUR"));
        // One meter row, holding the highest record number read: 2 for the third record, counting
        // from 0.
        assertEquals(List.of("1234567|2"), rows("SELECT SERIAL_NO || '|' || SEQUENCE_NO FROM T_METER_DT"));

        // A second touch finds nothing new: the meter's newest sequence is already stored.
        SessionState.pendingIntent = null;
        attach = Robolectric.buildActivity(NfcAttachActivity.class, touch(1)).setup().get();
        next = FelicaTouch.nextStarted(attach);
        assertEquals(0, SessionState.records.size());
    }

    @Test
    public void syncClockModeSetsTheMeterClockToThePhone() throws Exception {
        // A clock far behind the phone's, so the date check below passes only if the meter clock
        // was written.
        meter.clock = "202001010000";

        NfcAttachActivity attach = Robolectric.buildActivity(NfcAttachActivity.class, touch(2)).setup().get();
        android.app.AlertDialog done = null;
        // Polls up to 500 times at 20 ms. The progress dialog shown while the clock is written is
        // skipped, so only the finishing dialog ends the loop.
        for (int i = 0; i < 500 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            if (done instanceof android.app.ProgressDialog) done = null;
            Thread.sleep(20);
        }
        assertNotNull(done);
        assertEquals(context.getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.sync_clock_done),
                shadowOf(done).getMessage());
        // The date part of the meter clock must now match the phone's date.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), meter.clock.substring(0, 8));
    }
}
