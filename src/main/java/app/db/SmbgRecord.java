/*
 * Maps rows of the T_SMBG_DT SQLite table of glucose readings to SmbgRecord objects and back.
 * Query methods build SQL text, run it (most reads on AppState.mainDb, writes on the
 * SQLiteDatabase passed in), and fill either this instance or new instances through
 * readFromCursor. readFromCursor reads columns by position, in the order given by columnNames().
 * Dates are compared as packed integers (year*10000+month*100+day, or that times 10000 plus
 * hour*100+minute), so callers pass calendar months 1 to 12. Glucose is kept in mg/dL and
 * converted to the display unit when AppState.getGlucoseUnitKbn() is not 0, while DALVAREN_SEND
 * values 0, 1, 10 and 11 decide which rows the unsent loaders return.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.SessionState;
import app.glucose.history.CalibrationPoint;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One instance is either a single row or a scratch object whose load methods fill it or a caller's
 * list. year, month, day, recordId, deviceId, level, clearFlg, status, syncEntDatetime and
 * syncKeyDatetime are not declared here and come from RecordBase.
 */
public class SmbgRecord extends RecordBase {

    /**
     * Not initialised, so it holds the Java default 0 unless other code assigns it; each new
     * record copies its value at construction time into timeZoneKbn.
     */
    public static int DEFAULT_TZ_KBN;
    /**
     * updateTimeZoneShokugo writes this value into TIME_ZONE_KBN; because these fields are static
     * and not final, the value written is whatever they hold at the time of the call.
     */
    public static int TZ_KBN_MANUAL = 1;
    public static int TZ_KBN_OPTION_2 = 2;
    public static int TZ_KBN_OPTION_3 = 3;
    /**
     * Computed once when the class loads; columnNames() yields 24 names, so this is 24 and matches
     * cursor indices 0 to 23 in readFromCursor.
     */
    private static final int COLUMN_COUNT = SmbgRecord.columnNames().length;
    /**
     * -1 in cachedYear marks the logical date as not yet computed; getLogicalDateKey fills all
     * three fields on its first call and later calls reuse them even if the date or time fields
     * change afterwards.
     */
    private int cachedYear = -1;
    private int cachedMonth = -1;
    private int cachedDay = -1;
    private int measHour;
    private int measMinute;
    /**
     * Stays -1 until a setter or readFromCursor assigns it; the logical-day loaders compare it
     * with 7 and 8.
     */
    private int timeZone = -1;
    private int timeZoneKbn = SmbgRecord.DEFAULT_TZ_KBN;
    /**
     * Always held in mg/dL as a whole number; display conversion happens in getGlucoseDisplay and
     * toDisplayGlucose, and the stats queries treat 0 as no reading.
     */
    private int glucose;
    private int shokugo;
    private int c48EventKbn;
    /**
     * loadUnsentBleRecords only returns rows whose DATA_TYPE is 1, 4 or 7, so a record left at 0
     * never appears there.
     */
    private int dataType = 0;
    private int controlFlg;
    private int tempErrFlg;
    private int glucoseScopeKbn;
    private int causeKbn;
    private int afterMealTime;
    private int highlowFlg;
    private String dateText;

