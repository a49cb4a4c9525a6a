/*
 * Maps one weight and body-fat measurement to a row of T_VITAL_WEIGHT_DT, and builds the SQL that
 * creates, reads, inserts, updates and soft-deletes such rows. Instance loaders either fill this
 * object's fields or append new instances to a caller's list, all through readFromCursor, which
 * relies on SELECT * returning columns in getColumnNames order. Every read goes through
 * AppState.mainDb, while writes use the SQLiteDatabase passed in. DALVAREN_SEND moves rows between
 * send states in +1 and +10 steps, and DELETE_FLG = 1 marks a soft delete. Weight text is
 * converted between stored and shown units with poundsToKg, depending on
 * AppState.getWeightUnitKbn().
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * One row of T_VITAL_WEIGHT_DT. WEIGHT and BODY_FAT are kept as TEXT, and "---" marks a missing
 * value. Weight is stored in the unit used when AppState.getWeightUnitKbn() is 0. Other units are
 * converted with the pound factor when set and when shown. The DALVAREN_SEND, DEVICE_ID, SUB_ID and
 * DELETE_FLG columns are held in the inherited fields deviceId, level, clearFlg and status, in
 * that order.
 */
public class WeightRecord extends RecordBase
{
	/**
	 * Computed once from getColumnNames, so it stays in step with that list. The list currently
	 * holds 17 names.
	 */
	private static final int COLUMN_COUNT = getColumnNames().length;

	/**
	 * Date parts are kept as separate ints. Range queries pack them as year*10000 + month*100 +
	 * day, so month 4 and day 5 add 405 to year*10000, and packed values sort in date order.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Numeric text or "---". Writers that check for "---" skip it, and readers return it
	 * unchanged.
	 */
	private String weight;
	/**
	 * Multiplying pounds by this factor gives kilograms. Setters multiply by it and display
	 * methods divide by it.
	 */
	private final double poundsToKg = 0.45359237;
	private String bodyFat;
	/**
	 * Combined as hour*100 + minute for time keys, so 7:05 becomes 705.
	 */
	private int hour;
	private int minute;
	/**
	 * These three mirror the NOT NULL DEFAULT '' columns. The constructor starts them as "".
	 */
	private String sourceName;
	private String sourceDeviceName;
	private String sourceDeviceSerial;

	public WeightRecord()
	{


		super();

		// Starting these at "" matters because the insert methods bind them through
		// String.valueOf, which would turn a null field into the text "null".
		this.sourceName = "";
		this.sourceDeviceName = "";
		this.sourceDeviceSerial = "";

	}


	/**
	 * The order here is load-bearing. readFromCursor reads by position in this order, and both
	 * insert methods list the columns from index 1 onward in this order and then supply values in
	 * the same order.
	 */
	static public String[] getColumnNames()
	{
		return new String[]{"ID", "YEAR", "MONTH", "DAY", "WEIGHT", "DALVAREN_SEND", "DEVICE_ID", "SUB_ID", "DELETE_FLG", "SYNC_ENT_DATETIME", "SYNC_KEY_DATETIME", "BODY_FAT", "HOUR", "MINUTE" , "SOURCE_NAME", "SOURCE_DEVICE_NAME", "SOURCE_DEVICE_SERIAL"};
	}


	/**
	 * Parallel to getColumnNames: entry i is the SQL type of column i, and ID is the AUTOINCREMENT
	 * key.
	 */
	static public String[] getColumnTypes()
	{
		return new String[]{ "INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER", "INTEGER", "INTEGER", "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "TEXT", "TEXT", "INTEGER", "INTEGER" , "TEXT NOT NULL DEFAULT ''", "TEXT NOT NULL DEFAULT ''", "TEXT NOT NULL DEFAULT ''" };
	}

	@Override
	String getSubId()
	{
		return "ID";
	}

	public static int getColumnCount()
	{
		return COLUMN_COUNT;
	}

	public static String getTableName()
	{
		return "T_VITAL_WEIGHT_DT";
	}


	// ***************************************************************************************************
	public static String getCreateTableSql()
	// ***************************************************************************************************
	{
		// Column names and types are written out again here, so they must be kept in step with
		// getColumnNames and getColumnTypes. SELECT * returns columns in table definition order,
		// which readFromCursor depends on.
		String sql = " CREATE TABLE T_VITAL_WEIGHT_DT  (";

		sql += "      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,";
		sql += "      YEAR                           INTEGER,";
		sql += "      MONTH                          INTEGER,";
		sql += "      DAY                            INTEGER,";
		sql += "      WEIGHT                         TEXT,";
		sql += "      DALVAREN_SEND                     INTEGER,";
		sql += "  DEVICE_ID         INTEGER,";
		sql += "  SUB_ID            INTEGER,";
		sql += "  DELETE_FLG        INTEGER,";
		sql += "  SYNC_ENT_DATETIME TEXT,";
		sql += "  SYNC_KEY_DATETIME TEXT,";
		sql += "      BODY_FAT                       TEXT,";
		sql += "  HOUR              INTEGER,";
		sql += "  MINUTE            INTEGER,";
		sql += "  SOURCE_NAME TEXT NOT NULL DEFAULT '',";
		sql += "  SOURCE_DEVICE_NAME TEXT NOT NULL DEFAULT '',";
		sql += "  SOURCE_DEVICE_SERIAL TEXT NOT NULL DEFAULT ''";

		sql += "   ) ";

		return sql;

	}

	// ***************************************************************************************************
	public boolean loadSelf()
	// ***************************************************************************************************
	{
		// Loads the row whose ID equals this object's recordId into this object. ID is the primary
		// key, so at most one row matches. A soft-deleted or missing row leaves every field as it
		// was and returns false.
		boolean isFind = false;

		try
		{
			String selectSql = "SELECT * FROM " + getTableName();
			selectSql += " WHERE ID IS NOT NULL ";
			selectSql += "   AND DELETE_FLG = 0 ";
			selectSql += "   AND ID = " + recordId + " ";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);
			int cntDt = c.getCount();
			// On an empty cursor the loop below does not run, so isFind stays false.
			c.moveToFirst();


			for (int ci = 0; ci < cntDt; ci++)
			{
				readFromCursor(c);
				c.moveToNext();
				isFind = true;
			}
			c.close();
		}
		catch (Exception e)
		{
			isFind = false;
		}

		return isFind;
	}

