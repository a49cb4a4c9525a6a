/*
 * Maps rows of the T_SMBG_LIBRE_DT table to this record's fields and back. The static helpers
 * describe the schema: column names, types and the CREATE statement. The query methods build SQL
 * text and run it, each on AppState.mainDb or on the database passed in, except
 * buildDateRangeQuery, which only returns its SQL. Each result row is read through readFromCursor,
 * either into a new record or into this instance and then copied to a GlucoseRecord.
 * readFromCursor and insertRecord both depend on the column order in columnNames matching the
 * table. Failures come back as false, null, 0 or a partial list rather than as exceptions.
 */
package app.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.SessionState;
import app.glucose.history.GlucoseRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite table wrapper for {@code T_SMBG_LIBRE_DT}, the locally stored
 * Libre glucose readings.
 *
 * <p>Extends {@link RecordBase}, which holds the shared id, date, send-state,
 * device, delete-flag and sync-datetime columns.
 */
public class LibreSmbgRecord extends RecordBase {

    /**
     * Computed once when the class loads; columnNames has 27 entries, indices 0 to 26, the same
     * positions readFromCursor reads.
     */
    private static final int columnCount = columnNames().length;

    private int controlFlag;
    private int tempErrFlag;
    private int glucoseScopeKbn;
    private int causeKbn;
    private int afterMealTime;
    private int highLowFlag;
    private int statusType;
    private String temperature;
    private String serialId;
    private int measHour;
    private int measMinute;
    /**
     * Held as a whole number in the stored unit; getGlucoseConverted turns it into the display
     * unit on each call.
     */
    private int glucose;
    private int shokugo;
    private int c48EventKbn;
    // In-memory only; neither read from the cursor nor inserted.
    private String memo;

    // Not read from the cursor nor inserted.
    private int spareM = -1;
    private int spareN = -1;
    private int spareO = -1;
    /**
     * These three defaults are what a new record inserts if they are never set. readFromCursor
     * overwrites all three with the row's values, and insertRecord writes them back.
     */
    private int timeZone = -1;
    private int timeZoneKbn = 0;
    private int dataType = 10;

    /**
     * Returns a new array on each call. The order must stay in step with createTableSql and the
     * positions in readFromCursor, because insertRecord builds its column list from this array and
     * skips index 0.
     */
    public static String[] columnNames() {
        return new String[]{"ID", "MEAS_YEAR", "MEAS_MONTH", "MEAS_DAY", "MEAS_HOUR", "MEAS_MINUTE", "GLUCOSE",
                "SHOKUGO", "DALVAREN_SEND", "C48_EVENT_KBN", "TIME_ZONE", "TIME_ZONE_KBN", "DATA_TYPE", "DEVICE_ID",
                "SUB_ID", "DELETE_FLG", "SYNC_ENT_DATETIME", "CONTROL_FLG", "TEMP_ERR_FLG", "GLUCOSE_SCOPE_KBN",
                "CAUSE_KBN", "AFTER_MEAL_TIME", "HIGHLOW_FLG", "SYNC_KEY_DATETIME", "STATUS_TYPE", "TEMPERATURE",
                "SERIAL_ID"};
    }

