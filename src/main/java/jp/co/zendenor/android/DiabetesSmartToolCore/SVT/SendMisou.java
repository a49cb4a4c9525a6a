/*
 * Counts locally stored health records that have not been uploaded yet and shows one count per
 * category. On confirmation it uploads them over Wi-Fi through UploadDataEncoder. onCreate and
 * CreateInit fill the list fields through the load and count helpers, and they enable the send
 * button only when the summed total is above zero. Button_Click asks for confirmation, then
 * startSending shows a 19-step progress dialog and runs run() on a new thread. run() sends a start
 * notice, then each category in a fixed order, then an end notice. It stops at the first failure
 * through the shared success flag, marks each uploaded category in AppState.mainDb, and reports
 * text to the UI thread through handler messages 0, 1 and 2, which read the shared fields log,
 * progressMessage, success and errorMessage.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SVT;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.db.BasalInfo;
import app.db.BasalRecord2;
import app.db.BasalTempRecord;
import app.db.BloodPressureRecord;
import app.db.BolusRecord;
import app.db.EventRecord;
import app.db.EyeCheckRecord;
import app.db.Hba1cRecord;
import app.db.InsulinRecord;
import app.db.MealRecord;
import app.db.PompStopRecord;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import app.db.SvtLogEntry;
import app.db.TwoDaysEntry;
import app.db.VibrateRecord;
import app.db.WeightRecord;

import app.upload.UploadDataEncoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

import app.sync.WalkDbManager;
import app.sync.WalkRecord;

/**
 * Implements Runnable so that startSending can hand this activity to a Thread. The lists that
 * CreateInit fills are the same objects that run() later encodes and uploads, so each field below
 * is shared between the UI thread and the worker.
 */
public class SendMisou extends BaseActivity4 implements Runnable {
	// メンバ変数
	private static SharedPreferences preferences = null;

	/**
	 * Enabled by CreateInit only when the total is above zero and disabled as soon as the user
	 * confirms. ShowDialogDataSendEnd re-enables it only after a failed send. Button_Click
	 * identifies the click by comparing the view against this reference.
	 */
	private Button sendButton;

	// データ送信進捗ダイアログ
	private ProgressDialog progressDialog = null;
	/**
	 * Step counter advanced by nextProgress and zeroed by resetCount at the start of run(); its
	 * value is what progressDialog.setProgress receives.
	 */
	private int progressCount;
	/**
	 * A fully successful run calls nextProgress 19 times: 1 for the start notice, 1 for each of
	 * the thirteen categories from glucose through 2Days, 4 for the basal group (taken even when
	 * it is empty) and 1 for the end notice. That is 1 + 13 + 4 + 1 = 19, so the bar ends exactly
	 * at this maximum.
	 */
	private int progressMax = 19;

	/**
	 * Created by startSending with this activity as its Runnable, so run() executes off the UI
	 * thread.
	 */
	private Thread worker;
	/**
	 * Assigned in isWifiEnabled and read by readWifiInfo, so readWifiInfo only works after
	 * isWifiEnabled has run at least once.
	 */
	private WifiManager wifiManager;

	// 送信するデータ
	private int total;
	/**
	 * Sum of the basal, temporary basal, bolus and pump stop list sizes, computed in CreateInit.
	 * run() uses it to decide whether the whole basal group is sent, and logs it as that group's
	 * count once all four parts succeed.
	 */
	private int basalCount;

	/**
	 * Each list below is filled in CreateInit by its load helper and read by the matching send
	 * method in run(). Every send method encodes its whole list in one upload, except meal data,
	 * which goes out in batches of five.
	 */
	private ArrayList<SmbgRecord> gluList = new ArrayList<SmbgRecord>(); // 血糖値
	/**
	 * Filled by countMealData in CreateInit and again by loadMealData just before the meal upload
	 * in run(), so the meal upload uses the rows read at send time.
	 */
	private ArrayList<MealRecord> mealList = new ArrayList<MealRecord>(); // 食事情報
	private ArrayList<InsulinRecord> insulinList = new ArrayList<InsulinRecord>(); // インスリン
	private ArrayList<EventRecord> eventList = new ArrayList<EventRecord>(); // イベント
	private ArrayList<BloodPressureRecord> bloodList = new ArrayList<BloodPressureRecord>(); // 血圧
	private ArrayList<WeightRecord> weightList = new ArrayList<WeightRecord>(); // 体重
	/**
	 * 万歩計情報
	 */
	private ArrayList<WalkRecord> walkDataList = new ArrayList<WalkRecord>();
	/**
	 * 万歩計情報2
	 */
	private ArrayList<WalkRecord> walkDataList2 = new ArrayList<WalkRecord>();

	private ArrayList<EyeCheckRecord> eyeCheckList = new ArrayList<EyeCheckRecord>(); // 目チェック
	private ArrayList<VibrateRecord> footVibList = new ArrayList<VibrateRecord>(); // 足チェック
	private ArrayList<SmbgMemo> memoList = new ArrayList<SmbgMemo>(); // メモ
	private ArrayList<Hba1cRecord> hbA1cList = new ArrayList<Hba1cRecord>(); // HbA1c
	/**
	 * After a successful upload, run() uses each entry's record id to update that single row,
	 * unlike the other categories, which are updated with one static call.
	 */
	private ArrayList<TwoDaysEntry> twoDaysList = new ArrayList<TwoDaysEntry>(); // 2days

	// 基礎ベースデータ
	private ArrayList<BasalRecord2> basalList = new ArrayList<BasalRecord2>(); // 基礎インスリン
	/**
	 * Holds the BasalInfo rows that loadBasalData matched to basalList through their sync key
	 * datetimes; sendBasalData encodes it together with basalList in one payload.
	 */
	private ArrayList<BasalInfo> basalSetList = new ArrayList<BasalInfo>(); // 設定情報
	private ArrayList<BasalTempRecord> basalTmpList = new ArrayList<BasalTempRecord>(); // 仮基礎インスリン
	private ArrayList<BolusRecord> bolusList = new ArrayList<BolusRecord>(); // ボーラス
	/**
	 * Last part of the basal group; its size is added into basalCount.
	 */
	private ArrayList<PompStopRecord> pompStopList = new ArrayList<PompStopRecord>(); // 停止・再開

	// 送信結果
	private boolean success;
	/**
	 * Timestamp in yyyyMMddHHmmss format, taken at the start of run(). It is also stored as
	 * UploadDataEncoder.dlId, so every upload in one run carries the same value.
	 */
	private String sendTime;
	/**
	 * Set by run() at the first failing step and cleared to empty when every step succeeds.
	 * ShowDialogDataSendEnd appends it to the log and shows it in the error dialog.
	 */
	private String errorMessage;
	/**
	 * Written by the worker just before it posts message 1. The handler reads the field only when
	 * it handles the message, so it shows whatever text is current at that moment.
	 */
	private String progressMessage;
	/**
	 * Recreated at the start of each run(). The worker appends to it and posts message 2, and
	 * showLog then copies the whole text into the log view.
	 */
	private StringBuffer log;

