/*
 * Lists nearby Bluetooth LE devices whose names start with "Band", lets the user pick one, and
 * returns that choice to the launching activity. CreateInit registers this activity with
 * BluetoothLeService.ServiceController and asks for the current service state. When onServiceState
 * reports CmpInit, startScan begins a scan that a posted Runnable ends after a fixed delay. Each
 * onScanResult feeds DeviceAdapter, which keeps one row per address, sorted by RSSI, and draws
 * rows through ViewHolder. Tapping a row stops the scan and may save the device and show a result
 * dialog, whose OK button stores preferences and finishes with a result Intent.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.preference.PreferenceManager

import app.ble2.BleServiceState
import app.ble2.BluetoothLeReceiver
import app.ble2.DataSequenceState

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds

import app.integrity.PackageChecker

import scan.DeviceScanResult

/**
 * The activity is both the screen and the observer, so ServiceController callbacks write straight
 * into the fields below.
 */
class PairList : BaseActivity4(), BluetoothLeReceiver.ScanResultObserver {
    private var context: Context? = null
    private var uiHandler: Handler? = null
    private var messageView: TextView? = null
    private var secondaryView: TextView? = null
    private var footerView: TextView? = null
    /**
     * Set by startScan(true) and cleared by the timeout Runnable or by a list click; btnScan_Click
     * ignores presses while it is true.
     */
    private var scanning: Boolean = false
    /**
     * Replaced by a new DeviceAdapter on every onResume and every scan-button press, so code reads
     * it through this field instead of caching it.
     */
    private var adapter: DeviceAdapter? = null
    private var scanButton: Button? = null
    /**
     * Schedules the scan timeout, while uiHandler only posts the pairing result dialog.
     */
    private var handler: Handler? = null
    private var statusView: TextView? = null
    private var subStatusView: TextView? = null
    private var listView: ListView? = null
    /**
     * Set when the error or pairing dialog is requested, so a second request is ignored; only the
     * error dialog's OK clears it, because the pairing dialog finishes the activity instead.
     */
    private var dialogShowing: Boolean = false
    private var dialogBuilder: AlertDialog.Builder? = null
    /**
     * Set only in onListItemClick before showPairingDialog; onPairingConfirmed dereferences it
     * with !!, so it must be set before that dialog runs.
     */
    private var selectedDevice: DeviceScanResult? = null
    private var serviceState: BleServiceState = BleServiceState.NowInit
    private var wristBandState: DataSequenceState = DataSequenceState.NowInit
    private var pairingMode: Int = 0
    /**
     * Kept so onDestroy and onListItemClick can cancel the pending timeout; each startScan(true)
     * overwrites it.
     */
    private var timeoutRunnable: Runnable? = null

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(LayoutIds.activityPairList)
        CreateInit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timeout is removed first so it cannot run against views or the controller after
        // teardown.
        timeoutRunnable?.let { handler?.removeCallbacks(it) }
        BluetoothLeService.ServiceController.unregisterStateObserver()
        // Relies on onResume having created the adapter.
        val deviceAdapter = adapter!!
        deviceAdapter.clearDevices()
    }

    override fun onPause() {
        super.onPause()
        val deviceAdapter = adapter
        // Empties the visible list; onResume then installs a fresh, empty adapter anyway.
        deviceAdapter?.clearDevices()
    }

    override fun onResume() {
        super.onResume()
        // A new adapter on each resume means the list always starts empty; the null check covers a
        // resume where CreateInit did not get as far as finding the ListView.
        adapter = DeviceAdapter()
        if (listView != null) {
            listView!!.adapter = adapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result with request code 10 and RESULT_OK becomes this activity's own result and
        // closes it; anything else goes to the base class.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            this.setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Called from onCreate to bind views, set the initial texts and register with the controller.
     * An exception stops the remaining steps without notice, which leaves later fields null.
     */
    protected override fun CreateInit() {
        try {
            super.CreateInit()
            scanButton = findViewById(ViewIds.btnScan)
            // PAIRING_MODE defaults to 10 when the launching intent lacks it.
            pairingMode = intent.getIntExtra("PAIRING_MODE", 10)
            handler = Handler()
            context = this.baseContext
            uiHandler = Handler()
            statusView = findViewById(ViewIds.statusText)
            subStatusView = findViewById(ViewIds.subStatusText)
            messageView = findViewById(ViewIds.messageText)
            secondaryView = findViewById(ViewIds.secondaryText)
            footerView = findViewById(ViewIds.footerText)
            statusView!!.setText(StringIds.pairListStatus)
            subStatusView!!.visibility = View.GONE
            messageView!!.visibility = View.GONE
            secondaryView!!.visibility = View.GONE
            footerView!!.setText(StringIds.pairListFooter)
            listView = findViewById(ViewIds.deviceList)
            listView!!.setOnItemClickListener(::onListItemClick)
            Log.d("createInit", "requestRegisterObserver")
            val controller = BluetoothLeService.ServiceController
            // Registering before requesting the state lets the reply reach onServiceState, which
            // starts the scan.
            controller.registerStateObserver(this)
            controller.requestServiceState()
        } catch (ex: Exception) {
        }
    }

    /**
     * Stores every non-null state, but only CmpInit starts a scan, so scanning begins on its own
     * once the service reports that state.
     */
    override fun onServiceState(state: BleServiceState?) {
        state ?: return
        Log.d("notifyServiceState", "state: $state.num")
        serviceState = state
        when (state) {
            BleServiceState.CmpInit -> startScan(true)
            else -> {}
        }
    }

    override fun onDataSequenceState(state: DataSequenceState?) {
        state ?: return
        Log.d("notifyServiceState", "state: $state.num")
        wristBandState = state
    }

    /**
     * A name such as "Band01" passes the prefix test; a null name or "MyBand" does not.
     */
    override fun onScanResult(dev: DeviceScanResult?) {
        dev ?: return
        Log.d("notifyScanResult", "device: ${dev.getName()} / ${dev.getAddress()}")
        val name = dev.getName()
        // Only devices whose name matches "Band" are listed
        if (name != null && name.startsWith("Band")) {
            val deviceAdapter = adapter!!
            // Every call here passes true, so each listed device shows its RSSI rather than the
            // label.
            deviceAdapter.addDevice(dev, true)
            val listAdapter = adapter as BaseAdapter
            // This makes the ListView call getView again for the re-sorted list.
            listAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs when the scan times out and only if no device was found; it then explains that location
     * must be on. It returns early when the list has entries.
     */
    private fun checkLocationEnabled() {
        try {
            if (adapter == null) return
            if (adapter!!.getDeviceCount() > 0) return
            val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle(StringIds.locationDialogTitle)
            // On API 23 and later with both GPS and network providers off, the message gets a
            // settings hint and a button that opens location settings. With either provider on,
            // only the base message and Cancel appear. Older versions always get the base message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isGpsEnabled && !isNetworkEnabled) {
                    dialogBuilder.setMessage(getString(StringIds.locationDialogMessage) + getString(StringIds.locationSettingsHint))
                } else {
                    dialogBuilder.setMessage(StringIds.locationDialogMessage)
                }
                if (!isGpsEnabled && !isNetworkEnabled) {
                    dialogBuilder.setPositiveButton(StringIds.openSettings, ::openLocationSettings)
                }
            } else {
                dialogBuilder.setMessage(StringIds.locationDialogMessage)
            }
            dialogBuilder.setNegativeButton(StringIds.dialogCancel, ::onDialogCancel)
            dialogBuilder.create()
            dialogBuilder.show()
        } catch (ex: Exception) {
            ex.message
        }
    }

    /**
     * Opens the system location source settings; the dialog closes itself after the button press.
     */
    private fun openLocationSettings(dialog: DialogInterface, which: Int) {
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
        this.startActivity(intent)
    }

    // Closing the dialog needs no further action
    private fun onDialogCancel(dialog: DialogInterface, which: Int) {
    }

    /**
     * With true, schedules the timeout, disables the button and starts the scan. With false, it
     * only stops the scan and leaves the button disabled and scanning unchanged.
     */
    private fun startScan(enable: Boolean) {
        if (enable) {
            // If handler is null no timeout is posted, so only a list click ends the scan.
            if (handler != null) {
                // Stops the scan after 30 seconds
                timeoutRunnable = Runnable {
                    scanning = false
                    setScanButtonState(true)
                    val controller = BluetoothLeService.ServiceController
                    controller.stopScan()
                    invalidateOptionsMenu()
                    // Runs after the scan has stopped, so it sees the final device count.
                    checkLocationEnabled()
                }
                handler!!.postDelayed(timeoutRunnable!!, 30000L)
            }
            setScanButtonState(false)
            scanning = true
            val controller = BluetoothLeService.ServiceController
            controller.startScan()
        } else {
            setScanButtonState(false)
            val controller = BluetoothLeService.ServiceController
            controller.stopScan()
        }
        // Asks the framework to rebuild the options menu for the new scan state.
        invalidateOptionsMenu()
    }

    /**
     * true shows the start text and enables the button; false shows the running text and disables
     * it, so a second scan cannot be started from the button.
     */
    private fun setScanButtonState(enabled: Boolean) {
        if (enabled) {
            scanButton!!.setText(StringIds.scanStart)
            scanButton!!.isEnabled = true
        } else {
            scanButton!!.setText(StringIds.scanRunning)
            scanButton!!.isEnabled = false
        }
    }

    /**
     * Scan button handler; presses during a scan do nothing. Clearing and replacing the adapter
     * before the new scan keeps results from the previous run off the list.
     */
    fun btnScan_Click(view: View) {
        try {
            if (!scanning) {
                adapter!!.clearDevices()
                adapter = DeviceAdapter()
                listView!!.adapter = adapter
                startScan(true)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Backs the ListView with devices kept unique by address and ordered by descending RSSI. It is
     * an inner class so it can use the activity's layoutInflater.
     */
    inner class DeviceAdapter : BaseAdapter() {
        private val mDeviceList: MutableList<DeviceItem>
        private val inflater: LayoutInflater

        init {
            mDeviceList = ArrayList()
            inflater = layoutInflater
        }

        /**
         * A second result with a known address is dropped, so the first RSSI seen is kept. After
         * each insert the whole list is re-sorted; for example, entries at -70 and -50 plus a new
         * -60 end up in the order -50, -60, -70.
         */
        fun addDevice(band: DeviceScanResult, paired: Boolean) {
            if (!isContained(band)) {
                val address = band.getAddress()
                Log.d("addDevice", address)
                val rssi = band.getRssi()
                val item = DeviceItem(band, rssi, paired)
                mDeviceList.add(item)
                // Strongest signal first
                mDeviceList.sortWith { m1, m2 ->
                    m2.getRssi().compareTo(m1.getRssi())
                }
            }
        }

        /**
         * Linear search comparing addresses with ==, which is string equality in Kotlin, so each
         * add costs one pass over the list.
         */
        private fun isContained(dev: DeviceScanResult): Boolean {
            val address = dev.getAddress()
            for (item in mDeviceList) {
                val str = item.getDevice().getAddress()
                Log.d("isContained", "$str = $address")
                if (str == address) return true
            }
            Log.d("isContained", "$address is not contained.")
            return false
        }

        fun clearDevices() {
            mDeviceList.clear()
        }

        fun getDeviceCount(): Int = mDeviceList.size

        /**
         * These position accessors index the list directly, so position must be below
         * getDeviceCount().
         */
        fun isPaired(position: Int): Boolean = mDeviceList[position].isPaired()

        fun getRssi(position: Int): Int = mDeviceList[position].getRssi()

        fun getDevice(position: Int): DeviceScanResult = mDeviceList[position].getDevice()

        /**
         * Holds one scan result with the RSSI and paired flag captured when it was added.
         */
        inner class DeviceItem constructor(private val wristBand: DeviceScanResult, private val rssi: Int, private val paired: Boolean) {
            fun getRssi(): Int = rssi
            fun isPaired(): Boolean = paired
            fun getDevice(): DeviceScanResult = wristBand
        }

        override fun getCount(): Int = mDeviceList.size

        override fun getItem(position: Int): Any = mDeviceList[position]

        /**
         * Ids are plain positions, so an item's id changes whenever sorting moves it.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * The first time a row is made, it is inflated and its TextViews are cached in a
         * ViewHolder stored in the tag; recycled rows reuse that holder. Paired rows show the
         * signal and RSSI and hide the label; other rows show only the label.
         */
        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
            val v: View
            val holder: ViewHolder
            if (convertView == null) {
                v = inflater.inflate(LayoutIds.deviceListItem, null)
                holder = ViewHolder()
                holder.setAddressView(v.findViewById(ViewIds.addressText))
                holder.setNameView(v.findViewById(ViewIds.nameText))
                holder.setRssiView(v.findViewById(ViewIds.rssiText))
                holder.setSignalView(v.findViewById(ViewIds.signalText))
                holder.setLabelView(v.findViewById(ViewIds.labelText))
                v.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                v = convertView
            }
            val dev = getDevice(position)
            val name = dev.getName()
            // A null or empty name falls back to the noDeviceName string.
            if (name != null && name.length > 0) {
                holder.getNameView()?.text = name
            } else {
                holder.getNameView()?.setText(StringIds.noDeviceName)
            }
            holder.getAddressView()?.text = dev.getAddress()
            if (isPaired(position)) {
                holder.getSignalView()?.visibility = View.VISIBLE
                holder.getRssiView()?.visibility = View.VISIBLE
                holder.getLabelView()?.visibility = View.GONE
                val rssiView = holder.getRssiView()
                val rssi = getRssi(position)
                rssiView?.text = rssi.toString()
            } else {
                holder.getSignalView()?.visibility = View.GONE
                holder.getRssiView()?.visibility = View.GONE
                holder.getLabelView()?.visibility = View.VISIBLE
            }
            return v
        }
    }

    /**
     * Stored in each row's tag so getView can skip repeated findViewById calls. Any view may be
     * null if the layout lacks it, which is why getView uses safe calls.
     */
    class ViewHolder {
        private var addressView: TextView? = null
        private var nameView: TextView? = null
        private var rssiView: TextView? = null
        private var signalView: TextView? = null
        private var labelView: TextView? = null

        fun getAddressView(): TextView? = addressView
        fun setAddressView(view: TextView?) {
            addressView = view
        }

        fun getSignalView(): TextView? = signalView
        fun setSignalView(view: TextView?) {
            signalView = view
        }

        fun getNameView(): TextView? = nameView
        fun setNameView(view: TextView?) {
            nameView = view
        }

        fun getLabelView(): TextView? = labelView
        fun setLabelView(view: TextView?) {
            labelView = view
        }

        fun getRssiView(): TextView? = rssiView
        fun setRssiView(view: TextView?) {
            rssiView = view
        }
    }

    /**
     * An active scan is stopped first so the list stops changing. For a paired row the device is
     * saved and the success dialog shown only when FeatureGateOne.ConnectivityChecker.isEnabled()
     * or PackageChecker.isTrustedBuild() returns true; otherwise nothing more happens. Unpaired
     * rows get the error dialog.
     */
    private fun onListItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val deviceAdapter = adapter!!
        val device = deviceAdapter.getDevice(position)
        if (scanning) {
            val controller = BluetoothLeService.ServiceController
            controller.stopScan()
            scanning = false
            setScanButtonState(true)
        }
        if (adapter!!.isPaired(position)) {
            // Cancelling the timeout stops it from re-enabling the button or showing the location
            // dialog while the pairing dialog is up.
            if (timeoutRunnable != null) {
                handler!!.removeCallbacks(timeoutRunnable!!)
            }
            if (FeatureGateOne.ConnectivityChecker.isEnabled() || PackageChecker.isTrustedBuild()) {
                selectedDevice = device
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                val editor = preferences.edit()
                // The same keys are used as result extras in onPairingConfirmed.
                editor.putString("I6HRC_PAIRING_DEVICE_NAME", device.getName())
                editor.putString("I6HRC_PAIRING_DEVICE_ADDRESS", device.getAddress())
                editor.apply()
                showPairingDialog(true)
                return
            }
        } else {
            showErrorDialog(false)
            return
        }
    }

    /**
     * Shows the pairing error with a single OK button; while dialogShowing is true, further calls
     * return at once.
     */
    private fun showErrorDialog(returnToPrevious: Boolean) {
        try {
            if (dialogShowing) return
            dialogShowing = true
            dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder!!.setTitle(StringIds.pairingErrorTitle)
            dialogBuilder!!.setMessage(StringIds.pairingErrorMessage)
            dialogBuilder!!.setPositiveButton("OK", ::onErrorDialogOk)
            dialogBuilder!!.show()
        } catch (ex: Exception) {
        }
    }

    private fun onErrorDialogOk(dialog: DialogInterface, which: Int) {
        // Clearing the flag lets the next dialog request through.
        dialogShowing = false
    }

    /**
     * Marks a dialog as showing, then builds it later through the uiHandler queue, so the caller's
     * current work finishes before the dialog appears.
     */
    fun showPairingDialog(pairingSuccess: Boolean) {
        try {
            if (dialogShowing) return
            dialogShowing = true
            uiHandler!!.post { showPairingResultDialog(pairingSuccess) }
        } catch (ex: Exception) {
            ex.message
        }
    }

    private fun showPairingResultDialog(pairingSuccess: Boolean) {
        val builder = AlertDialog.Builder(this)
        if (pairingSuccess) {
            builder.setTitle(StringIds.pairingSuccessTitle)
            builder.setMessage(StringIds.pairingSuccessMessage)
        } else {
            builder.setTitle(StringIds.pairingFailureTitle)
            builder.setMessage(StringIds.pairingFailureMessage)
        }
        builder.setPositiveButton("OK") { dialog, which ->
            onPairingConfirmed(pairingSuccess, dialog, which)
        }
        // Back presses and outside taps cannot close it, so OK is the only way to reach
        // onPairingConfirmed. The dialog is skipped if the activity is already finishing.
        builder.setCancelable(false)
        val alertDialog = builder.create()
        if (!this.isFinishing) {
            alertDialog.show()
        }
    }

    /**
     * On success, writes the device to the file named packageName + "_preferences", clears the
     * master address and sets both display flags to 1. In both cases it detaches from the
     * controller and returns RESULT_OK with PAIRING_RET carrying the outcome. Callers must
     * therefore read that extra rather than the result code.
     */
    private fun onPairingConfirmed(pairingSuccess: Boolean, dialog: DialogInterface, which: Int) {
        if (pairingSuccess) {
            Log.d("PassSendLog", "Connect succeed ${selectedDevice!!.getName()} / ${selectedDevice!!.getAddress()}")
            val preferences = this.getSharedPreferences(this.packageName + "_preferences", Context.MODE_PRIVATE)
            val editor = preferences?.edit()
            editor?.putString("WalkMeterMacAddress", selectedDevice!!.getAddress())
            editor?.putString("WalkMeterName", selectedDevice!!.getName())
            editor?.putString("WalkMeterMasterMacAddress", null)
            editor?.putString("WalkMeterPairingDevice", "i6HCR")
            editor?.putInt("PrefActivityDisp", 1)
            editor?.putInt("PrefActivityDisp2", 1)
            editor?.apply()
        }
        val controller = BluetoothLeService.ServiceController
        // Detached here because finish() follows and no further state or scan callbacks are
        // wanted.
        controller.unregisterStateObserver()
        val intent = Intent()
        intent.putExtra("I6HRC_PAIRING_RESULT", true)
        intent.putExtra("PAIRING_RET", pairingSuccess)
        intent.putExtra("I6HRC_PAIRING_DEVICE_NAME", selectedDevice!!.getName())
        intent.putExtra("I6HRC_PAIRING_DEVICE_ADDRESS", selectedDevice!!.getAddress())
        Log.d("PairList", "Send WristBandInfo: ${selectedDevice!!.getName()} / ${selectedDevice!!.getAddress()}")
        this.setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

}
