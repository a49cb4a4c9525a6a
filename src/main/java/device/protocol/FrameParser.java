/*
 * Reassembles multi-packet item records in a process-wide singleton and encodes them, along with a
 * single-packet status, as text through util.IntArrayText. append keeps the first packet whole and
 * adds later packets without their first four bytes. encodeItems appends each new packet, then
 * decodes every accumulated record.
 */
package device.protocol;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FrameParser {

    /**
     * The accumulation buffer shared by all callers of the singleton. It is cleared only when a
     * packet whose byte 2 equals 1 arrives.
     */
    private List<Byte> bytes = new LinkedList<>();
    private static volatile FrameParser instance;

    /**
     * Uses double-checked locking. The volatile field makes the constructed instance visible to
     * other threads before they skip the lock.
     */
    public static FrameParser getInstance() {
        if (instance == null) {
            synchronized (FrameParser.class) {
                if (instance == null) {
                    instance = new FrameParser();
                }
            }
        }
        return instance;
    }

    // 首包清空缓存，后续包去掉前 4 字节后拼接
    public void append(byte[] body) {
        // The first packet keeps its four leading bytes, so the header positions 8 and 9 read in
        // encodeItems refer to that packet.
        if (body[2] == 1) {
            bytes.clear();
        } else {
            body = Arrays.copyOfRange(body, 4, body.length);
        }
        for (int index = 0; index < body.length; index++) {
            bytes.add(body[index]);
        }
    }

    public boolean isStartMarker(byte value) {
        return value == -124;
    }

    /**
     * Returns null until at least 10 bytes are buffered. Each call re-decodes the whole
     * accumulated buffer, so later results still contain records from earlier packets.
     */
    public String encodeItems(byte[] body) {
        append(body);
        if (bytes.size() < 10) {
            return null;
        }
        byte[] array = new byte[bytes.size()];
        Iterator<Byte> iterator = bytes.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            array[count++] = iterator.next();
        }
        int arrayCount = array.length;
        // Byte 8 is the record count reported in the batch, and byte 9 is the base for each
        // record's age.
        int recordCount =  util.ByteCodec.byteToInt(array[8]);
        int timestamp =  util.ByteCodec.byteToInt(array[9]);
        List<ItemBatch.Item> items = new LinkedList<>();
        int index = 10;
        int age = 0;
        // 每条记录 7 字节
        while (index < arrayCount) {
            // A trailing record shorter than 7 bytes is ignored. Of each 7-byte record, only the
            // first four bytes are read.
            if ((arrayCount - index) < 7) {
                break;
            }
            // Counts down from the base and wraps by adding 7 when the result drops below 1. With
            // a base of 2, the ages are 2, 1, 7, 6, and so on.
            int dt = timestamp - age;
            if (dt < 1) {
                dt = 7 + dt;
            }
            age++;
            ItemBatch.Item foodItem = new ItemBatch.Item();
            foodItem.setId( util.ByteCodec.bytesToInt(new byte[]{array[index], array[index + 1]}));
            foodItem.setValue( util.ByteCodec.byteToInt(array[index + 2]));
            foodItem.setStrength( util.ByteCodec.byteToInt(array[index + 3]));
            foodItem.setAge(dt);
            // Records with a zero id, value or strength are dropped. The batch count still comes
            // from the header, not from the list size.
            if (foodItem.getId() != 0 && foodItem.getValue() != 0 && foodItem.getStrength() != 0) {
                items.add(foodItem);
            }
            index += 7;
        }
        ItemBatch itemBatch = new ItemBatch();
        itemBatch.setCount(recordCount);
        itemBatch.setItems(items);
        return  util.IntArrayText.toText(itemBatch);
    }

    public String encodeStatus(byte[] body) {
        ExtendedStatus statusBean = new ExtendedStatus();
        // The battery byte at index 4 is read only when body holds at least 5 bytes. Otherwise
        // ExtendedStatus is encoded with its defaults.
        if (body != null && body.length >= 5) {
            int battery =  util.ByteCodec.byteToInt(body[4]);
            statusBean.setBatteryLevel(battery);
        }
        return  util.IntArrayText.toText(statusBean);
    }
}
