/*
 * Holds a table name and a log ID for log record subclasses, and deletes every row of a named
 * table. deleteAllRows uses its tableName argument, not the tableName field, so the two can
 * differ.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * ログレコードの基底クラス
 */
public abstract class LogRecordBase {

    /** テーブル名 */
    protected String tableName;
    /** ログID */
    protected int logId;

    /***
     * 指定したテーブルのすべてのレコードを削除
     * 
     * @param db データベースオブジェクト
     * @param tableName テーブル名
     */
    public void deleteAllRows(SQLiteDatabase db, String tableName){
    	try{
    		// A failure is written through AppState.logError and is not thrown to the caller.
    		db.execSQL(
   		           "DELETE FROM " + tableName + " "
    		);
    	}catch(Exception ex){
    		AppState.logError("BASE_LOG_DB delete err! " + 
							  "msg=" + ex.getMessage());
    	}
    }
    
    // Getters--------------------------------------------------------------------------------------
    
    /**
     * テーブル名を取得する<br>
     *
     * @return tableName
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * ログIDを取得する<br>
     *
     * @return logId
     */
    public int getLogId() {
        return logId;
    }

    /**
     * テーブル名を設定する<br>
     *
     * @param tableName テーブル名
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    
}
