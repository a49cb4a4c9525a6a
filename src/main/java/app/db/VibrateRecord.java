/*
 * Maps one vibration entry to the T_VIBRATE_DT table: an auto-numbered ID, date and time parts, a
 * level, a clear flag and a DALVAREN_SEND send state. New objects start with DALVAREN_SEND equal
 * to pendingSendValue. loadPendingSend selects rows at pendingSendValue or retrySendValue, and the
 * increment methods add sendIncrement to those rows, optionally within a date range; with the
 * values 0, 1 and 10 those rows move to 10 or 11 and drop out of the selection. Reads use the
 * shared AppState.mainDb and writes take a database argument. Columns are handled by position, so
 * the column list, type list, CREATE statement, readFromCursor and insert must agree on order.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * 振動設定
 */
public class VibrateRecord {
    
    /**
     * DALVAREN_SEND 未送信、再送の設定値と送信時の加算値
     */
	public static int pendingSendValue = 0;
	/**
	 * sendIncrement and retrySendValue, like pendingSendValue above, are public, static and not
	 * final. A change made anywhere alters every SQL string built afterwards and the starting
	 * value of new records. With 0, 10 and 1, a pending row goes to 10 and a retry row goes to 11.
	 */
	public static int sendIncrement = 10;
	public static int retrySendValue = 1;
	
	/**
	 * カラム数
	 */
	private static final int columnCount = getColumnNames().length;
	
	/**
	 *	 ID
	 */
	private int id;
    /**
     *	 MEAS_YEAR
     */
	private int year;
    /**
     *	 MEAS_MONTH
     */
	private int month;
    /**
     *	 MEAS_DAY
     */
	private int day;
    /**
     *	 MEAS_HOUR
     */
	private int hour;
    /**
     *	 MEAS_MINUTE
     */
	private int minute;
    /**
     *	 LEVEL
     */
	private int level;
    /**
     *	 CLEAR_FLG
     */
	private int clearFlg;
    /**
     *	 DALVAREN_SEND
     */
	private int dalvarenSend;
	
    // Constructores--------------------------------------------------------------------------------

    /**
     * コンストラクタ<br>
     */
    public VibrateRecord() {

        // 初期値の設定
    	dalvarenSend = pendingSendValue;
    }

    // Setters--------------------------------------------------------------------------------------

    /**
     * 日を設定します。<br>
     *
     * @param day 日
     */
    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * 月を設定します。<br>
     *
     * @param month 月
     */
    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * 年を設定します。<br>
     *
     * @param year 年
     */
    public void setYear(int year) {
        this.year = year;
    }

    public void setClearFlg(int clearFlg)
    {
    	this.clearFlg = clearFlg;
    }
    
    public void setId(int id)
    {
    	this.id = id;
    }
    
    public void setLevel(int level)
    {
    	this.level = level;
    }
    
    // Getters--------------------------------------------------------------------------------------

    /*** 
     * カラム名を取得
     * 
     * @return カラム一覧
     */
    public static String[] getColumnNames(){
    	// Index 0 is ID, which insert skips. Indexes 1 to 5 are the date and time columns used by
    	// the ORDER BY clauses.
    	String[] ret =
    	{ 
			"ID", 
			"MEAS_YEAR", 
			"MEAS_MONTH",
			"MEAS_DAY", 
			"MEAS_HOUR", 
			"MEAS_MINUTE",
			"LEVEL", 
			"CLEAR_FLG", 
			"DALVAREN_SEND"
		};
    	return ret;
    }
    
    /*** 
     * カラムデータ型を取得
     * 
     * @return カラムデータ型一覧
     */
    public static String[] getColumnTypes(){
    	// ID's type carries PRIMARY KEY AUTOINCREMENT, so SQLite assigns the value when insert
    	// leaves the column out.
    	String[] ret =
    	{ 
			"INTEGER PRIMARY KEY AUTOINCREMENT",
			"INTEGER", 
			"INTEGER", 
			"INTEGER", 
			"INTEGER", 
			"INTEGER", 
			"INTEGER", 
			"INTEGER", 
			"INTEGER" 
		};
    	
    	return ret;
    }
    
