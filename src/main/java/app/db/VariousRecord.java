/*
 * Describes one row of the M_VARIOUS SQLite table and reads it back into an object. Static methods
 * supply the table name, the 25 column names and types, the CREATE TABLE statement and two seed
 * rows, and they all share one column order. An instance is used by calling setDataSetId, then
 * queryByDataSet, which runs a SELECT on AppState.mainDb and passes each row to readRow. The
 * getters then return the int columns that readRow copied into fields.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * M_VARIOUS テーブルのレコード
 */
public class VariousRecord extends RecordBase {
    	// フィールド
    	// ID		                1
    	// DATA_SET_ID				2
    	// ITEM_CNT					3
    	// IDX_SBP			        4
    	// IDX_DBP			        5
    	// IDX_BG			        6
    	// IDX_HBA1C                7
    	// IDX_LDL_C                8
    	// IDX_HDL_C                9
    	// IDX_TG			        10
    	// IDX_AST			        11
    	// IDX_ALT			        12
    	// IDX_AMY			        13
    	// IDX_LA			        14
    	// IDX_BUN			        15
    	// IDX_CRE			        16
    	// IDX_eGFR			        17
    	// IDX_ALB			        18
    	// IDX_PRO_CRE              19
    	// IDX_UP_QUANTITATIVE      20
    	// IDX_UP_QUALITATIVE		21
    	// DALVAREN_SEND				22
    	// DEVICE_ID				23
    	// SUB_ID					24
    	// SYNC_ENT_DATETIME		25

	// 1行のカラムの数
	private static final int COLUMN_COUNT = getColumnNames().length;
	
	/**
	 * Each trailing number is the 1-based column position. readRow reads the field at that
	 * position minus one, so idxSbp (4) comes from cursor index 3.
	 */
	private int rowId;				// 1
	private int dataSetId;			// 2
	private int itemCnt;			// 3
	private int idxSbp;			// 4
	private int idxDbp;			// 5
	private int idxBg;			// 6
	private int idxHba1c;			// 7
	private int idxLdlC;		// 8
	private int idxHdlC;			// 9
	private int idxTg;			// 10
	private int idxAst;			// 11
	private int idxAlt;			// 12
	private int idxAmy;			// 13
	private int idxLa;			// 14
	private int idxBun;			// 15
	private int idxCre;			// 16
	private int idxEgfr;			// 17
	private int idxAlb;			// 18
	private int idxProCre;			// 19
	private int idxUpQuantitative;			// 20
	/**
	 * Only columns 1 to 21 have fields; the last four columns are never held in this object.
	 */
	private int idxUpQualitative;			// 21

	
	/* テーブルのカラム */
	public static String[] getColumnNames() {
		// A new array is built on each call. Its order must match getColumnTypes, createTableSql,
		// each seed row and the indexes in readRow. COLUMN_COUNT is taken from its length, which
		// is 25.
		return new String[] {
				"ID", 					// 1
				"DATA_SET_ID",			// 2
				"ITEM_CNT",				// 3
				"IDX_SBP",				// 4
				"IDX_DBP",				// 5
				"IDX_BG",				// 6
				"IDX_HBA1C",			// 7
				"IDX_LDL_C",			// 8
				"IDX_HDL_C",			// 9
				"IDX_TG",				// 10
				"IDX_AST",				// 11
				"IDX_ALT",				// 12
				"IDX_AMY",				// 13
				"IDX_LA",				// 14
				"IDX_BUN",				// 15
				"IDX_CRE",				// 16
				"IDX_eGFR",				// 17
				"IDX_ALB",				// 18
				"IDX_PRO_CRE",			// 19
				"IDX_UP_QUANTITATIVE", 	// 20
				"IDX_UP_QUALITATIVE",	// 21
				"DALVAREN_SEND",			// 22
				"DEVICE_ID",			// 23
				"SUB_ID",				// 24
				"SYNC_ENT_DATETIME"		// 25
			};
	}
	
	/* テーブルのカラムタイプ */
	public static String[] getColumnTypes() {
		// Parallel to getColumnNames: entry i is the type of column name i, so the two arrays must
		// keep the same length and order.
		return new String[] {
				"INTEGER PRIMARY KEY",	// 1
				"INTEGER",				// 2
				"INTEGER",				// 3
				"INTEGER",				// 4
				"INTEGER",				// 5
				"INTEGER",				// 6
				"INTEGER",				// 7
				"INTEGER",				// 8
				"INTEGER",				// 9
				"INTEGER",				// 10
				"INTEGER",				// 11
				"INTEGER",				// 12
				"INTEGER",				// 13
				"INTEGER",				// 14
				"INTEGER",				// 15
				"INTEGER",				// 16
				"INTEGER",				// 17
				"INTEGER",				// 18
				"INTEGER",				// 19
				"INTEGER",				// 20
				"INTEGER",				// 21
				"INTEGER",				// 22
				"INTEGER",				// 23
				"INTEGER",				// 24
				"TEXT"					// 25
			};
	}
	
