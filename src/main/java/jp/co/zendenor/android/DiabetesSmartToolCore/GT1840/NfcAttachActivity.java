/*
 * Drives one NFC session with a glucose meter from an activity. onCreate builds the
 * FelicaNfcReader and MeterDataReader on the shared MainApplication and picks a mode from the
 * EXEC_MODE extra. onResume enables foreground dispatch until a tag is seen and then calls
 * readNfcData, which takes the tag intent, sets keep-screen-on and a busy preference with the
 * process id, and starts nfcTask on a new thread. nfcTask runs a fixed handshake, then loads
 * readings, sets the clock, writes a custom image or deletes it, depending on the mode. Its
 * finally block posts exactly one result code to NfcAttachHandler, which closes the progress
 * dialog, clears the busy state and either hands the readings to GluSaveActivity through
 * SessionState or shows a finish or error dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1840;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import app.core.DateTimeRecord;
import app.core.FelicaNfcReader;
import app.core.LogEntry;
import app.core.SessionState;
import app.db.MeterRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.MainApplication;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * NFC-Attach 処理クラス
 */
public class NfcAttachActivity extends BaseActivity

{

    /**
     * Messageコード
     */
    private static final int MSG_OP_COMPLETED = 0;
    /**
     * Sent when the run fails in data-load or clock mode, including a failed status check or a
     * header error; the handler shows errorMessage if one was set, otherwise the generic read
     * error text.
     */
    private static final int MSG_NFC_READ_ERR = 1;
    /**
     * Sent only when readSuccess is true but opSuccess is not; the handler shows the verify error
     * text.
     */
    private static final int MSG_NFC_CONFIRM_ERR = 2;
    /**
     * Posted at the start of nfcTask so that the handler shows the progress dialog that
     * readNfcData built.
     */
    private static final int MSG_NFC_CONF_START = 3;

    /**
     * Handled by copying the title field into the dialog, so title must be assigned before this
     * code is posted.
     */
    private static final int MSG_NFC_OP_START = 4;

    /**
     * Posted by setProgressMessage after it stores the text in the message field; the handler
     * copies that field into the dialog.
     */
    private static final int MSG_NFC_OP_ERR_REASON = 5;
    /**
     * Switches the dialog to the transfer title and message, sets its maximum from maxProgress and
     * resets the bar to 0, so maxProgress must be set before posting.
     */
    private static final int MSG_NFC_OP_START_END = 6;

    /**
     * Failure code for the custom image mode; it takes priority over the generic read error, so
     * errorMessage is never shown in this mode.
     */
    private static final int MSG_NFC_CUSTOM_ERR = 7;

    /**
     * Failure code for the image delete mode, handled like the custom image failure but with the
     * delete error text.
     */
    private static final int MSG_NFC_MEMORY_ERR = 8;


    /**
     * NFC-Attach 処理モード
     */
    private static final int EXEC_DATA_LOAD = 1;
    /**
     * The values 1 to 4 are what the EXEC_MODE intent extra must carry; a missing extra means
     * EXEC_DATA_LOAD, and an unknown value reaches the final else in nfcTask, which only logs.
     */
    private static final int EXEC_SYNC_CLOCK = 2;
    /**
     * This mode also needs the CUSTOM_BITMAP and DISPLAY_TIME extras, which onCreate reads only
     * when this mode is selected.
     */
    private static final int EXEC_CUSTOM_IMAGE = 3;
    private static final int EXEC_DEL_IMAGE = 4;

    /**
     * 排他制御用プリファレンスキー
     */
    private static final String PREF_DOUKI_APPLI_EXEC_NOW = "PrefDoukiAppliExecNow";
    /**
     * Written together with the busy flag in readNfcData; resetExecFlag clears only the busy flag
     * and leaves the stored process id in place.
     */
    private static final String PREF_DOUKI_APPLI_EXEC_PID = "PrefDoukiAppliExecPID";


