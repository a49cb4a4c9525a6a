/*
 * Holds one raw history sample: a date and time, a sequence number and a list of ints, plus the
 * data type and case inherited from HistoryBase. toCalendarFields is a separate helper that turns
 * a seconds timestamp into calendar fields after subtracting Checksum.getTimeZoneHours(). It reads
 * and writes none of this object's own date fields.
 */
package device.protocol;

import java.util.Calendar;
import java.util.List;

import util.Checksum;

public class HisRawData extends HistoryBase {

    private int day;
    private int hour;
    private int minute;
    private int month;
    private List<Integer> rawData;
    private int second;
    private int seq;
    private int year;

    /**
     * Returns a new six-element array in the order year, month, day, hour, minute, second, with
     * month raised by one because Calendar counts from zero. The offset hours become whole seconds
     * before the int cast, so 5.5 subtracts 19,800 s. Calendar then applies the JVM default zone
     * on top.
     */
    public int[] toCalendarFields(long timestamp) {
        int[] fields = new int[6];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L - (((int) (Checksum.getTimeZoneHours() * 3600.0f)) * 1000));

        fields[0] = calendar.get(Calendar.YEAR);
        fields[1] = calendar.get(Calendar.MONTH) + 1;
        fields[2] = calendar.get(Calendar.DAY_OF_MONTH);
        fields[3] = calendar.get(Calendar.HOUR_OF_DAY);
        fields[4] = calendar.get(Calendar.MINUTE);
        fields[5] = calendar.get(Calendar.SECOND);
        return fields;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDataCase(int dataCase) {
        this.dataCase = dataCase;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Stores the caller's list by reference, so later edits to it appear in toString.
     */
    public void setRawData(List<Integer> rawData) {
        this.rawData = rawData;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Also prints the inherited dataType and dataCase, under the labels hisDataType and
     * hisDataCase.
     */
    @Override
    public String toString() {
        return "ProtoBufHisRriData{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hour=" + hour +
                ", minute=" + minute +
                ", second=" + second +
                ", seq=" + seq +
                ", raw_data=" + rawData +
                ", hisDataType=" + dataType +
                ", hisDataCase=" + dataCase +
                '}';
    }
}
