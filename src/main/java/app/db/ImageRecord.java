/*
 * Keeps images as binary blobs keyed by a text code in the T_INFORMATION_DT table, fetches them
 * from a server and decodes them into bitmaps. uploadAndSave posts the code with device and app
 * details through HttpPostSender, turns the response body into bytes with AppState.decodeToBytes,
 * then uses exists to choose between updateRow and insertRow on the handle passed in. loadImage
 * reads the blob for the current code from AppState.mainDb, and decodeScaled turns such bytes into
 * a Bitmap shrunk to about a requested width. setImgCode must be called before loadImage,
 * insertRow or uploadAndSave, since each of them uses m_imgCode.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.http.HttpPostSender;
import FeatureGateOne.ConnectivityChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * 画像情報テーブル
 */

public class ImageRecord
{
    /** カラム名 */
    private final static String s_columnNames[] =
        { "IMG_CODE", "IMG_DATA" };

    /** カラムタイプ */
    private final static String s_columnTypes[] =
        { "TEXT", "BLOB" };

    /**
     * Always 2; insertRow and updateRow address the code as column index 0 and the blob as index
     * 1.
     */
    private final static int s_columnCount = s_columnNames.length;

    /** テーブル名 */
    private static final String g_tableName = "T_INFORMATION_DT";

    /** 画像コード（読み込みキー） */
    private String m_imgCode;

    /** 画像データ（バイナリ） */
    private byte[] m_imgData;

    /**
     * コンストラクタ
     */
    public ImageRecord()
    {
    }

    /** テーブル名を返します */
    public static String getTableName()
    {
        return g_tableName;
    }

    /** カラム名を返します */
    public static String[] columnNames()
    {
        return s_columnNames.clone();
    }

    /** カラムタイプを返します */
    public static String[] columnTypes()
    {
        return s_columnTypes.clone();
    }

    /** カラム列数を返します */
    public static int getColumnCount()
    {
        return s_columnCount;
    }

    /** テーブル作成SQL文を返します */
    public static String createTableSql()
    {
        return " CREATE TABLE T_INFORMATION_DT  (      IMG_CODE                  TEXT,      IMG_DATA                  BLOB  ) ";
    }

