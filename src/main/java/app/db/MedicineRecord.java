/*
 * Holds one medicine row of T_MEDICINE_DT in memory and moves it between SQLite and the app. The
 * schema text, the column lists and readCursor share one fixed column order of 27 columns, at
 * positions 0 to 26. Every SELECT * and the joined query in loadWithCheckDosing depend on that
 * order. Load methods query AppState.mainDb and either fill this instance or append new instances
 * to a caller's list, while insert, update, markDeleted and markSynced write to the database
 * passed in. Instance loads read their key from a field, so recordId or syncKeyDatetime must be
 * set first, and most methods catch every exception and report failure only by a false result or a
 * log entry.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * A medicine record used for medication management.
 *
 * Each instance represents one row of SQLite table T_MEDICINE_DT and carries
 * display properties (medicine name, category, dosing schedule, alarm flag ...)
 * plus the built-in sync columns (DALVAREN_SEND / DELETE_FLG / SYNC_ENT_DATETIME /
 * SYNC_KEY_DATETIME, inherited from {@link RecordBase}). The class also provides
 * DB load / update helpers, date-range sync queries and formatting helpers.
 */
public class MedicineRecord extends RecordBase {

	private String	medicineName;		//!< Name of the medicine.
	private int		medicineKbn;		//!< Medicine division.
	private String	medicineCode;		//!< Medicine code.
	private int		categoryId;			//!< Category ID.
	private String	categoryName;		//!< Category name.
	private int		startDate;			//!< Start date (yyyyMMdd).
	private int		endDate;			//!< End date.
	private int		dosingPeriod;		//!< Dosing period.
	private int		dosingInterval;		//!< Dosing interval.
	private double	dailyDose;			//!< Daily dose.
	private int		taniId;				//!< Unit ID.
	private String	taniName;			//!< Unit name.
	private String	usage;				//!< Usage.
	private int		checkDosingFlg;		//!< Dosing check flag.
	private int		alartFlg;			//!< Alarm flag.
	private int		soundLevel;			//!< Alarm sound level.
	private int		mannerSoundFlg;		//!< Manner mode flag.
	private String	memo;				//!< Remarks.

	private String	yjCode;				//!< YJ code.
	private String	pmCode;				//!< PM code.

	// Parts of the start date.
	private int		startYear;
	/**
	 * The three start-date parts are derived from startDate by setStartDate and initDefaults;
	 * assigning startDate any other way leaves them stale, and getFormattedStartDate reads only
	 * the parts.
	 */
	private int		startMonth;
	private int		startDay;

	// Column count, computed from the column-name list.
	private static final int	COLUMN_COUNT	= columnNames().length;

	/**
	 * Returns the ordered list of column names of T_MEDICINE_DT.
	 *
	 * @return Column name array (index-aligned with {@link #columnTypes()}).
	 */
	public static String[] columnNames() {
		// A fresh array is built on each call, so callers may change it freely. The order must
		// match createTableSql and the positions read in readCursor; the array has 27 entries,
		// which fixes the offset 27 used in loadWithCheckDosing.
		return new String[] {
				"ID",
				"MEDICINE_NAME",
				"MEDICINE_KBN",
				"MEDICINE_CODE",
				"CATEGORY_ID",
				"CATEGORY_NAME",
				"START_DATE",
				"END_DATE",
				"DOSING_PERIOD",
				"DOSING_INTERVAL",
				"DAILY_DOSE",
				"TANI_ID",
				"TANI_NAME",
				"USAGE",
				"CHECK_DOSING_FLG",
				"ALART_FLG",
				"SOUND_LEVEL",
				"MANNER_SOUND_FLG",
				"MEMO",
				"DALVAREN_SEND",
				"DEVICE_ID",
				"SUB_ID",
				"DELETE_FLG",
				"SYNC_ENT_DATETIME",
				"SYNC_KEY_DATETIME",
				"YJ_CODE",
				"PM_CODE"};
	}

	/**
	 * Returns the SQLite column types (index-aligned with {@link #columnNames()}).
	 *
	 * @return Column type array.
	 */
	public static String[] columnTypes() {
		// Entry i gives the type of columnNames()[i], e.g. index 10 (DAILY_DOSE) is REAL; the list
		// repeats the types in createTableSql.
		return new String[] {
				"INTEGER PRIMARY KEY AUTOINCREMENT",
				"TEXT",
				"INTEGER",
				"TEXT",
				"INTEGER",
				"TEXT",
				"INTEGER",
				"INTEGER",
				"INTEGER",
				"INTEGER",
				"REAL",
				"INTEGER",
				"TEXT",
				"TEXT",
				"INTEGER",
				"INTEGER",
				"INTEGER",
				"INTEGER",
				"TEXT",
				"INTEGER",
				"INTEGER",
				"INTEGER",
				"INTEGER",
				"TEXT",
				"TEXT",
				"TEXT",
				"TEXT"};
	}

