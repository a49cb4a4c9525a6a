/*
 * Holds an event's start and end, each kept as separate year, month, day, hour and minute fields,
 * plus a priority and a flag for showing a date header. Date text comes from AppState and times
 * are zero-padded HH:mm. The weekday name and color are taken from the start date only. The packed
 * date keys let callers compare start and end days with plain integer equality or ordering.
 */
package app.reading;

import android.graphics.Color;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class EventEntry {
    private boolean flagged;
    private int priority;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int startHour;
    private int startMinute;
    private int endYear;
    private int endMonth;
    private int endDay;
    private int endHour;
    private int endMinute;

    public boolean isFlagged() {
        return flagged;
    }

    public int getPriority() {
        return priority;
    }

    public String getEndDateText() {
        return AppState.formatDate(endYear, endMonth, endDay);
    }

    // date packed as yyyymmdd for comparison
    public int getEndKey() {
        // Month 3, day 7 adds 307 to year * 10000, so keys sort like calendar dates. Time of day
        // is not part of the key, so two times on the same day give equal keys.
        return endYear * 10000 + endMonth * 100 + endDay;
    }

    /**
     * Uses the same packing for the start date. EventEntryAdapter compares it with the end key to
     * decide whether to print the end date.
     */
    public int getStartKey() {
        return startYear * 10000 + startMonth * 100 + startDay;
    }

    public String getEndTimeText() {
        // Hour and minute are zero-padded to two digits, e.g. 9 and 5 -> "09:05".
        return String.format("%02d:%02d", endHour, endMinute);
    }

    public String getStartTimeText() {
        return String.format("%02d:%02d", startHour, startMinute);
    }

    public String getStartDateText() {
        return AppState.formatDate(startYear, startMonth, startDay);
    }

    /**
     * Colors by the start date's weekday only, so an event starting on a Saturday keeps the
     * Saturday color even if it ends on another day.
     */
    public int getColor() {
        switch (AppState.getWeekdayNumber(startYear, startMonth, startDay)) {
            case Calendar.SUNDAY:
                return AppState.appContext.getResources().getColor(ColorIds.sunday);

            case Calendar.SATURDAY:
                return AppState.appContext.getResources().getColor(ColorIds.saturday);

            default: return Color.WHITE;
        }
    }

    public String getDayName() {
        return AppState.getWeekdayName(startYear, startMonth, startDay);
    }

    public void setFlagged(boolean value) {
        flagged = value;
    }

    public void setPriority(int value) {
        priority = value;
    }

    public void setEndDay(int value) {
        endDay = value;
    }

    public void setStartDay(int value) {
        startDay = value;
    }

    public void setEndHour(int value) {
        endHour = value;
    }

    public void setStartHour(int value) {
        startHour = value;
    }

    public void setEndMinute(int value) {
        endMinute = value;
    }

    public void setStartMinute(int value) {
        startMinute = value;
    }

    public void setEndMonth(int value) {
        endMonth = value;
    }

    public void setStartMonth(int value) {
        startMonth = value;
    }

    public void setEndYear(int value) {
        endYear = value;
    }

    public void setStartYear(int value) {
        startYear = value;
    }
}
