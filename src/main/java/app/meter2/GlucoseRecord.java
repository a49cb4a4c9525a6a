/*
 * Decodes one 24-byte measurement body, already passed through the codec by its caller, into
 * public fields. These fields cover the sequence number and code, the glucose value in mg/dL and
 * in the display unit, the timestamp, flag bits, meal and range markers, and two database keys
 * built from the meter serial. parse fills everything, and formatDate and formatTime only read the
 * timestamp afterwards. When the body's meal digit is 0, computeZone derives the category from the
 * measurement time, using a TimeZoneRecord and zone bounds that are created on first use and kept
 * for the life of the instance.
 */
package app.meter2;

import app.db.TimeZoneRecord;
import app.db.SmbgRecord;
import app.clock.SerialUtil;

import java.math.BigDecimal;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * 測定データの内容解析
 */
public class GlucoseRecord
{
    //-----------------------------------------------
    // 測定データ内容(解析後)
    //-----------------------------------------------
    /**
     * 通し番号
     */
    public int sequenceNo;
    /**
     * ユニークコード
     */
    public String code;
    /**
     * グルコース値(表示単位)
     */
    public float glucose;
    /**
     * グルコース値(mg/dL)
     */
    public int rawGlucose;

    /**
     * Timestamp parts are parsed as decimal; year is the body's two digits prefixed with "20".
     */
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    /**
     * flagHigh, flagMid and flagLow take flag bits 0, 1 and 2 as 0 or 1 (bit 0 lowest), while
     * flagBit4 takes bit 3 and flagBit3 takes bit 4.
     */
    public int flagHigh;
    public int flagMid;
    public int flagLow;
    public boolean flagBit4;
    public boolean flagBit3;
    /**
     * mealMark is 1 when flag bit 5 is set, otherwise 10 when bit 6 is set, otherwise 0, so bit 5
     * wins when both are set.
     */
    public int mealMark;
    /**
     * rangeLevel is 2 when flag bit 7 is set and rawGlucose is at least 600, 1 when the bit is set
     * and rawGlucose is at most 10, and 0 when the bit is clear.
     */
    public int rangeLevel;
    /**
     * calcMode is the meal digit from body byte 20, replaced by the time-derived zone when that
     * digit is 0; the values 2, 4 and 6 make hasValidUnit 1.
     */
    public int calcMode;
    // 記号種類
    public int sourceType;
    // 食事時間帯(種類)
    public int sourceIndex;
    /**
     * 測定順番
     */
    public int sequence;
    /**
     * 単位が有効かどうか(1：有効)
     */
    public int hasValidUnit;
    /**
     * DB検索用キー
     */
    public String dataKey;
    /**
     * DB登録用キー(代理)
     */
    public String bleKey;

    //-----------------------------------------------
    // private
    //-----------------------------------------------
    private int[] zoneBounds = null;
    /**
     * This field and zoneBounds are created on the first computeZone call and reused, so the
     * bounds are loaded once per instance.
     */
    private TimeZoneRecord engine = null;


    //-----------------------------------------------
    // private メソッド
    //-----------------------------------------------
    // 時刻から区分を算出(失敗時は0)
    private int computeZone(int time, int previousZone) {
        // time is hour*100+minute, e.g. 07:45 gives 745, and previousZone passes straight through
        // to getZoneByTime; any exception yields 0.
        try {
            if (engine == null) {
                engine = new TimeZoneRecord();
            }
            if (zoneBounds == null) {
                zoneBounds = new int[5];
                engine.loadZoneBounds(zoneBounds);
            }
            return engine.getZoneByTime(time, previousZone, zoneBounds);
        }
        catch (Exception e) {
            return 0;
        }
    }

    // 先頭4バイトを16進数として数値に変換
    private int parseHexValue(byte[] data) {
        try
        {
            // An array shorter than four bytes or non-hex text throws and gives -1; e.g. "00A1"
            // gives 161, and the decimal round trip below returns the same number.
            byte[] t = new byte[4];
            t[0] = data[0]; t[1] = data[1]; t[2] = data[2]; t[3] = data[3];
            String s = new String(t, "UTF-8");
            int n = Integer.parseInt(s, 16);
            return Integer.parseInt( String.valueOf(n) );
        }
        catch (Exception e) {
            return -1;
        }
    }

