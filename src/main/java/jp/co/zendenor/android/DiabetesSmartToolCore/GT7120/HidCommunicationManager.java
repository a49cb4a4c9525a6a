/*
 * Reads stored measurement records from a USB HID meter through a command and reply exchange. The
 * constructor claims interface 0 and its first two endpoints. startCommunication starts a
 * background loop that does blocking bulk reads into readBuffer and posts notifyRunnable to the
 * handler. notifyRunnable turns each packet into text and passes it to manageCommunication, a
 * state machine keyed on the shared int state: each state consumes one reply, sends the next
 * command from writeBuffer and sets the next state, from 0 through 1, 2, 1000–1003 and 1100 to the
 * record loop at 1103, then 9999. Parsed replies accumulate in sessionInfo, and status text goes
 * out through four Handler.Callback objects.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT7120;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import app.db.SmbgRecord;
import app.db.TimeZoneRecord;

import app.core.SessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * USB HID(Human Interface Device)デバイスと通信するクラスです。
 *
 */
public class HidCommunicationManager {

	private UsbInterface usbInterface;
	private UsbManager usbManager;

    /**
     * コンテキスト
     */
	private Context context;

    /**
     * 接続されているデバイス
     */
    private UsbDevice usbDevice;

    /**
     * 通信インターフェイス
     */
	private UsbEndpoint inEndpoint;
	private UsbEndpoint outEndpoint;

    /**
     * 受信バッファ
     */
	private byte[] readBuffer;

    /**
     * 送信バッファ
     */
	private byte[] writeBuffer;

    /**
     * Opened in the constructor; stays null if openDevice returned null, and every later send or
     * close goes through it.
     */
    private UsbDeviceConnection connection;
    /**
     * Each callback is called directly with a Message whose obj is a String, on whatever thread
     * runs the notify method.
     */
    private Handler.Callback measureCallback;
    private Handler.Callback progressCallback;
    private Handler.Callback serialCallback;
    private Handler.Callback noDataCallback;
    /**
     * Control bytes: ENQ is sent in state 0, ACK is compared against the first received byte in
     * state 2, and EOT is sent when the record loop ends.
     */
    private final byte eotByte = 0x04;
    private final byte enqByte = 0x05;
    private final byte ackByte = 0x06;

	/**
	 * Current step of manageCommunication. It starts at 0 and is read by notifyRunnable when the
	 * runnable runs, not when the packet arrived.
	 */
	private int state;
    /**
     * Despite the name, this is the record index sent in each R102 request. It starts at 0 and is
     * incremented after every request.
     */
    private int retryCount;
    
    public String receivedText = "";
	/**
	 * Decimal string of the USB product id, set in the constructor.
	 */
	public String productId;
	public SessionInfo sessionInfo;

    /**
     * 通信開始
     */
	private boolean isReading;

	/**
	 * 計測値情報を保持します。
	 *
	 */
	public class MeasureRecord {

            /**
     * 　コンストラクタ
     */
		public MeasureRecord(String getReceive,String productcode) {

			// Only a 16-character record is parsed: characters 0–3 hold the value, 4–13 hold the
			// date as YYMMDDhhmm, and 14–15 hold two hex flag digits. Any other length leaves
			// every field at its default.
			if (getReceive.length() == 16){

                // The first two product codes share getReceive_S and the third uses
                // getReceive_onyx. Any other code skips parsing, and highLowFlg then sees
                // highLowFlag 0 and changes nothing.
                if (productcode.equals("GT7110")){
                    SessionState.log("getReceive_S  "+ productcode);
                    getReceive_S(getReceive);
                } else if (productcode.equals("GT7210")){
                    SessionState.log("getReceive_W  "+ productcode);
                    getReceive_S(getReceive);
                } else if (productcode.equals("GT7120")){
                    SessionState.log("getReceive_onyx  "+ productcode);
                    getReceive_onyx(getReceive);
                }
                // 高/低血糖フラグ
                highLowFlg(measureValue);
            }
		}


