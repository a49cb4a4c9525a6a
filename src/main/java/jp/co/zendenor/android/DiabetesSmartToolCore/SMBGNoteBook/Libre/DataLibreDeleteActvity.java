/*
 * Deletes rows from the single table in tableNames, either all of them or those dated on or before
 * a cutoff some months back, as picked with periodSpinner. BtnDelete_Click asks for confirmation,
 * and startDelete shows a non-cancelable progress dialog and starts a worker thread on run. run
 * then issues the DELETE and a VACUUM on AppState.mainDb. The worker reports through handler:
 * message 1 copies progressMessage into the progress dialog, and message 0 shows the outcome from
 * succeeded and errorMessage. Those fields are written by the worker and read on the handler's
 * thread.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Libre;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Spinner;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class DataLibreDeleteActvity extends BaseActivity4 implements Runnable {

	private String[] tableNames = {"T_SMBG_LIBRE_DT"};
	private String[] tableLabels;

	private ProgressDialog progressDialog;
	private ProgressDialog loadingDialog;
	private Handler handler;
	private Thread worker;
	private String progressMessage;
	private String errorMessage;
	private Spinner periodSpinner;
	/**
	 * 15 months. Spinner position p maps to (p + 1) * 3 months, so position 4 reaches this value
	 * and selects the delete-everything branch.
	 */
	private final int maxMonths = 5 * 3;
	private int progressMax;
	private int cutoffYear;
	private int cutoffMonth;
	private int cutoffDay;
	// 作業終了報告
	private boolean succeeded;

	/**
	 * Needs AppState.appContext to be set already, since the table labels are read from it while
	 * the activity is constructed. progressMax is 1, one progress step per table.
	 */
	public DataLibreDeleteActvity() {
		// コンストラクタ
		// 初期化
		tableLabels = AppState.appContext.getResources().getStringArray(
				ArrayIds.libreTableLabels);
		progressMax = tableNames.length;
		progressDialog = null;
		loadingDialog = null;

		// Created with no Looper argument, so it handles messages on the thread that constructs
		// the activity.
		handler = new Handler() {
			public void handleMessage(Message message) {
				if (message.what == 0) {
					showResultDialog();
				} else {
					progressDialog.setMessage(progressMessage);
				}
			}

		};

	}

	private String buildSql(boolean actual, String tableName,
			boolean withCutoff) {
		// actual が true なら DELETE 文、false なら件数取得の SELECT 文
		// withCutoff が true なら末尾に getSqlSuffix() を付ける
		String sql = (actual ? "DELETE FROM " : "SELECT COUNT(*) AS CNT FROM ")
				+ tableName + " ";
		if (withCutoff) {
			sql += getSqlSuffix();
		}
		return sql;

	}

	private void deleteAll(SQLiteDatabase db, String tableName){

		// Exceptions are passed on here, so a failed DELETE reaches run's catch.
		try {
			// The statement has no WHERE clause, so every row of the table is removed.
			db.execSQL(buildSql(true, tableName, false));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private void deleteBeforeCutoff(SQLiteDatabase db, String tableName) {

		// Exceptions are passed on here, so a failed DELETE reaches run's catch.
		try {
			db.execSQL(buildCutoffSql(true, tableName, false));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}

	}

	/**
	 * Dates compare as YYYYMMDD integers: month 3 and day 7 add 307 to year * 10000, so a later
	 * valid day gives a larger number. Rows with a NULL year, or whose month or day is NULL, do
	 * not match and are kept.
	 */
	private String buildCutoffSql(boolean actual, String tableName,
			boolean addLimit) {
		String sql = (actual ? "DELETE FROM " : "SELECT COUNT(*) AS CNT FROM ")
				+ tableName + " ";
		// WHERE句
		sql += " WHERE MEAS_YEAR IS NOT NULL ";
		sql += "   AND (MEAS_YEAR * 10000 + ";
		sql += "        MEAS_MONTH * 100 + ";
		sql += "        MEAS_DAY) <= ";
		sql += Integer.toString(cutoffYear * 10000 + cutoffMonth * 100
				+ cutoffDay);
		if (addLimit) {
			sql += getSqlSuffix();
		}
		return sql;
	}

	/**
	 * Yes calls startDelete and No does nothing; any error while building the dialog is swallowed.
	 */
	public void BtnDelete_Click(View v) {

		// 削除確認ダイアログ

		try {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(StringIds.deleteConfirmTitle))
					.setMessage(getResources().getString(StringIds.deleteConfirmMessage))
					// ボタン１タイトル
					.setPositiveButton(
							getResources().getString(StringIds.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 削除実行
									startDelete();
								}
							})
					// ボタン２タイトル
					.setNegativeButton(
							getResources().getString(StringIds.no),
							new DialogInterface.OnClickListener() {
								// ボタン押下時の処理 何もしない
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
		} catch (Exception ex) {

		}

	}
	/**
	 * Runs on the handler's thread after the worker ends. On failure the error text is appended in
	 * brackets, and it shows [null] when the exception had no message.
	 */
	private void showResultDialog() {
		AlertDialog.Builder builder;
		if (succeeded) {
			builder = new AlertDialog.Builder(this)
					.setTitle(StringIds.deleteDoneTitle)
					.setMessage(
							StringIds.deleteDoneMessage);
		} else {
			// 失敗時はエラーメッセージを [] で付ける
			String message = getResources().getString(StringIds.deleteFailedMessage)
					+ "["
					+ errorMessage
					+ "]";
			builder = new AlertDialog.Builder(this)
					.setTitle(StringIds.deleteFailedTitle)
					.setMessage(message);
		}

		// ボタン押下時の処理 何もしない
		builder.setPositiveButton(StringIds.ok, null).show();
	}

	protected void CreateInit() {

		super.CreateInit();
		try {
			// 期間範囲表示の制御はここで。
			periodSpinner = (Spinner) findViewById(ViewIds.periodSpinner);
			// The last position is preselected, so an untouched spinner deletes with that
			// position's period.
			periodSpinner.setSelection(periodSpinner.getCount() - 1);
		} catch (Exception ex) {

		}

	}

	public String getSqlSuffix() {

		return "";

	}

	// データ削除アクティビティの制御開始
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before CreateInit looks up periodSpinner.
		setContentView(LayoutIds.dataLibreDelete);
		CreateInit();

	}

	private void startDelete() {
		// プログレスダイアログを表示[キャンセル無効]
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(StringIds.progressTitle);
		progressDialog.setMessage(
				getResources().getString(StringIds.progressStartMessage));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(progressMax);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// 作業スレッド開始
		errorMessage = "";
		// errorMessage and succeeded are reset before the thread starts, so the result dialog
		// reflects only this run.
		succeeded = false;
		worker = new Thread(this);
		worker.start();

		return;
	}

	public void run() {
		// 作業スレッド
		int in_data = 0;
		Calendar calendar = Calendar.getInstance();
		try {
			// Position 0 gives 3 months, position 1 gives 6, and so on; the spinner is read from
			// the worker thread.
			int period = (periodSpinner.getSelectedItemPosition() + 1) * 3;

            // 全削除、または期間選択による削除の分岐
            if (period != maxMonths){
            	// 期間指定があるときの処理　指定日時以前のデータ削除
            	// 期間のマイナス
            	calendar.add(Calendar.MONTH, period * -1);
            	// 新しく構築した年、月、日
            	cutoffYear = calendar.get(Calendar.YEAR);
            	// Calendar.MONTH is 0-based, so January, read as 0, becomes cutoffMonth 1.
            	cutoffMonth = calendar.get(Calendar.MONTH) + 1 + 0;
            	cutoffDay = calendar.get(Calendar.DATE);
            	for(int i =0; i < tableNames.length; i++){
            		in_data += 1;
            		progressDialog.setProgress(in_data);
            		progressMessage =tableLabels[i]
                    + " " + getResources().getString(StringIds.deletingSuffix);
                    // Message 1 only makes the handler copy progressMessage into the progress
                    // dialog.
                    handler.sendEmptyMessage(1);
                    deleteBeforeCutoff(AppState.mainDb,tableNames[i]);
                    Thread.sleep(300L);
            	}
            	progressMessage = getResources().getString(StringIds.vacuumMessage);
                handler.sendEmptyMessage(1);
            	// VACUUM runs after the deletes, and a failure here also lands in the catch below.
            	AppState.mainDb.execSQL("VACUUM");
            }else{
            	// The delete-all branch is a single progress step that covers table 0 only.
            	progressDialog.setProgress(1);
            	progressMessage = tableLabels[0]
                        + " " + getResources().getString(StringIds.deletingSuffix);
            	handler.sendEmptyMessage(1);

        		deleteAll(AppState.mainDb,tableNames[0]);
        		Thread.sleep(300L);
        		progressMessage = getResources().getString(StringIds.vacuumMessage);
                handler.sendEmptyMessage(1);
            	AppState.mainDb.execSQL("VACUUM");
            }
			// Reached only when every statement above succeeded.
			succeeded = true;

		}catch (Exception ex){
			succeeded = false;
			// The wrapping RuntimeException keeps the original message, so the database error text
			// reaches the result dialog.
			errorMessage = ex.getMessage();
		}finally {
			// プログレスダイアログ終了
			progressDialog.dismiss();
			// Sent in both outcomes after the progress dialog closes; message 0 makes the handler
			// show the result dialog.
			handler.sendEmptyMessage(0);
		}

	}


}
