/*
 * Holds one result row with the same display fields as HistoryItem, plus rank, sortOrder and
 * extra. SpinnerItemAdapter writes rank from the row position each time the row is drawn. It also
 * rewrites kind when the user picks a spinner entry, so kind can change after the item is shown.
 * The rank, sortOrder, extra, number and flags fields have setters only and are not read in this
 * class.
 */
package app.clock;

import android.graphics.Color;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

// validフラグを持っておく。 
public class ResultItem {

    private int extra;
    private int sortOrder;
    /**
     * Overwritten with the list position on every getView call, so it follows the displayed order
     * rather than any order set elsewhere.
     */
    private int rank;
    private int number;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int category;
    private int flags;

    /**
     * Controls whether SpinnerItemAdapter shows or hides the date area for this row.
     */
    private boolean valid;
    private float value;
    /**
     * Kind is 1-based: SpinnerItemAdapter selects spinner position kind − 1 and stores a pick at
     * position p as kind p + 1.
     */
    private int kind;


    public boolean isValid() {
        return valid;
    }

    public String getValueText() {
        return AppState.formatGlucoseValue(value);
    }

    public String getDateText() {
        return AppState.formatDate(year, month, day);
    }

    /**
     * Zero-pads to two digits, e.g. hour 9 and minute 30 give "09:30".
     */
    public String getTimeText() {
        return String.format("%02d:%02d", hour, minute);
    }

    public int getKind() {
        return kind;
    }

    public int getCategory() {
        return category;
    }

    public String getLabel() {
        return AppState.getWeekdayName(year, month, day);
    }


    /**
     * Saturday and Sunday use their own colours. Other days return white.
     */
    public int getColor() {

        // Colours are looked up through AppState's application context, which must be set before
        // any row is coloured.
        int weekday = AppState.getWeekdayNumber(year, month, day);
        switch (weekday) {
            case Calendar.SATURDAY:
                return AppState.appContext.getResources().getColor(ColorIds.saturday);
            case Calendar.SUNDAY:
                return AppState.appContext.getResources().getColor(ColorIds.sunday);
        }
        return Color.WHITE;

    }


    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
