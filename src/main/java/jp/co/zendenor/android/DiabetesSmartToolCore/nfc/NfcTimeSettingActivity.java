/*
 * Screen that writes the current time to a supported NFC device when it is tapped. onCreate sets
 * the layout, builds the detectors, picks the manager class for the API level, enables detection
 * and handles the launching intent. onNewIntent repeats the detector setup and intent handling for
 * later taps. onDataRead runs on the reader thread and sorts the tag by type. It passes the
 * current time to three supported device types and reports every other type as unsupported. All UI
 * work is posted to messageHandler as codes: 1 updates the status, 2 shows the completion dialog
 * and -1 shows an error for an NfcErrorCodes value.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.nfc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draratro.nfc.NdefTag;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.NfcTagDetector;
import com.draratro.nfc.NfcTagDetectorUtil;
import com.draratro.nfc.bpmonitor.BloodPressureMonitor;
import com.draratro.nfc.bpmonitor.BpMonitorEsH700D;
import com.draratro.nfc.bpmonitor.BpMonitorEsH700DDetector;
import com.draratro.nfc.glucosemeter.GlucoseMeter;
import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201;
import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201Detector;
import com.draratro.nfc.pedometer.Pedometer;
import com.draratro.nfc.pedometer.PedometerMtKt02;
import com.draratro.nfc.pedometer.PedometerMtKt02Config;
import com.draratro.nfc.pedometer.PedometerMtKt02Detector;
import com.draratro.nfc.pulseoximeter.PulseOximeter;
import com.draratro.nfc.pulseoximeter.PulseOximeterZsNs05;
import com.draratro.nfc.pulseoximeter.PulseOximeterZsNs05Detector;
import com.draratro.nfc.thermometer.Thermometer;
import com.draratro.nfc.thermometer.ThermometerEtC215S;
import com.draratro.nfc.thermometer.ThermometerEtC215SDetector;
import com.draratro.nfc.thermometer.ThermometerW520;
import com.draratro.nfc.thermometer.ThermometerW520Detector;
import com.draratro.nfc.wscale.WScaleWtB100Dz;
import com.draratro.nfc.wscale.WScaleWtB100DzDetector;
import com.draratro.nfc.wscale.WeighingScale;

import java.util.Calendar;

import app.device.NfcErrorCodes;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class NfcTimeSettingActivity extends NfcBaseActivity {
	/**
	 * Shared by the completion and error dialogs; each call replaces the previous builder.
	 */
	private AlertDialog.Builder alertDialogBuilder;
	
	/**
	 * ハンドラの生成
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// A no-argument Handler binds to the Looper of the thread that created it, here the
			// main thread. Messages posted from ReadTagThread are therefore handled on the UI
			// thread.
			switch (message.what) {
				// obj holds an NfcErrorCodes value boxed as an Integer. The status first shows the
				// error text, then showErrorMessage resets it to waiting.
				case -1: {
					updateStatus(appContext.getResources().getString(StringIds.time_status_error));
					showErrorMessage((Integer)message.obj);
					break;
				}
				// obj holds the status string to display.
				case 1: updateStatus((String)message.obj); break;
				// Has no payload; onDataRead sends it only after a clock write that did not throw.
				case 2: showEntryEndDialog(); break;
				default: super.handleMessage(message);
			}
		}
    };
    
    /** {@inheritDoc} */
    @Override
    protected void CreateInit() {
    	super.CreateInit();
    }
    
    /**
     * 入力完了ダイアログの表示
     */
    private void showEntryEndDialog(){
    	// The OK handler is empty, so OK only dismisses the dialog. Nothing here stops detection,
    	// so the next tap is processed the same way.
    	log("TIME_entryEnd...");
    	try {
    		updateStatus(getResources().getString(StringIds.time_status_done));
    		alertDialogBuilder = new AlertDialog.Builder(this);
    		alertDialogBuilder.setTitle(getResources().getString(StringIds.time_done_title));
    		alertDialogBuilder.setMessage(getResources().getString(StringIds.time_done_message));
    		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {

    			}
    		});
    		alertDialogBuilder.show();
    	} catch (Exception ex) {
    		log("TIME_entryEnd err. " + ex.getMessage());
    	}
    }
    
    /**
     * NFCエラーメッセージの表示
     * @param code NFCエラーコード
     */
    private void showErrorMessage(int code){
    	log("TIME_showErrMsg code=" + String.valueOf(code));
    	
		String title = "";
		String message = "";
		
    	// DEVICE_WARNING is the only code that uses the warning title. A code outside this chain
    	// leaves title and message empty, so only the status reset below happens and no dialog
    	// appears.
    	if (code == NfcErrorCodes.READ_FAILED)  {
    		title =  getResources().getString(StringIds.nfc_error_title);
    		message = getResources().getString(StringIds.nfc_error_read_failed);
    	} else if (code == NfcErrorCodes.UNSUPPORTED_DEVICE)  {
    		title =  getResources().getString(StringIds.nfc_error_title);
    		message = getResources().getString(StringIds.nfc_error_unsupported_device);
    	} else if (code == NfcErrorCodes.WRITE_FAILED)  {
    		title =  getResources().getString(StringIds.nfc_error_title);
    		message = getResources().getString(StringIds.nfc_error_write_failed);
    	} else if (code == NfcErrorCodes.DEVICE_WARNING)  {
    		title =  getResources().getString(StringIds.nfc_warning_title);
    		message = getResources().getString(StringIds.nfc_warning_message);
    	} else if (code == NfcErrorCodes.TIMEOUT)  {
    		title =  getResources().getString(StringIds.nfc_error_title);
    		message = getResources().getString(StringIds.nfc_error_timeout);
    	} else if (code == NfcErrorCodes.TAG_LOST)  {
    		title =  getResources().getString(StringIds.nfc_error_title);
    		message = getResources().getString(StringIds.nfc_error_tag_lost);
    	} else if (code == NfcErrorCodes.TIME_SETTING_FAILED)  {
    		title =  getResources().getString(StringIds.nfc_error_title);
    		message = getResources().getString(StringIds.nfc_error_time_setting_failed);
    	}
    	
    	// The status returns to waiting whether or not a dialog is shown.
    	updateStatus(getResources().getString(StringIds.nfc_status_waiting));
    	
    	if (!title.equals("") && !message.equals("")) {
    		alertDialogBuilder = new AlertDialog.Builder(this);
    		alertDialogBuilder.setTitle(title);
    		alertDialogBuilder.setMessage(message);
    		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		});
    		alertDialogBuilder.show();
    	}
    }
    
    /* (非 Javadoc)
     * @see NfcBaseActivity#onTagDetected(com.draratro.nfc.NfcTag)
     */
    @Override
	protected void onTagDetected(NfcTag tag){
    	log("tagDetectedExec!!");
    	try {
    		// Posts the reading status, then pauses the calling reader thread for 50 ms before the
    		// base hook runs. Any exception, including an interrupted sleep, is swallowed.
    		messageHandler.sendMessage(messageHandler.obtainMessage(1, appContext.getResources().getString(StringIds.nfc_status_reading)));
    		Thread.sleep(50);
    		super.onTagDetected(tag);
    	} catch (Exception ex) {
    		// 例外は無視
    	}
    }
    
	/**
	 * タグ検出用ディテクタの初期化
	 */
	protected void initTagDetectors() {
		// Rebuilt on each onCreate and onNewIntent into the shared nfcDetectors field that
		// startDetect and ReadTagThread read. It combines, in this order, the device-specific
		// detectors, the library's regular detectors and a dynamic-tag detector.
		log("TIME_initTagDetectors");
		nfcDetectors = null;
		nfcDetectors = NfcTagDetectorUtil.append(new NfcTagDetector[] {
	            // 血圧計用ディテクタ
	            		new BpMonitorEsH700DDetector(), // ES-H700D
	
	            // 血糖測定器用ディテクタ
	            		new GlucoseMeterMsFr201Detector(), // MS-FR201
	
	            // 歩数計用ディテクタ
						new PedometerMtKt02Detector(0, 0),
	            		
	            // パルスオキシメータ用ディテクタ
	            		new PulseOximeterZsNs05Detector(), // ZS-NS05
	
	            // 体温計用ディテクタ
	            		new ThermometerEtC215SDetector(0),
						new ThermometerW520Detector(0),
	
	            //体重体組成計用ディテクタ
	            		new WScaleWtB100DzDetector(1), // WT-B100-DZ
	            }, NfcTagDetectorUtil.getRegularDetectors(), new NfcTagDetector[] { new NfcDynamicTagDetector() }
	        );
	}
	
	/* (非 Javadoc)
	 * @see NfcBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	log("TIME_----------------");
    	log("TIME_onCreate");
		// Set before super.onCreate because the base looks up the status view there. Setting it
		// afterwards would leave statusView null, and updateStatus would then only log errors.
		setContentView(LayoutIds.activity_nfc_time_setting);
		
        super.onCreate(savedInstanceState);
        
        initTagDetectors();
        
        /* NFCサポートチェック */
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// ローカル版NFC_Manager
			initLocalNfcManager();
		} else {
			// 通常版NFC_Manager
			initNfcManager();
		}
        

        // Set only after the detectors and manager exist. startDetect returns early until this is
        // true, so the first actual start comes from onResume.
        detectReady = true;
        
        // Handles the intent that launched the screen, so a tap that opened the activity is
        // processed straight away.
        resolveIntent(getIntent());
        
        // Runs the CreateInit hook again, now with the detectors and manager in place; the base
        // onCreate ran it once before either existed.
        CreateInit();
    }
    
	/* (非 Javadoc)
	 * @see NfcBaseActivity#onNewIntent(android.content.Intent)
	 */
	@Override
    public void onNewIntent(Intent intent) {
		// setIntent keeps getIntent() matching the newest tap. The detectors are rebuilt before
		// the tag is handed to resolveIntent.
		log("TIME_onNewIntent");
		initTagDetectors();
		
		// Intentデータセット
		setIntent(intent);

		// Intent解析実行
        resolveIntent(intent);
		
    }
    
	/* (非 Javadoc)
	 * @see NfcBaseActivity#onDataRead(com.draratro.nfc.NfcTag)
	 */
	@Override
	protected void onDataRead(NfcTag tag) {
		log("TIME_dataReadExec!!");
		
		// Runs on the reader thread, so every UI effect is posted. super.onDataRead fills serialNo
		// and deviceName and resets deviceModel before the type checks below.
		Handler handler = messageHandler;
		handler.sendMessage(handler.obtainMessage(1,appContext.getResources().getString(StringIds.nfc_status_reading)));
		
		super.onDataRead(tag);
		
		// Specific models are tested before their general type, so the supported pedometer and
		// thermometers match before the catch-all branches that report unsupported. Every
		// unsupported branch posts -1 with UNSUPPORTED_DEVICE and returns before the completion
		// message.
		if(BpMonitorEsH700D.class.isAssignableFrom(tag.getClass())) {
			//血圧計(ES-H700D)
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else if(BloodPressureMonitor.class.isAssignableFrom(tag.getClass())){
			//その他の血圧
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else if(GlucoseMeterMsFr201.class.isAssignableFrom(tag.getClass())) {
			//血糖測定器(MS-FR201)
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else if(GlucoseMeter.class.isAssignableFrom(tag.getClass())){
			//その他の血糖測定器
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else if(PedometerMtKt02.class.isAssignableFrom(tag.getClass())) {
			//歩数計(MT-KT02)
			try{
				final Calendar newTime = Calendar.getInstance();
				PedometerMtKt02 tag_mtkt02 = (PedometerMtKt02)tag;
				// The new config copies every setting from the stored config and replaces only the
				// time with now. A null receivedData or config throws inside this try and is
				// reported as TIME_SETTING_FAILED.
				PedometerMtKt02Config pedoconf = AppState.receivedData.getConfig(); 
				PedometerMtKt02Config config = new PedometerMtKt02Config(newTime, pedoconf.getWeight(),pedoconf.getHeight(),pedoconf.getAge()
																			, pedoconf.getSex(), pedoconf.getTargetStep(), pedoconf.getTargetModintMin(), pedoconf.getModintMets()); 
				// The config carrying the new time is passed into this read call. Any exception it
				// throws becomes TIME_SETTING_FAILED.
				tag_mtkt02.readStepData(1, false, config, false);
			}
			catch (Exception e)  {
				log("TIME_MtKt02 err. " + e.getMessage());
				messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.TIME_SETTING_FAILED));	// 時刻設定エラー
				return;
			}
		}
		else if(Pedometer.class.isAssignableFrom(tag.getClass())){
			//その他の歩数計
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else if(PulseOximeterZsNs05.class.isAssignableFrom(tag.getClass())) {
			//パルスオキシメータ(ZS-NS05)
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else if(PulseOximeter.class.isAssignableFrom(tag.getClass())){
			//その他のパルスオキシメータ
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else if(ThermometerEtC215S.class.isAssignableFrom(tag.getClass())) {
			//体温計(ET-C215S)
			try {
				ThermometerEtC215S tag_ketc215s = (ThermometerEtC215S)tag; 
				// The current time goes in as the last argument; any exception maps to
				// TIME_SETTING_FAILED.
				tag_ketc215s.readThermometerData(false, true, 0, 0, null, true, false, false, Calendar.getInstance());
			}
			catch (Exception e)  {
				log("TIME_ETC215S err. " + e.getMessage());
				messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.TIME_SETTING_FAILED));	// 時刻設定エラー
				return;
			}
		}
		else if(ThermometerW520.class.isAssignableFrom(tag.getClass())){
			//体温計(W520DZ)
			try {
				ThermometerW520 tag_w520 = (ThermometerW520)tag;
				// Sets this thermometer's clock directly from the current time. A failure returns
				// before the completion message is sent.
				tag_w520.setClock(Calendar.getInstance());
			}
			catch (Exception e)  {
				log("TIME_W520DZ err. " + e.getMessage());
				messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.TIME_SETTING_FAILED));	// 時刻設定エラー
				return;
			}
		}
		else if(Thermometer.class.isAssignableFrom(tag.getClass())){
			//その他の体温計
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else if(WScaleWtB100Dz.class.isAssignableFrom(tag.getClass())){
			//体重計(WT-B100-DZ)
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else if(WeighingScale.class.isAssignableFrom(tag.getClass())){
			//その他の体重計
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else if(NdefTag.class.isAssignableFrom(tag.getClass())) {
			// NDEFタグ
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else if(NfcDynamicTag.class.isAssignableFrom(tag.getClass())) {
			// DynamicTag
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		else {
			messageHandler.sendMessage(messageHandler.obtainMessage(-1, NfcErrorCodes.UNSUPPORTED_DEVICE));	// 未対応エラー
			return;
		}
		
		// Reached only through the three supported branches when no exception was thrown. Posting
		// 2 makes the UI thread show the done status and dialog.
		messageHandler.sendEmptyMessage(2);
		
	}
	
}
