/*
 * Holds the 4-byte head of an IEEE 11073-20601 APDU as a value. toByteArray writes the choice code
 * and then the length, and equals and hashCode compare both fields.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.phdc;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;

import java.io.Serializable;
import java.util.Objects;

/**
 * The head of an APDU: its choice and the length of what follows, each 2 bytes big-endian.
 */
public class ApduChoice implements Serializable {

    public static final long serialVersionUID = 1L;

    private final ApduType type;
    private final int length;

    public ApduChoice(ApduType type, int length) {
        this.type = type;
        this.length = length;
    }

    public ApduType getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public ByteArray toByteArray() {
        // Example: PresentationAPDU (0xE700) with length 10 gives E7 00 00 0A; two bytes hold
        // lengths from 0 to 65535.
        return ByteArray.toBigEndian(type.code, 2).concat(ByteArray.toBigEndian(length, 2));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes, not instanceof, means an instance never equals one of a subclass.
        if (o == null || getClass() != o.getClass()) return false;
        ApduChoice that = (ApduChoice) o;
        return length == that.length && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, length);
    }

    @Override
    public String toString() {
        return "ApduChoice{type=" + type + ", length=" + length + "}";
    }
}
