/*
 * Ties one pedometer model to the shared DynamicPedometer reading code, adding only its display
 * name and the ID bytes that identify it.
 */
package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;


/**
 * Pedometer MTN210.
 *
 * @see PedometerMtn210Detector
 */
public class PedometerMtn210 extends DynamicPedometer {

    /**
     * PedometerMtn210Detector passes this to detectDevice; it matches the sibling models' tables
     * except in the last byte.
     */
    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x33};

    protected PedometerMtn210(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "MTN210";
    }
}
