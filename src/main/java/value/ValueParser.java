package value;

import java.util.Arrays;

import util.ByteCodec;
import util.IntArrayText;

/**
 * The values a band frame carries: its payload (from byte 4, as long as byte 3 says), each byte
 * one value from 0 to 255.
 */
public class ValueParser {

    public static byte[] payload(byte[] frame) {
        int length = Math.min(ByteCodec.byteToInt(frame[3]), frame.length - 4);
        return Arrays.copyOfRange(frame, 4, 4 + length);
    }

    public static String parseValue(byte[] frame) {
        byte[] payload = payload(frame);
        int[] values = new int[payload.length];
        for (int i = 0; i < payload.length; i++) values[i] = ByteCodec.byteToInt(payload[i]);
        return IntArrayText.toText(values);
    }
}
