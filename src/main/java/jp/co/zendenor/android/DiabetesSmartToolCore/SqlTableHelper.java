/*
 * Base SQLiteOpenHelper for subclasses that adds one helper to check whether a named table exists.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

abstract public class SqlTableHelper extends SQLiteOpenHelper {

	public SqlTableHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Counts sqlite_master rows of type 'table' with the given name, passed as a bound argument.
	 * COUNT(*) always returns one row, so moveToFirst succeeds, and any count above zero returns
	 * true.
	 */
	protected  boolean tableExists(SQLiteDatabase db, String tableName) {

		String sql = "";
		sql = sql + " SELECT COUNT(*) FROM SQLITE_MASTER ";
		sql = sql + "  WHERE TYPE = 'table' AND NAME = ? ";

		Cursor cur = db.rawQuery(sql, new String[] { tableName });
		cur.moveToFirst();
		int count = cur.getInt(0);
		cur.close();

		if(count == 0) {
			return false;
		} else {
			return true;
		}
	}
}
