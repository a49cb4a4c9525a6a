/*
 * For i equal to 1 or 2, decodes byte 4 of the packet with ByteCodec.bytesToInt into value. Any
 * other i leaves value unchanged.
 */
package device.protocol;

import java.util.Arrays;
import util.ByteCodec;

/**
 * 解析字节值
 */
public class ByteValueParser {
    private int value;

    public void parse(int i, byte[] data) {
        switch (i) {
            case 3:
                break;
            case 2:
            case 1:
                value = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                break;
        }
    }

}
