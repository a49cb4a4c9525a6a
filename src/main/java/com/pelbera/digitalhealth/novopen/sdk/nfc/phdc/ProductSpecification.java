/*
 * Parses a product specification attribute value into entries. A 2-byte count and a 2-byte length
 * form the header, followed by count records. Each record holds a 2-byte type, a 2-byte id, a
 * 2-byte length and that many value bytes. The string accessors return an entry's value as ASCII.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.phdc;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArrayReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class ProductSpecification implements Serializable {
    private final ByteArray productSpec;
    private final int productSpecCount;
    private final int productSpecLength;
    private final List<ProductSpecificationEntry> productSpecEntries;

    public ProductSpecification(ByteArray productSpec) {
        this.productSpec = productSpec;
        ByteArrayReader bar = new ByteArrayReader(productSpec);
        productSpecCount = bar.readUInt16();
        productSpecLength = bar.readUInt16();

        // productSpecLength only sets the list's initial capacity. The loop runs productSpecCount
        // times, so the list ends with productSpecCount entries.
        productSpecEntries = new ArrayList<>(this.productSpecLength);
        for (int i = 0; i < productSpecCount; i++) {
            int spectype = bar.readUInt16();
            int entryId = bar.readUInt16();
            int length = bar.readUInt16();
            ByteArray valueBytes = bar.copyOfRange(length);

            ProductSpecificationEntry productSpecification = new ProductSpecificationEntry(spectype, entryId, valueBytes);
            productSpecEntries.add(productSpecification);
        }
    }
    /**
     * Returns the entry at list position 3, the fourth one parsed. With three or fewer entries it
     * returns null.
     */
    public String getSoftwareRevision(){
        return  getStringValue(3);
    }

    /**
     * Indexes by position in the parsed list, not by the entryId stored in each entry. Any index
     * outside 0 to size-1 gives null instead of throwing.
     */
    public String getStringValue(int entryId) {
        if (entryId > -1 && entryId < productSpecEntries.size()) {
            return this.productSpecEntries.get(entryId).getStringValue();
        }
        return null;
    }

    @Override
    public String toString() {
        return "\nProductSpecification{\nproductSpec=" + productSpec + "\n productSpecCount=" + productSpecCount
                + "\n productSpecLength=" + productSpecLength + "\n productSpecEntries=" + productSpecEntries + "}";
    }
}
