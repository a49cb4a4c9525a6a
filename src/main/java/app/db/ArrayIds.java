/*
 * Maps one row of the SQLite table T_CHECK, holding six integer glucose readings and three memo
 * strings keyed by CHECK_ID, to an object in memory. Static methods give the table's column names,
 * types and create statement; readFromCursor and load fill the fields from the database, and
 * insert and update write them back. Readings are always held in mg/dl, and getValue and setValue
 * convert from or to mmol/l when AppState.getGlucoseUnitKbn() is not 0, so the unit setting must
 * match between writing a value and reading it back.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class ArrayIds
{
  ///////////////////////////////////////////////////////////////////////////
  // テーブル構造体（T_CHECK)
  ///////////////////////////////////////////////////////////////////////////
  private static final int columnCount = getColumnNames().length;

  ///////////////////////////////////////////////////////////////////////////
  // data
  ///////////////////////////////////////////////////////////////////////////
  private int  checkId      = 0;
  /**
   * Held as whole mg/dl whatever unit the caller uses; setValue rounds into these fields and
   * getValue converts out of them.
   */
  private int  smbgDt1      = 0;
  private int  smbgDt2      = 0;
  private int  smbgDt3      = 0;
  private int  smbgDt4      = 0;
  private int  smbgDt5      = 0;
  private int  smbgDt6      = 0;
  /**
   * After readFromCursor the memo fields are never null, because SQL NULL becomes an empty string;
   * the setters do not apply that rule.
   */
  private String memo       = "";
  private String memoFood   = "";
  private String memoCondition = "";


  ///////////////////////////////////////////////////////////////////////////
  // 取得系
  ///////////////////////////////////////////////////////////////////////////
  public static String[] getColumnNames()
  {
    // The order matches the CREATE TABLE statement, so each name's index here is its position in
    // SELECT * results.
    String names[] =
    {
      "CHECK_ID"
      , "SMBG_DT1"
      , "SMBG_DT2"
      , "SMBG_DT3"
      , "SMBG_DT4"
      , "SMBG_DT5"
      , "MEMO"
      , "MEMO_FOOD"
      , "MEMO_CONDITION"
      , "SMBG_DT6"

    };
    return names;
  }
  public static String[] getColumnTypes()
  {
    // Each type sits at the same index as its column in getColumnNames.
    String names[] =
    {
      "INTEGER PRIMARY KEY"
      , "INTEGER"
      , "INTEGER"
      , "INTEGER"
      , "INTEGER"
      , "INTEGER"
      , "TEXT"
      , "TEXT"
      , "TEXT"
      , "INTEGER"
    };
    return names;

  }
  public static String getCreateTableSql()
  {

    // SMBG_DT6 comes after the three memo columns, which is why readFromCursor reads it from index
    // 9.
    String sql =
      " CREATE TABLE T_CHECK "
      + " ( "
      + "     CHECK_ID      INTEGER PRIMARY KEY,"
      + "     SMBG_DT1      INTEGER,"
      + "     SMBG_DT2      INTEGER,"
      + "     SMBG_DT3      INTEGER,"
      + "     SMBG_DT4      INTEGER,"
      + "     SMBG_DT5      INTEGER,"
      + "     MEMO           TEXT,"
      + "     MEMO_FOOD      TEXT,"
      + "     MEMO_CONDITION TEXT,"
      + "     SMBG_DT6      INTEGER "
      + " ) ";
    return sql;
  }
  public static int getColumnCount()
  {
    return columnCount;
  }
  public static String getTableName()
  {
     return "T_CHECK";
  }

  ///////////////////////////////////////////////////////////////////////////
  // set 系
  ///////////////////////////////////////////////////////////////////////////
  private void setSmbgDt3(int smbgDt3)
  {
      this.smbgDt3 = smbgDt3;
  }
  private void setSmbgDt4(int smbgDt4)
  {
      this.smbgDt4 = smbgDt4;
  }
  private void setSmbgDt5(int smbgDt5)
  {
      this.smbgDt5 = smbgDt5;
  }
  private void setSmbgDt6(int smbgDt6)
  {
      this.smbgDt6 = smbgDt6;
  }
  private void setSmbgDt1(int smbgDt1)
  {
      this.smbgDt1 = smbgDt1;
  }
  private void setSmbgDt2(int smbgDt2)
  {
      this.smbgDt2 = smbgDt2;
  }


  //////////////////////////////////////////////////////////////////////////
  // cursor からの読み込み
  //////////////////////////////////////////////////////////////////////////
  public void readFromCursor(SQLiteCursor cursor )
  {
    try
    {
      // Reads by position and relies on the table's column order in a SELECT * result; if a read
      // throws, fields already read keep their new values, the rest keep their old ones, and
      // nothing is reported.
      checkId       = cursor.getInt(0);
      smbgDt1       = cursor.getInt(1);
      smbgDt2       = cursor.getInt(2);
      smbgDt3       = cursor.getInt(3);
      smbgDt4       = cursor.getInt(4);
      smbgDt5       = cursor.getInt(5);
      smbgDt6       = cursor.getInt(9);
      memo          = cursor.getString(6);
      memoFood      = cursor.getString(7);
      memoCondition = cursor.getString(8);
      // A SQL NULL memo comes back as null and is replaced with an empty string, so the getters
      // never return null after a read.
      if( memo == null)
      {
        memo = "";
      }
      if( memoFood == null)
      {
        memoFood = "";
      }
      if( memoCondition == null)
      {
        memoCondition = "";
      }
    }
    catch(Exception ex)
    {
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // CHECK_ID を指定しての読み込み
  ///////////////////////////////////////////////////////////////////////////
  public boolean load()
  {
    try
    {
      // Looks up by the current checkId, so setCheckId must be called first.
      String sql = " SELECT * "
                 + "   FROM T_CHECK "
                 + "  WHERE CHECK_ID = " + checkId + " "
                 ;
      // Queries the shared AppState.mainDb instead of a database passed in, unlike insert and
      // update.
      SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb
                                             .rawQuery( sql, null );

      try
      {
        int count = cursor.getCount();
        cursor.moveToFirst();
        // Becomes true once a row is read; CHECK_ID is the primary key, so at most one row
        // matches, and a missing id gives false with the fields unchanged.
        Boolean b = false;

        for( int i = 0; i< count; i++)
        {
          readFromCursor(cursor);
          cursor.moveToNext();
          b = true;
        }
        return b;
      }
      finally
      {
        // Closed even when reading throws; the outer catch then turns that failure into false.
        cursor.close();
      }
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // データベースへの挿入(存在有無の確認は行わない）
  ///////////////////////////////////////////////////////////////////////////
  public void insert(SQLiteDatabase db)
  {
    try
    {
      ContentValues cv = new ContentValues();

      // CHECK_ID is written as held, so the caller sets it before inserting; a duplicate key makes
      // SQLiteDatabase.insert return -1, and that result is not checked here.
      cv.put("CHECK_ID"      , checkId );
      cv.put("SMBG_DT1"      , smbgDt1 );
      cv.put("SMBG_DT2"      , smbgDt2 );
      cv.put("SMBG_DT3"      , smbgDt3 );
      cv.put("SMBG_DT4"      , smbgDt4 );
      cv.put("SMBG_DT5"      , smbgDt5 );
      cv.put("SMBG_DT6"      , smbgDt6 );
      cv.put("MEMO"          , memo );
      cv.put("MEMO_FOOD"     , memoFood );
      cv.put("MEMO_CONDITION", memoCondition );

      db.insert("T_CHECK", null, cv);
    }
    catch(Exception ex)
    {
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // 行更新。PK は除く
  ///////////////////////////////////////////////////////////////////////////
  public void update(SQLiteDatabase db)
  {
    try
    {
      ContentValues cv = new ContentValues();

      cv.put("SMBG_DT1"      , smbgDt1 );
      cv.put("SMBG_DT2"      , smbgDt2 );
      cv.put("SMBG_DT3"      , smbgDt3 );
      cv.put("SMBG_DT4"      , smbgDt4 );
      cv.put("SMBG_DT5"      , smbgDt5 );
      cv.put("SMBG_DT6"      , smbgDt6 );
      cv.put("MEMO"          , memo );
      cv.put("MEMO_FOOD"     , memoFood );
      cv.put("MEMO_CONDITION", memoCondition );
      // Matches on checkId, bound as a string argument; an id with no row updates nothing and
      // gives no sign of it.
      db.update("T_CHECK", cv,"CHECK_ID = ?"
                            , new String[] { String.valueOf(checkId) });

    }
    catch(Exception ex)
    {
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // 値の取得(式）。
  ///////////////////////////////////////////////////////////////////////////
  public String formatValue(int idx)
  {
    // Formats the reading after getValue has converted it to the current unit.
    return AppState.formatGlucoseValue(getValue(idx));
  }

  public String getMemo()
  {
    return memo;
  }
  public String getMemoCondition()
  {
    return memoCondition;
  }


  public String getMemoFood()
  {
    return memoFood;
  }
  public float getValue(int idx)
  {
    // Stays -1 when idx is outside 1 to 6, so such a call returns -1 in mg/dl, or -0.1 in mmol/l
    // after rounding.
    int i = -1;

    switch( idx )
    {
      case 1:
        i = smbgDt1;
        break;
      case 2:
        i = smbgDt2;
        break;
      case 3:
        i = smbgDt3;
        break;
      case 4:
        i = smbgDt4;
        break;
      case 5:
        i = smbgDt5;
        break;
      case 6:
        i = smbgDt6;
        break;
    }
    // mg/dl
    if( AppState.getGlucoseUnitKbn() == 0 )
    {
      return i;
    }
    // mmol/l
    else
    {
      // Divides by 18 and rounds half up to one decimal, for example 100 mg/dl gives 5.555… and
      // returns 5.6.
      BigDecimal b = new BigDecimal(((float)i)/18.0f);
      b = b.setScale(1, BigDecimal.ROUND_HALF_UP);
      return b.floatValue();
    }
  }


  // 測定値1 血糖値（単位設定に従う）
  public  float getSmbgDt1Value()
  {
    return getValue(1);
  }

  // 測定値2 血糖値（単位設定に従う）
  public  float getSmbgDt2Value()
  {
    return getValue(2);
  }

  // 測定値3 血糖値（単位設定に従う）
  public  float getSmbgDt3Value()
  {
    return getValue(3);
  }

  // 測定値4 血糖値（単位設定に従う）
  public  float getSmbgDt4Value()
  {
    return getValue(4);
  }

  // 測定値5 血糖値（単位設定に従う）
  public  float getSmbgDt5Value()
  {
    return getValue(5);
  }

  // 測定値6 血糖値（単位設定に従う）
  public  float getSmbgDt6Value()
  {
    return getValue(6);
  }

  public  void setCheckId( int i)
  {
    // Sets the key that load, insert and update use.
    checkId = i;
  }
  public  void setMemo( String m)
  {
    memo = m;
  }
  public  void setMemoCondition( String m)
  {
    memoCondition = m;
  }

  public  void setMemoFood( String m )
  {
    memoFood = m;
  }

  // １～６の書き込み
  public void setValue( int idx , float f)
  {
    int i;
    // mg/dl
    if( AppState.getGlucoseUnitKbn() == 0 )
    {
      // Rounds to the nearest whole mg/dl, for example 120.5 stores 121.
      i = (int)Math.round(f);
    }
    // mmol/l
    else
    {
      // Multiplies by 18 and rounds, for example 5.6 mmol/l gives 100.8 and stores 101, which
      // getValue reads back as 5.6 because 101/18 is 5.611.
      i = (int)Math.round(f * 18.0f);
    }
    // An idx outside 1 to 6 matches no case, so nothing is stored.
    switch( idx )
    {
      case 1:
        setSmbgDt1(i);
        break;
      case 2:
        setSmbgDt2(i);
        break;
      case 3:
        setSmbgDt3(i);
        break;
      case 4:
        setSmbgDt4(i);
        break;
      case 5:
        setSmbgDt5(i);
        break;
      case 6:
        setSmbgDt6(i);
        break;
    }
  }
}
