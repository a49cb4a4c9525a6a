/*
 * Holds one summary row's rank, level, ratio, active flag, category and date-time, and derives
 * display text from them. The ratio is formatted by AppState.formatGlucoseValue and the date and
 * weekday name by other AppState helpers. The time is zero-padded here as HH:MM, and getColor maps
 * the stored date to a weekday color.
 */
package app.glucose2;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class SummaryRecord {

    private int rank;
    private int level;
    private float ratio;
    private boolean active;
    private int category;

    private int day;
    private int hour;
    private int minute;
    private int month;
    private int year;

    public boolean getActive() {
        return this.active;
    }

    public String getRatioText() {
        // Rounding and layout of the float value are decided by AppState.formatGlucoseValue, not
        // here.
        return AppState.formatGlucoseValue(this.ratio);
    }

    public float getRatio() {
        return this.ratio;
    }

    public int getCategory() {
        return this.category;
    }

    public int getDay() {
        return this.day;
    }

    public int getHour() {
        return this.hour;
    }

    public int getMinute() {
        return this.minute;
    }

    public int getMonth() {
        return this.month;
    }

    public int getYear() {
        return this.year;
    }

    public String getDateText() {
        return AppState.formatDate(getYear(), getMonth(), getDay());
    }

    public String getTimeText() {
        // Hour 7 and minute 30 give "07:30". Each part is padded to at least two digits.
        return String.format("%02d:%02d", getHour(), getMinute());
    }

    public int getLevel() {
        return this.level;
    }

    public int getRank() {
        return this.rank;
    }

    public String getSummary() {
        return AppState.getWeekdayName(getYear(), getMonth(), getDay());
    }

    // Only Saturday and Sunday get a color of their own; any other day yields -1.
    public int getColor() {
        // Saturday and Sunday map to the saturday and sunday colors.
        int i = AppState.getWeekdayNumber(getYear(), getMonth(), getDay());
        switch (i) {
            // Both colors are read through AppState.appContext, which must be set before this
            // runs.
            case Calendar.SATURDAY: return AppState.appContext.getResources().getColor(ColorIds.saturday);
            case Calendar.SUNDAY: return AppState.appContext.getResources().getColor(ColorIds.sunday);
            default: return -1;
        }
    }

    public void setActive(boolean v) {
        this.active = v;
    }

    public void setRatio(float v) {
        this.ratio = v;
    }

    public void setCategory(int v) {
        this.category = v;
    }

    public void setDay(int v) {
        this.day = v;
    }

    public void setHour(int v) {
        this.hour = v;
    }

    public void setMinute(int v) {
        this.minute = v;
    }

    public void setMonth(int v) {
        this.month = v;
    }

    public void setYear(int v) {
        this.year = v;
    }

    public void setLevel(int v) {
        this.level = v;
    }

    public void setRank(int v) {
        this.rank = v;
    }
}
