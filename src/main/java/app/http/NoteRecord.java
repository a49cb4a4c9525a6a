/*
 * Copies one temperature row and writes it as a ",,"-joined line ending in ";;". The line holds
 * the id, padded date and time, the temperature text, level, clear flag, status, sync times and
 * source fields.
 */
package app.http;

import app.db.TempRecord;

public class NoteRecord extends BaseRecord {

    private String temp = "";

    public void load(TempRecord tempRecord) {
        this.recordId = tempRecord.getRecordId();
        // The row's date key is stored in the inherited dateInt, so getDateInt returns it.
        this.dateInt = tempRecord.getDateKey();
        this.timeKey = tempRecord.getTimeKey();
        this.temp = tempRecord.getTemp();
        this.level = tempRecord.getLevel();
        this.clearFlg = tempRecord.getClearFlg();
        this.status = tempRecord.getStatus();
        this.syncEntDatetime = tempRecord.getSyncEntDatetime();
        this.syncKeyDatetime = tempRecord.getSyncKeyDatetime();
        this.sourceName = tempRecord.getSourceName();
        this.sourceDeviceName = tempRecord.getSourceDeviceName();
        this.sourceDeviceSerial = tempRecord.getSourceDeviceSerial();
    }

    public String toRecordString() {
        // The temperature text is written as stored, without URL encoding, and padding turns a
        // time of 930 into "0930".
        return this.recordId + ",," + String.format("%08d", Integer.valueOf(this.dateInt)) + ",," + String.format("%04d", Integer.valueOf(this.timeKey)) + ",," + this.temp + ",," + this.level + ",," + this.clearFlg + ",," + this.status + ",," + this.syncEntDatetime + ",," + this.syncKeyDatetime + ",," + this.sourceName + ",," + this.sourceDeviceName + ",," + this.sourceDeviceSerial + ";;";
    }
}
