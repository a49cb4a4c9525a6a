/*
 * Erases the custom image on a USB meter over HID once the user confirms. onCreate sets the
 * pref_cstm_img_del flag, shows the guide and sets exitMode 3. Each onResume sets the flag again
 * and, when pref_cstm_img_hid holds a value, removes that value and asks for confirmation.
 * Confirming calls start(), which resets the inherited transfer fields with mode 3 and two
 * progress steps and runs run() on a new thread; run() steps through states 1 to 7 until the link
 * ends and posts a result code to resultHandler. onDestroy removes the flag.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT7510;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.meter.HidManager;
import app.meter.MeterUtil;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

// オリジナル画像削除
public class CstmImgDelActivity extends HIDActivity {
    /** スレッド */
    private Thread thread;

    /**
     * Commits "on" under pref_cstm_img_del. It is set in onCreate and in every onResume, and
     * removed in onDestroy.
     */
    private void setCstmImgDelPref() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("pref_cstm_img_del", "on");
        edit.commit();
    }

    /**
     * No packets are built for an erase. The HID driver is created, the detach receiver
     * registered, and the shared fields reset before the worker starts, with nextState 1 beginning
     * at the establishment phase. Any exception finishes the activity.
     */
    private void start() {
        try {
            // HID manager
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            usbDriver = new HidManager();
            usbDriver.init(getApplicationContext(), usbManager);

            IntentFilter filteDetach = new IntentFilter();
            filteDetach.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            this.registerReceiver(usbDetachReceiver, filteDetach);

            mode = 3;
            nextState = 1;
            responseBuffer = new byte[usbDriver.getPacketSize()];
            responseLength = new Integer[1];
            logSendRequested = false;
            connected = true;
            finished = false;
            ready = true;
            commEnded = false;
            progressCount = 0;
            // Two progress steps, since there are no data blocks to count.
            progressMax = 2;

            startTime = System.currentTimeMillis();
            logDebug("start time(img)=" + String.valueOf(startTime));
            startThread();

        } catch (Exception e) {
            finish();
        }
    }

    /**
     * スレッドの開始を行います.
     *
     */
    private void startThread() {
        // The progress dialog is horizontal, non-cancelable, sized to progressMax and narrowed to
        // 80% of the screen width. An exception here leaves the thread unstarted and is not
        // logged.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getString(StringIds.hid_dialog_title));
            progressDialog.setMessage(getResources().getString(StringIds.hid_dialog_msg));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(progressMax);
            progressDialog.setProgress(0);

            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            WindowManager.LayoutParams lp;
            lp = progressDialog.getWindow().getAttributes();
            lp.width = width;
            progressDialog.getWindow().setAttributes(lp);

            thread = new Thread(this);
            thread.start();

        } catch (Exception e) {
        }
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.cstm_img_del);
        MeterUtil.logDump("CstmImgDel onCreate");
        try {
            setCstmImgDelPref();
            appContext = getApplicationContext();

            statusView = (TextView) findViewById(ViewIds.hidTextView1);
            statusView.setVisibility(View.GONE);

            TextView guide = (TextView) findViewById(ViewIds.guideDel);
            guide.setText(Html.fromHtml(getString(StringIds.cstm_img_del_guide)));

            // exitMode 3 equals the mode set in start(). commEnded stays true until start() clears
            // it.
            exitMode = 3;
            commEnded = true;
            CreateInit();

        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeterUtil.logDump("CstmImgDel onDestroy");

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove("pref_cstm_img_del");
        edit.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeterUtil.logDump("CstmImgDel onResume");
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);

        try {
            setCstmImgDelPref();
            SharedPreferences prefHid = PreferenceManager.getDefaultSharedPreferences(this);
            // Reads the same pref_cstm_img_hid key as the upload screen. The value is removed
            // before the dialog is shown, so each setting prompts once; OK runs start() and Cancel
            // does nothing.
            String custom = prefHid.getString("pref_cstm_img_hid", "");
            if (!custom.equals("")) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = pref.edit();
                edit.remove("pref_cstm_img_hid");
                edit.commit();

                /** ダイアログを表示 */
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getResources().getString(StringIds.title_confirm));
                dialog.setMessage(getResources().getString(StringIds.cstm_del_cancel_msg));

                dialog.setPositiveButton(getResources().getString(StringIds.hid_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 転送処理を実行
                        start();

                    }
                });

                dialog.setNegativeButton(getResources().getString(StringIds.hid_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void run() {
        // start() resets logSendRequested to false, so only a run after a completed transfer
        // goes to the base implementation.
        if (logSendRequested) {
            super.run();
            return;
        }
        try {
            // Only states -4 to 7 have handlers here. States 8 to 11, like any other value, fall
            // to default, and the loop keeps polling every 10 ms until a handler or another thread
            // changes connected, finished or nextState.
            while (connected && !finished) {

                switch (nextState) {
                    case -4:
                        connected = false;
                        ready = false;
                        finished = true;
                        break;
                    case -3:
                        connected = false;
                        finished = true;
                        break;
                    case -2:
                        connected = false;
                        finished = true;
                        break;
                    case 1:
                        runEstablishmentPhase();
                        break;
                    case 2:
                        runTransferPhase1();
                        break;
                    case 3:
                        runTransferPhase2();
                        break;
                    case 4:
                        runTerminationPhase();
                        break;
                    case 5:
                        execActionReceiveMode();
                        break;
                    case 6:
                        execCommandMode();
                        break;
                    case 7:
                        execLogIdTransfer();
                        break;
                    default:
                        break;
                }
                Thread.sleep(10);
            }
            // The result code is 0 when only connected dropped, 2 when finished with ready true,
            // and 10 after state -4 cleared ready. An exception sends 2 with its message in
            // resultMessage.
            int error = 0;
            if (finished) {
                error = ready ? 2 : 10;
            }
            progressDialog.dismiss();
            resultHandler.sendEmptyMessage(error);

        } catch (Exception e) {
            resultMessage = e.getMessage();
            resultHandler.sendEmptyMessage(2);
        }
    }
}