    /**
     * レコード
     */
    private DateTimeRecord nfcRecord = new DateTimeRecord();

    /**
     * オプション指定モード
     */
    private int execMode;

    /**
     * カスタム画像画像
     */
    private Bitmap customBitmap;

    /**
     * レコードの表示日時
     */
    private String displayTime;

    /**
     * 初期化済みflag
     */
    private boolean initialized;

    /**
     * アプリケーション
     */
    private MainApplication app;

    /**
     * 読み込み中のflag
     */
    private boolean reading;

    /**
     * タグ検出済みのflag
     */
    private boolean tagDetected;

    /**
     * NFC-Attach スレッド
     */
    private Runnable nfcTask = new Runnable()
    {
        // Runs on the thread started by readNfcData. Each stage before the mode switch must
        // succeed in order; a failed status check returns at once, and the finally block still
        // posts a result, so the UI always leaves the progress state.
        @Override
        public void run()
        {
            // opSuccess selects the success message; readSuccess is set only by the data-load
            // branch.
            boolean opSuccess = false;
            boolean readSuccess = false;
            // Cleared for each run so that a header error from an earlier tap is not shown again.
            errorMessage = "";
            try
            {
                handler.sendEmptyMessage(MSG_NFC_CONF_START);

                // The progress values 0 to 8 match the maximum of 8 set in readNfcData, one step
                // per stage.
                progressDialog.setProgress(0);
                SessionState.log("********** NFC\u901a\u4fe1\u958b\u59cb\u30b3\u30de\u30f3\u30c9\u9001\u4fe1 **********");
                // Opens the exchange with the card; the one-second pause that follows gives the
                // meter time to answer before its status is checked.
                app.dataManager.requestService(0, 0);

                Thread.sleep(1000);
                progressDialog.setProgress(1);
                SessionState.log("********** NFC\u901a\u4fe1\u958b\u59cb\u30b3\u30de\u30f3\u30c9(ENQ)\u5fdc\u7b54\u78ba\u8a8d **********");

                // Expects the status 0x05, which the log line labels ENQ; on a mismatch the run
                // returns with both flags false, so finally posts the mode's failure code.
                if (!app.dataManager.verifyStatus(0x05))
                {
                    return;
                }

                progressDialog.setProgress(2);
                SessionState.log("********** ACK\u30b3\u30de\u30f3\u30c9\u9001\u4fe1 **********");
                // Replies with 0x06, labelled ACK in the log, before the header record is
                // requested.
                app.dataManager.requestResponse(0x06);

                progressDialog.setProgress(3);
                SessionState.log("********** \u30d8\u30c3\u30c0\u30fc\u30ec\u30b3\u30fc\u30c9\u53d6\u5f97 **********");
                // parseCardInfo fills nfcRecord. On failure only errorMessage is set, and the run
                // ends through finally with opSuccess false. For example, in data-load mode the
                // user sees the header error text, but in custom image mode the custom image error
                // appears instead.
                if (!app.dataManager.parseCardInfo(nfcRecord))
                {
                    errorMessage = context.getResources().getString(StringIds.header_read_error);
                }
                else
                {
                    Calendar nfcCalendar = Calendar.getInstance();
                    // Stamps the record with the phone's current time in epoch milliseconds, taken
                    // once the header has been parsed.
                    nfcRecord.timestamp = nfcCalendar.getTime().getTime();

                    progressDialog.setProgress(4);
                    SessionState.log("********** 0x92\u9001\u4fe1**********");
                    app.dataManager.requestResponse(0x92);

                    progressDialog.setProgress(5);
                    SessionState.log("********** EOT\u30b3\u30de\u30f3\u30c9\u53d7\u4fe1 **********");
                    // Expects 0x04 (EOT in the log), then sends 0x05 and expects 0x06 back; any
                    // mismatch ends the run as a failure.
                    if (!app.dataManager.verifyStatus(0x04))
                    {
                        return;
                    }

                    progressDialog.setProgress(6);
                    SessionState.log("********** ENQ\u30b3\u30de\u30f3\u30c9\u9001\u4fe1 **********");
                    app.dataManager.requestResponse(0x05);

                    progressDialog.setProgress(7);
                    SessionState.log("********** ACK\u30b3\u30de\u30f3\u30c9\u53d7\u4fe1 **********");
                    if (!app.dataManager.verifyStatus(0x06))
                    {
                        return;
                    }
                    // The handshake is complete at this point; the mode decides what is exchanged
                    // next.
                    progressDialog.setProgress(8);

                    if (execMode == EXEC_DATA_LOAD)
                    {
                        MeterRecord rec = new MeterRecord();
                        // productCode must have at least 4 characters. Otherwise substring throws, the
                        // catch turns the run into a failure, and the read error is shown.
                        seqNo = rec.getLatestSequenceNo(nfcRecord.productCode.substring(0, 4),
                                nfcRecord.serialNo);
                        SessionState.log("ProductCode=" + nfcRecord.productCode);
                        SessionState.log("SerialNo=" + nfcRecord.serialNo);
                        SessionState.log("SeqNo(appli)=" + String.valueOf(seqNo));

                        // A fresh list for each run, filled by readBgData; on success the handler
                        // publishes this same list to SessionState.records.
                        measurements = new ArrayList<LogEntry>();

                        SessionState.log("********** \u6e2c\u5b9a\u30c7\u30fc\u30bf\u8aad\u307f\u8fbc\u307f **********");
                        // Reads onward from the latest stored sequence number; recordCount holds
                        // the value that readBgData returns.
                        recordCount = app.gt1840Manager.readBgData(seqNo, nfcRecord,
                                measurements);

                        SessionState.log("********** NFC\u901a\u4fe1\u7d42\u4e86\u30b3\u30de\u30f3\u30c9\u9001\u4fe1 **********");
                        // Ends the NFC exchange before the run is marked successful; if this call
                        // throws, the catch leaves both flags false even though readings were
                        // read.
                        app.dataManager.requestSystem();

                        readSuccess = true;
                        // 測定件数が0でも成功にする
                        opSuccess = true;
                    }
                    else if (execMode == EXEC_SYNC_CLOCK)
                    {
                        SessionState.log("********** \u6642\u523b\u8a2d\u5b9a **********");
                        // Clock mode has no status check: if syncClock and the closing command
                        // return without throwing, the run counts as a success.
                        app.gt1840Manager.syncClock();

                        SessionState.log("********** NFC\u901a\u4fe1\u7d42\u4e86\u30b3\u30de\u30f3\u30c9\u9001\u4fe1 **********");
                        app.dataManager.requestSystem();
                        opSuccess = true;
                    }
                    else if (execMode == EXEC_CUSTOM_IMAGE)
                    {
                        SessionState.log("********** \u753b\u50cf\u8a2d\u5b9a **********");
                        // Status 0 means success, and the image is sent only when the identifier
                        // write returned 0. For example, if writeIdentifier returns 1,
                        // sendCustomImage is skipped, opSuccess stays false and MSG_NFC_CUSTOM_ERR
                        // is posted.
                        int status = app.gt1840Manager.writeIdentifier(displayTime);

                        if (0 == status)
                            status = app.gt1840Manager.sendCustomImage(customBitmap);

                        if (0 == status)
                            opSuccess = true;

                        SessionState.log("********** NFC\u901a\u4fe1\u7d42\u4e86\u30b3\u30de\u30f3\u30c9\u9001\u4fe1 **********");
                        // The closing command is sent whether or not the image steps succeeded.
                        app.dataManager.requestSystem();
                    }
                    else if (execMode == EXEC_DEL_IMAGE)
                    {
                        SessionState.log("********** \u753b\u50cf\u524a\u9664 **********");
                        // Delete mode succeeds only when sendMemoryCommand returns 0.
                        if (0 == app.gt1840Manager.sendMemoryCommand())
                            opSuccess = true;

                        SessionState.log("********** NFC\u901a\u4fe1\u7d42\u4e86\u30b3\u30de\u30f3\u30c9\u9001\u4fe1 **********");
                        app.dataManager.requestSystem();
                    }
                    else
                    {
                        // An unknown mode leaves opSuccess false, so the generic read error is
                        // posted.
                        SessionState.log("===\u51e6\u7406\u30e2\u30fc\u30c9\u4e0d\u6b63===");
                    }
                }
            }
            catch (Exception ex)
            {
                // 例外発生時は失敗扱い
                opSuccess = false;
            }
            finally
            {
                // Checked in order: success, then readSuccess, then the two image modes, and
                // otherwise the generic read error. So a header error in an image mode shows the
                // image error rather than errorMessage.
                if (opSuccess)
                    handler.sendEmptyMessage(MSG_OP_COMPLETED);
                else if (readSuccess)
                    handler.sendEmptyMessage(MSG_NFC_CONFIRM_ERR);
                else if (execMode == EXEC_CUSTOM_IMAGE)
                    handler.sendEmptyMessage(MSG_NFC_CUSTOM_ERR);
                else if (execMode == EXEC_DEL_IMAGE)
                    handler.sendEmptyMessage(MSG_NFC_MEMORY_ERR);
                else
                    handler.sendEmptyMessage(MSG_NFC_READ_ERR);
            }
        }
    };

