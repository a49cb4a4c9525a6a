package com.pelbera.digitalhealth.novopen.sdk.nfc.phdc;

/**
 * IEEE 11073-20601 APDU choices exchanged with the pen.
 */
public enum ApduType {
    AssociationRequest(0xE200),
    AssociationResponse(0xE300),
    PresentationAPDU(0xE700);

    public final int code;

    ApduType(int code) {
        this.code = code;
    }

    /**
     * Null for any other choice.
     */
    public static ApduType fromCode(int code) {
        for (ApduType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
