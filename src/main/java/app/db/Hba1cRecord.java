package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import app.checkup.DeviceResultParser;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.FloatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * HbA1cデータテーブルクラス
 *
 */
public class Hba1cRecord extends RecordBase {

	/** 年. */
	private int year;
	/** 月. */
	private int month;
	/** 日. */
	private int day;
	/** HbA1c値. */
	private String hba1c;

	private static final int columnCount;

	static {
		// Cached once at class load, since getColumns builds a new array on each call.
		columnCount = Hba1cRecord.getColumns().length;
	}

	/**
	 * Constructor.
	 */
	public Hba1cRecord() {
	}


	/**
	 * Get columns name list.
	 *
	 * @return column name list
	 */
	public static String[] getColumns() {
		return new String[] {
			"ID",
			"YEAR",
			"MONTH",
			"DAY",
			"HBA1C",
			"DALVAREN_SEND",
			"DEVICE_ID",
			"SUB_ID",
			"DELETE_FLG",
			"SYNC_ENT_DATETIME",
			"SYNC_KEY_DATETIME"
		};
	}

	/**
	 * Get column definitions list.
	 *
	 * @return column definitions list
	 */
	public static String[] getColumnTypes() {
		// Entries line up index by index with getColumns(). getCreateTableSql spells out the same
		// definitions separately, so a change goes in all three.
		return new String[] {
			"INTEGER PRIMARY KEY AUTOINCREMENT",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"TEXT",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"INTEGER",
			"TEXT",
			"TEXT"
		};
	}

	/**
	 * Get table creation SQL.
	 *
	 * @return table creation SQL.
	 */
	public static String getCreateTableSql() {
		return
				" CREATE TABLE " + Hba1cRecord.getTableName() + "  (" +
				"      ID                             INTEGER PRIMARY KEY AUTOINCREMENT," +
				"      YEAR                           INTEGER," +
				"      MONTH                          INTEGER," +
				"      DAY                            INTEGER," +
				"      HBA1C                          TEXT," +
				"      DALVAREN_SEND                     INTEGER," +
				"  DEVICE_ID         INTEGER," +
				"  SUB_ID            INTEGER," +
				"  DELETE_FLG        INTEGER," +
				"  SYNC_ENT_DATETIME TEXT," +
				"  SYNC_KEY_DATETIME TEXT" +
				"  ) ";
	}

	/**
	 * Get column count.
	 *
	 * @return column count
	 */
	public static int getColumnCount() {
		return columnCount;
	}

	/**
	 * Get date string (yyyymmdd).
	 *
	 * @return date string
	 */
	public String getDateString() {
		// Same digits as getDateKey when the year has four digits; month 3 and day 5 give the tail
		// "0305".
		return String.format("%04d%02d%02d", year, month, day);
	}

	/**
	 * Get date as integer (yyyymmdd).
	 *
	 * @return date as integer
	 */
	public int getDateKey() {
		// Month and day each fill two digits, so month 12 day 31 adds only 1231 and stays below
		// the next year's 10000 step. Integer order therefore matches day order, which the range
		// queries rely on.
		return year * 10000 + month * 100 + day;
	}

	/**
	 * Get table name.
	 *
	 * @return table name
	 */
	public static String getTableName() {
		return "T_HBA1C_DT";
	}

	/**
	 * Update DALVAREN_SEND by range.
	 *
	 * @param db The instance of SQLiteDatabase that executes the query
	 * @param startyear start year to update
	 * @param startmonth start month to update
	 * @param startday start day to update
	 * @param endyear end year to update
	 * @param endmonth end month to update
	 * @param endday end day to update
	 */
	public static void updateDalvarenSendRange(SQLiteDatabase db, int startyear, int startmonth, int startday,
	        int endyear, int endmonth, int endday) {

	    // An empty string means no ID is excluded.
	    Hba1cRecord.updateDalvarenSendRangeExcept(db, startyear, startmonth, startday,
	        endyear, endmonth, endday, "");
	}

