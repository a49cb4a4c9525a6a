/*
 * Asks once whether to send device and meter details to a server, sends them as an HTTP POST on a
 * background thread, and stores the user's answer in the default shared preferences under
 * "pref_nfc_log". It also offers checks that NFC exists and is turned on, with dialogs that open
 * NFC settings or close the screen. The flow runs showNfcLogPrompt, then showProgressDialog, which
 * starts a thread that runs run(). run() posts result code 20 or 21 to handler, and
 * showResultDialog then shows the result on the UI thread. The spinner field is shared between the
 * UI thread and the worker.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1840;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.draratro.nfc.AndroidNfcTagManager;
import com.draratro.nfc.NfcTagManager;
import com.draratro.nfc.err.NfcTagException;

import app.http.HttpPostSender;
import app.core.SessionState;
import FeatureGateOne.ConnectivityChecker;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * Implements Runnable so that the activity itself is the body of the worker thread that
 * showProgressDialog starts.
 */
public class NfcSetupActivity extends BaseActivity implements Runnable {

    /**
     * Shared by the two NFC dialog methods; each call replaces it with a fresh builder.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Stays null when the AndroidNfcTagManager constructor throws NfcTagException.
     */
    protected NfcTagManager nfcTagManager;

    public ProgressDialog progressDialog = null;
    private Thread thread;
    protected Context context;
    // アプリ設定のデフォルトを取得するクラス
    protected SharedPreferences prefs;
    /**
     * Built when the activity object is constructed, so messages are handled on that thread's
     * looper. msg.what carries the result code posted by run(): 20 on success, 21 otherwise.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            showResultDialog(msg.what);
        }
    };


    /**
     * プログレスダイアログを表示します
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(NfcSetupActivity.this);
        progressDialog.setMessage(getResources().getString(StringIds.nfcLogSendingMessage));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling only hides the spinner; the worker thread keeps running and still posts its
        // result to handler.
        progressDialog.setCancelable(true);

        // change width 0.8
        int width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.80);

        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.width = width;
        progressDialog.getWindow().setAttributes(lp);

        progressDialog.show();

        // progressDialog is assigned before the thread starts, so run() can dismiss it without
        // seeing null.
        thread = new Thread(this);
        thread.start();
    }

    private void showResultDialog(final int resultCode) {
        String title;
        String msg;
        // Only code 20 counts as success; 21 or any other value selects the failure texts.
        if (resultCode == 20) {
            title = getResources().getString(StringIds.nfcLogSendSuccessTitle);
            msg = getResources().getString(StringIds.nfcLogSendSuccessMessage);
        }else {
            title = getResources().getString(StringIds.nfcLogSendFailedTitle);
            msg = getResources().getString(StringIds.nfcLogSendFailedMessage);
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                // Only a successful send records "ok". After a failure the preference is left as
                // it was, so showNfcLogPrompt asks again later.
                if (resultCode == 20) {
                    saveNfcLog("ok");
                }
            }
        };
        new AlertDialog.Builder(NfcSetupActivity.this)
                .setTitle(title).setMessage(msg)
                .setCancelable(false)  // キャンセルを無効にする
                .setPositiveButton("OK", listener)
                .show();
    }
    /**
     * プリファレンスに指定した値を保存します。
     */
    private void saveNfcLog(String nfcLog) {

        // This local variable shadows the prefs field, but both point to the same default
        // preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NfcSetupActivity.this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("pref_nfc_log", nfcLog);

        // commit writes synchronously on the calling thread, here the UI thread, before the dialog
        // closes.
        editor.commit();

    }
    @Override
    protected void CreateInit() {
        super.CreateInit();
    }
    /**
     * NFCタグマネージャーのインスタンスを取得し、NFCデバイスが使用できない場合や無効な場合はダイアログを表示します。
     */
    protected void checkNfcAvailability () {

        try {
            // NFCタグマネージャーのインスタンスを取得
            this.nfcTagManager = null;
            try {
                this.nfcTagManager = new AndroidNfcTagManager(this);
            } catch (NfcTagException e) {
                SessionState.log("BASE_onCreate Error: new AndroidNfcTagManager()");
            }

            // インスタンスが生成されない場合、ダイアログを表示して終了
            if(this.nfcTagManager == null) {
                showNfcUnavailableDialog();
                return;
            }

            // デバイスのNFC設定を取得
            NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(this);

            // getDefaultAdapter returns null on devices without NFC hardware. A present but
            // disabled adapter only shows the settings prompt and keeps the screen open.
            if(defaultAdapter != null){
                if (!defaultAdapter.isEnabled()) {
                    showNfcSettingsDialog();
                }
            } else {
                showNfcUnavailableDialog();
            }

        } catch (Exception e) {
        }
    }

