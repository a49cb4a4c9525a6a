/*
 * Keeps one emergency notice and moves it between its own fields, the T_EMERGENCY_DT SQLite table
 * and a web server. The static methods give the table name, the column names and SQL types in one
 * fixed order, and the CREATE statement; insert, update and readFromCursor all depend on that
 * order. receive posts the current emgId, parses the reply into the fields and replaces the
 * table's contents with this record. startUpload then posts the record's receive and check times
 * from a new thread and, on success, writes SEND_FLG 1 back. loadAll, exists and the upload thread
 * use the shared AppState.mainDb, and receive and the upload both write AppState.urlPrefix.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import app.http.HttpPostSender;
import FeatureGateOne.ConnectivityChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

/**
 * 緊急アラート
 */
public class EmergencyAlert {

    /** カラム数 */
    private static final int columnCount = getColumnNames().length;

    /** 配信ID */
    private int emgId;
    /** タイトル */
    private String title;
    /** 本文 */
    private String message;
    /** 有効期限 */
    private String expiredDate;
    /** 受信日時 */
    private String receiveDatetime;
    /** 確認フラグ */
    private int checkFlg;
    /** 通知確認日時 */
    private String checkDatetime;
    /** 送信フラグ */
    private int sendFlg;

    /**
     * カラム名を取得します。<br>
     * 
     * @return 取得結果
     */
    public static String[] getColumnNames() {
    	
    	// The order here is the table's column order. insert and update address columns by index 0
    	// to 7, and readFromCursor reads cursor positions in the same sequence. A reordered or
    	// added column must therefore be changed in all of them and in getCreateTableSql too.
    	String[] columnNames = {
    	        "EMG_ID",
    	        "TITLE",
    	        "MESSAGE",
    	        "EXPIRED_DATE",
    	        "RECEIVE_DATETIME",
    	        "CHECK_FLG",
    	        "CHECK_DATETIME",
    	        "SEND_FLG",
    	    }
    	;
    	return columnNames;
    }

    /**
     * カラムデータ型を取得します。<br>
     * 
     * @return 取得結果
     */
    public static String[] getColumnTypes() {
        
    	// Entry n is the SQL type of column n from getColumnNames, so the two arrays must keep the
    	// same length and order.
    	String[] columnTypes = {
    	        "INTEGER",
    	        "TEXT",
    	        "TEXT",
    	        "TEXT",
    	        "TEXT",
    	        "INTEGER",
    	        "TEXT",
    	        "INTEGER",
    	    }
    	;
    	return columnTypes;
    }
    
    /**
     * CreateTableSQLを取得します。<br>
     * 
     * @return 取得結果
     */
    public static String getCreateTableSql() {
        
    	// The column order matches getColumnNames, which readFromCursor relies on when it reads
    	// SELECT * results by position. No key or constraint is declared, so the table can hold
    	// several rows with the same EMG_ID.
    	String sql = 
      	             " CREATE TABLE T_EMERGENCY_DT  (" +
                     "      EMG_ID                    INTEGER," +
                     "      TITLE                     TEXT," +
                     "      MESSAGE                   TEXT," +
                     "      EXPIRED_DATE              TEXT," +
                     "      RECEIVE_DATETIME          TEXT," +
                     "      CHECK_FLG                 INTEGER," +
                     "      CHECK_DATETIME            TEXT," +
                     "      SEND_FLG                  INTEGER" +
                     "  ) "
    	;
    	return sql;
    }

    /**
     * カラム数を取得します。<br>
     * 
     * @return 取得結果
     */
    public static int getColumnCount() {
        // Computed once at class load from getColumnNames, so it is 8 while that list has eight
        // names.
        return columnCount;
    }

    /**
     * テーブル名を取得します。<br>
     * 
     * @return 取得結果
     */
    public static String getTableName() {
        return (
        		"T_EMERGENCY_DT"
        );
    }

    /***
     * 全レコード削除
     * 
     * @param db データベースオブジェクト
     */
    public void deleteAll(SQLiteDatabase db){
    	try{
    		// Removes every row. A failure from execSQL is caught here and not passed to the
    		// caller.
    		db.execSQL(
        		           " DELETE FROM " + getTableName()
            );
    	}catch(Exception ex){
    	}
    }
    