	/**
	 * Update DALVAREN_SEND by range(whiteid is not updated).
	 *
	 * @param db The instance of SQLiteDatabase that executes the query
	 * @param startyear start year to update
	 * @param startmonth start month to update
	 * @param startday start day to update
	 * @param endyear end year to update
	 * @param endmonth end month to update
	 * @param endday end day to update
	 * @param whiteid not updated id string
	 */
	public static void updateDalvarenSendRangeExcept(SQLiteDatabase db,
		    int startyear, int startmonth, int startday,
			int endyear,   int endmonth,   int endday,
			String whiteid) {

		String sqlCommand;

		try{

			sqlCommand = "";
			sqlCommand = sqlCommand + "UPDATE " + Hba1cRecord.getTableName() + " ";
			// DALVAREN_SEND steps from 0 to 1 and from 10 to 11 here. Rows already at 1 or 11 are
			// left alone, so repeating the call over the same range changes nothing more.
			sqlCommand = sqlCommand + "   SET DALVAREN_SEND = DALVAREN_SEND + 1 ";
			sqlCommand = sqlCommand + " WHERE (DALVAREN_SEND = 0 ";
			sqlCommand = sqlCommand + "   OR   DALVAREN_SEND = 10) ";
			// Same yyyymmdd key as getDateKey, built in SQL so it compares against the integer
			// appended below.
			sqlCommand = sqlCommand + "   AND (YEAR * 10000 + ";
			sqlCommand = sqlCommand + "        MONTH * 100 + ";
			sqlCommand = sqlCommand + "        DAY) >= ";
			sqlCommand = sqlCommand + (startyear*10000 + startmonth*100 + startday);
			sqlCommand = sqlCommand + "   AND (YEAR * 10000 + ";
			sqlCommand = sqlCommand + "        MONTH * 100 + ";
			sqlCommand = sqlCommand + "        DAY) <= ";
			sqlCommand = sqlCommand + (endyear*10000 + endmonth*100 + endday);

			// ホワイトIDをつける場合
			if (whiteid.equals("") == false) {
				sqlCommand = sqlCommand + " AND ID NOT IN ( " + whiteid + ") ";
			}

			db.execSQL(sqlCommand);

		}catch(Exception e){

			// ログ出力
			AppState.logError("T_HBA1C_DT UpdateDalvarenSendKikan err!! msg=" + e.getMessage());
		}

	}

	/**
	 * Add 10 to DALVAREN_SEND of all records whose DALVAREN_SEND is 0 or 1.
	 *
	 * @param db The instance of SQLiteDatabase that executes the query
	 */
	public static void markDalvarenSendPending(SQLiteDatabase db) {

		String sqlCommand;

		try{

			sqlCommand = "";
			sqlCommand = sqlCommand + "UPDATE " + Hba1cRecord.getTableName() + " ";
			// Rows at 0 become 10 and rows at 1 become 11, so the 0/1 difference survives the +10
			// step. updateDalvarenSendRange later moves only the 10s to 11, and getNotSentData (0 or
			// 1) no longer sees these rows.
			sqlCommand = sqlCommand + "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
			sqlCommand = sqlCommand + " WHERE (DALVAREN_SEND = 0 ";
			sqlCommand = sqlCommand + "   OR   DALVAREN_SEND = 1) ";

			db.execSQL(sqlCommand);

		}catch(Exception e){
			;
		}
	}
	/**
	 * Add 10 to DALVAREN_SEND by range.
	 *
	 * @param db The instance of SQLiteDatabase that executes the query
	 * @param startyear start year to update
	 * @param startmonth start month to update
	 * @param startday start day to update
	 * @param endyear end year to update
	 * @param endmonth end month to update
	 * @param endday end day to update
	 */
	public static void updateDalvarenSendRangeAdd10(SQLiteDatabase db, int startyear, int startmonth, int startday,
	        int endyear, int endmonth, int endday) {

		String sqlCommand;

		try{

			sqlCommand = "";
			sqlCommand = sqlCommand + "UPDATE " + Hba1cRecord.getTableName() + " ";
			sqlCommand = sqlCommand + "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
			sqlCommand = sqlCommand + " WHERE (DALVAREN_SEND = 0 ";
			sqlCommand = sqlCommand + "   OR   DALVAREN_SEND = 1) ";
			sqlCommand = sqlCommand + "   AND (YEAR * 10000 + ";
			sqlCommand = sqlCommand + "        MONTH * 100 + ";
			sqlCommand = sqlCommand + "        DAY) >= ";
			sqlCommand = sqlCommand + (startyear*10000 + startmonth*100 + startday);
			sqlCommand = sqlCommand + "   AND (YEAR * 10000 + ";
			sqlCommand = sqlCommand + "        MONTH * 100 + ";
			sqlCommand = sqlCommand + "        DAY) <= ";
			sqlCommand = sqlCommand + (endyear*10000 + endmonth*100 + endday);


			db.execSQL(sqlCommand);

		}catch(Exception e){
			;
		}
	}

