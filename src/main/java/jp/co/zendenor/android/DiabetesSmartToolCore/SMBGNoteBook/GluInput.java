/*
 * Screen for entering, editing or deleting one blood-glucose reading. onCreate picks a layout and
 * calls CreateInit, which wires the keypad, fills date, value, meal flag and timing spinner from
 * the launching Intent's extras, and records a baseline of those values. The keypad handlers build
 * the value as text in editText, with "---" marking an empty box; saveMeasurement validates it,
 * builds an SmbgRecord and passes it to finishOrConfirm for insert or update. checkEditMode
 * compares the live input with the baseline to set EditGmnMode, which the guarded navigation
 * methods use to offer saving before leaving; a pairing result restarts the BLE service and may
 * ask for BLE log consent.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.SmbgRecord;
import app.db.TimeZoneRecord;
import esmbp.ActivityChecker;
import app.meter2.ServiceController;
import glucose.AppLog;
import helpers.AppInitializer;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.FloatUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ImageTextArrayAdapter;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.PairStart;

@SuppressWarnings("deprecation")
public class GluInput extends DateTimeInputActivity {

	// 画面部品
	private TextView editText;
	/**
	 * Digit keys, looked up inside the keypad layout in CreateInit; BtnNum_Click tells them apart
	 * by reference equality with the clicked view, so each field must hold the exact view instance
	 * the layout dispatches clicks from.
	 */
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private Button button0;

	// クリアボタン
	private Button clearButton;

	// 食後前ボタン
	private ImageButton shokugoButton;

	// インスリン登録ボタン
	private ImageButton insulinInputButton;
	/**
	 * Both insulin buttons are shown or hidden together, and BtnInsulinInput_Click picks its
	 * target screen from a preference rather than from which button was pressed.
	 */
	private ImageButton insulinInputMultiButton;

	// 完了ボタン
	protected Button applyButton;
	/**
	 * Delete is shown only when editing an existing reading.
	 */
	private Button deleteButton;
	private Button cancelButton;
	/**
	 * Position p stands for time-zone code p + 1: every read adds 1 and every write subtracts 1,
	 * so the order of glu_timing_titles has to follow the zone codes.
	 */
	private Spinner timingSpinner;

	// フラグ
	protected boolean isTablet = false;
	/**
	 * Set in CreateInit from the FromActivity extra; fromDmnoteInput is also forced true before a
	 * guarded save so that finishOrConfirm closes the screen without its dialog.
	 */
	private boolean fromInsulinInput;
	private boolean fromEventInput;
	private boolean fromDailyGraph;
	private boolean fromDmnoteInput;

	// SMBG Data
	private SmbgRecord measurement = null;

	// 小数点ボタン
	private Button buttonDot;

	// 食事フラグ
	public int mealFlag;

	// 編集前値保持変数
	protected int measId;
	/**
	 * Baseline captured after setup and again after each save; checkEditMode compares the live
	 * input against these to decide EditGmnMode.
	 */
	private float glucoseValue;
	private int originalShokugo;
	private int originalTiming;
	// 編集前日時 (yyyyMMddHHmm)
	private String gmnDt;

	// 設定値
	protected static SharedPreferences sharedPrefs;

	// メッセージダイアログ
	private String dialogTitle;
	/**
	 * Texts for the dialog after a successful save, chosen in CreateInit as register or update
	 * wording depending on measId.
	 */
	private String dialogMessage;

	// 削除確認ダイアログ
	private void showDeleteConfirm() {
		// The record to delete is a fresh SmbgRecord carrying only measId; choosing No does
		// nothing and leaves the screen open.
		new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.delete_confirm_title)).setMessage(
				getResources().getString(StringIds.delete_confirm_message)).setPositiveButton(
				getResources().getString(StringIds.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 血糖値削除
						SmbgRecord recSmbg = new SmbgRecord();
						recSmbg.setRecordId(measId);
						recSmbg.markDeleted(AppState.mainDb);
						showCompletionDialog();
					}
				}).setNegativeButton(getResources().getString(StringIds.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	// 完了ダイアログ
	private void showCompletionDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		try {
			alertDialog.setTitle(getResources().getString(StringIds.delete_complete_title));
			alertDialog.setMessage(getResources().getString(StringIds.delete_complete_message));
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK closes the screen, so the deleted reading is no longer open for editing.
					finish();
				}
			});
			alertDialog.show();
			// The flag is set right after the dialog is shown, before OK is pressed; an exception
			// while building the dialog skips it silently.
			BaseActivity.setDoukiFlg(true);
		} catch (Exception e) {
		}

	}

	// BLEログ取得設定をPrefに保存し、ログ送信待機回数を0に初期化
	private void saveBleLogSetting(String log) {

		// Both keys go into one synchronous commit so the choice and the reset counter are stored
		// together; any non-empty value stops confirmBleLog from asking again.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("pref_ble_log", log);
		editor.putInt("pref_ble_log_send_count", 0);
		editor.commit();

	}

	// 測定値を保存し、完了ダイアログを表示するか画面を閉じる
	private void finishOrConfirm() {
		// A record id of -1 is what saveMeasurement sets for new readings, so it selects insert;
		// mUpdFlg records which path ran and later decides in resetInputOrFinish whether to close.
		if (measurement.getRecordId() == -1) {
			mUpdFlg = false;
			measurement.insertRecord(AppState.mainDb);
		} else {
			mUpdFlg = true;
			measurement.updateRecord(AppState.mainDb);
		}

		// 比較用に入力された値を覚える
		gmnDt = formatDateTimeKey();
		glucoseValue = FloatUtils.parseFloatOrDefault(editText.getText().toString(), -1.0f);
		originalShokugo = mealFlag = measurement.getShokugo();
		originalTiming = timingSpinner.getSelectedItemPosition() + 1;

		// Saves from the DM note flow or on tablets close at once; otherwise the completion dialog
		// waits for OK before resetInputOrFinish runs.
		if (fromDmnoteInput || isTablet) {
			BaseActivity.setDoukiFlg(true);
			finish();
		} else {
			new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(
					dialogMessage).setPositiveButton(
					getResources().getString(StringIds.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resetInputOrFinish();
						}
					}).show();
			BaseActivity.setDoukiFlg(true);
		}
	}

	private void resetInputOrFinish() {
		// After an update the screen closes; after an insert it stays open with the value reset
		// for the next reading, and measId is still -1 so the next save inserts again.
		if (mUpdFlg) {
			finish();
			System.gc();
		} else {
			if (measId < 0) {
				editText.setText("---");
				// 比較用にリセットした値を覚えなおす
				glucoseValue = FloatUtils.parseFloatOrDefault(editText.getText().toString(), -1.0f);
			}
		}
	}

	/**
	 * Defaults for a new reading: current local date and time, the "---" placeholder and measId
	 * -1. mealFlag is set to 1 and then flipped by toggleShokugo, so a new reading starts at 0
	 * with the before-meal icon.
	 */
	private void initNewMeasurement() {
		measId = -1;
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		editText.setText("---");
		mealFlag = 1;
		toggleShokugo();
	}

	// BLE LOG 説明画面
	private void showBleLogInfo() {
		// Shown only after the user accepts log collection; with setCancelable(false) it closes
		// only through OK.
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(getResources().getString(StringIds.ble_log_title))
				.setMessage(getResources().getString(StringIds.ble_log_info_message))
				.setPositiveButton(getResources().getString(StringIds.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}

						}).show();
	}

	// 入力キャンセル
	public void BtnCancel_Click(View v) {
		try {
			// Closes only when the click came from the cancel button itself; any exception is
			// swallowed.
			if (v == cancelButton) {
				finish();
			}
		} catch (Exception e) {
		}
	}

	// クリア
	public void BtnClear_Click(View v) {
		// The placeholder is what BtnNum_Click and BtnTen_Click treat as an empty box.
		if (v == clearButton) {
			editText.setText("---");
		}
	}
	
	// 削除
	public void BtnDelete_Click(View v) {
		// Only a confirmation is shown here; the record is marked deleted from that dialog's Yes
		// handler.
		try {
			// 測定削除
			showDeleteConfirm();
		} catch (Exception e) {
		}
	}

	// 低血糖登録
	public void BtnHypoglycemiaInput_Click(View v) {
		try {
			// The event screen receives the current date and time and FromActivity "GluInput", the
			// same extra keys CreateInit reads when it comes back from EventInput.
			Intent intent = new Intent(Intent.ACTION_MAIN);

			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInput");

			intent.putExtra("EVENT_KBN", 7);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("FromActivity", "GluInput");
			intent.putExtra("MeasYear", year);
			intent.putExtra("MeasMonth", month);
			intent.putExtra("MeasDay", day);
			intent.putExtra("MeasHour", hour);
			intent.putExtra("MeasMinute", minute);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// EditGmnMode must be refreshed first, because the guarded start asks to save only
			// when the input differs from the baseline.
			checkEditMode();
			this.guardedStartHypoInput(intent);

		} catch (Exception e) {
			e.getMessage();
		}
	}

	// 食後前
	public void BtnImgShokugo_Click(View v) {
		try {
			// Only flips mealFlag and its icon; the timing spinner is not recomputed here, though
			// UpdateDate uses mealFlag the next time the date or time changes.
			toggleShokugo();
		} catch (Exception e) {
		}
	}

	// 登録・更新ボタン
	public void BtnInput_Click(View v) {
		// 測定値の登録・更新
		saveMeasurement();
	}

	// インスリン登録
	public void BtnInsulinInput_Click(View v) {
		Intent intent = new Intent(Intent.ACTION_MAIN);

		// 登録方法の判断
		String packageName = null;
		String className = null;

		// Preference value 0, also the default when unset, opens the single insulin screen; any
		// other value opens the multi-entry screen.
		if (sharedPrefs.getInt("PrefInsulinInputMode", 0) == 0) {
			packageName = AppConstants.packageName;
			className = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInput";
		} else {
			packageName = AppConstants.packageName;
			className = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInputMulti";
		}

		intent.setClassName(packageName, className);

		// CreateInit accepts these same extra keys back from InsulinInput and InsulinInputMulti to
		// restore the date and time.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FromActivity", "GluInput");
		intent.putExtra("MeasYear", year);
		intent.putExtra("MeasMonth", month);
		intent.putExtra("MeasDay", day);
		intent.putExtra("MeasHour", hour);
		intent.putExtra("MeasMinute", minute);
		checkEditMode();
		this.guardedStartInsulinInput(intent);

	}

	// 数値の入力
	public void BtnNum_Click(View v) {
		try {
			// Length limits per unit: with unit 0 at most 3 characters, so "120" blocks a fourth
			// digit; otherwise at most 2 digits before the point and one after it, since for "5.3"
			// the length 3 minus the point index 1 gives 2 and stops further input.
			int maxLen = 0;

			// The placeholder is cleared first so the first digit replaces it instead of being
			// appended.
			if (editText.getText().toString().equals("---")) {
				editText.setText("");
			}

			if (AppState.getGlucoseUnitKbn() == 0) {
				maxLen = 3;
				if (editText.getText().toString().length() >= maxLen) {
					return;
				}
			} else {
				if (editText.getText().toString().indexOf(".") == -1) {
					maxLen = 2;
					if (editText.getText().toString().length() >= maxLen) {
						return;
					}
				} else {
					maxLen = 2;
					if ((editText.getText().toString().length() - editText.getText().toString()
							.indexOf(".")) >= maxLen) {
						return;
					}
				}
			}

			// A lone "0" is dropped so that typing 0 then 5 gives "5", not "05"; "0." is kept
			// because it is not equal to "0".
			if (editText.getText().toString().equals("0")) {
				editText.setText("");
			}

			// Exactly one branch appends a digit; a view matching none of them leaves the text as
			// it is after the clearing steps above.
			if (v == button1) {
				editText.setText((editText.getText() + "1"));
			}
			if (v == button2) {
				editText.setText((editText.getText() + "2"));
			}
			if (v == button3) {
				editText.setText((editText.getText() + "3"));
			}
			if (v == button4) {
				editText.setText((editText.getText() + "4"));
			}
			if (v == button5) {
				editText.setText((editText.getText() + "5"));
			}
			if (v == button6) {
				editText.setText((editText.getText() + "6"));
			}
			if (v == button7) {
				editText.setText((editText.getText() + "7"));
			}
			if (v == button8) {
				editText.setText((editText.getText() + "8"));
			}
			if (v == button9) {
				editText.setText((editText.getText() + "9"));
			}
			if (v == button0) {
				editText.setText((editText.getText() + "0"));
			}
		} catch (Exception e) {
		}
	}

	// 小数点の入力
	public void BtnTen_Click(View v) {
		// The point on an empty "---" box gives "0."; a second point is ignored. The button is
		// invisible for unit 0, so this applies only to decimal units.
		if (v == buttonDot) {
			String input = editText.getText().toString();
			if ("---".equals(input)) {
				editText.setText("0.");
			} else {
				if (input.indexOf(".") == -1) {
					editText.setText(input + ".");
				}
			}
		}
	}

	// OnRestore処理の共通化
	@Override
	protected void CreateInit() {

		// Base setup runs first, then the lookups below, which rely on the content view that
		// onCreate sets before calling CreateInit.
		super.CreateInit();
		super.showDeviceLinks();

		// 部品取得
		editText = (TextView) findViewById(ViewIds.glucose_value);
		// Temporary value; it is replaced below by the stored glucose or by the "---" placeholder.
		editText.setText("0");
		View buttonLayout = findViewById(ViewIds.keypad);
		button1 = (Button) buttonLayout.findViewById(ViewIds.button_1);
		button2 = (Button) buttonLayout.findViewById(ViewIds.button_2);
		button3 = (Button) buttonLayout.findViewById(ViewIds.button_3);
		button4 = (Button) buttonLayout.findViewById(ViewIds.button_4);
		button5 = (Button) buttonLayout.findViewById(ViewIds.button_5);
		button6 = (Button) buttonLayout.findViewById(ViewIds.button_6);
		button7 = (Button) buttonLayout.findViewById(ViewIds.button_7);
		button8 = (Button) buttonLayout.findViewById(ViewIds.button_8);
		button9 = (Button) buttonLayout.findViewById(ViewIds.button_9);
		button0 = (Button) buttonLayout.findViewById(ViewIds.button_0);
		clearButton = (Button) buttonLayout.findViewById(ViewIds.button_clear);
		buttonDot = (Button) buttonLayout.findViewById(ViewIds.button_dot);

		// 単位判定
		if (AppState.getGlucoseUnitKbn() == 0) {
			// 整数入力の単位の場合は小数点ボタンを非表示
			buttonDot.setVisibility(View.INVISIBLE);
		}

		shokugoButton = (ImageButton) findViewById(ViewIds.button_shokugo);

		// インスリン登録ボタン
		insulinInputButton = (ImageButton) findViewById(ViewIds.button_insulin_input);
		insulinInputMultiButton = (ImageButton) findViewById(ViewIds.button_insulin_input_multi);

		// 条件によりインスリン関連のボタンを非表示
		if (ActivityChecker.isLimitedMode() == true) {
			insulinInputButton.setVisibility(View.GONE);
			insulinInputMultiButton.setVisibility(View.GONE);
		} else {
			insulinInputButton.setVisibility(View.VISIBLE);
			insulinInputMultiButton.setVisibility(View.VISIBLE);
		}

		// 完了・削除・キャンセルボタン
		applyButton = (Button) findViewById(ViewIds.button_apply);
		deleteButton = (Button) findViewById(ViewIds.button_delete);
		cancelButton = (Button) findViewById(ViewIds.button_cancel);
		timingSpinner = (Spinner) findViewById(ViewIds.spinner_timing);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// In a restricted build the insulin buttons are hidden unless PrefControlModeInsulin is
		// true; otherwise the limited-mode result above stands.
		boolean bGluMeasTiming = AppState.isRestrictedBuild();

		// インスリン登録ボタンを消すか決める
		if (bGluMeasTiming && !(sharedPrefs.getBoolean("PrefControlModeInsulin", false))) {
			insulinInputButton.setVisibility(View.GONE);
			insulinInputMultiButton.setVisibility(View.GONE);
		}

		// Spinner Adapter Info
		Boolean dispType = true;
		// dispType is false only in a staging build with PrefDisplayMode explicitly false; the
		// adapter receives it for rendering the spinner rows.
		if ((AppState.isStagingBuild() == false) || (sharedPrefs.getBoolean("PrefDisplayMode", true)) == true) {
			dispType = true;
		} else {
			dispType = false;
		}
		String[] gluTimingTitle;
		gluTimingTitle = getResources().getStringArray(ArrayIds.glu_timing_titles);
		ImageTextArrayAdapter adapter = 
		new ImageTextArrayAdapter(this, LayoutIds.timing_spinner_item, gluTimingTitle, dispType);
		timingSpinner.setAdapter(adapter);

		// Bundle使ってdata passing
		Bundle bundle = getIntent().getExtras();

		// A positive MeasID selects edit mode; a missing key reads as 0 from Bundle.getInt, so it
		// and any non-positive id fall through to initNewMeasurement, which sets measId to -1.
		if (bundle != null && (measId = bundle.getInt("MeasID")) > 0) {

			// 部品にデータ設定
			year = bundle.getInt("MeasYear");
			month = bundle.getInt("MeasMonth");
			day = bundle.getInt("MeasDay");
			hour = bundle.getInt("MeasHour");
			minute = bundle.getInt("MeasMinute");

			editText.setText(AppState.formatGlucoseValue(bundle.getFloat("Glucose")));

			// Shokugo 1 sets mealFlag 0 and the toggle flips it to 1 with the after-meal icon; any
			// other value ends as 0 with the before-meal icon, so the stored flag is mirrored.
			if (bundle.getInt("Shokugo") == 1) {
				mealFlag = 0;
			} else {
				mealFlag = 1;
			}

			toggleShokugo();
		} else {
			initNewMeasurement();
		}

		// Timing setting
		if (sharedPrefs.getBoolean("PrefGluMeasTiming", true)) {

			shokugoButton.setVisibility(View.GONE);
			timingSpinner.setVisibility(View.VISIBLE);

			if (measId > 0) {
				// This local shadows the measurement field, so the field stays untouched here.
				SmbgRecord measurement = new SmbgRecord();
				measurement.setRecordId(measId);
				if (measurement.loadById() == true) {
					timingSpinner.setSelection(measurement.getTimeZone() - 1);
				} else {
					timingSpinner.setSelection(0);
				}
			} else {
				timingSpinner.setSelection(TimeZoneRecord.getZoneCodeAtTime(hour, minute, mealFlag) - 1);
			}
		} else {
			shokugoButton.setVisibility(View.VISIBLE);
			timingSpinner.setVisibility(View.GONE);
		}

		// 比較用に入力された値を覚える
		gmnDt = formatDateTimeKey();
		glucoseValue = FloatUtils.parseFloatOrDefault(editText.getText().toString(), -1.0f);
		originalShokugo = mealFlag;
		originalTiming = timingSpinner.getSelectedItemPosition() + 1;

		// 完了ボタンとメッセージ
		if (measId < 0) {
			deleteButton.setVisibility(View.GONE);
			applyButton.setText(StringIds.register);
			dialogTitle = getResources().getString(StringIds.register_complete_title);
			dialogMessage = getResources().getString(StringIds.register_complete_message);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			applyButton.setText(StringIds.update);
			dialogTitle = getResources().getString(StringIds.update_complete_title);
			dialogMessage = getResources().getString(StringIds.update_complete_message);
		}

		if (AppState.getGlucoseUnitKbn() == 0) {
			((TextView) findViewById(ViewIds.glucose_unit)).setText(StringIds.unit_label_default);
		} else {
			((TextView) findViewById(ViewIds.glucose_unit)).setText(StringIds.unit_label_decimal);
		}

		// インスリン入力画面からの遷移か
		fromInsulinInput = false;
		bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("FromActivity") != null) {
				if (bundle.getString("FromActivity").equals("InsulinInput")
						|| bundle.getString("FromActivity").equals("InsulinInputMulti")) {

					// 部品にデータ設定
					year = bundle.getInt("MeasYear");
					month = bundle.getInt("MeasMonth");
					day = bundle.getInt("MeasDay");
					hour = bundle.getInt("MeasHour");
					minute = bundle.getInt("MeasMinute");

					// Timing setting
					fromInsulinInput = true;
					timingSpinner.setSelection(TimeZoneRecord.getZoneCodeAtTime(hour, minute, mealFlag) - 1);
					originalTiming = timingSpinner.getSelectedItemPosition() + 1;
				}
			}
		}

		fromEventInput = false;
		bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("FromActivity") != null) {
				if (bundle.getString("FromActivity").equals("EventInput")) {

					// 部品にデータ設定
					year = bundle.getInt("MeasYear");
					month = bundle.getInt("MeasMonth");
					day = bundle.getInt("MeasDay");
					hour = bundle.getInt("MeasHour");
					minute = bundle.getInt("MeasMinute");

					// Timing setting
					fromEventInput = true;
					timingSpinner.setSelection(TimeZoneRecord.getZoneCodeAtTime(hour, minute, mealFlag) - 1);
					originalTiming = timingSpinner.getSelectedItemPosition() + 1;
				}
			}
		}

		// The daily graph supplies only the day; hour and minute keep their earlier values, and
		// neither the zone nor the baseline is recomputed.
		fromDailyGraph = false;
		bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("FromActivity") != null) {
				if (bundle.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
					fromDailyGraph = true;
					year = bundle.getInt("MeasYear");
					month = bundle.getInt("MeasMonth");
					day = bundle.getInt("MeasDay");
				}
			}
		}

		// From the DM note screen a negative MeasID brings a full preset of date, time, meal flag
		// and zone and re-bases the comparison values; in every case fromDmnoteInput makes a later
		// save close without the completion dialog.
		fromDmnoteInput = false;
		bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("FromActivity") != null) {
				if (bundle.getString("FromActivity").equals("DmnoteInputAddMeasMenu")) {

					if (bundle.getInt("MeasID") < 0) {
						// 部品にデータ設定
						year = bundle.getInt("MeasYear");
						month = bundle.getInt("MeasMonth");
						day = bundle.getInt("MeasDay");
						hour = bundle.getInt("MeasHour");
						minute = bundle.getInt("MeasMinute");

						if (bundle.getInt("Shokugo") == 1) {
							mealFlag = 0;
						} else {
							mealFlag = 1;
						}

						toggleShokugo();

						// Timing setting
						timingSpinner.setSelection(bundle.getInt("Timezone") - 1);

						// 比較用に設定された値を覚える
						gmnDt = formatDateTimeKey();
						originalShokugo = mealFlag;
						originalTiming = timingSpinner.getSelectedItemPosition() + 1;

					}
					fromDmnoteInput = true;

				}
			}
		}

		// Calls the base UpdateDate directly, so the override below that re-derives the zone is
		// skipped and the selections made above are kept.
		super.UpdateDate();
	}

	@Override
	public void Menu_Click(View v) {
		// Edit Mode Setting
		checkEditMode();
		super.Menu_Click(v);
	}

	// Method
	protected boolean saveMeasurement() {

		// A value below 0, including the -1 fallback passed here, is treated as not entered.
		float inputGlucose = FloatUtils.parseFloatOrDefault(editText.getText().toString(), -1.0f);

		// 血糖値未入力
		if (inputGlucose < 0) {
			// メッセージを表示
			new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.glucose_empty_title))
					.setMessage(getResources().getString(StringIds.glucose_empty_message)).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();

		} else {

			// 未来日付の入力を不可とする
			Calendar calendar = Calendar.getInstance();
			// Both sides are zero-padded yyyyMMdd strings, Calendar's 0-based month being
			// incremented; times are left out, so a later time today is still accepted.
			String systemTime = String
					.format("%04d%02d%02d", calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

			String currentDate = String.format("%04d%02d%02d", year, month, day);

			long datePeriod = AppState.daysBetweenDateStrings("yyyymmdd", currentDate, systemTime);

			// A negative day count between the entered date and today shows the future-date dialog
			// and aborts the save.
			if (datePeriod < 0) {

				new AlertDialog.Builder(context).setTitle(
						context.getResources().getString(StringIds.future_date_title)).setMessage(
						context.getResources().getString(StringIds.future_date_message)).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

				return false;
			} else {
				// 単位設定が0以外で血糖値が50を超える時はエラーを表示
				if ((AppState.getGlucoseUnitKbn() != 0) && (inputGlucose > 50)) {
					// メッセージを表示
					new AlertDialog.Builder(this).setTitle(
							getResources().getString(StringIds.glucose_over_title)).setMessage(
							getResources().getString(StringIds.glucose_over_message)).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();

					return false;
				}

				try {
					// Both branches build a fresh SmbgRecord in the field measurement, and
					// finishOrConfirm inserts or updates it based on the record id set here.
					if (measId < 0) {
						// Insert
						measurement = new SmbgRecord();
						measurement.setRecordId(-1);
						measurement.setYear(year);
						measurement.setMonth(month);
						measurement.setDay(day);
						measurement.setMeasHour(hour);
						measurement.setMeasMinute(minute);
						measurement.setGlucoseFromText(editText.getText().toString());
						// With the spinner on, the meal flag follows the zone code: 1, 3, 5, 7 and
						// 8 give 0, while 2, 4 and 6 give 1; any other code leaves shokugo unset
						// here. mealFlag is used only when the spinner is off.
						if (sharedPrefs.getBoolean("PrefGluMeasTiming", true)) {
							// 時間帯から食前・食後を決定
							switch (timingSpinner.getSelectedItemPosition() + 1) {
							case 1:
							case 3:
							case 5:
							case 7:
							case 8:
								this.measurement.setShokugo(0);
								break;

							case 2:
							case 4:
							case 6:
								this.measurement.setShokugo(1);
								break;
							}
						} else {
							this.measurement.setShokugo(this.mealFlag);
						}
						measurement.setC48EventKbn(0);
						measurement.setDateText("");
						measurement.setDeviceId(0);
						// Spinner choices are tagged TZ_KBN_MANUAL; without the spinner the zone
						// is derived from time and mealFlag and tagged DEFAULT_TZ_KBN.
						if (sharedPrefs.getBoolean("PrefGluMeasTiming", true)) {
							measurement.setTimeZone(timingSpinner.getSelectedItemPosition() + 1);
							measurement.setTimeZoneKbn(SmbgRecord.TZ_KBN_MANUAL);
						} else {
							measurement.setTimeZone(TimeZoneRecord.getZoneCodeAtTime(hour, minute, this.mealFlag));
							measurement.setTimeZoneKbn(SmbgRecord.DEFAULT_TZ_KBN);
						}
						measurement.setDataType(0);
						measurement.setLevel(0);
						measurement.setClearFlg(0);
						measurement.setStatus(0);
						measurement.setSyncEntDatetime(AppState.currentTimestamp());
						measurement.setControlFlg(0);
						measurement.setTempErrFlg(0);
						measurement.setGlucoseScopeKbn(0);
						measurement.setCauseKbn(0);
						measurement.setAfterMealTime(255);
						measurement.setHighlowFlg(0);
						measurement.setSyncKeyDatetime(AppState.currentTimestamp());

					} else {
						// Update
						measurement = new SmbgRecord();
						measurement.setRecordId(measId);
						measurement.setYear(year);
						measurement.setMonth(month);
						measurement.setDay(day);
						measurement.setMeasHour(hour);
						measurement.setMeasMinute(minute);
						measurement.setGlucoseFromText(editText.getText().toString());

						if (sharedPrefs.getBoolean("PrefGluMeasTiming", true)) {
							switch (timingSpinner.getSelectedItemPosition() + 1) {
							case 1:
							case 3:
							case 5:
							case 7:
							case 8:
								this.measurement.setShokugo(0);
								break;

							case 2:
							case 4:
							case 6:
								this.measurement.setShokugo(1);
								break;
							}
						} else {
							this.measurement.setShokugo(this.mealFlag);
						}
						measurement.setC48EventKbn(0);
						measurement.setDateText("");
						measurement.setDeviceId(0);

						// The stored row supplies the fields this screen does not edit;
						// SyncEntDatetime is refreshed to now while SyncKeyDatetime keeps its
						// stored value. If the row cannot be loaded, none of these fields or the
						// zone are set before the update.
						SmbgRecord smbgRecord = null;
						smbgRecord = new SmbgRecord();
						smbgRecord.setRecordId(measId);
						if (smbgRecord.loadById() == true) {
							if (sharedPrefs.getBoolean("PrefGluMeasTiming", true)) {
								measurement.setTimeZone(timingSpinner.getSelectedItemPosition() + 1);
								measurement.setTimeZoneKbn(SmbgRecord.TZ_KBN_MANUAL);
							} else {
								measurement.setTimeZone(TimeZoneRecord.getZoneCodeAtTime(hour, minute, this.mealFlag));
								measurement.setTimeZoneKbn(SmbgRecord.DEFAULT_TZ_KBN);
							}
							measurement.setDataType(0);
							measurement.setLevel(smbgRecord.getLevel());
							measurement.setClearFlg(smbgRecord.getClearFlg());
							measurement.setStatus(0);
							measurement.setSyncEntDatetime(AppState.currentTimestamp());
							measurement.setControlFlg(smbgRecord.getControlFlg());
							measurement.setTempErrFlg(smbgRecord.getTempErrFlg());
							measurement.setGlucoseScopeKbn(smbgRecord.getGlucoseScopeKbn());
							measurement.setCauseKbn(smbgRecord.getCauseKbn());
							measurement.setAfterMealTime(smbgRecord.getAfterMealTime());
							measurement.setHighlowFlg(smbgRecord.getHighlowFlg());
							measurement.setSyncKeyDatetime(smbgRecord.getSyncKeyDatetime());
						}

					}

					// Reached only after validation; returning true lets the guarded navigation
					// callers start their target screen.
					finishOrConfirm();

					return true;

				} catch (Exception e) {
					// An exception while building or saving shows its message and returns false,
					// so callers do not navigate.
					new AlertDialog.Builder(this).setTitle(StringIds.error_title).setMessage(e.getMessage())
							.setPositiveButton(StringIds.ok, null).show();
				}
			}
		}
		return false;
	}

	// Pairing後、BLEログ取得の許諾確認ダイアログを出す
	public void confirmBleLog() {
		// Asks only while pref_ble_log is still empty; accept stores "log" and shows the info
		// dialog, decline stores "no". The dialog cannot be cancelled, so it closes only through
		// one of the two choices.
		try {
			String bleLogStr = PreferenceManager.getDefaultSharedPreferences(this).getString(
					"pref_ble_log", "");
			if (bleLogStr.equals("")) {
				new AlertDialog.Builder(this).setCancelable(false).setTitle(
						getResources().getString(StringIds.ble_log_title)).setMessage(
						getResources().getString(StringIds.ble_log_confirm_message)).setPositiveButton(
						getResources().getString(StringIds.ble_log_accept),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveBleLogSetting("log");
								showBleLogInfo();
							}
						}).setNegativeButton(getResources().getString(StringIds.ble_log_decline),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveBleLogSetting("no");
							}
						}).show();
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	// 編集部品の値を元の値と比較してどこかの値が変更されているかチェック
	protected void checkEditMode() {

		String compDt;
		float compGlucose;
		int compShokugo;
		int compTiming;

		// 0.血糖値チェック
		compGlucose = FloatUtils.parseFloatOrDefault(editText.getText().toString(), -1.0f);
		if (compGlucose < 0) {
			EditGmnMode = false;
			return;
		}

		// 1.日付チェック
		compDt = formatDateTimeKey();

		// 2.食前後タイミングチェック
		compShokugo = mealFlag;

		// 3.時間帯チェック
		compTiming = timingSpinner.getSelectedItemPosition() + 1;

		// New readings leave the date out of the comparison, so changing only the date or time of
		// an unsaved entry does not by itself set EditGmnMode, though the zone re-derived by
		// UpdateDate may still differ.
		if (measId < 0) {
			// 新規は日時を比較しない
			if (!(glucoseValue == compGlucose) || !(originalShokugo == compShokugo)
					|| !(originalTiming == compTiming)) {
				// 1つでも異なるならEdit
				EditGmnMode = true;

			} else {
				EditGmnMode = false;

			}
		} else {
			if (!(glucoseValue == compGlucose) || !(originalShokugo == compShokugo)
					|| !(originalTiming == compTiming) || !(gmnDt.equals(compDt))) {
				// 1つでも異なるならEdit
				EditGmnMode = true;

			} else {
				EditGmnMode = false;

			}
		}

	}

	/**
	 * Flips mealFlag between 0 and 1 and shows the matching icon, 0 before meal and 1 after meal;
	 * callers preset the opposite value to land on a chosen state.
	 */
	public void toggleShokugo() {
		try {
			if (mealFlag == 1) {
				mealFlag = 0;
				shokugoButton.setImageResource(DrawableIds.iconBeforeMeal);
			} else {
				mealFlag = 1;
				shokugoButton.setImageResource(DrawableIds.iconAfterMeal);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void Smbg_Menu_Click(View v) {
		checkEditMode();
		super.Smbg_Menu_Click(v);
	}

	// 低血糖時の確認画面
	public void guardedStartHypoInput(final Intent intent) {

		// 編集値チェック
		if (EditGmnMode) {
			// With unsaved edits, Yes saves first and navigates only if the save succeeds, with
			// fromDmnoteInput set so the save closes without its own dialog; No stays on this
			// screen.
			new AlertDialog.Builder(this).setTitle(
					getResources().getString(StringIds.save_confirm_event_title)).setMessage(
					getResources().getString(StringIds.save_confirm_event_message)).setPositiveButton(
					getResources().getString(StringIds.yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							fromDmnoteInput = true;
							if (saveMeasurement()) {
								startActivity(intent);
								finish();
							}
						}
					}).setNegativeButton(getResources().getString(StringIds.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

		} else {
			// Without edits the screen is left at once.
			startActivity(intent);
			finish();
		}

	}

	// インスリン登録時編集ガード確認
	public void guardedStartInsulinInput(final Intent intent) {

		// 編集値チェック
		if (EditGmnMode) {
			// Same flow as guardedStartHypoInput, with insulin wording.
			new AlertDialog.Builder(this).setTitle(
					getResources().getString(StringIds.save_confirm_insulin_title)).setMessage(
					getResources().getString(StringIds.save_confirm_insulin_message)).setPositiveButton(
					getResources().getString(StringIds.yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							fromDmnoteInput = true;
							if (saveMeasurement()) {
								startActivity(intent);
								finish();
							}
						}
					}).setNegativeButton(getResources().getString(StringIds.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

		} else {
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void UpdateDate() {
		try {
			// After the base class applies a date or time change, the zone is re-derived from
			// hour, minute and mealFlag; exceptions are swallowed.
			super.UpdateDate();
			// 日時変更時に時間帯を再設定
			timingSpinner.setSelection(TimeZoneRecord.getZoneCodeAtTime(hour, minute, mealFlag) - 1);
		} catch (Exception e) {
		}

	}

	// Bluetooth登録画面へ行こうとすると呼び出される
	public void btnPairStart_Click(View view) {

		Intent intent = new Intent(this, PairStart.class);
		try {
			// Request code 10 is the one onActivityResult checks.
			startActivityForResult(intent, 10);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 10 matches the one used in btnPairStart_Click.
		if (requestCode == 10) {
			// On a successful pairing the BLE service is stopped and, after a 2-second sleep that
			// blocks the UI thread, started again; each step logs failures and continues.
			if (resultCode == RESULT_OK) {
				AppLog.log("Pairing...");

				// サービスを一旦停止
				try {
					AppLog.log("stopService(main_activity)...");
					ServiceController.stopBleService(this);

				} catch (Exception e) {
					AppLog.log("!! ERR stopService " + e.getMessage());
				}

				// 2秒待ってサービスを再開
				try {
					Thread.sleep(2 * 1000);

					AppLog.log("startService(main_activity)...");
					ServiceController.startBleService(this);

				} catch (Exception e) {
					AppLog.log("!! ERR startService " + e.getMessage());
				}

				try {
					// start service実行後BLELOG取得許可の確認
					Bundle bundle = data.getExtras();
					// Consent is asked only when the result carries PAIRING_RET true; a missing
					// extra reads as false, and a null data Intent throws and is logged.
					boolean pairingRet = bundle.getBoolean("PAIRING_RET", false);

					if (pairingRet) {
						confirmBleLog();
					}

				} catch (Exception e) {
					AppLog.log("!! ERR ConfirmBLELog " + e.getMessage());
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 初期化
		AppInitializer.initialize(this);

		// 画面表示
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Edits use the tablet or standard layout without a size check; new readings also pick
			// the large layout when the display height is 854 or more, so 800 gives glu_input and
			// 1280 gives glu_input_large.
			if ((measId = bundle.getInt("MeasID")) > 0) {

				// タブレットサイズは独自制御あり
				int bodyId = isTablet ? LayoutIds.glu_input_tablet
						: LayoutIds.glu_input;
				setContentView(bodyId);
				// タイトル
				((TextView) findViewById(ViewIds.header_title)).setText(getText(StringIds.title_glu_edit));

			} else {
				int bodyId;
				// タブレット時は専用レイアウト
				if (isTablet) {
					bodyId = LayoutIds.glu_input_tablet;
				} else if (getDisplayHeight() < 854) {
					bodyId = LayoutIds.glu_input;
				} else {
					bodyId = LayoutIds.glu_input_large;
				}

				setContentView(bodyId);
				// タイトル
				((TextView) findViewById(ViewIds.header_title)).setText(getText(StringIds.title_glu_new));
			}
		} else {
			int bodyId;
			// タブレット時は専用レイアウト
			if (isTablet) {
				bodyId = LayoutIds.glu_input_tablet;
			} else if (getDisplayHeight() < 854) {
				bodyId = LayoutIds.glu_input;
			} else {
				bodyId = LayoutIds.glu_input_large;
			}

			setContentView(bodyId);
			// タイトル
			((TextView) findViewById(ViewIds.header_title)).setText(getText(StringIds.title_glu_new));
		}

		// CreateInit needs the content view set above, since it looks up every widget by id.
		CreateInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Screen code 11 is replaced by 14 in limited mode.
		AppState.currentScreenCode = 11;

		if (ActivityChecker.isLimitedMode() == true) {
			AppState.currentScreenCode = 14;
		}

		// Button
		AdjustButton(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// テキストのサイズを調整
		int maxChar = 3;
		if (AppState.getGlucoseUnitKbn() == 0) {
			maxChar = 3;
		} else {
			maxChar = 4;
		}

		// 最大幅のテキストがテキストボックスの幅をオーバーする場合はフォントサイズを小さくする
		double ratio;
		if (editText.getWidth() < 100) {
			ratio = 0.70;
		} else {
			ratio = 0.80;
		}
		// Each character is estimated at textSize / 1.9 wide. With size 114 and 4 characters the
		// estimate is 240, wider than a 200-wide box, so the size becomes 114 * 0.8 = 91.2, or *
		// 0.7 below width 100. Each focus change re-checks, so the size can shrink again while
		// still too wide.
		if ((((double) editText.getTextSize() / 1.9) * maxChar) > editText.getWidth()) {
			float textSize = (float) ((double) editText.getTextSize() * ratio);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
}
