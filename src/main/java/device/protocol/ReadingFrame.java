/*
 * Reads a record's date and time into five fields, but only when the mark is 1 or 2. Any other
 * mark leaves the fields unchanged.
 */
package device.protocol;

import java.util.Arrays;

public class ReadingFrame {

    private int year;
    private int month;
    private int hour;
    private int day;
    private int minute;

    /**
     * There is no return value and no exception handling. A buffer of 4 bytes or fewer throws from
     * Arrays.copyOfRange.
     */
    public void parse(int mark, byte[] buffer) {
        if (mark == 3) {

        }else if (mark == 1||mark == 2) {
            // Bytes 4 to 8 are stored raw, one byte each, with no year or month offset.
            int year =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 4, 5));
            int month =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 5, 6));
            int day =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 6, 7));
            int hour =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 7, 8));
            int minute =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 8, 9));
            setYear(year);
            setMonth(month);
            setDay(day);
            setHour(hour);
            setMinute(minute);
        }
    }


    public void setDay(int day) {
        this.day = day;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }
}
