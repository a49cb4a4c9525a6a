// Stand-in for a glucose sensor read over NFC-V (a device): its memory (43 blocks of 8 bytes)
// built from the current glucose and the history a test or run gives it, read one block at a time.
package devices.libre;

import java.util.ArrayList;
import java.util.List;

/**
 * The memory holds, from byte 24 on, the index of the next trend record (byte 26) and of the
 * next history record (byte 27), 16 trend records from byte 28 and 32 history records from byte
 * 124, 6 bytes each with the raw value (8.5 times mg/dL) in the low 13 bits of the first two,
 * and the sensor's age in minutes at bytes 316-317.
 */
public class LibreSensor {

    private static final byte READ_SINGLE_BLOCK = 0x20;

    private final byte[] uid;
    private final int ageMinutes;
    private int current;
    private final List<Integer> history = new ArrayList<>();

    /** @param uid the tag's 8-byte UID */
    public LibreSensor(byte[] uid, int ageMinutes) {
        this.uid = uid;
        this.ageMinutes = ageMinutes;
    }

    public byte[] getUid() {
        return uid;
    }

    /** The glucose now, in mg/dL. */
    public void setCurrent(int mgdl) {
        current = mgdl;
    }

    /** One history value, newest first, in mg/dL. */
    public void addHistory(int mgdl) {
        history.add(mgdl);
    }

    /** The answer to an ISO 15693 command: flags 0 and the block, or an error. */
    public byte[] transceive(byte[] command) {
        byte[] fram = memory();
        if (command[1] != READ_SINGLE_BLOCK || (command[2] & 0xFF) >= fram.length / 8) {
            return new byte[] {0x01, 0x0F};
        }
        byte[] reply = new byte[9];
        System.arraycopy(fram, (command[2] & 0xFF) * 8, reply, 1, 8);
        return reply;
    }

    private byte[] memory() {
        byte[] fram = new byte[43 * 8];
        fram[26] = 1;
        put(fram, 28, current);
        fram[27] = (byte) (history.size() % 32);
        for (int i = 0; i < history.size(); i++) {
            put(fram, 124 + ((history.size() - 1 - i) % 32) * 6, history.get(i));
        }
        fram[316] = (byte) ageMinutes;
        fram[317] = (byte) (ageMinutes >> 8);
        return fram;
    }

    private static void put(byte[] fram, int offset, int mgdl) {
        int raw = Math.round(mgdl * 8.5f);
        fram[offset] = (byte) raw;
        fram[offset + 1] = (byte) ((raw >> 8) & 0x1F);
    }
}
