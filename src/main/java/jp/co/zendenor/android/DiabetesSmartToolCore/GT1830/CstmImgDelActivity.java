/*
 * Deletes the custom image on a meter over USB HID. The steps mirror the image write screen:
 * onCreate raises the pref_cstm_img_del flag, and onResume asks for confirmation when
 * pref_cstm_img_hid is set. A Yes opens the HID driver and starts run() on a worker thread. run()
 * steps the inherited commandState machine through states 1 to 7 every 10 ms and posts the outcome
 * to statusHandler. onDestroy removes the flag.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1830;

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

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import app.clock.SerialUtil;
import app.clock.HIDManager;

public class CstmImgDelActivity extends HIDActivity {
    /**
     * Worker thread that executes run(); started by showProgressDialog.
     */
    private Thread thread;

    /**
     * commit() stores the "on" flag synchronously before the caller continues.
     */
    private void set_cstm_img_del_on() {
    	SharedPreferences pref;
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("pref_cstm_img_del", "on");
        editor.commit();
    }

    /**
     * Unlike the write screen, this builds no packets and has no null check. It opens the driver,
     * watches for detach, resets the shared transfer state, and starts the worker. Any exception
     * closes the screen.
     */
    private void CstmImgDelete() {
        try {
            UsbManager manager2;
            manager2 = (UsbManager) getSystemService(Context.USB_SERVICE);
            hidDriver = new HIDManager();
            hidDriver.open(getApplicationContext(), manager2);
            // usb detach
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(usbDetachReceiver, filter);

            // Marks the shared state as a delete; the image write uses 2.
            mode = 3;

            commandState = 1;
            responseBuffer = new byte[hidDriver.getWritePacketSize()];
            responseLength = new Integer[1];
            // canSendLog must be false before the thread starts, or run() hands control to the
            // inherited run().
            canSendLog = false;
            connected = true;
            errorFlag = false;
            finished = true;
            commEnded = false;
            progressCount = 0;
            // The progress maximum is fixed at 2 because no data blocks are sent.
            lastStatus = 2;
            startTime = System.currentTimeMillis();
            logMessage("start time(img)=" + String.valueOf(startTime));
            showProgressDialog();
        } catch (Exception e) {
            finish();
        }
    }
    
    /**
     * Builds a horizontal, non-cancelable progress dialog sized from lastStatus, then starts the
     * thread. Exceptions are swallowed, so a failure leaves no transfer running.
     */
    private void showProgressDialog() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getString(StringIds.title_progress));
            progressDialog.setMessage(getResources().getString(StringIds.msg_progress));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(lastStatus);
            progressDialog.setProgress(0);
            // Dialog width is 80% of the screen width.
            int tmpWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
            lp.width = tmpWidth;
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
        setContentView(LayoutIds.activity_cstm_img_del);
        SerialUtil.logMessage("CstmImgDel onCreate");
    	
		try {
	        // Raises the flag before anything else, so it is set even if a later step fails and
	        // finish() is called.
	        set_cstm_img_del_on();
	        
	        // onResume reads preferences through this context, so onCreate must set it first.
	        context = getApplicationContext();
	        statusText = (TextView) findViewById(ViewIds.text_status);
	        statusText.setVisibility(View.GONE);
	        // stage and commEnded are inherited state. commEnded stays true until CstmImgDelete
	        // clears it.
	        stage = 3;
	        commEnded = true;
	        CreateInit();
        } catch (Exception e) {
            finish();
        }
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        SerialUtil.logMessage("CstmImgDel onDestroy");
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
    	editor.remove("pref_cstm_img_del");
    	editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SerialUtil.logMessage("CstmImgDel onResume");
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
    	try{
            TextView msg;
            // When PrefExtAppStatus_GT7510Show is 1, the delete instructions use the GT7510
            // variant of the message.
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefExtAppStatus_GT7510Show", 0) == 1) {
                msg = (TextView) findViewById(ViewIds.text_del_message);
                msg.setText(Html.fromHtml(getString(StringIds.msg_cstm_img_del_gt7510)));
            } else {
                msg = (TextView) findViewById(ViewIds.text_del_message);
                msg.setText(Html.fromHtml(getString(StringIds.msg_cstm_img_del)));
            }
    		
	        // hid custom image delete flag on
	        set_cstm_img_del_on();
	        
	        SharedPreferences pref_hid;
	        pref_hid = PreferenceManager.getDefaultSharedPreferences(this);
	        // The same pref_cstm_img_hid key as the write screen. It is removed before the dialog
	        // is shown, so each value set prompts at most once.
	        if (!pref_hid.getString("pref_cstm_img_hid","").equals("")) {
	            SharedPreferences.Editor editor_hid = pref_hid.edit();
	            editor_hid.remove("pref_cstm_img_hid");
	            editor_hid.commit();
	            new AlertDialog.Builder(this)
	            .setTitle(getResources().getString(StringIds.title_confirm))
	            .setMessage(getResources().getString(StringIds.msg_confirm_cstm_img_delete))
	            .setPositiveButton(getResources().getString(StringIds.btn_yes), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    CstmImgDelete();
	                }
	            }).setNegativeButton(getResources().getString(StringIds.btn_no), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
	        }
        } catch (Exception e) {
            finish();
        }
    }
    
    @Override
    public void run() {
        // CstmImgDelete clears canSendLog, so a delete runs the loop below rather than the
        // inherited run().
        if (canSendLog == true) {
            super.run();
        } else {
            int msgId = 0;
            try {
                // Only states 1 to 7 act here; any other positive state just sleeps. Within this
                // method, only the negative states end the loop.
                while (connected && errorFlag == false) {

                    switch (commandState) {
                        // negative states stop the transfer
                        case -4:
                            // Only -4 also clears finished, which makes the result 10 instead of
                            // 2.
                            connected = false;
                            finished = false;
                            errorFlag = true;
                            break;
                        case -3:
                            connected = false;
                            errorFlag = true;
                            break;
                        case -2:
                            connected = false;
                            errorFlag = true;
                            break;
                        case 1:
                            sendAck();
                            break;
                        case 2:
                            pollForPrompt();
                            break;
                        case 3:
                            checkTerminator();
                            break;
                        case 4:
                            handleEnqResponse();
                            break;
                        case 5:
                            sendRecordRequest();
                            break;
                        case 6:
                            sendRecordEndRequest();
                            break;
                        case 7:
                            sendIdentifyCommand();
                            break;
                        default:
                            break;
                    }
                    Thread.sleep(10);
                }
                // Result codes: 0 without an error, 2 for an error with finished still true, and
                // 10 after state -4.
                if (errorFlag) {
                    if (finished) {
                        msgId = 2;
                    } else {
                        msgId = 10;
                    }
                } else {
                    msgId = 0;
                }
                progressDialog.dismiss();
                statusHandler.sendEmptyMessage(msgId);
            } catch (Exception e) {
                // Any exception is reported as code 2, with its message kept in errorMessage.
                errorMessage = e.getMessage();
                statusHandler.sendEmptyMessage(2);
            }
        }
    }
}
