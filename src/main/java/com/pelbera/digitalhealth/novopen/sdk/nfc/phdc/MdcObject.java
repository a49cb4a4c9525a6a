/*
 * Models one object with an MDC class, a handle and a list of attributes, built by fromBytes from
 * a run of type-length-value records. Parsing fills an ordered list and a lookup map keyed by
 * attribute id. When the product specification attribute is present, it also builds a parsed
 * ProductSpecification. getAttribute and getLabelAttribute go through the map and fail on an
 * absent id.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.phdc;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArrayReader;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class MdcObject implements Serializable {
    private final MdcPartObj mdcPartObj;
    private final PartitionNomenclature handle;
    private final int attributesCount;
    private final int attributesLength;
    private final List<MdcObjectAttribute> attributes;
    private final Map<MdcPartObj, MdcObjectAttribute> attributesMap;
    private final ProductSpecification productSpecification;

    /**
     * Takes the parts as given, storing the references without checking them. fromBytes is the
     * path that keeps the list, the map and the product specification consistent with each other.
     */
    public MdcObject(MdcPartObj mdcPartObj, PartitionNomenclature handle, int attributesCount, int attributesLength, List<MdcObjectAttribute> attributes, Map<MdcPartObj, MdcObjectAttribute> attributesMap, ProductSpecification productSpecification) {
        this.mdcPartObj = mdcPartObj;
        this.handle = handle;
        this.attributesCount = attributesCount;
        this.attributesLength = attributesLength;
        this.attributes = attributes;
        this.attributesMap = attributesMap;
        this.productSpecification = productSpecification;
    }

    /**
     * Reads exactly attributesCount records from the start of bytes. attributesLength is only
     * stored, not used to limit the read.
     */
    public static MdcObject fromBytes(ByteArray bytes, MdcPartObj classMdcPartOfObject, PartitionNomenclature handle, int attributesCount, int attributesLength) {
        List<MdcObjectAttribute> attributes = new ArrayList<>(attributesCount);

        ByteArrayReader bar = new ByteArrayReader(bytes);
        for (int i = 0; i < attributesCount; i++) {
            // Each record is a 2-byte id, then a 2-byte length, then that many value bytes; for
            // example, a length of 0x0004 is followed by four value bytes.
            MdcPartObj idType = MdcPartObj.fromCode(bar.readUInt16());
            int length = bar.readUInt16();
            ByteArray value = bar.copyOfRange(length);

            attributes.add(MdcObjectAttribute.fromBytes(value, idType));
        }

        // toMap throws IllegalStateException if two attributes map to the same id, so a repeated
        // id fails the whole parse.
        Map<MdcPartObj, MdcObjectAttribute> attributesMap = attributes.stream().collect(Collectors.toMap(MdcObjectAttribute::getId, attribute -> attribute));
        // toMap does not promise a particular map type. Copying into a HashMap, which is
        // Serializable, matches MdcObject being Serializable.
        HashMap<MdcPartObj, MdcObjectAttribute> attributesHashMap = new HashMap<>(attributesMap);

        // Left null when the attribute is absent, so callers of getProductSpecification must
        // handle null.
        ProductSpecification productSpecification = Optional.ofNullable(attributesHashMap.get(MdcPartObj.MDC_ATTR_ID_PROD_SPECN))
                .map(attr -> new ProductSpecification(attr.getValue()))
                .orElse(null);

        return new MdcObject(classMdcPartOfObject, handle, attributesCount, attributesLength, attributes, attributesHashMap, productSpecification);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MdcObject mdcObject = (MdcObject) o;
        // Compares every field, including both the list and the map, and compares mdcPartObj and
        // handle by reference.
        return attributesCount == mdcObject.attributesCount && attributesLength == mdcObject.attributesLength && mdcPartObj == mdcObject.mdcPartObj && handle == mdcObject.handle && Objects.equals(attributes, mdcObject.attributes) && Objects.equals(attributesMap, mdcObject.attributesMap) && Objects.equals(productSpecification, mdcObject.productSpecification);
    }

    /**
     * Throws IllegalArgumentException naming the id when the object has no such attribute, rather
     * than returning null.
     */
    public ByteArray getAttribute(MdcPartObj id) {
        return Optional.ofNullable(attributesMap.get(id))
                .map(MdcObjectAttribute::getValue)
                .orElseThrow(() -> new IllegalArgumentException("id: " + id + " does not exist"));
    }

    public List<MdcObjectAttribute> getAttributes() {
        return attributes;
    }

    public int getAttributesCount() {
        return attributesCount;
    }

    public int getAttributesLength() {
        return attributesLength;
    }

    public PartitionNomenclature getHandle() {
        return handle;
    }

    public String getLabelAttribute(MdcPartObj mdcPartObj) {
        // Decodes the attribute value after its first two bytes as UTF-8. A missing id throws
        // through getAttribute.
        return new String(getAttribute(mdcPartObj).copyOfRange(2).getBytes(), StandardCharsets.UTF_8);
    }

    public MdcPartObj getMdcPartObj() {
        return mdcPartObj;
    }

    public ProductSpecification getProductSpecification() {
        return productSpecification;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent.
        return Objects.hash(mdcPartObj, handle, attributesCount, attributesLength, attributes, attributesMap, productSpecification);
    }

    @Override
    public String toString() {
        // Leaves productSpecification and attributesMap out of the text, since the list already
        // shows each attribute.
        return "\nMdcObject{\n mdcPartObj=" + mdcPartObj + "\n handle=" + handle + "\n attributesCount="
                + attributesCount + "\n attributesLength=" + attributesLength + "\n attributes=" + attributes + "\n}";
    }
}
