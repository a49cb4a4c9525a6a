/*
 * Holds one activity reading (date, time, activity value, step count and device and flag fields)
 * and supplies routines that write activity rows into SQLite tables. The static routines add 1 to
 * the DALVAREN_SEND column of rows whose date or sync time falls in a range, optionally skipping
 * listed IDs. The two sync methods take server lines whose fields are separated by ",,", and
 * insert or update per-time rows in T_ACTIVITY_EXT_DT or per-date rows in T_ACTIVITY_EXT_DAY_DT.
 * They commit in batches and add their counts into the caller's syncCnt array. Existence checks
 * read through AppState.mainDb, while writes go through the db argument.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Instances carry one record's fields, and setDate and setTime derive the numeric date and time
 * parts from strings; the sync and update methods only touch the database passed to them and never
 * read these fields.
 */
public class ActivityRecord
{
    /**
     * Passes an empty exception list, so no ID filter is added and every row in the range that
     * meets the flag condition is updated.
     */
    public static void updateDalvarenSendRange(SQLiteDatabase sqlLiteDb, String tableName,
            int beginYear, int beginMonth, int beginDay, int endYear, int endMonth, int endDay)
    {
        updateDalvarenSendRangeExcept(sqlLiteDb, tableName, beginYear, beginMonth, beginDay, endYear, endMonth, endDay, "");
    }

    /**
     * Only rows whose DALVAREN_SEND is 0 or 10 are raised, so 0 becomes 1 and 10 becomes 11, and
     * rows already at 1 or 11 are left alone; calling this twice over the same range therefore
     * changes nothing the second time. Each bound is folded as year*10000+month*100+day, so month
     * 12 and day 31 contribute 1231. The number is quoted, so it is compared with ENTRY_DATE as
     * eight-digit text when the year has four digits.
     */
    public static void updateDalvarenSendRangeExcept(SQLiteDatabase sqlLiteDb, String tableName,
            int beginYear, int beginMonth, int beginDay, int endYear, int endMonth, int endDay,
                                                  String exceptId)
    {
        try
        {
            String sql = "UPDATE " + tableName + " ";
            sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 1 ";
            sql += " WHERE (DALVAREN_SEND = 0 ";
            sql += "   OR   DALVAREN_SEND = 10) ";
            sql += "   AND (ENTRY_DATE >= '" + (beginYear * 10000 + beginMonth * 100 + beginDay)  + "' ";
            sql += "   AND ENTRY_DATE <= '" + (endYear * 10000 + endMonth * 100 + endDay) + "' ) ";
            // 除外ID
            if (!exceptId.equals("")) {
                // exceptId is pasted into the SQL as it stands, so it must already be a
                // comma-separated list of IDs; "3,7" gives NOT IN ( 3,7). A null exceptId throws
                // at equals and lands in the catch below.
                sql += " AND ID NOT IN ( " + exceptId + ") ";
            }
            sqlLiteDb.execSQL(sql);
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed, and the caller gets no result telling whether
            // the update ran.
            AppState.logError(tableName + "UpdateDalvarenSendKikan err! msg=" + e.getMessage());
        }
    }

    /**
     * Same as the Except variant with an empty exception list, so no ID is excluded.
     */
    public static void updateDalvarenSendBySyncDate(SQLiteDatabase sqlLiteDb, String tableName,
            String beginDateTime, String endDateTime)
    {
        updateDalvarenSendBySyncDateExcept(sqlLiteDb, tableName, beginDateTime, endDateTime, "");
    }

    /**
     * The range is half-open: begin is included and end is excluded. Both bounds are quoted and
     * compared with SYNC_ENT_DATETIME as text, so they must use the stored format for the ordering
     * to hold. The flag rule is the same as in the date-range version: 0 becomes 1, 10 becomes 11,
     * and other values are untouched.
     */
    public static void updateDalvarenSendBySyncDateExcept(SQLiteDatabase sqlLiteDb, String tableName,
            String beginDateTime, String endDateTime, String exceptId)
    {
        try
        {
            String sql = "UPDATE " + tableName + " ";
            sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 1 ";
            sql += " WHERE (DALVAREN_SEND = 0 ";
            sql += "   OR   DALVAREN_SEND = 10) ";
            sql += "   AND (SYNC_ENT_DATETIME >= '" + beginDateTime + "' ";
            sql += "   AND  SYNC_ENT_DATETIME <  '" + endDateTime + "') ";
            // 除外ID
            if (!exceptId.equals("")) {
                sql += " AND ID NOT IN ( " + exceptId + ") ";
            }
            sqlLiteDb.execSQL(sql);
        }
        catch (Exception e)
        {
            // Failures are logged and swallowed in the same way as in the date-range update.
            AppState.logError(tableName + "UpdateDalvarenSendSyncDate err! msg=" + e.getMessage());
        }
    }


