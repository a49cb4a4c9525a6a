// Stand-in for a Bluetooth LE meter (a device) as the phone sees it over GATT: the services it
// offers and, for each value the phone writes to one of its characteristics, the values it then
// notifies or indicates in order.
package blemeter;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class GattMeter {
    /** One value the meter sends on one of its characteristics. */
    public static class Notification {
        public final BluetoothGattCharacteristic characteristic;
        public final byte[] value;

        Notification(BluetoothGattCharacteristic characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    public abstract List<BluetoothGattService> services();

    /** What the meter sends as soon as the link comes up. */
    public List<Notification> connected() {
        return new ArrayList<>();
    }

    /** Whether the meter has ended the link (it leaves once its exchange is done). */
    public boolean ended;

    /** The meter's answer to the phone writing value to characteristic. */
    public abstract List<Notification> written(BluetoothGattCharacteristic characteristic, byte[] value);

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A characteristic with its client configuration descriptor, so the phone can turn on its notifications. */
    protected static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    protected static List<Notification> answer(BluetoothGattCharacteristic characteristic, byte[]... values) {
        List<Notification> out = new ArrayList<>();
        for (byte[] value : values) out.add(new Notification(characteristic, value));
        return out;
    }
}
