/*
 * Maps rows of the SQLite table T_SHOT_INFO_DT, a picture blob plus status, date and sync-key
 * columns, to objects. Fields such as recordId, deleteFlg and syncKeyDatetime are not declared
 * here and come from the superclass chain. Static methods describe the schema. Reads go through
 * AppState.mainDb; each loader builds a new record per row with readFromCursor and appends it to
 * the caller's list. Writes use the SQLiteDatabase passed in, and markSendStarted, markUploaded
 * and updateServerStatus pick rows by SYNC_KEY_DATETIME. getColumnNames, getCreateTableSql,
 * SELECT_COLUMNS and readFromCursor all depend on one column order, and each database method
 * catches its own exceptions and reports them only as false, -1, null or a log line.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * An instance serves both as a row value and as the receiver for query methods. The list loaders
 * fill new instances and leave this one untouched, while reloadById and readFromCursor overwrite
 * this object's fields.
 */
public class ShotInfoRecord extends RecordBase {

    private String uploadDate;
    private String inputDate;
    private String dataId;
    private String imageId;
    private String sendDate;
    private int appStatus;
    private int svrStatus;

    /**
     * Holds the blob only when the row was read with SELECT *. Records built from SELECT_COLUMNS
     * queries leave it null.
     */
    private byte[] picData;
    /**
     * Set to 1 in the table by markPictureDeleted. insert and update write it, and readFromCursor
     * fills it, but no getter exposes it.
     */
    private int picDeleteFlg;
    /**
     * Evaluates to 16, the length of getColumnNames, computed once when the class is initialised.
     */
    private static final int columnCount = getColumnNames().length;

    // PIC_DATA は読み込まない（代わりに null を選択する）
    private static final String SELECT_COLUMNS = "SELECT ID,IMAGE_ID," + null
            + ",APP_STATUS,SVR_STATUS,SEND_DATE ,UPLOAD_DATE,INPUT_DATE,DATA_ID,DALVAREN_SEND,DEVICE_ID,SUB_ID,DELETE_FLG,SYNC_ENT_DATETIME,SYNC_KEY_DATETIME,PIC_DELETE_FLG";

    @Override
    String getSubId() {
        // Returns the column name "ID" at index 0, not a value and not the SUB_ID column.
        return getColumnNames()[0];
    }

    public int getAppStatus() {
        return appStatus;
    }

