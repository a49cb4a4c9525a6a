/*
 * Stores and queries dated measurement rows in the T_VARIOUS_DT SQLite table. Each instance holds
 * one row: its text values, plus the date, sync and flag fields it inherits from RecordBase. Rows
 * come in through loadFromRecord and insertRecord, or through insertBySql. updateRecord writes
 * every column back by ID, and markDeleted and deleteNoSyncData soft-delete by setting DELETE_FLG
 * to 1 and resetting DALVAREN_SEND to 0. getNotSendKikan returns rows whose DALVAREN_SEND is 0 or
 * 10 within a time window, and updateDalvarenSendKikanExcluding then moves those rows on by one
 * for a date range. Column order in getColumnNames, getCreateTableSql, insertBySql and
 * loadFromCursor must stay in step, because every read uses SELECT * and reads the cursor by
 * position.
 */
package app.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.CalendarDay;
import app.checkup.DeviceResultParser;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * One row of T_VARIOUS_DT. Its year, month, day, recordId, deviceId, level, clearFlg, status and
 * sync timestamps come from RecordBase, while the fields below cover the remaining columns.
 */
public class VariousTable extends RecordBase {

    /**
     * Every measurement value is kept as text to match its TEXT column. The constructor sets each
     * one to an empty string, so a row built from scratch writes empty strings rather than SQL
     * NULL.
     */
    private String sbp;
    private String dbp;
    private String bg;
    private String ldlC;
    private String hdlC;
    private String tg;
    private String ast;
    private String alt;
    private String amy;
    private String la;
    private String bun;
    private String cre;
    private String egfr;
    private String alb;
    private String proCre;
    private String upQuantitative;
    private String upQualitative;
    private String weight;
    private String bmi;
    private String waist;
    private String ecg;
    private String hb;
    private String tc;
    private String nonHdlC;
    private String uric;
    private String tp;
    private String albumin;
    private String ggtp;
    private String sp;
    private String cystatin;
    private String egfrC;
    private String us;
    private String hematuria;
    private String upDay;
    private String institutionName;
    /**
     * Defaults to 1 in the constructor. hasDataOnDate only matches rows whose UNCHANGEABLE_FLG is
     * 0, so a row saved with the default is invisible to it.
     */
    private int unchangeableFlg;
    /**
     * Defaults to 1 in the constructor. getDataIdList selects only rows stored with DATA_TYPE 3,
     * the same value as KIND_3.
     */
    private int dataType;
    private String dataId;
    private String height;
    /**
     * Lists the table's 49 columns in table order, with ID at index 0 and HEIGHT at index 48. The
     * position of a name here is the cursor index loadFromCursor reads for that column after
     * SELECT *. insertBySql builds its column list from this array, skipping index 0.
     */
    public static String[] getColumnNames() {

        return new String[]{
            "ID", "MEAS_YEAR", "MEAS_MONTH", "MEAS_DAY", "SBP", "DBP",
            "BG", "LDL_C", "HDL_C", "TG", "AST", "ALT", "AMY", "LA",
            "BUN", "CRE", "eGFR", "ALB", "PRO_CRE", "UP_QUANTITATIVE",
            "UP_QUALITATIVE", "DALVAREN_SEND", "DEVICE_ID", "SUB_ID",
            "DELETE_FLG", "SYNC_ENT_DATETIME", "SYNC_KEY_DATETIME",
            "WEIGHT", "BMI", "WAIST",
            "ECG", "HB", "TC", "NON_HDL_C", "URIC", "TP", "ALBUMIN",
            "GGTP", "SP", "CYSTATIN", "eGFR_C", "US", "HEMATURIA",
            "UP_DAY", "INSTITUTION_NAME",
            "UNCHANGEABLE_FLG", "DATA_TYPE", "DATA_ID", "HEIGHT"
        };
    }

    /**
     * Builds a new array on every call, so a caller may change the returned array without
     * affecting later calls.
     */
    public static String[] getColumnTypes() {
        return new String[]{
            "INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER", "INTEGER", "INTEGER", "TEXT",
            "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
            "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "INTEGER",
            "INTEGER", "INTEGER", "INTEGER", "TEXT",
            "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
            "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
            "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
            "INTEGER", "INTEGER", "TEXT", "TEXT"
        };
    }

    /**
     * Declares the columns in the same order as getColumnNames, and that order fixes the positions
     * loadFromCursor reads. A new column therefore has to go at the end of both lists and of
     * loadFromCursor's indices. There is no IF NOT EXISTS, so SQLite raises an error if the table
     * already exists.
     */
    public static String getCreateTableSql() {
        String sql = " CREATE TABLE " + getTableName() + "  (";
        // ID is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out, as
        // insertRecord and insertBySql both do.
        sql += "      ID                INTEGER PRIMARY KEY AUTOINCREMENT,";
        sql += "      MEAS_YEAR         INTEGER,";
        sql += "      MEAS_MONTH        INTEGER,";
        sql += "      MEAS_DAY          INTEGER,";
        sql += "      SBP               TEXT,";
        sql += "      DBP               TEXT,";
        sql += "      BG                TEXT,";
        sql += "      LDL_C             TEXT,";
        sql += "      HDL_C             TEXT,";
        sql += "      TG                TEXT,";
        sql += "      AST               TEXT,";
        sql += "      ALT               TEXT,";
        sql += "      AMY               TEXT,";
        sql += "      LA                TEXT,";
        sql += "      BUN               TEXT,";
        sql += "      CRE               TEXT,";
        sql += "      eGFR              TEXT,";
        sql += "      ALB               TEXT,";
        sql += "      PRO_CRE           TEXT,";
        sql += "      UP_QUANTITATIVE   TEXT,";
        sql += "      UP_QUALITATIVE    TEXT,";
        sql += "      DALVAREN_SEND        INTEGER,";
        sql += "      DEVICE_ID         INTEGER,";
        sql += "      SUB_ID            INTEGER,";
        sql += "      DELETE_FLG        INTEGER,";
        sql += "      SYNC_ENT_DATETIME TEXT,";
        sql += "      SYNC_KEY_DATETIME TEXT,";
        sql += "      WEIGHT            TEXT,";
        sql += "      BMI               TEXT,";
        sql += "      WAIST             TEXT,";
        sql += "      ECG               TEXT,";
        sql += "      HB                TEXT,";
        sql += "      TC                TEXT,";
        sql += "      NON_HDL_C         TEXT,";
        sql += "      URIC              TEXT,";
        sql += "      TP                TEXT,";
        sql += "      ALBUMIN           TEXT,";
        sql += "      GGTP              TEXT,";
        sql += "      SP                TEXT,";
        sql += "      CYSTATIN          TEXT,";
        sql += "      eGFR_C            TEXT,";
        sql += "      US                TEXT,";
        sql += "      HEMATURIA         TEXT,";
        sql += "      UP_DAY            TEXT,";
        sql += "      INSTITUTION_NAME  TEXT,";
        sql += "      UNCHANGEABLE_FLG  INTEGER,";
        sql += "      DATA_TYPE         INTEGER,";
        sql += "      DATA_ID           TEXT,";
        sql += "      HEIGHT            TEXT";
        sql += "  ) ";

        return sql;
    }

