/*
 * Ties one pedometer model to the shared DynamicPedometer reading code, adding only its display
 * name and the ID bytes that identify it.
 */
package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;


/**
 * Pedometer FS500A.
 *
 * @see PedometerFs500ADetector
 */
public class PedometerFs500A extends DynamicPedometer {

    /**
     * PedometerFs500ADetector passes this to detectDevice; it matches the sibling models' tables
     * except in the last byte.
     */
    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x36};

    protected PedometerFs500A(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "FS500A";
    }
}
