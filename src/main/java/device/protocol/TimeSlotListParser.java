/*
 * For i equal to 1 or 2, cuts the bytes after a four-byte header into seven-byte TimeSlotInfo
 * entries. slots is replaced on each call, and trailing bytes short of a full slot are dropped.
 */
package device.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import util.ByteCodec;

/**
 * 偏移4起每7字节一项
 */
public class TimeSlotListParser {
    private int count;
    private List<TimeSlotInfo> slots = new ArrayList<>();

    public void parse(int i, byte[] data) {
        switch (i) {
            case 3:
                break;
            case 2:
            case 1:
                if (data.length < 4)
                    return;
                // For example, 25 bytes give (25 − 4) / 7 = 3 slots, at bytes 4–10, 11–17 and
                // 18–24.
                count = (data.length - 4) / 7;
                slots.clear();
                for (int index = 0; index < count; index++) {
                    byte[] slot = Arrays.copyOfRange(data, 4 + index * 7, 4 + (index + 1) * 7);
                    TimeSlotInfo item = new TimeSlotInfo();
                    // The raw byte is assigned directly to an int, so it is sign-extended: 0x90
                    // becomes −112.
                    item.setSteps(slot[0]);
                    item.setType(ByteCodec.bytesToInt(Arrays.copyOfRange(slot, 1, 3)));
                    item.setStart(ByteCodec.bytesToInt(Arrays.copyOfRange(slot, 3, 5)));
                    item.setEnd(ByteCodec.bytesToInt(Arrays.copyOfRange(slot, 5, 7)));
                    slots.add(item);
                }
                break;
        }
    }

}
