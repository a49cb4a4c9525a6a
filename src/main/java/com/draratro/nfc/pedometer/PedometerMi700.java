/*
 * Ties one pedometer model to the shared DynamicPedometer reading code, adding only its display
 * name and the ID bytes that identify it.
 */
package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;

/**
 * Pedometer MI700.
 *
 * @see PedometerMi700Detector
 */
public class PedometerMi700 extends DynamicPedometer {

    /**
     * It matches the sibling models' tables except in the last byte, so changing that byte changes
     * which device is recognised.
     */
    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x31};

    protected PedometerMi700(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "MI700";
    }
}
