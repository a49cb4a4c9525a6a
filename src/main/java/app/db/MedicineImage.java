/*
 * Maps rows of T_MEDICINE_IMG, pictures keyed by a sync key and an index number, to objects and
 * back, and prepares picture bytes for storage and display. Reads go through the shared
 * AppState.mainDb and fill objects with readFromCursor. They fill either this object or new
 * objects appended to a caller's list, and some queries join T_MEDICINE_DT to filter by start date
 * or send state. Writes take a SQLiteDatabase from the caller. Set both key fields before calling
 * the single-row methods; most failures are swallowed and turned into false, null or no action.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BitmapLoader;

public class MedicineImage {
	/**
	 * Computed once from columnNames(), so it is 3 and follows any change to that list.
	 */
	private static final int columnCount = columnNames().length;
	private String syncKeyDatetime;
	private int indexNo;
	private byte[] picData;

	/**
	 * The order matches the CREATE TABLE columns and the positions 0, 1 and 2 that readFromCursor
	 * reads, so reordering here or in the table breaks loading.
	 */
	public static String[] columnNames() {
		String[] stringList = { "SYNC_KEY_DATETIME",
				"INDEX_NO",
				"PIC_DATA",
		};
		return stringList;
	}
	public static String[] columnTypes() {
		String[] stringList = { "TEXT",
				"INTEGER",
				"BLOB",
		};
		return stringList;
	}

	/**
	 * The key pair lets one sync key own several pictures told apart by INDEX_NO.
	 */
	public static String createTableSql() {
		return
		" CREATE TABLE T_MEDICINE_IMG  ("
				+ "      SYNC_KEY_DATETIME    TEXT,"
				+ "      INDEX_NO             INTEGER,"
				+ "      PIC_DATA             BLOB,"
				+ "      PRIMARY KEY ("
				+ "      SYNC_KEY_DATETIME,"
				+ "      INDEX_NO"
				+ "       )"
				+ " ) ";
	}
	public static int getColumnCount() {
		return columnCount;
	} // getColumnCount

	public static String getTableName() {
		return "T_MEDICINE_IMG";
	}

	/**
	 * Decodes the whole image, then shrinks it only if it is wider than width, keeping the aspect
	 * ratio; decode failures and out-of-memory both yield null, which callers must handle.
	 */
	public static Bitmap decodeScaledBitmap(byte[] picData, int width) {
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// BitmapFactory returns null for bytes it cannot decode; the getWidth call below then
			// throws and the generic catch turns that into a null result.
			final Bitmap originalBitmap = BitmapFactory.decodeByteArray(picData, 0, picData.length, options);
			// scale down only when the image is wider than the requested width
			float ratio = (float)originalBitmap.getWidth() / (float)width;
			if (ratio <= 1)
				return originalBitmap;
			// Example: a 1280x960 image with width 320 gives ratio 4, so the result is 320x240;
			// the float sizes are truncated to int.
			final Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap,
					(int)((float)options.outWidth / ratio), (int)((float)options.outHeight / ratio), false);
			return scaledBitmap;
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
			// this null result.
			return null;
		} catch (Exception e) {
			return null;
		}
	} // decodeScaledBitmap

	// 画像を圧縮する
	public static byte[] compressImage(byte imageData[])
	{
		// Scales to width 320 through BitmapLoader and re-encodes as JPEG at quality 90, the same
		// steps getThumbnailBytes applies to the stored picture.
		BitmapLoader mBitmapLoader = new BitmapLoader(Bitmap.Config.RGB_565);
		byte inputByteBuffer[] = imageData;
		Bitmap scaledBitmap = mBitmapLoader.decodeScaledBytes(inputByteBuffer, 320);
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		byte bytebuf[] = bos.toByteArray();
		return bytebuf;
	}
	/**
	 * Removes every picture row for syncKeyDatetime, whatever its INDEX_NO; errors are swallowed,
	 * so the caller gets no sign of failure.
	 */
	public void deleteRecord(SQLiteDatabase db) {
		try {
			String sql = "DELETE FROM " + getTableName() + " ";
			sql += " WHERE SYNC_KEY_DATETIME" + " = ?";
			db.execSQL(sql, new Object[] { String.valueOf(syncKeyDatetime) });
		} catch (Exception e) {
		}
	}

	/**
	 * The primary key allows at most one match. True comes back even when nothing matches, leaving
	 * the fields as they were, so use exists() to tell the cases apart.
	 */
	public boolean loadRecord() {
		try {
			String sql = " SELECT *";
			sql += "    FROM T_MEDICINE_IMG  WHERE SYNC_KEY_DATETIME = ? ";
			sql += "    AND INDEX_NO = " + indexNo;
			SQLiteCursor csr = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
			        new String[] { String.valueOf(syncKeyDatetime) });
			int count = csr.getCount();
			csr.moveToFirst();
			for (int i = 0; i < count; i++) {
				readFromCursor(csr);
				csr.moveToNext();
			}
			csr.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Appends one new object per picture of syncKeyDatetime in INDEX_NO order; records is not
	 * cleared, and rows already appended stay there if a later step throws.
	 */
	public boolean loadBySyncKey(ArrayList<MedicineImage> records) {
		try {
			String sql = " SELECT *";
			sql += "    FROM T_MEDICINE_IMG  WHERE SYNC_KEY_DATETIME = ? ";
			sql += "  ORDER BY INDEX_NO ";
			SQLiteCursor csr = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
			        new String[] { String.valueOf(syncKeyDatetime) });
			int count = csr.getCount();
			csr.moveToFirst();
			for (int i = 0; i < count; i++) {
				MedicineImage record = new MedicineImage();
				record.readFromCursor(csr);
				records.add(record);
				csr.moveToNext();
			}
			csr.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	// すべてのデータ(E-SMBGかシステム内かローカルかサーバに保存されているか)が取得されることに注意
	public boolean loadByDateRange(ArrayList<MedicineImage> records
			, int fromYear , int fromMonth , int fromDay
			, int toYear , int toMonth , int toDay) {
		return loadByDateRangeFiltered(records, fromYear , fromMonth , fromDay
				, toYear , toMonth , toDay, false);
	}
	/**
	 * Joins each picture to its T_MEDICINE_DT row by sync key and compares START_DATE as an
	 * integer built from year, month and day; excludeDeleted adds DELETE_FLG = 0, and
	 * loadByDateRange passes false.
	 */
	public boolean loadByDateRangeFiltered(ArrayList<MedicineImage> records
			, int fromYear , int fromMonth , int fromDay
			, int toYear , int toMonth , int toDay, boolean excludeDeleted) {
		try {
			String sql = "SELECT a.*";
			sql += " FROM T_MEDICINE_IMG a, T_MEDICINE_DT b ";
			sql += " WHERE a.SYNC_KEY_DATETIME = b.SYNC_KEY_DATETIME";
			if (excludeDeleted) {
				sql += "   AND b.DELETE_FLG = 0 ";
			}
			sql += "   AND (b.START_DATE >= ";
			// Month 4 and day 5 add 400 + 5, so the bound reads as the year digits followed by
			// 0405; both bounds are inclusive.
			sql += (fromYear * 10000) + (fromMonth * 100) + fromDay;
			sql += "   AND  b.START_DATE <= ";
			sql += (toYear * 10000) + (toMonth * 100) + toDay;
			sql += ") ";
			sql += " ORDER BY b.START_DATE , b.SYNC_ENT_DATETIME , a.INDEX_NO";
			SQLiteCursor csr = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
			        null);
			int count = csr.getCount();
			csr.moveToFirst();
			for (int i = 0; i < count; i++) {
				MedicineImage data = new MedicineImage();
				data.readFromCursor(csr);
				records.add(data);
				csr.moveToNext();
			}
			csr.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 画像ファイル付きのデータを指定期間から検索する(DALVAREN_SEND = 0, 10のみ対象となる)
	public boolean loadUnsentByTimeRange(ArrayList<MedicineImage> records, String sysEntDatetimeFrom,
			String sysEntDatetimeTo)
	{
		try {
			String sql = "SELECT a.*";
			sql += " FROM T_MEDICINE_IMG a, T_MEDICINE_DT b ";
			sql += " WHERE a.SYNC_KEY_DATETIME = b.SYNC_KEY_DATETIME";
			sql += "   AND (b.DALVAREN_SEND = 0 ";
			sql += "    OR  b.DALVAREN_SEND = 10) "; // no send for E-SMBG
			// The entry-time window includes its start and excludes its end, so adjacent windows
			// never return the same row twice.
			sql += "   AND (b.SYNC_ENT_DATETIME >= ? ";
			sql += "   AND  b.SYNC_ENT_DATETIME <  ?) ";
			sql += " ORDER BY b.START_DATE , b.SYNC_ENT_DATETIME , a.INDEX_NO";
			SQLiteCursor csr = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
			        new String[] { String.valueOf(sysEntDatetimeFrom), String.valueOf(sysEntDatetimeTo) });
			int count = csr.getCount();
			csr.moveToFirst();
			for (int i = 0; i < count; i++) {
				MedicineImage record = new MedicineImage();
				record.readFromCursor(csr);
				records.add(record);
				csr.moveToNext();
			}
			csr.close();
			return true;
		} catch (Exception e) {
			// Unlike the other loaders, this one logs the failure before returning false.
			AppState.logError("T_MEDICINE_IMG GetNotSendKikanData err! msg=" + e.getMessage());
			return false;
		}
	}

	/**
	 * Writes all three fields as a new row; SQLiteDatabase.insert reports failures such as an
	 * existing key by returning -1, which is ignored here, so existing rows go through
	 * updatePicture.
	 */
	public void insertRecord(SQLiteDatabase db) {
		try {
			ContentValues data = new ContentValues();
			data.put("SYNC_KEY_DATETIME", syncKeyDatetime);
			data.put("INDEX_NO", indexNo);
			data.put("PIC_DATA", picData);
			db.insert(getTableName(), null, data);
		} catch (Exception e) {
		}
	} // insertRecord


	/**
	 * A query error gives false, the same answer as a missing row.
	 */
	public boolean exists() {
		try {
			String sql = " SELECT *";
			sql += "    FROM T_MEDICINE_IMG  WHERE SYNC_KEY_DATETIME = ? ";
			sql += "    AND INDEX_NO = " + indexNo;
			SQLiteCursor csr = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
			        new String[] { String.valueOf(syncKeyDatetime) });
			int count = csr.getCount();
			csr.close();
			if (count > 0)
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Replaces only PIC_DATA on the row matching both key fields; nothing changes if no row
	 * matches.
	 */
	public void updatePicture(SQLiteDatabase db) {
		try {
			ContentValues data = new ContentValues();
			data.put("PIC_DATA", picData);
			String condition = "SYNC_KEY_DATETIME = ? AND INDEX_NO = ? ";
			String[] args = { syncKeyDatetime, String.valueOf(indexNo) };
			db.update(getTableName(), data, condition, args);
		} catch (Exception e) {
		}
	} // updatePicture
	// getter/setter begin
	public int getIndexNo() {
		return indexNo;
	}
	/**
	 * Returns the internal array itself, so changes made by the caller alter this object's data.
	 */
	public byte[] getPicData() {
		return picData;
	}

	/**
	 * Gives null when no picture is stored, otherwise a new JPEG of the picture scaled to width
	 * 320 at quality 90.
	 */
	public byte[] getThumbnailBytes()
	{
		if (picData == null)
		{
			return null;
		}
		BitmapLoader mBitmapLoader = new BitmapLoader(Bitmap.Config.RGB_565);
		Bitmap scaledBitmap = mBitmapLoader.decodeScaledBytes(picData, 320);
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		byte bytebuf[] = bos.toByteArray();
		return bytebuf;
	}
	public String getSyncKeyDatetime() {
		return syncKeyDatetime;
	}
	public void setIndexNo(int indexNo) {
		this.indexNo = indexNo;
	}
	/**
	 * Keeps a copy, so later changes to the caller's array do not reach this object.
	 */
	public void setPicData(byte[] picData) {
		if (picData == null)
			this.picData = null;
		else
			this.picData = picData.clone();
	}
	public void setSyncKeyDatetime(String syncKeyDatetime) {
		this.syncKeyDatetime = syncKeyDatetime;
	}

	/**
	 * Reads by position, relying on the query returning T_MEDICINE_IMG columns in table order, as
	 * SELECT * and a.* do; a failed read leaves the remaining fields unchanged.
	 */
	public void readFromCursor(SQLiteCursor csr) {
		try {
			syncKeyDatetime = csr.getString(0);
			indexNo = csr.getInt(1);
			picData = csr.getBlob(2);
		} catch (Exception e) {
		}
	} // readFromCursor
} // MedicineImage
