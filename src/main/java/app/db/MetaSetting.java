/*
 * Holds a settings record kept in the META_SETTING table of AppState.metaDb and moves it between
 * memory and the database. loadFromDb reads the table into the fields. When the table is empty, it
 * fills the fields with defaults and inserts them as the first row. Callers read values through
 * getters, change them through setters and persist them with update, which rewrites every row.
 * resetDeviceId and updateAlarmTime write columns straight to the database without touching the
 * fields, so the in-memory copy can differ from the table until loadFromDb runs again.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import settings.UnitDefault;

public class MetaSetting {
    private int alarmHour;
    private int alarmMinute;
    private int csiiDailygraphDispKbn;
    private int csiiDispKbn;
    private int dataSaveKbn;
    private int deviceId;
    private int glucoseTaniKbn;
    private int reminderDispKbn;
    private int svtDispKbn;
    private String syncDatetime;
    /**
     * Fixed to META_SETTING by the constructor; every query and write in this class targets it.
     */
    private final String tableName;

    public MetaSetting() {
        this.tableName = "META_SETTING";
    }

    /**
     * Returns the number of rows read, 1 after seeding an empty table, or -1 if any exception is
     * thrown. When several rows exist, each one overwrites the fields in turn, so the last row's
     * values are the ones kept.
     */
    public int loadFromDb() {
        try {
            SQLiteCursor crs = (SQLiteCursor) AppState.metaDb.rawQuery(" SELECT *    FROM " + this.tableName + " ", null);
            int cntRow = crs.getCount();
            if (cntRow != 0) {
                crs.moveToFirst();
                for (int i = 0; i < cntRow; i++) {
                    readFromCursor(crs);
                    crs.moveToNext();
                }
            } else {
                // Empty table: the fields are seeded with these defaults and then inserted below,
                // so the next call reads them back instead of seeding again.
                this.dataSaveKbn = 1;
                this.csiiDispKbn = 0;
                this.alarmHour = -1;
                this.alarmMinute = -1;
                this.svtDispKbn = 0;
                this.csiiDailygraphDispKbn = 0;
                this.reminderDispKbn = 1;
                this.glucoseTaniKbn = 0;
                this.deviceId = 0;
                this.syncDatetime = "19700101000000000";
                // The unit preference is consulted only when AppState.appContext is set. Otherwise
                // glucoseTaniKbn stays 0.
                if (AppState.appContext != null && UnitDefault.useSecondUnit()) {
                    this.glucoseTaniKbn = 1;
                    if (AppState.isLocaleLanguage("ru")) {
                        this.glucoseTaniKbn = 1;
                    }
                }
                // insert swallows its own errors, so cntRow becomes 1 whether or not the row was
                // written.
                insert(AppState.metaDb);
                cntRow = 1;
            }
            crs.close();
            return cntRow;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Adds one row built from the current fields. These column names must stay in step with the
     * positions readFromCursor reads. Exceptions are dropped without logging.
     */
    public void insert(SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            values.put("DATA_SAVE_KBN", Integer.valueOf(this.dataSaveKbn));
            values.put("CSII_DISP_KBN", Integer.valueOf(this.csiiDispKbn));
            values.put("ALARM_HOUR", Integer.valueOf(this.alarmHour));
            values.put("ALARM_MINUTE", Integer.valueOf(this.alarmMinute));
            values.put("SVT_DISP_KBN", Integer.valueOf(this.svtDispKbn));
            values.put("CSII_DAILYGRAPH_DISP_KBN", Integer.valueOf(this.csiiDailygraphDispKbn));
            values.put("REMINDER_DISP_KBN", Integer.valueOf(this.reminderDispKbn));
            values.put("GLUCOSE_TANI_KBN", Integer.valueOf(this.glucoseTaniKbn));
            values.put("DEVICE_ID", Integer.valueOf(this.deviceId));
            values.put("SYNC_DATETIME", this.syncDatetime);
            db.insert(this.tableName, null, values);
        } catch (Exception e) {
        }
    }

    /**
     * Writes DEVICE_ID 0 and the same SYNC_DATETIME value that loadFromDb seeds to every row,
     * leaving this object's fields unchanged; failures are logged through AppState.
     */
    public void resetDeviceId(SQLiteDatabase db) {
        try {
            db.execSQL("UPDATE " + this.tableName + " SET " + "DEVICE_ID" + " = 0, " + "SYNC_DATETIME" + " = '19700101000000000' ");
        } catch (Exception e) {
            AppState.logError(this.tableName + " ResetDeviceID err! msg=" + e.getMessage());
        }
    }

    /**
     * Passes a null where clause, so every row in the table receives the current field values;
     * exceptions are dropped silently.
     */
    public void update(SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            values.put("DATA_SAVE_KBN", Integer.valueOf(this.dataSaveKbn));
            values.put("CSII_DISP_KBN", Integer.valueOf(this.csiiDispKbn));
            values.put("ALARM_HOUR", Integer.valueOf(this.alarmHour));
            values.put("ALARM_MINUTE", Integer.valueOf(this.alarmMinute));
            values.put("SVT_DISP_KBN", Integer.valueOf(this.svtDispKbn));
            values.put("CSII_DAILYGRAPH_DISP_KBN", Integer.valueOf(this.csiiDailygraphDispKbn));
            values.put("REMINDER_DISP_KBN", Integer.valueOf(this.reminderDispKbn));
            values.put("GLUCOSE_TANI_KBN", Integer.valueOf(this.glucoseTaniKbn));
            values.put("DEVICE_ID", Integer.valueOf(this.deviceId));
            values.put("SYNC_DATETIME", this.syncDatetime);
            db.update(this.tableName, values, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Changes only ALARM_HOUR and ALARM_MINUTE in every row; alarmHour and alarmMinute in memory
     * keep their old values.
     */
    public void updateAlarmTime(SQLiteDatabase db, int newAlarmHour, int newAlarmMinute) {
        try {
            db.execSQL("UPDATE " + this.tableName + " SET " + "ALARM_HOUR" + " = " + newAlarmHour + ", " + "ALARM_MINUTE" + " = " + newAlarmMinute);
        } catch (Exception e) {
        }
    }

    public int getAlarmHour() {
        return this.alarmHour;
    }

    public int getAlarmMinute() {
        return this.alarmMinute;
    }

    public int getCsiiDailygraphDispKbn() {
        return this.csiiDailygraphDispKbn;
    }

    public int getCsiiDispKbn() {
        return this.csiiDispKbn;
    }

    public int getDataSaveKbn() {
        return this.dataSaveKbn;
    }

    public int getDeviceId() {
        return this.deviceId;
    }

    public int getGlucoseTaniKbn() {
        return this.glucoseTaniKbn;
    }

    public int getReminderDispKbn() {
        return this.reminderDispKbn;
    }

    public int getSvtDispKbn() {
        return this.svtDispKbn;
    }

    public String getSyncDatetime() {
        return this.syncDatetime;
    }

    public void setCsiiDailygraphDispKbn(int csiiDailygraphDispKbn) {
        this.csiiDailygraphDispKbn = csiiDailygraphDispKbn;
    }

    public void setCsiiDispKbn(int csiiDispKbn) {
        this.csiiDispKbn = csiiDispKbn;
    }

    public void setDataSaveKbn(int dataSaveKbn) {
        this.dataSaveKbn = dataSaveKbn;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setGlucoseTaniKbn(int glucoseTaniKbn) {
        this.glucoseTaniKbn = glucoseTaniKbn;
    }

    public void setReminderDispKbn(int reminderDispKbn) {
        this.reminderDispKbn = reminderDispKbn;
    }

    public void setSyncDatetime(String syncDatetime) {
        this.syncDatetime = syncDatetime;
    }

    /**
     * Reads by column position 0 to 9 of a SELECT * result, so the table's column order must match
     * this order. An exception partway through leaves earlier fields updated and later ones
     * unchanged.
     */
    public void readFromCursor(SQLiteCursor crs) {
        try {
            this.dataSaveKbn = crs.getInt(0);
            this.csiiDispKbn = crs.getInt(1);
            this.alarmHour = crs.getInt(2);
            this.alarmMinute = crs.getInt(3);
            this.svtDispKbn = crs.getInt(4);
            this.csiiDailygraphDispKbn = crs.getInt(5);
            this.reminderDispKbn = crs.getInt(6);
            this.glucoseTaniKbn = crs.getInt(7);
            this.deviceId = crs.getInt(8);
            this.syncDatetime = crs.getString(9);
        } catch (Exception e) {
        }
    }
}