    /***
     * 全レコード読込
     * 
     * @return 取得結果
     */
    public boolean loadAll(){
    	Boolean ret = false;
    	try{
    		SQLiteCursor cur = null;
    		// Reads from the shared AppState.mainDb, not from a handle passed in. Each row
    		// overwrites the same fields, so with several rows the instance ends up holding the
    		// last one the cursor returns.
    		cur = (SQLiteCursor)AppState.mainDb.rawQuery("SELECT * FROM " + getTableName(), null);
    		int len = cur.getCount();
    		cur.moveToFirst();
    		for(int idx=0; idx<len; idx++){
    			readFromCursor(cur);
    			cur.moveToNext();
    		}
    		cur.close();
    		// True also when the table is empty; the fields then keep whatever they held before.
    		ret = true;
    	}catch(Exception ex){
    		ret = false;
    	}
    	return ret;
    }
    
    /***
     * 登録
     * 
     * @param db データベースオブジェクト
     */
    public void insert(SQLiteDatabase db){
    	try{
    		ContentValues cv = new ContentValues();
    		
    		// ContentValues keys come from getColumnNames by index, so index n here must name the
    		// column that the field on the same line is stored in.
    		cv.put(getColumnNames()[0], emgId);
    		cv.put(getColumnNames()[1], title);
    		cv.put(getColumnNames()[2], message);
    		cv.put(getColumnNames()[3], expiredDate);
    		cv.put(getColumnNames()[4], receiveDatetime);
    		cv.put(getColumnNames()[5], checkFlg);
    		cv.put(getColumnNames()[6], checkDatetime);
    		cv.put(getColumnNames()[7], sendFlg);
    		
    		// Adds a row without checking for an existing one with the same EMG_ID. receive calls
    		// deleteAll first, so after both steps succeed the table holds only this record.
    		db.insert(getTableName(), null, cv);
    	}catch(Exception ex){
    	}
    }    

    /***
     * 更新
     * 
     * @param db データベースオブジェクト
     */
    public void update(SQLiteDatabase db){
    	try{
    		ContentValues cv = new ContentValues();
    		
    		cv.put(getColumnNames()[0], emgId);
    		cv.put(getColumnNames()[1], title);
    		cv.put(getColumnNames()[2], message);
    		cv.put(getColumnNames()[3], expiredDate);
    		cv.put(getColumnNames()[4], receiveDatetime);
    		cv.put(getColumnNames()[5], checkFlg);
    		cv.put(getColumnNames()[6], checkDatetime);
    		cv.put(getColumnNames()[7], sendFlg);
    		
    		// With a null WHERE clause, this writes the fields into every row of the table, not
    		// only the row whose EMG_ID matches. After receive the table holds a single row, so in
    		// that case the two are the same.
    		db.update(getTableName(), cv, null, null);
    	}catch(Exception ex){
    	}
    }
    
    // Getters--------------------------------------------------------------------------------------
    
    /**
     * 通知確認日時を取得します。<br>
     *
     * @return 通知確認日時
     */
    public String getCheckDatetime() {
        return checkDatetime;
    }

    /**
     * 確認フラグを取得します。<br>
     * 
     * @return 確認フラグ
     */
    public int getCheckFlg() {
        return checkFlg;
    }

    /**
     * 配信ID を取得します。<br>
     *
     * @return 配信ID
     */
    public int getEmgId() {
        return emgId;
    }

    /**
     * 有効期限を取得します。<br>
     *
     * @return 有効期限
     */
    public String getExpiredDate() {
        return expiredDate;
    }

    /**
     * 本文を取得します。<br>
     *
     * @return 本文
     */
    public String getMessage() {
        return message;
    }

    /**
     * 受信日時を取得します。<br>
     *
     * @return 受信日時
     */
    public String getReceiveDatetime() {
        return receiveDatetime;
    }

    /**
     * 送信フラグを取得します。<br>
     *
     * @return 送信フラグ
     */
    public int getSendFlg() {
        return sendFlg;
    }

