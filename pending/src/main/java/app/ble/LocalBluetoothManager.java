/*
 * Sets up the app's Bluetooth support objects through one lazily created, process-wide instance.
 * Callers get the instance from getInstance and then call init with a Context. init passes a fixed
 * bit mask to initProfiles, which turns each set bit into a cached singleton. The GATT profile is
 * registered before the device profile and the manager are fetched.
 */
package app.ble;

import android.content.Context;
import android.util.Log;

import com.melsavia.blemidautumn.bluetooth.impl.MtkBleManager;

import java.util.ArrayList;
import java.util.List;

import device.DeviceProfile;
import gatt.GattProfile;
import gatt.GattProfileRegistry;
import meter.MeterProfile;

public class LocalBluetoothManager {

    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static LocalBluetoothManager localBluetoothLEManager;
    private Context context;

    private DeviceProfile deviceProfile = null;
    private GattProfile gattProfile = null;
    private MtkBleManager bluetoothImpl = null;

    private LocalBluetoothManager() {
    }

    /**
     * Synchronized so that two threads racing on first use cannot build two instances.
     */
    public static synchronized LocalBluetoothManager getInstance() {
        if (localBluetoothLEManager == null) {
            localBluetoothLEManager = new LocalBluetoothManager();
        }
        return localBluetoothLEManager;
    }

    // profile bits: 1 = device profile, 2 = GATT profile, 4 = MTK manager
    private void initProfiles(Context context, int profiles) {

        // Registered even when bit 2 is clear, so the registry then receives an empty list.
        List<GattProfile> gattProfiles = new ArrayList<GattProfile>();
        if ((profiles & 2) > 0) {
            gattProfile = MeterProfile.getInstance(context);
            gattProfiles.add(gattProfile);
        }

        GattProfileRegistry.register(context, gattProfiles);
        if ((profiles & 1) > 0) {
            this.deviceProfile = DeviceProfile.getInstance();
        }

        if ((profiles & 4) > 0) {
            this.bluetoothImpl = MtkBleManager.getInstance();
        }
    }

    public void init(Context context) {
        this.context = context;
        // With 7 (binary 111), each check passes: 7 & 1 = 1, 7 & 2 = 2 and 7 & 4 = 4.
        int supportedProfiles = 7;

        Log.d("[refactorPxp][LocalBluetoothLEManager]", "supported profiles = " + supportedProfiles);
        initProfiles(this.context, supportedProfiles);
    }
}
