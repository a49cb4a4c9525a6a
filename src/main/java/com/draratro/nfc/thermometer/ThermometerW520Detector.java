package com.draratro.nfc.thermometer;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

import java.util.Calendar;

/**
 * <p>
 * This is the detector class for the thermometer.<br>
 * An instance of {@link com.draratro.nfc.thermometer.ThermometerW520 ThermometerW520} will be
 * returned by the {@link #detect(NfcTag) detect} method of this class.
 * </p>
 *
 * @see com.draratro.nfc.thermometer.ThermometerW520
 * @see com.draratro.nfc.thermometer.ThermometerW520#readThermometerData(Calendar)
 *
 */
public class ThermometerW520Detector extends NfcDynamicTagDetector {
    private static final String TAG = "ThermometerW520Detector";

    /**
     * Data will be read by detect function.
     *
     * @see ThermometerW520#readThermometerData()
     */
    public static final int READ_DATA = 1;
    /**
     * The latest data will be read by detect function.
     *
     * @see ThermometerW520#readThermometerData(Calendar)
     */
    public static final int READ_NEWEST_DATA = 2;
    /**
     * No data will be read by detect function.
     */
    public static final int READ_NONE = 0;

    private int mReadType = READ_DATA;
    /**
     * Date of the last data already read. Under READ_DATA, null makes detect() use the no-argument
     * read.
     */
    private Calendar mDateAfter = null;

    /**
     * Parameterless(default) constructor. In this case data is read out 
     * from the target at the time of detect method execution.<br>
     * 
     * The default constructor is as same as the following.<br>
     * ThermometerW520Detector(int type = {@link #READ_DATA})
     * 
     * @see #ThermometerW520Detector(int)
     */
    public ThermometerW520Detector() {
        // do nothing
    }
    
    /**
     * In this constructor, you can specify the type of data that should be read out from the target during detect function execution by using following parameters.
     * - {@link ThermometerW520Detector#READ_DATA READ_DATA}
     * - {@link ThermometerW520Detector#READ_NEWEST_DATA READ_NEWEST_DATA}
     * - {@link ThermometerW520Detector#READ_NONE READ_NONE}
     *
     * @param type Read type.
     * @see ThermometerW520Detector#ThermometerW520Detector()
     */
    public ThermometerW520Detector(int type) {
        // Not range checked; values other than READ_DATA and READ_NEWEST_DATA make detect() read
        // nothing.
        mReadType = type;
    }

    /**
     * In this constructor, you can specify the date/time of the data read last, which is passed on
     * when data is read at the time of the detect function execution.
     * The read type is {@link ThermometerW520Detector#READ_DATA READ_DATA}.
     * 
     * @param dateTime Date/time when the last data was read out from the target at the very last moment.
     * @see ThermometerW520Detector#ThermometerW520Detector(int)
     */
    public ThermometerW520Detector(Calendar dateTime) {
        // The read type stays READ_DATA. The Calendar is kept by reference, and passing null gives
        // the same result as the default constructor.
        mDateAfter = dateTime;
    }
    
    /* Override */
    @Override
    protected NfcTag detect(NfcTag tag) {
        NfcLog.d(TAG, "detect");
        NfcDynamicTag dynamic = (NfcDynamicTag) super.detect(tag);
        if (dynamic == null) {
            return null;
        }
        if (matchIdm(dynamic, ThermometerW520.IDM_MATCH)) {
            // W520 FeliCa Plug detected
            ThermometerW520 te = new ThermometerW520(dynamic);
            // Listeners are called before any read, so they run even when the read below fails.
            callTagDetected(te);
            int type = mReadType;
            if (type == READ_DATA || type == READ_NEWEST_DATA) {
                try {
                    if (type == READ_NEWEST_DATA) {
                        // A null date is what this detector passes for a newest-data read, even
                        // when mDateAfter is set.
                        te.readThermometerData(null);
                    } else {
                        if (mDateAfter != null) {
                            te.readThermometerData(mDateAfter);
                        } else {
                            // No date of previously read data known
                            te.readThermometerData();
                        }
                    }
                } catch (NfcTagException e) {
                    // Read errors are only logged, and the object is still returned.
                    NfcLog.d(TAG, "Error:" + e);
                }
            }
            return te;
        }
        return dynamic;
    }

    /* Override */
    @Override
    protected Class getTagClass() {
        return ThermometerW520.class;
    }
}
