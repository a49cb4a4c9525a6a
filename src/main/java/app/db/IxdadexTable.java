/*
 * Keeps one row per device in T_IXDADEX_DT and reads, counts, updates and deletes those rows. A
 * device row is picked out by device type, serial and user id. insertRecord writes a DeviceData
 * field by field into the eight data columns, and the load methods rebuild DeviceData objects with
 * the same pairing. The updates and the insert run on a database handle passed in by the caller,
 * while lookups, counts and deleteRecord go through AppState.mainDb, so both must point at the
 * same database for a write to show up in a later read. Each method that runs SQL catches its own
 * exceptions and reports failure as false, 0 or a null or partial list.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.ixdadex.DeviceData;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * OMRON端末制御テーブル
 */
public class IxdadexTable extends ActivityRecord {

    /** テーブル名 */
    private static final String tableName = "T_IXDADEX_DT";

    /** カラム名 */
    private final static String columnSERIAL_ID = "SERIAL_ID";
    /**
     * These names build every SQL string below and serve as the ContentValues keys in
     * insertRecord. createTableSql spells the names out on its own, so renaming one here also
     * means editing that text.
     */
    private final static String columnCATEGORY_NO = "CATEGORY_NO";
    private final static String columnDEVICE_TYPE = "DEVICE_TYPE";
    private final static String columnUSER_ID = "USER_ID";
    private final static String columnREGISTERD_FLG = "REGISTERD_FLG";
    private final static String columnCOLLABO_FLG = "COLLABO_FLG";
    private final static String columnENTRY_TIME = "ENTRY_TIME";
    private final static String columnLAST_TIME = "LAST_TIME";

    /**
     * Computed once when the class loads, giving 9: ID plus the eight data columns. The name
     * constants it reads are compile-time constants, so they are already set at that point.
     */
    private static final int columnCount = columnNames().length;

    public static String getTableName(){
        return tableName;
    }

    /** テーブル構成定義 */
    public static String[] columnNames(){
        // A new array is built on each call, so changing the returned array affects no other
        // caller. Index i pairs with index i of columnTypes(); for example, index 5 is
        // REGISTERD_FLG with INTEGER DEFAULT 0.
        return new String[]{
                "ID",
                columnSERIAL_ID,
                columnCATEGORY_NO,
                columnDEVICE_TYPE,
                columnUSER_ID,
                columnREGISTERD_FLG,
                columnCOLLABO_FLG,
                columnENTRY_TIME,
                columnLAST_TIME
        };
    }

    /** テーブル構成属性定義 */
    public static String[] columnTypes(){
        // Must keep the same length and order as columnNames(), because entries are matched by
        // position. Adding a column means inserting into both arrays at the same index.
        return new String[]{
                "INTEGER PRIMARY KEY AUTOINCREMENT",
                "TEXT",
                "INTEGER",
                "TEXT",
                "INTEGER",
                "INTEGER DEFAULT 0",
                "INTEGER DEFAULT 0",
                "TEXT",
                "TEXT"
        };
    }

    public static int getColumnCount(){
        return columnCount;
    }

    /**
     * テーブル作成文字列
     * @return テーブル作成文字列
     */
    public static String createTableSql() {
        // Declares the same nine columns and types as columnNames() and columnTypes(), but as
        // literal text that does not follow edits to those arrays. ID is assigned by
        // AUTOINCREMENT, and both flag columns default to 0 when an insert leaves them out.
        return " CREATE TABLE T_IXDADEX_DT (      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,      SERIAL_ID                      TEXT,      CATEGORY_NO                    INTEGER,      DEVICE_TYPE                    TEXT,      USER_ID                        INTEGER,      REGISTERD_FLG                  INTEGER DEFAULT 0,      COLLABO_FLG                  \t INTEGER DEFAULT 0,      ENTRY_TIME                     TEXT,      LAST_TIME                      TEXT  ) ";
    }

