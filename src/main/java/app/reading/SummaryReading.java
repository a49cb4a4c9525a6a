/*
 * Carries one summarized reading: its date and time, two numeric values, a duration in minutes, a
 * mark, a level and an optional 12-character timestamp. Getters return display text only. The two
 * values get three decimals, the duration is converted to hours with two decimals, and the date,
 * weekday name and weekend color come through AppState. The flagged state tells the adapter to
 * show a date header.
 */
package app.reading;

import android.graphics.Color;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class SummaryReading {
    private boolean flagged;
    private int year;
    private int month;
    private int day;
    private int level;

    private String stamp;
    private int mark;
    private int hour;
    private int minute;

    private double valueA;
    private double valueB;
    private int durationMinutes;

    public String getStamp() {
        return stamp;
    }

    /**
     * Parses the same way as DetailedReading: yyyyMMddHHmm splits into date digits for
     * AppState.formatDate, and the hour and minute are kept as text. A null stamp or a wrong
     * length returns "", and non-digit date parts throw NumberFormatException.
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

    public String getDateText() {
        return AppState.formatDate(year, month, day);
    }

    public String getTimeText() {
        return String.format("%02d:%02d", hour, minute);
    }

    /**
     * Returns the same text as getDateText. The adapter's header uses this one.
     */
    public String getDateLabel() {
        return AppState.formatDate(year, month, day);
    }

    /**
     * Formatted with three decimals in the default locale, e.g. 4.5 -> "4.500". Unlike
     * AverageEntry, there is no BigDecimal step first.
     */
    public String getValueA() {
        return String.format("%.3f", valueA);
    }

    public String getValueB() {
        return String.format("%.3f", valueB);
    }

    /**
     * Minutes are divided by 60 as a float and shown with two decimals, e.g. 90 -> "1.50" and 100
     * -> "1.67".
     */
    public String getDurationHours() {
        return String.format("%.2f", durationMinutes / 60f);
    }

    public String getDayName() {
        return AppState.getWeekdayName(year, month, day);
    }

    /**
     * Sunday and Saturday use colors from resources, and other days are white.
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

    public void setLevel(int value) {
        level = value;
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

    public void setValueA(double value) {
        valueA = value;
    }

    public void setValueB(double value) {
        valueB = value;
    }

    public void setDurationMinutes(int value) {
        durationMinutes = value;
    }
}
