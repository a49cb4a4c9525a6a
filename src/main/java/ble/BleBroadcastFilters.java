package ble;

import android.content.IntentFilter;

/**
 * The local broadcasts that app.ble2.BluetoothLeReceiver turns into observer calls: the wrist band
 * SDK's events as the i6HRC service relays them, and the service's own state notices.
 */
public class BleBroadcastFilters {

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { "ON_COMMON_RECEIVER", "ON_DATA_ARRIVED", "ON_SCAN_RESULT", "BLE_PRE_CONEECT",
                "ON_BLUETOOTH_INIT", "ON_COMMON_SEND", "ON_CONNECT_STATUE", "ON_CHARACTERISTIC_CHANGE", "ON_BLUETOOTH_ERROR" }) {
            filter.addAction("com.melsavia.app." + action);
        }
        filter.addAction("jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.BluetoothLeService");
        return filter;
    }
}
