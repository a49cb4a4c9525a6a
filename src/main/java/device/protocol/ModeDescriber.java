package device.protocol;

import util.ByteCodec;
import util.IntArrayText;

/**
 * 根据包中的模式字节生成描述
 */
public class ModeDescriber {
    public String describe(byte[] data) {
        Counter desc;
        // Null and short input fall back to the same Counter(0) as unmatched values. This
        // also keeps byte 4 in range when it is read.
        if (data == null || data.length < 5) {
            desc = new Counter(0);
        } else if (data[1] == 0x5a) {
            // Mode values other than 1, 3, 4 and 6 reach default. Listing default first does not
            // change matching.
            switch (ByteCodec.byteToInt(data[4])) {
                default:
                    desc = new Counter(0);
                    break;
                case 1:
                    desc = new Counter(3);
                    break;
                case 3:
                    desc = new Counter(1);
                    break;
                case 4:
                    desc = new Counter(2);
                    break;
                case 6:
                    desc = new Counter(10);
                    break;
            }
        } else if (data[1] == 0x02) {
            desc = new Counter(11);
        } else if (data[1] == 0x03) {
            desc = new Counter(12);
        } else {
            desc = new Counter(0);
        }
        return IntArrayText.toText(desc);
    }
}
