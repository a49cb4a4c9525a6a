/*
 * Runs as an Android service that connects to a Bluetooth LE glucose meter at the address saved in
 * preferences, pulls its stored readings and writes them into the app's SQLite data.
 * onStartCommand opens the databases, sets up the adapter and a Handler, and calls connectGatt.
 * The GATT callbacks then drive a fixed chain of one read and several descriptor writes through
 * onNotificationRecv, ending in a record access command whose replies arrive in
 * handleValueNotification. Each parsed reading goes through insertGlucoseData, which updates the
 * reading table and the meter's last sequence number; the final response closes the link, posts a
 * notification and reconnects. Shared preferences such as PrefBleNow and PrefDoukiNow carry state
 * between this service and the rest of the app.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message

import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager

import app.db.MetaSetting
import app.db.MetaSettingHelper
import app.db.MeterRecord
import app.db.SmbgRecord
import app.db.SubOpenHelper
import app.http.HttpPostSender
import app.meter2.GlucoseRecord
import app.meter2.ServiceController
import FeatureGateOne.ConnectivityChecker

import glucose.AppLog
import glucose.GattUuids

import java.util.Arrays
import java.util.UUID

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.BleReceiver

/**
 * Holds one GATT connection at a time in gatt. Every path that replaces or drops it disconnects,
 * closes and nulls the old one first, then sleeps before anything else runs.
 */
@Suppress("DEPRECATION")
class BluetoothLeService : Service() {
    private var bluetoothManager: BluetoothManager? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Set only by connectGatt and nulled after close. checkGatt and the !! uses elsewhere expect
     * it to be non-null while a transfer is under way.
     */
    private var gatt: BluetoothGatt? = null
    private var macAddress: String? = null
    /**
     * Created in initialize; onNotificationRecv posts to it with !!, so the setup chain needs
     * initialize to have run first.
     */
    private var handler: Handler? = null
    private var notificationManager: NotificationManager? = null
    /**
     * lateinit: it is first assigned in insertGlucoseData, so reading it before the first insert
     * throws UninitializedPropertyAccessException. The log lines and display helpers only read it
     * after an insert.
     */
    private lateinit var measData: GlucoseRecord
    /**
     * Result of the sync-key lookup for the last record handled. False means the row was new and
     * counted in newRecordCount.
     */
    private var recordExists = false
    /**
     * Reset in onServicesDiscovered and raised only for rows whose sync key was not stored yet.
     * createNotification shows the single-reading view only when it is exactly 1.
     */
    private var newRecordCount = 0
    /**
     * Counts packets in the current session whose parse() failed; it is also reset in
     * onServicesDiscovered.
     */
    private var parseErrorCount = 0
    private var measurementIndex = 0
    /**
     * One parser reused for every packet. A measurement packet resets it, and a following context
     * packet adds to the same object before it is parsed again.
     */
    private val measurement = GlucoseMeasurement()
    /**
     * Sync key of the newest inserted row; showSetMeasTimingScreen uses it to reload that row.
     * initialize sets it back to an empty string.
     */
    private var lastSyncKey: String? = null
    /**
     * Copied from measurement when a transfer completes. DeviceInfoUploader reads both with !!, so
     * they must be set before an upload starts.
     */
    private var deviceId: String? = null
    private var serialNo: String? = null
    private val bleReceiver = BleReceiver()
    private val notificationIdService = 201
    /**
     * Id of the measurement notification posted by createNotification; reusing the same id
     * replaces the previous notification instead of stacking a new one.
     */
    private val notificationIdMeasure = 202
    /**
     * When true at onDestroy, a restart broadcast is sent and the flag is cleared; initialize also
     * resets it to false.
     */
    private var restartRequested = false

    /**
     * Turns a GATT status into a name for the logs, with unknown codes shown as Other Error(n).
     * onConnectionStateChange passes newState through it as well.
     */
    private val gattStatusName: (Int) -> String = { status ->
        when (status) {
            BluetoothGatt.GATT_SUCCESS -> "GATT_SUCCESS"
            BluetoothGatt.GATT_FAILURE -> "GATT_FAILURE"
            BluetoothGatt.GATT_READ_NOT_PERMITTED -> "GATT_READ_NOT_PERMITTED"
            BluetoothGatt.GATT_WRITE_NOT_PERMITTED -> "GATT_WRITE_NOT_PERMITTED"
            BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION -> "GATT_INSUFFICIENT_AUTHENTICATION"
            BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED -> "GATT_REQUEST_NOT_SUPPORTED"
            BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION -> "GATT_INSUFFICIENT_ENCRYPTION"
            BluetoothGatt.GATT_INVALID_OFFSET -> "GATT_INVALID_OFFSET"
            BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH -> "GATT_INVALID_ATTRIBUTE_LENGTH"
            BluetoothGatt.GATT_CONNECTION_CONGESTED -> "GATT_CONNECTION_CONGESTED"
            else -> "Other Error($status)"
        }
    }

