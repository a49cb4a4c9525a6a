/*
 * Decodes a header of type, sequence, date, time and entry count, followed by entryCount four-byte
 * entries. There is no slot2 switch, so every call decodes and replaces every field, including the
 * entries array.
 */
package device.protocol;

import java.util.Arrays;
import util.ByteCodec;

public class SportSummaryParser {
    private int type;
    private int sequence;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int entryCount;
    private int[] entries;

    /**
     * 偏移13起每项4字节，两个16位值以交换后的顺序存入entries
     */
    public SportSummaryParser parse(byte[] payload) {
        type = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 4, 5));
        sequence = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 5, 7));
        year = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 7, 8)) + 2000;
        month = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 8, 9)) + 1;
        day = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 9, 10)) + 1;
        hour = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 10, 11));
        minute = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 11, 12));
        entryCount = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 12, 13));
        entries = new int[entryCount * 2];
        for (int i = 0; i < entryCount; i++) {
            // Each entry's first 16 bits go to the odd index and the next 16 bits to the even
            // index. For i = 1, bytes 17–18 land in entries[3] and bytes 19–20 in entries[2]. The
            // short casts keep the low 16 bits as signed, so 0xFFFF becomes −1.
            short right = (short) ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 13 + i * 4, 15 + i * 4));
            short left = (short) ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 15 + i * 4, 17 + i * 4));
            entries[i * 2] = left;
            entries[i * 2 + 1] = right;
        }
        return this;
    }

}
