/*
 * Maps rows of the T_BASAL table to objects of this class and back, and builds a per-minute basal
 * rate series for one day. The DDL builders and getColumnNames share one column order, which
 * insertRecord and the positional readFromCursor also rely on. The load methods query
 * AppState.mainDb and copy rows through readFromCursor, while the write methods run on the
 * database passed in. Queries and writes key on the inherited year, month, day and recordId fields
 * plus measHour and measMinute, so those must be set before a call. buildDailyBasalSeries chains
 * loadRecordsUpTo, BasalInfo.loadBySyncKey and BasalTempRecord.loadByDate into one result.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/*
 * This class helps to fetch data from data base
 *
 */
public class BasalRecord2 extends RecordBase {
    /* データクラスのプロパティ */
    private int measHour;
    /**
     * measHour and measMinute together give the start time within the day; getMeasMinutesOfDay and
     * getMeasHhmm derive their two packed forms from them.
     */
    private int measMinute;
    /**
     * readFromCursor picks the display name from this value, and loadLatestBeforeNow sets it to -1
     * before reading, so it stays -1 when no row matches.
     */
    private int basalId;
    /**
     * After a read that gets past the switch in readFromCursor, this holds a resource string or an
     * empty string, not the text stored in BASAL_NAME.
     */
    private String basalName;
    private int stopKbn;
    /**
     * Order matters: insertRecord writes values in this order starting at index 1, and
     * readFromCursor reads SELECT * results by these positions, so a new column has to go at the
     * same position in the DDL, the insert and the reader.
     */
    public static String[] getColumnNames() {
        String[] columnNames = {
                "ID",
                "MEAS_YEAR",
                "MEAS_MONTH",
                "MEAS_DAY",
                "MEAS_HOUR",
                "MEAS_MINUTE",
                "BASAL_ID",
                "BASAL_NAME",
                "STOP_KBN",
                "DALVAREN_SEND",
                "DEVICE_ID",
                "SUB_ID",
                "DELETE_FLG",
                "SYNC_ENT_DATETIME",
                "SYNC_KEY_DATETIME"
        };
        return columnNames;
    }

    /* カラムタイプ */
    public static String[] getColumnTypes() {
        // Entry i is the SQL type of column i in getColumnNames; both DDL builders index into this
        // array by position.
        return new String[] {
                "INTEGER PRIMARY KEY AUTOINCREMENT",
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
                "INTEGER",
                "INTEGER",
                "TEXT",
                "TEXT"
        };
    }

    /* "create table" DDL文字列 */
    public static String getCreateTableSql() {
        String spc = " ";
        StringBuilder sql = new StringBuilder();

        // Each column line ends with a comma except the last, which is followed by the closing
        // parenthesis, so adding a column at the end means moving that comma.
        sql.append(spc + "CREATE TABLE " + getTableName() + " ");
        sql.append(spc + "(");   // カラムを()で囲む

        // カラムを定義する
        sql.append("      ID                " + getColumnTypes()[0] + ",");
        sql.append("      MEAS_YEAR         " + getColumnTypes()[1] + ",");
        sql.append("      MEAS_MONTH        " + getColumnTypes()[2] + ",");
        sql.append("      MEAS_DAY          " + getColumnTypes()[3] + ",");
        sql.append("      MEAS_HOUR         " + getColumnTypes()[4] + ",");
        sql.append("      MEAS_MINUTE       " + getColumnTypes()[5] + ",");
        sql.append("      BASAL_ID          " + getColumnTypes()[6] + ",");
        sql.append("      BASAL_NAME        " + getColumnTypes()[7] + ",");
        sql.append("      STOP_KBN          " + getColumnTypes()[8] + ",");
        sql.append("      DALVAREN_SEND        " + getColumnTypes()[9] + ",");
        sql.append("      DEVICE_ID         " + getColumnTypes()[10] + ",");
        sql.append("      SUB_ID            " + getColumnTypes()[11] + ",");
        sql.append("      DELETE_FLG        " + getColumnTypes()[12] + ",");
        sql.append("      SYNC_ENT_DATETIME " + getColumnTypes()[13] + ",");
        sql.append("      SYNC_KEY_DATETIME " + getColumnTypes()[14]);

        sql.append(spc + " ) ");
        return sql.toString();
    }
    /* 旧ver "create table" DDL文字列 */
    public static String getLegacyCreateTableSql() {
        // The older schema has only the first ten columns, from ID to DALVAREN_SEND.
        String spc = " ";
        StringBuilder sql = new StringBuilder();

        sql.append(spc + "CREATE TABLE " + getTableName() + " ");
        sql.append(spc + "(");   // カラムを()で囲む

        // カラムを定義する
        sql.append("      ID            " + getColumnTypes()[0] + ",");
        sql.append("      MEAS_YEAR     " + getColumnTypes()[1] + ",");
        sql.append("      MEAS_MONTH    " + getColumnTypes()[2] + ",");
        sql.append("      MEAS_DAY      " + getColumnTypes()[3] + ",");
        sql.append("      MEAS_HOUR     " + getColumnTypes()[4] + ",");
        sql.append("      MEAS_MINUTE   " + getColumnTypes()[5] + ",");
        sql.append("      BASAL_ID      " + getColumnTypes()[6] + ",");
        sql.append("      BASAL_NAME    " + getColumnTypes()[7] + ",");
        sql.append("      STOP_KBN      " + getColumnTypes()[8] + ",");
        // The list ends here, so this older table has no columns at positions 10 to 14, which
        // readFromCursor reads by index.
        sql.append("      DALVAREN_SEND    " + getColumnTypes()[9]);
        sql.append(spc + " ) ");
        return sql.toString();
    }