	/**
     * Mark the record as deleted.
     *
     * @param db The instance of SQLiteDatabase that executes the query
     */
    public void markDeleted(SQLiteDatabase db) {

        String sqlCommand;

		try {
			// delete
			sqlCommand = "";
            sqlCommand = sqlCommand + "UPDATE " + this.getTableName() + "  ";
            sqlCommand = sqlCommand + "SET DELETE_FLG = 1, ";
            // Resetting DALVAREN_SEND to 0 and restamping SYNC_ENT_DATETIME makes the deletion appear
            // again in getNotSentByDatetimeRange, which reads 0 or 10 and does not filter on
            // DELETE_FLG.
            sqlCommand = sqlCommand + "     DALVAREN_SEND = 0, ";
            sqlCommand = sqlCommand + "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
            sqlCommand = sqlCommand + " WHERE ID = " + this.recordId;
			db.execSQL(sqlCommand);
		} catch (Exception e) {
	    }
    }

	/**
	 * 排他日付のデータ削除
	 *
	 * @param db The instance of SQLiteDatabase that executes the query
	 * @param y 日付(年)
	 * @param m 日付(月)
	 * @param d 日付(日)
	 * @param key 同期キー
	 * @param ent 同期エントリ
	 */
	public void deleteNoSyncData(SQLiteDatabase db, int y, int m, int d, String key, String ent) {

		String sqlCommand;

        try{
            sqlCommand = "";
            sqlCommand = sqlCommand + "UPDATE " + this.getTableName() + "  ";
            sqlCommand = sqlCommand + "SET DELETE_FLG = 1, ";
			sqlCommand = sqlCommand + "     DALVAREN_SEND = 0 ";
            // A row whose SYNC_KEY_DATETIME is NULL never satisfies NOT ... = ?, so it is never
            // flagged here. SYNC_ENT_DATETIME < ? is a text comparison, so both strings must sort
            // in the same order as the times they hold.
            sqlCommand = sqlCommand + " WHERE NOT SYNC_KEY_DATETIME = ? ";
            sqlCommand = sqlCommand + " AND DELETE_FLG = 0";
            sqlCommand = sqlCommand + " AND SYNC_ENT_DATETIME < ?";
            sqlCommand = sqlCommand + " AND YEAR = " + y;
            sqlCommand = sqlCommand + " AND MONTH = " + m;
            sqlCommand = sqlCommand + " AND DAY = " + d;
            db.execSQL(sqlCommand, new Object[] { String.valueOf(key), String.valueOf(ent) });
        } catch (Exception e) {
            AppState.logError("T_HBA1C_DT DeleteNoSyncData err! msg=" + e.getMessage());
		}

	}

	 /**
     * 現在のカーソルレコードからDB値を取得するメソッド
     *
     * @param cursor ロード対象のカーソル
     */
    public void loadFromCursor(SQLiteCursor cursor) {

        try {

        	// Indexes follow getColumns(), so the cursor must come from SELECT * or the same
        	// column order. deviceId, level, clearFlg and status take columns 5 to 8 in that
        	// order, and insertRecord and updateRecord write them back in that same order, so all
        	// three must change together. If a getter throws partway, the fields read before it
        	// keep their new values.
        	this.recordId = cursor.getInt(0);
        	this.year = cursor.getInt(1);
        	this.month = cursor.getInt(2);
            this.day = cursor.getInt(3);
            this.hba1c = cursor.getString(4);
            this.deviceId = cursor.getInt(5);
            this.level = cursor.getInt(6);
            this.clearFlg = cursor.getInt(7);
            this.status = cursor.getInt(8);
            this.syncEntDatetime = cursor.getString(9);
            this.syncKeyDatetime = cursor.getString(10);

        } catch (Exception e) {

        }
    }

	/**
	 * 測定結果の日付とHbA1c値をメンバ変数に入れるメソッド
     *
	 */
	public void loadFromSource(DeviceResultParser source) {
		this.year = source.getYear();
		this.month = source.getMonth();
		this.day = source.getDay();
		this.hba1c = source.getValue18();
	}

	/**
	 * Get the day of the test.
	 *
	 * @return day of the test
	 */
	public int getDay4() {
		return day;
	}

	/**
	 * Get the HbA1c value.
	 *
	 * @return HbA1c value
	 */
	public String getHba1c() {
		return hba1c;
	}

	/**
	 * Get the month of the test.
	 *
	 * @return month of the test
	 */
	public int getMonth4() {
		return month;
	}

	/**
	 * Get the year of the test
	 *
	 * @return year of the test
	 */
	public int getYear4() {
		return year;
	}

