/*
 * Opens the WeighSth.db SQLite file through one shared helper instance. The instance is created
 * lazily with a path prefix. It creates the calibration table on first use and switches
 * write-ahead logging off each time the database opens.
 */
package app.mireno;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class WeighDbHelper extends SQLiteOpenHelper {

    /**
     * Shared by every caller; getInstance builds it on the first call, and resetInstance clears
     * it.
     */
    private static WeighDbHelper instance;

    /**
     * Raised once for each successful getWritableDatabase call.
     */
    private int openCount = 0;

    /**
     * The prefix is joined directly to the file name, so a directory prefix must end with "/". An
     * empty prefix uses the default database location.
     */
    public WeighDbHelper(Context context, String prefix) {
        super(context, prefix + "WeighSth.db", null, 1);
    }

    /**
     * The next getInstance call builds a new helper, which is the only way a different prefix
     * takes effect.
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * Looks up the version using the bare file name, without any prefix.
     */
    public static int getSavedVersion(Context context) {
        return AppState.getDbVersion(context, "WeighSth.db");
    }

    /**
     * The prefix is used only when the instance is created; later calls return the existing helper
     * whatever prefix they pass. The application context is stored, so the helper does not hold
     * the caller's Activity.
     */
    public static synchronized WeighDbHelper getInstance(
            Context context, String prefix) {

        if (instance == null) {
            instance = new WeighDbHelper(
                    context.getApplicationContext(), prefix);
        }

        return instance;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        db = super.getWritableDatabase();
        if (db != null) {
            ++this.openCount;
        }

        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps this from failing if the table is already in the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS T_WEIGH_CAL (weigh_low TEXT, weigh_high TEXT, sensor_low TEXT, sensor_high TEXT, sensorX TEXT, sensorY TEXT)");
    }

    /**
     * Empty because the schema has only version 1, so no migration steps exist.
     */
    @Override
    public void onUpgrade(
            SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // Runs after the base onOpen on every open, so the database always uses the rollback
        // journal instead of WAL.
        db.disableWriteAheadLogging();
    }
}
