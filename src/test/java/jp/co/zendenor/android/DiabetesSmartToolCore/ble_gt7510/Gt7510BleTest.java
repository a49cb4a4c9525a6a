/*
 * Runs the GT-7510 meter flows end to end against a simulated Gt7510Meter and the Robolectric
 * Bluetooth shadows. One test walks the pairing screens in order, feeding the intent each screen
 * starts into the next. It then delivers the meter's advertisement to the live scan callback,
 * connects the link and accepts the success dialog, and checks preferences and the sequence number
 * kept for the meter. The other two start the background service as if pairing were already done
 * and deliver the advertisement through the scan's PendingIntent. They check that the reading
 * newer than the kept sequence is saved, and one also checks that it is shown. Each test gets a
 * fresh meter, and setUp opens the databases and creates the device.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.clock.SerialUtil;
import app.db.MeterRecord;
import app.db.SmbgRecord;
import app.meter2.ServiceController;
import blemeter.Gt7510Meter;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.GattLink;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.LatestValueActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.PairStart;

@RunWith(RobolectricTestRunner.class)
public class Gt7510BleTest {
    private static final String METER = "00:11:22:33:75:10";
    private Application app;
    /**
     * One simulated meter per test instance; its name, advertisement bytes, id and serial feed the
     * device setup, the scan results and the assertions.
     */
    private final Gt7510Meter meter = new Gt7510Meter();
    private BluetoothDevice device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(METER);
        shadowOf(device).setName(meter.name());
    }

    /**
     * Polls the condition up to 400 times, 50 ms apart, for about 20 seconds, and idles the main
     * looper between polls so posted work runs. It returns quietly on timeout, leaving the
     * assertions that follow to fail.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ScanResult advertising() {
        // Builds the scan result from the meter's own advertisement bytes, with an RSSI of -50 and
        // a timestamp of 0.
        return new ScanResult(device, ScanRecord.parseFromBytes(meter.advertisement()), -50, 0);
    }

    private BluetoothGatt link() {
        // The app code opens the GATT; the test takes the newest one on the device and connects it
        // to the simulated meter.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    private static Intent next(Activity screen) {
        // Each screen in the pairing chain starts the next one for a result, so its intent is
        // taken from the started-for-result queue.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    @Test
    public void meterChosenInTheListPairsWithItsKeyAndIsStored() throws Exception {
        meter.state = 3;
        // A single stored reading, which the last assertion expects as the kept sequence number 1.
        meter.addRecord(95, 2026, 1, 1, 7, 30);
        PairStart start = Robolectric.buildActivity(PairStart.class).setup().get();
        ((ViewGroup) start.findViewById(ViewIds.btnPairStart).getParent()).findViewWithTag("ble_gt7510.PairStart3/10").performClick();
        PairStart3 help = Robolectric.buildActivity(PairStart3.class, next(start)).setup().get();
        help.btnPairStart_Click(null);
        PairStart4 steps = Robolectric.buildActivity(PairStart4.class, next(help)).setup().get();
        steps.btnPairStart_Click(null);
        PairList list = Robolectric.buildActivity(PairList.class, next(steps)).setup().get();
        // Hands the meter's advertisement to the first registered scan callback with callback type
        // 1, as if the scanner had just found it.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(1, advertising());
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = list.findViewById(ViewIds.deviceList);
        // Clicks row 0, the meter the scan just reported.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);

        Pairing pairing = Robolectric.buildActivity(Pairing.class, next(list)).setup().get();
        pairing.btnPairStart_Click(pairing.findViewById(ViewIds.btnPairStart));
        GattLink.connect(link(), meter);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED); // the system bonded with the PIN
        String paired = app.getString(StringIds.pairingSuccessTitle);
        // Waits until the latest dialog carries the pairing-success title; dialogs with other
        // titles do not end the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && paired.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(METER, prefs.getString("BleMacAddress", ""));
        assertEquals("GT-7510", prefs.getString("BlePairingDevice", ""));
        assertEquals(meter.id, prefs.getString("BlePairing7510Device", ""));
        assertTrue(shadowOf(pairing).getResultIntent().getBooleanExtra("PAIRING_RET", false));
        // Where the meter stood at pairing is kept: later links take only newer readings.
        assertEquals(1, new MeterRecord().getLatestSequenceNo(meter.id, meter.serial));
    }

    /**
     * Leaves the state a finished pairing would: the three preference keys and a meter record at
     * sequence 1, so later links treat only sequence 2 onward as new.
     */
    private void pairedAtItsFirstReading() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("BleMacAddress", METER)
                .putString("BlePairingDevice", "GT-7510").putString("BlePairing7510Device", meter.id).commit();
        MeterRecord paired = new MeterRecord();
        paired.setProductCode(meter.id);
        paired.setSerialNo(meter.serial);
        paired.setSequenceNo(1);
        paired.setEntryType(MeterRecord.KIND_SECOND);
        paired.insertRecord(AppState.mainDb);
    }

    @Test
    public void newReadingAdvertisedAfterMeasuringIsTakenSavedAndShown() throws Exception {
        pairedAtItsFirstReading();
        // Reading 1 is already recorded as paired, so the 151 reading added next, sequence 2, is
        // the only new one.
        meter.addRecord(95, 2026, 1, 1, 7, 30);
        meter.addRecord(151, 2026, 1, 2, 21, 40);
        meter.state = 1;

        // Starting the service registers a PendingIntent scan, which the next lines fire by hand
        // with the platform's list-of-results extra.
        ServiceController.startBleService(app);
        ArrayList<ScanResult> found = new ArrayList<>();
        found.add(advertising());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().get(0).pendingIntent()
                .send(app, 0, new Intent().putParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT", found));
        shadowOf(Looper.getMainLooper()).idle();
        GattLink.connect(link(), meter);
        // PrefBleNow is read with a default of true, so the wait ends only once the flag is stored
        // as false and an activity has been started.
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PrefBleNow", true)
                && shadowOf(app).peekNextStartedActivity() != null);

        SmbgRecord saved = new SmbgRecord();
        // The sync key joins the serial padded to 7, the literal "000" and the sequence "0002"
        // padded to 7.
        assertTrue(saved.loadBySyncKey(AppState.mainDb, SerialUtil.padLeft(meter.serial, 7) + "000" + SerialUtil.padLeft("0002", 7)));
        assertEquals(151, saved.getGlucose());
        // After the new reading is taken, the kept sequence moves from 1 to 2.
        assertEquals(2, new MeterRecord().getLatestSequenceNo(meter.id, meter.serial));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LatestValueActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("151", shown.getStringExtra("MEAS_VALUE"));
    }

    @Test
    public void aReadingAdvertisedAfterAFailedScanIsStillTaken() throws Exception {
        pairedAtItsFirstReading();
        meter.addRecord(95, 2026, 1, 1, 7, 30);
        meter.addRecord(120, 2026, 1, 3, 8, 0);
        meter.state = 1;

        ServiceController.startBleService(app);
        // The same PendingIntent receives an error first and then results; the test checks that
        // the later delivery is still acted on.
        PendingIntent scan = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().get(0).pendingIntent();
        scan.send(app, 0, new Intent().putExtra("android.bluetooth.le.extra.ERROR_CODE", 2)); // the system could not start the scan
        ArrayList<ScanResult> found = new ArrayList<>();
        found.add(advertising());
        scan.send(app, 0, new Intent().putParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT", found));
        shadowOf(Looper.getMainLooper()).idle();
        GattLink.connect(link(), meter);
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PrefBleNow", true)
                && shadowOf(app).peekNextStartedActivity() != null);

        SmbgRecord saved = new SmbgRecord();
        assertTrue(saved.loadBySyncKey(AppState.mainDb, SerialUtil.padLeft(meter.serial, 7) + "000" + SerialUtil.padLeft("0002", 7)));
        assertEquals(120, saved.getGlucose());
    }
}
