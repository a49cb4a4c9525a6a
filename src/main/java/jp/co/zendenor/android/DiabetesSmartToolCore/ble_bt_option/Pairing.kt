/*
 * Runs a screen that pairs the app with one BLE meter whose name and MAC address arrive as intent
 * extras. It stops the background BLE service, opens a GATT link with auto-connect and listens for
 * bond-state broadcasts. It then reports one pass/fail outcome through postResult, which shows a
 * dialog on the main thread. Both the GATT callback (on a binder thread) and the bond receiver can
 * report that outcome, and only the first report counts. Confirming the dialog saves the meter on
 * success, releases the link and finishes with the outcome in an extra. Mode 18 is a single-step
 * variant: bonding alone counts as success and restarts the BLE service.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_bt_option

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
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.PreferenceManager

import glucose.AppLog
import app.meter2.MeterSession
import app.meter2.ServiceController

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4

/*
BLEペアリング画面
    SharedPreferences:BleMacAddress BLEMacアドレス
    SharedPreferences:BlePairingDevice BLEペアリング設定機種名
*/
class Pairing : BaseActivity4() {

    // 接続中のBluetoothGatt
    private var gatt: BluetoothGatt? = null
    /**
     * Obtained from BluetoothManager in CreateInit; most uses below dereference it with !!, so
     * they rely on CreateInit having run first.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    // ペアリング時に使用したMACアドレス
    private var macAddress: String? = null
    // ペアリング時に使用したメーター名
    private var meterName: String? = null
    // マスターのMACアドレス
    private var masterMacAddress: String? = null
    /**
     * A new session is built on every connectDevice call from the local adapter address and the
     * target MAC; nothing else in this class reads it.
     */
    private var session: MeterSession? = null

    // アプリケーション共通設定
    private var preferences: SharedPreferences? = null

    private var nextPending = false

    /**
     * Latch for postResult so that only one outcome ever reaches the dialog, whichever callback
     * reports first; CreateInit clears it.
     */
    private var resultSent = false

    // Bondedになった判定
    private var bonded = false

    private lateinit var dialogText: TextView
    private lateinit var introLayout: LinearLayout
    private lateinit var pairingLayout: LinearLayout
    private lateinit var imageStep1: ImageView
    private lateinit var imageStep2: ImageView
    private lateinit var imageStep3: ImageView
    private lateinit var imageStep4: ImageView
    private lateinit var messageText: TextView
    private lateinit var nextButton: Button
    private lateinit var cancelButton: Button
    private lateinit var pinInput: EditText
    private lateinit var handler: Handler

    // ボンド状態の受信
    private var bondReceiver: Pairing.BondReceiver? = null

    // ペアリングモード
    private var pairingMode: Int = 0

    /**
     * Set to this activity in CreateInit; the result dialog builder and the service restart in the
     * bond receiver both use it.
     */
    private lateinit var context: Context

    // 受信バッファ
    private var receiveBuffer = ByteArray(10000)

