/*
 * Maps rows of the T_EXAMINATION_REMINDER_DT SQLite table to objects and back. The static methods
 * describe the schema, and column order matters because readFromCursor reads SELECT * results by
 * position. Query methods run raw SQL on AppState.mainDb, fill one new instance per row through
 * readFromCursor, and append it to the caller's list. insertRow and updateRow write the instance's
 * fields back through ContentValues. Several columns are held in inherited fields with unrelated
 * names, and reads and writes must keep the same column-to-field pairing.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Besides its own fields, the class reads and writes recordId, year, month, day, level, clearFlg,
 * status, syncEntDatetime and deviceId, which are not declared here and so are inherited.
 */
public class ExaminationReminder extends RecordBase{
    private int measHour;
    private int measMinute;
    private String medicalCode;
    private String comment;
    private int reportFlg;
    private String reportDatetime;
    private String examinationId;
    private int prescription;
    private int inspection;
    private String companyComments;

    /**
     * Set once when the class loads, from the 19 entries of columnNames.
     */
    private static final int columnCount = columnNames().length;

    /**
     * Kept only so that query methods can hand it to each instance they create.
     */
    private Context context;

    public ExaminationReminder(Context context) {
        this.context = context;
    }

    /**
     * Index i here must name the column that createTableSql creates in position i and that
     * readFromCursor reads at index i. Inserting a name in the middle shifts every later index.
     */
    public static String[] columnNames() {
        String[] columnNames  = {	"ID",
                "MEAS_YEAR",
                "MEAS_MONTH",
                "MEAS_DAY",
                "MEAS_HOUR",
                "MEAS_MINUTE",
                "MEDICAL_CODE",
                "COMMENT",
                "REPORT_FLG",
                "REPORT_DATETIME",
                "DEVICE_ID",
                "SUB_ID",
                "DELETE_FLG",
                "SYNC_ENT_DATETIME",
                "EXAMINATION_ID",
                "DALVAREN_SEND",
                "PRESCRIPTION",
                "INSPECTION",
                "COMPANY_COMMENTS"
        };
        return columnNames;
    }

    /**
     * The column order in this statement fixes the positions that SELECT * returns. readFromCursor
     * relies on those positions, so it must change whenever this order changes.
     */
    public static String createTableSql() {
        String sql =  " CREATE TABLE " + getTableName() + "  ("+
                "  ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"+
                "  MEAS_YEAR INTEGER," +
                "  MEAS_MONTH INTEGER," +
                "  MEAS_DAY INTEGER," +
                "  MEAS_HOUR INTEGER," +
                "  MEAS_MINUTE INTEGER," +
                "  MEDICAL_CODE TEXT," +
                "  COMMENT TEXT," +
                "  REPORT_FLG INTEGER," +
                "  REPORT_DATETIME TEXT," +
                "  DEVICE_ID INTEGER," +
                "  SUB_ID INTEGER," +
                "  DELETE_FLG INTEGER," +
                "  SYNC_ENT_DATETIME TEXT," +
                "  EXAMINATION_ID TEXT," +
                "  DALVAREN_SEND INTEGER," +
                "  PRESCRIPTION INTEGER," +
                "  INSPECTION INTEGER," +
                "  COMPANY_COMMENTS TEXT" +
                " ) ";
        return sql;
    }

    /**
     * A parallel array to columnNames: entry i gives the SQL type of column i. Both arrays must
     * stay the same length, 19.
     */
    public static String[] columnTypes() {
        String[] columnTypes  = {	"INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "TEXT",
                "TEXT",
                "INTEGER",
                "TEXT",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "TEXT",
                "TEXT",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "TEXT"
        };
        return columnTypes;
    }

    public static int getColumnCount() { return columnCount; }
    public static String getTableName() { return "T_EXAMINATION_REMINDER_DT"; }


    // ************************************************************
    //				public operators
    //
    // ************************************************************


    /**
     *	指定された測定日時範囲内のデータのリストを返す（削除済みも含む）
     * @param destList 格納先配列
     * @param fromYear 開始年
     * @param fromMonth 開始月
     * @param fromDay 開始日
     * @param toYear 終了年
     * @param toMonth 終了月
     * @param toDay 終了日
     * @return true=正常終了、false=異常終了
     */
    public boolean queryMeasRange(ArrayList<ExaminationReminder> destList, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        // Passes false, so rows with any DELETE_FLG value are returned.
        return queryMeasRangeFiltered(destList, fromYear, fromMonth, fromDay, toYear, toMonth, toDay, false);
    }