    /** 画像データをデコードします */
    public static Bitmap decodeScaled(byte[] imgData, int width)
    {
        // Any failure, including running out of memory or null or undecodable bytes, returns null
        // instead of throwing. For example, an image 1000 pixels wide asked for width 250 gives
        // scale 4, and a copy 250 wide with its height also divided by 4, keeping the aspect
        // ratio.
        try
        {
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inJustDecodeBounds = false; // ここをtrueにすると読込が止まる
            bfo.inPurgeable = true;
            bfo.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bmpOrg = BitmapFactory.
                decodeByteArray(imgData, 0, imgData.length, bfo);

            float scale = (float) bmpOrg.getWidth() / width;

            if (scale > 1)
            {
                return Bitmap.createScaledBitmap(
                    bmpOrg,
                    (int) (bfo.outWidth / scale),
                    (int) (bfo.outHeight / scale),
                    false
                );
            }
            else
            {
                // At scale 1 or below the decoded bitmap is returned as is, so images narrower
                // than the requested width are never enlarged.
                return bmpOrg;
            }
        }
        catch (OutOfMemoryError e)
        {
            return null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** すべてのレコードを削除します */
    public void deleteAll(android.database.sqlite.SQLiteDatabase db)
    {
        try
        {
            StringBuilder sql = new StringBuilder();
            // Unlike the M_CHECK version, failures here are caught and dropped, so a caller cannot
            // tell whether the rows were removed.
            sql.append(" DELETE FROM ").append(getTableName());

            db.execSQL(sql.toString());

        }
        catch (Exception ex)
        {
        }
    }

    /** 行を挿入します */
    public void insertRow(android.database.sqlite.SQLiteDatabase db)
    {
        // Failures are not reported: insert's return value is ignored and exceptions are caught.
        try
        {
            // レコードの設定
            ContentValues val = new ContentValues();

            val.put(columnNames()[0], m_imgCode);
            val.put(columnNames()[1], m_imgData);

            // データベースに挿入
            db.insert(getTableName(), null, val);
        }
        catch (Exception e)
        {

        }
    }

    /** 行を更新します */
    public void updateRow(android.database.sqlite.SQLiteDatabase db)
    {
        // With no where clause, SQLiteDatabase.update rewrites every row in the table with this
        // code and blob; like insertRow, it reports no failure.
        try
        {
            // レコードの設定
            ContentValues val = new ContentValues();

            val.put(columnNames()[0], m_imgCode);
            val.put(columnNames()[1], m_imgData);

            // データベースを更新
            db.update(getTableName(), val, null, null);
        }
        catch (Exception e)
        {

        }
    }

    public byte[] getImgData()
    {// 保持している画像データを返す
        return m_imgData;
    }

    /** 画像データを読み込みます */
    public boolean loadImage()
    {
        // Cleared first so that a lookup with no match, or one that throws, leaves getImgData
        // returning null.
        m_imgData = null;

        try
        {
            StringBuilder sql = new StringBuilder();

            sql.append ("").append("SELECT * ");
            sql.append("  FROM ").append(getTableName());
            sql.append("  WHERE IMG_CODE = ? ");

            SQLiteCursor crs = (SQLiteCursor)
            AppState.mainDb
            .rawQuery(sql.toString(), new String[] { m_imgCode });

            try
            {
                int cnt = crs.getCount();
                crs.moveToFirst();

                for (int i = 0; i < cnt; i++)
                {
                    // If several rows share the code, the blob of the last row read is kept.
                    m_imgData = crs.getBlob(1);
                    crs.moveToNext();
                }

                // true only when at least one row matched; the inner finally closes the cursor
                // before the result is returned.
                return cnt > 0;
            }
            finally
            {
                crs.close();
            }
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public void setImgCode(String imgCode)
    {
        m_imgCode = imgCode;
    }

    /** 画像を受信して保存します */
    public boolean uploadAndSave(
        android.database.sqlite.SQLiteDatabase db,
        String url)
    {
        // Returns true once sendForString succeeds, even if the following insert or update fails
        // silently; any exception returns false. The url argument also stays in the shared
        // AppState.urlPrefix afterwards.
        try
        {
            // Stored before the branch. When connected, the request URL leaves AppState.urlPrefix out.
            AppState.urlPrefix = url;

            HttpPostSender post;

            if (ConnectivityChecker.isConnected())
            {
                post = new HttpPostSender(
                    true,
                    AppConstants.urlScheme +
                        AppConstants.getInfoImgUrl);
            }
            else
            {
                post = new HttpPostSender(
                    true,
                    AppConstants.urlScheme +
                        AppState.urlPrefix +
                        AppConstants.getInfoImgUrl);
            }

            // 送信
            post.addParam("IMG_CODE", m_imgCode);
            post.addParam("SEND_TIME", AppState.currentTimestamp());
            post.addParam("DEVICE_INFO", AppState.getDeviceInfo());
            post.addParam("APPLI_INFO", AppState.getOsVersionInfo());

            // Decoding and storing happen only after a successful send; otherwise the method falls
            // through to return false and m_imgData keeps its earlier value.
            if (post.sendForString())
            {
                // 受信データを画像データに変換します
                m_imgData = AppState.decodeToBytes(
                    post.getBody());

                if (exists())
                {
                    updateRow(db);
                }
                else
                {
                    insertRow(db);
                }

                return true;
            }

        }
        catch (Exception ex)
        {

        }

        return false;
    }

    /** テーブルにレコードが存在するかどうかを確認します */
    public boolean exists()
    {
        // Counts the rows that selecting IMG_CODE from AppState.mainDb returns; the loop only
        // steps the cursor and reads nothing, and any exception returns false.
        try
        {
            StringBuilder sql = new StringBuilder();

            sql.append ("").append("SELECT ");
            sql.append(columnNames()[0]).append(" ");
            sql.append("  FROM ").append(getTableName());

            SQLiteCursor crs = (SQLiteCursor)
            AppState.mainDb
            .rawQuery(sql.toString(), null);

            int cnt = crs.getCount();
            crs.moveToFirst();

            for (int i = 0; i < cnt; i++)
            {
                crs.moveToNext();
            }

            crs.close();

            return cnt > 0;
        }
        catch (Exception ex)
        {
            return false;
        }
    }
}