    /* カラム数 */
    public static int getColumnCount() {
        // Returns the cached length of getColumnNames, which is 15 with the current list.
        return columnCount;
    }

    /* カラム数 */
    private static final int columnCount = getColumnNames().length;


    /* テーブル名 */
    public static String getTableName() {
        // Several queries below write T_BASAL directly instead of calling this method, so renaming
        // the table means changing those strings too.
        return "T_BASAL";
    }


    /* データベース参照・更新メソッド */
    /*
     * 送信済み処理
     */
    public static void markUnsentAsQueued(SQLiteDatabase db) {

        // Adding 10 turns 0 into 10 and 1 into 11, so loadUnsentRecords stops returning these
        // rows, while loadPendingRecords matches 10 but not 11.
        try {
            String sql ="";
            sql = sql + "UPDATE " + BasalRecord2.getTableName() + " ";
            sql = sql + "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "   OR   DALVAREN_SEND = 1) ";

            // UPDATE実行
            db.execSQL(sql);

            // The explicit commit runs right after the update; an exception from either statement
            // is caught and nothing is logged.
            db.execSQL("commit");
        }
        catch (Exception e) {
        }

    }

    /*
     * ブロック削除
     *   一件削除
     */
    public void softDeleteById(SQLiteDatabase db) {

        try {
            // The row is kept and flagged as deleted. DALVAREN_SEND is reset to 0 so the deletion is
            // sent again, and SYNC_ENT_DATETIME records when that happened.
            String sql = "UPDATE " + getTableName() + " " +
                    " SET DELETE_FLG = 1," +
                    "      DALVAREN_SEND = 0," + // 送信対象に追加
                    "      SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' " +
                    " WHERE ID = " + recordId;

            // The WHERE uses only the inherited recordId, so a row that is already flagged is
            // stamped and reset again; a failure is only logged.
            db.execSQL(sql);
        } catch (Exception e) {
            AppState.logError("T_BASAL softDeleteById err! msg=" + e.getMessage());
        }
    }
    /*
     * ブロック削除
     *   一括削除
     */

    public void softDeleteByMeasTime(SQLiteDatabase db) {

        try {
            // Every row at this exact date and minute is flagged, whether active or already
            // deleted, so one call can change several rows; the date comes from the inherited
            // year, month and day fields.
            String sql = "UPDATE " + getTableName() + " " +
                    "   SET DELETE_FLG = 1," +
                    "        DALVAREN_SEND = 0," + // 送信対象に追加
                    "        SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' " +
                    " WHERE MEAS_YEAR = " + year +
                    "   AND MEAS_MONTH = " + month +
                    "   AND MEAS_DAY = " + day +
                    "   AND MEAS_HOUR = " + measHour +
                    "   AND MEAS_MINUTE = " + measMinute;

            db.execSQL(sql);
        } catch (Exception e) {
            AppState.logError("T_BASAL softDeleteByMeasTime err! msg=" + e.getMessage());
        }
    }

    /**
     * Builds the scheduled rate for each minute of the target day from the stored schedules,
     * overlays temporary changes from the previous and current day, and returns the 1440 values,
     * or null when the on-day temporary load fails or anything throws.
     */
    public ArrayList<Double> buildDailyBasalSeries() {
        try {
            // One slot per minute, index hour * 60 + minute; dailyEntries keeps the scheduled rate
            // and calculatedEntries the rate after temporary changes, both starting at 0.0.
            Double[] dailyEntries = new Double[1440];
            Double[] calculatedEntries = new Double[1440];
            for (int i = 0; i < 1440; i++) {
                dailyEntries[i] = 0.0;
                calculatedEntries[i] = 0.0;
            }

            ArrayList<RecordWithEntries> baseRecords = new ArrayList<>();
            boolean flgBasalReport = false;
            baseRecords.clear();

            ArrayList<BasalRecord2> baseArrayList = new ArrayList<>();
            baseArrayList.clear();
            // loadRecordsUpTo fills the list oldest first, so the last element is the newest
            // schedule that can still apply to the target day.
            if (this.loadRecordsUpTo(baseArrayList)) {
                for (int x = 0; x < baseArrayList.size(); x++) {
                    final RecordWithEntries mRecordWithEntries = new RecordWithEntries();
                    mRecordWithEntries.record = baseArrayList.get(x);
                    baseRecords.add(mRecordWithEntries);
                }
                for (int s = 0; s < baseRecords.size(); s++) {
                    final BasalInfo mBasalInfo = new BasalInfo();
                    // Each schedule's timed entries are found through its sync key and kept in the
                    // order loadBySyncKey returns them.
                    mBasalInfo.setSyncKeyDatetime(baseRecords.get(s).record.getSyncKeyDatetime());
                    ArrayList<BasalInfo> infoArrayList = new ArrayList<>();
                    infoArrayList.clear();
                    if (mBasalInfo.loadBySyncKey(infoArrayList)) {
                        for (int p = 0; p < infoArrayList.size(); p++) {
                            baseRecords.get(s).entries.add(infoArrayList.get(p));
                        }
                    }
                }
                // Each minute is filled on its own. Example: h = 450 (07:30); a target-day
                // schedule starting at 08:00 (480) is skipped, an older one is tried next, and the
                // first entry from its end with start minute 450 or less supplies the rate; a slot
                // no record matches stays 0.0.
                for (int h = 1439; h >= 0; h--) {
                    boolean flgGetHitData = false;
                    for (int m = baseRecords.size() - 1; m >= 0; m--) {
                        // A schedule qualifies if it starts on an earlier day, or on the target
                        // day at or before minute h; the packed date compares correctly because
                        // year * 10000 + month * 100 + day grows with the date.
                        if (baseRecords.get(m).record.getMeasDateNumber() < year * 10000 + month * 100 + day || (baseRecords.get(m).record.getMeasDateNumber() == year * 10000 + month * 100 + day && baseRecords.get(m).record.getMeasMinutesOfDay() <= h)) {
                            for (int n = baseRecords.get(m).entries.size() - 1; n >= 0; n--) {
                                // Entries are scanned from last to first, so the last entry in
                                // list order whose start minute is not after h wins; if none
                                // qualifies the next older schedule is tried.
                                if (baseRecords.get(m).entries.get(n).getStartMinutes() <= h) {
                                    dailyEntries[h] = baseRecords.get(m).entries.get(n).getInsulinRate();
                                    flgGetHitData = true;
                                }
                                if (flgGetHitData == true) {
                                    break;
                                }
                            }
                        }
                        if (flgGetHitData == true) {
                            break;
                        }
                    }
                }

                // The copy lets the temporary passes below overwrite calculatedEntries while
                // percent changes still read the unmodified scheduled rate from dailyEntries.
                for (int u = 0; u < 1440; u++) {
                    calculatedEntries[u] = dailyEntries[u];
                }

                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence month - 1; adding -1 day rolls back across
                // month and year boundaries.
                calendar.set(year, month - 1, day);		//監視日を取得
                calendar.add(Calendar.DATE, -1);	//一日を引く
                // Date.getYear counts from 1900 and getMonth from 0, so both are shifted back to
                // calendar values.
                int prevYear = calendar.getTime().getYear() + 1900;
                int prevMonth = calendar.getTime().getMonth() +1;
                int prevDay = calendar.getTime().getDate();

                final BasalTempRecord basalTempRecordPrevDay = new BasalTempRecord();
                basalTempRecordPrevDay.setYear(prevYear);
                basalTempRecordPrevDay.setMonth(prevMonth);
                basalTempRecordPrevDay.setDay(prevDay);
                ArrayList<BasalTempRecord> infoArrayListB = new ArrayList<>();
                infoArrayListB.clear();
                if (basalTempRecordPrevDay.loadByDate(infoArrayListB)) {
                    for (int k = 0; k < infoArrayListB.size(); k++) {
                        // Only previous-day records that run past midnight matter. Example: start
                        // 1380 (23:00) with clamped length 120 ends at 1500, so intIDX = 60 and
                        // minutes 0 to 59 of the target day are overwritten.
                        if (infoArrayListB.get(k).getMeasMinutesOfDay() + infoArrayListB.get(k).getClampedTimeLength() > 1440) {
                            int intIDX = infoArrayListB.get(k).getMeasMinutesOfDay() + infoArrayListB.get(k).getClampedTimeLength() - 1440;
                            for (int q = 0; q < intIDX; q++) {
                                // A non-negative absolute rate takes precedence; the percent is
                                // used only when the rate is negative, and a record with both
                                // negative leaves the slot unchanged.
                                if (infoArrayListB.get(k).getInsulinRate() >= 0) {
                                    calculatedEntries[q] = infoArrayListB.get(k).getInsulinRate();
                                } else if (infoArrayListB.get(k).getInsulinPercent() >= 0) {
                                    calculatedEntries[q] = dailyEntries[q] * infoArrayListB.get(k).getInsulinPercent() / 100;
                                    // Rounds down to a multiple of 0.05. Example: scheduled 0.8 at
                                    // 130 percent gives 1.04; times 20 is 20.8, minus its fraction
                                    // 0.8 gives 20, divided by 20 gives 1.0.
                                    calculatedEntries[q] = (calculatedEntries[q] * 20 - (calculatedEntries[q] * 20 % 1)) / 20;
                                }
                            }
                        }
                    }
                }

                //	一時基礎の適用

                final BasalTempRecord basalTempRecordOnDay = new BasalTempRecord();
                basalTempRecordOnDay.setYear(year);
                basalTempRecordOnDay.setMonth(month);
                basalTempRecordOnDay.setDay(day);
                ArrayList<BasalTempRecord> infoArrayListOnDay = new ArrayList<>();
                infoArrayListOnDay.clear();
                // The result of this load decides whether any series is returned at all, even when
                // previous-day records were applied.
                flgBasalReport = basalTempRecordOnDay.loadByDate(infoArrayListOnDay);
                if (flgBasalReport == true) {
                    for (int k = 0; k < infoArrayListOnDay.size(); k++) {
                        int intIDX = infoArrayListOnDay.get(k).getMeasMinutesOfDay();
                        // The window runs from the record's start minute for its clamped length,
                        // capped at 1440 so the loop stays inside the array; the part past
                        // midnight belongs to the next day's pass.
                        int minutesIDXTo = infoArrayListOnDay.get(k).getMeasMinutesOfDay() + infoArrayListOnDay.get(k).getClampedTimeLength();
                        if (minutesIDXTo > 1440) {
                            minutesIDXTo = 1440;
                        }
                        for (int q = intIDX; q < minutesIDXTo; q++) {
                            if (infoArrayListOnDay.get(k).getInsulinRate() >= 0) {
                                // Records are applied in list order, so where two overlap the
                                // later one in the list overwrites the earlier.
                                calculatedEntries[q] = infoArrayListOnDay.get(k).getInsulinRate();
                            } else if (infoArrayListOnDay.get(k).getInsulinPercent() >= 0) {
                                calculatedEntries[q] = dailyEntries[q] * infoArrayListOnDay.get(k).getInsulinPercent() / 100;
                                calculatedEntries[q] = (calculatedEntries[q] * 20 - (calculatedEntries[q] * 20 % 1)) / 20;
                            }
                        }
                    }
                }
            }
            // Reached with false also when loadRecordsUpTo fails, because the flag is set only
            // inside that branch.
            if (flgBasalReport == true) {
                for (int w = 0; w < 1440; w++) {
                    dailyEntries[w] = calculatedEntries[w];
                }

                ArrayList<Double> dailyEntriesArrayList = new ArrayList<>();
                dailyEntriesArrayList.clear();
                for (int j = 0; j < 1440; j++) {
                    dailyEntriesArrayList.add(dailyEntries[j]);
                }

                return dailyEntriesArrayList;
            }
        } catch (Exception e) {
        }
        // Null stands for both a failed load and any exception, so callers cannot tell them apart.
        return null;
    }



    /**
     * Pairs one schedule row with its timed entries while buildDailyBasalSeries works; the preset
     * record is replaced right after construction.
     */
    private class RecordWithEntries{
        public BasalRecord2 record = new BasalRecord2();
        public ArrayList<BasalInfo> entries = new ArrayList<>();
    }

    /**
     * Loads the active row whose ID is the inherited recordId into this object.
     */
    public boolean loadActiveById() {
        try {
            String sql = "";
            sql = sql + " SELECT *";
            sql = sql + "    FROM T_BASAL ";
            sql = sql + " WHERE ID = " + recordId;
            sql = sql + "     AND DELETE_FLG = 0 ";

            SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql,null);

            int count = c.getCount();

            c.moveToFirst();

            for(int index = 0; index < count; index++){

                // readFromCursor overwrites this object's fields on each row, so with several rows
                // the last one wins.
                readFromCursor(c);

                c.moveToNext();
            }
            c.close();
            // True also when no row matched, in which case the fields are left as they were; false
            // only when an exception is thrown.
            return Boolean.TRUE;
        }
        catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /*
     * データ件数取得
     */
    public int countActive() {
        // Counts active rows by opening a full SELECT and taking the cursor's row count; any
        // exception yields 0.
        try {
            String sql = "";
            sql += " SELECT *";
            sql += "    FROM " + getTableName() ;
            sql += " WHERE " + "DELETE_FLG" + " = " + 0 + " ";

            SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql,null);

            int count = c.getCount();
            c.close();
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /*
     * データ読み込み
     *   検索条件：判定日付以前のデータ
     */
    public boolean loadRecordsUpTo(ArrayList<BasalRecord2> records) {
        try {
            // Packs the inherited date into one comparable number, the same formula
            // getMeasDateNumber uses.
            int dateNo = year * 10000 + month * 100 + day;
            String sql = "";
            sql = sql + " SELECT *";
            sql = sql + "    FROM T_BASAL ";
            sql = sql + " WHERE (MEAS_YEAR * 10000 + ";
            sql = sql + "         MEAS_MONTH * 100 + ";
            sql = sql + "         MEAS_DAY <= " + dateNo + ")";
            sql = sql + "     AND  DELETE_FLG = 0 ";
            sql = sql + "  ORDER BY MEAS_YEAR DESC, ";
            sql = sql + "           MEAS_MONTH DESC, ";
            sql = sql + "           MEAS_DAY DESC, ";
            sql = sql + "           MEAS_HOUR DESC, ";
            sql = sql + "           MEAS_MINUTE DESC, ";
            // Within one minute the newest SYNC_ENT_DATETIME comes first, so after the reversal
            // below it ends up last and is tried first by buildDailyBasalSeries.
            sql = sql + "           SYNC_ENT_DATETIME DESC ";

            SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql,null);

            int count = c.getCount();

            c.moveToFirst();
            for(int index = 0; index < count; index++){
                BasalRecord2 basalRecord = new BasalRecord2();
                basalRecord.readFromCursor(c);

                // Inserting at index 0 reverses the descending query order, so the caller's list
                // ends oldest first, placed before anything it already held.
                records.add(0, basalRecord);
                c.moveToNext();
                // Reading stops after a target-day row at 00:00, which qualifies for every minute
                // in buildDailyBasalSeries, or after the first row from an earlier day, so at most
                // one earlier-day row is kept.
                if (basalRecord.getMeasDateNumber() == dateNo) {
                    if (basalRecord.getMeasHhmm() == 0) {
                        break;
                    }
                }
                else {
                    if (basalRecord.getMeasDateNumber() < dateNo) {
                        break;
                    }
                }
            }
            c.close();
        }
        catch (Exception e) {
            return Boolean.FALSE;
        }
        // True on success even if no row matched; false only on an exception.
        return Boolean.TRUE;
    }


    /**
     * Loads the active row at the inherited date and measHour and measMinute into this object;
     * with several matches the last one read wins, and no match leaves the fields unchanged but
     * still returns true.
     */
    public boolean loadActiveAtMeasTime() {
        try {
            String sql = "";
            sql = sql + " SELECT *";
            sql = sql + "    FROM T_BASAL ";
            sql = sql + " WHERE MEAS_YEAR = " + year;
            sql = sql + "    AND MEAS_MONTH = " + month;
            sql = sql + "    AND MEAS_DAY = " + day;
            sql = sql + "    AND MEAS_HOUR = " + measHour;
            sql = sql + "    AND MEAS_MINUTE = " + measMinute;
            sql = sql + "    AND DELETE_FLG = 0 ";

            SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql,null);

            int count = c.getCount();

            c.moveToFirst();
            for(int index = 0; index < count; index++){

                readFromCursor(c);
                c.moveToNext();
            }
            c.close();
            return Boolean.TRUE;
        }
        catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /* 現在日以前の最新データ取得 */

    /**
     *
     * @return 取得に失敗した場合にfalse
     */

    public boolean loadLatestBeforeNow() {
        try {
            Calendar c = Calendar.getInstance();
            // These locals shadow the inherited date fields, so the search uses the device's
            // current time and this object's date is changed only by the row that is read.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int date = c.get(Calendar.DATE);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            long dateNo = year * 10000 + month * 100 + date;
            // Hour and minute pack as hour * 100 + minute, e.g. 07:30 gives 730, which orders
            // correctly against MEAS_HOUR * 100 + MEAS_MINUTE.
            long timeNo = hour * 100 + minute;
            String sql = "";
            sql = sql + " SELECT *";
            sql = sql + "    FROM T_BASAL ";
            sql = sql + " WHERE ((MEAS_YEAR * 10000 + ";
            sql = sql + "         MEAS_MONTH * 100 + ";
            sql = sql + "         MEAS_DAY < " + dateNo + ")";
            sql = sql + "        OR ((MEAS_YEAR * 10000 + ";
            sql = sql + "         MEAS_MONTH * 100 + ";
            sql = sql + "         MEAS_DAY = " + dateNo + ")";
            sql = sql + "        AND (MEAS_HOUR * 100 + ";
            sql = sql + "         MEAS_MINUTE <= " + timeNo + ")))";
            sql = sql + "      AND DELETE_FLG = 0 ";
            sql = sql + "  ORDER BY MEAS_YEAR DESC, ";
            sql = sql + "           MEAS_MONTH DESC, ";
            sql = sql + "           MEAS_DAY DESC, ";
            sql = sql + "           MEAS_HOUR DESC, ";
            sql = sql + "           MEAS_MINUTE DESC, ";
            sql = sql + "           SYNC_ENT_DATETIME DESC ";

            SQLiteCursor cs = (SQLiteCursor) AppState.mainDb.rawQuery(sql,null);

            int count = cs.getCount();

            cs.moveToFirst();
            // Set before the read so that -1 remains when no row is at or before now; the return
            // value is true in that case too.
            basalId = -1;
            if (count > 0) {
                readFromCursor(cs);
            }
            cs.close();
            return Boolean.TRUE;
        }
        catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /*
     * データ読み込み
     *   検索条件：日付範囲
     */
    public boolean loadDateRange(ArrayList<BasalRecord2> records,
                                 int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        // Passes activeOnly false, so rows flagged as deleted are included.
        return loadDateRangeFiltered(records, fromYear, fromMonth, fromDay, toYear, toMonth, toDay, false);
    }

    public boolean loadDateRangeFiltered(ArrayList<BasalRecord2> records,
                                         int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay, boolean activeOnly) {
        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + BasalRecord2.getTableName();
            sql = sql + " WHERE MEAS_YEAR IS NOT NULL ";
            // Only when activeOnly is true are deleted rows left out.
            if (activeOnly) {
                sql = sql + "   AND DELETE_FLG = 0 ";
            }
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            // Both bounds are inclusive and compare the packed date, so a from date after the to
            // date returns no rows and still reports true.
            sql = sql + "        MEAS_DAY) >= " + (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) <= " + (toYear * 10000 + toMonth * 100 + toDay);
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql,null);

            int count = c.getCount();

            c.moveToFirst();
            for(int index = 0; index < count; index++){

                BasalRecord2 record = new BasalRecord2();
                record.readFromCursor(c);

                records.add(record);

                // 次へ
                c.moveToNext();
            }
            c.close();
            return Boolean.TRUE;
        }
        catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    public boolean loadLastBeforeDate(ArrayList<BasalRecord2> records,
                                      int dateYear, int dateMonth, int dateDay) {
        try {
            String sql = "";
            // Returns every row that shares the latest minute before the given day. The subquery
            // finds the largest packed date-time among active rows before that day, and the outer
            // query keeps rows whose packed value reaches it.
            sql = sql + "SELECT a.* FROM " + BasalRecord2.getTableName() + " a, ";
            // Packing is year * 100000000 + month * 1000000 + day * 10000 + hour * 100 + minute,
            // e.g. hour 7, minute 30 adds 730 to the packed day.
            sql = sql + " (SELECT MAX(" + "MEAS_YEAR" + " * 100000000 + ";
            sql = sql + "             MEAS_MONTH * 1000000 + ";
            sql = sql + "             MEAS_DAY * 10000 + ";
            sql = sql + "             MEAS_HOUR * 100 + ";
            sql = sql + "             MEAS_MINUTE) AS DATETIME";
            sql = sql + " FROM " + BasalRecord2.getTableName() + " ";
            sql = sql + " WHERE MEAS_YEAR IS NOT NULL ";
            sql = sql + "   AND (MEAS_YEAR * 10000 + ";
            sql = sql + "        MEAS_MONTH * 100 + ";
            sql = sql + "        MEAS_DAY) < " + (dateYear * 10000 + dateMonth * 100 + dateDay);
            sql = sql + "   AND DELETE_FLG = 0";
            sql = sql + " ) b ";
            // The outer query has no DELETE_FLG test, so a deleted row at that same minute is also
            // returned; with no earlier rows MAX is NULL, no comparison holds and the list stays
            // empty.
            sql = sql + " WHERE a.MEAS_YEAR IS NOT NULL ";
            sql = sql + "   AND (a.MEAS_YEAR * 10000 + ";
            sql = sql + "        a.MEAS_MONTH * 100 + ";
            sql = sql + "        a.MEAS_DAY) < " + (dateYear * 10000 + dateMonth * 100 + dateDay);
            sql = sql + "  AND (a.MEAS_YEAR * 100000000 + ";
            sql = sql + "       a.MEAS_MONTH * 1000000 + ";
            sql = sql + "       a.MEAS_DAY * 10000 + ";
            sql = sql + "       a.MEAS_HOUR * 100 + ";
            sql = sql + "       a.MEAS_MINUTE) >= b.DATETIME";
            sql = sql + " ORDER BY a.MEAS_YEAR , a.MEAS_MONTH , a.MEAS_DAY , a.MEAS_HOUR , a.MEAS_MINUTE, a.SYNC_ENT_DATETIME";
            SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql,null);

            int count = c.getCount();

            c.moveToFirst();
            for(int index = 0; index < count; index++){

                BasalRecord2 record = new BasalRecord2();
                record.readFromCursor(c);

                records.add(record);

                // 次へ
                c.moveToNext();
            }
            c.close();
            return Boolean.TRUE;
        }
        catch (Exception e) {
            AppState.logError("T_BASAL GetKikanLastData err! msg=" + e.getMessage());
            return Boolean.FALSE;
        }
    }

    /*
     * 未送信レコード読み込み
     */
    public boolean loadUnsentRecords(ArrayList<BasalRecord2> records) {
        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + BasalRecord2.getTableName();
            // Matches active rows whose send flag is 0 or 1, the two values markUnsentAsQueued
            // moves out of this set.
            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "  OR DALVAREN_SEND = 1) ";
            sql = sql + "   AND DELETE_FLG = 0 ";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql,null);

            int count = c.getCount();

            c.moveToFirst();
            for(int index = 0; index < count; index++){

                BasalRecord2 record = new BasalRecord2();
                record.readFromCursor(c);

                records.add(record);

                // 次へ
                c.moveToNext();
            }
            c.close();
            return Boolean.TRUE;
        }
        catch (Exception e) {
            e.getMessage();
            return Boolean.FALSE;
        }
    }

    /*
     * 送信待ちレコード読み込み
     */
    public boolean loadPendingRecords(ArrayList<BasalRecord2> records) {
        try {
            String sql = "";
            sql = sql + "SELECT * FROM " + BasalRecord2.getTableName();
            // Matches flag 0 or 10 without a DELETE_FLG test, so rows reset by the soft deletes
            // also show up here.
            sql = sql + " WHERE (DALVAREN_SEND = 0 ";
            sql = sql + "  OR DALVAREN_SEND = 10) ";
            sql = sql + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";

            SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql,null);

            int count = c.getCount();

            c.moveToFirst();
            for(int index = 0; index < count; index++){

                BasalRecord2 record = new BasalRecord2();
                record.readFromCursor(c);

                records.add(record);

                // 次へ
                c.moveToNext();
            }
            c.close();
            return Boolean.TRUE;
        }
        catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /*
     * 新規登録・更新
     */
    public void insertRecord(SQLiteDatabase db) {
        try {
            String sql = "INSERT INTO " + getTableName() + " (";
            // Starts at index 1 so ID is left out and assigned by AUTOINCREMENT; the values below
            // must follow the same order.
            for(int i = 1; i < getColumnNames().length; i++) {
                if (i == getColumnNames().length - 1) {
                    sql += " " + getColumnNames()[i] + " ";
                } else {
                    sql += " " + getColumnNames()[i] + ", ";
                }
            }

            sql += ") values ( ";
            sql += "  " + year + ", ";
            sql += "  " + month + ", ";
            sql += "  " + day + ", ";
            sql += "  " + measHour + ", ";
            sql += "  " + measMinute + ", ";
            sql += "  " + basalId + ", ";
            // String columns are bound as arguments in the order of the placeholders: BASAL_NAME,
            // SYNC_ENT_DATETIME, SYNC_KEY_DATETIME.
            sql += " ?, ";
            sql += "  " + stopKbn + ", ";
            sql += "  " + dalvarenSend + ", ";
            sql += "  " + deviceId + ", ";
            sql += "  " + subId + ", ";
            sql += "  " + deleteFlg + ", ";
            sql += " ?, ";
            sql += " ? ";
            sql += " ) ";

            // 文字列項目はバインド引数で渡す
            db.execSQL(sql, new Object[] {
                    String.valueOf(basalName),
                    String.valueOf(syncEntDatetime),
                    String.valueOf(syncKeyDatetime)
            });
        } catch (Exception e) {
            // String.valueOf turns a null field into the text null before it is bound; a failed
            // insert is only logged.
            e.getMessage();
            AppState.logError("T_BASAL insertRecord err! msg=" + e.getMessage());
        }
    }

    public void updateRecord(SQLiteDatabase db) {
        try {
            String sql = "";

            // Rewrites every column of the row with the inherited recordId except ID and
            // SYNC_KEY_DATETIME, which keep their stored values.
            sql = sql + "UPDATE " + BasalRecord2.getTableName() + " ";
            sql = sql + "   SET MEAS_YEAR = " + year + " , ";
            sql = sql + "       MEAS_MONTH = " + month + " , ";
            sql = sql + "       MEAS_DAY = " + day + " , ";
            sql = sql + "       MEAS_HOUR = " + measHour + " , ";
            sql = sql + "       MEAS_MINUTE = " + measMinute + " , ";
            sql = sql + "       BASAL_ID = " + basalId + ", ";
            sql = sql + "       BASAL_NAME = ?, ";
            sql = sql + "       STOP_KBN =  " + stopKbn + ", ";
            sql = sql + "       DALVAREN_SEND =  " + dalvarenSend + ", ";
            sql = sql + "       DEVICE_ID = " + deviceId + ",  ";
            sql = sql + "       SUB_ID = " + subId + ",  ";
            sql = sql + "       DELETE_FLG = " + deleteFlg + ",  ";
            sql = sql + "       SYNC_ENT_DATETIME = ?  ";
            sql = sql + " WHERE ID = " + recordId + "  ";

            // UPDATE実行
            db.execSQL(sql, new Object[] {
                    String.valueOf(basalName),
                    String.valueOf(syncEntDatetime)
            });

            // The commit runs only after a successful update; any exception skips it and is
            // logged.
            db.execSQL("commit");
        }
        catch (Exception e) {
            AppState.logError("T_BASAL updateRecord err! msg=" + e.getMessage());
        }
    }

    @Override
    String getSubId() {
        // Returns the literal column name ID for the base class.
        return "ID";
    }



    /* ゲッター */
    public int getBasalId() {
        return basalId;
    }

    public String getBasalName() {
        return basalName;
    }

    public String getMeasDateText() {
        // Zero-pads to eight digits, matching the digits of getMeasDateNumber for four-digit
        // years.
        return String.format("%04d%02d%02d", year, month, day);
    }

    public String getFormattedMeasDate() {
        return AppState.formatDate(year, month, day);
    }

    public int getMeasDateNumber() {
        return year * 10000 + month * 100 + day;
    }

    public int getMeasHour() {
        return measHour;
    }

    public int getMeasMinute() {
        return measMinute;
    }

    public String getMeasTimeText() {
        // Zero-pads each part, e.g. hour 7, minute 5 gives 0705.
        return String.format("%02d%02d", measHour, measMinute);
    }

    public int getMeasMinutesOfDay() {
        // Minute of the day, e.g. 07:30 gives 450; buildDailyBasalSeries compares it with array
        // indexes.
        return measHour * 60 + measMinute;
    }

    public int getMeasHhmm() {
        // Hour times 100 plus minute, e.g. 07:30 gives 730; loadRecordsUpTo treats 0 as a row
        // starting at midnight.
        return measHour * 100 + measMinute;
    }

    public int getStopKbn() {
        return stopKbn;
    }

    /**
     * Loads the row with the given sync key into this object, including deleted rows, and runs on
     * AppState.mainDb; with several matches the last one wins, and false means no match or an
     * exception.
     */
    public boolean loadBySyncKey(SQLiteDatabase db, String syncKey) {
        try {
            String sql = "";
            sql = "SELECT * FROM " + getTableName();
            sql = sql + " WHERE SYNC_KEY_DATETIME = ? ";

            SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[] { String.valueOf(syncKey) });

            int count = c.getCount();
            if (count > 0) {
                c.moveToFirst();
                for(int index = 0; index < count; index++){
                    readFromCursor(c);
                    c.moveToNext();
                }
                c.close();
                return Boolean.TRUE;
            }
            else {
                c.close();
                return Boolean.FALSE;
            }
        } catch (Exception e) {
            AppState.logError("T_BASAL getSyncKeyData err! msg=" + e.getMessage());
            return Boolean.FALSE;
        }
    }

    /* セッター */
    public void setBasalId(int basalId) {
        this.basalId = basalId;
    }

    public void setBasalName(String basalName) {
        this.basalName = basalName;
    }

    public void setMeasHour(int measHour) {
        this.measHour = measHour;
    }

    public void setMeasMinute(int measMinute) {
        this.measMinute = measMinute;
    }
    public void setStopKbn(int stopKbn) {
        this.stopKbn = stopKbn;
    }

    /*
    * カーソルの現在行を読み込む
    *   BASAL_NAME は BASAL_ID に対応するリソース文字列で置き換える
    */
    public void readFromCursor(SQLiteCursor c) {
        try {
            // Reads by column position in getColumnNames order, which SELECT * returns for the
            // current table.
            recordId = c.getInt(0);
            year = c.getInt(1);
            month = c.getInt(2);
            day = c.getInt(3);
            measHour = c.getInt(4);
            measMinute = c.getInt(5);
            basalId = c.getInt(6);
            basalName = c.getString(7);
            // Ids 1, 2, 3 and 9 get a localized name from resources; the text read from the column
            // is always replaced here.
            switch (basalId) {
                case 2:
                    basalName = AppState.appContext.getResources().getString(StringIds.basalNameType2);
                    break;
                case 3:
                    basalName = AppState.appContext.getResources().getString(StringIds.basalNameType3);
                    break;
                case 1:
                    basalName = AppState.appContext.getResources().getString(StringIds.basalNameType1);
                    break;
                case 9:
                    basalName = AppState.appContext.getResources().getString(StringIds.basalNameType9);
                    break;
                default:
                    // Any other id, including the -1 loadLatestBeforeNow sets, ends with an empty
                    // name.
                    basalName = "";
                    break;
            }
            stopKbn = c.getInt(8);
            dalvarenSend = c.getInt(9);
            deviceId = c.getInt(10);
            subId = c.getInt(11);
            deleteFlg = c.getInt(12);
            syncEntDatetime = c.getString(13);
            syncKeyDatetime = c.getString(14);
        } catch (Exception e) {
        }
    }
}
