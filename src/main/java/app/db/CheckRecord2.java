/*
 * Maps rows of the M_CHECK SQLite table, each holding an ID, a name, a message and six pairs of
 * pattern code and timing value, to and from a Java object. Static members describe the table: its
 * name, column names and types, creation SQL and default rows, plus a 13-column legacy variant
 * without the sixth pair. loadAll and loadById read through AppState.mainDb and pass each cursor
 * row to readFromCursor, which swaps in app string resources for the name and message by ID.
 * updateInDatabase and deleteAll write through a database handle passed in. loadById and
 * updateInDatabase key on an ID set beforehand, and loadAll with getCheckLabel puts ID 9 last,
 * labelled "C".
 */
package app.db;

import android.database.sqlite.SQLiteCursor;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * 計測チェック情報
 */
public class CheckRecord2
{
    /** カラム名 */
    private final static String s_columnNames[] =
        { "CHECK_ID", "CHECK_NAME", "MESSAGE", "CHECK_KBN1", "MEAS_TIME1", "CHECK_KBN2", "MEAS_TIME2", "CHECK_KBN3",
                "MEAS_TIME3", "CHECK_KBN4", "MEAS_TIME4", "CHECK_KBN5", "MEAS_TIME5", "CHECK_KBN6", "MEAS_TIME6" };

    /**
     * Column list of the older table layout: the first 13 entries of s_columnNames, without
     * CHECK_KBN6 and MEAS_TIME6, and the counterpart of legacyDefaultRows, whose rows have 13
     * values each.
     */
    private final static String LEGACY_s_columnNames[] =
        { "CHECK_ID", "CHECK_NAME", "MESSAGE", "CHECK_KBN1", "MEAS_TIME1", "CHECK_KBN2", "MEAS_TIME2", "CHECK_KBN3",
                "MEAS_TIME3", "CHECK_KBN4", "MEAS_TIME4", "CHECK_KBN5", "MEAS_TIME5" };

    /** カラムタイプ */
    private final static String s_columnTypes[] =
        { "INTEGER PRIMARY KEY", "TEXT", "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER" };

    /**
     * Derived from the current column list only, so it is 15 and does not describe the legacy
     * layout; adding a column here also needs matching entries in s_columnTypes, createTableSql
     * and defaultRows.
     */
    private final static int s_columnCount = s_columnNames.length;

    /** テーブル名 */
    private final static String s_tableName = "M_CHECK";

    /** 計測パターン数 */
    private static final int g_checkKbnCount = 6;

    /** ID */
    private int m_checkId = 0;

    /** 計測パターン名称 */
    private String m_checkName = "";

    /** 計測タイミングメッセージ */
    private String m_message = "";

    /** 計測パターン１ */
    private int m_checkKbn1 = 0;

    /** 計測パターン２ */
    private int m_checkKbn2 = 0;

    /** 計測パターン３ */
    private int m_checkKbn3 = 0;

    /** 計測パターン４ */
    private int m_checkKbn4 = 0;

    /** 計測パターン５ */
    private int m_checkKbn5 = 0;

    /** 計測パターン６ */
    private int m_checkKbn6 = 0;

    /** 計測パターン１の計測タイミング */
    private int m_measTime1 = 0;

    /** 計測パターン２の計測タイミング */
    private int m_measTime2 = 0;

    /** 計測パターン３の計測タイミング */
    private int m_measTime3 = 0;

    /** 計測パターン４の計測タイミング */
    private int m_measTime4 = 0;

    /** 計測パターン５の計測タイミング */
    private int m_measTime5 = 0;

    /** 計測パターン６の計測タイミング */
    private int m_measTime6 = 0;

    /**
     * コンストラクタ
     */
    public CheckRecord2()
    {
    }

    /** テーブル名を返します */
    public static String getTableName()
    {
        return s_tableName;
    }

    /** カラム名を返します */
    public static String[] columnNames()
    {
        // clone gives each caller its own array, so a caller that changes the result cannot alter
        // the shared static list.
        return s_columnNames.clone();
    }

