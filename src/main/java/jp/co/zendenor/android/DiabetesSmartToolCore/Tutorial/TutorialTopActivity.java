/*
 * Shows a menu of tutorial rows and opens the matching tutorial activity. onCreate picks a
 * scrollable layout on GINGERBREAD and later or a plain one otherwise, then CreateInit finds the
 * nine row views; Button_Click compares the tapped view against them by identity and starts the
 * chosen activity by class name.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class TutorialTopActivity extends BaseActivity4 {

	/**
	 * Row views are kept so Button_Click can tell which row was tapped.
	 */
	private LinearLayout appStartButtonView;

	private LinearLayout dailyGraphView;
	private LinearLayout dailyGraphPompView;
	private LinearLayout jikeiretsuView;
	private LinearLayout insulinNameChangeView;
	private LinearLayout insulinInputModeView;
	private LinearLayout gluInsulinInputView;
	private LinearLayout activeMeterHelpView;
	private LinearLayout dalvaRenView;

	/**
	 * Set only when the scrollable layout is used; null otherwise.
	 */
	private LinearLayout contentLayout;

	private BounceScrollView scrollView;

    /** ボタンクリック */
    public void Button_Click(View view) {
    	try {
			// A tapped row equals at most one of the fields below, so at most one class name is
			// set.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			if (view == appStartButtonView)
	    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_AppStart");
			if (view == dailyGraphView)
	    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_DailyGraph");
			if (view == dailyGraphPompView)
	    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_DailyGraphPomp");
			if (view == jikeiretsuView)
	    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_Jikeiretsu");
			if (view == insulinNameChangeView)
	    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_InsulinNameChange");
			if (view == insulinInputModeView)
	    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_InsulinInputMode");
			if (view == gluInsulinInputView)
	    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_GluInsulinInput");
			if (view == activeMeterHelpView)
	    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_ActiveMeterHelp");
			if (view == dalvaRenView)
	    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_dalvaRen");

		    // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Launch failures are caught and ignored, leaving this screen as it was.
			startActivity(intent);
		} catch (Exception ex) {
		}
    }

    @Override
    protected void CreateInit(){
    	// Runs outside the try so a failure in the base setup is not swallowed here.
    	super.CreateInit();
    	try {
        	//ビューの取得
        	appStartButtonView = (LinearLayout) findViewById(ViewIds.tutorialTopAppStartItem);

        	dailyGraphView = (LinearLayout) findViewById(ViewIds.tutorialTopDailyGraphItem);
        	dailyGraphPompView = (LinearLayout) findViewById(ViewIds.tutorialTopDailyGraphPompItem);
        	jikeiretsuView = (LinearLayout) findViewById(ViewIds.tutorialTopJikeiretsuItem);
        	insulinNameChangeView = (LinearLayout) findViewById(ViewIds.tutorialTopInsulinNameChangeItem);
        	insulinInputModeView = (LinearLayout) findViewById(ViewIds.tutorialTopInsulinInputModeItem);
        	gluInsulinInputView = (LinearLayout) findViewById(ViewIds.tutorialTopGluInsulinInputItem);
        	activeMeterHelpView = (LinearLayout) findViewById(ViewIds.tutorialTopActiveMeterHelpItem);
        	// Both layouts must contain these ids for the rows to work in either branch of
        	// onCreate.
        	dalvaRenView = (LinearLayout) findViewById(ViewIds.tutorialTopDALVARENItem);

    	} catch (Exception ex) {
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android 2.3以上
		if (AppState.isSdkAtLeast(android.os.Build.VERSION_CODES.GINGERBREAD)) {
	        setContentView(LayoutIds.tutorialTopScrollable);
	        //レイアウトの取得
	        contentLayout = (LinearLayout) findViewById(ViewIds.tutorialTopContentLayout);
	        scrollView = (BounceScrollView) findViewById(ViewIds.tutorialTopScrollView);
		}
		// それ以下
		else {
        	setContentView(LayoutIds.tutorialTop);
		}
        // Shared by both branches and called after setContentView so the rows can be found.
        CreateInit();
    }


}
