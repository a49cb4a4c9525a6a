/*
 * Lets the user choose a PDF period, whether to attach the PDF to mail, and which graphs to
 * include, then starts GluPdfDisp with all of these as intent extras. The period is either one
 * year and month, stepped with the next and previous buttons, or a start/end date range from the
 * inherited date picker, limited to 35 days. The choices live in a static SharedPreferences shared
 * by CreateInit, the focus and check handlers, and onDestroy. CreateInit loads the check boxes,
 * onWindowFocusChanged restores the radio buttons, and onDestroy writes everything back.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.glucose2.ChartView;
import app.glucose2.MonthGraphView;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DeepRadioGroup;

/**
 * PDF出力画面のActivityクラス
 */
public class GluPdfOut extends DatePickerActivity implements DeepRadioGroup.CheckedChangeListener {
	/** 年月指定 (KIKAN_MODE 1) */
	private LinearLayout periodLayout;
	/** 開始日・終了日指定 (KIKAN_MODE 2) */
	private LinearLayout monthLayout;

	/** 期間モード選択グループ */
	private DeepRadioGroup periodGroup;
	/** 年月指定ボタン */
	private RadioButton periodRadio;
	/** 開始日・終了日指定ボタン */
	private RadioButton monthRadio;

	/** メール添付グループ */
	private DeepRadioGroup mailGroup;
	/** メール添付する */
	private RadioButton mailYesRadio;
	/** メール添付しない */
	private RadioButton mailNoRadio;

	/** グルコースグラフ出力ボタン */
	private CheckBox glucoseCheck;
	/** 全データグラフ出力ボタン */
	private CheckBox allDataCheck;
	/** JikTag出力ボタン */
	private CheckBox jikTagCheck;
	/** スケジュール表示ボタン */
	private CheckBox scheduleCheck;
	/** 年 */
	private int year;
	/** 月 */
	private int month;
	/** ダイアログ */
	private AlertDialog.Builder dialogBuilder;
	/** システム設定 */
	private static SharedPreferences prefs;
	/**
	 * Shows the selected year and month, and is refreshed by refreshDateLabel after each change.
	 */
	private TextView yearMonthText;
	private Button nextButton;
	private Button prevButton;
	/**
	 * Maximum period length in days, counted inclusively; CreateInit turns it into the inherited
	 * daysBack limit of 34.
	 */
	private final int limitValue = 35;

