/*
 * Runs as an Android service that receives measurements from blood pressure monitors and body
 * composition scales over Bluetooth SPP and stores them. onStartCommand checks the adapter, opens
 * the shared AppState databases and starts a BluetoothSppService that reports back through the
 * handler field. The handler keeps the device name and picks a device mode on connection. It then
 * appends each received chunk to that mode's buffer and acts when the buffered length equals a
 * known frame size. Short command words get a time-sync reply or change power flags. Full records
 * are parsed, inserted into AppState.mainDb and announced in a notification, after which a "PWA2"
 * or "PWA4" reply is written.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.blcon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import app.db.BloodPressureRecord;
import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.SubOpenHelper;
import app.db.WeightRecord;

import device.meter.BluetoothSppService;
import device.meter.ReadingRecord;
import device.meter.ScaleRecord;
import device.meter.TimeSyncFrame;

import java.util.Arrays;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * Bluetooth SPPで機器からデータを受信するサービス
 */
public class BluetoothSPP extends Service {
    //接続機器タイプ
    //1:血圧計(851PBT)
    //2:体組成計(411PBT)
    //-1:その他
    private int deviceMode;
    /**
     * Set true when a connection's device name contains "851PBT" and set false when the monitor
     * sends "PWC1". It selects the reply after a blood pressure record: "PWA2" when true and
     * "PWA4" otherwise.
     */
    private boolean isBloodPressureDevice;
    /**
     * Set true on connecting to a device whose name contains "411PBT" and cleared when the scale
     * sends "PWC1". It is consulted only when bcaPowerOn is false.
     */
    private boolean isBodyCompositionDevice;
    /**
     * Set true by a "PWRQPI" frame and false by "PWCAPI" or by a 157-byte record. While true,
     * handleBcaData replies "PWA4".
     */
    private boolean bcaPowerOn;

    //受信バッファ
    private byte[] bpBuffer = new byte[10000];
    /**
     * Counts the valid bytes at the start of bpBuffer and is reset on connection and after each
     * recognised frame. A chunk that would run past the 10000-byte array makes System.arraycopy
     * throw, which the handler's catch logs, leaving the count unchanged.
     */
    private int bpBufferLength = 0;
    private byte[] bcaBuffer = new byte[10000];
    /**
     * Plays the same role as bpBufferLength for the body composition buffer.
     */
    private int bcaBufferLength = 0;

    /**
     * Kept from onCreate, where it registers the measurement channel; the notification code
     * fetches its own manager instead.
     */
    private NotificationManager mNotificationManager;

    // 接続したデバイスの名前を保持します
    private String connectedDeviceName = null;
    // ローカルのBluetoothアダプタ
    private BluetoothAdapter bluetoothAdapter = null;
    // 生成したBluetooth通信をするオブジェクト
    private BluetoothSppService chatService = null;

    //データベースを初期化する
    private void initDatabases() {
        // Any exception is logged and swallowed, leaving whichever AppState fields were assigned
        // before it. The record handlers later insert into AppState.mainDb either way.
        log("DBInit");
        try {
            // Databases that are still open are reused rather than opened again.
            if (AppState.isDataAvailable()) {
                return;
            }
            //メタデータ
            AppState.metaHelper =
                    new MetaSettingHelper(
                            getApplicationContext(),
                            "db_DiabetesSmartTool_meta",
                            7);

            // The meta database is opened before MetaSetting is loaded. Device ID 2 puts the main
            // database under AppState.dataDirPath plus "/"; any other ID uses no folder.
            AppState.metaDb = AppState.metaHelper.getWritableDatabase();
            AppState.dataDirPath = AppState.getSdDbDir(getPackageName());

            MetaSetting meta = new MetaSetting();
            meta.loadFromDb();
            String folderName = "";
            if(meta.getDeviceId() == 2) {
                folderName = AppState.dataDirPath + "/";
            }

            AppState.subHelper = new SubOpenHelper(
                    getApplicationContext(),
                    "db_DiabetesSmartTool",
                    51,
                     folderName
            );
            AppState.mainDb = AppState.subHelper.getWritableDatabase();

            // appContext and the package name are filled in only when no earlier code has set
            // appContext, so existing values are kept.
            if (AppState.appContext == null) {
                AppState.appContext = getApplicationContext();
                AppConstants.packageName = AppState.appContext.getPackageName();
            }
        }catch (Exception e){
            BluetoothSPP.log("DBInit_err"+e.getMessage());
        }
    }

