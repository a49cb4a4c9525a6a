/*
 * Finds a pulse oximeter over Bluetooth LE, runs a framed command handshake with it, and plots
 * live pulse, SpO2 and pulse-wave values on three graph views, with a button that stores the
 * current reading. onResume starts a scan, and the scan callback matches the device by the ID
 * inside its name and calls beginPairing, which connects GATT. The GATT callbacks read a name
 * characteristic and pass every read and notification to handleNotification, which moves the
 * handshake through connect request, device-info request and SpO2 setting, then buffers incoming
 * samples. The device-info and setting sends each arm timeoutTimer, which resends until retryCount
 * reaches RETRY_COUNT and then closes the session with a dialog. Samples are queued per graph
 * under a lock shared with DrawTimerTask, which drains them onto the surfaces every 40 ms.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital

import android.app.AlertDialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.floatingactionbutton.FloatingActionButton

import app.db.Spo2Data

import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.BleGattUuids
import jp.co.zendenor.android.DiabetesSmartToolCore.bo750bt.RealtimeGraphSurfaceView

import protocol.CryptoUtils
import protocol.ProtocolCommands

/**
 * リアルタイムSpO2グラフ
 */
class Spo2RealtimeGraph : BaseActivity() {
    /**
     * PAIRING_TIMEOUT is 30 * 1000 = 30000 ms, the delay before the one-shot task armed in
     * beginPairing checks mMeasuring.
     */
    companion object {
        // Pairingプログレス表示のタイムアウト（msec）
        private const val PAIRING_TIMEOUT: Long = 30 * 1000
    }

    /* ############################# メンバー変数 ############################## */
    private var mMeasuring = false
    // タイムアウトタイマー
    private var timeoutTimer : Timer? = null
    // リトライカウンタ
    private var retryCount = 0
    // 脈波データバッファ
    private var mBodyAnsList: ArrayList<Float>? = null
    // 機器変更ボタン
    private var mInputBtn : Button? = null
    // 記録ボタン
    private var mRecordBtn : FloatingActionButton? = null
    /**
     * baseVoltage is still 0 when mGainStep below is initialised, because property initialisers
     * run in declaration order.
     */
    private var baseVoltage = 0
    private var mBluetoothAdapter: BluetoothAdapter? = null // BLEアダプタ
    private var mLEScanner: BluetoothLeScanner? = null // BLEスキャナ取得
    private var mDevice: BluetoothDevice? = null
    /**
     * Current GATT client, set by connectGatt; each close path calls disconnect and close on it
     * and then sets it back to null.
     */
    private var mGatt: BluetoothGatt? = null
    private var prefs: SharedPreferences? = null
    // BLE Gatt CallbackはDisconnectできたか判断する
    private var bIdle = false
    /**
     * Non-null while a pairing spinner is shown; beginPairing uses this to tell a repeat attempt
     * from the first, and message 0 on pairingDialogHandler dismisses and clears it.
     */
    private var dialog: ProgressDialog? = null
    // ペアリング終了を検知するタイマーは、終了を受信するとCancel される
    private var pairingTimer: Timer? = null
    /**
     * Kept in step with the scan by setScanEnabled; the scan callback starts pairing only while it
     * is true and clears it first, so extra results for the same device do nothing.
     */
    private var mScanning = false
    /**
     * Base context captured in onCreate, used for toasts raised from the pairing-timer path and
     * from DrawTimerTask.
     */
    private var appContext : Context? = null
    /**
     * Main-thread handler from onCreate; the scan callback clears its pending work before pairing,
     * and showTimeoutDialog posts its alert through it.
     */
    private var hdrUpdateTimer : Handler? = null
    /**
     * Device ID read from the preference key "input" on each scan result; it is compared with the
     * decoded ID in the device name and appended to the connect request.
     */
    private var mDeviceIfuId : String? = null

    /**
     * Three graph views: index 0 pulse, 1 SpO2, 2 pulse wave. The same index picks the data branch
     * in the 0x63 handler and the slot in firstDrawFlg.
     */
    private val mGraphSurfaceView = arrayOfNulls<RealtimeGraphSurfaceView>(3)
    // 通信開始指示リトライ間隔
    private var RETRY_INTERVAL = 1000L
    // 通信開始指示リトライ回数
    private var RETRY_COUNT = 3
    // ﾊﾞｲﾀﾙ情報リトライダイヤログ起動遅延
    private val HANDLER_DELAY = 500L


    /* ############################# 共通定数 ############################## */
    private var mPulse = -1.0f
    /**
     * Both start at -1, which isValidValue rejects, so recording is refused until the first 0x63
     * frame; afterwards they hold the last unsigned byte values received.
     */
    private var mSpo2 = -1.0f

    /**
     * SpO2 axis from 85 to 100 in steps of 1 gives mSpo2Steps = (100 - 85) / 1 = 15.
     */
    private val mSpo2Max = 100
    private val mSpo2Min = 85
    private val mSpo2Step = 1
    private val mSpo2Steps = (mSpo2Max - mSpo2Min) / mSpo2Step

    /**
     * Pulse axis from 20 to 160 in steps of 10 gives mPulseSteps = (160 - 20) / 10 = 14.
     */
    private val mPulseMax = 160
    private val mPulseMin = 20
    private val mPulseStep = 10
    private val mPulseSteps = (mPulseMax - mPulseMin) / mPulseStep

    /**
     * 255 is one of the values isValidValue and the interpolation in handleNotification treat as
     * no reading.
     */
    private val mInvalidValue = 255
    private val mScale = 16
    /**
     * Integer division: (255 - 0) / 16 = 15, with the remainder of 255 / 16 dropped.
     */
    private val mGainStep = (mInvalidValue - baseVoltage) / mScale

    /*
     * 表示初期化
     */
    fun CreateInit() {
        // Must run after onCreate has filled mGraphSurfaceView, because each entry is dereferenced
        // with !!; these are the buttons that Btn_Click compares against.
        mInputBtn = findViewById<View>(ViewIds.btn_input) as Button
        mRecordBtn = findViewById<View>(ViewIds.fab_record) as FloatingActionButton
        //Paint初期化
        for (i in mGraphSurfaceView.indices) {
            // initPaints runs for all three views before any frame arrives or any DrawTimerTask
            // draws.
            mGraphSurfaceView[i]!!.initPaints()
        }
        //SharedPreferences（共有ファイル）
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
    }

