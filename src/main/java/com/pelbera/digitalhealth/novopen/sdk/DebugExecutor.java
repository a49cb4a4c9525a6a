package com.pelbera.digitalhealth.novopen.sdk;

import android.util.Log;

/**
 * Runs the SDK's debug logging, only while debug logging of the tag "NovoPenSdk" is on.
 */
public final class DebugExecutor {

    private static final String TAG = "NovoPenSdk";

    private DebugExecutor() {
    }

    public static void execute(Runnable runnable) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            runnable.run();
        }
    }
}
