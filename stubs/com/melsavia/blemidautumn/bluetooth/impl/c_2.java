// Stand-in for the wrist band vendor SDK's factory of its SDK-type connection (outside code, not
// served by any registry); app.sdk.SdkSettings picks it by the stored SDK type. All types share the
// stand-in's Bluetooth LE link (a); the frames differ by type and are decoded by the app.
package com.melsavia.blemidautumn.bluetooth.impl;

import android.content.Context;

public class c_2 extends a {
    private static c_2 instance;

    private c_2(Context context) {
        super(context);
    }

    public static synchronized c_2 D(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new c_2(context);
        return instance;
    }
}
