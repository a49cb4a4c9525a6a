/*
 * Selects the dynamic tag through the parent detector and checks its IDm against the meter's
 * pattern. On a match it announces the meter, then reads the readings; a failed read is only
 * logged, and the meter is still returned.
 */
package com.draratro.nfc.glucosemeter;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * Detects the glucose meter {@link GlucoseMeterMsFr201} and reads its readings.
 */
public class GlucoseMeterMsFr201Detector extends NfcDynamicTagDetector {

    private static final String TAG = "GlucoseMeterMsFr201Detector";

    @Override
    protected Class getTagClass() {
        return GlucoseMeterMsFr201.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        // The parent's detect yields only an NfcDynamicTag or null, so the cast holds.
        NfcDynamicTag dynamic = (NfcDynamicTag) super.detect(tag);
        if (dynamic == null || !matchIdm(dynamic, GlucoseMeterMsFr201.IDM_MATCH)) {
            // Returning the dynamic tag rather than null lets later detectors try their own
            // patterns on it.
            return dynamic;
        }
        GlucoseMeterMsFr201 meter = new GlucoseMeterMsFr201(dynamic);
        callTagDetected(meter);
        try {
            meter.readGlucoseData();
        } catch (NfcTagException e) {
            NfcLog.d(TAG, "Error:" + e);
        }
        return meter;
    }
}
