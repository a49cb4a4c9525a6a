/*
 * Derives totals and display strings from six parallel lists given through the setters, where one
 * index picks the matching entry in each list. A value counts only where its flag is non-zero,
 * ratios contribute their sum over 60 after rounding, and extras are added as they are. The text
 * methods fix a total to three decimals with HALF_UP, while getSumText formats one
 * extra-plus-fixed pair. Lists start empty, and on an empty list getValue and getExtra return 0
 * and getEntry returns null instead of throwing.
 */
package app.glucose2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class ReadingSummary {
    private ArrayList<Double> values = new ArrayList<>();
    private ArrayList<Double> ratios = new ArrayList<>();
    private ArrayList<Double> fixedValues = new ArrayList<>();
    private ArrayList<Double> extras = new ArrayList<>();
    private ArrayList<IntList> entries = new ArrayList<>();
    private ArrayList<Integer> flags = new ArrayList<>();

    public ReadingSummary() {
        this.values.clear();
        this.ratios.clear();
        this.fixedValues.clear();
        this.extras.clear();
        this.entries.clear();
        this.flags.clear();
    }

    public int getCount() {
        return this.values.size();
    }

    /**
     * Sums the flag-gated values, passes the sum through AppState.roundDouble with 2, then divides
     * by 60; a rounded sum of 90 gives 1.5.
     */
    public double getTotalMinutes() {
        double d = 0.0d;
        for (int i = 0; i < this.values.size(); i++) {
            d += getValue(i).doubleValue();
        }
        return AppState.roundDouble(2, d) / 60.0d;
    }

    public double getExtraTotal() {
        double d = 0.0d;
        for (int i = 0; i < this.extras.size(); i++) {
            d += this.extras.get(i).doubleValue();
        }
        return d;
    }

    /**
     * Each ratio is multiplied by 100 before summing and rounding, and the result is divided by
     * 6000, so the net scale is one sixtieth; ratios 30 and 60 give 9000 / 6000 = 1.5.
     */
    public double getRatioTotal() {
        double d = 0.0d;
        for (int i = 0; i < this.ratios.size(); i++) {
            d += this.ratios.get(i).doubleValue() * 100.0d;
        }
        return AppState.roundDouble(2, d) / 6000.0d;
    }

    public double getTotal() {
        return getExtraTotal() + getRatioTotal();
    }

    /**
     * Going through String.valueOf rounds the double's shortest decimal form, not its exact binary value.
     */
    public String getTotalMinutesText() {
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.03f", Double.valueOf(new BigDecimal(String.valueOf(getTotalMinutes())).setScale(3, RoundingMode.HALF_UP).doubleValue()));
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.values = null;
        this.ratios = null;
        this.fixedValues = null;
        this.extras = null;
        this.entries = null;
        this.flags = null;
    }

    public String getTotalText() {
        return String.format("%.03f", Double.valueOf(new BigDecimal(String.valueOf(getTotal())).setScale(3, RoundingMode.HALF_UP).doubleValue()));
    }

    /**
     * Unlike getTotalMinutes plus getTotal, values and ratios are both scaled by 100 and rounded
     * once together before the division by 6000; extras are then added unrounded.
     */
    public double getCombinedTotal() {
        double d = 0.0d;
        for (int i = 0; i < this.values.size(); i++) {
            d += getValue(i).doubleValue() * 100.0d;
        }
        for (int i = 0; i < this.ratios.size(); i++) {
            d += this.ratios.get(i).doubleValue() * 100.0d;
        }
        double total = AppState.roundDouble(2, d) / 6000.0d;
        for (int i = 0; i < this.extras.size(); i++) {
            total += this.extras.get(i).doubleValue();
        }
        return total;
    }

    public String getCombinedTotalText() {
        return String.format("%.03f", Double.valueOf(new BigDecimal(String.valueOf(getCombinedTotal())).setScale(3, RoundingMode.HALF_UP).doubleValue()));
    }

    // True when the ratio at the index is non-zero and a neighbouring ratio is zero.
    public boolean isIsolated(int i) {
        // A missing neighbour at either end of the list does not count as zero, so a list of one
        // ratio gives false.
        int size = this.ratios.size();
        if (getRatio(i).doubleValue() == 0.0d) {
            return false;
        }
        if (i == 0) {
            return size > 1 && getRatio(i + 1).doubleValue() == 0.0d;
        }
        if (i == size - 1) {
            return getRatio(i - 1).doubleValue() == 0.0d;
        }
        // For ratios [0, 5, 0], index 1 is non-zero with a zero neighbour and gives true; for [5,
        // 5] both indexes give false.
        if (getRatio(i - 1).doubleValue() == 0.0d || getRatio(i + 1).doubleValue() == 0.0d) {
            return true;
        }
        return false;
    }

    public Double getValue(int i) {
        int size = this.values.size();
        if (size == 0) {
            return Double.valueOf(0.0d);
        }
        // Checked only after values is known to be non-empty, so flags must then have an entry at
        // every index asked for; a zero flag masks the stored value.
        if (this.flags.get(i).intValue() == 0) {
            return Double.valueOf(0.0d);
        }
        return this.values.get(i);
    }

    // Sum of extra and fixed value, rounded to at most three decimals without trailing zeros.
    public String getSumText(int i) {
        try {
            // BigDecimal.valueOf goes through Double.toString, so 1.25 plus 2.0 sums exactly to
            // 3.25 without binary error.
            String str = BigDecimal.valueOf(getExtra(i).doubleValue()).add(BigDecimal.valueOf(getFixedValue(i).doubleValue())) + "";
            BigDecimal bigDecimal = new BigDecimal(str);
            int integerPart = bigDecimal.intValue();
            // A zero fractional part returns the integer with ".0", so 1.0 plus 2.0 gives "3.0";
            // sums with up to three decimals return the sum text as it is.
            if (Double.valueOf(bigDecimal.subtract(new BigDecimal(integerPart)).toPlainString()).doubleValue() <= 0.0d) {
                return integerPart + ".0";
            } else if (str.substring(str.indexOf(".") + 1).length() <= 3) {
                return str;
            } else {
                // Longer sums round HALF_UP to three places and drop at most two trailing zeros:
                // 1.2504 gives 1.250 and then "1.25", and 1.0004 gives 1.000 and then "1.0".
                BigDecimal scale = new BigDecimal(str).setScale(3, RoundingMode.HALF_UP);
                String scaledText = scale.toString();
                if (scaledText.substring(scaledText.length() - 1, scaledText.length()).equals("0")) {
                    return scaledText.substring(scaledText.length() - 2, scaledText.length() - 1).equals("0") ? scaledText.substring(0, scaledText.length() - 2) : scaledText.substring(0, scaledText.length() - 1);
                }
                return scale + "";
            }
        } catch (Exception e) {
            // Any failure, such as an index past the end of fixedValues, yields an empty string.
            e.getMessage();
            return "";
        }
    }

    public Double getExtra(int i) {
        if (this.extras.size() == 0) {
            return Double.valueOf(0.0d);
        }
        return this.extras.get(i);
    }

    public IntList getEntry(int i) {
        if (this.entries.size() == 0) {
            return null;
        }
        return this.entries.get(i);
    }

    public Double getFixedValue(int i) {
        return this.fixedValues.get(i);
    }

    public Double getRatio(int i) {
        return this.ratios.get(i);
    }

    /**
     * Each setter stores the given list itself, so later changes by the caller show here; null
     * keeps the current list.
     */
    public void setValues(ArrayList<Double> values) {
        if (values != null) {
            this.values = values;
        }
    }

    public void setExtras(ArrayList<Double> extras) {
        if (extras != null) {
            this.extras = extras;
        }
    }

    public void setEntries(ArrayList<IntList> entries) {
        if (entries != null) {
            this.entries = entries;
        }
    }

    public void setFixedValues(ArrayList<Double> fixedValues) {
        if (fixedValues != null) {
            this.fixedValues = fixedValues;
        }
    }

    public void setRatios(ArrayList<Double> ratios) {
        if (ratios != null) {
            this.ratios = ratios;
        }
    }

    public void setFlags(ArrayList<Integer> flags) {
        if (flags != null) {
            this.flags = flags;
        }
    }
}
