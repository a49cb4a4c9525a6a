/*
 * Maps rows of the M_BASAL table to objects and back. Static helpers give the schema as column
 * names, types, CREATE and DROP statements and sample rows written as SQL literals. Instance
 * methods read rows through readFromCursor and write them with insert. Received data flows from
 * updateFromSmbgReceived, which splits a delimited string into records, to applySmbgRecord, which
 * replaces the matching M_BASAL row and all its BasalRecord detail rows inside a transaction.
 * Reads query AppState.mainDb, while M_BASAL inserts and deletes use the database passed in.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * One row of M_BASAL. deviceId, subId, dalvarenSend and syncEntDatetime are not declared here; they
 * are inherited from RecordBase.
 */
public class BasalSetting extends RecordBase {
    private int basalId;
    private int stopKbn;
    private String basalName;

    /**
     * Evaluated once at class load from getColumnNames, so it is 7 as long as that array and the
     * table layout agree.
     */
    private static final int COLUMN_COUNT = getColumnNames().length;

    /**
     * Order matches getColumnTypes, getCreateTableSql and the positional reads in readFromCursor;
     * changing one without the others shifts every column index.
     */
    public static String[] getColumnNames() {
        return new String[]{
                "BASAL_ID",                  // 1:
                "BASAL_NAME",                  // 2:
                "STOP_KBN",                  // 3:
                "DALVAREN_SEND",                  // 4:
                "DEVICE_ID",                  // 5:
                "SUB_ID",                  // 6:
                "SYNC_ENT_DATETIME",                  // 7:
        };
    }

    /**
     * The first three columns only, matching the layout of getCreateTableShortSql and
     * getSampleShortRows.
     */
    public static String[] getSummaryColumnNames() {
        return new String[]{
                "BASAL_ID",                  // 1:
                "BASAL_NAME",                  // 2:
                "STOP_KBN",                  // 3:
        };
    }

    public static String[] getColumnTypes() {
        return new String[]{
                "INTEGER PRIMARY KEY",
                "TEXT",    // BASAL_NAME
                "INTEGER", // STOP_KBN
                "INTEGER", // DALVAREN_SEND
                "INTEGER", // DEVICE_ID
                "INTEGER", // SUB_ID
                "TEXT",     // SYNC_ENT_DATETIME
        };
    }

    /**
     * With SELECT *, the column positions built here are the indexes 0 to 6 that readFromCursor
     * reads by position.
     */
    public static String getCreateTableSql() {
        String sql = "";

        sql += " CREATE TABLE M_BASAL  ( ";

        sql += "     BASAL_ID      INTEGER PRIMARY KEY, ";
        sql += "     BASAL_NAME    TEXT, ";
        sql += "     STOP_KBN      INTEGER, ";
        sql += "     DALVAREN_SEND    INTEGER, ";
        sql += "     DEVICE_ID     INTEGER, ";
        sql += "     SUB_ID        INTEGER, ";
        sql += "     SYNC_ENT_DATETIME TEXT ";

        sql += " ) ";

        return sql;
    }

    /**
     * Three-column variant: rows in this form carry no DALVAREN_SEND, DEVICE_ID, SUB_ID or
     * SYNC_ENT_DATETIME.
     */
    public static String getCreateTableShortSql() {
        String sql = "";

        sql += " CREATE TABLE M_BASAL  ( ";

        sql += "     BASAL_ID      INTEGER PRIMARY KEY, ";
        sql += "     BASAL_NAME    TEXT, ";
        sql += "     STOP_KBN      INTEGER ";

        sql += " ) ";

        return sql;
    }

    public static String getDropTableSql() {
        return " DROP TABLE M_BASAL ";
    }

    /**
     * Values are SQL literals, so text is quoted ('' is an empty string) and numbers are bare. Ids
     * 1, 2 and 3 get STOP_KBN 1 and id 9 gets 0; these are the same four ids for which
     * readFromCursor supplies a label.
     */
    public static String[][] getSampleFullRows() {
        String basalName = "''";
        String stopKbn = String.valueOf(1);
        String dalvarenSend = String.valueOf(1);
        String deviceId = String.valueOf(0);
        String subId = String.valueOf(0);
        // SYNC_ENT_DATETIME is TEXT, so range queries and MAX compare it character by character,
        // and values only order correctly when they share this fixed width of digits.
        String syncEntDatetime = "'20130101000000000'";

        String[][] rows = new String[][]{
                {"1", basalName, stopKbn, dalvarenSend, deviceId, subId, syncEntDatetime},
                {"2", basalName, stopKbn, dalvarenSend, deviceId, subId, syncEntDatetime},
                {"3", basalName, stopKbn, dalvarenSend, deviceId, subId, syncEntDatetime},
                {"9", basalName, String.valueOf(0), dalvarenSend, deviceId, subId, syncEntDatetime}
        };

        return rows;
    }