    public static String[] legacyColumnNames()
    {
        return LEGACY_s_columnNames.clone();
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

    /** 計測パターン数を返します */
    public int getCheckKbnCount()
    {
        // Fixed at 6, matching the six CHECK_KBN/MEAS_TIME pairs of the current layout rather than
        // the five of the legacy one.
        return g_checkKbnCount;
    }

    /** テーブル作成SQL文を返します */
    public static String createTableSql()
    {
        // Spells out the same 15 columns and types as s_columnNames and s_columnTypes, in the same
        // order; readFromCursor reads by position after SELECT *, so this order decides which
        // value lands in which field.
        return " CREATE TABLE M_CHECK  (      CHECK_ID      INTEGER PRIMARY KEY,      CHECK_NAME    TEXT,      MESSAGE       TEXT,      CHECK_KBN1    INTEGER,      MEAS_TIME1    INTEGER,      CHECK_KBN2    INTEGER,      MEAS_TIME2    INTEGER,      CHECK_KBN3    INTEGER,      MEAS_TIME3    INTEGER,      CHECK_KBN4    INTEGER,      MEAS_TIME4    INTEGER,      CHECK_KBN5    INTEGER,      MEAS_TIME5    INTEGER,      CHECK_KBN6    INTEGER,      MEAS_TIME6    INTEGER  ) ";
    }

    /** データ行のデフォルトを返します */
    public static String[][] defaultRows()
    {
        // Each row lists 15 values in s_columnNames order, and the name and message entries hold
        // the SQL literal '' rather than an empty Java string. IDs 9 and 11 fill all six pattern
        // slots, with times 180 and 240 in slots 5 and 6, while every other row leaves slots 5 and
        // 6 at code 0 and time -1. readFromCursor later replaces these empty names and messages
        // with resource text for every ID listed here.
        String rows[][] =
            { { "1", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1", "0", "-1" },
                    { "2", "''", "''", "1", "0", "2", "30", "3", "60", "1", "120", "0", "-1", "0", "-1" },
                    { "3", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1", "0", "-1" },
                    { "4", "''", "''", "1", "0", "2", "30", "3", "60", "1", "120", "0", "-1", "0", "-1" },
                    { "5", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1", "0", "-1" },
                    { "6", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1", "0", "-1" },
                    { "7", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1", "0", "-1" },
                    { "8", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1", "0", "-1" },
                    { "9", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "1", "180", "1", "240" },
                    { "10", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1", "0", "-1" },
                    { "11", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "1", "180", "1", "240" } };

        return rows;
    }

    public static String[][] legacyDefaultRows()
    {
        // Same idea in the 13-column legacy order with nine rows; row 9 also differs, holding
        // times 0, 30, 60, 90 and 120 across its five slots, where the current row 9 has 0, 30,
        // 60, 120, 180 and 240.
        String rows[][] =
            { { "1", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1" },
                    { "2", "''", "''", "1", "0", "2", "30", "3", "60", "1", "120", "0", "-1" },
                    { "3", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1" },
                    { "4", "''", "''", "1", "0", "2", "30", "3", "60", "1", "120", "0", "-1" },
                    { "5", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1" },
                    { "6", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1" },
                    { "7", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1" },
                    { "8", "''", "''", "1", "0", "1", "30", "1", "60", "1", "120", "0", "-1" },
                    { "9", "''", "''", "1", "0", "1", "30", "1", "60", "1", "90", "1", "120" } };

        return rows;
    }

    /** メッセージを取得します */
    public String getMessage()
    {
        return m_message;
    }

    /** Cursorから読み込みます */
    public void readFromCursor(SQLiteCursor crs)
    {
        // Columns are read by position, so the cursor must come from SELECT * over the layout in
        // createTableSql. Any exception is caught here and not reported, so fields assigned before
        // the failure keep their new values and the rest keep their old ones.
        try
        {
            m_checkId = crs.getInt(0);
            m_checkName = crs.getString(1);
            m_message = crs.getString(2);

            // SQL NULL text becomes an empty string first, so the length checks in case 9 below
            // cannot fail on null.
            if (m_checkName == null)
            {
                m_checkName = "";
            }

            if (m_message == null)
            {
                m_message = "";
            }

            // Database text is kept only for ID 9, and only where non-empty; IDs 1 to 8, 10 and 11
            // always take the resource text, and any other ID gets empty strings. For example, a
            // row with ID 4 and a stored name ends up with the checkName4 resource instead. These
            // lookups need AppState.appContext; if one throws, the catch below also skips reading
            // the pattern columns.
            switch (m_checkId)
            {
                case 1:
                    m_checkName = AppState.appContext.getResources().getString(StringIds.checkName1);
                    m_message = AppState.appContext.getResources().getString(StringIds.checkMessage1);
                    break;

                case 2:
                    m_checkName = AppState.appContext.getResources().getString(StringIds.checkName2);
                    m_message = AppState.appContext.getResources().getString(StringIds.checkMessage2);
                    break;

                case 3:
                    m_checkName = AppState.appContext.getResources().getString(StringIds.checkName3);
                    m_message = AppState.appContext.getResources().getString(StringIds.checkMessage3);
                    break;

                case 4:
                    m_checkName = AppState.appContext.getResources().getString(StringIds.checkName4);
                    m_message = AppState.appContext.getResources().getString(StringIds.checkMessage4);
                    break;

                case 5:
                    m_checkName = AppState.appContext.getResources().getString(StringIds.checkName5);
                    m_message = AppState.appContext.getResources().getString(StringIds.checkMessage5);
                    break;

                case 6:
                    m_checkName = AppState.appContext.getResources().getString(StringIds.checkName6);
                    m_message = AppState.appContext.getResources().getString(StringIds.checkMessage6);
                    break;

                case 7:
                    m_checkName = AppState.appContext.getResources().getString(StringIds.checkName7);
                    m_message = AppState.appContext.getResources().getString(StringIds.checkMessage7);
                    break;

                case 8:
                    m_checkName = AppState.appContext.getResources().getString(StringIds.checkName8);
                    m_message = AppState.appContext.getResources().getString(StringIds.checkMessage8);
                    break;

                case 9:
                    // DBの値が空の場合だけ既定の文言を使う
                    if (m_checkName.length() == 0)
                        m_checkName = AppState.appContext.getResources().getString(StringIds.checkName9);

                    if (m_message.length() == 0)
                        m_message = AppState.appContext.getResources().getString(StringIds.checkMessage9);

                    break;

                case 10:
                    m_checkName = AppState.appContext.getResources().getString(StringIds.checkName10);
                    m_message = AppState.appContext.getResources().getString(StringIds.checkMessage10);
                    break;

                case 11:
                    m_checkName = AppState.appContext.getResources().getString(StringIds.checkName11);
                    m_message = AppState.appContext.getResources().getString(StringIds.checkMessage11);
                    break;

                default:
                    m_checkName = "";
                    m_message = "";
                    break;
            }

            // Codes and timings alternate: odd indexes 3 to 13 are pattern codes and even indexes
            // 4 to 14 are their timings.
            m_checkKbn1 = crs.getInt(3);
            m_measTime1 = crs.getInt(4);
            m_checkKbn2 = crs.getInt(5);
            m_measTime2 = crs.getInt(6);
            m_checkKbn3 = crs.getInt(7);
            m_measTime3 = crs.getInt(8);
            m_checkKbn4 = crs.getInt(9);
            m_measTime4 = crs.getInt(10);
            m_checkKbn5 = crs.getInt(11);
            m_measTime5 = crs.getInt(12);
            m_checkKbn6 = crs.getInt(13);
            m_measTime6 = crs.getInt(14);

        }
        catch (Exception ex)
        {
        }
    }

    public void deleteAll(android.database.sqlite.SQLiteDatabase db)
    {
        try
        {
            StringBuilder sql = new StringBuilder();
            // Removes every row of M_CHECK through the handle passed in rather than
            // AppState.mainDb, and rethrows any failure wrapped in RuntimeException.
            sql.append("DELETE FROM ").append(getTableName()).append(" ");

            db.execSQL(sql.toString());
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Appends one record per table row to the caller's list, ordered by CHECK_ID, without clearing
     * what is already there; returns false if anything throws, in which case the list may already
     * hold some of the new records.
     */
    public boolean loadAll(ArrayList<CheckRecord2> records)
    {
        SQLiteCursor crs = null;
        try
        {
            StringBuilder sql = new StringBuilder();

            sql.append(" SELECT ").append("*").append(" ");
            sql.append("   FROM ").append(getTableName()).append(" ");
            sql.append(" ORDER BY CHECK_ID");

            crs = (SQLiteCursor) AppState.mainDb.rawQuery(sql.toString(), null);

            int cnt = crs.getCount();
            // The loop runs for the count read beforehand, so an empty table adds nothing and the
            // cursor is never read past its last row.
            crs.moveToFirst();

            for (int i = 0; i < cnt; i++)
            {
                CheckRecord2 rec = new CheckRecord2();
                rec.readFromCursor(crs);
                records.add(rec);

                crs.moveToNext();
            }

            // ID 9 の項目を末尾に移動する
            for (int i = 0; i < records.size(); i++)
            {
                // Only the first ID 9 found is moved, and the search covers the whole list,
                // including entries the caller already held. With IDs 1 to 11 loaded, the order
                // becomes 1 to 8, 10, 11, 9, which getCheckLabel shows as labels 1 to 10 followed
                // by C.
                if (records.get(i).m_checkId == 9)
                {
                    CheckRecord2 temp = records.get(i);
                    records.remove(i);
                    records.add(temp);
                    break;
                }
            }

        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
            if (crs != null)
            {
                crs.close();
            }
        }

        return true;
    }

    /**
     * Reloads this record from the row whose CHECK_ID equals m_checkId, so setCheckId must come
     * first. A missing row still returns true and leaves every field as it was; false only means
     * the query threw.
     */
    public boolean loadById()
    {
        SQLiteCursor crs = null;
        try
        {
            StringBuilder sql = new StringBuilder();

            sql.append(" SELECT ").append("*").append(" ");
            sql.append("   FROM ").append(getTableName()).append(" ");
            sql.append(" WHERE CHECK_ID").append(" = ");
            sql.append(m_checkId).append(" ");

            crs = (SQLiteCursor) AppState.mainDb.rawQuery(sql.toString(), null);

            int cnt = crs.getCount();
            crs.moveToFirst();

            // CHECK_ID is the primary key, so at most one row matches and is read into this
            // object.
            for (int i = 0; i < cnt; i++)
            {
                this.readFromCursor(crs);
                crs.moveToNext();
            }

        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
            if (crs != null)
            {
                crs.close();
            }
        }

        return true;
    }

    /**
     * Writes every field except the ID back to the row with the same CHECK_ID; if no row has that
     * ID, nothing changes and no row is inserted.
     */
    public void updateInDatabase(android.database.sqlite.SQLiteDatabase db)
    {
        try
        {
            StringBuilder sql = new StringBuilder();

            sql.append("").append("UPDATE ").append(getTableName()).append(" ");
            // Name and message go in as bound ? parameters, filled in order from the two-element
            // array given to execSQL, while the integer fields are written into the SQL text
            // directly.
            sql.append("   SET ").append("CHECK_NAME").append(" =  ")
            .append("?").append(", ");
            sql.append("       ").append("MESSAGE").append(" =  ").append(
                "?").append(", ");
            sql.append("       ").append("CHECK_KBN1").append(" = ").append("  ").append(
                m_checkKbn1).append(", ");
            sql.append("       ").append("MEAS_TIME1").append(" = ").append("  ").append(
                m_measTime1).append(", ");
            sql.append("       ").append("CHECK_KBN2").append(" = ").append("  ").append(
                m_checkKbn2).append(", ");
            sql.append("       ").append("MEAS_TIME2").append(" = ").append("  ").append(
                m_measTime2).append(", ");
            sql.append("       ").append("CHECK_KBN3").append(" = ").append("  ").append(
                m_checkKbn3).append(", ");
            sql.append("       ").append("MEAS_TIME3").append(" = ").append("  ").append(
                m_measTime3).append(", ");
            sql.append("       ").append("CHECK_KBN4").append(" = ").append("  ").append(
                m_checkKbn4).append(", ");
            sql.append("       ").append("MEAS_TIME4").append(" = ").append("  ").append(
                m_measTime4).append(", ");
            sql.append("       ").append("CHECK_KBN5").append(" = ").append("  ").append(
                m_checkKbn5).append(", ");
            sql.append("       ").append("MEAS_TIME5").append(" = ").append("  ").append(
                m_measTime5).append(", ");
            sql.append("       ").append("CHECK_KBN6").append(" = ").append("  ").append(
                m_checkKbn6).append(", ");
            sql.append("       ").append("MEAS_TIME6").append(" = ").append("  ").append(
                m_measTime6).append(" ");

            sql.append(" WHERE ").append("CHECK_ID").append(" = ").append(" ").append(
                m_checkId).append(" ");

            db.execSQL(sql.toString(), new Object[] { m_checkName, m_message });

        }
        catch (Exception ex)
        {
            String msg = ex.getMessage();
            // Any failure is rethrown wrapped in RuntimeException, so callers have to catch it
            // rather than check a result.
            throw new RuntimeException(ex);
        }
    }

    public int getCheckId()
    {
        return m_checkId;
    }

    /** チェック項目ラベルを返します<br>
     * ID 9 だけアルファベットのCになる */
    public String getCheckLabel()
    {
        // IDs up to 8 keep their own number, and IDs above 9 are shifted down by one to close the
        // gap left by 9: ID 5 gives "5", ID 10 gives "9", ID 11 gives "10". An ID of 0 or below
        // also takes the first branch, so 0 gives "0".
        switch (m_checkId)
        {
            case 9:
                return "C";

            default:
                if (m_checkId <= 8)
                {
                    return String.valueOf(m_checkId);
                }
                else
                {
                    return String.valueOf(m_checkId - 1);
                }
        }
    }

    public int getCheckKbn1()
    {
        return m_checkKbn1;
    }

    public int getCheckKbn2()
    {
        return m_checkKbn2;
    }

    public int getCheckKbn3()
    {
        return m_checkKbn3;
    }

    public int getCheckKbn4()
    {
        return m_checkKbn4;
    }

    public int getCheckKbn5()
    {
        return m_checkKbn5;
    }

    public int getCheckKbn6()
    {
        return m_checkKbn6;
    }

    public String getCheckName()
    {
        return m_checkName;
    }

    /**
     * Returns the timing for slots 1 to 6; any other index returns -1, the same value the default
     * rows store in unused timing columns, so the two cannot be told apart by value.
     */
    public int getMeasTime(int index)
    {
        switch (index)
        {
            case 1:
                return m_measTime1;

            case 2:
                return m_measTime2;

            case 3:
                return m_measTime3;

            case 4:
                return m_measTime4;

            case 5:
                return m_measTime5;

            case 6:
                return m_measTime6;
        }
        return -1;
    }

    public int getMeasTime1()
    {
        return m_measTime1;
    }

    public int getMeasTime2()
    {
        return m_measTime2;
    }

    public int getMeasTime3()
    {
        return m_measTime3;
    }

    public int getMeasTime4()
    {
        return m_measTime4;
    }

    public int getMeasTime5()
    {
        return m_measTime5;
    }

    public int getMeasTime6()
    {
        return m_measTime6;
    }

    /**
     * Sets the key that loadById and updateInDatabase use to pick the row.
     */
    public void setCheckId(int checkId)
    {
        m_checkId = checkId;
    }

    public void setCheckKbn1(int checkKbn1)
    {
        m_checkKbn1 = checkKbn1;
    }

    public void setCheckKbn2(int checkKbn2)
    {
        m_checkKbn2 = checkKbn2;
    }

    public void setCheckKbn3(int checkKbn3)
    {
        m_checkKbn3 = checkKbn3;
    }

    public void setCheckKbn4(int checkKbn4)
    {
        m_checkKbn4 = checkKbn4;
    }

    public void setCheckKbn5(int checkKbn5)
    {
        m_checkKbn5 = checkKbn5;
    }

    public void setCheckKbn6(int checkKbn6)
    {
        m_checkKbn6 = checkKbn6;
    }

    /**
     * updateInDatabase writes this name, but on the next read readFromCursor replaces it with
     * resource text for any ID other than 9; the same holds for setMessage.
     */
    public void setCheckName(String checkName)
    {
        m_checkName = checkName;
    }

    public void setMeasTime1(int measTime1)
    {
        m_measTime1 = measTime1;
    }

    public void setMeasTime2(int measTime2)
    {
        m_measTime2 = measTime2;
    }

    public void setMeasTime3(int measTime3)
    {
        m_measTime3 = measTime3;
    }

    public void setMeasTime4(int measTime4)
    {
        m_measTime4 = measTime4;
    }

    public void setMeasTime5(int measTime5)
    {
        m_measTime5 = measTime5;
    }

    public void setMeasTime6(int measTime6)
    {
        m_measTime6 = measTime6;
    }

    public void setMessage(String message)
    {
        m_message = message;
    }
}
