/*
 * Maps rows of the T_LOG_DB_BACKUP table to objects. Static helpers give the table name, column
 * names, types and CREATE TABLE text, while each instance carries one row's DB size and save
 * category. insert writes one row with an autoincremented ID, and loadAll reads every row into a
 * list through readFromCursor. Both methods depend on the column order ID, ENTRY_DATETIME,
 * DB_SIZE, SAVE_KBN staying the same in every helper.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class DbBackupLog extends LogRecordBase {
	// ********************************************************	
	private static final int columnCount = DbBackupLog.columnNames().length;	
	// ********************************************************

	// ********************************************************
	// 項目
	// ********************************************************	
	// DBサイズ
	private int dbSize;
	// 保存先区分
	private int saveKbn;
	
	// #####################
	// 静的メソッド(static)
	// #####################

	// テーブル名を取得
	public static String tableName() {
		return "T_LOG_DB_BACKUP";
	}

	// カラム数を取得
	public static int columnCount() {
		return columnCount;
	}

	// テーブル項目名配列を取得
	public static String[] columnNames() {
		return new String[]{
				"ID",
				"ENTRY_DATETIME",
				"DB_SIZE",
				"SAVE_KBN",
		};
	}
	
	// テーブル項目型配列を取得
	public static String[] columnTypes() {
		return new String[]{
				"INTEGER PRIMARY KEY AUTOINCREMENT",
				"TEXT",
				"INTEGER",
				"INTEGER"
		};
	}
	
	// CREATE TABLE SQL文字列を取得
	public static String createTableSql() {
		
		String sql = "";
		sql += " CREATE TABLE T_LOG_DB_BACKUP  ";
		sql += "(";
		sql += "      ID                INTEGER PRIMARY KEY AUTOINCREMENT,";
		sql += "      ENTRY_DATETIME    TEXT,";
		sql += "      DB_SIZE           INTEGER,";
		sql += "      SAVE_KBN          INTEGER";		
		sql += "  ) ";
		return sql;
	}
	
	// CREATE TABLE SQL文字列を取得
	public static String createTableSqlCopy() {
		
		// Builds text identical to createTableSql, so a schema change has to be made in both.
		String sql = "";
		sql += " CREATE TABLE T_LOG_DB_BACKUP  ";
		sql += "(";
		sql += "      ID                INTEGER PRIMARY KEY AUTOINCREMENT,";
		sql += "      ENTRY_DATETIME    TEXT,";
		sql += "      DB_SIZE           INTEGER,";
		sql += "      SAVE_KBN          INTEGER";		
		sql += "  ) ";
		return sql;
	}

	// 全ログ読み込み
	public boolean loadAll(ArrayList<DbBackupLog> list) {
		boolean ret = false;
		try {			
			String sql = "";
			// SQL全体作成
			sql = "SELECT * FROM " + DbBackupLog.tableName();
			// ID is AUTOINCREMENT, so this ordering returns rows in the order they were inserted.
			sql += " ORDER BY ID  ";
			
			// カーソル取得
			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int count = c.getCount();
			// The count taken above bounds the loop, so the results of moveToNext are not checked;
			// on an empty table the body never runs and the method still returns true.
			c.moveToFirst();
			
			// 出力
			for (int i = 0; i < count; i++) {
				
				DbBackupLog log = new DbBackupLog();
				log.readFromCursor(c);
				list.add(log);
				c.moveToNext();
			}
			c.close();
			ret = true;
		}
		catch (Exception e) {
			// Rows appended before the failure stay in the caller's list.
			ret = false;
		}
		return ret;
	}	
	
	// 1件登録
	public boolean insert(SQLiteDatabase db) {
		boolean ret = false;
		try {
			
			String sql = "";
			sql += "INSERT INTO " + DbBackupLog.tableName() + " (";
			sql += "ENTRY_DATETIME, ";
			sql += "DB_SIZE, ";
			sql += "SAVE_KBN ";			
			sql += ") values ( ";
			// 日時はバインド引数で渡す
			sql += "  ?, ";
			// The two integers are concatenated into the SQL text, while ENTRY_DATETIME goes
			// through the single bind argument, the inherited tableName field, which is also the
			// field readFromCursor fills from that column.
			sql += "   " + dbSize + ", ";
			sql += "   " + saveKbn + " ";			
			sql += " ) ";
			
			// 実行
			db.execSQL(sql, new Object[]{ tableName });
			
			// Reached only if execSQL did not throw; any exception gives false and is not
			// rethrown.
			ret = true;
		}
		catch (Exception e) {
			ret = false;
		}
		return ret;
	}	
	
	// DBサイズ
	public int getDbSize() {
		return dbSize;
	}
	
	// 保存先区分
	public int getSaveKbn() {
		return saveKbn;
	}

	// DBサイズ
	public void setDbSize(int dbSize) {
		this.dbSize = dbSize;
	}
	
	// 保存先区分
	public void setSaveKbn(int saveKbn) {
		this.saveKbn = saveKbn;
	}

	// カーソルからインスタンス作成
	public void readFromCursor(SQLiteCursor c) {
		try {
			int i = 0;
			// Indices follow columnNames, with index 1 (ENTRY_DATETIME) going into tableName. An
			// exception stops reading, so later fields keep their previous values.
			logId = c.getInt(i);
			i++;
			tableName = c.getString(i);
			i++;
			dbSize = c.getInt(i);
			i++;			
			saveKbn    = c.getInt(i);
			i++;			
		}
		catch (Exception e) {
			// 例外は無視する
		}
	}
}
