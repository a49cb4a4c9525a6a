package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * <p>
 * This class is a detector class for the Pedometer Uw-201NFC material.<br>
 * An instance of "PedometerUw201Nfc" class is returned by the "detect()" method of this class.
 * </p>
 * 
 * @see PedometerUw201Nfc
 * 
 */
public class PedometerUw201NfcDetector extends NfcDynamicTagDetector {
    private static final String TAG = "PedometerUw201NfcDetector";
    
    /**
     * Step data will be read by detect function.
     *
     * @see PedometerUw201Nfc#readStepData()
     */
    public static final int READ_STEP_DATA = 1;
    
    /**
     * Daily data will be read by detect function.
     *
     * @see PedometerUw201Nfc#readDailyData()
     */
    public static final int READ_DAILY_DATA = 2;
    
    /**
     * Hourly data will be read by detect function.<br>
     * PedometerUw201Nfc#readHourlyData(int) will be called as 
     * <code> readHourlyData(1).</code>
     */
    public static final int READ_HOURLY_DATA = 3;
    
    /**
     * All hourly data will be read by detect function.<br>
     * PedometerUw201Nfc#readHourlyData(int) will be called as
     * <code> readHourlyData(8).</code>
     *
     * @see PedometerUw201Nfc#readHourlyData(int)
     */
    public static final int READ_ALL_HOURLY_DATA = 4;
    
    /**
     * Long daily data will be read by detect function.
     *
     * @see PedometerUw201Nfc#readLongDailyData(int,boolean)
     */
    public static final int READ_LONG_DAILY_DATA = 5;
    
    /**
     * None of pedometer data will be read by detect function.
     */
    public static final int READ_NONE = 0;
    
    /**
     * The read type chosen at construction. detect() reads only for the five READ_ values other
     * than READ_NONE, so any other number reads nothing.
     */
    private int mReadType = READ_STEP_DATA;
    /**
     * Used only for READ_LONG_DAILY_DATA. The three-argument constructor keeps it within 10 to 91,
     * and the other constructors leave it at 91.
     */
    private int mReadNDays = 91;
    private boolean mReadJogging = false;
    
    /**
     * Creates new instance.
     * 
     * The default constructor is equivalent to the constructor with the argument PedometerUw201NfcDetector#READ_STEP_DATA.
     *
     * @see PedometerUw201NfcDetector#READ_STEP_DATA
     * @see PedometerUw201NfcDetector#PedometerUw201NfcDetector(int type)
     * @see PedometerUw201NfcDetector#PedometerUw201NfcDetector(int type, int nDays, boolean jogging)
     */
    public PedometerUw201NfcDetector() {
        this(READ_STEP_DATA);
    }
    
    /**
     * Creates new instance.
     * 
     * When this constructor is specified "type" by the READ_XXXX number of the argument, the detect function will be read the data of that type.
     *
     * @param type The type of data to be read from the target by detect function.
     *        It should be one of PedometerUw201NfcDetector#READ_NONE, #READ_STEP_DATA, #READ_DAILY_DATA,
     *        #READ_HOURLY_DATA, #READ_ALL_HOURLY_DATA and #READ_LONG_DAILY_DATA.
     *
     * @see PedometerUw201NfcDetector#READ_NONE
     * @see PedometerUw201NfcDetector#READ_STEP_DATA
     * @see PedometerUw201NfcDetector#READ_DAILY_DATA
     * @see PedometerUw201NfcDetector#READ_HOURLY_DATA
     * @see PedometerUw201NfcDetector#READ_ALL_HOURLY_DATA
     * @see PedometerUw201NfcDetector#READ_LONG_DAILY_DATA
     * @see PedometerUw201NfcDetector#PedometerUw201NfcDetector(int type, int nDays, boolean jogging)
     */
    public PedometerUw201NfcDetector(int type) {
        // The type is stored without a range check, so a value outside the READ_ constants acts
        // like READ_NONE.
        mReadType = type;
    }
    
    /**
     * Creates new instance.
     * 
     * When this constructor is specified "type" as {@link PedometerUw201NfcDetector#READ_LONG_DAILY_DATA},
     * the detect function will be call {@link PedometerUw201Nfc#readLongDailyData(int,boolean)} using the value of the "nDays" and "jogging".
     *
     * @param type The type of data to be read from the target by detect function.
     *        It should be one of PedometerUw201NfcDetector#READ_NONE, #READ_STEP_DATA, #READ_DAILY_DATA,
     *        #READ_HOURLY_DATA, #READ_ALL_HOURLY_DATA and #READ_LONG_DAILY_DATA.
     * @param nDays The number of days to read pedometer data. "nDays" < "10" or "nDays" > "91" 
     *        will throw IllegalArgumentException.
     * @param jogging The jogging flag passed to readLongDailyData.
     *
     * @see PedometerUw201NfcDetector#READ_NONE
     * @see PedometerUw201NfcDetector#READ_STEP_DATA
     * @see PedometerUw201NfcDetector#READ_DAILY_DATA
     * @see PedometerUw201NfcDetector#READ_HOURLY_DATA
     * @see PedometerUw201NfcDetector#READ_ALL_HOURLY_DATA
     * @see PedometerUw201NfcDetector#READ_LONG_DAILY_DATA
     * @see PedometerUw201NfcDetector#PedometerUw201NfcDetector(int type)
     */
    public PedometerUw201NfcDetector(int type, int nDays, boolean jogging) {
        // Both ends are inclusive: 10 and 91 are accepted, while 9 and 92 throw.
        if (nDays < 10 || nDays > 91) {
            throw new IllegalArgumentException();
        }
        mReadType = type;
        mReadNDays = nDays;
        mReadJogging = jogging;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        NfcLog.d(TAG, "detect");
        // The cast assumes the base detector returns an NfcDynamicTag or null. Null means there is
        // nothing for this detector to examine.
        NfcDynamicTag dynamic = (NfcDynamicTag) super.detect(tag);
        if (dynamic == null) {
            return null;
        }
        // A dynamic tag whose IDm does not match is returned unchanged below.
        if (matchIdm(dynamic, PedometerUw201Nfc.IDM_MATCH)) {
            // UW-201NFC detected
            int readType = mReadType;
            PedometerUw201Nfc tagObj = new PedometerUw201Nfc(dynamic);
            // Listeners are called before any read, so they run even when the read below fails.
            callTagDetected(tagObj);

            // By default there is read Step data operation
            try {
                // The hourly reads pass 1 or 8. READ_NONE and unknown types match no branch and
                // read nothing.
                if (readType == READ_STEP_DATA) {
                    tagObj.readStepData();
                } else if (readType == READ_DAILY_DATA) {
                    tagObj.readDailyData();
                } else if (readType == READ_HOURLY_DATA) {
                    tagObj.readHourlyData(1);
                } else if (readType == READ_ALL_HOURLY_DATA) {
                    tagObj.readHourlyData(8);
                } else if (readType == READ_LONG_DAILY_DATA) {
                    tagObj.readLongDailyData(mReadNDays, mReadJogging);
                }
            } catch (NfcTagException e) {
                // A failed read is only logged and the tag object is still returned, so the return
                // value does not show whether data was read.
                NfcLog.d(TAG, "Error:" + e);
            }
            return tagObj;
        }
        return dynamic;
    }

    @Override
    protected Class getTagClass() {
        return PedometerUw201Nfc.class;
    }
}
