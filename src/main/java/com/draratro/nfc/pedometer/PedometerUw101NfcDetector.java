package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Detects pedometer {@link PedometerUw101Nfc} and reads its ID and clock.
 */
public class PedometerUw101NfcDetector extends NfcDynamicTagDetector {

    @Override
    protected Class getTagClass() {
        return PedometerUw101Nfc.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return detectDevice(tag, PedometerUw101Nfc.IDM_MATCH, PedometerUw101Nfc::new, true);
    }
}
