/*
 * Opens the settings database and keeps its single META_SETTING table at the schema for the given
 * versionCode. A new database gets the full table in onCreate, and an older one is migrated column
 * by column in onUpgrade. Each open turns off write-ahead logging. A failed migration is reported
 * only by setting AppState.needsRebuild.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class MetaSettingHelper extends SQLiteOpenHelper {
	private Context context;

	public MetaSettingHelper(Context context, String name, int versionCode) {
		super(context, name, null, versionCode);
		this.context = context;
	}

	/**
	 * Creates the table with every column the upgrade steps add, so a new database needs no
	 * migration; no row is inserted here.
	 */
	private void createMetaSettingTable(SQLiteDatabase db) {
		try {
            db.execSQL("CREATE TABLE IF NOT EXISTS META_SETTING"
                    + " (DATA_SAVE_KBN INTEGER"
                    + ", CSII_DISP_KBN INTEGER"
                    + ", ALARM_HOUR INTEGER"
                    + ", ALARM_MINUTE INTEGER"
                    + ", SVT_DISP_KBN INTEGER"
                    + ", CSII_DAILYGRAPH_DISP_KBN INTEGER"
                    + ", REMINDER_DISP_KBN INTEGER"
                    + ",GLUCOSE_TANI_KBN INTEGER"
                    + ",DEVICE_ID INTEGER"
                    + ",SYNC_DATETIME TEXT"
                    + " )" );
		} catch (Exception e) {
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			createMetaSettingTable(db);
		} catch (Exception e) {
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Runs after the superclass hook on every open, so the database uses rollback journaling
		// instead of WAL.
		db.disableWriteAheadLogging();
	}

	/**
	 * Each step runs when oldVersion is at or below its start, so going from 2 to 7 applies the
	 * steps for 3 through 7 in order. All steps share one transaction, so any failure rolls back
	 * every step and sets AppState.needsRebuild.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		SQLiteCursor csr;
		try {
			db.beginTransaction();
            // Unlike the later steps, this one needs oldVersion to be exactly 1; existing rows get
            // -1 for both alarm fields.
            if (oldVersion == 1 && newVersion >= 2) {
                db.execSQL("ALTER TABLE META_SETTING ADD COLUMN ALARM_HOUR INTEGER");
                db.execSQL("ALTER TABLE META_SETTING ADD COLUMN ALARM_MINUTE INTEGER");
                db.execSQL("UPDATE META_SETTING SET ALARM_HOUR = -1, ALARM_MINUTE = -1");
			}
            if (oldVersion <= 2 && newVersion >= 3) {
                db.execSQL("ALTER TABLE META_SETTING ADD COLUMN SVT_DISP_KBN INTEGER");
                db.execSQL("ALTER TABLE META_SETTING ADD COLUMN CSII_DAILYGRAPH_DISP_KBN INTEGER");

                db.execSQL("UPDATE META_SETTING SET SVT_DISP_KBN = 0, CSII_DISP_KBN = 1, CSII_DAILYGRAPH_DISP_KBN = 0");
            }
			if (oldVersion <= 3 && newVersion >= 4) {
                db.execSQL("ALTER TABLE META_SETTING ADD COLUMN REMINDER_DISP_KBN INTEGER");
                db.execSQL("UPDATE META_SETTING SET REMINDER_DISP_KBN = 1");
			}
			// Copies the graph display flag into CSII_DISP_KBN, keeping 1 as 1 and turning any
			// other value into 0. Only the first row is read but every row is updated. With no
			// rows, getInt on the unpositioned cursor throws, and the whole upgrade rolls back.
			if (oldVersion <= 4 && newVersion >= 5) {
       			String sql = "SELECT CSII_DAILYGRAPH_DISP_KBN FROM META_SETTING";
				csr = (SQLiteCursor) db.rawQuery(sql, null);
				int csii_dailygraph_disp_kbn;
				try {
					csr.moveToFirst();
					csii_dailygraph_disp_kbn = csr.getInt(0);
				} finally {
					// Closing in finally releases the cursor even when getInt throws.
					csr.close();
				}
				if (csii_dailygraph_disp_kbn == 1) {
					db.execSQL("UPDATE META_SETTING SET CSII_DISP_KBN = 1");
				} else {
					db.execSQL("UPDATE META_SETTING SET CSII_DISP_KBN = 0");
				}
			}
			if (oldVersion <= 5 && newVersion >= 6) {
                db.execSQL("ALTER TABLE META_SETTING ADD COLUMN GLUCOSE_TANI_KBN INTEGER");
                db.execSQL("UPDATE META_SETTING SET GLUCOSE_TANI_KBN = 0");
			}
			if (oldVersion <= 6 && newVersion >= 7) {
                db.execSQL("ALTER TABLE META_SETTING ADD COLUMN DEVICE_ID INTEGER");
                db.execSQL("UPDATE META_SETTING SET DEVICE_ID = 0");
				db.execSQL("ALTER TABLE META_SETTING ADD COLUMN SYNC_DATETIME TEXT");
				db.execSQL("UPDATE META_SETTING SET SYNC_DATETIME = '19700101000000000' ");

			}
			// Reached only when every step succeeded; endTransaction in finally then commits, and
			// in every other case it rolls back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
            e.getMessage();
            e.getMessage();
            // DB version error
			AppState.needsRebuild = true;
        } finally {
			db.endTransaction();
		}
	}
}
