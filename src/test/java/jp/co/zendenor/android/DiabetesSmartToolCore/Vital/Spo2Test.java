/*
 * Robolectric tests for SpO2 on the vital tab: the month's list opening a reading for editing, the
 * key screen that comes before the live graph, and the live graph fed by a simulated BLE oximeter.
 * In the last test a PulseOximeter model plays the device. attach swaps the callback on
 * Robolectric's shadow GATT for one that forwards connection, discovery and read events to the
 * screen's callback, while written frames go to the model. The model's answers and readings reach
 * the screen through notifyFrame on the main looper. The fields gatt, phone and command are shared
 * by attach, notifyFrame and the wrapping callback, so attach must run before any frame is
 * notified.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.fromVitalTab;
import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.db.Spo2Data;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.BleGattUuids;
import oximeter.PulseOximeter;

/** SpO2 from the vital tab: the month's list, the oximeter's key and the live graph of the BLE oximeter. */
@RunWith(RobolectricTestRunner.class)
public class Spo2Test {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        // Runs before every test, so each builds its screens against freshly pointed databases.
        AppState.openDatabases(app);
    }

    @Test
    public void listShowsTheMonthsReadingsAndOpensOne() {
        Calendar now = Calendar.getInstance();
        Spo2Data reading = new Spo2Data();
        reading.setYear5(now.get(Calendar.YEAR));
        reading.setMonth5(now.get(Calendar.MONTH) + 1);
        // Dated today so the reading falls in the month the list shows.
        reading.setDay5(now.get(Calendar.DATE));
        reading.setHour(9);
        reading.setSpo2("96");
        reading.setPulse("64");
        reading.insert(AppState.mainDb);

        Spo2Disp list = Robolectric.buildActivity(Spo2Disp.class, fromVitalTab(ViewIds.spo2DispPanel)).setup().get();
        ListView rows = list.findViewById(ViewIds.listView);
        // The inserted reading is expected to be the only row.
        assertEquals(1, rows.getCount());
        // The row view is built straight from the adapter, so its text views can be read and the
        // same view passed to performItemClick.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("96", ((TextView) row.findViewById(ViewIds.textLevel)).getText().toString());
        assertEquals("64", ((TextView) row.findViewById(ViewIds.textScore)).getText().toString());
        // Position 0 with id 0; the screen is expected to start Spo2Input for that row.
        rows.performItemClick(row, 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(Spo2Input.class.getName(), edit.getComponent().getClassName());
        Spo2Input input = Robolectric.buildActivity(Spo2Input.class, edit).setup().get();
        // The editor built from that intent shows the stored SpO2 value.
        assertEquals("96", ((EditText) input.findViewById(ViewIds.spo2Edit)).getText().toString());
    }

    @Test
    public void keyIsAskedForFirstAndKeptForTheLiveGraph() {
        // With no key stored under "CnKey", the live-graph panel leads to CnkeyInput instead of
        // the graph.
        Intent open = fromVitalTab(ViewIds.spo2RealtimePanel);
        assertEquals(CnkeyInput.class.getName(), open.getComponent().getClassName());
        CnkeyInput input = Robolectric.buildActivity(CnkeyInput.class, open).setup().get();
        ((EditText) input.findViewById(ViewIds.cnkeyEdit)).setText("AB12");
        // Saving goes straight on to the graph and stores the typed key under "input" in the
        // "CnKey" preferences, mode 0 (private).
        input.BtnSave_Click(null);
        assertEquals(Spo2RealtimeGraph.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
        assertEquals("AB12", app.getSharedPreferences("CnKey", 0).getString("input", ""));
        // Once a key is stored, the same panel opens the graph directly.
        assertEquals(Spo2RealtimeGraph.class.getName(), fromVitalTab(ViewIds.spo2RealtimePanel).getComponent().getClassName());
    }

    @Test
    public void liveGraphIsTitledSpo2AndRecordsTheOximetersReading() throws Exception {
        // The model oximeter is keyed with "1234", and its key is stored beforehand so the panel
        // opens the graph without the key screen.
        PulseOximeter oximeter = new PulseOximeter("1234");
        app.getSharedPreferences("CnKey", 0).edit().putString("input", oximeter.key).commit();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The adapter is enabled before the screen is built, so it finds Bluetooth on.
        shadowOf(adapter).setEnabled(true);
        Intent open = fromVitalTab(ViewIds.spo2RealtimePanel);
        ActivityController<Spo2RealtimeGraph> controller = Robolectric.buildActivity(Spo2RealtimeGraph.class, open).setup();
        Spo2RealtimeGraph graph = controller.get();
        assertEquals(app.getString(StringIds.vital_spo2_realtime), ((TextView) graph.findViewById(ViewIds.title_text)).getText().toString());

        // The name set on the device is the one the model advertises, so the scan result carries
        // the oximeter's name.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(oximeter.advertisedName());
        // Takes the first scan callback registered on the LE scanner; this assumes the screen
        // started a scan during setup.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Callback type ALL_MATCHES, RSSI -50, no scan record and timestamp 0.
        scan.onScanResult(ScanSettingsCallback.ALL, new ScanResult(device, null, -50, 0));
        // Polls up to 50 times at 100 ms, 5 s in all, until the screen has opened a GATT
        // connection to the device. The extra 200 ms sleep comes after it appears and before the
        // callback is swapped.
        for (int i = 0; i < 50 && shadowOf(device).getBluetoothGatts().isEmpty(); i++) Thread.sleep(100);
        Thread.sleep(200);
        // Only the first GATT opened on the device is wired to the model.
        attach(oximeter, shadowOf(device).getBluetoothGatts().get(0));
        // Runs the connection, discovery and read callbacks queued by attach, along with any
        // writes they trigger.
        shadowOf(Looper.getMainLooper()).idle();
        // Sampling means the screen's written commands reached oximeter.onWrite in an order the
        // model accepts.
        assertTrue(oximeter.isSampling());

        try {
            // Three reading frames are posted and delivered in post order when the looper is
            // idled.
            for (int i = 0; i < 3; i++) notifyFrame(oximeter.reading());
            shadowOf(Looper.getMainLooper()).idle();
            graph.findViewById(ViewIds.fab_record).performClick();
            // One row is saved, with the model's SpO2 and pulse.
            assertEquals("97.0,72.0;", query("SELECT SPO2, PULSE FROM T_VITAL_SPO2_DT"));
        } finally {
            controller.pause().stop().destroy(); // closing the screen stops the graphs' draw timers
        }
    }

    /**
     * Holds only a short alias for the ALL_MATCHES callback type.
     */
    private interface ScanSettingsCallback {
        int ALL = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }

    /**
     * The phone-side GATT that notifications are delivered on; set by attach.
     */
    private BluetoothGatt gatt;
    /**
     * The screen's own GATT callback, kept so the replacement can forward to it.
     */
    private BluetoothGattCallback phone;
    /**
     * The notify characteristic the oximeter answers on; notifyFrame reuses this one object,
     * overwriting its value for each frame.
     */
    private final BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(UUID.fromString(BleGattUuids.commandCharUuid),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    /** The oximeter comes in range of the phone's link: it offers its services and answers each written frame. */
    private void attach(PulseOximeter oximeter, BluetoothGatt phoneGatt) {
        // The screen's callback is read before setGattCallback replaces it, because the
        // replacement forwards to it.
        gatt = phoneGatt;
        phone = shadowOf(gatt).getGattCallback();
        // A battery-service UUID carries a readable device-name characteristic whose value is the
        // model's manufacturer name.
        BluetoothGattService names = new BluetoothGattService(UUID.fromString(BleGattUuids.batteryServiceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic name = new BluetoothGattCharacteristic(UUID.fromString(BleGattUuids.deviceNameUuid),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        name.setValue(oximeter.manufacturerName());
        names.addCharacteristic(name);
        // The link service holds the notify characteristic for answers and a writable data
        // characteristic for commands.
        BluetoothGattService link = new BluetoothGattService(UUID.fromString(BleGattUuids.serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        link.addCharacteristic(command);
        link.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleGattUuids.dataCharUuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Both services are what the screen finds when it runs service discovery.
        shadowOf(gatt).addDiscoverableService(names);
        shadowOf(gatt).addDiscoverableService(link);
        // Connection, discovery and read events are forwarded unchanged. A write is not forwarded:
        // its bytes go to the model, and each answer comes back as a notified frame.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // c.getValue() is the frame the screen just wrote; the model may answer with zero
                // or more frames.
                List<byte[]> answers = oximeter.onWrite(c.getValue());
                for (byte[] answer : answers) notifyFrame(answer);
            }
        });
        // Starts the connection-state callbacks through the new wrapper, for the device's address.
        shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress());
    }

    /** A frame notified on the command characteristic, delivered on the main looper. */
    private void notifyFrame(byte[] frame) {
        // Posting defers delivery until the test idles the main looper. Setting the value inside
        // the runnable means each frame is on the shared characteristic at the moment its own
        // callback runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            command.setValue(frame);
            phone.onCharacteristicChanged(gatt, command);
        });
    }
}
