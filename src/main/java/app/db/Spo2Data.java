/*
 * Maps rows of the T_VITAL_SPO2_DT SQLite table, each holding an SpO2 reading and a pulse reading
 * to the minute, and supplies the table's schema, queries and writes. Static methods build the
 * schema and act on rows found by timestamp or date range. Instance methods load, insert, update
 * or soft-delete the row that this object's fields describe. Every read runs on AppState.mainDb,
 * while every write uses the SQLiteDatabase passed in. Column order is shared by position across
 * columnNames, columnTypes, createTableSql, insert, update and loadFromCursor, so all of them must
 * change together.
 */
package app.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * The time fields year through minute are declared here; recordId, deviceId, level, clearFlg,
 * status and the two sync timestamps are inherited from RecordBase.
 */
public class Spo2Data extends RecordBase
{
	/**
	 * Computed once when the class loads from columnNames, so it is 17 and follows that array if
	 * it changes.
	 */
	private static final int columnCount = columnNames().length;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	/**
	 * SpO2 and pulse are kept as text, so callers pass and read strings.
	 */
	private String spo2;
	private String pulse;
	/**
	 * Defaults to the empty string, matching the NOT NULL DEFAULT '' columns.
	 */
	private String sourceName = "";
	private String sourceDeviceName = "";
	private String sourceDeviceSerial = "";

	public static String[] columnNames()
	{
		// Order matters: loadFromCursor reads by this position and insert writes names from index
		// 1 onward, so a new column must go in the same place everywhere.
		return new String[] { "ID", "YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SPO2", "PULSE", "DALVAREN_SEND", "DEVICE_ID", "SUB_ID", "DELETE_FLG", "SYNC_ENT_DATETIME", "SYNC_KEY_DATETIME", "SOURCE_NAME", "SOURCE_DEVICE_NAME", "SOURCE_DEVICE_SERIAL" };
	}

	public static String[] columnTypes()
	{
		// Parallel to columnNames, with one type per name at the same index.
		return new String[]
				{
						"INTEGER PRIMARY KEY AUTOINCREMENT",
						"INTEGER",
						"INTEGER",
						"INTEGER",
						"INTEGER",
						"INTEGER",
						"TEXT",
						"TEXT",
						"INTEGER",
						"INTEGER",
						"INTEGER",
						"INTEGER",
						"TEXT",
						"TEXT",
						"TEXT NOT NULL DEFAULT ''",
						"TEXT NOT NULL DEFAULT ''",
						"TEXT NOT NULL DEFAULT ''"
				};
	}

	/**
	 * Spells the columns out inline instead of building them from columnNames and columnTypes, so
	 * all three must be kept in step by hand.
	 */
	public static String createTableSql()
	{
		String sql;
		sql = " CREATE TABLE " + "T_VITAL_SPO2_DT" + " ";
		sql += " (      ID                                INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sql += "     YEAR                              INTEGER, ";
		sql += "     MONTH                             INTEGER, ";
		sql += "     DAY                               INTEGER, ";
		sql += "     HOUR                              INTEGER, ";
		sql += "     MINUTE                            INTEGER, ";
		sql += "     SPO2                              TEXT, ";
		sql += "     PULSE                             TEXT, ";
		sql += "     DALVAREN_SEND                        INTEGER, ";
		sql += " DEVICE_ID            INTEGER, ";
		sql += " SUB_ID               INTEGER, ";
		sql += " DELETE_FLG           INTEGER, ";
		sql += " SYNC_ENT_DATETIME    TEXT, ";
		sql += " SYNC_KEY_DATETIME    TEXT, ";
		sql += " SOURCE_NAME TEXT NOT NULL DEFAULT ''," +
				"  SOURCE_DEVICE_NAME TEXT NOT NULL DEFAULT ''," +
				"  SOURCE_DEVICE_SERIAL TEXT NOT NULL DEFAULT ''";
		sql += " ";
		sql += "  ) ";
		return sql;
	}

