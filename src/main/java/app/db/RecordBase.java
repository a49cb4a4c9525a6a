/*
 * Gives table-backed record classes shared fields, plus SQL helpers that work on any table named
 * by the caller. The static updateDalvarenSend methods move unsent rows (DALVAREN_SEND 0 or 10) on
 * by 1 within a date or sync-time range, optionally skipping listed IDs. The instance methods fill
 * DEVICE_ID and SUB_ID where these are still 0, then build SYNC_KEY_DATETIME from them, so
 * updateDeviceIdAndSubId should run before updateSyncKeyDatetime. Every SQL helper catches its own
 * exception and logs it through AppState.logError; the boolean ones then return false. Each
 * construction reads MetaSetting from the database.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * データレコードのベースクラスです。<br>
 * 
 */
public abstract class RecordBase {

	/**
	 * Same as the Except variant with an empty ID list, so no NOT IN clause is added.
	 */
	public static void updateDalvarenSendPeriod(SQLiteDatabase db, String tableName, int year1, int month1, int day1, int year2, int month2, int day2){
		RecordBase.updateDalvarenSendPeriodExcept(db, tableName, year1,  month1,  day1,  year2,  month2,  day2, "");
	}
	
	/**
	 * Dates are packed as year*10000 + month*100 + day, e.g. Y, 3, 5 → Y*10000 + 305. Both bounds
	 * are inclusive. Only rows with DALVAREN_SEND 0 or 10 move, to 1 or 11. except_id is pasted into
	 * NOT IN as is, so it must be a comma-separated ID list such as "3,7". A null value throws
	 * inside the try, is logged, and leaves the table unchanged.
	 */
	public static void updateDalvarenSendPeriodExcept(SQLiteDatabase db, String tableName, int year1, int month1, int day1, int year2, int month2, int day2, String except_id){
		String sql;
		
		try{
			sql = "";
			
			sql += "UPDATE " + tableName + " ";
	        
	        sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 1 ";

	        sql += " WHERE (DALVAREN_SEND = 0 ";
	        sql += "   OR   DALVAREN_SEND = 10) ";
	        sql += "   AND (MEAS_YEAR * 10000 + ";
	        sql += "        MEAS_MONTH * 100 + ";
	        sql += "        MEAS_DAY) >= ";
	        // Example: month 12 and day 31 add 1231 to year*10000. For real dates month*100+day
	        // never passes 9999, so the packed numbers sort in the same order as the dates.
	        sql += (year1 * 10000 + month1 * 100 + day1);
	        sql += "   AND (MEAS_YEAR * 10000 + ";
	        sql += "        MEAS_MONTH * 100 + ";
	        sql += "        MEAS_DAY) <= ";
	        sql += (year2 * 10000 + month2 * 100 + day2);
	        
	        if (!except_id.equals("")) {
	            sql += " AND ID NOT IN ( " + except_id + ") ";
	        }
	        
			db.execSQL(sql);

		}catch(Exception ex){
			AppState.logError(tableName + "UpdateDalvarenSendKikan err! msg=" + ex.getMessage());
		}
	}

	/**
	 * Same as the Except variant with no IDs to skip.
	 */
	public static void updateDalvarenSendSyncDate(SQLiteDatabase db, String tableName, String syncdt1, String syncdt2){
		RecordBase.updateDalvarenSendSyncDateExcept(db, tableName, syncdt1,  syncdt2, "");
	}
	