    /*** 
     * 作成用SQLの取得
     * 
     * @return 作成用SQLの取得
     */
    public static String getCreateTableSql(){
        String ret;
        // The column order matches getColumnNames, which readFromCursor relies on when reading
        // SELECT * results.
        ret = " CREATE TABLE T_VIBRATE_DT  (" +
              "      ID                             INTEGER PRIMARY KEY AUTOINCREMENT," +
              "      MEAS_YEAR                      INTEGER," +
              "      MEAS_MONTH                     INTEGER," +
              "      MEAS_DAY                       INTEGER," +
              "      MEAS_HOUR                      INTEGER," +
              "      MEAS_MINUTE                    INTEGER," +
              "      LEVEL                          INTEGER," +
              "      CLEAR_FLG                      INTEGER," +
              "      DALVAREN_SEND                     INTEGER" +
              "  ) ";

        return ret;
    }

    /***
     * カラム数を取得
     * 
     * @return カラム数
     */
    public static int getColumnCount(){
    	// Fixed at class load from getColumnNames: 9.
    	return(columnCount);
    }

    /***
     * テーブル名
     * 
     * @return テーブル名
     */
    public static String getTableName(){
    	return("T_VIBRATE_DT");
    }

    /**
     * DALVAREN_SENDを更新する。未送信時(DALVAREN_SEND = 0)、再送時(DALVAREN_SEND = 1)のデータが対象。
     * @param db データベースオブジェクト
     */
    public static void incrementDalvarenSend(SQLiteDatabase db){
    	String sql;
    	
    	try{
	        sql = "";
	        sql += "UPDATE " + getTableName() + " ";
	        
	        // Example with the defaults: rows at 0 become 10 and rows at 1 become 11. Rows with
	        // any other value are left alone.
	        sql += "   SET DALVAREN_SEND = DALVAREN_SEND + " + sendIncrement + " ";
	        sql += " WHERE (DALVAREN_SEND = " + pendingSendValue + " ";
	        sql += "   OR   DALVAREN_SEND = " + retrySendValue + ") ";
	        
	    	db.execSQL(sql);
	    	
	        // An exception from either statement is caught here, and the method returns normally.
	        db.execSQL("commit");		//ここでコミット
    	}catch(Exception ex){
    	}
    }
    
    /**
     * DALVAREN_SENDを更新する。未送信時(DALVAREN_SEND = 0)、再送時(DALVAREN_SEND = 1)のデータのうち、日付が指定期間内のデータが対象。
     * @param db データベースオブジェクト
     * @param year1 開始年
     * @param month1 開始月
     * @param day1 開始日
     * @param year2 終了年
     * @param month2 終了月
     * @param day2 終了日
     */
    public static void incrementDalvarenSendPeriod(SQLiteDatabase db, int year1, int month1, int day1, int year2, int month2, int day2){
    	String sql;
    	
    	try{
	        sql = "";
	        sql += "UPDATE " + getTableName() + " ";
	        
	        sql += "   SET DALVAREN_SEND = DALVAREN_SEND + " + sendIncrement + " ";
	        sql += " WHERE (DALVAREN_SEND = " + pendingSendValue + " ";
	        sql += "   OR   DALVAREN_SEND = " + retrySendValue + ") ";
	        sql += "   AND (MEAS_YEAR * 10000 + ";
	        sql += "        MEAS_MONTH * 100 + ";
	        sql += "        MEAS_DAY) >= ";
	        // month*100+day stays under 10000, so packed values keep date order: month 3 day 5
	        // adds 305, and month 12 day 31 adds 1231. Both ends of the range are inclusive.
	        sql += (year1 * 10000 + month1 * 100 + day1);
	        sql += "   AND (MEAS_YEAR * 10000 + ";
	        sql += "        MEAS_MONTH * 100 + ";
	        sql += "        MEAS_DAY) <= ";
	        sql += (year2 * 10000 + month2 * 100 + day2);
	        
    		db.execSQL(sql);
    		
	        db.execSQL("commit");		//ここでコミット
    	}catch(Exception ex){
    	}
    }
    
    /*** 
     * Cursorから読み込む
     * 
     * @param cur カーソル位置
     */
    public void readFromCursor(SQLiteCursor cur){
    	try{
	    	int i = 0;
			// Positions 0 to 8 must match the table's column order. loadById, loadPeriod and
			// loadPendingSend all pass cursors from SELECT * on this table. An exception stops the
			// reads partway, and the later fields keep their old values.
			id = cur.getInt(i); i ++;
			year = cur.getInt(i); i ++;
			month = cur.getInt(i); i ++;
			day = cur.getInt(i); i ++;
			hour = cur.getInt(i); i ++;
			minute = cur.getInt(i); i ++;
			level = cur.getInt(i); i ++;
			clearFlg = cur.getInt(i); i ++;
			dalvarenSend = cur.getInt(i); i ++;
    	}catch(Exception ex){
    	}
    }

