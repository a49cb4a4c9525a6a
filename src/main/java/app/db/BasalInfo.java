/*
 * Maps rows of T_BASAL_INFO, where each row is one basal slot (an INDEX_NO, a start time and an
 * insulin rate) filed under a SYNC_KEY_DATETIME that, together with INDEX_NO, forms the primary
 * key. An instance is both a row holder, filled by readFromCursor, and the receiver of queries.
 * The load methods read AppState.mainDb, build a fresh instance per result row and append it to
 * the caller's list. The delete, insert and update methods take a SQLiteDatabase and use the
 * receiver's own fields. Queries select their rows through BasalRecord2's table by ID or by sync
 * key, and insertFromBasalTable copies rows out of BasalRecord's table.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/*
 * テーブル: T_BASAL_INFO - 基礎インスリン関連情報
 */
public class BasalInfo {

    private static final String _TABLE = "T_BASAL_INFO";
    //カラム情報
    public static String[] columnNames() { return new String[] {"ID", "INDEX_NO", "START_TIME", "INSULIN_RATE", "SYNC_KEY_DATETIME"}; }
    /**
     * Parallel to columnNames: entry i is the SQL type of column i, matching the order used by
     * createTableSql and readFromCursor.
     */
    public static String[] columnTypes() { return new String[] {"INTEGER", "INTEGER", "TEXT", "REAL", "TEXT"}; }
    /**
     * Built once when the class loads from a fresh array, so it is 5 for the columns listed above.
     */
    private static final int columnCount = columnNames().length;
    public static int getColumnCount() {
        return columnCount;
    }
    public static String getTableName( ) {
        return _TABLE;
    }

    /**
     * Fields mirror the columns in the same order; readFromCursor relies on that order.
     */
    private int		id;	            //ID
    private int		indexNo;	    //インデックス番号
    /**
     * Expected to begin with four digits as HHMM, for example "0830"; the formatted and minute
     * getters slice characters 0-2 and 2-4.
     */
    private String	startTime;	    //開始時刻
    private double insulinRate;	    //インスリン注入速度

    /*
    ============================================================================
     同期機能用
    ============================================================================
     */
    private String	syncKeyDatetime;	//同期用キー

    // Getter methods
    public int getId() {
        return id;
    }