	/**
     * 同期キーに該当するレコードがあるか確認を行う処理。
     *
     * @param db 未使用
     * @param syncKeyDatetime 同期キー値
     * @return true:該当あり false:該当なし・失敗
     */
    public boolean existsBySyncKey(SQLiteDatabase db, String syncKeyDatetime) {

        // The db argument is not used; the query runs on AppState.mainDb. Deleted rows count as
        // matches, and the last row read is left in this record's fields.
        Boolean isValid = false;
        String sqlCommand = "";

        try {

            sqlCommand = "SELECT * FROM " + this.getTableName() + " ";
            sqlCommand = sqlCommand + "WHERE SYNC_KEY_DATETIME = ? ";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sqlCommand,
                    new String[] { String.valueOf(syncKeyDatetime) });

            int count = cursor.getCount();

            if (count > 0) {

                cursor.moveToFirst();

                for (int diffentIndex = 0; diffentIndex < count; diffentIndex++) {

                    this.loadFromCursor(cursor);

                    cursor.moveToNext();
                }

                cursor.close();

                isValid = true;

            } else {
                cursor.close();

                isValid = false;
            }
        } catch (Exception e) {
            isValid = false;
            AppState.logError("T_HBA1C_DT getSyncKeyData err! msg=" + e.getMessage());
        }