    /**
     * Packs each date into one integer, year * 10000 + month * 100 + day, and keeps rows whose
     * packed value lies between the two bounds, both ends included. For example, fromYear 7,
     * fromMonth 3, fromDay 9 gives 70309. The comparison keeps calendar order only while month and
     * day stay below 100. Rows are appended to destList, which is not cleared first. The method
     * returns true even when no rows match, and false only on an exception.
     */
    public boolean queryMeasRangeFiltered(ArrayList<ExaminationReminder> destList, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay, boolean excludeDeleted) {
        Boolean ret = true;
        try {
            String sql = "SELECT * FROM " + getTableName() + " WHERE MEAS_YEAR IS NOT NULL ";
            // When excludeDeleted is true, only rows with DELETE_FLG exactly 0 are kept.
            if (excludeDeleted) sql += "   AND DELETE_FLG = 0 ";
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            // The bounds are computed in Java and concatenated into the SQL as integer literals,
            // not bound as parameters.
            sql += "        MEAS_DAY) >= " + String.valueOf(fromYear * 10000 + fromMonth * 100 + fromDay);
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= " + String.valueOf(toYear * 10000 + toMonth * 100 + toDay);
            // Sorting down to the minute gives a stable chronological order within a day.
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE ";
            SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int cnt = cur.getCount();
            cur.moveToFirst();
            // The loop is driven by getCount rather than by the return value of moveToNext, so it
            // runs exactly cnt times.
            for (int i = 0; i < cnt; i++) {
                ExaminationReminder dest = new ExaminationReminder(context);
                dest.readFromCursor(cur);
                destList.add(dest);
                cur.moveToNext();
            }
            cur.close();
        } catch (Exception err) {
            // Instances added before the failure stay in destList, so after a false result the
            // list may be partly filled.
            ret = false;
            AppState.logError(getTableName() + " GetKikanData err! msg=" + err.getMessage());
        }
        return ret;
    }

    /**
     * 指定された時間範囲の未送信データ群をArrayListに格納して返す。
     * @param destList 格納先配列
     * @param startDate 範囲の開始時刻文字列
     * @param endDate 範囲の終了時刻文字列
     * @return true=正常終了、false=異常終了
     */
    public boolean queryUnsentBySyncTime(ArrayList<ExaminationReminder> destList, String startDate, String endDate) {
        // Selects rows whose SYNC_ENT_DATETIME lies in the half-open range from startDate,
        // included, to endDate, excluded. The two values are compared as text, so ordering follows
        // the strings' character order. The send-state column is held in the inherited deviceId
        // field. Results are sorted only by measurement day, so rows from the same day come back
        // in no defined order.
        Boolean ret = true;
        try {
            String sql = "SELECT * FROM " + getTableName();
            // Only rows whose DALVAREN_SEND is 0 or 10 are picked.
            sql += " WHERE (DALVAREN_SEND = 0 ";
            sql += "  OR DALVAREN_SEND = 10) ";
            sql += "   AND (SYNC_ENT_DATETIME >= ? ";
            sql += "   AND  SYNC_ENT_DATETIME <  ?) ";
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";

            // Because startDate and endDate are Strings, String.valueOf turns a null argument into
            // the four-character text "null" instead of binding SQL NULL.
            SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
            int cnt = cur.getCount();
            cur.moveToFirst();
            for (int i = 0; i < cnt; i++) {
                ExaminationReminder dest = new ExaminationReminder(context);
                dest.readFromCursor(cur);
                destList.add(dest);
                cur.moveToNext();
            }
            cur.close();
        } catch (Exception err) {
            ret = false;
            AppState.logError(getTableName() + " GetNotSendKikanData err! msg=" + err.getMessage());
        }
        return ret;
    }