	// type 1537: SPO2 value, type 1538: PULSE value
	public static boolean isNewRecord(int type, long unixTime, String value)
	{
		// Starts false, so an exception anywhere, including in the query, reports the record as
		// not new.
		Boolean retValue = false;
		String sql = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try
		{
			// SimpleDateFormat.format accepts the long as a Number and formats it in the default
			// time zone. The substrings below take yyyy from 0 to 3, MM from 5 to 6, dd from 8 to
			// 9, HH from 11 to 12 and mm from 14 to 15; seconds are dropped.
			String measureDate = sdf.format(unixTime); //date format : yyyy/MM/dd HH:mm:ss

			if (type == 1537)
			{
				sql = "SELECT * FROM " + "T_VITAL_SPO2_DT";
				// The date parts are quoted text compared with INTEGER columns; SQLite applies the
				// column's numeric affinity to the literal, so a zero-padded '07' matches a stored
				// 7.
				sql += " WHERE YEAR = '" + measureDate.substring(0, 4) + "'";
				sql += "  AND MONTH = '" + measureDate.substring(5, 7) + "'";
				sql += "  AND DAY = '" + measureDate.substring(8, 10) + "'";
				sql += "  AND " + "HOUR" + " = '" + measureDate.substring(11, 13) + "'";
				sql += "  AND " + "MINUTE" + " = '" + measureDate.substring(14, 16) + "'";
				// sqlEscapeString quotes the value, and String.valueOf turns a null into the text
				// 'null', so a null value matches rows that insert stored as 'null'.
				sql += "  AND " + "SPO2" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(value));
				sql += "  AND " + "DELETE_FLG" + " == '" + 0 + "' ";
			} else if (type == 1538)
			{
				sql = "SELECT * FROM " + "T_VITAL_SPO2_DT";
				sql += " WHERE YEAR = '" + measureDate.substring(0, 4) + "'";
				sql += "  AND MONTH = '" + measureDate.substring(5, 7) + "'";
				sql += "  AND DAY = '" + measureDate.substring(8, 10) + "'";
				sql += "  AND " + "HOUR" + " = '" + measureDate.substring(11, 13) + "'";
				sql += "  AND " + "MINUTE" + " = '" + measureDate.substring(14, 16) + "'";
				sql += "  AND " + "PULSE" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(value));
				sql += "  AND " + "DELETE_FLG" + " == '" + 0 + "' ";
			}

