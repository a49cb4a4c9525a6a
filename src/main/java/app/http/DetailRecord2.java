/*
 * Turns one walk row into a timed step line: padded date and time, step count, level, flags, entry
 * sync time, data mode and key sync time, joined by ",," and ended by ";;".
 */
package app.http;

import app.sync.WalkRecord;

public class DetailRecord2 extends BaseRecord {

    private int walkCount;
    private int walkFlag;

    public void load(WalkRecord walkRecord) {
        // Date and time arrive as text and are parsed here, so non-numeric text throws
        // NumberFormatException.
        this.dateInt = Integer.parseInt(walkRecord.getDateText());
        this.timeKey = Integer.parseInt(walkRecord.getEntryTime());
        // The step count is narrowed to int by the cast.
        this.walkCount = (int) walkRecord.getWalkCount();
        this.level = walkRecord.getLevel();
        this.clearFlg = walkRecord.getClearFlg();
        this.status = walkRecord.getStatus();
        this.syncEntDatetime = walkRecord.getSyncEntDatetime();
        this.walkFlag = walkRecord.getDataMode();
        this.syncKeyDatetime = walkRecord.getSyncKeyDatetime();
    }

    public String toRecordString() {
        // No record id leads this line, and walkFlag sits between the two sync times.
        return String.format("%08d", Integer.valueOf(this.dateInt)) + ",," + String.format("%04d", Integer.valueOf(this.timeKey)) + ",," + this.walkCount + ",," + this.level + ",," + this.clearFlg + ",," + this.status + ",," + this.syncEntDatetime + ",," + this.walkFlag + ",," + this.syncKeyDatetime + ";;";
    }
}
