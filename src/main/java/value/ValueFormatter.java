package value;

import java.util.Arrays;

import util.ByteCodec;
import util.IntArrayText;

/**
 * Payloads of the band's value frames as text: A one value a byte, B one value each two bytes
 * (big-endian), C the payload's own text.
 */
public class ValueFormatter {

    public static String formatA(byte[] frame) {
        return ValueParser.parseValue(frame);
    }

    public static String formatB(byte[] frame) {
        byte[] payload = ValueParser.payload(frame);
        int[] values = new int[payload.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 2 * i, 2 * i + 2));
        }
        return IntArrayText.toText(values);
    }

    public static String formatC(byte[] frame) {
        return IntArrayText.toText(ByteCodec.bytesToString(ValueParser.payload(frame)));
    }
}