    /**
     * Parallel to columnNames by index. Entry 0 is the autoincrement key, and the four TEXT
     * entries are the columns insertRecord binds as parameters.
     */
    public static String[] columnTypes() {
        return new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                "INTEGER", "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "INTEGER",
                "TEXT", "TEXT"};
    }

    public static String createTableSql() {
        // This column order fixes the order SELECT * returns, so it must match columnNames entry
        // for entry.
        return " CREATE TABLE T_SMBG_LIBRE_DT  (      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,      MEAS_YEAR                      INTEGER,      MEAS_MONTH                     INTEGER,      MEAS_DAY                       INTEGER,      MEAS_HOUR                      INTEGER,      MEAS_MINUTE                    INTEGER,      GLUCOSE                        INTEGER,      SHOKUGO                        INTEGER,      DALVAREN_SEND                     INTEGER,      C48_EVENT_KBN                  INTEGER,      TIME_ZONE                      INTEGER,      TIME_ZONE_KBN                  INTEGER,      DATA_TYPE                      INTEGER,  DEVICE_ID         INTEGER,  SUB_ID            INTEGER,  DELETE_FLG        INTEGER,  SYNC_ENT_DATETIME TEXT,  CONTROL_FLG       INTEGER,  TEMP_ERR_FLG      INTEGER,  GLUCOSE_SCOPE_KBN INTEGER,  CAUSE_KBN         INTEGER,  AFTER_MEAL_TIME   INTEGER,  HIGHLOW_FLG       INTEGER,  SYNC_KEY_DATETIME TEXT,  STATUS_TYPE       INTEGER,  TEMPERATURE       TEXT,  SERIAL_ID         TEXT  ) ";
    }

    public static int getColumnCount() {
        return columnCount;
    }

    public static String getTableName() {
        return "T_SMBG_LIBRE_DT";
    }

    /**
     * Deletes the rows whose {@code SYNC_KEY_DATETIME} equals the given key.
     */
    public boolean deleteBySyncKey(SQLiteDatabase db, String syncKeyDatetime) {
        try {
            String sql = "DELETE FROM T_SMBG_LIBRE_DT ";
            sql += " WHERE SYNC_KEY_DATETIME = ?";
            // String.valueOf turns a null key into the text "null", so a null argument matches
            // rows storing that text, not rows where the column is SQL NULL.
            db.execSQL(sql, new Object[]{String.valueOf(syncKeyDatetime)});
            // Logged only after execSQL succeeds; a failing delete goes straight to the catch and
            // returns false with no log.
            SessionState.log("[ DeleteSQL ]" + sql);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Loads all non-deleted rows ordered by measurement date/time, then
     * {@code SYNC_ENT_DATETIME}. Rows with {@code STATUS_TYPE = 101} are
     * included only when {@code deleted} is true.
     */
    public boolean loadAll(ArrayList<LibreSmbgRecord> columnData, boolean deleted) {
        // Appends to the caller's list without clearing it. Deleted rows stay excluded whatever
        // deleted is, because DELETE_FLG = 0 is always added.
        try {
            String sql = "SELECT * FROM T_SMBG_LIBRE_DT";
            String where = " WHERE ";

            sql += where + "MEAS_YEAR IS NOT NULL ";
            sql += "   AND DELETE_FLG = " + "0";

            if (deleted == false) {
                sql += "   AND STATUS_TYPE != 101";
            }
            sql += " ORDER BY MEAS_YEAR ," +
                " MEAS_MONTH ," +
                " MEAS_DAY ," +
                " MEAS_HOUR ," +
                " MEAS_MINUTE, SYNC_ENT_DATETIME";

            // Reads from AppState.mainDb, not from any database a caller holds, so that field must
            // be open before this call.
            SQLiteCursor c1 = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            int mRows = c1.getCount();
            c1.moveToFirst();
            // The loop runs getCount times. On an empty result it is skipped, and the failed
            // moveToFirst does no harm.
            for (int i = 0; i < mRows; i++) {
                LibreSmbgRecord dd = new LibreSmbgRecord();
                dd.readFromCursor(c1);
                columnData.add(dd);
                c1.moveToNext();
            }
            // If readFromCursor or a move throws partway, the catch returns false, and the rows
            // already added stay in columnData.
            c1.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the number of rows with {@code DELETE_FLG = 0}.
     */
    public int countActive(SQLiteDatabase db) {
        // Returns 0 both when no active rows exist and when the query throws, so a caller cannot
        // tell the two apart.
        int retCount = 0;
        try {
            String sql = "SELECT COUNT(*) AS CNT FROM T_SMBG_LIBRE_DT ";
            sql += "  WHERE DELETE_FLG = " + 0 + " ";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                // COUNT(*) always yields exactly one row, so this loop runs once and retCount
                // takes that single value.
                do{
                    retCount = cursor.getInt(cursor.getColumnIndex("CNT"));
                }while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) { }
        return retCount;
    }

    /**
     * Builds the SELECT for active rows of one serial id whose date
     * (yyyymmdd) lies between the given bounds. The query is only returned,
     * not run.
     */
    public String buildDateRangeQuery(String startSyncDate, String endSyncDate, String serialId) {
        // Dates compare as yyyymmdd integers: month 3 and day 5 add 305 to year*10000. Numeric
        // order therefore follows calendar order while month and day stay below 100.
        String sql = "";
        try {
            sql = " SELECT * ";
            sql += " FROM T_SMBG_LIBRE_DT";
            sql += "   WHERE (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            // sqlEscapeString quotes the text and CAST makes it numeric. A bound of null becomes
            // the quoted text "null", which SQLite casts to 0.
            sql += "        MEAS_DAY) >= CAST(" + DatabaseUtils.sqlEscapeString(String.valueOf(startSyncDate)) + " AS INTEGER)";
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= CAST(" + DatabaseUtils.sqlEscapeString(String.valueOf(endSyncDate)) + " AS INTEGER)";
            sql += "   AND DELETE_FLG = 0 ";
            sql += "   AND STATUS_TYPE != 101 ";
            sql += "   AND SERIAL_ID = " + DatabaseUtils.sqlEscapeString(String.valueOf(serialId)) + "  ";
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE";
            sql += ",  SYNC_KEY_DATETIME ";
        } catch(Exception e) {
            e.getMessage();
            return null;
        }
        return sql;
    }

    /**
     * Delegates to the full overload with both filters set to false.
     */
    public boolean loadByDateRange(ArrayList<LibreSmbgRecord> resList, int startYear, int startMonth, int startDay,
                                   int endYear, int endMonth, int endDay) {
        // With both flags false, rows of every DELETE_FLG value are returned and STATUS_TYPE 101
        // is excluded.
        return loadByDateRange(resList, startYear, startMonth, startDay, endYear, endMonth, endDay, false, false);
    }

    /**
     * Loads the rows whose date lies in the given range.
     *
     * <p>{@code inActiveFlg == true} restricts to {@code DELETE_FLG = 0};
     * {@code limitKind == false} excludes {@code STATUS_TYPE = 101}.
     */
    public boolean loadByDateRange(ArrayList<LibreSmbgRecord> resList, int startYear, int startMonth, int startDay,
                                   int endYear, int endMonth, int endDay,
                                   boolean inActiveFlg, boolean limitKind) {
        try {
            String sql = "SELECT * FROM T_SMBG_LIBRE_DT";
            String where = " WHERE ";

            sql += where + "MEAS_YEAR IS NOT NULL ";
            // When inActiveFlg is false, no DELETE_FLG condition is added at all, so rows flagged
            // as deleted are returned too.
            if(inActiveFlg == true) {
                sql += "   AND DELETE_FLG = " + "0";
            }
            if(limitKind == false) {
                sql += "   AND STATUS_TYPE != 101";
            }
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            // The bounds are computed in Java from ints and concatenated. For example, start month
            // 1 and day 15 give startYear*10000 + 115, and both ends are inclusive.
            sql += "        MEAS_DAY) >= "+(startYear * 10000 + startMonth * 100 + startDay);
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= "+(endYear * 10000 + endMonth * 100 + endDay);
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE";
            // Rows sharing the same minute are ordered by SYNC_ENT_DATETIME, which is compared as
            // text.
            sql += ", SYNC_ENT_DATETIME";

            SQLiteCursor c1 = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            int mRows = c1.getCount();
            c1.moveToFirst();
            for (int i = 0; i < mRows; i++) {
                LibreSmbgRecord dd = new LibreSmbgRecord();
                dd.readFromCursor(c1);
                resList.add(dd);
                c1.moveToNext();
            }
            c1.close();
            // The Boolean constants are auto-unboxed to the primitive return type.
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Loads the rows not yet sent ({@code DALVAREN_SEND} 0 or 10) whose
     * {@code SYNC_ENT_DATETIME} lies in {@code [from_synkey, to_synkey)}.
     * Rows with {@code STATUS_TYPE = 101} are included only when
     * {@code displayFlg} is true.
     */
    public boolean loadNotSendKikanData(ArrayList<LibreSmbgRecord> resList, String from_synkey, String to_synkey, boolean displayFlg) {
        try {
            String sql = "SELECT * FROM T_SMBG_LIBRE_DT";

            // Both send-state values 0 and 10 count as not yet sent; the parentheses keep the OR
            // from swallowing the AND conditions that follow.
            sql += " WHERE " + "(DALVAREN_SEND = " + "0 ";
            sql += "  OR DALVAREN_SEND = " + "10) ";
            // SYNC_ENT_DATETIME is TEXT, so this range compares strings. It follows time order
            // only when stored values and bounds share one fixed-width format. The half-open range
            // lets back-to-back windows share an edge without returning a row twice.
            sql += "   AND (SYNC_ENT_DATETIME >= ? ";
            sql += "   AND  SYNC_ENT_DATETIME <  ?) ";

            // No DELETE_FLG filter is applied here, so rows flagged as deleted are included when
            // they are unsent.
            if (displayFlg == false) {
                sql += "   AND STATUS_TYPE != 101";
            }
            sql += " ORDER BY MEAS_YEAR ," +
                " MEAS_MONTH ," +
                " MEAS_DAY ," +
                " MEAS_HOUR ," +
                " MEAS_MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor c1 = (SQLiteCursor)AppState.mainDb.rawQuery(sql,
                    new String[]{String.valueOf(from_synkey), String.valueOf(to_synkey)});
            int mRows = c1.getCount();
            c1.moveToFirst();
            for (int i = 0; i < mRows; i++) {
                LibreSmbgRecord dd = new LibreSmbgRecord();
                dd.readFromCursor(c1);
                resList.add(dd);
                c1.moveToNext();
            }
            c1.close();
            return true;
        } catch (Exception e) {
            // The log tag names T_SMBG_DT even though this method queries T_SMBG_LIBRE_DT.
            AppState.logError("T_SMBG_DT GetNotSendKikanData err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * Measurement date as {@code year*10000 + month*100 + day}.
     */
    public int getMeasDate() {
        // Uses the year, month and day inherited from RecordBase. Month 11 and day 2 add 1102 to
        // year*10000.
        return this.year * 10000 + month * 100 + day;
    }

    /**
     * Counts the distinct serial ids of active rows (excluding
     * {@code STATUS_TYPE = 101}) whose date (yyyymmdd) lies in the range.
     */
    public int countSerialsInRange(String fromSyncDateStr, String toSyncDateStr) {
        // Applies the same filters as listSerialsInRange, so when both succeed the count equals
        // that list's size. Returns 0 on any exception.
        try {
            String sql = "";
            sql = " SELECT DISTINCT ";
            sql += "SERIAL_ID";
            sql += " FROM T_SMBG_LIBRE_DT";
            sql += "   WHERE (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) >= CAST(? AS INTEGER)";
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= CAST(? AS INTEGER)";
            sql += "   AND DELETE_FLG = 0 ";
            sql += "   AND STATUS_TYPE != 101 ";
            // Sorting does not change how many distinct rows come back; getCount alone gives the
            // result.
            sql += " ORDER BY " +
                "SYNC_ENT_DATETIME , " +
                "MEAS_YEAR , " +
                "MEAS_MONTH , " +
                "MEAS_DAY , " +
                "MEAS_HOUR , " +
                "MEAS_MINUTE" +
                ",  SYNC_KEY_DATETIME ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    new String[]{String.valueOf(fromSyncDateStr), String.valueOf(toSyncDateStr)});
            // The count comes from the cursor size of the DISTINCT result, so each serial id,
            // including a NULL one, adds one.
            int retCount = cursor.getCount();
            cursor.moveToFirst();
            cursor.close();
            return retCount;
        } catch (Exception e) {
            e.getMessage();
            return 0;
        }
    }

    /**
     * Inserts this record into SQLite, binding every column except {@code ID}.
     */
    public void insertRecord(SQLiteDatabase db) {
        // Failures in building, inserting or committing are logged, and the caller gets no
        // result to tell whether a row was written.
        try {
            // The column list starts at index 1 so that SQLite assigns ID itself. The last name
            // gets no trailing comma: of 27 names, 26 are listed.
            String sql = "INSERT INTO T_SMBG_LIBRE_DT (";
            for (int i = 1; i < columnNames().length; i++) {
                if (i == columnNames().length-1) {
                    sql = sql + " " + columnNames()[i] + " ";
                } else {
                    sql = sql + " " + columnNames()[i] + ", ";
                }
            }
            sql += ") values ( ";
            // The values must follow the same order as the column list. Integer fields are
            // concatenated as literals, and each "?" marks one of the four TEXT columns.
            sql = sql + "  " + year + ", ";
            sql = sql + "  " + month + ", ";
            sql = sql + "  " + day + ", ";
            sql = sql + "  " + measHour + ", ";
            sql = sql + "  " + measMinute + ", ";
            sql = sql + "  " + glucose + ", ";
            sql = sql + "  " + shokugo + ", ";
            sql = sql + "  " + deviceId + ", ";
            sql = sql + "  " + c48EventKbn + ", ";
            sql = sql + "  " + timeZone + ", ";
            sql = sql + "  " + timeZoneKbn + ", ";
            sql = sql + "  " + dataType + ", ";
            sql = sql + "  " + level + ", ";
            sql = sql + "  " + clearFlg + ", ";
            sql = sql + "  " + status + ", ";
            sql = sql + "  ?, ";
            sql = sql + "  " + controlFlag + ", ";
            sql = sql + "  " + tempErrFlag + ", ";
            sql = sql + "  " + glucoseScopeKbn + ", ";
            sql = sql + "  " + causeKbn + ", ";
            sql = sql + "  " + afterMealTime + ", ";
            sql = sql + "  " + highLowFlag + ", ";
            sql = sql + "  ?, ";
            sql = sql + "  " + statusType + ", ";
            sql = sql + "  ?, ";
            sql = sql + "  ? ";
            sql = sql + " ) ";
            // The bind values fill the placeholders left to right: SYNC_ENT_DATETIME,
            // SYNC_KEY_DATETIME, TEMPERATURE, SERIAL_ID. A null field is stored as the text
            // "null", because String.valueOf converts it.
            db.execSQL(sql, new Object[]{String.valueOf(syncEntDatetime), String.valueOf(syncKeyDatetime),
                    String.valueOf(temperature), String.valueOf(serialId)});
            // The insert has already run by this point. If db has no open transaction, SQLite
            // rejects this COMMIT and only the error is logged.
            db.execSQL("commit");
        } catch (Exception e) {
            AppState.logError("T_SMBG_LIBRE_DT insertRecord err! msg=" + e.getMessage());
        }
    }

    /**
     * Active rows of one serial id measured at the given minute, converted
     * to {@link GlucoseRecord}s. Returns null on error.
     */
    public List<GlucoseRecord> findByTimestamp(int year, int month, int day,
                                               int hour, int minute, String serialId) {
        // The parameters year, month and day hide the inherited fields of the same names within
        // this method.
        List<GlucoseRecord> ret = new ArrayList<>();
        try {
            String sql = "SELECT * FROM T_SMBG_LIBRE_DT";
            String where = " WHERE ";

            // ID is an autoincrement key and is never NULL, so this clause matches every row and
            // only starts the WHERE for the ANDs that follow.
            sql += where + "ID IS NOT NULL ";
            sql += "   AND DELETE_FLG = " + "0 ";
            sql += "   AND SERIAL_ID = ? ";
            // Unlike the range queries, this one does not exclude STATUS_TYPE 101, so those rows
            // are returned too.
            sql += "   AND MEAS_YEAR = " + year + " ";
            sql += "   AND MEAS_MONTH = " + month + " ";
            sql += "   AND MEAS_DAY = " + day + " ";
            sql += "   AND MEAS_HOUR = " + hour + " ";
            sql += "   AND MEAS_MINUTE = " + minute + " ";
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE";
            sql += ",  SYNC_ENT_DATETIME ";
            SQLiteCursor c1 = (SQLiteCursor)AppState.mainDb.rawQuery(sql,
                    new String[]{String.valueOf(serialId)});
            int mRows = c1.getCount();
            c1.moveToFirst();
            for (int i=0; i<mRows; i++) {
                GlucoseRecord record = new GlucoseRecord();
                // Each row is read into this instance, then copied over.
                readFromCursor(c1);
                record.setDateInt(getMeasDate());
                // These are the method's parameters, not the row's fields. Every matched row has
                // exactly these values, so the result is the same.
                record.setDateText(AppState.formatDate(year, month, day));
                record.setDataKbn(dataType);
                record.setMeasHour(getMeasHour());
                record.setMeasMinute(getMeasMinute());
                record.setHourMinute(getMeasTimeOfDay());
                record.setSerialId(getSerialId());
                // Converted by the current unit mode, so the same row can give different numbers
                // after the app's unit setting changes.
                record.setGlucose(getGlucoseConverted());
                record.setStatusType(getStatusType());
                // The GlucoseRecord's sync-entry field receives SYNC_KEY_DATETIME, not the
                // SYNC_ENT_DATETIME column.
                record.setSyncEntDatetime(getSyncKeyDatetime());
                ret.add(record);
                c1.moveToNext();
            }
            c1.close();
            // Returns an empty list when nothing matches and null only on an exception. Afterwards
            // this instance holds the last row read.
            return ret;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Rows of one serial id with the given (rounded) glucose value whose
     * date/time (yyyymmddhhmm) lies in the range, converted to
     * {@link GlucoseRecord}s. Returns null on error.
     */
    public List<GlucoseRecord> findByGlucoseInRange(String fromSyncDateStr, String toSyncDateStr,
                                                    String serialId,
                                                    float glucoseFloat) {
        // Math.round rounds half up: 99.5 gives 100 and 99.4 gives 99. Only rows storing exactly
        // that integer match.
        int glucose = Math.round(glucoseFloat);
        List<GlucoseRecord> ret = new ArrayList<>();
        try {
            String sql = "";
            sql = " SELECT * ";
            sql += " FROM T_SMBG_LIBRE_DT";
            // Packs date and time as yyyymmddhhmm: hour 7 and minute 30 add 730. The result has
            // more digits than a Java int holds, but SQLite integers are 64-bit.
            sql += "   WHERE (MEAS_YEAR * 100000000 + ";
            sql += "        MEAS_MONTH * 1000000 + ";
            sql += "        MEAS_DAY * 10000 + ";
            sql += "        MEAS_HOUR * 100 + ";
            sql += "        MEAS_MINUTE) >= CAST(? AS INTEGER)";
            sql += "   AND (MEAS_YEAR * 100000000 + ";
            sql += "        MEAS_MONTH * 1000000 + ";
            sql += "        MEAS_DAY * 10000 + ";
            sql += "        MEAS_HOUR * 100 + ";
            sql += "        MEAS_MINUTE) <= CAST(? AS INTEGER)";
            sql += "   AND GLUCOSE = " + glucose + " ";
            // No DELETE_FLG condition appears here, so rows flagged as deleted can match.
            sql += "   AND STATUS_TYPE != 101 ";
            sql += "   AND SERIAL_ID = ? ";
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE";
            sql += ",  SYNC_ENT_DATETIME ";
            SQLiteCursor c1 = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    new String[]{String.valueOf(fromSyncDateStr), String.valueOf(toSyncDateStr),
                            String.valueOf(serialId)});
            int mRows = c1.getCount();
            c1.moveToFirst();
            for (int i = 0; i < mRows; i++) {
                GlucoseRecord item = new GlucoseRecord();
                // Each row is read into this instance, then copied over.
                readFromCursor(c1);
                item.setDateInt(getMeasDate());
                // Here year, month and day are the inherited fields that readFromCursor just
                // filled, so each item gets its own row's date.
                item.setDateText(AppState.formatDate(year, month, day));
                item.setDataKbn(dataType);
                item.setMeasHour(getMeasHour());
                item.setMeasMinute(getMeasMinute());
                item.setHourMinute(getMeasTimeOfDay());
                item.setSerialId(getSerialId());
                item.setGlucose(getGlucoseConverted());
                item.setStatusType(getStatusType());
                item.setSyncEntDatetime(getSyncKeyDatetime());
                ret.add(item);
                c1.moveToNext();
            }
            c1.close();
            return ret;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Lists the distinct serial ids of active rows (excluding
     * {@code STATUS_TYPE = 101}) whose date (yyyymmdd) lies in the range.
     */
    public List<String> listSerialsInRange(String fromSyncDateStr, String toSyncDateStr) {
        // On error this returns the list built so far, which is possibly empty, rather than null
        // as the find methods do.
        List<String> ret = new ArrayList<>();
        try {
            String sql = "";
            sql = " SELECT DISTINCT ";
            sql += "SERIAL_ID";
            sql += " FROM T_SMBG_LIBRE_DT";
            sql += "   WHERE (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) >= CAST(? AS INTEGER)";
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= CAST(? AS INTEGER)";
            sql += "   AND DELETE_FLG = 0 ";
            sql += "   AND STATUS_TYPE != 101 ";
            sql += " ORDER BY SYNC_ENT_DATETIME , MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE";
            sql += ",  SYNC_KEY_DATETIME ";
            SQLiteCursor c1 = (SQLiteCursor)AppState.mainDb.rawQuery(sql,
                    new String[]{String.valueOf(fromSyncDateStr), String.valueOf(toSyncDateStr)});
            int mRows = c1.getCount();
            c1.moveToFirst();
            for (int i=0; i<mRows; i++) {
                // SERIAL_ID is the only selected column, so index 0 reads it. A NULL serial id
                // adds a null entry.
                ret.add(c1.getString(0));
                c1.moveToNext();
            }
            c1.close();
            return ret;
        } catch (Exception e) {
            e.getMessage();
            return ret;
        }
    }

    /**
     * Glucose in the display unit: the stored mg/dl value when
     * {@code AppState.getGlucoseUnitKbn() == 0}, otherwise mmol/L
     * ({@code value / 18}, rounded half-up to one decimal).
     */
    public float getGlucoseConverted() {
        // The divisor 18 turns the stored value into the other unit. For example, 100 gives 5.555…
        // and rounds to 5.6, and 90 gives exactly 5.0.
        float diviser = 18;
        if (AppState.getGlucoseUnitKbn() == 0) {
            return (float)glucose;
        }
        // The division is done in float, and BigDecimal receives that float's exact binary value
        // before it is rounded to one decimal.
        BigDecimal b = new BigDecimal(glucose / diviser);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public int getGlucose() {
        return glucose;
    }

    public int getHighLowFlag() {
        return highLowFlag;
    }

    public int getMeasHour() {
        return measHour;
    }

    public int getMeasMinute() {
        return measMinute;
    }

    /**
     * Returns the literal column name "ID", not a value taken from this record.
     */
    @Override
    String getSubId() {
        return "ID";
    }

    /** Combined time of day as {@code measHour*100 + measMinute}. */
    public int getMeasTimeOfDay() {
        // Hour 7 and minute 5 give 705, which sorts the same way as the time of day.
        return measHour * 100 + measMinute;
    }

    public String getSerialId() {
        return serialId;
    }

    public int getShokugo() {
        return shokugo;
    }

    public int getStatusType() {
        return statusType;
    }

    public int getTimeZoneKbn() {
        return timeZoneKbn;
    }

    public void setC48EventKbn(int c48EventKbn) {
        this.c48EventKbn = c48EventKbn;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /** Stores the rounded value, but only in unit mode 0 (mg/dl). */
    public void setGlucoseConverted(float glucose) {
        // In any other unit mode the call does nothing and the previous glucose stays. In mode 0,
        // 123.6 is stored as 124.
        if (AppState.getGlucoseUnitKbn() == 0) {
            this.glucose = Math.round(glucose);
        }
    }

    public void setGlucose(int glucose) {
        this.glucose = glucose;
    }

    public void setMeasHour(int measHour) {
        this.measHour = measHour;
    }

    public void setMeasMinute(int measMinute) {
        this.measMinute = measMinute;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    /**
     * Fills this record from the current cursor row; columns are read by
     * position in {@link #columnNames()} order.
     */
    public void readFromCursor(SQLiteCursor cursor) {
        // Columns are read by position, so this only works while SELECT * returns them in table
        // order, which must match columnNames() and createTableSql(). Position 8 (DALVAREN_SEND)
        // lands in deviceId, and positions 13 to 15 (DEVICE_ID, SUB_ID, DELETE_FLG) land in level,
        // clearFlg and status. insertRecord writes the same fields to the same columns, so a round
        // trip keeps them. Any read failure is swallowed, leaving this record partly filled.
        try{
            // Android's SQLite cursor reads a NULL integer column as 0, so missing integer values
            // arrive here as 0 rather than failing.
            recordId = cursor.getInt(0);
            year = cursor.getInt(1);
            month = cursor.getInt(2);
            day = cursor.getInt(3);
            measHour = cursor.getInt(4);
            measMinute = cursor.getInt(5);
            glucose = cursor.getInt(6);
            shokugo = cursor.getInt(7);
            deviceId = cursor.getInt(8);
            c48EventKbn = cursor.getInt(9);
            timeZone = cursor.getInt(10);
            timeZoneKbn = cursor.getInt(11);
            dataType = cursor.getInt(12);
            level = cursor.getInt(13);
            clearFlg = cursor.getInt(14);
            status = cursor.getInt(15);
            // The TEXT columns are read with getString and can come back null when the column
            // holds SQL NULL.
            syncEntDatetime = cursor.getString(16);
            controlFlag = cursor.getInt(17);
            tempErrFlag = cursor.getInt(18);
            glucoseScopeKbn = cursor.getInt(19);
            causeKbn = cursor.getInt(20);
            afterMealTime = cursor.getInt(21);
            highLowFlag = cursor.getInt(22);
            syncKeyDatetime = cursor.getString(23);
            statusType = cursor.getInt(24);
            temperature = cursor.getString(25);
            serialId = cursor.getString(26);
        }catch(Exception e){
        }
    }
}