    /**
     * 緊急情報を受信する<br>
     *
     * @param db データベースオブジェクト
     * @param pathname WebApiパス
     * @return true:成功,false:失敗
     */
    public boolean receive(SQLiteDatabase db, String pathname) {
        boolean ret = false;
        try {
            // This writes the shared AppState.urlPrefix as a side effect. UploadTask.run later
            // overwrites it with a different value.
            AppState.urlPrefix = pathname;

            HttpPostSender APIpli = null;
            // When isAvailable() is true the URL omits AppState.urlPrefix. Otherwise it is
            // inserted between urlScheme and getEmgInfoUrl.
            if(ConnectivityChecker.isAvailable()) {
                APIpli = new HttpPostSender( true
                                            , AppConstants.urlScheme
                                            + AppConstants.getEmgInfoUrl
                                          );
            }else{
                APIpli = new HttpPostSender( true
                                            , AppConstants.urlScheme
                                            + AppState.urlPrefix
                                            + AppConstants.getEmgInfoUrl
                                          );
            }

            // リクエストパラメータの設定
            APIpli.addParam("EMG_ID",       String.valueOf(emgId));
            APIpli.addParam("SEND_TIME",    AppState.currentTimestamp());
            APIpli.addParam("DEVICE_INFO",  AppState.getDeviceInfo());
            APIpli.addParam("APPLI_INFO",   AppState.getOsVersionInfo());

            // Only a true result from sendForString leads to parsing and storing. On false, the
            // table is left as it was and the method returns false.
            if(APIpli.sendForString()){
                // 受信結果を分解して保存し直す
                String str = APIpli.getBody();
                // Limit -1 keeps trailing empty fields, so a reply such as "a,,b,,c,," splits into
                // four entries, the last one empty. Index 0 is not read; indexes 1 to 3 give
                // title, message and expiry. A reply with fewer than four fields throws on
                // indexing, is caught, and ends with false before the table is touched.
                String[] rec = str.split(",,", -1);

                title               = UrlEncodeUtil.unpadSeparators(rec[1]);
                message             = UrlEncodeUtil.unpadSeparators(rec[2]);
                expiredDate         = rec[3];
                // The receive time is the local time of parsing, not a value from the reply.
                // checkDatetime is not reset, so it goes into the new row as the instance holds
                // it.
                receiveDatetime     = AppState.currentTimestamp();
                checkFlg            = 0;
                sendFlg             = 0;

                // Delete runs before insert so the table is left with just this record. Both
                // methods catch their own exceptions, so ret becomes true even if either of them
                // fails.
                deleteAll(db);
                insert(db);

                ret = true;
            }
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * タイトルを取得します。<br>
     *
     * @return タイトル
     */
    public String getTitle() {
        return title;
    }

    /**
     * 存在確認
     * 
     */
    public boolean exists(){
        Boolean ret = false;
        String sql;
        int count = 0;
        try{
            SQLiteCursor cur = null;

            // Queries AppState.mainDb rather than a passed-in handle. Any matching row,
            // including duplicates, makes this return true.
            sql = "SELECT * FROM " + getTableName()
                    + " WHERE "
                    + getColumnNames()[0] + " = " + emgId + " "
                    ;

            cur = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            count = cur.getCount();
            cur.moveToFirst();

            for(int i=0; i<count; i++){
                cur.moveToNext();
            }
            cur.close();

            if(count > 0){
                ret = true;
            }

        }catch(Exception ex){
            // A failed query reports false, the same as finding no matching row.
            ret = false;
        }
        return ret;
    }

    /**
     * The send flag is set on ea, and the row is written from ea's fields.
     * SEND_FLG 1 reaches the table whichever instance ea is.
     */
    private class UploadTask implements Runnable {
        /**
         * context is kept only to read the default preferences and to get the UUID inside run,
         * which executes on the thread that startUpload creates.
         */
        private Context context;
        private EmergencyAlert ea;

        UploadTask(Context context, EmergencyAlert ea) {
            this.context = context;
            this.ea = ea;
        }

        @Override
        public void run() {
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // Sets AppState.urlPrefix to AppConstants.cloudPrefix. It is this value, not the one
                // receive stored, that the fallback URL uses.
                AppState.urlPrefix = AppConstants.cloudPrefix;

                HttpPostSender apliB = null;
                if(ConnectivityChecker.isAvailable()) {
                    apliB = new HttpPostSender( true
                            , AppConstants.urlScheme
                            + AppConstants.emgChkLogUrl
                    );
                }else{
                    apliB = new HttpPostSender( true
                            , AppConstants.urlScheme
                            + AppState.urlPrefix
                            + AppConstants.emgChkLogUrl
                    );
                }

                // アップロードパラメータの設定
                apliB.addParam("UUID",               AppState.getOrCreateUuid(context));
                // A missing prefeSMBGLoginID preference is sent as an empty string.
                apliB.addParam("USER_ID",            pref.getString("prefeSMBGLoginID", ""));
                // Every record value comes from ea, not from the enclosing instance that started
                // the task.
                apliB.addParam("EMG_ID",             String.valueOf(ea.getEmgId()));
                apliB.addParam("RECEIVE_DATETIME",   ea.getReceiveDatetime());
                apliB.addParam("CHECK_DATETIME",     ea.getCheckDatetime());
                apliB.addParam("SEND_TIME",          AppState.currentTimestamp());
                apliB.addParam("DEVICE_INFO",        AppState.getDeviceInfo());
                apliB.addParam("APPLI_INFO",         AppState.getOsVersionInfo());

                // Only a true result sets SEND_FLG. A failed post or any exception leaves ea's
                // flag and the table as they were.
                if(apliB.sendForString()){
                    // 送信済みにして更新
                    ea.setSendFlg(1);
                    // update uses a null WHERE clause, so SEND_FLG 1 and ea's other fields are
                    // written into every row of T_EMERGENCY_DT, from this worker thread.
                    ea.update(AppState.mainDb);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * アップロード処理を開始します。<br>
     *
     * @param context コンテキスト
     * @param ea 緊急アラート
     */
    public void startUpload(Context context, EmergencyAlert ea) {
        // Each call starts its own thread, so two calls in a row can run two posts at the same
        // time.
        try {
            // Returns at once with no result. The database write happens on the new thread through
            // AppState.mainDb.
            new Thread(new UploadTask(context, ea)).start();

        } catch (Exception ex) {
        }
    }

    /**
     * 通知確認日時を設定します。<br>
     *
     * @param checkDatetime 通知確認日時
     */
    public void setCheckDatetime(String checkDatetime) {
        this.checkDatetime = checkDatetime;
    }

    /**
     * 確認フラグを設定します。<br>
     *
     * @param checkFlg 確認フラグ
     */
    public void setCheckFlg(int checkFlg) {
        this.checkFlg = checkFlg;
    }

    /**
     * 配布IDを設定します。<br>
     *
     * @param emgId 配布ID
     */
    public void setEmgId(int emgId) {
        this.emgId = emgId;
    }

    /**
     * 送信フラグを設定します。<br>
     *
     * @param sendFlg 送信フラグ
     */
    public void setSendFlg(int sendFlg) {
        this.sendFlg = sendFlg;
    }

    /***
     * Cursorから読み込む
     * 
     * @param cur カーソル
     */
    public void readFromCursor(SQLiteCursor cur){
    	// Reads columns by position 0 to 7, so the cursor must come from SELECT * on this table,
    	// whose column order is set by getCreateTableSql. An exception stops the reads partway:
    	// fields before it are updated and the rest keep their old values.
    	try{
    		int i = 0;
    		emgId           = cur.getInt(i);	i++;
    		title           = cur.getString(i); i++;
    		message         = cur.getString(i); i++;
    		expiredDate     = cur.getString(i); i++;
    		receiveDatetime = cur.getString(i); i++;
    		checkFlg        = cur.getInt(i);	i++;
    		checkDatetime   = cur.getString(i); i++;
    		sendFlg         = cur.getInt(i);	i++;
    	}catch(Exception ex){
    	}
    }
}
