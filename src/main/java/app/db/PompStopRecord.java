/*
 * Maps rows of table T_POMP_STOP, each a stop period with a start and an end year, month, day,
 * hour and minute, to objects, and holds the SQL that creates, queries, inserts and updates those
 * rows. Reads run on AppState.mainDb, while writes run on the SQLiteDatabase passed in. Rows are
 * filled by readFromCursor, which reads columns by position, so getColumnNames, getCreateTableSql,
 * insert and readFromCursor must keep one column order. Dates are compared as packed integers
 * year*10000+month*100+day, and times as hour*100+minute. DALVAREN_SEND is a send-state value that
 * the two static update methods step and that findNotSent and findNotSentBySyncDate filter on,
 * while DELETE_FLG marks soft deletion.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * recordId, deviceId, level, clearFlg, status, syncEntDatetime and syncKeyDatetime are not
 * declared here but come from RecordBase, and they are read and written alongside the ten date
 * fields below.
 */
public class PompStopRecord extends RecordBase {

	/**
	 * Computed once, when the class loads, from the seventeen names in getColumnNames.
	 */
	private static final int columnCount = getColumnNames().length;
	
	/**
	 * Start parts map to the ..._STR columns and end parts to the ..._END columns.
	 * getMeasStartMinutes and getMeasEndMinutes combine the hour and minute of each side.
	 */
	private int measMonthEnd;
	private int measDayEnd;
	private int measHourEnd;
	private int measMinuteEnd;
	private int measYearStart;
	private int measMonthStart;
	private int measDayStart;
	private int measHourStart;
	private int measMinuteStart;
	private int measYearEnd;
	
	/**
	 * 
	 * コンストラクタ
	 *
	 */
	public PompStopRecord() {
	}
	
	/**
	 * Order matters here. readFromCursor reads SELECT * results by index, and insert writes its
	 * values by index. Both follow this array, which must also match the column order in
	 * getCreateTableSql. A new array is built on each call, so a caller that changes the result
	 * does not affect columnCount.
	 */
	public static String[] getColumnNames() {
		
		String[] columnNames = new String[] {
			"ID",
			"MEAS_YEAR_STR",
			"MEAS_MONTH_STR",
			"MEAS_DAY_STR",
			"MEAS_HOUR_STR",
			"MEAS_MINUTE_STR",
			"MEAS_YEAR_END",
			"MEAS_MONTH_END",
			"MEAS_DAY_END",
			"MEAS_HOUR_END",
			"MEAS_MINUTE_END",
			"DALVAREN_SEND",
			"DEVICE_ID",
			"SUB_ID",
			"DELETE_FLG",
			"SYNC_ENT_DATETIME",
			"SYNC_KEY_DATETIME",
		};
		
		return columnNames;
	}
	
	
	/**
	 * Parallel to getColumnNames, index by index. Entry 0 makes ID the autoincrement key, and the
	 * last two entries are TEXT for the sync timestamps.
	 */
	public static String[] getColumnTypes() {
		
		String[] columnTypes = new String[] {
			"INTEGER PRIMARY KEY AUTOINCREMENT",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"TEXT",
			"TEXT",
		};
		
		return columnTypes;
	}
	
	public static String getCreateTableSql() {
		
		// Columns appear in the same order as in getColumnNames, which positional reads of SELECT
		// * rely on.
		String sql = " CREATE TABLE T_POMP_STOP  ("
				+ "      ID                INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "      MEAS_YEAR_STR     INTEGER,"
				+ "      MEAS_MONTH_STR    INTEGER,"
				+ "      MEAS_DAY_STR      INTEGER,"
				+ "      MEAS_HOUR_STR     INTEGER,"
				+ "      MEAS_MINUTE_STR   INTEGER,"
				+ "      MEAS_YEAR_END     INTEGER,"
				+ "      MEAS_MONTH_END    INTEGER,"
				+ "      MEAS_DAY_END      INTEGER,"
				+ "      MEAS_HOUR_END     INTEGER,"
				+ "      MEAS_MINUTE_END   INTEGER,"
				+ "      DALVAREN_SEND        INTEGER,"
				+ "      DEVICE_ID         INTEGER,"
				+ "      SUB_ID            INTEGER,"
				+ "      DELETE_FLG        INTEGER,"
				+ "      SYNC_ENT_DATETIME TEXT,"
				+ "      SYNC_KEY_DATETIME TEXT"
				+ "  ) ";
		
		return sql;
	}
	
