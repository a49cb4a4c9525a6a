/*
 * Stores and reads step counts in a local SQLite database: T_WALK_DATA holds rows per date and
 * time, T_WALK_DATA2 holds values per date, and T_WALK_SETTING holds the step-counter settings.
 * The constructor opens the shared db handle that the other methods run their SQL on, and no
 * method here closes it. Source-mode rows written by addWalkData are folded into hourly merged
 * rows, all at once by updateWalkSum or one hour at a time by convertEntry. The non-sync edit and
 * delete methods reset DALVAREN_SEND to its default, which the send queries select on, and most of
 * them stamp SYNC_ENT_DATETIME with the current time; the *Sync methods write the values the
 * caller supplies. Most methods catch exceptions and report failure through a false, zero or
 * default result.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.MetaSetting;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import java.util.ArrayList;
import java.util.Date;

public class WalkDbManager
{
    /**
     * Shared handle for every query and update below. It stays null when DbHelper.create returns
     * null or the constructor fails before getWritableDatabase returns, and calls then throw a
     * NullPointerException that most methods catch and turn into their failure result.
     */
    private SQLiteDatabase db;
    /**
     * Only the constructor reads this helper; after that, all work goes through db.
     */
    private DbHelper dbHelper;

    /**
     * Picks the database location from the saved data-save setting and opens the database for
     * writing. Any exception is caught here, so a failed open shows up only later, when db is
     * first used.
     */
    public WalkDbManager(Context context)
    {
        try
        {
            logDebug("WalkDB call instance...");
            MetaSetting sn = new MetaSetting();
            sn.loadFromDb();
            String dbpath = "";
            // 保存区分が2の場合はAppState.dbDir配下に作成
            if (sn.getDataSaveKbn() == 2)
            {
                dbpath  = AppState.dataDirPath + "/";
            }
            logDebug("WalkDB dbpath=" + dbpath);
            // With any other save setting the prefix stays empty, and where the file goes is left
            // to DbHelper.create.
            dbHelper = DbHelper.create(context, dbpath);
            if(dbHelper != null)
            {
                logDebug("WalkDB create database...");
                // The handle returned here is kept for the life of this object; this class never
                // closes it.
                db = dbHelper.getWritableDatabase();
            }
            else
            {
                db = null;
            }
        }
        catch(Exception e)
        {
            e.getMessage();
        }
    }

    private void logDebug(String msg)
    {
    }

    private void logError(String msg)
    {
    }

    // 歩数の合計値を更新
    public boolean updateWalkSum()
    {
        // Folds source-mode rows into merged rows keyed by date and hour, in five statements that
        // must run in this order: add to existing merged hours, drop sources already covered,
        // insert new merged hours, delete the remaining sources, then fix the new rows' times.
        // Returns false only when one of them throws.
        try
        {
            int rec_num;
            int walk_value;
            String str2;
            SQLiteCursor cursor;
            String strSQL= "SELECT COUNT(*) FROM T_WALK_DATA WHERE DATA_MODE = " + ActivityType.DATA_MODE_SOURCE;
            // COUNT(*) yields exactly one row, so the loop reads it once and walk_value ends up
            // holding the number of source-mode rows, counted whatever their DELETE_FLG.
            cursor = (SQLiteCursor)db.rawQuery(strSQL,null);
            rec_num = cursor.getCount();
            walk_value = 0;
            cursor.moveToFirst();
            // 対象データがあれば更新
            for (int i = 0; i < rec_num; i++)
            {
                walk_value = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
            // With no source rows nothing is rewritten and the method still reports success.
            if(walk_value > 0)
            {
                // 統合されたデータがない場合は元データをそのまま
                //既に存在する場合は加算
                str2 = " UPDATE T_WALK_DATA ";
                // Step 1: a live merged row whose ENTRY_TIME is the hour followed by 00 gains the
                // sum of that hour's live source rows. Example: a merged row at 1400 holding 300,
                // with source rows at 1405 holding 20 and 1430 holding 50, becomes 370. The WHERE
                // EXISTS clause keeps merged rows with no source hour from being set to NULL,
                // which the scalar subquery would otherwise return for them.
                str2 += " SET WALK_VALUE = WALK_VALUE + ( " ;
                str2 += "   SELECT s.WALK_VALUE FROM ( " ;
                str2 += "     SELECT ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2) || '00' AS ENTRY_TIME, SUM(WALK_VALUE) AS WALK_VALUE " ;
                str2 += "     FROM T_WALK_DATA ";
                str2 += "     WHERE DELETE_FLG = 0" ;
                str2 += "       AND DATA_MODE = " + ActivityType.DATA_MODE_SOURCE;
                str2 += "     GROUP BY ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2)) s " ;
                str2 += "   WHERE T_WALK_DATA.ENTRY_DATE = s.ENTRY_DATE AND T_WALK_DATA.ENTRY_TIME = s.ENTRY_TIME " ;
                str2 += "     AND T_WALK_DATA.DELETE_FLG = 0" ;
                str2 += "     AND T_WALK_DATA.DATA_MODE = " + ActivityType.DATA_MODE_MERGED + ") " ;
                str2 += " WHERE EXISTS ( " ;
                str2 += "   SELECT 1 FROM ( " ;
                str2 += "     SELECT ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2) || '00' AS ENTRY_TIME  " ;
                str2 += "     FROM T_WALK_DATA ";
                str2 += "     WHERE DELETE_FLG = 0" ;
                str2 += "       AND DATA_MODE = " + ActivityType.DATA_MODE_SOURCE;
                str2 += "     GROUP BY ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2)) t " ;
                str2 += "   WHERE T_WALK_DATA.ENTRY_DATE = t.ENTRY_DATE AND T_WALK_DATA.ENTRY_TIME = t.ENTRY_TIME " ;
                str2 += "     AND T_WALK_DATA.DELETE_FLG = 0" ;
                str2 += "     AND T_WALK_DATA.DATA_MODE = " + ActivityType.DATA_MODE_MERGED;
                str2 += " ) ";
                db.execSQL(str2);

                //既に存在する場合は元データを削除
                str2 = "DELETE FROM T_WALK_DATA ";
                // Step 2 removes live source rows in any date and hour that also has a live row
                // with the literal DATA_MODE 1. Hours are compared on the first two characters of
                // ENTRY_TIME, so 1405 and 1459 both fall in hour 14.
                str2 += " WHERE EXISTS ( " ;
                str2 += "   SELECT 1 FROM ( " ;
                str2 += "     SELECT ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2) AS ENTRY_TIME " ;
                str2 += "     FROM T_WALK_DATA ";
                str2 += "     WHERE DELETE_FLG = 0 AND DATA_MODE = 1) t " ;
                str2 += "   WHERE T_WALK_DATA.ENTRY_DATE = t.ENTRY_DATE AND SUBSTR(T_WALK_DATA.ENTRY_TIME, 1, 2) = t.ENTRY_TIME ";
                str2 += "     AND T_WALK_DATA.DELETE_FLG = 0" ;
                str2 += "     AND T_WALK_DATA.DATA_MODE = " + ActivityType.DATA_MODE_SOURCE;
                str2 += " ) ";
                db.execSQL(str2);

                // 時間帯毎のデータが無ければ作成
                str2 = "INSERT INTO T_WALK_DATA " ;
                // Step 3: an hour gets one new merged row carrying its total when its rows'
                // DATA_MODE values sum to DATA_MODE_SOURCE. The INSERT has no column list, so it
                // relies on the order ENTRY_DATE, ENTRY_TIME, WALK_VALUE, DALVAREN_SEND, DEVICE_ID,
                // SUB_ID, DELETE_FLG, SYNC_ENT_DATETIME, DATA_MODE, SYNC_KEY_DATETIME.
                str2 += " SELECT a.ENTRY_DATE, a.ENTRY_TIME, a.WALK_VALUE, b.DALVAREN_SEND, b.DEVICE_ID, b.SUB_ID, " ;
                // Positional DELETE_FLG: the new merged row is live.
                str2 += "        0, " ;
                // SYNC_ENT_DATETIME for the new row: date and hour are assembled as 'YYYY-MM-DD
                // HH:00', SQLite's 'utc' modifier treats that as local time and converts it to
                // UTC, strftime packs it into 14 digits and '000' pads it to 17 characters. At a
                // local offset of plus nine hours, hour 14 becomes hour 05.
                str2 += "        strftime('%Y%m%d%H%M%S', datetime((SUBSTR(a.ENTRY_DATE,1,4)||'-'||SUBSTR(a.ENTRY_DATE,5,2)||'-'||SUBSTR(a.ENTRY_DATE,7,2)||' '|| " +
                        "SUBSTR(a.ENTRY_TIME,1,2)||':'||'00'),'utc')) || '000', " ;
                // Positional DATA_MODE and SYNC_KEY_DATETIME: the row is marked merged and gets an
                // empty sync key.
                str2 += "        " + ActivityType.DATA_MODE_MERGED + ", '' " ;
                str2 += " FROM ( " ;
                // The hour is tagged 99 instead of 00 so the last statement can find the rows
                // inserted here and rename them. The grouping reads every live row in the hour,
                // merged rows included, so WALK_VALUE is the whole hour's total.
                str2 += "   SELECT ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2) || '99' AS ENTRY_TIME,  "  ;
                str2 += "          SUM(WALK_VALUE) AS WALK_VALUE, MAX(ENTRY_TIME) AS KEY_TIME, SUM(DATA_MODE) AS DATA_MODE " ;
                str2 += "   FROM T_WALK_DATA " ;
                str2 += "   WHERE DELETE_FLG = 0" ;
                str2 += "   GROUP BY ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2)) AS a, T_WALK_DATA AS b " ;
                // Joining on MAX(ENTRY_TIME) copies DALVAREN_SEND, DEVICE_ID and SUB_ID from the
                // latest live row in the hour. If several live rows share that time, one merged
                // row is inserted per match.
                str2 += " WHERE a.ENTRY_DATE = b.ENTRY_DATE and a.KEY_TIME = b.ENTRY_TIME " ;
                str2 += "   AND b.DELETE_FLG = 0" ;
                str2 += "   AND a.DATA_MODE = " + ActivityType.DATA_MODE_SOURCE;
                db.execSQL(str2);

                // 元データを削除
                str2 = "DELETE FROM T_WALK_DATA" ;
                // Step 4: every remaining source-mode row goes, soft-deleted ones included, so
                // afterwards the table holds no source rows.
                str2 += " WHERE DATA_MODE = " + ActivityType.DATA_MODE_SOURCE;
                db.execSQL(str2);

                // 作成したデータの時間を変更
                str2 = "UPDATE T_WALK_DATA SET ENTRY_TIME = SUBSTR(ENTRY_TIME, 1, 2) || '00' WHERE SUBSTR(ENTRY_TIME, 3, 2) = '99'";
                // Step 5: HH99 becomes HH00, so 1499 becomes 1400 and the new rows line up with
                // the hour keys that step 1 and convertEntry match on.
                db.execSQL(str2);
            }
        }
        catch(Exception e)
        {
            // The five statements run without a transaction, so a failure part-way leaves the
            // earlier statements applied.
            AppState.logError("Walk_DBManager UpdateWalkSum err!! msg=" + e.getMessage());
            return false;
        }
        return true;
    }

    // データベースを最適化
    public void vacuum()
    {
        String strSQL;
        try
        {
            strSQL = "VACUUM" ;
            // VACUUM rebuilds the database file to reclaim space; SQLite refuses it inside an open
            // transaction, and any error is only logged.
            db.execSQL(strSQL);
        }
        catch (Exception e)
        {
            AppState.logError("WalkmeterDB VACUUM err! msg=" + e.getMessage());
        }
    }

    // 歩数設定を追加
    public void insertSetting(BloodSugarRecord ws)
    {
        // Adds one settings row from the record. There is no try here, so a null db throws to the
        // caller. getSetting and getSensorFlg keep the values of the last row they read, so a
        // second call adds a row rather than changing the first.
        ContentValues values = new ContentValues();
        values.put("sensor_flg",         ws.getSensorFlg());
        values.put("kando_kbn",          ws.getKandoKbn());
        values.put("aim_value",          ws.getAimValue());
        values.put("hohaba",             ws.getHohaba());
        values.put("adjust_hosuu",       ws.getAdjustHosuu());
        values.put("adjust_stop_time",   ws.getAdjustStopTime());
        values.put("walk_stop_time",     ws.getWalkStopTime());
        values.put("max_time",           ws.getMaxTime());
        values.put("min_time",           ws.getMinTime());
        // SQLiteDatabase.insert reports an SQL or constraint error by returning -1, and that
        // result is ignored.
        db.insert("T_WALK_SETTING", null, values);
    }

    // 歩数設定にデフォルト値を追加
    public void insertDefaultSetting(String[] error)
    {
        // Inserts a settings row built from the ActivityType defaults, with aim_value and hohaba
        // at 0. On an exception its message goes into error[0], so the caller must pass an array
        // of at least one element; on success error is left untouched.
        try
        {
            ContentValues values = new ContentValues();
            values.put("sensor_flg", ActivityType.SENSOR_FLG_DEFAULT);
            values.put("kando_kbn",  ActivityType.KANDO_KBN_DEFAULT);
            values.put("aim_value",  0);
            values.put("hohaba",     0);
            values.put("adjust_hosuu",       ActivityType.ADJUST_COUNT_DEFAULT);
            values.put("adjust_stop_time",   ActivityType.ADJUST_STOP_TIME_DEFAULT);
            values.put("walk_stop_time",     ActivityType.WALK_STOP_TIME_DEFAULT);
            values.put("max_time",           ActivityType.MAX_TIME_DEFAULT);
            values.put("min_time",           ActivityType.MIN_TIME_DEFAULT);
            db.insert("T_WALK_SETTING", null, values);
        }
        catch (Exception e)
        {
            error[0] = e.getMessage();
        }
    }

    // 歩数を追加
    public void addWalkData(WalkRecord wd)
    {
        try
        {
            // Inserts the record as given, DATA_MODE and sync fields included. Column names differ
            // in case from other statements, which SQLite treats as the same columns. No duplicate
            // check is made, so a second row for the same date and time can appear; getEntryValue
            // and queryWalkData handle such pairs.
            ContentValues values = new ContentValues();
            values.put("entry_date",         wd.getEntryDate());
            values.put("entry_time",         wd.getEntryTime());
            values.put("walk_value",         wd.getWalkValue());
            values.put("dalvaren_send",         wd.getDalvarenSend());
            values.put("DEVICE_ID",          wd.getDeviceId());
            values.put("SUB_ID",             wd.getSubId());
            values.put("DELETE_FLG",         wd.getDeleteFlg());
            values.put("DATA_MODE",          wd.getDataMode());
            values.put("SYNC_ENT_DATETIME",  wd.getSyncEntDatetime());
            values.put("SYNC_KEY_DATETIME",  wd.getSyncKeyDatetime());
            db.insert("T_WALK_DATA", null, values);
        }
        catch (Exception e)
        {
            AppState.logError("WalkDB addWalkData err! msg=" + e.getMessage());
            logError("WalkDB addWalkData err! msg=" + e.getMessage());
        }
    }

    //測定済みデータを追加
    public void replaceWalkData2(WalkRecord wd)
    {
        try
        {
            String strSQL;
            ContentValues values = new ContentValues();

            // The day's live rows are soft-deleted first, so the row inserted below is the only
            // live row for that date. DALVAREN_SEND goes back to its default so the deletion is
            // selected as unsent.
            strSQL = "UPDATE T_WALK_DATA2" ;
            strSQL += "  SET DELETE_FLG = 1,";
            strSQL += "      DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_DEFAULT + ",";
            strSQL += "      SYNC_ENT_DATETIME = ?";
            strSQL += "  WHERE ENTRY_DATE = ?";
            strSQL += "    AND DELETE_FLG = 0";
            db.execSQL(strSQL, new Object[] { String.valueOf(AppState.currentTimestamp()), String.valueOf(wd.getEntryDate()) });

            // The replacement row gets device and sub IDs of 0, which updateDeviceId later fills
            // in, and the current timestamp as both SYNC_ENT_DATETIME and SYNC_KEY_DATETIME. Both
            // statements share one try with an empty catch and no transaction, so if the insert
            // fails the day's earlier rows stay soft-deleted and nothing is reported.
            values.put("entry_date",         wd.getEntryDate());
            values.put("walk_value",         wd.getWalkValue());
            values.put("dalvaren_send",         ActivityType.DALVAREN_SEND_DEFAULT);
            values.put("DEVICE_ID",          0);
            values.put("SUB_ID",             0);
            values.put("DELETE_FLG",         0);
            values.put("SYNC_ENT_DATETIME",  AppState.currentTimestamp());
            values.put("SYNC_KEY_DATETIME",  AppState.currentTimestamp());
            db.insert("T_WALK_DATA2", null, values);
        }
        catch(Exception e)
        {

        }
    }

    //測定済みデータを追加（同期）
    public void addWalkData2Sync(WalkRecord wd)
    {
        try
        {
            // Writes a row exactly as received, delete flag and sync key included. Unlike
            // replaceWalkData2 it does not soft-delete the date's existing rows, so a date can end
            // up with several live rows; readers such as getDayTotal then keep the last one they
            // read.
            ContentValues values = new ContentValues();
            values.put("entry_date",          wd.getEntryDate());
            values.put("walk_value",          wd.getWalkValue());
            values.put("dalvaren_send",          wd.getDalvarenSend());
            values.put("DEVICE_ID",           wd.getDeviceId());
            values.put("SUB_ID",              wd.getSubId());
            values.put("DELETE_FLG",          wd.getDeleteFlg());
            values.put("SYNC_ENT_DATETIME",   wd.getSyncEntDatetime());
            values.put("SYNC_KEY_DATETIME",   wd.getSyncKeyDatetime());
            db.insert("T_WALK_DATA2", null, values);
        }
        catch (Exception e)
        {
            AppState.logError("WalkDB addWalkDataSync2 err! msg=" + e.getMessage());
        }
    }

    // 測定データ削除フラグを立てる
    public boolean markWalkData2Deleted(String entry_date)
    {
        String strSQL;
        strSQL = " UPDATE T_WALK_DATA2 ";
        strSQL += "   SET DELETE_FLG = 1, ";
        strSQL += "       dalvaren_send = " + ActivityType.DALVAREN_SEND_DEFAULT + ", ";
        strSQL += "       SYNC_ENT_DATETIME = ? ";
        strSQL += " WHERE entry_date = ? ";
        strSQL += "   AND DELETE_FLG = 0 ";
        // Both values are bound as strings, so entry_date is compared as text against the stored
        // date.
        Object[] args = new Object[] { String.valueOf(AppState.currentTimestamp()), String.valueOf(entry_date) };
        try
        {
            // Returns true whenever the statement runs, matched rows or not, since execSQL gives
            // no row count; false only on an exception.
            db.execSQL(strSQL, args);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    // SQLを実行
    public void execRaw(String strSQL)
    {
        // Runs the caller's SQL as is, without bind arguments or a catch, so SQL errors and a null
        // db reach the caller.
        db.execSQL(strSQL);
    }

    // 最新データを取得
    public int getLatestEntry(WalkRecord wd)
    {
        int rec_num;
        try
        {
            SQLiteCursor cursor;
            // wd is reset first so that, when no row is found, the caller sees an empty date and
            // time, zero steps and the default send flag.
            wd.setEntryDate("");
            wd.setEntryTime("");
            wd.setWalkValue(0);
            wd.setDalvarenSend(ActivityType.DALVAREN_SEND_DEFAULT);
            // b takes the greatest entry_date over all rows, soft-deleted ones included, and a
            // keeps the live rows of that date. With a single MAX() in the select list, SQLite
            // takes the bare walk_value and dalvaren_send from the row holding the latest
            // entry_time. If every row on the latest date is soft-deleted, no row comes back.
            String str2 = " SELECT b.entry_date, MAX(a.entry_time) AS entry_time, a.walk_value, a.dalvaren_send ";
            str2 += " FROM T_WALK_DATA a, " ;
            str2 += "(SELECT MAX(entry_date) AS entry_date FROM T_WALK_DATA ) b ";
            str2 += " WHERE a.entry_date = b.entry_date " ;
            str2 += "   AND a.DELETE_FLG = 0 GROUP BY b.entry_date ";
            cursor = (SQLiteCursor)db.rawQuery(str2,null);
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                wd.setEntryDate(cursor.getString(0));
                wd.setEntryTime(cursor.getString(1));
                wd.setWalkValue(cursor.getLong(2));
                wd.setDalvarenSend(cursor.getInt(3));
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return 0;
        }
        // Returns the row count, 0 or 1 since the query groups a single date, and 0 on an
        // exception.
        return rec_num;
    }

    //センサーフラグを取得
    public int getSensorFlg()
    {
        int rec_num;
        int ret_val;
        // Starts from the default so an empty settings table yields SENSOR_FLG_DEFAULT; with
        // several rows the last one read wins, and -1 signals an exception.
        ret_val = ActivityType.SENSOR_FLG_DEFAULT;
        try
        {
            SQLiteCursor cursor;
            String str2 = "";
            str2 += " SELECT sensor_flg " ;
            str2 += " FROM T_WALK_SETTING" ;
            cursor = (SQLiteCursor)db.rawQuery(str2,null);
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                ret_val = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.getMessage();
            return -1;
        }
        return ret_val;
    }

    // 設定値を取得
    public int getSetting(BloodSugarRecord ws)
    {
        int rec_num;
        try
        {
            SQLiteCursor cursor;
            String str2 = "";
            str2 += " SELECT * " ;
            str2 += " FROM T_WALK_SETTING" ;
            // SELECT * is read by position, so T_WALK_SETTING's columns must be in the order
            // sensor_flg, kando_kbn, aim_value, hohaba, adjust_hosuu, adjust_stop_time,
            // walk_stop_time, max_time, min_time, the same order that updateSensorFlg2's INSERT
            // without a column list relies on.
            cursor = (SQLiteCursor)db.rawQuery(str2,null);
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                ws.setSensorFlg(cursor.getInt(0));
                ws.setKandoKbn(cursor.getInt(1));
                ws.setAimValue(cursor.getInt(2));
                ws.setHohaba(cursor.getInt(3));
                ws.setAdjustHosuu(cursor.getInt(4));
                ws.setAdjustStopTime(cursor.getInt(5));
                ws.setWalkStopTime(cursor.getInt(6));
                ws.setMaxTime(cursor.getInt(7));
                ws.setMinTime(cursor.getInt(8));
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return 0;
        }
        // Returns how many settings rows exist; ws is left unchanged when that is 0, and 0 is also
        // returned on an exception.
        return rec_num;
    }

    // 歩数を取得(同期キーで)
    public boolean getDataBySyncKey2(String sync_key, WalkRecord wd)
    {
        int rec_num;
        try
        {
            SQLiteCursor cursor;
            String str2 = "";
            // T_WALK_DATA2 positions are 0 entry_date, 1 walk_value, 2 dalvaren_send, 3 DEVICE_ID, 4
            // SUB_ID, 5 DELETE_FLG, 6 SYNC_ENT_DATETIME and 7 SYNC_KEY_DATETIME. Soft-deleted rows
            // also match.
            str2 += " SELECT * " ;
            str2 += " FROM T_WALK_DATA2 ";
            str2 += " WHERE SYNC_KEY_DATETIME = ? ";
            // The key is compared as text. When more than one row has it, wd ends up with the last
            // row read; false means no match or an exception.
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(sync_key) });
            rec_num = cursor.getCount();
            if (rec_num > 0)
            {
                cursor.moveToFirst();
                for (int i = 0; i < rec_num; i++)
                {
                    wd.setEntryDate(cursor.getString(0));
                    wd.setWalkValue(cursor.getLong(1));
                    wd.setDalvarenSend(cursor.getInt(2));
                    wd.setDeviceId(cursor.getInt(3));
                    wd.setSubId(cursor.getInt(4));
                    wd.setDeleteFlg(cursor.getInt(5));
                    wd.setSyncEntDatetime(cursor.getString(6));
                    wd.setSyncKeyDatetime(cursor.getString(7));
                    cursor.moveToNext();
                }
                cursor.close();
                return true;
            }
            else
            {
                cursor.close();
                return false;
            }

        }
        catch (Exception e)
        {
            AppState.logError("Walk DBManager getSyncKeyData2 err! msg=" + e.getMessage());
            return false;
        }
    }

    //指定日の歩数合計値を求める
    public long getWalkSum(String entry_date)
    {
        long   walk_value;
        int    rec_num;
        try
        {
            SQLiteCursor cursor;
            String str2 = "SELECT SUM(walk_value) FROM T_WALK_DATA WHERE entry_date = ?";
            str2 += "   AND DELETE_FLG = 0";
            // A SUM without GROUP BY returns one row even when the date has no live rows, so the
            // loop runs once. The total covers source and merged rows alike, and 0 comes back on
            // an exception.
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(entry_date) });
            rec_num = cursor.getCount();
            walk_value = 0;
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                walk_value = cursor.getLong(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch(Exception e)
        {
            return 0;
        }
        return walk_value;
    }

    // エントリー日付と時間からその日付と時間のデータ値を返す
    public long getEntryValue(String entry)
    {
        SQLiteCursor cursor;
        long         walk_value = 0;
        long         rowid;
        int          rec_num;
        String       str2;
        try
        {
            // entry is matched against ENTRY_DATE || ENTRY_TIME, so it must be the 8-character
            // date followed by the time exactly as stored, for example the date plus 1400. The
            // loop keeps the last live row's value and ROWID.
            str2  = "SELECT WALK_VALUE, ROWID FROM T_WALK_DATA";
            str2 += " WHERE ENTRY_DATE || ENTRY_TIME = ?";
            str2 += "   AND DELETE_FLG = 0";
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(entry) });
            rec_num = cursor.getCount();
            walk_value = 0;
            rowid = 0;
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                walk_value = cursor.getLong(0);
                rowid = cursor.getLong(1);
                cursor.moveToNext();
            }
            cursor.close();
            // With duplicates, only the row whose value is being returned is hard-deleted by
            // ROWID. With three live rows for one time, a call returns the last row's value and
            // leaves two, so a second call is needed to get down to one.
            if (rec_num > 1)
            {
                //重複データは削除
                try
                {
                    str2 = "DELETE FROM T_WALK_DATA";
                    str2 += " WHERE ROWID = " + rowid;
                    db.execSQL(str2);
                }
                catch(Exception e)
                {
                    AppState.logError("WalkDB isEntry delete err! msg=" + e.getMessage());
                }
            }
        }
        catch(Exception e)
        {
            AppState.logError("WalkDB isEntry err! msg=" + e.getMessage());
            return walk_value;
        }
        return walk_value;
    }

    // 指定日の測定データがあるかどうか
    public boolean hasWalkData2(String entry)
    {
        SQLiteCursor cursor;
        int          rec_num;
        String       str2;
        boolean ret_bool = false;
        try
        {
            str2  = "SELECT walk_value FROM T_WALK_DATA2 WHERE entry_date = ?";
            str2 += "   AND DELETE_FLG = 0";
            // The loop only counts rows: the result is true when the date has at least one live
            // row, false when it has none or an exception occurs.
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(entry) });
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                cursor.moveToNext();
                ret_bool = true;
            }
            cursor.close();
        }
        catch(Exception e)
        {
            return ret_bool;
        }
        return ret_bool;
    }

    // 指定時間帯の元データを1時間毎の歩数に変換して値を返す
    public long convertEntry(String entry)
    {
        SQLiteCursor cursor;
        long         walk_value;
        int          rec_num;
        int          rec_num2;
        String       str2;
        walk_value = 0;
        try
        {
            // entry is the date followed by the time; its first ten characters, date plus hour,
            // select the hour, so for the date plus 1430 rows at 1400, 1405 and 1459 all fall in
            // it. The count covers only live source-mode rows. An entry shorter than ten
            // characters throws in substring, and the outer catch then returns 0.
            str2 = "SELECT COUNT(*) AS REC_NUM FROM T_WALK_DATA";
            str2 += " WHERE ENTRY_DATE || SUBSTR(ENTRY_TIME,1,2) = ?";
            str2 += "   AND DELETE_FLG = 0";
            str2 += "   AND DATA_MODE = " + ActivityType.DATA_MODE_SOURCE;
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { entry.substring(0,10) });
            rec_num = cursor.getCount();
            rec_num2 = 0;
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                rec_num2 = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
            // With no source rows in the hour nothing is merged; the value of the live row at
            // exactly entry is returned, 0 if there is none, and with duplicates the last one read
            // wins.
            if (rec_num2 == 0)
            {
                // 元データがない場合
                str2 = "SELECT WALK_VALUE FROM T_WALK_DATA";
                str2 += " WHERE ENTRY_DATE || ENTRY_TIME = ?";
                str2 += "   AND DELETE_FLG = 0";
                cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { entry });
                rec_num = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < rec_num; i++)
                {
                    walk_value = cursor.getLong(0);
                    cursor.moveToNext();
                }
                cursor.close();
                return walk_value;
            }
            else
            {
                // 元データがある場合
                str2 = "SELECT SUM(WALK_VALUE) AS WALK_VALUE FROM T_WALK_DATA";
                // With source rows present, every live row of the hour, source and merged alike,
                // is summed: a merged 1400 holding 300 plus a source 1405 holding 20 gives 320.
                str2 += " WHERE ENTRY_DATE || SUBSTR(ENTRY_TIME,1,2) = ?";
                str2 += "   AND DELETE_FLG = 0";
                cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { entry.substring(0,10) });
                rec_num = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < rec_num; i++)
                {
                    walk_value = cursor.getLong(0);
                    cursor.moveToNext();
                }
                cursor.close();

                try
                {
                    //一旦削除
                    str2 = "DELETE FROM T_WALK_DATA";
                    str2 += " WHERE ENTRY_DATE || SUBSTR(ENTRY_TIME,1,2) = ?";
                    // Every row of the hour is deleted, soft-deleted ones included, before the
                    // total is written back as a single row. If this throws, the sum is returned
                    // and nothing is inserted.
                    db.execSQL(str2, new Object[] { entry.substring(0,10) });
                }
                catch(Exception e)
                {
                    AppState.logError("WalkDB isEntryConvert delete err! msg=" + e.getMessage());
                    return walk_value;
                }
                try
                {
                    // 一時間毎の歩数として挿入
                    str2 = "INSERT INTO T_WALK_DATA (" ;
                    str2 += "   ENTRY_DATE , " ;
                    str2 += "   ENTRY_TIME , " ;
                    str2 += "   WALK_VALUE , " ;
                    str2 += "   DALVAREN_SEND , " ;
                    str2 += "   DEVICE_ID , " ;
                    str2 += "   SUB_ID , " ;
                    str2 += "   DELETE_FLG , " ;
                    str2 += "   DATA_MODE , " ;
                    str2 += "   SYNC_ENT_DATETIME , " ;
                    str2 += "   SYNC_KEY_DATETIME  " ;
                    str2 += " ) VALUES ( " ;
                    str2 += "   ?, " ;
                    str2 += "   ?, " ;
                    // The total is concatenated as a number while date, time and timestamp are
                    // bound. The new row is live and merged, has device and sub IDs of 0 and an
                    // empty sync key.
                    str2 += "    " +walk_value + ", " ;
                    str2 += "    " +ActivityType.DALVAREN_SEND_DEFAULT + ", " ;
                    str2 += "    " +0 + ", " ;
                    str2 += "    " +0 + ", " ;
                    str2 += "    " +0 + ", " ;
                    str2 += "    " +ActivityType.DATA_MODE_MERGED + ", " ;
                    str2 += "   ? , " ;
                    str2 += "   '' " ;
                    str2 += " ) " ;
                    // substring(0,8) is the date and substring(8,10) plus 00 the hour key, so the
                    // date plus 1430 is stored at 1400. An insert failure is only logged and the
                    // sum is still returned, which leaves the hour with no rows.
                    db.execSQL(str2, new Object[] { entry.substring(0,8), entry.substring(8,10) + "00", String.valueOf(AppState.currentTimestamp()) });
                }
                catch(Exception e)
                {
                    AppState.logError("WalkDB isEntryConvert insert err! msg=" + e.getMessage());
                }
            }
        }
        catch(Exception e)
        {
            AppState.logError("WalkDB isEntryConvert err! msg=" + e.getMessage());
            return walk_value;
        }
        return walk_value;
    }

    // センサーフラグ更新
    public boolean updateSensorFlg2(int value)
    {
        int rec_num;
        SQLiteCursor cursor;
        try
        {
            logDebug("DBM updateSensorFlg...");
            String str2  = "";
            str2 += " SELECT sensor_flg " ;
            str2 += " FROM T_WALK_SETTING" ;
            cursor = (SQLiteCursor)db.rawQuery(str2,null);
            // Only the row count matters, so the cursor is closed at once. An empty table gets a
            // full row of defaults carrying the new flag, with aim_value and hohaba at 0;
            // otherwise sensor_flg changes on every settings row.
            rec_num = cursor.getCount();
            cursor.close();
            if (rec_num == 0)
            {
                // Without a column list these values follow the table's column order, the same
                // order getSetting reads by position.
                str2 = " INSERT INTO T_WALK_SETTING VALUES ("
                        + value + ","
                        + ActivityType.KANDO_KBN_DEFAULT   + ",0,0,"
                        + ActivityType.ADJUST_COUNT_DEFAULT   + ","
                        + ActivityType.ADJUST_STOP_TIME_DEFAULT   + ","
                        + ActivityType.WALK_STOP_TIME_DEFAULT   + ","
                        + ActivityType.MAX_TIME_DEFAULT   + ","
                        + ActivityType.MIN_TIME_DEFAULT + ")";
                logDebug("DBM updateSensorFlg(INSERT)...");
            }
            else
            {
                str2 = " UPDATE T_WALK_SETTING SET sensor_flg = " + value;
                logDebug("DBM updateSensorFlg(UPDATE)...");
            }
            db.execSQL(str2);
        }
        catch(Exception e)
        {
            e.getMessage();
            logError("DBM updateSensorFlg err. " + e.getMessage());
            return false;
        }
        return true;
    }

    // 歩数設定を更新
    public void updateSetting(BloodSugarRecord ws)
    {
        ContentValues values = new ContentValues();
        values.put("sensor_flg",         ws.getSensorFlg());
        values.put("kando_kbn",          ws.getKandoKbn());
        values.put("aim_value",          ws.getAimValue());
        values.put("hohaba",             ws.getHohaba());
        values.put("adjust_hosuu",       ws.getAdjustHosuu());
        values.put("adjust_stop_time",   ws.getAdjustStopTime());
        values.put("walk_stop_time",     ws.getWalkStopTime());
        values.put("max_time",           ws.getMaxTime());
        values.put("min_time",           ws.getMinTime());
        // A null WHERE clause updates every settings row; with an empty table nothing is written,
        // unlike updateSensorFlg2, which inserts. There is no try here, so exceptions reach the
        // caller.
        db.update("T_WALK_SETTING", values, null, null);
    }

    // 歩数を更新
    public boolean updateWalkData(WalkRecord wd)
    {
        String strSQL;
        // All rows at that date and time are updated, soft-deleted ones included, and DELETE_FLG
        // is cleared. Resetting dalvaren_send to the default makes the rows selectable again by
        // querySendTargets and queryNotSendData.
        strSQL = " UPDATE T_WALK_DATA SET ";
        strSQL += "walk_value = " + wd.getWalkValue() + ",  ";
        strSQL += "dalvaren_send = " + ActivityType.DALVAREN_SEND_DEFAULT + ",  ";
        strSQL += "DELETE_FLG = 0,  ";
        strSQL += "DATA_MODE = " + ActivityType.DATA_MODE_MERGED + ",  ";
        strSQL += "SYNC_ENT_DATETIME = ? ";
        strSQL += " WHERE entry_date = ? ";
        strSQL += "   AND entry_time = ?";
        Object[] args = new Object[] { String.valueOf(AppState.currentTimestamp()), String.valueOf(wd.getEntryDate()), String.valueOf(wd.getEntryTime()) };

        try
        {
            // True means only that the statement ran: a date and time with no row is not created,
            // since execSQL reports no match count.
            db.execSQL(strSQL, args);
        }
        catch(Exception e)
        {
            AppState.logError("WalkDB updateWalkData err! msg=" + e.getMessage());
            logError("WalkDB updateWalkData err! msg=" + e.getMessage());
            return false;
        }
        return true;
    }

    //測定済みの歩数更新
    public boolean updateWalkData2(WalkRecord wd)
    {
        String strSQL;
        strSQL = " UPDATE T_WALK_DATA2 SET ";
        strSQL += "walk_value = " + wd.getWalkValue() + ",  ";
        strSQL += "dalvaren_send = " + ActivityType.DALVAREN_SEND_DEFAULT + ",  ";
        strSQL += "DELETE_FLG = 0,  ";
        strSQL += "SYNC_ENT_DATETIME = ? ";
        // Every row of the date is updated and undeleted, including rows soft-deleted by
        // replaceWalkData2 or markWalkData2Deleted. After replaceWalkData2 has run twice for a new
        // date, both rows it inserted become live with the same value.
        strSQL += " WHERE entry_date = ?";
        Object[] args = new Object[] { String.valueOf(AppState.currentTimestamp()), String.valueOf(wd.getEntryDate()) };
        try
        {
            db.execSQL(strSQL, args);
        }
        catch(Exception e)
        {
            AppState.logError("WalkDB updateWalkData2 err! msg=" + e.getMessage());
            return false;
        }
        return true;
    }

    //測定済みの歩数更新（同期時）
    public boolean updateWalkData2Sync(WalkRecord wd, String sync_key)
    {
        String strSQL;
        strSQL = " UPDATE T_WALK_DATA2 SET ";
        strSQL += "ENTRY_DATE = ?,  ";
        strSQL += "WALK_VALUE = " + wd.getWalkValue() + ",  ";
        strSQL += "DALVAREN_SEND = " + wd.getDalvarenSend() + ",  ";
        strSQL += "DEVICE_ID = " + wd.getDeviceId() + ",  ";
        strSQL += "SUB_ID = " + wd.getSubId() + ",  ";
        strSQL += "DELETE_FLG = " + wd.getDeleteFlg() + ",  ";
        strSQL += "SYNC_ENT_DATETIME = ?,  ";
        strSQL += "SYNC_KEY_DATETIME = ? ";
        // Rows are found by the old key in sync_key while SYNC_KEY_DATETIME is set to wd's key, so
        // the key, and ENTRY_DATE too, can change in one statement. Every value comes from wd, no
        // current timestamp is used, and a key with no row changes nothing yet still returns true.
        strSQL += " WHERE SYNC_KEY_DATETIME  = ?";
        Object[] args = new Object[] { String.valueOf(wd.getEntryDate()), String.valueOf(wd.getSyncEntDatetime()),
                String.valueOf(wd.getSyncKeyDatetime()), String.valueOf(sync_key) };
        try
        {
            db.execSQL(strSQL, args);
        }
        catch(Exception e)
        {
            AppState.logError("WalkDB updateWalkData2Sync err! msg=" + e.getMessage());
            return false;
        }
        return true;
    }

    // 歩数を更新(同期)
    public boolean updateWalkDataSync(WalkRecord wd)
    {
        String strSQL;
        strSQL = " UPDATE T_WALK_DATA SET ";
        strSQL += "WALK_VALUE = " + wd.getWalkValue() + ",  ";
        strSQL += "DALVAREN_SEND = " + wd.getDalvarenSend() + ",  ";
        strSQL += "DEVICE_ID = " + wd.getDeviceId() + ",  ";
        strSQL += "SUB_ID = " + wd.getSubId() + ",  ";
        strSQL += "DELETE_FLG = " + wd.getDeleteFlg() + ",  ";
        strSQL += "DATA_MODE = " + wd.getDataMode() + ",  ";
        strSQL += "SYNC_ENT_DATETIME = ?,  ";
        // The row is found by date and time, soft-deleted or not. The received values overwrite
        // it, DATA_MODE and SYNC_ENT_DATETIME included, and SYNC_KEY_DATETIME is cleared to an
        // empty string. Returns true even when no row exists for that date and time.
        strSQL += "SYNC_KEY_DATETIME = '' ";
        strSQL += " WHERE ENTRY_DATE = ? ";
        strSQL += "   AND ENTRY_TIME = ?";
        Object[] args = new Object[] { String.valueOf(wd.getSyncEntDatetime()), String.valueOf(wd.getEntryDate()), String.valueOf(wd.getEntryTime()) };
        try
        {
            db.execSQL(strSQL, args);
        }
        catch(Exception e)
        {
            AppState.logError("WalkDB updateWalkDataSync err! msg=" + e.getMessage());
            return false;
        }
        return true;
    }

    // 同期対象ではないデータを削除
    public void deleteNoSyncData(String entry_date, String sync_key, String sync_ent_date_time)
    {
        String strSQL;
        try
        {
            strSQL =  "UPDATE T_WALK_DATA2 " ;
            strSQL += " SET DELETE_FLG = 1,";
            strSQL += "      DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_DEFAULT ;
            // Soft-deletes the date's live rows whose sync key differs from sync_key and whose
            // SYNC_ENT_DATETIME is earlier, both compared as text, leaving the row with sync_key
            // and rows stamped at or after sync_ent_date_time. SYNC_ENT_DATETIME is not restamped.
            // A row whose key is NULL is not touched, because NOT (NULL = ?) evaluates to NULL.
            strSQL += "  WHERE NOT SYNC_KEY_DATETIME = ? ";
            strSQL += " AND SYNC_ENT_DATETIME < ?";
            strSQL += " AND DELETE_FLG = 0";
            strSQL += " AND ENTRY_DATE = ?";
            db.execSQL(strSQL, new Object[] { String.valueOf(sync_key), String.valueOf(sync_ent_date_time), String.valueOf(entry_date) });
        }
        catch(Exception e)
        {
            AppState.logError("WalkDB DeleteNoSyncData err! msg=" + e.getMessage());
        }
    }

    // 歩数を取得
    public boolean getData(String entry_date, String entry_time, WalkRecord wd)
    {
        SQLiteCursor cursor;
        int rec_num;
        try
        {
            String str2 = "";
            // The last matching row is read, soft-deleted or not. T_WALK_DATA positions are 0
            // ENTRY_DATE, 1 ENTRY_TIME, 2 WALK_VALUE, 3 DALVAREN_SEND, 4 DEVICE_ID, 5 SUB_ID, 6
            // DELETE_FLG, 7 SYNC_ENT_DATETIME, 8 DATA_MODE and 9 SYNC_KEY_DATETIME.
            str2 += " SELECT * " ;
            str2 += " FROM T_WALK_DATA ";
            str2 += " WHERE ENTRY_DATE = ? ";
            str2 += "   AND ENTRY_TIME = ? ";
            // wd is written only when a row exists; false means no row or an exception.
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(entry_date), String.valueOf(entry_time) });
            rec_num = cursor.getCount();
            if (rec_num > 0)
            {
                cursor.moveToFirst();
                for (int i = 0; i < rec_num; i++)
                {
                    wd.setEntryDate(cursor.getString(0));
                    wd.setEntryTime(cursor.getString(1));
                    wd.setWalkValue(cursor.getLong(2));
                    wd.setDalvarenSend(cursor.getInt(3));
                    wd.setDeviceId(cursor.getInt(4));
                    wd.setSubId(cursor.getInt(5));
                    wd.setDeleteFlg(cursor.getInt(6));
                    wd.setSyncEntDatetime(cursor.getString(7));
                    wd.setDataMode(cursor.getInt(8));
                    wd.setSyncKeyDatetime(cursor.getString(9));
                    cursor.moveToNext();
                }
                cursor.close();
                return true;
            }
            else
            {
                cursor.close();
                return false;
            }

        }
        catch (Exception e)
        {
            AppState.logError("Walk DBManager GetData err! msg=" + e.getMessage());
            logError("Walk DBManager GetData err! msg=" + e.getMessage());
            return false;
        }
    }

    // 両DBの日毎の合計値を取得
    public int getWalkSummaries(String fr_entry_date, String to_entry_date, ArrayList<WalkRecord> list_walk)
    {
        int rec_num;
        try
        {
            SQLiteCursor cursor;
            String str2 = "";
            WalkRecord wd;
            str2 += " SELECT ENTRY_DATE, WALK_VALUE, ENTRY_KBN ";
            str2 += " FROM (SELECT ENTRY_DATE, SUM(WALK_VALUE) AS WALK_VALUE, 1 AS ENTRY_KBN ";
            str2 += "       FROM T_WALK_DATA";
            str2 += "       WHERE ENTRY_DATE >= ? AND ENTRY_DATE <= ?";
            str2 += "         AND DELETE_FLG = 0";
            str2 += "       GROUP BY ENTRY_DATE ) ";
            str2 += " UNION ALL ";
            str2 += " SELECT ENTRY_DATE, WALK_VALUE, 2 AS ENTRY_KBN ";
            str2 += " FROM T_WALK_DATA2";
            str2 += " WHERE ENTRY_DATE >= ? AND ENTRY_DATE <= ?";
            str2 += "   AND DELETE_FLG = 0";
            // ORDER BY applies to the whole UNION ALL. Within a date, ENTRY_KBN DESC puts the
            // T_WALK_DATA2 value (2) before the T_WALK_DATA day sum (1), so a date with both
            // yields two records, the T_WALK_DATA2 one first.
            str2 += " ORDER BY ENTRY_DATE, ENTRY_KBN DESC ";
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(fr_entry_date), String.valueOf(to_entry_date),
                    String.valueOf(fr_entry_date), String.valueOf(to_entry_date) });
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                wd = new WalkRecord();
                wd.setEntryDate(cursor.getString(0));
                wd.setWalkValue(cursor.getLong(1));
                wd.setEntryKbn(cursor.getInt(2));
                // Records are appended and the list is not cleared, so the caller's earlier
                // entries stay in front.
                list_walk.add(wd);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return 0;
        }
        // Returns the number of records added, or 0 on an exception, in which case some records
        // may already be in the list.
        return rec_num;
    }

    // 1日の合計値を取得
    public boolean getDayTotal(String entry_date, int[] walk_value)
    {
        SQLiteCursor cursor;
        int rec_num;
        boolean find_flg = false;
        try
        {
            String str2 = "";
            // T_WALK_DATA2 takes precedence: if the date has a live row there, its value is
            // returned, the last one read when there are several, and T_WALK_DATA is not
            // consulted.
            str2 += " SELECT WALK_VALUE " ;
            str2 += " FROM T_WALK_DATA2" ;
            str2 += " WHERE ENTRY_DATE = ?";
            str2 += "   AND DELETE_FLG = 0";
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(entry_date) });
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                walk_value[0] = cursor.getInt(0);
                cursor.moveToNext();
                find_flg = true;
            }
            cursor.close();
            if (find_flg)
            {
                return true;
            }
            else
            {
                str2 = "";
                str2 += " SELECT SUM(WALK_VALUE) " ;
                str2 += " FROM T_WALK_DATA" ;
                str2 += " WHERE ENTRY_DATE = ?";
                str2 += "   AND DELETE_FLG = 0";
                // GROUP BY makes the sum return no row for a date without live rows, so find_flg
                // stays false and walk_value[0] keeps the caller's value. The sum is read with
                // getInt.
                str2 += " GROUP BY ENTRY_DATE " ;
                cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(entry_date) });
                rec_num = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < rec_num; i++)
                {
                    walk_value[0] = cursor.getInt(0);
                    cursor.moveToNext();
                    find_flg = true;
                }
                cursor.close();
                return find_flg;
            }

        }
        catch (Exception e)
        {
            // On an exception the result tells whether a value had already been stored in
            // walk_value[0].
            return find_flg;
        }
    }

    // 測定データの日毎の歩数を取得
    public int getWalkSummaries2(String fr_entry_date, String to_entry_date, ArrayList<WalkRecord> list_walk)
    {
        int rec_num;
        try
        {
            SQLiteCursor cursor;
            String str2 = "";
            WalkRecord wd;
            str2 += " SELECT ENTRY_DATE, WALK_VALUE, 2 AS ENTRY_KBN ";
            str2 += " FROM T_WALK_DATA2";
            str2 += " WHERE ENTRY_DATE >= ? AND ENTRY_DATE <= ?";
            str2 += "   AND DELETE_FLG = 0";
            // Appends one record per live T_WALK_DATA2 row in the inclusive range, tagged 2, in no
            // set order since the query has no ORDER BY.
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(fr_entry_date), String.valueOf(to_entry_date) });
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                wd = new WalkRecord();
                wd.setEntryDate(cursor.getString(0));
                wd.setWalkValue(cursor.getLong(1));
                wd.setEntryKbn(cursor.getInt(2));
                list_walk.add(wd);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return 0;
        }
        return rec_num;
    }

    // 指定日の時間毎の合計値を取得
    public int getHourlyWalkSums(String entry_date, ArrayList<WalkRecord> list_walk)
    {
        int rec_num;
        try
        {
            SQLiteCursor cursor;
            String str2 = "";
            WalkRecord wd;
            str2 += " SELECT ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2), SUM(WALK_VALUE) " ;
            str2 += " FROM T_WALK_DATA" ;
            str2 += " WHERE ENTRY_DATE = ? ";
            str2 += "   AND DELETE_FLG = 0";
            str2 += " GROUP BY ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2) ";
            str2 += " ORDER BY ENTRY_DATE, SUBSTR(ENTRY_TIME, 1, 2) ";
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(entry_date) });
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                wd = new WalkRecord();
                wd.setEntryDate(cursor.getString(0));
                // ENTRY_TIME receives only the two-digit hour, 14 rather than 1400, and WALK_VALUE
                // that hour's live total of merged and source rows together.
                wd.setEntryTime(cursor.getString(1));
                wd.setWalkValue(cursor.getLong(2));
                list_walk.add(wd);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return 0;
        }
        return rec_num;
    }

    // 両DBの日毎の合計値を取得
    public boolean getWalkSummariesSorted(String fr_entry_date, String to_entry_date, ArrayList<WalkRecord> list_walk, boolean asc_flg)
    {
        int rec_num;
        try
        {
            SQLiteCursor cursor;
            String str2 = "";
            WalkRecord wd;
            str2 += " SELECT ENTRY_DATE, WALK_VALUE, ENTRY_KBN ";
            str2 += " FROM (SELECT ENTRY_DATE, SUM(WALK_VALUE) AS WALK_VALUE, 1 AS ENTRY_KBN ";
            str2 += "       FROM T_WALK_DATA";
            str2 += "       WHERE ENTRY_DATE >= ? AND ENTRY_DATE <= ?";
            str2 += "         AND DELETE_FLG = 0";
            str2 += "       GROUP BY ENTRY_DATE ) ";
            str2 += " UNION ALL ";
            str2 += " SELECT ENTRY_DATE, WALK_VALUE, 2 AS ENTRY_KBN ";
            str2 += " FROM T_WALK_DATA2";
            str2 += " WHERE ENTRY_DATE >= ? AND ENTRY_DATE <= ?";
            str2 += "   AND DELETE_FLG = 0";
            // asc_flg only changes the date order; within a date the T_WALK_DATA2 record still
            // comes first.
            if (asc_flg)
            {
                str2 += " ORDER BY ENTRY_DATE, ENTRY_KBN DESC ";
            }
            else
            {
                str2 += " ORDER BY ENTRY_DATE DESC, ENTRY_KBN DESC ";
            }
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(fr_entry_date), String.valueOf(to_entry_date),
                    String.valueOf(fr_entry_date), String.valueOf(to_entry_date) });
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                // A failure on one row is caught so the remaining rows are still read; the method
                // returns true, not a count.
                try
                {
                    wd = new WalkRecord();
                    wd.setEntryDate(cursor.getString(0));
                    wd.setWalkValue(cursor.getLong(1));
                    wd.setEntryKbn(cursor.getInt(2));
                    list_walk.add(wd);
                }
                catch (Exception e)
                {
                    e.getMessage();
                    e.getMessage();
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    // データ期間の最大値、最小値を取得
    public int getMaxMinValue(Date fr_date_ent, Date to_date_ent, int[] max_min_value)
    {
        SQLiteCursor cursor;
        int rec_num;
        try
        {
            // java.util.Date's getYear counts from 1900 and getMonth from 0, hence the offsets.
            int fr_year  = fr_date_ent.getYear() + 1900;
            int fr_month = fr_date_ent.getMonth() + 1;
            int fr_date  = fr_date_ent.getDate();
            int to_year  = to_date_ent.getYear() + 1900;
            int to_month = to_date_ent.getMonth() + 1;
            int to_date  = to_date_ent.getDate();
            String str2 = "";
            str2 += "SELECT MAX(a.WALK_DATA), MIN(a.WALK_DATA) ";
            str2 += " FROM ( ";
            str2 += " SELECT SUM(WALK_VALUE) AS WALK_DATA " ;
            str2 += " FROM T_WALK_DATA" ;
            str2 += " WHERE (ENTRY_DATE >= " ;
            // The bound is year*10000 + month*100 + day, quoted, so month 3 and day 5 give the
            // year followed by 0305; for a four-digit year that is eight digits, compared as text
            // against ENTRY_DATE.
            str2 += " '" + (fr_year * 10000 + fr_month * 100 + fr_date) + "' " ;
            str2 += "   AND ENTRY_DATE <= " ;
            str2 += " '" + (to_year * 10000 + to_month * 100 + to_date) + "') " ;
            str2 += "   AND DELETE_FLG = 0";
            str2 += " GROUP BY ENTRY_DATE) as a";
            cursor = (SQLiteCursor)db.rawQuery(str2,null);
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                // An aggregate without GROUP BY returns one row, so both slots are overwritten
                // from the daily sums, whatever the caller put in them.
                max_min_value[0] = cursor.getInt(0);
                max_min_value[1] = cursor.getInt(1);
                cursor.moveToNext();
            }
            cursor.close();
            // T_WALK_DATA2の値を最大、最小値に含める
            str2 = " SELECT MAX(WALK_VALUE), ";
            str2 += "MIN(WALK_VALUE) ";
            str2 += " FROM T_WALK_DATA2" ;
            str2 += " WHERE (ENTRY_DATE >= " ;
            str2 += " '" + (fr_year * 10000 + fr_month * 100 + fr_date) + "' " ;
            str2 += "   AND ENTRY_DATE <= " ;
            str2 += " '" + (to_year * 10000 + to_month * 100 + to_date) + "') " ;
            str2 += "   AND DELETE_FLG = " + 0;
            cursor = (SQLiteCursor)db.rawQuery(str2,null);
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                // T_WALK_DATA2 values can only widen the range: a larger max or a smaller non-null
                // min replaces the current value. The NULL test on the min keeps an empty
                // T_WALK_DATA2 range from replacing the minimum.
                if (max_min_value[0] < cursor.getInt(0))
                {
                    max_min_value[0] = cursor.getInt(0);
                }
                if (!cursor.isNull(1) && max_min_value[1] > cursor.getInt(1))
                {
                    max_min_value[1] = cursor.getInt(1);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return 0;
        }
        // The return value is 0 on every path; results come back only through max_min_value, which
        // needs at least two elements.
        return 0;
    }

    // 測定データの最大値、最小値を求める
    public int getMaxMinValue2(Date fr_date_ent, Date to_date_ent, int[] max_min_value)
    {
        SQLiteCursor cursor;
        int rec_num;
        try
        {
            int fr_year  = fr_date_ent.getYear() + 1900;
            int fr_month = fr_date_ent.getMonth() + 1;
            int fr_date  = fr_date_ent.getDate();
            int to_year  = to_date_ent.getYear() + 1900;
            int to_month = to_date_ent.getMonth() + 1;
            int to_date  = to_date_ent.getDate();
            // T_WALK_DATA2の値を最大、最小値に含める
            String str2 = " SELECT MAX(WALK_VALUE), ";
            str2 += "MIN(WALK_VALUE) ";
            str2 += " FROM T_WALK_DATA2" ;
            str2 += " WHERE (ENTRY_DATE >= " ;
            str2 += " '" + (fr_year * 10000 + fr_month * 100 + fr_date) + "' " ;
            str2 += "   AND ENTRY_DATE <= " ;
            str2 += " '" + (to_year * 10000 + to_month * 100 + to_date) + "') " ;
            str2 += "   AND DELETE_FLG = 0";
            cursor = (SQLiteCursor)db.rawQuery(str2,null);
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                // Unlike getMaxMinValue, nothing overwrites the array first, so the caller's
                // values are the starting point: with seeds 0 and 10000, T_WALK_DATA2 values of
                // 3000 and 8000 give a max of 8000 and a min of 3000.
                if (max_min_value[0] < cursor.getInt(0))
                {
                    max_min_value[0] = cursor.getInt(0);
                }
                if (!cursor.isNull(1) && max_min_value[1] > cursor.getInt(1))
                {
                    max_min_value[1] = cursor.getInt(1);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {

        }
        // Returns 0 on every path, exceptions included.
        return 0;
    }

    // 指定日の歩数を取得
    public boolean getWalkData2ByDate(String entry_date, WalkRecord wd)
    {
        SQLiteCursor cursor;
        int rec_num;
        try
        {
            String str2 = "";
            str2 += " SELECT * " ;
            str2 += " FROM T_WALK_DATA2 ";
            str2 += " WHERE ENTRY_DATE = ? ";
            // Soft-deleted rows are included and sorted by SYNC_ENT_DATETIME ascending, so wd ends
            // with the most recently stamped row of the date, live or not.
            str2 += " ORDER BY SYNC_ENT_DATETIME " ;
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(entry_date) });
            rec_num = cursor.getCount();
            if (rec_num > 0)
            {
                cursor.moveToFirst();
                for (int i = 0; i < rec_num; i++)
                {
                    wd.setEntryDate(cursor.getString(0));
                    wd.setWalkValue(cursor.getLong(1));
                    wd.setDalvarenSend(cursor.getInt(2));
                    wd.setDeviceId(cursor.getInt(3));
                    wd.setSubId(cursor.getInt(4));
                    wd.setDeleteFlg(cursor.getInt(5));
                    wd.setSyncEntDatetime(cursor.getString(6));
                    wd.setSyncKeyDatetime(cursor.getString(7));
                    cursor.moveToNext();
                }
                cursor.close();
                return true;
            }
            else
            {
                cursor.close();
                return false;
            }

        }
        catch (Exception e)
        {
            AppState.logError("Walk DBManager GetData err! msg=" + e.getMessage());
            return false;
        }
    }

    // 指定期間の歩数データを取得
    public int getWalkDataRange(ArrayList<WalkRecord> walk_list,
                                int fr_year, int fr_month, int fr_date,
                                int to_year, int to_month, int to_date)
    {
        // Passes delete_flg false, so soft-deleted rows are included.
        return queryWalkData(walk_list, fr_year, fr_month, fr_date,
                to_year, to_month, to_date, false, false);
    }

    // 指定期間の歩数データを取得（削除フラグの条件指定可能）
    public int getWalkDataRangeFiltered(ArrayList<WalkRecord> walk_list,
                                int fr_year, int fr_month, int fr_date,
                                int to_year, int to_month, int to_date, boolean deleteFlg)
    {
        // deleteFlg true limits the result to live rows; false includes soft-deleted ones.
        return queryWalkData(walk_list, fr_year, fr_month, fr_date,
                to_year, to_month, to_date, deleteFlg, false);
    }

    // 指定期間の歩数データを取得(共通)
    public int queryWalkData(ArrayList<WalkRecord> walk_list,
                                             int fr_year, int fr_month, int fr_date,
                                             int to_year, int to_month, int to_date, boolean delete_flg, boolean count_flg)
    {
        SQLiteCursor cursor;
        int num_prev;
        int rec_num;
        String prev_entry_date = "";
        String prev_entry_time;
        String str2 = "";
        try
        {
            WalkRecord wd;
            // count_flg chooses between reading rows into walk_list and returning COUNT(*) for the
            // same inclusive date range; the bounds are built as in getMaxMinValue.
            if (!count_flg)
            {
                str2 += " SELECT * " ;
                str2 += " FROM T_WALK_DATA ";
                str2 += " WHERE ENTRY_DATE >= " ;
                str2 += " '" + (fr_year * 10000 + fr_month * 100 + fr_date) + "' " ;
                str2 += "   AND ENTRY_DATE <= " ;
                str2 += " '" + (to_year * 10000 + to_month * 100 + to_date) + "' " ;
                if (delete_flg)
                {
                    str2 += "   AND  DELETE_FLG = 0 " ;
                }
                // Descending date and time, then ascending WALK_VALUE, so rows sharing a date and
                // time arrive together with the largest value last.
                str2 += " ORDER BY ENTRY_DATE desc, ENTRY_TIME desc, WALK_VALUE ";
            }
            else
            {
                str2 += " SELECT COUNT(*) " ;
                str2 += " FROM T_WALK_DATA ";
                str2 += " WHERE ENTRY_DATE >= " ;
                str2 += " '" + (fr_year * 10000 + fr_month * 100 + fr_date) + "' " ;
                str2 += "   AND ENTRY_DATE <= " ;
                str2 += " '" + (to_year * 10000 + to_month * 100 + to_date) + "' " ;
                if (delete_flg)
                {
                    str2 += "   AND  DELETE_FLG = 0 " ;
                }
            }
            cursor = (SQLiteCursor)db.rawQuery(str2,null);
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            if (!count_flg)
            {
                prev_entry_time = "";
                for (int i = 0; i < rec_num; i++)
                {
                    // 同じ日時のデータは後のものに置き換える
                    if (prev_entry_date.equals(cursor.getString(0)) && prev_entry_time.equals(cursor.getString(1)))
                    {
                        // The previous record shares this date and time and is removed before this
                        // one is added, so each group keeps only its largest-value row. rec_num
                        // still counts every cursor row: three rows, two of them at one time, add
                        // two records and return 3.
                        num_prev = walk_list.size() - 1;
                        walk_list.remove(num_prev);
                    }
                    wd = new WalkRecord();
                    wd.setEntryDate(cursor.getString(0));
                    wd.setEntryTime(cursor.getString(1));
                    wd.setWalkValue(cursor.getLong(2));
                    wd.setDalvarenSend(cursor.getInt(3));
                    wd.setDeviceId(cursor.getInt(4));
                    wd.setSubId(cursor.getInt(5));
                    wd.setDeleteFlg(cursor.getInt(6));
                    wd.setSyncEntDatetime(cursor.getString(7));
                    wd.setDataMode(cursor.getInt(8));
                    wd.setSyncKeyDatetime(cursor.getString(9));
                    walk_list.add(wd);
                    prev_entry_date = cursor.getString(0);
                    prev_entry_time = cursor.getString(1);
                    cursor.moveToNext();
                }
            }
            else
            {
                // In count mode the single COUNT(*) value replaces rec_num and walk_list is not
                // touched.
                rec_num = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return 0;
        }
        // 0 on an exception, with any records already added left in the list.
        return rec_num;
    }

    // 測定データの取得
    public int getWalkData2Span(ArrayList<WalkRecord> walk_list,
                                int fr_year, int fr_month, int fr_date,
                                int to_year, int to_month, int to_date)
    {
        // Includes soft-deleted rows.
        return queryWalkData2(walk_list, fr_year, fr_month, fr_date,
                to_year, to_month, to_date, false);
    }

    // 測定データの取得(共通)
    public int queryWalkData2(ArrayList<WalkRecord> walk_list,
                                              int fr_year, int fr_month, int fr_date,
                                              int to_year, int to_month, int to_date,
                                              boolean delete_flg)
    {
        SQLiteCursor cursor;
        int rec_num;
        try
        {
            String str2 = "";
            str2 += " SELECT * " ;
            str2 += " FROM T_WALK_DATA2 ";
            str2 += " WHERE ENTRY_DATE >= " ;
            str2 += " '" + (fr_year * 10000 + fr_month * 100 + fr_date) + "' " ;
            str2 += "   AND ENTRY_DATE <= " ;
            str2 += " '" + (to_year * 10000 + to_month * 100 + to_date) + "' " ;
            // delete_flg true limits to live rows. Rows are appended newest date first, with no
            // set order within a date.
            if (delete_flg)
            {
                str2 += "   AND  DELETE_FLG = 0 " ;
            }
            str2 += " ORDER BY ENTRY_DATE desc" ;
            cursor = (SQLiteCursor)db.rawQuery(str2,null);
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rec_num; i++)
            {
                WalkRecord wd = new WalkRecord();
                wd.setEntryDate(cursor.getString(0));
                wd.setWalkValue(cursor.getLong(1));
                wd.setDalvarenSend(cursor.getInt(2));
                wd.setDeviceId(cursor.getInt(3));
                wd.setSubId(cursor.getInt(4));
                wd.setDeleteFlg(cursor.getInt(5));
                wd.setSyncEntDatetime(cursor.getString(6));
                wd.setSyncKeyDatetime(cursor.getString(7));
                walk_list.add(wd);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return 0;
        }
        return rec_num;
    }

    // 未送信データを取得
    public int getSendTargets(ArrayList<WalkRecord> walk_list)
    {
       // Appends every unsent live row and returns their number.
       return querySendTargets(walk_list, false);
    }

    // 未送信データを取得（共通）
    public int querySendTargets(ArrayList<WalkRecord> walk_list, boolean count_flg)
    {
        SQLiteCursor cursor;
        int rec_num;
        try
        {
            String str2 = "";
            str2 += " SELECT * " ;
            str2 += " FROM T_WALK_DATA ";
            // Unsent rows are those with DALVAREN_SEND at its default or pending value; soft-deleted
            // rows are excluded. With count_flg the list is left untouched and only the row count
            // is returned.
            str2 += " WHERE (DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_DEFAULT + " " ;
            str2 += "  OR DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_PENDING + ") " ;
            str2 += "   AND DELETE_FLG = 0";
            str2 += " ORDER BY ENTRY_DATE desc, ENTRY_TIME desc";
            cursor = (SQLiteCursor)db.rawQuery(str2,null);
            rec_num = cursor.getCount();
            // count_flg only skips filling the list; the count comes from the same full query.
            if (!count_flg)
            {
                cursor.moveToFirst();
                for (int i = 0; i < rec_num; i++)
                {
                    WalkRecord wd = new WalkRecord();
                    wd.setEntryDate(cursor.getString(0));
                    wd.setEntryTime(cursor.getString(1));
                    wd.setWalkValue(cursor.getLong(2));
                    wd.setDalvarenSend(cursor.getInt(3));
                    wd.setDeviceId(cursor.getInt(4));
                    wd.setSubId(cursor.getInt(5));
                    wd.setDeleteFlg(cursor.getInt(6));
                    wd.setSyncEntDatetime(cursor.getString(7));
                    wd.setDataMode(cursor.getInt(8));
                    wd.setSyncKeyDatetime(cursor.getString(9));
                    walk_list.add(wd);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return 0;
        }
        return rec_num;
    }

    // 未送信測定データを取得
    public int getSendTargets2(ArrayList<WalkRecord> walk_list)
    {
        return querySendTargets2(walk_list, false);
    }

    // 未送信測定データを取得（共通）
    public int querySendTargets2(ArrayList<WalkRecord> walk_list, boolean count_flg)
    {
        SQLiteCursor cursor;
        int rec_num;
        try
        {
            WalkRecord wd;
            String str2 = "";
            str2 += " SELECT * " ;
            str2 += " FROM T_WALK_DATA2 ";
            // The same selection on T_WALK_DATA2: default or pending send flag, live rows only,
            // newest date first, read with T_WALK_DATA2's own column positions.
            str2 += " WHERE (DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_DEFAULT + " " ;
            str2 += "  OR DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_PENDING + ") " ;
            str2 += "   AND DELETE_FLG = 0";
            str2 += " ORDER BY ENTRY_DATE desc";
            cursor = (SQLiteCursor)db.rawQuery(str2,null);
            rec_num = cursor.getCount();
            if (!count_flg)
            {
                cursor.moveToFirst();
                for (int i = 0; i < rec_num; i++)
                {
                    wd = new WalkRecord();
                    wd.setEntryDate(cursor.getString(0));
                    wd.setWalkValue(cursor.getLong(1));
                    wd.setDalvarenSend(cursor.getInt(2));
                    wd.setDeviceId(cursor.getInt(3));
                    wd.setSubId(cursor.getInt(4));
                    wd.setDeleteFlg(cursor.getInt(5));
                    wd.setSyncEntDatetime(cursor.getString(6));
                    wd.setSyncKeyDatetime(cursor.getString(7));
                    walk_list.add(wd);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return 0;
        }
        return rec_num;
    }

    // 未送信のデータを取得
    public int getNotSendData(ArrayList<WalkRecord> walk_list, String fr_sync_ent_date, String to_sync_ent_date, boolean count_flg)
    {
        // max_count -1 means no LIMIT, because the limit is added only for values above 0.
        return getNotSendDataLimited(walk_list, fr_sync_ent_date, to_sync_ent_date, count_flg, -1);
    }

    // 未送信のデータを取得（最大数指定可能）
    public int getNotSendDataLimited(ArrayList<WalkRecord> walk_list, String fr_sync_ent_date, String to_sync_ent_date, boolean count_flg, int max_count)
    {
        // An empty ex_key adds no exclusion clause.
        return queryNotSendData(walk_list, fr_sync_ent_date, to_sync_ent_date, count_flg, max_count, "");
    }


    // 未送信のデータを取得（同期日時の範囲、対象除外キー指定可能）
    public int queryNotSendData(ArrayList<WalkRecord> walk_list,
                                                String fr_sync_ent_date,
                                                String to_sync_ent_date,
                                                        boolean count_flg,
                                                int max_count,
                                                String ex_key)
    {
        String str2;
        SQLiteCursor cursor;
        int rec_num;
        try
        {
            if (!count_flg)
            {
                str2 = "";
                str2 += " SELECT * " ;
                str2 += " FROM T_WALK_DATA ";
                str2 += " WHERE (DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_DEFAULT + " " ;
                // This uses DALVAREN_SEND_PENDING2, not DALVAREN_SEND_PENDING, and has no DELETE_FLG
                // filter, so soft-deleted rows are returned too. The SYNC_ENT_DATETIME range
                // includes the start and excludes the end.
                str2 += "  OR DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_PENDING2 + ") " ;
                str2 += "   AND (SYNC_ENT_DATETIME >= ? " ;
                str2 += "   AND  SYNC_ENT_DATETIME <  ?) " ;
                // ex_key is pasted into NOT IN ( ) as written, so it must be a comma-separated
                // list of quoted SQL string literals, each a date followed by a time in the
                // ENTRY_DATE || ENTRY_TIME form.
                if (!ex_key.equals(""))
                {
                    // 除外キーを指定する場合
                    str2 += " AND ENTRY_DATE || ENTRY_TIME NOT IN ( " + ex_key + ") ";
                }
                str2 += " ORDER BY ENTRY_DATE , ENTRY_TIME";
                // LIMIT applies after the ascending date and time order, so the oldest max_count
                // rows come back; zero or a negative value returns all.
                if (max_count > 0)
                {
                    // 件数制限
                    str2 += " LIMIT " + max_count ;
                }
            }
            else
            {
                str2 = "";
                str2 += " SELECT COUNT(*) " ;
                str2 += " FROM T_WALK_DATA ";
                str2 += " WHERE (DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_DEFAULT + " " ;
                // The count query uses the same filters but ignores max_count, so it can exceed
                // what a limited list call returns.
                str2 += "  OR DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_PENDING2 + ") " ;
                str2 += "   AND (SYNC_ENT_DATETIME >= ? " ;
                str2 += "   AND  SYNC_ENT_DATETIME <  ?) " ;
                if (!ex_key.equals(""))
                {
                    // 除外キーを指定する場合
                    str2 += " AND ENTRY_DATE || ENTRY_TIME NOT IN ( " + ex_key + ") ";
                }
            }
            // Both range bounds are bound as strings, so SYNC_ENT_DATETIME is compared as text.
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(fr_sync_ent_date), String.valueOf(to_sync_ent_date) });
            rec_num = cursor.getCount();
            cursor.moveToFirst();
            if (!count_flg)
            {
                for (int i = 0; i < rec_num; i++)
                {
                    WalkRecord wd = new WalkRecord();
                    wd.setEntryDate(cursor.getString(0));
                    wd.setEntryTime(cursor.getString(1));
                    wd.setWalkValue(cursor.getLong(2));
                    wd.setDalvarenSend(cursor.getInt(3));
                    wd.setDeviceId(cursor.getInt(4));
                    wd.setSubId(cursor.getInt(5));
                    wd.setDeleteFlg(cursor.getInt(6));
                    wd.setSyncEntDatetime(cursor.getString(7));
                    wd.setDataMode(cursor.getInt(8));
                    wd.setSyncKeyDatetime(cursor.getString(9));
                    walk_list.add(wd);
                    cursor.moveToNext();
                }
            }
            else
            {
                rec_num = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            AppState.logError("DBManager GetWalkDataNotSendKikanData err! msg=" + e.getMessage());
            return 0;
        }
        return rec_num;
    }

    // 未送信データを取得
    public int getNotSendData2(ArrayList<WalkRecord> walk_list, String fr_sync_ent_date, String to_sync_ent_date)
    {
        return queryNotSendData2(walk_list, fr_sync_ent_date, to_sync_ent_date, false);
    }

    // 未送信データを取得（共通）
    public int queryNotSendData2(ArrayList<WalkRecord> walk_list, String fr_sync_ent_date, String to_sync_ent_date, boolean count_flg)
    {
        SQLiteCursor cursor;
        int rec_num;
        try
        {
            WalkRecord wd;
            String str2 = "" ;
            str2 += " SELECT * " ;
            str2 += " FROM T_WALK_DATA2 ";
            // The same DALVAREN_SEND and range rules as queryNotSendData apply. Soft-deleted rows are
            // included, which is how rows marked by markWalkData2Deleted are found.
            str2 += " WHERE (DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_DEFAULT + " " ;
            str2 += "  OR DALVAREN_SEND = " + ActivityType.DALVAREN_SEND_PENDING2 + ") " ;
            str2 += "   AND (SYNC_ENT_DATETIME >= ? " ;
            str2 += "   AND  SYNC_ENT_DATETIME <  ?) " ;
            // No exclusion key or limit here; rows come newest date first, and count_flg only
            // skips filling the list.
            str2 += " ORDER BY ENTRY_DATE desc" ;
            cursor = (SQLiteCursor)db.rawQuery(str2, new String[] { String.valueOf(fr_sync_ent_date), String.valueOf(to_sync_ent_date) });
            rec_num = cursor.getCount();
            if (!count_flg)
            {
                cursor.moveToFirst();
                for (int i = 0; i < rec_num; i++)
                {
                    wd = new WalkRecord();
                    wd.setEntryDate(cursor.getString(0));
                    wd.setWalkValue(cursor.getLong(1));
                    wd.setDalvarenSend(cursor.getInt(2));
                    wd.setDeviceId(cursor.getInt(3));
                    wd.setSubId(cursor.getInt(4));
                    wd.setDeleteFlg(cursor.getInt(5));
                    wd.setSyncEntDatetime(cursor.getString(6));
                    wd.setSyncKeyDatetime(cursor.getString(7));
                    walk_list.add(wd);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            AppState.logError("DBManager GetWalkDataNotSendKikanData2 err! msg=" + e.getMessage());
            return 0;
        }
        return rec_num;
    }

    // DEVICE_IDが0のデータのDeviceIdを更新
    public boolean updateDeviceId(int deviceid)
    {
        try
        {
            // Replaces DEVICE_ID 0, as written by replaceWalkData2 and convertEntry, with the
            // given id in both tables. The two updates run separately without a transaction, so if
            // the second throws the first stays applied and false is returned.
            String str2 = "UPDATE T_WALK_DATA " ;
            str2 += " SET DEVICE_ID = " + deviceid + " ";
            str2 += " WHERE DEVICE_ID = 0 ";
            db.execSQL(str2);
            str2 = "UPDATE T_WALK_DATA2 " ;
            str2 += " SET DEVICE_ID = " + deviceid + " ";
            str2 += " WHERE DEVICE_ID = 0 ";
            db.execSQL(str2);
        }
        catch(Exception e)
        {
            AppState.logError("Walk_DBManager UpdateDeviceID err!! msg=" + e.getMessage());
            return false;
        }
        return true;
    }

    // 先頭が'00000'の同期キーをDEVICE_IDとENTRY_DATEから作り直す
    public boolean updateSyncKeyDateTime(int deviceid)
    {
        try
        {
            // Rebuilds keys that begin with '00000' as a five-digit DEVICE_ID followed by a
            // twelve-character ENTRY_DATE.
            String str2 = "UPDATE T_WALK_DATA2 " ;
            str2 += " SET SYNC_KEY_DATETIME = ";
            // substr('0000'||DEVICE_ID, length(DEVICE_ID), 5) left-pads to five digits: DEVICE_ID
            // 7 gives '00007' read from position 1, and 123 gives '0000123' read from position 3,
            // which is '00123'.
            str2 += "((substr('0000'||DEVICE_ID,length(DEVICE_ID),5)) || ";
            // The date is padded the same way to twelve characters: eleven zeros plus an
            // 8-character ENTRY_DATE read from position 8 give four zeros and the date, for a
            // 17-character key.
            str2 += "(substr('00000000000'||ENTRY_DATE,length(ENTRY_DATE),12))) ";
            // While DEVICE_ID is still 0 the new key starts with '00000' again and is rebuilt on
            // every call; calling updateDeviceId first with an id from 1 to 99999 gives a key this
            // filter no longer selects.
            str2 += "WHERE substr(SYNC_KEY_DATETIME, 1, 5) = '00000'";
            db.execSQL(str2);
        }
        catch(Exception e)
        {
            AppState.logError("Walk_DBManager UpdateSyncKeyDateTime err!! msg=" + e.getMessage());
            return false;
        }
        return true;
    }
}
