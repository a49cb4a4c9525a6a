/*
 * Maps rows of the SQLite table T_2DAYS_DT to objects and back, and holds static helpers that
 * update that table. A row carries start and end days packed as yyyymmdd integers, hhmm times,
 * check values with their time and text columns, memos, notice flags, three image blobs and
 * inherited sync fields. Row queries run SELECT * on AppState.mainDb and pass each row to
 * loadFromCursor, which reads by position, so columnNames, columnTypes, both CREATE statements and
 * loadFromCursor must share one column order. Writes use the SQLiteDatabase passed in.
 * DALVAREN_SEND acts as a counter: period updates add 1 to rows at 0 or 10, the per-ID update adds
 * 10, and logical deletion resets it to 0.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import app.glucose.ReadingItem;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 2日間日誌データ用CrudOrmクラス
 */
public class TwoDaysEntry extends RecordBase {

    public static int sharedValue;

    /** カラム数 */
    private static final int columnCount = columnNames().length;
    /** プロパティ：開始日付 */
    private  int startDate;
    /** ゲッタ：開始日付。 */
    public int getStartDate()
    {
        // startDate holds the start day packed as one yyyymmdd integer. The range queries compare
        // it with year * 10000 + month * 100 + day, and getStartYear, getStartMonth and
        // getStartDay split it back out. With a year Y, month 3 and day 7 it holds Y * 10000 +
        // 307. A new object holds 0, which splits into year, month and day 0.
        return startDate;
    }
    /** セッタ：開始日付。 */
    public void setStartDate(int value)
    {
        startDate = value;
    }

    /** プロパティ：終了日*/
    private  int endDate;
    /** ゲッタ：終了日 */
    public int getEndDate()
    {
        // endDate uses the same yyyymmdd packing as startDate. getEndYear, getEndMonth, getEndDay
        // and the endCalendar helpers split it, and selectByDateCovering matches a given day
        // against it as well as against startDate.
        return endDate;
    }
    /** セッタ：終了日。 */
    public void setEndDate(int value)
    {
        endDate = value;
    }

    /** プロパティ：チェック01_1 */
    private int check01_1;
    /** ゲッタ：チェック01_1。 */
    public int getCheck01_1()
    {
        // The CHECK_* values are plain integers in INTEGER columns. In the table, each is followed
        // by a TEXT time column, and in the 07 group by a TEXT column before that time.
        // insertRecord and updateRecord write them by column name. loadFromCursor instead relies
        // on that adjacency, reading the integer and then its text columns at the next indexes.
        return check01_1;
    }
    /** セッタ：チェック01_1。 */
    public void setCheck01_1(int value)
    {
        check01_1 = value;
    }

    /** プロパティ：チェック01_1の時刻 */
    private String check01_1Time;
    /** ゲッタ：チェック01_1の時刻 */
    public String getCheck01_1Time()
    {
        return check01_1Time;
    }
    /** セッタ：チェック01_1の時刻 */
    public void setCheck01_1Time(String value)
    {
        check01_1Time = value;
    }

    /** プロパティ：チェック01_2 */
    private int check01_2;
    /** ゲッタ：チェック01_2。 */
    public int getCheck01_2()
    {
        return check01_2;
    }
    /** セッタ：チェック01_2。 */
    public void setCheck01_2(int value)
    {
        check01_2 = value;
    }

    /** プロパティ：チェック01_2の時刻 */
    private String check01_2Time;
    /** ゲッタ：チェック01_2の時刻 */
    public String getCheck01_2Time()
    {
        return check01_2Time;
    }
    /** セッタ：チェック01_2の時刻 */
    public void setCheck01_2Time(String value)
    {
        check01_2Time = value;
    }

    /** プロパティ：チェック02_1 */
    private int check02_1;
    /** ゲッタ：チェック02_1。 */
    public int getCheck02_1()
    {
        return check02_1;
    }
    /** セッタ：チェック02_1。 */
    public void setCheck02_1(int value)
    {
        check02_1 = value;
    }

    /** プロパティ：チェック02_1の時刻 */
    private String check02_1Time;
    /** ゲッタ：チェック02_1の時刻 */
    public String getCheck02_1Time()
    {
        return check02_1Time;
    }
    /** セッタ：チェック02_1の時刻 */
    public void setCheck02_1Time(String value)
    {
        check02_1Time = value;
    }

    /** プロパティ：チェック02_2 */
    private int check02_2;
    /** ゲッタ：チェック02_2。 */
    public int getCheck02_2()
    {
        return check02_2;
    }
    /** セッタ：チェック02_2。 */
    public void setCheck02_2(int value)
    {
        check02_2 = value;
    }

    /** プロパティ：チェック02_2の時刻 */
    private String check02_2Time;
    /** ゲッタ：チェック02_2の時刻 */
    public String getCheck02_2Time()
    {
        return check02_2Time;
    }
    /** セッタ：チェック02_2の時刻 */
    public void setCheck02_2Time(String value)
    {
        check02_2Time = value;
    }

    /** プロパティ：チェック03_1 */
    private int check03_1;
    /** ゲッタ：チェック03_1。 */
    public int getCheck03_1()
    {
        return check03_1;
    }
    /** セッタ：チェック03_1。 */
    public void setCheck03_1(int value)
    {
        check03_1 = value;
    }

    /** プロパティ：チェック03_1の時刻 */
    private String check03_1Time;
    /** ゲッタ：チェック03_1の時刻。 */
    public String getCheck03_1Time()
    {
        return check03_1Time;
    }
    /** セッタ：チェック03_1の時刻。 */
    public void setCheck03_1Time(String value)
    {
        check03_1Time = value;
    }

    /** プロパティ：チェック03_2 */
    private int check03_2;
    /** ゲッタ：チェック03_2。 */
    public int getCheck03_2()
    {
        return check03_2;
    }
    /** セッタ：チェック03_2。 */
    public void setCheck03_2(int value)
    {
        check03_2 = value;
    }

    /** プロパティ：チェック03_2の時刻 */
    private String check03_2Time;
    /** ゲッタ：チェック03_2の時刻。 */
    public String getCheck03_2Time()
    {
        return check03_2Time;
    }
    /** セッタ：チェック03_2の時刻。 */
    public void setCheck03_2Time(String value)
    {
        check03_2Time = value;
    }

    /** プロパティ：チェック04 */
    private int check04;
    /** ゲッタ：チェック04。 */
    public int getCheck04()
    {
        return check04;
    }
    /** セッタ：チェック04。 */
    public void setCheck04(int value)
    {
        check04 = value;
    }

    /** プロパティ：チェック04の時刻 */
    private String check04Time;
    /** ゲッタ：チェック04の時刻。 */
    public String getCheck04Time()
    {
        return check04Time;
    }
    /** セッタ：チェック04の時刻。 */
    public void setCheck04Time(String value)
    {
        check04Time = value;
    }

    /** プロパティ：チェック05 */
    private int check05;
    /** ゲッタ：チェック05。 */
    public int getCheck05()
    {
        return check05;
    }
    /** セッタ：チェック05。 */
    public void setCheck05(int value)
    {
        check05 = value;
    }

    /** プロパティ：チェック05の時刻 */
    private String check05Time;
    /** ゲッタ：チェック05の時刻。 */
    public String getCheck05Time()
    {
        return check05Time;
    }
    /** セッタ：チェック05の時刻。 */
    public void setCheck05Time(String value)
    {
        check05Time = value;
    }

    /** プロパティ：チェック06 */
    private int check06;
    /** ゲッタ：チェック06。 */
    public int getCheck06()
    {
        return check06;
    }
    /** セッタ：チェック06。 */
    public void setCheck06(int value)
    {
        check06 = value;
    }

    /** プロパティ：チェック06の時刻 */
    private String check06Time;
    /** ゲッタ：チェック06の時刻。 */
    public String getCheck06Time()
    {
        return check06Time;
    }
    /** セッタ：チェック06の時刻。 */
    public void setCheck06Time(String value)
    {
        check06Time = value;
    }

    /** プロパティ：チェック07_1 */
    private int check07_1;
    /** ゲッタ：チェック07_1。 */
    public int getCheck07_1()
    {
        return check07_1;
    }
    /** セッタ：チェック07_1。 */
    public void setCheck07_1(int value)
    {
        check07_1 = value;
    }

    /** プロパティ：チェック07_1のテキスト */
    private String check07_1Text;
    /** ゲッタ：チェック07_1のテキスト。 */
    public String getCheck07_1Text()
    {
        // check07_1Text to check07_5Text sit between each 07 integer and its time in the column
        // order, so loadFromCursor reads integer, text and time for each of those five groups.
        // selectReadingItems passes the texts of 07_1 and 07_2 into its list items but not those
        // of 07_3 to 07_5.
        return check07_1Text;
    }
    /** セッタ：チェック07_1のテキスト。 */
    public void setCheck07_1Text(String value)
    {
        check07_1Text = value;
    }

    /** プロパティ：チェック07_1の時刻 */
    private String check07_1Time;
    /** ゲッタ：チェック07_1の時刻。 */
    public String getCheck07_1Time()
    {
        return check07_1Time;
    }
    /** セッタ：チェック07_1の時刻。 */
    public void setCheck07_1Time(String value)
    {
        check07_1Time = value;
    }

    /** プロパティ：チェック07_2 */
    private int check07_2;
    /** ゲッタ：チェック07_2。 */
    public int getCheck07_2()
    {
        return check07_2;
    }
    /** セッタ：チェック07_2。 */
    public void setCheck07_2(int value)
    {
        check07_2 = value;
    }

    /** プロパティ：チェック07_2のテキスト */
    private String check07_2Text;
    /** ゲッタ：チェック07_2のテキスト。 */
    public String getCheck07_2Text()
    {
        return check07_2Text;
    }
    /** セッタ：チェック07_2のテキスト。 */
    public void setCheck07_2Text(String value)
    {
        check07_2Text = value;
    }

    /** プロパティ：チェック07_2の時刻 */
    private String check07_2Time;
    /** ゲッタ：チェック07_2の時刻。 */
    public String getCheck07_2Time()
    {
        return check07_2Time;
    }
    /** セッタ：チェック07_2の時刻。 */
    public void setCheck07_2Time(String value)
    {
        check07_2Time = value;
    }

    /** プロパティ：チェック07_3 */
    private int check07_3;
    /** ゲッタ：チェック07_3。 */
    public int getCheck07_3()
    {
        return check07_3;
    }
    /** セッタ：チェック07_3。 */
    public void setCheck07_3(int value)
    {
        check07_3 = value;
    }

    /** プロパティ：チェック07_3のテキスト */
    private String check07_3Text;
    /** ゲッタ：チェック07_3のテキスト。 */
    public String getCheck07_3Text()
    {
        return check07_3Text;
    }
    /** セッタ：チェック07_3のテキスト。 */
    public void setCheck07_3Text(String value)
    {
        check07_3Text = value;
    }

