// Stand-in for the wrist band vendor SDK's Bluetooth service (outside code, not served by any
// registry). The app binds it, takes its connection status and starts the SDK type; q() is the
// filter of the SDK's local broadcasts that app.sdk.BleEventReceiver listens to.
package com.melsavia.blemidautumn.bluetooth.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import app.sdk.ConnectionStatus;

public class BleService extends Service {
    /** The running service; the SDK's connection factories take it as their context. */
    public static BleService d;

    public class a extends Binder {
        public BleService a() {
            return BleService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        d = this;
    }

    @Override
    public void onDestroy() {
        if (d == this) d = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new a();
    }

    /** Connected while the link that the app last opened is up. */
    public ConnectionStatus p() {
        return () -> com.melsavia.blemidautumn.bluetooth.impl.a.current() != null
                && com.melsavia.blemidautumn.bluetooth.impl.a.current().isConnected();
    }

    /** Starts the SDK for the given type: the type's connection is made ready on this service. */
    public void t(Context context, int sdkType) {
        switch (sdkType) {
            case 2: b_2.T(this); break;
            case 3: d_2.C(this); break;
            case 4: case 5: c_2.D(this); break;
            default: e.K(this); break;
        }
    }

    public static IntentFilter q() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { "start_connect", "BLE_NO_CALLBACK", "gatt_connected", "gatt_disconnected",
                "characteristic_notification", "device_found", "characteristic_changed" }) {
            filter.addAction("com.melsavia.sdk.ble." + action);
        }
        return filter;
    }
}
