package app.log;

import android.util.Log;

import util.ByteCodec;

/**
 * Log of the wrist band SDK glue, written under one tag while it is switched on.
 */
public class Logger {

    private static boolean enabled;
    private static String tag = "SuperBleSDK";

    public static void init(boolean enable, String logTag) {
        enabled = enable;
        tag = logTag;
    }

    public static void warn(String message) {
        if (enabled) Log.w(tag, message);
    }

    public static void warn(byte[] data) {
        warn(ByteCodec.toHex(data));
    }

    public static void info(String message) {
        if (enabled) Log.i(tag, message);
    }

    public static void debug(String subTag, String message) {
        if (enabled) Log.d(tag, subTag + ": " + message);
    }
}
