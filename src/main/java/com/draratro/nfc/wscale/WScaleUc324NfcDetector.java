package com.draratro.nfc.wscale;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Detects the weighing scale {@link WScaleUc324Nfc} and reads its ID and clock.
 */
public class WScaleUc324NfcDetector extends NfcDynamicTagDetector {

    @Override
    protected Class getTagClass() {
        return WScaleUc324Nfc.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return detectDevice(tag, WScaleUc324Nfc.IDM_MATCH, WScaleUc324Nfc::new, true);
    }
}
