/*
 * Holds one meal-search history row and reads and writes T_MEAL_SEARCH_HISTORY_DT through a
 * database handle opened in the constructor. Fields are filled by setters or by loadFromCursor,
 * then save trims the table, looks the menu up by menuId and either updates that row's percent and
 * timestamp or inserts every field. loadAll and hasData read the table back, loadAll building a
 * new instance per row. Each database method catches and logs its own exceptions; those with a
 * result return false or -1 on failure.
 */
package app.meal;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.db.MetaSetting;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class MealSearchHistoryDb {

	/**
	 * Fields follow column positions 1–39 of the table in order, the same order loadFromCursor
	 * reads and save inserts; ID at position 0 has no field.
	 */
	private String storeName; // 店舗名
	private String menuName; // 商品名
	private String calorie; // エネルギー
	private String imageUrl; // イメージURL
	private String proteins; // タンパク質
	private String lipid; // 脂質
	private String carb; // 炭水化物
	private String availableCarbo; // 炭水化物(可食)
	private String fiber; // 食物繊維
	private String saltAmount; // 食塩相当量
	/**
	 * The only numeric column; updateById rewrites it along with the timestamp.
	 */
	private int percent;
	private String syncKeyDatetime; // データ保存されたタイムスタンプ
	private String potassium; // カリウム
	private String calcium; // カルシウム
	private String magnesium; // マグネシウム
	private String phosphorus; // リン
	private String iron; // 鉄
	private String zinc; // 亜鉛
	private String copper; // 銅
	private String selenium; // セレン
	private String molybdenum; // モリブデン
	private String vitaminA; // ビタミンA
	private String vitaminD; // ビタミンD
	private String vitaminE; // ビタミンE
	private String vitaminB1; // ビタミンB1
	private String vitaminB2; // ビタミンB2
	private String vitaminB6; // ビタミンB6
	private String vitaminB12; // ビタミンB12
	private String folicAcid; // 葉酸
	private String vitaminC; // ビタミンC
	private String alcohols; // アルコール（砂糖アルコール
	private String n3FattyAcids; // n-3系脂肪酸
	private String n6FattyAcids;// n-6系脂肪酸
	private String saturatedFattyAcids; // 飽和脂肪酸
	private String cholesterol; // コレステロール
	private String transFattyAcids; // トランス脂肪酸
	private String description;
	private String sourceUrl;
	private String menuId;

	/**
	 * Passed on to each row instance that loadAll builds.
	 */
	private Context context;
	private MealHistoryDbHelper dbHelper;
	private SQLiteDatabase database;

	/**
	 * Device id 2 places the database under AppState.dataDirPath; otherwise an empty path is
	 * passed to the helper. If anything here throws, database stays null and every later query
	 * fails into its own catch.
	 */
	public MealSearchHistoryDb(Context context) {
		try {
			this.context = context;

			// MetaSetting is loaded before the path is built because its device id picks the
			// database location.
			MetaSetting metaSetting = new MetaSetting();
			metaSetting.loadFromDb();

			String path = "";
			if (metaSetting.getDeviceId() == 2)
				path = AppState.dataDirPath + "/";

			// The helper receives the directory prefix; the database is opened writable since
			// save, updateById and the trim all write.
			this.dbHelper = MealHistoryDbHelper.getInstance(context, path);
			if (dbHelper != null)
				this.database = dbHelper.getWritableDatabase();
			else
				this.database = null;
		} catch (Exception e) {
			// The exception is only logged under the class's simple name and not rethrown.
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		}
	}

	public String getAlcohols() {
		return alcohols;
	}

	/**
	 * Only PERCENT and SYNC_KEY_DATETIME change; the row's other stored values stay as first
	 * inserted, and an unset timestamp is written as the text "null".
	 */
	public boolean updateById(int id) {
		try {
			String strSQL = "UPDATE T_MEAL_SEARCH_HISTORY_DT " + " SET PERCENT = ? "
					+ ",SYNC_KEY_DATETIME = ? " + " WHERE ID = ? ";

			// percent binds as an integer and id is the row key found by findIdByMenuId.
			Object[] bindArgs = { percent, String.valueOf(syncKeyDatetime), id };

			database.execSQL(strSQL, bindArgs);

			return true;
		} catch (Exception e) {
			Log.d("T_MEAL_SEARCH_HISTORY_", "T_MEAL_SEARCH_HISTORY_DT Update err! msg=" + e.getMessage());
			return false;
		}
	}

	public String getAvailableCarbo() {
		return availableCarbo;
	}

	public String getCalcium() {
		return calcium;
	}

	public String getCalorie() {
		return calorie;
	}

	public String getCarb() {
		return carb;
	}

	public String getCholesterol() {
		return cholesterol;
	}

	public String getCopper() {
		return copper;
	}

	public String getDescription() {
		return description;
	}

	public String getFiber() {
		return fiber;
	}

	public String getFolicAcid() {
		return folicAcid;
	}

	public void setAlcohols(String alcohols) {
		this.alcohols = alcohols;
	}

	public void setAvailableCarbo(String availableCarbo) {
		this.availableCarbo = availableCarbo;
	}

	public void setCalcium(String calcium) {
		this.calcium = calcium;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

	public void setCarb(String carb) {
		this.carb = carb;
	}

	public void setCholesterol(String cholesterol) {
		this.cholesterol = cholesterol;
	}

	public void setCopper(String copper) {
		this.copper = copper;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFiber(String fiber) {
		this.fiber = fiber;
	}

	public void setFolicAcid(String folicAcid) {
		this.folicAcid = folicAcid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIron() {
		return iron;
	}

	public String getLipid() {
		return lipid;
	}

	public String getMagnesium() {
		return magnesium;
	}

	public String getMenuId() {
		return menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getMolybdenum() {
		return molybdenum;
	}

	public String getN3FattyAcids() {
		return n3FattyAcids;
	}

	public String getN6FattyAcids() {
		return n6FattyAcids;
	}

	public int getPercent() {
		return percent;
	}

	public String getPhosphorus() {
		return phosphorus;
	}

	public String getPotassium() {
		return potassium;
	}

	/**
	 * menuId decides whether save updates or inserts; an unset value is looked up and stored as
	 * the text "null", so all saves with no menuId share one row.
	 */
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public void setMolybdenum(String molybdenum) {
		this.molybdenum = molybdenum;
	}

	public void setN3FattyAcids(String n3FattyAcids) {
		this.n3FattyAcids = n3FattyAcids;
	}

	public void setN6FattyAcids(String n6FattyAcids) {
		this.n6FattyAcids = n6FattyAcids;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setPhosphorus(String phosphorus) {
		this.phosphorus = phosphorus;
	}

	public void setPotassium(String potassium) {
		this.potassium = potassium;
	}

	public String getProteins() {
		return proteins;
	}

	public void setProteins(String proteins) {
		this.proteins = proteins;
	}

	public String getSaltAmount() {
		return saltAmount;
	}
	
	public void setSaltAmount(String saltAmount) {
		this.saltAmount = saltAmount;
	}

	public String getSaturatedFattyAcids() {
		return saturatedFattyAcids;
	}

	public String getSelenium() {
		return selenium;
	}

	public void setSaturatedFattyAcids(String saturatedFattyAcids) {
		this.saturatedFattyAcids = saturatedFattyAcids;
	}

	public void setSelenium(String selenium) {
		this.selenium = selenium;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getSyncKeyDatetime() {
		return syncKeyDatetime;
	}

	/**
	 * loadAll orders rows by this value and updateById rewrites it, so setting it before save
	 * decides where a re-saved menu appears.
	 */
	public void setSyncKeyDatetime(String syncKeyDatetime) {
		this.syncKeyDatetime = syncKeyDatetime;
	}

	public String getTransFattyAcids() {
		return transFattyAcids;
	}

	public void setTransFattyAcids(String transFattyAcids) {
		this.transFattyAcids = transFattyAcids;
	}

	public String getVitaminA() {
		return vitaminA;
	}

	public void setVitaminA(String vitaminA) {
		this.vitaminA = vitaminA;
	}

	public String getVitaminB1() {
		return vitaminB1;
	}

	public void setVitaminB1(String vitaminB1) {
		this.vitaminB1 = vitaminB1;
	}

	public String getVitaminB12() {
		return vitaminB12;
	}


	public void setVitaminB12(String vitaminB12) {
		this.vitaminB12 = vitaminB12;
	}


	public void setVitaminB2(String vitaminB2) {
		this.vitaminB2 = vitaminB2;
	}

	public String getVitaminB2() {
		return vitaminB2;
	}

	public String getVitaminB6() {
		return vitaminB6;
	}

	public void setVitaminB6(String vitaminB6) {
		this.vitaminB6 = vitaminB6;
	}


	public String getVitaminC() {
		return vitaminC;
	}

	public String getVitaminD() {
		return vitaminD;
	}

	public String getVitaminE() {
		return vitaminE;
	}

	public String getZinc() {
		return zinc;
	}

	public void setVitaminC(String vitaminC) {
		this.vitaminC = vitaminC;
	}

	public void setVitaminD(String vitaminD) {
		this.vitaminD = vitaminD;
	}

	public void setVitaminE(String vitaminE) {
		this.vitaminE = vitaminE;
	}

	public void setLipid(String lipid) {
		this.lipid = lipid;
	}

	public void setZinc(String zinc) {
		this.zinc = zinc;
	}

	public void setIron(String iron) {
		this.iron = iron;
	}


	public void setMagnesium(String magnesium) {
		this.magnesium = magnesium;
	}

	/**
	 * Reads the cursor's current row by position, so it depends on SELECT * returning columns in
	 * table order; a failure part way leaves earlier fields set and later ones unchanged.
	 */
	public void loadFromCursor(SQLiteCursor sqlCursor) {
		try {
			// 0 COL ID --skip;
			this.storeName = sqlCursor.getString(1);// 1 COL
			this.menuName = sqlCursor.getString(2);// 2 COL
			this.calorie = sqlCursor.getString(3);// 3 COL
			this.imageUrl = sqlCursor.getString(4);// 4 COL
			this.proteins = sqlCursor.getString(5);// 5 COL
			this.lipid = sqlCursor.getString(6);// 6 COL
			this.carb = sqlCursor.getString(7);// 7 COL
			this.availableCarbo = sqlCursor.getString(8);// 8 COL
			this.fiber = sqlCursor.getString(9);// 9 COL
			this.saltAmount = sqlCursor.getString(10);// 10 COL
			// PERCENT is read as an int, unlike the text columns around it.
			this.percent = sqlCursor.getInt(11);// 11 COL
			this.syncKeyDatetime = sqlCursor.getString(12);// 12 COL
			this.potassium = sqlCursor.getString(13);// 13 COL
			this.calcium = sqlCursor.getString(14);// 14 COL
			this.magnesium = sqlCursor.getString(15);// 15 COL
			this.phosphorus = sqlCursor.getString(16);// 16 COL
			this.iron = sqlCursor.getString(17);// 17 COL
			this.zinc = sqlCursor.getString(18);// 18 COL
			this.copper = sqlCursor.getString(19);// 19 COL
			this.selenium = sqlCursor.getString(20);// 20 COL
			this.molybdenum = sqlCursor.getString(21);// 21 COL
			this.vitaminA = sqlCursor.getString(22);// 22 COL
			this.vitaminD = sqlCursor.getString(23);// 23 COL
			this.vitaminE = sqlCursor.getString(24);// 24 COL
			this.vitaminB1 = sqlCursor.getString(25);// 25 COL
			this.vitaminB2 = sqlCursor.getString(26);// 26 COL
			this.vitaminB6 = sqlCursor.getString(27);// 27 COL
			this.vitaminB12 = sqlCursor.getString(28);// 28 COL
			this.folicAcid = sqlCursor.getString(29);// 29 COL
			this.vitaminC = sqlCursor.getString(30);// 30 COL
			this.alcohols = sqlCursor.getString(31);// 31 COL
			this.n3FattyAcids = sqlCursor.getString(32);// 32 COL
			this.n6FattyAcids = sqlCursor.getString(33);// 33 COL
			this.saturatedFattyAcids = sqlCursor.getString(34);// 34 COL
			this.cholesterol = sqlCursor.getString(35);// 35 COL
			this.transFattyAcids = sqlCursor.getString(36);// 36 COL
			this.description = sqlCursor.getString(37);// 37 COL
			this.sourceUrl = sqlCursor.getString(38);// 38 COL
			this.menuId = sqlCursor.getString(39);// 39 COL
		} catch (Exception e) {
			Log.d("T_MEAL_SEARCH_HISTORY_", "setValue err! msg=" + e.getMessage());
		}
	}

	public boolean save() {
		try {
			String strSQL = "SELECT *  FROM T_MEAL_SEARCH_HISTORY_DT";
			SQLiteCursor sqlCursor = (SQLiteCursor) database.rawQuery(strSQL, null);
			// getCount on a SELECT * cursor gives the row count used for the trim threshold.
			int count = sqlCursor.getCount();
			sqlCursor.close();

			// At 20 or more rows one row goes per save: the NOT EXISTS keeps only the row with no
			// smaller ID, the lowest ID, so 25 rows become 24.
			if (count >= 20) {
				strSQL = "DELETE FROM T_MEAL_SEARCH_HISTORY_DT WHERE not EXISTS(SELECT * FROM T_MEAL_SEARCH_HISTORY_DT as tb WHERE T_MEAL_SEARCH_HISTORY_DT.ID > tb.ID)";
				database.execSQL(strSQL);
			}
		} catch (Exception e) {
			Log.d("T_MEAL_SEARCH_HISTORY_", "T_MEAL_SEARCH_HISTORY_DT Insert err! msg=" + e.getMessage());
			return false;
		}

		// The trim runs before the duplicate check, so at 20 rows even re-saving an existing menu
		// deletes the lowest-ID row; if that row was the same menu, it is then inserted again.
		int id = findIdByMenuId();
		if (id != -1)
			return updateById(id);

		try {
			// Columns, placeholders and bind values line up one to one: 39 columns, 39 question
			// marks and 39 arguments in field order.
			String strSQL = "INSERT INTO T_MEAL_SEARCH_HISTORY_DT ( " + "STORE_NAME," + "MENU_NAME,"
					+ "CALORIE," + "IMAGE_URL," + "PROTEINS," + "LIPID," + "CARB," + "AVAILABLE_CARBO,"
					+ "FIBER," + "SALT_AMOUNT," + "PERCENT," + "SYNC_KEY_DATETIME," + "POTASSIUM,"
					+ "CALCIUM," + "MAGNESIUM," + "PHOSPHORUS," + "IRON," + "ZINC," + "COPPER,"
					+ "SELENIUM," + "MOLYBDENUM," + "VITAMIN_A," + "VITAMIN_D," + "VITAMIN_E,"
					+ "VITAMIN_B1," + "VITAMIN_B2," + "VITAMIN_B6," + "VITAMIN_B12," + "FOLIC_ACID,"
					+ "VITAMIN_C," + "ALCOHOLS," + "N3_FATTY_ACIDS," + "N6_FATTY_ACIDS,"
					+ "SATURATED_FATTY_ACIDS," + "CHOLESTEROL," + "TRANS_FATTY_ACIDS," + "DESCRIPTION,"
					+ "SOURCE_URL," + "MENU_ID" + " ) " + "VALUES ( "
					+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?, ?, ?, ?, ? ) ";

			// values are bound as text ("null" for unset fields), percent as a number
			Object[] bindArgs = { String.valueOf(storeName), String.valueOf(menuName),
					String.valueOf(calorie), String.valueOf(imageUrl), String.valueOf(proteins),
					String.valueOf(lipid), String.valueOf(carb), String.valueOf(availableCarbo),
					String.valueOf(fiber), String.valueOf(saltAmount), percent,
					String.valueOf(syncKeyDatetime), String.valueOf(potassium), String.valueOf(calcium),
					String.valueOf(magnesium), String.valueOf(phosphorus), String.valueOf(iron),
					String.valueOf(zinc), String.valueOf(copper), String.valueOf(selenium),
					String.valueOf(molybdenum), String.valueOf(vitaminA), String.valueOf(vitaminD),
					String.valueOf(vitaminE), String.valueOf(vitaminB1), String.valueOf(vitaminB2),
					String.valueOf(vitaminB6), String.valueOf(vitaminB12), String.valueOf(folicAcid),
					String.valueOf(vitaminC), String.valueOf(alcohols), String.valueOf(n3FattyAcids),
					String.valueOf(n6FattyAcids), String.valueOf(saturatedFattyAcids),
					String.valueOf(cholesterol), String.valueOf(transFattyAcids),
					String.valueOf(description), String.valueOf(sourceUrl), String.valueOf(menuId) };

			database.execSQL(strSQL, bindArgs);

			return true;
		} catch (Exception e) {
			// An insert failure returns false after logging, with no retry.
			Log.d("T_MEAL_SEARCH_HISTORY_", "T_MEAL_SEARCH_HISTORY_DT Insert err! msg=" + e.getMessage());
		}
		return false;
	}

	/**
	 * Appends to the caller's list without clearing it and returns true even when the table is
	 * empty; rows added before an exception stay in the list while the result is false.
	 */
	public boolean loadAll(ArrayList<MealSearchHistoryDb> searchHistoryDbsList, boolean latestFirst) {

		boolean bRet = false;
		try {
			String strSQL = null;
			// latestFirst true lists the newest timestamp first, false the oldest first.
			if (latestFirst) {
				strSQL = "SELECT *  FROM T_MEAL_SEARCH_HISTORY_DT ORDER BY SYNC_KEY_DATETIME DESC";
			} else {
				strSQL = "SELECT *  FROM T_MEAL_SEARCH_HISTORY_DT ORDER BY SYNC_KEY_DATETIME ASC";
			}

			SQLiteCursor sqlCursor = (SQLiteCursor) database.rawQuery(strSQL, null);
			int iCnt = sqlCursor.getCount();
			// moveToFirst before the loop and moveToNext after each row keep the cursor in step
			// with the counted iterations.
			sqlCursor.moveToFirst();

			for (int i = 0; i < iCnt; i++) {
				// Each row gets its own instance, which reruns the constructor and so reloads
				// MetaSetting and the helper for every row.
				MealSearchHistoryDb searchHistoryDb = new MealSearchHistoryDb(context);
				searchHistoryDb.loadFromCursor(sqlCursor);
				searchHistoryDbsList.add(searchHistoryDb);
				sqlCursor.moveToNext();
			}
			sqlCursor.close();

			bRet = true;

		} catch (Exception e) {
			AppState.logError("T_MEAL_SEARCH_HISTORY_DT GetAllData err! msg=" + e.getMessage());
			Log.e("T_MEAL_SEARCH_HISTORY_", "T_MEAL_SEARCH_HISTORY_DT GetAllData err! msg=" + e.getMessage());
		}
		return bRet;
	}

	/**
	 * Returns false both for an empty table and for a failed query, so callers cannot tell the two
	 * apart.
	 */
	public boolean hasData() {
		try {
			// COUNT(*) yields exactly one row, read from column 0.
			String strSQL = "SELECT COUNT(*) CNT  FROM T_MEAL_SEARCH_HISTORY_DT";
			SQLiteCursor sqlCursor = (SQLiteCursor) database.rawQuery(strSQL, null);
			sqlCursor.moveToFirst();
			int iCnt = sqlCursor.getInt(0);
			sqlCursor.moveToNext();
			sqlCursor.close();

			return iCnt != 0;
		} catch (Exception e) {
			Log.d("T_MEAL_SEARCH_HISTORY_", "T_MEAL_SEARCH_HISTORY_DT CheckDataExist err! msg=" + e.getMessage());
			return false;
		}
	}

	/**
	 * Matches MENU_ID against the text form of menuId and returns the matching row's ID; -1 means
	 * no match or a failed query, and save treats both as an insert.
	 */
	public int findIdByMenuId() {
		try {
			// If several rows share a menuId, the first one the cursor returns is used.
			String strSQL = "SELECT *  FROM T_MEAL_SEARCH_HISTORY_DT " + "WHERE ((MENU_ID = ?)) ";
			SQLiteCursor sqlCursor = (SQLiteCursor) database.rawQuery(strSQL, new String[] { String.valueOf(menuId) });

			int id;
			if (sqlCursor.getCount() == 0) {
				id = -1;
			} else {
				sqlCursor.moveToFirst();
				// ID is found by column name here, unlike loadFromCursor's positional reads.
				id = sqlCursor.getInt(sqlCursor.getColumnIndex("ID"));
			}
			sqlCursor.close();

			return id;

		} catch (Exception e) {
			Log.d("T_MEAL_SEARCH_HISTORY_", "T_MEAL_SEARCH_HISTORY_DT CheckDataExist err! msg=" + e.getMessage());
			return -1;
		}
	}
}
