/*
 * Base activity for NFC screens that wraps the tag manager and its detection life cycle. onCreate
 * loads the preferences and the status view, and runs the CreateInit hook. Before detection can
 * run, one of the init methods must set nfcManager, and the subclass must fill nfcDetectors and
 * set detectReady. After that, onResume and onPause start and stop detection, with the detecting
 * flag guarding both calls. An NFC intent passes through resolveIntent to a ReadTagThread, whose
 * read reports back through tagListener to the overridable onTagDetected and onDataRead.
 * deviceModel and deviceCategory choose which per-model preference keys the save and load helpers
 * use.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.nfc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.nfc.AndroidNfcTagManager;
import com.draratro.nfc.DeviceInfo;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.NfcTagDetector;
import com.draratro.nfc.NfcTagListener;
import com.draratro.nfc.NfcTagManager;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagIllegalModeException;

import app.device.LocalNfcTagManager;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * 共通Activityクラス
 */
public class NfcBaseActivity extends BaseActivity {
	/**
	 * Assigned only by the two init methods, and left null when construction fails. Every
	 * detection path checks it for null before use, and ReadTagThread also uses it as its lock
	 * object.
	 */
	protected NfcTagManager nfcManager;				// 簡易NFC_Manager
	/**
	 * Passed as it stands to both startDetect and readTag. Nothing in this class assigns it, so a
	 * subclass must fill it before detection starts.
	 */
	protected NfcTagDetector[] nfcDetectors;		// 簡易NFC_検出用各クラス
	
	// 共通
	protected Context appContext;
	protected SharedPreferences prefs;				// プリファレンスアクセスクラス
	private AlertDialog.Builder dialogBuilder;		// ダイアログ表示用
	
	// タグ検出情報	
	protected int deviceModel;
	/**
	 * Only 1 and 2 map to a last-device-kind key. Other values read back as 0 and are never saved.
	 */
	protected int deviceCategory;
	
	protected final String noOpenDataTag = "T_NOVOPEN_DATA";

	public static void log(String msg){
	}

	protected final int codeOne = 1;
	protected final int codeTwo = 2;
	protected final int codeThree = 3;		
	
	protected TextView statusView = null;
	
	// コントロールFlag
	protected boolean detectReady=false;			// NFC制御可否
	/**
	 * True only between a successful nfcManager.startDetect and the next stopDetect. A repeated
	 * start or stop therefore returns early instead of registering or stopping twice.
	 */
	protected boolean detecting=false;				// Detect実行中か
	
	protected String lastDate = "";			// 最後に実施した時刻設定日時
	protected String statusText = "";		// ステータスに表示するテキスト
	protected String serialNo = "";			// 機器シリアル番号
	protected String deviceName = "";		// 機器名称

	/**
	 * On the first resume, the init methods have already shown a dialog for a missing or disabled
	 * adapter. The NFC-enabled check is therefore needed only on later resumes.
	 */
	private boolean skipNfcCheck = false;			// 初回のonResumeではNFC有効チェックを行わない
	
    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before BaseActivity.onCreate runs, so the flag is already in place during the
    	// parent's creation.
    	setDoukiUnavailableFlg(true);
		super.onCreate(savedInstanceState);
		
		skipNfcCheck = true;
		
		appContext = getApplicationContext();
		
		// Looked up after super.onCreate, so the layout must already be set. The subclass calls
		// setContentView before calling super for this reason.
		statusView = (TextView)findViewById(ViewIds.nfc_status);
		
		// プリファレンスマネージャ初期化
        prefs = PreferenceManager.getDefaultSharedPreferences(this);        
        
