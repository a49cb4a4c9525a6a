/*
 * Extends CarboInputActivity with result panes that turn stored inputs into a ratio result, a
 * price-mode result, a carb difference and their total, each shown as a formula, a value text and
 * a label text from CarbDecimal. A tap on a calculate button goes through btn_calxx_Click: it
 * checks that the needed EditTexts are non-empty, saves input, reloads it into a MenuDetail
 * through MenuDatabase.loadCarboData, computes, and keeps scaled strings in giResult and
 * carboDiffResult. The total button reruns the parts through calculateGi or calculatePrice plus
 * calculateCarboDiff, adds the two strings, shows the sum and writes a CarboCountLog row. Text
 * watchers turn back an input of exactly "0" or "0.0" in four fields, and clearResults blanks the
 * results whenever the spinner, the carbo type preference, a cleared record or a returned input
 * changes what was computed.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import app.db.CarboCountLog;
import app.meal.CarbDecimal;
import app.meal.MenuDatabase;
import app.meal.MenuDetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class CarboInputActivity2 extends CarboInputActivity {
	// UI components
	private LinearLayout giLayout;
	/**
	 * Only one of giLayout and priceLayout is visible at a time; onResume chooses between them by
	 * whether the carbo type preference equals "gi".
	 */
	private LinearLayout priceLayout;
	private LinearLayout carboDiffLayout;
	private LinearLayout totalLayout;
	private Button calcGiButton;
	private Button calcPriceButton;
	private Button calcCarboDiffButton;
	private Button calcTotalButton;
	private TextView giFractionText;
	private TextView priceResultText;
	private TextView carboDiffText;
	private TextView totalFormulaText;
	private TextView giValueText;
	private TextView priceGiText;
	private TextView carboDiffGiText;
	private TextView totalGiText;
	private TextView giLabelText;
	private TextView priceLabelText;
	private TextView carboDiffLabelText;
	private TextView totalLabelText;
	/**
	 * Shows the scaled total; clearResults and setupScreen reset it to "---", while a total
	 * attempt with a blank part sets it to an empty string instead.
	 */
	private TextView giValueView;

	/**
	 * Assigned in onCreate before setupScreen runs, because setupScreen sets its adapter and
	 * listener.
	 */
	private Spinner carboSumSpinner2;
	// work area to save the result (default is blank when it was not calculated)
	private String lastCarboValue = "";
	/**
	 * Shared by the ratio and price-mode paths: whichever ran last leaves its scaled value here,
	 * and the total adds it to carboDiffResult. An empty string means not calculated or failed,
	 * which makes the total stop early.
	 */
	private String giResult = "";
	/**
	 * Scaled carb difference from CarbDecimal.getScaledValue, blanked by clearResults and by any
	 * exception in calculateCarboDiff.
	 */
	private String carboDiffResult = "";
	
	// last mode Settings Preference value
	private String lastDisplayMode = "";
	
	// the previous values used to restore after the error
	private String lastFirstInput = "";
	/**
	 * Each of these is overwritten by its field's beforeTextChanged on every edit, so it holds the
	 * field's text as it was just before the latest change; the zero-rejection dialog writes it
	 * back on OK.
	 */
	private String lastSecondInput = "";
	private String lastThirdInput = "";
	private String lastFourthInput = "";
	private String lastFifthInput = "";
	
	/**
	 * Clear all results.
	 */
	private void clearResults() {
		// Blanks every result view and both work values, but keeps lastCarboValue. If it runs
		// before setupScreen has found the views, the NullPointerException from the first null
		// view is swallowed and the remaining lines, including the work value resets, are skipped.
		try {
			giValueView.setText("---");
			giFractionText.setText("");
			priceResultText.setText("");
			carboDiffText.setText("");
			totalFormulaText.setText("");
			giValueText.setText("");
			priceGiText.setText("");
			carboDiffGiText.setText("");
			totalGiText.setText("");
			giLabelText.setText("");
			priceLabelText.setText("");
			carboDiffLabelText.setText("");
			totalLabelText.setText("");
			
			// With these blank, a total attempt stops early until both parts are calculated again.
			giResult = "";
			carboDiffResult = "";

		} catch(Exception ex) {
			;
		}
	}
	
	/**
	 * Add the input value change(s) watcher (i.e. text watchers).
	 */
	private void addInputWatchers() {
		// reject zero for the current glucose input
		EditText editText1 = (EditText)findViewById(ViewIds.carbEdit);
		// Each zero-rejecting watcher works the same way: beforeTextChanged copies the whole text
		// before the edit, afterTextChanged compares the new text with exactly "0" or "0.0", and
		// OK replaces the whole Editable with the copy. For example, deleting the "1" from "10"
		// leaves "0", so the dialog appears and OK puts "10" back; "00" or "0.00" pass the check.
		// The replace fires the watcher again, but the restored text is not a zero string, so no
		// second dialog opens.
		editText1.addTextChangedListener(new TextWatcher() {  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// save the editText content which might have caused an error
				lastFirstInput = s.toString();
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// no action
			}
			public void afterTextChanged(final Editable s) {  
				// Captured so the OK handler, which runs later, knows how many characters to
				// replace.
				final String str = s.toString();
				if (str.equals("0") || str.equals("0.0")) {
					new AlertDialog.Builder(CarboInputActivity2.this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.nowGlucoseZeroMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,new DialogInterface.OnClickListener(){
						// callback on setPositiveButton
						public void onClick(DialogInterface dialog, int id) {
							// restore the last value
							s.replace(0, str.length(), lastFirstInput, 0, lastFirstInput.length());
						}
					})
					.show();
				}
			}  
		});
		
		// reject zero for the carbo ratio input
		EditText editText2 = (EditText)findViewById(ViewIds.carboTypeEdit);
		// Same pattern as the carbEdit watcher, with lastSecondInput as the saved text and its own
		// zero message.
		editText2.addTextChangedListener(new TextWatcher() {  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// save the editText content which might have caused an error
				lastSecondInput = s.toString();
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// no action
			}
			public void afterTextChanged(final Editable s) {  
				final String str = s.toString();
				if (str.equals("0") || str.equals("0.0")) {
					new AlertDialog.Builder(CarboInputActivity2.this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.carboRatioZeroMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,new DialogInterface.OnClickListener(){
						// callback on setPositiveButton
						public void onClick(DialogInterface dialog, int id) {
							// restore the last value
							s.replace(0, str.length(), lastSecondInput, 0, lastSecondInput.length());
						}
					})
					.show();
				}	
			}
		});
		

		// reject zero for the insulin effect input
		EditText editText3 = (EditText)findViewById(ViewIds.fatEdit);
		// Same pattern for fatEdit, saving into lastThirdInput.
		editText3.addTextChangedListener(new TextWatcher() {  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// save the editText content which might have caused an error
				lastThirdInput = s.toString();
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// no action
			}
			public void afterTextChanged(final Editable s) {  
				final String str = s.toString();
				if (str.equals("0") || str.equals("0.0")) {
					new AlertDialog.Builder(CarboInputActivity2.this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.insulinEffectZeroMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,new DialogInterface.OnClickListener(){
						// callback on setPositiveButton
						public void onClick(DialogInterface dialog, int id) {
							// restore the last value
							s.replace(0, str.length(), lastThirdInput, 0, lastThirdInput.length());
						}
					})
					.show();
				}
			}
		});

		// reject zero for the target glucose input
		EditText editText4 = (EditText)findViewById(ViewIds.fiberEdit);
		// Same pattern for fiberEdit, saving into lastFourthInput.
		editText4.addTextChangedListener(new TextWatcher() {  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// save the editText content which might have caused an error
				lastFourthInput = s.toString();
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// no action
			}
			public void afterTextChanged(final Editable s) {  
				final String str = s.toString();
				if (str.equals("0") || str.equals("0.0")) {
					new AlertDialog.Builder(CarboInputActivity2.this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.targetGlucoseZeroMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,new DialogInterface.OnClickListener(){
						// callback on setPositiveButton
						public void onClick(DialogInterface dialog, int id) {
							// restore the last value
							s.replace(0, str.length(), lastFourthInput, 0, lastFourthInput.length());
						}
					})
					.show();
				}

			}
		});

		// the carbo amount input has no zero check
		EditText editText5 = (EditText)findViewById(ViewIds.saltEdit);
		// Registered with empty callbacks, so saltEdit accepts "0"; the calculate buttons only
		// check it for emptiness.
		editText5.addTextChangedListener(new TextWatcher() {  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// at the moment it will not be processed
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// no action
			}
			public void afterTextChanged(final Editable s) {  
				// at the moment it will not be processed
			}
		});
	}
	
	/**
	 * Format decimal data.
	 */
	private String formatDecimal(String inStr, int digit) {
		// Stays empty and is returned as is when inStr cannot be parsed as a float, because the
		// catch leaves it unchanged.
		String ret = "";
		try {
			// get the Float type
			float floatData = Float.parseFloat(inStr);
			// normalize it
			BigDecimal bigDecimal = new BigDecimal(floatData);
			// to the string
			if (digit == 0) {
				// The BigDecimal holds the exact binary value of the float, so half-up rounding
				// acts on that value: "2.25" is exact and becomes "2.3" at one digit, while "2.35"
				// parses to slightly under 2.35 and also becomes "2.3". With digit 0, "7.5"
				// becomes "8".
				ret = String.format("%d", bigDecimal.setScale(digit, BigDecimal.ROUND_HALF_UP).intValue()); 
			} else {
				// Builds a pattern such as "%.01f" for digit 1, whose precision is read as 1, and
				// formats with the default locale, so the decimal separator follows the device
				// settings.
				ret = String.format("%.0" + digit + "f", bigDecimal.setScale(digit, BigDecimal.ROUND_HALF_UP).floatValue()); 
			}
		} catch(Exception ex) {
			;
		}
		return ret;
	}
	
	/**
	 * Calculate GI and store the result into the display variable.
	 */
	private void calculateGi(View view) {
		// When view is calcGiButton it first checks that saltEdit and carboTypeEdit are non-empty;
		// for any other view it skips both the checks and the calculation but still saves the
		// fields and loads them.
		try {
			if (view == calcGiButton) {
				// check the carbo amount input
				if(	((EditText)this.findViewById(ViewIds.saltEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.giInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				}
				// check the carbo ratio input
				if (((EditText)this.findViewById(ViewIds.carboTypeEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.giInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				}
			}
			// make sure that the current values are stored
			saveFields();
		
			// load the saved values
			MenuDatabase mdb = new MenuDatabase(this);
			MenuDetail mdetail = new MenuDetail();
			// A load result of zero or less counts as no stored data: the data error dialog shows
			// and giResult keeps its previous value.
			if (mdb.loadCarboData(mdetail) <= 0) {
				new AlertDialog.Builder(this)
				.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.dataErrorTitle)
				.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.dataErrorMessage)
				.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
				.show();
				return;
			}
			// calculate GI
			if (view == calcGiButton) {
				// Divides the stored salt value by the stored protein value as floats; for example
				// "60" and "10" give 6.0. An empty or non-numeric string throws
				// NumberFormatException, handled by the catch below.
				CarbDecimal cb = new CarbDecimal(Float.valueOf(mdetail.getSalt()) / Float.valueOf(mdetail.getProtein()));
				// The formula text shows both operands rounded to one decimal by formatDecimal,
				// for example "60.0" and "10.0" around the divide sign.
				giFractionText.setText(formatDecimal(mdetail.getSalt(), 1) + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.divideSign) + formatDecimal(mdetail.getProtein(), 1));
				giValueText.setText(cb.buildCautionText(this));
				giLabelText.setText(cb.buildWarningText(this));
				// The scaled string, not the raw quotient, is what the total later parses and
				// adds.
				giResult = cb.getScaledValue();
			}

		} catch(Exception ex) {
			// Any exception, such as a NumberFormatException from Float.valueOf, ends the method
			// silently and blanks giResult. Views set before the failure keep their new text.
			giResult = "";
			ex.getMessage();
		}
	}
	
	/**
	 * Calculate the price-mode result and store it into the display variable.
	 */
	private void calculatePrice(View view) {
		// Unlike calculateGi, the save, load and calculation all sit inside the calcPriceButton
		// check, so any other view leaves every field and result untouched.
		try {
			if (view == calcPriceButton) {
				// check the carbo amount input
				if(	((EditText)this.findViewById(ViewIds.saltEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.priceInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				}
				// check the carbo ratio input
				if (((EditText)this.findViewById(ViewIds.carboTypeEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.priceInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				}
				// make sure that the current values are stored
				saveFields();
				
				// load the saved values
				MenuDatabase mdb = new MenuDatabase(this);
				MenuDetail mdetail = new MenuDetail();
				if (mdb.loadCarboData(mdetail) <= 0) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.dataErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.dataErrorMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				}
				// calculate the price-mode result
				if (view == calcPriceButton) {
					// Evaluates left to right as salt divided by the oneCarbo preference, then
					// times the stored calorie value; for example 60, 10 and 1.5 give 9.0.
					CarbDecimal cb = new CarbDecimal(Float.valueOf(mdetail.getSalt()) / Float.valueOf(PrefActivity.getOneCarbo(getBaseContext())) * Float.valueOf(mdetail.getCalorie()));
					// Shows salt and the oneCarbo preference as their raw strings and passes only
					// the calorie operand through formatDecimal.
					priceResultText.setText(mdetail.getSalt() + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.divideSign) + PrefActivity.getOneCarbo(getBaseContext()) + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.multiplySign) + formatDecimal(mdetail.getCalorie(), 1));
					priceGiText.setText(cb.buildCautionText(this));
					priceLabelText.setText(cb.buildWarningText(this));
					// Writes the same giResult slot as the ratio path, so the total uses whichever
					// of the two ran last.
					giResult = cb.getScaledValue();
				}
			}

		} catch(Exception ex) {
			// Any failure, including a non-numeric preference string, blanks giResult while views
			// already set keep their new text.
			giResult = "";
		}
	}
	
	/**
	 * Calculate a carb difference and store the result into the display variable.
	 */
	private void calculateCarboDiff(View view) {
		// The button check requires carbEdit, fiberEdit and fatEdit to be non-empty; saltEdit and
		// carboTypeEdit are not needed for this result.
		try {
			if (view == calcCarboDiffButton) {
				// check the correction inputs
				if (	((EditText)this.findViewById(ViewIds.carbEdit)).getText().toString().equals("") ||
						((EditText)this.findViewById(ViewIds.fiberEdit)).getText().toString().equals("") ||
						((EditText)this.findViewById(ViewIds.fatEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.carboDiffInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				} 
				// make sure that the current values are stored
				saveFields();
				
				// load the saved values
				MenuDatabase mdb = new MenuDatabase(this);
				MenuDetail mdetail = new MenuDetail();
				if (mdb.loadCarboData(mdetail) <= 0) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.dataErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.dataErrorMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				}
				// calculate the carbo difference
				if (view == calcCarboDiffButton) {
					// Starts from the stored strings, which are used as they are unless the
					// glucose unit flag is 1.
					String nowGlucose = mdetail.getCarb();
					String aimGlucose = mdetail.getFiber();
					String insulinEffect = mdetail.getFat();
					// check the display unit
					if (AppState.getGlucoseUnitKbn() == 1) {
						// check if the unit is mmol/l
						nowGlucose = String.valueOf(MenuDatabase.convertMgdlToMmol(mdetail.getCarb(), 1));
						// The two glucose values are converted with a second argument of 1 and the
						// effect value with 2; the converted strings feed both the division and
						// the formula text, so the shown formula matches the computed value.
						aimGlucose = String.valueOf(MenuDatabase.convertMgdlToMmol(mdetail.getFiber(), 1));
						insulinEffect = String.valueOf(MenuDatabase.convertMgdlToMmol(mdetail.getFat(), 2));
					}	
					// Computes now minus aim, divided by the effect value; for example 180, 120
					// and 30 give 2.0, and 100, 120 and 40 give -0.5, so this part can be negative
					// and lower the total.
					CarbDecimal cb = new CarbDecimal((Float.valueOf(nowGlucose) - Float.valueOf(aimGlucose)) / Float.valueOf(insulinEffect));
					carboDiffText.setText(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.openParen) + nowGlucose + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.minusSign) + aimGlucose + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.closeParen) + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.divideSign) + insulinEffect);
					carboDiffGiText.setText(cb.buildCautionText(this));
					carboDiffLabelText.setText(cb.buildWarningText(this));
					// Kept for the total; the catch blanks it on any exception, so the total stops
					// early instead of reusing an older value.
					carboDiffResult = cb.getScaledValue();
				}
			}

		} catch(Exception ex) {
			carboDiffResult = "";
		}
	}
	
	/**
	 * Save the result into the database.
	 */
	private void saveGlucoseLog(MenuDetail mdetail) {
		// Any exception while building or inserting the row is caught and passed to
		// AppState.logError with its message; nothing is rethrown to the caller.
		try {
			// Rounds the fat value half-up to one decimal and writes it back into mdetail before
			// logging; for example "33.33" becomes "33.3".
			mdetail.setFat(String.valueOf(new BigDecimal(Float.valueOf(mdetail.getFat())).setScale(1, BigDecimal.ROUND_HALF_UP)));
			CarboCountLog cclog = new CarboCountLog();
			// The current timestamp from AppState is passed to setTableName.
			cclog.setTableName(AppState.currentTimestamp());
			// Integer.parseInt accepts only whole numbers, so a stored value such as "120.5"
			// throws here and no row is inserted; the same holds for the now value below.
			cclog.setAimGlucose(Integer.parseInt(mdetail.getFiber()));
			cclog.setOneCarbo(Double.valueOf(PrefActivity.getOneCarbo(getBaseContext())));
			// The mode follows the carbo type preference: "gi" records calModeOne with the protein
			// value as rate, and any other value records calModeTwo with the calorie value,
			// matching which part fed the total.
			if (PrefActivity.getCarboType(getBaseContext()).equals("gi")) {
				cclog.setCalMode(CarboCountLog.calModeOne);
				cclog.setInsulinRate(Double.valueOf(mdetail.getProtein()));
			} else {
				cclog.setCalMode(CarboCountLog.calModeTwo);
				cclog.setInsulinRate(Double.valueOf(mdetail.getCalorie()));
			}
			cclog.setInsulinEffect(Double.valueOf(mdetail.getFat()));
			cclog.setNowGlucose(Integer.parseInt(mdetail.getCarb()));
			cclog.setCarboValue(Double.valueOf(mdetail.getSalt()));
			// lastCarboValue must already hold the new total, which btn_calxx_Click sets just
			// before calling this method; an empty string makes Double.valueOf throw and skips the
			// insert.
			cclog.setResultValue(Double.valueOf(lastCarboValue));
			cclog.insert(AppState.mainDb);
		} catch(Exception ex) {
			// String concatenation turns a null exception message into the text "null".
			AppState.logError("CarboCountLog err! msg=" + ex.getMessage());
		}
	}
	
	//[Inherited]
	@Override
	protected void setupScreen(Bundle savedInstanceState) {
		// Any exception in this setup is swallowed, so a failure silently skips every later step,
		// such as the spinner wiring or addInputWatchers.
		try {
			// inherited UI setting
			super.setupScreen(savedInstanceState);

			// get the layouts
			giLayout = (LinearLayout)findViewById(ViewIds.giLayout);
			priceLayout = (LinearLayout)findViewById(ViewIds.priceLayout);
			carboDiffLayout = (LinearLayout)findViewById(ViewIds.carboDiffLayout);
			totalLayout = (LinearLayout)findViewById(ViewIds.totalLayout);
			
			// get all the button components
			calcGiButton = (Button)this.findViewById(ViewIds.calcGiButton);
			calcPriceButton = (Button)this.findViewById(ViewIds.calcPriceButton);
			calcCarboDiffButton = (Button)this.findViewById(ViewIds.calcCarboDiffButton);
			calcTotalButton = (Button)this.findViewById(ViewIds.calcTotalButton);
			
			// get all the text result components
			giFractionText = (TextView)this.findViewById(ViewIds.giFractionText);
			priceResultText = (TextView)this.findViewById(ViewIds.priceResultText);
			carboDiffText = (TextView)this.findViewById(ViewIds.carboDiffText);
			totalFormulaText = (TextView)this.findViewById(ViewIds.totalFormulaText);
			giValueText = (TextView)this.findViewById(ViewIds.giValueText);
			priceGiText = (TextView)this.findViewById(ViewIds.priceGiText);
			carboDiffGiText = (TextView)this.findViewById(ViewIds.carboDiffGiText);
			totalGiText = (TextView)this.findViewById(ViewIds.totalGiText);
			giLabelText = (TextView)this.findViewById(ViewIds.giLabelText);
			priceLabelText = (TextView)this.findViewById(ViewIds.priceLabelText);
			carboDiffLabelText = (TextView)this.findViewById(ViewIds.carboDiffLabelText);
			totalLabelText = (TextView)this.findViewById(ViewIds.totalLabelText);
			
			// initialize all the result message(s)
			giValueView = (TextView)this.findViewById(ViewIds.giValueView);
			// Starts every result view in the same state that clearResults leaves it in.
			giValueView.setText("---");
			giFractionText.setText("");
			priceResultText.setText("");
			carboDiffText.setText("");
			totalFormulaText.setText("");
			giValueText.setText("");
			priceGiText.setText("");
			carboDiffGiText.setText("");
			totalGiText.setText("");
			giLabelText.setText("");
			priceLabelText.setText("");
			carboDiffLabelText.setText("");
			totalLabelText.setText("");
			
			// initialize result work area
			giResult = "";
			carboDiffResult = "";

			// Set the numerical values of the spinner
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ArrayIds.carboSumLabels, LayoutIds.spinnerItemLayout);
			adapter.setDropDownViewResource(LayoutIds.spinnerItemLayout);
			carboSumSpinner2.setAdapter(adapter);
			// Any selection, whether by the user or by setSelection, stores the mapped value and
			// clears all results, since the value affects the total.
			carboSumSpinner2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent,View view,int position,long id ){
					// get the carbohydrate sum from the spinner
					String carboValue = (String)((Spinner)parent).getSelectedItem();
					// The chosen label goes to mapSelectionToValue with the label and value
					// arrays; its result must parse as an int for the write below.
					String strResult = mapSelectionToValue(ArrayIds.carboSumLabels, ArrayIds.carboSumValues, carboValue);
					// save the selected value to the preferences
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
					SharedPreferences.Editor editor = pref.edit();
					// Written to the default shared preferences of AppState.appContext under
					// "PrefCarboSum"; commit writes synchronously.
					editor.putInt("PrefCarboSum", Integer.parseInt(strResult));
					editor.commit();
					// clear all the results since this value will affect the calculations
					clearResults();
				}
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			 });
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// The stored int is passed as a spinner position; when nothing is stored, position 2,
			// the third label, is selected.
			carboSumSpinner2.setSelection(pref.getInt("PrefCarboSum", 2));
			
			// add the input value watchers (to make sure the value should not be zeros)
			addInputWatchers();

		} catch(Exception ex) {
			;
		}
	}
	
	/**
	 * Event listener: Clicked on the upper back button.
	 * @param view The clicked button.
	 */
	public void BtnBack_Click(View view) {
		// Closes this screen without saving or clearing anything further.
		finish();
	}
	
	/**
	 * Inherited method: Clear the input record.
	 * @param view The clicked button.
	 */
	@Override
	protected void clearRecord(View view) {
		// The inherited clear runs first, then every computed result is blanked so no result
		// outlives its inputs.
		super.clearRecord(view);
		clearResults();
	}
	
	/**
	 * Event listener: Clicked on the (calculate) GI/Price/Total carbohydrate button.
	 * @param view The clicked button.
	 */
	public void btn_calxx_Click(View view) {
		// Validation depends on the button: ratio and price need saltEdit and carboTypeEdit, carb
		// difference needs carbEdit, fiberEdit and fatEdit, and total needs all five. The first
		// empty field found shows its dialog and returns before anything is saved.
		try {
			// check input of each calculation and show alert if there are invalid values
			if (view == calcGiButton) {
				// check the carbo amount input
				if(	((EditText)this.findViewById(ViewIds.saltEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.giInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				} 
				// check the carbo ratio input
				if (((EditText)this.findViewById(ViewIds.carboTypeEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.giInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				}
			} else if (view == calcPriceButton) {
				// check the carbo amount input
				if(	((EditText)this.findViewById(ViewIds.saltEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.priceInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				} 
				// check the carbo ratio input
				if (((EditText)this.findViewById(ViewIds.carboTypeEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.priceInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				}
			} else if (view == calcCarboDiffButton) {
				// check the correction inputs
				if (	((EditText)this.findViewById(ViewIds.carbEdit)).getText().toString().equals("") ||
						((EditText)this.findViewById(ViewIds.fiberEdit)).getText().toString().equals("") ||
						((EditText)this.findViewById(ViewIds.fatEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.carboDiffInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				} 
			} else if (view == calcTotalButton) {
				// check the carbo amount input
				if(	((EditText)this.findViewById(ViewIds.saltEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.giInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				}
				// check the carbo ratio input
				if (((EditText)this.findViewById(ViewIds.carboTypeEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.giInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				} 
				// check the correction inputs
				if (	((EditText)this.findViewById(ViewIds.carbEdit)).getText().toString().equals("") ||
						((EditText)this.findViewById(ViewIds.fiberEdit)).getText().toString().equals("") ||
						((EditText)this.findViewById(ViewIds.fatEdit)).getText().toString().equals("")) {
					new AlertDialog.Builder(this)
					.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.inputErrorTitle)
					.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.carboDiffInputMissingMessage)
					.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
					.show();
					return;
				} 
			}
			// store the input values
			saveSingleField(view.getId());
			// load the saved values
			MenuDatabase mdb = new MenuDatabase(this);
			MenuDetail mdetail = new MenuDetail();
			// Loads after saveSingleField has received the clicked button's id; zero or less stops
			// with the data error dialog. For the total, the helpers called later each run
			// saveFields again.
			if (mdb.loadCarboData(mdetail) <= 0) {
				new AlertDialog.Builder(this)
				.setTitle(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.dataErrorTitle)
				.setMessage(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.dataErrorMessage)
				.setPositiveButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.okLabel,null)
				.show();
				return;
			}
			// calculation
			if (view == calcGiButton) {
				// Same computation as calculateGi, run directly for the ratio button.
				CarbDecimal cb = new CarbDecimal(Float.valueOf(mdetail.getSalt()) / Float.valueOf(mdetail.getProtein()));
				giFractionText.setText(formatDecimal(mdetail.getSalt(), 1) + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.divideSign) + formatDecimal(mdetail.getProtein(), 1));
				giValueText.setText(cb.buildCautionText(this));
				giLabelText.setText(cb.buildWarningText(this));
				giResult = cb.getScaledValue();
			}
			// calculate the price-mode result
			if (view == calcPriceButton) {
				// Same computation as calculatePrice, run directly for the price button.
				CarbDecimal cb = new CarbDecimal(Float.valueOf(mdetail.getSalt()) / Float.valueOf(PrefActivity.getOneCarbo(getBaseContext())) * Float.valueOf(mdetail.getCalorie()));
				priceResultText.setText(mdetail.getSalt() + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.divideSign) + PrefActivity.getOneCarbo(getBaseContext()) + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.multiplySign) + formatDecimal(mdetail.getCalorie(), 1));
				priceGiText.setText(cb.buildCautionText(this));
				priceLabelText.setText(cb.buildWarningText(this));
				giResult = cb.getScaledValue();
			}
			// calculate carb difference
			if (view == calcCarboDiffButton) {
				String nowGlucose = mdetail.getCarb();
				String aimGlucose = mdetail.getFiber();
				String insulinEffect = mdetail.getFat();
				// check the display unit
				if (AppState.getGlucoseUnitKbn() == 1) {
					// check if the unit is mmol/l
					nowGlucose = String.valueOf(MenuDatabase.convertMgdlToMmol(mdetail.getCarb(), 1));
					aimGlucose = String.valueOf(MenuDatabase.convertMgdlToMmol(mdetail.getFiber(), 1));
					insulinEffect = String.valueOf(MenuDatabase.convertMgdlToMmol(mdetail.getFat(), 2));
				}
				// Same formula as calculateCarboDiff, after the same unit conversion above.
				CarbDecimal cb = new CarbDecimal((Float.valueOf(nowGlucose) - Float.valueOf(aimGlucose)) / Float.valueOf(insulinEffect));
				carboDiffText.setText(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.openParen) + nowGlucose + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.minusSign) + aimGlucose + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.closeParen) + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.divideSign) + insulinEffect);
				carboDiffGiText.setText(cb.buildCautionText(this));
				carboDiffLabelText.setText(cb.buildWarningText(this));
				carboDiffResult = cb.getScaledValue();
			}

			// calculate the total result
			if (view == calcTotalButton) {
				// The total does not reuse earlier results: it recomputes the ratio or price part,
				// chosen by the carbo type preference, and the carb difference, passing the
				// matching button so each helper runs its checks and calculation and refreshes its
				// own pane.
				if (PrefActivity.getCarboType(getBaseContext()).equals("gi")) {
					// GI
					calculateGi(calcGiButton);
				} else {
					// price
					calculatePrice(calcPriceButton);
				}
				// carb difference
				calculateCarboDiff(calcCarboDiffButton);
				// if either GI or Price or carb difference is blank, just finish here
				if (giResult.equals("") || carboDiffResult.equals("")) {
					// A blank part leaves the total empty rather than "---", and nothing is
					// logged.
					giValueView.setText("");
					return;
				}
				// multiply both numbers by 10, add and round them, then divide by 10
				BigDecimal bigDecimal = new BigDecimal((Float.parseFloat(giResult) * 10 + Float.parseFloat(carboDiffResult) * 10));
				// Scaling by 10 before rounding keeps one decimal: "6.0" and "2.0" give 80 and a
				// total of 8.0, while "6.0" and "-0.5" give 55 and 5.5. Half-up rounding of the
				// float sum absorbs small float errors such as 75.000004.
				int roundedResult = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				// Dividing by 10f gives the one-decimal value that CarbDecimal scales for display.
				CarbDecimal cb = new CarbDecimal(roundedResult / 10f);
				// set up UI text message
				totalFormulaText.setText(giResult + getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.plusSign) + carboDiffResult);
				totalGiText.setText(cb.buildCarboSumLabel(this));
				totalLabelText.setText(cb.buildCarboSumText(this));
				giValueView.setText(cb.getScaledValue());
				// Must be set before saveGlucoseLog, which reads it as the logged result.
				lastCarboValue = cb.getScaledValue();
				// save total result into the database
				saveGlucoseLog(mdetail);
			}

		} catch(Exception ex) {
			// nothing to do
			ex.getMessage();
		}
	}
	
	//[Inherited]
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// clear the results when a returned input value differs from the current one
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// Request codes 10 to 14 and 2 each pair with one input field; when the returned "DT"
			// extra differs from the field's current text, the results no longer match the inputs
			// and are cleared. The field is read before super.onActivityResult is called.
			if (!((EditText)this.findViewById(ViewIds.carbEdit)).getText().toString().equals(data.getExtras().getString("DT"))) {
				clearResults();
			}
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			if (!((EditText)this.findViewById(ViewIds.carboTypeEdit)).getText().toString().equals(data.getExtras().getString("DT"))) {
				clearResults();
			}
		} else if (requestCode == 12 && resultCode == RESULT_OK) {
			if (!((EditText)this.findViewById(ViewIds.fatEdit)).getText().toString().equals(data.getExtras().getString("DT"))) {
				clearResults();
			}
		} else if (requestCode == 13 && resultCode == RESULT_OK) {
			if (!((EditText)this.findViewById(ViewIds.fiberEdit)).getText().toString().equals(data.getExtras().getString("DT"))) {
				clearResults();
			}
		} else if (requestCode == 14 && resultCode == RESULT_OK) {
			if (!((EditText)this.findViewById(ViewIds.saltEdit)).getText().toString().equals(data.getExtras().getString("DT"))) {
				clearResults();
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// Codes 14 and 2 both compare against saltEdit.
			if (!((EditText)this.findViewById(ViewIds.saltEdit)).getText().toString().equals(data.getExtras().getString("DT"))) {
				clearResults();
			}
		}
		// inherited
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the soft keyboard, sets the layout, then runs setupScreen, which needs both the layout
	 * and carboSumSpinner2.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// inherited
		super.onCreate(savedInstanceState);
		// keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// set the layout view
		setContentView(LayoutIds.carboInputLayout);
		
		// Must be found before setupScreen; otherwise setAdapter throws inside setupScreen's catch
		// and the spinner listener and input watchers are never added.
		carboSumSpinner2 = (Spinner)findViewById(ViewIds.carboSumSpinner);

		// setup the screen design (any info might be null)
		setupScreen(savedInstanceState);
	}

	/**
	 * Runs on every return to this screen, so a carbo type changed elsewhere takes effect here.
	 */
	@Override
	protected void onResume() {
		// inherited
		super.onResume();
		
		String displayMode = PrefActivity.getCarboType(getBaseContext());
		// Only the exact value "gi" shows the ratio pane; any other value shows the price pane.
		if (displayMode.equals("gi")) {
			giLayout.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
		} else {
			giLayout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
		}
		// lastDisplayMode starts empty, so the first resume clears the results unless the
		// preference itself is empty; later resumes clear them only when the mode changed.
		if (!displayMode.equals(lastDisplayMode)) {
			clearResults();
		}
		lastDisplayMode = displayMode;
	}
}
