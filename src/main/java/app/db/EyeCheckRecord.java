/*
 * Stores timestamped integer level readings in T_EYECHECK_DT, each with a DALVAREN_SEND status
 * that tracks transmission. Records are filled through setters and written by insertRow, which
 * lets SQLite assign the ID. Readers query AppState.mainDb and copy each row into fields through
 * readFromCursor, which depends on the column order of getCreateTableSql. loadUnsent collects the
 * rows not yet sent, and markAsSent or markSentInRange later move rows out of that state by adding
 * an offset. loadListByYearMonth turns rows into DayEntry items for display, marking the first row
 * of each date.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.ui.DayEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class EyeCheckRecord {

    /**
     * Unsent rows have DALVAREN_SEND 0 or 1. Marking a row sent adds 10, so 0 becomes 10 and 1
     * becomes 11.
     */
    public static int SEND_STATUS_NONE = 0;//0: 未送信
    public static int SEND_STATUS_PENDING = 1;//1: 送信待ち
    public static int SEND_STATUS_OFFSET = 10;//10: 送信済みにする際の加算値
    private int level;// レベル

    /**
     * Computed from getColumnNames at class load, so it is 8 and includes the ID column.
     */
    private static final int COLUMN_COUNT = getColumnNames().length;
    private int id;				// T_EYECHECK_DT.ID（PK）
    private int measYear;		// T_EYECHECK_DT.MEAS_YEAR
    private int measMonth;
    private int measDay;
    private int measHour;
    private int measMinute;

    // DALVAREN_SEND
    private int dalvarenSend;

    /**
     * New records start unsent, so an inserted row is returned by loadUnsent until it is marked.
     */
    public EyeCheckRecord() {
        dalvarenSend = SEND_STATUS_NONE;
    }

    /**
     * Index 0 is ID. insertRow writes indexes 1 to 7 in this order, and readFromCursor reads all
     * eight by position.
     */
    public static String[] getColumnNames() {
        return new String[]{
                "ID",
                "MEAS_YEAR",
                "MEAS_MONTH",
                "MEAS_DAY",
                "MEAS_HOUR",
                "MEAS_MINUTE",
                "LEVEL",        // レベル
                "DALVAREN_SEND"    // 送信済み区分
        };
    }

    public static String[] getColumnTypes() {
        return new String[]{
                "INTEGER PRIMARY KEY AUTOINCREMENT",
                "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                "INTEGER", // レベル
                "INTEGER", // 送信済み区分
        };
    }

    public static String getCreateTableSql() {
        String sql = "";
        sql += " CREATE TABLE T_EYECHECK_DT  ( ";
        sql += "     ID                             INTEGER PRIMARY KEY AUTOINCREMENT, ";
        sql += "     MEAS_YEAR                      INTEGER, ";
        sql += "     MEAS_MONTH                     INTEGER, ";
        sql += "     MEAS_DAY                       INTEGER, ";
        sql += "     MEAS_HOUR                      INTEGER, ";
        sql += "     MEAS_MINUTE                    INTEGER, ";
        sql += "     LEVEL                          INTEGER, ";      // レベル
        sql += "     DALVAREN_SEND                     INTEGER ";//送信済み区分
        sql += " ) ";

        return sql;
    }

    /**
     * @return COLUMN_COUNT
     */
    public static int getColumnCount() {
        return COLUMN_COUNT;
    }

    public static String getTableName() {
        return "T_EYECHECK_DT";
    }

    /**
     * Updates every unsent row regardless of date. Rows already at 10 or above are left alone, so
     * a second call changes nothing more. Failures of either statement are swallowed, so the
     * caller gets no signal.
     */
    public static void markAsSent(SQLiteDatabase db) {//mark EyeCheckRecord data has been sent
        try {
            String sql = "";
            sql += "" + "UPDATE " + getTableName() + " ";
            sql += "   SET DALVAREN_SEND = DALVAREN_SEND + " + SEND_STATUS_OFFSET + " ";
            sql += " WHERE (DALVAREN_SEND = " + SEND_STATUS_NONE + " ";
            sql += "   OR   DALVAREN_SEND = " + SEND_STATUS_PENDING + ") ";
            db.execSQL(sql);//execute the sql string
            db.execSQL("commit");//submit the transaction
        } catch (Exception ex) {
        }
    }

    /**
     * Same update as markAsSent, limited to dates in an inclusive range built as yyyymmdd numbers.
     * For example, 2013, 1, 5 gives 20130105; because month and day stay below 100, these numbers
     * order the same way as the dates.
     */
    public static void markSentInRange(SQLiteDatabase db, int measYearFrom, int measMonthFrom, int measDayFrom, int measYearTo, int measMonthTo, int measDayTo) {
        try {
            String sql = "";
            sql += "" + "UPDATE " + getTableName() + " ";
            sql += "   SET DALVAREN_SEND = DALVAREN_SEND + " + SEND_STATUS_OFFSET + " ";
            sql += " WHERE (DALVAREN_SEND = " + SEND_STATUS_NONE + " ";
            sql += "   OR   DALVAREN_SEND = " + SEND_STATUS_PENDING + ") ";
            //from
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) >= ";
            sql += (measYearFrom * 10000 + measMonthFrom * 100 + measDayFrom);
            //to
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= ";
            sql += (measYearTo * 10000 + measMonthTo * 100 + measDayTo);
            db.execSQL(sql);
            db.execSQL("commit");
        } catch (Exception ex) {

        }
    }

    /**
     * @param measMinute the measMinute to set
     */
    public void setMeasMinute(int measMinute) {
        this.measMinute = measMinute;
    }

    /**
     * @param measMonth the measMonth to set
     */
    public void setMeasMonth(int measMonth) {
        this.measMonth = measMonth;
    }

    /**
     * @param measYear the measYear to set
     */
    public void setMeasYear(int measYear) {
        this.measYear = measYear;
    }

    /**
     * Reads by position from a SELECT * row in table order. An exception leaves the fields read so
     * far set and the rest unchanged.
     */
    public void readFromCursor(SQLiteCursor cr) {
        try {
            // 0: ID
            id = cr.getInt(0);
            // 1: MEAS_YEAR
            measYear = cr.getInt(1);
            // 2: MEAS_MONTH
            measMonth = cr.getInt(2);
            // 3: MEAS_DAY
            measDay = cr.getInt(3);
            // 4: MEAS_HOUR
            measHour = cr.getInt(4);
            // 5: MEAS_MINUTE
            measMinute = cr.getInt(5);
            // 6: LEVEL
            level = cr.getInt(6);

            // 7: DALVAREN_SEND
            dalvarenSend = cr.getInt(7);
        } catch (Exception ex) {
        }
    }

    /**
     * Deletes by the id field, which readFromCursor or setId must have set; errors are ignored.
     */
    public void deleteRow(SQLiteDatabase db) {
        try {
            db.execSQL("DELETE FROM " + getTableName() +
                    "  WHERE ID = " + id);
        } catch (Exception ex) {
        }
    }


    /**
     * A year or month of 0 drops that filter, so 0 and 0 list every row. Returns the row count, or
     * -1 if the query fails before the count is read. entries is cleared first.
     */
    public int loadListByYearMonth(ArrayList<DayEntry> entries, int year, int month,
                                   boolean fromOldest) {
        int result = -1;

        try {
            String sql =
                    "" + "SELECT * FROM " + getTableName() + "" +
                            " WHERE MEAS_YEAR IS NOT NULL ";
            if (year != 0) {
                sql += "   AND MEAS_YEAR = " + year + " ";
            }
            if (month != 0) {
                sql += "   AND MEAS_MONTH = " + month + " ";
            }
            if (fromOldest) {
                sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE  ";
            } else {
                // Newest date first, but rows within one date still run from earliest time to
                // latest.
                sql += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC, MEAS_DAY DESC, MEAS_HOUR , MEAS_MINUTE  ";
            }

            SQLiteCursor cr = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            // getCount:List 取得行数
            result = cr.getCount();
            // moveToFirst:カーソルを先頭の結果に移動
            cr.moveToFirst();

            entries.clear();
            String prevDate = "";
            for (int index = 0; index < result; index++) {
                // Reads into this instance, so its own fields end up holding the last row.
                this.readFromCursor(cr);
                DayEntry entry = new DayEntry();
                // DayEntry fields are reused: the row ID goes into activity and the level into
                // steps.
                entry.setActivity(this.getId());
                entry.setYear(this.getMeasYear());
                entry.setMonth(this.getMeasMonth());
                entry.setDay(this.getMeasDay());
                entry.setHour(this.getMeasHour());
                entry.setMinute(this.getMeasMinute());
                entry.setSteps(this.getLevel());
                //ArrayList<DayEntry>.add() to append an element
                // to the end of the ArrayList.
                String currDate = String.format("%04d%02d%02d", this.getMeasYear(), this.getMeasMonth(), this.getMeasDay());
                // 日付が変わった最初の行だけ選択状態にする
                if (currDate.equals(prevDate)) {
                    // prevDate starts empty, so the first row is always selected. Rows dated
                    // 20130105, 20130105 and 20130106 come out selected as true, false, true.
                    entry.setSelected(false);
                } else {
                    entry.setSelected(true);
                }
                entries.add(entry);
                cr.moveToNext();
                prevDate = currDate;
            }
            cr.close();
        } catch (Exception ex) {
        }

        return result;
    }

    // 1件読込み:  IDで
    public boolean loadById() {
        // Uses this.id, so setId must come first. With no matching row the fields stay as they
        // were and true is still returned.
        boolean result;


        try {
            String sql =
                    " SELECT * " +
                            "   FROM T_EYECHECK_DT " +
                            " WHERE ID = " + this.id +
                            " ";

            SQLiteCursor cr = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);

            int count = cr.getCount();
            cr.moveToFirst();

            for (int index = 0; index < count; index++) {
                this.readFromCursor(cr);
                cr.moveToNext();
            }
            result = true;
            cr.close();
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * Unlike loadListByYearMonth, this does not clear entries, so results are appended. Both ends
     * are inclusive yyyymmdd numbers, and rows come out oldest first.
     */
    public boolean loadByDateRange(ArrayList<EyeCheckRecord> entries,
                                   int yearFrom, int monthFrom, int dayFrom,
                                   int yearTo, int monthTo, int dayTo) {
        boolean result;

        try {
            String sql = "" + "SELECT * FROM " + getTableName() + "" +
                    " WHERE MEAS_YEAR IS NOT NULL ";

            // from
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) >= ";
            sql += (yearFrom * 10000 + monthFrom * 100 + dayFrom);
            // to
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= ";
            sql += (yearTo * 10000 + monthTo * 100 + dayTo);

            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE  ";

            SQLiteCursor cr = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);

            int count = cr.getCount();
            cr.moveToFirst();

            for (int index = 0; index < count; index++) {
                EyeCheckRecord entry = new EyeCheckRecord();
                entry.readFromCursor(cr);
                entries.add(entry);

                cr.moveToNext();
            }
            result = true;
            cr.close();
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * Appends rows with DALVAREN_SEND 0 or 1, oldest first, without clearing entries. These are
     * exactly the rows that markAsSent updates.
     */
    public boolean loadUnsent(ArrayList<EyeCheckRecord> entries) {//get all the unsynced date into the array
        boolean result;

        try {
            String sql = "";
            sql = "SELECT * FROM " + getTableName();
            sql += " WHERE (DALVAREN_SEND = " + SEND_STATUS_NONE + " ";
            sql += "  OR DALVAREN_SEND = " + SEND_STATUS_PENDING + ") ";

            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE  ";
            SQLiteCursor cr = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);

            int count = cr.getCount();
            cr.moveToFirst();

            for (int index = 0; index < count; index++) {
                EyeCheckRecord entry = new EyeCheckRecord();
                entry.readFromCursor(cr);
                entries.add(entry);//add values into array
                cr.moveToNext();
            }
            result = true;
            cr.close();//close cursor
        } catch (Exception ex) {
            String msg = ex.getMessage();
            result = false;
        }

        return result;
    }

    /**
     * The column list starts at index 1, so ID is omitted and AUTOINCREMENT assigns it; the id
     * field is not updated with that value. Values are concatenated in the same order as the
     * names, so adding a column means changing both.
     */
    public void insertRow(SQLiteDatabase db) {//store the Eye check data
        try {
            // 1行追加
            String sql = "INSERT INTO " + getTableName() + " (";
            // With eight names this emits MEAS_YEAR through DALVAREN_SEND, with a comma after
            // every name but the last.
            for (int index = 1; index < getColumnNames().length; index++) {
                if (index == getColumnNames().length - 1) {
                    sql += " " + getColumnNames()[index] + " ";
                } else {
                    sql += " " + getColumnNames()[index] + ", ";
                }
            }

            sql += ") values ( ";
            // 1: MEAS_YEAR
            sql += "  " + measYear + ", ";
            // 2: MEAS_MONTH
            sql += "  " + measMonth + ", ";
            // 3: MEAS_DAY
            sql += "  " + measDay + ", ";
            // 4: MEAS_HOUR
            sql += "  " + measHour + ", ";
            // 5: MEAS_MINUTE
            sql += "  " + measMinute + ", ";
            // 6: LEVEL
            sql += "  " + level + ", ";
            // 7: DALVAREN_SEND
            sql += "  " + dalvarenSend + " ";

            sql += " ) ";
            db.execSQL(sql);
        } catch (Exception ex) {
            // EyeCheck shows the failure instead of its saved message.
            throw ex;
        }
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Zero-padded yyyymmdd: 2013, 1, 5 gives "20130105", the same form loadListByYearMonth
     * compares between rows.
     */
    public String getMeasDateString() {
        return String.format("%04d%02d%02d", measYear, measMonth, measDay);
    }

    /**
     * @return the measDay
     */
    public int getMeasDay() {
        return measDay;
    }

    /**
     * @return the measHour
     */
    public int getMeasHour() {
        return measHour;
    }

    /**
     * @return the measMinute
     */
    public int getMeasMinute() {
        return measMinute;
    }

    /**
     * @return the measMonth
     */
    public int getMeasMonth() {
        return measMonth;
    }

    /**
     * Zero-padded hhmm: hour 9 and minute 7 give "0907".
     */
    public String getMeasTimeString() {
        return String.format("%02d%02d", measHour, measMinute);
    }

    /**
     * @return the measYear
     */
    public int getMeasYear() {
        return measYear;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * @param measDay the measDay to set
     */
    public void setMeasDay(int measDay) {
        this.measDay = measDay;
    }

    /**
     * @param measHour the measHour to set
     */
    public void setMeasHour(int measHour) {
        this.measHour = measHour;
    }
}
