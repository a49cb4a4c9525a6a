/*
 * Maps rows of the T_VITAL_BLOOD_DT table to the fields of one object and back; the table holds
 * high and low pressure, pulse, date and minute, memo, source and flags. Instance loaders build
 * SQL, run it on AppState.mainDb and pass each row to readCursor. readCursor fills fields by
 * column position, so every SELECT must return columns in the order of columnNames and
 * createTableSql. Writes go through insert, update and markDeleted on a database the caller passes
 * in, and the static helpers check or change rows by date, minute and value. DALVAREN_SEND moves
 * among 0, 1, 10 and 11 through +1 and +10 steps, and the unsent readers pick rows by those
 * values. Each method that runs SQL catches its own exceptions and reports failure only through a
 * boolean, a status code, a log line or not at all.
 */
package app.db;

import android.content.ContentValues;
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
 * One row of T_VITAL_BLOOD_DT. Most reads exclude rows with DELETE_FLG 1, and DALVAREN_SEND tracks
 * send state through the values 0, 1, 10 and 11.
 */
public class BloodPressureRecord extends RecordBase {

	/** DEVICE_ID of the row (the base class's deviceId holds another column here). */
	private int deviceId2;

    /** T_VITAL_BLOOD_DT */
    private int year, month, day, hour, minute;					//年,月,日,時,分
    private int bloodH, bloodL, pulse;								//血圧(高),血圧(低),脈拍
    private int medicineFlg, entryKbn;								//薬フラグ, 測定区分
    private String memo;											//メモ
    /**
     * The three source strings default to empty, so insert never puts null into the NOT NULL
     * columns SOURCE_NAME, SOURCE_DEVICE_NAME and SOURCE_DEVICE_SERIAL unless a setter is given
     * null; readCursor overwrites them with what the row holds.
     */
    private String sourceName = "";									//測定ツール
    private String sourceDeviceName = "";
    private String sourceDeviceSerial = "";
    /**
     * Defaults to 1, so a record built in code and inserted without setManualFlg is stored as
     * MANUAL_FLG 1, which hasManualRecordWithValue treats as a match at its minute whatever the
     * values.
     */
    private int manualFlg = 1;									//マニュアルフラグ

    /**
     * Computed once, when the class loads, from the 22 names in columnNames, so the count follows
     * that list.
     */
    private static final int columnCount = columnNames().length;

    /**
     * The base-class date accessors here (getYear9, setYear, getMonth9, setMonth, getDay, setDay)
     * delegate to the year, month and day fields through the ...2 accessors, so both sets read and
     * write the same values.
     */
    @Override
    public int getYear9() {
        return getYear2();
    }

    @Override
    public void setYear(int year) {
        setYear2(year);
    }

    @Override
    public int getMonth9() {
        return getMonth2();
    }

    @Override
    public void setMonth(int month) {
        setMonth2(month);
    }

    @Override
    public int getDay() {
        return getDay2();
    }

    @Override
    public void setDay(int day) {
        setDay2(day);
    }

    /**
     * Every SQL string in the class takes the table name from here, except createTableSql, which
     * spells it out.
     */
    public static String getTableName() {
        return "T_VITAL_BLOOD_DT";
    }

    public static int getColumnCount() {
        return columnCount;
    }

    /** 入力値と同値で、同日・同時・同分のデータが無ければtrueを返す
     * */
    public static boolean hasRecordWithValue(final int sokuteiKbn, final long keyDate, final String value) {
        // Returns true when no live row at the key minute holds the given value, and false when
        // one does. It also returns false when anything throws, because b starts false and the
        // catch leaves it so.
        boolean b = false;
        // The pattern fixes the character positions that the substring calls below use: 0-3 year,
        // 5-6 month, 8-9 day, 11-12 hour and 14-15 minute; seconds are ignored. SimpleDateFormat
        // formats in the device's default time zone.
        final SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String kensakuSql = "";

        try {
            String keyDateStr = DateFormat.format(keyDate);

            // sokuteiKbn picks the compared column: 1 is BLOOD_H, 2 BLOOD_L, 3 PULSE. The date
            // parts are quoted text with leading zeros, and SQLite applies the column's INTEGER
            // affinity to such a literal before comparing, so '03' matches a stored MONTH of 3.
            if (sokuteiKbn == 1) {
                kensakuSql = "SELECT * FROM " + getTableName()
                        + " WHERE YEAR = '" + keyDateStr.substring(0, 4) + "' "
                        + " AND MONTH = '" + keyDateStr.substring(5, 7) + "' "
                        + " AND DAY = '" + keyDateStr.substring(8, 10) + "' "
                        + " AND HOUR = '" + keyDateStr.substring(11, 13) + "' "
                        + " AND MINUTE = '" + keyDateStr.substring(14, 16) + "' "
                        + " AND BLOOD_H = ? "
                        + " AND DELETE_FLG == '" + 0 + "' ";
            } else if (sokuteiKbn == 2) {
                kensakuSql = "SELECT * FROM " + getTableName()
                        + " WHERE YEAR = '" + keyDateStr.substring(0, 4) + "' "
                        + " AND MONTH = '" + keyDateStr.substring(5, 7) + "' "
                        + " AND DAY = '" + keyDateStr.substring(8, 10) + "' "
                        + " AND HOUR = '" + keyDateStr.substring(11, 13) + "' "
                        + " AND MINUTE = '" + keyDateStr.substring(14, 16) + "' "
                        + " AND BLOOD_L = ? "
                        + " AND DELETE_FLG == '" + 0 + "' ";
            } else if (sokuteiKbn == 3) {
                kensakuSql = "SELECT * FROM " + getTableName()
                        + " WHERE YEAR = '" + keyDateStr.substring(0, 4) + "' "
                        + " AND MONTH = '" + keyDateStr.substring(5, 7) + "' "
                        + " AND DAY = '" + keyDateStr.substring(8, 10) + "' "
                        + " AND HOUR = '" + keyDateStr.substring(11, 13) + "' "
                        + " AND MINUTE = '" + keyDateStr.substring(14, 16) + "' "
                        + " AND PULSE = ? "
                        + " AND DELETE_FLG == '" + 0 + "' ";
            }

            // Only 1, 2 and 3 build a query; for any other sokuteiKbn the SQL stays empty and no
            // argument array is passed. The value is bound as a string and compared with an
            // integer column under the same affinity rule, and the rows are only counted.
            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(kensakuSql,
                    kensakuSql.equals("") ? null : new String[] { value });
            int anCount = c.getCount();
            c.close();

            // One matching row is enough to give false; zero matches give true.
            if(anCount > 0) {
                b = false;
            } else {
                b = true;
            }

        } catch (Exception e) {
            Log.i("IsExistGoogleFitData", "IsExistGoogleFitData_err" + e.getMessage());
        }

        return b;
    }