    // Device scan callback.
    private val mBLEScanCallback: ScanCallback = object : ScanCallback() {
        // Runs on the scanner's callback thread and moves its work to the UI thread, where
        // mScanning, the handler and the pairing dialog are used.
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            if (result != null) {
                if (result.device != null) {
                    runOnUiThread {
                        try {
                            AppState.logError("onScanResult")
                            val curDevice = result.device
                            //	 SharedPreferences（共有ファイル）
                            if (prefs == null) {
                                // Preferences are loaded here only if onCreate has not already set
                                // them.
                                prefs = PreferenceManager
                                    .getDefaultSharedPreferences(this@Spo2RealtimeGraph)
                            }
                            // Re-read on every scan result, so the comparison below always uses
                            // the currently stored ID.
                            mDeviceIfuId = AppConstants.defaultPrefs.getString("input", "")
                            val deviceName = curDevice.name
                            // Advertisements without a name are skipped, because the ID is taken
                            // from the name.
                            if (deviceName == null) {
                                return@runOnUiThread
                            }
                            // 機器名の括弧内の ID 部分
                            val ifuIdText = deviceName.substring(
                                deviceName.indexOf("(") + 1,
                                deviceName.indexOf(")")
                            )
                            // Takes the text between the first "(" and the first ")" of the name,
                            // so "ABC(1234)" gives "1234", and compares the decoded result with
                            // the stored ID. A name without parentheses gives substring(0, -1),
                            // which throws and ends in the catch below.
                            if (mDeviceIfuId!!.toString() == CryptoUtils.CipherHelper.decodeDeviceId(ifuIdText)) {
                                var msg= "onScanResult: DeviceName:"+deviceName +" IFUID:"+ifuIdText
                                AppState.logError( msg);
                                //重複処理は退ける
                                if (mScanning) {
                                    mScanning = false
                                    //ScanのStop
                                    setScanEnabled(false)
                                    // 保留中のハンドラ処理を止める
                                    hdrUpdateTimer?.removeCallbacksAndMessages(null)
                                    // The device is stored before beginPairing, because the worker
                                    // thread started there reads it in connectGatt.
                                    mDevice = result.device
                                    //新しくStart
                                    Log.d("***onNotificationRecv", "startPairing")
                                    beginPairing()
                                }
                            }
                        } catch (e: Exception) {
                            val msg = e.message
                            AppState.logError("onScanResult err. msg=" + e.message)
                        }
                    }
                }
            }
        }
    }


    // GATT client callbacks
    private val mGattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        // Notifications from the command characteristic come through here to handleNotification,
        // the same way reads do; any exception, a null characteristic included, is only logged.
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            try {
                AppState.logError("onCharacteristicChanged: gatt:" + gatt + " characteristic:" + characteristic)
                handleNotification(characteristic!!)
            } catch (e: Exception) {
                val msg = e.message
                AppState.logError("onCharacteristicChanged err. msg=" + e.message)
            }
        }

        // The read started in onServicesDiscovered lands here, so handleNotification gets the
        // device-name value through the same path as notifications.
        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            try {
                AppState.logError("onCharacteristicRead: gatt:" + gatt + " characteristic:" + characteristic + " status:" + status)
                handleNotification(characteristic!!)
            } catch (e: Exception) {
                val msg = e.message
                AppState.logError("onCharacteristicRead err. msg=" + e.message)
            }
        }

        // Write results are only logged; the handshake moves on when the device notifies a reply,
        // not when a write completes.
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            try {
                AppState.logError("onCharacteristicWrite: gatt:" + gatt + " characteristic:" + characteristic + " status:" + status)
            } catch (e: Exception) {
                val msg = e.message
                AppState.logError("onCharacteristicWrite err. msg=" + e.message)
            }
        }

        // Runs on a Bluetooth callback thread. On disconnect it closes the client, stops any
        // pending resend timer and restarts scanning, so a dropped link sends the screen back to
        // searching.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            try {
                AppState.logError("onConnectionStateChange: gatt:" + gatt + " status:" + status + " newState:" + newState)
                when (newState) {
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        AppState.logError("onConnectionStateChange: STATE_DISCONNECTED...")
                        if (mGatt != null) {
                            mGatt!!.disconnect()
                            mGatt!!.close()
                            mGatt = null
                        }
                        stopResponseTimer()
                        setScanEnabled(true)
                    }
                    BluetoothProfile.STATE_CONNECTED -> {
                        AppState.logError("onConnectionStateChange: STATE_CONNECTED...")
                        // bIdle becomes true only after a successful connect; Btn_Click refuses to
                        // record while it is false, and the close paths reset it.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            AppState.logError("onConnectionStateChange: GATT_SUCCESS...")
                            mGatt?.discoverServices()
                            bIdle = true
                        }
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                val msg = e.message
                AppState.logError("onConnectionStateChange err. msg=" + e.message)
            }
        }

        // After a successful discovery it reads the characteristic BleGattUuids calls
        // deviceNameUuid from the service it calls batteryServiceUuid; the value returns through
        // onCharacteristicRead, and handleNotification decides whether to go on.
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            try {
                AppState.logError("onConnectionStateChange: gatt:" + gatt + " status:" + status)
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    AppState.logError("onServicesDiscovered: GATT_SUCCESS...")
                    var service  =  gatt?.getService(
                        UUID.fromString(BleGattUuids.batteryServiceUuid
                        )
                    )
                    var characteristic = service?.getCharacteristic(
                        UUID.fromString(
                            BleGattUuids.deviceNameUuid
                        )
                    )
                    mGatt!!.readCharacteristic(characteristic);
                } else {
                    AppState.logError("onServicesDiscovered: GATT_NOT_SUCCESS. status=" + status)
                }
            } catch (e: Exception) {
                val msg = e.message
                AppState.logError("onServicesDiscovered err. msg=" + e.message)
            }
        }
    }

    /**
     * mScanning is changed together with the scan, and the options menu is refreshed; exceptions
     * here are caught and dropped.
     */
    private fun setScanEnabled(enable: Boolean) {
        try {
            if (enable) {
                mScanning = true
                // BLE Scan
                mLEScanner!!.startScan(mBLEScanCallback)
            } else {
                mScanning = false
                mLEScanner!!.stopScan(mBLEScanCallback)
            }
            invalidateOptionsMenu()
        } catch (e: Exception) {
        }
    }

    // ペアリング処理
    private fun beginPairing() {
        try {
            // A live dialog means a pairing attempt is already running, so only a new connect is
            // started, and no second timer or dialog is created.
            if (dialog != null) {
                Log.d("### PairingDialog", "====> !NULL Only SyncPairing reStart");
                Thread(runnable).start()
                return
            }
            // Timer(true) runs its task on a daemon thread, so the pending timeout does not keep
            // the process alive.
            pairingTimer = Timer(true)
            // The task reports a pairing error only if mMeasuring is false once 30 s have passed.
            // sendDeviceInfoRequest sets it to true, so once the handshake reaches the device-info
            // step this one-shot timer expires without effect. On the normal path the timer is
            // cancelled earlier, through pairingDialogHandler, after the 0x62 response.
            pairingTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    if (!mMeasuring) {
                        // タイムアウトでペアリングエラー処理
                        AppState.logError("Pairing Timeout")
                        Log.d("### PairingDialog", "====> Time OUT");
                        onPairingError()
                    }
                }
            }, PAIRING_TIMEOUT)
            // The spinner cannot be cancelled by the user; it stays until message 0 on
            // pairingDialogHandler, which is sent on a 0x62 reply, on a pairing error and on a
            // response timeout.
            dialog = ProgressDialog(this)
            dialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            dialog!!.setMessage(resources.getString(StringIds.pairing_message))
            dialog!!.setCancelable(false)
            dialog!!.show()
            // connectGatt runs on a new thread through runnable, not on the UI thread.
            Thread(runnable).start()
        } catch (e: Exception) {
            val msg = e.message
        }
    }

    // ペアリングダイアログクローズ用
    private val pairingDialogHandler = object : Handler() {
        // Handler() with no looper binds to the thread that builds the activity, the main thread,
        // so the dismissal requested from timer and Bluetooth threads runs there.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Message 0 is the only one handled: it closes the pairing dialog and cancels the
                // 30 s pairing timer.
                0 -> {
                    dialog?.dismiss()
                    dialog = null
                    Log.d("confirmPairingHandler", "Flg:"+bIdle.toString())
                    cancelPairingTimer(bIdle);
                }
            }
        }
    }

    // ペアリング確認
    private fun cancelPairingTimer(isCancle : Boolean) {
        // A null pairingTimer throws at !! and is shown as a toast; calling cancel on a Timer that
        // is already cancelled has no further effect.
        try {
            pairingTimer!!.cancel()
        }
        catch (e : Exception)
        {
            Toast.makeText(appContext, "displayDialog err. " + e.message, Toast.LENGTH_LONG).show()
        }
    }

    //GATTへ接続
    private val runnable = Runnable {
        // Go for connecting.
        connectGatt(false)
    }

    private fun connectGatt(autoConnect: Boolean) {
        try {
            AppState.logError("connectGatt...")
            mBluetoothAdapter!!.getRemoteDevice(mDevice!!.address)
            // Passing false asks for a direct connection, not a background one. mGattCallback
            // reads mGatt in its callbacks, so the client is stored here.
            mGatt = mDevice!!.connectGatt(this,false,mGattCallback)
        } catch (e: Exception) {
            val msg = e.message
            AppState.logError("connectGatt err. msg=" + e.message)
        }
    }

    private fun onPairingError() {
        try {
            AppState.logError("errorPairing...")
            // Clears bIdle so recording is refused, and posts message 0 so the dialog and pairing
            // timer are handled on the main thread, even when called from the pairing-timer
            // thread.
            bIdle = false
            pairingDialogHandler.sendEmptyMessage(0)
        } catch (e: Exception) {
            val msg = e.message
        }
    }

    /*
     * 表示用データのValidated
     */

    private fun isValidValue(rValue: Float): Boolean {
        // -1 means no reading: it is the start value and the filler DrawTimerTask queues. 254 and
        // 255 are the byte values the interpolation also skips. For example, 97.0 passes and 255.0
        // fails.
        return !(rValue == -1.0f || rValue == 254.0f || rValue == 255.0f)
    }

    /*
     * 通知処理
     */
    private var firstDrawFlg = arrayOf(true,true,true)
    /**
     * Called from Bluetooth callback threads for both reads and notifications. It branches first
     * on the characteristic UUID and then, for command-channel frames, on the byte after the 0xE7
     * lead byte. Frames that are too short for the indices used throw, and the catch at the end
     * logs them. firstDrawFlg above holds one flag per graph, so each DrawTimerTask is scheduled
     * only once.
     */
    private fun handleNotification(characteristic: BluetoothGattCharacteristic) {
        try {
            var params: ByteArray
            var characteristicUuid: String
            var msg = ""
            characteristicUuid = characteristic.uuid.toString()
            msg = "onNotificationRecv: $characteristicUuid"
            AppState.logError(msg);
            if (characteristicUuid == BleGattUuids.deviceNameUuid)
            {
                params = characteristic.getValue();
                // Keeps the bytes before the first zero byte and reads them as ASCII, so [0x41,
                // 0x42, 0x00, 0x43] gives "AB". With no zero byte, indexOf gives -1, the range 0
                // until -1 is empty, and the resulting empty name fails the check below.
                val manuf = String(params.sliceArray(0 until params.indexOf(0.toByte())), StandardCharsets.US_ASCII);
                msg = "onNotificationRecv: MANUFACTURE_NAME_STRING: " + manuf;
                AppState.logError(msg);
                // Only a device that reports this exact manufacturer string continues the
                // handshake; any other value closes the client and reports a pairing error.
                if(manuf == "NISSEI")
                {
                    var mCharacteristic: BluetoothGattCharacteristic? = null
                    var service =
                        mGatt?.getService(
                            UUID.fromString(BleGattUuids.serviceUuid
                            )
                        )
                    if (service != null) {
                        mCharacteristic = service.getCharacteristic(
                            UUID.fromString(
                                BleGattUuids.commandCharUuid
                            )
                        )
                    }
                    //MSDP_TXD 通知設定
                    mGatt?.setCharacteristicNotification(mCharacteristic, true)
                    // Notifications are turned on for the command characteristic, where replies
                    // arrive; requests are written to the data characteristic fetched next.
                    mCharacteristic = null
                    if (service != null) {
                        mCharacteristic = service.getCharacteristic(
                            UUID.fromString(
                                BleGattUuids.dataCharUuid
                            )
                        )
                    }
                    // 接続要求
                    params = ProtocolCommands.connectRequestCommand() + mDeviceIfuId!!.toByteArray()
                    // The connect request is the command bytes followed by the UTF-8 bytes of the
                    // stored device ID, wrapped by buildFrame before it is written.
                    params = CryptoUtils.CipherHelper.buildFrame(params);
                    mCharacteristic?.setValue(params);
                    Log.d("onNotificationRecv", "[SEND]Request connect " + mCharacteristic?.getValue());
                    CryptoUtils.CipherHelper.dumpFrame(mCharacteristic!!.getValue());
                    // The sleep blocks the calling Bluetooth callback thread for one second before
                    // the write; the device-info and setting sends pause the same way.
                    Thread.sleep(1000);
                    mGatt?.writeCharacteristic(mCharacteristic);
                    return
                }
                else
                {
                    // A wrong manufacturer ends the attempt: measuring stops, the client is
                    // closed, the resend timer is stopped, and onPairingError clears the dialog
                    // and the pairing timer.
                    mMeasuring= false;
                    if(mGatt != null) {
                        mGatt!!.disconnect();
                        mGatt!!.close();
                        mGatt = null;
                        bIdle = false;
                    }
                    stopResponseTimer();
                    onPairingError();
                }
            }
            else if (characteristicUuid == BleGattUuids.commandCharUuid) {
                params = characteristic.getValue();
                msg = "onNotificationRecv: MSDP_TXD: " + params
                AppState.logError(msg);

                CryptoUtils.CipherHelper.dumpFrame(params);

                // Every command-channel frame is checked for 0xE7 first. The second byte then
                // selects the reply: 0xFD start response, 0x00 device info, 0x62 setting response,
                // 0x63 sample, 0xFE close, 0xFF close with error.
                if(params[0] == 0xE7.toByte()
                    && params[1] == 0xFD.toByte())
                {
                    // 0xFD 通信開始応答
                    if (params[2] == 0x00.toByte()) {
                        AppState.logError("onNotificationRecv: [RECV]Communication Start!")
                        // A zero status byte starts the device-info step with a fresh count,
                        // because both timed steps share retryCount.
                        retryCount = 0
                        sendDeviceInfoRequest()
                        return
                    }
                    // A non-zero status is logged and answered with a framed close command on the
                    // data characteristic; the client itself is not closed in this branch.
                    CryptoUtils.CipherHelper.logErrorCode(params[2]);
                    var mCharacteristic: BluetoothGattCharacteristic? = null
                    var service =
                        mGatt?.getService(
                            UUID.fromString(
                                BleGattUuids.serviceUuid
                            )
                        )
                    if (service != null) {
                        mCharacteristic = service.getCharacteristic(
                            UUID.fromString(
                                BleGattUuids.dataCharUuid
                            )
                        )
                    }
                    params = ProtocolCommands.closeCommand()
                    params = CryptoUtils.CipherHelper.buildFrame(params)
                    mCharacteristic!!.setValue(params)
                    msg = "[SEND]Connection close. " + mCharacteristic.getValue()
                    Log.d("onNotificationRecv", msg)
                    CryptoUtils.CipherHelper.dumpFrame(mCharacteristic.getValue())
                    mGatt?.writeCharacteristic(mCharacteristic)
                }
                else if(params[0] == 0xE7.toByte()
                    && params[1] == 0x00.toByte())
                {
                    // The reply cancels the device-info resend timer before its content is
                    // checked.
                    stopResponseTimer()
                    // Byte 3 equal to 0x03 counts as a match and moves on to the SpO2 setting with
                    // retryCount reset; any other value writes a close command after a one-second
                    // pause.
                    if(params[3] == 0x03.toByte())
                    {
                        AppState.logError("onNotificationRecv: [RECV]CLS Info is Matching");
                        retryCount= 0;
                        sendSpo2Setting();
                        return
                    }
                    else
                    {
                        AppState.logError("onNotificationRecv: [RECV]CLS Info is Mismatch");
                        var mCharacteristic: BluetoothGattCharacteristic? = null
                        var service =
                            mGatt?.getService(
                                UUID.fromString(
                                    BleGattUuids.serviceUuid
                                )
                            )
                        if (service != null) {
                            mCharacteristic = service.getCharacteristic(
                                UUID.fromString(
                                    BleGattUuids.dataCharUuid
                                )
                            )
                        }
                        params = ProtocolCommands.closeCommand();
                        params = CryptoUtils.CipherHelper.buildFrame(params);
                        mCharacteristic!!.setValue(params)
                        msg =
                            "[SEND]Connection close. " + mCharacteristic.getValue()
                        Log.d("onNotificationRecv", msg)
                        CryptoUtils.CipherHelper.dumpFrame(mCharacteristic.getValue())
                        Thread.sleep(1000);
                        mGatt?.writeCharacteristic(mCharacteristic)
                        return
                    }
                }
                else if (params[0] == 0xE7.toByte()
                    && params[1] == 0x62.toByte())
                {
                    // 0x62 SpO₂データサンプリング条件設定
                    AppState.logError("onNotificationRecv: [RECV]SpO2 Data Operation setting Response");
                    Log.d("@@@ onNotificationRecv", "readData: 0x62")
                    // Stops the setting retry timer. Message 0 on pairingDialogHandler then closes
                    // the pairing dialog and cancels the 30 s pairing timer.
                    stopResponseTimer()
                    pairingDialogHandler.sendEmptyMessage(0);
                    return
                }
                else if (params[0] == 0xE7.toByte()
                    && params[1] == 0x63.toByte())
                {
                    // 0x63 SpO₂データ連続計測readData(バイト配列を分解)
                    AppState.logError("onNotificationRecv: [RECV]Continuous SpO2 Data")
                    // The first sample ends the handshake phase; mMeasuring stays false while
                    // samples keep arriving.
                    if (mMeasuring) {
                        mMeasuring = false
                    }
                    // Bytes are read unsigned, so 0xFF gives 255, not -1. Byte 3 is pulse, byte 4
                    // is SpO2, and bytes 7 through 18, twelve in all, are the pulse-wave points.
                    mPulse = (params[3].toInt() and 0xff).toFloat()
                    mSpo2 = (params[4].toInt() and 0xff).toFloat()
                    // 脈波データ
                    mBodyAnsList = ArrayList<Float>()
                    for (i in 7 until 19) {
                        val tmpValue = params[i].toInt() and 0xff
                        mBodyAnsList!!.add(tmpValue.toFloat())
                    }
                    // 表示処理
                    for (i in mGraphSurfaceView.indices) {
                        var rcvStock = mGraphSurfaceView[i]!!.dataList
                        var drawStock = mGraphSurfaceView[i]!!.drawDataList
                        var drawQStock = mGraphSurfaceView[i]!!.drawDataQueue
                        // This divisor is passed to DrawTimerTask as its color argument, and it
                        // sets how many queued values each tick moves.
                        var sendfunc = ProtocolCommands.drawDivisor()
                        var initValue = -1.0f
                        // The queue is locked with the same monitor that DrawTimerTask uses when
                        // it removes entries, so appends and removals never interleave.
                        synchronized(drawQStock) {
                        when(i) {
                            0 -> {
                                // 脈拍 Pulse
                                var tmpValue = mPulse
                                // lastIndex is -1 when the history is empty; -1 is outside 0..-1,
                                // so the previous value becomes -1, the no-previous-value marker.
                                var tmpHistValue = rcvStock.lastIndex
                                if (tmpHistValue in 0..rcvStock.lastIndex) {
                                    initValue = rcvStock[tmpHistValue]
                                } else {
                                    initValue = -1.0f
                                }
                                var beforeValue = initValue
                                // The new value goes into the history before the interpolation, so
                                // the next frame interpolates from it.
                                rcvStock.add(tmpValue)
                                // 描画処理前段 前回値から12分割で補間する
                                if(tmpValue != 254.0f && tmpValue != 255.0f){
                                    for(range in 1..12) {
                                        if (beforeValue != 254.0f && beforeValue != 255.0f && beforeValue != -1.0f)
                                        {
                                            var rcvStep = (tmpValue - beforeValue) / 12
                                            drawQStock.add((rcvStep * range) + beforeValue)
                                        }
                                        else
                                        {
                                            drawQStock.add(tmpValue)
                                        }
                                    }
                                }
                                else
                                {
                                    // A new value of 254 or 255 is queued twelve times without
                                    // change.
                                    for(range in 1..12) {
                                        drawQStock.add(tmpValue)
                                    }
                                }
                            }
                            1 ->{

                                // SpO₂ SpO2
                                var tmpValue = mSpo2
                                var tmpHistValue = rcvStock.lastIndex
                                if (tmpHistValue in 0..rcvStock.lastIndex) {
                                    initValue = rcvStock[tmpHistValue]
                                } else {
                                    initValue = -1.0f
                                }
                                var beforeValue = initValue

                                // 描画処理前段 前回値から12分割で補間する
                                rcvStock.add(tmpValue)
                                // Same scheme as pulse: previous 96 and new 99 give a step of
                                // 0.25, queueing 96.25, 96.5, ... 99.0.
                                if(tmpValue != 254.0f && tmpValue != 255.0f){
                                    for(range in 1..12) {
                                        if (beforeValue != 254.0f && beforeValue != 255.0f && beforeValue != -1.0f)
                                        {
                                            var rcvStep = (tmpValue - beforeValue) / 12
                                            drawQStock.add((rcvStep * range) + beforeValue)
                                        }
                                        else
                                        {
                                            drawQStock.add(tmpValue)
                                        }
                                    }
                                }
                                else
                                {
                                    for(range in 1..12) {
                                        drawQStock.add(tmpValue)
                                    }
                                }
                            }
                            // The twelve wave points are queued as received, with no
                            // interpolation.
                            2 ->{
                                // 脈波 Plethysmogram
                                var tmpValue = mBodyAnsList
                                for(eachVal in tmpValue!!){
                                    drawQStock.add(eachVal)
                                }
                            }
                        }
                        }

                        // Only the first frame for each graph schedules a DrawTimerTask; later
                        // frames just add to the queue that the task already drains.
                        if (!firstDrawFlg[i]) {
                            continue
                        } else {
                            firstDrawFlg[i] = false
                        }
                        run {
                            AppState.logError("Draw Timer Start!")
                            if (mGraphSurfaceView[i]!!.drawTimer != null) {
                                // Runs at once and then every 40 ms after each run ends, on the
                                // view's drawTimer thread.
                                mGraphSurfaceView[i]!!.drawTimer!!.schedule(
                                    DrawTimerTask(
                                        drawQStock,
                                        12,
                                        sendfunc,
                                        drawStock,
                                        mGraphSurfaceView[i]!!,
                                        this@Spo2RealtimeGraph
                                    ), 0L, 40L
                                )
                            }
                        }
                    }
                    return
                }
                else if (params[0] == 0xE7.toByte()
                    && params[1] == 0xFE.toByte())
                {
                    // 0xFE 通信クローズコマンド
                    AppState.logError("onNotificationRecv: [RECV]Communication Close")
                    // A close that arrives while still measuring also reports a pairing error; the
                    // client is then closed and scanning restarts, so the device can be found
                    // again.
                    CryptoUtils.CipherHelper.logErrorCode(params[2])
                    if (mMeasuring) {
                        mMeasuring = false;
                        onPairingError();
                    }
                    if(mGatt != null) {
                        mGatt!!.disconnect();
                        mGatt!!.close();
                        mGatt = null;
                        bIdle = false;
                    }
                    stopResponseTimer();
                    setScanEnabled(true);
                    return
                }
                else if (params[0] == 0xE7.toByte()
                    && params[1] == 0xFF.toByte())
                {
                    // 0xFF コメント付通信クローズコマンド
                    AppState.logError("onNotificationRecv: [RECV]Communication Error");
                    CryptoUtils.CipherHelper.logErrorCode(params[2]);
                    // An error close reports a pairing error and closes the client; this branch
                    // does not restart scanning itself.
                    onPairingError();
                    if(mGatt != null) {
                        mGatt!!.disconnect();
                        mGatt!!.close();
                        mGatt = null;
                        bIdle = false;
                    }
                    stopResponseTimer();
                    return
                }
                else
                {
                    // Frames with any other second byte, and reads of other characteristics, are
                    // ignored.
                    return
                }
            }
            else
            {
                return
            }
            cancelPairingTimer(false);
        } catch (e: Exception) {
            val msg = "onNotificationRecv err. msg=" + e.message
            AppState.logError(msg);
        }
    }

    // クリックイベント処理
    // 戻るボタン
    fun BtnBack_Click(v: View?) {
        try {
            // Closes the client and stops the resend timer before the screen finishes; any
            // exception is dropped.
            if(mGatt != null) {
                mGatt!!.disconnect();
                mGatt!!.close();
                mGatt = null;
                bIdle = false;
            }
            stopResponseTimer();
            finish();
        } catch (e: Exception) {
        }
    }

    // 機器変更ボタン, 記録ボタン
    fun Btn_Click(v: View?) {

        // 機器変更ボタン
        try {
            // Changing the device drops the current link, opens CnkeyInput with input mode 1, and
            // finishes this screen.
            if (v == mInputBtn) {
                if(mGatt != null) {
                    mGatt!!.disconnect();
                    mGatt!!.close();
                    mGatt = null;
                    bIdle = false;
                }
                stopResponseTimer();
                CnkeyInput.setInputMode(1);
                startActivity(Intent(getApplication(), CnkeyInput::class.java))
                this.finish();
            } else if (v == mRecordBtn) {
                // Recording needs bIdle, which is true only after a successful connect and is
                // reset by every close path; without it nothing is stored.
                try {
                    // SpO2/Pulse測定前に記録ボタンをおした場合、未測定.
                    var aStr = ""
                    // ペアリング成功していない場合
                    if(!bIdle)
                    {
                        aStr = "SpO2 and Pulse measurement Data is registered!"
                        AppState.logError(aStr)
                        Toast.makeText(
                            this, resources.getString(StringIds.record_not_connected),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // 妥当なデータではない
                    else if(!(isValidValue(mPulse) && isValidValue(mSpo2))) {
                        // Reached when either value fails isValidValue: -1 before any sample, or
                        // 254 or 255 from the device.
                        Log.d("Btn_Click(Record)", "spo2:$mSpo2, pulse:$mPulse")
                        aStr = "SpO2 and Pulse measurement Data is not registered!"
                        AppState.logError(aStr)
                        Toast.makeText(
                            this, resources.getString(StringIds.record_not_registered),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // 測定値DB保存
                    else {
                        // DB Insert
                        val cal = Calendar.getInstance()
                        val year = cal[Calendar.YEAR]
                        // Calendar months run from 0 to 11, so March gives 2 + 1 = 3.
                        val month = cal[Calendar.MONTH] + 1
                        val day = cal[Calendar.DAY_OF_MONTH]
                        val hour = cal[Calendar.HOUR_OF_DAY]
                        val minute = cal[Calendar.MINUTE]
                        val ifu_id = AppConstants.defaultPrefs.getString("input", "")
                        val spo2data = Spo2Data()
                        spo2data.year5 = year
                        spo2data.month5 = month
                        spo2data.day5 = day
                        spo2data.hour = hour
                        spo2data.minute = minute
                        spo2data.sourceDeviceSerial = ifu_id
                        // Both values are stored as Float text, so 97 becomes "97.0".
                        spo2data.spo2Text = mSpo2.toString()
                        spo2data.pulse = mPulse.toString()
                        spo2data.level =0
                        spo2data.clearFlg = 0
                        spo2data.status = 0
                        spo2data.syncEntDatetime = AppState.currentTimestamp()
                        spo2data.syncKeyDatetime = AppState.currentTimestamp()
                        // insert writes to AppState.mainDb; a failure goes to the inner catch,
                        // which shows the not-registered toast.
                        spo2data.insert(AppState.mainDb)
                        Log.d("Btn_Click(Record)", "spo2:$mSpo2, pulse:$mPulse")
                        aStr = "SpO2 and Pulse measurement Data is registered!"
                        AppState.logError(aStr)
                        Toast.makeText(
                            this, resources.getString(StringIds.record_registered),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                    try {
                        val aMsg = e.message
                        AppState.logError("Btn_Click err. msg=$aMsg")
                        Toast.makeText(
                            this, resources.getString(StringIds.record_not_registered),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (ex: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    // SpO2データサンプリング条件設定の送信(応答待ちタイムアウト付き)
    fun sendSpo2Setting()
    {
        // Called from handleNotification on a Bluetooth thread, and from its own timer thread when
        // it resends; each call writes the framed setting command and arms a new timeoutTimer.
        var mCharacteristic: BluetoothGattCharacteristic? = null
        var service =
            mGatt?.getService(
                UUID.fromString(
                    BleGattUuids.serviceUuid
                )
            )
        if (service != null) {
            mCharacteristic = service.getCharacteristic(
                UUID.fromString(
                    BleGattUuids.dataCharUuid
                )
            )
        }
        // 0x62 SpO₂データサンプリング条件設定 条件値設定
        var params = ProtocolCommands.spo2SettingCommand()
        params = CryptoUtils.CipherHelper.buildFrame(params);
        mCharacteristic?.setValue(params);
        var msg = ""
        msg = "[SEND]SpO2 Data Operation setting. " + mCharacteristic?.getValue();
        Log.d("onNotificationRecv", msg)
        CryptoUtils.CipherHelper.dumpFrame(mCharacteristic!!.getValue());
        // The one-second sleep before the write blocks the caller, including the timer thread
        // during a resend.
        Thread.sleep(1000);
        mGatt?.writeCharacteristic(mCharacteristic);

        // タイムアウトタイマー
        timeoutTimer = Timer(true)
        Log.d("@@@ onNotificationRecv", ">>> Rec 0x62 Set Timer for rec SpO2 Data");
        // With RETRY_INTERVAL 1000 and RETRY_COUNT 3, the first send has retryCount 0. Timeouts
        // raise it to 1, 2 and 3, with a resend each time. The timeout after the fourth send finds
        // 3 and shows the timeout dialog. A 0x62 reply stops the timer first.
        timeoutTimer!!.schedule(object : TimerTask() {
            override fun run() {
                Log.d( "@@@ onNotificationRecv", ">>> TimeOut Re [SEND]SpO2 Data Operation setting. Count => " + retryCount)
                // The expired timer is cancelled and cleared before a resend creates the next one,
                // so only one timeoutTimer is armed at a time.
                stopResponseTimer()
                if(retryCount == RETRY_COUNT )
                {
                    Log.d("@@@ onNotificationRecv", ">>> TimeOut Re [SEND]SpO2 Data Operation setting. Dialog")
                    showTimeoutDialog()
                    return
                }
                retryCount++
                sendSpo2Setting()
            }
        }, RETRY_INTERVAL)
    }


    // 機器情報要求の送信(応答待ちタイムアウト付き)
    fun sendDeviceInfoRequest()
    {
        // mMeasuring is true from here until the first 0x63 sample, a close, a timeout or onPause;
        // while it is true, onPause writes a close command.
        mMeasuring = true
        var mCharacteristic: BluetoothGattCharacteristic? = null
        var service =
            mGatt?.getService(
                UUID.fromString(
                    BleGattUuids.serviceUuid
                )
            )
        if (service != null) {
            mCharacteristic = service.getCharacteristic(
                UUID.fromString(
                    BleGattUuids.dataCharUuid
                )
            )
        }
        // 0x01 機器情報読み取り
        var params = ProtocolCommands.deviceInfoRequestCommand();
        params = params + 1.toByte()
        params = CryptoUtils.CipherHelper.buildFrame(params);
        mCharacteristic?.setValue(params);
        var msg = ""
        msg = "[SEND]Request Device Info. " + mCharacteristic?.getValue();
        Log.d("onNotificationRecv", msg)
        CryptoUtils.CipherHelper.dumpFrame(mCharacteristic?.getValue()!!);
        Thread.sleep(1000);
        mGatt?.writeCharacteristic(mCharacteristic);

        // タイムアウトタイマー
        timeoutTimer = Timer(true)
        Log.d("@@@ onNotificationRecv", ">>> Set Timer for rec CLS" )
        // Same retry scheme as sendSpo2Setting, sharing retryCount and timeoutTimer; a reply whose
        // second byte is 0x00 stops it.
        timeoutTimer!!.schedule(object : TimerTask() {
            override fun run() {
                Log.d( "@@@ onNotificationRecv", ">>> TimeOut Re [SEND]Request Device Info. Count => " + retryCount)
                stopResponseTimer()
                if(retryCount == RETRY_COUNT )
                {
                    Log.d("@@@ onNotificationRecv", ">>> TimeOut Re [SEND]Request Device Info. Dialog")
                    showTimeoutDialog()
                    return
                }
                retryCount++
                sendDeviceInfoRequest()
            }
        }, RETRY_INTERVAL)
    }

    // タイムアウトダイアログ表示
    fun showTimeoutDialog() {
        // Runs on the timer thread. The handler message closes the pairing dialog on the main
        // thread, measuring is cleared, and a framed close command is written.
        pairingDialogHandler.sendEmptyMessage(0)
        mMeasuring= false;
        var mCharacteristic: BluetoothGattCharacteristic? = null
        var service =
            mGatt?.getService(
                UUID.fromString(
                    BleGattUuids.serviceUuid
                )
            )
        if (service != null) {
            mCharacteristic = service.getCharacteristic(
                UUID.fromString(
                    BleGattUuids.dataCharUuid
                )
            )
        }
        var params = ProtocolCommands.closeCommand();
        params = CryptoUtils.CipherHelper.buildFrame(params);
        mCharacteristic!!.setValue(params);
        CryptoUtils.CipherHelper.dumpFrame(mCharacteristic.getValue());
        mGatt?.writeCharacteristic(mCharacteristic)
        // AlertDialog has to be built on the main thread, so it is posted to the main-thread
        // handler, 500 ms after the dismissal message.
        hdrUpdateTimer?.postDelayed(object : Runnable {
            override fun run() {
                AlertDialog.Builder(this@Spo2RealtimeGraph).setTitle(StringIds.timeout_title)
                    .setMessage(StringIds.timeout_message)
                    .setPositiveButton("OK") { _, _ -> }.show()
            }
        }, HANDLER_DELAY)
    }

    // 応答待ちタイムアウトタイマー停止
    fun stopResponseTimer() {
        // Does nothing when no timer is armed; every close path calls it.
        if (timeoutTimer != null) {
            Log.d("@@@ onNotificationRecv", ">>> Stop Timer Rec info/data")
            timeoutTimer!!.cancel()
            timeoutTimer = null
        }
    }

    // 画面生成
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.spo2_realtime_graph)
        val tv01 = findViewById<View>(ViewIds.title_text) as TextView
        tv01.textSize = AppState.fitTextSize(getText(StringIds.title).toString(), displayWidth, metrics).toFloat()

        // Created here on the main thread, because Handler() binds to the looper of the thread
        // that calls it.
        hdrUpdateTimer = Handler()
        appContext = baseContext
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val bluetoothManager =
            getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = bluetoothManager.adapter
        // The scanner is null while Bluetooth is off; onResume fetches it again once the adapter
        // is enabled.
        mLEScanner = mBluetoothAdapter?.bluetoothLeScanner

        // Each view is given its index, the same index that handleNotification uses to choose the
        // pulse, SpO2 or wave data.
        mGraphSurfaceView[0] = findViewById<View>(ViewIds.graph_pulse) as RealtimeGraphSurfaceView
        mGraphSurfaceView[0]!!.setGraphIdx(0)
        mGraphSurfaceView[1] = findViewById<View>(ViewIds.graph_spo2) as RealtimeGraphSurfaceView
        mGraphSurfaceView[1]!!.setGraphIdx(1)
        mGraphSurfaceView[2] = findViewById<View>(ViewIds.graph_wave) as RealtimeGraphSurfaceView
        mGraphSurfaceView[2]!!.setGraphIdx(2)

        // CreateInit comes last because it dereferences the views set above.
        CreateInit()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Scanning stops first, so no late result starts pairing on a destroyed screen.
            setScanEnabled(false)
            // close alone drops the link without a disconnect callback, which would restart the scan
            mGatt?.close()
            mGatt = null
            // Each view's bitmap is recycled and cleared, and System.gc is requested once for each
            // view.
            for (i in mGraphSurfaceView.indices) {
                if (mGraphSurfaceView[i]!!.bmp != null) {
                    mGraphSurfaceView[i]!!.bmp!!.recycle()
                    mGraphSurfaceView[i]!!.bmp = null
                }
                System.gc()
            }
            AppState.release(this)
        } catch (e: Exception) {
        }
    }

    // 戻るキー
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the client and stops the resend timer, then the key is passed on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mGatt != null) {
                mGatt!!.disconnect();
                mGatt!!.close();
                mGatt = null;
                bIdle = false;
            }
            stopResponseTimer();
        }
        return super.onKeyDown(keyCode, event)
    }

    // Paused
    override fun onPause() {
        super.onPause()
        try {
            // If the handshake or measurement is still running, a framed close command is written;
            // mMeasuring is cleared first, so a second pause does not send another.
            if(mMeasuring)
            {
                mMeasuring = false
                var mCharacteristic: BluetoothGattCharacteristic? = null
                var service =
                    mGatt?.getService(
                        UUID.fromString(
                            BleGattUuids.serviceUuid
                        )
                    )
                if (service != null) {
                    mCharacteristic = service.getCharacteristic(
                        UUID.fromString(
                            BleGattUuids.dataCharUuid
                        )
                    )
                }
                var params = ProtocolCommands.closeCommand();
                params = CryptoUtils.CipherHelper.buildFrame(params);
                mCharacteristic!!.setValue(params);
                var msg = "";
                msg ="[SEND]Connection close. " + mCharacteristic.getValue();
                Log.d("onNotificationRecv", msg)
                CryptoUtils.CipherHelper.dumpFrame(mCharacteristic.getValue());
                mGatt?.writeCharacteristic(mCharacteristic)
            }
            for (i in mGraphSurfaceView.indices) {
                // mSyncFlg marks a view with a running background task; that task's progress is
                // dismissed, the task is cancelled, and the bitmap is recycled.
                if (mGraphSurfaceView[i]!!.mSyncFlg) {
                    mGraphSurfaceView[i]!!.myAsyncTasknew!!.dismissProgress()
                    mGraphSurfaceView[i]!!.myAsyncTasknew!!.cancel(true)
                    if (mGraphSurfaceView[i]!!.bmp != null) {
                        mGraphSurfaceView[i]!!.bmp!!.recycle()
                        mGraphSurfaceView[i]!!.bmp = null
                    }
                    System.gc()
                }
            }
        } catch (e: Exception) {

        }
    }

    // Restarted
    override fun onRestart() {
        super.onRestart()
        var recylflg = false
        // A view whose bitmap survived gets mRestartFlg, which onWindowFocusChanged uses to
        // repaint from that bitmap; any missing bitmap finishes the screen instead.
        for (i in mGraphSurfaceView.indices) {
            if (mGraphSurfaceView[i]!!.bmp != null) {
                mGraphSurfaceView[i]!!.setMRestartFlg(true)
            } else {
                //Activityが強制終了された可能性が高い
                recylflg = true
            }
        }
        if (recylflg) {
            this.finish()
        }
    }

    // Resumed
    override fun onResume() {
        super.onResume()

        // setScanEnabled runs whether or not the enable request was shown; its own catch absorbs a
        // missing scanner.
        try {
            // Checks if Bluetooth is enabled.
            if (!mBluetoothAdapter!!.isEnabled) {
                startActivityForResult(
                    Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    ProtocolCommands.requestEnableBtCode()
                );
            }
            else
            {
                if (mLEScanner == null) {
                    mLEScanner = mBluetoothAdapter!!.bluetoothLeScanner
                }
            }
            // デバイスSCAN
            setScanEnabled(true);
        } catch (e: Exception) {
        }
    }

    /**
     * Views have their real size only after layout, so the first focus gain sets each view's left
     * margin, bitmap size and scroll range from its measured width and height, then redraws
     * everything.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        for (i in mGraphSurfaceView.indices) {
            if (mGraphSurfaceView[i]!!.firstFlg) {
                mGraphSurfaceView[i]!!.firstFlg = false
                // 縦軸ラベル幅
                mGraphSurfaceView[i]!!.setLeftLine(RealtimeGraphSurfaceView.graphLeftLine() * metrics.density)
                // The left label width set just above is the base width from graphLeftLine scaled
                // by screen density.
                mGraphSurfaceView[i]!!.setBitmapWidth(mGraphSurfaceView[i]!!.mGraphSurfaceView!!.width)
                mGraphSurfaceView[i]!!.setBitmapHeight(mGraphSurfaceView[i]!!.mGraphSurfaceView!!.height)
                mGraphSurfaceView[i]!!.setMViewPosXMin(mGraphSurfaceView[i]!!.labelHeadWidth)
                mGraphSurfaceView[i]!!.setMViewPosXMax(mGraphSurfaceView[i]!!.bitmapWidth - mGraphSurfaceView[i]!!.mGraphSurfaceView!!.width)
                // mViewNowPosX is raised to mViewPosXMin when it is below it.
                if (mGraphSurfaceView[i]!!.mViewNowPosX < mGraphSurfaceView[i]!!.mViewPosXMin) {
                    mGraphSurfaceView[i]!!.setMViewNowPosX(mGraphSurfaceView[i]!!.mViewPosXMin)
                }
                if (mGraphSurfaceView[i]!!.mViewNowPosX > mGraphSurfaceView[i]!!.mViewPosXMax) {
                    mGraphSurfaceView[i]!!.setMViewNowPosX(mGraphSurfaceView[i]!!.mViewPosXMax)
                } else {
                    mGraphSurfaceView[i]!!.setMViewNowPosX(mGraphSurfaceView[i]!!.mViewPosXMax)
                }
                mGraphSurfaceView[i]!!.redraw(true, true, true)
            } else if (mGraphSurfaceView[i]!!.mRestartFlg) {
                // After a restart, the kept bitmap is painted shifted left by mViewNowPosX, so the
                // visible window matches the one shown before the pause; views without a bitmap
                // are redrawn instead.
                mGraphSurfaceView[i]!!.setMRestartFlg(false)
                if (mGraphSurfaceView[i]!!.bmp != null) {
                    //メモリリーク対応
                    mGraphSurfaceView[i]!!.canvasView =
                        if (mGraphSurfaceView[i]!!.mSurfaceHolder != null) mGraphSurfaceView[i]!!.mSurfaceHolder!!.lockCanvas() else null
                    mGraphSurfaceView[i]!!.canvasView!!.drawBitmap(
                        (mGraphSurfaceView[i]!!.bmp)!!, (
                                mGraphSurfaceView[i]!!.mViewNowPosX * -1).toFloat(), 0f, null
                    )
                    mGraphSurfaceView[i]!!.mSurfaceHolder!!.unlockCanvasAndPost(
                        mGraphSurfaceView[i]!!.canvasView
                    )
                } else {
                    mGraphSurfaceView[i]!!.redraw(true, true, true)
                }
            }
        }
    }

    /**
     * 描画タイマータスク
     */
    internal class DrawTimerTask (
        private val rcvStock: java.util.ArrayList<kotlin.Float>, length: Int, color: Int,
        private val drawStock: RealtimeGraphSurfaceView.LimitedList<kotlin.Float>,
        private val myGraphSurfaceView: RealtimeGraphSurfaceView,
        private val Spo2RealtimeGraph: Spo2RealtimeGraph
    ) : TimerTask() {
        /**
         * rcvStock is the per-graph draw queue that handleNotification fills under the same lock;
         * drawStock is the view's drawDataList, which receives the values moved out of it.
         */
        private val mLength = length
        /**
         * mColor is the divisor from ProtocolCommands.drawDivisor(); each tick moves mLength /
         * mColor values, using integer division.
         */
        private val mColor = color
        private val stack = drawStock
        private val myView = myGraphSurfaceView
        private val mainComplex = Spo2RealtimeGraph

        /**
         * Runs every 40 ms on the view's drawTimer thread, for the whole life of the timer.
         */
        override fun run() {
            try {
                var tmpVal = 0.0f
                var rcvSize = rcvStock.size
                // The size is read outside the lock; inside it, values are taken from the head of
                // the queue and added to drawStock in arrival order.
                if(rcvSize > 0) {
                    synchronized(rcvStock) {
                        for (i in 0 until (mLength / mColor)) {
                            tmpVal = rcvStock.first()
                            stack.add(tmpVal)
                            rcvStock.removeAt(0)
                        }
                    }
                    // The canvas is locked before the bitmap is rebuilt and drawn; the bitmap is
                    // copied to it only if lockCanvas returned one.
                    myView.canvasView =
                        if (myView.mSurfaceHolder != null) myView.mSurfaceHolder!!.lockCanvas() else null
                    myView.initBitmap()
                    myView.drawGraph()
                    try {
                        System.gc()
                        // The scroll position is taken from dispPoint, and the bitmap is then
                        // drawn shifted left by that amount.
                        myView.setMViewNowPosX(myView.dispPoint)
                        if(myView.canvasView!= null)
                        {
                            myView.canvasView!!.drawBitmap(
                                (myView.bmp)!!, (
                                        myView.mViewNowPosX * -1).toFloat(), 0f, null
                            )
                        }
                        if (myView.mSurfaceHolder != null) {
                            myView.mSurfaceHolder!!.unlockCanvasAndPost(
                                myView.canvasView
                            )
                        }
                    } catch (e: Exception) {
                        // A drawing failure shows a toast on the UI thread and is logged with the
                        // graph index; the timer keeps running.
                        mainComplex.runOnUiThread {
                            Toast.makeText(
                                mainComplex.appContext!!,
                                "drawTimer Exception " + e.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        val msg = e.message ?: "message is null"
                        AppState.logError(
                            "(" + myView.graphIdx + ")onPostExecute Exception. " + msg
                        )
                    } finally {
                        System.gc()
                        // mSyncFlg is cleared after every drawing attempt, whether it succeeded or
                        // not; onPause checks this flag.
                        myView.mSyncFlg = false
                    }
                } else{
                    // An empty queue is refilled with mLength copies of -1, so the graph keeps
                    // moving with no-reading points when samples stop; with a length of 12, that
                    // is twelve -1 values per idle tick.
                    var tmpFaillVal = -1.0f
                    synchronized(rcvStock) {
                        for (i in 0 until mLength) {
                            rcvStock.add(tmpFaillVal)
                        }
                    }
                }
            } catch (e: Exception) {
                var msg = e.message
                AppState.logError("Timer err. msg=" + e.message)
            }
        }
    }
}
