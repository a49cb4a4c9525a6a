/*
 * Runs a foreground Android service that binds the wristband BLE library service, connects to the
 * saved walk meter and stores its step data through DataInserter. Each SDK callback is turned into
 * a local broadcast. The BluetoothLeReceiver registered here is given this service as its
 * ConnectionObserver, and onDataArrived then moves through a two-level state machine: serviceState
 * (BleServiceState) and dataSequenceState (DataSequenceState). Both states live in the companion
 * ServiceController and are broadcast on every change. After a connection, a first run fetches
 * three days of 15-minute step data and three days of totals; after that, hourly and daily timers
 * on one Handler request updates, but only while the state is CmpComm. connect depends on
 * appContext from onCreate and on bandConnection from onServiceConnected, and teardown goes
 * through releaseResources.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.preference.PreferenceManager
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.melsavia.blemidautumn.bluetooth.impl.BleService

import ble.BleBroadcastFilters
import app.ble2.BleServiceState
import app.ble2.BluetoothLeReceiver
import app.ble2.BluetoothLeReceiver.ConnectionObserver
import app.ble2.BluetoothLeReceiver.ScanResultObserver
import app.ble2.BluetoothUtil
import app.ble2.DataInserter
import app.ble2.DataSequenceState
import app.ble2.Gender
import app.base.DeviceCommands
import app.db.MetaSetting
import app.db.MetaSettingHelper
import app.db.SettingRecord
import app.db.SubOpenHelper
import scan.DeviceScanResult
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import glucose.AppLog
import device.protocol.DayOffset
import device.protocol.DeviceSetting
import app.sdk.ConnectionStatus
import app.sdk.SdkCallback
import app.sdk.SdkFacade
import queue.BleSendQueue
import util.IOThread
import util.JsonUtil

/**
 * Implements ConnectionObserver so the receiver created in onStartCommand can pass BLE events back
 * here. Instance fields hold per-connection progress, while shared state lives in the companion
 * object.
 */
class BluetoothLeService: Service(), ConnectionObserver {

    /**
     * Set in onCreate and used only there, for the Bluetooth channel. onStartCommand fetches its
     * own manager for the foreground channel.
     */
    private lateinit var notificationManager: NotificationManager
    // region // Wrist Band interface for SDK
    private var bleService: BleService? = null
    /**
     * Comes from bleService in onServiceConnected and is handed to the BluetoothUtil built there.
     * releaseResources only drops the reference.
     */
    private var connectionStatus: ConnectionStatus? = null
    /**
     * True until a full fetch sequence ends, which is the Get1stToday branch of dataType
     * 89; each new connection sets it again. Until then, replies are routed through the
     * "1st.Access" branches of onDataArrived.
     */
    private var firstRun: Boolean = true
    /**
     * These two hold the weight and height last read from settings, or the gender default. Every
     * 89 or 90 reply parses both before any DataInserter call, so their 0.0 start values never
     * reach an insert.
     */
    private var kgWeight = 0.0
    private var dKosenchi = 0.0
    // endregion

    // region // TimerTask
    var walkTimerHandler: Handler? = null
    private var totalTimerHandler: Handler? = null
    /**
     * 1 × 1 × 3,600,000 = 3,600,000 ms. It is used as a postDelayed delay, so each hourly poll
     * counts from when the previous run reposted itself, not from the clock hour.
     */
    val walkInterval: Long = 1 * (1 * (60 * 60 * 1000))  // 1h.
    /**
     * 24 × 3,600,000 = 86,400,000 ms. The daily code uses it as a modulus to find the next
     * midnight rather than as a plain delay.
     */
    val totalInterval: Long = 1 * (24 * (60 * 60 * 1000))  // 1day.
    // endregion

    override fun onBind(intent: Intent?): IBinder = TODO("Not yet implemented")