		// Runs the CreateInit hook after prefs and statusView are ready, so an override can use
		// both.
		CreateInit();

    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	log("BASE_onDestroy");
    	
    }
	
    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
    	super.onPause();
		// Undoes the keep-screen-on flag that onResume sets, so the screen may sleep while the
		// activity is in the background.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		log("BASE_onPause");
		
		// NFC一時中断制御
		stopDetect();
    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
    	super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		log("BASE_onResume");
		updateStatus(getResources().getString(StringIds.nfc_status_waiting));
		// startDetect returns early until the subclass has set detectReady. The subclass sets it
		// in onCreate, so the first resume already starts detection.
		startDetect();
		
		// 2回目以降はNFCが無効になっていれば終了
		if (skipNfcCheck) {
			skipNfcCheck = false;
		} else {
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
			if (adapter == null || !adapter.isEnabled()) {
				finish();
			}
		}
    }
    
    /**
     * 前回使用設備の区分の取得 
     * @return 区分を示す値。未設定の場合は0
     */
    protected int getLastDeviceKind(){
		// Returns the deviceModel that saveLastDeviceKind stored for the current category. For
		// example, category 2 reads the temperature key, while category 0 returns 0 without
		// reading the preferences.
		if (deviceCategory == 1){
			// 活動量計
			return prefs.getInt("PrefActivityLastDeviceKbn", 0); 
		}
		else if (deviceCategory == 2){
			// 体温計
			return prefs.getInt("PrefTempLastDeviceKbn", 0); 
		}
    	
		return 0;
    }
    
    /**
     * 前回使用機器のシリアル番号の取得
     * @return 前回使用機器のシリアル番号
     */
    protected String getLastSerialNo(){
    	// Reads the serial number written by saveLastSerialNo for the current model. An unknown
    	// model and a model never saved both yield an empty string.
    	if (deviceModel == 1){
    		return prefs.getString("PrefMTKT02DZLastSerialNo", "");
    	}
    	else if (deviceModel == 2){
    		return prefs.getString("PrefETW520DZLastSerialNo", "");
    	}
    	else if (deviceModel == 3){
    		return prefs.getString("PrefETC215SLastSerialNo", "");
    	}
    	
    	return "";
    }
    
    /**
     * NFC_Manager 初期化処理
     */
    protected void initNfcManager(){
    	// The outer catch swallows any unexpected exception so it cannot escape onCreate. The
    	// dialogs shown below are the only sign that something went wrong.
    	try {
    		// インスタンスの初期化
        	nfcManager = null;
    		try {
    			nfcManager = new AndroidNfcTagManager(this);
    	    } catch (NfcTagException e) {
    	    	// インスタンス生成失敗の場合
    			log("BASE_onCreate Error: new AndroidNfcTagManager()");
    	    }
    	    
    	    if (nfcManager == null){
    	    	showNoNfcError();
    	    	return;
    	    }
    	    
	    	// NFC_Manager無効の場合の対応
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            // With a manager in place, the adapter state decides the dialog. A disabled adapter
            // offers the settings screen, and no adapter at all is reported as unsupported, whose
            // OK button finishes the activity.
            if (adapter != null) {
                if (!adapter.isEnabled()) {
                    showNfcSettingsDialog();
                }
            }
            else {
                showNoNfcError();
            }
            
		} catch (Exception ex){
			// 各処理の例外を捕捉
		}
    }
    
    /**
     * NFC_Manager ローカル版 初期化処理
     */
    protected void initLocalNfcManager(){
    	// Same flow as initNfcManager, but builds LocalNfcTagManager. The subclass's onCreate
    	// chooses this method on API level S and later.
    	try {
    		// インスタンスの初期化
        	nfcManager = null;
    		try {
    			nfcManager = new LocalNfcTagManager(this);
    	    } catch (NfcTagException e) {
    	    	// インスタンス生成失敗の場合
    			log("BASE_onCreate Error: new LocalAndroidNfcTagManager()");
    	    }
    	    
    	    if (nfcManager == null){
    	    	showNoNfcError();
    	    	return;
    	    }
    	    
	    	// NFC_Manager無効の場合の対応
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter != null) {
                if (!adapter.isEnabled()) {
                    showNfcSettingsDialog();
                }
            }
            else {
                showNoNfcError();
            }
            
		} catch (Exception ex){
			// 各処理の例外を捕捉
		}
    }
    
    /**
     * 最終使用設備のプリファレンス保存
     */
    protected void saveLastDeviceKind(){
    	
    	// Stores deviceModel as the kind for the current category; for example, category 1 with
    	// model 3 writes 3 under the activity key. An unknown category returns before commit, so
    	// nothing is written.
    	SharedPreferences.Editor editor = prefs.edit();
		if (deviceCategory == 1){
			editor.putInt("PrefActivityLastDeviceKbn", deviceModel); 			
		}
		else if (deviceCategory == 2){
			editor.putInt("PrefTempLastDeviceKbn", deviceModel); 	
		}
		else{ 
			return;
		} 
		editor.commit();
    }
    
    /**
     * 時刻設定日時プリファレンス保存
     */
    protected void saveLastDate(){
    	// Writes lastDate under the current model's date key and commits synchronously. For any
    	// other model the editor is dropped without a commit.
    	SharedPreferences.Editor editor =prefs.edit();
    	if (deviceModel == 1){
    		editor.putString("PrefMTKT02DZLastDate", lastDate);
        	editor.commit();
        	log("MTKT02  実施設定:" + lastDate);
    	}
    	else if (deviceModel == 2){
    		editor.putString("PrefETW520DZLastDate", lastDate);
        	editor.commit();
        	log("ETW520DZ 実施設定:" + lastDate);
    	}
    	else if (deviceModel == 3){
    		editor.putString("PrefETC215SLastDate", lastDate);
        	editor.commit();
        	log("ETC215S 実施設定:" + lastDate);
    	}
    
    }
    
    /**
     * 最終使用機器のシリアル番号をプリファレンス保存
     */
    protected void saveLastSerialNo(){
    	
    	// Writes serialNo under the current model's key. An unknown model returns before commit,
    	// so the stored value is kept.
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	if (deviceModel == 1){
    		editor.putString("PrefMTKT02DZLastSerialNo", serialNo);
    	}
    	else if (deviceModel == 2){
    		editor.putString("PrefETW520DZLastSerialNo", serialNo);
    	}
    	else if (deviceModel == 3){
    		editor.putString("PrefETC215SLastSerialNo", serialNo);
    	}
    	else{
    		return;
    	}
    	
		editor.commit();    	
    }
    
    /**
     * NFCタグ検出時の処理メソッド
     * <p>Intentからの情報でタグを特定し、処理を実施</p>
     * @param intent
     */
    protected void resolveIntent(Intent intent) {
    	log("BASE_resolveIntent");
    	
    	// Actionでタグの種類をチェック
        String action = intent.getAction();
    	
        // Only these three discovery actions carry EXTRA_TAG. Any other action, such as a plain
        // launch intent, is ignored.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
        	
        	// intentからタグを特定
        	final Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    		
        	// nullチェック
        	if (tag == null){
        		return;
    		}
        	
        	// タグリード処理スレッド実行
        	if (this.nfcManager != null){
        		// The manager's class must match the one chosen for this API level:
        		// LocalNfcTagManager from S on, AndroidNfcTagManager before. A mismatch or a null
        		// manager drops the tag without any message.
        		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
	        		if (LocalNfcTagManager.class.isAssignableFrom(this.nfcManager.getClass())){
	            		// Reading runs on a worker thread, so the listener callbacks arrive off
	            		// the UI thread. The subclass posts its UI work through a Handler for this
	            		// reason.
	            		Thread thread = new ReadTagThread(tag);
	                    thread.start();
	                }
        		} else {
	        		if (AndroidNfcTagManager.class.isAssignableFrom(this.nfcManager.getClass())){
	            		Thread thread = new ReadTagThread(tag);
	                    thread.start();
	                }
        		}
            }
            
        }
    }
    
    /**
     * NFC_Manager無効時のダイアログ表示処理
     */
    protected void showNfcSettingsDialog(){
    	// The dialog cannot be cancelled, so the user must press OK. OK tries the NFC settings
    	// screen and falls back to the airplane-mode settings. The activity stays open, and
    	// onResume checks NFC again on return.
    	dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(getResources().getString(StringIds.nfc_disabled_title));
		dialogBuilder.setMessage(getResources().getString(StringIds.nfc_disabled_message));
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					//OKの時はNFC設定画面を表示
                    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                } catch (Exception ex) {
                	// NFC設定画面を開けない場合は機内モード設定画面を表示
                	try {
                		startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                	} catch (Exception ex2) {
                	}
                }
			}
		});
		dialogBuilder.show();
    }
    
    /**
     * NFC未対応エラーのダイアログ表示
     * NFC_Managerなし、NFC_Adapterなしの場合
     */
    protected void showNoNfcError(){
    	try {
    		// OK finishes the activity. If building or showing the dialog throws, a long toast
    		// with the exception message is shown instead.
    		dialogBuilder = new AlertDialog.Builder(this);
    		dialogBuilder.setCancelable(false);
    		dialogBuilder.setTitle(getResources().getString(StringIds.nfc_unsupported_title));
    		dialogBuilder.setMessage(getResources().getString(StringIds.nfc_unsupported_message));
    		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				finish();
    			}
    		});
    		dialogBuilder.show();
    	} catch (Exception ex){
    		Toast toast = Toast.makeText(appContext, "showNoNfcError err;" + ex.getMessage(), Toast.LENGTH_LONG);
       	 	toast.show();
    	}
    }
    
    /**
     *  NFCタグTag検出処理
     */
    protected void startDetect(){
        log("BASE_startDetect");
        
        // 実行可能な状態かどうかをチェック
        if (!this.detectReady) {
        	return;
        }

        if (this.detecting) {
        	return;
        }

        if (this.nfcManager == null) {
        	return;
        }
        
        // TAGディテクタ開始処理
        try {
            nfcManager.startDetect(this.nfcDetectors, this.tagListener);
            // Set only after startDetect returns, so an exception leaves detecting false and the
            // next onResume tries again.
            this.detecting = true;

            log("BASE_startDetect on!!");
            
        } catch (NfcTagIllegalModeException e) {
        	// タグリード、ライト処理との同時実行を防止した場合
        	log("BASE_startDetect Error:" + e);
        } catch (NfcTagException e) {
        	// その他のエラー
        	log("BASE_startDetect Error:" + e);
        }
    }
    
    /**
     * NFC_Manager DetectStop処理
     */
    protected void stopDetect(){
        log("BASE_stopDetect");
        
        // When a manager exists, detecting is cleared even if its stopDetect throws, so the next
        // startDetect tries again. With a null manager the flag is left as it is.
        if (!this.detecting) {
        	return;
        }

        if (this.nfcManager != null) {
            try {
                nfcManager.stopDetect();
            } catch (NfcTagException e) {
            	log("BASE_stopDetect Error:" + e);
            }

            this.detecting = false;
        }
    }
    
    
    /**
     * Tag認識イベント発生メソッド
     * <p>子クラスで処理を実装し調整</p>
     */
    protected void onTagDetected(NfcTag tag) {
        // Default does nothing beyond logging. Subclasses override it to react when a tag is first
        // recognised.
        log("BASE_tagDetectedExec!!");
    }
    
    /**
     * ステータス表示の更新
     * @param msg 表示するメッセージ
     */
    protected void updateStatus(String msg) {
    	// Appends the current local date and the time as HH:mm, so 9:05 becomes 09:05. It writes
    	// straight to statusView, so callers on other threads must post through a Handler. Any
    	// exception, including a null statusView, is only logged.
    	log("BASE_updateStatus msg=" + msg + ", tid=" + String.valueOf(Thread.currentThread().getId()));
    	try {
    		Calendar now = Calendar.getInstance();
    		// Calendar.MONTH is zero-based, hence the +1: January, reported as 0, is passed as 1.
    		String date = AppState.formatDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    		String time = String.format("%02d:%02d", Integer.valueOf(now.get(Calendar.HOUR_OF_DAY)), Integer.valueOf(now.get(Calendar.MINUTE)));
    		statusView.setText(msg + " (" + date + " " + time + ")");
    		System.gc();
    	} catch (Exception ex) {
    		log("BASE_updateStatus err. " + ex.getMessage());
    	}
    }
    
      
    /**
     * Carries one Tag from resolveIntent and reads it once on its own thread.
     */
    protected class ReadTagThread extends Thread {
    	private Tag tag;
   	
    	/* (非 Javadoc)
    	 * @see java.lang.Object#Object()
    	 */
    	public ReadTagThread(Tag tag) {
    		this.tag = tag;
    	}

    	/* (非 Javadoc)
    	 * @see java.lang.Thread#run()
    	 */
    	@Override
    	public void run() {
    		log("BASE_run");
            
    		try {
    			// Locking on the manager makes reads from intents that arrive close together run
    			// one after another. The same API-level class check as in resolveIntent selects
    			// the readTag call, which reports through tagListener.
    			synchronized(NfcBaseActivity.this.nfcManager) {
	                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
		                if (LocalNfcTagManager.class.isAssignableFrom(NfcBaseActivity.this.nfcManager.getClass())){
		                    ((LocalNfcTagManager)NfcBaseActivity.this.nfcManager).readTag(this.tag, NfcBaseActivity.this.nfcDetectors, NfcBaseActivity.this.tagListener);
		                }
	                } else {
		                if (AndroidNfcTagManager.class.isAssignableFrom(NfcBaseActivity.this.nfcManager.getClass())){
		                    ((AndroidNfcTagManager)NfcBaseActivity.this.nfcManager).readTag(this.tag, NfcBaseActivity.this.nfcDetectors, NfcBaseActivity.this.tagListener);
		                }
	                }
    			}
            } catch (NfcTagException e) {
                log("BASE_run Error:" + e);
            }
        }
    }
    
    /**
     * タグリードリスナー
     */
    protected final NfcTagListener tagListener = new NfcTagListener() {
    	
    	// started and stopped only log. dataRead and tagDetected forward to the overridable
    	// methods on whichever thread the manager calls from.
    	public void started() {
            log("BASE_**NfcTagListener started");
        }
    	
    	public void stopped() {
            log("BASE_**NfcTagListener stopped");
        }
        
    	public void dataRead(NfcTag tag) {
            log("BASE_**NfcTagListener dataRead");
    		onDataRead(tag);		
        }
        
    	public void tagDetected(NfcTag tag) {
            log("BASE_**NfcTagListener tagDetected");
    		onTagDetected(tag);
        }

    	@Override
		public void errorOccurred(NfcTagException e) {
            // Only logs, so a read error reported here does not reach the subclass's handling.
            log("BASE_**NfcTagListener errorOccurred:" + e.getMessage());
		}
    };
    
    /**
     * NFCタグデータリード処理
     * @param tag
     */
    protected void onDataRead(NfcTag tag) {
    	log("BASE_dataReadExec!!");

    	// シリアルNo、デバイス名取得
    	if(DeviceInfo.class.isAssignableFrom(tag.getClass())) {
    		DeviceInfo tagInfo = (DeviceInfo)tag; 
    		String tempSerial = tagInfo.getDeviceId();
    		if (tempSerial != null){
    			serialNo = tempSerial;
    		}
    		String tempName = tagInfo.getDeviceName();
    		if (tempName != null){
    			deviceName = tempName;
    		}
    	}
    	log("BASE_deviceName:" + deviceName);
    	log("BASE_serialNo:" + serialNo);
    	
    	// モデル条件
    	deviceModel = -1;
    	// Defaults after each read: model -1, which matches no preference key so the save helpers
    	// write nothing, and the unknown-device status text.
    	statusText = appContext.getResources().getString(StringIds.nfc_status_unknown_device);
    	
     }
	
}
