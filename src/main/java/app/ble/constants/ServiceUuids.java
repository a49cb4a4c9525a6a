/*
 * Holds a custom 128-bit service UUID with its RX and TX characteristics, the standard 0x2902
 * descriptor, and two further service UUIDs.
 */
package app.ble.constants;

import java.util.UUID;

public class ServiceUuids {

    /**
     * Upper-case hex here and lower-case below make no difference, because UUID.fromString parses
     * either and equals() still matches.
     */
    public static final UUID melsaviaService =
            UUID.fromString("2E8C0001-2D91-5533-3117-59380A40AF8F");

    public static final UUID melsaviaRxCharacteristic =
            UUID.fromString("2e8c0002-2d91-5533-3117-59380a40af8f");

    public static final UUID melsaviaTxCharacteristic =
            UUID.fromString("2e8c0003-2d91-5533-3117-59380a40af8f");

    //0x2902 client characteristic configuration descriptor
    public static final UUID clientConfigDescriptor =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    public static final UUID melsaviaExtraService =
            UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");

    public static final UUID melsaviaOtaService =
            UUID.fromString("8ec90003-f315-4f60-9fb8-838830daea50");

}
