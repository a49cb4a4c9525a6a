/*
 * Holds a date and time with a timestamp and four text fields, and renders the date and time as
 * text.
 */
package app.core;

public class DateTimeRecord {
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public int hour = 0;
    public int minute = 0;
    public long timestamp = 0;

    public String productCode = "";
    public String serialNo = "";
    public String textC = "";
    public String textD = "";

    /**
     * Single-digit month, day and hour get a leading space and minute a leading zero, so month 3,
     * day 5, hour 9, minute 7 render as " 3/ 5  9:07" after the unpadded year.
     */
    public String formatDateTime() {
        // day of month as string
        String dayOfMonth = String.valueOf(this.day);
        if (dayOfMonth.length() == 1) dayOfMonth = " " + dayOfMonth;

        // month as string
        String month = String.valueOf(this.month);
        if (month.length() == 1) month = " " + month;

        // hour as string
        String hour = String.valueOf(this.hour);
        if (hour.length() == 1) hour = " " + hour;

        // minute as string
        String minute = String.valueOf(this.minute);
        if (minute.length() == 1) minute = "0" + minute;

        return String.valueOf(this.year) +"/"+ month + "/" + dayOfMonth + " " + hour + ":" + minute;
    }
}
