/*
 * Pairs one meter: it stops the meter service, shows an intro panel and opens a GATT connection to
 * the address it was given. When the user sends the PIN, it asks the system to bond. bondReceiver
 * watches bond-state broadcasts for that address and passes the first outcome to postResult.
 * postResult shows a dialog; on OK a success stores the pairing in the default shared preferences
 * and starts the service again, then the screen returns and finishes. The receiver is registered
 * in onCreate and released in onDestroy, along with the GATT link.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.PreferenceManager

import app.meter2.ServiceController
import glucose.AppLog

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * Pairing of a G plus meter ("1072..." names, PAIRING_MODE 16), opened by ble.PairList with the
 * meter's MeterName and MacAddress (request 10). The meter bonds with the PIN the user types; on
 * success its address and name are stored with the model (BlePairingDevice "GT-1072", the
 * product code its Glucose Profile service records readings under) and the service starts.
 * The result goes back with PAIRING_RET, as from the other pairing screens.
 */
class Pairing : BaseActivity4() {

    /**
     * Set in CreateInit; the `!!` uses in btnPassSend_Click and postResult rely on CreateInit
     * having run first.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var gatt: BluetoothGatt? = null
    private var macAddress: String? = null
    private var meterName: String? = null
    /**
     * Guards postResult so that repeated or later bond broadcasts for the same meter cannot open a
     * second dialog or return twice.
     */
    private var resultSent = false
    /**
     * Created in CreateInit on the thread running onCreate, so runnables posted by postResult run
     * on that thread.
     */
    private lateinit var handler: Handler

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Only a successful connect starts service discovery; failed connects and disconnects
            // are ignored, and nothing here reacts to the discovered services.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices()
            }
        }
    }

    // Bonding ends in BOND_BONDED (paired) or falls back to BOND_NONE (wrong PIN or refused).
    private val bondReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast without a device is dropped.
            val device = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
            // Bond changes of any other device are ignored.
            if (device.address != macAddress) return
            // BOND_BONDING and the ERROR default match no branch, so an ongoing bond produces no
            // result.
            when (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)) {
                BluetoothDevice.BOND_BONDED -> postResult(true)
                BluetoothDevice.BOND_NONE -> postResult(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.pairing)
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(bondReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
        CreateInit()
    }

    override fun CreateInit() {
        super.CreateInit()
        handler = Handler()
        // The meter's service lets go of the meter while it pairs.
        ServiceController.stopBleService(this)
        findViewById<LinearLayout>(ViewIds.introLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.pairingLayout).visibility = View.GONE
        findViewById<TextView>(ViewIds.messageText).setText(StringIds.pairingIntroMessage)
        bluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The enable request is only started; CreateInit does not wait for the answer and goes
        // straight on to connect.
        if (!bluetoothAdapter!!.isEnabled) {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1)
        }
        meterName = intent.getStringExtra("MeterName")
        macAddress = intent.getStringExtra("MacAddress")
        try {
            // autoConnect is true, so the link is made whenever the meter becomes reachable. A
            // null or invalid address throws here; it is logged and gatt stays null, which
            // onDestroy tolerates.
            gatt = bluetoothAdapter!!.getRemoteDevice(macAddress).connectGatt(this, true, gattCallback)
        } catch (e: Exception) {
            AppLog.log(e.message)
        }
    }

    fun btnBleDialogNext_Click(view: View?) {
        findViewById<LinearLayout>(ViewIds.introLayout).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.pairingLayout).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.dialogText).setText(StringIds.pairingDialogMessage)
    }

    fun btnPassSend_Click(view: View?) {
        // Bonding starts here and its outcome arrives later through bondReceiver, not as a return
        // value.
        val device = bluetoothAdapter!!.getRemoteDevice(macAddress)
        device.createBond()
        // The typed PIN is sent as the UTF-8 bytes of its text; an empty field gives an empty PIN.
        device.setPin(findViewById<EditText>(ViewIds.pinInput).text.toString().toByteArray())
    }

    // The first outcome only is shown; OK stores a paired meter, returns the result and closes.
    private fun postResult(result: Boolean) {
        if (resultSent) return
        resultSent = true
        handler.post {
            AlertDialog.Builder(this)
                .setTitle(if (result) StringIds.pairingSuccessTitle else StringIds.pairingFailedTitle)
                .setMessage(if (result) StringIds.pairingSuccessMessage else StringIds.pairingFailedMessage)
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    if (result) {
                        // commit writes synchronously, so the four values are stored before
                        // startBleService is called. BleMasterMacAddress is this phone's own
                        // adapter address.
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString("BleMacAddress", macAddress)
                            .putString("BleMeterName", meterName)
                            .putString("BleMasterMacAddress", bluetoothAdapter!!.address)
                            .putString("BlePairingDevice", GlucoseMeasurement().modelName)
                            .commit()
                        ServiceController.startBleService(this)
                    }
                    // RESULT_OK is returned for failure too; the outcome is carried only by
                    // PAIRING_RET.
                    setResult(Activity.RESULT_OK, Intent().putExtra("PAIRING_RET", result))
                    finish()
                }
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // disconnect and then close release the GATT client; the safe calls cover a connect that
        // failed in CreateInit.
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        unregisterReceiver(bondReceiver)
    }
}