    /**
     * Set by nfcTask in data-load mode to the value that readBgData returns.
     */
    private int recordCount = 0;
    /**
     * Latest sequence number already stored for this meter, looked up by the first four characters
     * of the product code and the serial number.
     */
    private int seqNo = 0;

    /**
     * Written by the worker thread and read by the handler after MSG_OP_COMPLETED.
     */
    private ArrayList<LogEntry> measurements;


    /**
     * NFC-Attach ハンドラ
     */
    class NfcAttachHandler extends Handler
    {

        /**
         * Runs on the main thread, because the handler is created in onCreate without a looper
         * argument. Each failure case ends the reading state, and the success case also clears the
         * busy preference before leaving the screen.
         */
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                // 成功
                case MSG_OP_COMPLETED:
                    progressDialog.dismiss();
                    reading = false;
                    // Clears keep-screen-on and the busy preference before the screen changes.
                    resetExecFlag();
                    if (execMode == EXEC_DATA_LOAD)
                    {
                        // データ読み込み成功時

                        SessionState.records = measurements;
                        // Both SessionState fields must be set before GluSaveActivity starts,
                        // because they carry the readings and the header to it; finish then closes
                        // this screen.
                        SessionState.summary = nfcRecord;

                        Intent i = new Intent(NfcAttachActivity.this,
                                GluSaveActivity.class);
                        startActivity(i);

                        finish();

                    }
                    else
                    {
                        // その他
                        if (execMode == EXEC_SYNC_CLOCK)
                        {
                            // The finish dialog's OK button finishes the activity.
                            showFinishDialog(context.getResources().getString(StringIds.sync_clock_done));

                        }
                        else if (execMode == EXEC_CUSTOM_IMAGE)
                        {
                            showFinishDialog(context.getResources().getString(StringIds.custom_image_done));
                        }
                        else
                        {
                            // Any successful mode other than load, clock or custom image ends up
                            // here.
                            showFinishDialog(context.getResources().getString(StringIds.delete_image_done));
                        }
                    }

