/*
 * Static helpers for serial traffic: a 16-bit CRC and its 4-byte big-endian form, an LRC checksum
 * over every byte except the first, readable tags for control and other numbered codes, timestamp
 * strings and zero padding. decodeAscii turns a raw buffer into log text. It emits runs of bytes
 * at or above 0x20 as UTF-8 and replaces control bytes with tags from controlName. The logo field
 * is a shared static Bitmap that no code here uses.
 */
package app.clock;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SerialUtil {

    public static Bitmap logo;

    /**
     * Starts from 0 and handles one byte per pass without a table; an empty array returns 0.
     */
    public static int crc16(byte[] input) {
        int crc = 0;
        for (byte b : input) {
            // Swaps the high and low bytes of the 16-bit CRC, then XORs in the input byte masked
            // to 0–255 so negative Java bytes do not sign-extend.
            crc = (((crc << 8) | ((crc >>> 8) & 0xffff)) & 0xffff) ^ (b & 0xff);
            crc ^= (crc & 0xff) >> 4;
            crc ^= (crc << 12) & 0xffff;
            crc ^= ((crc & 0xff) << 5) & 0xffff;
        }
        crc &= 0xffff;
        return (crc);
    }

    public static byte[] crc16Bytes(byte[] data) {
        int checksum = crc16(data);
        // The CRC never exceeds 0xffff, so the first two of the four bytes are always zero; for
        // example 0x1D0F becomes {0x00, 0x00, 0x1D, 0x0F}.
        return intToBytes(checksum);
    }

    /**
     * Big-endian: the most significant byte goes to index 0.
     */
    public static byte[] intToBytes(int n) {
        byte[] byteNum = new byte[4];
        byteNum[3] = (byte) (0xff & n);
        byteNum[2] = (byte) (0xff & (n >>> 8));
        byteNum[1] = (byte) (0xff & (n >>> 16));
        byteNum[0] = (byte) (0xff & (n >>> 24));
        return byteNum;
    }

    public static int lrcChecksum(byte[] buffer) {
        int sum = 0;

        // Skips index 0. Signed bytes are added, but masking each partial sum to 8 bits gives the
        // same result as an unsigned sum mod 256.
        for (int i = 1; i < buffer.length; i++) {
            sum = (sum + buffer[i]) & 0xFF;
        }
        // A zero sum returns 0 rather than 256, so the result stays in 0–255. Example: bytes 0x10
        // and 0x20 after the first give sum 0x30, so the result is 256 − 48 = 208, and sum plus
        // result is 0 mod 256.
        if (sum != 0) {
            sum = 256 - sum;
        }
        return sum;
    }


    /**
     * Values 1–26 give ASCII control names, and the larger listed numbers give fixed tags; any
     * unlisted value is shown as its decimal number in brackets, e.g. 7 gives "[7]".
     */
    public static String controlName(int c) {
        switch (c) {
            case 1:
                return "[SOH]";
            case 2:
                return "[STX]";
            case 3:
                return "[ETX]";
            case 4:
                return "[EOT]";
            case 5:
                return "[ENQ]";
            case 6:
                return "[ACK]";
            case 10:
                return "[LF]";
            case 13:
                return "[CR]";
            case 21:
                return "[NAK]";
            case 22:
                return "[SYN]";
            case 23:
                return "[ETB]";
            case 24:
                return "[CAN]";
            case 26:
                return "[EOF]";

            case 145:
                return "[0x91]";
            case 146:
                return "[0x92]";

            case 301:
                return "W|";
            case 302:
                return "R|";
            case 405:
                return "e|";
            case 413:
                return "m|";
            case 506:
                return "F|";
            case 509:
                return "I|";
            case 511:
                return "K|";
            case 512:
                return "L|";

            case 513:
                return "M|";
            case 514:
                return "P|";
            case 515:
                return "S|";
            default:
                return "[" + String.valueOf(c) + "]";

        }
    }

    public static String currentDateTime() {
        Date d = new Date();
        // Builds a new formatter on each call using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return format.format(d);
    }

    public static String currentShortDateTime() {
        Date d = new Date();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
        return format.format(d);
    }

    public static String decodeAscii(byte[] input) {
        String ret = "";
        try {
            int cntAscii = 0;
            for (int i = 0; i < input.length; i++) {

                // Masks to 0–255 so bytes of 0x80 and above count as part of a printable run, not
                // as control bytes.
                int byte2int = input[i] & 0xFF;
                // A zero byte outside a run is skipped; inside a run it ends the run like other
                // control bytes but adds no tag.
                if (byte2int == 0 && cntAscii == 0) continue;

                //0-0x1f
                //32 以降文字
                if (byte2int <= 0x1f) {
                    //今まで出力
                    if (cntAscii > 0) {
                        // Copies the last cntAscii bytes back in their original order. For "AB\r",
                        // at the CR cntAscii is 2, so tmp becomes {A, B}; that adds "AB" and then
                        // "[CR]".
                        byte[] tmp = new byte[cntAscii];
                        for (int j = 0; j < cntAscii; j++) {
                            tmp[cntAscii - 1 - j] = input[i - 1 - j];
                        }
                        ret += new String(tmp, "UTF-8");

                    }
                    cntAscii = 0;
                    // controlName gets the signed byte, but here it is 1–0x1f, so the code matches
                    // the unsigned value.
                    if (byte2int != 0) ret += controlName(input[i]);
                } else {
                    cntAscii++;
                }

            }
            // Flushes a run that reaches the end of the buffer, since no control byte follows to
            // trigger the copy.
            if (cntAscii > 0) {

                byte[] tmp = new byte[cntAscii];
                for (int j = 0; j < cntAscii; j++) {
                    tmp[cntAscii - 1 - j] = input[input.length - 1 - j];
                }
                ret += new String(tmp, "UTF-8");
            }


        } catch (Exception e) {
            // Any exception, including one from a null input, makes the result the literal text
            // "null".
            return "null";

        }
        return ret;
    }

    /**
     * Pads with '0' on the left up to n characters, e.g. ("7", 3) gives "007"; a longer string
     * comes back unchanged. A null s gives n zeros, or null if n ≤ 0; an empty s with n ≤ 0 gives
     * back the empty string.
     */
    public static String padLeft(String s, int n) {
        int leng = 0;
        if (s != null) leng = s.length();
        StringBuffer tmp = new StringBuffer();
        for (int i = 0; i < n - leng; i++) {
            tmp.append("0");
        }
        if (s != null) tmp.append(s);
        if (tmp.length() > 0) {
            return tmp.toString();
        } else {
            return s;
        }

    }

    /**
     * The body is empty, so calls have no effect.
     */
    public static void logMessage(String message) {
    }


}
