/*
 * Holds a diary record with a label and two independent boolean markers, flagged and urgent,
 * alongside its date, time and highlight state. Like the other entry classes, it stores the raw
 * year, month, day, hour and minute. It derives the date text, weekday name, zero-padded time and
 * weekday color on demand through AppState, so every getter reflects the latest setter calls.
 */
package app.diary;

import android.graphics.Color;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class DiaryEntryFlagged {
    private int recordId;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private String label;
    /**
     * flagged and urgent are separate fields, so setting one leaves the other unchanged. Both
     * start as false.
     */
    private boolean flagged;
    private boolean urgent;
    private boolean highlighted;

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getDate() {
        return AppState.formatDate(year, month, day);
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getLabel() {
        return label;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * Hour 7 and minute 30 give "07:30".
     */
    public String formatTime() {
        return String.format("%02d:%02d", hour, minute);
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getWeekdayName() {
        return AppState.getWeekdayName(year, month, day);
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getWeekdayColor() {
        // Saturday and Sunday use resource colors through AppState.appContext, so it must be set
        // before this call. All other days return white.
        int weekdayId = AppState.getWeekdayNumber(year, month, day);

        // A Saturday date (Calendar value 7) returns the saturday resource color and a Sunday
        // (value 1) returns the sunday color. Any other value, including one outside 1 to 7,
        // returns white.
        if (weekdayId == Calendar.SATURDAY) { // 土
            return AppState.appContext.getResources().getColor(ColorIds.saturday);
        } else if (weekdayId == Calendar.SUNDAY) { // 日
            return AppState.appContext.getResources().getColor(ColorIds.sunday);
        } else {
            return Color.WHITE; // 白
        }
    }
}
