/*
 * Maps rows of the T_CHECK_RIREKI SQLite table to objects and runs the table's reads, writes and
 * range queries. Each query issues a raw SELECT * on AppState.mainDb and passes every row to
 * readFromCursor, which fills fields by column position, before the object is appended to a
 * caller-supplied list. insertRecord and updateRecord build ContentValues from the same fields,
 * and markDeleted soft-deletes a row and queues it again for sending. The six glucose slots are
 * stored as integers and converted on read and write according to AppState's glucose unit setting.
 * Write methods use the database they are passed, while most queries always use AppState.mainDb.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import app.measure.MeasurementRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Row object for table T_CHECK_RIREKI. Each row holds a measurement date and time, a check id and
 * name, six numbered CHECK_KBN/MEAS_TIME/SMBG_DT slots, three memos and sync columns. The
 * inherited fields map to columns as follows: deviceId to DALVAREN_SEND, level to DEVICE_ID, clearFlg
 * to SUB_ID and status to DELETE_FLG.
 */
public class CheckRecord extends RecordBase {
    /**
     * Stored in DALVAREN_SEND through deviceId. collectUnsentBetween also treats the value 10 as
     * unsent.
     */
    public static int FLAG_UNSENT = 0;
    public static int FLAG_SENT = 1;
    public static int getColumnCount() { return COLUMN_COUNT;}
    public static String getTableName() { return "T_CHECK_RIREKI";}
    /**
     * The inherited date accessors read the measurement date fields, so base-class code that sorts
     * or groups by date works on MEAS_YEAR, MEAS_MONTH and MEAS_DAY.
     */
    @Override
    public int getDay() { return this.measDay;}
    @Override
    public int getMonth9() { return this.measMonth;}
    @Override
    public int getYear9() { return this.measYear;}
    /**
     * Each SmbgDtNValue getter returns the slot converted for display through getSmbgValue, while
     * the plain SmbgDtN getter returns the raw stored integer.
     */
    public float getSmbgDt1Value() { return getSmbgValue(1); }
    public int getSmbgDt1() { return this.smbgDt1;}
    public float getSmbgDt2Value() { return getSmbgValue(2); }
    public int getSmbgDt2() { return this.smbgDt2;}
    public float getSmbgDt3Value() { return getSmbgValue(3); }
    public int getSmbgDt3() { return this.smbgDt3;}
    public float getSmbgDt4Value() { return getSmbgValue(4); }
    public int getSmbgDt4() { return this.smbgDt4;}
    public float getSmbgDt5Value() { return getSmbgValue(5); }
    public int getSmbgDt5() { return this.smbgDt5;}
    public float getSmbgDt6Value() { return getSmbgValue(6); }
    public int getSmbgDt6() { return this.smbgDt6;}
    public int getMeasHour() { return this.measHour;}
    public int getMeasMinute() { return this.measMinute;}
    public int getMeasTime1() { return this.measTime1;}
    public int getMeasTime2() { return this.measTime2;}
    public int getMeasTime3() { return this.measTime3;}
    public int getMeasTime4() { return this.measTime4;}
    public int getMeasTime5() { return this.measTime5;}
    public int getMeasTime6() { return this.measTime6;}
    public int getCheckId() { return this.checkId;}
    public int getCheckKbn1() { return this.checkKbn1;}
    public int getCheckKbn2() { return this.checkKbn2;}
    public int getCheckKbn3() { return this.checkKbn3;}
    public int getCheckKbn4() { return this.checkKbn4;}
    public int getCheckKbn5() { return this.checkKbn5;}
    public int getCheckKbn6() { return this.checkKbn6;}
    public String getCheckName() { return this.checkName;}
    public String getMemo() { return this.memo;}
    public String getMemoFood() { return this.memoFood;}
    public String getMemoCondition() { return this.memoCondition;}
    public String getMessage() { return this.message;}
    /**
     * These setters write the same fields that getDay, getMonth9 and getYear9 read, so a date set
     * here is what insertRecord and updateRecord store.
     */
    @Override
    public void setDay(int value) { this.measDay = value;}
    @Override
    public void setMonth(int value) { this.measMonth = value;}
    @Override
    public void setYear(int value) { this.measYear = value;}
    /**
     * These setters store the integer unchanged, with no unit conversion; use setSmbgValue to
     * store a value given in the current display unit.
     */
    public void setSmbgDt1(int value) { this.smbgDt1 = value;}
    public void setSmbgDt2(int value) { this.smbgDt2 = value;}
    public void setSmbgDt3(int value) { this.smbgDt3 = value;}
    public void setSmbgDt4(int value) { this.smbgDt4 = value;}
    public void setSmbgDt5(int value) { this.smbgDt5 = value;}
    public void setSmbgDt6(int value) { this.smbgDt6 = value;}
    public void setMeasHour(int value) { this.measHour = value;}
    public void setMeasMinute(int value) { this.measMinute = value;}
    public void setMeasTime1(int value) { this.measTime1 = value;}
    public void setMeasTime2(int value) { this.measTime2 = value;}
    public void setMeasTime3(int value) { this.measTime3 = value;}
    public void setMeasTime4(int value) { this.measTime4 = value;}
    public void setMeasTime5(int value) { this.measTime5 = value;}
    public void setMeasTime6(int value) { this.measTime6 = value;}
    public void setCheckId(int value) { this.checkId = value;}
    public void setCheckKbn1(int value) { this.checkKbn1 = value;}
    public void setCheckKbn2(int value) { this.checkKbn2 = value;}
    public void setCheckKbn3(int value) { this.checkKbn3 = value;}
    public void setCheckKbn4(int value) { this.checkKbn4 = value;}
    public void setCheckKbn5(int value) { this.checkKbn5 = value;}
    public void setCheckKbn6(int value) { this.checkKbn6 = value;}
    public void setCheckName(String value) { this.checkName = value;}
    public void setMemo(String value) { this.memo = value;}
    public void setMemoFood(String value) { this.memoFood = value;}
    public void setMemoCondition(String value) { this.memoCondition = value;}
    public void setMessage(String value) { this.message = value;}
    private String checkName;
    /**
     * Starts at 0, which getCheckIdLabel turns into the label "0" until a real id is set.
     */
    private int checkId = 0;
    private String message;
    private int checkKbn1;
    private int measTime1;
    private int checkKbn2;
    private int measTime2;
    private int checkKbn3;
    private int measTime3;
    private int checkKbn4;
    private int measTime4;
    private int checkKbn5;
    private int measTime5;
    private int checkKbn6;
    private int measTime6;
    /**
     * Raw stored glucose integers for slots 1 to 6; they default to 0, so an unset slot reads as 0
     * or 0.0 in either unit.
     */
    private int smbgDt1 = 0;
    private int smbgDt2 = 0;
    private int smbgDt3 = 0;
    private int smbgDt4 = 0;
    private int smbgDt5 = 0;
    private int smbgDt6 = 0;
    private int measYear;
    private int measMonth;
    private int measDay;
    private int measHour;
    private int measMinute;
    /**
     * The three memos default to empty strings, and readFromCursor turns a NULL column back into
     * an empty string, so callers can use them without a null check.
     */
    private String memo = "";
    private String memoFood = "";
    private String memoCondition = "";

