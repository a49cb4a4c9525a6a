/*
 * Builds and drives a menu screen of vital-sign entries (weight, height, blood, walk, temperature,
 * SpO2, activity) with three mode panels for input, display and history. onCreate picks the layout
 * by SDK level, loads the default preferences into the static prefs field and the "CnKey"
 * preferences into AppConstants.defaultPrefs, then chooses a mode from the launching intent or
 * from AppState.dispMode and passes it to switchPanel. Each onResume re-runs CreateInit, which
 * looks up the panels and sets their visibility from build checks and preferences, so CreateInit
 * relies on onCreate having set prefs first. Clicks on the three mode buttons go through
 * Smbg_Menu_Click to switchPanel, while clicks on panels go to Button_Click, which starts the
 * matching screen and may start Google Fit sync tasks whose progress dialogs onPause closes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;

import FeatureGateOne.ConnectivityChecker;
import app.integrity.PackageChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.AsyncTaskProgressDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;

/**
 * The Class MainVital.
 */
public class MainVital extends SmbgMenuActivity {
	/** Prefs  */
    private static SharedPreferences prefs;

	/** Input panels */
	private LinearLayout weightInputPanel;
	/**
	 * Unlike most input panels, heightInputPanel gets no row pair in CreateInit, so the
	 * display-mode loops there never switch rows for it.
	 */
	private LinearLayout heightInputPanel;
	private LinearLayout bloodInputPanel;
	private LinearLayout walkInputPanel;
	private LinearLayout tempInputPanel;
	private LinearLayout spo2InputPanel;

	/** Graph panels */
	private LinearLayout weightGraphPanel;
	private LinearLayout bloodGraphPanel;
	/** BodySummary  */
	private LinearLayout weightSummaryPanel;
	/** WalkGraph  */
	private LinearLayout walkJikeiGraphPanel;
	/**
	 * This panel opens the same two graph screens as walkJikeiGraphPanel in Button_Click, and
	 * CreateInit adds only one walk graph row pair for both.
	 */
	private LinearLayout walkJikeiGraphPanel2;
	/** TempGraph  */
	private LinearLayout tempGraphPanel;
	/** ActivityGraph  */
	private LinearLayout activityGraphPanel;
	/** GraphMenuExtra  */
	private LinearLayout activityExtGraphPanel;
	/** Spo2Graph  */
	private LinearLayout spo2GraphPanel;
	/** Spo2Realtime  */
	private LinearLayout spo2RealtimePanel;	

	/** BloodPdf  */
	private LinearLayout bloodPdfPanel;
	/** WeightDisp  */
	private LinearLayout weightDispPanel;
	/** HeightDisp  */
	private LinearLayout heightDispPanel;
	/** BloodDisp  */
	private LinearLayout bloodDispPanel;
	/** WalkSummary  */
	private LinearLayout walkSummaryPanel;
	/** WalkDisp  */
	private LinearLayout walkDispPanel;
	/** WalkDisp  */
	private LinearLayout walkDispPanel2;
	/** TempDisp  */
	private LinearLayout tempDispPanel;
	/** ActivityDisp  */
	private LinearLayout activityDispPanel;
	/** ActivityExtDisp  */
	private LinearLayout activityExtDispPanel;
	/** Spo2Disp  */
	private LinearLayout spo2DispPanel;

	/** ScrollView  */
	private BounceScrollView scrollView;
	/**
	 * This field is assigned only on the tablet layout, which onCreate picks from SDK 9
	 * (GINGERBREAD) up.
	 */
	private LinearLayout contentLayout;
	
    // Google Fit
	private AsyncTaskProgressDialog googleFitDialog = null;
	/**
	 * googleFitDialogFirst holds the task built with ComFunc.LIST_Activity_ONE_DAY15m and
	 * googleFitDialog the one built with ComFunc.LIST_Activity_ONE_DAY; both stay null until
	 * StartGoogleFitSync passes its checks, which is why onPause tests them for null.
	 */
	private AsyncTaskProgressDialog googleFitDialogFirst = null;
	
