/*
 * Collects up to eight start times from a list of time-zone rows into fixed slots. It then writes
 * them, followed by the level, the clear flag and the entry sync time, as one ",,"-joined line
 * with no ";;" terminator.
 */
package app.http;

import app.db.TimeZoneRecord;

import java.util.ArrayList;

public class CalibrationRecord extends BaseRecord {

    /**
     * A slot that no row fills stays 0 and prints as "0000".
     */
    private int[] slotValues = new int[8];

    // Each record's id (1-based) selects its slot.
    public void load(ArrayList<TimeZoneRecord> list) {
        // A record id outside 1..8 throws ArrayIndexOutOfBoundsException, and a repeated id
        // overwrites the earlier slot value.
        for (int i = 0; i < list.size(); i++) {
            this.slotValues[list.get(i).getRecordId() - 1] = list.get(i).getStartHhmm();
        }
        // The shared fields come from the first row only, so with an empty list the loop does
        // nothing and this line throws IndexOutOfBoundsException.
        this.level = list.get(0).getLevel();
        this.clearFlg = list.get(0).getClearFlg();
        this.syncEntDatetime = list.get(0).getSyncEntDatetime();
    }

    public String toRecordString() {
        // %04d pads each slot to four digits, e.g. 930 becomes "0930".
        return String.format("%04d", Integer.valueOf(this.slotValues[0])) + ",," + String.format("%04d", Integer.valueOf(this.slotValues[1])) + ",," + String.format("%04d", Integer.valueOf(this.slotValues[2])) + ",," + String.format("%04d", Integer.valueOf(this.slotValues[3])) + ",," + String.format("%04d", Integer.valueOf(this.slotValues[4])) + ",," + String.format("%04d", Integer.valueOf(this.slotValues[5])) + ",," + String.format("%04d", Integer.valueOf(this.slotValues[6])) + ",," + String.format("%04d", Integer.valueOf(this.slotValues[7])) + ",," + this.level + ",," + this.clearFlg + ",," + this.syncEntDatetime;
    }
}
