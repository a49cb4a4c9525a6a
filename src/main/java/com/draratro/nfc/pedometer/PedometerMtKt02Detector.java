package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * Detector class for MT_KT02. Only MT_KT02 is detected by this class. Even if the
 * other devices having FeliCa function are touched to Android device, detect() does nothing.
 */
public class PedometerMtKt02Detector extends NfcDynamicTagDetector {
    private static final String TAG = "PedometerMtKt02Detector";
    /**
     * mMaxDays is not range-checked. The default constructor passes 0, and the value goes to
     * readStepData as is.
     */
    private int mReadType, mMaxDays;

    @Override
    protected Class getTagClass() {
        return PedometerMtKt02.class;
    }

    /**
     * Create a PedometerMtKt02Detector instance for default reading type.
     */
    public PedometerMtKt02Detector() {
        this(READ_STEP_DATA, 0);
    }

    /**
     * Create a PedometerMtKt02Detector instance for specified reading type and max days to read
     *
     * @param readType reading type
     * @param maxDays maximum number of days to read
     */
    public PedometerMtKt02Detector(int readType, int maxDays) {
        mReadType = readType;
        mMaxDays = maxDays;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        NfcLog.d(TAG, "detect");
        NfcDynamicTag dynamicTag = (NfcDynamicTag) super.detect(tag);
        if (dynamicTag == null) {
            return null;
        }
        if (NfcDynamicTagDetector.matchIdm(dynamicTag, PedometerMtKt02.IDM_MATCH)) {
            PedometerMtKt02 Kt02 = new PedometerMtKt02(dynamicTag);
            // Listeners are notified before any read, so they get the tag even if the read below
            // fails.
            callTagDetected(Kt02);
            try {
                if (mReadType == READ_STEP_DATA) {
                    Kt02.readStepData(mMaxDays, false);
                } else if (mReadType == READ_HOURLY_DATA) {
                    // Hourly mode is the same step-data read with the second argument set to true.
                    Kt02.readStepData(mMaxDays, true);
                }
            } catch (NfcTagException e) {
                NfcLog.d(TAG, "Error:" + e);
            }
            return Kt02;
        } else {
            return dynamicTag;
        }
    }

    /**
     * Constant for reading nothing.
     */
    public static final int READ_NONE = 0;
    /**
     * Constant for reading step data.
     */
    public static final int READ_STEP_DATA = 1;
    /**
     * Constant for reading hourly data.
     */
    public static final int READ_HOURLY_DATA = 2;
}
