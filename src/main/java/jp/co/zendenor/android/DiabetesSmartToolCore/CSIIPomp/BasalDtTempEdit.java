/*
 * Edits one stored temporary basal record picked by the "ID" intent extra. onCreate calls
 * CreateInit, which binds the views, defaults the start time to now and calls loadRecord.
 * loadRecord fills the start date and time, the duration spinner, the rate or percent value and an
 * optional cancel date and time, then snapshots them into the last* fields. Start values live in
 * the inherited year, month, day, hour and minute fields, and cancel values in the display*
 * fields. Saving validates the input, asks for confirmation, handles another record at the same
 * minute, writes the record and refreshes the snapshot; updateEditFlag compares against that
 * snapshot before menu navigation.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.db.BasalTempRecord;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimePickerDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DeepRadioGroup;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Both the inherited start fields and the display* cancel fields keep 1-based months; picker
 * callbacks that deliver zero-based months add 1 before storing.
 */
public class BasalDtTempEdit extends DateTimeInputActivity {

	/**
	 * Shows the rate or percent hint text; rdoPtn_Click sets it.
	 */
	private TextView tvPatternHint;
	/**
	 * Holds the keypad entry as text, with "---" meaning empty; parseDoubleOrDefault turns that
	 * marker into -1, which btnInput_Click refuses.
	 */
	private TextView tvValue;
	/**
	 * Decides how tvValue is read on save: rbNumeric as a decimal rate, rbSpecial as an integer
	 * percent.
	 */
	private DeepRadioGroup rgPattern;
	private RadioButton rbNumeric;					// 数値
	private RadioButton rbSpecial;					// XX%
	/**
	 * Decides whether the record has a cancel time (rbCancelOn, edited in layoutDisplay) or none
	 * (rbCancelOff, saved as an empty cancel string).
	 */
	private DeepRadioGroup rgCancelPattern;
	private RadioButton rbCancelOn;					// 時刻指定
	private RadioButton rbCancelOff;				// 手動解除
	/**
	 * Position p maps to (p + 2) * 15 minutes, so position 0 is 30 minutes and position 2 is 60;
	 * loadRecord applies the inverse timeLength / 15 - 2.
	 */
	private Spinner spinnerDuration;

	private Button btnDigit1			;
	private Button btnDigit2			;
	private Button btnDigit3			;
	private Button btnDigit4			;
	private Button btnDigit5			;
	private Button btnDigit6			;
	private Button btnDigit7			;
	private Button btnDigit8			;
	private Button btnDigit9			;
	private Button btnDigit0			;
	private Button btnDecimal			;
	private Button btnClear				;

	private Button btnConfirm			;			// 編集確認ボタン

	private AlertDialog.Builder dialogBuilder;

	// 比較元
	private Double lastValue;
	/**
	 * Snapshot taken after loading and after each save for updateEditFlag; lastKey is the cancel
	 * key from getDateTimeKey (empty for manual cancel), while the start key is kept in the
	 * inherited dateFormat field.
	 */
	private String lastKey;
	private int lastDurationPos;
	private int lastPatternId;
	private int lastCancelId;

	/**
	 * Key of the record being edited, read from the "ID" extra; used to load it, save it, tell it
	 * apart from a same-minute match, and mark it deleted.
	 */
	private int recordId;

	/**
	 * The input layout holds the start date and time rows; the display layout holds the cancel
	 * date and time rows and is hidden when manual cancel is chosen.
	 */
	private LinearLayout layoutInput;				// 入力画面
	private LinearLayout layoutDisplay;				// 表示画面

	private Button btnSubmit;						// 送信ボタン

	// 表示用項目
	protected TextView tvYearMonth;					// 年月
	protected TextView tvDay;						// 日
	protected TextView tvValueStatus;				// 曜日
	protected TextView tvTime;						// 時間

	protected LinearLayout layoutDateTimeRow;		// 年月日時分
	protected LinearLayout layoutTimeRow;			// 時分

	protected DatePickerDialog datePickerDialog;
	protected DateTimePickerDialog dateTimePickerDialog;

	// 表示用時間
	protected int displayYear;
	/**
	 * Cancel date and time with a 1-based month, packed into a 12-character key by getDateTimeKey,
	 * saveRecord and btnInput_Click.
	 */
	protected int displayMonth;
	protected int displayDay;
	protected int displayHour;
	protected int displayMinute;

	/**
	 * Set to true only when the date-time picker is opened from the cancel row, so
	 * dateTimeSetListener2 writes its result to the display* fields instead of the start fields;
	 * cleared after use.
	 */
	private Boolean isDateTimeMode = false;		// 日時編集モードかどうか
	protected WindowManager windowManager2;
	protected Display defaultDisplay;

	// 削除ボタンクリック
	public void BtnClear_Click(@SuppressWarnings("unused") View vw) {
		// Only the keypad's clear button resets the entry to the empty marker "---".
		if(vw == btnClear) {
			tvValue.setText("---");
		}
	}

	// 削除ボタン処理
	public void BtnDelete_Click(@SuppressWarnings("unused") View vw) {

		// Any exception while building the dialog is swallowed, so the screen simply stays as it
		// was.
		try {
			showDeleteConfirm();
		}catch (@SuppressWarnings("unused") Exception e) {

		}
	}