    public CheckRecord(){
        this.initialize();
    }
    /**
     * A new record starts with DALVAREN_SEND 0, so once inserted it is picked up by
     * collectUnsentBetween.
     */
    private void initialize(){
        this.deviceId = FLAG_UNSENT;
    }
    /**
     * The order of this array matches the column order of CREATE_TABLE_SQL, and readFromCursor
     * depends on it: index 0 is ID and the sixth slot's CHECK_KBN6, MEAS_TIME6 and SMBG_DT6 sit at
     * the end, at 33 to 35.
     */
    public static String[] columnNames(){
        return new String[] { "ID", "MEAS_YEAR", "MEAS_MONTH", "MEAS_DAY", "MEAS_HOUR", "MEAS_MINUTE", "CHECK_ID", "CHECK_NAME", "MESSAGE", "CHECK_KBN1", "MEAS_TIME1", "CHECK_KBN2", "MEAS_TIME2", "CHECK_KBN3", "MEAS_TIME3", "CHECK_KBN4", "MEAS_TIME4", "CHECK_KBN5", "MEAS_TIME5", "SMBG_DT1", "SMBG_DT2", "SMBG_DT3", "SMBG_DT4", "SMBG_DT5", "MEMO", "DALVAREN_SEND", "MEMO_FOOD", "MEMO_CONDITION", "DEVICE_ID", "SUB_ID", "DELETE_FLG", "SYNC_ENT_DATETIME", "SYNC_KEY_DATETIME", "CHECK_KBN6", "MEAS_TIME6", "SMBG_DT6" };
    }
    /**
     * Parallel to columnNames: entry i is the SQL type of column i, and both arrays hold 36
     * entries.
     */
    public static String[] columnTypes(){
        return new String[] { "INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER", "INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER", "INTEGER" };
    }
    /**
     * Since SELECT * returns columns in table order, the positional reads in readFromCursor are
     * correct only while this column order stays the same.
     */
    private static final String CREATE_TABLE_SQL = " CREATE TABLE T_CHECK_RIREKI  ( \t ID                  INTEGER PRIMARY KEY AUTOINCREMENT, \t MEAS_YEAR           INTEGER, \t MEAS_MONTH          INTEGER, \t MEAS_DAY            INTEGER, \t MEAS_HOUR           INTEGER, \t MEAS_MINUTE         INTEGER, \t CHECK_ID            INTEGER, \t CHECK_NAME          TEXT, \t MESSAGE             TEXT, \t CHECK_KBN1          INTEGER, \t MEAS_TIME1          INTEGER, \t CHECK_KBN2          INTEGER, \t MEAS_TIME2          INTEGER, \t CHECK_KBN3          INTEGER, \t MEAS_TIME3          INTEGER, \t CHECK_KBN4          INTEGER, \t MEAS_TIME4          INTEGER, \t CHECK_KBN5          INTEGER, \t MEAS_TIME5          INTEGER, \t SMBG_DT1            INTEGER, \t SMBG_DT2            INTEGER, \t SMBG_DT3            INTEGER, \t SMBG_DT4            INTEGER, \t SMBG_DT5            INTEGER, \t MEMO                TEXT, \t DALVAREN_SEND          INTEGER, \t MEMO_FOOD           TEXT, \t MEMO_CONDITION      TEXT, \t DEVICE_ID           INTEGER, \t SUB_ID              INTEGER, \t DELETE_FLG          INTEGER, \t SYNC_ENT_DATETIME   TEXT, \t SYNC_KEY_DATETIME   TEXT, \t CHECK_KBN6          INTEGER, \t MEAS_TIME6          INTEGER, \t SMBG_DT6            INTEGER  ) ";
    public static String createTableSql(){
        return CheckRecord.CREATE_TABLE_SQL;
    }
    /**
     * Computed once from columnNames when the class loads, giving 36; getColumnCount returns it.
     */
    private static final int COLUMN_COUNT = columnNames().length;
    /**
     * These private stores are called only by setSmbgValue after it has converted and rounded the
     * value.
     */
    private void storeSmbgDt1(int i) {
        this.smbgDt1 = i;
    }
    private void storeSmbgDt2(int i) {
        this.smbgDt2 = i;
    }
    private void storeSmbgDt3(int i) {
        this.smbgDt3 = i;
    }
    private void storeSmbgDt4(int i) {
        this.smbgDt4 = i;
    }
    private void storeSmbgDt5(int i) {
        this.smbgDt5 = i;
    }
    private void storeSmbgDt6(int i) {
        this.smbgDt6 = i;
    }