    /**
     * 削除
     * 
     */

    public void deleteById(SQLiteDatabase db){

        String sql;

        try{
        	// Deletes by the id field. insert does not store the new ID back into that field, so
        	// id must first be set through setId, readFromCursor or a load, or no row will match.
        	sql = 
                    "DELETE" +
                    " FROM " + getTableName() + " " +
                    " WHERE " +
                    		"ID = " + id
            ;

        	db.execSQL(sql);
        }catch(Exception ex){
        }
    }
    
    /***
     * ここでは主キーでロードします。
     * 
     * @return 取得結果
     */
    public boolean loadById(){
    	Boolean ret = false;
        String sql;
    	try{
    		SQLiteCursor cur = null;
    		
    		sql = " SELECT *" +
    			  "    FROM " + getTableName() + " " +
            	  " WHERE " +
            	  		getColumnNames()[0] + " = " + id + " "	//ID
            ;
            
        	cur = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
	    	int len = cur.getCount();
	    	cur.moveToFirst();
	    	for(int idx=0; idx<len; idx++){
	    		readFromCursor(cur);
	    		cur.moveToNext();
	    	}
	    	cur.close();
	    	
	    	// True whether or not a row matched; with no match, the fields keep their previous
	    	// values.
	    	ret = true;
    	}catch(Exception ex){
    		ret = false;
    	}
    	return ret;
    }
    
    /**
     * 指定期間内のデータを読み込む
     * @param list 読込先リスト
     * @param year1 開始年
     * @param month1 開始月
     * @param day1 開始日
     * @param year2 終了年
     * @param month2 終了月
     * @param day2 終了日
     * @return 取得結果
     */
    public boolean loadPeriod(ArrayList<VibrateRecord> list, int year1, int month1, int day1, int year2, int month2, int day2){
    	Boolean ret = false;
        String sql;
    	try{
    		SQLiteCursor cur = null;
    		
    		sql = "";
    		sql += "SELECT * FROM " + getTableName();

    		// Rows with a NULL MEAS_YEAR are left out. The packed-date test then keeps entries
    		// from the start day through the end day inclusive.
    		sql += " WHERE MEAS_YEAR IS NOT NULL ";
    		
	    	sql += "   AND (MEAS_YEAR * 10000 + ";
	        sql += "        MEAS_MONTH * 100 + ";
	        sql += "        MEAS_DAY) >= ";
	        sql += (year1 * 10000 + month1 * 100 + day1);
	        sql += "   AND (MEAS_YEAR * 10000 + ";
	        sql += "        MEAS_MONTH * 100 + ";
	        sql += "        MEAS_DAY) <= ";
	        sql += (year2 * 10000 + month2 * 100 + day2);
	        
            // Sorted ascending by year, month, day, hour and minute, so the list comes out in time
            // order.
            sql +=      " ORDER BY " +
			    		getColumnNames()[1] + " , " +	//MEAS_YEAR
			    		getColumnNames()[2] + " , " +	//MEAS_MONTH
			            getColumnNames()[3] + " , " +	//MEAS_DAY
			            getColumnNames()[4] + " , " +	//MEAS_HOUR
			            getColumnNames()[5] + "  "	//MEAS_MINUTE
            ;

        	cur = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
	    	int len = cur.getCount();
	    	cur.moveToFirst();
	    	// Results are appended to list without clearing it. If an exception occurs partway,
	    	// the rows already added stay in list and false is returned.
	    	for(int idx=0; idx<len; idx++){
	    		VibrateRecord rec = new VibrateRecord();
	    		rec.readFromCursor(cur);
	    		list.add(rec);
	    		cur.moveToNext();
	    	}
	    	
	    	cur.close();
	    	ret = true;
    	}catch(Exception ex){
    		ret = false;
    	}
    	return ret;
    }

