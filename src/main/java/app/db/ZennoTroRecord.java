/*
 * Maps one row of T_FOOT_PIC, a picture stored as a BLOB with the year, month, day, hour and
 * minute it belongs to, and builds list entries from those rows. queryList reads filtered,
 * time-sorted rows through readCursor into this object and copies each one into a ResultItem,
 * marking the first item of each day. exists loads one row by id into the fields, insert adds the
 * fields as a new row, and delete removes one row by id. Reads use AppState.mainDb, writes use the
 * database passed in, and errors are swallowed.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import app.history.ResultItem;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class ZennoTroRecord
{
    /**
     * Row key from the ID column; delete and exists match on it, while insert leaves it to the
     * database.
     */
    private int id;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private byte[] picData;

    public static String[] columnNames()
    {
        return new String[] {"ID", "MEAS_YEAR", "MEAS_MONTH", "MEAS_DAY", "MEAS_HOUR", "MEAS_MINUTE",
            "PIC_DATA"};
    }

    public static String[] columnTypes()
    {
        return new String[] {"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER", "INTEGER", "INTEGER",
            "INTEGER", "INTEGER", "BLOB"};
    }

    public static String createTableSql()
    {
        return " CREATE TABLE T_FOOT_PIC  (      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,      MEAS_YEAR                      INTEGER,      MEAS_MONTH                     INTEGER,      MEAS_DAY                       INTEGER,      MEAS_HOUR                      INTEGER,      MEAS_MINUTE                    INTEGER,      PIC_DATA                       BLOB  ) ";
    }

	public static int getColumnCount()
    {
        return columnNames().length;
    }

	public static String getTableName()
    {
        return "T_FOOT_PIC";
    }

    /**
     * Removes only the row whose ID equals id; any exception is caught here and goes no further.
     */
    public void delete(final SQLiteDatabase db)
    {
        try
        {
            String sql = "DELETE FROM " + getTableName() + "  WHERE ID = " + id;
            db.execSQL(sql);
        }
        catch (Exception ex)
        {
            final String msg = ex.getMessage();
        }
    }

    /**
     * A zero year, month or day drops that condition, so month 3 with year and day both 0 matches
     * month 3 of every year. Returns the row count, or -1 if the query failed before counting.
     */
    public int queryList(final ArrayList<ResultItem> records, int year, int month, int day, boolean asc)
    {
        int count = -1;

        try
        {
            String query = "";

            query = "SELECT * FROM " + getTableName() + "";
            query += " WHERE MEAS_YEAR IS NOT NULL ";

            if (year != 0)
            {
                query += "   AND MEAS_YEAR = " + year + " ";
            }
            if (month != 0)
            {
                query += "   AND MEAS_MONTH = " + month + " ";
            }
            if (day != 0)
            {
                query += "   AND MEAS_DAY = " + day + " ";
            }
            if (asc)
            {
                query += " ORDER BY MEAS_YEAR, MEAS_MONTH, MEAS_DAY,  MEAS_HOUR , "
                    + "MEAS_MINUTE ";
            }
            else
            {
                query += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC, MEAS_DAY DESC, "
                    + "MEAS_HOUR DESC, MEAS_MINUTE DESC  ";
            }

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(query, null);
            count = cursor.getCount();
            cursor.moveToFirst();
            // records is cleared only after the query succeeded, so a failing query leaves the
            // caller's list untouched.
            records.clear();

            String prev = "";

            for (int i = 0; i < count; i++)
            {
                // readCursor fills this object's own fields, so after the loop the object holds
                // the last row listed.
                readCursor(cursor);
                ResultItem ritem = new ResultItem();
                ritem.setIndex(getId());
                ritem.setYear(getYear());
                ritem.setMonth(getMonth());
                ritem.setDay(getDay());
                ritem.setHour(getHour());
                ritem.setMinute(getMinute());
                ritem.setIconData(getPicData());

                // The day key is zero-padded yyyymmdd text; because rows are sorted by date,
                // same-day rows sit together, and rows on days A, A, B get selected true, false,
                // true.
                String caldate = String.format("%04d%02d%02d", getYear(), getMonth(), getDay());


                if (caldate.equals(prev))
                {
                    ritem.setSelected(false);
                }
                else
                {
                    ritem.setSelected(true);
                }
                prev = caldate;

                records.add(ritem);

                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
        }

        return count;
    }

    /**
     * ret only tells whether the query ran without an exception, whether or not a row matched; a
     * row with this id, if present, is copied into the fields.
     */
    public boolean exists()
    {
        Boolean ret = false;
        try
        {
            String sql = " SELECT *";
            sql += "    FROM " + getTableName() + "";
            sql += "  WHERE ID = " + id + " ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < count; i++)
            {
                readCursor(cursor);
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
     * ID is left out so AUTOINCREMENT assigns it; SQLiteDatabase.insert returns the new row id, or
     * -1 on error, and that value is not kept, so id is unchanged.
     */
    public void insert(final SQLiteDatabase db)
    {
        try
        {
            ContentValues cv = new ContentValues();

            cv.put("MEAS_YEAR", year);
            cv.put("MEAS_MONTH", month);
            cv.put("MEAS_DAY", day);
            cv.put("MEAS_HOUR", hour);
            cv.put("MEAS_MINUTE", minute);
            cv.put("PIC_DATA", picData);

            db.insert(getTableName(), null, cv);
        }
        catch (Exception ex)
        {
        }
    }

    public int getId()
    {
        return id;
    }

    public int getDay()
    {
        return day;
    }

    public int getHour()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }

    public int getMonth()
    {
        return month;
    }

    public int getYear()
    {
        return year;
    }

    public byte[] getPicData() { return picData; }


    public void setId(final int id)
    {
        this.id = id;
    }

    public void setDay(final int day)
    {
        this.day = day;
    }

    public void setHour(final int hour)
    {
        this.hour = hour;
    }

    public void setMinute(final int minute)
    {
        this.minute = minute;
    }

    public void setMonth(final int month)
    {
        this.month = month;
    }

    public void setYear(final int year)
    {
        this.year = year;
    }


    public void setPicData(final byte[] pData)
    {
        this.picData = pData;
    }

    /**
     * Reads the seven columns by position, in the table's SELECT * order; an exception leaves the
     * later fields unchanged.
     */
    public void readCursor(final SQLiteCursor cursor)
    {
        try
        {
            id = cursor.getInt(0);
            year = cursor.getInt(1);
            month = cursor.getInt(2);
            day = cursor.getInt(3);
            hour = cursor.getInt(4);
            minute = cursor.getInt(5);
            picData = cursor.getBlob(6);
        }
        catch (Exception ex)
        {
        }
    }
}