    /**
     * テーブルにレコードを追加する
     * (T_EXAMINATION_REMINDER_DTに現在のオブジェクトを追加する)
     * @param writableDatabase 利用するデータベースオブジェクト
     * @return 挿入したレコードの行ID、失敗した場合は-1
     */
    public long insertRow(SQLiteDatabase writableDatabase) {
        long insertId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("MEAS_YEAR", year);
            values.put("MEAS_MONTH", month);
            values.put("MEAS_DAY", day);
            values.put("MEAS_HOUR", measHour);
            values.put("MEAS_MINUTE", measMinute);
            values.put("MEDICAL_CODE", medicalCode);
            values.put("COMMENT", comment);
            values.put("REPORT_FLG", reportFlg);
            values.put("REPORT_DATETIME", reportDatetime);
            values.put("DEVICE_ID", level);
            values.put("SUB_ID", clearFlg);
            values.put("DELETE_FLG", status);
            values.put("SYNC_ENT_DATETIME", syncEntDatetime);
            values.put("EXAMINATION_ID", examinationId);
            values.put("DALVAREN_SEND", deviceId);
            values.put("PRESCRIPTION", prescription);
            values.put("INSPECTION", inspection);
            values.put("COMPANY_COMMENTS", companyComments);
            insertId = writableDatabase.insert(getTableName(), null, values);
        }catch (Exception err) {
            AppState.logError(getTableName() + " Insert err! msg=" + err.getMessage());
        }
        return insertId;
    }

    /**
     * テーブルのレコードを更新する
     * (T_EXAMINATION_REMINDER_DTの同じIDのレコードを現在のオブジェクトの値で更新する)
     * @param writableDatabase 利用するデータベースオブジェクト
     */
    public void updateRow(SQLiteDatabase writableDatabase) {
        try {
            ContentValues values = new ContentValues();
            values.put("MEAS_YEAR", year);
            values.put("MEAS_MONTH", month);
            values.put("MEAS_DAY", day);
            values.put("MEAS_HOUR", measHour);
            values.put("MEAS_MINUTE", measMinute);
            values.put("MEDICAL_CODE", medicalCode);
            values.put("COMMENT", comment);
            values.put("REPORT_FLG", reportFlg);
            values.put("REPORT_DATETIME", reportDatetime);
            values.put("DEVICE_ID", level);
            values.put("SUB_ID", clearFlg);
            values.put("DELETE_FLG", status);
            values.put("SYNC_ENT_DATETIME", syncEntDatetime);
            values.put("EXAMINATION_ID", examinationId);
            values.put("DALVAREN_SEND", deviceId);
            values.put("PRESCRIPTION", prescription);
            values.put("INSPECTION", inspection);
            values.put("COMPANY_COMMENTS", companyComments);
            // The WHERE argument is recordId as text, bound to the placeholder.
            writableDatabase.update(getTableName(), values, "ID = ?", new String[]{String.valueOf(recordId)});
        }catch (Exception err) {
            AppState.logError(getTableName() + " Update err! msg=" + err.getMessage());
        }
    }

    public String getComment() { return comment; }

    public String getCompanyComments() { return companyComments; }

    /**
     * Returns the inherited syncEntDatetime field that is stored in SYNC_ENT_DATETIME.
     */
    public String getSyncEntDatetime2() { return syncEntDatetime; }

    public String getExaminationId() { return examinationId; }

    public int getInspection() { return inspection; }

    public int getMeasHour() { return measHour; }

    public int getMeasMinute() { return measMinute; }

    public String getMedicalCode() { return medicalCode; }

    public int getPrescription() { return prescription; }

    public String getReportDatetime() { return reportDatetime; }

    public int getReportFlg() { return reportFlg; }

    /**
     * Reads every row with a matching EXAMINATION_ID into this same object. When several rows
     * match, the values of the last row the cursor visits remain, and with no ORDER BY that row is
     * not defined. Returns true when at least one row matched, and false when none matched or an
     * exception occurred.
     */
    public boolean loadByExaminationId(SQLiteDatabase db, String strExaminationId) {
        Boolean ret = false;
        try {
            String sql = "SELECT * FROM "+getTableName()+" WHERE EXAMINATION_ID = ? ";

            // Runs on AppState.mainDb rather than the db argument.
            SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(strExaminationId)});
            int cnt = cur.getCount();
            // With zero matches this object's fields are left untouched.
            if (cnt>0) {
                cur.moveToFirst();
                for(int i=0;i<cnt;i++) {
                    this.readFromCursor(cur);
                    cur.moveToNext();
                }
                cur.close();
                ret = true;
            }else {
                cur.close();
            }
        }catch(Exception err) {
            AppState.logError(getTableName()+" getSyncKeyData err! msg="+err.getMessage());
        }
        return ret;
    }

    public void setComment(String comment) { this.comment = comment; }

    /**
     * Gives the key column name, ID, which updateRow also uses in its WHERE clause.
     */
    @Override
    String getSubId() { return "ID"; }

    public void setCompanyComments(String companyComments) { this.companyComments = companyComments; }

    public void setExaminationId(String examinationId) { this.examinationId = examinationId; }

    public void setInspection(int inspection) { this.inspection = inspection; }

    public void setMeasHour(int measHour) { this.measHour = measHour; }

    public void setMeasMinute(int measMinute) { this.measMinute = measMinute; }

    public void setMedicalCode(String medicalCode) { this.medicalCode = medicalCode; }

    public void setPrescription(int prescription) { this.prescription = prescription; }

    public void setReportDatetime(String reportDatetime) { this.reportDatetime = reportDatetime; }

    public void setReportFlg(int reportFlg) { this.reportFlg = reportFlg; }

    /**
     * Expects the cursor to be positioned on a row of a SELECT * over this table, and reads each
     * field by column index 0 to 18. Any exception is swallowed, so fields read before the failure
     * hold the new row's values while later fields keep their old ones.
     */
    public void readFromCursor(SQLiteCursor cur) {
        try {
            // ID becomes recordId, which updateRow later uses to find the row again.
            recordId = cur.getInt(0);
            year = cur.getInt(1);
            month = cur.getInt(2);
            day = cur.getInt(3);
            measHour = cur.getInt(4);
            measMinute = cur.getInt(5);
            medicalCode = cur.getString(6);
            comment = cur.getString(7);
            reportFlg = cur.getInt(8);
            reportDatetime = cur.getString(9);
            // DEVICE_ID, SUB_ID, DELETE_FLG and DALVAREN_SEND are read into level, clearFlg, status
            // and deviceId, the same pairing insertRow and updateRow write from; changing one side
            // alone swaps data.
            level = cur.getInt(10);
            clearFlg = cur.getInt(11);
            status = cur.getInt(12);
            syncEntDatetime = cur.getString(13);
            examinationId = cur.getString(14);
            deviceId = cur.getInt(15);
            prescription = cur.getInt(16);
            inspection = cur.getInt(17);
            companyComments = cur.getString(18);
        }catch(Exception err) {
        }
    }
}
