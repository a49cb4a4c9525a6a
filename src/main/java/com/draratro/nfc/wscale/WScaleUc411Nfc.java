/*
 * Tag type for the UC-411NFC scale, which WScaleUc411NfcDetector builds from the dynamic tag when
 * detectDevice accepts IDM_MATCH.
 */
package com.draratro.nfc.wscale;

import com.draratro.nfc.NfcDeviceTag;
import com.draratro.nfc.NfcDynamicTag;

/**
 * Weighing scale UC-411NFC.
 *
 * @see WScaleUc411NfcDetector
 */
public class WScaleUc411Nfc extends NfcDeviceTag implements WeighingScale {

    /**
     * Pattern given to detectDevice; only its last byte, 0x82, sets it apart from the UC-324NFC
     * and WT-B100-DZ patterns.
     */
    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, (byte) 0x82};

    protected WScaleUc411Nfc(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "UC-411NFC";
    }
}
