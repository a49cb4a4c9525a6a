/*
 * Holds a day, hour and minute as plain ints written through setters, with no range validation.
 */
package device.protocol;

public class Timestamp {

    private int day;
    private int hour;
    private int minute;

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
