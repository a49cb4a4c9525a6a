/*
 * Shared state for the record types that each turn one stored row into a delimited text line.
 * Subclasses fill these protected fields in their load methods and read them back in
 * toRecordString; the two getters expose the date and time of whatever row was loaded last.
 */
package app.http;

public class BaseRecord {

    protected int recordId;

    protected int dateInt;

    protected int timeKey;

    protected int level;

    protected int clearFlg;

    protected int status;

    protected String sourceName = "";
    protected String sourceDeviceName = "";
    protected String sourceDeviceSerial = "";

    protected String syncEntDatetime = "";

    protected String syncKeyDatetime = "";

    protected String extraText;

    protected int extraCount;

    protected String extraNameA;

    protected String extraNameB;

    protected String extraNameC;

    protected String extraNameD;
    protected long timestamp;

    public int getDateInt() {
        return dateInt;
    }

    public int getTimeKey() {
        return timeKey;
    }
}
