/*
 * Holds a year, month and day as a plain mutable value that serves as a chart list item, and turns
 * it into display text through the app's shared date formatter.
 */
package app.glucose2;

public class DateKey {
    private int year;
    private int month;
    private int day;

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public String formatDate() {
        return jp.co.zendenor.android.DiabetesSmartToolCore.AppState.formatDate(year , month , day);
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
