/*
 * Maps rows of the insulin table to objects, one dose each with measurement date and time, insulin
 * ID, name and amount, send and delete flags, sync timestamps and NovoPen device data. Static
 * methods give the schema and shift DALVAREN_SEND flags in bulk. Instance methods query
 * AppState.mainDb and fill caller lists with new instances through readFromCursor, while
 * insertRecord, updateRecord and markDeleted write through a passed database. existsRecord,
 * getDayRecordStatus and loadBySyncKey read matches into this object itself, and filters such as
 * loadSameDay take values from its fields, so those must be set first. Database errors are caught
 * inside each method and never thrown to the caller.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class InsulinRecord extends RecordBase
{
	/**
	 * Computed once when the class loads, so it is 22 and follows the names array if a column is
	 * added there.
	 */
	private static final int columnCount = getColumnNames().length;

	/**
	 * A new array is built on each call. Entry i is column i of a SELECT *, in the same order as
	 * the CREATE TABLE text and the indices readFromCursor reads, so all three must change
	 * together.
	 */
	public static String[] getColumnNames()
	{
		String[] value = 	{ "ID" , "MEAS_YEAR", "MEAS_MONTH" , "MEAS_DAY" 
							, "MEAS_HOUR", "MEAS_MINUTE" , "INSULIN_ID", "INSULIN_NAME" 
							, "INSULIN" , "DALVAREN_SEND" , "DEVICE_ID" , "SUB_ID" , "DELETE_FLG" 
							, "SYNC_ENT_DATETIME" , "SYNC_KEY_DATETIME" 
							, "HOTCODE", "NOVOPEN_KBN", "NOVOPEN_NAME", "NOVOPEN_PRODUCTCODE"
							, "NOVOPEN_SERIALNUMBER", "NOVOPEN_DATETIME", "NOVOPEN_COUNTER" };
		return value;
	}

	/**
	 * Parallel to getColumnNames: entry i is the SQLite type of column i, so both arrays must grow
	 * or shrink together.
	 */
	public static String[] getColumnTypes()
	{
		String[] value = 	{ "INTEGER PRIMARY KEY AUTOINCREMENT" , "INTEGER" , "INTEGER" ,"INTEGER"
							, "INTEGER" , "INTEGER" , "INTEGER" ,"TEXT"
							, "REAL" , "INTEGER" ,"INTEGER" , "INTEGER" , "INTEGER"
							, "TEXT" , "TEXT" 
							, "TEXT", "INTEGER", "TEXT", "TEXT"
							, "TEXT", "TEXT", "INTEGER" };
		return value;
	}

	/**
	 * Builds the full table with all 22 columns; the order here fixes the positions that
	 * readFromCursor reads by index.
	 */
	public static String getCreateTableSql()
	{
		String tableCommand = " CREATE TABLE " + getTableName() + "  ("
	     + "      ID                             INTEGER PRIMARY KEY AUTOINCREMENT," 
	     + "      MEAS_YEAR                      INTEGER,"
	     + "      MEAS_MONTH                     INTEGER,"
	     + "      MEAS_DAY                       INTEGER,"
	     + "      MEAS_HOUR                      INTEGER,"
	     + "      MEAS_MINUTE                    INTEGER,"
	     + "      INSULIN_ID\t\t\t\t\t INTEGER,"
	     + "      INSULIN_NAME                   TEXT," 
	     + "      INSULIN                        REAL,"
	     + "  DALVAREN_SEND        INTEGER,"
	     + "  DEVICE_ID         INTEGER," 
	     + "  SUB_ID            INTEGER,"
	     + "  DELETE_FLG        INTEGER," 
	     + "  SYNC_ENT_DATETIME TEXT," 
	     + "  SYNC_KEY_DATETIME TEXT,"
	     + "  HOTCODE TEXT,"
	     + "  NOVOPEN_KBN INTEGER,"
	     + "  NOVOPEN_NAME TEXT,"
	     + "  NOVOPEN_PRODUCTCODE TEXT,"
	     + "  NOVOPEN_SERIALNUMBER TEXT,"
	     + "  NOVOPEN_DATETIME TEXT,"
	     + "  NOVOPEN_COUNTER INTEGER "
	     + " ) ";
		return tableCommand;
	}

	// DALVAREN_SEND までの列のみを持つテーブル作成用
	public static String getLegacyCreateTableSql()
	{
		// A table made with this statement has 10 columns; the 12 from DEVICE_ID onward, including
		// DELETE_FLG, SYNC_ENT_DATETIME and the NOVOPEN_ columns, are absent, and queries here
		// that name them need those columns.
		String tableCommand = " CREATE TABLE " + getTableName() + "  ("
	     + "      ID                             INTEGER PRIMARY KEY AUTOINCREMENT," 
	     + "      MEAS_YEAR                      INTEGER,"
	     + "      MEAS_MONTH                     INTEGER,"
	     + "      MEAS_DAY                       INTEGER,"
	     + "      MEAS_HOUR                      INTEGER,"
	     + "      MEAS_MINUTE                    INTEGER,"
	     + "      INSULIN_ID\t\t\t\t\t INTEGER,"
	     + "      INSULIN_NAME                   TEXT," 
	     + "      INSULIN                        REAL,"
	     + "      DALVAREN_SEND                     INTEGER "
	     + " ) ";
		return tableCommand;
	}


	public static int getColumnCount()
	{
		return columnCount;
	}

	public static String getTableName()
	{
		return "T_INSULIN_DT";
	}

	/**
	 * DALVAREN_SEND values of 10 or 11 are not matched, so a repeated call does not add 10 again.
	 * loadNotSent reads only 0 and 1, so bumped rows drop out of it, while loadNotSentBetween
	 * still reads 0 and 10.
	 */
	public static void bumpUnsentSendFlags(SQLiteDatabase p_database)
	{
		try
		{
			// 未送信のデータを示す DALVAREN_SEND フラグを 10 加算して 10 or 11 にする
			String sql = "";
			sql += "UPDATE " + InsulinRecord.getTableName() + " ";
			sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
			sql += " WHERE (DALVAREN_SEND = 0 ";
			sql += "   OR   DALVAREN_SEND = 1) ";
			p_database.execSQL(sql);
			// Any exception, including one from this explicit commit statement, is swallowed after
			// the UPDATE has already run, so the caller gets nothing to check.
			p_database.execSQL("commit");
		}
		catch (Exception e){ }
		return;
	}

	/**
	 * Same flag shift as bumpUnsentSendFlags, limited to rows whose date number lies in the
	 * inclusive range. Both sides use year*10000 + month*100 + day; month 3 and day 7 add 307, and
	 * since month*100 + day stays below 10000 for real dates, numeric order matches calendar
	 * order. Deleted rows are not excluded.
	 */
	public static void bumpSendFlagsInDateRange(SQLiteDatabase p_database,
		int p_start_year, int p_start_month, int p_start_day,
		int p_end_year, int p_end_month, int p_end_day)
	{
		try
		{
			// 未送信のデータを示す DALVAREN_SEND フラグを 10 加算して 10 or 11 にする
			String sql = "";
			sql += "UPDATE " + InsulinRecord.getTableName() + " ";
			sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
			sql += " WHERE (DALVAREN_SEND = 0 ";
			sql += "   OR   DALVAREN_SEND = 1) ";
			sql += "   AND (MEAS_YEAR * 10000 + ";
			sql += "        MEAS_MONTH * 100 + ";
			sql += "        MEAS_DAY) >= " + (p_start_year * 10000 + p_start_month * 100 + p_start_day);
			sql += "   AND (MEAS_YEAR * 10000 + ";
			sql += "        MEAS_MONTH * 100 + ";
			sql += "        MEAS_DAY) <= " + (p_end_year * 10000 + p_end_month * 100 + p_end_day);
			p_database.execSQL(sql);
			p_database.execSQL("commit");
		}
		catch (Exception e){ }
		return;
	}


	/**
	 * Gives the same text as getDayCaption; both pass this record's date to AppState.formatDate.
	 */
	public String getDayTitle()
	{
		return AppState.formatDate(year, month, day);
	}

	/**
	 * Picks a color from the weekday number AppState.getWeekdayNumber returns for this record's
	 * date: 7 and 1 each get a resource color, any other value returns -1. Reading the resources
	 * needs AppState.appContext to be set.
	 */
	public int getStatusColor()
	{
		int p_status = AppState.getWeekdayNumber(year, month, day);
		int p_color;
		if (p_status == 7)
		{
			p_color = AppState.appContext.getResources().getColor(ColorIds.statusSeven);
		}
		else if (p_status == 1)
		{
			p_color = AppState.appContext.getResources().getColor(ColorIds.statusOne);
		}
		else
		{
			p_color = -1;
		}
		return p_color;
	}


	/**
	 * Only these five columns have fields of their own; every other column lives in an inherited
	 * field as readFromCursor describes.
	 */
	private double insulin;

	private int measHour;
	private int measMinute;
	private int insulinId;
	private String insulinName;

	public void setInsulin(double p_value) { this.insulin = p_value; }
	/**
	 * Text that Double.parseDouble rejects sets the dose to 0.0 instead of failing; a null
	 * argument throws NullPointerException, which this catch does not handle.
	 */
	public void setInsulinFromString(String p_value)
	{
		try
		{
			this.insulin = Double.parseDouble(p_value);
		}
		catch (java.lang.NumberFormatException e)
		{
			this.insulin = 0.0;
		}
	}
	public void setInsulinId(int p_value) { this.insulinId = p_value; }
	public void setInsulinName(String p_value) { this.insulinName = p_value; }
	public void setMeasHour(int p_value) { this.measHour = p_value; }
	public void setMeasMinute(int p_value) { this.measMinute = p_value; }

	/**
	 * Counts non-deleted NovoPen rows (NOVOPEN_KBN = 1) with this serial number and this counter
	 * value. The serial is bound as a parameter and the counter is written into the SQL as a
	 * number. Returns 0 both when nothing matches and when the query fails; runs on
	 * AppState.mainDb.
	 */
	public int countNovopenEntries(String p_serial_number, int p_counter)
	{
		int p_result = 0;
		try
		{
			String sql = "";
			sql += "SELECT * FROM " + getTableName();
			sql += " WHERE ";
			sql += "(DELETE_FLG = 0)";
			sql += " AND (NOVOPEN_KBN = 1)";
			sql += " AND (NOVOPEN_SERIALNUMBER = ?)";
			sql += " AND (NOVOPEN_COUNTER = " + p_counter + ")";
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, new String[] { String.valueOf(p_serial_number) });
			p_result = cursor.getCount();
			cursor.close();
		}
		catch (Exception e)
		{ 
			p_result = 0;
		}
		return p_result;
	}

	/**
	 * Soft delete: the row stays, DELETE_FLG becomes 1, DALVAREN_SEND goes back to 0 and
	 * SYNC_ENT_DATETIME is restamped. The fields of this object are not changed, no commit is
	 * issued, and errors are swallowed.
	 */
	public void markDeleted(SQLiteDatabase p_database)
	{
		try
		{
			// 削除フラグを更新
			String sql = "";
			sql += "UPDATE " + getTableName() + "  ";
			sql += "SET DELETE_FLG = 1, ";
			sql += "     DALVAREN_SEND = 0, ";
			sql += "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
			sql += " WHERE ID = " + this.recordId;
			p_database.execSQL(sql);
		}
		catch (Exception e)
		{ 
		}

		return;
	}

	/**
	 * Looks up this object's recordId among non-deleted rows; on a hit the row is read back into
	 * this object, overwriting its fields, and true is returned. False covers no row, a deleted
	 * row and a query error.
	 */
	public boolean existsRecord()
	{
		Boolean result = false;
		try
		{
			// 該当のＩＤ(主キー)が持つ行を取得
			String sql = "";
			sql  = "SELECT * FROM " + getTableName();
			sql  = sql + " WHERE ID IS NOT NULL ";
			sql = sql	+ "   AND DELETE_FLG = 0 ";
			sql = sql	+ "   AND ID = " + recordId + " ";
			
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			int p_count = cursor.getCount();
			cursor.moveToFirst();

			result = false;
			for (int i = 0; i < p_count; i++)
			{
				readFromCursor(cursor);
				cursor.moveToNext();
				result = true;
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
			result = false;
		}
		return result;
	}


	// --------------------------------
	// NovoPen
	// --------------------------------

	public void setNovopenKbn(int p_value)
	{
		this.flag = p_value;
	}

	public void setNovopenName(String p_value)
	{
		this.message = p_value;
	}

	public void setNovopenProductCode(String p_value)
	{
		this.deviceInfo = p_value;
	}

	public void setNovopenSerialNumber(String p_value)
	{
		this.appliInfo = p_value;
	}

	public void setNovopenDatetime(String p_value)
	{
		this.sendTime = p_value;
	}

	public void setNovopenCounter(long p_value)
	{
		this.timestamp = p_value;
	}

	/**
	 * MAX compares NOVOPEN_DATETIME as text, so the result is the latest time only if stored
	 * strings sort chronologically. An aggregate without GROUP BY yields one row even when nothing
	 * matches, and the value read then is null; null is also returned on error.
	 */
	public String getLatestNovopenDatetime(String p_serial_number)
	{
		String p_result = null;
		try
		{
			String sql = "";
			sql += "SELECT MAX(NOVOPEN_DATETIME) FROM " + getTableName();
			sql += " WHERE ";
			sql += "(DELETE_FLG = 0)";
			sql += " AND (NOVOPEN_KBN = 1)";
			sql += " AND (NOVOPEN_SERIALNUMBER = ?)";
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, new String[] { String.valueOf(p_serial_number) });
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// With no alias, the result column is named by the expression text itself, so
				// changing the MAX expression means changing this name too.
				p_result = cursor.getString(cursor.getColumnIndex("MAX(NOVOPEN_DATETIME)"));
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
		}
		return p_result;
	}

	/**
	 * Relies on SQLite taking a bare column next to a single MAX from the row that holds the
	 * maximum, so INSULIN_NAME comes from the non-deleted NovoPen row with this serial and the
	 * greatest SYNC_ENT_DATETIME text. With no match the one row holds null, giving null.
	 */
	public String getLatestInsulinName(String p_serial_number)
	{
		String p_result = null;
		try
		{
			String sql = "";
			sql += "SELECT MAX(SYNC_ENT_DATETIME), INSULIN_NAME FROM " + getTableName();
			sql += " WHERE ";
			sql += "(DELETE_FLG = 0)";
			sql += " AND (NOVOPEN_KBN = 1)";
			sql += " AND (NOVOPEN_SERIALNUMBER = ?)";
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, new String[] { String.valueOf(p_serial_number) });
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				p_result = cursor.getString(cursor.getColumnIndex("INSULIN_NAME"));
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
		}
		return p_result;
	}


	/**
	 * Column indices follow getColumnNames and the CREATE TABLE order. The values land in
	 * inherited fields under other names: DALVAREN_SEND goes to deviceId, DEVICE_ID to level, SUB_ID
	 * to clearFlg, DELETE_FLG to status and HOTCODE to title. The NOVOPEN_ columns go to flag,
	 * message, deviceInfo, appliInfo, sendTime and timestamp. insertRecord and updateRecord use
	 * the same mapping, so all three must change together.
	 */
	public void readFromCursor(SQLiteCursor p_cursor)
	{
		try
		{
			recordId = p_cursor.getInt(0);
			year = p_cursor.getInt(1);
			month = p_cursor.getInt(2);
			day = p_cursor.getInt(3);
			measHour = p_cursor.getInt(4);
			measMinute = p_cursor.getInt(5);
			insulinId = p_cursor.getInt(6);
			insulinName = p_cursor.getString(7);
			insulin = p_cursor.getDouble(8);
			deviceId = p_cursor.getInt(9);
			level = p_cursor.getInt(10);
			clearFlg = p_cursor.getInt(11);
			status = p_cursor.getInt(12);
			syncEntDatetime = p_cursor.getString(13);
			syncKeyDatetime = p_cursor.getString(14);
			title = p_cursor.getString(15);
			flag = p_cursor.getInt(16);
			message = p_cursor.getString(17);
			deviceInfo = p_cursor.getString(18);
			appliInfo = p_cursor.getString(19);
			sendTime = p_cursor.getString(20);
			timestamp = p_cursor.getInt(21);
		}
		catch (Exception e){ }

		return;
	}


	/**
	 * Passes false for p_exclude_deleted, so deleted rows are included, and sorts ascending
	 * through loadInRangeOrdered.
	 */
	public boolean loadInRange(ArrayList<InsulinRecord> p_arrayList,
							int p_start_year, int p_start_month, int p_start_day,
							int p_end_year, int p_end_month, int p_end_day
							)
	{
		return loadInRangeOrdered(
									p_arrayList,
									p_start_year, p_start_month, p_start_day,
									p_end_year, p_end_month, p_end_day,
									false);
	}


	/**
	 * Filters by this object's year and month, so those must be set first. Each result is a new
	 * InsulinRecord with only year, month and day set, all other fields at their defaults. Results
	 * are appended; the list is not cleared.
	 */
	public boolean loadDistinctDays(ArrayList<InsulinRecord> p_arrayList, boolean p_asc)
	{
		Boolean result = Boolean.TRUE;	
		try
		{
			// 指定年月の日付を重複なしで取得
			String sql = "";
			sql += "" + "SELECT DISTINCT ";
			sql += "" + "       MEAS_YEAR, ";
			sql += "" + "       MEAS_MONTH, ";
			sql += "" + "       MEAS_DAY ";
			sql += "  FROM " + getTableName();
			sql += " WHERE MEAS_YEAR IS NOT NULL ";
			sql = sql	+ "   AND DELETE_FLG = 0 ";

			sql = sql	+ "   AND MEAS_YEAR = " + year;
			sql = sql	+ "   AND MEAS_MONTH = " + month;
			
			if (p_asc)
			{
				sql += " ORDER BY MEAS_YEAR , MEAS_MONTH, MEAS_DAY ";
			}
			else
			{
				sql += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC, MEAS_DAY DESC ";
			}
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			int p_count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < p_count; i++)
			{
				RecordBase p_RecordBase = new InsulinRecord();
				p_RecordBase.setYear(cursor.getInt(0));
				p_RecordBase.setMonth(cursor.getInt(1));
				p_RecordBase.setDay(cursor.getInt(2));
				((ArrayList) p_arrayList).add(p_RecordBase);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
			result = Boolean.FALSE;
		}
		return result;
	}


	/**
	 * Passes false for p_desc, so order is fully ascending.
	 */
	public boolean loadInRangeOrdered(ArrayList<InsulinRecord> p_arrayList,
									int p_start_year, int p_start_month, int p_start_day,
									int p_end_year, int p_end_month, int p_end_day,
									boolean p_exclude_deleted
									)
	{
		return loadInRangeFull(p_arrayList,
									p_start_year, p_start_month, p_start_day,
									p_end_year, p_end_month, p_end_day,
									p_exclude_deleted,
									false);
	}

	/**
	 * Both date bounds are inclusive and use the year*10000 + month*100 + day number. p_desc only
	 * turns INSULIN_ID descending among rows of the same minute; the date and time keys stay
	 * ascending. Rows are appended, and on a failure those added before it stay in the list while
	 * false is returned.
	 */
	public boolean loadInRangeFull(ArrayList<InsulinRecord> p_arrayList,
									int p_start_year, int p_start_month, int p_start_day,
									int p_end_year, int p_end_month, int p_end_day,
									boolean p_exclude_deleted,
									boolean p_desc
									)
	{
		Boolean p_result = Boolean.TRUE;	
		try
		{
			// 期間内の行を日時順に取得
			String sql = 	"SELECT * FROM " + getTableName();
			sql += " WHERE MEAS_YEAR IS NOT NULL ";
			if (p_exclude_deleted)
			{
				sql += "   AND DELETE_FLG = 0";
			}

			// 開始日以後の行を取得
			sql += "   AND (MEAS_YEAR * 10000 + ";
			sql += "        MEAS_MONTH * 100 + ";
			sql += "        MEAS_DAY) >= " + (p_start_year * 10000 + p_start_month * 100 + p_start_day);

			// 終了日以前の行を取得
			sql += "   AND (MEAS_YEAR * 10000 + ";
			sql += "        MEAS_MONTH * 100 + ";
			sql += "        MEAS_DAY) <= " + (p_end_year * 10000 + p_end_month * 100 + p_end_day);

			if (p_desc)
			{
				sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, INSULIN_ID DESC, SYNC_ENT_DATETIME";
			}
			else
			{
				sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, INSULIN_ID, SYNC_ENT_DATETIME";
			}
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			int p_count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < p_count; i++)
			{
				InsulinRecord p_record = new InsulinRecord();
				p_record.readFromCursor(cursor);
				p_arrayList.add(p_record);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
			p_result = Boolean.FALSE;
		}
		return p_result;
	}



	/**
	 * Compares MEAS_YEAR*10^8 + MEAS_MONTH*10^6 + MEAS_DAY*10^4 + MEAS_HOUR*100 + MEAS_MINUTE with
	 * a 12-digit literal from String.format. Month 3, day 7, hour 9, minute 5 give 3,070,905 in
	 * SQL and the text 03070905 after the four-digit year, so both sides match digit for digit and
	 * both ends are inclusive.
	 */
	public boolean loadInRangeWithMinutes(ArrayList<InsulinRecord> p_arrayList,
									int p_start_year, int p_start_month, int p_start_day,
									int p_start_hour, int p_start_minute,
									int p_end_year, int p_end_month, int p_end_day,
									int p_end_hour, int p_end_minute,
									boolean p_exclude_deleted,
									boolean p_desc
									)
	{
		Boolean p_result = Boolean.TRUE;	
		try
		{
			// 期間内の行を日時順に取得
			String sql = 	"SELECT * FROM " + getTableName();
			sql += " WHERE MEAS_YEAR IS NOT NULL ";
			if (p_exclude_deleted)
			{
				sql += "   AND DELETE_FLG = 0";
			}

			// 開始日時以後の行を取得
			sql += "   AND (MEAS_YEAR * 100000000 + ";
			sql += "        MEAS_MONTH * 1000000 + ";
			sql += "        MEAS_DAY * 10000 + ";
			sql += "        MEAS_HOUR * 100 + ";
			sql += "        MEAS_MINUTE) >= ";
			sql += String.format("%04d%02d%02d%02d%02d",
					p_start_year, p_start_month, p_start_day,
					p_start_hour,p_start_minute);

			// 終了日時以前の行を取得
			sql += "   AND (MEAS_YEAR * 100000000 + ";
			sql += "        MEAS_MONTH * 1000000 + ";
			sql += "        MEAS_DAY * 10000 + ";
			sql += "        MEAS_HOUR * 100 + ";
			sql += "        MEAS_MINUTE) <= ";
			sql += String.format("%04d%02d%02d%02d%02d",
					p_end_year, p_end_month, p_end_day,
					p_end_hour,p_end_minute);

			if (p_desc)
			{
				sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, INSULIN_ID DESC, SYNC_ENT_DATETIME";
			}
			else
			{
				sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, INSULIN_ID, SYNC_ENT_DATETIME";
			}
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			int p_count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < p_count; i++)
			{
				InsulinRecord p_record = new InsulinRecord();
				p_record.readFromCursor(cursor);

				p_arrayList.add(p_record);

				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
			p_result = Boolean.FALSE;
		}
		return p_result;
	}

	/**
	 * Selects non-deleted rows with DALVAREN_SEND 0 or 1 over all dates, in measurement order,
	 * appending them to p_list. Returns false on a query error, leaving any rows already added in
	 * the list.
	 */
	public boolean loadNotSent(ArrayList<InsulinRecord> p_list)
	{
		Boolean result = Boolean.TRUE;
		try
		{
			// 未送信の行を日時順に取得
			String sql = "";
			sql += "SELECT * FROM " + getTableName();
			sql += " WHERE (DALVAREN_SEND = 0 ";
			sql += "  OR DALVAREN_SEND = 1) ";
			sql = sql	+ "   AND DELETE_FLG = 0 ";
			sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, INSULIN_ID, SYNC_ENT_DATETIME";

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			int p_count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < p_count; i++)
			{
				InsulinRecord record = new InsulinRecord();
				record.readFromCursor(cursor);
				p_list.add(record);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
			String debug_msg = e.getMessage();
			result = Boolean.FALSE;
		}
		return result;
	}

	/**
	 * Selects DALVAREN_SEND 0 or 10 with no DELETE_FLG filter, so rows soft-deleted by markDeleted,
	 * which resets DALVAREN_SEND to 0, are included. SYNC_ENT_DATETIME is compared as text in the
	 * half-open range [start, end), so both bounds must use the stored format. String.valueOf
	 * turns a null bound into the text "null".
	 */
	public boolean loadNotSentBetween(ArrayList<InsulinRecord> p_list, String p_start_datetime, String p_end_datetime)
	{
		Boolean result = Boolean.TRUE;
		try
		{
			String sql = "";
			sql += "SELECT * FROM " + getTableName();
			sql += " WHERE (DALVAREN_SEND = 0 ";
			sql += "  OR DALVAREN_SEND = 10) ";
			sql += "   AND (SYNC_ENT_DATETIME >= ? ";
			sql += "   AND  SYNC_ENT_DATETIME <  ?) ";
			sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, INSULIN_ID, SYNC_ENT_DATETIME";

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql,
					new String[] { String.valueOf(p_start_datetime), String.valueOf(p_end_datetime) });
			int p_count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < p_count; i++)
			{
				InsulinRecord record = new InsulinRecord();
				record.readFromCursor(cursor);
				p_list.add(record);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
			AppState.logError("T_INSULIN_DT GetNotSendData err! msg=" + e.getMessage());
			result = Boolean.FALSE;
		}
		return result;
	}


	/**
	 * Passes true for p_desc, so INSULIN_ID runs descending among rows of the same minute.
	 */
	public boolean loadNovopenRecords(ArrayList<InsulinRecord> p_arrayList)
	{
		return loadNovopenRecordsOrdered(p_arrayList, true, true);
	}

	/**
	 * Returns non-deleted rows with NOVOPEN_KBN = 1 over all dates, appended to the list.
	 */
	public boolean loadNovopenRecordsOrdered(ArrayList<InsulinRecord> p_arrayList, boolean p_reserved, boolean p_desc)
	{
		// p_reserved は未使用
		Boolean p_result = Boolean.TRUE;
		try
		{
			// NovoPen から登録された行を取得
			String sql = "";
			sql += "SELECT * FROM " + getTableName();
			sql += " WHERE ";
			sql += "(DELETE_FLG = 0)";
			sql += " AND (NOVOPEN_KBN = 1)";

			if (p_desc)
			{
				sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, INSULIN_ID DESC, SYNC_ENT_DATETIME";
			}
			else
			{
				sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, INSULIN_ID, SYNC_ENT_DATETIME";
			}
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			int p_count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < p_count; i++)
			{
				InsulinRecord p_record = new InsulinRecord();
				p_record.readFromCursor(cursor);
				p_arrayList.add(p_record);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
			p_result = Boolean.FALSE;
		}
		return p_result;
	}


	/**
	 * Filters on this object's year, month, day and insulinId, so the result is the non-deleted
	 * rows of that day with the same insulin ID; the row this object came from can be among them.
	 */
	public boolean loadSameDay(ArrayList<InsulinRecord> p_arrayList)
	{
		Boolean result = Boolean.TRUE;	
		try
		{
			// 該当のすべての行を取得
			String sql = "";
			sql  = "SELECT * FROM " + getTableName();
			sql += " WHERE MEAS_YEAR IS NOT NULL ";
			sql = sql	+ "   AND DELETE_FLG = 0 ";

			sql = sql	+ "   AND MEAS_YEAR = " + year;		// MEAS_MONTH, MEAS_DAY も同様に検索条件に含める
			sql = sql	+ "   AND MEAS_MONTH = " + month;	// それにより、指定した日付だけを取得できる
			sql = sql	+ "   AND MEAS_DAY = " + day;		
			sql = sql	+ "   AND INSULIN_ID = " + insulinId;		
			sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, INSULIN_ID, SYNC_ENT_DATETIME";

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			int p_count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < p_count; i++)
			{
				InsulinRecord p_RecordBase = new InsulinRecord();
				p_RecordBase.readFromCursor(cursor);
				p_arrayList.add(p_RecordBase);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
			result = Boolean.FALSE;
		}
		return result;
	}


	/**
	 * Each string in p_dates is pasted into the IN list as a numeric literal, so it must be digits
	 * in the year*10000 + month*100 + day form. getDateKey text such as a year followed by 0307
	 * parses to the same number as getDateNumber.
	 */
	public boolean loadForDates(ArrayList<InsulinRecord> p_arrayList, String[] p_dates)
	{
		Boolean result = Boolean.TRUE;
		try
		{
			// 日付を YYYYMMDD の数値にして、指定した日付のいずれかに一致する行を取得
			String sql = "";
			sql += "SELECT * FROM " + getTableName();
			String p_keys = "";
			for (int i = 0; i < p_dates.length ; i++)
			{
				if (p_keys.equals(""))
				{
					p_keys = p_dates[i];
				}
				else
				{
					p_keys = p_keys + "," + p_dates[i];
				}
			}

			sql += " WHERE (";
			sql += "MEAS_YEAR" + " * 10000 + ";
			sql += "        MEAS_MONTH * 100 + ";
			sql += "        MEAS_DAY) IN " + "(" + p_keys + ")";

			sql = sql	+ "   AND DELETE_FLG = 0 ";

			sql += " ORDER BY MEAS_YEAR, MEAS_MONTH, MEAS_DAY, MEAS_HOUR, MEAS_MINUTE, INSULIN_ID, SYNC_ENT_DATETIME";

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			int p_count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < p_count; i++)
			{
				InsulinRecord p_RecordBase = new InsulinRecord();
				p_RecordBase.readFromCursor(cursor);
				p_arrayList.add(p_RecordBase);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
			result = Boolean.FALSE;
		}
		return result;
	}



	/**
	 * When rows exist, each is read into this object in hour and minute order, so it ends up
	 * holding the day's last row, including its recordId. The starting value 0 is never returned,
	 * since every path sets 1, 2 or 3.
	 */
	public int getDayRecordStatus()
	{
		int p_init = 0;
		try
		{
			String sql = "";
			sql  = "SELECT * FROM " + getTableName();
			sql  = sql + " WHERE ID IS NOT NULL ";
			sql = sql	+ "   AND DELETE_FLG = 0 ";
			sql = sql	+ "   AND MEAS_YEAR = " + year + " ";
			sql = sql	+ "   AND MEAS_MONTH = " + month + " ";
			sql = sql	+ "   AND MEAS_DAY = " + day + " ";
			sql = sql	+ " ORDER BY MEAS_HOUR, MEAS_MINUTE ";
			
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			int p_count = cursor.getCount();
			cursor.moveToFirst();

			if (p_count == 0)
			{
				p_init = 1;	// 該当日の行なし
			}
			else
			{
				for (int i = 0; i < p_count; i++)
				{
					readFromCursor(cursor);
					cursor.moveToNext();
				}
				p_init = 2;		// 該当日の行あり
			}
			cursor.close();
		}
		catch (Exception e)
		{ 
			p_init = 3;		// 取得エラー
		}
		return p_init;
	}


	/**
	 * ID is not put, so SQLite assigns it by AUTOINCREMENT, and the new row ID that insert returns
	 * is not stored in recordId. Errors are logged and not thrown.
	 */
	public void insertRecord(SQLiteDatabase p_database)
	{
		try
		{
			ContentValues cv = new ContentValues(); 
			cv.put("MEAS_YEAR", year);
			cv.put("MEAS_MONTH", month);
			cv.put("MEAS_DAY", day);
			cv.put("MEAS_HOUR", measHour);
			cv.put("MEAS_MINUTE", measMinute);
			cv.put("INSULIN_ID", insulinId);
			cv.put("INSULIN_NAME", insulinName);
			cv.put("INSULIN", insulin);
			cv.put("DALVAREN_SEND", deviceId);
			cv.put("DEVICE_ID", level);
			cv.put("SUB_ID", clearFlg);
			cv.put("DELETE_FLG", status);
			cv.put("SYNC_ENT_DATETIME", syncEntDatetime);
			cv.put("SYNC_KEY_DATETIME", syncKeyDatetime);
			cv.put("HOTCODE", title);
			cv.put("NOVOPEN_KBN", flag);
			cv.put("NOVOPEN_NAME", message);
			cv.put("NOVOPEN_PRODUCTCODE", deviceInfo);
			cv.put("NOVOPEN_SERIALNUMBER", appliInfo);
			cv.put("NOVOPEN_DATETIME", sendTime);
			cv.put("NOVOPEN_COUNTER", timestamp);

			p_database.insert(InsulinRecord.getTableName(), null, cv);
		}
		catch (Exception e)
		{ 
			AppState.logError("T_INSULIN_DT Insert err! msg=" + e.getMessage());
		}
		return;
	}
	/**
	 * Returns the name of this table's primary-key column.
	 */
	@Override
	String getSubId()
	{
		return "ID";
	}

	/**
	 * Writes every column except ID to the row whose ID equals recordId, bound as a parameter; if
	 * no row has that ID nothing changes and nothing is reported. Because markDeleted leaves the
	 * fields untouched, calling this afterwards on the same object writes the old DELETE_FLG and
	 * DALVAREN_SEND back.
	 */
	public void updateRecord(SQLiteDatabase p_database)
	{
		try
		{
			ContentValues cv = new ContentValues(); 
			cv.put("MEAS_YEAR", year);
			cv.put("MEAS_MONTH", month);
			cv.put("MEAS_DAY", day);
			cv.put("MEAS_HOUR", measHour);
			cv.put("MEAS_MINUTE", measMinute);
			cv.put("INSULIN_ID", insulinId);
			cv.put("INSULIN_NAME", insulinName);
			cv.put("INSULIN", insulin);
			cv.put("DALVAREN_SEND", deviceId);
			cv.put("DEVICE_ID", level);
			cv.put("SUB_ID", clearFlg);
			cv.put("DELETE_FLG", status);
			cv.put("SYNC_ENT_DATETIME", syncEntDatetime);
			cv.put("SYNC_KEY_DATETIME", syncKeyDatetime);
			cv.put("HOTCODE", title);
			cv.put("NOVOPEN_KBN", flag);
			cv.put("NOVOPEN_NAME", message);
			cv.put("NOVOPEN_PRODUCTCODE", deviceInfo);
			cv.put("NOVOPEN_SERIALNUMBER", appliInfo);
			cv.put("NOVOPEN_DATETIME", sendTime);
			cv.put("NOVOPEN_COUNTER", timestamp);

		    p_database.update(InsulinRecord.getTableName(), cv, "ID = ?", new String[] { String.valueOf(recordId) });
		}
		catch (Exception e)
		{ 
			AppState.logError("T_INSULIN_DT Update err! msg=" + e.getMessage());
		}
		return;
	}



	public double getInsulin()
	{
		return insulin;
	}

	/**
	 * Always one decimal place: 3.0 gives "3.0".
	 */
	public String getInsulinText()
	{
		return String.format("%.1f", insulin);
	}

	public int getInsulinId()
	{
		return insulinId;
	}

	public String getInsulinName()
	{
		return insulinName;
	}

	/**
	 * Joins HH:MM time, insulin name and formatted dose with spaces; a null name appears as the
	 * text "null".
	 */
	public String getDisplayLine()
	{
		return getTimeText() + " " + insulinName + " " + getInsulinFormatted();
	}

	/**
	 * Ceiling equals floor only for whole values: 3.0 gives 3 and 3, printing "3"; 2.5 gives 3 and
	 * 2, printing "2.5". A value like 2.98 is not whole and so prints "3.0".
	 */
	public String getInsulinFormatted()
	{
		int line_value1 = (int)Math.ceil(insulin);
		int line_value2 = (int)Math.floor(insulin);
		String insulinText;
		
		if (line_value1 == line_value2)
		{
			// 小数点 0 の場合は小数点とゼロを表示しない
			insulinText = String.format("%.0f", insulin);	
		}
		else
		{
			insulinText = String.format("%.1f", insulin);
		}
		return insulinText;
	}



	public String getDateKey()
	{
		return String.format("%04d%02d%02d", year, month, day);
	}
	public String getDayCaption()
	{
		return AppState.formatDate(year, month, day);
	}
	/**
	 * Same value as the SQL expression MEAS_YEAR*10000 + MEAS_MONTH*100 + MEAS_DAY used by the
	 * range and date-list queries.
	 */
	public int getDateNumber()
	{
		return year * 10000 + month * 100 + day;
	}

	public int getMeasHour()
	{
		return measHour;
	}

	public int getMeasMinute()
	{
		return measMinute;
	}

	/**
	 * Hour 9 and minute 5 give "0905".
	 */
	public String getTimeKey()
	{
		return String.format("%02d%02d", measHour, measMinute);
	}
	public String getTimeText()
	{
		return String.format("%02d:%02d", measHour, measMinute);
	}
	/**
	 * Hour 9 and minute 5 give 905, so numeric order matches time order within a day.
	 */
	public int getTimeNumber()
	{
		return measHour * 100 + measMinute;
	}

	/**
	 * Calendar months start at 0, hence month - 1. Calendar is lenient by default, so an
	 * out-of-range month or day rolls over instead of throwing; null comes back only when an
	 * exception occurs.
	 */
	public Calendar toCalendar()
	{
		Calendar calendar = null;
		try
		{
			calendar = Calendar.getInstance();
			calendar.set(year, month - 1, day);
			calendar.set(Calendar.HOUR_OF_DAY, measHour);
			calendar.set(Calendar.MINUTE, measMinute);
			calendar.set(Calendar.MILLISECOND, 0);
		}
		catch (Exception e)
		{
			calendar = null;
		}

		return calendar;
	}

	/**
	 * NOVOPEN_COUNTER is kept in the inherited long field timestamp.
	 */
	public long getNovopenCounter()
	{
		return this.timestamp;
	}
	public String getNovopenDatetime()
	{
		return this.sendTime;
	}
	public int getNovopenKbn()
	{
		return this.flag;
	}
	public String getNovopenName()
	{
		return this.message;
	}
	public String getNovopenProductCode()
	{
		return this.deviceInfo;
	}
	public String getNovopenSerialNumber()
	{
		return this.appliInfo;
	}


	/**
	 * Reads every row whose SYNC_KEY_DATETIME matches, deleted or not, into this object; the last
	 * one in cursor order wins. The query runs on AppState.mainDb.
	 */
	public boolean loadBySyncKey(SQLiteDatabase p_database, String p_sync_key)
	{
		Boolean p_exist = Boolean.FALSE;

		try
		{
			// SYNC_KEY_DATETIME が一致する行を取得
			String sql = "";
			sql  = "SELECT * FROM " + getTableName();
			sql = sql + " WHERE SYNC_KEY_DATETIME = ? ";

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, new String[] { String.valueOf(p_sync_key) });
			int p_count = cursor.getCount();

			if (p_count > 0)
			{
				cursor.moveToFirst();

				for (int i = 0; i < p_count; i++)
				{
					readFromCursor(cursor);
					cursor.moveToNext();
				}
				cursor.close();

				p_exist = Boolean.TRUE;
			}
			else
			{
				p_exist = Boolean.FALSE;
				cursor.close();
			}
		}
		catch (Exception e)
		{ 
			p_exist = Boolean.FALSE;
			AppState.logError("T_INSULIN_DT getSyncKeyData err! msg=" + e.getMessage());
		}

		return p_exist;
	}

}
