package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Detects pedometer {@link PedometerEx950} and reads its ID and clock.
 */
public class PedometerEx950Detector extends NfcDynamicTagDetector {

    @Override
    protected Class getTagClass() {
        return PedometerEx950.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return detectDevice(tag, PedometerEx950.IDM_MATCH, PedometerEx950::new, true);
    }
}
