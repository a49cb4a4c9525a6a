/*
 * Runs the background link to one paired glucose meter. A PendingIntent scan filtered to the saved
 * address wakes this receiver, which reads the sequence number in the advertisement and connects
 * only when the meter holds a newer reading or a full download was requested. After connecting,
 * gattCallback and readCharacteristicData() act as a state machine on the shared static phase:
 * read the serial, derive a key, answer a challenge, then trade short command frames and collect
 * records. Replies arrive in callbacks, but each outgoing frame is parked in sendBuffer with a
 * pending flag and written by a 500 ms timer, one per tick. Readings go to the database, the last
 * one drives a notification, a screen or a spoken readout, and a disconnect leads to a pause and a
 * new scan.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510;

import glucose.AppLog;
import app.meter2.BleProtocolCodec;
import app.meter2.GlucoseRecord;
import app.meter2.MeterSession;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.db.MeterRecord;
import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.SmbgRecord;
import app.db.SubOpenHelper;

import app.http.HttpPostSender;

import FeatureGateOne.ConnectivityChecker;

import app.meter2.ServiceController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.RawIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.BleGattUuids;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.LatestValueActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.SetLatestDtMeasTimingActivity;

/**
 * Receives Bluetooth LE scan results and handles GT-7510 device communication.
 */
public class ScanResultReceiver extends BroadcastReceiver {

	/**
	 * Context of the current broadcast; onReceive() replaces it on each delivery, and the
	 * preference, notification, activity and database calls in this class read it.
	 */
	private Context context;
	/**
	 * Default shared preferences, read for the saved meter address and the download options; set
	 * by scan() and by onReceive().
	 */
	private SharedPreferences prefs;

	/**
	 * Scanner, adapter and manager are looked up lazily by initializeBluetooth() or stopBleScan();
	 * connectGatt(), setNotification() and the write helpers return early while the adapter is
	 * still null.
	 */
	private BluetoothLeScanner leScanner;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothManager bluetoothManager;
	/**
	 * Open GATT connection, or null; connectGatt() closes any earlier one before opening a new
	 * one, and disconnectGatt() closes and clears it.
	 */
	private BluetoothGatt gatt;

	/**
	 * Address last read from preferences by connectGatt() and used to look up the remote device.
	 */
	private String macAddress;

	private BluetoothGattCharacteristic dataCharacteristic;
	/**
	 * Characteristics found in onServicesDiscovered(): the serial-number read, the status
	 * characteristic that carries the challenge and auth code, and the data characteristic that
	 * carries command frames.
	 */
	private BluetoothGattCharacteristic deviceInfoCharacteristic;
	private BluetoothGattCharacteristic commandCharacteristic;
	private BluetoothGattCharacteristic challengeCharacteristic;

	/**
	 * Pending-operation flags. readCharacteristicData() and onServicesDiscovered() set or clear
	 * them, and the poll timer consumes at most one per tick, in the order security indication,
	 * command indication, auth code, command write, data write.
	 */
	private boolean securityIndicationPending;
	private boolean commandIndicationPending;
	private boolean authCodeWritePending;
	private boolean commandWritePending;
	private boolean dataWritePending;

	/**
	 * Session for the current connection, created anew by connectGatt(); it parses the meter frame
	 * and supplies the name, id, serial, status, date and time used after the transfer.
	 */
	private MeterSession meterInfo;
	/**
	 * Records parsed during one transfer, reset when the record request is sent. currentRecord is
	 * the latest one, so after the transfer it is the reading that notifications, screens and
	 * sounds describe.
	 */
	private ArrayList<GlucoseRecord> glucoseRecords;
	private GlucoseRecord currentRecord;
	/**
	 * Authentication material: challenge is 16 bytes cut from the status reply, authMessage is the
	 * prefixed serial followed by the challenge, deviceKey is derived from the serial, and
	 * authCode is the keyed hash sent back.
	 */
	private byte[] challenge;
	private byte[] authMessage;
	private byte[] authCode;
	private byte[] deviceKey;
	/**
	 * Id and serial sent by BleLogSender. serialNo first holds the serial read from the device
	 * information characteristic, from which the key and the auth message are built.
	 */
	private String deviceId;
	private String serialNo;
	/**
	 * Sync key of the last stored record, used to find that record again when deciding whether to
	 * open the timing screen.
	 */
	private String currentMeasId;

	/**
	 * Timer started in onServicesDiscovered() that sends the queued writes; cancelled on
	 * disconnect.
	 */
	private Timer pollTimer = null;

	/**
	 * Reassembly buffer for notifications: fragments are appended at receiveLength until a
	 * terminating byte arrives, then it is replaced by a fresh 10000-byte buffer. sendBuffer holds
	 * the next frame for the poll timer to write.
	 */
	private byte[] receiveBuffer = null;
	private byte[] sendBuffer = null;
	private int receiveLength = 0;
	/**
	 * Count of records parsed in this transfer, shown only in log lines.
	 */
	private int recordSeq = 0;

	private String dataCommTag = "GT7510_DataComm";
	private String dataCommTagCopy = "GT7510_DataComm";

	private Timer scheduledTimer = null;

	/**
	 * Bound to the looper of the thread that constructs the receiver; used to post the error toast
	 * from showSetMeasTimingScreen().
	 */
	private Handler handler = new Handler();