    // GATTコールバック
    private val gattCallback = object: BluetoothGattCallback() {
        // GATTクライアントに接続状態変化があった場合に呼ばれるメソッド
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // On a clean status, a disconnect reports the bonded flag. For example, if the
            // receiver saw BOND_BONDED before the link dropped the result is success, otherwise it
            // is failure.
            if (status == BluetoothGatt.GATT_SUCCESS) { // 正常に終了した場合
                when(newState) {
                    BluetoothProfile.STATE_DISCONNECTED -> { // 非接続状態に変化した場合
                        try {
                            // Later calls are harmless because postResult ignores every call after
                            // the first.
                            postResult(getBonded())
                            this@Pairing.gatt?.disconnect()
                        } catch (e: Exception) {
                            AppLog.log(e.message)
                        }
                    }
                    // A connected link starts service discovery; a false return from
                    // discoverServices is treated as a failed pairing right away.
                    BluetoothProfile.STATE_CONNECTED -> { // 接続状態に変化した場合
                        try {
                            // サービス スキャンを開始する
                            if (!gatt.discoverServices()) {
                                // スキャン開始に失敗
                                postResult(false)
                            }
                        } catch (e: Exception) {
                            AppLog.log(e.message)
                        }

                    }
                }
            }
            else{ // 異常に終了した場合
                try {
                    // On an error status, a disconnect counts as success only in mode 18 with the
                    // device already bonded, which also restarts the BLE service. An error
                    // disconnect in other modes reports nothing here, and any other error state
                    // reports failure.
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) { // 非接続状態に変化した場合
                        if (bluetoothAdapter!!.getRemoteDevice(macAddress)?.bondState == BluetoothDevice.BOND_BONDED &&
                                pairingMode == 18) {
                            postResult(true)
                            AppLog.log("startService(Pairing)...")
                            ServiceController.startBleService(context)
                            this@Pairing.gatt?.disconnect()
                        }
                    } else {
                        postResult(false)
                    }
                } catch (e: Exception) {
                    AppLog.log(e.message)
                }
            }
        }

        // GATTクライアントからのgatt.discoverServices()呼び出しがあった場合に呼ばれるメソッド
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            try {
                // A successful discovery is only logged; the outcome then comes from the bond
                // receiver or the later disconnect.
                if (status == BluetoothGatt.GATT_SUCCESS) { // 正常に終了した場合
                    Log.d("onServiceDiscovered", "GATT SUCCESS")
                }
                else{ // 異常に終了した場合
                    postResult(false)
                }
            }catch (e:Exception){
                AppLog.log(e.message)
                // An exception while handling discovery is also reported as a failure.
                postResult(false)
            }
        }
    }

    // 選択されたデバイスとGATT接続する
    private fun connectDevice() {
        try {
            // Returns quietly when there is no adapter; a malformed address makes getRemoteDevice
            // throw, and the outer catch swallows that.
            val device = bluetoothAdapter?.getRemoteDevice(macAddress!!) ?: return
            // 古いGATTが残っている場合は解放する
            gatt?.let {
                // A leftover GATT is closed and the calling thread waits two seconds before a new
                // connection is opened.
                it.close()
                gatt = null
                try {
                    Thread.sleep(2000)
                } catch (e: Exception) {
                }
            }
            // The target's bond is removed before connecting.
            removeBond(macAddress!!)
            session = MeterSession().apply {
                setup(bluetoothAdapter!!.address, macAddress!!)
            }

            // With autoConnect set to true, the link is made whenever the device becomes available
            // instead of failing after a short attempt. Callbacks arrive off the main thread,
            // which is why results go through postResult's handler.
            gatt = device.connectGatt(this, true, gattCallback)


        } catch (_: Exception) {
        }
    }

    // ペアリング結果を表示し「OK」を押して本画面を終了する
    private fun showResultDialog(activity: Pairing, result: Boolean) {
        // Uses the context field that CreateInit set to this activity.
        val alert = AlertDialog.Builder(activity.context)
        if (result) { // ペアリング成功
            alert.setTitle(StringIds.pairingSuccessTitle)
            alert.setMessage(StringIds.pairingSuccessMessage)
        } else { // ペアリング失敗
            alert.setTitle(StringIds.pairingFailedTitle)
            alert.setMessage(StringIds.pairingFailedMessage)
        }
        alert.setPositiveButton(
            "OK"
        ) { dialog, which ->
            onResultConfirmed(result, activity, dialog, which)
        }
        // Not cancelable, so only OK can close the dialog and end the screen.
        alert.setCancelable(false)
        val alertDialog = alert.create()
        // The dialog is not shown if the activity is already finishing.
        if (!activity.isFinishing) {
            alertDialog.show()
        }
    }

    // 「OK」ボタンが押された時の処理
    private fun onResultConfirmed(
        result: Boolean,
        activity: Pairing,
        dialog: DialogInterface,
        which: Int
    ) {
        // On success the MAC address, meter name, master address and a fixed device label are
        // stored under the keys listed in the class header; apply writes them asynchronously.
        if (result) { // ペアリング成功
            val editor = activity.preferences?.edit()
            editor?.putString("BleMacAddress", activity.macAddress)
            editor?.putString("BleMeterName", activity.meterName)
            editor?.putString("BleMasterMacAddress", activity.masterMacAddress)
            editor?.putString("BlePairingDevice", "GT-1070")

            editor?.apply()
        } else { // ペアリング失敗
            // On failure the bond to the target is removed, which needs macAddress to be non-null.
            activity.removeBond(activity.macAddress!!)
        }
        // The GATT link is disconnected and closed before finishing, so onDestroy finds nothing
        // left to release.
        activity.gatt?.let {
            it.disconnect()
            it.close()
            activity.gatt = null
        }

        // The result code is always RESULT_OK; callers must read the boolean PAIRING_RET extra to
        // learn the outcome.
        val intent = Intent()
        intent.putExtra("PAIRING_RET", result)
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish()
    }

    private fun removeBond(macAddress: String) {
        try {
            // An empty address returns early without touching the adapter.
            if (macAddress.isEmpty()) return
            val bluetoothDevice = bluetoothAdapter!!.getRemoteDevice(macAddress)
            val deviceClass = bluetoothDevice.javaClass
            // パラメータ型の配列がnullのため、ここで常に例外となる
            val parameterTypes = null as Array<Class<*>?>
        } catch (e: Exception) {
            AppLog.log(e.message)
        }
    }

    // ペアリング完了（または失敗）の結果出力　結果の表示
    @Synchronized
    fun postResult(result: Boolean) {
        // Synchronized because the GATT callback thread and the main thread can both call this
        // method.
        try {
            // The first call wins; every later call returns here.
            if(resultSent){ //すでにリザルト済
                return
            }
            resultSent = true
            // The handler is created in CreateInit on the main thread, so the dialog is built and
            // shown on the UI thread.
            handler.post {
                showResultDialog(this, result)
            }
        } catch (e: Exception) {
            AppLog.log(e.message)
        }
    }

    // Activityの「初期化処理」
    override fun CreateInit() {
        try {
            super.CreateInit()

            context = this
            handler = Handler()

            nextPending = false

            // Defaults to 10 when the key is absent; only 18 changes behaviour, and any other
            // value follows the intro and PIN flow.
            pairingMode = super.getIntent().getExtras()!!.getInt("PAIRING_MODE", 10)

            // ペアリング中はサービスを停止する
            AppLog.log("stopService(pair_code_input)...")
            // The service stays stopped during pairing; this class restarts it only on the mode 18
            // success paths.
            ServiceController.stopBleService(this)

            dialogText = findViewById(ViewIds.dialogText)

            introLayout = findViewById(ViewIds.introLayout)
            pairingLayout = findViewById(ViewIds.pairingLayout)

            imageStep1 = findViewById(ViewIds.imageStep1)
            imageStep2 = findViewById(ViewIds.imageStep2)
            imageStep3 = findViewById(ViewIds.imageStep3)
            imageStep4 = findViewById<ImageView>(ViewIds.imageStep4)

            messageText = findViewById(ViewIds.messageText)

            introLayout.visibility = View.VISIBLE
            pairingLayout.visibility = View.GONE

            messageText.setText(StringIds.pairingIntroMessage)

            nextButton = findViewById(ViewIds.nextButton)
            cancelButton = findViewById(ViewIds.cancelButton)
            pinInput = findViewById(ViewIds.pinInput)
            // Mode 18 hides both buttons, so the screen only waits for the bond result.
            if (pairingMode == 18) {
                nextButton.visibility = View.GONE
                cancelButton.visibility = View.GONE
            }

            // BluetoothAdapterを取得
            bluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            // 共通設定を準備
            preferences = PreferenceManager.getDefaultSharedPreferences(this)
            // リザルトの表示
            resultSent = false
            // BluetoothがOFFになっていたら有効化を要求
            if (!bluetoothAdapter!!.isEnabled) {
                // Request code 1 is matched in onActivityResult, which starts the connection once
                // the user enables Bluetooth.
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1)
            }
            // 選択されたペアリングデバイス情報を取得
            val extras = intent.extras
            // The connection starts only when extras were passed. With Bluetooth off it starts
            // from onActivityResult once the user enables it.
            extras?.let {
                meterName = it.getString("MeterName")
                macAddress = it.getString("MacAddress")
                // 選択されたデバイスとBLE通信開始
                if (bluetoothAdapter!!.isEnabled) connectDevice()
            }
        } catch (_: Exception) {
        }
    }

    // ペアリング成功の有無
    fun getBonded(): Boolean{
        return bonded
    }
    fun setBonded(bond: Boolean){
        bonded = bond
    }
    /**
     * The Next button switches from the intro layout to the pairing layout and shows the pairing
     * instructions.
     */
    fun btnBleDialogNext_Click(view: View?) {
        try {
            nextPending = false

            introLayout.visibility = View.GONE
            pairingLayout.visibility = View.VISIBLE

            dialogText.setText(StringIds.pairingDialogMessage)
        } catch (e: Exception) {
            AppLog.log(e.message)
        }
    }

    /**
     * Starts bonding with the target, then supplies the typed PIN as its bytes; the return values
     * of createBond and setPin are not checked.
     */
    fun btnPassSend_Click(view: View?) {
        try {
            val btDev: BluetoothDevice = bluetoothAdapter!!.getRemoteDevice(macAddress)
            btDev.createBond()

            Log.d("btnSendClick", "createBond() done.")
            val inputPass = pinInput.text.toString().toByteArray()

            Log.d("btnPassSend_Click", "input: $inputPass")

            btDev.setPin(pinInput.text.toString().toByteArray())
        } catch (e: Exception) {
            AppLog.log(e.message)
        }
    }

    /**
     * The order is layout, then receiver, then CreateInit. The receiver is registered before
     * CreateInit can open a connection, so early bond changes are not missed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutIds.pairing)

        // ボンド状態変化を受信するレシーバを登録
        bondReceiver = BondReceiver()

        // ACTION_FOUND is also subscribed, but onReceive acts only on bond-state changes.
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        registerReceiver(bondReceiver, filter)

        CreateInit()
    }

    /**
     * A connection is made only when the enable request succeeded and a MAC address was already
     * read from the extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK && macAddress != null) connectDevice()
    }

    /**
     * Releases the GATT link if the result dialog did not already do so, and unregisters the bond
     * receiver exactly once.
     */
    override fun onDestroy() {
        super.onDestroy()
        // BluetoothGattオブジェクト解放
        gatt?.let {
            it.disconnect()
            it.close()
            gatt = null
        }
        if (bondReceiver != null) {
            unregisterReceiver(bondReceiver)
            bondReceiver = null
        }
    }

    /**
     * Drawables are dropped while paused, and onResume loads them again.
     */
    override fun onPause() {
        super.onPause()
        // 画像参照を切る
        imageStep1.setImageDrawable(null)
        imageStep2.setImageDrawable(null)
        imageStep3.setImageDrawable(null)
        imageStep4.setImageDrawable(null)
    }
    override fun onResume() {
        super.onResume()
        try {
            // Steps 1 and 3 are loaded before the mode check, even though mode 18 then hides them.
            imageStep1.setImageResource(DrawableIds.pairingStep1)
            imageStep3.setImageResource(DrawableIds.pairingStep3)
            // モード18の場合は4枚目の画像のみ表示
            if(pairingMode == 18){
                // Mode 18 hides the first three images and shows only the single-step image in the
                // fourth slot.
                imageStep1.visibility = View.GONE
                imageStep2.visibility = View.GONE
                imageStep3.visibility = View.GONE
                imageStep4.setImageResource(DrawableIds.pairingSingleStep)
                return
            }
            imageStep2.setImageResource(DrawableIds.pairingStep2)
            imageStep4.setImageResource(DrawableIds.pairingStep4)
        } catch (e: Exception) {
        }
    }

    /**
     * Receives bond-state broadcasts and turns them into the bonded flag, a disconnect or an
     * immediate result.
     */
    inner class BondReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?
        ) {
            try {
                val action = intent?.action

                AppLog.log(action)

                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    val device =
                        intent?.getParcelableExtra<BluetoothDevice?>(
                            BluetoothDevice.EXTRA_DEVICE
                        )
                    // Broadcasts for other devices are ignored; the address comparison is
                    // case-insensitive.
                    if (device == null || !device.address.equals(macAddress, true)) return
                    AppLog.log("BondReceiver bondState: " + device?.bondState)
                    if (device?.bondState == BluetoothDevice.BOND_BONDED) {
                        // Records the bond, then drops the link so that the clean-disconnect path
                        // reports success through getBonded. Mode 18 does not wait for that and
                        // posts success at once.
                        setBonded(true)

                        gatt!!.disconnect()
                        if(pairingMode == 18){
                            postResult(true)
                            AppLog.log("startService(Pairing)...")
                            ServiceController.startBleService(this@Pairing.context)
                            return
                        }
                    } else if (device?.bondState == BluetoothDevice.BOND_NONE) {
                        // Losing the bond only drops the link; the disconnect callback then
                        // reports the bonded flag, which stays false unless a bond was seen
                        // earlier.
                        AppLog.log("BondReceiver: BOND_NONE... Disconnect")

                        gatt!!.disconnect()
                    }
                }
            } catch (e: Exception) {
                AppLog.log(e.message)
            }
        }
    }

    companion object
}
