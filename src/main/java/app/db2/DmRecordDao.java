/*
 * Reads and writes the two tables behind DmDbHelper, copying values between them and LifeRecord or
 * DmResult objects column by column as text. The constructor chooses the database directory from
 * MetaSetting, fetches the shared helper and keeps one writable database for all later calls. The
 * tables have no key, so insert adds a row, update and delete act on every row, and each load
 * copies all rows into the one object it is given.
 */
package app.db2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.MetaSetting;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class DmRecordDao {
    private DmDbHelper dbHelper;
    /**
     * Null only when no helper was obtained; loadLife and loadResult check for this, the other
     * methods use it directly.
     */
    private SQLiteDatabase db;

    public DmRecordDao(Context context)  {
        MetaSetting ms = new MetaSetting();
        ms.loadFromDb();
        String dirPath = "";
        // A setting of 2 puts the database file under AppState.dataDirPath. Any other value leaves the
        // prefix empty, so the helper's default location is used.
        if (ms.getDataSaveKbn() == 2) {
            dirPath = AppState.dataDirPath + "/";
        }
        dbHelper = DmDbHelper.getInstance(context, dirPath);
        if (dbHelper != null) {
            db = dbHelper.getWritableDatabase();
        } else {
            db = null;
        }
    }

    public void insertLife(LifeRecord r)    {
        ContentValues cv = new ContentValues();

        cv.put("seibetsu",  r.getSex());
        cv.put("year",      r.getYear());
        cv.put("blood_hi",  r.getBloodHi());
        cv.put("hba1c",     r.getHba1c());
        cv.put("hdl_c",     r.getHdlC());
        cv.put("ldl_c",     r.getLdlC());
        cv.put("ttl_c",     r.getTtlC());
        cv.put("tg",        r.getTg());
        cv.put("tabako",    r.getTabako());

        // Each call appends another row, even when one already exists; updateLife changes the
        // existing rows instead.
        db.insert("T_DM_LIFE", null, cv);
    }

    public void insertResult(DmResult r)    {
        ContentValues cv = new ContentValues();

        cv.put("level",         r.getLevel());
        cv.put("bairitsu",      r.getBairitsu());
        cv.put("blood_year",	r.getBloodYear());

        db.insert("T_DM_RESULT", null, cv);
    }

    public void deleteLife()  {
        // A null where-clause and null arguments delete every row of the table.
        db.delete("T_DM_LIFE", null, null);
    }

    public void deleteResult()  {
        db.delete("T_DM_RESULT", null, null);
    }

    public int loadLife(LifeRecord r)  {
        int ret = 0;
        Cursor c = null;

        // Without a database the record is left untouched and 0 rows are reported.
        if (db == null) {
            return ret;
        }

        c = db.query("T_DM_LIFE", new String[]{"seibetsu", "year", "blood_hi", "hba1c", "hdl_c",
                        "ldl_c", "ttl_c", "tg", "tabako"},
                null, null, null, null, null);

        // The return value is the row count. Every row overwrites the same record, so with two
        // rows it returns 2 and r ends up holding the row the cursor gives last; with no rows r
        // keeps its earlier values.
        ret = c.getCount();
        c.moveToFirst();
        for(int i = 0; i < ret; i++) {
            r.setSex(c.getString(0));
            r.setYear(c.getString(1));
            r.setBloodHi(c.getString(2));
            r.setHba1c(c.getString(3));
            r.setHdlC(c.getString(4));
            r.setLdlC(c.getString(5));
            r.setTtlC(c.getString(6));
            r.setTg(c.getString(7));
            r.setTabako(c.getString(8));
            c.moveToNext();
        }
        c.close();
        return ret;
    }

    public int loadResult(DmResult r)  {
        int ret = 0;
        Cursor c = null;

        if (db == null) {
            return ret;
        }

        c = db.query("T_DM_RESULT", new String[]{"level", "bairitsu", "blood_year"},
                null, null, null, null, null);

        ret = c.getCount();
        c.moveToFirst();
        for(int i = 0; i < ret; i++) {
            r.setLevel(c.getString(0));
            r.setBairitsu(c.getString(1));
            r.setBloodYear(c.getString(2));
            c.moveToNext();
        }
        c.close();
        return ret;
    }

    public void updateLife(LifeRecord r)  {
        ContentValues cv = new ContentValues();

        cv.put("seibetsu",  r.getSex());
        cv.put("year",      r.getYear());
        cv.put("blood_hi",  r.getBloodHi());
        cv.put("hba1c",     r.getHba1c());
        cv.put("hdl_c",     r.getHdlC());
        cv.put("ldl_c",     r.getLdlC());
        cv.put("ttl_c",     r.getTtlC());
        cv.put("tg",        r.getTg());
        cv.put("tabako",    r.getTabako());
        String selection = null;
        String[] selectionArg = null;

        // Both selection values are null, so every row in T_DM_LIFE gets these values; on an empty
        // table nothing is written.
        db.update("T_DM_LIFE", cv, selection, selectionArg);
    }

    public void updateResult(DmResult r)    {
        ContentValues cv = new ContentValues();

        cv.put("level",         r.getLevel());
        cv.put("bairitsu",      r.getBairitsu());
        cv.put("blood_year",	r.getBloodYear());

        db.update("T_DM_RESULT", cv, null, null);
    }
}
