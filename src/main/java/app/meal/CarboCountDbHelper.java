/*
 * Manages a shared SQLite carbohydrate-count database through a single process-wide helper.
 * getInstance creates the helper once and stores the application context, which onCreate and
 * onUpgrade later use to read SQL assets. On a new database, onCreate makes T_CARBO_DATA and then
 * runs each non-empty line of a locale-chosen asset as a statement. On an older version, onUpgrade
 * runs version-gated blocks inside one transaction: it builds and fills the menu tables, rewrites
 * their volume data and adds extra menu rows, then replays an update asset. getWritableDatabase
 * counts successful opens, and onOpen runs after each open.
 */
package app.meal;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * <pre>
 * カーボカウントDB操作用のヘルパークラス
 * </pre>
 */
public class CarboCountDbHelper extends SQLiteOpenHelper {

	//最後に渡されたコンテキストを保持
	private static Context appContext;

    //オープンカウント
    private int openCount = 0;

	//DB名
	private static final String DATABASE_NAME = "CarboCount.db";

	//DBバージョン
	private static final int DB_VERSION = 4;

	//単一インスタンスのヘルパー
	private static CarboCountDbHelper instance;

    //コンストラクタ
	public CarboCountDbHelper(Context context,String pathPrefix) {
		// The path prefix goes before the file name, so each prefix gets its own database file with
		// its own version.
		super(context, pathPrefix + DATABASE_NAME, null, DB_VERSION);
	}
    //DBバージョン取得(static)
    public static int getDbVersion(Context context){
        // The version is looked up under the bare name, without any path prefix.
        return AppState.getDbVersion(context, DATABASE_NAME);
    }

	//インスタンス破棄
	public static synchronized void resetInstance() {
		// getInstance ignores pathPrefix once a helper exists. Clearing it here is the only way to
		// get a helper for another prefix's database file.
		instance = null;
	}

	/**
	 * <pre>
	 * オブジェクトを取得(singleton)
	 * </pre>
	 * @param context
	 * @param pathPrefix
	 * @return CarboCountDbHelper
	 */
	public static synchronized CarboCountDbHelper getInstance(Context context, String pathPrefix) {
		// The context is stored on every call, even when the existing helper is returned, so
		// onCreate and onUpgrade read assets through the most recent caller's application context.
		appContext = context.getApplicationContext();
		// The static synchronized method locks the class, so two threads making the first call
		// together still create only one helper.
		if (instance == null) {
			// Passing the application context instead of the caller's keeps this long-lived helper
			// from holding on to a short-lived component such as an activity.
			instance = new CarboCountDbHelper(context.getApplicationContext(),pathPrefix);
		}
		return instance;
	}

	/**
	 * <pre>
	 * 書き込み用のインスタンスを取得し、オープン回数を数える
	 * </pre>
	 * @see android.database.sqlite.SQLiteOpenHelper#getWritableDatabase()
	 * @return SQLiteDatabase
	 */

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {

        // The superclass opens the file, or creates it. When the stored version differs from
        // DB_VERSION, it runs onCreate or onUpgrade before this method gets the result.
        SQLiteDatabase db = super.getWritableDatabase();

        if(db != null){
            // openCount only goes up here, and it belongs to each helper. After resetInstance, the
            // next helper starts counting from zero.
            openCount ++;
        }

        return db;

    }

