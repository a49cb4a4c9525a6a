/*
 * For slot2 1 or 2, reads a code from byte 4 and a run of one-byte values whose length comes from
 * byte 3. The results are stored through setCode and setValues.
 */
package device.protocol;

import java.util.Arrays;
import util.ByteCodec;

/**
 * 解析数据，获得整型list值
 */
public class IntArrayPacketParser {

    private int code;

    public void setCode(int code) {
        this.code = code;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    private int[] values;


    public void parse(int slot2, byte[] data) {
        switch (slot2) {
            case 3:

                break;
            case 2:
            case 1:
                int length = data[3];
                // Byte 3 counts the code byte plus the values, hence length − 1. For example, byte
                // 3 = 4 puts the code at byte 4 and values at bytes 5, 6 and 7. A byte 3 of 0, or
                // any negative byte, makes the size negative and throws
                // NegativeArraySizeException.
                int[] intArray = new int[length - 1];
                for (int i = 0; i < intArray.length; i++) {
                    intArray[i] = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5 + 1 * i, 6 + 1 * i));
                }
                setCode(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5)));
                setValues(intArray);
                break;
        }
    }


}
