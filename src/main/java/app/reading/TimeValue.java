/*
 * Pairs a time string in HHMM form with a numeric value and a rank. It derives the hour, the
 * minute, HH:MM text and minutes since midnight from the string.
 */
package app.reading;

public class TimeValue {
    private String time; // HHMM
    private double value;
    private int rank;

    public Double getValue() {
        return value;
    }

    public String getTime() {
        return time;
    }

    public String getTimeText() {
        return time.substring(0, 2) + ":" +
                time.substring(2, 4);
    }

    public int getHour() {
        String hour = time.substring(0, 2);
        return Integer.parseInt(hour);
    }

    /**
     * E.g. "0730" -> 7 * 60 + 30 = 450. The time must be set and start with four digits, or the
     * substring and parse calls throw.
     */
    public int getMinutesOfDay() {
        return getHour() * 60 + getMinute();
    }

    public int getMinute() {
        String minute = time.substring(2, 4);
        return Integer.parseInt(minute);
    }

    public void setRank(int value) {
        rank = value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public void setTime(String value) {
        time = value;
    }
}
