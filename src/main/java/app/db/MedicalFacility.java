/*
 * Keeps one medical facility's identifier, name and logo in M_MEDICAL_FACILITIES and reads them
 * back. importRecord splits an incoming text record on ",," and passes it to insertFromFields.
 * insertFromFields empties the table and inserts the new row in one transaction, so a completed
 * import leaves a single row. hasFacility and loadAll read through AppState.mainDb, while writes
 * use the database that is passed in. getLogoBitmap turns the stored bytes into an image.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class MedicalFacility
{
	private static final int columnCount = columnNames().length;

	/*
	 * プロパティ
	 */
	private String    etsuranId          = "";
	private String    syncDateTime       = "";
	private String    facilitiesName     = "";
	private byte[]    logoData           = null;
	private int       logoFlag           = 0;

	/*
	 * クラスメソッド
	 */
	public static String[] columnNames() {
		return new String[] { "ETSURAN_ID", "SYNC_DATETIME", "FACILITIES_NAME", "LOGO_DATA",
		                      "FACILITIES_LOGO_FLG" };
	}
	public static String[] columnTypes() {
		return new String[] { "TEXT", "TEXT", "TEXT", "BLOB", 	"INT"};
	}
	public static String createTableSql() {
		String sql = " CREATE TABLE M_MEDICAL_FACILITIES  ( ";
		sql += "   ETSURAN_ID       \t TEXT, ";
		sql += "   SYNC_DATETIME    \t TEXT, ";
		sql += "   FACILITIES_NAME  \t TEXT, ";
		sql += "   LOGO_DATA        \t BLOB, ";
		sql += "   FACILITIES_LOGO_FLG INT ";
		sql += "  ) ";
		return sql;
	}
	public static int getColumnCount() {
		return columnCount;
	}
	public static String getTableName() {
		return "M_MEDICAL_FACILITIES";
	}
	public static void importRecord(SQLiteDatabase db, String rec) {
		try {
			String[] flds;

			// A limit of -1 keeps trailing empty fields, so a record whose last field is empty
			// still splits into five parts. "1,,ID,,Name,,,,0" gives "1", "ID", "Name", "" and
			// "0".
			flds = rec.split(",,", -1);
			if(flds.length != 5)
				return;
			insertFromFields(db, flds);
		} catch(Exception e) {}
	}
	public static void insertFromFields(SQLiteDatabase db, String[] flds) {
		try {
			if(flds.length != 5)
				return;
			// A first field of 0 leaves the stored facility untouched. A non-numeric value throws
			// NumberFormatException, which is caught.
			if(Integer.parseInt(flds[0]) == 0)
				return;
			db.beginTransaction();
			MedicalFacility mf = new MedicalFacility();
			mf.setEtsuranId(flds[1]);
			// The sync time comes from AppState.currentTimestamp at import, not from the record.
			mf.setSyncDateTime(AppState.currentTimestamp());
			mf.setFacilitiesName(flds[2]);
			// Field 3 is passed through AppState.decodeToBytes. An empty field stores no logo.
			if(!flds[3].equals(""))
				mf.setLogoData(AppState.decodeToBytes(flds[3]));
			else
				mf.setLogoData(null);
			mf.setLogoFlag(Integer.parseInt(flds[4]));
			// Deleting before inserting replaces the old row. setTransactionSuccessful is reached
			// only when no exception escapes, and without it endTransaction rolls the delete back.
			mf.deleteAll(db);
			mf.insert(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}


	/*
	 * コンストラクタ
	 */
	public MedicalFacility() {
		super();
	}

	/*
	 * オブジェクトメソッド
	 */
	public void deleteAll(SQLiteDatabase db) {
		try {
			String sql = "DELETE FROM " + getTableName() +" ";
			db.execSQL(sql);
		} catch(Exception e) {}
	}
	/**
	 * Answers from the first row only, and closes the cursor in finally on every path.
	 */
	public boolean hasFacility() {
		SQLiteCursor c = null;
		try {
			int i, nc;
			String sql = "";

			sql =  " SELECT * " ;
			sql += "    FROM " + getTableName() + " ";
			c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			nc = c.getCount();
			if(nc == 0)
				return false;
			// A nonzero logo flag counts as a facility even when the name is empty. A null name
			// throws, and the method then returns false.
			c.moveToFirst();

			// ロゴフラグが0で施設名も空なら施設なしとみなす
			if(c.getInt(4) == 0)
				if(c.getString(2).length() == 0)
					return false;

			return true;
		} catch(Exception ex) {
			return false;
		} finally {
			if(c != null)
				c.close();
		}
	}
	/**
	 * Every row is read into this same object, so with several rows the last one wins. An empty
	 * table returns true and keeps the field defaults.
	 */
	public boolean loadAll() {
		SQLiteCursor c = null;
		try {
			int i, nc;
			String sql = "";

			sql =  " SELECT * " ;
			sql += "    FROM " + getTableName() + " ";
			c = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
			nc = c.getCount();
			c.moveToFirst();
			for(i = 0; i < nc; i++) {
				readFromCursor(c);
				c.moveToNext();
			}
			return true;
		} catch(Exception ex) {
			return false;
		} finally {
			if(c != null)
				c.close();
		}
	}
	public void insert(SQLiteDatabase db) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("ETSURAN_ID", etsuranId);
			cv.put("SYNC_DATETIME", syncDateTime);
			cv.put("FACILITIES_NAME", facilitiesName);
			// A null logoData is stored as SQL NULL.
			cv.put("LOGO_DATA", logoData);
			cv.put("FACILITIES_LOGO_FLG", logoFlag);
			db.insert(getTableName(), null, cv);
		} catch(Exception e) {}
	}


	public String getEtsuranId() {
		return etsuranId;
	}
	public int getLogoFlag() {
		return logoFlag;
	}
	public String getFacilitiesName() {
		return facilitiesName;
	}
	public String getFacilitiesNameWithNewlines() {
		// Replaces the two-character sequence of a backslash and n with a real line break, so
		// stored text A\nB shows on two lines.
		return facilitiesName.replace("\\n", "\n");
	}
	public Bitmap getLogoBitmap() {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inPurgeable = true;
			// RGB_565 uses two bytes per pixel and has no alpha, half of ARGB_8888.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			// A null logoData throws NullPointerException, which is caught. That case, running out
			// of memory, and bytes BitmapFactory cannot decode all give null.
			return (BitmapFactory.decodeByteArray(logoData, 0, logoData.length, opts));
		} catch(OutOfMemoryError me) {
		} catch(Exception e) {
			String msg = e.getMessage();
		}
		return null;
	}
	public String getSyncDateTime() {
		return syncDateTime;
	}
	public void setEtsuranId(String etsuranId) {
		this.etsuranId = etsuranId;
	}
	public void setLogoFlag(int logoFlag) {
		this.logoFlag = logoFlag;
	}
	public void setFacilitiesName(String facilitiesName) {
		this.facilitiesName = facilitiesName;
	}
	public void setLogoData(final byte[] logoData) {
		if(logoData == null)
			this.logoData = null;
		else
			this.logoData = logoData.clone();
	}
	public void setSyncDateTime(String syncDateTime) {
		this.syncDateTime = syncDateTime;
	}
	public void readFromCursor(SQLiteCursor c) {
		try {
			// The indexes follow columnNames. An exception leaves the later fields with their
			// prior values.
			etsuranId = c.getString(0);
			syncDateTime = c.getString(1);
			facilitiesName = c.getString(2);
			logoData = c.getBlob(3);
			logoFlag = c.getInt(4);
		} catch(Exception e) {
		}
	}
}
