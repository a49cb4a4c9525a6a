/*
 * Stores and queries T_METER_DT rows that hold a sequence number and an entry time for a product
 * code, serial number and entry type. insertRecord clears rows for the same product code and
 * serial number before inserting. getLatestSequenceNo reads a number back, and loadAll with
 * readFromCursor rebuilds objects from rows. Queries use the shared AppState.mainDb, while writes
 * take a SQLiteDatabase from the caller; errors come back only as false, -1 or nothing.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class MeterRecord {
	public static int KIND_FIRST = 1;
	public static int KIND_SECOND = 2;
	public static int KIND_THIRD = 3;

	/**
	 * Computed once from columnNames(), so it is 5.
	 */
	private static final int columnCount = columnNames().length;
	private String productCode;
	private String serialNo;
	private int sequenceNo;
	private String sysEntDatetime;
	private int entryType;

	/**
	 * Positions match the CREATE TABLE column order and the indices 0 to 4 read by readFromCursor.
	 */
	public static String[] columnNames() {
		String[] stringList = { "PRODUCT_CODE",
				"SERIAL_NO",
				"SEQUENCE_NO",
				"SYS_ENT_DATETIME",
				"ENTRY_TYPE"
		};
		return stringList;
	}

	public static String[] columnTypes() {
		String[] stringList = { "TEXT",
				"TEXT",
				"INTEGER",
				"INTEGER",
				"INTEGER"
		};
		return stringList;
	}

	/**
	 * createTableSqlAlt returns the same text; createLegacyTableSql drops ENTRY_TYPE and keys by
	 * product code and serial number alone.
	 */
	public static String createTableSql() {
		return
		" CREATE TABLE T_METER_DT  ("
				+ "      PRODUCT_CODE      TEXT,"
				+ "      SERIAL_NO         TEXT,"
				+ "      SEQUENCE_NO       INTEGER,"
				+ "      SYS_ENT_DATETIME  INTEGER,"
				+ "      ENTRY_TYPE        INTEGER,"
				+ "      PRIMARY KEY ("
				+ "     PRODUCT_CODE,"
				+ "      SERIAL_NO,"
				+ "      ENTRY_TYPE"
				+ "      ) "
				+ " ) ";
	}
	public static String createLegacyTableSql() {
		return
		" CREATE TABLE T_METER_DT  ("
				+ "      PRODUCT_CODE      TEXT,"
				+ "      SERIAL_NO         TEXT,"
				+ "      SEQUENCE_NO       INTEGER,"
				+ "      SYS_ENT_DATETIME  INTEGER,"
				+ "      PRIMARY KEY ("
				+ "     PRODUCT_CODE,"
				+ "      SERIAL_NO"
				+ "      ) "
				+ " ) ";
	}
	public static String createTableSqlAlt() {
		return
		" CREATE TABLE T_METER_DT  ("
				+ "      PRODUCT_CODE      TEXT,"
				+ "      SERIAL_NO         TEXT,"
				+ "      SEQUENCE_NO       INTEGER,"
				+ "      SYS_ENT_DATETIME  INTEGER,"
				+ "      ENTRY_TYPE        INTEGER,"
				+ "      PRIMARY KEY ("
				+ "     PRODUCT_CODE,"
				+ "      SERIAL_NO,"
				+ "      ENTRY_TYPE"
				+ "      ) "
				+ " ) ";
	} // createTableSqlAlt
	public static int getColumnCount() {
		return columnCount;
	} // getColumnCount
	
	public static String getTableName() {
		return "T_METER_DT";
	}
	
	/**
	 * Deletes the rows of every entry type for this product code and serial number; errors are
	 * swallowed.
	 */
	public void deleteByProductAndSerial(SQLiteDatabase db) {
		try {
			String sql = "DELETE FROM ";
			sql += getTableName() + " ";
			sql += " WHERE PRODUCT_CODE = ? ";
			sql += "   AND SERIAL_NO = ?  ";
			db.execSQL(sql, new Object[] { String.valueOf(productCode), String.valueOf(serialNo) });
		} catch (Exception e) {
		}
	} // deleteByProductAndSerial
	
	/**
	 * Narrows the delete to this entryType, which is written into the SQL as a number, not bound.
	 */
	public void deleteByKey(SQLiteDatabase db) {
		try {
			String sql = "DELETE FROM ";
			sql += getTableName() + " ";
			sql += " WHERE PRODUCT_CODE = ? ";
			sql += "   AND SERIAL_NO = ?  ";
			sql += "   AND ENTRY_TYPE = " + entryType + "  ";
			db.execSQL(sql, new Object[] { String.valueOf(productCode), String.valueOf(serialNo) });
		} catch (Exception e) {
		}
	} // deleteByKey
	
	/**
	 * Appends every row to records without clearing it, and returns true even for an empty table.
	 */
	public boolean loadAll(ArrayList<MeterRecord> records) {
		try {
			String sql = "SELECT * FROM T_METER_DT";
			SQLiteCursor csr = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
					null);
			int count = csr.getCount();
			csr.moveToFirst();
			for (int i = 0; i < count; i++) {
				MeterRecord data = new MeterRecord();
				data.readFromCursor(csr);
				records.add(data);
				csr.moveToNext();
			}
			csr.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	} // loadAll

	// TODO:entryTypeだけが異なるレコードが複数あるときにも正常に取得できるようにせねばならない
	public int getLatestSequenceNo(String productCode, String serialNo) {
		try {
			String sql = "SELECT ";
			sql += "SEQUENCE_NO";
			sql += "  FROM T_METER_DT";
			sql += "  WHERE PRODUCT_CODE LIKE '%' || ? || '%'";
			sql += "    AND SERIAL_NO = ?";
			sql += "  ORDER BY SYS_ENT_DATETIME ";
			SQLiteCursor csr = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
			        new String[] { String.valueOf(productCode), String.valueOf(serialNo) });
			int count = csr.getCount();
			csr.moveToFirst();
			int result = -1;
			for (int i = 0; i < count; i++) {
				result = csr.getInt(0);
				csr.moveToNext();
			}
			csr.close();
			return result;
		} catch (Exception e) {
			return -1;
		}
	} // getLatestSequenceNo

	/**
	 * Because it deletes first, after success this is the only row for its product code and serial
	 * number, whatever the entry type. sequenceNo and entryType are concatenated into the SQL;
	 * only the two strings are bound.
	 */
	public boolean insertRecord(SQLiteDatabase db) {
		try {
			deleteByProductAndSerial(db);
					String sql = "INSERT INTO " + MeterRecord.getTableName()+ " (";
					sql += "PRODUCT_CODE";
					sql += ", ";
					sql += "SERIAL_NO";
					sql += ", ";
					sql += "SEQUENCE_NO";
					sql += ", ";
					sql += "SYS_ENT_DATETIME";
					sql += ", ";
					sql += "ENTRY_TYPE";
					sql += " ";
					sql += ") values ( ";
					sql += "  ?, ";
					sql += "  ?, ";
					sql += "  " + sequenceNo + ", ";
					// The stored time is the current time from AppState.currentTimestamp(). The
					// sysEntDatetime field is never written.
					sql += "  '" + AppState.currentTimestamp() + "', ";
					sql += "  " + entryType + " ";
					sql += " ) ";
					db.execSQL(sql, new Object[] { String.valueOf(productCode), String.valueOf(serialNo) });
				return true;
			} catch (Exception e) {
				return false;
			}
	} // insertRecord

	// productCode/serialNoでdelete後にinsertする
	public boolean replaceRecord(SQLiteDatabase db) {
		try {
			// insertRecord begins with the same delete, so the outcome is the same as calling
			// insertRecord alone.
			deleteByProductAndSerial(db);
				 return insertRecord(db);
		} catch (Exception e) {
			return false;
		}
	} // replaceRecord

	// getter/setter begin
	public int getEntryType() {
		return entryType;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setEntryType(int entryType) {
		this.entryType = entryType;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public void setSequenceNo(int sequenceNo) {
		this.sequenceNo = sequenceNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public void setSysEntDatetime(String sysEntDatetime) {
		this.sysEntDatetime = sysEntDatetime;
	}

	/**
	 * Reads by position in table order; SYS_ENT_DATETIME comes back as text through getString, and
	 * a failed read leaves the later fields unchanged.
	 */
	public void readFromCursor(SQLiteCursor csr) {
		try {
			productCode = csr.getString(0);
			serialNo = csr.getString(1);
			sequenceNo = csr.getInt(2);
			sysEntDatetime = csr.getString(3);
			entryType = csr.getInt(4);
		} catch (Exception e) {
		}
	} // readFromCursor
} // MeterRecord
