package com.draratro.nfc.bpmonitor;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Detects the blood pressure monitor {@link BpMonitorUa772Nfc} and reads its ID and clock.
 */
public class BpMonitorUa772NfcDetector extends NfcDynamicTagDetector {

    @Override
    protected Class getTagClass() {
        return BpMonitorUa772Nfc.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return detectDevice(tag, BpMonitorUa772Nfc.IDM_MATCH, BpMonitorUa772Nfc::new, true);
    }
}
