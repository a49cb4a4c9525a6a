package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Detects pedometer {@link PedometerFs500A} and reads its ID and clock.
 */
public class PedometerFs500ADetector extends NfcDynamicTagDetector {

    @Override
    protected Class getTagClass() {
        return PedometerFs500A.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return detectDevice(tag, PedometerFs500A.IDM_MATCH, PedometerFs500A::new, true);
    }
}
