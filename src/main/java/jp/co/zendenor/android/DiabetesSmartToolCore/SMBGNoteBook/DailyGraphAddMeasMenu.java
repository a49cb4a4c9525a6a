/*
 * Shows a menu of buttons for one day and opens the matching screen to enter or view records for
 * that date. onCreate picks a layout, then CreateInit binds the views and reads the year, month
 * and day from the launching intent. It then decides which sections are visible from build checks,
 * preferences and the CSII display setting in MetaSetting. It shows the update buttons only when a
 * record already exists for the date. BtnInput_Click and BtnUpdate_Click each mark the screen as
 * edited, put the date on an ACTION_MAIN intent, choose a target class by comparing the clicked
 * view with the bound button fields, and start it. Every exit returns RESULT_OK with an "edit"
 * flag saying whether either launcher ran.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import esmbp.ActivityChecker;
import app.modes.AppVariantChecker;
import FeatureGateOne.ConnectivityChecker;
import app.db.MetaSetting;
import app.db.SmbgMemo;
import device.FeatureFlags;
import app.integrity.PackageChecker;
import app.sync.WalkDbManager;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Builds on SmbgMenuActivity: its CreateInit runs before the bindings here, and its BtnBack_Click
 * is overridden so the back button goes through finishWithResult.
 */
public class DailyGraphAddMeasMenu extends SmbgMenuActivity{
	
	private Button btnBloodInput;
	private Button btnBloodDisp;
	private Button btnGluInput;
	private Button btnGluDisp;
	private Button btnMealInput;
	private Button btnMealDisp;
	private Button btnInsulinInput;
	private Button btnInsulinDisp;
	private Button btnBasalDtInput;
	private Button btnBasalDtList;
	private Button btnBasalTempInput;
	private Button btnBasalTempList;
	private Button btnBolusDtInput;
	private Button btnBolusDtList;
	private Button btnPompStopInput;
	private Button btnPompStopList;
	private Button btnPompEvtDisp;
	private Button btnEventInput;
	private Button btnEventSelect;
	private Button btnEvtDisp;
	private Button btnMemoInput;
	private Button btnMemoUpdate;
	private Button btnWalkInput;
	private Button btnWalkUpdate;
	private Button btnMedicineInput;
	private Button btnMedicineDisp;
	private Button btnHbA1cDisp;
	private Button btnHbA1cInput;
	
	private LinearLayout layoutDefault;
	private LinearLayout layoutGluInsulin;	
	private LinearLayout layoutGlu;
	private LinearLayout layoutInsulin;
	private LinearLayout layoutHbA1c;
	
	private TextView textTitle;

	/**
	 * Date the menu is for. The month is 1-based, as the fallback in CreateInit adds 1 to
	 * Calendar.MONTH. All three values are passed unchanged to every screen this menu opens.
	 */
	protected int measYear;
	protected int measMonth;
	protected int measDay;

	protected TextView textDate;
	protected TextView textSummary;

	/**
	 * Both launchers set this to true before building the intent, so it stays true even if the
	 * launch then throws. It means a screen was opened, not that data was saved.
	 */
	private boolean edited = false;

	/**
	 * Filled by hasMeasRecord from the first memo record for the date and sent as "MeasID" by the
	 * memo update button. It keeps its default of 0 when no record is found.
	 */
	private int measId;
	/**
	 * Memo text of that same first record, also set by hasMeasRecord.
	 */
	private String measRecordDate;

	/**
	 * Static, so all instances share it. It is fetched again from the default preferences before
	 * each use here instead of relying on a value set earlier.
	 */
	private static SharedPreferences prefs;