	// ***************************************************************************************************
	public boolean loadById(int _id )
	// ***************************************************************************************************
	{
		// Same query as loadSelf, but the ID comes from the argument. When a row is found,
		// readFromCursor also overwrites recordId with it.
		boolean isFind = false;

		try
		{
			String selectSql = "SELECT * FROM " + getTableName();
			selectSql += " WHERE ID IS NOT NULL ";
			selectSql += "   AND DELETE_FLG = 0 ";
			selectSql += "   AND ID = " + _id + " ";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);
			int cntDt = c.getCount();
			c.moveToFirst();


			for (int ci = 0; ci < cntDt; ci++)
			{
				readFromCursor(c);
				c.moveToNext();
				isFind = true;
			}
			c.close();
		}
		catch (Exception e)
		{
			isFind = false;
		}

		return isFind;
	}

	// ***************************************************************************************************
	public boolean loadByDate( int _year, int _month, int _day)
	// ***************************************************************************************************
	{
		// Unlike the ID loaders, this does not filter on DELETE_FLG, so soft-deleted rows count as
		// found. When several rows share the day, each one overwrites the fields in turn, and the
		// row that sorts last by SYNC_ENT_DATETIME text is the one left.
		boolean isFind = false;

		try
		{
			String selectSql = "SELECT * FROM " + getTableName();
			selectSql += " WHERE ID IS NOT NULL ";
			selectSql += "   AND YEAR = " + _year + " ";
			selectSql += "   AND MONTH = " + _month + " ";
			selectSql += "   AND DAY = " + _day + " ";
			selectSql += " ORDER BY SYNC_ENT_DATETIME";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);
			int cntDt = c.getCount();
			c.moveToFirst();


			for (int ci = 0; ci < cntDt; ci++)
			{
				readFromCursor(c);
				c.moveToNext();
				isFind = true;
			}
			c.close();
		}
		catch (Exception e)
		{
			isFind = false;
		}

		return isFind;
	}


	/**
	 * Reads columns by index in getColumnNames order. Column 5 (DALVAREN_SEND) lands in deviceId, 6
	 * in level, 7 in clearFlg and 8 in status. If a read throws, the fields read before it keep
	 * their new values.
	 */
	public void readFromCursor(SQLiteCursor c)
	{
		try
		{
			// cidx advances once per read, so a column added to the table or to getColumnNames
			// without a matching read here shifts every later field onto the wrong column.
			int cidx = 0;
			recordId = c.getInt(cidx++);
			year = c.getInt(cidx++);
			month = c.getInt(cidx++);
			day = c.getInt(cidx++);
			weight = c.getString(cidx++);

			deviceId = c.getInt(cidx++);
			level = c.getInt(cidx++);
			clearFlg = c.getInt(cidx++);
			status = c.getInt(cidx++);
			syncEntDatetime = c.getString(cidx++);
			syncKeyDatetime = c.getString(cidx++);
			bodyFat = c.getString(cidx++);

			hour = c.getInt(cidx++);
			minute = c.getInt(cidx++);

			sourceName = c.getString(cidx++);
			sourceDeviceName = c.getString(cidx++);
			sourceDeviceSerial = c.getString(cidx++);

		}
		catch (Exception e)
		{
			return;
		}

	}


	/*********************************************************************/
	public boolean loadMonth(ArrayList<WeightRecord> data, boolean isAsc )
	/*********************************************************************/
	{
		// Filters on this object's year and month fields, which must be set before the call.
		// Matching rows are appended to data and any existing entries are kept. The method returns
		// true after a successful query even when no rows match.
		boolean isFind = false;

		try
		{
			String selectSql = "SELECT * FROM " + getTableName();
			selectSql += " WHERE YEAR IS NOT NULL ";
			selectSql += "   AND DELETE_FLG = 0 ";
			selectSql += "   AND YEAR = " + year;
			selectSql += "   AND MONTH = " + month;
			if (isAsc)
				selectSql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE ";
			else
				selectSql += " ORDER BY YEAR DESC, MONTH DESC, DAY DESC, HOUR , MINUTE ";


			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);
			int cntDt = c.getCount();
			c.moveToFirst();

			for (int ci = 0; ci < cntDt; ci++)
			{
				WeightRecord wr = new WeightRecord();
				wr.readFromCursor(c);
				data.add(wr);

				c.moveToNext();
			}
			c.close();

			isFind = true;
		}
		catch (Exception e)
		{
			isFind = false;
		}

		return isFind;

	}

	/*************************************************************************************************/
	public boolean loadUnsent( ArrayList<WeightRecord> data )
	/*************************************************************************************************/
	{
		// Picks soft-state 0 and 1 rows that are not deleted, in chronological order, and appends
		// them to data. It returns true after a successful query even when nothing is appended.
		boolean isFind = false;

		try
		{
			String selectSql = "SELECT * FROM " + getTableName();
			// DALVAREN_SEND behaves as two digits. updateDalvarenSendRangeExcluding adds 1 and
			// incrementDalvaren* adds 10, so it only ever takes 0, 1, 10 or 11.
			selectSql += " WHERE (DALVAREN_SEND = 0 ";
			selectSql += "  OR DALVAREN_SEND = 1) ";
			selectSql += "   AND DELETE_FLG = 0 ";
			selectSql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE  ";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);
			int cntDt = c.getCount();
			c.moveToFirst();


			for (int ci = 0; ci < cntDt; ci++)
			{
				WeightRecord wr = new WeightRecord();
				wr.readFromCursor(c);
				data.add(wr);

				c.moveToNext();
			}
			c.close();

			isFind = true;
		}
		catch (Exception e)
		{
			e.getMessage();
			isFind = false;
		}

		return isFind;

	}



	/*************************************************************************************************/
	public boolean loadUnsentInSyncRange( ArrayList<WeightRecord> data, String _fromDate, String _toDate )
	/*************************************************************************************************/
	{
		// Selects rows in state 0 or 10 whose SYNC_ENT_DATETIME lies in the half-open range from
		// <= t < to. The comparison is on text, so both bounds must use the stored timestamp
		// format. DELETE_FLG is not filtered, so rows soft-deleted by markDeleted, which resets
		// DALVAREN_SEND to 0, are included here.
		boolean isFind = false;

		try
		{
			String selectSql = "SELECT * FROM " + getTableName();
			selectSql += " WHERE (DALVAREN_SEND = 0 ";
			selectSql += "  OR DALVAREN_SEND = 10) ";
			selectSql += "   AND (SYNC_ENT_DATETIME >= ? ";
			selectSql += "   AND  SYNC_ENT_DATETIME <  ?) ";
			selectSql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE  ";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, new String[]{ String.valueOf(_fromDate), String.valueOf(_toDate) });
			int cntDt = c.getCount();
			c.moveToFirst();


			for (int ci = 0; ci < cntDt; ci++)
			{
				WeightRecord wr = new WeightRecord();
				wr.readFromCursor(c);
				data.add(wr);

				c.moveToNext();
			}
			c.close();

			isFind = true;
		}
		catch (Exception e)
		{
			AppState.logError("T_VITAL_WEIGHT_DT GetNotSendKikanData err! msg=" + e.getMessage());
			isFind = false;
		}

		return isFind;

	}


	/**
	 * Passes false for the filter, so soft-deleted rows are returned too.
	 */
	public boolean loadRange( ArrayList<WeightRecord> data, int _year1, int _month1, int _day1, int _year2, int _month2, int _day2 )
	{
		return loadRangeFiltered( data, _year1, _month1, _day1, _year2, _month2, _day2, false );
	}

	/*********************************************************************************************************/
	public boolean loadRangeFiltered( ArrayList<WeightRecord> data, int _year1, int _month1, int _day1, int _year2, int _month2, int _day2, boolean _excludeDeleted )
	/*********************************************************************************************************/
	{
		// Both ends of the range are inclusive on packed dates. For example, from month 1 day 31
		// to month 2 day 3 of one year compares against year*10000 + 131 through year*10000 + 203,
		// and this includes day 131 and days 201 to 203. Packing works because month and day are
		// below 100.
		boolean isFind = false;

		try
		{
			String selectSql = "SELECT * FROM " + getTableName();
			selectSql += " WHERE YEAR IS NOT NULL ";
			if ( _excludeDeleted )
				selectSql += "   AND DELETE_FLG = 0 ";
			selectSql += "   AND (YEAR * 10000 + ";
			selectSql += "        MONTH * 100 + ";
			selectSql += "        DAY) >= ";
			selectSql += (_year1 * 10000 + _month1 * 100 + _day1);

			selectSql += "   AND (YEAR * 10000 + ";
			selectSql += "        MONTH * 100 + ";
			selectSql += "        DAY) <= ";
			selectSql += (_year2 * 10000 + _month2 * 100 + _day2);
			selectSql += " ORDER BY YEAR , MONTH , DAY, ";
			selectSql += " HOUR, ";
			selectSql += " MINUTE  ";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);
			int cntDt = c.getCount();
			c.moveToFirst();


			for (int ci = 0; ci < cntDt; ci++)
			{
				WeightRecord wr = new WeightRecord();
				wr.readFromCursor(c);
				data.add(wr);

				c.moveToNext();
			}
			c.close();

			isFind = true;
		}
		catch (Exception e)
		{
			isFind = false;
		}

		return isFind;

	}

	/*********************************************************************************************************/
	public boolean loadRangeDescending( ArrayList<WeightRecord> data, int _year1, int _month1, int _day1, int _year2, int _month2, int _day2, boolean _excludeDeleted )
	/*********************************************************************************************************/
	{
		// Same filter as loadRangeFiltered, but every sort key is descending, ending with ID DESC.
		// AUTOINCREMENT IDs only grow, so rows recorded at the same minute come newest-inserted
		// first.
		boolean isFind = false;

		try
		{
			String selectSql = "SELECT * FROM " + getTableName();
			selectSql += " WHERE YEAR IS NOT NULL ";
			if ( _excludeDeleted )
				selectSql += "   AND DELETE_FLG = 0 ";
			selectSql += "   AND (YEAR * 10000 + ";
			selectSql += "        MONTH * 100 + ";
			selectSql += "        DAY) >= ";
			selectSql += (_year1 * 10000 + _month1 * 100 + _day1);

			selectSql += "   AND (YEAR * 10000 + ";
			selectSql += "        MONTH * 100 + ";
			selectSql += "        DAY) <= ";
			selectSql += (_year2 * 10000 + _month2 * 100 + _day2);
			selectSql += " ORDER BY YEAR DESC, MONTH DESC , DAY DESC, ";
			selectSql += " HOUR DESC, ";
			selectSql += " MINUTE DESC, ";
			selectSql += " ID DESC  ";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);
			int cntDt = c.getCount();
			c.moveToFirst();


			for (int ci = 0; ci < cntDt; ci++)
			{
				WeightRecord wr = new WeightRecord();
				wr.readFromCursor(c);
				data.add(wr);

				c.moveToNext();
			}
			c.close();

			isFind = true;
		}
		catch (Exception e)
		{
			isFind = false;
		}

		return isFind;

	}

	// 指定期間の体脂肪率の最大値・最小値を取得し、件数を返す
	/*********************************************************************************************************/
	public int getBodyFatMaxMin( Date fromDate, Date toDate, float[] maxMin )
	/*********************************************************************************************************/
	{
		try
		{
			Calendar fromCal = Calendar.getInstance();
			fromCal.add(Calendar.DAY_OF_MONTH, -3);
			fromCal.setTime(fromDate);
			// The bounds are the calendar days of fromDate and toDate as seen in the default time
			// zone, because setTime replaces the calendar's instant.
			int fromYear = fromCal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, while the MONTH column counts from 1.
			int fromMonth = fromCal.get(Calendar.MONTH) + 1;
			int fromDay = fromCal.get(Calendar.DAY_OF_MONTH);

			Calendar toCal = Calendar.getInstance();
			toCal.add(Calendar.DAY_OF_MONTH, -3);
			toCal.setTime(toDate);
			int toYear = toCal.get(Calendar.YEAR);
			int toMonth = toCal.get(Calendar.MONTH) + 1;
			int toDay = toCal.get(Calendar.DAY_OF_MONTH);

			String selectSql = "";
			// ROUND on the TEXT column makes SQLite treat the text as a number, so MAX and MIN
			// compare numerically and not as strings.
			selectSql += " SELECT MAX(ROUND(BODY_FAT, 2)), MIN(ROUND(BODY_FAT, 2)) ";
			selectSql += " FROM " + getTableName();
			selectSql += "   WHERE (YEAR * 10000 + ";
			selectSql += "        MONTH * 100 + ";
			selectSql += "        DAY) >= ";
			selectSql += (fromYear * 10000 + fromMonth * 100 + fromDay);
			selectSql += "   AND (YEAR * 10000 + ";
			selectSql += "        MONTH * 100 + ";
			selectSql += "        DAY) <= ";
			selectSql += (toYear * 10000 + toMonth * 100 + toDay);
			selectSql += "   AND  DELETE_FLG = 0 ";
			selectSql += "   AND  LENGTH(BODY_FAT) > 0 ";
			// Only plain numeric text is aggregated, so "---" and other non-numeric text are skipped.
			selectSql += "   AND  BODY_FAT GLOB '*[0-9]*' AND BODY_FAT NOT GLOB '*[^0-9.]*' ";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);
			// An aggregate query without GROUP BY yields exactly one row, so on success cntDt is 1
			// and the loop runs once. When no row qualifies, that row holds NULL for MAX and MIN.
			int cntDt = c.getCount();
			c.moveToFirst();

			for (int ci = 0; ci < cntDt; ci++)
			{
				// maxMin needs at least two slots: slot 0 receives the maximum and slot 1 the
				// minimum.
				maxMin[0] = c.getFloat(0);
				maxMin[1] = c.getFloat(1);
				c.moveToNext();
			}
			c.close();

			return cntDt;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Only the calendar day of each Calendar is used. That day is taken in the default time zone,
	 * because getWeightMaxMin rebuilds the day from the Date.
	 */
	public int getWeightMaxMinByCalendar( Calendar fromCal, Calendar toCal, float[] maxMin )
	{
		return getWeightMaxMin( fromCal.getTime(), toCal.getTime(), maxMin );
	}

	// 指定期間の体重の最大値・最小値を取得し、件数を返す
	/*********************************************************************************************************/
	public int getWeightMaxMin( Date fromDate, Date toDate, float[] maxMin )
	/*********************************************************************************************************/
	{
		try
		{
			Calendar fromCal = Calendar.getInstance();
			fromCal.add(Calendar.DAY_OF_MONTH, -3);
			fromCal.setTime(fromDate);
			int fromYear = fromCal.get(Calendar.YEAR);
			int fromMonth = fromCal.get(Calendar.MONTH) + 1;
			int fromDay = fromCal.get(Calendar.DAY_OF_MONTH);

			Calendar toCal = Calendar.getInstance();
			toCal.add(Calendar.DAY_OF_MONTH, -3);
			toCal.setTime(toDate);
			int toYear = toCal.get(Calendar.YEAR);
			int toMonth = toCal.get(Calendar.MONTH) + 1;
			int toDay = toCal.get(Calendar.DAY_OF_MONTH);

			String selectSql = "";
			// Values come straight from the stored WEIGHT text, so the max and min are in the
			// stored unit. No display conversion is applied.
			selectSql += " SELECT MAX(ROUND(WEIGHT, 2)), MIN(ROUND(WEIGHT, 2)) ";
			selectSql += " FROM " + getTableName();
			selectSql += "   WHERE (YEAR * 10000 + ";
			selectSql += "        MONTH * 100 + ";
			selectSql += "        DAY) >= ";
			selectSql += (fromYear * 10000 + fromMonth * 100 + fromDay);
			selectSql += "   AND (YEAR * 10000 + ";
			selectSql += "        MONTH * 100 + ";
			selectSql += "        DAY) <= ";
			selectSql += (toYear * 10000 + toMonth * 100 + toDay);
			selectSql += "   AND  DELETE_FLG = 0 ";
			// Only plain numeric text is aggregated, so "---" and empty values are skipped.
			selectSql += "   AND  WEIGHT GLOB '*[0-9]*' AND WEIGHT NOT GLOB '*[^0-9.]*' ";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);
			int cntDt = c.getCount();
			c.moveToFirst();

			for (int ci = 0; ci < cntDt; ci++)
			{
				maxMin[0] = c.getFloat(0);
				maxMin[1] = c.getFloat(1);
				c.moveToNext();
			}
			c.close();

			return cntDt;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/*********************************************************************************************************/
	public void updateRecord( SQLiteDatabase db )
	/*********************************************************************************************************/
	{
		try
		{
			// A "---" weight writes nothing. A null weight throws here, the catch swallows it, and
			// again nothing is written.
			if (weight.equals("---")==false)
			{
				// Rewrites every column except ID and the three SOURCE_* columns, matching on this
				// object's recordId. The source fields cannot be changed through this method.
				String updateSql = "";

				updateSql = "UPDATE " + getTableName() + " ";
				updateSql += "   SET YEAR = " + year + " , ";
				updateSql += "       MONTH = " + month + " , ";
				updateSql += "       DAY = " + day + " , ";
				updateSql += "       WEIGHT = ?,   ";
				updateSql += "       DALVAREN_SEND = " + deviceId + ",  ";
				updateSql += "       DEVICE_ID = " + level + ",  ";
				updateSql += "       SUB_ID = " + clearFlg + ",  ";
				updateSql += "       DELETE_FLG = " + status + ",  ";
				updateSql += "       SYNC_ENT_DATETIME = ?,  ";
				updateSql += "       SYNC_KEY_DATETIME = ?,  ";
				updateSql += "       BODY_FAT = ?,   ";
				updateSql += "       HOUR = " + hour + " , ";
				updateSql += "       MINUTE = " + minute + "   ";

				updateSql += " WHERE ID = " + recordId + "  ";

				db.execSQL(updateSql, new Object[]{ weight, String.valueOf(syncEntDatetime), String.valueOf(syncKeyDatetime), String.valueOf(bodyFat) });
			}
		}
		catch (Exception e)
		{

		}

	}


	/**********************************************************************************************************/
	public void insertWeightRecord( SQLiteDatabase db )
	/**********************************************************************************************************/
	{
		// Appends a new row and lets AUTOINCREMENT assign ID. This object's recordId is not
		// updated, so a later updateRecord or markDeleted on it does not target the new row. Both
		// sync datetimes are set to the current timestamp, and the object's own sync fields are
		// ignored.
		try
		{
			if (weight.equals("---")==false)
			{
				String insertSql = "";

				insertSql = "INSERT INTO " + getTableName() + " (";

				// Starts at index 1 to leave out ID. With 17 names, i runs from 1 to 16, and only
				// i = 16 (SOURCE_DEVICE_SERIAL) gets no trailing comma.
				for (int i = 1; i < getColumnNames().length; i++)
				{
					if (i == getColumnNames().length - 1)
						insertSql += " " + getColumnNames()[i] + " ";
					else
						insertSql += " " + getColumnNames()[i] + ", ";
				}


				insertSql += ") values ( ";
				insertSql += "  " + year + ", ";
				insertSql += "  " + month + ", ";
				insertSql += "  " + day + ", ";
				insertSql += "  ?, ";
				insertSql += "  " + deviceId + ", ";
				insertSql += "  " + level + ", ";
				insertSql += "  " + clearFlg + ", ";
				insertSql += "  " + status + ", ";
				insertSql += " '" + AppState.currentTimestamp() + "', ";
				insertSql += " '" + AppState.currentTimestamp() + "', ";
				insertSql += " ?, ";
				insertSql += "  " + hour + ", ";
				insertSql += "  " + minute + ", ";
				insertSql += " ?, ";
				insertSql += " ?, ";
				insertSql += " ? ";

				insertSql += " ) ";

				// The five values fill the five placeholders in order: WEIGHT, BODY_FAT, then the
				// three source columns. A null bodyFat is stored as an empty string.
				db.execSQL(insertSql, new Object[]{ weight, bodyFat == null ? "" : bodyFat, String.valueOf(sourceName), String.valueOf(sourceDeviceName), String.valueOf(sourceDeviceSerial) });
			}
		}
		catch (Exception e)
		{
			e.getMessage();
		}
	}

	/**********************************************************************************************************/
	public void insertWeightRecordRaw( SQLiteDatabase db )
	/**********************************************************************************************************/
	{
		// Unlike insertWeightRecord, this stores whatever the fields hold, including a "---"
		// weight and the object's own SYNC_ENT_DATETIME and SYNC_KEY_DATETIME. This lets a row
		// read by readFromCursor be written again with a new ID.
		try
		{
			String insertSql = "";

			insertSql = "INSERT INTO " + getTableName() + " (";

			for (int i = 1; i < getColumnNames().length; i++)
			{
				if (i == getColumnNames().length - 1)
					insertSql += " " + getColumnNames()[i] + " ";
				else
					insertSql += " " + getColumnNames()[i] + ", ";
			}


			insertSql += ") values ( ";
			insertSql += "  " + year + ", ";
			insertSql += "  " + month + ", ";
			insertSql += "  " + day + ", ";
			insertSql += "  ?, ";
			insertSql += "  " + deviceId + ", ";
			insertSql += "  " + level + ", ";
			insertSql += "  " + clearFlg + ", ";
			insertSql += "  " + status + ", ";
			insertSql += " ?, ";
			insertSql += " ?, ";
			insertSql += " ?, ";
			insertSql += "  " + hour + ", ";
			insertSql += "  " + minute + ", ";
			insertSql += " ?, ";
			insertSql += " ?, ";
			insertSql += " ? ";

			insertSql += " ) ";

			// Seven placeholders, bound in column order. String.valueOf turns a null field into
			// the text "null".
			db.execSQL(insertSql, new Object[]{ String.valueOf(weight), String.valueOf(syncEntDatetime), String.valueOf(syncKeyDatetime), String.valueOf(bodyFat), String.valueOf(sourceName), String.valueOf(sourceDeviceName), String.valueOf(sourceDeviceSerial) });
		}
		catch (Exception e)
		{
			e.getMessage();
		}
	}


	// **************************************************************************************************
	public static void updateDalvarenSendRange(SQLiteDatabase db, int _fromYear, int _fromMonth, int _fromDay, int _toYear, int _toMonth, int _toDay)
	// **************************************************************************************************
	{
		// Passing an empty string disables the ID exclusion in the method it calls.
		WeightRecord.updateDalvarenSendRangeExcluding(db, _fromYear, _fromMonth, _fromDay, _toYear, _toMonth, _toDay, "");
	}

	// **************************************************************************************************
	public static void updateDalvarenSendRangeExcluding(SQLiteDatabase db, int _fromYear, int _fromMonth, int _fromDay, int _toYear, int _toMonth, int _toDay, String subIdsExclude)
	// **************************************************************************************************
	{
		// Adds 1 to rows in state 0 or 10 within the inclusive packed-date range, moving 0 to 1
		// and 10 to 11. DELETE_FLG is not checked. Failures are logged and not rethrown.
		try
		{
			String updateSql = "";

			updateSql += "UPDATE " + WeightRecord.getTableName() + " ";
			updateSql += "   SET DALVAREN_SEND = DALVAREN_SEND + 1 ";
			updateSql += " WHERE (DALVAREN_SEND = 0 ";
			updateSql += "   OR   DALVAREN_SEND = 10) ";
			updateSql += "   AND (YEAR * 10000 + ";
			updateSql += "        MONTH * 100 + ";
			updateSql += "        DAY) >= ";
			updateSql += (_fromYear * 10000 + _fromMonth * 100 + _fromDay);
			updateSql += "   AND (YEAR * 10000 + ";
			updateSql += "        MONTH * 100 + ";
			updateSql += "        DAY) <= ";
			updateSql += (_toYear * 10000 + _toMonth * 100 + _toDay);
			// subIdsExclude is inserted verbatim between the parentheses, so it must be a
			// comma-separated list of IDs: "3,7" becomes ID NOT IN ( 3,7). A null value throws,
			// and the catch logs it.
			if (subIdsExclude.equals("") == false)
				updateSql += " AND ID NOT IN ( " + subIdsExclude+ ") ";

			db.execSQL(updateSql);
		}
		catch (Exception e)
		{
			AppState.logError(WeightRecord.getTableName() + " UpdateDalvarenSendKikan err! msg=" + e.getMessage());
		}

	}


	/******************************************************************************************************/
	public void markDeleted(SQLiteDatabase db)
	/******************************************************************************************************/
	{
		// Soft delete: the row stays in the table. Resetting DALVAREN_SEND to 0 and stamping
		// SYNC_ENT_DATETIME with the current time lets loadUnsentInSyncRange, which ignores
		// DELETE_FLG, pick the row up in the current window. loadUnsent skips it because it
		// requires DELETE_FLG = 0.
		try
		{
			String updateSql = "";

			updateSql = "UPDATE " + getTableName();
			updateSql += "  SET DELETE_FLG = 1,";
			updateSql += "      DALVAREN_SEND = 0,";
			updateSql += "      SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "'";

			updateSql += "  WHERE ID = " + recordId;

			db.execSQL(updateSql);
		}
		catch (Exception e)
		{

		}

	}

	/*********************************************************************************************************/
	public boolean loadDistinctWeights()
	/******************************************************************************************************/
	{
		// Reports only whether the day held in this object's year, month and day has any
		// non-deleted row. The weights read by the query are not stored, and this object's fields
		// are left unchanged.
		boolean result = false;

		try
		{
			String selectSql;

			selectSql = "";
			selectSql += "SELECT DISTINCT ";
			selectSql += "       WEIGHT ";
			selectSql += "  FROM " + getTableName() ;
			selectSql += "  WHERE YEAR = " + year ;
			selectSql += " AND MONTH = " + month ;
			selectSql += " AND DAY = " + day ;
			selectSql += "    AND DELETE_FLG = 0 ";


			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);
			int cntDt = cursor.getCount();
			cursor.moveToFirst();

			result = false;

			for (int ci = 0; ci < cntDt; ci++)
			{
				result = true;
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			result = false;
		}



		return result;

	}

	/*********************************************************************************************************/
	public boolean loadWeightAndBodyFat()
	/******************************************************************************************************/
	{
		// Loads the distinct weight and body-fat pairs for this object's day. Without ORDER BY the
		// row order is unspecified, so when several pairs exist, the pair left in the fields is
		// whichever the cursor returns last. With no rows, the fields are unchanged and the method
		// still returns true.
		boolean result = false;

		try
		{
			String selectSql;

			selectSql = "";
			selectSql += "SELECT DISTINCT ";
			selectSql += "       WEIGHT, ";
			selectSql += "       BODY_FAT ";
			selectSql += "  FROM " + getTableName() ;
			selectSql += "  WHERE YEAR = " + year ;
			selectSql += " AND MONTH = " + month ;
			selectSql += " AND DAY = " + day ;
			selectSql += "    AND DELETE_FLG = 0 ";


			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);
			int cntDt = cursor.getCount();
			cursor.moveToFirst();


			for (int ci = 0; ci < cntDt; ci++)
			{
				weight = cursor.getString(0);
				bodyFat = cursor.getString(1);

				cursor.moveToNext();

			}

			cursor.close();

			result = true;
		}
		catch (Exception e)
		{
			result = false;
		}



		return result;

	}


	/******************************************************************************************************/
	static public int findGoogleFitRecordId(String googleCsvMeasurementTime )
	/******************************************************************************************************/
	{

		int foundRecordId = -1;

		try
		{
			// Fixed character positions are expected: year at 0 to 3, month at 5 to 6, day at 8 to
			// 9, hour at 11 to 12, minute at 14 to 15. The separator characters are not checked. A
			// shorter or non-numeric string throws, is logged, and -1 is returned.
			String googleCsvYear = googleCsvMeasurementTime.substring(0,4);
			String googleCsvMonth = googleCsvMeasurementTime.substring(5,7);
			String googleCsvDay = googleCsvMeasurementTime.substring(8,10);

			String googleCsvHour = googleCsvMeasurementTime.substring(11,13);
			String googleCsvMinute = googleCsvMeasurementTime.substring(14,16);

			int iYear = Integer.parseInt(googleCsvYear);
			int iMonth = Integer.parseInt(googleCsvMonth);
			int iDay = Integer.parseInt(googleCsvDay);
			int iHour = Integer.parseInt(googleCsvHour);
			int iMinute = Integer.parseInt(googleCsvMinute);


			String selectSql = "SELECT * FROM " + getTableName();
			// The quoted values are compared with INTEGER-affinity columns, so SQLite applies
			// numeric affinity to them and '7' matches the stored 7.
			selectSql += " WHERE YEAR = '" + Integer.toString(iYear) + "' ";
			selectSql += " AND MONTH = '" + Integer.toString(iMonth) + "' ";
			selectSql += " AND DAY = '" + Integer.toString(iDay) + "' ";
			selectSql += " AND HOUR = '" + Integer.toString(iHour) + "' ";
			selectSql += " AND MINUTE = '" + Integer.toString(iMinute) + "' ";

			selectSql += " AND DELETE_FLG == '0' ";
			selectSql += " AND SOURCE_NAME == 'Google fit' ";


			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);


			c.moveToFirst();
			int cnt = c.getCount();


			// The cursor is never advanced inside the loop, so the value returned is the ID of the
			// first matching row. It is -1 when no row matches.
			for (int ci = 0; ci < cnt; ci++)
			{
				foundRecordId  = c.getInt(0);
			}

			c.close();
		}
		catch (Exception e)
		{
			Log.i("IsExistGoogleData", "IsExist_err" + e.getMessage());
		}

		return foundRecordId;
	}

	/******************************************************************************************************/
	static public boolean isAbsentAtTime(long fitDateLong )
	/******************************************************************************************************/
	{
		// Returns true when no non-deleted row, from any source, exists at the minute given by the
		// epoch milliseconds. On any exception it returns false, so the caller treats the minute
		// as taken.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String fitDateStr;
		boolean ret = false;

		try
		{
			// DateFormat.format accepts a Long as epoch milliseconds. The time is formatted in the
			// default time zone, and the substrings below take zero-padded fields such as "07",
			// which numeric affinity turns into 7.
			fitDateStr = sdf.format(fitDateLong);

			String selectSql = "SELECT * FROM " + WeightRecord.getTableName();
			selectSql += " WHERE YEAR = '" + fitDateStr.substring(0, 4) + "' ";
			selectSql += " AND MONTH = '" + fitDateStr.substring(5, 7) + "' ";
			selectSql += " AND DAY = '" + fitDateStr.substring(8, 10) + "' ";
			selectSql += " AND HOUR = '" + fitDateStr.substring(11, 13) + "' ";
			selectSql += " AND MINUTE = '" + fitDateStr.substring(14, 16) + "' ";
			selectSql += " AND DELETE_FLG == '0' ";


			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, null);

			int cntDts = c.getCount();

			if (cntDts > 0)
				ret = false;
			else
			{
				ret = true;
			}


			c.close();
		}
		catch (Exception e)
		{
			Log.i("IsExistIXDADEXTime", "IsExist_err" + e.getMessage());
		}

		return ret;

	}


	// dataKind 257: 体重, 259: 体脂肪率
	/******************************************************************************************************/
	static public boolean isAbsentWeight(int dataKind, long googleFitTime, String googleFitWeight )
	/******************************************************************************************************/
	{
		// Returns true when no non-deleted row at that minute holds exactly the given text in
		// WEIGHT (dataKind 257) or BODY_FAT (dataKind 259). The comparison is on text, so "60.5"
		// and "60.50" count as different. An exception returns false.
		Boolean ret = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		try
		{
			String fitDateStr = sdf.format( googleFitTime );

			String selectSql = "";
			if ( dataKind == 257 )
			{
				selectSql += "SELECT * FROM " + WeightRecord.getTableName() ;
				selectSql += " WHERE YEAR = '" +  fitDateStr.substring(0, 4) + "' ";
				selectSql += " AND MONTH = '" + fitDateStr.substring(5, 7) + "' ";
				selectSql += " AND DAY = '" + fitDateStr.substring(8, 10) + "' ";
				selectSql += " AND HOUR = '" + fitDateStr.substring(11, 13) + "' ";
				selectSql += " AND MINUTE = '" + fitDateStr.substring(14, 16) + "' ";
				selectSql += " AND WEIGHT = ? ";
				selectSql += " AND DELETE_FLG == '0' ";
			} else
			if ( dataKind == 259 )
			{
				selectSql += "SELECT * FROM " + WeightRecord.getTableName() ;
				selectSql += " WHERE YEAR = '" +  fitDateStr.substring(0, 4) + "' ";
				selectSql += " AND MONTH = '" + fitDateStr.substring(5, 7) + "' ";
				selectSql += " AND DAY = '" + fitDateStr.substring(8, 10) + "' ";
				selectSql += " AND HOUR = '" + fitDateStr.substring(11, 13) + "' ";
				selectSql += " AND MINUTE = '" + fitDateStr.substring(14, 16) + "' ";
				selectSql += " AND BODY_FAT = ? ";
				selectSql += " AND DELETE_FLG == '0' ";

			}


			// The single bound argument fills the one placeholder present in either branch.
			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, new String[]{ String.valueOf(googleFitWeight) });
			int cntDts = c.getCount();

			// レコードがない場合は追加対象
			if (cntDts <= 0)
				ret = true;
			else
				ret = false;

			c.close();
		}
		catch ( Exception e )
		{
			Log.i("IsExistGoogleFitData", "IsExistGoogleFitData_err" + e.getMessage());
		}

		return ret;
	}


	// dataKind 257: 体重, 259: 体脂肪率
	/******************************************************************************************************/
	static public boolean updateValueAtTime(int dataKind, long rtMillisSince1970, String targetValue, SQLiteDatabase db)
	/******************************************************************************************************/
	{
		// Sets WEIGHT (257) or BODY_FAT (259) on non-deleted rows at that minute whose value
		// differs from targetValue, so rows that already match keep their SYNC_ENT_DATETIME.
		// DALVAREN_SEND is not touched. Any other dataKind returns false without running SQL.
		boolean ret = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		try
		{
			String fitDateStr = sdf.format( rtMillisSince1970 );

			String updateSql = "";
			if ( dataKind == 257 )
			{
				updateSql += "UPDATE " + WeightRecord.getTableName() + " ";
				updateSql += " SET WEIGHT = ? ";
				updateSql += " ,   SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
				updateSql += " WHERE YEAR = '" + fitDateStr.substring(0, 4) + "' ";
				updateSql += " AND MONTH = '" + fitDateStr.substring(5, 7) + "' ";
				updateSql += " AND DAY = '" + fitDateStr.substring(8, 10) + "' ";
				updateSql += " AND HOUR = '" + fitDateStr.substring(11,13) + "' ";
				updateSql += " AND MINUTE = '" + fitDateStr.substring(14,16) + "' ";
				updateSql += " AND WEIGHT !=  ? ";
				updateSql += " AND DELETE_FLG == '0' ";
			} else
			if ( dataKind == 259 )
			{
				updateSql += "UPDATE " + WeightRecord.getTableName() + " ";
				updateSql += " SET BODY_FAT = ? ";
				updateSql += " ,   SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
				updateSql += " WHERE YEAR = '" +  fitDateStr.substring(0, 4) + "' ";
				updateSql += " AND MONTH = '" + fitDateStr.substring(5, 7) + "' ";
				updateSql += " AND DAY = '" + fitDateStr.substring(8, 10) + "' ";
				updateSql += " AND HOUR = '" + fitDateStr.substring(11,13) + "' ";
				updateSql += " AND MINUTE = '" + fitDateStr.substring(14,16) + "' ";
				updateSql += " AND BODY_FAT !=  ? ";
				updateSql += " AND DELETE_FLG == '0' ";

			}

			if ( updateSql.equals("") == false )
			{
				// targetValue is bound twice: once for SET and once for the != filter. The method
				// returns true once the statement has run, even if no row changed.
				db.execSQL(updateSql, new Object[]{ targetValue, targetValue });
				ret = true;
			}
		}
		catch ( Exception e )
		{
			ret = false;
			Log.i("InsertGoogleFitData", "UPDATE_err" + e.getMessage());
			e.getMessage();
		}

		return ret;
	}



	/**************************************************************************************************/
	static public void incrementDalvarenSendPending(SQLiteDatabase db)
	/**************************************************************************************************/
	{
		// Adds 10 to every row in state 0 or 1, whatever its date or DELETE_FLG, moving 0 to 10
		// and 1 to 11. Errors are ignored.
		try
		{
			String updateSql = "";

			updateSql += "UPDATE " + WeightRecord.getTableName() + " ";
			updateSql += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
			updateSql += " WHERE (DALVAREN_SEND = 0 ";
			updateSql += "   OR   DALVAREN_SEND = 1) ";

			db.execSQL(updateSql);
		}
		catch (Exception e)
		{
		}

	}

	/**************************************************************************************************/
	static public void incrementDalvarenSendRange(SQLiteDatabase db, int _fromYear, int _fromMonth, int _fromDay, int _toYear, int _toMonth, int _toDay)
	/**************************************************************************************************/
	{
		// Same +10 step as incrementDalvarenSendPending, limited to the inclusive packed-date
		// range.
		try
		{
			String updateSql = "";

			updateSql += "UPDATE " + WeightRecord.getTableName() + " ";
			updateSql += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
			updateSql += " WHERE (DALVAREN_SEND = 0 ";
			updateSql += "   OR   DALVAREN_SEND = 1) ";
			updateSql += "   AND (YEAR * 10000 + ";
			updateSql += "        MONTH * 100 + ";
			updateSql += "        DAY) >= ";
			updateSql += (_fromYear * 10000 + _fromMonth * 100 + _fromDay);
			updateSql += "   AND (YEAR * 10000 + ";
			updateSql += "        MONTH * 100 + ";
			updateSql += "        DAY) <= ";
			updateSql += (_toYear * 10000 + _toMonth * 100 + _toDay);

			db.execSQL(updateSql);
		}
		catch (Exception e)
		{
		}

	}

	public int getYear()
	{
		return year;
	}

	public int getMonth()
	{
		return month;
	}

	public void setMonth(int month)
	{
		this.month = month;
	}

	public int getDay()
	{
		return day;
	}

	public void setDay(int day)
	{
		this.day = day;
	}

	public String getWeight()
	{
		return weight;
	}

	//******************************************************************************
	public String getWeightFormatted()
	//******************************************************************************
	{
		// No unit conversion and no "---" handling: weight must be numeric text, or parseDouble
		// throws. Rounds half-up to one decimal in the stored unit. For example, "60.25" is
		// exactly representable as a double and gives "60.3".
		double d = Double.parseDouble(weight);

		BigDecimal bd = new BigDecimal(d);
		bd = bd.setScale( 1, BigDecimal.ROUND_HALF_UP );
		return String.valueOf(bd.doubleValue());
	}

	public String getWeightText()
	{
		return weight;
	}

	public void setWeight(String weight)
	{
		this.weight = weight;
	}

	/**
	 * When the unit setting is 0, the text is only rounded to two decimals. Otherwise it is read
	 * as pounds and converted: "150" times 0.45359237 is 68.0388555, stored as "68.04". "---" is
	 * stored unchanged, and null or unparseable text stores "".
	 */
	public void setWeightConverted(String weight)
	{
		try
		{
			if (weight.equals("---") == false)
			{
				if (AppState.getWeightUnitKbn() == 0)
				{
					double d = Double.parseDouble(weight);
					BigDecimal bd = new BigDecimal(d);
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP );
					weight = String.valueOf(bd.doubleValue());
				} else
				{
					double d = Double.parseDouble(weight);
					d = d * poundsToKg;
					BigDecimal bd = new BigDecimal(d);
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP );
					weight = String.valueOf(bd.doubleValue());
				}
			}

			this.weight = weight;
		}
		catch ( Exception e )
		{
			this.weight = "";
		}
	}

	//******************************************************************************
	public String getBodyFatFormatted()
	//******************************************************************************
	{
		try
		{
			// A null bodyFat throws here, and the catch returns "".
			if (bodyFat.equals("---"))
				return bodyFat;

			// BigDecimal(String) keeps the exact decimal value, so "22.45" rounds half-up to 22.5
			// without binary rounding error.
			BigDecimal bd = new BigDecimal(bodyFat);
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			return String.valueOf(bd.doubleValue());
		}
		catch ( Exception e )
		{
			return "";
		}
	}

	/**
	 * Always treats the input as pounds, whatever the unit setting: "100" becomes 45.359237 and is
	 * stored as "45.36". Bad input throws NumberFormatException to the caller.
	 */
	public void setWeightFromPounds(String weight)
	{
		double d = Double.parseDouble(weight);

		d = d * poundsToKg;
		BigDecimal bd = new BigDecimal(d);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP );
		this.weight = String.valueOf(bd.doubleValue());
	}

	public void setYear(int year)
	{
		this.year = year;
	}

	// 体重を表示単位に換算し、小数点以下1桁に丸める
	public float convertWeightForInput(float inVal)
	{
		// Turns a stored-unit value into the shown unit, rounded to one decimal. With the pound
		// setting, 45.36 / 0.45359237 is about 100.0044, which gives 100.0. Any exception, such as
		// a NaN input rejected by BigDecimal, yields 0.0.
		float f = 0.0f;

		try
		{

			double d = inVal;

			if (AppState.getWeightUnitKbn() != 0)
			{
				d = d / poundsToKg;
			}

			BigDecimal bd = new BigDecimal(d);
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP );
			f = Float.parseFloat(String.valueOf(bd.doubleValue()));
		}
		catch ( Exception e )
		{
			f = 0.0f;
		}

		return f;
	}

	/**
	 * With unit setting 0, the stored text is rounded exactly through BigDecimal(String).
	 * Otherwise it is divided by poundsToKg first: a stored "68.04" gives about 150.0002 and
	 * displays "150.0", which completes the round trip from setWeightConverted("150"). "---"
	 * passes through, and null or non-numeric text gives "".
	 */
	public String getWeightForDisplay()
	{
		String dest;

		try
		{
			if (weight.equals("---"))
				return weight;

			BigDecimal bd;
			if (AppState.getWeightUnitKbn() == 0)
				bd = new BigDecimal(weight);
			else
			{
				double d = Double.parseDouble(weight);
				d = d / poundsToKg;
				bd = new BigDecimal(d);
			}
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP );

			dest = String.valueOf(bd.doubleValue());
		}
		catch (Exception e)
		{
			dest = "";
		}

		return dest;
	}


	public void setBodyFat(String bodyFatData)
	{

		this.bodyFat = bodyFatData;
	}

	public void setHour(int hourMinute)
	{
		hour = hourMinute;
	}

	public int getHour()
	{
		return hour;
	}

	public void setMinute(int minute)
	{
		this.minute = minute;
	}

	public int getMinute()
	{
		return minute;
	}

	// 表示用日付文字列取得
	public String getDateString()
	{
		return AppState.formatDate(year, month, day);
	}

	// 表示用時刻文字列取得
	public String getTimeString()
	{
		// Zero-padded, so hour 7 and minute 5 give "07:05".
		return String.format("%02d:%02d",hour,minute);
	}

	// 日付の比較キー取得
	public String getDateKey()
	{
		// Zero-padded as yyyyMMdd, so for four-digit years the keys sort as text in date order.
		// month 4 and day 5 end the key with "0405".
		return String.format("%04d%02d%02d",year,month,day);
	}

	// 日付の比較キー取得
	public int getDateInt()
	{
		// The same packing used by the range SQL, so it can be compared directly with the bounds
		// given to loadRangeFiltered.
		return (year*10000+month*100+day);
	}

	// 時刻の比較キー取得
	public String getTimeKey()
	{
		return String.format("%02d%02d",hour,minute);
	}

	// 時刻の比較キー取得
	public int getTimeInt()
	{
		return hour*100+minute;
	}

	//*********************************************************************************************************
	public Date getDate()
	//*********************************************************************************************************
	{
		// Returns null when AppState.parseSlashDate rejects the "yyyy/MM/dd" text.
		Date date = null;
		try
		{
			String yyyyMMdd = String.format("%04d/%02d/%02d",year,month,day);
			date = AppState.parseSlashDate(yyyyMMdd);
		}
		catch ( Exception e )
		{
			date = null;
		}
		return date;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceDeviceName(String sourceDeviceName) {
		this.sourceDeviceName = sourceDeviceName;
	}

	public String getSourceDeviceName() {
		return sourceDeviceName;
	}

	public void setSourceDeviceSerial(String sourceDeviceSerial) {
		this.sourceDeviceSerial = sourceDeviceSerial;
	}

	public String getSourceDeviceSerial() {
		return sourceDeviceSerial;
	}


	/***********************************************************************************/
	// 同期キーが一致するレコードがある場合はロードする
	public boolean loadBySyncKey(SQLiteDatabase db, String dtKey)
	/***********************************************************************************/
	{
		// Matches on SYNC_KEY_DATETIME alone, without a DELETE_FLG filter, so a soft-deleted row
		// is found as well. When several rows match, each overwrites this object's fields, and the
		// last one read remains. The method returns true only when at least one row matched.
		boolean isFind = false;

		try
		{
			String selectSql = "";

			selectSql = "SELECT * FROM " + getTableName() + " WHERE SYNC_KEY_DATETIME = ? ";

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(selectSql, new String[]{ String.valueOf(dtKey) });
			int cntDt = cursor.getCount();

			if (cntDt > 0)
			{
				cursor.moveToFirst();

				for (int ci = 0; ci < cntDt; ci++)
				{
					readFromCursor(cursor);
					cursor.moveToNext();
				}

				cursor.close();
				isFind = true;
			} else
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			isFind = false;
			AppState.logError(getTableName() + " getSyncKeyData err! msg=" + e.getMessage());
		}

		return isFind;
	}
}
