package app.mireno;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.MetaSetting;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Reads and writes the T_WEIGH_CAL table through the shared WeighDbHelper.
 */
public class MireNoRepository {

    private SQLiteDatabase database;
    private WeighDbHelper helper;

    public MireNoRepository(final Context context) {
        final MetaSetting setting = new MetaSetting();
        setting.loadFromDb();

        // Device id 2 places the database file under AppState.dataDirPath. Any other id uses the
        // default location. The helper is a singleton, so the prefix only counts when it is first
        // created, or after resetInstance.
        this.helper = WeighDbHelper.getInstance(
                context, setting.getDeviceId() == 2 ? AppState.dataDirPath + "/" : "");
        // database stays null when no helper is returned; load checks for this.
        this.database = this.helper != null ? this.helper.getWritableDatabase() : null;
    }

    public void insert(final MireNo param) {
        final ContentValues values = new ContentValues();
        values.put("weigh_low", param.getWeighLow());
        values.put("weigh_high", param.getWeighHigh());
        values.put("sensor_low", param.getSensorLow());
        values.put("sensor_high", param.getSensorHigh());
        values.put("sensorX", param.getSensorX());
        values.put("sensorY", param.getSensorY());

        this.database.insert("T_WEIGH_CAL", null, values);
    }

    /**
     * Returns the row count, or 0 when there is no database. Each row overwrites param in turn, so
     * param ends up holding the last row. With no rows, param is left unchanged.
     */
    public int load(final MireNo param) {
        if (this.database == null) {
            return 0;
        }

        String[] columns = {
                "weigh_low",
                "weigh_high",
                "sensor_low",
                "sensor_high",
                "sensorX",
                "sensorY",
        };

        Cursor cursor = this.database.query(
                "T_WEIGH_CAL",
                columns,
                null,
                null,
                null,
                null,
                null);

        final int countPerPages = cursor.getCount();
        cursor.moveToFirst();

        for (int i = 0; i < countPerPages; ++i) {
            param.setWeighLow(cursor.getString(0));
            param.setWeighHigh(cursor.getString(1));
            param.setSensorLow(cursor.getString(2));
            param.setSensorHigh(cursor.getString(3));
            param.setSensorX(cursor.getString(4));
            param.setSensorY(cursor.getString(5));

            cursor.moveToNext();
        }

        cursor.close();
        return countPerPages;
    }

    /**
     * There is no where clause, so every row in the table is set to these values.
     */
    public void update(MireNo param) {
        final ContentValues v = new ContentValues();
        v.put("weigh_low", param.getWeighLow());
        v.put("weigh_high", param.getWeighHigh());
        v.put("sensor_low", param.getSensorLow());
        v.put("sensor_high", param.getSensorHigh());
        v.put("sensorX", param.getSensorX());
        v.put("sensorY", param.getSensorY());

        this.database.update(
                "T_WEIGH_CAL",
                v,
                null,
                null);
    }
}