    /** プロパティ：チェック07_3の時刻 */
    private String check07_3Time;
    /** ゲッタ：チェック07_3の時刻。 */
    public String getCheck07_3Time()
    {
        return check07_3Time;
    }
    /** セッタ：チェック07_3の時刻。 */
    public void setCheck07_3Time(String value)
    {
        check07_3Time = value;
    }

    /** プロパティ：チェック07_4 */
    private int check07_4;
    /** ゲッタ：チェック07_4。 */
    public int getCheck07_4()
    {
        return check07_4;
    }
    /** セッタ：チェック07_4。 */
    public void setCheck07_4(int value)
    {
        check07_4 = value;
    }

    /** プロパティ：チェック07_4のテキスト */
    private String check07_4Text;
    /** ゲッタ：チェック07_4のテキスト。 */
    public String getCheck07_4Text()
    {
        return check07_4Text;
    }
    /** セッタ：チェック07_4のテキスト。 */
    public void setCheck07_4Text(String value)
    {
        check07_4Text = value;
    }

    /** プロパティ：チェック07_4の時刻 */
    private String check07_4Time;
    /** ゲッタ：チェック07_4の時刻。 */
    public String getCheck07_4Time()
    {
        return check07_4Time;
    }
    /** セッタ：チェック07_4の時刻。 */
    public void setCheck07_4Time(String value)
    {
        check07_4Time = value;
    }

    /** プロパティ：チェック07_5 */
    private int check07_5;
    /** ゲッタ：チェック07_5。 */
    public int getCheck07_5()
    {
        return check07_5;
    }
    /** セッタ：チェック07_5。 */
    public void setCheck07_5(int value)
    {
        check07_5 = value;
    }

    /** プロパティ：チェック07_5のテキスト */
    private String check07_5Text;
    /** ゲッタ：チェック07_5のテキスト。 */
    public String getCheck07_5Text()
    {
        return check07_5Text;
    }
    /** セッタ：チェック07_5のテキスト。 */
    public void setCheck07_5Text(String value)
    {
        check07_5Text = value;
    }

    /** プロパティ：チェック07_5の時刻 */
    private String check07_5Time;
    /** ゲッタ：チェック07_5の時刻。 */
    public String getCheck07_5Time()
    {
        return check07_5Time;
    }
    /** セッタ：チェック07_5の時刻。 */
    public void setCheck07_5Time(String value)
    {
        check07_5Time = value;
    }

    /** プロパティ：先生へ */
    private String doctMemo;
    /** ゲッタ：先生へ。 */
    public String getDoctMemo()
    {
        // DOCT_MEMO and USER_MEMO are free TEXT columns, and both are copied into the list items
        // built by selectReadingItems. A null memo is written as SQL NULL by insertRecord and
        // updateRecord, and it reads back as null.
        return doctMemo;
    }
    /** セッタ：先生へ。 */
    public void setDoctMemo(String value)
    {
        doctMemo = value;
    }

    /** プロパティ：ユーザーメモ */
    private String userMemo;
    /** ゲッタ：ユーザーメモ。 */
    public String getUserMemo()
    {
        return userMemo;
    }
    /** セッタ：ユーザーメモ。 */
    public void setUserMemo(String value)
    {
        userMemo = value;
    }

    /** プロパティ：通知チェック日 */
    private int noticeCheckDate;
    /** ゲッタ：通知チェック日。 */
    public int getNoticeCheckDate()
    {
        // noticeCheckDate and the noticeFlg* values are read and written with the rest of the row,
        // but no method in this class tests them or changes them by itself. They change only
        // through their setters or a load from the cursor.
        return noticeCheckDate;
    }
    /** セッタ：通知チェック日。 */
    public void setNoticeCheckDate(int value)
    {
        noticeCheckDate = value;
    }

    /** プロパティ：通知フラグ＿開始日 */
    private int noticeFlgStartDate;
    /** ゲッタ：通知フラグ＿開始日。 */
    public int getNoticeFlgStartDate()
    {
        return noticeFlgStartDate;
    }
    /** セッタ：通知フラグ＿開始日。 */
    public void setNoticeFlgStartDate(int value)
    {
        noticeFlgStartDate = value;
    }

    /** プロパティ：通知フラグ＿チェック01_1 */
    private int noticeFlgCheck01_1;
    /** ゲッタ：通知フラグ＿チェック01_1。 */
    public int getNoticeFlgCheck01_1()
    {
        return noticeFlgCheck01_1;
    }
    /** セッタ：通知フラグ＿チェック01_1。 */
    public void setNoticeFlgCheck01_1(int value)
    {
        noticeFlgCheck01_1 = value;
    }
    /** プロパティ：通知フラグ＿チェック01_2 */
    private int noticeFlgCheck01_2;
    /** ゲッタ：通知フラグ＿チェック01_2。 */
    public int getNoticeFlgCheck01_2()
    {
        return noticeFlgCheck01_2;
    }
    /** セッタ：通知フラグ＿チェック01_2。 */
    public void setNoticeFlgCheck01_2(int value)
    {
        noticeFlgCheck01_2 = value;
    }
    /** プロパティ：通知フラグ＿チェック02_1 */
    private int noticeFlgCheck02_1;
    /** ゲッタ：通知フラグ＿チェック02_1。 */
    public int getNoticeFlgCheck02_1()
    {
        return noticeFlgCheck02_1;
    }
    /** セッタ：通知フラグ＿チェック02_1。 */
    public void setNoticeFlgCheck02_1(int value)
    {
        noticeFlgCheck02_1 = value;
    }
    /** プロパティ：通知フラグ＿チェック02_2 */
    private int noticeFlgCheck02_2;
    /** ゲッタ：通知フラグ＿チェック02_2。 */
    public int getNoticeFlgCheck02_2()
    {
        return noticeFlgCheck02_2;
    }
    /** セッタ：通知フラグ＿チェック02_2。 */
    public void setNoticeFlgCheck02_2(int value)
    {
        noticeFlgCheck02_2 = value;
    }

    /** プロパティ：通知フラグ＿チェック03_1 */
    private int noticeFlgCheck03_1;
    /** ゲッタ：通知フラグ＿チェック03_1。 */
    public int getNoticeFlgCheck03_1()
    {
        return noticeFlgCheck03_1;
    }
    /** セッタ：通知フラグ＿チェック03_1。 */
    public void setNoticeFlgCheck03_1(int value)
    {
        noticeFlgCheck03_1 = value;
    }
    /** プロパティ：通知フラグ＿チェック03_2 */
    private int noticeFlgCheck03_2;
    /** ゲッタ：通知フラグ＿チェック03_2。 */
    public int getNoticeFlgCheck03_2()
    {
        return noticeFlgCheck03_2;
    }
    /** セッタ：通知フラグ＿チェック03_2。 */
    public void setNoticeFlgCheck03_2(int value)
    {
        noticeFlgCheck03_2 = value;
    }
    /** プロパティ：通知フラグ＿チェック04 */
    private int noticeFlgCheck04;
    /** ゲッタ：通知フラグ＿チェック04。 */
    public int getNoticeFlgCheck04()
    {
        return noticeFlgCheck04;
    }
    /** セッタ：通知フラグ＿チェック04。 */
    public void setNoticeFlgCheck04(int value)
    {
        noticeFlgCheck04 = value;
    }
    /** プロパティ：通知フラグ＿チェック05 */
    private int noticeFlgCheck05;
    /** ゲッタ：通知フラグ＿チェック05。 */
    public int getNoticeFlgCheck05()
    {
        return noticeFlgCheck05;
    }
    /** セッタ：通知フラグ＿チェック05。 */
    public void setNoticeFlgCheck05(int value)
    {
        noticeFlgCheck05 = value;
    }
    /** プロパティ：通知フラグ＿チェック06 */
    private int noticeFlgCheck06;
    /** ゲッタ：通知フラグ＿チェック06。 */
    public int getNoticeFlgCheck06()
    {
        return noticeFlgCheck06;
    }
    /** セッタ：通知フラグ＿チェック06。 */
    public void setNoticeFlgCheck06(int value)
    {
        noticeFlgCheck06 = value;
    }

    /** プロパティ：通知フラグ＿チェック07_1 */
    private int noticeFlgCheck07_1;
    /** ゲッタ：通知フラグ＿チェック07_1。 */
    public int getNoticeFlgCheck07_1()
    {
        return noticeFlgCheck07_1;
    }
    /** セッタ：通知フラグ＿チェック07_1。 */
    public void setNoticeFlgCheck07_1(int value)
    {
        noticeFlgCheck07_1 = value;
    }
    /** プロパティ：通知フラグ＿チェック07_2 */
    private int noticeFlgCheck07_2;
    /** ゲッタ：通知フラグ＿チェック07_2。 */
    public int getNoticeFlgCheck07_2()
    {
        return noticeFlgCheck07_2;
    }
    /** セッタ：通知フラグ＿チェック07_2。 */
    public void setNoticeFlgCheck07_2(int value)
    {
        noticeFlgCheck07_2 = value;
    }
    /** プロパティ：通知フラグ＿チェック07_3 */
    private int noticeFlgCheck07_3;
    /** ゲッタ：通知フラグ＿チェック07_3。 */
    public int getNoticeFlgCheck07_3()
    {
        return noticeFlgCheck07_3;
    }
    /** セッタ：通知フラグ＿チェック07_3。 */
    public void setNoticeFlgCheck07_3(int value)
    {
        noticeFlgCheck07_3 = value;
    }
    /** プロパティ：通知フラグ＿チェック07_4 */
    private int noticeFlgCheck07_4;
    /** ゲッタ：通知フラグ＿チェック07_4。 */
    public int getNoticeFlgCheck07_4()
    {
        return noticeFlgCheck07_4;
    }
    /** セッタ：通知フラグ＿チェック07_4。 */
    public void setNoticeFlgCheck07_4(int value)
    {
        noticeFlgCheck07_4 = value;
    }
    /** プロパティ：通知フラグ＿チェック07_5 */
    private int noticeFlgCheck07_5;
    /** ゲッタ：通知フラグ＿チェック07_5。 */
    public int getNoticeFlgCheck07_5()
    {
        return noticeFlgCheck07_5;
    }
    /** セッタ：通知フラグ＿チェック07_5。 */
    public void setNoticeFlgCheck07_5(int value)
    {
        noticeFlgCheck07_5 = value;
    }

    /** プロパティ：コメント画像データ */
    private byte[] commentPicData;
    /** ゲッタ：コメント画像データ。 */
    public byte[] getCommentPicData()
    {
        // Returns the held array itself rather than a copy. A caller that writes into it therefore
        // changes this object's image data and what a later insertRecord or updateRecord stores.
        // Only the setter makes a copy.
        return commentPicData;
    }
    /** セッタ：コメント画像データ（複製を保持する）。 */
    public void setCommentPicData(byte[] value)
    {
        // A null argument clears the image, which insertRecord and updateRecord then write as SQL
        // NULL. Any other array is cloned, so later changes the caller makes to its own array do
        // not reach this object. loadFromCursor assigns the three image fields directly and does
        // not pass through these setters.
        if (null == value) {
            commentPicData = null;
        } else {
            commentPicData = value.clone();
        }
    }