	/**
	 * グラフの表示
	 */
	private void launchPdfDisplay() {
		// Any exception in here is caught at the end, so a failure leaves the screen as it is
		// without starting the display.
		try {
			Intent actIntent;
			// The range check runs only in start/end mode. Year and month mode goes straight to
			// building the intent.
			if(monthLayout.getVisibility() == View.VISIBLE){
				// Packs the date as yyyymmdd digits, e.g. year*10000 plus month 5*100 plus day 7
				// adds 507, so it can be passed as the string form expected by
				// daysBetweenDateStrings.
				int startDate = years[0] * 10000
						+ months[0] * 100
						+ days[0];
				int endDate = years[1] * 10000
						+ months[1] * 100
						+ days[1];
				// 日付の差を求める
				int dateDiff = (int) AppState.daysBetweenDateStrings("yyyymmdd", String.valueOf(startDate), String.valueOf(endDate));
				// A negative difference means the end date comes before the start date; an error
				// dialog is shown and nothing is launched.
				if(dateDiff < 0){
					dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder.setTitle(getResources().getString(StringIds.pdfPeriodErrorTitle));
					dialogBuilder.setMessage(getResources().getString(StringIds.pdfPeriodOrderError));
					dialogBuilder.setPositiveButton("OK", null);
					dialogBuilder.show();
					return;
				}else if(dateDiff > daysBack){
					dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder.setTitle(getResources().getString(StringIds.pdfPeriodErrorTitle));
					dialogBuilder.setMessage(getResources().getString(StringIds.pdfPeriodLengthError));
					dialogBuilder.setPositiveButton("OK", null);
					dialogBuilder.show();
					return;

				}
			}
			// インテントの生成
			actIntent = new Intent(Intent.ACTION_MAIN);
			actIntent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluPdfDisp");
            // Year and month are always sent. The start and end fields below are also always sent,
            // and KIKAN_MODE tells the receiver which set applies.
            actIntent.putExtra("YEAR", year);
			actIntent.putExtra("MONTH", month);
			// インテントへの値の格納
			if(periodLayout.getVisibility() == View.VISIBLE){
	            actIntent.putExtra("KIKAN_MODE", 1);
			}else{
				actIntent.putExtra("KIKAN_MODE", 2);
			}
            actIntent.putExtra("YEAR_STR", years[0]);
            actIntent.putExtra("MONTH_STR", months[0]);
            actIntent.putExtra("DAY_STR", days[0]);
            actIntent.putExtra("YEAR_END", years[1]);
            actIntent.putExtra("MONTH_END", months[1]);
            actIntent.putExtra("DAY_END", days[1]);
            actIntent.putExtra("MAIL_DIALOG", mailYesRadio.isChecked()? "OK" : "NG");
            // Builds a comma-separated list of graph codes: 1 for the glucose graph, 11 and up for
            // each page of the all-data graph, and 2 for the JikTag output. Glucose with two pages
            // plus JikTag gives "1,11,12,2".
            String graphformat = "";
			if(glucoseCheck.isChecked()){
            	graphformat = graphformat + "1" + ",";//グルコースグラフタグ
            }
            if(allDataCheck.isChecked()){
				// グラフ1件ごとに番号を付与する
				if(periodLayout.getVisibility() == View.VISIBLE){
					// The page count comes from building the month graph for the chosen month with
					// the current schedule setting, giving one code per page starting at 11.
					MonthGraphView monthGraphView = new MonthGraphView(this);
					monthGraphView.setYear(year);
					monthGraphView.setMonth(month);
					monthGraphView.reload(scheduleCheck.isChecked());
					for(int lpc = 0;lpc< monthGraphView.getModel().getPageCount();lpc++){
						graphformat = graphformat + (lpc + 10 + 1) + ",";
					}
				}else{
					// In range mode the page count instead comes from a ChartView built over the
					// start and end dates.
					ChartView chartView = new ChartView(this);
					chartView.setStartYear(years[0]);
					chartView.setStartMonth(months[0]);
					chartView.setStartDay(days[0]);
					chartView.setEndYear(years[1]);
					chartView.setEndMonth(months[1]);
					chartView.setEndDay(days[1]);
					chartView.build(scheduleCheck.isChecked());
					for(int lpc = 0;lpc< chartView.getDataSet().getPageCount();lpc++){
						graphformat = graphformat + (lpc + 10 + 1) + ",";
					}
				}
            }

            if(jikTagCheck.isChecked()){
				graphformat = graphformat + "2" + ",";
            }
            // Drops the trailing comma added after the last code.
            graphformat = graphformat.substring(0,graphformat.length() - 1);
            actIntent.putExtra("GRAPH_FORMAT", graphformat);
            actIntent.putExtra("SCHEDULE_FLG", scheduleCheck.isChecked());
            actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // アクティビティの生成
            startActivity(actIntent);
		}catch(Exception e){e.getMessage();}
	}

	private void refreshDateLabel(){
		yearMonthText.setText(AppState.formatMonthYearPadded(year, month));
	}

	/**
	 * 表示ボタンクリックイベント
	 * @param argView view情報
	 */
	public void BtnDisp_Click(View argView) {
		try {
			// With the schedule option on, output starts only when AppState.getDisplayMode() is 1
			// or 2. In any other mode the click does nothing. With the option off it always tries
			// to start.
			if(this.scheduleCheck.isChecked()){
				switch (AppState.getDisplayMode()) {
				case 1:
				case 2:
					launchPdfDisplay();
					break;
				default:
					break;
				}
			}else{
				launchPdfDisplay();
			}
		}catch(Exception e){
			e.getMessage();
		}
	}

	/**
	 * 年月変更ボタンクリックイベント
	 * @param argView view情報
	 */
	public void BtnYMChange_Click(View argView) {
		try {
			// Going forward from December wraps to January of the next year; there is no upper
			// limit.
			if (argView == nextButton) {		// 次の月へ
				if (month == 12) {				// 12月
					month = 1;
					year++;
				} else {						// それ以外
					month++;
				}
			}
			if (argView == prevButton) {		// 前の月へ
				// January 1900 is the lower bound, so the previous button does nothing there and
				// the label is not refreshed.
				if (year == 1900 && month == 1) {
					// 1900年1月ならば進めないようにする
					return;
				}
				if (month == 1) {				// 1月
					month = 12;
					year--;
				} else {						// それ以外
					month--;					// 前月に戻る
				}
			}
			refreshDateLabel();
		} catch (Exception e) {
		}
	}

