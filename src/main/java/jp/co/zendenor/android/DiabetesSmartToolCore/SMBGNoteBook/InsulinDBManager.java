package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Context;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;

import app.db.MetaSetting;

import java.util.ArrayList;

/*
 * Reads the insulin master database.
 */
public class InsulinDBManager {
	
	
	//column name
	public final String hotcodeColumn = "hotcode";
	public final String priceMedicineCodeColumn = "price_medicine_code";
	public final String individualMedicineCodeColumn = "individual_medicine_code";
	public final String receptionCode1Column = "reception_code1";
	
	
	private final String itemTable = "item";
	/**
	 * Stays null when opening fails. Every query method checks for that and returns false or null.
	 */
	private SQLiteDatabase database;
	private InsulinMasterDbHelper helper;
	
	/***************************************************************************/
	//Function contents
	//    param:　context : Current page 
	//   return:
	// throws:
	// note:
	//      Insulin Master Database initialization
	/***************************************************************************/
	public InsulinDBManager(Context context) {
		
		// Any failure here is only logged, which leaves database null instead of throwing to the
		// caller.
		try{
			AppState.logError("InsulinDBManager");
			MetaSetting metaSetting = new MetaSetting();
			metaSetting.loadFromDb();
			String path = "";
			//Choose the database folder from the data save setting
			AppState.logError("InsulinDBManager-DATA_SAVE_KBN:" + metaSetting.getDataSaveKbn());
			// Only setting 2 puts the database under the app data folder; any other value keeps
			// the initial path.
			if (metaSetting.getDataSaveKbn() == 2) {
				path = AppState.dataDirPath + "/";				
			}
			AppState.logError("InsulinDBManager-dbpath:" + path);
			helper = InsulinMasterDbHelper.getInstance(context, path);
			if (helper != null)
				database = helper.getWritableDatabase();
			else{
				database = null;
				AppState.logError("InsulinDBManager-m_db = null");
			}
		}catch(Exception err){
			AppState.logError("InsulinDBManager-err" + err.getMessage());
		}
	}
	
	
	/***************************************************************************/
	//Function contents
	//    param:　select_code 
	//    select_field 
	//   return:
	// throws:
	// note:
	//      Determine the existence of specified conditional data
	/***************************************************************************/
	public boolean hasItem(final String select_code ,final String select_field) {

		String notice_type_field="";
		
		try {
			
			@SuppressWarnings("unused")
			ArrayList<InsulinItem> result = new ArrayList<InsulinItem>();
			if(database ==null )
				return false;
			// A null or empty code or field gives false without touching the database.
			if(select_code==null || select_field==null || select_code.length()<=0 || select_code.length()<=0)
				return false;
			if(select_code.equals("") || select_field.equals(""))
				return false;
			
			String sql = "";
			
			//Map the field code to its column name
			switch(select_field)
			{
		    case "2":
		    	notice_type_field = receptionCode1Column;
		    	break;
			case "3":
				notice_type_field = priceMedicineCodeColumn;
				break;
			case "4":
				notice_type_field = individualMedicineCodeColumn;
				break;
			case "6":
				notice_type_field = hotcodeColumn;
				break;
			default:
				break;
			}
			
			//Count query
			 sql = "";
			 sql = "SELECT count(*) ";
			 sql += " FROM ";
			 sql += itemTable;
			 sql += " WHERE ";
			 // The column name is concatenated into the SQL, while the code itself is bound as a
			 // parameter.
			 sql += notice_type_field + " = ? ";
			
			// count(*) always returns exactly one row, so moveToFirst always lands on a row.
			Cursor cursor = database.rawQuery(sql, new String[]{ select_code });
			cursor.getCount();
			cursor.moveToFirst();
			
			//Select the number of bars
			int count = Integer.parseInt(cursor.getString(0));
			cursor.close();
			
			// Any match counts, including duplicates.
			if(count>=1){
				return true;
			}else{
				return false;
			}
			
		}catch(Exception err){
			// Any query or parse failure is reported as no item found.
			String error_msg = err.getMessage();
			return false;
		}
	}
	
