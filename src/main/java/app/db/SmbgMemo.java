/*
 * Maps rows of the T_SMBGMEMO_DT table, which holds dated memos with text, optional picture bytes
 * and a self-assessment value, to objects, with date, id and sync bookkeeping kept in fields
 * inherited from RecordBase. Static members describe the schema and shift the DALVAREN_SEND status
 * of pending rows (0 or 1) to 10 or 11. Instance loaders query the shared AppState.mainDb and fill
 * either this object or new objects appended to a caller's list, always through readFromCursor.
 * Writers take the database as an argument and build rows from the fields. Deletion is soft,
 * through DELETE_FLG, and database errors are caught instead of thrown.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Before calling the writers or the date-keyed loaders, set year, month, day and, where a row is
 * targeted by ID, recordId.
 */
public class SmbgMemo extends RecordBase
{
    /**
     * Written to MEMO as given, so null becomes a NULL column.
     */
    private String memo;

    /**
     * Encoded image bytes stored in PIC_DATA; null means no picture, and the size getters then
     * return 0.
     */
    private byte[] picData;

    /**
     * Written to SELF_ASS on every insert and update, so the column default of 0 applies only to
     * rows written elsewhere.
     */
    private int selfAssess;

    /**
     * Computed once, at class initialisation, from the 13 names returned by columnNames.
     */
    private static final int columnCount = columnNames().length;

    public static String[] columnNames()
    {
        // Index i must be column i of createTableSql, because readFromCursor reads SELECT *
        // results by position 0 to 12.
        String[] array = new String[13];
        
        array[0] = "ID";
        array[1] = "MEAS_YEAR";
        array[2] = "MEAS_MONTH";
        array[3] = "MEAS_DAY";
        array[4] = "MEMO";
        array[5] = "DALVAREN_SEND";
        array[6] = "DEVICE_ID";
        array[7] = "SUB_ID";
        array[8] = "DELETE_FLG";
        array[9] = "SYNC_ENT_DATETIME";
        array[10] = "SYNC_KEY_DATETIME";
        array[11] = "PIC_DATA";
        array[12] = "SELF_ASS";
        
        return array;
    }

    public static String[] columnTypes()
    {
        // Parallel to columnNames: entry i gives the type of the column named at index i.
        String[] array = new String[13];
        
        array[0] = "INTEGER PRIMARY KEY AUTOINCREMENT";
        array[1] = "INTEGER";
        array[2] = "INTEGER";
        array[3] = "INTEGER";
        array[4] = "TEXT";
        array[5] = "INTEGER";
        array[6] = "INTEGER";
        array[7] = "INTEGER";
        array[8] = "INTEGER";
        array[9] = "TEXT";
        array[10] = "TEXT";
        array[11] = "BLOB";
        array[12] = "INTEGER NOT NULL DEFAULT 0";
        
        return array;
    }

    public static String createTableSql()
    {
        // Repeats the names and types from the two arrays above. To add or reorder a column,
        // change all three together with readFromCursor, or positional reads will land in the
        // wrong fields.
        return " CREATE TABLE " + getTableName() + "  ("
                + "      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "      MEAS_YEAR                      INTEGER,"
                + "      MEAS_MONTH                     INTEGER,"
                + "      MEAS_DAY                       INTEGER,"
                + "      MEMO                           TEXT,"
                + "      DALVAREN_SEND                     INTEGER,"
                + "  DEVICE_ID         INTEGER,"
                + "  SUB_ID            INTEGER,"
                + "  DELETE_FLG        INTEGER,"
                + "  SYNC_ENT_DATETIME TEXT,"
                + "  SYNC_KEY_DATETIME TEXT,"
                + "  PIC_DATA          BLOB,"
                + "  SELF_ASS          INTEGER NOT NULL DEFAULT 0  ) ";
    }

    public static int getColumnCount()
    {
        return columnCount;
    }

    public static String getTableName()
    {
        // Every statement in this class builds its table reference from this one name.
        return "T_SMBGMEMO_DT";
    }

