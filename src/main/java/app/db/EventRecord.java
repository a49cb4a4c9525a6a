/*
 * Maps rows of the SQLite table T_EVENT_DT to EventRecord objects. Static methods describe the
 * table (name, column names, types, CREATE TABLE text) and raise the DALVAREN_SEND value of unsent
 * rows in bulk. Instance methods load, insert, update and soft-delete rows and format an event's
 * date and time. Every reader builds its SQL by concatenating strings and runs it on
 * AppState.mainDb; most turn each row into a new EventRecord through loadFromCursor, which depends
 * on columns arriving in getColumnNames order. Methods that filter by this.year, this.month,
 * this.day or this.eventKbn need those fields set before the call, and day ranges are compared as
 * integer keys year*10000 + month*100 + day.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

import java.util.ArrayList;
import java.util.Date;

/**
 * The fields recordId, year, month, day, deviceId, level, clearFlg, status, syncEntDatetime and
 * syncKeyDatetime are not declared here, so they come from RecordBase; the hour, minute, kind,
 * memo, picture and daily-memo flag are kept in this class. The public static flags are shared by
 * every instance and are read each time a query runs, so changing them changes the results of all
 * later queries.
 */
public class EventRecord
	extends RecordBase
{
	// DAILY_MEMO_FLG value matched by the list and summary queries
	public static int dailyMemoFlgOn = 1;
	// initial DAILY_MEMO_FLG of a new record
	public static int defaultDailyMemoFlg;
	/**
	 * Computed once at class load from a freshly built array, giving 16. Adding a name to
	 * getColumnNames updates this count automatically, but getColumnTypes, getCreateTableSql,
	 * loadFromCursor, insertRecord and updateRecord have to be edited by hand to match.
	 */
	private static final int static_column_count = getColumnNames().length;
	private int minute;
	private int hour;
	private int eventKbn;
	private String memo;
	private byte[] picData;
	private int dailyMemoFlg;

	public EventRecord()
	{
		super();
		// defaultDailyMemoFlg is read at construction time, so a later change affects only records
		// created after it. If it keeps its initial value 0, which differs from dailyMemoFlgOn, a
		// new record written as is will not appear in the queries that filter on DAILY_MEMO_FLG
		// unless setDailyMemoFlg is called first.
		dailyMemoFlg = defaultDailyMemoFlg;
	}

	public static int getColumnCount()
	{
		return static_column_count;
	}

	public static String getTableName()
	{
		return "T_EVENT_DT";
	}

	/**
	 * This order is the one that loadFromCursor reads by index, that getQualifiedColumns emits and
	 * that the CREATE TABLE text declares. A new array is built on each call, so a caller that
	 * alters the returned array cannot change the column list.
	 */
	public static String[] getColumnNames()
	{
		return new String[]{
			"ID",
			"MEAS_YEAR",
			"MEAS_MONTH",
			"MEAS_DAY",
			"MEAS_HOUR",
			"MEAS_MINUTE",
			"EVENT_KBN",
			"PIC_DATA",
			"DALVAREN_SEND",
			"MEMO",
			"DEVICE_ID",
			"SUB_ID",
			"DELETE_FLG",
			"SYNC_ENT_DATETIME",
			"DAILY_MEMO_FLG",
			"SYNC_KEY_DATETIME"
		};
	}

	/**
	 * Builds " T_EVENT_DT.ID, T_EVENT_DT.MEAS_YEAR, ... T_EVENT_DT.SYNC_KEY_DATETIME " with a
	 * leading and a trailing space, so it can be placed directly between SELECT and FROM. Joined
	 * queries use it to return only this table's columns, in getColumnNames order, and to keep
	 * EVENT_KBN unambiguous, because the master table has a column of that name too.
	 */
	public static String getQualifiedColumns()
	{
		String s = "";

		for (String column : getColumnNames())
		{
			// The string is empty only before the first column has been appended, so only the
			// first name goes in without a leading comma.
			if (0 == s.length())
			{
				s = s + " T_EVENT_DT." + column;
			}
			else
			{
				s = s + ", T_EVENT_DT." + column;
			}
		}

		s = s + " ";
		return s;
	}

	/**
	 * Must stay index-aligned with getColumnNames. Entry 7, BLOB, belongs to PIC_DATA, and the
	 * TEXT entries belong to MEMO, SYNC_ENT_DATETIME and SYNC_KEY_DATETIME.
	 */
	public static String[] getColumnTypes()
	{
		return new String[]{
			"INTEGER PRIMARY KEY AUTOINCREMENT",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"BLOB",
			"INTEGER",
			"TEXT",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"TEXT",
			"INTEGER",
			"TEXT"
		};
	}

	public static String getCreateTableSql()
	{
		String cm = ",";
		// nl is empty, so the whole statement is a single line. Every column clause ends with cm
		// except the last one, SYNC_KEY_DATETIME, so a column added after it also needs a comma on
		// that line. The column order matches getColumnNames, which SELECT * and loadFromCursor
		// depend on.
		String nl = "";
		String sql = " CREATE TABLE T_EVENT_DT  (";
		sql = sql + "      ID                             INTEGER PRIMARY KEY AUTOINCREMENT" + cm + nl;
		sql = sql + "      MEAS_YEAR                      INTEGER" + cm + nl;
		sql = sql + "      MEAS_MONTH                     INTEGER" + cm + nl;
		sql = sql + "      MEAS_DAY                       INTEGER" + cm + nl;
		sql = sql + "      MEAS_HOUR                      INTEGER" + cm + nl;
		sql = sql + "      MEAS_MINUTE                    INTEGER" + cm + nl;
		sql = sql + "      EVENT_KBN                      INTEGER" + cm + nl;
		sql = sql + "      PIC_DATA                       BLOB" + cm + nl;
		sql = sql + "       DALVAREN_SEND                     INTEGER" + cm + nl;
		sql = sql + "      MEMO                           TEXT" + cm + nl;
		sql = sql + "  DEVICE_ID         INTEGER" + cm + nl;
		sql = sql + "  SUB_ID            INTEGER" + cm + nl;
		sql = sql + "  DELETE_FLG        INTEGER" + cm + nl;
		sql = sql + "  SYNC_ENT_DATETIME TEXT" + cm + nl;
		sql = sql + "      DAILY_MEMO_FLG                 INTEGER" + cm + nl;
		sql = sql + "  SYNC_KEY_DATETIME TEXT" + nl;
		sql = sql + "  ) ";

		return sql;
	}

	/**
	 * Adds 10 to each row whose DALVAREN_SEND is 0 or 1, so 0 becomes 10 and 1 becomes 11. Those
	 * rows then no longer match loadNotSentRecords, which wants 0 or 1, while 10 still matches
	 * loadNotSentBetween. Rows already at 10 or above are left alone, so a second call changes
	 * nothing. The UPDATE has no DELETE_FLG condition, so soft-deleted rows are raised too.
	 */
	public static void incrementDalvarenSendAll(SQLiteDatabase db)
	{
		try
		{
			// 未送信のレコードを一括更新
			String sql_updEs = "";
			sql_updEs += "UPDATE " + getTableName() + " ";
			sql_updEs += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 "; // 10増加

			sql_updEs += " WHERE (DALVAREN_SEND = 0 ";
			sql_updEs += "   OR   DALVAREN_SEND = 1) ";

			db.execSQL(sql_updEs);
			// A COMMIT statement follows the update. Any exception from either statement is caught
			// and dropped, so the caller receives no sign that either of them failed.
			db.execSQL("commit");
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Same as incrementDalvarenSendAll, but limited to an inclusive day-key range.
	 */
	public static void incrementDalvarenSendInRange(SQLiteDatabase db,
		int fromYear, int fromMonth, int fromDay,
		int toYear, int toMonth, int toDay)
	{
		try
		{
			// 未送信のレコードを一括更新
			String sql_updEs = "";
			sql_updEs += "UPDATE " + getTableName() + " ";
			sql_updEs += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 "; // 10増加

			sql_updEs += " WHERE (DALVAREN_SEND = 0 ";
			sql_updEs += "   OR   DALVAREN_SEND = 1) ";

			// Each row's day key, year*10000 + month*100 + day, is compared with the same key
			// built in Java from the arguments, and both bounds are inclusive. For example, month
			// 3 and day 7 add 307 to year*10000, so keys follow calendar order as long as month
			// and day are each below 100.
			sql_updEs += "   AND (MEAS_YEAR * 10000 + ";
			sql_updEs += "        MEAS_MONTH * 100 + ";
			sql_updEs += "        MEAS_DAY) >= ";
			// The bound is worked out with Java int arithmetic and appended as an unquoted decimal
			// number.
			sql_updEs += ((((fromYear * 10000) + (fromMonth * 100)) + fromDay));

			sql_updEs += "   AND (MEAS_YEAR * 10000 + ";
			sql_updEs += "        MEAS_MONTH * 100 + ";
			sql_updEs += "        MEAS_DAY) <= ";
			sql_updEs += (((toYear * 10000) + (toMonth * 100)) + toDay);

			db.execSQL(sql_updEs);
			db.execSQL("commit");
		}
		catch (Exception e)
		{
		}
	}

	public void setMinute(int minute)
	{
		this.minute = minute;
	}

	public void setMemo(String memo)
	{
		this.memo = memo;
	}

	/**
	 * Reads by position, so SELECT * and getQualifiedColumns must return columns in getColumnNames
	 * order. DALVAREN_SEND is read into deviceId, DEVICE_ID into level, SUB_ID into clearFlg and
	 * DELETE_FLG into status. insertRecord and updateRecord write the same pairs back, so all
	 * three methods must change together. An exception part way through leaves the fields read so
	 * far set and the rest as they were.
	 */
	public void loadFromCursor(SQLiteCursor cur)
	{
		try
		{
			// columnIndex goes up by one with each read, so every field takes the next column;
			// adding or removing a read here shifts every field after it.
			int columnIndex = 0;
			recordId = cur.getInt(columnIndex++);
			year = cur.getInt(columnIndex++);
			month = cur.getInt(columnIndex++);
			day = cur.getInt(columnIndex++);
			hour = cur.getInt(columnIndex++);
			minute = cur.getInt(columnIndex++);
			eventKbn = cur.getInt(columnIndex++);
			picData = cur.getBlob(columnIndex++);
			deviceId = cur.getInt(columnIndex++);
			memo = cur.getString(columnIndex++);
			level = cur.getInt(columnIndex++);
			clearFlg = cur.getInt(columnIndex++);
			status = cur.getInt(columnIndex++);
			syncEntDatetime = cur.getString(columnIndex++);
			dailyMemoFlg = cur.getInt(columnIndex++);
			syncKeyDatetime = cur.getString(columnIndex++);
		}
		catch (Exception e)
		{
		}
	}

	public void markDeleted(SQLiteDatabase db)
	{
		try
		{
			String sql_upd1 = "";
			sql_upd1 += "UPDATE " + getTableName() + "  ";
			sql_upd1 += "SET DELETE_FLG = 1, ";
			// Soft delete: the row stays. DALVAREN_SEND 0 makes it unsent again, so the unsent
			// queries pick up the deletion. The fields of this object are not changed.
			sql_upd1 += "     DALVAREN_SEND = 0, ";
			sql_upd1 += "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
			// The row is chosen by this.recordId, so the object must have been loaded or have its
			// id set first. Unlike the bulk update methods, no COMMIT is issued here, and
			// exceptions are dropped.
			sql_upd1 += " WHERE ID = " + this.recordId;

			db.execSQL(sql_upd1);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Loads into this object the row whose ID is this.recordId and whose DELETE_FLG is 0, and
	 * returns true. It returns false when no such row exists, when that row's DELETE_FLG is not 0,
	 * or when the query throws. ID is the primary key, so the loop runs at most once.
	 */
	public boolean loadById()
	{
		boolean tf = false;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT * FROM " + getTableName();
			sql_sel += " WHERE ID IS NOT NULL ";
			sql_sel += "   AND ID = " + this.recordId + " ";
			sql_sel += "   AND DELETE_FLG = 0 ";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			tf = false; // default

			for (int ii = 0; ii < cnt; ii++)
			{
				loadFromCursor(cur);

				cur.moveToNext();
				tf = true;
			}
			cur.close();

		}
		catch (Exception e)
		{
			tf = false;
		}

		return tf;
	}

	/**
	 * Appends each row at exactly the given year, month, day, hour and minute to list as a new
	 * EventRecord; list is not cleared first. These parameters shadow the fields of the same
	 * names, so the arguments are used, not this object's date. With deleteFlgFilter false,
	 * soft-deleted rows are included. Returns true after a successful query even when nothing
	 * matched; if an exception occurs, rows already appended stay in list and false is returned.
	 */
	public boolean loadListByMinute(ArrayList<EventRecord> list,
		int year,
		int month,
		int day,
		int hour,
		int minute,
		boolean deleteFlgFilter)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT * FROM " + getTableName();
			sql_sel += " WHERE MEAS_YEAR = " + String.valueOf(year);
			sql_sel += "   AND MEAS_MONTH = " + String.valueOf(month);
			sql_sel += "   AND MEAS_DAY = " + String.valueOf(day);
			sql_sel += "   AND MEAS_HOUR = " + String.valueOf(hour);
			sql_sel += "   AND MEAS_MINUTE = " + String.valueOf(minute);
			if (deleteFlgFilter)
			{
				sql_sel += "   AND DELETE_FLG = 0 ";
			}
			// Every ORDER BY column is fixed by the WHERE clause, so the order among the matches
			// is whatever SQLite returns.
			sql_sel += " ORDER BY MEAS_YEAR ";
			sql_sel += ", MEAS_MONTH ";
			sql_sel += ", MEAS_DAY ";
			sql_sel += ", MEAS_HOUR ";
			sql_sel += ", MEAS_MINUTE ";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true; // default
		}
		catch (Exception e)
		{
			tf = false;
		}

		return tf;
	}

	/**
	 * Returns 2, and loads this object, when a row with ID this.recordId has DELETE_FLG 0. Returns
	 * 1 when the row with that ID has DELETE_FLG 1, and 0 when no row has that ID or its
	 * DELETE_FLG is some other value. Returns 3 when any step throws.
	 */
	public int getRecordStatus()
	{
		int v;

		try
		{
			// 削除対象ではないレコードが取得されればOK
			String sql_sel = "";
			sql_sel += "SELECT * FROM " + getTableName();
			sql_sel += " WHERE ID IS NOT NULL ";
			sql_sel += "   AND ID = " + this.recordId + " ";
			sql_sel += "   AND DELETE_FLG = 0 ";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			v = 0; // default

			if (0 == cnt)
			{
				// 削除対象として取得されればOK
				sql_sel = "";
				sql_sel += "SELECT * FROM " + getTableName();
				sql_sel += " WHERE ID IS NOT NULL ";
				sql_sel += "   AND ID = " + this.recordId + " ";
				sql_sel += "   AND DELETE_FLG = 1 ";

				// The first cursor is closed before the variable is pointed at the second one, so
				// it is not left open; the close after the branch then closes whichever cursor is
				// current.
				cur.close();
				cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
				if (cur.getCount() > 0)
				{
					// ok(delete)
					v = 1;
				}
			}
			else
			{
				for (int ii = 0; ii < cnt; ii++)
				{
					loadFromCursor(cur);

					cur.moveToNext();
					v = 2;
				}
			}
			cur.close();
		}
		catch (Exception e)
		{
			v = 3; // common missed
		}

		return v;
	}

	/**
	 * fromKey and toKey are day keys of the form year*10000 + month*100 + day, and both are
	 * inclusive; a value from getDateValue fits. Only rows with DELETE_FLG 0 and DAILY_MEMO_FLG
	 * equal to dailyMemoFlgOn are returned. Rows are appended to list, which is not cleared; the
	 * method returns true even when nothing matched, and false on an exception.
	 */
	public boolean loadListByDateRangeOrdered(ArrayList<EventRecord> list,
		int fromKey, int toKey, boolean isAsc)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT " + getQualifiedColumns();
			sql_sel += " FROM " + getTableName() + "," + EventMaster.tableName();
			sql_sel += " WHERE " + getTableName() + ".MEAS_YEAR IS NOT NULL ";
			sql_sel += "   AND " + getTableName() + ".MEAS_YEAR * 10000 + ";
			sql_sel += "       " + getTableName() + ".MEAS_MONTH * 100 + ";
			sql_sel += "       " + getTableName() + ".MEAS_DAY >=  " + fromKey;
			sql_sel += "   AND " + getTableName() + ".MEAS_YEAR * 10000 + ";
			sql_sel += "       " + getTableName() + ".MEAS_MONTH * 100 + ";
			sql_sel += "       " + getTableName() + ".MEAS_DAY <=  " + toKey;
			sql_sel += "   AND " + getTableName() + ".DELETE_FLG = 0 ";
			sql_sel += "   AND " + getTableName() + ".DAILY_MEMO_FLG = " + dailyMemoFlgOn + " ";

			// イベントマスタと結合
			sql_sel += "   AND " + getTableName() + ".EVENT_KBN";
			// This condition makes an inner join. A kind with no row in the EventMaster table is
			// left out of the result, and a kind that has several master rows produces one copy of
			// the event per master row.
			sql_sel += "     = " + EventMaster.tableName() + ".EVENT_KBN";

			sql_sel += " ORDER BY ";
			// With isAsc false, PRIORITY sorts ascending; with isAsc true, it sorts descending.
			// The date, time and SYNC_ENT_DATETIME keys that follow are ascending in both cases.
			if (!isAsc)
			{
				sql_sel += EventMaster.tableName() + "." + "PRIORITY" + ", ";
			}
			else
			{
				sql_sel += EventMaster.tableName() + "." + "PRIORITY" + " DESC, ";
			}
			sql_sel += getTableName() + ".MEAS_YEAR ";
			sql_sel += ", " + getTableName() + ".MEAS_MONTH ";
			sql_sel += ", " + getTableName() + ".MEAS_DAY ";
			sql_sel += ", " + getTableName() + ".MEAS_HOUR ";
			sql_sel += ", " + getTableName() + ".MEAS_MINUTE";
			sql_sel += ", " + getTableName() + ".SYNC_ENT_DATETIME";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true; // default
		}
		catch (Exception e)
		{
			tf = false;
		}

		return tf;
	}

	/**
	 * Matches the whole month given by this.year and this.month; this.day is not used. Apart from
	 * that it filters, joins and orders exactly as loadListByDateRangeOrdered does.
	 */
	public boolean loadListByDayAndMemoFlg(ArrayList<EventRecord> list, boolean isAsc)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT " + getQualifiedColumns();
			sql_sel += " FROM " + getTableName() + "," + EventMaster.tableName();
			sql_sel += " WHERE " + getTableName() + ".MEAS_YEAR IS NOT NULL ";
			sql_sel += "   AND " + getTableName() + ".DELETE_FLG = 0 ";
			sql_sel += "   AND " + getTableName() + ".MEAS_YEAR = " + this.year + " ";
			sql_sel += "   AND " + getTableName() + ".MEAS_MONTH = " + this.month + " ";
			sql_sel += "   AND " + getTableName() + ".DAILY_MEMO_FLG = " + dailyMemoFlgOn + " ";

			// イベントマスタと結合
			sql_sel += "   AND " + getTableName() + ".EVENT_KBN";
			sql_sel += "     = " + EventMaster.tableName() + ".EVENT_KBN";

			sql_sel += " ORDER BY ";
			if (!isAsc)
			{
				sql_sel += EventMaster.tableName() + "." + "PRIORITY" + ", ";
			}
			else
			{
				sql_sel += EventMaster.tableName() + "." + "PRIORITY" + " DESC, ";
			}
			sql_sel += getTableName() + ".MEAS_YEAR ";
			sql_sel += ", " + getTableName() + ".MEAS_MONTH ";
			sql_sel += ", " + getTableName() + ".MEAS_DAY ";
			sql_sel += ", " + getTableName() + ".MEAS_HOUR ";
			sql_sel += ", " + getTableName() + ".MEAS_MINUTE";
			sql_sel += ", " + getTableName() + ".SYNC_ENT_DATETIME";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true; // default
		}
		catch (Exception e)
		{
			tf = false;
		}

		return tf;
	}

	public boolean loadListByDateRangeAndKind(ArrayList<EventRecord> list,
		int fromKey, int toKey, int kindFilter, boolean excludeKind, boolean isAsc)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT " + getQualifiedColumns();
			sql_sel += " FROM " + getTableName() + "," + EventMaster.tableName();
			sql_sel += " WHERE " + getTableName() + ".MEAS_YEAR IS NOT NULL ";
			sql_sel += "   AND " + getTableName() + ".MEAS_YEAR * 10000 + ";
			sql_sel += "       " + getTableName() + ".MEAS_MONTH * 100 + ";
			sql_sel += "       " + getTableName() + ".MEAS_DAY >=  " + fromKey;
			sql_sel += "   AND " + getTableName() + ".MEAS_YEAR * 10000 + ";
			sql_sel += "       " + getTableName() + ".MEAS_MONTH * 100 + ";
			sql_sel += "       " + getTableName() + ".MEAS_DAY <=  " + toKey;
			sql_sel += "   AND " + getTableName() + ".DELETE_FLG = 0 ";
			sql_sel += "   AND " + getTableName() + ".DAILY_MEMO_FLG = " + dailyMemoFlgOn + " ";

			// With excludeKind false, only EVENT_KBN equal to kindFilter is kept; with true, every
			// other kind is kept. For example, kindFilter 7 with excludeKind true returns all
			// joined kinds except 7 within the inclusive fromKey to toKey range.
			if (!excludeKind)
			{
				sql_sel += "   AND " + getTableName() + ".EVENT_KBN = " + kindFilter + " ";
			}
			else
			{
				sql_sel += "   AND " + getTableName() + ".EVENT_KBN != " + kindFilter + " ";
			}

			// イベントマスタと結合
			sql_sel += "   AND " + getTableName() + ".EVENT_KBN";
			sql_sel += "     = " + EventMaster.tableName() + ".EVENT_KBN";

			sql_sel += " ORDER BY ";
			if (!isAsc)
			{
				sql_sel += EventMaster.tableName() + "." + "PRIORITY" + ", ";
			}
			else
			{
				sql_sel += EventMaster.tableName() + "." + "PRIORITY" + " DESC, ";
			}
			sql_sel += getTableName() + ".MEAS_YEAR ";
			sql_sel += ", " + getTableName() + ".MEAS_MONTH ";
			sql_sel += ", " + getTableName() + ".MEAS_DAY ";
			sql_sel += ", " + getTableName() + ".MEAS_HOUR ";
			sql_sel += ", " + getTableName() + ".MEAS_MINUTE";
			sql_sel += ", " + getTableName() + ".SYNC_ENT_DATETIME";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true;
		}
		catch (Exception e)
		{
			tf = false;
		}

		return tf;
	}

	/**
	 * Uses the month range of loadListByDayAndMemoFlg, this.year and this.month with the day
	 * ignored, together with the kindFilter and excludeKind test of loadListByDateRangeAndKind.
	 */
	public boolean loadListByDayAndKindFilter(ArrayList<EventRecord> list, int kindFilter, boolean excludeKind,
		boolean isAsc)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT " + getQualifiedColumns();
			sql_sel += " FROM " + getTableName() + "," + EventMaster.tableName();
			sql_sel += " WHERE " + getTableName() + ".MEAS_YEAR IS NOT NULL ";
			sql_sel += "   AND " + getTableName() + ".DELETE_FLG = 0 ";
			sql_sel += "   AND " + getTableName() + ".MEAS_YEAR = " + this.year + " ";
			sql_sel += "   AND " + getTableName() + ".MEAS_MONTH = " + this.month + " ";
			sql_sel += "   AND " + getTableName() + ".DAILY_MEMO_FLG = " + dailyMemoFlgOn + " ";

			if (!excludeKind)
			{
				sql_sel += "   AND " + getTableName() + "." + "EVENT_KBN" + " = " + kindFilter + " ";
			}
			else
			{
				sql_sel += "   AND " + getTableName() + "." + "EVENT_KBN" + " != " + kindFilter + " ";
			}

			// イベントマスタと結合
			sql_sel += "   AND " + getTableName() + ".EVENT_KBN";
			sql_sel += "     = " + EventMaster.tableName() + ".EVENT_KBN";

			sql_sel += " ORDER BY ";
			if (!isAsc)
			{
				sql_sel += EventMaster.tableName() + "." + "PRIORITY" + ", ";
			}
			else
			{
				sql_sel += EventMaster.tableName() + "." + "PRIORITY" + " DESC, ";
			}
			sql_sel += getTableName() + ".MEAS_YEAR ";
			sql_sel += ", " + getTableName() + ".MEAS_MONTH ";
			sql_sel += ", " + getTableName() + ".MEAS_DAY ";
			sql_sel += ", " + getTableName() + ".MEAS_HOUR ";
			sql_sel += ", " + getTableName() + ".MEAS_MINUTE";
			sql_sel += ", " + getTableName() + ".SYNC_ENT_DATETIME";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true;
		}
		catch (Exception e)
		{
			tf = false;
		}

		return tf;
	}

	/**
	 * Returns one record for each day of this.year and this.month that has a row with DELETE_FLG 0
	 * and the daily-memo flag, of kind 7, 8 or 9. Each inner SELECT DISTINCT gives at most one row
	 * per day for its kind, UNION ALL stacks the three, and the outer SUM adds up the kinds
	 * present that day. A day with kinds 7 and 9 sums to 16, and one with all three sums to 24.
	 * The seven possible sums, 7, 8, 9, 15, 16, 17 and 24, are all distinct, so the sum shows
	 * which kinds occurred.
	 */
	public boolean loadDailyEventSummary(ArrayList<EventRecord> list)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "" + "SELECT  ";
			sql_sel += " MEAS_YEAR, ";
			sql_sel += " MEAS_MONTH, ";
			sql_sel += " MEAS_DAY, ";
			sql_sel += " SUM(EVENT_KBN) AS SUM_EV ";
			sql_sel += " FROM (";
			sql_sel += "SELECT DISTINCT ";
			sql_sel += " MEAS_YEAR, ";
			sql_sel += " MEAS_MONTH, ";
			sql_sel += " MEAS_DAY, ";
			sql_sel += " EVENT_KBN ";
			sql_sel += " FROM " + getTableName();
			sql_sel += " WHERE MEAS_YEAR IS NOT NULL ";
			sql_sel += "   AND DELETE_FLG = 0 ";
			sql_sel += "   AND MEAS_YEAR = " + this.year + " ";
			sql_sel += "   AND MEAS_MONTH = " + this.month + " ";
			// All three branches must return the same four columns in the same order for UNION ALL
			// to line them up.
			sql_sel += "   AND EVENT_KBN = 7 ";
			sql_sel += "   AND DAILY_MEMO_FLG = " + dailyMemoFlgOn + " ";
			sql_sel += " UNION ALL ";
			sql_sel += "SELECT DISTINCT ";
			sql_sel += " MEAS_YEAR, ";
			sql_sel += " MEAS_MONTH, ";
			sql_sel += " MEAS_DAY, ";
			sql_sel += " EVENT_KBN ";
			sql_sel += " FROM " + getTableName();
			sql_sel += " WHERE MEAS_YEAR IS NOT NULL ";
			sql_sel += "   AND DELETE_FLG = 0 ";
			sql_sel += "   AND MEAS_YEAR = " + this.year + " ";
			sql_sel += "   AND MEAS_MONTH = " + this.month + " ";
			sql_sel += "   AND EVENT_KBN = 8 ";
			sql_sel += "   AND DAILY_MEMO_FLG = " + dailyMemoFlgOn + " ";
			sql_sel += " UNION ALL ";
			sql_sel += "SELECT DISTINCT ";
			sql_sel += " MEAS_YEAR, ";
			sql_sel += " MEAS_MONTH, ";
			sql_sel += " MEAS_DAY, ";
			sql_sel += " EVENT_KBN ";
			sql_sel += " FROM " + getTableName();
			sql_sel += " WHERE MEAS_YEAR IS NOT NULL ";
			sql_sel += "   AND DELETE_FLG = 0 ";
			sql_sel += "   AND MEAS_YEAR = " + this.year + " ";
			sql_sel += "   AND MEAS_MONTH = " + this.month + " ";
			sql_sel += "   AND EVENT_KBN = 9 ";
			sql_sel += "   AND DAILY_MEMO_FLG = " + dailyMemoFlgOn + " ";
			sql_sel += " ) ";
			sql_sel += " GROUP BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";
			sql_sel += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				// Read by position: 0 year, 1 month, 2 day, 3 SUM_EV. loadFromCursor cannot be
				// used because this result has only four columns. The summed value is stored in
				// eventKbn, and every other field keeps its constructor default.
				record.setYear(cur.getInt(0));
				record.setMonth(cur.getInt(1));
				record.setDay(cur.getInt(2));
				record.setEventKbn(cur.getInt(3));
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true; // default
		}
		catch (Exception e)
		{
			e.getMessage();
			tf = false;
		}

		return tf;
	}

	/**
	 * Builds the same per-day kind sum as loadDailyEventSummary, for example 15 for a day with
	 * kinds 7 and 8. Days are selected by the inclusive day-key range fromKey to toKey instead of
	 * by this object's month, so the range may span several months.
	 */
	public boolean loadDailyEventSummaryRange(ArrayList<EventRecord> list, int fromKey, int toKey)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "" + "SELECT  ";
			sql_sel += " MEAS_YEAR, ";
			sql_sel += " MEAS_MONTH, ";
			sql_sel += " MEAS_DAY, ";
			sql_sel += " SUM(EVENT_KBN) AS SUM_EV ";
			sql_sel += " FROM (";
			sql_sel += "SELECT DISTINCT ";
			sql_sel += " MEAS_YEAR, ";
			sql_sel += " MEAS_MONTH, ";
			sql_sel += " MEAS_DAY, ";
			sql_sel += " EVENT_KBN ";
			sql_sel += " FROM " + getTableName();
			sql_sel += " WHERE MEAS_YEAR IS NOT NULL ";
			sql_sel += "   AND DELETE_FLG = 0 ";
			sql_sel += "   AND MEAS_YEAR * 10000 + ";
			sql_sel += "       MEAS_MONTH * 100 + ";
			sql_sel += "       MEAS_DAY >=  " + fromKey;
			sql_sel += "   AND MEAS_YEAR * 10000 + ";
			sql_sel += "       MEAS_MONTH * 100 + ";
			sql_sel += "       MEAS_DAY <=  " + toKey;
			sql_sel += "   AND EVENT_KBN = 7 ";
			sql_sel += "   AND DAILY_MEMO_FLG = " + dailyMemoFlgOn + " ";
			sql_sel += " UNION ALL ";
			sql_sel += "SELECT DISTINCT ";
			sql_sel += " MEAS_YEAR, ";
			sql_sel += " MEAS_MONTH, ";
			sql_sel += " MEAS_DAY, ";
			sql_sel += " EVENT_KBN ";
			sql_sel += " FROM " + getTableName();
			sql_sel += " WHERE MEAS_YEAR IS NOT NULL ";
			sql_sel += "   AND DELETE_FLG = 0 ";
			sql_sel += "   AND MEAS_YEAR * 10000 + ";
			sql_sel += "       MEAS_MONTH * 100 + ";
			sql_sel += "       MEAS_DAY >=  " + fromKey;
			sql_sel += "   AND MEAS_YEAR * 10000 + ";
			sql_sel += "       MEAS_MONTH * 100 + ";
			sql_sel += "       MEAS_DAY <=  " + toKey;
			sql_sel += "   AND EVENT_KBN = 8 ";
			sql_sel += "   AND DAILY_MEMO_FLG = " + dailyMemoFlgOn + " ";
			sql_sel += " UNION ALL ";
			sql_sel += "SELECT DISTINCT ";
			sql_sel += " MEAS_YEAR, ";
			sql_sel += " MEAS_MONTH, ";
			sql_sel += " MEAS_DAY, ";
			sql_sel += " EVENT_KBN ";
			sql_sel += " FROM " + getTableName();
			sql_sel += " WHERE MEAS_YEAR IS NOT NULL ";
			sql_sel += "   AND DELETE_FLG = 0 ";
			sql_sel += "   AND MEAS_YEAR * 10000 + ";
			sql_sel += "       MEAS_MONTH * 100 + ";
			sql_sel += "       MEAS_DAY >=  " + fromKey;
			sql_sel += "   AND MEAS_YEAR * 10000 + ";
			sql_sel += "       MEAS_MONTH * 100 + ";
			sql_sel += "       MEAS_DAY <=  " + toKey;
			sql_sel += "   AND EVENT_KBN = 9 ";
			sql_sel += "   AND DAILY_MEMO_FLG = " + dailyMemoFlgOn + " ";
			sql_sel += " ) ";
			sql_sel += " GROUP BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";
			sql_sel += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY  ";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.setYear(cur.getInt(0));
				record.setMonth(cur.getInt(1));
				record.setDay(cur.getInt(2));
				record.setEventKbn(cur.getInt(3));
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true; // default
		}
		catch (Exception e)
		{
			e.getMessage();
			tf = false;
		}

		return tf;
	}

	public boolean loadListByDateRange(ArrayList<EventRecord> list,
		int fromYear, int fromMonth, int fromDay,
		int toYear, int toMonth, int toDay)
	{
		// Passes unDeletedOnly as false, so soft-deleted rows are returned along with the others.
		return loadListByDateRangeFiltered(list, fromYear, fromMonth, fromDay, toYear, toMonth, toDay, false);
	}

	// 期間でのデータ取得(時分まで範囲指定)
	public boolean loadListByDateTimeRange(ArrayList<EventRecord> list,
											int fromYear, int fromMonth, int fromDay, int fromHour, int fromMinute,
											int toYear, int toMonth, int toDay, int toHour, int toMinute)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT * FROM " + getTableName();
			sql_sel += " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";

			sql_sel += "   AND DELETE_FLG = 0 ";
			// Each part is multiplied so that it takes its own digit field. For example, hour 9
			// and minute 5 add 905, which matches the last four digits 0905 that String.format
			// writes for the bounds. The two agree only while month, day, hour and minute are each
			// below 100. Both bounds are inclusive, and only rows with DELETE_FLG 0 are returned.
			sql_sel += "   AND (MEAS_YEAR * 100000000 + ";
			sql_sel += "        MEAS_MONTH * 1000000 + ";
			sql_sel += "        MEAS_DAY * 10000 + ";
			sql_sel += "        MEAS_HOUR * 100 + ";
			sql_sel += "        MEAS_MINUTE) >= ";
			// The formatted digits are appended without quotes, so SQLite reads the bound as a
			// number and not as text.
			sql_sel += String.format("%04d%02d%02d%02d%02d", fromYear, fromMonth,fromDay, fromHour, fromMinute);
			sql_sel += "   AND (MEAS_YEAR * 100000000 + ";
			sql_sel += "        MEAS_MONTH * 1000000 + ";
			sql_sel += "        MEAS_DAY * 10000 + ";
			sql_sel += "        MEAS_HOUR * 100 + ";
			sql_sel += "        MEAS_MINUTE) <= ";
			sql_sel += String.format("%04d%02d%02d%02d%02d", toYear, toMonth,toDay, toHour, toMinute);
			sql_sel += " ORDER BY MEAS_YEAR ";
			sql_sel += ", MEAS_MONTH ";
			sql_sel += ", MEAS_DAY ";
			sql_sel += ", MEAS_HOUR ";
			sql_sel += ", MEAS_MINUTE";
			sql_sel += ", SYNC_ENT_DATETIME";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true; // default
		}
		catch (Exception e)
		{
			tf = false;
		}

		return tf;
	}

	/**
	 * With unDeletedOnly true, the condition DELETE_FLG = 0 is added; with false, soft-deleted
	 * rows are returned too. The bounds are inclusive day keys worked out from the arguments, as
	 * in incrementDalvarenSendInRange.
	 */
	public boolean loadListByDateRangeFiltered(ArrayList<EventRecord> list,
																				int fromYear, int fromMonth, int fromDay,
		int toYear, int toMonth, int toDay, boolean unDeletedOnly)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT * FROM " + getTableName();
			sql_sel += " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";

			if (unDeletedOnly)
			{
				sql_sel += "   AND DELETE_FLG = 0 ";
			}
			sql_sel += "   AND (MEAS_YEAR * 10000 + ";
			sql_sel += "        MEAS_MONTH * 100 + ";
			sql_sel += "        MEAS_DAY) >= ";
			sql_sel += ((((fromYear * 10000) + (fromMonth * 100)) + fromDay));
			sql_sel += "   AND (MEAS_YEAR * 10000 + ";
			sql_sel += "        MEAS_MONTH * 100 + ";
			sql_sel += "        MEAS_DAY) <= ";
			sql_sel += (((toYear * 10000) + (toMonth * 100)) + toDay);
			sql_sel += " ORDER BY MEAS_YEAR ";
			sql_sel += ", MEAS_MONTH ";
			sql_sel += ", MEAS_DAY ";
			sql_sel += ", MEAS_HOUR ";
			sql_sel += ", MEAS_MINUTE";
			sql_sel += ", SYNC_ENT_DATETIME";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true; // default
		}
		catch (Exception e)
		{
			tf = false;
		}

		return tf;
	}

	// 日付と区分での範囲指定でレコード取得
	// 引数
	// [Out]list:データ格納List
	// [In]targetYear, targetMonth, targetDay:開始日
	// [In]after_targetYear, after_targetMonth, after_targetDay:終了日
	// [In]unDeletedOnly:true:削除されていないデータのみ取得
	// [In]eventKbn:対象イベント区分(-1:8と9)
	public boolean loadListByDateAndKind(ArrayList<EventRecord> list,
		int targetYear, int targetMonth, int targetDay, int after_targetYear, int after_targetMonth, int after_targetDay,
		boolean unDeletedOnly, int eventKbn )
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT * FROM " + getTableName();
			sql_sel += " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";

			if (unDeletedOnly)
			{
				sql_sel += "   AND DELETE_FLG = 0 ";
			}

			// An eventKbn of -1 selects kinds 8 and 9 together; any other value is matched
			// exactly.
			if (eventKbn == -1)
			{
				sql_sel += "   AND (EVENT_KBN = 8";
				sql_sel += "    OR  EVENT_KBN = 9)";
			}
			else
			{
				sql_sel += "   AND EVENT_KBN = " + eventKbn + " ";
			}

			sql_sel += "   AND (MEAS_YEAR * 10000 + ";
			sql_sel += "        MEAS_MONTH * 100 + ";
			sql_sel += "        MEAS_DAY) >= ";
			sql_sel += ((((targetYear * 10000) + (targetMonth * 100)) + targetDay));
			sql_sel += "   AND (MEAS_YEAR * 10000 + ";
			sql_sel += "        MEAS_MONTH * 100 + ";
			sql_sel += "        MEAS_DAY) <= ";
			sql_sel += (((after_targetYear * 10000) + (after_targetMonth * 100)) + after_targetDay);
			sql_sel += " ORDER BY MEAS_YEAR ";
			sql_sel += ", MEAS_MONTH ";
			sql_sel += ", MEAS_DAY ";
			// EVENT_KBN sorts before the time of day, so within one day all rows of one kind come
			// before those of the next kind.
			sql_sel += ", EVENT_KBN ";
			sql_sel += ", MEAS_HOUR ";
			sql_sel += ", MEAS_MINUTE ";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true; // default
		}
		catch (Exception e)
		{
			tf = false;
		}

		return tf;
	}

	/**
	 * Unsent here means DALVAREN_SEND 0 or 1, and deleted rows are left out.
	 */
	public boolean loadNotSentRecords(ArrayList<EventRecord> list)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT * FROM " + getTableName();
			// 未送信のレコードを取得
			sql_sel += " WHERE (DALVAREN_SEND = 0 ";

			sql_sel += "  OR DALVAREN_SEND = 1) ";

			sql_sel += "   AND DELETE_FLG = 0 ";

			// Results come in date and time order, and ties are broken by the SYNC_ENT_DATETIME
			// text. They are appended to list, which is not cleared first.
			sql_sel += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE";
			sql_sel += ", SYNC_ENT_DATETIME";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);
				cur.moveToNext();
			}
			cur.close();

			tf = true;
		}
		catch (Exception e)
		{
			e.getMessage();
			tf = false;
		}

		return tf;
	}

	public boolean loadNotSentBetween(ArrayList<EventRecord> list,
		String fromDatetime, String toDatetime)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT * FROM " + getTableName();
			// 未送信のレコードを取得
			sql_sel += " WHERE (DALVAREN_SEND = 0 ";

			// Matches 0 and 10 but not 1 or 11, unlike loadNotSentRecords. There is no DELETE_FLG
			// filter, so rows from markDeleted, which sets DALVAREN_SEND back to 0, are returned too.
			// SYNC_ENT_DATETIME is compared as text: from is inclusive and to is exclusive.
			sql_sel += "  OR DALVAREN_SEND = 10) ";

			sql_sel += "   AND (SYNC_ENT_DATETIME >= ? ";
			sql_sel += "   AND  SYNC_ENT_DATETIME <  ?) ";

			sql_sel += " ORDER BY MEAS_YEAR ";
			sql_sel += ", MEAS_MONTH ";
			sql_sel += ", MEAS_DAY ";
			sql_sel += ", MEAS_HOUR ";
			sql_sel += ", MEAS_MINUTE";
			sql_sel += ", SYNC_ENT_DATETIME";

			// The two ? placeholders are bound in order to fromDatetime and toDatetime. Because
			// the comparison is on text, the bounds must use the same format as the stored
			// SYNC_ENT_DATETIME values for the range to follow time order.
			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, new String[]{fromDatetime, toDatetime});
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);
				cur.moveToNext();
			}
			cur.close();

			tf = true; // default
		}
		catch (Exception e)
		{
			// Unlike most of the readers here, this one logs the failure through AppState.logError
			// before returning false.
			AppState.logError("T_EVENT_DT GetNotSendKikanData err! msg=" + e.getMessage());
			tf = false;
		}
		return tf;
	}

	/*
	  日毎のデータを取得
	  引数
	  [Out]list:データ格納List
	  eventKbnが0以上の場合はその区分のみ取得
	*/
	public boolean loadListForDay(ArrayList<EventRecord> list)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT * FROM " + getTableName();
			sql_sel += " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
			sql_sel += "   AND " + "DELETE_FLG" + " = 0 ";

			// year
			sql_sel += "   AND " + "MEAS_YEAR" + " = " + this.year + " ";

			// month
			sql_sel += "   AND " + "MEAS_MONTH" + " = " + this.month + " ";

			// day
			sql_sel += "   AND " + "MEAS_DAY" + " = " + this.day + " ";

			// event_kbn
			if (this.eventKbn >= 0)
			{
				sql_sel += "   AND " + "EVENT_KBN" + " = " + this.eventKbn + " ";
			}

			sql_sel += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE";
			sql_sel += ", SYNC_ENT_DATETIME";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true; // default
		}
		catch (Exception e)
		{
			tf = false;
		}

		return tf;
	}

	/**
	 * Works like loadListForDay, with an optional exclusion added; an excludedEventKbn below 0
	 * adds no condition. For example, eventKbn -1 with excludedEventKbn 7 returns every kind on
	 * that day except 7. If both are the same non-negative value, the two conditions contradict
	 * each other and nothing is appended.
	 */
	public boolean loadListForDayExcludingKind(ArrayList<EventRecord> list, int excludedEventKbn)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT * FROM " + getTableName();
			sql_sel += " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
			sql_sel += "   AND " + "DELETE_FLG" + " = 0 ";

			// year
			sql_sel += "   AND " + "MEAS_YEAR" + " = " + this.year + " ";

			// month
			sql_sel += "   AND " + "MEAS_MONTH" + " = " + this.month + " ";

			// day
			sql_sel += "   AND " + "MEAS_DAY" + " = " + this.day + " ";

			// event_kbn
			if (this.eventKbn >= 0)
			{
				sql_sel += "   AND " + "EVENT_KBN" + " = " + this.eventKbn + " ";
			}

			if (excludedEventKbn >= 0)
			{
				sql_sel += "   AND " + "EVENT_KBN" + " != " + excludedEventKbn + " ";
			}

			sql_sel += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE";
			sql_sel += ", SYNC_ENT_DATETIME";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			int cnt = cur.getCount();
			cur.moveToFirst();

			for (int ii = 0; ii < cnt; ii++)
			{
				EventRecord record = new EventRecord();
				record.loadFromCursor(cur);
				list.add(record);

				cur.moveToNext();
			}
			cur.close();

			tf = true; // default
		}
		catch (Exception e)
		{
			tf = false;
		}

		return tf;
	}

	/**
	 * Counts the rows with DELETE_FLG 0 for this object's year, month, day and eventKbn. Unlike
	 * loadListForDay, the EVENT_KBN condition is always added, so a negative eventKbn counts only
	 * rows stored with that same value. COUNT(*) always yields one row, so column 0 after
	 * moveToFirst holds the count. An exception gives 0, the same as when no rows match.
	 */
	public int countForDay()
	{
		int intTmp;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT COUNT(*) FROM " + getTableName();
			sql_sel += " WHERE " + "MEAS_YEAR" + " IS NOT NULL ";
			sql_sel += "   AND " + "DELETE_FLG" + " = 0 ";

			// year
			sql_sel += "   AND " + "MEAS_YEAR" + " = " + this.year + " ";

			// month
			sql_sel += "   AND " + "MEAS_MONTH" + " = " + this.month + " ";

			// day
			sql_sel += "   AND " + "MEAS_DAY" + " = " + this.day + " ";

			// event_kbn
			sql_sel += "   AND " + "EVENT_KBN" + " = " + this.eventKbn + " ";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, null);
			cur.moveToFirst();
			intTmp = cur.getInt(0);
			cur.close();
		}
		catch (Exception e)
		{
			intTmp = 0; // default
		}

		return intTmp;
	}

	/**
	 * Overrides the RecordBase method with this table's key column, ID.
	 */
	@Override
	String getSubId() {
		return "ID";
	}

	/**
	 * ID is left out so that SQLite's AUTOINCREMENT assigns it. The new row id that db.insert
	 * returns, or -1 on failure, is not stored in recordId. The column pairs match loadFromCursor;
	 * for example, deviceId is written to DALVAREN_SEND. Exceptions are dropped.
	 */
	public void insertRecord(SQLiteDatabase db) {
		try
		{
			ContentValues values = new ContentValues();
			values.put("MEAS_YEAR", this.year);
			values.put("MEAS_MONTH", this.month);
			values.put("MEAS_DAY", this.day);
			values.put("MEAS_HOUR", this.hour);
			values.put("MEAS_MINUTE", this.minute);
			values.put("EVENT_KBN", this.eventKbn);
			values.put("PIC_DATA", this.picData);
			values.put("DALVAREN_SEND", this.deviceId);
			values.put("MEMO", this.memo);
			values.put("DEVICE_ID", this.level);
			values.put("SUB_ID", this.clearFlg);
			values.put("DELETE_FLG", this.status);
			values.put("SYNC_ENT_DATETIME", this.syncEntDatetime);
			values.put("DAILY_MEMO_FLG", this.dailyMemoFlg);
			values.put("SYNC_KEY_DATETIME", this.syncKeyDatetime);

			db.insert(getTableName(), null, values);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Writes every column except SYNC_KEY_DATETIME to the row whose ID is this.recordId, so that
	 * column keeps its stored value. ID is put with the same value, so the key does not change. If
	 * no row has that ID, nothing is written; exceptions are dropped.
	 */
	public void updateRecord(SQLiteDatabase db)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("ID", this.recordId);
			values.put("MEAS_YEAR", this.year);
			values.put("MEAS_MONTH", this.month);
			values.put("MEAS_DAY", this.day);
			values.put("MEAS_HOUR", this.hour);
			values.put("MEAS_MINUTE", this.minute);
			values.put("EVENT_KBN", this.eventKbn);
			values.put("PIC_DATA", this.picData);
			values.put("DALVAREN_SEND", this.deviceId);
			values.put("MEMO", this.memo);
			values.put("DEVICE_ID", this.level);
			values.put("SUB_ID", this.clearFlg);
			values.put("DELETE_FLG", this.status);
			values.put("SYNC_ENT_DATETIME", this.syncEntDatetime);
			values.put("DAILY_MEMO_FLG", this.dailyMemoFlg);

			db.update(getTableName(), values, "ID = ?", new String[]{String.valueOf(this.recordId)});
		}
		catch (Exception e)
		{
		}
	}

	public int getDailyMemoFlg()
	{
		return this.dailyMemoFlg;
	}

	public int getEventKbn()
	{
		return this.eventKbn;
	}

	/**
	 * Zero-padded year, month and day digits; for example, month 3 and day 7 end the string with
	 * 0307. For four-digit years these strings sort as text in date order.
	 */
	public String getDateKey()
	{
		return String.format("%04d%02d%02d", this.year, this.month, this.day);
	}

	public String getDateText()
	{
		return AppState.formatDate(this.year, this.month, this.day);
	}

	/**
	 * Returns null when AppState.parseSlashDate throws.
	 */
	public Date getDate()
	{
		try
		{
			// The fields are formatted as zero-padded year, month and day separated by slashes,
			// the form given to AppState.parseSlashDate.
			return AppState.parseSlashDate(String.format("%04d/%02d/%02d", this.year, this.month, this.day));
		}
		catch (Exception ignored)
		{
		}

		return null;
	}

	/**
	 * The same day key that the range queries compute in SQL, so it can be passed as fromKey or
	 * toKey; for example, month 3 and day 7 add 307.
	 */
	public int getDateValue()
	{
		return this.year*10000 + this.month*100 + this.day;
	}

	public int getHour()
	{
		return this.hour;
	}

	public int getMinute()
	{
		return this.minute;
	}

	/**
	 * Zero-padded four-character key; for example, hour 9 and minute 5 give "0905", and
	 * getTimeValue gives the number 905 for the same time.
	 */
	public String getHourMinuteKey()
	{
		return String.format("%02d%02d", this.hour, this.minute);
	}

	public String getTimeText()
	{
		return String.format("%02d:%02d", this.hour, this.minute);
	}

	public int getTimeValue()
	{
		return this.hour*100 + this.minute;
	}

	public String getMemo()
	{
		return this.memo;
	}

	/**
	 * Creates a new EventMaster on each call to look up the kind's name. It returns the
	 * zero-padded hour and minute, a space and that name, followed by the memo in parentheses only
	 * when memo is non-empty. A negative eventKbn or a failed lookup gives an empty string.
	 */
	public String getDisplayText()
	{
		if (this.eventKbn < 0)
		{
			return "";
		}

		EventMaster eb = new EventMaster();
		eb.setEventKbn(this.eventKbn);

		if (eb.loadByEventKbn())
		{
			String displayText = String.format("%02d:%02d", this.hour, this.minute) + " " + eb.getEventName();

			if (this.memo.length() > 0)
			{
				displayText += "("+this.memo+")";
			}

			return displayText;
		}

		return "";
	}

	/*
		@return イベント添付画像
	 */
	public byte[] getPicData()
	{
		return this.picData;
	}

	/**
	 * Loads into this object the row whose SYNC_KEY_DATETIME equals syncKey, which is bound as a
	 * parameter. There is no DELETE_FLG condition, so soft-deleted rows match too. If several rows
	 * share the key, the fields end up holding the last row the cursor returns. Returns false when
	 * nothing matches or when an exception occurs; exceptions are logged.
	 */
	public boolean loadBySyncKey(SQLiteDatabase db, String syncKey)
	{
		boolean tf;

		try
		{
			String sql_sel = "";
			sql_sel += "SELECT * FROM " + getTableName();
			sql_sel += " WHERE " + "SYNC_KEY_DATETIME" + " = ? ";

			SQLiteCursor cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql_sel, new String[]{syncKey});
			int cnt = cur.getCount();
			if (cnt > 0)
			{
				cur.moveToFirst();
				for (int ii = 0; ii < cnt; ii++)
				{
					loadFromCursor(cur);
					cur.moveToNext();
				}
				cur.close();
				tf = true;
			}
			else
			{
				cur.close();
				tf = false;
			}
		}
		catch (Exception e)
		{
			tf = false;
			AppState.logError("T_EVENT_DT getSyncKeyData err! msg=" + e.getMessage());
		}

		return tf;
	}

	public String getDayOfWeekName()
	{
		return AppState.getWeekdayName(this.year, this.month, this.day);
	}

	/**
	 * Looks up AppState.getWeekdayNumber for this record's date. Values 7 and 1 each return a
	 * color read from a resource, and any other value returns -1. In Android's ARGB int form, -1
	 * is also opaque white, so a caller cannot tell "no color" apart from a white resource by the
	 * value alone.
	 */
	public int getEventColor()
	{
		int markingKbn = AppState.getWeekdayNumber(this.year, this.month, this.day);
		switch (markingKbn)
		{
		case 7:
			return AppState.appContext.getResources().getColor(ColorIds.kind7Color);
		case 1:
			return AppState.appContext.getResources().getColor(ColorIds.kind1Color);
		default:
			return -1;
		}
	}

	/**
	 * A record is returned by the queries that filter on DAILY_MEMO_FLG only if this value equals
	 * dailyMemoFlgOn once the record has been written to the table.
	 */
	public void setDailyMemoFlg(int flg)
	{
		this.dailyMemoFlg = flg;
	}

	public void setEventKbn(int kbn)
	{
		this.eventKbn = kbn;
	}

	public void setHour(int hour)
	{
		this.hour = hour;
	}

}
