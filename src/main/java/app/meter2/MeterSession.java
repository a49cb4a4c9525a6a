/*
 * Splits a received BLE frame on '|' separators, found after decoding each byte, into meter
 * fields: product id, serial, status, a 24-byte measurement and a count. These fields are exposed
 * as text through the inherited toText. parseFrame must run before the getters and
 * getPendingCount, which read what it stores; the measurement becomes a GlucoseRecord in the
 * public record field, or null when the frame carries none. getPendingCount compares the record's
 * sequence number with the latest one stored for this meter to decide how many records to request,
 * and registers the meter the first time it is seen. readDateBytes and readTimeBytes fill the
 * meter clock fields, which computeTimeOffset turns into a minute offset from the phone clock.
 */
package app.meter2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.db.MeterRecord;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * BLE測定器内容解析／保存制御
 */
public class MeterSession extends BleProtocolCodec
{
    //-----------------------------------------------
    // 読み込んだパケット解析
    //-----------------------------------------------
    private byte[] rawFrame;

    //-----------------------------------------------
    // BLEデバイス対応
    //-----------------------------------------------
    private byte[] idBytes;
    /**
     * Except for dateBytes and timeBytes, which are decoded when read, these hold raw frame bytes.
     * parseFrame replaces each one only when its section has enough bytes, so a short section
     * keeps the earlier frame's value, and before any frame they are null.
     */
    private byte[] serialBytes;
    private byte[] statusBytes;
    private byte[] countBytes;
    private byte[] flagBytes;
    private byte[] keyBytes;
    private byte[] dateBytes;
    private byte[] timeBytes;
    /**
     * Joins toText of the three count bytes and parses the text as decimal, e.g. "012" gives 12; a
     * null countBytes or non-digit text throws.
     */
    public int getCountValue()
    {
        String temp = "";
        for (int i = 0; i < countBytes.length; i++)
        {
            temp += toText(countBytes[i]);
        }
        return Integer.parseInt(temp);
    }

    public String getStatusText()
    {
        String temp = "";
        // Built from statusBytes, the single byte after the third separator.
        for (int i = 0; i < statusBytes.length; i++)
        {
            temp += toText(statusBytes[i]);
        }
        return temp;
    }

    /**
     * Text of the five bytes after the first separator; together with the serial it identifies the
     * meter in getPendingCount.
     */
    public String getIdText()
    {
        String temp = "";
        for (int i = 0; i < idBytes.length; i++)
        {
            temp += toText(idBytes[i]);
        }
        return temp;
    }

    /**
     * Also passed to GlucoseRecord.parse as the serial for its keys.
     */
    public String getSerialText()
    {
        String temp = "";
        // Built from serialBytes, the 7 bytes after the second separator.
        for (int i = 0; i < serialBytes.length; i++)
        {
            temp += toText(serialBytes[i]);
        }
        return temp;
    }

    /**
     * 測定結果（件数）を取得／判定
     */
    public byte[] getRecordCountHex(Context context) {
        // Encodes the pending count as lowercase hex ASCII at least four characters wide, e.g. 300
        // gives "012c".
        byte[] result = new byte[4];

        try
        {
            int n = getPendingCount(context);

            String hexStr = String.format("%04x", n);
            result = hexStr.getBytes("US-ASCII");
        }
        catch (Exception ex)
        {
            // 0x30 is ASCII '0', so a failure answers "0000".
            result[0] = 0x30;
            result[1] = 0x30;
            result[2] = 0x30;
            result[3] = 0x30;
        }

        return result;
    }

