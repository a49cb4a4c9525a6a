package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Detects pedometer {@link PedometerFs750} and reads its ID and clock.
 */
public class PedometerFs750Detector extends NfcDynamicTagDetector {

    @Override
    protected Class getTagClass() {
        return PedometerFs750.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return detectDevice(tag, PedometerFs750.IDM_MATCH, PedometerFs750::new, true);
    }
}
