/*
 * Shows an image the user picked for a meter and lets the user choose how long it is displayed. It
 * then either hands the image to the NFC attach screen or, in USB mode 3, sends it over HID
 * itself. onCreate loads the bitmap from the opening intent's content Uri, falling back to the
 * copy kept in MeterUtil.bitmap, and picks the layout by meterMode. In mode 3, onResume checks a
 * shared preference value; when it is set, a confirmation dialog leads to start(), which builds
 * the packets, resets the transfer fields inherited from HIDActivity and runs run() on a new
 * thread. run() steps a state machine on nextState until the link ends, then posts a result code
 * to resultHandler. The pref_cstm_img flag is set while in mode 3 and removed on back and in
 * onDestroy.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT7510;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import app.meter.HidManager;
import app.meter.MeterUtil;
import jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.NfcAttachActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

// オリジナル画像登録
public class CstmImg2Activity extends HIDActivity {

    // 3 (USB) unless the opener names another; the attach screen reopens this one without extras.
    private int meterMode = 3;
    private Spinner spinner;
    private ImageView imageView;
    private Bitmap cstmBitmap;
    private String selectedValue;
    private String tmpPath = "";
    /** スレッド */
    private Thread thread;

    /**
     * Maps a display label to its id by finding the first entry of the iTextId array equal to
     * currentValue and returning the entry at the same index of the iValueId array. When nothing
     * matches, including a null currentValue, index stays 0 and the first id is returned. For
     * example, a match at position 2 returns aryId[2]. The arrays must be parallel, since a
     * shorter id array throws ArrayIndexOutOfBoundsException.
     */
    private String GetStringFromArray(int iTextId, int iValueId, String currentValue) {
        String[] aryValue = getResources().getStringArray(iTextId);
        String[] aryId = getResources().getStringArray(iValueId);
        int index = 0;
        for (int i = 0; i < aryValue.length; i++) {
            if (aryValue[i].equals(currentValue)) {
                index = i;
                break;
            }
        }
        currentValue = aryId[index];
        return currentValue;
    }

    /**
     * Stores "on" under pref_cstm_img synchronously with commit(). It is called from onCreate and
     * from every onResume in mode 3, and removed by BtnBack_Click and onDestroy.
     */
    private void setCstmImgPref() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("pref_cstm_img", "on");
        edit.commit();
    }

    /**
     * Prepares and launches one HID image upload from the confirmation dialog on the UI thread.
     * Any exception is logged and closes the activity.
     */
    private void start() {
        try {
            MeterUtil.logDump("startExec");
            // HID manager
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            usbDriver = new HidManager();
            usbDriver.init(getApplicationContext(), usbManager);

            // All three packets are built before the detach receiver is registered, so an early
            // return on a null packet leaves no new receiver registered.
            binaryHeader = usbDriver.buildFileHeaderPacket();
            binaryDataBlocks = usbDriver.getCustomImagePackets(cstmBitmap);
            endDataBlock = usbDriver.buildEmptyPacket();
            // The display time is looked up again here because the spinner may have changed since
            // onCreate; an id of "5" becomes logId "05". A non-numeric id makes parseInt throw,
            // and the catch finishes the activity.
            String displayTime = GetStringFromArray(ArrayIds.display_msec, ArrayIds.display_msec_id, selectedValue);
            logId = String.format("%02d", Integer.parseInt(displayTime));

            // A null from any of the three builders stops the upload here. The error text is shown
            // with a timestamp plus an OK-only dialog, and no thread starts.
            if (binaryHeader == null || binaryDataBlocks == null || endDataBlock == null) {
                // ヘッダ部が想定外

                String msg = getResources().getString(StringIds.hid_data_error);
                statusView.setText(msg + " (" + MeterUtil.currentDateTime() + ")");
                statusView.setVisibility(View.VISIBLE);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(StringIds.hid_exec_err_title));
                builder.setMessage(msg);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                builder.show();
                return;
            }

            IntentFilter filteDetach = new IntentFilter();
            filteDetach.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            this.registerReceiver(usbDetachReceiver, filteDetach);

            // run() reads these fields on the worker thread, so they are all reset before
            // startThread(). nextState 1 makes the first pass run the establishment phase.
            mode = 2;
            nextState = 1;
            responseBuffer = new byte[usbDriver.getPacketSize()];
            responseLength = new Integer[1];
            logSendRequested = false;
            connected = true;
            finished = false;
            ready = true;
            commEnded = false;
            progressCount = 0;
            // Progress steps are two more than the data blocks, so 10 blocks give a maximum of 12.
            progressMax = binaryDataBlocks.length + 2;

            MeterUtil.logDump("mImgData.length:" + binaryDataBlocks.length);
            MeterUtil.logDump("mMaxProgCount:" + progressMax);

            startTime = System.currentTimeMillis();
            logDebug("start time(img)=" + String.valueOf(startTime));
            startThread();

        } catch (Exception e) {
            MeterUtil.logDump("startExec_err:" + e.getMessage());
            finish();
        }
    }

    /**
     * スレッドの開始を行います.
     *
     */
    private void startThread() {
        // Configures a horizontal, non-cancelable progress dialog sized to progressMax and
        // narrowed to 80% of the screen width (1080 px gives 864). It then runs this activity's
        // run() on a new thread; exceptions are only logged.
        try {
            MeterUtil.logDump("startThread!!");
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
            MeterUtil.logDump("startThread err;" + e.getMessage());
        }
    }

    /**
     * Leaves without sending: clears the shared bitmap and the pref_cstm_img flag before
     * finishing.
     */
    public void BtnBack_Click(View v) {
        MeterUtil.logDump("CstmImg BtnBack");
        MeterUtil.bitmap = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove("pref_cstm_img");
        edit.commit();

        finish();
    }

    /**
     * Path without HID: converts the selected display time to a two-digit id the same way start()
     * does. It then passes the bitmap, that id and EXEC_MODE 3 to NfcAttachActivity, leaving this
     * activity open underneath.
     */
    public void BtnRegistImg_Click(View v) {
        String displayTime = GetStringFromArray(ArrayIds.display_msec, ArrayIds.display_msec_id, selectedValue);
        logId = String.format("%02d", Integer.parseInt(displayTime));
        Intent intent = new Intent(this, NfcAttachActivity.class);

        intent.putExtra("CUSTOM_BITMAP", cstmBitmap);
        intent.putExtra("DISPLAY_TIME", logId);
        intent.putExtra("EXEC_MODE", 3);

        startActivity(intent);
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();
    }

    /**
     * Computes the on-screen preview size while keeping the aspect ratio. A landscape or square
     * image is scaled so its width is a third of the display width; a portrait one so its height
     * is a quarter of the display height. On a 1080-px-wide display, a 720x480 image gets scale
     * 360/720 = 0.5 and becomes 360x240, with results truncated to int.
     */
    public Bitmap scaleBitmap(Bitmap input, float iw) {

        int maxWidth = getDisplayWidth() / 3;
        int maxHeight = getDisplayHeight() / 4;
        final double scale;

        if (input.getWidth() >= input.getHeight()) {
            scale = maxWidth / ((double) input.getWidth());

        } else {
            scale = maxHeight / ((double) input.getHeight());
        }

        final int outWidth = (int) (input.getWidth() * scale);
        final int outHeight = (int) (input.getHeight() * scale);
        return Bitmap.createScaledBitmap(input, outWidth, outHeight, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.cstm_img2);
        MeterUtil.logDump("7510 CstmImg2Activity onCreate");
        try {
            // カスタム画像
            try {
                // A missing extras bundle throws here, so the catch below falls back to
                // MeterUtil.bitmap.
                Bundle extras = getIntent().getExtras();
                Uri uri = (Uri) extras.get("cstm_img");
                tmpPath = extras.getString("tmp_path");
                if (uri == null) {
                    finish();
                }
                cstmBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                try {
                    // 起動モード
                    meterMode = getIntent().getExtras().getInt("exec_meter_mode", 3);
                } catch (Exception e) {
                    meterMode = 3;
                }
                // Kept in the static field so that a later instance opened without extras can show
                // the same image.
                MeterUtil.bitmap = cstmBitmap;
            } catch (Exception e) {
                // Intent経由のBitmapが取得できなかった場合は、MeterUtilから取得
                if (MeterUtil.bitmap != null) {
                    // On this path meterMode keeps its default of 3, the HID branch below.
                    cstmBitmap = MeterUtil.bitmap;
                } else {
                    // finish() does not stop this method. With cstmBitmap still null, the scaling
                    // below throws and the outer catch calls finish() again.
                    finish();
                }
            }

            float density = getResources().getDisplayMetrics().density;
            imageView = (ImageView) findViewById(ViewIds.imageView1);

            // The scaled copy only sizes the ImageView; the full-size cstmBitmap is what is
            // displayed and later sent.
            Bitmap bm = scaleBitmap(cstmBitmap, cstmBitmap.getWidth() * density * 5);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(bm.getWidth(), bm.getHeight());
            imageView.setLayoutParams(layoutParam);

            imageView.setImageBitmap(cstmBitmap);

            // 表示時間・スピナー
            spinner = (Spinner) findViewById(ViewIds.spinner1);
            // selectedValue stays null until the spinner reports a selection, and
            // GetStringFromArray then falls back to the first id.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Spinner s = (Spinner) parent;
                    selectedValue = (String) s.getSelectedItem();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Mode 3 hides the tab layout, sets the flag and prepares a hidden status view for HID
            // errors. commEnded starts true in both branches until start() clears it, while
            // exitMode 2 is set only here.
            if (meterMode == 3) {
                findViewById(ViewIds.tabLy).setVisibility(View.GONE);
                setCstmImgPref();

                appContext = getApplicationContext();

                statusView = (TextView) findViewById(ViewIds.hidTextView1);
                statusView.setVisibility(View.GONE);

                TextView guide = (TextView) findViewById(ViewIds.guide);
                guide.setText(Html.fromHtml(getString(StringIds.cstm_img_guide_hid)));

                exitMode = 2;
                commEnded = true;

            } else {

                commEnded = true;
                findViewById(ViewIds.tabLy).setVisibility(View.VISIBLE);
                TextView guide = (TextView) findViewById(ViewIds.guide);
                guide.setText(Html.fromHtml(getString(StringIds.cstm_img_guide)));
            }

            CreateInit();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Deletes the temporary directory named by tmp_path when one was given and still exists,
        // then clears the shared bitmap and the pref_cstm_img flag. Only IOException is caught.
        try {
            super.onDestroy();
            MeterUtil.logDump("CstmImg onDestroy");
            if (!tmpPath.equals("")) {
                File outputDir = new File(tmpPath);
                if (outputDir.exists()) {
                    AppState.wipeAndDelete(outputDir);
                }
            }
            MeterUtil.bitmap = null;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = pref.edit();
            edit.remove("pref_cstm_img");
            edit.commit();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeterUtil.logDump("CstmImg 7510 onResume");
        // Screen code 15 is also set by CstmImgDelActivity.
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
        try {
            if (meterMode == 3) {
                setCstmImgPref();

                // A non-empty pref_cstm_img_hid value is removed before the dialog is shown, so
                // each time it is set the confirmation appears once. OK starts the upload, while
                // Cancel only closes the dialog.
                SharedPreferences prefHid = PreferenceManager.getDefaultSharedPreferences(this);
                String custom = prefHid.getString("pref_cstm_img_hid", "");
                if (!custom.equals("")) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.remove("pref_cstm_img_hid");
                    edit.commit();

                    /** ダイアログを表示 */
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getResources().getString(StringIds.title_confirm));
                    dialog.setMessage(getResources().getString(StringIds.cstm_cancel_msg));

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
            MeterUtil.logDump("run err;");
            return;
        }
        try {
            // Each pass runs the handler for the current nextState and sleeps 10 ms, and the
            // handlers advance nextState. The loop ends when connected turns false or finished
            // turns true. States -2 and -3 end it with ready unchanged, -4 also clears ready, and
            // unlisted states just keep waiting.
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
                    case 8:
                        sendBinaryHeader();
                        break;
                    case 9:
                        sendBinaryData();
                        break;
                    case 10:
                        finishBinaryTransfer();
                        break;
                    case 11:
                        execDataReceive();
                        break;
                    default:
                        break;
                }
                Thread.sleep(10);
            }
            // The result code is 0 when the loop left only because connected dropped, 2 when
            // finished with ready still true, and 10 when state -4 cleared ready.
            int error = 0;
            if (finished) {
                error = ready ? 2 : 10;
            }
            progressDialog.dismiss();
            resultHandler.sendEmptyMessage(error);

        } catch (Exception e) {
            // An exception anywhere in the loop sends 2 instead, with its message left in
            // resultMessage.
            resultMessage = e.getMessage();
            resultHandler.sendEmptyMessage(2);
        }
    }
}