		/**
		 * Replaces measureValue with the edge value for the flag: 1 gives 10 and 2 gives 600. The
		 * parameter is only logged. Example: a raw 650 gives flag 2, so the stored value becomes
		 * 600.
		 */
		private void highLowFlg(int measureData) {
            AppState.logError("HIDCommunicationManager HighLowFlg MeasureData =" + measureData);
            switch(highLowFlag){
                case 1:
                    measureValue = 10;
                    break;
                case 2:
                    measureValue = 600;
                    break;
            }
		}

		/**
		 * timeZone is a time of day packed as hhmm, so 08:30 arrives as 830. Any exception from
		 * the zone lookup yields 0, which the switch below leaves unchanged.
		 */
		private int getTimeZone(int timeZone, int afterMeal){
            int rtnval = 0;
            try {
                // 時間帯区分の取得
                if (timeZoneCalculator == null) {
                    timeZoneCalculator = new TimeZoneRecord();
                }
                    
                // The five zone bounds are loaded once per MeasureRecord and reused by later calls
                // on the same record.
                if (timeZoneInfo == null) {
                    timeZoneInfo = new int[5];
                    timeZoneCalculator.loadZoneBounds(timeZoneInfo);
                }

                rtnval = timeZoneCalculator.getZoneByTime(timeZone, afterMeal, timeZoneInfo);
                
            } catch (Exception ex) {
                AppState.logError("HIDCommunicationManager GetTimeZone err. msg="+ex.getMessage());
                rtnval = 0;
            }
            
            // 食後の場合は食後の区分にする
            switch(rtnval) {
            case 1:
              if (afterMeal == 1) {
        	      rtnval = 2;
              }
              break;
            case 3:
              if (afterMeal == 1) {
        	      rtnval = 4;
              }
              break;
            case 5:
              if (afterMeal == 1) {
        	      rtnval = 6;
              }
              break;
            }
            return rtnval;
		}

		/**
		 * Exceptions are caught here, so a malformed string leaves the fields parsed before the
		 * failing step and defaults after it.
		 */
		private void getReceive_S(String getReceive){
            
            try {
                SessionState.log("[HIDCommunicationManager getReceive_S_W  ]");
                measureValue = Integer.parseInt(getReceive.substring(0, 4)); //計測値
                dateString = getReceive.substring(4, 14);
                flagHex = getReceive.substring(14, 16);
                year = Integer.parseInt("20"+dateString.substring(0, 2));
                month = Integer.parseInt(dateString.substring(2, 4));
                day = Integer.parseInt(dateString.substring(4, 6));
                hour = Integer.parseInt(dateString.substring(6, 8));
                minute = Integer.parseInt(dateString.substring(8, 10));
                // Padding with eight zeros and then keeping the last eight characters always gives
                // an 8-character string, most significant bit first. Example: "48" is 72,
                // "1001000" becomes "01001000".
                String binaryFlag = "00000000" + Integer.toBinaryString(Integer.parseInt(flagHex, 16));
                String flagComparison = binaryFlag.substring(binaryFlag.length() - 8);
                // flagBit7 takes the last character, the least significant bit. In "01001000" it
                // is 0, and afterMeal takes the character at index 3.
                flagBit7 = Integer.parseInt(flagComparison.substring(7, 8));
                flagBit6 = Integer.parseInt(flagComparison.substring(6, 7));
                flagBit5 = Integer.parseInt(flagComparison.substring(5, 6));
                flagBit4 = Integer.parseInt(flagComparison.substring(4, 5));
                afterMeal = Integer.parseInt(flagComparison.substring(3, 4));
                flagBit2 = Integer.parseInt(flagComparison.substring(2, 3));
                // This format does not store the two leading characters as bits; they decide
                // highLowFlag below instead.
                flagBit1 = 0;
                flagBit0 = 0;
                
                
                // The second character is tested before the first, so when both are 1 the result
                // is 2. For "01001000" the result is 2.
                if (Integer.parseInt(flagComparison.substring(1, 2)) == 1) {
                    highLowFlag = 2;
                } else if (Integer.parseInt(flagComparison.substring(0, 1)) == 1){
                    highLowFlag = 1;
                } else {
                    highLowFlag = 0;
                }

                // Packs the time as hhmm. Example: 14:05 gives 1405.
                timeZone = getTimeZone((hour * 100 + minute), afterMeal);
                zoneConstant = SmbgRecord.TZ_KBN_OPTION_3;
                SessionState.log("[ HighLowFlg ]"+highLowFlag);
                SessionState.log("[ AfterMeal ]"+afterMeal);

            } catch (Exception ex) {

                SessionState.log("[HIDCommunicationManager getReceive_S_W ERR ]"+ex.getMessage());
              
            }

            
		}

