/*
 * For slot2 1 or 2, decodes bytes 4 to 7 into first through fourth, one byte each, and bytes 8 and
 * 9 together into fifth. A slot2 of 3 or any other value changes nothing.
 */
package device.protocol;

import java.util.Arrays;
import util.ByteCodec;

public class ConfigParser {
    private int first;
    private int second;
    private int third;
    private int fourth;

    public void setFifth(int fifth) {
        this.fifth = fifth;
    }

    private int fifth;

    public void parse(int slot2, byte[] data) {
        switch (slot2) {
            case 3:
                break;
            case 2:
            case 1:
                setFirst(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5)));
                setSecond(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6)));
                setThird(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7)));
                setFourth(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8)));
                // This is the only two-byte slice here, so the packet should reach byte 9. A
                // 9-byte packet gets a zero in place of byte 9 from Arrays.copyOfRange.
                setFifth(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 10)));
                break;
        }
    }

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

}
