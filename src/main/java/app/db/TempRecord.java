/*
 * Maps rows of the T_VITAL_TEMP_DT table to objects that each hold one temperature reading,
 * stamped to the minute, with delete, send-state, sync-time and source fields. The loaders query
 * AppState.mainDb. Each row goes through readFromCursor, either into this object or into new
 * objects appended to a caller's list. The write methods take a SQLiteDatabase and build SQL from
 * the record's fields. Columns are read and written by position, so columnNames, createTableFull,
 * readFromCursor and insert must keep one order. Deletion only sets DELETE_FLG, resets
 * DALVAREN_SEND to 0 and stamps SYNC_ENT_DATETIME, which lets the change be picked up as unsent.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Inherits recordId, deviceId, level, clearFlg, status, syncEntDatetime and syncKeyDatetime from
 * RecordBase, which carry ID and columns 7 to 12 of each row.
 */
public class TempRecord extends RecordBase {
    /**
     * Reading kept as text in the stored unit. The value "---" means no reading: insert and
     * updateRecordFields write nothing for it, and the conversion helpers pass it through
     * unchanged.
     */
    private String temp;
    protected String label;
    protected int type;
    protected int unit;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private String sourceName;
    private String sourceDeviceName;
    private String sourceDeviceSerial;
    private boolean needsSync;
    private boolean pendingDelete;
    /**
     * Set once in the static initializer from columnNames, so it stays 16 unless that array
     * changes.
     */
    private static final int columnCount;
    protected boolean flagged;

    /**
     * The three source strings start empty, matching the NOT NULL DEFAULT '' columns, so insert
     * binds text rather than a missing value for them.
     */
    public TempRecord() {
        this.sourceName = "";
        this.sourceDeviceName = "";
        this.sourceDeviceSerial = "";
    }

    public static String getTableName() {
        return "T_VITAL_TEMP_DT";
    }

    public static String[] columnNames() {
        // Position in this array is the cursor index used by readFromCursor. insert builds its
        // column list from index 1 onward, so entries may only be reordered together with those
        // methods.
        return new String[]{"ID", "YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "TEMP", "DALVAREN_SEND", "DEVICE_ID", "SUB_ID", "DELETE_FLG", "SYNC_ENT_DATETIME", "SYNC_KEY_DATETIME", "SOURCE_NAME", "SOURCE_DEVICE_NAME", "SOURCE_DEVICE_SERIAL"};
    }

    public static String[] columnTypes() {
        return new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "TEXT", "TEXT NOT NULL DEFAULT ''", "TEXT NOT NULL DEFAULT ''", "TEXT NOT NULL DEFAULT ''"};
    }

    public static String createTableBasic() {
        String sql = " CREATE TABLE T_VITAL_TEMP_DT  ";
        // Creates only the first eight columns, ID to DALVAREN_SEND. createTableFull adds the
        // other eight.
        sql += "(      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,      YEAR                           INTEGER,      MONTH                          INTEGER,      DAY                            INTEGER,      HOUR                           INTEGER,      MINUTE                         INTEGER,      TEMP                           TEXT,      DALVAREN_SEND                     INTEGER  ) ";
        return sql;
    }

    public static String createTableFull() {
        String sql = " CREATE TABLE T_VITAL_TEMP_DT  ";
        sql += "(      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,      YEAR                           INTEGER,      MONTH                          INTEGER,      DAY                            INTEGER,      HOUR                           INTEGER,      MINUTE                         INTEGER,      TEMP                           TEXT,      DALVAREN_SEND                     INTEGER, ";
        sql += " DEVICE_ID         INTEGER, ";
        sql += " SUB_ID            INTEGER, ";
        sql += " DELETE_FLG        INTEGER, ";
        sql += " SYNC_ENT_DATETIME TEXT, ";
        sql += " SYNC_KEY_DATETIME TEXT, ";
        sql += " SOURCE_NAME TEXT NOT NULL DEFAULT '', ";
        sql += " SOURCE_DEVICE_NAME TEXT NOT NULL DEFAULT '', ";
        sql += " SOURCE_DEVICE_SERIAL TEXT NOT NULL DEFAULT '' ";
        sql += "  ) ";
        return sql;
    }