	/** イベントハンドラ */
	private Handler handler = new Handler() {
		// Handler() with no arguments binds to the looper of the thread that creates it. This
		// field is initialised when the activity is constructed on the main thread, so the cases
		// below run there even when the worker posts them.
		@Override
		public void handleMessage(Message msgst) {
			// Message 0 means the send has finished and the result dialog is shown; run() posts it
			// as its last step, after dismissing the progress dialog. Message 1 updates the
			// progress text and message 2 refreshes the log view.
			switch (msgst.what) {
			case 0:
				ShowDialogDataSendEnd();
				break;
			case 1:
				progressDialog.setMessage(progressMessage);
				break;
			case 2:
				showLog();
				break;
			}

		}
	};
	
	/**
	 * Adds 10 to DALVAREN_SEND on T_WALK_DATA2 rows still at 0 or 1, so 0 becomes 10 and 1 becomes
	 * 11. Rows already at 10 or above fall outside the WHERE clause, so a repeated call adds
	 * nothing more. run() calls this after the 万歩計2 upload succeeds.
	 */
	private void markWalkData2Sent(SQLiteDatabase db) {
		WalkDbManager mgr = new WalkDbManager(this);

        StringBuffer sb = new StringBuffer();

        // Each fragment carries its own leading or trailing spaces, which keep the SQL words apart
        // once the fragments are joined; the first append adds nothing.
        sb.append(""                                                                                                                                                       );
        sb.append("UPDATE T_WALK_DATA2 "                                                                                                                                                                                   );
        sb.append("   SET DALVAREN_SEND = DALVAREN_SEND + 10 "                                                                                   );

        sb.append(" WHERE (DALVAREN_SEND = 0 "                                                    );
        sb.append("   OR   DALVAREN_SEND = 1) "                                                    );

        // Any exception from execRaw is caught and dropped, so run() carries on and still logs the
        // walk 2 category as sent.
        try {
			mgr.execRaw(sb.toString());
        } catch (Exception e) {
        }
	}



