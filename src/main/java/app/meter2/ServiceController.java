package app.meter2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts and stops the glucose meter's BLE service (ble.BluetoothLeService), which keeps the
 * link to the meter stored under "BleMacAddress" and stops itself when none is stored.
 */
public class ServiceController {
    private static final String BLE_SERVICE = "jp.co.zendenor.android.DiabetesSmartToolCore.ble.BluetoothLeService";

    public static Intent buildBleServiceIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), BLE_SERVICE);
        return intent;
    }

    // From API 26 a service started from the background must be a foreground service.
    public static void startBleService(Context context) {
        Intent intent = buildBleServiceIntent(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopBleService(Context context) {
        context.stopService(buildBleServiceIntent(context));
    }
}