    /**
     * Raw date string as passed to setDate, expected as four year digits followed by two month and
     * two day digits.
     */
    protected String date ;
    /**
     * Raw time string as passed to setTime, expected as two hour digits followed by two minute
     * digits.
     */
    protected String time ;
    /**
     * The numeric date and time parts below are filled by setDate, setTime, setYear and setMonth,
     * and are read by formatDate, getDateInt and getHourMinute.
     */
    protected int     year;
    protected int     month;
    protected int     day;
    protected int     hour;
    protected int     minute;

    public double value ;		        //    活動値
    public int    deviceId ;		        //    デバイスID
    public int    dalvarenSend ;	        //    esmbgサーバ送信フラグ
    public int    sourceDeviceName ;		//    接続デバイス種類

    public int    deleteFlg ;            //    削除区分
    protected int    dataKbn ;	            //    記録区分
    public int    step ;	                //    歩数
    public int    timeKbn ;			    //    測定タイプ
    public String sourceName ;	        //    デバイス名
    public int subId;

    /**
     * Only set and read through setDirty and isDirty.
     */
    protected boolean dirty ;

    public final void setSourceDeviceName(int sourceDeviceName) {
        this.sourceDeviceName = sourceDeviceName;
    }

    /**
     * The string is stored before parsing, so getDate returns it even when parsing fails. The
     * parts are set in order: year, then month, then day. A failure partway through keeps the
     * parts already parsed; a four-character string sets the year and leaves month and day as they
     * were. A null or non-digit value is swallowed without any error.
     */
    public void setDate(String date)
    {
        this.date = date;

        try {
            this.year = Integer.parseInt(date.substring(0, 4));
            this.month = Integer.parseInt(date.substring(4, 6));
            this.day = Integer.parseInt(date.substring(6, 8));
        } catch(Exception e) {

        }
    }

    /**
     * "0930" gives hour 9 and minute 30. A short, null or non-digit value is swallowed, and it
     * leaves the hour set if only the minute failed.
     */
    public void setTime(String time)
    {
        this.time = time;

        try {
            this.hour = Integer.parseInt(time.substring(0, 2));
            this.minute = Integer.parseInt(time.substring(2, 4));
        } catch(Exception e) {

        }
    }

    public final void setDeleteFlg(int deleteFlg) {
        this.deleteFlg = deleteFlg;
    }

    public final void setDataKbn(int dataKbn) {
        this.dataKbn = dataKbn;
    }

    /**
     * Changes only the numeric month, so getDate can then disagree with formatDate and getDateInt.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Changes only the numeric year; the stored date string is not rewritten.
     */
    public void setYear(int year) {
        this.year = year;
    }

    public final void setStep(int step) {
        this.step = step;
    }

    public final void setTimeKbn(int timeKbn) {
        this.timeKbn = timeKbn;
    }

