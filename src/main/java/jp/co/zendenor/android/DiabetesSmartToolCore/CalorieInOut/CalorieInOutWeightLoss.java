/*
 * Reads the saved challenge in onCreate to fill the form, and writes it back in BtnSave_Click.
 * Each value sits alone under one key in its own private preferences file, named after that key.
 * Turning the challenge off changes only the on/off flag. Turning it on checks the two fields,
 * works out the total, the daily target and the start and end dates, and commits each file in
 * turn. The flag is written last and the screen then closes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CalorieInOut;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * The weight-loss challenge that CalorieInOutGraph draws: on or off, the kilograms to lose and the
 * months to lose them in. Saving starts the challenge today and keeps, in the preferences the graph
 * reads, the calories to lose in all (7,200 kcal a kilogram), the calories a day, the months, the
 * start date (yyyyMMdd) and the period as shown.
 */
public class CalorieInOutWeightLoss extends BaseActivity {
	/** Calories of one kilogram of body fat. */
	private static final int KCAL_PER_KG = 7200;

	/**
	 * Only the "on" radio is kept. The "off" radio is set once in onCreate, and saving reads
	 * nothing but challengeOn.isChecked().
	 */
	private RadioButton challengeOn;
	private EditText kilogramsEdit;
	private EditText monthsEdit;

	/**
	 * Every value has its own file opened in private mode, so the graph must read each file under
	 * the same name.
	 */
	private SharedPreferences prefs(String name) {
		return getSharedPreferences(name, MODE_PRIVATE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.calorie_in_out_weight_loss);
		challengeOn = (RadioButton) findViewById(ViewIds.challengeOnRadio);
		kilogramsEdit = (EditText) findViewById(ViewIds.lossKgEdit);
		monthsEdit = (EditText) findViewById(ViewIds.lossMonthsEdit);

		// If nothing was ever saved, the flag is off, and setting both radios keeps exactly one of
		// them checked.
		boolean on = prefs("WeightLossChallenge").getBoolean("weightLossChallenge", false);
		challengeOn.setChecked(on);
		((RadioButton) findViewById(ViewIds.challengeOffRadio)).setChecked(!on);
		int total = prefs("WeightLossTotal").getInt("weightLossTotal", 0);
		int months = prefs("WeightLossPeriod").getInt("weightLossPeriod", 0);
		// A field is filled only from a positive stored value, so the default 0 leaves it blank.
		// Kilograms come back from the total: 21600 / 7200 shows "3.0", and 18000 shows "2.5".
		if (total > 0) {
			kilogramsEdit.setText(String.valueOf((float) total / KCAL_PER_KG));
		}
		if (months > 0) {
			monthsEdit.setText(String.valueOf(months));
		}
	}

	public void BtnSave_Click(View view) {
		// Turning the challenge off keeps the earlier total, period and dates, so reopening the
		// screen fills the form with the last challenge again.
		if (!challengeOn.isChecked()) {
			prefs("WeightLossChallenge").edit().putBoolean("weightLossChallenge", false).commit();
			finish();
			return;
		}
		float kilograms;
		int months;
		// A blank or non-numeric entry in either field throws. The catch then zeroes both values,
		// which sends them to the input error below.
		try {
			kilograms = Float.parseFloat(kilogramsEdit.getText().toString());
			months = Integer.parseInt(monthsEdit.getText().toString());
		} catch (NumberFormatException e) {
			kilograms = 0;
			months = 0;
		}
		// Zero and negative entries are rejected. The dialog leaves the screen open so the user
		// can correct them.
		if (kilograms <= 0 || months <= 0) {
			new AlertDialog.Builder(this).setTitle(StringIds.inputErrorTitle).setMessage(StringIds.vr_wl_bad_input)
					.setPositiveButton("OK", null).show();
			return;
		}
		// The result is rounded to whole kcal, so 2.5 kg gives 18000.
		int total = Math.round(kilograms * KCAL_PER_KG);
		Calendar start = Calendar.getInstance();
		Calendar end = (Calendar) start.clone();
		// A month counts as 30 days, so 2 months puts the end date 60 days after today.
		end.add(Calendar.DATE, months * 30);
		SimpleDateFormat shown = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

		prefs("WeightLossTotal").edit().putInt("weightLossTotal", total).commit();
		// This is integer division, so any remainder is dropped: 18000 over 2 months is 18000 / 60
		// = 300 kcal a day, and 21600 over 3 months is 21600 / 90 = 240.
		prefs("WeightLossTarget").edit().putInt("weightLossTarget", total / (months * 30)).commit();
		prefs("WeightLossPeriod").edit().putInt("weightLossPeriod", months).commit();
		// The start date is stored twice: compact here, and in slash form for display below.
		prefs("WeightLossSdate").edit().putString("weightLossSdate", new SimpleDateFormat("yyyyMMdd", Locale.US).format(start.getTime())).commit();
		prefs("WeightLossStart").edit().putString("weightLossStart", shown.format(start.getTime())).commit();
		prefs("WeightLossEndDt").edit().putString("weightLossEndDt", shown.format(end.getTime())).commit();
		prefs("WeightLossChallenge").edit().putBoolean("weightLossChallenge", true).commit();
		finish();
	}
}
