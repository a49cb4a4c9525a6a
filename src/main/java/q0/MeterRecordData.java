package q0;

/**
 * One stored record of the band as p0.RecordParser reads it: its index, date and time, value and
 * type, and for kinds 2 and 5 two extra values.
 */
public class MeterRecordData {
    private int index;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int value;
    private int type;
    private int kind;
    private int extra1;
    private int extra2;

    public void setIndex(int index) { this.index = index; }
    public void setYear(int year) { this.year = year; }
    public void setMonth(int month) { this.month = month; }
    public void setDay(int day) { this.day = day; }
    public void setHour(int hour) { this.hour = hour; }
    public void setMinute(int minute) { this.minute = minute; }
    public void setValue(int value) { this.value = value; }
    public void setType(int type) { this.type = type; }
    public void setKind(int kind) { this.kind = kind; }
    public void setExtra1(int extra1) { this.extra1 = extra1; }
    public void setExtra2(int extra2) { this.extra2 = extra2; }
}
