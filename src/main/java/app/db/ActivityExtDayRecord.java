/*
 * Stores and reads one table of per-day activity and step values keyed by the ENTRY_DATE text. The
 * schema is given as a column-name array, a parallel type array and a CREATE statement. Static
 * helpers turn a millisecond timestamp into that key: they format it in GMT as yyyy/MM/dd HH:mm:ss
 * and pass it through ComFunc.CreateENTRY_DATE_TEXT, then check for existing rows, insert, update
 * or delete; the checks query AppState.mainDb while writes use the database passed in. Instance
 * methods copy each loaded row into inherited ActivityRecord fields through readCursor, and
 * insertRecord and updateRecord write those fields back with the same mapping. Most database
 * errors are caught and turned into a false or zero result rather than rethrown.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.MyFitData;

/**
 * All SQL here targets the single table from getTableName; static members need no instance, while
 * the load methods fill either this object or new objects appended to a caller's list.
 */
public class ActivityExtDayRecord extends ActivityRecord{

	static public String getTableName(){
		return "T_ACTIVITY_EXT_DAY_DT";
	}

	/**
	 * Names are in table order: index i here, index i in columnTypes and the i-th column of
	 * createTableSql describe the same column, and readCursor reads SELECT * results by these same
	 * positions.
	 */
	static public String[] columnNames(){
		return new String[]{
					"ID",
					"ENTRY_DATE",
					"ACTIVITY",
					"STEP",
					"SYNC_ENT_DATETIME",
					"DATA_KBN",
					"TIME_KBN",
					"DEVICE_ID",
					"SUB_ID",
					"DELETE_FLG",
					"DALVAREN_SEND",
		};
	}

	static public String[] columnTypes(){
		return new String[]{
					"INTEGER PRIMARY KEY AUTOINCREMENT",
					"TEXT",
					"REAL",
					"INTEGER",
					"TEXT",
					"INTEGER DEFAULT 1",
					"INTEGER DEFAULT 1",
					"INTEGER DEFAULT 0",
					"INTEGER DEFAULT 0",
					"INTEGER DEFAULT 0",
					"INTEGER DEFAULT 1",
		};
	}

	/**
	 * Computed once when the class loads, giving 11; it follows columnNames only, so columnTypes
	 * and createTableSql must be edited in step with that array.
	 */
	private final static int COLUMN_COUNT = columnNames().length;

	static public int getColumnCount() {
		return COLUMN_COUNT;
	}

	/**
	 * Column order and defaults match columnNames and columnTypes: a row inserted without
	 * DATA_KBN, TIME_KBN or DALVAREN_SEND gets 1 in each, and DEVICE_ID, SUB_ID and DELETE_FLG get
	 * 0.
	 */
	static public String createTableSql(){
		String ret = " CREATE TABLE " +  getTableName()+ "  ("
			 +	"      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,"
			 +	"      ENTRY_DATE                     TEXT,"
			 +	"      ACTIVITY                       REAL,"
			 +	"      STEP                           INTEGER,"
			 +	"      SYNC_ENT_DATETIME              TEXT,"
			 +	"      DATA_KBN                       INTEGER DEFAULT 1,"
			 +	"      TIME_KBN                       INTEGER DEFAULT 1,"
			 +	"      DEVICE_ID                      INTEGER DEFAULT 0,"
			 +	"      SUB_ID                         INTEGER DEFAULT 0,"
			 +	"      DELETE_FLG                     INTEGER DEFAULT 0,"
			 +	"      DALVAREN_SEND                     INTEGER DEFAULT 1"  //連携フラグ
			 +	"  ) ";
		return ret;
	}

	/**
	 * Uses the same table name as createTableSql but only the first five columns, so methods
	 * filtering on DELETE_FLG, DATA_KBN, TIME_KBN or DALVAREN_SEND need the full schema.
	 */
	static public String createSummaryTableSql(){
		String ret = " CREATE TABLE " +  getTableName()+ "  ("
			 +	"      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,"
			 +	"      ENTRY_DATE                     TEXT,"
			 +	"      ACTIVITY                       REAL,"
			 +	"      STEP                           INTEGER,"
			 +	"      SYNC_ENT_DATETIME              TEXT"
			 +	"  ) ";
		return ret;
	}

	/**
	 * Returns true only when no undeleted row has the ENTRY_DATE built from dt; a query error
	 * leaves the result false, so a failure reads the same as the date being taken.
	 */
	static public boolean isDateFree(long dt){
		Boolean ret = false;
		try{
			// GMT makes the key depend only on dt and not on the device's zone; every
			// timestamp-based method here uses the same pattern and zone, and they must stay
			// identical for the keys to match.
			SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			String strwhere = "SELECT * FROM " + getTableName()
							+ " WHERE ENTRY_DATE = ?";
			strwhere += "  AND " + "DELETE_FLG" + " == '" + (0) + "'";
			strwhere += " ";
			// Only the key is bound; DELETE_FLG is compared with the text '0', which SQLite
			// converts to the INTEGER column's type before comparing.
			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(strwhere, new String[]{ComFunc.CreateENTRY_DATE_TEXT(format.format(dt))});
			ret = (c.getCount() <= 0);
			c.close();
		}catch(Exception e){
			String err = e.getMessage();
		}
		return ret;
	}