        /**
         * Same layout as getReceive_S but without a try block. A parse error propagates out of the
         * constructor to manageCommunication's catch, so the record is not stored and no further
         * request is sent for it.
         */
        private void getReceive_onyx(String getReceive){
            measureValue = Integer.parseInt(getReceive.substring(0, 4)); //計測値
            dateString = getReceive.substring(4, 14);
            flagHex = getReceive.substring(14, 16);
            year = Integer.parseInt("20"+dateString.substring(0, 2));
            month = Integer.parseInt(dateString.substring(2, 4));
            day = Integer.parseInt(dateString.substring(4, 6));
            hour = Integer.parseInt(dateString.substring(6, 8));
            minute = Integer.parseInt(dateString.substring(8, 10));
            String binaryFlag = "00000000" + Integer.toBinaryString(Integer.parseInt(flagHex, 16));
            String flagComparison = binaryFlag.substring(binaryFlag.length() - 8);
            flagBit7 = Integer.parseInt(flagComparison.substring(7, 8));
            flagBit6 = Integer.parseInt(flagComparison.substring(6, 7));
            flagBit5 = Integer.parseInt(flagComparison.substring(5, 6));
            flagBit4 = Integer.parseInt(flagComparison.substring(4, 5));
            afterMeal = Integer.parseInt(flagComparison.substring(3, 4));
            flagBit2 = Integer.parseInt(flagComparison.substring(2, 3));
            // All eight characters are stored here, and flagBit0 holds the leading, most
            // significant one.
            flagBit1 = Integer.parseInt(flagComparison.substring(1, 2));
            flagBit0 = Integer.parseInt(flagComparison.substring(0, 1));
            
            // In this format high and low are decided from the value itself rather than from the
            // flag bits.
            highLowFlag = highLow(measureValue);

            // A leading flag character of 1 forces zone 7; otherwise the zone comes from the time
            // and afterMeal.
            timeZone = checkTimeZone(flagBit0);
            zoneConstant = SmbgRecord.TZ_KBN_OPTION_3;


    }

		/**
		 * Returns 2 above 600, 1 below 10, and 0 otherwise, so exactly 600 or 10 gives 0.
		 */
		private int highLow(int measuredata){
			int retHighLow=0;

			if (measuredata > 600){
				retHighLow =2;
				return retHighLow;

			}else if (measuredata < 10){
				retHighLow =1;
				return retHighLow;

			}else{
				return retHighLow;
			}

		}

		private int checkTimeZone(int flag){
            int retTimeZone= 0;

            if (flag == 1){
                retTimeZone = 7;
            }else{
                retTimeZone = getTimeZone((hour * 100 + minute), afterMeal);
            }

            return retTimeZone;

        }

		public final int ERROR_VALUE = 255;
		public int measureValue;
		public String dateString;
		public String flagHex;
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int flagBit7;
		public int flagBit6;
		public int flagBit5;
		public int flagBit4;
		public int flagBit2;
		public int flagBit1;
		public int flagBit0;
		public int highLowFlag;
		
		public int afterMeal;
		public int timeZone;
		public final int zeroS = 0;
		public final int zeroT = 0;
		
		public int zoneConstant;
		
		/**
		 * Five bounds filled by loadZoneBounds; null until the first getTimeZone call.
		 */
		private int[] timeZoneInfo;
		private TimeZoneRecord timeZoneCalculator;
    
    };

	/**
	 * 計測セッション情報を保持します。
	 *
	 */
	public class SessionInfo {

