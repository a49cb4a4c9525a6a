/*
 * Receives the BLE service's local broadcasts and turns each action into a call on one
 * SdkCallback. For every notified characteristic value it decodes the bytes according to the SDK
 * type stored in SdkSettings. Type 1 and type 2 use data[2] as the command, type 3 uses data[0],
 * and types 4 and 5 use a 16-bit little-endian command in bytes 6 and 7. Several parser singletons
 * gather fragments across broadcasts and emit text only on a closing packet, so packet order
 * matters. The type-3 path also queues follow-up commands on the shared BleSendQueue, using the
 * context saved from the latest broadcast.
 */
package app.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsavia.blemidautumn.bluetooth.impl.BleService;

import device.protocol.ActivityRecordParser;
import device.protocol.ActivityData;
import device.protocol.ChargeInfo;
import device.protocol.DetailFrame;
import device.protocol.DeviceVersion;
import device.protocol.ExtendedInfo;
import device.protocol.HeartRateData;
import device.protocol.HistoryParser;
import device.protocol.LocationBuffer;
import device.protocol.ObservationFrame;
import device.protocol.ResponseBuilder;
import device.protocol.StatusPacket;
import device.protocol.SportSummaryParser;
import device.protocol.SummaryFrame;
import device.protocol.TotalInfo;
import device.protocol.BasicInfoParser;
import device.protocol.ByteValueParser;
import device.protocol.CommandPacket;
import device.protocol.ConfigParser;
import device.protocol.DataListParser;
import device.protocol.DateInfo;
import device.protocol.DeviceInfo3;
import device.protocol.DeviceSetting;
import device.protocol.DeviceStatusParser;
import device.protocol.FrameParser;
import device.protocol.IntArrayPacketParser;
import device.protocol.ModeDescriber;
import device.protocol.MultiRecordParser;
import device.protocol.PacketAssembler;
import device.protocol.PlatformType;
import device.protocol.RawValue;
import device.protocol.ReadingFrame;
import device.protocol.ResultParser;
import device.protocol.SingleValueParser;
import device.protocol.SportModeUpdateInfo;
import device.protocol.TimeInfo;
import device.protocol.TimeSlotListParser;
import device.protocol.Timestamp;

import app.base.DeviceCommands;
import app.base.PacketDecoder;
import decode.DecodeBuffer;
import decode.ExtendedDecoder;
import app.decode.RecordDecoder;

import record.ParserState;
import p0.RecordParser;
import record.ResultRecord;
import reply.ReplyParser;
import value.ValueFormatter;
import value.ValueParser;
import header.HeaderFormatter;
import header.HeaderParser;
import signal.SignalParser;
import app.log.Logger;
import util.ByteCodec;
import util.Checksum;
import util.IntArrayText;
import queue.BleSendQueue;
import queue.SendTask;
import scan.DeviceScanResult;

import java.util.Arrays;

/**
 * A single receiver instance is kept per process. After construction it is driven entirely by
 * onReceive, which reports results through the callback captured when the instance was first
 * created.
 */
public class BleEventReceiver extends BroadcastReceiver {

