/*
 * Pairs the app with a GT-7510 meter over BLE, runs its challenge/HMAC authentication and first
 * data exchange, then shows a success or failure dialog before finishing. A button press opens the
 * GATT connection and, after a short delay, service discovery. Discovery starts a 500 ms poll
 * timer that waits for the bond and then drives the handshake through phases kept in the static
 * Gt7510BleConstants.phase: device-name exchange, serial read, challenge and auth code, command
 * SYN, meter-info frames and a closing write. GATT callbacks check each reply in
 * processCharacteristicData, prepare the next payload and raise a flag, and the next timer tick or
 * descriptor callback sends it. A high-priority receiver takes over PIN pairing requests with its
 * own PIN dialog, and showResultAndFinish ends the screen once, saving the meter on success or
 * removing the bond on failure.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510;

import glucose.AppLog;
import app.meter2.BleProtocolCodec;
import app.meter2.MeterSession;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.PairStart;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;

/**
 * GATT callbacks and the Timer run off the main thread, so UI work goes through mainHandler and
 * delayHandler, while plain boolean flags hand each next step from the response handler to the
 * timer thread.
 */
public class Pairing extends BaseActivity4 {
    private BluetoothAdapter bluetoothAdapter = null;
    private String logTag="GT7510_Pairing";
    /**
     * Coarse connection state. Besides logging, it decides what a disconnect does:
     * DISCOVER_SERVICES with no bond, FAILED or SUCCEEDED end the screen, and READ_CHARACTERISTIC
     * is turned into FAILED. It does not choose the dialog text, which depends only on
     * pairingSucceeded.
     */
    private PairingState state = PairingState.IDLE;

    /**
     * Opened by connectGatt; disconnectGatt closes and nulls it, after which the read and write
     * helpers return without doing anything.
     */
    private BluetoothGatt gatt;
    /**
     * The four characteristics are looked up in onServicesDiscovered and are null before that; the
     * poll timer and onDescriptorWrite use them, which works because both only run after a
     * successful discovery.
     */
    private BluetoothGattCharacteristic deviceInfoCharacteristic;
    private BluetoothGattCharacteristic challengeCharacteristic;
    private BluetoothGattCharacteristic commandCharacteristic;
    private BluetoothGattCharacteristic deviceNameCharacteristic;
    private SharedPreferences prefs;

    /**
     * Output of AppLog.hash over "7510-" + serial followed by the bytes from AppLog.hexToBytes,
     * built in AUTH_DEVICE_IFNO_READ and used as the HMAC key in AUTH_CHARENGE_GET.
     */
    private byte[] sessionKey;
    private byte[] challenge;
    private byte[] authMessage;
    private byte[] authCode;
    /**
     * Collects ESTABLISHMENT_PHASE fragments until one ends in 0x06. It is created at 10000 bytes
     * on first use and replaced after each parsed frame; more buffered data than that makes
     * arraycopy throw, which processCharacteristicData only logs.
     */
    private byte[] receiveBuffer = null;
    /**
     * Holds the next payload written by the poll timer when challengeWriteFlag, commandWriteFlag or
     * deviceNameWriteFlag is set.
     */
    private byte[] sendBuffer = null;
    /**
     * Count of valid bytes in receiveBuffer, which is also the offset where the next fragment is
     * copied.
     */
    private int receiveLength=0;
    /**
     * Seven bytes from the serial read decoded as UTF-8; it is used in both the session key input
     * and the auth message.
     */
    private String serialNo;
    /**
     * Set on the first timer tick that sees BOND_BONDED, so the device-name kickoff runs once per
     * discovery; none of the other flags are looked at before that tick.
     */
    private boolean bondingFlag;
    /**
     * Each of these flags is raised by a reply handler (or reset in onServicesDiscovered) and
     * cleared by the tick that performs the next GATT step; a tick checks them in declaration
     * order and runs at most one.
     */
    private boolean deviceInfoReadFlag;
    private boolean securityChallengeFlag;
    private boolean commandSynFlag;
    private boolean challengeWriteFlag;
    private boolean commandWriteFlag;
    private boolean deviceNameWriteFlag;


    /**
     * Created on each successful discovery: first tick after 1000 ms, then every 500 ms. Cancelled
     * in showResultAndFinish, in onPause after success and in onDestroy.
     */
    private Timer pollTimer;
    private int retryCount=0;
    /**
     * Set when the result dialog is posted; from then on showLoading refuses to show the spinner
     * again.
     */
    private boolean loadingDismissed=false;
    /**
     * Keeps a second PIN dialog from opening while one is up; cleared when OK is pressed.
     */
    private boolean passwordDialogShown=false;
    private Handler mainHandler;
    private Context activityContext;
    /**
     * Lets the delayed discovery runnable call discoverServices only once per activity instance;
     * reset in CreateInit and in onPause after success.
     */
    private boolean discoverStarted=false;


    private TextView titleView;
    private Button primaryButton;
    private Button secondaryButton;
    /**
     * Set true only when the final 0x90 reply carries status 0x00. It picks the result dialog text
     * and whether OK saves the meter or removes its bond.
     */
    private boolean pairingSucceeded;
    private String meterName; //デバイス名
    private String macAddress; //Mac Address
    /**
     * PIN typed in the dialog; once longer than one character it also stops showPasswordDialog
     * from opening again.
     */
    private String pinCode="";

    private LinearLayout contentLayout;
    private ImageView step1Image;
    private ImageView step2Image;
    private ImageView step3Image;
    private ImageView step4Image;
    private FrameLayout loadingLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private boolean loadingVisible;

    /**
     * Replaced on every connectGatt; parses the meter-info frames and supplies the product code
     * saved to preferences on success.
     */
    private MeterSession meterData;


    private int pairingMode;
    /**
     * Last discovery runnable posted after STATE_CONNECTED; set to null once it has run its course
     * or failed.
     */
    private Runnable connectRunnable=null;
    /**
     * Created while the activity is constructed, so it is bound to the main looper and the delayed
     * discovery runs on the main thread.
     */
    private Handler delayHandler = new Handler();


    /**
     * CONNECT_GATT after connectGatt, DISCOVER_SERVICES once discovery is accepted,
     * READ_CHARACTERISTIC after a read is issued, SUCCEEDED after a successful read, FAILED on
     * errors, refused discovery and timeout.
     */
    public enum PairingState {
        IDLE,
        CONNECT_GATT,
        DISCOVER_SERVICES,
        READ_CHARACTERISTIC,
        FAILED,
        SUCCEEDED
    }