        return isValid;

    }

	/**
	 * 日付に該当するID・HbA1cデータの取得
	 * 該当データがあればメンバ変数に設定する。
	 *
	 * @return true:処理成功 false:失敗
	 */
	public boolean loadIdAndHba1cOnDate() {

		Boolean isExist = false;

		String sqlCommand = "";

		try {

			sqlCommand = sqlCommand + "SELECT ";
			sqlCommand = sqlCommand + "       ID, ";
			sqlCommand = sqlCommand + "       HBA1C ";
			sqlCommand = sqlCommand + "  FROM " + this.getTableName() ;
			sqlCommand = sqlCommand + "  WHERE YEAR = " + this.year;
			sqlCommand = sqlCommand + " AND MONTH = " + this.month;
			sqlCommand = sqlCommand + " AND DAY = " + this.day;

			sqlCommand = sqlCommand + "    AND  DELETE_FLG = 0 ";

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sqlCommand, null);

			int count = cursor.getCount();

			cursor.moveToFirst();

			// With several live rows on the date, the last one read wins, in no fixed order since
			// there is no ORDER BY. True is returned even when no row matched, leaving recordId
			// and hba1c unchanged.
			for (int diffentIndex = 0; diffentIndex < count; diffentIndex++) {
				this.recordId = cursor.getInt(0);
				this.hba1c = cursor.getString(1);

				cursor.moveToNext();
			}

			cursor.close();

			isExist = true;

		} catch (Exception e) {
		}

		return isExist;

	}

	/**
	 * 日付に該当するHbA1cデータの取得
	 * 該当データがあればメンバ変数に設定する。
	 *
	 * @return true:処理成功 false:失敗
	 */
	public boolean loadHba1cOnDate() {

		Boolean isExist = false;

		String sqlCommand = "";

		try {

			sqlCommand = sqlCommand + "SELECT DISTINCT ";
			sqlCommand = sqlCommand + "       HBA1C ";
			sqlCommand = sqlCommand + "  FROM " + Hba1cRecord.getTableName();
			sqlCommand = sqlCommand + "  WHERE YEAR = " + this.year;
			sqlCommand = sqlCommand + " AND MONTH = " + this.month;
			sqlCommand = sqlCommand + " AND DAY = " + this.day;

			sqlCommand = sqlCommand + "    AND  DELETE_FLG = 0 ";

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sqlCommand, null);

			int count = cursor.getCount();

			cursor.moveToFirst();

			// With several distinct values, the last one read is kept. True is returned even when
			// nothing matched.
			for (int diffentIndex = 0; diffentIndex < count; diffentIndex++) {
				this.hba1c = cursor.getString(0);

				cursor.moveToNext();
			}

			cursor.close();

			isExist = true;

		} catch (Exception e) {
			;
		}

		return isExist;

	}

	/**
	 * HbA1cデータ存在確認
	 *
	 * @return true:日付に該当するデータあり false:なし・失敗
	 */
	public boolean existsOnDate() {

		Boolean isExist = false;

		String sqlCommand = "";

		try {

			sqlCommand = sqlCommand + "SELECT DISTINCT ";
			sqlCommand = sqlCommand + "       HBA1C ";
			sqlCommand = sqlCommand + "  FROM " + Hba1cRecord.getTableName();
			sqlCommand = sqlCommand + "  WHERE YEAR = " + this.year;
			sqlCommand = sqlCommand + " AND MONTH = " + this.month;
			sqlCommand = sqlCommand + " AND DAY = " + this.day;

			sqlCommand = sqlCommand + "    AND  DELETE_FLG = 0 ";

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sqlCommand, null);

			int count = cursor.getCount();

			cursor.moveToFirst();

			// Becomes true as soon as at least one live row exists for the date.
			for (int diffentIndex = 0; diffentIndex < count; diffentIndex++) {
				isExist = true;

				cursor.moveToNext();
			}

			cursor.close();

		} catch (Exception e) {
			isExist = false;
		}

		return isExist;

	}


	/**
	 * Load the conditional records.
	 *
	 * @param targetList target list
	 * @param startyear start year of the range
	 * @param startmonth start month of the range
	 * @param startday start day of the range
	 * @param endyear end year of the range
	 * @param endmonth end month of the range
	 * @param endday end day of the range
	 * @return the load result
	 */
	public boolean getRange(ArrayList<Hba1cRecord> targetList,
			int startyear, int startmonth, int startday, int endyear, int endmonth, int endday) {
		return queryRange(targetList, startyear, startmonth, startday, endyear, endmonth, endday, false);
	}

	/**
	 * Load the conditional records.
	 *
	 * @param list target list
	 * @param startyear start year of the range
	 * @param startmonth start month of the range
	 * @param startday start day of the range
	 * @param endyear end year of the range
	 * @param endmonth end month of the range
	 * @param endday end day of the range
	 * @param filterDeleted whether to filter out records that have been deleted
	 * @return the load result
	 */
	public boolean queryRange(ArrayList<Hba1cRecord> list,
			int startyear, int startmonth, int startday, int endyear, int endmonth, int endday, boolean filterDeleted) {

		Boolean result = false;
		String sqlCommand = "";

		try{
			sqlCommand = "";
			sqlCommand = sqlCommand + "SELECT * FROM " + this.getTableName();
			// Rows with a NULL YEAR never match. Without filterDeleted, soft-deleted rows are
			// returned too, as getRange does.
			sqlCommand = sqlCommand + " WHERE YEAR IS NOT NULL ";

			if (filterDeleted) {
				sqlCommand = sqlCommand + "   AND DELETE_FLG = 0 ";
			}

			// Both ends are inclusive. Results are appended to list without clearing it, with one
			// new record per row.
			sqlCommand = sqlCommand + "   AND (YEAR * 10000 + ";
			sqlCommand = sqlCommand + "        MONTH * 100 + ";
			sqlCommand = sqlCommand + "        DAY) >= ";
			sqlCommand = sqlCommand + (startyear*10000 + startmonth*100 + startday);
			sqlCommand = sqlCommand + "   AND (YEAR * 10000 + ";
			sqlCommand = sqlCommand + "        MONTH * 100 + ";
			sqlCommand = sqlCommand + "        DAY) <= ";
			sqlCommand = sqlCommand + (endyear*10000 + endmonth*100 + endday);

			// 日付昇順ソート
			sqlCommand = sqlCommand + " ORDER BY YEAR , MONTH , DAY  ";

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sqlCommand, null);

			int count = cursor.getCount();

			cursor.moveToFirst();

			for(int i1 = 0; i1<count; i1++){
				Hba1cRecord targetRecord = new Hba1cRecord();

				targetRecord.loadFromCursor(cursor);
				list.add(targetRecord);

				cursor.moveToNext();
			}

			cursor.close();

			result = true;

		}catch(Exception e){
			;
		}

		return result;
	}

	/**
	 * HbA1c最大最小取得(データ日付限定)
	 *
	 * @param startDate 抽出日付開始
	 * @param endDate   抽出日付終了
	 * @param minMax   HbA1c最大最小を返すリスト(minMax[0]=最大値 1=最小値の配列)
	 * @return 常に0
	 */
	public int calcHba1cMinMax(Date startDate,
							   Date endDate,
							   float[] minMax){

		// minMax needs at least two slots. An exception partway leaves it partly written, and the
		// method still returns 0.
		try {
			Calendar startCal = Calendar.getInstance();
			startCal.add(Calendar.DATE, -3);
			startCal.setTime(startDate);
			int startyear = startCal.get(Calendar.YEAR);
			int startmonth = startCal.get(Calendar.MONTH) + 1;
			int startday = startCal.get(Calendar.DATE);

			Calendar endCal = Calendar.getInstance();
			endCal.add(Calendar.DATE, -3);
			endCal.setTime(endDate);
			int endyear = endCal.get(Calendar.YEAR);
			int endmonth = endCal.get(Calendar.MONTH) + 1;
			int endday = endCal.get(Calendar.DATE);

			ArrayList<Hba1cRecord> list = new ArrayList<Hba1cRecord>();
			list.clear();

			// リスト出力
			new Hba1cRecord().queryRange(list,
				startyear, startmonth, startday,
				endyear, endmonth, endday,
				true);

			// -1 marks an unfilled slot. Values that fail to parse also come back as -1 and are
			// skipped below.
			minMax[0] = -1;
			minMax[1] = -1;

			for(int i1=0;i1<list.size();i1++){

				float wf = FloatUtils.parseFloatOrDefault(AppState.fullWidthDigitsToHalf(list.get(i1).getHba1c()), -1.0f);

				if(wf < 0) continue;

                // The first usable value fills a slot without the 3.0 to 20.0 check. Later values
                // replace it only when they fall inside that range. For 6.5, 5.8 and 22.0 the
                // result is max 6.5 and min 5.8, and 22.0 is ignored.
                if(minMax[0] < 0){
                    minMax[0] = wf;
                }

                if(minMax[0] < wf) {
                    if(3.0f <= wf && wf <= 20.0f) {
                        minMax[0] = wf;
                    }
                }

                if(minMax[1] < 0){
                    minMax[1] = wf;
                }

                if(minMax[1] > wf) {
                    if(3.0f <= wf && wf <= 20.0f) {
                        minMax[1] = wf;
                    }
                }
			}

            // With no usable value, both slots end as 0, not -1.
            if( minMax[0] < 0f ){
                minMax[0] = 0f;
            }

            if( minMax[1] < 0f ){
                minMax[1] = 0f;
            }
		}catch(Exception e){
		}

		return 0;
	}

	/**
	 * Load the unsynced records.
	 *
	 * @param targetList target list
	 * @return the load result
	 */
	public boolean getNotSentData(ArrayList<Hba1cRecord> targetList) {

		Boolean result = false;
		String sqlCommand = "";

		try{

			sqlCommand = "";
			sqlCommand = sqlCommand + "SELECT * FROM " + this.getTableName();
			// Only 0 or 1 count here, so rows moved to 10 or 11 by the +10 updates are excluded.
			sqlCommand = sqlCommand + " WHERE (DALVAREN_SEND = 0 ";
            sqlCommand = sqlCommand + "  OR DALVAREN_SEND = 1) ";
            sqlCommand = sqlCommand + "   AND DELETE_FLG = 0 ";

			// 日付昇順ソート
			sqlCommand = sqlCommand + " ORDER BY YEAR , MONTH , DAY  ";

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sqlCommand, null);

			int count = cursor.getCount();

			cursor.moveToFirst();

			for(int i1 = 0; i1<count; i1++){
				Hba1cRecord targetRecord = new Hba1cRecord();

				targetRecord.loadFromCursor(cursor);
				targetList.add(targetRecord);

				cursor.moveToNext();
			}

			cursor.close();

			result = true;

		}catch(Exception e){
			;
		}

		return result;
	}

	/**
	 * 未送信データ取得
	 * @param startSyncEntDate 同期日時指定(開始)
	 * @param endSyncEntDate   同期日時指定(終了)
	 * @param dataList    取得データ
	 * @return true:成功 false:失敗
	 *
	 */
	public boolean getNotSentByDatetimeRange(ArrayList<Hba1cRecord> dataList,
                                             String startSyncEntDate,
			           						 String endSyncEntDate){

		Boolean result = false;
		String sqlCommand = "";

		try{

			sqlCommand = "";
			sqlCommand = sqlCommand + "SELECT * FROM " + Hba1cRecord.getTableName();
			sqlCommand = sqlCommand + " WHERE (DALVAREN_SEND = 0 ";
            sqlCommand = sqlCommand + "  OR DALVAREN_SEND = 10) ";
            // Start is inclusive and end is exclusive, compared as text. Deleted rows are
            // included, so soft deletions are returned along with new rows.
            sqlCommand = sqlCommand + "   AND (SYNC_ENT_DATETIME >= ? ";
            sqlCommand = sqlCommand + "   AND  SYNC_ENT_DATETIME <  ?) ";

			// 日付昇順ソート
			sqlCommand = sqlCommand + " ORDER BY YEAR , MONTH , DAY  ";

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sqlCommand,
					new String[] { String.valueOf(startSyncEntDate), String.valueOf(endSyncEntDate) });

			int count = cursor.getCount();

			cursor.moveToFirst();

			for(int i1 = 0; i1<count; i1++){
				Hba1cRecord targetRecord = new Hba1cRecord();

				targetRecord.loadFromCursor(cursor);
				dataList.add(targetRecord);

				cursor.moveToNext();
			}

			cursor.close();

			result = true;

		}catch(Exception e){
			// ログ出力
			AppState.logError("T_HBA1C_DT GetNotSendKikanData err! msg=" + e.getMessage());
		}

		return result;
	}

	/**
     * 指定日付のレコードを同期登録日時順に読み込み、最後のレコードをメンバ変数に設定する。
     *
     * @param year 日付(年)
     * @param month 日付(月)
     * @param day 日付(日)
     * @return true:該当あり false:該当なし・失敗
     */
    public boolean loadByDate(int year, int month, int day) {

        Boolean result = false;

        String sqlCommand = "";

        try {

            sqlCommand = sqlCommand + "SELECT * FROM " + this.getTableName();
            sqlCommand = sqlCommand + " WHERE ID IS NOT NULL ";
            sqlCommand = sqlCommand + "   AND YEAR = " + year + " ";
            sqlCommand = sqlCommand + "   AND MONTH = " + month + " ";
            sqlCommand = sqlCommand + "   AND DAY = " + day + " ";
            // Ascending by SYNC_ENT_DATETIME, so the row left in the fields has the latest entry
            // time. SQLite sorts NULLs first. Deleted rows are included.
            sqlCommand = sqlCommand + "   ORDER BY SYNC_ENT_DATETIME";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sqlCommand, null);

            int count = cursor.getCount();

            cursor.moveToFirst();

            for(int i1 = 0; i1<count; i1++) {

                this.loadFromCursor(cursor);

                cursor.moveToNext();

                result = true;

            }

            cursor.close();

        } catch (Exception e) {
        }

        return result;
    }

	/**
     * IDに該当する未削除レコードを読み込む。
     *
     * @return true:該当あり false:該当なし・失敗
     */
    public boolean loadById() {

        Boolean result = false;

        String sqlCommand = "";

        try {

            sqlCommand = sqlCommand + "SELECT * FROM " + this.getTableName();
            sqlCommand = sqlCommand + " WHERE ID IS NOT NULL ";

            sqlCommand = sqlCommand + "   AND DELETE_FLG = 0 ";

            // Only live rows match, and recordId must be set before the call.
            sqlCommand = sqlCommand + "   AND ID = " + this.recordId + " ";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sqlCommand, null);

            int count = cursor.getCount();

            cursor.moveToFirst();

            for(int i1 = 0; i1<count; i1++) {
                this.loadFromCursor(cursor);
                cursor.moveToNext();
                result = true;
            }

            cursor.close();

        } catch (Exception e) {

        }

        return result;
    }

	/**
	 * Insert the record.
	 *
	 * @param db The instance of SQLiteDatabase that executes the query
	 */
	public void insertRecord(SQLiteDatabase db) {

		String sqlCommand;

		try {

			// insert
			sqlCommand = "INSERT INTO " + Hba1cRecord.getTableName() + " (";

			// Starting at 1 skips ID so AUTOINCREMENT assigns it, and the last column gets no
			// trailing comma. The value list below must keep the same ten entries in the same
			// order.
			for (int item = 1; item < Hba1cRecord.getColumns().length; item++) {
				if (item == Hba1cRecord.getColumns().length - 1) {
					sqlCommand = sqlCommand + " " + Hba1cRecord.getColumns()[item] + " ";
				} else {
					sqlCommand = sqlCommand + " " + Hba1cRecord.getColumns()[item] + ", ";
				}
			}

			sqlCommand = sqlCommand + ") values ( ";

			sqlCommand = sqlCommand + "  " + this.year + ", ";
			sqlCommand = sqlCommand + "  " + this.month + ", ";
			sqlCommand = sqlCommand + "  " + this.day + ", ";
			sqlCommand = sqlCommand + "  ?, ";

			sqlCommand = sqlCommand + "  " + this.deviceId + ", ";
			sqlCommand = sqlCommand + "  " + this.level + ", ";
			sqlCommand = sqlCommand + "  " + this.clearFlg + ", ";
			sqlCommand = sqlCommand + "  " + this.status + ", ";

			sqlCommand = sqlCommand + " ?, ";
			sqlCommand = sqlCommand + " ? ";
			sqlCommand = sqlCommand + " ) ";

			// String.valueOf turns a null field into the text "null", not SQL NULL. The bind order
			// matches the three ? marks: HBA1C, SYNC_ENT_DATETIME, SYNC_KEY_DATETIME.
			db.execSQL(sqlCommand, new Object[] { String.valueOf(this.hba1c),
					String.valueOf(this.syncEntDatetime), String.valueOf(this.syncKeyDatetime) });

		} catch (Exception e) {
			;
	    }

	}

	/**
	 * Replace the record.
	 *
	 * @param db The instance of SQLiteDatabase that executes the query
	 */
	public void replaceRecord(SQLiteDatabase db) {

		String sqlCommand;

		try {
			sqlCommand = ""; 
			sqlCommand = sqlCommand + "UPDATE " + this.getTableName() + "  ";
			// All live rows on this date are flagged before the insert, which keeps the new row
			// out of this UPDATE. After both statements, the new row is the only live one for the
			// date.
			sqlCommand = sqlCommand + "SET DELETE_FLG = 1, ";
            sqlCommand = sqlCommand + "     DALVAREN_SEND = 0, ";
            sqlCommand = sqlCommand + "     SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' ";
            sqlCommand = sqlCommand + " WHERE YEAR = " + this.year;
            sqlCommand = sqlCommand + "   AND MONTH = " + this.month;
            sqlCommand = sqlCommand + "   AND DAY = " + this.day;
            sqlCommand = sqlCommand + "   AND DELETE_FLG = 0";
			db.execSQL(sqlCommand);


			// insert
			sqlCommand = "INSERT INTO " + Hba1cRecord.getTableName() + " (";

			for (int item = 1; item < Hba1cRecord.getColumns().length; item++) {
				if (item == Hba1cRecord.getColumns().length - 1) {
					sqlCommand = sqlCommand + " " + Hba1cRecord.getColumns()[item] + " ";
				} else {
					sqlCommand = sqlCommand + " " + Hba1cRecord.getColumns()[item] + ", ";
				}
			}

			sqlCommand = sqlCommand + ") values ( ";

			sqlCommand = sqlCommand + "  " + this.year + ", ";
			sqlCommand = sqlCommand + "  " + this.month + ", ";
			sqlCommand = sqlCommand + "  " + this.day + ", ";
			sqlCommand = sqlCommand + "  ?, ";

			sqlCommand = sqlCommand + "  " + this.deviceId + ", ";
			sqlCommand = sqlCommand + "  " + this.level + ", ";
			sqlCommand = sqlCommand + "  " + this.clearFlg + ", ";
			sqlCommand = sqlCommand + "  " + this.status + ", ";

			// Both sync datetimes are set to the current time, not taken from the record's fields.
			sqlCommand = sqlCommand + " '" + AppState.currentTimestamp() + "', ";
			sqlCommand = sqlCommand + " '" + AppState.currentTimestamp() + "' ";
			sqlCommand = sqlCommand + " ) ";

			// Only HBA1C is bound here; a null hba1c is stored as the text "null".
			db.execSQL(sqlCommand, new Object[] { String.valueOf(this.hba1c) });

		} catch (Exception e) {
			;
	    }

	}

	/**
	 * Update the record.
	 *
	 * @param db The instance of SQLiteDatabase that executes the query
	 */
    public void updateRecord(SQLiteDatabase db) {

		String sqlCommand = "";

		try {

			sqlCommand = "";
			sqlCommand = sqlCommand + "UPDATE " + Hba1cRecord.getTableName() + " ";
			sqlCommand = sqlCommand + "   SET YEAR = " + this.year + " , ";
			sqlCommand = sqlCommand + "       MONTH = " + this.month + " , ";
			sqlCommand = sqlCommand + "       DAY = " + this.day + " , ";
			sqlCommand = sqlCommand + "       HBA1C = ?,   ";

			// Fields go in by position, with the same pairing loadFromCursor uses when reading.
			sqlCommand = sqlCommand + "       DALVAREN_SEND = " + this.deviceId + ",  ";
			sqlCommand = sqlCommand + "       DEVICE_ID = " + this.level + ",  ";
			sqlCommand = sqlCommand + "       SUB_ID = " + this.clearFlg + ",  ";
			sqlCommand = sqlCommand + "       DELETE_FLG = " + this.status + ",  ";
			sqlCommand = sqlCommand + "       SYNC_ENT_DATETIME = ?,  ";
			sqlCommand = sqlCommand + "       SYNC_KEY_DATETIME = ?  ";

			// Keyed by recordId; every other column is overwritten with this record's fields.
			sqlCommand = sqlCommand + " WHERE ID = " + this.recordId + "  ";

			db.execSQL(sqlCommand, new Object[] { String.valueOf(this.hba1c),
					String.valueOf(this.syncEntDatetime), String.valueOf(this.syncKeyDatetime) });

		} catch (Exception e) {
	    }

	}

	@Override
    String getSubId() {
    	return "ID";
    }

	/**
	 * Set the day to be tested.
	 * set day parameter.
	 */
	public void setDay4(int day) {
		this.day = day;
	}

	/**
	 * Set the month to be tested.
	 * set month parameter.
	 */
	public void setMonth4(int month) {
		this.month = month;
	}

	/**
	 * Set the year to be tested.
	 * set year parameter.
	 */
	public void setYear4(int year) {
		this.year = year;
	}

	/**
	 * Set the HbA1c value.
	 * set setHba1c parameter.
	 */
	public void setHba1c(String hba1c) {
		this.hba1c = hba1c;
	}
}
