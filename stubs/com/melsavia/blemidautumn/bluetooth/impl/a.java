// Stand-in for the wrist band vendor SDK's connection class (outside code, not served by any
// registry; the SDK's own classes are not in this program). It does the SDK's Bluetooth LE work
// over the Android API and reports it as the SDK's local broadcasts ("com.melsavia.sdk.ble.*"),
// which app.sdk.BleEventReceiver decodes: scan results, GATT connect and disconnect, the band's
// notified frames. Frames from queue.BleSendQueue are written to the band's first writable
// characteristic; the band's first notifying characteristic of that service is switched on.
package com.melsavia.blemidautumn.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

import queue.BleSendQueue;
import scan.DeviceScanResult;

public class a {
    /** Client characteristic configuration descriptor (Bluetooth SIG). */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static a current;

    protected final Context context;
    private DeviceScanResult device;
    private boolean autoReconnect;
    private boolean connected;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;

    protected a(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The connection that connect() last opened, or null. */
    public static a current() {
        return current;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Intent intent = new Intent("com.melsavia.sdk.ble.device_found");
            intent.putExtra("DEVICE", result.getDevice());
            intent.putExtra("SCAN_RECORD", result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            intent.putExtra("RSSI", result.getRssi());
            send(intent);
        }
    };

    public void startScan(boolean filtered) {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.startScan(scanCallback);
    }

    public void stopScan() {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(scanCallback);
    }

    public void setDevice(DeviceScanResult device) {
        this.device = device;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Opens the GATT link to the device given to setDevice. */
    public void connect() {
        BluetoothAdapter adapter = adapter();
        if (device == null || adapter == null) return;
        current = this;
        send(new Intent("com.melsavia.sdk.ble.start_connect"));
        gatt = adapter.getRemoteDevice(device.getAddress()).connectGatt(context, autoReconnect, gattCallback);
    }

    /** The call the app makes to let the band go: closes the link to address. */
    public void connectDevice(String address, boolean notify) {
        if (gatt == null || !gatt.getDevice().getAddress().equals(address)) return;
        BluetoothGatt link = gatt; // the disconnect's callback may already drop gatt
        link.disconnect();
        link.close();
        gatt = null;
        writeChar = null;
        connected = false;
        if (notify) send(new Intent("com.melsavia.sdk.ble.gatt_disconnected"));
    }

    /** Writes one frame; false when there is no link to write to. */
    public boolean write(byte[] data) {
        if (gatt == null || writeChar == null) return false;
        writeChar.setValue(data);
        return gatt.writeCharacteristic(writeChar);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            send(new Intent(connected ? "com.melsavia.sdk.ble.gatt_connected" : "com.melsavia.sdk.ble.gatt_disconnected"));
            if (connected) {
                g.discoverServices();
            } else if (!autoReconnect) {
                g.close();
                gatt = null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService service : g.getServices()) {
                BluetoothGattCharacteristic write = null, notify = null;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) write = c;
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) notify = c;
                }
                if (write != null && notify != null) {
                    writeChar = write;
                    g.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD);
                    if (cccd != null) {
                        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        g.writeDescriptor(cccd);
                    } else {
                        onDescriptorWrite(g, null, BluetoothGatt.GATT_SUCCESS);
                    }
                    return;
                }
            }
            onDescriptorWrite(g, null, BluetoothGatt.GATT_FAILURE);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            Intent intent = new Intent("com.melsavia.sdk.ble.characteristic_notification");
            intent.putExtra("CONNECTED", status == BluetoothGatt.GATT_SUCCESS);
            send(intent);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            Intent intent = new Intent("com.melsavia.sdk.ble.characteristic_changed");
            intent.putExtra("VALUE", c.getValue());
            intent.putExtra("ADDRESS", g.getDevice().getAddress());
            send(intent);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            BleSendQueue.getInstance().onSent();
        }
    };
}
