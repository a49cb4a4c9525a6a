/*
 * Decodes a history packet into HistoryItem records. A header carries a session id, a total and a
 * record count, followed by ten-byte records. Only slot2 2 decodes; 1, 3 and other values change
 * nothing. sessionId is static, so all instances share the value from the latest parse.
 */
package device.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import util.ByteCodec;

public class HistoryParser {

    private static int sessionId = -1;
    private int total = -1;
    private int count = 0;
    private List<HistoryItem> items = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public List<HistoryItem> getItems() {
        return items;
    }

    public class HistoryItem {
        private int first;
        private int second;
        private int third;
        private int fourth;
        private int fifth;

        public void setThird(int third) {
            this.third = third;
        }

        public void setFifth(int fifth) {
            this.fifth = fifth;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public void setFourth(int fourth) {
            this.fourth = fourth;
        }

        public void setFirst(int first) {
            this.first = first;
        }

    }

    /**
     * 表头之后每条记录占10字节
     */
    public HistoryParser parse(int slot2, byte[] data) {
        switch (slot2) {
            case 3:
                break;
            case 2:
                setSessionId(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 2, 3)));
                setTotal(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5)));
                setCount(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6)));
                // Cleared first, so items holds only the latest packet's records.
                getItems().clear();
                // The loop bound comes from byte 5, not from the packet length. If byte 5 claims
                // more records than are present, Arrays.copyOfRange zero-fills slices that start
                // at the end and throws once a slice starts past it.
                for (int i = 0; i < getCount(); i++) {
                    HistoryItem item = new HistoryItem();
                    // Record i starts at byte 6 + 10·i, and bytes 3 to 5 of each record are never
                    // read. The first byte is offset by 2000, and the next two by 1 each, so a
                    // month byte of 0 gives 1.
                    int year = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6 + i * 10, 7 + i * 10)) + 2000;
                    int month = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7 + i * 10, 8 + i * 10)) + 1;
                    int day = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8 + i * 10, 9 + i * 10)) + 1;
                    // Hour and minute take two bytes each. For i = 1 that means bytes 22–23 and
                    // 24–25.
                    int hour = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12 + i * 10, 14 + i * 10));
                    int minute = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 14 + i * 10, 16 + i * 10));
                    item.setFirst(year);
                    item.setSecond(month);
                    item.setThird(day);
                    item.setFourth(hour);
                    item.setFifth(minute);
                    getItems().add(item);
                }
                break;
        }
        return this;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSessionId(int sessionId) {
        HistoryParser.sessionId = sessionId;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