   /**
    * Set by the first getInstance call. Later calls return this object unchanged.
    */
   private static BleEventReceiver instance;
   /**
    * Only read in the type-3 case 15 branch, where it is appended to a log line. Nothing in this
    * class assigns it, so it keeps the default false.
    */
   private static boolean logEnabled;
   /**
    * Time in milliseconds of the last status query sent from the type-3 case 1 branch. It starts
    * at 0, so the first qualifying packet always passes the 5-second gap check.
    */
   private long lastDataTime;
    /**
     * The constructor does not set this field; it is overwritten at the start of every onReceive.
     * checkQueue, the queue tasks and the SdkSettings lookups therefore use the context of the
     * latest broadcast.
     */
    protected Context context;
    /**
     * Bound to the main looper. In this class it is used only to remove the three queue tasks in
     * the type-3 case 1 branch.
     */
    public android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());


    /**
     * Creates the receiver lazily. Only the first call's context and callback take effect; later
     * arguments are ignored and the existing instance is returned.
     */
    protected static BleEventReceiver getInstance(Context context, SdkCallback callback) {

        if (instance == null) {

            instance = new BleEventReceiver(context, callback);

        }

        return instance;

    }

   /**
    * Receives every notification from this class. It is fixed at construction and never replaced.
    */
   private SdkCallback callback;


   /**
    * Registering with the LocalBroadcastManager means only in-process broadcasts sent through that
    * manager reach onReceive. The context argument is used only for this registration and is not
    * stored.
    */
   private BleEventReceiver(Context context, SdkCallback callback) {

        LocalBroadcastManager.getInstance(context).registerReceiver(this, BleService.q());

        this.callback = callback;

    }

    /**
     * The caller passes the STATUS and NEW_STATUS extras, each defaulting to -1 when absent, and
     * they are forwarded as a pair.
     */
    protected void notifyConnectionState(int status, int newStatus) {

        if (callback != null) {

            callback.onProgress(status, newStatus);

        }

    }


    /**
     * Called with true for the gatt_connected action and false for gatt_disconnected.
     */
    protected void notifyGattConnection(boolean status) {

        callback.onScanState(status);

    }


    /**
     * Forwards the BLE_NO_CALLBACK action to onEnd, but only when a callback exists.
     */
    protected void notifyNoCallback() {

        if (callback != null) {

            callback.onEnd();

        }
    }


    /**
     * Forwards the BLE_CONNECT_ERROR_257 action to onDisconnect.
     */
    protected void notifyConnectError() {

        callback.onDisconnect();

    }


    /**
     * On characteristic_changed, the sender's address is forwarded before the raw bytes and before
     * any decoding.
     */
    protected void notifyAddress(String address) {

        callback.onInfo(address);

    }

 /**
  * Runs once notifications report CONNECTED. Type-3 devices get a version command queued as their
  * first request; every other SDK type is answered with onClear instead.
  */
 protected   void checkQueue()
 {


     int sdkType = SdkSettings.getSdkType(context);


     if (sdkType == 3) {


         // Logs the queue size before the new command is added, which shows what is still pending.
         Logger.info("getQueueSize()" + BleSendQueue.getInstance().size());


         // The command is added with the context from the current broadcast, which onReceive
         // stored just before calling here.
         byte[] dataBytes = DeviceCommands.getInstance().buildVersionCommand();

         BleSendQueue.getInstance().add(context, dataBytes);


     }

     else {

         callback.onClear();

     }

 }

    /**
     * Passes on the undecoded value on every characteristic_changed packet that is not null and
     * carries no heart extra, before the SDK-type decoding.
     */
    protected void notifyData(byte[] data) {

        callback.onData(data);


    }


    /**
     * Echoes bytes the service reports as written.
     */
    protected void notifyWrite(byte[] data) {

        callback.onRaw(data);


    }


    /**
     * Used by the type-2, type-3 and type-4/5 paths and by the heart extra. It is the only
     * notifier that logs a warning and returns when no callback is set.
     */
    protected void notifyResult(int deviceType, int sCode, String sData) {


        if (callback == null) {

            Logger.warn("mIDataReceiveHandler is null");

            return;

        }

        callback.onResult(deviceType, sCode, sData);


    }

    /**
     * Routes the characteristic UUID to onName.
     */
    protected void notifyCharacteristicUuid(String uuid) {

        callback.onName(uuid);


    }

    /**
     * Routes the discovered service UUID to onError.
     */
    protected void notifyServiceUuid(String uuid) {

        callback.onError(uuid);

    }

    /**
     * Forwards the start_connect action to onConnect when a callback exists.
     */
    protected void notifyStartConnect() {

        if (callback != null)
            callback.onConnect();
    }

    /**
     * Holds the name of the last device reported by device_found. That is either the Bluetooth
     * name or, when the name is empty, the hex text of its scan record.
     */
    private String deviceName;

    /**
     * Each found device is wrapped as a DeviceScanResult of name, address and RSSI before this is
     * called.
     */
    protected void notifyDeviceFound(DeviceScanResult bluetoothDevice) {

        if (callback != null)
            callback.onStatus(bluetoothDevice);
    }

    /**
     * Forwards the reconnect-timeout action to onStart.
     */
    protected void notifyReconnectTimeout() {


            if (callback != null)
                callback.onStart();


    }


    /**
     * A队列任务：
     */
    private Runnable queueTaskA = new Runnable() {
        // All three tasks do the same work: empty the send queue, then add a fresh version command
        // wrapped in a SendTask. Within this class the handler only removes them, in the type-3
        // case 1 branch.
        @Override
        public void run() {

            // Clearing first leaves the version command as the only pending send.
            BleSendQueue.getInstance().clear();

            byte[] dataBytes = DeviceCommands.getInstance().buildVersionCommand();

            SendTask sendTask = new SendTask(context, dataBytes);

            BleSendQueue.getInstance().add(sendTask);

        }
    };


    private Runnable queueTaskB = new Runnable() {
        @Override
        public void run() {

            BleSendQueue.getInstance().clear();

            byte[] dataBytes = DeviceCommands.getInstance().buildVersionCommand();

            SendTask sendTask = new SendTask(context, dataBytes);

            BleSendQueue.getInstance().add(sendTask);

        }
    };



    /**
     * C队列任务：
     */
    private Runnable queueTaskC = new Runnable() {
        @Override
        public void run() {


            BleSendQueue.getInstance().clear();

            byte[] dataBytes = DeviceCommands.getInstance().buildVersionCommand();

            SendTask sendTask = new SendTask(context, dataBytes);

            BleSendQueue.getInstance().add(sendTask);
        }
    };

    /**
     * Dispatches on the intent action through one if/else chain, so only the first matching branch
     * runs for each broadcast. The whole body sits in a try/catch: any exception from extras or
     * parsing, such as indexing past the end of a short packet, is printed and the broadcast is
     * dropped without a result.
     */
    @Override
    public void onReceive(Context context, Intent intent) {


        try {


            // Refreshed before anything else so the notifiers, checkQueue and SdkSettings all see
            // this broadcast's context.
            this.context = context;

            String action = intent.getAction();

            if ("com.melsavia.sdk.ble.start_connect".equals(action)) {

                notifyStartConnect();


            } else if ("com.melsavia.sdk.ble.BLE_NO_CALLBACK".equals(action)) {

                notifyNoCallback();


            } else if ("com.melsavia.sdk.ble.gatt_connected".equals(action)) {


                notifyGattConnection(true);


            } else if ("com.melsavia.sdk.ble.gatt_disconnected".equals(action)) {

                notifyGattConnection(false);

            } else if ("com.melsavia.sdk.ble.characteristic_notification".equals(action)) {

                // The UUID is forwarded only when the extra is present. The CONNECTED check below
                // runs either way.
                if (intent.getStringExtra("CHARACTER_UUID") != null) {
                    notifyCharacteristicUuid(intent.getStringExtra("CHARACTER_UUID"));
                }

                // A missing CONNECTED extra counts as false, and in that case checkQueue is not
                // called.
                boolean isOpenSuccess = intent.getBooleanExtra("CONNECTED", false);

                if (isOpenSuccess) {


                    checkQueue();


                }


            } else if ("com.melsavia.sdk.ble.device_found".equals(action)) {

                // Assumes the intent carries extras; a null bundle would throw and be caught by
                // the outer handler.
                Bundle data = intent.getExtras();

                BluetoothDevice bluetoothDevice = data.getParcelable("DEVICE");

                byte[] record = data.getByteArray("SCAN_RECORD");

                int rssi = data.getInt("RSSI");

                if (bluetoothDevice != null) {

                    String bleName = bluetoothDevice.getName();

                    // An empty or null name falls back to the hex of the scan record. A missing
                    // record is treated as an empty array, so toHex is never given null.
                    if (TextUtils.isEmpty(bleName)) {

                        bleName = ByteCodec.toHex((record == null ? new byte[0] : record));

                    }

                    deviceName = bleName;


                    DeviceScanResult result = new DeviceScanResult(bleName, bluetoothDevice.getAddress(), rssi);


                    notifyDeviceFound(result);

                }


            } else if ("com.melsavia.sdk.ble.characteristic_changed".equals(action)) {


                // When EXTRA_HEART is non-empty it wins over VALUE. The text is reported as type
                // 3, code 1055 for any SDK type, and neither the address nor the raw bytes are
                // sent.
                String heartData = intent.getStringExtra("EXTRA_HEART");


                byte[] data = intent.getByteArrayExtra("VALUE");


                String resultStr = "";


                if (!TextUtils.isEmpty(heartData)) {

                    Logger.info("R1 Heart " + heartData);

                    notifyResult(3, 1055, heartData);

                    return;


                }


                // A null VALUE ends the broadcast before the address is forwarded.
                if (data == null) {

                    Logger.warn(" data  is null ");

                    return;
                }

                // The address and raw bytes go out before the SDK-type branches, so they are
                // delivered even when decoding later rejects the packet as too short.
                String address = intent.getStringExtra("ADDRESS");

                notifyAddress(address);

                notifyData(data);


                // The SDK type is re-read from SdkSettings on every packet, so a change in
                // settings applies from the next notification.
                int sdkType = SdkSettings.getSdkType(context);


                if (sdkType == 1) {


                    // At least four bytes are needed because the command is read from index 2.
                    if (data.length <= 3) {

                        Logger.warn(" data error  length is lower " + ByteCodec.toHex(data));

                        return;

                     }


                    byte dataType = data[2];  // command


                    // The hex of the whole packet is the default result. Each known command
                    // overwrites it, and unknown commands fall to default and report the hex text.
                    resultStr = ByteCodec.toHex(data);

                    switch (dataType) {

                        case 0:


                            DeviceInfo3 deviceInfo = new DeviceInfo3();


                            // The first argument, 1, matches this branch's SDK type. The type-2
                            // branch passes 2 and the type-3 branch passes 3 to the same kind of
                            // parsers.
                            deviceInfo.parse(1,data);


                            resultStr = IntArrayText.toText(deviceInfo);


                            break;


                        case 0x01:


                            ByteValueParser byteValueParser = new ByteValueParser();

                            byteValueParser.parse(1,data);


                            resultStr = IntArrayText.toText(byteValueParser);


                            break;

                        case 0x06:

                            ReadingFrame readingFrame = new ReadingFrame();

                            readingFrame.parse(1,data);


                            resultStr = IntArrayText.toText(readingFrame);


                            break;


                        case 0x08:

                            TimeSlotListParser timeSlotListParser = new TimeSlotListParser();

                            timeSlotListParser.parse(1,data);


                            resultStr = IntArrayText.toText(timeSlotListParser);


                            break;

                        case 0x11:

                            DateInfo dateInfo = new DateInfo();

                            dateInfo.parse(1,data);


                            resultStr = IntArrayText.toText(dateInfo);


                            break;

                        case 0x13:

                            TimeInfo timeInfo = new TimeInfo();

                            timeInfo.parse(1,data);


                            resultStr = IntArrayText.toText(timeInfo);


                            break;

                        case 0x15:

                            // 0x15, 0x1D and 0x1E are formatted by static ValueFormatter calls
                            // rather than parser objects.
                            resultStr = ValueFormatter.formatByteValues(data);


                            break;
                        case 0x17:

                            MultiRecordParser multiRecordParser = new MultiRecordParser();

                            multiRecordParser.parse(1,data);


                            resultStr = IntArrayText.toText(multiRecordParser);


                            break;


                        case 0x19:


                            ActivityRecordParser activityRecordParser = new ActivityRecordParser();

                            activityRecordParser.parse(1,data);


                            resultStr = IntArrayText.toText(activityRecordParser);


                            break;

                        case 0x1A:

                            IntArrayPacketParser one0x1A = new IntArrayPacketParser();

                            one0x1A.parse(1, data);

                            resultStr = IntArrayText.toText(one0x1A);

                            break;


                        case 0x1C:


                            DataListParser dataListParser = new DataListParser();

                            dataListParser.parse(1,data);


                            resultStr = IntArrayText.toText(dataListParser);


                            break;


                        case 0x1D:


                            resultStr = ValueFormatter.formatText(data);


                            break;


                        case 0x1E:


                            resultStr = ValueFormatter.formatWordValues(data);


                            break;


                        case 0x21:


                            ConfigParser systemConfigParser = new ConfigParser();

                            systemConfigParser.parse(1,data);


                            resultStr = IntArrayText.toText(systemConfigParser);


                            break;


                        case 0x28:   //（40）


                            // Byte 9 selects the record format. A value of 0 goes to the meter
                            // parser; 0xFF, which reads as -1 because Java bytes are signed, goes
                            // to ResultRecord; any other value goes to RecordDecoder. The packet
                            // must hold at least ten bytes.
                            if (data[9] == 0) {

                                resultStr = RecordParser.parseMeterRecord(data);

                            } else if (data[9] == -1) {

                                resultStr = ResultRecord.parseRecord(data);

                            } else {

                                resultStr = RecordDecoder.decode(data);

                            }


                            break;


                        case 0x24:

                            BasicInfoParser basicInfoParser = new BasicInfoParser();

                            basicInfoParser.parse(1,data);


                            resultStr = IntArrayText.toText(basicInfoParser);


                            break;


                        case 0x29:


                            // 0x29, 0x51 and 0x53 are turned into text by static calls rather than
                            // parser objects.
                            resultStr = ReplyParser.parseReply(data);

                            break;


                        case 0x40:


                            SingleValueParser singleValueParser = new SingleValueParser();


                            singleValueParser.parse(1,data);


                            resultStr = IntArrayText.toText(singleValueParser);



                            break;

                        case 0x51:


                            resultStr = HeaderFormatter.formatWithStatus(data);

                            break;

                        case 0x53:


                            resultStr = HeaderFormatter.formatWithFlag(data);


                            break;


                        // Unknown commands keep the hex text set before the switch.
                        default:


                            break;
                    }




                    Logger.warn("result " + resultStr);



                    // Type 1 calls onResult directly, not through notifyResult. Every packet
                    // longer than three bytes is therefore reported, empty text included, under
                    // code data[2].
                    if (callback != null) {

                       callback.onResult(1, dataType, resultStr);

                    }



                } else  if (SdkSettings.getSdkType(context) == 3) {

                    // The same four-byte minimum as type 1, since later checks read up to data[3]
                    // or beyond.
                    if (data.length <= 3) {

                        Logger.warn(" data error  length is lower " + ByteCodec.toHex(data));

                        return;

                    }


                    // For this SDK type the command byte is the first byte of the packet.
                    byte dataType = data[0]; // command

                    // sub-packets of 0x89 report under their own result codes
                    byte resultType = dataType;


                    switch (dataType) {


                        case (byte) 0x89:

                        {

                            // The sub-packet kind is the low nibble of data[1]. For example, 0x23
                            // gives 3 and goes to ParserState.
                            byte dataType2 = (byte) (data[1] & 0x0f);

                            // This marker pair is checked before the nibble, so a packet with 0x81
                            // and 0x10 in bytes 2 and 3 becomes a TotalInfo record whatever its
                            // nibble. The packet must hold at least 20 bytes.
                            if (data[2] == (byte) 0x81 && data[3] == (byte) 0x10) {



                                byte[] userInfoDatas = new byte[16];


                                // Copies bytes 4 to 19 into the 16-byte buffer that
                                // TotalInfo.parse reads.
                                for (int i = 4; i < 20; i++) {

                                    userInfoDatas[i - 4] = data[i];


                                }

                                resultStr = IntArrayText.toText(TotalInfo.parse(userInfoDatas));


                                // 89 is decimal here, not the 0x89 command byte. Decimal 89 is
                                // 0x59.
                                resultType = 89;


                            } else

                            if (dataType2 == 1) {

                                // ExtendedDecoder accumulates every nibble-1 packet. Only the one
                                // with 0xDB in byte 2 reads out the combined result; earlier
                                // packets leave resultStr empty and are not reported.
                                if (data[2] == (byte) 0xdb) {

                                    ExtendedDecoder.feed(data);


                                    resultStr = ExtendedDecoder.getResult();

                                } else {

                                    ExtendedDecoder.feed(data);

                                }

                                resultType = 90;


                            } else

                            if (dataType2 == 3) {

                                // ParserState collects every nibble-3 fragment. A fragment with
                                // 0x90 in byte 2 is appended first and then the status text is
                                // read.
                                if (data[2] == (byte) 0x90) {

                                    ParserState.getInstance().append(data);


                                    resultStr = ParserState.getInstance().getStatus();



                                } else {


                                    ParserState.getInstance().append(data);



                                }

                                resultType = 92;


                            } else if (dataType2 == 4) {


                                // isComplete is asked about byte 2 before the packet is appended,
                                // so the final fragment is still added to the buffer before
                                // getResult builds the text.
                                boolean isLast = DecodeBuffer.getInstance().isComplete(data[2]);

                                if (isLast) {

                                    DecodeBuffer.getInstance().append(data);


                                    resultStr = DecodeBuffer.getInstance().getResult();



                                } else {

                                    DecodeBuffer.getInstance().append(data);


                                }

                                resultType = 93;

                            } else if (dataType2 == 2) {



                                // Nibble 2 is decoded from this one packet with no buffering.
                                // Nibbles other than 1 to 4 leave resultStr empty, so nothing is
                                // reported for them.
                                resultStr = HeaderParser.parse(data);

                                resultType = 91;


                            }



                        }
                            break;


                        case (byte) 0x88:
                        {

                            // The shared SignalParser takes every 0x88 packet together with its
                            // byte 2. Only a packet whose byte 2 is 0x83 produces text from the
                            // accumulated result.
                            SignalParser signalParser = SignalParser.getInstance();

                            signalParser.parse(data, data[2]);

                            if (data[2] == (byte) 0x83) {

                                resultStr = IntArrayText.toText(signalParser.getResult());

                            }

                        }
                            break;


                        case (byte) 0x84:


                            // A 0x84 reply with 0x81 and 0x02 in bytes 2 and 3 is only logged.
                            // Otherwise a value is parsed only when data[1] is 0, and any other
                            // data[1] reports nothing.
                            if (data[2] == (byte) 0x81 && data[3] == 2) {


                                Logger.warn("alarm clock  return 0x02  incorrect order ");


                            } else if (data[1] == 0) {

                                resultStr = ValueParser.parseValue(data);

                            }


                            break;


                        case (byte) 0x82:
                        {

                            DeviceVersion status82Parser = new DeviceVersion();

                            // The status is parsed first. Version fields are read only when that
                            // status is 0, and toString renders whatever was parsed.
                            status82Parser.parse(3, data);

                            if (status82Parser.getStatus() == 0) {

                                status82Parser.parseVersion(3, data);

                            }

                            resultStr = status82Parser.toString();

                        }
                            break;


                        case (byte) 0x86:
                        {

                            ExtendedInfo status86Parser = new ExtendedInfo();

                            // Same two-step pattern as 0x82: the extra status fields are read only
                            // on a zero status, and the result is rendered with IntArrayText.
                            status86Parser.parse(3, data);

                            if (status86Parser.getStatus() == 0) {

                                status86Parser.parseStatus(3, data);

                            }

                            resultStr = IntArrayText.toText(status86Parser);

                        }
                            break;


                        case (byte) 0x87:
                        {

                            DeviceStatusParser statusParser87 = new DeviceStatusParser();

                            // 0x87 is parsed in one step, and the text is also logged.
                            statusParser87.parse(3, data);

                            resultStr = IntArrayText.toText(statusParser87);

                            Logger.warn("87 " + resultStr);

                        }
                            break;


                        case (byte) 0x83:
                        {

                            ChargeInfo status83Parser = new ChargeInfo();

                            // Battery fields are parsed only when the leading status is 0.
                            status83Parser.parse(3, data);

                            if (status83Parser.getStatus() == 0) {

                                status83Parser.parseBattery(3, data);

                            }

                            resultStr = status83Parser.toString();

                        }
                            break;


                        case 1:


                            // A reply with command 1 drops the oldest pending send when more than
                            // one is queued, clears the queue and cancels the three delayed queue
                            // tasks. Because bit 7 is clear, the generic block after the switch
                            // also turns this packet into DeviceStatusParser text reported under
                            // code 1.
                            if (BleSendQueue.getInstance().size() > 1) {


                                BleSendQueue.getInstance().removeOldest();


                            }

                            BleSendQueue.getInstance().clear();


                            handler.removeCallbacks(queueTaskA);
                            handler.removeCallbacks(queueTaskB);
                            handler.removeCallbacks(queueTaskC);


                            // A zero in byte 4 triggers a status query, at most once every 5000
                            // ms. With lastDataTime at t, packets at t+3000 are skipped and one at
                            // t+6000 sends and resets the timer. The time is updated only when a
                            // query is sent.
                            if (data[4] == 0x00) {

                                long now = System.currentTimeMillis();

                                long distance = now - lastDataTime;

                                if (distance > 5 * 1000) {

                                    lastDataTime = now;

                                    Logger.warn("------- " + ByteCodec.toHex(data));


                                    byte[] data1 = DeviceCommands.getInstance().buildStatusQuery();

                                    BleSendQueue.getInstance().add(context, data1);

                                }


                            }


                            break;


                        case (byte) 0x81:

                            PlatformType platformType = PlatformType.NotSupport;


                            boolean isOnly = false;


                            // Byte 5 names the platform: 1 Direct, 2 iOS, 3 Android. Any other
                            // value leaves NotSupport.
                            int platmFormName = data[5];


                            switch (platmFormName) {

                                case 1:


                                    platformType = PlatformType.Direct;

                                    break;


                                case 2:


                                    platformType = PlatformType.iOS;

                                    break;

                                case 3:


                                    platformType = PlatformType.Android;

                                    // For Android the device gets a reset command and the app gets
                                    // onClear. isOnly stops the version command below from being
                                    // queued as well.
                                    isOnly = true;


                                    byte[] requestData = DeviceCommands.getInstance().buildResetCommand();

                                    BleSendQueue.getInstance().add(context, requestData);

                                    callback.onClear();


                                    break;


                                default:


                                    break;



                            }


                            // Platforms other than Android, NotSupport included, get a version
                            // command queued as a SendTask.
                            if (!isOnly) {

                                byte[] dataBytes = DeviceCommands.getInstance().buildVersionCommand();


                                SendTask dataQueue = new SendTask(context, dataBytes);

                                BleSendQueue.getInstance().add(dataQueue);



                            }


                            resultStr = IntArrayText.toText(platformType);


                            break;


                        case (byte) 0x8A:

                        // 0x8A and command 6 share this parser. Command 6 has bit 7 clear, so the
                        // generic block after the switch parses it again the same way.
                        case 6:
                        {

                            DeviceStatusParser statusParser = new DeviceStatusParser();

                            statusParser.parse(3,data);

                            resultStr = statusParser.toString();

                        }
                            break;


                        case (byte) 0x8D:


                            // A 0x8D packet with 1 in byte 2 only feeds version data into the
                            // shared ResultParser and reports nothing; every other 0x8D packet
                            // yields parsed text.
                            if (data[2] == 0x01) {



                                ResultParser.getInstance().parseVersion(data);



                            } else {


                                resultStr = ResultParser.getInstance().parse(data);


                            }


                            break;


                        case (byte) 0x8C:


                            // data[1] == 0x5A is tested first. data[1] == 0 then routes to
                            // FrameParser fragments, and everything else to LocationBuffer. When
                            // data[2] is 0x81 and data[4] is 0xFF, the LocationBuffer report is
                            // read directly without appending that packet.
                            if (data[1] == 0x5A) {

                                // A 0x5A second byte is encoded as a status from this single
                                // packet.
                                resultStr = FrameParser.getInstance().encodeStatus(data);

                            } else if (data[1] == 0) {

                                // A fragment whose data[2] is the 0x84 marker goes to
                                // encodeItems, which appends it and encodes all bytes gathered so
                                // far; any other fragment is only appended.
                                if (FrameParser.getInstance().isStartMarker(data[2])) {

                                    resultStr = FrameParser.getInstance().encodeItems(data);

                                } else {

                                    FrameParser.getInstance().append(data);

                                }

                            } else if (data[2] == (byte) 0x81 && data[4] == (byte) 0xFF) {

                                resultStr = LocationBuffer.getInstance().buildReport();

                            } else if (LocationBuffer.getInstance().isStartByte(data[2])) {

                                // A fragment whose byte 2 is a start byte is parsed into text. Any
                                // other fragment is appended with resultStr left empty, so nothing
                                // is reported until a later packet produces text.
                                resultStr = LocationBuffer.getInstance().parse(data);

                            } else {

                                LocationBuffer.getInstance().append(data);

                            }

                            break;


                        // data[1] of 0x5A or 0x55 is only logged. A value of 0 is answered with
                        // buildMessageResponse, and other values with buildSwitchResponse.
                        case 14:


                            // Command 14 is 0x0E. It and 15 are the two low commands excluded from
                            // the generic DeviceStatusParser block after the switch, so their own
                            // result survives.
                            Logger.warn("no2855--> 收到的数据: " + ByteCodec.toHex(data));

                            if (data.length > 2) {

                                if (data[1] == 0x5A) {

                                    Logger.warn(Checksum.formatBytes(data, true));

                                } else if (data[1] != 0x55) {

                                    if (data[1] == 0) {

                                        resultStr = ResponseBuilder.getInstance().buildMessageResponse(data);

                                    } else {

                                        resultStr = ResponseBuilder.getInstance().buildSwitchResponse(data);

                                    }

                                } else {

                                    Logger.warn(Checksum.formatBytes(data, true));

                                }

                            }

                            // Logs the converted text, which is empty when data[1] was 0x5A or
                            // 0x55.
                            Logger.warn("no2855--> 转出的数据 : " + resultStr);

                            break;


                        case 15:

                            // Commands 15 and 14 both log the formatted packet before deciding
                            // anything.
                            Logger.warn(Checksum.formatBytes(data, true) + logEnabled);

                            if (data.length > 4) {

                                Timestamp timestamp = null;


                                // With data.length over 4 and a second byte other than 0x5A or
                                // 0x55, a non-zero data[1] and a zero data[4] give a timestamp of
                                // that day at 0:01. For example, data[1]=3 gives day 3, hour 0,
                                // minute 1. A non-zero data[4] only logs, and data[1]=0 reports
                                // nothing.
                                if (data[1] != 0x5A && data[1] != 0x55) {


                                    if (data[1] != 0) {

                                        if (data[4] == 0) {


                                            timestamp = new Timestamp();


                                            timestamp.setDay(data[1]);

                                            timestamp.setHour(0);

                                            timestamp.setMinute(1);



                                        } else {

                                            Logger.warn("yyyyy等待..");

                                        }

                                    }


                                } else if (data[4] == 0) {

                                    // A 0x5A or 0x55 second byte with a zero data[4] reports an
                                    // all-zero timestamp.
                                    timestamp = new Timestamp();


                                    timestamp.setDay(0);

                                    timestamp.setHour(0);

                                    timestamp.setMinute(0);

                                }


                                if (timestamp != null) {

                                    resultStr = IntArrayText.toText(timestamp);

                                }

                            }


                            break;


                        case (byte) 0x8E:


                            Logger.warn(Checksum.formatBytes(data, true));

                            // Only 0x5A and 0x02 in the second byte produce a response text; other
                            // values are just logged.
                            if (data[1] == 0x5A) {


                                resultStr = ResponseBuilder.getInstance().buildStatusResponse(data);

                                Logger.warn("no2855--> 收到校验的agps : " + resultStr);

                            } else if (data[1] == 0x02) {


                                resultStr = ResponseBuilder.getInstance().buildDetectResponse(data);

                            }


                            break;


                        case (byte) 0x8F:


                            Logger.warn(Checksum.formatBytes(data, true));

                            // Byte 5 is read below, so packets shorter than six bytes are only
                            // logged.
                            if (data.length >= 6) {

                                if (data[1] == 0x5A) {

                                    CommandPacket cmdPacket = new CommandPacket();

                                    // A zero byte 5 maps to status 0 and any other value to status
                                    // 1.
                                    if (data[5] == 0) {


                                        cmdPacket.setStatus(0);


                                    } else {

                                        cmdPacket.setStatus(1);

                                    }

                                    resultStr = IntArrayText.toText(cmdPacket);


                                } else if (data[1] == 0x03) {


                                    RawValue rawvalue = new RawValue();


                                    // For a 0x03 second byte the raw byte 5 is reported as is.
                                    rawvalue.setValue(data[5]);

                                    resultStr = IntArrayText.toText(rawvalue);


                                }

                            }


                            break;


                        case (byte) 0x8B:


                            // A 0x06 second byte is a sport-mode update decoded from this packet
                            // alone. Every other 0x8B packet goes to the shared PacketAssembler.
                            if (data[1] == 0x06) {


                                SportModeUpdateInfo updateInfo = new SportModeUpdateInfo();

                                updateInfo.parse(data);

                                resultStr = IntArrayText.toText(updateInfo);



                            } else if (PacketAssembler.getInstance().isNegative(data[2])) {


                                // When isNegative holds for byte 2, this packet is added and the
                                // assembled records are parsed into text. Other packets are only
                                // added.
                                PacketAssembler.getInstance().addPacket(data);


                                resultStr = PacketAssembler.getInstance().parseRecords();


                            } else {


                                PacketAssembler.getInstance().addPacket(data);


                            }


                            break;


                        case (byte) 0x90:


                            resultStr = new ModeDescriber().describe(data);

                            break;


                        default:


                            break;
                    }



                    // Any command with bit 7 clear, except 14 and 15, has its switch result
                    // replaced by DeviceStatusParser text. For example, 0x01 and 0x06 are
                    // rewritten, while 0x0E, 0x0F and every 0x8x command keep their own result.
                    if (dataType != 14  && dataType != 15  && (dataType & 0x80) == 0 ) {

                        Logger.info("dataType & 0x80");

                        DeviceStatusParser deviceStatusParser = new DeviceStatusParser();


                        deviceStatusParser.parse(3,data);



                        resultStr = deviceStatusParser.toString();

                    }



                    // 0x85 has no case in the switch and is handled here. Parts 1 and 2 fill the
                    // shared DeviceSetting; part 3, or 0x83 which reads as -125, completes it,
                    // saves the text to SdkSettings as firmware and reports it.
                    if (dataType == (byte) 0x85) {

                        // This inner catch prints the failure, and reporting below still runs with
                        // whatever text resultStr already holds.
                        try{


                            DeviceSetting deviceSetting = DeviceSetting.getInstance();


                            if (data[2] == 1) {

                                deviceSetting.parsePacket1(data);


                            } else if (data[2] == 2) {


                                deviceSetting.parsePacket2(data);


                            } else if (data[2] == -125 || data[2] == 3) {

                                deviceSetting.parsePacket3(data);


                                SdkSettings.setFirmware(context, IntArrayText.toText(deviceSetting));

                                resultStr = IntArrayText.toText(deviceSetting);


                            }



                        } catch (Exception e) {

                            e.printStackTrace();

                        }


                    }



                    // Empty text means a fragment that is still buffering or a packet with nothing
                    // to report, so the callback is not called.
                    if (!TextUtils.isEmpty(resultStr)) {

                        notifyResult(3, resultType, resultStr);

                    }


                }  else if (SdkSettings.getSdkType(context) == 2) {

                    if (data.length <= 3) {

                        Logger.warn(" data error  length is lower " + ByteCodec.toHex(data));

                        return;

                    }


                    // Type 2 reads the command from byte 2 as type 1 does, and likewise defaults
                    // to the packet's hex text.
                    byte dataType = data[2];  // command


                    resultStr = ByteCodec.toHex(data);


                    switch (dataType) {

                        case 0:
                        {

                            DeviceInfo3 deviceInfo = new DeviceInfo3();

                            deviceInfo.parse(2, data);

                            resultStr = IntArrayText.toText(deviceInfo);

                        }
                            break;

                        case 0x01:
                        {

                            ByteValueParser byteValueParser = new ByteValueParser();

                            byteValueParser.parse(2, data);

                            resultStr = IntArrayText.toText(byteValueParser);

                        }
                            break;

                        case 0x06:
                        {

                            ReadingFrame readingFrame = new ReadingFrame();

                            readingFrame.parse(2, data);

                            resultStr = IntArrayText.toText(readingFrame);

                        }
                            break;

                        case 0x11:
                        {

                            DateInfo dateInfo = new DateInfo();

                            dateInfo.parse(2, data);

                            resultStr = IntArrayText.toText(dateInfo);

                        }
                            break;

                        case 0x13:
                        {

                            TimeInfo timeInfo = new TimeInfo();

                            timeInfo.parse(2, data);

                            resultStr = IntArrayText.toText(timeInfo);

                        }
                            break;

                        case 0x15:

                            resultStr = ValueFormatter.formatByteValues(data);

                            break;

                        case 0x17:
                        {

                            MultiRecordParser multiRecordParser = new MultiRecordParser();

                            multiRecordParser.parse(2, data);

                            resultStr = IntArrayText.toText(multiRecordParser);

                        }
                            break;

                        case 0x19:
                        {

                            ActivityRecordParser activityRecordParser = new ActivityRecordParser();

                            activityRecordParser.parse(2, data);

                            resultStr = IntArrayText.toText(activityRecordParser);

                        }
                            break;

                        case 0x1A:
                        {

                            IntArrayPacketParser intArrayPacketParser = new IntArrayPacketParser();

                            intArrayPacketParser.parse(2, data);

                            resultStr = IntArrayText.toText(intArrayPacketParser);

                        }
                            break;

                        case 0x1C:
                        {

                            DataListParser dataListParser = new DataListParser();

                            dataListParser.parse(2, data);

                            resultStr = IntArrayText.toText(dataListParser);

                        }
                            break;

                        case 0x1D:

                            resultStr = ValueFormatter.formatText(data);

                            break;

                        case 0x1E:

                            resultStr = ValueFormatter.formatWordValues(data);

                            break;

                        case 0x21:
                        {

                            ConfigParser systemConfigParser = new ConfigParser();

                            systemConfigParser.parse(2, data);

                            resultStr = IntArrayText.toText(systemConfigParser);

                        }
                            break;

                        case 0x24:
                        {

                            BasicInfoParser basicInfoParser = new BasicInfoParser();

                            basicInfoParser.parse(2, data);

                            resultStr = IntArrayText.toText(basicInfoParser);

                        }
                            break;

                        case 0x40:
                        {

                            SingleValueParser singleValueParser = new SingleValueParser();

                            singleValueParser.parse(2, data);

                            resultStr = IntArrayText.toText(singleValueParser);

                        }
                            break;

                        // 96 is 0x60. The record commands 97 to 108 are decimal values as well.
                        case 96:
                        {

                            ObservationFrame record96Parser = new ObservationFrame();

                            record96Parser.parse(2, data);

                            resultStr = IntArrayText.toText(record96Parser);

                        }
                            break;

                        case 97:

                            if (data.length > 5) {

                                // The subtype is byte 4 converted by ByteCodec.bytesToInt. A
                                // subtype of 0 yields a HistoryParser index and 1 yields the
                                // command's record parser; any other subtype keeps the hex
                                // fallback.
                                int subType = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));

                                if (subType == 0) {

                                    HistoryParser indexParser = new HistoryParser();

                                    indexParser.parse(2, data);

                                    resultStr = IntArrayText.toText(indexParser);

                                } else if (subType == 1) {

                                    ActivityData record97Parser = new ActivityData();

                                    record97Parser.parse(2, data);

                                    resultStr = IntArrayText.toText(record97Parser);

                                } else if (subType == 107) {

                                    // Subtype 107 builds an index with only the session id set;
                                    // the packet itself is not parsed.
                                    HistoryParser indexParser = new HistoryParser();

                                    indexParser.setSessionId(107);

                                    resultStr = IntArrayText.toText(indexParser);

                                }

                            }

                            break;

                        case 98:
                        {

                            // Unlike 97, 106 and 107, this case does not check that the packet is
                            // longer than five bytes before reading the subtype.
                            int subType = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));

                            if (subType == 0) {

                                HistoryParser indexParser = new HistoryParser();

                                indexParser.parse(2, data);

                                resultStr = IntArrayText.toText(indexParser);

                            } else if (subType == 1) {

                                HeartRateData record98Parser = new HeartRateData();

                                record98Parser.parse(2, data);

                                resultStr = IntArrayText.toText(record98Parser);

                            }

                        }
                            break;

                        case 100:
                        {

                            int subType = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));

                            if (subType == 0) {

                                HistoryParser indexParser = new HistoryParser();

                                indexParser.parse(2, data);

                                resultStr = IntArrayText.toText(indexParser);

                            } else if (subType == 1) {

                                DetailFrame record100Parser = new DetailFrame();

                                record100Parser.parse(2, data);

                                resultStr = IntArrayText.toText(record100Parser);

                            }

                        }
                            break;

                        case 104:
                        {

                            int subType = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));

                            if (subType == 0) {

                                HistoryParser indexParser = new HistoryParser();

                                indexParser.parse(2, data);

                                resultStr = IntArrayText.toText(indexParser);

                                Logger.debug("R1_DATA", "0---------" + resultStr);

                            } else if (subType == 1) {

                                SportSummaryParser record104Parser = new SportSummaryParser();

                                // The 104 and 106/108 record parsers take the packet without the
                                // SDK-type argument.
                                record104Parser.parse(data);

                                resultStr = IntArrayText.toText(record104Parser);

                                Logger.debug("R1_DATA", "1---------" + resultStr);

                            }

                        }
                            break;

                        case 106:

                            if (data.length > 5) {

                                int subType = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));

                                if (subType == 0) {

                                    HistoryParser indexParser = new HistoryParser();

                                    indexParser.parse(2, data);

                                    resultStr = IntArrayText.toText(indexParser);

                                } else if (subType == 1) {

                                    SummaryFrame record106Parser = new SummaryFrame();

                                    record106Parser.parse(data);

                                    resultStr = IntArrayText.toText(record106Parser);

                                }

                            }

                            break;

                        case 107:

                            if (data.length > 5) {

                                int subType = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));

                                if (subType == 0) {

                                    HistoryParser indexParser = new HistoryParser();

                                    indexParser.parse(2, data);

                                    resultStr = IntArrayText.toText(indexParser);

                                } else if (subType == 1) {

                                    StatusPacket record107Parser = new StatusPacket();

                                    // When StatusPacket.parse returns null, the hex fallback is
                                    // cleared so that nothing is reported for the packet.
                                    if (record107Parser.parse(data) == null) {

                                        resultStr = "";

                                    } else {

                                        resultStr = IntArrayText.toText(record107Parser);

                                    }

                                }

                            }

                            break;

                        case 108:
                        {

                            int subType = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));

                            if (subType == 0) {

                                HistoryParser indexParser = new HistoryParser();

                                indexParser.parse(2, data);

                                resultStr = IntArrayText.toText(indexParser);

                            } else if (subType == 1) {

                                // Command 108 uses the same SummaryFrame parser as 106.
                                SummaryFrame record106Parser = new SummaryFrame();

                                record106Parser.parse(data);

                                resultStr = IntArrayText.toText(record106Parser);

                            } else if (data.length < 5) {

                                resultStr = "";

                            }

                        }
                            break;

                        default:

                            break;
                    }


                    if (!TextUtils.isEmpty(resultStr)) {

                        // Type-2 results are reported under deviceType 2 with the command byte
                        // widened to int.
                        notifyResult(2, dataType, resultStr);

                    }


                }  else if (SdkSettings.getSdkType(context) == 4   || SdkSettings.getSdkType(context) == 5 ) {



                    // A two-byte packet is a short status. The code is 0xF0 OR'd with byte 0 and
                    // the value is byte 1 unsigned; {0x02, 0xC8} gives code 242 and value "200".
                    // Byte 0 is sign-extended first, so 0x85 gives code -11. These are reported as
                    // deviceType 5 for both SDK types 4 and 5.
                    if (data.length == 2) {




                        notifyResult(5, 0xF0 | data[0], String.valueOf(255 &   data[1]));


                    } else if ( data.length >= (3 + 4   + 1 )) {


                        // Longer packets need at least eight bytes. The command is little-endian
                        // in bytes 6 and 7, so 0x70, 0x00 gives 0x70, and 0xFF, 0xFF gives 0xFFFF.
                        // Packets of 3 to 7 bytes produce nothing.
                        int command =   (( (255 & data[6] )  ) |  ((255 & data[7] ) << 8));


                        // The payload handed to PacketDecoder starts after the eight-byte header.
                        byte[] dataContent = Arrays.copyOfRange(data,(3 + 4   + 1 ), data.length);


                        Logger.warn(Checksum.formatBytes(data, false));
                        Logger.warn(Checksum.formatBytes(data, false).getBytes());


                        String str = "";


                        switch (command) {

                            case 0:


                                 Object userInfo = PacketDecoder.decodeInfo(dataContent);


                                 str = IntArrayText.toText(userInfo);


                                break;


                            case 1:


                                str = PacketDecoder.decodeStatus(dataContent);


                                break;


                            case 2:


                                str = PacketDecoder.decodeRequest(dataContent);


                                break;


                            case 3:


                                str = PacketDecoder.decodeConfirm(dataContent);


                                break;



                            case 4:


                                str = PacketDecoder.decodeSummary(dataContent);


                                break;


                            case 5:


                                str = PacketDecoder.decodeReport(dataContent);


                                break;


                            case 6:


                                // Command 6 is consumed without producing text, so it is never
                                // reported.
                                PacketDecoder.consumeTelemetry(dataContent);


                                break;


                            case 7:


                                str = PacketDecoder.decodeMetrics(dataContent);


                                break;


                            case 8:


                                str = PacketDecoder.decodeControl(dataContent);


                                break;


                            case 9:


                                str = PacketDecoder.decodeFlags(dataContent);


                                break;


                            case 0x70:

                                Object sportData = PacketDecoder.decodeRealtime(dataContent);


                                str = IntArrayText.toText(sportData);


                                break;


                            case 0x90:


                                str = PacketDecoder.decodeSession(dataContent);


                                break;


                            case 0x80:


                                str = PacketDecoder.decodeHistory(dataContent);



                                break;


                            case 0xFFFF:


                                str = PacketDecoder.decodeSimple(dataContent);



                                break;


                            default:


                                break;
                        }






                        // Only commands that decode to non-empty text are reported, under
                        // deviceType 4 and the 16-bit command.
                        if (!TextUtils.isEmpty(str)) {


                            notifyResult(4, command, str);

                        }

                    }


                }

            } else if ("com.melsavia.sdk.ble.BLE_NO_CALLBACK".equals(action)) {

                notifyGattConnection(false);

            } else if ("com.melsavia.sdk.ble.service_discovered".equals(action)) {

                // The discovered service UUID is passed on, null when the extra is absent.
                notifyServiceUuid(intent.getStringExtra("SERVICE_UUID"));

            } else if ("com.melsavia.sdk.ble.characteristic_notification".equals(action)) {

                notifyCharacteristicUuid(intent.getStringExtra("CHARACTER_UUID"));

            } else if ("com.melsavia.sdk.ble.characteristic_write".equals(action)) {

                // The DATA extra of a characteristic write is passed to onRaw.
                notifyWrite(intent.getByteArrayExtra("DATA"));

            } else if ("com.melsavia.sdk.ble.BLE_CONNECT_ERROR_257".equals(action)) {

                notifyConnectError();

            } else if ("com.melsavia.sdk.ble.characteristic_changed".equals(action)) {

                String address = intent.getStringExtra("ADDRESS");

                notifyAddress(address);

            } else if ("com.melsavia.sdk.ble.BLE_CONNECTION_STATE_CHANGE".equals(action)) {


                // Missing STATUS or NEW_STATUS extras arrive as -1.
                notifyConnectionState(intent.getIntExtra("STATUS", -1), intent.getIntExtra("NEW_STATUS", -1));

            } else if ("com.melsavia.sdk.ble.BLE_RECONNECT_TIMES_OUT".equals(action)) {

                // The reconnect-timeout action ends in onStart.
                notifyReconnectTimeout();

            }



        } catch (Exception e) {

            // Any failure in dispatch or decoding is printed and the broadcast is dropped; the
            // callback does not hear of it.
            e.printStackTrace();

        }

    }

}
