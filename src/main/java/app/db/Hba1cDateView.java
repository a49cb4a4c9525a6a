/*
 * Reads HbA1c results through the V_HBA1C_DT view, which turns the year, month and day columns of
 * T_HBA1C_DT into a sortable 12-character DATETIME text and hides deleted rows. Static methods
 * give the view's create and drop SQL plus its column metadata. loadAll, loadBetween and
 * loadInRange query AppState.mainDb and fill a caller-supplied list through readFromCursor.
 * loadInRange builds on loadBetween, then normalizes and filters the HbA1c values, and the date
 * getters decode the DATETIME text.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;

import java.util.ArrayList;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;

/**********************************************
 * HbA1c and Dateを表すViewsクラス
**********************************************/
public class Hba1cDateView {

	/********************************************************/ 
	private static final int columnCount = Hba1cDateView.columnNames().length;
	
	/********************************************************/ 

	private int rowId;
	private String dateTime;
	private String hba1c;
	
	// 静的メソッド(static)	
	// ビュー名を取得
	public static String viewName() {
		return "V_HBA1C_DT";
	}

	// カラム数を取得
	public static int columnCount() {
		return columnCount;
	}

	// テーブル項目名配列を取得
	public static String[] columnNames() {
		return new String[]{
				"ID",
				// Datetime
				"DATETIME",
				// HBA1C値
				"HBA1C",
		};
	}
	
	// テーブル項目型配列を取得
	public static String[] columnTypes() {
		return new String[]{
				"INTEGER",
				"",
				// HBA1C値
				"TEXT",
		};
	}

	// ビュー作成SQL文字列を取得
	public static String createViewSql() {
		String sql = "";

		sql += " CREATE VIEW V_HBA1C_DT AS ";
		sql += "  SELECT S.ID ,";
		// DATETIME is YEAR, then MONTH and DAY each padded to two digits by prefixing '00' and
		// keeping the last two characters, then a fixed '1200'. For example, MONTH 3 becomes '003'
		// and then '03', and DAY 9 becomes '09'.
		sql += "          S.YEAR ||";
		sql += "          SUBSTR('00' || S.MONTH, -2, 2) ||";
		sql += "          SUBSTR('00' || S.DAY, -2, 2) || '1200' AS DATETIME ,";
		sql += "          S.HBA1C ";
		sql += "    FROM T_HBA1C_DT S ";
		// Rows with a nonzero DELETE_FLG are excluded from every query that reads this view.
		sql += "   WHERE S.DELETE_FLG = 0 ";
		sql += "  ";

		return sql;
	}
	
	// ビュー作成SQL文字列を取得
	public static String createViewSqlCopy() {
		// Same text as createViewSql, so view changes have to be made in both.
		String sql = "";

		sql += " CREATE VIEW V_HBA1C_DT AS ";
		sql += "  SELECT S.ID ,";
		sql += "          S.YEAR ||";
		sql += "          SUBSTR('00' || S.MONTH, -2, 2) ||";
		sql += "          SUBSTR('00' || S.DAY, -2, 2) || '1200' AS DATETIME ,";
		sql += "          S.HBA1C ";
		sql += "    FROM T_HBA1C_DT S ";
		sql += "   WHERE S.DELETE_FLG = 0 ";
		sql += "  ";

		return sql;
	}
	
	// ビュー削除
	public static String dropViewSql() {
		String sql = "";
		sql += " DROP VIEW V_HBA1C_DT ";
		
		return sql;
	}	

	// #####################
	// メソッド(public)
	// #####################
	// 全件読み込み
	public boolean loadAll(ArrayList<Hba1cDateView> list) {
		boolean ret = false;
		try {
			String sql = "";	
			// SQL全体作成
			sql = "SELECT * FROM " + Hba1cDateView.viewName();
			// Newest first. The comparison is textual, which matches date order as long as YEAR
			// has four digits, because every DATETIME then has the same layout.
			sql += " WHERE DATETIME IS NOT NULL ";
			sql += " ORDER BY DATETIME desc " ;

			// ---------------------------------------------------
			// データ取得
			// ---------------------------------------------------
			// カーソル取得
			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int count = c.getCount();
			c.moveToFirst();
			
			// ---------------------------------------------------
			// カーソル循環
			// ---------------------------------------------------
			for (int i = 0; i < count; i++) {
				// -----------------------------------------------
				// 初期化・読込処理
				// -----------------------------------------------
				Hba1cDateView obj = new Hba1cDateView();
				obj.readFromCursor(c);
				// -----------------------------------------------
				// リストへ追加
				// -----------------------------------------------
				list.add(obj);
				
				c.moveToNext();
			}
			c.close();
			
			// 正常
			ret = true;
		}
		catch (Exception e) {			
			// 異常
			ret = false;
		}
		return ret;
	}
	
