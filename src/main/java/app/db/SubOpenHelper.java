/*
 * Creates and migrates the main database from two ordered lists, one of table names with their DDL
 * and one of view names with their DDL, both built anew from the record classes on each call.
 * onCreate runs each table statement in list order, seeds the tables that insertInitialRows knows,
 * and makes the views once every table exists. onUpgrade checks each existing table against the
 * columns its current DDL yields in a scratch in-memory database and rebuilds only the tables that
 * differ, all in one transaction. onOpen turns off write-ahead logging on every open.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SqlTableHelper;

/**
 * Open-helper of the main database (db_DiabetesSmartTool). The file lies at dirPrefix + name, so
 * an empty prefix keeps it in the app's database folder. Each record class holds the DDL of its
 * table or view; this helper runs them.
 */
public class SubOpenHelper extends SqlTableHelper {

	public SubOpenHelper(Context context, String name, int version, String dirPrefix) {
		// A null dirPrefix counts as empty, so only the name is passed on.
		super(context, (dirPrefix == null ? "" : dirPrefix) + name, null, version);
	}

	/** Table name and its current CREATE TABLE statement, in creation order. */
	private static String[][] tables() {
		// onCreate and onUpgrade both walk this list from the top, so its order is the order in
		// which tables are created and seeded.
		return new String[][] {
				{ "M_BASAL", BasalSetting.getCreateTableSql() },
				{ "M_BASAL_INFO", BasalRecord.createTableSql() },
				{ "M_CHECK", CheckRecord2.createTableSql() },
				{ "M_EVENT", EventMaster.createTableSql() },
				{ "M_INSULIN", InsulinRecord2.createTableSql() },
				{ "M_MEDICAL_FACILITIES", MedicalFacility.createTableSql() },
				{ "M_MEDICINE_CATEGORY", MedicineCategoryTable.createTableSql() },
				{ "M_MEDICINE_TANI", MedicineTaniTable.createTableSql() },
				{ "M_MEDICINE_TIMEZONE", DoseTimeRecord.createTableSql() },
				{ "M_TIMEZONE", TimeZoneRecord.getCreateTableSql() },
				{ "M_VARIOUS", VariousRecord.createTableSql() },
				{ "T_SMBG_DT", SmbgRecord.createTableSql() },
				{ "T_SMBG_LIBRE_DT", LibreSmbgRecord.createTableSql() },
				{ "T_SMBGMEMO_DT", SmbgMemo.createTableSql() },
				{ "T_METER_DT", MeterRecord.createTableSql() },
				{ "T_INSULIN_DT", InsulinRecord.getCreateTableSql() },
				{ "T_BOLUS", BolusRecord.getCreateTableSql() },
				{ "T_BASAL", BasalRecord2.getCreateTableSql() },
				{ "T_BASAL_INFO", BasalInfo.createTableSql() },
				{ "T_BASAL_TEMP", BasalTempRecord.createTableSql() },
				{ "T_POMP_STOP", PompStopRecord.getCreateTableSql() },
				{ "T_MEAL_DT", MealRecord.createTableSql() },
				{ "T_RECIPE_FAVORITES", RecipeFavorite.createTableSql() },
				{ "T_EVENT_DT", EventRecord.getCreateTableSql() },
				{ "T_CHECK", ArrayIds.getCreateTableSql() },
				{ "T_CHECK_RIREKI", CheckRecord.createTableSql() },
				{ "T_2DAYS_DT", TwoDaysEntry.createTableSql() },
				{ "T_VITAL_BLOOD_DT", BloodPressureRecord.createTableSql() },
				{ "T_VITAL_HEIGHT_DT", HeightRecord.createTableSql() },
				{ "T_VITAL_SPO2_DT", Spo2Data.createTableSql() },
				{ "T_VITAL_TEMP_DT", TempRecord.createTableFull() },
				{ "T_VITAL_WEIGHT_DT", WeightRecord.getCreateTableSql() },
				{ "T_HBA1C_DT", Hba1cRecord.getCreateTableSql() },
				{ "T_VARIOUS_DT", VariousTable.getCreateTableSql() },
				{ "T_SHOT_INFO_DT", ShotInfoRecord.getCreateTableSql() },
				{ "T_ACTIVITY_EXT_DT", ActivityExtDb.getCreateTableSql() },
				{ "T_ACTIVITY_EXT_DAY_DT", ActivityExtDayRecord.createTableSql() },
				{ "T_IXDADEX_DT", IxdadexTable.createTableSql() },
				{ "T_MEDICINE_DT", MedicineRecord.createTableSql() },
				{ "T_MEDICINE_IMG", MedicineImage.createTableSql() },
				{ "T_MEDICINE_CHECK_DOSING", MedicineCheckDosing.createTableSql() },
				{ "T_EYECHECK_DT", EyeCheckRecord.getCreateTableSql() },
				{ "T_FOOT_PIC", ZennoTroRecord.createTableSql() },
				{ "T_VIBRATE_DT", VibrateRecord.getCreateTableSql() },
				{ "T_EMERGENCY_DT", EmergencyAlert.getCreateTableSql() },
				{ "T_INFORMATION_DT", ImageRecord.createTableSql() },
				{ "T_VISIT_REMINDER_DT", VisitReminder.createTableSql() },
				{ "T_EXAMINATION_REMINDER_DT", ExaminationReminder.createTableSql() },
				{ "T_MEDICAL_INSTITUTION_DT", MedicalCodeListTable.createTableSql() },
				{ "T_QUICK_COOP_DT", QuickCoopData.createTableSql() },
				{ "T_LOG_CARBO_COUNT", CarboCountLog.createTableSql() },
				{ "T_LOG_DB_BACKUP", DbBackupLog.createTableSql() },
				{ "T_LOG_PDF", PdfLogEntry.createTableSql() },
				{ "T_LOG_SVT", SvtLogEntry.createTableSql() },
		};
	}

