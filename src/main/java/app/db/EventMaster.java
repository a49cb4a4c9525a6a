/*
 * Describes the M_EVENT master table and loads one event row from it. Static helpers return the
 * table name, column name arrays, types, CREATE TABLE text and several fixed sets of initial rows
 * that differ only in which event codes they include. An instance is primed with setEventKbn, then
 * loadByEventKbn queries AppState.mainDb for that code and hands each row to readFromCursor.
 * readFromCursor takes the display name from string resources by code instead of from the
 * EVENT_NAME column. readFailed carries a read error from readFromCursor back to loadByEventKbn.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;

public class EventMaster {

	// ********************************************************
	
	private static final int columnCount = EventMaster.columnNames().length;
	
	// ********************************************************

	private int eventKbn;
	private String eventName;
	private int priority;
	/**
	 * Set by readFromCursor on an exception; only loadByEventKbn clears it, just before reading
	 * rows.
	 */
	private boolean readFailed;
	
	// #####################
	// 静的メソッド(static)
	// #####################

	// テーブル名を取得
	public static String tableName() {
		return "M_EVENT";
	}

	// カラム数を取得
	public static int columnCount() {
		return columnCount;
	}
	
	// テーブル項目名配列を取得
	public static String[] columnNames() {
		return new String[]{
				"EVENT_KBN",
				"EVENT_NAME",
				"PRIORITY"
		};
	}
	
	// テーブル項目名配列を取得
	public static String[] columnNamesAlt() {
		// Returns the same three names as columnNames, as do the Alt2 to Alt4 variants below.
		return new String[]{
				"EVENT_KBN",
				"EVENT_NAME",
				"PRIORITY"
		};
	}

	// テーブル項目名配列を取得
	public static String[] columnNamesAlt2() {
		return new String[]{
				"EVENT_KBN",
				"EVENT_NAME",
				"PRIORITY"
		};
	}
	
	// テーブル項目名配列を取得
	public static String[] columnNamesAlt3() {
		return new String[]{
				"EVENT_KBN",
				"EVENT_NAME",
				"PRIORITY"
		};
	}
	
	// テーブル項目名配列を取得
	public static String[] columnNamesAlt4() {
		return new String[]{
				"EVENT_KBN",
				"EVENT_NAME",
				"PRIORITY"
		};
	}

	// テーブル項目名配列を取得(優先度なし)
	public static String[] columnNamesShort() {
		// Two names, for callers that leave PRIORITY out.
		return new String[]{
				"EVENT_KBN",
				"EVENT_NAME"
		};
	}
	
	// テーブル項目型配列を取得
	public static String[] columnTypes() {
		// PRIORITY is declared TEXT here and in createTableSql, while readFromCursor reads it with
		// getInt, so a stored "9" comes back as 9.
		return new String[]{
                "INTEGER PRIMARY KEY",
				"TEXT",
				"TEXT"
		};
	}

	// CREATE TABLE SQL文字列を取得
	public static String createTableSql() {

		String sql = "";
		
		sql += " CREATE TABLE M_EVENT  ";
		sql += "(";
		sql += "      EVENT_KBN                      INTEGER PRIMARY KEY,";
		sql += "      EVENT_NAME                     TEXT,";
		sql += "      PRIORITY                       TEXT";
		sql += "  ) ";
		return sql;
	}
	
	// 初期イベントデータを取得(イベント区分・名称・優先度)
	public static String[][] defaultEventRows() {
		// Each row holds code, name and priority as strings, with the name written as a quoted SQL
		// literal. Priority is "1" only for code 7 and "9" for the rest. The 13 codes are the same
		// ones readFromCursor maps to resources, and 101 is listed before 8, so the rows are not
		// in numeric order.
		return new String[][]{
				{String.valueOf(2), "''", "9"} ,
				{String.valueOf(3), "''", "9"} ,
				{String.valueOf(4), "''", "9"} ,
				{String.valueOf(5), "''", "9"} ,
				{String.valueOf(6), "''", "9"} ,
				{String.valueOf(7), "''", "1"} ,
				{String.valueOf(11), "''", "9"} ,
				{String.valueOf(12), "''", "9"} ,
				{String.valueOf(101), "''", "9"} ,
				{String.valueOf(8), "''", "9"} ,
				{String.valueOf(9), "''", "9"} ,
				{String.valueOf(10), "''", "9"} ,
				{String.valueOf(102), "''", "9"}
		};			
	}
	
	// 初期イベントデータを取得(イベント区分・名称・優先度)
	public static String[][] defaultEventRowsShort() {
		// The first 10 rows of defaultEventRows, ending at code 8, so 9, 10 and 102 are absent.
		return new String[][]{
				{String.valueOf(2), "''", "9"} ,
				{String.valueOf(3), "''", "9"} ,
				{String.valueOf(4), "''", "9"} ,
				{String.valueOf(5), "''", "9"} ,
				{String.valueOf(6), "''", "9"} ,
				{String.valueOf(7), "''", "1"} ,
				{String.valueOf(11), "''", "9"} ,
				{String.valueOf(12), "''", "9"} ,
				{String.valueOf(101), "''", "9"} ,
				{String.valueOf(8), "''", "9"}
		};
	}

	// 初期イベントデータを取得(イベント区分・名称・優先度)
	public static String[][] defaultEventRowsMid() {
		// The first 11 rows, ending at code 9.
		return new String[][]{
				{String.valueOf(2), "''", "9"} ,
				{String.valueOf(3), "''", "9"} ,
				{String.valueOf(4), "''", "9"} ,
				{String.valueOf(5), "''", "9"} ,
				{String.valueOf(6), "''", "9"} ,
				{String.valueOf(7), "''", "1"} ,
				{String.valueOf(11), "''", "9"} ,
				{String.valueOf(12), "''", "9"} ,
				{String.valueOf(101), "''", "9"} ,
				{String.valueOf(8), "''", "9"} ,
				{String.valueOf(9), "''", "9"}
		};
	}
	
	// 初期イベントデータを取得(イベント区分・名称・優先度)
	public static String[][] defaultEventRowsLow() {
		// The first 12 rows, so every code except 102.
		return new String[][]{
				{String.valueOf(2), "''", "9"} ,
				{String.valueOf(3), "''", "9"} ,
				{String.valueOf(4), "''", "9"} ,
				{String.valueOf(5), "''", "9"} ,
				{String.valueOf(6), "''", "9"} ,
				{String.valueOf(7), "''", "1"} ,
				{String.valueOf(11), "''", "9"} ,
				{String.valueOf(12), "''", "9"} ,
				{String.valueOf(101), "''", "9"} ,
				{String.valueOf(8), "''", "9"} ,
				{String.valueOf(9), "''", "9"} ,
				{String.valueOf(10), "''", "9"}
		};			
	}
	
	// 初期イベントデータを取得(イベント区分・名称・優先度)
	public static String[][] defaultEventRowsFull() {
		// The same 13 rows, in the same order, as defaultEventRows.
		return new String[][]{
				{String.valueOf(2), "''", "9"} ,
				{String.valueOf(3), "''", "9"} ,
				{String.valueOf(4), "''", "9"} ,
				{String.valueOf(5), "''", "9"} ,
				{String.valueOf(6), "''", "9"} ,
				{String.valueOf(7), "''", "1"} ,
				{String.valueOf(11), "''", "9"} ,
				{String.valueOf(12), "''", "9"} ,
				{String.valueOf(101), "''", "9"} ,
				{String.valueOf(8), "''", "9"} ,
				{String.valueOf(9), "''", "9"} ,
				{String.valueOf(10), "''", "9"} ,
				{String.valueOf(102), "''", "9"}
		};						
	}
	
	// イベント区分と名称を取得
	public static String[][] defaultEventKbnRows() {
		// Nine rows of code and name only, with no priority, covering codes 2 to 7, 11, 12 and
		// 101.
		return new String[][]{
				{String.valueOf(2), "''"} ,
				{String.valueOf(3), "''"} ,
				{String.valueOf(4), "''"} ,
				{String.valueOf(5), "''"} ,
				{String.valueOf(6), "''"} ,
				{String.valueOf(7), "''"} ,
				{String.valueOf(11), "''"} ,
				{String.valueOf(12), "''"} ,
				{String.valueOf(101), "''"}
		};			
	}

	// #####################
	// メソッド(public)
	// #####################

	// テーブルをクリアする ※実行には注意が必要
	public void clearTable(SQLiteDatabase db) {
		// Deletes every row of M_EVENT with no WHERE clause; any SQL error is swallowed, so the
		// caller gets no sign of failure.
		try {
			String sql = "";
			sql += "DELETE FROM M_EVENT ";  
			// 実行
			db.execSQL(sql);			
		}
		catch (Exception e) {
			// 例外は無視する
		}
	}

	// 単体読み込み (イベント区分を指定)
	public boolean loadByEventKbn() {
		boolean ret = false;
		try {
			
			// SQL生成
			String sql = "";
			sql += " SELECT * ";
			sql += "   FROM M_EVENT ";
			// eventKbn is an int concatenated straight into the text, so setEventKbn must be
			// called first. For example, code 7 gives " WHERE EVENT_KBN = 7 ".
			sql += " WHERE EVENT_KBN = " + this.eventKbn + " ";
			
			// ---------------------------------------------------
			// データ取得
			// ---------------------------------------------------
			// カーソル取得
			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int count = c.getCount();
			// Cleared only after the query succeeds and before any row is read, so a flag left
			// over from an earlier call cannot affect this result.
			this.readFailed = false;
			c.moveToFirst();
			
			// ---------------------------------------------------
			// カーソル循環
			// ---------------------------------------------------
			for (int i = 0; i < count; i++) {
				// EVENT_KBN is the primary key, so at most one row comes back. With none, the loop
				// is skipped, the fields stay as they were, and the method returns true.
				this.readFromCursor(c);
				c.moveToNext();
			}
			c.close();
			
			// 正常
			ret = !this.readFailed;
		}
		catch (Exception e) {			
			// 異常
			ret = false;
		}
		return ret;
	}

	public String getEventName() {
		return eventName;
	}
	
	public void setEventKbn(int kbn) {
		// Sets the code that loadByEventKbn looks up; readFromCursor then overwrites it with the
		// code read from the row.
		eventKbn = kbn;
	}
	
	// カーソルからインスタンス作成 ※カーソルの読み取り位置は変更されない
	public void readFromCursor(SQLiteCursor c) {
		// Exceptions are not thrown; a failure is recorded for loadByEventKbn. Fields read before a failure keep their new values.
		try {
			int ndx = 0;

			// イベント名は区分に応じてリソースから取得する
			eventKbn = c.getInt(ndx++);
			// Codes 2 to 12, 101 and 102 each select their own string resource, and any other code
			// gets an empty name. For example, code 101 yields the TEXT_EVENT_101 string whatever
			// EVENT_NAME holds.
			switch(eventKbn) {
				case 2:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_2);
					break;

				case 3:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_3);
					break;

				case 4:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_4);
					break;

				case 5:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_5);
					break;

				case 6:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_6);
					break;

				case 7:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_7);
					break;

				case 8:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_8);
					break;

				case 9:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_9);
					break;

				case 10:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_10);
					break;

				case 11:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_11);
					break;

				case 12:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_12);
					break;

				case 101:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_101);
					break;

				case 102:
					eventName = AppState.appContext.getResources().getString(R.string.TEXT_EVENT_102);
					break;
					
				// その他
				default:
					eventName = "";
					break;							
			}

			// イベント名の列は読み飛ばす
			ndx++;
			// PRIORITY is column 2 and is stored into the field even though no getter exposes it
			// here.
			this.priority = c.getInt(ndx++);
		}
		catch (Exception e) {
			// 例外は無視する
			readFailed = true;
		}
	}	
}
