/*
 * Menu screen from which the user starts a glucose-meter read, an NFC attach or a Libre data read.
 * onCreate initialises the preferences, picks a scrolling or plain layout by SDK level and calls
 * CreateInit. CreateInit collects the button layouts, hides most of them when
 * ConnectivityChecker.isRestricted or PackageChecker.isTrustedBuild returns true, and shows the
 * Libre button only when NFC hardware and two preferences allow it. Button_Click compares the
 * tapped view against the stored layout fields to choose the target activity. onWindowFocusChanged
 * enables over-scrolling on the scroll view, which exists only in the scrolling layout.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.nfc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import FeatureGateOne.ConnectivityChecker;
import app.device.NfcErrorCodes;
import helpers.AppInitializer;
import app.integrity.PackageChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class Main extends jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4 {

	/****************************************************************/
	/*					コントロールオブジェクト					*/
	/****************************************************************/

	/** "血糖" */
	private LinearLayout meterNfcLayout;					// コンテナ View
	
	/** "測定機器" */
	private LinearLayout meterLayout;						// コンテナ View
	
	/** "アタッチ" */
	private LinearLayout attachLayout;						// コンテナ View
    
	/** "Libreデータ読み込み" */
	private LinearLayout libreLayout;						// コンテナ View

	/** スクロールビュー */
	private BounceScrollView scrollView;
	
	/**************************************************************
	 * 関数名	：	Button_Click
	 * 機能		：	ボタン遷移
	 * 引数		：	view(View) ビューオブジェクト
	 * 戻値	：	なし
	 **************************************************************/
	public void Button_Click(android.view.View view)
	{
		// The tapped view is matched by reference against the fields that CreateInit filled in, so
		// those fields must be set before any tap arrives.
		Intent intent;
		try
		{
			 // The component is set only by a matching branch below; for any other view the intent
			 // carries only ACTION_MAIN.
			 intent = new Intent(Intent.ACTION_MAIN);
			/** "血糖" */
			if( view == meterNfcLayout)
			{
	    		// 遷移先
				intent.putExtra("EXEC_MODE", 1);	// 血糖の読込
	    		// Both meter buttons open the same GT1840 attach activity in read mode 1.
	    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.NfcAttachActivity");	
			}
			/** "測定機器" */
			if( view == meterLayout)
			{
				// Same target and mode as the branch above, so the two buttons behave identically.
				intent.putExtra("EXEC_MODE", 1);	// 血糖の読込
	    		// 遷移先
				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.NfcAttachActivity");
			}
			/** "アタッチ" */
			if( view == attachLayout)
			{
		    	// The attach path raises AppState.nfcAttachRequested before leaving;
		    	// NFCReceiverActivity reads this flag to decide whether an incoming tag should
		    	// open the attach screen.
		    	intent.putExtra("ATTACH_KBN", NfcErrorCodes.kindAttach);
		    	// 未接続エラー処理のフラグON
		    	AppState.nfcAttachRequested = true;
	    		// 遷移先
				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.nfc.NfcAttachActivity");			
			}
            
    		/** "Libreデータ読み込み" */
			if( view == libreLayout)
			{
    			// 遷移先
    			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.OpenLibre.LibreMain");
			}

            // Every launch from this menu starts in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch (Exception e)
		{
			// The message is fetched and dropped, so a failed launch gives the user no feedback.
			e.getMessage();
		}
	}
	
    /*************************************************************
    *機能        : コントロールの初期化
    *                
    *パラメータ    : なし
    *
    *戻り値        : なし
    **************************************************************/
    @Override
    protected void CreateInit()
    {
    	// Lookups run after the base initialisation; an exception anywhere below is swallowed,
    	// leaving whatever visibility was already applied.
    	super.CreateInit();
    	
		try
		{
	        // コントロール取り込み(ViewId取り込み)
			meterNfcLayout = (LinearLayout)findViewById(ViewIds.meterNfcViewId);
			meterLayout = (LinearLayout)findViewById(ViewIds.meterViewId);
			// The glucose, walk, RFID and sensor layouts are held only locally, because they are
			// hidden here and never used as tap targets.
			LinearLayout glucoseLayout = (LinearLayout)findViewById(ViewIds.glucoseViewId);	
			LinearLayout walkLayout = (LinearLayout)findViewById(ViewIds.walkViewId);	
			attachLayout = (LinearLayout)findViewById(ViewIds.attachViewId);	
			LinearLayout rfidLayout = (LinearLayout)findViewById(ViewIds.rfidViewId);
			LinearLayout sensorLayout = (LinearLayout)findViewById(ViewIds.sensorViewId);
    		libreLayout = (LinearLayout)findViewById(ViewIds.libreViewId);
			
			// 不正改竄チェック、又は制限モードならば血糖Boxのみ
			if (  ConnectivityChecker.isRestricted()
					|| PackageChecker.isTrustedBuild()
				)
			{
				// 血糖Boxのみ
			    rfidLayout.setVisibility(View.GONE);
			    sensorLayout.setVisibility(View.GONE);
			    attachLayout.setVisibility(View.GONE);
			    glucoseLayout.setVisibility(View.GONE);
			    walkLayout.setVisibility(View.GONE);
                meterLayout.setVisibility(View.GONE);
			}
			
            // NFC端末の場合、設定値に応じてLibreボタンの表示を切り替える
        	if (AppState.isNfcAvailable()) {
        		// getDefaultAdapter returns null on devices without NFC hardware, which is why the
        		// null check below is needed.
        		NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
        		// Both preferences default to false, so on a fresh install the Libre box stays
        		// hidden.
        		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        		//NFC端末の場合
        		if (mAdapter != null) {
                	//・前提条件：ライブラリーデータ有効
            		if(prefs.getBoolean("PrefControlModeGlu", false) == true && prefs.getBoolean("PrefGluLibreData", false) == true) {
                		libreLayout.setVisibility(View.VISIBLE);    // 機器からデータを読み込むボタンを表示
            	    }
            	    else {
            	    	libreLayout.setVisibility(View.GONE);
            	    }
        		}
            	else {
            		libreLayout.setVisibility(View.GONE);
            	}
        	}
        	else {
        		libreLayout.setVisibility(View.GONE);
        	}
		}
		catch (Exception e)
		{
		}
    }
    
    /*************************************************************
    * 関数名	：	onCreate
    * 機能		：	アプリ起動時に呼び出され、画面構築を行う
    * 
    * 引数		：	savedInstanceState (Bundle) オブジェクト
    * 
    * 戻値	：	なし
    **************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
	    	// AppInitializer.initialize runs before the layout is set, so the preference reads in
	    	// CreateInit see initialised values.
	    	super.onCreate(savedInstanceState);
	        
	        // Preference初期化処理
	    	AppInitializer.initialize(this);
	    	
	        // scrollView is assigned only on this branch; onWindowFocusChanged tests the same SDK
	        // condition before touching it.
	        if(AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)){
	            setContentView(LayoutIds.nfcScrollLayout);
	            scrollView = (BounceScrollView)findViewById(ViewIds.scrollViewId);
	        }else{
	            setContentView(LayoutIds.nfcLayout);
	        }
	        
    		// コントロール設定
        	CreateInit();

        } catch (Exception e) {
        	// Any exception during creation closes the screen.
        	finish();
        }
    }
     @Override
    public void onResume() {
    	// onResume resets the session timeout to 15 and refreshes the bottom menu but does not
    	// call CreateInit, so preference changes affect the Libre box only when the screen is
    	// created again.
    	super.onResume();
    	// セッションタイムアウト初期化処理
    	AppState.sessionTimeout = 15;
    	
    	//下部メニュー更新
    	BottomNavBarUpdate(this);
   	
     }
     @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Guarded by the same SDK check used in onCreate, because the plain layout has no
    	// BounceScrollView.
    	if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)){
    		// ユーザーによるOverScroll動作を許可
    		scrollView.setScrollEnabled(true);
    		scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    	}
    }
}