    protected void showNfcSettingsDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getResources().getString(StringIds.nfc_disabled_title));
        dialogBuilder.setMessage(getResources().getString(StringIds.nfc_disabled_message));
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NFCの設定画面を表示
                Intent intent = null;
                try {
                    // If no activity handles the NFC settings action, startActivity throws, and
                    // the code falls back to the airplane-mode settings screen. If that also
                    // fails, the dialog simply closes.
                    intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(intent);
                }catch (Exception e) {
                    try {
                        intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e1) {
                    }
                }
            }
        });
        dialogBuilder.show();
    }

    protected void showNfcUnavailableDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getResources().getString(StringIds.nfc_unsupported_title));
        dialogBuilder.setMessage(getResources().getString(StringIds.nfc_unsupported_message));
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the settings dialog, this one ends the activity, because NFC cannot be
                // used here.
                finish();
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setDoukiUnavailableFlg(true);
        this.context = getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Called after context and prefs are set, so overrides of CreateInit can use them.
        CreateInit();
    }

    @Override
    protected void onResume() {
        super.onResume();  // Always call the superclass method first
        // The screen code is set on every resume, before BottomNavBarUpdate runs.
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
    }

    @Override
    public void run() {
        // Runs on the worker thread. Every path dismisses the spinner and posts exactly one result
        // code.
        boolean successFlg = false;
        try {
            String osInfo = "Android" + " "
                    + Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL;
            String appInfo ="OS ver:" + Build.VERSION.RELEASE +" Android ver:" + AppState.getAppVersionName(this.context);
            // "9" is sent when SessionState.counter is not positive. A counter of 3, for example,
            // sends "3".
            String connCount = String.valueOf(9);
            try {
                if (SessionState.counter > 0) {
                    connCount = String.valueOf(SessionState.counter);
                }
            } catch (Exception e) {}
            // If SessionState.summary is null, the exception is caught below and code 21 is
            // posted.
            String deviceId = SessionState.summary.productCode;
            String serialNo = SessionState.summary.serialNo;

            // This overwrites the global urlPrefix on every send.
            AppState.urlPrefix = AppConstants.cloudPrefix;
            HttpPostSender hps;
            // The URL includes the URL prefix segment only when the checker reports unavailable.
            if (ConnectivityChecker.isAvailable()) {
                hps = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.nfcLogUrl);
            } else {
                hps = new HttpPostSender(true, AppConstants.urlScheme + AppState.urlPrefix + AppConstants.nfcLogUrl);
            }
            hps.addParam("DEVICE_INFO", osInfo);
            hps.addParam("APPLI_INFO", appInfo);
            hps.addParam("COMM_TYPE", connCount);
            hps.addParam("DEVICE_ID", deviceId);
            hps.addParam("SERIAL_NO", serialNo);

            // The boolean result of send alone decides between code 20 and code 21.
            successFlg = hps.send();

            if(successFlg){
                progressDialog.dismiss();
                handler.sendEmptyMessage(20);
            } else {
                progressDialog.dismiss();
                handler.sendEmptyMessage(21);
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            handler.sendEmptyMessage(21);
        }
    }

    protected void showNfcLogPrompt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as "". Either "ok" or "no" suppresses the prompt, so it keeps
        // appearing until the user declines or a send succeeds.
        String value = prefs.getString("pref_nfc_log","");
        if (value.equals("")) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(StringIds.nfcLogPromptTitle))
                    .setMessage(getResources().getString(StringIds.nfcLogPromptMessage))
                    .setPositiveButton(getResources().getString(StringIds.nfcLogPromptYes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {
                            /* ログを送信する */
                            showProgressDialog();
                        }
                    })
                    .setNegativeButton(getResources().getString(StringIds.nfcLogPromptNo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {
                            /* 送信しないことを保存する */
                            saveNfcLog("no");
                        }
                    })
                    .show();
        }
    }
}
