package com.pelbera.digitalhealth.novopen.sdk.nfc;

import java.util.EnumSet;
import java.util.Set;

/**
 * Bits of a dose record's pen status.
 */
public enum PenStatus {
    /**
     * The dose was recorded normally.
     */
    VALID(0x0001, false),
    /**
     * The pen recovered from an error; the dose may lack its units.
     */
    ST_RECOVERABLE_ERR(0x0020, false),
    /**
     * The record failed its CRC check: the dose log is in error.
     */
    ST_CRC_CORRUPTED(0x0200, true);

    private final int bit;
    public final boolean isDoseLogErrorStatus;

    PenStatus(int bit, boolean isDoseLogErrorStatus) {
        this.bit = bit;
        this.isDoseLogErrorStatus = isDoseLogErrorStatus;
    }

    public static Set<PenStatus> fromBitFlag(int flags) {
        Set<PenStatus> set = EnumSet.noneOf(PenStatus.class);
        for (PenStatus status : values()) {
            if (status.isSetIn(flags)) {
                set.add(status);
            }
        }
        return set;
    }

    public boolean isSetIn(int flags) {
        return (flags & bit) != 0;
    }
}
