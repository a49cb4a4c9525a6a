/*
 * Holds a timestamp split into fields, a week number, a sequence number and two lists of Triple
 * values, each written through its own setter and shown by toString.
 */
package device.protocol;

import java.util.List;

/**
 * version and type, set below, are the dataCase and dataType inherited from HistoryBase.
 */
public class SwimData extends HistoryBase {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int week;
    /**
     * Both lists are stored as given, not copied, and stay null until set.
     */
    private List<Triple> accGyroDataList;
    private List<Triple> magDataList;
    private int seq;

    public void setAccGyroDataList(List<Triple> accGyroDataList) {
        this.accGyroDataList = accGyroDataList;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * No local version or type field exists; these two setters only write inherited state.
     */
    public void setVersion(int version) {
        this.dataCase = version;
    }

    public void setType(int type) {
        this.dataType = type;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMagDataList(List<Triple> magDataList) {
        this.magDataList = magDataList;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Omits week and the inherited dataCase and dataType. The lists print through their own
     * toString.
     */
    @Override
    public String toString() {
        return "ProtoBufSwimData{" + "year=" + year + ", month=" + month + ", day=" + day + ", hour=" + hour + ", minute=" + minute + ", second=" + second + ", accGyroDataList=" + accGyroDataList + ", magDataList=" + magDataList + ", seq=" + seq + '}';
    }
}