	/**
	 * An older table shape that ends at DALVAREN_SEND, without the device, delete-flag and sync
	 * columns.
	 */
	public static String getLegacyCreateTableSql() {
		
		String sql = " CREATE TABLE T_POMP_STOP  ("
				+ "      ID                INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "      MEAS_YEAR_STR     INTEGER,"
				+ "      MEAS_MONTH_STR    INTEGER,"
				+ "      MEAS_DAY_STR      INTEGER,"
				+ "      MEAS_HOUR_STR     INTEGER,"
				+ "      MEAS_MINUTE_STR   INTEGER,"
				+ "      MEAS_YEAR_END     INTEGER,"
				+ "      MEAS_MONTH_END    INTEGER,"
				+ "      MEAS_DAY_END      INTEGER,"
				+ "      MEAS_HOUR_END     INTEGER,"
				+ "      MEAS_MINUTE_END   INTEGER,"
				+ "      DALVAREN_SEND        INTEGER"
				+ "  ) ";
		
		return sql;
	}
	
	public static int getColumnCount() {
		return columnCount;
	}
	
	public static String getTableName() {
		
      return "T_POMP_STOP";
	}
	
	/**
	 * Marks rows whose start date falls in the inclusive range. The empty string tells
	 * updateDalvarenSendRangeExcept to add no ID exclusion.
	 */
	static public void updateDalvarenSendRange(
			SQLiteDatabase db,
            int startYear,
            int startMonth,
            int startDay,
            int endYear,
            int endMonth,
            int endDay) {
		
		updateDalvarenSendRangeExcept(
				db,
				startYear,
				startMonth,
				startDay,
				endYear,
				endMonth,
				endDay,
				"");
		
	}
	
	/**
	 * DALVAREN_SEND moves through 0, 1, 10 and 11. This step adds 1 to rows at 0 or 10, and
	 * updateDalvarenSendPending adds 10 to rows at 0 or 1, so applying both in either order gives 11.
	 */
	static public void updateDalvarenSendRangeExcept(
			SQLiteDatabase db,
            int startYear,
            int startMonth,
            int startDay,
            int endYear,
            int endMonth,
            int endDay,
            String exceptIds) {
		
		try {
			
			String sql = "";
			sql += "UPDATE " + getTableName() + " ";
			sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 1 ";
			sql += " WHERE (DALVAREN_SEND = 0 ";
			sql += "   OR   DALVAREN_SEND = 10) ";
            // Each side is packed as year*10000+month*100+day, so one integer comparison orders by
            // year, then month, then day. For example, year 10, month 2, day 5 packs to 100205,
            // which sorts below year 10, month 11, day 1 at 101101. Only the start date is tested,
            // so a period that begins before the range is not touched even if it ends inside it.
            sql += "   AND (MEAS_YEAR_STR * 10000 + ";
            sql += "        MEAS_MONTH_STR * 100 + ";
            sql += "        MEAS_DAY_STR) >= ";
            sql += "" + (startYear *10000 + startMonth * 100 + startDay);
            sql += "   AND (MEAS_YEAR_STR * 10000 + ";
            sql += "        MEAS_MONTH_STR * 100 + ";
            sql += "        MEAS_DAY_STR) <= ";
            sql += "" + (endYear *10000 + endMonth * 100 + endDay);

            // exceptIds is pasted verbatim between the parentheses of NOT IN, so it must read as a
            // comma-separated list of IDs. An empty string skips the clause.
            if (!exceptIds.equals("")) {
            	sql += " AND ID NOT IN ( " + exceptIds + ") ";
            }
		    db.execSQL(sql);
	    }
	    catch(Exception ex) {

	        // Failures are logged and then swallowed, so callers cannot tell whether any rows were
	        // updated.
	        AppState.logError("T_POMP_STOP UpdateDalvarenSendKikan err!! msg=" + ex.getMessage());
	    }
	}

	
	/**
	 * Errors here are discarded with no log entry, unlike updateDalvarenSendRangeExcept.
	 */
	static public void updateDalvarenSendPending(SQLiteDatabase db) {
		
		try {
			String sql = "";
			sql += "UPDATE " + getTableName() + " ";
			sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
			// Only rows at 0 or 1 move, becoming 10 or 11. Rows already at 10 or 11 are left
			// alone, so calling this again changes nothing.
			sql += " WHERE (DALVAREN_SEND = 0 ";
			sql += "   OR   DALVAREN_SEND = 1) ";
		    db.execSQL(sql);
	    }
	    catch(Exception ex) {

	    }
	}