	/**
	 * Every exit path ends here: the back button, the back key, and a launch with no extras. The
	 * caller therefore always gets RESULT_OK with an "edit" boolean.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("edit", edited);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Uses a SmbgMemo that carries only the date as the query key and loads its matches into a
	 * list. Returns true only when the load reports success and the list is not empty. A thrown
	 * exception gives false, and measId is then left as it was.
	 */
	private boolean hasMeasRecord() {

		boolean ret = false;

		try {
			SmbgMemo memo = new SmbgMemo();
			memo.setYear(measYear);
			memo.setMonth(measMonth);
			memo.setDay(measDay);

			ArrayList<SmbgMemo> recordList = new ArrayList<SmbgMemo>();
			recordList.clear();
			if (memo.loadByMeasDate(recordList)) {
				if (recordList.size() != 0) {
					// If several records share the date, only the first one sets measId and
					// measRecordDate.
					measId = recordList.get(0).getRecordId();
					measRecordDate = recordList.get(0).getMemo();
					ret = true;
				}
			}
		} catch (Exception e) {
			// 例外
		}
		return ret;
	}

	//歩数測定メモ
	private boolean hasMemoForDate() {

		boolean ret = false;

		try {
			WalkDbManager manager = new WalkDbManager(this);
			// The lookup key is the year followed by the month and day, each padded to two digits.
			// For example, month 3 and day 7 end the key with "0307". The result decides whether
			// the walk update button is shown.
			ret = manager.hasWalkData2(String.valueOf(measYear)
					+ String.format("%02d", measMonth)
					+ String.format("%02d", measDay));
		} catch (Exception e) {
			// 例外
		}
		return ret;
	}

	/**
	 * Ends the screen through finishWithResult so the caller receives the edited flag.
	 */
	@Override
	public void BtnBack_Click(View v) {

		try {
			finishWithResult();
		} catch (Exception e) {
			// 例外
		}
	}

