/*
 * Stores recipe favourites in T_RECIPE_FAVORITES, keyed by recipe ID with sync columns, and maps
 * rows to instances. Deletion is soft: markDeleted sets DELETE_FLG to 1. countActive,
 * existsByRecipeId, loadActive and isFavorite only see rows whose DELETE_FLG is 0, while
 * countRecords counts every row. The query methods read the shared AppState.mainDb, whereas
 * insertRow, updateRow and markDeleted write through a handle the caller passes in. Inherited
 * fields hold DALVAREN_SEND, DEVICE_ID, SUB_ID and DELETE_FLG under other names, and every reader
 * and writer uses the same index order.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class RecipeFavorite extends RecordBase {
	/**
	 * Nine, from columnNames. The createTableSql order must match the indexes 0 to 8 that
	 * readFromCursor and loadActive use.
	 */
	private static final int columnCount = columnNames().length;
	private String recipeId;
	private float registeredDate;

	/**
	 * A new instance has an empty recipeId and registeredDate 0; the inherited sync fields stay
	 * unset until a setter or readFromCursor fills them.
	 */
	public RecipeFavorite() {
		recipeId = "";
		registeredDate = 0;
	}

	public static String[] columnNames() {
		String[] columnNamesLocal = {
				 "ID"
				 // レシピID
				,"RECIPE_ID"
				 // お気に入り登録日
				,"REGISTERED_DATE"
  		 		// 送信済フラグ
  		 		,"DALVAREN_SEND"
  		 		//機器ID 
  		 		,"DEVICE_ID"
  		 		//SUBID		 
  		 		,"SUB_ID"
  		 		//削除フラグ
  		 		,"DELETE_FLG"
  		 		// 編集日
  		 		,"SYNC_ENT_DATETIME"
				// 鍵用の日時
				,"SYNC_KEY_DATETIME"
			};
        return columnNamesLocal;
    }

	public static String[] columnTypes() {
		String[] columnTypesLocal = {
	  		 		 "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
					// レシピID
					,"TEXT NOT NULL DEFAULT ''"
					// お気に入り登録日
					,"REAL NOT NULL DEFAULT (DATETIME(CURRENT_TIMESTAMP,'localtime')), "
					// 送信済フラグ
	  		 		,"INTEGER"
	  		 		// 機器ID
	  		 		,"INTEGER"
	  		 		// SUBID
	  		 		,"INTEGER"
	  		 		// 削除フラグ
	  		 		,"INTEGER"
	  		 		// 編集日時
	  		 		,"TEXT"
					// 鍵用の日時
					,"TEXT"
				};
		return  columnTypesLocal;
	}
	public static String createTableSql() {
		return " CREATE TABLE T_RECIPE_FAVORITES  (      ID                       INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,      RECIPE_ID                TEXT NOT NULL DEFAULT '',      REGISTERED_DATE          REAL NOT NULL DEFAULT (DATETIME(CURRENT_TIMESTAMP,'localtime')),      DALVAREN_SEND               INTEGER,  DEVICE_ID         INTEGER,  SUB_ID            INTEGER,  DELETE_FLG        INTEGER,  SYNC_ENT_DATETIME TEXT,  SYNC_KEY_DATETIME TEXT   ) ";
	}

	/**
	 * Returns the same text as createTableSql.
	 */
	public  static String getCreateSql() {
		return " CREATE TABLE T_RECIPE_FAVORITES  (      ID                       INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,      RECIPE_ID                TEXT NOT NULL DEFAULT '',      REGISTERED_DATE          REAL NOT NULL DEFAULT (DATETIME(CURRENT_TIMESTAMP,'localtime')),      DALVAREN_SEND               INTEGER,  DEVICE_ID         INTEGER,  SUB_ID            INTEGER,  DELETE_FLG        INTEGER,  SYNC_ENT_DATETIME TEXT,  SYNC_KEY_DATETIME TEXT   ) ";
	}

	public static int getColumnCount() {
	  return(columnCount);
	}
	public static String getTableName() {
		return("T_RECIPE_FAVORITES");
	 }
	@Override
	String getSubId() {
		return "ID";
	}

	/**
	 * データを削除済に更新する。
	 */
	public void markDeleted(SQLiteDatabase database) {
		// Keeps the row but sets DELETE_FLG to 1 and DALVAREN_SEND back to 0, so the deletion counts
		// as unsent. SYNC_ENT_DATETIME gets the current time. Only recordId is used to find the
		// row.
		try {
			String sql = "UPDATE " + getTableName() + " "
					+ " SET DELETE_FLG = 1," // 削除済
					+ "      DALVAREN_SEND = 0," // 未送信
					+ "      SYNC_ENT_DATETIME = '" +AppState.currentTimestamp()+ "' "
					+ " WHERE ID = " + this.recordId;
			database.execSQL(sql);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Rows stored for this.recipeId, deleted ones included. */
	public int countRecords() {
		// There is no try block here, so a database error reaches the caller instead of becoming a
		// return value.
		Cursor cursor = AppState.mainDb.rawQuery("SELECT COUNT(*) FROM " + getTableName() + " WHERE RECIPE_ID = ?", new String[]{this.recipeId});
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Counts every active row in the table, not only those for this.recipeId. COUNT(*) yields a
	 * single row, so the loop reads it once. For example, three rows with one marked deleted give
	 * 2. Any exception returns -1.
	 */
	public int countActive() {
		int count = 0;
		try {
			String sql = "SELECT COUNT(*) "
					+ " FROM " + getTableName()
					+ "   WHERE " + "DELETE_FLG" + " = " + 0;
			// Reads the shared AppState.mainDb, not a passed-in handle.
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql,null);
			final int cnum = cursor.getCount();
			cursor.moveToFirst();
			for(int i = 0; i < cnum; ++i) {
				count = cursor.getInt(0);
			}

			cursor.close();
		} catch(Exception e) {
			count = -1;
		}

		return count;
	}

	/**
	 * IDがrecipeIdである、お気に入り情報をこのインスタンスに読み込む。
	 * @param recipeId
	 * @return 取得処理が成功した場合true
	 */
	public boolean existsByRecipeId(String recipeId) {
		// When several active rows share the recipeId, the last one read stays in this instance.
		// found becomes true only when at least one active row was read; with zero rows the fields
		// are left as they were.
		boolean found = false;
		try {
			String sql = "SELECT * FROM " + getTableName()
					+ " WHERE RECIPE_ID = ? ";
			sql = sql + "   AND DELETE_FLG" + " = " + 0 + " ";
			// Uses the parameter, not this.recipeId; on a match, readFromCursor overwrites
			// this.recipeId with the stored value.
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql,new String[]{recipeId});
			final int cnum = cursor.getCount();
			cursor.moveToFirst();
			// 繰り返して取り出し
			for(int i = 0; i < cnum; i++) {
				// 現在の行をこのインスタンスに読み込む
				this.readFromCursor(cursor);
				cursor.moveToNext();
			}

			cursor.close();
			found = cnum > 0;
		} catch(Exception e) {
			found = false;
		}

		return found;
	}

	/**
	 * 有効なお気に入り情報を取得する。
	 * @param recipeList
	 * @return 取得処理が成功した場合true
	 */
	public boolean loadActive(ArrayList<RecipeFavorite> recipeList) {
		// Returns true whenever the query completes, even with zero rows. Instances are appended
		// in descending ID order, so with AUTOINCREMENT the most recently inserted favourite comes
		// first. On an exception it returns false, and rows appended before it stay in the list.
		boolean ret = false;
		try {
			String sql = "SELECT * FROM " + getTableName()
					+ " WHERE " + "DELETE_FLG" + " = " + 0 + " ";
			String orderSql = " ORDER BY ID DESC ";
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql + orderSql, null);
			final int cnum = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < cnum; ++i) {
				RecipeFavorite favoriteData = new RecipeFavorite();
				// Field names do not match the columns: deviceId holds DALVAREN_SEND, level holds
				// DEVICE_ID, clearFlg holds SUB_ID and status holds DELETE_FLG. insertRow,
				// updateRow and readFromCursor use the same pairing, so change all four together.
				favoriteData.setRecordId(cursor.getInt(0));
				favoriteData.setRecipeId(cursor.getString(1));
				favoriteData.setRegisteredDate(cursor.getFloat(2));
				favoriteData.setDeviceId(cursor.getInt(3));
				favoriteData.setLevel(cursor.getInt(4));
				favoriteData.setClearFlg(cursor.getInt(5));
				favoriteData.setStatus(cursor.getInt(6));
				favoriteData.setSyncEntDatetime(cursor.getString(7));
				favoriteData.setSyncKeyDatetime(cursor.getString(8));
				recipeList.add(favoriteData);
				cursor.moveToNext();
			}
			cursor.close();
			ret = true;
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * インスタンス情報を新規入力する
	 * @param database
	 */
	public void insertRow(SQLiteDatabase database) {
		// Leaves ID out so AUTOINCREMENT assigns it, and recordId in this instance is not updated
		// with the new value. Any exception is caught and the method returns normally.
		try {
			ContentValues args = new ContentValues();
			//レコードのデータをバインドする
			args.put("RECIPE_ID", this.recipeId);
			args.put("REGISTERED_DATE", this.registeredDate);
			args.put("DALVAREN_SEND", this.deviceId );
			args.put("DEVICE_ID", this.level);
			args.put("SUB_ID", this.clearFlg );
			args.put("DELETE_FLG", this.status); // 削除フラグ
			args.put("SYNC_ENT_DATETIME", this.syncEntDatetime);
			args.put("SYNC_KEY_DATETIME", this.syncKeyDatetime);
			database.insert(getTableName(), null, args);
		} catch(Exception e) {
		}
	}

	public boolean isFavorite() {
		Boolean isFavorite;
		try{
			// Looks up this.recipeId, so setRecipeId or a read must come first. The result is true
			// for any count above zero, including several active rows for one recipe, and false on
			// an exception.
			String sql = "SELECT COUNT(*) "
					+ "FROM " + getTableName()
					+ " WHERE RECIPE_ID = ? ";
			sql += "   AND DELETE_FLG" + " = " + 0
					+ " ";
			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql,new String[]{this.recipeId});
			final int cnum = cursor.getCount();
			cursor.moveToFirst();
			int count = 0;
			// 繰り返して取り出し
			for(int i = 0; i < cnum; ++i) {
				count = cursor.getInt(0);
				cursor.moveToNext();
			}

			cursor.close();
			isFavorite = (count != 0) ? true : false;
		} catch(Exception e) {
			isFavorite = false;
		}

		return isFavorite;
	}

	/**
	 * インスタンス情報でデータを更新する
	 * @param database
	 */
	public void updateRow(SQLiteDatabase database) {
		// Writes every column except ID and SYNC_KEY_DATETIME, so the stored key time is kept. The
		// row is chosen by recordId, which must already hold the stored ID. Exceptions are
		// rethrown as RuntimeException, unlike in insertRow.
		try {
			ContentValues args = new ContentValues();
			//レコードのデータをバインドする
			args.put("RECIPE_ID",this.recipeId);
			args.put("REGISTERED_DATE",this.registeredDate);
			args.put("DALVAREN_SEND",this.deviceId );
			args.put("DEVICE_ID",this.level);
			args.put("SUB_ID",this.clearFlg );
			args.put("DELETE_FLG",this.status);
			args.put("SYNC_ENT_DATETIME",this.syncEntDatetime);
			String[] arrWhere={String.valueOf(this.recordId)};
			database.update(getTableName(), args, "ID" + " = ?",arrWhere);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getRecipeId() {
		return this.recipeId;
	}

	public void setRecipeId(String id) {
		this.recipeId = id;
	}

	public void setRegisteredDate(float date) {
		this.registeredDate = date;
	}

	public void readFromCursor(SQLiteCursor cursor) {
		// A failing read leaves the fields before it updated and the rest as they were, with no
		// signal to the caller.
		try {
			this.recordId = cursor.getInt(0);
			this.recipeId = cursor.getString(1);
			this.registeredDate = cursor.getFloat(2);
			this.deviceId = cursor.getInt(3);// DALVAREN_SEND
			this.level = cursor.getInt(4);// DEVICE_ID
			this.clearFlg = cursor.getInt(5);
			this.status = cursor.getInt(6);
			this.syncEntDatetime = cursor.getString(7);
			this.syncKeyDatetime = cursor.getString(8);
		} catch(Exception e) { }
	}
}
