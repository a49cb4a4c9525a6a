/*
 * Shows a menu of secondary health tools and starts the matching screen when an entry is tapped.
 * onCreate picks a scrolling or plain layout by SDK level, then updateVisibility hides or shows a
 * group of rows based on ConnectivityChecker and PackageChecker. onResume calls CreateInit each
 * time, which caches the entry views, applies the same checks and a stored display-mode
 * preference, and sets scrolling. Button_Click relies on those cached views, so CreateInit must
 * have run before a tap is handled.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import FeatureGateOne.ConnectivityChecker;
import app.db.MetaSetting;
import helpers.AppInitializer;
import app.integrity.PackageChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;

/**
 * Menu of secondary tools. From API 9 on the menu sits in a bounce scroll view.
 */
public class MenuListOther extends BaseActivity2 {

	private LinearLayout challenge2DaysLayout;
	private LinearLayout challenge2DaysAltLayout;
	private LinearLayout pelriFenLayout;
	private LinearLayout clinicalExamLayout;
	private LinearLayout footCheckLayout;
	private LinearLayout kibunCheckLayout;
	private LinearLayout eyeCheckLayout;
	private LinearLayout eyeCheckAltLayout;
	private LinearLayout weighLayout;

	private LinearLayout extraLayout;
	private BounceScrollView bounceScrollView;

	/**
	 * Static, so it is shared by every instance of this screen; CreateInit reassigns it on each
	 * resume.
	 */
	private static SharedPreferences preferences;

	private MetaSetting listener = null;

	/**
	 * Compares the tapped view by reference against the layouts cached by CreateInit. Each `if` is
	 * independent, so a later match would overwrite an earlier one. Both challenge entries open
	 * the same screen, and so do both eye-check entries.
	 */
	public void Button_Click(View v)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			if(v == challenge2DaysLayout)
			{
				intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.Challenge2Days.MenuTop");
			}
			if(v == challenge2DaysAltLayout)
			{
				intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.Challenge2Days.MenuTop");
			}
			if(v == pelriFenLayout)
			{
				intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.MenuTop");
			}
			if(v == clinicalExamLayout)
			{
				intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.MainActivity");
			}
			if(v == footCheckLayout)
			{
				intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.FootTakePic.FootMainActivity");
			}
			if(v == eyeCheckLayout)
			{
				intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck.Main");
			}
			if(v == eyeCheckAltLayout)
			{
				intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck.Main");
			}
			if(v == kibunCheckLayout)
			{
				intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.KibunChk.QueActivity");	// きぶんチェック
			}
			if(v == weighLayout)
			{
				intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.WeighSth.Weigh01Activity");	// ウエイジー
			}
			// The target is started in a new task; any exception thrown while starting it is
			// caught and ignored.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Runs on every resume, so the visibility and scroll settings are applied again each time the
	 * screen returns to the front.
	 */
	@Override
	protected void CreateInit()
	{
		super.CreateInit();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		challenge2DaysLayout = (LinearLayout)findViewById(ViewIds.challenge2Days);
		challenge2DaysAltLayout = (LinearLayout)findViewById(ViewIds.challenge2DaysAlt);
		pelriFenLayout = (LinearLayout)findViewById(ViewIds.pelriFen);
		clinicalExamLayout = (LinearLayout)findViewById(ViewIds.clinicalExam);
		footCheckLayout = (LinearLayout)findViewById(ViewIds.footCheck);
		eyeCheckLayout = (LinearLayout)findViewById(ViewIds.eyeCheck);
		eyeCheckAltLayout = (LinearLayout)findViewById(ViewIds.eyeCheckAlt);
		// Sets the eye-check row visible again after updateVisibility may have hidden it in
		// onCreate, because this method runs later in onResume.
		eyeCheckLayout.setVisibility(View.VISIBLE);
		kibunCheckLayout = (LinearLayout)findViewById(ViewIds.kibunCheck);		// きぶんチェック
		weighLayout = (LinearLayout)findViewById(ViewIds.weigh);			// ウエイジー

		// The first challenge entry is hidden when either check is true and shown only when both
		// are false.
		if(PackageChecker.isTrustedBuild()||ConnectivityChecker.isActive()){
			challenge2DaysLayout.setVisibility(View.GONE);
		}else{
			challenge2DaysLayout.setVisibility(View.VISIBLE);
		}

		// 表示モード設定によりヘルスシーカーの表示を切り替える
		if(ConnectivityChecker.isActive() || PackageChecker.isTrustedBuild()){
			// The preference defaults to true when unset. With the default, the entry is hidden
			// and scrolling is turned off; only an explicit false shows the entry and turns
			// scrolling on.
			if (preferences.getBoolean("PrefWeCheckDisplayMode", true)) {
				pelriFenLayout.setVisibility(View.GONE);
				// bounceScrollView is assigned in onCreate only from API 9 on.
				bounceScrollView.setScrollEnabled(false);
			} else {
				pelriFenLayout.setVisibility(View.VISIBLE);
				bounceScrollView.setScrollEnabled(true);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppState.initCameraSizes(true);
		AppInitializer.initialize(this);

		// API 9 and later use the scroll layout. The findViewById calls must follow
		// setContentView, or they find nothing.
		if (AppState.isSdkAtLeast(android.os.Build.VERSION_CODES.GINGERBREAD))
		{
			setContentView(LayoutIds.menuListOtherScroll);
			extraLayout=(LinearLayout)findViewById(ViewIds.extraLayout);
			bounceScrollView=(BounceScrollView)findViewById(ViewIds.bounceScrollView);
		} else
		{
			setContentView(LayoutIds.menuListOther);
		}

		// Runs after the layout is set, because it looks up each row by id.
		updateVisibility();

		Log.d("onDisplay", "onUse");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CreateInit();
		// Records this screen's code in the shared AppState before the bottom bar is updated.
		AppState.currentScreenCode = 14;
		BottomNavBarUpdate(this);
	}




	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (AppState.isSdkAtLeast(android.os.Build.VERSION_CODES.GINGERBREAD)) {
			// Only the API 9 layout has the scroll view.
			bounceScrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}


	/**
	 * The rows are shown only when both checks are false. For example, if
	 * ConnectivityChecker.isActive() returns true, all nine rows are set to GONE. The rows are
	 * looked up fresh rather than through the cached fields, which CreateInit has not yet filled
	 * when onCreate calls this.
	 */
	public void updateVisibility(){
		int visibility = View.GONE;
		if (!ConnectivityChecker.isActive()&&!PackageChecker.isTrustedBuild()) {
			visibility = View.VISIBLE;
		}

		findViewById(ViewIds.footCheck).setVisibility(visibility);
		findViewById(ViewIds.eyeCheck).setVisibility(visibility);
		findViewById(ViewIds.eyeCheckAlt).setVisibility(visibility);
		findViewById(ViewIds.kibunCheck).setVisibility(visibility);
		findViewById(ViewIds.weigh).setVisibility(visibility);
		findViewById(ViewIds.extraRow1).setVisibility(visibility);
		findViewById(ViewIds.extraRow2).setVisibility(visibility);
		findViewById(ViewIds.extraRow3).setVisibility(visibility);
		findViewById(ViewIds.extraRow4).setVisibility(visibility);
	}

}