	/** DBから抽出したカーソルから本クラスの各プロパティに値を設定 */
	public void readCursor(SQLiteCursor cursor) {
		// Columns are read by position, so the cursor must come from SELECT * or a.* on this table
		// with columns in createTableSql order. If any read throws, the exception is swallowed:
		// fields read before it keep their new values and the rest keep their old ones.
		try {
			recordId				= cursor.getInt(		0);
			medicineName			= cursor.getString(		1);
			medicineKbn				= cursor.getInt(		2);
			medicineCode			= cursor.getString(		3);
			categoryId				= cursor.getInt(		4);
			categoryName			= cursor.getString(		5);
			// Goes through setStartDate so the year, month and day parts are rebuilt from the
			// stored value.
			setStartDate(cursor.getInt(		6));
			endDate					= cursor.getInt(		7);
			dosingPeriod			= cursor.getInt(		8);
			dosingInterval			= cursor.getInt(		9);
			dailyDose				= cursor.getDouble(		10);
			taniId					= cursor.getInt(		11);
			taniName				= cursor.getString(		12);
			usage					= cursor.getString(		13);
			checkDosingFlg			= cursor.getInt(		14);
			alartFlg				= cursor.getInt(		15);
			soundLevel				= cursor.getInt(		16);
			mannerSoundFlg			= cursor.getInt(		17);
			memo					= cursor.getString(		18);
			// Sync columns are read by position: 19 (DALVAREN_SEND) into deviceId, 20 (DEVICE_ID)
			// into level, 21 (SUB_ID) into clearFlg and 22 (DELETE_FLG) into status. insert() and
			// update() write the same fields back to the same columns.
			deviceId				= cursor.getInt(		19);
			status					= cursor.getInt(		22);
			level					= cursor.getInt(		20);
			clearFlg				= cursor.getInt(		21);
			syncEntDatetime			= cursor.getString(		23);
			syncKeyDatetime			= cursor.getString(		24);
			yjCode					= cursor.getString(		25);
			pmCode					= cursor.getString(		26);
		}
		catch (Exception e) {
		}
	}

	/**
	 * T_MEDICINE_DTのカラム数を取得する
	 *
	 * @return カラム数
	 */
	public static int columnCount() {
		// Equal to columnNames().length, which is 27; it is computed once when the class loads.
		return COLUMN_COUNT;
	}

	/**
	 * T_MEDICINE_DTの物理テーブル名を返す
	 *
	 * @return テーブル名
	 */
	public static String tableName() {
		return "T_MEDICINE_DT";
	}

	@Override
	String getSubId() {
		// Returns the primary-key column name ID, not the SUB_ID column.
		return "ID";
	}

	/**
	 * T_MEDICINE_DTのCREATE TABLE文を返す
	 *
	 * @return 端末DBにおけるCREATE TABLE文
	 */
	public static String createTableSql() {
		// Column order here defines the positions readCursor uses. A new column must be added
		// here, to columnNames and columnTypes at the same position, and to readCursor, insert and
		// update; adding it before the end would shift every later index and the offset 27 in
		// loadWithCheckDosing.
		String strCreate  = " CREATE TABLE T_MEDICINE_DT " +
												" ( " +
												" 	 ID					INTEGER PRIMARY KEY AUTOINCREMENT," +
												" 	 MEDICINE_NAME	   	TEXT," +
												" 	 MEDICINE_KBN	   	INTEGER," +
												" 	 MEDICINE_CODE		TEXT," +
												" 	 CATEGORY_ID	   	INTEGER," +
												" 	 CATEGORY_NAME		TEXT," +
												" 	 START_DATE			INTEGER," +
												" 	 END_DATE			INTEGER," +
												" 	 DOSING_PERIOD		INTEGER," +
												" 	 DOSING_INTERVAL	INTEGER," +
												" 	 DAILY_DOSE			REAL," +
												" 	 TANI_ID			INTEGER," +
												" 	 TANI_NAME			TEXT," +
												" 	 USAGE				TEXT," +
												" 	 CHECK_DOSING_FLG 	INTEGER," +
												" 	 ALART_FLG			INTEGER," +
												" 	 SOUND_LEVEL		INTEGER," +
												" 	 MANNER_SOUND_FLG 	INTEGER," +
												" 	 MEMO				TEXT," +
												" 	 DALVAREN_SEND			INTEGER," +
												" 	 DEVICE_ID			INTEGER," +
												" 	 SUB_ID				INTEGER," +
												" 	 DELETE_FLG			INTEGER," +
												" 	 SYNC_ENT_DATETIME 	TEXT," +
												" 	 SYNC_KEY_DATETIME 	TEXT," +
												" 	 YJ_CODE 			TEXT," +
												" 	 PM_CODE 			TEXT" +
												" ) ";
		return strCreate;
	}