	/** View name and its current CREATE VIEW statement. */
	private static String[][] views() {
		// onUpgrade drops these before any table is rebuilt and creates them after, so no view
		// refers to a table while it is renamed and replaced.
		return new String[][] {
				{ "V_SMBG_DT", GlucoseRecord.createViewSql() },
				{ "V_VITAL_BLOOD_DT", BloodPressureRecord2.createViewSql() },
				{ "V_HBA1C_DT", Hba1cDateView.createViewSql() },
				{ "V_VITAL_HEIGHT_DT", VitalHeightView.createViewSql() },
				{ "V_VITAL_TEMP_DT", VitalTempView.createViewSql() },
				{ "V_VITAL_WEIGHT_DT", VitalWeightView.createWeightViewSql() },
		};
	}

	/** The first rows of the master tables, as the record classes give them. */
	private void insertInitialRows(SQLiteDatabase db, String table) {
		String[] cols = null;
		String[][] rows = null;
		// Only the tables named below get seed rows; each case takes the column names and rows
		// from the same record class so they line up.
		switch (table) {
		case "M_BASAL": cols = BasalSetting.getColumnNames(); rows = BasalSetting.getSampleFullRows(); break;
		case "M_BASAL_INFO": cols = BasalRecord.columnNames(); rows = BasalRecord.seedRows(); break;
		case "M_CHECK": cols = CheckRecord2.columnNames(); rows = CheckRecord2.defaultRows(); break;
		case "M_EVENT": cols = EventMaster.columnNames(); rows = EventMaster.defaultEventRows(); break;
		case "M_INSULIN": cols = InsulinRecord2.columnNames(); rows = InsulinRecord2.defaultRows(); break;
		case "M_MEDICINE_CATEGORY": cols = MedicineCategoryTable.columnNames(); rows = MedicineCategoryTable.seedRows(); break;
		case "M_MEDICINE_TANI": cols = MedicineTaniTable.columnNames(); rows = MedicineTaniTable.seedRows(); break;
		case "M_MEDICINE_TIMEZONE": cols = DoseTimeRecord.columnNames(); rows = DoseTimeRecord.seedRows(); break;
		case "M_TIMEZONE": cols = TimeZoneRecord.getColumnNames(); rows = TimeZoneRecord.getDefaultRows(); break;
		case "M_VARIOUS": cols = VariousRecord.getColumnNames(); rows = VariousRecord.getInitialRows(); break;
		// This case reads AppState.appContext, so that field is used whenever this table is
		// created.
		case "T_VISIT_REMINDER_DT": cols = VisitReminder.columnNames(); rows = VisitReminder.buildDefaultRows(AppState.appContext); break;
		case "T_MEDICAL_INSTITUTION_DT": cols = MedicalCodeListTable.columnNames(); rows = MedicalCodeListTable.seedRows(); break;
		case "T_QUICK_COOP_DT": cols = QuickCoopData.columnNames(); rows = QuickCoopData.seedData(); break;
		// Any table not listed, such as M_MEDICAL_FACILITIES or the T_ data tables apart from the
		// ones above, starts empty.
		default: return;
		}
		// A new InsulinRecord2 only serves as the holder of insertRows, and the table name and
		// columns are passed to it for every table.
		new InsulinRecord2().insertRows(db, table, cols, rows);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String[] t : tables()) {
			db.execSQL(t[1]);
			// Each table is seeded right after its own CREATE, before the next table is made.
			insertInitialRows(db, t[0]);
		}
		for (String[] v : views()) {
			// Views come last so every table they read already exists.
			db.execSQL(v[1]);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Runs after super.onOpen on each open, so the database is always used without write-ahead
		// logging.
		db.disableWriteAheadLogging();
	}