	/**
	 * Shared click handler for the input buttons. "isEntry" true marks a new entry. The target
	 * checks below are separate ifs, not else-ifs, but each field holds a different view, so at
	 * most one matches the clicked view.
	 */
	public void BtnInput_Click(View v) {

		try {

			edited = true;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("FromActivity", "DailyGraphAddMeasMenu");

			intent.putExtra("MeasYear", measYear);
			intent.putExtra("MeasMonth", measMonth);
			intent.putExtra("MeasDay", measDay);
			intent.putExtra("isEntry", true);
			
			// Each branch names its target by package and class string through setClassName. The
			// date extras set above go to whichever screen is chosen.
			if (v == btnBloodInput) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodInput3");
			}
			if (v == btnHbA1cInput) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.HbA1cInput");
			}
			if (v == btnGluInput) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput");
			}
			if (v == btnMealInput) {
				Log.i("DailyGraphAddMeasMenu", "call MealInput!!");
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput");
				// Only the meal input screen receives this extra.
				intent.putExtra("MENU_DISP_MODE", 12);
			}
			if (v == btnInsulinInput) {
				
				// The preference is read fresh on each click, so a changed insulin input mode
				// applies without reopening this menu.
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
				
				// A stored 0, or no stored value, opens InsulinInput. Any other value opens
				// InsulinInputMulti.
				if (prefs.getInt("PrefInsulinInputMode", 0) == 0) {
					intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInput");
				} else {
					intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInputMulti");
				}
			}
			if (v == btnEventSelect) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInputSelect");
			}

		
			if (v == btnMedicineInput) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineInput");
			}

			if (v == btnMemoInput) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoInput");
			}

			if (v == btnWalkInput) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkInput");
			}

			if (v == btnBasalDtInput) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtInput");
			}

			if (v == btnBasalTempInput) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtTempInput");
			}

			if (v == btnBolusDtInput) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BolusDtInput");
			}

			if (v == btnEventInput) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInput");
				// Only the event input button adds this event kind. The event select button opens
				// EventInputSelect without it.
				intent.putExtra("EVENT_KBN", 101);
			}

			if (v == btnPompStopInput) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.PompStopDtInput");
			}

			// The screen is opened with startActivity, not for a result, so nothing it returns
			// reaches this menu.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		} catch (Exception e) {
			// 例外
		}
	}

	/**
	 * Counterpart of BtnInput_Click for the display, list and update buttons. It uses the same
	 * date extras but sets "isEntry" to false.
	 */
	public void BtnUpdate_Click(View v) {
		try {

			edited = true;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("FromActivity", "DailyGraphAddMeasMenu");

			intent.putExtra("MeasYear", measYear);
			intent.putExtra("MeasMonth", measMonth);
			intent.putExtra("MeasDay", measDay);
			intent.putExtra("isEntry", false);

			if (v == btnBloodDisp) {
				// Only the blood and HbA1c display screens receive "isDaily".
				intent.putExtra("isDaily", true);
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodDisp");
			}
			if (v == btnHbA1cDisp) {
				intent.putExtra("isDaily", true);
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.HbA1cDisp");
			}
			if (v == btnGluDisp) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluDisp2");
			}
			if (v == btnMealDisp) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealDisp2");
			}
			if (v == btnInsulinDisp) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinDisp");
			}
			if (v == btnEvtDisp) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EvtDisp2");
			}

			if (v == btnMedicineDisp) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.Main");
			}

			if (v == btnMemoUpdate) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoInput");
				// The memo update button is visible only when hasMeasRecord found a record, so
				// this id belongs to the memo already saved for this date.
				intent.putExtra("MeasID", measId);
			}

			// Opens the same WalkInput screen as the walk input button. The two differ only in
			// "isEntry", which is false here.
			if (v == btnWalkUpdate) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkInput");
			}

			if (v == btnBasalDtList) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtList");
			}

			if (v == btnBasalTempList) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtTempListYMD");
			}

			if (v == btnBolusDtList) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BolusDtListYMD");
			}

			if (v == btnPompEvtDisp) {
				
				// A custom header text is passed only when at least one of these two checks is
				// enabled. Otherwise EvtDisp gets no "TXT_HEADER_STRING".
				boolean isFeatureFlag = FeatureFlags.isEnabled();
				boolean isAppVariantChecker = AppVariantChecker.isEnabled();
				if (isFeatureFlag || isAppVariantChecker) {
					intent.putExtra("TXT_HEADER_STRING", getResources()
							.getString(StringIds.pompEvtHeader));
				}
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.EvtDisp");
			}

			if (v == btnPompStopList) {
				intent.setClassName(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.PompStopDtListYMD");
			}
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		} catch (Exception e) {
			// 例外
		}
	}

	/**
	 * The order of steps matters. The base setup runs first, then the views are bound, because the
	 * click handlers compare against these fields. Next the date is read, and only then are the
	 * visibility and summary set, since they depend on the date.
	 */
	@Override
	protected void CreateInit() {

		try {
				
			super.CreateInit();

			textTitle = (TextView) this.findViewById(ViewIds.txtTitle);
			textDate = (TextView) this.findViewById(ViewIds.txtDate);
			textSummary = (TextView) this.findViewById(ViewIds.txtSummary);

			layoutGluInsulin = (LinearLayout) this.findViewById(ViewIds.layoutGluInsulin);
			layoutDefault = (LinearLayout) this.findViewById(ViewIds.layoutDefault);
			layoutHbA1c = (LinearLayout) this.findViewById(ViewIds.layoutHbA1c);
			// HbA1c starts hidden. Of the blocks below, only the restricted-build block can make
			// it visible again.
			layoutHbA1c.setVisibility(View.GONE);				
			layoutGlu = (LinearLayout) this.findViewById(ViewIds.layoutGlu);
			layoutInsulin = (LinearLayout) this.findViewById(ViewIds.layoutInsulin);

			//血圧
			btnBloodInput = (Button) findViewById(ViewIds.btnBloodInput);
			btnBloodDisp = (Button) findViewById(ViewIds.btnBloodDisp);
			//HbA1c
			btnHbA1cInput = (Button) findViewById(ViewIds.btnHbA1cInput);	
			btnHbA1cDisp = (Button) findViewById(ViewIds.btnHbA1cDisp);		
			//グルコース
			btnGluInput = (Button) findViewById(ViewIds.btnGluInput);
			btnGluDisp = (Button) findViewById(ViewIds.btnGluDisp);
			//食事メモ
			btnMealInput = (Button) findViewById(ViewIds.btnMealInput);
			btnMealDisp = (Button) findViewById(ViewIds.btnMealDisp);
			//インシュリン 
			btnInsulinInput = (Button) findViewById(ViewIds.btnInsulinInput);
			btnInsulinDisp = (Button) findViewById(ViewIds.btnInsulinDisp);
			//内服
			btnMedicineInput = (Button) findViewById(ViewIds.btnMedicineInput);
			btnMedicineDisp = (Button) findViewById(ViewIds.btnMedicineDisp);
			//コントロールイベント
			btnEventSelect = (Button) findViewById(ViewIds.btnEventSelect);
			btnEvtDisp = (Button) findViewById(ViewIds.btnEvtDisp);
			//測定メモ
			btnMemoInput = (Button) findViewById(ViewIds.btnMemoInput);
			btnMemoUpdate = (Button) findViewById(ViewIds.btnMemoUpdate);
			//歩数計
			btnWalkInput = (Button) findViewById(ViewIds.btnWalkInput);
			btnWalkUpdate = (Button) findViewById(ViewIds.btnWalkUpdate);
			//インシュリンポンプ

			btnBasalDtInput = (Button) findViewById(ViewIds.btnBasalDtInput);
			btnBasalDtList = (Button) findViewById(ViewIds.btnBasalDtList);

			btnBasalTempInput = (Button) findViewById(ViewIds.btnBasalTempInput);
			btnBasalTempList = (Button) findViewById(ViewIds.btnBasalTempList);

			btnBolusDtInput = (Button) findViewById(ViewIds.btnBolusDtInput);
			btnBolusDtList = (Button) findViewById(ViewIds.btnBolusDtList);

			btnEventInput = (Button) findViewById(ViewIds.btnEventInput);
			btnPompEvtDisp = (Button) findViewById(ViewIds.btnPompEvtDisp);

			btnPompStopInput = (Button) findViewById(ViewIds.btnPompStopInput);
			btnPompStopList = (Button) findViewById(ViewIds.btnPompStopList);

			/* 前画面からパラメータを取得 */
			Bundle b = getIntent().getExtras();
			// Each missing key falls back to today's value. For example, extras holding only
			// MeasYear take the month and day from the current date.
			if (b != null) {
				// パラメータが指定されている場合はそれを利用
				Calendar now = Calendar.getInstance();
				measYear = b.getInt("MeasYear", now.get(Calendar.YEAR));
				measMonth = b.getInt("MeasMonth",
						now.get(Calendar.MONTH) + 1);
				measDay = b.getInt("MeasDay", now.get(Calendar.DAY_OF_MONTH));
			} else {
				// パラメータが無い場合は終了
				finishWithResult();
				return;
			}

			MetaSetting meta = new MetaSetting();
			meta.loadFromDb();
			
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			// In a restricted build the combined glucose and insulin section needs both preference
			// switches on and a CSII display setting of 1. In other builds only the CSII setting
			// of 1 is needed.
			if (AppState.isRestrictedBuild()) {
				boolean glu = prefs.getBoolean("PrefControlModeGlu", false);
				boolean ins = prefs.getBoolean("PrefControlModeInsulin", false);
				if (glu && ins && (meta.getCsiiDispKbn() == 1)) {
					layoutGluInsulin.setVisibility(View.VISIBLE);
				} else {
					layoutGluInsulin.setVisibility(View.GONE);
				}
			}else {
				if(meta.getCsiiDispKbn() == 1){
					layoutGluInsulin.setVisibility(View.VISIBLE);
				}else{
					layoutGluInsulin.setVisibility(View.GONE);
				}
			}

			textDate.setText(AppState.formatDate(measYear,
					measMonth, measDay));

			textSummary.setText(getSummaryText());
			textSummary.setTextColor(getSummaryColor());

			// メモ測定メモ
			if (hasMeasRecord()) {
				btnMemoUpdate.setVisibility(View.VISIBLE);
			} else {
				btnMemoUpdate.setVisibility(View.INVISIBLE);
			}

			if (hasMemoForDate()) {
				btnWalkUpdate.setVisibility(View.VISIBLE);
			} else {
				btnWalkUpdate.setVisibility(View.INVISIBLE);
			}

			// The visibility blocks run in this order and each overwrites the one before, so the
			// last block whose condition holds wins. For example, with both FeatureFlags and
			// ActivityChecker enabled, the default section shows and the glucose section is
			// hidden.
			if(FeatureFlags.isEnabled() ||
					AppVariantChecker.isEnabled()
					){
				layoutGlu.setVisibility(View.VISIBLE);
				layoutDefault.setVisibility(View.GONE);
				layoutInsulin.setVisibility(View.VISIBLE);
				layoutHbA1c.setVisibility(View.GONE);				
			}
			
			if(ActivityChecker.isEnabled()){
				layoutGlu.setVisibility(View.GONE);
				layoutDefault.setVisibility(View.VISIBLE);
				layoutInsulin.setVisibility(View.GONE);	
				layoutHbA1c.setVisibility(View.GONE);				
			}

			// Gives the same result as the first block, and overrides ActivityChecker when both
			// are enabled.
			if(PackageChecker.isEnabled() 
					|| ConnectivityChecker.isEnabled() 
					){
				layoutGlu.setVisibility(View.VISIBLE);
				layoutDefault.setVisibility(View.GONE);
				layoutInsulin.setVisibility(View.VISIBLE);	
				layoutHbA1c.setVisibility(View.GONE);	
			}
			
			// Runs last, so in a restricted build the preferences decide the glucose, insulin and
			// HbA1c sections whatever the checks above set. layoutDefault is left as the earlier
			// blocks set it.
			if(AppState.isRestrictedBuild()){
				
				boolean glu = prefs.getBoolean("PrefControlModeGlu", false);
				boolean ins = prefs.getBoolean("PrefControlModeInsulin", false);
				boolean hba1c = prefs.getBoolean("PrefHbA1cMenuDisp", false);
				
				// With glucose off, all three sections are hidden, whatever the insulin and HbA1c
				// switches hold. With glucose on, insulin and HbA1c each follow their own switch.
				if(glu){
					if (ins) {
						layoutGlu.setVisibility(View.VISIBLE);
						layoutInsulin.setVisibility(View.VISIBLE);					
					} else {
						layoutGlu.setVisibility(View.VISIBLE);						
						layoutInsulin.setVisibility(View.GONE);
					}
					
					if(hba1c){
						layoutHbA1c.setVisibility(View.VISIBLE);
					}else{
						layoutHbA1c.setVisibility(View.GONE);
					}
						
				}else{
					layoutGlu.setVisibility(View.GONE);
					layoutInsulin.setVisibility(View.GONE);
					layoutHbA1c.setVisibility(View.GONE);
				}
			}
			
			// In the dark theme the header label is set to white.
			if (AppState.isDarkTheme(this)
			) {
				TextView _textView = ((TextView) findViewById(ViewIds.txtHeaderLabel));
				int _color = Color.WHITE;
				_textView.setTextColor(_color);
			}
						
		} catch (Exception e) {
			// 例外
		}
	}
	
	/**
	 * Protected so a subclass can replace the summary. This version shows the weekday name of the
	 * measured date.
	 */
	protected String getSummaryText() {
		return AppState.getWeekdayName(measYear, measMonth, measDay);
	}

	// 日付の種別に応じた文字色
	protected int getSummaryColor() {
		// The cases below only match if getWeekdayNumber returns Calendar's day constants, where
		// Sunday is 1 and Saturday is 7.
		int dayOfWeek = AppState.getWeekdayNumber(measYear, measMonth, measDay);
		// Saturday and Sunday use their own colours. Any other day falls back to white.
		switch (dayOfWeek) {
			case Calendar.SATURDAY:
				return getResources().getColor(ColorIds.colorSaturday);
			case Calendar.SUNDAY:
				return getResources().getColor(ColorIds.colorSunday);
		}
		return Color.WHITE;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int layoutId;

		// API 9 and above get the small layout. Both layouts must define every view id CreateInit
		// looks up.
		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
			layoutId = LayoutIds.dailyGraphAddMeasMenuSmall;
		} else {
			layoutId = LayoutIds.dailyGraphAddMeasMenu;
		}

		// The layout must be set before CreateInit, since CreateInit looks up every view by id.
		setContentView(layoutId);
		CreateInit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen the same way as the back button, and the base onKeyDown is
		// not called for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
