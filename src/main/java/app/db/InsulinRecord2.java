/*
 * Maps the SQLite table M_INSULIN to and from record objects; its default and received contents
 * are five insulin entries, each with a name, a default display value, a color and sync columns.
 * Static methods supply the schema and localized default rows whose values carry prefixes that
 * insertRows decodes into typed binds. Instance methods read rows into the fields by column
 * position through readFromCursor, using AppState.mainDb. They write rows back through insert,
 * update and deleteAll on a passed database. updateFromSmbg replaces the whole table from a
 * received 23-element string array inside one transaction.
 */
package app.db;

import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 *
 * インスリンレコードクラス
 * SQLiteテーブルM_INSULINにアクセスするクラス。
 *
 */
public class InsulinRecord2 extends RecordBase {

    /**
     * Default display value given to the first default row (ID 1). It is read when defaultRows
     * runs, so a change made before that call shows up in the rows it builds.
     */
    public static int ultraFastDefaultDisp = 1;

    /**
     * Default display value given to default rows 2 to 5.
     */
    public static int otherDefaultDisp = 0;

    /**
     * 列名
     */
    public static String[] columnNames() {
        // This order must match the CREATE statement and each default row. insertRows binds values
        // by position against these names, and readFromCursor reads SELECT * columns by index 0 to
        // 8.
        final String[] sColNames = {
                "ID",
                "INSULIN_NAME",
                "DEFAULT_DISP",
                "COLOR",
                "DALVAREN_SEND",
                "DEVICE_ID",
                "SUB_ID",
                "SYNC_ENT_DATETIME",
                "HOTCODE"
        };
        return sColNames;
    }

    /**
     * 各列の型
     */
    public static String[] columnTypes() {
        // One type per entry of columnNames, at the same index; keep the two arrays the same
        // length.
        final String[] sColTypes = {
                "INTEGER PRIMARY KEY",
                "TEXT",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "INTEGER",
                "TEXT",
                "TEXT"
        };
        return sColTypes;
    }

    /**
     * テーブル定義生成用Create文
     */
    public static String createTableSql() {
        // The column order here fixes the order of SELECT * results, which readFromCursor relies
        // on.
        return
                " CREATE TABLE " + getTableName() + "  (" +
                        "      ID                             INTEGER PRIMARY KEY," +
                        "      INSULIN_NAME                   TEXT," +
                        "      DEFAULT_DISP                   INTEGER," +
                        "      COLOR                          INTEGER," +

                        //以下ESMBG連携項目
                        "      DALVAREN_SEND    INTEGER," +
                        "      DEVICE_ID     INTEGER," +
                        "      SUB_ID        INTEGER," +
                        "      SYNC_ENT_DATETIME TEXT," +
                        "      HOTCODE TEXT" +
                        "   ) ";
    }

