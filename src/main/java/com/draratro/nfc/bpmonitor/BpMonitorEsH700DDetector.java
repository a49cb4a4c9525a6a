package com.draratro.nfc.bpmonitor;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Detects the blood pressure monitor {@link BpMonitorEsH700D} and reads its ID and clock.
 */
public class BpMonitorEsH700DDetector extends NfcDynamicTagDetector {

    @Override
    protected Class getTagClass() {
        return BpMonitorEsH700D.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return detectDevice(tag, BpMonitorEsH700D.IDM_MATCH, BpMonitorEsH700D::new, true);
    }
}
