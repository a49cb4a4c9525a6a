/*
 * Holds three service UUIDs on the Bluetooth base UUID that differ only in their 16-bit short
 * values.
 */
package app.ble.constants;

import java.util.UUID;

public class VendorUuids {

    public static final UUID vendorServiceA =
            UUID.fromString("0000a00a-0000-1000-8000-00805f9b34fb");

    public static final UUID vendorServiceB =
            UUID.fromString("0000b003-0000-1000-8000-00805f9b34fb");

    public static final UUID vendorServiceC =
            UUID.fromString("0000b002-0000-1000-8000-00805f9b34fb");

}
