/*
 * For slot2 1 or 2, decodes bytes 4 to 8 of a packet into first through fifth, one byte each,
 * through the setters. Every decoding call overwrites all five fields.
 */
package device.protocol;

import java.util.Arrays;
import util.ByteCodec;

public class BasicInfoParser {
    private int second;
    private int third;
    private int fourth;
    private int fifth;
    private int first;

    public void parse(int slot2, byte[] data) {
        switch (slot2) {
            case 3:
                break;
            case 2:
            case 1:
                // The packet must reach byte 8. An 8-byte packet gives fifth a zero-filled slice
                // from Arrays.copyOfRange, and anything shorter throws.
                setFirst(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5)));
                setSecond(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6)));
                setThird(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7)));
                setFourth(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8)));
                setFifth(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 9)));
                break;
        }
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setFifth(int fifth) {
        this.fifth = fifth;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }

}