    /********************************************************************************
     * Bluetoothペアリング状況監視
     ********************************************************************************/
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String str;
                String action = intent.getAction();
                AppLog.log("mPairingBoundRecevier()...action" + action);
                // Only logs; the pairing flow itself watches the bond by polling getBondState in
                // the timer, not through this receiver.
                switch (action) {
                    case BluetoothDevice.ACTION_FOUND:
                        str = "mPairingBoundRecevier()...ACTION_FOUND";
                        AppLog.log(str);
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        str = "mPairingBoundRecevier()...ACTION_DISCOVERY_FINISHED";
                        AppLog.log(str);
                        break;
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        str = "mPairingBoundRecevier()...ACTION_STATE_CHANGED";
                        AppLog.log(str);
                        break;
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        AppLog.log("mPairingBoundRecevier()...ACTION_BOND_STATE_CHANGED");
                        // ERROR is the default when the extra is missing; it matches none of the
                        // cases, so only the action line is logged.
                        int bondstate = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                        switch (bondstate) {
                            case BluetoothDevice.BOND_BONDING:
                                str = "mPairingBoundRecevier()...BOND_BONDING！！" + bondstate;
                                AppLog.log(str);
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                str = "mPairingBoundRecevier()...BOND_BONDED！！" + bondstate;
                                AppLog.log(str);
                                break;
                            case BluetoothDevice.BOND_NONE:
                                str = "mPairingBoundRecevier()...BOND_NONE！！" + bondstate;
                                AppLog.log(str);
                                break;
                        }
                        break;
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    };

    /********************************************************************************
     * Bluetoothペアリング(Click/OK)
     ********************************************************************************/
    private final BroadcastReceiver pairingRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String str;
            try {
                AppLog.log("mPairingRequestRecevier()...");
                String action = intent.getAction();
                // Registered with SYSTEM_HIGH_PRIORITY, so this ordered broadcast reaches it
                // before lower-priority receivers such as the system pairing prompt, and
                // abortBroadcast then stops it going further.
                if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);

                    str = "mPairingRequestRecevier()...type=" + type;
                    AppLog.log(str);

