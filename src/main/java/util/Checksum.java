package util;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.CRC32;

/**
 * Frame helpers of the wrist band decoders: joining, checksums, log text and time zone.
 */
public class Checksum {

    public static byte[] concat(byte[] first, byte[] second) {
        if (first == null) first = new byte[0];
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /** CRC-32 of the bytes as eight hex digits, upper or lower case. */
    public static String compute(byte[] data, boolean upperCase) {
        CRC32 crc = new CRC32();
        crc.update(data);
        String text = String.format("%08x", crc.getValue());
        return upperCase ? text.toUpperCase() : text;
    }

    /** The bytes as hex text for the log, each byte apart when spaced. */
    public static String formatBytes(byte[] data, boolean spaced) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            if (spaced && text.length() > 0) text.append(' ');
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    /** The device's offset from UTC now, in hours (9.0 in Japan). */
    public static float getTimeZoneHours() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    /** Seconds since 1970 split into year, month (1-12), day, hour, minute and second. */
    public static int[] splitDateTime(int seconds) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(seconds * 1000L);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    /** The text of a frame up to its first zero byte, after the 4-byte header when skipped. */
    public static String readString(byte[] data, boolean skipHeader) {
        return ByteCodec.bytesToString(skipHeader ? java.util.Arrays.copyOfRange(data, 4, data.length) : data);
    }
}
