/*
 * Maps a dated height entry in T_VITAL_HEIGHT_DT, with sync columns, and adds day-based lookups
 * and writes on top of the inherited fields recordId, deviceId, level, clearFlg, status and the
 * two sync timestamps. Rows are never removed: markDeleted and replaceDay set DELETE_FLG to 1 and
 * DALVAREN_SEND to 0, and every query here filters on DELETE_FLG = 0. replaceDay retires the live
 * rows of year/month/day before inserting a new one, while update rewrites a known row by ID.
 * Reads go through AppState.mainDb, writes use the database passed in, and exceptions are
 * swallowed.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class HeightRecord extends app.db.RecordBase
{
    private int year;
    private int month;
    private int day;
    /**
     * Kept as text: it is bound as a parameter on write and read back with getString.
     */
    private String height;

    /**
     * Index positions matter because markDeleted, replaceDay and loadLatestBefore pick names by
     * index: 1 to 3 are the date parts, 5 is DALVAREN_SEND, 8 is DELETE_FLG and 9 is
     * SYNC_ENT_DATETIME.
     */
    public static String[] columnNames()
    {
        return new String[] {"ID", "YEAR", "MONTH", "DAY", "HEIGHT", "DALVAREN_SEND", "DEVICE_ID",
            "SUB_ID", "DELETE_FLG", "SYNC_ENT_DATETIME", "SYNC_KEY_DATETIME"};
    }

    public static String[] columnTypes()
    {
        return new String[] {"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER", "INTEGER", "INTEGER",
            "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "TEXT"};
    }

    public static String createTableSql()
    {
        return " CREATE TABLE T_VITAL_HEIGHT_DT  (      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,      YEAR                           INTEGER,      MONTH                          INTEGER,      DAY                            INTEGER,      HEIGHT                         TEXT,      DALVAREN_SEND                     INTEGER,  DEVICE_ID         INTEGER,  SUB_ID            INTEGER,  DELETE_FLG        INTEGER,  SYNC_ENT_DATETIME TEXT,  SYNC_KEY_DATETIME TEXT  ) ";
    }

    /**
     * Returns exactly the same statement text as createTableSql.
     */
    public static String createTableSqlAlt()
    {
        return " CREATE TABLE T_VITAL_HEIGHT_DT  (      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,      YEAR                           INTEGER,      MONTH                          INTEGER,      DAY                            INTEGER,      HEIGHT                         TEXT,      DALVAREN_SEND                     INTEGER,  DEVICE_ID         INTEGER,  SUB_ID            INTEGER,  DELETE_FLG        INTEGER,  SYNC_ENT_DATETIME TEXT,  SYNC_KEY_DATETIME TEXT  ) ";
    }


	public static int getColumnCount()
    {
        return columnNames().length;
    }

	public static String getTableName()
    {
        return "T_VITAL_HEIGHT_DT";
    }

    /**
     * Names the key column, ID, whose value this class keeps in recordId.
     */
    @Override
    String getSubId()
    {
        return "ID";
    }

    /**
     * Soft delete for recordId: sets DELETE_FLG to 1, DALVAREN_SEND to 0 and SYNC_ENT_DATETIME to
     * now. The row stays in the table.
     */
    public void markDeleted(final SQLiteDatabase db)
    {
        try
        {
            db.execSQL("UPDATE " + getTableName() + "  "
                    + "SET " + columnNames()[8] + " = 1,"
                    + "      " + columnNames()[5] + " = 0,"
                    + "      " + columnNames()[9] + " = '" + AppState.currentTimestamp() + "'  "
                    + "WHERE ID = " + recordId);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * True if at least one live row exists on year/month/day.
     */
    public boolean existsOnDay()
    {
        Boolean ret = false;
        try
        {
            String sql = "";
            sql += "SELECT DISTINCT ";
            sql += "       HEIGHT ";
            sql += "  FROM " + getTableName() + "";
            sql += "  WHERE YEAR = " + year + " AND MONTH = " + month + " AND DAY = " + day;
            sql += "    AND  DELETE_FLG = 0 ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            ret = false;
            // The loop only checks that the DISTINCT query returned a row; the heights themselves
            // are not read.
            for (int i = 0; i < count; i++)
            {
                ret = true;
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ret = false;
        }

        return ret;
    }

    /**
     * Looks up recordId among live rows and, when it is found, overwrites this object's fields
     * with the stored row through readCursor; returns false when the row is absent or on any
     * error.
     */
    public boolean existsById()
    {
        Boolean ret = false;
        try
        {
            String sql = "";

            sql = "SELECT * FROM " + getTableName() + "";
            sql += " WHERE ID IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0 ";

            sql += "   AND ID = " + recordId + " ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            ret = false;
            for (int i = 0; i < count; i++)
            {
                readCursor(cursor);
                cursor.moveToNext();
                ret = true;
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ret = false;
        }

        return ret;
    }

    /**
     * Sets height from the live rows of year/month/day and returns true whenever the query runs,
     * also when no row matches and height keeps its earlier value.
     */
    public boolean loadHeightOfDay()
    {
        Boolean ret = false;
        try
        {
            String sql = "";
            sql += "SELECT DISTINCT ";
            sql += "       HEIGHT ";
            sql += "  FROM " + getTableName() + "";
            sql += "  WHERE YEAR = " + year + " AND MONTH = " + month + " AND DAY = " + day;
            sql += "    AND  DELETE_FLG = 0 ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();


            // Each distinct HEIGHT overwrites the field, so with several different values on one
            // day the last row the cursor yields is kept; no ORDER BY fixes which row that is.
            for (int i = 0; i < count; i++)
            {
                height = cursor.getString(0);


                cursor.moveToNext();
            }
            cursor.close();
            ret = true;

        }
        catch (Exception ex)
        {
            ret = false;
        }

        return ret;
    }

    /**
     * Fills rec, not this object, from the live rows on the latest day at or before
     * year/month/day. Returns false if there is no such row.
     */
    public boolean loadLatestBefore(HeightRecord rec)
    {
        Boolean ret = false;
        try
        {
            String sql = "";

            // Packs the date as year*10000 + month*100 + day, so month 3 and day 7 add 307 and
            // each later day gives a larger number; the SQL computes the same key from the columns
            // to compare against it.
            long datefield = year * 10000 + month * 100 + day;

            sql = "SELECT * FROM " + getTableName() + "";
            sql += " WHERE ID IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0 ";

            // The subquery finds the largest packed date not after datefield among live rows, and
            // the outer query takes every live row on that date; a date before all rows makes MAX
            // yield NULL, which matches nothing.
            sql += "   AND YEAR * 10000 + MONTH * 100 + DAY = ( ";
            sql += "SELECT MAX(YEAR * 10000 + MONTH * 100 + DAY) FROM " + getTableName() + " ";
            sql += " WHERE ID IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0 ";
            sql += "   AND YEAR * 10000 + MONTH * 100 + DAY <= " + datefield + " ";
            sql += ") ";

            // Rows come with the largest SYNC_ENT_DATETIME first, and the loop copies each row
            // into rec in turn, so rec ends holding the row with the smallest SYNC_ENT_DATETIME on
            // that day.
            sql += "ORDER BY " + columnNames()[9] + " DESC";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            ret = false;

            for (int i = 0; i < count; i++)
            {
                rec.recordId = cursor.getInt(0);
                rec.year = cursor.getInt(1);
                rec.month = cursor.getInt(2);
                rec.day = cursor.getInt(3);

                rec.height = cursor.getString(4);

                // The field-to-column mapping matches readCursor: deviceId is DALVAREN_SEND, level is
                // DEVICE_ID, clearFlg is SUB_ID and status is DELETE_FLG.
                rec.deviceId = cursor.getInt(5);
                rec.level = cursor.getInt(6);
                rec.clearFlg = cursor.getInt(7);
                rec.status = cursor.getInt(8);
                rec.syncEntDatetime = cursor.getString(9);
                rec.syncKeyDatetime = cursor.getString(10);

                cursor.moveToNext();
                ret = true;
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ret = false;
        }

        return ret;
    }

    /**
     * Replaces the day's height: it first soft-deletes every live row on year/month/day, stamping
     * them with the current time, then inserts this object's values as a new row.
     */
    public void replaceDay(final SQLiteDatabase db)
    {

        try
        {
            // The update must run before the insert; in the other order a new row with status 0,
            // dated this same day, would match the DELETE_FLG = 0 filter and be flagged deleted
            // too.
            db.execSQL("UPDATE " + getTableName() + "  "
                    + "SET " + columnNames()[8] + " = 1,"
                    + "      " + columnNames()[5] + " = 0,"
                    + "      " + columnNames()[9] + " = '" + AppState.currentTimestamp() + "'  "
                    + "WHERE " + columnNames()[1] + " = " + year + "   "
                    + "AND " + columnNames()[2] + " = " + month + "   "
                    + "AND " + columnNames()[3] + " = " + day + "   "
                    + "AND " + columnNames()[8] + " = 0");

            String sql = "";
            sql = "INSERT INTO " + getTableName() + " (";
            // Starting at 1 leaves ID out of the list so AUTOINCREMENT assigns it; the ten names
            // must line up with the ten values that follow.
            for (int i = 1; i < columnNames().length; i++)
            {
                if (i == columnNames().length - 1)
                {
                    sql += " " + columnNames()[i] + " ";
                }
                else
                {
                    sql += " " + columnNames()[i] + ", ";
                }
            }
            sql += ") values ( ";

            sql += "  " + year + ", ";
            sql += "  " + month + ", ";
            sql += "  " + day + ", ";

            sql += "  ?, ";

            // The inherited fields fill DALVAREN_SEND, DEVICE_ID, SUB_ID and DELETE_FLG in that
            // order, so the new row's DELETE_FLG is whatever status holds.
            sql += "  " + deviceId + ", ";
            sql += "  " + level + ", ";
            sql += "  " + clearFlg + ", ";
            sql += "  " + status + ", ";
            // Both sync columns are set from AppState.currentTimestamp() rather than from
            // syncEntDatetime and syncKeyDatetime.
            sql += " '" + AppState.currentTimestamp() + "', ";
            sql += " '" + AppState.currentTimestamp() + "' ";

            sql += " ) ";

            // Only height is bound; an exception from either statement is swallowed, and if this
            // insert throws, the update above has already run.
            db.execSQL(sql, new Object[] {String.valueOf(height)});
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Rewrites every column except ID on the row whose ID is recordId, using the same
     * field-to-column mapping as readCursor. Height and both sync values are bound, and
     * String.valueOf turns a null among them into the text "null".
     */
    public void update(final SQLiteDatabase db)
    {
        try
        {
            String sql = "";

            sql += "UPDATE " + getTableName() + " ";
            sql += "   SET YEAR = " + year + " , ";
            sql += "       MONTH = " + month + " , ";
            sql += "       DAY = " + day + " , ";

            sql += "       HEIGHT = ?,   ";

            sql += "       DALVAREN_SEND = " + deviceId + ",  ";
            sql += "       DEVICE_ID = " + level + ",  ";
            sql += "       SUB_ID = " + clearFlg + ",  ";
            sql += "       DELETE_FLG = " + status + ",  ";
            sql += "       SYNC_ENT_DATETIME = ?,  ";
            sql += "       SYNC_KEY_DATETIME = ?  ";

            sql += " WHERE ID = " + recordId + "  ";

            db.execSQL(sql, new Object[] {String.valueOf(height), String.valueOf(syncEntDatetime),
                String.valueOf(syncKeyDatetime)});

        }
        catch (Exception ex)
        {
        }
    }

    public int getDay3()
    {
        return day;
    }

    public String getHeight()
    {
        return height;
    }


    public int getMonth3()
    {
        return month;
    }

    public int getYear3()
    {
        return year;
    }

    public void setDay3(final int day)
    {
        this.day = day;
    }

    public void setHeight(final String height)
    {
        this.height = height;
    }


    public void setMonth3(final int month)
    {
        this.month = month;
    }

    public void setYear3(final int year)
    {
        this.year = year;
    }

    /**
     * Reads eleven columns by position in columnNames order, so the cursor must come from a SELECT
     * * on this table; an exception leaves the remaining fields unchanged.
     */
    public void readCursor(final SQLiteCursor cursor)
    {
        try
        {
            int i = 0;

            recordId = cursor.getInt(i++);
            year = cursor.getInt(i++);
            month = cursor.getInt(i++);
            day = cursor.getInt(i++);
            height = cursor.getString(i++);
            deviceId = cursor.getInt(i++);
            level = cursor.getInt(i++);
            clearFlg = cursor.getInt(i++);
            status = cursor.getInt(i++);
            syncEntDatetime = cursor.getString(i++);
            syncKeyDatetime = cursor.getString(i++);
        }
        catch (Exception ex)
        {
        }
    }
}