    /** 入力値と同値またはマニュアル入力で、同日・同時・同分のデータが無ければtrueを返す
     * */
    public static boolean hasManualRecordWithValue(final int sokuteiKbn, final long keyDate, final String value) {
        // Same contract as hasRecordWithValue, except that a live row at that minute with
        // MANUAL_FLG 1 counts as a match whatever its value.
        boolean b = false;
        final SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String kensakuSql = "";

        try {
            String keyDateStr = DateFormat.format(keyDate);

            if (sokuteiKbn == 1) {
                // The value test and the MANUAL_FLG test sit inside parentheses, so the date,
                // minute and DELETE_FLG conditions still apply to the manual branch. Without them
                // the OR would split the WHERE clause and match live manual rows on any day.
                kensakuSql = "SELECT * FROM " + getTableName()
                        + " WHERE YEAR = '" + keyDateStr.substring(0, 4) + "' "
                        + " AND MONTH = '" + keyDateStr.substring(5, 7) + "' "
                        + " AND DAY = '" + keyDateStr.substring(8, 10) + "' "
                        + " AND HOUR = '" + keyDateStr.substring(11, 13) + "' "
                        + " AND MINUTE = '" + keyDateStr.substring(14, 16) + "' "
                        + " AND (BLOOD_H = ?"
                        + " OR MANUAL_FLG = '" + 1 + "')"
                        + " AND DELETE_FLG == '" + 0 + "' ";
            } else if (sokuteiKbn == 2) {
                kensakuSql = "SELECT * FROM " + getTableName()
                        + " WHERE YEAR = '" + keyDateStr.substring(0, 4) + "' "
                        + " AND MONTH = '" + keyDateStr.substring(5, 7) + "' "
                        + " AND DAY = '" + keyDateStr.substring(8, 10) + "' "
                        + " AND HOUR = '" + keyDateStr.substring(11, 13) + "' "
                        + " AND MINUTE = '" + keyDateStr.substring(14, 16) + "' "
                        + " AND (BLOOD_L = ?"
                        + " OR MANUAL_FLG = '" + 1 + "')"
                        + " AND DELETE_FLG == '" + 0 + "' ";
            } else if (sokuteiKbn == 3) {
                kensakuSql = "SELECT * FROM " + getTableName()
                        + " WHERE YEAR = '" + keyDateStr.substring(0, 4) + "' "
                        + " AND MONTH = '" + keyDateStr.substring(5, 7) + "' "
                        + " AND DAY = '" + keyDateStr.substring(8, 10) + "' "
                        + " AND HOUR = '" + keyDateStr.substring(11, 13) + "' "
                        + " AND MINUTE = '" + keyDateStr.substring(14, 16) + "' "
                        + " AND (PULSE = ?"
                        + " OR MANUAL_FLG = '" + 1 + "')"
                        + " AND DELETE_FLG == '" + 0 + "' ";
            }

            // As in hasRecordWithValue, an unknown sokuteiKbn leaves the SQL empty and an
            // exception leaves the result false.
            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(kensakuSql,
                    kensakuSql.equals("") ? null : new String[] { value });
            int anCount = c.getCount();
            c.close();

            if(anCount > 0) {
                b = false;
            } else {
                b = true;
            }

        } catch (Exception e) {
            Log.i("IsExistGoogleFitData", "IsExistGoogleFitData_err" + e.getMessage());
        }

        return b;
    }

    /** 同日・同時・同分のデータが無ければtrueを返す
     * */
    public static boolean hasRecordAtTime(final long setTime) {
        // Checks the minute only. Any live row sharing year, month, day, hour and minute with
        // setTime makes the result false, whatever its values or MANUAL_FLG. No such row gives
        // true, and an exception gives false.
        final SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String kensakuSql;
        boolean b = false;

        try {
            String keyDateStr = DateFormat.format(setTime);

            kensakuSql = "SELECT * FROM " + getTableName()
                    + " WHERE YEAR = '" + keyDateStr.substring(0, 4) + "' "
                    + " AND MONTH = '" + keyDateStr.substring(5, 7) + "' "
                    + " AND DAY = '" + keyDateStr.substring(8, 10) + "' "
                    + " AND HOUR = '" + keyDateStr.substring(11, 13) + "' "
                    + " AND MINUTE = '" + keyDateStr.substring(14, 16) + "' "
                    + " AND DELETE_FLG == '" + 0 + "' ";

            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(kensakuSql, null);
            int anCount = c.getCount();
            c.close();

            if(anCount > 0) {
                b = false;
            } else {
                b = true;
            }

        } catch (Exception e) {
            Log.i("IsExistGoogleFitTime", "IsExist_err" + e.getMessage());
        }

        return b;
    }

    /** 指定期間で送信フラグが0または10のデータの送信フラグに1を加算する */
    public static void markDalvarenSendRange(SQLiteDatabase db,
                                          final int a_SYY, final int a_SMM, final int a_SDD,
                                          final int a_EYY, final int a_EMM, final int a_EDD) {
        // An empty exclusion string makes the shared method skip the NOT IN clause, so every
        // matching row in the range is stepped.
        markDalvarenSendRangeExcluding(db, a_SYY, a_SMM, a_SDD, a_EYY, a_EMM, a_EDD, "");
    }

    /** 同上　※excludeIdsに含まれるＩＤは除外     */
    public static void markDalvarenSendRangeExcluding(SQLiteDatabase db,
                                                   final int a_SYY, final int a_SMM, final int a_SDD,
                                                   final int a_EYY, final int a_EMM, final int a_EDD,
                                                   String excludeIds) {
        try {
            // DALVAREN_SEND moves from 0 to 1 and from 10 to 11. Rows at any other value are left
            // alone, so repeating the call never adds twice. The day range is inclusive at both
            // ends and packed as Y*10000+M*100+D. Month 12 day 31 adds only 1231, which is below
            // the 10000 step to the next year, so packed values order the same way as calendar
            // days.
            String kensakuSql = "UPDATE " + getTableName() + " "
                    + "   SET DALVAREN_SEND = DALVAREN_SEND + 1 "

                    + " WHERE (DALVAREN_SEND = 0 "
                    + "   OR   DALVAREN_SEND = 10) "

                    + "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) >= " + (a_SYY * 10000 + a_SMM * 100 + a_SDD)

                    + "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) <= " + (a_EYY * 10000 + a_EMM * 100 + a_EDD);

            // excludeIds is a comma-separated list of row IDs. toNumberList writes each one back
            // as a parsed long, so only numbers reach the SQL. An entry that is not a number makes
            // it throw; the catch logs the message, and the UPDATE never runs, so no row changes.
            if (!excludeIds.equals("")) kensakuSql += " AND ID NOT IN ( " + toNumberList(excludeIds) + ") ";

            db.execSQL(kensakuSql);

        } catch (Exception e) {
            AppState.logError(getTableName() + " UpdateDalvarenSendKikan err! " + "msg=" + e.getMessage());
        }

    }

    /**
     * Splits on commas, trims each piece and appends Long.parseLong of it, joined by commas. For
     * example " 3, 7,12" becomes "3,7,12". An empty piece, as in "3,,7", throws
     * NumberFormatException to the caller.
     */
    private static String toNumberList(String a_list) {
        StringBuilder sb = new StringBuilder();
        for (String id : a_list.split(",")) {
            if (sb.length() > 0) sb.append(",");
            sb.append(Long.parseLong(id.trim()));
        }
        return sb.toString();
    }

