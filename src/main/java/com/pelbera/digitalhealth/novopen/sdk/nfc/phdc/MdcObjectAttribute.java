/*
 * Pairs an attribute id with its raw value bytes. MdcObject builds these while parsing and looks
 * them up by id. Equality and hashing cover both parts, and toString prints the value in hex.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.phdc;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;

import java.io.Serializable;
import java.util.Objects;

import lombok.Getter;

@Getter
public class MdcObjectAttribute implements Serializable {
    private final MdcPartObj id;
    private final ByteArray value;

    public MdcObjectAttribute(MdcPartObj id, ByteArray value) {
        this.id = id;
        this.value = value;
    }

    /**
     * A factory whose arguments come in value-then-id order, the reverse of the constructor.
     */
    public static MdcObjectAttribute fromBytes(ByteArray value, MdcPartObj idType) {
        return new MdcObjectAttribute(idType, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MdcObjectAttribute that = (MdcObjectAttribute) o;
        // id is compared with == and value with equals, so two attributes with equal bytes but
        // different ids are not equal.
        return id == that.id && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, value);
    }

    @Override
    public String toString() {
        return "\n  MdcObjectAttribute{id=" + id + ", value=" + value.toHex() + "}";
    }
}
