package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.MetaSetting;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class NfcAvailabilityChecker {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Any failure while loading settings or opening the database is swallowed, which leaves
     * database null.
     */
    public NfcAvailabilityChecker(Context context) {

        try {

            MetaSetting metaSetting = new MetaSetting();
            metaSetting.loadFromDb();

            // save type 2 keeps the database below the app's data directory, as for the other databases
            dbHelper = DatabaseHelper.getInstance(context, (metaSetting.getDataSaveKbn() == 2) ? AppState.dataDirPath + "/" : "");

            database = (dbHelper != null) ? dbHelper.getWritableDatabase() : null;

        } catch (Exception e) {}

    }

    /**
     * Returns the row count of T_NOVOPEN_DATA, 0 when empty or when the constructor could not
     * open the database.
     */
    public int countRecords(){

        if (database == null) {
            return 0;
        }

        Cursor recordCountCursor = database.query("T_NOVOPEN_DATA", null, null, null, null, null, null);
        int recordCount = recordCountCursor.getCount();
        recordCountCursor.close();
        return recordCount;

    }


}
