/*
 * Restarts or starts and stops the meter Bluetooth service in response to broadcasts. An intent
 * with no extras is checked against two restart actions; a match waits 10 seconds on a worker
 * thread and then asks ServiceController to restart the service. An intent with extras is read as
 * a Bluetooth adapter state change: turning on starts the service and turning off stops it. Every
 * failure is logged through both BluetoothLeService.logDebug and AppLog, and is never rethrown.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import glucose.AppLog;
import app.meter2.ServiceController;

public class BleReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		BluetoothLeService.logDebug("BleReceiver-onReceive");
		AppLog.log("BleReceiver-onReceive");
        try {
        	Bundle extras = intent.getExtras();
            // A missing action makes getAction() return null, so equals throws a
            // NullPointerException, which the outer catch logs.
            if (extras == null) {
            	// ACTION
                if (intent.getAction().equals("jp.co.zendenor.android.SmarteSMBGCore.BleSvcRestart") ||
                	intent.getAction().equals("jp.co.zendenor.android.DiabetesSmartToolCore.ble_onyx.BleSvcRestartOnyx")) {
                    // The 10-second wait runs on a thread of its own, off the main thread; goAsync
                    // keeps the broadcast unfinished until the wait ends and the restart is asked for.
                    final PendingResult pendingResult = goAsync();
                    new Thread(() -> {
                        try {
                            try {Thread.sleep(10000);} catch (Exception ex) {}
                	
                            BluetoothLeService.logDebug("startService(broadcast_ble_restart)...");
                            AppLog.log("startService(broadcast_ble_restart)...");
                            ServiceController.restartService(context);
                        } catch (Exception e) {
                            BluetoothLeService.logDebug("BleReceiver-onReceive ERR" + e.getMessage());
                            AppLog.log("BleReceiver-onReceive ERR" + e.getMessage());
                        } finally {
                            // Runs in finally so the broadcast is completed even when
                            // restartService throws; without it the pending result would stay
                            // open.
                            pendingResult.finish();
                        }
                    }).start();
                }
            } else {
        		// BLUETOOTH STATE
            	final int blueToothState = extras.getInt(BluetoothAdapter.EXTRA_STATE);
            	if (blueToothState == BluetoothAdapter.STATE_ON) {
            		// started now...
                	BluetoothLeService.logDebug("startService(broadcast_ble_state_on)...");
                	AppLog.log("startService(broadcast_ble_state_on)...");
            		ServiceController.startServiceForState(context, true);
            	}
            	else if (blueToothState == BluetoothAdapter.STATE_OFF) {
            		// stopped now...
                	BluetoothLeService.logDebug("stopService(broadcast_ble_state_off)...");
                	AppLog.log("stopService(broadcast_ble_state_off)...");
            		ServiceController.stopServiceForState(context, true);
            	}
            }
        }
        catch (Exception e) {
        	BluetoothLeService.logDebug("BleReceiver-onReceive ERR" + e.getMessage());
        	AppLog.log("BleReceiver-onReceive ERR" + e.getMessage());
            e.getMessage();
        }
	}
}
