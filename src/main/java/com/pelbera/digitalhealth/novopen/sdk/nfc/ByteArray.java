/*
 * Wraps a byte array and adds helpers to parse hex text, decode and encode big-endian integers,
 * slice, join, reverse and format the bytes as text. The field is final. Every path that takes
 * bytes from outside copies them, and getBytes hands out a copy, so no array held by a caller ever
 * aliases an instance. Operations such as concat and copyOfRange build and return new instances.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ByteArray implements Serializable {

    /**
     * Depth at which the recursive decoder stops and yields 0, so an empty array decodes to 0.
     */
    private static final int IGNORE_SIZE_ARGUMENT = 0;
    private static final char[] BASE_32_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

    private final byte[] mBytes;

    /**
     * doCopy is false only where the argument is an array built inside this class that nothing
     * else holds; a null array is always rejected.
     */
    private ByteArray(boolean doCopy, byte... mBytes) {
        if (mBytes == null) {
            throw new IllegalArgumentException("mBytes can not be null");
        }
        if (doCopy) {
            byte[] bytes = new byte[mBytes.length];
            System.arraycopy(mBytes, 0, bytes, 0, bytes.length);
            this.mBytes = bytes;
        } else {
            this.mBytes = mBytes;
        }
    }

    ByteArray(byte... mBytes) {
        this(true, mBytes);
    }

    /**
     * Reads the last depth bytes, most significant first, recursing on the rest: for {0x01, 0x02}
     * depth 2 gives 0x01 << 8 | 0x02 = 258. With four bytes the first lands in the top 8 bits, so
     * a value of 0x80 or more there makes the result negative.
     */
    private int asBigEndian(final int depth) {
        if (depth == IGNORE_SIZE_ARGUMENT) {
            return IGNORE_SIZE_ARGUMENT;
        }
        int index = getLength() - depth;
        if (depth == 1) {
            return asUnsignedInt(index);
        } else {
            return asUnsignedInt(index) << (8 * (depth - 1)) | asBigEndian(depth - 1);
        }
    }

    /**
     * Each token is parsed in base 16 and only its low 8 bits are kept, so "FF" becomes -1; a
     * token that is not hex throws NumberFormatException.
     */
    private static ByteArray fromHexValues(final String[] hexValues) {
        final byte[] bytes = new byte[hexValues.length];
        for (int i = 0; i < hexValues.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexValues[i], 16);
        }
        return new ByteArray(false, bytes);
    }

    public static ByteArray of(String hexValues) {
        return of(hexValues, ":");
    }

    /**
     * String.split treats the separator as a regular expression, so characters such as "." or "|"
     * must be escaped.
     */
    public static ByteArray of(final String hexValues, final String separatedBy) {
        final String[] hexValuesArr = hexValues.split(separatedBy);
        return fromHexValues(hexValuesArr);
    }

    public static ByteArray of(final byte... bytes) {
        return new ByteArray(bytes);
    }

    /**
     * Only the low 8 bits of each int are kept: 0xFF becomes -1 and 0x100 becomes 0.
     */
    public static ByteArray of(final int... hexValues) {
        final byte[] bytes = new byte[hexValues.length];
        for (int i = 0; i < hexValues.length; i++) {
            bytes[i] = (byte) hexValues[i];
        }
        return new ByteArray(false, bytes);
    }

    public static ByteArray toBigEndian(final int i, final int size) {
        if (size > 4) {
            throw new IllegalArgumentException("size should be between 1 and 4");
        }
        final ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(i);
        final byte[] bytes = bb.array();

        int offset = bytes.length - size;
        // Size 0 means minimal length: the scan moves offset to the first non-zero byte, or to the
        // last byte if all four are zero. 0x0102 gives {01, 02} and 0 gives {00}. Any other size
        // keeps the low size bytes, so 0x12345 with size 2 gives {23, 45}.
        if (size == 0) {
            // strip leading zero bytes, keeping at least the last byte
            for (int counter = offset, index = 0; ; counter = index++) {
                if (index >= bytes.length) {
                    offset = counter;
                    break;
                }
                if (bytes[index] != 0) {
                    offset = index;
                    break;
                }
            }
        }

        return ByteArray.of(bytes).copyOfRange(offset, bytes.length);
    }

    /**
     * Decodes with UTF-8, so a byte of 0x80 or more may combine with its neighbours or become a
     * replacement character.
     */
    public String asAscii(final int offset, final int length) {
        return new String(copyOfRange(offset, offset + length).getBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Four bytes with the top bit set decode to a negative int.
     */
    public int asBigEndian() {
        if (getLength() > 4) {
            throw new IllegalStateException("cannot create big endian on array greater than 4");
        }
        return asBigEndian(getLength());
    }

    public int asInt32BigEndian(int offset) {
        if (offset < 0) {
            throw new IllegalStateException("offset can not be negative");
        }
        if (getLength() < offset + 4) {
            throw new IllegalStateException("not enough bytes ");
        }
        return copyOfRange(offset, offset + 4).asBigEndian();
    }

    /**
     * The two bytes fill the low half of a zeroed four-byte buffer, so the result is always
     * 0..65535: {FF, FE} gives 65534.
     */
    public int asUInt16BigEndian(int offset) {
        if (offset < 0) {
            throw new IllegalStateException("offset can not be negative");
        }
        if (getLength() < offset + 2) {
            throw new IllegalStateException("not enough bytes ");
        }
        byte[] bytes = new byte[4];
        bytes[0] = 0;
        bytes[1] = 0;
        bytes[2] = mBytes[offset];
        bytes[3] = mBytes[offset + 1];

        return ByteBuffer.wrap(bytes)
                .order(ByteOrder.BIG_ENDIAN)
                .getInt();
    }

    /**
     * Masking undoes sign extension, so -1 gives 255.
     */
    public int asUnsignedInt(final int index) {
        return mBytes[index] & 0xff;
    }

    public ByteArray concat(ByteArray last) {
        if (last == null) {
            throw new IllegalArgumentException("last must not be null");
        }
        byte[] result = new byte[getLength() + last.getLength()];
        System.arraycopy(mBytes, 0, result, 0, getLength());
        System.arraycopy(last.getBytes(), 0, result, getLength(), last.getLength());
        return new ByteArray(false, result);
    }

    public ByteArray concat(byte... last) {
        return concat(ByteArray.of(last));
    }

    public ByteArray concat(int... last) {
        return concat(ByteArray.of(last));
    }

    public ByteArray copyOfRange(int startInclusive) {
        return copyOfRange(startInclusive, getLength());
    }

    /**
     * Arrays.copyOfRange pads with zero bytes when endExclusive is past the end; a start beyond
     * the length throws.
     */
    public ByteArray copyOfRange(int startInclusive, int endExclusive) {
        return new ByteArray(false, Arrays.copyOfRange(mBytes, startInclusive, endExclusive));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ByteArray byteArray = (ByteArray) o;
        return Arrays.equals(mBytes, byteArray.mBytes);
    }

    public byte[] getBytes() {
        byte[] bytes = new byte[mBytes.length];
        System.arraycopy(mBytes, 0, bytes, 0, bytes.length);
        return bytes;
    }

    public int getLength() {
        return mBytes.length;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mBytes);
    }

    public ByteArray reverse() {
        int length = getLength();
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = mBytes[length - 1 - i];
        }
        return ByteArray.of(result);
    }

    public String toAsciiString() {
        return new String(mBytes, StandardCharsets.US_ASCII);
    }

    /**
     * Each byte maps to one character through its low 5 bits only, so 0x41 gives index 1, 'B'.
     */
    public String toBase32() {
        char[] base32Chars = new char[getLength()];
        for (int i = 0; i < getLength(); i++) {
            int index = mBytes[i] & 0x1F;
            base32Chars[i] = BASE_32_CHARS[index];
        }
        return new String(base32Chars);
    }

    /**
     * Produces text like "[0x0A, 0xFF]"; a negative byte is printed in its unsigned two-digit
     * form.
     */
    public String toHex() {
        final String[] str = new String[mBytes.length];
        for (int i = 0; i < mBytes.length; i++) {
            str[i] = String.format("0x%02X", mBytes[i]);
        }
        return Arrays.toString(str);
    }

    @Override
    public String toString() {
        return "ByteArray{" +
                "mBytes=" + Arrays.toString(mBytes) +
                '}';
    }

    /**
     * Prepends the length as two big-endian bytes: three bytes get the prefix {00, 03}. A length
     * above 65535 keeps only its low 16 bits.
     */
    public ByteArray withLengthPrefix() {
        return ByteArray.toBigEndian(getLength(), 2).concat(this);
    }
}
