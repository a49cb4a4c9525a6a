/*
 * Decodes a heart-rate message for device version 2 into a serial number, a start date and time,
 * and 60 heart-rate slots. parse returns the same instance and leaves it untouched for other
 * versions.
 */
package device.protocol;

import java.util.Arrays;
import util.ByteCodec;

public class HeartRateData {
    private int serialNumber;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int[] heartRates;

    public HeartRateData parse(int deviceVersion, byte[] cmdBytes) {
        if (deviceVersion == 2) {
            // Byte 4 is skipped; the serial number is the two bytes at 5 and 6.
            serialNumber = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 5, 7));
            year = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 7, 8)) + 2000;
            month = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 8, 9)) + 1;
            day = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 9, 10)) + 1;

            hour = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 10, 11));
            minute = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 11, 12));
            second = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 12, 13));

            // Slots with no matching bytes stay 0.
            heartRates = new int[60];
            /*
             * 保护处理
             */
            if (cmdBytes.length > 133) {
                for (int i = 0; i < 60; i++) {
                    if (cmdBytes.length >= 17 + i * 4) {
                        int heartRate = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 13 + i * 4, 17 + i * 4));
                        heartRates[i] = heartRate;
                    }
                }
            } else {
                for (int i = 0; i < 60; i++) {
                    if (cmdBytes.length >= 15 + i * 2) {
                        int heartRate = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 13 + i * 2, 15 + i * 2));
                        heartRates[i] = heartRate;
                    }
                }
            }
        }


        return this;
    }
}