	/* テーブル作成 */
	public static String createTableSql() {
		// The column list is written out separately here, so adding or reordering a column in
		// getColumnNames also needs the same change here. Tabs in the last lines are only
		// whitespace to SQLite.
		return
				" CREATE TABLE "+ getTableName() + "  ( "+
				"     ID                    INTEGER PRIMARY KEY, "+
				"     DATA_SET_ID           INTEGER, "+
				"     ITEM_CNT              INTEGER, "+
				"     IDX_SBP               INTEGER, "+
				"     IDX_DBP               INTEGER, "+
				"     IDX_BG                INTEGER, "+
				"     IDX_HBA1C             INTEGER, "+
				"     IDX_LDL_C             INTEGER, "+
				"     IDX_HDL_C             INTEGER, "+
				"     IDX_TG                INTEGER, "+
				"     IDX_AST               INTEGER, "+
				"     IDX_ALT               INTEGER, "+
				"     IDX_AMY               INTEGER, "+
				"     IDX_LA                INTEGER, "+
				"     IDX_BUN               INTEGER, "+
				"     IDX_CRE               INTEGER, "+
				"     IDX_eGFR              INTEGER, "+
				"     IDX_ALB               INTEGER, "+
				"     IDX_PRO_CRE           INTEGER, "+
				"     IDX_UP_QUANTITATIVE   INTEGER, "+
				"     IDX_UP_QUALITATIVE    INTEGER, "+
				"     DALVAREN_SEND    \t\t INTEGER, "+
				"     DEVICE_ID     \t\t INTEGER, "+
				"     SUB_ID        \t\t INTEGER, "+
				"     SYNC_ENT_DATETIME \t TEXT "+
				" ) ";
	}
	
	/** 初期データ */
	public static String[][] getInitialRows() {
		// Holds two rows of 25 values each, in column order. In the first, ITEM_CNT is 15 and
		// every IDX value is either -1 or between 3 and 14. In the second, ITEM_CNT is 184 and the
		// values are -1 or between 0 and 43. Only SYNC_ENT_DATETIME carries its own single quotes.
		return new String[][] { 

				new String[] {
					"1",   				// ID
					"1",   				// DATA_SET_ID
					"15",   				// ITEM_CNT
					"-1",   				// IDX_SBP
					"-1",   				// IDX_DBP
					"13", 				// IDX_BG
					"14",   				// IDX_HBA1C
					"11",   				// IDX_LDL_C
					"10",   				// IDX_HDL_C
					"12",   				// IDX_TG
					"3",   				// IDX_AST
					"4", 				// IDX_ALT
					"-1",   				// IDX_AMY
					"-1",   				// IDX_LA
					"-1",   				// IDX_BUN
					"7",   				// IDX_CRE
					"-1",   				// IDX_eGFR
					"-1", 				// IDX_ALB
					"-1",   				// IDX_PRO_CRE
					"-1",   				// IDX_UP_QUANTITATIVE
					"-1",   				// IDX_UP_QUALITATIVE
					String.valueOf(1),  // DALVAREN_SEND
					String.valueOf(0),  // DEVICE_ID
					String.valueOf(0),  // SUB_ID 
					"'20130101000000000'"  // SYNC_ENT_DATETIME
				},
				new String[] {
					"2",   				// ID
					"3",   				// DATA_SET_ID
					"184",   				// ITEM_CNT
					"10",   				// IDX_SBP
					"9",   				// IDX_DBP
					"0", 				// IDX_BG
					"7",   				// IDX_HBA1C
					"37",   				// IDX_LDL_C
					"36",   				// IDX_HDL_C
					"38", 			// IDX_TG
					"34",   				// IDX_AST
					"35", 				// IDX_ALT
					"39",   				// IDX_AMY
					"42",   				// IDX_LA
					"40",   				// IDX_BUN
					"41",   				// IDX_CRE
					"43",   				// IDX_eGFR
					"33",   				// IDX_ALB
					"31",   				// IDX_PRO_CRE
					"-1",   				// IDX_UP_QUANTITATIVE
					"19",   				// IDX_UP_QUALITATIVE
					String.valueOf(1),  // DALVAREN_SEND
					String.valueOf(0),  // DEVICE_ID
					String.valueOf(0),  // SUB_ID 
					"'20130101000000000'"  // SYNC_ENT_DATETIME
				}
		};
	}
	
	/* 1行のカラムの数 */
	public static int getColumnCount() {
		// Fixed once at class initialisation from getColumnNames().length, so it is 25.
		return COLUMN_COUNT;
	}

	/* テーブル名 */
	public static String getTableName() {
		return "M_VARIOUS";
	}

