/*
 * Keeps one process-wide SQLiteOpenHelper for a database file named prefix + "insulinMaster.db" at
 * version 1, holding a single all-text table, T_INSULIN_DATA. getInstance builds the helper on
 * first use, and clearInstance drops it so the next getInstance call builds a fresh one. The
 * overridden getWritableDatabase counts each successful open.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class InsulinMasterDbHelper extends SQLiteOpenHelper {
    private static Context appContext;
    private static InsulinMasterDbHelper instance;
    private int openCount = 0;

    public InsulinMasterDbHelper(Context context, String prefix) {
        super(context, prefix + "insulinMaster.db", null, 1);
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    /**
     * The prefix takes effect only when a new instance is built. Later calls return the existing
     * helper whatever prefix they pass, until clearInstance. appContext is replaced on every call.
     */
    public static synchronized InsulinMasterDbHelper getInstance(Context context, String prefix) {
        appContext = context;
        if (instance == null) {
            instance = new InsulinMasterDbHelper(context.getApplicationContext(), prefix);
        }
        return instance;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db;
        db = super.getWritableDatabase();
        if (db != null) {
            this.openCount++;
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this run without error on a file that already has the table. Any
            // exception is caught and discarded, so onCreate returns normally.
            db.execSQL("CREATE TABLE IF NOT EXISTS T_INSULIN_DATA(hotcode TEXT, hot7 TEXT, company_id TEXT, dispensing_num TEXT, logistics_num TEXT, jan_code TEXT, price_medicine_code TEXT, individual_medicine_code TEXT, reception_code1 TEXT, reception_code2 TEXT, announce_name TEXT, sales_name TEXT, reception_medicine_name TEXT, standard_unit TEXT, package_form TEXT, package_unit_num TEXT, package_unit_unit TEXT, package_total_num TEXT, package_total_unit TEXT, class TEXT, maker TEXT, seller TEXT, update_class TEXT, update_date TEXT, insulin_flg TEXT)");
        } catch (Exception e) {
            e.getMessage();
            e.getMessage();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Called on every open, so this connection does not use write-ahead logging.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // A transaction is begun and ended with no statements in between, so an upgrade leaves
            // the schema unchanged. AppState.needsRebuild is set only if beginning the transaction
            // throws.
            db.beginTransaction();
        } catch (Exception e) {
            e.getMessage();
            e.getMessage();
            AppState.needsRebuild = true;
        } finally {
            db.endTransaction();
        }
    }
}
