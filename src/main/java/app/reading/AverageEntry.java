/*
 * Holds one day's aggregate figures (mean, median, sample count, and two parts that add up to a
 * total) together with the date they belong to. It turns these into display strings and a weekday
 * color for a list row. Setters fill the fields. The statistic getters round to three decimals
 * before formatting, and the date getters delegate to AppState. The flagged state marks the
 * entries whose row shows a year-month header.
 */
package app.reading;

import android.graphics.Color;

import java.math.BigDecimal;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class AverageEntry {
    private boolean flagged;
    private int year;
    private int month;
    private int day;

    private double mean;
    private double median;
    private int sampleCount;
    private double lowPart;
    private double highPart;

    /**
     * Rounds half-up through a BigDecimal built from the value's decimal string, so 1.2345 becomes
     * 1.235 and is then padded by %.03f, e.g. 2.5 -> "2.500". String.format uses the default
     * locale, so the decimal separator follows it.
     */
    public String getMean() {
        BigDecimal value = new BigDecimal(String.valueOf(this.mean));
        value = value.setScale(3, BigDecimal.ROUND_HALF_UP);
        return String.format("%.03f", value.doubleValue());
    }

    public String getMedian() {
        BigDecimal value = new BigDecimal(String.valueOf(this.median));
        value = value.setScale(3, BigDecimal.ROUND_HALF_UP);
        return String.format("%.03f", value.doubleValue());
    }

    /**
     * The total is not stored. It is lowPart + highPart added as doubles and then rounded the same
     * way as the mean, e.g. 1.2 and 0.3 -> "1.500".
     */
    public String getTotal() {
        BigDecimal value = new BigDecimal(String.valueOf(this.lowPart + this.highPart));
        value = value.setScale(3, BigDecimal.ROUND_HALF_UP);

        return String.format("%.03f", value.doubleValue());
    }

    public boolean isFlagged() {
        return flagged;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public String getYearMonth() {
        return AppState.formatMonthYearPadded(year, month);
    }

    public String getDayName() {
        return AppState.getWeekdayName(year, month, day);
    }

    /**
     * Sunday and Saturday use colors from resources. Every other weekday falls back to black,
     * while the other row types in this package fall back to white.
     */
    public int getColor() {
        switch (AppState.getWeekdayNumber(year, month, day)) {
            case Calendar.SUNDAY:
                return AppState.appContext.getResources().getColor(ColorIds.sunday);

            case Calendar.SATURDAY:
                return AppState.appContext.getResources().getColor(ColorIds.saturday);

            default: return Color.BLACK;
        }
    }

    public void setMedian(double value) {
        median = value;
    }

    public void setLowPart(double value) {
        lowPart = value;
    }

    public void setHighPart(double value) {
        highPart = value;
    }

    public void setFlagged(boolean value) {
        flagged = value;
    }

    public void setSampleCount(int value) {
        sampleCount = value;
    }

    public void setDay(int value) {
        day = value;
    }

    public void setMonth(int value) {
        month = value;
    }

    public void setYear(int value) {
        year = value;
    }

    public void setMean(double value) {
        mean = value;
    }

}
