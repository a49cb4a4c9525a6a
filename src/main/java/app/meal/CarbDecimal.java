/*
 * Formats a carbohydrate amount for meal screens by comparing truncations and roundings of the
 * same value at several decimal scales. The build methods differ in which comparison picks the
 * text: warning and caution text look at digits past the first decimal, while the sum text and
 * label follow the PrefCarboSum setting. Each successful call overwrites scaledValue, so
 * getScaledValue reflects whichever build method ran last.
 */
package app.meal;

import android.content.Context;
import android.preference.PreferenceManager;

import java.math.BigDecimal;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * Carbohydrate amount built from a float's decimal string, so it holds the value as written. Each build
 * method returns display text and stores the matching scaled value for getScaledValue. On any
 * exception it returns "" and leaves scaledValue unchanged.
 */
public class CarbDecimal extends BigDecimal {

    /**
     * Null until a build method completes without an exception.
     */
    String scaledValue;

    public CarbDecimal(float v) {
        // Float.toString gives the shortest decimal form, so 0.1f becomes exactly 0.1 rather than
        // its binary expansion.
        super(Float.toString(v));
    }

    public String buildWarningText(Context mContext) {
        try {
            String availableCarbo =  String.valueOf(this.setScale(0, BigDecimal.ROUND_DOWN));
            String availableCarboWithRounding =  String.valueOf(this.setScale(0, BigDecimal.ROUND_HALF_UP));
            String carbo =  String.valueOf(this.setScale(1, BigDecimal.ROUND_DOWN));
            String carboWithRounding =  String.valueOf(this.setScale(1, BigDecimal.ROUND_HALF_UP));
            String availableCarboDisp =  String.valueOf(this.setScale(3, BigDecimal.ROUND_DOWN));
            String availableCarboWithRoundingDisp =  String.valueOf(this.setScale(4, BigDecimal.ROUND_DOWN));
            String warningText;

            // The 3- and 4-decimal truncations differ only when the fourth decimal is nonzero,
            // e.g. 12.3456 gives 12.345 against 12.3456, so the rounded one-decimal value is shown
            // as a warning.
            if(Float.parseFloat(availableCarboDisp) != Float.parseFloat(availableCarboWithRoundingDisp)) {
                warningText = mContext.getString(StringIds.roundedValuePrefix) + carboWithRounding;
            }
            else {
                // No digits beyond the first decimal, e.g. 12.3, means no warning; 12.34 reaches
                // the else branch and yields the prefix with 12.3.
                if(Float.parseFloat(carbo) == Float.parseFloat(availableCarboDisp)) {
                    scaledValue = carboWithRounding;
                    return "";
                }
                else {
                    warningText = mContext.getString(StringIds.roundedValuePrefix) + carboWithRounding;
                }
            }
            scaledValue = carboWithRounding;
            return warningText;

        } catch (Exception e) {
        }
        return "";
    }

    public String getScaledValue() {
        return scaledValue;
    }

