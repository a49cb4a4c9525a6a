/*
 * Maps one row of the M_BASAL_INFO table and supplies its schema text, seed rows and row
 * operations. Each row is a rate that starts at START_TIME, inside a pattern keyed by BASAL_ID and
 * ordered by INDEX_NO. Static methods describe the table, while instance methods treat the fields
 * as one row's values: insert writes them, loadAll and readCursor fill new objects from a query,
 * and delete removes by basalId. Writes go to a database passed in, but loadAll reads from
 * AppState.mainDb, and failures are logged or swallowed rather than thrown.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class BasalRecord
{
	/**
	 * Pattern number shared by every segment of one schedule; with indexNo it forms the primary
	 * key, while delete and loadAll match on it alone.
	 */
	private int basalId;
	private int indexNo;
	private String startTime;
	private double insulinRate;

	public BasalRecord()
	{
	}

	public static String[] columnNames()
	{
		return new String[] { "BASAL_ID", "INDEX_NO", "START_TIME", "INSULIN_RATE" };
	}

	public static String[] columnNamesAlt()
	{
		return new String[] { "BASAL_ID", "INDEX_NO", "START_TIME", "INSULIN_RATE" };
	}


	public static String[] columnTypes()
	{
		return new String[] { "INTEGER", "INTEGER", "TEXT", "REAL" };
	}

    public static String createTableSql()
    {
        return " CREATE TABLE M_BASAL_INFO  (      BASAL_ID      INTEGER,      INDEX_NO      INTEGER,      START_TIME    TEXT,      INSULIN_RATE  REAL,      PRIMARY KEY (      BASAL_ID,      INDEX_NO       ) ) ";
    }


    /**
     * Builds, piece by piece and through getTableName, the same text that createTableSql returns,
     * including the two-column primary key.
     */
    public static String createTableSqlAlt()
	{
		String ret = "";
        ret = " CREATE TABLE " + getTableName() + "  (";
		ret += "      BASAL_ID      INTEGER,";
		ret += "      INDEX_NO      INTEGER,";
		ret += "      START_TIME    TEXT,";
		ret += "      INSULIN_RATE  REAL,";
        ret += "      PRIMARY KEY (";

		String cols = "      BASAL_ID,      INDEX_NO";

		ret += cols;
		ret += "       ) ";
        ret += ") ";

		return ret;
	}

	/**
	 * There is no IF EXISTS clause, so running this on a database without the table makes SQLite
	 * raise an error.
	 */
	public static String dropTableSql()
	{
		String ret = "";

        ret = " DROP TABLE " + getTableName() + " ";

		return ret;
	}

	/**
	 * Each inner array holds the four values in columnNames order; patterns 1 and 2 have three
	 * segments, pattern 3 has two and pattern 9 has one.
	 */
	public static String[][] seedRows()
	{
		String[][] ret =
		{
			{ String.valueOf(1), "1", "'0000'", "|1.000|" },
			{ String.valueOf(1), "2", "'0800'", "|1.200|" },
			{ String.valueOf(1), "3", "'2000'", "|1.100|" },
			{ String.valueOf(2), "1", "'0000'", "|1.000|" },
			{ String.valueOf(2), "2", "'0800'", "|1.500|" },
			{ String.valueOf(2), "3", "'2000'", "|1.200|" },
			{ String.valueOf(3), "1", "'0000'", "|1.000|" },
			{ String.valueOf(3), "2", "'0800'", "|1.200|" },
			{ String.valueOf(9), "1", "'0000'", "|0.000|" }
		};

		return ret;
	}

    public static String[][] seedRowsAlt()
	{
		String[][] ret =
		{
			{ String.valueOf(1), "1", "'0000'", "|1.0|" },
			{ String.valueOf(1), "2", "'0800'", "|1.2|" },
			{ String.valueOf(1), "3", "'2000'", "|1.1|" },
			{ String.valueOf(2), "1", "'0000'", "|1.0|" },
			{ String.valueOf(2), "2", "'0800'", "|1.5|" },
			{ String.valueOf(2), "3", "'2000'", "|1.2|" },
			{ String.valueOf(3), "1", "'0000'", "|1.0|" },
			{ String.valueOf(3), "2", "'0800'", "|1.2|" },
			{ String.valueOf(9), "1", "'0000'", "|0.0|" }
		};

		return ret;
	}

	public static int getColumnCount()
	{
		return columnNames().length;
	}

	public static String getTableName()
	{
		return "M_BASAL_INFO";
	}

	/**
	 * Removes every segment of the pattern at once, since only basalId is matched and indexNo is
	 * ignored; errors are logged, not rethrown.
	 */
	public void delete(final SQLiteDatabase db)
	{
		try
		{
			String sql = "DELETE FROM " + getTableName() + "  WHERE BASAL_ID = " + basalId;
			db.execSQL(sql);
		}
		catch (Exception ex)
		{
			AppState.logError("M_BASAL_INFO delete err! msg=" + ex.getMessage());
		}
	}

	/**
	 * Appends to records without clearing it, one new object per row of this basalId in INDEX_NO
	 * order. Returns true whenever the query ran, even with zero rows, and false on any exception.
	 * SELECT * relies on the table's column order matching readCursor's positions.
	 */
	public boolean loadAll(ArrayList<BasalRecord> records)
	{
		Boolean ret = false;
		try
		{
			String sql = "";
			sql = " SELECT *";
			sql += "    FROM " + getTableName() + "";
			sql += "  WHERE BASAL_ID = " + basalId + " ";
			sql += "   ORDER BY INDEX_NO ";

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			try
			{
				int count = cursor.getCount();
				cursor.moveToFirst();

				for (int i = 0; i < count; i++)
				{
					BasalRecord record = new BasalRecord();
					record.readCursor(cursor);
					records.add(record);
					cursor.moveToNext();
				}
			}
			finally
			{
				cursor.close();
			}

			ret = true;
		}
		catch (Exception ex)
		{
			ret = false;
		}

		return ret;
	}

	/**
	 * INSULIN_RATE is written with Java's double formatting, so 1.2 becomes 1.2. A basalId and
	 * indexNo pair that is already present breaks the primary key, and the error is logged.
	 */
	public void insert(final SQLiteDatabase db)
	{
		try
		{
			String sql = "";
			sql = "INSERT INTO " + getTableName() + " (";
			// The last name gets no trailing comma, so the list reads BASAL_ID, INDEX_NO,
			// START_TIME, INSULIN_RATE.
			for (int i = 0; i < columnNames().length; i++)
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

            sql += "  " + basalId  + ", ";
            sql += "  " + indexNo  + ", ";
            // Only START_TIME is bound as a parameter, while the numbers are spliced in as text;
            // String.valueOf turns a null startTime into the text "null".
            sql += " ?, ";
            sql += "  " + insulinRate + " ";

			sql += " ) ";

			db.execSQL(sql, new Object[] { String.valueOf(startTime) });
		}
		catch (Exception ex)
		{
			String s = ex.getMessage();
			AppState.logError("M_BASAL_INFO insert err! msg=" + s);
		}
	}

	public int getBasalId()
	{
		return basalId;
	}

	public int getIndexNo()
	{
		return indexNo;
	}

	public double getInsulinRate()
	{
		return insulinRate;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setBasalId(final int basalId)
	{
		this.basalId = basalId;
	}

	public void setIndexNo(final int indexNo)
	{
		this.indexNo = indexNo;
	}


	public void setInsulinRate(final double insulinRate)
	{
		this.insulinRate = insulinRate;
	}

	public void setStartTime(final String startTime)
	{
		this.startTime = startTime;
	}

	/**
	 * Reads by position 0 to 3, so the cursor must return columns in table order; an exception
	 * stops the reads and leaves the remaining fields as they were.
	 */
	public void readCursor(final SQLiteCursor cursor)
	{
		try
		{
			int i = 0;

			basalId = cursor.getInt(i++);
			indexNo = cursor.getInt(i++);
			startTime = cursor.getString(i++);
			insulinRate = cursor.getDouble(i++);
		}
		catch (Exception ex)
		{
		}
	}
}