	/** Previous mode.  */
	private int previousMode = -1;
	
	/** The panel list. */
	private ArrayList<LinearLayout> panelList = new ArrayList<LinearLayout>();
	/** The alternate panel list. */
	private ArrayList<LinearLayout> alternatePanelList = new ArrayList<LinearLayout>();

	/**
	 * Do switch panel.
	 * 
	 * @param _mode
	 *            the _mode
	 */
	private void switchPanel(int _mode) {
		
		// switchPanel enables all three mode buttons, disables the one for the given mode, shows
		// the single mode panel that matches, scrolls to the top and sets over-scroll. Mode 21
		// shows the input panel, 22 the display panel, and every other value, 23 included, the
		// history panel. For example, a mode of 0 leaves all three buttons enabled but still shows
		// the history panel.
		final ImageButton weightImageButton = (ImageButton) findViewById(ViewIds.firstModeButton); // 入力
		final ImageButton imageButton = (ImageButton) findViewById(ViewIds.secondModeButton); // 表示
		final ImageButton timelineImageButton = (ImageButton) findViewById(ViewIds.thirdModeButton); // 履歴
		
		//Default all enabled
		weightImageButton.setEnabled(true);
		imageButton.setEnabled(true);
		timelineImageButton.setEnabled(true);
		
		// Because all buttons were enabled just above, switching from 21 to 22 re-enables the
		// input button that the earlier call disabled; a value outside 21 to 23 disables none.
		switch (_mode) {
		case 21:
			weightImageButton.setEnabled(false);
			break;
		case 22:
			imageButton.setEnabled(false);
			break;
		case 23:
			timelineImageButton.setEnabled(false);
			break;
		}

		// フォーカス表示処理
		if (_mode == 21) { // 入力 
			((LinearLayout) findViewById(ViewIds.inputModePanel))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(ViewIds.displayModePanel))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(ViewIds.historyModePanel))
					.setVisibility(View.GONE);
			// scrollView is assigned only from SDK 9 (GINGERBREAD) up in onCreate. Every use of the
			// field is therefore guarded by the same check.
			if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
				scrollView.setLuckyMode(true);
		}

		else if (_mode == 22) { // 表示

			((LinearLayout) findViewById(ViewIds.inputModePanel))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(ViewIds.displayModePanel))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(ViewIds.historyModePanel))
					.setVisibility(View.GONE);
			if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
				scrollView.setLuckyMode(true);
		}

		else { 
			((LinearLayout) findViewById(ViewIds.inputModePanel))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(ViewIds.displayModePanel))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(ViewIds.historyModePanel))
					.setVisibility(View.VISIBLE);
			if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
				scrollView.setLuckyMode(true);
		}

		// 先頭へスクロール
		BounceScrollView scroll = (BounceScrollView) findViewById(ViewIds.vitalScrollView);
		// The scroll view is found by id here rather than through the scrollView field, so this
		// step does not depend on the SDK guard; it resets the position to the top on every mode
		// switch.
		scroll.fullScroll(View.FOCUS_UP);
		
		// Over-scroll is always allowed, the same mode that onWindowFocusChanged sets.
		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
			scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
	

	}
	
	/**
	 * Starts the two Google Fit sync tasks only when there is a last signed-in Google account and
	 * ComFunc.CheckGoogleFitSyncStart returns true; otherwise it returns without creating or
	 * replacing either task field. Button_Click calls it just before launching the ActivityExtDisp
	 * screen and does not wait for the tasks to finish.
	 */
	private void StartGoogleFitSync()
	{
		// Accountがあること
    	GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainVital.this);
    	// With no signed-in account both task fields keep their earlier values, which are null or
    	// tasks from a previous call.
    	if (account==null)
    		return;
    	
    	// 前回動きを停止してから指定時間経過していること
    	if (ComFunc.CheckGoogleFitSyncStart(this))
    	{
	    	// Google Fit Sync (非同期処理)
	    	googleFitDialogFirst = new AsyncTaskProgressDialog(MainVital.this, this,account,ComFunc.LIST_Activity_ONE_DAY15m);
	    	// The two tasks, one per mode value 21 and 22, start back to back without waiting for
	    	// each other. Each task is kept in its own field, so onPause can reach both progress
	    	// dialogs.
	    	googleFitDialogFirst.execute();		// void型で動作

	    	// Each passing call overwrites both task fields, so onPause can reach only the dialogs
	    	// of the latest pair.
	    	googleFitDialog = new AsyncTaskProgressDialog(MainVital.this, this,account,ComFunc.LIST_Activity_ONE_DAY);
	    	googleFitDialog.execute();		// void型で動作
	    	
    	}
	}
	
	/**
	 * This method is called when Button is clicked.
	 * 
	 * @param v the view
	 */
	public void Button_Click(View v) {
		
		// Maps the clicked panel to a screen class by comparing v by identity with each panel
		// field, sets that class on an ACTION_MAIN intent and starts it in a new task. The checks
		// are separate ifs, not else-ifs, so if several matched, the last one would win because
		// each overwrites the class name. If v matches no panel, the intent is started with no
		// class set, and any exception from the lookup or start is caught below.
		Intent intent = new Intent(Intent.ACTION_MAIN);

		try {
			if (v == weightInputPanel)// INPUT
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightInput2");
			
			if (v == heightInputPanel)// INPUT
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.HeightInput");
			
			if (v == bloodInputPanel)// INPUT
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodInput3");
			
			if (v == walkInputPanel)// INPUT
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkInput");
			
			if (v == tempInputPanel)// INPUT
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.TempInput");
			
			if (v == spo2InputPanel)// INPUT
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.Spo2Input");
	
			
			// A display mode of 2 from AppState selects the screen variant whose name ends in 2,
			// and any other value picks the plain one; the same rule holds for each graph panel
			// below except the SpO2 ones.
			if (v == weightGraphPanel)// GRAPH
				if( AppState.getDisplayMode() == 2 )
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightGraph2");
				else
					intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightGraph");
	
			if (v == bloodGraphPanel)// GRAPH
				if( AppState.getDisplayMode() == 2 )
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodGraph2");
				else
					intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodGraph");

			if (v == walkJikeiGraphPanel)// GRAPH
				if( AppState.getDisplayMode() == 2 )
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.GraphJikeiActivity2");
				else
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.GraphJikeiActivity");
						

			if (v == walkJikeiGraphPanel2)// GRAPH
				if( AppState.getDisplayMode() == 2 )
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.GraphJikeiActivity2");
				else
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.GraphJikeiActivity");

			if (v == tempGraphPanel)// GRAPH
				if( AppState.getDisplayMode() == 2 )
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.TempGraph2");
				else
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.TempGraph");
			
			if (v == activityExtGraphPanel)// GRAPH
				if( AppState.getDisplayMode() == 2 )
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.ActivityExtGraph2");
				else
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.ActivityExtGraph");

			if (v == spo2GraphPanel)// GRAPH
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.Spo2Graph");

			// The SpO2 realtime graph depends on a registration key read from the "input" entry of
			// the CnKey preferences that onCreate loads into AppConstants.defaultPrefs.
			if (v == spo2RealtimePanel) {// GRAPH
				// 登録キーが未入力なら入力画面へ
				String psswd = AppConstants.defaultPrefs.getString("input", "");
				// A key shorter than four characters sends the user to CnkeyInput, and so does a
				// missing key, since the default has length 0; for example a stored "123" has
				// length 3 and goes to input, while any four-character key opens
				// Spo2RealtimeGraph.
				if (psswd.length() < 4) {
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.CnkeyInput");
				} else {
					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.Spo2RealtimeGraph");
				}
			}

			if (v == bloodPdfPanel)// PDF
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodPdfOut");
			
			if (v == weightDispPanel)// WDISPLAY
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightDisp");
			
			if (v == heightDispPanel)// HDISPLAY
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.HeightDisp");
			
			if (v == bloodDispPanel)// BDISPLAY
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodDisp");

			if (v == walkDispPanel)// DISPLAY
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkDisp");

			// walkDispPanel2 opens the same WalkDisp screen as walkDispPanel.
			if (v == walkDispPanel2)// DISPLAY
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkDisp");

			if (v == tempDispPanel)// DISPLAY
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.TempDisp");

			if (v == spo2DispPanel)// DISPLAY
				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.Spo2Disp");

			if (v == activityExtDispPanel)
			{
				// StartGoogleFitSync returns early on its own checks, and when it does not throw,
				// the ActivityExtDisp screen opens in either case.
				StartGoogleFitSync();

				intent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.ActivityExtDisp");
			}
			
	
			// setFlags replaces any flags already on the intent rather than adding to them.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			String msg = e.getMessage();
		}
	}

	/** (non-Javadoc)
	 * @see jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity#CreateInit()
	 */
	@Override
	protected void CreateInit() {
		
		// Looks up every panel field and builds the two row lists, then sets visibility from four
		// inputs: the staging-build check, the PrefActivityDisp preference, PrefDisplayMode on
		// staging builds, and PrefWeCheckDisplayMode when the connectivity or package check
		// passes. onResume calls it each time, so preference changes made elsewhere show on
		// return; it reads the static prefs, so onCreate must have run first.
		super.CreateInit();
		
		heightInputPanel = (LinearLayout) findViewById(ViewIds.heightInputPanel);
		
		weightInputPanel = (LinearLayout) findViewById(ViewIds.weightInputPanel);
		// panelList and alternatePanelList are parallel: every add to one is paired with an add to
		// the other, so index i in both names the main and alternate row of the same item, which
		// the loops below rely on. Each call appends the same rows again, so the lists grow by one
		// full set per resume, and both grow by the same count.
		panelList.add((LinearLayout) findViewById(ViewIds.weightInputRow));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.weightInputRowAlt));
		
		bloodInputPanel = (LinearLayout) findViewById(ViewIds.bloodInputPanel);
		panelList.add((LinearLayout) findViewById(ViewIds.bloodInputRow)); // 血圧
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.bloodInputRowAlt));
		
		walkInputPanel = (LinearLayout) findViewById(ViewIds.walkInputPanel);
		panelList.add((LinearLayout) findViewById(ViewIds.walkInputRow)); // 万歩
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.walkInputRowAlt));
		
		tempInputPanel = (LinearLayout) findViewById(ViewIds.tempInputPanel);
		panelList.add((LinearLayout) findViewById(ViewIds.tempInputRow));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.tempInputRowAlt));
	
		spo2InputPanel = (LinearLayout) findViewById(ViewIds.spo2InputPanel);
		weightGraphPanel = (LinearLayout) findViewById(ViewIds.weightGraphPanel);
		panelList.add((LinearLayout) findViewById(ViewIds.weightGraphRow));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.weightGraphRowAlt));
		
		bloodGraphPanel = (LinearLayout) findViewById(ViewIds.bloodGraphPanel);
		panelList.add((LinearLayout) findViewById(ViewIds.bloodGraphRow)); // 血圧
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.bloodGraphRowAlt));
		
		weightSummaryPanel = (LinearLayout) findViewById(ViewIds.weightSummaryPanel); 
		panelList.add((LinearLayout) findViewById(ViewIds.weightSummaryRow)); 
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.weightSummaryRowAlt));
		
		walkJikeiGraphPanel = (LinearLayout) findViewById(ViewIds.walkJikeiGraphPanel);
		walkJikeiGraphPanel2 = (LinearLayout) findViewById(ViewIds.walkJikeiGraphPanel2);
		panelList.add((LinearLayout) findViewById(ViewIds.walkJikeiGraphRow));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.walkJikeiGraphRowAlt));
		
		tempGraphPanel = (LinearLayout) findViewById(ViewIds.tempGraphPanel); 
		panelList.add((LinearLayout) findViewById(ViewIds.tempGraphRow)); 
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.tempGraphRowAlt));
		
		spo2GraphPanel = (LinearLayout) findViewById(ViewIds.spo2GraphPanel);		
		activityGraphPanel = (LinearLayout) findViewById(ViewIds.activityGraphPanel);		
		activityExtGraphPanel = (LinearLayout) findViewById(ViewIds.activityExtGraphPanel);		
		
		panelList.add((LinearLayout) findViewById(ViewIds.activityExtGraphRow));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.activityExtGraphRowAlt));
		

		bloodPdfPanel = (LinearLayout) findViewById(ViewIds.bloodPdfPanel);
		panelList.add((LinearLayout) findViewById(ViewIds.bloodPdfRow)); // BPDF
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.bloodPdfRowAlt));
		
		
		weightDispPanel = (LinearLayout) findViewById(ViewIds.weightDispPanel); //DISP
		panelList.add((LinearLayout) findViewById(ViewIds.weightDispRow));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.weightDispRowAlt));
				
		heightDispPanel = (LinearLayout) findViewById(ViewIds.heightDispPanel); 
		
		bloodDispPanel = (LinearLayout) findViewById(ViewIds.bloodDispPanel); 
		panelList.add((LinearLayout) findViewById(ViewIds.bloodDispRow));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.bloodDispRowAlt));

		walkDispPanel = (LinearLayout) findViewById(ViewIds.walkDispPanel); 
		panelList.add((LinearLayout) findViewById(ViewIds.walkDispRow));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.walkDispRowAlt));

		walkSummaryPanel  = (LinearLayout) findViewById(ViewIds.walkSummaryPanel);		
		walkDispPanel2  = (LinearLayout) findViewById(ViewIds.walkDispPanel2);		
		panelList.add((LinearLayout) findViewById(ViewIds.walkDispRow2));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.walkDispRowAlt2));

		tempDispPanel = (LinearLayout) findViewById(ViewIds.tempDispPanel); 
		panelList.add((LinearLayout) findViewById(ViewIds.tempDispRow));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.tempDispRowAlt));

		spo2DispPanel = (LinearLayout) findViewById(ViewIds.spo2DispPanel);
		// activityDispPanel is looked up with the same id as activityExtDispPanel on the next
		// line, so the visibility set on activityDispPanel below applies to the view that
		// Button_Click checks for ActivityExtDisp.
		activityDispPanel = (LinearLayout) findViewById(ViewIds.activityExtDispPanel);		
		activityExtDispPanel = (LinearLayout) findViewById(ViewIds.activityExtDispPanel);		
		panelList.add((LinearLayout) findViewById(ViewIds.activityExtDispRow));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.activityExtDispRowAlt));

		/////////////////////////////////////////////////////////
		//
		// CNKey

		spo2InputPanel = (LinearLayout) findViewById(ViewIds.spo2InputPanel); 		// INPUT
		// spo2InputPanel and spo2GraphPanel were already looked up above without rows; this block
		// adds the rows for all four SpO2 items so they join the display-mode loops.
		panelList.add((LinearLayout) findViewById(ViewIds.spo2InputRow));			// INPUT
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.spo2InputRowAlt));

		spo2GraphPanel = (LinearLayout) findViewById(ViewIds.spo2GraphPanel); 		// GRAPH
		panelList.add((LinearLayout) findViewById(ViewIds.spo2GraphRow));			// GRAPH
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.spo2GraphRowAlt));
	
		spo2RealtimePanel = (LinearLayout) findViewById(ViewIds.spo2RealtimePanel); 		// GRAPH
		panelList.add((LinearLayout) findViewById(ViewIds.spo2RealtimeRow));			// GRAPH
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.spo2RealtimeRowAlt));
	
		
		spo2DispPanel = (LinearLayout) findViewById(ViewIds.spo2DispPanel);		// DISPLAY
		panelList.add((LinearLayout) findViewById(ViewIds.spo2DispRow));
		alternatePanelList.add((LinearLayout) findViewById(ViewIds.spo2DispRowAlt));

		
		
		//Spo2OnlyFunction
		if (AppState.isStagingBuild() == true) {
			// On a staging build all four SpO2 panels are shown; otherwise they are hidden, which
			// also removes the SpO2 entries that Button_Click handles.
			spo2InputPanel.setVisibility(View.VISIBLE);
			spo2GraphPanel.setVisibility(View.VISIBLE);
			spo2RealtimePanel.setVisibility(View.VISIBLE);	
			spo2DispPanel.setVisibility(View.VISIBLE);
		} else {
			spo2InputPanel.setVisibility(View.GONE);
			spo2GraphPanel.setVisibility(View.GONE);
			spo2RealtimePanel.setVisibility(View.GONE);	
			spo2DispPanel.setVisibility(View.GONE);
		}
		
		// 活動量    