    /** プロパティ：その他画像データ1 */
    private byte[] otherPicData1;
    /** ゲッタ：その他画像データ1。 */
    public byte[] getOtherPicData1()
    {
        return otherPicData1;
    }
    /** セッタ：その他画像データ1（複製を保持する）。 */
    public void setOtherPicData1(byte[] value)
    {
        if (null == value) {
            otherPicData1 = null;
        } else {
            otherPicData1 = value.clone();
        }
    }

    /** プロパティ：その他画像データ2 */
    private byte[] otherPicData2;
    /** ゲッタ：その他画像データ2。 */
    public byte[] getOtherPicData2()
    {
        return otherPicData2;
    }
    /** セッタ：その他画像データ2（複製を保持する）。 */
    public void setOtherPicData2(byte[] value)
    {
        if (null == value) {
            otherPicData2 = null;
        } else {
            otherPicData2 = value.clone();
        }
    }

    /** 中止区分の既定値（STOP_KBN の列の既定値と同じ） */
    public static final int DEFAULT_STOP_KBN = 0;
    /** プロパティ：中止区分 */
    private int stopKbn;
    /** ゲッタ：中止区分。 */
    public int getStopKbn()
    {
        // stopKbn starts at 0 in a new object, the same value as DEFAULT_STOP_KBN. insertRecord
        // and updateRecord write it explicitly, so rows written through this class do not rely on
        // the column's DEFAULT 0.
        return stopKbn;
    }
    /** セッタ：中止区分。 */
    public void setStopKbn(int value)
    {
        stopKbn = value;
    }

    /** プロパティ：開始時刻 */
    private int startTime;
    /** ゲッタ：開始時刻。 */
    public int getStartTime()
    {
        // startTime packs hours and minutes as hhmm: getStartTimeHour divides by 100 and
        // getStartTimeMinute takes the remainder, so 930 gives 9 and 30, and 1405 gives 14 and 5.
        // It is stored in the INTEGER column START_TIME, which tables built by
        // legacyCreateTableSql do not have.
        return startTime;
    }
    /** セッタ：開始時刻。 */
    public void setStartTime(int value)
    {
        startTime = value;
    }

    /** プロパティ：終了時刻 */
    private int endTime;
    /** ゲッタ：終了時刻。 */
    public int getEndTime()
    {
        // endTime uses the same hhmm packing and is split by getEndTimeHour and getEndTimeMinute;
        // for example, 2359 gives hour 23 and minute 59. No method in this class combines either
        // time with a date; the Calendar helpers set only year, month and day.
        return endTime;
    }
    /** セッタ：終了時刻。 */
    public void setEndTime(int value)
    {
        endTime = value;
    }


    /**
     * カラム名一覧取得。
     * @return 取得したカラム名一覧
     */
    public static String[] columnNames()
    {
        // Builds a new array on each call, so callers may change the result freely. The
        // class-level columnCount is taken from it once, at class initialisation, and is 66. This
        // order is the contract for loadFromCursor, which reads ID at index 0, DALVAREN_SEND at 54
        // and END_TIME at 65. A new column must take the same position here, in columnTypes, in
        // createTableSql and in loadFromCursor.
        return new String[]{
            "ID",
            "START_DATE",
            "END_DATE",
            "CHECK_01_1",
            "CHECK_01_1_TIME",
            "CHECK_01_2",
            "CHECK_01_2_TIME",
            "CHECK_02_1",
            "CHECK_02_1_TIME",
            "CHECK_02_2",
            "CHECK_02_2_TIME",
            "CHECK_03_1",
            "CHECK_03_1_TIME",
            "CHECK_03_2",
            "CHECK_03_2_TIME",
            "CHECK_04",
            "CHECK_04_TIME",
            "CHECK_05",
            "CHECK_05_TIME",
            "CHECK_06",
            "CHECK_06_TIME",
            "CHECK_07_1",
            "CHECK_07_1_TEXT",
            "CHECK_07_1_TIME",
            "CHECK_07_2",
            "CHECK_07_2_TEXT",
            "CHECK_07_2_TIME",
            "CHECK_07_3",
            "CHECK_07_3_TEXT",
            "CHECK_07_3_TIME",
            "CHECK_07_4",
            "CHECK_07_4_TEXT",
            "CHECK_07_4_TIME",
            "CHECK_07_5",
            "CHECK_07_5_TEXT",
            "CHECK_07_5_TIME",
            "DOCT_MEMO",
            "USER_MEMO",
            "NOTICE_CHECK_DATE",
            "NOTICE_FLG_START_DATE",
            "NOTICE_FLG_CHECK_01_1",
            "NOTICE_FLG_CHECK_01_2",
            "NOTICE_FLG_CHECK_02_1",
            "NOTICE_FLG_CHECK_02_2",
            "NOTICE_FLG_CHECK_03_1",
            "NOTICE_FLG_CHECK_03_2",
            "NOTICE_FLG_CHECK_04",
            "NOTICE_FLG_CHECK_05",
            "NOTICE_FLG_CHECK_06",
            "NOTICE_FLG_CHECK_07_1",
            "NOTICE_FLG_CHECK_07_2",
            "NOTICE_FLG_CHECK_07_3",
            "NOTICE_FLG_CHECK_07_4",
            "NOTICE_FLG_CHECK_07_5",
            "DALVAREN_SEND",
            "DEVICE_ID",
            "SUB_ID",
            "DELETE_FLG",
            "SYNC_ENT_DATETIME",
            "SYNC_KEY_DATETIME",
            "STOP_KBN",
            "COMMENT_PIC_DATA",
            "OTHER_PIC_DATA1",
            "OTHER_PIC_DATA2",
            "START_TIME",
            "END_TIME",
        };
    }

    /**
     * カラムデータタイプ一覧取得。
     * @return 取得したカラムデータタイプ一覧
     */
    public static String[] columnTypes()
    {
        // Index-aligned with columnNames: entry i is the SQL type of column i, as the trailing
        // comments show, and the strings match the types written out in createTableSql. ID is the
        // AUTOINCREMENT primary key, so insertRecord leaves it out. STOP_KBN is the only column
        // here with a DEFAULT clause.
        return new String[]{
            "INTEGER PRIMARY KEY AUTOINCREMENT",    // ID
            "INTEGER",                              // START_DATE
            "INTEGER",                              // END_DATE
            "INTEGER",                              // CHECK_01_1
            "TEXT",                                 // CHECK_01_1_TIME
            "INTEGER",                              // CHECK_01_2
            "TEXT",                                 // CHECK_01_2_TIME
            "INTEGER",                              // CHECK_02_1
            "TEXT",                                 // CHECK_02_1_TIME
            "INTEGER",                              // CHECK_02_2
            "TEXT",                                 // CHECK_02_2_TIME
            "INTEGER",                              // CHECK_03_1
            "TEXT",                                 // CHECK_03_1_TIME
            "INTEGER",                              // CHECK_03_2
            "TEXT",                                 // CHECK_03_2_TIME
            "INTEGER",                              // CHECK_04
            "TEXT",                                 // CHECK_04_TIME
            "INTEGER",                              // CHECK_05
            "TEXT",                                 // CHECK_05_TIME
            "INTEGER",                              // CHECK_06
            "TEXT",                                 // CHECK_06_TIME
            "INTEGER",                              // CHECK_07_1
            "TEXT",                                 // CHECK_07_1_TEXT
            "TEXT",                                 // CHECK_07_1_TIME
            "INTEGER",                              // CHECK_07_2
            "TEXT",                                 // CHECK_07_2_TEXT
            "TEXT",                                 // CHECK_07_2_TIME
            "INTEGER",                              // CHECK_07_3
            "TEXT",                                 // CHECK_07_3_TEXT
            "TEXT",                                 // CHECK_07_3_TIME
            "INTEGER",                              // CHECK_07_4
            "TEXT",                                 // CHECK_07_4_TEXT
            "TEXT",                                 // CHECK_07_4_TIME
            "INTEGER",                              // CHECK_07_5
            "TEXT",                                 // CHECK_07_5_TEXT
            "TEXT",                                 // CHECK_07_5_TIME
            "TEXT",                                 // DOCT_MEMO
            "TEXT",                                 // USER_MEMO
            "INTEGER",                              // NOTICE_CHECK_DATE
            "INTEGER",                              // NOTICE_FLG_START_DATE
            "INTEGER",                              // NOTICE_FLG_CHECK_01_1
            "INTEGER",                              // NOTICE_FLG_CHECK_01_2
            "INTEGER",                              // NOTICE_FLG_CHECK_02_1
            "INTEGER",                              // NOTICE_FLG_CHECK_02_2
            "INTEGER",                              // NOTICE_FLG_CHECK_03_1
            "INTEGER",                              // NOTICE_FLG_CHECK_03_2
            "INTEGER",                              // NOTICE_FLG_CHECK_04
            "INTEGER",                              // NOTICE_FLG_CHECK_05
            "INTEGER",                              // NOTICE_FLG_CHECK_06
            "INTEGER",                              // NOTICE_FLG_CHECK_07_1
            "INTEGER",                              // NOTICE_FLG_CHECK_07_2
            "INTEGER",                              // NOTICE_FLG_CHECK_07_3
            "INTEGER",                              // NOTICE_FLG_CHECK_07_4
            "INTEGER",                              // NOTICE_FLG_CHECK_07_5
            "INTEGER",                              // DALVAREN_SEND
            "INTEGER",                              // DEVICE_ID
            "INTEGER",                              // SUB_ID
            "INTEGER",                              // DELETE_FLG
            "TEXT",                                 // SYNC_ENT_DATETIME
            "TEXT",                                 // SYNC_KEY_DATETIME
            "INTEGER DEFAULT 0",                    // STOP_KBN
            "BLOB",                                 // COMMENT_PIC_DATA
            "BLOB",                                 // OTHER_PIC_DATA1
            "BLOB",                                 // OTHER_PIC_DATA2
            "INTEGER",                              // START_TIME
            "INTEGER",                              // END_TIME
        };
    }



    /**
     * Leaves every field declared in this class at its Java default: 0 for the integers and null
     * for the strings and byte arrays. The list queries create one fresh instance per row with
     * this constructor, and loadFromCursor then fills it.
     */
    public TwoDaysEntry()
    {
    }

    /**
     * 主キーのカラム名取得。
     * @return 主キーのカラム名
     */
    @Override
    String getSubId()
    {
        // Overrides the package-private hook from RecordBase and returns the key column name "ID".
        // That is the column loadById, markDeleted, updateRecord and updateDalvarenSendForId match
        // against recordId or id.
        return "ID";
    }

    /**
     * テーブル名取得。
     * @return 取得したテーブル名
     */
    public static String getTableName()
    {
        // Only selectReadingItems builds its SQL from this method. The other queries, the CREATE
        // statements, insertRecord, updateRecord and the update helpers repeat the literal table
        // name, so renaming the table means changing each of them.
        return "T_2DAYS_DT";
    }

