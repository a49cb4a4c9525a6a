/*
 * Declares callbacks for status and state changes and for Bluetooth devices found or lost.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface BleCallback {

    void onStatusChanged(int param, int status);
    void onDeviceFound(BluetoothDevice bluetoothDevice);
    void onDeviceLost(BluetoothDevice bluetoothDevice);
    void onStateChanged(int param);
}