		/**
		 * productCode is not set here and stays null until state 1 parses the first reply.
		 */
		public SessionInfo() {
			dateText = "";
			measureCount = 0;
			uniqueNumber = "";
			serialNo = "";
			records = new ArrayList<MeasureRecord>();
		}

		public String dateText;

		public String uniqueNumber;

		public String serialNo;

		public String productCode;

		/**
		 * Gets one entry for each accepted reply in state 1103.
		 */
		public List<MeasureRecord> records;

		/**
		 * Taken from the state 1100 reply; it stays 0 until then, and state 1103 tests it when a
		 * NAK arrives.
		 */
		public int measureCount;
	};

	/**
	 * Runs on the handler thread and reads the readBuffer filled by the receive thread. Bytes of
	 * zero or less are skipped, which drops zero padding and any byte with the high bit set, and
	 * 0x15 is spelled out as "NAK".
	 */
	private Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {

            try {

                    SessionState.log("[HIDCommunicationManager mNotifyRunnable run!!]");

                    String str = "";
                    int cnt = readBuffer.length;
                    SessionState.log("[mNotifyRunnable cnt]"+cnt);

                    for (byte b : readBuffer) {
                        if (b > 0) {
                            str += b == 0x15 ? "NAK" : Character.toString((char) b);
                        }
                    }
                    notifyMeasure("Receive Data:" + str);

                    // Passes the state current at this moment, so the reply is consumed by
                    // whichever step sent the last command.
                    manageCommunication(state, str.toString());
                    } catch (Exception ex) {
                    SessionState.log("[HIDCommunicationManager mNotifyRunnable err]"+ex.getMessage());
                    
                    
                }
			}
	};

	/**
	 * Built during construction, so it binds to the constructing thread's Looper. notifyRunnable,
	 * the state machine and the callbacks all run on that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * A timeout of 0 makes bulkTransfer block until a packet arrives. isReading is checked both
	 * before the read and after it, so a stop that happens while waiting does not post the packet.
	 * An interrupt during a sleep ends the loop through the catch.
	 */
	private final Runnable receiveRunnable = new Runnable() {
		@Override
		public void run() {
            try {
                SessionState.log("[HIDCommunicationManager mReceiveRunnable run!!]");
                while (true) {

                    if (isReading == false) {
                        SessionState.log("[HIDCommunicationManager mReceiveRunnable break]");
                        break;
                    }

                    // The returned byte count is not used; notifyRunnable relies on zero bytes to
                    // find the end of the text.
                    connection.bulkTransfer(inEndpoint, readBuffer, readBuffer.length, 0);
                    Thread.sleep(200);

                    if (isReading == false) {

                        SessionState.log("[ mReceiveRunnable break]");
                        break;
                    }

                    handler.post(notifyRunnable);
                    Thread.sleep(200);
                }
            } catch (Exception ex) {
                SessionState.log("[HIDCommunicationManager mReceiveRunnable Err]"+ex.getMessage());
                
            }
		}
	};

	/**
	 * One thread per manager. A Thread can be started only once, so the exchange can run a single
	 * time per instance.
	 */
	private Thread receiveThread = new Thread(receiveRunnable);
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
                SessionState.log("[HIDCommunicationManager onReceive ]" + action);

			// Reacts only to this permission action string; every other action is logged and
			// ignored.
			if ("com.android.example.USB_PERMISSION".equals(action)) {
				synchronized (this) {
					UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					// On a grant with a device, communication starts unless it is already reading.
					// On a denial, the reading flag is cleared, the connection is closed, the
					// thread is interrupted to break its sleep, and the USB references are
					// dropped.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {

						if (device != null) {

							if (isReading == false) {
								startCommunication();
							}
						}
					} else {
                        SessionState.log("[HIDCommunicationManager デバイスとの通信の終了]");

						isReading = false;
                         SessionState.log("mIsRead:" + isReading);
						connection.close();
						receiveThread.interrupt();
						receiveThread = null;
						usbManager = null;
						inEndpoint = null;
						outEndpoint = null;
						usbInterface = null;
						usbInterface = null;
						usbDevice = null;
						SessionState.log("permission denied for device");
					}
				}
			}
		}
	};

	/**
	 * Assumes interface 0 holds the IN endpoint at index 0 and the OUT endpoint at index 1. Each
	 * buffer is sized to its endpoint's maximum packet size. Any exception stops the remaining
	 * setup and is only logged.
	 */
	public HidCommunicationManager(UsbDevice device, UsbManager manager, final Context context,
			Handler.Callback measureNotify, Handler.Callback progressNotify, Handler.Callback serialNotify,
			Handler.Callback noDataNotify) {

        try {
            SessionState.log("[ HIDCommunicationManager mIsRead false]");
		    this.isReading = false;
		
		    this.state = 0;
		    this.retryCount = 0;

            // 各種引継ぎを行う
            this.context = context;
            this.usbDevice = device;
            this.usbManager = manager;
            this.measureCallback = measureNotify;
            this.progressCallback = progressNotify;
            this.serialCallback = serialNotify;
            this.noDataCallback = noDataNotify;
            this.productId = String.valueOf(device.getProductId());
            this.sessionInfo = new SessionInfo();

            this.usbInterface = usbDevice.getInterface(0);
            this.inEndpoint = usbInterface.getEndpoint(0);
            this.outEndpoint = usbInterface.getEndpoint(1);
            this.readBuffer = new byte[inEndpoint.getMaxPacketSize()];
            this.writeBuffer = new byte[outEndpoint.getMaxPacketSize()];

            connection = this.usbManager.openDevice(usbDevice);
            SessionState.log("[mUsbDeviceConnection]" + connection);
            if (connection != null) {
                // Passing true lets Android detach a kernel driver that holds the interface.
                connection.claimInterface(usbInterface, true);

            } else {

                SessionState.log("[HIDCommunicationManager return]");
            }
        } catch (Exception ex) {
            SessionState.log("[HIDCommunicationManager err]"+ex.getMessage());

        }
	}

	/**
	 * Commands of different lengths share writeBuffer, so old bytes must be zeroed first. Without
	 * this, "R000|" written over "COMMAND" would leave "ND" behind it.
	 */
	private void clearWriteBuffer() {
		Arrays.fill(writeBuffer, (byte)0);
	}

	/**
	 * The loop runs only while the dash index is above 0. "AB-C-D" becomes "ABCD", but in "-AB-C"
	 * the leading dash stops the loop and all dashes remain.
	 */
	private String removeDashes(String text){
		StringBuilder sb = new StringBuilder();
		sb.append(text);
		int index = sb.indexOf("-");
		while (index > 0){
			sb.deleteCharAt(index);
			index = sb.indexOf("-");
		}
		return new String(sb);
	}
	
	/**
	 * Despite the name, this renders writeBuffer, the command just sent, keeping only positive
	 * bytes.
	 */
	private String readBufferText() {
		String str = "";
		for (byte b : writeBuffer) {
			if (b > 0) {
				str = str + (Character.toString((char) b));
			}
		}
		return str;
	}

	/**
	 * Each call handles one reply for stateCode. The preference edits are committed at the end
	 * only if no exception was thrown first; on an exception the state is unchanged and the next
	 * packet is handled by the same step.
	 */
	private void manageCommunication(Integer stateCode, String getReceive) {

		try {

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = pref.edit();
			SessionState.log("[ ManageCommunication ]"+stateCode);
			
			switch (stateCode) {
			case 0:
				// 「ENQ」を送信
				// ステートを変更
				writeBuffer[0] = enqByte;
				sendData(writeBuffer);
				state = 1;
				notifyMeasure("Send ENQ");
				break;
			case 1:
				// Keeps the first seven characters with dashes removed. A reply shorter than seven
				// characters throws, and the state stays 1.
				sessionInfo.productCode = removeDashes(getReceive.substring(0, 7));
                    editor.putString("AfterProductCode", sessionInfo.productCode);
                    SessionState.log("[ ProductCode ]"+sessionInfo.productCode);
				clearWriteBuffer();
				// コマンドを送信する
				// ステートを変更
				writeBuffer[0] = 'C';
				writeBuffer[1] = 'O';
				writeBuffer[2] = 'M';
				writeBuffer[3] = 'M';
				writeBuffer[4] = 'A';
				writeBuffer[5] = 'N';
				writeBuffer[6] = 'D';
				sendData(writeBuffer);
				state = 2;
				
				// 画面にメッセージを表示
				notifyMeasure("Send Mode " + Integer.toString(getReceive.length()));
				break;
			// Each reply here is either one record plus a trailing character or a NAK. The break
			// after a new request is the only path that skips the shutdown steps below.
			case 1103:
                    
                    SessionState.log("[ 1103 ]"+readBuffer[0]);
                    if (readBuffer[0] != 0x15) {
                        SessionState.log("[ not NAK ]");

                        // Records are stored only when the meter's serial is accepted for this
                        // product code; otherwise the no-data callback fires and shutdown follows.
                        if (AppState.isOwnSerialNo(sessionInfo.serialNo, sessionInfo.productCode)) {
                            MeasureRecord measureRecord = new MeasureRecord(getReceive.substring(0, getReceive.length() - 1), sessionInfo.productCode);
                            
                            // データを格納（１件ずつ格納）
                            sessionInfo.records.add(measureRecord);
                            
                            clearWriteBuffer();
                            // Requests stop after index 500, since the index is sent as three
                            // digits. When the limit is passed, the code falls through to
                            // shutdown.
                            if (retryCount <= 500) {

                                // コマンドを送信する
                                writeBuffer[0] = 'R';
                                writeBuffer[1] = '1';
                                writeBuffer[2] = '0';
                                writeBuffer[3] = '2';
                                // Writes the index as three ASCII digits. Example: 37 gives '0',
                                // '3', '7', so the command is "R102037|".
                                writeBuffer[4] = (byte)(retryCount / 100 + '0');
                                writeBuffer[5] = (byte)(retryCount % 100 / 10 + '0');
                                writeBuffer[6] = (byte)(retryCount % 10 + '0');
                                writeBuffer[7] = '|';
                                sendData(writeBuffer);
                                state = 1103;
                                
                                // 次のデータを要求し、件数を表示する
                                retryCount = retryCount + 1;
                                progressNotify(String.valueOf(sessionInfo.records.size()) + "/" + String.valueOf(sessionInfo.measureCount));
                                break;
                            }

                        }else {
                            noDataNotify("Send Command " + readBufferText());
                        }
                    }else{
                        SessionState.log("[ NAK ]");
                        // A NAK when the count is 0 or less reports no data; a NAK after records
                        // just ends the loop.
                        if (sessionInfo.measureCount <= 0) {
                            SessionState.log("[ ---no data--- ]");
                            noDataNotify("Send Command " + readBufferText());
                        
                        }
                    }
                // 計測終了
                    state = 9999;
                    isReading = false;
                    SessionState.log("mIsRead:" + isReading);
                
                
                    // EOTを送信する
                    clearWriteBuffer();
                    writeBuffer[0] = this.eotByte;
                    sendData(writeBuffer);
                    // Blocks the handler thread for 500 ms between sending EOT and releasing the
                    // interface.
                    Thread.sleep(500L);
                    connection.releaseInterface(usbInterface);
                    connection.close();
                
                
                    // キャンセル
                    receiveThread = null;
                
                
                    // 画面にメッセージを表示
                    notifyMeasure("Send Command " + Integer.toString(writeBuffer.length));
                    break;

			case 1100:
                SessionState.log("[ 測定結果数・測定結果待ち ]");	
                    SessionState.log("[ MeasureCount ]"+getReceive);
                    // Expects three count digits plus one trailing character; "012" followed by
                    // that character gives a count of 12. Any other length keeps state 1100 and
                    // waits for the next packet.
                    if (getReceive.length() == 4) {
                        sessionInfo.measureCount = Integer.parseInt(
                                                                    getReceive.substring(0, 3));                            
                        SessionState.log("[ MeasureCount]"+sessionInfo.measureCount);
                        state = 1103;
                        clearWriteBuffer();
                        writeBuffer[0] = 'R';
                        writeBuffer[1] = '1';
                        writeBuffer[2] = '0';
                        writeBuffer[3] = '2';
                        writeBuffer[4] = (byte)(retryCount / 100 + '0');
                        writeBuffer[5] = (byte)(retryCount % 100 / 10 + '0');
                        writeBuffer[6] = (byte)(retryCount % 10 + '0');
                        writeBuffer[7] = '|';
                        sendData(writeBuffer);
                        // retryCount is 0 here, so the first request is "R102000|" and the next
                        // one uses index 1.
                        retryCount = retryCount + 1;
                    } else {
                        SessionState.log("[ MeasureCount 1100 else !!]");
                    }
                break;

			case 1003:
                    SessionState.log("[ シリアル番号待ち ]");
				// Drops the trailing character and surrounding spaces; state 1103 compares this
				// serial through AppState.isOwnSerialNo.
				sessionInfo.serialNo = getReceive.substring(0, getReceive.length() - 1).trim();
                    SessionState.log("[ SerialNo ]" + sessionInfo.serialNo);
				editor.putString("AfterSserialNo", sessionInfo.serialNo);

				clearWriteBuffer();
				// コマンドを送信する
				// ステートを変更
				writeBuffer[0] = 'R';
				writeBuffer[1] = '1';
				writeBuffer[2] = '0';
				writeBuffer[3] = '0';
				writeBuffer[4] = '|';
				state = 1100;
				sendData(writeBuffer);
				notifySerial("Send Command " + readBufferText());
				break;
			case 1002:
                    SessionState.log("[ 固有番号待ち ]");
				// Stored with its last character removed; it is not otherwise validated.
				sessionInfo.uniqueNumber = getReceive.substring(0, getReceive.length() - 1);
				clearWriteBuffer();
				// コマンドを送信する
				// ステートを変更
				writeBuffer[0] = 'R';
				writeBuffer[1] = '0';
				writeBuffer[2] = '0';
				writeBuffer[3] = '3';
				writeBuffer[4] = '|';
				state = 1003;
				sendData(writeBuffer);
                    SessionState.log("[ UniqueNumber ]"+sessionInfo.uniqueNumber);
				notifyMeasure("Send Command " + readBufferText());
				break;
			case 1001:
                    SessionState.log("[ 日時設定 ]");
				clearWriteBuffer();
				// コマンドを送信する
				// ステートを変更
				writeBuffer[0] = 'R';
				writeBuffer[1] = '0';
				writeBuffer[2] = '0';
				writeBuffer[3] = '2';
				writeBuffer[4] = '|';
				state = 1002;
				sendData(writeBuffer);
				notifyMeasure("Send Command " + readBufferText());
				break;
			case 1000:
                    SessionState.log("[ メーター設定待ち ]");
				clearWriteBuffer();
				// コマンドを送信する
				// ステートを変更
				writeBuffer[0] = 'R';
				writeBuffer[1] = '0';
				writeBuffer[2] = '0';
				writeBuffer[3] = '1';
				writeBuffer[4] = '|';
				state = 1001;
				sendData(writeBuffer);
				notifyMeasure("Send Command " + readBufferText());
				break;
			case 2:
				// Only the first received byte is compared with ACK. Any other byte keeps state 2,
				// so the next packet is checked again.
				if (readBuffer[0] == ackByte) {
					clearWriteBuffer();
					// コマンドを送信する
					// ステートを変更
					writeBuffer[0] = 'R';
					writeBuffer[1] = '0';
					writeBuffer[2] = '0';
					writeBuffer[3] = '0';
					writeBuffer[4] = '|';
					sendData(writeBuffer);
					state = 1000;
					notifyMeasure("Send Command " + readBufferText());
				} else {
					// 何もしない
                        SessionState.log("[ ACK待ち ]"+readBuffer[0]);
				}
				break;
			// Runs only if a reply is handled while the state is 9999. Because it clears
			// usbDevice, the release steps run at most once.
			case 9999:
                    SessionState.log("[ ---EndData--- ]");
                if (usbDevice != null) {

                    SessionState.log("[ManageCommunication デバイスとの通信の終了]");

                    isReading = false;
                    SessionState.log("mIsRead:" + isReading);
                    connection.close();

                    // キャンセル
                    receiveThread = null;
                    notifyRunnable = null;
                    usbManager = null;
                    inEndpoint = null;
                    outEndpoint = null;
                    usbInterface = null;
                    usbDevice = null;
                }
                

				break;
			default:
				break;
			}

			editor.commit();

		} catch (Exception ex) {
            SessionState.log("[ ManageCommunication ERR ]"+ex.getMessage());
			
		}
	}

	/**
	 * Calls the callback synchronously instead of sending the Message through a Handler; any
	 * exception, including one from a null callback, is only logged. The three notify methods
	 * below follow the same pattern.
	 */
	private void notifyMeasure(String str) {
        try {	
		Message message = new Message();
		String callBackData = str;
		message.obj = callBackData;

        SessionState.log("[ Notify ]"+str);

		measureCallback.handleMessage(message);
        } catch (Exception ex) {
            SessionState.log("[HIDCommunicationManager Notify ERR ]"+ex.getMessage());
        }
	}

	private void noDataNotify(String str) {
        try {
		Message message = new Message();
		String callBackData = str;
		message.obj = callBackData;

        SessionState.log("[ NotifyNoData ]"+str);
		
		noDataCallback.handleMessage(message);
        } catch (Exception ex) {
            SessionState.log("[HIDCommunicationManager NotifyNoData ERR ]"+ex.getMessage());
        }
    }

	private void progressNotify(String str) {
        try {
		Message message = new Message();
		String callBackData = str;
		message.obj = callBackData;
		
        SessionState.log("[ NotifyProgress ]"+str);

		progressCallback.handleMessage(message);
                } catch (Exception ex) {
            SessionState.log("[HIDCommunicationManager NotifyProgress ERR ]"+ex.getMessage());
                }
    }

	private void notifySerial(String str) {
        try {
        Message message = new Message();
		String callBackData = str;
		message.obj = callBackData;
		
        SessionState.log("[ NotifySerial ]"+str);

		serialCallback.handleMessage(message);
        } catch (Exception ex) {
            SessionState.log("[HIDCommunicationManager NotifySerial ERR ]"+ex.getMessage());
        }
    }

	/**
	 * Sends the whole buffer, that is the full packet size with zero padding, with a 300 ms
	 * timeout. The result is ignored, and failures are only logged.
	 */
	private void sendData(byte[] buffer) {
        try {
		SessionState.log("SendData!!" + new String(buffer));
		connection.bulkTransfer(outEndpoint, buffer, buffer.length, 300);
        } catch (Exception ex) {
            SessionState.log("[ SendData ERR ]"+ex.getMessage());
            
        }
	}

	/**
	 * Probes with a separate connection that is opened and closed at once, using the arguments
	 * rather than the fields; returns true only when openDevice returned a connection.
	 */
	public boolean isUsbDeviceConnection(UsbDevice device, UsbManager manager) {
		boolean isConnecting = false;

		try {
			UsbDeviceConnection connection = (UsbDeviceConnection) manager.openDevice(device);
			if (connection != null) {
				isConnecting = true;
				connection.close();
			}
		} catch (Exception e) {
			SessionState.log("[ isUsbDeviceConnection Exception ]"+e.getMessage());			
		}
		return isConnecting;
	}

	/**
	 * isReading is set before the thread starts so the loop does not exit immediately. The 100 ms
	 * pauses block the caller while ENQ is sent through state 0. A second call throws when
	 * starting the thread, and the catch skips the rest.
	 */
	public void startCommunication() {

        try {
		    SessionState.log("[HIDCommunicationManager StartCommunication ]");
		    isReading = true;
            SessionState.log("mIsRead:" + isReading);
		    receiveThread.start();
		    Thread.sleep(100L);
		    manageCommunication(state, "");
		    Thread.sleep(100L);
        } catch (Exception ex) {
            SessionState.log("[HIDCommunicationManager StartCommunication ERR]"+ex.getMessage());
        }
    }

}
