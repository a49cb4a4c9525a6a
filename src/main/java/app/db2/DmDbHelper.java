/*
 * Opens the SQLite file DMLifeChk.db through one shared helper and defines its two all-TEXT
 * tables, T_DM_LIFE and T_DM_RESULT. getInstance builds the helper on first use from the
 * application context and a directory prefix, and later calls return that same helper until
 * resetInstance clears it. SQLiteOpenHelper runs onCreate when the file is first created and
 * onOpen on every open, where write-ahead logging is switched off. DmRecordDao picks the prefix
 * and keeps the database that getWritableDatabase returns.
 */
package app.db2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class DmDbHelper extends SQLiteOpenHelper {

    private static DmDbHelper instance;

    // 使用カウンタ。DBの取得時にインクリメントする
    private int openCount = 0;
    /**
     * コンストラクタ。
     */
    public DmDbHelper(Context context, String sqlPath) {
        // The prefix is joined straight onto the file name, so it must be empty or end in a
        // separator; an empty prefix gives plain DMLifeChk.db.
        super(context, sqlPath + "DMLifeChk.db", null, 1);
    }
    /**
     * インスタンスのリセット
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    public static int getDbVersion(Context context) {
        return AppState.getDbVersion(context, "DMLifeChk.db");
    }

    /**
     * シングルトンインスタンスを取得する
     *
     * @param context
     *            コンテキスト
     * @return インスタンス
     */
    public static synchronized DmDbHelper getInstance(Context context, String sqlPath) {
        // sqlPath only matters on the call that creates the helper; while an instance exists, a
        // different prefix passed here is ignored.
        if (instance == null)
            instance = new DmDbHelper(context.getApplicationContext(), sqlPath);
        return instance;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        if (db != null)
            openCount++;
        return db;
    }

    // テーブル作成
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = null;

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS T_DM_LIFE (");
        sb.append(          "seibetsu TEXT, ");
        sb.append(          "year TEXT, ");
        sb.append(          "blood_hi TEXT, ");
        sb.append(          "hba1c TEXT, ");
        sb.append(          "hdl_c TEXT, ");
        sb.append(          "ldl_c TEXT, ");
        sb.append(          "ttl_c TEXT, ");
        sb.append(          "tg TEXT, ");
        sb.append(          "tabako TEXT");
        sb.append(          ")");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS T_DM_RESULT (");
        sb.append(          "level TEXT, ");
        sb.append(          "bairitsu TEXT, ");
        sb.append(          "blood_year TEXT");
        sb.append(          ")");
        db.execSQL(sb.toString());
    }

    // バージョン変更時
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // WALを無効に設定
        db.disableWriteAheadLogging();
    }
}