                    break;

                // NFCまたはDB操作失敗(一般)
                case MSG_NFC_READ_ERR:
                    if (null != progressDialog || progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                        reading = false;
                    }
                    // errorMessage holds the header error when parseCardInfo failed; an empty
                    // value falls back to the generic read error text.
                    if (!errorMessage.equals("")) {
                        showErrorDialog(errorMessage);
                    } else {
                        showErrorDialog(context.getResources().getString(StringIds.read_error));
                    }
                    break;

                // ベリファイエラー
                case MSG_NFC_CONFIRM_ERR:
                    progressDialog.dismiss();
                    reading = false;
                    showErrorDialog(context.getResources().getString(StringIds.confirm_error));
                    break;

                // 確認用ダイアログ表示開始
                case MSG_NFC_CONF_START:
                    // Shows the dialog that readNfcData configured; the worker's setProgress calls
                    // then move its bar.
                    progressDialog.show();

                    break;
                case MSG_NFC_OP_START:
                    progressDialog.setTitle(title);
                    break;
                case MSG_NFC_OP_ERR_REASON:
                    progressDialog.setMessage(message);
                    break;
                case MSG_NFC_OP_START_END:
                    progressDialog.setTitle(context.getResources().getString(StringIds.transfer_title));
                    progressDialog.setMax(maxProgress);
                    progressDialog.setProgress(0);
                    progressDialog.setMessage(context.getResources().getString(StringIds.transfer_message));
                    break;