    /**
     * 未取得の測定件数を取得
     */
    public int getPendingCount(Context context) {
        // Needs parseFrame to have run first; returns 0 for a newly seen meter or on any
        // exception.
        int count = 0;

        try
        {
            //--------------------------------------------------
            // DB検索
            //--------------------------------------------------
            MeterRecord dao = new MeterRecord();
            // When no entry exists (-1), the meter is stored with the current record's sequence
            // number, or with -999 if the frame had no measurement. The id and serial are then
            // saved to default preferences, and nothing is requested this time.
            int result = dao.getLatestSequenceNo(getIdText(), getSerialText());
            if (result == -1)
            {
                //--------------------------------------------------
                // DBなし⇒初期化
                //--------------------------------------------------
                MeterRecord dao2 = new MeterRecord();
                dao2.setProductCode(getIdText());
                dao2.setSerialNo(getSerialText());

                if (record == null) {
                    dao2.setSequenceNo(-999);
                }
                else {
                    dao2.setSequenceNo(record.sequenceNo);
                }

                dao2.setEntryType(MeterRecord.KIND_SECOND);
                dao2.insertRecord(AppState.mainDb);

                // 測定器Key保存
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("BleProductCode", getIdText());
                editor.putString("BleSerialNo", getSerialText());
                editor.commit();

                count = 0;
            }
            else
            {
                //--------------------------------------------------
                // 測定器情報あり⇒設定情報判定
                //--------------------------------------------------
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // A value of 1 means fetch all; when the preference is unset, the default is 2.
                int flag = pref.getInt("BleGetAllData", 2);

                // The full meter count is returned when fetch-all is set, when the stored number
                // is ahead of the record, or when the gap exceeds the count; otherwise the gap is
                // returned, e.g. record 120, stored 115, count 200 gives 5. With fetch-all off, a
                // null record throws and 0 is returned.
                if (flag == 1 || (record.sequenceNo - result) < 0 || (record.sequenceNo - result) > getCountValue()) {
                    count = getCountValue();
                }
                else
                {
                    count = record.sequenceNo - result;
                }
            }
        }
        catch (Exception ex)
        {
        }

        return count;
    }


	//-----------------------------------------------
	// public 
	//-----------------------------------------------
    // 日付(yyMMdd)を取得
    public void readDateBytes(byte[] frame, BleProtocolCodec codec) {
        dateBytes = new byte[6];
        // Copies at most 6 bytes starting at index 2. max(0, …) keeps the length non-negative when
        // frame has fewer than 2 bytes. Unfilled bytes stay 0 and are still decoded.
        int n = Math.max(0, Math.min(dateBytes.length, frame.length - 2));
        System.arraycopy(frame, 2, dateBytes, 0, n);
        for (int i = 0; i < dateBytes.length; i++)
        {
            dateBytes[i] = codec.decode(dateBytes[i]);
        }
    }

    // 時刻(HHmm)を取得
    public void readTimeBytes(byte[] frame, BleProtocolCodec codec) {
        timeBytes = new byte[4];
        // Same bounded copy as readDateBytes, for four bytes; each byte is decoded with the passed
        // codec rather than with this instance.
        int n = Math.max(0, Math.min(timeBytes.length, frame.length - 2));
        System.arraycopy(frame, 2, timeBytes, 0, n);
        for (int i = 0; i < timeBytes.length; i++)
        {
            timeBytes[i] = codec.decode(timeBytes[i]);
        }
    }

    public byte[] getDateBytes() {
        return dateBytes;
    }

    public byte[] getTimeBytes() {
        return timeBytes;
    }

    /**
     * Expects parseFrame to have set flagBytes, otherwise this throws; a zero first byte is the
     * marker parseFrame writes for an empty measurement section.
     */
    public byte[] getValidFlags() {
        // 測定結果なしの場合はnull
        if (flagBytes[0] == 0x00)
        {
            return null;
        }
        else
        {
            return flagBytes;
        }
    }

