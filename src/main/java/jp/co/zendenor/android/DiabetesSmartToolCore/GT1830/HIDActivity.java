/*
 * Drives the app side of a USB HID exchange with a device, one request-and-reply step per method,
 * then reports the outcome in dialogs and can post device details to a web endpoint. Each step
 * writes through hidDriver, reads the reply into responseBuffer with its length in
 * responseLength[0], and checks the last byte against ACK, NAK, EOT, ENQ or 0x43. A passing step
 * records the step reached in commandState; a failing one stores an error code, errorMessage and
 * errorFlag. mode picks which commands a step sends, and -1 makes the record steps release the
 * device instead. statusHandler and resultHandler carry updates to the main thread, and the
 * pref_hid_log preference keeps the log prompt from showing again once the user has answered it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1830;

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
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.http.HttpPostSender;

import app.clock.HIDManager;
import app.clock.SerialUtil;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class HIDActivity extends BaseActivity implements Runnable {

	//브로드캐스트- (디바이스가 떨어졌을때)
	protected final BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
			  @Override
			  public void onReceive(Context context, Intent intent) {
				  String action = intent.getAction();
					if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
						UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// Only the detach of the device in use (HIDManager.device) stops communication.
				if (device != null && device.equals(HIDManager.device)) {
                            connected = false;
                            hidDriver.close();
							commandState = -1;
							logMessage("UsbReceiver:device detached!!");	
					}
				}
			}
		};	

	@Override		
	protected void CreateInit(){		
		super.CreateInit();
	}
	

	
	//通信成功時のダイアログ表示
	public void showSuccessDialog() {
				//通信 종료때 종료 시간 기록해두기
			endTime = System.currentTimeMillis();
			logMessage("end time(img)="+String.valueOf(endTime));
	
		// Hides the status line, which showErrorDialog may have left visible with an older error.
		statusText.setVisibility(View.GONE);
		String minsg="";
		// MODE_CHK and any other mode leave the message empty, so the dialog then shows only its
		// title.
		switch(mode){
			case MODE_SEND:
			minsg = getResources().getString(StringIds.sendCompleteMessage);
				break;
			case MODE_END:
			minsg = getResources().getString(StringIds.endCompleteMessage);			
				break;
		}
		
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(getResources().getString(StringIds.successTitle))
		.setMessage( minsg )
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//HIDログ送信
				if (canSendLog){
					confirmSendLog();
				}else{
					finishIfDone();
				}
			}
		}).show();
		// show() returns at once, so onResultShown runs while the dialog is still open, not after
		// OK is pressed.
		onResultShown();
	}

	/**
	 * Stores the user's log answer ("ok" or "no"); confirmSendLog skips its prompt for any
	 * non-empty value, so either answer stops later prompts. commit() writes synchronously before
	 * finishIfDone may close the activity.
	 */
	public void saveHidLog(String ans){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_hid_log", ans);
		editor.commit();
		finishIfDone();
	}
	/**
	 * Only stage 2 or 3 closes the activity; any other stage leaves the user on this screen after
	 * the dialog.
	 */
	private void finishIfDone(){
		if (stage==2 ||stage==3){
			finish();
		}
	}
	/**
	 * Puts msg with the current date-time into statusText, which stays visible after the dialog
	 * closes; OK only dismisses, and the activity is not finished.
	 */
	public void showErrorDialog(final String msg) {
		statusText.setText(msg+" ("+SerialUtil.currentDateTime()+")");
		statusText.setVisibility(View.VISIBLE);
		
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(getResources().getString(StringIds.errorTitle))
		.setMessage( msg )
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
		onResultShown();
	}
	protected MediaScannerConnection scanConnection;
	
	/**
	 * onScanCompleted disconnects scanConnection, so that field must hold the connection that
	 * started the scan before a scan completes.
	 */
	MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
		@Override
		public void onScanCompleted(String path, Uri uri) {
			scanConnection.disconnect();
		}
		@Override
		public void onMediaScannerConnected() {
		}
	};


	/**
	 * Empty hook called right after a success or error dialog is shown; a subclass can override
	 * it.
	 */
	protected void onResultShown(){
	
	}
	
	/**
	* ログメッセージ
	* @param msg ログメッセージ
	*/
	protected void logMessage(String msg) {
		SerialUtil.logMessage(msg);
	}
	
	/**
	* トレースログ
	* @param msg ログメッセージ
	*/
	public void logTrace(String msg) {}
	
	/**
	* 詳細ログ
	* @param msg ログメッセージ
	*/
	public void logReceive(String msg,int len) {}

	/**
	 * Starts true; the detach receiver and releaseDevice set it false.
	 */
	public boolean connected = true;
	/**
	 * Set true by each of the three fail methods and not reset anywhere in this class.
	 */
	public boolean errorFlag = false;
	public boolean finished = false;

	/**
	 * Gates the back key in onKeyDown; statusHandler sets it on the end, error and success
	 * messages.
	 */
	public boolean commEnded = false;
	
	/**
	 * When true, the success dialog's OK leads to confirmSendLog instead of just finishing.
	 */
	protected boolean canSendLog=false;

	/**
	 * mode also takes -1 after failWithException, which the record steps treat as a request to
	 * release the device.
	 */
	protected static final int MODE_CHK = 1;
	protected static final int MODE_SEND = 2;
	protected static final int MODE_END = 3;
	/**
	 * 実行モードを表す変数<br>
	 * MODE_CHK、MODE_SEND、MODE_ENDの値が入る。
	 */
	public int mode;

	public HIDManager hidDriver;
	public TextView statusText;
	/**
	 * Used for string resources in every step and for the app version in run, so it must be
	 * assigned before any of them runs.
	 */
	public Context context;
	/**
	 * Must be non-null before sendAck, sendRecordRequest or the binary steps run, since they call
	 * setProgress on it.
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * Created by startHidLog and dismissed by run on every path, including the exception path.
	 */
	public ProgressDialog logDialog = null;
	/**
	 * 送信ヘッダ格納用
	 */
	public byte[] headerBytes;
	/**
	 * 送信データ格納用
	 */
	public byte[][] dataBlocks;
	/**
	 * 送信フッダ格納用
	 */
	public byte[] endBlock;
	/**
	 * デバイスのシリアル番号
	 */
	public String deviceSerial;
	/**
	 * レスポンスデータバッファー
	 */
	public byte[] responseBuffer;
	/**
	 * レスポンスデータ読み取りバイト数取得用
	 */
	public Integer[] responseLength;
	/**
	 * Step reached: 2 after sendAck, 3 or 4 from pollForPrompt, 4 from checkTerminator, 1 or 5
	 * from handleEnqResponse, then 6 to 11 through the record and binary steps; -1 released, -2
	 * protocol error, -3 no response, -4 ACK not sent.
	 */
	public int commandState;
	
	public String progressMessage;
	public int lastStatus;
	/**
	 * Raised by one for each acknowledged record or binary block and pushed into progressDialog.
	 */
	public int progressCount;
	public int progressState;
	/**
	 * Counts ENQ replies seen by handleEnqResponse; this class never resets it, so the limit of
	 * four spans all calls made since the field was last zeroed.
	 */
	public int nakCount;
	public int stage;

	public long startTime;
	public long endTime;


	
	/**
	 * ステータスバーに状態を出力するためのメッセージに格納用<br>
	 */
	public String errorMessage;
	
	/**
	 * Called through resultHandler with the result code from run. Only a success stores "ok";
	 * after a failure pref_hid_log stays empty, so confirmSendLog will prompt again on a later
	 * success dialog.
	 */
	private void showLogEndDialog(final int ret){
		logTrace("ShowDialogHIDLogEnd run");
	
		String sTitle="",sMsg="";
		
		// Any code other than RESULT_LOG_OK, including RESULT_LOG_NG, shows the failure texts.
		if (ret==RESULT_LOG_OK){
			sTitle=getResources().getString(StringIds.successTitle);
			sMsg=getResources().getString(StringIds.hidLogSentMessage);
		}else{
			sTitle=getResources().getString(StringIds.errorTitle);
			sMsg=getResources().getString(StringIds.hidLogFailedMessage);
		}
		
		new AlertDialog.Builder(this)	
		.setTitle(sTitle)
		.setMessage(sMsg)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (ret==RESULT_LOG_OK){				
					saveHidLog("ok");
				}else{
					//異常時はOK以外→再HIDログ送信しないとする
					finishIfDone();
				}
			}
		}).show();
	}


	protected void confirmSendLog(){
		logMessage("ConfirmHIDLog");

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The empty default means "never answered", which is the only case that shows the Yes/No
		// prompt.
		String logkey=pref.getString("pref_hid_log", "");
		if (!logkey.equals("")){
			finishIfDone();
		}else{
			new AlertDialog.Builder(this)
			.setCancelable(false)
			.setTitle(getResources().getString(StringIds.hidLogConfirmTitle))
			.setMessage( getResources().getString(StringIds.hidLogConfirmMessage))
			.setPositiveButton(getResources().getString(StringIds.yesButton), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Yes starts the upload; No stores "no" so the prompt does not return.
					startHidLog();
				}
			}).setNegativeButton(getResources().getString(StringIds.noButton), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveHidLog("no");
				}
			}).show();
		}
	}

	private void startHidLog(){
		
		logMessage("SendHIDLog");

		// HIDManager.device must still be non-null here and in run, which reads its ids again
		// after the driver may already be closed.
		logMessage("getVendorId:"+String.valueOf(HIDManager.device.getVendorId()));
		logMessage("getProductId:"+String.valueOf(HIDManager.device.getProductId()));

		logDialog = new ProgressDialog(this);
		logDialog.setMessage(getResources().getString(StringIds.hidLogSendingMessage));
		logDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable, so the user can hide the spinner; run still calls dismiss whether or not it
		// was cancelled.
		logDialog.setCancelable(true);
		DisplayMetrics defaultDisplay = getResources().getDisplayMetrics();
		// Example: a widthPixels of 1080 gives a dialog width of 864.
		int width = (int)(defaultDisplay.widthPixels * 0.8);
		WindowManager.LayoutParams p = logDialog.getWindow().getAttributes();
		p.width = width;
		logDialog.getWindow().setAttributes(p);		
		logDialog.show();
		// Runs this activity's run() on a new thread, so the HTTP send does not block the main
		// thread.
		canSendLog=true;
		workerThread = new Thread(this);
		workerThread.start();
		
	}
	private Thread workerThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!commEnded) {
				// 画面遷移を行わない(続ける)処理
				return false;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 実行スレッド（ログ送信用)
	 */
	@Override
	public void run() {
		// res starts as RESULT_LOG_NG, so an exception at any point still reports failure to
		// resultHandler after the dialog is dismissed.
		int res=RESULT_LOG_NG;
		try{
		
			String devinfo="";
			// Space-separated, for example "Android" followed by the manufacturer, product and
			// model strings from android.os.Build.
			devinfo="Android " + android.os.Build.MANUFACTURER + " " + android.os.Build.PRODUCT + " " + android.os.Build.MODEL ;
			String applinfo="",osvers="";
			//ソフトウエアバージョン
			osvers="OS ver:" + android.os.Build.VERSION.RELEASE +" Android ver:" + AppState.getAppVersionName(context);
			applinfo=osvers;
			
				//ソフトウェアバージョンを設定：ユーザーエージェント
			AppState.urlPrefix=AppConstants.cloudPrefix;
			
			// Both branches send to the same path; they differ only in whether AppState.urlPrefix
			// sits between the scheme and hidLogUrl.
			HttpPostSender sender=null;
			// When not connected, the URL prefix is placed between urlScheme and hidlogUrl
			// in the URL.
			if(FeatureGateOne.ConnectivityChecker.check()){			
				sender=new HttpPostSender(true,AppConstants.urlScheme+AppConstants.hidLogUrl);
				
			} else {
				sender=new HttpPostSender(true,AppConstants.urlScheme+AppState.urlPrefix+AppConstants.hidLogUrl);
				
			}
			// Four form fields are added; the vendor and product ids are sent as decimal strings.
			sender.addParam("DEVICE_INFO", devinfo);
			sender.addParam("APPLI_INFO", applinfo);
			sender.addParam("VENDOR_ID",String.valueOf(HIDManager.device.getVendorId()));
			sender.addParam("PRODUCT_ID", String.valueOf(HIDManager.device.getProductId()));
			// send() blocks this worker thread until the request finishes; its boolean alone
			// decides OK or NG.
			boolean succeeded = sender.send();
			if (succeeded){
				logDialog.dismiss();
				res=RESULT_LOG_OK;
				resultHandler.sendEmptyMessage(res);
			} else
			{
				logDialog.dismiss();	
				res=RESULT_LOG_NG;
				resultHandler.sendEmptyMessage(res);
			}

			
		}catch(Exception ex){
			logDialog.dismiss();
			resultHandler.sendEmptyMessage(res);
		}
	}

	/**
	 * リクエストを送信する。(コマンドはモードから決まる)
	 */
	public void sendRecordRequest() {
		// In MODE_END progress and dialog text are updated before sending; mode -1 releases the
		// device and returns. The command sent comes from HIDManager.commandToCode(mode), and a
		// reply ending in ACK sets state 6.
		int len=0;
		String log_id="S_5";
		
		try {
			switch (mode) {
			case MODE_END:
				progressCount++;
				progressDialog.setProgress(progressCount);
				progressState=2;
				statusHandler.sendEmptyMessage(MSG_NEW_STEP);
				progressMessage=context.getResources().getString(StringIds.recordRequestMessage);
				statusHandler.sendEmptyMessage(MSG_PROGRESS);
				break;
			// -1 is the mode failWithException leaves, so the step closes the link instead of
			// sending.
			case -1:				
				releaseDevice();	
				return;
			}
			hidDriver.sendCommand(HIDManager.commandToCode(mode), null);
			logTrace("A>M " + SerialUtil.controlName(HIDManager.commandToCode(mode)));
			String resStr="";
			resStr = hidDriver.read(responseBuffer, responseLength);
			// read fills responseLength[0] with the byte count; 0 means nothing arrived and is
			// checked before indexing the buffer.
			len = responseLength[0];
			logTrace("M>A " + resStr);
			if (len==0){
				failWithNoResponse(log_id+":1:"+context.getResources().getString(StringIds.noResponseMessage));
				return;
			}			
			// Masking with 0xFF turns the signed byte into 0 to 255, so values above 127 compare
			// correctly against the control codes.
			if ((responseBuffer[len-1]&0xFF)==ACK){
				commandState=6;
			}else
			{
				failWithProtocolError(log_id+":1:"+context.getResources().getString(StringIds.protocolErrorMessage)+resStr);
				return;
			}
			
		} catch (final Exception ex) {
			// Releases first so the driver is closed before the error is posted and mode becomes
			// -1.
			releaseDevice();
			failWithException(log_id+":Exception:"+ex.getMessage());
		}
	}

	
	/**
	 * MODE_CHK sends nothing but still reads a reply; MODE_SEND and MODE_END each send their own
	 * command code. An ACK sets state 7 only in those two modes; in MODE_CHK it leaves
	 * commandState unchanged.
	 */
	public void sendRecordEndRequest() {
		String log_id="S_6";
		int len=0;
		try {
			switch (mode) {
			case MODE_CHK:
				break;
			case MODE_SEND:
				hidDriver.sendCommand(509, null);
				logTrace("A>M "+SerialUtil.controlName (509));
				break;
			case MODE_END:
				hidDriver.sendCommand(413, null);
				logTrace("A>M " + SerialUtil.controlName(413));
				break;
			case -1:
				releaseDevice();
				return;									
				
			}
			String resStr="";
			resStr = hidDriver.read(responseBuffer, responseLength);
			len = responseLength[0];
			logTrace("M>A " + resStr);
			if (len==0){
				failWithNoResponse(log_id+":1:"+context.getResources().getString(StringIds.noResponseMessage));
				return;
			}			
			if ((responseBuffer[len-1]&0xFF)==ACK){
				if (mode ==MODE_SEND || mode==MODE_END ){
					commandState=7;
				}								
				return;
			}else
			{
				failWithProtocolError(log_id+":1:"+context.getResources().getString(StringIds.protocolErrorMessage)+resStr);				
			}
		} catch (Exception ex) {
			releaseDevice();
			failWithException(log_id+":Exception:"+ex.getMessage());
		}
	}
	
	/**
	 * Does nothing unless mode is 2 (MODE_SEND). The device must answer 0x43 before any header is
	 * sent, and the header loop then moves to state 9.
	 */
	public void sendBinaryHeader() {
		String log_id="B_1";
		int len=0;
	
		try {
			if(mode==2){		

				String resStr="";
				resStr = hidDriver.read(responseBuffer, responseLength);
				len = responseLength[0];
				logTrace("M>A " + resStr);
				if (len==0){
					failWithNoResponse(log_id+":1:"+context.getResources().getString(StringIds.noResponseMessage));
					return;
				}			
				// This first read is not preceded by a send; it waits for the device to speak
				// first.
				if ((responseBuffer[len-1]&0xFF)!=0x43){
					failWithProtocolError(log_id+":2:"+context.getResources().getString(StringIds.protocolErrorMessage)+resStr);
					return;
				}

				progressMessage=context.getResources().getString(StringIds.binaryHeaderMessage);
				statusHandler.sendEmptyMessage(MSG_PROGRESS);				
				
				int retry=0;
				int retry_max=5;
				// The loop leaves only through a return. 0x43 accepts the header, and NAK resends
				// it. The fifth NAK fails with a retry-over error, and
				// any other byte fails at once.
				while (retry<retry_max){
					resStr="";
					hidDriver.sendBinary(headerBytes);
					logTrace("A>M " + "SendBinaryHeader..");
					resStr = hidDriver.read(responseBuffer, responseLength);
					len = responseLength[0];
					logTrace("M>A " + resStr);
					if (len==0){
						failWithNoResponse(log_id+":1:"+context.getResources().getString(StringIds.noResponseMessage));
						return;
					}			
					if ((responseBuffer[len-1]&0xFF)==0x43){
						// The accepted header counts as one progress step, like each data block
						// later.
						progressCount++;
						progressDialog.setProgress(progressCount);
						
						commandState=9;
						return ;
					}
					else if ((responseBuffer[len-1]&0xFF)==NAK){
						retry++;
						
						if (retry==retry_max){
							failWithProtocolError(log_id+":1:"+context.getResources().getString(StringIds.retryOverMessage));
							return;
						}
					}
					else {
						failWithProtocolError(log_id+":1:"+context.getResources().getString(StringIds.protocolErrorMessage)+resStr);
						return;
					}
					
				}	
				
			}															
		}
		catch(Exception ex){
			// Unlike the record steps, this exception path does not call releaseDevice; it only
			// sets mode -1 and logs.
			failWithException(log_id+":Exception:"+ex.getMessage());
		}
		
	}
	
	/**
	 * Sends dataBlocks in order, only in MODE_SEND. Each block may be sent up to five times: ACK
	 * moves to the next block, NAK resends, and any other byte fails. Example: NAK, NAK, ACK sends
	 * that block three times and leaves retry at 2. After the last block it sends EOT and sets
	 * state 10; an empty dataBlocks goes straight to EOT.
	 */
	public void sendBinaryData() {
		String log_id="B_2";
		int len=0;

		try {
			if(mode==2){
				// 2 equals PROGRESS_STATE_FINISH, so the MSG_NEW_STEP handler switches the dialog
				// title to the finishing text in MODE_SEND.
				progressState=2;
				statusHandler.sendEmptyMessage(MSG_NEW_STEP);
				progressMessage=context.getResources().getString(StringIds.binaryDataMessage);
				statusHandler.sendEmptyMessage(MSG_PROGRESS);

			
				for(int i = 0; i < dataBlocks.length; i++) {
					int retry=0;
					int retry_max=5;
					while (retry<retry_max){
					
						hidDriver.sendBinary(dataBlocks[i]);
						logTrace("A>M " + "SendBinaryData["+String.valueOf(i)+"]..");
						
						String resStr="";
						resStr = hidDriver.read(responseBuffer, responseLength);
						len = responseLength[0];
						logTrace("M>A " + resStr);
						if (len==0){
							failWithNoResponse(log_id+":1:"+context.getResources().getString(StringIds.noResponseMessage));
							return;
						}			
						if ((responseBuffer[len-1]&0xFF)==ACK){
							progressCount++;
							progressDialog.setProgress(progressCount);
							break;
						}
						else if ((responseBuffer[len-1]&0xFF)==NAK){
							retry++;
							
							if (retry==retry_max){
								failWithProtocolError(log_id+":1:"+context.getResources().getString(StringIds.retryOverMessage));
								return;
							}
							
						}
						else {
							failWithProtocolError(log_id+":1:"+context.getResources().getString(StringIds.protocolErrorMessage)+resStr);
							return;
						}
					}// while

				}// for
				
				// EOT is sent without reading the reply; confirmBinaryEot reads that answer.
				hidDriver.sendCommand(EOT, null);
				logTrace("A>M " + "[EOT]");
				
				commandState=10;
				return;
				
			}															
		}
		catch(Exception ex){
			failWithException(log_id+":Exception:"+ex.getMessage());
		}
		
	}

	public void confirmBinaryEot() {
		String log_id="B_3";
		int len=0;
	
		try {
			// Only MODE_SEND runs the exchange; other modes return with commandState unchanged.
			if(mode==2){		
				String resStr="";
				resStr = hidDriver.read(responseBuffer, responseLength);
				len = responseLength[0];
				logTrace("M>A " + resStr);
								
				if (len==0){
					failWithNoResponse(log_id+":1:"+context.getResources().getString(StringIds.noResponseMessage));
					return;
				}
				// After the first EOT, only NAK is accepted. The second EOT must then be answered
				// with 0x43 to reach state 11.
				if ((responseBuffer[len-1]&0xFF)!=NAK){
					failWithProtocolError(log_id+":1:"+context.getResources().getString(StringIds.protocolErrorMessage)+resStr);
					return;
				}													

				//NAK受信時はEOTを1回送る
				hidDriver.sendCommand(EOT, null);
				logTrace("A>M " + "[EOT]");
							
				resStr="";
				resStr = hidDriver.read(responseBuffer, responseLength);
				len = responseLength[0];
				logTrace("M>A " + resStr);
				if (len==0){
					failWithNoResponse(log_id+":1:"+context.getResources().getString(StringIds.noResponseMessage));
					return;
				}			
				if ((responseBuffer[len-1]&0xFF)==0x43){
					commandState=11;
					return ;
				}
				else {
					failWithProtocolError(log_id+":2:"+context.getResources().getString(StringIds.protocolErrorMessage)+resStr);
					return;
				}
			}															
		}
		catch(Exception ex){
			failWithException(log_id+":Exception:"+ex.getMessage());
		}
		
	}

	/**
	 * Runs only in MODE_SEND. An ACK for endBlock releases the device, which leaves commandState
	 * at -1 rather than a step number, and enables the log offer.
	 */
	public void sendBinaryEnd() {
		String log_id="B_4";
		int len=0;
		try {
			if(mode==2){
				progressMessage=context.getResources().getString(StringIds.binaryEndMessage);
				statusHandler.sendEmptyMessage(MSG_PROGRESS);

				hidDriver.sendBinary(endBlock);
				logTrace("A>M " + "SendBinaryEndData..");
				
				String resStr="";
				resStr = hidDriver.read(responseBuffer, responseLength);
				len = responseLength[0];
				logTrace("M>A " + resStr);
				if (len==0){
					failWithNoResponse(log_id+":1:"+context.getResources().getString(StringIds.noResponseMessage));
					return;
				}			
				if ((responseBuffer[len-1]&0xFF)==ACK){
					progressCount++;
					progressDialog.setProgress(progressCount);					
					
					releaseDevice();
					
					canSendLog=true;
					return;
					
				}
				else {
					failWithProtocolError(log_id+":1:"+context.getResources().getString(StringIds.protocolErrorMessage)+resStr);
					return;
				}
			}															
		}
		catch(Exception ex){
			failWithException(log_id+":Exception:"+ex.getMessage());
		}
		
	}

	/**
	 * エラーメッセージをセットしコマンドステートをエラー状態に設定する。
	 * エラーフラグもここでオン。
	 */ 
	public void failWithNoResponse(String msg) {
		// Neither this nor failWithProtocolError posts a message or closes the driver; the caller
		// sees only commandState, errorMessage and errorFlag.
		commandState = -3;
		errorMessage=msg;
		errorFlag=true;
	}
	public void failWithProtocolError(String msg) {
		// -2 marks a reply that arrived but ended in an unexpected byte, or a retry limit reached.
		commandState = -2;
		errorMessage=msg;
		errorFlag=true;
	}
	
	/**
	 * 例外発生時の処理を行う。
	 * @param msg
	 */
	public void failWithException(String msg) {
		// Unlike the other two fail methods, commandState is left as it was; mode -1 makes the
		// next record step release the device.
		mode=-1;  // 通信エラーのため通信停止となる処理をする。(message受信処理と合わせて) 
		errorMessage="error!! " + msg;
		// MSG_ERROR only logs errorMessage; it shows no dialog.
		statusHandler.sendEmptyMessage(MSG_ERROR);
		errorFlag=true;
	}
	
	/**
	 * ACKをデバイスに送る。
	 */
	public void sendAck() {
		// With mode -1 nothing is sent and commandState stays as it was. sendCommand returning -1
		// gives state -4; otherwise the progress dialog is shown, reset to 0, and state becomes 2.
		String log_id="S_1";
		try {
			if (mode !=-1){
				int result=hidDriver.sendCommand(ACK, null);
			
				logTrace("A>M [ACK]");
				if (result!=-1){
					statusHandler.sendEmptyMessage(MSG_DIALOG);
					progressDialog.setProgress(0);
					progressMessage=context.getResources().getString(StringIds.commStartMessage);
					statusHandler.sendEmptyMessage(MSG_PROGRESS);
					commandState=2;
					return;
				}else{
					commandState=-4;
					logTrace("A>M NOT SEND..");
					return;
				}
			}
		} catch (Exception ex) {
			failWithException(log_id+":Exception:"+ex.getMessage());
		}
	}

	/**
	 * プロンプトをたたく。
	 */
	public void sendIdentifyCommand() {
		// MODE_SEND builds its payload by appending deviceSerial and "|" to a fixed prefix, sent
		// as UTF-8 under command code 999; MODE_END sends "3|". After an ACK, MODE_SEND sets state
		// 8, while MODE_END releases the device and enables the log offer. MODE_CHK sends nothing,
		// and an ACK leaves its state unchanged.
		String log_id="S_7";
		String res="";
		int len=0;

		try {
			switch (mode) {
			case MODE_CHK:
								
				break;
			case MODE_SEND:
				String sts = "0C6B0" + deviceSerial + "|";
				// getBytes("UTF-8") can throw, which lands in the catch that releases the device.
				hidDriver.sendCommand(999, sts.getBytes("UTF-8"));
				logTrace("A>M " + sts);
				break;
			case MODE_END:
				// '3'を送る
				String tmp="3|";
				hidDriver.sendCommand(999, tmp.getBytes("UTF-8"));
				logTrace("A>M " + (tmp));
				break;
			case -1:				
				releaseDevice();	
				return;									
			}			
			res = hidDriver.read(responseBuffer, responseLength);
			len = responseLength[0];
			logTrace("M>A " + res);

			if (len==0){
				failWithNoResponse(log_id+":1:"+context.getResources().getString(StringIds.noResponseMessage));
				return;
			}			
			if ((responseBuffer[len-1]&0xFF)!=ACK){
				failWithProtocolError(log_id+":1:"+context.getResources().getString(StringIds.protocolErrorMessage)+res);				
				return;
			}
		
			switch (mode) {
			case MODE_CHK:
								
				break;
			case MODE_SEND:
				commandState=8;						
				break;
			case MODE_END:
				releaseDevice();
				canSendLog=true;
				progressCount++;
				progressDialog.setProgress(progressCount);					
				
				Thread.sleep(100);
			
				break;
			default:
				logTrace("mExecMode:Othre!! mode="+String.valueOf(mode));			

			}			
		} catch (Exception ex) {
			releaseDevice();	
			failWithException(log_id+":Exception:"+ex.getMessage());
		}
	}

	/**
	 * 改行文字(CR LF)を受信したら0x92を送る。
	 */
	public void checkTerminator() {
		// Reads with a 500 ms timeout. An empty read and a reply ending in CR LF (13, 10) are both
		// answered with command 146, logged as [0x92], and set state 4; any other ending is a
		// protocol error. A one-byte reply makes the index len - 2 negative; the second catch
		// reports that as protocol error code 2.
		String res = "";
		int len;
		String log_id="S_3";
		try {
			res = hidDriver.readWithTimeout(responseBuffer, responseLength, 500);
			logReceive("M>A " + res,0);
			len=responseLength[0];
			if (len==0){
				hidDriver.sendCommand(146, null);
				logTrace("A>M [0x92]");
				commandState = 4;
				return;
			}
		} catch (Exception ex) {
			failWithException(log_id+":Exception:"+ex.getMessage());
			return;
		}
		try {
			if ((responseBuffer[len - 2]&0xFF) == 13 && (responseBuffer[len - 1]&0xFF) == 10) {
				//CR LFのとき				
				hidDriver.sendCommand(146, null);
				logTrace("A>M [0x92]");
				commandState = 4;			
			} else {
				failWithProtocolError(log_id+":1:"+context.getResources().getString(StringIds.protocolErrorMessage)+res);				
			}
		} catch (Exception ex) {
			// The catch builds its message from a resource lookup, which can itself throw; that
			// case falls back to failWithException.
			try {
				failWithProtocolError(log_id+":2:"+context.getResources().getString(StringIds.protocolErrorMessage)+ex.getMessage());
			} catch (Exception ex2) {
				failWithException(log_id+":Exception:"+ex2.getMessage());
			}
		}
	}
	
	/**
	 * A reply ending in EOT is answered with ENQ, and an ACK then sets state 5. A reply ending in
	 * ENQ returns to state 1 up to three times; with nakCount starting at 0, the fourth ENQ brings
	 * it to 4 and fails. Any other last byte fails at once.
	 */
	public void handleEnqResponse() {
		String log_id="S_4";
		String res = "";
		int len=0;
		try {
			res = hidDriver.read(responseBuffer, responseLength);
			len = responseLength[0];
			logTrace("M>A " + res);

			if (len==0){
				failWithNoResponse(log_id+":1:"+context.getResources().getString(StringIds.noResponseMessage));
				return;
			}			
			if ((responseBuffer[len-1]&0xFF)==EOT){
				hidDriver.sendCommand(ENQ, null);
				logTrace("A>M [ENQ]");				
				res = hidDriver.read(responseBuffer, responseLength);
				len = responseLength[0];
				logTrace("M>A " + res);
				
				if (len==0){
					failWithNoResponse(log_id+":2:"+context.getResources().getString(StringIds.noResponseMessage));
					return;
				}			
				if ((responseBuffer[len-1]&0xFF)==ACK ){
					commandState = 5;
					return ;
				}
				else {
					failWithProtocolError(log_id+":1:"+context.getResources().getString(StringIds.protocolErrorMessage)+res);				
					return;
				}
			}
			else if ((responseBuffer[len-1]&0xFF)==ENQ){
				nakCount++;		
				if (nakCount>=4){
					// ENQの受信は4回まで
					failWithProtocolError(log_id+":3:"+context.getResources().getString(StringIds.protocolErrorMessage)+res);
					return;					
				}else{
					commandState =1;
					return ;
				}
			}
			else{
				failWithProtocolError(log_id+":2:"+context.getResources().getString(StringIds.protocolErrorMessage)+res);				
				return ;
			}			
		} catch (Exception ex) {
			failWithException(log_id+":Exception:"+ex.getMessage());
		}
	}
	
	/**
	 * 応答バイト数が62になるまで読み取りを繰り返す。<br>
	 * 応答がない場合は0x92を送る。
	 */
	public void pollForPrompt() {
		// Each read waits up to 500 ms. Replies of any length other than 62 are dropped and read
		// again, with no count limit. An empty read sends command 146 and sets state 4, while a
		// 62-byte reply sets state 3.
		int len;
		String log_id="S_2";	
		try {
			do{
				logReceive("M>A " + hidDriver.readWithTimeout(responseBuffer, responseLength, 500),0);				
				len = responseLength[0];
				if (len==0){	
					hidDriver.sendCommand(146,null);
					logTrace("A>M [0x92]");
					commandState=4;
					return;
				}
			}while(len!=62);			
			commandState = 3;
		} catch (Exception ex) {
			failWithException(log_id+":Exception:"+ex.getMessage());
		}
	}

	/**
	 * 空読みで送信要求中のステータスをクリアする。
	 */
	public void releaseDevice() {
		
		try {
			// Sends 145 and reads once before closing. If either throws, the state is still marked
			// released and disconnected, and the connection is still closed.
			hidDriver.sendCommand(145, null);
			// The reply is discarded; the read only drains what the device answers before close.
			hidDriver.read(responseBuffer, responseLength);
			
			commandState = -1;
			connected = false;
			hidDriver.close();				
		} catch (Exception ioex) {
			commandState = -1;
			connected = false;
			hidDriver.close();
		}
	}
	
	/**
	 * Used as Message.what values for resultHandler, never for statusHandler.
	 */
	private static final int RESULT_LOG_OK = 20;
	private static final int RESULT_LOG_NG = 21;

	/**
	 * Compared with the last byte of each reply after masking with 0xFF; NAK sharing 21 with
	 * RESULT_LOG_NG is harmless because they go through different handlers.
	 */
	private static final int ACK = 6;
	private static final int NAK = 21;
	private static final int EOT = 4;
	private static final int ENQ = 5;

	/**
	 * Message.what codes handled by statusHandler; MSG_ERROR only logs, while the end, error and
	 * success codes also set commEnded.
	 */
	private static final int MSG_COMM_SUCCESS = 0;
	private static final int MSG_ERROR = 1;
	private static final int MSG_COMM_ERROR = 2;
	private static final int MSG_COMM_END = 10;
	private static final int MSG_DIALOG = 11;
	private static final int MSG_PROGRESS = 12;
	private static final int MSG_NEW_STEP = 13;
	
		/*---------------------------------------------------------------------------------------------------------------*/
	/*--------------------------------------------------共通処理------------------------------------------------------*/
	/*---------------------------------------------------------------------------------------------------------------*/

	public static final int PROGRESS_STATE_FINISH = 2;
	
	/**
	 * Created with the no-argument constructor while the activity is built, so messages run on the
	 * main thread, where dialogs may be changed. progressMessage is read when a message is
	 * handled, not when it is posted, so a later write before handling replaces the earlier text.
	 */
	public Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_COMM_END:
					commEnded = true;
					logMessage("Thread_handleMessage:comm end..");	
					break;
				case MSG_PROGRESS:
					progressDialog.setMessage(progressMessage);
					break;
				case MSG_DIALOG:					
					progressDialog.show();
					break;
				case MSG_NEW_STEP:
					// The title changes only when progressState equals PROGRESS_STATE_FINISH in
					// MODE_SEND or MODE_END; every other case leaves it as it was.
					if (mode==MODE_CHK)break ;
					
					if (mode==MODE_SEND && progressState==PROGRESS_STATE_FINISH){
						progressDialog.setTitle(context.getResources().getString(StringIds.finishingTitle));
						break;
					}
					if (mode==MODE_END && progressState==PROGRESS_STATE_FINISH){
						progressDialog.setTitle(context.getResources().getString(StringIds.finishingTitle));
						break;
					}										
					break;
				case MSG_ERROR:
					logMessage(errorMessage);					
					break;
				case MSG_COMM_ERROR:
					commEnded = true;
					logMessage("Thread_handleMessage:comm error!! " + errorMessage);
					// The shown text is the error prefix resource followed by errorMessage, which
					// the step methods build as log_id:code:text.
					showErrorDialog(context.getResources().getString(StringIds.commErrorPrefix)+errorMessage);
					break;
				case MSG_COMM_SUCCESS:
					commEnded = true;
					logMessage("Thread_handleMessage:success!!");
					showSuccessDialog();
					break;
			}
		}
	};
	
	/**
	 * Receives RESULT_LOG_OK or RESULT_LOG_NG from run, so the result dialog is built on the main
	 * thread.
	 */
	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			logMessage("handler2 call!!");
			showLogEndDialog(msg.what);
		}
	};
}
