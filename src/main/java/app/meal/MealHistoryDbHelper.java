package app.meal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Opens one SQLite file per path prefix and keeps a single shared helper for the process.
 */
public class MealHistoryDbHelper extends SQLiteOpenHelper
{
	private static MealHistoryDbHelper instance = null;
	private static String instancePathPrefix = null;
	// バージョン
	private final static int DB_VERSION = 1;
	// DBヘルパーの初期処理
	public MealHistoryDbHelper(Context context, String pathPrefix)
	{
		// The prefix goes before the file name, so each prefix gets its own database file.
		super(context, pathPrefix + "caloMealHistory.db", null, DB_VERSION);
	}
	/**
	 * このクラスのインスタンスを取得します。
	 * @param context コンテキスト
	 * @return 	このクラスのインスタンス
	 */
	public static synchronized MealHistoryDbHelper getInstance(Context context, String pathPrefix)
	{
		// The helper is created on the first call and recreated when a different prefix is passed.
		if (instance == null || !TextUtils.equals(pathPrefix, instancePathPrefix))
		{
			if (instance != null)
			{
				instance.close();
			}
			instancePathPrefix = pathPrefix;
			// The application context is kept so the long-lived helper does not hold an Activity.
			instance = new MealHistoryDbHelper(context.getApplicationContext(), pathPrefix);
		}
		return instance;
	}
	/**
	 * 書き込み可能なデータベースを取得します。
	 * @return	データベース
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		// 書き込み
		return super.getWritableDatabase();
	}
	// Logクラスからの指定メッセージ
	private final String tag = getClass().getSimpleName();
	// データベース作成
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{	// 食事検索履歴テーブル
			// Nutrient values are stored as TEXT, exactly as received; only ID and PERCENT are
			// integers.
			String sqlCreate = "CREATE TABLE IF NOT EXISTS T_MEAL_SEARCH_HISTORY_DT" + "( " + "ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + " STORE_NAME TEXT, " + " MENU_NAME TEXT, " + " CALORIE TEXT, " + " IMAGE_URL TEXT, " + " PROTEINS TEXT, " + " LIPID TEXT, " + " CARB TEXT, " + " AVAILABLE_CARBO TEXT, " + " FIBER TEXT, " + " SALT_AMOUNT TEXT, " + " PERCENT INTEGER, " + " SYNC_KEY_DATETIME TEXT, " + " POTASSIUM TEXT, " + " CALCIUM TEXT, " + " MAGNESIUM TEXT, " + " PHOSPHORUS TEXT, " + " IRON TEXT, " + " ZINC TEXT, " + " COPPER TEXT, " + " SELENIUM TEXT, " + " MOLYBDENUM TEXT, " + " VITAMIN_A TEXT, " + " VITAMIN_D TEXT, " + " VITAMIN_E TEXT, " + " VITAMIN_B1 TEXT, " + " VITAMIN_B2 TEXT, " + " VITAMIN_B6 TEXT, " + " VITAMIN_B12 TEXT, " + " FOLIC_ACID TEXT, " + " VITAMIN_C TEXT, " + " ALCOHOLS TEXT, " + " N3_FATTY_ACIDS TEXT, " + " N6_FATTY_ACIDS TEXT, " + " SATURATED_FATTY_ACIDS TEXT, " + " CHOLESTEROL TEXT, " + " TRANS_FATTY_ACIDS TEXT, " + " DESCRIPTION TEXT, " + " SOURCE_URL TEXT, " + "MENU_ID TEXT " + " ) ";
			db.execSQL(sqlCreate);
		}
		catch (Exception e)
		{
			// A failure is only logged, so the helper still opens without the table.
			Log.e(tag, e.getMessage());
		}
	}
	// データベースオープン
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		// Runs on every open, so this connection never uses write-ahead logging.
		db.disableWriteAheadLogging();
	}
	// データベースバージョンアップ
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try
		{
			// No schema changes are made here, and nothing is marked successful before
			// endTransaction.
			db.beginTransaction();
		}
		catch (Exception e)
		{
			Log.e(tag, e.getMessage());
			// Other code reads this flag to learn that the upgrade step threw.
			AppState.needsRebuild = true;
		}
		finally
		{
			db.endTransaction();
		}
	}
}
