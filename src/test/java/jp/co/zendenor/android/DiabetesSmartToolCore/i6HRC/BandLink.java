package jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import com.melsavia.blemidautumn.bluetooth.impl.BleService;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.UUID;

import band.WristBand;

/**
 * Robolectric glue for the wrist band stand-in (stubs/band): the band SDK's service is bound the
 * way the app binds it, and the band comes into range of the link the app opened, offers one
 * service with a write and a notify characteristic, and answers each frame the app writes with
 * notifications posted on the main looper.
 */
final class BandLink {
    static final String ADDRESS = "C0:11:22:33:44:55";

    /** Lets the app's bindService reach the band SDK's service. */
    static void offerSdkService(Application app) {
        BleService sdk = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), sdk.onBind(null));
    }

    /** A device advertises under its name while the app scans. */
    static void advertise(String name, String address, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, null, rssi, 0);
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The link the app opened to the band, or null. */
    static BluetoothGatt link() {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    static void connect(final WristBand band, final BluetoothGatt gatt) {
        final BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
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
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                for (final byte[] frame : band.answer(c.getValue())) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        notify.setValue(frame);
                        phone.onCharacteristicChanged(gatt, notify);
                    });
                }
                phone.onCharacteristicWrite(g, c, status);
            }
        });
        shadowOf(gatt).notifyConnection(ADDRESS);
    }
}
