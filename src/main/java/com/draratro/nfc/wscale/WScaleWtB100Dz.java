/*
 * Tag type for the WT-B100-DZ scale, which WScaleWtB100DzDetector builds from the dynamic tag when
 * detectDevice accepts IDM_MATCH.
 */
package com.draratro.nfc.wscale;

import com.draratro.nfc.NfcDeviceTag;
import com.draratro.nfc.NfcDynamicTag;

/**
 * Weighing scale WT-B100-DZ.
 *
 * @see WScaleWtB100DzDetector
 */
public class WScaleWtB100Dz extends NfcDeviceTag implements WeighingScale {

    /**
     * Pattern given to detectDevice; only its last byte, 0x80, sets it apart from the UC-324NFC
     * and UC-411NFC patterns.
     */
    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, (byte) 0x80};

    protected WScaleWtB100Dz(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "WT-B100-DZ";
    }
}
