/*
 * Runs a background service that connects to a Bluetooth LE glucose meter at the address saved in
 * preferences and copies its stored readings into the local database. onStartCommand opens the
 * databases, initializes the adapter and calls connectGatt. On connection, service discovery
 * starts a chain of steps. A characteristic read or a descriptor write completes, and
 * onNotificationRecv posts onNotificationRun to the main handler, which starts the next step. In
 * turn this reads the feature characteristic, subscribes to measurement, context and the record
 * access control point, then requests all records. Incoming values go through
 * handleValueNotification into the shared glucoseReading and then insertGlucoseData. Connection
 * state and sync requests are shared with the rest of the app through SharedPreferences flags.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_bt_option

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

import glucose.AppLog
import glucose.GattUuids.batteryLevelCharacteristic
import glucose.GattUuids.clientConfigDescriptor
import glucose.GattUuids.glucoseFeature
import glucose.GattUuids.glucoseMeasurement
import glucose.GattUuids.measurementContext
import glucose.GattUuids.glucoseService
import glucose.GattUuids.recordAccessControlPoint
import glucose.GattUuids.reportAllRecordsOpcode
import glucose.GattUuids.lookupName
import glucose.GlucoseReading

import java.util.UUID

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.BleReceiver

import FeatureGateOne.ConnectivityChecker

class BluetoothLeService : Service() {

    /**
     * Set by insertGlucoseData: true when a record with the same sync key was already in the main
     * database, which selects the replace branch instead of the insert branch.
     */
    private var recordExists = false
    /**
     * Created in initialize, which runs from onStartCommand on the main thread, so work posted
     * through it runs on the main thread rather than on the Bluetooth callback thread.
     */
    private var mainHandler: Handler? = null
    /**
     * When true at onDestroy, a restart broadcast is sent; initialize clears it on every start.
     */
    private var needsRestart = false
    /**
     * Assigned a fresh record at the start of every insertGlucoseData call; the notification text
     * and activity helpers read it and must not run before the first insert.
     */
    private lateinit var measdata: GlucoseRecord
    private var deviceId: String? = null
    private var serialNo: String? = null

    private var bluetoothManager: BluetoothManager? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothGatt: BluetoothGatt? = null
    private var deviceAddress: String? = null
    private lateinit var notificationManager: NotificationManager

    /**
     * Number of new rows stored since the last service discovery; createNotification shows the
     * detailed alert only when it is exactly 1.
     */
    private var insertCount: Int = 0
    /**
     * Number of measurement or context notifications that failed to parse since the last service
     * discovery; it is only counted and logged.
     */
    private var skipCount: Int = 0

    /**
     * Sync key of the last newly inserted record, cleared in initialize; dispSetMeasTimingGmn
     * loads the record by this key.
     */
    private var lastDataKey: String = ""

    /**
     * Single parser instance reused across notifications, so a measurement waiting for its context
     * packet keeps its data until the context notification arrives.
     */
    private val glucoseReading = GlucoseReading()
    private val foregroundNotifyId = 201

    private val measureNotifyId = 202

    /**
     * Receives the result of InfoSendTask: message 0 means the log upload succeeded and is
     * reported as "ok"; -1 is ignored.
     */
    val uiHandler: Handler = object : Handler() {
        override fun handleMessage(m: Message) {
            when (m.what) {
                0 -> logStatus("ok")
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy under the same SDK check, so the two
     * calls stay paired.
     */
    private val bleReceiver = BleReceiver()


    /**
     * Returns false when either the adapter or the GATT connection is missing; callers that read
     * or write the meter stop early on false.
     */
    private fun checkGatt(): Boolean {
        try {
            if (bluetoothAdapter == null) {
                AppLog.log("checkGatt() BluetoothAdapter not initialized")
                return false
            }
            if (bluetoothGatt == null) {
                AppLog.log("checkGatt() BluetoothGatt not initialized")
                return false
            }
            return true
        } catch (e: Exception) {
            AppLog.log("checkGatt err. msg=${e.message}")
            return true
        }
    }

    // Enables notifications for a Characteristic.
    private fun enableNotification(cid: UUID) {
        // Every step of the subscription chain enables one characteristic of the glucose service;
        // its descriptor write result arrives in onDescriptorWrite, which moves the chain on.
        try {
            if (!checkGatt()) return
            val service = bluetoothGatt!!.getService(glucoseService)
            val characteristic = service.getCharacteristic(cid)
            AppLog.log("enableNotification(${lookupName(cid.toString(), "Unknow")})")
            if (!setNotification(characteristic, true)) {
                AppLog.log("setCharacteristicNotification failed...")
            }
        } catch (e: Exception) {
            AppLog.log("enableNotification err. msg=${e.message}")
        }
    }

    /**
     * Dispatches one changed characteristic. Measurement and context packets feed glucoseReading
     * and may store a reading, record access control point replies end or restart the session, and
     * any other value is only logged.
     */
    private fun handleValueNotification(actName: String, value: BluetoothGattCharacteristic) {
        try {
            AppLog.log("handleValueNotification")
            val ite = Intent(actName)
            if (value.uuid == glucoseMeasurement) {
                val bytes = value.value
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
                // An empty or missing payload is dropped before glucoseReading is reset, so an
                // earlier pending reading is kept.
                if (bytes == null || bytes.isEmpty()) {
                    return
                }
                AppLog.log("Difference GlucoseData Recive")
                glucoseReading.reset()
                // The meter name comes from preferences and has its leading and trailing control
                // and space characters trimmed before parsing.
                glucoseReading.deviceName = sharedPref.getString("BleMeterName", "")!!.trim { it <= ' ' }
                glucoseReading.setMeasurementData(bytes)
                logData(lookupName(value.uuid.toString(), "Unknow"), bytes)
                // When the measurement says a context packet follows, nothing is stored yet; the
                // context branch below finishes and stores the same reading.
                if (glucoseReading.hasContextData() != 0) return
                if (glucoseReading.parse()) {
                    AppLog.log("Insert data to SQLite[1]!! no=${insertCount + skipCount}")
                    insertGlucoseData(glucoseReading)
                    return
                }
                // Unparsed packets are counted, and control then falls through to the error log
                // after the if-chain.
                skipCount++
            } else if (value.uuid == measurementContext) {
                val bytes = value.value
                if (bytes == null || bytes.isEmpty()) return
                AppLog.log("GLUCOSE_MEASUREMENT_CONTEXT_CHAR: $bytes")
                logData(lookupName(value.uuid.toString(), "Unknow"), bytes)
                // Context data is added to the measurement already held in glucoseReading, so it
                // depends on the preceding measurement notification.
                glucoseReading.setContextData(bytes)
                if (glucoseReading.parse()) {
                    AppLog.log("Insert data to SQLite[2]!!")
                    insertGlucoseData(glucoseReading)
                    return
                }
                skipCount++
            } else if (value.uuid == recordAccessControlPoint) {
                val bytes = value.value
                if (bytes != null && bytes.isNotEmpty()) {
                    logData(lookupName(value.uuid.toString(), "Unknow"), bytes)
                    // operation code == 6
                    if (bytes[0].toInt() == 0x06) {
                        // Only this exact four-byte reply ends the transfer normally: it records
                        // the meter's model and serial, may send logs, posts the result
                        // notification and then waits five seconds before reconnecting.
                        if (bytes.contentEquals(byteArrayOf(6, 0, 1, 1))) {
                            // Taken from the last parsed reading; InfoSendTask reads these two
                            // fields with a non-null assertion, so they must be set before
                            // sendLogIfNeeded runs.
                            deviceId = glucoseReading.modelName
                            serialNo = glucoseReading.deviceName
                            sendLogIfNeeded()
                            createNotification(glucoseReading)
                            try {
                                Thread.sleep(5000)
                            } catch (e: Exception) {
                                AppLog.log("Onyx ConnectGatt sleep err. msg=${e.message}")
                            }
                        } else {
                            // status of report operation code == 6
                            if (bytes[3].toInt() == 0x06) {
                                AppLog.log("Record not Found")
                            }
                            // Any other reply with this first byte closes the connection and
                            // clears the reference, so that connectGatt below opens a new one
                            // instead of closing it again.
                            bluetoothGatt!!.disconnect()
                            bluetoothGatt!!.close()
                            bluetoothGatt = null
                            try {
                                Thread.sleep(5000)
                            } catch (e: Exception) {
                                AppLog.log("Onyx ConnectGatt sleep err. msg=${e.message}")
                            }
                        }
                        // Both branches reconnect; because connectGatt uses autoConnect, the
                        // meter's next advertisement starts a new session.
                        connectGatt()
                    }
                }
                return
            } else {
                val bytes = value.value
                if (bytes != null && bytes.isNotEmpty()) {
                    logData(lookupName(value.uuid.toString(), "Unknow"), bytes)
                }
                return
            }
            AppLog.log("ERROR: Cannot parse Glucose data")
        } catch (e: Exception) {
            // Any failure while handling a notification is reported to the app as status code 0.
            logCode(0)
            AppLog.log("handleValueNotification err. msg=${e.message}")
        }

    }

    // Initializes a reference to the local Bluetooth adapter.
    private fun initialize(): Boolean {
        // Returns false only when no BluetoothManager or adapter is available; onStartCommand then
        // stops the service. An exception is only logged and still returns true.
        try {
            AppLog.log("Onyx initialize()")
            if (bluetoothManager == null) {
                bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                if (bluetoothManager == null) {
                    AppLog.log("!! Onyx initialize() mBluetoothManager false")
                    return false
                }
            }
            bluetoothAdapter = bluetoothManager!!.adapter
            if (bluetoothAdapter == null) {
                return false
            }
            // Must run on the main thread, which onStartCommand provides, so that
            // onNotificationRun is posted there.
            mainHandler = Handler()
            needsRestart = false
            lastDataKey = ""
        } catch (e: Exception) {
            AppLog.log("!! ERR Onyx initialize()${e.message}")
        }
        return true
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private val gattCallback = object : BluetoothGattCallback() {
        override fun onCharacteristicChanged(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic) {
            try {
                val cid = lookupName(ch.uuid.toString(), "Unknow").toString()
                handleValueNotification("jp.co.zendenor.android.DiabetesSmartToolCore.ble_onyx.ACTION_DATA_NOTIFY", ch)
            } catch (e: Exception) {
                logCode(0)
                AppLog.log("GattCallback onCharacteristicChanged err. msg=${e.message}")
            }
        }

        // A successful read passes the characteristic's UUID to onNotificationRecv, which picks
        // the next step; a failed read ends the chain for this connection.
        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            try {
                val cid = lookupName(characteristic.uuid.toString(), "Unknow")
                AppLog.log("GattCallback onCharacteristicRead($cid)")
                val errMsg: String
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    val uuid = characteristic.uuid
                    onNotificationRecv(uuid)
                    errMsg = "GattCallback onCharacteristicRead ret=SUCCESS"
                } else {
                    errMsg = "GattCallback onCharacteristicRead status err. status=$status"
                }
                AppLog.log(errMsg)
            } catch (e: Exception) {
                logCode(0)
                AppLog.log("onCharacteristicRead Exception! status:$status msg=${e.message}")
            }
        }

        // Only logs; the reply to the request written to the record access control point arrives
        // through onCharacteristicChanged.
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            val cid = lookupName(characteristic.uuid.toString(), "Unknow")
            AppLog.log("GattCallback onCharacteristicWrite($cid)")
        }

        // A successful connect waits two seconds and then starts service discovery. A failed
        // discovery start, or any non-success status, falls through to connectGatt for another
        // attempt. A clean disconnect only clears the connection flag.
        override fun onConnectionStateChange(
            gatt: BluetoothGatt, status: Int, newState: Int
        ) {
            try {
                AppLog.log("GattCallback onConnectionStateChange()...")
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    when (newState) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            AppLog.log("GattCallback onConnectionStateChange:STATE_CONNECTED")
                            try {
                                Thread.sleep(2000)
                            } catch (e: Exception) {
                                AppLog.log("Onyx onConnectionStateChange sleep err. msg=${e.message}")
                            }
                            if (!gatt.discoverServices()) { // Searches for a service
                                AppLog.log("GattCallback onConnectionStateChange.gatt.discoverServices() err.")
                            } else {
                                return
                            }
                        }
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            // Clears PrefBleNow, which also sets PrefDouki and schedules the sync
                            // alarm through setBleNowFlg.
                            setBleNowFlg(false)
                            AppLog.log("GattCallback onConnectionStateChange:STATE_DISCONNECTED")
                            return
                        }
                        else -> return
                    }
                } else {
                    AppLog.log("GattCallback onConnectionStateChange:GAT_ERROR")
                }
                connectGatt() // loop for re-connect
            } catch (e: Exception) {
                logCode(0)
                AppLog.log("GattCallback onConnectionStateChange err. msg=${e.message}")
            }
        }

        // A successful descriptor write means the subscription just requested is active, so the
        // chain moves on to the next characteristic.
        override fun onDescriptorWrite(
            gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int
        ) {
            try {
                AppLog.log("GattCallback onDescriptorWrite")
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    val uuid = descriptor.characteristic.uuid
                    onNotificationRecv(uuid)
                }
            } catch (e: Exception) {
                logCode(0)
                AppLog.log("GattCallback onDescriptorWrite err. msg=${e.message}")
            }
        }

        // Starts a new transfer: it resets the counters, marks BLE as active and, if another sync
        // is running, asks it to cancel and waits until it finishes before requesting data.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            AppLog.log("GattCallback onServicesDiscovered__")
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    AppLog.log("GattCallback onServicesDiscovered")
                    insertCount = 0
                    skipCount = 0
                    val gService = gatt.getService(glucoseService)
                    setBleNowFlg(true)
                    val sharedPref =
                        PreferenceManager.getDefaultSharedPreferences(baseContext)
                    if (sharedPref.getBoolean("PrefDoukiNow", false)) {
                        // PrefDoukiCancel asks the sync in progress to stop; commit writes it at
                        // once, so the other side can see it before the wait starts.
                        var editor = sharedPref.edit()
                        editor.putBoolean("PrefDoukiCancel", true)
                        editor.commit()
                        val waitTime = ServiceController.getSyncWaitTime(baseContext)
                        if (waitTime != 0) {
                            // Blocks the callback thread for the configured wait time first; a
                            // value of 0 skips this delay.
                            Thread.sleep(waitTime.toLong())
                        }
                        // Polls every 100 ms with no time limit until PrefDoukiNow is false.
                        while (sharedPref.getBoolean("PrefDoukiNow", false) == true) {
                            Thread.sleep(100)
                        }
                    }
                    requestGlucoseData()
                } catch (e: Exception) {
                    logCode(0)
                    AppLog.log("GattCallback onServicesDiscovered err. msg=${e.message}")
                }
            }
        }
    }

    /**
     * Logs the bytes as upper-case hex, each followed by a space; for example bytes 0x06 and 0x00
     * give "06 00 ".
     */
    private fun logData(str: String, bytes: ByteArray) {
        try {
            val sb = StringBuilder(bytes.size)
            for (b in bytes) {
                sb.append(String.format("%02X ",b))
            }
            AppLog.log("$str: $sb")
        } catch (e: Exception) {
            AppLog.log("logData err. msg=${e.message}")
        }
    }

    /**
     * Copies the parsed reading into measdata and stores it as a main database row. A new sync key
     * triggers a duplicate cleanup and an insert, while a known key has its row deleted and
     * written again. Afterwards the meter table's sequence number advances when this reading's
     * number is higher.
     */
    private fun insertGlucoseData(reading: GlucoseReading) {
        try {
            measdata = GlucoseRecord()
            recordExists = true
            // master record part setup
            setMeasdata(reading)
            val item = SmbgRecord()
            // The sync key built in setMeasdata decides between the two branches below; the
            // initial true above is always overwritten here unless an exception occurs first.
            recordExists = SmbgRecord.isExistSyncKey(AppState.mainDb,measdata.dataKey)

            if (!recordExists) {
                // Before a new insert, rows with the same time and glucose value but a different
                // key are removed by deleteDuplicates.
                item.deleteDuplicates(AppState.mainDb,measdata.year,measdata.month,measdata.day,measdata.hour,measdata.minute,measdata.rawGlucose,measdata.dataKey)
                item.setYear(measdata.year)
                item.setMonth(measdata.month)
                item.setDay(measdata.day)
                item.setMeasHour(measdata.hour)
                item.setMeasMinute(measdata.minute)
                item.setGlucose(measdata.rawGlucose)
                item.setShokugo(measdata.hasValidUnit)
                item.setC48EventKbn(0)
                item.setDateText("")
                item.setDeviceId(0)
                item.setTimeZone(measdata.calcMode)
                item.setTimeZoneKbn(SmbgRecord.TZ_KBN_OPTION_3)
                item.setDataType(4)
                item.setLevel(0)
                item.setClearFlg(0)
                // The status starts as the extended status and becomes 1 when any of flagMid,
                // flagLow or a non-zero rangeLevel is set; for example flagHigh 0 with rangeLevel
                // 2 stores status 1.
                item.setStatus(measdata.flagHigh)
                if (measdata.flagMid == 1) {
                    item.setStatus(1)
                } else if (measdata.flagLow == 1) {
                    item.setStatus(1)
                } else if (measdata.rangeLevel != 0) {
                    item.setStatus(1)
                }
                item.setSyncEntDatetime(AppState.currentTimestamp())
                item.setControlFlg(measdata.flagMid)
                item.setTempErrFlg(measdata.flagLow)
                item.setGlucoseScopeKbn(measdata.mealMark)
                item.setCauseKbn(measdata.sourceIndex)
                item.setAfterMealTime(measdata.sequence)
                item.setHighlowFlg(measdata.rangeLevel)
                item.setSyncKeyDatetime(measdata.dataKey)
                item.insertRecord(AppState.mainDb)
                AppLog.log("[ ---Insert--- ]")
                // Only the new-record branch updates lastDataKey and insertCount, so re-sent
                // readings neither trigger the single-record alert nor change the timing screen
                // target.
                lastDataKey = measdata.dataKey
                insertCount++
            }
            else {
                // A reading already stored is replaced: the row with its key is deleted and the
                // same fields are inserted again with a new entry timestamp.
                item.deleteBySyncKey(AppState.mainDb,measdata.dataKey)
                item.setYear(measdata.year)
                item.setMonth(measdata.month)
                item.setDay(measdata.day)
                item.setMeasHour(measdata.hour)
                item.setMeasMinute(measdata.minute)
                item.setGlucose(measdata.rawGlucose)
                item.setShokugo(measdata.hasValidUnit)
                item.setC48EventKbn(0)
                item.setDateText("")
                item.setDeviceId(0)
                item.setTimeZone(measdata.calcMode)
                item.setTimeZoneKbn(SmbgRecord.TZ_KBN_OPTION_3)
                item.setDataType(4)
                item.setLevel(0)
                item.setClearFlg(0)
                item.setStatus(measdata.flagHigh)
                if (measdata.flagMid == 1) {
                    item.setStatus(1)
                } else if (measdata.flagLow == 1) {
                    item.setStatus(1)
                } else if (measdata.rangeLevel != 0) {
                    item.setStatus(1)
                }
                item.setSyncEntDatetime(AppState.currentTimestamp())
                item.setControlFlg(measdata.flagMid)
                item.setTempErrFlg(measdata.flagLow)
                item.setGlucoseScopeKbn(measdata.mealMark)
                item.setCauseKbn(measdata.sourceIndex)
                item.setAfterMealTime(measdata.sequence)
                item.setHighlowFlg(measdata.rangeLevel)
                item.setSyncKeyDatetime(measdata.dataKey)
                item.insertRecord(AppState.mainDb)
            }

            val meter = MeterRecord()
            // A result of -1 means the meter has no row yet.
            val latestNo = meter.getLatestSequenceNo(reading.modelName,reading.deviceName)
            AppLog.log("T_Meter update insertSeqNo: ${measdata.sequenceNo} NowSeqNo: $latestNo")

            // Only a higher sequence number is written. For example, with latestNo -1 and sequence
            // 5 a row is inserted; with latestNo 5, sequence 6 replaces it, and sequence 5 changes
            // nothing.
            if(measdata.sequenceNo > latestNo){
                meter.setProductCode(reading.modelName)
                meter.setSerialNo(reading.deviceName)
                meter.setSequenceNo(measdata.sequenceNo)
                meter.setSysEntDatetime(AppState.currentTimestamp())
                meter.setEntryType(MeterRecord.KIND_SECOND)
                if(latestNo == -1) {
                    AppLog.log("T_Meter Insert")
                    meter.insertRecord(AppState.mainDb)
                } else {
                    AppLog.log("T_Meter Update")
                    meter.replaceRecord(AppState.mainDb)
                }
            }
        } catch (e: Exception) {
            AppLog.log("onInsertGlucoseData err. msg=${e.message}")
        }
    }

    /**
     * Called from Bluetooth callback threads; it hands the UUID to the main thread so that the
     * next GATT request starts outside the callback. mainHandler must have been created by
     * initialize.
     */
    private fun onNotificationRecv(uuid: UUID) {
        try {
            val uuidName = lookupName(uuid.toString(), "Unknow")
            AppLog.log("onNotificationRecv($uuidName)")
            mainHandler!!.post{ onNotificationRun(uuid) }
        } catch (e: Exception) {
            AppLog.log("onNotificationRecv err. msg=${e.message}")
        }
    }

    /**
     * Maps the characteristic that just completed to the next step. Battery level leads to a read
     * of the feature characteristic. Feature leads to a measurement subscription, measurement to a
     * context subscription and context to a record access control point subscription. Once that is
     * subscribed, the request for all records is written. Other UUIDs end the chain.
     */
    private fun onNotificationRun(charId: UUID) {
        AppLog.log("onNotificationRecv(${lookupName(charId.toString(), "Unknow")}) run...")
        if (charId == batteryLevelCharacteristic) {
            readCharacteristicById(glucoseFeature)
            return
        }
        val cid: UUID
        if (charId == glucoseFeature) {
            cid = glucoseMeasurement
        } else if (charId == glucoseMeasurement) {
            cid = measurementContext
        } else if (charId == measurementContext) {
            cid = recordAccessControlPoint
        } else if (charId == recordAccessControlPoint) {
            // Stops quietly when the connection or the characteristic is no longer available.
            val gattCharacteristic = bluetoothGatt?.getService(glucoseService)
                ?.getCharacteristic(recordAccessControlPoint) ?: return
            // Reads the same file as the default shared preferences used elsewhere, since that
            // file is named after the package with this suffix.
            val pref = getSharedPreferences(packageName + "_preferences", MODE_PRIVATE)
            // Reset the get-all-data request flag
            if (pref.getInt("BleGetAllData", 2) == 1) {
                val editor = pref.edit()
                editor.putInt("BleGetAllData", 2)
                editor.apply()
            }
            AppLog.log("All Data Request")
            // Writing this request makes the meter send its stored records as measurement and
            // context notifications, followed by a reply on this characteristic that
            // handleValueNotification uses to end the session.
            gattCharacteristic.value = reportAllRecordsOpcode
            bluetoothGatt?.writeCharacteristic(gattCharacteristic)
            return
        } else {
            return
        }
        enableNotification(cid)
    }

    // Reads a characteristic of the glucose service by its UUID.
    private fun readCharacteristicById(charId: UUID) {
        // Returns quietly when the connection or the glucose service is missing; otherwise the
        // result arrives in onCharacteristicRead.
        try {
            AppLog.log("readCharacteristic($charId)")
            if (!checkGatt()) return
            val gattService = bluetoothGatt!!.getService(glucoseService)
            if (gattService == null) {
                AppLog.log("readCharacteristic() GattService=null")
                return
            }
            val characteristic = gattService.getCharacteristic(charId)
            readCharacteristic(characteristic)
        } catch (e: Exception) {
            AppLog.log("readCharacteristic err. msg=${e.message}")
        }
    }

    private fun requestGlucoseData() {
        try {
            AppLog.log("requestGlucoseData()")
            // Resets the parser's read counter before the first read of a new session.
            glucoseReading.setReadCount(0)
            // Reading the feature characteristic is the first step of the chain that ends with the
            // request for all records.
            readCharacteristicById(glucoseFeature)
        } catch (e: Exception) {
            AppLog.log("requestGlucoseData err. msg=${e.message}")
        }
    }

    // Reads a characteristic from the meter.
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic?) {
        // checkGatt is called twice here, once for the log line and once for the guard.
        try {
            AppLog.log("readCharacteristic($characteristic)")
            AppLog.log("checkGatt:${checkGatt()}")
            if (!checkGatt()) return
            bluetoothGatt!!.readCharacteristic(characteristic)
        } catch (e: Exception) {
            AppLog.log("readCharacteristic err. msg=${e.message}")
        }
    }

    /**
     * Enables or disables updates both locally and on the meter by writing the client
     * configuration descriptor. It returns the result of starting that write, or false when the
     * local call or the descriptor lookup fails.
     */
    fun setNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean): Boolean {
        var descriptor: BluetoothGattDescriptor? = null
        try {
            if (!checkGatt()) return false
            // set notify on local machine
            if (!bluetoothGatt!!.setCharacteristicNotification(characteristic, enabled)) {
                AppLog.log("setCharacteristicNotification failed")
                return false
            }
            // set notify on remote device
            descriptor = characteristic.getDescriptor(clientConfigDescriptor)
            if (descriptor == null) return false
            if (enabled) {
                // Indication is chosen when the characteristic supports it; otherwise plain
                // notification is used. The characteristics' properties decide which one the meter
                // gets.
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
            if (bluetoothGatt == null) return false
            AppLog.log("writeDescriptor()")
        } catch (e: Exception) {
            AppLog.log("setCharacteristicNotification err. msg=${e.message}")
        }
        return bluetoothGatt!!.writeDescriptor(descriptor)
    }

    override fun onBind(intent: Intent?): IBinder {
        TODO("Not yet implemented")
    }

    /**
     * Creates the low-importance channel used by createNotification and, on Android 10 and later,
     * listens for adapter state changes through bleReceiver.
     */
    override fun onCreate() {
        try {
            super.onCreate()
            AppLog.log("Onyx onCreate()")
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create Notification Channel for Bluetooth
                val chid = "Notification_chID_Bluetooth"
                val channel = NotificationChannel(chid, resources.getString(StringIds.notificationChannelName), NotificationManager.IMPORTANCE_LOW)
                notificationManager.createNotificationChannel(channel)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    registerReceiver(bleReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
                }
            }
        } catch (e: Exception) {
            AppLog.log("!! ERR Onyx onCreate()${e.message}")
        }
    }

    /**
     * Closes any open connection and waits five seconds before clearing the connection flag and,
     * if needsRestart is set, broadcasting the restart action.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            AppLog.log("onDestroy()")
            if (bluetoothGatt != null) {
                bluetoothGatt!!.disconnect()
                bluetoothGatt!!.close()
                bluetoothGatt = null
                try {
                    Thread.sleep(5000)
                } catch (e: Exception) {
                    AppLog.log("onDestroy sleep err. msg=${e.message}")
                }
            }
            setBleNowFlg(false)
            if (needsRestart) {
                needsRestart = false
                sendBroadcast(Intent("jp.co.zendenor.android.DiabetesSmartToolCore.ble_onyx.BleSvcRestartOnyx"))
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                unregisterReceiver(bleReceiver)
            }
        } catch (e: Exception) {
            AppLog.log("onDestroy err. msg=${e.message}")
        }
    }

    /**
     * On Android 8 and later the service goes into the foreground at once with a
     * minimum-importance notification. It then opens the databases and either connects or stops
     * itself when no adapter is available.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Service Start and BLE Connect
        try {
            AppLog.log("Onyx onStartCommand()")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create Notification Channel for BackGround
                val ctx = applicationContext
                val noticeManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                val chid = "Notification_chID_background"
                val label = getString(ServiceController.getChannelTitleId(ctx))
                val chBack = NotificationChannel(
                    chid,
                    label,
                    NotificationManager.IMPORTANCE_MIN
                )
                noticeManager.createNotificationChannel(chBack)
                val notification: Notification = Notification.Builder(ctx, chid)
                    .setContentTitle(label)
                    .setContentText(getString(StringIds.foregroundText))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(DrawableIds.notificationSmallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, DrawableIds.notificationLargeIcon))
                    .build()
                startForeground(1, notification)
            }
            // Must run before any GATT traffic, because insertGlucoseData and dispSetMeasTimingGmn
            // use AppState.mainDb.
            initDb() // Init DB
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
    // Connect to Meter
    private fun connectGatt() {
        // Stops the service when there is no adapter or no saved meter address. Otherwise it
        // closes any previous connection, waits one second and opens a new one.
        try {
            AppLog.log("Onyx ConnectGatt()")
            val adapter = bluetoothAdapter
            if (adapter == null) {
                stopSelfService()
                return
            }
            val gatt = bluetoothGatt
            if (gatt != null) {
                gatt.disconnect()
                gatt.close()
                bluetoothGatt = null
                try {
                    Thread.sleep(1000)
                } catch (e: Exception) {
                    AppLog.log("Onyx ConnectGatt sleep err. msg=${e.message}")
                }
            }
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
            deviceAddress = sharedPref.getString("BleMacAddress", "")
            // A missing address stops the service here; an empty address stops it in the check
            // below.
            deviceAddress ?: return stopSelfService()
            if (deviceAddress!!.isEmpty()) {
                stopSelfService()
                return
            }
            val device = adapter.getRemoteDevice(deviceAddress)
            // Returns without stopping the service, so the service keeps running with no
            // connection.
            if (device == null) return
            setBleNowFlg(false)
            AppLog.log("Onyx device.connectGatt($deviceAddress)...")
            // autoConnect is true, so the system waits for the meter to come into range instead of
            // failing after a short timeout.
            bluetoothGatt = device.connectGatt(this, true, gattCallback)
        } catch (e: Exception) {
            logCode(0)
            AppLog.log("Onyx ConnectGatt err. msg=${e.message}")
        }
    }

    // Creating SyncKey
    private fun createSyncKey(): String {
        // model_serial + "20" + timestamp + zero-padded glucose(xxx)
        val yy = "20";
        // The key is only built when "20" plus the timestamp has 12 characters, meaning a
        // 10-character timestamp; otherwise an empty string is returned.
        val timestamp = glucoseReading.getTimestamp();
        var glucose = measdata.glucose.toString();
        var result: String = "";

        if (("$yy$timestamp").length != 12) {
            return "";
        }
        // Pads the glucose text with leading zeros up to three digits: "95" gets one zero to give
        // "095", "5" gets two to give "005", and "120" gets none.
        for (idx in (glucose.length..2)) {
            result = "${result}0";
        }
        glucose = "${result}${glucose}";
        AppLog.log("【CreateSinkKey】 ${glucoseReading.modelName}_${glucoseReading.deviceName}${yy}${timestamp}${glucose}");
        // The key joins model name, underscore, device name, "20", the timestamp and the padded
        // glucose value with no other separators.
        return "${glucoseReading.modelName}_${glucoseReading.deviceName}${yy}${timestamp}${glucose}";
    }

    // Initialize DataBase
    private fun initDb() {
        // Opens the meta database, reads the storage setting and then opens the main database; it
        // returns early when AppState already reports the data as available.
        try {
            AppLog.log("Onyx DBInit()")
            // Databases that are still open are reused rather than opened again.
            if (AppState.isDataAvailable()) return
            // Open meta database.
            AppState.metaHelper = MetaSettingHelper(applicationContext,"db_DiabetesSmartTool_meta",7)
            AppState.metaDb = AppState.metaHelper.getWritableDatabase()
            // Set db filepath
            AppState.dataDirPath = AppState.getSdDbDir(packageName)
            // Read saving db dir path and create filepath.
            val meta = MetaSetting()
            meta.loadFromDb()
            // A dataSaveKbn of 2 puts the main database under AppState.dataDirPath. Any other value
            // passes no directory prefix to SubOpenHelper.
            val dirPath = if (meta.dataSaveKbn == 2) AppState.dataDirPath + "/" else ""
            // Open main database.
            AppState.subHelper = SubOpenHelper(applicationContext,"db_DiabetesSmartTool",51,dirPath)
            AppState.mainDb = AppState.subHelper.getWritableDatabase()
            if (AppState.appContext == null) {
                AppState.appContext = applicationContext
                AppConstants.packageName = applicationContext.packageName
            }
            if (AppLog.appContext == null) {
                AppLog.appContext = applicationContext
            }
        } catch (e: Exception) {
            AppLog.log("!! ERR Onyx DBInit()${e.message}")
        }

    }

    // Start to setting meas timing
    private fun dispSetMeasTimingGmn() {
        try {
            // Opens the timing screen only when the setting is on and the reading has no error or
            // range flag. The stored record must be found by lastDataKey and must not be marked
            // TZ_KBN_OPTION_2.
            if (ServiceController.isMeasTimingEnabled(this)) {
                if (measdata.rangeLevel != 0) {
                    return
                }
                val item = SmbgRecord()
                if (!item.loadBySyncKey(AppState.mainDb,lastDataKey)) {
                    return
                }
                if (item.getTimeZoneKbn() == SmbgRecord.TZ_KBN_OPTION_2) {
                    return
                }
                if (measdata.flagHigh != 0) {
                    return
                }
                if (measdata.rangeLevel != 0) {
                    return
                }
                if (measdata.flagMid != 0) {
                    return
                }
                if (measdata.flagLow != 0) {
                    return
                }
                val intent = Intent(Intent.ACTION_MAIN)
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ble.SetLatestDtMeasTimingActivity")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("MEAS_ID", item.getRecordId())
                startActivity(intent)
            }
        } catch (e: Exception) {
            AppLog.log("DispSetMeasTimingGmn err. msg=${e.message}")
        }
    }

    // Flags BLE sync and notifies the app.
    private fun doukiBle() {
        try {
            // Only when BLE sync is enabled: it sets the sync flags with commit, so they are
            // stored before the alarm is scheduled.
            if (ServiceController.isBleSyncEnabled(this)) {
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(baseContext)
                val editor = sharedPref.edit()
                editor.putInt("BleDalvaRenGamen", 1)
                editor.putBoolean("PrefDoukiBle", true)
                editor.commit()
                AppState.setDoukiAlarm(baseContext)
            }
        } catch (e: Exception) {
            AppLog.log("DoukiBle err. msg=${e.message}")
        }
    }

    /**
     * Gives the high or low marker for out-of-range readings. Otherwise it gives the value in
     * mg/dL or converted to mmol/L, depending on the app's unit setting. For example, rawGlucose
     * 120 with unit setting 0 becomes "120 " followed by the mg/dL label.
     */
    private fun buildStatusText(): String {
        return when {
            measdata.rangeLevel == 2 -> GlucoseReading.HIGH_FLAG
            measdata.rangeLevel == 1 -> GlucoseReading.LOW_FLAG
            AppState.getGlucoseUnitKbn() == 0 -> "${measdata.rawGlucose} ${resources.getString(
                StringIds.unitMgDl)}"
            else -> "${AppState.convertGlucoseUnit(measdata.rawGlucose.toFloat())}${resources.getString(StringIds.unitMmol)}"
        }
    }


    /**
     * Zero-pads hour and minute to two digits each; for example 7 and 5 give "07:05".
     */
    private fun timeString(): String {
        val hStr = measdata.hour.toString()
        val mStr = measdata.minute.toString()
        return  (if (hStr.length == 1) "0$hStr" else hStr) + ":" +
                (if (mStr.length == 1) "0$mStr" else mStr)
    }

    // Create M/R Data.
    private fun setMeasdata(glucoseData: GlucoseReading?) {
        try {
            if (glucoseData == null) {
                return
            }
            // Copies the reader's fields into measdata; insertGlucoseData must have assigned a
            // fresh record first.
            measdata.year = glucoseData.getYear()
            measdata.month = glucoseData.getMonth()
            measdata.day = glucoseData.getDay()
            measdata.hour = glucoseData.getHour()
            measdata.minute = glucoseData.getMinute()
            measdata.rawGlucose = glucoseData.getGlucoseValue()
            measdata.hasValidUnit = glucoseData.getAfterMeal()
            measdata.calcMode = glucoseData.getTimezone()
            measdata.flagHigh = glucoseData.getExtendedStatus()
            measdata.flagMid = glucoseData.getStatusCode()
            measdata.flagLow = glucoseData.getSensorError()
            measdata.rangeLevel = glucoseData.getResultType()
            measdata.mealMark = 0
            measdata.sourceIndex = 0
            // Meal mark, source index and this sequence field get fixed values, not values read
            // from the meter.
            measdata.sequence = 255
            measdata.sequenceNo = glucoseData.getSequenceNumber().toInt()
            // Runs after the result type is copied, because the replacement depends on rangeLevel.
            applyRangeGlucose()
            // Built last, after all other fields are set; createSyncKey returns an empty string
            // when the timestamp length check fails.
            measdata.dataKey = createSyncKey()
        } catch (e: Exception) {
            AppLog.log("MeasdataSet err. msg=${e.message}")
        }
    }

    // Replaces the glucose value of a low or high reading.
    private fun applyRangeGlucose() {
        // Range level 1 sets the stored value to 10 and level 2 sets it to 600; other levels keep
        // the measured value.
        when (measdata.rangeLevel) {
            1 -> measdata.rawGlucose = 10
            2 -> measdata.rawGlucose = 600
        }
    }

    // Sends Log.
    private fun sendLogIfNeeded() {
        // Active only when pref_ble_log is "log". While the send count is below 2, it reports
        // status code count + 1. From 2 on, it uploads device information on a background thread.
        // The count itself is not changed here.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        if (sharedPref.getString("pref_ble_log", "") == "log") {
            val sendLogCount = sharedPref.getInt("pref_ble_log_send_count", 0)
            if (sendLogCount < 2) {
                logCode(sendLogCount + 1)
            } else {
                InfoSendTask().start(this)
            }
        }
    }

    // ON/OFF BLE connection.
    private fun setBleNowFlg(becomeOn: Boolean) {
        // Writes PrefBleNow. Turning it off also sets PrefDouki and schedules the sync alarm after
        // the commit, so the alarm sees the stored flags.
        try {
            val sp = PreferenceManager.getDefaultSharedPreferences(baseContext)
            val ed = sp.edit()
            ed.putBoolean("PrefBleNow", becomeOn)
            if (becomeOn == false) {
                ed.putBoolean("PrefDouki", true)
            }
            ed.commit()
            if (becomeOn == false) {
                AppState.setDoukiAlarm(baseContext)
            }
        } catch (e: Exception) {
            AppLog.log("SetBLENowFlg err. msg=${e.message}")
        }
    }

    // Start to show splush screen
    private fun showSplush() {
        try {
            // Opens the latest-value screen as a new task with the date, time, value, meal mark
            // and range level of measdata.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ble.LatestValueActivity")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("MEAS_DATE", measdata.formatDate())
            intent.putExtra("MEAS_TIME", measdata.formatTime())
            intent.putExtra("MEAS_VALUE", measdata.rawGlucose.toString())
            intent.putExtra("MEAS_SCOPEKBN", measdata.mealMark)
            intent.putExtra("MEAS_HIGH_LOW", measdata.rangeLevel)
            startActivity(intent)
        } catch (e: Exception) {
            AppLog.log("ShowSplush err. msg=${e.message}")
        }
    }

    /**
     * Sends the meter and phone information to the log URL on its own thread and reports the
     * result to uiHandler.
     */
    inner class InfoSendTask : Runnable {

        private var thread: Thread? = null
        private lateinit var context: Context

        fun start(ctx: Context) {

            context = ctx
            thread = Thread(this)
            thread!!.start()
        }

        /**
         * Any failure, including a null deviceId or serialNo, ends with message -1; only a
         * successful send posts 0.
         */
        override fun run() {
            var msgId: Int
            try {
                // log infomation from recieved Data.
                val deviceInfo = "Android ${Build.MANUFACTURER} ${Build.PRODUCT} ${Build.MODEL}"
                val appliInfo = "OS ver:${Build.VERSION.RELEASE} Android ver:${ AppState.getAppVersionName(context) }"
                val meterDeviceId = deviceId!!
                val meterSerialNo = serialNo!!

                AppState.urlPrefix = AppConstants.cloudPrefix
                // The URL depends on whether ConnectivityChecker reports the device as online.
                val sender = if (ConnectivityChecker.isOnline(context)) {
                    HttpPostSender(true, AppConstants.urlScheme + AppConstants.bleLogUrl)
                } else {
                    HttpPostSender(true, AppConstants.urlScheme + AppState.urlPrefix + AppConstants.bleLogUrl)
                    HttpPostSender(true, AppConstants.bleLogUrl)
                }

                sender.addParam("DEVICE_INFO", deviceInfo)
                sender.addParam("APPLI_INFO", appliInfo)
                sender.addParam("DEVICE_ID", meterDeviceId)
                sender.addParam("SERIAL_NO", meterSerialNo)


                msgId = if (sender.send()) 0 else -1
            } catch (e: Exception) {
                msgId = -1
            }
            uiHandler.sendEmptyMessage(msgId)
        }
    }

    // Stop StopServices.
    private fun stopSelfService() {
        // Closes the connection, waits five seconds, clears the BLE flag and then stops the
        // service.
        try {
            AppLog.log("Onyx StopSelfService()")
            if (bluetoothGatt != null) {
                bluetoothGatt!!.disconnect()
                bluetoothGatt!!.close()
                bluetoothGatt = null
                try {
                    Thread.sleep(5000)
                } catch (e: Exception) {
                    AppLog.log("Onyx StopSelfService sleep err. msg=${e.message}")
                }
            }
            setBleNowFlg(false)
            stopSelf()
        } catch (e: Exception) {
            AppLog.log("Onyx StopSelfService err. msg=${e.message}")
        }
    }

    // shorthands
    private fun logStatus(status: String) = ServiceController.sendResult(status, this)
    /**
     * Status codes go to the app through ServiceController; handlers in this service report
     * failures as code 0.
     */
    private fun logCode(code: Int) = ServiceController.sendStatus(code, this)

    /**
     * Called once the meter reports the end of the transfer. It clears the BLE flag and posts the
     * measurement notification, then marks the data for app sync. The alert shows time and value
     * only when exactly one new record was stored in this session.
     */
    fun createNotification(reading: GlucoseReading?) {
        try {
            var alertMsg = ""
            setBleNowFlg(false)
            // variables preparing
            var builder = NotificationCompat.Builder(applicationContext)
            builder.setSmallIcon(DrawableIds.notificationSmallIcon)
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, DrawableIds.notificationLargeIcon))
            // insertCount 1 guarantees that insertGlucoseData assigned measdata and lastDataKey,
            // which the timing screen, text helpers and splash screen read.
            if (insertCount == 1) {
                dispSetMeasTimingGmn()
                var title = applicationContext.resources.getString(StringIds.measurementNotificationTitle)
                builder.setContentTitle(title)
                alertMsg = "${timeString()}  ${buildStatusText()}"
                builder.setContentText(alertMsg)
                // show splush screen
                showSplush()
            } else {
                var title = applicationContext.resources.getString(StringIds.measurementNotificationTitle)
                builder.setContentTitle(title)
            }
            // With more than one record, or none, alertMsg stays empty, so no ticker text is
            // shown.
            builder.setTicker(alertMsg)
            builder.setWhen(System.currentTimeMillis())
            builder.setAutoCancel(true)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("Notification_chID_Bluetooth")
            }

            val context = applicationContext
            val noticeManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Uses a fixed id, so each new result notification replaces the previous one.
            noticeManager.notify(measureNotifyId, builder.build())
            doukiBle()
        } catch (e: Exception) {
            AppLog.log("createNotification err. msg=${e.message}")
        }
    }

}