    public String buildCautionText(Context mContext) {
        try{
            String availableCarbo =  String.valueOf(this.setScale(0, BigDecimal.ROUND_DOWN));
            String availableCarboWithRounding =  String.valueOf(this.setScale(0, BigDecimal.ROUND_HALF_UP));
            String cabo =  String.valueOf(this.setScale(1, BigDecimal.ROUND_DOWN));
            String caboWithRounding =  String.valueOf(this.setScale(1, BigDecimal.ROUND_HALF_UP));
            String availableCarboDisp =  String.valueOf(this.setScale(3, BigDecimal.ROUND_DOWN));
            String availableCarboWithRoundingDisp =  String.valueOf(this.setScale(4, BigDecimal.ROUND_DOWN));
            String resultCarbs;
            String cautionText;
            // Fourth decimal nonzero: show the 3-decimal truncation with both prefix and suffix.
            if(Float.parseFloat(availableCarboDisp) != Float.parseFloat(availableCarboWithRoundingDisp)) {
                resultCarbs = availableCarboDisp;
                cautionText = mContext.getString(StringIds.carboValuePrefix) + resultCarbs + mContext.getString(StringIds.carboValueSuffix);
            }
            else if(Float.parseFloat(cabo) != Float.parseFloat(availableCarboDisp)) {
                resultCarbs = availableCarboDisp;
                cautionText = mContext.getString(StringIds.carboValuePrefix) + resultCarbs;
            }
            else if(Float.parseFloat(availableCarbo) != Float.parseFloat(cabo)) {
                resultCarbs = caboWithRounding;
                cautionText = mContext.getString(StringIds.carboValuePrefix) + resultCarbs;
            }
            else{
                resultCarbs = caboWithRounding;
                cautionText = mContext.getString(StringIds.carboValuePrefix) + resultCarbs;
            }
            // Whatever the branch, the stored value is the one-decimal HALF_UP form, e.g. 5.3 for
            // 5.25.
            scaledValue = caboWithRounding;
            return cautionText;
        } catch (Exception e) {
        }
        return "";
    }

    public String buildCarboSumText(Context mContext) {
        try {
            String cabo =  String.valueOf(this.setScale(1, BigDecimal.ROUND_HALF_UP));
            // Mode 0 keeps one decimal half-up, 1 truncates to an integer, and anything else,
            // including the default 2, rounds half-up to an integer.
            int carboDisp = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PrefCarboSum", 2);
            String unit_string = "";
            String carbo;
            if(carboDisp == 0) {
                carbo =  String.valueOf(this.setScale(1, BigDecimal.ROUND_HALF_UP));
            }
            else if(carboDisp == 1) {
                carbo =  String.valueOf(this.setScale(0, BigDecimal.ROUND_DOWN));
                unit_string = mContext.getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.truncatedCarboUnit);
            }
            else {
                carbo =  String.valueOf(this.setScale(0, BigDecimal.ROUND_HALF_UP));
                unit_string = mContext.getString(StringIds.roundedCarboUnit);
            }
            String carboSumText;
            // Text appears only when the chosen form changes the one-decimal value, e.g. 12.46 in
            // mode 2 gives 12 against 12.5; mode 0 always compares equal and returns an empty
            // string.
            if(Float.parseFloat(carbo) != Float.parseFloat(cabo)) {
                carboSumText = mContext.getString(StringIds.roundedValuePrefix) + carbo + unit_string;
            }
            else {
                carboSumText = "";
            }
            scaledValue = carbo;
            return carboSumText;
        } catch (Exception e) {
        }
        return "";
    }

    public String buildCarboSumLabel(Context mContext) {
        try {
            String cabo =  String.valueOf(this.setScale(1, BigDecimal.ROUND_HALF_UP));
            int carboDisp = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PrefCarboSum", 2);
            String carbo;
            if(carboDisp == 0) {
                carbo =  String.valueOf(this.setScale(1, BigDecimal.ROUND_HALF_UP));
            }
            else if(carboDisp == 1) {
                carbo =  String.valueOf(this.setScale(0, BigDecimal.ROUND_DOWN));
            }
            else {
                carbo =  String.valueOf(this.setScale(0, BigDecimal.ROUND_HALF_UP));
            }
            String labelText;
            // When they differ the label shows the one-decimal value while scaledValue keeps the
            // chosen one, e.g. 12.46 in mode 1 shows 12.5 and stores 12; when equal, as 12.04 in
            // mode 2, it shows 12.
            if(Float.parseFloat(carbo) != Float.parseFloat(cabo)) {
                labelText = mContext.getString(StringIds.carboValuePrefix) + cabo + "";
            }
            else {
                labelText = mContext.getString(StringIds.carboValuePrefix) + carbo + "";
            }
            scaledValue = carbo;
            return labelText;
        } catch (Exception e) {
        }
        return "";
    }
}
