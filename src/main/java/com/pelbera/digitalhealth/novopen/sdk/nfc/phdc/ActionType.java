/*
 * Maps two-byte action codes to named actions in both directions: fromCode decodes a value read
 * from a message, and toByteArray encodes one for an outgoing message.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.phdc;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;

/**
 * IEEE 11073 action type codes.
 */
public enum ActionType {
    MDC_ACT_SEG_TRIG_XFER(3100),
    MDC_ACT_SEG_GET_INFO(3085),
    UNKNOWN(0);

    private final int code;

    ActionType(int code) {
        this.code = code;
    }

    /**
     * Linear search, where any unlisted code, including 0, yields UNKNOWN.
     */
    public static ActionType fromCode(int bit) {
        for (ActionType type : ActionType.values()) {
            if (type.code == bit) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Encodes as two big-endian bytes; for example, 3100 is 0x0C1C and encodes as 0C 1C.
     */
    public ByteArray toByteArray() {
        return ByteArray.toBigEndian(code, 2);
    }
}
