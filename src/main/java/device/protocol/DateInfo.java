/*
 * Decodes six date and time bytes into year through second and then derives the week of the year
 * with Calendar. Every field keeps -1 when the version is neither 1 nor 2.
 */
package device.protocol;

import java.util.Arrays;
import java.util.Calendar;
import util.ByteCodec;

public class DateInfo {

    int year = -1;
    int month = -1;
    int day = -1;
    int hour = -1;
    int minute = -1;
    int second = -1;
    int weekOfYear = -1;

    public void parse(int deviceVersion, byte[] cmdBytes) {
        if (deviceVersion == 1 || deviceVersion == 2) {
            year = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 4, 5)) + 2000;
            month = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 5, 6)) + 1;
            day = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 6, 7)) + 1;
            hour = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 7, 8));
            minute = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 8, 9));
            second = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 9, 10));

            // Calendar months are zero-based, hence month - 1; the week number follows the default
            // locale's week rules and time zone.
            Calendar instance = Calendar.getInstance();
            instance.set(year, month - 1, day, hour, minute, second);
            this.weekOfYear = instance.get(Calendar.WEEK_OF_YEAR);
        }
    }
}
