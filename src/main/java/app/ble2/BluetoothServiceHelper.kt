/*
 * Starts, stops and checks the paired walk meter's BLE service through static helpers that read
 * the default shared preferences. The stored pairing device code decides whether a service intent
 * exists at all. The stored MAC address decides whether a start is attempted. Start and stop both
 * get their intent from getBluetoothLeServiceIntent. When the pairing code does not match, that
 * method throws, and both callers swallow the failure.
 */
package app.ble2

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.preference.PreferenceManager
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState

class BluetoothServiceHelper {
    companion object {
        /** The walk meter (i6HRC) BLE service. */
        private const val SERVICE_CLASS = "jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.BluetoothLeService"

        /**
         * The service intent is built only when the stored pairing code names the i6HCR device is
         * true. Otherwise bleService stays null and the final !! throws. Any exception inside the
         * try yields the service intent instead.
         */
        fun getBluetoothLeServiceIntent(context: Context): Intent {
            AppState.logError("ComFunc-getBluetoothLeService")
            AppState.logError("ComFunc-getBluetoothLeService")
            var bleService: Intent? = null
            try {
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                // A missing preference reads as an empty string, which fails the contains check
                // and leaves the intent null.
                val devCode = preferences.getString("WalkMeterPairingDevice", "")
                if (devCode!!.contains("i6HCR")
                ) {
                    AppState.logError("bleService:i6HRC")
                    bleService = Intent().setClassName(context, SERVICE_CLASS)
                }
            } catch (e: Exception) {
                AppState.logError("ComFunc-getBluetoothLeService ERR " + e.message)
                bleService = Intent().setClassName(context, SERVICE_CLASS)
                AppState.logError("bleService(exception)")
            }
            return bleService!!
        }

        fun isBluetoothLeServiceRunning(context: Context): Boolean {
            try {
                val manager = context.getSystemService(
                    Context.ACTIVITY_SERVICE
                ) as ActivityManager
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val devCode = preferences.getString("WalkMeterPairingDevice", "")
                // When the pairing code does not match, className stays null. No running service's
                // class name equals null, so the method returns false.
                var className: String? = null
                if (devCode!!.contains("i6HCR")
                ) {
                    className = SERVICE_CLASS
                }
                // Int.MAX_VALUE asks for every running service the system will report; from API
                // level O the platform reports only this app's own services.
                for (serviceInfo in manager.getRunningServices(Int.MAX_VALUE)) {
                    if (className == serviceInfo.service.className) return true
                }
            } catch (e: Exception) {
                return false
            }
            return false
        }

        fun startBluetoothLeService(context: Context) {
            try {
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val macAddress = preferences.getString("WalkMeterMacAddress", "")
                // An empty or missing MAC address skips the start and only logs a message.
                if (macAddress!!.length > 0) {
                    val bluetoothLeIntent: Intent = getBluetoothLeServiceIntent(context)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppState.logError("Build.VERSION_CODES.O: ")
                        // A service started this way must call startForeground soon after it
                        // starts, or the platform raises an error.
                        context.startForegroundService(bluetoothLeIntent)
                    } else {
                        context.startService(bluetoothLeIntent)
                    }
                } else {
                    AppState.logError("startService not exec...")
                }
            } catch (e: Exception) {
                // This catch also receives the null-pointer failure from
                // getBluetoothLeServiceIntent when the pairing code does not match.
                AppState.logError("ComFunc-startBluetoothLeService ERR " + e.message)
            }
        }

        fun stopBluetoothLeService(context: Context) {
            try {
                // Every exception is ignored here, including the one thrown when no intent can be
                // built, so a failed stop goes unreported.
                context.stopService(getBluetoothLeServiceIntent(context))
            } catch (e: Exception) {
            }
        }
    }
}