	// Accessor methods.
	public int					getAlartFlg() { return alartFlg; }
	public void					setDosingPeriod(int value) { this.dosingPeriod = value; }
	public int					getCategoryId() { return categoryId; }
	public String				getCategoryName() { return categoryName; }
	public int					getCheckDosingFlg() { return checkDosingFlg; }
	public double				getDailyDose() { return dailyDose; }
	public int					getDosingInterval() { return dosingInterval; }
	public int					getDosingPeriod() { return dosingPeriod; }
	public int					getEndDate() { return endDate; }
	public int					getMannerSoundFlg() { return mannerSoundFlg; }
	public String				getMedicineCode() { return medicineCode; }
	public int					getMedicineKbn() { return medicineKbn; }
	public String				getMedicineName() { return medicineName; }
	public String				getMemo() { return memo; }
	public String				getPmCode() { return pmCode; }
	public int					getSoundLevel() { return soundLevel; }
	public int					getStartDate() { return startDate; }

	public int					getTaniId() { return taniId; }
	public String				getTaniName() { return taniName; }
	public String				getUsage() { return usage; }
	public String				getYjCode() { return yjCode; }
	public void					setAlartFlg(int value) { this.alartFlg = value; }
	public void					setCategoryId(int value) { this.categoryId = value; }
	public void					setEndDate(int value) { this.endDate = value; }
	public void					setCategoryName(String value) { this.categoryName = value; }
	public void					setCheckDosingFlg(int value) { this.checkDosingFlg = value; }
	public void					setDailyDose(double value) { this.dailyDose = value; }
	public void					setDosingInterval(int value) { this.dosingInterval = value; }
	public void					setMannerSoundFlg(int value) { this.mannerSoundFlg = value; }
	public void					setMedicineCode(String value) { this.medicineCode = value; }
	public void					setMedicineKbn(int value) { this.medicineKbn = value; }
	public void					setMedicineName(String value) { this.medicineName = value; }
	public void					setMemo(String value) { this.memo = value; }
	public void					setPmCode(String value) { this.pmCode = value; }
	public void					setSoundLevel(int value) { this.soundLevel = value; }
	/**
	 * Splits the decimal text of the value into characters 0-4, 4-6 and 6-8 without range checks:
	 * 12345678 gives year 1234, month 56, day 78. A value with fewer than 8 characters, such as -1
	 * or 0, makes substring throw and all three parts become 0; digits past the eighth are
	 * ignored. startDate itself is stored unchanged either way.
	 */
	public void					setStartDate(int value) {
		startDate = value;
		try {
			startYear = Integer.parseInt(String.valueOf(value).substring(0,  4));
			startMonth = Integer.parseInt(String.valueOf(value).substring(4,  6));
			startDay = Integer.parseInt(String.valueOf(value).substring(6,  8));
		}
		catch (Exception e) {
			startYear = 0;
			startMonth = 0;
			startDay = 0;
		}
	}

	public void					setTaniId(int value) { this.taniId = value; }
	public void					setTaniName(String value) { this.taniName = value; }
	public void					setUsage(String value) { this.usage = value; }
	public void					setYjCode(String value) { this.yjCode = value; }

