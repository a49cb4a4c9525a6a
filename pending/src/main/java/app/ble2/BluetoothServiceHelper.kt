package app.ble2

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.preference.PreferenceManager
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.BluetoothLeService
import z4.g_2

class BluetoothServiceHelper {
    companion object {
        /**
         * The service intent is built only when the g_2.l check on the stored pairing code is
         * true. Otherwise bleService stays null and the final !! throws. Any exception inside the
         * try yields the service intent instead.
         */
        fun getBluetoothLeServiceIntent(context: Context): Intent {
            AppState.writeLog("ComFunc-getBluetoothLeService")
            AppState.writeLog("ComFunc-getBluetoothLeService")
            var bleService: Intent? = null
            try {
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                // A missing preference reads as an empty string.
                val devCode = preferences.getString("WalkMeterPairingDevice", "")
                if (g_2.l(
                        devCode,
                        "i6HCR",
                        false,
                        2,
                        null
                    )
                ) {
                    AppState.writeLog("bleService:i6HRC")
                    bleService = Intent(context, BluetoothLeService::class.java)
                }
            } catch (e: Exception) {
                AppState.writeLog("ComFunc-getBluetoothLeService ERR " + e.message)
                bleService = Intent(context, BluetoothLeService::class.java)
                AppState.writeLog("bleService(exception)")
            }
            return bleService!!
        }

        /**
         * Returns true only if a running service has the BluetoothLeService class name. When the
         * check fails, className stays null and never matches. Any exception returns false.
         */
        fun isBluetoothLeServiceRunning(context: Context): Boolean {
            try {
                val manager = context.getSystemService(
                    Context.ACTIVITY_SERVICE
                ) as ActivityManager
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val devCode = preferences.getString("WalkMeterPairingDevice", "")
                var className: String? = null
                if (g_2.l(
                        devCode,
                        "i6HCR",
                        false,
                        2,
                        null
                    )
                ) {
                    className = BluetoothLeService::class.java.name
                }
                for (serviceInfo in manager.getRunningServices(Int.MAX_VALUE)) {
                    if (className == serviceInfo.service.className) return true
                }
            } catch (e: Exception) {
                return false
            }
            return false
        }

        /**
         * Runs only when a MAC address is stored. From Android O a background start must use
         * startForegroundService. Every exception is swallowed, including the throw from
         * getBluetoothLeServiceIntent.
         */
        fun startBluetoothLeService(context: Context) {
            try {
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val macAddress = preferences.getString("WalkMeterMacAddress", "")
                if (macAddress!!.length > 0) {
                    val bluetoothLeIntent: Intent = getBluetoothLeServiceIntent(context)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppState.writeLog("Build.VERSION_CODES.O: ")
                        context.startForegroundService(bluetoothLeIntent)
                    } else {
                        context.startService(bluetoothLeIntent)
                    }
                } else {
                    AppState.writeLog("startService not exec...")
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Uses the same intent lookup, so if building the intent throws, nothing is stopped.
         */
        fun stopBluetoothLeService(context: Context) {
            try {
                context.stopService(getBluetoothLeServiceIntent(context))
            } catch (e: Exception) {
            }
        }
    }
}