    /**
     * 初期タグ１～５の設定
     */
    public static String[][] defaultRows() {

        String sInsulinUltraFast;
        String sInsulinFast;
        String sInsulinLong;
        String sInsulinMix;
        String sInsulin5;

        // Locale checks run in order and the first matching language wins; any language not listed
        // falls back to English names. Every name keeps its enclosing single quotes so that
        // insertRows binds it as text.
        final Context c = AppState.appContext;
        if (AppState.isLocaleLanguage("ja")) {
            sInsulinUltraFast = "'超速効型'";
            sInsulinFast = "'速効型'";
            sInsulinLong = "'持効型'";
            sInsulinMix = "'混合型'";
            // The fifth row's name is an empty quoted string. After insertRows strips the quotes
            // it is stored as an empty name, which countNonEmptyNames leaves out.
            sInsulin5 = "''";
        } else if (AppState.isLocaleLanguage("it")) {
            sInsulinUltraFast = "'Tipo ad Azione Ultra-Rapida'";
            sInsulinFast = "'Tipo ad Azione Rapida'";
            sInsulinLong = "'Tipo ad Azione Lunga'";
            sInsulinMix = "'Tipo di Mix'";
            sInsulin5 = "''";
        } else if (AppState.isLocaleLanguage("es")) {
            sInsulinUltraFast = "'Tipo de acción ultra rápida'";
            sInsulinFast = "'Tipo de acción rápida'";
            sInsulinLong = "'Tipo de acción prolongada'";
            sInsulinMix = "'Tipo mixto'";
            sInsulin5 = "''";
        } else if (AppState.isLocaleLanguage("pt")) {
            sInsulinUltraFast = "'Tipo de Ação Ultra Rápida'";
            sInsulinFast = "'Tipo de Ação Rápida'";
            sInsulinLong = "'Tipo de Ação Longa'";
            sInsulinMix = "'Tipo de Mistura'";
            sInsulin5 = "''";
        } else if (AppState.isLocaleLanguage("nl")) {
            sInsulinUltraFast = "'Ultra snelwerkend type'";
            sInsulinFast = "'Snelwerkend type'";
            sInsulinLong = "'Langwerkend type'";
            sInsulinMix = "'Mixtype'";
            sInsulin5 = "''";
        } else if (AppState.isLocaleLanguage("fr")) {
            sInsulinUltraFast = "'Type à Action Ultra Rapide'";
            sInsulinFast = "'Type à Action Rapide'";
            sInsulinLong = "'Type à Action Prolongée'";
            sInsulinMix = "'Type de Mélange'";
            sInsulin5 = "''";
        } else if (AppState.isLocaleLanguage("de")) {
            sInsulinUltraFast = "'Ultra schnell wirkender Typ'";
            sInsulinFast = "'Schnell wirkender Typ'";
            sInsulinLong = "'Lang wirksamer Typ'";
            sInsulinMix = "'Mix-Typ'";
            sInsulin5 = "''";
        } else if (AppState.isLocaleLanguage("ru")) {
            sInsulinUltraFast = "'Ультрабыстродействующий тип'";
            sInsulinFast = "'Быстродействующий тип'";
            sInsulinLong = "'Тип длительного действия'";
            sInsulinMix = "'Смешанный тип'";
            sInsulin5 = "''";
        } else {
            sInsulinUltraFast = "'Ultra Rapid-Acting Type'";
            sInsulinFast = "'Rapid-Acting Type'";
            sInsulinLong = "'Long-Acting Type'";
            sInsulinMix = "'Mix Type'";
            sInsulin5 = "''";
        }

        // Each row lists its values in columnNames order, ready for insertRows: unquoted numbers
        // such as the IDs 1 to 5 bind as integers, and quoted values bind as text. Colors are
        // resolved from resources as ints at call time and may be negative; Integer.parseInt in
        // insertRows accepts the leading minus sign.
        final String[][] defaultValues = new String[][]{
                //UltraFast
                {
                        "1",
                        sInsulinUltraFast,
                        String.valueOf(ultraFastDefaultDisp),
                        String.valueOf(AppState.appContext.getResources().getColor(ColorIds.insulinUltraFast)),

                        //以下ESMBG連携項目
                        String.valueOf(1),//DALVAREN_SEND
                        String.valueOf(0),//DEVICE_ID
                        String.valueOf(0),//SUB_ID
                        "'20130101000000000'",//SYNC_ENT_DATETIME
                        "''"//HOTCODE
                },
                //F
                {
                        "2",
                        sInsulinFast,
                        String.valueOf(otherDefaultDisp),
                        String.valueOf(AppState.appContext.getResources().getColor(ColorIds.insulinFast)),
                        //以下ESMBG連携項目
                        String.valueOf(1),//DALVAREN_SEND
                        String.valueOf(0),//DEVICE_ID
                        String.valueOf(0),//SUB_ID
                        "'20130101000000000'",//SYNC_ENT_DATETIME
                        "''"//HOTCODE
                },
                //L
                {
                        "3",
                        sInsulinLong,
                        String.valueOf(otherDefaultDisp),
                        String.valueOf(AppState.appContext.getResources().getColor(ColorIds.insulinLong)),
                        //以下ESMBG連携項目
                        String.valueOf(1),//DALVAREN_SEND
                        String.valueOf(0),//DEVICE_ID
                        String.valueOf(0),//SUB_ID
                        "'20130101000000000'",//SYNC_ENT_DATETIME
                        "''"//HOTCODE
                },
                //M
                {
                        "4",
                        sInsulinMix,
                        String.valueOf(otherDefaultDisp),
                        String.valueOf(AppState.appContext.getResources().getColor(ColorIds.insulinMix)),
                        //以下ESMBG連携項目
                        String.valueOf(1),//DALVAREN_SEND
                        String.valueOf(0),//DEVICE_ID
                        String.valueOf(0),//SUB_ID
                        "'20130101000000000'",//SYNC_ENT_DATETIME
                        "''"//HOTCODE
                },
                //5番目(名称なし)
                {
                        "5",
                        sInsulin5,
                        String.valueOf(otherDefaultDisp),
                        String.valueOf(AppState.appContext.getResources().getColor(ColorIds.insulinOther)),
                        //以下ESMBG連携項目
                        String.valueOf(1),//DALVAREN_SEND
                        String.valueOf(0),//DEVICE_ID
                        String.valueOf(0),//SUB_ID
                        "'20130101000000000'",//SYNC_ENT_DATETIME
                        "''"//HOTCODE
                }
        };
        return defaultValues;
    }