	/**
	 * データベースcreate&下記追加
	 * @param database
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Any failure is rethrown, so the open fails and creation runs again on the next open.
		try {
			//カーボデータテーブルを作成
			database.execSQL("CREATE TABLE IF NOT EXISTS T_CARBO_DATA(" +
							"ttl_insu TEXT, " +
							"insu_carbo_rate TEXT, " +
							"gram_insu_rate TEXT, " +
							"insu_efect_val TEXT, " +
							"now_dm TEXT, " +
							"aim_dm TEXT, " +
							"carbo_val TEXT)");

			//アセットからリソースを取得する
			AssetManager resources = appContext.getResources().getAssets();

			// A missing or unreadable asset fails the creation, so no partial data is kept.
			try {
				//カーボリストDB
				InputStream is = resources.open(AppState.isJapaneseLocale() ? "carbolist_db.txt" : "carbolist_db_eng.txt");
				// The reader uses the platform default charset, so the asset text is decoded with
				// it.
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				try {
					String row;
					// Each line of the asset is one complete SQL statement, so a statement cannot
					// span lines. Blank lines are skipped.
					while ((row = in.readLine()) != null) {
						if(!row.equals("")){
							// The two characters backslash and n in the file become a real line
							// break. For example, a value written as a\nb is stored with a newline
							// between a and b, the same form as the names that onUpgrade inserts
							// and compares.
							database.execSQL(row.replace("\\n", "\n"));
						}
					}
				} finally {
					// Closing the reader also closes the asset stream under it. The finally runs
					// even when a statement throws partway through the file.
					in.close();
				}
			} catch (Exception e) {
				String errStr = e.getMessage();
				errStr = e.getMessage();
				// Wrapping the exception in RuntimeException lets a checked IOException leave
				// onCreate, whose signature declares none.
				throw new RuntimeException(e);
			}
		} catch (Exception e) {

			String errStr = e.getMessage();
			errStr = e.getMessage();
			// The outer catch wraps once more, so an asset error reaches the caller as a
			// RuntimeException nested inside another RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * <pre>
	 * データベースオープン時に呼ばれるメソッド.
	 * </pre>
	 * @see android.database.sqlite.SQLiteOpenHelper#onOpen
     * @param db SQLデータベース
	 */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // WALを無効にする.
        db.disableWriteAheadLogging();
    }

    /**
	 * データベースのバージョンアップ処理
	 * @param database
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,int newVersion) {
		// Every version step below runs in one transaction, so a failure in a later block also
		// undoes the earlier ones. For example, a bad line in the update asset also removes the
		// M_MENU2 rows added for version 2.
		try {

			database.beginTransaction();

			// A version-1 database gets this block and then the version-2 block.
			if (oldVersion == 1 && newVersion >= 2) {

				// M_MENUカテゴリを新規作成
				database.execSQL("CREATE TABLE IF NOT EXISTS M_MENU_CATEGORY2("
								+ "ctg_id int primary key, "
								+ "ctg_name text, " + "color text, "
								+ "disp_num int)");

				// M_MENUを新規作成
				database.execSQL("CREATE TABLE IF NOT EXISTS M_MENU2("
								+ "ctg_id int, " + "menu_id int primary_key, "
								+ "menu_name text, " + "keyword text, "
								+ "disp_num int, " + "volume text, "
								+ "energy text, " + "protein text, " + "liqid text, "
								+ "carbo text, " + "salt text)");

				// M_MENUカテゴリを追加
				database.execSQL("INSERT INTO M_MENU_CATEGORY2 VALUES("
						+ "1" + "," + "'カテゴリー１', "
						+ Color.rgb(255, 211, 187) + ","
						+ "1" + ")");

				// Like the row above, each category row is ctg_id, ctg_name, color and disp_num.
				// Color.rgb yields a packed int, written out as its decimal digits, and disp_num
				// repeats the id.
				database.execSQL("INSERT INTO M_MENU_CATEGORY2 VALUES("
						+ "2" + "," + "'カテゴリー２', "
						+ Color.rgb(204, 255, 204) + "," + "2"
						+ ")");

				database.execSQL("INSERT INTO M_MENU_CATEGORY2 VALUES("
						+ "3" + "," + "'カテゴリー３', "
						+ Color.rgb(255, 204, 255) + ","
						+ "3" + ")");

				database.execSQL("INSERT INTO M_MENU_CATEGORY2 VALUES("
						+ "4" + "," + "'カテゴリー４', "
						+ Color.rgb(255, 204, 153) + ","
						+ "4" + ")");

				// Id 999 sits apart from 1 to 4, which leaves the ids between them free. The
				// version-3 block later adds 998 in that gap.
				database.execSQL("INSERT INTO M_MENU_CATEGORY2 VALUES("
						+ "999" + "," + "'未登録', "
						+ Color.rgb(255, 255, 255) + "," + "999"
						+ ")");

				// M_MENU追加項目
				// カテゴリー１
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "1, 1, 'ごはん\n(白飯)', '', 1, '100g', '', '', '', '37.1', '')");

				// Each menu row fills ctg_id, menu_id, menu_name, keyword, disp_num, volume,
				// energy, protein, liqid, carbo and salt in table order, but only name, volume and
				// carbo hold values. The \n inside the Java literal is a real newline, so the
				// stored name and volume span two lines.
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "1, 2, 'うどん\n(ゆで)', '', 2, '200g\n(1玉)', '', '', '', '43.2', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "1, 3, 'そば\n(ゆで)', '', 3, '120g\n(1人前)', '', '', '', '31.2', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "1, 4, 'もち', '', 4, '50g\n(1切れ)', '', '', '', '25.2', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "1, 5, 'スパゲッティ\n(ゆで)', '', 5, '100g\n(1人前)', '', '', '', '28.4', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "1, 6, 'コーンフレーク', '', 6, '40g\n(1食)', '', '', '', '33.4', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "1, 7, '食パン', '', 7, '60g\n(1枚:6枚切)', '', '', '', '28.0', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "1, 8, 'フランスパン', '', 8, '50g\n(約2切れ)', '', '', '', '28.8', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "1, 9, 'クロワッサン', '', 9, '40g\n(1個)', '', '', '', '17.6', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "1,10, 'あんパン', '',10, '80g\n(中1個)', '', '', '', '40.2', '')");

				// カテゴリー２
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "2,11, 'かぼちゃ', '',1, '100g', '', '', '', '21.3', '')");

				// menu_id keeps counting across categories (11 to 15 here), while disp_num starts
				// again at 1 in each category.
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "2,12, 'さつまいも\n(焼き)', '',2, '100g', '', '', '', '39.0', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "2,13, 'じゃがいも\n(蒸し)', '',3, '100g\n(中1個)', '', '', '', '19.7', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "2,14, 'とうもろこし\n(ゆで)', '',4, '100g\n(中1/2本)', '', '', '', '18.6', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "2,15, '甘ぐり', '',5, '100g', '', '', '', '48.5', '')");

				// カテゴリー３
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "3,16, 'りんご', '',1, '100g\n(中1/2個)', '', '', '', '14.6', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "3,17, '柿', '',2, '100g\n(中2/3個)', '', '', '', '15.9', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "3,18, 'みかん', '',3, '100g\n(中1個)', '', '', '', '12.0', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "3,19, '梨', '',4, '100g\n(中1/2個)', '', '', '', '11.3', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "3,20, 'バナナ', '',5, '100g\n(中1本)', '', '', '', '22.5', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "3,21, 'いちご', '',6, '100g\n(中8粒)', '', '', '', '8.5', '')");

				// カテゴリー４
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "4,22, 'ショートケーキ', '',1, '100g\n(約1個)', '', '', '', '47.1', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "4,23, 'シュークリーム', '',2, '75g\n(中1個)', '', '', '', '16.7', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "4,24, 'ドーナッツ', '',3, '50g\n(約1個)', '', '', '', '21.9', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "4,25, 'カステラ', '',4, '100g\n(約2切)', '', '', '', '63.2', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "4,26, '大福もち', '',5, '50g\n(中1個)', '', '', '', '26.4', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "4,27, 'ようかん\n(練り)', '',6, '100g\n(約2切)', '', '', '', '70.0', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "4,28, '揚げせんべい', '',7, '50g\n(約4枚)', '', '', '', '35.6', '')");

				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "4,29, 'プリン', '',8, '100g\n(約1個)', '', '', '', '14.7', '')");

				// This row ends the built-in list at menu_id 30. If M_MENU2 was empty before this
				// block, the MAX(MENU_ID) lookup in the version-3 block returns 30.
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ "4,30, 'ポテトチップス', '',9, '60g\n(約1袋)', '', '', '', '32.8', '')");
			}

			// A version-3 database skips this block and gets only the asset step below.
			if (oldVersion <= 2 && newVersion >= 3) {

                //既にDBに存在すれば無視
                try{
                    // The catch is empty for any exception from this statement. The UPDATEs in the
                    // loop below then depend on BIKOU being present.
                    database.execSQL("ALTER TABLE M_MENU2 ADD COLUMN BIKOU TEXT");
                } catch (Exception e){

                }

				///////////////////////////////////////////
				// M_MENUアップデート
				Cursor c = database.query("M_MENU2", new String[] { "menu_id","menu_name","volume" }, null, null, null, null,	null);

				// The cursor holds every row of M_MENU2, not just the built-in ones. The finally
				// closes it even when an UPDATE throws.
				try {
				int getCount = c.getCount();

				// On an empty table, moveToFirst returns false and the count is 0, so the loop
				// runs zero times.
				c.moveToFirst();

				int menu_id = -1;
				String menu_name, volume;

				// The loop is bounded by the row count taken before any UPDATE, and it moves the
				// cursor forward once per pass. Each menu_id is parsed from its text form.
				for (int i = 0; i < getCount; i++) {

					// メニューID取得
					menu_id = Integer.parseInt(c.getString(0));
					// メニュー名取得
					menu_name = c.getString(1);
					// 量・目安
					volume = c.getString(2);

					// 該当しないメニューは分量・エネルギーを空にし、量・目安を備考へ移す
					String strVolume = "";
					String strEnergy = "";
					String strBikou = volume;

					// A row matches only when both its name and its old volume equal the strings
					// inserted for version 2. For example, うどん with '200g\n(1玉)' becomes volume
					// '200.0', energy '210' and note '1玉': the grams become a decimal number and
					// the bracketed part is kept. A row whose volume was changed falls through to
					// the defaults.
					if(menu_name.equals("ごはん\n(白飯)") && volume.equals("100g")){

						// Because '100g' has no bracketed part, the note for this row ends up
						// empty.
						strVolume = "100.0";

						strEnergy = "168";
						strBikou = "";

					}else if(menu_name.equals("うどん\n(ゆで)") && volume.equals("200g\n(1玉)")){

						strVolume = "200.0";

						strEnergy = "210";
						strBikou = "1玉";
						
					}else if(menu_name.equals("そば\n(ゆで)") && volume.equals("120g\n(1人前)")){

						strVolume = "120.0";

						strEnergy = "158";
						strBikou = "1人前";
						
					}else if(menu_name.equals("もち") && volume.equals("50g\n(1切れ)")){

						strVolume = "50.0";

						strEnergy = "118";
						strBikou = "1切れ";
						
					}else if(menu_name.equals("スパゲッティ\n(ゆで)") && volume.equals("100g\n(1人前)")){

						strVolume = "100.0";

						strEnergy = "149";
						strBikou = "1人前";
						
					}else if(menu_name.equals("コーンフレーク") && volume.equals("40g\n(1食)")){

						strVolume = "40.0";

						strEnergy = "152";
						strBikou = "1食";
						
					}else if(menu_name.equals("食パン") && volume.equals("60g\n(1枚:6枚切)")){

						strVolume = "60.0";

						strEnergy = "158";
						strBikou = "1枚:6枚切";
						
					}else if(menu_name.equals("フランスパン") && volume.equals("50g\n(約2切れ)")){

						strVolume = "50.0";

						strEnergy = "140";
						strBikou = "約2切れ";
						
					}else if(menu_name.equals("クロワッサン") && volume.equals("40g\n(1個)")){

						strVolume = "40.0";

						strEnergy = "179";
						strBikou = "1個";
						
					}else if(menu_name.equals("あんパン") && volume.equals("80g\n(中1個)")){

						strVolume = "80.0";

						strEnergy = "224";
						strBikou = "中1個";
						
					}else if(menu_name.equals("かぼちゃ") && volume.equals("100g")){

						strVolume = "100.0";

						strEnergy = "93";
						strBikou = "";
						
					}else if(menu_name.equals("さつまいも\n(焼き)") && volume.equals("100g")){

						strVolume = "100.0";

						strEnergy = "163";
						strBikou = "";
						
					}else if(menu_name.equals("じゃがいも\n(蒸し)") && volume.equals("100g\n(中1個)")){

						strVolume = "100.0";

						strEnergy = "84";
						strBikou = "中1個";
						
					}else if(menu_name.equals("とうもろこし\n(ゆで)") && volume.equals("100g\n(中1/2本)")){

						strVolume = "100.0";
					
						strEnergy = "99";
						strBikou = "中1/2本";
						
					}else if(menu_name.equals("甘ぐり") && volume.equals("100g")){

						strVolume = "100.0";

						strEnergy = "222";
						strBikou = "";
						
					}else if(menu_name.equals("りんご") && volume.equals("100g\n(中1/2個)")){

						strVolume = "100.0";

						strEnergy = "54";
						strBikou = "中1/2個";
						
					}else if(menu_name.equals("柿") && volume.equals("100g\n(中2/3個)")){

						strVolume = "100.0";

						strEnergy = "60";
						strBikou = "中2/3個";
						
					}else if(menu_name.equals("みかん") && volume.equals("100g\n(中1個)")){

						strVolume = "100.0";

						strEnergy = "46";
						strBikou = "中1個";
						
					}else if(menu_name.equals("梨") && volume.equals("100g\n(中1/2個)")){

						strVolume = "100.0";

						strEnergy = "43";
						strBikou = "中1/2個";
						
					}else if(menu_name.equals("バナナ") && volume.equals("100g\n(中1本)")){

						strVolume = "100.0";

						strEnergy = "86";
						strBikou = "中1本";
						
					}else if(menu_name.equals("いちご") && volume.equals("100g\n(中8粒)")){

						strVolume = "100.0";

						strEnergy = "34";
						strBikou = "中8粒";
						
					}else if(menu_name.equals("ショートケーキ") && volume.equals("100g\n(約1個)")){

						strVolume = "100.0";

						strEnergy = "344";
						strBikou = "約1個";
						
					}else if(menu_name.equals("シュークリーム") && volume.equals("75g\n(中1個)")){

						strVolume = "75.0";

						strEnergy = "184";
						strBikou = "中1個";
						
					}else if(menu_name.equals("ドーナッツ") && volume.equals("50g\n(約1個)")){

						strVolume = "50.0";

						strEnergy = "194";
						strBikou = "約1個";
						
					}else if(menu_name.equals("カステラ") && volume.equals("100g\n(約2切)")){

						strVolume = "100.0";

						strEnergy = "319";
						strBikou = "約2切";
						
					}else if(menu_name.equals("大福もち") && volume.equals("50g\n(中1個)")){

						strVolume = "50.0";
					
						strEnergy = "118";
						strBikou = "中1個";
						
					}else if(menu_name.equals("ようかん\n(練り)") && volume.equals("100g\n(約2切)")){

						strVolume = "100.0";

						strEnergy = "296";
						strBikou = "約2切";
						
					}else if(menu_name.equals("揚げせんべい") && volume.equals("50g\n(約4枚)")){

						strVolume = "50.0";

						strEnergy = "233";
						strBikou = "約4枚";
						
					}else if(menu_name.equals("プリン") && volume.equals("100g\n(約1個)")){

						strVolume = "100.0";

						strEnergy = "126";
						strBikou = "約1個";
						
					}else if(menu_name.equals("ポテトチップス") && volume.equals("60g\n(約1袋)")){

						strVolume = "60.0";

						strEnergy = "332";
						strBikou = "約1袋";
						
					}

					String strList = "";
					// Placeholders bind the values, so quotes in a note need no escaping. SQLite
					// column names are case-insensitive, so VOLUME and MENU_ID match the
					// lower-case columns.
					strList = "UPDATE " + "M_MENU2" + " SET "
							+ "VOLUME = ?, "
							+ "ENERGY = ?, "
							+ "BIKOU = ?"
							+ " WHERE "
							+ "MENU_ID = ?";

					// Every row is written, whether it matched or not, and the WHERE uses the
					// menu_id read from that row.
					database.execSQL(strList, new Object[] { strVolume, strEnergy, strBikou, menu_id });

					c.moveToNext();
				}
				} finally {
					c.close();
				}

				//マイメニューをいくつか追加
				// 最大IDに対して+1づつ加算
				int maxID = 0;

				// MAX already covers the rows rewritten above, so the new ids start after them.
				// For ids 1 to 30, maxID is 30 and the six rows below get 31 to 36.
				String query = "SELECT MAX(MENU_ID) FROM M_MENU2";
				Cursor cour = database.rawQuery(query, null);

				int maxgetCount = cour.getCount();

				// The aggregate query returns one row, which the loop reads. maxID stays 0 only
				// when no row comes back.
				cour.moveToFirst();

				for(int i = 0; i < maxgetCount; i++){
					maxID = cour.getInt(0);

					cour.moveToNext();
				}

				cour.close();

				//マイカテゴリーを追加する
				int males ;

				//マイメニューカテゴリの追加
				males = 998;

				// The added category and its six rows share id 998, which also serves as the
				// category's disp_num. These menu rows carry twelve values, the last one filling
				// BIKOU. Their volume and energy already use the new form, such as '150.0' and
				// '252'.
				database.execSQL("INSERT INTO M_MENU_CATEGORY2 VALUES("
						+ males + "," + "'バージョンアップにより追加された食品', "
						+ Color.rgb(255, 255, 255) + ","
						+ males + ")");

				//マイメニュー　ごはん(茶碗)
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ males + ", " + String.valueOf(maxID + 1) + ", 'ごはん\n(白飯)', '', 1, '150.0', '252', '', '', '55.7', '', '茶碗');");

				//マイメニュー　ごはん(丼ぶり)
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ males + ", " + String.valueOf(maxID + 2) + ", 'ごはん\n(白飯)', '', 2, '230.0', '386', '', '', '85.3', '', '丼ぶり');");

				//マイメニュー　中華めん
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ males + ", " + String.valueOf(maxID + 3) + ", '中華めん\n(ゆで)', '', 3, '150.0', '224', '', '', '43.8', '', '1人前');");

				//マイメニュー　もも
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ males + ", " + String.valueOf(maxID + 4) + ", 'もも', '',4, '100.0', '40', '', '', '10.2', '', '中1/2個');");

				//マイメニュー　すいか
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ males + ", " + String.valueOf(maxID + 5) + ", 'すいか', '',5, '100.0', '37', '', '', '9.5', '', '可食部');");

				//マイメニュー　メロン
				database.execSQL("INSERT INTO M_MENU2 VALUES("
						+ males + ", " + String.valueOf(maxID + 6) + ", 'メロン', '',6, '100.0', '42', '', '', '10.4', '', '可食部');");


                //M_MENUの栄養成分を更新
                database.execSQL("UPDATE " + "M_MENU" + " SET "
                        + "PROTEIN = '" + "3.4" + "' , "
                        + "LIQID = '" + "3" + "' , "
                        + "CARBO = '" + "5.3" + "' , "
                        + "SALT = '" + "0.1" + "'"
                        + " WHERE "
                        + "MENU_ID = " + 405
                );


                // This statement and the one above target M_MENU by the fixed ids 405 and 406 and
                // overwrite protein, liqid, carbo and salt. If no row has the id, the UPDATE
                // changes nothing and raises no error.
                database.execSQL("UPDATE " + "M_MENU" + " SET "
                        + "PROTEIN = '" + "3.6" + "' , "
                        + "LIQID = '" + "0.2" + "' , "
                        + "CARBO = '" + "9.9" + "' , "
                        + "SALT = '" + "0.2" + "'"
                        + " WHERE "
                        + "MENU_ID = " + 406
                );


            }

            // DB_VERSION is 4, so this block runs on every upgrade. It runs after the
            // version-specific steps above, as its statements need M_MENU2 with BIKOU.
            if(oldVersion <= 4){

                //アセットからリソースを取得する
                AssetManager resources = appContext.getResources().getAssets();

                // Asset errors are rethrown here and roll back the transaction.
                try{
                    //カーボリストDB
                    InputStream is = resources.open(AppState.isJapaneseLocale() ?
                                                    "carbolist_updata_db.txt":
                                                    "carbolist_updata_db_eng.txt"
                    );

                    // This replay mirrors the asset loop in onCreate, with the same skipping of
                    // blank lines and the same backslash-n conversion, but its statements join the
                    // open upgrade transaction.
                    BufferedReader in = new BufferedReader(new InputStreamReader(is));
                    try {
                        String row;

                        while ((row = in.readLine()) != null) {
                            if (!row.equals("")) {
                                database.execSQL(row.replace("\\n", "\n"));
                            }
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    String errStr = e.getMessage();
                    errStr = e.getMessage();
                    // The RuntimeException does not leave onUpgrade. It lands in the outer catch
                    // below.
                    throw new RuntimeException(e);
                }

            }

			////////////////////////////////////
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// AppState.needsRebuild lets callers see that the upgrade was rolled back. The open itself
			// still completes.
			String errStr = e.getMessage();
			errStr = e.getMessage();
			// The flag is set before the finally runs. Since setTransactionSuccessful was never
			// reached, endTransaction then discards all changes from this upgrade.
			AppState.needsRebuild = true;

		} finally {
			// endTransaction commits only when setTransactionSuccessful ran first; otherwise it
			// rolls back every statement since beginTransaction.
			database.endTransaction();
		}
	}
}
