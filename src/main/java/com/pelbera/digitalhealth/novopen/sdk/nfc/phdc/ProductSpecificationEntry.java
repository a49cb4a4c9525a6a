/*
 * Holds one product specification record as parsed by ProductSpecification: its type, its id and
 * its raw value bytes, plus an ASCII view of the value.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.phdc;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class ProductSpecificationEntry implements Serializable {
    private final int entryType;
    private final int entryId;
    private final ByteArray value;
    public ProductSpecificationEntry(int entryType, int entryId, ByteArray value) {
        this.entryType = entryType;
        this.entryId = entryId;
        this.value = value;
    }
    /**
     * Decodes the whole value as ASCII on each call, with nothing cached.
     */
    public String getStringValue() {
        return value.toAsciiString();
    }

    @Override
    public String toString() {
        // Prints both the raw value and its ASCII decoding.
        return "\nProductSpecificationEntry{\nentryType=" + entryType + "\n entryId=" + entryId + "\n value=" + value
                + "\n ascii value=" + getStringValue() + "}";
    }
}
