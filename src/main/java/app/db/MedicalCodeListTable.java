/*
 * Maps the T_MEDICAL_INSTITUTION_DT table of medical institutions. Static helpers give its
 * thirteen columns, CREATE TABLE text and four placeholder seed rows, and an instance holds one
 * institution plus the Context it was built with. loadAll reads every row through readCursor into
 * new instances, and insert writes one instance with its own ID. Getters expose only the code,
 * name and online reservation URL.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 *
 * T_MEDICAL_INSTITUTION_DT
 * 医療機関情報
 *
 */
public class MedicalCodeListTable extends RecordBase {

	/* テーブル名*/
	private final static String TABLE_NAME = "T_MEDICAL_INSTITUTION_DT";
	/*データカラム数*/
	private final static int columnCount = columnNames().length;
	/**
	 * Computed at class load by building the seed rows, so it is 4 and stays in step with
	 * seedRows.
	 */
	public final static int rowCount = seedRows().length;

	/**
	 * Passed on to each record that loadAll creates.
	 */
	private Context context;
	/* 医療機関名*/
	private String shisetsuName;
	/* 医療機関コード*/
	private String shisetsuCode;
	/* 〒<郵便番号>*/
	private String postNo;
	/*都道府県コード*/
	private int prefectureId;
	/* 都道府県名*/
	private String prefectureName;
	/* 住所*/
	private String address;
	/* 電話番号*/
	private String telNo;
	/* 診療科目コード*/
	private String departmentId;
	/*診療科目*/
	private String departmentName;
	/* オンライン予約URL*/
	private String onlineReserveUrl;
    /* サービスフラグ*/
    private int serviceOnFlg;
    /* 登録日時*/
    private String entryDatetime;

	/**
	 * Order matters here: SHISETSU_CODE precedes SHISETSU_NAME, and readCursor's indexes follow
	 * this list.
	 */
	public static String[] columnNames(){
		String columnName[] =
			{
	            "ID" ,
	            "SHISETSU_CODE",
	            "SHISETSU_NAME",
	            "POST_NO",
	            "PREFECTURE_ID",
	            "PREFECTURE_NAME",
	            "ADDRESS",
	            "TEL_NO",
	            "DEPARTMENT_ID",
	            "DEPARTMENT_NAME",
	            "ONLINE_RESERVE_URL",
	            "SERVICE_ON_FLG",
	            "ENTRY_DATETIME"
			};
		return columnName;
	}

	public static String[] columnTypes(){
		String columnType[] =
			{
	            "INTEGER PRIMARY KEY" ,
	            "TEXT",
	            "TEXT",
	            "TEXT",
	            "INTEGER",
	            "TEXT",
	            "TEXT",
	            "TEXT",
	            "TEXT",
	            "TEXT",
	            "TEXT",
	            "INTEGER",
	            "TEXT"
			};
		return columnType;
	}

	public static String createTableSql(){
		String sql =
				" CREATE TABLE " + getTableName() + "  ( " +
	            " ID                       INTEGER PRIMARY KEY, " +
	            " SHISETSU_CODE             TEXT, " +
	            " SHISETSU_NAME             TEXT, " +
	            " POST_NO                  TEXT, " +
	            " PREFECTURE_ID            INTEGER, " +
	            " PREFECTURE_NAME          TEXT, " +
	            " ADDRESS                  TEXT, " +
	            " TEL_NO                   TEXT, " +
	            " DEPARTMENT_ID            TEXT, " +
	            " DEPARTMENT_NAME          TEXT, " +
	            " ONLINE_RESERVE_URL       TEXT, " +
	            " SERVICE_ON_FLG           INTEGER, " +
	            " ENTRY_DATETIME           TEXT " +
	            " ) ";
		return sql;
	}

	/**
	 * Builds four placeholder rows with IDs 1 to 4. Every text cell is an empty quoted literal and
	 * both integer columns are -1, the same defaults the recordId constructor sets.
	 */
	public static String[][] seedRows() {
		int idx = 0;
		String[][] seedData = new String[4][];

        seedData[idx++] = new String[] {
		        "1",
				"''",
				"''" ,
				"''" ,
				"-1",
		        "''",
		        "''",
		        "''",
		        "''",
		        "''",
		        "''",
		        "-1",
		        "''"

		};

        seedData[idx++] = new String[] {
		        "2",
				"''",
				"''" ,
				"''" ,
				"-1",
		        "''",
		        "''",
		        "''",
		        "''",
		        "''",
		        "''",
		        "-1",
		        "''"

		};

        seedData[idx++] = new String[] {
		        "3",
				"''",
				"''" ,
				"''" ,
				"-1",
		        "''",
		        "''",
		        "''",
		        "''",
		        "''",
		        "''",
		        "-1",
		        "''"

		};

        seedData[idx++] = new String[] {
		        "4",
				"''",
				"''" ,
				"''" ,
				"-1",
		        "''",
		        "''",
		        "''",
		        "''",
		        "''",
		        "''",
		        "-1",
		        "''"

		};

		return seedData;
	}