    /**
     * カラム数取得
     */
    public static int getColumnCount() {return columnCount;}

    /**
     * テーブル作成SQL取得。
     * @return 取得したテーブル作成SQL
     */
    public static String createTableSql()
    {
        // The column order and types follow columnNames and columnTypes one for one, and STOP_KBN
        // gets DEFAULT 0, so SQL that reads STOP_KBN sees 0 for rows inserted without it. A table
        // built by this statement has the layout loadFromCursor reads from index 0 to 65.
        return " CREATE TABLE T_2DAYS_DT  (      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,      START_DATE                     INTEGER,      END_DATE                       INTEGER,      CHECK_01_1                     INTEGER,      CHECK_01_1_TIME                TEXT,      CHECK_01_2                     INTEGER,      CHECK_01_2_TIME                TEXT,      CHECK_02_1                     INTEGER,      CHECK_02_1_TIME                TEXT,      CHECK_02_2                     INTEGER,      CHECK_02_2_TIME                TEXT,      CHECK_03_1                     INTEGER,      CHECK_03_1_TIME                TEXT,      CHECK_03_2                     INTEGER,      CHECK_03_2_TIME                TEXT,      CHECK_04                       INTEGER,      CHECK_04_TIME                  TEXT,      CHECK_05                       INTEGER,      CHECK_05_TIME                  TEXT,      CHECK_06                       INTEGER,      CHECK_06_TIME                  TEXT,      CHECK_07_1                     INTEGER,      CHECK_07_1_TEXT                TEXT,      CHECK_07_1_TIME                TEXT,      CHECK_07_2                     INTEGER,      CHECK_07_2_TEXT                TEXT,      CHECK_07_2_TIME                TEXT,      CHECK_07_3                     INTEGER,      CHECK_07_3_TEXT                TEXT,      CHECK_07_3_TIME                TEXT,      CHECK_07_4                     INTEGER,      CHECK_07_4_TEXT                TEXT,      CHECK_07_4_TIME                TEXT,      CHECK_07_5                     INTEGER,      CHECK_07_5_TEXT                TEXT,      CHECK_07_5_TIME                TEXT,      DOCT_MEMO                      TEXT,      USER_MEMO                      TEXT,      NOTICE_CHECK_DATE              INTEGER,      NOTICE_FLG_START_DATE          INTEGER,      NOTICE_FLG_CHECK_01_1          INTEGER,      NOTICE_FLG_CHECK_01_2          INTEGER,      NOTICE_FLG_CHECK_02_1          INTEGER,      NOTICE_FLG_CHECK_02_2          INTEGER,      NOTICE_FLG_CHECK_03_1          INTEGER,      NOTICE_FLG_CHECK_03_2          INTEGER,      NOTICE_FLG_CHECK_04            INTEGER,      NOTICE_FLG_CHECK_05            INTEGER,      NOTICE_FLG_CHECK_06            INTEGER,      NOTICE_FLG_CHECK_07_1          INTEGER,      NOTICE_FLG_CHECK_07_2          INTEGER,      NOTICE_FLG_CHECK_07_3          INTEGER,      NOTICE_FLG_CHECK_07_4          INTEGER,      NOTICE_FLG_CHECK_07_5          INTEGER,      DALVAREN_SEND                     INTEGER,  DEVICE_ID         INTEGER,  SUB_ID            INTEGER,  DELETE_FLG        INTEGER,  SYNC_ENT_DATETIME TEXT,  SYNC_KEY_DATETIME TEXT,      STOP_KBN                       INTEGER DEFAULT 0,  COMMENT_PIC_DATA  BLOB,  OTHER_PIC_DATA1   BLOB,  OTHER_PIC_DATA2   BLOB,  START_TIME        INTEGER,  END_TIME          INTEGER  ) ";
    }


    /**
     * 旧形式（DALVAREN_SENDまで）のテーブル作成SQL取得。
     * @return 取得したテーブル作成SQL
     */
    public static String legacyCreateTableSql()
    {
        // Builds only the first 55 columns, ending at DALVAREN_SEND, so DELETE_FLG and the later
        // columns do not exist. On such a table, queries that filter on DELETE_FLG throw and take
        // their error return. The 11 missing columns must be added in the order of columnNames()
        // before loadFromCursor can read a full row.
        return " CREATE TABLE T_2DAYS_DT  (      ID                             INTEGER PRIMARY KEY AUTOINCREMENT,      START_DATE                     INTEGER,      END_DATE                       INTEGER,      CHECK_01_1                     INTEGER,      CHECK_01_1_TIME                TEXT,      CHECK_01_2                     INTEGER,      CHECK_01_2_TIME                TEXT,      CHECK_02_1                     INTEGER,      CHECK_02_1_TIME                TEXT,      CHECK_02_2                     INTEGER,      CHECK_02_2_TIME                TEXT,      CHECK_03_1                     INTEGER,      CHECK_03_1_TIME                TEXT,      CHECK_03_2                     INTEGER,      CHECK_03_2_TIME                TEXT,      CHECK_04                       INTEGER,      CHECK_04_TIME                  TEXT,      CHECK_05                       INTEGER,      CHECK_05_TIME                  TEXT,      CHECK_06                       INTEGER,      CHECK_06_TIME                  TEXT,      CHECK_07_1                     INTEGER,      CHECK_07_1_TEXT                TEXT,      CHECK_07_1_TIME                TEXT,      CHECK_07_2                     INTEGER,      CHECK_07_2_TEXT                TEXT,      CHECK_07_2_TIME                TEXT,      CHECK_07_3                     INTEGER,      CHECK_07_3_TEXT                TEXT,      CHECK_07_3_TIME                TEXT,      CHECK_07_4                     INTEGER,      CHECK_07_4_TEXT                TEXT,      CHECK_07_4_TIME                TEXT,      CHECK_07_5                     INTEGER,      CHECK_07_5_TEXT                TEXT,      CHECK_07_5_TIME                TEXT,      DOCT_MEMO                      TEXT,      USER_MEMO                      TEXT,      NOTICE_CHECK_DATE              INTEGER,      NOTICE_FLG_START_DATE          INTEGER,      NOTICE_FLG_CHECK_01_1          INTEGER,      NOTICE_FLG_CHECK_01_2          INTEGER,      NOTICE_FLG_CHECK_02_1          INTEGER,      NOTICE_FLG_CHECK_02_2          INTEGER,      NOTICE_FLG_CHECK_03_1          INTEGER,      NOTICE_FLG_CHECK_03_2          INTEGER,      NOTICE_FLG_CHECK_04            INTEGER,      NOTICE_FLG_CHECK_05            INTEGER,      NOTICE_FLG_CHECK_06            INTEGER,      NOTICE_FLG_CHECK_07_1          INTEGER,      NOTICE_FLG_CHECK_07_2          INTEGER,      NOTICE_FLG_CHECK_07_3          INTEGER,      NOTICE_FLG_CHECK_07_4          INTEGER,      NOTICE_FLG_CHECK_07_5          INTEGER,      DALVAREN_SEND                     INTEGER  ) ";
    }




