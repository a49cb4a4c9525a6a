package rowLibre;

/**
 * One row of the foot vibration history (FootVibTest.VibTestDisp): the record's id, when the test
 * was taken, its level and clear flag, and whether it is the first row of its day (the row that
 * shows the date).
 */
public class ListItem {
    private int id;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int level;
    private int clearFlg;
    private boolean firstOfDay;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinute() { return minute; }
    public void setMinute(int minute) { this.minute = minute; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getClearFlg() { return clearFlg; }
    public void setClearFlg(int clearFlg) { this.clearFlg = clearFlg; }
    public boolean isFirstOfDay() { return firstOfDay; }
    public void setFirstOfDay(boolean firstOfDay) { this.firstOfDay = firstOfDay; }
}