    /**
     * Any exception stops the copy part way and is swallowed, so fields after the failing column
     * keep their previous values.
     */
    public void readFromCursor(SQLiteCursor cursor) {
        try {
            recordId = cursor.getInt(0);
            year = cursor.getInt(1);
            month = cursor.getInt(2);
            day = cursor.getInt(3);
            hour = cursor.getInt(4);
            minute = cursor.getInt(5);
            temp = cursor.getString(6);
            // Columns 7 to 10 go into inherited fields by position: DALVAREN_SEND into deviceId,
            // DEVICE_ID into level, SUB_ID into clearFlg, and DELETE_FLG into status. insert and
            // updateRecordFields write them back in the same order.
            deviceId = cursor.getInt(7);
            level = cursor.getInt(8);
            clearFlg = cursor.getInt(9);
            status = cursor.getInt(10);
            syncEntDatetime = cursor.getString(11);
            syncKeyDatetime = cursor.getString(12);
            sourceName = cursor.getString(13);
            sourceDeviceName = cursor.getString(14);
            sourceDeviceSerial = cursor.getString(15);
        } catch (Exception ex) {
        }
    }

    /**
     * Appends rows not yet sent, meaning DALVAREN_SEND is 0 or 10, to outList without clearing it.
     * Returns false, with the error logged, if the query fails.
     */
    public boolean loadUnsentBetween(ArrayList<TempRecord> outList, String fromDateTime, String toDateTime) {
        // The list is left as filled so far if the query throws midway; only the return value
        // reports the failure.
        boolean result = true;
        try {
            SQLiteCursor cursor;
            String sql = "SELECT * FROM " + getTableName();
            sql += " WHERE (DALVAREN_SEND = 0 ";
            sql += "  OR DALVAREN_SEND = 10) ";
            // SYNC_ENT_DATETIME is compared as text over the half-open window from fromDateTime
            // inclusive to toDateTime exclusive, so both bounds must use the stored format for the
            // order to hold.
            sql += "   AND (SYNC_ENT_DATETIME >= ? ";
            sql += "   AND  SYNC_ENT_DATETIME <  ?) ";
            sql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    new String[]{String.valueOf(fromDateTime), String.valueOf(toDateTime)});
            int recNum = cursor.getCount();
            // On an empty result recNum is 0, so the loop never reads the cursor, even though
            // moveToFirst fails.
            cursor.moveToFirst();
            for (int i = 0; i < recNum; i++) {
                TempRecord tempRec = new TempRecord();
                tempRec.readFromCursor(cursor);
                outList.add(tempRec);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            result = false;
            AppState.logError("T_VITAL_TEMP_DT GetNotSendKikanData err! msg=" + ex.getMessage());
        }
        return result;
    }

    public static void updateDalvarenSendRange(SQLiteDatabase db, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        // Passing an empty except list drops the ID NOT IN clause, so every unsent row in the date
        // range is marked.
        updateDalvarenSendRangeExcept(db, fromYear, fromMonth, fromDay, toYear, toMonth, toDay, "");
    }