	// テンキーボタン処理
	public void BtnNum_Click(View vw) {

		try {

			// The empty marker is dropped before the length checks so it never counts toward the
			// digit limits.
			if (tvValue.getText().toString().equals("---")) {
				tvValue.setText("");
			}

			// The checked radio id is resolved back to its view so it can be compared by identity
			// with rbNumeric.
			RadioButton rb = (RadioButton) findViewById(rgPattern.getCheckedRadioButtonId());

			if (rb == rbNumeric) {
				// 数値の場合は、整数部３桁、小数部３桁まで入力可能(最大７字)

				if (tvValue.getText().toString().indexOf(".") == -1) {
					// 整数部のみのとき

					if (tvValue.getText().toString().length() >= 3) {
						// The integer part already has three digits, such as "123", so further
						// digits are refused; BtnTen_Click can still add a point.
						return;
					}

				}else {

					// 文字列の長さから小数点の位置を引いて、４以上(小数部の数)なら入力不可
					if ((tvValue.getText().toString().length() - tvValue.getText().toString().indexOf(".")) >= 4) {
						// Length minus the point's index counts the point plus the decimals:
						// "1.25" gives 4 - 1 = 3 and takes one more digit, while "1.250" gives 5 -
						// 1 = 4 and refuses, so at most three decimals fit.
						return;
					}

				}
			}else {
				// XX%の場合は、３桁まで入力可能
				if (tvValue.getText().toString().length() >= 3) {
					// Percent mode allows up to three digits, such as "150"; no point can be typed
					// because rdoPtn_Click hides btnDecimal in that mode.
					return;
				}
			}

			// A lone "0" is replaced rather than appended to, so typing 0 then 5 gives "5" instead
			// of "05"; "0." from BtnTen_Click is kept.
			if (tvValue.getText().toString().equals("0")) {
				tvValue.setText("");
			}

			// Each digit button appends its digit; vw is matched by identity against the buttons
			// bound in CreateInit, and any other view appends nothing.
			if (vw == btnDigit1) { tvValue.setText(tvValue.getText() + "1"); }	// 1
			if (vw == btnDigit2) { tvValue.setText(tvValue.getText() + "2"); }	// 2
			if (vw == btnDigit3) { tvValue.setText(tvValue.getText() + "3"); }	// 3
			if (vw == btnDigit4) { tvValue.setText(tvValue.getText() + "4"); }	// 4
			if (vw == btnDigit5) { tvValue.setText(tvValue.getText() + "5"); }	// 5
			if (vw == btnDigit6) { tvValue.setText(tvValue.getText() + "6"); }	// 6
			if (vw == btnDigit7) { tvValue.setText(tvValue.getText() + "7"); }	// 7
			if (vw == btnDigit8) { tvValue.setText(tvValue.getText() + "8"); }	// 8
			if (vw == btnDigit9) { tvValue.setText(tvValue.getText() + "9"); }	// 9
			if (vw == btnDigit0) { tvValue.setText(tvValue.getText() + "0"); }	// 0

		}catch (@SuppressWarnings("unused") Exception ex) {

		}

	}

	// 小数点ボタン処理
	public void BtnTen_Click(View vw) {

		if (vw == btnDecimal) {

			String str = tvValue.getText().toString();
			// From the empty marker the point gives "0.", adding a leading zero; otherwise a point
			// is added only when none exists, so repeated presses do nothing.
			if ("---".equals(str)) {
				tvValue.setText("0.");
			}else {
				if (str.indexOf(".") == -1) {
					tvValue.setText(str + ".");
				}
			}
		}

	}

	/**
	 * Runs once from onCreate after setContentView; a null lookup throws on first use, and the
	 * catch block then silently skips the rest of setup, including loadRecord.
	 */
	@Override
	protected void CreateInit() {

		super.CreateInit();

		try {

			// The input and display layouts reuse the same child ids (txtYear, txtDay, txtWeek,
			// txtTime, layoutDate, layoutTime), so each lookup is scoped to its layout to get
			// distinct views.
			layoutInput = (LinearLayout)findViewById(ViewIds.layout_input);										// 入力レイアウト
			layoutDisplay = (LinearLayout)findViewById(ViewIds.layout_display);									// 表示レイアウト

			btnSubmit = (Button)findViewById(ViewIds.btn_submit);												// 送信ボタン

			// 入力項目の初期化
			yearText = (TextView) layoutInput.findViewById(ViewIds.txtYear);yearText.setText("");		// 年月(入力)
			dayText = (TextView) layoutInput.findViewById(ViewIds.txtDay);dayText.setText("");				// 日(入力)
			weekText = (TextView) layoutInput.findViewById(ViewIds.txtWeek);weekText.setText("");			// 曜日(入力)
			timeText = (TextView) layoutInput.findViewById(ViewIds.txtTime);timeText.setText("");			// 時刻(入力)

			// 表示項目の初期化
			tvYearMonth = (TextView)layoutDisplay.findViewById(ViewIds.txtYear); tvYearMonth.setText("");	// 年
			tvDay = (TextView)layoutDisplay.findViewById(ViewIds.txtDay); tvDay.setText("");				// 日
			tvValueStatus = (TextView)layoutDisplay.findViewById(ViewIds.txtWeek); tvValueStatus.setText("");	// 曜日
			tvTime = (TextView)layoutDisplay.findViewById(ViewIds.txtTime); tvTime.setText("");				// 時分


			// 日付・時刻の選択行
			dateRow = (LinearLayout)layoutInput.findViewById(ViewIds.layoutDate);							// 年月日
			// The click handlers below compare the clicked view against dateRow/timeRow and
			// layoutDateTimeRow/layoutTimeRow to tell start-row clicks from cancel-row clicks.
			timeRow = (LinearLayout)layoutInput.findViewById(ViewIds.layoutTime);							// 時分
			layoutDateTimeRow = (LinearLayout)layoutDisplay.findViewById(ViewIds.layoutDate);				// 年月日
			layoutTimeRow = (LinearLayout)layoutDisplay.findViewById(ViewIds.layoutTime);					// 時分


			// 初期値現在日時
			Calendar calendar = Calendar.getInstance();
			// The start time defaults to now with a 1-based month; loadRecord overwrites these
			// fields when the record is found.
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DATE);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);

			// 入力フォーム
			UpdateDate();