    /**
     * Fills this object from the cursor's current row without moving the cursor, so the caller
     * positions it first. The indices assume a SELECT * row in table order.
     */
    public void readFromCursor(SQLiteCursor sqLiteCursor) {
        try {
            this.recordId = sqLiteCursor.getInt(0);
            this.measYear = sqLiteCursor.getInt(1);
            this.measMonth = sqLiteCursor.getInt(2);
            this.measDay = sqLiteCursor.getInt(3);
            this.measHour = sqLiteCursor.getInt(4);
            this.measMinute = sqLiteCursor.getInt(5);
            this.checkId = sqLiteCursor.getInt(6);
            this.checkName = sqLiteCursor.getString(7);
            this.message = sqLiteCursor.getString(8);
            this.checkKbn1 = sqLiteCursor.getInt(9);
            this.measTime1 = sqLiteCursor.getInt(10);
            this.checkKbn2 = sqLiteCursor.getInt(11);
            this.measTime2 = sqLiteCursor.getInt(12);
            this.checkKbn3 = sqLiteCursor.getInt(13);
            this.measTime3 = sqLiteCursor.getInt(14);
            this.checkKbn4 = sqLiteCursor.getInt(15);
            this.measTime4 = sqLiteCursor.getInt(16);
            this.checkKbn5 = sqLiteCursor.getInt(17);
            this.measTime5 = sqLiteCursor.getInt(18);
            // Slot 6 is read out of sequence because its columns come after SYNC_KEY_DATETIME in
            // the table, at indices 33 to 35.
            this.checkKbn6 = sqLiteCursor.getInt(33);
            this.measTime6 = sqLiteCursor.getInt(34);
            this.smbgDt1 = sqLiteCursor.getInt(19);
            this.smbgDt2 = sqLiteCursor.getInt(20);
            this.smbgDt3 = sqLiteCursor.getInt(21);
            this.smbgDt4 = sqLiteCursor.getInt(22);
            this.smbgDt5 = sqLiteCursor.getInt(23);
            this.smbgDt6 = sqLiteCursor.getInt(35);
            this.memo = sqLiteCursor.getString(24);
            // Column 25 is DALVAREN_SEND, and the next lines read DEVICE_ID, SUB_ID and DELETE_FLG
            // into the differently named inherited fields, as the class comment maps them.
            this.deviceId = sqLiteCursor.getInt(25);
            this.memoFood = sqLiteCursor.getString(26);
            this.memoCondition = sqLiteCursor.getString(27);
            this.level = sqLiteCursor.getInt(28);
            this.clearFlg = sqLiteCursor.getInt(29);
            this.status = sqLiteCursor.getInt(30);
            this.syncEntDatetime = sqLiteCursor.getString(31);
            this.syncKeyDatetime = sqLiteCursor.getString(32);
            // Only the memos are normalised here; CHECK_NAME, MESSAGE and the two sync timestamps
            // keep whatever getString returns.
            if (this.memo == null) {
                this.memo = "";
            }
            if (this.memoFood == null) {
                this.memoFood = "";
            }
            if (this.memoCondition == null) {
                this.memoCondition = "";
            }
        } catch (Exception ex) { }
    }

