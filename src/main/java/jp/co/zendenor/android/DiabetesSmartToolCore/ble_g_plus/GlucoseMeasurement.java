/*
 * Decodes one glucose meter record from raw byte arrays into fields. The caller copies the bytes
 * in with setMeasurementBytes and, if there is one, setContextBytes. Each setter reads its flag
 * byte from byte 0. parse() then decodes the measurement. It decodes the context only when flag
 * bit 0x10 is set, and counts the read only if both steps succeed. The time-zone code is worked
 * out later, on each getTimezone call, from the decoded hour, minute and meal fields. It uses a
 * TimeZoneRecord and its bounds array, both created on first use and kept on the instance. reset()
 * puts the flag, status and context fields back to their defaults so the object can take another
 * record.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus;

import app.db.TimeZoneRecord;

import glucose.AppLog;
import glucose.GlucoseReading;

import java.io.Serializable;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class GlucoseMeasurement implements Serializable
{
    private static final String TAG							= GlucoseReading.class.getSimpleName();
    //
    final public  String        modelName					= "GT-1072";

    // status flags
    public static String    	HIGH_LABEL 					= "Hi";
    public static String    	LOW_LABEL 					= "Lo";
    public static String        CTRL_LABEL 					= "CTRL";
    public static String        DEL_LABEL 					= "DEL";
    public static String        TEMP_LABEL 					= "TEMP";
    /**
     * Put in place of glucoseValue by parseMeasurement when status bit 0x40 (low) is set.
     */
    public static int        	LOW_SAMPLE_VALUE 			= 9;
    public static int        	HIGH_SAMPLE_VALUE 			= 19;
    /**
     * Put in place of glucoseValue by parseMeasurement when status bit 0x20 (high) is set.
     */
    public static int        	ERROR_SAMPLE_VALUE 			= 601;

    public String                serialNumber				= "";       // S/N
    public String                deviceCode					= "";       // device code
    public String				 lotNumber			        = "";       // LOT no

    // Measurement info
    int 						glucoseValue;
    int           				hour;
    int           				minute;
    int           				second;
    int           				day;
    int           				month;
    int           				year;
    /**
     * Holds a "yyMMddHHmm" string from buildTimestamp, or "" when the decoded date parts do not
     * give exactly ten characters.
     */
    String        				timestamp;

    int                         sampleType;
    int                         sampleLocation;
    /**
     * A private copy taken by setMeasurementBytes, whose byte 0 is also copied into flags.
     */
    byte                        measurementBytes[]			= null;
    byte                        contextBytes[]				= null;

    // record format
    byte 						flags;
    short 						sequenceNumber;
    /**
     * Little-endian status word: bit 0x20 marks a high reading and bit 0x40 a low one.
     */
    short 						statusBits;

    // status flags
    int 						resultType					= 4;
    /**
     * Reset to false on each updateStatusLabel call, but statusLabel keeps its old text when
     * neither bit is set.
     */
    boolean 					hasStatusLabel				= false;
    String 						statusLabel					= "";

    // Contexts
    int									contextFlags		= 0;
    /**
     * Little-endian sequence number taken from context bytes 1 and 2.
     */
    int									contextSequence		= 0;
    int									controlValue		= 0;
    int									mealValue			= 0;
    int									mealAmount			= 0;
    /**
     * Defaults to 4, which updateAfterMeal treats as not after a meal; a value of 5 forces the
     * time zone to 7 in updateTimezone.
     */
    int									mealType			= 4;
    int									insulinValue		= 0;
    int									insulinUnit			= 0;
    int									exerciseValue		= 0;
    int									exerciseIntensity	= 0;
    int									medicationValue		= 0;
    int									medicationAmount	= 0;
    int									hba1cValue			= 0;

    /**
     * Goes up once for each successful parse() and is not cleared by reset().
     */
    int									readCount			= 0;			// 測定回数
    int 								timezone			= 0;            // 時間帯
    int 								isAfterMeal			= 0;            // 食後(0/1)
    int 								reservedY			= 0;            // 項目Ｙ(予備項目)
    int 								markFlag			= 0;            // マークフラグ(0:遊びマーク無し,1:遊びマーク有り)
    int 								reservedA			= 0;            // 項目A(予備項目)
    int 								reservedB			= 0;            // 項目B(予備項目)

    // Time zone calculation
    private TimeZoneRecord		timeZoneCalculator;
    /**
     * Five bounds, filled once by loadZoneBounds and reused on every later call for this object.
     */
    private int     timeZoneParams[];

    /**
     * コンストラクタ
     */
    public GlucoseMeasurement()
    {
    }

    /**
     * Bit 1 of flags picks the layout: when set, bytes 10 to 14 hold glucose, sample nibbles and
     * status; otherwise bytes 10 and 11 hold only the status.
     */
    private int getExtendedFlag()
    {
        return (flags & 0x02) >> 1;
    }

    // ----------------------------------------------------------------------------
    // Time Zone
    // ----------------------------------------------------------------------------
    private int computeMealTimeCode( int sampleTime, int isAfterMeal )
    {
        // Stays 0 when TimeZoneRecord throws before a zone is assigned.
        int zoneCode	= 0;

        try
        {
            // The calculator and its bounds are built lazily, so only the first call pays for
            // loading the bounds.
            if( timeZoneCalculator == null )
            {
                timeZoneCalculator	= new TimeZoneRecord();
            }
            if( timeZoneParams == null )
            {
                timeZoneParams	= new int[5];
                timeZoneCalculator.loadZoneBounds( timeZoneParams );
            }

            zoneCode	= timeZoneCalculator.getZoneByTime( sampleTime,isAfterMeal ,timeZoneParams );

            // after a meal, each zone moves to the code following it
            switch( zoneCode )
            {
                // Only codes 1, 3 and 5 shift. For example, zone 3 with isAfterMeal 1 becomes 4,
                // while 2, 4, 6 and any other code pass through unchanged.
                case 1:
                    if( isAfterMeal == 1 )
                    {
                        zoneCode	= 2;
                    }
                    break;
                case 3:
                    if( isAfterMeal == 1 )
                    {
                        zoneCode	= 4;
                    }
                    break;
                case 5:
                    if( isAfterMeal == 1 )
                    {
                        zoneCode	= 6;
                    }
                    break;
                default:
                    break;
            }
        }
        catch ( Exception e )
        {
            // The error is only logged; the caller still gets whatever zoneCode held, which is 0
            // if getZoneByTime never returned.
            AppState.logError("GetTimeZone err. msg="+e.getMessage());
        }
        return zoneCode;
    }
    /**
     * 食後の判定
     */
    private void updateAfterMeal()
    {
        // Only meal type 2 counts as after a meal; type 1, the default 4 and every other value
        // give 0.
        int type = mealType;
        switch( type )
        {
            case 1:
                isAfterMeal	= 0;
                break;
            case 2:
                isAfterMeal	= 1;
                break;
            default:
                isAfterMeal	= 0;
                break;
        }
    }
    /**
     * 血糖値の単位を判定（固定）
     */
    private GlucoseReading.GlucoseUnit getUnit()
    {
        // Bit 2 of flags picks the unit: 0 means mg/dL and 1 means mmol/L.
        int bit = (flags & 0x04) >> 2;
        if( bit == 0 )	// mg/dl
        {
            return GlucoseReading.GlucoseUnit.MG_DL;
        }
        else	// mmol/L
        {
            return GlucoseReading.GlucoseUnit.MMOL_L;
        }
    }

    private String buildTimestamp( String strYear,String strMonth, String strDay
            , String strHour, String strMinute )
    {
        String timestamp	= "";

        // The year must print as exactly four characters; a year of 0 prints as "0" and gives an
        // empty timestamp.
        if( strYear.length() != 4 )
        {
            return timestamp;
        }
        // Single-digit parts get a leading zero, so month 7 becomes "07" and minute 3 becomes
        // "03".
        if( strMonth.length() == 1 )
        {
            strMonth	= "0"+strMonth;
        }
        if( strDay.length() == 1 )
        {
            strDay	= "0"+strDay;
        }
        if( strHour.length() == 1 )
        {
            strHour	= "0"+strHour;
        }
        if( strMinute.length() == 1 )
        {
            strMinute	= "0"+strMinute;
        }
        // Drops the first two characters of the four-digit year, leaving its last two digits.
        timestamp	= strYear.substring(2,strYear.length()) // subtract "20"
                + strMonth
                + strDay
                + strHour
                + strMinute;

        // Any part longer than two characters, such as a minute byte of 100, pushes the length
        // past ten, so the result becomes empty.
        if( timestamp.length() != 10 ) // "yyMMddHHmm"
        {
            timestamp	= "";
        }
        return timestamp;
    }


    /**
     * mmol/l → mg/dlの変換
     */
    public static int mmolToMgdl( float mmol )
    {
        // 18 mg/dL per mmol/L; for example 5.5 mmol/L gives 99.0, which AppLog.toInt turns into
        // the int result.
        return AppLog.toInt(mmol * 18.0f);
    }

    private boolean parseContext()
    {
        // Returns false only when contextBytes is null. An exception, such as an array too short
        // for the flagged fields, is printed and true is still returned, with the fields decoded
        // before the failure kept.
        try
        {
            int index	= 0;

            if( contextBytes == null )
            {
                return false;
            }

            // Sequence
            contextSequence	= ((contextBytes[2] & 0xFF) << 8) |
                    (contextBytes[1] & 0xFF);

            // Index 2 is the last sequence byte. Each present field then advances the index, so
            // the byte layout must follow the order of the checks below: control, meal, meal type,
            // insulin, exercise, medication, HbA1c.
            index	= 2;

            // コントロールマーカ
            if( hasControlField() == 1 )
            {
                // The index is set to 3 absolutely rather than advanced, which is the same
                // position because it is still 2 here.
                index	= 3;
                // Single bytes assigned to int are sign-extended, so raw values 0x80 to 0xFF
                // arrive negative in these fields.
                controlValue	= contextBytes[index];
            }
            // サンプル採取条件
            if( hasMealField() == 1 )
            {
                // With the index at 2, the meal value is at byte 3 and the amount is little-endian
                // from bytes 4 (low) and 5 (high), leaving the index at 5.
                index++;
                mealValue	= contextBytes[index];
                index += 2;
                mealAmount	= ((contextBytes[index]& 0xFF) << 8) |
                        (contextBytes[index-1] & 0xFF);
            }
            // Meal Tipe
            if( hasMealTypeField() == 1 )
            {
                index++;
                // updateAfterMeal runs immediately so isAfterMeal follows the new meal type before
                // any time-zone lookup.
                mealType	= contextBytes[index];
                updateAfterMeal();
            }
            // インスリン
            if( hasInsulinField() == 1 )
            {
                // Two single bytes: the insulin value, then its unit.
                index++;
                insulinValue	= contextBytes[index];
                index++;
                insulinUnit		= contextBytes[index];
            }
            // 運動
            if( hasExerciseField() == 1 )
            {
                index++;
                // A little-endian 16-bit value at index and index+1, followed by one intensity
                // byte at index+2.
                exerciseValue		= ((contextBytes[index+1]& 0xFF) << 8) |
                                        (contextBytes[index] & 0xFF);
                index += 2;
                exerciseIntensity	= contextBytes[index];
            }
            // 服薬
            if( hasMedicationField() == 1 )
            {
                // The medication value byte, then a little-endian 16-bit amount in the next two
                // bytes.
                index++;
                medicationValue	= contextBytes[index];
                index += 2;
                medicationAmount	= ((contextBytes[index]& 0xFF) << 8) |
                        (contextBytes[index-1] & 0xFF);
            }
            // HbA1c
            if( hasHba1cField() == 1 )
            {
                index++;
                // The last field, so the index is not advanced afterwards.
                hba1cValue			= ((contextBytes[index+1]& 0xFF) << 8) |
                                        (contextBytes[index] & 0xFF);
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return true;
    }

    private boolean parseMeasurement()
    {
        try
        {
            byte bArray[]	= measurementBytes;

            // Null means setMeasurementBytes was never given data.
            if( measurementBytes == null )
            {
                return false;
            }

            flags	= bArray[0];

            // Sequence
            sequenceNumber		= (short)(((bArray[2] & 0xFF) << 8) | (bArray[1] & 0xFF));
            // 測定日付時刻
            year			    = (short)(((bArray[4] & 0xFF) << 8) |	(bArray[3] & 0xFF));
            // Month through second are single signed bytes at offsets 5 to 9; the year is a
            // little-endian 16-bit value at bytes 3 and 4.
            month				= bArray[5];
            day				    = bArray[6];
            hour				= bArray[7];
            minute			    = bArray[8];
            second				= bArray[9];

            timestamp			= buildTimestamp( String.valueOf(year)
                    ,String.valueOf(month)
                    ,String.valueOf(day)
                    ,String.valueOf(hour)
                    ,String.valueOf(minute));

            // 血糖値
            if( getExtendedFlag() == 1 )
            {
                // Reads a little-endian 16-bit value and keeps its low 12 bits; bytes 0x7B and
                // 0xF0 give 0xF07B, which becomes 0x07B, or 123.
                glucoseValue	= (short)((bArray[11] & 0xFF) << 8);
                glucoseValue	= (short)(glucoseValue | (bArray[10] & 0xFF));
                glucoseValue	= glucoseValue & 0x0FFF;
                // 単位換算
                GlucoseReading.GlucoseUnit unit = getUnit();
                // In mmol/L the raw value is in tenths, so 55 becomes 5.5 and is stored as mg/dL
                // through mmolToMgdl.
                if( unit == GlucoseReading.GlucoseUnit.MMOL_L )
                {
                    float m	= (float)glucoseValue;
                    m		= m/10;
                    glucoseValue	= mmolToMgdl( m );
                }
                // 測定位置
                sampleType		= bArray[12] & 0x0F;
                // The high nibble of byte 12 is the location and the low nibble is the sample
                // type; updateMarkFlag then reads both.
                sampleLocation	= (bArray[12] & 0xF0) >> 4;
                AppLog.log( "Onyx sampleLocation()" + sampleLocation );
                // マークフラグ
                updateMarkFlag();
                // ステータスの有無
                if( hasStatusField() == 1 )
                {
                    // In the extended layout, the status word sits in bytes 13 (low) and 14
                    // (high).
                    int lowByte		= bArray[13];
                    int highByte		= bArray[14] << 8;

                    statusBits	= (short)(highByte|lowByte);
                    updateStatusLabel();
                }
            }
            else
            {
                // ステータスの有無
                if( hasStatusField() == 1 )
                {
                    // In the short layout, the status sits in bytes 10 and 11, and glucoseValue is
                    // not assigned, so it keeps its previous value.
                    int highByte		= (bArray[11] & 0xFF) << 8;
                    int lowByte		= (bArray[10] & 0xFF);

                    statusBits	= (short)(highByte|lowByte);
                    updateStatusLabel();
                }
            }

            GlucoseReading.GlucoseUnit unit = getUnit();
            if( unit == GlucoseReading.GlucoseUnit.MMOL_L )
            {
            }
            // ステータスに基づき値の補正
            if( isLowValue() == 1 )
            {
                // The high check runs second, so if both status bits are set, 601 wins over 9.
                glucoseValue	= LOW_SAMPLE_VALUE;
            }
            if( isHighValue() == 1 )
            {
                glucoseValue	= GlucoseMeasurement.ERROR_SAMPLE_VALUE;
            }
        }
        catch (Exception e)
        {
            // Any exception, such as an index past the end of a short array, makes parse() fail
            // without counting the read.
            AppLog.log("ERROR: Canot read data from Glucose measurement device");
            return false;
        }
        return true;
    }

    /**
     * ステータスラベル更新
     */
    private void updateStatusLabel()
    {
        int bit_i	= statusBits;
        // The high flag is tested first, so it takes priority over the low flag for the label.
        int lowFlag		= (short)(bit_i & 0x0040) >> 6;
        int highFlag		= (short)(bit_i & 0x0020) >> 5;

        hasStatusLabel	= false;
        if( highFlag == 1 )
        {
            hasStatusLabel	= true;
            statusLabel		= HIGH_LABEL;	// "Hi"
        }
        else if( lowFlag == 1 )
        {
            hasStatusLabel	= true;
            statusLabel		= LOW_LABEL;	// "Lo"
        }
    }

    /**
     * ステータスフィールドの有無を返す
     */
    private int hasStatusField()
    {
        // Bit 3 of flags says whether a status word is present.
        return (flags & 0x08) >> 3;
    }

    /**
     * 各種フラグを初期化
     */
    public void reset()
    {
        // Clears only the flag, status, context and derived time-zone fields. It leaves the raw
        // byte arrays, the date parts, timestamp, glucoseValue, readCount and the identification
        // strings as they were.
        flags		= 0;
        sequenceNumber	= 0;
        sampleType		= 0;
        sampleLocation	= 0;
        statusBits		= 0;
        resultType		= 4;
        hasStatusLabel	= false;
        statusLabel		= "";

        contextFlags		= 0;
        contextSequence		= 0;
        controlValue		= 0;
        mealValue			= 0;
        mealAmount			= 0;
        mealType			= 4;
        insulinValue		= 0;
        insulinUnit			= 0;
        exerciseValue		= 0;
        exerciseIntensity	= 0;
        medicationValue		= 0;
        medicationAmount	= 0;
        hba1cValue			= 0;
        timezone			= 0;
        isAfterMeal			= 0;
        reservedY			= 0;
        markFlag			= 0;
        reservedA			= 0;
        reservedB			= 0;
    }
    /**
     * 拡張情報の有無
     */
    public int hasContext()
    {
        // Bit 4 of flags says whether context bytes belong to this record.
        return (flags & 0x10) >> 4;
    }

    public boolean parse()
    {
        // setMeasurementBytes must be called first; setContextBytes must also be called when the
        // flags announce a context.
        if( measurementBytes == null )
        {
            return false;
        }
        // 測定情報の構造体解析
        if( parseMeasurement() != true )
        {
            return false;
        }
        // 付加情報の構造体解析
        if( hasContext() == 1 )
        {
            // Context failure only happens when contextBytes was never set while the flags still
            // announce a context.
            if( parseContext() != true )
            {
                return false;
            }
        }
        // Counted only after both parses succeed.
        this.readCount++;
        return true;
    }

    /**
     * Context flag bits: 0x01 meal, 0x02 meal type, 0x04 insulin, 0x08 exercise, 0x10 medication,
     * 0x40 HbA1c and 0x80 control.
     */
    int hasInsulinField()
    {
        return (contextFlags & 0x04) >> 2;
    }

    int hasControlField()
    {
        return (contextFlags & 0x80) >> 7;
    }
    /**
     * 食品の有無
     */
    int hasMealField()
    {
        return (contextFlags & 0x01);
    }

    int hasMealTypeField()
    {
        return (contextFlags & 0x02) >> 1;
    }

    int hasExerciseField()
    {
        return (contextFlags & 0x08) >> 3;
    }

    /**
     * 時間帯
     */
    public int getTimezone()
    {
        // The zone is recomputed on every call, so it always reflects the latest decoded time and
        // meal type.
        updateTimezone();
        return timezone;
    }
    /**
     * 時間帯を更新
     */
    public void updateTimezone()
    {
        int sampleTime;

        try
        {
            // Packs the time as HHMM, so 7:30 becomes 730.
            sampleTime			= hour*100 + minute;	// 時分の設定
            timezone		= computeMealTimeCode( sampleTime, this.isAfterMeal );
            // Meal type 5 overrides any computed zone.
            if( mealType	== 5)
            {
                timezone 	= 7;
            }

            AppLog.log("Timezone="+timezone);
            AppLog.log("Syokuogo="+isAfterMeal);
        }
        catch ( Exception e )
        {
            AppLog.log("setTimezone err. msg="+e.getMessage());
        }
    }

    int hasHba1cField()
    {
        return (contextFlags & 0x40) >> 6;
    }

    int hasMedicationField()
    {
        return (contextFlags & 0x10) >> 4;
    }

    public int isHighValue()
    {
        return (statusBits & 0x20) >> 5;
    }

    public int isLowValue()
    {
        return (statusBits & 0x40) >> 6;
    }

    public void setContextBytes( byte[]data )
    {
        if( data != null )
        {
            // The copy stops later changes to the caller's array from reaching this record; a null
            // argument leaves the previous context in place.
            contextBytes	= (byte[]) data.clone();
            contextFlags	= contextBytes[0];
        }
    }

    /**
     * マークフラグの設定
     * @return true:遊びマークを付ける false:付けない
     */
    public boolean updateMarkFlag(){
        int  PlayMark = 0;
        // Sample type 0x0a or location 4 sets the mark; parseMeasurement calls this only for the
        // extended layout.
        if(sampleType==0x0a || sampleLocation==0x04){
            PlayMark = 1;
        }
        // フラグの設定
        setMarkFlag(PlayMark);
        if(PlayMark==0){
            return false;
        }else{
            return true;
        }
    }

    // markFlag
    public void setMarkFlag(int k){
        this.markFlag = k;
    }
    // measurementBytes;
    public void setMeasurementBytes(byte[] data)
    {
        if( data != null )
        {
            // Flags are read here too, so hasContext() already works before parse().
            measurementBytes	= (byte[]) data.clone();
            flags				= measurementBytes[0];
        }
    }

}
