/*
 * Stores meal entries in T_MEAL_DT and reads them back as MealRecord objects, and also turns
 * meal-type codes into icons and names. A full row is read by column position in readCursor, so
 * the column order of columnNames, columnTypes, createTableSql, readCursor, insertRecord and
 * updateRecord must agree. All reads go through AppState.mainDb. Most writes use the database
 * passed in, but compressPicture and deleteFirstAfter write to AppState.mainDb. Send state lives
 * in DALVAREN_SEND as two digits: markSentByIds sets the ones digit, the advance methods set the
 * tens digit, and each unsent query checks one of the two digits. A value of -1 in CALORIE, CARBO
 * and the nutrient columns marks a value that is not available.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.CheckBox;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BitmapLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.NoteRecord;

/**
 * One row of T_MEAL_DT, plus static helpers for the table and the meal-type icons. The fields used
 * here but not declared here are inherited from RecordBase: recordId, year, month, day, deviceId
 * (DALVAREN_SEND), level, clearFlg, status, syncEntDatetime and syncKeyDatetime. Almost every
 * database method swallows its exceptions, so a caller sees failure only through the return value,
 * where there is one.
 */
public class MealRecord extends RecordBase {
    /**
     * Every query and update in this class gets the table name here; only the CREATE TABLE texts
     * and the log messages spell it out.
     */
    public static String getTableName() {
        return "T_MEAL_DT";
    }

    /**
     * Positions 0 to 36 are the SELECT * indexes that readCursor reads, so a new column belongs at
     * the end, with matching entries in columnTypes and createTableSql. Column 34 is named ALCIUM
     * in every list and in insertRecord and updateRecord, and it holds the calcium field.
     */
    public static String[] columnNames() {
        final String[] columnNames = {
            "ID",                   //  0:識別ID（PK）
            "MEAS_YEAR",            //  1:年
            "MEAS_MONTH",           //  2:月
            "MEAS_DAY",             //  3:日
            "MEAS_HOUR",            //  4:時
            "MEAS_MINUTE",          //  5:分
            "CARBO",                //  6:炭水化物量
            "CALORIE",              //  7:カロリー
            "PIC_DATA",             //  8:写真データ
            "COMMENT",              //  9:コメント
            "DALVAREN_SEND",           // 10:送信・未送信
            "MEAS_KBN",             // 11:測定区分
            "DEVICE_ID",            // 12:デバイス識別ID
            "SUB_ID",               // 13:サブID
            "DELETE_FLG",           // 14:削除フラグ
            "SYNC_ENT_DATETIME",    // 15:同期用日時
            "SYNC_KEY_DATETIME",    // 16:同期キー日時
            "MEAL_TYPE",            // 17:食事タイプコード
            "FAVORITE_FLG",         // 18:気に入りフラグ
            "RECIPE_ID",            // 19:レシピID
                "PROTEINS",             // 20:タンパク質量
                "LIPID",                // 21:脂肪量
                "FIBER",                // 22:食物繊維量
                "SALT_AMOUNT",          // 23:塩分量
                "SUGAR",                // 24:糖類
                "VITAMIN_A",            // 25:ビタミンＡ
                "VITAMIN_D",            // 26:ビタミンＤ
                "VITAMIN_E",            // 27:ビタミンＥ
                "VITAMIN_B1",           // 28:ビタミンＢ１
                "VITAMIN_B2",           // 29:ビタミンＢ２
                "VITAMIN_B6",           // 30:ビタミンＢ６
                "VITAMIN_B12",          // 31:ビタミンＢ１２
                "VITAMIN_C",            // 32:ビタミンＣ
                "POTASSIUM",            // 33:カリウム
                "ALCIUM",               // 34:カルシウム
                "MAGNESIUM",            // 35:マグネシウム
                "IRON"                  // 36:鉄
        };
        return columnNames;
    }

    /**
     * Parallel to columnNames: entry i is the declared type of column i.
     */
    public static String[] columnTypes() {
        final String columnTypes[] = {
            "INTEGER PRIMARY KEY AUTOINCREMENT",    //  0:識別ID（PK）
            "INTEGER",                              //  1:年
            "INTEGER",                              //  2:月
            "INTEGER",                              //  3:日
            "INTEGER",                              //  4:時
            "INTEGER",                              //  5:分
            "REAL",                                 //  6:炭水化物量
            "INTEGER",                              //  7:カロリー
            "BLOB",                                 //  8:写真データ
            "TEXT",                                 //  9:コメント
            "INTEGER",                              // 10:送信・未送信
            "INTEGER",                              // 11:測定区分
                "INTEGER",                              // 12:デバイス識別ID
                "INTEGER",                              // 13:サブID
                "INTEGER",                              // 14:削除フラグ
                "TEXT",                                 // 15:同期用日時
                "TEXT",                                 // 16:同期キー日時
                "INTEGER",                              // 17:食事タイプコード
                "INTEGER",                              // 18:気に入りフラグ
                "TEXT NOT NULL DEFAULT",                // 19:レシピID
                "REAL",                                 // 20:タンパク質量
                "REAL",                                 // 21:脂肪量
                "REAL",                                 // 22:食物繊維量
                "REAL",                                 // 23:塩分量
                "REAL",                                 // 24:糖類
                "REAL",                                 // 25:ビタミンＡ
                "REAL",                                 // 26:ビタミンＤ
                "REAL",                                 // 27:ビタミンＥ
                "REAL",                                 // 28:ビタミンＢ１
                "REAL",                                 // 29:ビタミンＢ２
                "REAL",                                 // 30:ビタミンＢ６
                "REAL",                                 // 31:ビタミンＢ１２
                "REAL",                                 // 32:ビタミンＣ
                "REAL",                                 // 33:カリウム
                "REAL",                                 // 34:カルシウム
                "REAL",                                 // 35:マグネシウム
                "REAL"                                // 36:鉄
        };
        return columnTypes;
    }

    /**
     * T_MEAL_DT定義
     */
    public static String createTableSql() {
        // Column order and types match columnNames. RECIPE_ID is NOT NULL with an empty-string
        // default, so an insert that omits the column stores ''.
        String sqlBuf = " CREATE TABLE T_MEAL_DT "
                + " ( "
                + "     ID                       INTEGER PRIMARY KEY AUTOINCREMENT, "    // 識別ID（PK）
                + "     MEAS_YEAR                INTEGER, "    // 年
                + "     MEAS_MONTH               INTEGER, "   // 月
                + "     MEAS_DAY                 INTEGER, "   // 日
                + "     MEAS_HOUR                INTEGER, "   // 時
                + "     MEAS_MINUTE              INTEGER, "   // 分
                + "     CARBO                    REAL, "      // 炭水化物量
                + "     CALORIE                  INTEGER, "   // カロリー
                + "     PIC_DATA                 BLOB, "      // 写真データ
                + "     COMMENT                  TEXT, "      // コメント
                + "     DALVAREN_SEND               INTEGER, "   // 送信・未送信
                + "     MEAS_KBN                 INTEGER, "   // 測定区分
                + " DEVICE_ID         INTEGER, "  // デバイス識別ID
                + " SUB_ID            INTEGER, "  // サブID
                + " DELETE_FLG        INTEGER, "  // 削除フラグ
                + " SYNC_ENT_DATETIME TEXT, "     // 同期用日時
                + " SYNC_KEY_DATETIME TEXT, "     // 同期キー日時
                + " MEAL_TYPE         INTEGER, "  // 食事タイプコード
                + " FAVORITE_FLG      INTEGER, "  // 気に入りフラグ
                + " RECIPE_ID         TEXT NOT NULL DEFAULT '', "  // レシピID
                + " PROTEINS          REAL, "
                + " LIPID             REAL, "
                + " FIBER             REAL, "
                + " SALT_AMOUNT       REAL, "
                + " SUGAR             REAL, "
                + " VITAMIN_A         REAL, "
                + " VITAMIN_D         REAL, "
                + " VITAMIN_E         REAL, "
                + " VITAMIN_B1        REAL, "
                + " VITAMIN_B2        REAL, "
                + " VITAMIN_B6        REAL, "
                + " VITAMIN_B12       REAL, "
                + " VITAMIN_C         REAL, "
                + " POTASSIUM         REAL, "
                + " ALCIUM           REAL, "
                + " MAGNESIUM         REAL, "
                + " IRON              REAL "
                + " ) ";
        return sqlBuf;
    }

    /**
     * T_MEAL_DT定義（DALVAREN_SENDまでの列のみ）
     */
    public static String createLegacyTableSql() {
        // Holds only columns 0 to 10 of columnNames, ending at DALVAREN_SEND. readCursor cannot fill
        // anything past that index from such a table.
        String sqlBuf = " CREATE TABLE T_MEAL_DT "
                + " ( "
                + "     ID                             INTEGER PRIMARY KEY AUTOINCREMENT, "    // 識別ID（PK）
                + "     MEAS_YEAR                      INTEGER, "    // 年
                + "     MEAS_MONTH                     INTEGER, "   // 月
                + "     MEAS_DAY                       INTEGER, "   // 日
                + "     MEAS_HOUR                      INTEGER, "   // 時
                + "     MEAS_MINUTE                    INTEGER, "   // 分
                + "     CARBO                          REAL, "      // 炭水化物量
                + "     CALORIE                        INTEGER, "   // カロリー
                + "     PIC_DATA                       BLOB, "      // 写真データ
                + "     COMMENT                        TEXT, "      // コメント
                + "     DALVAREN_SEND                     INTEGER "   // 送信・未送信
                + " ) ";
        return sqlBuf;
    }

