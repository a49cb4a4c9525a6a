/*
 * Maps rows of T_LOG_CARBO_COUNT to objects and back; each row holds a target and a current
 * glucose value, a calculation mode, a per-unit carbohydrate amount, an insulin ratio and effect,
 * a carbohydrate amount and a result. The static methods give the table name, the ten column names
 * and types, and the CREATE TABLE text. readFromCursor fills one instance from a row by column
 * position, loadAll runs it over every row of AppState.mainDb in ID order, and insert writes one
 * instance to the database it is given. The inherited tableName field carries the ENTRY_DATETIME
 * text both ways. Failures are swallowed and show only as a false return.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

// *********************************************************
// * 計算ログ
// *********************************************************
public class CarboCountLog extends LogRecordBase {

	// ********************************************************
	
	private static final int columnCount = CarboCountLog.columnNames().length;
	
	// ********************************************************

	// 計算モード
	public static int calModeOne = 1;
	/**
	 * calMode is a plain int, and nothing in this class checks that it holds one of these two
	 * values.
	 */
	public static int calModeTwo = 2;

	// ********************************************************
	// 項目
	// ********************************************************	
	// 目標血糖値
	private int aimGlucose;
	// 計算モード
	private int calMode;
	// 1単位の糖質量
	private double oneCarbo;
	// インスリン比率
	private double insulinRate;
	// インスリン効果値
	private double insulinEffect;
	// 現在の血糖値
	private int nowGlucose;
	// 糖質量
	private double carboValue;
	// 結果値
	private double resultValue;
	
	// #####################
	// 静的メソッド(static)
	// #####################

	// テーブル名を取得
	public static String tableName() {
		return "T_LOG_CARBO_COUNT";
	}

	// カラム数を取得
	public static int columnCount() {
		// Computed once at class load from columnNames().length, which is 10.
		return columnCount;
	}

	// テーブル項目名配列を取得
	public static String[] columnNames() {
		// This order is the SELECT * column order that readFromCursor reads by index, and it
		// matches columnTypes and createTableSql entry for entry. A new column has to be added in
		// all of them, in readFromCursor and in insert.
		return new String[]{
				"ID",
				"ENTRY_DATETIME",
				"AIM_GLUCOSE",
				"CAL_MODE",
				"ONE_CARBO",
				"INSULIN_RATE",
				"INSULIN_EFECT",
				"NOW_GLUCOSE",
				"CARBO_VALUE",
				"RESULT_VALUE",
		};
	}
	
	// テーブル項目型配列を取得
	public static String[] columnTypes() {
		return new String[]{
				"INTEGER PRIMARY KEY AUTOINCREMENT",
				"TEXT",
				"INTEGER",
				"INTEGER",
				"REAL",
				"REAL",
				"REAL",
				"INTEGER",
				"REAL",
				"REAL"
		};
	}
	
	// CREATE TABLE SQL文字列を取得
	public static String createTableSql() {
		
		// Declares the same ten columns, in the same order and with the same types, as columnNames
		// and columnTypes.
		String sql = "";
		sql += " CREATE TABLE T_LOG_CARBO_COUNT  ";
		sql += "(";
		sql += "      ID                INTEGER PRIMARY KEY AUTOINCREMENT,";
		sql += "      ENTRY_DATETIME    TEXT,";
		sql += "      AIM_GLUCOSE       INTEGER,";
		sql += "      CAL_MODE          INTEGER,";
		sql += "      ONE_CARBO         REAL,";
		sql += "      INSULIN_RATE      REAL,";
		sql += "      INSULIN_EFECT     REAL,";
		sql += "      NOW_GLUCOSE       INTEGER,";
		sql += "      CARBO_VALUE       REAL,";
		sql += "      RESULT_VALUE      REAL";
		sql += "  ) ";
		return sql;
	}
	
	// CREATE TABLE SQL文字列を取得
	public static String createTableSqlCopy() {
		
		// Returns text identical to createTableSql, table name included.
		String sql = "";
		sql += " CREATE TABLE T_LOG_CARBO_COUNT  ";
		sql += "(";
		sql += "      ID                INTEGER PRIMARY KEY AUTOINCREMENT,";
		sql += "      ENTRY_DATETIME    TEXT,";
		sql += "      AIM_GLUCOSE       INTEGER,";
		sql += "      CAL_MODE          INTEGER,";
		sql += "      ONE_CARBO         REAL,";
		sql += "      INSULIN_RATE      REAL,";
		sql += "      INSULIN_EFECT     REAL,";
		sql += "      NOW_GLUCOSE       INTEGER,";
		sql += "      CARBO_VALUE       REAL,";
		sql += "      RESULT_VALUE      REAL";
		sql += "  ) ";
		return sql;
	}
	
	// 1単位の糖質量の設定
	public void setOneCarbo(double value) {
		this.oneCarbo = value;
	}
	
	// 結果値の設定
	public void setResultValue(double result) {
		this.resultValue = result;
	}

	// カーソルからインスタンス作成
	public void readFromCursor(SQLiteCursor c) {
		try {
			// i walks the column indexes 0 to 9 in columnNames order. An exception on any column
			// stops the reads there, so the later fields keep the values they had before.
			int i = 0;
			logId = c.getInt(i);
			i++;
			// Column 1 is ENTRY_DATETIME, so the inherited tableName field holds the entry
			// date-time text, the same value that insert binds.
			tableName = c.getString(i);
			i++;
			aimGlucose = c.getInt(i);
			i++;
			calMode    = c.getInt(i);
			i++;
			oneCarbo    = c.getDouble(i);
			i++;
			insulinRate = c.getDouble(i);
			i++;
			insulinEffect = c.getDouble(i);
			i++;
			nowGlucose    = c.getInt(i);
			i++;
			carboValue    = c.getDouble(i);
			i++;
			resultValue   = c.getDouble(i);
			i++;
			
		}
		catch (Exception e) {
			// 例外は無視する
		}
	}
	
	// 全ログ読み込み
	public boolean loadAll(ArrayList<CarboCountLog> list) {
		boolean ret = false;
		try {			
			String sql = "";
			// SQL全体作成
			sql = "SELECT * FROM " + CarboCountLog.tableName();
			sql += " ORDER BY ID  ";
			
			// カーソル取得
			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int count = c.getCount();
			// On an empty table count is 0 and the loop does not run, so the result is true and
			// nothing is added.
			c.moveToFirst();
			
			// 出力
			for (int i = 0; i < count; i++) {
				
				CarboCountLog obj = new CarboCountLog();
				obj.readFromCursor(c);
				list.add(obj);
				c.moveToNext();
			}
			c.close();
			ret = true;
		}
		catch (Exception e) {
			ret = false;
		}
		return ret;
	}	
	
	// 1件登録
	public boolean insert(SQLiteDatabase db) {
		boolean ret = false;
		try {
			
			// ID is left out so AUTOINCREMENT assigns it. The numeric fields are written into the
			// SQL as Java's string form of each value, for example insulinRate 1.5 as 1.5, and
			// only the date-time is a bound argument.
			String sql = "";
			sql += "INSERT INTO " + CarboCountLog.tableName() + " (";
			sql += "ENTRY_DATETIME, ";
			sql += "AIM_GLUCOSE, ";
			sql += "CAL_MODE, ";
			sql += "ONE_CARBO, ";
			sql += "INSULIN_RATE, ";
			sql += "INSULIN_EFECT, ";
			sql += "NOW_GLUCOSE, ";
			sql += "CARBO_VALUE, ";
			sql += "RESULT_VALUE ";
			sql += ") values ( ";
			// 日時はバインド引数で渡す
			sql += "  ?, ";
			sql += "   " + aimGlucose + ", ";
			sql += "   " + calMode + ", ";
			sql += "   " + oneCarbo + ", ";
			sql += "   " + insulinRate + ", ";
			sql += "   " + insulinEffect + ", ";
			sql += "   " + nowGlucose + ", ";
			sql += "   " + carboValue + ", ";
			sql += "   " + resultValue + " ";
			sql += " ) ";
			
			// 実行
			db.execSQL(sql, new Object[]{ tableName });
			
			// true only once execSQL has returned; any exception gives false.
			ret = true;
		}
		catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	// 目標血糖値
	public int getAimGlucose() {
		return aimGlucose;
	}

	// 計算モード
	public int getCalMode() {
		return calMode;
	}

	// 糖質量
	public double getCarboValue() {
		return carboValue;
	}

	// インスリン効果値
	public double getInsulinEffect() {
		return insulinEffect;
	}

	// インスリン比率
	public double getInsulinRate() {
		return insulinRate;
	}
	
	// 現在の血糖値
	public int getNowGlucose() {
		return nowGlucose;
	}

	// 1単位の糖質量
	public double getOneCarbo() {
		return oneCarbo;
	}

	// 結果値
	public double getResultValue() {
		return resultValue;
	}
	
	public void setAimGlucose(int aimGlucose) {
		this.aimGlucose = aimGlucose;
	}

	public void setCalMode(int calMode) {
		this.calMode = calMode;
	}

	public void setCarboValue(double carboValue) {
		this.carboValue = carboValue;
	}

	public void setInsulinEffect(double insulinEffect) {
		this.insulinEffect = insulinEffect;
	}

	public void setInsulinRate(double insulinRate) {
		this.insulinRate = insulinRate;
	}

	public void setNowGlucose(int nowGlucose) {
		this.nowGlucose = nowGlucose;
	}
	
}