    /**Omronデバイス連携フラグ更新*/
    public static boolean updateCollaboFlag(final SQLiteDatabase db,String id,String type,int stat,int vau){
        // Sets COLLABO_FLG to vau on rows matching device type, serial and user id. type and id
        // are bound as ? parameters, while vau and stat are written into the text as quoted
        // literals. With INTEGER column affinity SQLite turns a literal like '3' into the number
        // 3, so stat 3 matches USER_ID 3.
        try{
            String sql = "UPDATE "
                    + tableName
                    + " "
                    + " SET "
                    + columnCOLLABO_FLG
                    + " = "
                    + "\'"+vau+"\'"
                    + "  WHERE "
                    + columnDEVICE_TYPE
                    + " == "
                    + "?"
                    + " "+" AND "
                    + columnSERIAL_ID
                    + " == "
                    + "?"
                    + " "+" AND "
                    + columnUSER_ID
                    + " == "
                    +"\'"+stat+"\'"
                    + " ";

            if ("".equals(sql)) {
                return false;
            } else {
                // The argument order must follow the ? order in the WHERE text: device type first,
                // then serial. String.valueOf turns a null type or id into the text "null", which
                // then matches only rows storing that string.
                db.execSQL(sql, new Object[]{String.valueOf(type), String.valueOf(id)});
                // true only means execSQL raised no exception; it carries no affected-row count,
                // so a call that matched no row still returns true.
                return true;
            }
        }catch (Exception e){
            // A failure is logged at info level and turned into false, so the caller never sees
            // the exception.
            Log.i("InsertIXDADEXData", "UPDATE_err"+e.getMessage());
            e.getMessage();
            return false;
        }

    }
    /**Omronデバイス最終データ日時更新*/
    public static boolean updateLastTime( DeviceData dto, long epoch,SQLiteDatabase db) {
        try {
            // The pattern stops at seconds, so milliseconds in epoch are dropped. For example,
            // epoch 1500 in GMT formats as 1970/01/01 00:00:01.
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // Category-2 devices are stamped in GMT, and every other kind uses the default time
            // zone. So epoch 0 gives 1970/01/01 00:00:00 for kind 2 but 1970/01/01 09:00:00 for
            // another kind in a UTC+9 zone.
            if(dto.getKind() == 2 )
                simpledateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // DateFormat.format(Object) accepts a Number as milliseconds since 1970, which is why
            // the epoch is boxed instead of wrapped in a Date.
            String finalTime=simpledateformat.format(Long.valueOf(epoch));
            // The row is found by name as DEVICE_TYPE, serial as SERIAL_ID and status as USER_ID.
            // This is the same pairing insertRecord and the load methods use, so a loaded DTO
            // addresses its own row.
            String sql = "UPDATE "
                    + tableName
                    + " "
                    + " SET "
                    + columnLAST_TIME
                    + " = "
                    + "\'" + finalTime + "\'"
                    + "  WHERE "
                    + columnDEVICE_TYPE
                    + " == "
                    + "?"
                    + " " + " AND "
                    + columnSERIAL_ID
                    + " == "
                    + "?"
                    + " " + " AND "
                    + columnUSER_ID
                    + " == "
                    + "\'" + dto.getStatus() + "\'"
                    + " "
                    ;

            if ("".equals(sql)) {
                return false;
            } else {
                // Bound in WHERE order: name for DEVICE_TYPE, then serial for SERIAL_ID.
                db.execSQL(sql, new Object[]{String.valueOf(dto.getName()), String.valueOf(dto.getSerial())});
                Log.i("COL_LAST_TIME_time:",finalTime);
                return true;
            }

        } catch (Exception e) {
            Log.i("InsertIXDADEXData", "UPDATE_err" + e.getMessage());
            e.getMessage();
            return false;
        }
    }

    /**
     * Sets LAST_TIME to empty text, not NULL, for one device row. Unlike updateCollaboFlag, here
     * dev is the device type and id the serial, and they are bound in that order at execSQL.
     */
    public static boolean clearLastTime( SQLiteDatabase db,String id ,String dev,int stat){
        try{
            String sql = "UPDATE "
                    + tableName
                    + " "
                    + " SET "
                    + columnLAST_TIME
                    + " = "
                    + "\'"+"\'"
                    + "  WHERE "
                    + columnDEVICE_TYPE
                    + " == "
                    + "?"
                    + " "+" AND "
                    + columnSERIAL_ID
                    + " == "
                    + "?"
                    + " "+" AND "
                    + columnUSER_ID
                    + " == "
                    + "\'"+stat+"\'"
                    + " ";

            if ("".equals(sql)) {
                return false;
            } else {
                db.execSQL(sql, new Object[]{String.valueOf(dev), String.valueOf(id)});
                return true;
            }
        }catch (Exception e){
            Log.i("InsertIXDADEXData", "Int_last_err"+e.getMessage());
            e.getMessage();
            return false;
        }


    }

