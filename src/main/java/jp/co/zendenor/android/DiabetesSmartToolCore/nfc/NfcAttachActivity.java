/*
 * Reads health-device data from an NFC tag, saves it to the local database and passes a summary to
 * NfcDataReceiveActivity. onCreate and onNewIntent first send IsoDep tags, and NfcF tags with one
 * fixed ID prefix, to a separate attach activity. They then build the tag detectors and wait for
 * onResume before handler message 7 starts detection. The base class reports tags through
 * onTagDetected and onDataRead: onDataRead turns pedometer, thermometer or glucose readings into
 * record lists held in fields, and every other device type ends with ERROR_B. Saving runs inline
 * in onDataRead, or in DataEntryThread once the device-changed dialog is accepted; both post
 * message 2, so onEntryEnd stores the last-device preferences and opens the result screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.nfc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draratro.nfc.NdefTag;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.NfcTagDetector;
import com.draratro.nfc.NfcTagDetectorUtil;
import com.draratro.nfc.bpmonitor.BloodPressureMonitor;
import com.draratro.nfc.bpmonitor.BpMonitorEsH700D;
import com.draratro.nfc.bpmonitor.BpMonitorEsH700DDetector;
import com.draratro.nfc.glucosemeter.GlucoseMeter;
import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201;
import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201Detector;
import com.draratro.nfc.pedometer.Pedometer;
import com.draratro.nfc.pedometer.PedometerMtKt02;
import com.draratro.nfc.pedometer.PedometerMtKt02Config;
import com.draratro.nfc.pedometer.PedometerMtKt02Data;
import com.draratro.nfc.pedometer.PedometerMtKt02Detector;
import com.draratro.nfc.pulseoximeter.PulseOximeter;
import com.draratro.nfc.pulseoximeter.PulseOximeterZsNs05;
import com.draratro.nfc.pulseoximeter.PulseOximeterZsNs05Detector;
import com.draratro.nfc.thermometer.Thermometer;
import com.draratro.nfc.thermometer.ThermometerData;
import com.draratro.nfc.thermometer.ThermometerEtC215S;
import com.draratro.nfc.thermometer.ThermometerEtC215SData;
import com.draratro.nfc.thermometer.ThermometerEtC215SDetector;
import com.draratro.nfc.thermometer.ThermometerW520;
import com.draratro.nfc.thermometer.ThermometerW520Detector;
import com.draratro.nfc.wscale.WScaleWtB100Dz;
import com.draratro.nfc.wscale.WScaleWtB100DzDetector;
import com.draratro.nfc.wscale.WeighingScale;

import app.core.SessionState;
import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;
import app.db.EventRecord;
import app.db.IxdadexTable;
import app.db.SmbgRecord;
import app.db.TempRecord;
import device.FeatureFlags;
import app.modes.AppVariantChecker;
import app.device.GlucoseDataParser;
import app.device.NfcErrorCodes;
import app.device.PedometerData;
import app.ixdadex.IxdadexSync;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.SettingMain;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NfcAttachActivity extends NfcBaseActivity {

	/**
	 * Runs on the thread that created the activity and is the only place worker code reaches views
	 * and dialogs. The codes are: 1 shows the String in obj as status, 2 closes the progress
	 * dialog and finishes saving, -1 shows the error whose Integer code is in obj, 3 asks about a
	 * changed device, 4 opens progress dialog 15, 6 switches its text to saving, and 7 enables
	 * detection for the current intent.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:// ステータス表示
					updateStatus((String) msg.obj);
					break;
				case 2: // データ反映後の処理
					removeDialog(15);
					onEntryEnd();
					break;
				case -1:
					removeDialog(15);
					updateStatus(appContext.getResources().getString(StringIds.nfc_status_error));
					showErrorMessage((Integer) msg.obj);
					break;
				case 3:
					showDeviceChangedDialog();
					break;
				case 4:
					showDialog(15);
					break;
				case 6:
					// Relies on dialog 15 already being open, because progressDialog is only
					// assigned in onCreateDialog; it is only sent when readPhase shows the dialog
					// was created during reading.
					progressDialog.setMessage(getString(StringIds.nfc_saving));
					break;
				case 7:
					// Reached only through ResumeWaitThread, after onResume, so resolveIntent
					// works on a resumed activity; getIntent returns the intent stored by
					// setIntent in onNewIntent.
					detectReady = true;
					resolveIntent(getIntent());
					startDetect();
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};
	/**
	 * Becomes true in onResume; ResumeWaitThread polls it before enabling detection.
	 */
	private boolean resumed;
	/**
	 * Read mode from the ALLDATA_KBN extra. DEFAULT_ALLDATA_KBN limits reads by the saved last
	 * dates and resume points; any other value reads everything. It is passed unchanged to
	 * NfcDataReceiveActivity.
	 */
	private int allDataKbn;
	private int attachMode;
	private AlertDialog.Builder dialogBuilder4;

	/**
	 * Written by the saving code, which may run on a worker thread, and read in onEntryEnd once
	 * message 2 reaches the handler.
	 */
	private boolean entryOk = false;

	/**
	 * Tag clock and phone clock in milliseconds, captured together so that diffMinutes compares
	 * the two at nearly the same moment.
	 */
	private long tagTimeMillis;
	private long nowTimeMillis;
	private int diffMinutes;
	/**
	 * Set to 1 by initTagDetectors, 2 once the reading dialog is up, and 3 while saving. When
	 * saving starts in phase 1, message 4 opens the dialog; otherwise the dialog exists and
	 * message 6 only changes its text.
	 */
	private int readPhase;

	/**
	 * Date range and text shown on the result screen; empty strings mean not yet known.
	 */
	private String rangeStart = "";
	private String rangeEnd = "";
	private String rangeEndTime = "";
	private int changedCount;
	/**
	 * Sequence, temperature and yyyyMMddHHmmss label copied from the first ThermometerEtC215S
	 * record. onEntryEnd saves them to preferences as the starting point of the next incremental
	 * read.
	 */
	private int etSequence;
	/**
	 * Next glucose sequence to request. -1 means there is nothing to store, so onEntryEnd keeps
	 * the previously saved value.
	 */
	private int msfNextSeqNo = -1;
	private int etTemp;
	private String etDate;
	/**
	 * Days of pedometer history to request: days since the saved last date plus one in incremental
	 * mode, 1 when no date is saved, and 0 in all-data mode. In that last case onDataRead replaces
	 * it with the device's own day count.
	 */
	private int dataDays;
	/**
	 * Start date of the ThermometerW520 range when an incremental read has a saved last date;
	 * empty otherwise.
	 */
	private String thermoLastDate = "";

	/**
	 * Parsed device data kept between onDataRead and the save step. Each list is replaced when a
	 * read of its device type returns data, then written to the database and forwarded in
	 * onEntryEnd.
	 */
	private PedometerMtKt02Config pedomeConfig = null;
	private ArrayList<ActivityExtDb> pedoData = null;
	private ArrayList<ActivityExtDayRecord> pedoSummaries = null;
	private ArrayList<TempRecord> tempData = null;
	private ArrayList<SmbgRecord> glucoseData = null;

	private ProgressDialog progressDialog;
	/**
	 * Holds parsed glucose records between parseGlucoseData in onDataRead and saveRecords in the
	 * save step.
	 */
	private GlucoseDataParser glucoseReader = new GlucoseDataParser();
	/**
	 * Toggled by the read-mode radio group; only the glucose branch of onDataRead reads it.
	 */
	private boolean readAllData = false; //読込指定: false=新しいデータのみ、true=すべてのデータ

	@Override
	protected void CreateInit() {
		super.CreateInit();
		return;
	}

	@Override
	protected void onTagDetected(NfcTag nfcTag) {
		log("tagDetectedExec!!");

		try {

			// ダイアログ表示
			handler.sendMessage(handler.obtainMessage(1, appContext.getResources().getString(StringIds.nfc_reading)));
			Thread.sleep(50);

			readPhase = 2;
			handler.sendEmptyMessage(4);
			Thread.sleep(50);

			super.onTagDetected(nfcTag);

		} catch (Exception e) {

		}
	}

	/**
	 * Builds the detector list the base class matches tags against. In incremental mode the
	 * pedometer and ThermometerW520 detectors are built from the last dates saved in preferences;
	 * in all-data mode they get 0 days and the no-argument constructor. Resets readPhase to 1, so
	 * it runs before each new detection.
	 */
	protected void initTagDetectors() {
		log("initTagDetectors");

		readPhase = 1;

		PedometerMtKt02Detector mtKt02Detector = null;
		ThermometerW520Detector w520Detector = null;
		GlucoseMeterMsFr201Detector msFr201Detector = null;

		if (allDataKbn == NfcErrorCodes.DEFAULT_ALLDATA_KBN) {
			String lastD = prefs.getString("PrefMTKT02DZLastDate", "");
			dataDays = 1;
			if (!lastD.equals("")) {
				Calendar dd = Calendar.getInstance();
				// Today as yyyyMMdd, the same shape as the saved date. If daysBetweenDateStrings
				// returns 3, dataDays becomes 4.
				String nowD = String.format("%04d%02d%02d", dd.get(Calendar.YEAR), dd.get(Calendar.MONTH) + 1, dd.get(Calendar.DATE));
				long dis = AppState.daysBetweenDateStrings("", lastD, nowD);
				int days = (int) dis + 1;
				dataDays = days;
			}

			mtKt02Detector = new PedometerMtKt02Detector(2, dataDays);

			lastD = prefs.getString("PrefETW520DZLastDate", "");
			if (!lastD.equals("")) {
				// Expects the saved value to be an 8-digit yyyyMMdd string. The month is reduced
				// by one because Calendar months start at 0. Calendar.set keeps the current time
				// of day.
				Calendar d = Calendar.getInstance();
				d.set(Integer.parseInt(lastD.substring(0, 4)), Integer.parseInt(lastD
						.substring(4, 6)) - 1, Integer.parseInt(lastD.substring(6, 8)));

				w520Detector = new ThermometerW520Detector(d);

				// thermoLastDate later becomes rangeStart for ThermometerW520 reads, so the result
				// range starts at the saved date.
				thermoLastDate = AppState.formatDate(d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1, d
						.get(Calendar.DATE));
			} else {
				w520Detector = new ThermometerW520Detector(2);
			}

			msFr201Detector = new GlucoseMeterMsFr201Detector();
		} else {
			thermoLastDate = "";
			dataDays = 0;
			mtKt02Detector = new PedometerMtKt02Detector(2, 0);
			w520Detector = new ThermometerW520Detector();
			msFr201Detector = new GlucoseMeterMsFr201Detector();
		}

		// Device-specific detectors come first, followed by the library's regular set and then
		// NfcDynamicTagDetector.
		NfcTagDetector[] detectors = new NfcTagDetector[] {
				new BpMonitorEsH700DDetector(), msFr201Detector,
				mtKt02Detector, new PulseOximeterZsNs05Detector(), new ThermometerEtC215SDetector(),
				w520Detector, new WScaleWtB100DzDetector(1)
		};

		nfcDetectors = null;
		nfcDetectors = NfcTagDetectorUtil.append(detectors, NfcTagDetectorUtil.getRegularDetectors(),
				new NfcTagDetector[] { new NfcDynamicTagDetector() });
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 15:
				this.progressDialog = new ProgressDialog(this);
				this.progressDialog.setMessage(getString((readPhase == 2) ? StringIds.nfc_reading : StringIds.nfc_saving));
				this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.progressDialog.setCancelable(false);
				this.progressDialog.show();
				dialog = this.progressDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Polls resumed every 100 ms until onResume sets it, waits 250 ms more, then posts message 7
	 * so detection starts on a resumed activity. If resumed never becomes true, the thread keeps
	 * polling.
	 */
	private class ResumeWaitThread extends Thread {

		@Override
		public void run() {

			try {

				while (!resumed) {
					Thread.sleep(100);
				}

				Thread.sleep(250);

				handler.sendEmptyMessage(7);

			} catch (Exception e) {
				Log.i("MyWaitThread_err:", e.getMessage());

			}

		}

	}

	/**
	 * Saves the parsed data off the UI thread after the user accepts the device-changed dialog.
	 * Its steps match the inline save at the end of onDataRead, so a change to one needs the same
	 * change in the other.
	 */
	private class DataEntryThread extends Thread {

		@Override
		public void run() {

			try {

				// ダイアログ表示
				handler.sendMessage(handler.obtainMessage(1, appContext.getResources().getString(StringIds.nfc_saving)));
				sleep(50);

				// In phase 1 no progress dialog is open yet, so message 4 creates one, and
				// onCreateDialog gives it the saving text because readPhase is already 3. In later
				// phases message 6 relabels the dialog that is already open.
				if (readPhase == 1) {
					readPhase = 3;
					handler.sendEmptyMessage(4);
				} else {
					readPhase = 3;
					handler.sendEmptyMessage(6);
				}
				// データ編集・保存
				if (deviceModel == 1) {
					// 歩数計
					entryOk = updateActivityRecords();

					// mediwalk対応
					resetWalkmeterPrefs();
				} else if (deviceModel == 3) {
					// 体温計(ET-C215S)
					entryOk = updateTempRecords();
				} else if (deviceModel == 2) {
					// 体温計(ET-W520-DZ)
					entryOk = updateTempRecords();
				} else if (deviceModel == 6) {
					// 血糖計
					entryOk = glucoseReader.saveRecords();
				}

				// スレッド終了
				handler.sendEmptyMessage(2);

			} catch (Exception e) {

				// エラー
				Log.i("MyDataEntryThread_err:", e.getMessage());

			}

		}

	}

	/**
	 * Called from the positive button of the device-changed dialog.
	 */
	private void startDataEntryThread() {
		log("entryData!!");

		try {

			DataEntryThread pt = new DataEntryThread();
			pt.start();

		} catch (Exception e) {

		}

	}

	/**
	 * Runs on the handler after saving. On success it stores the last device kind, serial and date
	 * and the ThermometerEtC215S and glucose resume points. It then hands the read data to
	 * NfcDataReceiveActivity through the static AppState.receivedData and closes this screen; on
	 * failure it shows ERROR_F. Because resume points are stored only here, after the save, a
	 * failed save starts from the same point on the next read.
	 */
	private void onEntryEnd() {
		log("entryEnd...");
		try {
			if (entryOk) {
				BaseActivity.setDoukiFlg(true);
				saveLastDeviceKind();
				saveLastSerialNo();
				saveLastDate();

				if (deviceModel == 3) {
					// 体温計(ET-C215S)
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("PrefETC215SSequence", etSequence);
					editor.putInt("PrefETC215STemp", etTemp);
					editor.putString("PrefETC215SDate", etDate);
					editor.commit();
					log("save ET_C215S_SEQUENCE:" + String.valueOf(etSequence));
					log("save ET_C215S_TEMP:" + String.valueOf(etTemp));
					log("save ET_C215S_DATE:" + etDate);
				}
				// msfNextSeqNo is set only when onDataRead parsed at least one record. The serial
				// is stored with it so that a different meter does not continue from it.
				if (deviceModel == 6 && msfNextSeqNo != -1) {
					// 次回読込Seqの保存
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("MSF_Next_SeqNo", msfNextSeqNo);
					editor.putString("MSF_SerialNo", serialNo);
					editor.commit();
				}

				// The PedometerData setters carry these values in fixed slots, for example
				// deviceModel in sequenceNumber and rangeStart in patientName. Any reader of
				// AppState.receivedData has to take each value from the same slot.
				PedometerData receivedData = new PedometerData();
				receivedData.setSequenceNumber(deviceModel);
				receivedData.setCount(deviceCategory);
				receivedData.setDeviceId(serialNo);
				receivedData.setSerialNumber(deviceName);
				receivedData.setDeviceName(statusText);
				receivedData.setStartTime(tagTimeMillis);
				receivedData.setEndTime(nowTimeMillis);
				receivedData.setPatientName(rangeStart);
				receivedData.setPatientId(rangeEnd);
				receivedData.setFirmwareVersion(rangeEndTime);
				receivedData.setRecordCount(changedCount);
				receivedData.setPageNumber(diffMinutes);
				receivedData.setConfig(pedomeConfig);
				receivedData.setDataList(pedoData);
				receivedData.setSummaries(pedoSummaries);
				receivedData.setEventList(tempData);
				receivedData.setGlucoseList(glucoseData);

				AppState.receivedData = receivedData;

				// ALLDATA_KBN is passed on so the result screen sees the same read mode.
				Intent intent = new Intent(this, NfcDataReceiveActivity.class);
				intent.putExtra("ALLDATA_KBN", allDataKbn);
				startActivity(intent);

				finish();

			} else {
				showErrorMessage(NfcErrorCodes.ERROR_F);
			}
		} catch (Exception e) {
			log("entryEnd err. " + e.getMessage());
		}
		return;
	}

	/**
	 * Runs when the user declines the device-changed dialog. Nothing is saved, and the stop
	 * message and status replace the progress dialog.
	 */
	private void onEntryStop() {
		log("entryStop!!");
		showErrorMessage(NfcErrorCodes.ERROR_D);
		removeDialog(15);
		updateStatus(getResources().getString(StringIds.nfc_status_stopped));
		return;
	}

	/**
	 * Returns 2 for the pedometer (deviceModel 1) and 0 for any other model. updateActivityRecords
	 * writes this value as the device id and compares it with stored rows to decide updates and
	 * deletes.
	 */
	private int getDeviceActivityType() {
		int ret = 0;
		if (deviceModel == 1) {
			ret = 2;
		}
		return ret;
	}

	/**
	 * Gives the same values as getDeviceActivityType; the result is written to each activity row's
	 * sub id.
	 */
	private int getDeviceActivityFlag() {
		int ret = 0;
		if (deviceModel == 1) {
			ret = 2;
		}
		return ret;
	}

	/**
	 * Falls back to the defaults when an extra is missing: getInt returns the default for an
	 * absent key, and the catch covers a null extras Bundle.
	 */
	private void readIntentExtras() {
		// 呼び出し元からのパラメータ取得
		try {
			attachMode = getIntent().getExtras().getInt("ATTACH_KBN",
					NfcErrorCodes.DEFAULT_ATTACH_KBN);
		} catch (Exception ex) {
			attachMode = NfcErrorCodes.DEFAULT_ATTACH_KBN;
		}
		try {
			allDataKbn = getIntent().getExtras().getInt("ALLDATA_KBN",
					NfcErrorCodes.DEFAULT_ALLDATA_KBN);
		} catch (Exception ex) {
			allDataKbn = NfcErrorCodes.DEFAULT_ALLDATA_KBN;
		}

		log("getIntentData menu_flg=" + String.valueOf(attachMode));
		log("getIntentData all_data_flg=" + String.valueOf(allDataKbn));
	}

	/**
	 * Kind of tag chosen by dispatchNfcTag, and the NfcF IDm as uppercase hex.
	 */
	private int tagKind;
	private String tagIdHex;

	/**
	 * Decides whether the tag in the intent belongs to this screen. IsoDep tags, and NfcF tags
	 * whose IDm starts with the fixed prefix below, go to the other NfcAttachActivity. The intent
	 * is parked in SessionState.pendingIntent, nfcAttachRequested is cleared so onCreate stops,
	 * and this activity finishes. An intent without a tag throws inside the try, and tagKind is
	 * set to 1.
	 */
	private void dispatchNfcTag(Intent intent) {
		try {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			for (String tech : tag.getTechList()) {
				if (tech.equals(IsoDep.class.getName())) {
					tagKind = 2;
					AppState.nfcAttachRequested = false;
					SessionState.pendingIntent = intent;
					Intent newIntent = new Intent(NfcAttachActivity.this,
							jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.NfcAttachActivity.class);
					startActivity(newIntent);
					finish();

				} else if (tech.equals(NfcF.class.getName())) {
					tagIdHex = null;
					byte[] idm;
					StringBuffer sb = new StringBuffer();
					idm = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
					if (idm != null) {
						for (int i = 0; i < idm.length; i++) {
							// Turns each byte into two uppercase hex digits: 0x0A gives "a",
							// padded to " a", then "0a" and finally "0A". The & 0xFF keeps
							// negative bytes positive, so (byte) 0xF1 gives "F1" rather than a
							// sign-extended value.
							sb.append(String.format("%2s",
									Integer.toHexString(idm[i] & 0xFF))
									.replace(' ', '0').toUpperCase());
						}

						tagIdHex = sb.toString();
					}
					try {
						// A null tagIdHex, or one shorter than 8 characters, throws here and is
						// caught below, which leaves the tag with this screen.
						if (tagIdHex.subSequence(0, 8).equals("02FE4170")) {
							// GT1840
							tagKind = 2;
							AppState.nfcAttachRequested = false;
							SessionState.pendingIntent = intent;
							Intent newIntent = new Intent(NfcAttachActivity.this,
									jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.NfcAttachActivity.class);
							startActivity(newIntent);
							finish();
						} else {
							// Activity1（Pedometer/Thermometer*/Glucose）
							tagKind = 1;
						}
					} catch (Exception e) {
						e.getMessage();
					}

				}
			}

			// ソニーNFC(Activity1)として扱う
			tagKind = 1;
		} catch (Exception e) {
			tagKind = 1;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		log("----------------");
		log("onCreate pid=" + String.valueOf(android.os.Process.myPid()));
		Log.i("NFC", "onCreate pid=" + String.valueOf(android.os.Process.myPid()));

		int sdkVer = Build.VERSION.SDK_INT;
		if (AppState.isBlockedEnvironment(this) || AppState.isRootedDevice(this)) {
			showFinishDialog();
		} else {
			// Activity1（Pedometer/Thermometer*/Glucose）
			dispatchNfcTag(getIntent());
			if (!AppState.nfcAttachRequested) {
				finish();
				return;
			}
			// レイアウト設定
			setContentView(LayoutIds.nfc_attach);

			// Intentからデータ取得
			readIntentExtras();

			// NFC処理
			try {
				// API level 31 and above use initLocalNfcManager, older levels initNfcManager. A
				// failure here or in initTagDetectors is reported by showNoNfcError and ends
				// onCreate.
				if (sdkVer >= 31) {
					initLocalNfcManager();
				} else {
					initNfcManager();
				}
				SessionState.log("Attach->onCreate()");

				// 検出オブジェクトの取得
				initTagDetectors();
			} catch (Exception ex) {
				showNoNfcError();
				return;
			}

			resumed = false;

			// Resume mode enables detection and resolves the intent at once; any other mode hands
			// the start to ResumeWaitThread, which waits for onResume.
			if (attachMode == NfcErrorCodes.ATTACH_KBN_RESUME) {
				detectReady = true;
				resolveIntent(getIntent());
			} else {
				// 少し待ってから処理を実行する
				ResumeWaitThread pt = new ResumeWaitThread();
				pt.start();
			}

			readAllData = false;
			RadioGroup gp = (RadioGroup) findViewById(ViewIds.read_mode_group);
			// Any checked button other than read_new_only selects reading all data, which
			// onDataRead uses only for the glucose meter.
			gp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton checked = (RadioButton) findViewById(checkedId);
					RadioButton newOnly = (RadioButton) findViewById(ViewIds.read_new_only);
					if (checked.getId() == newOnly.getId()) {
						readAllData = false;
					} else {
						readAllData = true;
					}
				}
			});

			Button minusButton = (Button) findViewById(ViewIds.seq_no_minus_button);
			// Decreases the stored next glucose sequence by one. With no stored value it writes
			// -1, which onDataRead treats as having no saved sequence. The button is hidden just
			// below.
			minusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int nowNo = prefs.getInt("MSF_Next_SeqNo", 0);

					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("MSF_Next_SeqNo", nowNo - 1);
					editor.commit();
				}
			});

			minusButton.setVisibility(View.GONE);

			CreateInit();

			return;
		}
	}

	/**
	 * Opens MediWalkInfoActivity; a failure to start it is ignored.
	 */
	public void BtnMediWalkInfo_Click(View view) {
		try {
			Intent intent = new Intent(this, MediWalkInfoActivity.class);
			startActivity(intent);
		} catch (Exception e) {

		}

		return;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppState.nfcAttachRequested = false;
		AppState.nfcBusy = false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		log("onNewIntent");
		super.onNewIntent(intent);
		SessionState.log("Attach->onNewIntent()");
		// 少し待ってから処理を実行する
		dispatchNfcTag(intent);
		initTagDetectors();
		setIntent(intent);
		ResumeWaitThread pt = new ResumeWaitThread();
		pt.start();

	}

	@Override
	public void onResume() {
		super.onResume();

		resumed = true;
		SessionState.log("Attach->onResume()");
		dispatchNfcTag(getIntent());
	}


	/**
	 * Compares this read's device model and serial with the last saved ones. With no saved device
	 * kind (0), nothing counts as changed; with a saved kind but no saved serial, only the kind is
	 * compared. Example: saved kind 1 with serial "A", read kind 1 with serial "B" gives true, and
	 * message 3 then asks before saving.
	 */
	private boolean isDeviceOrSerialChanged() {
		log("isCheckDeviceAndSerialNo");
		log("last_device:" + String.valueOf(getLastDeviceKind()) + ",now_device:" + String.valueOf(this.deviceModel));
		log("last_serialno:" + getLastSerialNo() + ",now_serialno:" + this.serialNo);

		if (getLastDeviceKind() != 0 && !getLastSerialNo().equals("")) {
			if (getLastDeviceKind() != this.deviceModel || !getLastSerialNo().equals(this.serialNo)) {
				return true;
			} else {
				return false;
			}
		} else if (getLastDeviceKind() != 0) {
			if (getLastDeviceKind() != this.deviceModel) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Asks whether to save data from a different device: the positive button starts
	 * DataEntryThread, and the negative button calls onEntryStop. The progress dialog stays open
	 * until message 2 or onEntryStop removes it.
	 */
	private void showDeviceChangedDialog() {
		log("showDialogCheckDeviceAndSerialNo");

		updateStatus(getResources().getString(StringIds.nfc_status_device_changed));

		dialogBuilder4 = new AlertDialog.Builder(this);
		dialogBuilder4.setTitle(getResources().getString(
				StringIds.nfc_device_changed_title));
		dialogBuilder4.setMessage(getResources().getString(
				StringIds.nfc_device_changed_message));
		dialogBuilder4.setPositiveButton(getResources().getString(
				StringIds.dialog_positive), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				startDataEntryThread();
			}
		});
		dialogBuilder4.setNegativeButton(getResources().getString(
				StringIds.dialog_negative), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				onEntryStop();
			}
		});
		dialogBuilder4.show();

		return;
	}

	/**
	 * The dialog is non-cancelable, so OK is its only way out, and OK finishes the activity.
	 */
	private void showFinishDialog() {

		dialogBuilder4 = new AlertDialog.Builder(this);
		dialogBuilder4.setCancelable(false);
		dialogBuilder4.setTitle(getResources().getString(
				StringIds.unsupported_env_title));
		dialogBuilder4.setMessage(getResources().getString(
				StringIds.unsupported_env_message));
		dialogBuilder4.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		});
		dialogBuilder4.show();

		return;
	}

	/**
	 * Maps an error code to a dialog title and body. A code other than A to F or H leaves both
	 * empty, so only the status line changes. OK on ERROR_H opens SettingMain with DISP_KBN 4; for
	 * other codes OK only closes the dialog.
	 */
	private void showErrorMessage(int code) {
		log("showErrMsg code=" + String.valueOf(code));

		String title = "";
		String body = "";
		if (code == NfcErrorCodes.ERROR_A) {
			title = getResources().getString(
					StringIds.nfc_error_title);
			body = getResources().getString(
					StringIds.nfc_error_a);
		} else if (code == NfcErrorCodes.ERROR_B) {
			title = getResources().getString(
					StringIds.nfc_error_title);
			body = getResources().getString(
					StringIds.nfc_error_b);
		} else if (code == NfcErrorCodes.ERROR_C) {
			title = getResources().getString(
					StringIds.nfc_error_title);
			body = getResources().getString(
					StringIds.nfc_error_c);
		} else if (code == NfcErrorCodes.ERROR_D) {
			title = getResources().getString(
					StringIds.nfc_stop_title);
			body = getResources().getString(
					StringIds.nfc_error_d);
		} else if (code == NfcErrorCodes.ERROR_E) {
			title = getResources().getString(
					StringIds.nfc_error_title);
			body = getResources().getString(
					StringIds.nfc_error_e);
		} else if (code == NfcErrorCodes.ERROR_F) {
			title = getResources().getString(
					StringIds.nfc_error_title);
			body = getResources().getString(
					StringIds.nfc_error_f);

		} else if (code == NfcErrorCodes.ERROR_H) {
			title = getResources().getString(
					StringIds.nfc_error_h_title);
			body = getResources().getString(
					StringIds.nfc_error_h);

		}

		updateStatus(getResources().getString(StringIds.nfc_status_error_shown));

		if (!title.equals("") && !body.equals("")) {
			dialogBuilder4 = new AlertDialog.Builder(this);
			dialogBuilder4.setTitle(title);
			dialogBuilder4.setMessage(body);
			dialogBuilder4.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (code == NfcErrorCodes.ERROR_H) {
						Intent intent = new Intent(NfcAttachActivity.this, SettingMain.class);
						intent.putExtra("DISP_KBN", 4);
						startActivity(intent);
					}
				}
			});
			dialogBuilder4.show();
		}

		return;
	}


	/**
	 * Writes pedometer data in two passes. A day summary is inserted when no stored row exists
	 * (dataKbn2 0), and updated when the stored device id, value or step differs; each one counts
	 * once in changedCount. Hour rows follow. At the first row of each date, that date's stored
	 * rows are deleted if they carry another device id. Any exception returns false, for example a
	 * null pedoSummaries or pedoData, but rows written before it remain.
	 */
	private boolean updateActivityRecords() {
		log("updateActivityData!!");

		try {

			changedCount = 0;
			boolean idInsFlg = false;
			boolean idUpdFlg = false;

			// 日付単位のデータ登録
			for (int i = 0; i < pedoSummaries.size(); i++) {

				idInsFlg = false;
				idUpdFlg = false;

				ActivityExtDayRecord savedSummary = new ActivityExtDayRecord();
				savedSummary.loadByDate(pedoSummaries.get(i).getDate());

				if (savedSummary.getDataKbn2() == 0) {
					idInsFlg = true;
				} else {

					if (savedSummary.getDeviceId2() != getDeviceActivityType() || savedSummary.getValue() != pedoSummaries.get(i).getValue() || savedSummary.getStep2() != pedoSummaries.get(i).getStep2()) {
						idUpdFlg = true;
					}

				}

				if (idInsFlg || idUpdFlg) {

					// 変更あり(Insert or Update)
					changedCount++;
					pedoSummaries.get(i).setDirty(true);
					pedoSummaries.get(i).setDeviceId(getDeviceActivityType());
					pedoSummaries.get(i).setSubId(getDeviceActivityFlag());
					pedoSummaries.get(i).setSourceDeviceName(0);
					pedoSummaries.get(i).setTimeKbn(0);
					pedoSummaries.get(i).setDalvarenSend(0);
					pedoSummaries.get(i).setDeleteFlg(0);
					pedoSummaries.get(i).setSourceName(AppState.currentTimestamp());

					if (idInsFlg) {
						if (!pedoSummaries.get(i).insertRecord(AppState.mainDb)) {
							log("Activity(day) date=" + pedoSummaries.get(i).getDate() + " insert err.");
						}
					} else if (idUpdFlg) {
						if (!pedoSummaries.get(i).updateRecord(AppState.mainDb)) {
							log("Activity(day) date=" + pedoSummaries.get(i).getDate() + " update err.");
						}
					}

				}

			}

			// 時間単位のデータ登録
			String actDate = "";
			// Relies on rows of one date being adjacent; actDate holds the previous row's date, so
			// the delete test runs only when the date changes.
			for (int i = 0; i < pedoData.size(); i++) {

				// 既存データの取得
				ActivityExtDb oldData = new ActivityExtDb();
				if (!oldData.loadFirstByDate(pedoData.get(i).getDate())) {
					log("Activity(time) GetOneData err.");
				}

				// 日付単位で初回のみ既存データ削除
				if (!actDate.equals(pedoData.get(i).getDate())) {

					if (oldData.getDeviceId2() != getDeviceActivityType()) {

						// 情報入力のデータは削除しない
						if (!oldData.deleteDate(AppState.mainDb, oldData.getDate())) {
							log("Activity(time) date=" + pedoData.get(i).getDate() + " delete err.");
						}

					}

				}

				ActivityExtDb savedHour = new ActivityExtDb();
				// Loaded after the possible delete, so rows just removed read as absent and are
				// inserted again.
				if (!savedHour.loadByDateTime(pedoData.get(i).getDate(), pedoData.get(i).getTime())) {
					log("Activity(time) GetData err.");
				}

				idInsFlg = false;
				idUpdFlg = false;

				if (savedHour.getDataKbn2() == 0) {
					idInsFlg = true;
				} else {

					if (savedHour.getValue() != pedoData.get(i).getValue() ||
							savedHour.getStep2() != pedoData.get(i).getStep2()) {
						idUpdFlg = true;
					}

				}

				if (idInsFlg || idUpdFlg) {

					// 変更あり(Insert or Update)
					pedoData.get(i).setDeviceId(getDeviceActivityType());
					pedoData.get(i).setSubId(getDeviceActivityFlag());
					pedoData.get(i).setSourceDeviceName(0);
					pedoData.get(i).setTimeKbn(0);
					pedoData.get(i).setDalvarenSend(0);
					pedoData.get(i).setDeleteFlg(0);
					pedoData.get(i).setSourceName(AppState.currentTimestamp());
					pedoData.get(i).setSourceName2("TERUMO");
					pedoData.get(i).setSourceDeviceName(deviceName);
					pedoData.get(i).setSourceDeviceSerial(serialNo);

					if (idInsFlg) {
						if (!pedoData.get(i).insertRecord(AppState.mainDb)) {
							log("Activity(time) date=" + pedoData.get(i).getDate() + ",time=" + pedoData.get(i).getTime() + " insert err.");
						}
					} else if (idUpdFlg) {
						if (!pedoData.get(i).updateRecord(AppState.mainDb)) {
							log("Activity(time) date=" + pedoData.get(i).getDate() + ",time=" + pedoData.get(i).getTime() + " update err.");
						}
					}

				}

				actDate = pedoData.get(i).getDate();

			}

			return true;

		} catch (Exception ex) {
			return false;
		}

	}


	/**
	 * Merges thermometer records minute by minute. If one stored record exists with a different
	 * temp string, it is updated in place through its record id; if none exists, the record is
	 * inserted; if several exist, they are marked deleted and the record is inserted again. For
	 * records flagged pendingDelete or needsSync, an event of kind 9 or 8 is added at the same
	 * minute unless one already exists. The flagged marker keeps each record to at most one count
	 * in changedCount.
	 */
	private boolean updateTempRecords() {
		log("updateTempData!!");

		try {

			boolean idInsFlg = false;
			boolean idUpdFlg = false;
			boolean delFlg = false;
			changedCount = 0;

			for (int i = 0; i < tempData.size(); i++) {

				// In this case every record overwrites rangeStart, so it ends as the last record's
				// date. In incremental mode a non-empty rangeStart from onDataRead is kept.
				if (allDataKbn == NfcErrorCodes.ALLDATA_KBN_N || rangeStart.equals("")) {
					rangeStart = AppState.formatDate(tempData.get(i).getYear(), tempData
							.get(i).getMonth(), tempData.get(i).getDay());
				}

				// 追加日時
				if (deviceModel == 3 && i == 0) {
					etSequence = tempData.get(i).getType();
					etTemp = tempData.get(i).getUnit();
					etDate = tempData.get(i).getLabel();
				}

				// 既存データの読込
				ArrayList<TempRecord> dd = new ArrayList<TempRecord>();

				tempData.get(i).loadByDateTime(dd, tempData.get(i).getYear(), tempData.get(i).getMonth(), tempData.get(i).getDay(), tempData.get(i).getHour(), tempData.get(i).getMinute(), true);

				idInsFlg = false;
				idUpdFlg = false;
				delFlg = false;

				if (dd.size() > 0) {
					// 既存データあり

					if (dd.size() > 1) {
						// 複数レコードはいったん削除してから登録（存在しないはずですが・・・）
						delFlg = true;
						idInsFlg = true;
					} else {
						// Temperatures are compared as strings, so "36.500" and "36.5" count as
						// different values.
						if (!dd.get(0).getTemp().equals(tempData.get(i).getTemp())) {
							// 既存データあり(変更有)
							idUpdFlg = true;
							tempData.get(i).setRecordId(
									dd.get(0).getRecordId());
						}
					}

				} else {
					// 既存データなし
					idInsFlg = true;
				}

				// 入力データの削除
				if (delFlg) {
					tempData.get(i).markDeletedAt(
							AppState.mainDb,
							tempData.get(i).getYear(),
							tempData.get(i).getMonth(),
							tempData.get(i).getDay(),
							tempData.get(i).getHour(),
							tempData.get(i).getMinute());
				}

				// 更新
				if (idInsFlg || idUpdFlg) {

					changedCount++;

					tempData.get(i).setFlagged(true);
					tempData.get(i).setStatus(0);
					tempData.get(i).setDeviceId(0);
					tempData.get(i).setLevel(0);
					tempData.get(i).setClearFlg(0);
					tempData.get(i).setSyncEntDatetime(AppState.currentTimestamp());
					tempData.get(i).setSourceName("TERUMO");
					tempData.get(i).setSourceDeviceName(deviceName);
					tempData.get(i).setSourceDeviceSerial(serialNo);

					if (idInsFlg) {
						// Only inserts get a new key timestamp; updates keep the stored one.
						tempData.get(i).setSyncKeyDatetime(AppState.currentTimestamp());
						tempData.get(i).insert(AppState.mainDb);
					} else if (idUpdFlg) {
						tempData.get(i).update(AppState.mainDb);
					}


				}

				// 日単位イベントの更新

				boolean idInsFlg8 = false;
				boolean idInsFlg9 = false;

				// Only ThermometerW520 records can set these flags. ThermometerEtC215S records are
				// built with both false and skip this block.
				if (tempData.get(i).getPendingDelete() || tempData.get(i).getNeedsSync()) {

					EventRecord eobj = new EventRecord();
					ArrayList<EventRecord> list = new ArrayList<EventRecord>();
					eobj.loadListByMinute(
							list,
							tempData.get(i).getYear(),
							tempData.get(i).getMonth(),
							tempData.get(i).getDay(),
							tempData.get(i).getHour(),
							tempData.get(i).getMinute(),
							true);

					boolean ev9 = false;
					boolean ev8 = false;

					// An existing event at the same minute prevents duplicates: a kind-9 event
					// blocks another 9, and a kind-8 event blocks another 8.
					if (list.size() > 0) {
						for (int a = 0; a < list.size(); a++) {
							if (list.get(a).getEventKbn() == 9) {
								ev9 = true;
							}
							if (list.get(a).getEventKbn() == 8) {
								ev8 = true;
							}
						}

						if (tempData.get(i).getPendingDelete() && !ev9) {
							idInsFlg9 = true;
						}
						if (tempData.get(i).getNeedsSync() && !ev8) {
							idInsFlg8 = true;
						}

					} else {

						if (tempData.get(i).getPendingDelete()) {
							idInsFlg9 = true;
						}
						if (tempData.get(i).getNeedsSync()) {
							idInsFlg8 = true;
						}
					}

					if (idInsFlg9 || idInsFlg8) {

						// A record that was unchanged but gains an event is still counted, once.
						if (!tempData.get(i).getFlagged()) {
							changedCount++;
							tempData.get(i).setFlagged(true);
						}

						// One EventRecord is reused for both kinds; the kind-8 block overwrites
						// the kind, memo, timestamps and memo flag before its own insert.
						EventRecord eve = new EventRecord();
						eve.setYear(tempData.get(i).getYear());
						eve.setMonth(tempData.get(i).getMonth());
						eve.setDay(tempData.get(i).getDay());
						eve.setHour(tempData.get(i).getHour());
						eve.setMinute(tempData.get(i).getMinute());
						eve.setClearFlg(0);
						eve.setLevel(0);
						eve.setDeleteFlg(0);
						eve.setStatus(0);

						if (idInsFlg9) {
							eve.setEventKbn(9);
							eve.setMemo(appContext
									.getResources()
									.getString(
											StringIds.temp_event_memo));
							eve.setSyncEntDatetime(AppState.currentTimestamp());
							eve.setSyncKeyDatetime(AppState.currentTimestamp());

							// PrefEventPDFDisplay 1, the default, turns the daily memo flag on for
							// every event. 0 defers to the per-kind key PrefEventPDFDisplayVal9,
							// where only 1 turns it on. Any other value keeps the default flag.
							// Example: display 0 with Val9 unset reads 2 and uses the default
							// flag.
							int selType = prefs.getInt("PrefEventPDFDisplay", 1);
							switch (selType) {
								case 1: // DailyMemoに表示
									eve.setDailyMemoFlg(EventRecord.dailyMemoFlgOn);
									break;
								case 0: // 個別ごとの設定反映
									int val = prefs.getInt("PrefEventPDFDisplayVal" + String.valueOf(9), 2);
									if (val == 1) {
										eve.setDailyMemoFlg(EventRecord.dailyMemoFlgOn);
									} else {
										eve.setDailyMemoFlg(EventRecord.defaultDailyMemoFlg);
									}
									break;
								default: // 表示しない
									eve.setDailyMemoFlg(EventRecord.defaultDailyMemoFlg);
									break;
							}
							eve.insertRecord(AppState.mainDb);

						}

						if (idInsFlg8) {
							eve.setEventKbn(8);
							eve.setMemo("");
							eve.setSyncEntDatetime(AppState.currentTimestamp());
							eve.setSyncKeyDatetime(AppState.currentTimestamp());

							// Follows the same rule as kind 9, read from the kind-8 key.
							int selType = prefs.getInt("PrefEventPDFDisplay", 1);
							switch (selType) {
								case 1: // DailyMemoに表示
									eve.setDailyMemoFlg(EventRecord.dailyMemoFlgOn);
									break;
								case 0: // 個別ごとの設定反映
									int val = prefs.getInt("PrefEventPDFDisplayVal" + String.valueOf(8), 2);
									if (val == 1) {
										eve.setDailyMemoFlg(EventRecord.dailyMemoFlgOn);
									} else {
										eve.setDailyMemoFlg(EventRecord.defaultDailyMemoFlg);
									}
									break;
								default: // 表示しない
									eve.setDailyMemoFlg(EventRecord.defaultDailyMemoFlg);
									break;
							}
							eve.insertRecord(AppState.mainDb);

						}

					}


				}

			}

			return true;

		} catch (Exception ex) {
			return false;
		}

	}


	@Override
	protected void onDataRead(NfcTag nfcTag) {
		log("dataReadExec!!");

		try {

			// ダイアログ表示
			handler.sendMessage(handler.obtainMessage(1, appContext.getResources().getString(StringIds.nfc_reading)));
			Thread.sleep(50);

			super.onDataRead(nfcTag);

			// Null becomes an empty string, so the equals checks below and later cannot throw.
			if (this.serialNo == null) {
				this.serialNo = "";
			}

			if (this.deviceName == null) {
				this.deviceName = "";
			}

			// ERROR_A:デバイス/シリアル判定
			if (this.serialNo.equals("") || this.deviceName.equals("")) {
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_A))));
				return;
			}

			// ERROR_B:取得対象以外
			if (BpMonitorEsH700D.class.isAssignableFrom(nfcTag.getClass())) {
				// 血圧計(H700-D)
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
				return;

			} else if (BloodPressureMonitor.class.isAssignableFrom(nfcTag.getClass())) {
				// その他の血圧計
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
				return;

			} else if (GlucoseMeterMsFr201.class.isAssignableFrom(nfcTag.getClass())) {
				// 血糖計(MS-FR201)

				int msfSeqNo = prefs.getInt("MSF_Next_SeqNo", -1);
				String msfSerialNo = prefs.getString("MSF_SerialNo", "");

				// Only the device names "FIT" and "FIT-S" are accepted for this meter class.
				if (!this.deviceName.equals("FIT") && !this.deviceName.equals("FIT-S")) {
					handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
					return;
				}

				// デバイス/シリアルチェック
				boolean msfSerialNoEquals = this.serialNo.equals(msfSerialNo);

				int msfSeqNoForReceiving = -1;
				ReceiveMode mode;
				// Chooses the starting sequence passed to parseGlucoseData. It is -2 when all data
				// is requested and -1 for newest data only, which applies when no sequence is
				// saved or the saved serial differs. Otherwise it is the saved sequence, so saved
				// sequence 42 with a matching serial passes 42.
				if (readAllData) {
					mode = ReceiveMode.MSFReceiveDataAll;
					msfSeqNoForReceiving = -2;
				} else if (msfSeqNo == -1) {
					mode = ReceiveMode.MSFReceiveDataNewestDataOnly;
					msfSeqNoForReceiving = msfSeqNo;
				} else {
					if (!msfSerialNoEquals) {
						mode = ReceiveMode.MSFReceiveDataNewestDataOnly;                        // 最新データのみを受信
					} else {
						mode = ReceiveMode.MSFReceiveDataDiff;                        // 前回受信分以降受信
						msfSeqNoForReceiving = msfSeqNo;
					}
				}

				switch (mode) {
					case MSFReceiveDataNewestDataOnly:
						break;
					case MSFReceiveDataDiff:
						break;
					case MSFReceiveDataAll:
						break;
					default:
						break;
				}

				glucoseReader.parseGlucoseData(nfcTag, msfSeqNoForReceiving);

				msfNextSeqNo = -1;
				if (glucoseReader.getRecords().size() > 0) {
					// The next sequence is kept here and committed in onEntryEnd only after the
					// records are saved. Example: if getFirstSequence() returns 41, the next
					// differential read starts from 42.
					msfNextSeqNo = glucoseReader.getFirstSequence() + 1;
				}

				this.glucoseData = glucoseReader.getRecords();
				// changedCount here is the number of parsed records, not the number of changed
				// database rows.
				this.changedCount = this.glucoseData.size();

				this.deviceModel = 6;
				this.deviceCategory = 4;
				this.statusText = appContext.getResources().getString(
						StringIds.nfc_device_glucose_meter);

				// Built as year/month/day without zero padding.
				this.rangeStart = glucoseReader.getMinDate().get(Calendar.YEAR) + "/" + (glucoseReader.getMinDate().get(Calendar.MONTH) + 1) + "/" + glucoseReader.getMinDate().get(Calendar.DATE);
				this.rangeEnd = glucoseReader.getMaxDate().get(Calendar.YEAR) + "/" + (glucoseReader.getMaxDate().get(Calendar.MONTH) + 1) + "/" + glucoseReader.getMaxDate().get(Calendar.DATE);

			} else if (GlucoseMeter.class.isAssignableFrom(nfcTag.getClass())) {
				// その他の血糖計
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
				return;

			} else if (PedometerMtKt02.class.isAssignableFrom(nfcTag.getClass())) {
				// 活動量計(MT-KT02-DZ)
				try {

					// deviceModel selects the save routine later (1 pedometer, 2 ThermometerW520,
					// 3 ThermometerEtC215S, 6 glucose) and is compared with the saved last device
					// kind.
					this.deviceModel = 1;
					this.deviceCategory = 1;
					this.statusText = appContext.getResources().getString(
							StringIds.nfc_device_mt_kt02);

					String activity = String.valueOf(NfcErrorCodes.CODE_I);
					String error = String.valueOf(NfcErrorCodes.CODE_J);

					PedometerMtKt02 mtKt02 = (PedometerMtKt02) nfcTag;

					pedomeConfig = mtKt02.getCurrentConfig();

					PedometerMtKt02Data[] stepData = (PedometerMtKt02Data[]) mtKt02.getStepData();

					Calendar sd = mtKt02.getClock();
					Calendar ed = (Calendar) sd.clone();

					// 時刻取得
					tagTimeMillis = sd.getTime().getTime();
					nowTimeMillis = Calendar.getInstance().getTime().getTime();

					// 対象日数
					int kt02Days = mtKt02.getDataDays();
					if (kt02Days != -1) {
						if (dataDays == 0 || dataDays > kt02Days) {
							dataDays = kt02Days;
						}
					}

					// 開始・終了日
					ed.add(Calendar.DATE, (dataDays - 1) * -1);

					rangeStart = AppState.formatDate(
							ed.get(Calendar.YEAR),
							ed.get(Calendar.MONTH) + 1,
							ed.get(Calendar.DATE));
					rangeEnd = AppState.formatDate(
							sd.get(Calendar.YEAR),
							sd.get(Calendar.MONTH) + 1,
							sd.get(Calendar.DATE));
					rangeEndTime = rangeEnd + " " + String.format("%02d:%02d", sd
							.get(Calendar.HOUR_OF_DAY), sd.get(Calendar.MINUTE));

					// lastDate is a base-class field; onEntryEnd calls saveLastDate only after a
					// successful save.
					lastDate = String.format("%04d%02d%02d",
							sd.get(Calendar.YEAR),
							sd.get(Calendar.MONTH) + 1,
							sd.get(Calendar.DATE));

					// Positive when the tag clock is ahead of the phone. Integer division
					// truncates toward zero: a tag 90 seconds behind gives -90000 ms, then -90
					// seconds, then -1 minute.
					diffMinutes = (int) ((tagTimeMillis - nowTimeMillis) / 1000 / 60);

					activity = String.valueOf(NfcErrorCodes.CODE_K) + " " + rangeEndTime + " ("
							+ String.valueOf(diffMinutes) + ")";
					error = String.valueOf(NfcErrorCodes.CODE_L) + " " + rangeStart + " - " + rangeEnd;

					// 日単位データ
					if (stepData != null) {
						pedoSummaries = new ArrayList<ActivityExtDayRecord>();
						for (int i = 0; i < stepData.length; i++) {
							ActivityExtDayRecord summary = new ActivityExtDayRecord();
							// Dates become yyyyMMdd strings, the key updateActivityRecords uses to
							// load stored rows.
							summary.setDate(String.valueOf(stepData[i].getDate().get(Calendar.YEAR)) + String.format("%02d", (stepData[i].getDate().get(Calendar.MONTH) + 1)) + String.format("%02d", stepData[i].getDate().get(Calendar.DATE)));
							summary.setStep(stepData[i].getStep());
							// Calories arrive in thousandths and are rebuilt as a decimal string
							// before parsing: 123456 formats as "  123.456" and parses to 123.456.
							// The format expects a non-negative value.
							summary.setValue(Double.parseDouble(String.format("%5d.%03d", stepData[i].getTotalCalorie() / 1000, stepData[i].getTotalCalorie() % 1000)));
							summary.setDirty(false);
							pedoSummaries.add(summary);
						}
					}

					// 時間単位データ
					PedometerMtKt02Data[] hourlyData = mtKt02.getHourlyData();
					if (hourlyData != null) {
						pedoData = new ArrayList<ActivityExtDb>();
						for (int i = 0; i < hourlyData.length; i++) {

							ActivityExtDb hourRecord = new ActivityExtDb();

							hourRecord.setDate(String.valueOf(
									hourlyData[i].getDate().get(Calendar.YEAR)) + String.format("%02d",
									(hourlyData[i].getDate().get(Calendar.MONTH) + 1)) +
									String.format("%02d",
											hourlyData[i].getDate().get(Calendar.DATE)));

							// Time is HHmm; together with the date it keys each hour row in
							// loadByDateTime.
							hourRecord.setTime(String.format("%02d",
									hourlyData[i].getDate().get(Calendar.HOUR_OF_DAY)) +
									String.format("%02d",
											hourlyData[i].getDate()
													.get(Calendar.MINUTE)));
							hourRecord.setStep(hourlyData[i].getStep());
							hourRecord.setValue(Double.parseDouble(String.format("%5d.%03d",
									hourlyData[i].getCalorie() / 1000, hourlyData[i]
											.getCalorie() % 1000)));

							pedoData.add(hourRecord);
						}
					}

				} catch (Exception e) {
					log("MtKt02 err. " + e.getMessage());
					handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_E))));
					return;
				}

			} else if (Pedometer.class.isAssignableFrom(nfcTag.getClass())) {
				// その他の活動量計
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
				return;

			} else if (PulseOximeterZsNs05.class.isAssignableFrom(nfcTag.getClass())) {
				// パルスオキシ(ZS-NS05)
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
				return;

			} else if (PulseOximeter.class.isAssignableFrom(nfcTag.getClass())) {
				// その他のパルスオキシ
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
				return;

			} else if (ThermometerEtC215S.class.isAssignableFrom(nfcTag.getClass())) {
				// 体温計(ET-C215S)
				try {

					this.deviceModel = 3;
					this.deviceCategory = 2;
					this.statusText = appContext.getResources().getString(
							StringIds.nfc_device_et_c215s);

					ThermometerEtC215S model = (ThermometerEtC215S) nfcTag;

					ThermometerData[] readData;

					// 時刻取得
					Calendar sd = model.getClock();
					// A tag without a clock uses the phone's time, which makes diffMinutes 0.
					if (sd == null) {
						sd = Calendar.getInstance();
					}

					tagTimeMillis = sd.getTime().getTime();
					nowTimeMillis = Calendar.getInstance().getTime().getTime();

					// 開始・終了日
					rangeStart = AppState.formatDate(
							sd.get(Calendar.YEAR),
							sd.get(Calendar.MONTH) + 1,
							sd.get(Calendar.DATE));
					rangeEnd = AppState.formatDate(
							sd.get(Calendar.YEAR),
							sd.get(Calendar.MONTH) + 1,
							sd.get(Calendar.DATE));
					rangeEndTime = rangeEnd + " " + String.format("%02d:%02d", sd
							.get(Calendar.HOUR_OF_DAY), sd.get(Calendar.MINUTE));

					diffMinutes = (int) ((tagTimeMillis - nowTimeMillis) / 1000 / 60);

					lastDate = String.format("%04d%02d%02d",
							sd.get(Calendar.YEAR),
							sd.get(Calendar.MONTH) + 1,
							sd.get(Calendar.DATE));

					// 体温データ
					if (allDataKbn == NfcErrorCodes.DEFAULT_ALLDATA_KBN) {
						int prevSeq = 0;
						int prevTmp = 0;
						Date prevDt = null;

						prevSeq = prefs.getInt("PrefETC215SSequence", 0);
						prevTmp = prefs.getInt("PrefETC215STemp", 0);

						prevDt = AppState.parseDateWithFormat(prefs.getString(
								"PrefETC215SDate", ""), "yyyyMMddHHmmss");

						Calendar baseDt = Calendar.getInstance();
						// Without a parsable saved date baseDt stays at the current time, but the
						// resume call below also requires prevDt.
						if (prevDt != null) {
							baseDt.setTime(prevDt);
						}

						// 前回設定用情報有
						if (prevSeq > 0 && prevTmp > 0 & prevDt != null) {
							readData = model.readThermometerData(
									false, prevSeq, prevTmp, baseDt, true, false, null);
						} else {
							readData = model.readThermometerData(false, false, 0, 0, null, true, false, false, null);
						}
					} else {
						readData = model.getThermometerData();
					}

					ThermometerEtC215SData[] tmpData = (ThermometerEtC215SData[]) readData;

					this.tempData = new ArrayList<TempRecord>();
					if (tmpData != null) {
						for (int i = 0; i < tmpData.length; i++) {
							TempRecord tempRecord = new TempRecord();
							tempRecord.setYear(tmpData[i].getDate().get(Calendar.YEAR));
							tempRecord.setMonth(tmpData[i].getDate().get(Calendar.MONTH) + 1);
							tempRecord.setDay(tmpData[i].getDate().get(Calendar.DATE));
							tempRecord.setHour(tmpData[i].getDate().get(Calendar.HOUR_OF_DAY));
							tempRecord.setMinute(tmpData[i].getDate().get(Calendar.MINUTE));
							tempRecord.setFlagged(false);
							tempRecord.setPendingDelete(false);
							tempRecord.setNeedsSync(false);
							tempRecord.setType(tmpData[i].getSequenceNum()); // シーケンス番号、体温、日時ラベルを設定しておく
							tempRecord.setUnit(tmpData[i].getTemperature());

							tempRecord.setLabel(
									String.valueOf(tmpData[i].getDate().get(Calendar.YEAR))
											+ String.format("%02d", (tmpData[i].getDate()
											.get(Calendar.MONTH) + 1))
											+ String.format("%02d", tmpData[i].getDate()
											.get(Calendar.DATE))
											+ String.format("%02d", tmpData[i].getDate()
											.get(Calendar.HOUR_OF_DAY))
											+ String.format("%02d", tmpData[i].getDate()
											.get(Calendar.MINUTE))
											+ String.format("%02d", tmpData[i].getDate()
											.get(Calendar.SECOND)));

							// Temperatures arrive in thousandths of a degree: 36500 formats as
							// "36.500". A nonzero unit means Fahrenheit, which is converted to
							// Celsius and rounded to three places: 98600 gives (98.6 - 32) * 5/9 =
							// 37.000.
							int tsc = tmpData[i].getUnit();
							String tmpWk;
							tmpWk = String.format("%2d.%03d", tmpData[i].getTemperature() / 1000,
									tmpData[i].getTemperature() % 1000);

							if (tsc == 0) { // 摂氏
								tempRecord.setTemp(tmpWk);
							} else { // 華氏
								double wk = (Double.parseDouble(tmpWk) - 32)
										* (5.0 / 9.0);
								tempRecord.setTemp(String.valueOf(new BigDecimal(wk)
										.setScale(3, BigDecimal.ROUND_HALF_UP)));
							}
							tempData.add(tempRecord);
						}
					}

				} catch (Exception e) {
					log("ETC215S err. " + e.getMessage());
					handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_E))));
					return;
				}

			} else if (ThermometerW520.class.isAssignableFrom(nfcTag.getClass())) {
				// 体温計(ET-W520-DZ)
				try {
					this.deviceModel = 2;
					this.deviceCategory = 2;
					this.statusText = appContext.getResources().getString(
							StringIds.nfc_device_et_w520);

					ThermometerW520 model = (ThermometerW520) nfcTag;

					// 時刻取得
					Calendar sd = model.getClock();
					if (sd == null) {
						sd = Calendar.getInstance();
					}
					tagTimeMillis = sd.getTime().getTime();
					nowTimeMillis = Calendar.getInstance().getTime().getTime();

					// 開始・終了日
					if (this.thermoLastDate == null) {
						this.thermoLastDate = "";
					}

					// An incremental read with a saved date starts the range at thermoLastDate
					// from initTagDetectors; otherwise the range starts at the tag's date.
					rangeStart = this.thermoLastDate.equals("") ? AppState.formatDate(
							sd.get(Calendar.YEAR),
							sd.get(Calendar.MONTH) + 1,
							sd.get(Calendar.DATE)) : this.thermoLastDate;
					rangeEnd = AppState.formatDate(
							sd.get(Calendar.YEAR),
							sd.get(Calendar.MONTH) + 1,
							sd.get(Calendar.DATE));
					rangeEndTime = rangeEnd + " " + String.format("%02d:%02d", sd
							.get(Calendar.HOUR_OF_DAY), sd.get(Calendar.MINUTE));

					diffMinutes = (int) ((tagTimeMillis - nowTimeMillis) / 1000 / 60);

					lastDate = String.format("%04d%02d%02d",
							sd.get(Calendar.YEAR),
							sd.get(Calendar.MONTH) + 1,
							sd.get(Calendar.DATE));

					// 体温データ
					ThermometerData[] tmpData;
					{
						tmpData = model.getThermometerData();

						this.tempData = new ArrayList<TempRecord>();
						if (tmpData != null) {
							for (int i = 0; i < tmpData.length; i++) {
								TempRecord tempRecord = new TempRecord();
								tempRecord.setYear(tmpData[i].getDate().get(Calendar.YEAR));
								tempRecord.setMonth(tmpData[i].getDate().get(Calendar.MONTH) + 1);
								tempRecord.setDay(tmpData[i].getDate().get(Calendar.DATE));
								tempRecord.setHour(tmpData[i].getDate().get(Calendar.HOUR_OF_DAY));
								tempRecord.setMinute(tmpData[i].getDate().get(Calendar.MINUTE));
								tempRecord.setFlagged(false);

								int tsc = tmpData[i].getUnit();
								String tmpWk;
								tmpWk = String.format("%2d.%03d", tmpData[i].getTemperature() / 1000,
										tmpData[i].getTemperature() % 1000);

								if (tsc == 0) { // 摂氏
									tempRecord.setTemp(tmpWk);
								} else { // 華氏
									double wk = (Double.parseDouble(tmpWk) - 32)
											* (5.0 / 9.0);
									tempRecord.setTemp(String.valueOf(new BigDecimal(wk)
											.setScale(3, BigDecimal.ROUND_HALF_UP)));
								}

								// Two bits of the record flags set the markers that
								// updateTempRecords turns into events: 0x00020000 sets
								// pendingDelete and 0x00010000 sets needsSync, so flags 0x00030000
								// set both.
								int fl = tmpData[i].getFlags();
								if ((fl & 0x00020000) == 0x00020000) {
									tempRecord.setPendingDelete(true);
								} else {
									tempRecord.setPendingDelete(false);
								}
								if ((fl & 0x00010000) == 0x00010000) {
									tempRecord.setNeedsSync(true);
								} else {
									tempRecord.setNeedsSync(false);
								}

								tempData.add(tempRecord);
							}
						}
					}

				} catch (Exception e) {
					log("ETW520DZ err. " + e.getMessage());
					handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_E))));
					return;
				}

			} else if (Thermometer.class.isAssignableFrom(nfcTag.getClass())) {
				// その他の体温計
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
				return;

			} else if (WScaleWtB100Dz.class.isAssignableFrom(nfcTag.getClass())) {
				// 体重体組成計(WT-B100-DZ)
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
				return;

			} else if (WeighingScale.class.isAssignableFrom(nfcTag.getClass())) {
				// その他の体重体組成計
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
				return;

			} else if (NdefTag.class.isAssignableFrom(nfcTag.getClass())) {
				// NDEF
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
				return;

			} else if (NfcDynamicTag.class.isAssignableFrom(nfcTag.getClass())) {
				// Dynamic Tag
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_B))));
				return;

			} else {
				// その他
				handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf(NfcErrorCodes.ERROR_B)));
				return;

			}

			// デバイスとシリアルの変更判定
			if (isDeviceOrSerialChanged()) {
				handler.sendEmptyMessage(3);
			} else {

				// ダイアログ表示
				handler.sendMessage(handler.obtainMessage(1, appContext.getResources().getString(StringIds.nfc_saving)));
				Thread.sleep(50);
				// Follows the same dialog rule as DataEntryThread: phase 1 opens the dialog with
				// the saving text, and later phases relabel the open one.
				if (readPhase == 1) {
					readPhase = 3;
					handler.sendEmptyMessage(4);
					Thread.sleep(50);
				} else {
					readPhase = 3;
					handler.sendEmptyMessage(6);
				}
				// データ編集・保存
				if (deviceModel == 1) {
					// 歩数計
					entryOk = updateActivityRecords();
					// mediwalk対応
					resetWalkmeterPrefs();
				} else if (deviceModel == 3) {
					// 体温計(ET-C215S)
					entryOk = updateTempRecords();
				} else if (deviceModel == 2) {
					// 体温計(ET-W520-DZ)
					entryOk = updateTempRecords();
				} else if (deviceModel == 6) {
					// 血糖計
					entryOk = glucoseReader.saveRecords();
				}

				log("entry_ret:" + String.valueOf(entryOk));
				// 終了
				handler.sendEmptyMessage(2);

			}

		} catch (Exception e) {
			// Any exception that reaches this catch becomes ERROR_E, including one thrown while
			// saving; message 2 is then not sent.
			log("dataRead err. " + e.getMessage());
			handler.sendMessage(handler.obtainMessage(-1, Integer.valueOf((NfcErrorCodes.ERROR_E))));
		}

	}

	/**
	 * Switches the activity preferences after a pedometer save. It clears the collaboration flags
	 * in IxdadexTable. If PrefActivitySettingType was not yet 1, it sets it and starts one
	 * background thread, chosen from the app variant and the previous display keys. The display
	 * keys are read before the block below sets them, and nothing is committed until the end, so
	 * the checks see the stored values.
	 */
	private void resetWalkmeterPrefs() {
		try {
			Log.i("SettingMediwalk", "-----------------");
			IxdadexTable.clearCollaboFlags(AppState.mainDb);

			Thread t = null;

			// Reloads the default preferences into the inherited prefs field, which later code in
			// this activity then uses.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();

			if (prefs.getInt("PrefActivitySettingType", 0) != 1) {

				editor.putInt("PrefActivitySettingType", 1);

				if (AppVariantChecker.isOfficialPackage(appContext) && prefs.getInt(
						"PrefActivityWalkmeterTanitaDisp", 0) == 1) {
					t = new Thread(new IxdadexSync.PrefSyncThread(
							"PrefActivityWalkmeterTanitaDisp"));
					t.start();

				} else if ((AppVariantChecker.isOfficialPackage(appContext) ||
						FeatureFlags.isDeviceSupported(appContext))
						&& prefs.getInt("PrefActivityWalkmeterAanddDisp", 0) == 1) {
					t = new Thread(new IxdadexSync.PrefSyncThread(
							"PrefActivityWalkmeterAanddDisp"));
					t.start();

				} else {

					// どれにも該当しないときは表示オフ
					t = new Thread(
							new IxdadexSync.ActivityOffThread());
					t.start();

				}


			}

			// Every walkmeter display key is set to 0 except the one set to 1 at the end of the
			// list; PrefActivityDisp becomes 1 and PrefActivityDisp2 becomes 0, all in one commit.
			editor.putInt("PrefActivityWalkmeterWalkwidgetDisp", 0);
			editor.putInt("PrefActivityWalkmeterFitbitDisp", 0);
			editor.putInt("PrefActivityWalkmeterGooglefitDisp", 0);
			editor.putInt("PrefActivityWalkmeterIXDADEXConnectDisp", 0);
			editor.putInt("PrefActivityWalkmeterJawboneDisp", 0);
			editor.putInt("PrefActivityWalkmeterI6HRCDisp", 0);
			editor.putInt("PrefActivityWalkmeterTanitaDisp", 0);
			editor.putInt("PrefActivityWalkmeterMediwalkDisp", 1);
			editor.putInt("PrefActivityDisp", 1);
			editor.putInt("PrefActivityDisp2", 0);
			editor.commit();
		} catch (Exception e) {
			e.getMessage();
			Log.i("SettingMediwalk_err:", e.getMessage());
		}
	}

	/**
	 * Labels the three glucose read modes; onDataRead picks one and, in the same branch, sets the
	 * starting sequence passed to parseGlucoseData.
	 */
	enum ReceiveMode {
		MSFReceiveDataNewestDataOnly, 	// 最新データのみ
		MSFReceiveDataDiff, 			// 前回受信分以降
		MSFReceiveDataAll 				// 全て
	}

}