	public static int getColumnCount() {
		return columnCount;
	}
	@Override
	String getSubId(){
		return "ID";
	}
	public static String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * コンストラクタ<br>
     * レコードIDをセットし、他の項目を初期値にする
	 *
	 * @param recordId
	 * @param targetContext
	 */
	public MedicalCodeListTable(int recordId, Context targetContext) {
		// Fills every field with the seed-row placeholder values, so inserting a fresh instance
		// writes a blank row under this ID.
		this.recordId = recordId;
		this.shisetsuName = "";
		this.shisetsuCode = "";
        this.postNo = "";
        this.prefectureId = -1;
		this.prefectureName = "";
		this.address = "";
        this.telNo = "";
        this.departmentId = "";
        this.departmentName = "";
        this.onlineReserveUrl = "";
        this.serviceOnFlg = -1;
        this.entryDatetime = "";
		this.context = targetContext;
	}

	/**
     * コンストラクタ
     *
     * @param targetContext
     */
	public MedicalCodeListTable(Context targetContext) {
	    // Leaves the data fields at Java defaults, null strings and 0 integers, until readCursor
	    // fills them.
	    this.context = targetContext;

	}

	public boolean loadAll(SQLiteDatabase targetDb, ArrayList<MedicalCodeListTable> records){
        // Starts false and turns true only once a row is read, so an empty table and a failed
        // query both return false.
        boolean result = false;
		try {
			String sql = "SELECT * FROM " + getTableName()
					+ " ORDER BY ID ";
			SQLiteCursor c = (SQLiteCursor) targetDb.rawQuery(sql, null);

			int recordCount = c.getCount();
			c.moveToFirst();
			for (int i=0; i<recordCount; i++){
				// Each row gets its own instance, sharing this object's Context.
				MedicalCodeListTable rec = new MedicalCodeListTable(this.context);
				rec.readCursor(c);
				records.add(rec);
				c.moveToNext();
				result = true;
			}
			c.close();
		} catch (Exception e){
			result = false;
		}
		return result;
	}


	/**
	 *
	 * カーソルの値を格納する
	 *
	 * @param c
	 */
	public void readCursor(SQLiteCursor c){
		try {
		    // Column 1 is the code and column 2 the name, matching columnNames. An exception stops
		    // reading and leaves the remaining fields as they were.
		    this.recordId = c.getInt(0);
			this.shisetsuName = c.getString(2);
			this.shisetsuCode = c.getString(1);
            this.postNo = c.getString(3);
            this.prefectureId = c.getInt(4);
            this.prefectureName = c.getString(5);
            this.address  = c.getString(6);
            this.telNo = c.getString(7);
            this.departmentId = c.getString(8);
            this.departmentName = c.getString(9);
            this.onlineReserveUrl = c.getString(10);
            this.serviceOnFlg = c.getInt(11);
            this.entryDatetime = c.getString(12);

		} catch(Exception e){
		}
	}
	/**
	 * Insertを実施<br>
	 *
	 * @param targetDb
	 */
	public void insert(SQLiteDatabase targetDb){

		try {
			ContentValues values = new ContentValues();

			//主キー

			values.put("ID", this.recordId);

			values.put("SHISETSU_NAME", this.shisetsuName);

			values.put("SHISETSU_CODE", this.shisetsuCode);

			values.put("POST_NO", this.postNo);
            values.put("PREFECTURE_ID", this.prefectureId);
            values.put("PREFECTURE_NAME", this.prefectureName);
            values.put("ADDRESS", this.address);
            values.put("TEL_NO", this.telNo);
            values.put("DEPARTMENT_ID", this.departmentId);
            values.put("DEPARTMENT_NAME", this.departmentName);
            values.put("ONLINE_RESERVE_URL", this.onlineReserveUrl);
            values.put("SERVICE_ON_FLG", this.serviceOnFlg);
            values.put("ENTRY_DATETIME", this.entryDatetime);

			// SQLiteDatabase.insert reports a constraint failure, such as a duplicate ID, by
			// returning -1 rather than throwing, so that case does not reach the log below.
			targetDb.insert(getTableName(), null, values);
		} catch(Exception e){
			AppState.logError(TABLE_NAME + " Insert err! msg=" + e.getMessage());
		}
	}

    public String getShisetsuCode() {
        return this.shisetsuCode;
    }

    public String getShisetsuName() {
        return this.shisetsuName;
    }

    public String getOnlineReserveUrl() {
        return this.onlineReserveUrl;
    }


}
