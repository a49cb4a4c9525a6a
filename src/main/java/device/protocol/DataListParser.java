/*
 * Reads a leading byte into value, then splits the rest of the packet into three-byte items. Each
 * item that is not all zeros becomes a DataItem appended to items. items is never cleared, so
 * repeated calls with slot2 1 or 2 accumulate entries from every packet.
 */
package device.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import util.ByteCodec;

public class DataListParser {
    private ArrayList<DataItem> items = new ArrayList<>();

    private int value = -1;

    public class DataItem {
        private int first = 0;
        private int second = 0;

        public void setFirst(int first) {
            this.first = first;
        }

        public void setSecond(int second) {
            this.second = second;
        }
    }

    /**
     * 偏移5起每3字节一项，全为0的项跳过
     */
    public void parse(int slot2, byte[] data) {
        switch (slot2) {
            case 3:
                break;
            case 2:
            case 1:
                value = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                // Integer division drops a trailing partial item. For example, 12 bytes give (12 −
                // 5) / 3 = 2 items, at bytes 5–7 and 8–10, and byte 11 is ignored.
                int count = (data.length - 5) / 3;
                for (int i = 0; i < count; i++) {
                    byte[] array = Arrays.copyOfRange(data, 5 + i * 3, 8 + i * 3);
                    if (array[0] != 0 || array[1] != 0 || array[2] != 0) {
                        DataItem item = new DataItem();
                        // first takes the item's first two bytes, and second takes its third byte.
                        item.setFirst(ByteCodec.bytesToInt(Arrays.copyOfRange(array, 0, 2)));
                        item.setSecond(ByteCodec.bytesToInt(Arrays.copyOfRange(array, 2, array.length)));
                        items.add(item);
                    }
                }
                break;
        }
    }

}
