package device.protocol;

import rowMail.ByteCodec;
import rowMail.IntArrayText;

/**
 * 根据包中的模式字节生成描述
 */
public class ModeDescriber {
    public String describe(byte[] data) {
        AppConstants desc;
        // Null and short input fall back to the same AppConstants(0) as unmatched values. This
        // also keeps byte 4 in range when it is read.
        if (data == null || data.length < 5) {
            desc = new AppConstants(0);
        } else if (data[1] == 0x5a) {
            // Mode values other than 1, 3, 4 and 6 reach default. Listing default first does not
            // change matching.
            switch (ByteCodec.f(data[4])) {
                default:
                    desc = new AppConstants(0);
                    break;
                case 1:
                    desc = new AppConstants(3);
                    break;
                case 3:
                    desc = new AppConstants(1);
                    break;
                case 4:
                    desc = new AppConstants(2);
                    break;
                case 6:
                    desc = new AppConstants(10);
                    break;
            }
        } else if (data[1] == 0x02) {
            desc = new AppConstants(11);
        } else if (data[1] == 0x03) {
            desc = new AppConstants(12);
        } else {
            desc = new AppConstants(0);
        }
        return IntArrayText.b(desc);
    }
}
