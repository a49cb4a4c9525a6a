/*
 * Builds a summary record from a fixed 16-byte layout through the static factory parse; only
 * total, type code and subtype are exposed.
 */
package device.protocol;

import android.util.Log;

import util.ByteCodec;

public class TotalInfo {
    private int total;
    private int count;
    private int typeCode;
    private int subType;
    private int serialNo;
    private int status;
    private int capacity;
    private int voltage;
    private int current;

    /**
     * Logs the payload length, then returns null below 16 bytes; longer payloads are accepted and
     * bytes after index 15 are ignored.
     */
    public static TotalInfo parse(byte[] payload) {
        Log.i("bh_totalinfo", String.valueOf(payload.length));
        if (payload.length < 16) {
            return null;
        }
        TotalInfo info = new TotalInfo();
        info.total = ByteCodec.bytesToInt(new byte[]{payload[0], payload[1]});
        // Single-byte fields are assigned from the signed byte, so 0xFF is stored as -1.
        info.typeCode = payload[2];
        info.subType = payload[3];
        // serialNo joins bytes 4, 5 and 14 in that order, skipping the count, capacity, voltage
        // and current bytes between them.
        info.serialNo = ByteCodec.bytesToInt(new byte[]{payload[4], payload[5], payload[14]});
        info.count = ByteCodec.bytesToInt(new byte[]{payload[6], payload[7]});
        // Capacity is stored times 10: a raw 250 becomes 2500.
        info.capacity = 10 * ByteCodec.bytesToInt(new byte[]{payload[8], payload[9]});
        info.voltage = ByteCodec.bytesToInt(new byte[]{payload[10], payload[11]});
        info.current = ByteCodec.bytesToInt(new byte[]{payload[12], payload[13]});
        info.status = payload[15];
        return info;
    }

    public int getSubType() {
        return subType;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getTotal() {
        return total;
    }
}