    public String getDataId() {
        return dataId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getInputDate() {

        return inputDate;
    }

    /**
     * Hands out the stored array itself. setPicData copies on the way in, but this getter does not
     * copy on the way out, so a caller that edits the array changes this record's bytes.
     */
    public byte[] getPicData() {
        return picData;
    }

    public String getSendDate() {
        return sendDate;
    }

    public int getSvrStatus() {
        return svrStatus;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setAppStatus(int _AppStatus) {
        this.appStatus = _AppStatus;
    }

    public void setDataId(String _DataId) {
        this.dataId = _DataId;
    }

    public void setImageId(String _ImageId) {
        this.imageId = _ImageId;
    }

    public void setInputDate(String _InputDate) {
        this.inputDate = _InputDate;
    }

    public void setPicData(byte[] _PicData) {
        // A null argument clears the picture. Otherwise the array is cloned, so later edits by the
        // caller to its own array do not reach the stored bytes.
        if (_PicData == null) {
            this.picData = null;
        } else {
            this.picData = _PicData.clone();
        }
    }

    public void setPicDeleteFlg(int _PicDeleteFlg) {
        this.picDeleteFlg = _PicDeleteFlg;
    }

    public void setSendDate(String _SendDate) {
        this.sendDate = _SendDate;
    }

    public void setSvrStatus(int _SvrStatus) {
        this.svrStatus = _SvrStatus;
    }

    public void setUploadDate(String _UploadDate) {
        this.uploadDate = _UploadDate;
    }

    public static int getColumnCount() {
        // Always 16, the size of the static column list, whatever row this object holds.
        return columnCount;
    }

    public static String getTableName() {
        return "T_SHOT_INFO_DT";
    }

    public static String[] getColumnNames() {
        // Builds a fresh array on each call, so a caller cannot disturb the list for others.
        // Positions matter: 0 ID, 1 IMAGE_ID, 2 PIC_DATA, 3 APP_STATUS, 4 SVR_STATUS, 5 SEND_DATE,
        // 6 UPLOAD_DATE, 12 DELETE_FLG, 13 SYNC_ENT_DATETIME, 14 SYNC_KEY_DATETIME and 15
        // PIC_DELETE_FLG are used by index in queries, inserts and updates.
        return new String[]{"ID", "IMAGE_ID", "PIC_DATA", "APP_STATUS",
                "SVR_STATUS", "SEND_DATE ", "UPLOAD_DATE", "INPUT_DATE",
                "DATA_ID", "DALVAREN_SEND", "DEVICE_ID", "SUB_ID",
                "DELETE_FLG", "SYNC_ENT_DATETIME", "SYNC_KEY_DATETIME",
                "PIC_DELETE_FLG"};
    }

    public static String[] getColumnTypes() {
        // Lists SQL types in the same order as getColumnNames, one per column. getCreateTableSql
        // does not read this array; it spells out its own types and adds NOT NULL to ID.
        return new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT",
                "BLOB", "INTEGER", "INTEGER", "TEXT", "TEXT", "TEXT", "TEXT",
                "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "TEXT",
                "INTEGER"};
    }

    public static String getCreateTableSql() {
        // The column order written here decides what SELECT * returns, and readFromCursor reads by
        // position, so it has to keep the order of getColumnNames. AUTOINCREMENT on ID lets insert
        // leave the key out.
        return " CREATE TABLE " + getTableName() + " "
                + " (  " + getColumnNames()[0] + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + " IMAGE_ID TEXT, "
                + " PIC_DATA BLOB, "
                + " APP_STATUS INTEGER, " + " SVR_STATUS INTEGER, "
                + " SEND_DATE  TEXT, "
                + " UPLOAD_DATE TEXT, "
                + " INPUT_DATE TEXT, "
                + " DATA_ID TEXT, "
                + " DALVAREN_SEND INTEGER, "
                + " DEVICE_ID INTEGER, "
                + " SUB_ID INTEGER, "
                + " DELETE_FLG INTEGER, "
                + " SYNC_ENT_DATETIME TEXT, "
                + " SYNC_KEY_DATETIME TEXT, "
                + " PIC_DELETE_FLG INTEGER " + " ) ";
    }

    /**
     * テーブルにレコードが存在するか確認する。
     * @return 存在すれば true
     */
    public boolean hasAnyData() {
        SQLiteCursor lp_Cursor = null;
        Boolean lp_Ret;
        int lp_Count = 0;
        String lp_Query = "";

        try {
            // COUNT(*) without GROUP BY returns exactly one row even for an empty table. The
            // cursor's row count is therefore 1, and the real number comes from getInt(0).
            lp_Query = " SELECT COUNT(*) CNT " + " FROM " + getTableName()
                    + " ";

            // Queries AppState.mainDb rather than a database supplied by the caller.
            lp_Cursor = (SQLiteCursor) AppState.mainDb.rawQuery(lp_Query, null);
            lp_Count = lp_Cursor.getCount();
            lp_Cursor.moveToFirst();
            if (lp_Count > 0) {
                // Example: with three stored rows, getCount gives 1, this read replaces it with 3,
                // and the method returns true. With an empty table it reads 0 and returns false.
                lp_Count = lp_Cursor.getInt(0);
                lp_Cursor.moveToNext();
            }
            lp_Cursor.close();

            if (lp_Count == 0) {
                lp_Ret = false;
            } else {
                lp_Ret = true;
            }
        } catch (Exception e) {
            AppState.logError(getTableName() + " CheckDataExist err! msg="
                    + e.getMessage());
            Log.d(getTableName(), getTableName() + " CheckDataExist err! msg="
                    + e.getMessage());
            // An error also yields false, so a caller cannot tell an empty table from a failed
            // query.
            lp_Ret = false;
        }
        return lp_Ret;
    }

    /**
     * SYNC_KEY_DATETIME が一致する Record の ID を取得する。
     * @return ID 取得されなければ -1
     */
    private int findIdBySyncKey(SQLiteDatabase _Db, String _SyncKeyDateTime) {
        SQLiteCursor lp_Cursor = null;
        int lp_Ret = -1;
        try {
            String lp_Query = " SELECT * " + " FROM " + getTableName() + " "
                    + " WHERE SYNC_KEY_DATETIME = ? ";

            // The lookup runs on AppState.mainDb. SELECT * puts ID at column 0, which the read
            // below takes as the result.
            lp_Cursor = (SQLiteCursor) AppState.mainDb.rawQuery(lp_Query,
                    new String[]{String.valueOf(_SyncKeyDateTime)});
            int lp_Count = lp_Cursor.getCount();
            lp_Cursor.moveToFirst();
            if (lp_Count > 0) {
                // Without ORDER BY, when several rows share the key, whichever row the cursor
                // yields first supplies the ID.
                lp_Ret = lp_Cursor.getInt(0);
                lp_Cursor.moveToNext();
            }
            lp_Cursor.close();
        } catch (Exception e) {
            Log.d(getTableName(), getTableName()
                    + " getSyncKeyData err! msg=" + e.getMessage());
        }
        return lp_Ret;
    }

    /**
     * 本テーブルのDELETEを論理DELETE化
     */
    public void markDeleted(SQLiteDatabase db) {
        // Soft delete: the row stays, and readers exclude it through DELETE_FLG = 0. Targets this
        // object's recordId. DALVAREN_SEND is reset and SYNC_ENT_DATETIME restamped. Errors are only
        // logged.
        try {
            // recordId is concatenated as a bare number and must already hold the row's key, for
            // example after readFromCursor or reloadById. An id that matches no row updates
            // nothing and raises no error.
            String lp_Query = "UPDATE " + getTableName() + " SET "
                    + " DELETE_FLG = 1, " + " \t DALVAREN_SEND = 0, "
                    + " \t SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' "
                    + " WHERE " + getColumnNames()[0] + " = " + recordId;

            db.execSQL(lp_Query);
        } catch (Exception e) {
            Log.d(getTableName(), getTableName() + " Delete err! msg="
                    + e.getMessage());
        }

    }

    /**
     * 同期対象のRecordを取得する。
     * @param _Datas Record list格納の引数
     * @param _IsASC 送信日の昇順なら true
     * @return 成功時 true
     */
    public boolean loadRecordsForSync(ArrayList<ShotInfoRecord> _Datas,
                                            boolean _IsASC, String sDate, String eDate) {
        SQLiteCursor lp_Cursor = null;
        Boolean lp_Ret;
        String lp_Query = "";
        ShotInfoRecord lp_ORMData;

        try {
            // The two branches build the same filter and differ only in the sort direction on
            // SEND_DATE, index 5.
            if (_IsASC) {
                // The NOT clause drops only rows with SVR_STATUS 1 and INPUT_DATE below sDate,
                // compared as text. A row with SVR_STATUS 0 is kept whatever its date. A row with
                // SVR_STATUS 1 and a NULL INPUT_DATE makes the inner AND NULL, NOT NULL stays
                // NULL, and the row is dropped.
                lp_Query = SELECT_COLUMNS
                        + " FROM "
                        + getTableName()
                        + " WHERE "
                        + "DELETE_FLG" + " = " + 0
                        + " AND NOT ("
                        + "SVR_STATUS" + " = " + 1
                        + " AND " + "INPUT_DATE" + " < ?)"
                        + " "
                        + " AND "
                        + "PIC_DELETE_FLG" + " = " + 0 + " "
                        + " ORDER BY " + getColumnNames()[5] + " ASC";
            } else {
                lp_Query = SELECT_COLUMNS
                        + " FROM "
                        + getTableName()
                        + " WHERE "
                        + "DELETE_FLG" + " = " + 0
                        + " AND NOT ("
                        + "SVR_STATUS" + " = " + 1
                        + " AND " + "INPUT_DATE" + " < ?)"
                        + " "
                        + " AND "
                        + "PIC_DELETE_FLG" + " = " + 0
                        + " ORDER BY " + getColumnNames()[5] + " DESC";
            }

            // sDate fills the single placeholder. Because the comparison is textual, sDate must
            // use the same format as INPUT_DATE for the cut-off to follow date order.
            lp_Cursor = (SQLiteCursor) AppState.mainDb.rawQuery(lp_Query,
                    new String[]{sDate});
            int lp_Count = lp_Cursor.getCount();
            lp_Cursor.moveToFirst();
            // Rows are appended without clearing _Datas. If a read throws part way through, the
            // rows added so far stay in the list and the method returns false. Every record has
            // picData null because SELECT_COLUMNS selects NULL in that position.
            for (int i = 0; i < lp_Count; i++) {
                lp_ORMData = new ShotInfoRecord();
                lp_ORMData.readFromCursor(lp_Cursor);
                _Datas.add(lp_ORMData);
                lp_Cursor.moveToNext();
            }
            lp_Cursor.close();
            lp_Ret = true;
        } catch (Exception e) {
            AppState.logError(getTableName() + " GetAllData err! msg="
                    + e.getMessage());
            Log.d(getTableName(), getTableName() + " GetAllData err! msg="
                    + e.getMessage());
            lp_Ret = false;
        }
        return lp_Ret;
    }

    /**
     * APP_STATUS が 2 かつ SVR_STATUS が 0 のレコードを取得する。
     * @param _Datas Record list格納の引数
     * @return 成功時 true
     */
    public boolean loadPendingUpload(ArrayList<ShotInfoRecord> _Datas) {
        SQLiteCursor lp_Cursor = null;
        Boolean lp_Ret;
        String lp_Query = "";
        ShotInfoRecord lp_ORMData;

        try {
            // Requires not deleted, APP_STATUS 2, SVR_STATUS 0 and picture not deleted.
            // markSendStarted writes exactly APP_STATUS 2 and SVR_STATUS 0. A row it marks matches
            // here until markUploaded sets APP_STATUS to 1 or updateServerStatus writes an
            // SVR_STATUS other than 0.
            lp_Query = SELECT_COLUMNS + " FROM " + getTableName() + " WHERE "
                    + getColumnNames()[12] + " = " + 0 + " AND   "
                    + getColumnNames()[3] + " = " + 2
                    + " " + " AND   " + getColumnNames()[4] + " = " + 0 + " " + " AND   " + "PIC_DELETE_FLG"
                    + " = " + 0;
            lp_Cursor = (SQLiteCursor) AppState.mainDb.rawQuery(lp_Query, null);
            int lp_Count = lp_Cursor.getCount();
            lp_Cursor.moveToFirst();
            // Appends to the caller's list. The returned records carry no picture bytes.
            for (int i = 0; i < lp_Count; i++) {
                lp_ORMData = new ShotInfoRecord();
                lp_ORMData.readFromCursor(lp_Cursor);
                _Datas.add(lp_ORMData);
                lp_Cursor.moveToNext();
            }
            lp_Cursor.close();
            lp_Ret = true;
        } catch (Exception e) {
            AppState.logError(getTableName() + " GetUpLoadData err! msg="
                    + e.getMessage());
            Log.d(getTableName(), getTableName() + " GetApp2Status err! msg="
                    + e.getMessage());
            lp_Ret = false;
        }
        return lp_Ret;
    }

    /**
     * Recordのデータベースからの読み込み(By Pk)
     * @return true aru false nasi
     */
    public boolean reloadById() {
        SQLiteCursor lp_Cursor = null;
        Boolean lp_Ret;
        String lp_Query = "";
        try {
            // Uses SELECT * so the PIC_DATA blob is loaded too. The ID IS NOT NULL test adds
            // nothing beyond the equality on recordId.
            lp_Query = "SELECT * FROM " + getTableName()
                    + " WHERE " + getColumnNames()[0] + " IS NOT NULL ";
            lp_Query += "   AND DELETE_FLG = 0 ";
            lp_Query += "   AND " + getColumnNames()[0] + " = " + recordId
                    + " ";

            lp_Cursor = (SQLiteCursor) AppState.mainDb.rawQuery(
                    lp_Query, null);
            int lp_Count = lp_Cursor.getCount();
            lp_Cursor.moveToFirst();
            // Starts false so that a missing row, or one with DELETE_FLG set, returns false and
            // leaves this object's fields as they were.
            lp_Ret = false;
            // ID is the primary key, so the loop runs at most once.
            for (int i = 0; i < lp_Count; i++) {
                // readFromCursor swallows its own errors, so a partly failed read still makes this
                // method return true.
                this.readFromCursor(lp_Cursor);
                lp_Cursor.moveToNext();
                lp_Ret = true;
            }
            lp_Cursor.close();
        } catch (Exception e) {
            Log.d(getTableName(), "GetData err! msg=" + e.getMessage());
            lp_Ret = false;
        }

        return lp_Ret;
    }

    /**
     * 指定した IMAGE_ID で PICTURE DATA が null のレコードを取得する。
     * @param _Datas Record list格納の引数
     * @param imageId IMAGE_ID
     * @return 成功時 true
     */
    public boolean loadMissingPicturesByImageId(
            ArrayList<ShotInfoRecord> _Datas, String imageId) {
        SQLiteCursor lp_Cursor = null;
        Boolean lp_Ret;
        String lp_Query = "";
        ShotInfoRecord lp_ORMData;

        try {
            // Reads full rows with SELECT *. There is no PIC_DELETE_FLG test, so rows whose
            // picture was cleared by markPictureDeleted also match when their IMAGE_ID is equal.
            lp_Query = "SELECT * " + " FROM " + getTableName() + " WHERE "
                    + getColumnNames()[12] + " = " + 0 + " AND   "
                    + getColumnNames()[2] + " IS NULL  AND   "
                    + getColumnNames()[1] + " = ? ";

            lp_Cursor = (SQLiteCursor) AppState.mainDb.rawQuery(lp_Query,
                    new String[]{String.valueOf(imageId)});
            int lp_Count = lp_Cursor.getCount();
            lp_Cursor.moveToFirst();
            for (int i = 0; i < lp_Count; i++) {
                lp_ORMData = new ShotInfoRecord();
                lp_ORMData.readFromCursor(lp_Cursor);
                _Datas.add(lp_ORMData);
                lp_Cursor.moveToNext();
            }
            lp_Cursor.close();
            lp_Ret = true;
        } catch (Exception e) {
            AppState.logError(getTableName() + " GetImageData err! msg="
                    + e.getMessage());
            Log.d(getTableName(), getTableName() + " GetImageData err! msg="
                    + e.getMessage());
            lp_Ret = false;
        }
        return lp_Ret;
    }

    /**
     * レコードの写眞取得する。
     * @param _RecId ID
     * @return 写眞 取得されなければ null
     */
    public byte[] getPicDataById(int _RecId) {
        SQLiteCursor lp_Cursor = null;
        ShotInfoRecord lp_ORMData = null;
        String lp_Query = "";
        try {
            // SELECT * is needed here because SELECT_COLUMNS would return NULL for the blob.
            // _RecId is concatenated as a number.
            lp_Query = "SELECT * FROM " + getTableName()
                    + " WHERE DELETE_FLG = 0 ";
            lp_Query += "   AND " + getColumnNames()[0] + " = " + _RecId;

            lp_Cursor = (SQLiteCursor) AppState.mainDb.rawQuery(
                    lp_Query, null);
            int lp_Count = lp_Cursor.getCount();
            lp_Cursor.moveToFirst();
            if (lp_Count > 0) {
                lp_ORMData = new ShotInfoRecord();
                lp_ORMData.readFromCursor(lp_Cursor);
            }
            lp_Cursor.close();
        } catch (Exception e) {
            Log.d(getTableName(), "GetMeasIdImageData err! msg=" + e.getMessage());
        }
        // Null comes back in four cases: no row with that ID, a soft-deleted row, a query error,
        // or a stored PIC_DATA that is NULL, as after markPictureDeleted.
        if (lp_ORMData == null) {
            return null;
        }
        // Returns the array read from the cursor. readFromCursor assigns it directly rather than
        // through setPicData, so no extra copy is made.
        return lp_ORMData.getPicData();
    }

    /**
     * 先頭のRecordの送信日と同じ日付のRecordを取得する。
     * @param _Datas Record list格納の引数
     * @param _IsASC 送信日の昇順なら true
     * @return 成功時 true
     */
    public boolean loadRecordsByDate(ArrayList<ShotInfoRecord> _Datas, boolean _IsASC,String sDate, String eDate) {
        SQLiteCursor lp_Cursor = null;
        Boolean lp_Ret;
        String lp_Query = "";
        String lp_CheckDate = "";
        ShotInfoRecord lp_ORMData;

        try {
            // Both branches keep rows that are not deleted and whose picture is not deleted. There
            // is no status filter; only the sort direction on SEND_DATE differs.
            if (_IsASC) {
                lp_Query = SELECT_COLUMNS
                        + " FROM "
                        + getTableName()
                        + " WHERE "
                        + "DELETE_FLG" + " = " + 0
                        + " AND "
                        + "PIC_DELETE_FLG" + " = " + 0 + " "
                        + " ORDER BY " + getColumnNames()[5] + " ASC";
            } else {
                lp_Query = SELECT_COLUMNS
                        + " FROM "
                        + getTableName()
                        + " WHERE "
                        + "DELETE_FLG" + " = " + 0
                        + " AND "
                        + "PIC_DELETE_FLG" + " = " + 0 + " "
                        + " ORDER BY " + getColumnNames()[5] + " DESC";
            }

            lp_Cursor = (SQLiteCursor) AppState.mainDb.rawQuery(lp_Query, null);

            int lp_Count = lp_Cursor.getCount();
            lp_Cursor.moveToFirst();
            // Both branches end up on the day of the greatest SEND_DATE in text order. Ascending
            // takes it from the last row, descending from the first. Ascending returns that day's
            // rows oldest first, and descending returns them newest first.
            if (_IsASC) {
                // SQLite sorts NULL lowest, so in ascending order the last row is NULL only when
                // every SEND_DATE is NULL.
                if (lp_Count > 0) {
                    // 最後のレコードの日付（yyyyMMdd）を基準にする
                    lp_Cursor.moveToLast();
                    // Only the first eight characters of SEND_DATE are compared, which is the day
                    // part. Rows with a NULL value are skipped; a NULL on the last row or a shorter
                    // value throws. The call then returns false, and rows already added stay in _Datas.
                    lp_CheckDate = lp_Cursor.getString(5).substring(0, 8);
                    lp_Cursor.moveToFirst();
                    // In ascending order the matching rows sit at the end, so every row is
                    // scanned. Each row is read into a record even when it is then discarded.
                    for (int i = 0; i < lp_Count; i++) {

                        lp_ORMData = new ShotInfoRecord();
                        lp_ORMData.readFromCursor(lp_Cursor);

                        if (lp_Cursor.getString(5) != null
                                && lp_CheckDate.equals(lp_Cursor.getString(5)
                                .substring(0, 8))) {
                            _Datas.add(lp_ORMData);
                        }
                        lp_Cursor.moveToNext();
                    }
                }
            } else {
                // In descending order NULLs sort last, so the first row is NULL only when all are
                // NULL.
                if (lp_Count > 0) {
                    // 最初のレコードの日付（yyyyMMdd）を基準にする
                    lp_CheckDate = lp_Cursor.getString(5).substring(0, 8);
                    // Matching rows form a run at the start, so the loop stops at the first
                    // mismatch. Example: day prefixes P, P, Q add two records and break on the
                    // third. A NULL SEND_DATE also ends the run here instead of throwing.
                    for (int i = 0; i < lp_Count; i++) {

                        lp_ORMData = new ShotInfoRecord();
                        lp_ORMData.readFromCursor(lp_Cursor);

                        if (lp_Cursor.getString(5) != null
                                && lp_CheckDate.equals(lp_Cursor.getString(5)
                                .substring(0, 8))) {
                            _Datas.add(lp_ORMData);
                        } else {
                            break;
                        }

                        lp_Cursor.moveToNext();
                    }
                }
            }

            lp_Cursor.close();

            lp_Ret = true;

        } catch (Exception e) {
            // Closes a cursor left open when a read or a substring throws before the normal close.
            if (lp_Cursor != null && !lp_Cursor.isClosed()) {
                lp_Cursor.close();
            }
            AppState.logError(getTableName() + " GetAllData err! msg="
                    + e.getMessage());
            Log.d(getTableName(), getTableName() + " GetAllData err! msg="
                    + e.getMessage());
            lp_Ret = false;
        }
        return lp_Ret;
    }

    /**
     * 送信待ちレコードを取得する。
     * @param _Datas Record list格納の引数
     * @return 成功時 true
     */
    public boolean loadPendingSend(ArrayList<ShotInfoRecord> _Datas) {
        SQLiteCursor lp_Cursor = null;
        Boolean lp_Ret;
        String lp_Query = "";
        ShotInfoRecord lp_ORMData;
        //  PIC_DATAがNot Null -----
        try {
            // PIC_DATA IS NOT NULL is tested against the table, but SELECT_COLUMNS returns NULL in
            // that column, so the records in _Datas still have picData null. The bytes come from
            // getPicDataById. APP_STATUS 0 means that neither markSendStarted (2) nor markUploaded
            // (1) has touched the row.
            lp_Query = SELECT_COLUMNS + " FROM " + getTableName() + " WHERE "
                    + getColumnNames()[12] + " = " + 0 + " AND   "
                    + getColumnNames()[2] + " IS NOT NULL  AND   "
                    + getColumnNames()[3] + " = " + 0 + " " + " AND   " + "PIC_DELETE_FLG"
                    + " = " + 0;

            lp_Cursor = (SQLiteCursor) AppState.mainDb.rawQuery(lp_Query, null);
            int lp_Count = lp_Cursor.getCount();
            lp_Cursor.moveToFirst();
            for (int i = 0; i < lp_Count; i++) {
                lp_ORMData = new ShotInfoRecord();
                lp_ORMData.readFromCursor(lp_Cursor);
                _Datas.add(lp_ORMData);
                lp_Cursor.moveToNext();
            }
            lp_Cursor.close();
            lp_Ret = true;
        } catch (Exception e) {
            AppState.logError(getTableName() + " GetSendData err! msg="
                    + e.getMessage());
            Log.d(getTableName(), getTableName() + " GetSendData err! msg="
                    + e.getMessage());
            lp_Ret = false;
        }
        return lp_Ret;
    }

    /**
     * PICTURE DATA が null で IMAGE_ID が空でないレコードを取得する。
     */
    public boolean loadWithoutImageData(
            ArrayList<ShotInfoRecord> _Datas) {
        SQLiteCursor lp_Cursor = null;
        Boolean lp_Ret;
        String lp_Query = "";
        ShotInfoRecord lp_ORMData;

        try {
            // Rows with a NULL IMAGE_ID are excluded as well, because the != comparison against
            // NULL yields NULL and not true.
            lp_Query = SELECT_COLUMNS + " FROM " + getTableName() + " WHERE "
                    + getColumnNames()[12] + " = " + 0 + " AND   "
                    + getColumnNames()[2] + " IS NULL  AND   "
                    + getColumnNames()[1] + " != " + "'" + "'"
                    + "  AND   " + "PIC_DELETE_FLG" + " = " + 0;

            lp_Cursor = (SQLiteCursor) AppState.mainDb.rawQuery(lp_Query, null);
            int lp_Count = lp_Cursor.getCount();
            lp_Cursor.moveToFirst();
            for (int i = 0; i < lp_Count; i++) {
                lp_ORMData = new ShotInfoRecord();
                lp_ORMData.readFromCursor(lp_Cursor);
                _Datas.add(lp_ORMData);
                lp_Cursor.moveToNext();
            }
            lp_Cursor.close();
            lp_Ret = true;
        } catch (Exception e) {
            AppState.logError(getTableName()
                    + " GetShotNothingData err! msg=" + e.getMessage());
            Log.d(getTableName(), getTableName()
                    + " GetShotNothingData err! msg=" + e.getMessage());
            lp_Ret = false;
        }
        return lp_Ret;
    }

    // APP_STATUS が 1 のレコードを取得する -----
    public boolean loadUploadingRecords(
            ArrayList<ShotInfoRecord> _Datas) {
        SQLiteCursor lp_Cursor = null;
        Boolean lp_Ret;
        String lp_Query = "";
        ShotInfoRecord lp_ORMData;

        try {
            // APP_STATUS 1 is the value markUploaded writes. There is no SVR_STATUS test, so rows
            // stay in this result after updateServerStatus changes their server status.
            lp_Query = SELECT_COLUMNS + " FROM " + getTableName() + " WHERE "
                    + getColumnNames()[12] + " = " + 0 + " AND   "
                    + getColumnNames()[3] + " = " + 1 + " AND   "
                    + "PIC_DELETE_FLG" + " = " + 0;

            lp_Cursor = (SQLiteCursor) AppState.mainDb.rawQuery(lp_Query, null);
            int lp_Count = lp_Cursor.getCount();
            lp_Cursor.moveToFirst();
            for (int i = 0; i < lp_Count; i++) {
                lp_ORMData = new ShotInfoRecord();
                lp_ORMData.readFromCursor(lp_Cursor);
                _Datas.add(lp_ORMData);
                lp_Cursor.moveToNext();
            }
            lp_Cursor.close();
            lp_Ret = true;
        } catch (Exception e) {
            AppState.logError(getTableName() + " GetUpLoadData err! msg="
                    + e.getMessage());
            Log.d(getTableName(), getTableName() + " GetUpLoadData err! msg="
                    + e.getMessage());
            lp_Ret = false;
        }
        return lp_Ret;
    }

    /**
     * レコードインサート
     * @param _Db db オブジェクト
     * @return true 成功 false 失敗
     */
    public boolean insert(SQLiteDatabase _Db) {
        try {
            // ID is left out so AUTOINCREMENT assigns it. This object's recordId is not updated.
            // Keys come from getColumnNames by index, and unlike update this also writes
            // SYNC_KEY_DATETIME at index 14.
            ContentValues lp_Values = new ContentValues();
            lp_Values.put(getColumnNames()[1], this.imageId);
            // ContentValues stores the byte array as a BLOB, and a null picData becomes a NULL
            // column.
            lp_Values.put(getColumnNames()[2], this.picData);
            lp_Values.put(getColumnNames()[3], this.appStatus);
            lp_Values.put(getColumnNames()[4], this.svrStatus);
            lp_Values.put(getColumnNames()[5], this.sendDate);
            lp_Values.put(getColumnNames()[6], this.uploadDate);
            lp_Values.put(getColumnNames()[7], this.inputDate);
            lp_Values.put(getColumnNames()[8], this.dataId);
            lp_Values.put(getColumnNames()[9], this.dalvarenSend);
            lp_Values.put(getColumnNames()[10], this.deviceId);
            lp_Values.put(getColumnNames()[11], this.subId);
            lp_Values.put(getColumnNames()[12], this.deleteFlg);
            lp_Values.put(getColumnNames()[13], this.syncEntDatetime);
            lp_Values.put(getColumnNames()[14], this.syncKeyDatetime);
            lp_Values.put(getColumnNames()[15], this.picDeleteFlg);

            _Db.insert(getTableName(), null, lp_Values);
            return true;
        } catch (Exception e) {
            Log.d(getTableName(), getTableName() + " Insert err! msg="
                    + e.getMessage());
            return false;
        }
    }

    /**
     * レコードインサート
     * @param _Db db オブジェクト
     * @return 追加したレコードの ID 失敗時 -1
     */
    public int insertAndGetId(SQLiteDatabase _Db) {
        int lp_Ret = -1;
        try {
            ContentValues lp_Values = new ContentValues();
            lp_Values.put(getColumnNames()[1], this.imageId);
            lp_Values.put(getColumnNames()[2], this.picData);
            lp_Values.put(getColumnNames()[3], this.appStatus);
            lp_Values.put(getColumnNames()[4], this.svrStatus);
            lp_Values.put(getColumnNames()[5], this.sendDate);
            lp_Values.put(getColumnNames()[6], this.uploadDate);
            lp_Values.put(getColumnNames()[7], this.inputDate);
            lp_Values.put(getColumnNames()[8], this.dataId);
            lp_Values.put(getColumnNames()[9], this.dalvarenSend);
            lp_Values.put(getColumnNames()[10], this.deviceId);
            lp_Values.put(getColumnNames()[11], this.subId);
            lp_Values.put(getColumnNames()[12], this.deleteFlg);
            lp_Values.put(getColumnNames()[13], this.syncEntDatetime);
            lp_Values.put(getColumnNames()[14], this.syncKeyDatetime);
            lp_Values.put(getColumnNames()[15], this.picDeleteFlg);
            _Db.insert(getTableName(), null, lp_Values);
            // The new ID is found by looking up syncKeyDatetime, so it is the inserted row's ID
            // only while that key is unique in the table. A null key is looked up as the text
            // "null" and gives -1 unless some row stores that text.
            lp_Ret = findIdBySyncKey(_Db, syncKeyDatetime);
        } catch (Exception e) {
            Log.d("T_SHOT_INFO_DY", "Insert:" + e.getMessage());
            lp_Ret = -1;
        }
        return lp_Ret;
    }

    /**
     * レコードUpdate
     * @param _Db db オブジェクト
     * @return true 成功 false 失敗
     */
    public boolean update(SQLiteDatabase _Db) {
        try {
            // Writes every column except ID and SYNC_KEY_DATETIME, so the key that markUploaded,
            // updateServerStatus and markSendStarted match on never changes here. PIC_DATA is
            // always written: an object filled by a SELECT_COLUMNS loader has picData null and
            // would store NULL. Only rows read with SELECT *, such as through reloadById, carry
            // the stored bytes.
            ContentValues lp_Values = new ContentValues();
            lp_Values.put(getColumnNames()[1], this.imageId);
            lp_Values.put(getColumnNames()[2], this.picData);
            lp_Values.put(getColumnNames()[3], this.appStatus);
            lp_Values.put(getColumnNames()[4], this.svrStatus);
            lp_Values.put(getColumnNames()[5], this.sendDate);
            lp_Values.put(getColumnNames()[6], this.uploadDate);
            lp_Values.put(getColumnNames()[7], this.inputDate);
            lp_Values.put(getColumnNames()[8], this.dataId);
            lp_Values.put(getColumnNames()[9], this.dalvarenSend);
            lp_Values.put(getColumnNames()[10], this.deviceId);
            lp_Values.put(getColumnNames()[11], this.subId);
            lp_Values.put(getColumnNames()[12], this.deleteFlg);
            lp_Values.put(getColumnNames()[13], this.syncEntDatetime);
            lp_Values.put(getColumnNames()[15], this.picDeleteFlg);

            // Binds recordId as text for the ID match. If no row has that ID, nothing changes and
            // the method still returns true.
            _Db.update(getTableName(), lp_Values, getColumnNames()[0] + " = ?",
                    new String[]{String.valueOf(recordId)});
            return true;
        } catch (Exception e) {
            Log.d(getTableName(), getTableName() + " Update err! msg="
                    + e.getMessage());
            return false;
        }
    }

    //Appステータス更新
    public void markUploaded(SQLiteDatabase _Db, String _SyncKey, String _imageId) {
        try {
            // SVR_STATUS is written as the text '0'. The INTEGER column affinity stores it as 0,
            // so later "= 0" filters still match. Every row sharing _SyncKey is updated.
            // UPLOAD_DATE and SYNC_ENT_DATETIME each call AppState.currentTimestamp separately.
            String lp_Query = "UPDATE " + getTableName() + " " + " SET "
                    + getColumnNames()[3] + " = "
                    + 1 + ","
                    + "      " + getColumnNames()[4] + " = '0' ,"
                    + "      " + getColumnNames()[1] + " = ?,"
                    + "      " + getColumnNames()[6] + " = '"
                    + AppState.currentTimestamp() + "' ," + "      "
                    + getColumnNames()[13] + " = '" + AppState.currentTimestamp()
                    + "' " + " WHERE " + getColumnNames()[14] + " = ?";

            // The bind values follow the order of the two placeholders: the image id for IMAGE_ID
            // first, then the sync key for the WHERE clause.
            _Db.execSQL(lp_Query, new Object[]{_imageId, String.valueOf(_SyncKey)});
        } catch (Exception e) {
            Log.d(getTableName(), getTableName()
                    + " UpdateDb2UpLoad err! msg=" + e.getMessage());
        }
    }

    // 写真データだけ削除する（レコードは残す）
    public Boolean markPictureDeleted(SQLiteDatabase _Db, int _RecId) {
        Boolean lp_Ret = true;
        try {
            // The concatenated null becomes the SQL literal NULL, which clears PIC_DATA. _RecId is
            // quoted as text, but ID has INTEGER affinity, so SQLite converts '7' to 7 and the row
            // still matches. DALVAREN_SEND is left as it is, unlike in markDeleted. The row leaves
            // every loader that filters PIC_DELETE_FLG = 0, but reloadById still finds it and
            // loadMissingPicturesByImageId can return it.
            String lp_Query = "UPDATE " + getTableName() + " SET "
                    + " PIC_DELETE_FLG = 1, " + " \t  PIC_DATA = "
                    + null + ", " + " \t  SYNC_ENT_DATETIME = '"
                    + AppState.currentTimestamp() + "' " + " WHERE "
                    + getColumnNames()[0] + " = '" + _RecId + "'";
            _Db.execSQL(lp_Query);
        } catch (Exception e) {
            Log.d(getTableName(), getTableName()
                    + " UpdateImageDeleteFlg err! msg=" + e.getMessage());
            lp_Ret = false;
        }
        // Returns true unless an exception occurred, including when no row has that ID.
        return lp_Ret;
    }

    /**
     * SYNC_KEY_DATETIME が一致するレコードの SVR_STATUS、INPUT_DATE、DATA_ID を更新する。
     */
    public void updateServerStatus(SQLiteDatabase _Db, Integer _SvrStatus, String _DataId, String _InputDate, String _SyncKey) {
        try {
            // _SvrStatus is concatenated, so a null Integer becomes the SQL literal NULL. The
            // other three values go through String.valueOf, so a null among them is bound as the
            // text "null". Writing SVR_STATUS 1 with an INPUT_DATE below a later sDate removes the
            // row from loadRecordsForSync, and any value other than 0 removes it from
            // loadPendingUpload.
            String lp_Query = "UPDATE " + getTableName() + " SET "
                    + " SVR_STATUS = " + _SvrStatus + ", " + " \t "
                    + " INPUT_DATE = ?, "
                    + " \t DATA_ID = ?, " + " \t "
                    + " SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' "
                    + " WHERE SYNC_KEY_DATETIME = ?";

            _Db.execSQL(lp_Query, new Object[]{String.valueOf(_InputDate),
                    String.valueOf(_DataId), String.valueOf(_SyncKey)});
        } catch (Exception e) {
            Log.d(getTableName(), getTableName() + " UpdateSvrStatus err! msg="
                    + e.getMessage());
        }
    }

    // APP_STATUS を 2 にし、送信日を更新する。
    public void markSendStarted(SQLiteDatabase _Db, String _SyncKey) {
        try {

            // SEND_DATE set here is the column loadRecordsForSync and loadRecordsByDate sort on,
            // and loadRecordsByDate groups rows by its first eight characters. APP_STATUS 2
            // together with SVR_STATUS 0 is exactly the filter of loadPendingUpload. Every row
            // sharing _SyncKey is updated.
            String lp_Query = "UPDATE " + getTableName() + " SET "
                    + " APP_STATUS = " + 2 + ", " + " \t "
                    + " SVR_STATUS = '0' , " + " \t " + " SEND_DATE  = '"
                    + AppState.currentTimestamp() + "' , " + " \t "
                    + " SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' "
                    + " WHERE SYNC_KEY_DATETIME = ?";

            _Db.execSQL(lp_Query, new Object[]{String.valueOf(_SyncKey)});
        } catch (Exception e) {
            Log.d(getTableName(), getTableName()
                    + " UpdateUpLoad2ShotEnd err! msg=" + e.getMessage());
        }
    }

    /**
     * カーソルの値をフィールドに設定する
     * @param _cur カーソル
     */
    public void readFromCursor(SQLiteCursor _cur) {
        try {
            // Reads by position, so it needs the column order of the table definition (SELECT *)
            // or of SELECT_COLUMNS. A query with any other column order would put values into the
            // wrong fields.
            recordId = _cur.getInt(0);
            this.imageId = _cur.getString(1);
            // Takes the cursor's array directly, without the copy setPicData makes. It is null
            // when the query selected NULL in this position.
            this.picData =  _cur.getBlob(2);
            this.appStatus = _cur.getInt(3);
            this.svrStatus = _cur.getInt(4);
            this.sendDate = _cur.getString(5);
            this.uploadDate = _cur.getString(6);
            this.inputDate = _cur.getString(7);
            this.dataId = _cur.getString(8);
            this.dalvarenSend = _cur.getInt(9);
            // Reading index 12 before 10 and 11 has no effect, because each call targets a fixed
            // column index.
            this.deleteFlg = _cur.getInt(12);
            this.deviceId = _cur.getInt(10);
            this.subId = _cur.getInt(11);
            this.syncEntDatetime = _cur.getString(13);
            this.syncKeyDatetime = _cur.getString(14);
            this.picDeleteFlg = _cur.getInt(15);
        } catch (Exception e) {
            // A failure part way through leaves earlier fields updated and later ones at their old
            // values. The caller gets no signal beyond this log line.
            Log.d(getTableName(), "setValue err! msg=" + e.getMessage());
        }
    }
}
