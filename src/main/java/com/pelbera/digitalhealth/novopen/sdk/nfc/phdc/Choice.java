/*
 * Holds the two 16-bit words that head a PHD choice, a type code and a length, with value equality
 * and a four-byte big-endian encoding. Lombok generates the int/int constructor that the
 * ChoiceType overload delegates to.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.phdc;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class Choice implements Serializable {
    public final int type;
    public final int length;

    /**
     * Stores only the enum's numeric code, so a Choice built from an enum and one built from the
     * same raw int compare equal.
     */
    public Choice(ChoiceType type, int length) {
        this(type.code, length);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Choice choice = (Choice) o;
        return type == choice.type && length == choice.length;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, length);
    }

    /**
     * Type precedes length; for example, type 0x0107 with length 0x0010 encodes as 01 07 00 10.
     */
    public ByteArray toByteArray() {
        ByteArray type = ByteArray.toBigEndian(this.type, 2);
        ByteArray length = ByteArray.toBigEndian(this.length, 2);

        return type.concat(length);
    }

    @Override
    public String toString() {
        // Both fields are printed in hex without leading zeros, so 0x0010 shows as 10.
        return "Choice{" +
                "type=" + Integer.toHexString(type) +
                ", length=" + Integer.toHexString(length) +
                '}';
    }
}
