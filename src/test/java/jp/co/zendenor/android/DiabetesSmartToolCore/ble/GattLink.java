package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.robolectric.shadows.ShadowBluetoothGatt;

import blemeter.GattMeter;

/**
 * Robolectric glue: a meter stand-in (stubs/blemeter) on the phone's GATT link. The link offers
 * the meter's services, lets the phone turn on their notifications, hands each value the phone
 * writes to the meter and delivers the meter's answers to the phone in order on the main looper.
 */
public class GattLink {

    /** The meter comes into range: the link connects and the meter sends what it sends first. */
    public static void connect(final BluetoothGatt gatt, final GattMeter meter) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattCallback phone = shadow.getGattCallback();
        for (BluetoothGattService service : meter.services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) shadow.allowCharacteristicNotification(c);
        }
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                later(() -> phone.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                later(() -> phone.onCharacteristicRead(g, c, value, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                later(() -> phone.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] value = c.getValue();
                later(() -> {
                    phone.onCharacteristicWrite(g, c, status);
                    deliver(gatt, phone, meter.written(c, value));
                    if (meter.ended) later(() -> shadowOf(gatt).notifyDisconnection(gatt.getDevice().getAddress()));
                });
            }
        });
        shadow.notifyConnection(gatt.getDevice().getAddress());
        deliver(gatt, phone, meter.connected());
    }

    // The link's answers come back later, as from the system, never inside the call that asked.
    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void deliver(final BluetoothGatt gatt, final BluetoothGattCallback phone, List<GattMeter.Notification> values) {
        Handler main = new Handler(Looper.getMainLooper());
        for (final GattMeter.Notification n : values) {
            main.post(() -> {
                n.characteristic.setValue(n.value);
                phone.onCharacteristicChanged(gatt, n.characteristic);
            });
        }
    }
}
