/*
 * Holds a diary record with a comment and a separate label, along with its date, time and
 * highlight flag, and serves as the row type for DiaryAdapterWithIcon. The date text, weekday name
 * and weekday color are computed on each call from year, month and day through AppState. The
 * setters must therefore fill those three fields before the derived getters are used.
 */
package app.diary;

import android.graphics.Color;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class DiaryEntryCommented {
    private int recordId;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private String comment;
    private String label;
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

    public int getRecordId() {
        return recordId;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    /**
     * Returns the stored reference unchanged. It is null until setComment is called, and the icon
     * adapter calls length() on it.
     */
    public String getComment() {
        return comment;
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
     * Formats with %02d, so hour 14 and minute 0 give "14:00".
     */
    public String formatTime() {
        return String.format("%02d:%02d", hour, minute);
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setComment(String comment) {
        this.comment = comment;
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
        // Saturday and Sunday take colors from AppState.appContext resources, so that context must be
        // set before this runs. Every other day is white.
        int weekdayId = AppState.getWeekdayNumber(year, month, day);

        // Compares against Calendar constants, so the day number from AppState is expected in
        // Calendar numbering, from SUNDAY as 1 through SATURDAY as 7.
        if (weekdayId == Calendar.SATURDAY) { // 土
            return AppState.appContext.getResources().getColor(ColorIds.saturday);
        } else if (weekdayId == Calendar.SUNDAY) { // 日
            return AppState.appContext.getResources().getColor(ColorIds.sunday);
        } else {
            return Color.WHITE; // 白
        }
    }
}
