package com.pelbera.digitalhealth.novopen.sdk.nfc.tag;

/**
 * ISO 7816-4 instructions of an NFC Forum Type 4 tag.
 */
public enum InstructionCode {
    SELECT(0xA4),
    READ_BINARY(0xB0),
    UPDATE_BINARY(0xD6);

    public final int code;

    InstructionCode(int code) {
        this.code = code;
    }
}
