/*
 * Opens the linked-service page in whatever app handles its URL, carrying the saved login
 * credentials in an encrypted query parameter. onCreate loads the shared preferences into the
 * static prefs field and closes the screen when the app is not linked or either credential is
 * blank. ButtonFNo_Click later reads those same preferences to build a query string, encrypts it
 * with AppState.encryptDesEde and launches a view intent. onResume re-runs CreateInit and
 * refreshes the bottom menu on every return to the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen_Collabo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class Main extends jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4 {
	
	/**
	 * Static and assigned only in onCreate; ButtonFNo_Click relies on onCreate having run first,
	 * since it reads the login id and password from here.
	 */
	private static SharedPreferences prefs;//変数定義
	
    /****************************************************************/
    /*					コントロールオブジェクト					*/
    /****************************************************************/
	/** メインコンテナ */
	private LinearLayout containerLayout;					// コンテナ View
	
	/**************************************************************
	 * 関数名	：	ButtonFNo_Click
	 * 機能		：	fno 遷移
	 * 
	 * 引数		：	view(View) ビューオブジェクト
	 * 
	 * 戻値	：	なし
	 **************************************************************/
		
	public void ButtonFNo_Click(android.view.View view) {
		// Any failure while building or launching the intent, including no app able to open the
		// URL, is shown to the user as a long toast of the exception text.
		try {
			String url = AppConstants.fnoCollaboUrl;
			// Missing preferences fall back to an empty string, so an id of "u1" with no password
			// gives "id=u1&pw=&dt=<timestamp>&ext=1" before encryption.
			String data =
					"id=" 
					+ prefs.getString("prefeSMBGLoginID", "")
					+ "&pw=" 
					+ prefs.getString("prefeSMBGLoginPassword", "") 	
							+ "&dt="
							+ AppState.currentTimestamp()
							 
					+ "&ext=1"
					;
			// 送信パラメータの暗号化
			data = AppState.encryptDesEde(data, "e-smbg");
			
			// The encrypted string is appended as the ucd parameter exactly as returned by
			// encryptDesEde, with no further encoding here.
			Uri uri = Uri.parse(url+"?ucd="+data);
			// ACTION_VIEW lets the system choose the handler for the URL, normally a browser.
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			startActivity(myIntent);
			
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		};		
	}	
    /*************************************************************
    *機能		: コントロールの初期化
    *				
    *パラメータ	: なし
    *
    *戻り値		: なし
    **************************************************************/
    @Override
    protected void CreateInit()
    {
    	// The base initialisation runs first; if the container lookup then throws, the screen is
    	// closed.
    	super.CreateInit();
    	
		try
		{
	        // コントロール取り込み(ViewId取り込み)
			this.containerLayout = (LinearLayout)findViewById(ViewIds.containerViewId);
		}
		catch (Exception e)
		{
			finish();
		}
    }
	
    /**************************************************************
     * 関数名	：	onCreate
     * 機能		：	アプリ起動時に呼び出され、画面構築を行う
     * 
     * 引数		：	savedInstanceState (Bundle) オブジェクト
     * 
     * 戻値		：	なし
     **************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			
			super.onCreate(savedInstanceState);

			// レイアウトに依存しない処理
	        setContentView(LayoutIds.collaboLayout);
			
            // 設定データの読込み
    		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
            // 未ログイン、またはログイン情報が空の場合は画面を閉じる
			if ((AppState.isLinked() == false) 
				|| (prefs.getString("prefeSMBGLoginID","").length()  == 0) 
				|| (prefs.getString("prefeSMBGLoginPassword","").length() == 0))
			{
				// Both credential checks use an empty-string default, so a preference that was
				// never saved counts the same as a blank one.
				finish();
			}
			
			// Reached on the normal path; any exception from the base onCreate, the layout or the
			// preference reads goes to the catch below and closes the screen instead.
			CreateInit();
			
		} catch (Exception e) {
			finish();
		}
	}
    /*********************************************************
    *機能		:	アプリ起動中に呼び出され、画面構築を行う
    *
    *パラメータ	:	なし
    *
    *戻り値	:	なし
    *********************************************************/
	@Override
	protected void onResume() {
		// Screen code 15 is recorded in AppState on each resume, and CreateInit runs again so the
		// container view is fetched anew.
		super.onResume();
		//セッション有効時間セット
		AppState.currentScreenCode = 15;
		
		//下部メニュー更新
		BottomNavBarUpdate(this);
		// コントロール設定
		CreateInit();
	}
}
