package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.MeterRecord;
import app.db.SmbgRecord;
import app.db.SubOpenHelper;

import app.http.HttpPostSender;

import glucose.AppLog;

import app.meter2.BleProtocolCodec;
import app.meter2.GlucoseRecord;
import app.meter2.MeterSession;
import app.meter2.ServiceController;

import jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510.Gt7510BleConstants;

import FeatureGateOne.ConnectivityChecker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.RawIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * The service is only started, never bound. One instance holds one GATT link, one receive buffer
 * and two timers. The GATT callbacks and the poll runnable all lead into handleCharacteristic,
 * which is synchronized on the service, and the poll runnable takes that same lock, so a synthetic
 * byte and a real notification are never added to the buffer at the same time.
 */
public class BluetoothLeService extends Service {
    /**
     * Application context captured in onCreate; only the readout region checks read it, after a
     * transfer ends.
     */
    private Context appContext;
    /**
     * Daemon timer that injects the polling byte. It is replaced on every successful service
     * discovery, and it is cancelled by its own tick once disconnected turns true, or by
     * onDestroy.
     */
    private Timer pollTimer = null;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * service; each poll tick moves from the Timer thread onto it before touching the
     * characteristic.
     */
    private Handler pollHandler = new Handler();
    /**
     * Reconnect timer used only in connection mode 2. It is null whenever stopped, because
     * stopConnectTimer cancels and drops it, a cancelled java.util.Timer cannot schedule again,
     * and startConnectTimer then builds a new one.
     */
    private Timer connectTimer = null;
    /**
     * Runs each reconnect tick from connectTimer, and also carries the Toast posted when the
     * measurement timing screen fails to open.
     */
    private Handler connectHandler = new Handler();
    /**
     * Checked in onDestroy: when true, a restart broadcast is sent and bleReceiver stays
     * registered. initBluetooth sets it false on every start.
     */
    private boolean restartPending;
    /**
     * Registered for adapter state changes in onCreate on Android 10 and later only, which is why
     * onDestroy unregisters it under the same version check.
     */
    private final BleReceiver bleReceiver = new BleReceiver();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * MAC address read from BleMacAddress on every connectGatt call. It also selects the meter
     * type and whether polling runs, and it keys the codec and MeterSession.
     */
    private String deviceAddress;
    /**
     * The current connection. connectGatt and every teardown path disconnect, close and null the
     * old one before going on, so at most one BluetoothGatt is held.
     */
    private BluetoothGatt gatt;
    /**
     * Characteristic chosen in onServicesDiscovered. Every reply and every polling byte is written
     * to it, whichever characteristic a callback passed in.
     */
    private BluetoothGattCharacteristic characteristic;
    /**
     * Stops polling. It is set true on a disconnect, at the start of each connectGatt call and
     * when the header frame (decoded 68) arrives, and set false just before a new poll timer is
     * scheduled. The poll runnable cancels its timer on the first tick that sees true.
     */
    private boolean disconnected;
    private NotificationManager notificationManager;
    private NotificationChannel defaultChannel;
    /**
     * Per-connection meter state, rebuilt in connectGatt. The phases fill it in turn (header
     * frame, valid flags and counts, date, time), and the final phase reads its ids and status
     * text.
     */
    private MeterSession sessionData;
    /**
     * The record parsed from the latest data line. After the final reply it is the last record of
     * the transfer, and the notification, bitmap, readout and timing screen all read from it.
     */
    private GlucoseRecord measurement;
    /**
     * Every record parsed during the data phase, whether its date is valid or not; a new list is
     * made when the data command is sent.
     */
    private ArrayList<GlucoseRecord> measList;
    /**
     * Copies of the meter id and serial, taken at the end of a transfer so the log upload thread
     * can read them later.
     */
    private String deviceId;
    private String serialNo;
    /**
     * Sync key of the last record written to the database in this transfer. It is cleared when the
     * header frame arrives and used to look that record up for the measurement timing screen.
     */
    private String lastMeasId;
    private String logFileName;

