/*
 * Drives a USB HID exchange with a meter as a state machine and, after a successful transfer, can
 * upload device details over HTTP. Each step method sends a command or data block through
 * usbDriver and reads the reply into responseBuffer and responseLength. It then checks the reply's
 * last byte and records the outcome in nextState, or stores an error message and state through
 * setTimeoutError, setCommError or setFatalError. Steps report to the UI by posting numeric codes
 * to resultHandler, which updates progressDialog and shows the success or error dialog. The
 * success dialog's OK can lead to confirmLogSend; answering Yes there starts run() on commThread,
 * and its result comes back through sendResultHandler.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT7510;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.http.HttpPostSender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import app.meter.MeterUtil;
import app.meter.HidManager;

public class HIDActivity extends BaseActivity implements Runnable {
    /**
     * Selects the transfer path: 2 is the binary block transfer, 3 is the command path, and 1
     * sends nothing in the command steps; setFatalError forces -1 so that later steps only close
     * the link.
     */
    public int mode;
	public long startTime, endTime;
	public TextView statusView;

    public HidManager usbDriver;
    public Context appContext;

	/**
	 * Holds the state each step method hands on to: positive values name the next step, -1 means
	 * closed, -2 a comm error, -3 a timeout, and -4 means the opening ACK could not be sent.
	 */
	public int nextState;

	public int lastErrorCode;

	//データ転送時のブロック送信
	public byte[] binaryHeader;
	/**
	 * Blocks that sendBinaryData sends in order in mode 2; each block needs its own ACK and adds
	 * one to progressCount.
	 */
	public byte[][] binaryDataBlocks;
	public byte[] endDataBlock;

	public boolean connected = true;
	
	/**
	 * readResponse fills this buffer and stores the byte count in responseLength[0]. A count of 0
	 * is treated as a timeout, and reply checks look at the last byte, at index responseLength[0]
	 * - 1.
	 */
	public byte[] responseBuffer;
	/**
	 * A one-element Integer array used as an out-parameter, so the driver can hand back the reply
	 * length.
	 */
	public Integer[] responseLength;

	/**
	 * Set together with the error state by each of the three error helpers.
	 */
	public boolean finished = false;
	public boolean ready = false;	

	/**
	 * Becomes true on result codes 0, 2 and 10; until then onKeyDown keeps the back key from
	 * reaching the default handling.
	 */
	public boolean commEnded = false;
	/**
	 * Set when a transfer ends by closing the link (the mode 2 end block or the mode 3 log ID ACK)
	 * and when the log upload starts; the success dialog's OK reads it to choose between asking
	 * about the upload and finishOnExit.
	 */
	public boolean logSendRequested = false;
	/**
	 * Only the values 2 and 3 let finishOnExit close the activity.
	 */
	public int exitMode;

	public String statusMessage;
	/**
	 * progressCount is the running value shown by progressDialog; progressStage 2 makes code 13
	 * change the dialog title; ackRetryCount counts ENQ replies in runTerminationPhase.
	 */
	public int progressCount, progressStage, ackRetryCount, progressMax;
	public ProgressDialog progressDialog = null;
	public ProgressDialog logProgressDialog = null;
	public String logId;
    public String resultMessage;
    private Handler uiHandler = new Handler();
    private Thread commThread;
    
	

	@Override
	protected void CreateInit(){
		super.CreateInit();
	}


	/**
	 * Bound to the thread that builds the activity, so step methods can post codes that change
	 * dialogs on that thread: 0 shows the success dialog, 2 the error dialog, 1 only logs, 10
	 * marks the end, 11 shows progress, 12 copies statusMessage, 13 changes the title.
	 */
	public Handler resultHandler = new Handler(){
		public void handleMessage(Message message) {
			switch(message.what){
			case 0:
				commEnded = true;
				logDebug("Thread_handleMessage:success!!");
				showSuccessDialog();
				break;

			//ERROR
			case 2:
				commEnded = true;
				logDebug("Thread_handleMessage:comm error hidaAct!! " + resultMessage);
                // resultMessage was filled by one of the error helpers before code 2 was posted,
                // so it is appended to the generic comm error text.
                showErrorDialog(appContext.getResources().getString(StringIds.commErrorMessage)+ resultMessage);

				break;
			case 1:
				// setFatalError posts this code, so a fatal error is only logged here and no
				// dialog appears from it.
				logDebug(resultMessage);
				break;
			case 10:
				commEnded = true;
				logDebug("Thread_handleMessage:comm end..");
				break;
			case 11:
				progressDialog.show();
				break;
			case 12:
				progressDialog.setMessage(statusMessage);
				break;

			case 13:
				// Only modes 2 and 3 change the title, and only after progressStage was set to 2;
				// for example, mode 3 in execActionReceiveMode sets stage 2 and posts 13, which
				// gives the data transfer title.
				if(mode == 1){
					break;
				}else if (mode == 2
						&& progressStage == 2){
					progressDialog.setTitle(appContext.getResources().getString(StringIds.dataTransferTitle));
					break;
				}else if(mode == 3
						&& progressStage == 2){
					progressDialog.setTitle(appContext.getResources().getString(StringIds.dataTransferTitle));
					break;
				}
				break;

			}
		}
	};

	/**
	 * Sends the packet that HidManager.toPacketType(mode) picks and expects ACK (6) as the last
	 * reply byte, which leads to state 6. In mode 3 it first advances the progress bar by one and
	 * updates the title and status through codes 13 and 12. An empty reply sets a timeout error
	 * and any other last byte a comm error. An exception closes the link before the fatal error is
	 * set, so the closing command is still sent to the meter.
	 */
	public void execActionReceiveMode(){
		String readResult;

		MeterUtil.log("[execActionReceiveMode]");

		try {
			// After a fatal error mode is -1, so this step only ends the link.
			if(mode == -1){
				closeConnection();
			}else{
				//ダイアログのプログレスをトータルに対して１ステップ進める
				if(mode == 3){
					progressCount ++;
					progressDialog.setProgress(progressCount);
					progressStage = 2;
					resultHandler.sendEmptyMessage(13);

					statusMessage = appContext.getResources().getString(StringIds.receivingStatus);
					resultHandler.sendEmptyMessage(12);
				}

				//RECEIVEコマンド送信
				usbDriver.sendCommand(HidManager.toPacketType(mode), null);
				logTrace("A>M " + MeterUtil.controlCharName(HidManager.toPacketType(mode)));

				//RECEIVEコマンドのレスポンス
				readResult = usbDriver.readResponse(responseBuffer, responseLength);
				logTrace("M>A " + readResult);
				// The length is tested first because with 0 bytes the last-byte index below would
				// be -1.
				if(responseLength[0] == 0){
					setTimeoutError("S_5:1:" + appContext.getResources().getString(StringIds.timeoutError));
				}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 6){
					nextState = 6;
				}else{
					setCommError("S_5:1:" + appContext.getResources().getString(StringIds.responseError) + readResult); 
				}
			}

		} catch (Exception e) {
			closeConnection();
			setFatalError("S_5:Exception:" + e.getMessage());
		}
	}


	/**
	 * Mode 2 sends command 509 and mode 3 sends 413; mode 1 sends nothing but still reads a reply.
	 * An ACK as the last byte moves modes 2 and 3 to state 7 and leaves nextState unchanged for
	 * mode 1.
	 */
	public void execCommandMode(){
		String readResult;

		try {
			if(mode == -1){
				closeConnection();
			}else{

				if(mode == 1){

				}else if(mode == 2){
					usbDriver.sendCommand(509, null);
					String commandLog = "A>M " + MeterUtil.controlCharName(509);
					logTrace(commandLog);

				}else if(mode == 3){
					usbDriver.sendCommand(413, null);
					String commandLog = "A>M " + MeterUtil.controlCharName(413);
					logTrace(commandLog);
				}

				readResult = usbDriver.readResponse(responseBuffer, responseLength);
				logTrace("M>A " + readResult);

				if(responseLength[0] == 0){
					setTimeoutError("S_6:1:" + appContext.getResources().getString(StringIds.timeoutError));
				}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 6){
					if(mode == 1){
					}else if(mode == 2){
						nextState = 7;
					}else if(mode == 3){
						nextState = 7;
					}
				}else{
					setCommError("S_6:1:" + appContext.getResources().getString(StringIds.responseError) + readResult); 
				}

			}
		} catch (Exception e) {
			closeConnection();
			setFatalError("S_6:Exception:" + e.getMessage());
		}
	}


	/**
	 * Runs in mode 2 only. It first reads the 'C' (67) that the meter sends in reply to the
	 * earlier command step, then sends binaryHeader up to five times. A 'C' counts one progress
	 * step and moves to state 9, a NAK (21) retries, and a NAK on the fifth try gives a retry-over
	 * error. Other modes return without touching nextState.
	 */
	public void sendBinaryHeader(){
		String readResult;

		try {
			//BINARYモードの場合
			if(mode == 2){
				//既に前の段で済ませたレスポンスを受け取る
				//C
				readResult = usbDriver.readResponse(responseBuffer, responseLength);
				logTrace("M>A " + readResult);
				if(responseLength[0] == 0){
					setTimeoutError("B_1:1:" + appContext.getResources().getString(StringIds.timeoutError));
					return;
				}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 67){

				}else{
					setCommError("B_1:2:" + appContext.getResources().getString(StringIds.responseError) + readResult); 
					return;
				}

				//ダイアログのステータスメッセージの更新
				statusMessage = appContext.getResources().getString(StringIds.sendingHeaderStatus);
				resultHandler.sendEmptyMessage(12);

				//5回同じコマンドの再送を許可
				for(int i=0; i<5; i++){
					usbDriver.sendBinary(binaryHeader);
					logTrace("A>M SendBinaryHeader..");
					//C or NAK
					readResult = usbDriver.readResponse(responseBuffer, responseLength);
					logTrace("M>A " + readResult);
					if(responseLength[0] == 0){
						setTimeoutError("B_1:1:" + appContext.getResources().getString(StringIds.timeoutError));
						break;
					}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 67){
						progressCount ++;
						progressDialog.setProgress(progressCount);
						nextState = 9;
						break;
					}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 21){
						//5回同じコマンドに対するレスポンスが無かったらエラー
						if(i == 4){
							setCommError("B_1:1:" + appContext.getResources().getString(StringIds.retryOverError));
							break;
						}
					}else{
						setCommError("B_1:1:" + appContext.getResources().getString(StringIds.responseError) + readResult); 
						break;
					}
				}
			}

		} catch (Exception e) {
			setFatalError("B_1:Exception:" + e.getMessage());
		}
	}


	/**
	 * Runs in mode 2 only. Sends each block of binaryDataBlocks in turn with up to five tries
	 * each, then sends command 4 (EOT) and moves to state 10. A timeout, a fifth NAK or any other
	 * byte returns at once, so the remaining blocks are not sent and nextState keeps the error
	 * value.
	 */
	public void sendBinaryData(){
		String readResult;

		try {
			//BINARYモードの場合
			if(mode == 2){
				//ダイアログの更新
				progressStage = 2;
				resultHandler.sendEmptyMessage(13);

				statusMessage = appContext.getResources().getString(StringIds.sendingDataStatus);
				resultHandler.sendEmptyMessage(12);

				// Example: three blocks each ACKed on the first try add three to progressCount,
				// and a block that needs two NAKs first still adds only one.
				for(int i=0; i<binaryDataBlocks.length; i++){
					//5回同じコマンドの再送を許可
					for(int j=0; j<5; j++){
						usbDriver.sendBinary(binaryDataBlocks[i]);
						logTrace("A>M SendBinaryData[" + String.valueOf(i) + "]..");
						//ACK or NAK
						readResult = usbDriver.readResponse(responseBuffer, responseLength);
						logTrace("M>A " + readResult);
						if(responseLength[0] == 0){
							setTimeoutError("B_2:1:" + appContext.getResources().getString(StringIds.timeoutError));
							return;
						}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 6){
							progressCount ++;
							progressDialog.setProgress(progressCount);
							break;
						}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 21){
							if(j == 4){
								setCommError("B_2:1:" + appContext.getResources().getString(StringIds.retryOverError));
								return;
							}
						}else{
							setCommError("B_2:1:" + appContext.getResources().getString(StringIds.responseError) + readResult);
							return;
						}
					}
				}
				// The EOT is sent without waiting here; finishBinaryTransfer reads the meter's
				// answer.
				usbDriver.sendCommand(4, null);
				logTrace("A>M [EOT]");
				nextState = 10;
			}

		} catch (Exception e) {
			setFatalError("B_2:Exception:" + e.getMessage());
		}
	}


	/**
	 * Runs in mode 2 only. It expects NAK (21) as the answer to the first EOT, then sends EOT
	 * again and expects 'C' (67), which leads to state 11. Any other first reply is a comm error,
	 * and the second EOT is sent only after that NAK.
	 */
	public void finishBinaryTransfer(){
		String readResult;

		try {
			//BINARYモードの場合
			if(mode == 2){
				//NAK
				readResult = usbDriver.readResponse(responseBuffer, responseLength);
				logTrace("M>A " + readResult);
				if(responseLength[0] == 0){
					setTimeoutError("B_3:1:" + appContext.getResources().getString(StringIds.timeoutError));
				}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 21){

					usbDriver.sendCommand(4, null);
					logTrace("A>M [EOT]");

					//C
					readResult = usbDriver.readResponse(responseBuffer, responseLength);
					logTrace("M>A " + readResult);

					if(responseLength[0] == 0){
						setTimeoutError("B_3:1:" + appContext.getResources().getString(StringIds.timeoutError));
					}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 67){
						nextState = 11;
					}else{
						setCommError("B_3:2:" + appContext.getResources().getString(StringIds.responseError) + readResult); 
						return;
					}
				}else{
					setCommError("B_3:1:" + appContext.getResources().getString(StringIds.responseError) + readResult); 
				}
			}

		} catch (Exception e) {
			setFatalError("B_3:Exception:" + e.getMessage());
		}
	}


	/**
	 * In mode 2, sends endDataBlock and waits for an ACK. On ACK it adds a progress step, closes
	 * the link and sets logSendRequested so the success dialog can offer the log upload.
	 */
	public void execDataReceive(){
		String readResult;

		try {
			//BINARYモードの場合
			if(mode == 2){
				//ダイアログの更新
				statusMessage = appContext.getResources().getString(StringIds.sendingEndDataStatus);
				resultHandler.sendEmptyMessage(12);

				usbDriver.sendBinary(endDataBlock);
				logTrace("A>M SendBinaryEndData..");
				//ACK
				readResult = usbDriver.readResponse(responseBuffer, responseLength);
				logTrace("M>A " + readResult);
				if(responseLength[0] == 0){
					setTimeoutError("B_4:1:" + appContext.getResources().getString(StringIds.timeoutError));
				}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 6){
					progressCount ++;
					progressDialog.setProgress(progressCount);
					closeConnection();
					logSendRequested =true;
				}else{
					setCommError("B_4:1:" + appContext.getResources().getString(StringIds.responseError) + readResult); 
				}
			}
		} catch (Exception e) {
			setFatalError("B_4:Exception:" + e.getMessage());
		}
	}


	/**
	 * Sends command 999 with a text payload encoded as UTF-8. Mode 2 sends "0C6B0" + logId + "|",
	 * so logId "42" gives "0C6B042|"; mode 3 sends "3|"; mode 1 sends nothing and only reads. On
	 * ACK mode 2 goes to state 8, while mode 3 ends the exchange by closing the link, setting
	 * logSendRequested and stepping the progress bar.
	 */
	public void execLogIdTransfer(){
		String readResult;

		try {
			if(mode == -1){
				closeConnection();
			}else{

				String sendMessage = "";
				if(mode == 2){
					sendMessage = "0C6B0" + logId + "|";
					MeterUtil.logDump("execDataReceiveMode_S_7:" + sendMessage);

					usbDriver.sendCommand(999, sendMessage.getBytes("UTF-8"));
					logTrace("A>M " + sendMessage);

				}else if(mode == 3){
					sendMessage = "3|";
					usbDriver.sendCommand(999, sendMessage.getBytes("UTF-8"));
					logTrace("A>M " + sendMessage);
				}

				//所得したログIDを確認するための応答ACK
				readResult = usbDriver.readResponse(responseBuffer, responseLength);
				logTrace("M>A " + readResult);
				if(responseLength[0] == 0){
					setTimeoutError("S_7:1:" + appContext.getResources().getString(StringIds.timeoutError));
				}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 6){
					if(mode == 2){
						nextState = 8;
					}else if(mode == 3){
						closeConnection();
						logSendRequested = true;
						progressCount ++;
						progressDialog.setProgress(progressCount);
						Thread.sleep(100);
					}else if(mode != 1){
						logTrace("mExecMode:Othre!! mode=" + String.valueOf(mode));
					}
				}else{
					setCommError("S_7:1:" + appContext.getResources().getString(StringIds.responseError) + readResult); 
				}

			}
		} catch (Exception e) {
			closeConnection();
			setFatalError("S_7:Exception:" + e.getMessage());
		}
	}

	/**
	 * Empty hook called right after the success and error dialogs are shown; subclasses can
	 * override it.
	 */
	protected void onDialogShown(){

	}
	/**
	 * This acts only when the detached USB device is HidManager.device. After it runs, nextState
	 * is -1 and the driver is closed.
	 */
	protected final BroadcastReceiver usbDetachReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
				UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// The null check comes before equals, so a detach intent that carries no device is
				// ignored, and removing other devices leaves the link open.
				if(device != null && device.equals(HidManager.device)){

					connected = false;
					usbDriver.close();
					nextState = -1;
					logDebug("UsbReceiver:device detached!!");
				}
			}
		}
	};

	protected void logDebug(String message){
		MeterUtil.logDump(message);
	}

	public void logTrace(String message){

	}

	public void logReceived(String message, int type){

	}


	/**
	 * Bound to the constructing thread. run() posts 20 when the log was sent and 21 on failure or
	 * exception, and the code is passed straight to showLogEndDialog.
	 */
	public Handler sendResultHandler = new Handler(){
		public void handleMessage(Message message) {
			logDebug("handler2 call!!");
			showLogEndDialog(message.what);

		}
	};

	/**
	 * Shows a cancelable spinner sized to 80% of the screen width (864 px on a 1080 px display),
	 * then starts commThread on this activity's run(), which dismisses the dialog on every path.
	 */
	private void startLogTransfer(){
		logDebug("SendHIDLog");

		// HidManager.device must be non-null here and in run(), because its IDs are read from it
		// directly.
		logDebug("getVendorId:" + String.valueOf(HidManager.device.getVendorId()));
		logDebug("getProductId:" + String.valueOf(HidManager.device.getProductId()));



		logProgressDialog = new ProgressDialog(this);
		logProgressDialog.setMessage(getResources().getString(StringIds.sendingLogMessage));
		logProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		logProgressDialog.setCancelable(true);

		//ウィンドウ幅を画面の８割に設定
		int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.8);  //ディスプレイの幅
		Window window = logProgressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		window.setAttributes(lp);

		logProgressDialog.show();

		logSendRequested = true;

		commThread = new Thread(this);
		commThread.start();
	}


    /**
     * Runs on commThread. Builds a device string from the build manufacturer, product and model,
     * and an app string from the OS release and the app version name. Posts them with the meter's
     * vendor and product IDs. Reports 20 when send() returns true, and 21 when it returns false or
     * anything throws.
     */
    public void run(){
		try {
			String deviceInfo;
			String appliInfo;

			deviceInfo = "Android " + android.os.Build.MANUFACTURER + " " +
			android.os.Build.PRODUCT + " " + android.os.Build.MODEL;

			appliInfo = "OS ver:" + android.os.Build.VERSION.RELEASE +
										" Android ver:" + AppState.getAppVersionName(appContext);


			//Log送信実行
            AppState.urlPrefix = AppConstants.cloudPrefix;
		      HttpPostSender httpSender;

		            // When check() returns true the URL is the scheme plus hidLogUrl; otherwise
		            // AppState.urlPrefix, just set to cloudPrefix, is placed between them.
		            if(FeatureGateOne.ConnectivityChecker.check()){
		                httpSender =  new HttpPostSender(true, AppConstants.urlScheme + AppConstants.hidLogUrl);
		            }
		            else{
			              httpSender =  new HttpPostSender(true, AppConstants.urlScheme + AppState.urlPrefix + AppConstants.hidLogUrl);
		            }

			//データエレメントのセット
			httpSender.addParam("DEVICE_INFO", deviceInfo);
			httpSender.addParam("APPLI_INFO", appliInfo);
			httpSender.addParam("VENDOR_ID", String.valueOf(HidManager.device.getVendorId()));
			httpSender.addParam("PRODUCT_ID", String.valueOf(HidManager.device.getProductId()));

			boolean ret = httpSender.send();

			if(ret){
				logProgressDialog.dismiss();
				sendResultHandler.sendEmptyMessage(20);
			}else{
				logProgressDialog.dismiss();
                sendResultHandler.sendEmptyMessage(21);

			}


		} catch (Exception e) {
			logProgressDialog.dismiss();
            sendResultHandler.sendEmptyMessage(21);

		}

	}

	/**
	 * Closes the activity only for exitMode 2 or 3; with any other value the screen stays open.
	 */
	private void finishOnExit(){
		if(exitMode == 2 || exitMode == 3){
			finish();
		}
	}



	/**
	 * Stores the answer under pref_hid_log with the synchronous commit(), so confirmLogSend stops
	 * asking once a choice is stored, then applies finishOnExit.
	 */
	public void saveHidLogChoice(String choice){
		SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_hid_log", choice);
		editor.commit();

		finishOnExit();
	}

	protected MediaScannerConnection mediaConnection;
	/**
	 * Once connected, asks the media scanner to index the log text file for the current hour: a
	 * ten-digit name running from year to hour under hid_sample on external storage. It
	 * disconnects when the scan completes, which relies on mediaConnection holding the connection
	 * this client was attached to.
	 */
	MediaScannerConnection.MediaScannerConnectionClient scannerClient = 
		new MediaScannerConnection.MediaScannerConnectionClient(){
			public void onMediaScannerConnected(){
				Date mDate = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
				String logfile = Environment.getExternalStorageDirectory() + "/hid_sample/" + 
				formatter.format(mDate) + ".txt";
				mediaConnection.scanFile(logfile, "text/plain");
			}
			public void onScanCompleted(String path, Uri uri){
				mediaConnection.disconnect();
			}
		};

		/**
		 * The 145 command and its reply come before close(), so the meter hears the end while the
		 * link is still open. On an exception the state is still marked closed (-1, disconnected),
		 * and close() is still called.
		 */
		public void closeConnection(){
			try {
				usbDriver.sendCommand(145, null);
				usbDriver.readResponse(responseBuffer, responseLength);
				nextState = -1;
				connected = false;
				usbDriver.close();
			} catch (Exception e) {
				nextState = -1;
				connected = false;
				usbDriver.close();
			}
		}

		/**
		 * Sets mode to -1 so the steps that check mode only close the link, and posts code 1,
		 * which logs resultMessage without a dialog; unlike the other two error helpers it leaves
		 * nextState unchanged.
		 */
		public void setFatalError(String message){
			mode = -1;
			resultMessage = "error!! " + message;
			resultHandler.sendEmptyMessage(1);
			finished = true;
		}

		/**
		 * Puts the message and a timestamp in statusView, which stays visible after the dialog
		 * closes. Shows a non-cancelable dialog whose OK only dismisses it, leaving the activity
		 * open.
		 */
		public void showErrorDialog(final String errmsg){
			String timeStamp = MeterUtil.currentDateTime();
			statusView.setText(errmsg + " (" + timeStamp + ")");
			statusView.setVisibility(View.VISIBLE);

			new AlertDialog.Builder(HIDActivity.this)
			.setCancelable(false)
			.setTitle(getResources().getString(StringIds.errorTitle))
			.setMessage(errmsg)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){

				}
			})
			.show();

			onDialogShown();
		}

		/**
		 * Records endTime, hides statusView and picks the text by mode, with an empty message for
		 * modes other than 2 and 3. OK asks about the log upload when logSendRequested is set, and
		 * otherwise goes to finishOnExit.
		 */
		public void showSuccessDialog(){
			endTime = System.currentTimeMillis();
			logDebug("end time(img)=" + String.valueOf(endTime));
			statusView.setVisibility(View.GONE);

			String message = "";
			if(mode == 2){
                message = getResources().getString(StringIds.binaryTransferComplete);

			}else if(mode == 3){
                message = getResources().getString(StringIds.commandTransferComplete);

            }

			new AlertDialog.Builder(HIDActivity.this)
			.setCancelable(false)
			.setTitle(getResources().getString(StringIds.completeTitle))

			.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					if(logSendRequested){
						confirmLogSend();
					}else{
						finishOnExit();
					}
				}
			})
			.show();  
			onDialogShown();
		}

		/**
		 * Asks only when pref_hid_log is unset or empty; once "ok" or "no" is saved it goes
		 * straight to finishOnExit. Yes starts the upload without saving a choice, and No saves
		 * "no".
		 */
		protected void confirmLogSend(){
			logDebug("ConfirmHIDLog");
			String hidSetting;

			SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(this);
			hidSetting = pref.getString("pref_hid_log", "");
			if(hidSetting.equals("")){
				new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(getResources().getString(StringIds.logSendConfirmTitle))

				.setMessage(getResources().getString(StringIds.logSendConfirmMessage))
				.setPositiveButton(getResources().getString(StringIds.buttonYes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startLogTransfer();
					}
				})
				.setNegativeButton(getResources().getString(StringIds.buttonNo), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveHidLogChoice("no");
					}
				})
				.show();
			}else{
				finishOnExit();
			}
		}

		/**
		 * Code 20 shows the success text and its OK saves "ok". Any other code shows the failure
		 * text and its OK only calls finishOnExit, so after a failed upload the question is asked
		 * again next time.
		 */
		private void showLogEndDialog(final int code){
			logTrace("ShowDialogHIDLogEnd run");
			String errCode;
			String errMessage;

			if(code == 20){
                errCode = getResources().getString(StringIds.completeTitle);
                errMessage = getResources().getString(StringIds.logSendSuccess);

            }else{
                errCode = getResources().getString(StringIds.errorTitle);
                errMessage = getResources().getString(StringIds.logSendFailure);

            }

			new AlertDialog.Builder(this)
			.setTitle(errCode)
			.setMessage(errMessage)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					if(code == 20){
						saveHidLogChoice("ok");
					}else{
						finishOnExit();
					}
				}
			}
			)//OKボタンの設定
			.show();  //　AlertDialogを表示
		}


		private Timer timeoutTimer = null;

		/**
		 * Cancels and clears timeoutTimer when one is set and ignores any exception; onDestroy
		 * calls it.
		 */
		private void cancelTimer(){
			try {
				if(timeoutTimer != null){
					timeoutTimer.cancel();
					timeoutTimer = null;
				}
			} catch (Exception e) {

			}
		}

		/**
		 * Records an empty reply as state -3 and keeps the message for the error dialog; it posts
		 * no message itself.
		 */
		public void setTimeoutError(String message){
			nextState = -3;
			resultMessage = message;
			finished = true;
		}

		/**
		 * Records an unexpected reply or exhausted retries as state -2 with its message; no
		 * message is posted.
		 */
		public void setCommError(String errMessage){
			nextState = -2;
			resultMessage = errMessage;
			finished = true;
		}

		/**
		 * Waits up to 10000 ms for a reply. No reply, or a reply ending in CR LF (13, 10), is
		 * answered with command 0x92 and goes to state 4; any other ending is a comm error. The
		 * last-two-byte check has its own try because a one-byte reply makes index
		 * responseLength[0] - 2 equal -1 and throws, and that becomes an S_3:2 comm error.
		 */
		public void runTransferPhase2(){
			String readResult = "";

			MeterUtil.log("[execTransferPhase2]");

			try {
				MeterUtil.log("M>A read()...");
				readResult = usbDriver.readResponseWithTimeout(responseBuffer, responseLength, 10000);
				MeterUtil.log("M>A read() ret=" + readResult + ", length=" + responseLength[0]);
				logReceived("M>A " + readResult, 0);

				if(responseLength[0] == 0){
					MeterUtil.log("A>M [0x92]");
                    int ret = usbDriver.sendCommand(0x92, null);
					logTrace("A>M [0x92]");
					MeterUtil.log("A>M [0x92] ret=" + ret);
					nextState = 4;
					return;
				}
			} catch (Exception e) {
				MeterUtil.log("S_3:Exception:" + e.getMessage());
				setFatalError("S_3:Exception:" + e.getMessage());
				return;
			}

			try {
				if((responseBuffer[responseLength[0] - 2] & 0xff) == 13 &&	//CR
						(responseBuffer[responseLength[0] - 1] & 0xff) == 10){		//LF
					MeterUtil.log("A>M [0x92]");
                    int ret = usbDriver.sendCommand(0x92, null);
					logTrace("A>M [0x92]");
					MeterUtil.log("A>M [0x92] ret=" + ret);
					nextState = 4;
				}else{
					MeterUtil.log("S_3:1:" + appContext.getResources().getString(StringIds.responseError) + readResult);
					setCommError("S_3:1:" + appContext.getResources().getString(StringIds.responseError) + readResult);
				}

			} catch (Exception e) {
				try {
					MeterUtil.log("S_3:2:" + appContext.getResources().getString(StringIds.responseError) + e.getMessage());
					setCommError("S_3:2:" + appContext.getResources().getString(StringIds.responseError) + e.getMessage());
				} catch (Exception e2) {
					MeterUtil.log("S_3:Exception:" + e2.getMessage());
					setFatalError("S_3:Exception:" + e2.getMessage());
				}

			}
		}

		/**
		 * Keeps reading with a 10000 ms timeout and drops replies until one of two cases occurs:
		 * no reply sends 0x92 and goes to state 4, and a reply of exactly 62 bytes goes to state
		 * 3. Replies of any other length loop again, so only those two cases or an exception end
		 * the loop.
		 */
		public void runTransferPhase1(){
			String readResult = "";

			try {
				MeterUtil.log("[execTransferPhase1]");
				for(;;){
					MeterUtil.log("M>A read()...");
					readResult  = usbDriver.readResponseWithTimeout(responseBuffer, responseLength, 10000);
					MeterUtil.log("M>A read() ret=" + readResult + ", length=" + responseLength[0]);
					logReceived("M>A " + readResult, 0);
					if(responseLength[0] == 0){
						MeterUtil.log("A>M [0x92]");
                        int ret = usbDriver.sendCommand(0x92, null);
						MeterUtil.log("A>M [0x92] ret=" + ret);
						logTrace("A>M [0x92]");
						nextState = 4;
						break;
					}else if(responseLength[0] == 62){
						nextState = 3;
						break;
					}
				}

			} catch (Exception e) {
				MeterUtil.log("S_2:Exception:" + e.getMessage());
				setFatalError("S_2:Exception:" + e.getMessage());
			}
		}

		/**
		 * Reads one reply. EOT (4) is answered with ENQ (5) and must be followed by an ACK to
		 * reach state 5. An ENQ from the meter adds one to ackRetryCount and returns to state 1;
		 * the fourth is a comm error, so with ackRetryCount at 3 one more ENQ makes it 4 and stops
		 * the exchange.
		 */
		public void runTerminationPhase(){
			String readResult = "";

			MeterUtil.log("[execTerminationPhase]");

			try {
				MeterUtil.log("M>A read()...");
				readResult = usbDriver.readResponseWithTimeout(responseBuffer, responseLength, 10000);
				MeterUtil.log("M>A read() ret=" + readResult + ", length=" + responseLength[0]);
				logTrace("M>A " + readResult);
				if(responseLength[0] == 0){
					MeterUtil.log("S_4:1:" + appContext.getResources().getString(StringIds.timeoutError));
					setTimeoutError("S_4:1:" + appContext.getResources().getString(StringIds.timeoutError));
				}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 4){			//EOT
					MeterUtil.log("A>M [ENQ]");
                    int ret = usbDriver.sendCommand(5, null);
					MeterUtil.log("A>M [ENQ] ret=" + ret);
					logTrace("A>M [ENQ]");

					MeterUtil.log("M>A read()...");
					readResult  = usbDriver.readResponseWithTimeout(responseBuffer, responseLength, 10000);
					MeterUtil.log("M>A read() ret=" + readResult + ", length=" + responseLength[0]);
					logTrace("M>A "  + readResult);
					if(responseLength[0] == 0){
						MeterUtil.log("S_4:2:" + appContext.getResources().getString(StringIds.timeoutError));
						setTimeoutError("S_4:2:" + appContext.getResources().getString(StringIds.timeoutError));
					}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 6){
						nextState = 5;
					}else{
						MeterUtil.log("S_4:1:" + appContext.getResources().getString(StringIds.responseError)  + readResult);
						setCommError("S_4:1:" + appContext.getResources().getString(StringIds.responseError) + readResult);
					}

				}else if((responseBuffer[responseLength[0] - 1] & 0xff) == 5){			//ENQ
					ackRetryCount++;
					if(ackRetryCount >= 4){
						MeterUtil.log("S_4:3:" + appContext.getResources().getString(StringIds.responseError) + readResult);
						setCommError("S_4:3:" + appContext.getResources().getString(StringIds.responseError) + readResult);
					}else{
						nextState = 1;
					}

				}else{
					MeterUtil.log("S_4:2:" + appContext.getResources().getString(StringIds.responseError) + readResult);
					setCommError("S_4:2:" + appContext.getResources().getString(StringIds.responseError) + readResult);
				}

			} catch (Exception e) {
				MeterUtil.log("S_4:Exception:" + e.getMessage());
				setFatalError("S_4:Exception:" + e.getMessage());
			}
		}

		/**
		 * Sends ACK (6) to open the exchange. Unless sendCommand returns -1, it shows
		 * progressDialog through code 11, resets progress to 0, sets the connecting status and
		 * moves to state 2. A return of -1 sets state -4 and a fatal error, and mode -1 skips the
		 * whole step.
		 */
		public void runEstablishmentPhase(){
			int ret = -1;

			try {
				MeterUtil.logDump("execEstablishmentPhase");
				if(mode == -1){
				}else{
					MeterUtil.log("[execEstablishmentPhase]");
					MeterUtil.log("A>M [ACK]");
                    ret = usbDriver.sendCommand(6, null);
					MeterUtil.log("A>M [ACK] ret=" + ret);
					logTrace("A>M [ACK]");
					if(ret != -1){
						resultHandler.sendEmptyMessage(11);
						progressDialog.setProgress(0);

						statusMessage = appContext.getResources().getString(StringIds.connectingStatus);
						resultHandler.sendEmptyMessage(12);
						nextState = 2;

					}else{
						nextState = -4;
						MeterUtil.log("A>M NOT SEND..");
						logTrace("A>M NOT SEND..");
						setFatalError("A>M NOT SEND..");
					}
				}
			} catch (Exception e) {
				MeterUtil.log("S_1:Exception:" + e.getMessage());
				setFatalError("S_1:Exception:" + e.getMessage());
			}
		}

		@Override
        public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}


		@Override
		protected void onDestroy() {
			super.onDestroy();

			cancelTimer();
		}

		/**
		 * While commEnded is false the back key returns false without reaching super, so the
		 * default back handling in onKeyDown does not run during a transfer; other keys always go
		 * to super.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(!commEnded){
					return false;
				}
			}

			return super.onKeyDown(keyCode, event);
		}

		@Override
		protected void onResume() {
			super.onResume();
		}




}