    //本体に設定パケットを返す
    private void sendConfigurationPacket() {
        // Called when a device sends "PWRQCF". It writes the bytes of a TimeSyncFrame built from
        // this service to the open connection and logs any failure, for example when chatService
        // is null.
        log("SendConfigurationPacket");
        try {
            TimeSyncFrame timeSyncFrame = new TimeSyncFrame(this);
            chatService.write(timeSyncFrame.frame);
        }catch (Exception e){
            BluetoothSPP.log("SendConfigurationPacket_ERR"+e.getMessage());
        }
    }

    //BCA用データを処理する
    private void handleBcaData() {
        // Extracts the 144-byte scale record from bcaBuffer and, when the weight is positive,
        // stores a weight entry and posts a notification. It then writes a reply to the scale
        // whether or not a weight was stored.
        log("SetBCA");
        try {
            byte[] tempArray = new byte[144];
            // A 157-byte buffer carries 6 leading bytes before the record, so bytes 6 to 149 are
            // used. For 144 or 151 bytes the first 144 are taken, and with 151 the last 7 are
            // ignored.
            if(bcaBufferLength == 157) {
                System.arraycopy(bcaBuffer, 6, tempArray, 0, 144);
            }else{
                System.arraycopy(bcaBuffer, 0, tempArray, 0, 144);
            }

            //パースする
            ScaleRecord record = new ScaleRecord();
            //メインデータのパース
            record.parse(tempArray);

            // A record with zero or negative weight is neither stored nor announced.
            if (record.weight > 0) {
                WeightRecord weightRecord = new WeightRecord();
                weightRecord.setYear(record.year);
                weightRecord.setMonth(record.month);
                weightRecord.setDay(record.day);
                weightRecord.setHour(record.hour);
                weightRecord.setMinute(record.minute);

                if(record.isKilograms) {
                    weightRecord.setWeight(String.valueOf(record.weight));
                }else{
                    weightRecord.setWeightFromPounds(String.valueOf(record.weight));
                }

                weightRecord.setDalvarenSend(0);
                weightRecord.setSubId(0);
                weightRecord.setDeleteFlg(0);

                weightRecord.setSyncEntDatetime(AppState.currentTimestamp());
                weightRecord.setSyncKeyDatetime(AppState.currentTimestamp());

                // Zero or negative body fat is stored as an empty string rather than a number.
                if(record.fatPercent <= 0){
                    weightRecord.setBodyFat("");
                }else{
                    weightRecord.setBodyFat(String.valueOf(record.fatPercent));
                }

                weightRecord.setSourceName("A&D");

                //タグ
                weightRecord.setSourceDeviceName(record.deviceModel);
                weightRecord.setSourceDeviceSerial(record.deviceId);

                //SQLに登録
                weightRecord.insertWeightRecord(AppState.mainDb);

                log("データベースに保存" + record.year + "/" + record.month + "/" + record.day + " " + record.hour + ":" + record.minute);
                log("データベースに保存" + record.weight);

                log("通知バー表示");
                String title = getApplicationContext().getResources().getString(StringIds.measurementNotificationTitle);
                String weightDescription = "";
                // Weight unit setting 0 labels the value with the primary unit string and any
                // other value with the secondary one. In both cases the body fat text and its unit
                // are appended only when getBodyFatFormatted is non-empty.
                if (AppState.getWeightUnitKbn() == 0) {
                    weightDescription = weightRecord.getDateString() + " " + String.format("%02d:%02d", record.hour, record.minute) + " "
                            + weightRecord.getWeightText() + getApplicationContext().getResources().getString(StringIds.weightUnitPrimary) + " "
                            + ((weightRecord.getBodyFatFormatted().length() != 0) ? (weightRecord.getBodyFatFormatted() + getApplicationContext().getResources().getString(StringIds.bodyFatUnit)) : "");
                } else {
                    weightDescription = weightRecord.getDateString() + " " + String.format("%02d:%02d", record.hour, record.minute) + " "
                            + weightRecord.getWeightText() + getApplicationContext().getResources().getString(StringIds.weightUnitSecondary) + " "
                            + ((weightRecord.getBodyFatFormatted().length() != 0) ? (weightRecord.getBodyFatFormatted() + getApplicationContext().getResources().getString(StringIds.bodyFatUnit)) : "");

                }

                int iconID = DrawableIds.notificationLargeIcon;

                Context context = getApplicationContext();

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                builder.setSmallIcon(DrawableIds.notificationSmallIcon);
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), iconID));
                builder.setContentTitle(title);
                builder.setContentText(weightDescription);
                builder.setTicker(weightDescription);
                //通知時間
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);

                //Android8.0以降、通知チャンネルに参加する
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel with this ID is created in onCreate with low importance.
                    builder.setChannelId("Notification_chID_Bluetooth");
                }

                NotificationManager notificationManager =
                        (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                // Both record handlers post with ID 201, so each new measurement replaces the
                // previous measurement notification instead of adding another.
                notificationManager.notify(201, builder.build());
            }

            // With bcaPowerOn set, the scale gets "PWA4". Otherwise it gets "PWA2" while
            // isBodyCompositionDevice is true, and "PWA4" after a "PWC1" has cleared it. The reply
            // is written even when no weight was stored.
            if (bcaPowerOn == true) {
                chatService.write("PWA4".getBytes("US-ASCII"));
            } else {
                if (isBodyCompositionDevice == true) {
                    chatService.write("PWA2".getBytes("US-ASCII"));
                } else {
                    chatService.write("PWA4".getBytes("US-ASCII"));
                }
            }
        }catch (Exception e){
            BluetoothSPP.log("SetBCA_err"+e.getMessage());
            e.getMessage();
        }
    }

    //血圧計のデータを処理する
    private void handleBloodPressureData() {
        // Parses the 70-byte monitor record from bpBuffer and stores and announces it only when
        // both pressure values are positive, then writes a reply to the monitor.
        log("SetBloodPressureData");
        try {
            byte[] tempArray = new byte[70];
            System.arraycopy(bpBuffer, 0, tempArray, 0, 70);

            //パースする
            ReadingRecord record = new ReadingRecord();
            //メインデータのパース
            record.parse(tempArray);

            // totalValue becomes the upper value (BloodH), baseValue the lower (BloodL) and
            // lastValue the pulse. A record with either pressure at zero or below is skipped but
            // still answered.
            if (record.baseValue > 0) {
                if (record.totalValue > 0) {
                    BloodPressureRecord bloodPressureRecord = new BloodPressureRecord();
                    bloodPressureRecord.setYear(record.year);
                    bloodPressureRecord.setMonth(record.month);
                    bloodPressureRecord.setDay(record.day);
                    bloodPressureRecord.setHour(record.hour);
                    bloodPressureRecord.setMinute(record.minute);

                    bloodPressureRecord.setBloodH(record.totalValue);
                    bloodPressureRecord.setBloodL(record.baseValue);
                    bloodPressureRecord.setPulse(record.lastValue);

                    // Hour 11 gives entry type 1 and hour 12 gives 2, so noon falls on the
                    // afternoon side.
                    if (record.hour < 12) {
                        //am測定
                        bloodPressureRecord.setEntryKbn(1);
                    } else {
                        //pm測定
                        bloodPressureRecord.setEntryKbn(2);
                    }
                    //memo
                    bloodPressureRecord.setMemo("");

                    bloodPressureRecord.setDalvarenSend(0);
                    bloodPressureRecord.setSubId(0);
                    bloodPressureRecord.setDeleteFlg(0);
                    bloodPressureRecord.setManualFlg(0);

                    bloodPressureRecord.setSyncEntDatetime(AppState.currentTimestamp());
                    bloodPressureRecord.setSyncKeyDatetime(AppState.currentTimestamp());

                    bloodPressureRecord.setSourceName("A&D");

                    //タグ
                    bloodPressureRecord.setSourceDeviceName(record.deviceModel);
                    bloodPressureRecord.setSourceDeviceSerial(record.deviceId);

                    //SQLに登録
                    bloodPressureRecord.insert(AppState.mainDb);

                    //通知バー
                    log("通知バー表示");
                    String title = getApplicationContext().getResources().getString(StringIds.measurementNotificationTitle);
                    // The text reads date, time, the pressure label with upper/lower values, then
                    // the pulse label and value, separated by full-width spaces.
                    String bpDescription = bloodPressureRecord.getDateLabel() + " " + bloodPressureRecord.getTimeLabel() + "　" +
                            getApplicationContext().getResources().getString(StringIds.bloodPressureLabel) + getApplicationContext().getResources().getString(StringIds.labelSeparator) +
                            String.valueOf(bloodPressureRecord.getBloodH()) + "/" + String.valueOf(bloodPressureRecord.getBloodL()) + "　" +
                            getApplicationContext().getResources().getString(StringIds.pulseLabel) +
                            getApplicationContext().getResources().getString(StringIds.labelSeparator) +
                            String.valueOf(bloodPressureRecord.getPulse()) + " ";

                    int iconID = DrawableIds.notificationLargeIcon;

                    log(bpDescription);

                    Context context = getApplicationContext();

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                    builder.setSmallIcon(DrawableIds.notificationSmallIcon);
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), iconID));
                    builder.setContentTitle(title);
                    builder.setContentText(bpDescription);
                    builder.setTicker(bpDescription);
                    //通知時間
                    builder.setWhen(System.currentTimeMillis());
                    builder.setAutoCancel(true);

                    //Android8.0以降、通知チャンネルに参加する
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId("Notification_chID_Bluetooth");
                    }

                    NotificationManager notificationManager =
                            (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(201, builder.build());
                }
            }

            // A "PWC1" received earlier on this connection switches this reply from "PWA2" to
            // "PWA4".
            if (isBloodPressureDevice == true) {
                chatService.write("PWA2".getBytes("US-ASCII"));
                log("PWA2");
            } else {
                chatService.write("PWA4".getBytes("US-ASCII"));
                log("PWA4");
            }
        }catch (Exception e){
            BluetoothSPP.log("SetBloodPressureData"+e.getMessage());
        }
    }

    //自分を終了する
    private void stopSelfService(){
        // Requests the service's own stop and logs any exception instead of propagating it, so
        // callers in onCreate and onStartCommand continue to their return.
        log("StopSelfService()");
        try {
            stopSelf();
        }catch (Exception e){
            BluetoothSPP.log("StopSelfService_err"+e.getMessage());
        }
    }


    // 通信サービスからのメッセージを処理する
    private final Handler handler = new Handler() {
        // Unlisted message codes and unlisted arg1 values pass through without effect. Any
        // exception, such as the NullPointerException from a connection made before a device name
        // arrived, is logged and the message is dropped.
        @Override
        public void handleMessage(Message msg) {
            try {
                BluetoothSPP.log("handleMessage_" + msg);
                switch (msg.what) {
                    // 状態変化
                    case 1:
                        BluetoothSPP.log("MESSAGE_STATE_CHANGE" + msg.arg1);
                        switch (msg.arg1) {
                            // 接続完了
                            case 3:
                                BluetoothSPP.log("STATE_CONNECTED");

                                // Both lengths are cleared on every connection so bytes left from
                                // an earlier session cannot prefix new frames.
                                bpBufferLength = 0;
                                bcaBufferLength = 0;

                                // The device name (message 4) must arrive before this state. A
                                // null name throws here and the mode from the last connection
                                // stays. indexOf must exceed 0, so the model string has to follow
                                // at least one character: "X851PBT" gives 1 and matches, while a
                                // name starting with "851PBT" gives 0 and falls through.
                                if (connectedDeviceName.indexOf("851PBT") > 0) {
                                    isBloodPressureDevice = true;
                                    deviceMode = 1;
                                } else if (connectedDeviceName.indexOf("411PBT") > 0) {
                                    isBodyCompositionDevice = true;
                                    deviceMode = 2;
                                } else {
                                    // Mode -1 makes the read branch ignore all incoming bytes.
                                    deviceMode = -1;
                                }
                                break;
                        }
                        break;
                    // 送信
                    case 3:
                        BluetoothSPP.log("MESSAGE_WRITE");
                        byte[] writeBuf = (byte[]) msg.obj;
                        String writeMessage = new String(writeBuf);
                        break;
                    // 受信
                    case 2:
                        BluetoothSPP.log("MESSAGE_READ");
                        byte[] readBuf = (byte[]) msg.obj;

                        // Each chunk of arg1 bytes is appended to the current mode's buffer. With
                        // mode -1, or 0 before any connection, the bytes are dropped.
                        if (deviceMode == 1) {
                            //bpModeの場合
                            System.arraycopy(readBuf, 0, bpBuffer, bpBufferLength, msg.arg1);
                            bpBufferLength = bpBufferLength + msg.arg1;

                            BluetoothSPP.log("CONNECT_MODE_BLOOD_PRESSURE" + bpBuffer);

                            // Frames are recognised only by the exact total length after
                            // appending, not by content. Four 1-byte chunks reach 4 and are
                            // checked. A 3-byte buffer that receives 4 more bytes jumps to 7,
                            // skips both short cases and keeps growing until it happens to hit 70.
                            switch (bpBufferLength) {
                                //PWC0 または PWC1
                                case 4:
                                    // Four bytes equal to "PWC0" just clear the buffer, and "PWC1"
                                    // also clears isBloodPressureDevice. Any other four bytes stay
                                    // buffered, and later bytes are appended after them.
                                    try {
                                        BluetoothSPP.log("BloodPressure.PWC_LENGTH");
                                        byte[] pwcArray = new byte[4];
                                        System.arraycopy(bpBuffer, 0, pwcArray, 0, 4);

                                        if (Arrays.equals("PWC0".getBytes("US-ASCII"), pwcArray)) {
                                            bpBufferLength = 0;
                                        }

                                        if (Arrays.equals("PWC1".getBytes("US-ASCII"), pwcArray)) {
                                            isBloodPressureDevice = false;
                                            bpBufferLength = 0;
                                        }
                                    }catch (Exception e){
                                        BluetoothSPP.log("handleMessage_err_PWC_LENGTH"+e.getMessage());
                                    }

                                    break;
                                //PWRQCF
                                case 6:
                                    // Six bytes equal to "PWRQCF" trigger the time-sync reply
                                    // before the buffer is cleared. Other six-byte contents stay
                                    // buffered.
                                    BluetoothSPP.log("BloodPressure.PWRQCF_LENGTH" + msg);
                                    try {
                                        byte[] pwrcfArray = new byte[6];
                                        System.arraycopy(bpBuffer, 0, pwrcfArray, 0, 6);

                                        if (Arrays.equals("PWRQCF".getBytes("US-ASCII"), pwrcfArray)) {
                                            sendConfigurationPacket();
                                            bpBufferLength = 0;
                                        }
                                    }catch (Exception e){
                                        BluetoothSPP.log("handleMessage_err_PWRQCF_LENGTH"+e.getMessage());
                                    }
                                    break;
                                case 70:
                                    // A full 70-byte record is handled, and the buffer is cleared
                                    // whether or not handling succeeded, because
                                    // handleBloodPressureData catches its own exceptions.
                                    BluetoothSPP.log("BloodPressure.DATA_LENGTH" + msg);
                                    handleBloodPressureData();
                                    bpBufferLength = 0;
                                    break;
                                default:
                                    break;
                            }
                        } else if (deviceMode == 2) {
                            //bcaModeの場合
                            System.arraycopy(readBuf, 0, bcaBuffer, bcaBufferLength, msg.arg1);
                            bcaBufferLength = bcaBufferLength + msg.arg1;

                            // Uses the same length-based dispatch as the monitor branch, with
                            // sizes 4, 6, 9, 144, 151 and 157.
                            switch (bcaBufferLength) {
                                //PWC0 または PWC1
                                case 4:
                                    // Same PWC0/PWC1 handling as the monitor branch, except that
                                    // PWC1 clears isBodyCompositionDevice.
                                    try {
                                        byte[] pwcArray = new byte[4];
                                        System.arraycopy(bcaBuffer, 0, pwcArray, 0, 4);

                                        if (Arrays.equals("PWC0".getBytes("US-ASCII"), pwcArray)) {
                                            bcaBufferLength = 0;
                                        }

                                        if (Arrays.equals("PWC1".getBytes("US-ASCII"), pwcArray)) {
                                            isBodyCompositionDevice = false;
                                            bcaBufferLength = 0;
                                        }
                                    }catch (Exception e){
                                        BluetoothSPP.log("handleMessage_err_PWC_LENGTH"+e.getMessage());
                                    }

                                    break;
                                //PWCAPI または PWRQCF
                                case 6:
                                    // "PWCAPI" clears bcaPowerOn and "PWRQCF" triggers the
                                    // time-sync reply. Both clear the buffer, while other six-byte
                                    // contents remain.
                                    BluetoothSPP.log("BodyCompositionAnalyzer.PWCAPI_LENGTH");

                                    try {
                                        byte[] pwcapiArray = new byte[6];
                                        System.arraycopy(bcaBuffer, 0, pwcapiArray, 0, 6);

                                        if (Arrays.equals("PWCAPI".getBytes("US-ASCII"), pwcapiArray)) {
                                            bcaPowerOn = false;
                                            bcaBufferLength = 0;
                                        } else if (Arrays.equals("PWRQCF".getBytes("US-ASCII"), pwcapiArray)) {
                                            sendConfigurationPacket();
                                            bcaBufferLength = 0;
                                        }
                                    }catch (Exception e){
                                        BluetoothSPP.log("handleMessage_err_PWCAPI_LENGTH"+e.getMessage());
                                    }

                                    break;
                                //PWRQPIが帰ってきた
                                case 9:
                                    // Only the first 6 of the 9 bytes are compared with "PWRQPI",
                                    // and the last 3 are not checked. A match sets bcaPowerOn,
                                    // which makes the next record's reply "PWA4".
                                    BluetoothSPP.log("BloodPressure.PWRQPI_LENGTH");
                                    try {
                                        byte[] pwcapiArray = new byte[6];
                                        System.arraycopy(bcaBuffer, 0, pwcapiArray, 0, 6);

                                        if (Arrays.equals("PWRQPI".getBytes("US-ASCII"), pwcapiArray)) {
                                            bcaPowerOn = true;
                                            bcaBufferLength = 0;
                                        }
                                    }catch (Exception e){
                                        BluetoothSPP.log("handleMessage_err_PWRQPI_LENGTH"+e.getMessage());
                                    }

                                    break;
                                //データ長
                                case 144:
                                    // 144 and 151 bytes are handled alike, both taking the record
                                    // from offset 0.
                                    handleBcaData();
                                    bcaBufferLength = 0;
                                    break;
                                case 151:
                                    handleBcaData();
                                    bcaBufferLength = 0;
                                    break;
                                //先頭6バイトを読み飛ばすデータ
                                case 157:
                                    // bcaPowerOn is cleared before handling, so this record's
                                    // reply follows isBodyCompositionDevice. The case then runs
                                    // into default, which only breaks.
                                    bcaPowerOn = false;
                                    handleBcaData();
                                    bcaBufferLength = 0;
                                default:
                                    break;
                            }
                        }
                        break;
                    // デバイス名
                    case 4:
                        // 接続されたデバイス名を保持します
                        String s = "mConnectedDeviceName" + msg.getData().getString("device_name");
                        // The name stays in the field across connections and is read when the next
                        // connected state arrives.
                        connectedDeviceName = msg.getData().getString("device_name");
                        BluetoothSPP.log(s);
                        break;
                }
            }catch(Exception e){
                BluetoothSPP.log("handleMessage_err"+e.getMessage());
            }
        }
    };

    //ロギング
    public static void log(String message) {
    }

    /**
     * The handler is passed in so the connection's state, read and name messages reach
     * handleMessage on this service. If construction fails, chatService stays null and
     * onStartCommand skips starting it.
     */
    private void setupChat() {
        try {
            log("setupChat()");
            chatService = new BluetoothSppService(this, handler);
        } catch (Exception e) {
            log("setupChat err " + e.getMessage());
            e.getMessage();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is used only through start
        // commands.
        log("onBind");
        return null;
    }

    @Override
    public void onCreate(){
        log("BluetoothSPP onCreate");
        super.onCreate();

        //通知マネージャーを取得する
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The low-importance channel registered here is the one that measurement notifications
        // post to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "Notification_chID_Bluetooth",
                    getResources().getString(StringIds.bluetoothChannelName), NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only 2, which is also the default when the key is missing, stops the service here; any
        // other value goes on to fetch the adapter. When stopping, bluetoothAdapter stays null, so
        // a following onStartCommand stops again and returns START_NOT_STICKY.
        int blconService = preferences.getInt("BlconService",2);
        if(blconService == 2) {
            log("StopSelfService");
            stopSelfService();
        }else {
            //Bluetooth adapter初期化
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the SPP connection only if setupChat created one.
        log("onDestroy");
        // SPPサービス終了
        if (chatService != null) chatService.stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android 8.0 and later, the service first goes to the foreground with ID 1 on a
        // minimum-importance channel, before any of the Bluetooth checks that may stop it.
        log("BluetoothSPP onStartCommand()");

        try {
            // バックグランドで実行していることをユーザーに理解させるために
            // 一時ステータスバーを表示する

            // Android8.0以降の場合
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Context context = getApplicationContext();

                NotificationManager notificationManager =
                        (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationChannel notificationChannel = new NotificationChannel(
                        "Notification_chID_background",
                        getResources().getString(StringIds.backgroundChannelName), NotificationManager.IMPORTANCE_MIN);
                //通知設定
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);

                    Notification.Builder builder;

                    String DM_CP_APP_NAME = getResources().getString(StringIds.appName);
                    builder = new Notification.Builder(context, "Notification_chID_background");

                    builder.setContentTitle(String.format(getResources().getString(StringIds.backgroundNotificationTitle), DM_CP_APP_NAME));
                    builder.setContentText(getString(StringIds.backgroundNotificationText));
                    builder.setAutoCancel(true);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setSmallIcon(DrawableIds.notificationSmallIcon);
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.notificationLargeIcon));

                    Notification notification = builder.build();
                    startForeground(1, notification);
                }
            }

            // A null adapter means the device has no Bluetooth or onCreate stopped on the
            // preference. Either way the service stops and asks not to be recreated.
            if (bluetoothAdapter == null) {
                log("StopSelfService_null_START_NOT_STICKY");
                stopSelfService();
                return START_NOT_STICKY;
            }

            // With Bluetooth off there is nothing to listen on, so the service stops the same way.
            // BlconReceiver likewise stops it when the adapter later turns off.
            if(!bluetoothAdapter.isEnabled()){
                log("StopSelfService_START_NOT_STICKY");
                stopSelfService();
                return START_NOT_STICKY;
            }else{
                // Databases are opened before the SPP service starts so that AppState.mainDb is
                // ready when the first record arrives.
                initDatabases();

                //インスタンスを作っていなかったら作る
                if (chatService == null) {
                    setupChat();
                }

                if(chatService != null) {
                    log("mChatService.getState() :" + chatService.getState());
                    // start() is called only when getState() returns 0, so a repeated start
                    // command leaves an existing session as it is.
                    if (chatService.getState() == 0) {
                        log("mChatService.start()");
                        chatService.start();
                    }
                }
            }
        }catch (Exception e){
            log("onStartCommand_err"+e.getMessage());
        }

        // The base Service result is returned, START_STICKY on current API levels, so the system
        // may recreate the service after killing it.
        return super.onStartCommand(intent,flags,startId);
    }
}
