/*
 * Deletes stored measurement rows from one table, either all of them or those dated on or before a
 * cutoff picked in a spinner, after the user confirms in a dialog. Confirming builds a horizontal
 * progress dialog and starts a worker thread on this activity's own run(). The worker computes the
 * cutoff, runs the DELETE and then VACUUM on AppState.mainDb. It reports progress through mHandler
 * by first writing the shared field mProgressMsg and then sending DISP_MESSAGE. In finally it
 * sends COMPLETED, and the handler then shows a success or error dialog based on mCompleted and
 * mErrorMsg.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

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

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity;

/**
 * フリースタイルリブレのデータを削除するActivityクラスです。
 */
public class DataLibreDeleteActvity extends BaseActivity implements Runnable {

    ///////////////////////// イベント /////////////////////////

    /**
     * 削除ボタン押下イベントです。
     * @param view
     */
    public void BtnDelete_Click(View view)
    {
        try
        {
            // 警告のダイアログを出し,削除ボタンを押下された場合のみ本処理に遷移する
            final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            // Only the positive button leads to deletion; the negative listener is empty, so
            // choosing it just closes the dialog.
            dlg.setTitle(getResources().getString(ResString.dia_smt_tool_DtDelete_check_title)).setMessage(getResources().getString(ResString.dia_smt_tool_DtDelete_check_message)).setPositiveButton(getResources().getString(ResString.common_deleteDialogYesButton),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // メイン処理
                            startDeletion();
                        }
                    });
            dlg.setNegativeButton(getResources().getString(ResString.common_deleteDialogNoButton),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            // Any exception while building or showing the dialog is caught below and ignored, so
            // the button then has no visible effect.
            final AlertDialog alert = dlg.create();
            alert.show();
        }
        catch ( Exception ex )
        {
        }
    }

    ///////////////////////// オーバーライド /////////////////////////

    /**
     * 初期処理
     */
    @Override
    protected void CreateInit()
    {
        super.CreateInit();

        // Selecting the last spinner entry makes it the default period; run() turns position p
        // into (p + 1) * 3, so with five entries the last one, position 4, gives 15, the
        // delete-all case.
        try
        {
            // 期間
            on4sSpiner = (Spinner)findViewById(ResId.cboDtDeleteKikan);
            
            // 選択肢のindex値をセットする(この場合は一番下を選択)
            on4sSpiner.setSelection( on4sSpiner.getCount() - 1 );
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Activityが生成された時に呼ばれます。
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before CreateInit, because CreateInit looks up the spinner by id.
        setContentView(ResLayout.setting_libre_data_delete);

        CreateInit();
    }

    /**
     * 非同期処理を実施します。
     *
     */
    public void run()
    {
        // Runs on the thread started by startDeletion, not on the UI thread, so UI updates go
        // through mHandler, apart from the progress calls on mProgressDialog.
        try
        {
            // 日付のループ条件、削除クエリの条件
            Calendar calendar = Calendar.getInstance();

            // 選択された位置の取得
            int selectedPosition = on4sSpiner.getSelectedItemPosition();

            // 位置は0から始まるので1足しておく
            int optionId = selectedPosition + 1;
            // 3の倍数に合わせる
            optionId *= 3;

            // Positions 0 to 3 give 3, 6, 9 and 12 months; position 4 gives 15, which deletes
            // every row of the first table instead of filtering by date.
            if (optionId == 15){

                // 全件削除処理の場合

                mProgressDialog.setProgress(1);

                // The message text is stored in the field before the empty message is sent,
                // because the handler reads mProgressMsg when it runs on the UI thread.
                mProgressMsg = mResourceTableLabels[0] + " " + getResources().getString(ResString.dia_smt_tool_DtDelete_msg_info02);
                mHandler.sendEmptyMessage(DISP_MESSAGE);

                // レコード削除
                deleteTable(AppState.mainDb, mResourceTableNames[0]);

                // The 300 ms pause keeps each status line on screen long enough to be read.
                Thread.sleep(300);

                mProgressMsg = getResources().getString(ResString.dia_smt_tool_DtDelete_msg_info03);
                mHandler.sendEmptyMessage(DISP_MESSAGE);

                // 未使用領域再利用処理
                AppState.mainDb.execSQL("VACUUM");

            } else {

                // 削除データを作成する

                // 選択した期間を計算する(3,6,9,12カ月)
                calendar.add(Calendar.MONTH, -1 * optionId);

                // Calendar.MONTH is zero-based, so 1 is added; with optionId 3 and a current month
                // of 5, the cutoff month becomes 2 with the same day, clamped by Calendar if that
                // month is shorter.
                yyyy = calendar.get(Calendar.YEAR);
                MM = calendar.get(Calendar.MONTH) + 1;
                dd = calendar.get(Calendar.DAY_OF_MONTH);

                int progress = 0;

                // 各テーブルに対してループしてDELETE文を実行する
                for (int i = 0; i < mResourceTableNames.length; i++) {
                    // Progress counts finished tables and so matches setMax(mNumOfTables) in
                    // startDeletion; with one table it goes from 0 to 1.
                    progress++;
                    mProgressDialog.setProgress(progress);

                    mProgressMsg = mResourceTableLabels[i] + " " + getResources().getString(ResString.dia_smt_tool_DtDelete_msg_info02);
                    mHandler.sendEmptyMessage(DISP_MESSAGE);

                    // 対象のテーブルに対してDELETE文を実行する
                    deleteTableByDate(AppState.mainDb, mResourceTableNames[i]);

                    Thread.sleep(300);
                }

                mProgressMsg = getResources().getString(ResString.dia_smt_tool_DtDelete_msg_info03);
                mHandler.sendEmptyMessage(DISP_MESSAGE);

                // 未使用領域再利用処理
                AppState.mainDb.execSQL("VACUUM");
            }

            // Reached only when every delete and the VACUUM succeeded; any exception skips this
            // and records its message instead.
            mCompleted = true;
        }
        catch (Exception ex)
        {
            // getMessage() may be null, which showResultDialog then shows as "[null]".
            mErrorMsg = ex.getMessage();
            mCompleted = false;
        }
        finally
        {
            // プログレスダイアログを閉じる
            mProgressDialog.dismiss();
            // Sent in finally so the result dialog appears on success and on failure alike.
            mHandler.sendEmptyMessage(COMPLETED);
        }
    }

    ///////////////////////// ユーザ定義 /////////////////////////

    // 状態定数
    private static final int DISP_MESSAGE = 1;
    /**
     * Used as Message.what values; mHandler treats COMPLETED as the end signal and any other value
     * as a progress update.
     */
    private static final int COMPLETED = 0;
    private boolean mCompleted;

    // テーブル名をlibre分だけの対応とした
    private String[] mResourceTableNames = new String[]{
            "T_SMBG_LIBRE_DT"
    };

    // テーブルの表示名
    private String[] mResourceTableLabels = AppState.appContext.getResources().getStringArray(ResArray.dtdelete_DeleteLibreDisp);

    // テーブル数
    private int mNumOfTables = mResourceTableNames.length;

    // 期間(スピナから取得)
    private Spinner on4sSpiner;

    // プログレスバー
    private ProgressDialog mProgressDialog = null;

    /**
     * The exception is rethrown so that run() sees it and reports it in the error dialog.
     */
    private void deleteTableByDate(SQLiteDatabase database, String tableName)
    {
        try
        {
            // deleteSql true gives a DELETE, and order false leaves out the suffix.
            String sql = buildDateFilterSql(true, tableName, false);

            database.execSQL(sql);
        }
        catch ( Exception ex)
        {
            throw ex;
        }
    }

    private void deleteTable(SQLiteDatabase database, String tableName)
    {
        try
        {
            String sql = buildTableSql(true, tableName, false);

            database.execSQL(sql);
        }
        catch ( Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Builds either a DELETE or a COUNT query over the rows dated on or before the cutoff held in
     * yyyy, MM and dd, which run() must set before this is called.
     */
    private String buildDateFilterSql(boolean deleteSql, String tableName, boolean order) {
        String sql = null;

        if (deleteSql) {
            sql = "DELETE FROM ";
        } else {
            sql = "SELECT COUNT(*) AS CNT FROM ";
        }

        sql += tableName + " ";

        // Rows whose year is null never match, so they survive a dated delete.
        sql += " WHERE MEAS_YEAR IS NOT NULL ";

        // The date columns are packed into one yyyymmdd number, so year Y, month 3, day 7 becomes
        // Y * 10000 + 307, and one integer comparison orders dates correctly.
        sql += "   AND (MEAS_YEAR * 10000 + ";
        sql += "        MEAS_MONTH * 100 + ";
        sql += "        MEAS_DAY) <= ";

        // The comparison is <=, so rows on the cutoff day itself are deleted too.
        sql += yyyy * 10000 + MM * 100 + dd;

        if (order) {
            sql += getSqlSuffix();
        }

        return sql;
    }

    /**
     * Returns an empty string, so passing order true adds nothing to either query.
     */
    public String getSqlSuffix() {
        return "";
    }

    /**
     * Same as buildDateFilterSql but without a WHERE clause, so a DELETE built here removes every
     * row of the table.
     */
    private String buildTableSql(boolean deleteSql, String tableName, boolean order) {
        String sql = null;

        if (deleteSql) {
            sql = "DELETE FROM ";
        } else {
            sql = "SELECT COUNT(*) AS CNT FROM ";
        }

        sql += tableName + " ";

        if (order) {
            sql += getSqlSuffix();
        }

        return sql;
    }

    // Year
    private int yyyy;

    // month
    private int MM;

    // day
    private int dd;

    /**
     * Status text written by the worker thread and read by mHandler on the UI thread.
     */
    private String mProgressMsg;

    // エラーメッセージ
    private String mErrorMsg;

    // 非同期処理クラス
    private Thread thread = null;

    /**
     * 削除スレッドからの通知をUIに反映させるためのhandler
     */
    private Handler mHandler = new Handler() {
        // The handler is created in a field initializer while the activity is constructed, so this
        // runs on the main thread's looper.
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                // 削除完了／エラーのダイアログを出す
                showResultDialog();
            } else{
                // プログレスステータスを更新する
                mProgressDialog.setMessage(mProgressMsg);
            }
        }
    };

    /***
     * 削除完了／エラーを表示するダイアログを出す
     */
    private void showResultDialog()
    {
        AlertDialog.Builder alert = null;

        if( mCompleted == true ) {
            alert = new AlertDialog.Builder(this);

            alert.setTitle(ResString.dia_smt_tool_DtDelete_success_title);
            alert.setMessage(ResString.dia_smt_tool_DtDelete_success_message);
        }else{
            alert = new AlertDialog.Builder(this);

            String message = getResources().getString(ResString.dia_smt_tool_DtDelete_error_message);
            // The raw exception text is appended in brackets after the localized error message.
            String errorWord = "[" + mErrorMsg + "]";
            message += errorWord;

            alert.setTitle(ResString.dia_smt_tool_DtDelete_error_title);
            alert.setMessage(message);
        }
        // A null listener means OK only dismisses the dialog.
        alert.setPositiveButton(ResString.btn_ok, null);
        alert.show();
    }

    /**
     * 削除処理を開始する
     */
    private void startDeletion()
    {
        // A new dialog is built on each run; its maximum is the table count, which the worker's
        // progress counter reaches after the last table.
        mProgressDialog = new ProgressDialog(this);
        // タイトル
        mProgressDialog.setTitle(ResString.dia_smt_tool_DtDelete_msg_title);
        mProgressDialog.setMessage(getResources().getString(ResString.dia_smt_tool_DtDelete_msg_info01));
        // プログレスダイアログ表示形式指定（横棒スタイル）
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // プログレスダイアログの最大値
        mProgressDialog.setMax(mNumOfTables);
        // キャンセル可能かどうかを指定
        mProgressDialog.setCancelable(false);
        // プログレスダイアログを表示
        mProgressDialog.show();

        // The result fields are reset before the thread starts, so a value from an earlier run
        // cannot leak into this result dialog.
        mErrorMsg = "";
        mCompleted = false;

        // 削除スレッドを立ち上げる
        thread = new Thread(this);
        thread.start();
    }
}
