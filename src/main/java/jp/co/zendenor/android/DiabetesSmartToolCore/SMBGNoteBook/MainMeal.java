/*
 * Runs the meal menu screen of the SMBG notebook. onCreate picks a layout and display mode, and
 * onResume calls CreateInit to look up the buttons and switch sections on or off from preferences.
 * Button_Click routes taps to other activities by class name, while the mode buttons store
 * AppState.dispMode, and applyDispMode either shows the menu body or starts the graph or list
 * screen. Recording a meal time runs as a chain: time dialog, then MealTypeSelect for a result,
 * then onActivityResult builds and inserts a MealRecord, then a completion dialog, then an
 * interval dialog that sets the reminder alarm time. The selected hour, minute, meal type and
 * interval label carry data between these steps, and the static prefs must be set in onCreate
 * before applyDispMode or CreateInit read it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import FeatureGateOne.ConnectivityChecker;
import app.db.MealRecord;
import app.db.MetaSetting;
import app.db.TwoDaysEntry;
import app.integrity.PackageChecker;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AlarmScheduler;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TimePickerDialog2;

public class MainMeal extends SmbgMenuActivity
{
	// データ・メンバ
	private static SharedPreferences prefs = null;
	private LinearLayout inputMealLayout = null;    /* 食事記入ボタンのレイアウト */
	private LinearLayout timeEntryLayout = null;
	private LinearLayout carboInputLayout = null;   // 炭水化物入力ボタンのレイアウト
	private LinearLayout carboListLayout = null;
	private LinearLayout carboListDlLayout = null;
	private LinearLayout menuTopLayout = null;
	private LinearLayout oishiKenkoLayout = null;
	private LinearLayout oishiKenkoInfoLayout = null;
	private LinearLayout doukiLayout = null;
	private LinearLayout graphLayout = null;
	private LinearLayout mealDispLayout = null;
	private LinearLayout dailyLogLayout = null;
	private LinearLayout displayModeLayout = null;
	private LinearLayout reminderLayout = null;
	private LinearLayout dailyStatusLayout = null;
	private LinearLayout sectionFooterLayout = null;
	private BounceScrollView scrollContainer = null;
	/**
	 * Assigned only on the GINGERBREAD-and-later layout path in onCreate; on older devices it
	 * stays null.
	 */
	private LinearLayout selectedLayout = null;
	/**
	 * Once startTimeListener has accepted a time it sets this, and later calls to that listener
	 * then return at once without starting the meal type screen again.
	 */
	private boolean timeDialogBusy = false;
	/**
	 * Meal time picked in the time dialog; createMealRecord stores it, and applyIntervalChoice
	 * adds the chosen interval to it.
	 */
	private int selectedHour = 0;
	private int selectedMinute = 0;
	/**
	 * Meal type taken from the MealTypeSelect result code; type 7 skips the interval dialog after
	 * the completion message.
	 */
	private int selectedMealType = 0;
	/**
	 * Request code that onActivityResult matches to recognise the MealTypeSelect result.
	 */
	private final int mealTypeRequestCode = 17;
	private int previousDispMode = -1;
	/**
	 * Set from the QUICK_MODE extra in onCreate; onResume opens the time dialog once and then
	 * clears it.
	 */
	private boolean autoStartTimeDialog = false;
	private AlertDialog.Builder dialogBuilder = null;
	private MetaSetting metaSetting = null;
	private MealRecord mealRecord = null;
	private TwoDaysEntry mealRecordList = null;
	private String selectedListLabel = "";
	/**
	 * Text of the interval item last chosen; applyIntervalChoice turns it into minutes by
	 * comparing it with the localized labels.
	 */
	private String intervalLabel = "";
	/**
	 * Reset to false on every onResume; when true, the interval dialog and the display mode row
	 * appear whatever the reminder setting is.
	 */
	private boolean forceDisplay = false;
	/**
	 * Loaded from the OishiKenkoKiyakuFlg preference at the end of onResume; Button_Click uses it
	 * to choose between the search screen and KiyakuActivity.
	 */
	private boolean libreCancelled = false;
	/**
	 * Paired with simpleRaw by index: CreateInit adds one view to each list per step, and the
	 * switching loop indexes both lists with normalImpl.size().
	 */
	private ArrayList<LinearLayout> normalImpl = new ArrayList();
	private ArrayList<LinearLayout> simpleRaw = new ArrayList();

	// データ・メソッド

	// 選択されたボタンに応じ、画面表示モードを設定するメソッド
	private void applyDispMode(int modeId)
	{
		ImageButton btnA = (ImageButton)findViewById(ViewIds.firstModeButton);	// メニュー表示ボタン
		ImageButton btnB = (ImageButton)findViewById(ViewIds.secondModeButton);	// グラフ表示ボタン
		ImageButton btnC = (ImageButton)findViewById(ViewIds.thirdModeButton);	// 一覧表示ボタン

		// 3ボタンを有効化する
		btnA.setEnabled(true);
		btnB.setEnabled(true);
		btnC.setEnabled(true);

		// 選択されたボタンを無効化する
		switch (modeId)	/* 表示モード */
		{
		// Values other than 21, 22 and 23 leave all three mode buttons enabled.
		case 21:   /* メニュー表示 */
			btnA.setEnabled(false);
			break ;
		case 22: /* グラフ表示 */
			btnB.setEnabled(false);
			break ;
		case 23:  /* 一覧表示 */
			btnC.setEnabled(false);
			break ;
		}

		// 表示モードに応じた画面表示を行う
		if (modeId == 21)
		{
			((LinearLayout)findViewById(ViewIds.MenuBody_Layout)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(ViewIds.GraphBody_Layout)).setVisibility(View.GONE);
			((LinearLayout)findViewById(ViewIds.ListBody_Layout)).setVisibility(View.GONE);
		}
		else if (modeId == 22)
		{
			// グラフ表示(ランドスケープ)を呼び出すインテント生成
			Intent i = new Intent(Intent.ACTION_MAIN);
			// The loaded setting goes to createIntent, which reads its CSII display value to
			// choose the graph activity.
			MetaSetting ms = new MetaSetting() ;
			ms.loadFromDb() ;

			/* CSII利用時の遷移先を判定 */
			if ((AppState.isCsiiUser()) && (prefs.getBoolean("PrefControlModeGlu", false) == false || prefs.getBoolean("PrefControlModeInsulin", false) == false))
			{
				// Chosen for a CSII user when either control-mode preference is off; both default
				// to false, so a missing key also leads here.
				i.setClassName(AppConstants.packageName ,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land") ;
			}
			else
			{
				i = createIntent(ms) ;
			}

			// Set after the target is chosen because createIntent returns a new Intent that would
			// not carry the flag otherwise.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// インテントの起動
			startActivity(i);

			// After the graph is launched, the stored mode falls back to menu, so the next
			// applyDispMode from AppState.dispMode shows the menu instead of launching the
			// graph again.
			AppState.dispMode = 21 ;
		}
		else
		{
			// 一覧表示を呼び出すインテント生成
			Intent i = new Intent(Intent.ACTION_MAIN);
			// Reached for mode 23 and for every value other than 21 and 22.
			i.setClassName(AppConstants.packageName ,
					"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealDisp3");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			//インテントの起動
			startActivity(i);
		}

		//　スクロール位置をトップに戻す
		((BounceScrollView)findViewById(ViewIds.ScrollBody)).fullScroll(View.FOCUS_UP) ;

		// Over-scroll mode is only available from SDK level 9, so the call is guarded by it.
		if(AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
			scrollContainer.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		return;
	}

	// 画面表示モード切替ボタンの表示・非表示を設定するメソッド
	private void updateDisplayModeViews()
	{
		// metaSetting has to be loaded first, as onResume does; any exception thrown here,
		// including from a null metaSetting, hides the row.
		try
		{
			// 表示モード切替ボタンの表示・非表示を設定
			if(metaSetting.getReminderDispKbn() == 1 || forceDisplay == true)
			{
				displayModeLayout.setVisibility(View.VISIBLE) ;

				// displayModeLayout and DisplayMode_Layout are the same view, so when either check
				// returns true, PrefWeCheckDisplayMode (default true) decides its final
				// visibility; when both checks are false it stays visible.
				if(ConnectivityChecker.isConnected() || PackageChecker.isTrustedBuild())
				{
					if (prefs.getBoolean("PrefWeCheckDisplayMode", true))
						findViewById(ViewIds.DisplayMode_Layout).setVisibility(View.GONE) ;
					else
						findViewById(ViewIds.DisplayMode_Layout).setVisibility(View.VISIBLE) ;
				}
			}
			else
			{
				displayModeLayout.setVisibility(View.GONE) ;
			}
		}
		catch(Exception ex)
		{
			displayModeLayout.setVisibility(View.GONE) ;
		}
	}

	/**
	 * 食事時間帯を設定して記録を登録し、完了メッセージを表示します。
	 */
	private void showCompletionDialog()
	{
		// Finds the measurement kind by comparing the meal type name with five localized timing
		// strings; an empty name leaves the kind unset, and a name that matches none of the five
		// gets timingSixth.
		if (!MealRecord.getMealTypeName(mealRecord.getMealType()).equals(""))
		{
			int code;
			if (MealRecord.getMealTypeName(mealRecord.getMealType()).equals(getResources().getString(StringIds.timingFirst)))
				code = ImageSettings.timingFirst;
			else if (MealRecord.getMealTypeName(mealRecord.getMealType()).equals(getResources().getString(StringIds.timingSecond)))
				code = ImageSettings.timingSecond;
			else if (MealRecord.getMealTypeName(mealRecord.getMealType()).equals(getResources().getString(StringIds.timingThird)))
				code = ImageSettings.timingThird;
			else if (MealRecord.getMealTypeName(mealRecord.getMealType()).equals(getResources().getString(StringIds.timingFourth)))
				code = ImageSettings.timingFourth;
			else if (MealRecord.getMealTypeName(mealRecord.getMealType()).equals(getResources().getString(StringIds.timingFifth)))
				code = ImageSettings.timingFifth;
			else
				code = ImageSettings.timingSixth;
			mealRecord.setMeasKind(code);
		}

		// The insert runs before the dialog is built, so the record is stored whatever the user
		// does with the dialog.
		mealRecord.insertRecord(AppState.mainDb);

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(StringIds.record_complete_title));
		dialogBuilder.setMessage(getResources().getString(StringIds.record_complete_message));
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 食事種別が7以外の場合は測定間隔選択ダイアログを表示する
				if (selectedMealType != 7)
					showIntervalDialog();
			}
		});
		dialogBuilder.show();

		// Raised after each inserted meal record.
		BaseActivity.setDoukiFlg(true);
	}

	/**
	 * 時間確認ダイアログを表示します。
	 */
	private void showTimeDialogSafely() {
		try {
			// Any exception from building or showing the time dialog is shown in an error dialog
			// using its message.
			showCurrentTimeDialog();
		} catch (Exception err) {
			new AlertDialog.Builder(this).setTitle(StringIds.error_title).setMessage(err.getMessage()).setPositiveButton(StringIds.button_ok, null).show();
		}
	}

	/**
	 * 食事種別選択画面へ遷移します。
	 */
	private void startMealTypeSelect() {
		Intent i = new Intent(this, MealTypeSelect.class);
		// The chosen type comes back as the result code, which onActivityResult reads.
		startActivityForResult(i, mealTypeRequestCode);
	}

	/**
	 * 食事代表値を生成･設定します。
	 */
	private void createMealRecord() {
		// Takes the date from the device clock at the moment of the call, and the time from
		// selectedHour and selectedMinute.
		Calendar calendar = Calendar.getInstance();
		mealRecord = new MealRecord();

		mealRecord.setYear(calendar.get(Calendar.YEAR));
		// Calendar.MONTH counts from zero, so March gives 2 + 1 = 3.
		mealRecord.setMonth(calendar.get(Calendar.MONTH) + 1);
		mealRecord.setDay(calendar.get(Calendar.DAY_OF_MONTH));

		mealRecord.setMeasHour(selectedHour);
		mealRecord.setMeasMinute(selectedMinute);
		mealRecord.setLabel("");
		mealRecord.setCarbo(-1.0);
		mealRecord.setCalorie(-1);
		mealRecord.setPicData(null);
		mealRecord.setComment("");
		mealRecord.setDeviceId(0);
		mealRecord.setMealType(selectedMealType);
		mealRecord.setFavoriteFlag(0);
		mealRecord.setRecipeId("");
		mealRecord.setLevel(0);
		mealRecord.setClearFlg(0);
		mealRecord.setStatus(0);
		// The two timestamps come from separate calls to the same helper.
		mealRecord.setSyncEntDatetime(AppState.currentTimestamp());
		mealRecord.setSyncKeyDatetime(AppState.currentTimestamp());
	}

	/**
	 * 時間の設定完了メッセージを表示します。
	 */
	private void showTimeAlert(int hour, int minute) {

		// The hour is not padded but the minute is, so 9 and 5 give "9:05" between the prefix and
		// the suffix.
		final String message = getResources().getString( StringIds.time_alert_prefix) + String.valueOf(hour) + ":" + String.format( "%02d", minute) + getResources().getString( StringIds.time_alert_suffix );

		final AlertDialog dialog = new AlertDialog.Builder(MainMeal.this).setTitle( StringIds.time_alert_title ).setMessage(message).setPositiveButton( StringIds.button_ok, null).show();

		//アラームの再設定
		AlarmScheduler ama = new AlarmScheduler();
		// Reminder alarms are refreshed after each time change so that the alarm time just stored
		// in AppState takes effect.
		ama.refreshMealReminder( this );
	}

	/**
	 * 測定間隔選択結果から、間隔計算後の時間を設定して通知します。
	 */
	private void applyIntervalChoice()
	{
		// 測定間隔ラジオボタンの選択に応じた分数を取得する
		int interval = 0;
		// A label that matches none of these leaves interval at 0, so the alarm falls at the meal
		// time itself; the fifth label gives -1, which means the user enters the time by hand.
		if (intervalLabel.equals(getResources().getString(StringIds.IntervalLabel0)))
			interval = 30;
		else if (intervalLabel.equals(getResources().getString(StringIds.IntervalLabel1)))
			interval = 60;
		else if (intervalLabel.equals(getResources().getString(StringIds.IntervalLabel2)))
			interval = 90;
		else if (intervalLabel.equals(getResources().getString(StringIds.IntervalLabel3)))
			interval = 120;
		else if (intervalLabel.equals(getResources().getString(StringIds.IntervalLabel4)))
			interval = -1;

		if(interval != -1)
		{
			// 任意の間隔（分）を加算する
			Calendar c = Calendar.getInstance();
			// Calendar.add carries across midnight, so 23:40 plus 30 minutes gives 0:10; only the
			// hour and minute are kept.
			c.set(Calendar.HOUR_OF_DAY, selectedHour);
			c.set(Calendar.MINUTE, selectedMinute);
			c.add(Calendar.MINUTE,interval);

			AppState.selectedHour = c.get(Calendar.HOUR_OF_DAY);
			AppState.selectedMinute = c.get(Calendar.MINUTE);
			AppState.setAlarmTime(AppState.selectedHour, AppState.selectedMinute);

			// 設定完了メッセージを表示する
			showTimeAlert(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		}
		else
		{
			// 時間入力ダイアログを表示する
			Calendar c =Calendar.getInstance();
			// The manual picker starts at the current time, not at the meal time.
			showTimeInputDialog(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		}
	}

	/**
	 * Each matching view sets the target class on one shared intent; the time-entry and menu-top
	 * branches return early, and all other branches end at a single start with
	 * FLAG_ACTIVITY_NEW_TASK; any exception while building or starting the intent is caught and
	 * ignored.
	 */
	public void Button_Click(View view){

		try{

		//インテントのクラスを決定する
		Intent i = new Intent(Intent.ACTION_MAIN);

		//食事記入の場合
		if(view == inputMealLayout) {
			AppState.takePicMealData = null;
			Log.i("MainMeal","call MealInput!!");

			i.setClassName(AppConstants.packageName ,
			"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput");

			// 12 is the same value onResume puts in AppState.currentScreenCode for this screen.
			i.putExtra("MENU_DISP_MODE", 12);
		}

		if(view == timeEntryLayout) {
			showTimeDialogSafely();
			return;
		}

		if (view == carboInputLayout) {
			i.setClassName(AppConstants.packageName ,
					"jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount.CarboInputActivity2");
		}

		if (view == carboListLayout)
		{
			i.setClassName(AppConstants.packageName ,
				"jp.co.zendenor.android.DiabetesSmartToolCore.CarboList.MainActivity") ;
		}

		if (view == carboListDlLayout)
		{
			i.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL.MainActivity");
		}

		//メニュートップの場合
		if(view == menuTopLayout) {
			AppState.fromMenuTop = false;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount.MenuTopActivity");
			// Request code 1 differs from mealTypeRequestCode, so this result goes to the
			// superclass in onActivityResult.
			startActivityForResult(intent,1);
			return ;
		}

		//おいしく健康の場合
		if(view == oishiKenkoLayout) {
			AppState.fromOishiKenko = false;

			// True starts the search screen directly; false starts KiyakuActivity.
			if (libreCancelled) {
				i.setClassName(AppConstants.packageName ,
						"jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko.SearchActivity");
			}
			else {
				i.setClassName(AppConstants.packageName ,
				"jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko.KiyakuActivity");
			}
		}

		//グラフの場合
		if(view == graphLayout) {

			/* 設定の取得 */
			MetaSetting ms = new MetaSetting() ;
			// Same graph routing as mode 22 in applyDispMode.
			ms.loadFromDb() ;

			/* CSII利用時の遷移先を判定 */
			if ((AppState.isCsiiUser()) && (prefs.getBoolean("PrefControlModeGlu", false) == false || prefs.getBoolean("PrefControlModeInsulin", false) == false))
			{
				i.setClassName(AppConstants.packageName ,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land") ;
			}
			else
			{
				i = createIntent(ms) ;
			}
		}

		//食事一覧の場合
		if(view == mealDispLayout) {
			i.setClassName(AppConstants.packageName ,
			"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealDisp3");
		}

		//日誌一覧の場合
		if(view == dailyLogLayout) {
			i.setClassName(AppConstants.packageName ,
			"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DailyLog");
		}

		//リマインダーの場合
		if(view == reminderLayout){ 
			i.setClassName(AppConstants.packageName ,
			"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ReminderDisp");
		}
		
		// Set here, after all branches, because the graph branch may have replaced i with a new
		// intent.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		}
		catch(Exception ex) {

		}

		return ;

	}

	@Override
	protected void CreateInit() { 
		// Called from onResume on every resume, so it depends on prefs and scrollContainer already
		// set in onCreate.
		super.CreateInit(); 

		inputMealLayout = (LinearLayout)findViewById(ViewIds.MealInput_Button);

		// Each normal-view entry is added together with its simple counterpart so that the indexes
		// stay aligned.
		normalImpl.add((LinearLayout)findViewById(ViewIds.MealInputTitle));
		simpleRaw.add((LinearLayout)findViewById(ViewIds.MealInputTitle_Simple));
		timeEntryLayout = (LinearLayout)findViewById(ViewIds.TimeEntry_Button);
		// The time entry button is hidden; the time dialog is still reached through QUICK_MODE in
		// onResume.
		timeEntryLayout.setVisibility(View.GONE);

		normalImpl.add((LinearLayout)findViewById(ViewIds.MealEntry_Button));
		simpleRaw.add((LinearLayout)findViewById(ViewIds.MealEntry_Button_Simple));

		menuTopLayout = (LinearLayout)findViewById(ViewIds.Menu_Button);

		doukiLayout = (LinearLayout)findViewById(ViewIds.Douki_Button);

		if(!AppState.isSmbgAutoSyncEnabled(this) && AppState.isRestrictedBuild())
		{
			AppState.isStagingBuild();
		}

		/* 表示しなくする */
		doukiLayout.setVisibility(View.GONE);

		normalImpl.add((LinearLayout)findViewById(ViewIds.Vital_Button));
		simpleRaw.add((LinearLayout)findViewById(ViewIds.Vital_Button_Simple));
		oishiKenkoLayout = (LinearLayout)findViewById(ViewIds.OishiKenko_Button);
		oishiKenkoInfoLayout = (LinearLayout)findViewById(ViewIds.OishiKenkoInfo_Layout);

		normalImpl.add((LinearLayout)findViewById(ViewIds.SCG_Button));
		simpleRaw.add((LinearLayout)findViewById(ViewIds.SCG_Button_Simple));
		carboInputLayout = (LinearLayout)findViewById(ViewIds.CarboInput_Button);
		carboListLayout = (LinearLayout)findViewById(ViewIds.CarboList_Button);

		normalImpl.add((LinearLayout)findViewById(ViewIds.Management_Title_Layout));
		simpleRaw.add((LinearLayout)findViewById(ViewIds.Management_Title_Onetouch));
		dailyStatusLayout = (LinearLayout)findViewById(ViewIds.DailyStatus_Button);
		carboListDlLayout = (LinearLayout)findViewById(ViewIds.CarboListDL_Button);
		sectionFooterLayout = (LinearLayout)findViewById(ViewIds.SectionFooter);

		normalImpl.add((LinearLayout)findViewById(ViewIds.ReminderDispTitle));
		simpleRaw.add((LinearLayout)findViewById(ViewIds.ReminderDispTitle_Onetouch));
		graphLayout = (LinearLayout)findViewById(ViewIds.Graph_Button);
		mealDispLayout = (LinearLayout)findViewById(ViewIds.MealDisp_Button);
		dailyLogLayout = (LinearLayout)findViewById(ViewIds.DailyLog_Button);
		displayModeLayout = (LinearLayout)findViewById(ViewIds.DisplayMode_Layout);
		reminderLayout = (LinearLayout)findViewById(ViewIds.Reminder_Button);

		normalImpl.add((LinearLayout)findViewById(ViewIds.ChartControl));
		simpleRaw.add((LinearLayout)findViewById(ViewIds.ChartControl_Simple));

		TextView tw1 = (TextView)findViewById(ViewIds.HtmlText_First);
		// The string resources are rendered as HTML markup.
		tw1.setText(Html.fromHtml( getString(StringIds.html_text_first)));

		TextView tw2 = (TextView)findViewById(ViewIds.HtmlText_Second);
		tw2.setText(Html.fromHtml( getString(StringIds.html_text_second)));

		TextView tw3 = (TextView)findViewById(ViewIds.HtmlText_Third);
		tw3.setText(Html.fromHtml( getString(StringIds.html_text_third)));

		TextView tw4 = (TextView)findViewById(ViewIds.HtmlText_Fourth);
		tw4.setText(Html.fromHtml( getString(StringIds.html_text_fourth)));

		// 通常表示・簡易表示の切り替え
		if(!AppState.isCsiiUser())
		{
			// For users who are not CSII users, the simple variants appear only when
			// isStagingBuild holds and PrefDisplayMode (default true) is false; for CSII users
			// both sets keep their layout visibility.
			if(AppState.isStagingBuild() && prefs.getBoolean("PrefDisplayMode", true) == false)
			{
				for(int i = 0; i < normalImpl.size(); i++)
				{
					normalImpl.get(i).setVisibility(View.GONE);
					simpleRaw.get(i).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				for(int i = 0; i < normalImpl.size(); i++)
				{
					normalImpl.get(i).setVisibility(View.VISIBLE);
					simpleRaw.get(i).setVisibility(View.GONE);
				}
			}
		}

		/**
		 *  条件に応じておいしく健康のボタン群を非表示にする 
		 */
		if(ConnectivityChecker.isConnected() || PackageChecker.isTrustedBuild() || !prefs.getBoolean("PrefOishiKenkoShowCheck", false))
		{
			// Hidden when either check returns true, or when PrefOishiKenkoShowCheck is false,
			// which is its default, so the buttons show only once that preference is set to true.
			oishiKenkoLayout.setVisibility(View.GONE);
			oishiKenkoInfoLayout.setVisibility(View.GONE);
		}

		dailyStatusLayout.setVisibility(View.GONE);
		sectionFooterLayout.setVisibility(View.GONE);

		// The display mode row, the four reminder rows and the scroll container's setLuckyMode
		// follow PrefWeCheckDisplayMode together; when both checks are false none of them is
		// touched here.
		if(ConnectivityChecker.isConnected() || PackageChecker.isTrustedBuild())
	    {
		    if (prefs.getBoolean("PrefWeCheckDisplayMode", true))
		    {
		    	findViewById(ViewIds.DisplayMode_Layout).setVisibility(View.GONE) ;
			    findViewById(ViewIds.reminder_title_layout).setVisibility(View.GONE) ;
				findViewById(ViewIds.reminder_imei_Layout).setVisibility(View.GONE) ;
				findViewById(ViewIds.reminder_date_layout).setVisibility(View.GONE) ;
				findViewById(ViewIds.reminder_clear_layout).setVisibility(View.GONE);
				scrollContainer.setLuckyMode(false);
		    }
		    else
		    {
		    	findViewById(ViewIds.DisplayMode_Layout).setVisibility(View.VISIBLE) ;
				findViewById(ViewIds.reminder_title_layout).setVisibility(View.VISIBLE) ;
				findViewById(ViewIds.reminder_imei_Layout).setVisibility(View.VISIBLE) ;
				findViewById(ViewIds.reminder_date_layout).setVisibility(View.VISIBLE) ;
				findViewById(ViewIds.reminder_clear_layout).setVisibility(View.VISIBLE);
				scrollContainer.setLuckyMode(true);
		    }
	    }
	} 



	@Override
	public void Smbg_Menu_Click(View view){

		// A view that is none of the three buttons leaves dispMode unchanged, and the stored mode
		// is applied again.
		if (view == findViewById(ViewIds.firstModeButton)) {
			AppState.dispMode = 21 ;
		}
		if (view == findViewById(ViewIds.secondModeButton)) {
			AppState.dispMode = 22 ;
		}
		if (view == findViewById(ViewIds.thirdModeButton)) {
			AppState.dispMode = 23 ;
		}

		applyDispMode(AppState.dispMode) ;

		return ;
	}

	/**
	 * 測定間隔選択ダイアログを表示します。
	 */
	public void showIntervalDialog() {
		try {
			// 測定間隔ダイアログを表示(リマインダーがOFFの場合は表示しない)
			if (metaSetting.getReminderDispKbn() == 1 || forceDisplay == true) {
				final String[] items = {getResources().getString( StringIds.IntervalLabel0 ),
						getResources().getString( StringIds.IntervalLabel1 ),
						getResources().getString( StringIds.IntervalLabel2 ),
						getResources().getString( StringIds.IntervalLabel3 ),
						getResources().getString( StringIds.IntervalLabel4 )};

				// Preset to the first item to match checked index 0, so pressing OK without
				// touching the list gives 30 minutes.
				intervalLabel = getString(StringIds.IntervalLabel0);
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(StringIds.interval_dialog_title)
				.setSingleChoiceItems( items, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						intervalLabel = items[which];
					}
				})
				.setPositiveButton( StringIds.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						applyIntervalChoice();
					}
				})
				.setNegativeButton(StringIds.button_cancel, new DialogInterface.OnClickListener() {
					// Cancel leaves the alarm time unchanged; the meal record was already inserted
					// before this dialog appeared.
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.show();
			}

		} catch (Exception e) {

		}
	}

	/**
	 * 時間入力ダイアログを表示します。
	 */
	public void showTimeInputDialog(int hour, int minute) {
		TimePickerDialog2 dialog = new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback() {

			@Override
			public void onTimeSet(DialogInterface dialog, int which,
					int hour, int minute) {
				// Writes to AppState rather than to selectedHour, so the alarm time stays separate
				// from the meal time.
				AppState.selectedHour = hour;
				AppState.selectedMinute = minute;
				AppState.setAlarmTime(AppState.selectedHour, AppState.selectedMinute);

				showTimeAlert(hour, minute);
			}

			@Override
			public void onCancel() {

			}
		}, hour, minute, "");
		dialog.show();
	}

	/**
	 * 現在時間を初期値とする時間入力ダイアログを表示します。
	 */
	public void showCurrentTimeDialog() {

		// 現在時間を取得する
		Calendar calendar = Calendar.getInstance();
		// Seeds the picker with the current time; onTimeSet then replaces it with the user's
		// choice before the meal type screen opens.
		selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
		selectedMinute = calendar.get(Calendar.MINUTE);

		TimePickerDialog2 dialog = new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback() {

			@Override
			public void onTimeSet(DialogInterface dialog, int which,
					int hour, int minute) {
				selectedHour = hour;
				selectedMinute = minute;

				startMealTypeSelect();
			}

			@Override
			public void onCancel() {

			}
		}, selectedHour, selectedMinute, getResources().getString(StringIds.meal_input_time_alert));
		dialog.setTitle(StringIds.meal_input_time_title);
		dialog.show();
	}

	/**
	 * Follows the same path as showCurrentTimeDialog's callback, with timeDialogBusy allowing only
	 * one pass.
	 */
	TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hour, int minute)
		{
			if(timeDialogBusy)
				return ;

			timeDialogBusy = true;
			selectedHour = hour;
			selectedMinute = minute;

			startMealTypeSelect();
		}
	};

	/**
	 * Does the same as the callback in showTimeInputDialog: stores the alarm time in AppState and
	 * confirms it.
	 */
	TimePickerDialog.OnTimeSetListener defaultTimeListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hour, int minute)
		{
			AppState.selectedHour = hour;
			AppState.selectedMinute = minute;

			AppState.setAlarmTime(AppState.selectedHour, AppState.selectedMinute);
			showTimeAlert(hour, minute);
		}
	};

	@Override
	public Intent createIntent(MetaSetting ms)
	{
		/* グラフ画面を呼び出すインテントを生成する */
		Intent result = new Intent(Intent.ACTION_MAIN);

		// A CSII display value of 1 selects the CSII graph; any other value selects the plain
		// landscape graph.
		if (ms.getCsiiDispKbn() == 1)
		{
			result.setClassName(AppConstants.packageName , "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land_CSII") ;
		}
		else
		{
			result.setClassName(AppConstants.packageName , "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land") ;
		}

		return result ;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result code itself carries the meal type. Negative codes, such as RESULT_OK (-1),
		// RESULT_CANCELED (0) and other request codes go to the superclass.
		if (requestCode == mealTypeRequestCode && resultCode > 0)
		{
			// For example, result code 3 becomes meal type 3, and a record with that type and the
			// chosen time is inserted.
			selectedMealType = resultCode;
			createMealRecord();
			showCompletionDialog();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}

		return;
	}


	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// From GINGERBREAD on, the _2 layout is used and selectedLayout is looked up; older
		// versions load the other layout and leave selectedLayout unset.
		if(AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
		{
			setContentView(LayoutIds.measure_data_mainmenu_2);
			selectedLayout = (LinearLayout)findViewById(ViewIds.LayoutBodyScroll);
			scrollContainer = (BounceScrollView)findViewById(ViewIds.ScrollBody);
		}
		else
		{
			setContentView(LayoutIds.measure_data_mainmenu);
			scrollContainer = (BounceScrollView)findViewById(ViewIds.ScrollBody);
		}

		// Has to run before applyDispMode, since mode 22 reads these preferences.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// A non-empty saved state always restores menu mode, so recreating the activity does not
		// start the graph or list screen again.
		if (icicle != null && icicle.isEmpty() == false)
		{
			previousDispMode = 21 ;
			AppState.dispMode = 21 ;
			applyDispMode(21) ;
		}
		else
		{
			try
			{
				// With no extras, getExtras() is null and the catch keeps the current
				// AppState.dispMode. A missing DISP_MODE key reads as 0, which applyDispMode
				// handles like 23 and opens the list screen.
				int disp = getIntent().getExtras().getInt("DISP_MODE");
				previousDispMode = AppState.dispMode ;
				AppState.dispMode = disp ;
				applyDispMode(disp) ;
				// Read after applyDispMode; if that throws, the catch applies the stored mode
				// again and turns quick mode off.
				autoStartTimeDialog = getIntent().getExtras().getBoolean("QUICK_MODE");
				}
			catch (Exception ex)
			{
				applyDispMode(AppState.dispMode) ;
				autoStartTimeDialog = false;
			}
		}

		return ;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back closes this activity directly instead of passing the key to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Running CreateInit on each resume applies preferences changed on other screens again.
		CreateInit();

		AppState.currentScreenCode = 12 ;

		AdjustButton(this);

		setHeaderTitle(this) ;

		// Reloaded here because updateDisplayModeViews and showIntervalDialog both read it.
		metaSetting = new MetaSetting();
		metaSetting.loadFromDb();
		forceDisplay = false;

        updateDisplayModeViews() ;

		refreshNavigation();

		// Opens the quick-mode time dialog once; clearing the flag stops later resumes from
		// opening it again.
		if(autoStartTimeDialog) {
			showTimeDialogSafely();
			autoStartTimeDialog = false;
		}

		libreCancelled = prefs.getBoolean("OishiKenkoKiyakuFlg", false);
	}
}