			// テンキー
			btnDigit1 = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnNum1);		// 1
			btnDigit2 = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnNum2);		// 2
			btnDigit3 = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnNum3);		// 3
			btnDigit4 = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnNum4);		// 4
			btnDigit5 = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnNum5);		// 5
			btnDigit6 = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnNum6);		// 6
			btnDigit7 = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnNum7);		// 7
			btnDigit8 = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnNum8);		// 8
			btnDigit9 = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnNum9);		// 9
			btnDigit0 = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnNum0);		// 0
			btnClear = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnClear);		// 削除
			btnDecimal = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btnTen);		// .

			// 編集確認ボタン
			btnConfirm = (Button)findViewById(ViewIds.numPad).findViewById(ViewIds.btn_edit);btnConfirm.setText(StringIds.edit_confirm);	// 編集(確認)

			// パターン
			rgPattern = (DeepRadioGroup)findViewById(ViewIds.rdoGroupPtn);
			rgCancelPattern = (DeepRadioGroup)findViewById(ViewIds.rdo_group_cancel_ptn);

			// rbNumeric is the rate button and rbSpecial the percent button; saveRecord and
			// getDateTimeKey compare the checked id against the same ViewIds constants.
			rbNumeric = (RadioButton)findViewById(ViewIds.rdoPtnRate);
			rbSpecial = (RadioButton)findViewById(ViewIds.rdoPtnPercent);
			rbCancelOn = (RadioButton)findViewById(ViewIds.rdo_cancel_time);
			rbCancelOff = (RadioButton)findViewById(ViewIds.rdo_cancel_manual);

			spinnerDuration = (Spinner)findViewById(ViewIds.spinTime);
			tvPatternHint = (TextView)findViewById(ViewIds.txt_ptn_hint);


			// デジタル表示
			tvValue = (TextView)findViewById(ViewIds.txtValue);tvValue.setText("---");


			windowManager2 = (WindowManager)getSystemService(WINDOW_SERVICE);
			defaultDisplay = windowManager2.getDefaultDisplay();

			// DB読み込み
			Bundle extras = getIntent().getExtras();
			// With no extras there is no record to edit and the activity closes; loadRecord must
			// run after every view above is bound, because it drives the radio groups, the spinner
			// and the value text.
			if (extras != null) {
				recordId = extras.getInt("ID");
				loadRecord();
			}else {
				finish();
			}

		}catch (@SuppressWarnings("unused") Exception ex) {

		}

	}

	@Override
	protected String formatDateTimeKey() {
		// Builds the 12-character start key yyyyMMddHHmm with zero padding, so month 3, day 9,
		// hour 7 and minute 5 end in 03090705; keys of equal width sort as strings in time order.
		return String.format("%04d%02d%02d%02d%02d", year, month, day, hour, minute);
	}

	// 画面フォーカス
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	// メニューボタン処理
	@Override
	public void Menu_Click(View vw) {

		// EditGmnMode is refreshed before the inherited menu handler runs, so it reflects the
		// current screen against the last snapshot.
		updateEditFlag();

		super.Menu_Click(vw);

	}

	// DB読み込み
	public void loadRecord() {

		try {

			// A new record object is filled by loadById from the id alone; a false result means
			// nothing was loaded and the activity finishes.
			BasalTempRecord basaltemp = new BasalTempRecord();
			basaltemp.setRecordId(recordId);

			if (basaltemp.loadById() ) {
				// getYear9 and getMonth9 feed the start fields; UpdateDate then refreshes the
				// input layout.
				year = basaltemp.getYear9();
				month = basaltemp.getMonth9();
				day = basaltemp.getDay();
				hour = basaltemp.getMeasHour();
				minute = basaltemp.getMeasMinute();
				UpdateDate();

				// Inverse of the save formula: 30 minutes gives 30 / 15 - 2 = 0, and 90 minutes
				// gives 4.
				spinnerDuration.setSelection((basaltemp.getTimeLength() / 15) - 2);

				// A non-negative rate means rate mode; saveRecord stores -1 as the rate in percent
				// mode, and that is how the mode is recognised here.
				if (basaltemp.getInsulinRate() >= 0) {
					rbNumeric.setChecked(true);
					// rdoPtn_Click resets the value to "---", so it must run before the stored
					// value is written into tvValue.
					rdoPtn_Click(rbNumeric);
					// Three decimals match the keypad limit; for example, 0.5 shows as "0.500".
					tvValue.setText(String.format("%.03f", basaltemp.getInsulinRate()));
				}else {
					rbSpecial.setChecked(true);
					rdoPtn_Click(rbSpecial);
					tvValue.setText(String.valueOf(basaltemp.getInsulinPercent()));
				}

				// An empty cancel string is what saveRecord stores for manual cancel.
				if (basaltemp.getCancelDatetime().length() == 0) {
					rbCancelOff.setChecked(true);
					rdoCancelPtn_Click(rbCancelOff);
				}else {
					rbCancelOn.setChecked(true);
					// rdoCancelPtn_Click fills the cancel fields with the current time, so the
					// stored cancel time is assigned afterwards to replace it.
					rdoCancelPtn_Click(rbCancelOn);

					displayYear = basaltemp.getCancelYear();
					displayMonth = basaltemp.getCancelMonth();
					displayDay = basaltemp.getCancelDay();
					displayHour = basaltemp.getCancelHour();
					displayMinute = basaltemp.getCancelMinute();
					updateDisplay();
				}
			}else {
				// finish does not stop this method, so the snapshot below still runs after
				// finishing is requested.
				finish();
			}

			// Snapshot of the loaded state: dateFormat holds the start key, and lastValue holds
			// the parsed value, or -1 when the text is "---".
			dateFormat = formatDateTimeKey();
			lastKey = getDateTimeKey();
			lastValue = NumberUtils.parseDoubleOrDefault(tvValue.getText().toString(), -1d);
			lastDurationPos = spinnerDuration.getSelectedItemPosition();
			lastPatternId = rgPattern.getCheckedRadioButtonId();
			lastCancelId = rgCancelPattern.getCheckedRadioButtonId();

		}catch (@SuppressWarnings("unused") Exception ex) {

		}

	}

	// 表示
	protected void updateDisplay() {

		try {

			// The cancel date shows as year plus suffix and month plus suffix, without zero
			// padding.
			tvYearMonth.setText(String.valueOf(displayYear) + getString(StringIds.yearSuffix) + String.valueOf(displayMonth) + getString(StringIds.monthSuffix));
			tvDay.setText(String.valueOf(displayDay));

			String strEvent = "";
			// 曜日名
			strEvent = AppState.getWeekdayName(displayYear, displayMonth, displayDay);
			tvValueStatus.setText(strEvent);

			// 曜日
			int dow = AppState.getWeekdayNumber(displayYear, displayMonth, displayDay);
			// Checked against Calendar.SATURDAY and Calendar.SUNDAY; any other weekday number
			// falls through to white.
			if (dow == Calendar.SATURDAY) {	// 土
				tvValueStatus.setTextColor(getResources().getColor(ColorIds.saturday));
			} else if (dow == Calendar.SUNDAY) {	// 日
				tvValueStatus.setTextColor(getResources().getColor(ColorIds.sunday));
			} else {	// その他
				tvValueStatus.setTextColor(Color.WHITE);
			}

			// 時間
			tvTime.setText(String.format("%02d:%02d", displayHour, displayMinute));

		}catch (@SuppressWarnings("unused") Exception e) {

		}

	}



	// 血糖値メニューボタン処理
	@Override
	public void Smbg_Menu_Click(View vw) {

		// As in Menu_Click, the change flag is updated before control passes to the inherited
		// handler.
		updateEditFlag();

		super.Smbg_Menu_Click(vw);

	}

	// 更新項目があるかチェック
	private void updateEditFlag() {

		// Collects the current start key, the cancel key (empty for manual), the parsed value and
		// the selections, in the same forms the snapshot uses.
		String nowKey = formatDateTimeKey();
		String nowCancelKey = getDateTimeKey();

		Double nowValue = NumberUtils.parseDoubleOrDefault(tvValue.getText().toString(), -1d);
		int nowDurationPos = spinnerDuration.getSelectedItemPosition();
		int nowPatternId = rgPattern.getCheckedRadioButtonId();
		int nowCancelId = rgCancelPattern.getCheckedRadioButtonId();

		// 過去データとの比較
		if(NumberUtils.equalsRounded(lastValue,nowValue) && dateFormat.equals(nowKey)
				&& (lastKey.equals(nowCancelKey)) && lastDurationPos == nowDurationPos
				&& lastPatternId == nowPatternId && lastCancelId ==  nowCancelId ) {
			// EditGmnMode is false only when every compared item matches the snapshot; any single
			// difference, such as a moved spinner, sets it true.
			EditGmnMode = false;
		}else {
			EditGmnMode = true;
		}

	}

	/**
	 * Looks for a record at the same start minute before saving; when the match is a different
	 * record, the user must confirm, because saveRecord then marks that record deleted.
	 */
	private void confirmSave() {

		try {

			// 保存前に同一時間のダブリチェック
			BasalTempRecord saverecord = new BasalTempRecord();
			saverecord.setRecordId(recordId);
			saverecord.setYear(year);
			saverecord.setMonth(month);
			saverecord.setDay(day);
			saverecord.setMeasHour(hour);
			saverecord.setMeasMinute(minute);

			if( saverecord.loadDuplicatesByMinute()) {

				// After the lookup, saverecord carries the matched record's id; a different id
				// means another record occupies this minute.
				if (saverecord.getRecordId() != recordId) {

					new AlertDialog.Builder(this)
					.setTitle(getResources().getString(StringIds.duplicate_confirm_title))
					.setMessage(getResources().getString(StringIds.duplicate_confirm_message))
					.setPositiveButton(
							getResources().getString(StringIds.btn_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									saveRecord();
								}
							})
					.setNegativeButton(
							getResources().getString(StringIds.btn_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
								}
							}).show();

				}else {
					// The only match is the record being edited, so it is saved without asking.
					saveRecord();
				}
			}

		}catch (@SuppressWarnings("unused") Exception e) {
		}

	}

	/**
	 * Writes the edited values over the record at recordId, carries level, clear flag and sync key
	 * over from the stored copy, marks any other same-minute record deleted, refreshes the
	 * snapshot, and shows a dialog whose OK closes the screen.
	 */
	private void saveRecord() {

		try {

			// 同一時刻の重複するレコードがあれば削除する
			BasalTempRecord duplicateRecord = new BasalTempRecord();
			duplicateRecord.setRecordId(recordId);
			duplicateRecord.setYear(year);
			duplicateRecord.setMonth(month);
			duplicateRecord.setDay(day);
			duplicateRecord.setMeasHour(hour);
			duplicateRecord.setMeasMinute(minute);
			// The same-minute search is repeated here because the yes button in confirmSave calls
			// this method directly, and the matched id is needed for removal.
			boolean hasDuplicate = duplicateRecord.loadDuplicatesByMinute();
			int insulinPercent = -1;
			int deleteRecordId = -1;
			// deleteRecordId stays -1 when nothing matches or the match is the edited record
			// itself.
			if (hasDuplicate && duplicateRecord.getRecordId() != recordId) {
				deleteRecordId = duplicateRecord.getRecordId();
			}

			// DBの更新

			// 入力内容
			BasalTempRecord basaltemp = new BasalTempRecord();
			basaltemp.setRecordId(recordId);
			basaltemp.setYear(year);
			basaltemp.setMonth(month);
			basaltemp.setDay(day);
			basaltemp.setMeasHour(hour);
			basaltemp.setMeasMinute(minute);
			// Inverse of loadRecord: spinner position 0 stores 30 minutes and position 2 stores
			// 60.
			basaltemp.setTimeLength((spinnerDuration.getSelectedItemPosition() + 2) * 15);
			// In rate mode tvValue is parsed as a double; btnInput_Click has already refused "---"
			// through its negative-value check.
			if (rgPattern.getCheckedRadioButtonId() == ViewIds.rdoPtnRate) {
				basaltemp.setInsulinRate(Double.parseDouble(tvValue.getText().toString()));
			}else if (rgPattern.getCheckedRadioButtonId() == ViewIds.rdoPtnPercent) {
				// Percent mode stores -1 as the rate, which is the marker loadRecord uses to pick
				// percent mode, and the integer text as the percent; in the other branches the
				// percent stays -1.
				basaltemp.setInsulinRate(-1);
				insulinPercent = Integer.parseInt(tvValue.getText().toString());
			}else {
				// Fallback when neither pattern id matches: the value is saved as a rate.
				basaltemp.setInsulinRate(Double.parseDouble(tvValue.getText().toString()));
			}
			basaltemp.setInsulinPercent(insulinPercent);

			basaltemp.setDeviceId(0);
			// Manual cancel stores an empty string; otherwise the cancel fields are packed into
			// the same 12-character form as formatDateTimeKey.
			if (rgCancelPattern.getCheckedRadioButtonId() == (ViewIds.rdo_cancel_manual)) {
				basaltemp.setCancelDatetime("");
			}else {
				basaltemp.setCancelDatetime(String.format("%04d%02d%02d%02d%02d", displayYear, displayMonth, displayDay, displayHour, displayMinute));
			}
			basaltemp.setDeviceId(0);

			// 元のレコード取得
			BasalTempRecord origRecord = new BasalTempRecord();
			origRecord.setRecordId(recordId);

			// The metadata comes from the stored copy; if that copy cannot be loaded, these
			// setters are skipped and updateRecord runs without them.
			if (origRecord.loadById()) {
				basaltemp.setLevel(origRecord.getLevel());
				basaltemp.setClearFlg(origRecord.getClearFlg());
				basaltemp.setStatus(0);		// ステータスは未送信(0)
				// The sync entry time becomes now, while the sync key time is carried over from
				// the stored record.
				basaltemp.setSyncEntDatetime(AppState.currentTimestamp());
				basaltemp.setSyncKeyDatetime(origRecord.getSyncKeyDatetime());
			}

			basaltemp.updateRecord(AppState.mainDb);

			// 変更判定用に値を保持
			dateFormat = formatDateTimeKey();
			lastKey = basaltemp.getCancelDatetime();
			lastValue = NumberUtils.parseDoubleOrDefault(tvValue.getText().toString(), -1d);
			lastDurationPos = spinnerDuration.getSelectedItemPosition();
			lastPatternId = rgPattern.getCheckedRadioButtonId();
			lastCancelId = rgCancelPattern.getCheckedRadioButtonId();

			// 重複データを消す
			BasalTempRecord deduplicateRecord = new BasalTempRecord();
			deduplicateRecord.setRecordId(deleteRecordId);
			deduplicateRecord.markDeletedById(AppState.mainDb);

			// 終了ダイアログ
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(this.getResources().getString(StringIds.saveDoneTitle));
			dialogBuilder.setMessage(this.getResources().getString(StringIds.saveDoneMessage));
			dialogBuilder.setPositiveButton(
					getResources().getString(StringIds.btn_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {

							finish();

						}
					});
			dialogBuilder.show();

			BaseActivity.setDoukiFlg(true);			// サーバ同期

		}catch (@SuppressWarnings("unused") Exception e) {

		}

	}

	// 登録ボタン処理
	public void btnInput_Click(@SuppressWarnings("unused") View vw) {

		try {

			// With a cancel time, both keys are zero-padded 12-character strings, so compareTo
			// orders them like the times themselves; a cancel time equal to or before the start is
			// refused.
			if (rgCancelPattern.getCheckedRadioButtonId() == (ViewIds.rdo_cancel_time)) {
				String strInputDateTime = String.format("%04d%02d%02d%02d%02d", year, month, day, hour, minute);
				String strCancelDateTime = String.format("%04d%02d%02d%02d%02d", displayYear, displayMonth, displayDay, displayHour, displayMinute);

				if (strInputDateTime.compareTo(strCancelDateTime) >= 0) {

					dialogBuilder = new AlertDialog.Builder(this);		// OKダイアログ
					dialogBuilder.setTitle(this.getResources().getString(StringIds.inputErrorTitle));
					dialogBuilder.setMessage(this.getResources().getString(StringIds.cancelTimeErrorMessage));
					dialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
								}
							});
					dialogBuilder.show();

					return;			// エラーのため処理なし

				}
			}

			// The empty marker "---" comes back as -1 and is refused, while 0 passes.
			if (NumberUtils.parseDoubleOrDefault(tvValue.getText().toString(), -1d) < 0) {

				AlertDialog.Builder	builder = new AlertDialog.Builder(this);
				builder.setTitle(this.getResources().getString(StringIds.inputErrorTitle));
				builder.setMessage(this.getResources().getString(StringIds.inputErrorMessage));
				builder.setPositiveButton("OK",
										  new DialogInterface.OnClickListener() {
											  public void onClick(DialogInterface dialog, int which) {

											  }
										  });
				builder.show();

				return;		// エラーのため処理なし
			}


			// A save takes at most two confirmations: this one, then confirmSave's prompt when
			// another record shares the minute.
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(StringIds.saveConfirmTitle))
			.setMessage(getResources().getString(StringIds.saveConfirmMessage))
			.setPositiveButton(
					getResources().getString(StringIds.btn_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {

							confirmSave();

						}
					})
			.setNegativeButton(
					getResources().getString(StringIds.btn_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					}).show();

		}catch (@SuppressWarnings("unused") Exception e) {

		}

	}

	// 削除ダイアログ
	private void showDeleteConfirm() {

		// Yes marks the edited record deleted in the main database and shows the completion
		// dialog; No leaves everything unchanged.
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(StringIds.delete_confirm_title))
		.setMessage(getResources().getString(StringIds.delete_confirm_message))
		.setPositiveButton(
				getResources().getString(StringIds.btn_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {

						// 削除
						BasalTempRecord basaltempdelete = new BasalTempRecord();
						basaltempdelete.setRecordId(recordId);
						basaltempdelete.markDeletedById(AppState.mainDb);

						showFinishDialog();

					}
				})
		.setNegativeButton(
				getResources().getString(StringIds.btn_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();


	}

	// 処理終了ダイアログ
	private void showFinishDialog() {

		AlertDialog.Builder		builder = new AlertDialog.Builder(this);

		try {

			builder.setTitle(getResources().getString(StringIds.delete_done_title));
			builder.setMessage(getResources().getString(StringIds.delete_done_message));
			builder.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							finish();
						}
					});
			builder.show();

			// The sync flag is raised right after the dialog is shown, independent of when OK is
			// pressed.
			BaseActivity.setDoukiFlg(true);			//サーバ同期

		}catch (@SuppressWarnings("unused") Exception e) {

		}

	}

	// 値パターン押下処理
	public void rdoPtn_Click(View vw) {

		// Switching to either pattern discards the typed value, since a rate such as "1.250" could
		// not be read as an integer percent; hiding btnDecimal in percent mode leaves the
		// three-digit limit as the only rule there.
		try {

			RadioButton rb = (RadioButton) findViewById(rgPattern.getCheckedRadioButtonId());

			if (rb == rbNumeric) {
				tvPatternHint.setText(getResources().getText(StringIds.hint_rate));
				tvValue.setText("---");
				btnDecimal.setVisibility(View.VISIBLE);
			}else if (rb == rbSpecial) {
				tvPatternHint.setText(getResources().getText(StringIds.hint_percent));
				tvValue.setText("---");
				btnDecimal.setVisibility(View.INVISIBLE);
			}

		}catch (@SuppressWarnings("unused") Exception e) {

		}

	}

    // 手動解除or指定時刻パターン押下
	public void rdoCancelPtn_Click(View vw) {

		// Choosing a cancel time starts it at the current moment and shows the cancel rows;
		// choosing manual hides them but keeps the display* values, which getDateTimeKey then
		// ignores.
		try {

			RadioButton rb = (RadioButton) findViewById(rgCancelPattern.getCheckedRadioButtonId());

			if (rb == rbCancelOn) {

				// 時刻設定
				Calendar calendar = Calendar.getInstance();
				displayYear = calendar.get(Calendar.YEAR);
				displayMonth = calendar.get(Calendar.MONTH) + 1;
				displayDay = calendar.get(Calendar.DATE);
				displayHour = calendar.get(Calendar.HOUR_OF_DAY);
				displayMinute = calendar.get(Calendar.MINUTE);
				updateDisplay();

				// 表示
				layoutDisplay.setVisibility(View.VISIBLE);

			}else if (rb == rbCancelOff) {
				// 非表示
				layoutDisplay.setVisibility(View.GONE);
			}

		}catch (@SuppressWarnings("unused") Exception e) {

		}

	}

	// Buttonをクリックした時
	@SuppressWarnings("deprecation")
	@Override
	public void btnPicDate_Click(View vw){
		// A start-row click uses the inherited picker, and a cancel-row click opens the custom
		// date picker seeded from the cancel date; a view matching neither does nothing.
		if(vw == dateRow) {
			super.btnPicDate_Click(vw);
		}
		if(vw == this.layoutDateTimeRow) {
			selectedYear = displayYear;
			selectedMonth = displayMonth;
			selectedDay = displayDay;
			showDatePicker();
		}
	}

	@Override
	public void btnPicDatetime_Click(View vw){

		if(vw == dateRow) {
			isDateTimeMode = false;
			super.btnPicDatetime_Click(vw);
		}
		else if(vw == this.layoutDateTimeRow) {
			// Marks the pending result as a cancel time for dateTimeSetListener2; below TIRAMISU,
			// the showDateTimePicker path writes to the cancel fields without reading this flag.
			isDateTimeMode = true;

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				// selectedMonth is seeded 1-based here; showDateTimePicker passes selectedMonth -
				// 1 to the dialog.
				selectedYear = displayYear;
				selectedMonth = displayMonth;
				selectedDay = displayDay;
				selectedHour = displayHour;
				selectedMinute = displayMinute;

				showDateTimePicker();
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// This dialog takes a zero-based month, hence displayMonth - 1;
					// dateTimeSetListener2 adds 1 back.
					dateTimePickerDialog = new DateTimePickerDialog(this, 3, dateTimeSetListener2, displayYear, displayMonth - 1, displayDay, displayHour, displayMinute, true);
					dateTimePickerDialog.setTitle(getText(StringIds.dateTimeDialogTitle));
				} else {
					dateTimePickerDialog = new DateTimePickerDialog(this, dateTimeSetListener2, displayYear, displayMonth - 1, displayDay, displayHour, displayMinute, true);
				}

				dateTimePickerDialog.onCreatePanelView(displayYear);
				dateTimePickerDialog.onCreatePanelView(displayMonth - 1);
				dateTimePickerDialog.onCreatePanelView(displayDay);
				dateTimePickerDialog.onCreatePanelView(displayHour);
				dateTimePickerDialog.onCreatePanelView(displayMinute);
				dateTimePickerDialog.show();
			}
		}
	}

	// 現在日時ボタン
	@Override
	public void btnPicNowtime_Click(View vw){

		// Clears the pending-target flag, then sets the start or the cancel date and time to now,
		// depending on which time row was clicked.
		isDateTimeMode = false;
		Calendar calendar = Calendar.getInstance();
		if(vw == timeRow) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DATE);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			UpdateDate();
		}
		else if(vw == this.layoutTimeRow) {
			displayYear = calendar.get(Calendar.YEAR);
			displayMonth = calendar.get(Calendar.MONTH) + 1;
			displayDay = calendar.get(Calendar.DATE);
			displayHour = calendar.get(Calendar.HOUR_OF_DAY);
			displayMinute = calendar.get(Calendar.MINUTE);
			updateDisplay();
		}
	}

	/**
	 * Takes the result of DateTimePickerDialog, whose month argument is zero-based. A date after
	 * today is refused when minDateEnabled is set, and the picker reopens with the refused values
	 * so the user can correct them. The check is by day only, so a later time today passes.
	 */
	DateTimePickerDialog.OnDateTimeSetListener dateTimeSetListener2 = new DateTimePickerDialog.OnDateTimeSetListener() {

		// 入力終了時の処理
        @SuppressWarnings("deprecation")
		@Override
        public void onDateTimeSet(DatePicker view, TimePicker timePicker, int year, int month, int dayOfMonth, int hourOfDay, int minute) {

        	Calendar calNow = Calendar.getInstance();
        	String nowDate = String.format("%04d%02d%02d", calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH) + 1, calNow.get(Calendar.DAY_OF_MONTH));
        	String inputDate = String.format("%04d%02d%02d", year, month + 1, dayOfMonth) ;

        	// Both dates are compared as yyyyMMdd strings, and a negative day count is handled as
        	// an input date after today.
        	long temp = AppState.daysBetweenDateStrings("yyyymmdd", inputDate, nowDate);
        	if ( temp < 0 && minDateEnabled) {

        		// 現在日時より未来日付の場合にはエラー表示
        		selectedYear = year;
	        	// selectedMonth keeps the zero-based month here because the reopened dialog takes
	        	// it unchanged.
	        	selectedMonth = month;
	        	selectedDay = dayOfMonth;
	        	selectedHour = hourOfDay;
	        	selectedMinute = minute;

	        	AlertDialog.Builder builderErr = new AlertDialog.Builder(context);
		        builderErr.setTitle(context.getResources().getString(StringIds.future_date_title));
		        builderErr.setMessage(context.getResources().getString(StringIds.future_date_message));
		        builderErr.setPositiveButton(
			        	  "OK"
			        	  ,
			        	  new DialogInterface.OnClickListener() {
			                  @Override
			                  public void onClick(DialogInterface dialog, int which) {

			                  	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			                  		dateTimePickerDialog = new DateTimePickerDialog(context,3,dateTimeSetListener2,selectedYear,selectedMonth,selectedDay,selectedHour,selectedMinute,true);
			                  		dateTimePickerDialog.setTitle(context.getText(StringIds.dateTimeDialogTitle));
			                  	} else {
			                  		dateTimePickerDialog = new DateTimePickerDialog(context,dateTimeSetListener2,selectedYear,selectedMonth,selectedDay,selectedHour,selectedMinute,true);
			                  	}
			                  	dateTimePickerDialog.onCreatePanelView(selectedYear);
			                  	dateTimePickerDialog.onCreatePanelView(selectedMonth);
			                  	dateTimePickerDialog.onCreatePanelView(selectedDay);
			                  	dateTimePickerDialog.onCreatePanelView(selectedHour);
			                  	dateTimePickerDialog.onCreatePanelView(selectedMinute);

			                  	// A new LayoutParams with TOP gravity is applied to the reopened
			                  	// dialog's window before it is shown.
			                  	WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			                  	params.gravity = Gravity.TOP;
			            		dateTimePickerDialog.getWindow().setAttributes(params);
			                  	dateTimePickerDialog.show();
			                }
			             });
		        builderErr.show();
        	}else {
        		// 正常
        		if(isDateTimeMode) {
        			// When isDateTimeMode is set the pick goes to the cancel fields, and the flag
        			// is then cleared so later picks go to the start fields.
        			displayYear = year;
        			displayMonth = month + 1;
        			displayDay = dayOfMonth;
        			displayHour = hourOfDay;
        			displayMinute = minute;

        			updateDisplay();
        			isDateTimeMode = false;
        		}else {
        			// The outer instance is named explicitly because the parameters year through
        			// minute shadow the inherited fields.
        			BasalDtTempEdit.this.year = year;
        			BasalDtTempEdit.this.month = month + 1;
		            BasalDtTempEdit.this.day = dayOfMonth;
		            BasalDtTempEdit.this.hour = hourOfDay;
		            BasalDtTempEdit.this.minute = minute;

		            UpdateDate();
        		}
        	}
        }
    };


	/**
	 * A date-only variant that writes the cancel date; unlike dateTimeSetListener2, it refuses
	 * future dates whether or not minDateEnabled is set.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		// 入力終了時の処理
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        	Calendar calNow = Calendar.getInstance();
    		String nowDate = String.format("%04d%02d%02d", calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH) + 1, calNow.get(Calendar.DAY_OF_MONTH));
    		String inputDate = String.format("%04d%02d%02d", year, month + 1, dayOfMonth);

    		long temp = AppState.daysBetweenDateStrings("yyyymmdd", inputDate, nowDate);
    		if ( temp < 0) {

    			// 現在日時より未来日付の場合にはエラー表示
            	selectedYear = year;
    			selectedMonth = month;
    			selectedDay = dayOfMonth;

                AlertDialog.Builder builderErr = new AlertDialog.Builder(context);
                builderErr.setTitle(context.getResources().getString(StringIds.future_date_title));
                builderErr.setMessage(context.getResources().getString(StringIds.future_date_message));
   		        builderErr.setPositiveButton(
    		        	  "OK"
    		        	  ,
    		        	  new DialogInterface.OnClickListener() {
    		                  @Override
    		                  public void onClick(DialogInterface dialog, int which) {
    		                	// The reopened platform date dialog gets the zero-based month kept
    		                	// in selectedMonth.
    		                	datePickerDialog = new DatePickerDialog(context,dateSetListener,selectedYear,selectedMonth,selectedDay);
	   			     			datePickerDialog.onCreatePanelView(selectedYear);
	   			     			datePickerDialog.onCreatePanelView(selectedMonth);
	   			     			datePickerDialog.onCreatePanelView(selectedDay);
	   			     			datePickerDialog.show();
    		                }
    		             });
    		     builderErr.show();

    		} else {
    			// 正常
    			displayYear = year;
    			// The month is converted back to 1-based for the display fields.
    			displayMonth = month + 1;
    			displayDay = dayOfMonth;

	        	updateDisplay();
    		}
        }
    };

	// Buttonをクリックした時
	@Override
	public void btnPicTime_Click(View vw){

		// As in btnPicDate_Click, the start row defers to the inherited picker and the cancel row
		// opens showTimePicker, seeded from the cancel time.
		if(vw == timeRow) {
			super.btnPicTime_Click(vw);
		}
		if(vw == this.layoutTimeRow) {
    		showTimePicker();
		}
	}

	/**
	 * Writes a picked time into the cancel hour and minute only, leaving the cancel date as it
	 * was.
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener2 = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			displayHour = hourOfDay;
			displayMinute = minute;

			updateDisplay();

		}
	};

	// 時間ピッカー表示
	public void showTimePicker() {
		// TimePickerDialog2 is seeded with the cancel time; cancelling the dialog keeps the old
		// values.
		TimePickerDialog2 timePicker = new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback(){
			@Override
			public void onTimeSet(DialogInterface dialog, int which, int hourOfDay, int minute) {
				displayHour = hourOfDay;
				displayMinute = minute;

	            updateDisplay();
			}

			@Override
			public void onCancel() {

			}
		}, displayHour, displayMinute, "");
		timePicker.show();
	}

	// 日時ピッカー表示
	public void showDateTimePicker() {

		// Opens DateTimePickerDialog2 with the selected* values, passing selectedMonth - 1. On
		// confirm, the callback stores the pick in selected* and applyPickedDateTime checks it; on
		// refusal, this method is called again with those same values.
		final DateTimePickerDialog2 dateTimePicker = new DateTimePickerDialog2(this, new DateTimePickerDialog2.OnDateTimeSetListener(){

			@Override
			public void onDateTimeSet(DialogInterface dialog, int which, int year, int month, int day, int hour, int minute) {

				// ここで選択した日付が未来かどうかを判定する
    			selectedYear = year;
    			selectedMonth = month;
    			selectedDay = day;
    			selectedHour = hour;
    			selectedMinute = minute;

				applyPickedDateTime ();

			}

			@Override
			public void onCancel() {

			}

		}, selectedYear, selectedMonth - 1, selectedDay, selectedHour, selectedMinute, "");

        // The dialog window is placed at the top of the screen before it is shown.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP;
        dateTimePicker.getWindow().setAttributes(params);

		dateTimePicker.show();

	}

	/**
	 * Checks selected* as a date only, using selectedMonth unchanged both in the comparison string
	 * and as displayMonth; a future date shows an error whose OK reopens showDatePicker with the
	 * refused values.
	 */
	public void applyPickedDate2 () {

		Calendar calNow = Calendar.getInstance();
		String nowDate = String.format("%04d%02d%02d", calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH) + 1, calNow.get(Calendar.DAY_OF_MONTH));
		String inputDate = String.format("%04d%02d%02d", selectedYear, selectedMonth, selectedDay);

		long temp = AppState.daysBetweenDateStrings("yyyymmdd", inputDate, nowDate);
		if ( temp < 0) {

			// 現在日時より未来日付の場合
			AlertDialog.Builder builderErr = new AlertDialog.Builder(context);
			builderErr.setTitle(context.getResources().getString(StringIds.future_date_title));
			builderErr.setMessage(context.getResources().getString(StringIds.future_date_message));
			builderErr.setPositiveButton(
					  "OK"
					  , new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog, int which) {
							 showDatePicker();
						  }
					  }
			);
			builderErr.show();

        } else {

			// 正常
        	displayYear = selectedYear;
        	// Only the cancel date changes; the cancel hour and minute are kept.
        	displayMonth = selectedMonth;
        	displayDay = selectedDay;
        	updateDisplay();			// 入力値の置き換え

        }
	}

	/**
	 * Runs the same day-level future check as applyPickedDate2, then copies all five selected*
	 * values into the cancel fields; the start fields are never touched here.
	 */
	public void applyPickedDateTime () {

		Calendar calNow = Calendar.getInstance();
		String nowDate = String.format("%04d%02d%02d", calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH) + 1, calNow.get(Calendar.DAY_OF_MONTH));
		String inputDate = String.format("%04d%02d%02d", selectedYear, selectedMonth, selectedDay);

		long temp = AppState.daysBetweenDateStrings("yyyymmdd", inputDate, nowDate);
		if ( temp < 0) {

			// 現在日時より未来日付の場合
			AlertDialog.Builder builderErr = new AlertDialog.Builder(context);
			builderErr.setTitle(context.getResources().getString(StringIds.future_date_title));
			builderErr.setMessage(context.getResources().getString(StringIds.future_date_message));
			builderErr.setPositiveButton(
					  "OK"
					  , new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog, int which) {
							 showDateTimePicker();
						  }
					  }
			);
			builderErr.show();

		}else {
			// 正常
        	displayYear = selectedYear;
        	displayMonth = selectedMonth;
        	displayDay = selectedDay;
        	displayHour = selectedHour;
        	displayMinute = selectedMinute;
        	updateDisplay();
		}
	}

	// 解除日時のキー(手動解除の場合は空文字)
	protected String getDateTimeKey() {
		// Manual cancel gives an empty key, matching the empty cancel string saveRecord stores, so
		// the change check compares like with like.
		if (rgCancelPattern.getCheckedRadioButtonId() == ViewIds.rdo_cancel_manual) {
			return "";
		}
		return String.format("%04d%02d%02d%02d%02d", displayYear, displayMonth, displayDay, displayHour, displayMinute);
	}

	// 日付ピッカー表示
	public void showDatePicker() {

		// DatePickerAlertDialog receives selectedMonth - 1; its callback stores the pick in
		// selected* and passes it to applyPickedDate2.
		final DatePickerAlertDialog dateTimePicker = new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {

			@Override
			public void onClick(DialogInterface dialog, int which, int year, int month, int day) {

				selectedYear = year;
    			selectedMonth = month;
    			selectedDay = day;

				applyPickedDate2();

			}

			@Override
			public void onCancel() {

			}

		}, selectedYear, selectedMonth - 1, selectedDay, "");

		dateTimePicker.show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before CreateInit, because all of its lookups go through
		// findViewById.
		setContentView(LayoutIds.basal_dt_temp_edit);

		TextView titleText = (TextView)findViewById(ViewIds.txtTitle);
    	// The title size comes from AppState.fitTextSize, given the title text, the display width
    	// and the display metrics.
    	titleText.setTextSize(AppState.fitTextSize(this.getText(StringIds.screen_title).toString(), this.getDisplayWidth(), this.getMetrics()));
		CreateInit();
	}
}
