/*
 * Maps rows of the T_BOLUS SQLite table to objects and holds the queries, writes and per-day
 * calculations for them. Each row carries a date, a start time, a normal amount, and a square
 * amount spread over a length in minutes, plus an optional 12-character yyyyMMddHHmm cancel
 * timestamp. Load methods build SQL, run it on AppState.mainDb and fill this object or new
 * instances through readFromCursor, which reads columns by position. The per-day methods load one
 * day's rows into dayEntries or a local list, then fold them into 1440 one-minute slots. They look
 * up stop records to set cancel timestamps, which shorten square amounts through
 * getClampedTimeLength. Sync state lives in DALVAREN_SEND: 0 and 1 count as unsent,
 * advanceSendStatus adds 10, and markDeleted resets the value to 0.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import app.glucose2.IntList;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class BolusRecord extends RecordBase {
    public static int sharedCounter = 0;

    /**
     * Start time of the row. getMinuteOfDay turns it into a slot index, so an hour or minute
     * outside 0–23 and 0–59 gives an index past 1439, and the per-minute methods then catch the
     * exception and return null.
     */
    private int measHour;
    private int measMinute;
    /**
     * Amount placed at the start minute only. getNormalValuesPerMinute sums it per minute.
     */
    private double normalValue;
    /**
     * Amount spread evenly over timeLength minutes. The day profiles use it either as a per-hour
     * rate or scaled by the fraction actually delivered.
     */
    private double squareValue;
    /**
     * Length in minutes of the square delivery. The divisions that use it are floating point, so a
     * zero length gives an infinite or NaN rate instead of an exception.
     */
    private int timeLength;
    /**
     * Stored in the JUNBAN column.
     */
    private int sortOrder;
    // Format yyyyMMddHHmm
    private String cancelDatetime;
    /**
     * Scratch list that each per-day method replaces. After loadDayIntoEntries it holds this
     * object's date rows in SYNC_ENT_DATETIME order.
     */
    private ArrayList<BolusRecord> dayEntries;
    /**
     * Computed once when the class loads, from the 17 names in getColumnNames.
     */
    private static final int columnCount = getColumnNames().length;

    /**
     * Starts as a non-null string whose length is not 12, so the timestamp getters treat a new
     * record as having no cancel time instead of throwing.
     */
    public BolusRecord() {
        cancelDatetime = "";
    }

    /**
     * The position of each name equals the cursor index that readFromCursor reads. insert builds
     * its column list from index 1 onward. Reordering this list means changing readFromCursor,
     * insert and getColumnTypes together.
     */
    public static String[] getColumnNames() {
        return new String[]{
                "ID", "MEAS_YEAR", "MEAS_MONTH", "MEAS_DAY", "MEAS_HOUR",
                "MEAS_MINUTE", "NORMAL_VALUE", "SQUARE_VALUE", "TIME_LENGTH", "JUNBAN",
                "CANCEL_DATETIME", "DALVAREN_SEND", "DEVICE_ID", "SUB_ID", "DELETE_FLG",
                "SYNC_ENT_DATETIME", "SYNC_KEY_DATETIME"
        };
    }

    /**
     * Parallel to getColumnNames: the entry at each index is the SQL type of the column at the
     * same index.
     */
    public static String[] getColumnTypes() {
        return new String[]{
                "INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                "INTEGER", "REAL", "REAL", "INTEGER", "INTEGER",
                "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                "TEXT", "TEXT"
        };
    }

    /**
     * The current schema: the twelve legacy columns followed by device, sub id, delete flag and
     * the two sync timestamp columns.
     */
    public static String getCreateTableSql() {
        return " CREATE TABLE T_BOLUS  ("
                + "      ID                  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "      MEAS_YEAR           INTEGER,"
                + "      MEAS_MONTH          INTEGER,"
                + "      MEAS_DAY            INTEGER,"
                + "      MEAS_HOUR           INTEGER,"
                + "      MEAS_MINUTE         INTEGER,"
                + "      NORMAL_VALUE        REAL,"
                + "      SQUARE_VALUE        REAL,"
                + "      TIME_LENGTH         INTEGER,"
                + "      JUNBAN              INTEGER,"
                + "      CANCEL_DATETIME     TEXT,"
                + "      DALVAREN_SEND          INTEGER,"
                + "      DEVICE_ID           INTEGER,"
                + "      SUB_ID              INTEGER,"
                + "      DELETE_FLG          INTEGER,"
                + "      SYNC_ENT_DATETIME   TEXT,"
                + "      SYNC_KEY_DATETIME   TEXT"
                + "  ) ";
    }

    /**
     * Holds only the columns up to DALVAREN_SEND. A table made from it lacks the five columns that
     * readFromCursor, insert and every DELETE_FLG filter refer to.
     */
    public static String getLegacyCreateTableSql() {
        return " CREATE TABLE T_BOLUS  ("
                + "      ID                  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "      MEAS_YEAR           INTEGER,"
                + "      MEAS_MONTH          INTEGER,"
                + "      MEAS_DAY            INTEGER,"
                + "      MEAS_HOUR           INTEGER,"
                + "      MEAS_MINUTE         INTEGER,"
                + "      NORMAL_VALUE        REAL,"
                + "      SQUARE_VALUE        REAL,"
                + "      TIME_LENGTH         INTEGER,"
                + "      JUNBAN              INTEGER,"
                + "      CANCEL_DATETIME     TEXT,"
                + "      DALVAREN_SEND          INTEGER"
                + "  ) ";
    }

    /**
     * Always 17 for the names defined above.
     */
    public static int getColumnCount() {
        return columnCount;
    }

    public static String getTableName() {
        return "T_BOLUS";
    }

    /**
     * Moves unsent rows to a second stage by adding 10, so 0 becomes 10 and 1 becomes 11. After
     * this, queryUnsent no longer returns them. queryUnsentBetween still matches the rows that
     * were 0, because it accepts 10. Exceptions are caught here and nothing is returned either
     * way.
     */
    public static void advanceSendStatus(SQLiteDatabase db) {
        try {
            String sql = "";
            sql = sql + "UPDATE " + getTableName() + " ";
            sql = sql + "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "   OR   DALVAREN_SEND = 1) ";
            db.execSQL(sql);
            // Sent as a raw statement right after the update, the same as in insert.
            db.execSQL("commit");
        } catch (Exception e) {
        }
    }

    // Key column name
    @Override
    String getSubId() {
        return "ID";
    }

    public String getMeasurementDateText() {
        // Delegates the formatting of the inherited year, month and day to AppState.
        // getFormattedDate returns the same result.
        return AppState.formatDate(year, month, day);
    }

    public int getStatusColor() {
        // Only weekday numbers 7 and 1 get a color from resources. Every other value returns -1.
        int state = AppState.getWeekdayNumber(year, month, day);
        if (state == 7) {
            return AppState.appContext.getResources().getColor(ColorIds.stateSevenColor);
        }
        if (state == 1) {
            return AppState.appContext.getResources().getColor(ColorIds.stateOneColor);
        }
        return -1;
    }

    public String getCancelDatetime() {
        return cancelDatetime;
    }

    public String getCancelDatetimeText() {
        // Both null and any length other than 12 give an empty string. Characters 0–3, 4–5 and 6–7
        // go to formatDate as year, month and day. Characters 8–9 and 10–11 are appended as HH:mm,
        // so a value ending in 1430 shows 14:30. Non-digit characters make parseInt throw, and
        // this method does not catch that.
        if (cancelDatetime == null) return "";
        if (cancelDatetime.length() != 12) return "";

        String result = AppState.formatDate(
                Integer.parseInt(cancelDatetime.substring(0, 4)),
                Integer.parseInt(cancelDatetime.substring(4, 6)),
                Integer.parseInt(cancelDatetime.substring(6, 8)));
        result = result + " " + cancelDatetime.substring(8, 10) + ":" + cancelDatetime.substring(10, 12);
        return result;
    }

    public int getTimestampDay() {
        // Each of the five timestamp getters reads a fixed slice of yyyyMMddHHmm: the day is
        // characters 6–7. They return -1 when the length is not 12.
        if (cancelDatetime.length() != 12) return -1;
        return Integer.parseInt(cancelDatetime.substring(6, 8));
    }

    public int getTimestampHour() {
        // Hour slice, characters 8–9.
        if (cancelDatetime.length() != 12) return -1;
        return Integer.parseInt(cancelDatetime.substring(8, 10));
    }

    public int getTimestampMinute() {
        // Minute slice, characters 10–11.
        if (cancelDatetime.length() != 12) return -1;
        return Integer.parseInt(cancelDatetime.substring(10, 12));
    }

    public int getTimestampMonth() {
        // Month slice, characters 4–5, one-based as stored.
        if (cancelDatetime.length() != 12) return -1;
        return Integer.parseInt(cancelDatetime.substring(4, 6));
    }

    public int getTimestampYear() {
        // Year slice, characters 0–3.
        if (cancelDatetime.length() != 12) return -1;
        return Integer.parseInt(cancelDatetime.substring(0, 4));
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getDateString() {
        // Zero-padded yyyyMMdd text, for example month 3 and day 5 give the suffix 0305.
        return String.format("%04d%02d%02d", year, month, day);
    }

    public String getFormattedDate() {
        return AppState.formatDate(year, month, day);
    }

    public int getDateInt() {
        // The same yyyyMMdd value as an int. It matches the MEAS_YEAR * 10000 + MEAS_MONTH * 100 +
        // MEAS_DAY expressions used in the range queries.
        return (year * 10000) + (month * 100) + day;
    }

    public int getMeasHour() {
        return measHour;
    }

    public int getMeasMinute() {
        return measMinute;
    }

    public String getTimeString() {
        // Four-digit HHmm with zero padding, for example 08:05 gives 0805.
        return String.format("%02d%02d", measHour, measMinute);
    }

    public String getTimeColonString() {
        return String.format("%02d:%02d", measHour, measMinute);
    }

    public int getMinuteOfDay() {
        // Index into the 1440-slot day arrays: 14:30 gives 14 * 60 + 30 = 870.
        return (measHour * 60) + measMinute;
    }

    public int getHourMinuteInt() {
        // HHmm as an int, the same encoding as startTime and endTime in loadFirstInRange: 14:30
        // gives 1430.
        return (measHour * 100) + measMinute;
    }

    public double getNormalValue() {
        return normalValue;
    }

    public double getSquareValue() {
        return squareValue;
    }

    public double getRatedValue() {
        // Scales the square amount by the fraction of its length actually delivered. With a length
        // of 120, a cancel after 30 minutes and a square amount of 4.0, the result is 30 * 4.0 /
        // 120 = 1.0. With no cancel, the clamped length equals timeLength, so the full amount is
        // returned.
        return getClampedTimeLength() * squareValue / (double) getTimeLength();
    }

    public void setCancelDatetime(String value) {
        // Expects yyyyMMddHHmm. Any other length makes the getters and getElapsedMinutes treat the
        // record as not cancelled.
        cancelDatetime = value;
    }

    public void setSortOrder(int value) {
        sortOrder = value;
    }

    public void setMeasHour(int value) {
        measHour = value;
    }

    public void setMeasMinute(int value) {
        measMinute = value;
    }

    public void setNormalValue(double value) {
        normalValue = value;
    }

    public void markDeleted(SQLiteDatabase db) {
        // Soft delete: DELETE_FLG = 1 hides the row from every query that filters on DELETE_FLG =
        // 0. Resetting DALVAREN_SEND to 0 and restamping SYNC_ENT_DATETIME lets
        // queryUnsentBetween, which has no delete filter, pick the row up in a later window. No
        // commit is issued here, unlike insert.
        try {
            String sql = "UPDATE T_BOLUS "
                    + " SET DELETE_FLG = 1, "
                    + "     DALVAREN_SEND = 0, "
                    + "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' "
                    + " WHERE ID = " + recordId;
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    public void setSquareValue(double value) {
        squareValue = value;
    }

    public ArrayList<Double> getNormalValuesPerMinute() {
        // Returns 1440 sums, one per minute of the day. Each slot holds the normal amounts of the
        // rows that start in that minute. For example, rows at 08:00 with 2.0 and 1.5 make slot
        // 480 equal 3.5. The result is null when loading fails or any exception occurs.
        try {
            Double[] entries = new Double[1440];
            ArrayList<Double> result = null;
            boolean success = false;

            for (int i = 0; i < 1440; i++) {
                entries[i] = 0.0d;
            }

            dayEntries = new ArrayList<>();
            if (loadDayIntoEntries()) {
                for (int i = 0; i < dayEntries.size(); i++) {
                    // Zero amounts are skipped. Adding them would leave the sum unchanged, so only
                    // nonzero values touch the slot.
                    if (dayEntries.get(i).getNormalValue() != 0.0d) {
                        int minute = dayEntries.get(i).getMinuteOfDay();
                        entries[minute] = entries[minute] + dayEntries.get(i).getNormalValue();
                    }
                }
                success = true;
            }

            if (success) {
                result = new ArrayList<>();
                result.clear();
                for (int minute = 0; minute < 1440; minute++) {
                    result.add(entries[minute]);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public void setTimeLength(int value) {
        timeLength = value;
    }

    public ArrayList<IntList> getMinuteStats() {
        // Groups record ids by start minute. Slot i gets the ids of the rows starting at minute i,
        // in dayEntries order. Every slot has its own IntList even when no row starts there. The
        // result is null if loading fails.
        try {
            IntList[] entries = new IntList[1440];
            ArrayList<IntList> result = null;
            boolean success = false;

            for (int i = 0; i < 1440; i++) {
                entries[i] = new IntList();
            }

            dayEntries = new ArrayList<>();
            if (loadDayIntoEntries()) {
                for (int i = 0; i < dayEntries.size(); i++) {
                    int minute = dayEntries.get(i).getMinuteOfDay();
                    // Passes the id to addValue of that minute's IntList, so two rows at 08:00 put
                    // both ids into slot 480.
                    entries[minute].addValue(dayEntries.get(i).getRecordId());
                }
                success = true;
            }

            if (success) {
                result = new ArrayList<>();
                result.clear();
                for (int minute = 0; minute < 1440; minute++) {
                    result.add(entries[minute]);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public void readFromCursor(SQLiteCursor cursor) {
        // Reads by position 0–16, which matches SELECT * only because the table declares its
        // columns in getColumnNames order. If a read throws, the fields assigned before it keep
        // their new values and the rest keep their old ones.
        try {
            recordId = cursor.getInt(0);
            year = cursor.getInt(1);
            month = cursor.getInt(2);
            day = cursor.getInt(3);
            measHour = cursor.getInt(4);
            measMinute = cursor.getInt(5);
            normalValue = cursor.getDouble(6);
            squareValue = cursor.getDouble(7);
            timeLength = cursor.getInt(8);
            sortOrder = cursor.getInt(9);
            cancelDatetime = cursor.getString(10);
            dalvarenSend = cursor.getInt(11);
            deviceId = cursor.getInt(12);
            subId = cursor.getInt(13);
            deleteFlg = cursor.getInt(14);
            syncEntDatetime = cursor.getString(15);
            syncKeyDatetime = cursor.getString(16);
        } catch (Exception e) {
        }
    }

    public ArrayList<Double> getDayProfileWithPrevious() {
        // Builds a per-minute square rate for the day, in square amount per hour. It includes the
        // part of the previous day's square deliveries that runs past midnight. Unlike the other
        // per-day methods, it returns a list of 1440 values even when both loads fail; only an
        // exception gives null.
        ArrayList<Double> result = null;
        try {
            Double[] entries = new Double[1440];
            ArrayList<BolusRecord> records = null;

            for (int i = 0; i < 1440; i++) {
                entries[i] = 0.0d;
            }

            dayEntries = new ArrayList<>();

            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence month - 1. Adding -1 day rolls back across
            // month and year boundaries.
            calendar.set(year, month - 1, day);
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            // Date.getYear counts from 1900 and Date.getMonth is zero-based, so both are shifted
            // back to the stored form.
            int prevYear = 1900 + calendar.getTime().getYear();
            int prevMonth = 1 + calendar.getTime().getMonth();
            int prevDay = calendar.getTime().getDate();
            BolusRecord previousRecorder = new BolusRecord();
            previousRecorder.setYear(prevYear);
            previousRecorder.setMonth(prevMonth);
            previousRecorder.setDay(prevDay);

            // Previous day's square boluses that run past midnight
            records = new ArrayList<>();
            records.clear();
            // Previous-day rows come back in start-time order, appended to the freshly cleared
            // list.
            if (previousRecorder.loadDayRecords(records)) {
                for (int i = 0; i < records.size(); i++) {
                    // Only rows with a positive square amount can spill into this day.
                    if (records.get(i).getSquareValue() <= 0.0d) continue;

                    int endMinute = records.get(i).getMinuteOfDay() + records.get(i).getTimeLength();
                    // A row spills past midnight when start minute plus length exceeds 1440. For
                    // example, 23:00 (1380) with a length of 120 gives 1500.
                    if (endMinute > 1440) {
                        PompStopRecord stopRecord = new PompStopRecord();
                        if (stopRecord.findFirstInWindow(
                                records.get(i).getYear9(),
                                records.get(i).getMonth9(),
                                records.get(i).getDay(),
                                records.get(i).getMeasHour(),
                                records.get(i).getMeasMinute(),
                                records.get(i).getClampedTimeLength())) {
                            // A found stop record supplies the cancel timestamp. Setting it on the
                            // row changes getClampedTimeLength, which the next step uses.
                            if (stopRecord.getRecordId() >= 0) {
                                String cancelDatetime = String.format("%04d%02d%02d%02d%02d",
                                        stopRecord.getMeasYearStart(),
                                        stopRecord.getMeasMonthStart(),
                                        stopRecord.getMeasDayStart(),
                                        stopRecord.getMeasHourStart(),
                                        stopRecord.getMeasMinuteStart());
                                records.get(i).setCancelDatetime(cancelDatetime);
                            }
                        }
                        // Minutes still delivered after midnight. In the example above, 1380 + 120
                        // - 1440 = 60, so slots 0–59 are filled. If the cancel came at 23:30, the
                        // clamped length is 30 and the value is -30, so the loop does not run.
                        int clampedEnd = records.get(i).getMinuteOfDay() + records.get(i).getClampedTimeLength() - 1440;
                        for (int minute = 0; minute < clampedEnd; minute++) {
                            if (records.get(i).getSquareValue() >= 0.0d) {
                                // The rate divides by the full timeLength in hours, so a cancel
                                // shortens the span without raising the rate. For example, 3.0
                                // over 180 minutes adds 1.0 to each covered slot.
                                entries[minute] = entries[minute]
                                        + (records.get(i).getSquareValue() / (records.get(i).getTimeLength() / 60.0f));
                            }
                        }
                    }
                }
            }

            // A fresh record carries this object's date, so loadDayRecords queries today without
            // touching this instance's fields.
            BolusRecord currentRecorder = new BolusRecord();
            currentRecorder.setYear(year);
            currentRecorder.setMonth(month);
            currentRecorder.setDay(day);

            // The list is reused, so it must be cleared; loadDayRecords appends.
            records.clear();
            if (currentRecorder.loadDayRecords(records)) {
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).getSquareValue() <= 0.0d) continue;

                    PompStopRecord stopRecord = new PompStopRecord();
                    if (stopRecord.findFirstInWindow(
                            records.get(i).getYear9(),
                            records.get(i).getMonth9(),
                            records.get(i).getDay(),
                            records.get(i).getMeasHour(),
                            records.get(i).getMeasMinute(),
                            records.get(i).getTimeLength())) {
                        if (stopRecord.getRecordId() >= 0) {
                            String cancelDatetime = String.format("%04d%02d%02d%02d%02d",
                                    stopRecord.getMeasYearStart(),
                                    stopRecord.getMeasMonthStart(),
                                    stopRecord.getMeasDayStart(),
                                    stopRecord.getMeasHourStart(),
                                    stopRecord.getMeasMinuteStart());
                            records.get(i).setCancelDatetime(cancelDatetime);
                        }
                    }

                    // The span runs from the start minute for the clamped length and is capped at
                    // 1440. The remainder belongs to the next day, whose call picks it up in its
                    // previous-day pass.
                    int startMinute = records.get(i).getMinuteOfDay();
                    int endMinute = startMinute + records.get(i).getClampedTimeLength();
                    if (endMinute > 1440) {
                        endMinute = 1440;
                    }
                    for (int minute = startMinute; minute < endMinute; minute++) {
                        if (records.get(i).getSquareValue() >= 0.0d) {
                            entries[minute] = entries[minute]
                                    + (records.get(i).getSquareValue() / (records.get(i).getTimeLength() / 60.0f));
                        }
                    }
                }
            }

            result = new ArrayList<>();
            result.clear();
            for (int minute = 0; minute < 1440; minute++) {
                result.add(entries[minute]);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<Double> getDayProfile() {
        // Places each row's delivered square amount, from getRatedValue, in the slot of its start
        // minute rather than spreading it over time. It returns null if loading fails.
        try {
            Double[] entries = new Double[1440];
            ArrayList<Double> result = null;
            boolean success = false;

            for (int i = 0; i < 1440; i++) {
                entries[i] = 0.0d;
            }

            dayEntries = new ArrayList<>();
            if (loadDayIntoEntries()) {
                for (int i = 0; i < dayEntries.size(); i++) {
                    // Only rows whose square amount is exactly zero are skipped here.
                    if (dayEntries.get(i).getSquareValue() == 0.0d) continue;

                    PompStopRecord stopRecord = new PompStopRecord();
                    if (stopRecord.findFirstInWindow(
                            dayEntries.get(i).getYear9(),
                            dayEntries.get(i).getMonth9(),
                            dayEntries.get(i).getDay(),
                            dayEntries.get(i).getMeasHour(),
                            dayEntries.get(i).getMeasMinute(),
                            dayEntries.get(i).getClampedTimeLength())) {
                        if (stopRecord.getRecordId() >= 0) {
                            String cancelDatetime = String.format("%04d%02d%02d%02d%02d",
                                    stopRecord.getMeasYearStart(),
                                    stopRecord.getMeasMonthStart(),
                                    stopRecord.getMeasDayStart(),
                                    stopRecord.getMeasHourStart(),
                                    stopRecord.getMeasMinuteStart());
                            // The cancel timestamp has to be set before getRatedValue runs,
                            // because the rated value depends on the clamped length.
                            dayEntries.get(i).setCancelDatetime(cancelDatetime);
                        }
                    }

                    int minute = dayEntries.get(i).getMinuteOfDay();
                    entries[minute] = entries[minute] + dayEntries.get(i).getRatedValue();
                }
                success = true;
            }

            if (success) {
                result = new ArrayList<>();
                result.clear();
                for (int minute = 0; minute < 1440; minute++) {
                    result.add(entries[minute]);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean loadById() {
        // Returns true even when no live row has this id, leaving the fields unchanged.
        // loadStatusById tells the not-found and deleted cases apart.
        try {
            String sql = "";
            sql = sql + " SELECT *    FROM " + getTableName() + "  ";
            sql = sql + " WHERE ID = " + recordId + "  ";
            sql = sql + "   AND DELETE_FLG = 0 ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                readFromCursor(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean loadDayRecords(ArrayList<BolusRecord> entries) {
        // Appends to the caller's list without clearing it. Rows are ordered by start time, and
        // SYNC_ENT_DATETIME breaks ties.
        try {
            String sql = "";
            sql = sql + " SELECT *    FROM " + getTableName() + "  ";
            sql = sql + " WHERE MEAS_YEAR = " + year + "  ";
            sql = sql + "   AND MEAS_MONTH = " + month + "  ";
            sql = sql + "   AND MEAS_DAY = " + day + "  ";
            sql = sql + "   AND DELETE_FLG = 0   ";
            sql = sql + " ORDER BY MEAS_YEAR , ";
            sql = sql + "           MEAS_MONTH , ";
            sql = sql + "           MEAS_DAY , ";
            sql = sql + "           MEAS_HOUR , ";
            sql = sql + "           MEAS_MINUTE,";
            sql = sql + "           SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                BolusRecord entry = new BolusRecord();
                entry.readFromCursor(cursor);
                entries.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean loadDayIntoEntries() {
        // Replaces dayEntries and orders rows by SYNC_ENT_DATETIME only. The per-minute methods
        // therefore see rows in entry order, not time order.
        try {
            String sql = "";
            sql = sql + " SELECT *    FROM " + getTableName() + "  ";
            sql = sql + " WHERE MEAS_YEAR = " + year + "  ";
            sql = sql + "   AND MEAS_MONTH = " + month + "  ";
            sql = sql + "   AND MEAS_DAY = " + day + "  ";
            sql = sql + "   AND DELETE_FLG = 0   ";
            sql = sql + " ORDER BY SYNC_ENT_DATETIME ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            dayEntries = new ArrayList<>();
            dayEntries.clear();
            for (int i = 0; i < count; i++) {
                BolusRecord entry = new BolusRecord();
                entry.readFromCursor(cursor);
                dayEntries.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    // 0: not found, 1: deleted, 2: loaded, 3: error
    public int loadStatusById() {
        try {
            String sql = "";
            sql = sql + " SELECT *    FROM " + getTableName() + "  ";
            sql = sql + " WHERE ID = " + recordId + "  ";
            sql = sql + "   AND DELETE_FLG = 0 ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            // The second query, for DELETE_FLG = 1, runs only when no live row matched. Its cursor
            // replaces the first one after the first is closed.
            if (count == 0) {
                sql = "";
                sql = sql + " SELECT *    FROM " + getTableName() + "  ";
                sql = sql + " WHERE ID = " + recordId + "  ";
                sql = sql + "   AND DELETE_FLG = 1 ";
                cursor.close();
                cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return 1;
                }
                cursor.close();
                return 0;
            } else {
                for (int i = 0; i < count; i++) {
                    readFromCursor(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
                return 2;
            }
        } catch (Exception e) {
            return 3;
        }
    }

    public boolean queryRange(ArrayList<BolusRecord> entries, int year1, int month1, int day1, int year2, int month2, int day2) {
        // Passes false, so soft-deleted rows are included.
        return queryRangeFiltered(entries, year1, month1, day1, year2, month2, day2, false);
    }

    public boolean queryRangeFiltered(ArrayList<BolusRecord> entries, int year1, int month1, int day1, int year2, int month2, int day2, boolean excludeDeleted) {
        // Both dates are inclusive bounds compared as yyyyMMdd integers, as in getDateInt. Rows
        // without a MEAS_YEAR are left out. Results are appended to the caller's list.
        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + getTableName() + "";
            sql = sql + " WHERE MEAS_YEAR IS NOT NULL ";
            if (excludeDeleted) {
                sql = sql + "   AND DELETE_FLG = 0 ";
            }
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) >= ";
            sql = sql + (year1 * 10000 + month1 * 100 + day1);
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) <= ";
            sql = sql + (year2 * 10000 + month2 * 100 + day2);
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                BolusRecord entry = new BolusRecord();
                entry.readFromCursor(cursor);
                entries.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean queryUnsent(ArrayList<BolusRecord> entries) {
        // Returns rows still at send state 0 or 1 that are not deleted, in start-time order.
        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + getTableName() + "";
            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "  OR DALVAREN_SEND = 1) ";
            sql = sql + "   AND DELETE_FLG = 0 ";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                BolusRecord entry = new BolusRecord();
                entry.readFromCursor(cursor);
                entries.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    public boolean queryUnsentBetween(ArrayList<BolusRecord> entries, String start, String end) {
        // Matches send state 0 or 10, with SYNC_ENT_DATETIME in the half-open window from start up
        // to, but not including, end. The comparison is on text, so start and end must use the
        // same format as the stored value to order correctly. There is no DELETE_FLG filter, so
        // soft-deleted rows are included.
        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + getTableName() + "";
            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "  OR DALVAREN_SEND = 10) ";
            sql = sql + "   AND (SYNC_ENT_DATETIME >= ? ";
            sql = sql + "   AND  SYNC_ENT_DATETIME <  ?) ";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    new String[]{String.valueOf(start), String.valueOf(end)});
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                BolusRecord entry = new BolusRecord();
                entry.readFromCursor(cursor);
                entries.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            AppState.logError(getTableName() + " GetNotSendKikanData err! msg=" + e.getMessage());
            return false;
        }
    }

    public boolean loadFirstInRange(int startDate, int startTime, int endDate, int endTime) {
        // Finds the earliest live row in the half-open window from startDate startTime up to, but
        // not including, endDate endTime. Dates are yyyyMMdd and times HHmm, so 930 means 09:30.
        // recordId is set to -1 first, so callers detect a miss by a negative id. The method still
        // returns true on a miss.
        try {
            String sql = "";
            sql = sql + " SELECT *    FROM " + getTableName() + "  ";
            sql = sql + " WHERE ((" + "MEAS_YEAR" + " * 10000 +           " + "MEAS_MONTH" + " * 100  +           "
                    + "MEAS_DAY" + " > " + startDate + " ) OR         ((" + "MEAS_YEAR" + " * 10000 +           "
                    + "MEAS_MONTH" + " * 100  +           " + "MEAS_DAY" + " = " + startDate + " ) AND          ("
                    + "MEAS_HOUR" + " * 100  +           " + "MEAS_MINUTE" + " >= " + startTime + " )         ))     AND (";
            sql = sql + "(" + "MEAS_YEAR" + " * 10000 +           " + "MEAS_MONTH" + " * 100  +           "
                    + "MEAS_DAY" + " < " + endDate + " ) OR         ((" + "MEAS_YEAR" + " * 10000 +           "
                    + "MEAS_MONTH" + " * 100  +           " + "MEAS_DAY" + " = " + endDate + " ) AND          ("
                    + "MEAS_HOUR" + " * 100  +           " + "MEAS_MINUTE" + " < " + endTime + " )         ))     AND ";
            sql = sql + "DELETE_FLG" + " = " + 0 + "   ORDER BY ";
            sql = sql + "MEAS_YEAR" + " ,            " + "MEAS_MONTH" + " ,            " + "MEAS_DAY"
                    + " ,            " + "MEAS_HOUR" + " ,            " + "MEAS_MINUTE" + ",            "
                    + "SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            recordId = -1;
            if (count > 0) {
                readFromCursor(cursor);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void insert(SQLiteDatabase db) {
        // The column list skips index 0, so AUTOINCREMENT assigns the ID. The values below must
        // follow the getColumnNames order from MEAS_YEAR onward. The three TEXT columns are bound
        // as parameters. String.valueOf turns a null field into the text null.
        try {
            String sql = "INSERT INTO " + getTableName() + " (";
            for (int i = 1; i < getColumnNames().length; i++) {
                if (i == getColumnNames().length - 1) {
                    sql = sql + " " + getColumnNames()[i] + " ";
                } else {
                    sql = sql + " " + getColumnNames()[i] + ", ";
                }
            }
            sql = sql + ") values ( ";
            sql = sql + "  " + year + ", ";
            sql = sql + "  " + month + ", ";
            sql = sql + "  " + day + ", ";
            sql = sql + "  " + measHour + ", ";
            sql = sql + "  " + measMinute + ", ";
            sql = sql + "  " + normalValue + ", ";
            sql = sql + "  " + squareValue + ", ";
            sql = sql + "  " + timeLength + ", ";
            sql = sql + "  " + sortOrder + ", ";
            sql = sql + "  ?, ";
            sql = sql + "  " + dalvarenSend + ", ";
            sql = sql + "  " + deviceId + ", ";
            sql = sql + "  " + subId + ", ";
            sql = sql + "  " + deleteFlg + ", ";
            sql = sql + "  ?, ";
            sql = sql + "  ? ";
            sql = sql + " ) ";
            db.execSQL(sql, new Object[]{String.valueOf(cancelDatetime), String.valueOf(syncEntDatetime),
                    String.valueOf(syncKeyDatetime)});
            db.execSQL("commit");
        } catch (Exception e) {
        }
    }

    public void update(SQLiteDatabase db) {
        // Writes every column except ID and SYNC_KEY_DATETIME, so the stored sync key stays as it
        // was. The row is matched by recordId, and no commit is issued.
        try {
            ContentValues values = new ContentValues();
            values.put("MEAS_YEAR", year);
            values.put("MEAS_MONTH", month);
            values.put("MEAS_DAY", day);
            values.put("MEAS_HOUR", measHour);
            values.put("MEAS_MINUTE", measMinute);
            values.put("NORMAL_VALUE", normalValue);
            values.put("SQUARE_VALUE", squareValue);
            values.put("TIME_LENGTH", timeLength);
            values.put("JUNBAN", sortOrder);
            values.put("CANCEL_DATETIME", cancelDatetime);
            values.put("DALVAREN_SEND", dalvarenSend);
            values.put("DEVICE_ID", deviceId);
            values.put("SUB_ID", subId);
            values.put("DELETE_FLG", deleteFlg);
            values.put("SYNC_ENT_DATETIME", syncEntDatetime);
            db.update(getTableName(), values, "ID = ?", new String[]{String.valueOf(recordId)});
        } catch (Exception e) {
        }
    }

    public boolean loadBySyncKey(SQLiteDatabase db, String key) {
        // Looks for an exact SYNC_KEY_DATETIME match on AppState.mainDb, including soft-deleted
        // rows. When several match, the last one read wins. It returns false both when nothing
        // matches and on error.
        try {
            String sql = "SELECT * FROM " + getTableName() + " "
                    + "WHERE SYNC_KEY_DATETIME = ? ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(key)});
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    readFromCursor(cursor);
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

    public int getTimeLength() {
        return timeLength;
    }

    public String getTimeLengthText(Context context) {
        try {
            // Splits minutes into hours and a remainder: 90 gives 1 and 30, with both units shown.
            // 120 gives hours only. 45 or 0 give minutes only.
            int hours = (int) Math.floor(timeLength / 60.0f);
            int minutes = timeLength % 60;
            if (hours > 0 && minutes > 0) {
                return String.valueOf(hours)
                        + context.getResources().getString(StringIds.hourUnit)
                        + String.valueOf(minutes)
                        + context.getResources().getString(StringIds.minuteUnit);
            }
            if (hours > 0) {
                return String.valueOf(hours)
                        + context.getResources().getString(StringIds.hourUnit);
            }
            return String.valueOf(minutes)
                    + context.getResources().getString(StringIds.minuteUnit);
        } catch (Exception e) {
            return "";
        }
    }

    // Minutes from the start of the bolus to its cancellation, 99999 if unknown
    public long getElapsedMinutes() {
        // Without a complete 12-character cancel timestamp, the sentinel value stands in for an
        // unbounded elapsed time.
        if (cancelDatetime.length() != 12) {
            return 99999L;
        }

        // Both calendars keep the seconds and milliseconds of the moment they were created, so
        // these largely cancel in the difference. Months are shifted to zero-based for Calendar. A
        // start of 23:00 and a cancel at 00:30 the next day give 90.
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.set(year, month - 1, day, measHour, measMinute);
        endCalendar.set(
                getTimestampYear(),
                getTimestampMonth() - 1,
                getTimestampDay(),
                getTimestampHour(),
                getTimestampMinute());

        long diffMillis = endCalendar.getTime().getTime() - startCalendar.getTime().getTime();
        // A cancel earlier than the start also yields the sentinel value, so getClampedTimeLength
        // then falls back to timeLength.
        if (diffMillis < 0L) {
            return 99999L;
        }
        return diffMillis / 60000L;
    }

    public int getClampedTimeLength() {
        // The smaller of the planned length and the elapsed time. A length of 120 cancelled after
        // 45 minutes gives 45. With no cancel, the elapsed value of 99999 leaves timeLength in
        // place.
        return timeLength < getElapsedMinutes() ? timeLength : (int) getElapsedMinutes();
    }

    public String getElapsedText(Context context) {
        try {
            // Same format as getTimeLengthText, but for the elapsed minutes. With no cancel, 99999
            // shows as 1666 hours and 39 minutes.
            int hours = (int) Math.floor(getElapsedMinutes() / 60.0f);
            int minutes = (int) (getElapsedMinutes() % 60L);
            if (hours > 0 && minutes > 0) {
                return String.valueOf(hours)
                        + context.getResources().getString(StringIds.hourUnit)
                        + String.valueOf(minutes)
                        + context.getResources().getString(StringIds.minuteUnit);
            }
            if (hours > 0) {
                return String.valueOf(hours)
                        + context.getResources().getString(StringIds.hourUnit);
            }
            return String.valueOf(minutes)
                    + context.getResources().getString(StringIds.minuteUnit);
        } catch (Exception e) {
            return "";
        }
    }
}
