/*
 * Reads blood-glucose readings from the view V_SMBG_DT, whose SQL this class also supplies, into
 * GlucoseRecord objects. loadRecordsBetween builds a date-bounded query against AppState.mainDb
 * and fills one record per row through readFromCursor, which relies on the view's column order.
 * The date getters slice the 12-character MEAS_DATETIME text. getGlucoseInMmol converts the stored
 * value using the unit setting that each record loads when it is constructed.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class GlucoseRecord
{
	private static final int   columnCount = columnNames().length;
	/*
	 * プロパティ
	 */
	private int     recordId;
	private String  measDateTime;
	private int     glucose;
	private int     meal;
	private String  syncDateTime;
	/**
	 * Each instance gets its own settings object, loaded in the constructor, so loadRecordsBetween
	 * calls loadFromDb once for every row it reads.
	 */
	private MetaSetting    unitSettings = new MetaSetting();

	/*
	 * コンストラクタ
	 */
	public GlucoseRecord() {
		unitSettings.loadFromDb();
	}

	/*
	 * クラスメソッド
	 */
	public static String[] columnNames() {
		return new String[] {"ID", "MEAS_DATETIME",
			 "GLUCOSE" ,
			 "SHOKUGO" ,  "SYNC_ENT_DATETIME" };
	}
	public static String[] columnTypes() {
		return new String[] {"INTEGER", "",
			 "INTEGER" , "INTEGER" ,"TEXT"  };
	}
	public static String createViewSql() {
		// Each date part is cut to its last two digits, so MEAS_DATETIME is yyyyMMddHHmm text that
		// compares correctly as a string.
		return " CREATE VIEW V_SMBG_DT AS   SELECT S.ID ,                 S.MEAS_YEAR ||          SUBSTR('00' || S.MEAS_MONTH, -2, 2) ||          SUBSTR('00' || S.MEAS_DAY, -2, 2) ||          SUBSTR('00' || S.MEAS_HOUR, -2, 2) ||          SUBSTR('00' || S.MEAS_MINUTE, -2, 2) AS MEAS_DATETIME ,          S.GLUCOSE ,          S.SHOKUGO,           S.SYNC_ENT_DATETIME     FROM T_SMBG_DT S    WHERE S.DELETE_FLG = 0   ";
	}
	public static String createViewSqlAlt() {
		return " CREATE VIEW V_SMBG_DT AS   SELECT S.ID ,                 S.MEAS_YEAR ||          SUBSTR('00' || S.MEAS_MONTH, -2, 2) ||          SUBSTR('00' || S.MEAS_DAY, -2, 2) ||          SUBSTR('00' || S.MEAS_HOUR, -2, 2) ||          SUBSTR('00' || S.MEAS_MINUTE, -2, 2) AS MEAS_DATETIME ,          S.GLUCOSE ,          S.SHOKUGO,           S.SYNC_ENT_DATETIME     FROM T_SMBG_DT S    WHERE S.DELETE_FLG = 0   ";
	}
	public static String createViewSqlUnfiltered() {
		return " CREATE VIEW V_SMBG_DT AS   SELECT S.ID ,                 S.MEAS_YEAR ||          SUBSTR('00' || S.MEAS_MONTH, -2, 2) ||          SUBSTR('00' || S.MEAS_DAY, -2, 2) ||          SUBSTR('00' || S.MEAS_HOUR, -2, 2) ||          SUBSTR('00' || S.MEAS_MINUTE, -2, 2) AS MEAS_DATETIME ,          S.GLUCOSE ,          S.SHOKUGO     FROM T_SMBG_DT S   ";
	}
	public static String createViewSqlWithoutSync() {
		return " CREATE VIEW V_SMBG_DT AS   SELECT S.ID ,                 S.MEAS_YEAR ||          SUBSTR('00' || S.MEAS_MONTH, -2, 2) ||          SUBSTR('00' || S.MEAS_DAY, -2, 2) ||          SUBSTR('00' || S.MEAS_HOUR, -2, 2) ||          SUBSTR('00' || S.MEAS_MINUTE, -2, 2) AS MEAS_DATETIME ,          S.GLUCOSE ,          S.SHOKUGO     FROM T_SMBG_DT S    WHERE S.DELETE_FLG = 0   ";
	}
	public static String dropViewSql() {
		return " DROP VIEW V_SMBG_DT ";
	}
	public static int getColumnCount() {
		return columnCount;
	}
	public static String getViewName() {
		return "V_SMBG_DT";
	}


	/*
	 * オブジェクトメソッド
	 */

	// データベースからレコードを読み込む
	public boolean loadRecordsBetween(final Date start, final Date end, ArrayList<GlucoseRecord> arrayList) {
		try {
			int i, nc;
			SQLiteCursor c;
			GlucoseRecord  rec;
			String sql = "", dtStart, dtEnd;

			sql = "SELECT * FROM ";
			sql += getViewName();
			sql += " WHERE MEAS_DATETIME IS NOT NULL ";
			if(start != null) {
				// Date.getYear counts from 1900 and getMonth from 0, hence the offsets. The 0000
				// suffix is the earliest hour and minute of the start day.
				dtStart = String.format("%04d%02d%02d0000", start.getYear() + 1900,
				          start.getMonth() + 1, start.getDate());
				sql += "   AND MEAS_DATETIME >= '" + dtStart + "' ";
			}
			if(end != null) {
				// A 9999 suffix is above any real HHmm such as 2359, so the text comparison keeps
				// the whole end day.
				dtEnd = String.format("%04d%02d%02d9999", end.getYear() + 1900,
				        end.getMonth() + 1, end.getDate());
				sql += "   AND MEAS_DATETIME <= '" + dtEnd + "' ";
			}
			// Readings with the same time come back ordered by their sync time.
			sql += " ORDER BY MEAS_DATETIME,  SYNC_ENT_DATETIME  ";
			c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			nc = c.getCount();
			c.moveToFirst();
			// Rows are walked by count from the first, so an empty result adds nothing and still
			// returns true. Any exception returns false, and rows added before it stay in
			// arrayList.
			for(i = 0; i < nc; i++) {
				rec = new GlucoseRecord();
				rec.readFromCursor(c);
				arrayList.add(rec);
				c.moveToNext();
			}
			c.close();
			return true;
		} catch(Exception ex) {
			return false;
		}
	}
	// 単位区分が0ならそのまま、それ以外は18で割って小数1桁に丸める
	public float getGlucoseInMmol() {
		if(unitSettings.getGlucoseTaniKbn() == 0)
			return (float)glucose;
		else
			return new BigDecimal((float)glucose / 18.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	public String getFormattedDate() {
		try {
			// Any failure in parsing or formatting, such as a null or short measDateTime, yields
			// an empty string.
			return AppState.formatDate(getYear(), getMonth(), getDay());
		} catch(Exception e) {
			return "";
		}
	}
	public int getDay() {
		// The positions assume yyyyMMddHHmm: 0-4 year, 4-6 month, 6-8 day, 8-10 hour, 10-12
		// minute. A null value throws NullPointerException, and shorter text throws
		// StringIndexOutOfBoundsException.
		return Integer.parseInt(measDateTime.substring(6,8));
	}
	public int getHour() {
		return Integer.parseInt(measDateTime.substring(8,10));
	}
	public int getMinute() {
		return Integer.parseInt(measDateTime.substring(10,12));
	}
	public int getMonth() {
		return Integer.parseInt(measDateTime.substring(4,6));
	}
	public int getYear() {
		return Integer.parseInt(measDateTime.substring(0,4));
	}
	public void readFromCursor(SQLiteCursor c) {
		try {
			// The indexes follow the order of columnNames, which matches the view's select list.
			// An exception leaves the later fields with their earlier values.
			recordId = c.getInt(0);
			measDateTime = c.getString(1);
			glucose = c.getInt(2);
			meal = c.getInt(3);
			syncDateTime = c.getString(4);
		} catch(Exception e) {}
	}
}