    public static void updateDalvarenSendRangeExcept(SQLiteDatabase db, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay, String exceptIdList) {
        try {
            String sql = "";
            sql += "UPDATE " + getTableName() + " ";
            // Adding 1 moves 0 to 1 and 10 to 11. Both results fall outside the WHERE set, so a
            // row is marked once and running this again changes nothing.
            sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 1 ";
            sql += " WHERE (DALVAREN_SEND = 0 ";
            sql += "   OR   DALVAREN_SEND = 10) ";
            // Dates are packed as YEAR*10000 + MONTH*100 + DAY. Month 3 and day 9 add 309, so keys
            // sort in calendar order and the range check is inclusive at both ends.
            sql += "   AND (YEAR * 10000 + ";
            sql += "        MONTH * 100 + ";
            sql += "        DAY) >= ";
            sql += (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql += "   AND (YEAR * 10000 + ";
            sql += "        MONTH * 100 + ";
            sql += "        DAY) <= ";
            sql += (toYear * 10000 + toMonth * 100 + toDay);
            // exceptIdList is pasted into the SQL as given, so it must be a comma-separated list
            // of numeric IDs. A null list throws on equals, and the error is logged with no update
            // run.
            if (!exceptIdList.equals("")) {
                sql += " AND ID NOT IN ( " + exceptIdList + ") ";
            }
            db.execSQL(sql);
        } catch (Exception ex) {
            AppState.logError(getTableName() + " UpdateDalvarenSendKikan err! msg=" + ex.getMessage());
        }
    }

    public static int getColumnCount() {
        return columnCount;
    }

    // Name of the key column
    @Override
    String getSubId() {
        return "ID";
    }

    static {
        // Runs at class load, after the static methods exist, so columnNames can be called here.
        columnCount = columnNames().length;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String newLabel) {
        this.label = newLabel;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int newType) {
        this.type = newType;
    }

    public int getUnit() {
        return this.unit;
    }

    public void setUnit(int newUnit) {
        this.unit = newUnit;
    }

    public int getYear() {
        return this.year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return this.month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return this.day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return this.hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return this.minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getTemp() {
        return this.temp;
    }

    public boolean getNeedsSync() {
        return this.needsSync;
    }

    public boolean getPendingDelete() {
        return this.pendingDelete;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setSourceName(String newSourceName) {
        this.sourceName = newSourceName;
    }

    public String getSourceDeviceName() {
        return this.sourceDeviceName;
    }

    public void setSourceDeviceName(String newSourceDeviceName) {
        this.sourceDeviceName = newSourceDeviceName;
    }

    public String getSourceDeviceSerial() {
        return this.sourceDeviceSerial;
    }

    public void setSourceDeviceSerial(String newSourceDeviceSerial) {
        this.sourceDeviceSerial = newSourceDeviceSerial;
    }

    public String getDateKeyString() {
        // Zero-padded to eight digits, e.g. month 3 and day 9 end the string in "0309", so keys
        // compare correctly as text.
        return String.format("%04d%02d%02d", this.year, this.month, this.day);
    }

    public int getDateKey() {
        // Same packing as the SQL range filters, so it can be compared directly with their bounds.
        return this.year * 10000 + this.month * 100 + this.day;
    }

    public int getTimeKey() {
        // Hour 9 and minute 5 give 905. Keys order correctly within one day only.
        return this.hour * 100 + this.minute;
    }

    public Date getDate() {
        // Returns null if AppState.parseSlashDate rejects the string or throws.
        try {
            String dateString = String.format("%04d/%02d/%02d", this.year, this.month, this.day);
            return AppState.parseSlashDate(dateString);
        } catch (Exception ex) {
            return null;
        }
    }

    public void setTemp(String newTemp) {
        this.temp = newTemp;
    }

    public boolean getFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean bFlagged) {
        this.flagged = bFlagged;
    }

    public void setPendingDelete(boolean pending) {
        this.pendingDelete = pending;
    }

    public void setNeedsSync(boolean needSync) {
        this.needsSync = needSync;
    }

    /**
     * Every matching row is read into this object in turn, so with duplicate sync keys the last
     * row returned wins. The query goes to AppState.mainDb.
     */
    public boolean loadBySyncKey(SQLiteDatabase db, String syncKeyPara) {
        try {
            String sql = "SELECT * FROM " + getTableName() + " " +
                    "WHERE SYNC_KEY_DATETIME = ? ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(syncKeyPara)});
            int recNum = cursor.getCount();

            // Closes the cursor before the early false return, so the empty case does not leave it
            // open.
            if (recNum > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < recNum; i++) {
                    this.readFromCursor(cursor);
                    cursor.moveToNext();
                }

            } else {
                cursor.close();
                return false;
            }

            cursor.close();
        } catch (Exception ex) {
            AppState.logError("T_VITAL_TEMP_DT getSyncKeyData err! msg=" + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns true whenever the query runs, even if no active row has that ID. In that case the
     * fields keep their previous values, so callers cannot tell a miss from a hit.
     */
    public boolean loadById(int id) {
        try {
            SQLiteCursor cursor;
            String sql = "";
            sql += "SELECT * ";
            sql += "  FROM " + getTableName();
            // The int is concatenated rather than bound, which cannot break the SQL because it is
            // always a plain number.
            sql += "  WHERE ID = " + id;
            sql += "    AND DELETE_FLG = 0 ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int recNum = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < recNum; i++) {
                this.readFromCursor(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public boolean reloadSelf() {
        // Unlike loadById, the result turns true only when at least one active row with recordId
        // was read.
        boolean result = false;
        try {
            String sql = "SELECT * FROM " + getTableName();
            sql += " WHERE ID IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0 ";
            sql += "   AND ID = " + recordId + " ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int recNum = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < recNum; i++) {
                this.readFromCursor(cursor);
                cursor.moveToNext();
                result = true;
            }
            cursor.close();
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Includes soft-deleted rows, since it passes activeOnly as false.
     */
    public boolean loadRange(ArrayList<TempRecord> outList,
                             int fromYear, int fromMonth, int fromDay,
                             int toYear, int toMonth, int toDay) {
        return loadRangeFiltered(outList, fromYear, fromMonth, fromDay,
                toYear, toMonth, toDay, false);
    }

    /**
     * Appends to outList without clearing it. With activeOnly false, rows with DELETE_FLG set are
     * returned too. Rows come in chronological order, and the from and to days are both inclusive.
     */
    public boolean loadRangeFiltered(ArrayList<TempRecord> outList,
                                     int fromYear, int fromMonth, int fromDay,
                                     int toYear, int toMonth, int toDay,
                                     boolean activeOnly) {

        boolean result = true;

        try {
            SQLiteCursor cursor;
            String sql = "SELECT * FROM " + getTableName();
            sql += " WHERE YEAR IS NOT NULL ";

            if (activeOnly) {
                sql += "   AND DELETE_FLG = 0 ";
            }

            sql += "   AND (YEAR * 10000 + ";
            sql += "        MONTH * 100 + ";
            sql += "        DAY) >= ";
            sql += (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql += "   AND (YEAR * 10000 + ";
            sql += "        MONTH * 100 + ";
            sql += "        DAY) <= ";
            sql += (toYear * 10000 + toMonth * 100 + toDay);
            sql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int recNum = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < recNum; i++) {
                TempRecord oneRec = new TempRecord();
                oneRec.readFromCursor(cursor);
                outList.add(oneRec);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * Filters on this object's year and month, so set them before calling. The result holds active
     * rows only and is appended to outList.
     */
    public boolean loadByYearMonth(ArrayList<TempRecord> outList, boolean sortAscending) {
        boolean result = true;

        try {
            SQLiteCursor cursor;
            String sql = "SELECT * FROM " + getTableName();
            sql += " WHERE YEAR IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0 ";
            sql += "   AND YEAR = " + this.year;
            sql += "   AND MONTH = " + this.month;
            if (sortAscending) {
                sql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE, SYNC_ENT_DATETIME";
            } else {
                // Days run newest first, but HOUR and MINUTE stay ascending, so readings within
                // one day keep their time order.
                sql += " ORDER BY YEAR DESC, MONTH DESC, DAY DESC, HOUR , MINUTE, SYNC_ENT_DATETIME";
            }
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int recNum = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < recNum; i++) {
                TempRecord oneRec = new TempRecord();
                oneRec.readFromCursor(cursor);
                outList.add(oneRec);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * Returns the number of active rows in the inclusive day range, or -1 if anything throws.
     * outRange needs room for two values and is written only when the count is above 0.
     */
    public int queryCountAndTempRange(Date from, Date to, float[] outRange) {
        int result = 0;

        try {
            Calendar dateFrom = Calendar.getInstance();
            dateFrom.add(Calendar.DAY_OF_MONTH, -3);
            dateFrom.setTime(from);
            int fromYear = dateFrom.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to match the 1-based MONTH column.
            int fromMonth = dateFrom.get(Calendar.MONTH) + 1;
            int fromDay = dateFrom.get(Calendar.DAY_OF_MONTH);
            Calendar dateTo = Calendar.getInstance();
            dateTo.add(Calendar.DAY_OF_MONTH, -3);
            dateTo.setTime(to);
            int toYear = dateTo.get(Calendar.YEAR);
            int toMonth = dateTo.get(Calendar.MONTH) + 1;
            int toDay = dateTo.get(Calendar.DAY_OF_MONTH);

            String sql = "";
            sql += " SELECT COUNT(*) ";
            sql += " FROM " + getTableName();
            sql += "   WHERE (YEAR * 10000 + ";
            sql += "        MONTH * 100 + ";
            sql += "        DAY) >= ";
            sql += (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql += "   AND (YEAR * 10000 + ";
            sql += "        MONTH * 100 + ";
            sql += "        DAY) <= ";
            sql += (toYear * 10000 + toMonth * 100 + toDay);

            sql += "   AND  DELETE_FLG = 0 ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int recNum = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < recNum; i++) {
                // COUNT(*) always yields one row, so this reads it once.
                result = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

            if (result > 0) {
                sql = "";
                // TEMP is text, so ROUND makes SQLite treat it as a number for MAX and MIN. Index
                // 0 receives the highest reading and index 1 the lowest.
                sql += " SELECT MAX(ROUND(TEMP, 3)), MIN(ROUND(TEMP, 3)) ";
                sql += " FROM " + getTableName();
                sql += "   WHERE (YEAR * 10000 + ";
                sql += "        MONTH * 100 + ";
                sql += "        DAY) >= ";
                sql += (fromYear * 10000 + fromMonth * 100 + fromDay);
                sql += "   AND (YEAR * 10000 + ";
                sql += "        MONTH * 100 + ";
                sql += "        DAY) <= ";
                sql += (toYear * 10000 + toMonth * 100 + toDay);

                sql += "   AND  DELETE_FLG = 0 ";
                cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
                recNum = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < recNum; i++) {
                    outRange[0] = cursor.getFloat(0);
                    outRange[1] = cursor.getFloat(1);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception ex) {
            result = -1;
        }
        return result;
    }

    public void insert(SQLiteDatabase db) {
        try {
            // A null temp throws here and the exception is swallowed, so nothing is inserted and
            // no error is reported.
            if (!this.temp.equals("---")) {
                String sql = "INSERT INTO " + getTableName() + " (";

                // Starts at 1 to leave ID to AUTOINCREMENT and puts no comma after the last name.
                // That yields 15 columns, which match the 15 values below.
                for (int i = 1; i < columnNames().length; i++) {
                    if (i == (columnNames().length - 1)) {
                        sql += " " + columnNames()[i] + " ";
                    } else {
                        sql += " " + columnNames()[i] + ", ";
                    }
                }
                sql += ") values ( ";

                sql += "  " + this.year + ", ";
                sql += "  " + this.month + ", ";
                sql += "  " + this.day + ", ";
                sql += "  " + this.hour + ", ";
                sql += "  " + this.minute + ", ";
                sql += "  ?, ";
                // Same position mapping as readFromCursor: deviceId goes to DALVAREN_SEND, level
                // to DEVICE_ID, clearFlg to SUB_ID and status to DELETE_FLG.
                sql += "  " + this.deviceId + ", ";
                sql += "  " + this.level + ", ";
                sql += "  " + this.clearFlg + ", ";
                sql += "  " + this.status + ", ";
                sql += " ?, ";
                sql += " ?, ";
                sql += " ?, ";
                sql += " ?, ";
                sql += " ? ";

                sql += " ) ";

                // The six bound values fill the six placeholders in order: TEMP, the two sync
                // times and the three source columns.
                db.execSQL(sql, new Object[]{
                        String.valueOf(this.temp),
                        String.valueOf(this.syncEntDatetime),
                        String.valueOf(this.syncKeyDatetime),
                        String.valueOf(this.sourceName),
                        String.valueOf(this.sourceDeviceName),
                        String.valueOf(this.sourceDeviceSerial)});
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Rewrites the time, reading and the four positional status columns of the row with recordId.
     * It leaves SYNC_KEY_DATETIME and the source columns as stored.
     */
    public void updateRecordFields(SQLiteDatabase db) {
        try {
            if (!this.temp.equals("---")) {
                String sql = "";
                sql += "UPDATE " + getTableName() + " ";
                sql += "   SET YEAR = " + this.year + " , ";
                sql += "       MONTH = " + this.month + " , ";
                sql += "       DAY = " + this.day + " , ";
                sql += "       HOUR = " + this.hour + " , ";
                sql += "       MINUTE = " + this.minute + " , ";
                sql += "       TEMP = ?,   ";
                sql += "       DALVAREN_SEND = " + this.deviceId + ",  ";
                sql += "       DEVICE_ID = " + this.level + ",  ";
                sql += "       SUB_ID = " + this.clearFlg + ",  ";
                sql += "       DELETE_FLG = " + this.status + ",  ";
                sql += "       SYNC_ENT_DATETIME = ?  ";

                sql += " WHERE ID = " + this.recordId + "  ";
                db.execSQL(sql, new Object[]{
                        String.valueOf(this.temp),
                        String.valueOf(this.syncEntDatetime)});
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Despite its name, this soft-deletes the row like markDeleted and also overwrites
     * SOURCE_DEVICE_SERIAL with this record's value.
     */
    public void update(SQLiteDatabase db) {
        try {
            String sql = "";
            sql += "UPDATE " + getTableName() + " ";
            sql += " SET DELETE_FLG = 1, ";
            sql += "     DALVAREN_SEND = 0, ";
            sql += "     SOURCE_DEVICE_SERIAL = ?, ";
            // The timestamp is spliced in as a quoted literal, which assumes
            // AppState.currentTimestamp returns text containing no single quote.
            sql += "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
            sql += " WHERE ID = " + this.recordId;

            db.execSQL(sql, new Object[]{String.valueOf(this.sourceDeviceSerial)});
        } catch (Exception ex) {
        }
    }

    /**
     * Soft-deletes the row. DALVAREN_SEND is reset to 0 and the sync time is stamped, so the deletion
     * falls into loadUnsentBetween's window and is sent again.
     */
    public void markDeleted(SQLiteDatabase db) {
        try {
            String sql = "";
            sql += "UPDATE " + getTableName() + " ";
            sql += " SET DELETE_FLG = 1, ";
            sql += "     DALVAREN_SEND = 0, ";
            sql += "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
            sql += " WHERE ID = " + this.recordId;

            db.execSQL(sql);
        } catch (Exception ex) {
        }
    }

    /**
     * Soft-deletes every row at that exact minute, already deleted or not, regardless of which
     * record this object holds.
     */
    public void markDeletedAt(SQLiteDatabase db, int year, int month, int day, int hour, int minute) {
        try {
            String sql = "";
            sql += "UPDATE " + getTableName() + " ";
            sql += " SET DELETE_FLG = 1, ";
            sql += "     DALVAREN_SEND = 0, ";
            sql += "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
            sql += " WHERE YEAR = " + String.valueOf(year);
            sql += "   AND MONTH = " + String.valueOf(month);
            sql += "   AND DAY = " + String.valueOf(day);
            sql += "   AND HOUR = " + String.valueOf(hour);
            sql += "   AND MINUTE = " + String.valueOf(minute);

            db.execSQL(sql);
        } catch (Exception ex) {
        }
    }

    /**
     * A unit setting of 0 leaves the value as is; any other setting applies 32 + 1.8 times the
     * value. For example, 36.5 becomes 97.7. The result is rounded half up to two decimals, and 0
     * is returned on any error.
     */
    public float convertTemp(float value) {
        try {
            double convTemp;
            if (AppState.getTempUnitKbn() == 0) {
                convTemp = (double) value;
            } else {
                convTemp = 32.00 + ((double) value * 1.8);
            }
            // BigDecimal(double) keeps the exact binary value, so setScale does the rounding that
            // limits the result to two decimals.
            BigDecimal bd = new BigDecimal(convTemp).setScale(2, BigDecimal.ROUND_HALF_UP);
            return (Float.parseFloat(String.valueOf(bd)));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Same conversion as convertTemp, applied to the stored text. It returns "---" unchanged, and
     * returns "" if temp is null or not a number. An input of 36.5 in the second unit gives
     * "97.70".
     */
    public String getTempConverted() {
        try {
            if (this.temp.equals("---")) {
                return this.temp;
            } else {
                double convTemp;
                if (AppState.getTempUnitKbn() == 0) {
                    convTemp = Double.parseDouble(this.temp);
                } else {
                    convTemp = 32.00 + (Double.parseDouble(this.temp) * 1.8);
                }
                BigDecimal bd = new BigDecimal(convTemp).setScale(2, BigDecimal.ROUND_HALF_UP);
                return String.valueOf(bd);
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Applies the same conversion as getTempConverted to a caller-supplied string, with the same
     * "---" and "" cases.
     */
    public String convertTempString(String value) {
        try {
            if (value.equals("---")) {
                return value;
            } else {
                double convTemp;
                if (AppState.getTempUnitKbn() == 0) {
                    convTemp = Double.parseDouble(value);
                } else {
                    convTemp = 32.00 + (Double.parseDouble(value) * 1.8);
                }
                BigDecimal bd = new BigDecimal(convTemp).setScale(2, BigDecimal.ROUND_HALF_UP);
                return String.valueOf(bd);
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The inverse of getTempConverted: it turns display-unit input into the stored form. For
     * example, 97.7 becomes (97.7 - 32) * 10/18, which is "36.500".
     */
    public void setTempConverted(String value) {
        try {
            if (!value.equals("---")) {
                BigDecimal bd;
                if (AppState.getTempUnitKbn() == 0) {
                    double fbm_tmp = Double.parseDouble(value);
                    bd = new BigDecimal(fbm_tmp).setScale(2, BigDecimal.ROUND_HALF_UP);
                } else {
                    // Fahrenheit to Celsius
                    double fbm_tmp = (Double.parseDouble(value) - 32.00) * (10.00 / 18.00);
                    // Keeps three decimals, one more than the display path uses, so converting
                    // back and forth loses less to rounding.
                    bd = new BigDecimal(fbm_tmp).setScale(3, BigDecimal.ROUND_HALF_UP);
                }

                value = String.valueOf(bd);
            }
            this.temp = value;
        } catch (Exception ex) {
            // On an unparsable or null value, temp becomes "" rather than keeping its old value.
            this.temp = "";
        }
    }

    /**
     * Appends every row at the exact minute given, in no defined order beyond the minute itself,
     * since all sort keys are equal. activeOnly limits the result to DELETE_FLG 0.
     */
    public boolean loadByDateTime(ArrayList<TempRecord> outList,
                                  int year, int month, int day, int hour, int minute,
                                  boolean activeOnly) {

        boolean result = true;
        try {
            SQLiteCursor cursor;
            String sql = "SELECT * FROM " + getTableName();
            sql += " WHERE YEAR = " + String.valueOf(year);
            sql += "   AND MONTH = " + String.valueOf(month);
            sql += "   AND DAY = " + String.valueOf(day);
            sql += "   AND HOUR = " + String.valueOf(hour);
            sql += "   AND MINUTE = " + String.valueOf(minute);
            if (activeOnly) {
                sql += "   AND DELETE_FLG = 0 ";
            }
            sql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int recNum = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < recNum; i++) {
                TempRecord oneRec = new TempRecord();
                oneRec.readFromCursor(cursor);
                outList.add(oneRec);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }


    public static boolean updateTempAt(int updTime, long targetTime, String newTemp, SQLiteDatabase db) {
        boolean ret = false;

        try {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // Formats in the device's default time zone, so the minute matched depends on that
            // zone.
            String fDate2 = sdf2.format(targetTime);

            String updStrSQL = "";
            updStrSQL += "UPDATE T_VITAL_TEMP_DT ";
            updStrSQL += " SET TEMP = CAST(? AS NUMERIC) ";
            updStrSQL += " ,   SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
            // Fields are cut from fixed positions of yyyy/MM/dd HH:mm:ss. They are compared as
            // quoted text, which SQLite converts under the INTEGER column affinity, so '07'
            // matches 7.
            updStrSQL += " WHERE YEAR = '" + fDate2.substring(0, 4) + "' ";
            updStrSQL += " " + "AND MONTH = '" + fDate2.substring(5, 7) + "' ";
            updStrSQL += " " + "AND DAY = '" + fDate2.substring(8, 10) + "' ";
            updStrSQL += " " + "AND HOUR = '" + fDate2.substring(11, 13) + "' ";
            updStrSQL += " " + "AND MINUTE = '" + fDate2.substring(14, 16) + "' ";
            // Skips active rows that already hold newTemp, so repeating the same value leaves
            // SYNC_ENT_DATETIME untouched.
            updStrSQL += " " + "AND TEMP !=  ? ";
            updStrSQL += " " + "AND DELETE_FLG == '0' ";

            if (!updStrSQL.equals("")) {
                db.execSQL(updStrSQL, new Object[]{String.valueOf(newTemp), String.valueOf(newTemp)});
                // True means execSQL ran without error, not that any row changed.
                ret = true;
            }

        } catch (Exception ex) {
            Log.i("UpdateIXDADEXData", "UPDATE_err" + ex.getMessage());
            ex.getMessage();
        }

        return ret;
    }

    /**
     * Returns true when no active row at that minute has TEMP equal to temp as text. It returns
     * false when one exists or the query throws.
     */
    public static boolean existsIxdadexData(int ID, long lDateTime, String temp) {
        Boolean blnResult = false;
        SQLiteCursor cursor;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            String fDate = sdf.format(lDateTime);

            String existStrSQL = "SELECT * ";
            existStrSQL += "FROM T_VITAL_TEMP_DT ";
            existStrSQL += "WHERE YEAR = '" + fDate.substring(0, 4) + "' ";
            existStrSQL += " " + "AND MONTH = '" + fDate.substring(5, 7) + "' ";
            existStrSQL += " " + "AND DAY = '" + fDate.substring(8, 10) + "' ";
            existStrSQL += " " + "AND HOUR = '" + fDate.substring(11, 13) + "' ";
            existStrSQL += " " + "AND MINUTE = '" + fDate.substring(14, 16) + "' ";
            existStrSQL += " " + "AND TEMP = ? ";
            existStrSQL += " " + "AND DELETE_FLG == '0' ";

            // Only the reading is bound; the time fields come from the formatted string with the
            // same positions as in updateTempAt.
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(existStrSQL, new String[]{String.valueOf(temp)});
            int records = cursor.getCount();
            cursor.close();
            if (records <= 0) {
                blnResult = true;
            }
        } catch (Exception ex) {
            Log.i("IsExistIXDADEXData", "IsExistIXDADEXData_err" + ex.getMessage());
        }

        return blnResult;
    }

    /**
     * Returns true when no active row exists at that minute, whatever its reading. It returns
     * false when one exists or the query fails.
     */
    public static boolean existsByTime(long targetTime) {
        SQLiteCursor cursor;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Boolean blnResult = false;
        try {
            String fDate = sdf.format(targetTime);

            String existStrSQL = "SELECT * ";
            existStrSQL += "FROM T_VITAL_TEMP_DT ";
            existStrSQL += "WHERE YEAR = '" + fDate.substring(0, 4) + "' ";
            existStrSQL += " " + "AND MONTH = '" + fDate.substring(5, 7) + "' ";
            existStrSQL += " " + "AND DAY = '" + fDate.substring(8, 10) + "' ";
            existStrSQL += " " + "AND HOUR = '" + fDate.substring(11, 13) + "' ";
            existStrSQL += " " + "AND MINUTE = '" + fDate.substring(14, 16) + "' ";
            existStrSQL += " " + "AND DELETE_FLG == '0' ";

            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(existStrSQL, null);
            int records = cursor.getCount();
            cursor.close();
            if (records <= 0) {
                blnResult = true;
            }
        } catch (Exception ex) {
            Log.i("IsExistGoogleFitTime", "IsExist_err" + ex.getMessage());
        }

        return blnResult;
    }



}
