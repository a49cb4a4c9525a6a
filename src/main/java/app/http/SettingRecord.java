/*
 * Copies one weight row and writes it as a ",,"-joined line ending in ";;". The line holds the id,
 * padded date and time, the weight and body-fat text, level, clear flag, status, sync times and
 * source fields.
 */
package app.http;

import app.db.WeightRecord;

public class SettingRecord extends BaseRecord {

    private String weightText = "";
    private String bodyFatFormatted = "";

    public void load(WeightRecord weightRecord) {
        this.recordId = weightRecord.getRecordId();
        this.weightText = weightRecord.getWeightText();
        this.bodyFatFormatted = weightRecord.getBodyFatFormatted();
        this.dateInt = weightRecord.getDateInt();
        // The row's time value is stored in the inherited timeKey, so getTimeKey returns it.
        this.timeKey = weightRecord.getTimeInt();
        this.level = weightRecord.getLevel();
        this.clearFlg = weightRecord.getClearFlg();
        this.status = weightRecord.getStatus();
        this.syncEntDatetime = weightRecord.getSyncEntDatetime();
        this.syncKeyDatetime = weightRecord.getSyncKeyDatetime();
        this.sourceName = weightRecord.getSourceName();
        this.sourceDeviceName = weightRecord.getSourceDeviceName();
        this.sourceDeviceSerial = weightRecord.getSourceDeviceSerial();
    }

    /**
     * Returns the weight text exactly as load copied it.
     */
    public String getWeightText() {
        return this.weightText;
    }

    public String toRecordString() {
        // Both texts are written unencoded, e.g. id 5 with date 123 and time 930 starts as
        // "5,,00000123,,0930,,".
        return this.recordId + ",," + String.format("%08d", Integer.valueOf(this.dateInt)) + ",," + String.format("%04d", Integer.valueOf(this.timeKey)) + ",," + this.weightText + ",," + this.bodyFatFormatted + ",," + this.level + ",," + this.clearFlg + ",," + this.status + ",," + this.syncEntDatetime + ",," + this.syncKeyDatetime + ",," + this.sourceName + ",," + this.sourceDeviceName + ",," + this.sourceDeviceSerial + ";;";
    }
}