    /**
     * Fixed at class load from columnNames().length, which is 37.
     */
    private static final int  columnCount = columnNames().length;

    //食事タイプのアイコン画像をPNGのバイト列で取得
    static public byte[] loadIconBytes(final Context context, int mealType, boolean isSara) {
        int iconId = 0;
        byte[] bytes;
        try {
            // Each meal type from 1 to 8 selects its own drawable, and isSara selects the Sara
            // variant of it. Any other type leaves iconId at 0.
            if(mealType == 1){
                iconId = isSara ? DrawableIds.mealType1SaraIcon : DrawableIds.mealType1Icon;
            }
            else if(mealType == 2){
                iconId = isSara ? DrawableIds.mealType2SaraIcon : DrawableIds.mealType2Icon;
            }
            else if(mealType == 3){
                iconId = isSara ? DrawableIds.mealType3SaraIcon : DrawableIds.mealType3Icon;
            }
            else if(mealType == 4){
                iconId = isSara ? DrawableIds.mealType4SaraIcon : DrawableIds.mealType4Icon;
            }
            else if(mealType == 5){
                iconId = isSara ? DrawableIds.mealType5SaraIcon : DrawableIds.mealType5Icon;
            }
            else if(mealType == 6){
                iconId = isSara ? DrawableIds.mealType6SaraIcon : DrawableIds.mealType6Icon;
            }
            else if(mealType == 7){
                iconId = isSara ? DrawableIds.mealType7SaraIcon : DrawableIds.mealType7Icon;
            }
            else if(mealType == 8){
                iconId = isSara ? DrawableIds.mealType8SaraIcon : DrawableIds.mealType8Icon;
            }
            // The drawable is decoded and then re-encoded as PNG. PNG is lossless, so the quality
            // value 100 has no effect. Any exception in these steps makes the method return null.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bytes = stream.toByteArray();
        }
        catch (Exception e) {
            return null;
        }
        return bytes;
    }

