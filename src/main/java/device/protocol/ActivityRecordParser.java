/*
 * Copies single bytes of a device packet into the slot fields, one byte per field starting at byte
 * 4. The packet length decides how many consecutive bytes are decoded. parse is the only entry
 * point. slot2 values 1 and 2 decode; 3 and any other value leave every field as it was. Each
 * longer length branch repeats all the reads of the shorter ones and then reads further bytes.
 * Fields beyond a packet's length therefore keep their initializer or whatever an earlier call
 * stored. Lengths 17 and 21 to 26 match no branch, so they change nothing.
 */
package device.protocol;

import java.util.Arrays;
import util.ByteCodec;

/**
 * 从偏移4起每字节一个字段，按包长决定读取哪些字段
 */
public class ActivityRecordParser {

    /**
     * Every decoding branch fills these. They hold 0 until the first parse. No branch reads byte
     * 9, so the decoded offsets jump from slot8 to slot10.
     */
    private int slot4, slot5, slot6, slot7, slot8, slot10, slot11, slot12, slot13, slot14;

    /**
     * These start at −1 and stay there until a long enough packet arrives. slot15 needs 16 bytes,
     * slot16 and slot17 need 18, slot18 needs 19, and slot19 is written only by a packet of
     * exactly 20 bytes.
     */
    private int slot15 = -1, slot16 = -1, slot17 = -1, slot18 = -1, slot19 = -1;

    private int slot9 = -1;

    /**
     * Holds byte 19, like slot19. The 27-or-more branch also refreshes it, but that branch leaves
     * slot19 untouched.
     */
    private int slot19b = -1;

    /**
     * Written only by packets of 27 bytes or more, from byte 20.
     */
    private int slot20 = -1;

    /**
     * Starts at 0 rather than −1, unlike slot20. It is written only by packets of 27 bytes or
     * more, from byte 21.
     */
    private int slot21 = 0;

    /**
     * Bytes 22 to 26 land here, and only for packets of 27 bytes or more. Until then these keep 0
     * or an earlier packet's values.
     */
    private int slot22, slot23, slot24, slot25, slot26;

    /**
     * Each field is a one-byte slice from Arrays.copyOfRange, passed to ByteCodec.bytesToInt.
     * Nothing is reset first. For example, a 20-byte packet followed by a 15-byte one leaves
     * slot15 to slot19 holding the 20-byte packet's values.
     */
    public void parse(int slot2, byte[] data) {
        // Only 1 and 2 reach the decoding code. 3 has an explicit empty case, and other values
        // match no case at all.
        switch (slot2) {
            case 3:
                break;
            case 2:
            case 1:
                // Lengths 11 to 14 decode all seven fields. Arrays.copyOfRange zero-fills a slice
                // that starts exactly at the end of the array, so a length of 11 gives a slice of
                // [0] for slot11. Below 11, a slice starts past the end and copyOfRange throws
                // ArrayIndexOutOfBoundsException partway through, after earlier slots are already
                // overwritten.
                if (data.length < 15) {
                    slot4 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                    slot5 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6));
                    slot6 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
                    slot7 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
                    slot8 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 9));

                    slot10 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 11));
                    slot11 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 11, 12));
                } else if (data.length == 15) {
                    slot4 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                    slot5 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6));
                    slot6 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
                    slot7 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
                    slot8 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 9));

                    slot10 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 11));
                    slot11 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 11, 12));

                    // From 15 bytes on, bytes 12 to 14 are decoded as well. slot12 to slot14 are
                    // never touched by the shorter branch above.
                    slot12 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));
                    slot13 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 13, 14));
                    slot14 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 14, 15));

                } else if (data.length == 16) {
                    slot4 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                    slot5 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6));
                    slot6 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
                    slot7 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
                    slot8 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 9));

                    slot10 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 11));
                    slot11 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 11, 12));

                    slot12 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));
                    slot13 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 13, 14));
                    slot14 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 14, 15));

                    // Byte 15 is the last byte of a 16-byte packet.
                    slot15 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 15, 16));
                } else if (data.length == 18) {
                    slot4 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                    slot5 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6));
                    slot6 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
                    slot7 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
                    slot8 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 9));

                    slot10 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 11));
                    slot11 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 11, 12));

                    slot12 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));
                    slot13 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 13, 14));
                    slot14 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 14, 15));

                    // A 17-byte packet falls between this branch and the 16-byte one, so it
                    // decodes nothing.
                    slot15 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 15, 16));
                    slot16 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 16, 17));
                    slot17 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 17, 18));
                } else if (data.length == 19) {

                    slot4 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                    slot5 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6));
                    slot6 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
                    slot7 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
                    slot8 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 9));

                    slot10 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 11));
                    slot11 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 11, 12));

                    slot12 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));
                    slot13 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 13, 14));
                    slot14 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 14, 15));

                    slot15 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 15, 16));
                    slot16 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 16, 17));
                    slot17 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 17, 18));
                    // Byte 18 is the last byte of a 19-byte packet. slot19 and slot19b keep their
                    // earlier values.
                    slot18 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 18, 19));
                } else if (data.length == 20) {
                    slot4 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                    slot5 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6));
                    slot6 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
                    slot7 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
                    slot8 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 9));

                    slot10 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 11));
                    slot11 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 11, 12));

                    slot12 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));
                    slot13 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 13, 14));
                    slot14 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 14, 15));

                    slot15 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 15, 16));
                    slot16 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 16, 17));
                    slot17 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 17, 18));
                    slot18 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 18, 19));
                    // The same byte 19 is stored twice, in slot19 and in slot19b.
                    slot19 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 19, 20));
                    slot19b = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 19, 20));

                } else if (data.length >= 27) {

                    // This branch has no upper bound, so bytes after 26 are ignored. It fills
                    // slot19b but not slot19.
                    slot4 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                    slot5 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6));
                    slot6 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
                    slot7 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
                    slot8 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 9));

                    slot10 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 11));
                    slot11 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 11, 12));

                    slot12 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));
                    slot13 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 13, 14));
                    slot14 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 14, 15));

                    slot15 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 15, 16));
                    slot16 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 16, 17));
                    slot17 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 17, 18));
                    slot18 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 18, 19));
                    slot19b = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 19, 20));

                    slot20 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 20, 21));

                    // slot21 through slot26 are read only here.
                    slot21 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 21, 22));
                    slot22 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 22, 23));

                    slot23 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 23, 24));
                    slot24 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 24, 25));
                    slot25 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 25, 26));
                    slot26 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 26, 27));
                }
                break;
        }
    }
}
