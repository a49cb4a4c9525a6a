/*
 * Settings screen for the step counter: it shows today's step total and whether the sensor is off,
 * and lets the user set a daily step goal with a seek bar plus a numeric input value. onCreate
 * binds the views and opens WalkDbManager before calling CreateInit, and onResume calls CreateInit
 * again so the display is reloaded from the database each time the screen returns. The goal field
 * follows the seek bar and is what saveSettings stores; resetSettings puts defaults into the views
 * and then saves through the same path. Save and reset each ask for confirmation first.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import app.sync.ActivityType;
import app.sync.BloodSugarRecord;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class SettingActivity extends BaseActivity4 {
	//region //---------メンバ変数----------------------------------------------
	private WalkDbManager walkDb;
	/**
	 * Goal in steps; set from the stored record, updated by the seek bar listener and read by
	 * saveSettings.
	 */
	private int goal;
	private TextView stepGoalView;
	private EditText goalInput;
	//endregion //---------メンバ変数---------------------------------------------

	//region //---------メソッド---------------------------------------------------
	// 初期化設定
	@Override
	protected void CreateInit(){
		// 共通部分のレイアウト調整
		super.CreateInit();
		//
		TextView todayStepView = (TextView) findViewById(ViewIds.todayStepText);
		TextView lastMeasureView = (TextView) findViewById(ViewIds.lastMeasureText);
		TextView sensorStatusView = (TextView) findViewById(ViewIds.sensorStatusText);
		long stepCountForToday = 0;
		Calendar c = Calendar.getInstance();

		WalkRecord latest = new WalkRecord();
		findViewById(ViewIds.graphButton).setVisibility(TextView.VISIBLE);	// グラフボタン

		sensorStatusView.setVisibility(TextView.GONE);
		// Fills latest with the newest entry; an empty date means there are no entries and today's
		// total stays 0.
		walkDb.getLatestEntry(latest);
		if(latest.getDate().equals("") == false){
			// Builds today's key as yyyyMMdd; Calendar.MONTH is zero-based, so month index 2 plus
			// 1 formats as "03".
			String reading_date = String.valueOf(c.get(Calendar.YEAR))
					+ String.format("%1$02d" ,c.get(Calendar.MONTH)+1) 
					+ String.format("%1$02d" ,c.get(Calendar.DATE));

			stepCountForToday = walkDb.getWalkSum(reading_date);
		}else{
			stepCountForToday = 0;
		}

		//
		int sensorFlag = walkDb.getSensorFlg();
		// Only SENSOR_OFF shows the status text; it was hidden above, so a sensor switched back on
		// hides it again on the next resume.
		if(sensorFlag == ActivityType.SENSOR_OFF) {
			sensorStatusView.setVisibility(TextView.VISIBLE);
		}

		todayStepView.setText(String.valueOf(stepCountForToday));


		//init
		BloodSugarRecord brec = new BloodSugarRecord();
		int rc = walkDb.getSetting(brec);
		// rc 0 means no stored settings, so every field gets a default. If a row exists but start
		// count and start time are both 0, only input value, stride, weight, height and age are
		// replaced, and the stored goal and sensor flag are kept.
		if(rc == 0 || (brec.getStartCount() == 0 && brec.getStartTime() == 0)){
			//init
			if(rc == 0) {
				brec.setSensorFlag(ActivityType.SENSOR_ON);
				brec.setGoalSteps(ActivityType.DEFAULT_GOAL_STEPS);
				brec.setStartCount(0);
				brec.setStartTime(0);
			}
			brec.setInputValue(ActivityType.DEFAULT_INPUT_VALUE);
			brec.setStride(ActivityType.DEFAULT_STRIDE);
			brec.setWeight(ActivityType.DEFAULT_WEIGHT);
			brec.setHeight(ActivityType.DEFAULT_HEIGHT);
			brec.setAge(ActivityType.DEFAULT_AGE);
		}
		
		stepGoalView.setText(String.valueOf(brec.getGoalSteps()));	//目標歩数
		SeekBar seekBar = (SeekBar) findViewById(ViewIds.goalSeekBar);
		seekBar.setProgress(brec.getGoalSteps());
		this.goal = brec.getGoalSteps();
		// On the first call no listener is attached yet when setProgress runs; after that every
		// bar move copies the progress into goal and into the label.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				SettingActivity.this.goal = seekBar.getProgress();
				stepGoalView.setText(String.valueOf(SettingActivity.this.goal));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		goalInput.setText(String.valueOf(brec.getInputValue()));
	}

	/**
	 * Fills the views with a full default record and then calls saveSettings, which reads the goal
	 * field and goalInput back rather than using this record.
	 */
	private void resetSettings() {
		//init
		BloodSugarRecord brec = new BloodSugarRecord();
		brec.setSensorFlag(ActivityType.SENSOR_ON);
		brec.setGoalSteps(ActivityType.DEFAULT_GOAL_STEPS);
		brec.setStartCount(0);
		brec.setStartTime(0);
		brec.setInputValue(ActivityType.DEFAULT_INPUT_VALUE);
		brec.setStride(ActivityType.DEFAULT_STRIDE);
		brec.setWeight(ActivityType.DEFAULT_WEIGHT);
		brec.setHeight(ActivityType.DEFAULT_HEIGHT);
		brec.setAge(ActivityType.DEFAULT_AGE);

		stepGoalView.setText(String.valueOf(brec.getGoalSteps()));	//目標歩数
		SeekBar seekBar = (SeekBar) findViewById(ViewIds.goalSeekBar);
		seekBar.setProgress(brec.getGoalSteps());
		this.goal = brec.getGoalSteps();
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar,
										  int progress, boolean fromUser) {
				SettingActivity.this.goal = seekBar.getProgress();
				stepGoalView.setText(String.valueOf(SettingActivity.this.goal));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});
		goalInput.setText(String.valueOf(brec.getInputValue()));

		saveSettings();
	}

	// 画面タッチでキーボードを非表示
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyboard(v);
		}
	};
	// 画面タップでキーボードを非表示にする
	private void hideKeyboard(View widged) {
		try {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The surrounding catch absorbs any failure here, such as having no focused view.
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);

			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}catch(Exception e){}
	}

	//  データ保存
	private void saveSettings() {
		// This record gets only the goal, the input value and default stride, weight, height and
		// age; sensor flag, start count and start time are not set here.
		BloodSugarRecord brec = new BloodSugarRecord();

		brec.setGoalSteps(this.goal);	// 目標歩数

		String smy = "";
		boolean f_err = false;
		String body = goalInput.getText().toString();
		body = body.trim();	//前後の空白を削除

		// Empty text, a negative number, or text that is not an int (e.g. "12a", or a value beyond
		// int range) sets f_err. Only a non-negative int is stored, and it is written back in
		// normalized form, e.g. " 007 " becomes "7".
		if(body.length() == 0) {
			smy = getString(StringIds.inputEmptyError);
			f_err = true;
		} else {
			try {
				if(Integer.valueOf(body) < 0) {
					smy = getString(StringIds.inputInvalidError);
					f_err = true;
				} else {
					goalInput.setText(String.valueOf(Integer.valueOf(body)));
					brec.setInputValue(Integer.valueOf(body));
				}
			} catch(Exception e) {
				f_err = true;
				smy = getString(StringIds.inputInvalidError);
				// Clears the invalid text so the user types it again.
				goalInput.setText("");
			}
		}

		brec.setStride(ActivityType.DEFAULT_STRIDE);
		brec.setWeight(ActivityType.DEFAULT_WEIGHT);
		brec.setHeight(ActivityType.DEFAULT_HEIGHT);
		brec.setAge(ActivityType.DEFAULT_AGE);

		AlertDialog.Builder builder;
		// On error nothing is written to the database; only the error dialog is shown.
		if(f_err == true) {
			builder = new AlertDialog.Builder(this).setTitle(StringIds.inputErrorTitle).setMessage(smy);
		} else {
			BloodSugarRecord brec1 = new BloodSugarRecord();
			// A positive result from getSetting means a row exists, so it is updated; otherwise a
			// new row is inserted.
			int rc = walkDb.getSetting(brec1);
			if(rc > 0) {
				walkDb.updateSetting(brec);
			} else {
				walkDb.insertSetting(brec);
			}

			builder = new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.saveDoneTitle)).setMessage(getResources().getString(StringIds.saveDoneMessage));
		}
		// With a null listener, OK only closes the dialog.
		builder.setPositiveButton(StringIds.ok, null).show();
	}
	//endregion //---------メソッド---------------------------------------------------
	//
	//			ボタンイベント
	//
	//region //---------ボタンイベント---------------------------------------------------
	// 設定リセット
	public void btnReset_OnClick(View v) {
		new AlertDialog.Builder(this).
				setTitle(getResources().getString(StringIds.confirmTitle)).
				setMessage(getResources().getString(StringIds.resetConfirmMessage)).
				setPositiveButton(getResources().getString(StringIds.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								resetSettings();
							}
						}).
				setNegativeButton(getResources().getString(StringIds.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 処理なし
							}
						}).show();
	}

	//  戻るボタン
	public void BtnBack_Click(View v) {
		finish();
	}

	//  保存ボタン
	public void btnSave_OnClick(View v) {
		new AlertDialog.Builder(this).
				setTitle(getResources().getString(StringIds.confirmTitle)).
				setMessage(getResources().getString(StringIds.saveConfirmMessage)).
				setPositiveButton(getResources().getString(StringIds.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveSettings();
							}
						}).
				setNegativeButton(getResources().getString(StringIds.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 処理なし
							}
						}).show();
	}

	/**
	 * Kills the process of any running service whose class name contains either of the two widget
	 * class names; any failure is ignored.
	 */
	public void btnKill_Click(View v) {
		try {
			ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for as many running services as the platform will report.
			List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
			for(ActivityManager.RunningServiceInfo runningService : runningServices){

				if(runningService.service.getClassName().indexOf("MainWidget")>=0){
					runningService.service.getClassName();
					runningService.service.getClassName();
				}

				if(runningService.service.getClassName().indexOf("jp.co.zendenor.android.diabeteswalkmeter.MainWidget")>=0 ||
						runningService.service.getClassName().indexOf("jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.MainWidget")>=0  ) {
					android.os.Process.killProcess(runningService.pid);
				}
			}
		}catch(Exception e) {}
	}
	//endregion //---------ボタンイベント--------------------------------------------------
	
	//
	//            Activity
	//
	//region //---------override----------------------------------------------------------------		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens, even though goalInput is editable.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//
		setContentView(LayoutIds.walkSetting);

		//
		LinearLayout bgView = (LinearLayout) findViewById(ViewIds.settingBackground);
		bgView.setOnClickListener(saveClickListener);

		stepGoalView = (TextView) findViewById(ViewIds.goalStepText);	//目標表示
		goalInput = (EditText) findViewById(ViewIds.goalInputEdit);

		// Must be set before CreateInit, which reads from it.
		walkDb = new WalkDbManager(this);
		CreateInit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Screen code 15 is stored in shared state before BottomNavBarUpdate reads it.
		AppState.currentScreenCode = 15;
		BottomNavBarUpdate(this);

        // Reloads on every resume, so the first launch runs CreateInit twice: once from onCreate
        // and once here.
        CreateInit();
	}
	//endregion //---------override---------------------------------------------------------------
}
