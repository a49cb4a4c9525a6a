package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * One user setting as a key/value row of T_SETTING in the main database (the wrist band's
 * KEY_GENDER, KEY_HEIGHT and KEY_WEIGHT). A key holds one row: exists() tells insert from update.
 * The table is made on first use, so a database built before it existed gets it too.
 */
public class SettingRecord {

    private String key;
    private String value;
    private String date;

    public static String getTableName() {
        return "T_SETTING";
    }

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS T_SETTING ( KEY TEXT PRIMARY KEY, VALUE TEXT, UPDATE_DATE TEXT ) ";
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Null when the key was never saved (or load found no row).
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Reads the row of key from AppState.mainDb into this object. A missing row leaves value null.
     */
    public boolean load(String key) {
        this.key = key;
        this.value = null;
        try {
            SQLiteDatabase db = AppState.mainDb;
            db.execSQL(createTableSql());
            Cursor cursor = db.rawQuery("SELECT VALUE, UPDATE_DATE FROM T_SETTING WHERE KEY = ?", new String[] { key });
            boolean found = cursor.moveToFirst();
            if (found) {
                this.value = cursor.getString(0);
                this.date = cursor.getString(1);
            }
            cursor.close();
            return found;
        } catch (Exception ex) {
            AppState.logError("SettingRecord load err! msg=" + ex.getMessage());
            return false;
        }
    }

    public boolean exists(SQLiteDatabase db, String key) {
        db.execSQL(createTableSql());
        Cursor cursor = db.rawQuery("SELECT KEY FROM T_SETTING WHERE KEY = ?", new String[] { key });
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public void insert(SQLiteDatabase db) {
        db.execSQL(createTableSql());
        ContentValues values = new ContentValues();
        values.put("KEY", key);
        values.put("VALUE", value);
        values.put("UPDATE_DATE", date);
        db.insert(getTableName(), null, values);
    }

    public void update(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("VALUE", value);
        values.put("UPDATE_DATE", date);
        db.update(getTableName(), values, "KEY = ?", new String[] { key });
    }
}
