/*
 * Derives status plus header fields from a packet, with two layouts chosen by slot2. A slot2 of 3
 * reads flag bits and a typed status. Values 1 and 2 compare the payload length against a declared
 * length. parse returns this, so calls can be chained.
 */
package device.protocol;

import util.IntArrayText;

public class DeviceStatusParser {

    private int status = -1;

    public int getStatus() {
        return status;
    }

    private int header = -1;

    private int count = 0;

    private boolean hasMore = true;

    private boolean isResponse = true;

    public DeviceStatusParser parse(int slot2, byte[] data) {
        switch (slot2) {
            case 3:
                header = data[0];
                // Bit 7 of byte 0 is isResponse and bit 7 of byte 2 is hasMore. count takes the
                // low seven bits of byte 2, so 0x85 gives count 5 with hasMore true.
                isResponse = (data[0] & 0x80) == 0x80;
                count = data[2] & 0x7F;
                hasMore = (data[2] & 0x80) == 0x80;
                switch (data[3]) {
                    case 1:
                        status = data[4];
                        break;
                    case 2:
                        if (data[4] != 0) {
                            status = data[5];
                        } else {
                            status = 0;
                        }
                        break;
                    default:
                        // 类型值不大于0时保持原状态
                        if (data[3] > 2) {
                            // data[3] is a signed byte, so values from 0x80 upward are negative.
                            // Like 0, they leave status unchanged.
                            status = 0;
                        }
                        break;
                }
                break;
            case 2:
            case 1:
                header = data[2];
                isResponse = true;
                // Status is 1 when fewer bytes follow the 4-byte header than byte 3 declares. For
                // example, 10 bytes with byte 3 = 8 gives 6 < 8, so status is 1.
                if ((data.length - 4) < data[3]) {
                    status = 1;
                } else {
                    status = 0;
                }
                break;
        }
        return this;
    }

    @Override
    public String toString() {
        return IntArrayText.toText(this);
    }
}
