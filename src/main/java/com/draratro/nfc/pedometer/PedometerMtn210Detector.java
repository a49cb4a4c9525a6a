package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Detects pedometer {@link PedometerMtn210} and reads its ID and clock.
 */
public class PedometerMtn210Detector extends NfcDynamicTagDetector {

    @Override
    protected Class getTagClass() {
        return PedometerMtn210.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return detectDevice(tag, PedometerMtn210.IDM_MATCH, PedometerMtn210::new, true);
    }
}