	/***************************************************************************/
	//Function contents
	//    param:　
	//   return:
	// throws:
	// note:
	//      全 Insulin master data crawl
	/***************************************************************************/
	public ArrayList<InsulinItem> loadAll() {

		// Returns null when the database is missing or on error, but an empty list when the table
		// has no rows, so callers must tell the two apart. Rows are sorted by hotcode in ascending
		// order.
		try {
			AppState.logError("InsulinDBManager-loadALLData");
			// data array
			ArrayList<InsulinItem> result = new ArrayList<InsulinItem>();
			// 全件usedcolumn
			String cols[] = { hotcodeColumn, "sales_name", "maker" };
			if (database == null) {
				AppState.logError("InsulinDBManager-loadALLData");
				return null;
			}

			// Order the results according to column fields
			Cursor cursor = database.query(itemTable, cols, null, null, null,
					null, hotcodeColumn, null);

			// Get number of bars in database results
			int numRows = cursor.getCount();
			AppState.logError("InsulinDBManager-loadALLData-numRows"+numRows);
			
			cursor.moveToFirst();

			for (int i = 0; i < numRows; i++) {
				InsulinItem item = new InsulinItem();
				// Process the current result row
				item.setHotcode(cursor.getString(0));
				item.setSalesName(cursor.getString(1));
				item.setMaker(cursor.getString(2));
				// add to array
				result.add(item);
				cursor.moveToNext();
			}
			cursor.close();

			return result;
		} catch (Exception err) {
			
			AppState.logError("InsulinDBManager-ERR" + err.getMessage());
			String error_msg = err.getMessage();
			return null;
		}
	}
	

	/***************************************************************************/
	//Function contents
	//    param:　Insulin key value
	//   return:
	// throws:
	// note:
	//      According to specified keywordsInsulin master data crawl
	/***************************************************************************/
	public ArrayList<InsulinItem> search(final Editable keyword) {
		// Follows the same rule as loadAll: null for a missing database or an error, and an empty
		// list for no matches.
		try {
			
			AppState.logError("loadSearchData-keyword:"+keyword);
			// data array
			ArrayList<InsulinItem> result = new ArrayList<InsulinItem>();
			
			if (database == null) {
				AppState.logError("loadSearchData-m_db:"+database);
				return null;
			}
			
			if(keyword.toString().equals("")){
				
				AppState.logError("loadSearchData-not-keyword");
				//Universal retrieval of Insulin master data 
				return loadAll();
			
			}
			
			//Build the search query
			String sql = "";
			String insuline_flg = "1";
			// Returns one row per sales name and maker pair, carrying the smallest hotcode. HAVING
			// keeps only insulin rows whose name matches.
			sql = "SELECT MIN(hotcode) as hotcode,sales_name,maker";
			sql += " FROM ";
			sql += itemTable;
			sql += " GROUP BY ";
			sql += "sales_name,maker";
			sql += " HAVING ";
			sql += "sales_name LIKE ? AND ";
			sql += "insulin_flg = " + "'" + insuline_flg +"'" + " " ;
			//The cursor obtain sql Inquiry result
			Cursor cursor = database.rawQuery(sql, new String[]{ "%" + keyword + "%" });
			try {
			//Select the number of bars
			int numRows = cursor.getCount();
			AppState.logError("InsulinDBManager-loadSearchData-numRows"+numRows);
			cursor.moveToFirst();
			
			for (int i = 0; i < numRows; i++) {
				InsulinItem item = new InsulinItem();

				// A null hotcode or sales name leaves that item field unset.
				if(cursor.getString(0)!=null)
				item.setHotcode(cursor.getString(0));
				
				if(cursor.getString(1)!=null)
				item.setSalesName(cursor.getString(1));
				
				// A maker of one character or none is shown as "-".
				if(cursor.getString(2)!=null && cursor.getString(2).length()>1){
					
					if(cursor.getString(2)!=null)
						item.setMaker(cursor.getString(2));
				}else{
					
					if(cursor.getString(2)!=null)
						item.setMaker("-");
				}
				
				result.add(item);
				//Check the next record
				cursor.moveToNext();
			}
			} finally {
				cursor.close();
			}
			
			return result;
			
		} catch (Exception err) {
			
			String error_msg = err.getMessage();
			AppState.logError("InsulinDBManager-loadSearchData err:"+error_msg);
			return null;
		}
	}
}