    /**カテゴリーNo2のCOLLABO_FLG LAST_TIME全て書き換え*/
    public static boolean clearCollaboFlags(SQLiteDatabase db){
        // Has no device condition, so every category-2 row gets COLLABO_FLG 0 and an empty
        // LAST_TIME. The effect is the same as clearCollaboAndLastTime(db, 2).
        try{
            String sql = "UPDATE "
                    + tableName
                    + " "
                    + " SET "
                    + columnCOLLABO_FLG +
                    " = "
                    + "\'" + "0" + "\'" + ",      "
                    + columnLAST_TIME
                    + " = "
                    + "\'" + "" + "\'"
                    + "  WHERE "
                    + columnCATEGORY_NO
                    + " == "
                    + "\'" + "2" + "\'"
                    + " ";

            // No bind arguments are needed because every value is a literal in the text.
            db.execSQL(sql);

            return true;
        }catch (Exception e){
            Log.i("InsertIXDADEXData", "UPDATE_err"+e.getMessage());
            e.getMessage();
            return false;
        }


    }

    /**カテゴリーNo指定のCOLLABO_FLG全て書き換え*/
    public static boolean clearCollaboByCategory(SQLiteDatabase db,int category){
        // Resets only COLLABO_FLG and leaves LAST_TIME alone, which is how it differs from
        // clearCollaboAndLastTime. A category with no rows still returns true.
        try{
            String sql = "UPDATE "
                    + tableName
                    + " "
                    + " SET "
                    + columnCOLLABO_FLG +
                    " = "
                    + "\'" + "0" + "\'"
                    + "  WHERE "
                    + columnCATEGORY_NO
                    + " == "
                    + "\'" + category + "\'"
                    + " ";

            if("".equals(sql)){
                return false;
            }else{
                db.execSQL(sql);
                return true;
            }

        }catch (Exception e){
            Log.i("InsertIXDADEXData", "UPDATE_err"+e.getMessage());
            e.getMessage();
            return false;
        }


    }

    /**カテゴリーNo指定のCOLLABO_FLG LAST_TIME書き換え*/
    public static boolean clearCollaboAndLastTime(SQLiteDatabase db,int category){
        // Clears both columns for one category. For example, category 1 resets rows with
        // CATEGORY_NO 1 and leaves category-2 rows as they were.
        try{
            String sql = "UPDATE "
                    + tableName
                    + " "
                    + " SET "
                    + columnCOLLABO_FLG +
                    " = "
                    + "\'" + "0" + "\'" + ",      "
                    + columnLAST_TIME
                    + " = "
                    + "\'" + "" + "\'"
                    + "  WHERE "
                    + columnCATEGORY_NO
                    + " == "
                    + "\'" + category + "\'"
                    + " ";

            if("".equals(sql)){
                return false;
            }else{
                db.execSQL(sql);
                return true;
            }

        }catch (Exception e){
            Log.i("InsertIXDADEXData", "UPDATE_err"+e.getMessage());
            e.getMessage();
            return false;
        }


    }

    /**カテゴリーNo指定の連携フラグ済み件数*/
    public static  int countCollaboByCategory(int category){
        // Counts by fetching every matching row with SELECT * and reading the cursor's row count.
        // It returns 0 on any exception, which a caller cannot tell apart from an empty result.
        try{
            // Read methods use the shared AppState.mainDb, while write methods use the db passed in by
            // the caller.
            String query = "SELECT * FROM "
                    + tableName
                    + " WHERE "
                    + columnCOLLABO_FLG
                    + " == "
                    + "\'" + 1 + "\'"
                    + " ";

            // The appended clause gives WHERE COLLABO_FLG == '1' AND CATEGORY_NO == '<category>'.
            final String sql = query+" AND"
                    + "   "+columnCATEGORY_NO
                    + " == "
                    + "\'" + category + "\'"
                    + " ";
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            final int count = cursor.getCount();
            cursor.moveToFirst();
            cursor.close();
            return count;

        }catch (Exception e){


            return 0;
        }

    }


