/*
 * Runs a started Android service that connects to one Bluetooth LE glucose meter, whose address is
 * stored in preferences, reads its records and stores new readings in the app's SQLite database.
 * onStartCommand opens the databases and the Bluetooth adapter and then calls connectGatt. From
 * there the GATT callbacks drive a fixed chain, one GATT operation at a time: service discovery, a
 * feature read, notifications enabled on measurement, context and record access control point in
 * turn, then a report-all write. Readings arrive as characteristic changes, are parsed by one
 * shared GlucoseReading, and are inserted unless their sync key already exists. A record access
 * control point value starting with 0x06 ends the session with a log-upload check, a user
 * notification and sync flags. State is shared with the rest of the app through default
 * SharedPreferences flags such as PrefBleNow and PrefDouki, and through static AppState fields.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_onyx;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.db.MeterRecord;
import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.SmbgRecord;
import app.db.SubOpenHelper;
import app.http.HttpPostSender;
import app.meter2.GlucoseRecord;
import app.meter2.ServiceController;
import FeatureGateOne.ConnectivityChecker;

import glucose.AppLog;
import glucose.GattUuids;
import glucose.GlucoseReading;

import java.util.UUID;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.BleReceiver;

/**
 * Holds at most one connection to the meter, in bluetoothGatt; connectGatt, stopSelfService and
 * onDestroy are the places that disconnect and close it.
 */
public class BluetoothLeServiceOnyx extends Service {
	private String serialNo;
	private String deviceId;
	private NotificationManager notificationManager;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private String deviceAddress;
	private BluetoothGatt bluetoothGatt;
	/**
	 * Record last built by insertGlucoseData, whether or not it was inserted; showNotification and
	 * the text helpers read it afterwards, so they show the last reading of the session.
	 */
	private GlucoseRecord measurement;
	/**
	 * Set by insertGlucoseData to whether a row with the same sync key was already stored.
	 */
	private boolean dataExists;
	/**
	 * Counts rows actually inserted since the last service discovery; showNotification treats
	 * exactly 1 as a single fresh reading and shows it to the user.
	 */
	private int insertCount;
	private int parseErrorCount;
	/**
	 * Sync key of the last inserted row, empty after initialize; showSetTimingScreen looks the
	 * stored row up by it.
	 */
	private String lastSyncKey;
	/**
	 * One parser is reused for every record: a measurement value resets and fills it, and a
	 * following context value adds to the same state before parsing.
	 */
	private GlucoseReading parser = new GlucoseReading();
	private Handler handler;
	private boolean restartPending;