			// Only the count matters, so the cursor is closed at once; zero matching live rows
			// means the record is new.
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int recordCount = cursor.getCount();
			cursor.close();
			if (recordCount <= 0)
			{
				retValue = true;
			}
		} catch (Exception e)
		{
			Log.i("IsExistGoogleFitData", "IsExistGoogleFitData_err" + e.getMessage());
		}
		return retValue;
	}

	/**
	 * Uses the same minute test as isNewRecord but ignores the values, so any live row at that
	 * minute makes this false.
	 */
	public static boolean isNewRecordAtTime(long unixTime)
	{
		String sql = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Boolean retValue = false;
		try
		{
			String measureDate = sdf.format(unixTime);

			sql = "SELECT * FROM " + "T_VITAL_SPO2_DT";
			sql += " WHERE YEAR = '" + measureDate.substring(0, 4) + "'";
			sql += "  AND MONTH = '" + measureDate.substring(5, 7) + "'";
			sql += "  AND DAY = '" + measureDate.substring(8, 10) + "'";
			sql += "  AND " + "HOUR" + " = '" + measureDate.substring(11, 13) + "'";
			sql += "  AND " + "MINUTE" + " = '" + measureDate.substring(14, 16) + "'";
			sql += "  AND " + "DELETE_FLG" + " == '" + 0 + "' ";

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int recordCount = cursor.getCount();
			cursor.close();
			if (recordCount <= 0)
			{
				retValue = true;
			}
		} catch (Exception e)
		{
			Log.i("IsExistGoogleFitTime", "IsExist_err" + e.getMessage());
		}
		return retValue;
	}

	public static int getColumnCount()
	{
		return columnCount;
	}

	public static String getTableName()
	{
		return "T_VITAL_SPO2_DT";
	}

	/**
	 * Delegates with an empty exclusion list, so every qualifying row in the range is bumped.
	 */
	public static void updateDalvarenSend(SQLiteDatabase db, int yyyyFrom, int mmFrom, int ddFrom, int yyyyTo, int mmTo, int ddTo)
	{
		Spo2Data.updateDalvarenSendExcept(db, yyyyFrom, mmFrom, ddFrom, yyyyTo, mmTo, ddTo, "");
	}

	/**
	 * Only rows at DALVAREN_SEND 0 or 10 are bumped, to 1 or 11. A second call over the same range
	 * therefore changes nothing. exceptId is a comma-separated ID list spliced into NOT IN; an
	 * empty string means no exclusion.
	 */
	public static void updateDalvarenSendExcept(SQLiteDatabase db, int yyyyFrom, int mmFrom, int ddFrom, int yyyyTo, int mmTo, int ddTo, String exceptId)
	{
		try
		{
			// update
			String sql = "";
			sql += "UPDATE " + "T_VITAL_SPO2_DT" + " ";
			// Adding 1 moves the unsent states 0 and 10 to 1 and 11, which keeps the tens digit.
			sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 1 ";

			// for Kikan
			sql += " WHERE (DALVAREN_SEND = 0 ";
			sql += "   OR   DALVAREN_SEND = 10) ";
			// YEAR*10000+MONTH*100+DAY packs a date into one integer that sorts in date order;
			// month 3, day 7 of year Y gives Y*10000+307. Both bounds are inclusive.
			sql += "   AND (YEAR * 10000 + ";
			sql += "        MONTH * 100 + ";
			sql += "        DAY) >= ";
			sql += yyyyFrom * 10000 + mmFrom * 100 + ddFrom;
			sql += "   AND (YEAR * 10000 + ";
			sql += "        MONTH * 100 + ";
			sql += "        DAY) <= ";
			sql += yyyyTo * 10000 + mmTo * 100 + ddTo;
			// exceptId must not be null: equals is called on it, and the resulting exception is
			// caught and logged with no update made.
			if (!exceptId.equals(""))
			{
				sql += " AND ID NOT IN ( " + exceptId + ") ";
			}
			db.execSQL(sql);
		} catch (Exception e)
		{
			AppState.logError("T_VITAL_SPO2_DT UpdateDalvarenSendKikan err! msg=" + e.getMessage());
		}
	}

	// type 1537: SPO2 value, type 1538: PULSE value
	public static boolean updateValueByTime(int type, long unixTime, String value, SQLiteDatabase database)
	{
		// Stays empty for any type other than 1537 or 1538, and the check below turns that into
		// false.
		String sql = "";
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String measureDate = sdf.format(unixTime); //date format : yyyy/MM/dd HH:mm:ss

			if (type == 1537)
			{
				sql = "UPDATE " + "T_VITAL_SPO2_DT";
				// The new value goes into SET and its inequality into WHERE, so rows that already
				// hold this value keep their SYNC_ENT_DATETIME.
				sql += "  SET SPO2 = " + DatabaseUtils.sqlEscapeString(String.valueOf(value));
				// Restamps the row with the current time; loadUnsentBySyncTime still returns it
				// only if DALVAREN_SEND is 0 or 10.
				sql += "  ,   " + "SYNC_ENT_DATETIME" + " = '" + AppState.currentTimestamp() + "'";
				sql += "  WHERE YEAR = '" + measureDate.substring(0, 4) + "'";
				sql += "  AND MONTH = '" + measureDate.substring(5, 7) + "'";
				sql += "  AND DAY = '" + measureDate.substring(8, 10) + "'";
				sql += "  AND " + "HOUR" + " = '" + measureDate.substring(11, 13) + "'";
				sql += "  AND " + "MINUTE" + " = '" + measureDate.substring(14, 16) + "'";
				sql += "  AND " + "SPO2" + " !=  " + DatabaseUtils.sqlEscapeString(String.valueOf(value));
				sql += "  AND " + "DELETE_FLG" + " == '" + 0 + "' ";
			} else if (type == 1538)
			{
				sql = "UPDATE " + "T_VITAL_SPO2_DT";
				sql += "  SET PULSE = " + DatabaseUtils.sqlEscapeString(String.valueOf(value));
				sql += "  ,   " + "SYNC_ENT_DATETIME" + " = '" + AppState.currentTimestamp() + "'";
				sql += "  WHERE YEAR = '" + measureDate.substring(0, 4) + "'";
				sql += "  AND MONTH = '" + measureDate.substring(5, 7) + "'";
				sql += "  AND DAY = '" + measureDate.substring(8, 10) + "'";
				sql += "  AND " + "HOUR" + " = '" + measureDate.substring(11, 13) + "'";
				sql += "  AND " + "MINUTE" + " = '" + measureDate.substring(14, 16) + "'";
				sql += "  AND " + "PULSE" + " !=  " + DatabaseUtils.sqlEscapeString(String.valueOf(value));
				sql += "  AND " + "DELETE_FLG" + " == '" + 0 + "' ";
			}
			if (sql.equals(""))
			{
				return false;
			} else
			{
				// execSQL gives no count of changed rows, so the true below also covers the case
				// where no row matched.
				database.execSQL(sql);
			}
		} catch (Exception e)
		{
			Log.i("InsertGoogleFitData", "UPDATE_err" + e.getMessage());
			e.getMessage();
			return false;
		}

		return true;
	}

	/**
	 * Reads by column position, so the cursor must come from SELECT * on this table with columns
	 * in columnNames order. Any exception stops the reads silently and leaves the fields already
	 * set in place.
	 */
	public void loadFromCursor(SQLiteCursor cursor)
	{
		try
		{
			recordId = cursor.getInt(0);
			year = cursor.getInt(1);
			month = cursor.getInt(2);
			day = cursor.getInt(3);
			hour = cursor.getInt(4);
			minute = cursor.getInt(5);
			spo2 = cursor.getString(6);
			pulse = cursor.getString(7);
			deviceId = cursor.getInt(8);
			this.level = cursor.getInt(9);
			clearFlg = cursor.getInt(10);
			status = cursor.getInt(11);
			syncEntDatetime = cursor.getString(12);
			syncKeyDatetime = cursor.getString(13);
			// If the cursor has fewer than 17 columns these reads throw and the exception is
			// swallowed, so the source fields keep their earlier values.
			sourceName = cursor.getString(14);
			sourceDeviceName = cursor.getString(15);
			sourceDeviceSerial = cursor.getString(16);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Together with setMonth5, this sets the filter that loadMonthRecords reads.
	 */
	public void setYear5(int year)
	{
		this.year = year;
	}

	/**
	 * Soft delete by recordId: the row stays with DELETE_FLG 1, which reload, loadById,
	 * loadMonthRecords and the min/max queries skip. DALVAREN_SEND goes back to 0 and
	 * SYNC_ENT_DATETIME is refreshed, so loadUnsentBySyncTime, which keeps deleted rows, returns
	 * the deletion.
	 */
	public void markDeleted(SQLiteDatabase db)
	{
		try
		{
			String sql = "UPDATE " + "T_VITAL_SPO2_DT";
			sql += "  SET DELETE_FLG = 1, ";
			sql += "     DALVAREN_SEND = 0, ";
			sql += "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "'";

			// Where
			sql += "  WHERE ID = " + this.recordId;
			db.execSQL(sql);
		} catch (Exception e)
		{
			AppState.logError("T_VITAL_SPO2_DT markDeleted err! msg=" + e.getMessage());
		}
	}

	/**
	 * Returns true only if a live row with this recordId was found and loaded; on false the fields
	 * stay as they were.
	 */
	public boolean reload()
	{
		Boolean retValue = false;
		try
		{
			String sql = "SELECT * FROM " + "T_VITAL_SPO2_DT";
			// Where
			sql += " WHERE ID IS NOT NULL ";
			sql += "   AND DELETE_FLG = 0 ";
			sql += "   AND ID = " + this.recordId + " ";
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int recordCount = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < recordCount; i++)
			{
				loadFromCursor(cursor);
				cursor.moveToNext();

				retValue = true;
			}
			cursor.close();
		} catch (Exception e)
		{
			retValue = false;
		}
		return retValue;
	}

	/**
	 * Unlike reload, this returns true whenever the query runs, even if no live row has that id;
	 * in that case no field changes, recordId included.
	 */
	public boolean loadById(int id)
	{
		Boolean retValue = false;
		try
		{
			String sql = "";
			sql += "" + "SELECT *" + " ";
			sql += "  FROM " + "T_VITAL_SPO2_DT" + "";
			sql += "  WHERE ID = " + id + "";
			sql += "    AND DELETE_FLG = 0 ";
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int recordCount = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < recordCount; i++)
			{
				loadFromCursor(cursor);
				cursor.moveToNext();
			}
			cursor.close();
			retValue = true;
		} catch (Exception e)
		{
			retValue = false;
		}
		return retValue;
	}

	/**
	 * Filters on this object's year and month, so set those first. Deleted rows are excluded. In
	 * both orders, ties on the minute fall back to ascending SYNC_ENT_DATETIME.
	 */
	public boolean loadMonthRecords(ArrayList<Spo2Data> list, boolean asc)
	{
		Boolean ret;
		try
		{
			String sql = "";
			sql += "SELECT * FROM " + "T_VITAL_SPO2_DT";
			sql += " WHERE YEAR IS NOT NULL ";
			sql += "   AND DELETE_FLG = 0 ";
			sql += "   AND YEAR = " + this.year;
			sql += "   AND MONTH = " + this.month;
			if (asc)
			{
				sql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE, SYNC_ENT_DATETIME";
			} else
			{
				sql += " ORDER BY YEAR DESC, MONTH DESC, DAY DESC, HOUR DESC, MINUTE DESC, SYNC_ENT_DATETIME";
			}

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int recordCount = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < recordCount; i++)
			{
				// Each row gets a new object, and records are appended, so the caller's list is
				// not cleared first.
				Spo2Data record = new Spo2Data();
				record.loadFromCursor(cursor);
				list.add(record);
				cursor.moveToNext();
			}
			cursor.close();
			ret = true;
		} catch (Exception e)
		{
			ret = false;
		}
		return ret;
	}

	/**
	 * Passes false, so soft-deleted rows are included; loadDateRangeFiltered with true leaves them
	 * out.
	 */
	public boolean loadDateRange(ArrayList<Spo2Data> list, int yyyyFrom, int mmFrom, int ddFrom, int yyyyTo, int mmTo, int ddTo)
	{
		return loadDateRangeFiltered(list, yyyyFrom, mmFrom, ddFrom, yyyyTo, mmTo, ddTo, false);
	}

	/**
	 * Compares the packed YEAR*10000+MONTH*100+DAY key against inclusive bounds, orders oldest
	 * first and appends to list.
	 */
	public boolean loadDateRangeFiltered(ArrayList<Spo2Data> list, int yyyyFrom, int mmFrom, int ddFrom, int yyyyTo, int mmTo, int ddTo, boolean excludeDeleted)
	{
		Boolean ret;
		try
		{
			String sql = "";
			sql += "SELECT * FROM " + "T_VITAL_SPO2_DT";
			sql += " WHERE YEAR IS NOT NULL ";
			if (excludeDeleted)
				sql += "   AND DELETE_FLG = 0 ";
			sql += "   AND (YEAR * 10000 + ";
			sql += "        MONTH * 100 + ";
			sql += "        DAY) >= ";
			sql += yyyyFrom * 10000 + mmFrom * 100 + ddFrom;
			sql += "   AND (YEAR * 10000 + ";
			sql += "        MONTH * 100 + ";
			sql += "        DAY) <= ";
			sql += yyyyTo * 10000 + mmTo * 100 + ddTo;
			sql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE ";

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int recordCount = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < recordCount; i++)
			{
				Spo2Data record = new Spo2Data();
				record.loadFromCursor(cursor);
				list.add(record);
				cursor.moveToNext();
			}
			cursor.close();
			ret = true;
		} catch (Exception e)
		{
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns the cursor's row count, writing the largest pulse to resultData[0] and the smallest
	 * to resultData[1]; an array shorter than two throws, which yields 0.
	 */
	public int queryPulseRange(Date fromDate, Date toDate, int[] resultData)
	{
		try
		{
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DATE, -3);
			// setTime replaces the calendar's instant, so the year, month and day read next are
			// those of fromDate in the default time zone.
			startCal.setTime(fromDate);
			int yyyyFrom = startCal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added to match the stored month.
			int mmFrom = startCal.get(Calendar.MONTH) + 1;
			int ddFrom = startCal.get(Calendar.DATE);

			Calendar endCal = Calendar.getInstance();
			endCal.add(Calendar.DATE, -3);
			endCal.setTime(toDate);
			int yyyyTo = endCal.get(Calendar.YEAR);
			int mmTo = endCal.get(Calendar.MONTH) + 1;
			int ddTo = endCal.get(Calendar.DATE);

			String sql = "";
			// Pulse is stored as text, so CAST to INTEGER makes MAX and MIN compare as numbers; as
			// text, '100' would sort below '99'.
			sql += "" + " SELECT MAX(CAST(PULSE as INTEGER)) , MIN(CAST(PULSE as INTEGER)) ";
			sql += " FROM " + "T_VITAL_SPO2_DT";
			sql += "   WHERE (YEAR * 10000 + ";
			sql += "        MONTH * 100 + ";
			sql += "        DAY) >= ";
			sql += yyyyFrom * 10000 + mmFrom * 100 + ddFrom;
			sql += "   AND (YEAR * 10000 + ";
			sql += "        MONTH * 100 + ";
			sql += "        DAY) <= ";
			sql += yyyyTo * 10000 + mmTo * 100 + ddTo;
			sql += "   AND  DELETE_FLG = 0 ";
			sql += "   AND  PULSE != '' ";

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			// An aggregate without GROUP BY always yields one row, so the count is 1 whenever the
			// query runs, even when no row matched and MAX and MIN are NULL.
			int recordCount = cursor.getCount();
			cursor.moveToFirst();
			// With a single row the body runs once, so no moveToNext is needed.
			for (int i = 0; i < recordCount; i++)
			{
				resultData[0] = cursor.getInt(0);
				resultData[1] = cursor.getInt(1);
			}
			cursor.close();
			return recordCount;
		} catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Works like queryPulseRange but over SPO2: resultData[0] gets the maximum and resultData[1]
	 * the minimum.
	 */
	public int querySpo2Range(Date fromDate, Date toDate, int[] resultData)
	{
		try
		{
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DATE, -3);
			startCal.setTime(fromDate);
			int yyyyFrom = startCal.get(Calendar.YEAR);
			int mmFrom = startCal.get(Calendar.MONTH) + 1;
			int ddFrom = startCal.get(Calendar.DATE);

			Calendar endCal = Calendar.getInstance();
			endCal.add(Calendar.DATE, -3);
			endCal.setTime(toDate);
			int yyyyTo = endCal.get(Calendar.YEAR);
			int mmTo = endCal.get(Calendar.MONTH) + 1;
			int ddTo = endCal.get(Calendar.DATE);

			String sql = "";
			sql += "" + " SELECT MAX(CAST(SPO2 as INTEGER)) , MIN(CAST(SPO2 as INTEGER)) ";
			sql += " FROM " + "T_VITAL_SPO2_DT";
			sql += "   WHERE (YEAR * 10000 + ";
			sql += "        MONTH * 100 + ";
			sql += "        DAY) >= ";
			sql += yyyyFrom * 10000 + mmFrom * 100 + ddFrom;
			sql += "   AND (YEAR * 10000 + ";
			sql += "        MONTH * 100 + ";
			sql += "        DAY) <= ";
			sql += yyyyTo * 10000 + mmTo * 100 + ddTo;
			sql += "   AND  DELETE_FLG = 0 ";
			// CAST of empty or 'null' SPO2 text is 0, so such rows would otherwise become the minimum.
			sql += "   AND  SPO2 != '' ";
			sql += "   AND  SPO2 != 'null' ";

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int recordCount = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < recordCount; i++)
			{
				resultData[0] = cursor.getInt(0);
				resultData[1] = cursor.getInt(1);
			}
			cursor.close();
			return recordCount;
		} catch (Exception e)
		{
			return 0;
		}
	}


	/**
	 * DALVAREN_SEND 0 or 10 marks a row as unsent. Deleted rows are not filtered out, so soft deletes
	 * are returned too. The window is half-open, start inclusive and end exclusive. It is compared
	 * as text, so both bounds must use the same format as AppState.currentTimestamp.
	 */
	public boolean loadUnsentBySyncTime(ArrayList<Spo2Data> list, String startAutoSend, String endAutoSend)
	{
		Boolean ret;
		try
		{
			String sql = "";
			sql += "SELECT * FROM " + "T_VITAL_SPO2_DT";

			// for Kikan
			sql += " WHERE (DALVAREN_SEND = 0 ";
			sql += "  OR DALVAREN_SEND = 10) ";
			// String.valueOf turns a null bound into the text 'null', which sqlEscapeString then
			// quotes.
			sql += "   AND (SYNC_ENT_DATETIME >= " + DatabaseUtils.sqlEscapeString(String.valueOf(startAutoSend)) + " ";
			sql += "   AND  SYNC_ENT_DATETIME <  " + DatabaseUtils.sqlEscapeString(String.valueOf(endAutoSend)) + ") ";

			// Oldest measurement first, whatever the sync time.
			sql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE ";

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int recordCount = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < recordCount; i++)
			{
				Spo2Data record = new Spo2Data();
				record.loadFromCursor(cursor);
				list.add(record);
				cursor.moveToNext();
			}
			cursor.close();
			ret = true;
		} catch (Exception e)
		{
			AppState.logError("T_VITAL_SPO2_DT GetNotSendKikanData err! msg=" + e.getMessage());
			ret = false;
		}
		return ret;
	}

	/**
	 * Adds a new row from this object's fields; ID is left to AUTOINCREMENT and recordId is not
	 * set from the new key.
	 */
	public void insert(SQLiteDatabase db)
	{
		try
		{
			String sql = "INSERT INTO " + "T_VITAL_SPO2_DT" + " (";
			// Starts at 1 to skip ID and leaves no comma after the last name; the 16 columns
			// listed must match the 16 values below in order.
			for (int i = 1; i < columnNames().length; i++)
			{
				if (i == columnNames().length - 1)
				{
					sql += " " + columnNames()[i] + " ";
				} else
				{
					sql += " " + columnNames()[i] + ", ";
				}
			}
			sql += ") values ( ";
			sql += "  " + year + ", ";
			sql += "  " + month + ", ";
			sql += "  " + day + ", ";
			sql += "  " + hour + ", ";
			sql += "  " + minute + ", ";
			// The seven placeholders bind, in order, spo2, pulse, the two sync timestamps and the
			// three source fields from the array passed to execSQL.
			sql += "  ?, ";
			sql += "  ?, ";
			// These four values follow the same positional mapping as loadFromCursor: deviceId,
			// level, clearFlg and status fill DALVAREN_SEND, DEVICE_ID, SUB_ID and DELETE_FLG.
			sql += "  " + deviceId + ", ";
			sql += "  " + this.level + ", ";
			sql += "  " + clearFlg + ", ";
			sql += "  " + status + ", ";
			sql += " ?, ";
			sql += " ?, ";
			sql += " ?, ";
			sql += " ?, ";
			sql += " ? ";
			sql += " ) ";
			// String.valueOf turns a null field into the text 'null', so an unset spo2 or pulse is
			// stored as that text rather than SQL NULL; querySpo2Range filters that text out.
			db.execSQL(sql, new Object[] {
					String.valueOf(spo2),
					String.valueOf(pulse),
					String.valueOf(syncEntDatetime),
					String.valueOf(syncKeyDatetime),
					String.valueOf(sourceName),
					String.valueOf(sourceDeviceName),
					String.valueOf(sourceDeviceSerial) });
		} catch (Exception e)
		{
			AppState.logError("T_VITAL_SPO2_DT insert err! msg=" + e.getMessage());
		}
	}

	/**
	 * Writes every column except ID, SYNC_KEY_DATETIME and the three SOURCE columns, for the row
	 * with this recordId.
	 */
	public void update(SQLiteDatabase db)
	{
		try
		{
			// A spo2 of '---' skips the write; a null spo2 throws here, the exception is caught,
			// and nothing is written either.
			if (spo2.equals("---"))
			{
				return;
			}
			String sql = "";
			sql += "" + "UPDATE " + "T_VITAL_SPO2_DT" + " ";
			sql += "   SET YEAR = " + year + " , ";
			sql += "       MONTH = " + month + " , ";
			sql += "       DAY = " + day + " , ";
			sql += "       HOUR = " + hour + " , ";
			sql += "       MINUTE = " + minute + " , ";
			sql += "       SPO2 = ?,   ";

			sql += "       PULSE = ?,   ";
			// The field-to-column mapping here matches loadFromCursor: deviceId holds DALVAREN_SEND,
			// level holds DEVICE_ID, clearFlg holds SUB_ID and status holds DELETE_FLG. Keep these
			// pairs aligned across insert, update and loadFromCursor.
			sql += "       DALVAREN_SEND = " + deviceId + ",  ";
			sql += "       DEVICE_ID = " + level + ",  ";
			sql += "       SUB_ID = " + clearFlg + ",  ";
			sql += "       DELETE_FLG = " + status + ",  ";

			// Takes the field's own value rather than the current time, unlike markDeleted and
			// updateValueByTime.
			sql += "       SYNC_ENT_DATETIME = ?  ";
			sql += " WHERE ID = " + this.recordId + "  ";
			db.execSQL(sql, new Object[] {
					String.valueOf(spo2),
					String.valueOf(pulse),
					String.valueOf(syncEntDatetime) });
		} catch (Exception e)
		{
			e.getMessage();
		}
	}

	public int getDay5()
	{
		return day;
	}

	public String getSourceDeviceName()
	{
		return sourceDeviceName;
	}

	@Override
	String getSubId()
	{
		return "ID";
	}

	public String getSourceDeviceSerial()
	{
		return sourceDeviceSerial;
	}

	public int getHour()
	{
		return hour;
	}

	public String getDateString()
	{
		// Zero-pads to yyyyMMdd, so month 3 and day 7 give a string ending in 0307.
		return String.format("%04d%02d%02d", this.year, this.month, this.day);
	}

	public Date getDate()
	{
		try
		{
			// Builds a yyyy/MM/dd string for AppState.parseSlashDate; any exception makes the
			// result null, so callers must check for it.
			return AppState.parseSlashDate(String.format("%04d/%02d/%02d", this.year, this.month, this.day));
		} catch (Exception e)
		{
			return null;
		}
	}

	public int getDateInt()
	{
		// Uses the same packing as the SQL date key, so it compares directly with range bounds;
		// month 3 and day 7 add 307 to year*10000.
		return this.year * 10000 + this.month * 100 + this.day;
	}

	public int getTimeKey()
	{
		// hour*100+minute orders times within a day; 09:05 gives 905 and 23:59 gives 2359.
		return (this.hour * 100) + this.minute;
	}

	public int getMinute()
	{
		return minute;
	}

	public int getMonth5()
	{
		return month;
	}

	public String getPulse()
	{
		return pulse;
	}

	/**
	 * Returns the same field as getPulse.
	 */
	public String getPulseText()
	{
		return this.pulse;
	}

	public String getSourceName()
	{
		return sourceName;
	}

	public String getSpo2()
	{
		return spo2;
	}

	/**
	 * Returns the same field as getSpo2.
	 */
	public String getSpo2Text()
	{
		return this.spo2;
	}

	/**
	 * Loads each row with this sync key in turn, so with several matches the last one wins, and
	 * returns false when none match. Deleted rows are not filtered, and the query runs on
	 * AppState.mainDb.
	 */
	public boolean loadBySyncKey(SQLiteDatabase db, String syncKey)
	{
		Boolean ret;
		try
		{
			String sql = "SELECT * FROM T_VITAL_SPO2_DT WHERE SYNC_KEY_DATETIME = " + DatabaseUtils.sqlEscapeString(String.valueOf(syncKey)) + " ";
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int recordCount = cursor.getCount();
			if (recordCount > 0)
			{
				cursor.moveToFirst();
				for (int i = 0; i < recordCount; i++)
				{
					loadFromCursor(cursor);
					cursor.moveToNext();
				}
				cursor.close();
				ret = true;
			} else
			{
				cursor.close();
				ret = false;
			}
		} catch (Exception e)
		{
			ret = false;
			AppState.logError("T_VITAL_SPO2_DT getSyncKeyData err! msg=" + e.getMessage());
		}
		return ret;
	}

	public int getYear5()
	{
		return year;
	}

	public void setDay5(int day)
	{
		this.day = day;
	}

	public void setSourceDeviceName(String sourceDeviceName)
	{
		this.sourceDeviceName = sourceDeviceName;
	}

	public void setSourceDeviceSerial(String sourceDeviceSerial)
	{
		this.sourceDeviceSerial = sourceDeviceSerial;
	}

	public void setHour(int hour)
	{
		this.hour = hour;
	}

	public void setMinute(int minute)
	{
		this.minute = minute;
	}

	public void setMonth5(int month)
	{
		this.month = month;
	}

	public void setPulse(String pulse)
	{
		this.pulse = pulse;
	}

	/**
	 * Sets the same field as setPulse.
	 */
	public void setPulseText(String pulse)
	{
		this.pulse = pulse;
	}

	public void setSpo2(String spo2)
	{
		this.spo2 = spo2;
	}

	public void setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
	}

	/**
	 * Sets the same field as setSpo2.
	 */
	public void setSpo2Text(String spo2)
	{
		this.spo2 = spo2;
	}
}
