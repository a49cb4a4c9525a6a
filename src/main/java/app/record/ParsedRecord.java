/*
 * Plain data holder that a decoder fills one field at a time through its setters; no setter
 * validates or converts, and every field starts at zero until it is set.
 */
package app.record;

/**
 * One stored sport record of the band as app.decode.RecordDecoder reads it: number, date and
 * time, mode, total minutes, and the mode's values.
 */
public class ParsedRecord {
    private int recordNumber;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Stored as passed; no range is checked here, so any mode code a decoder gives is kept.
     */
    private int mode;
    /**
     * A float, so a duration can hold fractions of a minute, unlike the int date and time fields.
     */
    private float totalMinutes;
    private int baseValue;
    private int extraValue;
    private int modeValue;
    private float rpm;

    public void setRecordNumber(int recordNumber) { this.recordNumber = recordNumber; }
    public void setYear(int year) { this.year = year; }
    public void setMonth(int month) { this.month = month; }
    public void setDay(int day) { this.day = day; }
    public void setHour(int hour) { this.hour = hour; }
    public void setMinute(int minute) { this.minute = minute; }
    public void setMode(int mode) { this.mode = mode; }
    public void setTotalMinutes(float totalMinutes) { this.totalMinutes = totalMinutes; }
    public void setBaseValue(int baseValue) { this.baseValue = baseValue; }
    public void setExtraValue(int extraValue) { this.extraValue = extraValue; }
    public void setModeValue(int modeValue) { this.modeValue = modeValue; }
    public void setRpm(float rpm) { this.rpm = rpm; }
}
