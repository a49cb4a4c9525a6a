package com.draratro.nfc.thermometer;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * <p>
 * This is the detector class for the thermometer.<br>
 * An instance of {@link com.draratro.nfc.thermometer.ThermometerEtC215S ThermometerEtC215S} will be
 * returned by the {@link #detect(NfcTag) detect} method of this class.
 * </p>
 *
 * @see com.draratro.nfc.thermometer.ThermometerEtC215S
 * @see com.draratro.nfc.thermometer.ThermometerEtC215S#readThermometerData(int, int, Calendar,
 *      boolean, boolean)
 */
public class ThermometerEtC215SDetector extends NfcDynamicTagDetector {
    private static final String TAG = "ThermometerEtC215SDetector";

    /**
     * Data will be read by detect function.
     *
     * @see ThermometerEtC215S#readThermometerData()
     */
    public static final int READ_DATA = 1;
    /**
     * The latest data will be read by detect function.
     *
     * @see ThermometerEtC215S#readThermometerData(int, int, Calendar, boolean, boolean)
     */
    public static final int READ_NEWEST_DATA = 2;
    /**
     * No data will be read by detect function.
     */
    public static final int READ_NONE = 0;
    
    private int mReadType = READ_DATA;
    /**
     * Parameterless constructor.
     * Data will be read at the time of detect method execution.
     * 
     * The default constructor is as same as the following.
     * ThermometerEtC215SDetector(READ_DATA)
     * 
     * @see #ThermometerEtC215SDetector(int)
     */
    public ThermometerEtC215SDetector() { }
    
    /**
     * In this constructor, you can specify the type of data that should be read out from the target
     * device during the detect function execution by using one of the following parameter.<br>
     * - {@link #READ_NEWEST_DATA}<br>
     * - {@link #READ_DATA}<br>
     * - {@link #READ_NONE}<br>
     * 
     * @param type Read type.
     * @see #ThermometerEtC215SDetector()
     */
    public ThermometerEtC215SDetector(int type) {
        // Not range checked; values other than READ_DATA and READ_NEWEST_DATA make detect() read
        // nothing.
        mReadType = type;
    }

    /* Override */
    @Override
    protected NfcTag detect(NfcTag tag) {
        NfcLog.d(TAG, "detect");
        NfcDynamicTag dynamic = (NfcDynamicTag) super.detect(tag);
        if (dynamic == null) {
            return null;
        }
        if (matchIdm(dynamic, ThermometerEtC215S.IDM_MATCH)) {
            // ET-C215S FeliCa Plug detected
            ThermometerEtC215S te = new ThermometerEtC215S(dynamic);
            // Listeners are called before any read, so they run even when the read below fails.
            callTagDetected(te);
            int type = mReadType;
            if (type == READ_DATA || type == READ_NEWEST_DATA) {
                try {
                    if (type == READ_NEWEST_DATA) {
                        // Zeros and a null date are the arguments this detector uses for a
                        // newest-data read.
                        te.readThermometerData(0, 0, null, false, false);
                    } else {
                        te.readThermometerData();
                    }
                } catch (NfcTagException e) {
                    // Read errors are only logged, and the object is still returned either way.
                    NfcLog.d(TAG, "Error:" + e);
                }
            }
            return te;
        }
        // A tag whose IDm does not match is returned as the plain dynamic tag.
        return dynamic;
    }

    /* Override */
    @Override
    protected Class getTagClass() {
        return ThermometerEtC215S.class;
    }
}
