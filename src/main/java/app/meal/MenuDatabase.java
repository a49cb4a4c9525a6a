/*
 * Reads and edits meal data in the app's SQLite database. It covers the menu master tables M_MENU
 * and M_MENU_CATEGORY, the user's own categories and menus in M_MENU_CATEGORY2 and M_MENU2, and a
 * T_CARBO_DATA table that is read and written as a whole. The constructor picks the database
 * folder from MetaSetting and opens a writable database through CarboCountDbHelper, and every
 * method then uses that one db field. The insert, move and delete methods shift neighbouring
 * DISP_NUM values by one to make room for a row or close up after it, and category rows at
 * positions 998 and 999 are left out of these shifts. The category and menu edit methods return
 * false and the max and next lookups return -1 on any exception, while the T_CARBO_DATA writers,
 * execute and the master-table readers let exceptions reach the caller.
 */
package app.meal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.MetaSetting;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class MenuDatabase
{
    /**
     * Stays null when no helper is obtained. Only loadFood, loadMenuCategories, searchFoods,
     * loadCarboData, countCategories and countMenus test for this and return 0 or -1; the others
     * fail or report false.
     */
    private SQLiteDatabase db;
    private CarboCountDbHelper dbHelper = null;

    public MenuDatabase(Context context)
    {
        // The saved setting has to be loaded before getDataSaveKbn is read, because it decides
        // which folder the helper opens the database in.
        MetaSetting metaSetting = new MetaSetting();
        metaSetting.loadFromDb();

        // 検索データディレクトリパスの取得
        String dirPath = "";
        // Only save type 2 places the database under AppState.dataDirPath. Otherwise an empty
        // prefix is passed to the helper.
        if( metaSetting.getDataSaveKbn() == 2 ){
        	dirPath = AppState.dataDirPath + "/";
        }

        // データベースのオープン
        this.dbHelper = CarboCountDbHelper.getInstance(context, dirPath);
        this.db = null;
        // A writable handle is opened because this same object both reads the tables and runs the
        // insert, update and delete statements.
        if( this.dbHelper != null ){
        	this.db = dbHelper.getWritableDatabase();
        }
    }

    // mg/dL の値を 18 で割って mmol/L に換算し、指定桁数で四捨五入する(変換できない場合は空文字)
    public static String convertMgdlToMmol(String value, int scale)
    {
    	// A null value throws on equals and a non-numeric one throws in Float.valueOf; both land
    	// in the catch and give an empty string, just like an empty input.
    	try {
    		if( value.equals("") ){
    			return "";
    		}
    		// The division is done in float and then widened to BigDecimal, so rounding works on
    		// the float's exact binary value. For example "100" gives about 5.5556, which becomes
    		// "5.6" at scale 1, and "180" at scale 2 gives "10.00".
    		return String.valueOf(new BigDecimal(Float.valueOf(value).floatValue() / 18.0F).setScale(scale, BigDecimal.ROUND_HALF_UP));
    	} catch(Exception e) {
    		return "";
    	}
    }

    // ===== 全カテゴリ削除 =====
    public boolean deleteAllCategories()
    {
        // Removes every row of M_MENU_CATEGORY2, the 998 and 999 rows included. Any exception,
        // including one caused by a null db, returns false.
        try {
            String sql = "DELETE FROM M_MENU_CATEGORY2";
            db.execSQL(sql);
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    // ===== 全献立削除 =====
    public boolean deleteAllMenus()
    {
        // Removes every row of M_MENU2 in every category. Any exception returns false.
        try {
            String sql = "DELETE FROM M_MENU2";
            db.execSQL(sql);
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    // ===== マスターデータの呼び出し =====
    public int loadFood(int menuId, MealIntakeRecord unit)
    {
    	//-- 内部DB準備
    	if( db == null ){
    		return 0;
    	}
    	
    	//-- 内部DBから献立データ呼び出す
 		String where = "menu_id=" + menuId;
 		
 		Cursor cursor = db.query(
 				"M_MENU",
 				new String[]{
 						"category_id",
 						"menu_id",
 						"menu_name",
 						"keyword",
 						"disp_num",
 						"energy",
 						"protein",
 						"liqid",
 						"carbo",
 						"salt"},
 						where,
 						null, null, null, null, null);
 		int rowCount = cursor.getCount();
 		
 		cursor.moveToFirst();
 		// Every matching row is copied into the same unit, so when several rows share menu_id the
 		// last one wins. With no match, unit is left unchanged and 0 is returned.
 		for(int i=0; i < rowCount; i++){
 			// A non-numeric or null id or position makes Integer.parseInt throw
 			// NumberFormatException, and this method passes it on to the caller.
 			unit.setCategoryId(Integer.parseInt(cursor.getString(0)));
 			unit.setMenuId(Integer.parseInt(cursor.getString(1)));
 			unit.setMenuName(cursor.getString(2));
 			unit.setKeyword(cursor.getString(3));
 			unit.setDispNum(Integer.parseInt(cursor.getString(4)));
 			unit.setEnergy(cursor.getString(5));
 			unit.setProtein(cursor.getString(6));
 			unit.setLiquid(cursor.getString(7));
 			unit.setCarbo(cursor.getString(8));
 			unit.setSalt(cursor.getString(9));
 			cursor.moveToNext();
 		}
 		cursor.close();
 		
 		return rowCount;
    }

    // ===== マスターカテゴリの呼び出し =====
    public int loadMenuCategories(ArrayList<MenuCategory> categories)
    {
    	//-- 内部DB準備
    	if( db == null ){
    		return 0;
    	}

    	//-- 内部DBからカテゴリを表示順で呼び出す
    	Cursor cursor = db.query(
    			"M_MENU_CATEGORY",
    			new String[]{
    					"category_id",
    					"category_name",
    					"disp_num"},
    					null,
    					null, null, null,
    					"disp_num",
    					null);
    	int rowCount = cursor.getCount();

    	cursor.moveToFirst();
    	// Categories are appended in disp_num order and the list is not cleared first, so the
    	// return value counts only the rows added by this call.
    	for(int i=0; i < rowCount; i++){
    		MenuCategory category = new MenuCategory();
    		category.setCategoryId(Integer.parseInt(cursor.getString(0)));
    		category.setCategoryName(cursor.getString(1));
    		category.setDispNum(Integer.parseInt(cursor.getString(2)));
    		categories.add(category);
    		cursor.moveToNext();
    	}
    	cursor.close();

    	return rowCount;
    }
    
    // ===== マスターデータの検索 =====
    public int searchFoods(int category, int small, String str, ArrayList<MealIntakeRecord> units)
    {
    	//-- 内部DB準備
    	if( db == null ){
    		return 0;
    	}
    	
    	//-- 内部DBから献立データ呼び出す
 		Cursor cursor;
 		// Category 1 lists the menus with category_id equal to small in disp_num order and ignores
 		// str. Any other value ignores small and runs the text search, and those rows come back in
 		// no set order.
 		if( category == 1 ){
 	 		String where = "category_id=" + small;
 	 		cursor = db.query(
 	 				"M_MENU",
 	 				new String[]{
 	 						"category_id",
 	 						"menu_id",
 	 						"menu_name",
 	 						"keyword",
 	 						"disp_num",
 	 						"energy",
 	 						"protein",
 	 						"liqid",
 	 						"carbo",
 	 						"salt"},
 	 						where,
 	 						null, null, null, 
 	 						"disp_num", 
 	 						null);
 			
 		} else {
 			// 食品名またはキーワードの部分一致で検索する(変換した検索文字列も対象)
 			String sqlStr =
 					"SELECT " +
 					" category_id," +
 					" menu_id," +
 					" menu_name," +
 					" keyword," +
 					" disp_num," +
 					" energy," +
 					" protein," +
 					" liqid," +
 					" carbo," +
 					" salt" +
 					"  " +
 			" FROM M_MENU" +
 			" WHERE (" +
 			"(MENU_NAME LIKE ?) OR " +
 			"        (KEYWORD LIKE ?) OR " +
 			"        (MENU_NAME LIKE ?) OR " +
 			"        (KEYWORD LIKE ?)) ";
 			
 			// SELECT文の実行
 			cursor = db.rawQuery(sqlStr, new String[]{
 					"%" + str + "%",
 					"%" + str + "%",
 					"%" + AppState.escapeSpecialChars(str) + "%",
 					"%" + AppState.escapeSpecialChars(str) + "%"});
 		}
 			
 		int rowCount = cursor.getCount();
 		
 		cursor.moveToFirst();
 		// Each pattern wraps the text in % so it matches anywhere in the name or keyword. The
 		// second pair uses the form returned by AppState.escapeSpecialChars, so a row matches if
 		// either form occurs. A null str becomes the literal text null in the first pair.
 		for(int i=0; i < rowCount; i++){
 			MealIntakeRecord unit = new MealIntakeRecord();
 			unit.setCategoryId(Integer.parseInt(cursor.getString(0)));
 			unit.setMenuId(Integer.parseInt(cursor.getString(1)));
 			unit.setMenuName(cursor.getString(2));
 			unit.setKeyword(cursor.getString(3));
 			unit.setDispNum(Integer.parseInt(cursor.getString(4)));
 			unit.setEnergy(cursor.getString(5));
 			unit.setProtein(cursor.getString(6));
 			unit.setLiquid(cursor.getString(7));
 			unit.setCarbo(cursor.getString(8));
 			unit.setSalt(cursor.getString(9));
 			units.add(unit);
 			cursor.moveToNext();
 		}
 		cursor.close();
 		
 		return rowCount;
    }

    // ===== テーブル内のデータクリア =====
    public void deleteCarboData()
    {
    	// ------------------------------
    	// 内部DBのテーブルをクリアする
    	// ------------------------------
    	db.delete(
    			"T_CARBO_DATA", 
    			null, 
    			null);
    	
    	return;
    }

    /**
     * Adds one T_CARBO_DATA row, writing menuId to ttl_insu, calorie to insu_carbo_rate, protein
     * to gram_insu_rate, fat to insu_efect_val, carb to now_dm, fiber to aim_dm and salt to
     * carbo_val. updateCarboData and loadCarboData use the same pairing, so a change to it must be
     * made in all three.
     */
    public void insertCarboData(MenuDetail data)
    {
    	// ------------------------------
    	// 内部DBのテーブルにデータ登録する
    	// ------------------------------
    	ContentValues values = new ContentValues();
    	values.put("ttl_insu", data.getMenuId());
    	values.put("insu_carbo_rate", data.getCalorie());
    	values.put("gram_insu_rate", data.getProtein());
    	values.put("insu_efect_val", data.getFat());
    	values.put("now_dm", data.getCarb());
    	values.put("aim_dm", data.getFiber());
    	values.put("carbo_val", data.getSalt());
    	
    	db.insert("T_CARBO_DATA", null, values);
    	
    	return;
    }

    /**
     * The update has no WHERE clause, so every T_CARBO_DATA row receives these values. Right after
     * deleteCarboData the table is empty and this changes nothing, so insertCarboData has to
     * create the row first.
     */
    public void updateCarboData(MenuDetail data)
    {
    	// ------------------------------
    	// 内部DBのテーブルのデータを更新する
    	// ------------------------------
    	ContentValues values = new ContentValues();
    	values.put("ttl_insu", data.getMenuId());
    	values.put("insu_carbo_rate", data.getCalorie());
    	values.put("gram_insu_rate", data.getProtein());
    	values.put("insu_efect_val", data.getFat());
    	values.put("now_dm", data.getCarb());
    	values.put("aim_dm", data.getFiber());
    	values.put("carbo_val", data.getSalt());

    	db.update("T_CARBO_DATA", values, null, null);
    }

    public int loadCarboData(MenuDetail data)
    {
    	try
    	{
    		//-- 内部DB準備
        	if( db == null ){
        		return 0;
        	}
        	
        	//-- 内部DBからインスリンデータ(T_CARBO_DATA)を取り出す
        	String columns[] = {
        			"ttl_insu",
        			"insu_carbo_rate",
        			"gram_insu_rate",
        			"insu_efect_val",
        			"now_dm",
        			"aim_dm",
        			"carbo_val"};

        	Cursor cursor = db.query(
        			"T_CARBO_DATA",
        			columns,
        			null,   // WHERE句
        			null,  // SQLの?の値
        			null,  // グループ化
        			null,  // フィルタ行
        			null);

        	int rowCount = cursor.getCount();
        	
        	cursor.moveToFirst();
        	// Every row is copied into the same data object, so the last row read wins. The count
        	// returned is 0 when the table is empty, db is null or the read throws.
        	for(int i = 0; i < rowCount; i++){
        		data.setMenuId(cursor.getString(0));
        		data.setCalorie(cursor.getString(1));
        		data.setProtein(cursor.getString(2));
        		data.setFat(cursor.getString(3));
        		data.setCarb(cursor.getString(4));
        		data.setFiber(cursor.getString(5));
        		data.setSalt(cursor.getString(6));
        		cursor.moveToNext();
        	}
        	cursor.close();

        	return rowCount;
    	} catch(Exception e) {
    		//例外処理
    		e.getMessage();
    		return 0;
    	}
    }

    // 最大カテゴリ表示順を取得
    public int maxCategoryDispNum()
    {
        int maxDispNum = 0;

        // Positions 998 and 999 are excluded, so a new category can be placed after the last
        // ordinary one. For example, DISP_NUM values 1, 2, 3, 998 and 999 give 3.
        String sql =
        		"SELECT MAX(DISP_NUM) "+
        		" FROM M_MENU_CATEGORY2" +
        		" WHERE (NOT DISP_NUM = 999 AND NOT DISP_NUM = 998)";

        try {
            Cursor cursor = db.rawQuery(sql, null);

            int num = 0;

            num = cursor.getCount();
            // MAX always yields one row. When no row qualifies it is NULL, which Android's SQLite
            // cursor returns from getInt as 0, so an empty table gives 0 and only a failure gives
            // -1.
            cursor.moveToFirst();
            for(int i = 0; i < num; i++) {
            	maxDispNum = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

        } catch(Exception e) {
            return -1;
        }

        return maxDispNum;
    }

    // 最大献立表示順を取得
    public int maxMenuDispNum(int ctgId)
    {
        int maxDispNum = 0;

        // The maximum is taken within the one category ctgId, with no reserved positions excluded.
        // A category with no menus gives 0.
        String sql =
        		"SELECT MAX(DISP_NUM) "+
        		" FROM M_MENU2" +
        		" WHERE CTG_ID = " + ctgId;

        try {
            Cursor cursor = db.rawQuery(sql, null);

            int num = 0;

            num = cursor.getCount();
            cursor.moveToFirst();
            for(int i = 0; i < num; i++) {
            	maxDispNum = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

        } catch(Exception e) {
            return -1;
        }

        return maxDispNum;
    }

    // 新規カテゴリID取得
    public int nextCategoryId()
    {
        int nextId = 0;

        // The reserved ids 998 and 999 are skipped, so ids 1, 2, 5 and 999 give 5 + 1 = 6 and an
        // empty table gives 1. On failure, -1 is returned before the increment.
        String sql =
        		"SELECT MAX(CTG_ID) "+
        		" FROM M_MENU_CATEGORY2" +
        		" WHERE NOT CTG_ID = 999" +
        		" AND NOT CTG_ID = 998";

        try {
            Cursor cursor = db.rawQuery(sql, null);

            int num = 0;

            num = cursor.getCount();
            cursor.moveToFirst();
            for(int i = 0; i < num; i++) {
            	nextId = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

        } catch(Exception e) {
            return -1;
        }
        nextId++;

        return nextId;
    }

    // 新規献立IDを連番で取得
    public int nextMenuId()
    {
        int nextId = 0;

        // The maximum covers every category, category 999 included, so the result is one above the
        // highest MENU_ID anywhere in M_MENU2. An empty table gives 1.
        String sql =
        		"SELECT MAX(MENU_ID) "+
        		" FROM M_MENU2";

        try {
            Cursor cursor = db.rawQuery(sql, null);

            int num = 0;

            num = cursor.getCount();
            cursor.moveToFirst();
            for(int i = 0; i < num; i++) {
            	nextId = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

        } catch(Exception e) {
            return -1;
        }
        nextId++;

        return nextId;
    }

    // カテゴリ登録
    public boolean insertCategory(SyncStatusRecord ctg)
    {
    	// ------------------------------
    	// 内部DBにカテゴリを登録する
    	// ------------------------------
		try {
			// 登録箇所の表示順を空けるため
	        String sql =
            		"UPDATE M_MENU_CATEGORY2 SET " +
            		" DISP_NUM = DISP_NUM + 1 " +
	        		" WHERE DISP_NUM >= " + ctg.getLimit() + 
	        		" AND (NOT DISP_NUM = 999 AND NOT DISP_NUM = 998)";

	        // The rows at or after the new position move down one first, leaving the reserved 998
	        // and 999 positions in place. For example, positions 1, 2, 3 with limit 2 become 1, 3,
	        // 4, and the new row takes 2.
	        db.execSQL(sql);
	        
			// ctg carries the category as pageNo for CTG_ID, keyword for CTG_NAME, sortOrder for
			// COLOR and limit for DISP_NUM. loadCategory, loadAllCategories and updateCategory use
			// the same pairing.
			sql =
			"INSERT INTO M_MENU_CATEGORY2 ( " +
			" CTG_ID, " +
			" CTG_NAME, " +
			" COLOR, " +
			" DISP_NUM " +
			" ) VALUES ( " +
			ctg.getPageNo()+", " +
			"?, "+
			"?, "+
			ctg.getLimit()+
			") ";

			// String.valueOf turns a null name or colour into the text null rather than SQL NULL.
			db.execSQL(sql, new Object[]{
					String.valueOf(ctg.getKeyword()),
					String.valueOf(ctg.getSortOrder())});

		} catch(Exception e) {
			return false;
		}

		return true;
    }

    // 指定カテゴリの呼び出し
    public boolean loadCategory(int id, SyncStatusRecord data)
    {
    	boolean result = true;
    	String sql =
    			"SELECT * "+
        		" FROM M_MENU_CATEGORY2" +
    			" WHERE CTG_ID = " + id;

    	try {
            Cursor cursor = db.rawQuery(sql, null);

            int num = 0;

            num = cursor.getCount();
            cursor.moveToFirst();
            // Columns are read by position from SELECT *, so the pairing with insertCategory holds
            // only while the table's columns run CTG_ID, CTG_NAME, COLOR, DISP_NUM. A non-numeric
            // id or position throws and gives false.
            for(int i = 0; i < num; i++) {
            	data.setPageNo(Integer.parseInt(cursor.getString(0)));
            	data.setKeyword(cursor.getString(1));
            	data.setSortOrder(cursor.getString(2));
            	data.setLimit(Integer.parseInt(cursor.getString(3)));
            	cursor.moveToNext();
            }
            cursor.close();

    	} catch(Exception e) {
    		result =  false;
    	}

    	// True is returned even when no row has this id, and data is then left unchanged.
    	return result;
    }

    // 全カテゴリ呼び出し
    public boolean loadAllCategories(ArrayList<SyncStatusRecord> data)
    {
    	boolean result = true;
    	// Sorting by DISP_NUM first and CTG_ID second gives a fixed order even when two rows share
    	// a position. The rows at 998 and 999 are included.
    	String sql =
    			"SELECT * "+
        		" FROM M_MENU_CATEGORY2" +
    			" ORDER BY DISP_NUM, CTG_ID ";

    	try {
            Cursor cursor = db.rawQuery(sql, null);

            int num = cursor.getCount();
            cursor.moveToFirst();
            for(int i = 0; i < num; i++) {
            	SyncStatusRecord row = new SyncStatusRecord();
            	row.setPageNo(Integer.parseInt(cursor.getString(0)));
            	row.setKeyword(cursor.getString(1));
            	row.setSortOrder(cursor.getString(2));
            	row.setLimit(Integer.parseInt(cursor.getString(3)));
            	data.add(row);
            	cursor.moveToNext();
            }
            cursor.close();

    	} catch(Exception e) {
    		// Any rows appended before an exception stay in the list even though false is
    		// returned.
    		result =  false;
    	}

    	return result;
    }

    // カテゴリ情報の更新
    public boolean updateCategory(SyncStatusRecord ctg, int oldDispNum)
    {
		String sql = null;
    	try {

    		// Moving down: the rows between the old and new positions move up one. For example,
    		// old 2 and new 4 turn rows 3 and 4 into 2 and 3, and the edited row then takes 4. The
    		// old position is outside the range, so the edited row itself is not shifted.
    		if(oldDispNum < ctg.getLimit()) {
                sql =
                		"UPDATE M_MENU_CATEGORY2 SET " +
                		" DISP_NUM = DISP_NUM - 1 " +
                		" WHERE (DISP_NUM > "+oldDispNum+" AND DISP_NUM <= "+ctg.getLimit()+") "+
                		" AND (NOT DISP_NUM = 999 AND NOT DISP_NUM = 998)";

                db.execSQL(sql);

        	} else if(oldDispNum > ctg.getLimit()){
                sql =
                		"UPDATE M_MENU_CATEGORY2 SET " +
                		" DISP_NUM = DISP_NUM + 1 " +
                		" WHERE (DISP_NUM >= "+ctg.getLimit()+" AND DISP_NUM < "+oldDispNum+") "+
                		" AND (NOT DISP_NUM = 999 AND NOT DISP_NUM = 998)";

                db.execSQL(sql);
        	}

            // The name, colour and new position are written by CTG_ID only after the other rows
            // have been shifted.
            sql =
            		"UPDATE M_MENU_CATEGORY2 SET " +
            		" CTG_NAME = ?, "+
            		" COLOR = ?, "+
            		" DISP_NUM = "+ctg.getLimit()+
            		" WHERE CTG_ID = "+ctg.getPageNo();

            db.execSQL(sql, new Object[]{
            		String.valueOf(ctg.getKeyword()),
            		String.valueOf(ctg.getSortOrder())});

    	} catch(Exception e) {
    		return false;
    	}

    	return true;
    }

    // カテゴリ削除
    public boolean deleteCategory(int ctgID, int dispNum)
    {
    	try {
    		String sql;
    		
            // 対象カテゴリの順番以下を変更する
            sql =
            		"UPDATE M_MENU_CATEGORY2 SET " +
            		" DISP_NUM = DISP_NUM - 1 " +
            		" WHERE DISP_NUM > " + dispNum;
            sql += " AND (NOT DISP_NUM = 999 AND NOT DISP_NUM = 998)";
            // oldDispNum comes from the caller and is not read from the row, so it must be the
            // category's current position. For example, deleting position 2 of 1 to 4 turns 3 and
            // 4 into 2 and 3.
            db.execSQL(sql);

            // カテゴリの削除
            sql = "DELETE FROM M_MENU_CATEGORY2" +
            		" WHERE CTG_ID = " + ctgID;
            db.execSQL(sql);

            // 移動先カテゴリ(999)の最大表示順を取得
            sql =
            		"SELECT MAX(DISP_NUM)"+
            		" FROM M_MENU2" + 
            		" WHERE CTG_ID = 999";

            int count = 0;
            int value = 0;

            // value is the highest DISP_NUM among the menus already in category 999, or 0 when it
            // has none.
            Cursor cursor = db.rawQuery(sql, null);
            count = cursor.getCount();
            cursor.moveToFirst();
            for(int i = 0; i < count; i++) {
            	value = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();

    		// 削除したカテゴリの献立をカテゴリ999の末尾へ移動する
            sql =
            		"UPDATE M_MENU2 SET " +
            		" CTG_ID   = 999, "+
            		" DISP_NUM = DISP_NUM + "+value;
            sql += " WHERE CTG_ID = " + ctgID;
            // Adding value puts the moved menus after those already in category 999 and keeps
            // their order. For example, if 999 holds menus at 1 to 3, menus at 1 and 2 become 4
            // and 5.
            db.execSQL(sql);


        } catch(Exception e) {
            return false;
        }

    	return true;
    }

    // カテゴリ数を取得する
    public int countCategories()
    {
    	// Counts the master table M_MENU_CATEGORY, not the user table M_MENU_CATEGORY2. It returns
    	// -1 without a database and 0 when the query throws, the same as an empty table.
    	if( db == null ){
    		return -1;
    	}

    	int count = 0;
        try {
        	Cursor cursor = db.query(
    			"M_MENU_CATEGORY",
    			new String[]{"category_id"},
    			null,null,null,null, null);

        	count = cursor.getCount();
        	cursor.close();
        	
        } catch(Exception e) {
        	// 取得できない場合は0を返す
        }
        return count;
    }

    // 指定献立の呼び出し
    public boolean loadMenu(int id, MealSearchRecord data)
    {
    	boolean result = true;
    	// The inner join drops a menu whose CTG_ID has no row in M_MENU_CATEGORY2, so such a menu
    	// is not found.
    	String sql =
    			"SELECT a.*, b.CTG_NAME, b.COLOR "+
        		" FROM M_MENU2 a, " +
        		"M_MENU_CATEGORY2 b " +
    			" WHERE a.CTG_ID = b.CTG_ID AND a.MENU_ID = " + id;

    	try {
            Cursor cursor = db.rawQuery(sql, null);

            int num = 0;

            num = cursor.getCount();
            cursor.moveToFirst();
            // The cursor is not moved inside this loop, so every value comes from the first
            // matching row.
            for(int i = 0; i < num; i++) {
            	// Positions 0 and 1 go to sortIndex and count, the fields that insertMenu and
            	// updateMenu write as CTG_ID and MENU_ID. A non-numeric value at position 0, 1 or
            	// 4 throws and gives false.
            	data.setSortIndex(Integer.parseInt(cursor.getString(0)));
            	data.setCount(Integer.parseInt(cursor.getString(1)));
            	data.setStoreName(cursor.getString(2));
            	data.setMenuName(cursor.getString(3));
            	data.setCalorie(Integer.parseInt(cursor.getString(4)));
            	data.setImageUrl(cursor.getString(5));
            	data.setProteins(cursor.getString(6));
            	data.setLipid(cursor.getString(7));
            	data.setCarb(cursor.getString(8));
            	data.setFiber(cursor.getString(9));
            	data.setSyncKey(cursor.getString(10));
            	data.setMenuId(cursor.getString(11));
            	data.setSaltAmount(cursor.getString(12));
            	data.setPercent(cursor.getString(13));
            	data.setDescription(cursor.getString(14));
            	data.setSourceUrl(cursor.getString(15));
            }
            cursor.close();

    	} catch(Exception e) {
    		result =  false;
    	}

    	// True is also returned when no menu matches, and data is then left unchanged.
    	return result;
    }

    // 指定カテゴリの献立全項目呼び出し
    public boolean loadMenus(ArrayList<MealSearchRecord> data, int categoryId)
    {
    	boolean result = true;

    	String sql =
    			"SELECT a.*, b.CTG_NAME, b.COLOR "+
        		"M_MENU2" +
        		" FROM M_MENU2 a, " +
        		"M_MENU_CATEGORY2 b " +
    			" WHERE a.CTG_ID = b.CTG_ID ";

    	// -1 lists the menus of every category. Any other value keeps only the menus of that
    	// CTG_ID.
    	if(categoryId != -1) {
    		sql += " AND a.CTG_ID = " + categoryId;
    	}

    	// Menus are grouped by their category's display order, then ordered by their own DISP_NUM
    	// within each category.
    	sql += " ORDER BY b.DISP_NUM, a.DISP_NUM ";

    	try {
            Cursor cursor = db.rawQuery(sql, null);

            int num = cursor.getCount();
            cursor.moveToFirst();
            for(int i = 0; i < num; i++) {
            	MealSearchRecord row = new MealSearchRecord();
            	row.setSortIndex(Integer.parseInt(cursor.getString(0)));
            	row.setCount(Integer.parseInt(cursor.getString(1)));
            	row.setStoreName(cursor.getString(2));
            	row.setMenuName(cursor.getString(3));
            	row.setCalorie(Integer.parseInt(cursor.getString(4)));
            	row.setImageUrl(cursor.getString(5));
            	row.setProteins(cursor.getString(6));
            	row.setLipid(cursor.getString(7));
            	row.setCarb(cursor.getString(8));
            	row.setFiber(cursor.getString(9));
            	row.setSyncKey(cursor.getString(10));
            	row.setMenuId(cursor.getString(11));
            	row.setSaltAmount(cursor.getString(12));
            	row.setPercent(cursor.getString(13));
            	row.setDescription(cursor.getString(14));
            	row.setSourceUrl(cursor.getString(15));
            	data.add(row);
            	cursor.moveToNext();
            }
            cursor.close();

    	} catch(Exception e) {
    		result =  false;
    	}

    	return result;
    }

    // 献立情報編集
    public boolean updateMenu(MealSearchRecord data, int oldCtgId, int oldDispNum)
    {
		String sql = null;
    	try {
            // In data, sortIndex is the new CTG_ID, calorie is the new DISP_NUM and count is the
            // MENU_ID. After a category change the old category closes its gap and the new one
            // opens a slot. For example, moving a menu from position 2 of category 3 to position 1
            // of category 5 shifts category 3's rows after 2 up and category 5's rows from 1 down.
            if(data.getSortIndex() != oldCtgId) {
            	//カテゴリが変更されている

            	// 変更前のカテゴリIDの表示順を繰り上げる
                sql =
                		"UPDATE M_MENU2 SET " +
                		" DISP_NUM = DISP_NUM - 1 " +
                		" WHERE DISP_NUM > " + oldDispNum;
                sql += " AND CTG_ID = " + oldCtgId;
                db.execSQL(sql);

                // 変更後のカテゴリIDの表示順をずらす
                sql =
                		"UPDATE M_MENU2 SET " +
                		" DISP_NUM = DISP_NUM + 1 " +
                		" WHERE DISP_NUM >= " + data.getCalorie();
                sql += " AND CTG_ID = " + data.getSortIndex();
                db.execSQL(sql);

        	} else if(oldDispNum < data.getCalorie()){
                sql =
                		"UPDATE M_MENU2 SET " +
                		" DISP_NUM = DISP_NUM - 1 " +
                		" WHERE (DISP_NUM > "+oldDispNum+" AND DISP_NUM <= "+data.getCalorie()+") ";
                sql += " AND CTG_ID = " + data.getSortIndex();
                db.execSQL(sql);
        	} else {
        		sql =
                		"UPDATE M_MENU2 SET " +
                		" DISP_NUM = DISP_NUM + 1 " +
                		" WHERE (DISP_NUM >= "+data.getCalorie()+" AND DISP_NUM < "+oldDispNum+") ";
                sql += " AND CTG_ID = " + data.getSortIndex();
                db.execSQL(sql);
        	}

            sql =
            		"UPDATE M_MENU2 SET "+
            		" CTG_ID = '"+data.getSortIndex()+"', "+
            		" MENU_NAME = ?, "+
            		" VOLUME = ?, "+
            		" CARBO = ?, "+
            		" ENERGY = ?, "+
            		" BIKOU = ?, "+
            		" FIBER = ?, "+
            		" SUGAR = ?, "+
            		" DISP_NUM = "+data.getCalorie()+
            		" WHERE MENU_ID = "+data.getCount();

            // The bound values fill the columns in order: storeName to MENU_NAME, imageUrl to
            // VOLUME, fiber to CARBO, proteins to ENERGY, menuId to BIKOU, saltAmount to FIBER and
            // percent to SUGAR. insertMenu uses the same pairing.
            db.execSQL(sql, new Object[]{
            		String.valueOf(data.getStoreName()),
            		String.valueOf(data.getImageUrl()),
            		String.valueOf(data.getFiber()),
            		String.valueOf(data.getProteins()),
            		String.valueOf(data.getMenuId()),
            		String.valueOf(data.getSaltAmount()),
            		String.valueOf(data.getPercent())});

    	} catch(Exception e) {
    		return false;
    	}

    	return true;
    }

    // 献立削除
    public boolean deleteMenu(int menuId, int ctgID, int dispNum)
    {
    	try {
    		// 対象カテゴリの順番以下を変更する
            String sql =
            		"UPDATE M_MENU2 SET " +
            		" DISP_NUM = DISP_NUM - 1 " +
            		" WHERE DISP_NUM > " + dispNum;
            sql += " AND CTG_ID = " + ctgID;
            // Closes the gap first. For example, deleting position 2 of 1 to 4 in ctgID turns 3
            // and 4 into 2 and 3. The row being deleted sits at dispNum and is not shifted,
            // because the test is strictly greater.
            db.execSQL(sql);

            // 献立の削除
            sql = "DELETE FROM M_MENU2" +
            		" WHERE MENU_ID = " + menuId;
            db.execSQL(sql);

        } catch(Exception e) {
            return false;
        }

    	return true;
    }

    // 献立登録
    public boolean insertMenu(MealSearchRecord data)
    {
		try {
			String sql =
            		"UPDATE M_MENU2 SET " +
            		" DISP_NUM = DISP_NUM + 1 " +
            		" WHERE DISP_NUM >= " + data.getCalorie();
			sql += " AND CTG_ID = " + data.getSortIndex();
            // Opens the slot at the new position by moving the rows of the target category at or
            // after it down one, before the row is inserted there.
            db.execSQL(sql);

			// MENU_ID is taken from count and placed in the SQL as a number. A value equal to an
			// existing id would clash with that row.
			sql =
			"INSERT INTO M_MENU2 ( " +
			" CTG_ID, " +
			" MENU_ID, " +
			" MENU_NAME, " +
			" VOLUME, " +
			" CARBO, " +
			" ENERGY, " +
			" BIKOU, " +
			" FIBER, " +
			" SUGAR, " +
			" DISP_NUM " +
			" ) VALUES ( " +
			data.getSortIndex()+", " +
			data.getCount()+", " +
			"?, "+
			"?, "+
			"?, "+
			"?, "+
			"?, "+
			"?, "+
			"?, "+
			data.getCalorie()+
			") ";

			db.execSQL(sql, new Object[]{
					String.valueOf(data.getStoreName()),
					String.valueOf(data.getImageUrl()),
					String.valueOf(data.getFiber()),
					String.valueOf(data.getProteins()),
					String.valueOf(data.getMenuId()),
					String.valueOf(data.getSaltAmount()),
					String.valueOf(data.getPercent())});

		} catch(Exception e) {
			e.getMessage();
			return false;
		}

		return true;

    }

    /**
     * Runs any SQL text on the database without catching anything, so an SQL error or a null db
     * reaches the caller.
     */
    public void execute(String query)
    {
    	db.execSQL(query);
    }

    // 献立数を取得する
    public int countMenus(int category, int small, String str)
    {
    	if( db == null ){
    		return -1;
    	}

    	int count = 0;
    	Cursor cursor;

    	try {
    		// Uses the same two filters as searchFoods, so the count matches the rows that
    		// searchFoods would add. It returns -1 without a database and 0 when the query throws.
    		if( category == 1 ) {
    			cursor = db.query(
    					"M_MENU",
    					new String[]{"menu_id"},
    					"category_id="+small,
    					null,
    					null,
    					null,
    					"disp_num",
    					null);

    		} else {
 	 			// 食品名またはキーワードの部分一致で検索する(変換した検索文字列も対象)
 	 			String sqlStr;
 	 			sqlStr = "SELECT * " +
 	 					"  FROM M_MENU" +
 	 					" WHERE (" +
 	 					"(MENU_NAME LIKE ?) OR " +
 	 					"        (KEYWORD LIKE ?) OR " +
 	 					"        (MENU_NAME LIKE ?) OR " +
 	 					"        (KEYWORD LIKE ?)) ";
 	 			cursor = db.rawQuery(sqlStr, new String[]{
 	 					"%" + str + "%",
 	 					"%" + str + "%",
 	 					"%" + AppState.escapeSpecialChars(str) + "%",
 	 					"%" + AppState.escapeSpecialChars(str) + "%"});
    				
    		}
    		count = cursor.getCount();
    		cursor.close();
    		
    	} catch(Exception e) {
    		// 取得できない場合は0を返す
   	}

    	return count;
    }

}
