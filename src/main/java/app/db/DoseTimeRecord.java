/*
 * Maps the M_MEDICINE_TIMEZONE table of medication times. Static helpers give its column list,
 * CREATE TABLE text, twelve seed rows and their IDs, while each instance holds one row's name,
 * hour, minute and display order. Rows are read through readCursor, which the load methods call
 * for each cursor row on AppState.mainDb. They are written only by the update in save, which then
 * stamps every row with the table's newest SYNC_ENT_DATETIME. importRows drives the sync path: it
 * loads each of the twelve fixed IDs, overwrites its time and sync columns from an incoming array
 * and saves it, all inside one transaction.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 *
 * 服薬時間データ（M_MEDICINE_TIMEZONE）
 *
 */
public class DoseTimeRecord extends RecordBase {

	// テーブル名
	private final static String TABLE_NAME = "M_MEDICINE_TIMEZONE";
	// データカラム数
	private final static int columnCount = columnNames().length;

	private String timeName;
	// 時
	private int hour;
	// 分
	private int minute;
	private int dispNum;

	/**
	 * Column order here matches columnTypes, createTableSql, the seed rows and the positional
	 * indexes readCursor uses, so these must change together.
	 */
	public static String[] columnNames(){
		String columnName[] =
			{
	            "ID" ,
	            "TIME_NAME",
	            "TIME_HOUR",
	            "TIME_MIN",
	            "DISP_NUM",
	            "DALVAREN_SEND",
	            "DEVICE_ID",
	            "SUB_ID",
	            "SYNC_ENT_DATETIME"
			};
		return columnName;
	}

	public static String[] columnTypes(){
		String columnType[] =
			{
	            "INTEGER PRIMARY KEY" ,
	            "TEXT",
	            "INTEGER",
	            "INTEGER",
	            "INTEGER",
	            "INTEGER",
	            "INTEGER",
	            "INTEGER",
	            "TEXT"
			};
		return columnType;
	}

	public static String createTableSql(){
		String sql =
				" CREATE TABLE " + getTableName() + "  ( " +
	            "     ID                INTEGER PRIMARY KEY, " +
	            "     TIME_NAME         TEXT, " +
	            "     TIME_HOUR         INTEGER, " +
	            "     TIME_MIN          INTEGER, " +
	            "     DISP_NUM          INTEGER, " +
	            "     DALVAREN_SEND        INTEGER, " +
	            "     DEVICE_ID         INTEGER, " +
	            "     SUB_ID            INTEGER, " +
	            "     SYNC_ENT_DATETIME TEXT " +
	            " ) ";
		return sql;
	}

	/**
	 * Builds the default rows in columnNames order, one per ID in ids(), and each row's DISP_NUM
	 * equals its ID. Text cells carry their own single quotes while numeric cells do not. Names
	 * come from string resources, so AppState.appContext must be set before this runs.
	 * DALVAREN_SEND is seeded to 1, and DEVICE_ID and SUB_ID to 0.
	 */
	public static String[][] seedRows() {
		int idx = 0 ;
		// The array size must match the number of rows filled below, because a thirteenth
		// assignment would overflow it.
		String[][] seedData = new String[12][];
		seedData[idx++] = new String[]{
				String.valueOf(1),
				"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_0800) + "'",
				"8",
	            "0",
	            "1",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
				};

		seedData[idx++] = new String[]{
				String.valueOf(2),
				"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_1200) + "'",
				"12",
	            "0",
	            "2",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
				};

		seedData[idx++] = new String[]{
				String.valueOf(3),
				"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_1800) + "'",
				"18",
	            "0",
	            "3",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
            };
		seedData[idx++] = new String[]{
				String.valueOf(4),
				"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_2200) + "'",
				"22",
	            "0",
	            "4",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
				};

		seedData[idx++] = new String[]{
				String.valueOf(5),
				"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_0730) + "'",
				"7",
	            "30",
	            "5",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
				};

		seedData[idx++] = new String[]{
				String.valueOf(6),
				"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_1130) + "'",
				"11",
	            "30",
	            "6",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
				};

		seedData[idx++] = new String[]{
				String.valueOf(7),
				"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_1730) + "'",
				"17",
	            "30",
	            "7",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
				};

        seedData[idx++] = new String[]{
        		String.valueOf(8),
        		"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_0830) + "'",
        		"8",
	            "30",
	            "8",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
				};

        seedData[idx++] = new String[]{
        		String.valueOf(9),
        		"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_1230) + "'",
        		"12",
	            "30",
	            "9",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
				};

        seedData[idx++] = new String[]{
        		String.valueOf(10),
        		"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_1830) + "'",
        		"18",
	            "30",
	            "10",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
				};

        seedData[idx++] = new String[]{
        		String.valueOf(11),
        		"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_1000) + "'",
        		"10",
	            "0",
	            "11",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
				};

        seedData[idx++] = new String[]{
        		String.valueOf(12),
        		"'" + AppState.appContext.getResources().getString(StringIds.medicine_time_name_1400) + "'",
        		"14",
	            "0",
	           "12",
		        String.valueOf(1),
		        String.valueOf(0),
		        String.valueOf(0),
		        "'20130101000000000'"
				};

		return seedData;
	}