    /**
     * ローカルレコードIDで取得
     * 読み込んだデータはメンバ変数で以後操作
     * @return true Or false  true＝正常終了 false＝異常終了
     */
    public boolean loadById()
    {
        // Needs recordId to be set beforehand. It reads from AppState.mainDb, not from a passed
        // database, and skips rows whose DELETE_FLG is not 0, so a logically deleted record does
        // not load. When nothing matches, the fields keep their previous values and the method
        // still returns true. False means the query or a read threw, for example on a table
        // without DELETE_FLG.
        try
        {
            String sql = "SELECT * FROM " + "T_2DAYS_DT";
            sql += " WHERE " + "ID" + " IS NOT NULL ";


            // recordId is an int concatenated straight into the SQL, so it needs no quoting; with
            // recordId 5 the condition reads ID = 5.
            sql += "   AND " + "ID" + " = " + recordId;

            sql += "    AND " + "DELETE_FLG" + " = 0 ";


            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int fetch = cursor.getCount();
            cursor.moveToFirst();
            // ID is the primary key, so at most one row matches and the loop body runs zero times
            // or once, reading the first row into this object.
            for(int i = 0; i < fetch; i++)
            {
                loadFromCursor(cursor);
            }
            cursor.close();
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * 期間を指定してデータを取得する
     * @param result 検索結果
     * @param startYear 開始期間（年）
     * @param startMonth 開始期間（月）
     * @param startDay 開始期間（日）
     * @param endYear 終了期間（年）
     * @param endMonth 終了期間（月）
     * @param endDay 終了期間（日）
     * @return true=正常終了／false=異常終了
     */
    public boolean selectByStartDateRange(
            ArrayList<TwoDaysEntry> result,
            int startYear, int startMonth, int startDay,
            int endYear, int endMonth, int endDay)
    {
        // Passes excludeDeleted as false, so this form also returns logically deleted rows.
        // Callers that must hide them use the filtered form with true.
        return selectByStartDateRangeFiltered(result,
                startYear, startMonth, startDay,
                endYear, endMonth, endDay,
                false);
    }
    /**
     * Appends matching rows to result without clearing it, as one new TwoDaysEntry per row ordered
     * by START_DATE; this object's own fields are not touched. A null result only fails once a row
     * matches, and that exception then ends the method with false.
     */
    public boolean selectByStartDateRangeFiltered(
            ArrayList<TwoDaysEntry> result,
            int startYear, int startMonth, int startDay,
            int endYear, int endMonth, int endDay,
            boolean excludeDeleted)
    {
        try
        {
            String sql = "SELECT * FROM " + "T_2DAYS_DT";
            sql += " WHERE " + "START_DATE" + " IS NOT NULL ";

            // 削除フラグが0のデータだけ取得する
            if (excludeDeleted) {
                sql += "   AND " + "DELETE_FLG" + " = 0 ";
            }


            sql += "   AND (" + "START_DATE" + " >= ";
            // The bounds are packed in the same yyyymmdd form as START_DATE, and both ends are
            // inclusive. Start year Y, month 4, day 1 and end year Y, month 4, day 30 give
            // START_DATE >= Y*10000+401 AND START_DATE <= Y*10000+430. Only START_DATE is
            // compared, so a row that starts before the range and ends inside it is not returned.
            sql += startYear * 10000 + startMonth * 100 + startDay;
            sql += "   AND " + "START_DATE" + " <= ";
            sql += endYear * 10000 + endMonth * 100 + endDay + ")";
            sql += " ORDER BY " + "START_DATE";

            // The query runs on AppState.mainDb. If it or a row read throws, the catch returns
            // false, and rows already added to result stay there.
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int fetch = cursor.getCount();
            cursor.moveToFirst();
            for(int i = 0; i < fetch; i++)
            {
                TwoDaysEntry entry = new TwoDaysEntry();
                entry.loadFromCursor(cursor);
                result.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * 同期登録日時の範囲を指定してデータを取得する
     * @param result 検索結果
     * @param minSyncDatetime 同期最小日時
     * @param maxSyncDatetime 同期最大日時
     * @param excludeDeleted 削除済みのデータを除く場合は True
     * @return true=正常終了／false=異常終了
     */
    public boolean selectBySyncDatetimeRange(
            ArrayList<TwoDaysEntry> result,
            String minSyncDatetime,
            String maxSyncDatetime,
            boolean excludeDeleted)
    {
        // SYNC_ENT_DATETIME is a TEXT column, so both bounds compare as text, and both ends are
        // inclusive. The order is chronological only when the stored stamps and the bounds share
        // one fixed-width format. Rows are appended to result in SYNC_ENT_DATETIME order, and
        // deleted rows are included unless excludeDeleted is true.
        try
        {
            String sql = "SELECT * FROM " + "T_2DAYS_DT";
            sql += " WHERE (" + "SYNC_ENT_DATETIME" + " >= ? ";
            sql += "   AND " + "SYNC_ENT_DATETIME" + " <= ?) ";

            // 削除済みのデータを除く
            if (excludeDeleted) {
                sql += "   AND " + "DELETE_FLG" + " = 0 ";
            }

            sql += " ORDER BY " + "SYNC_ENT_DATETIME";

            // The two values are bound to the ? placeholders rather than pasted in. String.valueOf
            // on a null String gives the text "null", so a null bound is compared as that
            // four-letter string, not as SQL NULL.
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql,
                    new String[] { String.valueOf(minSyncDatetime), String.valueOf(maxSyncDatetime) });

            int fetch = cursor.getCount();
            cursor.moveToFirst();
            for(int i = 0; i < fetch; i++)
            {
                TwoDaysEntry entry = new TwoDaysEntry();
                entry.loadFromCursor(cursor);
                result.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * 削除されていない全データを一覧項目として取得する
     * @param items 取得した一覧項目の格納先（取得前にクリアされる）
     * @param ascending true=同期登録日時の昇順／false=降順
     * @return 取得件数（検索前のエラー時は-1）
     */
    public int selectReadingItems(ArrayList<ReadingItem> items, boolean ascending)
    {
        // fetch stays -1 if rawQuery throws, so the caller can tell a failed query from an empty
        // result, which returns 0.
        int fetch = -1;
        try
        {
            String sql = "SELECT * FROM " + getTableName();
            // Only rows with DELETE_FLG 0 are listed. There is no date filter, so the whole table
            // is read.
            sql += "  WHERE DELETE_FLG = 0 ";
            if (ascending) {
                // Both orders break ties on SYNC_ENT_DATETIME by ascending ID; only the date order
                // flips with ascending.
                sql += " ORDER BY SYNC_ENT_DATETIME , ID  ";
            } else {
                sql += " ORDER BY SYNC_ENT_DATETIME DESC , ID  ";
            }

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            fetch = cursor.getCount();
            cursor.moveToFirst();
            // items is cleared only after the query has succeeded. After a failed query, the
            // caller's list keeps its old contents and the return value is -1.
            items.clear();
            for(int i = 0; i < fetch; i++)
            {
                // Each row is loaded into this object, not into a new one, and then copied into a
                // fresh ReadingItem. When the method ends, this object holds the last row listed,
                // which replaces whatever it held before.
                loadFromCursor(cursor);
                ReadingItem item = new ReadingItem();
                item.setRecordId(getRecordId());
                item.setStartDate(getStartDate());
                item.setEndDate(getEndDate());
                item.setCheck01_1(getCheck01_1());
                item.setCheck01_1Time(getCheck01_1Time());
                item.setCheck01_2(getCheck01_2());
                item.setCheck01_2Time(getCheck01_2Time());
                item.setCheck02_1(getCheck02_1());
                item.setCheck02_1Time(getCheck02_1Time());
                item.setCheck02_2(getCheck02_2());
                item.setCheck02_2Time(getCheck02_2Time());
                item.setCheck03_1(getCheck03_1());
                item.setCheck03_1Time(getCheck03_1Time());
                item.setCheck03_2(getCheck03_2());
                item.setCheck03_2Time(getCheck03_2Time());
                // For checks 04 to 06, only the integer value is copied, not the time, and the 07
                // group stops after 07_2. The images, notice values, stop value and start and end
                // times are not carried into the item.
                item.setCheck04(getCheck04());
                item.setCheck05(getCheck05());
                item.setCheck06(getCheck06());
                item.setCheck07_1(getCheck07_1());
                item.setCheck07_1Text(getCheck07_1Text());
                item.setCheck07_2(getCheck07_2());
                item.setCheck07_2Text(getCheck07_2Text());
                item.setDoctMemo(getDoctMemo());
                item.setUserMemo(getUserMemo());
                // The sync stamps are copied as well, so each item carries the SYNC_ENT_DATETIME
                // the list was ordered by.
                item.setSyncEntDatetime(getSyncEntDatetime());
                item.setSyncKeyDatetime(getSyncKeyDatetime());
                item.setTwoDaysData(true);
                items.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch(Exception e)
        {
        }
        // An exception after the count was read is swallowed, and the row count is still returned,
        // even though items may then hold fewer entries than that count.
        return fetch;
    }

    /**
     * 非送信のデータを取得。
     * @param result 読み込んだデータの格納先
     * @return true Or false  true＝正常終了 false＝異常終了
     */
    public boolean selectNotSent(ArrayList<TwoDaysEntry> result)
    {
        // Takes rows whose DALVAREN_SEND is 0 or 1. A row the period update has raised from 0 to 1 is
        // still returned here, but rows raised by 10 (10, 11 or more) are not. Rows are appended
        // to result, which is not cleared first.
        try
        {
            String sql = "SELECT * FROM " + "T_2DAYS_DT";

            sql += " WHERE (" + "DALVAREN_SEND" + " = 0 ";
            sql += "  OR " + "DALVAREN_SEND" + " = 1) ";

            sql += "   AND " + "DELETE_FLG" + " = 0 ";
            // Rows come back in START_DATE order from AppState.mainDb. On a table without
            // DELETE_FLG, the query throws and false is returned.
            sql += " ORDER BY " + "START_DATE";


            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            int fetch = cursor.getCount();
            cursor.moveToFirst();
            for(int i = 0; i < fetch; i++)
            {
                TwoDaysEntry entry = new TwoDaysEntry();
                entry.loadFromCursor(cursor);
                result.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        }
        catch(Exception e)
        {
            e.getMessage();
            return false;
        }
    }

    /**
     * 非送信のデータを取得。（同期インターバルを指定）
     * @param result 読み込んだデータの格納先
     * @param minSyncDatetime 同期範囲開始日時
     * @param maxSyncDatetime 同期範囲終了日時
     * @return true Or false  true＝正常終了 false＝異常終了
     */
    public boolean selectUnsentBySyncRange(ArrayList<TwoDaysEntry> result, String minSyncDatetime, String maxSyncDatetime)
    {
        // Takes rows whose DALVAREN_SEND is 0 or 10, that is, rows the period update has not yet
        // raised by 1. The SYNC_ENT_DATETIME window is half-open: the lower bound is included and
        // the upper bound is not. This differs from selectBySyncDatetimeRange, which includes
        // both. There is no DELETE_FLG condition, and markDeleted resets DALVAREN_SEND to 0 and
        // restamps SYNC_ENT_DATETIME, so a row deleted inside the window is returned here.
        try
        {
            String sql = "SELECT * FROM " + "T_2DAYS_DT";

            sql += " WHERE (" + "DALVAREN_SEND" + " = 0 ";
            sql += "  OR " + "DALVAREN_SEND" + " = 10) ";

            sql += "   AND (" + "SYNC_ENT_DATETIME" + " >= ? ";
            sql += "   AND  " + "SYNC_ENT_DATETIME" + " <  ?) ";
            sql += " ORDER BY " + "START_DATE";

            // The window bounds are bound to the ? placeholders. As in selectBySyncDatetimeRange,
            // a null bound becomes the text "null" through String.valueOf.
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql,
                    new String[] { String.valueOf(minSyncDatetime), String.valueOf(maxSyncDatetime) });

            int fetch = cursor.getCount();
            cursor.moveToFirst();
            for(int i = 0; i < fetch; i++)
            {
                TwoDaysEntry entry = new TwoDaysEntry();
                entry.loadFromCursor(cursor);
                result.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
            return true;
        }
        catch(Exception e)
        {
            // Here, unlike in most query methods of this class, a failure is written through
            // AppState.logError before false is returned. Rows added before the failure stay in
            // result.
            AppState.logError("T_2DAYS_DT GetNotSendKikanData err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * テーブルの最大のローカルレコードID取得。
     * テーブルにレコードが無い場合は0を返す
     * @return 取得したID
     */
    public int selectMaxId()
    {
        int result = 0;
        try
        {
            // Takes MAX only over rows with DELETE_FLG 0, so a logically deleted row with the
            // highest ID is skipped: with IDs 1, 2 and 5, where 5 is deleted, the result is 2. It
            // is therefore not the next ID AUTOINCREMENT would hand out.
            String sql = "SELECT MAX(" + "ID" + ") FROM " + "T_2DAYS_DT";
            sql += " WHERE " + "DELETE_FLG" + " = 0 ";
            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            int fetch = cursor.getCount();
            cursor.moveToFirst();
            for(int i = 0; i < fetch; i++)
            {
                // An aggregate query returns one row even when nothing matches. Its MAX is then
                // NULL, and getInt reads NULL as 0, which gives the documented 0. An exception
                // also leaves result at 0, so a 0 cannot tell an empty table from a failure.
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        catch(Exception e)
        {
        }
        return result;
    }

    /**
     * 同期キー日時のデータを取得
     * @param database データベースオブジェクト
     * @param syncKeyDatetime 同期キー日時
     * @return true Or false  true＝データ有り false＝データ無し
     */
    public boolean selectBySyncKey(SQLiteDatabase database, String syncKeyDatetime)
    {
        // The query runs on AppState.mainDb. It has no DELETE_FLG condition, so a logically
        // deleted row with the key is found and loaded.
        Boolean ret;
        try
        {
            String sql = "SELECT * FROM " + "T_2DAYS_DT";

            // The key is bound as a parameter and compared with = on the TEXT column
            // SYNC_KEY_DATETIME; a null key becomes the text "null".
            sql += " WHERE " + "SYNC_KEY_DATETIME" + " = ? ";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql,
                    new String[] { String.valueOf(syncKeyDatetime) });
            int fetch = cursor.getCount();
            if(fetch > 0)
            {
                cursor.moveToFirst();
                for(int i = 0; i < fetch; i++)
                {
                    // Each matching row is loaded into this object in turn, so when several rows
                    // share one key the object ends up with the last one the cursor returns. No
                    // ORDER BY fixes which row that is.
                    loadFromCursor(cursor);
                    cursor.moveToNext();
                }
                cursor.close();

                ret = true;
            }
            else
            {
                cursor.close();

                ret = false;
            }
        }
        catch(Exception e)
        {
            ret = false;
            AppState.logError("T_2DAYS_DT getSyncKeyData err! msg=" + e.getMessage());
        }
        return ret;
    }

    /**
     * 指定した日付が開始日または終了日と等しいデータを取得する。
     * @param date 日付
     * @return true データが存在した場合 / false データが存在しない場合、エラー発生時
     */
    public boolean selectByDateCovering(int date)
    {
        try
        {
            String sql = "SELECT * ";
            sql += "  FROM " + "T_2DAYS_DT";
            // date is pasted in as a yyyymmdd integer and matched only against the two end points.
            // A row with START_DATE Y*10000+510 and END_DATE Y*10000+511 matches date Y*10000+510
            // or Y*10000+511. A day strictly between a start and an end that lie further apart
            // does not match.
            sql += "  WHERE (" + "START_DATE" + " = " + date + " OR " + "END_DATE" + " = " + date + ")";

            // 削除フラグが 0 のデータのみを取得するようにする
            sql += "    AND " + "DELETE_FLG" + " = 0 ";

            SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);

            Boolean ret = false;
            int fetch = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < fetch; i++)
            {
                // With several matches, each row overwrites the fields, so the object keeps the
                // last one. ret becomes true on the first row and stays true. With no match, the
                // fields are left as they were and false is returned.
                loadFromCursor(cursor);
                ret = true;
                cursor.moveToNext();
            }
            cursor.close();
            return ret;
        }
        catch(Exception e)
        {
            return false;
        }
    }


    /**
     * 期間が終了する年を西暦年で取得する
     *
     * @return 変数「endDate」の西暦年を算出します
     */
    public int getEndYear() {
        // Dividing by 10000.0 and flooring equals integer division for non-negative values:
        // Y*10000+1231 gives Y. A value that is not a real date is split the same way without any
        // check.
        return (int) Math.floor(endDate / 10000.0);
    }

    /**
     * 期間が終了する月を取得する
     *
     * @return 変数「endDate」の月を算出します
     */
    public int getEndMonth() {
        // The remainder keeps the mmdd part, and the second step drops the day: 1231 gives 12, and
        // a packed value ending in 0405 gives 4.
        int iRet;

        // 対象年月日から月日情報を抽出します
        iRet = endDate % 10000;
        // 対象月日から月を算出します
        iRet = (int) Math.floor(iRet / 100.0);

        return iRet;
    }

    /**
     * 期間が終了する日を取得する
     *
     * @return 変数「endDate」の日を算出します
     */
    public int getEndDay() {
        // The last two digits are the day, so an mmdd of 1231 gives 31. These three end getters
        // feed endCalendar, which subtracts 1 from the month for Calendar.
        int iRet;

        // 対象年月日から日付情報のみを抽出します
        iRet = endDate % 100;

        return iRet;
    }

    /**
     * 期間が終了する時刻を時単位で取得する
     *
     * @return 変数「endTime」の時を算出します
     */
    public int getEndTimeHour() {
        // Drops the last two digits of the hhmm value: 2359 gives 23, and a value under 100, such
        // as 45, gives hour 0.
        int iRet;

        // 対象時刻から時を算出します
        iRet = (int) Math.floor(endTime / 100.0);

        return iRet;
    }

    /**
     * 期間が終了する時刻を分単位で取得する
     *
     * @return 変数「endTime」の分を算出します
     */
    public int getEndTimeMinute() {
        // The remainder is already an int, so the floor does not change it: 2359 gives 59, and 45
        // gives 45.
        int iRet;

        // 対象時刻から分を算出します
        iRet = (int) Math.floor(endTime % 100);

        return iRet;
    }

    /**
     * 期間が開始する年を西暦年で取得する
     *
     * @return 変数「startDate」の西暦年を算出します
     */
    public int getStartYear() {
        // Same split as getEndYear, applied to startDate. These start getters are also what
        // startCalendar uses.
        int iRet;

        // 対象年月日から西暦年を算出します
        iRet = (int) Math.floor(startDate / 10000.0);

        return iRet;
    }

    /**
     * 期間が開始する月を取得する
     *
     * @return 変数「startDate」の月を算出します
     */
    public int getStartMonth() {
        // Takes the month from the mmdd part of startDate: Y*10000+307 gives 3.
        int iRet;

        // 対象年月日から月日情報を抽出します
        iRet = startDate % 10000;
        // 対象月日から月を算出します
        iRet = (int) Math.floor(iRet / 100.0);

        return iRet;
    }

    /**
     * 期間が開始する日を取得する
     *
     * @return 変数「startDate」の日を算出します
     */
    public int getStartDay() {
        // Takes the day from the last two digits: Y*10000+307 gives 7.
        int iRet;

        // 対象年月日から日付情報のみを抽出します
        iRet = startDate % 100;

        return iRet;
    }

    /**
     * 期間が開始する時刻を時単位で取得する
     *
     * @return 変数「startTime」の時を算出します
     */
    public int getStartTimeHour() {
        // Takes the hour from the hhmm startTime: 930 gives 9.
        int iRet;

        // 対象時刻から時を算出します
        iRet = (int) Math.floor(startTime / 100.0);

        return iRet;
    }

    /**
     * 期間が開始する時刻を分単位で取得する
     *
     * @return 変数「startTime」の分を算出します
     */
    public int getStartTimeMinute() {
        // Takes the minute from startTime: 930 gives 30, and 1405 gives 5.
        int iRet;

        // 対象時刻から分を算出します
        iRet = (int) Math.floor(startTime % 100);

        return iRet;
    }

    /**
     * 現在のデータの開始日の翌日の Calendar オブジェクトを取得する
     *
     * @return 開始日の翌日の Calendar オブジェクト
     */
    private Calendar startCalendar() {
        Calendar cal;

        // Calendar.getInstance starts at the current moment in the default time zone. set(year,
        // month, day) changes only those three fields and leaves the time of day from now. The
        // callers read only the date fields, so that time does not matter.
        cal = Calendar.getInstance();
        // Calendar months count from 0, hence the - 1 here and the + 1 in getStartCalendarMonth. A
        // startDate of 0 gives year 0, month -1 and day 0, which the default lenient Calendar
        // rolls into an earlier date instead of rejecting.
        cal.set(getStartYear(), getStartMonth() - 1, getStartDay());
        // Adds one day, and month and year carry over. Day 31 of month 12 becomes day 1 of month 1
        // of the next year, and day 28 of month 2 becomes day 29, or day 1 of month 3, depending
        // on the year.
        cal.add(Calendar.DATE, 1);

        return cal;
    }

    /**
     * 開始日の翌日の年を取得する
     *
     * @return 開始日の翌日の年
     */
    public int getStartCalendarYear() {
        // Each of these getters builds its own Calendar through startCalendar, so
        // formatStartCalendarDate computes the same next day three times.
        return startCalendar().get(Calendar.YEAR);
    }

    /**
     * 開始日の翌日の月を取得する
     *
     * @return 開始日の翌日の月
     */
    public int getStartCalendarMonth() {
        // Adds 1 back to Calendar's 0-based month, so the result runs from 1 to 12.
        return startCalendar().get(Calendar.MONTH) + 1;
    }

    /**
     * 開始日の翌日の日を取得する
     *
     * @return 開始日の翌日の日
     */
    public int getStartCalendarDay() {
        return startCalendar().get(Calendar.DATE);
    }

    /**
     * 現在のデータの開始日の翌日を yyyymmdd の形式で取得する
     *
     * @return 開始日の翌日（yyyymmdd形式）
     */
    public String formatStartCalendarDate() {
        // Zero-pads to four, two and two digits, giving an eight-character yyyymmdd string for
        // years up to 9999. Month 1 and day 9 appear as 0109 after the four year digits.
        return String.format("%04d%02d%02d",
                getStartCalendarYear(),
                getStartCalendarMonth(),
                getStartCalendarDay());
    }

    /**
     * 終了日の翌日の Calendar オブジェクトを取得する
     *
     * @return 終了日の翌日の Calendar オブジェクト
     */
    private Calendar endCalendar() {
        Calendar cal;

        cal = Calendar.getInstance();
        // Same steps as startCalendar, applied to endDate: the month minus 1 for Calendar, then
        // one day added.
        cal.set(getEndYear(), getEndMonth() - 1, getEndDay());
        cal.add(Calendar.DATE, 1);

        return cal;
    }

    /**
     * 終了日の翌日の年を取得する
     *
     * @return 終了日の翌日の年
     */
    public int getEndCalendarYear() {
        return endCalendar().get(Calendar.YEAR);
    }

    /**
     * 終了日の翌日の月を取得する
     *
     * @return 終了日の翌日の月
     */
    public int getEndCalendarMonth() {
        return endCalendar().get(Calendar.MONTH) + 1;
    }

    /**
     * 終了日の翌日の日を取得する
     *
     * @return 終了日の翌日の日
     */
    public int getEndCalendarDay() {
        return endCalendar().get(Calendar.DATE);
    }

    /**
     * 現在のデータの終了日の翌日を yyyymmdd の形式で取得する
     *
     * @return 終了日の翌日（yyyymmdd形式）
     */
    public String formatEndCalendarDate() {
        // Same zero-padded yyyymmdd form as formatStartCalendarDate, for the day after endDate.
        // With end month 12 and day 31, the string ends in 0101 and carries the next year.
        return String.format("%04d%02d%02d",
                getEndCalendarYear(),
                getEndCalendarMonth(),
                getEndCalendarDay());

    }

    /** 範囲内の未送信のデータに対して、送信済みマークを付ける
     *
     * @param database
     * @param startYear
     * @param startMonth
     * @param startDay
     * @param endYear
     * @param endMonth
     * @param endDay
     */
    public static void updateDalvarenSendForPeriod(
        SQLiteDatabase database,
        int startYear, int startMonth, int startDay,
        int endYear, int endMonth, int endDay)
    {
        // An empty exceptIDs leaves out the NOT IN clause, so every row at 0 or 10 in the
        // START_DATE range is raised by 1.
        updateDalvarenSendForPeriodExcept(database,
                startYear, startMonth, startDay,
                endYear, endMonth, endDay,
                "");
    }

    /** 範囲内の未送信のデータに対して、送信済みマークを付ける
     *
     * @param database
     * @param startYear
     * @param startMonth
     * @param startDay
     * @param endYear
     * @param endMonth
     * @param endDay
     * @param exceptIDs 送信済みマークをつけないデータのIDを「,」区切りで指定
     */
    public static void updateDalvarenSendForPeriodExcept(
        SQLiteDatabase database,
        int startYear, int startMonth, int startDay,
        int endYear, int endMonth, int endDay,
        String exceptIDs)
    {
        // Adds 1 to DALVAREN_SEND, and only on rows whose value is 0 or 10, so 0 becomes 1 and 10
        // becomes 11. Rows already at 1 or 11 no longer match, so calling this again for the same
        // period adds nothing more. The START_DATE range is inclusive at both ends, and DELETE_FLG
        // is not checked, so deleted rows in the range are marked too.
        try {
            String sql = "";

            sql += "UPDATE " + "T_2DAYS_DT" + " ";
            sql += "   SET " + "DALVAREN_SEND" + " = " + "DALVAREN_SEND" + " + 1 ";
            sql += " WHERE (" + "DALVAREN_SEND" + " = 0 ";
            sql +=   "   OR   " + "DALVAREN_SEND" + " = 10) ";
            sql +=   "   AND (" + "START_DATE" + " >= ";
            // The packed bounds follow the same yyyymmdd rule as selectByStartDateRange, and both
            // ends are inclusive. Start Y, 4, 1 and end Y, 4, 30 give START_DATE >= Y*10000+401
            // and <= Y*10000+430.
            sql += startYear * 10000 + startMonth * 100 + startDay + " ";
            sql +=   "   AND " + "START_DATE" + " <= ";
            sql += endYear * 10000 + endMonth * 100 + endDay + ") ";

            // exceptIDs is pasted in unchanged, so it must already be a comma-separated list of
            // numeric IDs: "3,7" adds AND ID NOT IN ( 3,7). A null exceptIDs throws at equals, and
            // the catch logs it without running any update.
            if(!exceptIDs.equals("")) {
                sql += " AND " + "ID" + " NOT IN ( " + exceptIDs + ") ";
            }

            // Runs through execSQL on the passed database, so the number of rows changed is not
            // reported back to the caller.
            database.execSQL(sql);
        } catch(Exception e) {
            AppState.logError("T_2DAYS_DT UpdateDalvarenSendKikan err!! msg=" + e.getMessage());
        }
    }

    /** ID指定でデータの送信状態（DALVAREN_SEND）に10を加算する
     *
     * @param database
     * @param id 対象データのid
     */
    public static void updateDalvarenSendForId(SQLiteDatabase database, int id) {
        // Adds 10 to DALVAREN_SEND with no condition on the current value: 0 becomes 10, 1 becomes
        // 11, and a second call turns 10 into 20. Any exception is swallowed, so the caller cannot
        // tell whether the row changed.
        try {
            String sql = "";

            sql += "UPDATE " + "T_2DAYS_DT" + " ";
            sql += "   SET " + "DALVAREN_SEND" + " = " + "DALVAREN_SEND" + " + 10 ";
            // id is pasted in as an int. An id that has no row changes nothing and raises no
            // error.
            sql += " WHERE " + "ID" + " = " + id;

            database.execSQL(sql);
        }catch(Exception e) {
            e.getMessage();
            e.getMessage();
        }
        return;
    }

    /**
     * 論理削除
     *
     * @param database データベースオブジェクト
     */
    public void markDeleted(SQLiteDatabase database) {
        // Logical delete: the row stays in the table. DELETE_FLG 1 hides it from every query that
        // asks for DELETE_FLG = 0. DALVAREN_SEND goes back to 0 and SYNC_ENT_DATETIME is set to the
        // current time, so the deletion falls into the next sync window read by
        // selectUnsentBySyncRange. The fields of this object are not changed, and any exception is
        // swallowed.
        try {
            // recordId is the ID matched, so it must hold the row's ID first, as it does after a
            // load. The timestamp from AppState.currentTimestamp is placed inside single quotes as
            // a text literal.
            database.execSQL("UPDATE " + "T_2DAYS_DT"
                    + " "
                    + " SET " + "DELETE_FLG" + " = 1, "
                    + "     " + "DALVAREN_SEND" + " = 0, "
                    + "     " + "SYNC_ENT_DATETIME" + " = '" + AppState.currentTimestamp() + "' "
                    + " WHERE " + "ID" + " = " + recordId);
        } catch (Exception e) {
        }
        return;
    }

    /**
     * 現在のデータを挿入する
     *
     * @param database データベースオブジェクト
     */

    public void insertRecord(SQLiteDatabase database)
    {
        try
        {
            // ID is not put, so SQLite's AUTOINCREMENT picks the new key, and recordId in this
            // object is not updated with it. The other 65 columns are put by name, so their order
            // here does not matter, but each name must match a column in the table.
            ContentValues newValues = new ContentValues();

            // Assign values for each row.
            newValues.put("START_DATE",              startDate);
            newValues.put("END_DATE",                  endDate);

            newValues.put("CHECK_01_1",               check01_1);
            newValues.put("CHECK_01_1_TIME",          check01_1Time);

            newValues.put("CHECK_01_2",               check01_2);
            newValues.put("CHECK_01_2_TIME",          check01_2Time);

            newValues.put("CHECK_02_1",               check02_1);
            newValues.put("CHECK_02_1_TIME",          check02_1Time);

            newValues.put("CHECK_02_2",               check02_2);
            newValues.put("CHECK_02_2_TIME",          check02_2Time);

            newValues.put("CHECK_03_1",               check03_1);
            newValues.put("CHECK_03_1_TIME",          check03_1Time);

            newValues.put("CHECK_03_2",               check03_2);
            newValues.put("CHECK_03_2_TIME",          check03_2Time);

            newValues.put("CHECK_04",                  check04);
            newValues.put("CHECK_04_TIME",            check04Time);

            newValues.put("CHECK_05",                  check05);
            newValues.put("CHECK_05_TIME",            check05Time);

            newValues.put("CHECK_06",                  check06);
            newValues.put("CHECK_06_TIME",            check06Time);

            newValues.put("CHECK_07_1",             check07_1);
            newValues.put("CHECK_07_1_TEXT",         check07_1Text);
            newValues.put("CHECK_07_1_TIME",        check07_1Time);

            newValues.put("CHECK_07_2",              check07_2);
            newValues.put("CHECK_07_2_TEXT",         check07_2Text);
            newValues.put("CHECK_07_2_TIME",         check07_2Time);

            newValues.put("CHECK_07_3",             check07_3);
            newValues.put("CHECK_07_3_TEXT",        check07_3Text);
            newValues.put("CHECK_07_3_TIME",     check07_3Time);

            newValues.put("CHECK_07_4",             check07_4);
            newValues.put("CHECK_07_4_TEXT",        check07_4Text);
            newValues.put("CHECK_07_4_TIME",     check07_4Time);

            newValues.put("CHECK_07_5",               check07_5);
            newValues.put("CHECK_07_5_TEXT",          check07_5Text);
            newValues.put("CHECK_07_5_TIME",           check07_5Time);

            newValues.put("DOCT_MEMO",               doctMemo);
            newValues.put("USER_MEMO",               userMemo);

            newValues.put("NOTICE_CHECK_DATE",  noticeCheckDate);
            newValues.put("NOTICE_FLG_START_DATE",  noticeFlgStartDate);

            newValues.put("NOTICE_FLG_CHECK_01_1",  noticeFlgCheck01_1);
            newValues.put("NOTICE_FLG_CHECK_01_2",  noticeFlgCheck01_2);

            newValues.put("NOTICE_FLG_CHECK_02_1",  noticeFlgCheck02_1);
            newValues.put("NOTICE_FLG_CHECK_02_2",  noticeFlgCheck02_2);

            newValues.put("NOTICE_FLG_CHECK_03_1",  noticeFlgCheck03_1);
            newValues.put("NOTICE_FLG_CHECK_03_2",  noticeFlgCheck03_2);

            newValues.put("NOTICE_FLG_CHECK_04",  noticeFlgCheck04);
            newValues.put("NOTICE_FLG_CHECK_05",  noticeFlgCheck05);
            newValues.put("NOTICE_FLG_CHECK_06",  noticeFlgCheck06);

            newValues.put("NOTICE_FLG_CHECK_07_1",  noticeFlgCheck07_1);
            newValues.put("NOTICE_FLG_CHECK_07_2",  noticeFlgCheck07_2);
            newValues.put("NOTICE_FLG_CHECK_07_3",  noticeFlgCheck07_3);
            newValues.put("NOTICE_FLG_CHECK_07_4",  noticeFlgCheck07_4);
            newValues.put("NOTICE_FLG_CHECK_07_5",  noticeFlgCheck07_5);


            // The inherited fields go into columns whose names differ from theirs: deviceId into
            // DALVAREN_SEND, level into DEVICE_ID, clearFlg into SUB_ID and status into DELETE_FLG.
            // loadFromCursor reads them back with the same pairing, and updateRecord writes them
            // the same way, so change all three places together.
            newValues.put("DALVAREN_SEND",        deviceId);
            newValues.put("DEVICE_ID",          level);
            newValues.put("SUB_ID",             clearFlg);
            newValues.put("DELETE_FLG",         status);
            newValues.put("SYNC_ENT_DATETIME",  syncEntDatetime);
            newValues.put("SYNC_KEY_DATETIME",  syncKeyDatetime);

            newValues.put("STOP_KBN", stopKbn);

            // A null image array is stored as SQL NULL. A non-null array is stored with the bytes
            // the object holds, which are the copies made by the setters or the arrays set by a
            // load.
            newValues.put("COMMENT_PIC_DATA", commentPicData);
            newValues.put("OTHER_PIC_DATA1", otherPicData1);
            newValues.put("OTHER_PIC_DATA2", otherPicData2);

            newValues.put("START_TIME", startTime);
            newValues.put("END_TIME", endTime);


            // Save changes value in the database
            database.insert("T_2DAYS_DT", null, newValues);
        }
        catch(Exception e)
        {
            // SQLiteDatabase.insert reports a failed insert, such as one naming a column a legacy
            // table lacks, by returning -1 rather than throwing, so that case does not reach this
            // log line. The catch receives exceptions such as one from a null database.
            AppState.logError("T_2DAYS_DT Insert err! msg=" + e.getMessage());
        }
    }

    /**
     * データを更新する
     *
     * @param database データベースオブジェクト
     */
    public void updateRecord(SQLiteDatabase database)
    {
        try
        {
            // Writes every column except ID for the row whose ID equals recordId. This replaces
            // any DALVAREN_SEND or DELETE_FLG change made by the static helpers after this object was
            // loaded. If no row has that ID, nothing changes and no error is raised.
            ContentValues newValues = new ContentValues();

            // Assign values for each row.
            newValues.put("START_DATE",              startDate);
            newValues.put("END_DATE",                  endDate);

            newValues.put("CHECK_01_1",               check01_1);
            newValues.put("CHECK_01_1_TIME",          check01_1Time);

            newValues.put("CHECK_01_2",               check01_2);
            newValues.put("CHECK_01_2_TIME",          check01_2Time);

            newValues.put("CHECK_02_1",               check02_1);
            newValues.put("CHECK_02_1_TIME",          check02_1Time);

            newValues.put("CHECK_02_2",               check02_2);
            newValues.put("CHECK_02_2_TIME",          check02_2Time);

            newValues.put("CHECK_03_1",               check03_1);
            newValues.put("CHECK_03_1_TIME",          check03_1Time);

            newValues.put("CHECK_03_2",               check03_2);
            newValues.put("CHECK_03_2_TIME",          check03_2Time);

            newValues.put("CHECK_04",                  check04);
            newValues.put("CHECK_04_TIME",            check04Time);

            newValues.put("CHECK_05",                  check05);
            newValues.put("CHECK_05_TIME",            check05Time);

            newValues.put("CHECK_06",                  check06);
            newValues.put("CHECK_06_TIME",            check06Time);

            newValues.put("CHECK_07_1",             check07_1);
            newValues.put("CHECK_07_1_TEXT",         check07_1Text);
            newValues.put("CHECK_07_1_TIME",        check07_1Time);

            newValues.put("CHECK_07_2",              check07_2);
            newValues.put("CHECK_07_2_TEXT",         check07_2Text);
            newValues.put("CHECK_07_2_TIME",         check07_2Time);

            newValues.put("CHECK_07_3",             check07_3);
            newValues.put("CHECK_07_3_TEXT",        check07_3Text);
            newValues.put("CHECK_07_3_TIME",     check07_3Time);

            newValues.put("CHECK_07_4",             check07_4);
            newValues.put("CHECK_07_4_TEXT",        check07_4Text);
            newValues.put("CHECK_07_4_TIME",     check07_4Time);

            newValues.put("CHECK_07_5",               check07_5);
            newValues.put("CHECK_07_5_TEXT",          check07_5Text);
            newValues.put("CHECK_07_5_TIME",           check07_5Time);

            newValues.put("DOCT_MEMO",               doctMemo);
            newValues.put("USER_MEMO",               userMemo);

            newValues.put("NOTICE_CHECK_DATE",  noticeCheckDate);
            newValues.put("NOTICE_FLG_START_DATE",  noticeFlgStartDate);

            newValues.put("NOTICE_FLG_CHECK_01_1",  noticeFlgCheck01_1);
            newValues.put("NOTICE_FLG_CHECK_01_2",  noticeFlgCheck01_2);

            newValues.put("NOTICE_FLG_CHECK_02_1",  noticeFlgCheck02_1);
            newValues.put("NOTICE_FLG_CHECK_02_2",  noticeFlgCheck02_2);

            newValues.put("NOTICE_FLG_CHECK_03_1",  noticeFlgCheck03_1);
            newValues.put("NOTICE_FLG_CHECK_03_2",  noticeFlgCheck03_2);

            newValues.put("NOTICE_FLG_CHECK_04",  noticeFlgCheck04);
            newValues.put("NOTICE_FLG_CHECK_05",  noticeFlgCheck05);
            newValues.put("NOTICE_FLG_CHECK_06",  noticeFlgCheck06);

            newValues.put("NOTICE_FLG_CHECK_07_1",  noticeFlgCheck07_1);
            newValues.put("NOTICE_FLG_CHECK_07_2",  noticeFlgCheck07_2);
            newValues.put("NOTICE_FLG_CHECK_07_3",  noticeFlgCheck07_3);
            newValues.put("NOTICE_FLG_CHECK_07_4",  noticeFlgCheck07_4);
            newValues.put("NOTICE_FLG_CHECK_07_5",  noticeFlgCheck07_5);


            // Same field-to-column pairing as insertRecord and loadFromCursor: deviceId holds
            // DALVAREN_SEND and status holds DELETE_FLG.
            newValues.put("DALVAREN_SEND",        deviceId);
            newValues.put("DEVICE_ID",          level);
            newValues.put("SUB_ID",             clearFlg);
            newValues.put("DELETE_FLG",         status);
            newValues.put("SYNC_ENT_DATETIME",  syncEntDatetime);
            newValues.put("SYNC_KEY_DATETIME",  syncKeyDatetime);

            newValues.put("STOP_KBN", stopKbn);

            newValues.put("COMMENT_PIC_DATA", commentPicData);
            newValues.put("OTHER_PIC_DATA1", otherPicData1);
            newValues.put("OTHER_PIC_DATA2", otherPicData2);

            newValues.put("START_TIME", startTime);
            newValues.put("END_TIME", endTime);

            // Save changes value in the database
            database.update("T_2DAYS_DT", newValues, "ID = ?", new String[] { String.valueOf(recordId)});
        }
        catch(Exception e)
        {
            // update returns the number of changed rows rather than throwing when no row has the
            // ID. Exceptions, for example one for a column absent from the table, are logged here.
            AppState.logError("T_2DAYS_DT Update err! msg=" + e.getMessage());
        }
    }

    /**
     * データベースからカーソルデータを取得
     *
     * @param cursor カーソルオブジェクト
     */
    public void loadFromCursor(SQLiteCursor cursor)
    {
        try
        {
            // Reads by position, not by name. The cursor must come from SELECT * on a table whose
            // columns follow columnNames() exactly, with ID at index 0 and END_TIME at index 65. A
            // NULL integer column reads as 0, and a NULL text or blob column reads as null. If a
            // read throws, the fields already read keep their new values, the rest keep their old
            // ones, and the exception is passed on to the caller.
            int i = 0;
            // recordId comes from index 0, the ID key. loadById, markDeleted and updateRecord
            // later use it to find the row again.
            recordId = cursor.getInt(i); // ID
            startDate = cursor.getInt(++i); // START_DATE
            endDate = cursor.getInt(++i); // END_DATE

            check01_1 = cursor.getInt(++i); //CHECK_01_1
            check01_1Time = cursor.getString(++i); //CHECK_01_1_TIME

            check01_2 = cursor.getInt(++i); //CHECK_01_2
            check01_2Time = cursor.getString(++i); //CHECK_01_2_TIME

            check02_1 = cursor.getInt(++i); //CHECK_02_1
            check02_1Time = cursor.getString(++i); //CHECK_02_1_TIME

            check02_2 = cursor.getInt(++i); //CHECK_02_2
            check02_2Time = cursor.getString(++i); //CHECK_02_2_TIME

            check03_1 = cursor.getInt(++i); //CHECK_03_1
            check03_1Time = cursor.getString(++i); //CHECK_03_1_TIME

            check03_2 = cursor.getInt(++i); //CHECK_03_2
            check03_2Time = cursor.getString(++i); //CHECK_03_2_TIME

            check04 = cursor.getInt(++i); //CHECK_04
            check04Time = cursor.getString(++i); //CHECK_04_TIME

            check05 = cursor.getInt(++i); //CHECK_05
            check05Time = cursor.getString(++i); //CHECK_05_TIME

            check06 = cursor.getInt(++i); //CHECK_06
            check06Time = cursor.getString(++i); //CHECK_06_TIME

            check07_1 = cursor.getInt(++i); //CHECK_07_1
            check07_1Text = cursor.getString(++i); //CHECK_07_1_TEXT
            check07_1Time = cursor.getString(++i); //CHECK_07_1_TIME

            check07_2 = cursor.getInt(++i); //CHECK_07_2
            check07_2Text = cursor.getString(++i); //CHECK_07_2_TEXT
            check07_2Time = cursor.getString(++i); //CHECK_07_2_TIME

            check07_3 = cursor.getInt(++i); //CHECK_07_3
            check07_3Text = cursor.getString(++i); //CHECK_07_3_TEXT
            check07_3Time = cursor.getString(++i); //CHECK_07_3_TIME

            check07_4 = cursor.getInt(++i); //CHECK_07_4
            check07_4Text = cursor.getString(++i); //CHECK_07_4_TEXT
            check07_4Time = cursor.getString(++i); //CHECK_07_4_TIME

            check07_5 = cursor.getInt(++i); //CHECK_07_5
            check07_5Text = cursor.getString(++i); //CHECK_07_5_TEXT
            check07_5Time = cursor.getString(++i); //CHECK_07_5_TIME

            doctMemo = cursor.getString(++i); //DOCT_MEMO
            userMemo = cursor.getString(++i); //USER_MEMO

            noticeCheckDate = cursor.getInt(++i); //NOTICE_CHECK_DATE
            noticeFlgStartDate = cursor.getInt(++i); //NOTICE_FLG_START_DATE

            noticeFlgCheck01_1 = cursor.getInt(++i); //NOTICE_FLG_CHECK_01_1
            noticeFlgCheck01_2 = cursor.getInt(++i); //NOTICE_FLG_CHECK_01_2

            noticeFlgCheck02_1 = cursor.getInt(++i); //NOTICE_FLG_CHECK_02_1
            noticeFlgCheck02_2 = cursor.getInt(++i); //NOTICE_FLG_CHECK_02_2

            noticeFlgCheck03_1 = cursor.getInt(++i); //NOTICE_FLG_CHECK_03_1
            noticeFlgCheck03_2 = cursor.getInt(++i); //NOTICE_FLG_CHECK_03_2

            noticeFlgCheck04 = cursor.getInt(++i); //NOTICE_FLG_CHECK_04
            noticeFlgCheck05 = cursor.getInt(++i); //NOTICE_FLG_CHECK_05
            noticeFlgCheck06 = cursor.getInt(++i); //NOTICE_FLG_CHECK_06

            noticeFlgCheck07_1 = cursor.getInt(++i); //NOTICE_FLG_CHECK_07_1
            noticeFlgCheck07_2 = cursor.getInt(++i); //NOTICE_FLG_CHECK_07_2
            noticeFlgCheck07_3 = cursor.getInt(++i); //NOTICE_FLG_CHECK_07_3
            noticeFlgCheck07_4 = cursor.getInt(++i); //NOTICE_FLG_CHECK_07_4
            noticeFlgCheck07_5 = cursor.getInt(++i); //NOTICE_FLG_CHECK_07_5

            // The pairing continues here: deviceId is read from DALVAREN_SEND, level from DEVICE_ID,
            // clearFlg from SUB_ID and status from DELETE_FLG. A table built by
            // legacyCreateTableSql ends at DALVAREN_SEND, index 54. On such a table the read of index
            // 55 throws, the catch ends the load, and the fields from level onward keep their
            // previous values.
            deviceId = cursor.getInt(++i); // DALVAREN_SEND
            level = cursor.getInt(++i); // DEVICE_ID
            clearFlg = cursor.getInt(++i); // SUB_ID
            status = cursor.getInt(++i); // DELETE_FLG
            syncEntDatetime = cursor.getString(++i); // SYNC_ENT_DATETIME
            syncKeyDatetime = cursor.getString(++i); // SYNC_KEY_DATETIME

            // A NULL STOP_KBN reads as 0, equal to DEFAULT_STOP_KBN, so NULL and the default value
            // read alike.
            stopKbn = cursor.getInt(++i); // STOP_KBN

            // The three image fields are assigned directly from getBlob, not through the cloning
            // setters.
            commentPicData = cursor.getBlob(++i); // COMMENT_PIC_DATA
            otherPicData1 = cursor.getBlob(++i); // OTHER_PIC_DATA1
            otherPicData2 = cursor.getBlob(++i); // OTHER_PIC_DATA2

            startTime = cursor.getInt(++i); // START_TIME
            endTime = cursor.getInt(++i); // END_TIME
        }
        catch(Exception e)
        {
            // Wrapping in RuntimeException still lets the callers' catch(Exception) blocks receive
            // it. loadById and the list queries then return false, selectReadingItems returns its
            // count, and selectBySyncKey logs and returns false.
            throw new RuntimeException(e);
        }
    }
}