	/**
	 * 未送信・再送対象のデータを読み込みます。
	 * @param list 読込先リスト
	 * @return 取得結果
	 */
	public boolean loadPendingSend(ArrayList<VibrateRecord> list){
		Boolean ret = false;
        String sql;
    	try{
    		SQLiteCursor cur = null;
    		
    		sql = "";
    		sql += "SELECT * FROM " + getTableName();

    		// With the defaults, this selects DALVAREN_SEND 0 or 1, the same rows the increment
    		// methods move on.
    		sql += " WHERE (DALVAREN_SEND = " + pendingSendValue + " ";
    		sql += "  OR DALVAREN_SEND = " + retrySendValue + ") ";
	        
            sql +=      " ORDER BY " +
			    		getColumnNames()[1] + " , " +		//MEAS_YEAR
			    		getColumnNames()[2] + " , " +		//MEAS_MONTH
			            getColumnNames()[3] + " , " +		//MEAS_DAY
			            getColumnNames()[4] + " , " +	//MEAS_HOUR
			            getColumnNames()[5] + "  "	//MEAS_MINUTE

            ;

        	cur = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
	    	int len = cur.getCount();
	    	cur.moveToFirst();
	    	for(int idx=0; idx<len; idx++){
	    		VibrateRecord rec = new VibrateRecord();
	    		rec.readFromCursor(cur);
	    		list.add(rec);
	    		cur.moveToNext();
	    	}
	    	
	    	cur.close();
	    	ret = true;
    	}catch(Exception ex){
    		ex .getMessage();
    		ret = false;
    	}
    	return ret;
	}

    /***
     * 登録
     * 
     * @param db データベースオブジェクト
     */
    public void insert(SQLiteDatabase db) {
        String sql;

        try {

			sql = "INSERT INTO " + getTableName() + " (";
			// Starts at 1 so ID is left out and assigned by AUTOINCREMENT; the last column gets no
			// trailing comma. With nine names, this lists MEAS_YEAR through DALVAREN_SEND.
			for (int i = 1; i < getColumnNames().length; i++) {
				if (i == (getColumnNames().length - 1)) {
					sql += " " + getColumnNames()[i] + " ";
				} else {
					sql += " " + getColumnNames()[i] + ", ";
				}
			}
			sql += ") values ( ";

			// The values follow the column list above in the same order. Each is an int written as
			// an SQL number literal.
			sql += "  " + year + ", ";		// MEAS_YEAR
			sql += "  " + month + ", ";		// MEAS_MONTH
			sql += "  " + day + ", ";		// MEAS_DAY
			sql += "  " + hour + ", ";		// MEAS_HOUR
			sql += "  " + minute + ", ";		// MEAS_MINUTE
			sql += "  " + level + ", ";		// LEVEL
			sql += "  " + clearFlg + ", ";	// CLEAR_FLG
			sql += "  " + dalvarenSend + " ";	// DALVAREN_SEND
            sql += " ) ";

            db.execSQL(sql);
            db.execSQL("commit");
        } catch (Exception ex) {
        }
    }

	public int getClearFlg()
	{
		return(clearFlg);
	}
	
	public String getClearMark()
	{
		// Only 0 shows ×; 1 and any other value show ○.
		if (clearFlg == 1) {
			return "○";
		}
		else if (clearFlg == 0) {
			return "×";
		}
		else {
			return "○";
		}
	}
	
	public int getId()
	{
		return(id);
	}
	
	public int getLevel()
	{
		return(level);
	}
	
    /**
     * 日付文字列を取得<br>
     * 
     * @return date string
     */
	public String getDateString()
	{
		// Zero-padded year, month and day: year 7, month 3 and day 5 give "00070305".
		return(String.format("%04d%02d%02d", year, month, day));
	}
	
    /**
     * 日を取得<br>
     * 
     * @return day
     */
    public int getDay()
    {
    	return(day);
    }

    /**
     * 時間を取得
     * 
     * @return 取得結果
     */
    public int getHour()
    {
        return hour;
    }

    /**
     * 分を取得
     * 
     * @return 取得結果
     */
    public int getMinute()
    {
        return minute;
    }
    
    /**
     * 月を取得<br>
     * 
     * @return month
     */
    public int getMonth()
    {
    	return(month);
    }
    
    /**
     * 時刻文字列を取得
     * 
     */
    public String getTimeString() {
        // Zero-padded: hour 9 and minute 5 give "0905".
        return String.format("%02d%02d", hour, minute);
    }
    
    /**
     * 年を取得<br>
     * 
     * @return year
     */
    public int getYear()
    {
    	return(year);
    }
}
