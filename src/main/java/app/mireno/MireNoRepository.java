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

    public void insert(final MireNo calibration) {
        final ContentValues values = new ContentValues();
        values.put("weigh_low", calibration.getWeighLow());
        values.put("weigh_high", calibration.getWeighHigh());
        values.put("sensor_low", calibration.getSensorLow());
        values.put("sensor_high", calibration.getSensorHigh());
        values.put("sensorX", calibration.getSensorX());
        values.put("sensorY", calibration.getSensorY());

        this.database.insert("T_WEIGH_CAL", null, values);
    }

    /**
     * Returns the row count, or 0 when there is no database. Each row overwrites calibration in
     * turn, so calibration ends up holding the last row. With no rows, calibration is left
     * unchanged.
     */
    public int load(final MireNo calibration) {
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

        final int rowCount = cursor.getCount();
        cursor.moveToFirst();

        for (int i = 0; i < rowCount; ++i) {
            calibration.setWeighLow(cursor.getString(0));
            calibration.setWeighHigh(cursor.getString(1));
            calibration.setSensorLow(cursor.getString(2));
            calibration.setSensorHigh(cursor.getString(3));
            calibration.setSensorX(cursor.getString(4));
            calibration.setSensorY(cursor.getString(5));

            cursor.moveToNext();
        }

        cursor.close();
        return rowCount;
    }

    /**
     * There is no where clause, so every row in the table is set to these values.
     */
    public void update(MireNo calibration) {
        final ContentValues values = new ContentValues();
        values.put("weigh_low", calibration.getWeighLow());
        values.put("weigh_high", calibration.getWeighHigh());
        values.put("sensor_low", calibration.getSensorLow());
        values.put("sensor_high", calibration.getSensorHigh());
        values.put("sensorX", calibration.getSensorX());
        values.put("sensorY", calibration.getSensorY());

        this.database.update(
                "T_WEIGH_CAL",
                values,
                null,
                null);
    }
}
