/*
 * Describes the M_MEDICINE_CATEGORY table for schema setup: its name, matching column-name and
 * column-type arrays, the CREATE TABLE text, and thirteen seed rows. The arrays, the SQL text and
 * every seed row must keep the eight columns in one order, because they can only be paired by
 * index. Seed names come from app string resources through AppState.appContext, so seedRows needs
 * that context to be set before it runs. The column count is fixed once from columnNames when the
 * class is initialised.
 */
package app.db;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class MedicineCategoryTable extends RecordBase{
	
	// 基本情報ＤＢテーブル定義(テーブル名：M_MEDICINE_CATEGORY)

	// DBテーブル情報
	//  テーブル名
	private static final String TABLE_NAME = "M_MEDICINE_CATEGORY";
	
	//  テーブル名取得
	public static String getTableName() {
		return TABLE_NAME;
	}
	//  各テーブルのカラム名取得
	public static String[] columnNames() {
		// Index i here pairs with index i of columnTypes and with the i-th value of each seed row.
		// Adding a column means updating all three, and createTableSql as well.
		final String[] columnNames = { 
			"ID", 					// ID
			"CATEGORY_NAME", 		// 分類名
			"DALVAREN_SEND", 			// esmbg送信判定フラグ
			"DEVICE_ID", 			// 機種固有ID
			"SUB_ID", 				// サブID
			"DELETE_FLG", 			// 削除判定フラグ
			"SYNC_ENT_DATETIME",	// 同期実施日時 	
			"SYNC_KEY_DATETIME"		// 同期キー用日時 	
		};
		return columnNames;
	}
	//  各テーブルのカラム型取得
	public static String[] columnTypes() {
		final String[] columnTypes = { 
			"INTEGER PRIMARY KEY", 		// ID
			"TEXT", 					// 分類名
			"INTEGER", 					// esmbg送信判定フラグ
			"INTEGER", 					// 機種固有ID
			"INTEGER", 					// サブID
			"INTEGER", 					// 削除判定フラグ
			"TEXT", 					// 同期実施日時
			"TEXT" 						// 同期キー用日時
		};
		return columnTypes;
	}
	//  各テーブルのテーブル作成文取得
	public static String createTableSql() {
		// The column list is written out by hand rather than built from columnNames and
		// columnTypes, so an edit to one of them must also be made here.
		StringBuilder sb1 = new StringBuilder();
		sb1.append(" CREATE TABLE ");				sb1.append(TABLE_NAME);					sb1.append("  ( ");
		sb1.append("     ID                INTEGER PRIMARY KEY, ");
		sb1.append("     CATEGORY_NAME     TEXT, ");
		sb1.append("     DALVAREN_SEND        INTEGER, ");
		sb1.append("     DEVICE_ID         INTEGER, ");
		sb1.append("     SUB_ID            INTEGER, ");
		sb1.append("     DELETE_FLG        INTEGER, ");
		sb1.append("     SYNC_ENT_DATETIME TEXT, ");
		sb1.append("     SYNC_KEY_DATETIME TEXT ");
		sb1.append(" ) ");
		return sb1.toString();
	}
	//  各テーブルの登録内容作成文取得
	public static String[][] seedRows() {
		// Each row has eight values in columnNames order. Text values already carry their own
		// single quotes and numbers are bare, so each string is SQL literal text rather than a raw
		// value. Names are looked up in the current resources on every call, so they follow the
		// configuration in effect at that moment.
		String[][] seedRows;
		// In every row, ID and SYNC_KEY_DATETIME hold the same number. DALVAREN_SEND is 1, and
		// DEVICE_ID, SUB_ID and DELETE_FLG are 0.
		seedRows = new String[][] {
			{ "1",  "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory1 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "1" },
			{ "2",  "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory2 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "2" },
			{ "3",  "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory3 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "3" },
			{ "4",  "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory4 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "4" },
			{ "5",  "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory5 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "5" },
			{ "6",  "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory6 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "6" },
			{ "7",  "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory7 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "7" },
			{ "8",  "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory8 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "8" },
			{ "9",  "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory9 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "9" },
			{ "10", "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory10 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "10" },
			{ "11", "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory11 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "11" },
			{ "12", "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory12 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "12" },
			{ "13", "'" + AppState.appContext.getResources().getString( StringIds.medicineCategory13 ) + "'",  String.valueOf(1), String.valueOf(0), String.valueOf(0), String.valueOf(0), "'20130101000000000'", "13" }, 
		}; 
		return seedRows;
	}
	
	// 総カラム数
	private static final int columnCount = columnNames().length;
	/**
	 * Returns 8, the length of columnNames, which is fixed when the class loads.
	 */
	public static int getColumnCount() {
		return columnCount;
	}

	// このテーブルでは未実装
	protected String getSubId() {
		// Any call throws AbstractMethodError, so code that reaches getSubId through RecordBase
		// must not do so for this table.
		throw new AbstractMethodError();
	}

}
