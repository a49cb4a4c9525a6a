/*
 * Shows a dialog that cannot be cancelled, with a policy web page and accept and decline buttons,
 * and records the answer in the boolean preference "prefeSMBGConsent". Accepting stores true,
 * returns RESULT_FIRST_USER and finishes. Declining first asks for confirmation, then stores
 * false, returns RESULT_CANCELED and finishes. consentChoice and consentDialog are shared with
 * onPause: if the activity is paused while the dialog is still open and unanswered, false is
 * stored and an error message is saved.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import app.dalvaren.settings.SyncStatusStore;

//==============================================================
// Class      : UserConsent
// Description: 利用同意画面
//==============================================================
public class UserConsent extends BaseActivity {

	/**
	 * Created in onCreate; declineConsent and onPause both use it afterwards.
	 */
	private Dialog consentDialog;
	/** 同意の選択 0:未同意 1:同意*/
	private int consentChoice;
	/**
	 * 95% of the display width, applied to the dialog window; for example, 1080 pixels gives 1026.
	 */
	private int dialogWidth;
	/**
	 * 65% of the display height, applied to the web view rather than the dialog, whose height
	 * wraps its content.
	 */
	private int dialogHeight;

	/**********************************************************
	 * 				共通のメソッド
	 **********************************************************/

    /**
     * 同意しない場合の処理
     */
    private void declineConsent() {
    	try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("prefeSMBGConsent", false);
			// commit() writes the value before the activity finishes.
			editor.commit();
			consentDialog.dismiss();		//ダイアログを閉じる
			// The result is set before finish() so the caller receives RESULT_CANCELED.
			setResult(RESULT_CANCELED);		//return cancel
        	finish();
    	} catch (Exception ex) {
    	}
    }

    /**
     * 確認ダイアログを表示
     */
    private void showDeclineConfirm() {
    	try {
            // Cancel closes only this confirmation and leaves the consent dialog open;
            // setCancelable(false) keeps the back key from closing it.
            new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getString(StringIds.consentDeclineTitle))
                .setMessage(getString(StringIds.consentDeclineMessage))
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(getString(StringIds.consentDeclineButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	declineConsent();
                    }
                })
                .show();
    	} catch (Exception ex) {
    	}
    }

	/**********************************************************
	 * 				固有のメソッド
	 **********************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this precedes
		// super.onCreate and the dialog setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		try {

			//初期化
			helpers.AppInitializer.initialize(this);

			//レイアウト設定
			consentChoice = 0;
			consentDialog = new Dialog(UserConsent.this, StyleRes.consentDialogStyle);
			consentDialog.setContentView(LayoutIds.userConsentDialog);

			dialogWidth = (int) ( getDisplayWidth() * 0.95f );
			dialogHeight = (int) ( getDisplayHeight() * 0.65f );
			consentDialog.getWindow().setLayout( dialogWidth, LayoutParams.WRAP_CONTENT );
			// With the back key disabled, only the two buttons can close the dialog.
			consentDialog.setCancelable(false);


			//ボタンリスナー -----------------------------------------------
			Button declineBtn = (Button) consentDialog.findViewById(ViewIds.declineButton);
			Button acceptBtn = (Button) consentDialog.findViewById(ViewIds.acceptButton);
			declineBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Nothing is stored until the confirmation is accepted in showDeclineConfirm.
					consentChoice = 0;
					showDeclineConfirm();	//判断を促す
				}
			});
			acceptBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Set before dismissing, so the onPause that follows finish() does not record
					// a refusal.
					consentChoice = 1;

					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("prefeSMBGConsent", true);
					editor.commit();
					consentDialog.dismiss();
					setResult(RESULT_FIRST_USER);
					finish();
				}
			});

			//webview ------------------------------------------------------
			WebView wv = (WebView) consentDialog.findViewById(ViewIds.consentWebView);
			// The Japanese page is loaded only when both locale checks pass; otherwise the English
			// page is loaded.
			if( AppState.isJapaneseLocale() && AppState.isLocaleLanguage("ja") ){
				wv.loadUrl(AppConstants.kaiinPolicyUrl);	//日本語ページ
			}else{
				wv.loadUrl(AppConstants.kaiinPolicyUrlEn);	//英語ページ
			}

			//webviewの縦幅を設定
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0
					);
			// The height of 0 passed above is a placeholder; dialogHeight replaces it.
			layoutParams.height = dialogHeight;
			wv.setLayoutParams(layoutParams);

			//表示設定
			wv.setVerticalScrollbarOverlay(true);
			wv.getSettings().setLoadWithOverviewMode(true);
			wv.getSettings().setUseWideViewPort(true);

			//表示
			consentDialog.show();

		} catch (Exception ex) {
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// The dialog is still showing only if neither accept nor a confirmed decline has
			// dismissed it.
			if( consentDialog.isShowing() ){
				// 未同意のまま中断した場合は同意なしとして保存
				if(consentChoice == 0){
					// Stores false and saves the consent error message; the preference is written
					// by the commit after the message is saved.
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("prefeSMBGConsent", false);
					SyncStatusStore.saveErrorMessage(getString(StringIds.consentErrorMessage), true);
					editor.commit();
				}
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}
}
