/*
 * Ties one pedometer model to the shared DynamicPedometer reading code, adding only its display
 * name and the ID bytes that identify it.
 */
package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;


/**
 * Pedometer FS700.
 *
 * @see PedometerFs700Detector
 */
public class PedometerFs700 extends DynamicPedometer {

    /**
     * PedometerFs700Detector passes this to detectDevice; it matches the sibling models' tables
     * except in the last byte.
     */
    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x37};

    protected PedometerFs700(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "FS700";
    }
}
