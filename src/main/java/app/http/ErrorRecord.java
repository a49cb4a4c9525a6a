/*
 * Carries one send-log row. load sets the inherited code and label along with user, address, date
 * range, send mode and send kind. toRecordString writes the label, user, address, send mode, date
 * range and send kind as a ",,"-joined line ending in ";;".
 */
package app.http;

import app.db.SvtLogEntry;

public class ErrorRecord extends SendFormatPart {

    private String userId = "";
    private String ipAddr = "";
    private String startDate = "";
    private String endDate = "";
    private int sendMode;
    private int sendKbn;

    public void load(SvtLogEntry svtLogEntry) {
        this.code = svtLogEntry.getLogId();
        this.label = svtLogEntry.getTableName();
        this.userId = svtLogEntry.getUserId();
        this.ipAddr = svtLogEntry.getIpAddr();
        this.startDate = svtLogEntry.getStartDate();
        this.endDate = svtLogEntry.getEndDate();
        this.sendMode = svtLogEntry.getSendMode();
        this.sendKbn = svtLogEntry.getSendKbn();
    }

    public String toRecordString() {
        // The output order differs from load's order: sendMode comes before the two dates.
        return this.label + ",," + this.userId + ",," + this.ipAddr + ",," + this.sendMode + ",," + this.startDate + ",," + this.endDate + ",," + this.sendKbn + ";;";
    }
}