	/**
	 * Brings a database of any older version to the current schema in one transaction: missing
	 * tables are created with their first rows, a table whose columns differ from the current DDL
	 * (the legacy layouts lack the sync columns and later fields) is rebuilt with its rows copied
	 * by column name, and the views are made anew. A failure rolls everything back and sets
	 * AppState.needsRebuild.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// create(null) opens an in-memory database where the current DDL is run only to read the
		// columns it would produce; it is closed in finally.
		SQLiteDatabase model = SQLiteDatabase.create(null);
		db.beginTransaction();
		try {
			for (String[] v : views()) {
				db.execSQL("DROP VIEW IF EXISTS " + v[0]);
			}
			for (String[] t : tables()) {
				// A table missing from the old file is made and seeded as in onCreate and needs no
				// comparison.
				if (!tableExists(db, t[0])) {
					db.execSQL(t[1]);
					insertInitialRows(db, t[0]);
					continue;
				}
				model.execSQL(t[1]);
				List<String> want = columns(model, t[0]);
				List<String> have = columns(db, t[0]);
				// List equality checks names and order, so the same names in another order also
				// lead to a rebuild.
				if (want.equals(have)) {
					continue;
				}
				// common keeps want's order and drops names the old table lacks; e.g. want [A, B,
				// C, D] and have [A, C, E] give "A, C", so E's data is left behind and B and D get
				// their column defaults.
				List<String> common = new ArrayList<String>(want);
				common.retainAll(have);
				String list = String.join(", ", common);
				// SQLite's ALTER TABLE cannot drop or retype columns, so the table is renamed,
				// made again from the current DDL, filled by column name, and the old copy
				// dropped.
				db.execSQL("ALTER TABLE " + t[0] + " RENAME TO " + t[0] + "_OLD");
				db.execSQL(t[1]);
				db.execSQL("INSERT INTO " + t[0] + " (" + list + ") SELECT " + list + " FROM " + t[0] + "_OLD");
				db.execSQL("DROP TABLE " + t[0] + "_OLD");
				// Rows from before the delete flag existed are live rows: the views and lists
				// keep only DELETE_FLG = 0.
				if (want.contains("DELETE_FLG") && !have.contains("DELETE_FLG")) {
					// Every row here was copied from the old table, which had no such flag, so all
					// of them are set to live.
					db.execSQL("UPDATE " + t[0] + " SET DELETE_FLG = 0");
				}
			}
			for (String[] v : views()) {
				db.execSQL(v[1]);
			}
			// Reached only when every step above succeeded; otherwise endTransaction rolls back
			// all drops, renames and copies.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			AppState.logError("SubOpenHelper onUpgrade err. msg=" + e.getMessage());
			// The exception is not rethrown, so a caller learns of the failure only through this
			// flag and the log.
			AppState.needsRebuild = true;
		} finally {
			db.endTransaction();
			model.close();
		}
	}

	private static List<String> columns(SQLiteDatabase db, String table) {
		List<String> names = new ArrayList<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) {
			names.add(c.getString(1));
		}
		c.close();
		return names;
	}
}