	/**
	 * Physically removes every row whose ENTRY_DATE equals strDate exactly, whatever its delete
	 * flag; true means the statement ran, even if no row matched.
	 */
	static public boolean deleteByDateText(SQLiteDatabase db, String strDate){
		boolean bRet = false;

		try{
			Log.i("DeleteSQL", "strDate:" + strDate);
			db.execSQL("DELETE FROM " + getTableName() + " WHERE " + "ENTRY_DATE" + " = ?", new Object[]{strDate});
			bRet = true;
		}catch(Exception e){
			String err = e.getMessage();
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Same delete as deleteByDateText with the key derived from dt, but the formatting and key
	 * building run before the try, so an exception there reaches the caller instead of becoming
	 * false. The log shows the formatted time, not the key being matched.
	 */
	static public boolean deleteByDate(SQLiteDatabase db, long dt){
		boolean bRet = false;
		SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String strDate = format.format(dt);
		String strEntryDateText = ComFunc.CreateENTRY_DATE_TEXT(strDate);
		Log.i("DeleteSQL", "strDate:" + strDate);
		try{
			db.execSQL("DELETE FROM " + getTableName() + " WHERE " + "ENTRY_DATE" + " = ?", new Object[]{strEntryDateText});
			bRet = true;
		}catch(Exception e){
			String err = e.getMessage();
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Returns ACTIVITY of the first matching undeleted row. With no match, nothing is read and
	 * the result stays 0, so 0 also means not found.
	 */
	static public double getActivityByDate(String strDate){
		double dRet = 0;
		try{
			String strwhere = "SELECT " + "ACTIVITY"
					+ " FROM " + getTableName();
			strwhere += " WHERE " + "ENTRY_DATE" + " IS NOT NULL ";
			strwhere += "   AND " + "DELETE_FLG" + " = 0";
			strwhere += "   AND " + "ENTRY_DATE" + " = ?";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(strwhere, new String[]{strDate});
			//読み込みレコード取得
			int rows = c.getCount();
			c.moveToFirst();
			// The i < 1 bound limits the read to the first row even when several undeleted rows
			// share the date.
			for (int i = 0; i < rows && i < 1; i++) {
				dRet = c.getDouble(0);
			}
			c.close();
		}catch(Exception e){
			dRet = 0;
		}
		return dRet;
	}

	/**
	 * A null item returns false without touching the database; otherwise true only means no
	 * exception was thrown, since the row id returned by insert is not checked.
	 */
	static public boolean insertFitData(MyFitData item, SQLiteDatabase db){
		boolean ret = true;
		if(item == null){
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("ENTRY_DATE", item.getEntryDate());
			values.put("ACTIVITY", item.getActivity());
			// Zero or negative step counts are stored as 0, so -5 becomes 0 while 120 stays 120.
			values.put("STEP", (item.getStep() <= 0) ? 0 : item.getStep());
			values.put("SYNC_ENT_DATETIME", item.getSyncEntDateTime());
			values.put("DATA_KBN", item.getDataKbn());
			values.put("TIME_KBN", item.getTimeKbn());
			values.put("DEVICE_ID", item.getDeviceId());
			values.put("SUB_ID", item.getSubId());
			values.put("DELETE_FLG", item.getDeleteFlg());
			values.put("DALVAREN_SEND", item.getDALVAREN_SeNo());
			db.insert(getTableName(), null, values);
		}catch(Exception e){
			String err = e.getMessage();
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns true when no row, deleted or not, has the item's ENTRY_DATE, DATA_KBN and TIME_KBN
	 * together with the value chosen by strQueryName: STEP for "steps", ACTIVITY for "calories".
	 * Any error gives false, which reads as already present.
	 */
	static public boolean isNewFitRecord(String strQueryName, MyFitData objDataRead){
		Boolean ret = false;
		try{
			String  query = "";
			String[] args = null;
			if(strQueryName.equals("steps")){
				query = "SELECT * FROM " + getTableName() + " WHERE " + "ENTRY_DATE" + " = ?";
				// The quoted numbers are compared against INTEGER and REAL columns, and SQLite
				// converts the text to the column's numeric type first, so '120' matches a stored
				// 120.
				query += "  AND " + "STEP" + " = " + "'" + objDataRead.getStep() + "'";
				query += "  AND " + "DATA_KBN" + " = " + "'" + objDataRead.getDataKbn() + "'";
				query += "  AND " + "TIME_KBN" + " = " + "'" + objDataRead.getTimeKbn() + "'";
				query += " ";
				args = new String[]{objDataRead.getEntryDate()};
			}else if(strQueryName.equals("calories") == true){
				query = "SELECT * FROM " + getTableName() + " WHERE " + "ENTRY_DATE" + " = ?";
				query += "  AND " + "ACTIVITY" + " = " + "'" + objDataRead.getActivity() + "'";
				query += "  AND " + "DATA_KBN" + " = " + "'" + objDataRead.getDataKbn() + "'";
				query += "  AND " + "TIME_KBN" + " = " + "'" + objDataRead.getTimeKbn() + "'";
				query += "  ";
				args = new String[]{objDataRead.getEntryDate()};
			}
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(query, args);
			int rows = cursor.getCount();
			cursor.close();
			ret = (rows <= 0);
		}catch(Exception e){
			ret = false;
		}
		return ret;
	}

	/**
	 * Checks only the date text and the two kind codes, with no value or DELETE_FLG test, so even
	 * a logically deleted row makes this return false.
	 */
	static public boolean isNewRecordByKind(String strEntryDateText, int dataKbn, int timeKbn){
		Boolean ret = false;
		try{
			String query = "SELECT * FROM " + getTableName() +
				" WHERE " + "ENTRY_DATE" + " = ?" +
				"  AND " + "DATA_KBN" + " = " + "'" + dataKbn + "'" +
				"  AND " + "TIME_KBN" + " = " + "'" + timeKbn + "'" +
				" ";
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(query, new String[]{strEntryDateText});
			int rows = cursor.getCount();
			cursor.close();
			ret = (rows <= 0);
		}catch(Exception e){
			ret = false;
		}
		return ret;
	}

	/**
	 * Unlike isNewFitRecord, the compared value arrives as text in strValue and is bound, and only
	 * undeleted rows count. Type 546 and any query error both return false, which reads as not
	 * new.
	 */
	static public boolean isNewFitRecordByType(int nType, long startTime, int dataKbn, int timeKbn, String strValue){
		Boolean ret = false;
		// type 546 is never stored in this table
		if(nType == 546){
			return false;
		}
		try{
			SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			String strEntryDateText = ComFunc.CreateENTRY_DATE_TEXT(format.format(startTime));
			String query = "";

			// 513: step data, 548: activity data
			String[] args = null;
			if(nType == 513) {
				query = "SELECT * FROM " + getTableName() + " WHERE " + "ENTRY_DATE" + " = ?";
				query += "  AND " + "STEP" + " = ?"; //歩数
				query += "  AND " + "DATA_KBN" + " = " + "'" + dataKbn + "'";
				query += "  AND " + "TIME_KBN" + " = " + "'" + timeKbn + "'";
				query += "  AND " + "DELETE_FLG" + " == '" + (0) + "'";
				query += " ";
				args = new String[]{strEntryDateText, strValue};
			}else if(nType == 548){
				query = "SELECT * FROM " + getTableName() + " WHERE " + "ENTRY_DATE" + " = ?";
				query += "  AND " + "ACTIVITY" + " = ?"; //活動量
				query += "  AND " + "DATA_KBN" + " = " + "'" + dataKbn + "'";
				query += "  AND " + "TIME_KBN" + " = " + "'" + timeKbn + "'";
				query += "  AND "+ "DELETE_FLG" + " == '" + (0) + "'";
				query += " ";
				args = new String[]{strEntryDateText, strValue};
			}
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(query, args);
			int rows = cursor.getCount();
			cursor.close();
			ret = (rows <= 0);
		}catch(Exception e){
			String str = e.getMessage();
			Log.i("IsExistGoogleFitData", "IsExistGoogleFitData_err" + str);
			ret = false;
		}
		return ret;
	}

	/**
	 * Timestamp-based counterpart of isNewRecordByKind that ignores logically deleted rows, so a
	 * date whose only match has DELETE_FLG set counts as new.
	 */
	static public boolean isNewRecordByTime(long startTime, int dataKbn, int timeKbn){
		Boolean ret = false;
		try{
			SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			String strEntryDText = ComFunc.CreateENTRY_DATE_TEXT(format.format(startTime));
			String query = "SELECT * FROM " + getTableName() +
							" WHERE " + "ENTRY_DATE" + " = ?" +
							"  AND " + "DATA_KBN" + " = " + "'" + dataKbn + "'" +
							"  AND " + "TIME_KBN" + " = " + "'" + timeKbn + "'" +
							"  AND " + "DELETE_FLG" + " == '" + (0) + "'" +
							" ";
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(query, new String[]{strEntryDText});
			int rows = cursor.getCount();
			cursor.close();
			ret = (rows <= 0);
		}catch(Exception e){
			String str = e.getMessage();
			Log.i("IsExistGoogleFitTime", "IsExist_err" + str);
			ret = false;
		}
		return ret;
	}

	/**
	 * Inserts every item in a single statement inside one transaction; any exception, including a
	 * null list, rolls the whole batch back and returns false.
	 */
	static public boolean insertAll(List<MyFitData> lstData, SQLiteDatabase db){
		boolean ret = true;
		db.beginTransaction();

		try {
			int count = lstData.size();

			// Builds one multi-row INSERT: a single SELECT of ten placeholders plus one UNION ALL
			// SELECT for each further item, so 3 items give 30 placeholders. The count grows by
			// ten per item, so list size is bounded by SQLite's host-parameter limit. ID is left
			// to its autoincrement.
			StringBuilder sql = new StringBuilder("INSERT INTO ");
			sql.append(getTableName());
			sql.append(" (ENTRY_DATE, ACTIVITY, STEP, SYNC_ENT_DATETIME, DATA_KBN, TIME_KBN, DEVICE_ID, SUB_ID, DELETE_FLG, DALVAREN_SEND)");
			sql.append(" SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, ?");

			// Adds count - 1 further SELECT clauses, so the placeholders total count * 10.
			for (int i = 0; i < count - 1; i++) {
				sql.append(" UNION ALL SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, ?");
			}

			SQLiteStatement stmt = db.compileStatement(sql.toString());

			try {
				for (int idx = 0; idx < lstData.size(); idx++) {
					// Item idx owns placeholders idx*10+1 through idx*10+10, in the column order
					// listed above; item 2, for example, uses 21 to 30.
					int at = idx * 10;
					stmt.bindString(at + 1, lstData.get(idx).getEntryDate());
					stmt.bindDouble(at + 2, lstData.get(idx).getActivity());
					stmt.bindLong(at + 3, lstData.get(idx).getStep());
					stmt.bindString(at + 4, lstData.get(idx).getSyncEntDateTime());
					stmt.bindLong(at + 5, lstData.get(idx).getDataKbn());
					stmt.bindLong(at + 6, lstData.get(idx).getTimeKbn());
					stmt.bindLong(at + 7, lstData.get(idx).getDeviceId());
					stmt.bindLong(at + 8, lstData.get(idx).getSubId());
					stmt.bindLong(at + 9, lstData.get(idx).getDeleteFlg());
					stmt.bindLong(at + 10, lstData.get(idx).getDALVAREN_SeNo());
					// Because idx stays below count, idx % count equals idx, so this fires only on
					// the last item, after every placeholder is bound; with 3 items it runs at idx
					// 2. An empty list executes nothing yet still commits and returns true.
					if (idx % count == count - 1) {
						stmt.executeInsert();
					}
				}
			} finally {
				stmt.close();
			}

			// Reached only when the insert ran without an exception, so endTransaction then
			// commits instead of rolling back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Builds one of two UPDATE statements in which the entry date is the only bound argument and
	 * the other values are concatenated into the text; no DELETE_FLG test is applied, so logically
	 * deleted rows can be updated as well.
	 */
	static public boolean updateFitData(MyFitData objDataRead, String strQueryName, SQLiteDatabase db){
		boolean ret = false;
		try{
			String query = "";
			// Updates only rows whose stored value is below the new one, so a smaller reading for
			// the same ENTRY_DATE, DATA_KBN and TIME_KBN never replaces a larger one. DALVAREN_SEND
			// is reset to 0 and SYNC_ENT_DATETIME to now, which puts the row back into the window
			// that loadNotSent reads. Returns true even when no row matched.
			if(strQueryName.equals("steps")){
				// With a stored STEP of 3000, a new 4500 passes STEP < '4500' and the row is
				// updated, while a new 2000 leaves 3000 in place.
				query = "UPDATE " + getTableName() + "  SET "+ "STEP" + " = " + objDataRead.getStep() + "  "+
					",   " + "SYNC_ENT_DATETIME" + " = " + "'" + AppState.currentTimestamp()  + "'" +
					"  ,   " + "DALVAREN_SEND" + " = '" + 0 + "' " +
					" WHERE " + "ENTRY_DATE" + " == ?" +
					"  AND " + "DATA_KBN"  + " == " + "'" + objDataRead.getDataKbn()  + "'" +
					"  AND " + "TIME_KBN" + " == " + "'" +  objDataRead.getTimeKbn()  + "'" +
					"  AND " + "STEP" + " < " + "'" + objDataRead.getStep()  + "'" +
					" ";
			}else if(strQueryName.equals("calories")){
				query = "UPDATE " + getTableName() + "  SET "+ "ACTIVITY" + " = " + objDataRead.getActivity() + "  "+
						",   " + "SYNC_ENT_DATETIME" + " = " + "'" + AppState.currentTimestamp()  + "'" +
					"  ,   " + "DALVAREN_SEND" + " = '" + 0 + "' " +
						" WHERE " + "ENTRY_DATE" + " == ?" +
						"  AND " + "DATA_KBN"  + " == " + "'" + objDataRead.getDataKbn()  + "'" +
						"  AND " + "TIME_KBN" + " == " + "'" +  objDataRead.getTimeKbn()  + "'" +
						"  AND " + "ACTIVITY" + " < " + "'" + objDataRead.getActivity()  + "'" +
						" ";
			}
			// A strQueryName other than "steps" or "calories" leaves the query empty, so nothing
			// runs and false is returned.
			if(query.equals("")==false){
				db.execSQL(query, new Object[]{objDataRead.getEntryDate()});
				ret = true;
			}
		}catch(Exception e){
			String err = e.getMessage();
			ret = false;
		}
		return ret;
	}

	/**
	 * Writes the new value whenever it differs from the stored one, higher or lower, unlike the
	 * only-if-larger rule of updateFitData; only undeleted rows for the date and both kinds are
	 * touched, and type 546 returns false at once.
	 */
	static public boolean updateFitRecord(int nType, long startTime, int dataKbn, int timeKbn, String strValue, SQLiteDatabase db){
		boolean ret = false;
		// type 546 is never stored in this table
		if(nType == 546){
			return false;
		}
		try{
			String query = "";
			SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			String strEntryDateText = ComFunc.CreateENTRY_DATE_TEXT(format.format(startTime));
			// 513: step data, 548: activity data
			if(nType == 513){
				query = "UPDATE " + getTableName() + "  SET "+ "STEP" + " = ?  "+
					",   " + "SYNC_ENT_DATETIME" + " = " + "'" + AppState.currentTimestamp()  + "'" +
						"  ,   " + "DALVAREN_SEND" + " = '" + 0 + "' " +
						" WHERE " + "ENTRY_DATE" + " = ?" +
						"  AND " + "STEP" + " != ?" +
						"  AND " + "DATA_KBN"  + " = " + "'" + dataKbn  + "'" +
					"  AND " + "TIME_KBN" + " = " + "'" +  timeKbn  + "'" +
					"  AND "+ "DELETE_FLG" + " == '" + (0) + "'" +
					" ";
			}else if(nType == 548){
				query = "UPDATE " + getTableName() + "  SET "+ "ACTIVITY" + " = ?  "+
						",   " + "SYNC_ENT_DATETIME" + " = " + "'" + AppState.currentTimestamp()  + "'" +
					"  ,   " + "DALVAREN_SEND" + " = '" + 0 + "' " +
						" WHERE " + "ENTRY_DATE" + " = ?" +
						"  AND " + "ACTIVITY" + " != ?" +
						"  AND " + "DATA_KBN"  + " = " + "'" + dataKbn  + "'" +
					"  AND " + "TIME_KBN" + " = " + "'" +  timeKbn  + "'" +
					"  AND "+ "DELETE_FLG" + " == '" + (0) + "'" +
					" ";
			}
			if(query.equals("")==false){
				// Arguments follow placeholder order: the new value for SET, the date key, then
				// the same value again for the != test, which skips rows that already hold it.
				// Although bound as text, the value is stored as a number through SQLite's column
				// affinity.
				db.execSQL(query, new Object[]{strValue, strEntryDateText, strValue});
				ret = true;
			}
		}catch(Exception e){
			String err = e.getMessage();
			Log.i("InsertGoogleFitData", "UPDATE_err" + err);
			ret = false;
		}
		return ret;
	}


	//活動量 max,min
	public boolean getActivityRange( String strName, String strEnd, double[] arrActivityMaxMin){
		boolean ret  = true;
		SQLiteCursor c;
		try {

			String strwhere = " SELECT " + "MAX(ACTIVITY)" + ", " + "MIN(ACTIVITY) ";
			strwhere += " FROM " + ActivityExtDayRecord.getTableName() ;

			strwhere += " WHERE (" + "ENTRY_DATE" + " >= ?";
			strwhere += "   AND " + "ENTRY_DATE" + " <= ?" + ") ";

			strwhere += "   AND " + "DELETE_FLG" + " = 0";//論理削除フラグ 0:論理削除されない  1:論理削除される

			c = (SQLiteCursor) AppState.mainDb.rawQuery(strwhere, new String[]{strName, strEnd});
			//読み込みレコード取得
			int rows = c.getCount();
			c.moveToFirst();

			// An aggregate query always yields exactly one row, so this loop runs once; with no
			// matching rows both aggregates are NULL and the cursor reads them as 0.
			for (int i = 0; i < rows; i++) {
				arrActivityMaxMin[0] = c.getDouble(0);
				arrActivityMaxMin[1] = c.getDouble(1);
				c.moveToNext();
			}
			c.close();

		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

	//活動量　ある期間での最大値、最小値取得する
	public boolean getActivityRangeByDate(Date dStart, Date dEnd, double[] arrActivityMaxMin){
		boolean ret  = true;
		SQLiteCursor c;
		try {
			int nYearStart = dStart.getYear() + 1900;
			int nMonthStart = dStart.getMonth() + 1;
			int nDayStart = dStart.getDate();
			int nYearEnd = dEnd.getYear() + 1900;
			int nMonthEnd = dEnd.getMonth() + 1;
			int nDayEnd = dEnd.getDate();
			String strwhere = " SELECT " + "MAX(ACTIVITY)" + ", " + "MIN(ACTIVITY) ";
			strwhere += " FROM " + ActivityExtDayRecord.getTableName() ;

			strwhere += " WHERE (" + "ENTRY_DATE" + " >= ";
			// The key is year*10000 + month*100 + day written as digits; month 3 and day 5 end it
			// in 0305, so keys of the same length sort correctly as text.
			strwhere += " " + "'" + ((nYearStart * 100 + nMonthStart) * 100 + nDayStart) + "' ";

			strwhere += "   AND " + "ENTRY_DATE" + " <= ";
			strwhere += " " + "'" + ((nYearEnd * 100 + nMonthEnd) * 100 + nDayEnd) + "'" + ") ";

			strwhere += "   AND " + "DELETE_FLG" + " = 0";//論理削除フラグ 0:論理削除されない  1:論理削除される

			c = (SQLiteCursor) AppState.mainDb.rawQuery(strwhere, null);
			//読み込みレコード取得
			int rows = c.getCount();
			c.moveToFirst();

			for (int i = 0; i < rows; i++) {
				arrActivityMaxMin[0] = c.getDouble(0);
				arrActivityMaxMin[1] = c.getDouble(1);
				c.moveToNext();
			}
			c.close();

		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}


	/**
	 * Reads every undeleted row with exactly this date into this one object, so with several
	 * matches the last row read wins; true is returned even when none match and no field changes.
	 */
	public boolean loadByDate(String strDate){
		Boolean bRet = false;
		try{
			String strwhere = "SELECT * FROM " + getTableName()
							+ " WHERE " + "ENTRY_DATE" + " = ?";
			strwhere += "   AND " + "DELETE_FLG" + " = 0";//論理削除フラグ 0:論理削除されない  1:論理削除される
			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(strwhere, new String[]{strDate});
			int rows = c.getCount();
			c.moveToFirst();
			for(int i=0; i<rows; i++){
				readCursor(c);
				c.moveToNext();
			}
			c.close();
			bRet = true;
		}catch(Exception e){
			bRet = false;
		}
		return bRet;
	}


	/**
	 * Appends undeleted rows whose ENTRY_DATE lies between strFrom and strTo inclusive to the
	 * given list, lowest key first, without clearing it; a failure partway leaves the rows already
	 * appended.
	 */
	public boolean loadByDateSpan(String strFrom, String strTo, ArrayList<ActivityExtDayRecord> ListDalvaRenData){
		try{
			String strwhere = "";
			strwhere += " SELECT * ";
			strwhere += " FROM " + getTableName();

			strwhere += " WHERE (" + "ENTRY_DATE" + " >= ?";
			strwhere += "   AND " + "ENTRY_DATE" + " <= ?";
			strwhere += ") ";
			strwhere += "   AND " + "DELETE_FLG" + " = 0";//論理削除フラグ 0:論理削除されない  1:論理削除される
			strwhere += " ORDER BY " + "ENTRY_DATE" + " ";
			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(strwhere, new String[]{strFrom, strTo});
			int rows = c.getCount();
			c.moveToFirst();
			for(int i=0; i<rows; i++){
				ActivityExtDayRecord dalvarenData = new ActivityExtDayRecord();
				dalvarenData.readCursor(c);
				ListDalvaRenData.add(dalvarenData);
				c.moveToNext();
			}
			c.close();
		}catch(Exception e){
			return false;
		}
		return true;
	}

	/**
	 * Matches rows whose first six ENTRY_DATE characters equal year*100 + month, taken from the
	 * inherited year and month fields, so month 7 of year Y gives Y07; bSort true orders
	 * ascending, false descending, and rows are appended to daysMonthList.
	 */
	public boolean loadByMonth(ArrayList<ActivityExtDayRecord> daysMonthList, boolean bSort){
		Boolean bRet = false;
		try{
			String strwhere = "SELECT * FROM " + getTableName()
							+ " WHERE SUBSTR(" + "ENTRY_DATE" + ", 1, 6) = "
							+ "   " + "'" + String.valueOf(year * 100 + month) +"'";
			strwhere += "   AND " + "DELETE_FLG" + " = 0";//論理削除フラグ 0:論理削除されない  1:論理削除される
			if(bSort){
				strwhere += " ORDER BY " + "ENTRY_DATE" + " ";
			}else{
				strwhere += " ORDER BY " + "ENTRY_DATE" + " DESC ";
			}

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(strwhere, null);
			int rows = c.getCount();
			c.moveToFirst();
			for(int i=0; i<rows; i++){
				ActivityExtDayRecord days = new ActivityExtDayRecord();
				days.readCursor(c);
				daysMonthList.add(days);
				c.moveToNext();
			}
			c.close();
			bRet = true;
		}catch(Exception e){
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Passes false for the filter, so logically deleted rows are included in the result.
	 */
	public boolean loadByDateRange(ArrayList<ActivityExtDayRecord> daysMonthList, int yearA, int month, int day, int yearB, int monthB, int dayB){
		return loadByDateRangeFiltered(daysMonthList,yearA, month, day, yearB, monthB, dayB, false);
	}
		
	/**
	 * Bounds are inclusive keys built as (year*100 + month)*100 + day and compared as text;
	 * DELETE_FLG = 0 is added only when bFilterDelete is true, and results are appended in
	 * ascending ENTRY_DATE order.
	 */
	public boolean loadByDateRangeFiltered(ArrayList<ActivityExtDayRecord> daysMonthList, int yearA, int month, int day, int yearB, int monthB, int dayB, boolean bFilterDelete){
		Boolean bRet = false;
		try{
			String strwhere = "SELECT * FROM " + getTableName();
			int nKeyA = (yearA * 100 + month) * 100 + day; 
			int nKeyB = (yearB * 100 + monthB) * 100 + dayB;
			strwhere += " WHERE (" + "ENTRY_DATE" + " >= " + "'" + nKeyA  + "' ";
			strwhere += "   AND " + "ENTRY_DATE" + " <= " + "'" + nKeyB  + "' ) ";
		
			if(bFilterDelete){
				strwhere += "   AND " + "DELETE_FLG" + " = 0 ";//論理削除フラグ 0:論理削除されない  1:論理削除される
			}
			strwhere += " ORDER BY " + "ENTRY_DATE" + "  ";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(strwhere, null);
			int rows = c.getCount();
			c.moveToFirst();
			for(int i=0; i<rows; i++){
				ActivityExtDayRecord days = new ActivityExtDayRecord();
				days.readCursor(c);
				daysMonthList.add(days);
				c.moveToNext();
			}
			c.close();
			bRet = true;
		}catch(Exception e){
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Returns rows with DALVAREN_SEND of 0 or 10 whose SYNC_ENT_DATETIME lies in the half-open
	 * text range from strFrom up to but not including strTo, so a row stamped exactly strTo is
	 * left for the next window; DELETE_FLG is not checked, and errors go to AppState.logError.
	 */
	public boolean loadNotSent(ArrayList<ActivityExtDayRecord> ListDalvaRenData, String strFrom, String strTo){
		Boolean bRet = false;
		try{
			// records whose DALVAREN_SEND is 0 or 10 have not been sent yet
			String strwhere = "SELECT * FROM " + getTableName()
							+ " WHERE (" + "DALVAREN_SEND" + " = " + "0 ";
			strwhere += "  OR " + "DALVAREN_SEND" + " = " + 10 + ") ";
			strwhere += "   AND (" + "SYNC_ENT_DATETIME" + " >= ? ";
			strwhere += "   AND  " + "SYNC_ENT_DATETIME" + " <  ?) ";
			strwhere += " ORDER BY " + "ENTRY_DATE" + "  ";
			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(strwhere, new String[]{strFrom, strTo});
			int rows = c.getCount();
			c.moveToFirst();
			for(int i=0; i<rows; i++){
				ActivityExtDayRecord dalvarenData = new ActivityExtDayRecord();
				dalvarenData.readCursor(c);
				ListDalvaRenData.add(dalvarenData);
				c.moveToNext();
			}
			c.close();
			bRet = true;
		}catch(Exception e){
			AppState.logError("T_ACTIVITY_EXT_DAY_DT GetNotSendKikanData err! msg=" + e.getMessage());
			bRet = false;
		}
		return bRet;
	}

	//歩数　ある期間での最大値、最小値取得する
	public boolean getStepRange(Date dStart, Date dEnd, int[] arrStepMaxMin){
		boolean ret  = true;
		SQLiteCursor c;
		try {
			int nYearStart = dStart.getYear() + 1900;
			int nMonthStart = dStart.getMonth() + 1;
			int nDayStart = dStart.getDate();
			int nYearEnd = dEnd.getYear() + 1900;
			int nMonthEnd = dEnd.getMonth() + 1;
			int nDayEnd = dEnd.getDate();
			String strwhere = " SELECT " + "MAX(STEP)" + ", " + "MIN(STEP) ";
			strwhere += " FROM " + ActivityExtDayRecord.getTableName() ;

			strwhere += " WHERE (" + "ENTRY_DATE" + " >= ";
			strwhere += " " + "'" + ((nYearStart * 100 + nMonthStart) * 100 + nDayStart) + "' ";

			strwhere += "   AND " + "ENTRY_DATE" + " <= ";
			strwhere += " " + "'" + ((nYearEnd * 100 + nMonthEnd) * 100 + nDayEnd) + "'" + ") ";

			strwhere += "   AND " + "DELETE_FLG" + " = 0";//論理削除フラグ 0:論理削除されない  1:論理削除される

			c = (SQLiteCursor) AppState.mainDb.rawQuery(strwhere, null);
			//読み込みレコード取得
			int rows = c.getCount();
			c.moveToFirst();

			for (int i = 0; i < rows; i++) {
				arrStepMaxMin[0] = c.getInt(0);
				arrStepMaxMin[1] = c.getInt(1);
				c.moveToNext();
			}
			c.close();

		} catch (Exception ex) {
			String strMessage = ex.getMessage();
			ret = false;
		}
		return ret;
	}


	/**
	 * Writes the inherited fields with the mapping readCursor reads by position: sourceName to
	 * SYNC_ENT_DATETIME, deviceId to DATA_KBN, subId to TIME_KBN, sourceDeviceName to DEVICE_ID
	 * and timeKbn to SUB_ID. ID is left out so SQLite assigns it, and the row id returned by
	 * insert is not checked.
	 */
	public boolean insertRecord (SQLiteDatabase db){
		Boolean ret = true;
		try{
			ContentValues values = new ContentValues();
			values.put("ENTRY_DATE", date);
			values.put("ACTIVITY", value);
			values.put("STEP", step);
			values.put("SYNC_ENT_DATETIME", sourceName);
			values.put("DATA_KBN", deviceId);
			values.put("TIME_KBN", subId);
			values.put("DEVICE_ID", sourceDeviceName);
			values.put("SUB_ID", timeKbn);
			values.put("DELETE_FLG", deleteFlg);
			values.put("DALVAREN_SEND", dalvarenSend);
			db.insert(getTableName(),
							null,
							values);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}


	/**
	 * Each isType method compares getDeviceId2() with one fixed code.
	 */
	public boolean isTypeOne (){
		return (getDeviceId2() == 1);
	}

	public boolean isTypeFive (){
		return (getDeviceId2() == 5);
	}

	public boolean isTypeSeven (){
		return (getDeviceId2() == 7);
	}

	public boolean isTypeSix (){
		return (getDeviceId2() == 6);
	}

	public boolean isTypeTwo (){
		return (getDeviceId2() == 2);
	}

	/**
	 * True only for codes 1, 2, 5, 6 and 7; any other code, such as 3 or 4, gives false.
	 */
	public boolean hasKnownType(){
		return (isTypeFive() || isTypeOne() || isTypeSix() || isTypeTwo() || isTypeSeven());
	}

	/**
	 * Matches on ENTRY_DATE alone, so every row with that date, whatever its kind codes or delete
	 * flag, receives the same values; true only means no exception occurred, even if no row
	 * matched.
	 */
	public boolean updateRecord(SQLiteDatabase db){
		Boolean ret = true;
		try{
			ContentValues values = new ContentValues();
			values.put("ENTRY_DATE", date);
			values.put("ACTIVITY", value);
			values.put("STEP", step);
			values.put("SYNC_ENT_DATETIME", sourceName);
			values.put("DATA_KBN", deviceId);
			values.put("TIME_KBN", subId);
			values.put("DEVICE_ID", sourceDeviceName);
			values.put("SUB_ID", timeKbn);
			values.put("DELETE_FLG", deleteFlg);
			values.put("DALVAREN_SEND", dalvarenSend);
			db.update(getTableName(),
							values,
							"ENTRY_DATE" + " = ?", //where
							new String[]{String.valueOf(date)}); //where
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Positions follow the table's column order as returned by SELECT *: ID goes to dataKbn,
	 * ENTRY_DATE through setDate, ACTIVITY into value as a float, then the remaining columns in
	 * order. An exception stops the copy silently, leaving earlier fields set and later ones
	 * unchanged.
	 */
	public void readCursor(SQLiteCursor c){
		try{
			dataKbn = c.getInt(0);
			setDate(c.getString(1));
			value = c.getFloat(2);

			step = c.getInt(3);//歩数
			sourceName = c.getString(4);//同期時間
			deviceId = c.getInt(5);//データ種別区分
			subId = c.getInt(6);//時間区分
			sourceDeviceName = c.getInt(7);//機器ID
			timeKbn = c.getInt(8);//連携機器種別
			deleteFlg = c.getInt(9);//削除フラグ
			dalvarenSend = c.getInt(10);//連携フラグ
		}catch(Exception e){
		}
	}

}