    public final void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public final void setSubId(int subId) {
        this.subId = subId;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Imports server lines into both activity tables. Kinds 127 and 122 are per-time rows and
     * every other kind is a per-date row. Writes are grouped into transactions: one per run of
     * per-time rows sharing a date, with per-date rows batched between them. Each commit adds its
     * row count to syncCnt[1], and each line that fails adds 1 to syncCnt[2]. Returns false only
     * when an error escapes the per-line handling.
     */
    public boolean syncActivityRecordsFull(SQLiteDatabase db, String[] tmp, Integer[] syncCnt) {

        // dateBreak is true while the open transaction holds per-time rows, entryDateBack is the
        // date of the last per-time row, and updateCnt counts rows written in the transaction now
        // open.
        boolean isSuccess = false;
        boolean isOpenTransaction = false;
        int updateCnt = 0;
        boolean dateBreak = false;
        String entryDateBack = "";
        String[] param;
        String entryDate;
        String entryTime;
        String sql;
        SQLiteCursor cursor = null;

        try {
            // One transaction is open from here on. Each batch boundary commits it and immediately
            // begins the next one.
            db.beginTransaction();
            isOpenTransaction = true;

            for(int loop = 0;loop < tmp.length;loop++){

                // A limit of -1 keeps trailing empty fields, so the field positions stay fixed
                // even when the last fields are blank; "a,,,,b" splits into "a", "" and "b".
                param = tmp[loop].split(",,", -1);
                // This parse sits outside the per-line try, so a bad kind field goes to the outer
                // catch, stops the whole import and returns false; the uncommitted writes of the
                // open batch are then rolled back.
                int dataKbn = Integer.parseInt(param[0]);    // 取り込み対象データか判定するdataKbn
                try {
                    // 時間大単位(T_ACTIVITY_EXT_DT)の場合
                    if(dataKbn == 127 || dataKbn == 122) {

                        // Per-time fields: 1 date, 2 time, 3 activity, 4 step, 5 sync datetime, 6
                        // DATA_KBN, 7 TIME_KBN, 8 DEVICE_ID, 9 SUB_ID, 10 DELETE_FLG, 11 source
                        // name, 12 source device name, 13 source device serial.
                        entryDate = param[1];
                        entryTime = param[2];

                        // A new date closes the current batch if it holds per-time work or any
                        // writes, so each date's per-time rows are committed in a transaction of
                        // their own.
                        if(!entryDate.equals(entryDateBack)){
                            // 前回の日付のデータに対してトランザクション中
                            if (dateBreak == true || updateCnt != 0) {
                                // コミット
                                db.setTransactionSuccessful();
                                // Ending after setTransactionSuccessful commits the batch, so its
                                // rows survive a later failure.
                                db.endTransaction();
                                isOpenTransaction = false;
                                syncCnt[1] = syncCnt[1] + updateCnt;
                                System.gc();
                                // トランザクション開始
                                db.beginTransaction();
                                // Resetting the count makes the next row run the same-date kind
                                // check below against the new batch.
                                updateCnt = 0;
                                isOpenTransaction = true;
                            }
                        }

                        // The check runs while this transaction has no writes yet. If earlier rows
                        // of the same date were unchanged and wrote nothing, it runs again for the
                        // following rows.
                        if (updateCnt == 0) {
                            // 異なる端末のデータの場合、同一日の既存データを削除する

                            sql = "SELECT MIN(ID), DATA_KBN";
                            sql += " FROM " + "T_ACTIVITY_EXT_DT" + "";
                            sql += " WHERE ENTRY_DATE = ?";

                            // With MIN and no GROUP BY, SQLite returns one row even when no row
                            // matches, so count is 1 and DATA_KBN is null for an empty date; a
                            // DELETE that follows then removes nothing. When rows exist, DATA_KBN
                            // comes from the row with the smallest ID.
                            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[] { entryDate });
                            int count = cursor.getCount();
                            cursor.moveToFirst();
                            if (count > 0) {
                                // If the stored kind for this date differs from the incoming
                                // DATA_KBN, every row of that date is deleted, so the date is
                                // rebuilt only from the incoming lines.
                                if (cursor.getInt(1) != Integer.parseInt(param[6])) {
                                    db.execSQL("DELETE FROM T_ACTIVITY_EXT_DT WHERE ENTRY_DATE = ?", new Object[] { entryDate });
                                }
                            }
                            cursor.isClosed();
                            cursor.close();
                        }

                        sql = "SELECT ID, ACTIVITY, STEP, DALVAREN_SEND";
                        sql += " FROM " + "T_ACTIVITY_EXT_DT" + "";
                        sql += " WHERE ENTRY_DATE = ? ";
                        sql += "   AND ENTRY_TIME = ? ";

                        // If several rows share this date and time, only the first one returned is
                        // compared and the UPDATE rewrites all of them.
                        cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[] { entryDate, entryTime });
                        int count = cursor.getCount();
                        cursor.moveToFirst();

                        double activity = 0;
                        int step = 0;
                        int dalvarenSend = 0;
                        if (count != 0) {
                            activity = cursor.getDouble(1);
                            step = cursor.getInt(2);
                            dalvarenSend = cursor.getInt(3);

                            // The existing row is rewritten only when activity or step differs,
                            // and activity is compared as an exact double. Lines that match leave
                            // updateCnt unchanged and so are not counted in syncCnt[1].
                            if (activity != Double.parseDouble(param[3])
                                    || step != Integer.parseInt(param[4])) {

                                // The send flag is moved back to a pending state: 10 and 11 become
                                // 11 and any other value becomes 1. A row at 0 therefore goes to
                                // 1, matching what the range updates do.
                                if (dalvarenSend == 10 || dalvarenSend == 11) {
                                    dalvarenSend = 11;
                                } else {
                                    dalvarenSend = 1;
                                }
                                //活動度データの内容が更新されていた場合はデータ更新
                                sql = "UPDATE T_ACTIVITY_EXT_DT SET ACTIVITY             =  ?, ";
                                sql += "STEP                 =  ?, ";
                                sql += "SYNC_ENT_DATETIME    = ?, ";
                                sql += "DATA_KBN             =  ?, ";
                                sql += "TIME_KBN             =  ?, ";
                                sql += "DEVICE_ID            =  ?, ";
                                sql += "SUB_ID               =  ?, ";
                                sql += "DELETE_FLG          =  ?, ";
                                sql += "SOURCE_NAME         = ?, ";
                                sql += "SOURCE_DEVICE_NAME  = ?, ";
                                sql += "SOURCE_DEVICE_SERIAL = ?, ";
                                // The flag is concatenated rather than bound, and it can only be 1
                                // or 11 at this point.
                                sql += "DALVAREN_SEND        =  " + String.valueOf(dalvarenSend) + " ";
                                sql += " WHERE ENTRY_DATE = ? ";
                                sql += "   AND ENTRY_TIME = ?";
                                // numericValue binds the numeric fields as Long or Double values
                                // instead of text. A blank or non-numeric field throws here and is
                                // counted as a failed line by the catch below.
                                db.execSQL(sql, new Object[] {
                                        numericValue(param[3]), numericValue(param[4]), param[5],
                                        numericValue(param[6]), numericValue(param[7]), numericValue(param[8]),
                                        numericValue(param[9]), numericValue(param[10]),
                                        param[11], param[12], param[13], entryDate, entryTime });
                                updateCnt++;
                            }
                        } else {
                            //該当時刻の活動度データが存在しない場合はデータ登録
                            sql = "INSERT INTO T_ACTIVITY_EXT_DT ( ";
                            sql += "ENTRY_DATE" + ", ";
                            sql += "ENTRY_TIME, ";
                            sql += "ACTIVITY, ";
                            sql += "STEP, ";
                            sql += "SYNC_ENT_DATETIME, ";
                            sql += "DATA_KBN, ";
                            sql += "TIME_KBN, ";
                            sql += "DEVICE_ID, ";
                            sql += "SUB_ID, ";
                            sql += "DELETE_FLG, ";
                            sql += "DALVAREN_SEND,  ";
                            sql += "SOURCE_NAME, ";
                            sql += "SOURCE_DEVICE_NAME, ";
                            sql += "SOURCE_DEVICE_SERIAL ";
                            sql += " ) VALUES ( ";
                            sql += "  ?, ";
                            sql += "  ?, ";
                            sql += "   ?, ";  // ACTIVITY
                            sql += "   ?, ";  // STEP
                            sql += "  ?, ";  // SYNC_ENT_DATETIME
                            sql += "   ?, ";  // DATA_KBN
                            sql += "   ?, ";  // TIME_KBN
                            sql += "   ?, ";  // DEVICE_ID
                            sql += "   ?, ";  // SUB_ID
                            sql += "   ?, ";  // DELETE_FLG
                            sql += "   " + 1 + ", ";  // DALVAREN_SEND
                            sql += "  ?, ";  // SOURCE_NAME
                            sql += "  ?, ";  // SOURCE_DEVICE_NAME
                            sql += "  ?  ";  // SOURCE_DEVICE_SERIAL
                            sql += ")";
                            db.execSQL(sql, new Object[] {
                                    entryDate, entryTime,
                                    numericValue(param[3]), numericValue(param[4]), param[5],
                                    numericValue(param[6]), numericValue(param[7]), numericValue(param[8]),
                                    numericValue(param[9]), numericValue(param[10]),
                                    param[11], param[12], param[13] });
                            updateCnt++;
                        }
                        cursor.isClosed();
                        cursor.close();

                        // Marks the open batch as holding per-time rows, so a following per-date
                        // row or a new date commits it first.
                        dateBreak = true;
                        entryDateBack = entryDate;

                    } else {
                        // 時間単位データのトランザクション中であればコミットして新たに開始
                        if(dateBreak == true){
                            // 失敗時も解除されるよう先に戻す
                            dateBreak = false;
                            // A per-date row closes any per-time batch first, so per-date writes
                            // never share a transaction with per-time rows.
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            isOpenTransaction = false;
                            syncCnt[1] = syncCnt[1] + updateCnt;
                            System.gc();
                            db.beginTransaction();
                            updateCnt = 0;
                            isOpenTransaction = true;
                        }

                        // 日付単位(T_ACTIVITY_EXT_DAY_DT)の場合

                        entryDate = param[1];

                        // Per-date fields: 1 date, 2 activity, 3 step, 4 sync datetime, 5
                        // DATA_KBN, 6 TIME_KBN, 7 DEVICE_ID, 8 SUB_ID, 9 DELETE_FLG.
                        sql = "SELECT ID, DATA_KBN";
                        sql += " FROM " + "T_ACTIVITY_EXT_DAY_DT" + "";
                        sql += " WHERE ENTRY_DATE = ?";
                        cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[] { entryDate });
                        int count = cursor.getCount();
                        cursor.moveToFirst();

                        // 受信した日付の日付単位データの記録区分と送信された記録区分が異なる場合(測定元が変わった場合)、日付単位DBの同一日付のデータを消す
                        if (count > 0) {
                            if (cursor.getInt(1) != Integer.parseInt(param[5])) {
                                db.execSQL("DELETE FROM T_ACTIVITY_EXT_DAY_DT WHERE ENTRY_DATE = ?", new Object[] { entryDate });
                            }
                        }
                        cursor.isClosed();
                        cursor.close();

                        sql = "SELECT ID, ACTIVITY, STEP, DALVAREN_SEND";
                        sql += " FROM " + "T_ACTIVITY_EXT_DAY_DT" + "";
                        sql += " WHERE ENTRY_DATE = ? ";

                        // The date is queried again because the kind check above may have just
                        // deleted its rows, which turns this line into an insert.
                        cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[] { entryDate });
                        count = cursor.getCount();
                        cursor.moveToFirst();

                        double activity = 0;
                        int step = 0;
                        int dalvarenSend = 0;

                        // 受信した日付の日付単位データが存在しない場合
                        if (count == 0) {
                            //該当日付の活動度データが存在しない場合はデータ登録
                            sql = "INSERT INTO T_ACTIVITY_EXT_DAY_DT ( ";
                            sql += "ENTRY_DATE" + ", ";
                            sql += "ACTIVITY, ";
                            sql += "STEP, ";
                            sql += "SYNC_ENT_DATETIME, ";
                            sql += "DATA_KBN, ";
                            sql += "TIME_KBN, ";
                            sql += "DEVICE_ID, ";
                            sql += "SUB_ID, ";
                            sql += "DELETE_FLG, ";
                            sql += "DALVAREN_SEND ";
                            sql += " ) VALUES ( ";
                            sql += "  ?, ";
                            sql += "   ?, ";  // ACTIVITY
                            sql += "   ?, ";  // STEP
                            sql += "  ?, ";  // SYNC_ENT_DATETIME
                            sql += "   ?, ";  // DATA_KBN
                            sql += "   ?, ";  // TIME_KBN
                            sql += "   ?, ";  // DEVICE_ID
                            sql += "   ?, ";  // SUB_ID
                            sql += "   ?, ";  // DELETE_FLG
                            // New per-date rows always start with DALVAREN_SEND 1.
                            sql += "   " + 1 + " ";  // DALVAREN_SEND
                            sql += ")";
                            db.execSQL(sql, new Object[] {
                                    entryDate,
                                    numericValue(param[2]), numericValue(param[3]), param[4],
                                    numericValue(param[5]), numericValue(param[6]), numericValue(param[7]),
                                    numericValue(param[8]), numericValue(param[9]) });
                            updateCnt++;
                        } else {
                            activity = cursor.getDouble(1);
                            step = cursor.getInt(2);
                            dalvarenSend = cursor.getInt(3);

                            // As with per-time rows, the row is only rewritten when activity or
                            // step differs, and the send flag follows the same 1 or 11 rule.
                            if (activity != Double.parseDouble(param[2])
                                    || step != Integer.parseInt(param[3])) {

                                if (dalvarenSend == 10 || dalvarenSend == 11) {
                                    dalvarenSend = 11;
                                } else {
                                    dalvarenSend = 1;
                                }

                                //該当日付の活動度データの内容が更新されていた場合はデータ更新
                                sql = "UPDATE T_ACTIVITY_EXT_DAY_DT SET ACTIVITY          =  ?, ";
                                sql += "STEP              =  ?, ";
                                sql += "SYNC_ENT_DATETIME = ?, ";
                                sql += "DATA_KBN          =  ?, ";
                                sql += "TIME_KBN          =  ?, ";
                                sql += "DEVICE_ID         =  ?, ";
                                sql += "SUB_ID            =  ?, ";
                                sql += "DELETE_FLG       =  ?, ";
                                sql += "DALVAREN_SEND        =  " + String.valueOf(dalvarenSend) + " ";
                                sql += " WHERE ENTRY_DATE = ? ";
                                db.execSQL(sql, new Object[] {
                                        numericValue(param[2]), numericValue(param[3]), param[4],
                                        numericValue(param[5]), numericValue(param[6]), numericValue(param[7]),
                                        numericValue(param[8]), numericValue(param[9]), entryDate });
                                updateCnt++;
                            }
                        }

                        cursor.isClosed();
                        cursor.close();

                        // Commits when the last input line is a per-date row. Clearing
                        // isOpenTransaction stops the commit after the loop from running a second
                        // time; if this line fails before reaching here, the commit after the loop
                        // still takes place.
                        if (loop == tmp.length - 1) {
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            isOpenTransaction = false;
                            syncCnt[1] = syncCnt[1] + updateCnt;
                            System.gc();
                        }
                    }
                } catch (Exception e) {
                    // A failing line closes its cursor, is counted and skipped, and the loop goes
                    // on. Writes already made in the open batch stay and are committed with it.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // syncCnt[1] accumulates rows written in committed batches and syncCnt[2]
                    // counts failed lines; the caller must pass an array of at least three
                    // elements with non-null values.
                    syncCnt[2] = syncCnt[2] + 1;
                    AppState.logError("BASE_ACTIVITY_DB updateServerData db err. " + e.getMessage());
                }
            }
            // Commits the last batch, such as a final run of per-time rows, that no boundary
            // inside the loop closed.
            if (isOpenTransaction == true) {
                db.setTransactionSuccessful();
                db.endTransaction();
                isOpenTransaction = false;
                syncCnt[1] = syncCnt[1] + updateCnt;
            }
            // Stays true even when some lines failed; callers must read syncCnt[2] to see per-line
            // failures.
            isSuccess = true;

        } catch (Exception e) {
            AppState.logError("BASE_ACTIVITY_DB updateServerData err. " + e.getMessage());
            isSuccess = false;
        }finally{
            // Reached with a transaction still open only after an outer exception. Ending it
            // without marking it successful rolls back that batch.
            if(isOpenTransaction == true){
                db.endTransaction();
            }
        }

        return isSuccess;
    }

    /**
     * サーバーから取得した活動度データをT_ACTIVITY_EXT_DT、T_ACTIVITY_EXT_DAY_DTへ登録する
     */
    public boolean syncActivityRecordsBasic(SQLiteDatabase db, String[] tmp, Integer[] syncCnt) {

        // Follows the same batching, counting and error handling as syncActivityRecordsFull but
        // does less. Only kind 122 counts as per-time, and every other kind, 127 included, is
        // treated as a per-date row. It writes only date, time, activity, step and sync datetime.
        // It does no replacement by kind and never changes DALVAREN_SEND.
        boolean isSuccess = false;
        String[] param;
        String sql;
        SQLiteCursor cursor = null;
        int updateCnt = 0;
        boolean isOpenTransaction = false;
        boolean dateBreak = false;

        String entryDateBack = "";

        try {
            db.beginTransaction();
            isOpenTransaction = true;

            for (int i = 0; i < tmp.length; i++) {
                param = tmp[i].split(",,", -1);
                int dataKbn = Integer.parseInt(param[0]);    // 取り込み対象データか判定するdataKbn
                try {
                    // 時間大単位(T_ACTIVITY_EXT_DT)の場合
                    if (dataKbn == 122) {

                        String entryDate = param[1];
                        String entryTime = param[2];

                        // A date change commits only when the open batch holds per-time rows;
                        // updateCnt is not checked here as it is in the full import.
                        if (!entryDate.equals(entryDateBack)) {
                            // 前回の日付のデータに対してトランザクション中
                            if (dateBreak == true) {
                                // コミット
                                db.setTransactionSuccessful();
                                db.endTransaction();
                                isOpenTransaction = false;
                                syncCnt[1] = syncCnt[1] + updateCnt;
                                System.gc();
                                // トランザクション開始
                                db.beginTransaction();
                                updateCnt = 0;
                                isOpenTransaction = true;
                            }
                        }

                        sql = "SELECT ID, ACTIVITY, STEP FROM T_ACTIVITY_EXT_DT WHERE ENTRY_DATE = ?";
                        sql += " AND ENTRY_TIME = ?";
                        cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[] { entryDate, entryTime });
                        int count = cursor.getCount();
                        cursor.moveToFirst();

                        double activity = 0;
                        int step = 0;
                        if (count != 0) {
                            activity = cursor.getDouble(1);
                            step = cursor.getInt(2);

                            if (activity != Double.parseDouble(param[3])
                                    || step != Integer.parseInt(param[4])) {
                                //該当時刻の活動度データの内容が更新されていた場合はデータ更新

                                sql = "UPDATE T_ACTIVITY_EXT_DT SET ";
                                // Only activity, step and sync datetime are rewritten; the send
                                // flag and device columns keep their stored values.
                                sql += " ACTIVITY = ?,";
                                sql += " STEP = ?,";
                                sql += " SYNC_ENT_DATETIME = ? ";
                                sql += " WHERE ENTRY_DATE = ?";
                                sql += " AND ENTRY_TIME = ?";
                                db.execSQL(sql, new Object[] {
                                        numericValue(param[3]), numericValue(param[4]), param[5], entryDate, entryTime });
                                updateCnt++;
                            }
                        } else {
                            //該当時刻の活動度データが存在しない場合はデータ登録
                            sql = "INSERT INTO T_ACTIVITY_EXT_DT ( ";
                            // Only five columns are set, so the rest take the table's defaults.
                            sql += " ENTRY_DATE, ENTRY_TIME, ACTIVITY, STEP, SYNC_ENT_DATETIME) VALUES ( ";
                            sql += "?, ";
                            sql += "?, ";
                            sql += "?, ";
                            sql += "?, ";
                            sql += "?";
                            sql += ")";
                            db.execSQL(sql, new Object[] {
                                    entryDate, entryTime, numericValue(param[3]), numericValue(param[4]), param[5] });
                            updateCnt++;
                        }
                        cursor.isClosed();
                        cursor.close();

                        // Marks the batch as per-time, so a per-date row or a new date commits it
                        // before going on.
                        dateBreak = true;
                        entryDateBack = entryDate;
                    } else {
                        // 時間単位データのトランザクション中であればコミットして新たに開始
                        if (dateBreak == true) {
                            // 失敗時も解除されるよう先に戻す
                            dateBreak = false;
                            // Commits the per-time batch before per-date rows are written and
                            // reopens a fresh transaction.
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            isOpenTransaction = false;
                            syncCnt[1] = syncCnt[1] + updateCnt;
                            System.gc();
                            db.beginTransaction();
                            updateCnt = 0;
                            isOpenTransaction = true;
                        }

                        // 日付単位(T_ACTIVITY_EXT_DAY_DT)の場合

                        String entryDate = param[1];

                        // Per-date fields here: 1 date, 2 activity, 3 step, 4 sync datetime.
                        sql = "SELECT ID, ACTIVITY, STEP";
                        sql += " FROM " + "T_ACTIVITY_EXT_DAY_DT" + "";
                        sql += " WHERE ENTRY_DATE = ?";
                        cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[] { entryDate });

                        int count = cursor.getCount();
                        cursor.moveToFirst();

                        double activity = 0;
                        int step = 0;
                        if (count != 0) {
                            activity = cursor.getDouble(1);
                            step = cursor.getInt(2);

                            if (activity != Double.parseDouble(param[2])
                                    || step != Integer.parseInt(param[3])) {
                                //該当日付の活動度データの内容が更新されていた場合はデータ更新

                                sql = "UPDATE T_ACTIVITY_EXT_DAY_DT SET ";
                                sql += " ACTIVITY = ?,";
                                sql += " STEP = ?,";
                                sql += " SYNC_ENT_DATETIME = ? ";
                                sql += " WHERE ENTRY_DATE = ?";
                                db.execSQL(sql, new Object[] {
                                        numericValue(param[2]), numericValue(param[3]), param[4], entryDate });
                                updateCnt++;
                            }
                        } else {
                            //該当日付の活動度データが存在しない場合はデータ登録
                            sql = "INSERT INTO T_ACTIVITY_EXT_DAY_DT ( ";
                            sql += " ENTRY_DATE, ACTIVITY, STEP, SYNC_ENT_DATETIME) VALUES ( ";
                            sql += "?, ";
                            sql += "?, ";
                            sql += "?, ";
                            sql += "?";
                            sql += ")";
                            db.execSQL(sql, new Object[] {
                                    entryDate, numericValue(param[2]), numericValue(param[3]), param[4] });
                            updateCnt++;
                        }
                        cursor.isClosed();
                        cursor.close();

                        // A final per-date line commits here; a final per-time line is committed
                        // after the loop.
                        if (i == tmp.length - 1) {
                            // コミット
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            isOpenTransaction = false;
                            syncCnt[1] = syncCnt[1] + updateCnt;
                            System.gc();
                        }
                    }
                } catch (Exception e) {
                    // Same per-line handling as in the full import: the cursor is closed,
                    // syncCnt[2] grows and the next line is processed.
                    if (cursor != null) {
                        cursor.close();
                    }
                    syncCnt[2] = syncCnt[2] + 1;
                    AppState.logError("BASE_ACTIVITY_DB updateServerData db err. " + e.getMessage());
                }
            }
            if (isOpenTransaction == true) {
                db.setTransactionSuccessful();
                db.endTransaction();
                isOpenTransaction = false;
                syncCnt[1] = syncCnt[1] + updateCnt;
            }
            isSuccess = true;

        } catch (Exception e) {
            AppState.logError("BASE_ACTIVITY_DB updateServerData err. " + e.getMessage());
            isSuccess = false;
        } finally {
            if (isOpenTransaction == true) {
                db.endTransaction();
            }
        }

        return isSuccess;
    }

    // 未設定(0)のDEVICE_ID、SUB_IDを更新する。
    public boolean updateDeviceIdAndSubId(SQLiteDatabase db,String tbl, int value)
    {
        try
        {

            // Each row whose DEVICE_ID is 0 takes the given value, and the value is concatenated
            // into the SQL. The two statements run separately, outside any transaction this method
            // opens, so if the second fails the first stays applied and false is returned.
            String sql = "UPDATE " + tbl + "  SET DEVICE_ID = " + value + "  WHERE DEVICE_ID = 0 ";
            db.execSQL(sql);
            // Each row whose SUB_ID is 0 gets its own ID copied into SUB_ID.
            sql = "UPDATE " + tbl + "  SET SUB_ID = ID  WHERE SUB_ID = 0 ";
            db.execSQL(sql);

            return true;
        }catch (Exception e)
        {
            AppState.logError(tbl + "UpdateDeviceIDAndSubID err! msg=" + e.getMessage() + " device_id=" + String.valueOf(value));
            return false;
        }
    }

    /**
     * The text is trimmed and tried as a Long first, then as a Double, so "42" gives Long 42 and "
     * 3.5 " gives Double 3.5. Text that is neither, including an empty field, throws
     * NumberFormatException to the caller, and null throws on trim.
     */
    private static Object numericValue(String text) {
        String s = text.trim();
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return Double.valueOf(s);
        }
    }

    public final double getValue() {
        return value;
    }

    public final int getDeviceId2() {
        return deviceId;
    }

    public final int getDalvarenSend() {
        return dalvarenSend;
    }

    public final int getSourceDeviceName() {
        return sourceDeviceName;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public final int getDeleteFlg2() {
        return deleteFlg;
    }

    public final int getDataKbn2() {
        return dataKbn;
    }

    /**
     * Built from the numeric parts, not from the stored date string, and zero-padded, so month 3
     * and day 5 give "0305" at the end.
     */
    public String formatDate() {
        return String.format("%04d%02d%02d", year, month, day);
    }

    /**
     * Uses the same year*10000+month*100+day folding as the range update, so month 12 and day 31
     * add 1231.
     */
    public int getDateInt() {
        return year * 10000 + month * 100 + day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * Hour 9 and minute 30 give 930.
     */
    public int getHourMinute() {
        return hour * 100 + minute;
    }

    public final int getStep2() {
        return step;
    }

    public final int getTimeKbn2() {
        return timeKbn;
    }

    public final String getSourceName() {
        return sourceName;
    }

    public final int getSubId2() {
        return subId;
    }

    public boolean isDirty() {
        return dirty;
    }

    public final void setValue(double value) {
        this.value = value;
    }

    public final void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public final void setDalvarenSend(int dalvarenSend) {
        this.dalvarenSend = dalvarenSend;
    }
}