	// Implements callback methods for GATT events that the app cares about.  For example,
	// connection change and services discovered.
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		// On a successful connect it waits two seconds on the callback thread, then starts service
		// discovery. If discovery cannot start, or the status is not success, connectGatt closes
		// this GATT and opens a new one. A clean disconnect only clears PrefBleNow, which also
		// sets PrefDouki and schedules the sync.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			try {
				AppLog.log("GattCallback onConnectionStateChange()...");
				if (status == BluetoothGatt.GATT_SUCCESS) {
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						AppLog.log("GattCallback onConnectionStateChange:STATE_CONNECTED");
						// Attempts to discover services after successful connection.
						try {Thread.sleep(2000);} catch (Exception ex) {AppLog.log("Onyx onConnectionStateChange sleep err. msg=" + ex.getMessage()); }
						if (!gatt.discoverServices()) {
							AppLog.log("GattCallback onConnectionStateChange.gatt.discoverServices() err.");
							connectGatt();
							return;
						}

					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						setBleNowFlag(false);
						AppLog.log("GattCallback onConnectionStateChange:STATE_DISCONNECTED");
					}

				} else {
					AppLog.log("GattCallback onConnectionStateChange:GAT_ERROR");
					connectGatt();
				}
			} catch (Exception ex) {
				// In every callback an exception reports status 0 through saveLogSendCount and is
				// otherwise only logged.
				saveLogSendCount(0);
				AppLog.log("GattCallback onConnectionStateChange err. msg=" + ex.getMessage());
			}

		}
		// Only a success status continues; any other status is ignored and nothing retries. The
		// counters are zeroed here so that each connection session counts its own inserts, and
		// PrefBleNow is set before the chain starts.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			AppLog.log("GattCallback onServicesDiscovered__");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				try {
					AppLog.log("GattCallback onServicesDiscovered");
					insertCount = 0;
					parseErrorCount = 0;
					BluetoothGattService service = gatt.getService(GattUuids.glucoseService);
					setBleNowFlag(true);
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					// When another sync is running (PrefDoukiNow), it is asked to stop through
					// PrefDoukiCancel. This thread then waits the configured delay and polls every
					// 100 ms for as long as PrefDoukiNow stays true; the chain does not start
					// before that.
					if (pref.getBoolean("PrefDoukiNow", false)) {
						SharedPreferences.Editor edt = pref.edit();
						edt.putBoolean("PrefDoukiCancel", true);
						edt.commit();
						int doukiDelay = ServiceController.getSyncWaitTime(getBaseContext());
						if (doukiDelay != 0) Thread.sleep(doukiDelay);
						while (pref.getBoolean("PrefDoukiNow", false)) Thread.sleep(100);
					}
					requestGlucoseData();

				} catch (Exception ex) {
					saveLogSendCount(0);
					AppLog.log("GattCallback onServicesDiscovered err. msg=" + ex.getMessage());
				}
			}
		}
		// A successful read of any characteristic advances the chain in onNotificationRecv; the
		// value read is not used here. A failed status is only logged, which leaves the chain
		// stopped.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			try {
				AppLog.log("GattCallback onCharacteristicRead(" + GattUuids.lookupName(characteristic.getUuid().toString(), "Unknow") + ")");
				if (status == BluetoothGatt.GATT_SUCCESS) {
					onNotificationRecv(characteristic.getUuid());
					AppLog.log("GattCallback onCharacteristicRead ret=SUCCESS");

				} else {
					AppLog.log("GattCallback onCharacteristicRead status err. status=" + status);
				}

			} catch (Exception ex) {
				saveLogSendCount(0);
				AppLog.log("onCharacteristicRead Exception! status:" + status + " msg=" + ex.getMessage());
			}
		}
		// Only logs. The report-all write is not followed up here; the meter's replies come
		// through onCharacteristicChanged.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			AppLog.log("GattCallback onCharacteristicWrite(" + GattUuids.lookupName(characteristic.getUuid().toString(), "Unknow") + ")");
		}

		// Every notified or indicated value goes to handleValueNotification, which branches on the
		// characteristic UUID.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			try {
				// Tells the user that this has been notified.
				AppLog.log("GattCallback onCharacteristicChanged(" + GattUuids.lookupName(characteristic.getUuid().toString(), "Unknow") + ")");
				handleValueNotification("jp.co.zendenor.android.DiabetesSmartToolCore.ble_onyx.ACTION_DATA_NOTIFY", characteristic);

			} catch (Exception ex) {
				saveLogSendCount(0);
				AppLog.log("GattCallback onCharacteristicChanged err. msg="+ex.getMessage());
			}
		}

		// Each successful client configuration write advances the chain by the UUID of the
		// characteristic that owns the descriptor. So enabling measurement leads to context,
		// context to record access control point, and that to the report-all write. A failed write
		// ends the chain without a log entry.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			try {
				AppLog.log("GattCallback onDescriptorWrite");
				if (status == BluetoothGatt.GATT_SUCCESS) {
					onNotificationRecv(descriptor.getCharacteristic().getUuid());
				}

			} catch (Exception ex) {
				saveLogSendCount(0);
				AppLog.log("GattCallback onDescriptorWrite err. msg=" + ex.getMessage());
			}
		}
	};

	/**
	 * Starts the chain by reading the glucose feature characteristic. Its completion reaches
	 * onCharacteristicRead and then onNotificationRecv, which enables the first notification.
	 */
	private void requestGlucoseData() {
		try {
			AppLog.log("requestGlucoseData()");
			parser.setReadCount(0);	// データ読み込み回数をクリアする
			readCharacteristicByUuid(GattUuids.glucoseFeature);	// データ件数を取得する

		} catch (Exception ex) {
			AppLog.log("requestGlucoseData err. msg=" + ex.getMessage());
		}
	}

	/**
	 * Maps the UUID whose step just finished to the next step, so each step is one GATT operation
	 * whose completion callback calls back here. Battery level and glucose feature both lead
	 * onward, and a UUID not listed ends the chain.
	 */
	private void onNotificationRecv(final UUID notifyUuid) {
		try {
			AppLog.log("onNotificationRecv(" + GattUuids.lookupName(notifyUuid.toString(), "Unknow") + ")");
			// The chain steps run on the handler's thread, not the binder callback thread. handler
			// only exists after initialize. If it is null, the post throws and the error is only
			// logged.
			handler.post(new Runnable() {
				@Override
				public void run() {
				AppLog.log("onNotificationRecv(" + GattUuids.lookupName(notifyUuid.toString(), "Unknow") + ") run...");
						// Battery Level
						if (notifyUuid.equals(GattUuids.batteryLevelCharacteristic)) {
					// read glucose feature
					readCharacteristicByUuid(GattUuids.glucoseFeature);

				} else if (notifyUuid.equals(GattUuids.glucoseFeature)) {
					// enable glucose measurement
					enableNotification(GattUuids.glucoseMeasurement);

				} else if(notifyUuid.equals(GattUuids.glucoseMeasurement)) {
					// enable measurement context
					enableNotification(GattUuids.measurementContext);

				} else if(notifyUuid.equals(GattUuids.measurementContext)) {
					// enable record access control point
					enableNotification(GattUuids.recordAccessControlPoint);

				} else if(notifyUuid.equals(GattUuids.recordAccessControlPoint)) {
					// obtain data
					BluetoothGatt gatt = bluetoothGatt;
					BluetoothGattService service = gatt == null ? null : gatt.getService(GattUuids.glucoseService);
					// service or the characteristic may be null if the meter lacks them. In that
					// case the step is logged and skipped, and not retried.
					BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(GattUuids.recordAccessControlPoint);
					if (characteristic == null) {
						AppLog.log("onNotificationRecv recordAccessControlPoint not available");
						return;
					}
					// The opcode bytes come from GattUuids. The meter's replies arrive through
					// onCharacteristicChanged and handleValueNotification.
					characteristic.setValue(GattUuids.reportAllRecordsOpcode);
					gatt.writeCharacteristic(characteristic);
				}
				}
			});

		} catch (Exception ex) {
			AppLog.log("onNotificationRecv err. msg=" + ex.getMessage());
		}
	}
	
	/**
	 * 通知を有効化
	 *
	 * @param notifyUuid
	 */
	private void enableNotification(UUID notifyUuid) {
		try {
			// With no glucose service, getService returns null and the next call throws; the catch
			// only logs it, so the chain stops here.
			if (!checkGatt()) return;
			BluetoothGattService service = bluetoothGatt.getService(GattUuids.glucoseService);
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(notifyUuid);

			AppLog.log("enableNotification(" + GattUuids.lookupName(notifyUuid.toString(), "Unknow") + ")");
			// A false result means the descriptor write did not start, so no onDescriptorWrite
			// follows and the chain ends here.
			if(!setNotificationEnabled(characteristic, true)) {
				AppLog.log("setCharacteristicNotification failed...");
			}

		} catch (Exception ex) {
			AppLog.log("enableNotification err. msg=" + ex.getMessage());
		}
	}
	
	/**
	 * Bluetoothから受信した情報を処理する
	 *
	 * @param notifyName
	 * @param characteristic
	 */
	private void handleValueNotification(String notifyName, BluetoothGattCharacteristic characteristic) {
		// Measurement and context values feed the shared parser and may insert a record. A record
		// access control point value may end the session. Any other characteristic is only logged.
		try {
			AppLog.log("handleValueNotification");
			final Intent intent = new Intent(notifyName);
			if(GattUuids.glucoseMeasurement.equals(characteristic.getUuid())) {
				byte[] bytes = characteristic.getValue();
				if (bytes == null || bytes.length <= 0) return;

				// reset drops the previous record's state, so each measurement value begins a new
				// record. The BleMeterName preference, trimmed of surrounding spaces, becomes the
				// device name and so part of the sync key.
				parser.reset();
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				parser.setDeviceName(pref.getString("BleMeterName", "").trim());
				parser.setMeasurementData(bytes);
				logData(GattUuids.lookupName(characteristic.getUuid().toString(), "Unknow"), bytes);

				// With a non-zero hasContextData the record is not parsed here; the
				// measurementContext branch adds its bytes to the same parser and then parses and
				// inserts it. With 0 it is parsed right away.
				if (parser.hasContextData() != 0) return;
				if (parser.parse()) {
					AppLog.log("Insert data to SQLite[1]!! no=" + String.valueOf(insertCount+parseErrorCount));
					insertGlucoseData(parser);
					return;
				}
				// parseErrorCount counts records that failed to parse. It is only used in the log
				// number insertCount+parseErrorCount.
				parseErrorCount++;

			} else if (GattUuids.measurementContext.equals(characteristic.getUuid())) {
				byte[] bytes = characteristic.getValue();
				if (bytes == null || bytes.length <= 0) return;
				if (parser == null) return;

				logData(GattUuids.lookupName(characteristic.getUuid().toString(), "Unknow"), bytes);
				parser.setContextData(bytes);

				if (parser.parse()) {
					AppLog.log("Insert data to SQLite[2]!!");
					insertGlucoseData(parser);
					return;
				}
				parseErrorCount++;

			} else if (GattUuids.recordAccessControlPoint.equals(characteristic.getUuid())) {
				byte[] bytes = characteristic.getValue();
				if (bytes != null && bytes.length > 0) {

					logData(GattUuids.lookupName(characteristic.getUuid().toString(), "Unknow"), bytes);

					// Only a value whose first byte is 0x06 ends the session. The fixed product
					// code and the parser's device name then become deviceId and serialNo for a
					// possible log upload, and showNotification reports the result. Other values
					// are logged and ignored.
					if (bytes[0] == (byte)0x06) {
						deviceId = "GT7120";
						serialNo = parser.deviceName;
						sendLogIfEnabled();
						showNotification(parser);
						return;
					}
				}
				return;

			} else {
				byte[] bytes = characteristic.getValue();
				if (bytes != null && bytes.length > 0) {
					logData(GattUuids.lookupName(characteristic.getUuid().toString(), "Unknow"), bytes);
				}
				return;
			}
			// Reached only after parse() returns false in the measurement or context branch; every
			// other path returns earlier.
			AppLog.log("ERROR: Cannot parse Glucose data");

		} catch (Exception ex) {
			saveLogSendCount(0);
			AppLog.log("handleValueNotification err. msg="+ex.getMessage());
		}
	}

	/**
	 * Bluetooth情報をログに記録する（Debug用）
	 *
	 * @param title
	 * @param bytes
	 */
	private void logData(String title, byte[] bytes) {
		try {
			// Formats each byte as two upper-case hex digits plus a space, so the bytes 0x01 and
			// 0xAB log as "01 AB " after the title.
			StringBuilder builder = new StringBuilder(bytes.length);
			for (byte aByte : bytes) {
				builder.append(String.format("%02X ", aByte));
			}
			AppLog.log(title + builder.toString());

		} catch (Exception ex) {
			AppLog.log("logData err. msg=" + ex.getMessage());
		}
	}

	/**
	 * 血糖値情報をSQLiteに登録する
	 *
	 * @param parser
	 */
	private void insertGlucoseData(GlucoseReading parser) {
		// Builds measurement from the parser, then inserts an SmbgRecord only when no row has the
		// same sync key. After that, the meter table entry for the product code and device name is
		// written or replaced when measurement.sequenceNo is greater than the stored latest
		// number. Any exception is only logged.
		try {
			measurement = new GlucoseRecord();	// 血糖測定情報新規作成
			dataExists = true;		// データ有りフラグON
			setMeasData(parser);	// 測定値をオブジェクトに設定

			SmbgRecord record = new SmbgRecord();
			dataExists = SmbgRecord.isExistSyncKey(AppState.mainDb, measurement.dataKey);
			if (!dataExists) {	// 同じ同期キーが存在しない場合のみ登録
				// Delete duplicate records
				record.deleteDuplicates(AppState.mainDb, measurement.year, measurement.month, measurement.day,
						measurement.hour, measurement.minute, measurement.rawGlucose, measurement.dataKey);

				record.setYear(measurement.year);
				record.setMonth(measurement.month);
				record.setDay(measurement.day);
				record.setMeasHour(measurement.hour);
				record.setMeasMinute(measurement.minute);
				record.setGlucose(measurement.rawGlucose);
				record.setShokugo(measurement.hasValidUnit);
				record.setC48EventKbn(0);
				record.setDateText("");
				record.setDeviceId(0);
				record.setTimeZone(measurement.calcMode);
				record.setTimeZoneKbn(SmbgRecord.TZ_KBN_OPTION_3);
				record.setDataType(4);
				record.setLevel(0);
				record.setClearFlg(0);
				// Example: rangeLevel 2 with an extended status of 0 still stores status 1,
				// because the check below overrides this value.
				record.setStatus(measurement.flagHigh);
				// 異常結果時はステータスを1に変更
				if (measurement.flagMid == 1 || measurement.flagLow == 1 || measurement.rangeLevel != 0) {
					record.setStatus(1);
				}
				record.setSyncEntDatetime(AppState.currentTimestamp());	// 登録日時として現在時刻をセットする
				// 測定機器運用情報
				record.setControlFlg(measurement.flagMid);		// 対象外測定フラグ
				record.setTempErrFlg(measurement.flagLow);		// 温・湿度外測定フラグ
				// ONYX
				record.setGlucoseScopeKbn(measurement.mealMark);	//食後フラグ
				record.setCauseKbn(measurement.sourceIndex);		//測定イベントフラグ
				record.setAfterMealTime(measurement.sequence);		//食後測定時間
				record.setHighlowFlg(measurement.rangeLevel);		//高血糖、低血糖入力フラグ(0(通常値)、1(低血糖)、2(高血糖)
				// 同期キー(日時)
				record.setSyncKeyDatetime(measurement.dataKey);
				// 登録実行
				record.insertRecord(AppState.mainDb);
				AppLog.log("[ ---Insert--- ]");
				// lastSyncKey and insertCount change only on a real insert. Records skipped as
				// existing do not affect them.
				this.lastSyncKey = measurement.dataKey;
				insertCount++;
			}

			// シリアル番号を血糖測定機器登録テーブルに登録する
			MeterRecord meterRecord = new MeterRecord();
			// A maxNumber of -1 leads to insertRecord and any other value to replaceRecord. In
			// both cases the stored sequence number is set to 0.
			int maxNumber = meterRecord.getLatestSequenceNo("GT7120", parser.deviceName);
			if (measurement.sequenceNo > maxNumber) {
				meterRecord.setProductCode("GT7120");
				meterRecord.setSerialNo(parser.deviceName);
				meterRecord.setSequenceNo(0);
				meterRecord.setSysEntDatetime(AppState.currentTimestamp());
				meterRecord.setEntryType(MeterRecord.KIND_SECOND);
				if (maxNumber == -1) {
					meterRecord.insertRecord(AppState.mainDb);
				} else {
					meterRecord.replaceRecord(AppState.mainDb);
				}
			}

		} catch (Exception ex) {
			AppLog.log("onInsertGlucoseData err. msg=" + ex.getMessage());
		}
	}

	/**
	 * 測定日時・測定データをフォーマットする
	 *
	 * @param parser
	 */
	private void setMeasData(GlucoseReading parser) {
		// Does nothing for a null parser. Copies the parser fields, fixes mealMark and sourceIndex
		// at 0 and sequence at 0xFF, applies the range substitution, and builds the sync key last.
		// An exception part-way through is only logged and leaves the later fields unset.
		if (parser == null) return;
		try {
			measurement.year = parser.getYear();	// 測定日時関係
			measurement.month = parser.getMonth();
			measurement.day = parser.getDay();
			measurement.hour = parser.getHour();
			measurement.minute = parser.getMinute();
			measurement.rawGlucose = parser.getGlucoseValue();	// 血糖値（測定値）
			measurement.hasValidUnit = parser.getAfterMeal();		// 食後フラグ
			measurement.calcMode = parser.getTimezone();		// 時間帯フラグ
			measurement.flagHigh = parser.getExtendedStatus();	// 異常結果フラグ
			measurement.flagMid = parser.getStatusCode();		// 対象外測定フラグ
			measurement.flagLow = parser.getSensorError();		// 温・湿度外測定フラグ
			measurement.rangeLevel = parser.getResultType();	// 高低血糖フラグ
			measurement.mealMark = 0;
			measurement.sourceIndex = 0;						// 血糖測定イベント情報
			measurement.sequence = 0xFF;						// 食後測定時間

			applyRangeGlucose();

			// ONYX独自項目
			measurement.dataKey = createSyncKey();
		} catch (Exception ex) {
			AppLog.log("MeasdataSet err. msg=" + ex.getMessage());
		}
	}

	/**
	 * 高血糖・低血糖の場合に測定値を固定値に置き換える
	 */
	private void applyRangeGlucose() {
		// Only levels 1 and 2 replace the value. For example, a reading of 35 with rangeLevel 1 is
		// stored as 10, and any other level keeps the parsed value. The sync key is not affected,
		// because createSyncKey reads the value from the parser.
		switch (measurement.rangeLevel) {
			case 0:		// 通常値
				break;
			case 1:		// low
				measurement.rawGlucose = 10;
				break;
			case 2:		// high
				measurement.rawGlucose = 600;
				break;
		}
	}

	/**
	 * 血糖データ同期用の同期キーを生成する
	 *
	 * @return
	 */
	private String createSyncKey() {
		// A key is produced only when "20" plus the timestamp is exactly 12 characters, that is,
		// for a 10-character timestamp; any other length returns "". The glucose value is
		// left-padded with zeros to three digits. Example: device name M1, timestamp 0102030405
		// and value 85 give GT7120_M1200102030405085. A value of 1234 is neither padded nor cut.
		String dateTime = "20";
		String glucoseText = "";
		dateTime = dateTime + parser.getTimestamp();	//12桁年月日時分
		glucoseText = String.valueOf(parser.getGlucoseValue());//血糖値

		if (  dateTime.length() != 12) {
			return "";
		}

		int gkLen = 3 - glucoseText.length();
		String addString = "";
		for (int i = 0; i < gkLen; i++) {
			addString = addString + "0";
		}
		glucoseText = addString + glucoseText;

		AppLog.log("【CreateSinkKey】 GT7120_"+parser.getDeviceName()+dateTime+glucoseText);

		return "GT7120_"+parser.getDeviceName()+dateTime+glucoseText;
	}

	/**
	 * ログ取得設定の場合、送信回数を確認してログ送信する
	 */
	private void sendLogIfEnabled() {
		//ログ取得設定になっているかチェック
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Runs only when pref_ble_log is exactly "log". Below a count of 2, the incremented count
		// is handed to saveLogSendCount instead of uploading.
		if (!pref.getString("pref_ble_log", "").equals("log")) {
			return;
		}
		// Example: a stored count of 0 or 1 passes 1 or 2 to saveLogSendCount. Only a count of 2
		// or more starts LogUploadTask, and this method does not change the count on that path.
		int count = pref.getInt("pref_ble_log_send_count", 0);
		if (count >= 2) {
			// ログ送信
			new LogUploadTask().startUpload(this);
		} else {
			count++;
			saveLogSendCount(count);
		}
	}

	/**
	 * Bluetooth接続中フラグを設定する
	 */
	private void setBleNowFlag(boolean bleNow) {
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor edt = pref.edit();

			// Bluetooth接続中フラグを更新する
			edt.putBoolean("PrefBleNow", bleNow);
			// On disconnect, PrefDouki is also set. Both values are committed synchronously before
			// AppState.setDoukiAlarm, so the sync it starts reads the new flags.
			if (!bleNow) {
				// 接続終了時は同期フラグをオンにする（経過表示の同期開始をする）
				edt.putBoolean("PrefDouki", true);
			}
			edt.commit();
			if (!bleNow) {
				// 経過表示の同期開始をする
				AppState.setDoukiAlarm(getBaseContext());
			}

		} catch (Exception ex) {
			AppLog.log("SetBLENowFlg err. msg=" + ex.getMessage());
		}
	}

	/**
	 * Bluetooth連携時に、測定直後の測定値を表示する
	 */
	private void showLatestValue() {
		// Starts LatestValueActivity in a new task, passing the last measurement's date, time,
		// value, meal mark and range level as extras. The value is sent as text and, for range
		// levels 1 and 2, is the substituted 10 or 600.
		try {
			GlucoseRecord record = measurement;
			Intent intent = new Intent(Intent.ACTION_MAIN);

			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ble.LatestValueActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("MEAS_DATE", record.formatDate());
			intent.putExtra("MEAS_TIME", record.formatTime());
			intent.putExtra("MEAS_VALUE", String.valueOf(record.rawGlucose));
			intent.putExtra("MEAS_SCOPEKBN", record.mealMark);
			intent.putExtra("MEAS_HIGH_LOW", record.rangeLevel);
			startActivity(intent);

		} catch (Exception ex) {
			AppLog.log("ShowSplush err. msg=" + ex.getMessage());
		}
	}

	/**
	 * 測定結果通知エリアへの通知表示を行う
	 * @param parser
	 */
	public void showNotification(GlucoseReading parser) {
		// Called at session end. It first clears PrefBleNow, which also sets PrefDouki and
		// schedules the sync. Only when exactly one row was inserted does it offer the timing
		// screen, show the value screen and put the time and result into the text; otherwise the
		// notification has just the title and an empty ticker. It posts under id 202, replacing
		// any earlier one, and then sets the BLE sync flags.
		try {
			String tickerText = "";

			setBleNowFlag(false);	// フラグ処理を行う

			Context context = getApplicationContext();

			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(DrawableIds.smallIcon);
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.largeIcon));
			if (insertCount == 1) {
				showSetTimingScreen();
				builder.setContentTitle(getApplicationContext().getResources().getString(StringIds.appTitle));
				// Example: hour 7, minute 5 and value 123 with unit kind 0 give "07:05  123 "
				// followed by the unitMgDl string.
				tickerText = getMeasTimeText() + "  " + getMeasResultText();
				builder.setContentText(tickerText);
				// Bluetooth連携時に、測定直後の測定値を表示
				showLatestValue();
			} else {
				builder.setContentTitle(getApplicationContext().getResources().getString(StringIds.appTitle));
			}
			builder.setTicker(tickerText);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);
			// Android8への対応
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("Notification_chID_Bluetooth");
			}
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(202, builder.build());

			// 測定結果登録後の同期をONにする
			setDoukiBleFlag();

		} catch (Exception ex) {
			AppLog.log("createNotification err. msg=" + ex.getMessage());
		}
	}

	/**
	 * 測定タイミング設定画面を表示する
	 */
	private void showSetTimingScreen() {
		try {
			// Offered only for a normal-range reading with all flags 0. The stored record is
			// looked up by lastSyncKey and must not have time-zone kind OPTION_TWO. Records
			// inserted here use OPTION_THREE.
			if (ServiceController.isMeasTimingEnabled(this) && measurement.rangeLevel == 0) {

				// 直前の測定値のタイミング入力を表示する
				SmbgRecord record = new SmbgRecord();
				if (record.loadBySyncKey(AppState.mainDb, lastSyncKey)
						&& record.getTimeZoneKbn() != SmbgRecord.TZ_KBN_OPTION_2) {
					if (measurement.flagHigh == 0
							&& measurement.rangeLevel == 0 && measurement.flagMid == 0
							&& measurement.flagLow == 0 ) {
						// MEAS_ID is the id of the row found by lastSyncKey, so the activity
						// receives the row stored under the last inserted key.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ble.SetLatestDtMeasTimingActivity");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("MEAS_ID", record.getRecordId());
						startActivity(intent);
					}
				}
			}

		} catch (Exception ex) {
			AppLog.log("DispSetMeasTimingGmn err. msg=" + ex.getMessage());
		}
	}

	/**
	 * 測定時、経過報告画面の同期処理を行う
	 */
	private void setDoukiBleFlag() {
		// Does nothing unless ServiceController.isBleSyncEnabled returns true; otherwise it sets
		// BleDalvaRenGamen to 1 and PrefDoukiBle to true. Errors are only logged.
		try {
			if (ServiceController.isBleSyncEnabled(this)) {
				final int OCCUPATION_TYPE = 1;
				final boolean DOUKI_BLE_FLAG = true;	// Ble直後の同期を行う
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor edt = pref.edit();
				// Both values are committed before AppState.setDoukiAlarm so the sync sees them.
				edt.putInt("BleDalvaRenGamen", OCCUPATION_TYPE);
				edt.putBoolean("PrefDoukiBle", DOUKI_BLE_FLAG);	// 測定時(BLE)同期実行フラグ
				edt.commit();
				// 経過表示の同期開始をする
				AppState.setDoukiAlarm(getBaseContext());
			}
		} catch (Exception ex) {
			AppLog.log("DoukiBle err. msg=" + ex.getMessage());
		}
	}

	/**
	 * 測定結果文字列を取得する
	 *
	 * @return
	 */
	private String getMeasResultText() {
		// Range levels 2 and 1 show the HIGH_FLAG and LOW_FLAG text instead of a number.
		// Otherwise, unit kind 0 shows the stored value, a space and the unitMgDl string, and any
		// other kind shows AppState.convertGlucoseUnit of the value followed directly by the
		// unitMmol string.
		String data = "";

		if (measurement.rangeLevel == 2) {
			// 高血糖
			data = GlucoseReading.HIGH_FLAG;

		} else if (measurement.rangeLevel == 1) {
			// 低血糖
			data = GlucoseReading.LOW_FLAG;

		} else {
			// 通常値 mgdl/mmol 表示切り替え
			if (AppState.getGlucoseUnitKbn() == 0) {
				data = String.valueOf(measurement.rawGlucose) + " " + getResources().getString(StringIds.unitMgDl);
			} else {
				data = String.valueOf(AppState.convertGlucoseUnit(measurement.rawGlucose)) + getResources().getString(StringIds.unitMmol);
			}
		}
		return data;
	}

	/**
	 * 測定時刻文字列を取得する
	 *
	 * @return
	 */
	private String getMeasTimeText() {
		// Example: hour 7 and minute 5 give 07:05, while 12 and 30 stay 12:30.
		String hour = String.valueOf(measurement.hour);
		String minute = String.valueOf(measurement.minute);

		// 時・分が一桁の場合は先頭に'0'を付ける
		if(hour.length() == 1) hour = "0" + hour;
		if(minute.length() == 1) minute = "0" + minute;

		return hour + ":" + minute;
	}

	/**
	 * Bluetoothを初期化する
	 */
	private boolean initialize() {
		// Returns false only when no BluetoothManager or adapter is available; an exception is
		// logged and still returns true. The manager is fetched once and reused, while the
		// adapter, handler, restartPending and lastSyncKey are set again on every start command.
		try {
			AppLog.log("Onyx initialize()");
			// For API level 18 and above, get a reference to BluetoothAdapter through
			// BluetoothManager.
			if (bluetoothManager == null) {
				bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				if (bluetoothManager == null) {
					AppLog.log("!! Onyx initialize() mBluetoothManager false");
					return false;
				}
			}

			bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null) {
				return false;
			}

			// The Handler binds to the looper of the thread calling onStartCommand, which is the
			// thread where the chain steps of onNotificationRecv run.
			this.handler = new Handler();
			restartPending = false;
			this.lastSyncKey = "";

		} catch (Exception ex){
			AppLog.log("!! ERR Onyx initialize()" + ex.getMessage());
		}
		return true;
	}

	/**
	 * Characteristicの値を読み込む
	 *
	 * @param characteristic
	 */
	public void readCharacteristicValue(BluetoothGattCharacteristic characteristic) {
		// The read is asynchronous: the value and status arrive in onCharacteristicRead, which
		// advances the chain.
		try {
			AppLog.log("readCharacteristic(characteristic)");
			AppLog.log("checkGatt:" + checkGatt());
			if (!checkGatt()) return;

			bluetoothGatt.readCharacteristic(characteristic);

		} catch (Exception ex) {
			AppLog.log("readCharacteristic err. msg=" + ex.getMessage());
		}
	}

	/**
	 * uuidから情報を読み込む
	 *
	 * @param uuid
	 */
	private void readCharacteristicByUuid(UUID uuid) {
		// Looks the UUID up only inside the glucose service. A missing service stops here, while a
		// missing characteristic is passed on as null to readCharacteristicValue.
		try {
			AppLog.log("readCharacteristic(UUID)");
			if (!checkGatt()) return;

			BluetoothGattService service = bluetoothGatt.getService(GattUuids.glucoseService);
			if (service == null) {
				AppLog.log("readCharacteristic() GattService=null");
				return;
			}

			BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
			readCharacteristicValue(characteristic);

		} catch (Exception ex) {
			AppLog.log("readCharacteristic err. msg=" + ex.getMessage());
		}
	}

	/**
	 * Bluetooth接続を行う
	 */
	@SuppressLint("MissingPermission")
	private void connectGatt() {
		// Reconnects from scratch. An existing GATT is disconnected and closed, and after a
		// one-second pause a new connection is opened to the BleMacAddress preference with
		// autoConnect true, so Android connects whenever the meter becomes reachable. No adapter
		// or an empty address stops the service instead.
		try {
			AppLog.log("Onyx ConnectGatt()");

			if (this.bluetoothAdapter == null) {
				stopSelfService();
				return;
			}

			// Gattオブジェクトを解放し、再構築する
			if (this.bluetoothGatt != null) {
				this.bluetoothGatt.disconnect();
				this.bluetoothGatt.close();
				this.bluetoothGatt = null;
				try {Thread.sleep(1000);} catch (Exception ex) {AppLog.log("Onyx ConnectGatt sleep err. msg=" + ex.getMessage());}
			}

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			this.deviceAddress = pref.getString("BleMacAddress", "");

			if (deviceAddress == null) {
				stopSelfService();
				return;
			}

			if (deviceAddress.length() == 0) {
				stopSelfService();
				return;
			}

			final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
			// An address that is not a valid Bluetooth address makes getRemoteDevice throw; the
			// catch logs it and reports status 0.
			if (device == null) return;

			// 接続前にBluetooth接続中フラグを落とす
			setBleNowFlag(false);

			AppLog.log("Onyx device.connectGatt(" + deviceAddress + ")...");
			bluetoothGatt = device.connectGatt(this, true, this.gattCallback);

		} catch (Exception ex){
			saveLogSendCount(0);
			AppLog.log("Onyx ConnectGatt err. msg=" + ex.getMessage());
		}
    }

	/**
	 * Returning null means clients cannot bind; the service runs only while it is started.
	 */
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		// On Android 8 and later, creates the low-importance channel that showNotification posts
		// to. On Android 10 and later, it also registers bleReceiver for adapter on/off changes;
		// onDestroy unregisters it unless a restart is pending.
		try {
			super.onCreate();
			AppLog.log("Onyx onCreate()");

			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Bluetooth接続用チャンネル作成
				NotificationChannel channel = new NotificationChannel("Notification_chID_Bluetooth", getResources().getString(StringIds.channelName), NotificationManager.IMPORTANCE_LOW);
				notificationManager.createNotificationChannel(channel);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					//Bluetoothのオンオフを検知するレシーバーを追加
					IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
					registerReceiver(bleReceiver, filter);
				}
			}
		} catch (Exception ex) {
			AppLog.log("!! ERR Onyx onCreate()" + ex.getMessage());
		}
	}

	/** {@inheritDoc} */
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// On Android 8 and later the service enters the foreground with notification id 1 on its
		// own background channel before any Bluetooth work; if NotificationManager is null this
		// step is skipped. Every start command runs database setup, initialize and connectGatt
		// again, and the return value is the superclass default.
		try {
			AppLog.log("Onyx onStartCommand()");

			// フォアグランドサービスとして登録
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				final Context context = getApplicationContext();
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				String channelName = getString(ServiceController.getChannelTitleId(context));
				NotificationChannel channel = new NotificationChannel("Notification_chID_background",
						channelName, NotificationManager.IMPORTANCE_MIN);
				if (manager != null) {
					manager.createNotificationChannel(channel);
					String appLabel = getResources().getString(StringIds.appLabel);
					String message = String.format(
							getResources().getString(StringIds.foregroundFormat),
							appLabel);
					String description = getString(StringIds.foregroundText);
					Notification.Builder builder = new Notification.Builder(context, "Notification_chID_background");
					builder.setContentTitle(message);
					builder.setContentText(description);
					builder.setAutoCancel(true);
					builder.setWhen(System.currentTimeMillis());
					builder.setSmallIcon(DrawableIds.smallIcon);
					builder.setLargeIcon(
							BitmapFactory.decodeResource(getResources(), DrawableIds.largeIcon)
					);
					startForeground(1, builder.build());
				}
			}

			// DB初期化
			initDatabase();

			// ble初期化
			if (!initialize()) {
				stopSelfService();	// 停止処理
			} else {
				// Runs after initDatabase, so AppState.mainDb is set before callbacks insert
				// records.
				connectGatt();
			}
		}
		catch (Exception ex){
			AppLog.log("!! ERR Onyx onStartCommand()" + ex.getMessage());
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/** {@inheritDoc} */
	@Override
	@SuppressLint("NewApi")
	public void onDestroy() {
		try{
			// Closes the GATT and waits five seconds, then clears PrefBleNow, which also sets
			// PrefDouki and schedules the sync. It then either broadcasts the restart action when
			// restartPending is set, or unregisters bleReceiver on Android 10 and later.
			super.onDestroy();
			AppLog.log("onDestroy()");
			if (bluetoothGatt != null) {
				this.bluetoothGatt.disconnect();
				this.bluetoothGatt.close();
				this.bluetoothGatt = null;
				try {Thread.sleep(5000);} catch (Exception ex) {AppLog.log("onDestroy sleep err. msg=" + ex.getMessage());}
			}

			setBleNowFlag(false);
			if (restartPending){
				restartPending = false;
				// サービス再起動を通知する
				sendBroadcast(new Intent("jp.co.zendenor.android.DiabetesSmartToolCore.ble_onyx.BleSvcRestartOnyx"));
			}else {
				// レシーバーの登録解除
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					unregisterReceiver(bleReceiver);
				}
			}
		}
		catch (Exception ex){
			AppLog.log("onDestroy err. msg=" + ex.getMessage());
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, both only on Android 10 and later.
	 */
	private final BleReceiver bleReceiver = new BleReceiver();

	@SuppressLint("NewApi")
	private void stopSelfService() {
		// Same teardown as onDestroy, followed by stopSelf, which leads Android to call onDestroy
		// for this started service. The five-second sleep blocks the calling thread.
		try {
			AppLog.log("Onyx StopSelfService()");
			if (bluetoothGatt != null) {
				this.bluetoothGatt.disconnect();
				this.bluetoothGatt.close();
				this.bluetoothGatt = null;
				try {Thread.sleep(5000);} catch (Exception ex) {AppLog.log("Onyx StopSelfService sleep err. msg=" + ex.getMessage());}
			}

			setBleNowFlag(false);
			stopSelf();
		}
		catch (Exception ex){
			AppLog.log("Onyx StopSelfService err. msg=" + ex.getMessage());
		}
	}

	/**
	 * Characteristic に対して Notification / Indicationを通知するように設定する
	 *
	 * @param characteristic　対象のCharacteristic
	 * @param enable	true:有効化 false:無効化
	 */
	public boolean setNotificationEnabled(BluetoothGattCharacteristic characteristic, boolean enable) {
		// Enabling takes two steps: setCharacteristicNotification turns on local delivery, and the
		// client configuration descriptor write tells the meter. Indication is chosen when the
		// characteristic has PROPERTY_INDICATE, and notification otherwise. It returns false when
		// the GATT is unset, local enabling fails or the descriptor is absent; otherwise it
		// returns the writeDescriptor result, whose completion arrives in onDescriptorWrite.
		BluetoothGattDescriptor clientConfig = null;
		try {
			if (!checkGatt()) return false;

			if (!bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
				AppLog.log("setCharacteristicNotification failed");
				return false;
			}

			clientConfig = characteristic.getDescriptor(GattUuids.clientConfigDescriptor);
			if (clientConfig == null) return false;

			if (enable) {
				if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
					AppLog.log("setCharacteristicNotification enable indication");
					clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				} else {
					AppLog.log("setCharacteristicNotification enable notification");
					clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}
			} else {
				AppLog.log("setCharacteristicNotification disable notification");
				clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			}

			if (bluetoothGatt == null) {
				return false;
			} else {
				AppLog.log("writeDescriptor()");
			}

		} catch (Exception ex) {
			AppLog.log("setCharacteristicNotification err. msg=" + ex.getMessage());
		}

		return bluetoothGatt.writeDescriptor(clientConfig);
    }

	/**
	 * Returns true when both the adapter and the GATT object are set; it does not check whether
	 * the connection is currently up.
	 */
	private boolean checkGatt() {
		try {
			if (this.bluetoothAdapter == null) {
				AppLog.log("checkGatt() BluetoothAdapter not initialized");
				return false;
			}

			if (bluetoothGatt == null) {
				AppLog.log("checkGatt() BluetoothGatt not initialized");
				return false;
			}

		} catch (Exception ex) {
			AppLog.log("checkGatt err. msg=" + ex.getMessage());
		}
		return true;
	}

	private void initDatabase(){
		try{
			//DBHelperの取得
			AppLog.log("Onyx DBInit()");
			// Databases that are still open are reused rather than opened again.
			if (AppState.isDataAvailable()) return;
			// Helper versions 7 and 51 are passed here. The static AppState fields set in this
			// method are shared with the rest of the app.
			AppState.metaHelper = new MetaSettingHelper(this.getApplicationContext(), "db_DiabetesSmartTool_meta", 7);
			AppState.metaDb = AppState.metaHelper.getWritableDatabase();	// DiabetesSmartTool_meta DB参照
			String dbFileName = getPackageName();
			AppState.dataDirPath = AppState.getSdDbDir(dbFileName);			// DB保存先のフルパスを保存する

			// 設定されているDB場所を取得する
			MetaSetting meta = new MetaSetting();
			meta.loadFromDb();    // 各種設定値をDBよりロードする
			String addPath = "";
			// With save kind 2, the main database is opened under AppState.dataDirPath.
			if (meta.getDataSaveKbn() == 2) {
				addPath = AppState.dataDirPath + "/";
			}

			// DiabetesSmartTool DBを開く
			AppState.subHelper = new SubOpenHelper(this.getApplicationContext(), "db_DiabetesSmartTool", 51, addPath);
			AppState.mainDb = AppState.subHelper.getWritableDatabase();

			// appContext and packageName are filled only when no other part of the app has set
			// them; the activity intents here use AppConstants.packageName.
			if (AppState.appContext == null) {
				AppState.appContext = getApplicationContext();
				AppConstants.packageName = AppState.appContext.getPackageName();
			}

			if (AppLog.appContext == null) {
				AppLog.appContext = getApplicationContext();
			}

		}
		catch (Exception ex){
			AppLog.log("!! ERR Onyx DBInit()" + ex.getMessage());
		}
	}
	
	/**
	 * Each startUpload call starts a new thread that posts device, app, deviceId and serialNo
	 * information. The result goes to resultHandler as message 0 for success and -1 for failure or
	 * an exception.
	 */
	public class LogUploadTask implements Runnable {
		private Thread uploadThread;
		private Context context;
		private void startUpload(Context context) {
			this.context = context;
			uploadThread = new Thread(this);
			uploadThread.start();
		}
		
		@Override
		public void run() {
			try{
				String deviceInfo = "Android " + Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL;
				String applInfo = "OS ver:" + Build.VERSION.RELEASE + " Android ver:" + AppState.getAppVersionName(context);
				// メンバーの shadow変数化
				String bleDeviceId = deviceId;
				String bleSerialNo = serialNo;
				AppState.urlPrefix = AppConstants.cloudPrefix;
				HttpPostSender sender;
				// The sender address differs by connectivity: the URL prefix is inserted only when
				// not connected.
				if (ConnectivityChecker.isConnected(context)) {
					sender = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.bleLogUrl);
				} else {
					sender = new HttpPostSender(true, AppConstants.urlScheme + AppState.urlPrefix + AppConstants.bleLogUrl);
				}
				sender.addParam("DEVICE_INFO", deviceInfo);
				sender.addParam("APPLI_INFO", applInfo);
				sender.addParam("DEVICE_ID", bleDeviceId);
				sender.addParam("SERIAL_NO", bleSerialNo);
				boolean isSuccess = sender.send();	// アップロード
				if (isSuccess) {
					resultHandler.sendEmptyMessage(0);
				} else {
					resultHandler.sendEmptyMessage(-1);
				}
		
			} catch (Exception ex){
				resultHandler.sendEmptyMessage(-1);	
			}
		}
	}
	/**
	 * Built with the no-argument Handler, so it runs on the looper of the thread that constructs
	 * the service. Only message 0 is acted on; -1 is ignored.
	 */
	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 0) {
				notifyResult("ok");
			}
		}
	};

	private void notifyResult(String result) {
		// アプリ本体に連絡する
		ServiceController.sendResult(result, this);
	}

	/**
	 * Passes the count to ServiceController.sendStatus. The callbacks pass 0 after an exception,
	 * and sendLogIfEnabled passes the incremented count.
	 */
	private void saveLogSendCount(int count) {
		ServiceController.sendStatus(count, this);
	}
}
