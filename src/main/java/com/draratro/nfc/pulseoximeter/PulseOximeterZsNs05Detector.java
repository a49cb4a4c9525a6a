package com.draratro.nfc.pulseoximeter;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

import java.util.Calendar;

/**
 * <p>
 * This is the detector class for the pulse oximeter ZS-NS05.<br>
 * An instance of "PulseOximeterZsNs05" class is returned by "detect()" method of this class.
 * </p>
 * 
 * @see PulseOximeterZsNs05
 * 
 */
public class PulseOximeterZsNs05Detector extends NfcDynamicTagDetector {
    private static final String TAG = "PulseOximeterZsNs05Detector";

    /**
     * Data will be read by executing detect function.
     *
     * @see PulseOximeterZsNs05#readPulseOximeterData()
     */
    public static final int READ_DATA = 1;
    /**
     * The latest data will be read by executing detect function.
     * 
     * @see PulseOximeterZsNs05#readPulseOximeterData(int, int, int, Calendar, boolean, boolean)
     */
    public static final int READ_NEWEST_DATA = 2;
    /**
     * No data will be read by executing detect function.
     */
    public static final int READ_NONE = 0;

    /**
     * This is READ_DATA unless a constructor sets otherwise; the four-argument constructor always
     * forces READ_DATA.
     */
    private int mReadType = READ_DATA;

    /**
     * These four fields describe the last data already read. mDate stays null unless the
     * four-argument constructor ran, and detect() uses that null to choose the no-argument read.
     */
    private int mSequenceNum = 0;
    private int mSpO2 = 0;
    private int mPulseRate = 0;
    private Calendar mDate = null;
    
    /**
     * Parameterless constructor. In this case data is read from the
     * target at the time of detect method execution.
     * 
     * The default constructor is as same as the following.<br>
     * PulseOximeterZsNs05Detector(int readType = {@link PulseOximeterZsNs05Detector#READ_DATA})
     * 
     * @see PulseOximeterZsNs05Detector#READ_DATA
     */
    public PulseOximeterZsNs05Detector() {
    }
    
    /**
     * In this constructor, you can specify what type of data should be read from the target during
     * detect function execution by setting readType = READ_XXXX.
     *
     * @param readType Type of data the detect function reads from the target.
     *            One of {@link #READ_NONE}, {@link #READ_DATA} and {@link #READ_NEWEST_DATA}.
     * @see PulseOximeterZsNs05Detector#READ_NONE
     * @see PulseOximeterZsNs05Detector#READ_DATA
     * @see PulseOximeterZsNs05Detector#READ_NEWEST_DATA
     */
    public PulseOximeterZsNs05Detector(int readType) {
        // Not range checked; any value other than READ_DATA or READ_NEWEST_DATA makes detect()
        // read nothing.
        mReadType = readType;
    }
    
    /**
     * In this constructor, you can specify the latest data already read from the target,
     * which is passed on when data is read during detect function execution.
     * 
     * Note: If the following parameter are out of range, the IllegalArgumentException (RuntimeException) is thrown.<br>
     * - sequenceNum => 0~65535<br>
     * - spO2 => 0~1000<br>
     * - pulseRate => 0~<br>
     * - dateTime => not null
     * 
     * @param sequenceNum The Sequence Number data of the latest data read from the target already.
     * @param spO2 The SpO2 (%) data value of the latest data read from the target already.
     * @param pulseRate The Pulse Rate (bpm) data value of the latest data read from the target already.
     * @param dateTime The date data of the latest data read from the target already.
     */
    public PulseOximeterZsNs05Detector(int sequenceNum, int spO2, int pulseRate, Calendar dateTime) {
        // The limits are inclusive: sequenceNum 0 to 65535, spO2 0 to 1000, and pulseRate 0 or
        // more.
        if (sequenceNum < 0 || sequenceNum > 65535) {
            throw new IllegalArgumentException();
        }
        if (spO2 < 0 || spO2 > 1000) {
            throw new IllegalArgumentException();
        }
        if (pulseRate < 0) {
            throw new IllegalArgumentException();
        }
        if (dateTime == null) {
            throw new IllegalArgumentException();
        }
        mReadType = READ_DATA;
        mSequenceNum = sequenceNum;
        mSpO2 = spO2;
        mPulseRate = pulseRate;
        // The Calendar is kept by reference, so changes the caller makes before detect() runs are
        // used in the read.
        mDate = dateTime;
    }
    
    /* Override */
    @Override
    protected NfcTag detect(NfcTag tag) {
        NfcLog.d(TAG, "detect");
        NfcDynamicTag dynamic = (NfcDynamicTag) super.detect(tag);
        if (dynamic == null) {
            return null;
        }
        if (matchIdm(dynamic, PulseOximeterZsNs05.IDM_MATCH)) {
            // ZS-NS05 FeliCa Plug detected
            PulseOximeterZsNs05 po = new PulseOximeterZsNs05(dynamic);
            // Listeners are called before any read, so they run even when the read below fails.
            callTagDetected(po);
            int readType = mReadType;
            if (readType == READ_DATA || readType == READ_NEWEST_DATA) {
                try {
                    if (readType == READ_NEWEST_DATA) {
                        // Zeros and a null date are the arguments this detector uses for a
                        // newest-data read; no stored baseline is passed.
                        po.readPulseOximeterData(0, 0, 0, null, false, false);
                    } else {
                        if (mDate != null) {
                            po.readPulseOximeterData(mSequenceNum, mSpO2, mPulseRate,
                                    mDate, true, false);
                        } else {
                            // No previously read data known
                            po.readPulseOximeterData();
                        }
                    }
                } catch (NfcTagException e) {
                    // Read errors are only logged and the object is still returned, so the caller
                    // gets no signal that the read failed.
                    NfcLog.d(TAG, "Error:" + e);
                }
            }
            return po;
        }
        return dynamic;
    }

    /* Override */
    @Override
    protected Class getTagClass() {
        return PulseOximeterZsNs05.class;
    }
}
