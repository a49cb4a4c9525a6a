/*
 * Holds one logbook row for the list: date and time parts, a note, a glucose value, and the
 * status, sequence and flag values that EntryAdapter uses. EntryAdapter reads these to pick colors
 * and to decide which header rows to show. Date text, the weekday label and the weekday color come
 * from AppState, and the time text is zero-padded.
 */
package app.glucose2;

import android.graphics.Color;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class MeterEntry {
private int year;
private int month;
private int day;
private int hour;
private int minute;
private String note;
/**
 * In EntryAdapter, highlighted shows the sequence row and flagged shows the date row.
 */
private boolean highlighted;
private boolean flagged;
private int mealSlot;
private Double glucose;
/**
 * EntryAdapter colors the glucose text with rowCarb only when status is 1.
 */
private int status;
private int sequence;

public int getYear() {
    return year;
}

public int getMonth() {
    return month;
}

public int getDay() {
    return day;
}

public String getDateText() {
    return AppState.formatDate(year,month,day);
}

public int getHour() {
    return hour;
}

public int getMinute() {
    return minute;
}

/**
 * Example: hour 9 and minute 30 give 09:30; values are not range-checked.
 */
public String getTimeText() {
    return String.format("%02d:%02d",hour,minute);
}

public String getDayLabel() {
    return AppState.getWeekdayName(year,month,day);
}

public int getStatusColor() {
    // Only Saturday and Sunday get the saturday and sunday colors. Every other value, even an
    // out-of-range one, falls back to opaque white.
    int dayOfWeek = AppState.getWeekdayNumber(year,month,day);
    if (dayOfWeek == Calendar.SATURDAY)
        return AppState.appContext.getResources().getColor(ColorIds.saturday);
    else if (dayOfWeek == Calendar.SUNDAY)
        return AppState.appContext.getResources().getColor(ColorIds.sunday);
    else
        return Color.WHITE;
}

public int getStatus() {
    return status;
}

public String getNote() {
    return note;
}

public Double getGlucose() {
    return glucose;
}

public int getSequence() {
    return sequence;
}

public int getMealSlot() {
    return mealSlot;
}

public boolean isFlagged() {
    return flagged;
}

public boolean isHighlighted() {
    return highlighted;
}

public void setYear(int year) {
    this.year = year;
}

public void setMonth(int month) {
    this.month = month;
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

public void setNote(String note) {
    this.note = note;
}

public void setMealSlot(int mealSlot) {
    this.mealSlot = mealSlot;
}

public void setFlagged(boolean flag) {
    this.flagged = flag;
}

public void setStatus(int status) {
    this.status = status;
}

public void setGlucose(Double glucose) {
    this.glucose = glucose;
}

public void setSequence(int sequence) {
    this.sequence = sequence;
}

public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
}
}