	public static void updateDalvarenSendSyncDateExcept(SQLiteDatabase db, String tableName, String syncdt1, String syncdt2, String except_id){
		String sql;
		
		try{
			sql = "";
			
			sql += "UPDATE " + tableName + " ";
	        
	        sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 1 ";

	        sql += " WHERE (DALVAREN_SEND = 0 ";
	        sql += "   OR   DALVAREN_SEND = 10) ";
	        // The lower bound is inclusive and the upper exclusive, and the comparison is done as
	        // text. syncdt1 and syncdt2 must therefore use the same fixed-width digit layout as
	        // SYNC_ENT_DATETIME for text order to match time order. Both are pasted between single
	        // quotes unchanged.
	        sql += "   AND (SYNC_ENT_DATETIME >= '" + syncdt1 + "' ";
	        sql += "   AND  SYNC_ENT_DATETIME <  '" + syncdt2 + "') ";
	        
	        // An empty except_id adds no filter. Otherwise its text goes straight into NOT IN, so
	        // it must be a list such as "3,7"; a null throws, is logged, and leaves the table
	        // unchanged.
	        if (!except_id.equals("")) {
	            sql += " AND ID NOT IN ( " + except_id + ") ";
	        }
	        
			db.execSQL(sql);

		}catch(Exception ex){
			AppState.logError(tableName + "UpdateDalvarenSendSyncDate err! msg=" + ex.getMessage());
		}
	}
	////////////////////////////////////////////////////////////////////
	//
	//		SUB_ID の取得
	//
	////////////////////////////////////////////////////////////////
	abstract String getSubId();
	////////////////////////////////////////////////////////////////////
	//
	//		UpdateDeviceIDAndSubID
	//
	////////////////////////////////////////////////////////////////
	public boolean updateDeviceIdAndSubId(SQLiteDatabase db, String tableName, int device_id)
	{
		try {
			// These are two separate statements. If the second throws, the DEVICE_ID change from
			// the first stays in the table and false is returned. Only rows still at 0 are
			// changed, so rows that already have an ID keep it.
			db.execSQL(
			"UPDATE " + tableName + "  " +
			"SET DEVICE_ID = " + device_id + "  " +
			"WHERE DEVICE_ID = 0 ");

			// getSubId's text is pasted in as the SQL value, so it must be a valid SQL expression
			// such as a number. The same value goes to every row whose SUB_ID is 0.
			db.execSQL(
			"UPDATE " + tableName + "  " +
			"SET SUB_ID = " + getSubId() + "  " +
			"WHERE SUB_ID = 0 ");

		}catch(Exception ex){

			AppState.logError(tableName + "UpdateDeviceIDAndSubID err! msg=" + ex.getMessage() + 
							   						" device_id=" + String.valueOf(device_id));
			return false;
		}

		return true;
	}



	////////////////////////////////////////////////////////////////////////////////////////
	//
	//		updateSyncKeyDatetime
	//
	//	DEVICE_ID と SUB_ID をゼロ埋めして連結し、未設定のレコードに設定する
	//
	////////////////////////////////////////////////////////////////////////////////////////
	public boolean updateSyncKeyDatetime(SQLiteDatabase db, String tableName)
	{
		try {
			// Example: for DEVICE_ID 42, '0000'||42 is '000042' and its length is 2, so taking 5
			// characters from position 2 gives '00042'. SUB_ID 34 gives '000000000034' the same
			// way, and the key is '00042000000000034', 17 characters. A row whose DEVICE_ID is
			// still 0 gets a key starting '00000' and matches again on the next call, so DEVICE_ID
			// should be filled first.
			db.execSQL(
			"UPDATE " + tableName + "  " +
			"SET SYNC_KEY_DATETIME = ((substr('0000'||DEVICE_ID,length(DEVICE_ID),5)) || (substr('00000000000'||SUB_ID,length(SUB_ID),12))) "
			+ "WHERE substr(SYNC_KEY_DATETIME, 1, 5) = '00000'");

		}catch(Exception ex){

			AppState.logError(tableName + "UpdateSyncKeyDateTime err! msg=" + ex.getMessage());
			return false;
		}

		return true;
	}
	

    /**
     * 年
     */
    protected int year;
    
    /**
     * 月
     */
    protected int month;
    
    /**
     * 日
     */
    protected int day;
    
    /**
     * レコードID
     */
    protected int recordId;

    /**
     * UUID
     */
    protected String uuid = "";

    /**
     * ユーザID
     */
    protected String userId = "";
    
    /**
     * ログインID
     */
    protected String loginId = "";

    /**
     *	 DEVICE_ID
     */
	protected int deviceId;

	/**
	 *  message
	 */
	protected String message;

	/**
	 *  title
	 */
	protected String title;

    /**
     *	 LEVEL
     */
    protected int level;

    /**
     *	 CLEAR_FLG
     */
    protected int clearFlg;

    /**
     *	 STATUS
     */
    protected int status;