    /**
     * 同日・同時・同分のデータの値を書き換え、同期日時を更新する
     * */
    public static boolean updateValueAndSyncTime(final int sokuteiKbn, final long keyDate, final String value, SQLiteDatabase db) {
        // Returns true once the statement has run, whether or not any row matched. It returns
        // false only for an unknown sokuteiKbn or an exception.
        boolean b = false;
        final SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String kensakuSql = "";

        try {
            String keyDateStr = DateFormat.format(keyDate);

            // Each branch sets the chosen column and stamps SYNC_ENT_DATETIME with
            // AppState.currentTimestamp(). It touches only live rows at the key minute whose
            // stored value differs from the new one, so a row already holding the value keeps its
            // old timestamp.
            if (sokuteiKbn == 1) {
                kensakuSql = "UPDATE " + getTableName()
                        + "  SET BLOOD_H = ?"
                        + "  ,   SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' "
                        + " WHERE YEAR = '" + keyDateStr.substring(0, 4) + "' "
                        + " AND MONTH = '" + keyDateStr.substring(5, 7) + "' "
                        + " AND DAY = '" + keyDateStr.substring(8, 10) + "' "
                        + " AND HOUR = '" + keyDateStr.substring(11, 13) + "' "
                        + " AND MINUTE = '" + keyDateStr.substring(14, 16) + "' "
                        + " AND BLOOD_H != ? "
                        + " AND DELETE_FLG == '" + 0 + "' ";
            } else if (sokuteiKbn == 2) {
                kensakuSql = "UPDATE " + getTableName()
                        + "  SET BLOOD_L = ?"
                        + "  ,   SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' "
                        + " WHERE YEAR = '" + keyDateStr.substring(0, 4) + "' "
                        + " AND MONTH = '" + keyDateStr.substring(5, 7) + "' "
                        + " AND DAY = '" + keyDateStr.substring(8, 10) + "' "
                        + " AND HOUR = '" + keyDateStr.substring(11, 13) + "' "
                        + " AND MINUTE = '" + keyDateStr.substring(14, 16) + "' "
                        + " AND BLOOD_L !=  ? "
                        + " AND DELETE_FLG == '" + 0 + "' ";
            } else if (sokuteiKbn == 3) {
                kensakuSql = "UPDATE " + getTableName()
                        + "  SET PULSE = ?"
                        + "  ,   SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' "
                        + " WHERE YEAR = '" + keyDateStr.substring(0, 4) + "' "
                        + " AND MONTH = '" + keyDateStr.substring(5, 7) + "' "
                        + " AND DAY = '" + keyDateStr.substring(8, 10) + "' "
                        + " AND HOUR = '" + keyDateStr.substring(11, 13) + "' "
                        + " AND MINUTE = '" + keyDateStr.substring(14, 16) + "' "
                        + " AND PULSE !=  ? "
                        + " AND DELETE_FLG == '" + 0 + "' ";
            }

            if (kensakuSql.equals("")) {
                b = false;

            } else {
                // The same value fills both placeholders, the SET and the != test. For example,
                // with sokuteiKbn 1 and value "130", a row at that minute with BLOOD_H 125 becomes
                // 130 and is stamped, while a row already at 130 is left as it is.
                db.execSQL(kensakuSql, new Object[] { value, value });
                b = true;
            }

        } catch (Exception e) {
            Log.i("InsertGoogleFitData", "UPDATE_err" + e.getMessage());
            e.getMessage();
            b = false;
        }

        return b;
    }


    /** 送信フラグが0または1のデータの送信フラグに10を加算する       */
    public static void markDalvarenSendPending(SQLiteDatabase db) {

        try {
            // Adds 10 to rows at 0 or 1, giving 10 or 11. Together with the +1 in
            // markDalvarenSendRange, a row ends at 11 once both steps have run, whichever ran first.
            // Exceptions are swallowed, so the caller cannot tell that an update failed.
            String kensakuSql = "UPDATE " + getTableName() + " "
                    + "   SET DALVAREN_SEND = DALVAREN_SEND + 10  "

                    + " WHERE (DALVAREN_SEND = 0 "
                    + "   OR   DALVAREN_SEND = 1) ";

            db.execSQL(kensakuSql);

        } catch (Exception e) {
        }

    }

    /** 指定期間で送信フラグが0または1のデータの送信フラグに10を加算する            */
    public static void markDalvarenSendRangeAll(SQLiteDatabase db,
                                             final int a_SYY, final int a_SMM, final int a_SDD,
                                             final int a_EYY, final int a_EMM, final int a_EDD) {
        try {
            // Same +10 step as markDalvarenSendPending, limited to the inclusive packed day range.
            // Errors are swallowed here as well.
            String kensakuSql = "UPDATE " + getTableName() + " "
                    + "   SET DALVAREN_SEND = DALVAREN_SEND + 10 "

                    + " WHERE (DALVAREN_SEND = 0 "
                    + "   OR   DALVAREN_SEND = 1) "
                    + "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) >= " + (a_SYY * 10000 + a_SMM * 100 + a_SDD)

                    + "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) <= " + (a_EYY * 10000 + a_EMM * 100 + a_EDD);

            db.execSQL(kensakuSql);

        } catch (Exception e) {
        }

    }