    /**
     * Reads dateBytes as yyMMdd and timeBytes as HHmm decimal text, so readDateBytes and
     * readTimeBytes must run first; any failure returns 0.
     */
    public int computeTimeOffset() {
        try
        {
            Calendar meterCal = Calendar.getInstance();
            // 年
            byte[] yearBytes = new byte[2];
            yearBytes[0] = dateBytes[0];
            yearBytes[1] = dateBytes[1];
            int year = Integer.parseInt("20" + new String(yearBytes));

            // 月
            byte[] monthBytes = new byte[2];
            monthBytes[0] = dateBytes[2];
            monthBytes[1] = dateBytes[3];
            // Calendar months are zero-based, so "03" becomes 2.
            int month = Integer.parseInt(new String(monthBytes)) - 1;

            // 日
            byte[] dayBytes = new byte[2];
            dayBytes[0] = dateBytes[4];
            dayBytes[1] = dateBytes[5];
            int day = Integer.parseInt(new String(dayBytes));

            // 時
            byte[] hourBytes = new byte[2];
            hourBytes[0] = timeBytes[0];
            hourBytes[1] = timeBytes[1];
            int hour = Integer.parseInt(new String(hourBytes));

            // 分
            byte[] minuteBytes = new byte[2];
            minuteBytes[0] = timeBytes[2];
            minuteBytes[1] = timeBytes[3];
            int minute = Integer.parseInt(new String(minuteBytes));

            meterCal.set(year, month, day, hour, minute);
            // Seconds and milliseconds are cleared so the offset depends only on the meter's
            // minute; AppState.minutesBetween then measures it against the current time.
            meterCal.set(Calendar.SECOND, 0);
            meterCal.set(Calendar.MILLISECOND, 0);

            Calendar currCal = Calendar.getInstance();
            int offset = AppState.minutesBetween(meterCal, currCal);

            return offset;
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    /**
     * 取得したパケットを加工する
     */
    public void parseFrame(byte[] array) {
        // フレーム／個数
        int i = 0, num = 0;

        // データ解析用キャッシュ
        rawFrame = new byte[array.length];
        // A private copy, which hasBytes measures against.
        System.arraycopy(array, 0, rawFrame, 0, array.length);

        // true：区切り直後のデータを読む
        boolean writable = true;

        while (i < rawFrame.length)
        {
            // Each byte is decoded before it is compared with '|' (124); each separator advances
            // the section number and enables one read.
            if (decode(rawFrame[i]) == 124)
            {
                // 区切り記号'|'
                ++num;
                writable = true;
            }

            // Runs once per separator: the section number picks which field is copied from the
            // bytes right after it, then writing stays off until the next separator. Bytes before
            // the first separator (section 0) store nothing, and sections past 5 are ignored.
            if (writable == true)
            {
                if (num == 1)
                {
                    if (hasBytes(i + 1, 5))
                    {
                        idBytes = new byte[5];
                        System.arraycopy(rawFrame, i + 1, idBytes, 0, idBytes.length);
                    }

                }
                else if (num == 2)
                {
                    if (hasBytes(i + 1, 7))
                    {
                        serialBytes = new byte[7];
                        System.arraycopy(rawFrame, i + 1, serialBytes, 0, serialBytes.length);
                    }
                }
                else if (num == 3)
                {
                    if (hasBytes(i + 1, 1))
                    {
                        statusBytes = new byte[1];
                        System.arraycopy(rawFrame, i + 1, statusBytes, 0, statusBytes.length);
                    }
                }
                else if (num == 4)
                {
                    // A separator right after the fourth one means an empty measurement section,
                    // so the flags get the zero marker and record is cleared.
                    if (hasBytes(i + 1, 1) && decode(rawFrame[i+1])== 124)
                    {
                        // 測定結果なし時("||||||")
                        flagBytes = new byte[4];
                        flagBytes[0] = 0x00;
                        keyBytes = null;
                        record = null;
                    }
                    else if (hasBytes(i + 1, 24))
                    {
                        // Needs all 24 bytes. flagBytes are the same raw four bytes that
                        // GlucoseRecord reads as its sequence number, keyBytes are the next four,
                        // and only the body copy is decoded before parsing; a shorter section
                        // keeps the previous flags and record.
                        flagBytes = new byte[4];
                        System.arraycopy(rawFrame, i+1, flagBytes, 0, flagBytes.length);

                        keyBytes = new byte[4];
                        System.arraycopy(rawFrame, i+5, keyBytes, 0, keyBytes.length);

                        byte[] body = new byte[24];
                        System.arraycopy(rawFrame, i+1, body, 0, 24);

                        for (int j = 0; j < body.length; ++j) {
                            body[j] = decode(body[j]);
                        }

                        //記録追加
                        record = new GlucoseRecord();
                        record.parse(body, getSerialText());
                    }
                }
                else if (num == 5)
                {
                    if (hasBytes(i + 1, 3))
                    {
                        countBytes = new byte[3];
                        System.arraycopy(rawFrame, i + 1, countBytes, 0, countBytes.length);
                    }
                }

                writable = false;
            }

            ++i;
        }
    }

    // パケット内に指定位置から指定長のデータがあるか
    private boolean hasBytes(int offset, int length) {
        // Written as a subtraction so that offset + length cannot overflow; e.g. a 10-byte frame
        // has 6 bytes from offset 4.
        return offset >= 0 && length <= rawFrame.length - offset;
    }

    // 測定データ解析(Model)
    public GlucoseRecord record = null;
}
