/*
 * Turns one walk row into a daily step line with a padded date, step count, level, flags and sync
 * times, joined by ",," and ended by ";;". No time or record id is written.
 */
package app.http;

import app.sync.WalkRecord;

public class SummaryRecord2 extends BaseRecord {

    private int walkCount;

    public void load(WalkRecord walkRecord) {
        // Non-numeric date text throws NumberFormatException, and timeKey stays 0 because this
        // type never sets it.
        this.dateInt = Integer.parseInt(walkRecord.getDateText());
        this.walkCount = (int) walkRecord.getWalkCount();
        this.level = walkRecord.getLevel();
        this.clearFlg = walkRecord.getClearFlg();
        this.status = walkRecord.getStatus();
        this.syncEntDatetime = walkRecord.getSyncEntDatetime();
        this.syncKeyDatetime = walkRecord.getSyncKeyDatetime();
    }

    public String toRecordString() {
        return String.format("%08d", Integer.valueOf(this.dateInt)) + ",," + this.walkCount + ",," + this.level + ",," + this.clearFlg + ",," + this.status + ",," + this.syncEntDatetime + ",," + this.syncKeyDatetime + ";;";
    }
}