    public void setSourceName(String a_value) {
        this.sourceName = a_value;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceDeviceName(String a_value) {
        this.sourceDeviceName = a_value;
    }

    public String getSourceDeviceName() {
        return sourceDeviceName;
    }

    public void setSourceDeviceSerial(String a_value) {
        this.sourceDeviceSerial = a_value;
    }

    public String getSourceDeviceSerial() {
        return sourceDeviceSerial;
    }

    /**
     * insert and update store this as MANUAL_FLG; hasManualRecordWithValue treats the value 1 as a
     * manual entry.
     */
    public void setManualFlg(int a_manualFlg) {
        this.manualFlg = a_manualFlg;
    }

    public int getManualFlg() {
        return manualFlg;
    }

    public void setYear2(int a_Year) {
        year = a_Year;
    }

    public int getYear2() {
        return year;
    }

    public void setMonth2(int a_month) {
        month = a_month;
    }

    public int getMonth2() {
        return month;
    }

    public void setDay2(int a_day) {
        day = a_day;
    }

    public int getDay2() {
        return day;
    }

    public void setHour(int a_hour) {
        hour = a_hour;
    }

    public int getHour() {
        return hour;
    }

    public void setMinute(int a_minute) {
        minute = a_minute;
    }

    public int getMinute() {
        return minute;
    }

    public void setBloodH(int a_BloodH) {
        bloodH = a_BloodH;
    }

    /**
     * Parses the text as a decimal integer. Anything Integer.parseInt rejects, such as null, an
     * empty string, "120 " with a trailing space or "120.5", stores 0 instead of throwing.
     */
    public void setBloodHText(String a_BloodH) {
        try {
            bloodH = Integer.parseInt(a_BloodH);
        } catch (NumberFormatException e) {
            bloodH = 0;
        }
    }

    public int getBloodH() {
        return bloodH;
    }

    public void setBloodL(int a_BloodL) {
        bloodL = a_BloodL;
    }

    /**
     * Same rule as setBloodHText: text that does not parse stores 0.
     */
    public void setBloodLText(String a_BloodL) {
        try {
            bloodL = Integer.parseInt(a_BloodL);
        } catch (NumberFormatException e) {
            bloodL = 0;
        }
    }

    public int getBloodL() {
        return bloodL;
    }

    public void setPulse(int a_Pulse) {
        pulse = a_Pulse;
    }

    public int getPulse() {
        return pulse;
    }

    /**
     * loadEntryKbnRange and loadEntryKbnDailyAverage only return rows whose ENTRY_KBN is 1 or 2.
     */
    public void setEntryKbn(int a_entryKbn) {
        entryKbn = a_entryKbn;
    }

    public int getEntryKbn() {
        return entryKbn;
    }

    /**
     * Stored in the MEDICE_FLG column. The daily average keeps the largest value of each group, so
     * one flagged reading marks its whole day and ENTRY_KBN group.
     */
    public void setMedicineFlg(int a_medicineFlg) {
        medicineFlg = a_medicineFlg;
    }

    public int getMedicineFlg() {
        return medicineFlg;
    }

    public void setMemo(String a_memo) {
        memo = a_memo;
    }

    public String getMemo() {
        return memo;
    }

    public String getDateLabel() {
        return AppState.formatDate(year, month, day);
    }

    /**
     * Zero-pads both parts to two digits: hour 7, minute 5 gives "0705", so these keys sort as
     * text in time order.
     */
    public String getHourMinuteKey() {
        return String.format("%02d%02d", hour, minute);
    }

    /**
     * Same padding with a colon between: hour 7, minute 5 gives "07:05".
     */
    public String getTimeLabel() {
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }

    public Date getDate() {
        try {
            // Returns null when AppState.parseSlashDate throws.
            return AppState.parseSlashDate(String.format("%04d/%02d/%02d", year, month, day));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the same packed form that the SQL range filters build from YEAR, MONTH and DAY, so its
     * result can be compared directly with their bounds.
     */
    public int getDateInt() {
        return year * 10000 + month * 100 + day;
    }

    /**
     * Text form of the same date with fixed widths: a four-digit year, then a two-digit month and
     * day. Its text order therefore matches getDateInt's numeric order for years of up to four
     * digits.
     */
    public String getDateKey() {
        return String.format("%04d%02d%02d", year, month, day);
    }

    /**
     * Packs the time as hour*100 + minute: hour 7, minute 5 gives 705, and hour 23, minute 59
     * gives 2359.
     */
    public int getTimeInt() {
        return hour * 100 + minute;
    }

    /**
     * Lists the 22 columns in the table's physical order. columnTypes gives the type at each same
     * index, and createTableSql declares the columns in this order. readCursor reads by this
     * position, so changing the order here without matching all three breaks every load.
     */
    public static String[] columnNames() {
        return new String[] {
                "ID",
                "YEAR",
                "MONTH",
                "DAY",
                "BLOOD_H",
                "BLOOD_L",
                "DALVAREN_SEND",
                "HOUR",
                "MINUTE",
                "PULSE",
                "ENTRY_KBN",
                "MEDICE_FLG",
                "MEMO",
                "DEVICE_ID",
                "SUB_ID",
                "DELETE_FLG",
                "SYNC_ENT_DATETIME",
                "SYNC_KEY_DATETIME",
                "SOURCE_NAME",
                "SOURCE_DEVICE_NAME",
                "SOURCE_DEVICE_SERIAL",
                "MANUAL_FLG"
        };
    }

    /**
     * Must stay index-aligned with columnNames. The three source text columns are NOT NULL with an
     * empty default, which matches the field defaults.
     */
    public static String[] columnTypes() {
        return new String[] {
                "INTEGER PRIMARY KEY AUTOINCREMENT",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "TEXT",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "TEXT",
                "TEXT",
                "TEXT NOT NULL DEFAULT ''",
                "TEXT NOT NULL DEFAULT ''",
                "TEXT NOT NULL DEFAULT ''",
                "INTEGER"
        };
    }

    /**
     * Declares the same columns in the same order as columnNames and columnTypes, so SELECT * on a
     * table created this way returns columns in the order readCursor expects.
     */
    public static String createTableSql() {
        return " CREATE TABLE T_VITAL_BLOOD_DT  (      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,      YEAR                           INTEGER,      MONTH                          INTEGER,      DAY                            INTEGER,      BLOOD_H                        INTEGER,      BLOOD_L                        INTEGER,      DALVAREN_SEND                     INTEGER,      HOUR                           INTEGER,      MINUTE                         INTEGER,      PULSE                          INTEGER,      ENTRY_KBN                      INTEGER,      MEDICE_FLG                     INTEGER,      MEMO                           TEXT,  DEVICE_ID         INTEGER,  SUB_ID            INTEGER,  DELETE_FLG        INTEGER,  SYNC_ENT_DATETIME TEXT,  SYNC_KEY_DATETIME TEXT,  SOURCE_NAME TEXT NOT NULL DEFAULT '',  SOURCE_DEVICE_NAME TEXT NOT NULL DEFAULT '',  SOURCE_DEVICE_SERIAL TEXT NOT NULL DEFAULT '',  MANUAL_FLG        INTEGER  ) ";
    }

    /**
     * 最大最小取得
     * @param a_startDate
     * @param a_endDate
     * @param a_MaxMinArry      [0]:最大値  [1]:最小値
     * @return 常に0
     */
    public int computeRangeExtremes(Date a_startDate, Date a_endDate, int[] a_MaxMinArry) {
        try {
            // java.util.Date counts years from 1900 and months from 0, hence the +1900 and +1;
            // getDate is the day of the month.
            int a_SYY = a_startDate.getYear() + 1900;
            int a_SMM = a_startDate.getMonth() + 1;
            int a_SDD = a_startDate.getDate();

            int a_EYY = a_endDate.getYear() + 1900;
            int a_EMM = a_endDate.getMonth() + 1;
            int a_EDD = a_endDate.getDate();

            // An aggregate query without GROUP BY returns exactly one row, so the loop below runs
            // once. Deleted rows are excluded, and both ends of the packed day range are
            // inclusive.
            String readSQL = ""
                    + " SELECT MAX(BLOOD_H), MAX(BLOOD_L), MAX(PULSE), MIN(BLOOD_H), MIN(BLOOD_L), MIN(PULSE) ";

            readSQL += " FROM " + BloodPressureRecord.getTableName();

            readSQL += " WHERE DELETE_FLG = 0";

            readSQL += "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) >= " + (a_SYY * 10000 + a_SMM * 100 + a_SDD);

            readSQL += "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) <= " + (a_EYY * 10000 + a_EMM * 100 + a_EDD);

            SQLiteCursor kj = (SQLiteCursor)AppState.mainDb.rawQuery(readSQL, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();
            for (int i = 0; i < kjLen; i++) {
                // The maximum is the larger of MAX(BLOOD_H) and MAX(BLOOD_L), raised to MAX(PULSE)
                // when that is larger and not -1. The minimum mirrors this with the MIN columns.
                // For example, maxima 150, 95, 110 and minima 110, 70, 60 give [0] = 150 and [1] =
                // 60.
                if(kj.getInt(0) > kj.getInt(1)) {
                    a_MaxMinArry[0] = kj.getInt(0);
                } else {
                    a_MaxMinArry[0] = kj.getInt(1);
                }
                if(kj.getInt(2) != -1) {
                    if (a_MaxMinArry[0] < kj.getInt(2)) {
                        a_MaxMinArry[0] = kj.getInt(2);
                    }
                }
                if(kj.getInt(3) < kj.getInt(4)) {
                    a_MaxMinArry[1] = kj.getInt(3);
                } else {
                    a_MaxMinArry[1] = kj.getInt(4);
                }
                if(kj.getInt(5) != -1) {
                    if (a_MaxMinArry[1] > kj.getInt(5)) {
                        a_MaxMinArry[1] = kj.getInt(5);
                    }
                }

                kj.moveToNext();
            }
            kj.close();
        } catch (Exception e) {
        }
        // The result is always 0. An exception leaves a_MaxMinArry holding whatever was written
        // before it, and a_MaxMinArry needs at least two slots.
        return 0;
    }

    // *********************************
    // 指定したIDに対応するレコードを読み込む
    //
    // int a_id 対象とするID
    //
    // 戻り値 true 読み込み正常
    //        false 読み込み異常
    // *********************************
    public boolean loadById(int a_id) {
        // Returns true whenever the query runs, even when no live row has that ID; the fields then
        // keep their previous values. reloadById reports a missing row as false instead.
        Boolean b = false;

        try {
            String readSQL = "";

            readSQL += "" + "SELECT * ";
            readSQL += "  FROM " + BloodPressureRecord.getTableName();
            readSQL += "  WHERE ID = " + a_id;

            readSQL += "    AND DELETE_FLG = 0 ";

            SQLiteCursor kj = (SQLiteCursor)AppState.mainDb.rawQuery(readSQL, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();
            // ID is the primary key, so at most one row is read into this object.
            for (int i = 0; i < kjLen; i++) {
                readCursor(kj);

                kj.moveToNext();
            }
            kj.close();
            b = true;
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    // *********************************
    // 保持しているIDに対応するレコードを読み込む
    //
    // 戻り値 true 読み込み正常
    //        false 読み込み異常
    // *********************************
    public boolean reloadById() {
        Boolean b = false;

        try {
            // Uses recordId, which readCursor sets from column 0, and excludes soft-deleted rows.
            String readSQL = ""
                    + "SELECT * FROM " + getTableName()
                    + " WHERE ID IS NOT NULL "
                    + "   AND DELETE_FLG = 0 "
                    + "   AND ID = " + recordId + " ";

            SQLiteCursor kj = (SQLiteCursor) AppState.mainDb.rawQuery(readSQL, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();

            b = false;
            // b becomes true only inside the loop, so false means no live row with that ID or an
            // error.
            for (int i = 0; i < kjLen; i++) {
                readCursor(kj);

                kj.moveToNext();

                b = true;
            }
            kj.close();
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    // *********************************
    // 同期キー日時に対応するレコードを読み込む
    //
    // 戻り値 true 該当あり
    //        false 該当なし・読み込み異常
    // *********************************
    public boolean loadBySyncKey(SQLiteDatabase db, String a_syncKey) {
        Boolean b;

        try {
            // There is no DELETE_FLG filter, so soft-deleted rows match too. The key is bound as a
            // parameter and compared as text. If several rows share the key, each is read in turn
            // and the last one's values remain.
            String readSQL = "SELECT * FROM " + getTableName()
                    + " WHERE SYNC_KEY_DATETIME = ? ";

            SQLiteCursor kj = (SQLiteCursor) AppState.mainDb.rawQuery(readSQL, new String[] { a_syncKey });
            int kjLen = kj.getCount();

            if (kjLen > 0) {
                kj.moveToFirst();
                for (int i = 0; i < kjLen; i++) {
                    readCursor(kj);
                    kj.moveToNext();
                }
                kj.close();
                b = true;
            } else {
                kj.close();
                b = false;
            }
        } catch (Exception e) {
            b = false;
            AppState.logError(getTableName() + " getSyncKeyData err! " + "msg=" + e.getMessage());
        }
        return b;
    }

    public boolean loadByDates(ArrayList<BloodPressureRecord> a_bpList, String[] a_sworkDate) {
        // Results are appended to a_bpList. The list is not cleared first, and the same holds for
        // the other list loaders.
        boolean b = false;

        try {
            String readSQL = "";
            String sDateList = "";
            // Each entry must be a packed day number like the one getDateInt returns.
            // Long.parseLong rejects anything else, and the method then returns false with the
            // list unchanged, because the query has not yet run. Parsing also keeps the IN list to
            // numbers.
            for (int i = 0; a_sworkDate.length > i; i++) {
                if (sDateList.equals("")) {
                    sDateList += Long.parseLong(a_sworkDate[i].trim());
                } else {
                    sDateList += "," + Long.parseLong(a_sworkDate[i].trim());
                }
            }

            readSQL = "SELECT * FROM " + getTableName()
                    + " WHERE (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY)" + " IN (" + sDateList + ")";

            readSQL += "   AND DELETE_FLG = 0 ";

            // Rows sort by date and time, and SYNC_ENT_DATETIME breaks ties within a minute.
            readSQL += " ORDER BY YEAR, MONTH, DAY, HOUR, MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor kj = (SQLiteCursor) AppState.mainDb.rawQuery(readSQL, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();

            for (int i = 0; i < kjLen; i++) {
                BloodPressureRecord bp = new BloodPressureRecord();
                bp.readCursor(kj);
                a_bpList.add(bp);
                kj.moveToNext();
            }
            kj.close();

            b = true;
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    /**
     * 期間指定で血圧リストを読み込む
     *
     * @param a_bpList
     *            血圧リスト
     * @param a_SYY
     *            開始年
     * @param a_SMM
     *            開始月
     * @param a_SDD
     *            開始日
     * @param a_EYY
     *            終了年
     * @param a_EMM
     *            終了月
     * @param a_EDD
     *            終了日
     * @param a_applyManualDeleteFilter
     *            trueの場合、削除済みデータを除く
     * @return true 読み込み正常
     *         false 読み込み異常
     */
    public boolean loadRangeFiltered(ArrayList<BloodPressureRecord> a_bpList,
                                     final int a_SYY, final int a_SMM, final int a_SDD,
                                     final int a_EYY, final int a_EMM, final int a_EDD,
                                     final boolean a_applyManualDeleteFilter) {
        boolean b = false;

        try {
            String readSQL = "";

            readSQL += "" + "SELECT * FROM " + getTableName();

            readSQL += " WHERE YEAR IS NOT NULL ";

            // The flag's only effect is this DELETE_FLG filter; with false, soft-deleted rows come
            // back along with live ones.
            if (a_applyManualDeleteFilter) {
                readSQL += "   AND DELETE_FLG = 0 ";
            }

            readSQL += "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) >= " + (a_SYY * 10000 + a_SMM * 100 + a_SDD);

            readSQL += "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) <= " + (a_EYY * 10000 + a_EMM * 100 + a_EDD);

            readSQL += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor kj = (SQLiteCursor) AppState.mainDb.rawQuery(readSQL, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();

            for (int i = 0; i < kjLen; i++) {
                BloodPressureRecord bp = new BloodPressureRecord();
                bp.readCursor(kj);
                a_bpList.add(bp);
                kj.moveToNext();
            }
            kj.close();

            b = true;
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    /**
     * 期間指定で血圧リストを読み込む
     *
     * @param a_bpList
     *            血圧リスト
     * @param a_SYY
     *            開始年
     * @param a_SMM
     *            開始月
     * @param a_SDD
     *            開始日
     * @param a_EYY
     *            終了年
     * @param a_EMM
     *            終了月
     * @param a_EDD
     *            終了日
     * @return true 読み込み正常
     *         false 読み込み異常
     */
    public boolean loadRange(ArrayList<BloodPressureRecord> a_bpList,
                             final int a_SYY, final int a_SMM, final int a_SDD,
                             final int a_EYY, final int a_EMM, final int a_EDD) {

        // Passes false, so soft-deleted rows are returned along with live ones.
        return loadRangeFiltered(a_bpList, a_SYY, a_SMM, a_SDD, a_EYY, a_EMM, a_EDD, false);
    }

    /**
     * 期間指定で測定区分が1または2の血圧リストを読み込む
     *
     * @return true 読み込み正常
     *         false 読み込み異常
     */
    public boolean loadEntryKbnRange(ArrayList<BloodPressureRecord> a_bpList,
                                     final int a_SYY, final int a_SMM, final int a_SDD,
                                     final int a_EYY, final int a_EMM, final int a_EDD) {
        boolean b = false;

        try {
            String readSQL = "";

            readSQL += "SELECT * FROM " + getTableName();

            readSQL += " WHERE DELETE_FLG = 0 ";

            readSQL += "   AND (ENTRY_KBN = 1  "
                    + "    OR  ENTRY_KBN = 2)  ";

            readSQL += "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) >= " + (a_SYY * 10000 + a_SMM * 100 + a_SDD);

            readSQL += "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) <= " + (a_EYY * 10000 + a_EMM * 100 + a_EDD);

            // Orders by day and then ENTRY_KBN only, so rows sharing a day and ENTRY_KBN have no
            // defined order between them.
            readSQL += " ORDER BY YEAR , MONTH , DAY , ENTRY_KBN";

            SQLiteCursor kj = (SQLiteCursor) AppState.mainDb.rawQuery(readSQL, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();

            for (int i = 0; i < kjLen; i++) {
                BloodPressureRecord bp = new BloodPressureRecord();
                bp.readCursor(kj);
                a_bpList.add(bp);
                kj.moveToNext();
            }
            kj.close();

            b = true;
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    /**
     * 期間指定で測定区分が1または2の血圧を日・測定区分ごとに平均して読み込む
     *
     * @return true 読み込み正常
     *         false 読み込み異常
     */
    public boolean loadEntryKbnDailyAverage(ArrayList<BloodPressureRecord> a_bpList,
                                            final int a_SYY, final int a_SMM, final int a_SDD,
                                            final int a_EYY, final int a_EMM, final int a_EDD) {
        boolean b = false;

        try {
            String readSQL = "";

            // Selects 22 columns at the same positions as SELECT *, so readCursor can fill a
            // record from each group. BLOOD_H, BLOOD_L and PULSE become averages, and MEDICE_FLG
            // becomes the group's maximum. MEMO joins the non-empty memos with "/", or is empty
            // when there are none. SQLite fills the other, bare columns from a row of the group;
            // with the single MAX here, that is a row holding the largest MEDICE_FLG.
            readSQL += "SELECT ID, YEAR, MONTH, DAY, AVG(BLOOD_H), AVG(BLOOD_L), DALVAREN_SEND, HOUR, MINUTE, AVG(PULSE), ENTRY_KBN, MAX(MEDICE_FLG), (CASE WHEN GROUP_CONCAT(CASE WHEN MEMO <>  \"\"  THEN MEMO ELSE NULL END, \"/\") IS NULL THEN \"\" ELSE GROUP_CONCAT(CASE WHEN MEMO <>  \"\"  THEN MEMO ELSE NULL END, \"/\") END) AS MEMO, DEVICE_ID, SUB_ID, DELETE_FLG, SYNC_ENT_DATETIME, SYNC_KEY_DATETIME, SOURCE_NAME, SOURCE_DEVICE_NAME, SOURCE_DEVICE_SERIAL, MANUAL_FLG "
                    + " FROM " + getTableName();

            readSQL += " WHERE DELETE_FLG = 0 ";

            readSQL += "   AND (ENTRY_KBN = 1  "
                    + "    OR  ENTRY_KBN = 2)  ";

            readSQL += "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) >= " + (a_SYY * 10000 + a_SMM * 100 + a_SDD);

            readSQL += "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) <= " + (a_EYY * 10000 + a_EMM * 100 + a_EDD);

            // The query gives one output row per day and ENTRY_KBN. It has no ORDER BY, so it does
            // not fix the order of the groups.
            readSQL += " GROUP BY YEAR , MONTH , DAY , ENTRY_KBN";

            SQLiteCursor kj = (SQLiteCursor) AppState.mainDb.rawQuery(readSQL, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();

            for (int i = 0; i < kjLen; i++) {
                BloodPressureRecord bp = new BloodPressureRecord();
                // readCursor reads the three averaged columns with getInt; the next lines
                // overwrite them with rounded values read as doubles.
                bp.readCursor(kj);
                // 平均値は四捨五入して整数にする
                bp.bloodH = bloodH = new BigDecimal(kj.getDouble(4)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                bp.bloodL = bloodL = new BigDecimal(kj.getDouble(5)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                // Each assignment also stores the rounded value on this object, so after the loop
                // this instance holds the last group's averages. ROUND_HALF_UP takes 120.5 to 121
                // and 120.4 to 120.
                bp.pulse = pulse = new BigDecimal(kj.getDouble(9)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                a_bpList.add(bp);
                kj.moveToNext();
            }
            kj.close();

            b = true;
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    /**
     * 月単位で血圧リストを読み込む
     *
     * @param a_bpList
     *            血圧リスト
     * @param a_OrderFlg
     *            順番フラグ（true：昇順／false：降順）
     * @return true 読み込み正常
     *         false 読み込み異常
     */
    public boolean loadMonth(ArrayList<BloodPressureRecord> a_bpList, boolean a_OrderFlg) {
        boolean b = false;

        try {
            String readSQL = "";

            readSQL += "" + "SELECT * FROM " + getTableName();

            readSQL += " WHERE YEAR IS NOT NULL ";

            readSQL += "   AND  DELETE_FLG = 0 ";

            // The filter uses this record's year and month, so set them before calling.
            readSQL += "   AND YEAR = " + year;

            readSQL += "   AND MONTH = " + month;

            // 昇順の場合
            if(a_OrderFlg) {
                // Ascending order breaks ties within a minute by SYNC_KEY_DATETIME and then
                // SYNC_ENT_DATETIME.
                readSQL += " ORDER BY YEAR , MONTH , "
                        + "DAY , HOUR , MINUTE"
                        + ", SYNC_KEY_DATETIME, SYNC_ENT_DATETIME";
                // 降順の場合
            } else {
                // The descending branch reverses year, month, day and the sync times, but HOUR and
                // MINUTE stay ascending. Days therefore run newest first, while readings within a
                // day run earliest first.
                readSQL += " ORDER BY YEAR DESC, MONTH DESC, "
                        + "DAY DESC, HOUR , MINUTE"
                        + ", SYNC_KEY_DATETIME DESC, SYNC_ENT_DATETIME DESC";
            }

            SQLiteCursor kj = (SQLiteCursor) AppState.mainDb.rawQuery(readSQL, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();

            for (int i = 0; i < kjLen; i++) {
                BloodPressureRecord bp = new BloodPressureRecord();
                bp.readCursor(kj);
                a_bpList.add(bp);
                kj.moveToNext();
            }
            kj.close();

            b = true;
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    /**
     * 送信フラグが0または1のデータを読み込む
     *
     * @param a_dalvarenList
     *            血圧リスト
     *
     * @return true 読み込み正常
     *         false 読み込み異常
     */
    public boolean loadUnsent(ArrayList<BloodPressureRecord> a_dalvarenList) {
        boolean b = false;

        try {
            String readSQL = "";

            readSQL += "" + "SELECT * FROM " + getTableName();

            // Rows at 0 or 1 are those that the +10 step of markDalvarenSendPending or
            // markDalvarenSendRangeAll has not yet reached. Soft-deleted rows are excluded here,
            // unlike in loadUnsentBetween.
            readSQL += " WHERE (DALVAREN_SEND = 0 "
                    + "  OR DALVAREN_SEND = 1) ";

            readSQL += "   AND DELETE_FLG = 0 ";

            readSQL += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor kj = (SQLiteCursor)AppState.mainDb.rawQuery(readSQL, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();

            for (int i = 0; i < kjLen; i++) {
                BloodPressureRecord bp = new BloodPressureRecord();
                bp.readCursor(kj);
                a_dalvarenList.add(bp);
                kj.moveToNext();
            }
            kj.close();

            b = true;
        } catch (Exception e) {
            e.getMessage();
            b = false;
        }
        return b;
    }

    /**
     * 指定した同期日時の範囲で送信フラグが0または10のデータを読み込む
     *
     * @param a_dalvarenList
     *            血圧リスト
     * @param a_timerdatetime
     *            開始日時（この日時を含む）
     * @param a_timerdatetime2
     *            終了日時（この日時を含まない）
     * @return true 読み込み正常
     *         false 読み込み異常
     */
    public boolean loadUnsentBetween(ArrayList<BloodPressureRecord> a_dalvarenList, String a_timerdatetime, String a_timerdatetime2) {
        Boolean b = false;

        try {
            String readSQL = "";
            readSQL += "SELECT * FROM " + getTableName();

            // Rows at 0 or 10 are those that the +1 step of markDalvarenSendRange has not yet
            // reached.
            readSQL += " WHERE (DALVAREN_SEND = 0 ";
            readSQL += "  OR DALVAREN_SEND = 10) ";

            // The bounds are compared as text, so they must use the same format as the stored
            // SYNC_ENT_DATETIME values for the range to order correctly. The start is inclusive
            // and the end exclusive, so windows that share a boundary never read a row twice.
            // There is no DELETE_FLG filter: markDeleted resets DALVAREN_SEND to 0 and stamps
            // SYNC_ENT_DATETIME, so a soft-deleted row is read in the window of its deletion.
            readSQL += "   AND (SYNC_ENT_DATETIME >= ? ";
            readSQL += "   AND  SYNC_ENT_DATETIME <  ?) ";

            readSQL += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor kj = (SQLiteCursor)AppState.mainDb.rawQuery(readSQL, new String[] { a_timerdatetime, a_timerdatetime2 });
            int kjLen = kj.getCount();
            kj.moveToFirst();

            for (int i = 0; i < kjLen; i++) {
                BloodPressureRecord bp = new BloodPressureRecord();
                bp.readCursor(kj);
                a_dalvarenList.add(bp);
                kj.moveToNext();
            }
            kj.close();

            b = true;
        } catch (Exception e) {
            AppState.logError(getTableName() + " GetNotSendKikanData err! " + "msg=" + e.getMessage());

            b = false;
        }
        return b;
    }

    // T_VITAL_BLOOD_DT INSERT
    public void insert(SQLiteDatabase db) {
        try {
            /** INSERT先テーブルを特定する **/
            String tblName = getTableName();

            ContentValues values = new ContentValues();
            values.put("YEAR", year);
            values.put("MONTH", month);
            values.put("DAY", day);
            values.put("HOUR", hour);
            values.put("MINUTE", minute);
            values.put("BLOOD_H", bloodH);
            values.put("BLOOD_L", bloodL);
            values.put("PULSE", pulse);
            values.put("MEDICE_FLG", medicineFlg);
            values.put("ENTRY_KBN", entryKbn);
            values.put("MEMO", memo);

            // DALVAREN_SEND is written from the base-class deviceId, which readCursor fills from
            // that same column, so a record read and then written back keeps its send state.
            values.put("DALVAREN_SEND", deviceId);

            values.put("DEVICE_ID", deviceId2);
            values.put("SUB_ID", subId);
            values.put("DELETE_FLG", deleteFlg);
            // Both sync datetimes are copied as they stand; insert stamps no current time.
            values.put("SYNC_ENT_DATETIME", syncEntDatetime);
            values.put("SYNC_KEY_DATETIME", syncKeyDatetime);
            values.put("SOURCE_NAME", sourceName); //測定ツール
            values.put("SOURCE_DEVICE_NAME", sourceDeviceName); //デバイス名
            values.put("SOURCE_DEVICE_SERIAL", sourceDeviceSerial); //デバイスシリアルナンバー
            values.put("MANUAL_FLG", manualFlg); //マニュアルフラグ

            // ID is not put, so SQLite assigns a new one. recordId on this object is not changed,
            // and the row ID that db.insert returns is not kept.
            db.insert(tblName, null, values);

        } catch (Exception e) {
            AppState.logError(getTableName() + " Insert err! " + "msg=" + e.getMessage());
        }
    }

    @Override
    String getSubId() {
        return "ID";
    }

    public void markDeleted(SQLiteDatabase db) {
        // This is a soft delete. The row stays, with DELETE_FLG 1, and reads that filter on
        // DELETE_FLG = 0 stop returning it. DALVAREN_SEND goes back to 0 and SYNC_ENT_DATETIME is
        // stamped so the deletion is sent again. Exceptions are dropped.
        try {
            /** UPDATE先テーブルを特定する   **/
            String tblName = getTableName();

            /** SQLを組み立てる **/
            String updateSQL = "UPDATE " + tblName
                    + "  SET DELETE_FLG = " + 1 + ", "
                    + "     DALVAREN_SEND = " + 0 + ", "
                    + "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' "
                    + " WHERE ID = " + recordId;

            /** UPDATEを実施する **/
            db.execSQL(updateSQL);

        } catch (Exception e) {
        }
    }

    public void update(SQLiteDatabase db) {
        try {
            String tableName = getTableName();

            ContentValues values = new ContentValues();
            values.put("YEAR", year);
            values.put("MONTH", month);
            values.put("DAY", day);
            values.put("HOUR", hour);
            values.put("MINUTE", minute);
            values.put("BLOOD_H", bloodH);
            values.put("BLOOD_L", bloodL);
            values.put("PULSE", pulse);
            values.put("MEDICE_FLG", medicineFlg);
            values.put("ENTRY_KBN", entryKbn);
            values.put("MEMO", memo);

            // As in insert, DALVAREN_SEND comes from deviceId.
            values.put("DALVAREN_SEND", deviceId);

            values.put("DEVICE_ID", deviceId2);
            values.put("SUB_ID", subId);
            values.put("DELETE_FLG", deleteFlg);
            values.put("SYNC_ENT_DATETIME", syncEntDatetime);
            values.put("SYNC_KEY_DATETIME", syncKeyDatetime);
            // The three SOURCE_ columns are not put, so update leaves their stored values as they
            // are.
            values.put("MANUAL_FLG", manualFlg);

            String[] whereArgs = new String[] { String.valueOf(recordId) };
            String whereClause = "ID = ?";

            // The row is chosen by recordId. If no row has that ID, nothing changes and no error
            // is raised.
            db.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            AppState.logError(getTableName() + " Update err! " + "msg=" + e.getMessage());
        }
    }

    // カーソルの現在行の値を各項目にセットする
    public void readCursor(SQLiteCursor a_cursor) {
        try {
            // Reads by position, not by name: wo walks columns 0 to 21 in columnNames order. The
            // cursor must therefore come from SELECT * on this table or from a select list in the
            // same order, as in loadEntryKbnDailyAverage.
            int wo = 0;
            recordId = a_cursor.getInt(wo++);
            year = a_cursor.getInt(wo++);
            month = a_cursor.getInt(wo++);
            day = a_cursor.getInt(wo++);
            bloodH = a_cursor.getInt(wo++);
            bloodL = a_cursor.getInt(wo++);
            // Column 6 is DALVAREN_SEND, kept in the base-class deviceId field.
            deviceId = a_cursor.getInt(wo++);
            hour = a_cursor.getInt(wo++);
            minute = a_cursor.getInt(wo++);
            pulse = a_cursor.getInt(wo++);
            entryKbn = a_cursor.getInt(wo++);
            medicineFlg = a_cursor.getInt(wo++);
            memo = a_cursor.getString(wo++);

            // Column 13 is DEVICE_ID.
            deviceId2 = a_cursor.getInt(wo++);
            subId = a_cursor.getInt(wo++);
            deleteFlg = a_cursor.getInt(wo++);
            syncEntDatetime = a_cursor.getString(wo++);
            syncKeyDatetime = a_cursor.getString(wo++);
            sourceName = a_cursor.getString(wo++);
            sourceDeviceName = a_cursor.getString(wo++);
            sourceDeviceSerial = a_cursor.getString(wo++);
            // If any getter throws, the catch keeps the fields already set and later fields keep
            // their old values. The memo null check below is then skipped as well.
            manualFlg = a_cursor.getInt(wo++);

            // memoがnullの場合は空文字にする
            if (memo == null) memo = "";

        } catch (Exception ee) {
        }
    }

    public boolean loadNextDay() {
        boolean b = false;

        try {
            // Calendar months are zero-based, hence month-1. add() rolls over month and year
            // ends: day 31 of month 1 becomes day 1 of month 2, and the last day of month 12
            // becomes day 1 of month 1 of the next year.
            Calendar cal = Calendar.getInstance();
            cal.set(year, month-1, day);
            cal.add(Calendar.DAY_OF_MONTH, 1);

            String sql = "";
            // The target day is packed from the Calendar fields, adding 1 back to the zero-based
            // month.
            sql = "SELECT * FROM " + BloodPressureRecord.getTableName()
                    + " WHERE YEAR IS NOT NULL "
                    + "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) = " + (cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
                    + cal.get(Calendar.DATE));

            sql += "   AND DELETE_FLG = 0";


            sql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE"
                    + ", SYNC_ENT_DATETIME";

            SQLiteCursor kj = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();
            // year is set to -1 before reading. If the target day has no live row it stays -1
            // while the method still returns true, so callers must test year. When rows exist,
            // only the first one, the earliest by time, is read.
            year = -1;

            if (kjLen > 0) {
                readCursor(kj);
            }
            kj.close();

            b = true;
        } catch (Exception e) {
            b = false;
        }

        return b;

    }


    public boolean loadPreviousDay() {
        boolean b = false;

        try {
            Calendar cal = Calendar.getInstance();
            // Subtracting one day rolls back across month and year starts: day 1 of month 3
            // becomes the last day of month 2, which is 28 or 29 depending on the year.
            cal.set(year, month-1, day);
            cal.add(Calendar.DAY_OF_MONTH, -1);

            String sql = "";
            sql = "SELECT * FROM " + BloodPressureRecord.getTableName()
                    + " WHERE YEAR IS NOT NULL "
                    + "   AND (YEAR * 10000 + "
                    + "        MONTH * 100 + "
                    + "        DAY) = " + (cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
                    + cal.get(Calendar.DATE));

            sql += "   AND DELETE_FLG = 0";

            sql += " ORDER BY YEAR DESC, MONTH DESC, "
                    + "DAY DESC, HOUR DESC, MINUTE DESC"
                    + ", SYNC_ENT_DATETIME DESC ";

            SQLiteCursor kj = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();
            // The order is descending, so the latest entry of the previous day is read. With no
            // rows, year stays -1 as in loadNextDay.
            year = -1;

            if (kjLen > 0) {
                readCursor(kj);
            }
            kj.close();

            b = true;
        } catch (Exception e) {
            b = false;
        }

        return b;

    }


    public boolean hasDayReadings() {
        boolean b = false;

        try {
            String sql = "";
            sql += "SELECT DISTINCT ";
            sql += "       BLOOD_H, ";
            sql += "       BLOOD_L ";
            sql += "  FROM " + getTableName();
            sql += "  WHERE YEAR = " + year + " AND MONTH = " + month
                    + " AND DAY = " + day;

            sql += "    AND DELETE_FLG = 0 ";

            SQLiteCursor kj = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();

            b = false;

            // The loop turns b true only when the cursor has a row. The result is therefore
            // whether any live row exists on this record's year, month and day, and DISTINCT does
            // not change that.
            for (int i = 0; i < kjLen; i++) {
                b = true;
                kj.moveToNext();
            }
            kj.close();
        } catch (Exception e) {
            b = false;
        }

        return b;

    }

    public boolean loadDayBloodValues() {
        boolean b = false;

        try {
            String sql = "";
            sql += "SELECT DISTINCT ";
            sql += "       BLOOD_H, ";
            sql += "       BLOOD_L ";
            sql += "  FROM " + getTableName();
            sql += "  WHERE YEAR = " + year + " AND MONTH = " + month
                    + " AND DAY = " + day;

            sql += "    AND DELETE_FLG = 0 ";

            SQLiteCursor kj = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();

            // Each distinct high/low pair overwrites the previous one, and with no ORDER BY the
            // query does not fix which pair is left at the end. With no rows the fields stay as
            // they were, and the result is still true.
            for (int i = 0; i < kjLen; i++) {
                bloodH = kj.getInt(0);
                bloodL = kj.getInt(1);
                kj.moveToNext();
            }
            kj.close();
            b = true;
        } catch (Exception e) {
            b = false;
        }

        return b;

    }

    /**
     * Returns 1 when the day has no live row, 2 when it has rows, and 3 on an exception.
     */
    public int loadDayStatus() {
        try {
            String readSQL = "";

            readSQL += "" + "SELECT * FROM " + BloodPressureRecord.getTableName();

            readSQL += " WHERE ID IS NOT NULL ";
            readSQL += "   AND DELETE_FLG = 0 ";

            readSQL += "   AND YEAR = " + year + " ";
            readSQL += "   AND MONTH = " + month + " ";
            readSQL += "   AND DAY = " + day + " ";

            readSQL += " ORDER BY HOUR, MINUTE ";

            SQLiteCursor kj = (SQLiteCursor)AppState.mainDb.rawQuery(readSQL, null);
            int kjLen = kj.getCount();
            kj.moveToFirst();

            int ret = 0;
            if(kjLen == 0) {
//                データなし
                ret = 1;
            } else {
//                データあり
                ret = 2;
                // Rows come in HOUR, MINUTE order and each one overwrites the fields, so the
                // record ends holding the day's latest reading; rows within the same minute have
                // no set order.
                for (int i = 0; i < kjLen; i++) {
                    readCursor(kj);

                    kj.moveToNext();
                }

            }
            kj.close();

            return ret;

        } catch (Exception e) {
            return 3;
        }
    }

}
