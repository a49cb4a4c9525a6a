package value;

import java.util.Arrays;

import util.ByteCodec;
import util.IntArrayText;

/**
 * Payloads of the band's value frames as text: one value a byte (formatByteValues), one value
 * each two bytes (big-endian, formatWordValues), or the payload's own text (formatText).
 */
public class ValueFormatter {

    public static String formatByteValues(byte[] frame) {
        return ValueParser.parseValue(frame);
    }

    public static String formatWordValues(byte[] frame) {
        byte[] payload = ValueParser.payload(frame);
        int[] values = new int[payload.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 2 * i, 2 * i + 2));
        }
        return IntArrayText.toText(values);
    }

    public static String formatText(byte[] frame) {
        return IntArrayText.toText(ByteCodec.bytesToString(ValueParser.payload(frame)));
    }
}