int pref = PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0);
// A value of 1 shows the activity graph and display panels and hides the weight and walk
// summaries; any other value, including the default 0 when unset, does the reverse.
if( pref == 1 )
{
	activityGraphPanel.setVisibility(View.VISIBLE);
	activityDispPanel.setVisibility(View.VISIBLE);
	weightSummaryPanel.setVisibility(View.GONE);
	walkSummaryPanel.setVisibility(View.GONE);
}
else
{
	activityGraphPanel.setVisibility(View.GONE);
	activityDispPanel.setVisibility(View.GONE);
	weightSummaryPanel.setVisibility(View.VISIBLE);
	walkSummaryPanel.setVisibility(View.VISIBLE);
}

		
		
		// The alternate rows plus the form and NFC panels show only on a staging build with
		// PrefDisplayMode set to false; an unset preference reads as true and keeps the main rows.
		if (AppState.isStagingBuild() && !prefs.getBoolean("PrefDisplayMode", true)) {
			

			// 入力／表示／履歴切替
			for (int i = 0; i < panelList.size(); i++) {
				// After the first call the lists hold 21 pairs, after the second 42; each index
				// hides the main row and shows its paired alternate row.
				panelList.get(i).setVisibility(View.GONE);
				alternatePanelList.get(i).setVisibility(View.VISIBLE);
			}

			View formPanel = findViewById(ViewIds.formPanel);
			formPanel.setVisibility(View.VISIBLE);
			View nfcPanel = findViewById(ViewIds.nfcPanel);
			nfcPanel.setVisibility(View.VISIBLE);
		} else {
			// 入力／表示／履歴切替
			for (int i = 0; i < panelList.size(); i++) {
				panelList.get(i).setVisibility(View.VISIBLE);
				alternatePanelList.get(i).setVisibility(View.GONE);
			}
			
			View formPanel = findViewById(ViewIds.formPanel);
			formPanel.setVisibility(View.GONE);
			View nfcPanel = findViewById(ViewIds.nfcPanel);
			nfcPanel.setVisibility(View.GONE);
		}
		
		// lowerPanel is changed only when one of the two checks passes; otherwise it keeps
		// whatever visibility the layout or an earlier call gave it. PrefWeCheckDisplayMode
		// defaults to true, so an unset preference hides the panel.
		if( ConnectivityChecker.isActive() || PackageChecker.isTrustedBuild() ) // 下段の表示切替
		{
			if (prefs.getBoolean("PrefWeCheckDisplayMode", true))
				(findViewById(ViewIds.lowerPanel)).setVisibility(View.GONE);
			else
				(findViewById(ViewIds.lowerPanel)).setVisibility(View.VISIBLE);	// 表示
		}
	}

	
	/**
	 * Smbg_ Menu Click
	 */
	@Override
	public void Smbg_Menu_Click(View v) {
		// Maps each of the three mode buttons to mode 21, 22 or 23, stores it in
		// AppState.dispMode, where onCreate reads it back when no mode is passed in, and calls
		// switchPanel. A view matching none of the buttons leaves dispMode unchanged, and
		// switchPanel then re-applies the current mode.
		if (v == findViewById(ViewIds.firstModeButton)) // 入力
			AppState.dispMode = 21;
		
		if (v == findViewById(ViewIds.secondModeButton)) // 表示
			AppState.dispMode = 22;
		
		if (v == findViewById(ViewIds.thirdModeButton)) // 履歴
			AppState.dispMode = 23;
		
		switchPanel(AppState.dispMode);
	}
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the layout, loads both preference sets, then picks the starting mode: a fresh start
		// takes DISP_MODE from the intent extras and keeps the old AppState.dispMode in
		// previousMode, while a restored start forces mode 21.
		super.onCreate(savedInstanceState);

		int tempModeCurrent;

		// view の設定
		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
			setContentView(LayoutIds.vitalMenuTablet);
			
			contentLayout = (LinearLayout) findViewById(ViewIds.vitalContentLayout);
        	scrollView = (BounceScrollView) findViewById(ViewIds.vitalScrollView);
		} else {
			setContentView(LayoutIds.vitalMenu);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The private CnKey preferences replace AppConstants.defaultPrefs on every creation;
		// Button_Click reads the SpO2 registration key from them.
		AppConstants.defaultPrefs = getSharedPreferences("CnKey", MODE_PRIVATE);
		
		// An empty saved bundle counts as a fresh start, the same as null.
		if (savedInstanceState == null || savedInstanceState.isEmpty()) {
			try {
				Bundle bundle = this.getIntent().getExtras();
				// With no extras, bundle is null and getInt throws, and the catch falls back to
				// the current AppState.dispMode. With extras that lack DISP_MODE, getInt returns
				// 0, and switchPanel(0) shows the history panel with all three buttons enabled.
				int requestedMode = bundle.getInt("DISP_MODE");
				previousMode = AppState.dispMode;
				AppState.dispMode = requestedMode;
				switchPanel(requestedMode);
				// Returning here skips the switchPanel call at the end, so the panel is set only
				// once.
				return;
			} catch (Exception ex) {
				tempModeCurrent = AppState.dispMode;
			}
		} else {
			// A restored instance always restarts in input mode 21, whatever mode was showing
			// before.
			tempModeCurrent = 21;

			previousMode = 21;

			AppState.dispMode = 21;
		}
		
		switchPanel(tempModeCurrent);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and returns false without passing the key to super;
		// every other key goes to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
	public void onPause() {
    	// Closes any progress dialog still showing from either sync task. The nested checks on
    	// googleFitDialog do the same work that dismissFitDialog does for googleFitDialogFirst,
    	// and both fields are checked for null because the tasks exist only after
    	// StartGoogleFitSync has passed its checks.
    	super.onPause();
		if( googleFitDialog != null )
		{
			if( googleFitDialog.m_ProgressDialog != null )
			{
				if( googleFitDialog.m_ProgressDialog.isShowing() )
				{
					googleFitDialog.m_ProgressDialog.dismiss();
				}
			}
		}
		dismissFitDialog(googleFitDialogFirst);
    }	

	/**
	 * Dismisses the task's progress dialog only when the task is set, its dialog is set and the
	 * dialog is showing; the && chain stops at the first false, so a null task or dialog is never
	 * dereferenced.
	 */
	private void dismissFitDialog(AsyncTaskProgressDialog dialog) {
		if (dialog != null && dialog.m_ProgressDialog != null && dialog.m_ProgressDialog.isShowing())
			dialog.m_ProgressDialog.dismiss();
	}
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Rebuilds the panel state through CreateInit each time the screen returns, then records
		// 13 in AppState.currentScreenCode before the inherited button, header and navigation
		// calls.
		super.onResume();
		
		CreateInit();
		
		AppState.currentScreenCode = 13;
		
		AdjustButton(this);
		
		setHeaderTitle(this);
		
		refreshNavigation();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on both gaining and losing focus, since hasFocus is not checked, and re-applies the
		// same two scroll settings that switchPanel sets.
		super.onWindowFocusChanged(hasFocus);
		
        // This uses the same SDK guard as switchPanel, because scrollView is set only for the
        // tablet layout.
        if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
        	scrollView.setLuckyMode(true);
        	scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }		
	}
}
