/*
 * Public mutable fields for a date, a time of day and text.
 */
package device.protocol;

public class DeviceInfo2 {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public String text;
}
