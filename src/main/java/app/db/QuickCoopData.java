/*
 * Maps rows of the T_QUICK_COOP_DT table (ID, medical name, URL and code) to and from instances.
 * The static methods describe the table: column names and types, the CREATE TABLE text and four
 * seed rows. Instance methods work on a database handle the caller passes in. insertRow and
 * updateRow write the current fields, and readFromCursor loads them back by column position.
 * findByNameAndUrl builds one instance per matching row, and resetDefaultRows clears matching rows
 * through updateRow.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class QuickCoopData extends RecordBase {
	/**
	 * Derived from columnNames, so it is 4. The name list, the type list, createTableSql and the
	 * indexes in readFromCursor must keep the same order.
	 */
	private static final int columnCount = columnNames().length;
	private Context context;

	public static final int seedRowCount = seedData().length;
	private String medicalName;
	private String medicalUrl;
	private String medicalCode;
	
	/**
	 * medicalCode is not set here and stays null until setMedicalCode or readFromCursor assigns
	 * it.
	 */
	public QuickCoopData(int newRecordId, Context ctx) {
		recordId = newRecordId;
		medicalName = "";
		medicalUrl = "";
		context = ctx;
	}
	public QuickCoopData(Context ctx) {
		context = ctx;
	}
	
    public static String[] columnNames() {
    	String[] columnNamesLocal = {
	  		 		 "ID"
	  		 		,"MEDICAL_NAME"
	  		 		,"MEDICAL_URL"
	  		 		,"MEDICAL_CODE"
				};
        return columnNamesLocal;
    }

	public static String[] columnTypes() {
		String[] columnTypesLocal = {
	  		 		 "INTEGER PRIMARY KEY"
	  		 		,"TEXT"
	  		 		,"TEXT"
	  		 		,"TEXT"
				};
		return  columnTypesLocal;
	}
	public static String createTableSql() {
		return " CREATE TABLE T_QUICK_COOP_DT  (  ID        INTEGER PRIMARY KEY,  MEDICAL_NAME      TEXT,  MEDICAL_URL       TEXT,  MEDICAL_CODE      TEXT  ) ";
	}
	/**
	 * Each row lists values in columnNames order, with IDs 1 to 4 and the three text columns given
	 * as the two-character text ''.
	 */
	public static String[][] seedData() {
		 String[][] seedDataLocal = {
				     {"1", "''", "''", "''"}
				    ,{"2", "''", "''", "''"}
					,{"3", "''", "''", "''"}
					,{"4", "''", "''", "''"}
		};
		return  seedDataLocal;
	}
	public static int getColumnCount() {
	  return(columnCount);
	}
	public static String getTableName() {
		return("T_QUICK_COOP_DT");
	 }

	@Override
	String getSubId() {
		return ("ID");
	}

	/**
	 * Finds rows whose MEDICAL_NAME equals one fixed name, in ID order. For each row it copies the
	 * ID into this instance and calls updateRow with empty name, URL and code, so the row keeps
	 * its ID but its content is cleared. This instance's fields are overwritten along the way. Any
	 * exception is logged, and rows updated before it stay updated.
	 */
	public void resetDefaultRows(SQLiteDatabase database) {
         SQLiteCursor cursor = null;
         try {
			 String selectSql = "SELECT ID FROM " + getTableName()
			 		 + " WHERE MEDICAL_NAME = '祐ホームクリニック豊島' "; // 初期登録データが対象
			 String orderSql = " ORDER BY ID ";
			 cursor = (SQLiteCursor)database.rawQuery(selectSql + orderSql, null);
			 final int rowCount = cursor.getCount();
			 cursor.moveToFirst();
			 for (int reset_j = 0; reset_j < rowCount; ++reset_j) {
				 // 初期化
				 this.recordId = cursor.getInt(0);
				 this.medicalName = "";
				 this.medicalUrl = "";
				 this.medicalCode = "";
				 this.updateRow(database);  // 更新
				 cursor.moveToNext();
			 }
			 cursor.close();
		 } catch (Exception e) {
			 AppState.logError(getTableName() + " Reset err! msg=" + e.getMessage());
			 if (cursor != null) {
				 cursor.close();
			 }
		 }
	}

	/**
	 * Appends one new instance per row matching both name and URL, in ID order. Returns true only
	 * when at least one row was added. On an exception it returns false, but rows appended before
	 * the exception remain in the list.
	 */
	public boolean findByNameAndUrl(SQLiteDatabase database, ArrayList<QuickCoopData>list, String name, String url){
		boolean ret = false;
		try{
			String selectSql="SELECT * FROM " + getTableName()
					+" WHERE MEDICAL_NAME = ? ";
			selectSql =selectSql
					+" AND MEDICAL_URL = ? ";
			String orderSql =" ORDER BY ID ";
			SQLiteCursor cursor =(SQLiteCursor)database.rawQuery(selectSql+orderSql,new String[]{name, url});
			final int rowCount =cursor.getCount();
			cursor.moveToFirst();
			//繰り返して取り出し
			for(int i=0;i<rowCount;++i){
				QuickCoopData record = new QuickCoopData(context);
				//現在の行を読み取ってリストに追加する
				record.readFromCursor(cursor);
				list.add(record);
				cursor.moveToNext();
				ret = true;
			}
			cursor.close();
		}catch(Exception e){
			ret = false;
		}
		return ret;
	}

	/**
	 * Writes recordId as the ID, so the instance must carry an ID not yet in the table; exceptions
	 * are logged, not thrown.
	 */
	public void insertRow(SQLiteDatabase database) {
		try {
			ContentValues args = new ContentValues();
			args.put("ID", this.recordId);
			args.put("MEDICAL_NAME", this.medicalName);
			args.put("MEDICAL_URL", this.medicalUrl);
			args.put("MEDICAL_CODE", this.medicalCode);
			   database.insert(getTableName(), null, args);
  		 	} catch (Exception e) {
	           AppState.logError(getTableName() + " Insert err! msg=" + e.getMessage());
		}
	}

	public void updateRow(SQLiteDatabase database){
		try {
			ContentValues args = new ContentValues();
			args.put("MEDICAL_NAME", this.medicalName);
			args.put("MEDICAL_URL", this.medicalUrl);
			args.put("MEDICAL_CODE", this.medicalCode);
			String[] arrWhere={String.valueOf(this.recordId)};
			database.update(getTableName(), args, "ID" + " = ?",arrWhere);
		}catch (Exception e){
			AppState.logError(getTableName() + " Update err! msg=" + e.getMessage());
		}
	}
	public void setMedicalCode(String code){
		medicalCode = code;
	}

	/**
	 * Reads by position 0 to 3, which matches SELECT * only while the table keeps the
	 * createTableSql column order.
	 */
	public void readFromCursor(SQLiteCursor cursor) {
		try {
			this.recordId = cursor.getInt( 0);
			this.medicalName = cursor.getString( 1);
			this.medicalUrl = cursor.getString( 2);
			this.medicalCode = cursor.getString( 3);
			} catch (Exception e) {

		}
	}

}