    // Converts a stored mg/dL value into the unit selected in the settings
    private float toDisplayGlucose(int value) {
        // Unit code 0 returns the value as is; any other code divides by 18 and rounds half up to
        // one decimal through BigDecimal. Example: 100 gives 100/18 = 5.555..., shown as 5.6; 180
        // gives exactly 10.0.
        return AppState.getGlucoseUnitKbn() == 0
                ? (float) value
                : (new BigDecimal((float) value / 18.0F)).setScale(1, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }

    /**
     * Returns the cached 24 rather than splitting the column string again.
     */
    public static int getColumnCount() {
        return COLUMN_COUNT;
    }

    /**
     * The order here is the contract for insertRecord's column list and for the positional reads
     * in readFromCursor; reordering entries without changing both would shift every field by a
     * column.
     */
    public static String[] columnNames() {
        return ("ID,MEAS_YEAR,MEAS_MONTH,MEAS_DAY,MEAS_HOUR,MEAS_MINUTE,GLUCOSE,SHOKUGO,DALVAREN_SEND,C48_EVENT_KBN,TIME_ZONE,TIME_ZONE_KBN,DATA_TYPE,DEVICE_ID,SUB_ID,DELETE_FLG,SYNC_ENT_DATETIME,CONTROL_FLG,TEMP_ERR_FLG,GLUCOSE_SCOPE_KBN,CAUSE_KBN,AFTER_MEAL_TIME,HIGHLOW_FLG,SYNC_KEY_DATETIME").split(",");
    }

    public static String getTableName() {
        return "T_SMBG_DT";
    }

    /**
     * Parallel to columnNames(): same 24 entries in the same order, with ID as the autoincrement
     * primary key and the two sync stamps as TEXT.
     */
    public static String[] columnTypes() {
        return ("INTEGER PRIMARY KEY AUTOINCREMENT,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,TEXT,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,INTEGER,TEXT").split(",");
    }

    /**
     * Declares the columns in the same order as columnNames(); SELECT * returns columns in table
     * order, which is what lets readFromCursor read by index.
     */
    public static String createTableSql() {
        return " CREATE TABLE T_SMBG_DT  (      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,      MEAS_YEAR                      INTEGER,      MEAS_MONTH                     INTEGER,      MEAS_DAY                       INTEGER,      MEAS_HOUR                      INTEGER,      MEAS_MINUTE                    INTEGER,      GLUCOSE                        INTEGER,      SHOKUGO                        INTEGER,      DALVAREN_SEND                     INTEGER,      C48_EVENT_KBN                  INTEGER,      TIME_ZONE                      INTEGER,      TIME_ZONE_KBN                  INTEGER,      DATA_TYPE                      INTEGER,  DEVICE_ID         INTEGER,  SUB_ID            INTEGER,  DELETE_FLG        INTEGER,  SYNC_ENT_DATETIME TEXT,  CONTROL_FLG       INTEGER,  TEMP_ERR_FLG      INTEGER,  GLUCOSE_SCOPE_KBN INTEGER,  CAUSE_KBN         INTEGER,  AFTER_MEAL_TIME   INTEGER,  HIGHLOW_FLG       INTEGER,  SYNC_KEY_DATETIME TEXT  ) ";
    }

    /**
     * Only rows whose DALVAREN_SEND is 0 or 1 change, to 10 or 11. Those values no longer match the
     * WHERE clause, so running this twice adds 10 only once. Afterwards loadUnsentRecords no
     * longer sees these rows, while loadUnsentBleRecords still picks the former 0 rows, now 10.
     */
    public static void markAllPending(SQLiteDatabase database) {
        String sql = "";
        sql = sql + "UPDATE " + "T_SMBG_DT" + " ";
        sql = sql + "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
        sql = sql + " WHERE (DALVAREN_SEND = 0 ";
        sql = sql + "   OR   DALVAREN_SEND = 1) ";

        try {
            database.execSQL(sql);
            // The explicit commit runs after the update; an exception from either statement is
            // caught and ignored, so the caller gets no signal of failure.
            database.execSQL("commit");
        } catch (Exception e) {
        }

    }

    /**
     * Counts non-deleted rows with a nonzero GLUCOSE; true when at least one exists, false when
     * none exist or when the query throws.
     */
    public boolean hasGlucoseRecords() {
        boolean result;

        try {
            String sql = "";
            sql = sql + "SELECT COUNT(*) FROM T_SMBG_DT";
            sql = sql + " WHERE NOT GLUCOSE = 0 ";
            sql = sql + "   AND DELETE_FLG = 0 ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            int total = 0;

            // COUNT(*) yields a single row, so this loop reads one value into total.
            for (int i = 0; i < count; i++) {
                total = cursor.getInt(0);
                cursor.moveToNext();
            }

            cursor.close();
            if (total == 0) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            // The message is fetched and discarded; the failure only shows as a false return.
            e.getMessage();
            result = false;
        }

        return result;
    }

    /**
     * Counts every row with the given sync key, deleted or not. Unlike isExistSyncKey there is no
     * try block, so a query exception reaches the caller.
     */
    public static boolean hasSyncKeyRecord(SQLiteDatabase database, String syncKey) {
        boolean found = false;
        String sql = "";
        sql = sql + "SELECT * FROM T_SMBG_DT";
        sql = sql + " WHERE SYNC_KEY_DATETIME = ? ";
        SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(syncKey)});
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            found = true;
        }

        return found;
    }

    // 1: no record of the day, 2: records read, 3: query failed
    public int loadDayStatus() {
        // Looks up the day held in this.year, this.month and this.day. When rows exist, each is
        // read into this in turn, so on return 2 the instance holds the last row by hour and
        // minute; rows sharing the same minute come back in no fixed order.
        int state;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE ID IS NOT NULL ";
            sql = sql + "   AND DELETE_FLG = 0 ";
            sql = sql + "   AND MEAS_YEAR = " + this.year + " ";
            sql = sql + "   AND MEAS_MONTH = " + this.month + " ";
            sql = sql + "   AND MEAS_DAY = " + this.day + " ";
            sql = sql + " ORDER BY MEAS_HOUR, MEAS_MINUTE ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            if (count == 0) {
                state = 1;
            } else {
                for (int i = 0; i < count; i++) {
                    this.readFromCursor(cursor);
                    cursor.moveToNext();
                }

                state = 2;
            }

            cursor.close();
        } catch (Exception e) {
            state = 3;
        }

        return state;
    }

    /**
     * Same shift as markAllPending, limited to measurement dates inside the inclusive range. The
     * packed key keeps calendar order because month and day never exceed two digits: month 3 day 7
     * ends in 0307 and sorts after month 2 day 28, which ends in 0228.
     */
    public static void markPendingInDateRange(SQLiteDatabase database, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        String sql = "";
        sql = sql + "UPDATE " + "T_SMBG_DT" + " ";
        sql = sql + "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
        sql = sql + " WHERE (DALVAREN_SEND = 0 ";
        sql = sql + "   OR   DALVAREN_SEND = 1) ";
        sql = sql + "   AND (MEAS_YEAR * 10000 + ";
        sql = sql + "        MEAS_MONTH * 100 + ";
        sql = sql + "        MEAS_DAY) >= ";
        // Computed in Java and appended as a plain integer literal, so the comparison is numeric
        // on both sides.
        sql = sql + (fromYear * 10000 + fromMonth * 100 + fromDay);
        sql = sql + "   AND (MEAS_YEAR * 10000 + ";
        sql = sql + "        MEAS_MONTH * 100 + ";
        sql = sql + "        MEAS_DAY) <= ";
        sql = sql + (toYear * 10000 + toMonth * 100 + toDay);

        try {
            database.execSQL(sql);
            database.execSQL("commit");
        } catch (Exception e) {
        }

    }

    /**
     * Averages, minimums and maximums nonzero, non-deleted readings from six days before the
     * current system date up to the passed date, inclusive. stats needs at least three slots: [0]
     * average, [1] minimum, [2] maximum, each in the display unit. When the passed date is today
     * this covers seven days.
     */
    public boolean fillStatsForLastWeek(int year, int month, int day, float[] stats) {
        boolean result = true;
        Calendar start = Calendar.getInstance();
        // The start is taken from the device clock, not from the year, month and day arguments, so
        // only the end of the window follows the caller.
        start.add(Calendar.DATE, -6);
        int startYear = start.get(Calendar.YEAR);
        int startMonth = start.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so one is added to match the 1-based MEAS_MONTH column.
        ++startMonth;
        int startDay = start.get(Calendar.DAY_OF_MONTH);
        int toKey = year * 10000 + month * 100 + day;
        // Example: today month 3 day 4 minus six days gives month 2 day 26 (or 27 in a leap year),
        // packed as ...0226; Calendar handles the month and year rollover.
        int fromKey = startYear * 10000 + startMonth * 100 + startDay;

        try {
            String sql = "";
            sql = sql + "SELECT AVG(" + "GLUCOSE" + "), MIN(" + "GLUCOSE" + "), MAX(" + "GLUCOSE" + ") ";
            sql = sql + " FROM " + "T_SMBG_DT";
            sql = sql + " WHERE NOT " + "GLUCOSE" + " = " + 0 + " ";
            sql = sql + "  AND ((" + "MEAS_YEAR" + " * 10000 + ";
            sql = sql + "MEAS_MONTH" + " * 100 + ";
            sql = sql + "MEAS_DAY" + ")" + " >= " + fromKey;
            sql = sql + "  AND (" + "MEAS_YEAR" + " * 10000 + ";
            sql = sql + "MEAS_MONTH" + " * 100 + ";
            sql = sql + "MEAS_DAY" + ")" + " <= " + toKey + ")";
            sql = sql + "  AND " + "DELETE_FLG" + " = " + 0 + " ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            // An aggregate query returns one row even when nothing matches, with AVG as NULL, so
            // the isNull check is the real empty case. Then stats[0] becomes -1 as a no-data
            // marker, stats[1] and stats[2] are left as they were, and the method still returns
            // true.
            if (count <= 0 || !cursor.moveToFirst() || cursor.isNull(0)) {
                cursor.close();
                stats[0] = -1.0F;
                return true;
            }

            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                // Each result is rounded half up to whole mg/dL before conversion. An average of
                // 112.5 becomes 113, which shows as 6.3 in the other unit (113/18 = 6.28).
                stats[0] = this.toDisplayGlucose((new BigDecimal(cursor.getDouble(0))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                // Minimum and maximum go through the same whole-number rounding before conversion
                // as the average above.
                stats[1] = this.toDisplayGlucose((new BigDecimal(cursor.getDouble(1))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                stats[2] = this.toDisplayGlucose((new BigDecimal(cursor.getDouble(2))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            // A failed query also leaves -1 in stats[0] but returns false, so callers can tell an
            // error from an empty week.
            stats[0] = -1.0F;
            result = false;
        }

        return result;
    }

    /**
     * Same as fillStatsForLastWeek, but the window starts 29 days before the current system date,
     * which gives 30 days inclusive when the passed date is today.
     */
    public boolean fillStatsForLast30Days(int year, int month, int day, float[] stats) {
        boolean result = true;
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -29);
        int startYear = start.get(Calendar.YEAR);
        int startMonth = start.get(Calendar.MONTH);
        ++startMonth;
        int startDay = start.get(Calendar.DAY_OF_MONTH);
        int toKey = year * 10000 + month * 100 + day;
        int fromKey = startYear * 10000 + startMonth * 100 + startDay;

        try {
            String sql = "";
            sql = sql + "SELECT AVG(" + "GLUCOSE" + "), MIN(" + "GLUCOSE" + "), MAX(" + "GLUCOSE" + ") ";
            sql = sql + " FROM " + "T_SMBG_DT";
            sql = sql + " WHERE NOT " + "GLUCOSE" + " = " + 0 + " ";
            sql = sql + "  AND ((" + "MEAS_YEAR" + " * 10000 + ";
            sql = sql + "MEAS_MONTH" + " * 100 + ";
            sql = sql + "MEAS_DAY" + ")" + " >= " + fromKey;
            sql = sql + "  AND (" + "MEAS_YEAR" + " * 10000 + ";
            sql = sql + "MEAS_MONTH" + " * 100 + ";
            sql = sql + "MEAS_DAY" + ")" + " <= " + toKey + ")";
            sql = sql + "  AND " + "DELETE_FLG" + " = " + 0 + " ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            // No matching readings: -1 in stats[0], the other slots unchanged, return true.
            if (count <= 0 || !cursor.moveToFirst() || cursor.isNull(0)) {
                cursor.close();
                stats[0] = -1.0F;
                return true;
            }

            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                stats[0] = this.toDisplayGlucose((new BigDecimal(cursor.getDouble(0))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                stats[1] = this.toDisplayGlucose((new BigDecimal(cursor.getDouble(1))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                stats[2] = this.toDisplayGlucose((new BigDecimal(cursor.getDouble(2))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            stats[0] = -1.0F;
            result = false;
        }

        return result;
    }

    /**
     * Keeps the default order by date and time, without grouping by TIME_ZONE.
     */
    public boolean loadRecordsBetweenDateTimes(ArrayList<SmbgRecord> list, int fromYear, int fromMonth, int fromDay, int fromHour, int fromMinute, int toYear, int toMonth, int toDay, int toHour, int toMinute) {
        return this.loadRecordsInDateTimeRange(list, fromYear, fromMonth, fromDay, fromHour, fromMinute, toYear, toMonth, toDay, toHour, toMinute, false);
    }

    /**
     * Appends non-deleted rows whose packed minute key lies within both inclusive bounds. The key
     * is Y*100000000+M*1000000+D*10000+h*100+m; the zero-padded format builds the same 12-digit
     * number, so month 3 day 7 at 9:05 ends in 03070905. The list is not cleared, and if an
     * exception occurs after some rows were added they stay in it while the method returns false.
     */
    public boolean loadRecordsInDateTimeRange(ArrayList<SmbgRecord> list, int fromYear, int fromMonth, int fromDay, int fromHour, int fromMinute, int toYear, int toMonth, int toDay, int toHour, int toMinute, boolean orderByTimeZone) {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
            sql = sql + "   AND DELETE_FLG = 0";
            sql = sql + "   AND (MEAS_YEAR * 100000000 + ";
            sql = sql + "        MEAS_MONTH * 1000000 + ";
            sql = sql + "        MEAS_DAY * 10000 + ";
            sql = sql + "        MEAS_HOUR * 100 + ";
            sql = sql + "        MEAS_MINUTE) >= ";
            // %04d keeps the year at four digits so the literal lines up with the arithmetic key
            // on the left.
            sql = sql + String.format("%04d%02d%02d%02d%02d", new Object[]{fromYear, fromMonth, fromDay, fromHour, fromMinute});
            sql = sql + "   AND (MEAS_YEAR * 100000000 + ";
            sql = sql + "        MEAS_MONTH * 1000000 + ";
            sql = sql + "        MEAS_DAY * 10000 + ";
            sql = sql + "        MEAS_HOUR * 100 + ";
            sql = sql + "        MEAS_MINUTE) <= ";
            sql = sql + String.format("%04d%02d%02d%02d%02d", new Object[]{toYear, toMonth, toDay, toHour, toMinute});
            // With orderByTimeZone, rows within each day are grouped by TIME_ZONE first and then
            // by time; SYNC_ENT_DATETIME breaks ties between readings of the same minute in both
            // orders.
            if (!orderByTimeZone) {
                sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            } else {
                sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , TIME_ZONE , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            }

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(cursor);
                list.add(record);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * activeOnly false drops the DELETE_FLG filter, so soft-deleted rows are returned too; both
     * bounds are inclusive on the packed yyyymmdd key.
     */
    public boolean loadRecordsInDateRange(ArrayList<SmbgRecord> list, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay, boolean activeOnly) {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
            if (activeOnly) {
                sql = sql + "   AND DELETE_FLG = 0";
            }

            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) >= ";
            sql = sql + (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) <= ";
            sql = sql + (toYear * 10000 + toMonth * 100 + toDay);
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(cursor);
                list.add(record);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    // Groups records by logical day: times before the first time zone's start count for the previous day
    public boolean loadRecordsInRangeByLogicalDay(ArrayList<SmbgRecord> list, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        boolean result = true;

        try {
            TimeZoneRecord loader = new TimeZoneRecord();
            TimeZoneRecord firstZone = new TimeZoneRecord();
            // Without a first time zone the method returns false before querying, and the list is
            // not touched.
            if (!loader.loadFirstInto(firstZone)) {
                return false;
            }

            // This start time is compared as text with the zero-padded "HH:MM" string built for
            // each record in the loop below.
            String startTime = firstZone.getStartTime();
            Calendar nextDay = Calendar.getInstance();
            // The day after the range end, built through Calendar so month and year ends roll
            // over: month 12 day 31 becomes month 1 day 1 of the next year. Calendar months are
            // 0-based, hence toMonth - 1 here and the +1 when reading back.
            nextDay.set(toYear, toMonth - 1, toDay);
            nextDay.add(Calendar.DATE, 1);
            int nextYear = nextDay.get(Calendar.YEAR);
            int nextMonth = nextDay.get(Calendar.MONTH);
            ++nextMonth;
            int nextDate = nextDay.get(Calendar.DAY_OF_MONTH);

            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
            sql = sql + "   AND DELETE_FLG = 0";
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) >= ";
            sql = sql + (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) <= ";
            sql = sql + (toYear * 10000 + toMonth * 100 + toDay);
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(cursor);
                // Readings on the first day of the range that fall before the first zone's start
                // belong to the logical day before the range, so they are skipped without being
                // added.
                if (record.getYear9() == fromYear && record.getMonth9() == fromMonth && record.getDay() == fromDay
                        && record.getHourMinuteKey() < firstZone.getStartHhmm()) {
                    cursor.moveToNext();
                } else {
                    String time = String.format("%02d", new Object[]{record.getMeasHour()}) + ":" + String.format("%02d", new Object[]{record.getMeasMinute()});
                    // A reading is moved back a day only when its time is before the start both as
                    // hhmm number and as text and its TIME_ZONE is 7 or 8; other early readings
                    // keep their calendar date. Example: start 04:00 (hhmm 400), a reading at
                    // 02:30 (230) on day 10 with TIME_ZONE 7 is relabelled as day 9.
                    if (record.getHourMinuteKey() < firstZone.getStartHhmm() && time.compareTo("00:00") >= 0
                            && (time.compareTo(startTime) < 0 && (record.getTimeZone() == 7 || record.getTimeZone() == 8))) {
                        // Calendar does the subtraction so day 1 rolls back to the last day of the
                        // previous month.
                        Calendar previousDay = Calendar.getInstance();
                        previousDay.set(record.getYear9(), record.getMonth9() - 1, record.getDay());
                        previousDay.add(Calendar.DATE, -1);
                        int previousYear = previousDay.get(Calendar.YEAR);
                        int previousMonth = previousDay.get(Calendar.MONTH);
                        ++previousMonth;
                        int previousDate = previousDay.get(Calendar.DAY_OF_MONTH);
                        record.setYear(previousYear);
                        record.setMonth(previousMonth);
                        record.setDay(previousDate);
                    }

                    list.add(record);
                    cursor.moveToNext();
                }
            }

            // The second query fetches the early readings of the day after the range end; they
            // belong to the last logical day of the range, so they are relabelled with toYear,
            // toMonth and toDay whatever their TIME_ZONE, and appended after the first batch.
            cursor.close();
            sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
            sql = sql + "   AND DELETE_FLG = 0";
            sql = sql + "   AND MEAS_YEAR = " + nextYear;
            sql = sql + "   AND MEAS_MONTH = " + nextMonth;
            sql = sql + "   AND MEAS_DAY = " + nextDate;
            sql = sql + "   AND MEAS_HOUR * 100 + ";
            sql = sql + "       MEAS_MINUTE < " + firstZone.getStartHhmm();
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor nextCursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int nextCount = nextCursor.getCount();
            nextCursor.moveToFirst();

            for (int i = 0; i < nextCount; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(nextCursor);
                record.setYear(toYear);
                record.setMonth(toMonth);
                record.setDay(toDay);
                list.add(record);
                nextCursor.moveToNext();
            }

            nextCursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Passes activeOnly false, so soft-deleted rows are included.
     */
    public boolean loadAllRecordsInDateRange(ArrayList<SmbgRecord> list, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        return this.loadRecordsInDateRange(list, fromYear, fromMonth, fromDay, toYear, toMonth, toDay, false);
    }

    /**
     * Loads the latest record of the calendar day before this record's date into this instance.
     */
    public boolean loadPreviousDayRecord() {
        boolean result = true;

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(this.year, this.month - 1, this.day);
            calendar.add(Calendar.DATE, -1);
            int previousYear = calendar.get(Calendar.YEAR);
            int previousMonth = calendar.get(Calendar.MONTH);
            ++previousMonth;
            int previousDay = calendar.get(Calendar.DAY_OF_MONTH);
            int dateKey = previousYear * 10000 + previousMonth * 100 + previousDay;
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) = ";
            sql = sql + dateKey;
            sql = sql + "   AND DELETE_FLG = 0";
            sql = sql + " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC, MEAS_DAY DESC, MEAS_HOUR DESC, MEAS_MINUTE DESC, SYNC_ENT_DATETIME DESC ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            // year is set to -1 before reading; when the previous day has no rows it stays -1 and
            // the rest of the fields keep their old values, which is how a caller sees "nothing
            // found" while the method still returns true.
            this.year = -1;
            if (count > 0) {
                // The descending order puts the day's latest reading first, and only that first
                // row is read.
                this.readFromCursor(cursor);
            }

            cursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Loads the earliest record of the calendar day after this record's date; the ascending order
     * puts the first reading of that day first.
     */
    public boolean loadNextDayRecord() {
        boolean result = true;

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(this.year, this.month - 1, this.day);
            calendar.add(Calendar.DATE, 1);
            int nextYear = calendar.get(Calendar.YEAR);
            int nextMonth = calendar.get(Calendar.MONTH);
            ++nextMonth;
            int nextDay = calendar.get(Calendar.DAY_OF_MONTH);
            int dateKey = nextYear * 10000 + nextMonth * 100 + nextDay;
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) = ";
            sql = sql + dateKey;
            sql = sql + "   AND DELETE_FLG = 0";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            // Same -1 marker as loadPreviousDayRecord when the next day has no rows.
            this.year = -1;
            if (count > 0) {
                this.readFromCursor(cursor);
            }

            cursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Finds the newest reading in three steps: the latest date among nonzero non-deleted readings,
     * then the latest hour and minute on that date, then the rows at that exact date and time.
     * Each step's result is packed into the next query as a literal.
     */
    public boolean loadLatestRecord() {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT MAX(" + "MEAS_YEAR" + " * 10000 + ";
            sql = sql + "MEAS_MONTH" + " * 100 + ";
            sql = sql + "MEAS_DAY" + ") AS LAST_DATE ";
            sql = sql + " FROM T_SMBG_DT";
            sql = sql + " WHERE NOT GLUCOSE = 0 ";
            sql = sql + "   AND DELETE_FLG = 0 ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            if (count <= 0) {
                cursor.close();
                // -1 is stored through the display-unit setter: in mg/dL mode glucose becomes -1,
                // in the other unit -1 times 18 gives -18, which getGlucoseDisplay turns back into
                // -1.0.
                this.setGlucoseDisplay(-1.0F);
                return true;
            }

            cursor.moveToFirst();
            int lastDate = 0;

            for (int i = 0; i < count; i++) {
                lastDate = cursor.getInt(0);
                cursor.moveToNext();
            }

            cursor.close();
            sql = "";
            sql = sql + "SELECT MAX(" + "MEAS_HOUR" + " * 100 + ";
            sql = sql + "MEAS_MINUTE" + ") AS LAST_TIME ";
            sql = sql + " FROM T_SMBG_DT";
            // This step has no GLUCOSE filter, so a later reading with GLUCOSE 0 on that date can
            // set the time used for the final query.
            sql = sql + " WHERE (MEAS_YEAR * 10000 + ";
            sql = sql + "MEAS_MONTH * 100 + ";
            sql = sql + "MEAS_DAY) = " + lastDate;
            sql = sql + "   AND DELETE_FLG = 0 ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            count = cursor.getCount();
            if (count <= 0) {
                cursor.close();
                this.setGlucoseDisplay(-1.0F);
                return true;
            }

            cursor.moveToFirst();
            int lastTime = 0;

            for (int i = 0; i < count; i++) {
                lastTime = cursor.getInt(0);
                cursor.moveToNext();
            }

            cursor.close();
            sql = "";
            sql = sql + "SELECT * " + " FROM " + "T_SMBG_DT";
            sql = sql + " WHERE (MEAS_YEAR * 10000 + ";
            sql = sql + "MEAS_MONTH * 100 + ";
            sql = sql + "MEAS_DAY) = " + lastDate;
            sql = sql + "  AND  (MEAS_HOUR * 100 + ";
            sql = sql + "MEAS_MINUTE) = " + lastTime;
            sql = sql + "   AND DELETE_FLG = 0 ";
            sql = sql + " ORDER BY " + "SYNC_ENT_DATETIME" + " DESC";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            count = cursor.getCount();
            if (count <= 0) {
                cursor.close();
                this.setGlucoseDisplay(-1.0F);
                return true;
            }

            cursor.moveToFirst();

            // All rows at that minute are read into this in SYNC_ENT_DATETIME descending order, so
            // the one left in this instance is the last row read, the one with the smallest
            // SYNC_ENT_DATETIME.
            for (int i = 0; i < count; i++) {
                this.readFromCursor(cursor);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            // Any exception leaves the -1 marker in glucose and returns false.
            this.setGlucoseDisplay(-1.0F);
            result = false;
        }

        return result;
    }

    /**
     * Picks DALVAREN_SEND 0 or 1 among non-deleted rows, so rows already shifted by markAllPending
     * are left out.
     */
    public boolean loadUnsentRecords(ArrayList<SmbgRecord> list) {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "  OR DALVAREN_SEND = 1) ";
            sql = sql + "   AND DELETE_FLG = 0 ";
            // Ordered by measurement time with SYNC_ENT_DATETIME as tie-breaker, the order shared
            // by most list loaders here.
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(cursor);
                list.add(record);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.getMessage();
            result = false;
        }

        return result;
    }

    /**
     * Picks DALVAREN_SEND 0 or 10, so rows shifted by markAllPending are included. DELETE_FLG is not
     * filtered. markDeleted and deleteDuplicates reset DALVAREN_SEND to 0, so the rows they flag are
     * returned here again.
     */
    public boolean loadUnsentBleRecords(ArrayList<SmbgRecord> list) {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "  OR DALVAREN_SEND = 10) ";
            // Restricts the result to DATA_TYPE 1, 4 and 7.
            sql = sql + "   AND  DATA_TYPE != 0 ";
            sql = sql + "   AND  (DATA_TYPE = 1 ";
            sql = sql + "          OR  DATA_TYPE = 4 ";
            sql = sql + "          OR  DATA_TYPE = 7 ) ";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(cursor);
                list.add(record);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            // The error is logged and false returned; records added before the failure stay in the
            // list.
            AppState.logError("T_SMBG_DT GetNotSendBleData err! msg=" + e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Returns rows with DALVAREN_SEND 0 or 10 whose SYNC_ENT_DATETIME lies in the half-open range
     * from inclusive, to exclusive. The stamps are compared as text, so the bounds must share the
     * stored stamp's format and width. There is no DELETE_FLG filter, so soft-deleted rows are
     * included.
     */
    public boolean loadUnsentRecordsInSyncRange(ArrayList<SmbgRecord> list, String from, String to) {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "  OR DALVAREN_SEND = 10) ";
            sql = sql + "   AND (SYNC_ENT_DATETIME >= ? ";
            sql = sql + "   AND  SYNC_ENT_DATETIME <  ?) ";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(from), String.valueOf(to)});
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(cursor);
                list.add(record);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            AppState.logError("T_SMBG_DT GetNotSendKikanData err! msg=" + e.getMessage());
            result = false;
        }

        return result;
    }

    public boolean loadUnsentRecordsInSyncRangeOrBle(ArrayList<SmbgRecord> list, String from, String to) {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "    OR  DALVAREN_SEND = 10) ";
            // The outer parentheses group the time range and the three DATA_TYPE tests into one
            // OR, so rows of type 1, 4 or 7 are returned whatever their SYNC_ENT_DATETIME, while
            // the DALVAREN_SEND test still applies to all.
            sql = sql + "   AND ((SYNC_ENT_DATETIME >= ? ";
            sql = sql + "   AND   SYNC_ENT_DATETIME <  ?) ";
            sql = sql + "    OR  (DATA_TYPE = 1) ";
            sql = sql + "    OR  (DATA_TYPE = 4) ";
            sql = sql + "    OR  (DATA_TYPE = 7)) ";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(from), String.valueOf(to)});
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(cursor);
                list.add(record);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            AppState.logError("T_SMBG_DT GetNotSendKikanDataAndNotBle err! msg=" + e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Uses this.year and this.month as the month to load; only non-deleted rows are appended.
     */
    public boolean loadRecordsOfMonth(ArrayList<SmbgRecord> list) {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
            sql = sql + "   AND MEAS_YEAR = " + this.year;
            sql = sql + "   AND MEAS_MONTH = " + this.month;
            sql = sql + "   AND DELETE_FLG = 0";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(cursor);
                list.add(record);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Each dateKeys entry is pasted unquoted into the IN list, so each must be a plain packed
     * yyyymmdd number such as one ending in 0307 for month 3 day 7. An empty array gives IN (),
     * which SQLite accepts and which matches no row.
     */
    public boolean loadRecordsForDates(ArrayList<SmbgRecord> list, String[] dateKeys) {
        boolean result = true;

        try {
            String joined = "";

            for (int i = 0; i < dateKeys.length; ++i) {
                if (joined.equals("")) {
                    joined = dateKeys[i];
                } else {
                    joined = joined + "," + dateKeys[i];
                }
            }

            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE (" + "MEAS_YEAR" + " * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) IN (" + joined + ")";
            sql = sql + "   AND DELETE_FLG = 0 ";
            sql = sql + " ORDER BY MEAS_YEAR, MEAS_MONTH, MEAS_DAY, MEAS_HOUR, MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(cursor);
                list.add(record);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    // Same logical-day grouping as loadRecordsInRangeByLogicalDay, for the whole month of this record
    public boolean loadRecordsOfMonthWithLogicalDay(ArrayList<SmbgRecord> list) {
        boolean result = true;

        try {
            TimeZoneRecord loader = new TimeZoneRecord();
            TimeZoneRecord firstZone = new TimeZoneRecord();
            if (!loader.loadFirstInto(firstZone)) {
                return false;
            }

            String startTime = firstZone.getStartTime();
            Calendar calendar = Calendar.getInstance();
            // Day 1 of this record's month; getActualMaximum then gives 28 to 31 for that month,
            // and adding a day past it reaches day 1 of the next month, rolling month 12 into
            // month 1 of the next year.
            calendar.set(this.year, this.month - 1, 1);
            int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
            calendar.add(Calendar.DATE, 1);
            int nextYear = calendar.get(Calendar.YEAR);
            int nextMonth = calendar.get(Calendar.MONTH);
            ++nextMonth;
            int nextDate = calendar.get(Calendar.DAY_OF_MONTH);

            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
            sql = sql + "   AND DELETE_FLG = 0";
            sql = sql + "   AND MEAS_YEAR = " + this.year;
            sql = sql + "   AND MEAS_MONTH = " + this.month;
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(cursor);
                // Early readings on day 1 belong to the last logical day of the previous month, so
                // they are skipped.
                if (record.getDay() == 1 && record.getHourMinuteKey() < firstZone.getStartHhmm()) {
                    cursor.moveToNext();
                } else {
                    String time = String.format("%02d", new Object[]{record.getMeasHour()}) + ":" + String.format("%02d", new Object[]{record.getMeasMinute()});
                    // Same relabelling rule as in loadRecordsInRangeByLogicalDay: before the first
                    // zone's start and TIME_ZONE 7 or 8 moves the reading to the previous calendar
                    // day.
                    if (record.getHourMinuteKey() < firstZone.getStartHhmm() && time.compareTo("00:00") >= 0 && time.compareTo(startTime) < 0
                            && (record.getTimeZone() == 7 || record.getTimeZone() == 8)) {
                        Calendar previousDay = Calendar.getInstance();
                        previousDay.set(record.getYear9(), record.getMonth9() - 1, record.getDay());
                        previousDay.add(Calendar.DATE, -1);
                        int previousYear = previousDay.get(Calendar.YEAR);
                        int previousMonth = previousDay.get(Calendar.MONTH);
                        ++previousMonth;
                        int previousDate = previousDay.get(Calendar.DAY_OF_MONTH);
                        record.setYear(previousYear);
                        record.setMonth(previousMonth);
                        record.setDay(previousDate);
                    }

                    list.add(record);
                    cursor.moveToNext();
                }
            }

            cursor.close();
            // Early readings of the next month's day 1 belong to this month's last logical day and
            // are relabelled with this year, this month and lastDayOfMonth.
            sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
            sql = sql + "   AND DELETE_FLG = 0";
            sql = sql + "   AND MEAS_YEAR = " + nextYear;
            sql = sql + "   AND MEAS_MONTH = " + nextMonth;
            sql = sql + "   AND MEAS_DAY = " + nextDate;
            sql = sql + "   AND MEAS_HOUR * 100 + ";
            sql = sql + "       MEAS_MINUTE < " + firstZone.getStartHhmm();
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor nextCursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int nextCount = nextCursor.getCount();
            nextCursor.moveToFirst();

            for (int i = 0; i < nextCount; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(nextCursor);
                record.setYear(this.year);
                record.setMonth(this.month);
                record.setDay(lastDayOfMonth);
                list.add(record);
                nextCursor.moveToNext();
            }

            nextCursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Returns one record per day of this record's month that has non-deleted rows. Only year,
     * month and day are set on each, and every other field keeps its default value.
     */
    public boolean loadDistinctDatesOfMonth(ArrayList<SmbgRecord> list, boolean ascending) {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT DISTINCT ";
            sql = sql + "       " + "MEAS_YEAR" + ", ";
            sql = sql + "       " + "MEAS_MONTH" + ", ";
            sql = sql + "       " + "MEAS_DAY" + " ";
            sql = sql + "  FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
            sql = sql + "   AND " + "MEAS_YEAR" + " = " + this.year;
            sql = sql + "   AND " + "MEAS_MONTH" + " = " + this.month;
            sql = sql + "   AND DELETE_FLG = 0";
            if (ascending) {
                sql = sql + " ORDER BY MEAS_YEAR, MEAS_MONTH, MEAS_DAY, SYNC_ENT_DATETIME ";
            } else {
                sql = sql + " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC, MEAS_DAY DESC, SYNC_ENT_DATETIME DESC ";
            }

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.setYear(cursor.getInt(0));
                record.setMonth(cursor.getInt(1));
                record.setDay(cursor.getInt(2));
                list.add(record);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Same as loadDistinctDatesOfMonth over all months, newest day first.
     */
    public boolean loadDistinctDatesDesc(ArrayList<SmbgRecord> list) {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT DISTINCT ";
            sql = sql + "       " + "MEAS_YEAR" + ", ";
            sql = sql + "       " + "MEAS_MONTH" + ", ";
            sql = sql + "       " + "MEAS_DAY" + " ";
            sql = sql + "  FROM " + "T_SMBG_DT";
            sql = sql + " WHERE DELETE_FLG = 0 ";
            sql = sql + " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC, MEAS_DAY DESC, SYNC_ENT_DATETIME DESC ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.setYear(cursor.getInt(0));
                record.setMonth(cursor.getInt(1));
                record.setDay(cursor.getInt(2));
                list.add(record);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Appends the non-deleted rows of this record's day, earliest first, without changing this
     * instance.
     */
    public boolean loadRecordsOfDay(ArrayList<SmbgRecord> list) {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
            sql = sql + "   AND MEAS_YEAR = " + this.year;
            sql = sql + "   AND MEAS_MONTH = " + this.month;
            sql = sql + "   AND MEAS_DAY = " + this.day;
            sql = sql + "   AND DELETE_FLG = 0";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                SmbgRecord record = new SmbgRecord();
                record.readFromCursor(cursor);
                list.add(record);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * fromKey and toKey are 12-digit yyyyMMddHHmm strings cast to NUMERIC so they compare with the
     * packed minute key; both ends are inclusive. Returns an empty list when nothing matches and
     * null when the query throws.
     */
    public List<CalibrationPoint> getRecordsBetween(String fromKey, String toKey) {
        try {
            String sql = "";
            sql = sql + " SELECT * ";
            sql = sql + " FROM " + "T_SMBG_DT";
            sql = sql + "   WHERE (MEAS_YEAR * 100000000 + ";
            sql = sql + "        MEAS_MONTH * 1000000 + ";
            sql = sql + "        MEAS_DAY * 10000 + ";
            sql = sql + "        MEAS_HOUR * 100 + ";
            sql = sql + "        MEAS_MINUTE) >= ";
            sql = sql + "CAST(? AS NUMERIC)";
            sql = sql + "   AND (MEAS_YEAR * 100000000 + ";
            sql = sql + "        MEAS_MONTH * 1000000 + ";
            sql = sql + "        MEAS_DAY * 10000 + ";
            sql = sql + "        MEAS_HOUR * 100 + ";
            sql = sql + "        MEAS_MINUTE) <= ";
            sql = sql + "CAST(? AS NUMERIC)";
            sql = sql + "   AND DELETE_FLG = 0 ";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(fromKey), String.valueOf(toKey)});
            int count = cursor.getCount();
            cursor.moveToFirst();
            List<CalibrationPoint> points = new ArrayList<>();

            for (int i = 0; i < count; ++i) {
                CalibrationPoint point = new CalibrationPoint();
                // This instance serves as scratch space for each row, so after the call it holds
                // the last row read.
                this.readFromCursor(cursor);
                point.setYear(this.getYear9());
                point.setMonth(this.getMonth9());
                point.setDay(this.getDay());
                point.setHour(this.getMeasHour());
                point.setMinute(this.getMeasMinute());
                // The calibration point receives glucose in the current display unit, not in
                // mg/dL.
                point.setGlucose(this.getGlucoseDisplay());
                points.add(point);
                cursor.moveToNext();
            }

            cursor.close();
            return points;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Same inclusive yyyyMMddHHmm bounds as getRecordsBetween. Rows with GLUCOSE 0 are averaged
     * in, unlike the weekly stats. Returns -999 when no row is returned or the query throws.
     */
    public int getAverageGlucoseBetween(String fromKey, String toKey) {
        try {
            String sql = "";
            sql = sql + " SELECT AVG( " + "GLUCOSE" + " ) ";
            sql = sql + " FROM " + "T_SMBG_DT";
            sql = sql + "   WHERE (MEAS_YEAR * 100000000 + ";
            sql = sql + "        MEAS_MONTH * 1000000 + ";
            sql = sql + "        MEAS_DAY * 10000 + ";
            sql = sql + "        MEAS_HOUR * 100 + ";
            sql = sql + "        MEAS_MINUTE) >= ";
            sql = sql + "CAST(? AS NUMERIC)";
            sql = sql + "   AND (MEAS_YEAR * 100000000 + ";
            sql = sql + "        MEAS_MONTH * 1000000 + ";
            sql = sql + "        MEAS_DAY * 10000 + ";
            sql = sql + "        MEAS_HOUR * 100 + ";
            sql = sql + "        MEAS_MINUTE) <= ";
            sql = sql + "CAST(? AS NUMERIC)";
            sql = sql + "   AND DELETE_FLG = 0 ";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(fromKey), String.valueOf(toKey)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The average is rounded half up to whole mg/dL, converted, then rounded to an
                // int, so one decimal of the other unit is lost: 112.5 becomes 113, then 6.3, then
                // 6.
                int average = Math.round(this.toDisplayGlucose(new BigDecimal(cursor.getDouble(0)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
                cursor.close();
                return average;
            }

            cursor.close();
            return -999;
        } catch (Exception e) {
            e.getMessage();
            return -999;
        }
    }

    // Writes the highest and lowest glucose of the date range into values[0] and values[1]
    public int getMaxMinGlucoseBetween(Date from, Date to, float[] values) {
        try {
            // The legacy Date getters count years from 1900 and months from 0, hence the offsets.
            int fromYear = from.getYear() + 1900;
            int fromMonth = from.getMonth() + 1;
            int fromDay = from.getDate();
            int toYear = to.getYear() + 1900;
            int toMonth = to.getMonth() + 1;
            int toDay = to.getDate();
            String sql = "";
            sql = sql + " SELECT MAX(" + "GLUCOSE" + "), MIN(" + "GLUCOSE" + ") ";
            sql = sql + " FROM T_SMBG_DT";
            sql = sql + "   WHERE (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) >= ";
            sql = sql + (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) <= ";
            sql = sql + (toYear * 10000 + toMonth * 100 + toDay);
            sql = sql + "   AND " + "DELETE_FLG" + " = " + 0 + " ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                values[0] = this.toDisplayGlucose(cursor.getInt(0));
                values[1] = this.toDisplayGlucose(cursor.getInt(1));
                cursor.moveToNext();
            }

            cursor.close();
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Inserts a new row; ID is left out so the autoincrement key assigns it. The two TEXT stamps
     * are bound as parameters and every other value is pasted into the SQL as a number.
     */
    public void insertRecord(SQLiteDatabase database) {
        String sql = "";
        sql = sql + "INSERT INTO " + "T_SMBG_DT" + " (";

        // Starts at index 1 to skip ID, and writes the last name without a trailing comma so the
        // list stays valid SQL.
        for (int i = 1; i < columnNames().length; ++i) {
            if (i == columnNames().length - 1) {
                sql = sql + " " + columnNames()[i] + " ";
            } else {
                sql = sql + " " + columnNames()[i] + ", ";
            }
        }

        sql = sql + ") values ( ";
        // Values follow the column list position by position with the same field pairing
        // readFromCursor uses, so a row written here reads back into the same fields.
        sql = sql + "  " + this.year + ", ";
        sql = sql + "  " + this.month + ", ";
        sql = sql + "  " + this.day + ", ";
        sql = sql + "  " + this.measHour + ", ";
        sql = sql + "  " + this.measMinute + ", ";
        sql = sql + "  " + this.glucose + ", ";
        sql = sql + "  " + this.shokugo + ", ";
        sql = sql + "  " + this.deviceId + ", ";
        sql = sql + "  " + this.c48EventKbn + ", ";
        sql = sql + "  " + this.timeZone + ", ";
        sql = sql + "  " + this.timeZoneKbn + ", ";
        sql = sql + "  " + this.dataType + ", ";
        sql = sql + "  " + this.level + ", ";
        sql = sql + "  " + this.clearFlg + ", ";
        sql = sql + "  " + this.status + ", ";
        sql = sql + "  ?, ";
        sql = sql + "  " + this.controlFlg + ", ";
        sql = sql + "  " + this.tempErrFlg + ", ";
        sql = sql + "  " + this.glucoseScopeKbn + ", ";
        sql = sql + "  " + this.causeKbn + ", ";
        sql = sql + "  " + this.afterMealTime + ", ";
        sql = sql + "  " + this.highlowFlg + ", ";
        sql = sql + "  ? ";
        sql = sql + " ) ";

        try {
            database.execSQL(sql, new Object[]{String.valueOf(this.syncEntDatetime), String.valueOf(this.syncKeyDatetime)});
            database.execSQL("commit");
        } catch (Exception e) {
        }

    }

    /**
     * Rewrites every column of the row whose ID equals recordId except ID and SYNC_KEY_DATETIME,
     * which keeps its stored value. Errors, including a recordId matching no row, are not
     * reported.
     */
    public void updateRecord(SQLiteDatabase database) {
        String sql = "";
        sql = sql + "" + "UPDATE " + "T_SMBG_DT" + " ";
        sql = sql + "   SET MEAS_YEAR = " + this.year + " , ";
        sql = sql + "       MEAS_MONTH = " + this.month + " , ";
        sql = sql + "       MEAS_DAY = " + this.day + " , ";
        sql = sql + "       MEAS_HOUR = " + this.measHour + " , ";
        sql = sql + "       MEAS_MINUTE = " + this.measMinute + " , ";
        sql = sql + "       GLUCOSE = " + this.glucose + " , ";
        sql = sql + "       SHOKUGO = " + this.shokugo + " ,  ";
        sql = sql + "       DALVAREN_SEND = " + this.deviceId + ",  ";
        sql = sql + "       C48_EVENT_KBN = " + this.c48EventKbn + ",  ";
        sql = sql + "       TIME_ZONE = " + this.timeZone + ",  ";
        sql = sql + "       TIME_ZONE_KBN = " + this.timeZoneKbn + ",  ";
        sql = sql + "       DATA_TYPE = " + this.dataType + ",  ";
        sql = sql + "       DEVICE_ID = " + this.level + ",  ";
        sql = sql + "       SUB_ID = " + this.clearFlg + ",  ";
        sql = sql + "       DELETE_FLG = " + this.status + ",  ";
        sql = sql + "       CONTROL_FLG = " + this.controlFlg + ",  ";
        sql = sql + "       TEMP_ERR_FLG = " + this.tempErrFlg + ",  ";
        sql = sql + "       GLUCOSE_SCOPE_KBN = " + this.glucoseScopeKbn + ",  ";
        sql = sql + "       CAUSE_KBN = " + this.causeKbn + ",  ";
        sql = sql + "       AFTER_MEAL_TIME = " + this.afterMealTime + ",  ";
        sql = sql + "       HIGHLOW_FLG = " + this.highlowFlg + ",  ";
        sql = sql + "       SYNC_ENT_DATETIME = ?  ";
        sql = sql + " WHERE ID = " + this.recordId + "  ";

        try {
            database.execSQL(sql, new Object[]{String.valueOf(this.syncEntDatetime)});
            database.execSQL("commit");
        } catch (Exception e) {
        }

    }

    /**
     * Columns are read by position, so the indices must follow the order of columnNames(). Fields
     * are paired with columns by position too: DALVAREN_SEND goes to deviceId, DEVICE_ID to level,
     * SUB_ID to clearFlg and DELETE_FLG to status. A failing read is swallowed, so the fields read
     * before it stay set and the rest keep their old values.
     */
    public void readFromCursor(SQLiteCursor cursor) {
        try {
            this.recordId = cursor.getInt(0);
            this.year = cursor.getInt(1);
            this.month = cursor.getInt(2);
            this.day = cursor.getInt(3);
            this.measHour = cursor.getInt(4);
            this.measMinute = cursor.getInt(5);
            this.glucose = cursor.getInt(6);
            this.shokugo = cursor.getInt(7);
            this.deviceId = cursor.getInt(8);
            this.c48EventKbn = cursor.getInt(9);
            this.timeZone = cursor.getInt(10);
            this.timeZoneKbn = cursor.getInt(11);
            this.dataType = cursor.getInt(12);
            this.level = cursor.getInt(13);
            this.clearFlg = cursor.getInt(14);
            this.status = cursor.getInt(15);
            this.syncEntDatetime = cursor.getString(16);
            this.controlFlg = cursor.getInt(17);
            this.tempErrFlg = cursor.getInt(18);
            this.glucoseScopeKbn = cursor.getInt(19);
            this.causeKbn = cursor.getInt(20);
            this.afterMealTime = cursor.getInt(21);
            this.highlowFlg = cursor.getInt(22);
            this.syncKeyDatetime = cursor.getString(23);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the non-deleted row with this.recordId into this instance. When there is no such row
     * the fields stay as they were and the method still returns true.
     */
    public boolean loadById() {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE ID = " + this.recordId + " ";
            sql = sql + "   AND DELETE_FLG = 0 ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; ++i) {
                this.readFromCursor(cursor);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Returns false when no row has the key. Deleted rows are included, and if several rows share
     * the key the last one read is the one left in this instance.
     */
    public boolean loadBySyncKey(SQLiteDatabase database, String syncKey) {
        boolean result = true;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "SYNC_KEY_DATETIME" + " = ? ";
            SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(syncKey)});
            int num = cur.getCount();
            if (num > 0) {
                cur.moveToFirst();

                for (int i = 0; i < num; ++i) {
                    this.readFromCursor(cur);
                    cur.moveToNext();
                }

                cur.close();
            } else {
                cur.close();
                result = false;
            }
        } catch (Exception e) {
            result = false;
            AppState.logError("T_SMBG_DT getSyncKeyData err! msg=" + e.getMessage());
        }

        return result;
    }

    /**
     * Physically removes every row with the sync key, deleted or not; the SQL text is logged only
     * after the statement succeeds, and no explicit commit is issued.
     */
    public boolean deleteBySyncKey(SQLiteDatabase database, String syncKey) {
        try {
            String sql = "";
            sql = sql + "DELETE FROM " + "T_SMBG_DT";
            sql = sql + "  WHERE " + "SYNC_KEY_DATETIME" + " = ?";
            database.execSQL(sql, new Object[]{String.valueOf(syncKey)});
            SessionState.log("[ DeleteSQL ]" + sql);
            return true;
        } catch (Exception e) {
            e.getMessage();
            AppState.logError("DeleteSyncKeyData_err:" + e.getMessage());
            return false;
        }
    }

    /**
     * Same test as hasSyncKeyRecord, but exceptions are caught and give false, and the count is
     * logged in both cases.
     */
    public static boolean isExistSyncKey(SQLiteDatabase database, String syncKey) {
        boolean exists = false;
        int count = 0;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "SYNC_KEY_DATETIME" + " = ?";
            SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(syncKey)});
            count = cur.getCount();
            cur.close();
            if (count > 0) {
                exists = true;
            }
        } catch (Exception e) {
            SessionState.log("[ Exception ]" + e.getMessage());
        }

        SessionState.log("[ IsExistSynKey ]" + count);
        return exists;
    }

    /**
     * Unlike the other sync-key lookups this one queries the database passed in; it returns 0 when
     * the query throws.
     */
    public int countBySyncKey(SQLiteDatabase database, String syncKey) {
        int count = 0;

        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + "T_SMBG_DT";
            sql = sql + " WHERE " + "SYNC_KEY_DATETIME" + " = ?";
            SQLiteCursor cursor = (SQLiteCursor) database.rawQuery(sql, new String[]{String.valueOf(syncKey)});
            count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            SessionState.log("[ Exception ]" + e.getMessage());
            SessionState.log("[ IsExistSynKey ]" + count);
            return count;
        }
    }

    /**
     * Sets TIME_ZONE and SHOKUGO for the row with the given id and stamps TIME_ZONE_KBN with
     * TZ_KBN_MANUAL. DALVAREN_SEND and SYNC_ENT_DATETIME are not touched. Failures are logged, not
     * thrown.
     */
    public void updateTimeZoneShokugo(SQLiteDatabase database, int id, int timeZone, int shokugo) {
        try {
            String sql = "";
            sql = sql + "" + "UPDATE " + "T_SMBG_DT" + " ";
            sql = sql + "   SET " + "TIME_ZONE" + " = " + timeZone + ",  ";
            sql = sql + "       " + "TIME_ZONE_KBN" + " = " + TZ_KBN_MANUAL + ",  ";
            sql = sql + "       " + "SHOKUGO" + " = " + shokugo + "  ";
            sql = sql + " WHERE " + "ID" + " = " + id + "  ";
            database.execSQL(sql);
            database.execSQL("commit");
        } catch (Exception e) {
            AppState.logError("UpdateTimezoneSyokugo =" + e.getMessage());
        }

    }

    // Flags other records with the same measurement time and value as deleted
    public boolean deleteDuplicates(SQLiteDatabase database, int year, int month, int day, int hour, int minute, int glucoseValue, String syncKey) {
        try {
            String now = AppState.currentTimestamp();
            String sql = "";
            sql = sql + "UPDATE " + "T_SMBG_DT" + "  ";
            // The quoted numbers become integers again through the INTEGER column affinity, so the
            // matches are numeric. Resetting DALVAREN_SEND to 0 and stamping SYNC_ENT_DATETIME lets
            // the flagged rows be picked up for sending again.
            sql = sql + "SET " + "DELETE_FLG" + " = '" + 1 + "',      ";
            sql = sql + "" + "DALVAREN_SEND" + " = '" + 0 + "',      ";
            sql = sql + "" + "SYNC_ENT_DATETIME" + " = '" + now + "'   ";
            sql = sql + "WHERE " + "MEAS_YEAR" + " = '" + year + "' ";
            sql = sql + "AND " + "MEAS_MONTH" + " = '" + month + "' ";
            sql = sql + "AND " + "MEAS_DAY" + " = '" + day + "' ";
            sql = sql + "AND " + "MEAS_HOUR" + " = '" + hour + "' ";
            sql = sql + "AND " + "MEAS_MINUTE" + " = '" + minute + "' ";
            sql = sql + "AND " + "DELETE_FLG" + " = '" + 0 + "' ";
            // The record identified by syncKey itself is excluded. Rows whose SYNC_KEY_DATETIME is
            // NULL are never matched either, because a comparison with NULL is not true in SQL.
            sql = sql + "AND " + "SYNC_KEY_DATETIME" + " != ? ";
            sql = sql + "AND " + "GLUCOSE" + " = '" + glucoseValue + "'";
            // No explicit commit follows, unlike insertRecord and updateRecord.
            database.execSQL(sql, new Object[]{String.valueOf(syncKey)});
            return true;
        } catch (Exception e) {
            SessionState.log("[ DeleteSQL ]" + e.getMessage());
            return false;
        }
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    // MEAS_YEAR, MEAS_MONTH and MEAS_DAY under their column names, as the graph screens read them.
    public int getMeasYear() { return year; }
    public int getMeasMonth() { return month; }
    public int getMeasDay() { return day; }
    public void setMeasYear(int measYear) { this.year = measYear; }
    public void setMeasMonth(int measMonth) { this.month = measMonth; }
    public void setMeasDay(int measDay) { this.day = measDay; }

    public void setMeasHour(int measHour) {
        this.measHour = measHour;
    }

    public void setMeasMinute(int measMinute) {
        this.measMinute = measMinute;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimeZoneKbn(int timeZoneKbn) {
        this.timeZoneKbn = timeZoneKbn;
    }

    public void setShokugo(int shokugo) {
        this.shokugo = shokugo;
    }

    /**
     * Packs the calendar date into one int, for example month 3 day 7 ends in 0307, matching the
     * keys built in the SQL above.
     */
    public int getDateInt() {
        return this.year * 10000 + this.month * 100 + this.day;
    }

    // Date key of the logical day; measurements before the first time zone's start belong to the previous day
    public int getLogicalDateKey() {
        // The first time zone is loaded only on the first call; the result of loadFirstInto is not
        // checked, so firstZone's start is used as loaded.
        if (this.cachedYear < 0) {
            TimeZoneRecord loader = new TimeZoneRecord();
            TimeZoneRecord firstZone = new TimeZoneRecord();
            loader.loadFirstInto(firstZone);
            if (this.getHourMinuteKey() >= firstZone.getStartHhmm()) {
                this.cachedYear = this.year;
                this.cachedMonth = this.month;
                this.cachedDay = this.day;
                return this.getDateInt();
            }

            // Before the first zone's start the measurement counts for the previous calendar day.
            // Example: start 05:00 and a reading at 04:59 on month 3 day 1 becomes month 2 day 28,
            // or 29 in a leap year, through Calendar.
            Calendar calendar = Calendar.getInstance();
            calendar.set(this.year, this.month - 1, this.day);
            calendar.add(Calendar.DATE, -1);
            this.cachedYear = calendar.get(Calendar.YEAR);
            this.cachedMonth = calendar.get(Calendar.MONTH) + 1;
            this.cachedDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        return this.cachedYear * 10000 + this.cachedMonth * 100 + this.cachedDay;
    }

    /**
     * Text form of getDateInt, zero-padded: month 3 day 7 gives an 8-character string ending in
     * "0307".
     */
    public String getDateKey() {
        return String.format("%04d%02d%02d", new Object[]{this.year, this.month, this.day});
    }

    /**
     * Packs the time as hour*100+minute, so 9:05 gives 905; this is the value compared with
     * firstZone.getStartHhmm().
     */
    public int getHourMinuteKey() {
        return this.measHour * 100 + this.measMinute;
    }

    /**
     * Zero-padded with no separator: 9:05 gives "0905".
     */
    public String getTimeText() {
        return String.format("%02d%02d", new Object[]{this.measHour, this.measMinute});
    }

    /**
     * Returns null when AppState.parseSlashDate throws on the formatted "yyyy/MM/dd" text.
     */
    public Date getDate() {
        try {
            return AppState.parseSlashDate(String.format("%04d/%02d/%02d", new Object[]{this.year, this.month, this.day}));
        } catch (Exception e) {
            return null;
        }
    }

    public int getMeasHour() {
        return this.measHour;
    }

    public int getMeasMinute() {
        return this.measMinute;
    }

    public int getTimeZone() {
        return this.timeZone;
    }

    public int getTimeZoneKbn() {
        return this.timeZoneKbn;
    }

    // Parses a glucose value typed in the display unit and stores it in mg/dL
    public void setGlucoseFromText(String text) {
        try {
            if (AppState.getGlucoseUnitKbn() == 0) {
                this.glucose = Integer.parseInt(text);
            } else {
                this.glucose = (int) Math.round(Double.parseDouble(text) * 18.0);
            }
        } catch (NumberFormatException e) {
            this.glucose = 0;
        }

    }

    /**
     * Same conversion as toDisplayGlucose, applied to this record's own value.
     */
    public float getGlucoseDisplay() {
        return AppState.getGlucoseUnitKbn() == 0
                ? (float) this.glucose
                : new BigDecimal((float) this.glucose / 18.0F)
                .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Formatting of the display value is left to AppState.formatGlucoseValue.
     */
    public String getGlucoseDisplayText() {
        return AppState.formatGlucoseValue(this.getGlucoseDisplay());
    }

    /**
     * Inverse of getGlucoseDisplay: in the other unit 5.6 becomes 100.8, rounded to 101; in mg/dL
     * mode the value is just rounded.
     */
    public void setGlucoseDisplay(float value) {
        if (AppState.getGlucoseUnitKbn() != 0) {
            value *= 18.0F;
        }

        this.glucose = Math.round(value);
    }

    public void setGlucose(int glucose) {
        this.glucose = glucose;
    }

    public int getGlucose() {
        return this.glucose;
    }

    public int getShokugo() {
        return this.shokugo;
    }

    public void setC48EventKbn(int c48EventKbn) {
        this.c48EventKbn = c48EventKbn;
    }

    public int getC48EventKbn() {
        return this.c48EventKbn;
    }

    public int getDataType() {
        return this.dataType;
    }

    public void setControlFlg(int controlFlg) {
        this.controlFlg = controlFlg;
    }

    public int getControlFlg() {
        return this.controlFlg;
    }

    public void setTempErrFlg(int tempErrFlg) {
        this.tempErrFlg = tempErrFlg;
    }

    public int getTempErrFlg() {
        return this.tempErrFlg;
    }

    public void setGlucoseScopeKbn(int glucoseScopeKbn) {
        this.glucoseScopeKbn = glucoseScopeKbn;
    }

    public int getGlucoseScopeKbn() {
        return this.glucoseScopeKbn;
    }

    public void setCauseKbn(int causeKbn) {
        this.causeKbn = causeKbn;
    }

    public int getCauseKbn() {
        return this.causeKbn;
    }

    public void setAfterMealTime(int afterMealTime) {
        this.afterMealTime = afterMealTime;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public int getAfterMealTime() {
        return this.afterMealTime;
    }

    public void setHighlowFlg(int highlowFlg) {
        this.highlowFlg = highlowFlg;
    }

    public int getHighlowFlg() {
        return this.highlowFlg;
    }

    /**
     * This is a soft delete. The row stays, flagged, with DALVAREN_SEND 0 and a fresh
     * SYNC_ENT_DATETIME so it is sent again; deleteBySyncKey removes rows outright instead. Errors
     * are swallowed.
     */
    public void markDeleted(SQLiteDatabase database) {
        try {
            String sql = "";
            sql = sql + "UPDATE " + "T_SMBG_DT" + "  ";
            sql = sql + "SET " + "DELETE_FLG" + " = 1,      ";
            sql = sql + "" + "DALVAREN_SEND" + " = 0,      ";
            sql = sql + "" + "SYNC_ENT_DATETIME" + " = '" + AppState.currentTimestamp() + "'  ";
            sql = sql + "WHERE ID = " + this.recordId;
            database.execSQL(sql);
        } catch (Exception e) {
        }

    }

    /**
     * Names ID as this table's key column for the base class.
     */
    @Override
    String getSubId() {
        return "ID";
    }

    /**
     * True when a non-deleted row with DATA_TYPE 9 has a SYNC_ENT_DATETIME on or after the same
     * day one month ago by the device clock; false when none exist or the query throws.
     */
    public boolean hasRecentType9Record() {
        boolean found = false;

        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar clamps the day when the earlier month is shorter: month 3 day 31 minus one
            // month gives month 2 day 28, or 29 in a leap year.
            calendar.add(Calendar.MONTH, -1);
            int fromYear = calendar.get(Calendar.YEAR);
            int fromMonth = calendar.get(Calendar.MONTH);
            ++fromMonth;
            int fromDay = calendar.get(Calendar.DAY_OF_MONTH);

            String sql = "";
            sql = sql + "SELECT * FROM " + getTableName();
            sql = sql + " WHERE DATA_TYPE = 9 ";
            sql = sql + "  AND DELETE_FLG = 0 ";
            sql = sql + "   AND SYNC_ENT_DATETIME >= ";
            // The yyyymmdd key followed by nine zeros forms a 17-digit number; because
            // SYNC_ENT_DATETIME has TEXT affinity, SQLite compares it as text, so it orders
            // against stamps that begin with the same yyyymmdd digits.
            sql = sql + (fromYear * 10000 + fromMonth * 100 + fromDay) + "000000000";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, (String[]) null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            if (count > 0) {
                found = true;
            }

            cursor.close();
        } catch (Exception e) {
            e.getMessage();
            found = false;
        }

        return found;
    }
}
