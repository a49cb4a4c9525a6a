/*
 * Holds fixed UUID constants; UUID.fromString runs at class load and would throw on a malformed
 * literal.
 */
package app.ble;

import java.util.UUID;

public final class GattUuids {

    public static final UUID uuidFirst = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidSecond = UUID.fromString("00002abc-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidThird = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
}
