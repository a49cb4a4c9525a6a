/*
 * Replaces the app's health records with a downloadable demo dataset and moves its dates up to the
 * present. A button click picks the short or long dataset, shows a non-cancelable progress dialog
 * and starts run() on a worker thread. run() clears the existing tables, downloads a main and a
 * walk database file into dataDir, closes the open databases, copies the files into place, reopens
 * the databases, and then shifts each table's dates by an offset taken from the newest
 * blood-glucose measurement. The worker and the UI thread share success, errorMessage,
 * progressMessage and progressCount. The worker reports through uiHandler: message 1 refreshes the
 * dialog text and message 0 shows the result dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.PompStopRecord;
import app.db.SubOpenHelper;
import app.pelrifen.PelriFenAlarm;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import app.shortcut.AppShortcutSetup;
import app.sync.DbHelper;
import app.sync.WalkDbManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

/**
 * デモデータ取込画面
 */
public class DemoDataInputActvity extends BaseActivity4 implements Runnable {

	//ボタン
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click goes through onDbChoiceClick, which reads the long-data checkbox before
			// the task starts.
			onDbChoiceClick(v);
		}
	};

	/**
	 * Static, so all instances of this activity share it; CreateInit assigns it from the default
	 * preferences.
	 */
	private static SharedPreferences 	prefs;
	private Context context;
	private ProgressDialog progressDialog = null;
	private Thread worker;
	/**
	 * The external files directory plus the app name. Downloads are saved here, and copyDbFile and
	 * copyDbToInternal read their source files from here.
	 */
	private String dataDir;
	private PreferenceBackup dbSession;
	/**
	 * Becomes true when stopDatabase finishes and false again when reopenDb finishes; while it is
	 * true, the back key reopens the databases.
	 */
	private boolean dbClosed;
	/**
	 * The worker thread writes it and showResultDialog reads it on the UI thread. Any step can set
	 * it false, and later steps check it before they run.
	 */
	private boolean success;
	/**
	 * Holds the message of the last step that failed; the error dialog shows this text unchanged.
	 */
	private String errorMessage;
	/**
	 * Text that uiHandler copies into the progress dialog when it receives message 1.
	 */
	private String progressMessage;
	/**
	 * Goes up by one after each finished step; run() resets it to 0 so the next start begins with
	 * an empty bar.
	 */
	private int progressCount;

	private final String dummyDbName = "dummyData.db";
	private final String dummyWalkDbName = "dummyWalkData.db";
	private final String dummyLongDbName = "dummyLongData.db";
	private final String dummyWalkLongDbName = "dummyWalkLongData.db";
	/**
	 * onDbChoiceClick sets these two before each start; the download, the copy and the temp-file
	 * deletion all use them.
	 */
	private String currentDbName = dummyDbName;
	private String currentWalkDbName = dummyWalkDbName;

	/**
	 * Upper bound of the horizontal progress bar, applied in startTask.
	 */
	private final int MAX_PROGRESS = 42;

	/**
	 * Main-database tables that deleteAllData clears one at a time; the progress bar moves once
	 * per list, not once per table.
	 */
	private String tableList1[] = {
		"T_SMBG_DT",
		"T_SMBG_LIBRE_DT",
		"T_MEAL_DT",
		"T_INSULIN_DT",
		"T_EVENT_DT",
		"T_SMBGMEMO_DT",
		"T_CHECK_RIREKI",
		"T_FOOT_PIC",
		"T_VIBRATE_DT",
		"T_EYECHECK_DT",
		"T_VARIOUS_DT",
	};
	/**
	 * deleteAllData clears these tables; shiftDemoDates also shifts the first entry with
	 * MODE_YMD_ALT.
	 */
	private String tableList2[] = {
		"T_HBA1C_DT",
		"T_VITAL_WEIGHT_DT",
		"T_VITAL_BLOOD_DT",
		"T_VITAL_TEMP_DT",
		"T_VITAL_SPO2_DT",
	};
	private String tableList3[] = {
		"T_2DAYS_DT",
	};
	/**
	 * deleteAllData clears these tables, and shiftDemoDates shifts their ENTRY_DATE column.
	 */
	private String tableList4[] = {
		"T_ACTIVITY_EXT_DT",
		"T_ACTIVITY_EXT_DAY_DT",
	};
	private String tableList5[] = {
		"T_ACTIVITY_EXT_DT",
		"T_ACTIVITY_EXT_DAY_DT",
	};
	/**
	 * Cleared through deleteMedicineTable, which also empties the dosing and image tables.
	 */
	private String tableList6[] = {
		"T_MEDICINE_DT",
	};
	/**
	 * Tables in the walk database, reached through WalkDbManager both for deletion and for the
	 * lower-case entry_date shift.
	 */
	private String tableList7[] = {
		"T_WALK_DATA",
		"T_WALK_DATA2",
	};

	/**
	 * Tables whose MEAS_YEAR, MEAS_MONTH and MEAS_DAY columns are shifted and whose
	 * SYNC_ENT_DATETIME is refreshed; T_SMBG_LIBRE_DT gets its own offset.
	 */
	private String tableList8[] = {
		"T_SMBG_DT",
		"T_SMBG_LIBRE_DT",
		"T_MEAL_DT",
		"T_INSULIN_DT",
		"T_EVENT_DT",
		"T_CHECK_RIREKI",
		"T_BASAL",
		"T_BASAL_TEMP",
		"T_BOLUS",
	};
	/**
	 * Measurement-date tables that are shifted without touching SYNC_ENT_DATETIME.
	 */
	private String tableList9[] = {
		"T_FOOT_PIC",
		"T_VIBRATE_DT",
		"T_EYECHECK_DT",
	};
	/**
	 * Tables whose date columns are YEAR, MONTH and DAY, without the MEAS_ prefix.
	 */
	private String tableList10[] = {
		"T_VITAL_WEIGHT_DT",
		"T_VITAL_BLOOD_DT",
		"T_VITAL_TEMP_DT",
		"T_VITAL_SPO2_DT",
	};
	/**
	 * Selectors for applyUpdate; MODE_YMD and MODE_YMD_ALT build the same statement.
	 */
	private final int MODE_MEAS_DATE = 1;
	private final int MODE_MEAS_DATE_ONLY = 2;
	private final int MODE_YMD = 3;
	private final int MODE_YMD_ALT = 4;
	private final int MODE_ENTRY_DATE = 5;
	private final int MODE_LOWER_ENTRY_DATE = 6;
	private final int MODE_START_DATE = 7;
	private int totalSteps = tableList1.length + tableList2.length + tableList3.length + tableList4.length + tableList6.length + tableList7.length + 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.demoDataLayout);
		CreateInit();
	}

	/**
	 * Connects the start button and sets the context, paths and flags the task needs. If any step
	 * throws, the start button is disabled, so the task cannot start without them.
	 */
	@Override
	protected void CreateInit() {
		super.CreateInit();
		try{
			Button btn = (Button)findViewById(ViewIds.demoStartButton);
			btn.setOnClickListener(buttonClickListener);
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			context = getApplicationContext();
			// getExternalFilesDir returns null when shared storage is unavailable; the exception
			// this causes is handled by the catch below.
			dataDir = getExternalFilesDir(null).getPath() + "/" + AppConstants.getAppName();
			dbClosed = false;
			progressCount = 0;
		}catch(Exception e){
			AppState.logError("DemoDataInput init err! msg=" + e.getMessage());
			View startButton = findViewById(ViewIds.demoStartButton);
			if (startButton != null) {
				startButton.setEnabled(false);
			}
		}
	}

	/**
	 * DB関連処理タスク
	 */
	public void run() {
		// Each stage runs only if success is still true after the stages before it; bl tracks the
		// copy and reopen stages separately.
		try {//全体のtry..catch
			// Set before deleting. deleteAllData records errors in errorMessage but never clears
			// success, so a failed delete does not stop the download.
			this.success = true;
			//既存データ全削除
			this.deleteAllData();
			//DBファイルダウンロード
			this.success = this.downloadFile(this.currentDbName, AppConstants.demoUrl + this.currentDbName);
			// The walk download runs only if the main one succeeded, and the combined result decides
			// whether the databases are stopped.
			Thread.sleep(100);

			//歩数DBファイルダウンロード
			this.success = this.success && this.downloadFile(this.currentWalkDbName, AppConstants.demoWalkUrl + this.currentWalkDbName);

			// bl starts true. When a download fails, the copy is skipped but deleteTempDb still
			// runs, and the error branch below deletes the temp files again.
			boolean bl = true;
			// The databases are closed only after both files are on disk; when a download fails,
			// the current databases stay open.
			if(this.success){
				//既存DBファイルクローズ
				this.stopDatabase();
			}
			//DBファイルコピー
			if(this.success) bl = this.copyDatabaseFiles();
			//予備DBファイル削除
			if(bl) this.deleteTempDb();
			//DBを再開
			if(this.success && bl){
				// copyDatabaseFiles returns true even when a copyDbFile call failed; that failure
				// arrives through success, which this check also reads.
				bl = this.reopenDb();
			}
			//デモデータの日付シフト
			if(this.success && bl){
				// Runs only after reopenDb, because it writes through AppState.mainDb, which
				// reopenDatabases has just replaced.
				this.shiftDemoDates();
			}
			if(this.success && bl){
				//完了
				this.success = true;
				this.errorMessage = "";
			}else{
				//エラー
				//ダウンロードした予備DBファイルを削除
				this.deleteTempFiles();
				// errorMessage keeps the text the failing step set, so the dialog names that step.
				this.success = false;
			}
		} catch (Exception e){//全体のtry..catch
			// An exception that no step caught ends the task here; the message is the demo error
			// prefix from resources followed by the exception text.
			this.success = false;
			this.errorMessage = this.getResources().getString(StringIds.demoErrorPrefix) + e.getMessage();
		}
		// The dismiss call and message 0 run after both the normal and the exception path, so the
		// progress dialog closes and the result dialog follows. progressCount is reset only after
		// the message is queued.
		this.progressDialog.dismiss();
		this.uiHandler.sendEmptyMessage(0);
		this.progressCount = 0;
	}

	/**
	 * DBファイルコピー
	 * @return　コピー成功フラグ
	 */
	private boolean copyDatabaseFiles(){
		// Copies the meta database into the app's database directory and opens it to read the
		// storage choice. It then copies the main and walk files to the place that choice points
		// to.
		try {
			Thread.sleep(1000);
			this.progressMessage = "デモデータのコピー…";
			this.uiHandler.sendEmptyMessage(1);
			this.progressDialog.setProgress(++this.progressCount);

			// The meta database is copied from dataDir under this same name; MetaSettingHelper
			// then opens the copied file.
			String dbName = "db_DiabetesSmartTool_meta";
			this.copyDbToInternal(dbName);

			Thread.sleep(500);
			this.progressDialog.setProgress(++this.progressCount);

			// AppState.metaHelper and metaDb are replaced here because closeAllDbs closed the
			// earlier ones; reopenDatabases later reads and updates settings through this metaDb.
			AppState.metaHelper = new MetaSettingHelper(this.getApplicationContext(), dbName, 7);
			AppState.metaDb = AppState.metaHelper.getWritableDatabase();
			MetaSetting appMeta = new MetaSetting();
			appMeta.loadFromDb();

			// getDataSaveKbn is read from the meta database just copied, so its setting decides
			// where the files go, not the setting in use before.
			this.success = this.copyDbFile(this.currentDbName, "db_DiabetesSmartTool", appMeta.getDataSaveKbn());
			Thread.sleep(500);
			this.progressDialog.setProgress(++this.progressCount);

			// Short-circuits, so the walk file is not copied when the main file failed.
			this.success = this.success && this.copyDbFile(this.currentWalkDbName, "WalkMeter.db", appMeta.getDataSaveKbn());
			Thread.sleep(500);
			this.progressDialog.setProgress(++this.progressCount);

			// Returns true even when success has just become false; run() checks both values.
			return true;
		} catch (Exception e) {
			this.success = false;
			this.errorMessage = "DBファイルのコピーで失敗！" + e.getMessage();
		}
		return false;
	}

	/**
	 * 年月日に日数を加える(YYYYMMDD)
	 * @param date 加算する年月日(YYYYMMDD)
	 * @param offsetDays 加算する日数
	 * @return 加算後の年月日(YYYYMMDD)
	 */
	private int addDaysToDate(int date, int offsetDays){
		// Splits the value by character position, so the input must be exactly eight digits in
		// YYYYMMDD form; with fewer digits, substring throws.
		String dateStr = String.valueOf(date);
		int year = Integer.parseInt(dateStr.substring(0, 4));
		int month = Integer.parseInt(dateStr.substring(4, 6));
		int day = Integer.parseInt(dateStr.substring(6, 8));

		// Calendar.add carries over into the month and year, so the 31st of a month plus one day
		// gives the 1st of the next month, and a negative offset moves back. The time fields keep
		// the current time, which does not change the day count.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day);
		calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
		month = calendar.get(Calendar.MONTH) + 1;

		// formatDate pads month and day to two digits, so month 2 and day 1 become 0201 after the
		// year before the string is parsed back to an int.
		return Integer.parseInt(formatDate(calendar.get(Calendar.YEAR),
				month, calendar.get(Calendar.DATE)));
	}

	/**
	 * テーブルのデータ削除
	 */
	private void deleteTable(SQLiteDatabase db, String tableName){
		// Errors, such as a table that does not exist in this database, are ignored so the
		// remaining tables are still cleared.
		try {
			String sql = buildDeleteSql(true, tableName, false);
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * Empties the dosing and image tables before the medicine table. If one DELETE throws, the
	 * remaining ones are skipped and the error is dropped.
	 */
	private void deleteMedicineTable(SQLiteDatabase db, String tableName){
		try {
			String sql;
			sql = "DELETE FROM T_MEDICINE_CHECK_DOSING ";
			db.execSQL(sql);
			sql = "DELETE FROM T_MEDICINE_IMG ";
			db.execSQL(sql);
			sql = buildDeleteSql(true, tableName, false);
			db.execSQL(sql);
		} catch (Exception e) {
			e.getMessage();
			e.getMessage();
		}
	}

	/**
	 * Same as deleteTable, but runs against the walk database through WalkDbManager.execRaw.
	 */
	private void deleteWalkTable(WalkDbManager db, String tableName){
		try {
			String sql = buildDeleteSql(true, tableName, false);
			db.execRaw(sql);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * 予備DBファイル削除
	 */
	private void deleteTempDb(){
		// Progress and the message are updated before the deletion. Any exception is dropped, so
		// this step never changes success.
		try {
			Thread.sleep(500);
			this.progressDialog.setProgress(++this.progressCount);
			this.progressMessage = "一時保存DBの削除…";
			this.uiHandler.sendEmptyMessage(1);
			this.deleteTempFiles();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * テーブルのデータ削除
	 */
	private void deleteAllTables(SQLiteDatabase db){
		// Clears the table named by PompStopRecord.getTableName(); errors are ignored, as in
		// deleteTable.
		try {
			String sql = buildSql(true, PompStopRecord.getTableName(), false);
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * sql文作成
	 *
	 */
	private String buildSql(boolean deleteFlg, String tableName, boolean isVerifyTableExist){
		// deleteFlg chooses between a DELETE and a row count over the whole table;
		// isVerifyTableExist appends the text from emptySuffix.
		String sql = "";
		if(deleteFlg){
			sql = "DELETE FROM ";
		}else{
			sql = "SELECT COUNT(*) AS CNT FROM ";
		}
		sql += tableName + " ";
		if(isVerifyTableExist){
			sql += this.emptySuffix();
		}
		return sql;
	}

	/**
	 * sql文作成
	 *
	 */
	private String buildDeleteSql(boolean deleteFlg, String tableName, boolean isVerifyTableExist){
		// deleteFlg is not read; the statement is always a DELETE over the whole table.
		String sql = "DELETE FROM " + tableName + " ";
		if(isVerifyTableExist){
			sql += this.emptySuffix();
		}
		return sql;
	}

	/**
	 * 起算日から現在までの経過日数
	 * @param theDate 起算日(yyyyMMddHHmm)
	 * @return 経過日数(マイナスになることがある)
	 */
	private int daysSince(String theDate){

		// The text is parsed as local time and compared with the current instant, so the
		// difference is elapsed time up to now.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		long currentTime = System.currentTimeMillis();
		Date previousDate = null;
		try {
			previousDate = sdf.parse(theDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long previousTime = previousDate.getTime();
		final long MILLIS_OF_DAY = 1000 * 60 * 60 * 24;

		long difference = currentTime - previousTime;
		// Integer division truncates toward zero: a time 36 hours ago gives 1, and a time 12 hours
		// in the future gives 0 rather than -1.
		int days = (int)(difference / MILLIS_OF_DAY);

		return days;
	}

	/**
	 * 最後の測定レコードの測定日時
	 * @param db 検索するDB
	 * @param tableName 検索するテーブル名
	 * @return 測定日時(yyyyMMddHHmm)、レコードがなければ空文字
	 */
	private String latestMeasDate(SQLiteDatabase db, String tableName){
		// Sorting all five parts in descending order puts the newest measurement first, so only
		// the first row is read.
		String sql;
		SQLiteCursor cursor;

		String retDate = "";
		sql = "SELECT ";

		sql += " MEAS_YEAR, "; // 0
		sql += " MEAS_MONTH, "; // 1
		sql += " MEAS_DAY, "; // 2
		sql += " MEAS_HOUR, "; // 3
		sql += " MEAS_MINUTE "; // 4

		sql += " FROM " + tableName + " ";
		// Rows without a year are excluded, so a table that holds only such rows returns an empty
		// string.
		sql += " WHERE MEAS_YEAR IS NOT NULL ";
		sql += " ORDER BY ";
		sql += " MEAS_YEAR DESC, ";
		sql += " MEAS_MONTH DESC, ";
		sql += " MEAS_DAY DESC, ";
		sql += " MEAS_HOUR DESC, ";
		sql += " MEAS_MINUTE DESC ";
		cursor = (SQLiteCursor)db.rawQuery(sql, null);
		int cnt = cursor.getCount();
		cursor.moveToFirst();
		if(cnt > 0){
			cnt = 1;
			int year = cnt > 0?cursor.getInt(0):0;
			int month = cnt > 0?cursor.getInt(1):0;
			int day = cnt > 0?cursor.getInt(2):0;
			int hour = cnt > 0?cursor.getInt(3):0;
			int minute = cnt > 0?cursor.getInt(4):0;
			// formatDateTime pads month, day, hour and minute to two digits, which gives the
			// yyyyMMddHHmm text that daysSince parses.
			retDate = formatDateTime(year, month, day, hour, minute);
		}
		cursor.close();
		return retDate;
	}

	/**
	 * DBファイルのダウンロード
	 */
	private boolean downloadFile(String fileName, String fileUrl){
		//DBファイルのダウンロード
		this.progressMessage = "デモデータのダウンロード…";
		// Message 1 makes uiHandler show the download text before the network check.
		this.uiHandler.sendEmptyMessage(1);
		ConnectivityManager connMgr =
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Progress moves forward even when the method returns false below.
		this.progressDialog.setProgress(++this.progressCount);
		// With no active network, the method sets errorMessage and returns false.
		if(networkInfo == null){
			errorMessage = "デモデータのダウンロードに失敗！";
			return false;
		}else{
			HttpURLConnection con = null;
			InputStream in = null;
			FileOutputStream out = null;
			try{
				URL url = new URL(fileUrl);

				MetaSetting mSet = new MetaSetting();
				mSet.loadFromDb();
				// 保存先ファイル
				String loadFileName = dataDir + "/" + fileName;
				// 保存するディレクトリを作成
				File saveFileName = new File(loadFileName);
				File saveFolder = saveFileName.getParentFile();
				// mkdir creates only the last directory level, which is the app-name folder under
				// the external files directory.
				saveFolder.mkdir();

				// 通信先のURLへのコネクションを開く
				con = (HttpURLConnection)url.openConnection();
				// サーバーからのレスポンスを待つ
				con.connect();
				// レスポンスコードの確認
				int HttpStatus = con.getResponseCode();
				// Only status 200 is saved; any other status returns false without writing a file.
				if(HttpStatus == HttpsURLConnection.HTTP_OK){//HTTP_OK => 200
					in = con.getInputStream();
					DataInputStream din = new DataInputStream(in);
					// fileを受け取る
					out = new FileOutputStream(loadFileName);
					DataOutputStream dout = new DataOutputStream(out);
					// download
					byte buf[] = new byte[4096];
					// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
					// FileOutputStream replaces an existing file instead of appending to it.
					while(true){
						int len = din.read(buf);
						if (len == -1){
							break;
						}
						dout.write(buf, 0, len);
					}
					// ストリームを閉じる
					din.close();
					out.close();
					din.close();
					in.close();
					return true;
				}else{
					errorMessage = "デモデータのダウンロードに失敗！ status != HttpsURLConnection.HTTP_OK";
					return false;
				}
			}catch(IOException e){
				e.printStackTrace();
				errorMessage = "デモデータのダウンロードに失敗！" + e.getMessage();
			}finally{
				if(in != null) try { in.close(); } catch(IOException ignored) {}
				if(out != null) try { out.close(); } catch(IOException ignored) {}
				if(con != null) con.disconnect();
			}
			errorMessage = "デモデータのダウンロードに失敗！";
			return false;
		}
	}

	/**
	 * DB再開
	 * @return 再開成功フラグ
	 */
	private boolean reopenDb(){
		// Preferences are restored through PreferenceBackup before the databases reopen. dbClosed
		// is cleared only when both succeed, so after a failure here the back key tries the reopen
		// again.
		try {
			Thread.sleep(500);
			this.progressMessage = "DB再開…";
			this.uiHandler.sendEmptyMessage(1);
			this.uiHandler.sendEmptyMessage(1);
			this.progressDialog.setProgress(++this.progressCount);
			this.dbSession = new PreferenceBackup();
			this.dbSession.restorePreferences(this.context);
			this.reopenDatabases();
			this.dbClosed = false;
			this.progressDialog.setProgress(++this.progressCount);
			return true;
		} catch (Exception e) {
			this.success = false;
			this.errorMessage = "DB再開で失敗！" + e.getMessage();
		}
		return false;
	}

	/**
	 * 結果メッセージの表示
	 */
	private void showResultDialog(){
		// The listener does nothing; the positive button dismisses the dialog by itself.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		// On success, the default alarms, the PelriFen alarm and the first shortcuts are set up;
		// on failure, only the error text is shown.
		if(this.success){
			new AlertDialog.Builder(this).setTitle(StringIds.demoDoneTitle)
			.setMessage(StringIds.demoDoneMessage)
			.setPositiveButton(StringIds.dialogOk, okListener).show();
			AlarmScheduler mAlarmManager = new AlarmScheduler();
			mAlarmManager.initDefault(this);
			PelriFenAlarm.scheduleAlarm(this);
			AppShortcutSetup.setupFirstShortcuts(this);
		}else{
			new AlertDialog.Builder(this).setTitle(StringIds.demoErrorTitle)
			.setMessage(this.errorMessage)
			.setPositiveButton(StringIds.dialogOk, okListener).show();
		}
	}

	/**
	 * DB関連処理タスク開始
	 */
	private void startTask(){
		// The dialog is shown before the worker starts, because run() and its steps use
		// progressDialog from the first step on.
		try {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setTitle(StringIds.demoProgressTitle);
			this.progressDialog.setMessage(this.getResources().getString(StringIds.demoProgressMessage));
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setMax(this.MAX_PROGRESS);
			// Not cancelable, so the dialog stays up until run() dismisses it.
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
			// The activity itself is the Runnable, so the worker runs run() and shares this
			// instance's fields.
			this.worker = new Thread(this);
			this.worker.start();
		} catch (Exception e) {
		}
	}

	/**
	 * 既存DBファイルのクローズ
	 */
	private void stopDatabase(){
		// dbClosed becomes true only if closeAllDbs returns normally. An exception marks the task
		// as failed, so the copy step is skipped.
		try {
			Thread.sleep(500);
			this.progressMessage = "DBの停止…";
			this.uiHandler.sendEmptyMessage(1);
			this.progressDialog.setProgress(++this.progressCount);
			this.closeAllDbs();
			this.dbClosed = true;
		} catch (Exception e) {
			this.success = false;
			this.errorMessage = "DB停止で失敗！" + e.getMessage();
		}
	}

	/**
	 * 日付の更新SQL文生成
	 * @param tableName 更新するテーブル名
	 * @param n_day 加算する日数
	 * @return UPDATE文文字列
	 */
	private String shiftEntryDate(String tableName, int n_day){

		// Builds an UPDATE for ENTRY_DATE stored as YYYYMMDD text. It inserts dashes for DATE,
		// adds n_day days, and joins year, month and day again without dashes. A negative n_day
		// gives text like '-3 days', which DATE also accepts; the runs of spaces lie outside the
		// quotes and are only SQL whitespace.
		String sql = " UPDATE " + tableName;
		sql += " SET ";
		sql += " ENTRY_DATE = " +
				"(SUBSTR(DATE(SUBSTR(ENTRY_DATE,1,4)||'-'||"
				+ "SUBSTR(ENTRY_DATE,5,2)||'-'||"
				+ "SUBSTR(ENTRY_DATE,7,2), '" + n_day + " days'),1,4)||"
				+ "                " +
				"SUBSTR(DATE(SUBSTR(ENTRY_DATE,1,4)||'-'||"
				+ "SUBSTR(ENTRY_DATE,5,2)||'-'||"
				+ "SUBSTR(ENTRY_DATE,7,2), '" + n_day + " days'),6,2)||"
				+ "                " +
				"SUBSTR(DATE(SUBSTR(ENTRY_DATE,1,4)||'-'||"
				+ "SUBSTR(ENTRY_DATE,5,2)||'-'||"
				+ "SUBSTR(ENTRY_DATE,7,2), '" + n_day + " days'),9,2)), ";
		// There is no WHERE clause, so every row is updated and all rows get the same current
		// timestamp.
		sql += " SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
		return sql;
	}

	/**
	 * 日付の更新SQL文生成
	 * @param tableName 更新するテーブル名
	 * @param n_day 加算する日数
	 * @return UPDATE文文字列
	 */
	private String shiftStartDate(SQLiteDatabase db, String tableName, int n_day){
		// Reads the newest SYNC_ENT_DATETIME among rows that have a START_DATE. Its first eight
		// characters are treated as YYYYMMDD and shifted by n_day with addDaysToDate.
		String sql;
		SQLiteCursor cursor;

		String retDate = "";
		sql = "SELECT ";

		sql += " SYNC_ENT_DATETIME "; // 0

		sql += " FROM " + tableName + " ";
		sql += " WHERE START_DATE IS NOT NULL ";
		sql += " ORDER BY ";
		sql += " SYNC_ENT_DATETIME DESC ";
		cursor = (SQLiteCursor)db.rawQuery(sql, null);
		int cnt = cursor.getCount();
		cursor.moveToFirst();
		if(cnt > 0){
			cnt = cursor.getCount() > 0? 1: 0;
			if (cnt > 0) {
				retDate = cursor.getString(0);
			}
		}
		cursor.close();

		int nextDays = addDaysToDate(Integer.parseInt(retDate.substring(0, 8)), n_day);

		sql = " UPDATE " + tableName;
		sql += " SET ";
		// START_DATE is shifted with the same DATE-based expression as in shiftEntryDate.
		sql += " START_DATE = " +
				"(SUBSTR(DATE(SUBSTR(START_DATE,1,4)||'-'||"
				+ "SUBSTR(START_DATE,5,2)||'-'||"
				+ "SUBSTR(START_DATE,7,2), '" + n_day + " days'),1,4)||"
				+ "                " +
				"SUBSTR(DATE(SUBSTR(START_DATE,1,4)||'-'||"
				+ "SUBSTR(START_DATE,5,2)||'-'||"
				+ "SUBSTR(START_DATE,7,2), '" + n_day + " days'),6,2)||"
				+ "                " +
				"SUBSTR(DATE(SUBSTR(START_DATE,1,4)||'-'||"
				+ "SUBSTR(START_DATE,5,2)||'-'||"
				+ "SUBSTR(START_DATE,7,2), '" + n_day + " days'),9,2)), ";
		// All rows get the same SYNC_ENT_DATETIME: nextDays followed by nine zeros. For example,
		// with n_day 5, a value whose first eight digits end in 0110 becomes one ending in
		// 0115000000000.
		sql += " SYNC_ENT_DATETIME = '" + nextDays + "000000000" + "' ";
		return sql;
	}

	/**
	 * 日付の更新SQL文生成
	 * @param tableName 更新するテーブル名
	 * @param n_day 加算する日数
	 * @return UPDATE文文字列
	 */
	private String shiftMeasDate(String tableName, int n_day){
		// Pads the year to four digits and month and day to two by adding leading zeros and
		// keeping the rightmost characters, so month 3 becomes 03. DATE then shifts the YYYY-MM-DD
		// text, and the result is cut at positions 1, 6 and 9. SQLite evaluates every SET
		// expression on the row's values before the update, so month and day are computed from the
		// old year even though MEAS_YEAR is assigned first.
		String sql = " UPDATE " + tableName;
		sql += " SET ";
		sql += " MEAS_YEAR = " +
				"SUBSTR(" +
				"  DATE(" +
				"SUBSTR(\"000\"||MEAS_YEAR,-4,4)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_MONTH,-2,2)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_DAY,-2,2), '" + n_day + " days')," +
				"1,4)," +
				" ";
		sql += " MEAS_MONTH = " +
				"SUBSTR(" +
				"  DATE(" +
				"SUBSTR(\"000\"||MEAS_YEAR,-4,4)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_MONTH,-2,2)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_DAY,-2,2), '" + n_day + " days')," +
				"6,2)," +
				" ";
		sql += " MEAS_DAY = " +
				"SUBSTR(" +
				"  DATE(" +
				"SUBSTR(\"000\"||MEAS_YEAR,-4,4)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_MONTH,-2,2)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_DAY,-2,2), '" + n_day + " days')," +
				"9,2)," +
				" ";
		// SYNC_ENT_DATETIME gets the same current timestamp in every row; shiftMeasDateOnly
		// differs only in leaving this out.
		sql += " SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
		return sql;
	}

	/**
	 * 日付の更新SQL文生成
	 * @param tableName 更新するテーブル名
	 * @param n_day 加算する日数
	 * @return UPDATE文文字列
	 */
	private String shiftYearMonthDay(String tableName, int n_day){
		// Same expression as shiftMeasDate, applied to columns named YEAR, MONTH and DAY.
		String sql = " UPDATE " + tableName;
		sql += " SET ";
		sql += " YEAR = " +
				"SUBSTR(" +
				"  DATE(" +
				"SUBSTR(\"000\"||YEAR,-4,4)||'-'||" +
				"       SUBSTR(\"0\"||MONTH,-2,2)||'-'||" +
				"       SUBSTR(\"0\"||DAY,-2,2), '" + n_day + " days')," +
				"1,4)," +
				" ";
		sql += " MONTH = " +
				"SUBSTR(" +
				"  DATE(" +
				"SUBSTR(\"000\"||YEAR,-4,4)||'-'||" +
				"       SUBSTR(\"0\"||MONTH,-2,2)||'-'||" +
				"       SUBSTR(\"0\"||DAY,-2,2), '" + n_day + " days')," +
				"6,2)," +
				" ";
		sql += " DAY = " +
				"SUBSTR(" +
				"  DATE(" +
				"SUBSTR(\"000\"||YEAR,-4,4)||'-'||" +
				"       SUBSTR(\"0\"||MONTH,-2,2)||'-'||" +
				"       SUBSTR(\"0\"||DAY,-2,2), '" + n_day + " days')," +
				"9,2)," +
				" ";
		sql += " SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";

		return sql;
	}

	/**
	 * Same as shiftEntryDate, but for a lower-case entry_date column; the walk tables use it.
	 */
	private String shiftLowerEntryDate(String tableName, int n_day){

		String sql = " UPDATE " + tableName;
		sql += " SET ";
		sql += " entry_date = " +
				"(SUBSTR(DATE(SUBSTR(entry_date,1,4)||'-'||"
				+ "SUBSTR(entry_date,5,2)||'-'||"
				+ "SUBSTR(entry_date,7,2), '" + n_day + " days'),1,4)||"
				+ "                " +
				"SUBSTR(DATE(SUBSTR(entry_date,1,4)||'-'||"
				+ "SUBSTR(entry_date,5,2)||'-'||"
				+ "SUBSTR(entry_date,7,2), '" + n_day + " days'),6,2)||"
				+ "                " +
				"SUBSTR(DATE(SUBSTR(entry_date,1,4)||'-'||"
				+ "SUBSTR(entry_date,5,2)||'-'||"
				+ "SUBSTR(entry_date,7,2), '" + n_day + " days'),9,2)), ";
		sql += " SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";

		return sql;
	}

	/**
	 * Same as shiftMeasDate without the SYNC_ENT_DATETIME assignment, so the statement ends after
	 * MEAS_DAY with no trailing comma.
	 */
	private String shiftMeasDateOnly(String tableName, int n_day){
		String sql = " UPDATE " + tableName;
		sql += " SET ";
		sql += " MEAS_YEAR = " +
				"SUBSTR(" +
				"  DATE(" +
				"SUBSTR(\"000\"||MEAS_YEAR,-4,4)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_MONTH,-2,2)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_DAY,-2,2), '" + n_day + " days')," +
				"1,4)," +
				" ";
		sql += " MEAS_MONTH = " +
				"SUBSTR(" +
				"  DATE(" +
				"SUBSTR(\"000\"||MEAS_YEAR,-4,4)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_MONTH,-2,2)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_DAY,-2,2), '" + n_day + " days')," +
				"6,2)," +
				" ";
		sql += " MEAS_DAY = " +
				"SUBSTR(" +
				"  DATE(" +
				"SUBSTR(\"000\"||MEAS_YEAR,-4,4)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_MONTH,-2,2)||'-'||" +
				"       SUBSTR(\"0\"||MEAS_DAY,-2,2), '" + n_day + " days')," +
				"9,2)" +
				"";
		return sql;
	}

	/**
	 * DBデモデータ日付シフト
	 */
	private void shiftDemoDates(){
		// The offset is computed from the newest T_SMBG_DT measurement before any table is
		// updated; T_SMBG_DT itself is shifted later, in the first loop.
		try {
			Thread.sleep(500);
			this.progressMessage = "Demoデータの日付を変更…";
			this.uiHandler.sendEmptyMessage(1);
			String theDate = this.latestMeasDate(AppState.mainDb, "T_SMBG_DT");
			// With no measurements, the dates are left unchanged and success stays true.
			if(theDate.equals("")){
				return;
			}
			// The +1 makes the shift one day more than the whole days elapsed: a newest
			// measurement 36 hours ago gives daysSince 1 and offsetDays 2.
			int offsetDays = this.daysSince(theDate) + 1;

			WalkDbManager wDB = new WalkDbManager(this);

			//T_SMBG_DT
			for(int i=0; i < this.tableList8.length; i++){
				if(this.tableList8[i].equals("T_SMBG_LIBRE_DT")){
					String libreDate = this.latestMeasDate(AppState.mainDb, "T_SMBG_LIBRE_DT");
					// T_SMBG_LIBRE_DT uses its own newest measurement when it has one and falls
					// back to the T_SMBG_DT offset when it is empty.
					int offsetDays1 = libreDate.equals("") ? offsetDays : this.daysSince(libreDate) + 1;
					this.applyUpdate(AppState.mainDb, this.tableList8[i], offsetDays1, MODE_MEAS_DATE);
					this.progressDialog.setProgress(++this.progressCount);
				}else{
					this.applyUpdate(AppState.mainDb, this.tableList8[i], offsetDays, MODE_MEAS_DATE);
					this.progressDialog.setProgress(++this.progressCount);
				}
			}
			for(int i=0; i < this.tableList9.length; i++){
				this.applyUpdate(AppState.mainDb, this.tableList9[i], offsetDays, MODE_MEAS_DATE_ONLY);
				this.progressDialog.setProgress(++this.progressCount);
			}
			for(int i=0; i < this.tableList10.length; i++){
				this.applyUpdate(AppState.mainDb, this.tableList10[i], offsetDays, MODE_YMD);
				this.progressDialog.setProgress(++this.progressCount);
			}
			for(int i=0; i < this.tableList4.length; i++){
				this.applyUpdate(AppState.mainDb, this.tableList4[i], offsetDays, MODE_ENTRY_DATE);
				this.progressDialog.setProgress(++this.progressCount);
			}
			for(int i=0; i < this.tableList7.length; i++){
				shiftWalkTable(wDB, this.tableList7[i], offsetDays);
				this.progressDialog.setProgress(++this.progressCount);
			}
			// tableList2[0] is T_HBA1C_DT, shifted through its YEAR, MONTH and DAY columns.
			this.applyUpdate(AppState.mainDb, this.tableList2[0], offsetDays, MODE_YMD_ALT);
			this.progressDialog.setProgress(++this.progressCount);

			this.applyUpdate(AppState.mainDb, "T_SMBGMEMO_DT", offsetDays, MODE_MEAS_DATE);
			this.progressDialog.setProgress(++this.progressCount);

			this.applyUpdate(AppState.mainDb, "T_MEDICINE_DT", offsetDays, MODE_START_DATE);
			this.progressDialog.setProgress(++this.progressCount);

			// These three tables are shifted row by row in Java instead of with one SQL date
			// expression.
			this.shiftTwoDaysTable(AppState.mainDb, offsetDays);
			this.progressDialog.setProgress(++this.progressCount);

			this.shiftPompStop(AppState.mainDb, offsetDays);
			this.progressDialog.setProgress(++this.progressCount);

			this.shiftMedicineDosing(AppState.mainDb, offsetDays);
			this.progressDialog.setProgress(++this.progressCount);

		} catch (Exception e) {
			this.success = false;
			this.errorMessage = "デモデータの日付変更で失敗！" + e.getMessage();
		}
	}

	/**
	 * Picks the statement builder by mode and runs the result; only MODE_START_DATE needs the
	 * database, because it runs a query before it builds the statement.
	 */
	private void applyUpdate(SQLiteDatabase mainDb, String tableName, int offsetDays, int tableKind){
		String sql = "";
		switch (tableKind) {
		case MODE_MEAS_DATE:
			sql = shiftMeasDate(tableName, offsetDays);
			break;
		case MODE_MEAS_DATE_ONLY:
			sql = shiftMeasDateOnly(tableName, offsetDays);
			break;
		case MODE_YMD:
		case MODE_YMD_ALT:
			sql = shiftYearMonthDay(tableName, offsetDays);
			break;
		case MODE_ENTRY_DATE:
			sql = shiftEntryDate(tableName, offsetDays);
			break;
		case MODE_LOWER_ENTRY_DATE:
			sql = shiftLowerEntryDate(tableName, offsetDays);
			break;
		case MODE_START_DATE:
			sql = shiftStartDate(mainDb, tableName, offsetDays);
			break;
		}
		mainDb.execSQL(sql);
	}

	/**
	 * START_DATE and END_DATE are read as YYYYMMDD integers and shifted with addDaysToDate. Each
	 * UPDATE finds its row by matching ID and all of its old values.
	 */
	private void shiftTwoDaysTable(SQLiteDatabase db, int offsetDays){
		String sql;
		SQLiteCursor cursor;
		sql = "SELECT ";

		sql += " ID, "; // 0
		sql += " START_DATE, "; // 1
		sql += " END_DATE, "; // 2
		sql += " SYNC_ENT_DATETIME "; // 3

		sql += " FROM T_2DAYS_DT ";

		sql += " WHERE START_DATE IS NOT NULL ";

		sql += " ORDER BY ";

		sql += " START_DATE DESC ";

		cursor = (SQLiteCursor)db.rawQuery(sql, null);
		int recCount = cursor.getCount();
		cursor.moveToFirst();
		if(recCount > 0){
			int startDate;
			int endDate;
			int id;
			String syncEntDatetime;
			for(int i=0; i < recCount; i++){
				id = cursor.getInt(0);
				startDate = cursor.getInt(1);
				endDate = cursor.getInt(2);
				syncEntDatetime = cursor.getString(3);

				sql = "UPDATE T_2DAYS_DT ";
				sql += " SET ";
				sql += " START_DATE = " + this.addDaysToDate(startDate, offsetDays) + ", ";
				sql += " END_DATE = " + this.addDaysToDate(endDate, offsetDays) + ", ";
				sql += " SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
				sql += " WHERE START_DATE IS NOT NULL ";
				sql += " AND ID = " + id + " ";
				sql += " AND START_DATE = " + startDate + " ";
				sql += " AND END_DATE = " + endDate + " ";
				sql += " AND SYNC_ENT_DATETIME = '" + syncEntDatetime + "' ";

				db.execSQL(sql);

				cursor.moveToNext();
			}
		}
		cursor.close();
	}

	/**
	 * Shifts DOSING_DATE row by row and writes SYNC_KEY_DATETIME and TIMEZONE_ID back unchanged.
	 * Rows that share all three old values are all shifted by the first UPDATE that matches them.
	 */
	private void shiftMedicineDosing(SQLiteDatabase db, int offsetDays){
		String sql;
		SQLiteCursor cursor;
		sql = "SELECT ";

		sql += " DOSING_DATE, "; // 0
		sql += " SYNC_KEY_DATETIME, "; // 1
		sql += " TIMEZONE_ID "; // 2

		sql += " FROM T_MEDICINE_CHECK_DOSING ";

		sql += " WHERE DOSING_DATE IS NOT NULL ";

		sql += " ORDER BY ";

		// Newest first: with a positive offset, each shifted date is later than every row still to
		// come, so a later UPDATE cannot match a row that has already moved.
		sql += " DOSING_DATE DESC ";

		cursor = (SQLiteCursor)db.rawQuery(sql, null);
		int recCount = cursor.getCount();
		cursor.moveToFirst();
		if(recCount > 0){
			int dosingDate;
			int timezoneId;
			String syncKeyDatetime;
			for(int i=0; i < recCount; i++){
				dosingDate = cursor.getInt(0);
				syncKeyDatetime = cursor.getString(1);
				timezoneId = cursor.getInt(2);

				sql = "UPDATE T_MEDICINE_CHECK_DOSING ";
				sql += " SET ";
				sql += " SYNC_KEY_DATETIME = '" + syncKeyDatetime + "', ";
				sql += " DOSING_DATE = " + this.addDaysToDate(dosingDate, offsetDays) + ", ";
				sql += " TIMEZONE_ID = " + timezoneId + " ";
				sql += " WHERE DOSING_DATE IS NOT NULL ";
				sql += " AND DOSING_DATE = " + dosingDate + " ";
				sql += " AND SYNC_KEY_DATETIME = '" + syncKeyDatetime + "' ";
				sql += " AND TIMEZONE_ID = " + timezoneId + " ";

				db.execSQL(sql);

				cursor.moveToNext();
			}
		}
		cursor.close();
	}

	/**
	 * Rebuilds each row's start and end with Calendar, so added days can cross month and year
	 * boundaries while hour and minute stay the same. The UPDATE finds the row by every old field
	 * plus SYNC_ENT_DATETIME, and the newest-first order keeps already shifted rows out of later
	 * matches when the offset is positive.
	 */
	private String shiftPompStop(SQLiteDatabase db, int offsetDays){
		String sql;
		SQLiteCursor cursor;

		String ret = "";
		sql = "SELECT ";

		sql += " MEAS_YEAR_STR, "; // 0
		sql += " MEAS_MONTH_STR, "; // 1
		sql += " MEAS_DAY_STR, "; // 2
		sql += " MEAS_HOUR_STR, "; // 3
		sql += " MEAS_MINUTE_STR, "; // 4
		sql += " MEAS_YEAR_END, "; // 5
		sql += " MEAS_MONTH_END, "; // 6
		sql += " MEAS_DAY_END, "; // 7
		sql += " MEAS_HOUR_END, "; // 8
		sql += " MEAS_MINUTE_END, "; // 9
		sql += " SYNC_ENT_DATETIME "; // 10

		sql += " FROM T_POMP_STOP ";

		sql += " WHERE MEAS_YEAR_STR IS NOT NULL ";

		sql += " ORDER BY ";

		sql += " MEAS_YEAR_STR DESC, ";
		sql += " MEAS_MONTH_STR DESC, ";
		sql += " MEAS_DAY_STR DESC, ";
		sql += " MEAS_HOUR_STR DESC, ";
		sql += " MEAS_MINUTE_STR DESC ";

		cursor = (SQLiteCursor)db.rawQuery(sql, null);
		int recCount = cursor.getCount();
		cursor.moveToFirst();
		if(recCount > 0){
			int measYearStr;
			int measMonthStr;
			int measDayStr;
			int measHourStr;
			int measMinuteStr;
			int measYearEnd;
			int measMonthEnd;
			int measDayEnd;
			int measHourEnd;
			int measMinuteEnd;
			String syncEntDatetime;
			Calendar calendar;
			for(int i=0; i < recCount; i++){
				measYearStr = cursor.getInt(0);
				measMonthStr = cursor.getInt(1);
				measDayStr = cursor.getInt(2);
				measHourStr = cursor.getInt(3);
				measMinuteStr = cursor.getInt(4);
				measYearEnd = cursor.getInt(5);
				measMonthEnd = cursor.getInt(6);
				measDayEnd = cursor.getInt(7);
				measHourEnd = cursor.getInt(8);
				measMinuteEnd = cursor.getInt(9);
				syncEntDatetime = cursor.getString(10);

				//-- startDate --------------------------------------------------
				calendar = Calendar.getInstance();
				// Calendar.set takes a zero-based month, hence measMonthStr - 1 here and the +1
				// when MONTH is read back.
				calendar.set(measYearStr, measMonthStr - 1,
						measDayStr, measHourStr, measMinuteStr);
				calendar.add(Calendar.DAY_OF_MONTH, offsetDays);

				//-- endDate --------------------------------------------------
				Calendar calendarEnd = Calendar.getInstance();
				calendarEnd.set(measYearEnd, measMonthEnd - 1,
						measDayEnd, measHourEnd, measMinuteEnd);
				calendarEnd.add(Calendar.DAY_OF_MONTH, offsetDays);

				//-- UPDATE ----------------------------------------------------

				sql = "UPDATE T_POMP_STOP ";
				sql += " SET ";
				sql += " MEAS_YEAR_STR = " + calendar.get(Calendar.YEAR) + ", ";
				sql += " MEAS_MONTH_STR = " + (calendar.get(Calendar.MONTH) + 1) + ", ";
				sql += " MEAS_DAY_STR = " + calendar.get(Calendar.DAY_OF_MONTH) + ", ";
				sql += " MEAS_HOUR_STR = " + calendar.get(Calendar.HOUR_OF_DAY) + ", ";
				sql += " MEAS_MINUTE_STR = " + calendar.get(Calendar.MINUTE) + ", ";
				sql += " MEAS_YEAR_END = " + calendarEnd.get(Calendar.YEAR) + ", ";
				sql += " MEAS_MONTH_END = " + (calendarEnd.get(Calendar.MONTH) + 1) + ", ";
				sql += " MEAS_DAY_END = " + calendarEnd.get(Calendar.DAY_OF_MONTH) + ", ";
				sql += " MEAS_HOUR_END = " + calendarEnd.get(Calendar.HOUR_OF_DAY) + ", ";
				sql += " MEAS_MINUTE_END = " + calendarEnd.get(Calendar.MINUTE) + ", ";
				sql += " SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
				sql += " WHERE MEAS_YEAR_STR IS NOT NULL ";
				sql += " AND MEAS_YEAR_STR = " + measYearStr + " ";
				sql += " AND MEAS_MONTH_STR = " + measMonthStr + " ";
				sql += " AND MEAS_DAY_STR = " + measDayStr + " ";
				sql += " AND MEAS_HOUR_STR = " + measHourStr + " ";
				sql += " AND MEAS_MINUTE_STR = " + measMinuteStr + " ";
				sql += " AND MEAS_YEAR_END = " + measYearEnd + " ";
				sql += " AND MEAS_MONTH_END = " + measMonthEnd + " ";
				sql += " AND MEAS_DAY_END = " + measDayEnd + " ";
				sql += " AND MEAS_HOUR_END = " + measHourEnd + " ";
				sql += " AND MEAS_MINUTE_END = " + measMinuteEnd + " ";
				sql += " AND SYNC_ENT_DATETIME = '" + syncEntDatetime + "' ";

				db.execSQL(sql);

				cursor.moveToNext();
			}
		}
		cursor.close();
		return ret;
	}

	/**
	 * Walk tables use the lower-case entry_date column and are updated through
	 * WalkDbManager.execRaw.
	 */
	private void shiftWalkTable(WalkDbManager db, String tableName, int offsetDays){
		String sql = this.shiftLowerEntryDate(tableName, offsetDays);
		db.execRaw(sql);
	}

	/**
	 * DB選択ボタンクリックイベント
	 * @param view ボタンコントロール
	 */
	private void onDbChoiceClick(View view){
		// The checkbox picks the two file names as a pair, long main with long walk, so they are
		// always set together.
		try {
			CheckBox chk = (CheckBox)this.findViewById(ViewIds.longDataCheck);
			if(chk.isChecked()){
				this.currentDbName = this.dummyLongDbName;
				this.currentWalkDbName = this.dummyWalkLongDbName;
			}else{
				this.currentDbName = this.dummyDbName;
				this.currentWalkDbName = this.dummyWalkDbName;
			}
			this.startTaskSafe();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * 全データベースのクローズ
	 */
	private void closeAllDbs(){
		// Closes the main and meta databases, then their helpers, then everything DbHelper tracks.
		// Any exception goes up to stopDatabase, which marks the task as failed.
		AppState.mainDb.close();
		AppState.metaDb.close();
		AppState.subHelper.close();
		AppState.metaHelper.close();
		DbHelper.closeAll();
	}

	/**
	 * DBファイルコピー
	 * @param src コピー元ファイル名
	 * @param dest コピー先ファイル名
	 * @param saveKbn 保存先区分(1:内部ストレージ)
	 * @return コピー成功フラグ
	 */
	private boolean copyDbFile(String src, String dest, int saveKbn){

		try {
			File loadFile = new File(dataDir + "/" + src);
			String destPath;
			// 2 places the file under AppState.dataDirPath, which is created when missing. Any other
			// value places it in the app's database directory.
			if(saveKbn != 2){
				File saveFile = this.context.getDatabasePath(dest);
				destPath = saveFile.getPath();
			}else{
				File sdDir = new File(AppState.dataDirPath);
				if(!sdDir.exists()){
					if(! sdDir.mkdirs()){
						throw new IOException("FAILED_TO_CREATE_PATH_ON_SD");
					}
				}
				destPath = AppState.dataDirPath + "/" + dest;
			}
			// transferTo copies the full source size starting at offset 0; the destination file is
			// created or replaced.
			FileInputStream fis = new FileInputStream(loadFile);
			FileChannel channelFrom = fis.getChannel();
			FileOutputStream fos = new FileOutputStream(destPath);
			FileChannel channelTo = fos.getChannel();
			channelFrom.transferTo(0, channelFrom.size(), channelTo);
			channelFrom.close();
			channelTo.close();
			return true;
		} catch (Exception e) {
			this.errorMessage = "DBファイルのコピーで失敗！" + e.getMessage();
		}
		return false;
	}

	/**
	 * マスタDBを内部ストレージへコピー
	 * @return　コピー成功フラグ
	 */
	private boolean copyDbToInternal(String srcName){
		// Always writes to the app's database directory. The storage setting is not consulted
		// here, because it is read from this very file afterwards.
		try {
			File loadFile = new File(dataDir + "/" + srcName );
			File saveFile = this.context.getDatabasePath(srcName);
			FileInputStream fis = new FileInputStream(loadFile);
			FileChannel channelFrom = fis.getChannel();
			FileOutputStream fos = new FileOutputStream(saveFile.getPath());
			FileChannel channelTo = fos.getChannel();
			channelFrom.transferTo(0, channelFrom.size(), channelTo);
			channelFrom.close();
			channelTo.close();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * ダウンロードした予備DBファイルの削除
	 */
	private void deleteTempFiles(){
		// Passes the two downloaded files of the chosen dataset to AppState.wipeAndDelete; a
		// failure only replaces errorMessage.
		try {
			AppState.wipeAndDelete(new File(dataDir + "/" + this.currentDbName));
			AppState.wipeAndDelete(new File(dataDir + "/" + this.currentWalkDbName));
		} catch (Exception e) {
			this.errorMessage = "一時保存DBの削除で失敗！" + e.getMessage();
		}
	}

	/**
	 * Wraps startTask so that no exception leaves the click handler.
	 */
	private void startTaskSafe(){
		try {
			this.startTask();
		} catch (Exception e) {
		}
	}

	/**
	 * DBを開き直す
	 */
	private void reopenDatabases() throws Exception{
		// Reads the storage setting from the meta database opened by copyDatabaseFiles, so it must
		// run after that copy. The resulting path prefix is passed to SubOpenHelper when the main
		// database is reopened.
		try {
			MetaSetting appSet = new MetaSetting();
			appSet.loadFromDb();
			String mainFilePath = "";
			// Only 2 opens the main DB under AppState.dataDirPath. Any other value uses the default
			// database location.
			if(appSet.getDataSaveKbn() == 2){
				mainFilePath = AppState.dataDirPath + "/";
			}
			// Meta settings are cleared and the device id is set to 0 and written through
			// AppState.metaDb before the main database is opened.
			AppState.clearMetaSetting(this.getApplicationContext());
			appSet.setDeviceId(0);
			appSet.update(AppState.metaDb);
			AppState.subHelper = new SubOpenHelper(this.getApplicationContext(), "db_DiabetesSmartTool", 51, mainFilePath);
			AppState.mainDb = AppState.subHelper.getWritableDatabase();
			DbHelper.closeAll();
			new WalkDbManager(this.getApplicationContext());
			System.gc();
		} catch (Exception e) {
			// The exception is rethrown unchanged, so reopenDb records its message and onKeyDown
			// ignores it.
			throw e;
		}
	}

	/**
	 * 全データ削除
	 */
	private void deleteAllData(){
		// Clears every table in tableList1 to tableList4, tableList6 and tableList7, plus the
		// basal and bolus tables, pausing 300 ms after each listed table. A failure is recorded in
		// errorMessage but success is left unchanged, so run() continues to the download.
		try {
			this.progressMessage = "全てのデータを削除…";
			this.uiHandler.sendEmptyMessage(1);
			for(int i=0; i < this.tableList1.length; i++){
				this.deleteTable(AppState.mainDb, this.tableList1[i]);
				Thread.sleep(300);
			}
			this.progressDialog.setProgress(++this.progressCount);
			for(int i=0; i < this.tableList2.length; i++){
				this.deleteTable(AppState.mainDb, this.tableList2[i]);
				Thread.sleep(300);
			}
			this.progressDialog.setProgress(++this.progressCount);
			for(int i=0; i < this.tableList3.length; i++){
				this.deleteTable(AppState.mainDb, this.tableList3[i]);
				Thread.sleep(300);
			}
			this.progressDialog.setProgress(++this.progressCount);
			for(int i=0; i < this.tableList4.length; i++){
				this.deleteTable(AppState.mainDb, this.tableList4[i]);
				Thread.sleep(300);
			}
			this.progressDialog.setProgress(++this.progressCount);
			for(int i=0; i < this.tableList6.length; i++){
				this.deleteMedicineTable(AppState.mainDb, this.tableList6[i]);
				Thread.sleep(300);
			}
			this.progressDialog.setProgress(++this.progressCount);
			for(int i=0; i < this.tableList7.length; i++){
				// A new WalkDbManager is created for each walk table.
				this.deleteWalkTable(new WalkDbManager(this), this.tableList7[i]);
				Thread.sleep(300);
			}
			this.progressDialog.setProgress(++this.progressCount);
			//DBコンパクト
			AppState.metaDb.execSQL("VACUUM");
			this.deleteTable(AppState.mainDb, "T_BASAL");
			this.deleteTable(AppState.mainDb, "T_BASAL_INFO");
			this.progressDialog.setProgress(++this.progressCount);
			this.deleteTable(AppState.mainDb, "T_BASAL_TEMP");
			this.deleteTable(AppState.mainDb, "T_BOLUS");
			this.progressDialog.setProgress(++this.progressCount);
			this.deleteAllTables(AppState.mainDb);
			Thread.sleep(300);
		} catch (Exception e) {
			this.errorMessage = "DBの全削除で失敗！" + e.getMessage();
		}
	}

	/**
	 * Pads month and day to two digits and leaves the year unchanged: month 3 and day 5 give the
	 * year followed by 0305. A year below 1000 gives fewer than eight digits, which addDaysToDate
	 * cannot split again.
	 */
	public String formatDate(int year, int month, int day){
		String sBranchYear = String.valueOf(year);
		String sBranchMonth = String.valueOf(month);
		String sBranchDay = String.valueOf(day);

		sBranchMonth = (sBranchMonth.length() == 1 ? "0" + sBranchMonth : sBranchMonth);
		sBranchDay = (sBranchDay.length() == 1 ? "0" + sBranchDay : sBranchDay);

		return sBranchYear + sBranchMonth +sBranchDay;
	}

	/**
	 * Applies the same padding to hour and minute: hour 7 and minute 5 end the string in 0705,
	 * giving twelve characters for a four-digit year.
	 */
	public String formatDateTime(int year, int month, int day, int hour, int minute){
		String sBranchYear = String.valueOf(year);
		String sBranchMonth = String.valueOf(month);
		String sBranchDay = String.valueOf(day);
		String sBranchHour = String.valueOf(hour);
		String sBranchMinute = String.valueOf(minute);

		sBranchMonth = (sBranchMonth.length() == 1 ? "0" + sBranchMonth : sBranchMonth);
		sBranchDay = (sBranchDay.length() == 1 ? "0" + sBranchDay : sBranchDay);
		sBranchHour = (sBranchHour.length() == 1 ? "0" + sBranchHour : sBranchHour);
		sBranchMinute = (sBranchMinute.length() == 1 ? "0" + sBranchMinute : sBranchMinute);

		return sBranchYear + sBranchMonth +sBranchDay + sBranchHour + sBranchMinute;
	}

	public String emptySuffix(){
		String sql = "";

		return sql;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity in every state. If stopDatabase closed the databases and
		// reopenDb has not reopened them, reopenDatabases runs first and any error it throws is
		// ignored.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(this.dbClosed){
				try {
					this.reopenDatabases();
				} catch (Exception e) {
				}
			}
			finish();
			// For the back key, the superclass handler is not called.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so handleMessage runs there. The worker sends 0 for the result dialog and 1 for new
	 * progress text.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 0){
				showResultDialog();
			}else{
				progressDialog.setMessage(progressMessage);
			}
		}
	};

}