    /**
     * Returns COLUMN_COUNT, which is the length of getColumnNames, currently 49.
     */
    public static int getColumnCount() {
        return COLUMN_COUNT;
    }

    /**
     * Every statement in this class takes the table name from here. getMeasDateList is the
     * exception for its second table, which it names as a literal.
     */
    public static String getTableName() {
        return "T_VARIOUS_DT";
    }

    // Writes a text value as a quoted SQL literal with embedded quotes escaped
    private static String quote(String value) {
        // String.valueOf turns a null field into the four-letter text null, so a null value is
        // stored as that string and not as SQL NULL. Embedded quotes are doubled, so a value
        // holding one apostrophe becomes a literal with two apostrophes in its body.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Passes an empty exclusion list. updateDalvarenSendKikanExcluding then adds no NOT IN clause,
     * so every row in the date range whose DALVAREN_SEND is 0 or 10 is moved on by one.
     */
    public static void updateDalvarenSendKikan(
            SQLiteDatabase db,
            int prmKikanYearFrom,
            int prmKikanMonthFrom,
            int prmKikanDayFrom,
            int prmKikanYearTo,
            int prmKikanMonthTo,
            int prmKikanDayTo) {
        VariousTable.updateDalvarenSendKikanExcluding(db,
                prmKikanYearFrom, prmKikanMonthFrom, prmKikanDayFrom,
                prmKikanYearTo, prmKikanMonthTo, prmKikanDayTo,
                "");
    }

    /**
     * Moves DALVAREN_SEND on by one for rows measured between the two dates, inclusive, optionally
     * skipping the IDs given in prmExcludeIdList. Nothing is returned, and any exception is logged
     * through AppState.logError.
     */
    public static void updateDalvarenSendKikanExcluding(
            SQLiteDatabase db,
            int prmKikanYearFrom,
            int prmKikanMonthFrom,
            int prmKikanDayFrom,
            int prmKikanYearTo,
            int prmKikanMonthTo,
            int prmKikanDayTo,
            String prmExcludeIdList) {
        try {
            String sql = "";

            sql = sql + "UPDATE " + getTableName() + " ";
            // Moves DALVAREN_SEND from 0 to 1 and from 10 to 11. Only rows at 0 or 10 match, so
            // running the same range again leaves rows already bumped alone.
            sql = sql + "   SET DALVAREN_SEND = DALVAREN_SEND + 1 ";

            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "   OR   DALVAREN_SEND = 10) ";

            // Each date is packed into one number as year times 10000 plus month times 100 plus
            // day, both in the row expression and in the bound. Month 3, day 9 contributes 309 and
            // month 12, day 31 contributes 1231, so the numbers sort in the same order as the
            // dates.
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) >= ";
            // The bound is computed in Java and appended as a bare integer. For example, year
            // 2000, month 1, day 15 gives 20000115.
            sql = sql + (prmKikanYearFrom * 10000 + prmKikanMonthFrom * 100 + prmKikanDayFrom);

            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) <= ";
            sql = sql + (prmKikanYearTo * 10000 + prmKikanMonthTo * 100 + prmKikanDayTo);

            // prmExcludeIdList is pasted into the SQL as it stands, so it must already be a
            // comma-separated list of IDs. For example, the text 3,7 produces AND ID NOT IN (
            // 3,7). A null list throws on equals, and the catch block logs the error with no
            // update run.
            if (!prmExcludeIdList.equals("")) {
                sql = sql + " AND ID NOT IN ( " + prmExcludeIdList + ") ";
            }

            // execSQL reports no row count, so the caller cannot tell how many rows moved.
            db.execSQL(sql);

        } catch (Exception e) {
            AppState.logError(getTableName() + " UpdateDalvarenSendKikan err!! msg=" + e.getMessage());
        }
    }

    /**
     * Gives RecordBase the name of this table's key column, the ID primary key.
     */
    @Override
    String getSubId() {
        return "ID";
    }

    /**
     * Computed once when the class is initialised. Its position after the static methods does not
     * matter, because getColumnNames reads no other static state.
     */
    private static final int COLUMN_COUNT = getColumnNames().length;

    /**
     * Gives every text field an empty string and sets both flags to 1. The inherited fields are
     * left to RecordBase's constructor.
     */
    public VariousTable() {
        super();
        this.sbp = "";
        this.dbp = "";
        this.bg = "";
        this.ldlC = "";
        this.hdlC = "";
        this.tg = "";
        this.ast = "";
        this.alt = "";
        this.amy = "";
        this.la = "";
        this.bun = "";
        this.cre = "";
        this.egfr = "";
        this.alb = "";
        this.proCre = "";
        this.upQuantitative = "";
        this.upQualitative = "";
        this.weight = "";
        this.bmi = "";
        this.waist = "";
        this.ecg = "";
        this.hb = "";
        this.tc = "";
        this.nonHdlC = "";
        this.uric = "";
        this.tp = "";
        this.albumin = "";
        this.ggtp = "";
        this.sp = "";
        this.cystatin = "";
        this.egfrC = "";
        this.us = "";
        this.hematuria = "";
        this.upDay = "";
        this.institutionName = "";
        this.unchangeableFlg = 1;
        this.dataType = 1;
        this.dataId = "";
        this.height = "";
    }

    /**
     * Maps each field to its column through ContentValues, leaving ID out so SQLite assigns the
     * next one. The date fields are boxed into Integers, and the text fields go in as they are, so
     * a null field here becomes SQL NULL, unlike in insertBySql.
     */
    public void insertRecord(SQLiteDatabase db) {
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("MEAS_YEAR", Integer.valueOf(this.year));
            insertValues.put("MEAS_MONTH", Integer.valueOf(this.month));
            insertValues.put("MEAS_DAY", Integer.valueOf(this.day));
            insertValues.put("SBP", this.sbp);
            insertValues.put("DBP", this.dbp);
            insertValues.put("BG", this.bg);
            insertValues.put("LDL_C", this.ldlC);
            insertValues.put("HDL_C", this.hdlC);
            insertValues.put("TG", this.tg);
            insertValues.put("AST", this.ast);
            insertValues.put("ALT", this.alt);
            insertValues.put("AMY", this.amy);
            insertValues.put("LA", this.la);
            insertValues.put("BUN", this.bun);
            insertValues.put("CRE", this.cre);
            insertValues.put("eGFR", this.egfr);
            insertValues.put("ALB", this.alb);
            insertValues.put("PRO_CRE", this.proCre);
            insertValues.put("UP_QUANTITATIVE", this.upQuantitative);
            insertValues.put("UP_QUALITATIVE", this.upQualitative);
            // DALVAREN_SEND takes deviceId, DEVICE_ID takes level, SUB_ID takes clearFlg and
            // DELETE_FLG takes status. This pairing must match loadFromCursor, updateRecord and
            // insertBySql.
            insertValues.put("DALVAREN_SEND", Integer.valueOf(this.deviceId));
            insertValues.put("DEVICE_ID", Integer.valueOf(this.level));
            insertValues.put("SUB_ID", Integer.valueOf(this.clearFlg));
            insertValues.put("DELETE_FLG", Integer.valueOf(this.status));
            insertValues.put("SYNC_ENT_DATETIME", this.syncEntDatetime);
            insertValues.put("SYNC_KEY_DATETIME", this.syncKeyDatetime);
            insertValues.put("WEIGHT", this.weight);
            insertValues.put("BMI", this.bmi);
            insertValues.put("WAIST", this.waist);
            insertValues.put("ECG", this.ecg);
            insertValues.put("HB", this.hb);
            insertValues.put("TC", this.tc);
            insertValues.put("NON_HDL_C", this.nonHdlC);
            insertValues.put("URIC", this.uric);
            insertValues.put("TP", this.tp);
            insertValues.put("ALBUMIN", this.albumin);
            insertValues.put("GGTP", this.ggtp);
            insertValues.put("SP", this.sp);
            insertValues.put("CYSTATIN", this.cystatin);
            insertValues.put("eGFR_C", this.egfrC);
            insertValues.put("US", this.us);
            insertValues.put("HEMATURIA", this.hematuria);
            insertValues.put("UP_DAY", this.upDay);
            insertValues.put("INSTITUTION_NAME", this.institutionName);
            insertValues.put("UNCHANGEABLE_FLG", Integer.valueOf(this.unchangeableFlg));
            insertValues.put("DATA_TYPE", Integer.valueOf(this.dataType));
            insertValues.put("DATA_ID", this.dataId);
            insertValues.put("HEIGHT", this.height);

            // db.insert is given a null nullColumnHack, which is allowed here because the values
            // map is never empty.
            db.insert(getTableName(), null, insertValues);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a literal INSERT statement covering the same 48 non-ID columns as insertRecord.
     * Numbers are appended directly and text goes through quote. Any failure is logged and the row
     * is not added.
     */
    public void insertBySql(SQLiteDatabase db) {
        try {
            String sql = "INSERT INTO " + getTableName() + " (";

            // With 49 names, i runs from 1 to 48, so ID is skipped. The last name, HEIGHT at i =
            // 48, gets no trailing comma, which closes the column list correctly.
            for (int i = 1; i < getColumnNames().length; i++) {
                if (i == (getColumnNames().length - 1)) {
                    sql = sql + " " + getColumnNames()[i] + " ";
                } else {
                    sql = sql + " " + getColumnNames()[i] + ", ";
                }
            }
            sql = sql + ") values ( ";
            // Values are appended in exactly the order of getColumnNames. Adding, removing or
            // moving any line here shifts every later value into the wrong column.
            sql = sql + "  " + this.year + ", ";
            sql = sql + "  " + this.month + ", ";
            sql = sql + "  " + this.day + ", ";
            sql = sql + "  " + quote(this.sbp) + ", ";
            sql = sql + "  " + quote(this.dbp) + ", ";
            sql = sql + "  " + quote(this.bg) + ", ";
            sql = sql + "  " + quote(this.ldlC) + ", ";
            sql = sql + "  " + quote(this.hdlC) + ", ";
            sql = sql + "  " + quote(this.tg) + ", ";
            sql = sql + "  " + quote(this.ast) + ", ";
            sql = sql + "  " + quote(this.alt) + ", ";
            sql = sql + "  " + quote(this.amy) + ", ";
            sql = sql + "  " + quote(this.la) + ", ";
            sql = sql + "  " + quote(this.bun) + ", ";
            sql = sql + "  " + quote(this.cre) + ", ";
            sql = sql + "  " + quote(this.egfr) + ", ";
            sql = sql + "  " + quote(this.alb) + ", ";
            sql = sql + "  " + quote(this.proCre) + ", ";
            sql = sql + "  " + quote(this.upQuantitative) + ", ";
            sql = sql + "  " + quote(this.upQualitative) + ", ";
            // The same pairing as insertRecord: deviceId goes into DALVAREN_SEND, level into
            // DEVICE_ID, clearFlg into SUB_ID and status into DELETE_FLG.
            sql = sql + "  " + this.deviceId + ", ";
            sql = sql + "  " + this.level + ", ";
            sql = sql + "  " + this.clearFlg + ", ";
            sql = sql + "  " + this.status + ", ";
            sql = sql + " " + quote(this.syncEntDatetime) + ", ";
            sql = sql + " " + quote(this.syncKeyDatetime) + ", ";
            sql = sql + "  " + quote(this.weight) + ", ";
            sql = sql + "  " + quote(this.bmi) + ", ";
            sql = sql + "  " + quote(this.waist) + ", ";
            sql = sql + "  " + quote(this.ecg) + ", ";
            sql = sql + "  " + quote(this.hb) + ", ";
            sql = sql + "  " + quote(this.tc) + ", ";
            sql = sql + "  " + quote(this.nonHdlC) + ", ";
            sql = sql + "  " + quote(this.uric) + ", ";
            sql = sql + "  " + quote(this.tp) + ", ";
            sql = sql + "  " + quote(this.albumin) + ", ";
            sql = sql + "  " + quote(this.ggtp) + ", ";
            sql = sql + "  " + quote(this.sp) + ", ";
            sql = sql + "  " + quote(this.cystatin) + ", ";
            sql = sql + "  " + quote(this.egfrC) + ", ";
            sql = sql + "  " + quote(this.us) + ", ";
            sql = sql + "  " + quote(this.hematuria) + ", ";
            sql = sql + "  " + quote(this.upDay) + ", ";
            sql = sql + "  " + quote(this.institutionName) + ", ";
            // These two flags are written as quoted text, such as '1'. Because the columns are
            // declared INTEGER, SQLite's type affinity stores them as the integer 1.
            sql = sql + "  '" + this.unchangeableFlg + "', ";
            sql = sql + "  '" + this.dataType + "', ";
            sql = sql + "  " + quote(this.dataId) + ", ";
            sql = sql + "  " + quote(this.height) + " ";
            sql = sql + " ) ";

            db.execSQL(sql);
        } catch (Exception e) {
            AppState.logError(getTableName() + " InsertBySql err! msg=" + e.getMessage());
        }
    }

    /**
     * Soft-deletes the active rows on one measurement date that belong to another sync key and
     * whose entry time is older than prmSyncEntBefore. No field of this instance is read or
     * changed.
     */
    public void deleteNoSyncData(
            SQLiteDatabase db,
            int prmMeasYear,
            int prmMeasMonth,
            int prmMeasDay,
            String prmSyncKeyId,
            String prmSyncEntBefore) {
        try {
            String sql = "";

            // Soft delete: matching rows stay in the table with DELETE_FLG = 1. DALVAREN_SEND goes
            // back to 0, one of the two values getNotSendKikan selects. SYNC_ENT_DATETIME is left
            // as it was.
            sql = sql + "UPDATE " + getTableName() + " ";
            sql = sql + " SET DELETE_FLG = 1, ";
            sql = sql + "     DALVAREN_SEND = 0 ";

            // NOT SYNC_KEY_DATETIME = x evaluates to NULL for rows whose key is NULL, so such rows
            // are never matched.
            sql = sql + " WHERE NOT SYNC_KEY_DATETIME = " + quote(prmSyncKeyId);
            sql = sql + "  AND DELETE_FLG = 0";
            // The timestamps are compared as strings, so the order is lexicographic. This only
            // follows time order when both sides use the same fixed-width format.
            sql = sql + " AND SYNC_ENT_DATETIME < " + quote(prmSyncEntBefore);

            sql = sql + " AND MEAS_YEAR = " + prmMeasYear;
            sql = sql + " AND MEAS_MONTH = " + prmMeasMonth;
            sql = sql + " AND MEAS_DAY = " + prmMeasDay;

            db.execSQL(sql);
        } catch (Exception e) {
            AppState.logError(getTableName() + " DeleteNoSyncData err! msg=" + e.getMessage());
        }
    }

    /**
     * Overwrites every non-ID column of the row whose ID equals recordId with this instance's
     * values. If no row has that ID, nothing changes and no error is raised.
     */
    public void updateRecord(SQLiteDatabase db) {
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("MEAS_YEAR", Integer.valueOf(this.year));
            updateValues.put("MEAS_MONTH", Integer.valueOf(this.month));
            updateValues.put("MEAS_DAY", Integer.valueOf(this.day));
            updateValues.put("SBP", this.sbp);
            updateValues.put("DBP", this.dbp);
            updateValues.put("BG", this.bg);
            updateValues.put("LDL_C", this.ldlC);
            updateValues.put("HDL_C", this.hdlC);
            updateValues.put("TG", this.tg);
            updateValues.put("AST", this.ast);
            updateValues.put("ALT", this.alt);
            updateValues.put("AMY", this.amy);
            updateValues.put("LA", this.la);
            updateValues.put("BUN", this.bun);
            updateValues.put("CRE", this.cre);
            updateValues.put("eGFR", this.egfr);
            updateValues.put("ALB", this.alb);
            updateValues.put("PRO_CRE", this.proCre);
            updateValues.put("UP_QUANTITATIVE", this.upQuantitative);
            updateValues.put("UP_QUALITATIVE", this.upQualitative);
            // Uses the same field-to-column pairing as insertRecord. A row read with
            // loadFromCursor and written back here therefore keeps its send, device, sub and
            // delete values in place.
            updateValues.put("DALVAREN_SEND", Integer.valueOf(this.deviceId));
            updateValues.put("DEVICE_ID", Integer.valueOf(this.level));
            updateValues.put("SUB_ID", Integer.valueOf(this.clearFlg));
            updateValues.put("DELETE_FLG", Integer.valueOf(this.status));
            updateValues.put("SYNC_ENT_DATETIME", this.syncEntDatetime);
            updateValues.put("SYNC_KEY_DATETIME", this.syncKeyDatetime);
            updateValues.put("WEIGHT", this.weight);
            updateValues.put("BMI", this.bmi);
            updateValues.put("WAIST", this.waist);
            updateValues.put("ECG", this.ecg);
            updateValues.put("HB", this.hb);
            updateValues.put("TC", this.tc);
            updateValues.put("NON_HDL_C", this.nonHdlC);
            updateValues.put("URIC", this.uric);
            updateValues.put("TP", this.tp);
            updateValues.put("ALBUMIN", this.albumin);
            updateValues.put("GGTP", this.ggtp);
            updateValues.put("SP", this.sp);
            updateValues.put("CYSTATIN", this.cystatin);
            updateValues.put("eGFR_C", this.egfrC);
            updateValues.put("US", this.us);
            updateValues.put("HEMATURIA", this.hematuria);
            updateValues.put("UP_DAY", this.upDay);
            updateValues.put("INSTITUTION_NAME", this.institutionName);
            updateValues.put("UNCHANGEABLE_FLG", Integer.valueOf(this.unchangeableFlg));
            updateValues.put("DATA_TYPE", Integer.valueOf(this.dataType));
            updateValues.put("DATA_ID", this.dataId);
            updateValues.put("HEIGHT", this.height);

            // The ID is passed as a bound argument, so recordId is matched as a value and never
            // parsed as SQL.
            db.update(getTableName(), updateValues, "ID = ?", new String[]{String.valueOf(this.recordId)});
        } catch (Exception e) {
            AppState.logError(getTableName() + " UpdateRecord err! msg=" + e.getMessage());
        }
    }

    /**
     * Soft-deletes the row identified by recordId. Only the three columns named in the SET clause
     * change, and the rest of this instance is not written.
     */
    public void markDeleted(SQLiteDatabase db) {
        try {
            String sql = "";

            sql = sql + "UPDATE " + getTableName() + " ";
            // Soft delete by ID. DELETE_FLG becomes 1, DALVAREN_SEND goes back to 0 and
            // SYNC_ENT_DATETIME is set to now. A getNotSendKikan window that covers the current
            // time therefore picks the row up again.
            sql = sql + " SET DELETE_FLG = 1, ";
            sql = sql + "     DALVAREN_SEND = 0, ";
            // The timestamp is taken at the moment the statement is built, so rows deleted in one
            // pass can carry slightly different times.
            sql = sql + "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
            sql = sql + " WHERE ID = " + this.recordId;

            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the measurement date and Value01 to Value17 from a parsed device result into SBP
     * through UP_QUALITATIVE, in column order. Every other field, including the flags and the
     * extra measurements from WEIGHT onward, keeps its current value, which is the constructor
     * default on a new instance.
     */
    public void loadFromRecord(DeviceResultParser deviceResultChunk) {
        this.year = deviceResultChunk.getYear();
        this.month = deviceResultChunk.getMonth();
        this.day = deviceResultChunk.getDay();
        this.sbp = deviceResultChunk.getValue01();
        this.dbp = deviceResultChunk.getValue02();
        this.bg = deviceResultChunk.getValue03();
        this.ldlC = deviceResultChunk.getValue04();
        this.hdlC = deviceResultChunk.getValue05();
        this.tg = deviceResultChunk.getValue06();
        this.ast = deviceResultChunk.getValue07();
        this.alt = deviceResultChunk.getValue08();
        this.amy = deviceResultChunk.getValue09();
        this.la = deviceResultChunk.getValue10();
        this.bun = deviceResultChunk.getValue11();
        this.cre = deviceResultChunk.getValue12();
        this.egfr = deviceResultChunk.getValue13();
        this.alb = deviceResultChunk.getValue14();
        this.proCre = deviceResultChunk.getValue15();
        this.upQuantitative = deviceResultChunk.getValue16();
        this.upQualitative = deviceResultChunk.getValue17();
    }

    /**
     * Fills this instance from the cursor's current row by column position, which assumes the
     * cursor came from SELECT * on this table. Text columns that are NULL come back as null from
     * getString. If a read throws, the fields set before the failure keep their new values and the
     * rest keep their old ones.
     */
    public void loadFromCursor(SQLiteCursor cursor) {
        try {
            this.recordId = cursor.getInt(0);
            this.year = cursor.getInt(1);
            this.month = cursor.getInt(2);
            this.day = cursor.getInt(3);
            this.sbp = cursor.getString(4);
            this.dbp = cursor.getString(5);
            this.bg = cursor.getString(6);
            this.ldlC = cursor.getString(7);
            this.hdlC = cursor.getString(8);
            this.tg = cursor.getString(9);
            this.ast = cursor.getString(10);
            this.alt = cursor.getString(11);
            this.amy = cursor.getString(12);
            this.la = cursor.getString(13);
            this.bun = cursor.getString(14);
            this.cre = cursor.getString(15);
            this.egfr = cursor.getString(16);
            this.alb = cursor.getString(17);
            this.proCre = cursor.getString(18);
            this.upQuantitative = cursor.getString(19);
            this.upQualitative = cursor.getString(20);
            // Indices 27 to 43 are WEIGHT to UP_DAY. Columns 21 to 26 are read further down, but
            // each index still matches its column.
            this.weight = cursor.getString(27);
            this.bmi = cursor.getString(28);
            this.waist = cursor.getString(29);
            this.ecg = cursor.getString(30);
            this.hb = cursor.getString(31);
            this.tc = cursor.getString(32);
            this.nonHdlC = cursor.getString(33);
            this.uric = cursor.getString(34);
            this.tp = cursor.getString(35);
            this.albumin = cursor.getString(36);
            this.ggtp = cursor.getString(37);
            this.sp = cursor.getString(38);
            this.cystatin = cursor.getString(39);
            this.egfrC = cursor.getString(40);
            this.us = cursor.getString(41);
            this.hematuria = cursor.getString(42);
            this.upDay = cursor.getString(43);
            // Columns 21 to 24 are read into deviceId, level, clearFlg and status. insertRecord,
            // updateRecord and insertBySql use the same pairing when they write DALVAREN_SEND,
            // DEVICE_ID, SUB_ID and DELETE_FLG. Changing one side alone would swap values on the
            // next read.
            this.deviceId = cursor.getInt(21);
            this.level = cursor.getInt(22);
            this.clearFlg = cursor.getInt(23);
            this.status = cursor.getInt(24);
            // Indices 25 and 26 are the two sync timestamps, and 44 to 48 are INSTITUTION_NAME
            // through HEIGHT, the last column.
            this.syncEntDatetime = cursor.getString(25);
            this.syncKeyDatetime = cursor.getString(26);
            this.institutionName = cursor.getString(44);
            this.unchangeableFlg = cursor.getInt(45);
            this.dataType = cursor.getInt(46);
            this.dataId = cursor.getString(47);
            this.height = cursor.getString(48);
        } catch (Exception e) {
        }
    }

    /**
     * Appends, without clearing prmList, every row whose DALVAREN_SEND is 0 or 10 and whose
     * SYNC_ENT_DATETIME falls in the half-open range from prmSyncEntDtFrom to prmSyncEntDtTo.
     * Returns true even when nothing matches, and false only after an exception, which is logged.
     */
    public boolean getNotSendKikan(
            ArrayList<VariousTable> prmList,
            String prmSyncEntDtFrom,
            String prmSyncEntDtTo) {
        try {
            String sql = "SELECT * FROM " + getTableName();

            // DELETE_FLG is not checked, so soft-deleted rows, which markDeleted and
            // deleteNoSyncData reset to 0, are returned along with live ones.
            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "  OR DALVAREN_SEND = 10) ";

            sql = sql + "   AND (SYNC_ENT_DATETIME >= " + quote(prmSyncEntDtFrom) + " ";

            sql = sql + "   AND  SYNC_ENT_DATETIME <  " + quote(prmSyncEntDtTo) + ") ";

            // Sorting is by measurement date only, so rows on the same day come back in whatever
            // order SQLite yields.
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";

            // The read methods query AppState.mainDb, not a database handed in by the caller.
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int rows = cursor.getCount();
            // On an empty result, moveToFirst has no row to move to, but the loop below runs zero
            // times, so no row is read.
            cursor.moveToFirst();

            for (int i = 0; i < rows; ++i) {
                VariousTable record = new VariousTable();
                record.loadFromCursor(cursor);
                prmList.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            AppState.logError(
                    getTableName() + " GetNotSendKikanData err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * Collects the distinct measurement dates that have live rows in this table or in T_HBA1C_DT,
     * sorted oldest first when prmOrderAsc is true and newest first otherwise. prmList is replaced
     * with the result. The return value is the number of dates, or -1 if the query throws before
     * counting.
     */
    public int getMeasDateList(ArrayList<CalendarDay> prmList, boolean prmOrderAsc) {
        int rows = -1;
        try {
            String sql = "";

            sql = sql + "SELECT ";
            sql = sql + "MEAS_YEAR,\u0020";
            sql = sql + "MEAS_MONTH,\u0020";
            sql = sql + "MEAS_DAY ";
            sql = sql + "  FROM " + getTableName();

            sql = sql + " WHERE DELETE_FLG = 0 ";

            // UNION removes duplicates, so a date with live rows in both tables, or with several
            // rows in one table, appears only once. The second SELECT lines up by position, with
            // its YEAR, MONTH and DAY columns matching MEAS_YEAR, MEAS_MONTH and MEAS_DAY.
            sql = sql + " UNION ";
            sql = sql + " SELECT ";
            sql = sql + "YEAR,\u0020";
            sql = sql + "MONTH,\u0020";
            sql = sql + "DAY ";
            sql = sql + "  FROM T_HBA1C_DT";
            sql = sql + " WHERE DELETE_FLG = 0 ";

            if (prmOrderAsc) {
                // The ORDER BY uses column positions because the two SELECTs name their columns
                // differently.
                sql = sql + " ORDER BY 1, 2, 3 ";
            } else {
                sql = sql + " ORDER BY 1 DESC, 2 DESC, 3 DESC";
            }

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            rows = cursor.getCount();
            cursor.moveToFirst();

            // The list is cleared only after the query has succeeded, so a failed query leaves the
            // caller's list as it was.
            prmList.clear();

            for (int i = 0; i < rows; ++i) {
                CalendarDay calendar = new CalendarDay();
                calendar.setYear(cursor.getInt(0));
                calendar.setMonth(cursor.getInt(1));
                calendar.setDay(cursor.getInt(2));
                prmList.add(calendar);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ingnore) {
        }
        return rows;
    }

    /**
     * Loads the live row for this instance's own date into this instance. If several rows match,
     * each overwrites the last, leaving the final row in SQLite's order with no ORDER BY. Returns
     * true on success even when nothing matched, in which case the fields are unchanged.
     */
    public boolean loadActiveByMeasDate() {
        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + getTableName();
            sql = sql + "  WHERE MEAS_YEAR = " + this.year;
            sql = sql + " AND MEAS_MONTH = " + this.month;
            sql = sql + " AND MEAS_DAY = " + this.day;

            sql = sql + "    AND  DELETE_FLG = 0 ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int rows = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rows; ++i) {
                loadFromCursor(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Appends every live row stored with DATA_TYPE 3 to prmList and returns the number appended.
     * Returns 0 if the query throws, and the error is logged.
     */
    public int getDataIdList(ArrayList<VariousTable> prmList) {
        int rows = 0;
        try {
            String sql = "";

            sql = sql + "SELECT * FROM " + getTableName();

            sql = sql + " WHERE ID IS NOT NULL ";

            sql = sql + "   AND DELETE_FLG = 0 ";

            sql = sql + "   AND DATA_TYPE = 3 ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; ++i) {
                VariousTable record = new VariousTable();
                record.loadFromCursor(cursor);
                prmList.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            rows = count;
        } catch (Exception e) {
            AppState.logError(getTableName() + " GetDataIdList err! msg=" + e.getMessage());
        }
        return rows;
    }

    /**
     * Loads the row for the given date into this instance, including soft-deleted rows. Rows are
     * taken in SYNC_ENT_DATETIME order, so the instance ends with the row whose entry time sorts
     * last. In SQLite's ascending order, NULL times come first. Returns true only when at least
     * one row was read.
     */
    public boolean loadByDate(int prmYear, int prmMonth, int prmDay) {
        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + getTableName();
            sql = sql + " WHERE ID IS NOT NULL ";
            sql = sql + "   AND MEAS_YEAR = " + prmYear + " ";
            sql = sql + "   AND MEAS_MONTH = " + prmMonth + " ";
            sql = sql + "   AND MEAS_DAY = " + prmDay + " ";
            sql = sql + "   ORDER BY SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int rows = cursor.getCount();
            cursor.moveToFirst();
            boolean loaded = false;
            for (int i = 0; i < rows; ++i) {
                loadFromCursor(cursor);
                cursor.moveToNext();
                loaded = true;
            }
            cursor.close();
            return loaded;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Looks up rows whose SYNC_KEY_DATETIME equals the given key and loads the last one into this
     * instance. Returns true if any exist, false if none do or on an exception, which is logged.
     */
    public boolean existsBySyncKey(SQLiteDatabase db, String prmSyncKeyDatetime) {
        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + getTableName();
            sql = sql + " WHERE SYNC_KEY_DATETIME = " + quote(prmSyncKeyDatetime) + " ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int rows = cursor.getCount();

            if (rows > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < rows; ++i) {
                    loadFromCursor(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            AppState.logError(getTableName() + " getSyncKeyData err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * Appends rows measured within the inclusive date range to prmList. Returns true on success
     * even when the range is empty, and false if the query throws.
     */
    public boolean loadMeasRange(
            ArrayList<VariousTable> prmList,
            int prmMeasYearFrom,
            int prmMeasMonthFrom,
            int prmMeasDayFrom,
            int prmMeasYearTo,
            int prmMeasMonthTo,
            int prmMeasDayTo,
            boolean prmActiveOnly) {
        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + getTableName();
            sql = sql + " WHERE MEAS_YEAR IS NOT NULL ";

            // With prmActiveOnly false, soft-deleted rows are returned as well. The date bounds
            // are inclusive yyyymmdd numbers as in updateDalvarenSendKikanExcluding, and rows are
            // appended in date order.
            if (prmActiveOnly) {
                sql = sql + "   AND DELETE_FLG = 0 ";
            }

            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) >= ";
            sql = sql + (prmMeasYearFrom * 10000 + prmMeasMonthFrom * 100 + prmMeasDayFrom);

            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) <= ";
            sql = sql + (prmMeasYearTo * 10000 + prmMeasMonthTo * 100 + prmMeasDayTo);

            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int rows = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < rows; ++i) {
                VariousTable record = new VariousTable();
                record.loadFromCursor(cursor);
                prmList.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Calls loadMeasRange with prmActiveOnly false, so rows with DELETE_FLG 1 are included in the
     * list.
     */
    public boolean getMeasRange(
            ArrayList<VariousTable> prmList,
            int prmMeasYearFrom,
            int prmMeasMonthFrom,
            int prmMeasDayFrom,
            int prmMeasYearTo,
            int prmMeasMonthTo,
            int prmMeasDayTo) {
        return loadMeasRange(prmList,
                prmMeasYearFrom, prmMeasMonthFrom, prmMeasDayFrom,
                prmMeasYearTo, prmMeasMonthTo, prmMeasDayTo,
                false);
    }

    /**
     * Returns true when the date has a live row whose UNCHANGEABLE_FLG is 0, and loads the last
     * such row into this instance. Rows saved with the constructor's default flag of 1 are never
     * counted here.
     */
    public boolean hasDataOnDate(int prmMeasYear, int prmMeasMonth, int prmMeasDay) {
        try {
            int rows = 0;

            String sql = "";

            sql = sql + "SELECT * FROM " + getTableName();

            sql = sql + " WHERE ID IS NOT NULL ";
            sql = sql + "   AND MEAS_YEAR = " + prmMeasYear + " ";
            sql = sql + "   AND MEAS_MONTH = " + prmMeasMonth + " ";
            sql = sql + "   AND MEAS_DAY = " + prmMeasDay + " ";

            sql = sql + "   AND  DELETE_FLG = 0 ";

            sql = sql + "   AND  UNCHANGEABLE_FLG = 0 ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            rows = cursor.getCount();

            cursor.moveToFirst();

            boolean load_ok = false;

            for (int i = 0; i < rows; ++i) {
                loadFromCursor(cursor);
                cursor.moveToNext();
                load_ok = true;
            }
            cursor.close();
            return load_ok;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same as hasDataOnDate but without the UNCHANGEABLE_FLG condition, so any live row on the
     * date counts and the last one is loaded.
     */
    public boolean hasDataOnDateRaw(int prmMeasYear, int prmMeasMonth, int prmMeasDay) {
        try {
            int rows = 0;
            String sql = "";

            sql = sql + "SELECT * FROM " + getTableName();
            sql = sql + " WHERE ID IS NOT NULL ";
            sql = sql + "   AND MEAS_YEAR = " + prmMeasYear + " ";
            sql = sql + "   AND MEAS_MONTH = " + prmMeasMonth + " ";
            sql = sql + "   AND MEAS_DAY = " + prmMeasDay + " ";

            sql = sql + "   AND  DELETE_FLG = 0 ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            rows = cursor.getCount();

            cursor.moveToFirst();

            boolean load_ok = false;

            for (int i = 0; i < rows; ++i) {
                loadFromCursor(cursor);
                cursor.moveToNext();
                load_ok = true;
            }
            cursor.close();
            return load_ok;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports whether a live row exists on this instance's own date. Unlike the other date
     * lookups, it reads no columns, so the instance's fields are left as they were.
     */
    public boolean existsOnMeasDate() {
        try {
            String sql = "";

            sql = sql + "SELECT * ";
            sql = sql + "  FROM " + getTableName();
            sql = sql + "  WHERE MEAS_YEAR = " + this.year + " ";
            sql = sql + "    AND MEAS_MONTH = " + this.month + " ";
            sql = sql + "    AND MEAS_DAY = " + this.day + " ";

            sql = sql + "    AND  DELETE_FLG = 0 ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int rows = cursor.getCount();
            cursor.moveToFirst();

            boolean result_exists = false;

            // The loop only steps through the rows. result_exists becomes true on the first pass,
            // so it is true exactly when the count is above zero.
            for (int i = 0; i < rows; ++i) {
                result_exists = true;
                cursor.moveToNext();
            }
            cursor.close();
            return result_exists;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * These constants are instance fields, not static, so an object is needed to read them. KIND_3
     * has the value getDataIdList filters on, and KIND_1 equals the constructor's dataType
     * default.
     */
    public final int KIND_1 = 1;
    public final int KIND_2 = 2;
    public final int KIND_3 = 3;

    public final int getDataType() {
        return this.dataType;
    }

    public final void setDataType(int prmDataType) {
        this.dataType = prmDataType;
    }

    public final int getUnchangeableFlg() {
        return this.unchangeableFlg;
    }

    public final void setUnchangeableFlg(int prmFalg) {
        this.unchangeableFlg = prmFalg;
    }

    // Measurement date as a yyyymmdd number
    public int getMeasDateKey() {
        // Uses the same formula as the SQL date bounds, so the result can be compared with them
        // directly. For example, month 7, day 4 adds 704 to the year times 10000.
        return this.year * 10000 + this.month * 100 + this.day;
    }

    /**
     * Each getter returns the field as stored. That is an empty string on a new instance, or
     * whatever loadFromCursor read, which can be null for a NULL column or the text null written
     * by insertBySql.
     */
    public String getSbp() {
        return this.sbp;
    }

    public void setSbp(String value) {
        this.sbp = value;
    }

    public String getDbp() {
        return this.dbp;
    }

    public void setDbp(String value) {
        this.dbp = value;
    }

    public String getBg() {
        return this.bg;
    }

    public void setBg(String value) {
        this.bg = value;
    }

    public String getLdlC() {
        return this.ldlC;
    }

    public void setLdlC(String value) {
        this.ldlC = value;
    }

    public String getHdlC() {
        return this.hdlC;
    }

    public void setHdlC(String value) {
        this.hdlC = value;
    }

    public String getTg() {
        return this.tg;
    }

    public void setTg(String value) {
        this.tg = value;
    }

    public String getAst() {
        return this.ast;
    }

    public void setAst(String value) {
        this.ast = value;
    }

    public String getAlt() {
        return this.alt;
    }

    public void setAlt(String value) {
        this.alt = value;
    }

    public String getAmy() {
        return this.amy;
    }

    public void setAmy(String value) {
        this.amy = value;
    }

    public String getLa() {
        return this.la;
    }

    public void setLa(String value) {
        this.la = value;
    }

    public String getBun() {
        return this.bun;
    }

    public void setBun(String value) {
        this.bun = value;
    }

    public String getCre() {
        return this.cre;
    }

    public void setCre(String value) {
        this.cre = value;
    }

    public String getEgfr() {
        return this.egfr;
    }

    public void setEgfr(String value) {
        this.egfr = value;
    }

    public String getAlb() {
        return this.alb;
    }

    public void setAlb(String value) {
        this.alb = value;
    }

    public String getProCre() {
        return this.proCre;
    }

    public void setProCre(String value) {
        this.proCre = value;
    }

    /**
     * This value can be set from the cursor or from the device result in loadFromRecord.
     */
    public String getUpQuantitative() {
        return this.upQuantitative;
    }

    public String getUpQualitative() {
        return this.upQualitative;
    }

    public void setUpQualitative(String value) {
        this.upQualitative = value;
    }

    public String getWeight() {
        return this.weight;
    }

    public void setWeight(String value) {
        this.weight = value;
    }

    public String getBmi() {
        return this.bmi;
    }

    public void setBmi(String value) {
        this.bmi = value;
    }

    public String getWaist() {
        return this.waist;
    }

    public void setWaist(String value) {
        this.waist = value;
    }

    public String getEcg() {
        return this.ecg;
    }

    public void setEcg(String value) {
        this.ecg = value;
    }

    public String getHb() {
        return this.hb;
    }

    public void setHb(String value) {
        this.hb = value;
    }

    public String getTc() {
        return this.tc;
    }

    public void setTc(String value) {
        this.tc = value;
    }

    public String getNonHdlC() {
        return this.nonHdlC;
    }

    public void setNonHdlC(String value) {
        this.nonHdlC = value;
    }

    public String getUric() {
        return this.uric;
    }

    public void setUric(String value) {
        this.uric = value;
    }

    public String getTp() {
        return this.tp;
    }

    public void setTp(String value) {
        this.tp = value;
    }

    public String getAlbumin() {
        return this.albumin;
    }

    public void setAlbumin(String value) {
        this.albumin = value;
    }

    public String getGgtp() {
        return this.ggtp;
    }

    public void setGgtp(String value) {
        this.ggtp = value;
    }

    public String getSp() {
        return this.sp;
    }

    public void setSp(String value) {
        this.sp = value;
    }

    public String getCystatin() {
        return this.cystatin;
    }

    public void setCystatin(String value) {
        this.cystatin = value;
    }

    public String getEgfrC() {
        return this.egfrC;
    }

    public void setEgfrC(String value) {
        this.egfrC = value;
    }

    public String getUs() {
        return this.us;
    }

    public void setUs(String value) {
        this.us = value;
    }

    public String getHematuria() {
        return this.hematuria;
    }

    public void setHematuria(String value) {
        this.hematuria = value;
    }

    public String getUpDay() {
        return this.upDay;
    }

    public void setUpDay(String value) {
        this.upDay = value;
    }

    /**
     * INSTITUTION_NAME is column index 44, read by loadFromCursor after the sync timestamps.
     */
    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String value) {
        this.institutionName = value;
    }

    /**
     * DATA_ID is stored as text. getDataIdList selects rows by DATA_TYPE, not by this value.
     */
    public String getDataId() {
        return dataId;
    }

    public void setDataId(String value) {
        this.dataId = value;
    }

    /**
     * HEIGHT is the last column, at index 48. It is written last by both insert paths and by
     * updateRecord.
     */
    public String getHeight() {
        return height;
    }

    public void setHeight(String value) {
        this.height = value;
    }
}
