package jp.co.zendenor.android.DiabetesSmartToolCore.SVT;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Menu screen. Each button opens another SVT screen by its class name in AppConstants.packageName.
 */
public class Main extends BaseActivity4 {

// Local parameter
	private LinearLayout misouButton; //	Misou screen button
	private LinearLayout kikanButton; // Kikan screen button
	private LinearLayout prefButton; // settings button
	private LinearLayout changeButton; //Network usage setting button
	private AlertDialog.Builder dialogBuilder; // dialog builder
	/**
	 * prefs is static and is set only in CreateInit, so isUserIdSet depends on CreateInit having
	 * run first.
	 */
	private static SharedPreferences prefs;//shared setting information
	private LinearLayout contentLayout; // Content layout
	private BounceScrollView scrollView; // Scroll view
	private LinearLayout statusLayout; // topStatus content layout
/**
 * Check UserID setting information
 * Display warning message when UserID is not set.
 * @return result : Return false if the UserID is not set. Return true if the userID is set.
 */
	private boolean isUserIdSet(){
		boolean result = true;
		try{
			// A missing key reads as "", so an unset user ID and an empty one both show the
			// dialog. Its OK button only closes it.
			if(prefs.getString("svt_pref1_edt_user_id","").length() == 0){
				this.dialogBuilder = new AlertDialog.Builder(this);
				this.dialogBuilder.setTitle(this.getResources().getString(StringIds.userIdNotSetTitle));
				this.dialogBuilder.setMessage(this.getResources().getString(StringIds.userIdNotSetMessage));
				this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				this.dialogBuilder.show();
				result = false;
			}
		}catch (Exception e){
			
		}
		// Also returns true if reading the preference throws, because the exception is swallowed.
		return result;
	}
/**
 * Bind the views and load the shared settings
 */
	@Override
	protected void CreateInit(){
		super.CreateInit();
		try{
			misouButton =(LinearLayout) findViewById(ViewIds.misouButton);
			kikanButton =(LinearLayout) findViewById(ViewIds.kikanButton);
			prefButton =(LinearLayout) findViewById(ViewIds.prefButton);
			changeButton =(LinearLayout) findViewById(ViewIds.changeButton);
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			this.statusLayout = (LinearLayout) findViewById(ViewIds.statusLayout);
			this.statusLayout.setVisibility(LinearLayout.VISIBLE);
		}catch(Exception e){
		}
	}
/**
 * Button click event handler
 * @param btn Button layout which clicked
 */	
	public void Button_Click(View btn){
		try{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Event of misou button
			if (btn == misouButton) {
				// The misou and kikan screens need a saved user ID. The settings and network
				// screens open without one.
				if (!this.isUserIdSet()) {
					return;
				}
				intent.setClassName(
						AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SVT.SendMisou");
			}
			// Event of kikan button
			if (btn == kikanButton) {
				if (!this.isUserIdSet()) {
					return;
				}
				intent.setClassName(
						AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SVT.SendKikan");
			}
			// Event of settings button
			if (btn == prefButton) {
				intent.setClassName(
						AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SVT.PrefActivity");
			}
			if (btn == changeButton) {
				intent.setClassName(
						AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SVT.APChangeActivity");
			}
			// Start screen of each part
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}catch(Exception e){
		}
	}
/**
 * Initialize the display
 * @param savedInstanceState
 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// SDK 9 and newer get the layout with the bounce scroll view. Older versions get the
    	// legacy layout, and contentLayout and scrollView stay null.
    	if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)){
			this.setContentView(LayoutIds.main);
			this.contentLayout = (LinearLayout) this.findViewById(ViewIds.contentLayout);
			this.scrollView = (BounceScrollView)this.findViewById(ViewIds.scrollView);
    	}else{
			this.setContentView(LayoutIds.mainLegacy);
    	}
		this.CreateInit();
	}
/**
 * Event of window focus gain/loss
 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
    	// Repeats the SDK check from onCreate, because scrollView exists only in the newer layout
    	// and setOverScrollMode needs API 9.
    	if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)){
			this.scrollView.setScrollEnabled(true);
			this.scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}
}