    /**
     * Runs before onStartCommand, so appContext is set before the companion methods need it. An
     * exception is logged and swallowed, which leaves the service running without the Bluetooth
     * channel.
     */
    override fun onCreate() {
        try {
            super.onCreate()
            Log.d("i6HRC.BLEService", "onCreate()")
            // Stores the service itself in the companion. connect and sendStateNotice dereference
            // it with !!, so a call made before this point fails inside their catch blocks.
            appContext = this
            // region // Register notification manager
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist only from API 26, so older devices skip this step.
            // IMPORTANCE_LOW shows notifications on this channel without sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mChannel =
                    NotificationChannel(
                        "Notification_chID_Bluetooth",
                        resources.getString(StringIds.bluetoothChannelName),
                        NotificationManager.IMPORTANCE_LOW
                    )
                notificationManager.createNotificationChannel(mChannel)
            }
            // endregion
        } catch (e: Exception) {
            Log.d("i6HRC.BLEService", "!! ERR Onyx onCreate()" + e.message)
            e.printStackTrace()
        }
    }

    /**
     * super.onDestroy runs first. releaseResources swallows its own errors, so this catch only
     * sees failures from super or from logging.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            Log.d("i6HRC.BLEService", "onDestroy")
            releaseResources()
        } catch (e: Exception) {
            AppState.logError(e.message)
            e.printStackTrace()
        }
    }

    /**
     * Every start repeats the whole setup: database init, a fresh bind of BleService, a new local
     * receiver and a new SdkFacade callback. On API 26 and later the service is first promoted to
     * the foreground.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("i6HRC.BLEService", "onStartCommand()")
        // region // Put ForegroundService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val con = applicationContext
            val notificationManager1 = con.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Make notification channel
            val channelID = "Notification_chID_background"
            // The channel title comes from a string id that app.meter2.ServiceController picks for
            // this context. The same text is reused as the notification title.
            val channelName = this.getString(app.meter2.ServiceController.getChannelTitleId(con))
            val channel = NotificationChannel(
                channelID, channelName,
                NotificationManager.IMPORTANCE_MIN
            )
            notificationManager1.createNotificationChannel(channel)

            val notification = Notification.Builder(con, channelID)
                .setContentTitle(channelName)
                .setContentText(this.getString(StringIds.backgroundServiceText))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(DrawableIds.notification_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.resources, DrawableIds.notification_large_icon))
                .build()
            // Notification ID cannot be 0.
            startForeground(1, notification)
        }
        // endregion

        // region // Do initDatabase() and bind BleService here.
        this.initDatabase()
        // stopService runs before bindService, so any earlier started instance of BleService is
        // asked to stop. BIND_AUTO_CREATE then creates the service if needed, and releaseResources
        // later stops and unbinds it through the same intent target.
        val mIntent = Intent(this, BleService::class.java)
        stopService(mIntent)
        bindService(
            mIntent,
            serviceConnection, Context.BIND_AUTO_CREATE
        )
        // endregion

        val bleBroadcastFilter = BleBroadcastFilters.createIntentFilter()
        // The receiver must exist before registerObserver below. That call goes through
        // broadcastReceiver?. and silently does nothing while the receiver is null.
        // A second start drops the first receiver, so each reply is handled once.
        broadcastReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        broadcastReceiver = BluetoothLeReceiver()
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver!!, bleBroadcastFilter)
        ServiceController.registerObserver(this@BluetoothLeService)

        // Each SDK callback is rebroadcast locally under a com.melsavia.app action with its
        // arguments as extras. onProgress and onDisconnect only log.
        val callback: SdkCallback = object : SdkCallback {
            override fun onStart() {
                Log.d("i6HRC.BLEService", "onBluetoothInit")
                val intent = Intent("com.melsavia.app.ON_BLUETOOTH_INIT")
                LocalBroadcastManager.getInstance(this@BluetoothLeService).sendBroadcast(intent)
            }

            override fun onEnd() {
                Log.d("i6HRC.BLEService", "noCallback")
                val intent = Intent("com.melsavia.app.BLE_NO_CALLBACK")
                LocalBroadcastManager.getInstance(this@BluetoothLeService).sendBroadcast(intent)
            }

            override fun onConnect() {
                Log.d("i6HRC.BLEService", "oPreConnect")
                val intent = Intent("com.melsavia.app.BLE_PRE_CONEECT")
                LocalBroadcastManager.getInstance(this@BluetoothLeService).sendBroadcast(intent)
            }

            // Incoming raw bytes go out as a ByteArray extra, keyed by the same string as the
            // action.
            override fun onData(data: ByteArray) {
                Log.d("i6HRC.BLEService", "onCmdReceive: $data")
                val intentToReceiver = Intent("com.melsavia.app.ON_COMMON_RECEIVER")
                intentToReceiver.putExtra("com.melsavia.app.ON_COMMON_RECEIVER", data)
                LocalBroadcastManager.getInstance(this@BluetoothLeService)
                    .sendBroadcast(intentToReceiver)
                IOThread.getExecutor().execute(Runnable {
                    /* nop */
                })
            }

            // The three extras carry the values that onDataArrived switches on. Its dataType picks
            // the -123, 90 or 89 branch there.
            override fun onResult(sdkType: Int, dataType: Int, data: String) {
                Log.d("i6HRC.BLEService", "onDataArrived: $data")
                val intent = Intent("com.melsavia.app.ON_DATA_ARRIVED")
                intent.putExtra("com.melsavia.app.BLE_SDK_TYPE", sdkType)
                intent.putExtra("com.melsavia.app.BLE_DATA_TYPE", dataType)
                intent.putExtra("com.melsavia.app.BLE_ARRIVED_DATA", data)
                LocalBroadcastManager.getInstance(this@BluetoothLeService).sendBroadcast(intent)
            }

            // The scan result travels as an intent extra, so DeviceScanResult has to be a type
            // putExtra accepts.
            override fun onStatus(dev: DeviceScanResult) {
                Log.d("i6HRC.BLEService", "onScanResult")
                val intent = Intent("com.melsavia.app.ON_SCAN_RESULT")
                intent.putExtra("com.melsavia.app.BLE_SCAN_RESULT_DEVICE", dev)
                LocalBroadcastManager.getInstance(this@BluetoothLeService).sendBroadcast(intent)

            }

            override fun onProgress(state: Int, newState: Int) {
                Log.d("i6HRC.BLEService", "onConnectionStateChanged")
                Log.d("i6HRC.BLEService", "  state/newState: $state/$newState")
            }

            override fun onError(serviceUUID: String) {
                Log.d("i6HRC.BLEService", "onDiscoverService: $serviceUUID")
                val intent = Intent("com.melsavia.app.ON_DISCOVER_SERVICE")
                intent.putExtra("com.melsavia.app.BLE_SERVICE_UUID", serviceUUID)
                LocalBroadcastManager.getInstance(this@BluetoothLeService).sendBroadcast(intent)
            }

            override fun onName(characterUUID: String) {
                Log.d("i6HRC.BLEService", "onDiscoverCharacter: $characterUUID")
                val intent = Intent("com.melsavia.app.ON_DISCOVER_CHARACTER")
                intent.putExtra("com.melsavia.app.CHARACTER_UUID", characterUUID)
                LocalBroadcastManager.getInstance(this@BluetoothLeService).sendBroadcast(intent)
            }

            override fun onInfo(address: String) {
                Log.d("i6HRC.BLEService", "onCharacteristicChange: $address")
                val intent = Intent("com.melsavia.app.ON_CHARACTERISTIC_CHANGE")
                intent.putExtra("com.melsavia.app.BLE_BLUETOOTH_ADDRESS", address)
                LocalBroadcastManager.getInstance(this@BluetoothLeService).sendBroadcast(intent)
            }

            override fun onScanState(connected: Boolean) {
                Log.d("i6HRC.BLEService", "connectStatue: $connected")
                val intent = Intent("com.melsavia.app.ON_CONNECT_STATUE")
                intent.putExtra("com.melsavia.app.BLE_CONNECT_STAUE", connected)
                LocalBroadcastManager.getInstance(this@BluetoothLeService).sendBroadcast(intent)
            }

            override fun onClear() {
                Log.d("i6HRC.BLEService", "onBluetoothError")
                val intent = Intent("com.melsavia.app.ON_BLUETOOTH_ERROR")
                LocalBroadcastManager.getInstance(this@BluetoothLeService).sendBroadcast(intent)
            }

            override fun onDisconnect() {
                Log.d("i6HRC.BLEService", "onSdkAutoReconnectTimesOut")
            }

            // Outgoing bytes are announced the same way as incoming ones in onData, but under the
            // ON_COMMON_SEND action.
            override fun onRaw(data: ByteArray) {
                Log.d("i6HRC.BLEService", "onCommonSend: $data")
                val intentToSend = Intent("com.melsavia.app.ON_COMMON_SEND")
                intentToSend.putExtra("com.melsavia.app.BLE_COMMON_SEND", data)
                LocalBroadcastManager.getInstance(this@BluetoothLeService).sendBroadcast(intentToSend)
                IOThread.getExecutor().execute(Runnable {
                    /* nop */
                })
            }
        }
        // The callback is registered after the receiver is in place, so the first broadcasts it
        // sends already have a listener.
        SdkFacade.init(this,  callback)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Announces NowTerminate first and Terminated last, so state listeners see the whole shutdown.
     * Each block tests its field and then nulls it, so a second call finds nothing left and only
     * resends the two notices; onServiceDisconnected followed by stopSelfService is one such case.
     * An exception stops the remaining steps and is only printed.
     */
    private fun releaseResources() {
        try {
            ServiceController.setServiceState(BleServiceState.NowTerminate)

            totalTimerHandler?.apply {
                removeCallbacks(totalTimerTask)
                totalTimerHandler = null
            }
            // Both polling tasks are posted on walkTimerHandler, so removing totalTimerTask here
            // is what cancels a pending daily poll.
            walkTimerHandler?.apply {
                removeCallbacks(walkTimerTask)
                removeCallbacks(totalTimerTask)
                walkTimerHandler = null
            }

            // If the band is still connected, it is told to disconnect and the calling thread then
            // sleeps 5,000 ms before BleService is stopped below. An interrupted sleep is logged
            // and teardown goes on.
            bandConnection?.apply {
                if (isConnected()) {
                    disconnect(wristBand!!.address, false)
                    try {
                        Thread.sleep(5 * 1000)
                    } catch (e: Exception) {
                        AppLog.log("Onyx StopSelfService sleep err. msg=" + e.message)
                    }
                }
                bandConnection = null
                wristBand = null
            }

            connectionStatus?.apply {
                connectionStatus = null
            }
            // Runs only after onServiceConnected has set bleService. It stops and unbinds the
            // service bound in onStartCommand.
            bleService?.apply {
                val intent = Intent(this@BluetoothLeService, BleService::class.java)
                this@BluetoothLeService.stopService(intent)

                this@BluetoothLeService.unbindService(serviceConnection)
                bleService = null
            }

            // BroadcastReceivers.
            broadcastReceiver?.apply {
                ServiceController.unregisterObserver()
                ServiceController.unregisterStateObserver()
                LocalBroadcastManager.getInstance(this@BluetoothLeService).unregisterReceiver(this)
                broadcastReceiver = null
            }

            ServiceController.setServiceState(BleServiceState.Terminated)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Hourly poll for today's 15-minute step data, sent as requestDetailWalk(0). Its dataType 90
     * reply is handled by the Get15min branch, which stores the data and returns the service to
     * CmpComm. The request is sent only in CmpComm, so it does not start while another request
     * chain holds NowComm.
     */
    private val walkTimerTask = object : Runnable {
        override fun run() {
            try {
                AppState.logError("Call TimerTask getDetailWalk for 15min")
                // Drops any other queued copy of this task on walkTimerHandler, so only the repost
                // below stays pending.
                walkTimerHandler?.removeCallbacks(this)

                if (serviceState == BleServiceState.CmpComm) {
                    // 1時間ごとの歩数データ取得依頼
                    AppState.logError("DetailWalk request done.")
                    ServiceController.setDataSequenceState(DataSequenceState.Get15min)
                    ServiceController.setServiceState(BleServiceState.NowComm)
                    ServiceController.requestDetailWalk(0)

                    if (walkTimerHandler == null) walkTimerHandler = Handler()
                    walkTimerHandler?.postDelayed(this, walkInterval)
                } else {
                    AppState.logError("Other task is Communicating Now! Reset Timer1hour.")
                    // When the service is busy, the task retries after 1,000 ms on a new Handler
                    // tied to the current thread's Looper. It keeps retrying every second until
                    // the state is CmpComm.
                    Handler().postDelayed(this, 1000)
                }
            } catch (ex: Exception) {
                AppState.logError("Timer Task Err! msg = " + ex.message)
            }
        }
    }

    /**
     * Daily total poll, posted on walkTimerHandler like the hourly one. Its reply (dataType 89) is
     * handled by the Get2DaysAgo branch, which stores it and asks for yesterday's; the GetYesterday
     * branch stores that and returns the service to CmpComm.
     */
    private val totalTimerTask = object : Runnable {
        override fun run() {
            try {
                AppState.logError("Call TimerTask getTotalData for once a Day")
                // Removes any other pending copy of this task from walkTimerHandler before
                // deciding whether to run.
                walkTimerHandler?.removeCallbacks(this)
                if (serviceState == BleServiceState.CmpComm) {
                    // トータルデータは1日1回取得する
                    AppState.logError("TotalData request done.")
                    // The daily poll asks only for the totals of two days ago and yesterday.
                    // Today's total is fetched only in the first run.
                    ServiceController.setDataSequenceState(DataSequenceState.Get2DaysAgo)
                    ServiceController.setServiceState(BleServiceState.NowComm)
                    ServiceController.requestTotalData(DayOffset.T_2)

                    val intervalMS = totalInterval
                    val now = System.currentTimeMillis()
                    // now % intervalMS is the milliseconds since the last UTC midnight, because
                    // currentTimeMillis counts from the epoch in UTC. Subtracting that from a day
                    // gives the wait until the next UTC midnight. At 15:30 UTC the remainder is
                    // 55,800,000, so wartZeit is 30,600,000 ms (8.5 h). At exactly midnight the
                    // wait is a full 86,400,000 ms, never 0.
                    val wartZeit = intervalMS - now % intervalMS
                    // postAtTime expects a time on the uptimeMillis clock, so the wait is added to
                    // the current uptime rather than to the wall-clock now.
                    val zeit = SystemClock.uptimeMillis() + wartZeit

                    if (walkTimerHandler == null) walkTimerHandler = Handler()
                    walkTimerHandler?.postAtTime(this, zeit)
                } else {
                    AppState.logError("Other task is Communicating Now! Reset Timer1Day.")
                    // Busy: the task retries in 1,000 ms instead of waiting for the next midnight.
                    Handler().postDelayed(this, 1000)
                }
            } catch (ex: Exception) {
                AppState.logError("Timer Task Err! msg = " + ex.message)
            }
        }
    }

    /**
     * Finishes setup once BleService is bound. The value taken from the bound service becomes
     * connectionStatus, which feeds a new BluetoothUtil stored as bandConnection. The state then
     * moves to CmpInit, the lowest state connect accepts.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                Log.d("i6HRC.bleservice", "onServiceConnected")
                bleService = (service as BleService.a).a()
                connectionStatus = bleService?.p()
                bandConnection = BluetoothUtil(appContext, connectionStatus)
                SdkFacade.setSdkType(this@BluetoothLeService, 3)
                bleService?.t(this@BluetoothLeService, 3)
                ServiceController.setServiceState(BleServiceState.CmpInit)
                // With an empty saved MAC address nothing connects here. connect itself also needs
                // a non-empty WalkMeterName before it tries.
                val pref = PreferenceManager.getDefaultSharedPreferences(appContext)
                val deviceMACAddr = pref.getString("WalkMeterMacAddress", "")
                if (deviceMACAddr!!.isNotEmpty()) {
                    ServiceController.connect()
                }
            } catch (e: Exception) {
                Log.d("i6HRC.bleservice", "onServiceConnected err = " + e.message)
                e.printStackTrace()
            }
        }

        // Called when the bound BleService is lost. releaseResources runs here and again inside
        // stopSelfService; on the second pass the fields are already null, so it only resends the
        // NowTerminate and Terminated notices.
        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d("i6HRC.bleservice", "onServiceDisconnected")
            releaseResources()
            stopSelfService()
        }
    }

    /**
     * The meta database is opened first because its device id decides where the main database
     * lives. Only device id 2 puts it under AppState.dataDirPath.
     */
    private fun initDatabase() {
        try {
            AppLog.log("Onyx DBInit()")
            // Databases that are still open are reused rather than opened again.
            if (AppState.isDataAvailable()) return
            // db Meta
            AppState.metaHelper = MetaSettingHelper(this.applicationContext, "db_DiabetesSmartTool_meta", 7)
            AppState.metaDb = AppState.metaHelper.writableDatabase

            // dataDirPath must be set before the device-id check below, because device id 2 builds
            // the main database path from it.
            AppState.dataDirPath = AppState.getSdDbDir(this.packageName)

            // db General etc.
            val meta = MetaSetting()
            meta.loadFromDb()
            // Any device id other than 2 passes an empty fileLoc to SubOpenHelper.
            var fileLoc = ""
            if (meta.getDeviceId() == 2) {
                fileLoc = AppState.dataDirPath + "/"
            }
            // Main database, schema version 51, opened at fileLoc. Its writable handle is kept in
            // AppState.mainDb.
            AppState.subHelper = SubOpenHelper(this.applicationContext, "db_DiabetesSmartTool", 51, fileLoc)
            AppState.mainDb = AppState.subHelper.writableDatabase

            // Sets the app-wide context and package name only when nothing has set them yet, so an
            // existing value is kept.
            if (AppState.appContext == null) {
                AppState.appContext = this.applicationContext
                AppConstants.packageName = this.applicationContext.packageName
            }

            if (AppLog.appContext == null) {
                AppLog.appContext = this.applicationContext
            }

        } catch (ex: Exception) {
            // A failure is only logged. The service goes on, and AppState holds whatever was
            // opened before the error.
            AppLog.log("!! ERR Onyx DBInit()" + ex.message)
        }
    }

    // stopSelf() のまとめ
    private fun stopSelfService() {
        try {
            AppLog.log("Onyx StopSelfService()")

            releaseResources()

            stopSelf()
        } catch (ex: Exception) {
            AppLog.log("Onyx StopSelfService err. msg=" + ex.message)
            ex.printStackTrace()
        }
    }

    /**
     * Shared state that outlives any single service instance: the context, receiver, band
     * connection, device and the two state values. The private setters broadcast each new value,
     * so listeners can follow every transition. The public methods are the entry points for other
     * code.
     */
    companion object ServiceController {

        private var appContext: Context? = null

        /**
         * Replaced on each onStartCommand and cleared by releaseResources. The observer methods
         * act on whichever receiver is current and do nothing while it is null.
         */
        private var broadcastReceiver: BluetoothLeReceiver? = null
        /**
         * Created in onServiceConnected and null before binding. Until then connect, startScan and
         * stopScan change the state but do nothing with the band.
         */
        private var bandConnection: BluetoothUtil? = null
        /**
         * Built by connect from the saved name and address. Its name tags every 15-minute insert,
         * and releaseResources uses its address to disconnect.
         */
        private var wristBand: DeviceScanResult? = null
        /**
         * Read by onDataArrived and by both timer tasks to pick a branch. It is assigned only in
         * setServiceState, so every change is broadcast.
         */
        private var serviceState: BleServiceState = BleServiceState.NowInit
        /**
         * Assigned only in setDataSequenceState. In the dataType 89 and 90 branches it names the
         * reply the service expects next.
         */
        private var dataSequenceState: DataSequenceState = DataSequenceState.NowInit

        /**
         * Both overloads broadcast the same action, with the value under EXTRA_SERVICE_STATE.
         * EXTRA_STATE_TYPE 0 marks a BleServiceState and 1 marks a DataSequenceState, so listeners
         * must read the type first. The enum goes in as a Serializable extra. While appContext is
         * null the !! throws, and the notice is only logged.
         */
        private fun sendStateNotice(cmd: BleServiceState) {
            Log.d("sendStateNotice", "BleServiceState: $cmd")
            try {
                val intent = Intent("jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.BluetoothLeService");
                intent.putExtra("EXTRA_STATE_TYPE", 0)
                intent.putExtra("EXTRA_SERVICE_STATE", cmd)
                LocalBroadcastManager.getInstance(ServiceController.appContext!!).sendBroadcast(intent);
            } catch (ex: Exception) {
                AppState.logError(ex.message)
                ex.printStackTrace()
            }

            return
        }

        /**
         * Same broadcast as the BleServiceState overload, but with EXTRA_STATE_TYPE 1.
         */
        private fun sendStateNotice(cmd: DataSequenceState) {
            Log.d("sendStateNotice", "GetDataSequenceState: $cmd")
            try {
                val intent = Intent("jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.BluetoothLeService");
                intent.putExtra("EXTRA_STATE_TYPE", 1)
                intent.putExtra("EXTRA_SERVICE_STATE", cmd)
                LocalBroadcastManager.getInstance(ServiceController.appContext!!).sendBroadcast(intent);
            } catch (ex: Exception) {
                AppState.logError(ex.message)
                ex.printStackTrace()
            }

            return
        }

        /**
         * The field changes before the notice goes out, so a listener calling requestServiceState
         * sees the new value. There is no equality check: setting the same state twice sends two
         * notices, which happens when requestDetailWalk and its caller both set NowComm.
         */
        private fun setServiceState(cmd: BleServiceState) {
            try {
                Log.d("setState", "state: $cmd")
                this.serviceState = cmd

                sendStateNotice(this.serviceState)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }

        /**
         * The field changes first and the notice follows. A DataSequenceState value goes out under
         * the same extra key as a BleServiceState value.
         */
        private fun setDataSequenceState(cmd: DataSequenceState) {
            try {
                Log.d("setState", "state: $cmd")
                this.dataSequenceState = cmd

                sendStateNotice(this.dataSequenceState)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return
        }

        /**
         * The state check uses the declaration order of BleServiceState, so only states from
         * CmpInit through NowTerminate pass; anything else returns with no change. Next it reads
         * the saved name and MAC address. Only when both are non-empty does it build wristBand and
         * hand it to bandConnection; otherwise the state stays NowConnect and no connection is
         * attempted.
         */
        fun connect() {
            Log.d("requestConnect", "request Bluetooth connect")
            try {
                if (this.serviceState < BleServiceState.CmpInit ||
                    this.serviceState > BleServiceState.NowTerminate) {
                    return
                }

                setServiceState(BleServiceState.NowConnect)

                val ac = appContext!!
                // Uses the androidx PreferenceManager, while onServiceConnected uses the platform
                // one. Both read the default shared preferences.
                val pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ac)
                val deviceName = pref.getString("WalkMeterName", "")
                val address = pref.getString("WalkMeterMacAddress", "")
                if (deviceName!!.isNotEmpty() && address!!.isNotEmpty()) {
                    Log.d("requestConnect", "Create WristBandInfo: $deviceName / $address")
                    wristBand = DeviceScanResult(deviceName, address)
                    setServiceState(BleServiceState.NowConnect)

                    bandConnection?.connect(wristBand)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return

        }

        fun registerObserver(subject: ConnectionObserver) {
            Log.d("requestRegisterObserver", "Register Observer")
            try {
                broadcastReceiver?.setConnectionObserver(subject)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }

        /**
         * Lets a screen receive scan results through the current receiver. Like registerObserver,
         * it does nothing before onStartCommand has created the receiver.
         */
        fun registerStateObserver(subject: ScanResultObserver) {
            Log.d("requestRegisterObserver", "Register Observer")
            try {
                broadcastReceiver?.setScanObserver(subject)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }

        /**
         * Queues the index command for the given mode on BleSendQueue and marks the service
         * NowComm. The Get15min and Get1st15min states that callers set next are handled in the
         * dataType 90 branch.
         */
        fun requestDetailWalk(mode: Int/*Of 0:Today, 1:YesterDay, 2:DayBeforeYesterDay*/) {
            Log.d("requestDetailWalk", "getDetailWalk($mode)")
            try {
                val cmd = DeviceCommands.getInstance().buildIndexCommand(mode)
                Log.d("i6HRC.BLEService", "addWriteData($cmd)")
                BleSendQueue.getInstance().add(appContext, cmd)
                setServiceState(BleServiceState.NowComm)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }

        /**
         * Resends the current state without changing it, so a listener that registers late can
         * learn where the service stands.
         */
        fun requestServiceState() {
            Log.d("requestServiceState", serviceState.code.toString())
            try {
                sendStateNotice(serviceState)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }

        /**
         * NowScan is set even when bandConnection is null and no scan starts. stopScan behaves the
         * same way with NotScan.
         */
        fun startScan() {
            Log.d("requestStartScan", "Start DeviceScan")
            try {
                bandConnection?.startScan()
                this.setServiceState(BleServiceState.NowScan)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }

        fun stopScan() {
            Log.d("requestStopScan", "Stop DeviceScan")
            try {
                bandConnection?.stopScan()
                this.setServiceState(BleServiceState.NotScan)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }

        /**
         * Works like requestDetailWalk but queues the period command for a DayOffset. The states
         * that callers set next are handled in the dataType 89 branch.
         */
        fun requestTotalData(tDay: DayOffset) {
            Log.d("requestTotalDay", "getTotalData($tDay)")
            try {
                val cmd = DeviceCommands.getInstance().buildPeriodCommand(tDay)
                Log.d("i6HRC.BLEService", "addWriteData($cmd)")
                BleSendQueue.getInstance().add(appContext, cmd)
                setServiceState(BleServiceState.NowComm)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }

        fun unregisterObserver() {
            Log.d("requestRegisterObserver", "Register Observer")
            try {
                broadcastReceiver?.clearConnectionObserver()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }

        fun unregisterStateObserver() {
            Log.d("requestRegisterObserver", "Register Observer")
            try {
                broadcastReceiver?.clearScanObserver()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return

        }
    }

    // region // Bluetooth Callback request interface //
    override fun onDataArrived(sdkType: Int, dataType: Int, data: String?)
    {
        // A null payload is dropped before any state is touched.
        val data = data ?: return
        Log.d("notifyDataArrived($serviceState)", "ble_sdk_type: $sdkType, dataType: $dataType")
        Log.d("notifyDataArrived($serviceState)", "data: $data")

        // Replies are dispatched by dataType: -123 starts the fetch sequence, 90 carries 15-minute
        // step data and 89 carries totals. Any other value is ignored. A first run makes six
        // requests in a chain, each sent while handling the previous reply: detail walk for modes
        // 2, 1 and 0, then totals for T_2, T_1 and Today.
        when (dataType) {
            -123 -> {
                try {
                    when (serviceState) {
                        // Handled only right after onConnectStateChanged has set CmpConnect. A
                        // -123 in any other state is ignored, so it cannot restart a chain that
                        // already holds NowComm.
                        BleServiceState.CmpConnect -> {
                            // The parsed DeviceSetting is not kept. A payload that fails to parse
                            // throws into the catch, and the sequence does not start.
                            JsonUtil.fromJson(data, DeviceSetting::class.java)
                            firstRun = true
                            // Pending polls are cancelled because Get1stToday later creates a
                            // fresh walkTimerHandler. Tasks left on the old handler would
                            // otherwise keep running beside the new ones.
                            walkTimerHandler?.apply {
                                removeCallbacks(walkTimerTask)
                                removeCallbacks(totalTimerTask)
                            }
                            ServiceController.requestDetailWalk(2)
                            ServiceController.setServiceState(BleServiceState.NowComm)
                            // The Get state is set after the request is queued. A reply handled
                            // before this assignment would match no branch and be dropped.
                            ServiceController.setDataSequenceState(DataSequenceState.Get1st15min2DaysAgo)
                        }
                        else -> {}
                    }
                }
                catch (ex: Exception) {
                    AppState.logError(ex.message)
                    ex.printStackTrace()
                }
            }
            90 -> {
                try {
                    // Height and weight are reloaded from settings on every reply. A missing
                    // gender counts as UNKNOWN; MALE and UNKNOWN fall back to the male defaults
                    // and any other code to the female ones.
                    val genderRecord = SettingRecord()
                    genderRecord.load("KEY_GENDER")

                    // region // When DB data is nothing, default data will define. //
                    var genderString = genderRecord.value
                    if (genderString == null)
                    {
                        genderString = "" + Gender.UNKNOWN.code
                    }
                    // endregion // When DB data is nothing, default data will define. //

                    val taikiRecord = SettingRecord()
                    taikiRecord.load("KEY_HEIGHT")

                    var taikiString = taikiRecord.value
                    if (taikiString == null)
                    {
                        if (genderString == "" + Gender.MALE.code || genderString == "" + Gender.UNKNOWN.code)
                        {
                            taikiString = I6HRCSettingActivityTypeSelect.DEFAULT_HEIGHT_MALE
                        } else
                        {
                            taikiString = I6HRCSettingActivityTypeSelect.DEFAULT_HEIGHT_FEMALE
                        }
                    }
                    dKosenchi = taikiString.toDouble()

                    val taijuRecord = SettingRecord()
                    taijuRecord.load("KEY_WEIGHT")

                    var taijuString = taijuRecord.value
                    if (taijuString == null)
                    {
                        if (genderString == "" + Gender.MALE.code || genderString == "" + Gender.UNKNOWN.code)
                        {
                            taijuString = I6HRCSettingActivityTypeSelect.DEFAULT_WEIGHT_MALE
                        } else
                        {
                            taijuString = I6HRCSettingActivityTypeSelect.DEFAULT_WEIGHT_FEMALE
                        }
                    }
                    kgWeight = taijuString.toDouble()

                    // Data Receive Response
                    Log.d("notifyDataArrived($serviceState)", "isFirst: $firstRun ServiceState: $serviceState")

                    // The first run walks two days ago, yesterday and today for 15-minute data,
                    // then asks for the T_2 total, whose reply is handled by the dataType 89
                    // branch.
                    if (firstRun) {
                        // 1st.Access
                        when (dataSequenceState) {
                            // Each step marks the Cmp state, stores the data, queues the next
                            // request and only then sets the Get state it expects. An insert that
                            // throws leaves the Cmp state in place, so no later branch matches and
                            // the chain stops until a new connection sends -123 again.
                            DataSequenceState.Get1st15min2DaysAgo -> {
                                // 2 days ago, 15min each step data.
                                ServiceController.setDataSequenceState(DataSequenceState.Cmp1st15min2DaysAgo)
                                // wristBand!! throws if connect never built it, and that also
                                // lands in the catch.
                                DataInserter.insertWalkData15min(data, dKosenchi, kgWeight, wristBand!!.name)
                                ServiceController.requestDetailWalk(1)
                                ServiceController.setDataSequenceState(DataSequenceState.Get1st15minYest)
                            }
                            DataSequenceState.Get1st15minYest -> {
                                // Yesterday, 15min each step data.
                                ServiceController.setDataSequenceState(DataSequenceState.Cmp1st15minYest)
                                DataInserter.insertWalkData15min(data, dKosenchi, kgWeight, wristBand!!.name)
                                ServiceController.requestDetailWalk(0)
                                ServiceController.setDataSequenceState(DataSequenceState.Get1st15minToday)
                            }
                            DataSequenceState.Get1st15minToday -> {
                                // Today, 15min each step data.
                                ServiceController.setDataSequenceState(DataSequenceState.Cmp1st15minToday)
                                DataInserter.insertWalkData15min(data, dKosenchi, kgWeight, wristBand!!.name)
                                ServiceController.requestTotalData(DayOffset.T_2)
                                ServiceController.setDataSequenceState(DataSequenceState.Get1st2DaysAgo)
                            }
                            else -> {}
                        }
                    } else {
                        // From 2nd.Access.
                        when (dataSequenceState) {
                            // Only the hourly walkTimerTask sets Get15min. Storing its reply puts
                            // the service back to CmpComm so the next poll can run.
                            DataSequenceState.Get15min -> {
                                // 15min each step data.
                                ServiceController.setDataSequenceState(DataSequenceState.Cmp15min)

                                // Update
                                DataInserter.insertWalkData15min(data, dKosenchi, kgWeight, wristBand!!.name)
                                ServiceController.setServiceState(BleServiceState.CmpComm)
                            }
                            else -> {}
                        }
                    }
                } catch (ex: Exception) {
                    AppState.logError(ex.message)
                    ex.printStackTrace()
                }
            }
            // Uses the same settings lookup as the dataType 90 branch, followed by the total-data
            // steps.
            89 -> {
                try {
                    val genderRecord = SettingRecord()
                    genderRecord.load("KEY_GENDER")

                    // region // When DB data is nothing, default data will define. //
                    var genderString = genderRecord.value
                    if (genderString == null)
                    {
                        genderString = "" + Gender.UNKNOWN.code
                    }
                    // endregion // When DB data is nothing, default data will define. //

                    val taikiRecord = SettingRecord()
                    taikiRecord.load("KEY_HEIGHT")

                    var taikiString = taikiRecord.value
                    if (taikiString == null)
                    {
                        if (genderString == "" + Gender.MALE.code || genderString == "" + Gender.UNKNOWN.code)
                        {
                            taikiString = I6HRCSettingActivityTypeSelect.DEFAULT_HEIGHT_MALE
                        } else
                        {
                            taikiString = I6HRCSettingActivityTypeSelect.DEFAULT_HEIGHT_FEMALE
                        }
                    }
                    dKosenchi = taikiString.toDouble()

                    val taijuRecord = SettingRecord()
                    taijuRecord.load("KEY_WEIGHT")

                    var taijuString = taijuRecord.value
                    if (taijuString == null)
                    {
                        if (genderString == "" + Gender.MALE.code || genderString == "" + Gender.UNKNOWN.code)
                        {
                            taijuString = I6HRCSettingActivityTypeSelect.DEFAULT_WEIGHT_MALE
                        } else
                        {
                            taijuString = I6HRCSettingActivityTypeSelect.DEFAULT_WEIGHT_FEMALE
                        }
                    }
                    kgWeight = taijuString.toDouble()

                    if (firstRun) {
                        // 1st.Access
                        when (dataSequenceState) {
                            // First run, totals step: store two days ago's total, then request
                            // yesterday's.
                            DataSequenceState.Get1st2DaysAgo -> {
                                ServiceController.setDataSequenceState(DataSequenceState.Cmp1st2DaysAgo)
                                DataInserter.insertTotalData(data, dKosenchi, kgWeight)
                                ServiceController.requestTotalData(DayOffset.T_1)
                                ServiceController.setDataSequenceState(DataSequenceState.Get1stYest)
                            }
                            DataSequenceState.Get1stYest -> {
                                // Yesterday, total data.
                                ServiceController.setDataSequenceState(DataSequenceState.Cmp1stYest)
                                DataInserter.insertTotalData(data, dKosenchi, kgWeight)
                                ServiceController.requestTotalData(DayOffset.Today)
                                ServiceController.setDataSequenceState(DataSequenceState.Get1stToday)
                            }
                            // Final first-run step. CmpComm is set before the insert; if the
                            // insert throws, firstRun stays true and the timers are not started.
                            DataSequenceState.Get1stToday -> {
                                ServiceController.setDataSequenceState(DataSequenceState.Cmp1stToday)
                                ServiceController.setServiceState(BleServiceState.CmpComm)
                                DataInserter.insertTotalData(data, dKosenchi, kgWeight)
                                // From here on, replies go to the second-access branches until the
                                // next -123 sets firstRun again.
                                firstRun = false

                                // Start the hourly and daily polling timers on one handler.
                                walkTimerHandler = Handler()
                                walkTimerHandler?.apply {
                                    postDelayed(walkTimerTask, walkInterval)
                                }

                                val intervalMS = totalInterval
                                val now = System.currentTimeMillis()
                                // Same midnight calculation as in totalTimerTask, so the first
                                // daily poll runs at the next UTC midnight. At 23:00 UTC, for
                                // example, the remainder is 82,800,000 and the poll runs 3,600,000
                                // ms later.
                                val wartZeit = intervalMS - now % intervalMS
                                val zeit = SystemClock.uptimeMillis() + wartZeit
                                walkTimerHandler?.apply {
                                    postAtTime(totalTimerTask, zeit)
                                }
                            }
                            else -> {}
                        }
                    } else {
                        // From 2nd.Access.
                        when (dataSequenceState) {
                            // Reached from totalTimerTask: the T_2 total is stored and T_1 is
                            // requested. Cmp1st2DaysAgo is reused here as the in-between state.
                            DataSequenceState.Get2DaysAgo -> {
                                // Day before yesterday, total data.
                                ServiceController.setDataSequenceState(DataSequenceState.Cmp1st2DaysAgo)
                                DataInserter.insertTotalData(data, dKosenchi, kgWeight)
                                ServiceController.requestTotalData(DayOffset.T_1)
                                ServiceController.setDataSequenceState(DataSequenceState.GetYesterday)
                            }
                            // Yesterday's total ends the daily poll. Setting CmpComm lets the
                            // hourly poll send again.
                            DataSequenceState.GetYesterday -> {
                                // Yesterday, total data.
                                ServiceController.setDataSequenceState(DataSequenceState.Cmp1stYest)

                                // Update
                                DataInserter.insertTotalData(data, dKosenchi, kgWeight)
                                ServiceController.setServiceState(BleServiceState.CmpComm)
                            }
                            else -> {}
                        }
                    }
                } catch (ex: Exception) {
                    // Unlike in the 90 branch, a failure here is only printed and not passed to
                    // AppState.logError.
                    ex.printStackTrace()
                }
            }
        }
        return
    }

    /**
     * Only a successful connection changes state. CmpConnect is the state the dataType -123 reply
     * needs in order to start the fetch sequence.
     */
    // Service and sequence states go to the scan observer (PairList), not to this service.
    override fun onServiceState(state: BleServiceState?) {}

    /**
     * Does nothing; this service changes the sequence state itself through setDataSequenceState.
     */
    override fun onDataSequenceState(state: DataSequenceState?) {}

    /**
     * A false value changes nothing here, so after a disconnect serviceState keeps its last value
     * and the timers stay scheduled.
     */
    override fun onConnectStateChanged(connection: Boolean)
    {
        Log.d("notifyConnectStatue($serviceState)", "Connect status: $connection")
        if (connection == true) {
            ServiceController.setServiceState(BleServiceState.CmpConnect)
        }
    }
    // endregion // Bluetooth Callback request interface //

}
