package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.ReentrantLock;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Open-helper of the walk meter database WalkMeter.db (version 7), one per process. The file lies
 * at prefix + "WalkMeter.db". Column order matters: WalkDbManager reads rows by position and
 * copies T_WALK_DATA rows with an INSERT ... SELECT that names no columns.
 */
public class DbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "WalkMeter.db";
	public static final int DB_VERSION = 7;

	private static final String[][] TABLES = {
			{ "T_WALK_DATA", "ENTRY_DATE TEXT", "ENTRY_TIME TEXT", "WALK_VALUE INTEGER", "DALVAREN_SEND INTEGER",
					"DEVICE_ID INTEGER", "SUB_ID INTEGER", "DELETE_FLG INTEGER", "SYNC_ENT_DATETIME TEXT",
					"DATA_MODE INTEGER", "SYNC_KEY_DATETIME TEXT" },
			{ "T_WALK_DATA2", "ENTRY_DATE TEXT", "WALK_VALUE INTEGER", "DALVAREN_SEND INTEGER", "DEVICE_ID INTEGER",
					"SUB_ID INTEGER", "DELETE_FLG INTEGER", "SYNC_ENT_DATETIME TEXT", "SYNC_KEY_DATETIME TEXT" },
			{ "T_WALK_SETTING", "sensor_flg INTEGER", "kando_kbn INTEGER", "aim_value INTEGER", "hohaba INTEGER",
					"adjust_hosuu INTEGER", "adjust_stop_time INTEGER", "walk_stop_time INTEGER", "max_time INTEGER",
					"min_time INTEGER" },
			{ "T_WALK_CAL", "ENTRY_DATE TEXT", "WALK_VALUE INTEGER" },
	};

	/** Held while the file is opened, created or upgraded; checkLock fails meanwhile. */
	private static final ReentrantLock LOCK = new ReentrantLock();

	private static DbHelper instance;

	private DbHelper(Context context, String prefix) {
		super(context, prefix + DB_NAME, null, DB_VERSION);
	}

	public static synchronized DbHelper create(Context context, String prefix) {
		if (instance == null) {
			instance = new DbHelper(context.getApplicationContext(), prefix == null ? "" : prefix);
		}
		return instance;
	}

	/** The next create builds a new helper (another prefix, a restored file); the old one is not closed. */
	public static synchronized void resetInstance() {
		instance = null;
	}

	/** Closes the open helper before its file is replaced, and drops it. */
	public static synchronized void closeAll() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	/** Throws while another thread opens, creates or upgrades the file. */
	public static void checkLock() {
		if (!LOCK.tryLock()) {
			throw new IllegalStateException(DB_NAME + " is locked");
		}
		LOCK.unlock();
	}

	public static int getDbVersion(Context context) {
		return AppState.getDbVersion(context, DB_NAME);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		LOCK.lock();
		try {
			return super.getWritableDatabase();
		} finally {
			LOCK.unlock();
		}
	}

	private static String createSql(String[] table) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table[0]).append(" (");
		for (int i = 1; i < table.length; i++) {
			sb.append(i > 1 ? ", " : "").append(table[i]);
		}
		return sb.append(")").toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String[] table : TABLES) {
			db.execSQL(createSql(table));
		}
	}

	/**
	 * Creates the tables an older file lacks and appends the columns its tables lack, in the
	 * order above, so rows keep their values and their positions. Rows from before the sync
	 * columns get DELETE_FLG 0 and DATA_MODE merged, as live rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			for (String[] table : TABLES) {
				db.execSQL(createSql(table));
				java.util.List<String> have = new java.util.ArrayList<String>();
				Cursor c = db.rawQuery("PRAGMA table_info(" + table[0] + ")", null);
				while (c.moveToNext()) {
					have.add(c.getString(1).toUpperCase());
				}
				c.close();
				for (int i = 1; i < table.length; i++) {
					String name = table[i].substring(0, table[i].indexOf(' '));
					if (have.contains(name.toUpperCase())) {
						continue;
					}
					db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + table[i]);
					if (name.equals("DELETE_FLG")) {
						db.execSQL("UPDATE " + table[0] + " SET DELETE_FLG = 0");
					} else if (name.equals("DATA_MODE")) {
						db.execSQL("UPDATE " + table[0] + " SET DATA_MODE = " + ActivityType.DATA_MODE_MERGED);
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			AppState.logError("WalkMeter.db onUpgrade err. msg=" + e.getMessage());
			AppState.needsRebuild = true;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		db.disableWriteAheadLogging();
	}
}
