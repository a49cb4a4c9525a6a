/*
 * Runs the questionnaire form. On creation it loads the single stored life record into the form,
 * or resets the form to defaults when none loads. Save checks each field in a fixed order, writes
 * the record, deletes any stored result and opens the result screen with request code 1. Result
 * codes 1 and 2 from that screen are passed back and close this form. Clear deletes the stored
 * record and resets the form, and tapping a field row hides the soft keyboard.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.DMLifeChk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.db2.DmRecordDao;
import app.db2.LifeRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AnimIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@Deprecated
public class InputDMActivity extends BaseActivity {

	/* ---------------------------------------------------------- *
	 * public methods Override
	 * ---------------------------------------------------------- */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 結果画面から終了
		if(requestCode == 1){
			// Only codes 1 and 2 are passed back. The result screen's close button finishes
			// without setting a result, so it returns the cancelled code and this form stays open
			// for editing.
			if( resultCode == 1 || resultCode == 2  ){
				this.setResult(resultCode);
				finish();
			}

		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// キーボードの非表示及びタッチしても非表示にならないように設定
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// The layout must be set before the findViewById calls below, or they find no views to
		// attach listeners to.
		setContentView(LayoutIds.inputDm);
		
		// リスナーの設定
		((Button) findViewById(ViewIds.saveButton)).setOnClickListener(saveListener);
		((Button) findViewById(ViewIds.clearButton)).setOnClickListener(clearListener);
		((LinearLayout) findViewById(ViewIds.sexRow)).setOnClickListener(hideKeyboardListener);
		((LinearLayout) findViewById(ViewIds.ageRow)).setOnClickListener(hideKeyboardListener);
		((LinearLayout) findViewById(ViewIds.bloodPressureRow)).setOnClickListener(hideKeyboardListener);
		((LinearLayout) findViewById(ViewIds.hba1cRow)).setOnClickListener(hideKeyboardListener);
		((LinearLayout) findViewById(ViewIds.hdlRow)).setOnClickListener(hideKeyboardListener);
		((LinearLayout) findViewById(ViewIds.ldlRow)).setOnClickListener(hideKeyboardListener);
		((LinearLayout) findViewById(ViewIds.totalCholesterolRow)).setOnClickListener(hideKeyboardListener);
		((LinearLayout) findViewById(ViewIds.triglycerideRow)).setOnClickListener(hideKeyboardListener);
		((LinearLayout) findViewById(ViewIds.smokingRow)).setOnClickListener(hideKeyboardListener);
		
		// A loadLife return above zero is taken to mean inputRecord was filled from storage; zero
		// or less resets the form instead.
		DmRecordDao storage = new DmRecordDao(this);
		LifeRecord inputRecord = new LifeRecord();

		// データの読み込み(無ければ画面をクリアする)
		if(storage.loadLife(inputRecord) > 0){
			// データの読み込み成功
			fillForm(inputRecord);
		}else{
			// データの読み込み失敗
			clearForm();
		}
	}
	
	/* ---------------------------------------------------------- *
	 * private methods
	 * ---------------------------------------------------------- */
	private void hideKeyboard(View view) {
		// getCurrentFocus can return null when no view holds focus, and the catch then swallows
		// the resulting exception, so the tap simply does nothing.
		try{
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}catch(Exception e){	}

	}
	
	// [問診]画面
	private void fillForm(LifeRecord record) {

		// If any getter returns a value that makes equals or setText throw, the load error dialog
		// shows the exception message, and fields set before the failure keep their new values. A
		// stored sex of "1" checks the male radio; any other value checks female.
		try{
			// 画面取得
			RadioGroup group = (RadioGroup)findViewById(ViewIds.sexGroup);
			
			// 性別
			group.check(record.getSex().equals(String.valueOf(1)) ? ViewIds.sexMaleRadio : ViewIds.sexFemaleRadio);

			// 年齢
			((EditText)findViewById(ViewIds.ageText)).setText(record.getYear());

			// 最大血圧
			((EditText)findViewById(ViewIds.bloodPressureText)).setText(record.getBloodHi());

			// HbA1c
			((EditText)findViewById(ViewIds.hba1cText)).setText(record.getHba1c());

			// HDLコレステロール
			((EditText)findViewById(ViewIds.hdlText)).setText(record.getHdlC());

			// LDLコレステロール
			((EditText)findViewById(ViewIds.ldlText)).setText(record.getLdlC());

			// 総コレステロール
			((EditText)findViewById(ViewIds.totalCholesterolText)).setText(record.getTtlC());

			// 中性脂肪
			((EditText)findViewById(ViewIds.triglycerideText)).setText(record.getTg());

			// Smoking uses "1" for yes and anything else for no, matching the "1"/"0" values
			// saveRecord writes.
			group = (RadioGroup)findViewById(ViewIds.smokingGroup);

			// 喫煙歴
			group.check(record.getTabako().equals(String.valueOf(1)) ? ViewIds.smokingYesRadio : ViewIds.smokingNoRadio);
		}catch(Exception e){
			new AlertDialog.Builder(this).setTitle(StringIds.loadErrorTitle)
			.setMessage(e.getMessage())
			.setPositiveButton(StringIds.ok, null)
			.show();
		}
	}
	
	/**
	 * The listener fields are set when the object is constructed, so they already exist when
	 * onCreate attaches them.
	 */
	private View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View v) {
			saveRecord(v);
		}
	};
	
	private View.OnClickListener clearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			deleteRecord(v);
		}
	};
	
	private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyboard(v);
		}
	};

	// 削除
	private void deleteRecord(View v) {
		// Only the life record is deleted here, with no confirmation; a stored result is left in
		// place until the next save deletes it.
		DmRecordDao storage = new DmRecordDao(this);

		storage.deleteLife();

		// 削除時に[問診]画面をクリアする
		clearForm();
	}

	// 保存
	private void saveRecord(View v) {
		// Each check below runs only while status is still true. The first failing field sets
		// message and skips the rest, so one error is reported per save attempt.
		boolean status = true;
		LifeRecord record = new LifeRecord();
		RadioButton radioButton;
		String text = "";
		String message = "";

		// 性別チェック
		radioButton = (RadioButton) findViewById(ViewIds.sexMaleRadio);
		RadioButton radioButton2 = (RadioButton) findViewById(ViewIds.sexFemaleRadio);
		if ((!(radioButton.isChecked())) && (!(radioButton2.isChecked()))) {
			message = getString(StringIds.sexRequired);
			status = false;
		} else {
			// Male is stored as "1"; otherwise female is checked and "2" is stored.
			record.setSex(radioButton.isChecked() ? String.valueOf(1) : String.valueOf(2));
		}

		if (status == true) {
			// 年齢チェック
			EditText tview = (EditText) findViewById(ViewIds.ageText);
			text = ((SpannableStringBuilder) tview.getText()).toString();
			text = text.trim();
			if (text.length() == 0) {
				message = getString(StringIds.ageRequired);
				status = false;
			} else {
				try {
					// Integer.valueOf throws for text such as "12.5" or a value beyond int range,
					// and the catch turns that into the invalid-age message. Negative numbers are
					// rejected separately.
					int age = Integer.valueOf(text);

					if (age >= 0) {
						// Writes the parsed number back, so the field shows its normalised form;
						// for example "007" becomes "7" both on screen and in the record.
						tview.setText(String.valueOf(age));
						record.setYear(String.valueOf(age));
					} else {
						message = getString(StringIds.ageInvalid);
						status = false;
					}
				} catch (Exception e) {
					message = getString(StringIds.ageInvalid);
					status = false;
				}
			}
		}

		if (status == true) {
			// 最大血圧チェック
			EditText tview = (EditText) findViewById(ViewIds.bloodPressureText);
			text = ((SpannableStringBuilder) tview.getText()).toString();
			text = text.trim();
			if (text.length() == 0) {
				message = getString(StringIds.bloodPressureRequired);
				status = false;
			} else {
				try {
					int bloodHi = Integer.valueOf(text);
					if (bloodHi >= 0) {
						tview.setText(String.valueOf(bloodHi));
						record.setBloodHi(String.valueOf(bloodHi));
					} else {
						message = getString(StringIds.bloodPressureInvalid);
						status = false;
					}
				} catch (Exception e) {
					message = getString(StringIds.bloodPressureInvalid);
					status = false;
				}
			}
		}


		if (status == true) {
			// HbA1cチェック
			EditText tview = (EditText) findViewById(ViewIds.hba1cText);
			text = ((SpannableStringBuilder) tview.getText()).toString();
			text = text.trim();
			if (text.length() == 0) {
				message = getString(StringIds.hba1cRequired);
				status = false;
			} else {
				try {
					// Decimal input is accepted here, and the text is rewritten from the float.
					// For example, "7" is shown and stored as "7.0", while "6.5" stays "6.5".
					float hba1c = Float.parseFloat(text);

					if (!(hba1c < 0)) {
						tview.setText(String.valueOf(hba1c));
						record.setHba1c(String.valueOf(hba1c));

					} else {
						message = getString(StringIds.hba1cInvalid);
						status = false;
					}
				} catch (Exception e) {
					message = getString(StringIds.hba1cInvalid);
					status = false;
				}
			}
		}

		if (status == true) {
			// HDLコレステロールチェック
			EditText tview = (EditText) findViewById(ViewIds.hdlText);
			text = ((SpannableStringBuilder) tview.getText()).toString();
			text = text.trim();
			if (text.length() == 0) {
				message = getString(StringIds.hdlRequired);
				status = false;
			} else {
				try {
					int hdlC = Integer.valueOf(text);
					if (hdlC >= 0) {
						tview.setText(String.valueOf(hdlC));
						record.setHdlC(String.valueOf(hdlC));

					} else {
						message = getString(StringIds.hdlInvalid);
						status = false;
					}
				} catch (Exception e) {
					message = getString(StringIds.hdlInvalid);
					status = false;
				}
			}
		}

		if (status == true) {
			// LDLコレステロールチェック
			EditText tview = (EditText) findViewById(ViewIds.ldlText);
			text = ((SpannableStringBuilder) tview.getText()).toString();
			text = text.trim();
			if (text.length() == 0) {
				message = getString(StringIds.ldlRequired);
				status = false;
			} else {
				try {
					int ldlC = Integer.valueOf(text);

					if (ldlC >= 0) {
						tview.setText(String.valueOf(ldlC));
						record.setLdlC(String.valueOf(ldlC));

					} else {
						message = getString(StringIds.ldlInvalid);
						status = false;
					}
				} catch (Exception e) {
					message = getString(StringIds.ldlInvalid);
					status = false;
				}
			}
		}

		if (status == true) {
			// 総コレステロールチェック
			EditText tview = (EditText) findViewById(ViewIds.totalCholesterolText);
			text = ((SpannableStringBuilder) tview.getText()).toString();
			text = text.trim();
			if (text.length() == 0) {
				message = getString(StringIds.totalCholesterolRequired);
				status = false;
			} else {
				try {
					int ttlC = Integer.valueOf(text);

					if (ttlC >= 0) {
						tview.setText(String.valueOf(ttlC));
						record.setTtlC(String.valueOf(ttlC));

					} else {
						message = getString(StringIds.totalCholesterolInvalid);
						status = false;
					}
				} catch (Exception e) {
					message = getString(StringIds.totalCholesterolInvalid);
					status = false;
				}
			}
		}

		if (status == true) {
			// 中性脂肪チェック
			EditText tview = (EditText) findViewById(ViewIds.triglycerideText);
			text = ((SpannableStringBuilder) tview.getText()).toString();
			text = text.trim();
			if (text.length() == 0) {
				message = getString(StringIds.triglycerideRequired);
				status = false;
			} else {
				try {
					int tg = Integer.valueOf(text);

					if (tg >= 0) {
						tview.setText(String.valueOf(tg));
						record.setTg(String.valueOf(tg));

					} else {
						message = getString(StringIds.triglycerideInvalid);
						status = false;
					}
				} catch (Exception e) {
					message = getString(StringIds.triglycerideInvalid);
					status = false;
				}
			}
		}

		if (status == true) {
			// 喫煙歴チェック
			radioButton = (RadioButton) findViewById(ViewIds.smokingYesRadio);
			RadioButton radioButton3 = (RadioButton) findViewById(ViewIds.smokingNoRadio);
			if ((!(radioButton.isChecked())) && (!(radioButton3.isChecked()))) {
				message = getString(StringIds.smokingRequired);
				status = false;
			} else {
				// Smoking yes is stored as "1" and no as "0".
				record.setTabako(radioButton.isChecked() ? String.valueOf(1) : String.valueOf(0));
			}
		}

		// loadLife is called on a throwaway record only to test whether a stored record exists. If
		// one does it is updated, otherwise a new one is inserted.
		if (status == true) {
			DmRecordDao storage = new DmRecordDao(this);

			// [問診]データの保存
			if (storage.loadLife(new LifeRecord()) > 0)
				storage.updateLife(record);
			else {
				storage.insertLife(record);
			}

			// 再計算データの削除
			storage.deleteResult();

			// リザルト画面へ
			Intent intent = new Intent(getApplication(), ResultDMActivity.class);
			// The result deleted just above forces the result screen to recompute from the newly
			// saved record, because it calculates only when loadResult finds nothing. Request code
			// 1 is the code onActivityResult checks.
			startActivityForResult(intent, 1);
			overridePendingTransition(AnimIds.openEnter,
					AnimIds.openExit);

		} else {
			// Shows the message of the first failing check only.
			new AlertDialog.Builder(this).setTitle(StringIds.inputErrorTitle)
			.setMessage(message)
			.setPositiveButton(StringIds.ok, null)
			.show();
		}
	}

	// [問診]画面のクリア
	private void clearForm() {
		// 画面取得
		RadioGroup group = (RadioGroup)findViewById(ViewIds.sexGroup);
		
		// 性別
		group.check(ViewIds.sexMaleRadio);
		
		// 年齢
		((EditText)findViewById(ViewIds.ageText)).setText("");
		
		// 最大血圧
		((EditText)findViewById(ViewIds.bloodPressureText)).setText("");
		
		// HbA1c
		((EditText)findViewById(ViewIds.hba1cText)).setText("");
		
		// HDLコレステロール
		((EditText)findViewById(ViewIds.hdlText)).setText("");
		
		// LDLコレステロール
		((EditText)findViewById(ViewIds.ldlText)).setText("");
		
		// 総コレステロール
		((EditText)findViewById(ViewIds.totalCholesterolText)).setText("");
		
		// 中性脂肪
		((EditText)findViewById(ViewIds.triglycerideText)).setText("");
		

		// After a clear, male and non-smoker are checked and the text fields are blank. The radio
		// "required" checks in saveRecord therefore only trigger when a group was left with
		// nothing checked.
		group = (RadioGroup)findViewById(ViewIds.smokingGroup);
		
		// 喫煙歴
		group.check(ViewIds.smokingNoRadio);
	}
}
