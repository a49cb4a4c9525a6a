/*
 * Maps rows of the T_LOG_SVT log table to objects and back. The static members give the schema.
 * selectAll queries AppState.mainDb and fills one entry per row through readCursor. insert writes
 * this entry's fields through the database handle it is given. readCursor reads by column
 * position, so the SELECT * order, columnNames and createTableSql must stay in step. The logId and
 * tableName fields come from LogRecordBase, and tableName carries the ENTRY_DATETIME value on both
 * read and insert.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class SvtLogEntry extends LogRecordBase {

	// ログテーブル定義(テーブル名：T_LOG_SVT)
	private String userId;
	private String ipAddr;
	private int    sendMode;
	private String startDate;
	private String endDate;
	private int    sendKbn;
	

	// DBテーブル情報
	//  テーブル名
	private static final String TABLE_NAME = "T_LOG_SVT";
	
	//  テーブル名取得
	public static String tableName() {
		return TABLE_NAME;
	}
	//  各テーブルのカラム名取得
	public static String[] columnNames() {
		final String[] columnNames = { 
			"ID", 					// ＩＤ
			"ENTRY_DATETIME", 		// 登録日時
			"USER_ID",  			// ユーザID
			"IP_ADDR", 				// IPアドレス
			"SEND_MODE", 			// 送信モード
			"START_DATE",  			// 開始日付
			"END_DATE", 			// 終了日付
			"SEND_KBN" 				// 送信区分
		};
		return columnNames;
	}
	//  各テーブルのカラム型取得
	public static String[] columnTypes() {
		final String[] columnTypes = { 
			"INTEGER PRIMARY KEY AUTOINCREMENT", 		// ＩＤ
			"TEXT", 									// 登録日時
			"TEXT",  									// ユーザID
			"TEXT", 									// IPアドレス
			"INTEGER", 									// 送信モード
			"TEXT",  									// 開始日付
			"TEXT", 									// 終了日付
			"INTEGER" 									// 送信区分
		};
		return columnTypes;
	}
	//  各テーブルのテーブル作成文取得
	public static String createTableSql() {
		StringBuilder sb1 = new StringBuilder();
		sb1.append(" CREATE TABLE ");				sb1.append(TABLE_NAME);					sb1.append("  ( ");
		// AUTOINCREMENT makes SQLite never reuse an ID, even one freed by deleting the highest
		// row, so log IDs only grow.
		sb1.append("     ID                INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb1.append("     ENTRY_DATETIME    TEXT, ");
		sb1.append("     USER_ID           TEXT, ");
		sb1.append("     IP_ADDR           TEXT, ");
		sb1.append("     SEND_MODE         INTEGER, ");
		sb1.append("     START_DATE        TEXT, ");
		sb1.append("     END_DATE          TEXT, ");
		sb1.append("     SEND_KBN          INTEGER ");
		sb1.append(" ) ");
        return sb1.toString();
	}
	//  各テーブルのテーブル作成文取得
	public static String createTableSqlCopy() {
		// Builds text identical to createTableSql.
		StringBuilder sb1 = new StringBuilder();
		sb1.append(" CREATE TABLE ");				sb1.append(TABLE_NAME);					sb1.append("  ( ");
		sb1.append("     ID                INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb1.append("     ENTRY_DATETIME    TEXT, ");
		sb1.append("     USER_ID           TEXT, ");
		sb1.append("     IP_ADDR           TEXT, ");
		sb1.append("     SEND_MODE         INTEGER, ");
		sb1.append("     START_DATE        TEXT, ");
		sb1.append("     END_DATE          TEXT, ");
		sb1.append("     SEND_KBN          INTEGER ");
		sb1.append(" ) ");
        return sb1.toString();
	}
	
	// 総カラム数
	private static final int columnCount = columnNames().length;
	/**
	 * Returns 8, the number of entries in columnNames.
	 */
	public static int getColumnCount() {
		return columnCount;
	}
	
	// 送信モード固定値
	public static int SEND_MODE_ONE = 1;
	public static int SEND_MODE_TWO = 2;
	
	// 送信区分固定値
	public static int SEND_KBN_DEFAULT 	= 1;
	
	// 全件データ取得
	public boolean selectAll(ArrayList<SvtLogEntry> returnList){
		// Rows are appended to returnList, which is never cleared first, so a list passed in with
		// entries keeps them.
		Boolean  successFlg; 
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM "); sb.append(TABLE_NAME);
			sb.append(" ORDER BY ID  ");
			
			// A null selection-argument array is passed because the statement has no placeholders.
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sb.toString(), null);
			// The loop runs getCount times, starting from the first row. With zero rows, the loop
			// body never runs, the list is unchanged, and true is returned.
			int cnt = cursor.getCount();
			cursor.moveToFirst();
			for (int i=0; i<cnt; i++) {
				SvtLogEntry entity = new SvtLogEntry();
				entity.readCursor(cursor);
				returnList.add(entity);
				cursor.moveToNext();
			}
			cursor.close();
			successFlg = true;
		} catch (Exception e) {
			// Any exception gives false, but entries added before the failure stay in returnList.
			successFlg = false;
		}
		return successFlg;
	}

	/**
	 * Writes through the given db, not through AppState.mainDb. ID is left out so AUTOINCREMENT
	 * assigns it. Returns false on any exception.
	 */
	public boolean insert(SQLiteDatabase db){
		try {
			String strSql = "";
			// Seven columns are listed and seven placeholders follow, in the same order as the
			// bind array below.
			strSql = strSql + "INSERT INTO " + TABLE_NAME + " (";
			strSql = strSql + "ENTRY_DATETIME" + ", ";
			strSql = strSql + "USER_ID, ";
			strSql = strSql + "IP_ADDR, ";
			strSql = strSql + "SEND_MODE, ";
			strSql = strSql + "START_DATE, ";
			strSql = strSql + "END_DATE, ";
			strSql = strSql + "SEND_KBN ";
			strSql = strSql + ") values ( ";
			// Text fields are bound as they are. Unset text fields are
			// stored as SQL NULL.
			strSql = strSql + "  ?, ";
			strSql = strSql + "  ?, ";
			strSql = strSql + "  ?, ";
			strSql = strSql + "   ?, ";
			strSql = strSql + "   ?, ";
			strSql = strSql + "   ?, ";
			strSql = strSql + "   ? ";
			strSql = strSql + " ) ";
			// 値はバインド引数で渡す
			db.execSQL(strSql, new Object[] {
					this.tableName,
					this.userId,
					this.ipAddr,
					this.sendMode,
					this.startDate,
					this.endDate,
					this.sendKbn });
			// execSQL throws on failure rather than returning a status, so reaching this line
			// means the statement ran.
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	public String getEndDate() {
		return endDate;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public int getSendKbn() {
		return sendKbn;
	}

	public int getSendMode() {
		return sendMode;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getUserId() {
		return userId;
	}

	
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public void setSendKbn(int sendKbn) {
		this.sendKbn = sendKbn;
	}

	public void setSendMode(int sendMode) {
		this.sendMode = sendMode;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void readCursor(SQLiteCursor cursor) {
		
		// Any exception from the cursor is swallowed. Fields read before it hold their new values,
		// and the rest keep what they held.
		try {
			// Reads by index in table column order: ID, ENTRY_DATETIME, USER_ID, IP_ADDR,
			// SEND_MODE, START_DATE, END_DATE, SEND_KBN. ENTRY_DATETIME lands in the inherited
			// tableName field.
			int pos = 0;
			this.logId		= cursor.getInt(pos++);		// ＩＤ 
			this.tableName	= cursor.getString(pos++);		// 登録日時 
			this.userId 	= cursor.getString(pos++);		// ユーザID
			this.ipAddr		= cursor.getString(pos++);		// IPアドレス
			this.sendMode	= cursor.getInt(pos++);			// 送信モード 	
			this.startDate	= cursor.getString(pos++); 	// 開始日付
			this.endDate	= cursor.getString(pos++); 		// 終了日付
			this.sendKbn	= cursor.getInt(pos++);			// 送信区分
		} catch (Exception e) {
		}
	}
}
