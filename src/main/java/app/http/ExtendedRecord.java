/*
 * Copies one blood-pressure row and writes it as a ",,"-joined line ending in ";;". The line holds
 * the id, padded date, high and low values, padded time, pulse, entry and medicine flags, the
 * encoded memo, level, flags, sync times, source fields and the manual flag. The memo is the only
 * field passed through UrlEncodeUtil.
 */
package app.http;

import app.db.BloodPressureRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

public class ExtendedRecord extends BaseRecord {

    private int bloodH;
    private int bloodL;
    private int pulse;
    private String memo = "";
    private int entryKbn;
    private int medicineFlg;
    private int manualFlg;

    /**
     * Any exception from the encoder yields an empty memo field instead of failing the whole line.
     */
    private String encodeMemo() {
        try {
            return UrlEncodeUtil.encodeWithCharset(this.memo, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The row's time value is stored in the inherited timeKey, so getTimeKey returns it.
     */
    public void load(BloodPressureRecord bloodPressureRecord) {
        this.recordId = bloodPressureRecord.getRecordId();
        this.dateInt = bloodPressureRecord.getDateInt();
        this.bloodH = bloodPressureRecord.getBloodH();
        this.bloodL = bloodPressureRecord.getBloodL();
        this.timeKey = bloodPressureRecord.getTimeInt();
        this.pulse = bloodPressureRecord.getPulse();
        this.entryKbn = bloodPressureRecord.getEntryKbn();
        this.medicineFlg = bloodPressureRecord.getMedicineFlg();
        this.memo = bloodPressureRecord.getMemo();
        this.level = bloodPressureRecord.getLevel();
        this.clearFlg = bloodPressureRecord.getClearFlg();
        this.status = bloodPressureRecord.getStatus();
        this.syncEntDatetime = bloodPressureRecord.getSyncEntDatetime();
        this.syncKeyDatetime = bloodPressureRecord.getSyncKeyDatetime();
        this.sourceName = bloodPressureRecord.getSourceName();
        this.sourceDeviceName = bloodPressureRecord.getSourceDeviceName();
        this.sourceDeviceSerial = bloodPressureRecord.getSourceDeviceSerial();
        this.manualFlg = bloodPressureRecord.getManualFlg();
    }

    public String toRecordString() {
        // The output follows this order, not load's order: time comes after both pressure values.
        // For example, date 123 and time 930 appear as "00000123" and, three fields later, "0930".
        return this.recordId + ",," + String.format("%08d", Integer.valueOf(this.dateInt)) + ",," + this.bloodH + ",," + this.bloodL + ",," + String.format("%04d", Integer.valueOf(this.timeKey)) + ",," + this.pulse + ",," + this.entryKbn + ",," + this.medicineFlg + ",," + encodeMemo() + ",," + this.level + ",," + this.clearFlg + ",," + this.status + ",," + this.syncEntDatetime + ",," + this.syncKeyDatetime + ",," + this.sourceName + ",," + this.sourceDeviceName + ",," + this.sourceDeviceSerial + ",," + this.manualFlg + ";;";
    }
}