	// Wifi使用可否のチェック
	private boolean isWifiEnabled() {
		// Re-fetched on every call, which gives readWifiInfo a current manager each time run()
		// checks the connection.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// WIFI_STATE_ENABLED means the radio is on. Being connected to a
		// network is checked separately in run() through the SSID.
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			return (true);
		}
		return (false);
	}

	// 送信進捗情報クリア
	private void resetCount() {
		// Called once at the start of run(), before any nextProgress call, so the first step sets
		// the bar to 1.
		progressCount = 0;
	}

	// WIFI接続情報の取得
	private void readWifiInfo(String[] res) {
		// Fills res[0] through res[4] with the SSID, dotted IP, derived host, MAC address and
		// signal text, so res needs at least five slots, as run()'s wifiInfo has. It depends on
		// wifiManager having been set by isWifiEnabled.
		WifiInfo info = wifiManager.getConnectionInfo();

		// A null SSID is stored as an empty string; run() treats an empty SSID as not connected.
		if (info.getSSID() == null) {
			res[0] = "";
		} else {
			res[0] = String.format("%s", info.getSSID());
		}

		// The code treats the lowest byte of the packed int as the first octet. Shifting by 0, 8,
		// 16 and 24 and masking with 0xFF therefore yields the octets in order.
		int ip = info.getIpAddress();

		int ip0 = (ip >> 0) & 0xFF;
		int ip1 = (ip >> 8) & 0xFF;
		int ip2 = (ip >> 16) & 0xFF;
		int ip3 = (ip >> 24) & 0xFF;
		// %02d pads octets below 10 to two digits, so an octet of 5 prints as 05. run() logs and
		// uses res[2] rather than this string.
		res[1] = String.format("%02d.%02d.%02d.%02d", new Object[] { ip0, ip1, ip2, ip3 });

		// Keeps the first three octets and puts 1 in the last place. run() takes this as
		// UploadDataEncoder.serverHost when the svt_pref1_edt_user_ip preference is empty.
		res[2] = String.format("%d.%d.%d.1", new Object[] { ip0, ip1, ip2 });

		res[3] = String.format("%s", info.getMacAddress());

		int rssi = info.getRssi();
		// calculateSignalLevel with 5 levels returns a value from 0 to 4, which is why the text
		// shows the level out of 4.
		int lvl = WifiManager.calculateSignalLevel(rssi, 5);
		res[4] = String.format("rssi=%d,lvl=%d/4", new Object[] { rssi, lvl });
	}

	// 送信データ準備：基礎ベースデータ
	private void loadBasalData() throws Exception {
		// ret is overwritten by loadUnsentRecords. When basalList is empty, the BasalInfo lookup
		// is skipped and ret keeps that first true result, so having no basal records is not an
		// error.
		boolean ret = false;
		try {
			BasalRecord2 basal = new BasalRecord2();
			ret = basal.loadUnsentRecords(basalList);
			if (ret == false) {
				// A false return from any load helper becomes a plain exception. CreateInit
				// catches it and disables sending.
				throw (new Exception());
			}

			if (basalList.size() > 0) {
				BasalInfo info = new BasalInfo();

				// Collects one sync key datetime per basal record, in list order; loadBySyncKeys
				// uses them to fill basalSetList with the matching settings rows.
				String[] lists = new String[basalList.size()];
				for (int i = 0; i < basalList.size(); i++) {
					lists[i] = basalList.get(i).getSyncKeyDatetime();
				}

				ret = info.loadBySyncKeys(basalSetList, lists);
			}

			if (ret == false) {
				throw (new Exception());
			}
		} finally {

		}
	}

	// 送信データ準備：仮基礎ベースデータ
	private void loadBasalTmpData() throws Exception {
		boolean ret = false;

		try {

			BasalTempRecord basal = new BasalTempRecord();
			// Same pattern as the basal load: BasalTempRecord.loadNotSent fills basalTmpList, and
			// a false return throws.
			ret = basal.loadNotSent(basalTmpList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信データ準備：血圧情報
	private void loadBloodData() throws Exception {
		boolean ret = false;

		try {
			BloodPressureRecord blood = new BloodPressureRecord();
			// BloodPressureRecord.loadUnsent fills bloodList; a false return throws and ends
			// CreateInit's loading.
			ret = blood.loadUnsent(bloodList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信データ準備：ボーラス
	private void loadBolusData() throws Exception {
		boolean ret = false;

		try {
			BolusRecord bolus = new BolusRecord();
			// BolusRecord.queryUnsent fills bolusList, which run() uploads inside the basal group.
			ret = bolus.queryUnsent(bolusList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信データ準備：2Days
	private void loadTwoDaysData() throws Exception {
		boolean ret = false;

		try {
			TwoDaysEntry twoDays = new TwoDaysEntry();
			// TwoDaysEntry.selectNotSent fills twoDaysList; run() later uses the entries' record
			// ids to update the rows.
			ret = twoDays.selectNotSent(twoDaysList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信データ準備：イベント
	private void loadEventData() throws Exception {
		boolean ret = false;

		try {
			EventRecord event = new EventRecord();
			ret = event.loadNotSentRecords(eventList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信データ準備：目チェック
	private void loadEyeChkData() throws Exception {
		boolean ret = false;

		try {
			EyeCheckRecord eye = new EyeCheckRecord();
			ret = eye.loadUnsent(eyeCheckList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信データ準備：足チェック
	private void loadFootVibData() throws Exception {
		boolean ret = false;

		try {
			VibrateRecord vib = new VibrateRecord();
			ret = vib.loadPendingSend(footVibList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// データ送信完了通知
	private void ShowDialogDataSendEnd() {
		// Runs on the UI thread through message 0, once run() has set success and errorMessage. On
		// success the send button stays disabled, so only the failure branch lets the user try
		// again from this screen.
		if (success) {
			log.append("\n" + getResources().getString(StringIds.sendCompleteMessage));
			showLog();

			new AlertDialog.Builder(this)
					.setTitle(StringIds.sendCompleteTitle)
					.setMessage(StringIds.sendCompleteMessage)
					.setPositiveButton(StringIds.buttonOk, null).show();
			
			// SVT送信ログ登録
			try {
				// The send log row is written only after a successful run. If building or
				// inserting it fails, the error goes to AppState.logError and the completion
				// dialog already shown is unaffected.
				SvtLogEntry logSvt = new SvtLogEntry();
				// setTableName receives AppState.currentTimestamp(), and setIpAddr receives the
				// serverHost chosen in run().
				logSvt.setTableName(AppState.currentTimestamp());
				logSvt.setUserId(preferences.getString("svt_pref1_edt_user_id", ""));
				logSvt.setIpAddr(UploadDataEncoder.serverHost);
				logSvt.setSendMode(SvtLogEntry.SEND_MODE_ONE);
				logSvt.setStartDate("");
				logSvt.setEndDate("");
				logSvt.setSendKbn(SvtLogEntry.SEND_KBN_DEFAULT);
				logSvt.insert(AppState.mainDb);
			} catch (Exception e) {
				AppState.logError("SVTLog err!" + " msg=" + e.getMessage());
			}
		} else {
			log.append("\n" + errorMessage);
			showLog();

			new AlertDialog.Builder(this)
					.setTitle(StringIds.sendErrorTitle)
					.setMessage(errorMessage)
					.setPositiveButton(StringIds.buttonOk, null).show();

			// Re-enabled only here, so the user can retry after an error; the counts shown are
			// still those loaded in CreateInit.
			sendButton.setEnabled(true);
		}

		// Cleared in both outcomes; onCreate set this flag, and onPause clears it as well.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// 送信データ準備：血糖値
	private void loadGluData() throws Exception {
		boolean ret = false;

		try {
			SmbgRecord smbg = new SmbgRecord();
			// SmbgRecord.loadUnsentRecords fills gluList; a false return throws.
			ret = smbg.loadUnsentRecords(gluList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信データ準備：HbA1c
	private void loadHbA1cData() throws Exception {
		boolean ret = false;

		try {
			Hba1cRecord hba1c = new Hba1cRecord();
			// Hba1cRecord.getNotSentData fills hbA1cList; a false return throws.
			ret = hba1c.getNotSentData(hbA1cList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信データ準備：インスリン
	private void loadInsulinData() throws Exception {
		boolean ret = false;

		try {
			InsulinRecord ins = new InsulinRecord();
			// InsulinRecord.loadNotSent fills insulinList; a false return throws.
			ret = ins.loadNotSent(insulinList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信データ準備：食事情報
	private void loadMealData() throws Exception {
		try {
			MealRecord record = new MealRecord();
			// No return value is checked here, so only an exception from collectUnsent reaches
			// run(), where the catch turns it into the unexpected-error message.
			record.collectUnsent(mealList);
		} finally {
		}
	}

	/**
	 * Fills mealList through collectUnsentEntries with true and returns that call's count for the
	 * meal row and the total. Any Throwable yields 0, so a meal query failure hides the meal row
	 * instead of aborting the rest of CreateInit.
	 */
	private int countMealData() {
		int count = 0;
		try {
			MealRecord record = new MealRecord();
			count = record.collectUnsentEntries(mealList, true);
		} catch (Throwable e) {}
		return count;
	}


	// 送信データ準備：メモ
	private void loadMemoData() throws Exception {
		boolean ret = false;

		try {
			SmbgMemo memo = new SmbgMemo();
			// SmbgMemo.loadUnsent fills memoList; a false return throws.
			ret = memo.loadUnsent(memoList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信データ準備：ポンプ停止・再開
	private void loadPumpStopData() throws Exception {
		boolean ret = false;

		try {
			PompStopRecord stop = new PompStopRecord();
			// PompStopRecord.findNotSent fills pompStopList, the last part of the basal group.
			ret = stop.findNotSent(pompStopList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信データ準備：万歩計情報
	private void loadWalkData() throws Exception {
		try {
			WalkDbManager mgr = new WalkDbManager(this);
			// run() calls this just before the walk upload, so the upload uses walkDataList as it
			// stands at send time.
			mgr.getSendTargets(this.walkDataList);
		} finally {
		}
	}

	// 送信データ準備：万歩計情報2
	private void loadWalkData2() throws Exception {
		try {
			WalkDbManager mgr = new WalkDbManager(this);
			// Called only from CreateInit; run() uploads walkDataList2 as it was loaded then.
			mgr.getSendTargets2(this.walkDataList2);
		} finally {
		}
	}

	// 送信データ準備しつつ件数取得：万歩計情報
	private int countWalkData() throws Exception {
		try {
			WalkDbManager mgr = new WalkDbManager(this);
			// The count returned by querySendTargets feeds the walk row and the total. Any
			// exception passes up to CreateInit's catch.
			return mgr.querySendTargets(walkDataList, true);
		} finally {
		}
	}

	// 送信データ準備：体重
	private void loadWeightData() throws Exception {
		boolean ret = false;

		try {
			WeightRecord wei = new WeightRecord();
			// WeightRecord.loadUnsent fills weightList; a false return throws.
			ret = wei.loadUnsent(weightList);
			if (ret == false) {
				throw (new Exception());
			}
		} finally {
		}
	}

	// 送信進捗情報加算
	private int nextProgress() {
		// The counter is incremented before it is returned, so the first call after resetCount
		// returns 1.
		progressCount++;

		return (progressCount);
	}

	// ログを表示
	private void showLog() {
		// Must run on the UI thread, which is why the worker reaches it only through message 2. It
		// replaces the whole text each time and scrolls to the bottom so the newest line is
		// visible.
		TextView tv = (TextView) findViewById(ViewIds.logText);
		tv.setText(log.toString());

		ScrollView sc = (ScrollView) findViewById(ViewIds.logScroll);
		sc.fullScroll(View.FOCUS_DOWN);
	}

	// 2Daysデータの送信
	private boolean sendTwoDaysData(String[] resultStr) {
		try {
			// Every single-upload sender has this shape. It encodes the whole list, skips the
			// upload with "no send data..." in resultStr[0] when the JSON fails the null/"" check,
			// and then calls uploadData with a per-category number and 2. On return resultStr[0]
			// holds the text that run() logs. Any exception becomes a message in resultStr[0] and
			// a false result.
			String strJSON = "";
			strJSON = UploadDataEncoder.encodeTwoDaysData(twoDaysList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 11, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "send2DaysData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// 基礎ベースデータの送信
	private boolean sendBasalData(String[] resultStr) {
		try {
			String strJSON = "";
			// The basal records and their matched settings rows travel in one payload, so both
			// lists must come from the same loadBasalData call.
			strJSON = UploadDataEncoder.encodeBasalData(basalList, basalSetList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 12, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendBasalData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// 仮基礎ベースデータの送信
	private boolean sendBasalTmpData(String[] resultStr) {
		try {
			String strJSON = "";
			// Temporary basal records go in a payload of their own, sent only when basalTmpList is
			// non-empty.
			strJSON = UploadDataEncoder.encodeBasalTmpData(basalTmpList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 14, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendBasalTmpData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// 血圧データの送信
	private boolean sendBloodData(String[] resultStr) {
		try {
			String strJSON = "";
			strJSON = UploadDataEncoder.encodeBloodData(bloodList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 4, 2, resultStr);
	
			return bRet;

		} catch (Exception e) {
			String msg = "sendBloodData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// ボーラスの送信
	private boolean sendBolusData(String[] resultStr) {
		try {
			String strJSON = "";
			// Bolus records, sent inside the basal group after the temporary basal upload has
			// succeeded.
			strJSON = UploadDataEncoder.encodeBolusData(bolusList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 15, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendBolusData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// イベントデータの送信
	private boolean sendEventData(String[] resultStr) {
		try {
			String strJSON = "";
			strJSON = UploadDataEncoder.encodeEventData(eventList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 3, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendEventData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// 目チェックデータの送信
	private boolean sendEyeChkData(String[] resultStr) {
		try {
			String strJSON = "";
			strJSON = UploadDataEncoder.encodeEyeChkData(eyeCheckList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 7, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendEyeChkData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// 足チェックデータの送信
	private boolean sendFootVibData(String[] resultStr) {
		try {
			String strJSON = "";
			strJSON = UploadDataEncoder.encodeFootVibData(footVibList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 8, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendFootVibData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// 血糖値の送信
	private boolean sendGluData(String[] resultStr) {
		try {
			String strJSON = "";
			// Glucose is the first data upload of a run, sent right after the start notice.
			strJSON = UploadDataEncoder.encodeGluData(gluList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 0, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendGluData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// HbA1cの送信
	private boolean sendHbA1cData(String[] resultStr) {
		try {
			String strJSON = "";
			strJSON = UploadDataEncoder.encodeHbA1cData(hbA1cList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 10, 2, resultStr);

			return bRet;
		} catch (Exception e) {
			String msg = "sendHbA1cData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// インスリンの送信
	private boolean sendInsData(String[] resultStr) {
		try {
			String strJSON = "";
			strJSON = UploadDataEncoder.encodeInsData(insulinList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 2, 2, resultStr);
	
			return bRet;
			
		} catch (Exception e) {
			String msg = "sendInsData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// 食事情報の送信
	private boolean sendMealData(String[] resultStr) {
		try {
			String strJSON = "";
			boolean bRet = true;
			// msgn counts the meal records already uploaded in full batches before the current
			// one. It turns a position inside the failing batch into a position in mealList.
			int msgn = 0;
			int no = 0;
			// 1回の送信は5件ずつ
			ArrayList<MealRecord> mealList0 = new ArrayList<MealRecord>();
			// Records are added to mealList0 and uploaded whenever i % 5 is 4, that is after
			// indices 0-4, 5-9 and so on. With 12 records, uploads happen at i=4 and i=9, msgn
			// ends at 10, and indices 10 and 11 stay in mealList0 for the upload after the loop.
			for (int i = 0; i < mealList.size(); i++) {
				if (i % 5 == 0) {
					mealList0 = new ArrayList<MealRecord>();
				}
				mealList0.add(mealList.get(i));
				if (i > 0 && i % 5 == 4) {
					strJSON = UploadDataEncoder.encodeMealData(mealList0);
					if (strJSON == null || strJSON == "") {
						resultStr[0] = "no send data...";
						return false;
					}
					bRet = UploadDataEncoder.uploadData(strJSON, 1,
							2, resultStr);
					// The loop stops at the first failed batch, so later batches are not
					// attempted.
					if (bRet == false)
						break;
					msgn = i + 1;
					// Emptied after a successful upload; the next index is a multiple of five,
					// which starts a fresh list anyway.
					mealList0.clear();
				} else {
					continue;
				}
			}
			// ループ中の送信失敗
			if (bRet == false) {
				try {
					// Splits the server text on "no=" and adds the number after it to msgn. With
					// msgn 5 and a reply ending in no=2, the message becomes mealErrorPrefix
					// followed by no=7. If the text has no "no=" or a non-numeric tail, the
					// exception is swallowed and the server text is kept.
					no = msgn + Integer.parseInt(resultStr[0].split("no=")[1]);
					resultStr[0] = SendMisou.this.getResources()
							.getString(StringIds.mealErrorPrefix)
							+ "no=" + String.valueOf(no);
				} catch (Exception e) {
				}
				return false;
			}
			// When the count is a multiple of five, every record went out in the loop, so no tail
			// upload is made. resultStr[0] is replaced with the total so that run() logs the
			// record count.
			if (mealList.size() % 5 == 0) {
				resultStr[0] = String.valueOf(mealList.size());
				return true;
			}

			// Uploads the remaining one to four records. On success resultStr[0] is set to the
			// full list size rather than the tail count.
			strJSON = UploadDataEncoder.encodeMealData(mealList0);
			if (strJSON == null || strJSON == "") {
				resultStr[0] = "no send data...";
				return false;
			}
		
			bRet = UploadDataEncoder.uploadData(strJSON, 1,
					2, resultStr);
			if (bRet == true) {
				resultStr[0] = String.valueOf(mealList.size());
				return true;
			} else {
				try {
					// Same renumbering as in the loop; msgn now equals the number of records in
					// all full batches.
					no = msgn + Integer.parseInt(resultStr[0].split("no=")[1]);
					resultStr[0] = SendMisou.this.getResources()
							.getString(StringIds.mealErrorPrefix)
							+ "no=" + String.valueOf(no);
				} catch (Exception e) {
				}
				return false;
			}

		} catch (Exception e) {
			String msg = "sendMealData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// メモの送信
	private boolean sendMemoData(String[] resultStr) {
		try {
			String strJSON = "";
			strJSON = UploadDataEncoder.encodeMemoData(memoList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			// Memo records are sent in one upload, like the other single-list categories.
			bRet = UploadDataEncoder.uploadData(strJSON, 9, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendMemoData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// ポンプ停止・再開情報の送信
	private boolean sendPumpStopData(String[] resultStr) {
		try {
			String strJSON = "";
			strJSON = UploadDataEncoder.encodePumpStopData(pompStopList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 16, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendPompStopData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// データ送信開始・終了の通知
	private boolean sendStatusData(String[] resultStr, int post) {
		try {
			boolean bRet = true;
			// Sends an empty payload. run() passes 0 as post for the start notice and 1 for the
			// end notice, while the data senders pass 2.
			bRet = UploadDataEncoder.uploadData("", 16, post, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendStatusData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}
	
	// 万歩計情報の送信
	private boolean sendWalkData(String[] resultStr) {
		try {
			String strJSON = "";
			// The walk upload encodes walkDataList after loadWalkData has refilled it in run().
			strJSON = UploadDataEncoder.encodeWalkData(walkDataList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 6, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendWalkData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}
	
	// 万歩計情報2の送信
	private boolean sendWalkData2(String[] resultStr) {
		try {
			String strJSON = "";
			// The walk 2 upload; run() treats one specific failure text from here as non-fatal.
			strJSON = UploadDataEncoder.encodeWalkData2(walkDataList2);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 17, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendWalkData2 unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// 体重の送信
	private boolean sendWeightData(String[] resultStr) {
		try {
			String strJSON = "";
			strJSON = UploadDataEncoder.encodeWeightData(weightList);
			if ((strJSON == null) || (strJSON == "")) {
				resultStr[0] = "no send data...";
				return false;
			}

			boolean bRet = true;
			bRet = UploadDataEncoder.uploadData(strJSON, 5, 2, resultStr);

			return bRet;

		} catch (Exception e) {
			String msg = "sendWeightData unexpected err!!. " + e.getMessage();
			resultStr[0] = msg;
			return false;
		}
	}

	// データ送信処理開始
	private void startSending() {
		try {
			// The dialog is not cancelable, so it stays up until run() dismisses it at the end of
			// the worker.
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(StringIds.progressTitle);
			progressDialog.setMessage(getResources().getString(StringIds.progressInitMessage));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(progressMax);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// run() continues on this new thread, and the UI thread returns at once.
			worker = new Thread(this);
			worker.start();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same update as markWalkData2Sent, but on T_WALK_DATA. run() calls this after the 万歩計 upload
	 * succeeds.
	 */
	private void markWalkDataSent(SQLiteDatabase db) {
		WalkDbManager mgr = new WalkDbManager(this);

		StringBuffer sb = new StringBuffer();

		sb.append(""                                                                                                                                                       );
		sb.append("UPDATE T_WALK_DATA "                                                                                                                                                                                   );
		sb.append("   SET DALVAREN_SEND = DALVAREN_SEND + 10 "                                                                                   );

		sb.append(" WHERE (DALVAREN_SEND = 0 "                                                    );
		sb.append("   OR   DALVAREN_SEND = 1) "                                                    );

		try {
			mgr.execRaw(sb.toString());
		} catch (Exception e) {
		}
	}

	//ボタン時 イベント
	public void Button_Click(View view) {
		try{
			// データ送信ボタン
			if (view == sendButton) {
				 // Sending starts only from the Yes button. It disables sendButton before
				 // starting, so the button cannot be pressed again while the worker runs.
				 new AlertDialog.Builder(this)
				 .setTitle(getResources().getString(StringIds.confirmTitle))
				 .setMessage(getResources().getString(StringIds.confirmMessage))
				 .setPositiveButton(
				 getResources().getString(StringIds.buttonYes),
				 new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 sendButton.setEnabled(false);
					 startSending();
				 }
				 })
				 .setNegativeButton(
				 getResources().getString(StringIds.buttonNo),
				 new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
				 // Cancel button clicked
				 }
				 }).show();
			}
		}catch(Exception ex){
		}
	}
	
	@Override
	protected void CreateInit() {
		// Assigns the static preferences field, which run() and ShowDialogDataSendEnd read later,
		// so this must run before any send.
		super.CreateInit();

		// メンバ変数取得 
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// ボタン
		sendButton = (Button) findViewById(ViewIds.sendButton);

		// Kept at 0 unless twoDaysList is non-empty, so it equals that list's size whenever it is
		// added to total.
		int twoDaysCount = 0;
		try {
			// 送信データの件数取得
			loadGluData();
			// Meal and walk counts come from the count helpers; every other category uses its list
			// size.
			int mealCount = countMealData();
			loadInsulinData();
			loadEventData();
			loadBloodData();
			loadWeightData();
			// Fills walkDataList for display; run() reloads it before uploading.
			int walkInfoCount = countWalkData();
			loadWalkData2();
			loadEyeChkData();
			loadFootVibData();
			loadMemoData(); // メモ
			loadHbA1cData();
			loadTwoDaysData();
			loadBasalData(); // 基礎インスリン
			loadBasalTmpData(); // 仮基礎インスリン
			loadBolusData(); // ボーラス
			loadPumpStopData(); // ポンプ停止・再開

			// 血糖値
			if (gluList.size() > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.gluLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.gluCount);
				count.setText(String.valueOf(gluList.size()) + " "
						+ getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.gluLayout);
				layout.setVisibility(View.GONE);
			}

			// 食事情報
			if (mealCount > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.mealLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.mealCount);
				count.setText(String.valueOf(mealCount) + " " + getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.mealLayout);
				layout.setVisibility(View.GONE);
			}

			// インスリン
			if (insulinList.size() > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.insulinLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.insulinCount);
				count.setText(String.valueOf(insulinList.size()) + " "
						+ getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.insulinLayout);
				layout.setVisibility(View.GONE);
			}

			// イベント
			if (eventList.size() > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.eventLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.eventCount);
				count.setText(String.valueOf(eventList.size()) + " "
						+ getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.eventLayout);
				layout.setVisibility(View.GONE);
			}

			// 血圧
			if (bloodList.size() > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.bloodLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.bloodCount);
				count.setText(String.valueOf(bloodList.size()) + " "
						+ getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.bloodLayout);
				layout.setVisibility(View.GONE);
			}

			// 体重
			if (weightList.size() > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.weightLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.weightCount);
				count.setText(String.valueOf(weightList.size()) + " "
						+ getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.weightLayout);
				layout.setVisibility(View.GONE);
			}

			// 万歩計
			if (walkInfoCount > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.walkLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.walkCount);
				count.setText(String.valueOf(walkInfoCount) + " " + getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.walkLayout);
				layout.setVisibility(View.GONE);
			}

			// 万歩計2
			if (this.walkDataList2.size() > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.walk2Layout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.walk2Count);
				count.setText(String.valueOf(walkDataList2.size()) + " " + getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.walk2Layout);
				layout.setVisibility(View.GONE);
			}

			// 目チェック
			if (eyeCheckList.size() > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.eyeCheckLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.eyeCheckCount);
				count.setText(String.valueOf(eyeCheckList.size()) + " " + getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.eyeCheckLayout);
				layout.setVisibility(View.GONE);
			}

			// 足チェック
			if (footVibList.size() > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.footVibLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.footVibCount);
				count.setText(String.valueOf(footVibList.size()) + " "
						+ getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.footVibLayout);
				layout.setVisibility(View.GONE);
			}

			// メモ
			if (memoList.size() > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.memoLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.memoCount);
				count.setText(String.valueOf(memoList.size()) + " " + getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.memoLayout);
				layout.setVisibility(View.GONE);
			}

			// HbA1c
			if (hbA1cList.size() > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.hba1cLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.hba1cCount);
				count.setText(String.valueOf(hbA1cList.size()) + " "
						+ getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.hba1cLayout);
				layout.setVisibility(View.GONE);
			}

			// 2Days
			if (twoDaysList.size() > 0) {
				// Captured only in this branch, which is why twoDaysCount starts at 0.
				twoDaysCount = twoDaysList.size();
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.twoDaysLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.twoDaysCount);
				count.setText(String.valueOf(twoDaysList.size()) + " "
						+ getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.twoDaysLayout);
				layout.setVisibility(View.GONE);
			}

			// 基礎ベースデータ
			basalCount = basalList.size() + basalTmpList.size()
					+ bolusList.size() + pompStopList.size();

			// 基礎ベース
			if (basalCount > 0) {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.basalLayout);
				layout.setVisibility(View.VISIBLE);

				TextView count = (TextView) findViewById(ViewIds.basalCount);
				count.setText(String.valueOf(basalCount) + " "
						+ getResources().getString(StringIds.countUnit));
			} else {
				LinearLayout layout = (LinearLayout) findViewById(ViewIds.basalLayout);
				layout.setVisibility(View.GONE);
			}

			// 送信データ件数の合計
			total = 0;
			// Adds the same counts the rows display, so total is 0 exactly when every row is
			// hidden.
			total = gluList.size() + total;
			total = mealCount + total;
			total = insulinList.size() + total;
			total = eventList.size() + total;
			total = bloodList.size() + total;
			total = weightList.size() + total;
			total = walkInfoCount + total;
			total = walkDataList2.size() + total;
			total = eyeCheckList.size() + total;
			total = footVibList.size() + total;
			total = memoList.size() + total;
			total = hbA1cList.size() + total;
			total = twoDaysCount + total;
			total = basalCount + total;

			// The no-data text and the send button are kept opposite: sending is offered only when
			// something is queued.
			if (total > 0) {
				// 送信データあり
				TextView tv = (TextView) findViewById(ViewIds.noDataText);
				tv.setVisibility(View.GONE);
				sendButton.setEnabled(true);
			} else {
				// 送信データなし
				TextView tv = (TextView) findViewById(ViewIds.noDataText);
				tv.setVisibility(View.VISIBLE);
				sendButton.setEnabled(false);
			}
		} catch (Exception e) {
			// On a load failure the no-data text is hidden and sending is disabled.
			TextView tv = (TextView) findViewById(ViewIds.noDataText);
			tv.setVisibility(View.GONE);
			sendButton.setEnabled(false);
		}
	}
			
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Wi-Fi notice below reflects only whether the radio is on; run() checks again,
		// including the SSID, when sending.
		setContentView(LayoutIds.sendMisou);

		// Wifiに接続していない場合は、メッセージを表示
		if (isWifiEnabled() == false) {
			TextView tv = (TextView) findViewById(ViewIds.wifiOffText); // ＷＩＦi未接続
			tv.setVisibility(View.VISIBLE);
		} else {
			TextView tv = (TextView) findViewById(ViewIds.wifiOffText); // ＷＩＦi未接続
			tv.setVisibility(View.GONE);
		}
		// 自動消灯を無効化
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Called after setContentView because CreateInit looks up views by id.
		CreateInit();
	}

	protected void onPause() {
		// Drops the keep-screen-on flag set in onCreate; this class does not set it again on
		// resume.
		super.onPause();
		// 自動消灯を回復
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void run() {
		// Runs on the worker thread. Each step is guarded by success, so after the first failure
		// the remaining categories are skipped and their rows are not updated, while categories
		// already uploaded stay marked.
		try {
			boolean wifiFlag = false;
			String[] wifiInfo = new String[5];
			String[] resultStr = new String[1];

			success = true;

			// ログ用文字列バッファ初期化
			log = new StringBuffer();

			// 送信開始時刻出力
			log.append(getResources().getString(StringIds.logStart));
			// Every log append is followed by message 2, so the log view grows line by line while
			// the upload runs.
			handler.sendEmptyMessage(2);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			sendTime = sdf.format(new Date());
			log.append("\n" + getResources().getString(StringIds.sendTimeLabel) + sendTime);
			handler.sendEmptyMessage(2);

			// アップロードデータエンコーダの初期化
			UploadDataEncoder.dlId = sendTime;
			String svtuserid = preferences.getString("svt_pref1_edt_user_id", "");
			UploadDataEncoder.patientId = svtuserid;

			String webUserId = preferences.getString("prefeSMBGLoginID", "");
			UploadDataEncoder.userId = webUserId;

			String webPass = preferences.getString("prefeSMBGLoginPassword", "");
			UploadDataEncoder.userPassword = webPass;

			// 送信進捗情報クリア
			resetCount();

			// Wifi接続状況の確認
			log.append("\n" + getResources().getString(StringIds.wifiCheck));
			handler.sendEmptyMessage(2);

			// isWifiEnabled runs before readWifiInfo, which needs the wifiManager field it sets.
			if (isWifiEnabled() == false) {
				errorMessage = getResources().getString(StringIds.wifiDisabledError);
				log.append(" " + getResources().getString(StringIds.resultNg));
				handler.sendEmptyMessage(2);
				success = false;
			} else {
				readWifiInfo(wifiInfo);
				// A radio that is on but reports an empty SSID is treated as not connected.
				if (wifiInfo[0].equals("")) {
					errorMessage = getResources().getString(StringIds.wifiNotConnectedError);
					log.append(" " + getResources().getString(StringIds.resultNg));
					handler.sendEmptyMessage(2);
					success = false;
				} else {
					wifiFlag = true;
					log.append(" " + getResources().getString(StringIds.resultOk)
							+ "(ssid=" + wifiInfo[0] + ",ip=" + wifiInfo[2]
							+ "," + wifiInfo[4] + ")");
					handler.sendEmptyMessage(2);

					String svtip = PreferenceManager
							.getDefaultSharedPreferences(this).getString(
									"svt_pref1_edt_user_ip", "");
					// An empty svt_pref1_edt_user_ip preference falls back to the derived host in
					// wifiInfo[2]; otherwise the preference value is used as the server host.
					if (svtip.equals("")) {
						UploadDataEncoder.serverHost = wifiInfo[2];
					} else {
						UploadDataEncoder.serverHost = PreferenceManager
								.getDefaultSharedPreferences(this).getString(
										"svt_pref1_edt_user_ip", "");
					}

					log.append("\n access ip:"
							+ UploadDataEncoder.serverHost);
					handler.sendEmptyMessage(2);
				}
			}

			// データの送信
			if (wifiFlag == true) {
				// データ送信開始通知
				progressDialog.setProgress(nextProgress());
				progressMessage = getResources().getString(StringIds.sendStartNotice);
				handler.sendEmptyMessage(1);

				log.append("\n" + getResources().getString(StringIds.sendStartNotice));
				handler.sendEmptyMessage(2);

				// If the start notice fails, success becomes false and every category below is
				// skipped.
				if (sendStatusData(resultStr, 0) == true) {
					log.append(" " + getResources().getString(StringIds.resultOk));
					handler.sendEmptyMessage(2);
				} else {
					errorMessage = getResources().getString(StringIds.sendStartError)
							+ resultStr[0];
					success = false;
				}
			}

			// 血糖値
			String category = getResources().getString(StringIds.categoryGlu);

			if (success == true) {
				if (gluList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendGluData(resultStr) == true) {
						log.append(" " + resultStr[0]
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// Rows are updated in mainDb only after the upload returned true.
						SmbgRecord.markAllPending(AppState.mainDb); // 送信済み
					} else {
						errorMessage = category
								+ getResources().getString(StringIds.sendErrorSuffix)
								+ resultStr[0];
						success = false;
					}
				} else {
					// An empty category still advances the bar, which keeps the total at 19 steps.
					progressDialog.setProgress(nextProgress());
				}
			}

			// 食事情報
			category = getResources().getString(StringIds.categoryMeal);

			if (success == true) {
				// Reloads the meal rows at send time instead of relying on the list filled during
				// CreateInit.
				loadMealData();
				if (mealList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendMealData(resultStr) == true) {
						log.append(" " + resultStr[0]
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// Meal rows are updated only after every batch has succeeded; a failure in
						// a later batch leaves all meal rows unchanged here.
						MealRecord.advanceUnsentStatus(AppState.mainDb); // 送信済み
					} else {
						errorMessage = category
								+ getResources().getString(StringIds.sendErrorSuffix)
								+ resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}

			// インスリン
			category = getResources().getString(StringIds.categoryInsulin);

			if (success == true) {
				if (insulinList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendInsData(resultStr) == true) {
						log.append(" " + resultStr[0]
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// Insulin rows are updated in mainDb only after a successful upload.
						InsulinRecord.bumpUnsentSendFlags(AppState.mainDb); // 送信済み
					} else {
						errorMessage = category
								+ getResources().getString(StringIds.sendErrorSuffix)
								+ resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}

			// イベント
			category = getResources().getString(StringIds.categoryEvent);

			if (success == true) {
				if (eventList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendEventData(resultStr) == true) {
						log.append(" " + resultStr[0]
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// Event rows are updated only after the upload returned true.
						EventRecord.incrementDalvarenSendAll(AppState.mainDb); // 送信済み
					} else {
						errorMessage = category
								+ getResources().getString(StringIds.sendErrorSuffix)
								+ resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}

			// 血圧
			category = getResources().getString(StringIds.categoryBlood);

			if (success == true) {
				if (bloodList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendBloodData(resultStr) == true) {
						log.append(" " + resultStr[0]
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// Blood pressure rows are updated only after the upload returned true.
						BloodPressureRecord.markDalvarenSendPending(AppState.mainDb); // 送信済み
					} else {
						errorMessage = category
								+ getResources().getString(StringIds.sendErrorSuffix)
								+ resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}

			// 体重
			category = getResources().getString(StringIds.categoryWeight);

			if (success == true) {
				if (weightList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendWeightData(resultStr) == true) {
						log.append(" " + resultStr[0]
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// Weight rows are updated only after the upload returned true.
						WeightRecord.incrementDalvarenSendPending(AppState.mainDb); // 送信済み
					} else {
						errorMessage = category
								+ getResources().getString(StringIds.sendErrorSuffix)
								+ resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}

			// 万歩計
			category = getResources().getString(StringIds.categoryWalk);

			if (success == true) {
				// Reloads walkDataList just before deciding whether there is anything to send.
				loadWalkData();
				if (walkDataList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category	+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category	+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendWalkData(resultStr) == true) {
						log.append(" " + resultStr[0] + getResources().getString(StringIds.countUnit) + getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// This category's rows live in T_WALK_DATA, which markWalkDataSent
						// updates. 万歩計2 uses markWalkData2Sent on T_WALK_DATA2.
						markWalkDataSent(AppState.mainDb); // 送信済み
					} else {
						errorMessage = category	+ getResources().getString(StringIds.sendErrorSuffix) + resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}
			
			// 万歩計2
			category = getResources().getString(StringIds.categoryWalk2);

			if (success == true) {
				if (walkDataList2.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category	+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category	+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendWalkData2(resultStr) == true) {
						log.append(" " + resultStr[0] + getResources().getString(StringIds.countUnit) + getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						markWalkData2Sent(AppState.mainDb); // 送信済み
					} else if (resultStr[0].equals(this.getResources().getString(StringIds.walkSummaryPending))) {
						// この結果では送信を中断しない
						log.append(" " + this.getResources().getString(StringIds.walkSummaryPendingLog));
						handler.sendEmptyMessage(2);
					} else {
						errorMessage = category	+ getResources().getString(StringIds.sendErrorSuffix) + resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}

			// 目チェック
			category = getResources().getString(StringIds.categoryEyeCheck);

			if (success == true) {
				if (eyeCheckList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendEyeChkData(resultStr) == true) {
						log.append(" " + resultStr[0]
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// Eye check rows are updated only after the upload returned true.
						EyeCheckRecord.markAsSent(AppState.mainDb); // 送信済み
					} else {
						errorMessage = category
								+ getResources().getString(StringIds.sendErrorSuffix)
								+ resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}

			// 足チェック
			category = getResources().getString(StringIds.categoryFootVib);

			if (success == true) {
				if (footVibList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendFootVibData(resultStr) == true) {
						log.append(" " + resultStr[0]
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// Foot check rows are updated only after the upload returned true.
						VibrateRecord.incrementDalvarenSend(AppState.mainDb); // 送信済み
					} else {
						errorMessage = category
								+ getResources().getString(StringIds.sendErrorSuffix)
								+ resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}

			// メモ
			category = getResources().getString(StringIds.categoryMemo);

			if (success == true) {
				if (memoList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendMemoData(resultStr) == true) {
						log.append(" " + resultStr[0]
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// Memo rows are updated only after the upload returned true.
						SmbgMemo.increaseSendStatus(AppState.mainDb); // 送信済み
					} else {
						errorMessage = category
								+ getResources().getString(StringIds.sendErrorSuffix)
								+ resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}

			// Hba1c情報
			category = getResources().getString(StringIds.categoryHba1c);

			if (success == true) {
				if (hbA1cList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendHbA1cData(resultStr) == true) {
						log.append(" " + resultStr[0]
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// HbA1c rows are updated only after the upload returned true.
						Hba1cRecord.markDalvarenSendPending(AppState.mainDb); // 送信済み
					} else {
						errorMessage = category
								+ getResources().getString(StringIds.sendErrorSuffix)
								+ resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}

			// 2Daysデータ
			category = getResources().getString(StringIds.categoryTwoDays);

			if (success == true) {
				if (twoDaysList.size() > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					if (sendTwoDaysData(resultStr) == true) {
						log.append(" " + resultStr[0]
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);

						// 送信済更新
						int id;
						// Updates one row per uploaded entry by its record id, so only the rows in
						// twoDaysList are touched.
						for (int i = 0; i < twoDaysList.size(); i++) {
							id = twoDaysList.get(i).getRecordId();
							TwoDaysEntry.updateDalvarenSendForId(AppState.mainDb, id); // 送信済み
						}
					} else {
						errorMessage = category
								+ getResources().getString(StringIds.sendErrorSuffix)
								+ resultStr[0];
						success = false;
					}
				} else {
					progressDialog.setProgress(nextProgress());
				}
			}

			// 基礎ベースデータ
			category = getResources().getString(StringIds.categoryBasal);

			if (success == true) {
				// The four basal-related lists are sent as one group under one log line. Each part
				// is uploaded only when its own list is non-empty, and each part stops the group
				// on failure.
				if (basalCount > 0) {
					progressDialog.setProgress(nextProgress());
					progressMessage = category
							+ getResources().getString(StringIds.sendingSuffix);
					handler.sendEmptyMessage(1);

					log.append("\n" + category
							+ getResources().getString(StringIds.sendLogSuffix));
					handler.sendEmptyMessage(2);

					// 基礎インスリン
					if (basalList.size() > 0) {
						// The first part takes its progress step from the group's opening tick, so
						// no extra tick is taken before it.
						if (sendBasalData(resultStr) == true) {
							BasalRecord2.markUnsentAsQueued(AppState.mainDb); // 送信済み
						} else {
							errorMessage = category
									+ "("
									+ getResources().getString(StringIds.labelBasal)
									+ ")"
									+ getResources().getString(StringIds.sendErrorSuffix)
									+ resultStr[0];
							// The error text names the failing part in parentheses after the
							// category, for example the basal label for this first upload.
							success = false;
						}
					}

					// 仮基礎インスリン
					if (success == true) {
						// Later parts tick only while success holds, so a failure leaves the bar
						// short of 19.
						progressDialog.setProgress(nextProgress());
						if (basalTmpList.size() > 0) {
							if (sendBasalTmpData(resultStr) == true) {
								BasalTempRecord.incrementDalvarenSend(AppState.mainDb);
							} else {
								errorMessage = category
										+ "("
										+ getResources()
												.getString(StringIds.labelBasalTemp)
										+ ")"
										+ getResources().getString(
												StringIds.sendErrorSuffix) + resultStr[0];
								success = false;
							}
						}
					}

					// ボーラス
					if (success == true) {
						progressDialog.setProgress(nextProgress());
						if (bolusList.size() > 0) {
							if (sendBolusData(resultStr) == true) {
								BolusRecord.advanceSendStatus(AppState.mainDb); // 送信済み
							} else {
								errorMessage = category
										+ "("
										+ getResources()
												.getString(StringIds.labelBolus)
										+ ")"
										+ getResources().getString(
												StringIds.sendErrorSuffix) + resultStr[0];
								success = false;
							}
						}
					}

					// ポンプ停止・再開
					if (success == true) {
						progressDialog.setProgress(nextProgress());
						if (pompStopList.size() > 0) {
							if (sendPumpStopData(resultStr) == true) {
								PompStopRecord.updateDalvarenSendPending(AppState.mainDb); // 送信済み
							} else {
								errorMessage = category
										+ "("
										+ getResources()
												.getString(StringIds.labelPumpStop)
										+ ")"
										+ getResources().getString(
												StringIds.sendErrorSuffix) + resultStr[0];
								success = false;
							}
						}
					}
					
					// The group's count is logged once, after all four parts succeed, as the
					// combined basalCount.
					if (success == true) {
						log.append(" " + String.valueOf(basalCount)
								+ getResources().getString(StringIds.countUnit)
								+ getResources().getString(StringIds.sentSuffix));
						handler.sendEmptyMessage(2);
					}
				}  else {
					// Four ticks match the four a non-empty group takes on success, keeping the
					// 19-step total.
					progressDialog.setProgress(nextProgress());
					progressDialog.setProgress(nextProgress());
					progressDialog.setProgress(nextProgress());
					progressDialog.setProgress(nextProgress());
				}
			}

			// データ送信完了
			if (success == true) {
				// The end notice is sent only if every category succeeded, and it takes the
				// nineteenth step.
				progressDialog.setProgress(nextProgress());
				progressMessage = getResources().getString(StringIds.sendEndNotice);
				handler.sendEmptyMessage(1);

				log.append("\n" + getResources().getString(StringIds.sendEndNotice));
				handler.sendEmptyMessage(2);

				// A failed end notice marks the run as failed even though the data uploads and row
				// updates above already happened.
				if (sendStatusData(resultStr, 1) == true) {
					log.append(" " + getResources().getString(StringIds.resultOk));
					handler.sendEmptyMessage(2);
				} else {
					errorMessage = getResources().getString(StringIds.sendEndError)
							+ resultStr[0];
					success = false;
				}
			}

			// データ送信結果
			if (success == true) {
				// Clears errorMessage so that no text from an earlier attempt can appear in the
				// success path.
				success = true;
				errorMessage = "";
			} else {
				success = false;
			}
		} catch (Exception e) {
			// Any exception thrown above, including from a load or encode step, ends the run as a
			// failure with the unexpected-error text plus the exception message.
			success = false;
			errorMessage = getResources().getString(StringIds.unexpectedError)
					+ e.getMessage();
		}

		// Reached after both the normal path and the catch, so the progress dialog is gone before
		// the result dialog appears.
		progressDialog.dismiss();

		// Hands the outcome to ShowDialogDataSendEnd on the UI thread.
		handler.sendEmptyMessage(0);
	}
}
