/*
 * Logs output runs as rows of T_LOG_PDF, each with a mode, a start and end date, and two kind
 * codes. insert writes one row through the database that is passed in and lets SQLite number it.
 * loadAll reads every row in ID order from AppState.mainDb and rebuilds each one with
 * readFromCursor. logId and tableName are not declared here; they come from LogRecordBase.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class PdfLogEntry extends LogRecordBase
{
	/**
	 * Values for OUT_MODE. They are non-final statics, so they can be reassigned at run time.
	 */
	public static int outModePdf 	= 1;
	public static int outModeCsv 	= 2;
	public static int outModePrint 	= 3;
	public static int outModeNone 	= -1;

	/**
	 * Single-bit values 1, 2, 4 and 8, so they can be combined with | and tested with &. All four
	 * together give 15.
	 */
	public static int outputFlag1 = 0x01;
	public static int outputFlag2 = 0x02;
	public static int outputFlag4 = 0x04;
	public static int outputFlag8 = 0x08;

	public static int pdfFlagOne  	= 1;
	public static int pdfFlagTwo  	= 1;
	public static int pdfFlagFour 	= 2;
	public static int pdfFlagEight  = 4;
	public static int pdfFlagSixteen = 8;


	/**
	 * Seven, taken from columnNames when the class loads.
	 */
	private static final int columnCount = columnNames().length;
	/*
	 * プロパティ
	 */
	private int     outMode;
	private String  startDate;
	private String  endDate;
	private int     formatKbn;
	private int     pdfKbn;


	/*
	 * クラスメソッド
	 */
	public static String[] columnNames() {
		return new String[] { "ID", "ENTRY_DATETIME", "OUT_MODE", "START_DATE",
		 "END_DATE" , "FORMAT_KBN",  "PDF_KBN"
		};
	}
	public static String[] columnTypes() {
		// The first entry is the whole key clause, so SQLite assigns ID values that only increase
		// and are never reused.
		return new String[] { "INTEGER PRIMARY KEY AUTOINCREMENT",
		 "TEXT", "INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER"
		};
	}
	public static String createTableSql() {
		String sql = " CREATE TABLE T_LOG_PDF  ( ";
		sql += "     ID                INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sql += "     ENTRY_DATETIME    TEXT, ";
		sql += "     OUT_MODE          INTEGER, ";
		sql += "     START_DATE        TEXT, ";
		sql += "     END_DATE          TEXT, ";
		sql += "     FORMAT_KBN        INTEGER, ";
		sql += "     PDF_KBN           INTEGER ";
		sql += " ) ";
		return sql;
	}
	public static String createTableSqlWithoutPdfKbn() {
		// Builds the same table as createTableSql, but with six columns and no PDF_KBN.
		String sql = " CREATE TABLE T_LOG_PDF  ( ";
		sql += "     ID                INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sql += "     ENTRY_DATETIME    TEXT, ";
		sql += "     OUT_MODE          INTEGER, ";
		sql += "     START_DATE        TEXT, ";
		sql += "     END_DATE          TEXT, ";
		sql += "     FORMAT_KBN        INTEGER ";
		sql += " ) ";
		return sql;
	}
	public static int getColumnCount() {
		return columnCount;
	}
	public static String tableName() {
		return "T_LOG_PDF";
	}

	/*
	 * コンストラクタ
	 */
	public PdfLogEntry() {
		super();
	}

	/*
	 * オブジェクトメソッド
	 */
	// 全レコードをID順に読み込む
	public boolean loadAll(ArrayList<PdfLogEntry> arrayList) {
		try {
			int i, nc;
			SQLiteCursor c;
			PdfLogEntry  rec;
			String sql = "";

			sql =  "SELECT * FROM " + tableName();
			// Because ID is AUTOINCREMENT, ID order is insertion order.
			sql += " ORDER BY ID  ";
			c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			nc = c.getCount();
			c.moveToFirst();
			// Rows are walked by count from the first, so an empty table adds nothing and returns
			// true. Any exception returns false, and rows added before it stay in arrayList.
			for(i = 0; i < nc; i++) {
				rec = new PdfLogEntry();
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
	public boolean insert(SQLiteDatabase db) {
		try {
			String sql = "";
			// ID is left out of the column list, so SQLite fills it in.
			sql = "INSERT INTO " + tableName() + " (";
			sql += "ENTRY_DATETIME" + ", ";
			sql += "OUT_MODE" + ", ";
			sql += "START_DATE" + ", ";
			sql += "END_DATE" + ", ";
			sql += "FORMAT_KBN" + ", ";
			sql += "PDF_KBN" + " ";
			sql += ") values ( ";

			// The three ? are bound in order: tableName to ENTRY_DATETIME, startDate to
			// START_DATE and endDate to END_DATE. A null value is stored as SQL NULL.
			sql += "  ?, ";
			// Integer fields are written into the SQL text as digits; for example, an outMode of 2
			// appears as 2.
			sql += "   " + outMode + ", ";
			sql += "  ?, ";
			sql += "  ?, ";
			sql += "   " + formatKbn + ", ";
			sql += "   " + pdfKbn + " ";
			sql += " ) ";
			// 文字列値はバインド引数で渡す
			db.execSQL(sql, new Object[] { tableName, startDate,
			                               endDate });
			// Any SQL error returns false instead, and no row is added.
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	public String getEndDate() {
		return endDate;
	}
	public int getFormatKbn() {
		return formatKbn;
	}
	public int getOutMode() {
		return outMode;
	}
	public int getPdfKbn() {
		return pdfKbn;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setFormatKbn(int formatKbn) {
		this.formatKbn = formatKbn;
	}
	public void setOutMode(int outMode) {
		this.outMode = outMode;
	}
	public void setPdfKbn(int pdfKbn) {
		this.pdfKbn = pdfKbn;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public void readFromCursor(SQLiteCursor c) {
		try {
			// Reads mirror insert. ENTRY_DATETIME goes into tableName and START_DATE into
			// startDate, so a row round-trips through the same fields.
			logId 			= c.getInt(0);
			tableName 		= c.getString(1);
			outMode 		= c.getInt(2);
			// Index 3 is START_DATE and index 4 is END_DATE, matching the insert column order.
			startDate	= c.getString(3);
			endDate			= c.getString(4);
			formatKbn 		= c.getInt(5);
			// PDF_KBN sits at index 6, the last of the seven columns.
			pdfKbn 			= c.getInt(6);
		} catch(Exception e) {}
	}
}
