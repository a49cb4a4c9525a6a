/*
 * Copies one SpO2 reading row (id, date, time, SpO2 and pulse text, level, flags, sync times and
 * source fields) and writes it as a ",,"-joined line ending in ";;".
 */
package app.http;

import app.db.Spo2Data;

public class ControlRecord extends BaseRecord {

    private String spo2Text = "";
    private String pulseText = "";

    /**
     * Sets every field that toRecordString writes, so load must run first or the line holds zeros
     * and empty text.
     */
    public void load(Spo2Data spo2Data) {
        this.recordId = spo2Data.getRecordId();
        this.dateInt = spo2Data.getDateInt();
        this.timeKey = spo2Data.getTimeKey();
        this.spo2Text = spo2Data.getSpo2Text();
        this.pulseText = spo2Data.getPulseText();
        this.level = spo2Data.getLevel();
        this.clearFlg = spo2Data.getClearFlg();
        this.status = spo2Data.getStatus();
        this.syncEntDatetime = spo2Data.getSyncEntDatetime();
        this.syncKeyDatetime = spo2Data.getSyncKeyDatetime();
        this.sourceName = spo2Data.getSourceName();
        this.sourceDeviceName = spo2Data.getSourceDeviceName();
        this.sourceDeviceSerial = spo2Data.getSourceDeviceSerial();
    }

    public String toRecordString() {
        // The date is padded to eight digits and the time to four, e.g. 123 gives "00000123" and
        // 930 gives "0930". The SpO2 and pulse text go out unencoded.
        return this.recordId + ",," + String.format("%08d", Integer.valueOf(this.dateInt)) + ",," + String.format("%04d", Integer.valueOf(this.timeKey)) + ",," + this.spo2Text + ",," + this.pulseText + ",," + this.level + ",," + this.clearFlg + ",," + this.status + ",," + this.syncEntDatetime + ",," + this.syncKeyDatetime + ",," + this.sourceName + ",," + this.sourceDeviceName + ",," + this.sourceDeviceSerial + ";;";
    }
}