    static public Bitmap loadScaledIcon(final Context context, int mealType, int scaledimageSize, boolean isSara) {
        Bitmap bitmap = null;
        try {
            // The icon is decoded from the PNG bytes of loadIconBytes in RGB_565. If those bytes
            // are null, bytes.length throws and the method returns null.
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = false; // 全てのピクセルを読み込む
            option.inPurgeable = true;
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            byte[] bytes = loadIconBytes(context, mealType, isSara);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);

            float scaleFactor = 1.0f;
            // A scaledimageSize of 0 or less keeps the factor at 1.0 and the icon at full size,
            // and the icon is only ever shrunk. Example: a 240-pixel-wide icon with
            // scaledimageSize 80 gives factor 3.0, so the result is 80 pixels wide and its height
            // is divided by 3 as well.
            if (scaledimageSize > 0) {
                scaleFactor = (float) bitmap.getWidth() / scaledimageSize; // 横幅から縮小率を計算する
            }
            if (scaleFactor > 1.0f) {
                // Because inJustDecodeBounds is false and no sample size is set, outWidth and
                // outHeight equal the decoded bitmap's size.
                int scaledWidth = (int)(option.outWidth / scaleFactor);
                int scaledHeight = (int)(option.outHeight / scaleFactor);
                //メモリ確保＆作成
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false); // 実サイズからリサイズする
            }
        }
        catch (OutOfMemoryError outofmemory) {
            bitmap = null;
        }
        catch(Exception e){
            bitmap = null;
        }
        return bitmap;
    }

    //食事種別名の取得
    static public String getMealTypeName(int mealType) {
        // Looks strings up through AppState.appContext, which must be set before the first call.
        // Types outside 1 to 8 return ''.
        String resorceName = "";
        switch (mealType) {
            case 1:
                resorceName = AppState.appContext.getResources().getString(StringIds.mealType1Name);
                break;

            case 2:
                resorceName = AppState.appContext.getResources().getString(StringIds.mealType2Name);
                break;

            case 3:
                resorceName = AppState.appContext.getResources().getString(StringIds.mealType3Name);
                break;

            case 4:
                resorceName = AppState.appContext.getResources().getString(StringIds.mealType4Name);
                break;

            case 5:
                resorceName = AppState.appContext.getResources().getString(StringIds.mealType5Name);
                break;

            case 6:
                resorceName = AppState.appContext.getResources().getString(StringIds.mealType6Name);
                break;

            case 7:
                resorceName = AppState.appContext.getResources().getString(StringIds.mealType7Name);
                break;

            case 8:
                resorceName = AppState.appContext.getResources().getString(StringIds.mealType8Name);
                break;
        }
        return resorceName;
    }

    //食事種別に対応する項目を取得
    static public String pickMealValue(int choiceMeal, String[] iconNames) {
        // Only types 1, 3, 4, 6, 7 and 8 have an entry, and they take iconNames indexes 0 to 5 in
        // that order; types 2, 5 and all others give ''. The index is not checked, so iconNames
        // needs at least six items whenever type 8 can occur.
        String value = "";
        switch (choiceMeal) {
            case 1:
                value = iconNames[0];
                break;
            case 3:
                value = iconNames[1];
                break;
            case 4:
                value = iconNames[2];
                break;
            case 6:
                value = iconNames[3];
                break;
            case 7:
                value = iconNames[4];
                break;
            case 8:
                value = iconNames[5];
                break;
        }
        return value;
    }

    public static int getColumnCount() {
        return columnCount;
    }

    //食事タイプ
    private int mealType = 0;
    public void setMealType(int _type){
        mealType = _type;
    }
    public int getMealType(){
        return mealType;
    }

    //食事名
    private String mealTypeName;

    //時
    private int measHour;
    public void setMeasHour(int _meas) {
        measHour = _meas;
    }
    public int getMeasHour(){
        return measHour;
    }

    //分
    private int measMinute;
    public void setMeasMinute(int _min){
        measMinute = _min;
    }
    public int getMeasMinute(){
        return measMinute;
    }

    //カロリー：初期値−1
    private int calorie = -1;
    public void setCalorie(int _calo){
        calorie = _calo;
    }
    /**
     * Text that Integer.parseInt rejects, including null and decimals such as "12.5", stores -1,
     * the same value as a calorie that was never entered.
     */
    public void setCalorie(String _calo) {
        try {
            calorie = Integer.parseInt(_calo);
        } catch (NumberFormatException e) {
            calorie = -1;
        }
    }
    public int getCalorie(){
        return calorie;
    }
    /**
     * -1 and any other negative value show as "---"; 0 and above show as digits.
     */
    public String getCalorieText() {
        return calorie >= 0 ? String.valueOf(calorie) : "---";
    }

    //炭水化物量：初期値−1
    private double carbo = -1;
    public void setCarbo(double _carb) {
        carbo = _carb;
    }
    /**
     * Double.parseDouble trims surrounding whitespace and accepts forms such as "1e2". Unparseable
     * text stores -1.
     */
    public void setCarbo(String _carb) {
        try {
            carbo = Double.parseDouble(_carb);
        } catch (NumberFormatException e) {
            carbo = -1;
        }
    }
    public double getCarbo() {
        return carbo;
    }
    public String getCarboText() {
        // %.1f rounds to one decimal, so 12.34 gives "12.3", and it uses the default locale's
        // decimal mark.
        return carbo >= 0 ? String.format("%.1f", carbo) : "---";
    }

    //タンパク質量
    private double proteins;
    /**
     * Unlike calorie and carbo, the nutrient fields start at 0, and only a failed parse sets -1.
     * loadDailyTotals leaves out -1 only for CALORIE, CARBO and SALT_AMOUNT.
     */
    public void setProteins(String _proteins) {
        try {
            proteins = Double.parseDouble(_proteins);
        } catch (NumberFormatException e) {
            proteins = -1;
        }
    }
    public double getProteins(){
        return proteins;
    }

    //脂肪量
    private double lipid;
    public void setLipid(String _lipid) {
        try {
            lipid = Double.parseDouble(_lipid);
        } catch (NumberFormatException e) {
            lipid = -1;
        }
    }
    public double getLipid(){
        return lipid;
    }

    //食物繊維量
    private double fiber;
    public void setFiber(String _fiber){
        try {
            fiber = Double.parseDouble(_fiber);
        } catch (NumberFormatException e) {
            fiber = -1;
        }
    }
    public double getFiber(){
        return fiber;
    }

    //塩分量
    private double saltAmount;
    public void setSaltAmount(String _saltAmount){
        try {
            saltAmount = Double.parseDouble(_saltAmount);
        } catch (NumberFormatException e) {
            saltAmount = -1;
        }
    }
    public double getSaltAmount(){
        return saltAmount;
    }

    //糖類
    public double sugar;
    /**
     * sugar and the nutrient fields after it are public, so code can assign them directly without
     * going through the parse rule of these setters.
     */
    public void setSugar(String _sugar){
        try {
            sugar = Double.parseDouble(_sugar);
        } catch (NumberFormatException e) {
            sugar = -1;
        }
    }
    public double getSugar(){
        return sugar;
    }

    //ビタミンＡ
    public double vitaminA;
    public void setVitaminA(String _vitaminA){
        try {
            vitaminA = Double.parseDouble(_vitaminA);
        } catch (NumberFormatException e) {
            vitaminA = -1;
        }
    }
    public double getVitaminA(){
        return vitaminA;
    }

    //ビタミンＤ
    public double vitaminD;
    public void setVitaminD(String _vitaminD){
        try {
            vitaminD = Double.parseDouble(_vitaminD);
        } catch (NumberFormatException e) {
            vitaminD = -1;
        }
    }
    public double getVitaminD(){
        return vitaminD;
    }

    //ビタミンＥ
    public double vitaminE;
    public void setVitaminE(String _vitaminE){
        try {
            vitaminE = Double.parseDouble(_vitaminE);
        } catch (NumberFormatException e) {
            vitaminE = -1;
        }
    }
    public double getVitaminE(){
        return vitaminE;
    }

    //ビタミンＢ１
    public double vitaminB1;
    public void setVitaminB1(String _vitaminB1){
        try {
            vitaminB1 = Double.parseDouble(_vitaminB1);
        } catch (NumberFormatException e) {
            vitaminB1 = -1;
        }
    }
    public double getVitaminB1(){
        return vitaminB1;
    }

    //ビタミンＢ２
    public double vitaminB2;
    public void setVitaminB2(String _vitaminB2){
        try {
            vitaminB2 = Double.parseDouble(_vitaminB2);
        } catch (NumberFormatException e) {
            vitaminB2 = -1;
        }
    }
    public double getVitaminB2(){
        return vitaminB2;
    }

    //ビタミンＢ６
    public double vitaminB6;
    public void setVitaminB6(String _vitaminB6){
        try {
            vitaminB6 = Double.parseDouble(_vitaminB6);
        } catch (NumberFormatException e) {
            vitaminB6 = -1;
        }
    }
    public double getVitaminB6(){
        return vitaminB6;
    }

    //ビタミンＢ１２
    public double vitaminB12;
    public void setVitaminB12(String _vitaminB12){
        try {
            vitaminB12 = Double.parseDouble(_vitaminB12);
        } catch (NumberFormatException e) {
            vitaminB12 = -1;
        }
    }
    public double getVitaminB12(){
        return vitaminB12;
    }

    //ビタミンＣ
    public double vitaminC;
    public void setVitaminC(String _vitaminC){
        try {
            vitaminC = Double.parseDouble(_vitaminC);
        } catch (NumberFormatException e) {
            vitaminC = -1;
        }
    }
    public double getVitaminC(){
        return vitaminC;
    }

    //カリウム
    public double potassium;
    public void setPotassium(String _potassium){
        try {
            potassium = Double.parseDouble(_potassium);
        } catch (NumberFormatException e) {
            potassium = -1;
        }
    }
    public double getPotassium(){
        return potassium;
    }

    //カルシウム
    public double calcium;
    public void setCalcium(String _calcium){
        try {
            calcium = Double.parseDouble(_calcium);
        } catch (NumberFormatException e) {
            calcium = -1;
        }
    }

    public double getCalcium(){
        return calcium;
    }

    //マグネシウム
    public double magnesium;
    public void setMagnesium(String _magnesium){
        try {
            magnesium = Double.parseDouble(_magnesium);
        } catch (NumberFormatException e) {
            magnesium = -1;
        }
    }

    public double getMagnesium(){
        return magnesium;
    }

    //鉄
    public double iron;
    public void setIron(String _iron){
        try {
            iron = Double.parseDouble(_iron);
        } catch (NumberFormatException e) {
            iron = -1;
        }
    }
    public double getIron(){
        return iron;
    }

    //写真データ
    private byte[] picData = null;
    /**
     * Returns the stored array itself, so changes a caller makes to it reach this record.
     */
    public byte[] getPicData(){
        return picData;
    }
    public void setPicData(byte[] _data){
        // null clears the picture. Otherwise a copy is kept, so later changes to the caller's
        // array do not reach this record.
        if (_data == null) {
            picData = null;
        } else {
            picData = _data.clone();
        }
    }
    /**
     * Replaces any photo with the icon bytes for the current mealType. If the icon cannot be
     * produced, picData becomes null.
     */
    public void refreshPicture(final Context context, boolean isSara){
        loadPicture(context, isSara);
    }

    //コメント
    private String comment;
    public void setComment(String _comm){
        comment = _comm;
    }
    public String getComment(){
        return comment;
    }

    //ラベル
    private String label;
    public void setLabel(String _label){
        label = _label;
    }
    public String getLabel(){
        return label;
    }

    //測定区分
    private int measKind;
    public void setMeasKind(int _kind){
        measKind = _kind;
    }
    public int getMeasKind(){
        return measKind;
    }

    //気に入りフラグ
    private int favoriteFlag = 0;
    public void setFavoriteFlag(int _flag){
        favoriteFlag = _flag;
    }
    public int getFavoriteFlag(){
        return favoriteFlag;
    }

    //レシピID
    private String recipeId;
    public void setRecipeId(String _id){
        recipeId = _id;
    }
    public String getRecipeId(){
        return recipeId;
    }

    public static void markAllSent(SQLiteDatabase database, ArrayList<MealRecord> records) {
        // An empty exclusion list makes every record in the list a candidate.
        markSentByIds(database, records, "");
    }

    public static void markSentByIds(SQLiteDatabase database, ArrayList<MealRecord> records, String idsToExclude) {
        // idsToExclude is a comma-separated list of numeric IDs; "3,7" keeps records 3 and 7 out
        // of the update. It must not be null. A part that Integer.parseInt rejects, such as " 7"
        // with a leading space, throws inside the try, and then no row is updated.
        String[] excluded = null;
        if (!idsToExclude.equals("")) {
            excluded = idsToExclude.split(",");
        }
        int excludedIndex;
        boolean isExcluded;
        int index;
        String idList = "";
        try {
            for (index = 0; index < records.size(); index++) {
                isExcluded = false;
                // excluded stays null when idsToExclude is empty, and this check keeps the loop
                // away from it.
                if (!idsToExclude.equals("")) {
                    for (excludedIndex = 0; excludedIndex < excluded.length; excludedIndex++) {
                        // Each record is compared with every excluded ID as an int, so n records
                        // and m exclusions take up to n×m comparisons.
                        if (records.get(index).getRecordId() == Integer.parseInt(excluded[excludedIndex])) {
                            isExcluded = true;
                            break;
                        }
                    }
                }
                if (!isExcluded) {
                    // The remaining IDs are joined in list order, giving for example "2, 5, 9".
                    if (idList.length() == 0) {
                        idList += records.get(index).getRecordId();
                    } else
                        idList += ", " + records.get(index).getRecordId();
                }
            }
            String sql = "";
            sql += "UPDATE " + getTableName() + " ";
            // DALVAREN_SEND holds two flags in one number. This update sets the ones digit and
            // advanceUnsentStatus sets the tens digit, so the only values are 0, 1, 10 and 11.
            // Only rows at 0 or 10 get 1 added, moving them to 1 or 11. Rows already at 1 or 11
            // are left alone, so repeating the call on the same IDs changes nothing.
            sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 1 ";
            sql += " WHERE ((DALVAREN_SEND = 0) ";
            sql += "   OR   (DALVAREN_SEND = 10)) ";
            // IDs come from getRecordId and are spliced in unquoted. When every record is
            // excluded, or records is empty, idList stays empty and SQLite treats "ID IN ()" as
            // matching no row.
            sql += "   AND  ID IN (" + idList + ") ";
            database.execSQL(sql);
            database.execSQL("commit");
        } catch (final Exception e) {
        }
    }

    /**
     * Sets the tens digit on every row where it is clear, whatever the date or DELETE_FLG: 0
     * becomes 10 and 1 becomes 11. Rows already at 10 or 11 are not matched, so a repeated call
     * changes nothing. Rows moved this way drop out of collectUnsentEntries.
     */
    public static void advanceUnsentStatus(SQLiteDatabase database) {
        String sql;
        try {
            sql = "";
            sql += "UPDATE " + getTableName() + " ";
            sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
            sql += " WHERE (DALVAREN_SEND = 0 ";
            sql += "   OR   DALVAREN_SEND = 1) ";
            database.execSQL(sql);
            database.execSQL("commit");
        } catch (final Exception e) {
        }
    }

    /**
     * Performs the same step as advanceUnsentStatus, limited to measurement dates inside the
     * inclusive range. Each date is compared as year*10000 + month*100 + day, so month 3 and day 7
     * add 307 and the dates order as plain integers.
     */
    public static void advanceStatusInDateRange(SQLiteDatabase database, int fromYear, int fromMonth, int fromDay, int toYear,
                                         int toMonth, int toDay) {
        String sql;
        try {
            sql = "";
            sql += "UPDATE " + getTableName() + " ";
            sql += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
            sql += " WHERE (DALVAREN_SEND = 0 ";
            sql += "   OR   DALVAREN_SEND = 1) ";
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) >= ";
            sql += (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= ";
            sql += (toYear * 10000 + toMonth * 100 + toDay);
            database.execSQL(sql);
            database.execSQL("commit");
        } catch (final Exception e) {
        }
    }

    public int getPicWidth() {
        Bitmap bitmap;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode reads only the image header and fills outWidth
        // without allocating pixels. With no picture the result is 0.
        options.inJustDecodeBounds = true;
        if (this.picData == null)
            return 0;
        bitmap = new SoftReference<Bitmap>(BitmapFactory
                .decodeByteArray(this.picData, 0,
                        this.picData.length, options)).get();
        return options.outWidth;
    }

    public int getPicHeight() {
        Bitmap bitmap;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads the header the same way as getPicWidth, but returns outHeight.
        options.inJustDecodeBounds = true;
        if (this.picData == null)
            return 0;
        bitmap = new SoftReference<Bitmap>(BitmapFactory
                .decodeByteArray(this.picData, 0,
                        this.picData.length, options)).get();
        return options.outHeight;
    }

    /**
     * Soft delete: the row stays but gets DELETE_FLG 1. DALVAREN_SEND goes back to 0, so both send
     * flags are clear and the unsent queries pick the row up again. SYNC_ENT_DATETIME is set to
     * the current sync time. recordId is spliced in as a number.
     */
    public void markDeleted(SQLiteDatabase database) {
        String sql;
        try {
            sql = "UPDATE " + getTableName() + " "
                    + " SET DELETE_FLG = 1, "
                    + "     DALVAREN_SEND = 0, "
                    + "     SYNC_ENT_DATETIME = '"
                    + AppState.currentTimestamp()
                    + "' "
                    + " WHERE ID = " + this.recordId + "";
            database.execSQL(sql);
        } catch (final Exception e) {
        }
    }

    public Bitmap getPicBitmapSampled() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (this.picData == null) {
            return null;
        }
        // inSampleSize 2 halves each side, so 1600×1200 becomes 800×600, a quarter of the pixels.
        // RGB_565 stores two bytes per pixel.
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(this.picData,
                0, this.picData.length, options);
    }

    /**
     * Decodes at full size in RGB_565 and wraps the result in a SoftReference. The collector may
     * clear such a reference when memory runs low, so callers must check get() for null.
     */
    public SoftReference<Bitmap> getPicBitmapRefPurgeable() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (this.picData == null) {
            return null;
        }
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        return new SoftReference<Bitmap>(
                BitmapFactory.decodeByteArray(this.picData, 0,
                        this.picData.length, options));
    }

    /**
     * Decodes exactly as getPicBitmapRefPurgeable does.
     */
    public SoftReference<Bitmap> getPicBitmapRef() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (this.picData == null) {
            return null;
        }
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        return new SoftReference<Bitmap>(
                BitmapFactory.decodeByteArray(this.picData, 0,
                        this.picData.length, options));
    }

    /**
     * Decodes at full size with default options, which is ARGB_8888 at four bytes per pixel.
     */
    public Bitmap getPicBitmap() {
        if (this.picData == null)
            return null;
        return BitmapFactory.decodeByteArray(this.picData, 0,
                this.picData.length);
    }

    /**
     * Calls getPicBitmapRef once for the source and again for its width and for its height, then
     * draws the source through matrix with filtering on. A 90-degree rotation matrix, for example,
     * swaps the width and height of the output.
     */
    public SoftReference<Bitmap> getRotatedBitmapRef(Matrix matrix) {
        if (this.picData == null)
            return null;
        return new SoftReference<Bitmap>(
                Bitmap.createBitmap(this.getPicBitmapRef().get(), 0, 0,
                        this.getPicBitmapRef().get().getWidth(), this
                                .getPicBitmapRef().get().getHeight(), matrix,
                        true));
    }

    /**
     * Overrides RecordBase's getSubId with the key column name "ID".
     */
    @Override
    String getSubId() {
        return "ID";
    }

    /**
     * Reads by column index, so the cursor must come from SELECT * on a table with the columnNames
     * layout. Columns 10 to 14 go into inherited fields: MEAS_KBN to measKind, DEVICE_ID to level,
     * SUB_ID to clearFlg and DELETE_FLG to status, and insertRecord and updateRecord write them
     * back the same way. An exception stops the reads at that column: earlier fields hold the new
     * row, later ones keep their old values.
     */
    public void readCursor(SQLiteCursor cursor) {
        try {
            this.recordId = cursor.getInt(0);
            this.year = cursor.getInt(1);
            this.month = cursor.getInt(2);
            this.day = cursor.getInt(3);
            this.measHour = cursor.getInt(4);
            this.measMinute = cursor.getInt(5);
            this.carbo = cursor.getDouble(6);
            this.calorie = cursor.getInt(7);
            // A NULL PIC_DATA leaves picData null, and the picture methods treat that as no
            // picture.
            this.picData = cursor.getBlob(8);
            this.comment = cursor.getString(9);
            this.deviceId = cursor.getInt(10);
            this.measKind = cursor.getInt(11);
            this.level = cursor.getInt(12);
            this.clearFlg = cursor.getInt(13);
            this.status = cursor.getInt(14);
            this.syncEntDatetime = cursor.getString(15);
            this.syncKeyDatetime = cursor.getString(16);
            this.mealType = cursor.getInt(17);
            // The name is looked up through AppState.appContext on every row read; a meal type
            // outside 1 to 8 yields "".
            this.mealTypeName = getMealTypeName(this.mealType);
            this.favoriteFlag = cursor.getInt(18);
            this.recipeId = cursor.getString(19);
            this.proteins = cursor.getDouble(20);
            this.lipid = cursor.getDouble(21);
            this.fiber = cursor.getDouble(22);
            this.saltAmount = cursor.getDouble(23);
            this.sugar = cursor.getDouble(24);
            this.vitaminA = cursor.getDouble(25);
            this.vitaminD = cursor.getDouble(26);
            this.vitaminE = cursor.getDouble(27);
            this.vitaminB1 = cursor.getDouble(28);
            this.vitaminB2 = cursor.getDouble(29);
            this.vitaminB6 = cursor.getDouble(30);
            this.vitaminB12 = cursor.getDouble(31);
            this.vitaminC = cursor.getDouble(32);
            this.potassium = cursor.getDouble(33);
            this.calcium = cursor.getDouble(34);
            this.magnesium = cursor.getDouble(35);
            this.iron = cursor.getDouble(36);
        } catch (final Exception e)
        {}
    }

    /**
     * Decodes a scaled copy through BitmapLoader.decodeScaledBytes with 320 as the size argument
     * and encodes it as JPEG at quality 90. picData itself is left unchanged.
     */
    public byte[] getThumbnailJpeg() {
        Bitmap bitmap;
        if (picData == null)
            return null;
        final BitmapLoader loader = new BitmapLoader(Bitmap.Config.RGB_565);
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap = loader.decodeScaledBytes(picData, 320);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return stream.toByteArray();
    }

    /**
     * The cutoff is today minus one calendar month. Calendar.MONTH is zero-based, hence the +1,
     * and Calendar clamps the day when the earlier month is shorter. Counts rows whose ones digit
     * is clear (DALVAREN_SEND 0 or 10) and returns 0 on any error.
     */
    public int countRecentUnsent() {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        final int fromYear = calendar.get(Calendar.YEAR);
        final int fromMonth = calendar.get(Calendar.MONTH) + 1;
        final int fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        String sql = "";
        SQLiteCursor cursor;
        int rowCount, row, count;
        try {
            sql = "";
            sql += "SELECT COUNT(*) AS REC_NUM ";
            sql += " FROM " + getTableName();
            sql += " WHERE (PIC_DATA IS NOT NULL || NOT PIC_DATA = '') ";
            sql += "   AND (MEAS_YEAR * 10000 + MEAS_MONTH * 100 + MEAS_DAY) >= "
                    + (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql += "   AND (DALVAREN_SEND = 0";
            sql += "    OR DALVAREN_SEND = 10)";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            count = 0;
            // COUNT(*) without GROUP BY yields exactly one row, so the loop reads that single
            // value.
            for (row = 0; row < rowCount; row++) {
                count = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
            return count;
        } catch (final Exception e) {
            return 0;
        }
    }

    /**
     * Counts rows whose SYNC_KEY_DATETIME starts with "00000" and whose DALVAREN_SEND ones digit
     * is clear (0 or 10), with no date limit. A NULL SYNC_KEY_DATETIME never matches. Any error
     * gives 0.
     */
    public int countUnsyncedUnsent() {
        String sql = "";
        SQLiteCursor cursor;
        int rowCount, row, count;
        try {
            sql = "";
            sql += "SELECT COUNT(*) AS REC_NUM ";
            sql += " FROM " + getTableName();
            sql += " WHERE SUBSTR(SYNC_KEY_DATETIME, 1, 5) = '00000' ";
            sql += "   AND (PIC_DATA IS NOT NULL || NOT PIC_DATA = '') ";
            sql += "   AND (DALVAREN_SEND = 0";
            sql += "    OR DALVAREN_SEND = 10)";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            count = 0;
            for (row = 0; row < rowCount; row++) {
                count = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
            return count;
        } catch (final Exception e) {
            return 0;
        }
    }

    public int collectUnsent(ArrayList<MealRecord> mealRecordArrayList) {
        // Asks for full rows, so the list is filled as well as counted.
        return this.collectUnsentEntries(mealRecordArrayList, false);
    }

    /**
     * Selects undeleted rows whose tens digit is clear (DALVAREN_SEND 0 or 1), earliest measurement
     * first. With countOnly, only the ID column is fetched and records is left untouched. The
     * result is the row count either way, or 0 on failure.
     */
    public int collectUnsentEntries(ArrayList<MealRecord> records, boolean countOnly) {
        String sql;
        int result = 0;
        SQLiteCursor cursor;
        int rowCount, row;
        MealRecord record;
        try {
            if (countOnly == false) {
                sql = "";
                sql += "SELECT *";
                sql += " FROM " + getTableName();
                sql += " WHERE (DALVAREN_SEND = 0 ";
                sql += "  OR DALVAREN_SEND = 1) ";
                sql += "   AND DELETE_FLG = 0 ";
                // Orders by measurement date and time, and SYNC_ENT_DATETIME breaks ties between
                // entries in the same minute; the other loaders use the same ordering.
                sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            } else {
                // The count-only query selects just ID and has no ORDER BY, because only getCount
                // is used.
                sql = "";
                sql += "SELECT ID";
                sql += " FROM " + getTableName();
                sql += " WHERE (DALVAREN_SEND = 0 ";
                sql += "  OR DALVAREN_SEND = 1) ";
                sql += "  AND DELETE_FLG = 0 ";
            }
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            rowCount = cursor.getCount();
            if (countOnly == false) {
                cursor.moveToFirst();
                for (row = 0; row < rowCount; row++) {
                    record = new MealRecord();
                    record.readCursor(cursor);
                    records.add(record);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            // On failure result stays 0, and records keeps any rows appended before the error.
            result = rowCount;
        } catch (final Exception e) {
            e.getMessage();
        }
        return result;
    }

    public int collectNotSent(ArrayList<MealRecord> mealRecordArrayList, String fromDateTime, String toDateTime, boolean countOnly) {
        // maxRecords -1 adds no LIMIT, since only values above 0 do.
        return this.collectNotSentLimited(mealRecordArrayList, fromDateTime, toDateTime, countOnly, -1);
    }

    public int collectNotSentLimited(ArrayList<MealRecord> records, String fromDateTime, String toDateTime, boolean countOnly, int maxRecords) {
        // An empty excludedIds adds no NOT IN clause.
        return this.collectNotSentExcluding(records, fromDateTime, toDateTime, countOnly, maxRecords, "");
    }

    /**
     * Selects rows whose ones digit is clear (DALVAREN_SEND 0 or 10) and whose SYNC_ENT_DATETIME lies
     * in [fromDateTime, toDateTime). The comparison is on text, so both bounds must use the stored
     * format for the order to be chronological. DELETE_FLG is not filtered, so soft-deleted rows
     * come back too.
     */
    public int collectNotSentExcluding(ArrayList<MealRecord> records, String fromDateTime, String toDateTime, boolean countOnly, int maxRecords, String excludedIds) {
        String sql;
        SQLiteCursor cursor;
        int rowCount, row;
        MealRecord record;
        try {
            if (countOnly == false) {
                sql = "";
                sql += "SELECT *";
                sql += " FROM " + getTableName();
                sql += " WHERE (DALVAREN_SEND = 0 ";
                sql += "  OR DALVAREN_SEND = 10) ";
                // The two bounds are bound arguments. excludedIds is inserted as SQL text and must
                // be a comma-separated list of numbers such as "4, 9".
                sql += "   AND (SYNC_ENT_DATETIME >= ? ";
                sql += "   AND  SYNC_ENT_DATETIME <  ?) ";
                if (!excludedIds.equals("")) {
                    sql += " AND ID NOT IN ( " + excludedIds + ") ";
                }
                sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
                // LIMIT applies after ORDER BY, so maxRecords 50 returns the 50 earliest
                // measurements in the window.
                if (maxRecords > 0) {
                    sql += " LIMIT " + maxRecords;
                }
            } else {
                // The count branch ignores maxRecords, so its count can exceed the number of rows
                // the full branch returns under a limit.
                sql = "";
                sql += "SELECT ID";
                sql += " FROM " + getTableName();
                sql += " WHERE (DALVAREN_SEND = 0 ";
                sql += "  OR DALVAREN_SEND = 10) ";
                sql += "   AND (SYNC_ENT_DATETIME >= ? ";
                sql += "   AND  SYNC_ENT_DATETIME <  ?) ";
                if (!excludedIds.equals("")) {
                    sql += " AND ID NOT IN ( " + excludedIds + ") ";
                }
            }
            // A null bound becomes the text "null" through String.valueOf(Object).
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    new String[]{String.valueOf(fromDateTime), String.valueOf(toDateTime)});
            rowCount = cursor.getCount();
            if (countOnly == false) {
                cursor.moveToFirst();
                for (row = 0; row < rowCount; row++) {
                    record = new MealRecord();
                    record.readCursor(cursor);
                    records.add(record);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (final Exception e) {
            // Errors are logged through AppState.logError and the result is 0.
            AppState.logError("T_MEAL_DT GetNotSendKikanData err! msg="
                    + e.getMessage());
            rowCount = 0;
        }
        return rowCount;
    }

    public boolean loadBySyncKey(SQLiteDatabase database, String syncKey) {
        String sql;
        int rowCount, row;
        SQLiteCursor cursor;
        Boolean result;
        try {
            // Reads through AppState.mainDb. Each matching row is read into this instance in turn,
            // so with several matches the last one read wins. Soft-deleted rows are included, and
            // true means at least one row matched.
            sql = "SELECT *";
            sql += " FROM " + getTableName();
            sql += " WHERE SYNC_KEY_DATETIME = ? ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, new String[]{String.valueOf(syncKey)});
            rowCount = cursor.getCount();
            if (rowCount > 0) {
                cursor.moveToFirst();
                for (row = 0; row < rowCount; row++) {
                    this.readCursor(cursor);
                    cursor.moveToNext();
                }
                result = true;
                cursor.close();
            } else {
                result = false;
                cursor.close();
            }
        } catch (final Exception e) {
            result = false;
            AppState.logError("T_MEAL_DT getSyncKeyData err! msg="
                    + e.getMessage());
        }
        return result;
    }

    public void insertRecord(SQLiteDatabase database)
    {
        // ID is left out so AUTOINCREMENT assigns it, and recordId is not updated with the new ID.
        // The inherited fields go to the columns readCursor reads them from, so deviceId sets the
        // starting DALVAREN_SEND state, and 0 leaves both send flags clear. RECIPE_ID is NOT NULL
        // in createTableSql, so recipeId must not be null for the row to be stored.
        final ContentValues values = new ContentValues();
        try {
            // 値を一つずつ登録
            values.put("MEAS_YEAR", this.year);
            values.put("MEAS_MONTH", this.month);
            values.put("MEAS_DAY", this.day);
            values.put("MEAS_HOUR", this.measHour);
            values.put("MEAS_MINUTE", this.measMinute);
            values.put("CARBO", this.carbo);
            values.put("CALORIE", this.calorie);
            // A null picData stores NULL, which loadImageCountsByDay does not count as a picture.
            values.put("PIC_DATA", this.picData);
            values.put("COMMENT", this.comment);
            values.put("DALVAREN_SEND", this.deviceId);
            values.put("MEAS_KBN", this.measKind);
            values.put("DEVICE_ID", this.level);
            values.put("SUB_ID", this.clearFlg);
            values.put("DELETE_FLG", this.status);
            values.put("SYNC_ENT_DATETIME", this.syncEntDatetime);
            values.put("SYNC_KEY_DATETIME", this.syncKeyDatetime);
            values.put("MEAL_TYPE", this.mealType);
            values.put("FAVORITE_FLG", this.favoriteFlag);
            values.put("RECIPE_ID", this.recipeId);
            values.put("PROTEINS", this.proteins);
            values.put("LIPID", this.lipid);
            values.put("FIBER", this.fiber);
            values.put("SALT_AMOUNT", this.saltAmount);
            values.put("SUGAR", this.sugar);
            values.put("VITAMIN_A", this.vitaminA);
            values.put("VITAMIN_D", this.vitaminD);
            values.put("VITAMIN_E", this.vitaminE);
            values.put("VITAMIN_B1", this.vitaminB1);
            values.put("VITAMIN_B2", this.vitaminB2);
            values.put("VITAMIN_B6", this.vitaminB6);
            values.put("VITAMIN_B12", this.vitaminB12);
            values.put("VITAMIN_C", this.vitaminC);
            values.put("POTASSIUM", this.potassium);
            values.put("ALCIUM", this.calcium);
            values.put("MAGNESIUM", this.magnesium);
            values.put("IRON", this.iron);
            // データベースへのインサート実行
            database.insert(getTableName(), null, values);
        } catch (final Exception e) {
        }
    }

    public void updateRecord(SQLiteDatabase database) {
        // Rewrites every column except ID and SYNC_KEY_DATETIME in the row whose ID equals
        // recordId, using the same field-to-column mapping as insertRecord, so SYNC_KEY_DATETIME
        // keeps its stored value. If no row has that ID, nothing changes.
        final ContentValues values = new ContentValues();
        try {
            // 値を一つずつ登録
            values.put("MEAS_YEAR", this.year);
            values.put("MEAS_MONTH", this.month);
            values.put("MEAS_DAY", this.day);
            values.put("MEAS_HOUR", this.measHour);
            values.put("MEAS_MINUTE", this.measMinute);
            values.put("CARBO", this.carbo);
            values.put("CALORIE", this.calorie);
            values.put("PIC_DATA", this.picData);
            values.put("COMMENT", this.comment);
            values.put("DALVAREN_SEND", this.deviceId);
            values.put("MEAS_KBN", this.measKind);
            values.put("DEVICE_ID", this.level);
            values.put("SUB_ID", this.clearFlg);
            values.put("DELETE_FLG", this.status);
            values.put("SYNC_ENT_DATETIME", this.syncEntDatetime);
            values.put("MEAL_TYPE", this.mealType);
            values.put("FAVORITE_FLG", this.favoriteFlag);
            values.put("RECIPE_ID", this.recipeId);
            values.put("PROTEINS", this.proteins);
            values.put("LIPID", this.lipid);
            values.put("FIBER", this.fiber);
            values.put("SALT_AMOUNT", this.saltAmount);
            values.put("SUGAR", this.sugar);
            values.put("VITAMIN_A", this.vitaminA);
            values.put("VITAMIN_D", this.vitaminD);
            values.put("VITAMIN_E", this.vitaminE);
            values.put("VITAMIN_B1", this.vitaminB1);
            values.put("VITAMIN_B2", this.vitaminB2);
            values.put("VITAMIN_B6", this.vitaminB6);
            values.put("VITAMIN_B12", this.vitaminB12);
            values.put("VITAMIN_C", this.vitaminC);
            values.put("POTASSIUM", this.potassium);
            values.put("ALCIUM", this.calcium);
            values.put("MAGNESIUM", this.magnesium);
            values.put("IRON", this.iron);
            // データベースの更新
            database.update(getTableName(), values, "ID = ?",
                    new String[]{String.valueOf(this.recordId)});
        } catch (final Exception e) {
            e.getMessage();
        }
    }

    public void updateFavorite(SQLiteDatabase database) {
        try {
            // Touches only FAVORITE_FLG, so DALVAREN_SEND and the sync columns stay as they are.
            final ContentValues values = new ContentValues();
            values.put("FAVORITE_FLG", this.favoriteFlag);
            database.update(getTableName(), values, "ID = ?",
                    new String[]{String.valueOf(this.recordId)});
        } catch (final Exception e) {
        }
    }

    /**
     * Only a picture wider than maxWidth is replaced. It is re-encoded as JPEG at quality (0 to
     * 100), and the whole row is then rewritten through updateRecord on AppState.mainDb.
     * Narrower pictures keep their original bytes and format.
     */
    public void compressPicture(int maxWidth, int quality) {
        BitmapLoader loader;
        byte[] compressed;
        ByteArrayOutputStream stream;
        Bitmap bitmap;
        try {
            if (this.picData == null)
                return;
            loader = new BitmapLoader(Bitmap.Config.ARGB_8888);
            stream = new ByteArrayOutputStream();
            if (loader.isWiderThan(this.picData, maxWidth)) {
                bitmap = loader.decodeScaledBytes(this.picData, maxWidth);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                compressed = stream.toByteArray();
                this.picData = compressed.clone();
                this.updateRecord(AppState.mainDb);
            }
        } catch (final Exception e) {
        }
    }

    public boolean deleteFirstAfter(int afterId) {
        String sql;
        Boolean result;
        try {
            // Removes the row outright, unlike markDeleted. The subquery picks the smallest ID
            // above afterId: with IDs 3, 5 and 8 and afterId 4 it deletes 5. When no larger ID
            // exists nothing is deleted and the result is still true. Soft-deleted rows count too.
            sql = "DELETE FROM " + getTableName();
            sql += " WHERE ID = ";
            sql += "   (SELECT MIN(ID) ";
            sql += "      FROM " + getTableName();
            sql += "     WHERE ID > " + afterId;
            sql += "   ) ";
            AppState.mainDb.execSQL(sql);
            result = true;
        } catch (final Exception e) {
            result = false;
        }
        return result;
    }

    public boolean loadById() {
        Boolean result;
        String sql;
        SQLiteCursor cursor;
        int rowCount, row;
        try {
            // Looks up recordId among undeleted rows. true means only that the query ran: when no
            // row matches, this instance keeps its fields and the result is still true.
            sql = "SELECT * FROM " + getTableName() + " WHERE ID = "
                    + this.recordId + " ";
            sql += "   AND DELETE_FLG = 0 ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (row = 0; row < rowCount; row++) {
                this.readCursor(cursor);
                cursor.moveToNext();
            }
            result = true;
            cursor.close();
        } catch (final Exception e) {
            result = false;
        }
        return result;
    }

    public boolean loadDay(ArrayList<MealRecord> mealRecordArrayList) {
        Boolean result;
        String sql;
        SQLiteCursor cursor;
        int rowCount, row;
        try {
            // The filter uses this instance's year, month and day, so set them before the call.
            // Matching undeleted rows are appended as new instances in time order.
            sql = "SELECT * FROM " + getTableName()
                    + " WHERE MEAS_YEAR IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0";
            sql += "   AND MEAS_YEAR = " + this.year;
            sql += "   AND MEAS_MONTH = " + this.month;
            sql += "   AND MEAS_DAY = " + this.day;
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (row = 0; row < rowCount; row++) {
                final MealRecord record = new MealRecord();
                record.readCursor(cursor);
                mealRecordArrayList.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            result = true;
        } catch (final Exception e) {
            result = false;
        }
        return result;
    }

    public boolean loadDaySorted(ArrayList<MealRecord> records, boolean ascending) {
        Boolean result;
        String sql;
        SQLiteCursor cursor;
        int rowCount, row;
        try {
            // Only year and month filter here, so the whole month is returned. With ascending
            // false, days run newest first, but times within a day stay earliest first.
            sql = "SELECT * FROM " + getTableName()
                    + " WHERE MEAS_YEAR IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0";
            sql += "   AND MEAS_YEAR = " + this.year;
            sql += "   AND MEAS_MONTH = " + this.month;
            if (ascending == true) {
                sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            } else {
                sql += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC, MEAS_DAY DESC, MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            }
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (row = 0; row < rowCount; row++) {
                final MealRecord record = new MealRecord();
                record.readCursor(cursor);
                records.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            result = true;
        } catch (final Exception e) {
            result = false;
        }
        return result;
    }

    public boolean loadDayForSync(ArrayList<MealRecord> records) {
        Boolean result;
        String sql;
        SQLiteCursor cursor;
        int rowCount, row;
        MealRecord record;
        try {
            // Runs the same month-wide query as loadDaySorted in ascending order, and clears
            // picData on each record after reading it, so the list holds no picture bytes.
            sql = "SELECT * FROM " + getTableName()
                    + " WHERE MEAS_YEAR IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0";
            sql += "   AND MEAS_YEAR = " + this.year;
            sql += "   AND MEAS_MONTH = " + this.month;
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (row = 0; row < rowCount; row++) {
                record = new MealRecord();
                record.readCursor(cursor);
                record.setPicData(null);
                records.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            result = true;
        } catch (final Exception e) {
            result = false;
        }
        return result;
    }

    public boolean loadNext(int afterId) {
        Boolean result;
        String sql;
        SQLiteCursor cursor;
        int rowCount, row;
        try {
            // Reads the row with the smallest ID above afterId into this instance, deleted or not,
            // and returns false when there is none. Calling again with the recordId just read
            // walks the table in ID order.
            sql = "SELECT * FROM " + getTableName() + " WHERE ID > " + afterId;
            sql += " ORDER BY ID LIMIT 1 ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            result = false;
            for (row = 0; row < rowCount; row++) {
                this.readCursor(cursor);
                cursor.moveToNext();
                result = true;
            }
            cursor.close();
        } catch (final Exception e)
        {
            result = false;
        }
        return result;
    }

    public boolean loadInto(int id, MealRecord target) {
        Boolean result;
        String sql;
        SQLiteCursor cursor;
        int rowCount, row;
        try {
            // Fills target rather than this instance. As in loadById, true does not mean that a
            // row was found.
            sql = "SELECT * FROM " + getTableName() + " WHERE ID = " + id + " ";
            sql += "   AND DELETE_FLG = 0 ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (row = 0; row < rowCount; row++) {
                target.readCursor(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            result = true;
        } catch (final Exception e) {
            result = false;
        }
        return result;
    }

    public boolean loadDistinctDates(ArrayList<MealRecord> records) {
        Boolean result;
        int rowCount, row;
        String sql;
        SQLiteCursor cursor;
        MealRecord record;
        try {
            sql = "";
            // Each result carries only year, month and day, one per distinct date of the undeleted
            // rows, newest date first.
            sql += "SELECT DISTINCT ";
            sql += "       MEAS_YEAR, ";
            sql += "       MEAS_MONTH, ";
            sql += "       MEAS_DAY ";
            sql += "  FROM " + getTableName();
            sql += " WHERE DELETE_FLG = 0 ";
            sql += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC, MEAS_DAY DESC, SYNC_ENT_DATETIME DESC ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (row = 0; row < rowCount; row++) {
                record = new MealRecord();
                record.setYear(cursor.getInt(0));
                record.setMonth(cursor.getInt(1));
                record.setDay(cursor.getInt(2));
                records.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            result = true;
        } catch (final Exception e)
        {
            result = false;
        }
        return result;
    }

    public boolean loadDailyTotals(int targetYear, int targetMonth, int targetDay, double[] totals, int[] counts) {
        String sql;
        SQLiteCursor cursor;
        int rowCount, recordCount;
        Boolean result;
        try {
            // Index 0 is calories, 1 carbohydrate and 2 salt. counts[i] is the number of undeleted
            // rows of that day whose value is not -1, and totals[i] is their sum. Both arrays need
            // at least three slots.
            sql = "SELECT COUNT(*), SUM(CALORIE) ";
            sql += " FROM " + getTableName();
            sql += " WHERE NOT CALORIE = -1 ";
            sql += "   AND DELETE_FLG = 0";
            sql += "   AND MEAS_YEAR = " + targetYear;
            sql += "   AND MEAS_MONTH = " + targetMonth;
            sql += "   AND MEAS_DAY = " + targetDay;
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            // COUNT and SUM without GROUP BY return one row even when no row matches.
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            if (rowCount > 0) {
                recordCount = cursor.getInt(0);
                counts[0] = recordCount;
                totals[0] = cursor.getDouble(1);
                cursor.moveToNext();
            }
            sql = "SELECT COUNT(*), SUM(CARBO) ";
            sql += " FROM " + getTableName();
            sql += " WHERE NOT CARBO = -1 ";
            sql += "   AND DELETE_FLG = 0";
            sql += "   AND MEAS_YEAR = " + targetYear;
            sql += "   AND MEAS_MONTH = " + targetMonth;
            sql += "   AND MEAS_DAY = " + targetDay;
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            if (rowCount > 0) {
                recordCount = cursor.getInt(0);
                counts[1] = recordCount;
                totals[1] = cursor.getDouble(1);
                cursor.moveToNext();
            }
            cursor.close();
            sql = "SELECT COUNT(*), SUM(SALT_AMOUNT) ";
            sql += " FROM " + getTableName();
            sql += " WHERE NOT SALT_AMOUNT = -1 ";
            sql += "   AND DELETE_FLG = 0";
            sql += "   AND MEAS_YEAR = " + targetYear;
            sql += "   AND MEAS_MONTH = " + targetMonth;
            sql += "   AND MEAS_DAY = " + targetDay;
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            if (rowCount > 0) {
                recordCount = cursor.getInt(0);
                counts[2] = recordCount;
                totals[2] = cursor.getDouble(1);
                cursor.moveToNext();
            }
            cursor.close();
            result = true;
        } catch (final Exception e) {
            result = false;
        }
        return result;
    }

    public int sumCaloriesOfDay(int targetYear, int targetMonth, int targetDay) {
        String sql;
        int total;
        SQLiteCursor cursor;
        try {
            // The date comes from the arguments, not from this instance. Any error gives 0.
            sql = "SELECT SUM(CALORIE) FROM " + getTableName();
            sql += " WHERE MEAS_YEAR IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0";
            sql += "   AND MEAS_YEAR = " + targetYear;
            sql += "   AND MEAS_MONTH = " + targetMonth;
            sql += "   AND MEAS_DAY = " + targetDay;
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            total = cursor.getCount();
            cursor.moveToFirst();
            total = cursor.getInt(0);
            cursor.close();
        } catch (final Exception e) {
            total = 0;
        }
        return total;
    }

    public int countAll() {
        String sql;
        SQLiteCursor cursor;
        int row, rowCount, count;
        try {
            // Counts every row, soft-deleted ones included, unlike countRecords.
            sql = "SELECT COUNT(*) ";
            sql += " FROM " + getTableName();
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            count = 0;
            for (row = 0; row < rowCount; row++) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (final Exception e) {
            count = 0;
        }
        return count;
    }

    public int countFiltered(CheckBox[] filters) {
        SQLiteCursor cursor;
        String sql;
        String hourCondition;
        int count, rowCount, row;
        try {
            count = 0;
            sql = "";
            sql += "SELECT COUNT(*) AS REC_NUM ";
            sql += " FROM " + getTableName();
            sql += " WHERE DELETE_FLG = 0 ";
            hourCondition = "";
            // The boxes are read in order: 0 for hours up to 7, 1 for 8 to 15, 2 for 16 and later,
            // 3 for favorites only. Checked hour boxes are joined with OR and the favorite box
            // with AND, so boxes 0 and 2 give (hour <= 7 OR hour >= 16). With none checked, or
            // only box 3, no hour is excluded. A null array or any length other than 4 applies no
            // filter.
            if (filters != null && filters.length == 4) {
                if ((filters[0].isChecked() == false)
                        && (filters[1].isChecked() == false)
                        && (filters[2].isChecked() == false)
                        && (filters[3].isChecked() == false))
                    hourCondition += " ((" + "MEAS_HOUR" + ") >= 0) ";
                else {
                    if (filters[0].isChecked() == true)
                        hourCondition += " ((" + "MEAS_HOUR" + ") <= 7) ";
                    if (filters[1].isChecked() == true) {
                        if (hourCondition.length() == 0)
                            hourCondition += "     (((MEAS_HOUR) >= 8) ";
                        else
                            hourCondition += "  OR (((MEAS_HOUR) >= 8) ";
                        hourCondition += "  AND (("
                                + "MEAS_HOUR"
                                + ") <= 15)) ";
                    }
                    if (filters[2].isChecked() == true) {
                        if (hourCondition.length() == 0)
                            hourCondition += "    ((" + "MEAS_HOUR" + ") >= 16) ";
                        else
                            hourCondition += " OR ((" + "MEAS_HOUR" + ") >= 16) ";
                    }
                    if (filters[3].isChecked() == true) {
                        sql += " AND (FAVORITE_FLG = 1) ";
                    }
                }
            }
            if (hourCondition.length() != 0) {
                sql += " AND (" + hourCondition + ") ";
            }
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            count = 0;
            for (row = 0; row < rowCount; row++) {
                count = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (final Exception e) {
            count = 0;
        }
        return count;
    }

    public int countRecords() {
        // With null filters the count covers every undeleted row.
        return this.countFiltered((CheckBox[]) null);
    }

    public boolean loadDateTimeRange(ArrayList<MealRecord> records, int fromYear, int fromMonth, int fromDay, int fromHour,
                                     int fromMinute, int toYear, int toMonth, int toDay, int toHour, int toMinute) {
        String sql;
        SQLiteCursor cursor;
        int rowCount, row;
        Boolean result;
        try {
            // Both ends are inclusive, compared as one yyyyMMddHHmm number.
            sql = "SELECT * FROM " + getTableName()
                    + " WHERE MEAS_YEAR IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0 ";
            sql += "   AND (MEAS_YEAR * 100000000 + ";
            sql += "        MEAS_MONTH * 1000000 + ";
            sql += "        MEAS_DAY * 10000 + ";
            sql += "        MEAS_HOUR * 100 + ";
            sql += "        MEAS_MINUTE) >= ";
            // The bound is built as zero-padded text rather than by Java arithmetic, because
            // year*100000000 exceeds the int range; SQLite computes the column side in 64-bit
            // integers. Padding keeps every field at two digits, so month 3, day 7 and 9:05 end in
            // 03070905.
            sql += String.format("%04d%02d%02d%02d%02d", fromYear, fromMonth, fromDay, fromHour, fromMinute);
            sql += "   AND (MEAS_YEAR * 100000000 + ";
            sql += "        MEAS_MONTH * 1000000 + ";
            sql += "        MEAS_DAY * 10000 + ";
            sql += "        MEAS_HOUR * 100 + ";
            sql += "        MEAS_MINUTE) <= ";
            sql += String.format("%04d%02d%02d%02d%02d", toYear, toMonth, toDay, toHour, toMinute);
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (row = 0; row < rowCount; row++) {
                final MealRecord record = new MealRecord();
                record.readCursor(cursor);
                records.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            result = true;
        } catch (final Exception e) {
            result = false;
        }
        return result;
    }

    public boolean loadRangeAll(ArrayList<MealRecord> records, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        // activeOnly false, so soft-deleted rows are returned as well.
        return this.loadRangeFiltered(records, fromYear, fromMonth, fromDay, toYear, toMonth, toDay, false);
    }

    public boolean loadRangeFiltered(ArrayList<MealRecord> records, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay, boolean activeOnly) {
        String sql;
        SQLiteCursor cursor;
        int rowCount, row;
        Boolean result;
        try {
            sql = "";
            sql += "SELECT * FROM " + getTableName()
                    + " WHERE MEAS_YEAR IS NOT NULL ";
            // Rows with DELETE_FLG other than 0 are excluded only when activeOnly is true.
            if (activeOnly == true) {
                sql += "   AND DELETE_FLG = 0 ";
            }
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) >= ";
            sql += (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= ";
            sql += (toYear * 10000 + toMonth * 100 + toDay);
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (row = 0; row < rowCount; row++) {
                final MealRecord record = new MealRecord();
                record.readCursor(cursor);
                records.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            result = true;
        } catch (final Exception e) {
            result = false;
        }
        return result;
    }

    public boolean loadRangeWithSync(ArrayList<MealRecord> records, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay, boolean activeOnly) {
        String sql;
        SQLiteCursor cursor;
        int rowCount, row;
        Boolean result;
        MealRecord record;
        try {
            sql = "";
            // Runs the same query as loadRangeFiltered and clears picData on each record after
            // reading it.
            sql += "SELECT * FROM " + getTableName()
                    + " WHERE MEAS_YEAR IS NOT NULL ";
            if (activeOnly == true) {
                sql += "   AND DELETE_FLG = 0 ";
            }
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) >= ";
            sql += (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= ";
            sql += (toYear * 10000 + toMonth * 100 + toDay);
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, SYNC_ENT_DATETIME";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (row = 0; row < rowCount; row++) {
                record = new MealRecord();
                record.readCursor(cursor);
                record.setPicData(null);
                records.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            result = true;
        } catch (final Exception e) {
            result = false;
        }
        return result;
    }

    public int countRange(int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay, boolean activeOnly) {
        String sql;
        SQLiteCursor cursor;
        int rowCount;
        try {
            sql = "";
            // Counts by fetching IDs and taking getCount. The date and activeOnly rules are those
            // of loadRangeFiltered.
            sql += "SELECT ID FROM " + getTableName()
                    + " WHERE MEAS_YEAR IS NOT NULL ";
            if (activeOnly == true) {
                sql += "   AND DELETE_FLG = 0 ";
            }
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) >= ";
            sql += (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql += "   AND (MEAS_YEAR * 10000 + ";
            sql += "        MEAS_MONTH * 100 + ";
            sql += "        MEAS_DAY) <= ";
            sql += (toYear * 10000 + toMonth * 100 + toDay);
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.close();
        } catch (final Exception e) {
            rowCount = 0;
        }
        return rowCount;
    }

    public boolean loadImageCountsByDay(ArrayList<Integer[]> records, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay)
    {
        int rowCount;
        String sql;
        SQLiteCursor cursor;
        int row;
        Boolean result;
        try {
            sql = "";
            // Appends one pair per day that has at least one picture: index 0 holds the date as
            // yyyyMMdd and index 1 the number of rows with PIC_DATA. Days without pictures are
            // absent, and soft-deleted rows are counted.
            sql += "SELECT MEAS_YEAR * 10000 + MEAS_MONTH * 100 + MEAS_DAY AS ENTRY_DATE, ";
            sql += " COUNT(*) AS IMG_NUM FROM " + getTableName() + " ";
            sql += " WHERE MEAS_YEAR IS NOT NULL ";
            sql += "   AND (MEAS_YEAR * 10000 + MEAS_MONTH * 100 + MEAS_DAY) >= "
                    + (fromYear * 10000 + fromMonth * 100 + fromDay);
            sql += "   AND (MEAS_YEAR * 10000 + MEAS_MONTH * 100 + MEAS_DAY) <= "
                    + (toYear * 10000 + toMonth * 100 + toDay);
            sql += "   AND PIC_DATA IS NOT NULL ";
            // Grouping on the yyyyMMdd number merges all rows of one day into one result row.
            sql += " GROUP BY MEAS_YEAR * 10000 + MEAS_MONTH * 100 + MEAS_DAY ";
            sql += " ORDER BY MEAS_YEAR * 10000 + MEAS_MONTH * 100 + MEAS_DAY ";
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (row = 0; row < rowCount; row++) {
                final Integer[] dayCount = new Integer[2];
                dayCount[0] = cursor.getInt(0);
                dayCount[1] = cursor.getInt(1);
                records.add(dayCount);
                cursor.moveToNext();
            }
            cursor.close();
            result = true;
        } catch (final Exception e) {
            AppState.logError("T_MEAL_DT GetImgNumByDay err! msg="
                    + e.getMessage());
            result = false;
        }
        return result;
    }

    public String getDateKey() {
        // Gives the same digits as getDateNumber, as zero-padded text.
        return String.format("%04d%02d%02d", this.year, this.month, this.day);
    }

    public String getDisplayDate() {
        return AppState.formatDate(this.year,
                this.month, this.day);
    }

    public String getTimeText() {
        // Both parts are zero-padded, for example 09:05, unlike the time in the loadNoteEntries
        // list text.
        return String.format("%02d:%02d", this.measHour, this.measMinute);
    }

    public String getTimeCode() {
        // 9:05 gives "0905" here, while getTimeNumber gives 905.
        return String.format("%02d%02d", this.measHour, this.measMinute);
    }

    public int getDateNumber() {
        // Month 3 and day 7 add 307 to year*10000. This is the same formula the SQL range filters
        // use, so the value compares directly with their bounds.
        return this.year * 10000 + this.month * 100 + this.day;
    }

    public int getTimeNumber() {
        return this.measHour * 100 + this.measMinute;
    }

    public void loadPicture(final Context context, boolean isSara) {
        try {
            // loadIconBytes already returns null on failure; this catch covers anything else.
            picData = MealRecord.loadIconBytes(context, mealType, isSara);

        } catch (Exception IOException) {
            picData = null;
        }
    }

    /**
     * 指定位置から指定件数の食事記録を一覧用の項目として取得する。
     */
    public ArrayList<NoteRecord> loadNoteEntries(int position,
                                                 int limit, Context context, CheckBox[] filters) {
        // Pages through undeleted rows, newest first, in two queries: the first lists IDs under
        // the same filters as countFiltered, and the second fetches limit rows from position
        // onward by their IDs. position counts from 0, and position + limit must not exceed the
        // filtered count, because reading past the last ID throws. Any error returns null rather
        // than an empty list.
        ArrayList<NoteRecord> data = new ArrayList<NoteRecord>();
        try {
            String idSql = "";
            idSql = "";
            idSql += "SELECT ID ";
            idSql += " FROM " + getTableName();
            idSql += " WHERE DELETE_FLG = 0 ";
            if (filters != null && filters.length == 4) {
                String hourCondition;
                hourCondition = "";
                if ((filters[0].isChecked() == false)
                        && (filters[1].isChecked() == false)
                        && (filters[2].isChecked() == false)
                        && (filters[3].isChecked() == false)) {
                    hourCondition += " ((" + "MEAS_HOUR" + ") >= 0) ";
                } else {
                    if (filters[0].isChecked() == true) {
                        hourCondition += " ((" + "MEAS_HOUR" + ") <= 7) ";
                    }
                    if (filters[1].isChecked() == true) {
                        if (hourCondition.length() == 0) {
                            hourCondition += "     (((MEAS_HOUR) >= 8) ";
                        } else {
                            hourCondition += "  OR (((MEAS_HOUR) >= 8) ";
                        }
                        hourCondition += "  AND (("
                                + "MEAS_HOUR"
                                + ") <= 15)) ";
                    }
                    if (filters[2].isChecked() == true) {
                        if (hourCondition.length() == 0) {
                            hourCondition += "    ((" + "MEAS_HOUR" + ") >= 16) ";
                        } else {
                            hourCondition += " OR ((" + "MEAS_HOUR" + ") >= 16) ";
                        }
                    }
                    if (filters[3].isChecked() == true) {
                        idSql += " AND (FAVORITE_FLG = 1) ";
                    }
                }
                if (hourCondition.length() != 0) {
                    idSql += " AND (" + hourCondition + ") ";
                }
            }
            idSql += " ORDER BY MEAS_YEAR DESC, ";
            idSql += "MEAS_MONTH DESC, ";
            idSql += "MEAS_DAY DESC, ";
            idSql += "MEAS_HOUR DESC, ";
            idSql += "MEAS_MINUTE DESC, ";
            idSql += "SYNC_ENT_DATETIME DESC";
            SQLiteCursor idCursor = (SQLiteCursor) AppState.mainDb.rawQuery(idSql,
                    null);
            int rowCount = idCursor.getCount();
            idCursor.moveToFirst();
            // move(position) steps forward from the first row, so position 20 starts at the 21st
            // ID.
            idCursor.move(position);
            String detailSql = "";
            detailSql = "";
            detailSql += "SELECT * ";
            detailSql += " FROM " + getTableName();
            detailSql += " WHERE ID = ";
            // Builds "ID = a OR ID = b ..." from limit consecutive IDs. With limit 0 the text ends
            // at "ID =", the query fails and the method returns null.
            for (int index = 0; index < limit; index++) {
                if (index == 0) {
                    detailSql += idCursor.getInt(0);
                } else {
                    detailSql += " OR " + "ID" + " = " + idCursor.getInt(0);
                }
                idCursor.moveToNext();
            }
            detailSql += " ORDER BY MEAS_YEAR DESC, ";
            detailSql += "MEAS_MONTH DESC, ";
            detailSql += "MEAS_DAY DESC, ";
            detailSql += "MEAS_HOUR DESC, ";
            detailSql += "MEAS_MINUTE DESC, ";
            detailSql += "SYNC_ENT_DATETIME DESC";
            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(detailSql,
                    null);
            rowCount = cursor.getCount();
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                for (int row = 0; row < rowCount; row++) {
                    // Each listed ID should come back once. If the row count differs from limit,
                    // no entry is added and the list comes back empty.
                    if (rowCount != limit) {
                        break;
                    }
                    // readCursor reuses this instance for every row, so its fields end up holding
                    // the last row read.
                    readCursor(cursor);
                    boolean no_font = true;
                    byte[] image_bytes = null;
                    // readCursor gives each row its own blob array, so each NoteRecord keeps its
                    // own row's bytes. no_font is true only when the row has no picture.
                    if (getPicData() != null) {
                        image_bytes = getPicData();
                        no_font = false;
                    }

                    // The hour is not padded but the minute is, giving for example 9:05.
                    String dateTimeText = AppState.formatDate(getYear9(), getMonth9(), getDay())
                            + " " + String.valueOf(getMeasHour()) + ":"
                            + String.format("%02d", getMeasMinute());
                    String calorieText;

                    if (getCalorie() != -1) {
                        // The unit text comes from the string resources of the context passed in.
                        calorieText = String.valueOf(getCalorie()) + context.getString(StringIds.calorieUnit);
                    } else {
                        calorieText = "---" + context.getString(StringIds.calorieUnit);
                    }
                    String carboText;
                    // The cast drops decimals, so -1.0 shows "---", and other values print through
                    // String.valueOf, for example 12.5.
                    if ((int) getCarbo() != -1) {
                        carboText = String.valueOf(getCarbo()) + context.getString(StringIds.carboUnit);
                    } else {
                        carboText = "---" + context.getString(StringIds.carboUnit);
                    }

                    String nutritionText = "";
                    if (!calorieText.equals("")) {
                        nutritionText = calorieText + "  " + carboText;
                    } else {
                        nutritionText = carboText;
                    }

                    boolean isFavorite = false;
                    // Only a flag of exactly 1 counts as a favorite; any other value shows as not
                    // a favorite.
                    if (getFavoriteFlag() == 1) { // Favolite selected is checked
                        isFavorite = true;
                    }

                    data.add(new NoteRecord(getRecordId(), image_bytes, getMealType(), dateTimeText, nutritionText, no_font, isFavorite));
                    cursor.moveToNext();

                } // end of for
            }
            cursor.close();
        } catch (Exception e) {
            e.getMessage();
            data = null;
        }
        return data;
    }
}
