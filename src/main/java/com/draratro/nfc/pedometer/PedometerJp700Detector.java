package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * Detects pedometer {@link PedometerJp700}.
 *
 * @see com.draratro.nfc.pedometer.PedometerJp700
 */
public class PedometerJp700Detector extends NfcDynamicTagDetector {

    private static final String TAG = "PedometerJp700Detector";

    /**
     * Does not read tag content.
     */
    public final static int READ_NONE = 0;
    /**
     * Step data are read from the tag.
     */
    public final static int READ_STEP_DATA = 1;

    /**
     * Any value other than READ_STEP_DATA skips reading.
     */
    private int mReadType;

    /**
     * Constructs a PedometerJp700Detector which reads step data.
     */
    public PedometerJp700Detector() {
        this(READ_STEP_DATA);
    }

    /**
     * Constructs a PedometerJp700Detector.
     *
     * @param readType specifies whether and which kind of data to read
     */
    public PedometerJp700Detector(int readType) {
        super();
        mReadType = readType;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected Class getTagClass() {
        return PedometerJp700.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NfcTag detect(NfcTag originalTag) {
        NfcLog.d(TAG, "detect");

        // A null here means the base detector rejected the tag, and that null is passed on.
        NfcDynamicTag tag = (NfcDynamicTag) super.detect(originalTag);
        if (tag == null) {
            return null;
        }

        // Tags whose IDm matches none of the three patterns are returned unchanged as a generic
        // dynamic tag.
        if (matchIdm(tag, PedometerJp700.IDM_MATCH_J) || matchIdm(tag, PedometerJp700.IDM_MATCH_E) || matchIdm(tag, PedometerJp700.IDM_MATCH_U)) {
            PedometerJp700 pedometer = new PedometerJp700(tag);
            // Listeners are called before readStepData, so they see the step data still null.
            callTagDetected(pedometer);

            if (mReadType == READ_STEP_DATA) {
                try {
                    pedometer.readStepData();
                } catch (NfcTagException e) {
                    NfcLog.d(TAG, "Error:" + e);
                }
            }

            return pedometer;
        }

        return tag;
    }
}
