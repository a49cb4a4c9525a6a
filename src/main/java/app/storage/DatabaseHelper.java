/*
 * Opens an SQLite database file named novopenMaster.db under a caller-given path prefix and keeps
 * one shared instance in a static field. getInstance builds that instance on the first call and
 * afterwards returns it unchanged, ignoring the path, until resetInstance clears the field.
 * Write-ahead logging is turned off on each open, and first creation adds one table.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static Context appContext;

    private static DatabaseHelper instance;

    // number of writable databases handed out
    private int openCount = 0;

    public DatabaseHelper(Context context, String dbPath) {
        // dbPath is joined as plain text, so it must be empty or end in a separator; an empty
        // string gives a bare file name.
        super(context, dbPath + "novopenMaster.db", null, 1);
    }

    public synchronized static void resetInstance() {
        instance = null;
    }

    public synchronized static DatabaseHelper getInstance(Context context, String dbPath) {
        // This is replaced on every call, even when the existing instance is returned.
        DatabaseHelper.appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext(), dbPath);
        }
        return instance;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database = super.getWritableDatabase();
        if (database != null) {
            // Counts only non-null handles; this class never lowers the count.
            openCount++;
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS T_NOVOPEN_DATA(system_id INTEGER primary key, product_code TEXT, selial_number TEXT, pen_name TEXT, register_date TEXT)");
        } catch (Exception sqlException) {
            sqlException.getMessage();
            sqlException.getMessage();
            throw new RuntimeException(sqlException);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
        database.disableWriteAheadLogging();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            // No schema change is made: a transaction is begun and ended without being marked
            // successful, and if beginning throws, AppState.needsRebuild is set.
            database.beginTransaction();
        } catch (Exception sqlException) {
            sqlException.getMessage();
            sqlException.getMessage();
            AppState.needsRebuild = true;
        } finally {
            database.endTransaction();
        }
    }
}
