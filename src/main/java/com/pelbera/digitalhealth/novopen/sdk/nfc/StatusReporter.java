package com.pelbera.digitalhealth.novopen.sdk.nfc;

import java.util.EnumSet;
import java.util.Set;

/**
 * Bits of a dose record's status reporter. The pen's reporter bits carry no meaning the SDK
 * acts on, so none is named and every set is empty.
 */
public enum StatusReporter {
    ;

    private int bit;

    public static Set<StatusReporter> fromBitFlag(int flags) {
        Set<StatusReporter> set = EnumSet.noneOf(StatusReporter.class);
        for (StatusReporter reporter : values()) {
            if ((flags & reporter.bit) != 0) {
                set.add(reporter);
            }
        }
        return set;
    }
}