	/**
	 * 初期処理定義
	 */
	@Override
	protected void CreateInit(){
		try{
			// 表示用LinearLayout取得
			rows = new LinearLayout[2];
			// The start and end date rows and daysBack are set before the inherited initialisation
			// is called, so they are already in place when it runs.
			rows[0] = (LinearLayout)findViewById(ViewIds.startDateRow);
			rows[1] = (LinearLayout)findViewById(ViewIds.endDateRow);

            daysBack = limitValue - 1;

			// 基本処理
			super.CreateInit();

			//各ボタンの設定
			// 期間モード 各LinearLayout取得
			periodLayout = (LinearLayout) findViewById(ViewIds.periodLayout);
			monthLayout = (LinearLayout) findViewById(ViewIds.monthLayout);
			// OnCheckedChange イベント登録
			periodGroup = (DeepRadioGroup) findViewById(ViewIds.periodGroup);
			periodGroup.setOnCheckedChangeListener(this);
			// 期間モード 各RadioButton取得
			periodRadio = (RadioButton) findViewById(ViewIds.periodRadio);
			monthRadio = (RadioButton) findViewById(ViewIds.monthRadio);
			// OnCheckedChange イベント登録
			mailGroup = (DeepRadioGroup) findViewById(ViewIds.mailGroup);
			mailGroup.setOnCheckedChangeListener(this);
			// 添付フラグ群 各RadioButton取得
			mailYesRadio = (RadioButton) findViewById(ViewIds.mailYesRadio);
			mailNoRadio = (RadioButton) findViewById(ViewIds.mailNoRadio);
			// 次月、前月ボタン取得
			nextButton = (Button) findViewById(ViewIds.nextButton);
			prevButton = (Button) findViewById(ViewIds.prevButton);
			// グラフ出力チェックボックス取得
			glucoseCheck = (CheckBox) findViewById(ViewIds.glucoseCheck);
			allDataCheck = (CheckBox) findViewById(ViewIds.allDataCheck);
			jikTagCheck = (CheckBox) findViewById(ViewIds.jikTagCheck);
			scheduleCheck = (CheckBox) findViewById(ViewIds.scheduleCheck);

		    //本日の日付作成
		    yearMonthText = (TextView) findViewById(ViewIds.yearMonthText);
		    Calendar cal = Calendar.getInstance();
		    year = cal.get(Calendar.YEAR);
			// Calendar months are zero-based, so one is added to get 1 to 12.
			month = cal.get(Calendar.MONTH) + 1;
			refreshDateLabel();
			// Stored in the static field that the focus, check change and destroy handlers all
			// use. The defaults turn on the glucose, all-data and JikTag outputs and leave the
			// schedule output off.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			glucoseCheck.setChecked(prefs.getBoolean("PrefPDFGlucoseFlg", true));
			allDataCheck.setChecked(prefs.getBoolean("PrefPDFGluAllFlg", true));
			jikTagCheck.setChecked(prefs.getBoolean("PrefPDFGluJikTagFlg", true));
			scheduleCheck.setChecked(prefs.getBoolean("PrefPDFScheduelFlg", false));

			//日付範囲
			boolean creatorMode = FeatureFlags.isEnabled();
			boolean isDemoMode = AppVariantChecker.isOfficialBuild();
			// In either mode the date range row is hidden and the limit text is shown. Each view
			// is touched only if it exists in the layout.
			if(creatorMode || isDemoMode){
				LinearLayout dateLayout = (LinearLayout) findViewById(ViewIds.dateRangeLayout);
				if(dateLayout != null)dateLayout.setVisibility(View.GONE);
				TextView limitText = (TextView) findViewById(ViewIds.limitText);
				if(limitText != null)limitText.setVisibility(View.VISIBLE);
			}

		}catch(Exception e){}
	}