    public static String[][] getSampleShortRows() {
        String basalName = "''";
        String stopKbn = String.valueOf(1);

        String[][] rows = new String[][]{
                {"1", basalName, stopKbn},
                {"2", basalName, stopKbn},
                {"3", basalName, stopKbn},
                {"9", basalName, String.valueOf(0)}
        };

        return rows;
    }

    public static int getColumnCount() {
        return COLUMN_COUNT;
    }

    public static String getTableName() {
        return "M_BASAL";
    }

    /**
     * SMBG機器で登録された項目でローカルデータを更新（登録/削除＝全削除/登録）
     */
    public static int updateFromSmbgReceived(SQLiteDatabase db, String basalSettingString) {
        int result = 0;		// 処理件数のカウントに使用

        try
        {
            //
            // M_BASAL
            //
            // The limit of -1 keeps trailing empty parts, so "a;;b;;c;;" gives 4 elements. Any
            // count other than exactly 4 processes nothing and returns 0.
            String[] basalSettingList = basalSettingString.split(";;", -1);
            // M_BASALのいずれかがnull設定の場合
            if (basalSettingList.length != 4) {
                return result;
            }

            for (int basalSettingIndex = 0; basalSettingIndex < basalSettingList.length; basalSettingIndex++) {
                String detailString = basalSettingList[basalSettingIndex];
                // Without a limit, split drops trailing empty parts. A record whose last field is
                // empty, such as "1,,,,1,,x,,0,,0,,", yields 6 parts and is skipped here.
                String[] detailStrList = detailString.split(",,");
                // M_BASALの不要なデータは対象外
                if (detailStrList.length != 7) {
                    continue;
                }
                // applySmbgRecord returns 1 or 0, so the sum counts the records written
                // successfully.
                int processCount = applySmbgRecord(db, detailStrList);
                result += processCount;
            }
        }
        catch (Exception ex)
        {
            // それまでの処理件数を返す
            AppState.logError("M_BASAL Update_FromeSMBGReceived err! msg=" + ex.getMessage());
        }
        // Ranges from 0 to 4. A null basalSettingString lands in the catch block and returns 0.
        return result;
    }

