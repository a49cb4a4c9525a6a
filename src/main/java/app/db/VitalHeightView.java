/*
 * Defines and reads the V_VITAL_HEIGHT_DT view, which lists rows of T_VITAL_HEIGHT_DT whose
 * DELETE_FLG is 0, with year, month and day joined into one DATETIME string. createViewSql gives
 * the CREATE VIEW text. selectAll queries the view on AppState.mainDb, newest first, and builds
 * one object per row through readCursor.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class VitalHeightView {

	// view
	private static final String VIEW_NAME = "V_VITAL_HEIGHT_DT";
	
	// 身長
	// DBviewテーブル定義(テーブル名：V_VITAL_HEIGHT_DT)
	
	//  view名取得
	public static String getViewName() {
		return VIEW_NAME;
	}
	//  各テーブルのカラム名取得
	public static String[] columnNames() {
		final String[] columnNames = { 
			"ID",				// ＩＤ	
			"DATETIME", 		// 日付	
			"HEIGHT" 			// 測定値(小数点付)	
		};
		return columnNames;
	}
	//  各テーブルのカラム型取得
	public static String[] columnTypes() {
		// DATETIME has an empty type because it is a computed expression in the view, not a
		// declared column.
		final String[] columnTypes = { 
			"INTEGER", 					// ＩＤ
			"", 						// 日付
			"TEXT" 						// 測定値　（小数点含む）
		};
		return columnTypes;
	}
	//  各テーブルのテーブル作成文取得
	public static String createViewSql() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(" CREATE VIEW ");			sb.append(VIEW_NAME);		sb.append(" AS ");
		sb.append("  SELECT S.ID , ");
		// '00' is put in front and the last two characters are kept, so month 3 gives '03' and
		// month 11 gives '11'. The fixed '1200' then adds a time part, so with a four-digit year
		// the value is 12 digits long.
		sb.append("         S.YEAR || ");
		sb.append("         SUBSTR('00' || S.MONTH, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.DAY, -2, 2) || '1200' AS DATETIME , ");
		sb.append("         S.HEIGHT ");
		sb.append("    FROM T_VITAL_HEIGHT_DT S ");
		sb.append("   WHERE S.DELETE_FLG = 0   ");
        return sb.toString();
	}
	/**
	 * Returns the same text as createViewSql.
	 */
	public static String createViewSqlAlt() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(" CREATE VIEW ");			sb.append(VIEW_NAME);		sb.append(" AS ");
		sb.append("  SELECT S.ID , ");
		sb.append("         S.YEAR || ");
		sb.append("         SUBSTR('00' || S.MONTH, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.DAY, -2, 2) || '1200' AS DATETIME , ");
		sb.append("         S.HEIGHT ");
		sb.append("    FROM T_VITAL_HEIGHT_DT S ");
		sb.append("   WHERE S.DELETE_FLG = 0   ");
        return sb.toString();
	}

	
	// 総カラム数
	private static final int columnCount = columnNames().length;
	public static int getColumnCount() {
		return columnCount;
	}

	
	private int id;
	private String datetime;
	private String height;				// 測定値　（小数点含む）

	// 全件データ取得
	public boolean selectAll(ArrayList<VitalHeightView> returnList){
		Boolean  successFlg; 
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM "); sb.append(VIEW_NAME);
			// If YEAR, MONTH or DAY is NULL, the || chain yields NULL, so this filter drops rows
			// whose date could not be built.
			sb.append(" WHERE "+columnNames()[1]+" IS NOT NULL ");
			sb.append(" ORDER BY ");
			// Equal-length digit strings sort as text in date order, so descending order puts the
			// latest date first.
			sb.append(columnNames()[1]+" desc ");		//日付降順
			
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sb.toString(), null);
			
			int cnt = cursor.getCount();
			cursor.moveToFirst();
			for (int i=0; i<cnt; i++) {
				VitalHeightView entity = new VitalHeightView();
				entity.readCursor(cursor);
				returnList.add(entity);
				cursor.moveToNext();
			}
			cursor.close();
			successFlg = true;
		} catch (Exception e) {
			successFlg = false;
		}
		return successFlg;
	}
	
	public String getDatetime() {
		return datetime;
	}

	public String getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	public void readCursor(SQLiteCursor cursor) {
		
		try {
			int pos = 0;
			this.id    	= cursor.getInt(pos++);			// ＩＤ
			this.datetime = cursor.getString(pos++);	// 日時	
			this.height 	= cursor.getString(pos++);		// 計測値　（小数点含む）
		} catch (Exception e) {
		}
	}
}
