/*
 * Holds the SQL for the V_VITAL_TEMP_DT view over T_VITAL_TEMP_DT. The view joins each row's year,
 * month, day, hour and minute into one DATETIME string next to TEMP. Several builders give
 * variants of the CREATE VIEW text, and dropViewSql gives the matching DROP. Neither uses IF
 * EXISTS or IF NOT EXISTS, so an existing view must be dropped before it is created again. Only
 * createViewSql and createViewSqlAlt return the four columns listed in columnNames.
 */
package app.db;

public class VitalTempView {
	
	// view
	private static final String VIEW_NAME = "V_VITAL_TEMP_DT";

	// 体温
	// DBviewテーブル定義(テーブル名：V_VITAL_TEMP_DT)

	//  view名取得
	public static String getViewName() {
		return VIEW_NAME;
	}
	//  各テーブルのカラム名取得
	public static String[] columnNames() {
		final String[] columnNames = { 
			"ID",					// ＩＤ	
			"DATETIME", 			// 日付	
			"TEMP", 				// 測定値(小数点付)	
			"SYNC_ENT_DATETIME"   	// 同期実施日時
		};
		return columnNames;
	}
	//  各テーブルのカラム型取得
	public static String[] columnTypes() {
		// The empty type for DATETIME marks it as a computed expression rather than a stored
		// column.
		final String[] columnTypes = { 
			"INTEGER", 					// ＩＤ
			"", 						// 日付
			"TEXT", 					// 測定値　（小数点含む）
			"TEXT"   					// 同期実施日時
		};
		return columnTypes;
	}
	//  各テーブルのテーブル作成文取得
	public static String createViewSql() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(" CREATE VIEW ");			sb.append(VIEW_NAME);		sb.append(" AS ");
		sb.append("  SELECT S.ID , ");
		sb.append("         S.YEAR || ");
		sb.append("         SUBSTR('00' || S.MONTH, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.DAY, -2, 2) || ");
		// Each part is left-padded to two digits, so hour 7 and minute 5 add '0705'. With a
		// four-digit year, the result is 12 characters long.
		sb.append("         SUBSTR('00' || S.HOUR, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.MINUTE, -2, 2) AS DATETIME , ");
		sb.append("         S.TEMP, ");
		sb.append("         S.SYNC_ENT_DATETIME ");
		sb.append("    FROM T_VITAL_TEMP_DT S ");
		sb.append("   WHERE S.DELETE_FLG = 0   ");
        return sb.toString();
	}
	/**
	 * Same as createViewSql but without SYNC_ENT_DATETIME, so the view has three columns rather
	 * than the four in columnNames.
	 */
	public static String createViewSqlFiltered() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(" CREATE VIEW ");			sb.append(VIEW_NAME);		sb.append(" AS ");
		sb.append("  SELECT S.ID , ");
		sb.append("         S.YEAR || ");
		sb.append("         SUBSTR('00' || S.MONTH, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.DAY, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.HOUR, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.MINUTE, -2, 2) AS DATETIME , ");
		sb.append("         S.TEMP ");
		sb.append("    FROM T_VITAL_TEMP_DT S ");
		sb.append("   WHERE S.DELETE_FLG = 0   ");
        return sb.toString();
	}
	/**
	 * Like createViewSqlFiltered but with no DELETE_FLG condition, so rows appear whatever their
	 * delete flag.
	 */
	public static String createViewSqlUnfiltered() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(" CREATE VIEW ");			sb.append(VIEW_NAME);		sb.append(" AS ");
		sb.append("  SELECT S.ID , ");
		sb.append("         S.YEAR || ");
		sb.append("         SUBSTR('00' || S.MONTH, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.DAY, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.HOUR, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.MINUTE, -2, 2) AS DATETIME , ");
		sb.append("         S.TEMP ");
		sb.append("    FROM T_VITAL_TEMP_DT S   ");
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
		sb.append("         SUBSTR('00' || S.DAY, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.HOUR, -2, 2) || ");
		sb.append("         SUBSTR('00' || S.MINUTE, -2, 2) AS DATETIME , ");
		sb.append("         S.TEMP, ");
		sb.append("         S.SYNC_ENT_DATETIME ");
		sb.append("    FROM T_VITAL_TEMP_DT S ");
		sb.append("   WHERE S.DELETE_FLG = 0   ");
        return sb.toString();
	}
	public static String dropViewSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("DROP VIEW "+VIEW_NAME);
		return sb.toString();
	}
	// 総カラム数
	private static final int columnCount = columnNames().length;
	/**
	 * Returns 4, the length of columnNames.
	 */
	public static int getColumnCount() {
		return columnCount;
	}
}
