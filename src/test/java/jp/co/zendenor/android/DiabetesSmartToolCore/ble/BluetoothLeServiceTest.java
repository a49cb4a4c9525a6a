/*
 * Exercises the glucose meter BLE service against a GlucoseBleMeter driven through GattLink. pair
 * writes the meter's and master's addresses into the default preferences, and start creates the
 * service and delivers one start command. transfer then runs the meter's whole exchange on the
 * newest GATT object opened for the meter address. Each test reads what the service left behind:
 * sequence numbers in MeterRecord, rows found by sync key in SmbgRecord, preference flags, the
 * notification and the activities started. Several tests link once first, so that the later link
 * has a stored sequence to compare against.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.clock.SerialUtil;
import app.db.MeterRecord;
import app.db.SmbgRecord;
import blemeter.GlucoseBleMeter;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    /**
     * The meter's and master's addresses that pair stores; METER is also the device the GATT
     * objects are looked up on.
     */
    private static final String MASTER = "AA:BB:CC:DD:EE:FF";
    private static final String METER = "00:11:22:33:44:5A";

    private Application app;

    /**
     * Runs before each test so every service and record sees a context and open databases.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * commit writes synchronously, so the service started next reads the new values.
     */
    private void pair() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("BleMacAddress", METER).putString("BleMasterMacAddress", MASTER).commit();
    }

    /**
     * Builds a fresh service instance on each call, as the tests do for each new link.
     */
    private BluetoothLeService start() {
        return Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1).get();
    }

    /**
     * Returns the most recent GATT object opened for the meter address, or null if none was
     * opened. Every start may open another, which is why the last one is taken.
     */
    private BluetoothGatt link() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(METER);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    /** The meter in range: it connects and runs its whole exchange with the service. */
    private void transfer(GlucoseBleMeter meter) {
        GattLink.connect(link(), meter);
        // The exchange is a chain of posted steps, so the main looper is idled repeatedly to give
        // the whole chain room to finish.
        for (int i = 0; i < 100; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutPairedMeterTheServiceStopsItself() {
        BluetoothLeService service = start();

        // Reading with a default of true makes the check fail if the service never wrote
        // PrefBleNow.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PrefBleNow", true));
    }

    @Test
    public void withPairedMeterTheServiceOpensItsLinkAndWaits() {
        pair();
        BluetoothLeService service = start();

        assertFalse(shadowOf(service).isStoppedBySelf());
        // A GATT object for the meter address shows the service opened its link.
        assertNotNull(link());
    }

    @Test
    public void firstLinkRegistersTheMeterAndTheNextSavesOnlyNewRecords() {
        pair();
        GlucoseBleMeter meter = new GlucoseBleMeter(MASTER, METER);
        // This record has sequence 1 on the meter and exists before the first link.
        meter.addRecord(95, 2026, 1, 1, 7, 30);
        start();
        transfer(meter);

        // The first link stores where the meter stands; its old record is not taken.
        assertEquals(1, new MeterRecord().getLatestSequenceNo(meter.id, meter.serial));
        // Sequence 1 was registered but not saved as a reading.
        assertFalse(new SmbgRecord().loadBySyncKey(AppState.mainDb, key(meter, 1)));

        // These two records take sequences 2 and 3 on the meter.
        meter.addRecord(132, 2026, 1, 2, 8, 15);
        meter.addRecord(601, 2026, 1, 2, 12, 5);
        start();
        transfer(meter);

        SmbgRecord saved = new SmbgRecord();
        // Record 2 must carry its glucose value 132 and hour 8.
        assertTrue(saved.loadBySyncKey(AppState.mainDb, key(meter, 2)));
        assertEquals(132, saved.getGlucose());
        assertEquals(8, saved.getMeasHour());
        // Record 3, with value 601, is saved as well.
        assertTrue(new SmbgRecord().loadBySyncKey(AppState.mainDb, key(meter, 3)));
        // The stored position advances to the newest sequence taken.
        assertEquals(3, new MeterRecord().getLatestSequenceNo(meter.id, meter.serial));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(201));
        // The flag is false again once the transfer ends.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PrefBleNow", true));
    }

    @Test
    public void valueSentRightAfterMeasuringOpensTheLatestValueScreen() {
        pair();
        GlucoseBleMeter meter = new GlucoseBleMeter(MASTER, METER);
        start();
        transfer(meter);
        // The status and the record are set only after the first link, so only the second link
        // carries them.
        meter.status = "1";
        meter.addRecord(132, 2026, 1, 2, 8, 15);
        start();
        transfer(meter);

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LatestValueActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("132", shown.getStringExtra("MEAS_VALUE"));
        // The date extra is zero-padded as year/month/day, so 2 January 2026 gives "2026/01/02".
        assertEquals("2026/01/02", shown.getStringExtra("MEAS_DATE"));
    }

    @Test
    public void valueWithoutMealTimingAsksItAndSavesTheAnswer() {
        pair();
        GlucoseBleMeter meter = new GlucoseBleMeter(MASTER, METER);
        start();
        transfer(meter);
        meter.status = "1";
        // Timing 0 leaves the record without a meal timing, which makes the service ask for one.
        meter.timing = 0;
        meter.addRecord(132, 2026, 1, 2, 8, 15);
        start();
        transfer(meter);

        // The latest-value screen opens after it (newest first here).
        assertEquals(LatestValueActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The next activity in the queue is the earlier one, the timing question.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(SetLatestDtMeasTimingActivity.class.getName(), ask.getComponent().getClassName());
        SetLatestDtMeasTimingActivity screen = Robolectric.buildActivity(SetLatestDtMeasTimingActivity.class, ask).setup().get();
        ListView timings = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        timings.performItemClick(timings, 1, 1); // after breakfast

        SmbgRecord saved = new SmbgRecord();
        assertTrue(saved.loadBySyncKey(AppState.mainDb, key(meter, 1)));
        // The choice is saved onto record 1, whose time-zone field becomes 2 and whose Shokugo
        // field becomes 1.
        assertEquals(2, saved.getTimeZone());
        assertEquals(1, saved.getShokugo());
        // The screen closes itself after the pick.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theNotificationsTimingActionOpensTheNewestValue() {
        pair();
        GlucoseBleMeter meter = new GlucoseBleMeter(MASTER, METER);
        start();
        transfer(meter);
        meter.status = "1";
        meter.timing = 0;
        // Two more links on days 2 and 3 add sequences 1 and 2, so the newest record has key 2.
        for (int day = 2; day <= 3; day++) {
            meter.addRecord(132, 2026, 1, day, 8, 15);
            start();
            transfer(meter);
        }

        SmbgRecord newest = new SmbgRecord();
        assertTrue(newest.loadBySyncKey(AppState.mainDb, key(meter, 2)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first action on notification 201 holds a PendingIntent whose saved intent must carry
        // the newest record's id as MEAS_ID.
        PendingIntent action = shadowOf(nm).getNotification(201).actions[0].actionIntent;
        assertEquals(newest.getRecordId(), shadowOf(action).getSavedIntent().getIntExtra("MEAS_ID", -1));
    }

    @Test
    public void getAllDataTakesEveryStoredRecordOnceAndTurnsItselfOff() {
        pair();
        GlucoseBleMeter meter = new GlucoseBleMeter(MASTER, METER);
        meter.addRecord(95, 2026, 1, 1, 7, 30);
        meter.addRecord(132, 2026, 1, 2, 8, 15);
        start();
        transfer(meter);

        // Two rounds: each sets BleGetAllData to 1 before the link and expects 2 after it.
        for (int i = 0; i < 2; i++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("BleGetAllData", 1).commit();
            start();
            transfer(meter);
            assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("BleGetAllData", 0));
        }

        // Taken twice, each record is stored once.
        assertEquals(1, new SmbgRecord().countBySyncKey(AppState.mainDb, key(meter, 1)));
        assertEquals(1, new SmbgRecord().countBySyncKey(AppState.mainDb, key(meter, 2)));
    }

    /**
     * Builds the sync key: the serial left-padded to width 7, then "000", then the sequence in
     * upper-case hex left-padded to width 7. Sequence 26, for example, becomes "001A" before it is
     * padded.
     */
    private static String key(GlucoseBleMeter meter, int seq) {
        return SerialUtil.padLeft(meter.serial, 7) + "000" + SerialUtil.padLeft(String.format("%04X", seq), 7);
    }
}
