/*
 * Holds the UUIDs of a UART-style service: the service in both ParcelUuid and UUID form, its RX
 * and TX characteristics, and a descriptor.
 */
package app.ble.constants;

import android.os.ParcelUuid;

import java.util.UUID;

public class NordicUartUuids {

    public static final ParcelUuid uartParcelService =
            ParcelUuid.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

    public static final UUID uartService =
            UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

    public static final UUID uartRxCharacteristic =
            UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    public static final UUID uartTxCharacteristic =
            UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Standard GATT descriptor that a client writes to turn notifications or indications on or
     * off; it has the same value as ServiceUuids.clientConfigDescriptor.
     */
    public static final UUID uartClientConfigDescriptor =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");//0x2902->descriptor


}