	/**
	 * Resets DALVAREN_SEND to 0 and stamps SYNC_ENT_DATETIME with the current time. This lets
	 * findNotSentBySyncDate report the deletion even though findNotSent skips deleted rows.
	 */
	public void markDeleted(SQLiteDatabase db) {
		try {
		    String sql = "";
		    sql += "UPDATE " + getTableName() + " ";
		    sql += " SET DELETE_FLG = 1, ";
		    sql += "     DALVAREN_SEND = 0, ";
		    // The timestamp is written inside single quotes. Its text format decides how it sorts
		    // against the bounds given to findNotSentBySyncDate.
		    sql += "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
		    // Relies on recordId already naming the row, for example after load or readFromCursor.
		    sql += " WHERE ID = " + recordId;
		    db.execSQL(sql);
	    }
	    catch(Exception ex) { }
	}
	
	/**
	 * Returns true even when no live row has this ID, and the fields then keep their previous
	 * values. The query runs on AppState.mainDb.
	 */
	public boolean load() {
		
		Boolean result;
		
		try {
			String sql = "";
			sql += " SELECT * ";
			sql += "   FROM " + getTableName() + " ";
			sql += " WHERE ID = " + recordId + "  ";
			sql += "   AND DELETE_FLG = 0 ";
			
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			
			int rows = cursor.getCount();
			// ID is the primary key, so at most one row comes back. With zero rows the loop body
			// never runs.
			cursor.moveToFirst();
			
			for (int row = 0; row < rows; row++) {
				
				readFromCursor(cursor);
				
				cursor.moveToNext();
			}
			
			cursor.close();
			
			result = true;
		}
		catch(Exception ex) {
			result = false;
		}

		return result;
	}

	/**
	 * Passes skipDeleted as false, so rows with DELETE_FLG set are returned too. Results are
	 * appended to list rather than replacing what it holds.
	 */
	public boolean findInRange(
			ArrayList<PompStopRecord> list,
            int startYear,
            int startMonth,
            int startDay,
            int endYear,
            int endMonth,
            int endDay) {
		
		return queryInRange(
				list,
                startYear,
                startMonth,
                startDay,
                endYear,
                endMonth,
                endDay,
                false);
	}
	
	/**
	 * Appends to list each row whose packed start date lies in the inclusive range, ordered by
	 * start moment and then SYNC_ENT_DATETIME. Returns false when an exception occurs.
	 */
	public boolean queryInRange(
			ArrayList<PompStopRecord> list,
            int startYear,
            int startMonth,
            int startDay,
            int endYear,
            int endMonth,
            int endDay,
            boolean skipDeleted) {
		
    	Boolean result;
    	try {
    		String sql = "";
    		sql = "SELECT * FROM " + getTableName();
    		// Rows with no start year are excluded before the packed comparison.
    		sql += " WHERE MEAS_YEAR_STR IS NOT NULL ";

    		if (skipDeleted) {
    			sql += "   AND DELETE_FLG = 0 ";
    		}
    		
    		sql += "   AND (MEAS_YEAR_STR * 10000 + ";
    		sql += "        MEAS_MONTH_STR * 100 + ";
    		sql += "        MEAS_DAY_STR) >= ";
    		sql += "" + (startYear *10000 + startMonth * 100 + startDay);
    		sql += "   AND (MEAS_YEAR_STR * 10000 + ";
    		sql += "        MEAS_MONTH_STR * 100 + ";
    		sql += "        MEAS_DAY_STR) <= ";
    		sql += "" + (endYear *10000 + endMonth * 100 + endDay);
    		sql += " ORDER BY MEAS_YEAR_STR , MEAS_MONTH_STR , MEAS_DAY_STR , MEAS_HOUR_STR , MEAS_MINUTE_STR, SYNC_ENT_DATETIME";
    		
    		SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
    		int rows = cursor.getCount();
    		cursor.moveToFirst();
        
    		for (int row = 0; row < rows; row++) {
    			
    			// A fresh object is made for each row, so list entries share no state with this
    			// instance, which is left unchanged.
    			PompStopRecord record = new PompStopRecord();
    			
    			record.readFromCursor(cursor);
    			
    			list.add(record);

    			cursor.moveToNext();
    		}

    		cursor.close();

    		result = true;
    	}
    	catch(Exception ex) {
    		result = false;
    	}

    	return result;
	}

