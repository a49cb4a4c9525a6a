/*
 * Reads a ByteArray from front to back. A single offset moves forward past each value or slice it
 * returns, and isEndOfFile reports when it has passed the last byte.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc;

public class ByteArrayReader {

    private final ByteArray byteArray;
    private int offset;

    public ByteArrayReader(ByteArray byteArray) {
        this(byteArray, 0);
    }
    public ByteArrayReader(ByteArray byteArray, int offset) {
        this.byteArray = byteArray;
        this.offset = offset;
    }

    /**
     * Returns everything left and puts the cursor at the end.
     */
    public ByteArray copyOfRange() {
        ByteArray copy = byteArray.copyOfRange(offset);
        this.offset = byteArray.getLength();
        return copy;
    }
    /**
     * No bounds check: a slice running past the end is zero-padded, and the offset still advances
     * by the full length.
     */
    public ByteArray copyOfRange(int length) {
        ByteArray copy = byteArray.copyOfRange(offset, offset + length);
        skip(length);
        return copy;
    }

    public boolean isEndOfFile() {
        return offset >= byteArray.getLength();
    }

    /**
     * If too few bytes are left, asUInt16BigEndian throws before skip runs, so the offset does not
     * move.
     */
    public int readUInt16() {
        int uint16 = byteArray.asUInt16BigEndian(offset);
        skip(2);
        return uint16;
    }

    public int readUInt32() {
        int uint32 = byteArray.asInt32BigEndian(offset);
        skip(4);
        return uint32;
    }

    public void skip(int numberOfBytes) {
        offset += numberOfBytes;
    }
}
