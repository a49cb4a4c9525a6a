/*
 * Listens for Bluetooth adapter state broadcasts and stops the BluetoothSPP service when the
 * adapter reports STATE_OFF, while STATE_ON is only logged. Two static helpers serve callers
 * elsewhere: one reads the "BlconService" preference, the other checks whether a service class is
 * running.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.blcon;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Blconブロードキャストレシーバ
 */
public class BlconReceiver extends BroadcastReceiver {

    /**
     * Blconが有効になっているか
     * @param context コンテキスト　
     */
    public static boolean isBlconEnabled(Context context) {
        int blconEnabled;
        boolean isEnabled = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        BluetoothSPP.log("IsBlcon:"+preferences.getInt("BlconService",999));
        // Only a stored value of 1 counts as enabled. A missing key defaults to 2, and that or any
        // other number yields false.
        blconEnabled = preferences.getInt("BlconService", 2);
        if (blconEnabled == 1) {
            isEnabled = true;
        }

        return isEnabled;
    }

    public static boolean isServiceRunning(Context context, String classPath) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry, and the match compares the full class name, so
        // classPath must be fully qualified.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < services.size(); i++) {
            if ((services.get(i)).service.getClassName().equals(classPath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            BluetoothSPP.log("BlconReceiver onReceive"+ intent.getAction());
            Intent intent1 = new Intent(context, BluetoothSPP.class);
            //Bluetooth On通知
            int bluetoothState = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
            // EXTRA_STATE is read from the extras bundle. A broadcast without extras throws, and
            // the catch below logs and ignores it.
            if (bluetoothState == BluetoothAdapter.STATE_ON) {
                BluetoothSPP.log("BlconReceiverstartService()");
            } else if(bluetoothState == BluetoothAdapter.STATE_OFF){
                BluetoothSPP.log("stopService()");
                // intent1 names BluetoothSPP explicitly, so the call has no effect when that
                // service is not running.
                context.stopService(intent1);
            }
        }catch (Exception e){
            BluetoothSPP.log("BlconReceiver err"+e.getMessage());
        }
    }
}