    public int getIndexNo() {
        return indexNo;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * 開始時刻を時:分形式で取得
     * @return 時:分形式の文字列 (例: "08:00")
     */
    public String getStartTimeFormatted() {
        // "0830" gives "08:30". A null startTime throws NullPointerException and fewer than four
        // characters throws StringIndexOutOfBoundsException; characters past the fourth are
        // ignored.
        String hours = startTime.substring(0, 2);
        String minutes = startTime.substring(2, 4);
        return hours + ":" + minutes;
    }

    /**
     * 開始時刻を分単位のintで取得（0:00からの経過分）
     * @return 分単位の時刻
     */
    public int getStartMinutes() {
        String hours = startTime.substring(0, 2);
        String minutes = startTime.substring(2, 4);
        // "0830" gives 8 * 60 + 30 = 510, so "2359" is the largest well-formed value at 1439;
        // non-digit characters throw NumberFormatException.
        return Integer.parseInt(hours) * 60 + Integer.parseInt(minutes);
    }

    public double getInsulinRate() {
        return insulinRate;
    }

    public String getSyncKeyDatetime() {
        return syncKeyDatetime;
    }

    // Setter methods
    public void setId(int id) {
        this.id = id;
    }

    public void setIndexNo(int indexNo) {
        this.indexNo = indexNo;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setInsulinRate(double insulinRate) {
        this.insulinRate = insulinRate;
    }

    public void setSyncKeyDatetime(String syncKeyDatetime) {
        this.syncKeyDatetime = syncKeyDatetime;
    }

    // テーブル定義
    public static String createTableSql() {
        // Keys on SYNC_KEY_DATETIME plus INDEX_NO, so one sync key holds at most one row per index
        // while ID may repeat across rows.
        String sql = "";
        sql += " CREATE TABLE " + _TABLE + " ";
        sql += " ( ";
        sql += "     ID                INTEGER, ";
        sql += "     INDEX_NO          INTEGER, ";
        sql += "     START_TIME        TEXT, ";
        sql += "     INSULIN_RATE      REAL, ";
        sql += "     SYNC_KEY_DATETIME TEXT, ";
        sql += "     PRIMARY KEY ( ";
        sql += "     SYNC_KEY_DATETIME, ";
        sql += "     INDEX_NO ";
        sql += "      ) ";
        sql += ") ";

        return sql;
    }

    // テーブル定義（コピー）
    public static String createTableSqlCopy() {
        // Returns the same statement text as createTableSql.
        String sql = "";
        sql += " CREATE TABLE " + _TABLE + " ";
        sql += " ( ";
        sql += "     ID                INTEGER, ";
        sql += "     INDEX_NO          INTEGER, ";
        sql += "     START_TIME        TEXT, ";
        sql += "     INSULIN_RATE      REAL, ";
        sql += "     SYNC_KEY_DATETIME TEXT, ";
        sql += "     PRIMARY KEY ( ";
        sql += "     SYNC_KEY_DATETIME, ";
        sql += "     INDEX_NO ";
        sql += "      ) ";
        sql += ") ";

        return sql;
    }

    // テーブル定義用SQL（SYNC_KEY_DATETIMEなし）
    public static String createLegacyTableSql() {
        // Keys on ID plus INDEX_NO and has no SYNC_KEY_DATETIME column.
        String sql = "";
        sql += " CREATE TABLE " + _TABLE + " ";
        sql += " ( ";
        sql += "     ID            INTEGER, ";
        sql += "     INDEX_NO      INTEGER, ";
        sql += "     START_TIME    TEXT, ";
        sql += "     INSULIN_RATE  REAL, ";
        sql += "     PRIMARY KEY ( ";
        sql += "     ID, ";
        sql += "     INDEX_NO ";
        sql += "      ) ";
        sql += ") ";

        return sql;
    }

    //カーソルから
    public void readFromCursor(SQLiteCursor cursor) {

        try {
            // Reads by position, so the cursor's columns must come in columnNames order, as SELECT
            // * on the current table gives. Any exception is swallowed: fields read before the
            // failure hold new values and the rest keep their old ones.
            int idx = 0;
            //ID
            id = cursor.getInt(idx++);
            indexNo = cursor.getInt(idx++);
            startTime = cursor.getString(idx++);
            insulinRate = cursor.getDouble(idx++);
            syncKeyDatetime = cursor.getString(idx++);

        } catch (Exception e) {

        }

    }


    //＜削除：同期データ＞--------------------------------------------------------
    public void deleteBySyncKey(SQLiteDatabase db) {
        try {
            String sql = "";
            sql += "DELETE FROM " + _TABLE + " ";
            sql += " WHERE SYNC_KEY_DATETIME = ?";
            // Deletes every slot under the receiver's key; String.valueOf turns a null key into
            // the text "null", which is what gets bound.
            db.execSQL(sql, new Object[] {String.valueOf(syncKeyDatetime)});

        } catch (Exception e) {

        }
    }

    //＜削除：基礎記録テーブルに無い同期キーのデータを削除＞-----------------------------------
    public void deleteUnmatchedSyncKeys(SQLiteDatabase db) {
        try {
            String sql = "";
            sql += "DELETE FROM " + _TABLE + " ";
            // By SQL NOT IN rules, a single NULL key in BasalRecord2 makes the condition never
            // true, so nothing is deleted; rows whose own key is NULL are also kept.
            sql += " WHERE SYNC_KEY_DATETIME NOT IN ";
            sql += "   (SELECT SYNC_KEY_DATETIME FROM " + BasalRecord2.getTableName() + " ) ";
            db.execSQL(sql);

        } catch (Exception e) {

        }
    }

    //＜＜取得：SyncKeyDatetimeで＞＞---------------------------------------------------------------------------
    public boolean loadBySyncKey(ArrayList<BasalInfo> p_BasalINInfoList) {

        try {
            String sql = "";
            sql += " SELECT * ";
            sql += "   FROM " + _TABLE + " ";
            sql += " WHERE SYNC_KEY_DATETIME = ? ";
            // Ordered by INDEX_NO so the caller receives the slots of one key in index order.
            sql += "  ORDER BY INDEX_NO ";

            // Queries AppState.mainDb, not a passed-in handle. Rows are appended; the list is
            // not cleared first.
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[] {String.valueOf(syncKeyDatetime)});
            // With zero rows the loop body never runs, the list is unchanged and the method still
            // returns true.
            int cnt = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < cnt; i++) {

                BasalInfo wcls = new BasalInfo();
                wcls.readFromCursor(cursor);

                p_BasalINInfoList.add(wcls);

                // Next Record
                cursor.moveToNext();
            }

            cursor.close();

            return true;

        } catch (Exception e) {
            return false;
        }

    }