    /**
     *	 SYNC_ENT_DATETIME
     */
    protected String syncEntDatetime;

    /**
     *	 SYNC_KEY_DATETIME
     */
	protected String syncKeyDatetime;


    /**
     *	 FLAG
     */
	protected int flag;
    /**
     *	 TIMESTAMP
     */
	protected long timestamp;
    /**
     *	 SEND_TIME
     */
	protected String sendTime;
    /**
     *	 DEVICE_INFO
     */
	protected String deviceInfo;
    /**
     *	 APPLI_INFO
     */
	protected String appliInfo;

	/** SUB_ID, DELETE_FLG and DALVAREN_SEND of the records that keep them apart from the above. */
	protected int subId;
	protected int deleteFlg;
	protected int dalvarenSend;

    // Constructores--------------------------------------------------------------------------------

    /**
     * コンストラクタ<br>
     */
    public RecordBase() {
        // Each construction loads the meta setting to take its DEVICE_ID as the default level.
        MetaSetting setting = new MetaSetting();
        setting.loadFromDb();
        // deviceId starts at 0, the value updateDeviceIdAndSubId treats as unset in the DEVICE_ID
        // column.
        this.deviceId = 0;
        this.level = setting.getDeviceId();
        this.clearFlg = 0;
        this.status = 0;
        this.syncEntDatetime = "20130101000000000";
        this.syncKeyDatetime = "";
    }

    // Setters--------------------------------------------------------------------------------------

    /**
     * 日を設定します。<br>
     *
     * @param day 日(1-31)
     */
    public void setDay(int day) {
        this.day = day;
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
     * @param year 年(西暦)
     */
    public void setYear(int year) {
        this.year = year;
    }
    
    /**
     * These setters, and the matching getters below, are final, so subclasses cannot override
     * them. setTitle, setSubId and the date setters are not final.
     */
    public final void setStatus(int status)
    {
    	this.status = status;
    }
    
    public final void setLevel(int level)
    {
    	this.level = level;
    }
    
    public final void setDeviceId(int deviceId)
    {
    	this.deviceId = deviceId;
    }
    
    public final void setClearFlg(int clearFlg)
    {
    	this.clearFlg = clearFlg;
    }
    
    public final void setSyncEntDatetime(String syncEntDatetime)
    {
    	this.syncEntDatetime = syncEntDatetime;
    }
    
    public final void setSyncKeyDatetime(String syncKeyDatetime)
    {
    	this.syncKeyDatetime = syncKeyDatetime;
    }

	public void setTitle(String title)
	{
		this.title = title;
	}
    
    public void setSubId(int subId) {
        this.subId = subId;
    }

    public void setDeleteFlg(int deleteFlg) {
        this.deleteFlg = deleteFlg;
    }

    public void setDalvarenSend(int dalvarenSend) {
        this.dalvarenSend = dalvarenSend;
    }

    public final void setRecordId(int recordId)
    {
    	this.recordId = recordId;
    }

    // Getters--------------------------------------------------------------------------------------
    /**
     * 日を取得します。<br>
     *
     * @return 日(1-31)
     */
    public int getDay() {
        return day;
    }

    /**
     * 月を取得します。<br>
     *
     * @return 月
     */
    public int getMonth9() {
        return month;
    }

    /** The name most screens read the month by; the same value as getMonth9. */
    public int getMonth() {
        return month;
    }

    /** The name most screens read the year by; the same value as getYear9. */
    public int getYear() {
        return year;
    }

    /**
     * 年を取得します。<br>
     *
     * @return 年(西暦)
     */
    public int getYear9() {
        return year;
    }
    
    public String getTitle()
    {
    	return(title);
    }
    
    public final int getClearFlg()
    {
    	return(clearFlg);
    }
    
    public final int getDeviceId()
    {
    	return(deviceId);
    }
    
    public final String getSyncEntDatetime()
    {
    	return(syncEntDatetime);
    }
    
    public final String getSyncKeyDatetime()
    {
    	return(syncKeyDatetime);
    }
    
    public final int getLevel()
    {
    	return(level);
    }
    
    public final int getStatus()
    {
    	return(status);
    }
    
    public final int getRecordId()
    {
    	return(recordId);
    }

}