	/*
	 * データ取得・カレントレコード設定
	 *   data_set_idで指定する
	 */
	public boolean queryByDataSet() {

		// dataSetId goes into the SQL as a plain int, so it is 0 if setDataSetId was never called.
		// When no row matches, the fields keep their previous values.
		try {

			// 読み取りＳＱＬ作成
			String sql = "SELECT * FROM " + getTableName() + " WHERE DATA_SET_ID = "+dataSetId+" ";

			// SQL発行
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

			// The row count is read once, so the loop runs exactly that many times however
			// moveToNext behaves.
			int cursorCount = cursor.getCount();
			 
			//##### データを読み出し #############################################	
			
			// カーソル位置をリセット
		    cursor.moveToFirst();

		     // 取得した行数分ループ
			for( int i = 0; i < cursorCount; i++ ) {

				// Each matching row overwrites every field. If two rows share the DATA_SET_ID, the
				// object ends up holding the second one.
				readRow(cursor);
				
				// After the last row this moves past the end. The loop ends because of the count,
				// not because of this call's result.
				cursor.moveToNext();
		    	// 次の行に移動します。
		    	
			}
			cursor.close();
	   		// Cursorを閉じます。

		} catch (Exception e) {
			// Any failure, such as AppState.mainDb being null or the SQL failing, is reported only
			// as false, with no detail.
			return false;
		}
		// Also reached when zero rows matched, so true does not mean the fields were loaded.
		return true;
	}
	
	/**
	 * Like the other getters, this returns what the last readRow stored, or 0 if no row has been
	 * read.
	 */
	public int getIdxAlb() {
		return idxAlb;
	}

	public int getIdxAlt() {
		return idxAlt;
	}

	public int getIdxAmy() {
		return idxAmy;
	}

	public int getIdxAst() {
		return idxAst;
	}

	public int getIdxBg() {
		return idxBg;
	}

	public int getIdxBun() {
		return idxBun;
	}

	public int getIdxCre() {
		return idxCre;
	}

	public int getIdxDbp() {
		return idxDbp;
	}

	public int getIdxHba1c() {
		return idxHba1c;
	}

	public int getIdxHdlC() {
		return idxHdlC;
	}

	public int getIdxLa() {
		return idxLa;
	}

	public int getIdxLdlC() {
		return idxLdlC;
	}

	public int getIdxProCre() {
		return idxProCre;
	}

	public int getIdxSbp() {
		return idxSbp;
	}

	public int getIdxTg() {
		return idxTg;
	}

	public int getIdxUpQualitative() {
		return idxUpQualitative;
	}

	/**
	 * 主キーのカラム名
	 */
	@Override
	String getSubId() {					

		// Gives RecordBase the name of the primary-key column, ID, even though the method is named
		// getSubId and the table also has a SUB_ID column.
		return "ID";
	}

	public int getIdxUpQuantitative() {
		return idxUpQuantitative;
	}
	
	/**
	 * Backs the column spelled IDX_eGFR with a lowercase e, which readRow reads at index 16.
	 */
	public int getIdxEgfr() {
		return idxEgfr;
	}
	
	/**
	 * This must be called before queryByDataSet, because it sets the filter for the query. A
	 * successful readRow then overwrites it with the DATA_SET_ID of the row it read.
	 */
	public void setDataSetId(int dataSetId) {
		this.dataSetId = dataSetId;

	}

	//カーソルから値取り出し
		public void readRow(SQLiteCursor cursor) {
			// Reads columns 0 to 20 by position, so the SELECT * order from createTableSql must
			// match. DALVAREN_SEND, DEVICE_ID, SUB_ID and SYNC_ENT_DATETIME are never read. Any
			// exception is swallowed: fields read before it keep their new values and the rest
			// keep their old ones.
			try {

				//カーソルから値取り出し
				rowId = cursor.getInt(0);
				// Index 0 goes to rowId, which no getter in this class returns. DATA_SET_ID is at
				// index 1.
				dataSetId = cursor.getInt(1);
				itemCnt = cursor.getInt(2);
				idxSbp = cursor.getInt(3);
				idxDbp = cursor.getInt(4);
				idxBg = cursor.getInt(5);
				idxHba1c = cursor.getInt(6);
				idxLdlC = cursor.getInt(7);
				idxHdlC = cursor.getInt(8);
				idxTg = cursor.getInt(9);
				idxAst = cursor.getInt(10);
				idxAlt = cursor.getInt(11);
				idxAmy = cursor.getInt(12);
				idxLa = cursor.getInt(13);
				idxBun = cursor.getInt(14);
				idxCre = cursor.getInt(15);
				idxEgfr = cursor.getInt(16);
				idxAlb = cursor.getInt(17);
				idxProCre = cursor.getInt(18);
				idxUpQuantitative = cursor.getInt(19);
				idxUpQualitative = cursor.getInt(20);

			} catch (Exception e) {
			} 
		}
}
