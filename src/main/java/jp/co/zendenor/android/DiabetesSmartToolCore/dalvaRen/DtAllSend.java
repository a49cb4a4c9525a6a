/*
 * BtnSend_Click asks canSend, then startSend marks a manual sync as running in shared preferences,
 * shows a spinner that cannot be cancelled and runs this object's run on a new thread. run calls
 * send, closes the engine and messages resultHandler. showResult then runs on the main thread,
 * clears the running mark and shows success or the engine's error. Subclasses override layoutId,
 * canSend, send and doneMessage to send other things through the same steps.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import app.dalvaren.settings.CloudSyncUpdate;
import app.dalvaren.settings.SyncStatusStore;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * データ一括送信: sends every record that the cloud has not had yet and receives the cloud's
 * records (dalvaRen.Main, SettingMain and the auto-sync notice open it by name). The send runs on
 * its own thread behind a progress dialog, marked running as MainSMBG's manual sync is, and its
 * result is shown as a dialog. The period and comment screens send through the same steps.
 */
public class DtAllSend extends BaseActivity4 implements Runnable {

    /**
     * A new engine is made for each send in startSend, before the thread starts; showResult reads
     * it only after run has finished with it.
     */
    protected CloudSyncUpdate engine;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;

    /**
     * Bound to the main looper, so showResult touches the dialogs on the UI thread even though the
     * send thread sends the message.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            showResult();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        CreateInit();
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
    }

    protected int layoutId() {
        return LayoutIds.dtAllSend;
    }

    /** The send itself, on the send thread. */
    protected void send(CloudSyncUpdate engine) {
        engine.sendAll();
    }

    protected int doneMessage() {
        return StringIds.douki_done_message;
    }

    /** Whether the screen is ready to send; shows why not. */
    protected boolean canSend() {
        return true;
    }

    public void BtnSend_Click(View v) {
        if (canSend()) {
            startSend();
        }
    }

    private void startSend() {
        // The running mark and this process's id are stored before the thread starts; showResult
        // clears the mark again.
        prefs.edit().putBoolean("PrefDoukiAppliExecNow", true)
                .putInt("PrefDoukiAppliExecPID", android.os.Process.myPid()).commit();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(StringIds.dtSendProgress));
        progressDialog.setCancelable(false);
        progressDialog.show();
        engine = new CloudSyncUpdate(this, 2);
        // Automatic sync is switched off for this engine because the user started this send.
        engine.setAutoSync(false);
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            send(engine);
        } finally {
            engine.close();
            resultHandler.sendEmptyMessage(0);
        }
    }

    private void showResult() {
        progressDialog.dismiss();
        prefs.edit().putBoolean("PrefDoukiAppliExecNow", false).commit();
        if (!engine.hasError()) {
            // Only the full send, whose doneMessage is the base one, clears the sync flag and
            // error state and stamps the sync time.
            if (doneMessage() == StringIds.douki_done_message) {
                BaseActivity.setDoukiFlg(false);
                SyncStatusStore.clearErrorPrefs();
                SyncStatusStore.saveSyncTime();
            }
            new AlertDialog.Builder(this).setTitle(StringIds.dtSendDoneTitle).setMessage(doneMessage())
                    .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Success closes the screen; an error leaves it open for another try.
                            finish();
                        }
                    }).show();
        } else {
            String message = engine.getErrorMessage();
            new AlertDialog.Builder(this).setTitle(StringIds.douki_error_title)
                    .setMessage(message.length() > 0 ? message : getString(StringIds.douki_error_message))
                    .setPositiveButton(StringIds.ok, null).show();
        }
    }
}