    //＜＜取得：指定されたSyncKeyDateTimeのデータを取得＞＞-----------------------------------------------------
    public boolean loadBySyncKeys(ArrayList<BasalInfo> p_BasalINInfoList, String[] syncKeyList) {

        // A null array returns true and leaves the list untouched.
        if (syncKeyList == null) {
            return true;
        }

        try {

            //対象キーの編集
            String targets = "";
            // One placeholder per key, kept in the same order as args: three keys give "?, ?, ?".
            String[] args = new String[syncKeyList.length];
            for (int i = 0; i < syncKeyList.length; i++) {
                args[i] = String.valueOf(syncKeyList[i]);
                if(targets.equals("")) {
                    targets = "?";
                } else {
                    targets += ", ?";
                }
            }

            // An empty array leaves targets empty, so the method returns true without querying.
            if (targets.equals("")) {
                return true;
            }

            String sql = "";
            sql += " SELECT * ";
            sql += "   FROM " + _TABLE + " ";
            sql += " WHERE SYNC_KEY_DATETIME IN (" + targets + ") ";
            // Sorted by INDEX_NO only, so slots from different keys interleave in the result.
            sql += "  ORDER BY INDEX_NO ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, args);
            int cnt = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < cnt; i++) {

                BasalInfo wcls = new BasalInfo();
                wcls.readFromCursor(cursor);

                p_BasalINInfoList.add(wcls);

                // Next Record
                cursor.moveToNext();
            }

            cursor.close();

            return true;

        } catch (Exception e) {
            return false;
        }

    }

    //＜日付範囲で取得＞
    public boolean loadByDateRange(ArrayList<BasalInfo> p_BasalINInfoList,
            int startYear, int startMonth, int startDay,
            int endYear, int endMonth, int endDay) {
        try {
            String sql = "";
            sql += "SELECT * FROM " + _TABLE;
            // Matches parent records by ID rather than by sync key; sorting by key and then index
            // keeps each record's slots together.
            sql += " WHERE ID IN ( ";
            sql += "   SELECT ID FROM " + BasalRecord2.getTableName();
            sql += "    WHERE MEAS_YEAR IS NOT NULL ";
            sql += "      AND (MEAS_YEAR * 10000 + ";
            sql += "           MEAS_MONTH * 100 + ";
            sql += "           MEAS_DAY) >= ";
            // Each date becomes one integer as year * 10000 + month * 100 + day, so month 3 and
            // day 5 fill the last four digits as 0305 and integer order follows calendar order.
            // Both bounds are inclusive.
            sql += (startYear * 10000 + startMonth * 100 + startDay);
            sql += "      AND (MEAS_YEAR * 10000 + ";
            sql += "           MEAS_MONTH * 100 + ";
            sql += "           MEAS_DAY) <= ";
            sql += (endYear * 10000 + endMonth * 100 + endDay);
            sql += " ) ";
            sql += " ORDER BY SYNC_KEY_DATETIME , INDEX_NO  ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int cnt = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < cnt; i++) {
                BasalInfo wcls = new BasalInfo();
                wcls.readFromCursor(cursor);
                p_BasalINInfoList.add(wcls);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //前回測定値を取得
    public boolean loadPeriodLastData(ArrayList<BasalInfo> p_BasalINInfoList, int year, int month, int day){
        try {
            String sql = "";
            sql += "SELECT * FROM " + _TABLE;
            sql += " WHERE ID IN ( ";
            sql += " SELECT a.ID FROM " + BasalRecord2.getTableName() + " a, ";
            // Subquery b finds the latest year-month-day-hour-minute value among non-deleted
            // records dated strictly before the given day; hour 7 and minute 5 fill the last four
            // digits as 0705.
            sql += " (SELECT MAX(MEAS_YEAR * 100000000 + ";
            sql += "             MEAS_MONTH * 1000000 + ";
            sql += "             MEAS_DAY * 10000 + ";
            sql += "             MEAS_HOUR * 100 + ";
            sql += "             MEAS_MINUTE) AS DATETIME";
            sql += " FROM " + BasalRecord2.getTableName() + " ";
            sql += " WHERE MEAS_YEAR IS NOT NULL ";
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) < ";
            sql += (year * 10000 + month * 100 + day);
            sql += "   AND DELETE_FLG = 0";
            sql += " ) b ";
            sql += " WHERE a.MEAS_YEAR IS NOT NULL ";
            sql += "   AND a.DELETE_FLG = 0";
            sql += "   AND (a.MEAS_YEAR * 10000 + ";
            sql += "        a.MEAS_MONTH * 100 + ";
            sql += "        a.MEAS_DAY) < ";
            sql += (year * 10000 + month * 100 + day);
            sql += "  AND (a.MEAS_YEAR * 100000000 + ";
            sql += "       a.MEAS_MONTH * 1000000 + ";
            sql += "       a.MEAS_DAY * 10000 + ";
            sql += "       a.MEAS_HOUR * 100 + ";
            // Because b.DATETIME is the maximum, >= keeps only records at exactly that latest
            // time, and all of them if several share it. With no earlier record, MAX is NULL,
            // nothing matches, and the method returns true with nothing added.
            sql += "       a.MEAS_MINUTE) >= b.DATETIME";
            sql += " ) ";
            sql += " ORDER BY SYNC_KEY_DATETIME , INDEX_NO  ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int cnt = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < cnt; i++) {
                BasalInfo wcls = new BasalInfo();
                wcls.readFromCursor(cursor);
                p_BasalINInfoList.add(wcls);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            // The only load method that logs its failure before returning false.
            AppState.logError("T_BASAL_INFO GetKikanLastData err! msg=" + e.getMessage());
            return false;
        }
    }


    //＜DALVAREN_SENDが0または10のレコードを取得＞
    public boolean loadUnsentSyncKeys(ArrayList<BasalInfo> p_BasalINInfoList) {

    try {
            String sql = "";
            sql += "SELECT * FROM " + _TABLE;
            // Unlike the date queries, this one links to BasalRecord2 by sync key rather than by
            // ID.
            sql += " WHERE SYNC_KEY_DATETIME IN ( ";
            sql += "   SELECT SYNC_KEY_DATETIME FROM " + BasalRecord2.getTableName();
            // DALVAREN_SEND values 0 and 10 both count as not yet sent.
            sql += "    WHERE (DALVAREN_SEND = 0 ";
            sql += "     OR DALVAREN_SEND = 10) ";
            sql += " ) ";
            sql += " ORDER BY SYNC_KEY_DATETIME , INDEX_NO  ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int cnt = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < cnt; i++) {
                BasalInfo wcls = new BasalInfo();
                wcls.readFromCursor(cursor);
                p_BasalINInfoList.add(wcls);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //＜＜＜追加クエリ：同期データ処理＞＞＞======================================
    public void insertFromBasalTable(SQLiteDatabase db, int recordId, int basalRecordId, String syncKeyDatetime) {
        try {
            String sql = "";
            // There is no column list, so the SELECT order must match the table's column order.
            // Every copied row gets the same recordId and key. A repeated INDEX_NO under that key
            // violates the primary key, and the error is logged.
            sql += "INSERT INTO " + _TABLE + " ";
            sql += " SELECT " + recordId + ",  ";
            sql += "        INDEX_NO,  ";
            sql += "        START_TIME,  ";
            sql += "        INSULIN_RATE,  ";
            sql += "        ?  ";
            sql += "   FROM " + BasalRecord.getTableName() + " ";
            // recordId and basalRecordId are written into the SQL text as integers, while the sync
            // key is bound as a parameter.
            sql += "  WHERE BASAL_ID = " + basalRecordId + " ";
            db.execSQL(sql, new Object[] {String.valueOf(syncKeyDatetime)});

        } catch (Exception e) {
            AppState.logError("T_BASAL_INFO InsertFromBasalTable err! msg=" + e.getMessage());
        }
    }

    // ＜＜＜追加クエリ：同期データ処理＞＞＞
    public void insertSyncData(SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            values.put("ID", id);
            values.put("INDEX_NO", indexNo);
            values.put("START_TIME", startTime);
            values.put("INSULIN_RATE", insulinRate);
            values.put("SYNC_KEY_DATETIME", syncKeyDatetime);
            // SQLiteDatabase.insert returns -1 on a constraint conflict instead of throwing, so a
            // duplicate key-and-index pair is not logged here.
            db.insert(_TABLE, null, values);
        } catch (Exception e) {
            AppState.logError("T_BASAL_INFO InsertSyncData err! msg=" + e.getMessage());
        }
    }

    //＜Sync_key_datetime更新＞
    public boolean updateSyncKeyDateTime(SQLiteDatabase db, int seq) {
        try {
            String sql = "UPDATE " + _TABLE + " ";
            // Rewrites every key whose first five characters are "00000" to seq padded to five
            // digits followed by ID padded to twelve. The substr starts at position length(ID) of
            // eleven zeros plus the ID and keeps twelve characters: seq 3 and ID 45 give "00003" +
            // "000000000045". Rows sharing an ID get the same new key. A seq of 0 keeps the
            // "00000" prefix, so those rows match again on the next call.
            sql += " SET SYNC_KEY_DATETIME = ('"
                    + String.format("%05d", seq)
                    + "' || (substr('00000000000'||ID,length(ID),12))) "
                    + "WHERE substr(SYNC_KEY_DATETIME, 1, 5) = '00000'";

            db.execSQL(sql);
            return true;

        } catch (Exception e) {
            AppState.logError("T_BASAL_INFO UpdateSyncKeyDateTime err!! msg=" + e.getMessage());
            return false;
        }
    }
}
