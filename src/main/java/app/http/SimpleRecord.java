/*
 * Carries one database-backup log row and writes its label, size and save kind joined by ",," and
 * ended by ";;".
 */
package app.http;

import app.db.DbBackupLog;

public class SimpleRecord extends SendFormatPart {

    private int dbSize;
    private int saveKbn;

    public void load(DbBackupLog dbBackupLog) {
        this.code = dbBackupLog.getLogId();
        this.label = dbBackupLog.getTableName();
        this.dbSize = dbBackupLog.getDbSize();
        this.saveKbn = dbBackupLog.getSaveKbn();
    }

    public String toRecordString() {
        return this.label + ",," + this.dbSize + ",," + this.saveKbn + ";;";
    }
}
