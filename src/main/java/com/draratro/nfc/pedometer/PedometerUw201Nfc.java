/*
 * Ties one pedometer model to the shared DynamicPedometer reading code, adding only its display
 * name and the ID bytes that identify it.
 */
package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;

/**
 * Pedometer UW201NFC.
 *
 * @see PedometerUw201NfcDetector
 */
public class PedometerUw201Nfc extends DynamicPedometer {

    /**
     * It matches the sibling models' tables except in the last byte, so changing that byte changes
     * which device is recognised.
     */
    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x34};

    protected PedometerUw201Nfc(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "UW201NFC";
    }
}
