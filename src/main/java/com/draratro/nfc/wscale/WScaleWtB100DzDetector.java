package com.draratro.nfc.wscale;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Detects the weighing scale {@link WScaleWtB100Dz}.
 */
public class WScaleWtB100DzDetector extends NfcDynamicTagDetector {

    /**
     * Nothing is read from the scale.
     */
    public static final int READ_NONE = 0;

    /**
     * The scale's ID and clock are read.
     */
    public static final int READ_DATA = 1;

    private int mReadType;

    /**
     * @param readType {@link #READ_NONE} or {@link #READ_DATA}
     */
    public WScaleWtB100DzDetector(int readType) {
        mReadType = readType;
    }

    @Override
    protected Class getTagClass() {
        return WScaleWtB100Dz.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return detectDevice(tag, WScaleWtB100Dz.IDM_MATCH, WScaleWtB100Dz::new, mReadType == READ_DATA);
    }
}