	// ServiceController starts (on) the background scan for the paired meter, or stops it; each
	// result this receiver gets then starts the next scan.
	public static void scan(Context context, boolean on) {
		// A fresh instance is used, so no state from an earlier delivery carries over; only
		// context and prefs are set before scanning starts or stops.
		ScanResultReceiver receiver = new ScanResultReceiver();
		receiver.context = context;
		receiver.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!on) {
			receiver.stopBleScan(context);
		} else if (receiver.initializeBluetooth()) {
			receiver.startScan();
		}
	}

	/**
	 * Builds the broadcast PendingIntent that scan results are delivered to. Intent, target and
	 * request code 222 are the same on every call, so startScan() and stopBleScan() get matching
	 * PendingIntents, which is what lets stopScan() cancel the scan started earlier.
	 */
	public static PendingIntent createScanPendingIntent(Context context) {
		Intent intent = new Intent(context, ScanResultReceiver.class);
		// From API level S a mutability flag must be given; the scan adds its result extras to
		// this intent, so the mutable form is used there and FLAG_UPDATE_CURRENT before.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		return PendingIntent.getBroadcast(context, 222, intent, flags);
	}

	/**
	 * Logs bytes as index-tagged hex without zero padding and, when asked, as text through
	 * BleProtocolCodec.toText(). For bytes 0x0A and 0xFF the hex line reads "[0]A [1]FF ". Errors
	 * such as a null array are caught and logged.
	 */
	private void logByteData(byte[] data, String prefix, boolean logAscii) {
		try {
			AppLog.log("debugByteData() ");
			String hexText = "";
			String asciiText = "";

			for (int i = 0; i < data.length; i++) {
				hexText = hexText + "[" + i + "]" + Integer.toHexString(data[i] & 255).toUpperCase() + " ";
			}
			AppLog.log(prefix + hexText);
			if (logAscii) {
				BleProtocolCodec formatter = new BleProtocolCodec();
				for (int i = 0; i < data.length; i++) {
					asciiText = asciiText + formatter.toText(data[i]);
				}
				AppLog.log(prefix + "(string)" + asciiText);
			}
		} catch (Exception e) {
			AppLog.log("debugByteData() err. msg=" + e.getMessage());
		}
	}

	/**
	 * Logs only the first length bytes, as used for the receive buffer whose filled size is
	 * receiveLength; a length past the array end throws and is caught here.
	 */
	private void logByteDataRange(byte[] data, String prefix, boolean logAscii, int length) {
		try {
			AppLog.log("debugByteData() ");
			byte[] sliced = new byte[length];
			System.arraycopy(data, 0, sliced, 0, length);
			logByteData(sliced, prefix, logAscii);
		} catch (Exception e) {
			AppLog.log("debugByteData() err. msg=" + e.getMessage());
		}
	}

	/**
	 * Fills bluetoothManager, bluetoothAdapter and leScanner from the context. Returns false if
	 * the manager or adapter is unavailable or a lookup throws, and true otherwise, whatever
	 * scanner value it got.
	 */
	private boolean initializeBluetooth() {
		AppLog.log("initialize()");

		try {
			if (bluetoothManager == null) {
				bluetoothManager = context.getSystemService(BluetoothManager.class);
				if (bluetoothManager == null) {
					return false;
				}
			}

			bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null) {
				return false;
			}

			leScanner = bluetoothAdapter.getBluetoothLeScanner();
			return true;
		} catch (Exception e) {
			AppLog.log("initialize() err. msg=" + e.getMessage());
			return false;
		}
	}

	/**
	 * Posts notification 202 when the session reports a clock offset of 5 or more; smaller or
	 * negative offsets post nothing. It relies on the time frame parsed in
	 * REMOTE_COMMAND_PHASE_RT_T, so it runs only at the end of an exchange.
	 */
	private void checkMeterDateTime() {
		try {
			AppLog.log("CheckMeterDateTime");

			int timeDiff = meterInfo.computeTimeOffset();
			if (timeDiff >= 5) {
				String title = context.getResources().getString(StringIds.meter_time_title);
				String message;

				// The first test holds only below 60, so one of three texts is used: 45 gives the
				// minutes text, 120 gives 2 hours, and 135 gives 2 hours and 15 minutes.
				if (timeDiff - (timeDiff % 60) == 0) {
					message = String.format(context.getResources().getString(StringIds.meter_time_minutes), timeDiff);
				} else if (timeDiff % 60 == 0) {
					message = String.format(context.getResources().getString(StringIds.meter_time_hours), timeDiff / 60);
				} else {
					message = String.format(context.getResources().getString(StringIds.meter_time_hours_minutes), timeDiff / 60, timeDiff % 60);
				}

				AppLog.log(message);
				int notificationIcon = DrawableIds.notificationLargeIcon;
				int sdkVersion = Build.VERSION.SDK_INT;
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setSmallIcon(DrawableIds.notificationSmallIcon);
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationIcon));
				builder.setContentTitle(title);
				builder.setContentText(message);
				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(true);
				// Notification channels exist from O on, so the channel id is set only there.
				if (sdkVersion >= Build.VERSION_CODES.O) {
					builder.setChannelId("Notification_chID_Bluetooth");
				}

				Notification notification = builder.build();
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(202, notification);
			}
		} catch (Exception e) {
			AppLog.log("ScanResultReceiver-CheckMeterDateTime ERR" + e.getMessage());
		}
	}

	/**
	 * Opens the meta and main databases and stores helpers and handles in AppState, because the
	 * receiver can run without the app's own setup having run. A failure is logged and leaves
	 * AppState filled only up to the failing step.
	 */
	private void initDatabase() {
		AppLog.log("ScanResultReceiver-DBInit");
		AppLog.log("DBInit...");

		try {
			// Databases that are still open are reused rather than opened again.
			if (AppState.isDataAvailable()) return;
			MetaSettingHelper metaHelper = new MetaSettingHelper(context, "db_DiabetesSmartTool_meta", 7);
			AppState.metaHelper = metaHelper;
			AppState.metaDb = AppState.metaHelper.getWritableDatabase();

			AppState.dataDirPath = AppState.getSdDbDir(context.getPackageName());

			MetaSetting metaSetting = new MetaSetting();
			metaSetting.loadFromDb();

			String dbPath = "";
			// A save setting of 2 puts the main database under the data directory path; for any
			// other value dbPath stays empty.
			if (metaSetting.getDataSaveKbn() == 2) {
				dbPath = AppState.dataDirPath + "/";
			}

			SubOpenHelper subHelper = new SubOpenHelper(context, "db_DiabetesSmartTool", 51, dbPath);
			AppState.subHelper = subHelper;
			AppState.mainDb = AppState.subHelper.getWritableDatabase();

			// Only the first caller sets the shared app context and package name; later calls keep
			// them.
			if (AppState.appContext == null) {
				AppState.appContext = context;
				AppConstants.packageName = AppState.appContext.getPackageName();
			}
		} catch (Exception e) {
			e.getMessage();
			AppLog.log("ScanResultReceiver-DBInit ERR " + e.getMessage());
			AppLog.log("DBInit err. msg=" + e.getMessage());
		}
	}

	/**
	 * Disconnects, closes and clears the connection so connectGatt() and the write helpers see
	 * none; does nothing when no connection is open.
	 */
	private void disconnectGatt() {
		AppLog.log("DisConnectGatt()...");

		try {
			BluetoothGatt gattConnection = gatt;
			if (gattConnection != null) {
				gattConnection.disconnect();
				gatt.close();
				gatt = null;
			}
		} catch (Exception e) {
			AppLog.log("DisConnectGatt() err. msg=" + e.getMessage());
		}
	}

	/**
	 * Opens the timing screen for the last reading only if timing input is enabled, the reading is
	 * in range and carries no flags, and its stored record is found by currentMeasId with a time
	 * zone kind other than TZ_KBN_OPTION_2. Errors are shown as a toast posted through handler.
	 */
	private void showSetMeasTimingScreen() {
		try {
			AppLog.log("ScanResultReceiver-DispSetMeasTimingGmn");

			if (ServiceController.isMeasTimingEnabled(context) && currentRecord.rangeLevel == 0) {
				SmbgRecord smbgRecord = new SmbgRecord();

				if (smbgRecord.loadBySyncKey(AppState.mainDb, currentMeasId)) {
					if (smbgRecord.getTimeZoneKbn() != SmbgRecord.TZ_KBN_OPTION_2) {
						if (currentRecord.flagHigh == 0 && currentRecord.rangeLevel == 0 && currentRecord.flagMid == 0 && currentRecord.flagLow == 0) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ble.SetLatestDtMeasTimingActivity");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("MEAS_ID", smbgRecord.getRecordId());
							context.startActivity(intent);
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.log("ScanResultReceiver-DispSetMeasTimingGmn ERR" + e.getMessage());
			final String strErr = e.getMessage();
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, strErr, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Reports the last transfer. With isDifferential it posts a plain received notification;
	 * otherwise it shows the last reading, with Hi for range level 2 and Lo for 1, as a
	 * notification or on LatestValueActivity. Every notification here uses id 201, so a new one
	 * replaces the one before.
	 */
	private void showResultNotification(boolean isDifferential) {
		AppLog.log("ScanResultReceiver-DispSplushGmn");

		Notification notification = new Notification();
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.notificationLayout);
		int notificationIcon = DrawableIds.notificationLargeIcon;

		try {
			if (isDifferential) {
				AppLog.log("ScanResultReceiver-DispSplushGmn-差分受信の場合");
				String title = context.getResources().getString(StringIds.ble_received);
				String ticker = context.getResources().getString(StringIds.ble_received);
				int sdkVersion = Build.VERSION.SDK_INT;
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setSmallIcon(DrawableIds.notificationSmallIcon);
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationIcon));
				builder.setContentTitle(title);
				builder.setContentText("");
				builder.setTicker(ticker);
				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(true);
				if (sdkVersion >= Build.VERSION_CODES.O) {
					builder.setChannelId("Notification_chID_Bluetooth");
				}

				notification = builder.build();
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(201, notification);
			} else {
				AppLog.log("ScanResultReceiver--DispSplushGmn-測定後自動送信の場合");
				String glucoseValue = String.valueOf(currentRecord.glucose);

				if (currentRecord.rangeLevel == 2) {
					glucoseValue = "Hi";
				} else if (currentRecord.rangeLevel == 1) {
					glucoseValue = "Lo";
				}

				// Background screen option 0 means notification only; any other value opens the
				// screen.
				if (ServiceController.getBgScreenOption(context) == 0) {
					String title = context.getResources().getString(StringIds.ble_received);
					String contentText = meterInfo.meterInfo.getName() + "　" + glucoseValue + context.getResources().getString(StringIds.meas_value_suffix);
					String ticker = context.getResources().getString(StringIds.ble_received) + "　" + meterInfo.meterInfo.getName() + "　" + glucoseValue + context.getResources().getString(StringIds.meas_value_suffix);
					AppLog.log("ScanResultReceiver-通知バー表示");

					int sdkVersion = Build.VERSION.SDK_INT;
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					builder.setSmallIcon(DrawableIds.notificationSmallIcon);
					builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationIcon));
					builder.setContentTitle(title);
					builder.setContentText(contentText);
					builder.setTicker(ticker);
					builder.setWhen(System.currentTimeMillis());
					builder.setAutoCancel(true);
					if (sdkVersion >= Build.VERSION_CODES.O) {
						builder.setChannelId("Notification_chID_Bluetooth");
					}

					notification = builder.build();
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(201, notification);
				} else {
					AppLog.log("ScanResultReceiver--DispSplushGmn-スプラッシュ画面");
					// Clearing the shown flag before the launch lets the check below tell whether
					// this launch put the screen up.
					LatestValueActivity.isScreenShown = false;
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ble.LatestValueActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("MEAS_DATE", currentRecord.formatDate());
					intent.putExtra("MEAS_TIME", currentRecord.formatTime());
					intent.putExtra("MEAS_VALUE", String.valueOf(currentRecord.rawGlucose));
					intent.putExtra("MEAS_SCOPEKBN", currentRecord.mealMark);
					intent.putExtra("MEAS_HIGH_LOW", currentRecord.rangeLevel);
					context.startActivity(intent);

					AppLog.log("ScanResultReceiver--SetLatestDtMeasTimingOpenFlg = " + SetLatestDtMeasTimingActivity.isScreenActive);
					AppLog.log("ScanResultReceiver--LatestValueOpenFlg = " + LatestValueActivity.isScreenShown);

					// From Q on, the code waits 400 ms and, if neither LatestValueActivity nor the
					// timing screen has set its shown flag, posts the reading as a high-priority
					// notification instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						try {
							Thread.sleep(400L);
						} catch (Exception sleepException) {
							AppLog.log("ScanResultReceiver-sleep err= " + sleepException.getMessage());
						}

						if (!SetLatestDtMeasTimingActivity.isScreenActive && !LatestValueActivity.isScreenShown) {
							glucoseValue = String.valueOf(currentRecord.glucose);
							if (currentRecord.rangeLevel == 2) {
								glucoseValue = "Hi";
							} else if (currentRecord.rangeLevel == 1) {
								glucoseValue = "Lo";
							}

							PendingIntent pendingIntent = null;
							// Same conditions as showSetMeasTimingScreen(); when they hold, the
							// notification gets an action and a full-screen intent that open the
							// timing screen.
							if (ServiceController.isMeasTimingEnabled(context) && currentRecord.rangeLevel == 0) {
								SmbgRecord smbgRecord = new SmbgRecord();
								if (smbgRecord.loadBySyncKey(AppState.mainDb, currentMeasId)
										&& smbgRecord.getTimeZoneKbn() != SmbgRecord.TZ_KBN_OPTION_2
										&& currentRecord.flagHigh == 0
										&& currentRecord.rangeLevel == 0
										&& currentRecord.flagMid == 0
										&& currentRecord.flagLow == 0) {
									Intent qrIntent = new Intent(Intent.ACTION_MAIN);
									qrIntent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ble.SetLatestDtMeasTimingActivity");
									qrIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									qrIntent.putExtra("MEAS_ID", smbgRecord.getRecordId());

									// From S a PendingIntent must state its mutability; this one
									// is immutable.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
										pendingIntent = PendingIntent.getActivity(context, 0, qrIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
									} else {
										pendingIntent = PendingIntent.getActivity(context, 0, qrIntent, PendingIntent.FLAG_UPDATE_CURRENT);
									}
								}
							}

							String title = context.getResources().getString(StringIds.ble_received);
							String contentText = meterInfo.meterInfo.getName() + "　" + glucoseValue + context.getResources().getString(StringIds.meas_value_suffix);
							String ticker = context.getResources().getString(StringIds.ble_received) + "　" + meterInfo.meterInfo.getName() + "　" + glucoseValue + context.getResources().getString(StringIds.meas_value_suffix);
							AppLog.log("ScanResultReceiver-通知バー表示");

							NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
							builder.setSmallIcon(DrawableIds.notificationSmallIcon);
							builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationIcon));
							builder.setContentTitle(title);
							builder.setContentText(contentText);
							builder.setTicker(ticker);
							builder.setWhen(System.currentTimeMillis());
							builder.setAutoCancel(true);
							// A separate high-priority channel; no version check is needed because
							// this branch runs only on Q and later, where channels exist.
							builder.setChannelId("Notification_chID_Bluetooth_High");

							NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
									.bigPicture(createNotificationBitmap())
									.bigLargeIcon(null);
							builder.setStyle(style);
							builder.setPriority(NotificationCompat.PRIORITY_HIGH);

							if (pendingIntent != null) {
								builder.addAction(0, context.getString(StringIds.set_meas_timing), pendingIntent);
								builder.setFullScreenIntent(pendingIntent, true);
							}

							notification = builder.build();
							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.notify(201, notification);
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.log("ScanResultReceiver--DispSplushGmn ERR" + e.getMessage());
		}
	}

	/**
	 * When BLE sync is enabled in the service settings, stores BleDalvaRenGamen and PrefDoukiBle
	 * and then schedules the alarm through AppState; commit() writes synchronously, so the flags
	 * are stored before the alarm is set.
	 */
	private void enableDoukiBle() {
		try {
			AppLog.log("DoukiBle()");

			if (ServiceController.isBleSyncEnabled(context)) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putInt("BleDalvaRenGamen", 1);
				editor.putBoolean("PrefDoukiBle", true);
				editor.commit();
				AppState.setDoukiAlarm(context);
			}
		} catch (Exception e) {
			AppLog.log("ScanResultReceiver-DoukiBle ERR " + e.getMessage());
		}
	}

	/**
	 * Reads the advertisement and returns its 16-bit sequence number, or -1 when the meter should
	 * be skipped: null name, status 3 (logged as pairing) or an unknown status, both sequence
	 * bytes 0xFF, or an exception such as a short scan record. A name without the model prefix or
	 * an address other than BleMacAddress gives 0, not -1.
	 */
	private int getScanResultSequenceNo(ScanResult scanResult) {
		AppLog.log("GetScanResultSequenceNo...");

		try {
			AppLog.log("CheckScanResult");

			if (scanResult != null && scanResult.getDevice() != null) {
				String deviceName = scanResult.getDevice().getName();
				String deviceAddress = scanResult.getDevice().getAddress();

				if (deviceName == null) {
					return -1;
				}

				if (deviceName.startsWith("GT-7510") && prefs.getString("BleMacAddress", "").equals(deviceAddress)) {
					byte[] scanRecord = scanResult.getScanRecord().getBytes();
					String hexText = "";

					byte[] sequenceBytes = new byte[2];
					byte[] statusByte = new byte[1];
					sequenceBytes[0] = -1;
					sequenceBytes[1] = -1;
					statusByte[0] = 0;

					// Offsets 11 and 12 carry the sequence number and offset 13 the meter status;
					// the 0xFF and 0 defaults are overwritten by these copies.
					System.arraycopy(scanRecord, 11, sequenceBytes, 0, 2);
					System.arraycopy(scanRecord, 13, statusByte, 0, 1);

					for (int i = 0; i < 2; i++) {
						hexText = hexText + "[" + i + "]" + Integer.toHexString(sequenceBytes[i] & 255).toUpperCase() + " ";
					}

					// Little-endian: bytes 0x05 then 0x01 give 1 * 256 + 5 = 261.
					int sequenceNo = (sequenceBytes[1] & 255) * 256 + (sequenceBytes[0] & 255);
					AppLog.log("測定シーケンシャル番号：" + sequenceNo);

					String statusLabel = "";
					String statusHex = String.format("%02X", statusByte[0]);
					// Statuses 0, 1 and 2 are accepted and only logged; status 3 and any other
					// value end the check with -1.
					if (statusByte[0] == 0) {
						statusLabel = "測定器の状態：" + statusHex + " (メモリ読み出し画⾯)";
					} else if (statusByte[0] == 1) {
						statusLabel = "測定器の状態：" + statusHex + " (Bluetooth通信中画⾯ 測定後⾃動送時)";
					} else if (statusByte[0] == 2) {
						statusLabel = "測定器の状態：" + statusHex + " (Bluetooth通信中画⾯ 測定後⾃動送信以外の通信時)";
					} else if (statusByte[0] == 3) {
						statusLabel = "測定器の状態：" + statusHex + " (ペアリング中)";
						AppLog.log(statusLabel);
						return -1;
					} else {
						statusLabel = "測定器の状態：" + statusHex + " (不明)";
						AppLog.log(statusLabel);
						return -1;
					}

					AppLog.log(statusLabel);

					// Both bytes 0xFF, that is sequence 65535, is treated as a meter without
					// readings.
					if (sequenceBytes[0] == -1 && sequenceBytes[1] == -1) {
						AppLog.log("測定データなし...");
						AppLog.log("測定データなし...");
						return -1;
					}

					AppLog.log("CheckScanResult_true");
					return sequenceNo;
				}
			}

			AppLog.log("CheckScanResult_true");
			return 0;
		} catch (Exception e) {
			AppLog.log("CheckScanResult_err:" + e.getMessage());
			return -1;
		}
	}

	/**
	 * Starts the spoken readout when the readout setting is on; the clip list is built from
	 * rawGlucose, range level and two record flags before the task plays it in the background.
	 */
	private void playResultSounds() {
		AppLog.log("KekkaYomiage");

		try {
			if (ServiceController.isReadoutEnabled(context)) {
				AppLog.log("KekkaYomiage_ON");
				new KekkaSoundTask(context, currentRecord.rawGlucose, currentRecord.rangeLevel, currentRecord.flagLow, currentRecord.flagMid).execute(new String[0]);
			}
		} catch (Exception e) {
			AppLog.log("ScanResultReceiver-KekkaYomiage ERR" + e.getMessage());
		}
	}

	/**
	 * Registers a PendingIntent scan filtered to the saved meter address, one advertisement per
	 * match. It needs API level O for PendingIntent scans and a saved address; otherwise it only
	 * logs. A null scanner throws and is logged.
	 */
	private void startScan() {
		try {
			AppLog.log("scan start...");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String scanMessage = "no ble macaddress...";

				String savedMacAddress = prefs.getString("BleMacAddress", "");
				if (savedMacAddress.length() > 0) {
					ScanSettings settings = new ScanSettings.Builder()
							.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
							.setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
							.build();

					List<ScanFilter> filters = new ArrayList<>();
					ScanFilter filter = new ScanFilter.Builder()
							.setDeviceAddress(prefs.getString("BleMacAddress", ""))
							.build();
					filters.add(filter);

					AppLog.scanPendingIntent = createScanPendingIntent(context);
					AppLog.log("ScanStart()...");
					// Clearing the busy flag reopens onReceive() to the results of this new scan.
					AppLog.bleScanFlg = false;

					int result = leScanner.startScan(filters, settings, AppLog.scanPendingIntent);
					scanMessage = "ScanStart() ret=" + result;
				}

				AppLog.log(scanMessage);
			}
		} catch (Exception e) {
			AppLog.log("ScanStart err. msg=" + e.getMessage());
			AppLog.log("ScanStart err. msg=" + e.getMessage());
		}
	}

	/**
	 * When BLE logging is set to "log", counts calls through saveLogSendCount() and, once the
	 * stored count has reached 2, posts the device log. Starting from 0, the first two calls store
	 * 1 and 2 and the third call sends.
	 */
	private void sendBleLog() {
		AppLog.log("ScanResultReceiver-SendBLELog");

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.getString("pref_ble_log", "").equals("log")) {
				int sendCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_ble_log_send_count", 0);

				if (sendCount >= 2) {
					new BleLogSender().startSending(context);
				} else {
					sendCount++;
					saveLogSendCount(sendCount);
				}
			}
		} catch (Exception e) {
			AppLog.log("ScanResultReceiver-SendBLELog ERR" + e.getMessage());
		}
	}

	/**
	 * Stores PrefBleNow; clearing it also sets PrefDouki and, after the commit, schedules the
	 * alarm, so the alarm runs with the stored flags.
	 */
	private void setBleNowFlag(boolean enabled) {
		try {
			AppLog.log("SetBLENowFlg:" + enabled);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("PrefBleNow", enabled);

			if (!enabled) {
				editor.putBoolean("PrefDouki", true);
			}

			editor.commit();
			if (!enabled) {
				AppState.setDoukiAlarm(context);
			}
		} catch (Exception e) {
			AppLog.log("ScanResultReceiver-SetBLENowFlg ERR " + e.getMessage());
		}
	}

	/**
	 * Stops the scan registered with the PendingIntent from createScanPendingIntent(). It repeats
	 * the Bluetooth lookups itself because scan() calls it on a new instance with nothing
	 * initialised.
	 */
	private void stopBleScan(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (bluetoothManager == null) {
					bluetoothManager = context.getSystemService(BluetoothManager.class);
					if (bluetoothManager == null) {
						return;
					}
				}

				bluetoothAdapter = bluetoothManager.getAdapter();
				if (bluetoothAdapter == null) {
					return;
				}

				leScanner = bluetoothAdapter.getBluetoothLeScanner();
				AppLog.scanPendingIntent = createScanPendingIntent(context);
				leScanner.stopScan(AppLog.scanPendingIntent);
				AppLog.log("stopBleScan...");
			}
		} catch (Exception e) {
			AppLog.log("BleScanReceiver stopBleScan() err. msg=" + e.getMessage());
		}
	}

	/**
	 * Hands the upload result to ServiceController; logResultHandler calls it with "ok".
	 */
	private void uploadLog(String response) {
		ServiceController.sendResult(response, context);
	}

	/**
	 * Stores the log send count through ServiceController.
	 */
	private void saveLogSendCount(int count) {
		ServiceController.sendStatus(count, context);
	}

	/**
	 * 通知用
	 * 測定結果をViewに書き込む
	 */
	public Bitmap createNotificationBitmap() {
		// Inflates the big-picture layout, fills date, time, value and unit, and draws it into an
		// ARGB_8888 bitmap sized by measuring the view. Returns null if the view already has a
		// height or anything throws.
		try {
			String measDate = currentRecord.formatDate();
			String measTime = currentRecord.formatTime();
			int glucose = currentRecord.rawGlucose;
			int scopeKbn = currentRecord.mealMark;
			int highlowFlg = currentRecord.rangeLevel;

			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(LayoutIds.notificationBigPicture, null);

			TextView txtMeasDate = (TextView) view.findViewById(ViewIds.measDate);
			txtMeasDate.setText(measDate);

			TextView txtMeasTime = (TextView) view.findViewById(ViewIds.measTime);
			txtMeasTime.setText(measTime);

			TextView txtMeasValue = (TextView) view.findViewById(ViewIds.measValue);

			String displayValue = null;
			// Out-of-range readings show Hi (2) or Lo (1) instead of a number; in-range values go
			// through formatGlucose() and the unit setting.
			if (highlowFlg == 2) {
				displayValue = "Hi";
			} else if (highlowFlg == 1) {
				displayValue = "Lo";
			} else {
				displayValue = formatGlucose(glucose);
			}

			txtMeasValue.setText(displayValue);

			// Value colour follows the meal mark: 1 and 10 have their own colours, 0 and every
			// other value use the default.
			switch (scopeKbn) {
				case 0:
				default:
					txtMeasValue.setTextColor(context.getResources().getColor(ColorIds.measScopeDefault));
					break;
				case 1:
					txtMeasValue.setTextColor(context.getResources().getColor(ColorIds.measScope1));
					break;
				case 10:
					txtMeasValue.setTextColor(context.getResources().getColor(ColorIds.measScope10));
					break;
			}

			MetaSetting metaInButton = new MetaSetting();
			metaInButton.loadFromDb();

			TextView txtUnit = (TextView) view.findViewById(ViewIds.measUnit);
			// Unit kind 0 shows mg/dL and any other value mmol/L, matching convertGlucoseValue().
			if (AppState.getGlucoseUnitKbn() == 0) {
				txtUnit.setText(StringIds.unitMgDl);
			} else {
				txtUnit.setText(StringIds.unitMmolL);
			}

			// A freshly inflated view has not been measured, so this branch draws it; laying out
			// at the measured size before draw() gives the bitmap its content.
			if (view.getMeasuredHeight() <= 0) {
				view.measure(-1, -1);
				Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				view.draw(canvas);
				return bitmap;
			}
		} catch (Exception e) {
			e.getMessage();
		}

		return null;
	}

	public String formatGlucose(int glucose) {
		return AppState.formatGlucoseValue(convertGlucoseValue(glucose));
	}

	/**
	 * Keeps the value for unit kind 0; otherwise divides by 18 and rounds half-up to one decimal.
	 * For 100 that is 5.555..., which becomes 5.6.
	 */
	public float convertGlucoseValue(int glucose) {
		if (AppState.getGlucoseUnitKbn() == 0) {
			return (float) glucose;
		}

		BigDecimal converted = new BigDecimal((float) glucose / 18.0F);
		converted = converted.setScale(1, BigDecimal.ROUND_HALF_UP);
		return converted.floatValue();
	}

	/**
	 * Starts an asynchronous read; the value arrives in onCharacteristicRead(), which passes it to
	 * readCharacteristicData(). Does nothing without a connection.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (gatt != null) {
			AppLog.log("readCharacteristic() ret="
					+ gatt.readCharacteristic(characteristic));
		}
	}

	/**
	 * Core of the exchange, called for read results and for indications alike. It branches on
	 * Gt7510BleConstants.phase, parses or buffers the bytes and, for the next step, sets phase and
	 * puts the outgoing frame in sendBuffer with a pending flag; the poll timer does the write.
	 * Most phases test only the last byte of the chunk, advancing on ACK (6).
	 */
	public void readCharacteristicData(BluetoothGattCharacteristic characteristic) {
		AppLog.log("readCharacteristicData()...");

		try {
			byte[] readData = characteristic.getValue();

			logByteData(readData, "readCharacteristicData() ", true);

			AppLog.log(" readdata[readdata.length - 1]");

			// From AUTH_SEND_AUTHCODE on, a phase that does not handle the data falls through to the next one
			switch (Gt7510BleConstants.phase) {
				case AUTH_DEVICE_IFNO_READ:
					try {
						AppLog.log("AUTH_DEVICE_IFNO_READ…");

						// The first 7 bytes of the device information read are the serial, decoded
						// as UTF-8.
						byte[] serialBytes = new byte[7];
						System.arraycopy(readData, 0, serialBytes, 0, 7);
						serialNo = new String(serialBytes, "UTF-8");
						AppLog.log("serialNo=" + serialNo);

						// The key seed is the serial with its fixed model prefix followed by bytes
						// decoded from a hex constant; deviceKey is AppLog.hash() over that seed
						// and is used in the challenge step.
						byte[] deviceIdBytes = AppLog.hexToBytes("AUTH_KEY_SEED_HEX_PLACEHOLDER");
						byte[] serialWithModelBytes = ("7510-" + serialNo).getBytes();
						byte[] keySeedBytes = new byte[deviceIdBytes.length + serialWithModelBytes.length];
						System.arraycopy(serialWithModelBytes, 0, keySeedBytes, 0, serialWithModelBytes.length);
						System.arraycopy(deviceIdBytes, 0, keySeedBytes, serialWithModelBytes.length, deviceIdBytes.length);

						deviceKey = AppLog.hash(keySeedBytes);
						AppLog.log("mAuthDeviceKey=" + deviceKey);

						Thread.sleep(0L);

						// Next the timer enables indications on the status characteristic, and
						// onDescriptorWrite() then asks for the challenge.
						Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.INDICATION_ENABLE_CUSTOM_SECURITY;
						securityIndicationPending = true;
						return;
					} catch (Exception e) {
						AppLog.log("AUTH_DEVICE_IFNO_READ…err:" + e.getMessage());
						return;
					}

				case AUTH_CHARENGE_GET:
					try {
						AppLog.log("AUTH_CHARENGE_GET…");

						// The challenge is the 16 bytes after the first two of the reply.
						challenge = new byte[16];
						System.arraycopy(readData, 2, challenge, 0, 16);
						logByteData(challenge, "challenge=", false);

						// With a 7-byte serial the five-character prefix makes 12 bytes, and 12
						// plus the 16 challenge bytes fill the 28-byte message exactly.
						authMessage = new byte[28];
						byte[] serialWithModelBytes = ("7510-" + serialNo).getBytes("UTF-8");
						for (int i = 0; i < serialWithModelBytes.length; i++) {
							authMessage[i] = serialWithModelBytes[i];
						}

						for (int i = 0; i < challenge.length; i++) {
							authMessage[i + serialWithModelBytes.length] = challenge[i];
						}

						logByteData(authMessage, "auth msg=", true);
						AppLog.log("mAuthMessage=" + authMessage);

						// The auth code is AppLog.hmac() keyed with deviceKey over authMessage.
						authCode = AppLog.hmac(deviceKey, authMessage);
						logByteData(authMessage, "auth code", false);
						AppLog.log("mAuthCode=" + authCode);

						// The frame is byte 82 followed by the auth code; the timer writes it to
						// the status characteristic.
						sendBuffer = new byte[authCode.length + 1];
						sendBuffer[0] = 82;
						for (int i = 0; i < authCode.length; i++) {
							sendBuffer[i + 1] = authCode[i];
						}

						logByteData(sendBuffer, "writeCharacteristic() (send authcode) ", false);

						Thread.sleep(0L);

						Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.AUTH_SEND_AUTHCODE;
						authCodeWritePending = true;
						return;
					} catch (Exception e) {
						AppLog.log("AUTH_CHARENGE_GET…err:" + e.getMessage());
						return;
					}

				//AUTH_SEND_AUTHCODE	データ（ファーム、シリアル判定）
				case AUTH_SEND_AUTHCODE:
					try {
						AppLog.log("AUTH_SEND_AUTHCODE…");

						// The reply must carry 82 at index 1 and 0 at index 2; either mismatch
						// closes the connection and returns the phase to NOT_CONNECT. On success,
						// indications on the data characteristic come next, and
						// onDescriptorWrite() then sends SYN.
						if (readData[1] != 82) {
							AppLog.log("readCharacteristicData() error");
							disconnectGatt();
							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.NOT_CONNECT;
						} else if (readData[2] != 0) {
							AppLog.log("readCharacteristicData() error");
							disconnectGatt();
							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.NOT_CONNECT;
						} else {
							AppLog.log("readCharacteristicData() success!!");
							Thread.sleep(0L);

							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.INDICATION_ENABLE_CUSTOM_COMMAND;
							commandIndicationPending = true;
						}
						return;
					} catch (Exception e) {
						AppLog.log("AUTH_SEND_AUTHCODE…err" + e.getMessage());
					}

				//ESTABLISHMENT_PHASE
				case ESTABLISHMENT_PHASE:
					try {
						AppLog.log("ESTABLISHMENT_PHASE…");

						// Created on first use in this connection; fragments that end in none of
						// the control bytes are appended until ACK arrives.
						if (receiveBuffer == null) {
							receiveBuffer = new byte[10000];
							receiveLength = 0;
						}

						// ACK ends the meter information frame: the whole buffer, this chunk
						// included, is parsed into meterInfo and the buffer is reset.
						if (readData[readData.length - 1] == 6) {
							AppLog.log("ESTABLISHMENT_PHASE…ACK");

							System.arraycopy(readData, 0, receiveBuffer, receiveLength, readData.length);
							receiveLength += readData.length;
							logByteDataRange(receiveBuffer, "[ESTABLISHMENT PHASE] get meterinfo=", true, receiveLength);

							byte[] meterBytes = new byte[receiveLength];
							System.arraycopy(receiveBuffer, 0, meterBytes, 0, meterBytes.length);
							meterInfo.parseFrame(meterBytes);

							AppLog.log("ProductCode:" + meterInfo.getIdText() + ", SerialNo:" + meterInfo.getSerialText() + ", MeasCount:" + meterInfo.getCountValue() + ", SeqNo:" + meterInfo.record.sequenceNo + ", LastGluVal:" + meterInfo.record.rawGlucose);
							receiveBuffer = new byte[10000];
							receiveLength = 0;

							// Only a pending count of 0 queues the A1 byte; any other result
							// queues nothing here.
							int checkResult = meterInfo.getPendingCount(context);
							if (checkResult == 0) {
								sendBuffer = new byte[1];
								sendBuffer[0] = -95;
								logByteData(sendBuffer, "writeCharacteristic() (A1) ", false);

								Thread.sleep(0L);
								commandWritePending = true;
							}
						} else if (readData[readData.length - 1] == 4) {
							// EOT moves to the termination phase and queues ENQ; the ACK to that
							// ENQ starts the remote command sequence.
							AppLog.log("ESTABLISHMENT_PHASE…EOT");
							Thread.sleep(0L);

							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.TERMINATION_PHASE;
							sendBuffer = new byte[1];
							sendBuffer[0] = 5;
							logByteData(sendBuffer, "writeCharacteristic() (ENQ) ", false);

							commandWritePending = true;
						} else if (readData[readData.length - 1] == 5) {
							// ENQ from the meter is answered with NAK and the phase stays the
							// same.
							AppLog.log("ESTABLISHMENT_PHASE…ENQ");

							sendBuffer = new byte[1];
							sendBuffer[0] = 21;
							logByteData(sendBuffer, "writeCharacteristic() (NAK) ", false);
							Thread.sleep(0L);

							commandWritePending = true;
						} else {
							// Any other final byte marks a partial frame: it is appended and
							// nothing is sent.
							System.arraycopy(readData, 0, receiveBuffer, receiveLength, readData.length);
							receiveLength += readData.length;
						}

						return;
					} catch (Exception e) {
						AppLog.log("ESTABLISHMENT_PHASE…err" + e.getMessage());
					}

				//TERMINATION_PHASEアクノリッジ（R|）
				case TERMINATION_PHASE:
					try {
						AppLog.log("TERMINATION_PHASE…");

						// On ACK, queues "R|" (82, 124) and moves to REMOTE_COMMAND_PHASE_RE_R.
						if (readData[readData.length - 1] == 6) {
							Thread.sleep(0L);

							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RE_R;
							sendBuffer = new byte[2];
							sendBuffer[0] = 82;
							sendBuffer[1] = 124;
							logByteData(sendBuffer, "writeCharacteristic() (R|) ", false);

							commandWritePending = true;
							return;
						}
					} catch (Exception e) {
						AppLog.log("TERMINATION_PHASE…err" + e.getMessage());
					}

				//REMOTE_COMMAND_PHASE_RE_Rアクノリッジ（e|）
				case REMOTE_COMMAND_PHASE_RE_R:
					try {
						AppLog.log("REMOTE_COMMAND_PHASE_RE_R…");

						// On ACK, queues "e|" (101, 124) and moves to REMOTE_COMMAND_PHASE_RE_E.
						if (readData[readData.length - 1] == 6) {
							Thread.sleep(0L);

							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RE_E;
							sendBuffer = new byte[2];
							sendBuffer[0] = 101;
							sendBuffer[1] = 124;
							logByteData(sendBuffer, "writeCharacteristic() (e|) ", false);

							commandWritePending = true;
							return;
						}
					} catch (Exception e) {
						AppLog.log("REMOTE_COMMAND_PHASE_RE_R…err" + e.getMessage());
					}

				//REMOTE_COMMAND_PHASE_RE_Eアクノリッジ（SSSSNNNN|）
				case REMOTE_COMMAND_PHASE_RE_E:
					try {
						AppLog.log("REMOTE_COMMAND_PHASE_RE_E…");

						// The record request is 9 bytes: four from getValidFlags(), four from
						// getRecordCountHex() and the "|" byte. The record list and its counter
						// are reset before the data arrives.
						if (readData[readData.length - 1] == 6) {
							sendBuffer = new byte[9];
							System.arraycopy(meterInfo.getValidFlags(), 0, sendBuffer, 0, 4);

							for (int i = 0; i < 4; i++) {
								// getRecordCountHex() is called once per byte with a 100 ms pause
								// after each, so building the frame takes about 400 ms.
								sendBuffer[i + 4] = meterInfo.getRecordCountHex(context)[i];
								Thread.sleep(100L);
							}

							sendBuffer[8] = 124;
							logByteData(sendBuffer, "writeCharacteristic() (SSSSNNNN|) ", true);

							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RE_DATA;

							recordSeq = 0;
							glucoseRecords = new ArrayList<>();

							glucoseRecords.clear();
							Thread.sleep(0L);

							commandWritePending = true;
							return;
						}
					} catch (Exception e) {
						AppLog.log("REMOTE_COMMAND_PHASE_RE_E…err" + e.getMessage());
					}

				case REMOTE_COMMAND_PHASE_RE_DATA:
					try {
						AppLog.log("REMOTE_COMMAND_PHASE_RE_DATA…");

						// NAK (21), logged as an invalid sequence number, moves to REMOTE_ERROR
						// and queues the A1 byte through the write below.
						if (readData[readData.length - 1] == 21) {
							AppLog.log("シーケンス番号不正…");
							AppLog.log("シーケンス番号不正…");

							Thread.sleep(0L);

							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.REMOTE_ERROR;
							sendBuffer = new byte[]{-95};
							logByteData(sendBuffer, "writeCharacteristic() (0xA1) ", false);
						} else if (readData[readData.length - 1] == 10 || readData[readData.length - 2] == 10) {
							// A chunk whose last or second-to-last byte is 10 completes a record;
							// when 10 is second to last, the final byte is left out of the copy.
							if (readData[readData.length - 1] == 10) {
								System.arraycopy(readData, 0, receiveBuffer, receiveLength, readData.length);
								receiveLength += readData.length;
							} else {
								System.arraycopy(readData, 0, receiveBuffer, receiveLength, readData.length - 1);
								receiveLength += readData.length;
							}

							logByteDataRange(receiveBuffer, "gludata[" + recordSeq + "]=", true, receiveLength);
							AppLog.log("gludata[" + recordSeq + "]");

							currentRecord = new GlucoseRecord();
							// The record body is the 24 bytes after the first two of the assembled
							// frame, parsed together with the meter serial.
							byte[] recordData = new byte[24];
							System.arraycopy(receiveBuffer, 2, recordData, 0, recordData.length);
							currentRecord.parse(recordData, meterInfo.getSerialText());
							glucoseRecords.add(currentRecord);

							AppLog.log("血糖値[" + currentRecord.sequenceNo + "] " + currentRecord.formatDate() + " " + currentRecord.formatTime() + "  " + currentRecord.rawGlucose + "(mg/dL)");
							AppLog.log("血糖値[" + currentRecord.sequenceNo + "] " + currentRecord.formatDate() + " " + currentRecord.formatTime() + "  " + currentRecord.rawGlucose + "(mg/dL)");
							receiveBuffer = new byte[10000];
							receiveLength = 0;
							recordSeq++;

							// Readings AppState reports as duplicates by minute stay in the list
							// but are not stored.
							if (!AppState.isDuplicateRecord(currentRecord.year, currentRecord.month, currentRecord.day, currentRecord.hour, currentRecord.minute)) {
								SmbgRecord smbgRecord = new SmbgRecord();
								// A row with the same sync key is updated rather than inserted, so
								// a reading received twice leaves one row.
								int existingCount = smbgRecord.countBySyncKey(AppState.mainDb, currentRecord.dataKey);

								smbgRecord.setYear(currentRecord.year);
								smbgRecord.setMonth(currentRecord.month);
								smbgRecord.setDay(currentRecord.day);
								smbgRecord.setMeasHour(currentRecord.hour);
								smbgRecord.setMeasMinute(currentRecord.minute);
								smbgRecord.setGlucose(currentRecord.rawGlucose);
								smbgRecord.setShokugo(currentRecord.hasValidUnit);
								AppLog.log("mMeasData.Syokuogo:" + currentRecord.hasValidUnit);
								smbgRecord.setC48EventKbn(0);
								smbgRecord.setDateText("");
								smbgRecord.setClearFlg(0);
								smbgRecord.setTimeZone(currentRecord.calcMode);
								smbgRecord.setTimeZoneKbn(currentRecord.sourceType);
								AppLog.log("mMeasData.TimezoneKbn:" + currentRecord.sourceType);
								smbgRecord.setDataType(7);
								smbgRecord.setSubId(0);
								smbgRecord.setLevel(0);
								smbgRecord.setStatus(currentRecord.flagHigh);

								// Status starts as flagHigh but becomes 1 whenever either other
								// flag is set or the reading is out of range.
								if (currentRecord.flagMid == 1 || currentRecord.flagLow == 1 || currentRecord.rangeLevel != 0) {
									smbgRecord.setStatus(1);
								}

								smbgRecord.setSyncEntDatetime(AppState.currentTimestamp());
								smbgRecord.setControlFlg(currentRecord.flagMid);
								smbgRecord.setTempErrFlg(currentRecord.flagLow);
								smbgRecord.setGlucoseScopeKbn(currentRecord.mealMark);
								smbgRecord.setCauseKbn(currentRecord.sourceIndex);
								smbgRecord.setAfterMealTime(currentRecord.sequence);
								smbgRecord.setHighlowFlg(currentRecord.rangeLevel);
								smbgRecord.setSyncKeyDatetime(currentRecord.dataKey);

								if (existingCount == 0) {
									AppLog.log("TSmbgDT.Inser_!!" + currentRecord.rawGlucose);
									smbgRecord.insertRecord(AppState.mainDb);
								} else {
									AppLog.log("TSmbgDT.Update_!!" + currentRecord.rawGlucose);
									smbgRecord.updateRecord(AppState.mainDb);
								}

								currentMeasId = currentRecord.dataKey;

								MeterRecord meterRecord = new MeterRecord();
								// The meter table keeps the highest stored sequence per id and
								// serial; -1 means no row yet, so it is inserted, otherwise
								// replaced. AppLog.diffSeqNo follows it and is what onReceive()
								// compares advertisements with.
								int latestSeqNo = meterRecord.getLatestSequenceNo(meterInfo.getIdText(), meterInfo.getSerialText());

								if (currentRecord.sequenceNo > latestSeqNo) {
									meterRecord.setProductCode(meterInfo.getIdText());
									meterRecord.setSerialNo(meterInfo.getSerialText());
									meterRecord.setSequenceNo(currentRecord.sequenceNo);
									meterRecord.setSysEntDatetime(AppState.currentTimestamp());
									meterRecord.setEntryType(MeterRecord.KIND_SECOND);

									if (latestSeqNo == -1) {
										meterRecord.insertRecord(AppState.mainDb);
										AppLog.log("TMeterDT.Insert!!");
									} else {
										meterRecord.replaceRecord(AppState.mainDb);
										AppLog.log("TMeterDT.Update!!");
									}

									AppLog.diffSeqNo = currentRecord.sequenceNo;
									AppLog.log("ComFunc.gSabunSeqNo:" + AppLog.diffSeqNo);
								}
							}

							// Records keep arriving until a chunk ends in ACK; only then is "R|"
							// queued and the date and time reads begin.
							if (readData[readData.length - 1] != 6) {
								return;
							}

							Thread.sleep(0L);
							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RD_R;
							sendBuffer = new byte[2];
							sendBuffer[0] = 82;
							sendBuffer[1] = 124;
							logByteData(sendBuffer, "writeCharacteristic() (R|) ", false);
						} else {
							// Partial record: appended, nothing sent.
							System.arraycopy(readData, 0, receiveBuffer, receiveLength, readData.length);
							receiveLength += readData.length;
							return;
						}

						commandWritePending = true;
						return;
					} catch (Exception e) {
						AppLog.log("REMOTE_COMMAND_PHASE_RE_DATA…err" + e.getMessage());
					}

				//REMOTE_COMMAND_PHASE_RD_Rアクノリッジ（D|）
				case REMOTE_COMMAND_PHASE_RD_R:
					try {
						AppLog.log("REMOTE_COMMAND_PHASE_RD_R…");

						// On ACK, queues "D|" to ask for the meter date.
						if (readData[readData.length - 1] == 6) {
							Thread.sleep(0L);

							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RD_D;
							sendBuffer = new byte[2];
							sendBuffer[0] = 68;
							sendBuffer[1] = 124;
							logByteData(sendBuffer, "writeCharacteristic() (D|) ", false);

							commandWritePending = true;
							return;
						}
					} catch (Exception e) {
						AppLog.log("REMOTE_COMMAND_PHASE_RD_R…err" + e.getMessage());
					}

				//REMOTE_COMMAND_PHASE_RD_D（メーター日付）
				case REMOTE_COMMAND_PHASE_RD_D:
					try {
						AppLog.log("REMOTE_COMMAND_PHASE_RD_D…");

						if (readData[readData.length - 1] == 6) {
							// The date reply is parsed into the session; then "R|" is queued ahead
							// of the time request.
							meterInfo.readDateBytes(readData, meterInfo);
							String meterDate = new String(meterInfo.getDateBytes(), "UTF-8");
							AppLog.log("メーター日付：" + meterDate);

							Thread.sleep(0L);
							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RT_R;
							sendBuffer = new byte[2];
							sendBuffer[0] = 82;
							sendBuffer[1] = 124;
							logByteData(sendBuffer, "writeCharacteristic() (R|) ", false);

							commandWritePending = true;
							return;
						}
					} catch (Exception e) {
						AppLog.log("REMOTE_COMMAND_PHASE_RD_D…err" + e.getMessage());
					}

				//REMOTE_COMMAND_PHASE_RT_Rアクノリッジ（T|）
				case REMOTE_COMMAND_PHASE_RT_R:
					try {
						AppLog.log("REMOTE_COMMAND_PHASE_RT_R…");

						// On ACK, queues "T|" for the meter time.
						if (readData[readData.length - 1] == 6) {
							Thread.sleep(0L);

							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_RT_T;
							sendBuffer = new byte[2];
							sendBuffer[0] = 84;
							sendBuffer[1] = 124;
							logByteData(sendBuffer, "writeCharacteristic() (T|) ", false);

							commandWritePending = true;
							return;
						}
					} catch (Exception e) {
						AppLog.log("REMOTE_COMMAND_PHASE_RT_R…err" + e.getMessage());
					}

				//REMOTE_COMMAND_PHASE_RT_T（メーター時刻）
				case REMOTE_COMMAND_PHASE_RT_T:
					try {
						AppLog.log("REMOTE_COMMAND_PHASE_RT_T…");

						if (readData[readData.length - 1] == 6) {
							// Parsing the time here gives checkMeterDateTime() its offset at the
							// end of the exchange.
							meterInfo.readTimeBytes(readData, meterInfo);

							AppLog.log("メーター時刻：" + new String(meterInfo.getTimeBytes(), "UTF-8"));
							AppLog.log("時刻のずれ(分)：" + meterInfo.computeTimeOffset());
							AppLog.log("メーター時刻：" + new String(meterInfo.getTimeBytes(), "UTF-8"));
							AppLog.log("時刻のずれ(分)：" + meterInfo.computeTimeOffset());

							Thread.sleep(0L);
							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_BD_B;
							sendBuffer = new byte[2];
							sendBuffer[0] = 66;
							sendBuffer[1] = 124;
							logByteData(sendBuffer, "writeCharacteristic() (B|) ", false);

							commandWritePending = true;
							return;
						}
					} catch (Exception e) {
						AppLog.log("REMOTE_COMMAND_PHASE_RT_T…err" + e.getMessage());
					}

				//REMOTE_COMMAND_PHASE_BD_Bアクノリッジ（D|）
				case REMOTE_COMMAND_PHASE_BD_B:
					try {
						AppLog.log("REMOTE_COMMAND_PHASE_BD_B…");
						// On ACK, queues "D|" again, this time after "B|", leading to the closing
						// step.
						if (readData[readData.length - 1] == 0x06) {
							Thread.sleep(0L);

							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.REMOTE_COMMAND_PHASE_BD_D;
							sendBuffer = new byte[2];
							sendBuffer[0] = 68;
							sendBuffer[1] = 124;
							logByteData(sendBuffer, "writeCharacteristic() (D|) ", false);

							commandWritePending = true;
							return;
						}
					} catch (Exception e) {
						AppLog.log("REMOTE_COMMAND_PHASE_BD_B…err" + e.getMessage());
					}

				//REMOTE_COMMAND_PHASE_BD_D
				case REMOTE_COMMAND_PHASE_BD_D:
					try {
						AppLog.log("REMOTE_COMMAND_PHASE_BD_D…");

						// The final ACK ends the exchange: the in-progress flag is cleared, a
						// one-time full download (BleGetAllData 1) is set back to 2, the result is
						// reported and both phase fields return to rest. Nothing is queued, so the
						// timer has no more to send.
						if (readData[readData.length - 1] == 0x06) {
							AppLog.log("REMOTE_COMMAND_PHASE_BD_D");
							setBleNowFlag(false);
							SharedPreferences ditionaryShared = PreferenceManager.getDefaultSharedPreferences(context);
							if (ditionaryShared.getInt("BleGetAllData", 2) == 1) {
								int bleGetAll = 2;
								SharedPreferences.Editor editor = ditionaryShared.edit();
								editor.putInt("BleGetAllData", bleGetAll);
								editor.commit();
							}

							// Meter status "0" is a normal differential read with a plain
							// notification; any other status is treated as an auto-send after
							// measurement, so the last reading may be spoken, may open the timing
							// screen, and is shown.
							if (meterInfo.getStatusText().equals("0")) {
								AppLog.log("測定後自動送信時 通常の差分受信の場合");
								showResultNotification(true);
							} else {
								AppLog.log("測定後自動送信時");

								// Readout needs device support, a Japanese or readout-enabled
								// region and mg/dL units; playResultSounds() also checks the user
								// setting.
								if (AppState.isReadoutSupported(context)
										&& (AppState.isJapanese(context) || AppState.isReadoutRegion(context))
										&& AppState.getGlucoseUnitKbn() == 0) {
									playResultSounds();
								}

								showSetMeasTimingScreen();
								showResultNotification(false);
							}

							enableDoukiBle();
							checkMeterDateTime();

							// Id and serial are copied from the session just before sendBleLog(),
							// so the log carries the values the meter reported.
							deviceId = meterInfo.getIdText();
							serialNo = meterInfo.getSerialText();
							sendBleLog();

							BleGattUuids.phase = Gt7510BleConstants.CommPhase.ESTABLISHMENT_PHASE;
							Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.NOT_CONNECT;
							return;
						}
					} catch (Exception e) {
						AppLog.log("REMOTE_COMMAND_PHASE_BD_D…err" + e.getMessage());
					}

				//REMOTE_ERROR
				case REMOTE_ERROR:
					// REMOTE_ERROR only returns the phase to NOT_CONNECT; no frame is queued.
					AppLog.log("readCharacteristicData() REMOTE_ERROR=");
					Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.NOT_CONNECT;
					return;

				default:
					return;
			}
		} catch (Exception e) {
			AppLog.log("readCharacteristicData() err. msg=" + e.getMessage());
		}
	}

	/**
	 * Turns local delivery of changes on or off for a characteristic; the indication descriptor
	 * itself is written later by the poll timer.
	 */
	public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		/*  Check if Bluetooth has been initialized. */
		if (bluetoothAdapter == null || gatt == null) {
			return;
		} else {
			AppLog.log("setCharacteristicNotification() ret="
					+ gatt.setCharacteristicNotification(characteristic, enabled));
		}
	}

	/**
	 * Opens an autoConnect GATT connection to the saved meter address, closing any earlier one
	 * first. It stops quietly when the adapter is missing or no address is saved; the rest of the
	 * exchange runs in gattCallback.
	 */
	public void connectGatt() {
		/*  Check if Bluetooth has been initialized. */
		AppLog.log("ConnectGatt()");

		try {
			if (bluetoothAdapter == null) {
				AppLog.log("ConnectGatt()-StopSelfService");
				return;
			}

			if (gatt != null) {
				gatt.disconnect();
				gatt.close();
				gatt = null;
				AppLog.log("ConnectGatt()-mBluetoothGatt.close()");
				Thread.sleep(1000L);
			}

			SharedPreferences ditionaryShared = PreferenceManager.getDefaultSharedPreferences(context);
			macAddress = ditionaryShared.getString("BleMacAddress", "");
			if (macAddress == null) {
				AppLog.log("ConnectGatt()_StopSelfService");
				return;
			}

			if (macAddress.length() == 0) {
				AppLog.log("ConnectGatt() StopSelfService");
				return;
			}

			final BluetoothDevice connectDevice = bluetoothAdapter.getRemoteDevice(macAddress);
			if (connectDevice == null) {
				AppLog.log("ConnectGatt() device == null");
				return;
			}

			meterInfo = new MeterSession();
			// The meter's name, which the notification of a reading shows.
			meterInfo.meterInfo = new BleProtocolCodec.MeterInfo(macAddress);
			// Clearing the in-progress flag here also sets PrefDouki and schedules the alarm
			// through setBleNowFlag(); onServicesDiscovered() sets the flag again once the link is
			// up.
			setBleNowFlag(false);
			gatt = connectDevice.connectGatt(context, true, gattCallback);
			AppLog.log("Connect GATT...");
			AppLog.log("Connect GATT...");
		} catch (Exception e) {
			AppLog.log("ConnectGatt() err. msg=" + e.getMessage());
		}
	}

	/**
	 * Writes the value the caller has just set on the characteristic and logs whether the write
	 * was started; completion arrives in onCharacteristicWrite().
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		/*  Check if Bluetooth has been initialized. */
		String writeResult = "writeCharacteristic()_return ";
		if (bluetoothAdapter != null && gatt != null) {
			writeResult = "writeCharacteristic() ret=" + gatt.writeCharacteristic(characteristic);
		}
		AppLog.log(writeResult);
	}

	/**
	 * Writes a descriptor; its completion in onDescriptorWrite() drives the next step in the two
	 * indication-enable phases.
	 */
	public void writeDescriptor(BluetoothGattDescriptor descriptor) {
		/*  Check if Bluetooth has been initialized. */
		String writeResult = "writeDescriptor()_return ";
		if (bluetoothAdapter != null && gatt != null) {
			writeResult = "writeDescriptor() ret=" + gatt.writeDescriptor(descriptor);
		}

		AppLog.log(writeResult);
	}

	/**
	 * Handles one batch of scan results. A static busy flag lets one delivery through at a time;
	 * it stays set while a connection is made, until startScan() registers a new scan or an error
	 * or exception clears it. The first result whose name has the model prefix is checked, and the
	 * receiver then connects or scans again.
	 */
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		try {
			if (AppLog.bleScanFlg) {
				AppLog.log("★★★★★★★★ BleScanning... ★★★★★★★★");
				return;
			} else {
				AppLog.bleScanFlg = true;
			}

			this.context = context;
			prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// A scan error arrives as an extra; -1 means none.
			int errorCode = receivedIntent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
			if (errorCode != -1) {
				AppLog.log("BLE Scan error : " + errorCode);
				AppLog.bleScanFlg = false;
				return;
			}

			int callbackType = receivedIntent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
			AppLog.log("Callback type : " + callbackType);

			List scanResultList = receivedIntent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
			for (int i = 0; i <= scanResultList.size() - 1; i++) {
				AppLog.log("Scan reuslt :" + ((ScanResult) scanResultList.get(i)).getDevice().getName());

				if (((ScanResult) scanResultList.get(i)).getDevice().getName() != null
						&& ((ScanResult) scanResultList.get(i)).getDevice().getName().startsWith("GT-7510")) {
					// Scanning stops before any connection attempt; every path here that does not
					// connect starts it again.
					stopBleScan(context);
					initDatabase();
					initializeBluetooth();
					int seqNo = this.getScanResultSequenceNo((ScanResult) scanResultList.get(i));
					AppLog.log("seqNO=" + seqNo);

					if (seqNo == -1) {
						startScan();
					} else {
						MeterRecord meterRecord = new MeterRecord();
						// The serial is cut from the device name: characters from index 8 up to,
						// not including, the last one.
						String serialNo = ((ScanResult) scanResultList.get(i)).getDevice().getName().substring(8, ((ScanResult) scanResultList.get(i)).getDevice().getName().length() - 1);
						// Highest stored sequence for this meter, or -1 when none is stored; it
						// also becomes AppLog.diffSeqNo.
						int seqNoAtPrev = meterRecord.getLatestSequenceNo(prefs.getString("BlePairing7510Device", ""), serialNo);
						AppLog.diffSeqNo = seqNoAtPrev;
						int diff = seqNo - seqNoAtPrev;

						// A gap of exactly one, or a first reading on a new meter, is only logged.
						if (diff == 1 || (seqNoAtPrev == -1 && seqNo == 1)) {
							AppLog.log("Bluetooth通信中画⾯ 測定後⾃動送時");
						}

						// BleGetAllData 1 forces a connection; otherwise only an advertised
						// sequence above the stored one connects. Stored 40 with advertised 42
						// connects; stored 42 with 42 scans again.
						if (prefs.getInt("BleGetAllData", 2) == 1) {
							AppLog.log(" ComFunc.gSabunSeqNo:" + AppLog.diffSeqNo + " seqNO:" + seqNo);
							AppLog.log("record:" + diff);
							AppLog.log("全件受信：ON");
							AppLog.log("ScanCallback...StopScan");
							connectGatt();
						} else if (AppLog.diffSeqNo < seqNo && seqNo >= 0) {
							AppLog.log(" ComFunc.gSabunSeqNo:" + AppLog.diffSeqNo + " seqNO:" + seqNo);
							AppLog.log("record:" + diff);
							AppLog.log("差分受信");
							AppLog.log("ScanCallback...StopScan");
							connectGatt();
						} else {
							startScan();
						}
					}

					return;
				}

				AppLog.log("ComFunc.BleScanFlg=" + AppLog.bleScanFlg);
			}
			// No matching device in this batch, so the receiver reopens for the next delivery.
			AppLog.bleScanFlg = false;
		} catch (Exception e) {
			AppLog.log("onReceive err. msg=" + e.getMessage());
			AppLog.bleScanFlg = false;
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			AppLog.log("onConnectionStateChange() status=" + status + " newState=" + newState);

			try {
				// On connect, service discovery starts and onServicesDiscovered() continues.
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					AppLog.log("onConnectionStateChange() STATE_CONNECTED...");
					AppLog.log("GATT 接続完了...");
					AppLog.log("GATT 接続完了...");
					AppLog.log("onConnectionStateChange() gatt.discoverServices() = "
							+ gatt.discoverServices());
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// On disconnect the timer stops, the in-progress flag is cleared and the
					// connection closed; after a 10-second pause the scan starts again, which also
					// reopens onReceive().
					AppLog.log("onConnectionStateChange() STATE_DISCONNECTED...");
					if (pollTimer != null) {
						pollTimer.cancel();
						pollTimer = null;
					}

					setBleNowFlag(false);

					AppLog.log("GATT 切断...");
					AppLog.log("GATT 切断...");
					AppLog.log("onConnectionStateChange() DisConnectGatt...");
					disconnectGatt();
					Thread.sleep(10000L);
					AppLog.log("onConnectionStateChange() ScanStart...");
					startScan();
				}

			} catch (Exception e) {
				AppLog.log("onConnectionStateChange() err. msg=" + e.getMessage());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			AppLog.log("onServicesDiscovered() status=" + status);
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}

			try {
				// A missing service or characteristic throws here and ends setup with a log line.
				deviceInfoCharacteristic = gatt.getService(Gt7510BleConstants.deviceInfoServiceUuid)
						.getCharacteristic(Gt7510BleConstants.serialNumberUuid);

				challengeCharacteristic = gatt.getService(Gt7510BleConstants.remoteCommandUuid)
						.getCharacteristic(Gt7510BleConstants.remoteStatusUuid);

				commandCharacteristic = gatt.getService(Gt7510BleConstants.remoteCommandUuid)
						.getCharacteristic(Gt7510BleConstants.remoteDataUuid);

				setNotification(deviceInfoCharacteristic, true);
				setNotification(challengeCharacteristic, true);
				setNotification(commandCharacteristic, true);

				// Reading the serial starts authentication; its result is handled under
				// AUTH_DEVICE_IFNO_READ.
				readCharacteristic(deviceInfoCharacteristic);
				Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.AUTH_DEVICE_IFNO_READ;
				setBleNowFlag(true);

				// All pending flags are cleared so nothing left from an earlier connection is
				// written.
				securityIndicationPending = false;
				commandIndicationPending = false;
				authCodeWritePending = false;
				commandWritePending = false;
				dataWritePending = false;

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// If another sync is running, it is asked to cancel, and this callback waits the
				// configured time and then polls every 100 ms until that sync ends; only then is
				// the write timer started.
				if (prefs.getBoolean("PrefDoukiNow", false)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("PrefDoukiCancel", true);
					editor.commit();
					int timeoutMs = ServiceController.getSyncWaitTime(context);
					if (timeoutMs != 0) {
						Thread.sleep(timeoutMs);
					}

					while (prefs.getBoolean("PrefDoukiNow", false)) {
						Thread.sleep(100L);
					}
				}

				try {
					// After one second and then every 500 ms, the timer sends at most one queued
					// operation, taking the first pending flag in a fixed order; each flag is
					// cleared before its write, so one request leads to one write.
					pollTimer = new Timer();
					pollTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							try {
								if (securityIndicationPending) {
									securityIndicationPending = false;
									Thread.sleep(0L);
									// Enables indications on the status characteristic;
									// onDescriptorWrite() then requests the challenge.
									BluetoothGattDescriptor descriptor = challengeCharacteristic.getDescriptor(Gt7510BleConstants.clientConfigDescriptorUuid);
									descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
									writeDescriptor(descriptor);
									return;
								}

								if (commandIndicationPending) {
									commandIndicationPending = false;
									Thread.sleep(0L);
									// Enables indications on the data characteristic;
									// onDescriptorWrite() then sends SYN.
									BluetoothGattDescriptor descriptor = commandCharacteristic.getDescriptor(Gt7510BleConstants.clientConfigDescriptorUuid);
									descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
									writeDescriptor(descriptor);
									return;
								}

								if (authCodeWritePending) {
									authCodeWritePending = false;
									// The auth code goes to the status characteristic; later
									// command frames go to the data characteristic.
									challengeCharacteristic.setValue(sendBuffer);
									writeCharacteristic(challengeCharacteristic);
									return;
								}

								if (commandWritePending) {
									commandWritePending = false;
									commandCharacteristic.setValue(sendBuffer);
									writeCharacteristic(commandCharacteristic);
									return;
								}

								if (dataWritePending) {
									dataWritePending = false;
									dataCharacteristic.setValue(sendBuffer);
									writeCharacteristic(dataCharacteristic);
									return;
								}
							} catch (Exception e) {
								AppLog.log("Timer.schedule run() err=" + e.getMessage());
							}
						}
					}, 1000, 500);

				} catch (Exception e) {
					AppLog.log("Timer.schedule run() err=" + e.getMessage());
				}

			} catch (Exception e) {
				AppLog.log("onServicesDiscovered() err. msg=" + e.getMessage());
			}
		}

		// Read results and indications both go to readCharacteristicData().
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			AppLog.log("onCharacteristicRead()");
			readCharacteristicData(characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			AppLog.log("onCharacteristicWrite() status=" + status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			AppLog.log("onCharacteristicChanged()");
			readCharacteristicData(characteristic);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
			AppLog.log("onDescriptorRead() uuid= " + descriptor.getCharacteristic().getUuid() + " , status=" + status);
		}

		// A finished descriptor write leads from each indication-enable phase to its next step:
		// the get-challenge command on the status characteristic, or SYN on the data
		// characteristic. These are written here directly, not through the timer; other phases
		// ignore the callback.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			AppLog.log("onDescriptorWrite()... uuid= " + descriptor.getCharacteristic().getUuid() + " , status=" + status);

			try {
				switch (Gt7510BleConstants.phase) {
					case INDICATION_ENABLE_CUSTOM_SECURITY: {
						Thread.sleep(0L);
						Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.AUTH_CHARENGE_GET;
						byte[] command = new byte[]{80};//0x50
						logByteData(command, "writeCharacteristic() (get challenge) ", false);
						challengeCharacteristic.setValue(command);
						writeCharacteristic(challengeCharacteristic);
						break;
					}
					case INDICATION_ENABLE_CUSTOM_COMMAND: {
						Thread.sleep(0L);
						Gt7510BleConstants.phase = Gt7510BleConstants.CommPhase.ESTABLISHMENT_PHASE;
						byte[] command = new byte[]{22};//0x16
						logByteData(command, "writeCharacteristic() (SYN) ", false);
						commandCharacteristic.setValue(command);
						writeCharacteristic(commandCharacteristic);
						break;
					}
					default:
						break;
				}
			} catch (Exception e) {
				AppLog.log("onDescriptorWrite_err:" + e.getMessage());
			}
		}
	};

	/**
	 * Plays the spoken readout off the main thread: onPreExecute() builds the clip list and
	 * doInBackground() plays the clips one after another.
	 */
	public class KekkaSoundTask extends AsyncTask<String, Integer, Long> {
		/**
		 * measValue is the reading, highLow its range level, and alertFlag and beepFlag the record
		 * flags that add an alert or beep clip.
		 */
		ArrayList<Integer> soundIds;
		int measValue;
		int highLow;
		int alertFlag;
		int beepFlag;
		MediaPlayer player;
		boolean playing;
		Context context;

		public KekkaSoundTask(Context ctx, int value, int highLowValue, int alert, int beep) {
			context = ctx;
			measValue = value;
			highLow = highLowValue;
			alertFlag = alert;
			beepFlag = beep;
		}

		@Override
		protected void onPreExecute() {
			buildSoundList();
		}

		/**
		 * Out-of-range readings get only the Hi or Lo clip. Otherwise the list is optional alert
		 * and beep clips, a prefix, a hundreds clip, a clip for the last two digits and the unit.
		 * For 123 that is prefix, the 100-and-more clip, 23, unit; for 200 it is prefix, the exact
		 * 200 clip, unit.
		 */
		private void buildSoundList() {
			try {
				soundIds = new ArrayList<>();
				soundIds.clear();

				int lastTwoDigits = measValue % 100;

				if (highLow == 2) {
					soundIds.add(RawIds.voice_hi);
				} else if (highLow == 1) {
					soundIds.add(RawIds.voice_lo);
				} else {
					if (alertFlag == 1) {
						soundIds.add(RawIds.voice_alert);
					}

					if (beepFlag == 1) {
						soundIds.add(RawIds.voice_beep);
					}

					soundIds.add(RawIds.voice_prefix);
					int hundredsPlace = measValue;
					hundredsPlace = hundredsPlace - hundredsPlace % 100;
					// Only 100 to 999 have a hundreds clip; values below 100 or from 1000 add
					// nothing here.
					switch (hundredsPlace) {
						case 100:
							if (lastTwoDigits == 0) {
								soundIds.add(RawIds.voice_100);
							} else {
								soundIds.add(RawIds.voice_100_more);
							}
							break;
						case 200:
							if (lastTwoDigits == 0) {
								soundIds.add(RawIds.voice_200);
							} else {
								soundIds.add(RawIds.voice_200_more);
							}
							break;
						case 300:
							if (lastTwoDigits == 0) {
								soundIds.add(RawIds.voice_300);
							} else {
								soundIds.add(RawIds.voice_300_more);
							}
							break;
						case 400:
							if (lastTwoDigits == 0) {
								soundIds.add(RawIds.voice_400);
							} else {
								soundIds.add(RawIds.voice_400_more);
							}
							break;
						case 500:
							if (lastTwoDigits == 0) {
								soundIds.add(RawIds.voice_500);
							} else {
								soundIds.add(RawIds.voice_500_more);
							}
							break;
						case 600:
							if (lastTwoDigits == 0) {
								soundIds.add(RawIds.voice_600);
							} else {
								soundIds.add(RawIds.voice_600_more);
							}
							break;
						case 700:
							if (lastTwoDigits == 0) {
								soundIds.add(RawIds.voice_700);
							} else {
								soundIds.add(RawIds.voice_700_more);
							}
							break;
						case 800:
							if (lastTwoDigits == 0) {
								soundIds.add(RawIds.voice_800);
							} else {
								soundIds.add(RawIds.voice_800_more);
							}
							break;
						case 900:
							if (lastTwoDigits == 0) {
								soundIds.add(RawIds.voice_900);
							} else {
								soundIds.add(RawIds.voice_900_more);
							}
							break;
						default:
					}

					// Last two digits 1 to 99 each have a clip; 0 adds none, so round hundreds go
					// straight to the unit.
					switch (lastTwoDigits) {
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
						default:
					}

					soundIds.add(RawIds.voice_unit);
				}
			} catch (Exception e) {
				AppLog.log("MakeMpFileList ERR" + e.getMessage());
			}

		}

		/**
		 * Plays nothing when the ringer is silent or vibrate. Each clip is created and started,
		 * then the loop waits until its completion listener releases it or the task is cancelled;
		 * a cancel ends the loop after the current wait.
		 */
		@Override
		protected Long doInBackground(String... params) {
			try {
				AudioManager audioManager = (AudioManager) ScanResultReceiver.this.context.getSystemService(Context.AUDIO_SERVICE);
				int mode = audioManager.getRingerMode();
				if (mode != AudioManager.RINGER_MODE_SILENT && mode != AudioManager.RINGER_MODE_VIBRATE) {
					for (int i = 0; i < soundIds.size(); i++) {
						player = MediaPlayer.create(context, soundIds.get(i));
						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						playing = true;
						player.start();
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.stop();
								player.reset();
								player.release();
								playing = false;
							}
						});

						// Wait until the current clip has finished
						while (playing && !isCancelled()) {
						}

						if (isCancelled()) {
							break;
						}
					}
				} else {
					AppLog.log("KekkaYomiage-doInBackground _MODE_SILENT:MODE_VIBRATE");
				}
			} catch (Exception ex) {
				AppLog.log("KekkaYomiage-doInBackground err:" + ex.getMessage());
				ex.getMessage();
			}

			return null;
		}

		@Override
		protected void onCancelled(Long result) {
			super.onCancelled(result);
		}
	}

	/**
	 * Posts device, app, meter id and serial to the BLE log endpoint on a new thread and reports
	 * success (0) or failure (-1) to logResultHandler.
	 */
	public class BleLogSender implements Runnable {
		private Context context = null;
		private Thread thread = null;

		private void startSending(Context context) {
			this.context = context;
			thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			try {
				String deviceInfo = "Android " + Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL;
				String appInfo = "OS ver:" + Build.VERSION.RELEASE + " Android ver:" + AppState.getAppVersionName(context);
				String deviceId = ScanResultReceiver.this.deviceId;
				String serialNo = ScanResultReceiver.this.serialNo;

				HttpPostSender httpPostSender;
				AppState.urlPrefix = AppConstants.cloudPrefix;
				// When ConnectivityChecker reports available, the plain log URL is used; otherwise
				// the cloud prefix is put in front of it.
				if (ConnectivityChecker.isAvailable(context)) {
					httpPostSender = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.bleLogUrl);
				} else {
					httpPostSender = new HttpPostSender(true, AppConstants.urlScheme + AppState.urlPrefix + AppConstants.bleLogUrl);
				}

				httpPostSender.addParam("DEVICE_INFO", deviceInfo);
				httpPostSender.addParam("APPLI_INFO", appInfo);
				httpPostSender.addParam("DEVICE_ID", deviceId);
				httpPostSender.addParam("SERIAL_NO", serialNo);
				boolean succeeded = httpPostSender.send();
				if (succeeded) {
					ScanResultReceiver.this.logResultHandler.sendEmptyMessage(0);
				} else {
					ScanResultReceiver.this.logResultHandler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				AppLog.log("ScanResultReceiver-SendBLELogExec Run ERR" + e.getMessage());
				ScanResultReceiver.this.logResultHandler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Created on the looper of the constructing thread; only success (0) is passed on as "ok", and
	 * failure messages are dropped.
	 */
	public Handler logResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				uploadLog("ok");
			}
		}
	};
}
