/*
 * For slot2 1 or 2, decodes six-byte records starting at byte 4 into RecordItem objects appended
 * to items. The static count sets the number of records per call. items is never cleared, so each
 * call adds count more entries.
 */
package device.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import util.ByteCodec;

/**
 * 每条记录占6字节，共count条
 */
public class MultiRecordParser {
    private List<RecordItem> items = new ArrayList<>();

    public List<RecordItem> getItems() {
        return items;
    }

    /**
     * Public and static, so changing it changes how many records every instance reads. With 3
     * records the packet must reach byte 21 (4 + 3·6 − 1).
     */
    public static int count = 3;

    public class RecordItem {
        public int first;
        public int second;
        public int third;
        public int fourth;
        public int fifth;

        public void setFourth(int fourth) {
            this.fourth = fourth;
        }

        public void setThird(int third) {
            this.third = third;
        }

        public void setFirst(int first) {
            this.first = first;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public void setFifth(int fifth) {
            this.fifth = fifth;
        }
    }

    public void parse(int slot2, byte[] data) {
        switch (slot2) {
            case 3:
                break;
            case 2:
            case 1:
                for (int i = 0; i < count; i++) {
                    RecordItem item = new RecordItem();
                    item.setFirst(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4 + i * 6, 5 + i * 6)));
                    item.setSecond(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5 + i * 6, 6 + i * 6)));
                    item.setThird(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6 + i * 6, 7 + i * 6)));
                    // The fourth field is multiplied by 5, so a raw byte of 12 is stored as 60.
                    // The fifth field spans two bytes; for i = 2 those are bytes 20 and 21.
                    item.setFourth(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7 + i * 6, 8 + i * 6)) * 5);
                    item.setFifth(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8 + i * 6, 10 + i * 6)));
                    getItems().add(item);
                }

                break;
        }
    }

}
