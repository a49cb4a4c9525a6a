/*
 * Receives BLE broadcasts and passes selected ones to at most one connection observer and one scan
 * observer. onReceive matches the intent action. Data-arrived and connect-state intents go to the
 * connection observer. Scan results and service-state notices go to the scan observer. Every other
 * recognised action is only logged. Callers set and clear observers from outside, and each
 * dispatch helper checks the current observer. Any exception thrown by an observer or while
 * reading the extras is caught and printed, so none reaches the broadcast framework.
 */
package app.ble2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import scan.DeviceScanResult

class BluetoothLeReceiver : BroadcastReceiver() {
    /**
     * Although it extends ScanObserver, a connection observer never receives service or
     * data-sequence state, because onReceive sends those only to the scan observer.
     */
    interface ConnectionObserver : ScanObserver {
        fun onDataArrived(sdkType: Int, dataType: Int, data: String?)
        fun onConnectStateChanged(isConnected: Boolean)
    }

    interface ScanResultObserver : ScanObserver {
        fun onScanResult(result: DeviceScanResult?)
    }

    interface ScanObserver {
        fun onServiceState(state: BleServiceState?)
        fun onDataSequenceState(state: DataSequenceState?)
    }

    /**
     * Only one observer of each kind is held, so a later set call replaces the earlier one.
     */
    private var connectionObserver: ConnectionObserver? = null
    private var scanObserver: ScanResultObserver? = null
    private fun dispatchConnectState(isConnected: Boolean) {
        try {
            if (connectionObserver != null) connectionObserver!!.onConnectStateChanged(isConnected) else Log.d(
                "BluetoothLeReceiver",
                "mConnectionObserver is not Registered!"
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun dispatchDataArrived(sdkType: Int, dataType: Int, data: String) {
        try {
            if (connectionObserver != null) connectionObserver!!.onDataArrived(
                sdkType,
                dataType,
                data
            ) else Log.d("BluetoothLeReceiver", "mConnectionObserver is not Registered!")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Unlike the other dispatch helpers, this one drops a result silently when no scan observer is
     * set, without writing a log line.
     */
    private fun dispatchScanResult(result: DeviceScanResult) {
        try {
            if (scanObserver != null) scanObserver!!.onScanResult(result)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun dispatchDataSequenceState(state: DataSequenceState) {
        try {
            if (scanObserver != null) scanObserver!!.onDataSequenceState(state) else Log.d(
                "BluetoothLeReceiver",
                "mScanObserver is not Registered!"
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun dispatchBleServiceState(state: BleServiceState) {
        try {
            if (scanObserver != null) scanObserver!!.onServiceState(state) else Log.d(
                "BluetoothLeReceiver",
                "mScanObserver is not Registered!"
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setConnectionObserver(observer: ConnectionObserver) {
        connectionObserver = observer
    }

    fun setScanObserver(observer: ScanResultObserver) {
        scanObserver = observer
    }

    fun clearConnectionObserver() {
        connectionObserver = null
    }

    fun clearScanObserver() {
        scanObserver = null
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        val bundle = intent?.extras
        try {
            // With a null intent the action is null and toString gives the text "null", which
            // matches no branch and is logged at the end.
            var actionMsg = action.toString()
            when (action) {
                COMMON_BROAD_CAST -> actionMsg = "ON_COMMON_RECEIVER"
                ON_DATA_ARRIVED_BROAD_CAST -> {
                    Log.d("BluetoothLeReceiver", "ON_DATA_ARRIVED")
                    // A missing extras bundle makes the !! throw; the outer catch prints it and
                    // nothing is dispatched. Absent integer extras read as 0.
                    val sdkType = bundle!!.getInt("com.melsavia.app.BLE_SDK_TYPE")
                    val dataType = bundle.getInt("com.melsavia.app.BLE_DATA_TYPE")
                    val data = bundle.getString("com.melsavia.app.BLE_ARRIVED_DATA")
                    // A missing data string also throws here, so the observer is never called with
                    // null data.
                    dispatchDataArrived(sdkType, dataType, data!!)
                    return
                }

                ON_SCAN_RESULT_BROAD_CAST -> {
                    Log.d("BluetoothLeReceiver", "ON_SCAN_RESULT")
                    // The extra must hold a DeviceScanResult; a missing value or one of another
                    // type fails the cast and is caught below.
                    dispatchScanResult(bundle!!["com.melsavia.app.BLE_SCAN_RESULT_DEVICE"] as DeviceScanResult)
                    return
                }

                BLE_PRE_CONNECT -> actionMsg = "BLE_PRE_CONNECT"
                ON_BLUETOOTH_INIT_BROAD_CAST -> actionMsg = "ON_BLUETOOTH_INIT"
                COMMON_SEND_BROAD_CAST -> actionMsg = "ON_COMMON_SEND"
                ON_CONNECT_STATUE_BROAD_CAST -> {
                    Log.d("BluetoothLeReceiver", "ON_CONNECT_STATUE")
                    // Without the extra, the state reads as disconnected.
                    val isConnected = bundle!!.getBoolean("com.melsavia.app.BLE_CONNECT_STAUE", false)
                    dispatchConnectState(isConnected)
                    return
                }

                CHARACTERISTIC_CHANGE_BROAD_CAST -> actionMsg = "ON_CHARACTERISTIC_CHANGE"
                ON_BLUETOOTH_ERROR_BROAD_CAST -> actionMsg = "ON_BLUETOOTH_ERROR"
                // This action string equals the service class name that BluetoothServiceHelper
                // starts. If the state type extra is missing, the Int cast throws. A type other
                // than 0 or 1 dispatches nothing and still returns without logging.
                SERVICE_STATE_NOTICE -> {
                    // 0: service state, 1: data sequence state
                    when (bundle!!["EXTRA_STATE_TYPE"] as Int) {
                        0 -> {
                            // Both branches read the same EXTRA_SERVICE_STATE key, and the type
                            // extra decides which enum it is cast to, so a mismatched pair fails
                            // the cast.
                            val state = bundle["EXTRA_SERVICE_STATE"] as BleServiceState
                            Log.d("BluetoothLeReceiver", "SERVICE_STATE_NOTICE: " + state.code)
                            dispatchBleServiceState(state)
                        }

                        1 -> {
                            val state = bundle["EXTRA_SERVICE_STATE"] as DataSequenceState
                            Log.d("BluetoothLeReceiver", "SERVICE_STATE_NOTICE: " + state.code)
                            dispatchDataSequenceState(state)
                        }
                    }
                    return
                }
            }
            // Only actions that set a label, or unknown actions, reach this line; the dispatching
            // branches return before it.
            Log.d("BluetoothLeReceiver", actionMsg)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Action names matched in onReceive; four of them lead to a dispatch and the rest only produce
     * a log label.
     */
    companion object {
        private const val COMMON_BROAD_CAST: String = "com.melsavia.app.ON_COMMON_RECEIVER"
        private const val ON_DATA_ARRIVED_BROAD_CAST: String = "com.melsavia.app.ON_DATA_ARRIVED"
        private const val ON_SCAN_RESULT_BROAD_CAST: String = "com.melsavia.app.ON_SCAN_RESULT"
        private const val BLE_PRE_CONNECT: String = "com.melsavia.app.BLE_PRE_CONEECT"
        private const val ON_BLUETOOTH_INIT_BROAD_CAST: String = "com.melsavia.app.ON_BLUETOOTH_INIT"
        private const val COMMON_SEND_BROAD_CAST: String = "com.melsavia.app.ON_COMMON_SEND"
        private const val ON_CONNECT_STATUE_BROAD_CAST: String =
            "com.melsavia.app.ON_CONNECT_STATUE"
        private const val CHARACTERISTIC_CHANGE_BROAD_CAST: String =
            "com.melsavia.app.ON_CHARACTERISTIC_CHANGE"
        private const val ON_BLUETOOTH_ERROR_BROAD_CAST: String =
            "com.melsavia.app.ON_BLUETOOTH_ERROR"
        private const val SERVICE_STATE_NOTICE: String =
            "jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.BluetoothLeService"
    }
}
