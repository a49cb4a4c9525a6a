/*
 * A device tag told apart only by its IDm pattern. The mailbox exchange and ID and clock reading
 * are inherited; this class adds just a fixed device name.
 */
package com.draratro.nfc.bpmonitor;

import com.draratro.nfc.NfcDeviceTag;
import com.draratro.nfc.NfcDynamicTag;

/**
 * Blood pressure monitor UA-772NFC.
 *
 * @see BpMonitorUa772NfcDetector
 */
public class BpMonitorUa772Nfc extends NfcDeviceTag implements BloodPressureMonitor {

    /**
     * matchIdm compares these six bytes with IDm bytes 2 to 7, leaving the first two unchecked;
     * only the last byte differs from the other monitor's pattern.
     */
    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, (byte) 0x71};

    protected BpMonitorUa772Nfc(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "UA-772NFC";
    }
}
