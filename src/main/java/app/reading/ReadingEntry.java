/*
 * Holds one timestamped entry with a note, a mark and a list of BasalInfo items, plus the date
 * fields used for its header. Text getters format the time as HH:mm and leave date and weekday
 * naming to AppState. The weekday color marks Saturdays and Sundays. The item list is stored and
 * returned as the same reference, so changes made through getItems are seen by the entry.
 */
package app.reading;

import android.graphics.Color;

import app.db.BasalInfo;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class ReadingEntry {
    private boolean flagged;
    private int year;
    private int month;
    private int day;

    private ArrayList<BasalInfo> items;

    private String note;
    private int mark;
    private int hour;
    private int minute;

    public String getNote() {
        return note;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public int getMark() {
        return mark;
    }

    public String getTimeText() {
        return String.format("%02d:%02d", hour, minute);
    }

    public String getDateText() {
        return AppState.formatDate(year, month, day);
    }

    public ArrayList<BasalInfo> getItems() {
        return items;
    }

    public String getDayName() {
        return AppState.getWeekdayName(year, month, day);
    }

    /**
     * Weekend colors come from resources, and weekdays use white.
     */
    public int getColor() {
         switch (AppState.getWeekdayNumber(year, month, day)) {
                    case Calendar.SUNDAY:
                        return  AppState.appContext.getResources().getColor(ColorIds.sunday);

                     case Calendar.SATURDAY:
                         return AppState.appContext.getResources().getColor(ColorIds.saturday);

                    default: return Color.WHITE;
                }
    }

    public void setNote(String value) {
        note = value;
    }

    public void setFlagged(boolean value) {
        flagged = value;
    }

    public void setMark(int value) {
        mark = value;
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
     * Keeps the given list itself. ReadingEntryAdapter iterates over it for every row, so it must
     * be set to a non-null list before the entry is shown.
     */
    public void setItems(ArrayList<BasalInfo> value) {
        items = value;
    }
}
