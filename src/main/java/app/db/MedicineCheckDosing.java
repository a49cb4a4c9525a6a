/*
 * Maps rows of the T_MEDICINE_CHECK_DOSING table to objects: each instance holds one dose check,
 * keyed by sync key, date (YYYYMMDD int) and time-zone ID, with its check hour and minute, dosage
 * and checked flag. Static methods describe the schema. Instance query methods build SQL from this
 * object's own fields or from arguments, run it on AppState.mainDb, and fill either this object or
 * new instances appended to a caller's list. Every loader goes through loadFromCursor, which reads
 * columns by position, so the order in columnNames, the CREATE TABLE text and insertIntoDb must
 * stay the same. Write methods take the SQLiteDatabase to use as a parameter, and callers set the
 * key fields through setters before calling the keyed methods.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

// T_MEDICINE_CHECK_DOSING - 薬チェック服用テーブル

public class MedicineCheckDosing {

    /**
     * Sync key shared with the medicine record table. Together with dosingDate and timezoneId it
     * forms this table's primary key.
     */
    private String syncKeyDatetime;
    /**
     * Stored as a plain int. The year, month and day getters split its decimal text at characters
     * 0-4, 4-6 and 6-8, so only 8-digit values give a date.
     */
    private int dosingDate; // YYYYMMDD
    private int timezoneId;
    private int checkHour;
    private int checkMin;
    private double dosage;
    private int checkedFlg; // 0:未チェック 1:チェック済み

    // カラム名配列
    public static String[] columnNames() {
        // Column order used by CREATE TABLE, by insertIntoDb's keys and by the positional reads in
        // loadFromCursorAt. A new array is built on every call.
        return new String[] {
                "SYNC_KEY_DATETIME",    //TEXT 同期キー(登録日時)
                "DOSING_DATE",          //INTEGER 服用日付
                "TIMEZONE_ID",          //INTEGER 服用時間帯ID
                "CHECK_HOUR",           //INTEGER 服用チェック時
                "CHECK_MIN",            //INTEGER 服用チェック分
                "DOSAGE",               //REAL 服用量
                "CHECKED_FLG"           //INTEGER 実施済フラグ
        };
    }

    // カラム型配列（上記カラム名に対応）
    public static String[] columnTypes() {
        // Parallel to columnNames by index. createTableSql writes its types itself and does not
        // read this array, so a type change has to be made in both places.
        return new String[] {
                "TEXT",     //TEXT 同期キー(登録日時)
                "INTEGER",  //INTEGER 服用日付
                "INTEGER",  //INTEGER 服用時間帯ID
                "INTEGER",  //INTEGER 服用チェック時
                "INTEGER",  //INTEGER 服用チェック分
                "REAL",     //REAL 服用量
                "INTEGER"   //INTEGER 実施済フラグ
        };
    }

    //テーブル生成SQL文を作成
    public static String createTableSql() {
        String crSql = "";
        // The column list follows columnNames index by index, which gives SELECT * that same
        // column order for loadFromCursorAt.
        crSql += " CREATE TABLE " + getTableName() + "  (";
        crSql += "      " + columnNames()[0] + "    TEXT,";
        crSql += "      " + columnNames()[1] + "          INTEGER,";
        crSql += "      " + columnNames()[2] + "          INTEGER,";
        crSql += "      " + columnNames()[3] + "            INTEGER,";
        crSql += "      " + columnNames()[4] + "             INTEGER,";
        crSql += "      " + columnNames()[5] + "               REAL,";
        crSql += "      " + columnNames()[6] + "          INTEGER,";
        // Composite key on sync key, date and time-zone ID, so one medicine has at most one row
        // per date and time zone. A second insert with the same triple is rejected.
        crSql += "      PRIMARY KEY (";
        crSql += "      " + columnNames()[0] + ",";
        crSql += "      " + columnNames()[1] + ",";
        crSql += "      " + columnNames()[2] + " ";
        crSql += "      )";
        crSql += " ) ";
        return crSql;
    }

    /**
     * Computed once when the class loads, from the length of a fresh columnNames array (seven).
     */
    private static final int columnCount = columnNames().length;

    public static int getColumnCount() {
        return columnCount;
    }

    // テーブル名
    public static String getTableName() {
        return "T_MEDICINE_CHECK_DOSING";
    }

    // 表示用日付
    public String getDisplayDate() {

        // Any part that is 0 gives an empty string. For example, dosingDate 0 has text length 1,
        // so getYear returns 0.
        if (getYear() != 0 && getMonth() != 0 && getDay() != 0){
            return AppState.formatDate(getYear(), getMonth(), getDay());}
        return "";
    }


    // dosingDateから日を取得
    public int getDay() {

        // Lengths other than 8 give 0 for the day. This covers the default 0 and any 7-digit
        // value, so callers must treat 0 as "no date".
        if (String.valueOf(dosingDate).length() != 8){
            return 0;
        }
        return  Integer.parseInt( String.valueOf(dosingDate).substring(6));

    }

    //未実施アラーム表示用の情報取得
    public String getDoseTimeLabel(Context context) {
        // Loads the medicine record by this sync key to get its name. It returns "HH:MM
        // label(name)", where hour 8 and minute 5 give "08:05". It returns an empty string if the
        // record is not found or anything throws.
        try {
            MedicineRecord rec = new MedicineRecord();
            rec.setSyncKeyDatetime(syncKeyDatetime);
            if(rec.loadBySyncKey()) {
                return String.format("%02d:%02d", checkHour, checkMin) + " " + context.getString(StringIds.doseLabel) + "(" + rec.getMedicineName() + ")";
            }
        } catch (Exception e) {
            // ignore
        }
        return "";
    }

    // dosingDateから月を取得
    public int getMonth() {

        if (String.valueOf(dosingDate).length() != 8){
            return 0;
        }
        // Characters 4 and 5 of the 8-digit text hold the month.
        return  Integer.parseInt( String.valueOf(dosingDate).substring(4,6));

    }
    public String getSyncKeyDatetime() {
        return syncKeyDatetime;
    }

    public int getTimezoneId() {
        return timezoneId;
    }

    // 時刻テキスト（例: 8:30）
    public String getTimeText() {
        // The hour is not padded but the minute is: 8 and 30 give "8:30", and 12 and 5 give
        // "12:05".
        return String.format("%01d:%02d", checkHour, checkMin);
    }

    public int getCheckHour() {
        return checkHour;
    }

    public int getCheckMin() {
        return checkMin;
    }

    // dosingDateから年を取得
    public int getYear() {

        if (String.valueOf(dosingDate).length() != 8){
            return 0;
        }
        // The first four characters of the 8-digit text hold the year.
        return  Integer.parseInt( String.valueOf(dosingDate).substring(0,4));

    }

    // フォーマット済み日付
    public String getFormattedDate() {

        // Same check and formatting as getDisplayDate.
        if (getYear() != 0 && getMonth() != 0 && getDay() != 0){
            return AppState.formatDate(getYear(), getMonth(), getDay());}
        return "";
    }

    /**
     * Returns the Saturday or Sunday color resource for this row's date. Any other weekday returns
     * -1, which callers must handle as the no-weekend result.
     */
    public int getStatusColor() {
        // 曜日に応じて色を決定
        int weekday = AppState.getWeekdayNumber(getYear(), getMonth(), getDay());

        if (weekday == Calendar.SATURDAY) {
            return AppState.appContext.getResources().getColor(ColorIds.saturday);
        } else if (weekday == Calendar.SUNDAY) {
            return AppState.appContext.getResources().getColor(ColorIds.sunday);
        }
        return -1;
    }

    /**
     * 現在時刻の未実施アラーム有無判定
     */
    public boolean hasUncheckedAlarm()
    {
        // Looks for an unchecked, alarm-enabled dose due in the current minute and, if found,
        // loads it into this object.
        Boolean ret = false;

        try {

            // 現在日付と時刻を取得
            Calendar cal = Calendar.getInstance();
            // Zero padding makes an 8-digit string that SQLite reads as an integer literal
            // comparable to DOSING_DATE. Calendar months start at 0, hence +1.
            String now_date = String.format("%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE));
            // HHMM text inserted unquoted, so 8:05 becomes 0805 and SQLite reads it as 805. That
            // equals CHECK_HOUR*100+CHECK_MIN = 8*100+5.
            String now_time = String.format("%02d%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

            // 今日の未実施データ取得
            String sql = "";
            sql += " SELECT * ";
            sql += "    FROM " + getTableName() + "  ";
            sql += " WHERE DOSING_DATE = " + now_date + "  ";
            // Equality means a match only during the exact minute of the check time. loadNextDue
            // uses ">" for the times after it.
            sql += "     AND (CHECK_HOUR * 100 + CHECK_MIN) = " + now_time + "  ";
            sql += "     AND CHECKED_FLG = 0  "; //未実施
            // Keeps only rows whose medicine record has ALART_FLG = 1 and DELETE_FLG = 0.
            sql += "     AND SYNC_KEY_DATETIME IN ";
            sql += "       ( ";
            // マスタアラームONのデータのみ
            sql += "       SELECT SYNC_KEY_DATETIME ";
            sql += "         FROM " + MedicineRecord.tableName() + " ";
            sql += "        WHERE ALART_FLG = 1 ";
            sql += "          AND DELETE_FLG = 0 ";
            sql += "       ) ";
            sql += "   ORDER BY DOSING_DATE, ";
            sql += "            CHECK_HOUR, ";
            sql += "            CHECK_MIN, ";
            sql += "            SYNC_KEY_DATETIME ";
            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int resultCount = c.getCount();
            c.moveToFirst();
            ret = false;
            // The break stops after the first row, so only the earliest row by the ORDER BY is
            // loaded. The result is true exactly when the cursor held at least one row.
            for (int i = 0; i < resultCount; i++)
            {
                // データセット 最新のアラーム1件の情報取得
                loadFromCursor(c);
                c.moveToNext();

                ret = true;
                break;
            }
            c.close();

        } catch (Exception e) {

            // Any exception makes the result false, as if no alarm were due.
            ret = false;

        }

        return ret;
    }

    public void setCheckedFlg(int checkedFlg) {
        this.checkedFlg = checkedFlg;
    }

    public void setDosage(double dosage) {
        this.dosage = dosage;
    }

    public void setDosingDate(int dosingDate) {
        this.dosingDate = dosingDate;
    }

    public void setSyncKeyDatetime(String syncKeyDatetime) {
        this.syncKeyDatetime = syncKeyDatetime;
    }

    public void setTimezoneId(int timezoneId) {
        this.timezoneId = timezoneId;
    }

    public void setCheckHour(int checkHour) {
        this.checkHour = checkHour;
    }
    public void setCheckMin(int checkMin) {
        this.checkMin = checkMin;
    }

    /**
     * Reads from column 0, which matches SELECT * on this table alone and joins where this table's
     * columns come first. Exceptions are swallowed.
     */
    public void loadFromCursor(SQLiteCursor c)
    {
        try {
            loadFromCursorAt(c, 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Reads seven columns in columnNames order starting at startPos, so with startPos 0 it reads
     * columns 0 to 6. A failing read stops it partway, and fields set before the failure keep
     * their new values.
     */
    public void loadFromCursorAt(SQLiteCursor c, int startPos)
    {
        try {
            int colIdx = startPos;

            syncKeyDatetime = c.getString(colIdx++);
            dosingDate = c.getInt(colIdx++);
            timezoneId = c.getInt(colIdx++);
            checkHour = c.getInt(colIdx++);
            checkMin = c.getInt(colIdx++);
            dosage = c.getDouble(colIdx++);
            checkedFlg = c.getInt(colIdx++);
        } catch (Exception ex) {
        }
    }

    public void deleteFromDb(SQLiteDatabase db)
    {
        try {
            // Matches on the sync key only, so every row of that medicine is removed, whatever its
            // date and time zone.
            db.execSQL("DELETE FROM " + getTableName() + "  WHERE SYNC_KEY_DATETIME = ?", new Object[] { syncKeyDatetime });
        } catch (Exception ex) {
        }
    }

    // 同分の実施済データ取得
    public boolean loadCheckedAtSameTime(ArrayList<MedicineCheckDosing> arry)
    {
        // Uses this object's date, hour and minute to collect rows checked at that same minute,
        // ordered by sync key. The list is appended to, not cleared, and includes this row too if
        // it is checked.
        Boolean ret = false;

        try {

            String sql = "";
            sql += " SELECT * ";
            sql += "    FROM " + getTableName() + "  ";
            sql += " WHERE DOSING_DATE = " + dosingDate + "  ";
            sql += "     AND CHECK_HOUR = " + checkHour + " ";
            sql += "     AND CHECK_MIN = " + checkMin + " ";
            sql += "     AND CHECKED_FLG = 1  "; //実施済
            sql += "   ORDER BY SYNC_KEY_DATETIME ";
            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int resultCount = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < resultCount; i++)
            {
                MedicineCheckDosing rec = new MedicineCheckDosing();

                // データセット
                rec.loadFromCursor(c);

                arry.add(rec);

                c.moveToNext();

            }
            c.close();

            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }


    // データロードKEY
    public boolean loadByKey()
    {
        // Fills this object from the row with this full primary key. True means the query ran, not
        // that a row existed: with no match the fields keep their current values.
        Boolean ret = false;

        try {
            String sql = "";
            sql += " SELECT * ";
            sql += "    FROM " + getTableName() + "  ";
            sql += " WHERE SYNC_KEY_DATETIME = ?";
            sql += "     AND DOSING_DATE = " + dosingDate + " ";
            sql += "     AND TIMEZONE_ID = " + timezoneId + " ";

            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, new String[] { syncKeyDatetime });

            int resultCount = c.getCount();
            c.moveToFirst();
            // The primary key allows at most one matching row, so the loop runs zero or one time.
            for (int i = 0; i < resultCount; i++)
            {
                // データセット
                loadFromCursor(c);
                c.moveToNext();
            }
            c.close();

            ret = true;

        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    // 指定日の服用チェック対象（削除されていない薬）のデータをロード
    public boolean loadActiveForDate(int dosingDate, ArrayList<MedicineCheckDosing> arry)
    {
        // The dosingDate parameter shadows the field, so the query uses the argument and this
        // object's field is left unchanged.
        Boolean ret = false;

        try {

            String sql = "";
            sql += " SELECT * ";
            // SELECT * over the join puts this table's seven columns first, followed by
            // T_MEDICINE_DT's columns. loadFromCursor reads only the first seven.
            sql += "   FROM " + getTableName() + " a, ";
            sql += "        T_MEDICINE_DT b ";
            sql += "  WHERE a.SYNC_KEY_DATETIME = b.SYNC_KEY_DATETIME  ";
            // Only medicines that are not deleted and have CHECK_DOSING_FLG = 1 are kept.
            sql +="   AND b.DELETE_FLG = 0";
            sql +="   AND b.CHECK_DOSING_FLG = 1 ";
            sql += "   AND a.DOSING_DATE = " + dosingDate + " ";
            sql += " ORDER BY CHECK_HOUR, ";
            sql += "            CHECK_MIN, ";
            sql += "            SYNC_KEY_DATETIME ";
            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int resultCount = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < resultCount; i++)
            {
                MedicineCheckDosing rec = new MedicineCheckDosing();

                rec.loadFromCursor(c);

                arry.add(rec);

                c.moveToNext();
            }
            c.close();

            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }


    // 服用キーに紐づく全ての服用時間帯をロード
    public boolean loadTimezonesForKey(ArrayList<MedicineCheckDosing> arry)
    {
        // Lists the distinct time zones of this sync key, one object per TIMEZONE_ID in ascending
        // order.
        Boolean ret = false;

        try {

            // 服用時間帯（timezoneId）ごとに１つデータを取得
            String sql = "";
            sql += " SELECT * ";
            sql += "    FROM " + getTableName() + "  ";
            sql += " WHERE SYNC_KEY_DATETIME = ?";
            // With SELECT * and GROUP BY, SQLite fills the non-grouped columns from one row of
            // each group. The date and check time in each result therefore come from one of that
            // time zone's rows, not a chosen one.
            sql += "   GROUP BY TIMEZONE_ID ";
            sql += "  ORDER BY TIMEZONE_ID ";
            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, new String[] { syncKeyDatetime });

            int resultCount = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < resultCount; i++)
            {
                MedicineCheckDosing rec = new MedicineCheckDosing();

                // データセット
                rec.loadFromCursor(c);

                arry.add(rec);

                c.moveToNext();
            }
            c.close();

            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Appends every row whose date equals this object's dosingDate, in time order.
     */
    public boolean loadByDosingDate(ArrayList<MedicineCheckDosing> arry)
    {
        Boolean ret = false;

        try {

            String sql = "";
            sql += " SELECT * ";
            sql += "    FROM " + getTableName() + "  ";
            sql += " WHERE DOSING_DATE = " + dosingDate + "  ";
            sql += "   ORDER BY DOSING_DATE, ";
            sql += "            CHECK_HOUR, ";
            sql += "            CHECK_MIN, ";
            sql += "            SYNC_KEY_DATETIME ";

            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int resultCount = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < resultCount; i++)
            {
                MedicineCheckDosing rec = new MedicineCheckDosing();

                // データセット
                rec.loadFromCursor(c);

                arry.add(rec);

                c.moveToNext();
            }
            c.close();

            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    // 指定した3つの服用日付のデータをロード
    public boolean loadByDosingDates(String date1, String date2, String date3, ArrayList<MedicineCheckDosing> arry)
    {
        // The dates are bound as strings. SQLite converts them to numbers against the INTEGER
        // column, so "YYYYMMDD" text matches. Passing the same date more than once narrows the
        // query to fewer days.
        Boolean ret = false;

        try {

            String sql = "";
            sql += " SELECT * ";
            sql += "    FROM " + getTableName() + "  ";
            sql += " WHERE DOSING_DATE IN (?, ?, ?) ";
            sql += "   ORDER BY DOSING_DATE, ";
            sql += "            CHECK_HOUR, ";
            sql += "            CHECK_MIN, ";
            sql += "            SYNC_KEY_DATETIME ";

            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, new String[] { date1, date2, date3 });

            int resultCount = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < resultCount; i++)
            {
                MedicineCheckDosing rec = new MedicineCheckDosing();

                // データセット
                rec.loadFromCursor(c);

                arry.add(rec);

                c.moveToNext();
            }
            c.close();

            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    // 指定年月（YYYYMM）のデータをロード（checkedOnly: 実施済のみ）
    public boolean loadByMonth(String yearMonth, ArrayList<MedicineCheckDosing> arry, boolean checkedOnly)
    {
        Boolean ret = false;

        try {

            String sql = "";
            sql += " SELECT * ";
            sql += "    FROM " + getTableName() + "  ";
            // YYYYMM00 to YYYYMM99 brackets every two-digit day of that month. A non-numeric
            // yearMonth makes parseInt throw, which gives false.
            sql += " WHERE DOSING_DATE >= " + Integer.parseInt(yearMonth + "00") + " ";
            sql += "     AND DOSING_DATE <= " + Integer.parseInt(yearMonth + "99") + " ";
            // When checkedOnly is false no clause is added, so both checked and unchecked rows are
            // returned.
            sql += checkedOnly ? "    AND CHECKED_FLG = 1 " : "";
            sql += "  ORDER BY DOSING_DATE, ";
            sql += "            CHECK_HOUR, ";
            sql += "            CHECK_MIN, ";
            sql += "            SYNC_KEY_DATETIME";

            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int resultCount = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < resultCount; i++)
            {
                MedicineCheckDosing rec = new MedicineCheckDosing();

                // データセット
                rec.loadFromCursor(c);

                arry.add(rec);

                c.moveToNext();
            }
            c.close();

            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    // 日時範囲（開始以上、終了未満）のデータをロード（時刻はHHMM形式）
    public boolean loadByDateTimeRange(int startDate, int startTime, int endDate, int endTime, ArrayList<MedicineCheckDosing> arry, boolean checkedOnly)
    {
        Boolean ret = false;

        try {

            String sql = "";
            sql += " SELECT * ";
            sql += "    FROM " + getTableName() + "  ";
            // Date and time are joined into one number, date*10000 + HHMM, so a 9:05 check sorts
            // as ...0905. The Java side multiplies with a long literal because an 8-digit date
            // times 10000 exceeds the int range. The start is inclusive and the end exclusive.
            sql += " WHERE (DOSING_DATE * 10000 + CHECK_HOUR * 100 + CHECK_MIN) >= " + String.valueOf(startDate * 10000L + startTime) + " ";
            sql += "     AND (DOSING_DATE * 10000 + CHECK_HOUR * 100 + CHECK_MIN) < " + String.valueOf(endDate * 10000L + endTime) + " ";
            sql += checkedOnly ? "    AND CHECKED_FLG = 1 " : "";
            sql += "  ORDER BY DOSING_DATE, ";
            sql += "            CHECK_HOUR, ";
            sql += "            CHECK_MIN, ";
            // The bare 2 is an ordinal that sorts by the second result column, DOSING_DATE.
            sql += "            2, ";
            sql += "            SYNC_KEY_DATETIME ";

            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int resultCount = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < resultCount; i++)
            {
                MedicineCheckDosing rec = new MedicineCheckDosing();

                // データセット
                rec.loadFromCursor(c);

                arry.add(rec);

                c.moveToNext();
            }
            c.close();

            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    // 服用日付の範囲（開始・終了を含む）のデータをロード
    public boolean loadByDateRange(int startDate, int endDate, ArrayList<MedicineCheckDosing> arry, boolean checkedOnly)
    {
        Boolean ret = false;

        try {

            String sql = "";
            sql += " SELECT * ";
            sql += "    FROM " + getTableName() + "  ";
            // Both bounds are inclusive whole dates and the time of day is ignored, unlike
            // loadByDateTimeRange.
            sql += " WHERE DOSING_DATE >= " + String.valueOf(startDate) + " ";
            sql += "     AND DOSING_DATE <= " + String.valueOf(endDate) + " ";
            sql += checkedOnly ? "    AND CHECKED_FLG = 1 " : "";
            sql += "  ORDER BY DOSING_DATE, ";
            sql += "            CHECK_HOUR, ";
            sql += "            CHECK_MIN, ";
            sql += "            2, ";
            sql += "            SYNC_KEY_DATETIME ";

            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int resultCount = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < resultCount; i++)
            {
                MedicineCheckDosing rec = new MedicineCheckDosing();

                // データセット
                rec.loadFromCursor(c);

                arry.add(rec);

                c.moveToNext();
            }
            c.close();

            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Delegates with excludeDeleted false, so rows of deleted medicines are included.
     */
    public boolean loadByStartDateRange(ArrayList<MedicineCheckDosing> arry, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay)
    {
        return loadByStartDateRange(arry, startYear, startMonth, startDay, endYear, endMonth, endDay, false);
    }

    // 薬の開始日が指定期間内のデータをロード（excludeDeleted: 削除済みの薬を除く）
    public boolean loadByStartDateRange(ArrayList<MedicineCheckDosing> arry, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay, boolean excludeDeleted)
    {
        boolean ret = false;

        try {

            String sql = "";
            // a.* comes first so the positional loader reads this table's columns. The extra
            // count(*) column is not read.
            sql += "SELECT a.* , count(*) FROM " + getTableName() + " a, T_MEDICINE_DT b ";
            sql += " WHERE a.SYNC_KEY_DATETIME = b.SYNC_KEY_DATETIME";
            if (excludeDeleted) {
                sql += "   AND b.DELETE_FLG = 0 ";
            }
            // Filters on the medicine's start date, not on the dose date. Each bound is built as
            // year*10000 + month*100 + day, so month 3 and day 7 add 307.
            sql += "   AND (b.START_DATE >= ";
            sql += (startYear * 10000 + startMonth * 100 + startDay);
            sql += "   AND  b.START_DATE <= ";
            sql += (endYear * 10000 + endMonth * 100 + endDay) + ") ";
            // Grouping on this table's primary key gives one result per check row, even if several
            // medicine rows share the sync key.
            sql += " GROUP BY a.SYNC_KEY_DATETIME , a.DOSING_DATE , a.TIMEZONE_ID";
            // Medicines sort by start date and then by registration time, with each medicine's
            // doses by date and time zone.
            sql += " ORDER BY b.START_DATE , b.SYNC_ENT_DATETIME , a.DOSING_DATE , a.TIMEZONE_ID";

            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int resultCount = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < resultCount; i++)
            {
                MedicineCheckDosing rec = new MedicineCheckDosing();

                // データセット
                rec.loadFromCursor(c);

                arry.add(rec);

                c.moveToNext();
            }
            c.close();

            ret = true;
        } catch (Exception e) {
        }

        return ret;
    }

    // 次回の未実施アラーム対象の服用時刻をロード
    public boolean loadNextDue()
    {
        // Loads into this object the earliest unchecked, alarm-enabled dose strictly after the
        // current minute. It returns true whenever the query runs, even with no upcoming dose, in
        // which case the fields are unchanged.
        Boolean ret = false;

        try {
            // 現在日時取得
            Calendar cal = Calendar.getInstance();
            String now_date = String.format("%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE));
            String now_time = String.format("%02d%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

            //1. 今日で、時刻がより「未来」のもの
            //2. 未来の日付のもの
            String sql = "";
            sql += " SELECT * ";
            sql += "    FROM " + getTableName() + "  ";
            sql += " WHERE DOSING_DATE = " + now_date + "  ";
            // Strictly later than now, so a dose due at this exact minute is left to
            // hasUncheckedAlarm.
            sql += "     AND (CHECK_HOUR * 100 + CHECK_MIN) > " + now_time + "  ";
            sql += "     AND CHECKED_FLG = 0  "; //未実施
            sql += "     AND SYNC_KEY_DATETIME IN ";
            sql += "       ( ";
            sql += "       SELECT SYNC_KEY_DATETIME ";
            sql += "         FROM " + MedicineRecord.tableName() + " ";
            sql += "        WHERE ALART_FLG = 1 ";
            sql += "          AND DELETE_FLG = 0 ";
            sql += "       ) ";
            // The second branch takes every later date at any time. The trailing ORDER BY sorts
            // the whole union, so today's later times come before tomorrow's.
            sql += " UNION ALL ";
            sql += " SELECT * ";
            sql += "    FROM " + getTableName() + "  ";
            sql += " WHERE DOSING_DATE > " + now_date + "  ";
            sql += "     AND CHECKED_FLG = 0  "; //未実施
            sql += "     AND SYNC_KEY_DATETIME IN ";
            sql += "       ( ";
            // マスタアラームONのデータのみ
            sql += "       SELECT SYNC_KEY_DATETIME ";
            sql += "         FROM " + MedicineRecord.tableName() + " ";
            sql += "        WHERE ALART_FLG = 1 ";
            sql += "          AND DELETE_FLG = 0 ";
            sql += "       ) ";
            sql += "   ORDER BY DOSING_DATE, ";
            sql += "            CHECK_HOUR, ";
            sql += "            CHECK_MIN, ";
            sql += "            SYNC_KEY_DATETIME ";

            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int resultCount = c.getCount();
            c.moveToFirst();
            if (resultCount > 0) {

                loadFromCursor(c);
                c.moveToNext();
            }
            c.close();


            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    // 指定期間内の未送信データを取得
    public boolean loadNotSent(ArrayList<MedicineCheckDosing> ArrList, String stDate, String edDate)
    {
        // Collects check rows of medicines whose DALVAREN_SEND is 0 or 10 and whose
        // SYNC_ENT_DATETIME lies in [stDate, edDate). The dates are compared as bound strings.
        Boolean ret = false;

        try {

            // DALVAREN_SEND が 0 または 10 のデータが対象
            String sql = "";
            sql += "SELECT a.* , count(*) FROM " + getTableName() + " a, T_MEDICINE_DT b ";
            sql += " WHERE a.SYNC_KEY_DATETIME = b.SYNC_KEY_DATETIME";
            // Only the DALVAREN_SEND values 0 and 10 are selected.
            sql += "   AND (b.DALVAREN_SEND = 0 ";
            sql += "    OR  b.DALVAREN_SEND = 10) ";
            // 期間指定
            sql += "   AND (b.SYNC_ENT_DATETIME >= ? ";
            sql += "   AND  b.SYNC_ENT_DATETIME <  ?) ";
            // Groups by this table's primary key, as in loadByStartDateRange, giving one entry per
            // check row.
            sql += " GROUP BY a.SYNC_KEY_DATETIME , a.DOSING_DATE , a.TIMEZONE_ID";
            sql += " ORDER BY b.START_DATE , b.SYNC_ENT_DATETIME , a.DOSING_DATE , a.TIMEZONE_ID";

            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, new String[] { stDate, edDate });

            int resultCount = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < resultCount; i++)
            {
                MedicineCheckDosing key = new MedicineCheckDosing();

                // データセット
                key.loadFromCursor(c);
                ArrList.add(key);

                c.moveToNext();
            }
            c.close();

            ret = true;

        } catch (Exception e) {

            // Unlike the other loaders, this one logs the failure message before returning false.
            AppState.logError("T_MEDICINE_CHECK_DOSING GetNotSendKikanData err! msg=" + e.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * Writes all seven fields under the columnNames keys. SQLiteDatabase.insert reports failures
     * such as a duplicate primary key by returning -1 rather than throwing, and that return value
     * is not checked here.
     */
    public void insertIntoDb(SQLiteDatabase db)
    {
        try {
            ContentValues cv = new ContentValues();
            cv.put(columnNames()[0], syncKeyDatetime);
            cv.put(columnNames()[1], dosingDate);
            cv.put(columnNames()[2], timezoneId);
            cv.put(columnNames()[3], checkHour);
            cv.put(columnNames()[4], checkMin);
            cv.put(columnNames()[5], dosage);
            cv.put(columnNames()[6], checkedFlg);

            db.insert(getTableName(), null, cv);

        } catch (Exception ex) {
        }
    }

    // 同期キーに紐づく実施済数をカウント
    public int countChecked()
    {
        // COUNT(*) returns exactly one row, so cnt takes its value. The result is 0 when nothing
        // is checked or the query fails.
        int cnt = 0;

        try {
            String sql = "";
            sql += " SELECT COUNT(*) ";
            sql += "    FROM " + getTableName() + "  ";
            sql += " WHERE SYNC_KEY_DATETIME = ?";
            sql += "     AND CHECKED_FLG = 1";

            SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, new String[] { syncKeyDatetime });

            int resultCount = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < resultCount; i++)
            {
                cnt = c.getInt(0);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
        }

        return cnt;
    }

    /**
     * Updates only the mutable columns of the row matching the full primary key. The key columns
     * themselves are never changed here.
     */
    public void updateAndSync(SQLiteDatabase db)
    {
        try {
            ContentValues cv = new ContentValues();
            cv.put("CHECK_HOUR", checkHour);
            cv.put("CHECK_MIN", checkMin);
            cv.put("DOSAGE", dosage);
            cv.put("CHECKED_FLG", checkedFlg);

            String where = "SYNC_KEY_DATETIME = ? AND DOSING_DATE = ? AND TIMEZONE_ID = ? ";
            // The date and time zone are bound as text, and SQLite converts them to match the
            // INTEGER columns.
            String[] whereArgs = { syncKeyDatetime, String.valueOf(dosingDate), String.valueOf(timezoneId) };
            db.update(getTableName(), cv, where, whereArgs);

            // Runs after the update whether or not a row matched, because update does not throw on
            // zero rows. If the update throws, this call is skipped.
            new MedicineRecord().markSynced(db, syncKeyDatetime);
        } catch (Exception e) {
        }

    }

    // 以降の日付の同じ服用時間帯の時刻を一括更新
    public void updateLaterDoses(SQLiteDatabase db)
    {
        // Copies this object's hour and minute onto every row with the same sync key and time zone
        // on strictly later dates. The row for dosingDate itself is not touched; updateAndSync
        // writes it.
        try {
            String sql = "";
            sql += " UPDATE " + getTableName() + "  ";
            sql += "   SET CHECK_HOUR = " + checkHour + ", ";
            sql += "       CHECK_MIN = " + checkMin + " ";
            sql += " WHERE SYNC_KEY_DATETIME = ?";
            sql += "   AND DOSING_DATE > " + dosingDate + " ";
            sql += "   AND TIMEZONE_ID = " + timezoneId + " ";

            db.execSQL(sql, new Object[] { syncKeyDatetime });
        } catch (Exception e) {

        }
    }

    public int getCheckedFlg() {
        return checkedFlg;
    }

    public double getDosage() {
        return dosage;
    }

    public int getDosingDate() {
        return dosingDate;
    }
}