	/**
	 * Selects live rows at 0 or 1, meaning those that updateDalvarenSendPending has not yet raised
	 * by 10. They are appended to list in start-moment order.
	 */
	public boolean findNotSent(ArrayList<PompStopRecord> list) {
		
		Boolean result;
		try {
			String sql = "";
			sql = "SELECT * FROM " + getTableName();

			sql += " WHERE (DALVAREN_SEND = 0 ";
			sql +=  "  OR DALVAREN_SEND = 1) ";

			sql +=  "   AND DELETE_FLG = 0 ";
			sql += " ORDER BY MEAS_YEAR_STR , MEAS_MONTH_STR , MEAS_DAY_STR , MEAS_HOUR_STR , MEAS_MINUTE_STR, SYNC_ENT_DATETIME";
			
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int rows = cursor.getCount();
			cursor.moveToFirst();
			
			for (int row = 0; row < rows; row++) {
				
				PompStopRecord record = new PompStopRecord();
				
				record.readFromCursor(cursor);
				
				list.add(record);
				
				cursor.moveToNext();
			}
			
			cursor.close();
			
			result = true;
		}
		catch(Exception ex) {
			
			ex.getMessage();
			
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Selects rows at 0 or 10, meaning those that updateDalvarenSendRangeExcept has not yet raised
	 * by 1, whose SYNC_ENT_DATETIME lies in the half-open range from fromSyncDate inclusive to
	 * toSyncDate exclusive. No DELETE_FLG filter is applied.
	 */
	public boolean findNotSentBySyncDate(
			ArrayList<PompStopRecord> list, 
			String fromSyncDate, 
			String toSyncDate) {
		
		
		Boolean result;
		try {
			String sql = "";
			sql = "SELECT * FROM " + getTableName();

			sql += " WHERE (DALVAREN_SEND = 0 ";
			sql += "  OR DALVAREN_SEND = 10) ";
			// The bounds are bound as parameters and compared as TEXT, so ordering goes character
			// by character. The bounds must use the same format as the stored timestamps.
			sql += "   AND (SYNC_ENT_DATETIME >= ? ";
			sql += "   AND  SYNC_ENT_DATETIME <  ?) ";
			sql += " ORDER BY MEAS_YEAR_STR , MEAS_MONTH_STR , MEAS_DAY_STR , MEAS_HOUR_STR , MEAS_MINUTE_STR, SYNC_ENT_DATETIME";
		
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
					new String[] { String.valueOf(fromSyncDate), String.valueOf(toSyncDate) });
			int rows = cursor.getCount();
			cursor.moveToFirst();
		
			for (int row = 0; row < rows; row++) {
			
				PompStopRecord record = new PompStopRecord();
			
				record.readFromCursor(cursor);
			
				list.add(record);
			
				cursor.moveToNext();
			}
			
			cursor.close();
			
			result = true;
		}
		catch(Exception ex) {
			
			AppState.logError("T_POMP_STOP GetNotSendKikanData err! msg=" + ex.getMessage());
			
			result = false;
		}
		
		return result;
	}

	/**
	 * Returns 1440 values, one for each minute of the given day from 00:00. A value is 1 where no
	 * live stop period covers that minute and 0 where one does. The result is null if anything
	 * throws. The method also leaves this instance holding the last row read, and recordId stays
	 * -1 when no row matched.
	 */
	public ArrayList<Integer> getDayMinuteMask(int year, int month, int day) {
		
		ArrayList<Integer> resultList;
		try {
			// one entry per minute of the day; minutes covered by a stop period become 0
			Integer minList[] = new Integer[1440];
			for (int i = 0; i < 1440; i++) {
				minList[i] = 1;
			}
			
			ArrayList<PompStopRecord> list = new ArrayList<PompStopRecord>();
			int targetDate = year * 10000 + month * 100 + day;
			
			String sql = "";
			sql += " SELECT * ";
			sql += "   FROM " + getTableName() + " ";
			// A row qualifies when it starts on the day, ends on the day, or starts before the day
			// and ends after it. Together these cover every period that touches the day.
			sql += " WHERE ((MEAS_YEAR_STR * 10000 + ";
			sql += "         MEAS_MONTH_STR * 100 + ";
			sql += "         MEAS_DAY_STR = " + targetDate + ") ";
			sql += "      OR (MEAS_YEAR_END * 10000 + ";
			sql += "         MEAS_MONTH_END * 100 + ";
			sql += "         MEAS_DAY_END = " + targetDate + ") ";
			sql += "      OR ((MEAS_YEAR_STR * 10000 + ";
			sql += "          MEAS_MONTH_STR * 100 + ";
			sql += "          MEAS_DAY_STR < " + targetDate + ") ";
			sql += "      AND (MEAS_YEAR_END * 10000 + ";
			sql += "          MEAS_MONTH_END * 100 + ";
			sql += "          MEAS_DAY_END > " + targetDate + "))) ";
			sql += "      AND  DELETE_FLG = 0 ";
			sql += "  ORDER BY MEAS_YEAR_STR , ";
			sql += "           MEAS_MONTH_STR , ";
			sql += "           MEAS_DAY_STR , ";
			sql += "           MEAS_HOUR_STR , ";
			sql += "           MEAS_MINUTE_STR, ";
			sql += "           SYNC_ENT_DATETIME";
			
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int rows = cursor.getCount();
			cursor.moveToFirst();
			
			// Reset so that a caller can tell no row was read when nothing matches.
			recordId = -1;
			for (int row = 0; row < rows; row++) {
				
				readFromCursor(cursor);

				int startDate = measYearStart * 10000 + measMonthStart * 100 + measDayStart;
				int endDate = measYearEnd * 10000 + measMonthEnd * 100 + measDayEnd;

				// A period that lies within one day zeroes the minutes from its start up to, but
				// not including, its end. For example, 22:30 to 23:00 zeroes indexes 1350 through
				// 1379. If the end minute is not above the start minute, nothing is zeroed.
				if ((startDate == targetDate) && (endDate == targetDate)) {

					int startMins = getMeasStartMinutes();
					int endMins = getMeasEndMinutes();
					for (int i = startMins; i < endMins; i++) {
						minList[i] = 0;
					}

				}
				else if (startDate == targetDate) {
					int startMins = getMeasStartMinutes();
					int endMins = 1440;
					for (int i = startMins; i < endMins; i++) {
						minList[i] = 0;
					}

				}
				else if (endDate == targetDate) {
					int startMins = 0;
					int endMins = getMeasEndMinutes();
					for (int i = startMins; i < endMins; i++) {
						minList[i] = 0;
					}

				}
				else {

					int startMins = 0;
					int endMins = 1440;
					for (int i = startMins; i < endMins; i++) {
						minList[i] = 0;
					}

				}
				
				cursor.moveToNext();
			}
			
			cursor.close();
			
			resultList = new ArrayList<Integer>();
			
			resultList.clear();
			for (int i = 0; i < 1440; i++) {
				resultList.add(minList[i]);
			}
		}
		catch(Exception ex) {
			resultList = null;
		}
		
		return resultList;
	}
	
	/**
	 * Loads into this instance the earliest live row whose start moment lies in the half-open
	 * window from the given start to windowMinutes later. recordId stays -1 when no row falls in
	 * the window. Returns false only when an exception occurs.
	 */
	public boolean findFirstInWindow(
			int startYear,
			int startMonth,
			int startDay,
			int startHour,
			int startMinute,
			int windowMinutes)
	{
		Boolean result;
		try {
			Calendar c = Calendar.getInstance();
			// Calendar months are 0-based, hence the -1 here and the +1 when the month is read
			// back. Seconds and milliseconds keep the current time, which does not change the
			// minute fields read after adding whole minutes.
			c.set(startYear, startMonth - 1, startDay, startHour, startMinute);
			// Adding minutes rolls over hours, days, months and years. For example, a start of
			// 23:50 with a 20-minute window ends at 00:10 on the next day, giving the next day's
			// packed date and an end time of 10.
			c.add(Calendar.MINUTE, windowMinutes);
			
			int endYear = c.get(Calendar.YEAR);
			int endMonth = c.get(Calendar.MONTH) + 1;
			int endDay = c.get(Calendar.DAY_OF_MONTH);
			int endHour = c.get(Calendar.HOUR_OF_DAY);
			int endMinute = c.get(Calendar.MINUTE);
			
			int startDate = startYear * 10000 + startMonth * 100 + startDay;
			int endDate = endYear * 10000 + endMonth * 100 + endDay;
			
			String sql = "";
			sql += " SELECT * ";
			sql += "   FROM " + getTableName() + " ";
			// Packed dates compare by day first, and hour*100+minute breaks ties on each boundary
			// day. The start bound uses >= and the end bound uses <, so a row that starts exactly
			// at the window end is excluded.
			sql += " WHERE ((MEAS_YEAR_STR * 10000 + ";
			sql += "         MEAS_MONTH_STR * 100 + ";
			sql += "         MEAS_DAY_STR > " + startDate + ") ";
			sql += "       OR ((MEAS_YEAR_STR * 10000 + ";
			sql += "         MEAS_MONTH_STR * 100 + ";
			sql += "         MEAS_DAY_STR = " + startDate + ") ";
			sql += "       AND (MEAS_HOUR_STR * 100 + ";
			sql += "          MEAS_MINUTE_STR >= " + (startHour *100 + startMinute) + "))) ";
			sql += "     AND ((MEAS_YEAR_STR * 10000 + ";
			sql += "         MEAS_MONTH_STR * 100 + ";
			sql += "         MEAS_DAY_STR < " + endDate + ") ";
			sql += "       OR ((MEAS_YEAR_STR * 10000 + ";
			sql += "         MEAS_MONTH_STR * 100 + ";
			sql += "         MEAS_DAY_STR = " + endDate + ") ";
			sql += "       AND (MEAS_HOUR_STR * 100 + ";
			sql += "          MEAS_MINUTE_STR < " + (endHour *100 + endMinute) + "))) ";
			sql += "     AND DELETE_FLG = 0 ";
			sql += "  ORDER BY MEAS_YEAR_STR , ";
			sql += "           MEAS_MONTH_STR , ";
			sql += "           MEAS_DAY_STR , ";
			sql += "           MEAS_HOUR_STR , ";
			sql += "           MEAS_MINUTE_STR, ";
			sql += "           SYNC_ENT_DATETIME";
			
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int rows = cursor.getCount();
			cursor.moveToFirst();
			
			recordId = -1;
			// Only the first row in start order is read.
			if (rows > 0) {
				
				readFromCursor(cursor);
				
			}
			
			cursor.close();
			
			result = true;
		}
		catch(Exception ex) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Loads into this instance the earliest live period whose start is at or before the given
	 * moment and whose end is after it, so a period that ends exactly at that minute does not
	 * count. recordId stays -1 when no period overlaps.
	 */
	public boolean findOverlapping(
		int yyyy,
		int mm,
		int dd,
		int hour,
		int minute)
	{
		Boolean result;

		try {
			int targetDate = yyyy * 10000 + mm * 100 + dd;
			// Packed as hour*100+minute, so 9:05 becomes 905, which orders correctly against other
			// times on the same day.
			int targetTime = hour * 100 + minute;

			String sql = "";
			sql += " SELECT * ";
			sql += "   FROM " + getTableName() + " ";
			sql += " WHERE ((MEAS_YEAR_STR * 10000 + ";
			sql += "         MEAS_MONTH_STR * 100 + ";
			sql += "         MEAS_DAY_STR < " + targetDate + ") ";
			sql += "       OR ((MEAS_YEAR_STR * 10000 + ";
			sql += "         MEAS_MONTH_STR * 100 + ";
			sql += "         MEAS_DAY_STR = " + targetDate + ") ";
			sql += "       AND (MEAS_HOUR_STR * 100 + ";
			sql += "          MEAS_MINUTE_STR<= " + targetTime + "))) ";
			sql += "     AND ((MEAS_YEAR_END * 10000 + ";
			sql += "         MEAS_MONTH_END * 100 + ";
			sql += "         MEAS_DAY_END > " + targetDate + ") ";
			sql += "       OR ((MEAS_YEAR_END * 10000 + ";
			sql += "         MEAS_MONTH_END * 100 + ";
			sql += "         MEAS_DAY_END = " + targetDate + ") ";
			sql += "       AND (MEAS_HOUR_END * 100 + ";
			sql += "          MEAS_MINUTE_END > " + targetTime + "))) ";
			sql += "     AND DELETE_FLG = 0 ";
			sql += "  ORDER BY MEAS_YEAR_STR , ";
			sql += "           MEAS_MONTH_STR , ";
			sql += "           MEAS_DAY_STR , ";
			sql += "           MEAS_HOUR_STR , ";
			sql += "           MEAS_MINUTE_STR, ";
			sql += "           SYNC_ENT_DATETIME";

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int rows = cursor.getCount();
			cursor.moveToFirst();

			recordId = -1;
			if (rows > 0) {

				readFromCursor(cursor);
}

			cursor.close();

			result = true;
		}
		catch(Exception ex) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Values are bound to columns by position, not by name. The column list starts at index 1 so
	 * SQLite assigns ID through AUTOINCREMENT, and the sixteen values below must follow
	 * getColumnNames order. As written, deviceId lands in DALVAREN_SEND, level in DEVICE_ID, clearFlg
	 * in SUB_ID and status in DELETE_FLG, which matches how readFromCursor reads them back.
	 */
	public void insert(SQLiteDatabase db) {
		
		try {
			String sql = "INSERT INTO " + getTableName() + " (";
			
			// Starts at index 1 to leave out ID. The last name gets no trailing comma.
			for (int col = 1; col < getColumnNames().length; col++) {
				
				if (col == (getColumnNames().length - 1)) {
					sql += " " + getColumnNames()[col] + " ";
				}
				else {
					sql += " " + getColumnNames()[col] + ", ";
				}
			}
			
			sql += ") values ( ";
			
			sql += "  " + measYearStart + ", ";
			sql += "  " + measMonthStart + ", ";
			sql += "  " + measDayStart + ", ";
			sql += "  " + measHourStart + ", ";
			sql += "  " + measMinuteStart + ", ";
			sql += "  " + measYearEnd + ", ";
			sql += "  " + measMonthEnd + ", ";
			sql += "  " + measDayEnd + ", ";
			sql += "  " + measHourEnd + ", ";
			sql += "  " + measMinuteEnd + ", ";
			sql += "  " + deviceId + ", ";
			sql += "  " + level + ", ";
			sql += "  " + clearFlg + ", ";
			sql += "  " + status + ", ";
			sql += " '" + syncEntDatetime + "', ";
			sql += " '" + syncKeyDatetime + "' ";
			sql += " ) ";
			
			db.execSQL(sql);
			
		}
		catch(Exception ex) {
			// Rethrows, so insert failures reach the caller, unlike update and markDeleted, which
			// discard them.
			throw ex;
		}
	}

	/**
	 * Writes every column except ID and SYNC_KEY_DATETIME to the row whose ID equals recordId. It
	 * uses the same field-to-column mapping as insert, and any error is discarded.
	 */
	public void update(SQLiteDatabase db) {
		
		try {

			String sql = "";
			
		    sql += "UPDATE " + getTableName() + " ";
		    sql += "   SET MEAS_YEAR_STR = " + measYearStart + " , ";
		    sql += "       MEAS_MONTH_STR = " + measMonthStart + " , ";
		    sql += "       MEAS_DAY_STR = " + measDayStart + " , ";
		    sql += "       MEAS_HOUR_STR = " + measHourStart + " , ";
		    sql += "       MEAS_MINUTE_STR = " + measMinuteStart + " , ";
		    sql += "       MEAS_YEAR_END = " + measYearEnd + " , ";
		    sql += "       MEAS_MONTH_END = " + measMonthEnd + " , ";
		    sql += "       MEAS_DAY_END = " + measDayEnd + " , ";
		    sql += "       MEAS_HOUR_END = " + measHourEnd + " , ";
		    sql += "       MEAS_MINUTE_END = " + measMinuteEnd + " , ";
		    sql += "       DALVAREN_SEND =  " + deviceId + ", ";
		    sql += "       DEVICE_ID = " + level + ",  ";
		    sql += "       SUB_ID = " + clearFlg + ",  ";
		    sql += "       DELETE_FLG = " + status + ",  ";
		    sql += "       SYNC_ENT_DATETIME = '" + syncEntDatetime + "'  ";
		    sql += " WHERE ID = " + recordId + "  ";
		    
		    db.execSQL(sql);
		}
		catch(Exception ex) {

		}
	}

    public String getMeasEndDate() {
        
        // Zero-padded year, month and day text. For example, year 10, month 2, day 5 gives
        // "00100205".
        return String.format("%04d%02d%02d", measYearEnd, measMonthEnd, measDayEnd);
    }
	
    public String getMeasStartDate() {

    	return String.format("%04d%02d%02d", measYearStart, measMonthStart, measDayStart);
    }

	public int getMeasDayEnd() {
		return measDayEnd;
	}

    @Override
    String getSubId() {

        // Returns the name of the key column, not a value.
        return "ID";
    }
    
	public int getMeasDayStart() {
		return measDayStart;
	}

	public int getMeasHourEnd() {
		return measHourEnd;
	}

	public int getMeasHourStart() {
		return measHourStart;
	}

	public int getMeasMinuteEnd() {
		return measMinuteEnd;
	}

	public int getMeasMinuteStart() {
		return measMinuteStart;
	}

	public int getMeasMonthEnd() {
		return measMonthEnd;
	}

	public int getMeasMonthStart() {
		return measMonthStart;
	}

	public String getMeasEndTime() {
		
		// Zero-padded hour and minute text. For example, 9:05 gives "0905".
		return String.format("%02d%02d", measHourEnd, measMinuteEnd);
	}
	
	public int getMeasEndMinutes() {
		
		// Minutes since midnight. For example, 23:00 gives 1380, which getDayMinuteMask uses as an
		// exclusive end index.
		return measHourEnd * 60 + measMinuteEnd;
	}
	
	public String getMeasStartTime() {
		
		return String.format("%02d%02d", measHourStart, measMinuteStart);
	}
	
	public int getMeasStartMinutes() {
		
		// Minutes since midnight, used by getDayMinuteMask as the inclusive first index to zero.
		return measHourStart * 60 + measMinuteStart;
	}
	
	public int getMeasYearEnd() {
		return measYearEnd;
	}

	public int getMeasYearStart() {
		return measYearStart;
	}

	/**
	 * Returns false when no row has the key. If several rows share it, the last one read wins. The
	 * query runs on AppState.mainDb rather than on db.
	 */
	public boolean loadBySyncKey(SQLiteDatabase db, String targetKey) {
		
		Boolean result;
        try {
        	String sql = "";
        	sql = "SELECT * FROM " + getTableName() + " ";
        	sql += "WHERE SYNC_KEY_DATETIME = ? ";

        	SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
        			new String[] { String.valueOf(targetKey) });
        	int rows = cursor.getCount();
        	if (rows > 0) {
        		cursor.moveToFirst();
            
        		for (int row = 0; row < rows; row++) {
        			
        			readFromCursor(cursor);
        			
        			cursor.moveToNext();
        		}

        		// The cursor is closed in both branches before the result is set.
        		cursor.close();
        		
        		result = true;
        	}
        	else {

        		cursor.close();

        		result = false;
        	}
        }
        catch(Exception ex) {
        	result = false;
        	
        	AppState.logError("T_POMP_STOP getSyncKeyData err! msg=" + ex.getMessage());
        }
        
        return result;
	}
	
	public void setMeasMinuteEnd(int measMinuteEnd) {
		this.measMinuteEnd = measMinuteEnd;
	}

	public void setMeasDayStart(int measDayStart) {
		this.measDayStart = measDayStart;
	}

	public void setMeasHourEnd(int measHourEnd) {
		this.measHourEnd = measHourEnd;
	}

	public void setMeasHourStart(int measHourStart) {
		this.measHourStart = measHourStart;
	}

	public void setMeasDayEnd(int measDayEnd) {
		this.measDayEnd = measDayEnd;
	}

	public void setMeasMinuteStart(int measMinuteStart) {
		this.measMinuteStart = measMinuteStart;
	}

	public void setMeasMonthEnd(int measMonthEnd) {
		this.measMonthEnd = measMonthEnd;
	}

	public void setMeasMonthStart(int measMonthStart) {
		this.measMonthStart = measMonthStart;
	}

	public void setMeasYearEnd(int measYearEnd) {
		this.measYearEnd = measYearEnd;
	}

	public void setMeasYearStart(int measYearStart) {
		this.measYearStart = measYearStart;
	}

	/**
	 * Assigns fields by column index 0 through 16 in getColumnNames order, so it expects a SELECT
	 * * over the current table shape. Any exception is swallowed, which leaves the fields before
	 * the failing column updated and the rest as they were.
	 */
	public void readFromCursor(SQLiteCursor cursor) {
		
		try {
			int col = 0;
			
			this.recordId		= cursor.getInt(col++);
	        
			this.measYearStart	= cursor.getInt(col++);
			this.measMonthStart	= cursor.getInt(col++);
			this.measDayStart	= cursor.getInt(col++);
			this.measHourStart	= cursor.getInt(col++);
			this.measMinuteStart	= cursor.getInt(col++);
			
			this.measYearEnd = cursor.getInt(col++);
			this.measMonthEnd	= cursor.getInt(col++);
			this.measDayEnd	= cursor.getInt(col++);
			this.measHourEnd	= cursor.getInt(col++);
			this.measMinuteEnd	= cursor.getInt(col++);
	        
			this.deviceId		= cursor.getInt(col++);
			this.level	= cursor.getInt(col++);
			this.clearFlg		= cursor.getInt(col++);
			this.status			= cursor.getInt(col++);
			this.syncEntDatetime =	cursor.getString(col++);
			this.syncKeyDatetime = cursor.getString(col++);
		}
		catch(Exception ex) {

		}
	}
	
}
