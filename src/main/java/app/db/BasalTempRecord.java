/*
 * Reads and writes temporary basal rate rows in the SQLite table T_BASAL_TEMP. Each instance holds
 * one row: the fields declared here plus the date, ID and sync fields it inherits. Loaders either
 * fill this instance or append new instances to a caller's list, and both go through
 * loadFromCursor, which reads columns by position. Writers take a SQLiteDatabase argument, while
 * loaders query AppState.mainDb. Deletion is a soft mark (DELETE_FLG = 1 with DALVAREN_SEND reset
 * to 0), and the DALVAREN_SEND values 0, 1, 10 and 11 decide which of the two not-sent queries
 * return a row.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

// ----------------------------------------------------------------------------
// 一時基礎レートの記録 (T_BASAL_TEMP)
// ----------------------------------------------------------------------------
public class BasalTempRecord extends RecordBase {

    //--------------------------------------------------------------------------
    // テーブル定義用のメタデータ
    //--------------------------------------------------------------------------
    private static final int columnCount = columnNames().length;
    /**
     * Always 16, the length of columnNames(), computed once when the class is loaded.
     */
    public static int getColumnCount() { return columnCount; }

    /**
     * Column names in table order. A position here is the index loadFromCursor reads and the index
     * of the matching entry in columnTypes. Each call builds a new array, and the INSERT builders
     * skip index 0 (ID).
     */
    public static String[] columnNames() {
        String[] res = {
                "ID",
                "MEAS_YEAR",
                "MEAS_MONTH",
                "MEAS_DAY",
                "MEAS_HOUR",
                "MEAS_MINUTE",
                "TIME_LENGTH",
                "INSULIN_RATE",
                "INSULIN_PERCENT",
                "CANCEL_DATETIME",
                "DALVAREN_SEND",
                "DEVICE_ID",
                "SUB_ID",
                "DELETE_FLG",
                "SYNC_ENT_DATETIME",
                "SYNC_KEY_DATETIME",
        };
        return res;
    }

    /**
     * Parallel to columnNames: entry i is the SQL type of column i, so both arrays must change
     * together and keep 16 entries.
     */
    public static String[] columnTypes() {
        String[] res = {
                "INTEGER PRIMARY KEY AUTOINCREMENT",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "REAL",
                "INTEGER",
                "TEXT",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "TEXT",
                "TEXT",
        };
        return res;
    }

    // テーブルを作成するSQL文を生成する。
    public static String createTableSql() {
        String strSQL = "";
        strSQL += " CREATE TABLE " + getTableName() + "  (";

        // The column list is written out by hand rather than built from columnNames, so its order
        // must be kept in step with those arrays and with the positional reads in loadFromCursor,
        // since the loaders use SELECT *.
        strSQL += "      ID                INTEGER PRIMARY KEY AUTOINCREMENT,";
        strSQL += "      MEAS_YEAR         INTEGER,";
        strSQL += "      MEAS_MONTH        INTEGER,";
        strSQL += "      MEAS_DAY          INTEGER,";
        strSQL += "      MEAS_HOUR         INTEGER,";
        strSQL += "      MEAS_MINUTE       INTEGER,";
        strSQL += "      TIME_LENGTH       INTEGER,";
        strSQL += "      INSULIN_RATE      REAL,";
        strSQL += "      INSULIN_PERCENT   INTEGER,";
        strSQL += "      CANCEL_DATETIME   TEXT,";
        strSQL += "      DALVAREN_SEND        INTEGER,";
        strSQL += "      DEVICE_ID         INTEGER,";
        strSQL += "      SUB_ID            INTEGER,";
        strSQL += "      DELETE_FLG        INTEGER,";
        strSQL += "      SYNC_ENT_DATETIME TEXT,";
        strSQL += "      SYNC_KEY_DATETIME TEXT";

        strSQL += "  ) ";

        return strSQL;
    }

    // 同期用の列を含まないテーブルを作成するSQL文を生成する。
    public static String createTableSqlLegacy() {
        String strSQL = "";
        // Only the first 11 columns, ID to DALVAREN_SEND; DEVICE_ID through SYNC_KEY_DATETIME are
        // absent from a table built this way.
        strSQL += " CREATE TABLE " + getTableName() + "  (";

        strSQL += "      ID               INTEGER PRIMARY KEY AUTOINCREMENT,";
        strSQL += "      MEAS_YEAR        INTEGER,";
        strSQL += "      MEAS_MONTH       INTEGER,";
        strSQL += "      MEAS_DAY         INTEGER,";
        strSQL += "      MEAS_HOUR        INTEGER,";
        strSQL += "      MEAS_MINUTE      INTEGER,";
        strSQL += "      TIME_LENGTH      INTEGER,";
        strSQL += "      INSULIN_RATE     REAL,";
        strSQL += "      INSULIN_PERCENT  INTEGER,";
        strSQL += "      CANCEL_DATETIME  TEXT,";
        // Statements here that name DEVICE_ID, SUB_ID, DELETE_FLG or the sync columns fail on a
        // table built this way, and the write methods catch that without writing anything.
        strSQL += "      DALVAREN_SEND       INTEGER";

        strSQL += "  ) ";

        return strSQL;
    }
    //--------------------------------------------------------------------------

    private int measHour;                 // 時
    private int measMinute;               // 分
    /**
     * Duration in minutes; getClampedTimeLength compares it with the cancel offset, which is also
     * in minutes.
     */
    private int timeLength;               // 持続時間
    private double insulinRate;           // 構成持続時間内の基礎インスリン注入率
    private int insulinPercent;           // 対する流量調整
    /**
     * Expected as 12 characters, yyyyMMddHHmm. Any other length, including the default empty
     * string, is read as no cancel: the cancel getters return -1 and the elapsed time becomes
     * 99999.
     */
    private String cancelDatetime = "";   // 取り消し日時 yyyyMMddHHmm

    public static String getTableName() {
        return "T_BASAL_TEMP";
    }

    // DALVAREN_SEND が 0 または 1 のデータに 10 を加算する。
    public static void incrementDalvarenSend(SQLiteDatabase sqlDb) {
        String strSQL = "";

        try {
            // Changes 0 to 10 and 1 to 11 across every row, deleted ones included. Afterwards
            // loadNotSent no longer returns these rows, while rows moved from 0 to 10 can still
            // match loadNotSentInRange.
            strSQL += "UPDATE " + getTableName() + " ";
            strSQL += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
            strSQL += " WHERE (DALVAREN_SEND = 0 ";
            strSQL += "   OR   DALVAREN_SEND = 1) ";

            sqlDb.execSQL(strSQL);
            sqlDb.execSQL("commit");
        } catch (Exception expn) {
        }
    }

    // IDを指定してデータを消す。
    public void markDeletedById(SQLiteDatabase sqlDb) {
        String strSQL = "";

        try {
            // Soft delete keyed by recordId; the row stays in the table, so hasRecordsAt,
            // existsBySyncKey and loadDateRange without filtering can still return it.
            strSQL = "UPDATE " + getTableName() + " ";
            strSQL += " SET DELETE_FLG = 1, ";
            // Resetting DALVAREN_SEND to 0 and stamping SYNC_ENT_DATETIME with now puts the deletion
            // inside loadNotSentInRange's window, which does not filter on DELETE_FLG; loadNotSent
            // does filter it and skips the row.
            strSQL += "     DALVAREN_SEND = 0, ";
            strSQL += "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
            strSQL += " WHERE ID = " + recordId;

            sqlDb.execSQL(strSQL);
        } catch (Exception expn) {
        }
    }

    // 測定タイミングを指定してデータを消す。
    public void markDeletedByMeasTime(SQLiteDatabase sqlDb) {
        String strSQL = "";

        try {
            // Marks every row at this instance's year, month, day, hour and minute, including rows
            // already marked, and restamps them all; replaceRecord limits the same update to
            // DELETE_FLG = 0.
            strSQL = "UPDATE " + getTableName() + " ";
            strSQL += "   SET DELETE_FLG = 1, ";
            strSQL += "       DALVAREN_SEND = 0, ";
            strSQL += "       SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
            strSQL += " WHERE MEAS_YEAR = " + year;
            strSQL += "   AND MEAS_MONTH = " + month;
            strSQL += "   AND MEAS_DAY = " + day;
            strSQL += "   AND MEAS_HOUR = " + measHour;
            strSQL += "   AND MEAS_MINUTE = " + measMinute;

            sqlDb.execSQL(strSQL);
        } catch (Exception expn) {
        }
    }

    // データを削除する。
    public void deleteNoSyncData(SQLiteDatabase sqlDb, int theYear, int theMonth, int theDay,
                                 int theHour, int theMinute, String noSyncKey, String nowDatetime) {
        String strSQL = "";

        try {
            // Works from the method's arguments rather than the instance fields, and unlike the
            // other mark methods it leaves SYNC_ENT_DATETIME unchanged.
            strSQL = "UPDATE " + getTableName() + " ";
            strSQL += " SET DELETE_FLG = 1, ";
            strSQL += "     DALVAREN_SEND = 0";
            // A row whose SYNC_KEY_DATETIME is NULL makes this test NULL rather than true, so such
            // rows are never marked here.
            strSQL += "  WHERE NOT SYNC_KEY_DATETIME = ?";
            strSQL += "  AND DELETE_FLG = 0";
            // Timestamps are compared as text, so the order is chronological only when both values
            // use the same fixed-width format.
            strSQL += " AND SYNC_ENT_DATETIME < ?";
            strSQL += " AND MEAS_YEAR = " + theYear;
            strSQL += " AND MEAS_MONTH = " + theMonth;
            strSQL += " AND MEAS_DAY = " + theDay;
            strSQL += " AND MEAS_HOUR = " + theHour;
            strSQL += " AND MEAS_MINUTE = " + theMinute;

            // String.valueOf on a null String gives the text "null", which is what gets bound in
            // that case.
            sqlDb.execSQL(strSQL, new Object[]{String.valueOf(noSyncKey), String.valueOf(nowDatetime)});
        } catch (Exception expn) {
            AppState.logError("T_BASAL_TEMP DeleteNoSyncData err! msg=" + expn.getMessage());
        }
    }

    // データを IDフィールド条件でロード
    public boolean loadById() {
        boolean success;
        try {
            String strSQL;
            strSQL = " SELECT *";
            strSQL += "    FROM " + getTableName();
            // Fills this instance from the live row with recordId. With no match, or with a
            // deleted row, the fields keep their old values and the result is still true; false
            // only means an exception occurred.
            strSQL += "  WHERE ID = " + recordId;
            strSQL += "     AND DELETE_FLG = 0 ";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(strSQL, null);
            int iCount = cursor.getCount();
            cursor.moveToFirst();

            int i;
            for (i = 0; i < iCount; i++) {
                this.loadFromCursor(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            success = true;
        }
        catch (Exception e) {
            success = false;
        }

        return success;
    }

    // データを測定日フィールド条件でロード
    public boolean loadByDate(ArrayList<BasalTempRecord> dataSet) {
        boolean success;
        try {
            String strSQL;
            strSQL = " SELECT *";
            strSQL += "    FROM " + getTableName();
            // Appends a new record per live row of this instance's day without clearing dataSet.
            // Rows at the same minute come out oldest entry first, by SYNC_ENT_DATETIME.
            strSQL += "  WHERE MEAS_YEAR = " + year;
            strSQL += "    AND MEAS_MONTH = " + month;
            strSQL += "    AND MEAS_DAY = " + day;
            strSQL += "    AND DELETE_FLG = 0";
            strSQL += "   ORDER BY MEAS_YEAR ,";
            strSQL += "            MEAS_MONTH ,";
            strSQL += "            MEAS_DAY ,";
            strSQL += "            MEAS_HOUR ,";
            strSQL += "            MEAS_MINUTE,";
            strSQL += "            SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(strSQL, null);
            int iCount = cursor.getCount();
            cursor.moveToFirst();

            int i;
            for (i = 0; i < iCount; i++) {
                BasalTempRecord rec = new BasalTempRecord();

                rec.loadFromCursor(cursor);
                dataSet.add(rec);
                cursor.moveToNext();
            }
            cursor.close();
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    // データを時間フィールド条件でロード　未削除のデータだけ
    public boolean loadByMinute() {
        boolean success;
        try {
            String strSQL;
            strSQL = " SELECT *";
            strSQL += "    FROM " + getTableName();
            // If several live rows share the minute, each is loaded into this instance in turn and
            // the last one stays. The query has no ORDER BY, so it does not fix which row that is.
            strSQL += "  WHERE MEAS_YEAR = " + year;
            strSQL += "    AND MEAS_MONTH = " + month;
            strSQL += "    AND MEAS_DAY = " + day;
            strSQL += "    AND MEAS_HOUR = " + measHour;
            strSQL += "    AND MEAS_MINUTE = " + measMinute;
            strSQL += "    AND DELETE_FLG = 0";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(strSQL, null);
            int iCount = cursor.getCount();
            cursor.moveToFirst();

            int i;
            for (i = 0; i < iCount; i++) {
                this.loadFromCursor(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            success = true;
        }
        catch (Exception e) {
            success = false;
        }

        return success;
    }

    // データを時間フィールド条件、ID条件でロード、未削除のデータだけ
    public boolean loadDuplicatesByMinute() {
        // Looks for other live rows at the same minute, excluding this ID. On a hit the fields, recordId
        // included, are replaced by that row's. With no hit they stay and the result is still
        // true, so only a changed recordId shows a duplicate was found.
        boolean success;

        try {
            String strSQL;
            strSQL = " SELECT *";
            strSQL += "    FROM " + getTableName();
            strSQL += "  WHERE MEAS_YEAR = " + year;
            strSQL += "    AND MEAS_MONTH = " + month;
            strSQL += "    AND MEAS_DAY = " + day;
            strSQL += "    AND MEAS_HOUR = " + measHour;
            strSQL += "    AND MEAS_MINUTE = " + measMinute;
            // recordId must already hold this row's ID, or the row itself is counted as a
            // duplicate.
            strSQL += "    AND ID != " + recordId;
            strSQL += "     AND DELETE_FLG = 0";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(strSQL, null);
            int iCount = cursor.getCount();
            cursor.moveToFirst();

            int i;
            for (i = 0; i < iCount; i++) {
                this.loadFromCursor(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            success = true;

        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    // データを期間条件でロード
    public boolean loadDateRange(ArrayList<BasalTempRecord> dataSet,
                                 int theYear, int theMonth, int theDay,
                                 int toYear, int toMonth, int toDay) {

        // Passing false means soft-deleted rows are returned too.
        return loadDateRangeFiltered(dataSet, theYear, theMonth, theDay, toYear, toMonth, toDay, false);
    }

    // データを期間条件でロード　select_flg が true なら未削除のデータだけ
    public boolean loadDateRangeFiltered(ArrayList<BasalTempRecord> dataSet,
                                         int theYear, int theMonth, int theDay,
                                         int toYear, int toMonth, int toDay, boolean select_flg) {
        boolean success;
        try {
            String strSQL;
            strSQL = "SELECT * FROM " + getTableName();
            // Rows with a NULL MEAS_YEAR are left out.
            strSQL += " WHERE MEAS_YEAR IS NOT NULL ";
            if (select_flg == true) {
                strSQL += "   AND DELETE_FLG = 0 ";
            }
            // Dates are packed as year*10000 + month*100 + day, as in getMeasDateInt, so integer
            // order is date order; month 3, day 7 gives ...0307, and both bounds are inclusive.
            strSQL += "   AND (MEAS_YEAR * 10000 + ";
            strSQL += "        MEAS_MONTH * 100 + ";
            strSQL += "        MEAS_DAY) >= " + (theYear * 10000 + theMonth * 100 + theDay);
            strSQL += "   AND (MEAS_YEAR * 10000 + ";
            strSQL += "        MEAS_MONTH * 100 + ";
            strSQL += "        MEAS_DAY) <= " + (toYear * 10000 + toMonth * 100 + toDay);
            strSQL += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(strSQL, null);
            int iCount = cursor.getCount();
            cursor.moveToFirst();

            int i;
            for (i = 0; i < iCount; i++) {
                BasalTempRecord rec = new BasalTempRecord();

                rec.loadFromCursor(cursor);
                dataSet.add(rec);
                cursor.moveToNext();
            }
            cursor.close();
            success = true;
        } catch (Exception expn) {
            success = false;
        }

        return success;
    }

    // 未送信データの取得
    public boolean loadNotSent(ArrayList<BasalTempRecord> dataSet) {
        boolean success;
        try {
            String strSQL;
            strSQL = "SELECT * FROM " + getTableName();
            // Only live rows with DALVAREN_SEND 0 or 1; rows moved to 10 or 11 by incrementDalvarenSend
            // are left out. Ordered by minute, then entry time.
            strSQL += " WHERE (DALVAREN_SEND = 0 ";
            strSQL += "  OR DALVAREN_SEND = 1) ";
            strSQL += "   AND DELETE_FLG = 0 ";
            // Deleted rows are not returned even when DALVAREN_SEND is 0.
            strSQL += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(strSQL, null);
            int iCount = cursor.getCount();
            cursor.moveToFirst();

            int i;
            for (i = 0; i < iCount; i++) {
                BasalTempRecord rec = new BasalTempRecord();

                rec.loadFromCursor(cursor);
                dataSet.add(rec);
                cursor.moveToNext();
            }
            cursor.close();
            success = true;
        } catch (Exception expn) {
            expn.getMessage();
            success = false;
        }

        return success;
    }

    // 未送信データの取得
    public boolean loadNotSentInRange(ArrayList<BasalTempRecord> dataSet,
                                      String fromSyncDateTime, String toSyncDateTime) {
        boolean success;
        try {
            String strSQL;
            strSQL = "SELECT * FROM " + getTableName();
            strSQL += " WHERE (DALVAREN_SEND = 0 ";
            strSQL += "  OR DALVAREN_SEND = 10) ";
            // The window is half-open: a row stamped exactly at toSyncDateTime is excluded and
            // belongs to the next window starting there.
            strSQL += "   AND (SYNC_ENT_DATETIME >= ? ";
            strSQL += "   AND  SYNC_ENT_DATETIME <  ?) ";
            strSQL += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";

            // A null bound becomes the text "null" through String.valueOf.
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(strSQL,
                    new String[]{String.valueOf(fromSyncDateTime), String.valueOf(toSyncDateTime)});
            int iCount = cursor.getCount();
            cursor.moveToFirst();

            int i;
            for (i = 0; i < iCount; i++) {
                BasalTempRecord rec = new BasalTempRecord();

                rec.loadFromCursor(cursor);
                dataSet.add(rec);
                cursor.moveToNext();
            }
            cursor.close();
            success = true;
        } catch (Exception expn) {
            AppState.logError("T_BASAL_TEMP GetNotSendKikanData err! msg=" + expn.getMessage());
            success = false;
        }

        return success;
    }

    // データチェック
    public boolean hasRecordsAt(int theYear, int theMonth, int theDay, int theHour, int theMinute) {
        boolean success;

        try {
            String strSQL;
            strSQL = "SELECT * FROM " + getTableName();
            // Uses the arguments, not the instance fields, and does not filter on DELETE_FLG.
            // Every matching row is loaded into this instance in SYNC_ENT_DATETIME order, so the
            // most recently entered row stays, and the result is true only when at least one row
            // matched.
            strSQL += " WHERE ID IS NOT NULL ";
            strSQL += "   AND MEAS_YEAR = " + theYear + " ";
            strSQL += "   AND MEAS_MONTH = " + theMonth + " ";
            strSQL += "   AND MEAS_DAY = " + theDay + " ";
            strSQL += "   AND MEAS_HOUR = " + theHour + " ";
            strSQL += "   AND MEAS_MINUTE = " + theMinute + " ";
            strSQL += "   ORDER BY SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(strSQL, null);
            int iCount = cursor.getCount();
            cursor.moveToFirst();
            success = false;

            int i;
            for (i = 0; i < iCount; i++) {
                this.loadFromCursor(cursor);
                cursor.moveToNext();
                success = true;
            }
            cursor.close();
        } catch (Exception expn) {
            success = false;
        }

        return success;
    }

    // 置き換え。既存のものは削除マークする。
    public void replaceRecord(SQLiteDatabase sqlDb) {
        // 削除マーク
        String strSQL = "";

        // Marking the old rows and inserting the new one happen in one transaction. If the insert
        // throws, setTransactionSuccessful is skipped and endTransaction rolls back the mark as
        // well, so the old rows stay live.
        sqlDb.beginTransaction();
        try {
            strSQL = "UPDATE " + getTableName() + " ";
            strSQL += " SET DELETE_FLG = 1, ";
            strSQL += "     DALVAREN_SEND = 0, ";
            strSQL += "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
            // Only live rows at this instance's minute are marked; rows already deleted keep their
            // old SYNC_ENT_DATETIME.
            strSQL += " WHERE MEAS_YEAR = " + year;
            strSQL += "   AND MEAS_MONTH = " + month;
            strSQL += "   AND MEAS_DAY = " + day;
            strSQL += "   AND MEAS_HOUR = " + measHour;
            strSQL += "   AND MEAS_MINUTE = " + measMinute;
            strSQL += "   AND DELETE_FLG = 0";

            sqlDb.execSQL(strSQL);

            // 現在のパラメータを書き込み

            int i;

            strSQL = "INSERT INTO " + getTableName() + " (";
            // Starts at 1 so that ID is left to AUTOINCREMENT. The last name gets no trailing
            // comma, giving 15 column names.
            for (i = 1; i < columnNames().length; i++) {
                if (i == columnNames().length - 1)
                    strSQL = strSQL + " " + columnNames()[i] + " ";
                else
                    strSQL = strSQL + " " + columnNames()[i] + ", ";
            }
            strSQL = strSQL + ") values ( ";
            // The 15 values below must follow columnNames order from MEAS_YEAR on; CANCEL_DATETIME
            // is bound as a parameter.
            strSQL = strSQL + "  " + year + ", ";
            strSQL = strSQL + "  " + month + ", ";
            strSQL = strSQL + "  " + day + ", ";
            strSQL = strSQL + "  " + measHour + ", ";
            strSQL = strSQL + "  " + measMinute + ", ";
            strSQL = strSQL + "  " + timeLength + ", ";
            strSQL = strSQL + "  " + insulinRate + ", ";
            strSQL = strSQL + "  " + insulinPercent + ", ";
            strSQL = strSQL + " ?, ";
            strSQL = strSQL + "  " + dalvarenSend + ", ";
            strSQL = strSQL + "  " + deviceId + ", ";
            strSQL = strSQL + "  " + subId + ", ";
            strSQL = strSQL + "  " + deleteFlg + ", ";
            // Both sync columns get the current timestamp, so the instance's syncEntDatetime and
            // syncKeyDatetime are not used here; DELETE_FLG is taken from the deleteFlg field.
            strSQL = strSQL + " '" + AppState.currentTimestamp() + "', ";
            strSQL = strSQL + " '" + AppState.currentTimestamp() + "' ";
            strSQL = strSQL + " ) ";
            sqlDb.execSQL(strSQL, new Object[]{String.valueOf(cancelDatetime)});
            sqlDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            sqlDb.endTransaction();
        }
    }

    // 挿入
    public void insertRecord(SQLiteDatabase sqlDb) {
        String strSQL = "";

        try {
            // DB にインサート

            int i;
            // Unlike replaceRecord, nothing is marked deleted first, so a second live row at the
            // same minute can result. The sync columns come from the instance fields.
            strSQL = "INSERT INTO " + getTableName() + " (";
            for (i = 1; i < columnNames().length; i++) {
                if (i == columnNames().length - 1)
                    strSQL = strSQL + " " + columnNames()[i] + " ";
                else
                    strSQL = strSQL + " " + columnNames()[i] + ", ";
            }
            strSQL = strSQL + ") values ( ";
            strSQL = strSQL + "  " + year + ", ";
            strSQL = strSQL + "  " + month + ", ";
            strSQL = strSQL + "  " + day + ", ";
            strSQL = strSQL + "  " + measHour + ", ";
            strSQL = strSQL + "  " + measMinute + ", ";
            strSQL = strSQL + "  " + timeLength + ", ";
            strSQL = strSQL + "  " + insulinRate + ", ";
            strSQL = strSQL + "  " + insulinPercent + ", ";
            strSQL = strSQL + " ?, ";
            strSQL = strSQL + "  " + dalvarenSend + ", ";
            strSQL = strSQL + "  " + deviceId + ", ";
            strSQL = strSQL + "  " + subId + ", ";
            strSQL = strSQL + "  " + deleteFlg + ", ";
            strSQL = strSQL + " ?, ";
            strSQL = strSQL + " ? ";
            strSQL = strSQL + " ) ";
            // The three bound values follow the three ? marks in order: cancel time, entry time,
            // key time.
            sqlDb.execSQL(strSQL, new Object[]{String.valueOf(cancelDatetime),
                    String.valueOf(syncEntDatetime), String.valueOf(syncKeyDatetime)});
        } catch (Exception e) {
        }
    }

    // 更新
    public void updateRecord(SQLiteDatabase sqlDb) {
        String strSQL = "";

        try {
            // Rewrites every column except ID and SYNC_KEY_DATETIME on the row with recordId,
            // taking each value from the instance fields.
            strSQL += "UPDATE " + getTableName() + " ";
            strSQL += "   SET MEAS_YEAR = " + year + " , ";
            strSQL += "       MEAS_MONTH = " + month + " , ";
            strSQL += "       MEAS_DAY = " + day + " , ";
            strSQL += "       MEAS_HOUR = " + measHour + " , ";
            strSQL += "       MEAS_MINUTE = " + measMinute + " , ";
            strSQL += "       TIME_LENGTH = " + timeLength + ", ";
            strSQL += "       INSULIN_RATE = " + insulinRate + ", ";
            strSQL += "       INSULIN_PERCENT = " + insulinPercent + ", ";
            strSQL += "       CANCEL_DATETIME = ?, ";
            strSQL += "       DALVAREN_SEND =  " + dalvarenSend + ", ";
            strSQL += "       DEVICE_ID = " + deviceId + ",  ";
            strSQL += "       SUB_ID = " + subId + ",  ";
            strSQL += "       DELETE_FLG = " + deleteFlg + ",  ";
            strSQL += "       SYNC_ENT_DATETIME = ?  ";
            strSQL += " WHERE ID = " + recordId + "  ";

            sqlDb.execSQL(strSQL, new Object[]{String.valueOf(cancelDatetime), String.valueOf(syncEntDatetime)});
            // An explicit commit follows the update, as in incrementDalvarenSend; failures from
            // either are swallowed silently.
            sqlDb.execSQL("commit");
        } catch (Exception expn) {
        }
    }

    //--------------------------------------------------------------------------
    // フィールドの入出力
    //--------------------------------------------------------------------------

    // 取り消し日時文字列
    public String getCancelDatetime() {
        return cancelDatetime;
    }

    // キー列名
    @Override
    String getSubId() {
        // Returns the key column name, not the value held in the subId field.
        return "ID";
    }

    // 取り消し日（日）
    public int getCancelDay() {
        // Characters 6–7 of yyyyMMddHHmm. A 12-character value that is not all digits makes
        // parseInt throw NumberFormatException.
        if (cancelDatetime.length() != 12) {
            return -1;
        }
        return Integer.parseInt(cancelDatetime.substring(6, 8));
    }

    // 取り消し時間（時）
    public int getCancelHour() {
        if (cancelDatetime.length() != 12) {
            return -1;
        }
        return Integer.parseInt(cancelDatetime.substring(8, 10));
    }

    // 取り消し時間（分）
    public int getCancelMinute() {
        if (cancelDatetime.length() != 12) {
            return -1;
        }
        return Integer.parseInt(cancelDatetime.substring(10, 12));
    }

    // 取り消し日（月）
    public int getCancelMonth() {
        if (cancelDatetime.length() != 12) {
            return -1;
        }
        return Integer.parseInt(cancelDatetime.substring(4, 6));
    }

    // 取り消し日（年）
    public int getCancelYear() {
        if (cancelDatetime.length() != 12) {
            return -1;
        }
        return Integer.parseInt(cancelDatetime.substring(0, 4));
    }

    // 構成持続時間内の基礎インスリン注入率の調整 %単位
    public int getInsulinPercent() {
        return insulinPercent;
    }

    // 構成持続時間内の基礎インスリン注入率
    public double getInsulinRate() {
        return insulinRate;
    }

    // 測定日の日付文字列取得
    public String getMeasDateString() {
        // Zero-padded to eight digits: month 3, day 7 end in "0307".
        return String.format("%04d%02d%02d", year, month, day);
    }

    // 表示用の測定日取得
    public String getMeasDateText() {
        return AppState.formatDate(year, month, day);
    }

    // 測定日 yyyymmdd 形式の整数
    public int getMeasDateInt() {
        // The same packing loadDateRangeFiltered uses in SQL, so results compare directly with its
        // bounds.
        return year * 10000 + month * 100 + day;
    }

    // 時
    public int getMeasHour() {
        return measHour;
    }

    // 分
    public int getMeasMinute() {
        return measMinute;
    }

    // 測定時刻の文字列取得
    public String getMeasTimeString() {
        // 9:05 gives "0905".
        return String.format("%02d%02d", measHour, measMinute);
    }

    // 時刻に相当する分
    public int getMeasMinutesOfDay() {
        // Minutes since midnight: 9:05 gives 9*60 + 5 = 545.
        return measHour * 60 + measMinute;
    }

    // 時刻 hhmm の整数
    public int getMeasHourMinuteInt() {
        // 9:05 gives 905; 9:05 and 9:65 both fit this form, so the hour and minute must stay in
        // range.
        return measHour * 100 + measMinute;
    }

    // 同期用キー　保存もしてしまっている！
    public boolean existsBySyncKey(SQLiteDatabase sqlDb, String syncKey) {
        boolean success;

        try {
            String strSQL;
            strSQL = "SELECT * FROM " + getTableName() + " ";
            strSQL += "WHERE SYNC_KEY_DATETIME = ? ";

            // Queries AppState.mainDb rather than sqlDb and does not filter on DELETE_FLG. Every
            // matching row is loaded into this instance, and the last one read stays.
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(strSQL, new String[]{String.valueOf(syncKey)});
            int iCount = cursor.getCount();

            if (iCount > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < iCount; i++) {
                    this.loadFromCursor(cursor);
                    cursor.moveToNext();
                }

                cursor.close();

                success = true;
            }
            else {
                cursor.close();
                success = false;
            }
        }
        catch (Exception e) {
            success = false;
            AppState.logError("T_BASAL_TEMP getSyncKeyData err! msg=" + e.getMessage());
        }

        return success;
    }

    // 持続時間 単位:分
    public int getTimeLength() {
        return timeLength;
    }

    // 取り消し日時経過時間　取消がない場合は ごく大きい値　単位:分
    public long getCancelElapsedMinutes() {
        long elapsedMinutes;

        // Example: start at 10:00 and cancel at 10:45 on the same day gives 45; no cancel string
        // gives 99999.
        if (cancelDatetime.length() != 12) {
            elapsedMinutes = 99999L;
        } else {
            Calendar calTheDate = Calendar.getInstance();
            Calendar calCancel = Calendar.getInstance();

            // Calendar months start at 0, hence month - 1. Seconds and milliseconds keep the
            // values from getInstance, since set only replaces the fields passed.
            calTheDate.set(year, month - 1, day, measHour, measMinute);
            calCancel.set(getCancelYear(), (getCancelMonth() - 1), getCancelDay(), getCancelHour(), getCancelMinute());

            long diffSec = (calCancel.getTime().getTime() - calTheDate.getTime().getTime());

            // A cancel time before the start is treated like no cancel, giving 99999.
            if (diffSec < 0) {
                elapsedMinutes = 99999L;
            } else {
                // The difference is in milliseconds; dividing by 60000 truncates to whole minutes.
                elapsedMinutes = diffSec / (60 * 1000);
            }
        }

        return elapsedMinutes;
    }

    // 期間の整合性が取れた持続時間　取消の経過時間が持続時間を超える場合は無視
    public int getClampedTimeLength() {
        // A 60-minute duration cancelled after 45 minutes gives 45; with no cancel, 99999 exceeds
        // 60 and the result is 60.
        return (timeLength < getCancelElapsedMinutes()) ? timeLength : (int)getCancelElapsedMinutes();
    }

    //--------------------------------------------------------------------------
    // setter
    //--------------------------------------------------------------------------

    public void setCancelDatetime(String cancelDatetime) {
        // Expected as yyyyMMddHHmm; a value of any other length is treated as no cancel by the
        // getters.
        this.cancelDatetime = cancelDatetime;
    }

    public void setInsulinPercent(int insulinPercent) {
        this.insulinPercent = insulinPercent;
    }

    public void setInsulinRate(double insulinRate) {
        this.insulinRate = insulinRate;
    }

    public void setMeasHour(int measHour) {
        this.measHour = measHour;
    }

    public void setMeasMinute(int measMinute) {
        this.measMinute = measMinute;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public void loadFromCursor(SQLiteCursor cursor) {
        try {
            // Reads by position, so the column order must match columnNames. If any read throws,
            // the rest are skipped silently and the fields already assigned keep their new values,
            // leaving a partly loaded record.
            this.recordId = cursor.getInt(0);
            this.year = cursor.getInt(1);
            this.month = cursor.getInt(2);
            this.day = cursor.getInt(3);
            this.measHour = cursor.getInt(4);
            this.timeLength = cursor.getInt(6);
            this.measMinute = cursor.getInt(5);
            this.insulinRate = cursor.getDouble(7);
            this.insulinPercent = cursor.getInt(8);
            // getString returns null for a NULL column.
            this.cancelDatetime = cursor.getString(9);
            this.dalvarenSend = cursor.getInt(10);
            this.deviceId = cursor.getInt(11);
            this.subId = cursor.getInt(12);
            this.deleteFlg = cursor.getInt(13);
            this.syncEntDatetime = cursor.getString(14);
            this.syncKeyDatetime = cursor.getString(15);
        } catch (Exception e) {
        }
    }
}
