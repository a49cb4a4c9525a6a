/*
 * Opens the KibunChk database at version 1, optionally under a folder prefix. It creates the
 * answer and result tables on first creation, and turns off write-ahead logging on each open. A
 * single shared instance is handed out by obtain. closeInstance closes it so the next obtain
 * builds a new one, possibly with a new path.
 */
package app.questionnaire

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState

class KibunDatabaseHelper(context: Context?, dbPath: String) : SQLiteOpenHelper(
  context,
  "${dbPath}KibunChk.db",
  null,
  1
) {
  /**
   * Raised by one for every writable handle returned from getWritableDatabase.
   */
  private var openCount : Int = 0

  companion object KibunDatabaseFactory {
    private var instance: KibunDatabaseHelper? = null

    @JvmStatic
    fun getDbVersion(context: Context?): Int {
      // Reads the version by the file's bare name, without the dbPath prefix used when opening.
      return AppState.getDbVersion(context, "KibunChk.db")
    }

    @Synchronized
    fun obtain(context: Context, path: String): KibunDatabaseHelper? {
      if (instance == null) {
        // The application context is used so the long-lived shared helper does not hold on to the
        // caller's context.
        instance = KibunDatabaseHelper(context.applicationContext, path)
      }
      return instance
    }

    @JvmStatic
    @Synchronized
    fun closeInstance() {
      // Closes the open database and drops the reference; the next obtain builds a new
      // helper.
      instance?.close()
      instance = null
    }
  }

  @Synchronized
  override fun getWritableDatabase(): SQLiteDatabase {
    val database = super.getWritableDatabase()
    if (database != null) {
      openCount = openCount + 1
    }
    return database
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
  }

  /**
   * Called by SQLiteOpenHelper only when the database file is first created. IF NOT EXISTS also
   * keeps it harmless if a table is already there.
   */
  override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS T_KIBUN_QUE_ANSWER (que_no int PRIMARY KEY, ans_no int, point int)")
    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS T_KIBUN_RESULT (res_no int PRIMARY KEY, res_date TEXT, total int, que_version int)")
  }

  override fun onOpen(database: SQLiteDatabase) {
    super.onOpen(database)
    // This runs on every open, so each connection uses a journal mode other than write-ahead
    // logging.
    database.disableWriteAheadLogging()
  }
}
