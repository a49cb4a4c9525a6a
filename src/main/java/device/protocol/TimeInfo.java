/*
 * Decodes a six-byte time stamp from payloads of type 1 or 2 into package-visible fields, with
 * valid marking that a decode happened.
 */
package device.protocol;

import java.util.Arrays;

import util.ByteCodec;

public class TimeInfo {
    /**
     * -1 in each field with valid false means parse has not decoded anything.
     */
    int version = -1;
    int month = -1;
    int day = -1;
    int hour = -1;
    int minute = -1;
    int second = -1;
    boolean valid = false;

    /**
     * Only type 1 or 2 with at least 10 bytes decodes; type 3, any other type or a short payload
     * leaves all fields untouched. Bytes 4 to 9 are read one each with no offset, so month is
     * stored as sent.
     */
    public void parse(int typeCode, byte[] payload) {
        if (typeCode == 3) {
            return;
        }
        if (typeCode != 1 && typeCode != 2) {
            return;
        }
        if (payload.length < 10) {
            return;
        }

        valid = true;
        version = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 4, 5));
        month = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 5, 6));
        day = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 6, 7));
        hour = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 7, 8));
        minute = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 8, 9));
        second = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 9, 10));
    }
}