    // 先頭4バイトを文字列として取得
    private String readAscii4(byte[] data) {
        try
        {
            // These are the same four bytes as the sequence number, kept as text; an array shorter
            // than four bytes gives an empty string.
            byte[] t = new byte[4];
            t[0] = data[0]; t[1] = data[1]; t[2] = data[2]; t[3] = data[3];

            return new String(t, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }


    //-----------------------------------------------
    // public アクセサ
    //-----------------------------------------------
    // "yyyy/MM/dd"
    public String formatDate() {
        try {
            // Fields are zero-padded; before parse they are all 0, which gives "0000/00/00".
            return String.format("%04d/%02d/%02d", this.year, this.month, this.day);
        }
        catch (Exception e) {
            return "";
        }
    }

    // "HH:mm"
    public String formatTime() {
        try {
            return String.format("%02d:%02d", this.hour, this.minute);
        }
        catch (Exception e) {
            return "";
        }
    }


    //-----------------------------------------------
    // 測定データ解析
    //-----------------------------------------------
    /**
     * 測定データ内容を解析。
     *  複数→１件ずつ処理
     * 
     * @param data == byte[24]; 測定データ
     */
    public void parse(byte[] data, String serialNo) {
        // Any exception ends parsing silently: fields assigned before it hold new values, later
        // ones keep what they had, and the caller gets no error signal.
        try {
            // 測定順番
            this.sequenceNo = parseHexValue(data);
            // ユニークコード
            code = readAscii4(data);

            // Bytes 4-5 and 6-7 are two hex characters each, the low and high byte of the mg/dL
            // value; e.g. "2C" and "01" give 44 + 256 = 300.
            int glucoseValue = Integer.parseInt(new String(new byte[] {data[4], data[5]}, "UTF-8"), 16);
            int highByte = Integer.parseInt(new String(new byte[] {data[6], data[7]}, "UTF-8"), 16);

            if (highByte > 0) {
                glucoseValue += 256 * highByte;
            }

            // 血糖値
            rawGlucose = glucoseValue;

            // Unit setting 0 shows mg/dL as is; any other setting divides by 18 and rounds half-up
            // to one decimal, e.g. 100 gives 5.555… and then 5.6.
            if (AppState.getGlucoseUnitKbn() == 0)
            {
                glucose = (float) glucoseValue;
            }
            else {
                BigDecimal decimal = new BigDecimal((float) glucoseValue / 18);
                decimal = decimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                glucose = decimal.floatValue();
            }

            // 年月日記号
            this.minute = Integer.parseInt(new String(new byte[] {data[8], data[9]}, "UTF-8"));
            // Date and time are two-digit decimal pairs in reverse order: minute at bytes 8-9,
            // hour at 10-11, day at 12-13, month at 14-15 and the two-digit year at 16-17.
            this.hour = Integer.parseInt(new String(new byte[] {data[10], data[11]}, "UTF-8"));
            this.day = Integer.parseInt(new String(new byte[] {data[12], data[13]}, "UTF-8"));
            this.month = Integer.parseInt(new String(new byte[] {data[14], data[15]}, "UTF-8"));
            this.year = Integer.parseInt("20" + new String(new byte[] {data[16], data[17]}, "UTF-8"));

            // 特徴フラグ(8ビットの2進文字列)
            int tokuchou = Integer.parseInt(Integer.toBinaryString(Integer.parseInt(new String(new byte[] {data[18], data[19]}, "UTF-8"), 16)));
            // Bytes 18-19 are a hex flag byte. Its binary digits are read as a decimal number and
            // zero-padded to eight characters, so index 0 is bit 7 and index 7 is bit 0; e.g. "05"
            // gives "101" and then "00000101".
            String tkStr = String.format("%08d", tokuchou);

            this.flagHigh = tkStr.substring(7, 8).equals("1") ? 1 : 0;	// 以上
            this.flagMid = tkStr.substring(6, 7).equals("1") ? 1 : 0;		// 範囲内
            this.flagLow = tkStr.substring(5, 6).equals("1") ? 1 : 0;		// 以下
            this.flagBit4 = tkStr.substring(4, 5).equals("1") ? true : false;
            this.flagBit3 = tkStr.substring(3, 4).equals("1") ? true : false;
            this.mealMark = tkStr.substring(2, 3).equals("1") ? 1 : tkStr.substring(1, 2).equals("1") ? 10 : 0;
            if (tkStr.substring(0, 1).equals("1")) {
                if (this.rawGlucose >= 600) {
                    this.rangeLevel = 2;
                }
                else if (this.rawGlucose <= 10) {
                    this.rangeLevel = 1;
                }
            }
            else {
                this.rangeLevel = 0;
            }
            //  1:LO
            //  2:HI
            //  0:無効(範囲内)

            // 食事区分 (0の場合は測定時刻から算出)
            this.calcMode = Integer.parseInt(new String(new byte[] {data[20]}, "UTF-8"), 10);

            // sourceType records whether the category was computed from the time (option 3) or
            // taken from the body (option 2).
            if (this.calcMode == 0) {
                this.calcMode = computeZone(this.hour * 100 + this.minute, 0);
                this.sourceType = SmbgRecord.TZ_KBN_OPTION_3;
            }else {
                this.sourceType = SmbgRecord.TZ_KBN_OPTION_2;
            }

            // 食事時間帯
            this.sourceIndex = Integer.parseInt(new String(new byte[] {data[21]}, "UTF-8"), 10);

            // 測定順番 "024F"→591
            this.sequence = Integer.parseInt(new String(new byte[] {data[22], data[23]}, "UTF-8"), 16);

            // --------------------------------------------------------------------------------------
            // 血糖値DB主キー作成
            // --------------------------------------------------------------------------------------
            this.dataKey = SerialUtil.padLeft(serialNo, 7) + "000" + SerialUtil.padLeft(String.valueOf(code), 7);

            // データ作成(代理)
            this.bleKey = SerialUtil.padLeft(serialNo, 7) + "BLE" + SerialUtil.padLeft(String.valueOf(code), 7);
            // --------------------------------------------------------------------------------------

            // 単位判定
            this.hasValidUnit = (this.calcMode == 2 || this.calcMode == 4 || this.calcMode == 6) ? 1 : 0;
        }
        catch (Exception ex) {
        }
    }
	

}