	/**
	 * T_MEDICINE_DT INSERT
	 *
	 * @param targetDb INSERT対象のDB
	 *
	 * @return true 成功  false 失敗
	 */
	public boolean insert(SQLiteDatabase targetDb) {
		// ID is left out so SQLite assigns it through AUTOINCREMENT; the new id is not copied back
		// into recordId. The result is true whenever no exception is thrown, since the row id
		// returned by insert is not checked.
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("MEDICINE_NAME", medicineName);
			values.put("MEDICINE_KBN", medicineKbn);
			values.put("MEDICINE_CODE", medicineCode);
			values.put("CATEGORY_ID", categoryId);
			values.put("CATEGORY_NAME", categoryName);
			values.put("START_DATE", startDate);
			values.put("END_DATE", endDate);
			values.put("DOSING_PERIOD", dosingPeriod);
			values.put("DOSING_INTERVAL", dosingInterval);
			values.put("DAILY_DOSE", dailyDose);
			values.put("TANI_ID", taniId);
			values.put("TANI_NAME", taniName);
			values.put("USAGE", usage);
			values.put("CHECK_DOSING_FLG", checkDosingFlg);
			values.put("ALART_FLG", alartFlg);
			values.put("SOUND_LEVEL", soundLevel);
			values.put("MANNER_SOUND_FLG", mannerSoundFlg);
			values.put("MEMO", memo);
			values.put("DALVAREN_SEND", deviceId);
			values.put("DEVICE_ID", level);
			values.put("SUB_ID", clearFlg);
			values.put("DELETE_FLG", status);
			values.put("SYNC_ENT_DATETIME", syncEntDatetime);
			values.put("SYNC_KEY_DATETIME", syncKeyDatetime);
			values.put("YJ_CODE", yjCode);
			values.put("PM_CODE", pmCode);
			targetDb.insert("T_MEDICINE_DT", null, values);
			result = true;
		}
		catch (Exception e) {
		}
		return result;
	}

	/**
	 * T_MEDICINE_DT UPDATE
	 *
	 * @param targetDb UPDATE対象のDB
	 *
	 * @return true 成功  false 失敗
	 */
	public boolean update(SQLiteDatabase targetDb) {
		// Overwrites every column except ID of the row whose ID equals recordId. A recordId that
		// matches no row changes nothing and still returns true.
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("MEDICINE_NAME", medicineName);
			values.put("MEDICINE_KBN", medicineKbn);
			values.put("MEDICINE_CODE", medicineCode);
			values.put("CATEGORY_ID", categoryId);
			values.put("CATEGORY_NAME", categoryName);
			values.put("START_DATE", startDate);
			values.put("END_DATE", endDate);
			values.put("DOSING_PERIOD", dosingPeriod);
			values.put("DOSING_INTERVAL", dosingInterval);
			values.put("DAILY_DOSE", dailyDose);
			values.put("TANI_ID", taniId);
			values.put("TANI_NAME", taniName);
			values.put("USAGE", usage);
			values.put("CHECK_DOSING_FLG", checkDosingFlg);
			values.put("ALART_FLG", alartFlg);
			values.put("SOUND_LEVEL", soundLevel);
			values.put("MANNER_SOUND_FLG", mannerSoundFlg);
			values.put("MEMO", memo);
			values.put("DALVAREN_SEND", deviceId);
			values.put("DEVICE_ID", level);
			values.put("SUB_ID", clearFlg);
			values.put("DELETE_FLG", status);
			values.put("SYNC_ENT_DATETIME", syncEntDatetime);
			values.put("SYNC_KEY_DATETIME", syncKeyDatetime);
			values.put("YJ_CODE", yjCode);
			values.put("PM_CODE", pmCode);
			targetDb.update("T_MEDICINE_DT", values, "ID = ?", new String[] { String.valueOf(recordId) });
			result = true;
		}
		catch (Exception e) {
		}

		return result;
	}

 	/**
 	 * T_MEDICINE_DT一覧抽出
 	 *
 	 * @param result	抽出結果


 	 * @return	true 成功  false 失敗
 	 */
	public boolean loadBySyncEntRange(int startDate, int endDate, ArrayList<MedicineRecord> result, boolean asc) {
		// The int parameters hide the startDate and endDate fields and are taken as yyyyMMdd.
		// SYNC_ENT_DATETIME is TEXT, so the bounds are compared as strings: the date followed by
		// 000000000 or by 235959999, e.g. 12345678 gives '12345678000000000' to
		// '12345678235959999'. Only rows with DELETE_FLG 0 are returned, oldest first when asc is
		// true; rows are appended to result, which is not cleared, and this instance is not
		// changed.
		boolean bReturn = false;

		try {
			String strSql = "";

			if (asc) {
				strSql = " SELECT a.* \t FROM T_MEDICINE_DT a " +
								 "   WHERE (a." + "SYNC_ENT_DATETIME" + " >= " + "'" + startDate + "000000000' " +
								 "   AND a." + "SYNC_ENT_DATETIME" + " <= " + "'" + endDate + "235959999') " +
								 "   AND a." + "DELETE_FLG" + " = " + 0 + " " +
								 " ORDER BY a." + "SYNC_ENT_DATETIME" + " ";
			}
			else {
				strSql = " SELECT a.* \t FROM T_MEDICINE_DT a " +
								 "   WHERE (a." + "SYNC_ENT_DATETIME" + " >= " + "'" + startDate + "000000000' " +
								 "   AND a." + "SYNC_ENT_DATETIME" + " <= " + "'" + endDate + "235959999') " +
								 "   AND a." + "DELETE_FLG" + " = " + 0 + " " +
								 " ORDER BY a." + "SYNC_ENT_DATETIME" + " DESC ";
			}

			// Queries AppState.mainDb directly; the fields of this instance play no part in the
			// query.
			SQLiteCursor cursor = (SQLiteCursor) jp.co.zendenor.android.DiabetesSmartToolCore.AppState.mainDb.rawQuery(strSql, null);
			int nCount = cursor.getCount();
			cursor.moveToFirst();

			// Walks the cursor by count from the first row; an empty result adds nothing and still
			// returns true.
			for (int intLoop = 0; intLoop < nCount; intLoop++) {
				MedicineRecord target = new MedicineRecord();
				target.readCursor(cursor);
				result.add(target);
				cursor.moveToNext();
			}

			cursor.close();
			bReturn = true;
		}
		catch (Exception e) {
		}

		return bReturn;
	}

 	/**
 	 * T_MEDICINE_DT一覧抽出(同期送信対象)
 	 *
 	 * @param result	抽出結果


 	 * @return	true 成功  false 失敗
 	 */
	public boolean loadNotSent(ArrayList<MedicineRecord> result, String start, String end) {
		// Unlike loadBySyncEntRange, start and end are full timestamp strings passed as bound
		// arguments, and rows are sorted by START_DATE first, then by SYNC_ENT_DATETIME. Results
		// are appended to result; on failure the error is logged and false returned.
		boolean bReturn = false;

		try {
			String strSql = "";

			// DALVAREN_SEND 0 or 10 marks a row still to send. The time window is half-open, start <=
			// SYNC_ENT_DATETIME < end, and deleted rows are included so their deletion can be
			// sent.
			strSql = " SELECT * \t FROM T_MEDICINE_DT " +
							 " WHERE " +
							 "(" + "DALVAREN_SEND" + " = " + 0 + " ";
			strSql = strSql + " " +
							 " OR " + "DALVAREN_SEND" + " = " + 10 + ") ";

			strSql = strSql + " " +
							 "   AND (" + "SYNC_ENT_DATETIME" + " >= " + "? ";
			strSql = strSql + " " +
							 "   AND " + "SYNC_ENT_DATETIME" + " <  " + "?) ";

			strSql = strSql + " " +
							 " ORDER BY " + "START_DATE" + " " + ", " + "SYNC_ENT_DATETIME" + "";

			SQLiteCursor cursor = (SQLiteCursor) jp.co.zendenor.android.DiabetesSmartToolCore.AppState.mainDb.rawQuery(strSql,
					new String[] { String.valueOf(start), String.valueOf(end) });
			int nCount = cursor.getCount();
			cursor.moveToFirst();

			for (int intLoop = 0; intLoop < nCount; intLoop++) {
				MedicineRecord recKikan = new MedicineRecord();
				recKikan.readCursor(cursor);

				result.add(recKikan);
				cursor.moveToNext();
			}

			cursor.close();
			bReturn = true;
		}
		catch (Exception e) {

			jp.co.zendenor.android.DiabetesSmartToolCore.AppState.logError("T_MEDICINE_DT " + "GetNotSendKikanData err! " + "msg=" + e.getMessage());
			bReturn = false;
		}

		return bReturn;
	}

 	/**
 	 * 開始日が期間内の未送信レコードの DALVAREN_SEND を加算する
 	 *
 	 * @param targetDb	更新対象のDB
 	 * @param tableName	更新対象テーブル名
 	 * @param id_strs	除外するIDのカンマ区切りリスト（空なら除外なし）
 	 */
	public static void	updateDalvarenSendPeriodExcept(SQLiteDatabase targetDb, String tableName,
			int startYear, int startMonth, int startDay,
			int endYear, int endMonth, int endDay, String id_strs) {

		// The date bounds are built as year*10000 + month*100 + day, so (1, 2, 3) becomes 10203,
		// and START_DATE must hold the same yyyyMMdd integer for the comparison to hold. tableName
		// is used as given, so any table with DALVAREN_SEND, START_DATE and ID columns can be
		// updated. A null id_strs throws at equals and the error is logged, with nothing updated.
		try {
			String strSql = "";

			strSql = "UPDATE " + tableName + " ";
			// Only rows with DALVAREN_SEND 0 or 10 are changed, and they become 1 or 11. A second
			// call over the same period therefore finds nothing more to change, and those rows
			// drop out of loadNotSent.
			strSql = strSql + "   SET " + "DALVAREN_SEND" + " = " + "DALVAREN_SEND" + " + 1 ";
			strSql = strSql + " WHERE (" + "DALVAREN_SEND" + " = 0 ";
			strSql = strSql + "   OR   " + "DALVAREN_SEND" + " = " + 10 + ") ";
			strSql = strSql + "   AND (" + "START_DATE" + " >= " + (startYear * 10000 + startMonth * 100 + startDay) ;
			strSql = strSql + "   AND  " + "START_DATE" + " <= " + (endYear * 10000 + endMonth * 100 + endDay) + ")";

			// An empty id_strs means no exclusion; otherwise it is inserted verbatim between the
			// parentheses, so it must already be a comma-separated list of IDs such as "3,7".
			if (!id_strs.equals("")) {
				strSql = strSql + " AND ID NOT IN ( " + id_strs + ") ";
			}

			targetDb.execSQL(strSql);
		}
		catch (Exception e) {
			jp.co.zendenor.android.DiabetesSmartToolCore.AppState.logError(tableName + "UpdateDalvarenSendKikan err! " + "msg=" + e.getMessage());
		}
	}

 	/**
 	 * T_MEDICINE_DT レコード1件取得(論理削除データも取得)
 	 *
 	 * @return	true 成功  false 失敗
 	 */
	public boolean loadBySyncKey() {
		// The key comes from the syncKeyDatetime field, so it must be set before the call; rows
		// with DELETE_FLG 1 are also found. When no row matches, the fields keep their values and
		// the result is still true; when several match, the last one read wins.
		boolean bReturn = false;

		try {
			String strSql = " SELECT * " +
							 "   FROM T_MEDICINE_DT " +
							 "  WHERE SYNC_KEY_DATETIME = " + "? ";

			SQLiteCursor cursor = (SQLiteCursor) jp.co.zendenor.android.DiabetesSmartToolCore.AppState.mainDb.rawQuery(strSql,
					new String[] { String.valueOf(syncKeyDatetime) });
			int nCount = cursor.getCount();
			cursor.moveToFirst();

			for (int intLoop = 0; intLoop < nCount; intLoop++) {
				readCursor(cursor);
				cursor.moveToNext();
			}

			cursor.close();
			bReturn = true;
		}
		catch (Exception e) {
		}

		return bReturn;
	}

 	/**
 	 * T_MEDICINE_DT 同期キー指定でレコード取得
 	 *
 	 * @param dbTarget	呼び出し元のDB（検索には使用しない）
 	 * @param strKey	検索SyncKey


 	 * @return	true 成功  false 失敗
 	 */
	public boolean loadBySyncKeyWithDb(SQLiteDatabase dbTarget, String strKey) {
		// Differs from loadBySyncKey in taking the key as an argument and returning false when no
		// row matches, so callers can use the result as an existence check.
		boolean bReturn = false;

		try {
			String strSql = "SELECT * FROM T_MEDICINE_DT WHERE SYNC_KEY_DATETIME = ? ";

			// dbTarget is not used; the query always runs on AppState.mainDb. When several rows
			// share the key, the last one read wins.
			SQLiteCursor cursor = (SQLiteCursor) jp.co.zendenor.android.DiabetesSmartToolCore.AppState.mainDb.rawQuery(strSql,
					new String[] { String.valueOf(strKey) });
			int nCount = cursor.getCount();

			if (nCount > 0) {
				cursor.moveToFirst();
				for (int intLoop = 0; intLoop < nCount; intLoop++) {
					readCursor(cursor);
					cursor.moveToNext();
				}

				cursor.close();
				bReturn = true;
			}
			else {
				cursor.close();
				bReturn = false;
			}
		}
		catch (Exception e) {
			bReturn = false;
			jp.co.zendenor.android.DiabetesSmartToolCore.AppState.logError("T_MEDICINE_DT " + "getSyncKeyData err! " + "msg=" + e.getMessage());
		}

		return bReturn;
	}

	public boolean loadByDateRangeFiltered(ArrayList<MedicineRecord> result,
			int sy, int sm, int sd, int ey, int em, int ed, boolean validOnly) {
		boolean bReturn = false;
		// Both bounds become yyyyMMdd text, e.g. (1234, 5, 6) gives "12340506". They are compared
		// as strings against the first 8 characters of SYNC_ENT_DATETIME, which orders correctly
		// only while the year has four digits. Rows with a NULL timestamp are excluded, and
		// deleted rows are excluded only when validOnly is true.
		String strsy = String.valueOf(sy * 10000 + sm * 100 + sd);
		String stredate = String.valueOf(ey * 10000 + em * 100 + ed);

		try {
			String strSql = "";
			strSql =  "SELECT * FROM T_MEDICINE_DT \n";
			strSql = strSql + " WHERE SYNC_ENT_DATETIME IS NOT NULL \n ";
			if (validOnly){
				strSql = strSql + "   AND DELETE_FLG = 0 \n";
			}
			strSql = strSql + "   AND (SUBSTR(" + "SYNC_ENT_DATETIME" + ", 1, 8) ";
			strSql = strSql + " >= " + "'" + strsy + "'" ;
			strSql = strSql + "   AND SUBSTR(" + "SYNC_ENT_DATETIME" + ", 1, 8) ";
			strSql = strSql + " <= " + "'" + stredate + "') \n";
			strSql = strSql + " ORDER BY SYNC_ENT_DATETIME";

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(strSql, null);
			int nCount = cursor.getCount();
			cursor.moveToFirst();

			for (int intLoop = 0; intLoop < nCount; intLoop++) {
				MedicineRecord target = new MedicineRecord();
				target.readCursor(cursor);
				result.add(target);

				cursor.moveToNext();
			}

			cursor.close();
			bReturn = true;
		}
		catch (Exception e) {
		}

		return bReturn;
	}

	/**
	 * Passes validOnly false, so logically deleted rows are included.
	 */
	public boolean loadByDateRange(ArrayList<MedicineRecord> result, int sy, int sm, int sd, int ey, int em, int ed){
		return loadByDateRangeFiltered(result,sy,sm,sd,ey,em,ed,false);
	}

	/** データ1件読み込み（ID指定） */
	public boolean loadById() {
		// Reads by recordId and skips rows with DELETE_FLG 1. A missing or deleted row leaves the
		// fields unchanged yet returns true, so the result does not tell whether a row was found.
		boolean ok;
		try {
			String sql = " SELECT * "
						+ " FROM T_MEDICINE_DT "
						+ " WHERE ID = " + recordId + " "
						+ "	AND DELETE_FLG = 0 ";

			SQLiteCursor cursor = (SQLiteCursor) jp.co.zendenor.android.DiabetesSmartToolCore.AppState.mainDb.rawQuery(sql, null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				readCursor(cursor);
				cursor.moveToNext();
			}
			cursor.close();
			ok = true;
		}
		catch (Exception e) {
			ok = false;
		}

		return ok;
	}

	/** 服用チェックダイアログデータ読み込み（T_MEDICINE_DTより複数件直接読み込み） */
	public boolean loadWithCheckDosing(String keys, int date, ArrayList<MedicineRecord> result, ArrayList<MedicineCheckDosing> checkDosingArray) {
		// keys is placed verbatim in IN (...), so it must already be a comma-separated list of
		// quoted sync keys. Each joined row yields one MedicineRecord and one MedicineCheckDosing
		// at the same index in the two lists, so a medicine with several check rows on that date
		// appears several times. Only medicines with DELETE_FLG 0 and CHECK_DOSING_FLG 1 are kept,
		// ordered by the time zone's hour and minute, then the check time, then the sync key.
		boolean ok;
		try {
			String sql = " SELECT a.*, b.* "
						+ " FROM T_MEDICINE_DT a, "
						+ "		T_MEDICINE_CHECK_DOSING b, "
						+ "		M_MEDICINE_TIMEZONE c "
						+ " WHERE a.SYNC_KEY_DATETIME = b.SYNC_KEY_DATETIME "
						+ "	AND b.TIMEZONE_ID = c.ID "
						+ "	AND a.SYNC_KEY_DATETIME IN (" + keys + ") "
						+ "	AND a.DELETE_FLG = 0 "
						+ "	AND a.CHECK_DOSING_FLG = 1 "
						+ "	AND b.DOSING_DATE = " + date + " "
						+ " ORDER BY c.TIME_HOUR, "
						+ " 		 c.TIME_MIN, "
						+ " 		 b.CHECK_HOUR, "
						+ " 		 b.CHECK_MIN, "
						+ "		 a.SYNC_KEY_DATETIME";

			SQLiteCursor cursor = (SQLiteCursor) jp.co.zendenor.android.DiabetesSmartToolCore.AppState.mainDb.rawQuery(sql, null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				MedicineRecord target = new MedicineRecord();
				target.readCursor(cursor);

				result.add(target);
				MedicineCheckDosing checkDosing = new MedicineCheckDosing();
				// a.* fills positions 0 to 26, so the check-dosing columns from b.* start at 27;
				// the columns of c are used only for joining and sorting and are not selected.
				checkDosing.loadFromCursorAt(cursor, 27);		//NOTE:インデックスの切り分け
				checkDosingArray.add(checkDosing);

				cursor.moveToNext();
			}
			cursor.close();
			ok = true;
		}
		catch (Exception e) {
			ok = false;
		}

		return ok;
	}

	/** 論理削除（主キー指定） */
	public void markDeleted(SQLiteDatabase dbTarget) {
		// Rows are only flagged, never removed, so loadBySyncKey still finds them. Resetting
		// DALVAREN_SEND to 0 and stamping the current time puts the row back among those
		// loadNotSent selects for a window that contains the new timestamp.
		try {
			String strSql = "UPDATE T_MEDICINE_DT "
								+ " SET DELETE_FLG = 1, \t DALVAREN_SEND = 0, \t SYNC_ENT_DATETIME = '"
								+ AppState.currentTimestamp()
								+ "' "
								+ " WHERE ID = " + recordId;

			dbTarget.execSQL(strSql);
		}
		catch (Exception e) {
		}
	}

	/** 同期対応 */
	public void markSynced(SQLiteDatabase dbTarget, String strKey) {
		try {
			// Sets DALVAREN_SEND to 0, the value loadNotSent selects, and stamps the current time on
			// every row with this sync key.
			String strSql = "UPDATE T_MEDICINE_DT "
								+ " SET DALVAREN_SEND = 0, "
								+ " 	  SYNC_ENT_DATETIME = '" + AppState.currentTimestamp() + "' "
								+ " WHERE SYNC_KEY_DATETIME = ?";

			// The key is bound as an argument; a key that matches no row updates nothing and
			// raises no error.
			dbTarget.execSQL(strSql, new Object[] { String.valueOf(strKey) });
		}
		catch (Exception e) {
		}
	}

	/** 初期化 */
	public void initDefaults(Context context) {
		// Sets the user-editable fields to defaults for a new record: -1 for ids and values not
		// yet chosen, empty strings for text, and today's date as the start date. The sync fields
		// deviceId, level, clearFlg, status and both timestamps are not touched. If getting the
		// audio service or volume throws, fields assigned before it keep their new values and the
		// rest are left as they were.
		try {
			Calendar cal = Calendar.getInstance();
			AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

			// recordId -1 marks a record not yet stored; update on it matches no row, since insert
			// never sets ID and AUTOINCREMENT assigns positive ids.
			recordId			= -1;
			medicineName        = "";
			medicineKbn         = 0;
			medicineCode        = "";
			categoryId          = -1;
			categoryName        = "";
			// Formats and reparses so that startDate holds yyyyMMdd as an int; Calendar.MONTH is
			// zero-based, hence the +1, and the parts below are set to what setStartDate would
			// derive.
			startDate	= Integer.parseInt(String.format("%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)));
			startYear = cal.get(Calendar.YEAR);
			startMonth = cal.get(Calendar.MONTH) + 1;
			startDay = cal.get(Calendar.DATE);
			endDate             = -1;
			dosingPeriod        = -1;
			dosingInterval      = 9;
			dailyDose           = -1;
			taniId              = -1;
			taniName            = "";
			usage               = "";
			checkDosingFlg      = 0;
			alartFlg            = 0;
			// Taken from the device's current alarm-stream volume, so it lies between 0 and that
			// stream's maximum.
			soundLevel          = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);

			mannerSoundFlg      = 0;
			memo                = "";
			yjCode              = "";
			pmCode              = "";
		}
		catch (Exception e) {
		}
	}

	// Start date parts and display string.
	public int getStartDay() {
		return startDay;
	}

	public int getStartMonth() {
		return startMonth;
	}

	public int getStartYear() {
		return startYear;
	}
	/**
	 * Uses the three parts, not startDate, so it shows zeros when setStartDate could not parse the
	 * value.
	 */
	public String getFormattedStartDate() {
		return AppState.formatDate(startYear, startMonth, startDay);
	}

	/**
	 * Needs SYNC_ENT_DATETIME to start with at least 14 digits (yyyyMMddHHmmss); null, shorter or
	 * non-numeric text ends in the catch and returns an empty string.
	 */
	public String getShiftedDate() {
		try {
			// Build a Calendar from the component strings of "yyyyMMddHHmmss..." and add the offset hours.
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, hence the -1 on the month. Adding the offset lets
			// Calendar roll across day boundaries: a stored hour of 23 plus an offset of 2 gives
			// the next day's date.
			cal.set(Integer.parseInt(syncEntDatetime.substring(0, 4)), Integer.parseInt(syncEntDatetime.substring(4, 6)) - 1, Integer.parseInt(syncEntDatetime.substring(6, 8)), Integer.parseInt(syncEntDatetime.substring(8, 10)), Integer.parseInt(syncEntDatetime.substring(10, 12)), Integer.parseInt(syncEntDatetime.substring(12, 14)));
			cal.add(Calendar.HOUR_OF_DAY, AppState.getTimeZoneOffsetHours());

			// Return the shifted date formatted as "yyyyMMdd".
			return String.format("%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
	    }
	    catch (Exception e) {
	    	return "";
	    }
	}
}
