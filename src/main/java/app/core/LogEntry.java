package app.core;

/**
 * One blood glucose measurement read from the GT-1840 meter over NFC (MeterDataReader), handed from
 * the reading screen to the receive and save screens through SessionState.records.
 */
public class LogEntry {
    public int recordNo;
    public String recordId = "";
    public String uniqueKey = "";
    public int glucoseMgdl;
    public float glucoseValue;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int statusBit0;
    public int statusBit1;
    public int statusBit2;
    public boolean statusBit3;
    public boolean statusBit4;
    public int levelCode;
    public int outOfRangeFlag;
    public int timeZone;
    public int category;
    public int eventCode;
    public int detailCode;
    public int afterMealFlag;
}