                case MSG_NFC_CUSTOM_ERR:
                    SessionState.log("MSG_NFC_CUSTOM_ERR\u2026");
                    progressDialog.dismiss();
                    reading = false;
                    showErrorDialog(context.getResources().getString(StringIds.custom_image_error));
                    break;

                case MSG_NFC_MEMORY_ERR:
                    progressDialog.dismiss();
                    reading = false;
                    showErrorDialog(context.getResources().getString(StringIds.delete_image_error));
                    break;

            }
        }
    }

    /**
     * Created in onCreate; nfcTask and setProgressMessage post to it.
     */
    private NfcAttachActivity.NfcAttachHandler handler;

    private AlertDialog.Builder dialogBuilder;

    /**
     * Rebuilt for each detected tag in readNfcData, and null until then; onPause and onResume
     * guard their dismiss calls for that case.
     */
    private ProgressDialog progressDialog;

    /**
     * タイトル文字列
     */
    private String title;

    /**
     * メッセージ文字列
     */
    private String message;

    /**
     * エラーメッセージ
     */
    private String errorMessage;

    /**
     * ProgressDialogの最大値
     */
    private int maxProgress;

    /**
     * エラー用ダイアログを表示
     */
    private void showErrorDialog(String msg)
    {
        // OK only closes the dialog and leaves the activity open. The busy flag is reset as soon
        // as the dialog is shown, not when it is dismissed.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(StringIds.error_title));
        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        return;
                    }
                });
        dialogBuilder.show();
        this.resetExecFlag();
    }

    /**
     * Unlike the error dialog, OK finishes the activity; the busy flag is reset as soon as the
     * dialog appears.
     */
    private void showFinishDialog(String msg) {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(StringIds.finish_title));
        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        dialogBuilder.show();
        this.resetExecFlag();
    }

    /**
     * 排他制御用フラグのリセット
     */
    private void resetExecFlag()
    {
        // Exceptions are swallowed so that callers such as onPause carry on. Clearing reading lets
        // the next tag start a new worker.
        try
        {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_DOUKI_APPLI_EXEC_NOW, false);
            // commit writes synchronously, so the cleared flag is stored before this method
            // returns.
            editor.commit();
            SessionState.log(PREF_DOUKI_APPLI_EXEC_NOW + " ---> false");
            reading = false;

        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Called from onResume. It starts at most one worker per call and returns early when there is
     * no tag intent, when the tag cannot be used, or when a read is already running.
     */
    private void readNfcData() {
        SessionState.log("getNFCData()");
        try
        {

            //ForegroundDispatchからのIntentを使う
            if (SessionState.pendingIntent == null || SessionState.pendingIntent.getAction() == null )
            {
                // For example, when the screen is opened from a menu the launch intent has no
                // action, so the method returns and waits for a tap to arrive through onNewIntent.
                SessionState.pendingIntent = getIntent();
                if (SessionState.pendingIntent.getAction() == null )
                {
                    SessionState.log("NfcIntent Action null!!");
                    return;
                }
                else
                {
                    SessionState.log("NfcIntent Update!!");
                }
            }


            // Only the tech-discovered and tag-discovered actions continue; any other action
            // returns without changing any state.
            if(!(SessionState.pendingIntent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED))
                    && !(SessionState.pendingIntent.getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED))) {

                return;
            }

            // From here on, onResume no longer enables foreground dispatch for this instance.
            tagDetected = true;

            // In a restricted environment the unavailable dialog finishes the activity when OK is
            // pressed.
            if (AppState.isRestrictedEnvironment(this)) {
                showUnavailableDialog();
                return;
            }

            // Keep-screen-on and the busy preference with this process id are set before the tag
            // is checked. Every later early return reaches resetExecFlag through a dialog, except
            // the reading guard, where the running worker's result resets it.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            int pid = android.os.Process.myPid();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_DOUKI_APPLI_EXEC_NOW, true);
            editor.putInt(PREF_DOUKI_APPLI_EXEC_PID, pid);
            editor.commit();
            SessionState.log(PREF_DOUKI_APPLI_EXEC_NOW + " ---> true");

            // FelicaNfcReaderにNFCオブジェクトをセット
            app.pendingIntent = SessionState.pendingIntent;
            // Hands the tag intent to the reader, whose isReady result decides whether this tag
            // can be used.
            app.dataManager.onNewIntent(app.pendingIntent);
            if (!app.dataManager.isReady())
            {
                SessionState.log("unavailable nfctag type.");
                showErrorDialog(context.getResources().getString(StringIds.unsupported_tag));
                return;
            }

            // Stores the card type reported by the reader in SessionState.counter.
            SessionState.counter = app.dataManager.getCardType();

            // Blocks a second tap while a worker is running; reading is cleared by resetExecFlag
            // and by each failure case in the handler.
            if (reading)
            {
                SessionState.log("now reading. thread stop.");
                return;
            }
            reading = true;

            // 処理実行
            SessionState.log("getNFCData mNfcReadThread start()\u2026");
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(getResources().getString(StringIds.progress_title));
            progressDialog.setMessage(getResources().getString(StringIds.progress_message));
            // The second style call wins, so the dialog is horizontal with 8 steps; the handler
            // shows it later, not this method.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(8);
            progressDialog.setProgress(0);
            // A new thread is made for each tag; nfcTask reads execMode, customBitmap and
            // displayTime as onCreate set them.
            Thread mNfcReadThread = new Thread(nfcTask);
            mNfcReadThread.start();
            return;
        }
        catch (Exception ex)
        {
            // Any exception here, whether from preferences or the reader, shows its message and
            // resets the busy flag.
            showErrorDialog(ex.getMessage());
            return;
        }
    }

    /**
     * OK finishes the activity; this dialog is shown when AppState reports a restricted
     * environment.
     */
    private void showUnavailableDialog()
    {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getResources().getString(StringIds.unavailable_title));
        dialogBuilder.setMessage(getResources().getString(StringIds.unavailable_message));
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.show();
        this.resetExecFlag();
    }

    @Override
    protected void CreateInit()
    {
        super.CreateInit();
    }



    /**
     * プログレスダイアログの最大値を設定
     */
    public void setProgressMax(int max)
    {
        // Calls the dialog directly, unlike setProgressMessage, so progressDialog must already
        // have been created by readNfcData.
        progressDialog.setMax(max);
    }

    /**
     * プログレスダイアログのメッセージを設定
     */
    public void setProgressMessage(String msg)
    {
        // The text is stored first; the handler then copies it into the dialog on the main thread.
        message = msg;
        handler.sendEmptyMessage(MSG_NFC_OP_ERR_REASON);
    }

    /**
     * プログレスダイアログの進行率を設定
     */
    public void setProgressValue(int value)
    {
        // Like setProgressMax, updates the dialog directly and needs it to exist.
        progressDialog.setProgress(value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SessionState.log("----------------");
        SessionState.log("onCreate pid=" + String.valueOf(android.os.Process.myPid()));

        // Returning here leaves initialized false, so the next onResume finishes the activity.
        if (AppState.isRestrictedEnvironment(this))
        {
            showUnavailableDialog();
            return;
        }

        try {
            setContentView(LayoutIds.nfc_attach);
            initLayout();
            this.app = (MainApplication) this.getApplication();
            // The reader and meter reader are stored on MainApplication, replacing any earlier
            // ones, and the meter reader is given this activity.
            this.app.dataManager = new FelicaNfcReader(this);
            this.app.gt1840Manager = new MeterDataReader(this.app.dataManager);
            this.app.gt1840Manager.setActivity(this);
        }
        catch (Exception ex)
        {
        }

        // Set even when the setup above threw, since that exception is swallowed.
        initialized = true;


        try
        {
            // getExtras returns null when no extras were passed; the exception that follows is
            // caught and data-load mode is used.
            execMode = getIntent().getExtras().getInt("EXEC_MODE", EXEC_DATA_LOAD);

            if (execMode == EXEC_CUSTOM_IMAGE)
            {
                customBitmap = (Bitmap) getIntent().getExtras().get("CUSTOM_BITMAP");

                displayTime = (String) getIntent().getExtras().get("DISPLAY_TIME");
            }
        }
        catch (Exception ex)
        {
            // オプション指定なし
            execMode = EXEC_DATA_LOAD;
        }

        // Created here on the main thread, so its messages are handled there.
        handler = new NfcAttachHandler();
        CreateInit();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // The stored intent is picked up by readNfcData in the next onResume.
        super.onNewIntent(intent);
        // 接触時にenableForegroundDispatchから渡されるIntentをセット
        SessionState.pendingIntent = intent;
    }

    /**
     * オンポーズ
     */
    @Override
    protected void onPause()
    {
        SessionState.log("onPause()");
        super.onPause();
        try
        {
            // progressDialog is null if no tag was read; the exception that follows is ignored.
            progressDialog.dismiss();
        }
        catch (Exception e)
        {
        }
        // Leaving the screen always clears the busy state, even in the middle of a read.
        resetExecFlag();
    }

    @Override
    protected void onResume() {
        SessionState.log("onResume()");
        AppState.activityResumed = true;

        // initialized is false when onCreate returned early for a restricted environment, so the
        // activity closes here.
        if(!initialized) {
            finish();
            return;
        }

        //タッチが無い時
        if(!tagDetected)
        {
            SessionState.log("mNewIntent!!");
            // Foreground dispatch is enabled only until this instance has detected a tag.
            app.dataManager.startForegroundDispatch(this);
            app.dataManager.enableDispatch();
        }

        super.onResume();

        try
        {
            // Closes any dialog left from an earlier read before readNfcData may create a new one.
            if (progressDialog!=null) progressDialog.dismiss();
        }catch (Exception ex)
        {
            ex.getMessage();
        }
        readNfcData();

        // ボトムナビゲーションバー
        AppState.currentScreenCode = 15;
        // Records this screen as code 15 for the bottom navigation bar before refreshing it.
        BottomNavBarUpdate(this);

    }

    @Override
    protected void onStop() {
        SessionState.log("onStop()");
        super.onStop();
        // Clearing the stored intent keeps a later instance from reusing this tag; finish ends the
        // activity whenever it stops being visible.
        SessionState.pendingIntent = null;
        finish();
    }
}