	/**
	 * Lists the twelve seed IDs in order. importRows pairs index k of the incoming array with
	 * ids()[k], so this order fixes which time lands on which row.
	 */
	public static int[] ids() {
		int[] ids = { 1,2,3,4,5,6,7,8,9,10,11,12

		};
		return ids;
	}
	public static int getColumnCount() {
		return columnCount;
	}
	@Override
	String getSubId(){
		return "ID";
	}
	public static String getTableName() {
		return TABLE_NAME;
	}
	/**
	 * 服薬時間帯のレコードのインポートを行う
	 *
	 * @param targetDb
	 * @param values
	 */
	public static void importRows(SQLiteDatabase targetDb, String values[]) {

		// 時刻12件 + DEVICE_ID、SUB_ID、SYNC_ENT_DATETIME
		if (values.length != 15) {
			// Any other length is ignored without touching the database.
			return;
		}
		try {
			// All twelve saves share this transaction, and it commits only if
			// setTransactionSuccessful is reached.
			targetDb.beginTransaction();

			// Entries 0 to 11 are the times, so the three trailing fields start at index 12.
			int offset = 12 ;
			// A non-numeric value here throws before any row changes, and the catch then ends the
			// transaction without committing.
			int deviceId = Integer.parseInt(values[offset++]);
			int subId = Integer.parseInt(values[offset++]);
			String syncEntDatetime = values[offset++];

			DoseTimeRecord rec = new DoseTimeRecord();
			for (int k=0;k<=DoseTimeRecord.ids().length-1;k++){
			    rec = new DoseTimeRecord();
                rec.setRecordId(DoseTimeRecord.ids()[k]);
                // Reads the current row from AppState.mainDb, so fields this loop does not set,
                // such as TIME_NAME and DISP_NUM, are written back unchanged by save.
                rec.loadById();

                // Each time is four digits, hour then minute: "0730" gives hour 7 and minute 30. A
                // shorter or non-numeric string throws and rolls back the whole import.
                rec.setHour(Integer.parseInt(values[k].substring(0, 2)));
                rec.setMinute(Integer.parseInt(values[k].substring(2, 4)));
                // save writes deviceId to DALVAREN_SEND, level to DEVICE_ID and clearFlg to SUB_ID,
                // so these setters fill those three columns.
                rec.setDeviceId(1);
                rec.setLevel(deviceId);
                rec.setClearFlg(subId);
                rec.setSyncEntDatetime(syncEntDatetime);
    			// save catches its own exceptions, so a failed update neither stops the loop nor
    			// prevents the commit.
    			rec.save(targetDb);
			}

			targetDb.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			// Runs whether or not an exception occurred, and without the success mark every change
			// in the transaction is rolled back.
			targetDb.endTransaction();
		}
	}
	/**
	 * 服薬時間帯の最終同期登録日時を返す
	 *
	 * @return
	 */
	public String getLastSyncDatetime(){
		// Returned unchanged if the query throws. On an empty table MAX yields one row holding
		// NULL, so the result is then null rather than "-1".
		String ret = "-1";

		try {
			String sql = " SELECT MAX(SYNC_ENT_DATETIME) "
					+ "   FROM " +  getTableName() + " ";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int recordCount = c.getCount();
			c.moveToFirst();
			// An aggregate query returns exactly one row, so this loop reads that single row.
			for (int i=0; i<recordCount; i++){
				ret = c.getString(0);
			}
			c.close();
		} catch (Exception e){
		}
		return ret;
	}

