/*
 * Decodes one Bluetooth glucose record from the raw Glucose Measurement bytes and the optional
 * Measurement Context bytes. A caller passes the bytes to setMeasurementData and setContextData,
 * then calls parse. Parse reads the header, timestamp, concentration and status, and reads the
 * context only when measurement flag bit 4 says one follows. Readings end up in mg/dL, and the Hi
 * and Lo sentinel values replace them when the status bits are set. getTimezone recomputes the
 * zone on each call from the parsed hour, minute and after-meal state, through a TimeZoneRecord
 * kept for the life of the object.
 */
package glucose;

import app.db.TimeZoneRecord;

import java.io.Serializable;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class GlucoseReading implements Serializable {
    private static final String TAG = GlucoseReading.class.getSimpleName();
    public final String modelName = "GT7120";

    public static String HIGH_FLAG = "Hi";
    public static String LOW_FLAG = "Lo";

    public static String CONTROL_FLAG = "CTRL";
    public static String DELETE_FLAG = "DEL";
    public static String TEMP_FLAG = "TEMP";

    /**
     * parseMeasurementData writes these into glucoseValue when status bit 6 (low) or bit 5 (high)
     * is set. The high check runs last, so it wins when both bits are set.
     */
    public static int LOW_VALUE = 9;
    public static int CONTROL_VALUE = 19;
    public static int HIGH_VALUE = 601;

    /**
     * Each code equals bit 2 of the measurement flags that getUnit reads.
     */
    public enum GlucoseUnit{
        MG_DL(0),
        MMOL_L(1);

        public final int code;
        GlucoseUnit(int code){
            this.code =code;
        }
    }
    public String dataText  = "";
    public String statusText= "";
    public String deviceName = "";

    // Raw characteristic data
    byte [] measurementData = null;
    byte [] contextData = null;
    int defaultSetting = 4;
    boolean hasFlag = false;
    String flagText = "";
    /**
     * Context flags byte, sign-extended from contextData[0] by setContextData and reset; the
     * context tests read its bits.
     */
    int flags = 0;

    // Header data
    byte  measurementFlags;  // 0
    short sequenceNumber;    // 1,2
    int year, month, day;    // 3,4    // 5,6,7
    int hour, minute, second;

    // Glucose Data
    int glucoseValue;        // 10,11
    int sampleType; 		 // 12, bits 0-3
    int sampleLocation; 	 // 12, bits 4-7

    // Status Data
    short statusFlags;

    // Context Data
    int contextSequence  = 0;
    int extendedFlags    = 0;
    int medicationId     = 0;
    int medicationAmount = 0;
    /**
     * Stays 4 when no meal context arrives. Only 2 makes afterMeal 1, and 5 forces timezone 7.
     */
    int mealType         = 4;
    int testerType       = 0;
    int healthType       = 0;
    int carbohydrateAmount= 0;
    int carbohydrateType = 0;
    int exerciseIntensity= 0;
    int exerciseDuration = 0;
    int hba1c            = 0;

    // for UI extra value
    int readCount        = 0;
    int timezone         = 0;
    int afterMeal        = 0;
    int extraValue       = 0;
    int statusCode	 	 = 0;

    // Value in mg/dL
    public static int mmolToMgDl(float mmolvalue) {
        return AppLog.toInt(mmolvalue * 18.0f);
    }

    /**
     * Reads past the flags byte and the little-endian sequence number at bytes 1-2. Before each
     * optional block, bytePosition points at the last byte consumed, so each block starts by
     * stepping forward. Blocks run in the order extended flags, medication, meal, tester,
     * carbohydrate, exercise, HbA1c, and only those whose flag bit is set take up bytes. With
     * flags 0x02 (meal only), the position goes from 2 to 3 and mealType is byte 3.
     */
    private boolean parseContextData() {
        try {
            int bytePosition = 2;
            if (contextData == null) return false;

            // Parse context values --------------------------------
            contextSequence = (contextData[1]& 0xff) | ((contextData[2] & 0xff) << 8);
            if (hasExtendedFlags()==1) {
                bytePosition = 3;
                extendedFlags = contextData[bytePosition];
             }
            if (hasMedicationContext()==1) {
                bytePosition++;
                medicationId = contextData[bytePosition];
                bytePosition++;
                // The two-byte little-endian amount follows the id; the trailing step leaves the
                // position on its high byte.
                medicationAmount = (contextData[bytePosition] & 0xff) | ((contextData[bytePosition + 1] & 0xff) << 8);
                bytePosition++;
            }
            if (hasMealContext()==1) {
                bytePosition++;
                mealType = contextData[bytePosition];
                updateAfterMeal();
            }
            if (hasTesterContext()==1){
                bytePosition++;
                testerType  = contextData[bytePosition];
                bytePosition++;
                healthType  = contextData[bytePosition];
            }
            if (hasCarbohydrateContext()==1){
                bytePosition++;
                // The amount comes first and the type byte after it, so the position jumps two to
                // land on the type.
                carbohydrateAmount = (contextData[bytePosition] & 0xff)|((contextData[bytePosition + 1] & 0xff) << 8);
                bytePosition += 2;
                carbohydrateType = contextData[bytePosition];
            }
            if (hasExerciseContext()==1){
                bytePosition++;
                exerciseIntensity = contextData[bytePosition];
                bytePosition++;
                exerciseDuration = (contextData[bytePosition] & 0xff) |
                                   ((contextData[bytePosition + 1] & 0xff) << 8);
                bytePosition++;
            }
            if (hasHbA1cContext()==1){
                bytePosition++;
                hba1c = (contextData[bytePosition] & 0xff) | ((contextData[bytePosition+1] & 0xff) << 8);
            }
        } catch (Exception ex) {
            // Very bad if the context parser hits an exception!
            ex.printStackTrace();
        }
        // A caught exception also reaches this line, so a short packet returns true. Fields read
        // before the failure are kept and the rest hold their previous values. Only missing
        // context bytes give false.
        return true;
    }

    /**
     * The header has flags at byte 0, a little-endian sequence number at 1-2 and the year at 3-4.
     * Month, day, hour, minute and second take one byte each at 5-9. Concentration and status then
     * come from fixed offsets. An index past the end returns false, and the fields set up to that
     * point keep their values.
     */
    private boolean parseMeasurementData() {
        if (measurementData == null) return  false;
        try {
            int bytePosition = 0;

            // Parse header values ----------------------------------
            measurementFlags = measurementData[bytePosition]; bytePosition++;
            // Cast to short, so sequence numbers above 32767 come back negative from
            // getSequenceNumber.
            sequenceNumber   = (short)((measurementData[bytePosition] & 0xff) |
                    ((measurementData[bytePosition + 1] & 0xff) << 8)); bytePosition += 2;

            year = (short) ((measurementData[bytePosition] & 0xff) |
                    ((measurementData[bytePosition + 1] & 0xff) << 8));
            bytePosition += 2;

            month = measurementData[bytePosition]; bytePosition++;
            day = measurementData[bytePosition]; bytePosition++;
            hour = measurementData[bytePosition]; bytePosition++;
            minute = measurementData[bytePosition]; bytePosition++;
            second = measurementData[bytePosition];

            // Built before the concentration is read, so the timestamp stays set even if a later
            // offset fails.
            timestamp = buildTimestamp(String.valueOf(year), String.valueOf(month), String.valueOf(day), String.valueOf(hour),String.valueOf(minute));

            // Parse measurement values --------------------------------
            if (hasConcentration() == 1) {
                // Keeps the low 12 bits of the little-endian pair: bytes 0x37 and 0xB0 form
                // 0xB037, which gives 0x037, that is 55.
                glucoseValue = (short)((measurementData[10] & 0xff) |
                                      ((measurementData[11] & 0xff) << 8))& 0x0fff;

                // The raw value is taken as tenths of mmol/L: 55 becomes 5.5 and then 99 mg/dL.
                if (getUnit() == GlucoseUnit.MMOL_L) {
                    //mg変換いれとく
                    glucoseValue = mmolToMgDl(glucoseValue/10.0f);
                }
                // Type is the low nibble of byte 12 and location the high one: 0x51 gives type 1
                // and location 5.
                sampleType     = measurementData[12] & 0x0f;
                sampleLocation = (measurementData[12] & 0xf0) >> 4;
                AppLog.log("Onyx sampleLocation()" + sampleLocation);
                validateSample();

                if (hasStatus() == 1) {
                    statusFlags = (short)(measurementData[13] |
                                         (measurementData[14] << 8));
                    parseStatusFlags();
                }

            }
            // Some meters send only the status bits without a concentration.
            else if  (hasStatus() == 1) {
                statusFlags = (short)((measurementData[10] & 0xff) | ((measurementData[11] & 0xff) << 8));
                parseStatusFlags();
            }

            if (getUnit() == GlucoseUnit.MMOL_L) {
            }

            // Runs after the unit conversion, so the sentinels are never rescaled.
            if (getLowFlag() == 1) {
                glucoseValue = LOW_VALUE;
            }
            if (getHighFlag() == 1) {
                glucoseValue = HIGH_VALUE;
            }
        } catch (Exception ex) {
            AppLog.log("ERROR: Canot read data from Glucose measurement device");
            return false;
        }
        return true;
    }

    /**
     * Returns bit 5 as 0 or 1. A status of 0x0060 gives 1 here and also 1 from getLowFlag, which
     * reads bit 6.
     */
    public int getHighFlag() {
        return (statusFlags & 0x20) >> 5;
    }

    public int getLowFlag() {
        return (statusFlags & 0x40) >> 6;
    }

    // Set flag for hi or lo glucose reading
    private void parseStatusFlags() {

        //  Bit 6=LOW，Bit 5=HIGH
        byte LowBat = (byte)((statusFlags & 0x40) >> 6);
        byte HighBat = (byte)((statusFlags & 0x20) >> 5);

        // hasFlag is cleared on each call, but flagText changes only when a bit is set, so read
        // flagText only while hasFlag is true.
        hasFlag = false;
        if      (HighBat == 1) { hasFlag = true; flagText = HIGH_FLAG; }
        else if (LowBat == 1)  { hasFlag = true; flagText = LOW_FLAG; }
    }

    /**
     * Each test returns one context flag bit as 0 or 1: bit 0 medication, 1 meal, 2 tester, 3
     * carbohydrate, 4 exercise, 6 HbA1c, 7 extended flags.
     */
    int hasMedicationContext() {
        return (flags & 1);
    }

    int hasMealContext() {
        return ((flags & 2) >> 1);
    }

    int hasCarbohydrateContext() {
        return ((flags & 8) >> 3);
    }

    int hasExerciseContext() {
        return ((flags & 16) >> 4);
    }

    int hasTesterContext() {
        return ((flags & 4) >> 2);
    }

    int hasHbA1cContext() {
        return ((flags & 64) >> 6);
    }

    int hasExtendedFlags() {
        return ((flags & 128) >> 7);
    }

    private int hasStatus() {
        return ((measurementFlags & 8) >> 3);
    }

    private int hasConcentration() {
        return ((measurementFlags & 2) >> 1);
    }

    public int hasContextData() {
        return ((measurementFlags & 16) >> 4);
    }

    /**
     * Creates the TimeZoneRecord and loads its five bounds on first use only, and reset leaves
     * both cached. Any exception is logged and gives 0. With afterMeal 1, zones 1, 3 and 5 move to
     * 2, 4 and 6, so zone 3 at 1230 becomes 4.
     */
    private int calcTimezone(int hhmm, int syokugo) {
        int result;
        try {
            if (timezoneCalculator == null) {
                timezoneCalculator = new TimeZoneRecord();
            }
            if (timezoneParams == null) {
                timezoneParams = new int[5];
                timezoneCalculator.loadZoneBounds(timezoneParams);
            }
            result = timezoneCalculator.getZoneByTime(hhmm, syokugo, timezoneParams);
        } catch (Exception ex) {
            AppState.logError("GetTimeZone err. msg=" + ex.getMessage());
            return 0;
        }
        // After a meal, move on to the following timezone
        if (result == 1 && syokugo == 1) {
            result = 2;
        } else if (result == 3 && syokugo == 1) {
            result = 4;
        } else if (result == 5 && syokugo == 1) {
            result = 6;
        }
        return result;
    }

    /**
     * Only mealType 2 counts as after a meal; every other value, including the default 4, gives 0.
     */
    private void updateAfterMeal() {
        switch (mealType) {
            case 1:
                afterMeal = 0;
                break;
            case 2:
                afterMeal = 1;
                break;
            default:
                afterMeal = 0;
                break;
        }
    }

    private GlucoseUnit getUnit() {
        // bit 2 = 0 mg/dL
        //bit 2 = 1 mmol/L
        byte mgdl = (byte)((measurementFlags & 4) >> 2);
        GlucoseUnit unit = GlucoseUnit.MG_DL;
        if (mgdl == 0) {
            unit = GlucoseUnit.MG_DL;
        } else{
            unit = GlucoseUnit.MMOL_L;
        }
        return unit;
    }

    /**
     * Bit 1 of the extended flags, which stay 0 unless the context carried flag bit 7.
     */
    public int hasSensorError(){
        int flag = (extendedFlags & 2) >> 1; // check for bit1
        return flag;
    }

    String timestamp;

    public String getTimestamp(){
        return timestamp;
    }

    public short getSequenceNumber(){
        return sequenceNumber;
    }

    public String getDeviceName(){
        return deviceName;
    }

    public int getAfterMeal(){
        return afterMeal;
    }
    public int getSensorError(){
        return hasSensorError();
    }

    public int getTimezone(){
        updateTimezone();
        return timezone;
    }

    public int getGlucoseValue(){
        return this.glucoseValue;
    }

    /**
     * Returns yyMMddHHmm, without seconds, only when the year has four digits and the result is
     * ten characters long; otherwise it returns an empty string. Month 3, day 7, hour 9 and minute
     * 5 add 03, 07, 09 and 05. A part longer than two characters, such as a byte read as -12,
     * makes the result empty.
     */
    private String buildTimestamp(String y, String m, String d, String h, String min) {
        String strYear = y;

        // append 0 to month if it has one digit
        String strMonth = m;
        if(m.length() == 1) strMonth = "0" + m;

        // append 0 to day if it has one digit
        String strDay = d;
        if(d.length() == 1) strDay = "0" + d;


        // append 0 to h if it has one digit
        String strHour = h;
        if(h.length() == 1) strHour = "0" + h;

        // append 0 to min if it has one digit
        String strMinute = min;
        if(min.length() == 1) strMinute = "0" + min;

        if (strYear.length() == 4) {
            String strTimestamp = strYear.substring(2,strYear.length()) + strMonth + strDay + strHour + strMinute;

            if (strTimestamp.length()==10){
                return strTimestamp;
            }
        }
        return "";
    }

    public int getMonth(){
        return month;
    }

    public int getYear(){
        return year;
    }

    public int getDay(){
        return day;
    }

    public int getHour(){
        return hour;
    }

    public int getMinute(){
        return minute;
    }

    /**
     * Copies the array, so later changes by the caller do not reach the parse. A null argument is
     * ignored and earlier data is kept, while a zero-length array throws at index 0.
     */
    public void setMeasurementData(byte[] newData) {
        if (newData == null) return;
        measurementData = newData.clone();
        measurementFlags = measurementData[0];
    }

    public void setContextData(byte[] newData) {
        if (newData == null) return;
        contextData = newData.clone();
        flags = contextData[0];
    }

    public void setReadCount(int count){
        readCount = count;
    }

    public void setDeviceName(String name){
        deviceName = name;
    }

    public void updateTimezone() {
        try {
            int currentTime = hour * 100 + minute;
            timezone = calcTimezone(currentTime, afterMeal);
            // Meal type 5 always uses timezone 7
            if (mealType == 5) {
                timezone = 7;
            }
            AppLog.log("Timezone=" + timezone);
            AppLog.log("Syokuogo=" + afterMeal);
           } catch (Exception ex) {
            AppLog.log("setTimezone err. msg=" + ex.getMessage());
        }
    }

    // reset object instance members /////////////////////////////////

    public void reset() {
        // Clears the parsed header, status and context fields for reuse. The raw byte arrays, the
        // date and time fields, timestamp, glucoseValue, readCount and deviceName are kept.
        measurementFlags = 0;
        sequenceNumber = 0;
        sampleType = 0;
        sampleLocation = 0;
        statusFlags = 0;

        defaultSetting = 4;
        hasFlag = false;
        flagText = "";
        // Re-read from the kept context bytes so the context tests stay in step with them.
        flags = (contextData != null) ? contextData[0] : 0;

        contextSequence  = 0;
        extendedFlags    = 0;
        medicationId     = 0;
        medicationAmount = 0;
        mealType         = 4;
        testerType       = 0;
        healthType       = 0;
        carbohydrateAmount = 0;
        carbohydrateType   = 0;
        exerciseIntensity  = 0;
        exerciseDuration   = 0;
        hba1c              = 0;
        timezone		   = 0;
        afterMeal          = 0;
        extraValue         = 0;
        statusCode		   = 0;
        pendingCode		   = 0;
        resultType         = 0;
    }

    int resultType;
    int pendingCode;
    private TimeZoneRecord timezoneCalculator;

    public  int getStatusCode() {
        return statusCode;
    }

    public int getExtendedStatus() {
        return getExtendedFlag();
    }

    private int[] timezoneParams;

    public int getExtendedFlag() {
        return (extendedFlags & 4) >> 2; // check for bit2
    }

    /**
     * Sets 2 for high and 1 for low. With neither bit set, it returns the earlier value, which is
     * 0 until set or after reset.
     */
    public int getResultType() {
        if (getHighFlag() == 1) {
            resultType = 2; // result more than highlimit
        } else if (getLowFlag() == 1) {
            resultType = 1; // result less than lowlimit
        }
        return resultType;
    }

    /**
     * Stores 1 in statusCode when the sample type is 10 or the location is 4, otherwise 0, and
     * returns whether it stored 1. Type 10 with location 1 gives 1, and type 1 with location 5
     * gives 0.
     */
    public  boolean validateSample() {
        int errFlag = 1;
        if ((sampleType != 10) && (sampleLocation != 4)) { errFlag = 0; }
        setStatusCode(errFlag);
        return errFlag != 0;
    }

    public void setStatusCode(int cd)
    {
        statusCode = cd;
    }

    /**
     * setMeasurementData must be called first. When measurement flag bit 4 is set but no context
     * bytes were given, the whole parse fails. readCount rises by one on each success and reset
     * does not clear it.
     */
    public boolean parse(){
       if (measurementData == null ) return  false;
       if (parseMeasurementData()==false) return false;
       if (hasContextData()==1) {
            if (parseContextData()==false) return false;
        }
        readCount = readCount + 1;
        return true;
    }

}
