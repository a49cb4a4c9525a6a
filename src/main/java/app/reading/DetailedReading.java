/*
 * Carries one timed reading: its calendar date and clock time, a value with a fallback index, a
 * duration in minutes, and an optional 12-character timestamp string. Getters turn these into
 * display text. They use AppState for dates and weekday names, and split the stored total minutes
 * into whole hours and a remainder. The flagged state tells the adapter to show a date header
 * above this reading.
 */
package app.reading;

import android.graphics.Color;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class DetailedReading {
    private boolean flagged;
    private int year;
    private int month;
    private int day;

    private String stamp;
    private int mark;
    private int hour;
    private int minute;
    private int totalMinutes; // hours * 60 + minutes

    private int index;
    private double value;

    public String getStamp() {
        return stamp;
    }

    /**
     * Expects the stamp as yyyyMMddHHmm. The first eight digits are parsed and passed to
     * AppState.formatDate, and the hour and minute are copied as text, so a stamp ending in "1530"
     * gives the formatted date followed by " 15:30". A null stamp, or one of any length other than
     * 12, gives "". Non-digits in the date part throw NumberFormatException.
     */
    public String getStampText() {
        if (stamp == null) {
            return "";
        }
        else {
            if (stamp.length() != 12) {
                return "";
            }
            else {
                int year = Integer.parseInt(stamp.substring(0, 4));
                int month = Integer.parseInt(stamp.substring(4, 6));
                int day = Integer.parseInt(stamp.substring(6, 8));
                String hour = stamp.substring(8, 10);
                String minute = stamp.substring(10, 12);

                return AppState.formatDate(year, month, day) + " " + hour + ":" + minute;
            }
        }
    }

    public boolean isFlagged() {
        return flagged;
    }

    public int getMark() {
        return mark;
    }

    public int getIndex() {
        return index;
    }

    public double getValue() {
        return value;
    }

    public String getTimeText() {
        return String.format("%02d:%02d", hour, minute);
    }

    public String getDateText() {
        return AppState.formatDate(year, month, day);
    }

    /**
     * Divides as a float and then floors, e.g. totalMinutes 135 -> 2 hours.
     */
    public int getHours() {
        return (int)Math.floor(totalMinutes / 60f);
    }

    /**
     * Remainder after the whole hours, e.g. 135 -> 15.
     */
    public int getMinutePart() {
        return totalMinutes % 60;
    }

    public String getDayName() {
        return AppState.getWeekdayName(year, month, day);
    }

    /**
     * Sunday and Saturday get colors from resources, and all other days are white.
     */
    public int getColor() {
        switch (AppState.getWeekdayNumber(year, month, day)) {
            case Calendar.SUNDAY:
                return AppState.appContext.getResources().getColor(ColorIds.sunday);

            case Calendar.SATURDAY:
                return AppState.appContext.getResources().getColor(ColorIds.saturday);

            default: return Color.WHITE;
        }
    }

    public void setStamp(String value) {
        stamp = value;
    }

    public void setFlagged(boolean value) {
        flagged = value;
    }

    public void setMark(int value) {
        mark = value;
    }

    public void setIndex(int value) {
        index = value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setDay(int value) {
        day = value;
    }

    public void setHour(int value) {
        hour = value;
    }

    public void setMinute(int value) {
        minute = value;
    }

    public void setMonth(int value) {
        month = value;
    }

    public void setYear(int value) {
        year = value;
    }

    /**
     * Sets totalMinutes, the duration split by getHours and getMinutePart. The clock minute shown
     * by getTimeText comes from setMinute instead.
     */
    public void setMinutes(int value) {
        totalMinutes = value;
    }
}
