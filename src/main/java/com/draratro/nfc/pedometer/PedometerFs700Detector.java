package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Detects pedometer {@link PedometerFs700} and reads its ID and clock.
 */
public class PedometerFs700Detector extends NfcDynamicTagDetector {

    @Override
    protected Class getTagClass() {
        return PedometerFs700.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return detectDevice(tag, PedometerFs700.IDM_MATCH, PedometerFs700::new, true);
    }
}
