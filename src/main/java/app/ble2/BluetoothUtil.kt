/*
 * Wraps the BLE SDK's scan, connect and reconnect calls for a caller that supplies a
 * connection-status observer. Every method does nothing, or reports not connected, unless that
 * observer is non-null. The observer itself is never called here and only acts as an enable
 * switch. SdkFacade.getSdk is called with the stored context on every use.
 */
package app.ble2

import android.content.Context
import android.util.Log
import scan.DeviceScanResult
import queue.BleSendQueue
import app.sdk.ConnectionStatus
import app.sdk.SdkFacade

class BluetoothUtil(private val context: Context?, private val observer: ConnectionStatus?) {
    fun startScan() {
        if (hasObserver) {
            Log.d("BluetoothUtil", "startScan")
            SdkFacade.getSdk(context).startScan(false)
        }
    }

    fun setCallback(deviceScanResult: DeviceScanResult?) {
        if (hasObserver) {
            SdkFacade.getSdk(context).setDevice(deviceScanResult)
        }
    }

    /**
     * stop scan
     */
    fun stopScan() {
        if (hasObserver) {
            Log.d("BluetoothUtil", "stopScan")
            SdkFacade.getSdk(context).stopScan()
        }
    }

    /**
     * connectdevice
     *
     * @param address address of the bluetooth device
     */
    fun connectDevice(address: String) {
        if (hasObserver) {
            SdkFacade.getSdk(context).connectDevice(address, true)
        }
    }

    /**
     * connect
     */
    fun connect(deviceScanResult: DeviceScanResult?) {
        if (hasObserver) {
            Log.d("BluetoothUtil", "connect")
            // Auto-reconnect is turned on before the device is set and the connection starts.
            setReconnectEnabled(true)
            SdkFacade.getSdk(context).setDevice(deviceScanResult)
            SdkFacade.getSdk(context).connect()
        }
    }

    /**
     * disConnect
     *
     * @param address address of the bluetooth device
     */
    fun disconnect(address: String, shouldReconnect: Boolean) {
        if (hasObserver) {
            setReconnectEnabled(shouldReconnect)
            connectDevice(address)
            // Clears the selected device and then empties the shared send queue, so no queued
            // outgoing data is left for the SDK.
            setCallback(null)
            BleSendQueue.getInstance().clear()
            Log.d("BluetoothUtil", "disConnect")
        }
    }

    fun isConnected(): Boolean {
        // Short-circuits: without an observer the SDK is not queried and the result is false.
        return hasObserver && SdkFacade.getSdk(context).isConnected()
    }

    val hasObserver: Boolean
        get() = observer != null

    fun setReconnectEnabled(reconnectFlag: Boolean) {
        if (hasObserver) SdkFacade.getSdk(context).setAutoReconnect(reconnectFlag)
    }
}
