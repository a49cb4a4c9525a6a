/*
 * Builds the line for one basal record plus its list of basal entries. load fills the header
 * fields, and addEntry appends one SyncRecord per BasalInfo in call order. toRecordString writes
 * the header fields with the URL-encoded name, places the joined entries right after stopKbn, and
 * ends the line with ";;".
 */
package app.http;

import app.db.BasalInfo;
import app.db.BasalRecord2;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

public class HeaderRecord extends BaseRecord {

    private int basalId;
    private int stopKbn;
    private String basalName;
    /**
     * Created empty in the constructor, and entries are written in the order addEntry was called.
     */
    private ArrayList<SyncRecord> syncRecords;

    /**
     * An encoder exception yields an empty name field instead of an exception.
     */
    private String encodeBasalName() {
        try {
            return UrlEncodeUtil.encodeWithCharset(this.basalName, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // The last entry drops its trailing "::" separator.
    private String joinEntries() {
        String buffer = "";
        // With no entries the loop is skipped and the field is empty. The final entry's serialize
        // result must be at least two characters long or substring throws.
        for (int i = 0; i < this.syncRecords.size(); i++) {
            buffer = i == this.syncRecords.size() - 1
                    ? (buffer + this.syncRecords.get(i).serialize().substring(0, this.syncRecords.get(i).serialize().length() - 2))
                    : (buffer + this.syncRecords.get(i).serialize());
        }
        return buffer;
    }

    /**
     * load does not touch the entry list, so load and addEntry can run in either order.
     */
    public void load(BasalRecord2 basalRecord) {
        this.recordId = basalRecord.getRecordId();
        this.dateInt = basalRecord.getMeasDateNumber();
        this.timeKey = basalRecord.getMeasHhmm();
        this.basalId = basalRecord.getBasalId();
        this.basalName = basalRecord.getBasalName();
        this.level = basalRecord.getLevel();
        this.clearFlg = basalRecord.getClearFlg();
        this.status = basalRecord.getStatus();
        this.syncEntDatetime = basalRecord.getSyncEntDatetime();
        this.syncKeyDatetime = basalRecord.getSyncKeyDatetime();
        this.stopKbn = basalRecord.getStopKbn();
    }

    public void addEntry(BasalInfo basalInfo) {
        SyncRecord syncRecord = new SyncRecord();
        syncRecord.load(basalInfo);
        this.syncRecords.add(syncRecord);
    }

    public String toRecordString() {
        return this.recordId + ",," + String.format("%08d", Integer.valueOf(this.dateInt)) + ",," + String.format("%04d", Integer.valueOf(this.timeKey)) + ",," + this.basalId + ",," + encodeBasalName() + ",," + this.stopKbn + ",," + joinEntries() + ",," + this.level + ",," + this.clearFlg + ",," + this.status + ",," + this.syncEntDatetime + ",," + this.syncKeyDatetime + ";;";
    }

    /**
     * The list exists before any addEntry call, so adding never meets a null list.
     */
    public HeaderRecord() {
        ArrayList<SyncRecord> arrayList = new ArrayList<>();
        this.syncRecords = arrayList;
        arrayList.clear();
    }
}
