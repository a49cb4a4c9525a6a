/*
 * Shows a chosen custom image, then either writes it to a meter over USB HID or hands it to the
 * NFC attach screen, depending on exec_meter_mode. onCreate loads the bitmap, sizes the preview
 * and picks the mode. In mode 1, onResume asks for confirmation, and a Yes runs CstmImgReceive,
 * which builds the packets and starts run() on a worker thread. run() steps the inherited
 * commandState machine every 10 ms and reports the result through statusHandler. The pref_cstm_img
 * flag and SerialUtil.logo are shared through static or preference state, and both are cleared on
 * Back and in onDestroy.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1830;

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

import jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.NfcAttachActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;

import helpers.AppInitializer;

import app.clock.SerialUtil;
import app.clock.HIDManager;

public class CstmImg2Activity extends HIDActivity {
    private ImageView imageView;
    private Spinner spinner;
    /**
     * Label of the current display-time spinner entry. It stays null until the spinner reports a
     * selection, and getIdx then falls back to the first value.
     */
    private String selectedItem;
    private Bitmap customBitmap;
    // 1 (USB) unless the opener names another; the attach screen reopens this one without extras.
    private int execMeterMode = 1;
    /**
     * Path from the tmp_path extra; onDestroy wipes the file there when the path is non-empty and
     * the file exists.
     */
    private String tmpPath = "";

    /**
     * Worker thread that executes run(); created and started by showProgressDialog.
     */
    private Thread thread;
    
    /**
     * Maps a label to its value across two parallel string arrays by position. If param is found
     * at index 2 of idx1, it returns entry 2 of idx2. A label that is absent, or null, yields
     * entry 0. idx2 needs at least as many entries as the matched position, or the lookup throws.
     */
    private String getIdx(int idx1, int idx2, String param) {
        String result="";
        String[] aryidx1 = getResources().getStringArray(idx1);
        int idx = 0;
        // Stops at the first match, so a duplicated label always maps to its earliest position.
        for (int i = 0; i < aryidx1.length; i++) {
            if (aryidx1[i].equals(param)) {
                idx = i;
                break;
            }
        }

        String[] aryidx2 = getResources().getStringArray(idx2);
        result = aryidx2[idx];
        
        return result;
    }
    
    /**
     * commit() writes synchronously, so the "on" flag is already stored when the caller continues.
     */
    private void set_cstm_img_on() {
    	SharedPreferences pref;
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("pref_cstm_img", "on");
        editor.commit();
    }

    /**
     * Opens the HID driver and prepares the header, data and end packets from customBitmap. It
     * then resets the shared transfer state and starts the worker. Any exception, including a
     * non-numeric display-time value, closes the screen.
     */
    private void CstmImgReceive() {
        try {
            UsbManager manager2;
            manager2 = (UsbManager) getSystemService(Context.USB_SERVICE);
            hidDriver = new HIDManager();
            hidDriver.open(getApplicationContext(), manager2);
            headerBytes = hidDriver.buildFileHeaderPacket();
            dataBlocks  = hidDriver.splitBitmapPackets(customBitmap);
            endBlock = hidDriver.buildEmptyPacket();
            // The selected value is zero-padded to two digits, e.g. "5" becomes "05". This runs
            // before the packet check, so a parse failure ends in finish() even when the packets
            // are fine.
            deviceSerial = String.format("%02d", Integer.parseInt(getIdx(ArrayIds.display_time_labels, ArrayIds.display_time_values, selectedItem)));
            // If any of the three packet builds returns null, no transfer starts. The user sees a
            // timestamped status line and an error dialog instead.
            if (headerBytes == null || dataBlocks == null || endBlock == null) {
                String hidFailMsg = getResources().getString(StringIds.msg_hid_open_error);
                statusText.setText(hidFailMsg + " (" + SerialUtil.currentDateTime() + ")");
                statusText.setVisibility(View.VISIBLE);
                new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(StringIds.title_hid_error))
                    .setMessage(hidFailMsg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

            } else {
                // usb detach
                IntentFilter filter = new IntentFilter();
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                // Listens for the device being unplugged while the transfer runs.
                registerReceiver(usbDetachReceiver, filter);

                // Marks the shared state as an image write; the delete screen uses 3 for its own
                // transfer.
                mode = 2;

                // State 1 is the first step that run() dispatches (sendAck).
                commandState = 1;
                responseBuffer = new byte[hidDriver.getWritePacketSize()];
                responseLength = new Integer[1];
                // canSendLog must be false before the thread starts, or run() hands control to the
                // inherited run() instead of this transfer loop.
                canSendLog = false;
                connected = true;
                errorFlag = false;
                // finished starts true. Only state -4 clears it, which changes the reported error
                // from 2 to 10.
                finished = true;
                commEnded = false;
                progressCount = 0;
                // Progress maximum is the data block count plus two, e.g. 30 blocks give 32.
                lastStatus = dataBlocks.length + 2;
                startTime = System.currentTimeMillis();
                logMessage("start time(img)=" + String.valueOf(startTime));
                showProgressDialog();
            }
        } catch (Exception e) {
            finish();
        }
    }
    
    /**
     * Configures a horizontal, non-cancelable progress dialog sized from lastStatus, then starts
     * the transfer thread. Exceptions here are swallowed, so a failure leaves no thread running.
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
            // Dialog width is 80% of the screen width, e.g. 1080 px gives 864 px.
            int tmpWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
            lp.width = tmpWidth;
            progressDialog.getWindow().setAttributes(lp);
            // The activity itself is the Runnable, so the thread executes this class's run().
            thread = new Thread(this);
            thread.start();
        } catch (Exception e) {
        }
    }
    
    /**
     * Clears the shared logo bitmap and the pref_cstm_img flag before closing, so other screens no
     * longer see a pending custom image.
     */
    public void BtnBack_Click(View v)
    {
        SerialUtil.logMessage("CstmImg BtnBack");
        SerialUtil.logo = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
    	editor.remove("pref_cstm_img");
    	editor.commit();
    	finish();
    }
    
    /**
     * Hands the image and the two-digit display time to the NFC attach screen with EXEC_MODE 3.
     * The bitmap travels inside the Intent extras.
     */
    public void BtnRegistImg_Click(View v)
    {
        deviceSerial = String.format("%02d", Integer.parseInt(getIdx(ArrayIds.display_time_labels, ArrayIds.display_time_values, selectedItem)));
        Intent intent = new Intent(this, NfcAttachActivity.class);
        intent.putExtra("CUSTOM_BITMAP",customBitmap);
        intent.putExtra("DISPLAY_TIME", deviceSerial);
        intent.putExtra("EXEC_MODE", 3);
        startActivity(intent);
    }
    
    @Override
    protected void CreateInit() {
        super.CreateInit();
    }
    
    /**
     * Scales the bitmap to fit while keeping its aspect ratio. A wide or square image is fitted to
     * a third of the display width, and a tall one to a quarter of the display height. Example: on
     * a 1080 px wide display, a 540x360 image gives a scale of 360/540, so the result is 360x240.
     */
    public Bitmap scaleBitmapToFit(Bitmap srcBitmap) {
        final double max_width = getDisplayWidth()/3;
        final double max_height = getDisplayHeight()/4;
        double scaleW = 1.0;
        if (srcBitmap.getWidth() >= srcBitmap.getHeight()) {
            scaleW = max_width/srcBitmap.getWidth();
        } else {
            scaleW = max_height/srcBitmap.getHeight();
        }

        Bitmap bmp = Bitmap.createScaledBitmap(
                srcBitmap,
                (int)(srcBitmap.getWidth()*scaleW),
                (int)(srcBitmap.getHeight()*scaleW),
                true);

        return bmp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(LayoutIds.activity_cstm_img2);
        SerialUtil.logMessage("CstmImg onCreate");
    	
		try {
			// Bitmap Loading
	    	Intent intent = getIntent();
	    	try {
	    		Bundle bundle = intent.getExtras();
	    		
	    		// If the activity was started without extras, bundle is null and this line throws,
	    		// which leads to the SerialUtil.logo fallback below.
	    		Uri tmpUri = (Uri) bundle.get("cstm_img");
	    		tmpPath = bundle.getString("tmp_path");
	    		// finish() does not return, so execution goes on to getBitmap with the null URI.
	    		if (tmpUri == null) {
	    			finish();
	    		}
	    		customBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), tmpUri);

	    		try {
	    			// The mode defaults to 1 (USB) when the extra is absent or unreadable.
	    			execMeterMode = getIntent().getExtras().getInt("exec_meter_mode", 1);
	    		}catch (Exception e){
	    			execMeterMode = 1;
	    		}
	    		
	    		
	    		// set logo image(Bitmap)
	    		SerialUtil.logo = customBitmap;
	    	} catch (Exception e) {
	    		// fall back to the previously kept bitmap
	    		if (null != SerialUtil.logo) {
	    			// Reuses the bitmap kept from an earlier load. On this path execMeterMode
	    			// keeps its field default of 1.
	    			customBitmap = SerialUtil.logo;
	    		} else {
		    		finish();
	    		}
	    	}

            imageView = (ImageView) findViewById(ViewIds.image_custom);

            // bitmap resize
            Bitmap bmp = scaleBitmapToFit(customBitmap);
            // The scaled copy only sizes the view; the full-size bitmap is what gets displayed.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight()));

            imageView.setImageBitmap(customBitmap);

            spinner = (Spinner) findViewById(ViewIds.spinner_display_time);
            // Keeps selectedItem in sync with the spinner; both the USB write and the NFC hand-off
            // read it.
            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    Spinner spinner = (Spinner) parent;
                    selectedItem = (String) spinner.getSelectedItem();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
	    	
	    	// USB mode hides the registration controls and raises the pref_cstm_img flag.
	    	if(execMeterMode == 1) {
	    		findViewById(ViewIds.layout_regist).setVisibility(View.GONE);
	
	    		set_cstm_img_on();
	    		
	            context = getApplicationContext();
	            statusText = (TextView) findViewById(ViewIds.text_status);
	            statusText.setVisibility(View.GONE);
	            TextView msg = (TextView) findViewById(ViewIds.text_message);
	            msg.setText(Html.fromHtml(getString(StringIds.msg_cstm_img_receive)));
	
	            // stage and commEnded are inherited state. commEnded stays true until
	            // CstmImgReceive clears it when a transfer starts.
	            stage = 2;
	            commEnded = true;
	    	} else {
		    	commEnded = true;
		    	
		    	final float scale = getResources().getDisplayMetrics().density;
		    	// Converts 176x220 dp to pixels with rounding, e.g. at density 2.0 this is
		    	// 352x440. This replaces the size from scaleBitmapToFit.
		    	int width  = (int) (176 * scale + 0.5f);
		    	int height = (int) (220 * scale + 0.5f);
		    	imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

		    	
	    		findViewById(ViewIds.layout_regist).setVisibility(View.VISIBLE);
	    		
	    		TextView msg = (TextView)findViewById(ViewIds.text_message);
	    		msg.setText(Html.fromHtml(getString(StringIds.msg_cstm_img_nfc)));
	    	}

            CreateInit();
        } catch (Exception e) {
            finish();
        }
    }
    
    @Override
    protected void onDestroy(){
    	try{
	        super.onDestroy();
	        SerialUtil.logMessage("CstmImg onDestroy");
	        
	        // An IOException from the wipe skips clearing the logo and the flag below.
	        if (!tmpPath.equals("")) {
	        	File tmpFile = new File(tmpPath);
	        	if (tmpFile.exists()) {
	        		AppState.wipeAndDelete(tmpFile);
	        	}
	        }
	        SerialUtil.logo = null;
	        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	        SharedPreferences.Editor editor = pref.edit();
	    	editor.remove("pref_cstm_img");
	    	editor.commit();
    	} catch(IOException e) {
    		e.printStackTrace();
    	}
    }

    @Override
    protected void onResume() {
        super.onResume();
        SerialUtil.logMessage("CstmImg onResume");
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
    	try{
    		
    		// Only USB mode raises the flag and offers the write prompt.
    		if(execMeterMode == 1) {
    	        // hid custom image receive flag on
    	        set_cstm_img_on();
    	        
    	        SharedPreferences pref_hid;
    	        pref_hid = PreferenceManager.getDefaultSharedPreferences(this);
    	        // A non-empty pref_cstm_img_hid value triggers the prompt. The value is removed
    	        // before the dialog is shown, so each value set produces at most one prompt.
    	        if (!pref_hid.getString("pref_cstm_img_hid","").equals("")) {
    	            SharedPreferences.Editor editor_hid = pref_hid.edit();
    	            editor_hid.remove("pref_cstm_img_hid");
    	            editor_hid.commit();
    	            new AlertDialog.Builder(this)
    	            .setTitle(getResources().getString(StringIds.title_confirm))
    	            .setMessage(getResources().getString(StringIds.msg_confirm_cstm_img_write))
    	            .setPositiveButton(getResources().getString(StringIds.btn_yes), new DialogInterface.OnClickListener() {
    	                public void onClick(DialogInterface dialog, int which) {
    	                    CstmImgReceive();
    	                }
    	            }).setNegativeButton(getResources().getString(StringIds.btn_no), new DialogInterface.OnClickListener() {
    	                public void onClick(DialogInterface dialog, int which) {
    	                }
    	            }).show();
        }
    		}
        } catch (Exception e) {
            finish();
        }
    }
    
    @Override
    public void run() {
        // Takes the inherited path only when canSendLog is true. CstmImgReceive clears it, so a
        // write runs the loop below.
        if (canSendLog == true) {
            super.run();
        } else {
            int msgId = 0;
            try {
                // Dispatches on commandState every 10 ms. Within this method, only the negative
                // states end the loop, by clearing connected and setting errorFlag.
                while (connected && errorFlag == false) {

                    switch (commandState) {
                        // negative states stop the transfer
                        case -4:
                            // Of the negative states, only -4 also clears finished, so it alone
                            // leads to message 10.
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
                        case 8:
                            sendBinaryHeader();
                            break;
                        case 9:
                            sendBinaryData();
                            break;
                        case 10:
                            confirmBinaryEot();
                            break;
                        case 11:
                            sendBinaryEnd();
                            break;
                        default:
                            break;
                    }
                    Thread.sleep(10);
                }
                // Result codes: 0 when the loop ends without an error, 2 for an error with
                // finished still true, and 10 for state -4.
                if (errorFlag) {
                    if (finished) {
                        msgId = 2;
                    } else {
                        msgId = 10;
                    }
                } else {
                    msgId = 0;
                }
                // The dialog is dismissed before the result is posted to statusHandler.
                progressDialog.dismiss();
                statusHandler.sendEmptyMessage(msgId);
            } catch (Exception e) {
                // An exception anywhere in the loop is reported as code 2, with its message stored
                // in errorMessage.
                errorMessage = e.getMessage();
                statusHandler.sendEmptyMessage(2);
            }
        }
    }
}
