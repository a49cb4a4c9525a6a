/*
 * Converts byte arrays to lowercase hexadecimal text.
 */
package app.util2;

public class HexUtils {

    /**
     * Emits two lowercase digits per byte, high nibble first; null or empty input yields "".
     * Masking after >>> removes sign extension: byte 0xAF widens to 0xFFFFFFAF, shifts to
     * 0x0FFFFFFA, and masks to 0xA, giving "af".
     */
    public static String toHex(byte[] data) {
        StringBuilder r = new StringBuilder("");
        if (data != null && data.length > 0) {
            final char[] buf = new char[2];
            for (byte b : data) {
                buf[0] = Character.forDigit((b >>> 4) & 0x0F, 16);
                buf[1] = Character.forDigit(b & 0x0F, 16);
                r.append(buf);
            }
            return r.toString();
        }

        return "";
    }
}