    /**
     * Built with the no-argument Handler constructor while the service is being constructed, so it
     * is bound to that thread's looper. DeviceInfoUploader sends 0 on success and -1 on failure,
     * and only 0 has a branch, which reports ok.
     */
    val uiHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> showMessage("ok")
            }
        }
    }

    /**
     * Hands the text to ServiceController.sendResult with this service as the context.
     */
    private fun showMessage(msgToastTxt: String) {
        ServiceController.sendResult(msgToastTxt, this@BluetoothLeService)
    }

    /**
     * Passes a count to ServiceController.sendStatus. The catch blocks pass 0, and sendLogIfNeeded
     * passes the stored send count plus one.
     */
    private fun showErrorStatus(errorCount: Int) {
        ServiceController.sendStatus(errorCount, this@BluetoothLeService)
    }

    // BluetoothGatt Callbacks
    private val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        // A successful connect waits 2 s, then starts service discovery and returns if
        // discoverServices accepted the request. If discoverServices returns false, or the status
        // is not success, control falls through to connectGatt, which closes this GATT and opens a
        // new one. A successful disconnect only clears the BLE flag and keeps the GATT, which was
        // opened with autoConnect true. Any exception reports status 0.
        override fun onConnectionStateChange(
                gatt: BluetoothGatt,
                status: Int,
                newState: Int
        ) {
            try {
                AppLog.log("GattCallback onConnectionStateChange()...")
                AppLog.log(
                        "GattCallback status(${gattStatusName(status)}) newState(${gattStatusName(newState)})"
                )
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    when (newState) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            AppLog.log("GattCallback onConnectionStateChange:STATE_CONNECTED")
                            try {
                                // Blocks the callback thread for 2 s, and discoverServices is
                                // called only after this pause.
                                Thread.sleep(2000)
                            } catch (e: Exception) {
                                AppLog.log("Onyx onConnectionStateChange sleep err. msg=${e.message}")
                            }
                            if (gatt.discoverServices()) {
                                return
                            }
                            AppLog.log(
                                    "GattCallback onConnectionStateChange.gatt.discoverServices() err."
                            )
                        }
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            setBleNowFlag(false)
                            AppLog.log("GattCallback onConnectionStateChange:STATE_DISCONNECTED")
                            return
                        }
                        else -> return
                    }
                } else {
                    AppLog.log("GattCallback onConnectionStateChange:GAT_ERROR")
                }
                // Reached only on a non-success status or a rejected discovery request; every
                // other state returned above.
                connectGatt()
            } catch (e: Exception) {
                showErrorStatus(0)
                AppLog.log("GattCallback onConnectionStateChange err. msg=${e.message}")
            }
        }

        // Starts a new transfer session: the counters are reset and PrefBleNow is set true. Any
        // sync already running (PrefDoukiNow) is asked to cancel and waited for, and then
        // requestGlucoseData begins the characteristic chain. A non-success status stops here
        // without reading anything.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            AppLog.log("GattCallback onServicesDiscovered__")
            if (status != BluetoothGatt.GATT_SUCCESS) return
            try {
                AppLog.log("GattCallback onServicesDiscovered")
                parseErrorCount = 0
                newRecordCount = 0

                gatt.getService(GattUuids.glucoseService)
                setBleNowFlag(true)

                val prefMgr = PreferenceManager.getDefaultSharedPreferences(baseContext)
                val isDoukiNow = prefMgr.getBoolean("PrefDoukiNow", false)
                if (isDoukiNow) {
                    val editor = prefMgr.edit()
                    // Asks the running sync to cancel. commit writes synchronously, so the other
                    // side sees the flag before the wait starts.
                    editor.putBoolean("PrefDoukiCancel", true)
                    editor.commit()
                    // An optional fixed delay from ServiceController, then polling every 100 ms
                    // until PrefDoukiNow turns false. Both block this callback thread, and the
                    // loop ends only when another component clears the flag.
                    val mWaitMillis: Int = ServiceController.getSyncWaitTime(baseContext)
                    // 待機
                    if (mWaitMillis != 0) {
                        Thread.sleep(mWaitMillis.toLong())
                    }
                    while (prefMgr.getBoolean("PrefDoukiNow", false)) {
                        Thread.sleep(100)
                    }
                }
                requestGlucoseData()
            } catch (e: Exception) {
                showErrorStatus(0)
                AppLog.log("GattCallback onServicesDiscovered err. msg=${e.message}")
            }
        }

        // A successful read logs the bytes and moves the chain on through onNotificationRecv with
        // the characteristic's UUID. In the chain started by requestGlucoseData, this is the
        // glucose feature read, which leads to enabling measurement notifications. A failed status
        // is only logged, and the chain stops there.
        override fun onCharacteristicRead(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int
        ) {
            try {
                AppLog.log(
                        "GattCallback onCharacteristicRead(${GattUuids.lookupName(characteristic.uuid.toString(), "Unknow")})"
                )
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    AppLog.log("" + characteristic.uuid)
                    val readBytes = characteristic.value!!
                    AppLog.log("Read: " + dumpBytes(readBytes))
                    onNotificationRecv(characteristic.uuid)
                    AppLog.log("GattCallback onCharacteristicRead ret=SUCCESS")
                } else {
                    AppLog.log("GattCallback onCharacteristicRead status err. status=$status")
                }
            } catch (e: Exception) {
                showErrorStatus(0)
                AppLog.log("onCharacteristicRead Exception! status:" + status + " msg=" + e.message)
            }
        }

        // Only logs the written bytes and the status. Replies to the record access command come
        // back through onCharacteristicChanged.
        override fun onCharacteristicWrite(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int
        ) {
            AppLog.log(
                    "GattCallback onCharacteristicWrite(${GattUuids.lookupName(characteristic.uuid.toString(), "Unknow")})"
            )
            val readBytes = characteristic.value!!

            AppLog.log("GattCallback onCharacteristicWrite(${dumpBytes(readBytes)}) status:" + gattStatusName(status))
        }

        // Every notification or indication is handed to handleValueNotification, which dispatches
        // on the UUID; the lookupName result here is discarded.
        override fun onCharacteristicChanged(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic
        ) {
            try {
                GattUuids.lookupName(characteristic.uuid.toString(), "Unknow")
                val readBytes = characteristic.value!!
                AppLog.log("Changed: " + dumpBytes(readBytes))
                handleValueNotification(
                        "jp.co.zendenor.android.DiabetesSmartToolCore.ble_onyx.ACTION_DATA_NOTIFY",
                        characteristic
                )
            } catch (e: Exception) {
                showErrorStatus(0)
                AppLog.log("GattCallback onCharacteristicChanged err. msg=${e.message}")
            }
        }

        // Each successful client-configuration write advances the chain with the owning
        // characteristic's UUID, so the next enable starts only after the previous descriptor
        // write has finished. A failed write stops the chain.
        override fun onDescriptorWrite(
                gatt: BluetoothGatt,
                descriptor: BluetoothGattDescriptor,
                status: Int
        ) {
            try {
                AppLog.log("GattCallback onDescriptorWrite")
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    val characteristic = descriptor.characteristic
                    val characteristicUuid = characteristic.uuid
                    onNotificationRecv(characteristicUuid)
                }
            } catch (e: Exception) {
                showErrorStatus(0)
                AppLog.log("GattCallback onDescriptorWrite err. msg=${e.message}")
            }
        }
    }

    /**
     * Gives a printable form of one byte for dumpBytes, following ASCII. A few control codes get
     * names (0x00 NULL, 0x0C FF, 0x18 CAN, 0x1A SUB, 0x7F DEL), the other control codes become
     * empty, 0x20 becomes a space, and everything else becomes its character, e.g. 0x41 gives A.
     * Bytes from 0x80 up are negative in Kotlin and go through toChar() of the sign-extended int.
     */
    private fun describeControlByte(value: Byte): String =
            when (value.toInt()) {
                0x00 -> "NULL"
                0x01,
                0x02,
                0x03,
                0x04,
                0x05,
                0x06,
                0x07,
                0x08,
                0x09,
                0x0A,
                0x0B -> ""
                0x0C -> "FF"
                0x0D,
                0x0E,
                0x0F,
                0x10,
                0x11,
                0x12,
                0x13,
                0x14,
                0x15,
                0x16,
                0x17 -> ""
                0x18 -> "CAN"
                0x19 -> ""
                0x1A -> "SUB"
                0x1B,
                0x1C,
                0x1D,
                0x1E,
                0x1F -> ""
                0x20 -> " "
                0x7F -> "DEL"
                else -> value.toInt().toChar().toString()
            }

    /**
     * Formats each byte twice, once directly and once through describeControlByte, and returns the
     * two strings joined as first(second). It is used only for log output.
     */
    private fun dumpBytes(bytes: ByteArray): String {
        val hexBuilder = StringBuilder(bytes.size)
        val charsBuilder = StringBuilder(bytes.size)
        for (b in bytes) {
            hexBuilder.append(String.format("", b))
            charsBuilder.append(String.format("", describeControlByte(b)))
        }
        return "$hexBuilder($charsBuilder)"
    }

    /**
     * Returns false when the adapter or the GATT is null; an exception is logged and still yields
     * true. The read, notify and descriptor paths all call it before touching gatt.
     */
    private fun checkGatt(): Boolean {
        try {
            if (bluetoothAdapter == null) {
                AppLog.log("checkGatt() BluetoothAdapter not initialized")
                return false
            }
            if (gatt == null) {
                AppLog.log("checkGatt() BluetoothGatt not initialized")
                return false
            }
        } catch (e: Exception) {
            AppLog.log("checkGatt err. msg=${e.message}")
        }
        return true
    }

    /**
     * Looks the characteristic up in the glucose service and turns on its notifications or
     * indications through setCharacteristicNotify. A missing service throws on !! and is only
     * logged, which ends the chain.
     */
    private fun enableNotification(uuid: UUID) {
        try {
            if (!checkGatt()) return
            val characteristic = gatt?.getService(GattUuids.glucoseService)!!.getCharacteristic(uuid)
            AppLog.log("enableNotification(${GattUuids.lookupName(uuid.toString(), "Unknow")})")
            if (!setCharacteristicNotify(characteristic, true)) AppLog.log("setCharacteristicNotification failed...")
        } catch (e: Exception) {
            AppLog.log("enableNotification err. msg=${e.message}")
        }
    }

    /**
     * Dispatches an incoming value by UUID. Measurement packets fill the shared parser, context
     * packets complete it, and a record access response ends the session. Any exception is logged
     * and reported as status 0.
     */
    private fun handleValueNotification(action: String, characteristic: BluetoothGattCharacteristic) {
        try {
            AppLog.log("handleValueNotification")
            Intent(action)

            if (GattUuids.glucoseMeasurement == characteristic.uuid) {
                val value = characteristic.value!!
                AppLog.log("GLUCOSE_MEASUREMENT_CHAR: " + dumpBytes(value))
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)

                // Empty packets are ignored before the parser is reset, so the previous reading
                // stays in measurement.
                if (value.isEmpty()) return
                AppLog.log("Difference GlucoseData Recive")
                measurement.reset()
                // The lot number comes from the BleMeterName preference, with leading and trailing
                // characters up to space trimmed. It becomes part of the sync key and of the
                // meter's sequence row.
                measurement.lotNumber = preferences.getString("BleMeterName", "")!!.trim { it <= ' ' }
                measurement.setMeasurementBytes(value)

                logData(GattUuids.lookupName(characteristic.uuid.toString(), "Unknow"), value)
                // When the packet says a context packet follows, parsing waits for that packet;
                // the context branch below then parses and inserts the same object.
                if (measurement.hasContext() != 0) return
                if (measurement.parse()) {
                    AppLog.log("Insert data to SQLite[1]!! no=" + (newRecordCount + parseErrorCount))
                    insertGlucoseData(measurement)
                    AppLog.log(
                            "GLUCOSE_MEASUREMENT #" +
                                    measurementIndex +
                                    " Sequence:" +
                                    measData.sequenceNo +
                                    ' ' +
                                    measData.year +
                                    '/' +
                                    measData.month +
                                    '/' +
                                    measData.day +
                                    ' ' +
                                    measData.hour +
                                    ':' +
                                    measData.minute +
                                    " Glucose: " + measData.rawGlucose
                    )
                } else {
                    parseErrorCount++
                    AppLog.log("ERROR: Cannot parse Glucose data")
                }
            } else if (GattUuids.measurementContext == characteristic.uuid) {
                // A null or empty value returns without touching the parser.
                val value = characteristic.value ?: return
                if (value.isEmpty()) return

                AppLog.log("GLUCOSE_MEASUREMENT_CONTEXT_CHAR: $value")
                logData(GattUuids.lookupName(characteristic.uuid.toString(), "Unknow"), value)
                // Adds the context bytes to the reading already held from the preceding
                // measurement packet, so parse() covers both.
                measurement.setContextBytes(value)
                if (measurement.parse()) {
                    AppLog.log("Insert data to SQLite[2]!!")
                    insertGlucoseData(measurement)
                    AppLog.log(
                            "GLUCOSE_MEASUREMENT_CONTEXT #" +
                                    measurementIndex +
                                    " Sequence:" +
                                    measData.sequenceNo +
                                    ' ' +
                                    measData.year +
                                    '/' +
                                    measData.month +
                                    '/' +
                                    measData.day +
                                    ' ' +
                                    measData.hour +
                                    ':' +
                                    measData.minute +
                                    " Glucose: " + measData.rawGlucose
                    )
                } else {
                    parseErrorCount++
                    AppLog.log("ERROR: Cannot parse Glucose data")
                }
            } else if (GattUuids.recordAccessControlPoint == characteristic.uuid) {
                val value = characteristic.value!!
                AppLog.log("RACP_CHAR: " + dumpBytes(value))

                if (value.isEmpty()) return
                logData(GattUuids.lookupName(characteristic.uuid.toString(), "Unknow"), value)

                // Only responses whose first byte is 6 end the session. Other values on this
                // characteristic are logged and otherwise ignored.
                if (value[0].toInt() == 0x6) {

                    AppLog.log("handleValueNotification RACP Receive")

                    // The exact four bytes 6,0,1,1 are handled as the completion response:
                    // identifiers are copied for the upload, the log upload and the notification
                    // run, and the link is closed. Any other response is logged as an error, with
                    // value[3] equal to 6 logged as record not found.
                    if (Arrays.equals(value, byteArrayOf(6, 0, 1, 1))) {
                        AppLog.log("Receive HandleValueNotification 06 00 01 01")

                        measurementIndex = 0
                        // deviceId and serialNo must be set before sendLogIfNeeded, whose uploader
                        // reads them with !! on another thread.
                        deviceId = measurement.modelName
                        serialNo = measurement.lotNumber
                        sendLogIfNeeded()

                        // createNotification reads newRecordCount and measData from this session,
                        // so it must run before the reconnect resets the counters.
                        createNotification(measurement)

                        AppLog.log("DataReceive Confirm. GATT disconnecct.")
                        // The GATT is closed and nulled, then the callback thread sleeps 5 s, and
                        // connectGatt opens a new connection. A finished transfer is therefore
                        // followed by another connection attempt.
                        gatt!!.disconnect()
                        gatt!!.close()
                        gatt = null

                        try {
                            Thread.sleep(5000)
                        } catch (e: Exception) {
                            AppLog.log("Onyx ConnectGatt sleep err. msg=${e.message}")
                        }
                    } else {
                        AppLog.log("Connection Errror: " + dumpBytes(value))
                        // value[3] is read only when the first byte was 6; a response shorter than
                        // four bytes throws here and lands in the catch.
                        if (value[3].toInt() == 0x6) AppLog.log("Record not Found")

                        gatt!!.disconnect()
                        gatt!!.close()
                        gatt = null

                        try {
                            Thread.sleep(5000)
                        } catch (e: Exception) {
                            AppLog.log("Onyx ConnectGatt sleep err. msg=${e.message}")
                        }
                    }
                    // Reached after both branches, so the service reconnects after every response,
                    // successful or not.
                    connectGatt()
                }
            } else {
                // Values from any other characteristic are only logged.
                val value = characteristic.value
                if (value != null) {
                    if (value.isNotEmpty()) logData(GattUuids.lookupName(characteristic.uuid.toString(), "Unknow"), value)
                }
            }
        } catch (e: Exception) {
            showErrorStatus(0)
            AppLog.log("handleValueNotification err. msg=${e.message}")
        }
    }

    /**
     * Fetches the BluetoothManager and its adapter, creates the Handler used by
     * onNotificationRecv, and resets restartRequested and lastSyncKey. It returns false only when
     * the adapter is null. An exception is logged and still returns true, so onStartCommand goes
     * on to connectGatt.
     */
    private fun initialize(): Boolean {
        try {
            AppLog.log("Onyx initialize()")
            if (bluetoothManager == null) {
                bluetoothManager =
                    this.getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                if (bluetoothManager == null) {
                    AppLog.log("!! Onyx initialize() mBluetoothManager false")
                    return false
                }
            }
            bluetoothAdapter = bluetoothManager!!.adapter
            if (bluetoothAdapter == null) {
                return false
            }
            // Handler() binds to the calling thread's looper. onStartCommand runs on the main
            // thread, so the posted chain steps run there.
            handler = Handler()
            restartRequested = false
            lastSyncKey = ""
        } catch (e: Exception) {
            AppLog.log("!! ERR Onyx initialize()${e.message}")
        }
        return true
    }

    /**
     * Logs the title followed by the per-byte formatted bytes; a formatting error is logged
     * instead of propagating.
     */
    private fun logData(title: String, bytes: ByteArray) {
        try {
            val result = StringBuilder(bytes.size).apply {
                for (b in bytes) {
                    append(String.format("", b))
                }
            }.toString()
            AppLog.log("$title: $result")
        } catch (e: Exception) {
            AppLog.log("logData err. msg=${e.message}")
        }
    }

    /**
     * Copies the parsed reading into a fresh measData, replaces any stored row for it and inserts
     * the new row. It then raises the meter's stored sequence number when this reading is newer. A
     * reading whose sync key already exists is rewritten but not counted. A new key first clears
     * rows with the same date, time, value and key, then counts as new.
     */
    private fun insertGlucoseData(meas: GlucoseMeasurement?) {
        try {
            // A new record for each reading, so fields that setMeasdataFrom does not copy keep
            // their initial values.
            measData = GlucoseRecord()
            recordExists = true
            setMeasdataFrom(meas)

            val smbgRecord = SmbgRecord()
            val db = AppState.mainDb

            // recordExists decides both which delete runs here and whether the insert below counts
            // as new.
            recordExists = SmbgRecord.isExistSyncKey(db, measData.dataKey)
            if (!recordExists) {
                smbgRecord.deleteDuplicates(
                        db,
                        measData.year,
                        measData.month,
                        measData.day,
                        measData.hour,
                        measData.minute,
                        measData.rawGlucose,
                        measData.dataKey
                )
            } else {
                smbgRecord.deleteBySyncKey(db, measData.dataKey)
            }

            smbgRecord.year = measData.year
            smbgRecord.month = measData.month
            smbgRecord.day = measData.day
            smbgRecord.measHour = measData.hour
            smbgRecord.measMinute = measData.minute
            smbgRecord.glucose = measData.rawGlucose
            smbgRecord.shokugo = measData.hasValidUnit
            // Fixed for every BLE row: event kind 0, device 0, data type 4, level 0, clear flag 0,
            // and time zone kind TZ_KBN_OPTION_3.
            smbgRecord.c48EventKbn = 0
            smbgRecord.setDateText("")
            smbgRecord.deviceId = 0
            smbgRecord.timeZone = measData.calcMode
            smbgRecord.timeZoneKbn = SmbgRecord.TZ_KBN_OPTION_3
            smbgRecord.dataType = 4

            smbgRecord.level = 0
            smbgRecord.clearFlg = 0
            // status starts from flagHigh and becomes 1 when flagMid or flagLow is 1 or rangeLevel
            // is nonzero. For example, flagHigh 0, flagMid 0 and flagLow 1 give 1.
            smbgRecord.status = measData.flagHigh
            if (measData.flagMid == 1) {
                smbgRecord.status = 1
            } else if (measData.flagLow == 1) {
                smbgRecord.status = 1
            } else if (measData.rangeLevel != 0) {
                smbgRecord.status = 1
            }

            // 登録日時
            smbgRecord.syncEntDatetime = AppState.currentTimestamp()

            smbgRecord.controlFlg = measData.flagMid
            smbgRecord.tempErrFlg = measData.flagLow

            // 食事の記号
            smbgRecord.glucoseScopeKbn = measData.mealMark

            //  原因
            smbgRecord.causeKbn = measData.sourceIndex

            // 食後時間
            smbgRecord.afterMealTime = measData.sequence

            // 範囲ステータス
            smbgRecord.highlowFlg = measData.rangeLevel

            // 同期用キー（有効データの判断キー）
            smbgRecord.syncKeyDatetime = measData.dataKey

            // The row is inserted in both cases; only a new key updates lastSyncKey and
            // newRecordCount.
            smbgRecord.insertRecord(db)
            if (!recordExists) {
                AppLog.log("[ ---Insert--- ]")
                lastSyncKey = measData.dataKey
                newRecordCount++
            }

            // 最後に実行したシーケンス番号
            val meter = MeterRecord()
            // The code treats -1 from getLatestSequenceNo as no stored row for this model and lot.
            // Only a higher sequence number is stored, as an insert for -1 and a replace
            // otherwise. E.g. with 120 stored, reading 121 replaces it and reading 118 leaves it.
            val nowSeqNo = meter.getLatestSequenceNo(meas!!.modelName, meas.lotNumber)
            AppLog.log("T_Meter update insertSeqNo: ${measData.sequenceNo} NowSeqNo: ${nowSeqNo}")
            if (measData.sequenceNo > nowSeqNo) {
                meter.setProductCode(meas.modelName)
                meter.setSerialNo(meas.lotNumber)
                meter.setSequenceNo(measData.sequenceNo)
                meter.setSysEntDatetime(AppState.currentTimestamp())
                meter.setEntryType(MeterRecord.KIND_SECOND)
                if (nowSeqNo == -1) {
                    AppLog.log("T_Meter Insert")
                    meter.insertRecord(db)
                } else {
                    AppLog.log("T_Meter Update")
                    meter.replaceRecord(db)
                }
            }
        } catch (e: Exception) {
            AppLog.log("onInsertGlucoseData err. msg=${e.message}")
        }
    }

    /**
     * Advances the setup chain on handler, one step per completed read or descriptor write.
     * Battery level leads to the glucose feature read, the feature leads to enabling measurement
     * notifications, then context, then the record access point. The record access point's
     * descriptor write leads to sending the record request. Each step issues one GATT operation
     * and waits for its callback before the next, since Android GATT runs one outstanding
     * operation at a time.
     */
    private fun onNotificationRecv(uuid: UUID) {
        try {
            AppLog.log("onNotificationRecv(${GattUuids.lookupName(uuid.toString(), "Unknow")})")
            handler!!.post {
                run {
                    AppLog.log(
                            "onNotificationRecv(${GattUuids.lookupName(uuid.toString(), "Unknow")}) run..."
                    )
                    if (uuid == GattUuids.batteryLevelCharacteristic) {
                        readCharacteristicByUuid(GattUuids.glucoseFeature)
                    } else if (uuid == GattUuids.glucoseFeature) {
                        enableNotification(GattUuids.glucoseMeasurement)
                    } else if (uuid == GattUuids.glucoseMeasurement) {
                        enableNotification(GattUuids.measurementContext)
                    } else if (uuid == GattUuids.measurementContext) {
                        enableNotification(GattUuids.recordAccessControlPoint)
                    } else if (uuid == GattUuids.recordAccessControlPoint) {
                        // Returns from the posted block if the GATT, the service or the
                        // characteristic is gone.
                        val cmc = gatt?.getService(GattUuids.glucoseService)
                                ?.getCharacteristic(GattUuids.recordAccessControlPoint) ?: return@post
                        // packageName_preferences is the file that
                        // PreferenceManager.getDefaultSharedPreferences uses, so these are the
                        // same keys this service reads elsewhere.
                        val preferences =
                                getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)
                        val mMeterName = preferences.getString("BlePairingDevice", "")
                        val mSerialNo = preferences.getString("BleMeterName", "")
                        // BleGetAllData 1 asks for every record. Any other value (default 2) asks
                        // only for records newer than the stored sequence number, unless none is
                        // stored (-1).
                        val mFlag = preferences.getInt("BleGetAllData", 2)
                        val mAllFlag = if (mFlag == 1) true else false
                        val meter = MeterRecord()
                        val nowSeqNo = meter.getLatestSequenceNo(mMeterName, mSerialNo)
                        AppLog.log("AppDBData Sequence:$nowSeqNo")
                        if (!mAllFlag && nowSeqNo != -1) {
                            AppLog.log("Difference Data Request")
                            // The next sequence number is appended little-endian after the opcode:
                            // stored 299 gives 300 = 0x012C, sent as 0x2C, 0x01. Values above
                            // 65535 keep only their low 16 bits.
                            val insertSeqNo = nowSeqNo + 1
                            val opcode = GattUuids.reportSequenceOpcode
                            AppLog.log("Request Data SeqNo:" + insertSeqNo + " to Newest Data")
                            val command = opcode + byteArrayOf((insertSeqNo and 0xFF).toByte(), (insertSeqNo shr 8 and 0xFF).toByte())
                            cmc.value = command
                            AppLog.log("Request Difference Data:${command}")
                            AppLog.log("writeCharacteristic: ${dumpBytes(cmc.value!!)}")
                        } else {
                            AppLog.log("All Data Request")
                            cmc.value = GattUuids.reportAllRecordsOpcode
                            val editor = preferences.edit()
                            // The all-records request is one-shot: the flag goes back to 2, so the
                            // next session asks only for new records.
                            editor.putInt("BleGetAllData", 2)
                            editor.apply()
                            AppLog.log("writeCharacteristic: ${dumpBytes(cmc.value!!)}")
                        }
                        // The write result is not checked. The meter's reply arrives as a
                        // notification or indication, handled in handleValueNotification.
                        gatt?.writeCharacteristic(cmc)
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.log("onNotificationRecv err. msg=${e.message}")
        }
    }

    /**
     * Reads a characteristic of the glucose service. A missing service is logged and returns; a
     * missing characteristic throws on !! and is logged. The value arrives in
     * onCharacteristicRead.
     */
    private fun readCharacteristicByUuid(uuid: UUID) {
        try {
            AppLog.log("readCharacteristic($uuid)")
            if (!checkGatt()) return

            val service = gatt?.getService(GattUuids.glucoseService)
            if (service == null) {
                AppLog.log("readCharacteristic() GattService=null")
                return
            }

            val characteristic = service.getCharacteristic(uuid)
            readCharacteristic(characteristic!!)
        } catch (e: Exception) {
            AppLog.log("readCharacteristic err. msg=${e.message}")
        }
    }

    /**
     * Starts the chain at the glucose feature read, skipping the battery level step; the parser's
     * readCount is cleared first.
     */
    private fun requestGlucoseData() {
        try {
            AppLog.log("requestGlucoseData()")
            measurement.readCount = 0

            readCharacteristicByUuid(GattUuids.glucoseFeature)
        } catch (e: Exception) {
            AppLog.log("requestGlucoseData err. msg=${e.message}")
        }
    }

    /**
     * Replaces the glucose value for out-of-range readings: rangeLevel 1 sets 10, 2 sets 600, and
     * other levels keep the parsed value. buildResultText shows labels instead of numbers for
     * these two levels.
     */
    private fun applyRangeGlucose() {
        when (measData.rangeLevel) {
            1 -> measData.rawGlucose = 10
            2 -> measData.rawGlucose = 600
        }
    }

    /**
     * Closes any current GATT, waits 1 s, reads BleMacAddress and opens a new connection with
     * autoConnect true. A missing adapter or a blank address stops the service, while a null
     * device just returns. Exceptions, including an invalid address rejected by getRemoteDevice,
     * report status 0.
     */
    private fun connectGatt() {
        try {
            AppLog.log("Onyx ConnectGatt()")
            if (bluetoothAdapter == null) {
                stopSelfService()
                return
            }

            if (gatt != null) {
                gatt!!.disconnect()
                gatt!!.close()
                gatt = null
                try {
                    Thread.sleep(1000)
                } catch (e: Exception) {
                    AppLog.log("Onyx ConnectGatt sleep err. msg=${e.message}")
                }
            }

            val sharedPreferences: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this)
            macAddress = sharedPreferences.getString("BleMacAddress", "")
            if (macAddress == null) {
                stopSelfService()
                return
            }
            if (macAddress!!.isEmpty()) {
                stopSelfService()
                return
            }
            val device =
                    if (bluetoothAdapter != null) bluetoothAdapter!!.getRemoteDevice(macAddress)
                    else null
            if (device == null) {
                return
            }
            // PrefBleNow stays false while connecting; onServicesDiscovered sets it true once the
            // meter is ready.
            setBleNowFlag(false)
            AppLog.log("Onyx " + "device.connectGatt($macAddress)...")
            gatt = device.connectGatt(this, true, gattCallback)
        } catch (e: Exception) {
            showErrorStatus(0)
            AppLog.log("Onyx ConnectGatt err. msg=${e.message}")
        }
    }

    /**
     * Builds the row key as modelName_lotNumber, then "20" plus the parser timestamp, then the
     * glucose padded to three digits. The timestamp must be 10 characters long so the date part
     * has 12, or an empty string is returned. E.g. glucose 95 gives 095 and 7 gives 007, while
     * 1234 stays as is because the loop runs from its length up to 3.
     */
    private fun createSyncKey(): String {
        val ymd = "20" + measurement.timestamp
        val num = measData.glucose.toString()
        if (ymd.length != 12) {
            return ""
        }

        val num0Cnt = 3
        var zeroNum = ""
        for (i in num.length until num0Cnt) {
            zeroNum = "0$zeroNum"
        }

        val ret = zeroNum + num

        AppLog.log("【CreateSinkKey】 " + measurement.modelName + "_" + measurement.lotNumber + ymd + ret)
        return measurement.modelName + "_" + measurement.lotNumber + ymd + ret
    }

    /**
     * On API 26+ creates the Bluetooth notification channel that createNotification uses. On API
     * 29+ it also registers BleReceiver for adapter state changes. onDestroy unregisters the
     * receiver under the same version check, so the two checks must stay aligned.
     */
    @SuppressLint("ObsoleteSdkInt")
    override fun onCreate() {
        try {
            super.onCreate()
            AppLog.log("")
            notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel =
                        NotificationChannel(
                                "Notification_chID_Bluetooth",
                                resources.getString(StringIds.bluetoothChannelName),
                                NotificationManager.IMPORTANCE_LOW
                        )
                notificationManager!!.createNotificationChannel(channel)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    registerReceiver(
                            bleReceiver,
                            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                    )
                }
            }
        } catch (e: Exception) {
            AppLog.log("!! ERR Onyx onCreate()${e.message}")
        }
    }

    /**
     * Posts device, app and meter identifiers on its own thread and reports the outcome to
     * uiHandler. start supplies the context. deviceId and serialNo must already be set, since run
     * reads them with !! and a null lands in the catch as a failure.
     */
    inner class DeviceInfoUploader : Runnable {
        private var context: Context? = null
        private var thread: Thread? = null

        fun start(ctx: Context) {
            context = ctx
            thread = Thread(this)
            thread!!.start()
        }

        override fun run() {
            try {
                val deviceInfo = "Android ${Build.MANUFACTURER} ${Build.PRODUCT} ${Build.MODEL}"
                val appliInfo =
                        StringBuilder(256).run {
                            append(Build.VERSION.RELEASE)
                            append(" Android ver:")
                            append(AppState.getAppVersionName(context))
                            toString()
                        }

                val machineId = deviceId!!
                val serialNum = serialNo!!
                AppState.urlPrefix = AppConstants.cloudPrefix

                // With a network connection the URL is the scheme plus bleLogUrl. Otherwise the
                // else block builds two senders, and its value is the last one, which uses
                // bleLogUrl alone.
                val hps =
                        if (ConnectivityChecker.isConnected(context))
                                HttpPostSender(
                                        true,
                                        AppConstants.urlScheme + AppConstants.bleLogUrl
                                )
                        else {
                                HttpPostSender(
                                        true,
                                        AppConstants.urlScheme + AppState.urlPrefix + AppConstants.bleLogUrl
                                )
                                HttpPostSender(true, AppConstants.bleLogUrl)
                        }

                hps.addParam("DEVICE_INFO", deviceInfo)
                hps.addParam("APPLI_INFO", appliInfo)
                hps.addParam("DEVICE_ID", machineId)
                hps.addParam("SERIAL_NO", serialNum)

                // A send() result of true reports success as message 0; anything else, or any
                // exception, sends -1.
                val ret = hps.send()
                if (ret == true) {
                    uiHandler.sendEmptyMessage(0)
                } else { // if the transmission failed...
                    uiHandler.sendEmptyMessage(-1)
                }
            } catch (e: Exception) {
                // if the transmission failed...
                uiHandler.sendEmptyMessage(-1)
            }
        }
    }

    /**
     * Runs only when pref_ble_log equals log. A stored send count of 2 or more starts the
     * uploader, and a lower count is passed on as count+1 through showErrorStatus. This method
     * never writes the count itself.
     */
    private fun sendLogIfNeeded() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        if (preferences.getString("pref_ble_log", "") == "log") {
            val sendCount = preferences.getInt("pref_ble_log_send_count", 0)
            if (sendCount >= 2) {
                val deviceInfoUploader = DeviceInfoUploader()
                deviceInfoUploader.start(this)
            } else {
                showErrorStatus(sendCount + 1)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        TODO("Not yet implemented")
    }

    /**
     * Closes any GATT and waits 5 s, then clears PrefBleNow, which also sets PrefDouki and
     * schedules the alarm. It sends the restart broadcast if one was requested, then unregisters
     * the receiver on API 29+.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            AppLog.log("onDestroy()")

            if (gatt != null) {
                gatt!!.disconnect()
                gatt!!.close()
                gatt = null
                try {
                    Thread.sleep(5000)
                } catch (e: Exception) {
                    AppLog.log("onDestroy sleep err. msg=${e.message}")
                }
            }
            setBleNowFlag(false)
            if (restartRequested) {
                restartRequested = false
                sendBroadcast(
                        Intent(
                                "jp.co.zendenor.android.DiabetesSmartToolCore.ble_onyx.BleSvcRestartOnyx"
                        )
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                unregisterReceiver(bleReceiver)
            }
        } catch (e: Exception) {
            AppLog.log("onDestroy err. msg=${e.message}")
        }
    }

    /**
     * Does the same GATT teardown and 5 s wait as onDestroy, clears the BLE flag and calls
     * stopSelf, which leads on to onDestroy.
     */
    private fun stopSelfService() {
        try {
            AppLog.log("Onyx StopSelfService()")
            if (gatt != null) {
                gatt!!.disconnect()
                gatt!!.close()
                gatt = null
                try {
                    Thread.sleep(5000)
                } catch (e: Exception) {
                    AppLog.log("Onyx StopSelfService sleep err. msg=${e.message}")
                }
            }
            setBleNowFlag(false)
            stopSelf()
        } catch (e: Exception) {
            AppLog.log("Onyx StopSelfService err. msg=${e.message}")
        }
    }

    /**
     * Copies the parser fields into measData and fixes meal mark and cause to 0 and after-meal
     * time to 255. The range override is applied before the sync key is built. A null parser
     * leaves measData as a freshly created record.
     */
    private fun setMeasdataFrom(m: GlucoseMeasurement?) {
        if (m == null) return
        try {
            measData.year = m.year
            measData.month = m.month
            measData.day = m.day
            measData.hour = m.hour
            measData.minute = m.minute
            measData.rawGlucose = m.glucoseValue
            measData.hasValidUnit = m.isAfterMeal

            measData.calcMode = m.timezone
            measData.flagHigh = m.reservedY
            measData.flagMid = m.markFlag // controlFlg
            measData.flagLow = m.reservedA // tempErrFlg

            measData.rangeLevel = m.reservedB
            measData.mealMark = 0
            measData.sourceIndex = 0 // causeKbn
            measData.sequence = 255 // afterMealTime
            measData.sequenceNo = m.sequenceNumber.toInt()
            applyRangeGlucose()
            measData.dataKey = createSyncKey()
        } catch (e: Exception) {
            AppLog.log("MeasdataSet err. msg=${e.message}")
        }
    }

    /**
     * On API 26+ the service is promoted to the foreground with id 1 on a minimum-importance
     * channel before anything else. Then the databases are opened, and the service either connects
     * or stops. The return value is whatever Service.onStartCommand gives.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            AppLog.log("Onyx onStartCommand()")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val ctx = applicationContext
                val mgr = ctx.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                val title = getString(ServiceController.getChannelTitleId(ctx))
                val mChan =
                        NotificationChannel(
                                "Notification_chID_background",
                                title,
                                NotificationManager.IMPORTANCE_MIN
                        )
                mgr.createNotificationChannel(mChan)

                val builder: Notification.Builder =
                        Notification.Builder(ctx, "Notification_chID_background")
                                .setContentTitle(title)
                                .setContentText(getString(StringIds.backgroundServiceText))
                                .setAutoCancel(true)
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(DrawableIds.notificationSmallIcon)
                                .setLargeIcon(
                                        BitmapFactory.decodeResource(
                                                resources,
                                                DrawableIds.notificationLargeIcon
                                        )
                                )
                val notification: Notification = builder.build()

                startForeground(1, notification)
            }
            initDatabases()
            if (!initialize()) {
                stopSelfService()
            } else {
                connectGatt()
            }
        } catch (e: Exception) {
            AppLog.log("!! ERR Onyx onStartCommand()${e.message}")
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Opens the meta database and reads the meta setting to choose where the main database lives,
     * then opens the main database. It also fills the shared context fields in AppState and AppLog
     * when they are still null. A meta deviceId of 2 puts the main database under
     * AppState.dataDirPath; any other value uses the default location.
     */
    private fun initDatabases() {
        try {
            // Databases that are still open are reused rather than opened again.
            if (AppState.isDataAvailable()) return
            AppLog.log("")
            AppState.metaHelper =
                    MetaSettingHelper(applicationContext, "db_DiabetesSmartTool_meta", 7)
            AppState.metaDb = AppState.metaHelper.writableDatabase // meta_dbのインスタンスを取得

            // init main database
            AppState.dataDirPath = AppState.getSdDbDir(packageName)
            val meta = MetaSetting()
            // Loaded after metaDb is opened; its deviceId decides the path prefix just below.
            meta.loadFromDb()
            val prefix = if (meta.deviceId == 2) "${AppState.dataDirPath}/" else ""
            AppState.subHelper =
                    SubOpenHelper(applicationContext, "db_DiabetesSmartTool", 51, prefix)
            AppState.mainDb = AppState.subHelper.writableDatabase
            if (AppState.appContext == null) {
                AppState.appContext = applicationContext
                AppConstants.packageName = applicationContext.packageName
            }
            if (AppLog.appContext == null) {
                AppLog.appContext = applicationContext
            }
        } catch (e: Exception) {
            AppLog.log("${e.message}")
        }
    }

    /**
     * When ServiceController allows BLE sync, sets BleDalvaRenGamen to 1 and PrefDoukiBle to true
     * with a synchronous commit, then schedules the sync alarm.
     */
    private fun enableDoukiBle() {
        try {
            if (ServiceController.isBleSyncEnabled(this)) {
                val Dpref =
                        PreferenceManager.getDefaultSharedPreferences(baseContext)
                                .edit()
                Dpref.putInt(
                        "BleDalvaRenGamen",
                        1
                )
                Dpref.putBoolean("PrefDoukiBle", true)
                Dpref.commit()

                AppState.setDoukiAlarm(baseContext)
            }
        } catch (e: Exception) {
            AppLog.log("DoukiBle err. msg=${e.message}")
        }
    }

    /**
     * Opens the timing activity for the row saved last (lastSyncKey), passing its id as MEAS_ID.
     * This happens only when the feature is enabled, the reading is in range, the stored row loads
     * and is not TZ_KBN_OPTION_2, and flagHigh, flagMid and flagLow are all 0.
     */
    private fun showSetMeasTimingScreen() {
        try {
            if (ServiceController.isMeasTimingEnabled(this)
            ) { // 測定タイミング設定を促す画面の表示
                if (measData.rangeLevel == 0) {
                    val glucose = SmbgRecord()
                    val db = AppState.mainDb
                    val result = glucose.loadBySyncKey(db, lastSyncKey)
                    // Measurement timing
                    if (result && glucose.timeZoneKbn != SmbgRecord.TZ_KBN_OPTION_2) {
                        if (measData.flagHigh == 0 && measData.rangeLevel == 0) {
                            if (measData.flagMid == 0 && measData.flagLow == 0) {
                                // 測定タイミング設定画面呼び出し
                                val intent = Intent(Intent.ACTION_MAIN)
                                intent.setClassName(
                                        AppConstants.packageName,
                                        "jp.co.zendenor.android.DiabetesSmartToolCore.ble.SetLatestDtMeasTimingActivity"
                                )
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtra("MEAS_ID", glucose.recordId)
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.log("DispSetMeasTimingGmn err. msg=${e.message}")
        }
    }

    /**
     * Pads hour and minute to two digits, so 7 and 5 give 07:05.
     */
    private fun buildMeasTimeText(): String {
        var s1 = measData.hour.toString()
        var s2 = measData.minute.toString()
        if (s1.length == 1) s1 = "0$s1"
        if (s2.length == 1) s2 = "0$s2"
        return "$s1:$s2"
    }

    /**
     * Range level 2 gives the high label and 1 the low label. Otherwise, unit kind 0 gives the
     * value, a space and the mg/dL string, e.g. 120 followed by the unit. Any other unit kind
     * gives the converted value directly followed by the mmol string.
     */
    private fun buildResultText(): String {
        var result: String
        if (measData.rangeLevel == 2) {
            result = GlucoseMeasurement.HIGH_LABEL
        } else if (measData.rangeLevel == 1) {
            result = GlucoseMeasurement.LOW_LABEL
        } else {
            result =
                    if (AppState.getGlucoseUnitKbn() == 0) {
                        (measData.rawGlucose.toString() +
                                ' ' +
                                resources.getString(StringIds.unitMgDl))
                    } else {
                        (AppState.convertGlucoseUnit(measData.rawGlucose.toFloat())
                                .toString() +
                                resources.getString(StringIds.unitMmol))
                    }
        }
        return result
    }

    /**
     * Starts the latest-value activity in a new task, passing date, time, value text, meal mark
     * and range level from measData.
     */
    private fun showLatestValue() {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setClassName(
                    AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.ble.LatestValueActivity"
            )
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("MEAS_DATE", measData.formatDate())
            intent.putExtra("MEAS_TIME", measData.formatTime())
            intent.putExtra("MEAS_VALUE", measData.rawGlucose.toString())
            intent.putExtra("MEAS_SCOPEKBN", measData.mealMark)
            intent.putExtra("MEAS_HIGH_LOW", measData.rangeLevel)
            startActivity(intent)
        } catch (e: Exception) {
            AppLog.log("ShowSplush err. msg=${e.message}")
        }
    }

    /**
     * Stores PrefBleNow. Clearing it also sets PrefDouki to true and, after the synchronous
     * commit, schedules the sync alarm, so every disconnect or teardown path queues a sync.
     */
    private fun setBleNowFlag(isBleNow: Boolean) {
        try {
            val preferences = PreferenceManager.getDefaultSharedPreferences(baseContext)
            val editor = preferences.edit()
            editor.putBoolean("PrefBleNow", isBleNow)
            if (!isBleNow) {
                editor.putBoolean("PrefDouki", true)
            }
            editor.commit()
            if (!isBleNow) {
                AppState.setDoukiAlarm(baseContext)
            }
        } catch (e: Exception) {
            AppLog.log("SetBLENowFlg err. msg=${e.message}")
        }
    }

    /**
     * Posts the measurement notification after a completed transfer. With exactly one new row, it
     * also opens the timing screen and the latest-value activity and shows time and result as
     * text. Zero or several new rows set only the title and leave the ticker empty. enableDoukiBle
     * runs afterwards in every case.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun createNotification(meas: GlucoseMeasurement) {
        try {
            setBleNowFlag(false)
            var tickerText = ""

            val ctx = applicationContext
            val mBuilder = NotificationCompat.Builder(ctx)
            with(mBuilder) { setSmallIcon(DrawableIds.notificationSmallIcon) }
            with(mBuilder) {
                setLargeIcon(
                        BitmapFactory.decodeResource(
                                resources,
                                DrawableIds.notificationLargeIcon
                        )
                )
            }

            if (newRecordCount == 1) {
                showSetMeasTimingScreen()
                with(mBuilder) { setContentTitle(ctx.resources.getString(StringIds.measurementNotificationTitle)) }
                tickerText = "${buildMeasTimeText()}  ${buildResultText()}"
                with(mBuilder) { setContentText(tickerText) }

                showLatestValue()
            } else {
                val title: String = ctx.resources.getString(StringIds.measurementNotificationTitle)
                with(mBuilder) { setContentTitle(title) }
            }

            with(mBuilder) { setTicker("$tickerText") }
            with(mBuilder) { setWhen(System.currentTimeMillis()) }
            with(mBuilder) { setAutoCancel(true) }

            // Uses the channel created in onCreate; on older versions the builder is left without
            // a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                with(mBuilder) { setChannelId("Notification_chID_Bluetooth") }
            }
            val notificationManager = ctx.getSystemService(NOTIFICATION_SERVICE) as
                    NotificationManager
            notificationManager.notify(notificationIdMeasure, mBuilder.build())

            enableDoukiBle()
        } catch (e: Exception) {
            AppLog.log("createNotification err. msg=${e.message}")
        }
    }

    /**
     * Calls checkGatt twice, once for the log and once as the guard. The value read arrives in
     * onCharacteristicRead.
     */
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        try {
            AppLog.log("readCharacteristic($characteristic)")
            AppLog.log("checkGatt:${checkGatt()}")
            if (!checkGatt()) return

            gatt!!.readCharacteristic(characteristic)
        } catch (e: Exception) {
            AppLog.log("readCharacteristic err. msg=${e.message}")
        }
    }

    /**
     * Enables the local notification callback, then writes the client configuration descriptor. It
     * writes indication when the characteristic has PROPERTY_INDICATE, notification otherwise, or
     * the disable value when enabled is false. It returns the writeDescriptor result, whose
     * completion reaches onDescriptorWrite and advances the chain. It returns false when checkGatt
     * fails, the local enable fails or the descriptor is missing.
     */
    fun setCharacteristicNotify(
            characteristic: BluetoothGattCharacteristic,
            enabled: Boolean
    ): Boolean {
        var descriptor: BluetoothGattDescriptor? = null

        try {
            if (!checkGatt()) return false
            if (!gatt!!.setCharacteristicNotification(characteristic, enabled)) {
                AppLog.log("setCharacteristicNotification failed")
                return false
            }

            descriptor = characteristic.getDescriptor(GattUuids.clientConfigDescriptor)

            if (descriptor == null) return false

            if (enabled) {
                if ((characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    AppLog.log("setCharacteristicNotification enable indication")
                    descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                } else {
                    AppLog.log("setCharacteristicNotification enable notification")
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                }
            } else {
                AppLog.log("setCharacteristicNotification disable notification")
                descriptor.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            }
            if (gatt == null) return false
            AppLog.log("writeDescriptor()")
        } catch (e: Exception) {
            AppLog.log("setCharacteristicNotification err. msg=${e.message}")
        }
        return gatt!!.writeDescriptor(descriptor)
    }
}