	// 指定日付範囲を取得
	// 開始日 <= DATETIME AND DATETIME <= 終了日（未指定の側は条件なし）
	public boolean loadBetween(Date startDate, Date endDate, ArrayList<Hba1cDateView> list) {
		boolean ret = false;
		try {
			String sql = "";	
			// SQL全体作成
			sql = "SELECT * FROM " + Hba1cDateView.viewName();			
			sql += " WHERE DATETIME IS NOT NULL ";

			// 開始日
			if (startDate != null) {
				// java.util.Date counts years from 1900 and months from 0, hence the +1900 and +1.
				// The start bound ends in '0000' and the end bound in '9999', so with the view's
				// time fixed at '1200' both boundary days are included. A null bound adds no
				// condition.
				sql += "   AND DATETIME >= '" + String.format("%04d%02d%02d0000", 
						startDate.getYear() + 1900, startDate.getMonth() + 1, startDate.getDate()) + "' ";
			}
			// 終了日
			if (endDate != null) {
				sql += "   AND DATETIME <= '" + String.format("%04d%02d%02d9999", 
						endDate.getYear() + 1900, endDate.getMonth() + 1, endDate.getDate()) + "' ";
			}
		
			// Ascending here, unlike the descending order used by loadAll.
			sql += " ORDER BY DATETIME  ";
			
			// ---------------------------------------------------
			// データ取得
			// ---------------------------------------------------
			// カーソル取得
			SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int count = c.getCount();
			c.moveToFirst();
			
			// ---------------------------------------------------
			// カーソル循環
			// ---------------------------------------------------
			for (int i = 0; i < count; i++) {
				// -----------------------------------------------
				// 初期化・読込処理
				// -----------------------------------------------
				Hba1cDateView obj = new Hba1cDateView();
				obj.readFromCursor(c);
				// -----------------------------------------------
				// リストへ追加
				// -----------------------------------------------
				list.add(obj);
				
				c.moveToNext();
			}
			c.close();
			
			// 正常
			ret = true;
		}
		catch (Exception e) {			
			// 異常
			ret = false;
		}
		return ret;
	}
	
	// 指定日付範囲内を取得し、HbA1c値が有効範囲外のデータを除外する
	public boolean loadInRange(Date startDate, Date endDate, ArrayList<Hba1cDateView> list) {
		boolean ret = false;
		try {			
			// 読み込み
			ret = this.loadBetween(startDate, endDate, list);
			// 解析処理
			if (ret == true) {
				// Every element of list is checked, including any the caller put there before this
				// call. Walking from the end means a removal only shifts elements that were
				// already checked.
				int i = list.size() - 1;
				while (i >= 0) {
					int pos = i;

					// The normalized string is written back into the element, then parsed. The
					// entry stays only when 3 <= value <= 20: "6.5" stays, "2.9" and "20.1" are
					// removed, and unparseable text becomes -1 and is removed.
					list.get(pos).setHba1c(AppState.fullWidthDigitsToHalf(list.get(pos).getHba1c()));
						
					// 数値判定（解析できない場合は -1 として不正扱い）
					Double num = NumberUtils.parseDoubleOrDefault(
							list.get(pos).getHba1c(),
							-1.0);

					// 有効範囲の判定
					if (num < 0 || num > 20) {

						// 数値範囲を超えているので削除
						list.remove(pos);
				} else if (num < 3) {
					// 数値範囲を下回っているので削除
					list.remove(pos);
				}
					i--;
				}
			}						
			
		}
		catch (Exception e) {			
			// 異常
			ret = false;
		}
		// When loadBetween fails, no filtering happens and the list is left as loadBetween left
		// it.
		return ret;
	}
	
	// 年の取得
	public int getYear() {
		// Reads characters 0 to 3 of the yyyyMMdd-prefixed DATETIME; like getMonth and getDay, it
		// throws if dateTime is null or those characters are not digits.
		return Integer.parseInt(dateTime.substring(0, 4));
	}

	// 月の取得
	public int getMonth() {
		return Integer.parseInt(dateTime.substring(4, 6));
	}
	
	// 日の取得
	public int getDay() {
		return Integer.parseInt(dateTime.substring(6, 8));
	}
	
	// 日付の取得
	public Date getDate() {
		try {
			// Rebuilds a slash-separated date from the parsed parts for AppState.parseSlashDate;
			// any exception, including one from the getters, yields null.
			return AppState.parseSlashDate(String.format("%04d/%02d/%02d", 
					this.getYear(), this.getMonth(), this.getDay()));
			
		} catch (Exception e) {
			return null;
		}
	}
	
	// HBA1Cデータ	
	public String getHba1c() {
		return hba1c;
	}

	// HBA1Cデータ	
	public void setHba1c(String hba1c) {
		this.hba1c = hba1c;
	}	
	
	// 行ID
	public int getRowId() {
		return rowId;
	}
	
	// Datetime
	public String getDateTime() {
		return dateTime;
	}
	
	// カーソルからインスタンス作成 ※カーソルの読み取り位置は変更されない
	public void readFromCursor(SQLiteCursor c) {
		try {
			int ndx = 0;
			
			// Indices follow the view's SELECT order ID, DATETIME, HBA1C. An exception stops
			// reading and leaves the remaining fields unchanged.
			this.rowId = c.getInt(ndx++);

			this.dateTime = c.getString(ndx++);

			this.hba1c = c.getString(ndx++);

		}
		catch (Exception e) {
			// 例外は無視する
		}
	}	
}