    /* Shifts the send status of unsent rows (0 or 1) by 10 */
    public static void increaseSendStatus(SQLiteDatabase database)
    {
        // Rows at 0 become 10 and rows at 1 become 11. Already shifted rows no longer match, so a
        // second call leaves them alone. After the update a commit statement runs, and any
        // exception from either step is swallowed without a signal to the caller.
        try
        {
            String sql = "";
            sql += "UPDATE " + getTableName() + " ";
            sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
            sql += " WHERE (DALVAREN_SEND = 0 ";
            sql += "   OR   DALVAREN_SEND = 1) ";
            database.execSQL(sql);
            sql = "commit";
            database.execSQL(sql);
        }
        catch (Exception e)
        {
        }
    }

    /* Same as increaseSendStatus, limited to the given measurement date range */
    public static void updateSendStatusInRange(SQLiteDatabase database,
            int aFromYear, int aFromMonth, int aFromDay,
            int aToYear, int aToMonth, int aToDay)
    {
        try
        {
            String sql = "";
            sql += "UPDATE " + getTableName() + " ";
            sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
            sql += " WHERE (DALVAREN_SEND = 0 ";
            sql += "   OR   DALVAREN_SEND = 1) ";
            // Dates become keys of the form year*10000 + month*100 + day. For example, month 12,
            // day 31 adds 1231, so keys sort in calendar order while month and day stay below 100.
            // Both bounds are inclusive.
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) >= ";
            // The key is computed in Java and concatenated as a numeric literal, so it is not
            // bound as a parameter.
            sql += (aFromYear * 10000 + aFromMonth * 100 + aFromDay);
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= ";
            sql += (aToYear * 10000 + aToMonth * 100 + aToDay);
            database.execSQL(sql);
            sql = "commit";
            database.execSQL(sql);
        }
        catch (Exception e)
        {
            ;
        }
    }

    public void markDeleted(SQLiteDatabase db)
    {
        try
        {
            // Soft delete only: the row stays in the table with DELETE_FLG = 1. DALVAREN_SEND goes
            // back to 0 and the entry time is refreshed, so range-based sync queries pick up the
            // change.
            String sql = "UPDATE " + getTableName() + " "
                    + " SET DELETE_FLG = 1, "
                    + "     DALVAREN_SEND = 0, "
                    + "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' "
                    + " WHERE ID = " + recordId;
            // The row is chosen by recordId. If no row has that ID, the update changes nothing and
            // raises no error.
            db.execSQL(sql);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Soft-deletes the live memos of one day that carry a different sync key and an earlier entry
     * time than the given values, and marks them pending with DALVAREN_SEND = 0. Unlike
     * markDeleted, it leaves SYNC_ENT_DATETIME as it was.
     */
    public void deleteUnsyncedData(SQLiteDatabase db, int aBaseYear, int aBaseMonth,
            int aBaseDay, String aSyncKeyDateTime, String aSyncEntDateTime)
    {
        try
        {
            // Under SQL's NULL rules, rows whose SYNC_KEY_DATETIME or SYNC_ENT_DATETIME is NULL
            // make the condition NULL, so they are never deleted here.
            String sql = "UPDATE " + getTableName() + " "
                    + " SET DELETE_FLG = 1, "
                    + "     DALVAREN_SEND = 0 "
                    + " WHERE NOT SYNC_KEY_DATETIME = ? "
                    + " AND DELETE_FLG = 0"
                    + " AND SYNC_ENT_DATETIME < ?"
                    + " AND MEAS_YEAR = " + aBaseYear
                    + " AND MEAS_MONTH = " + aBaseMonth
                    + " AND MEAS_DAY = " + aBaseDay;
            // String.valueOf turns a null argument into the text "null", which is then bound and
            // compared like any other string.
            db.execSQL(sql, new Object[] { String.valueOf(aSyncKeyDateTime), String.valueOf(aSyncEntDateTime) });
        }
        catch (Exception e)
        {
            // Failures are logged only and never reach the caller.
            AppState.logError("T_SMBGMEMO_DT DeleteNoSyncData err! msg=" + e.getMessage());
        }
    }

    /**
     * Returns true when at least one live row has recordId as its ID. Each matching row is read
     * into this object in turn, so the last one read wins. On false, the fields keep their earlier
     * values.
     */
    public boolean loadById()
    {
        Boolean ret = false;
		SQLiteCursor cursor;
		
        try
        {
            String sql = "SELECT * FROM " + getTableName()
                    + " WHERE ID IS NOT NULL "
                    + "   AND DELETE_FLG = 0 "
                    + "   AND ID = " + recordId + " ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            
            int count = cursor.getCount();
            // On an empty cursor moveToFirst fails and count is 0, so the loop body never runs.
            cursor.moveToFirst();
            for (int i = 0; i < count; i++)
            {
                readFromCursor(cursor);
                cursor.moveToNext();
                ret = true;
            }
            cursor.close();
        }
        catch (Exception e)
        {
            ret = false;
        }
        
        return ret;
    }

    /**
     * Appends every live memo whose date equals this object's year, month and day to list, without
     * clearing it first. Returns false only when an exception occurs, so an empty day still
     * returns true.
     */
    public boolean loadByMeasDate(ArrayList<SmbgMemo> list)
    {
        Boolean ret = true;
		SQLiteCursor cursor;
		
        try
        {
            String sql = "SELECT * FROM " + getTableName()
                    + " WHERE MEAS_YEAR IS NOT NULL "
                    + "   AND DELETE_FLG = 0 "
                    + "   AND MEAS_YEAR = " + year
                    + "   AND MEAS_MONTH = " + month
                    + "   AND MEAS_DAY = " + day
                    + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";
            
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++)
            {
                SmbgMemo d = new SmbgMemo();
                d.readFromCursor(cursor);
                list.add(d);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            ret = false;
        }
        
        return ret;
    }

    /* Returns 0: not found, 1: found only as deleted, 2: found and loaded, 3: error */
    public int findRecordState()
    {
        int ret;
		SQLiteCursor cursor;
		
        try
        {
            String sql = "SELECT * FROM " + getTableName()
                    + " WHERE ID IS NOT NULL "
                    + "   AND DELETE_FLG = 0 "
                    + "   AND ID = " + recordId + " ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            
            int count = cursor.getCount();
            cursor.moveToFirst();
            // No live row: a second query checks for a soft-deleted row with the same ID to tell
            // state 1 from state 0.
            if (count == 0)
            {
                sql = "SELECT * FROM " + getTableName()
                        + " WHERE ID IS NOT NULL "
                        + "   AND DELETE_FLG = 1 "
                        + "   AND ID = " + recordId + " ";
                cursor.close();
                cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
                if (cursor.getCount() > 0)
                    ret = 1;
                else
                    ret = 0;
            }
            else
            {
                // State 2 is returned only after the live row's values are copied into this
                // object, so callers can use the fields directly.
                for (int i = 0; i < count; i++)
                {
                    readFromCursor(cursor);
                    cursor.moveToNext();
                }
                ret = 2;
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // Any exception, including one from either query, gives 3.
            ret = 3;
        }
        
        return ret;
    }

    public boolean queryByDateRange(ArrayList<SmbgMemo> list,
            int t1y, int t1m, int t1d, int t2y, int t2m, int t2d)
    {
        // Passes onlyNormal = false, so soft-deleted rows are returned too.
        return queryByDateRangeFiltered(list, t1y, t1m, t1d, t2y, t2m, t2d, false);
    }

    public boolean queryByDateRangeFiltered(ArrayList<SmbgMemo> list,
            int t1y, int t1m, int t1d, int t2y, int t2m, int t2d, boolean onlyNormal)
    {
        Boolean ret = true;
		SQLiteCursor cursor;
		
        try
        {
            String sql = "SELECT * FROM " + getTableName()
                    + " WHERE MEAS_YEAR IS NOT NULL ";
            // With onlyNormal set, rows with DELETE_FLG = 1 are skipped. Otherwise every row in
            // the date range is appended, whatever its flag.
            if (onlyNormal)
                sql += "   AND DELETE_FLG = 0 ";
            sql += "   AND (MEAS_YEAR * 10000 + "
                    + "        MEAS_MONTH * 100 + "
                    + "        MEAS_DAY) >= "
                    + (t1y * 10000 + t1m * 100 + t1d)
                    + "   AND (MEAS_YEAR * 10000 + "
                    + "        MEAS_MONTH * 100 + "
                    + "        MEAS_DAY) <= "
                    + (t2y * 10000 + t2m * 100 + t2d)
                    + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++)
            {
                SmbgMemo d = new SmbgMemo();
                d.readFromCursor(cursor);
                list.add(d);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            ret = false;
        }
        
        return ret;
    }

    /**
     * Collects live rows still at send status 0 or 1, in date order. After increaseSendStatus
     * those rows are at 10 or 11 and no longer appear here.
     */
    public boolean loadUnsent(ArrayList<SmbgMemo> list)
    {
        Boolean ret = true;
		SQLiteCursor cursor;
		
        try
        {
            String sql = "SELECT * FROM " + getTableName()
                    + " WHERE (DALVAREN_SEND = 0 "
                    + "  OR DALVAREN_SEND = 1) "
                    + "   AND DELETE_FLG = 0 "
                    + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++)
            {
                SmbgMemo d = new SmbgMemo();
                d.readFromCursor(cursor);
                list.add(d);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            String s = e.getMessage();
            ret = false;
        }
        
        return ret;
    }

    public boolean loadUnsentBySyncRange(ArrayList<SmbgMemo> list, String aFromDT, String aToDT)
    {
        Boolean ret = true;
		SQLiteCursor cursor;
		
        try
        {
            // Unlike loadUnsent, this has no DELETE_FLG filter, so rows soft-deleted by
            // markDeleted or replaceRecord (which reset DALVAREN_SEND to 0) are returned here. The
            // same happens with rows shifted from 0 to 10.
            String sql = "SELECT * FROM " + getTableName()
                    + " WHERE (DALVAREN_SEND = 0 "
                    + "  OR DALVAREN_SEND = 10) ";
            
            // The range is half-open, from >= aFromDT to < aToDT, and compared as text. Timestamp
            // strings must sort lexicographically in time order for it to select the right rows.
            // Rows shifted from 1 to 11 fall outside the status test.
            sql += "   AND (SYNC_ENT_DATETIME >= ? "
                    + "   AND  SYNC_ENT_DATETIME <  ?) ";
            
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    new String[] { String.valueOf(aFromDT), String.valueOf(aToDT) });
            
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++)
            {
                SmbgMemo d = new SmbgMemo();
                d.readFromCursor(cursor);
                list.add(d);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            AppState.logError("T_SMBGMEMO_DT GetNotSendKikanData err! msg=" + e.getMessage());
            ret = false;
        }
        
        return ret;
    }

    /**
     * Matches one day with no DELETE_FLG filter, so deleted rows count too. Returns true if any
     * row matched.
     */
    public boolean loadByDate(int t1y, int t1m, int t1d)
    {
        Boolean ret = false;
		SQLiteCursor cursor;
		
        try
        {
            String sql = "SELECT * FROM " + getTableName()
                    + " WHERE ID IS NOT NULL "
                    + "   AND MEAS_YEAR = " + t1y + " "
                    + "   AND MEAS_MONTH = " + t1m + " "
                    + "   AND MEAS_DAY = " + t1d + " ";
            // Rows come in ascending entry time, with NULLs first in SQLite, and each overwrites
            // this object's fields, so the row with the latest SYNC_ENT_DATETIME is the one left
            // loaded.
            sql += "   ORDER BY SYNC_ENT_DATETIME";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++)
            {
                readFromCursor(cursor);
                cursor.moveToNext();
                ret = true;
            }
            cursor.close();
        }
        catch (Exception e)
        {
            ret = false;
        }
        
        return ret;
    }

    /**
     * Appends the other live memos on this object's date, leaving out this object's own row.
     */
    public boolean loadSameDateOthers(ArrayList<SmbgMemo> list)
    {
        Boolean ret = true;
		SQLiteCursor cursor;
		
        try
        {
            String sql = "SELECT * FROM " + getTableName()
                    + " WHERE MEAS_YEAR IS NOT NULL "
                    + "   AND DELETE_FLG = 0 ";
            // A negative recordId adds no exclusion, so every live memo of the day is returned.
            if (recordId >= 0)
                sql += "   AND ID != " + recordId;
            sql += "   AND MEAS_YEAR = " + year
                    + "   AND MEAS_MONTH = " + month
                    + "   AND MEAS_DAY = " + day
                    + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++)
            {
                SmbgMemo d = new SmbgMemo();
                d.readFromCursor(cursor);
                list.add(d);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            ret = false;
        }
        
        return ret;
    }

    /* Marks the existing memos of the same day as deleted, then inserts this one */
    public void replaceRecord(SQLiteDatabase db)
    {
        try
        {
            // Soft-deletes every live memo of the same day before inserting. If memos are only
            // saved through this method, at most one row per day has DELETE_FLG = 0. Resetting
            // DALVAREN_SEND to 0 lets the deletion count as pending again.
            String sCmd = "UPDATE " + getTableName() + " "
                    + " SET DELETE_FLG = 1, "
                    + "     DALVAREN_SEND = 0, "
                    + "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' "
                    + " WHERE MEAS_YEAR = " + year
                    + "   AND MEAS_MONTH = " + month
                    + "   AND MEAS_DAY = " + day
                    + "   AND DELETE_FLG = 0";
            db.execSQL(sCmd);
            
            // ID is not supplied, so AUTOINCREMENT assigns one. The new ID returned by insert is
            // discarded, and recordId keeps its previous value.
            ContentValues values = new ContentValues();
            
            values.put("MEAS_YEAR", year);
            values.put("MEAS_MONTH", month);
            values.put("MEAS_DAY", day);
            values.put("MEMO", memo);
            // Columns are filled from the inherited fields in the same pairing that readFromCursor
            // reads them back (DALVAREN_SEND with deviceId, DEVICE_ID with level, SUB_ID with
            // clearFlg, DELETE_FLG with status). Change both places together or a round trip will
            // move values between columns.
            values.put("DALVAREN_SEND", deviceId);
            values.put("DEVICE_ID", level);
            values.put("SUB_ID", clearFlg);
            values.put("DELETE_FLG", status);
            // Each of the two sync columns gets its own fresh timestamp call, not values taken
            // from the object.
            values.put("SYNC_ENT_DATETIME", AppState.currentTimestamp());
            values.put("SYNC_KEY_DATETIME", AppState.currentTimestamp());
            values.put("PIC_DATA", picData);
            values.put("SELF_ASS", selfAssess);
            db.insert(getTableName(), null, values);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Inserts the fields as they stand, including the object's own sync timestamps. It neither
     * soft-deletes other memos of the day nor updates recordId with the assigned ID.
     */
    public void insertRecord(SQLiteDatabase db)
    {
        try
        {
            ContentValues values = new ContentValues();
            
            values.put("MEAS_YEAR", year);
            values.put("MEAS_MONTH", month);
            values.put("MEAS_DAY", day);
            values.put("MEMO", memo);
            values.put("DALVAREN_SEND", deviceId);
            values.put("DEVICE_ID", level);
            values.put("SUB_ID", clearFlg);
            values.put("DELETE_FLG", status);
            values.put("SYNC_ENT_DATETIME", syncEntDatetime);
            values.put("SYNC_KEY_DATETIME", syncKeyDatetime);
            values.put("PIC_DATA", picData);
            values.put("SELF_ASS", selfAssess);
            db.insert(getTableName(), null, values);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Overwrites every column except ID in the row whose ID equals recordId. If no row matches,
     * update affects nothing and no exception follows.
     */
    public void updateRecord(SQLiteDatabase db)
    {
        try
        {
            ContentValues values = new ContentValues();
            
            values.put("MEAS_YEAR", year);
            values.put("MEAS_MONTH", month);
            values.put("MEAS_DAY", day);
            values.put("MEMO", memo);
            values.put("DALVAREN_SEND", deviceId);
            values.put("DEVICE_ID", level);
            values.put("SUB_ID", clearFlg);
            values.put("DELETE_FLG", status);
            values.put("SYNC_ENT_DATETIME", syncEntDatetime);
            values.put("SYNC_KEY_DATETIME", syncKeyDatetime);
            values.put("PIC_DATA", picData);
            values.put("SELF_ASS", selfAssess);
            String[] args = { String.valueOf(recordId) };
            db.update(getTableName(), values, "ID = ?", args);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Decodes the full image on every call. BitmapFactory returns null for bytes it cannot decode,
     * as it does when no picture is stored.
     */
    public Bitmap decodePicture()
    {
        if (picData == null)
        {
            return null;
        }
        
        return BitmapFactory.decodeByteArray(picData, 0, picData.length);
    }

    public int getPicHeight()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        
        // With inJustDecodeBounds set, decodeByteArray allocates no pixels and only fills outWidth
        // and outHeight in options. That is the value returned.
        options.inJustDecodeBounds = true;
        
        if (picData == null)
        {
            return 0;
        }
        
        SoftReference<Bitmap> bmp = new SoftReference<Bitmap>
            (BitmapFactory.decodeByteArray(picData, 0, picData.length, options));
        
        return options.outHeight;
    }

    /**
     * Supplies the key column name ID to the base class.
     */
    @Override
    String getSubId()
    {
        return "ID";
    }

    /**
     * Works like getPicHeight but returns the decoded width.
     */
    public int getPicWidth()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        
        options.inJustDecodeBounds = true;
        
        if (picData == null)
        {
            return 0;
        }
        
        SoftReference<Bitmap> bmp = new SoftReference<Bitmap>
                    (BitmapFactory.decodeByteArray(picData, 0, picData.length, options));
        
        return options.outWidth;
    }

    public String getMeasDateString()
    {
        // Zero-padded eight-digit text: month 3 and day 5 give "03" and "05" after the four-digit
        // year. For four-digit years it matches getMeasDateKey.
        return String.format("%04d%02d%02d", year, month, day);
    }

    public int getMeasDateKey()
    {
        // Uses the same formula as the SQL range filters, so the result can be compared with keys
        // built there.
        return year * 10000 + month * 100 + day;
    }

    public String getMemo()
    {
        return memo;
    }

    public byte[] getPicData()
    {
        // Returns the stored array itself, not a copy, so callers that change it change this
        // record.
        return picData;
    }

    public int getSelfAssess()
    {
        return selfAssess;
    }

    /**
     * Loads every row with the given sync key into this object, whatever its DELETE_FLG, and the
     * last row read wins. Returns false when no row matches or an exception occurs.
     */
    public boolean loadBySyncKey(SQLiteDatabase db, String syncKey)
    {
        Boolean ret = true;
		SQLiteCursor cursor;
		
        try
        {
            String sql = "SELECT * FROM " + getTableName()
                    + " WHERE SYNC_KEY_DATETIME = ? ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[] { String.valueOf(syncKey) });
            
            int count = cursor.getCount();
            if (count > 0)
            {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++)
                {
                    readFromCursor(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
                ret = true;
            }
            else
            {
                cursor.close();
                ret = false;
            }
        }
        catch (Exception e)
        {
            ret = false;
            AppState.logError("T_SMBGMEMO_DT getSyncKeyData err! msg=" + e.getMessage());
        }
        
        return ret;
    }

    public void setMemo(String memo)
    {
        this.memo = memo;
    }

    /**
     * The array is cloned, so later changes to the caller's array do not alter the stored picture.
     */
    public void setPicData(byte[] picData)
    {
        if (picData == null)
        {
            this.picData = null;
        }
        else
        {
            this.picData = picData.clone();
        }
    }

    public void setSelfAssess(int selfAssess)
    {
        // Any int is stored unchanged, including 0.
        if (selfAssess == 0)
        {
            this.selfAssess = 0;
        }
        else
        {
            this.selfAssess = selfAssess;
        }
    }

    /**
     * Reads by position, so the cursor must come from SELECT * on this table, with columns in the
     * order of columnNames. An exception part way through is swallowed and leaves the earlier
     * fields already overwritten.
     */
    public void readFromCursor(SQLiteCursor cursor)
    {
        try
        {
            recordId = cursor.getInt(0);
            year = cursor.getInt(1);
            month = cursor.getInt(2);
            day = cursor.getInt(3);
            memo = cursor.getString(4);
            deviceId = cursor.getInt(5);
            level = cursor.getInt(6);
            clearFlg = cursor.getInt(7);
            status = cursor.getInt(8);
            syncEntDatetime = cursor.getString(9);
            syncKeyDatetime = cursor.getString(10);
            // A NULL PIC_DATA column gives null here, which the picture methods treat as no
            // picture.
            picData = cursor.getBlob(11);
            selfAssess = cursor.getInt(12);
        }
        catch (Exception e)
        {
        }
    }
}
