/*
 * Describes the M_MEDICINE_TANI table: its name, column names and types in matching order, the
 * CREATE TABLE text, and ten seed rows. Unlike the category table, it has a DISP_NUM column and no
 * DELETE_FLG or SYNC_KEY_DATETIME, which gives seven columns. Each seed row must list its values
 * in columnNames order. The unit names are read from app resources through AppState.appContext
 * when seedRows is called.
 */
package app.db;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class MedicineTaniTable extends RecordBase{
	// 基本情報ＤＢテーブル定義(テーブル名：M_MEDICINE_TANI)

	// DBテーブル情報
	//  テーブル名
	private static final String TABLE_NAME = "M_MEDICINE_TANI";
	
	//  テーブル名取得
	public static String getTableName() {
		return TABLE_NAME;
	}
	//  各テーブルのカラム名取得
	public static String[] columnNames() {
		// Position i here matches position i of columnTypes, the column order in createTableSql,
		// and the i-th value of each seed row.
		final String[] columnNames = { 
			"ID", 					// ＩＤ
			"TANI_NAME", 			// 単位名
			"DISP_NUM", 			// 表示順
			"DALVAREN_SEND", 			// esmbg送信判定フラグ
			"DEVICE_ID", 			// 機種固有ID
			"SUB_ID", 				// サブID
			"SYNC_ENT_DATETIME" 	// 同期実施日時 	
		};
		return columnNames;
	}
	//  各テーブルのカラム型取得
	public static String[] columnTypes() {
		final String[] columnTypes = { 
			"INTEGER PRIMARY KEY", 		// ＩＤ
			"TEXT", 					// 単位名
			"INTEGER", 					// 表示順
			"INTEGER", 					// esmbg送信判定フラグ
			"INTEGER", 					// 機種固有ID
			"INTEGER", 					// サブID
			"TEXT" 						// 同期実施日時
		};
		return columnTypes;
	}
	//  各テーブルのテーブル作成文取得
	public static String createTableSql() {
		// This text is written out by hand, so a column added to columnNames must also be added
		// here, in the same place.
		StringBuilder sb1 = new StringBuilder();
		sb1.append(" CREATE TABLE ");				sb1.append(TABLE_NAME);					sb1.append("  ( ");
		sb1.append("     ID                INTEGER PRIMARY KEY, ");
		sb1.append("     TANI_NAME         TEXT, ");
		sb1.append("     DISP_NUM          INTEGER, ");
		sb1.append("     DALVAREN_SEND        INTEGER, ");
		sb1.append("     DEVICE_ID         INTEGER, ");
		sb1.append("     SUB_ID            INTEGER, ");
		sb1.append("     SYNC_ENT_DATETIME TEXT ");
		sb1.append(" ) ");
		return sb1.toString();
	}
	//  各テーブルの登録内容作成文取得
	public static String[][] seedRows() {
		// In every row DISP_NUM equals ID, so sorting by DISP_NUM gives the same order as sorting
		// by ID (1 to 10). DALVAREN_SEND is 1, and DEVICE_ID and SUB_ID are 0. Text values carry
		// their own single quotes, which makes each string SQL literal text.
		String[][] seedRows;
		seedRows = new String[][] {
			{ String.valueOf(1), "'" + AppState.appContext.getResources().getString( StringIds.medicineUnit1 ) + "'", "1", String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'" },
			{ String.valueOf(2), "'" + AppState.appContext.getResources().getString( StringIds.medicineUnit2 ) + "'", "2", String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'" },
			{ String.valueOf(3), "'" + AppState.appContext.getResources().getString( StringIds.medicineUnit3 ) + "'", "3", String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'" },
			{ String.valueOf(4), "'" + AppState.appContext.getResources().getString( StringIds.medicineUnit4 ) + "'", "4", String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'" },
			{ String.valueOf(5), "'" + AppState.appContext.getResources().getString( StringIds.medicineUnit5 ) + "'", "5", String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'" },
			{ String.valueOf(6), "'" + AppState.appContext.getResources().getString( StringIds.medicineUnit6 ) + "'", "6", String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'" },
			{ String.valueOf(7), "'" + AppState.appContext.getResources().getString( StringIds.medicineUnit7 ) + "'", "7", String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'" },
			{ String.valueOf(8), "'" + AppState.appContext.getResources().getString( StringIds.medicineUnit8 ) + "'", "8", String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'" },
			{ String.valueOf(9), "'" + AppState.appContext.getResources().getString( StringIds.medicineUnit9 ) + "'", "9", String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'" },
			{ String.valueOf(10),"'" + AppState.appContext.getResources().getString( StringIds.medicineUnit10 ) + "'",  "10", String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'" }, 
		}; 
		return seedRows;
	}
	
	// 総カラム数
	private static final int columnCount = columnNames().length;
	/**
	 * Returns 7, the length of columnNames, which is set once at class load.
	 */
	public static int getColumnCount() {
		return columnCount;
	}

	// このテーブルでは未実装
	protected String getSubId() {
		// Any call throws AbstractMethodError, so this table must not be reached through a path
		// that asks RecordBase for a sub-ID.
		throw new AbstractMethodError();
	}
	
}
