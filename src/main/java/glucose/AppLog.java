package glucose;

import android.content.Context;

public class AppLog {
    // Logging is disabled
    public static void log(String msg) {
    }
    /**
     * Truncates toward zero: 99.9f gives 99, and -2.5f gives -2.
     */
    public static int toInt(float f) {
        return (int)f;
    }
    public static Context appContext;
    // Sequence number of the last record a BLE meter transfer saved.
    public static int diffSeqNo;
}
