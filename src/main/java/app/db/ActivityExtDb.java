/*
 * Stores and queries activity and step readings in the T_ACTIVITY_EXT_DT SQLite table, one row per
 * entry date and time with a data kind, a time kind, a soft-delete flag and a send status. Static
 * methods build the schema and handle fitness-data imports: an epoch is turned into GMT date and
 * time text, an existence check decides between insert and update, and updates set DALVAREN_SEND
 * back to 0 so loadNotSentBetween returns the row again. Instance methods load rows into
 * ActivityExtDb objects through readFromCursor, which reads by column position and so relies on
 * the order in getColumnNames. Queries run on AppState.mainDb while writes use the database passed
 * in, and the SQL calls sit in try blocks that turn an exception into a false result.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.MyFitData;

//T_ACTIVITY_EXT_DTテーブルのデータ
public class ActivityExtDb extends ActivityRecord {

    /**
     * Defaults to an empty string, matching the column default, so a record built in code without
     * a source still writes a value into the NOT NULL SOURCE_NAME column.
     */
    public String sourceName2 = "";		//データのアプリ
    /**
     * Written to SOURCE_DEVICE_NAME by insertRecord and set through setSourceDeviceName, whose
     * name lacks the 2 suffix.
     */
    public String sourceDeviceName2 = "";	//データの機種名
    /**
     * Written to SOURCE_DEVICE_SERIAL; its setter takes the value under the parameter name uuid.
     */
    public String sourceDeviceSerial = "";	//データの機種番号
    /**
     * Row ID, filled only by readFromCursor; insertRecord leaves ID out so SQLite assigns it, and
     * this field is not set to the new value afterwards.
     */
    private int id;
    /**
     * Written to SYNC_ENT_DATETIME by insertRecord and updateRecord; loadNotSentBetween filters on
     * that column and compares it as text.
     */
    private String syncEntDatetime;

    /**
     * Derived from the column list, so it is 15 and follows any column added to getColumnNames;
     * the static initializer can call that method because the method reads no other static field.
     */
    private static final int COLUMN_COUNT = getColumnNames().length;

    /**
     * データベースのカラム名を取得します。
     *
     * @return カラム名列
     */
    public static String[] getColumnNames() {
        // This order is the physical column order of the full CREATE TABLE, and readFromCursor
        // reads positions 0 to 14 in the same order, so adding or moving a column means changing
        // this list, getColumnTypes, getCreateTableSql and readFromCursor together.
        String[] col = {
                "ID",
                "ENTRY_DATE",
                "ENTRY_TIME",
                "ACTIVITY",
                "STEP",
                "SYNC_ENT_DATETIME",
                "DATA_KBN",
                "TIME_KBN",
                "DEVICE_ID",
                "SUB_ID",
                "DELETE_FLG",
                "DALVAREN_SEND",
                "SOURCE_NAME",
                "SOURCE_DEVICE_NAME",
                "SOURCE_DEVICE_SERIAL"
        };
        // A new array is built on every call, so a caller that changes the returned array does not
        // affect COLUMN_COUNT or later calls.
        return col;
    }

    /**
     * データベースのカラムの型を取得します。
     *
     * @return カラムの型列
     */
    public static String[] getColumnTypes() {
        // Parallel to getColumnNames: entry n is the SQL type of column n and matches
        // getCreateTableSql, for instance DATA_KBN at index 6 pairs with INTEGER DEFAULT 1. The
        // trailing comma after the last entry is allowed in a Java array initializer and adds no
        // element.
        String[] type = {
                "INTEGER PRIMARY KEY AUTOINCREMENT",
                "TEXT",
                "TEXT",
                "REAL",
                "INTEGER",
                "TEXT",
                "INTEGER DEFAULT 1",
                "INTEGER DEFAULT 1",
                "INTEGER DEFAULT 0",
                "INTEGER DEFAULT 0",
                "INTEGER DEFAULT 0",
                "INTEGER DEFAULT 1",
                "TEXT NOT NULL DEFAULT ''",
                "TEXT NOT NULL DEFAULT ''",
                "TEXT NOT NULL DEFAULT ''",
        };
        return type;
    }

    /**
     * T_ACTIVITY_EXT_DTテーブルを作成するcreate文を返します。
     *
     * @return create SQL文
     */
    public static String getCreateTableSql() {
        // The padding spaces only change the layout of the statement, which SQLite ignores. Each
        // column definition ends with a comma except SOURCE_DEVICE_SERIAL, so a column appended at
        // the end must also move that comma.
        String sql = " CREATE TABLE " + "T_ACTIVITY_EXT_DT" + " "
                + " (" + " "
                + "     " + "ID" + "                             INTEGER PRIMARY KEY AUTOINCREMENT," + " " +                                            //ID
                "     " + "ENTRY_DATE" + "                     TEXT," + " " +                                                                                //日付
                "     " + "ENTRY_TIME" + "                     TEXT," + " " +                                                                                //時間
                "     " + "ACTIVITY" + "                       REAL," + " " +                                                                                //活動量
                "     " + "STEP" + "                           INTEGER," + " " +                                                                                //歩数
                "     " + "SYNC_ENT_DATETIME" + "              TEXT," + " " +                                                                                //登録日付
                "     " + "DATA_KBN" + "                       INTEGER DEFAULT 1," + " " +                                   //データ区分
                "     " + "TIME_KBN" + "                       INTEGER DEFAULT 1," + " " +                                    //時間区分
                "     " + "DEVICE_ID" + "                      INTEGER DEFAULT 0," + " " +                                    //機器ID（入力）
                "     " + "SUB_ID" + "                         INTEGER DEFAULT 0," + " " +                                    //補助ID（入力）
                "     " + "DELETE_FLG" + "                     INTEGER DEFAULT 0," + " " +                                    //削除フラグ
                "     " + "DALVAREN_SEND" + "                     INTEGER DEFAULT 1," + " " +                                    //ESMBG送信済み
                "     " + "SOURCE_NAME" + "                    TEXT NOT NULL DEFAULT ''," + " " +                            //データのアプリ
                "     " + "SOURCE_DEVICE_NAME" + "             TEXT NOT NULL DEFAULT ''," + " " +                            //データのデバイス
                "     " + "SOURCE_DEVICE_SERIAL" + "           TEXT NOT NULL DEFAULT ''" + " " +                            //デバイスのシリアルナンバー
                " ) ";

        return sql;
    }

    /**
     * T_ACTIVITY_EXT_DTテーブルを作成するcreate文(SOURCE系カラムなし)を返します。
     *
     * @return create SQL文
     */
    public static String getCreateTableShortSql() {
        // A table built from this has only the first six columns. Queries here that name DATA_KBN,
        // TIME_KBN, DELETE_FLG, DALVAREN_SEND or the SOURCE columns raise an SQL error against it,
        // and the methods report that as failure.
        String sql = " CREATE TABLE " + "T_ACTIVITY_EXT_DT" + " "
                + " (" + " "
                + "     " + "ID" + "                             INTEGER PRIMARY KEY AUTOINCREMENT," + " " +                                            //ID
                "     " + "ENTRY_DATE" + "                     TEXT," + " " +                                                                                //日付
                "     " + "ENTRY_TIME" + "                     TEXT," + " " +                                                                                //時間
                "     " + "ACTIVITY" + "                       REAL," + " " +                                                                                //活動量
                "     " + "STEP" + "                           INTEGER," + " " +                                                                                //歩数
                "     " + "SYNC_ENT_DATETIME" + "              TEXT" + " " +                                                                                //登録日付
                " ) ";

        return sql;
    }


    /**
     * データ削除
     */
    public static boolean deleteByDate(SQLiteDatabase db, String strDate) {

        // Removes rows outright instead of setting DELETE_FLG, and matches every row for the date
        // whatever its kinds or flag.
        try {

            // Logs the date before the delete runs, so the log shows the attempt even when the
            // delete then fails.
            Log.i("ext_DeleteSQL", "strDate:" + strDate);

            String sql = "DELETE FROM";
            sql += " T_ACTIVITY_EXT_DT";
            sql += " WHERE";
            sql += " ENTRY_DATE";
            sql += " = ";
            sql += "?";

            db.execSQL(sql, new Object[]{strDate});
            return true;
        } catch (Exception e) {
            // The message is read but neither logged nor returned, so a failed delete shows only
            // as the false result.
            String err = e.getMessage();
        }
        return false;
    }


    /**
     * データ削除
     */
    public static boolean deleteByTime(SQLiteDatabase db, long timeMills) {

        String strDate = "";
        String strTime = "";
        {
            // Epoch milliseconds are formatted in GMT, not the device zone, so one instant always
            // yields the same text; ComFunc then splits it into the ENTRY_DATE and ENTRY_TIME
            // forms used as keys. The long is boxed to a Long, which DateFormat.format accepts as
            // a Number. A new formatter per call avoids sharing SimpleDateFormat, which is not
            // thread-safe, across threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String strDate1 = dateFormat.format(timeMills);
            strDate = ComFunc.CreateENTRY_DATE_TEXT(strDate1);
            strTime = ComFunc.CreateENTRY_TIME_TEXT(strDate1);
        }

        Log.i("ext_DeleteSQL", "strDate:" + strDate + " " + strTime);

        try {

            String sql = "DELETE FROM";
            sql += " T_ACTIVITY_EXT_DT";
            sql += " WHERE";
            sql += " ENTRY_DATE";
            sql += " = ";
            sql += "?";
            sql += " AND ";
            sql += "ENTRY_TIME";
            sql += " = ";
            sql += "? ";

            // Deletes every row at that date and time, across all data and time kinds and whether
            // soft-deleted or not.
            db.execSQL(sql, new Object[]{strDate, strTime});
            return true;
        } catch (Exception e) {
            String err = e.getMessage();
        }
        return false;
    }

    /**
     * GoogleFitデータのインサート
     *
     * @param dat インサートするデータ
     * @return 正常終了trueそれ以外falseを返します
     */
    public static boolean insertGoogleFitData(MyFitData dat, SQLiteDatabase db) {

        // A null record returns false before any database work.
        if (dat == null) {
            return false;
        }

        try {

            //データセット
            ContentValues objContentValues = new ContentValues();
            objContentValues.put("ENTRY_DATE", dat.getEntryDate());
            objContentValues.put("ENTRY_TIME", dat.getEntryTime());
            objContentValues.put("ACTIVITY", dat.getActivity());
            objContentValues.put("STEP", dat.getStep());
            objContentValues.put("SYNC_ENT_DATETIME", dat.getSyncEntDateTime());
            objContentValues.put("DATA_KBN", dat.getDataKbn());
            objContentValues.put("TIME_KBN", dat.getTimeKbn());
            objContentValues.put("DEVICE_ID", dat.getDeviceId());
            objContentValues.put("SUB_ID", dat.getSubId());
            objContentValues.put("DELETE_FLG", dat.getDeleteFlg());
            objContentValues.put("DALVAREN_SEND", dat.getDALVAREN_SeNo());
            // The source name is fixed to this label whatever dat holds; device name and serial
            // are set to empty strings because those columns are NOT NULL.
            objContentValues.put("SOURCE_NAME", "Google fit");
            objContentValues.put("SOURCE_DEVICE_NAME", "");
            objContentValues.put("SOURCE_DEVICE_SERIAL", "");

            // SQLiteDatabase.insert signals failure by returning -1 rather than throwing, and that
            // result is not checked here, so true means only that no exception was raised.
            db.insert("T_ACTIVITY_EXT_DT", null, objContentValues);

            return true;
        } catch (Exception e) {
            String err = e.getMessage();
        }
        return false;
    }


    /**
     * そのステップ・kcalで登録されていないならtrue
     *
     * @param PatternID パターンID("steps" / "calories")
     * @param FitDat    登録チェックデータ
     * @return データが存在しなかったらtrue、存在したらfalse
     */
    public static boolean isNotRegisteredFit(String PatternID, MyFitData FitDat) {

        // Starts false, so any exception, including a null FitDat or PatternID, makes the record
        // look already registered, and a caller that inserts only on true will not insert it.
        Boolean ret = false;

        try {

            String sql = "";
            String[] args = null;
            // Only "steps" and "calories" build a query; any other PatternID leaves sql empty and
            // args null before the query runs.
            if (PatternID.equals("steps")) {

                sql = "SELECT * FROM";
                sql += " T_ACTIVITY_EXT_DT";
                sql += " WHERE";

                sql += " ENTRY_DATE = ? ";
                sql += " AND ENTRY_TIME = ";
                sql += "? ";
                sql += " AND STEP = ";
                sql += "? ";

                sql += " AND DATA_KBN = ";
                sql += "? ";

                sql += " AND TIME_KBN = ";
                sql += "? ";

                // Values are bound as strings; because STEP has INTEGER affinity, SQLite turns a
                // numeric string such as "500" into the number before comparing, so it matches a
                // stored 500. Unlike isNotRegisteredRecord, rows with DELETE_FLG set still count
                // as registered here.
                args = new String[]{
                        String.valueOf(FitDat.getEntryDate()),
                        String.valueOf(FitDat.getEntryTime()),
                        String.valueOf(FitDat.getStep()),
                        String.valueOf(FitDat.getDataKbn()),
                        String.valueOf(FitDat.getTimeKbn())};

            } else if (PatternID.equals("calories")) {

                sql = "SELECT * FROM";
                sql += " T_ACTIVITY_EXT_DT";
                sql += " WHERE";

                sql += " ENTRY_DATE = ? ";
                sql += " AND ENTRY_TIME = ";
                sql += "? ";
                sql += " AND ACTIVITY = ";
                sql += "? ";

                sql += " AND DATA_KBN = ";
                sql += "? ";

                sql += " AND TIME_KBN = ";
                sql += "?  ";

                // String.valueOf on a double gives text such as "12.5", which SQLite compares
                // numerically with the REAL ACTIVITY column, so only an exactly equal value
                // matches.
                args = new String[]{
                        String.valueOf(FitDat.getEntryDate()),
                        String.valueOf(FitDat.getEntryTime()),
                        String.valueOf(FitDat.getActivity()),
                        String.valueOf(FitDat.getDataKbn()),
                        String.valueOf(FitDat.getTimeKbn())};

            }

            // This query runs on AppState.mainDb, not on a connection passed in by the caller.
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, args);

            // getCount steps through the whole result to count it; the rows themselves are never
            // read.
            int count = cursor.getCount();

            cursor.close();

            // The empty branch keeps false for one or more matches; only zero matches gives true.
            if (count > 0) {
            } else {
                ret = true;
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * データが既に登録されていないか確認をします
     *
     * @return データが存在しなかったらtrue、存在したらfalse
     */
    public static boolean isNotRegisteredByKind(String entryDate, String entryTime, int dataKbn, int timeKbn) {

        // Matches on date, time and both kinds only, ignoring values and DELETE_FLG, so a
        // soft-deleted row still makes this return false.
        Boolean ret = false;

        try {

            String sql = "SELECT * FROM";

            sql += " T_ACTIVITY_EXT_DT";

            sql += " WHERE";

            sql += " ENTRY_DATE = ? ";
            sql += " AND ENTRY_TIME = ";
            sql += "? ";
            sql += " AND DATA_KBN = ";
            sql += "? ";

            sql += " AND TIME_KBN = ";
            sql += "? ";

            // entryDate and entryTime are bound as given, so they must already be in the stored
            // ENTRY_DATE and ENTRY_TIME text form; no epoch conversion happens here.
            String[] args = {entryDate, entryTime, String.valueOf(dataKbn), String.valueOf(timeKbn)};

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, args);

            int count = cursor.getCount();

            cursor.close();

            if (count > 0) {
            } else {
                ret = true;
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * 引数の日時データが既に登録されていないか確認をします
     * @param ManagerID 管理ID(513: 歩数, 546: 活動量)
     * @param epoch 登録データの時間epoch 1970/01/01
     * @param datKbn データ区分
     * @param timeKbn 時間区分
     * @param value データバリュ
     *
     * @return データが存在しなかったらtrue、存在したらfalse
     */
    public static boolean isNotRegisteredRecord(int ManagerID, long epoch, int datKbn, int timeKbn, String value) {


        //管理ID 548 は対象外
        if( ManagerID == 548 ){
            // Returning false reports the record as already registered, so a caller that inserts
            // only on true skips ID 548.
            return false;
        }

        Boolean ret = false;
        try {

            String strDate = "";
            String strTime = "";
            {
                // Same GMT conversion as deleteByTime and updateFitRecord, so a check and a later
                // update for one epoch look at the same keys.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String strDate1 = dateFormat.format(epoch);
                strDate = ComFunc.CreateENTRY_DATE_TEXT(strDate1);
                strTime = ComFunc.CreateENTRY_TIME_TEXT(strDate1);
            }

            String sql = "";
            String[] args = null;

            // Any ManagerID other than 513, 546 or 548 leaves sql empty and args null before the
            // query runs.
            if (ManagerID == 513) {

                sql = "SELECT * FROM";

                sql += " T_ACTIVITY_EXT_DT";

                sql += " WHERE";

                sql += " ENTRY_DATE";
                sql += " = ? ";
                sql += " AND ENTRY_TIME = ";
                sql += "? ";
                sql += " AND STEP = ";
                sql += "? ";

                sql += " AND DATA_KBN = ";
                sql += "? ";

                sql += " AND TIME_KBN = ";
                sql += "? ";

                // DELETE_FLG is compared with the text '0'; the column's INTEGER affinity turns it
                // into 0, so only rows that are not soft-deleted count, and a deleted row lets the
                // method return true.
                sql += " AND DELETE_FLG == ";
                sql += "'" + 0 + "' ";

                // value is already a String, so String.valueOf returns it unchanged; a null
                // becomes the text null, which no numeric STEP equals.
                args = new String[]{strDate, strTime, String.valueOf(value),
                        String.valueOf(datKbn), String.valueOf(timeKbn)};


            } else if (ManagerID == 546) {

                sql = "SELECT * FROM";

                sql += " T_ACTIVITY_EXT_DT";

                sql += " WHERE";

                sql += " ENTRY_DATE";
                sql += " = ? ";
                sql += " AND ENTRY_TIME = ";
                sql += "? ";
                // Same shape as the 513 branch with ACTIVITY in place of STEP, so value text such
                // as "12.5" must equal the stored REAL exactly.
                sql += " AND ACTIVITY = ";
                sql += "? ";

                sql += " AND DATA_KBN = ";
                sql += "? ";

                sql += " AND TIME_KBN = ";
                sql += "? ";

                sql += " AND DELETE_FLG == ";
                sql += "'" + 0 + "' ";

                args = new String[]{strDate, strTime, String.valueOf(value),
                        String.valueOf(datKbn), String.valueOf(timeKbn)};
            }


            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, args);

            int count = cursor.getCount();

            cursor.close();

            if (count > 0) {
            } else {
                ret = true;
            }
        } catch (Exception e) {
            // The error is logged and ret stays false, which callers see as already registered.
            Log.i("IsExistGoogleFitData", "IsExistGoogleFitData_err" + e.getMessage());
        }
        return ret;
    }

    /**
     * 引数の時間・区分でデータが既に登録されていないか確認をします
     *
     * @param epoch 登録データの時間
     * @param datKbn データ区分
     * @param timeKbn 時間区分
     *
     * @return データが存在しなかったらtrue、存在したらfalse
     */
    public static boolean isNotRegisteredAtTimeKbn(long epoch, int datKbn, int timeKbn) {

        Boolean ret = false;

        try {

            String strDate = "";
            String strWhere = "";
            String[] whereArgs;

            {
                // strDate keeps the full formatted date-time text for the log lines below, while
                // the WHERE arguments are the date and time parts produced by ComFunc.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                strDate = dateFormat.format(epoch);

                strWhere = "ENTRY_DATE = ? ";
                strWhere += " AND ENTRY_TIME = ";
                strWhere += "? ";

                strWhere += " AND DATA_KBN = ";
                strWhere += "? ";

                strWhere += " AND TIME_KBN = ";
                strWhere += "? ";

                strWhere += " AND DELETE_FLG == ";
                strWhere += "'" + 0 + "' ";

                whereArgs = new String[]{
                        ComFunc.CreateENTRY_DATE_TEXT(strDate),
                        ComFunc.CreateENTRY_TIME_TEXT(strDate),
                        String.valueOf(datKbn),
                        String.valueOf(timeKbn)};

            }

            String sql = "SELECT * FROM";

            sql += " " + "T_ACTIVITY_EXT_DT";

            sql += " " + "WHERE";


            // strWhere begins without a leading space, so the space added here keeps WHERE and
            // ENTRY_DATE apart.
            sql += " " + strWhere;

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, whereArgs);

            int count = cursor.getCount();

            cursor.close();

            // Both outcomes are logged with the full time text, so each duplicate check can be
            // traced in the log.
            if (count > 0) {
                Log.i("IsExistIXDADEXTime", "重複あり_time:" + strDate);
            } else {
                Log.i("IsExistIXDADEXTime", "重複なし_time:" + strDate);
                ret = true;
            }
        } catch (Exception e) {

            Log.i("IsExistGoogleFitTime", "IsExist_err" + e.getMessage());

        }

        return ret;
    }


    /**
     * 引数の時間でデータが既に登録されていないか確認をします
     *
     * @param epoch 登録データの時間
     *
     * @return データが存在しなかったらtrue、存在したらfalse
     */
    public static boolean isNotRegisteredAtTime(long epoch) {

        // Broadest check here: any non-deleted row at this date and time, of any data or time
        // kind, makes the result false.
        Boolean ret = false;

        try {

            String strDate = "";
            String strWhere = "";
            String[] whereArgs;

            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                strDate = dateFormat.format(epoch);

                strWhere = "ENTRY_DATE = ? ";
                strWhere += " AND ENTRY_TIME = ";
                strWhere += "? ";

                strWhere += " AND DELETE_FLG == ";
                strWhere += "'" + 0 + "' ";

                whereArgs = new String[]{
                        ComFunc.CreateENTRY_DATE_TEXT(strDate),
                        ComFunc.CreateENTRY_TIME_TEXT(strDate)};

            }

            String sql = "SELECT * FROM";

            sql += " " + "T_ACTIVITY_EXT_DT";

            sql += " " + "WHERE";


            sql += " " + strWhere;

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, whereArgs);

            int count = cursor.getCount();

            cursor.close();

            if (count > 0) {
                Log.i("IsExistIXDADEXTime", "重複あり_time:" + strDate);
            } else {
                Log.i("IsExistIXDADEXTime", "重複なし_time:" + strDate);
                ret = true;
            }
        } catch (Exception e) {

            Log.i("IsExistGoogleFitTime", "IsExist_err" + e.getMessage());

        }

        return ret;
    }

    /**
     * カラム数を取得します。
     *
     * @return カラム数
     */
    public static int getColumnCount() {
        // Returns the cached length of getColumnNames, 15, without building the array again.
        return COLUMN_COUNT;
    }

    /**
     * テーブル名を取得します。
     *
     * @return テーブル名
     */
    public static String getTableName() {
        // The same literal appears in every SQL string in this class, so renaming the table means
        // changing each of them as well.
        return "T_ACTIVITY_EXT_DT";
    }

    /**
     * GoogleFitの新データを引数のデータにアップデートします。
     *
     * @param dat      アップデートするデータ
     * @param ManageID パターンID
     * @return データの更新が成功したらtrue失敗したらfalseを返します
     */
    public static boolean updateGoogleFitData(MyFitData dat, String ManageID, SQLiteDatabase db) {

        String strSql = "";
        try {
            // One timestamp becomes the new SYNC_ENT_DATETIME, so loadNotSentBetween can find the
            // changed row by the time it changed.
            String sysdt = AppState.currentTimestamp();    //システム日時


            Object[] bindArgs = null;

            // アップデートSQL文の組み立て
            if (ManageID.equals("steps")) {
                strSql += "UPDATE T_ACTIVITY_EXT_DT";
                strSql += "  SET STEP = ?";
                strSql += "  ,   SYNC_ENT_DATETIME = ?";
                // DALVAREN_SEND is set to 0 in the SQL text itself, marking the row as unsent.
                strSql += "  ,   DALVAREN_SEND = '" + 0 + "'";
                strSql += "  WHERE ENTRY_DATE == ?";
                strSql += "  AND ENTRY_TIME == ?";
                strSql += "  AND DATA_KBN == ?";
                strSql += "  AND TIME_KBN == ?";
                // Only raises a value, never lowers it. With 500 stored, 800 updates the row and
                // 300 leaves it untouched. A changed row also gets DALVAREN_SEND 0, which
                // loadNotSentBetween later picks up as unsent.
                strSql += "  AND STEP < ? ";
                // The step is bound twice, once as the new value and once for the STEP < ? check;
                // the key values are converted to strings, while the first step value is bound as
                // dat.getStep() returns it.
                bindArgs = new Object[]{dat.getStep(), sysdt,
                        String.valueOf(dat.getEntryDate()), String.valueOf(dat.getEntryTime()),
                        String.valueOf(dat.getDataKbn()), String.valueOf(dat.getTimeKbn()),
                        String.valueOf(dat.getStep())};
            } else if (ManageID.equals("calories")) {
                strSql += "UPDATE T_ACTIVITY_EXT_DT";
                strSql += "  SET ACTIVITY = ?";
                strSql += "  ,   SYNC_ENT_DATETIME = ?";
                strSql += "  ,   DALVAREN_SEND = '" + 0 + "'";
                strSql += "  WHERE ENTRY_DATE == ?";
                strSql += "  AND ENTRY_TIME == ?";
                strSql += "  AND DATA_KBN == ?";
                strSql += "  AND TIME_KBN == ?";
                // The same raise-only rule applies to ACTIVITY: with 120.5 stored, 130.0 updates
                // the row and 110.0 leaves it untouched.
                strSql += "  AND ACTIVITY < ? ";
                bindArgs = new Object[]{dat.getActivity(), sysdt,
                        String.valueOf(dat.getEntryDate()), String.valueOf(dat.getEntryTime()),
                        String.valueOf(dat.getDataKbn()), String.valueOf(dat.getTimeKbn()),
                        String.valueOf(dat.getActivity())};

            }

            // Any ManageID other than "steps" or "calories" leaves strSql empty and returns false
            // without running SQL.
            if (strSql.equals("")) {
                return false;
            }
            // execSQL does not report how many rows changed, so true means the statement ran, even
            // when no row matched. There is no DELETE_FLG condition, so a soft-deleted row can be
            // raised too.
            db.execSQL(strSql, bindArgs);

            return true;
        } catch (Exception e) {
            String err = e.getMessage();
        }

        return false;
    }

    /**
     * 引数の時間データをアップデートします
     *
     * @return  SQLの実行に成功したらtrue、それ以外はfalse
     */
    public static boolean updateFitRecord(int ManageID, long epoch, int datKbn, int timeKbn, String value, SQLiteDatabase db) {


        //管理ID 548 は対象外
        if( ManageID == 548 ){
            return false;
        }

        String strSql = "";
        try {

            String strDate = "";
            String strTime = "";
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String strDate1 = dateFormat.format(epoch);
                strDate = ComFunc.CreateENTRY_DATE_TEXT(strDate1);
                strTime = ComFunc.CreateENTRY_TIME_TEXT(strDate1);
            }

            // Time of this update, written to SYNC_ENT_DATETIME.
            String strDate2 = AppState.currentTimestamp();

            Object[] bindArgs = null;


            // 513: 歩数, 546: 活動量
            if (ManageID == 513) {

                // アップデートSQL文の組み立て

                strSql += "UPDATE T_ACTIVITY_EXT_DT";
                strSql += "  SET STEP = ?";
                strSql += "  ,   SYNC_ENT_DATETIME = ?";
                strSql += "  ,   DALVAREN_SEND = '" + 0 + "'";
                strSql += "  WHERE ENTRY_DATE = ?";
                strSql += "  AND ENTRY_TIME = ?";
                // Unlike updateGoogleFitData, any different value overwrites the row, including a
                // smaller one. Equal values are skipped, so with 800 stored, "800" leaves
                // SYNC_ENT_DATETIME and DALVAREN_SEND as they were.
                strSql += "  AND STEP != ?";
                strSql += "  AND DATA_KBN = ?";

                strSql += "  AND TIME_KBN = ?";

                strSql += "  AND DELETE_FLG == '" + 0 + "' ";

                // bindArgs follows the placeholders in order: new value, timestamp, date, time,
                // the value again for the != check, then data and time kinds. The value is bound
                // as text, and STEP's INTEGER affinity stores a numeric string such as "800" as
                // the integer 800.
                bindArgs = new Object[]{value, strDate2, strDate, strTime, value,
                        String.valueOf(datKbn), String.valueOf(timeKbn)};

            } else if (ManageID == 546) {
                strSql += "UPDATE T_ACTIVITY_EXT_DT";
                strSql += "  SET ACTIVITY = ?";
                strSql += "  ,   SYNC_ENT_DATETIME = ?";
                strSql += "  ,   DALVAREN_SEND = '" + 0 + "'";
                strSql += "  WHERE ENTRY_DATE = ?";
                strSql += "  AND ENTRY_TIME = ?";
                strSql += "  AND ACTIVITY != ?";
                strSql += "  AND DATA_KBN = ?";

                strSql += "  AND TIME_KBN = ?";

                strSql += "  AND DELETE_FLG == '" + 0 + "' ";

                bindArgs = new Object[]{value, strDate2, strDate, strTime, value,
                        String.valueOf(datKbn), String.valueOf(timeKbn)};

            }

            // Any ManageID other than 513 and 546 reaches here with empty SQL and returns false.
            if (strSql.equals("")) {
                return false;
            }



            // As in updateGoogleFitData, true only means the statement ran; a row that is missing,
            // soft-deleted or already equal is left as it was without an error.
            db.execSQL(strSql, bindArgs);

            return true;

        } catch (Exception e) {
            Log.i("UpdateIXDADEXData", "UPDATE_err" + e.getMessage());
            String err = e.getMessage();
        }

        return false;
    }


    /**
     * Runs the same statement as deleteByDate but as an instance method that uses no instance
     * field and logs nothing.
     */
    public boolean deleteDate(SQLiteDatabase db, String strDate) {

        try {
            String sql = "DELETE FROM";
            sql += " T_ACTIVITY_EXT_DT";
            sql += " WHERE";
            sql += " ENTRY_DATE";
            sql += " = ";
            sql += "?";

            db.execSQL(sql, new Object[]{strDate});
        } catch (Exception e) {
            return false;
        }

        return true;
    }


    /**
     * 指定した日時のデータを取得する
     *
     * @param strDate 検索する日付
     * @param strTime 検索する時刻
     * @return 取得結果
     */
    public boolean loadByDateTime(String strDate, String strTime) {

        // Fills this object from the matching rows instead of returning them.
        try {
            String sql = "SELECT * FROM " + "T_ACTIVITY_EXT_DT";
            sql += " WHERE " + "ENTRY_DATE" + " = ?";
            sql += "   AND " + "ENTRY_TIME" + " = ?";
            sql += "   AND " + "DELETE_FLG" + " = " + 0;

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{strDate, strTime});

            int itemcount = cursor.getCount();
            cursor.moveToFirst();

            // Each row overwrites the same fields of this object, so with several matches the last
            // row read wins; with none, the fields keep their earlier values and the method still
            // returns true.
            for (int i = 0; i < itemcount; i++) {
                readFromCursor(cursor);
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 指定した期間の１時間毎の集計値を取得する
     *
     * @param yfrom 開始日
     * @param yto   終了日
     * @param list  取得結果
     * @return 取得結果
     */
    public boolean loadDailySums(String yfrom, String yto, ArrayList<ActivityExtDb> list) {

        try {

            String sql = "";
            sql += "";
            // SUBSTR(ENTRY_TIME, 1, 2) takes the first two characters, the hour, so all rows in
            // one hour of a date form one group; times starting with 09 share the group key "09".
            sql += " SELECT " + "ENTRY_DATE" + ", SUBSTR(" + "ENTRY_TIME" + ", 1, 2), ";
            sql += "   SUM(ACTIVITY), SUM(STEP) ";
            sql += " FROM T_ACTIVITY_EXT_DT";
            // Both bounds are inclusive and compared as text, so yfrom and yto must be in the
            // stored ENTRY_DATE form.
            sql += " WHERE (ENTRY_DATE >= ? ";
            sql += "   AND  ENTRY_DATE <= ?) ";
            sql += "   AND DELETE_FLG = 0";
            // An hour with no rows forms no group, so the list holds only hours that have data, in
            // date then hour order.
            sql += " GROUP BY ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2) ";
            sql += " ORDER BY ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2) ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{yfrom, yto});

            int itemcount = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < itemcount; i++) {

                ActivityExtDb rec = new ActivityExtDb();

                rec.setDate(cursor.getString(0));
                // Appends "00" to the hour key, so group "09" becomes time "0900".
                rec.setTime(cursor.getString(1)+"00");
                // SUM(ACTIVITY) goes into value and SUM(STEP) into step; the other fields of rec
                // keep their defaults.
                rec.setValue(cursor.getDouble(2));
                rec.setStep(cursor.getInt(3));

                // Results are appended, so entries already in list stay in front of them.
                list.add(rec);

                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 指定した日のデータを取得する
     *
     * @param ymd  対象日
     * @param list 取得結果
     * @return 取得結果
     */
    public boolean loadDayEntries(String ymd, ArrayList<ActivityExtDb> list) {

        try {

            String sql = "";
            sql += "";
            sql += " SELECT " + "ENTRY_DATE" + ", " + "ENTRY_TIME" + ", ";
            sql += "        ACTIVITY, STEP, TIME_KBN";
            sql += " FROM T_ACTIVITY_EXT_DT";
            sql += " WHERE ENTRY_DATE = ? ";
            sql += "   AND DELETE_FLG = 0";
            sql += " ORDER BY ENTRY_DATE, ENTRY_TIME";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{ymd});

            int itemcount = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < itemcount; i++) {

                ActivityExtDb rec = new ActivityExtDb();

                rec.setDate(cursor.getString(0));
                rec.setTime(cursor.getString(1));
                rec.setValue(cursor.getDouble(2));
                rec.setStep(cursor.getInt(3));
                // subId receives TIME_KBN, so readers of these records must take the time kind
                // from subId; the SUB_ID column itself is not read here.
                rec.setSubId(cursor.getInt(4));       // 時間区分

                list.add(rec);

                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            return false;
        }

        return true;
    }


    /**
     * 指定した時間範囲のデータを取得する
     *
     * @param data      取得結果
     * @param fromYear  開始年
     * @param fromMonth 開始月
     * @param fromDay   開始日
     * @param toYear    終了年
     * @param toMonth   終了月
     * @param toDay     終了日
     * @return 取得結果
     */
    public boolean loadRange(ArrayList<ActivityExtDb> data, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        // Passes false for valid, so soft-deleted rows are included.
        return loadRangeFiltered(data, fromYear, fromMonth, fromDay, toYear, toMonth, toDay, false);
    }

    /**
     * 指定した時間範囲のデータを取得する
     *
     * @param data      取得結果
     * @param fromYear  開始年
     * @param fromMonth 開始月
     * @param fromDay   開始日
     * @param toYear    終了年
     * @param toMonth   終了月
     * @param toDay     終了日
     * @param valid     削除されていないデータのみ取得(true)/全件取得(false)
     * @return 取得結果
     */
    public boolean loadRangeFiltered(ArrayList<ActivityExtDb> data, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay, boolean valid) {

        try {
            // Packs the parts into one yyyyMMdd-style number: month 3 and day 7 add 307, which
            // appears as 0307 after the year digits, so arithmetic does the zero-padding.
            int nDateFrom = fromYear * 10000 + fromMonth * 100 + fromDay;
            int nDateTo = toYear * 10000 + toMonth * 100 + toDay;

            String sql = "SELECT * FROM T_ACTIVITY_EXT_DT";
            // The numbers are quoted into the SQL as text, so ENTRY_DATE is compared as a string
            // with these digit-only values; the range is right only when ENTRY_DATE is stored in
            // the same digit-only form.
            sql += " WHERE (ENTRY_DATE >= '" + nDateFrom + "' ";
            sql += "   AND ENTRY_DATE <= '" + nDateTo + "' ) ";
            if(valid)
                sql += "   AND DELETE_FLG = 0 ";
            sql += " ORDER BY ENTRY_DATE , ENTRY_TIME  ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);

            int itemcount = cursor.getCount();
            cursor.moveToFirst();

            // Each row becomes a new ActivityExtDb filled by readFromCursor and appended to data,
            // so earlier entries in data stay in place.
            for (int i = 0; i < itemcount; i++) {

                ActivityExtDb rec = new ActivityExtDb();
                rec.readFromCursor(cursor);
                data.add(rec);
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            return false;
        }

        return true;
    }


    //特定の年月日の活動量の最大値を取得
    public boolean loadMaxActivity(String day, Double[] MaxActivity) {

        try {

            // MAX always yields exactly one row; when no row matches, its value is NULL.
            String sql = "SELECT MAX(ACTIVITY) FROM T_ACTIVITY_EXT_DT";
            sql += " WHERE ENTRY_DATE = ?";
            sql += "   AND DELETE_FLG = 0";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{day});

            int itemcount = cursor.getCount();
            cursor.moveToFirst();

            // Reset before reading so the output is 0.0 when nothing matches; MaxActivity must
            // have at least one element, otherwise the exception makes the method return false.
            MaxActivity[0] = 0.0d;

            for (int i = 0; i < itemcount; i++) {

                // Android's cursor returns 0.0 from getDouble for a NULL field, which matches the
                // reset value above.
                MaxActivity[0] = cursor.getDouble(0);
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            return false;
        }


        return true;
    }

    //未送信(DALVAREN_SEND = 0 または 10)で、登録日時が指定範囲内のデータを取得
    public boolean loadNotSentBetween(ArrayList<ActivityExtDb> data, String fromTime, String toTime){


        try {

            // Rows count as unsent when DALVAREN_SEND is 0 or 10; both update methods set 0, while
            // the insert paths take the value from their data.
            String sql = "SELECT * FROM T_ACTIVITY_EXT_DT";

            sql += " WHERE (DALVAREN_SEND = 0 "
                    + "  OR DALVAREN_SEND = 10) ";

            // The window is half-open: a SYNC_ENT_DATETIME equal to fromTime is included and one
            // equal to toTime is not, so consecutive windows sharing a bound never return a row
            // twice. There is no DELETE_FLG condition, so soft-deleted rows are returned too.
            sql += "   AND "
                    + "(SYNC_ENT_DATETIME >= ? ";

            sql += "   AND  SYNC_ENT_DATETIME <  ?) ";

            sql += " ORDER BY ENTRY_DATE , ENTRY_TIME  ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{fromTime, toTime});

            int itemcount = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < itemcount; i++) {
                ActivityExtDb rec = new ActivityExtDb();
                rec.readFromCursor(cursor);

                data.add(rec);
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {

            // Unlike most methods here, the failure is logged through AppState.logError before
            // false is returned.
            AppState.logError(getTableName() + " GetNotSendKikanData err!"
                    + " msg=" + e.getMessage());

            return false;
        }

        return true;
    }


    /**
     * Reads one non-deleted row for the date into this object.
     */
    public boolean loadFirstByDate(String strDate) {

        try {
            // There is no ORDER BY, so which row comes first is left to SQLite.
            String sql = "SELECT * FROM T_ACTIVITY_EXT_DT";
            sql += " WHERE ENTRY_DATE = ?";
            sql += "   AND DELETE_FLG = 0";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{strDate});

            int itemcount = cursor.getCount();
            cursor.moveToFirst();

            // Only the first row is read; the following moveToNext has no effect on the result.
            // With no rows the fields stay unchanged and the method still returns true.
            if (itemcount > 0) {
                readFromCursor(cursor);
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            return false;
        }

        return true;
    }


    /**
     * データ挿入(T_ACTIVITY_EXT_DT)
     *
     * @return 正常終了trueエラーの場合falseを返します
     */
    public boolean insertRecord(SQLiteDatabase db) {

        try {
            //データセット
            ContentValues objContentValues = new ContentValues();
            // date, time, value, step, the kinds, deviceId, subId, deleteFlg and dalvarenSend are
            // fields of the ActivityRecord base; ID is left out so SQLite assigns the next
            // AUTOINCREMENT value.
            objContentValues.put("ENTRY_DATE", date);
            objContentValues.put("ENTRY_TIME", time);
            objContentValues.put("ACTIVITY", value);
            objContentValues.put("STEP", step);
            objContentValues.put("SYNC_ENT_DATETIME", syncEntDatetime);
            objContentValues.put("DATA_KBN", dataKbn);
            objContentValues.put("TIME_KBN", timeKbn);
            objContentValues.put("DEVICE_ID", deviceId);
            objContentValues.put("SUB_ID", subId);
            objContentValues.put("DELETE_FLG", deleteFlg);
            objContentValues.put("DALVAREN_SEND", dalvarenSend);
            objContentValues.put("SOURCE_NAME", sourceName2);
            objContentValues.put("SOURCE_DEVICE_NAME", sourceDeviceName2);
            objContentValues.put("SOURCE_DEVICE_SERIAL", sourceDeviceSerial);

            // insertを実行
            if (db.insert("T_ACTIVITY_EXT_DT", null, objContentValues) == -1) {
                return false;
            }

        } catch (Exception e) {
            String err = e.getMessage();
            return false;
        }

        return true;
    }


    /**
     * 対象データを更新します
     *
     * @return 正常終了trueエラーの場合falseを返します
     */
    public boolean updateRecord(SQLiteDatabase db) {

        try {

            ContentValues objContentValues = new ContentValues();
            // ENTRY_DATE is written with the same value it is matched on, so it does not change,
            // and ENTRY_TIME is left out of the values; the three SOURCE columns are not updated.
            objContentValues.put("ENTRY_DATE", date);
            // 固定キーは設定しない
            objContentValues.put("ACTIVITY", value);
            objContentValues.put("STEP", step);
            objContentValues.put("SYNC_ENT_DATETIME", syncEntDatetime);
            objContentValues.put("DATA_KBN", dataKbn);
            objContentValues.put("TIME_KBN", timeKbn);
            objContentValues.put("DEVICE_ID", deviceId);
            objContentValues.put("SUB_ID", subId);
            objContentValues.put("DELETE_FLG", deleteFlg);
            objContentValues.put("DALVAREN_SEND", dalvarenSend);

            // Only date and time are matched, so every row at that date and time changes, whatever
            // its DATA_KBN, TIME_KBN or DELETE_FLG. String.valueOf turns a null date or time into
            // the text null.
            String strWhere = "ENTRY_DATE" + " = ? AND " + "ENTRY_TIME" + " = ?";
            String[] whereArg = {String.valueOf(date), String.valueOf(time)};
            // The count of changed rows that update returns is not checked, so true comes back
            // even when nothing matched.
            db.update("T_ACTIVITY_EXT_DT", objContentValues, strWhere, whereArg);

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    public String getSourceDeviceName2() {
        return sourceDeviceName2;
    }

    public String getSourceDeviceSerial() {
        return sourceDeviceSerial;
    }

    public String getSourceName2() {
        return sourceName2;
    }

    /**
     * Returns true when any non-deleted row exists for the date; false also covers a failed query.
     */
    public boolean hasRecordOnDate(String strDate) {

        boolean ret = false;

        try {
            String sql = "SELECT * FROM T_ACTIVITY_EXT_DT";
            sql += " WHERE ENTRY_DATE = ? ";
            sql += "   AND DELETE_FLG = 0";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{strDate});

            int itemcount = cursor.getCount();
            cursor.moveToFirst();

            if (itemcount != 0) {
                ret = true;
            }

            cursor.close();

        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * データのアプリのセッター
     *
     * @param sourceName2 データのアプリ
     */
    public void setSourceName2(String sourceName2) {
        this.sourceName2 = sourceName2;
    }

    /**
     * Assigns sourceDeviceName2; the setter and its parameter drop the 2 suffix.
     */
    public void setSourceDeviceName(String sourceDeviceName){
        this.sourceDeviceName2 = sourceDeviceName;
    }

    public void setSourceDeviceSerial(String uuid) {
        this.sourceDeviceSerial = uuid;
    }

    /**
     * カーソルからデータを読み込みます。
     *
     * @param cursor カーソル
     */
    public void readFromCursor(SQLiteCursor cursor) {

        try {
            // Positions 0 to 14 follow getColumnNames, so the cursor must come from SELECT * on
            // the full table; the aggregate and column-picking queries here fill their records
            // directly instead.
            id = cursor.getInt(0);//ID
            setDate(cursor.getString(1));//日付
            setTime(cursor.getString(2));//時間
            value = cursor.getDouble(3);//活動量
            step = cursor.getInt(4);//歩数
            syncEntDatetime = cursor.getString(5);//登録日付
            // From here on the columns exist only in the full table; on a table built by
            // getCreateTableShortSql this read throws, the exception is ignored, and fields read
            // above keep their new values while the rest keep their old ones.
            dataKbn = cursor.getInt(6);//データ区分
            timeKbn = cursor.getInt(7);//時間区分
            deviceId = cursor.getInt(8);//機器ID（入力）
            subId = cursor.getInt(9);//補助ID（入力）
            deleteFlg = cursor.getInt(10);//削除フラグ
            dalvarenSend = cursor.getInt(11);//ESMBG送信済み
            // These three columns are NOT NULL in the full table, so the text read back is empty
            // rather than null when no source was set.
            sourceName2 = cursor.getString(12);//データのアプリ
            sourceDeviceName2 = cursor.getString(13);//データの機種名
            sourceDeviceSerial = cursor.getString(14);//データの機種番号
        } catch (Exception ignored) {

        }
    }

}