	/**
	 * 同期登録日時の範囲で服薬時間帯のレコードを読み込む
	 *
	 * @param records
	 * @param fromYyyymmddhhmiss
	 * @param toYyyymmddhhmiss
	 */
	public boolean loadByDateRange(ArrayList<DoseTimeRecord> records,
			String fromYyyymmddhhmiss, String toYyyymmddhhmiss){
        Boolean result;
		try {
			String sql = "SELECT * FROM " + getTableName()
					+ "   WHERE (SYNC_ENT_DATETIME >= ? ";
			sql += "   AND  SYNC_ENT_DATETIME <  ?) ";
			sql += " ORDER BY ID  ";

			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
					new String[] { String.valueOf(fromYyyymmddhhmiss), String.valueOf(toYyyymmddhhmiss) });

			int recordCount = c.getCount();
			c.moveToFirst();
			// Each row becomes a new record appended to the caller's list. The list is not cleared
			// first, so repeated calls accumulate.
			for (int i=0; i<recordCount; i++){
				DoseTimeRecord rec = new DoseTimeRecord();
				// カーソルから対象のカラムを取得
				rec.readCursor(c);
				records.add(rec);
				c.moveToNext();
			}
			c.close();
			// This is true even when no row matched. It is false only when an exception was
			// caught, possibly after some rows were already added.
			result = true;
		} catch (Exception e){
			result = false;
		}
		return result;
	}

	public boolean loadAll(ArrayList<DoseTimeRecord> records){
        Boolean result;
		try {

			// Uses the same loop as loadByDateRange, but over every row ordered by ID.
			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(" SELECT *    " +
					"FROM " + getTableName() + "  " +
					"ORDER BY ID", null);

			int recordCount = c.getCount();
			c.moveToFirst();
			for (int i=0; i<recordCount; i++){
				DoseTimeRecord rec = new DoseTimeRecord();
				// カーソルから対象のカラムを取得
				rec.readCursor(c);
				records.add(rec);
				c.moveToNext();
			}
			c.close();
			result = true;
		} catch (Exception e){
			result = false;
		}
		return result;
	}
	public boolean loadById(){
	    Boolean result;
	    try {
	        String sql = " SELECT * " +
	                "   FROM " + getTableName() + " WHERE ";

	        // recordId is an int, so concatenating it produces a plain numeric literal.
	        sql += " ID = " + this.recordId ;

	        SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);

	        int recordCount = c.getCount();
	        c.moveToFirst();
	        // ID is the primary key, so at most one row is read. When none matches, the fields
	        // keep their prior values and the result is still true.
	        for (int i=0; i<recordCount; i++){
	            // カーソルから対象のカラムを取得
	            readCursor(c);
	            c.moveToNext();
	        }
	        c.close();
	        result = true;
	    } catch (Exception e){
	        result = false;
	    }
	    return result;
	}
	/**
	 * レコードを保存する<br>
	 * <br>
	 * 自身のレコードIDをキーにレコードを保存する<br>
	 *
	 * @param targetDb
	 */
	public void save(SQLiteDatabase targetDb){
		try {
			ContentValues values = new ContentValues();

			values.put("TIME_NAME", this.timeName);
			values.put("TIME_HOUR", this.hour);
			values.put("TIME_MIN", this.minute);
			values.put("DISP_NUM",  this.dispNum);
			values.put("DALVAREN_SEND",  this.deviceId);
			values.put("DEVICE_ID",  this.level);
			values.put("SUB_ID",  this.clearFlg);
			values.put("SYNC_ENT_DATETIME",  this.syncEntDatetime);

			// Only updates an existing row keyed by recordId. If no such row exists nothing is
			// written, so the seed rows must already be present.
			targetDb.update(
					getTableName(),
					values,
					"ID" + " = ?",
					new String[] { String.valueOf(this.recordId) });
			// After each save, every row's SYNC_ENT_DATETIME becomes the greatest value in the
			// table, so later range loads see all rows with one stamp.
			updateSyncTime(targetDb);
		} catch(Exception e){

		}
	}

	/**
	 * Has no WHERE clause, so it rewrites every row. Errors are ignored.
	 */
	public void updateSyncTime(SQLiteDatabase targetDb){
		try {
			String sql = "";
			sql += "UPDATE ";
			sql += getTableName();
			sql += " SET ";
			sql += "SYNC_ENT_DATETIME = ";
			sql += " (SELECT MAX(SYNC_ENT_DATETIME) ";
			sql += " FROM " + getTableName() + ")";
			targetDb.execSQL(sql);
		} catch(Exception e){
		}
	}

	/**
	 * 時刻のフォーマットを実施
	 *
	 * @return
	 */
	public String formatTime(){
		// Hour is not padded and minute is padded to two digits: 7 and 30 give "7:30", and 18 and
		// 0 give "18:00".
		return String.format("%01d:%02d", this.hour, this.minute);
	}
	public int getHour() {
		return hour;
	}
	public int getMinute() {
		return minute;
	}
	public String getTimeName() {
		return timeName;
	}
	public int getHourMinuteKey(){
		// Packs the time as hhmm in one int, which rises with the time of day: 7:30 gives 730 and
		// 18:00 gives 1800.
		return this.hour * 100 + this.minute;
	}
	public void setHour(int hour) {
	    this.hour = hour;
	}
	public void setMinute(int minute) {
	    this.minute = minute;
	}
	public void readCursor(SQLiteCursor c){
		try {
		    // Reads by position, so the query must return columns in columnNames order, as SELECT
		    // * on this table does. An exception partway leaves the later fields unchanged.
		    this.recordId = c.getInt(0);
		    this.timeName = c.getString(1);
			this.hour = c.getInt(2);
			this.minute = c.getInt(3);
			this.dispNum = c.getInt(4);
			// Columns 5 to 7 land in deviceId, level and clearFlg, the same fields save writes
			// back to those columns.
			this.deviceId = c.getInt(5);
			this.level = c.getInt(6);
            this.clearFlg = c.getInt(7);
            this.syncEntDatetime = c.getString(8);
		} catch(Exception e){
		}
	}
}