    /**OMRONデバイス状態を取得*/
    public static ArrayList<DeviceData> loadRegistered() {
        // Returns null, not an empty list, when no row has REGISTERD_FLG 1, so callers must check
        // for null. If an exception occurs partway, the list built so far is returned.
        final ArrayList<DeviceData> mArrayList = new ArrayList<DeviceData>();
        try {
            // The order of this select list fixes the indexes read below: 0 serial, 1 category, 2
            // device type, 3 user id, 4 registered flag, 5 collabo flag, 6 entry time, 7 last
            // time.
            String query = "SELECT "
                    +columnSERIAL_ID+","+columnCATEGORY_NO+","+columnDEVICE_TYPE+","+columnUSER_ID+","+columnREGISTERD_FLG
                    +","+columnCOLLABO_FLG+","+columnENTRY_TIME+","+columnLAST_TIME
                    + " FROM "
                    + tableName
                    + " WHERE "
                    + columnREGISTERD_FLG
                    + " == "
                    + "\'" + String.valueOf(1) + "\'"
                    + " ";


            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(query, null);
            int count = cursor.getCount();
            // Puts the cursor on row 0. The loop then reads exactly count rows, calling moveToNext
            // after each one.
            cursor.moveToFirst();

            if(count > 0) {

                for(int i = 0; i < count; i++) {
                    // Each column goes back into the DeviceData field insertRecord takes it from,
                    // such as USER_ID into status. A loaded object can therefore be passed to
                    // updateLastTime, deleteRecord or isNotExist to address the same row.
                    DeviceData dto = new DeviceData();
                    dto.setSerial(cursor.getString(0));
                    dto.setKind(cursor.getInt(1));
                    dto.setName(cursor.getString(2));
                    dto.setStatus(cursor.getInt(3));
                    dto.setSyncState(cursor.getInt(4));
                    dto.setRecordCount(cursor.getInt(5));
                    dto.setAddress(cursor.getString(6));
                    dto.setNote(cursor.getString(7));
                    mArrayList.add(dto);
                    cursor.moveToNext();

                }
                cursor.close();
            }else{
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return mArrayList;
    }

    /**OMRONデバイス状態を取得*/
    public static ArrayList<DeviceData> loadAll(){
        // Uses the same mapping and the same null-when-empty rule as loadRegistered. There is no
        // WHERE, so unregistered rows are included too.
        final ArrayList<DeviceData> mArrayList = new ArrayList<DeviceData>();
        try {
            String query = "SELECT "
                    +columnSERIAL_ID+","+columnCATEGORY_NO+","+columnDEVICE_TYPE+","+columnUSER_ID+","+columnREGISTERD_FLG
                    +","+columnCOLLABO_FLG+","+columnENTRY_TIME+","+columnLAST_TIME
                    + " FROM "
                    + tableName;

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(query, null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            if(count > 0) {

                for(int i = 0; i < count; i++) {
                    DeviceData dto = new DeviceData();
                    dto.setSerial(cursor.getString(0));
                    dto.setKind(cursor.getInt(1));
                    dto.setName(cursor.getString(2));
                    dto.setStatus(cursor.getInt(3));
                    dto.setSyncState(cursor.getInt(4));
                    dto.setRecordCount(cursor.getInt(5));
                    dto.setAddress(cursor.getString(6));
                    dto.setNote(cursor.getString(7));
                    mArrayList.add(dto);
                    cursor.moveToNext();

                }
                cursor.close();
            }else{
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return mArrayList;
    }

    /**カテゴリーNo指定のOMRONデバイス状態を取得*/
    public static ArrayList<DeviceData> loadRegisteredByCategory(int category) {
        // Returns one category's rows that have REGISTERD_FLG 1. For example, category 2 builds
        // WHERE CATEGORY_NO == '2' AND REGISTERD_FLG == '1'.
        final ArrayList<DeviceData> mArrayList = new ArrayList<DeviceData>();
        try {
            String query = "SELECT "
                    +columnSERIAL_ID+","+columnCATEGORY_NO+","+columnDEVICE_TYPE+","+columnUSER_ID+","+columnREGISTERD_FLG
                    +","+columnCOLLABO_FLG+","+columnENTRY_TIME+","+columnLAST_TIME
                    + " FROM "
                    + tableName
                    + " WHERE "
                    + columnCATEGORY_NO
                    + " == "
                    + "\'" + category + "\'"
                    + " ";

            String sql =query+ " AND"
                    + "   "+columnREGISTERD_FLG
                    + " == "
                    + "\'" + 1 + "\'"
                    + " ";
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            if(count > 0) {

                for(int i = 0; i < count; i++) {
                    DeviceData dto = new DeviceData();
                    dto.setSerial(cursor.getString(0));
                    dto.setKind(cursor.getInt(1));
                    dto.setName(cursor.getString(2));
                    dto.setStatus(cursor.getInt(3));
                    dto.setSyncState(cursor.getInt(4));
                    dto.setRecordCount(cursor.getInt(5));
                    dto.setAddress(cursor.getString(6));
                    dto.setNote(cursor.getString(7));
                    mArrayList.add(dto);
                    cursor.moveToNext();

                }
                cursor.close();
            }else{
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return mArrayList;
    }
/**カテゴリーNo指定のOMRONデバイス状態を取得*/
    public static ArrayList<DeviceData> loadCollaboByCategory(int category) {
        // Three conditions are joined with AND: COLLABO_FLG 1, the given category and
        // REGISTERD_FLG 1. A linked row that is not registered is therefore left out.
        final ArrayList<DeviceData> mArrayList = new ArrayList<DeviceData>();
        try {
            String query = "SELECT "
                    +columnSERIAL_ID+","+columnCATEGORY_NO+","+columnDEVICE_TYPE+","+columnUSER_ID+","+columnREGISTERD_FLG
                    +","+columnCOLLABO_FLG+","+columnENTRY_TIME+","+columnLAST_TIME
                    + " FROM "
                    + tableName
                    + " WHERE "
                    + columnCOLLABO_FLG
                    + " == "
                    + "\'" + 1 + "\'"
                    + " ";

            String sql =query+ " AND"
                    + "   "+columnCATEGORY_NO
                    + " == "
                    + "\'" + category + "\'"
                    + " ";
            // sql is extended a second time instead of being rebuilt, so the clause order is
            // collabo, category, registered.
            sql = sql+ " AND"
                    + "   "+columnREGISTERD_FLG
                    + " == "
                    + "\'" + 1 + "\'"
                    + " ";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            if(count > 0) {

                for(int i = 0; i < count; i++) {
                    DeviceData dto = new DeviceData();
                    dto.setSerial(cursor.getString(0));
                    dto.setKind(cursor.getInt(1));
                    dto.setName(cursor.getString(2));
                    dto.setStatus(cursor.getInt(3));
                    dto.setSyncState(cursor.getInt(4));
                    dto.setRecordCount(cursor.getInt(5));
                    dto.setAddress(cursor.getString(6));
                    dto.setNote(cursor.getString(7));
                    mArrayList.add(dto);
                    cursor.moveToNext();

                }
                cursor.close();
            }else{
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return mArrayList;
    }

    /**カテゴリーNo2のOmronデバイス登録件数*/
    public static int countRegisteredCategoryTwo(){
        // Counts category-2 rows with REGISTERD_FLG 1. This equals the size of
        // loadRegisteredByCategory(2), except that method returns null where this returns 0.
        try{
            String query = "SELECT * FROM "
                    + tableName
                    + " WHERE "
                    + columnREGISTERD_FLG
                    + " == "
                    + "\'" + 1 + "\'"
                    + " ";

            final String sql = query+" AND"
                    + "   "+columnCATEGORY_NO
                    + " == "
                    + "\'" + "2" + "\'"
                    + " ";
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            final int count = cursor.getCount();
            cursor.moveToFirst();
            cursor.close();
            return count;

        }catch (Exception e){


            return 0;
        }

    }
    /**カテゴリーNo2の件数*/
    public static int countCategoryTwo(){
        // Gives the same result as countByCategory(2): every category-2 row, whatever its flags.
        try{
            String query = "SELECT * FROM "
                    + tableName;


            final String sql = query+" WHERE "
                    + columnCATEGORY_NO
                    + " == "
                    + "\'" + "2" + "\'"
                    + " ";
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            final int count = cursor.getCount();
            cursor.moveToFirst();
            cursor.close();
            return count;

        }catch (Exception e){
            e.getMessage();
            return 0;
        }

    }

    /**全件数*/
    public static int countAll(){
        // Counts every row in the table by loading them all, and returns 0 on an exception.
        try{
            String query = "SELECT * FROM "
                    + tableName;
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(query, null);
            final int count = cursor.getCount();
            cursor.moveToFirst();
            cursor.close();
            return count;

        }catch (Exception e){


            return 0;
        }

    }

    /**カテゴリーNo指定の件数*/
    public static  int countByCategory(int category){
        try{
            String query = "SELECT * FROM "
            + tableName;

            final String sql = query+" WHERE "
                    + columnCATEGORY_NO
                    + " == "
                    + "\'" + category + "\'"
                    + " ";
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            final int count = cursor.getCount();
            cursor.moveToFirst();
            cursor.close();
            return count;

        }catch (Exception e){
            e.getMessage();
            return 0;
        }

    }

    /**
     * Writes a DeviceData as a new row and lets SQLite assign ID; a null dto returns false before
     * the database is touched. The result depends only on whether an exception was raised, and the
     * row id returned by insert plays no part.
     */
    public static boolean insertRecord(DeviceData dto, SQLiteDatabase db) {
        if (dto == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            // Pairing of fields to columns: serial to SERIAL_ID, kind to CATEGORY_NO, name to
            // DEVICE_TYPE, status to USER_ID, syncState to REGISTERD_FLG, recordCount to
            // COLLABO_FLG, address to ENTRY_TIME, note to LAST_TIME.
            values.put(columnSERIAL_ID, dto.getSerial());
            values.put(columnCATEGORY_NO, dto.getKind());
            values.put(columnDEVICE_TYPE, dto.getName());
            values.put(columnUSER_ID, dto.getStatus());
            values.put(columnREGISTERD_FLG, dto.getSyncState());
            values.put(columnCOLLABO_FLG, dto.getRecordCount());
            values.put(columnENTRY_TIME, dto.getAddress());
            values.put(columnLAST_TIME, dto.getNote());
            db.insert(tableName, null, values);


        } catch (Exception e) {
            e.getMessage();
            Log.i("InsertIXDADEXData", "inset_err" + e.getMessage());
            return false;
        }
        return true;
    }

    /**Omronデバイス削除（カーソルの件数取得時に削除が実行される）*/
    public static int deleteRecord(DeviceData dto){
        // Matches rows on the same three keys as updateLastTime and isNotExist, but runs on
        // AppState.mainDb rather than a handle passed in. The int returned is the cursor's row
        // count, and it is 0 when an exception is caught, including for a null dto.
        try{
            String delete = "DELETE FROM "
                    + tableName;

            final String sql = delete+" WHERE "
                    + columnDEVICE_TYPE
                    + " == "
                    + "?"
                    + " "+" AND "
                    + columnSERIAL_ID
                    + " == "
                    + "?"
                    + " "+" AND "
                    + columnUSER_ID
                    + " == "
                    + "\'" + dto.getStatus() + "\'"
                    + " ";

            // Bound in WHERE order: name for DEVICE_TYPE, then serial for SERIAL_ID.
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql,
                    new String[]{String.valueOf(dto.getName()), String.valueOf(dto.getSerial())});
            final int count = cursor.getCount();
            cursor.moveToFirst();
            cursor.close();
            return count;

        }catch (Exception e){


            return 0;
        }


    }

    /**Omronデバイス登録の判定*/
    public static boolean isNotExist(DeviceData dto){
        // Starts false and becomes true only when the query succeeds and finds no matching row. An
        // exception, such as a null dto, leaves it false, so a failed lookup reads the same as a
        // device that exists.
        Boolean exist = false;  // データ存在確認結果
        int count;  // レコード件数

        String sql;

        // SQL実行
        SQLiteCursor cursor = null;

        // 機種情報取得結果の取得
        try {
            // Uses the same WHERE keys as deleteRecord and updateLastTime, so a true result means
            // those calls would match no row for this dto.
            sql = "SELECT * FROM "
                    + tableName +" WHERE "
                    + columnDEVICE_TYPE +" == "
                    + "?"
                    + " "+" AND "
                    + columnSERIAL_ID
                    + " == "
                    + "?"
                    + " "+" AND "
                    + columnUSER_ID
                    + " == "
                    + "\'"+dto.getStatus() + "\'"
                    + " ";
            cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql,
                    new String[]{String.valueOf(dto.getName()), String.valueOf(dto.getSerial())});
            count = cursor.getCount();

            cursor.close();
            // For example, one stored row with the same type, serial and status gives count 1, so
            // the method returns false. No match gives count 0 and true.
            if (count <= 0) {
                exist = true;
            }
        } catch (Exception e) {
            Log.i("IsExistIXDADEXTime", "IsExist_err"+e.getMessage());
        }

        return exist;
    }
}