    /**
     * Soft delete. The row stays in the table with DELETE_FLG 1. Resetting DALVAREN_SEND to 0 and
     * restamping SYNC_ENT_DATETIME makes the deletion fall inside the next unsent range. Errors
     * are swallowed.
     */
    public void markDeleted(SQLiteDatabase sqLiteDatabase) {
        try {
            // Only the row is changed: the status, deviceId and syncEntDatetime fields of this
            // object keep their old values, so a later updateRecord from this object would write
            // them back.
            sqLiteDatabase.execSQL("UPDATE T_CHECK_RIREKI  SET DELETE_FLG = 1,      DALVAREN_SEND = 0,      SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "'  WHERE ID = " + this.recordId);
        } catch (Exception ex) { }
    }

    /**
     * Appends rows whose DALVAREN_SEND is 0 or 10 and whose SYNC_ENT_DATETIME lies in the half-open
     * range [first, second). The list is not cleared first. Returns true even when no row matches,
     * and false only on an exception. Rows added before the failure remain in the list.
     */
    public boolean collectUnsentBetween(ArrayList<CheckRecord> arrayList, String syncEntDateTime1, String syncEntDateTime2) {
        // Returned only on the exception path; the normal path returns true directly.
        Boolean result = false;
        try {
            String query = "SELECT * FROM T_CHECK_RIREKI";
            query = query + " WHERE (DALVAREN_SEND = 0 ";
            query = query + "  OR DALVAREN_SEND = 10) ";
            query = query + "   AND (SYNC_ENT_DATETIME >= ? ";
            query = query + "   AND  SYNC_ENT_DATETIME <  ?) ";
            query += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY"
                    + " , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            // The two timestamps are bound as parameters and compared as TEXT, so the range works
            // only if stored and passed timestamps share one fixed-width format that sorts as text
            // in time order.
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(query,
                    new String[] { String.valueOf(syncEntDateTime1), String.valueOf(syncEntDateTime2) });
            // Rows are walked by count rather than by the result of moveToNext; with zero rows the
            // loop does not run and the method still returns true.
            int count = cursor.getCount();
            cursor.moveToFirst();
            int index = 0;
            while (index < count) {
                // A fresh object per row is needed because the list keeps references; reusing one
                // instance would leave every entry holding the last row.
                CheckRecord record = new CheckRecord();
                record.readFromCursor(cursor);
                arrayList.add(record);
                cursor.moveToNext();
                index += 1;
            }
            // The cursor is closed only on the success path.
            cursor.close();
            return true;
        } catch (Exception e) {
            AppState.logError("T_CHECK_RIREKI GetNotSendKikanData err! msg=" + e.getMessage());
        }
        return result;
    }
    public int getDateKey() {
        // Packs the date into one sortable integer: year Y, month 3 and day 7 give Y*10000 + 307,
        // the same formula the range query applies in SQL.
        return this.measYear * 10000 + this.measMonth * 100 + this.measDay;
    }
    public int getTimeKey() {
        // Minutes are added to hours times 100, so 9:05 gives 905 and 23:59 gives 2359; values
        // order correctly but are not minute counts.
        return this.measHour * 100 + this.measMinute;
    }
    /**
     * Takes a slot number from 1 to 6; any other number gives the raw value -1, which goes through
     * the same conversion below.
     */
    public float getSmbgValue(int i) {
        int value;
        switch (i) {
            case 1:
                value = this.smbgDt1;
                break;
            case 2:
                value = this.smbgDt2;
                break;
            case 3:
                value = this.smbgDt3;
                break;
            case 4:
                value = this.smbgDt4;
                break;
            case 5:
                value = this.smbgDt5;
                break;
            case 6:
                value = this.smbgDt6;
                break;
            default:
                value = -1;
                break;
        }
        // Unit setting 0 returns the stored value; any other setting divides it by 18, rounded to one decimal
        if (AppState.getGlucoseUnitKbn() == 0) {
            return value;
        }
        // Example with a non-zero unit setting: stored 180 gives 10.0, and stored 100 gives
        // 5.5555… which rounds half up to 5.6. BigDecimal is built from the exact float value
        // before rounding to one decimal.
        float f = (float) value / 18.0F;
        return new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }
    public int getSmbgCount() {
        // Matches the six slots that getSmbgValue, setSmbgValue and getMeasTimeByIndex accept,
        // numbered 1 to 6.
        return 6;
    }
    /**
     * Fills the list with rows whose measurement date lies in the inclusive range from the first
     * date to the second, ordered by date and time and then SYNC_ENT_DATETIME. When deleteFlag is
     * true, rows with DELETE_FLG other than 0 are left out. The list is not cleared, and the
     * method returns false only on an exception.
     */
    public boolean collectInRangeFiltered(ArrayList<CheckRecord> arrayList, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay, boolean deleteFlag) {
        Boolean result = false;
        try {
            String sql;
            String query = "SELECT * FROM T_CHECK_RIREKI";
            // Rows without a measurement year are always excluded, whatever the range.
            sql = query + " WHERE MEAS_YEAR IS NOT NULL ";
            if (deleteFlag) {
                sql = sql + "   AND DELETE_FLG = 0 ";
            }
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "       MEAS_MONTH * 100 + ";
            sql = sql + "       MEAS_DAY) >= ";
            // The bounds are folded into single integers in Java and compared with the same packed
            // expression in SQL, so month 12 day 31 of year Y gives Y*10000 + 1231. A day or month
            // outside its normal range still yields a number and the query runs.
            sql += fromYear * 10000 + fromMonth * 100 + fromDay;
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) <= ";
            sql += toYear * 10000 + toMonth * 100 + toDay;
            query = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE"
                    + ", SYNC_ENT_DATETIME";
            SQLiteCursor sqLiteCursor = (SQLiteCursor) AppState.mainDb.rawQuery(query, null);
            int count = sqLiteCursor.getCount();
            sqLiteCursor.moveToFirst();
            int index = 0;
            while (index < count) {
                CheckRecord record = new CheckRecord();
                record.readFromCursor(sqLiteCursor);
                arrayList.add(record);
                sqLiteCursor.moveToNext();
                index += 1;
            }
            sqLiteCursor.close();
            return true;
        } catch (Exception e) {
            return result;
        }
    }
    @Override
    String getSubId() { return "ID"; }
    /**
     * Passes false, so the range result includes soft-deleted rows; use collectInRangeFiltered
     * with true to exclude them.
     */
    public boolean collectInRange(ArrayList<CheckRecord> arrayList, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        return this.collectInRangeFiltered(arrayList, fromYear, fromMonth, fromDay, toYear, toMonth, toDay, false);
    }
    /**
     * Replaces the list's contents with one MeasurementRecord per row that is not soft-deleted,
     * and returns the row count, or 0 on an exception. The list is cleared only after the query
     * succeeds.
     */
    public int loadAll(ArrayList<MeasurementRecord> arrayList) {
        try {
            String getTableName = "SELECT * FROM " + getTableName();
            getTableName += " WHERE DELETE_FLG = 0";
            // Dates run newest first, but within one day the times run earliest first and ties are
            // broken by ID, so rows of one date stay adjacent.
            String query = getTableName + " ORDER BY MEAS_YEAR DESC , MEAS_MONTH DESC , MEAS_DAY DESC"
                    + " , MEAS_HOUR , MEAS_MINUTE , ID ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(query, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            arrayList.clear();
            int index=0;
            String lastDt = "";
            for(;index < count;){
                CheckRecord item = new CheckRecord();
                item.readFromCursor(cursor);
                MeasurementRecord r = new MeasurementRecord();
                r.setSequence(item.getRecordId());
                r.setMonth(item.getMonth9());
                r.setYear(item.getYear9());
                r.setDay(item.getDay());
                r.setSlot(item.getCheckId());
                r.setHour(item.getMeasHour());
                r.setMinute(item.getMeasMinute());
                r.setRemark(item.getCheckName());
                r.setSubtitle(item.getMessage());
                r.setSortKey(item.getCheckKbn1());
                r.setTimeNote(String.valueOf(item.getMeasTime1()));
                r.setHolidayType(item.getCheckKbn2());
                r.setDetailNote(String.valueOf(item.getMeasTime2()));
                r.setRank(item.getCheckKbn3());
                r.setColumnB(item.getMeasTime3());
                r.setColumnA(item.getCheckKbn4());
                r.setColumnC(item.getMeasTime4());
                r.setColumnD(item.getCheckKbn5());
                r.setColumnE(item.getMeasTime5());
                r.setColumnF(item.getCheckKbn6());
                r.setColumnG(item.getMeasTime6());
                // The six glucose slots go through the converting getters, so the
                // MeasurementRecord holds values in the unit set when the list is built.
                r.setWidthFactor(item.getSmbgDt1Value());
                r.setHeightFactor(item.getSmbgDt2Value());
                r.setOffsetX(item.getSmbgDt3Value());
                r.setOffsetY(item.getSmbgDt4Value());
                r.setMarkerOffsetX(item.getSmbgDt5Value());
                r.setMarkerOffsetY(item.getSmbgDt6Value());
                // getDeviceId returns the field that holds DALVAREN_SEND, so the row index
                // receives the send flag, not DEVICE_ID.
                r.setRowIndex(item.getDeviceId());
                r.setMemo(item.getMemo());
                r.setMemoFood(item.getMemoFood());
                r.setMemoCondition(item.getMemoCondition());
                // Zero-padded, e.g. month 3 day 7 becomes "0307" after the year, so keys compare
                // equal only for the same date.
                String currentDt = String.format("%04d%02d%02d", item.getYear9(), item.getMonth9(), item.getDay());
                // Only the first record of each date is flagged
                if (currentDt.equals(lastDt)) {
                    r.setEnabled(false);
                } else {
                    r.setEnabled(true);
                }
                // Works because the ORDER BY keeps rows of one date together; without that order a
                // date could be flagged more than once.
                lastDt = currentDt;
                arrayList.add(r);
                cursor.moveToNext();
                index++;
            }
            cursor.close();
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Looks up the row whose ID equals recordId and, if found, loads it into this object. Returns
     * true when a row exists and false when none does or on an exception.
     */
    public boolean existsById() {
        Boolean result = false;
        try {
            int count;
            // recordId is an int, so concatenating it builds a plain numeric comparison.
            String sql = " SELECT *    FROM T_CHECK_RIREKI  WHERE ID = " + this.recordId + " ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            count = cursor.getCount();
            cursor.moveToFirst();
            result = false;
            for(int index = 0; index < count; index++ ) {
                readFromCursor(cursor);
                cursor.moveToNext();
                result = true;
            }
            cursor.close();
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * Looks up rows by SYNC_KEY_DATETIME on AppState.mainDb. When several rows match, this
     * object ends up holding the last one read. Returns false when nothing matches or on an
     * exception.
     */
    public boolean existsBySyncKey(SQLiteDatabase sqLiteDatabase, String syncKeyDatetime) {
        Boolean result = false;
        try {
            String query = "SELECT * FROM T_CHECK_RIREKI WHERE SYNC_KEY_DATETIME = ? ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(query,
                    new String[] { String.valueOf(syncKeyDatetime) });
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                for (int index = 0; index < count; index += 1) {
                    readFromCursor(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        } catch (Exception e) {
            AppState.logError("T_CHECK_RIREKI getSyncKeyData err! msg=" + e.getMessage());
        }
        return result;
    }

    /**
     * Inserts a new row from the current field values. ID is left out so SQLite assigns it, and
     * the new row id returned by insert is not written back to recordId.
     */
    public void insertRecord(SQLiteDatabase sqLiteDatabase) {
        try {
            ContentValues values = new ContentValues();
            values.put("MEAS_YEAR", this.measYear);
            values.put("MEAS_MONTH", this.measMonth);
            values.put("MEAS_DAY", this.measDay);
            values.put("MEAS_HOUR", this.measHour);
            values.put("MEAS_MINUTE", this.measMinute);
            values.put("CHECK_ID", this.checkId);
            values.put("CHECK_NAME", this.checkName);
            values.put("MESSAGE", this.message);
            values.put("CHECK_KBN1", this.checkKbn1);
            values.put("MEAS_TIME1", this.measTime1);
            values.put("CHECK_KBN2", this.checkKbn2);
            values.put("MEAS_TIME2", this.measTime2);
            values.put("CHECK_KBN3", this.checkKbn3);
            values.put("MEAS_TIME3", this.measTime3);
            values.put("CHECK_KBN4", this.checkKbn4);
            values.put("MEAS_TIME4", this.measTime4);
            values.put("CHECK_KBN5", this.checkKbn5);
            values.put("MEAS_TIME5", this.measTime5);
            values.put("CHECK_KBN6", this.checkKbn6);
            values.put("MEAS_TIME6", this.measTime6);
            values.put("SMBG_DT1", this.smbgDt1);
            values.put("SMBG_DT2", this.smbgDt2);
            values.put("SMBG_DT3", this.smbgDt3);
            values.put("SMBG_DT4", this.smbgDt4);
            values.put("SMBG_DT5", this.smbgDt5);
            values.put("SMBG_DT6", this.smbgDt6);
            values.put("MEMO", this.memo);
            // DALVAREN_SEND comes from deviceId, which the constructor sets to FLAG_UNSENT, so a
            // freshly built record is stored as unsent unless it is changed first.
            values.put("DALVAREN_SEND", this.deviceId);
            values.put("MEMO_FOOD", this.memoFood);
            values.put("MEMO_CONDITION", this.memoCondition);
            values.put("DEVICE_ID", this.level);
            values.put("SUB_ID", this.clearFlg);
            values.put("DELETE_FLG", this.status);
            values.put("SYNC_ENT_DATETIME", this.syncEntDatetime);
            values.put("SYNC_KEY_DATETIME", this.syncKeyDatetime);
            sqLiteDatabase.insert("T_CHECK_RIREKI", null, values);
        } catch (Exception ex) { }
    }

    /**
     * Overwrites every column except ID of the row whose ID equals recordId with this object's
     * fields. If no row has that ID nothing changes, and errors are ignored.
     */
    public void updateRecord(SQLiteDatabase sqLiteDatabase) {
        try {
            ContentValues values = new ContentValues();
            values.put("MEAS_YEAR", this.measYear);
            values.put("MEAS_MONTH", this.measMonth);
            values.put("MEAS_DAY", this.measDay);
            values.put("MEAS_HOUR", this.measHour);
            values.put("MEAS_MINUTE", this.measMinute);
            values.put("CHECK_ID", this.checkId);
            values.put("CHECK_NAME", this.checkName);
            values.put("MESSAGE", this.message);
            values.put("CHECK_KBN1", this.checkKbn1);
            values.put("MEAS_TIME1", this.measTime1);
            values.put("CHECK_KBN2", this.checkKbn2);
            values.put("MEAS_TIME2", this.measTime2);
            values.put("CHECK_KBN3", this.checkKbn3);
            values.put("MEAS_TIME3", this.measTime3);
            values.put("CHECK_KBN4", this.checkKbn4);
            values.put("MEAS_TIME4", this.measTime4);
            values.put("CHECK_KBN5", this.checkKbn5);
            values.put("MEAS_TIME5", this.measTime5);
            values.put("CHECK_KBN6", this.checkKbn6);
            values.put("MEAS_TIME6", this.measTime6);
            values.put("SMBG_DT1", this.smbgDt1);
            values.put("SMBG_DT2", this.smbgDt2);
            values.put("SMBG_DT3", this.smbgDt3);
            values.put("SMBG_DT4", this.smbgDt4);
            values.put("SMBG_DT5", this.smbgDt5);
            values.put("SMBG_DT6", this.smbgDt6);
            values.put("MEMO", this.memo);
            // The send flag is written as held in memory; unlike markDeleted, an update does not
            // reset it to unsent by itself.
            values.put("DALVAREN_SEND", this.deviceId);
            values.put("MEMO_FOOD", this.memoFood);
            values.put("MEMO_CONDITION", this.memoCondition);
            values.put("DEVICE_ID", this.level);
            values.put("SUB_ID", this.clearFlg);
            values.put("DELETE_FLG", this.status);
            values.put("SYNC_ENT_DATETIME", this.syncEntDatetime);
            values.put("SYNC_KEY_DATETIME", this.syncKeyDatetime);
            sqLiteDatabase.update("T_CHECK_RIREKI", values, "ID = ?", new String[] { String.valueOf(this.recordId) });
        } catch (Exception ex) { }
    }


    /**
     * Examples: 3 gives "3", 9 gives "C", 10 gives "9" and 12 gives "11". Ids of 0 or below are
     * returned as they are.
     */
    public String getCheckIdLabel() {
        // Check id 9 is shown as "C"; ids above it are shifted down by one
        if (this.checkId == 9) {
            return "C";
        }
        if (this.checkId <= 8) {
            return String.valueOf(this.checkId);
        }
        return String.valueOf(this.checkId - 1);
    }

    public String formatSmbgValue(int i) {
        // Formats the converted slot value, so the text follows the current unit setting.
        return AppState.formatGlucoseValue(getSmbgValue(i));
    }
    /**
     * With a non-zero unit setting the value is multiplied by 18 and rounded to the nearest
     * integer: 5.6 becomes 100.8 and is stored as 101. A slot number outside 1 to 6 leaves all
     * slots unchanged.
     */
    public void setSmbgValue(int index, float f) {
        if (AppState.getGlucoseUnitKbn() != 0) {
            f *= 18.0f;
        }
        int round = Math.round(f);
        switch (index) {
            case 1:
                storeSmbgDt1(round);
                break;
            case 2:
                storeSmbgDt2(round);
                break;
            case 3:
                storeSmbgDt3(round);
                break;
            case 4:
                storeSmbgDt4(round);
                break;
            case 5:
                storeSmbgDt5(round);
                break;
            case 6:
                storeSmbgDt6(round);
                break;
            default:
                break;
        }
    }

    /**
     * Returns MEAS_TIME for slots 1 to 6 and -1 for any other number, with no unit conversion.
     */
    public int getMeasTimeByIndex(int index){
        switch(index){
            case 1:
                return this.measTime1;
            case 2:
                return this.measTime2;
            case 3:
                return this.measTime3;
            case 4:
                return this.measTime4;
            case 5:
                return this.measTime5;
            case 6:
                return this.measTime6;
        }
        return -1;
    }
}
