/*
 * Supplies the SQL and column metadata for the blood-pressure view V_VITAL_BLOOD_DT over
 * T_VITAL_BLOOD_DT. The class has only static methods and holds no rows. The view joins separate
 * year, month, day, hour and minute columns into one DATETIME text. The variants differ in whether
 * deleted rows are filtered out and whether SYNC_ENT_DATETIME is selected.
 */
package app.db;

public class BloodPressureRecord2
{
	/**
	 * Set once when the class loads, from the eight names that columnNames returns.
	 */
	private static final int   columnCount = columnNames().length;


	/*
	 * コンストラクタ
	 */
	public BloodPressureRecord2() {
	}

	/*
	 * クラスメソッド
	 */
	public static String[] columnNames() {
		return new String[] { "ID", "DATETIME",
		 "BLOOD_H" ,  "BLOOD_L",  "PULSE" , "ENTRY_KBN",  "MEDICE_FLG",
		 "SYNC_ENT_DATETIME" };
	}
	public static String[] columnTypes() {
		return new String[] {"INTEGER", "", "INTEGER", "INTEGER", "INTEGER",
			"INTEGER", "INTEGER", "TEXT" };
	}
	public static String createViewSql() {
		// Each SUBSTR('00' || n, -2, 2) keeps the last two characters, so month 3 becomes '003'
		// and then '03', and 11 becomes '0011' and then '11'. DATETIME is therefore 12 fixed-width
		// characters that sort as text in time order.
		return " CREATE VIEW V_VITAL_BLOOD_DT AS   SELECT S.ID ,          S.YEAR ||          SUBSTR('00' || S.MONTH, -2, 2) ||          SUBSTR('00' || S.DAY, -2, 2) ||          SUBSTR('00' || S.HOUR, -2, 2) ||          SUBSTR('00' || S.MINUTE, -2, 2) AS DATETIME ,          S.BLOOD_H,          S.BLOOD_L,          S.PULSE,          S.ENTRY_KBN,          S.MEDICE_FLG,          S.SYNC_ENT_DATETIME     FROM T_VITAL_BLOOD_DT S    WHERE S.DELETE_FLG = 0   ";
	}
	public static String createViewSqlAlt() {
		// Returns the same statement text as createViewSql.
		return " CREATE VIEW V_VITAL_BLOOD_DT AS   SELECT S.ID ,          S.YEAR ||          SUBSTR('00' || S.MONTH, -2, 2) ||          SUBSTR('00' || S.DAY, -2, 2) ||          SUBSTR('00' || S.HOUR, -2, 2) ||          SUBSTR('00' || S.MINUTE, -2, 2) AS DATETIME ,          S.BLOOD_H,          S.BLOOD_L,          S.PULSE,          S.ENTRY_KBN,          S.MEDICE_FLG,          S.SYNC_ENT_DATETIME     FROM T_VITAL_BLOOD_DT S    WHERE S.DELETE_FLG = 0   ";
	}
	public static String createViewSqlUnfiltered() {
		// Selects every row, deleted ones included, and leaves out SYNC_ENT_DATETIME.
		return " CREATE VIEW V_VITAL_BLOOD_DT AS   SELECT S.ID ,          S.YEAR ||          SUBSTR('00' || S.MONTH, -2, 2) ||          SUBSTR('00' || S.DAY, -2, 2) ||          SUBSTR('00' || S.HOUR, -2, 2) ||          SUBSTR('00' || S.MINUTE, -2, 2) AS DATETIME ,          S.BLOOD_H,          S.BLOOD_L,          S.PULSE,          S.ENTRY_KBN,          S.MEDICE_FLG     FROM T_VITAL_BLOOD_DT S   ";
	}
	public static String createViewSqlWithoutSync() {
		return " CREATE VIEW V_VITAL_BLOOD_DT AS   SELECT S.ID ,          S.YEAR ||          SUBSTR('00' || S.MONTH, -2, 2) ||          SUBSTR('00' || S.DAY, -2, 2) ||          SUBSTR('00' || S.HOUR, -2, 2) ||          SUBSTR('00' || S.MINUTE, -2, 2) AS DATETIME ,          S.BLOOD_H,          S.BLOOD_L,          S.PULSE,          S.ENTRY_KBN,          S.MEDICE_FLG     FROM T_VITAL_BLOOD_DT S    WHERE S.DELETE_FLG = 0   ";
	}
	public static String dropViewSql() {
		// SQLite's CREATE VIEW fails when the name already exists, so the view must be dropped
		// with this before any create variant runs again on the same database.
		return "DROP VIEW V_VITAL_BLOOD_DT";
	}
	public static int getColumnCount() {
		return columnCount;
	}
	public static String getViewName() {
		return "V_VITAL_BLOOD_DT";
	}
}