	/**
	 *   ウィンドウのフォーカスが変化した時の処理
	 *   @param  hasFocus        true:フォーカスを得た
	 *                           false:フォーカスを失った
	 *  */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs every time the window gains focus. It re-applies the saved period and mail choices
		// and calls the check handler directly, so the layout visibility matches the radio state.
		// The defaults are period mode 1 and mail attachment on.
		if(hasFocus){
			//各管理ボタンの値
			if(Integer.parseInt(prefs.getString("SelectPDFKikan", String.valueOf(1))) == 1){
				periodRadio.setChecked(true);
				onCheckedIdChanged(periodGroup, ViewIds.periodRadio);
			}else{
				monthRadio.setChecked(true);
				onCheckedIdChanged(periodGroup, ViewIds.monthRadio);
			}
			if(prefs.contains("PrefPDFSendMailFlg")){
				boolean isSendFile = prefs.getBoolean("PrefPDFSendMailFlg", true);
				if(!isSendFile){
					mailNoRadio.setChecked(true);
					onCheckedIdChanged(mailGroup, ViewIds.mailNoRadio);
				}else{
					mailYesRadio.setChecked(true);
					onCheckedIdChanged(mailGroup, ViewIds.mailYesRadio);
				}
			}else{
				mailYesRadio.setChecked(true);
				onCheckedIdChanged(mailGroup, ViewIds.mailYesRadio);
			}
	    }
	}

	/**
	 * 画面が表示されたときの処理
	 */
	@Override
	public void onResume() {
		super.onResume();
		try{
			// The PDF option block is visible only when both AppState checks pass, and is
			// re-evaluated on every resume.
			if(AppState.isPdfSupported() && AppState.isPdfAllowed()){
				((LinearLayout)findViewById(ViewIds.pdfOptionLayout)).setVisibility(View.VISIBLE);
			}else{
				((LinearLayout)findViewById(ViewIds.pdfOptionLayout)).setVisibility(View.GONE);
			}
		}catch(Exception e){}
	}

  	/**
	 * Activity　生成時の処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// 画面設定
		setContentView(LayoutIds.gluPdfOut);
        CreateInit();
	}
	/**
	 * PDF出力画面の Activityが破棄される時の処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//各管理ボタンの値
		SharedPreferences.Editor editor = prefs.edit();
		// The period mode is saved from which layout is visible: 1 for the year and month layout,
		// 2 otherwise. This matches the values written by onCheckedIdChanged.
		editor.putString("SelectPDFKikan", periodLayout.getVisibility() == View.VISIBLE ? String.valueOf(1)
				: String.valueOf(2));
		if(mailYesRadio.isChecked()){
			editor.putBoolean("PrefPDFSendMailFlg", true);
		}else{
			editor.putBoolean("PrefPDFSendMailFlg", false);
		}
		editor.putBoolean("PrefPDFGlucoseFlg", glucoseCheck.isChecked());
		editor.putBoolean("PrefPDFGluAllFlg", allDataCheck.isChecked());
		editor.putBoolean("PrefPDFGluJikTagFlg", jikTagCheck.isChecked());
		editor.putBoolean("PrefPDFScheduelFlg", scheduleCheck.isChecked());
		// commit writes synchronously, so the values are stored before the activity is gone.
		editor.commit();
	}

	/* (非 Javadoc)
	 * @see jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DeepRadioGroup.CheckedChangeListener#onCheckedIdChanged(jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DeepRadioGroup, int)
	 */
	@Override
	public void onCheckedIdChanged(DeepRadioGroup group, int checkedId) {
		// Handles both radio groups. A preference is written only when the button named by
		// checkedId is actually checked, while layout visibility changes only for the period
		// group.
		String value;
		SharedPreferences.Editor editor = prefs.edit();
		// 期間モード
		if (group == periodGroup) {
			if (checkedId == ViewIds.periodRadio) {
				// 年月指定
				if(periodRadio.isChecked()){
					periodLayout.setVisibility(View.VISIBLE);
					monthLayout.setVisibility(View.GONE);
					value = String.valueOf(1);
					editor.putString("SelectPDFKikan", value);
				}
			} else if (checkedId == ViewIds.monthRadio) {
				if(monthRadio.isChecked()){
					// 開始日・終了日指定
					periodLayout.setVisibility(View.GONE);
					monthLayout.setVisibility(View.VISIBLE);
					value = String.valueOf(2);
					editor.putString("SelectPDFKikan", value);
				}
			}
		// 添付フラグ群
		} else if (group == mailGroup) {
			// メール添付する
			if (checkedId == ViewIds.mailYesRadio) {
				if(mailYesRadio.isChecked()){
					editor.putBoolean("PrefPDFSendMailFlg", true);
				}
			} else if (checkedId == ViewIds.mailNoRadio) {
				if(mailNoRadio.isChecked()){
					editor.putBoolean("PrefPDFSendMailFlg", false);
				}
			}
		}
		// Commits even when no value was put, e.g. when the reported button is not checked.
		editor.commit();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String permissions[], final int[] grantResults) {
		try {
			// An empty result array, as for a cancelled request, is ignored.
			if(grantResults.length <= 0){
				return;
			}
			switch (requestCode) {
			// Only request code 110 is handled. If its first permission is granted, PDF output is
			// started again.
			case 110:
			{
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission Granted
					launchPdfDisplay();
				}
				break;
			}
			default:
				break;
			}
		} catch(Exception e) {
			e.getMessage();
		}
	}

}