    /**
     * カラム数
     */
    private static final int columnCount = columnNames().length;

    /**
     * The column count is computed once from columnNames when the class loads, giving 9.
     */
    public static int getColumnCount() {
        return columnCount;
    }

    /**
     * テーブル名
     */
    public static String getTableName() {
        return "M_INSULIN";
    }

    /**
     * Reports ID as this table's key column name to RecordBase.
     */
    @Override
    String getSubId() {
        return "ID";
    }

    /**
     * インスリン名
     */
    private String insulinName;

    /**
     * デフォルト表示
     */
    private int defaultDisp;

    /**
     * カラー
     */
    private int color;


    /**
     * ゲッター・セッター群
     *
     */
    public int getColor2() {
        return color;
    }

    public int getDefaultDisp() {
        return defaultDisp;
    }

    public String getInsulinName() {
        return insulinName;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDefaultDisp(int defaultMemoFlg) {
        this.defaultDisp = defaultMemoFlg;
    }

    public void setInsulinName(String title) {
        this.insulinName = title;
    }

    /**
     * 各メンバにカーソルからレコードの各項目の値をセットする。
     * @param bdCursor 読み込み元カーソル
     */
    public void readFromCursor(SQLiteCursor bdCursor) {
        // Any exception while reading, such as a cursor not positioned on a row, is ignored.
        // Fields read before it keep their new values and the rest keep their previous ones.
        try {
            //ID
            recordId = bdCursor.getInt(0);
            //INSULIN_NAME
            insulinName = bdCursor.getString(1);
            //DEFAULT_DISP
            defaultDisp = bdCursor.getInt(2);
            //COLOR
            color  = bdCursor.getInt(3);

            //以下ESMBG連携項目
            deviceId = bdCursor.getInt(4);//DALVAREN_SEND
            // The inherited fields carry the sync columns under other names: deviceId holds
            // DALVAREN_SEND, level holds DEVICE_ID, clearFlg holds SUB_ID and title holds HOTCODE.
            // insert, update and updateFromSmbg use the same mapping, so change them together.
            level = bdCursor.getInt(5);//DEVICE_ID
            clearFlg = bdCursor.getInt(6);//SUB_ID
            syncEntDatetime = bdCursor.getString(7);//SYNC_ENT_DATETIME
            title = bdCursor.getString(8);//HOTCODE
        }catch(Exception e){
        }
    }

    /**
     * 全レコードに対しインスリン名が空文字列ではないレコードの数をカウントする
     */
    public int countNonEmptyNames() {
        // Returns 0 if the query fails.
        int cnt = 0;
        try {
            // COUNT(*) yields a single row; the loop below keeps the value of the last row read,
            // which is that count. Example: with the five default rows the empty fifth name is
            // excluded, giving 4.
            String sqlCmd =
                    "SELECT COUNT(*) AS REC_NUM FROM " + getTableName();
            // The WHERE clause begins with a space, so it joins directly after the table name.
            sqlCmd += getWhereCondForNonBlankNames();
            sqlCmd += " ORDER BY ID , INSULIN_NAME , DEFAULT_DISP  ";
            SQLiteCursor bdCursor = (SQLiteCursor) AppState.mainDb.rawQuery(sqlCmd, null);
            int cc = bdCursor.getCount();
            bdCursor.moveToFirst();
            int readCnt = 0;
            for (int i = 0; i < cc; i++) {
                readCnt = bdCursor.getInt(0);
                bdCursor.moveToNext();
            }
            bdCursor.close();
            cnt = readCnt;

        }catch(Exception e){
        }
        return cnt;
    }

    /**
     * インスリン名が空文字列ではないレコードのみを取得するためのwhere句を取得する
     */
    private String getWhereCondForNonBlankNames() {
        // Excludes both NULL names and empty strings; a name made only of spaces still counts as
        // non-empty.
        String sqlCmd = "";
        sqlCmd += " WHERE ";
        sqlCmd += "INSULIN_NAME" + " IS NOT NULL AND ";
        sqlCmd += "INSULIN_NAME" + " <> '' ";
        return sqlCmd;
    }

    /**
     * 本クラスのメンバ変数をID指定してセットする
     */
    public boolean loadById() {
        // recordId must be set before calling, since the WHERE clause is built from it. When no
        // row has that ID the fields keep their previous values and the method still returns true;
        // false means only that an exception occurred.
        try {
            String sqlCmd = "";
            sqlCmd += "SELECT * FROM ";
            sqlCmd += getTableName();
            sqlCmd += getSubCondById();
            SQLiteCursor bdCursor = (SQLiteCursor) AppState.mainDb.rawQuery(sqlCmd, null);
            int cc = bdCursor.getCount();
            bdCursor.moveToFirst();
            for (int i = 0; i < cc; i++) {
                readFromCursor(bdCursor);
                bdCursor.moveToNext();
            }
            bdCursor.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * データベースの全レコードの全カラムを取得し、リストに追加する。
     *
     * @param insulinList1 取得したレコードの格納先リスト
     *
     */
    public boolean loadAll(ArrayList<InsulinRecord2> insulinList1) {
        // Rows are appended to the caller's list without clearing it. On an exception the method
        // returns false, and any rows already added stay in the list.
        try {
            String sqlCmd;
            sqlCmd = "SELECT * FROM " + getTableName();
            // ID is the primary key and so unique, which means the later sort keys never decide
            // the order; rows come back by ascending ID.
            sqlCmd += " ORDER BY ID , INSULIN_NAME , DEFAULT_DISP  ";
            SQLiteCursor bdCursor = (SQLiteCursor) AppState.mainDb.rawQuery(sqlCmd, null);
            int cc = bdCursor.getCount();
            bdCursor.moveToFirst();
            for (int i = 0; i < cc; i++) {
                // リスト項目を取得する
                InsulinRecord2 insulinRecord = new InsulinRecord2();
                insulinRecord.readFromCursor(bdCursor);
                insulinList1.add(insulinRecord);
                bdCursor.moveToNext();
            }
            bdCursor.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * @param list リスト格納先配列
     * @param fromDate 同期日時の開始(この値以上)
     * @param nextToDate 同期日時の終了(この値未満)
     */
    public boolean loadSyncedBetween(ArrayList<InsulinRecord2> list,
                                     String fromDate, String nextToDate) {
        // Selects rows with fromDate <= SYNC_ENT_DATETIME < nextToDate, compared as text. This
        // matches time order only when all values share one fixed-width digit format, like the
        // value used in defaultRows.
        try {
            String sqlCmd;
            sqlCmd = "SELECT * FROM " + getTableName();
            sqlCmd += "   WHERE (";
            sqlCmd += "SYNC_ENT_DATETIME >= ? ";
            sqlCmd += "   AND  SYNC_ENT_DATETIME <  ?";
            sqlCmd += ") ";
            sqlCmd += " ORDER BY ID , INSULIN_NAME , DEFAULT_DISP  ";
            // The bounds are passed as bind arguments, not concatenated into the SQL;
            // String.valueOf turns a null bound into the text "null".
            SQLiteCursor bdCursor = (SQLiteCursor) AppState.mainDb.rawQuery(sqlCmd,
                    new String[]{String.valueOf(fromDate), String.valueOf(nextToDate)});
            int cc = bdCursor.getCount();
            bdCursor.moveToFirst();
            for (int i = 0; i < cc; i++) {
                // リスト項目を取得する
                InsulinRecord2 insulinRecord = new InsulinRecord2();
                insulinRecord.readFromCursor(bdCursor);
                list.add(insulinRecord);
                bdCursor.moveToNext();
            }
            bdCursor.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 最終同期日時を取得する
     */
    public String getMaxSyncDatetime() {
        // Returns "-1" only when the query throws. MAX over an empty table still yields one row
        // holding SQL NULL, which getString returns as null, so an empty table gives null rather
        // than "-1".
        String maxDatetime = "-1";
        try {
            String sqlCmdGetResultMaxDate =
                    " SELECT MAX(" + "SYNC_ENT_DATETIME" + ") ";
            sqlCmdGetResultMaxDate += "   FROM " + getTableName() + " ";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(
                    sqlCmdGetResultMaxDate, null);
            int rcnt = cursor.getCount();
            cursor.moveToFirst();
            String readDatetime = "-1";
            for (int i = 0; i < rcnt; i++) {
                readDatetime = cursor.getString(0);
            }
            cursor.close();
            maxDatetime = readDatetime;
        } catch (Exception exception) {
        }
        return maxDatetime;
    }

    /**
     * 全レコード数を取得する
     */
    public int countAll() {
        // Returns 0 if the query fails, which callers cannot tell apart from an empty table.
        int cnt = 0;
        try {
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(
                    " SELECT COUNT(*) FROM M_INSULIN", null);
            cursor.moveToFirst();
            cnt = cursor.getInt(0);
            cursor.close();
        } catch (Exception exception) {
        }
        return cnt;
    }


    /**
     * ID指定をwhere句にセットする。
     */
    private String getSubCondById() {
        // Builds " WHERE ID = n" from recordId; for example, recordId 3 gives " WHERE ID = 3".
        String sqlCmd;
        sqlCmd =  " WHERE ";
        sqlCmd = sqlCmd + "ID" + " = " + recordId ;
        return sqlCmd;
    }

    /**
     * stringArray must have 23 entries. Indices 0 to 14 are five triples of name, color and
     * default display for IDs 1 to 5; 15 is DEVICE_ID, 16 is SUB_ID and 17 is the sync datetime.
     * Indices 18 to 22 are the HOTCODE values for IDs 1 to 5. Any other length leaves the table
     * untouched.
     */
    public static void updateFromSmbg(SQLiteDatabase db, String[] stringArray) {

        // HOTCODE index for each of the five rows, indexed by ID minus 1.
        int[] indexTitle = { 18,  19, 20, 21, 22};
        // Set only after beginTransaction, so the finally block calls endTransaction exactly when
        // a transaction is open.
        boolean transactionStarted = false;

        try {
            if (stringArray.length == 23) {
                //テーブル5行を全削除してから再登録する
                db.beginTransaction();
                transactionStarted = true;

                // DEVICE_ID, SUB_ID and the sync datetime are shared by all five rows.
                int itemLevel = Integer.parseInt(stringArray[15]);
                int itemSubId = Integer.parseInt(stringArray[16]);
                String itemDatetime = stringArray[17];

                // 削除
                InsulinRecord2 insulinRecord2Del = new InsulinRecord2();
                insulinRecord2Del.deleteAll(db);

                //add データの取得
                for (int i = 1; i < 6; i++) {

                    int titleRelatedIndex = indexTitle[i - 1];

                    InsulinRecord2 insulinRecord2 = new InsulinRecord2();
                    // IDs 1 to 5 come from the loop counter, not from the array.
                    insulinRecord2.setRecordId(i);

                    //各行は名称・カラー・デフォルト表示の3項目
                    int offset = (i-1)*3;
                    // Example: for i = 3 the offset is 6, so the name is index 6, the color 7 and
                    // the default display 8, and HOTCODE comes from index 20. Double quotes are
                    // removed from the name, and a non-numeric color or display value throws
                    // NumberFormatException.
                    String itemTagTitle = stringArray[offset].replace("\"", "");
                    int colorTag = Integer.parseInt(stringArray[offset+1]);
                    int defaultTagType = Integer.parseInt(stringArray[offset+2]);

                    insulinRecord2.setInsulinName(itemTagTitle);

                    insulinRecord2.setColor(colorTag);
                    insulinRecord2.setDefaultDisp(defaultTagType);

                    insulinRecord2.setLevel(itemLevel);//DEVICE_ID
                    insulinRecord2.setClearFlg(itemSubId);//SUB_ID
                    // Rows received here are always stored with DALVAREN_SEND = 1.
                    insulinRecord2.setDeviceId(1);//DALVAREN_SEND
                    insulinRecord2.setSyncEntDatetime(itemDatetime);


                    insulinRecord2.setTitle(stringArray[titleRelatedIndex]);//HOTCODE
                    insulinRecord2.insert(db);
                }
                // Reached only when every row was parsed without an exception; without this call,
                // endTransaction discards the delete and the inserts.
                db.setTransactionSuccessful();
            }
        } catch (Exception roughEx) {
            // Errors are logged and not rethrown, so the caller sees no difference between a
            // failed replacement and a successful one.
            AppState.logError("M_INSULIN Update_FromeSMBGReceived err! msg=" + roughEx.getMessage());
        } finally {
            // トランザクションの終了
            if (transactionStarted) {
                db.endTransaction();
            }
        }
    }

    public void deleteAll(SQLiteDatabase db) {

        try {
            String sqlCmdDel;
            // Removes every row, since there is no WHERE clause; any SQL error is ignored.
            sqlCmdDel =  "DELETE FROM M_INSULIN ";
            db.execSQL(sqlCmdDel);
        }catch(Exception e){
        }
    }

    public void insert(SQLiteDatabase db) {

        try {
            // All nine columns are written, including ID. Inserting an ID that is already present
            // conflicts with the primary key, and SQLiteDatabase.insert then returns -1 instead of
            // adding the row.
            ContentValues values = new ContentValues();
            values.put("ID", recordId);
            values.put("INSULIN_NAME", insulinName);
            values.put("DEFAULT_DISP", defaultDisp);

            values.put("COLOR", color);
            //以下ESMBG連携項目
            values.put("DALVAREN_SEND", deviceId);
            values.put("DEVICE_ID", level);
            values.put("SUB_ID", clearFlg);
            values.put("SYNC_ENT_DATETIME", syncEntDatetime);
            values.put("HOTCODE", title);

            db.insert(getTableName(), null, values);
        }catch(Exception e){
        }

    }

    /**
     * 値の先頭で型を判別して登録する。
     * "'"：文字列、"|"：実数、"null"：NULL、"null"+リソースID：画像(JPEG)、それ以外：整数
     */
    public void insertRows(SQLiteDatabase db, String tableName,
                           String[] columnNames, String[][] rows) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bmp;
        byte[] buff;
        final Context c = AppState.appContext;
        // A null rows array returns before any statement is compiled.
        if (rows == null) {
            return;
        }

        // Builds "INSERT INTO t ( a, b ) values ( ?, ? ); " with one placeholder per column name;
        // the last item of each list gets no trailing comma.
        String query = "INSERT INTO " + tableName + " (";
        for (int i = 0; i < columnNames.length; ++i) {
            if (i == columnNames.length - 1) {
                query = query + " " + columnNames[i] + " ";
            } else {
                query = query + " " + columnNames[i] + ", ";
            }
        }

        query = query + ") values ( ";
        for (int i = 0; i < columnNames.length; ++i) {
            if (i == columnNames.length - 1) {
                query = query + " ? ";
            } else {
                query = query + " ?, ";
            }
        }
        query = query + "); ";

        // One compiled statement is reused for every row, and each row rebinds its values before
        // execute. The finally block closes the statement even when a bind or parse throws.
        SQLiteStatement insertStmt = db.compileStatement(query);
        try {
        for (int i = 0; i < rows.length; ++i) {
            // Parameters are bound at position j + 1 because SQLite placeholders are 1-based, so a
            // row must list its values in the same order as columnNames.
            for (int j = 0; j < rows[i].length; ++j) {
                // Every single quote in the value is removed, not only the enclosing pair; for
                // example, "'Mix Type'" binds as Mix Type.
                if (rows[i][j].startsWith("'")) {
                    insertStmt.bindString(j + 1,
                            rows[i][j].replace("'", ""));
                } else if (rows[i][j].startsWith("|")) {
                    insertStmt.bindDouble(j + 1,
                            Double.parseDouble(rows[i][j].replace("|", "")));
                } else if (rows[i][j].startsWith("null")) {
                    // Exactly "null" binds SQL NULL. "null" followed by digits is read as a
                    // drawable resource ID whose image is stored as a blob.
                    if (rows[i][j].equals("null")) {
                        insertStmt.bindNull(j + 1);
                    } else {
                        int resourceId = Integer.parseInt(rows[i][j].replace(
                                "null", ""));
                        stream = new ByteArrayOutputStream();
                        bmp = BitmapFactory.decodeResource(c.getResources(),
                                resourceId);
                        // The bitmap is compressed as JPEG at quality 50 into a fresh stream each
                        // time, so one image's bytes never carry into the next.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        buff = stream.toByteArray();
                        insertStmt.bindBlob(j + 1, buff);
                    }
                } else
                {
                    // Any other value must parse as an int, such as an ID or a color from
                    // defaultRows, and binds as a long; a non-numeric value throws
                    // NumberFormatException out of this method.
                    insertStmt.bindLong(j + 1,
                            Integer.parseInt(rows[i][j]));
                }
            }
            insertStmt.execute();
        }
        } finally {
            insertStmt.close();
        }

    }

    /**
     * Matches the row by recordId and rewrites the name, default display, color, DALVAREN_SEND,
     * sync datetime and HOTCODE; ID, DEVICE_ID and SUB_ID stay as stored. When no row matches
     * nothing changes, and errors are ignored.
     */
    public void update(SQLiteDatabase db) {

        try {

            ContentValues values  = new ContentValues();
            values.put("INSULIN_NAME", insulinName);
            values.put("DEFAULT_DISP", defaultDisp);

            values.put("COLOR", color);
            //以下ESMBG連携項目
            values.put("DALVAREN_SEND", deviceId);
            values.put("SYNC_ENT_DATETIME",syncEntDatetime);
            values.put("HOTCODE",title);

            db.update(getTableName(),values, "ID = ?",
                    new String[] { String.valueOf(recordId)});
        }catch(Exception e){
        }


    }

}
