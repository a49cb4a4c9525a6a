// Stand-in for the wrist band vendor SDK's factory of its SDK-type connection (outside code, not
// served by any registry); app.sdk.SdkSettings picks it by the stored SDK type. All types share the
// stand-in's Bluetooth LE link (a); the frames differ by type and are decoded by the app.
package com.melsavia.blemidautumn.bluetooth.impl;

import android.content.Context;

public class e extends a {
    private static e instance;

    private e(Context context) {
        super(context);
    }

    public static synchronized e K(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new e(context);
        return instance;
    }
}
