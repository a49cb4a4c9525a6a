/*
 * Dialog in which the user picks one numeric scale option per data type and sets a few on/off
 * toggles; each choice is written to the default SharedPreferences as soon as it changes. onCreate
 * inflates the layout and calls initViews, which binds the views and sets the option labels. It
 * then restores stored values through loadPreferences, updateNfcState and restoreSelections, and
 * only after that attaches the listeners. From then on, every radio or toggle change runs
 * savePreferences, which rewrites all keys from the current checked state and re-applies the
 * meter, Libre and control-mode visibility. setWidth, setHeight and setActivity are all read
 * during onCreate, so call them before the dialog is shown.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.db.LibreSmbgRecord;
import app.db.MetaSetting;
import esmbp.ActivityChecker;
import helpers.AppInitializer;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class DailyScaleSettingsDialog extends Dialog {
    private Context context;
	private Activity activity;
	/**
	 * Static, so it is shared by every instance of this dialog; each method reassigns it from the
	 * default preferences before using it.
	 */
	protected static SharedPreferences prefs;
	private ToggleButton scheduleToggle;
	private ToggleButton glucoseValToggle;
	private ToggleButton dailyTotalToggle;
	private ToggleButton libreToggle;
	private RadioButton glucoseOption0;
	private RadioButton glucoseOption1;
	private RadioGroup glucoseGroup;
	private RadioButton libreOption0;
	private RadioButton libreOption1;
	private RadioButton libreOption2;
	private RadioGroup libreGroup;
	private RadioButton activityOption0;
	private RadioButton activityOption1;
	private RadioButton activityOption2;
	private RadioButton activityOption3;
	private RadioButton activityOption4;
    private RadioGroup activityGroup;
    private RadioButton basalOption0;
    private RadioButton basalOption1;
    private RadioButton basalOption2;
    private RadioButton basalOption3;
    private RadioGroup basalGroup;
    private RadioButton bolusOption0;
    private RadioButton bolusOption1;
    private RadioButton bolusOption2;
    private RadioButton bolusOption3;
    private RadioGroup bolusGroup;
	protected LinearLayout meterLayout;
	protected LinearLayout basalLayout;
	protected LinearLayout bolusLayout;
	protected LinearLayout libreLayout;
	protected LinearLayout glucoseLayout;
	protected LinearLayout activityLayout;
	/**
	 * These mode fields hold the stored option indices loaded by loadPreferences;
	 * restoreSelections maps each to a button, and any value outside a switch's cases falls back
	 * to option 0.
	 */
	private int glucoseMode;
	private int libreGlucoseMode;
	private int stepsMode;
    private int activityMode;
	private int basalMode;
	private int bolusMode;
	/**
	 * glucoseScheduleMode, glucoseValMode and dailyTotalMode drive the three toggles; any value
	 * other than 1 shows the toggle off.
	 */
	private int glucoseScheduleMode;
	private int glucoseValMode;
	private int dailyTotalMode;
	protected LinearLayout hintLayout;
	protected TextView hintText;
	private RadioButton bloodPressureOption0;
	private RadioButton bloodPressureOption1;
	private RadioGroup bloodPressureGroup;
	private TextView activityLabel;
	private int bloodPressureMode;
	private LinearLayout controlModeLayout;
	/**
	 * Read from PrefControlModeGlu; in a restricted build, true hides the meter and Libre sections
	 * and shows controlModeLayout instead.
	 */
	private boolean controlModeGlu;
	private int width;
	private int height;
	protected final String scaleMax1 = "300";
	protected final String scaleMax2 = "600";
	protected final String hourScale1 = "24";
	protected final String hourScale2 = "48";
	protected final String libreScaleMax1 = "180";
	protected final String libreScaleMax2 = "300";
	protected final String libreScaleMax3 = "600";
	protected final String hourScale3 = "12";
	protected final String hourScale4 = "24";
	protected final String hourScale5 = "48";
	/**
	 * Mirrors PrefGluLibreData and decides whether the Libre or the meter section is shown, but
	 * only while libreAvailable is true.
	 */
	private boolean libreData;
	/**
	 * Set by updateNfcState. It is true only when an NFC adapter exists and at least one active
	 * Libre record is counted; while it is false, restoreSelections and savePreferences leave the
	 * Libre toggle and key untouched.
	 */
	private boolean libreAvailable = false;
	/**
	 * Chooses both the label set for the five activity options and the preference key (activity or
	 * steps) they read and write; the other key keeps its stored value.
	 */
	private boolean activityDisplayEnabled;

	/**
	 * Every radio group shares this listener, so any single change saves the state of all groups
	 * and toggles, not just the one that changed.
	 */
	RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			savePreferences();
		}
	};

	/**
	 * The toggles share the same full save. Because setChecked fires this listener when the state
	 * changes, any programmatic toggle change made after initViews also triggers a save.
	 */
	CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			savePreferences();
		}
	};

    public DailyScaleSettingsDialog(Context context) {
        super(context, jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes.dialogStyle);
        this.context = context;
    }

	/**
	 * Turns the schedule toggle off and stores 0. Once listeners are attached, unchecking a
	 * checked toggle first runs savePreferences, which also stores 0, so both writes agree.
	 */
	public void disableSchedule(){
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();

			scheduleToggle.setChecked(false);

			editor.putInt("PrefDailyGluScheduleMode", 0);
			editor.commit();
		} catch (Exception e) {
			e.getMessage();

		}
	}

	/**
	 * Turns the schedule toggle on and stores 1. If the toggle was off and listeners are attached,
	 * setChecked first runs savePreferences with its alarm check; the editor here commits
	 * afterwards, so its 1 is the value left in preferences.
	 */
	public void enableSchedule(){
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();

			scheduleToggle.setChecked(true);

			editor.putInt("PrefDailyGluScheduleMode", 1);
			editor.commit();

		} catch (Exception e) {
			e.getMessage();

		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	private void initViews(){

		try{

			prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// Applies the size given through setWidth and setHeight; both fields stay 0 if never
			// set.
			getWindow().setLayout(width, height);
			meterLayout = (LinearLayout) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.meterLayout);
			libreLayout = (LinearLayout)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.libreLayout);
			glucoseLayout = (LinearLayout)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.glucoseLayout);
			activityLayout = (LinearLayout)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.activityLayout);
			basalLayout = (LinearLayout)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.basalLayout);
			bolusLayout = (LinearLayout)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.bolusLayout);
		
			activityLabel = (TextView) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.activityLabel);

			glucoseGroup = (RadioGroup) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.glucoseGroup);
			libreGroup = (RadioGroup) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.libreGroup);
			activityGroup = (RadioGroup) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.activityGroup);
			basalGroup = (RadioGroup) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.basalGroup);
			bolusGroup = (RadioGroup) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.bolusGroup);


			glucoseOption0 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.glucoseOption0);
			glucoseOption1 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.glucoseOption1);
			libreOption0 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.libreOption0);
			libreOption1 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.libreOption1);
			libreOption2 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.libreOption2);
			activityOption0 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.activityOption0);
			activityOption1 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.activityOption1);
			activityOption2 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.activityOption2);
			activityOption3 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.activityOption3);
			activityOption4 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.activityOption4);
			basalOption0 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.basalOption0);
			basalOption1 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.basalOption1);
			basalOption2 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.basalOption2);
			basalOption3 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.basalOption3);
			bolusOption0 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.bolusOption0);
			bolusOption1 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.bolusOption1);
			bolusOption2 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.bolusOption2);
			bolusOption3 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.bolusOption3);

			scheduleToggle = (ToggleButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.scheduleToggle);
			glucoseValToggle = (ToggleButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.glucoseValToggle);
			dailyTotalToggle = (ToggleButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.dailyTotalToggle);
			libreToggle = (ToggleButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.libreToggle);
			hintLayout = (LinearLayout)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.hintLayout);
			hintText = (TextView)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.hintText);
			controlModeLayout = (LinearLayout)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.controlModeLayout);
			bloodPressureOption0 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.bloodPressureOption0);
			bloodPressureOption1 = (RadioButton) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.bloodPressureOption1);
			bloodPressureGroup = (RadioGroup) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.bloodPressureGroup);

			// Basal and bolus sections appear only when the stored CSII display setting is 1.
			// Otherwise INVISIBLE keeps their space in the layout instead of collapsing it as GONE
			// would.
			MetaSetting metaSetting = new MetaSetting();
			metaSetting.loadFromDb();
			if(metaSetting.getCsiiDispKbn() == 1) {
				basalLayout.setVisibility(LinearLayout.VISIBLE);
				bolusLayout.setVisibility(LinearLayout.VISIBLE);

			}else{
				basalLayout.setVisibility(LinearLayout.INVISIBLE);
				bolusLayout.setVisibility(LinearLayout.INVISIBLE);
			}

			// The option labels follow the glucose unit setting: unit 0 gets the first set of
			// texts and any other value gets the second. The stored index is unit-independent, so
			// a saved index of 1 checks the second button under either unit.
			if (AppState.getGlucoseUnitKbn() == 0) {
				glucoseOption0.setText("300");
				glucoseOption1.setText("600");
				libreOption0.setText("180");
				libreOption1.setText("300");
				libreOption2.setText("600");
			} else {
				glucoseOption0.setText("24");
				glucoseOption1.setText("48");
				libreOption0.setText("12");
				libreOption1.setText("24");
				libreOption2.setText("48");
			}

			// 活動量表示フラグ
			activityDisplayEnabled = false;
			// Activity labels are used only when PrefActivityDisp is 1 and PrefActivityDisp2 is 0;
			// any other combination falls back to the step-count labels.
			if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 0) {
				activityDisplayEnabled = true;
			}

			if(activityDisplayEnabled){
				activityLabel.setText(context.getResources().getString(StringIds.activityScaleLabel));
				// 活動量表記
				activityOption0.setText("150");
				activityOption1.setText("300");
				activityOption2.setText("600");
				activityOption3.setText("1200");
				activityOption4.setText("2400");

			}else {
				// 万歩計表記
				activityLabel.setText(context.getResources().getString(StringIds.stepsScaleLabel));
				activityOption0.setText("3000");
				activityOption1.setText("6000");
				activityOption2.setText("9000");
				activityOption3.setText("12000");
				activityOption4.setText("24000");

			}

			// Restoring must finish before the listeners are attached. Otherwise each setChecked
			// during restore would fire savePreferences with a half-restored state; for example,
			// checking glucoseOption1 would save PrefDailyScaleBasalMode as 0 before the stored
			// basal index had been restored.
			loadPreferences();
			
			glucoseGroup.setOnCheckedChangeListener(groupListener);
			libreGroup.setOnCheckedChangeListener(groupListener);
			activityGroup.setOnCheckedChangeListener(groupListener);
			basalGroup.setOnCheckedChangeListener(groupListener);
			bolusGroup.setOnCheckedChangeListener(groupListener);
			bloodPressureGroup.setOnCheckedChangeListener(groupListener);

			scheduleToggle.setOnCheckedChangeListener(toggleListener);
			glucoseValToggle.setOnCheckedChangeListener(toggleListener);
			dailyTotalToggle.setOnCheckedChangeListener(toggleListener);
			libreToggle.setOnCheckedChangeListener(toggleListener);


			// When ActivityChecker reports enabled, the hint row is removed from the layout with
			// GONE, and its text is preset to the control-mode hint.
			if(ActivityChecker.isEnabled() == true){
				hintLayout.setVisibility(LinearLayout.GONE);
				hintText.setText(context.getText(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.controlModeHint));

			}

		}catch(Exception e){
		}

	}

	/**
	 * Decides whether the Libre controls can appear. Without an NFC adapter, the whole Libre
	 * section is removed; with one, the label and toggle show only if countActive finds active
	 * Libre records in the main database. In a restricted build with control mode on, everything
	 * Libre is then forced off, disabled and hidden. This method runs only from loadPreferences,
	 * before the listeners exist, so that setChecked(false) saves nothing.
	 */
	private void updateNfcState(){
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
		LibreSmbgRecord libreSmbgRecord = new LibreSmbgRecord();
		if (nfcAdapter == null) {
			libreLayout.setVisibility(LinearLayout.GONE);
			libreAvailable = false;
		} else {
			if(libreSmbgRecord.countActive(AppState.mainDb) > 0){
				((TextView) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.libreLabel)).setVisibility(TextView.VISIBLE);
				libreToggle.setVisibility(ToggleButton.VISIBLE);
				libreAvailable = true;
			}else {
				((TextView) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.libreLabel)).setVisibility(TextView.INVISIBLE);
				libreToggle.setVisibility(ToggleButton.INVISIBLE);
				libreAvailable = false;

			}
		}

		if(AppState.isRestrictedBuild()){
			if(controlModeGlu){
				libreToggle.setChecked(false);
				libreToggle.setEnabled(false);
				libreLayout.setVisibility(LinearLayout.GONE);
				((TextView) findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.libreLabel)).setVisibility(TextView.INVISIBLE);
				libreToggle.setVisibility(ToggleButton.INVISIBLE);
			}

		}

	}

	/**
	 * Reads every stored value with 0 as the default, except PrefDailyDailyTotalMode, which
	 * defaults to 1 so the daily-total toggle starts on. updateNfcState must run before
	 * restoreSelections, because the restore and updateControlMode both depend on libreAvailable.
	 */
	private void loadPreferences(){
		try {

			prefs = PreferenceManager.getDefaultSharedPreferences(context);

			glucoseMode = prefs.getInt("PrefDailyScaleGlucoseMode", 0);
			libreGlucoseMode = prefs.getInt("PrefDailyScaleLibreGlucoseMode", 0);
			stepsMode = prefs.getInt("PrefDailyScaleStepsMode", 0);
			activityMode = prefs.getInt("PrefDailyScaleActivityMode", 0);
			basalMode = prefs.getInt("PrefDailyScaleBasalMode", 0);
			bolusMode = prefs.getInt("PrefDailyScaleBolusMode", 0);
			glucoseScheduleMode = prefs.getInt("PrefDailyGluScheduleMode", 0);
			glucoseValMode = prefs.getInt("PrefDailyGluValMode", 0);
			dailyTotalMode = prefs.getInt("PrefDailyDailyTotalMode", 1);
			libreData = prefs.getBoolean("PrefGluLibreData", false);
			bloodPressureMode = prefs.getInt("PrefDailyScaleBloodPressureMode", 0);
			// True only when PrefControlModeGlu is stored as true.
			controlModeGlu = prefs.getBoolean("PrefControlModeGlu", false);

			updateNfcState();

			restoreSelections();

		}catch(Exception e){

		}
	}

	/**
	 * Checks the button matching each stored index. A value with no matching case falls to option
	 * 0; for example, a stored basal index of 7 checks basalOption0, and the next save then writes
	 * 0 back.
	 */
	private void restoreSelections(){

		try {
			switch(glucoseMode) {
				case 1: {
					glucoseOption1.setChecked(true);
					break;
				}

				case 0:
				default:{
					glucoseOption0.setChecked(true);
					break;
				}
			}

			switch(libreGlucoseMode) {
				case 1: {
					libreOption1.setChecked(true);
					break;
				}

				case 2: {
					libreOption2.setChecked(true);
					break;
				}

				case 0:
				default:{
					libreOption0.setChecked(true);
					break;
				}
			}

			switch(bloodPressureMode) {
				case 1: {
					bloodPressureOption1.setChecked(true);
					break;
				}

				case 0:
				default:{
					bloodPressureOption0.setChecked(true);
					break;
				}
			}

			// One set of five buttons serves both modes, so the flag decides whether activityMode
			// or stepsMode selects among them.
			if(activityDisplayEnabled) {
				switch(activityMode) {
					case 1: {
						activityOption1.setChecked(true);
						break;
					}

					case 2: {
						activityOption2.setChecked(true);
						break;
					}

					case 3: {
						activityOption3.setChecked(true);
						break;
					}

					case 4: {
						activityOption4.setChecked(true);
						break;
					}

					case 0:
					default:{
						activityOption0.setChecked(true);
						break;
					}
				}
			}else{
				switch(stepsMode) {
					case 1: {
						activityOption1.setChecked(true);
						break;
					}

					case 2: {
                        activityOption2.setChecked(true);
                        break;
                    }

					case 3: {
						activityOption3.setChecked(true);
						break;
					}

					case 4: {
						activityOption4.setChecked(true);
						break;
					}

					case 0:
					default:{
						activityOption0.setChecked(true);
						break;
					}
				}
			}

			switch(basalMode) {
				case 1: {
					basalOption1.setChecked(true);
					break;
				}

				case 2: {
					basalOption2.setChecked(true);
					break;
				}

                case 3: {
                    basalOption3.setChecked(true);
                    break;
                }

				case 0:
				default:{
					basalOption0.setChecked(true);
					break;
				}
			}

			switch(bolusMode) {
				case 1: {
					bolusOption1.setChecked(true);
					break;
				}

				case 2: {
					bolusOption2.setChecked(true);
					break;
				}

                case 3: {
                    bolusOption3.setChecked(true);
                    break;
                }

				case 0:
				default:{
					bolusOption0.setChecked(true);
					break;
				}
			}

			switch(glucoseScheduleMode) {
				case 1: {
					scheduleToggle.setChecked(true);
					break;
				}
				case 0:
				default:{
					scheduleToggle.setChecked(false);
					break;
				}
			}

			switch(glucoseValMode) {
				case 1: {
					glucoseValToggle.setChecked(true);
					break;
				}
				case 0:
				default:{
					glucoseValToggle.setChecked(false);
					break;
				}
			}

			// Only when Libre is available does the stored flag switch between the meter and Libre
			// sections; otherwise their visibility stays as initViews and updateNfcState left it.
			if(libreAvailable){
				if(!libreData) {
					libreToggle.setChecked(false);
					// スマブロ
					meterLayout.setVisibility(LinearLayout.VISIBLE);
					libreLayout.setVisibility(LinearLayout.GONE);

				}else {
					libreToggle.setChecked(true);
					// リブレ
					meterLayout.setVisibility(LinearLayout.GONE);
					libreLayout.setVisibility(LinearLayout.VISIBLE);

				}
			}

			// Runs after the Libre block so that, in control mode, it can override the meter and
			// Libre visibility just set.
			if(AppState.isRestrictedBuild()) {
				updateControlMode(controlModeGlu);
			}

			switch(dailyTotalMode) {
				case 1: {
					dailyTotalToggle.setChecked(true);
					break;
				}
				case 0:
				default:{
					dailyTotalToggle.setChecked(false);
					break;
				}
			}



		}catch(Exception e){

		}
	}

	/**
	 * Shows either the control-mode section or the meter section, with the matching hint text. In
	 * control mode, an available Libre toggle is also forced off and disabled. Outside control
	 * mode, the meter shows unless an available Libre toggle is checked, in which case the meter
	 * is hidden again.
	 */
	private void updateControlMode(boolean controlModeGlu) {
		if(controlModeGlu) {
			controlModeLayout.setVisibility(LinearLayout.VISIBLE);
			meterLayout.setVisibility(LinearLayout.GONE);
			hintText.setText(context.getText(StringIds.controlModeHint));

			if(libreAvailable){
				libreToggle.setChecked(false);
				libreToggle.setEnabled(false);
				libreLayout.setVisibility(LinearLayout.GONE);
			}

		}else{
			controlModeLayout.setVisibility(LinearLayout.GONE);
			meterLayout.setVisibility(LinearLayout.VISIBLE);
			hintText.setText(context.getText(StringIds.defaultHint));

			if(libreAvailable){
				libreToggle.setEnabled(true);
				if(libreToggle.isChecked()){
					meterLayout.setVisibility(LinearLayout.GONE);
				}else {
					meterLayout.setVisibility(LinearLayout.VISIBLE);
				}

			}

		}

	}

	/**
	 * Builds one editor holding every group's current index and commits it at the end, so a single
	 * change rewrites all keys. A group with nothing checked is stored as 0.
	 */
	private void savePreferences(){

		try {

			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();

			if(glucoseOption0.isChecked()){
				editor.putInt("PrefDailyScaleGlucoseMode", 0);
			}else if(glucoseOption1.isChecked()){
				editor.putInt("PrefDailyScaleGlucoseMode", 1);
			}else{
				editor.putInt("PrefDailyScaleGlucoseMode", 0);
			}

			if(libreOption0.isChecked()){
				editor.putInt("PrefDailyScaleLibreGlucoseMode", 0);
			}else if(libreOption1.isChecked()){
				editor.putInt("PrefDailyScaleLibreGlucoseMode", 1);
			}else if(libreOption2.isChecked()){
				editor.putInt("PrefDailyScaleLibreGlucoseMode", 2);
			}else{
				editor.putInt("PrefDailyScaleLibreGlucoseMode", 0);
			}

			if(bloodPressureOption0.isChecked()){
				editor.putInt("PrefDailyScaleBloodPressureMode", 0);
			}else if(bloodPressureOption1.isChecked()){
				editor.putInt("PrefDailyScaleBloodPressureMode", 1);
			}else{
				editor.putInt("PrefDailyScaleBloodPressureMode", 0);
			}

			// Only the key for the current label set is written, so the other mode's last stored
			// value stays intact.
			String prefKey;
			if(activityDisplayEnabled) {
				prefKey = "PrefDailyScaleActivityMode";
			}else{
				prefKey = "PrefDailyScaleStepsMode";
			}

			if(activityOption0.isChecked()){
				editor.putInt(prefKey, 0);
			}else if(activityOption1.isChecked()){
				editor.putInt(prefKey, 1);
			}else if(activityOption2.isChecked()){
				editor.putInt(prefKey, 2);
			}else if(activityOption3.isChecked()){
				editor.putInt(prefKey, 3);
			}else if(activityOption4.isChecked()){
				editor.putInt(prefKey, 4);
			}else{
				editor.putInt(prefKey, 0);
			}

			if(basalOption0.isChecked()){
				editor.putInt("PrefDailyScaleBasalMode", 0);
			}else if(basalOption1.isChecked()){
				editor.putInt("PrefDailyScaleBasalMode", 1);
			}else if(basalOption2.isChecked()){
				editor.putInt("PrefDailyScaleBasalMode", 2);
			}else if(basalOption3.isChecked()){
                editor.putInt("PrefDailyScaleBasalMode", 3);
            }else{
				editor.putInt("PrefDailyScaleBasalMode", 0);
			}

			if(bolusOption0.isChecked()){
				editor.putInt("PrefDailyScaleBolusMode", 0);
			}else if(bolusOption1.isChecked()){
				editor.putInt("PrefDailyScaleBolusMode", 1);
			}else if(bolusOption2.isChecked()){
				editor.putInt("PrefDailyScaleBolusMode", 2);
			}else if(bolusOption3.isChecked()){
                editor.putInt("PrefDailyScaleBolusMode", 3);
            }else{
				editor.putInt("PrefDailyScaleBolusMode", 0);
			}

			if(glucoseValToggle.isChecked()){
				editor.putInt("PrefDailyGluValMode", 1);
			}else {
				editor.putInt("PrefDailyGluValMode", 0);
			}

			// When Libre is not available, the PrefGluLibreData key is not written at all and both
			// layouts are left as they are.
			if(libreAvailable) {
				if (libreToggle.isChecked()) {
					editor.putBoolean("PrefGluLibreData", true);
					// リブレ
					libreLayout.setVisibility(LinearLayout.VISIBLE);
					meterLayout.setVisibility(LinearLayout.GONE);
				} else {
					editor.putBoolean("PrefGluLibreData", false);
					// スマブロ
					libreLayout.setVisibility(LinearLayout.GONE);
					meterLayout.setVisibility(LinearLayout.VISIBLE);
				}
			}

			// Re-applied after the Libre block because that block has just reset meterLayout
			// visibility, which control mode may need to hide again.
			if(AppState.isRestrictedBuild()){
				updateControlMode(controlModeGlu);
			}

			if(dailyTotalToggle.isChecked()){
				editor.putInt("PrefDailyDailyTotalMode", 1);
			}else {
				editor.putInt("PrefDailyDailyTotalMode", 0);
			}

			// 血糖値アラーム
			if(scheduleToggle.isChecked()) {

				// With no activity to check alarms against, the schedule is stored as off and
				// everything gathered so far is committed here, so the final commit below is
				// skipped.
				if(activity == null){
					editor.putInt("PrefDailyGluScheduleMode", 0);
					editor.commit();
					return;
				}

				// A result of 1 or 2 stores the schedule as on. A result of 3 unchecks the toggle,
				// which fires toggleListener and runs a nested savePreferences that stores 0; this
				// editor then commits without the schedule key, so the 0 stays. Any other result
				// writes no schedule value, leaving the previous one in place.
				int ret = AppState.checkScheduleAlarm(activity);
				if(ret == 1 || ret == 2){
					editor.putInt("PrefDailyGluScheduleMode", 1);

				}else if(ret == 3){
					scheduleToggle.setChecked(false);
				}

			}else {
				editor.putInt("PrefDailyGluScheduleMode", 0);
			}

			editor.commit();


		}catch(Exception e){
			e.getMessage();

		}

	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// This runs before initViews, which reads AppState and the database through MetaSetting
		// and LibreSmbgRecord.
		AppInitializer.initialize(context);

        // The title feature has to be requested before setContentView; Android rejects
        // requestFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds.dailyScaleDialog);
        // initViews needs the inflated layout, because otherwise every findViewById there returns
        // null.
        initViews();

    }


}