    /**
     * Connection callbacks. Any failure inside is caught and passed only to logDebug, so a failed
     * step leaves the service running and waiting for the next callback or retry tick.
     */
    private final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    try {
                        logDebug("BluetoothLeService-BluetoothGattCallback-onConnectionStateChange");
                        // BleConnectionMode defaults to 1. Only mode 2 (logged as
                        // CONNECTION_MODE_HIGH) uses the 20-second reconnect timer; every other
                        // value relies on connectGatt's auto-connect alone.
                        int mode;

                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            logDebug("BluetoothLeService-BluetoothGattCallback-onConnectionStateChange BluetoothGatt.GATT_SUCCESS");
                            if (newState == BluetoothProfile.STATE_CONNECTED) {
                                logDebug("BluetoothLeService-BluetoothGattCallback-onConnectionStateChange BluetoothProfile.STATE_CONNECTED");
                                if( isDispLogEnabled() )
                                    writeAppLog("onConnectionStateChange:BluetoothProfile.STATE_CONNECTED");

                                // discoverServices returns false when discovery cannot be started.
                                // On success in mode 2 the reconnect timer is stopped, because a
                                // link now exists and a further tick would call connectGatt and
                                // tear it down.
                                if (gatt.discoverServices()) {
                                    mode = PreferenceManager.getDefaultSharedPreferences(BluetoothLeService.this).
                                            getInt("BleConnectionMode", 1);
                                    if (mode == 2) {
                                        logDebug("BluetoothLeService-BluetoothGattCallback-gatt" +
                                                ".discoverServices()-CONNECTION_MODE_HIGH");
                                        stopConnectTimer(); // ConnectTimer停止処理
                                    }
                                    else {
                                        logDebug("BluetoothLeService-BluetoothGattCallback-gatt" +
                                                ".discoverServices()-CONNECTION_MODE_NORMAL");
                                    }
                                }
                               else {
                                   // Discovery could not start, so the link is rebuilt:
                                   // connectGatt closes this gatt and opens a new one. In mode 2
                                   // the timer is stopped before it is started again, because
                                   // startConnectTimer reuses an existing Timer and would
                                   // otherwise add a second 20-second task beside the first.
                                   connectGatt();
                                   mode = PreferenceManager.getDefaultSharedPreferences(BluetoothLeService.this).
                                           getInt("BleConnectionMode", 1);
                                   if (mode == 2) {
                                       logDebug("BluetoothLeService-BluetoothGattCallback-else " +
                                               "discoverServices()-CONNECTION_MODE_HIGH");
                                       if (connectTimer != null) {
                                           stopConnectTimer(); // ConnectTimer停止処理
                                       }
                                       startConnectTimer(); // Connect再試行タイマースタート
                                   }
                                   else {
                                       logDebug("BluetoothLeService-BluetoothGattCallback-else " +
                                               "discoverServices()-CONNECTION_MODE_NORMAL");
                                   }
                                }
                            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                // Marks the link as gone so the next poll tick cancels the poll
                                // timer. setBleNowFlag(false) also sets PrefDouki and re-arms the
                                // sync alarm.
                                disconnected = true;
                                if( isDispLogEnabled() )
                                    writeAppLog("onConnectionStateChange:BluetoothProfile.STATE_DISCONNECTED");
                                setBleNowFlag( false );
                            } else {
                                // Other states, such as connecting or disconnecting, are ignored.
                                return;
                            }
                        } else {
                            // Any status other than GATT_SUCCESS is treated as a failed link,
                            // whatever newState says: the service reconnects now and, in mode 2,
                            // restarts the retry timer in the same stop-then-start order.
                            connectGatt();
                            mode = PreferenceManager.getDefaultSharedPreferences(BluetoothLeService.this).
                                    getInt("BleConnectionMode", 1);
                            if (mode == 2) {
                                logDebug("BluetoothLeService-BluetoothGattCallback-else " +
                                        "GATT_SUCCESS-CONNECTION_MODE_HIGH");
                                if (connectTimer != null) {
                                    stopConnectTimer(); // ConnectTimer停止処理
                                }
                                startConnectTimer(); // Connect再試行タイマースタート
                            }
                            else {
                                logDebug("BluetoothLeService-BluetoothGattCallback-else " +
                                        "GATT_SUCCESS-CONNECTION_MODE_NORMAL");
                            }
                        }
                    } catch (Exception e) {
                        logDebug("BluetoothLeService-BluetoothGattCallback-onConnectionStateChang ERR "+ e.getMessage());
                    }
                }

                // New services discovered
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    try {
                        logDebug("BluetoothLeService-onServicesDiscovered");
                        // A failed discovery reports status 0 through ServiceController and then
                        // waits for a reconnect; this callback does not retry on its own.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            if( isDispLogEnabled() )
                                writeAppLog("onServicesDiscovered");
                            BluetoothGattCharacteristic Characteristic;
                            // Meter type 3 receives on notifyCharUuid and every other type on
                            // reportCharUuid, both under mainServiceUuid. If the service is
                            // absent, getService returns null, the chained call throws, and the
                            // catch below reports status 0.
                            switch (ServiceController.getMeterType(deviceAddress)) {
                                case 3:
                                    Characteristic = gatt.getService(BleGattUuids.mainServiceUuid)
                                            .getCharacteristic(BleGattUuids.notifyCharUuid);
                                    break;
                                default:
                                    Characteristic = gatt.getService(BleGattUuids.mainServiceUuid)
                                            .getCharacteristic(BleGattUuids.reportCharUuid);
                                    break;
                            }
                            // Stored before notifications are enabled, so handleCharacteristic
                            // already has a target for its replies when the first notification
                            // arrives.
                            characteristic = Characteristic;
                            setNotifyEnabled(characteristic, true);

                            // PrefBleNow true marks in shared preferences that a BLE transfer is
                            // under way; setBleNowFlag(false) clears it when the transfer or link
                            // ends.
                            setBleNowFlag( true );

                          // バックグラウンド受信管理
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            // If another sync is marked as running (PrefDoukiNow), it is asked to
                            // stop through PrefDoukiCancel, committed synchronously so it can be
                            // read at once. This thread then sleeps the configured wait time
                            // (skipped when 0) and checks every 100 ms until PrefDoukiNow is
                            // cleared elsewhere, blocking this callback until then.
                            if( sp.getBoolean( "PrefDoukiNow", false )) {
                                SharedPreferences.Editor e = sp.edit();
                                e.putBoolean("PrefDoukiCancel", true);
                                e.commit();
                                int iTimeOut = ServiceController.getSyncWaitTime( getBaseContext());
                                if( iTimeOut != 0 )
                                    Thread.sleep(iTimeOut);
                                while( sp.getBoolean( "PrefDoukiNow", false ))
                                    Thread.sleep(100);
                            }

                            // ポーリング開始
                            disconnected = false;
                            // disconnected is cleared first so the new poll is not cancelled on
                            // its first tick, and any earlier poll timer is cancelled so one
                            // connection never runs two polls.
                            if (pollTimer != null) {
                                pollTimer.cancel();
                            }
                            // A daemon timer, so it never keeps the process alive by itself.
                            pollTimer = new Timer(true);
                            // When needsPolling is false no task is scheduled and the transfer
                            // waits for notifications from the meter. Otherwise the first tick
                            // comes after 300 ms and then one every 3000 ms.
                            if (ServiceController.needsPolling(deviceAddress))
                            pollTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The tick runs on the Timer thread; posting moves the work
                                    // onto pollHandler's looper.
                                    pollHandler.post(
                                            new Runnable() {
                                                public void run() {
                                                    // Once the link is lost or the header frame has
                                                    // arrived, the poll stops for good; only a new
                                                    // service discovery schedules another.
                                                    if (disconnected) {
                                                        pollTimer.cancel();
                                                    } else {
                                                        // Builds a one-byte value of encoded 5, which the
                                                        // log text names ENQ, puts it on the held
                                                        // characteristic and passes it to
                                                        // handleCharacteristic as if it had been received.
                                                        // That resets the phase and buffer, and the
                                                        // establishment branch answers by writing encoded 22
                                                        // to the meter. So encoded 22 goes out at 300 ms,
                                                        // 3.3 s, 6.3 s and so on, until a frame starting
                                                        // with 68 sets disconnected.
                                                        BleProtocolCodec bc = new BleProtocolCodec();
                                                        bc.setup(getMasterMacAddress(), deviceAddress);
                                                        byte[] allSend = new byte[]{bc.encode(5)};
                                                        if( isDispLogEnabled() )
                                                            writeAppLog( "Dummy Receive ENQ");
                                                        // Locks the service, the same monitor
                                                        // handleCharacteristic uses, so setValue and the
                                                        // processing cannot interleave with a real
                                                        // notification.
                                                        synchronized (BluetoothLeService.this) {
                                                            characteristic.setValue(allSend);
                                                            handleCharacteristic(characteristic);
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }, 300, 3000);
                        } else {
                            sendStatus(0);
                        }

                    } catch (Exception e){
                        logDebug("BluetoothLeService-onServicesDiscovered ERR " + e.getMessage());
                        // An exception anywhere above, including a missing service or an
                        // interrupted sleep, is reported as status 0.
                        sendStatus(0);
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    try {
                        logDebug("BluetoothLeService-onCharacteristicRead");
                        // Only successful reads are processed, and their value goes through the
                        // same phase machine as notifications.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            handleCharacteristic(characteristic);
                        }
                    } catch (Exception e){
                        logDebug("BluetoothLeService-onCharacteristicRead ERR " + e.getMessage());
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    // Each notification's value goes straight to the phase machine, which catches
                    // its own exceptions.
                    logDebug("BluetoothLeService-onCharacteristicChanged");
                    handleCharacteristic(characteristic);
                }

            };

    /**
     * Created on the thread that builds the service, so BleLogSender's worker thread reaches
     * notifyResult through it. Only what 0 (upload succeeded) leads to a result; the -1 sent on
     * failure is ignored.
     */
    public Handler resultHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        notifyResult("ok");
                    }
                }
            };
    /**
     * Receive buffer. Chunks are appended until a phase uses the frame and swaps in a new zeroed
     * array. A frame longer than 10000 bytes makes System.arraycopy throw, which
     * handleCharacteristic catches and reports as status 0.
     */
    private byte[] bRecv = new byte[10000];
    private int iRecvLen = 0;
    /**
     * Number of data lines handled in the current data phase; reset when the data command is sent.
     */
    private int iCount = 0;

    // 初期化
    private boolean initBluetooth() {
        try{
            // Keeps the BluetoothManager across starts but reads the adapter again each time.
            // Returns false only when either is unavailable; an exception is logged and still
            // gives true, so onStartCommand goes on to connect.
            logDebug("BluetoothLeService-initialize");
            if (bluetoothManager == null) {
                bluetoothManager =
                        (BluetoothManager) 
                                getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    return false;
                }
            }
            bluetoothAdapter =
                    bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                return false;
            }

            // Each successful start clears any pending restart request.
            restartPending = false;
        } catch (Exception e){
            logDebug("BluetoothLeService-initialize ERR " + e.getMessage());
        }

        return true;
    }

    private boolean isDispLogEnabled() {
        // File logging is on only when BleDispLog holds 1. The default 2, any other value, or a
        // read error turns it off.
        try {
            int iRet = PreferenceManager.getDefaultSharedPreferences(this)
                    .getInt("BleDispLog", 2);
            if( iRet == 1 )
                return true;
        }
        catch (Exception e){
            return false;
        }
        return false;
    }

    /**
     * Has an empty body, so every logDebug call in this class records nothing; only writeAppLog,
     * addRecvLog and addSendLog write through ServiceController.writeLog.
     */
    public static void logDebug(String str) {
    }

    // ログ処理
    private void writeAppLog(String strLog) {
        try {
            // Each line starts with ServiceController's current time text. Errors are swallowed,
            // so logging can never break a transfer.
            strLog = ServiceController.currentTimeText() + " " + strLog;
            ServiceController.writeLog(logFileName, true, strLog);
        }
        catch (Exception e) {}
    }

    private void addRecvLog( byte[] bBuf, String strComment ) {
        try {
            // A new codec keyed on the master and device addresses renders the bytes with an R:
            // prefix, so the log shows them in the codec's own format.
            BleProtocolCodec bc = new BleProtocolCodec();
            bc.setup(getMasterMacAddress(), deviceAddress) ;
            String strLog = ServiceController.currentTimeText() + " " + bc.toLogText( "R:", bBuf ) + " " + strComment;
            ServiceController.writeLog(logFileName, true, strLog);
        }
        catch (Exception e){
            logDebug("BluetoothLeService-AddRecvLog" + e.getMessage());
        }
    }

    private void addSendLog( byte[] bBuf, String strComment ) {
        try {
            // Same as addRecvLog, but with an S: prefix for bytes written to the meter.
            BleProtocolCodec bc = new BleProtocolCodec();
            bc.setup(getMasterMacAddress(), deviceAddress) ;
            String strLog = ServiceController.currentTimeText() + " " + bc.toLogText( "S:", bBuf ) + " " + strComment;
            ServiceController.writeLog(logFileName, true, strLog);
        }
        catch (Exception e){
            logDebug("BluetoothLeService-AddSendLog" + e.getMessage());
        }
    }

    // 機器日時チェック
    private void checkMeterDateTime() {
        try {
            // The offset comes from MeterSession. Only offsets of 5 or more raise a notice, so
            // smaller and negative values are ignored. The split by 60 below treats the offset as
            // minutes.
            int timeDiff = sessionData.computeTimeOffset();
            if ( timeDiff >= 5 )
            {
                String strTitle = getApplicationContext().getResources()
                    .getString(StringIds.meter_time_title);
                String strMessage;

                // Three wordings. An offset of 45 gives wholeHourMinutes 0 and uses the minutes
                // text with 45. An offset of 120 has remainder 0 and uses the hours text with 2.
                // An offset of 130 gives 120 with remainder 10 and uses the hours-and-minutes text
                // with 2 and 10.
                int wholeHourMinutes = timeDiff - timeDiff % 60;
                if(wholeHourMinutes == 0)
                    strMessage = String.format(getApplicationContext().getResources()
                        .getString(StringIds.meter_time_minutes), timeDiff);
                else if ( timeDiff % 60 == 0)
                    strMessage = String.format(getApplicationContext().getResources()
                        .getString(StringIds.meter_time_hours), timeDiff / 60);
                else
                    strMessage = String.format(getApplicationContext().getResources()
                        .getString(StringIds.meter_time_hours_minutes), timeDiff / 60, timeDiff % 60);

                logDebug(strMessage);

                int nIconId = DrawableIds.app_icon;
                Context applicatonContext = getApplicationContext();
                // Built with the channel-less constructor, and the channel is attached afterwards
                // on O and later. Id 202 keeps this notice apart from the received notices on 201,
                // and a new time warning replaces the previous one.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(applicatonContext);
                builder.setSmallIcon(DrawableIds.notify_icon);
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), nIconId));
                builder.setContentTitle(strTitle);
                builder.setContentText(strMessage);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId("Notification_chID_Bluetooth");
                }
                ((NotificationManager) applicatonContext.getSystemService(Context.
                        NOTIFICATION_SERVICE)).notify(202, builder.build());
            }
        } catch (Exception e){
            logDebug("BluetoothLeService-CheckMeterDateTime ERR" + e.getMessage());
        }
    }

    // コネクション呼び出し
    private void connectGatt() {
        // Each call starts a fresh connection: it closes the old gatt, reads the address again,
        // makes a new MeterSession and calls connectGatt with autoConnect true. The reconnect
        // paths and the retry timer all go through here.
        logDebug("BluetoothLeService-ConnectGatt");
        try {
            // Without an adapter no connection is possible, so the service stops itself.
            if (bluetoothAdapter == null) {
                logDebug("mBluetoothAdapter == null");
                stopSelfService();
                return;
            }

            // The old connection is closed before a new one opens, so only one connection feeds
            // gattCallback.
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }

            // Setting disconnected stops any poll left over from the previous link until services
            // are discovered again.
            try {
                // 接続解除
                disconnected = true;
            } catch (Exception e){
                logDebug("BluetoothLeService-ConnectGatt ERR " + e.getMessage());
            }

            // Android 10 and later read through androidx's PreferenceManager and earlier versions
            // through the framework one. Both use the default shared preferences, with an empty
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SharedPreferences sp = androidx.preference.PreferenceManager.
                        getDefaultSharedPreferences(this);
                deviceAddress = sp.getString(
                        "BleMacAddress", "");
            }
            else {
                SharedPreferences sp = PreferenceManager.
                        getDefaultSharedPreferences(this);
                deviceAddress = sp.getString(
                        "BleMacAddress", "");
            }
            // A missing or empty address means no meter is stored, so the service stops.
            if (deviceAddress == null) {
                logDebug("mDeviceAddress == null");
                stopSelfService();
                return;
            } else if (deviceAddress.length() == 0) {
                logDebug("mDeviceAddress.length() == 0");
                stopSelfService();
                return;
            }
            // getRemoteDevice throws IllegalArgumentException for a malformed address; that goes
            // to the catch below and no connection is attempted.
            final BluetoothDevice device =
                    bluetoothAdapter.getRemoteDevice(deviceAddress);
            if (device == null) return;
            // A new session for each connection, so nothing from an earlier transfer is carried
            // over.
            sessionData = new MeterSession();
            sessionData.setup(getMasterMacAddress(), deviceAddress);
            // PrefBleNow stays false until services are discovered on the new link.
            setBleNowFlag( false );
            // autoConnect true lets the stack complete the connection whenever the meter becomes
            // reachable, instead of giving up after one direct attempt.
            gatt = device.connectGatt(this, true, gattCallback);

        }  catch (Exception e){
            logDebug("BluetoothLeService-ConnectGatt ERR " + e.getMessage());
        }
    }

    private void startConnectTimer(){
        // The first tick comes after 20 s and then every 20 s. Each tick is posted to
        // connectHandler and reads BleConnectionMode again: in mode 2 it calls connectGatt, which
        // drops and reopens the link, and in any other mode it stops the timer.
        // onConnectionStateChange stops it once discovery has started.
        try {
            logDebug("----ConnectStartTimer----");
            if (connectTimer == null) {
                connectTimer = new Timer(); // タイマーインスタンス生成
            }
            connectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (connectHandler != null) {
                        connectHandler.post(new Runnable() {
                            public void run() {
                                try {
                                    int mode = PreferenceManager.getDefaultSharedPreferences(BluetoothLeService.this).
                                            getInt("BleConnectionMode", 1);
                                    if (mode == 2) {
                                        logDebug("ConnectStartTimer-ConnectGatt");
                                        // 接続
                                        connectGatt();
                                    }
                                    else {
                                        logDebug("ConnectStartTimer-ConnectStopTimer");
                                        stopConnectTimer(); // ConnectTimer停止処理
                                    }
                                } catch (Exception e) {
                                    logDebug("ConnectStartTimer-err" + e.getMessage());
                                    e.getMessage();
                                }

                            }
                        });
                    } else {
                        logDebug("Connecthandler == null ");
                        stopConnectTimer(); // ConnectTimer停止処理
                    }
                }
            }, 20000, 20000);

        } catch (Exception e){
            logDebug("ConnectStartTimer_err:" + e.getMessage());
            e.getMessage();
        }
    }

    // 初期化
    private void initDb() {
        // Opens the meta DB (version 7) and reads where data is kept. Save kbn 2 puts the data DB
        // under AppState.dataDirPath; any other value leaves the path empty. The data DB opens at
        // version 51. The handles go into AppState statics that the screens share.
        logDebug("BluetoothLeService-DBInit");
        try {
            // Databases that are still open are reused rather than opened again.
            if (AppState.isDataAvailable()) return;
            // メタDB取得
            AppState.metaHelper = new MetaSettingHelper(this.getApplicationContext(), "db_DiabetesSmartTool_meta", 7);
            AppState.metaDb = AppState.metaHelper.getWritableDatabase();

            // 設定値取得
            AppState.dataDirPath = AppState.getSdDbDir(this.getPackageName());
            MetaSetting metaSetting = new MetaSetting();
            metaSetting.loadFromDb();

            String strDBPath = "";
            if (metaSetting.getDataSaveKbn() == 2)
                strDBPath = AppState.dataDirPath + "/";

            // データDB初期オープン
            AppState.subHelper = new SubOpenHelper(this.getApplicationContext(), "db_DiabetesSmartTool", 51, strDBPath);
            // Records received later are written to AppState.mainDb, so this must succeed before a
            // transfer starts.
            AppState.mainDb = AppState.subHelper.getWritableDatabase();

            // Sets the shared context and package name only when they are not already set; the
            // intents built in showSetMeasTiming and showSplashNotification use
            // AppConstants.packageName.
            if(AppState.appContext == null) {
                AppState.appContext = this.getApplicationContext();
                AppConstants.packageName = AppState.appContext.getPackageName();
            }

        } catch (Exception e){
            e.getMessage();
            logDebug("BluetoothLeService-DBInit ERR " + e.getMessage());
        }
    }

    // 測定時刻設定表示
    private void showSetMeasTiming() {
        try {
            // isScreenActive is cleared before the screen may be launched, so a later read of the
            // flag reflects only this launch.
            logDebug("BluetoothLeService-DispSetMeasTimingGmn");
            SetLatestDtMeasTimingActivity.isScreenActive = false;
            // 測定時刻設定画面表示設定処理
            if (ServiceController.isMeasTimingEnabled(this)) {
                if (measurement.rangeLevel == 0 )
                {
                    // 設定済登録確認
                    SmbgRecord smbgDt = new SmbgRecord();
                    if (smbgDt.loadBySyncKey(AppState.mainDb, lastMeasId)) {
                        // 設定済でない場合
                        if (smbgDt.getTimeZoneKbn() != SmbgRecord.TZ_KBN_OPTION_2) {
                            if ( measurement.flagHigh == 0 &&
                                    measurement.rangeLevel == 0 &&
                                    measurement.flagMid == 0 &&
                                    measurement.flagLow == 0 ) {
                                Intent newIntent = null;
                                newIntent = new Intent(Intent.ACTION_MAIN);
                                newIntent.setClassName(AppConstants.packageName, SetLatestDtMeasTimingActivity.class.getName());
                                // A service context can start an activity only with
                                // FLAG_ACTIVITY_NEW_TASK, and CLEAR_TOP reuses an existing
                                // instance of the screen. MEAS_ID carries the stored record's id.
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                newIntent.putExtra("MEAS_ID", smbgDt.getRecordId());
                                startActivity(newIntent);
                                // Android 10以降は400m秒待つ
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // On Android 10 and later the thread waits 400 ms after the
                                    // launch. This delays the rest of the end-of-transfer work,
                                    // including the notification that follows.
                                    try {
                                        Thread.sleep(400);
                                    } catch (Exception e) {
                                        logDebug("BluetoothLeService-sleep err= " + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logDebug("BluetoothLeService-DispSetMeasTimingGmn ERR" + e.getMessage());
            final String strErr = e.getMessage();
            // The error text is shown as a Toast posted through connectHandler rather than from
            // the current thread.
            connectHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(BluetoothLeService.this, strErr, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // スプラッシュ通知表示
    private void showSplashNotification(boolean bDiff) {
        // There are two outcomes. With bDiff true (a normal transfer) a plain received notice is
        // posted. With bDiff false (the meter sent after a measurement), getBgScreenOption decides
        // whether the value appears as a notification or as LatestValueActivity. On Android 10 and
        // later, a high-priority notification then follows unless a screen came up.
        logDebug("BluetoothLeService-DispSplushGmn");
        String strTicker = null;
        Context applicatonContext = null;
        Notification notification = null;
        NotificationManager notificationManager = null;
        RemoteViews rViews = null;
        int nIconId = 0;

        applicatonContext = getApplicationContext();
        notification = new Notification();
        String title = null;
        String content = null;
        rViews = new RemoteViews(getPackageName(), LayoutIds.ble_notification);

        nIconId = DrawableIds.app_icon;

        try {
            // Normal transfer: the title and ticker are the received text, and the body is empty.
            if( bDiff == true) {
                logDebug("BluetoothLeService-DispSplushGmn-差分受信の場合");
                title = getApplicationContext().getResources().
                        getString(StringIds.ble_received);
                strTicker = getApplicationContext().getResources().
                        getString(StringIds.ble_received);
                content = "";

                String channelID = "Notification_chID_Bluetooth";

                // From O on the builder must carry a channel, so earlier versions use the
                // channel-less constructor instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = new NotificationCompat.Builder(applicatonContext, channelID).
                            setSmallIcon(DrawableIds.notify_icon).
                            setLargeIcon(BitmapFactory.decodeResource(getResources(), nIconId)).
                            setContentTitle(title).
                            setContentText(content).
                            setTicker(strTicker).
                            setWhen(System.currentTimeMillis()).
                            setAutoCancel(true).
                            build();
                } else {
                    notification = new NotificationCompat.Builder(applicatonContext).
                            setSmallIcon(DrawableIds.notify_icon).
                            setLargeIcon(BitmapFactory.decodeResource(getResources(), nIconId)).
                            setContentTitle(title).
                            setContentText(content).
                            setTicker(strTicker).
                            setWhen(System.currentTimeMillis()).
                            setAutoCancel(true).
                            build();
                }
                notificationManager =
                        (NotificationManager) applicatonContext.getSystemService(Context.
                                NOTIFICATION_SERVICE);

                // Every received notice uses id 201, so a new one replaces the previous one
                // instead of stacking.
                notificationManager.notify(201, notification);

            }
            else {
                logDebug("BluetoothLeService-DispSplushGmn-測定後自動送信の場合");
                // The value text is glucose, replaced by Hi for rangeLevel 2 or Lo for rangeLevel
                // 1.
                String resutat = String.valueOf(measurement.glucose);
                if(measurement.rangeLevel == 2)
                    resutat = "Hi";
                else if(measurement.rangeLevel == 1)
                    resutat = "Lo";

                // Option 0 shows only the notification. Its text is the meter name, an ideographic
                // space, the value and the unit suffix.
                if (ServiceController.getBgScreenOption(this) == 0) {
                    title = getApplicationContext().getResources().
                            getString(StringIds.ble_received);
                    content = sessionData.meterInfo.getName() + "　"+ resutat +
                            getApplicationContext().getResources().
                            getString(StringIds.meas_value_suffix);
                    strTicker = getApplicationContext().getResources().
                            getString(StringIds.ble_received) + "　" +
                            sessionData.meterInfo.getName() + "　"+ resutat +
                            getApplicationContext().getResources().
                            getString(StringIds.meas_value_suffix);

                    logDebug("通知バー表示");

                    String channelID = "Notification_chID_Bluetooth";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notification = new NotificationCompat.Builder(applicatonContext, channelID).
                                setSmallIcon(DrawableIds.notify_icon).
                                setLargeIcon(BitmapFactory.decodeResource(getResources(), nIconId)).
                                setContentTitle(title).
                                setContentText(content).
                                setTicker(strTicker).
                                setWhen(System.currentTimeMillis()).
                                setAutoCancel(true).
                                build();
                    } else {
                        notification = new NotificationCompat.Builder(applicatonContext).
                                setSmallIcon(DrawableIds.notify_icon).
                                setLargeIcon(BitmapFactory.decodeResource(getResources(), nIconId)).
                                setContentTitle(title).
                                setContentText(content).
                                setTicker(strTicker).
                                setWhen(System.currentTimeMillis()).
                                setAutoCancel(true).
                                build();
                    }
                    notificationManager =
                            (NotificationManager) applicatonContext.getSystemService(Context.
                                    NOTIFICATION_SERVICE);

                    notificationManager.notify(201, notification);
                }
                else {
                    // Any other option opens LatestValueActivity. isScreenShown is cleared first,
                    // so the check after the wait reflects only this launch.
                    logDebug("BluetoothLeService-DispSplushGmn-スプラッシュ画面");
                    LatestValueActivity.isScreenShown = false;
                    Intent newIntent = null;
                    newIntent = new Intent(Intent.ACTION_MAIN);
                    newIntent.setClassName(AppConstants.packageName, LatestValueActivity.class.getName());
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The extras carry the formatted date and time, rawGlucose as text, the meal
                    // mark and rangeLevel. The screen gets the raw value, while the notifications
                    // show glucose.
                    newIntent.putExtra("MEAS_DATE", measurement.formatDate());
                    newIntent.putExtra("MEAS_TIME", measurement.formatTime());
                    newIntent.putExtra("MEAS_VALUE", String.valueOf(measurement.rawGlucose));
                    newIntent.putExtra("MEAS_SCOPEKBN", measurement.mealMark);
                    newIntent.putExtra("MEAS_HIGH_LOW", measurement.rangeLevel);
                    startActivity(newIntent);
                    logDebug("BluetoothLeService-SetLatestDtMeasTimingOpenFlg = " + SetLatestDtMeasTimingActivity.isScreenActive);
                    logDebug("BluetoothLeService-LatestValueOpenFlg = " + LatestValueActivity.isScreenShown);
                    // Android 10以降は400m秒待ってから通知バーを表示
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Before Android 10 the opened screen is the only signal, and no
                        // notification follows.
                        return;
                    }
                    // On Android 10 and later the thread waits 400 ms. It then posts the
                    // notification only if neither the timing screen nor the latest value screen
                    // reports itself as shown.
                    try {
                        Thread.sleep(400);
                    } catch (Exception e) {
                        logDebug("BluetoothLeService-sleep err= " + e.getMessage());
                    }

                    if(SetLatestDtMeasTimingActivity.isScreenActive || LatestValueActivity.isScreenShown == true)
                        return;

                    resutat = String.valueOf(measurement.glucose);
                    if(measurement.rangeLevel == 2)
                        resutat = "Hi";
                    else if(measurement.rangeLevel == 1)
                        resutat = "Lo";

                    // 測定時刻設定画面表示設定処理
                    PendingIntent pendingIntent = null;
                    // The same conditions as in showSetMeasTiming decide whether the notification
                    // gets an action that opens the timing screen for the stored record.
                    if (ServiceController.isMeasTimingEnabled(this)) {
                        if (measurement.rangeLevel == 0 )
                        {
                            // 設定済登録確認
                            SmbgRecord smbgDt = new SmbgRecord();
                            if (smbgDt.loadBySyncKey(AppState.mainDb, lastMeasId)) {
                                // 設定済でない場合
                                if (smbgDt.getTimeZoneKbn() != SmbgRecord.TZ_KBN_OPTION_2) {
                                    if ( measurement.flagHigh == 0 &&
                                            measurement.rangeLevel == 0 &&
                                            measurement.flagMid == 0 &&
                                            measurement.flagLow == 0 ) {
                                        Intent newIntent2 = null;
                                        newIntent2 = new Intent(Intent.ACTION_MAIN);
                                        newIntent2.setClassName(AppConstants.packageName, SetLatestDtMeasTimingActivity.class.getName());
                                        newIntent2.setFlags(
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        newIntent2.putExtra("MEAS_ID", smbgDt.getRecordId());
                                        // From Android 12 on, a PendingIntent must state whether
                                        // it is mutable; this one is mutable. UPDATE_CURRENT
                                        // refreshes the MEAS_ID extra of an existing request code
                                        // 0 intent.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                            pendingIntent = PendingIntent.getActivity(applicatonContext, 0, newIntent2,
                                                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                        } else {
                                            pendingIntent = PendingIntent.getActivity(applicatonContext, 0, newIntent2,
                                                    PendingIntent.FLAG_UPDATE_CURRENT);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    title = getApplicationContext().getResources().
                            getString(StringIds.ble_received);
                    content = sessionData.meterInfo.getName() + "　"+ resutat +
                            getApplicationContext().getResources().
                                    getString(StringIds.meas_value_suffix);
                    strTicker = getApplicationContext().getResources().
                            getString(StringIds.ble_received) + "　" +
                            sessionData.meterInfo.getName() + "　"+ resutat +
                            getApplicationContext().getResources().
                                    getString(StringIds.meas_value_suffix);

                    logDebug("通知バー表示");

                    // The high-importance channel exists only on Android 10 and later, where
                    // onCreate creates it; the early return above means this code runs only there.
                    String channelID = "Notification_chID_Bluetooth_High";

                    // High priority, with a big picture style whose image is the result card from
                    // buildMeasBitmap; bigLargeIcon(null) hides the large icon in the expanded
                    // view. buildMeasBitmap returns null when rendering fails.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(applicatonContext, channelID).
                            setSmallIcon(DrawableIds.notify_icon).
                            setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.app_icon)).
                            setContentTitle(title).
                            setContentText(content).
                            setTicker(strTicker).
                            setWhen(System.currentTimeMillis()).
                            setAutoCancel(true).
                            setStyle(new NotificationCompat.
                                    BigPictureStyle().bigPicture(buildMeasBitmap()).bigLargeIcon((Bitmap) null)).
                            setPriority(Notification.PRIORITY_HIGH);
                    // The action and the full-screen intent are added only when the timing screen
                    // qualifies, so a full-screen launch happens only in that case.
                    if(pendingIntent != null) {
                        builder.addAction(0, getString(StringIds.set_meas_timing), pendingIntent);
                        builder.setFullScreenIntent(pendingIntent, true);
                    }
                    notification = builder.build();
                    notificationManager =
                            (NotificationManager) applicatonContext.getSystemService(Context.
                                    NOTIFICATION_SERVICE);

                    // Same id 201 as the other received notices.
                    notificationManager.notify(201, notification);
                }
            }
        } catch (Exception e){
            logDebug("BluetoothLeService-DispSplushGmn ERR" + e.getMessage());
        }
    }

    // BLE通信同期
    private void markDoukiBle() {
        try {
            // When BLE sync is on, sets BleDalvaRenGamen to 1 and PrefDoukiBle to true, then arms
            // the sync alarm. commit writes synchronously, so both values are stored before the
            // alarm is set.
            if (ServiceController.isBleSyncEnabled(this)) {
                SharedPreferences.Editor e = PreferenceManager.
                        getDefaultSharedPreferences(getBaseContext()).edit();
                e.putInt("BleDalvaRenGamen", 1);
                e.putBoolean("PrefDoukiBle", true);
                e.commit();
                AppState.setDoukiAlarm(getBaseContext());
            }
        } catch (Exception e){
            logDebug("BluetoothLeService-DoukiBle ERR " + e.getMessage());
        }
    }

    // マスタIDを取得
    private String getMasterMacAddress() {
        try {
            // Empty when no master address is stored or on any error. The codec and the session
            // take it together with the device address.
            return PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("BleMasterMacAddress", "");
        } catch (Exception e){
            logDebug("BluetoothLeService-GetMasterMacAddress ERR " + e.getMessage());
            return "";
        }
    }

    // 結果読み上げ処理
    private void startResultReading() {
        try {
            // 測定値読み上げ設定取得
            if (ServiceController.isReadoutEnabled(this)) {
                logDebug("BluetoothLeService-KekkaYomiage");

                SoundAlertTask complete = new SoundAlertTask(this, measurement.rawGlucose, measurement.rangeLevel, measurement.flagLow, measurement.flagMid);
                complete.execute();
            }
        } catch (Exception e){
            logDebug("BluetoothLeService-KekkaYomiage ERR" + e.getMessage());
        }
    }

    // BLE通信ログ送信
    private void sendBleLog() {
        logDebug("BluetoothLeService-SendBLELog");
        try {
            // ログ送信設定取得
            String mode = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("pref_ble_log", "");
            // Uploads only when pref_ble_log is exactly log. A stored send count of 2 or more
            // starts the upload thread; below that, the count plus one goes out through
            // sendStatus. For example, a stored 0 reports 1. The preference itself is only read
            // here.
            if (mode.equals("log")) {
                // ログ送信回数
                int send = PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt("pref_ble_log_send_count", 0);
                if (send >= 2) // 送信回数が2以上ならログ送信
                {
                    BleLogSender exec = new BleLogSender();
                    exec.startSending(this);
                } else {
                    send++;
                    sendStatus(send);
                }
            }
        } catch (Exception e){
            logDebug("BluetoothLeService-SendBLELog ERR" + e.getMessage());
        }
    }

    private void setBleNowFlag( boolean bFlag ) {
        // true sets only PrefBleNow. false also sets PrefDouki and, after the synchronous commit,
        // re-arms the sync alarm.
        try{
            SharedPreferences sp = PreferenceManager.
                    getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("PrefBleNow", bFlag);
            if( bFlag == false )
                e.putBoolean("PrefDouki", true);
            e.commit();
            if( bFlag == false ) {
                AppState.setDoukiAlarm(getBaseContext());
            }
        }
        catch (Exception e){
            logDebug("BluetoothLeService-SetBLENowFlg ERR " + e.getMessage());
        }
    }

    // サービス停止
    private void stopSelfService() {
        // Used whenever the service cannot or should not keep connecting. In mode 2 the retry
        // timer is stopped first, because otherwise a later tick would call connectGatt after
        // stopSelf. onDestroy repeats the same null-checked cleanup.
        logDebug("BluetoothLeService-StopSelfService");
        try {
            int mode = PreferenceManager.getDefaultSharedPreferences(this).
                    getInt("BleConnectionMode", 1);
            if (mode == 2) {
                stopConnectTimer(); // ConnectTimer停止処理
            }
            // BLE接続時のGatt接続を解放
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            setBleNowFlag( false );
            stopSelf();
        } catch (Exception e){
            logDebug("BluetoothLeService-StopSelfService ERR " + e.getMessage());
        }
    }

    private void notifyResult(String Result) {
        // Both forward to ServiceController, passing this service as the context.
        ServiceController.sendResult(Result, this);
    }

    private void sendStatus(int  status ) {
        ServiceController.sendStatus( status, this );
    }

    public Bitmap buildMeasBitmap() {
        // Renders the result card off screen. The meas_result layout is inflated without a parent
        // and filled with date, time, value and unit, with the value coloured by meal mark. The
        // view is then measured, laid out at its measured size and drawn into an ARGB_8888 bitmap.
        // Any exception gives null.
        Bitmap meas = null;

        try {
            String strDate = measurement.formatDate();
            String strTime = measurement.formatTime();
            int measValue = measurement.rawGlucose;
            int mealKbn = measurement.mealMark;
            int higlow = measurement.rangeLevel;

            int resultColor = 0;
            View convertView;

            LayoutInflater inflater = null;
            inflater = LayoutInflater.from(this);
            convertView = inflater.inflate(LayoutIds.meas_result, null);

            TextView tDate = (TextView) convertView.findViewById( ViewIds.meas_date);
            tDate.setText(strDate);

            TextView tTime = (TextView) convertView.findViewById( ViewIds.meas_time);
            tTime.setText(strTime);

            StringBuilder strResultB = new StringBuilder();
            // rangeLevel 2 shows Hi, 1 shows Lo, and anything else shows the value converted to
            // the display unit.
            if(higlow == 2) {
                strResultB.append("Hi");
            }
            else if(higlow == 1) {
                strResultB.append("Lo");
            }
            else {
                strResultB.append(formatMeasValue(measValue));
            }

            TextView tResult = (TextView) convertView.findViewById( ViewIds.meas_value);
            tResult.setText(strResultB.toString());

            // Meal marks 1 and 10 have their own colours; 0 and every other value use the default
            // colour.
            switch (mealKbn) {
                case 0:        //未選択
                default:
                    resultColor = getResources().
                        getColor(ColorIds.measScopeDefault);
                    break;
                case 1:           //食後に設定
                    resultColor = getResources().
                        getColor(ColorIds.measScope1);
                    break;
                case 10:      //食事開始
                    resultColor =  getResources().
                        getColor(ColorIds.measScope10);
                    break;
            }
            tResult.setTextColor(resultColor);

            // 単位区分取得
            String strUnit = null;
            MetaSetting metaSetting = new MetaSetting();
            metaSetting.loadFromDb();
            // Unit kbn 0 shows the mg/dL unit and any other value the mmol/L unit, matching the
            // conversion in convertGlucose.
            if(AppState.getGlucoseUnitKbn() == 0)
                strUnit = getString(StringIds.unitMgdl);
            else
                strUnit = getString(StringIds.unitMmol);
            TextView tUnit = (TextView) convertView.findViewById(ViewIds.meas_unit);
            tUnit.setText(strUnit);

            // A freshly inflated view has not been measured yet, so its measured height is 0 and
            // this branch runs; a view that already had a positive height would return null.
            int hightView = convertView.getMeasuredHeight();
            Canvas canvas = null;
            if (hightView <= 0) {
                convertView.measure(-1, -1);
                meas =
                    Bitmap.createBitmap(convertView.getMeasuredWidth(),
                            convertView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(meas);
                convertView.layout(0, 0, convertView.getMeasuredWidth(),
                        convertView.getMeasuredHeight());
                convertView.draw(canvas);
                return meas;
            }
        }  catch (Exception e){
            e.getMessage();
        }
        return null;
    }

    /**
     * 測定値を指定されたフォーマットの文字列に変換する
     * @param value 測定値
     * @return 変換後の文字列
     */
    public String formatMeasValue(int value) {

        // For example, 126 with unit kbn 1 converts to 7.0, which AppState then formats.
        float mValue = convertGlucose(value);
        return AppState.formatGlucoseValue(mValue);
    }

    /**
     * 測定値を単位によって変換して返す
     * @param value 測定値
     * @return 単位によって算出された数値
     */
    public float convertGlucose(int value) {
        float convertValue;
        // Kbn 0 keeps the value as it is. Otherwise the value is divided by 18 and rounded half up
        // to one decimal: 100 gives 5.555…, which becomes 5.6, and 90 gives 5.0.
        if (AppState.getGlucoseUnitKbn()
                == 0) {
            convertValue = value;
        } else {
            BigDecimal bigDecimal;
            bigDecimal = new BigDecimal(value / 18.0F);
            convertValue = (bigDecimal.setScale(1,
                    BigDecimal.ROUND_HALF_UP)).floatValue();
        }
        return convertValue;
    }

    public void setNotifyEnabled(final BluetoothGattCharacteristic characteristic,
                                      boolean enabled) {

        logDebug("BluetoothLeService-setCharacteristicNotification");
        // Nothing is enabled before initBluetooth and connectGatt have set the adapter and gatt.
        // The true or false result is only logged.
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }

        final boolean ret = gatt.setCharacteristicNotification(characteristic, enabled);
        if( isDispLogEnabled() ) {
            if (ret == true)
                writeAppLog("setCharacteristicNotification return=true");
            else
                writeAppLog("setCharacteristicNotification return=false");
        }

    }

    public void sendCharacteristic(BluetoothGattCharacteristic characteristic) {

        // writeCharacteristic returns false when the write cannot be started, for example while
        // another GATT operation is pending. The value is logged together with that result and is
        // not sent again.
        if (gatt == null) return;
        final boolean ret = gatt.writeCharacteristic(characteristic);
        if (ret == true) {
            if( isDispLogEnabled() )
                addSendLog(characteristic.getValue(), "(return=true)");
        }
        else {
            if( isDispLogEnabled() )
                addSendLog(characteristic.getValue(), "(return=false)");
        }

    }

    /**
     * Drives the transfer one notification at a time. Incoming bytes go through the codec's decode
     * before comparison, and replies through encode. The phase lives in static BleGattUuids.phase, so
     * it outlives a reconnect until the next ENQ resets it. Single-byte answers are tested at
     * bRecv[0]. Multi-notification frames are tested at their last byte, so an unfinished frame
     * stays buffered and the next notification appends to it.
     */
    public synchronized void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
        logDebug("BluetoothLeService-BluetoothGattCharacteristic");
        try {
            // The codec is rebuilt on each call from the master and device addresses, so a changed
            // address takes effect with the next chunk.
            BleProtocolCodec bc = new BleProtocolCodec();
            bc.setup(getMasterMacAddress(), deviceAddress);
            // An empty value makes aRcv[0] throw; the catch reports status 0 and keeps the current
            // phase and buffer.
            byte[] aRcv = characteristic.getValue();

            // Log受信データ
            if( isDispLogEnabled() )
                addRecvLog(characteristic.getValue(), "");

            // ENQ受信で確立フェーズからやり直す
            if (bc.decode(aRcv[0]) == 5) {
                // Only the first byte of the new chunk is tested, so an encoded 5 further inside a
                // chunk does not restart the exchange.
                BleGattUuids.phase = Gt7510BleConstants.CommPhase.ESTABLISHMENT_PHASE;
                bRecv = new byte[10000];
                iRecvLen = 0;
            }

            // The chunk is appended before the phase check, so the tests below see the whole frame
            // gathered so far.
            System.arraycopy(aRcv, 0, bRecv, iRecvLen, aRcv.length);
            iRecvLen += aRcv.length;
            // 応答は受信したキャラクタリスティックではなく保持中のものに書き込む
            switch (BleGattUuids.phase) {
                case ESTABLISHMENT_PHASE:
                    // In establishment the first buffered byte chooses the step: 4 moves on to
                    // termination, 5 is answered with encoded 22, and 68 starts the header frame.
                    switch (bc.decode(bRecv[0])) {
                        // Answers with encoded 5 and switches to TERMINATION_PHASE, which waits
                        // for a reply starting with 6.
                        case 4:
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            byte[] allSend1 = new byte[]{bc.encode(5)};
                            this.characteristic.setValue(allSend1);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.TERMINATION_PHASE;
                            sendCharacteristic(this.characteristic);
                            break;
                        // Reached by every polling tick and by an incoming ENQ. The reply is
                        // encoded 22, and the phase does not change.
                        case 5:
                            byte[] allSend2 = new byte[]{bc.encode(22)};
                            this.characteristic.setValue(allSend2);
                            sendCharacteristic(this.characteristic);
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            break;
                        // Header frame. Polling stops at once, even while the frame is still
                        // incomplete. Once its last byte decodes to 6, MeterSession parses it and
                        // getPendingCount picks the reply: encoded -95 when it is 0, encoded 21
                        // otherwise. The phase does not change here.
                        case 68:
                            // ポーリング停止
                            disconnected = true;
                            lastMeasId = "";
                            if (bc.decode(bRecv[iRecvLen - 1]) == 6) {
                                byte[] aNewData = new byte[iRecvLen];
                                System.arraycopy(bRecv, 0, aNewData, 0, iRecvLen);
                                sessionData.parseFrame(aNewData);
                                bRecv = new byte[10000];
                                iRecvLen = 0;
                                if (sessionData.getPendingCount(this) == 0) {
                                    byte[] allSend3 = new byte[]{bc.encode(-95)};
                                    this.characteristic.setValue(allSend3);
                                    sendCharacteristic(this.characteristic);
                                    break;
                                } else {
                                    byte[] allSend3 = new byte[]{bc.encode(21)};
                                    this.characteristic.setValue(allSend3);
                                    sendCharacteristic(this.characteristic);
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // From here each step waits for a reply that begins or ends with 6, as tested. The
                // order is: send 82,124 into RE_R; 101,124 into RE_E; the flags-and-count command
                // into RE_DATA; after the data lines, 82,124 into RD_R; 68,124 into RD_D; 82,124
                // into RT_R; 84,124 into RT_T; 66,124 into BD_B; 68,124 into BD_D; then finish.
                // All values are shown before encoding.
                case TERMINATION_PHASE:
                    switch (bc.decode(bRecv[0])) {
                        case 6:
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            byte[] allSend3 = new byte[]{bc.encode(82), bc.encode(124)};
                            this.characteristic.setValue(allSend3);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RE_R;
                            sendCharacteristic(this.characteristic);
                            break;
                    }
                    break;
                case REMOTE_COMMAND_PHASE_RE_R:
                    switch (bc.decode(bRecv[0])) {
                        case 6:
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            byte[] allSend3 = new byte[]{bc.encode(101),
                                    bc.encode(124)};
                            this.characteristic.setValue(allSend3);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RE_E;
                            sendCharacteristic(this.characteristic);
                            break;
                    }
                    break;
                case REMOTE_COMMAND_PHASE_RE_E:
                    switch (bc.decode(bRecv[0])) {
                        case 6:
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            // Nine bytes: the four getValidFlags bytes copied as returned, the
                            // four getRecordCountHex values each encoded, and encoded 124 last,
                            // laid out as f0 f1 f2 f3 c0 c1 c2 c3 124. Either array having fewer
                            // than four entries makes this throw.
                            byte[] allSend3 = new byte[9];
                            System.arraycopy(sessionData.getValidFlags(), 0, allSend3, 0, 4);
                            for (int i = 0; i < 4; i++) {
                                allSend3[i + 4] = bc.encode(sessionData.getRecordCountHex(this)
                                    [i]);
                            }
                            allSend3[8] = bc.encode(124);
                            this.characteristic.setValue(allSend3);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RE_DATA;
                            // The record counter and list are reset just before the command that
                            // starts the data lines goes out.
                            iCount = 0;
                            measList = new ArrayList<GlucoseRecord>();
                            measList.clear();
                            sendCharacteristic(this.characteristic);
                            break;
                    }
                    break;
                case REMOTE_COMMAND_PHASE_RE_DATA:
                    // A data line ends in decoded 10. A 6 as the last byte ends the data block and
                    // moves on to RD_R.
                    switch (bc.decode(bRecv[iRecvLen - 1])) {
                        case 6:
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            byte[] allSend3 = new byte[]{bc.encode(82), bc.encode(124)};
                            this.characteristic.setValue(allSend3);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RD_R;
                            sendCharacteristic(this.characteristic);
                            break;
                        case 10:
                            // The 24 bytes at buffer offsets 2 to 25 are decoded and parsed
                            // together with the meter serial. A buffer shorter than 26 bytes makes
                            // the copy throw, and the catch below handles it.
                            measurement = new GlucoseRecord();
                            byte[] oneData = new byte[24];
                            System.arraycopy(bRecv, 2, oneData, 0, 24);
                            for (int i = 0; i < 24; i++) {
                                oneData[i] = bc.decode(oneData[i]);
                            }
                            measurement.parse(oneData, sessionData.getSerialText());
                            measList.add(measurement);
                            // A record with impossible date parts stays in measList, but it is not
                            // stored and does not change lastMeasId or the sequence number.
                            if (!AppState.isInvalidDateTimeParts(measurement.year, measurement.month, measurement.day,
                                    measurement.hour, measurement.minute))
                            {

                                // 測定データ保存
                                SmbgRecord smbgDt = new SmbgRecord();
                                // The count by dataKey decides between insert and update, so a
                                // record received again overwrites its row instead of being
                                // duplicated.
                                int nRet = smbgDt.countBySyncKey( AppState.mainDb, measurement.dataKey );
                                smbgDt.setYear(measurement.year);
                                smbgDt.setMonth(measurement.month);
                                smbgDt.setDay(measurement.day);
                                smbgDt.setMeasHour(measurement.hour);
                                smbgDt.setMeasMinute(measurement.minute);
                                smbgDt.setGlucose(measurement.rawGlucose);
                                smbgDt.setShokugo(measurement.hasValidUnit);
                                AppLog.log( "mMeasData.Syokuogo:"+measurement.hasValidUnit );
                                smbgDt.setC48EventKbn(0);
                                smbgDt.setDateText("");
                                smbgDt.setDeviceId(0);
                                smbgDt.setTimeZone(measurement.calcMode);
                                smbgDt.setTimeZoneKbn(measurement.sourceType);
                                AppLog.log( "mMeasData.TimezoneKbn:"+measurement.sourceType);
                                smbgDt.setDataType(7);
                                smbgDt.setLevel(0);
                                smbgDt.setClearFlg(0);
                                // Status starts from flagHigh and is forced to 1 when flagMid or
                                // flagLow is 1 or rangeLevel is not 0. For example, flagHigh 0
                                // with flagLow 1 stores 1.
                                smbgDt.setStatus(measurement.flagHigh);
                                if (measurement.flagMid == 1 ||
                                        measurement.flagLow == 1 ||
                                        measurement.rangeLevel != 0)
                                {
                                    smbgDt.setStatus(1);
                                }
                                smbgDt.setSyncEntDatetime(AppState.currentTimestamp());
                                smbgDt.setControlFlg( measurement.flagMid );
                                smbgDt.setTempErrFlg( measurement.flagLow );
                                smbgDt.setGlucoseScopeKbn( measurement.mealMark );
                                smbgDt.setCauseKbn( measurement.sourceIndex );
                                smbgDt.setAfterMealTime( measurement.sequence );
                                smbgDt.setHighlowFlg( measurement.rangeLevel );
                                smbgDt.setSyncKeyDatetime( measurement.dataKey );
                                if( nRet == 0 )
                                {

                                    AppLog.log( "TSmbgDT.Inser_!!" + measurement.rawGlucose );
                                    smbgDt.insertRecord(AppState.mainDb);
                                }
                                else {
                                    AppLog.log( "TSmbgDT.Update_!!" + measurement.rawGlucose );
                                    smbgDt.updateRecord(AppState.mainDb);
                                }
                                // Updated for every stored record, so after the data block it
                                // names the last valid record received.
                                lastMeasId = measurement.dataKey;
                                // メーターSEQ取得
                                MeterRecord meterDt = new MeterRecord();
                                // -1 from getLatestSequenceNo means there is no row yet for this
                                // product code and serial, so the first higher number is inserted
                                // and later ones replace it. With 40 stored, a received 41
                                // replaces it with 41, while a received 39 changes nothing.
                                int nSeqNo = meterDt.getLatestSequenceNo(sessionData.getIdText(),
                                        sessionData.getSerialText());
                                if (measurement.sequenceNo > nSeqNo) {
                                    // 差分測定SEQ_NO設定
                                    meterDt.setProductCode(sessionData.getIdText());
                                    meterDt.setSerialNo(sessionData.getSerialText());
                                    meterDt.setSequenceNo(measurement.sequenceNo);
                                    meterDt.setSysEntDatetime(AppState.currentTimestamp());
                                    meterDt.setEntryType(MeterRecord.KIND_SECOND);
                                    if(nSeqNo == -1) {
                                        meterDt.insertRecord(AppState.mainDb);
                                        AppLog.log("TMeterDT.Insert!!");
                                    }
                                    else {
                                        meterDt.replaceRecord(AppState.mainDb);
                                        AppLog.log("TMeterDT.Update!!");
                                    }
                                    // AppLog.diffSeqNo follows the newest stored sequence number.
                                    AppLog.diffSeqNo = measurement.sequenceNo;
                                    AppLog.log("ComFunc.gSabunSeqNo:"+AppLog.diffSeqNo);
                                }
                            }
                            // The buffer is cleared after every data line, valid or not, so the
                            // next line starts at offset 0.
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            iCount++;
                            break;
                        default:
                            break;
                    }
                    break;
                // WI_W answers 6 with encoded 73,124 and moves to WI_I. WI_I then sends the seven
                // characters of a fixed ASCII string, each encoded, plus encoded 124, and moves to
                // WI_SEND_PRE, which only the default branch of this switch handles.
                case REMOTE_COMMAND_PHASE_WI_W:
                    switch (bc.decode(bRecv[0])) {
                        case 6:
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            byte[] allSend4 = new byte[]{bc.encode(73),
                                    bc.encode(124)};
                            this.characteristic.setValue(allSend4);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_WI_I;
                            sendCharacteristic(this.characteristic);
                            break;
                    }
                    break;
                case REMOTE_COMMAND_PHASE_WI_I:
                    switch (bc.decode(bRecv[0])) {
                        case 6:
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            // Eight bytes: the seven encoded string bytes at indexes 0 to 6 and
                            // the terminator at index 7.
                            byte[] allSend4 = new byte[8];
                            for (int i = 0; i < "0C6B000".getBytes("US-ASCII")
                                .length; i++) {
                                allSend4[i] = bc.encode("0C6B000".getBytes("US-ASCII")[i]);
                            }
                            allSend4[7] = bc.encode(124);
                            this.characteristic.setValue(allSend4);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_WI_SEND_PRE;
                            sendCharacteristic(this.characteristic);
                            break;
                    }
                    break;
                case REMOTE_COMMAND_PHASE_RD_R:
                    switch (bc.decode(bRecv[0])) {
                        case 6:
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            byte[] allSend5 = new byte[]{bc.encode(68),
                                    bc.encode(124)};
                            this.characteristic.setValue(allSend5);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RD_D;
                            sendCharacteristic(this.characteristic);
                            break;
                    }
                    break;
                case REMOTE_COMMAND_PHASE_RD_D:
                    switch (bc.decode(bRecv[iRecvLen - 1])) {
                        case 6:
                            // The date is read before the buffer is replaced, and MeterSession
                            // takes the codec to decode it.
                            sessionData.readDateBytes(bRecv, bc);
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            byte[] allSend5 = new byte[]{bc.encode(82), bc.encode(124)};
                            this.characteristic.setValue(allSend5);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RT_R;
                            sendCharacteristic(this.characteristic);
                            break;
                        default:
                            break;
                    }
                    break;
                case REMOTE_COMMAND_PHASE_RT_R:
                    switch (bc.decode(bRecv[0])) {
                        case 6:
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            byte[] allSend5 = new byte[]{bc.encode(84),
                                    bc.encode(124)};
                            this.characteristic.setValue(allSend5);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RT_T;
                            sendCharacteristic(this.characteristic);
                            break;
                    }
                    break;
                case REMOTE_COMMAND_PHASE_RT_T:
                    switch (bc.decode(bRecv[iRecvLen - 1])) {
                        case 6:
                            // Same order as the date phase: the time is read from the buffer
                            // before it is cleared.
                            sessionData.readTimeBytes(bRecv, bc);
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            byte[] allSend5 = new byte[]{bc.encode(66),
                                    bc.encode(124)};
                            this.characteristic.setValue(allSend5);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_BD_B;
                            sendCharacteristic(this.characteristic);
                            break;
                        default:
                            break;
                    }
                    break;
                case REMOTE_COMMAND_PHASE_BD_B:
                    switch (bc.decode(bRecv[0])) {
                        case 6:
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            byte[] allSend6 = new byte[]{bc.encode(68),
                                    bc.encode(124)};
                            this.characteristic.setValue(allSend6);
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_BD_D;
                            sendCharacteristic(this.characteristic);
                            break;
                    }
                    break;
                case REMOTE_COMMAND_PHASE_BD_D:
                    switch (bc.decode(bRecv[0])) {
                        case 6:
                            // End of transfer. Everything after this runs on the thread that
                            // called handleCharacteristic, including the 400 ms waits in the
                            // screen launches.
                            logDebug("BluetoothLeService-REMOTE_COMMAND_PHASE_BD_D-ACK");
                            bRecv = new byte[10000];
                            iRecvLen = 0;
                            // バックグラウンド受信フラグを戻す
                            setBleNowFlag( false );
                            // A BleGetAllData of 1 is set back to 2 after one complete transfer,
                            // so that setting lasts for a single download.
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                            if( sp.getInt("BleGetAllData",
                                    2) == 1 ) {
                                SharedPreferences.Editor e = sp.edit();
                                e.putInt( "BleGetAllData", 2);
                                e.commit();
                            }
                            // ユーザーに対する通知
                            // 測定後自動送信でない場合
                            if ( sessionData.getStatusText().equals("0") ) {
                                // Status text 0 is a normal transfer and gets only the received
                                // notice.
                                logDebug("BluetoothLeService-通常の差分受信の場合");
                                showSplashNotification(true);
                            }
                            else { // 測定後自動送信の場合
                                // Otherwise readout runs only where it is supported, only in
                                // Japanese or a readout region, and only with unit kbn 0. The
                                // timing screen is tried before the notification, so its flag is
                                // already settled when showSplashNotification checks it.
                                logDebug("BluetoothLeService-測定後自動送信の場合");
                                // 結果読み上げ処理
                                if(AppState.isReadoutSupported(appContext) && ( AppState.isJapanese(appContext) || AppState.isReadoutRegion(appContext))) {
                                    if(AppState.getGlucoseUnitKbn() == 0) {
                                        // 結果読み上げ処理
                                        startResultReading();
                                    }
                                }
                                // 測定時刻設定画面表示
                                showSetMeasTiming();
                                // スプラッシュ通知
                                showSplashNotification(false);
                            }
                            // BGアクセスフラグ設定
                            markDoukiBle();
                            // 機器日時チェック
                            checkMeterDateTime();

                            // Copied before sendBleLog, whose thread reads these fields.
                            deviceId = sessionData.getIdText();
                            serialNo = sessionData.getSerialText();

                            // BLE通信ログ送信
                            sendBleLog();

                            // Returns to establishment, so the next ENQ or header frame starts a
                            // new transfer on the same link.
                            BleGattUuids.phase = Gt7510BleConstants.CommPhase.ESTABLISHMENT_PHASE;
                            // Log End Send
                            if( isDispLogEnabled() )
                                writeAppLog("End Data Received!");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e){
            logDebug("BluetoothLeService-BluetoothGattCharacteristic ERR " + e.getMessage());
            // Any failure reports status 0, and the phase and buffer stay as they were.
            sendStatus(0);
        }
    }
    public void stopConnectTimer() {
        // A null timer is simply left null. purge removes the cancelled task from the queue, and
        // dropping the reference makes startConnectTimer create a new Timer, since a cancelled one
        // refuses new tasks.
        logDebug("ConnectStopTimer!!");
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer.purge();
        }
        connectTimer = null;
    }

    // ====================================
    // フレームワーククラス
    // ====================================
    @Override
    public IBinder onBind(Intent intent){
        // Binding is not supported; the service is only started.
        return null;
    }

    // サービス開始
    @Override
    public void onCreate() {
        try {
            appContext = getApplicationContext();
            logDebug("BluetoothLeService-onCreate");
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // On Android 10 and later the default channel is deleted and created again inside a
            // new group, because an existing channel keeps most of its old settings. A
            // high-importance channel with public lock screen visibility and vibration is added.
            // From O to 9 only the default channel exists, which is why the high-priority
            // notification is posted only on 10 and later.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                notificationManager.deleteNotificationChannel( "Notification_chID_Bluetooth");
                String strName = getResources().getString(StringIds.ble_notification_name);
                NotificationChannelGroup Group = new NotificationChannelGroup( "Notification_groupID_Bluetooth", strName);
                notificationManager.createNotificationChannelGroup(Group);

                strName = getResources().getString(StringIds.ble_channel_high);
                NotificationChannel highChannel = new NotificationChannel( "Notification_chID_Bluetooth_High", strName,
                        NotificationManager.IMPORTANCE_HIGH);
                highChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                highChannel.setLockscreenVisibility( Notification.VISIBILITY_PUBLIC);
                highChannel.enableVibration(true);
                // Vibration timings in milliseconds, alternating off and on and starting with off.
                highChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                highChannel.setGroup(Group.getId());
                notificationManager.createNotificationChannel(highChannel);

                strName = getResources().getString(StringIds.ble_channel);
                defaultChannel = new NotificationChannel( "Notification_chID_Bluetooth", strName,
                        NotificationManager.IMPORTANCE_LOW);
                defaultChannel.setGroup(Group.getId());
                notificationManager.createNotificationChannel(defaultChannel);

                // Adapter on and off changes go to bleReceiver, which is registered only in this
                // version range.
                IntentFilter fi = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bleReceiver, fi);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                defaultChannel = new NotificationChannel( "Notification_chID_Bluetooth",
                    getResources().getString(StringIds.ble_notification_name),
                    NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(defaultChannel);
            }
            super.onCreate();
        } catch (Exception e){
            logDebug("BluetoothLeService-onCreate ERR " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int nFlags, int startId) {
        try {
            logDebug("BluetoothLeService-onStartCommand");

            // On O and later the service shows an ongoing notification on a minimum-importance
            // channel and calls startForeground with id 1, so it stays in the foreground while it
            // waits for the meter. Nothing is shown if the NotificationManager is unavailable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "Notification_chID_background";
                Context applicatonContext = getApplicationContext();
                int busy = ServiceController.getBusyTextId(applicatonContext);
                String strText = getString(busy);
                NotificationManager notificationManager = (NotificationManager) applicatonContext.getSystemService(Context.
                        NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(channelId, strText,
                    NotificationManager.IMPORTANCE_MIN);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                    Notification notification = new Notification.Builder(applicatonContext, channelId).
                        setContentTitle(strText).
                        setContentText(getString(StringIds.ble_running)).
                        setAutoCancel(true).
                        setWhen(System.currentTimeMillis()).
                        setSmallIcon(DrawableIds.notify_icon).
                        setLargeIcon(BitmapFactory.decodeResource
                            (getResources(), DrawableIds.app_icon)).
                        build();

                    logDebug("startForeground!!");
                    startForeground(1, notification);
                }
            }

            // DB first: a transfer may start as soon as the connect succeeds, and it writes to
            // AppState.mainDb.
            initDb();
            boolean bOK = initBluetooth();  // Initializes a Bluetooth adapter.
            if (bOK == false) {
                logDebug("initialize()== false");
                stopSelfService();
            }
            else {
                int mode = PreferenceManager.getDefaultSharedPreferences(this).
                        getInt("BleConnectionMode", 1);
                // In mode 2 the first attempt waits for the timer's first tick after 20 s, and
                // stopping first keeps repeated start commands from stacking timers. Other modes
                // connect at once.
                if (mode == 2) {
                    logDebug("BluetoothLeService-onStartCommand-CONNECTION_MODE_HIGH");
                    stopConnectTimer(); // ConnectTimer停止処理
                    startConnectTimer(); // Connect再試行タイマースタート
                } else {
                    logDebug("BluetoothLeService-onStartCommand-CONNECTION_MODE_NORMAL");
                    connectGatt();
                }
            }
            // Log Recv Start
            if( isDispLogEnabled() )
                writeAppLog("BluetoothLeService onStartCommand(Start)");
        } catch (Exception e){
            logDebug("BluetoothLeService-onStartCommand ERR " + e.getMessage());
        }
        // The base class result (START_STICKY for current targets) lets the system restart the
        // service after killing it; the intent is not read here.
        return super.onStartCommand(intent, nFlags, startId);

    }

    @Override
    public void onDestroy() {
        logDebug("BluetoothLeService-onDestroy---------------------");
        try {
            // Teardown follows stopSelfService and also cancels the poll timer.
            stopConnectTimer(); // ConnectTimer停止処理
            if (pollTimer != null) {
                pollTimer.cancel();
            }
            // BLE接続時のGatt接続を解放
            if( gatt != null ) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
                try{
                    // After closing the link, the thread sleeps 2 s before it goes on with the
                    // flags and the broadcast.
                    Thread.sleep(2000);
                }
                catch (Exception e){}
            }
            // Clearing PrefBleNow also sets PrefDouki and re-arms the sync alarm.
            setBleNowFlag( false );
            // Log Recv Stop
            if( isDispLogEnabled() )
                writeAppLog("BluetoothLeService onDestroy(Stop)");
            super.onDestroy();
            // With a restart pending, the restart broadcast is sent and bleReceiver stays
            // registered. Otherwise the receiver is unregistered on Android 10 and later, matching
            // where onCreate registered it.
            if( restartPending ) {
                restartPending = false;
                Intent intent = new Intent("jp.co.zendenor.android.SmarteSMBGCore.BleSvcRestart");
                sendBroadcast(intent);
            }
            else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    unregisterReceiver(bleReceiver);
                }
            }
        } catch (Exception e){
            logDebug("BluetoothLeService-onDestroy ERR" + e.getMessage());
        }
    }

    /**
     * Speaks one result by playing raw clips one after another. onPreExecute builds the clip list
     * on the calling thread, and doInBackground plays it, waiting for each clip to finish before
     * starting the next.
     */
    public class SoundAlertTask extends AsyncTask<String, Integer, Long> {
        /**
         * Set true when a clip starts and false by that clip's completion listener; doInBackground
         * loops on it while the clip plays.
         */
        boolean playing;  // 音再生中フラグ
        int measCode;     // 測定値
        int highLowFlag;  // ハイローフラグ
        int alertFlag;    // 1:有
        int beepFlag;     // 1:有
        MediaPlayer mp;
        Context context;
        ArrayList<Integer> soundIds;


        /**
         * The caller passes flagLow as the alert flag and flagMid as the beep flag.
         */
        public SoundAlertTask(Context context, int measValue, int higlow, int alert, int beep) {
            this.context = context;
            measCode = measValue;
            highLowFlag = higlow;
            alertFlag = alert;
            beepFlag = beep;
        }


        /**
         * 再生する音の並びのリストをセットする
         */
        private void buildSoundList() {
            // A Hi or Lo reading is a single clip. Any other value gets, in order: the alert clip
            // if alertFlag is 1, the beep clip if beepFlag is 1, the prefix, a hundreds clip, a
            // clip for the last two digits, and the unit. For example, 135 gives prefix,
            // voice_100_more, voice_35, unit; 200 gives prefix, voice_200, unit; 85 gives prefix,
            // voice_85, unit.
            try {
                soundIds = new ArrayList<>();
                soundIds.clear();

                // 下2桁
                int lastTwoDigits = measCode % 100;

                if (highLowFlag == 2) {
                    soundIds.add(RawIds.voice_hi);
                } else if (highLowFlag == 1) {
                    soundIds.add(RawIds.voice_lo);
                } else {
                    if (alertFlag == 1) {
                        soundIds.add(RawIds.voice_alert);
                    }

                    if (beepFlag == 1) {
                        soundIds.add(RawIds.voice_beep);
                    }

                    soundIds.add(RawIds.voice_prefix);

                    // 百の位
                    switch (measCode - (measCode % 100) ){
                        // Hundreds from 100 to 900 have clips, each with a _more form used when
                        // the last two digits are not 0. Any other hundreds value, such as 0 or
                        // 1000, adds nothing here.
                        case 100:
                            if(lastTwoDigits == 0){
                                soundIds.add(RawIds.voice_100);
                            }else{
                                soundIds.add(RawIds.voice_100_more);    // 下2桁が0以外
                            }
                            break;
                        case 200:
                            if(lastTwoDigits == 0){
                                soundIds.add(RawIds.voice_200);
                            }else{
                                soundIds.add(RawIds.voice_200_more);    // 下2桁が0以外
                            }
                            break;
                        case 300:
                            if(lastTwoDigits == 0){
                                soundIds.add(RawIds.voice_300);
                            }else{
                                soundIds.add(RawIds.voice_300_more);    // 下2桁が0以外
                            }
                            break;
                        case 400:
                            if(lastTwoDigits == 0){
                                soundIds.add(RawIds.voice_400);
                            }else{
                                soundIds.add(RawIds.voice_400_more);    // 下2桁が0以外
                            }
                            break;
                        case 500:
                            if(lastTwoDigits == 0){
                                soundIds.add(RawIds.voice_500);
                            }else{
                                soundIds.add(RawIds.voice_500_more);    // 下2桁が0以外
                            }
                            break;
                        case 600:
                            if(lastTwoDigits == 0){
                                soundIds.add(RawIds.voice_600);
                            }else{
                                soundIds.add(RawIds.voice_600_more);    // 下2桁が0以外
                            }
                            break;
                        case 700:
                            if(lastTwoDigits == 0){
                                soundIds.add(RawIds.voice_700);
                            }else{
                                soundIds.add(RawIds.voice_700_more);    // 下2桁が0以外
                            }
                            break;
                        case 800:
                            if(lastTwoDigits == 0){
                                soundIds.add(RawIds.voice_800);
                            }else{
                                soundIds.add(RawIds.voice_800_more);    // 下2桁が0以外
                            }
                            break;
                        case 900:
                            if(lastTwoDigits == 0){
                                soundIds.add(RawIds.voice_900);
                            }else{
                                soundIds.add(RawIds.voice_900_more);    // 下2桁が0以外
                            }
                            break;
                    }

                    // 10の位と1の位
                    switch (lastTwoDigits) {
                        // 0 adds no clip, so 300 is spoken as the plain hundreds clip followed by
                        // the unit.
                        case 0:
                            break;
                        case 1:
                            soundIds.add(RawIds.voice_1);
                            break;
                        case 2:
                            soundIds.add(RawIds.voice_2);
                            break;
                        case 3:
                            soundIds.add(RawIds.voice_3);
                            break;
                        case 4:
                            soundIds.add(RawIds.voice_4);
                            break;
                        case 5:
                            soundIds.add(RawIds.voice_5);
                            break;
                        case 6:
                            soundIds.add(RawIds.voice_6);
                            break;
                        case 7:
                            soundIds.add(RawIds.voice_7);
                            break;
                        case 8:
                            soundIds.add(RawIds.voice_8);
                            break;
                        case 9:
                            soundIds.add(RawIds.voice_9);
                            break;
                        case 10:
                            soundIds.add(RawIds.voice_10);
                            break;
                        case 11:
                            soundIds.add(RawIds.voice_11);
                            break;
                        case 12:
                            soundIds.add(RawIds.voice_12);
                            break;
                        case 13:
                            soundIds.add(RawIds.voice_13);
                            break;
                        case 14:
                            soundIds.add(RawIds.voice_14);
                            break;
                        case 15:
                            soundIds.add(RawIds.voice_15);
                            break;
                        case 16:
                            soundIds.add(RawIds.voice_16);
                            break;
                        case 17:
                            soundIds.add(RawIds.voice_17);
                            break;
                        case 18:
                            soundIds.add(RawIds.voice_18);
                            break;
                        case 19:
                            soundIds.add(RawIds.voice_19);
                            break;
                        case 20:
                            soundIds.add(RawIds.voice_20);
                            break;
                        case 21:
                            soundIds.add(RawIds.voice_21);
                            break;
                        case 22:
                            soundIds.add(RawIds.voice_22);
                            break;
                        case 23:
                            soundIds.add(RawIds.voice_23);
                            break;
                        case 24:
                            soundIds.add(RawIds.voice_24);
                            break;
                        case 25:
                            soundIds.add(RawIds.voice_25);
                            break;
                        case 26:
                            soundIds.add(RawIds.voice_26);
                            break;
                        case 27:
                            soundIds.add(RawIds.voice_27);
                            break;
                        case 28:
                            soundIds.add(RawIds.voice_28);
                            break;
                        case 29:
                            soundIds.add(RawIds.voice_29);
                            break;
                        case 30:
                            soundIds.add(RawIds.voice_30);
                            break;
                        case 31:
                            soundIds.add(RawIds.voice_31);
                            break;
                        case 32:
                            soundIds.add(RawIds.voice_32);
                            break;
                        case 33:
                            soundIds.add(RawIds.voice_33);
                            break;
                        case 34:
                            soundIds.add(RawIds.voice_34);
                            break;
                        case 35:
                            soundIds.add(RawIds.voice_35);
                            break;
                        case 36:
                            soundIds.add(RawIds.voice_36);
                            break;
                        case 37:
                            soundIds.add(RawIds.voice_37);
                            break;
                        case 38:
                            soundIds.add(RawIds.voice_38);
                            break;
                        case 39:
                            soundIds.add(RawIds.voice_39);
                            break;
                        case 40:
                            soundIds.add(RawIds.voice_40);
                            break;
                        case 41:
                            soundIds.add(RawIds.voice_41);
                            break;
                        case 42:
                            soundIds.add(RawIds.voice_42);
                            break;
                        case 43:
                            soundIds.add(RawIds.voice_43);
                            break;
                        case 44:
                            soundIds.add(RawIds.voice_44);
                            break;
                        case 45:
                            soundIds.add(RawIds.voice_45);
                            break;
                        case 46:
                            soundIds.add(RawIds.voice_46);
                            break;
                        case 47:
                            soundIds.add(RawIds.voice_47);
                            break;
                        case 48:
                            soundIds.add(RawIds.voice_48);
                            break;
                        case 49:
                            soundIds.add(RawIds.voice_49);
                            break;
                        case 50:
                            soundIds.add(RawIds.voice_50);
                            break;
                        case 51:
                            soundIds.add(RawIds.voice_51);
                            break;
                        case 52:
                            soundIds.add(RawIds.voice_52);
                            break;
                        case 53:
                            soundIds.add(RawIds.voice_53);
                            break;
                        case 54:
                            soundIds.add(RawIds.voice_54);
                            break;
                        case 55:
                            soundIds.add(RawIds.voice_55);
                            break;
                        case 56:
                            soundIds.add(RawIds.voice_56);
                            break;
                        case 57:
                            soundIds.add(RawIds.voice_57);
                            break;
                        case 58:
                            soundIds.add(RawIds.voice_58);
                            break;
                        case 59:
                            soundIds.add(RawIds.voice_59);
                            break;
                        case 60:
                            soundIds.add(RawIds.voice_60);
                            break;
                        case 61:
                            soundIds.add(RawIds.voice_61);
                            break;
                        case 62:
                            soundIds.add(RawIds.voice_62);
                            break;
                        case 63:
                            soundIds.add(RawIds.voice_63);
                            break;
                        case 64:
                            soundIds.add(RawIds.voice_64);
                            break;
                        case 65:
                            soundIds.add(RawIds.voice_65);
                            break;
                        case 66:
                            soundIds.add(RawIds.voice_66);
                            break;
                        case 67:
                            soundIds.add(RawIds.voice_67);
                            break;
                        case 68:
                            soundIds.add(RawIds.voice_68);
                            break;
                        case 69:
                            soundIds.add(RawIds.voice_69);
                            break;
                        case 70:
                            soundIds.add(RawIds.voice_70);
                            break;
                        case 71:
                            soundIds.add(RawIds.voice_71);
                            break;
                        case 72:
                            soundIds.add(RawIds.voice_72);
                            break;
                        case 73:
                            soundIds.add(RawIds.voice_73);
                            break;
                        case 74:
                            soundIds.add(RawIds.voice_74);
                            break;
                        case 75:
                            soundIds.add(RawIds.voice_75);
                            break;
                        case 76:
                            soundIds.add(RawIds.voice_76);
                            break;
                        case 77:
                            soundIds.add(RawIds.voice_77);
                            break;
                        case 78:
                            soundIds.add(RawIds.voice_78);
                            break;
                        case 79:
                            soundIds.add(RawIds.voice_79);
                            break;
                        case 80:
                            soundIds.add(RawIds.voice_80);
                            break;
                        case 81:
                            soundIds.add(RawIds.voice_81);
                            break;
                        case 82:
                            soundIds.add(RawIds.voice_82);
                            break;
                        case 83:
                            soundIds.add(RawIds.voice_83);
                            break;
                        case 84:
                            soundIds.add(RawIds.voice_84);
                            break;
                        case 85:
                            soundIds.add(RawIds.voice_85);
                            break;
                        case 86:
                            soundIds.add(RawIds.voice_86);
                            break;
                        case 87:
                            soundIds.add(RawIds.voice_87);
                            break;
                        case 88:
                            soundIds.add(RawIds.voice_88);
                            break;
                        case 89:
                            soundIds.add(RawIds.voice_89);
                            break;
                        case 90:
                            soundIds.add(RawIds.voice_90);
                            break;
                        case 91:
                            soundIds.add(RawIds.voice_91);
                            break;
                        case 92:
                            soundIds.add(RawIds.voice_92);
                            break;
                        case 93:
                            soundIds.add(RawIds.voice_93);
                            break;
                        case 94:
                            soundIds.add(RawIds.voice_94);
                            break;
                        case 95:
                            soundIds.add(RawIds.voice_95);
                            break;
                        case 96:
                            soundIds.add(RawIds.voice_96);
                            break;
                        case 97:
                            soundIds.add(RawIds.voice_97);
                            break;
                        case 98:
                            soundIds.add(RawIds.voice_98);
                            break;
                        case 99:
                            soundIds.add(RawIds.voice_99);
                            break;
                    }

                    // 単位を添付
                    soundIds.add(RawIds.voice_unit);
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected Long doInBackground(String... params) {
            try {
                // Nothing is played when the ringer is set to vibrate or silent.
                AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // マナー設定が「バイブ」および「サイレント」の場合は読み上げを行わない
                int ringerMode = manager.getRingerMode();
                if (ringerMode != AudioManager.RINGER_MODE_VIBRATE && ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    for (int i = 0; i < soundIds.size(); i++) {

                        // MediaPlayer.create returns null when the clip cannot be loaded; the next
                        // call then throws, and the catch ends playback of the remaining clips.
                        mp = MediaPlayer.create(context, soundIds.get(i));
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        playing = true;
                        mp.start();
                        // The completion listener releases the player and clears playing. The loop
                        // below spins until then, or until the task is cancelled, and a cancel
                        // also ends the whole sequence.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                                mp.reset();
                                mp.release();
                                playing = false;
                            }
                        });

                        while (playing == true) {
                            if (isCancelled()) {
                                break;
                            }
                        }

                        if (isCancelled()) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                logDebug("BluetoothLeService-BluetoothGattCallback-doInBackground" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the thread that called execute, before doInBackground reads the list.
            buildSoundList();
        }

        @Override
        protected void onCancelled(Long result) {
            super.onCancelled(result);
        }
    }

    /**
     * Uploads the device, app and meter identity on its own thread and reports the outcome to
     * resultHandler.
     */
    public class BleLogSender implements Runnable {
        private Context logContext;
        private Thread sendThread;

        /**
         * Each call starts a new thread; nothing keeps track of it or waits for it.
         */
        private void startSending(Context context) {
            logContext = context;
            sendThread = new Thread(this);
            sendThread.start();
        }

        @Override
        public void run() {
            try {
                String deviceInfo;
                String appliInfo;
                String deviceId;
                String serialNo;

                // deviceInfo is the word Android plus manufacturer, product and model; appliInfo
                // is the OS release plus the app version name.
                deviceInfo = "Android " + Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL;
                appliInfo = "OS ver:" + Build.VERSION.RELEASE + " Android ver:" + AppState.getAppVersionName(logContext);
                // Read from the service fields that the final phase set just before starting this
                // upload.
                deviceId = BluetoothLeService.this.deviceId;
                serialNo = BluetoothLeService.this.serialNo;

                // Sets the shared AppState.urlPrefix to cloudPrefix before the target is chosen.
                AppState.urlPrefix = AppConstants.cloudPrefix;
                boolean isOnline = false;
                HttpPostSender sender = null;

                // The target depends on connectivity: the offline target also includes the URL
                // prefix (AppState.urlPrefix).
                isOnline = ConnectivityChecker.isConnected(logContext);
                if (isOnline == true)
                    sender = new HttpPostSender(true,  AppConstants.urlScheme + AppConstants.bleLogUrl);
                else
                    sender = new HttpPostSender(true,  AppConstants.urlScheme + AppState.urlPrefix + AppConstants.bleLogUrl);
                // The four values go out as named parameters: DEVICE_INFO, APPLI_INFO, DEVICE_ID
                // and SERIAL_NO.
                sender.addParam("DEVICE_INFO", deviceInfo);
                sender.addParam("APPLI_INFO", appliInfo);
                sender.addParam("DEVICE_ID", deviceId);
                sender.addParam("SERIAL_NO", serialNo);

                // リクエスト送信
                boolean result = sender.send();

                // The outcome reaches the service's thread as message 0 or -1.
                if (result) {
                    resultHandler.sendEmptyMessage(0);
                } else {
                    resultHandler.sendEmptyMessage(-1);
                }

            } catch (Exception e) {
                // An exception counts as a failed upload.
                logDebug("BluetoothLeService-SendBLELogExec Run ERR" + e.getMessage());
                resultHandler.sendEmptyMessage(-1);
            }
        }
    }

}
