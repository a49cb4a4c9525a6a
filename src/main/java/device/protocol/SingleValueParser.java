/*
 * For slot2 1 or 2, decodes byte 4 of the packet into value. setValue overwrites value directly,
 * and a slot2 of 3 or any other value changes nothing.
 */
package device.protocol;

import java.util.Arrays;
import util.ByteCodec;

public class SingleValueParser {
    private int value;

    public void parse(int slot2, byte[] data) {
        switch (slot2) {
            case 3:
                break;
            case 2:
            case 1:
                value = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                break;
        }
    }

    public void setValue(int value) {
        this.value = value;
    }

}
