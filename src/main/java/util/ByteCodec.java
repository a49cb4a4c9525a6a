package util;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers for the wrist band's frames: multi-byte values are unsigned and big-endian, and
 * hex text is two upper-case digits a byte.
 */
public class ByteCodec {

    /** The bytes as one unsigned big-endian number: {0x01, 0x02} gives 258. */
    public static int bytesToInt(byte[] bytes) {
        return (int) bytesToLong(bytes);
    }

    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) value = (value << 8) | (b & 0xFF);
        return value;
    }

    /** One byte taken as 0 to 255. */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02X", b & 0xFF));
        return text.toString();
    }

    /** Hex text back to bytes: "21" gives {0x21}. */
    public static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The 32 bits of value, lowest first: entry i is 1 when bit i is set. */
    public static byte[] toBitArray(int value) {
        byte[] bits = new byte[32];
        for (int i = 0; i < 32; i++) bits[i] = (byte) ((value >>> i) & 1);
        return bits;
    }

    /** The eight bits of b as text, highest first: 0x05 gives "00000101". */
    public static String toBinaryString(byte b) {
        return String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0');
    }

    /** A serial number from its byte values, as hex text. */
    public static String formatSerial(int... parts) {
        StringBuilder text = new StringBuilder();
        for (int part : parts) text.append(String.format("%02X", part & 0xFF));
        return text.toString();
    }

    /** Text of the bytes up to the first zero byte. */
    public static String bytesToString(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) end++;
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }
}
