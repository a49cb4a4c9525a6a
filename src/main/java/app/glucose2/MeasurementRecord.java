/*
 * Plain holder for one measurement list row: setters fill the time, tag, note, comment and flags,
 * and getters derive display strings from the stored year, month, day, hour and minute. The date
 * text and weekday name come from AppState helpers, so their format and month numbering follow
 * those helpers, while the time text is built here.
 */
package app.glucose2;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

/**
 * Data for one row of the measurement list. MeasurementAdapter shows the date area only when
 * flagged is true. It shows the memo icon only when sequence equals
 * EventRecord.dailyMemoFlgOn.
 */
public class MeasurementRecord {

    private int sequence;
    private boolean flagged;

    private int tag;
    private String note;

    private int reading;

    private int day;
    private int hour;
    private int minute;
    private int month;
    private int year;

    private String comment;
    private byte[] thumbnail;

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean getFlagged() {
        return flagged;
    }

    public int getTag() {
        return tag;
    }

    public String getNote() {
        return note;
    }

    public int getReading() {
        return reading;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public String getComment() {
        return comment;
    }

    public String getDateText() {
        return jp.co.zendenor.android.DiabetesSmartToolCore.AppState.formatDate(getYear(), getMonth(), getDay());
    }

    public String getTimeText() {
        // Zero-pads both parts to two digits, so hour 9 and minute 5 give "09:05". Values of 100
        // or more are printed in full.
        return String.format("%02d:%02d", getHour(), getMinute());
    }

    public String getSummary() {
        return jp.co.zendenor.android.DiabetesSmartToolCore.AppState.getWeekdayName(getYear(), getMonth(), getDay());
    }

    // Only Saturday and Sunday get a color of their own; any other day yields -1.
    public int getColor() {
        // The weekday number comes from AppState.getWeekdayNumber and is compared with the
        // Calendar.SATURDAY and Calendar.SUNDAY constants.
        int i = jp.co.zendenor.android.DiabetesSmartToolCore.AppState.getWeekdayNumber(getYear(), getMonth(), getDay());
        switch (i) {
            // The color is fetched through the app-wide AppState.appContext, which must be set
            // before any row asks for a color.
            case Calendar.SATURDAY: return jp.co.zendenor.android.DiabetesSmartToolCore.AppState.appContext.getResources().getColor(ColorIds.saturday);
            case Calendar.SUNDAY: return jp.co.zendenor.android.DiabetesSmartToolCore.AppState.appContext.getResources().getColor(ColorIds.sunday);
            default: return -1;
        }
    }

    public void setSequence(int v) {
        this.sequence = v;
    }

    public void setFlagged(boolean v) {
        this.flagged = v;
    }

    public void setTag(int v) {
        this.tag = v;
    }

    public void setNote(String v) {
        this.note = v;
    }

    public void setReading(int v) {
        this.reading = v;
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

    public void setComment(String v) {
        this.comment = v;
    }
}