                    // Only PIN-variant requests are taken over; other variants are neither handled
                    // nor aborted and continue to the normal system handling.
                    if (type == BluetoothDevice.PAIRING_VARIANT_PIN) {
                        str = "mPairingRequestRecevier()..PAIRING_VARIANT_PIN.";
                        AppLog.log(str);

                        // PINコードを入力するダイアログ
                        showPasswordDialog();

                        // ペアリングを開始する
                        device.createBond();

                        // この通知は破棄する
                        abortBroadcast();
                    }
                }

            } catch (Exception ex) {
                ex.getMessage();
            }

        }
    };

    /********************************************************************************
     * ＢＬＥイベント
     ********************************************************************************/
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            AppLog.log("onCharacteristicChanged()...");

            // Indications from the meter arrive here; all phase logic is in
            // processCharacteristicData.
            processCharacteristicData(characteristic);

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            AppLog.log("onCharacteristicRead()... status="+status);

            // The value is handed to the phase handler before the status is looked at, so the
            // payload is processed whatever the status is.
            processCharacteristicData(characteristic);

            /*
            READ_CHARACTERISTIC状況監視用
             */
            switch (status) {
                // The only read issued is the serial read, so success here marks the link
                // SUCCEEDED and any later disconnect ends the screen.
                case BluetoothGatt.GATT_SUCCESS:
                    AppLog.log("onCharacteristicRead()... GATT_SUCCESS");
                    state = PairingState.SUCCEEDED;
                    break;
                // Only logged; the state is left unchanged and the flow waits for the bond through
                // the poll timer.
                case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                    AppLog.log("onCharacteristicRead()... GATT_INSUFFICIENT_AUTHENTICATION");
                    BluetoothDevice device = gatt.getDevice();
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        AppLog.log("onCharacteristicRead()... BOND_NONE");
                    }
                    break;
                // Both numeric statuses mark FAILED; the result dialog then follows on the next
                // disconnect or on the timer timeout, not here.
                case 137: // GATT_AUTH_FAIL
                    AppLog.log("onCharacteristicRead()... GATT_AUTH_FAIL");
                    state = PairingState.FAILED;
                    break;
                case 133: // GATT_ERROR
                    AppLog.log("onCharacteristicRead()... GATT_ERROR");
                    state = PairingState.FAILED;
                    break;
            }


        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Write completions are only logged; the flow moves on when the meter's indication
            // arrives or when a timer flag is raised.
            AppLog.log("onCharacteristicWrite()... status="+status);
        }

        /************************************************************************
         * BT Connect・Disconnect
         ************************************************************************/
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            String str="onConnectionStateChange() status="+status+" newState="+newState;
            AppLog.log(str);
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        str = "onConnectionStateChange() STATE_CONNECTED...";
                        AppLog.log(str);
                        // Delay before discovery: bonded on an API level above N (24) gives 0 ms,
                        // bonded on N or older gives 1000 ms, and not bonded gives 0 ms; the
                        // initial 2000 is always replaced.
                        int delay=2000;
                        BluetoothDevice meterDevice = bluetoothAdapter.getRemoteDevice(macAddress);
                        if (meterDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            delay=1000;
                            int sdk=Build.VERSION.SDK_INT;
                            if(sdk>Build.VERSION_CODES.N) {
                                delay=0;
                            }
                        }else{
                            delay=0;
                        }

                        connectRunnable = new Runnable(){
                            @Override
                            public void run(){
                                String str;
                                // With autoConnect a reconnect posts another runnable; this check
                                // makes it log and return instead of discovering twice.
                                if(discoverStarted==true){
                                    connectRunnable=null;
                                    str="onConnectionStateChange() return";
                                    AppLog.log(str);
                                }else {
                                    discoverStarted=true;

                                    // Uses the gatt handed to the callback. On true the services
                                    // arrive in onServicesDiscovered; on false the state becomes
                                    // FAILED and no dialog is shown from here.
                                    boolean result = gatt.discoverServices();
                                    str = "onConnectionStateChange() gatt.discoverServices() = " + result;
                                    AppLog.log(str);

                                    if (result) {
                                        str = "Gatt接続完了...";
                                        AppLog.log(str);
                                        state = PairingState.DISCOVER_SERVICES;

                                        str = "onConnectionStateChange() DISCOVER_SERVICES";
                                        AppLog.log(str);

                                    } else {
                                        state = PairingState.FAILED;

                                        str = "onConnectionStateChange() FAILED";
                                        AppLog.log(str);

                                        connectRunnable=null;
                                    }
                                }
                            }
                        };
                        // Runs on the main looper after the chosen delay, not on the callback
                        // thread.
                        delayHandler.postDelayed(connectRunnable, delay);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        str = "onConnectionStateChange() STATE_DISCONNECTED...";
                        AppLog.log(str);

                        // What a dropped link means depends on how far the flow had got.
                        switch (state) {
                            case IDLE:
                                str = "onConnectionStateChange() IDLE!!";
                                AppLog.log(str);
                                break;
                            case CONNECT_GATT:
                                str = "onConnectionStateChange() CONNECT_GATT!!";
                                AppLog.log(str);
                                break;
                            case DISCOVER_SERVICES:

                                str = "onConnectionStateChange() DISCOVER_SERVICES!!";
                                AppLog.log(str);

                                // A drop during discovery ends the screen only when the meter has
                                // no bond; with a bond present or forming, nothing happens here
                                // and the state is kept.
                                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
                                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                                    str = "onConnectionStateChange() DISCOVER_SERVICES　BOND_NONE!!";
                                    AppLog.log(str);
                                    state = PairingState.FAILED;
                                    showResultAndFinish();
                                }
                                break;
                            // Marked FAILED without a dialog; the result is shown by a later
                            // disconnect in FAILED or by the timer timeout.
                            case READ_CHARACTERISTIC:
                                str = "onConnectionStateChange() READ_CHARACTERISTIC!!";
                                AppLog.log(str);
                                state = PairingState.FAILED;
                                break;
                            case FAILED:
                            // Both end states show the result dialog; its text comes from
                            // pairingSucceeded, not from state.
                            case SUCCEEDED:
                                str = "onConnectionStateChange() FAILED SUCCEEDED!!";
                                AppLog.log(str);
                                showResultAndFinish();
                                break;
                        }

                        str = "Gatt切断...";
                        AppLog.log(str);

                        break;
                }
            }catch (Exception ex){
                str = "onConnectionStateChange() err. msg="+ex.getMessage();
                AppLog.log(str);
            }
        }

        /************************************************************************
         * Descripter 読み込み
         ************************************************************************/
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            String str="onDescriptorRead() uuid= "+descriptor.getCharacteristic().getUuid()+" , status="+status;
            AppLog.log(str);

            str="onDescriptorRead()... status="+status;
            AppLog.log(str);
        }

        /************************************************************************
         * Descripter 書き込み
         ************************************************************************/
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            String str="onDescriptorWrite()... uuid= "+descriptor.getCharacteristic().getUuid()+" , status="+status;
            AppLog.log(str);

            try {
                // Descriptor writes here only enable indications. The phase set before the write
                // picks the request that follows, and it is sent whatever status the write
                // reported.
                switch (Gt7510BleConstants.phase) {
                    // Set by the first bonded timer tick; once the device-name indications are on,
                    // sendDeviceName writes the name.
                    case DEVICE_NAME_SEND:
                        sendDeviceName();
                        break;
                    // The phase moves to AUTH_CHARENGE_GET before the single byte 0x50 (logged as
                    // "get challenge") is written, so the meter's reply is parsed as the
                    // challenge.
                    case INDICATION_ENABLE_CUSTOM_SECURITY:
                        Thread.sleep(0);
                        Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.AUTH_CHARENGE_GET;
                        byte[] cmdData0 = new byte[1];
                        cmdData0[0] = 0x50;
                        logBytes(cmdData0, "writeCharacteristic() (get challenge) ", false);
                        challengeCharacteristic.setValue(cmdData0);
                        writeCharacteristic(challengeCharacteristic);
                        break;
                    // The phase becomes ESTABLISHMENT_PHASE before 0x16 (logged as SYN) is
                    // written, so every later reply on the command side goes to frame reassembly.
                    case INDICATION_ENABLE_CUSTOM_COMMAND:
                        Thread.sleep(0);
                        Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.ESTABLISHMENT_PHASE;
                        byte[] cmdData1 = new byte[1];
                        cmdData1[0] = 0x16;
                        logBytes(cmdData1, "writeCharacteristic() (SYN) ", false);
                        commandCharacteristic.setValue(cmdData1);
                        writeCharacteristic(commandCharacteristic);
                        break;
                    default:
                        break;
                }
            }
            catch(Exception ex){
            }
        }

        /************************************************************************
         * Service 読み込み
         ************************************************************************/
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            try{
                String str="onServicesDiscovered() status="+status;
                AppLog.log(str);

                switch(status) {
                    case BluetoothGatt.GATT_SUCCESS: {
                        str="onServicesDiscovered()..GATT_SUCCESS.";
                        AppLog.log(str);
                        // getService returns null when the meter lacks a service; the chained call
                        // then throws and the outer catch treats it as a failed pairing.
                        deviceInfoCharacteristic = gatt.getService(Gt7510BleConstants.deviceInfoServiceUuid).getCharacteristic(Gt7510BleConstants.serialNumberUuid);
                        challengeCharacteristic = gatt.getService(Gt7510BleConstants.remoteCommandUuid).getCharacteristic(Gt7510BleConstants.remoteStatusUuid);
                        commandCharacteristic = gatt.getService(Gt7510BleConstants.remoteCommandUuid).getCharacteristic(Gt7510BleConstants.remoteDataUuid);
                        deviceNameCharacteristic = gatt.getService(Gt7510BleConstants.remoteCommandUuid).getCharacteristic(Gt7510BleConstants.remoteIndicationUuid);

                        // Notification有効化
                        setCharacteristicNotification(deviceInfoCharacteristic,true);
                        // These calls only change local delivery in the GATT client; the meter's
                        // indications are switched on later by CCCD descriptor writes, one per
                        // step.
                        setCharacteristicNotification(challengeCharacteristic,true);
                        setCharacteristicNotification(commandCharacteristic,true);
                        setCharacteristicNotification(deviceNameCharacteristic,true);

                        // All step flags start cleared, so the first thing the timer can do is the
                        // bonding kickoff.
                        bondingFlag=false;

                        deviceInfoReadFlag = false;
                        securityChallengeFlag = false;
                        commandSynFlag = false;
                        challengeWriteFlag = false;

                        commandWriteFlag = false;
                        deviceNameWriteFlag = false;

                        // タイマ設定
                        try{
                            pollTimer = new Timer();
                            // One step per tick: the first bonded tick starts the name exchange
                            // and later ticks run whichever flag a reply handler raised. Spacing
                            // steps at least 500 ms apart keeps Android's
                            // one-pending-GATT-operation rule from refusing them.
                            pollTimer.schedule(new TimerTask() {
                                // Tick counter, counted from the first tick; it also drives the
                                // timeout check below.
                                int NowTimeCnt = 0;
                                @Override
                                public void run() {
                                    try {
                                        String str="";
                                        NowTimeCnt=NowTimeCnt+1;
                                        str="Timer.schedule NowTimeCnt="+NowTimeCnt;
                                        AppLog.log(str);
                                        // Bond progress is read fresh from the adapter every tick
                                        // rather than taken from bondStateReceiver.
                                        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
                                        str="BondState = " + device.getBondState();
                                        AppLog.log(str);
                                        if(device.getBondState()==BluetoothDevice.BOND_BONDED){
                                            // First bonded tick: phase DEVICE_NAME_SEND, a 1 s
                                            // sleep on the timer thread, then indications on the
                                            // device-name characteristic; onDescriptorWrite
                                            // continues with sendDeviceName.
                                            if(bondingFlag==false) {
                                                bondingFlag=true;

                                                Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.DEVICE_NAME_SEND;

                                                str="BondState BONDED mBondingFlg!!";
                                                AppLog.log(str);


                                                ///device_name_send
                                                Thread.sleep(1000);
                                                BluetoothGattDescriptor descriptor = deviceNameCharacteristic.getDescriptor(Gt7510BleConstants.clientConfigDescriptorUuid);
                                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                                writeDescriptor(descriptor);

                                            }else if(deviceInfoReadFlag==true){
                                                deviceInfoReadFlag=false;

                                                Thread.sleep(0);
                                                Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.AUTH_DEVICE_IFNO_READ;
                                                readCharacteristic(deviceInfoCharacteristic);
                                            }else if(securityChallengeFlag==true){
                                                securityChallengeFlag=false;

                                                Thread.sleep(0);
                                                BluetoothGattDescriptor descriptor = challengeCharacteristic.getDescriptor(Gt7510BleConstants.clientConfigDescriptorUuid);
                                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                                writeDescriptor(descriptor);
                                            }else if(commandSynFlag==true){
                                                commandSynFlag=false;

                                                Thread.sleep(0);
                                                BluetoothGattDescriptor descriptor = commandCharacteristic.getDescriptor(Gt7510BleConstants.clientConfigDescriptorUuid);
                                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                                writeDescriptor(descriptor);
                                            } else if(challengeWriteFlag==true){
                                                challengeWriteFlag=false;

                                                challengeCharacteristic.setValue(sendBuffer);
                                                writeCharacteristic(challengeCharacteristic);
                                            } else if(commandWriteFlag==true){
                                                commandWriteFlag=false;

                                                commandCharacteristic.setValue(sendBuffer);
                                                writeCharacteristic(commandCharacteristic);
                                            }else if(deviceNameWriteFlag==true){
                                                deviceNameWriteFlag=false;

                                                deviceNameCharacteristic.setValue(sendBuffer);
                                                writeCharacteristic(deviceNameCharacteristic);
                                            }
                                        }
                                        else if(device.getBondState()==BluetoothDevice.BOND_BONDING){
                                            str="Timer.schedule run() BOND_BONDING";
                                            AppLog.log(str);
                                        }else if(device.getBondState()==BluetoothDevice.BOND_NONE){
                                            str="Timer.schedule run() BOND_NONE";
                                            AppLog.log(str);
                                        }

                                        // 600 ticks: the first tick comes at 1000 ms and then
                                        // every 500 ms, so the timeout fires about 1000 + 599 ×
                                        // 500 = 300500 ms after discovery. It is checked on every
                                        // tick, including after success, so the dialog is reached
                                        // even if the link never drops.
                                        int timeout=(int)(300.0f * 2.0f);
                                        if (NowTimeCnt >= timeout) {
                                            str="Timer.schedule TimeOut!!";
                                            AppLog.log(str);

                                            state = PairingState.FAILED;
                                            showResultAndFinish();
                                        }
                                    }catch(Exception ex){
                                        // Any exception in a tick, such as a null characteristic
                                        // or an interrupted sleep, fails the pairing and goes to
                                        // the result dialog.
                                        String str="Timer.schedule run() err="+ex.getMessage();
                                        AppLog.log(str);

                                        state = PairingState.FAILED;
                                        showResultAndFinish();
                                    }
                                }
                            }, 1000, 500);
                        }catch(Exception ex){
                            str="Timer.schedule run() err="+ex.getMessage();
                            AppLog.log(str);

                            state = PairingState.FAILED;
                            showResultAndFinish();
                        }
                        break;
                    }
                    default:
                        // Discovery with a non-success status only logs; no retry, state change or
                        // dialog follows from here.
                        str="onServicesDiscovered()...else";
                        AppLog.log(str);
                        break;
                }
            }catch (Exception ex) {
                String str = "onServicesDiscovered() err. msg=" + ex.getMessage();
                AppLog.log(str);

                state = PairingState.FAILED;
                showResultAndFinish();
            }
        }
    };

    /**
     * Reset in CreateInit; the first showResultAndFinish sets it, and later calls only hide the
     * spinner.
     */
    private boolean disconnectRequested = false;
    /**
     * May be called from GATT, timer and UI threads, so all UI work is posted to mainHandler. The
     * first call hides the spinner, cancels the timer and shows a non-cancelable dialog whose OK
     * saves or unpairs, disconnects and finishes; the call itself does not disconnect.
     */
    private void showResultAndFinish() {
        try{
            String str="gattDisconnectExec()...";
            AppLog.log(str);

            //二重呼び出し防止
            if(disconnectRequested==true){
                // Repeat calls, e.g. a disconnect after a timeout or a cancel after a failure,
                // only make sure the spinner is gone.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        loadingDismissed = true;
                    }
                });
            }else {
                disconnectRequested = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        loadingDismissed = true;

                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                        // Title and message depend only on pairingSucceeded.
                        if (pairingSucceeded) {
                            builder.setTitle(StringIds.pairingSuccessTitle);
                            builder.setMessage(StringIds.pairingSuccessMessage);
                        } else {
                            builder.setTitle(StringIds.pairingFailedTitle);
                            builder.setMessage(StringIds.pairingFailedMessage);
                        }
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int which) {
                                if (pairingSucceeded) {
                                    // Saves address, name, a fixed model label and the product
                                    // code parsed by MeterSession; commit writes synchronously on
                                    // the main thread before the activity finishes.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("BleMacAddress", macAddress);
                                    editor.putString("BleMeterName", meterName);
                                    editor.putString("BlePairingDevice", "GT-7510");
                                    editor.putString("BlePairing7510Device", meterData.getIdText());
                                    editor.commit();

                                    disconnectGatt();

                                    Intent intent = new Intent();
                                    intent.putExtra("PAIRING_RET", pairingSucceeded);
                                    intent.putExtra("PAIRING_DEVICE", "GT-7510");
                                    setResult(RESULT_OK, intent);
                                } else {
                                    // On failure the bond is removed so no half-made bond is left,
                                    // and PairStart is started with request code 10 before this
                                    // activity finishes.
                                    unpairDevice(macAddress);
                                    disconnectGatt();

                                    Intent intent = new Intent(activityContext, PairStart.class);
                                    startActivityForResult(intent, 10);
                                }
                                finish();
                            }
                        });

                        // Not cancelable, so OK is the only way out of the dialog.
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        // When the activity is already finishing the dialog is skipped, and then
                        // the OK handler never runs.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                });
            }

        }catch(Exception ex){
            String str="gattDisconnectExec() err. msg="+ex.getMessage();
            AppLog.log(str);
        }
    }

    /********************************************************************************
     * 既存ペアリングを外す
     ********************************************************************************/
    private  void unpairDevice(String address) {
        try {
            String str="unpairDevice()...";
            AppLog.log(str);

            if (address.length()==0) {
                return;
            }

            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception ex) {
            String str = "unpairDevice() err. msg=" + ex.getMessage();
            AppLog.log(str);
        }
    }

    /********************************************************************************
     * BLE接続
     ********************************************************************************/
    private void connectGatt(BluetoothDevice device) {
        String str="ConnectGatt()...";
        AppLog.log(str);

        try {

            //切断要求
            disconnectGatt();
            unpairDevice(macAddress);
            //Connect発行
            Thread.sleep(100);
            // A new MeterSession per attempt, so parsed data from an earlier run is not mixed in.
            meterData = new MeterSession();

            // autoConnect=true lets the stack connect when the meter becomes reachable and
            // reconnect after drops until the GATT is closed.
            gatt = device.connectGatt(Pairing.this, true, gattCallback);
            state = PairingState.CONNECT_GATT;

        }catch(Exception ex){
            String str2="ConnectGatt() err. msg="+ex.getMessage();
            AppLog.log(str2);
        }
    }

    /**
     * Shows the PIN dialog at most once at a time and not after a PIN longer than one character
     * has been entered. OK passes the PIN to setPin and shows the spinner; Cancel or Back goes to
     * the result dialog.
     */
    public void showPasswordDialog() {
        if (passwordDialogShown == true || pinCode.length()>1) {
            AppLog.log("show.Password.AlertDialog.NG");
            return;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
        if(device==null)return;

        passwordDialogShown=true;
        AppLog.log("show.Password.AlertDialog.");

        final Dialog dialog = new Dialog(activityContext,StyleRes.dialogStyle);
        dialog.setContentView(LayoutIds.dialog_password2);
        Button confirmButton = (Button) dialog.findViewById(ViewIds.btnDialogLogin);
        Button cancelButton = (Button) dialog.findViewById(ViewIds.btnDialogCancel);
        final EditText pinInput=(EditText) dialog.findViewById(ViewIds.editDialogPassword);
        ImageView pinSplit=(ImageView) dialog.findViewById(ViewIds.imgDialogSplit);

        pinSplit.setImageDrawable(activityContext.getResources().getDrawable(DrawableIds.splitLine));
        pinInput.setHint(activityContext.getResources().getText(StringIds.pinHint));
        pinInput.setMaxLines(1);

        // 90% of the display width, or 95% on displays up to 1080 px: 1440 px gives 1296, 1080 px
        // gives 1026.
        int widthSet = (int)(getDisplayWidth()*0.90f);
        if(getDisplayWidth()<=1080) {
            widthSet = (int)(getDisplayWidth()*0.95f);
        }
        getDisplayHeight();
        dialog.getWindow().setLayout(widthSet, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {

                // Back on key-down dismisses and ends the attempt; returning false leaves the
                // event to default handling as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    showResultAndFinish();
                }
                return false;
            }
        });

        // OK
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SpannableStringBuilder text = (SpannableStringBuilder)pinInput.getText();
                    // The typed text is kept in pinCode, which also blocks later dialogs once
                    // longer than one character.
                    pinCode = text.toString();

                    byte[] pinBytes = pinCode.getBytes("UTF-8");
                    // setPin answers the pending PIN request; its result is only logged, and bond
                    // progress shows up in the poll timer.
                    boolean ret = device.setPin(pinBytes);
                    String str = "mPairingRequestRecevier()...setPin" + ret;
                    AppLog.log(str);

                    passwordDialogShown = false;
                    dialog.dismiss();

                    // The spinner covers the bond and handshake; showLoading does nothing if the
                    // result has already been shown.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            showLoading();
                        }
                    });




                    return;
                } catch (UnsupportedEncodingException ex){
                    ex.printStackTrace();
                    return;
                }
            }
        });

        // Cancel
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showResultAndFinish();
            }
        });

        // アラートダイアログを表示
        dialog.show();
    }


    @Override
    protected void CreateInit() {
        try {

            super.CreateInit();
            activityContext = this;
            mainHandler = new Handler();
            pinCode="";
            passwordDialogShown=false;
            discoverStarted=false;

            Bundle bundle = getIntent().getExtras();
            pairingMode = bundle.getInt("PAIRING_MODE", 10);

            // The static log context is pointed at this activity.
            AppLog.appContext = this;

            titleView = (TextView) findViewById(ViewIds.txvPairingTitle);
            contentLayout = (LinearLayout) findViewById(ViewIds.llyPairingContent);
            step1Image = (ImageView) findViewById(ViewIds.imgPairingStep1);
            step2Image = (ImageView) findViewById(ViewIds.imgPairingStep2);
            step3Image = (ImageView) findViewById(ViewIds.imgPairingStep3);
            step4Image = (ImageView) findViewById(ViewIds.imgPairingStep4);
            loadingLayout = (FrameLayout) findViewById(ViewIds.flyPairingLoading);
            loadingIndicator = (AVLoadingIndicatorView) findViewById(ViewIds.aviPairingLoading);
            loadingVisible = false;
            loadingDismissed = false;
            hideLoading();

            contentLayout.setVisibility(View.VISIBLE);

            primaryButton = (Button) findViewById(ViewIds.btnPairPrimary);
            secondaryButton = (Button) findViewById(ViewIds.btnPairEditList);

            bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            prefs=PreferenceManager.getDefaultSharedPreferences(this);

            disconnectRequested=false;
            // Asks the user to turn Bluetooth on with request code 1; setup continues without
            // waiting for the answer.
            if (!bluetoothAdapter.isEnabled() && !bluetoothAdapter.isEnabled()) {
                // Bluetoothを有効にするインテントを取得
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // アクティビティの結果を受け取る
                startActivityForResult(intent, 1);
            }

            meterName = bundle.getString("MeterName");
            // Every getRemoteDevice call in the flow uses this address, so it must be present and
            // valid.
            macAddress = bundle.getString("MacAddress");
            AppLog.log("onCreate() MeterName:"+meterName+", MacAddress:" + macAddress);

            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            // Both receivers are registered on the application context, so they outlive this
            // activity until unregistered. onPause unregisters them after success, onDestroy otherwise.
            getApplicationContext().registerReceiver(pairingRequestReceiver, intentFilter);

            IntentFilter intentPairFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // Low priority, because this receiver only logs bond changes and must not compete with
            // the PIN receiver.
            intentPairFilter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);
            getApplicationContext().registerReceiver(bondStateReceiver, intentPairFilter);

            // Only src 'pairbtn' is supported, drawn at 390 × 63 px; any other src throws.
            Html.ImageGetter imgGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    Drawable drawable = null;
                    if (!source.equalsIgnoreCase("pairbtn")) {
                        throw new IllegalArgumentException();
                    } else {
                        int res = DrawableIds.pairButton;
                        drawable = getResources().getDrawable(res);
                        drawable.setBounds(0, 0, 390, 63);
                    }
                    return drawable;
                }
            };
            Spanned sp = null;
            // Image placement differs by locale: Japanese text places the button image after the
            // first guide string, other locales place it first.
            if (AppState.isJapaneseLocale()) {
                StringBuilder htmlMin = new StringBuilder();
                htmlMin.append("<p>");
                htmlMin.append(getResources().getString(StringIds.pairingGuide1));
                htmlMin.append("<img src='pairbtn'>");
                htmlMin.append(getResources().getString(StringIds.pairingGuide2));
                htmlMin.append(getResources().getString(StringIds.pairingGuide3));
                htmlMin.append("</p>");
                sp = Html.fromHtml(htmlMin.toString(), imgGetter, null);
            } else {
                StringBuilder htmlMin = new StringBuilder();
                htmlMin.append("<p>");
                htmlMin.append("<img src='pairbtn'>");
                htmlMin.append(getResources().getString(StringIds.pairingGuide1));
                htmlMin.append(getResources().getString(StringIds.pairingGuide2));
                htmlMin.append(getResources().getString(StringIds.pairingGuide3));
                htmlMin.append("</p>");
                sp = Html.fromHtml(htmlMin.toString(), imgGetter, null);
            }
            ((TextView)findViewById(ViewIds.htmlPairing4122Img)).setText(sp);

        }catch(Exception ex){
            AppLog.log("onCreate() err. msg="+ex.getMessage());
        }

    }

    /**
     * Disconnects, closes and nulls gatt, so repeat calls do nothing; after close no more
     * callbacks arrive for that connection.
     */
    private void disconnectGatt(){
        AppLog.log("DisConnectGatt()...");
        try{
            if(gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }

        }catch(Exception ex){
            String str="DisConnectGatt() err. msg="+ex.getMessage();
            AppLog.log(str);
        }
    }

    /**
     * Does nothing while already visible, and never shows again once loadingDismissed is set by
     * showResultAndFinish.
     */
    private void showLoading() {
        if (loadingVisible || loadingDismissed) {
            return;
        }
        loadingVisible = true;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.show();
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Always hides the views, even when loadingVisible was already false.
     */
    private void hideLoading() {
        if (loadingVisible) {
            loadingVisible = false;
        }
        loadingLayout.setVisibility(View.GONE);
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Sets READ_CHARACTERISTIC whenever gatt exists, even when the read was refused; the outcome
     * arrives in onCharacteristicRead.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if(gatt != null) {
            boolean ret = gatt.readCharacteristic(characteristic);
            String str="readCharacteristic() ret="+ret;
            AppLog.log(str);
            state = PairingState.READ_CHARACTERISTIC;
        }
    }

    /**
     * Handles every read and indication according to the static phase: each case checks the reply,
     * builds the next payload, advances the phase and raises a flag for the timer. A reply shorter
     * than the indices read (bytes 1 and 2, or 18 bytes for the challenge) throws and is only
     * logged, leaving the phase unchanged.
     */
    public void processCharacteristicData(BluetoothGattCharacteristic characteristic){
        try {
            byte[] data = characteristic.getValue();
            String str2="";
            String str="";
            byte[] byData;
            for(int i=0; i < data.length; i++) {
                // Each byte is logged as "[index]HEX " without zero padding, e.g. {0x0A, 0xA2}
                // gives "[0]A [1]A2 ".
                str2 = str2 + "[" + i + "]" + Integer.toHexString(data[i] & 0xff).toUpperCase() + " ";
            }
            str="readCharacteristicData() "+str2;
            AppLog.log(str);
            AppLog.log("データ受信："+str2);

            switch (Gt7510BleConstants.phase) {
                // Reply to the device-name write: byte 1 must echo 0xA2. A mismatch is only
                // logged, so the flow stalls until the timer timeout.
                case DEVICE_NAME_RET_READ:
                    if(data[1]==(byte)0xA2){
                        str="readCharacteristicData() success!!";
                        AppLog.log(str);

                        deviceInfoReadFlag = true;
                    }else{
                        str="readCharacteristicData() error";
                        AppLog.log(str);
                    }
                    break;
                case AUTH_DEVICE_IFNO_READ:
                    byte[] serialNo0=new byte[7];
                    // The first seven bytes of the serial read are taken as the serial; a shorter
                    // value throws.
                    System.arraycopy(data, 0, serialNo0, 0, 7);
                    serialNo=new String(serialNo0, "UTF-8");
                    str="serialNo=P10021";
                    AppLog.log(str);

                    byData=AppLog.hexToBytes("AUTH_KEY_HEX_PLACEHOLDER");

                    // Key input is "7510-" + serial followed by the hexToBytes bytes, hashed by
                    // AppLog.hash into sessionKey.
                    String strCmd="7510-"+serialNo;
                    byte[] byCmd;
                    byCmd = strCmd.getBytes();
                    byte[] outByte = new byte[byData.length + byCmd.length];

                    System.arraycopy(byCmd, 0, outByte, 0, byCmd.length);
                    System.arraycopy(byData, 0, outByte, byCmd.length, byData.length);
                    sessionKey = AppLog.hash(outByte);

                    //準備出来たので次へ
                    Thread.sleep(0);
                    // Next the timer enables challenge indications, and onDescriptorWrite then
                    // requests the challenge.
                    Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.INDICATION_ENABLE_CUSTOM_SECURITY;
                    securityChallengeFlag = true;
                    break;
                case INDICATION_ENABLE_CUSTOM_SECURITY:
                    break;
                case AUTH_CHARENGE_GET:
                    challenge = new byte[16];
                    // The challenge is bytes 2 to 17 of the reply.
                    System.arraycopy(data, 2, challenge, 0, 16);
                    logBytes(challenge, "challenge=", false);

                    // 28 bytes = "7510-" (5) + seven serial characters (7) + 16 challenge bytes;
                    // e.g. serial "ABC1234" fills 0 to 11 with "7510-ABC1234" and 12 to 27 with
                    // the challenge. A serial that encodes to more bytes overruns the array and
                    // throws.
                    authMessage = new byte[28];

                    String strDevice="7510-"+serialNo;
                    byte[] byDev;
                    byDev=strDevice.getBytes("UTF-8");

                    for(int ii=0; ii<byDev.length; ii++){
                        authMessage[ii]=byDev[ii];
                    }
                    for(int ii=0; ii<challenge.length; ii++){
                        authMessage[byDev.length+ii]=challenge[ii];
                    }
                    logBytes(authMessage, "auth msg=", true);

                    // HMAC of the message keyed with sessionKey, as computed by AppLog.hmac.
                    authCode = AppLog.hmac(sessionKey, authMessage);
                    logBytes(authMessage, "auth code", false);

                    // Sent as 0x52 followed by the HMAC. The write is left to the timer through
                    // challengeWriteFlag.
                    sendBuffer = new byte[authCode.length+1];
                    sendBuffer[0]=0x52;
                    for(int ii=0; ii<authCode.length; ii++){
                        sendBuffer[ii+1]=authCode[ii];
                    }

                    str2="writeCharacteristic() (send authcode) ";
                    logBytes(sendBuffer,str2, false);

                    Thread.sleep(0);

                    Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.AUTH_SEND_AUTHCODE;
                    challengeWriteFlag=true;

                    break;
                case AUTH_SEND_AUTHCODE:
                    // Accepted only when byte 1 echoes 0x52 and byte 2 is 0x00; any other reply
                    // disconnects and fails at once.
                    if(data[1]==(byte)0x52){
                        if(data[2]==(byte)0x0){
                            str="readCharacteristicData() success!!";
                            AppLog.log(str);

                            Thread.sleep(0);
                            Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.INDICATION_ENABLE_CUSTOM_COMMAND;
                            commandSynFlag = true;
                        }else{
                            str="readCharacteristicData() error";
                            AppLog.log(str);

                            disconnectGatt();
                            // NOT_CONNECT makes any later indication fall to the no-op case.
                            Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.NOT_CONNECT;
                            state = PairingState.FAILED;
                            showResultAndFinish();
                        }
                    }else{
                        str="readCharacteristicData() error";
                        AppLog.log(str);

                        disconnectGatt();
                        Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.NOT_CONNECT;
                        state = PairingState.FAILED;
                        showResultAndFinish();
                    }
                    break;
                case INDICATION_ENABLE_CUSTOM_COMMAND:
                    break;
                case ESTABLISHMENT_PHASE:
                    // A fragment ending in 0x06 completes a frame that MeterSession parses; one
                    // ending in 0x05 queues the closing write; any other fragment is only
                    // appended.
                    if (receiveBuffer==null) {
                        receiveBuffer=new byte[10000];
                        receiveLength=0;
                    }
                    if(data[data.length -1]==0x06){

                        System.arraycopy(data, 0, receiveBuffer, receiveLength, data.length);
                        receiveLength += data.length;

                        str2="[ESTABLISHMENT PHASE] get meterinfo=";
                        logBytesPrefix(receiveBuffer, str2, true, receiveLength);

                        byte[] recData = new byte[receiveLength];
                        System.arraycopy(receiveBuffer, 0, recData, 0, receiveLength);

                        // The whole buffered frame, including the fragment that ended in 0x06,
                        // goes to parseFrame; getPendingCount then works from the parsed session.
                        meterData.parseFrame(recData);

                        str="ProductCode:" + meterData.getIdText() +
                                ", SerialNo:" + meterData.getSerialText() +
                                ", MeasCount:" + meterData.getCountValue() +
                                ", SeqNo:" + meterData.record.sequenceNo +
                                ", LastGluVal:" + meterData.record.rawGlucose;
                        AppLog.log(str);

                        meterData.getPendingCount(activityContext);

                        // A fresh buffer for the next frame.
                        receiveBuffer = new byte[10000];
                        receiveLength=0;

                    }else if(data[data.length -1]==0x05){

                        // The 0x05 fragment itself is not buffered; a one-byte 0x90 is queued for
                        // the timer, which writes it to the device-name characteristic.
                        sendBuffer = new byte[1];
                        sendBuffer[0]=(byte) 0x90;

                        str = "";
                        for(int ii=0; ii < sendBuffer.length; ii++) {
                            str = str + "[" + ii + "]" + Integer.toHexString(sendBuffer[ii] & 0xff).toUpperCase() + " ";
                        }
                        AppLog.log("writeCharacteristic() "+str);

                        Thread.sleep(0);

                        Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.COMM_SETTING_END;
                        AppLog.log("データ送信[通信完了]："+str);

                        deviceNameWriteFlag = true;
                    }else{
                        System.arraycopy(data, 0, receiveBuffer, receiveLength, data.length);
                        receiveLength += data.length;
                    }
                    break;
                case COMM_SETTING_END:
                    // The final reply: 0x90 in byte 1 and 0x00 in byte 2 is the only path that
                    // sets pairingSucceeded. Either way the phase ends at NOT_CONNECT, and the
                    // result dialog waits for a disconnect or the timer timeout.
                    if(data[1]==(byte)0x90){
                        if(data[2]==(byte)0x0){
                            str="readCharacteristicData() success!!";
                            AppLog.log(str);

                            pairingSucceeded=true;

                        }else{
                            str="readCharacteristicData() error";
                            AppLog.log(str);
                        }
                    }else{
                        str="readCharacteristicData() error";
                        AppLog.log(str);
                    }
                    Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.NOT_CONNECT;
                    break;
                case NOT_CONNECT:
                default:
                    break;
            }
        }catch(Exception ex){
            String str="readCharacteristicData() err. msg="+ex.getMessage();
            AppLog.log(str);
        }
    }

    /**
     * Logs the bytes as "[i]HEX " pairs after the label; with isString a second line converts each
     * byte through BleProtocolCodec.toText. Exceptions are swallowed so logging never interrupts
     * the flow.
     */
    private void logBytes(byte[] data, String label, boolean isString) {

        String maxData="";
        try {

            int length=data.length;

            for (int i = 0; i < length; i++) {
                maxData = maxData + "[" +i +"]"+ Integer.toHexString(data[i] & 0xff).toUpperCase() + " ";
            }

            maxData = label + maxData;
            AppLog.log(maxData);

            if(isString==true) {
                String maxData2 = "";
                BleProtocolCodec fmt = new BleProtocolCodec();
                for (int ii = 0; ii < length; ii++) {
                    maxData2 = maxData2 + fmt.toText(data[ii]);
                }


                maxData2 = label + "(string)" + maxData2;
                AppLog.log(maxData2);
            }
        }catch (Exception ex) {
        }
    }

    /**
     * Logs only the first logLength bytes, used for the partly filled receiveBuffer.
     */
    private void logBytesPrefix(byte[] data, String label, boolean isString, int logLength) {
        try {
            int length = logLength;

            byte[] recData = new byte[length];
            System.arraycopy(data, 0, recData, 0, length);

            logBytes(recData, label, isString);
        }catch (Exception ex) {
        }
    }

    /**
     * Called from onDescriptorWrite in DEVICE_NAME_SEND. The payload is 0xA2 followed by brand + "
     * " + model; e.g. brand "Foo" and model "Bar9" give "Foo Bar9" and a 9-byte payload. The phase
     * switches to DEVICE_NAME_RET_READ before the write so the reply is handled there.
     */
    public void sendDeviceName(){
        try {

            String str="sendDeviceName()...";
            AppLog.log(str);

            //デバイス名取得
            String strMaker = Build.BRAND;
            String strModel = Build.MODEL;
            String strDevice = strMaker + " " + strModel;
            // A name of 17 or more characters is cut to its first 16, so the payload is at most 17
            // bytes.
            if (strDevice.length() >= 17) {
                strDevice = strDevice.substring(0,16);
            }

            // US-ASCII turns characters it cannot map into '?', keeping one byte per character.
            byte[] byDev=strDevice.getBytes("US-ASCII");

            byte[] sendData = new byte[1+byDev.length];

            sendData[0]=(byte)0xA2;
            for(int i=0; i<byDev.length; i++){
                sendData[i+1]=byDev[i];
            }

            str="";
            for(int i=0; i < sendData.length; i++) {
                str = str + "[" + i + "]" + Integer.toHexString(sendData[i] & 0xff).toUpperCase() + " ";
            }
            AppLog.log("writeCharacteristic() "+str);
            AppLog.log("データ送信[デバイス名]："+str);

            Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.DEVICE_NAME_RET_READ;

            deviceNameCharacteristic.setValue(sendData);
            writeCharacteristic(deviceNameCharacteristic);

        }catch(Exception ex){
            String str="sendDeviceName() err. msg="+ex.getMessage();
            AppLog.log(str);
        }
    }


    /**
     * Changes local delivery only; returns quietly before the adapter or gatt exists.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,boolean enabled) {

        if (bluetoothAdapter == null || gatt == null) {
            return;
        }
        boolean ret=gatt.setCharacteristicNotification(characteristic,enabled);
        String str="setCharacteristicNotification() ret="+ret;
        AppLog.log(str);
    }

    /**
     * Returns quietly when gatt is null (before connect or after disconnectGatt); the boolean from
     * BluetoothGatt is only logged, so a refused write is not retried.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {

        if (bluetoothAdapter == null || gatt == null) {
            return;
        }

        boolean ret=gatt.writeCharacteristic(characteristic);
        String str="writeCharacteristic() ret="+ret;
        AppLog.log(str);
    }

    /**
     * Same guard as writeCharacteristic; the descriptor's completion goes to onDescriptorWrite,
     * which starts the next step.
     */
    public void writeDescriptor(BluetoothGattDescriptor descriptor) {

        if (bluetoothAdapter == null || gatt == null) {
            return;
        }

        boolean ret=gatt.writeDescriptor(descriptor);
        String str="writeDescriptor() ret="+ret;
        AppLog.log(str);
    }

    /**
     * Starts the whole flow. The start button is disabled before anything else, so a second tap
     * cannot open another connection even if this attempt returns early.
     */
    public void btnPairStart_Click(View view){
        try{
            String str="btnPairStart_Click()...";
            AppLog.log(str);

            //再検索防止
            Button btnStart=(Button) findViewById(ViewIds.btnPairStart);
            btnStart.setEnabled(false);

            if(bluetoothAdapter==null)return;
            final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            if(device==null)return;
            connectGatt(device);

        }catch(Exception ex){
            String msg=ex.getMessage();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before CreateInit, which looks up its views.
        setContentView(LayoutIds.activity_pairing);

        AppLog.log("onCreate()...");

        CreateInit();
    }

    /***********************************************************************
     *破棄時
     ***********************************************************************/
    @Override
    protected void onDestroy() {
        // Unregisters both receivers; if onPause already did so after success, the second
        // unregister throws IllegalArgumentException, which is swallowed, and the GATT and timer
        // cleanup below still runs.
        super.onDestroy();
        AppLog.log("onDestroy()...");
        try {
            getApplicationContext().unregisterReceiver(pairingRequestReceiver);
            getApplicationContext().unregisterReceiver(bondStateReceiver);
        } catch (Exception ex) {
        }
        disconnectGatt();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /***********************************************************************
     *一時停止
     ***********************************************************************/
    @Override
    protected void onPause() {
        // Teardown here runs only after a successful pairing, e.g. when the dialog's OK finishes
        // the activity; otherwise the connection and timer stay until onDestroy.
        super.onPause();
        try {
            if(pairingSucceeded==true){
                pinCode = "";
                passwordDialogShown = false;
                discoverStarted=false;

                AppLog.log("onPause()...");

                getApplicationContext().unregisterReceiver(pairingRequestReceiver);
                getApplicationContext().unregisterReceiver(bondStateReceiver);

                disconnectGatt();
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer = null;
                }
            }
        }catch(Exception ex){
            AppLog.log("onPause() err. msg="+ex.getMessage());
        }
    }

    /***********************************************************************
     *再開時
     ***********************************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Step images are set again on each resume; errors, such as views left null when
            // CreateInit failed, are ignored.
            step1Image.setImageResource(DrawableIds.pairingStep1);
            step2Image.setImageResource(DrawableIds.pairingStep2);
            step3Image.setImageResource(DrawableIds.pairingStep3);
            step4Image.setImageResource(DrawableIds.splitLine);

        }catch(Exception ex){
        }
    }

}
