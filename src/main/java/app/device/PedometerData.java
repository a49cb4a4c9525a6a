/*
 * Holds the results of one pedometer read in plain fields: device and patient identifiers,
 * firmware version, reader config, a time range, counts, a page number and lists of activity,
 * daily summary, event and glucose records. Each accessor only stores or returns a reference, with
 * no validation or copying, so a list passed to a setter stays shared with the caller and later
 * changes on either side are visible to both.
 */
package app.device;

import com.draratro.nfc.pedometer.PedometerMtKt02Config;

import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;
import app.db.SmbgRecord;
import app.db.TempRecord;

import java.util.ArrayList;

public class PedometerData {

    /**
     * The string fields start empty rather than null, so their getters return "" until a setter
     * replaces them.
     */
    private String deviceName = "";
    private String deviceId = "";
    private String serialNumber = "";
    private String patientName = "";
    private String patientId = "";
    private String firmwareVersion = "";
    private int sequenceNumber;
    /**
     * The config and all four lists stay null until their setters run, so callers must check for
     * null before using them.
     */
    private PedometerMtKt02Config config = null;
    private long startTime;
    private long endTime;
    private int recordCount;
    /**
     * count and recordCount are separate fields with their own setters. Nothing here ties one to
     * the other or to the sizes of the lists.
     */
    private int count;
    private ArrayList<ActivityExtDb> dataList = null;
    private ArrayList<ActivityExtDayRecord> summaries = null;
    private ArrayList<TempRecord> eventList = null;
    private ArrayList<SmbgRecord> glucoseList = null;

    /**
     * Defaults to 0, like the other int fields, until it is set.
     */
    private int pageNumber;

    public void setEventList(ArrayList<TempRecord> list){
        this.eventList = list;
    }

    public void setGlucoseList(ArrayList<SmbgRecord> list){
        this.glucoseList = list;
    }

    public ArrayList<ActivityExtDayRecord> getSummaries() {
        return summaries;
    }

    public ArrayList<SmbgRecord> getGlucoseList() {
        return glucoseList;
    }

    public ArrayList<TempRecord> getEventList() {
        return eventList;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setDataList(ArrayList<ActivityExtDb> dataList) {
        this.dataList = dataList;
    }

    public void setSummaries(ArrayList<ActivityExtDayRecord> summaries) {
        this.summaries = summaries;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public int getCount() {
        return count;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPatientId() {
        return patientId;
    }

    public PedometerMtKt02Config getConfig() {
        return config;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setConfig(PedometerMtKt02Config config) {
        this.config = config;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }
}
