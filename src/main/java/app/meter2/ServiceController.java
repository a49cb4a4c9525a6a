package app.meter2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts and stops the service of the paired glucose meter ("BlePairingDevice"), which keeps the
 * link to the meter stored under "BleMacAddress" and stops itself when none is stored: the
 * Glucose Profile services for the G plus (GT-1072), BT option (GT-1070) and GT7120 meters, the
 * background scan (ble_gt7510.ScanResultReceiver) for the GT-7510, ble.BluetoothLeService for
 * the others.
 */
public class ServiceController {
    private static final String BLE_SERVICE = "jp.co.zendenor.android.DiabetesSmartToolCore.ble.BluetoothLeService";

    public static Intent buildBleServiceIntent(Context context) {
        String service;
        switch (android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("BlePairingDevice", "")) {
            case "GT-1072": service = "jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus.BluetoothLeService"; break;
            case "GT-1070": service = "jp.co.zendenor.android.DiabetesSmartToolCore.ble_bt_option.BluetoothLeService"; break;
            case "GT7120": service = "jp.co.zendenor.android.DiabetesSmartToolCore.ble_onyx.BluetoothLeServiceOnyx"; break;
            default: service = BLE_SERVICE;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), service);
        return intent;
    }

    private static boolean isScanPaired(Context context) {
        return "GT-7510".equals(android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("BlePairingDevice", ""));
    }

    // From API 26 a service started from the background must be a foreground service.
    public static void startBleService(Context context) {
        if (isScanPaired(context)) {
            jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510.ScanResultReceiver.scan(context, true);
            return;
        }
        Intent intent = buildBleServiceIntent(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopBleService(Context context) {
        if (isScanPaired(context)) {
            jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510.ScanResultReceiver.scan(context, false);
            return;
        }
        context.stopService(buildBleServiceIntent(context));
    }

    // Asked for by the service's restart broadcast: the running service is replaced by a new one.
    public static void restartService(Context context) {
        stopBleService(context);
        startBleService(context);
    }

    /**
     * The adapter came on: the BLE service starts again (it stops itself when no meter is paired).
     * With handOver, on API 29+, BluetoothPendingService, which waited for this state, stops.
     */
    public static void startServiceForState(Context context, boolean handOver) {
        if (handOver && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.stopService(new Intent(context, jp.co.zendenor.android.DiabetesSmartToolCore.ble.BluetoothPendingService.class));
        }
        startBleService(context);
    }

    /**
     * The adapter went off: the BLE service stops. With handOver, on API 29+, where a stopped app
     * no longer gets the adapter's broadcasts, BluetoothPendingService waits for the adapter in
     * the foreground.
     */
    public static void stopServiceForState(Context context, boolean handOver) {
        stopBleService(context);
        if (handOver && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.startForegroundService(new Intent(context, jp.co.zendenor.android.DiabetesSmartToolCore.ble.BluetoothPendingService.class));
        }
    }

    // Title of the background-service notification channel.
    public static int getChannelTitleId(Context context) {
        return jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.backgroundChannelName;
    }

    // Title of the foreground notification while the BLE service runs.
    public static int getBusyTextId(Context context) {
        return jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.backgroundChannelName;
    }

    // Meter type of the paired meter at this address (see BleProtocolCodec.MeterInfo).
    public static int getMeterType(String address) {
        return new BleProtocolCodec.MeterInfo(address).getType();
    }

    // Type 3 meters only answer, so the service sends them an ENQ every 3 s until they reply.
    public static boolean needsPolling(String address) {
        return getMeterType(address) == 3;
    }

    // Time a running foreground sync gets to see "PrefDoukiCancel" before the BLE link polls it.
    private static final int SYNC_CANCEL_WAIT_MS = 1000;

    public static int getSyncWaitTime(Context context) {
        return SYNC_CANCEL_WAIT_MS;
    }

    // "BleYomiage" 1 (default): read each new value aloud.
    public static boolean isReadoutEnabled(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("BleYomiage", 1) == 1;
    }

    // "BleMeasTiming" 1 (default, real time): ask the meal timing of a new value at once.
    public static boolean isMeasTimingEnabled(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("BleMeasTiming", 1) == 1;
    }

    // "BleDalvaRen" 1: sync received values to the e-SMBG server (default 2, off).
    public static boolean isBleSyncEnabled(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("BleDalvaRen", 2) == 1;
    }

    // Seconds the latest-value screen stays open ("BleSplushGmn", default 5); 0 shows a notification only.
    public static int getBgScreenOption(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("BleSplushGmn", 5);
    }

    // Transfers since the BLE log was last sent; the log goes out when this reaches 2.
    public static void sendStatus(int count, Context context) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_ble_log_send_count", count).commit();
    }

    // The BLE log was sent ("ok"): counting starts again.
    public static void sendResult(String result, Context context) {
        if ("ok".equals(result)) {
            sendStatus(0, context);
        }
    }

    public static String currentTimeText() {
        return new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", java.util.Locale.US).format(new java.util.Date());
    }

    // Appends (or with append false, replaces) one line of the BLE log file in the app's files.
    public static void writeLog(String fileName, boolean append, String text) {
        if (fileName == null || fileName.length() == 0) return;
        android.content.Context context = jp.co.zendenor.android.DiabetesSmartToolCore.AppState.appContext;
        if (context == null) return;
        try (java.io.FileWriter writer = new java.io.FileWriter(new java.io.File(context.getFilesDir(), fileName), append)) {
            writer.write(text + "\n");
        } catch (java.io.IOException e) {
        }
    }
}
