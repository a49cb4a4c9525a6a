/*
 * Names the 16-bit choice codes seen in PHD messages, grouped by their high byte, and converts
 * between code and constant. Choice stores the code, and the message parsers decode it with
 * fromCode.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.phdc;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;

/**
 * IEEE 11073 choice type codes.
 */
public enum ChoiceType {
    roivCmipEventReport (0x0100),
    roivCmipConfirmedEventReport (0x0101),

    roivCmipGet (0x0103),
    roivCmipSet (0x0104),

    roivCmipConfirmedSet (0x0105),
    roivCmipAction (0x0106),
    roivCmipConfirmedAction (0x0107),

    rorsCmipConfirmedEventReport (0x0201),
    rorsCmipGet (0x0203),
    rorsCmipConfirmedSet (0x0205),
    rorsCmipConfirmedAction (0x0207),

    roer (0x0300),
    rorj (0x0400),

    unknown(0x0000);

    public final int code;

    ChoiceType(int code) {
        this.code = code;
    }

    /**
     * An unlisted code such as 0x0102 returns unknown, which also carries 0x0000, so a zero code
     * and an unrecognised one look the same to callers.
     */
    public static ChoiceType fromCode(int bit) {
        for (ChoiceType type : ChoiceType.values()) {
            if (type.code == bit) {
                return type;
            }
        }
        return unknown;
    }

    /**
     * Encodes big-endian; for example, roivCmipAction 0x0106 encodes as 01 06.
     */
    public ByteArray toByteArray() {
        return ByteArray.toBigEndian(code, 2);
    }
}