    /**
     *
     * @param db			DB
     * @param inputStrList	basalId ,, basalName ,, stopKbn ,, basalRecordString ,, deviceId ,, subId ,, syncEntDatetime
     * @return
     *  1：SMBG機器からのデータ受信データを正常に処理した
     *  0：SMBG機器からのデータ受信データが不正だった（登録されなかった）
     */
    public static int applySmbgRecord(SQLiteDatabase db, String[] inputStrList) {
        int result = 1;			// 1が返った場合、正常に登録された

        try {
            // 入力データ件数が不正な場合には処理しない
            if (inputStrList.length != 7) {
                result = 0;
                return result;
            }
            // The delete and insert of the M_BASAL row run inside this transaction and only become
            // permanent once setTransactionSuccessful is reached.
            db.beginTransaction();

            // Fields 0, 2, 4 and 5 must be decimal integers. A NumberFormatException goes to the
            // catch, which returns 0 and ends the transaction without marking it successful.
            int basalId = Integer.parseInt(inputStrList[0]);
            int deviceId = Integer.parseInt(inputStrList[4]);
            int subId = Integer.parseInt(inputStrList[5]);
            String syncEntDatetime = inputStrList[6];

            //
            // M_BASAL
            //
            BasalSetting basalSetting = new BasalSetting();
            basalSetting.setBasalId(basalId);
            // Field 1 of the input is not read, and the stored name is derived from an empty
            // string. When the row is loaded, readFromCursor replaces whatever name is stored with
            // a label.
            basalSetting.setBasalName(UrlEncodeUtil.unpadSeparators(""));
            basalSetting.setStopKbn(Integer.parseInt(inputStrList[2]));
            basalSetting.setDeviceId(deviceId);
            basalSetting.setSubId(subId);
            basalSetting.setDalvarenSend(1);
            basalSetting.setSyncEntDatetime(syncEntDatetime);
            // 該当基礎インクレコードがあれば削除する。
            basalSetting.deleteFromDb(db);
            // SQLiteDatabase.insert returns -1 instead of throwing on a key conflict, so the
            // delete above is what lets an existing BASAL_ID be replaced.
            basalSetting.insert(db);

            //
            // M_BASAL_DETAIL
            //
            String[] basalRecordGroup = inputStrList[3].split("::", -1);
            // まずは現在の分を全部消す
            BasalRecord basalRecord = new BasalRecord();
            basalRecord.setBasalId(basalId);
            // Clears all detail rows for this basalId before the new ones are added. Detail rows
            // are written through AppState.mainDb, not through db.
            basalRecord.delete(AppState.mainDb);
            // 新しく更新する
            for (int detailIndex = 0; detailIndex < basalRecordGroup.length; detailIndex++) {
                String detailString = basalRecordGroup[detailIndex];
                String[] basalDetailList = detailString.split("__", -1);
                BasalRecord detailBasalRecord = new BasalRecord();
                // Each detail entry carries its own basalId, which is used as given rather than
                // taken from field 0.
                detailBasalRecord.setBasalId(Integer.parseInt(basalDetailList[0]));
                detailBasalRecord.setIndexNo(Integer.parseInt(basalDetailList[1]));
                detailBasalRecord.setStartTime(basalDetailList[2]);
                detailBasalRecord.setInsulinRate(Double.parseDouble(basalDetailList[3]));
                detailBasalRecord.insert(AppState.mainDb);
            }
            // Reached only when every parse and write above completed without throwing.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            result = 0;
            AppState.logError("M_INSULIN Update_FromeSMBGReceived err! msg=" + ex.getMessage());
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Deletes by the current basalId field, so setBasalId must be called first; errors are
     * ignored.
     */
    public void deleteFromDb(SQLiteDatabase db) {
        try {
            db.execSQL("DELETE FROM M_BASAL " + " WHERE BASAL_ID = " + basalId);
        } catch (Exception ex) {
        }
    }

    /**
     * BASAL_ID is the primary key, so at most one row matches. If none does, the fields keep their
     * prior values and the method still returns true; false only means the query or read threw.
     */
    public boolean loadById() {
        boolean result;

        try {
            String sql =
                    " SELECT * "
                            + "   FROM M_BASAL "
                            + " WHERE BASAL_ID = " + basalId
                            + " ";

            SQLiteCursor cr = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);

            int count = cr.getCount();
            cr.moveToFirst();

            for (int index = 0; index < count; index++) {
                this.readFromCursor(cr);
                cr.moveToNext();
            }
            cr.close();
            result = true;
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * entries is cleared before filling and ends up ordered by BASAL_ID; an empty table gives an
     * empty list and true.
     */
    public boolean loadAll(ArrayList<BasalSetting> entries) {
        boolean result;

        try {
            String sql =
                    " SELECT * "
                            + "   FROM M_BASAL "
                            + " ORDER BY BASAL_ID ";

            SQLiteCursor cr = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);

            int count = cr.getCount();
            cr.moveToFirst();

            entries.clear();
            for (int index = 0; index < count; index++) {
                BasalSetting entry = new BasalSetting();
                entry.readFromCursor(cr);

                entries.add(entry);
                cr.moveToNext();
            }
            result = true;
            cr.close();
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * The range is half-open: fromDatetime is inclusive and toDatetime exclusive, compared as
     * text. String.valueOf turns a null bound into the text "null".
     */
    public boolean loadByDatetimeRange(ArrayList<BasalSetting> entries,
                                       String fromDatetime, String toDatetime) {
        boolean result;

        try {
            String sql = " SELECT * "
                    + "   FROM M_BASAL "
                    + "  WHERE (SYNC_ENT_DATETIME >= ? "
                    + "     AND  SYNC_ENT_DATETIME <  ?) "
                    + "  ORDER BY BASAL_ID ";

            SQLiteCursor cr = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    new String[]{String.valueOf(fromDatetime), String.valueOf(toDatetime)});

            int count = cr.getCount();
            cr.moveToFirst();

            entries.clear();
            for (int index = 0; index < count; index++) {
                BasalSetting entry = new BasalSetting();
                entry.readFromCursor(cr);

                entries.add(entry);
                cr.moveToNext();
            }
            result = true;
            cr.close();
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * Joins the latest SYNC_ENT_DATETIME of each BASAL_ID, in id order, with ";;", the same
     * separator updateFromSmbgReceived splits on. Ids 1 and 2 with times A and B give "A;;B". An
     * empty table gives "", as does any failure.
     */
    public String getLatestSyncTimes() {
        String result;

        try {
            String sql = " SELECT BASAL_ID, MAX(SYNC_ENT_DATETIME) "
                    + "   FROM M_BASAL"
                    + " GROUP BY BASAL_ID ORDER BY BASAL_ID";

            SQLiteCursor cr = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);

            int count = cr.getCount();
            cr.moveToFirst();

            String timeString = "";
            for (int index = 0; index < count; index++) {
                if (timeString.equals("")) {
                    timeString = cr.getString(1);
                } else {
                    timeString += ";;" + cr.getString(1);
                }
                cr.moveToNext();
            }
            result = timeString;
            cr.close();
        } catch (Exception ex) {
            result = "";
        }

        return result;
    }

    /**
     * MAX without GROUP BY always returns one row, so the loop reads that row. When no row has
     * baseId, that value is SQL NULL and getString gives null rather than "-1"; "-1" comes back
     * only when the query throws.
     */
    public String getLatestSyncTime(int baseId) {
        String result;
        try {
            String sql = " SELECT MAX(SYNC_ENT_DATETIME) "
                    + "   FROM M_BASAL"
                    + " WHERE BASAL_ID = " + baseId;

            SQLiteCursor cr = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);

            int count = cr.getCount();
            cr.moveToFirst();

            String time = "-1";
            for (int index = 0; index < count; index++) {
                time = cr.getString(0);
            }
            result = time;
            cr.close();
        } catch (Exception ex) {
            result = "-1";
        }

        return result;
    }

    public void insert(SQLiteDatabase db) {
        try {
            ContentValues cv = new ContentValues();

            cv.put("BASAL_ID", basalId);
            cv.put("BASAL_NAME", basalName);
            cv.put("STOP_KBN", stopKbn);
            cv.put("DEVICE_ID", deviceId);
            cv.put("SUB_ID", subId);
            cv.put("DALVAREN_SEND", dalvarenSend);
            cv.put("SYNC_ENT_DATETIME", syncEntDatetime);

            // Only exceptions reach the log. A row rejected by a constraint, such as a duplicate
            // BASAL_ID, makes this call return -1 without logging.
            db.insert("M_BASAL", null, cv);
        } catch (Exception ex) {
            AppState.logError("M_BASAL Insert err! err=" + ex.getMessage());
        }
    }

    /**
     * @return the basalId
     */
    public int getBasalId() {
        return basalId;
    }

    /**
     * Gives RecordBase the key column name of M_BASAL, not the value of the inherited subId field.
     */
    @Override
    String getSubId() {
        return "BASAL_ID";
    }

    /**
     * @return the basalName
     */
    public String getBasalName() {
        return basalName;
    }

    /**
     * @return the stopKbn
     */
    public int getStopKbn() {
        return stopKbn;
    }

    /**
     * @param basalId the basalId to set
     */
    public void setBasalId(int basalId) {
        this.basalId = basalId;
    }

    /**
     * @param basalName the basalName to set
     */
    public void setBasalName(String basalName) {
        this.basalName = basalName;
    }

    /**
     * @param stopKbn the stopKbn to set
     */
    public void setStopKbn(int stopKbn) {
        this.stopKbn = stopKbn;
    }
    /**
     * DB から読み込んだものを各カラムにセットする
     * @param cr
     */
    public void readFromCursor(SQLiteCursor cr) {
        // Reads by position, so the cursor must come from SELECT * on the seven-column table. An
        // exception part way through leaves earlier fields set and later ones unchanged.
        try {
            // 1: BASAL_ID
            basalId = cr.getInt(0);
            // 2: BASAL_NAME
            basalName = cr.getString(1);
            // BASAL_NAMEの初期値
            String str = "";
            // The BASAL_NAME just read is discarded. Ids 1, 2, 3 and 9 get their string resource
            // label, and every other id gets an empty name.
            switch (basalId) {
                case 1:
                    str = AppState.appContext.getResources().getString(StringIds.basal1Label);
                    break;
                case 2:
                    str = AppState.appContext.getResources().getString(StringIds.basal2Label);
                    break;
                case 3:
                    str = AppState.appContext.getResources().getString(StringIds.basal3Label);
                    break;
                case 9:
                    str = AppState.appContext.getResources().getString(StringIds.basal9Label);
                    break;
                default:
                    break;
            }
            basalName = str;
            // 3: STOP_KBN
            stopKbn = cr.getInt(2);

            // 4: DALVAREN_SEND
            dalvarenSend = cr.getInt(3);
            // 5: DEVICE_ID
            deviceId = cr.getInt(4);
            // 6: SUB_ID
            subId = cr.getInt(5);
            // 7: SYNC_ENT_DATETIME
            syncEntDatetime = cr.getString(6);

        } catch (Exception ex) { }
    }
}
