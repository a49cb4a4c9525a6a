/*
 * Holds the standard Bluetooth heart-rate service UUID, in both ParcelUuid and UUID form, plus two
 * characteristic UUIDs on the same Bluetooth base UUID.
 */
package app.ble.constants;

import android.os.ParcelUuid;

import java.util.UUID;

public class HeartRateUuids {

    /**
     * Same value as heartRateService below, in the ParcelUuid type that Android scan filters take.
     */
    public static final ParcelUuid heartRateParcelService =
            ParcelUuid.fromString("0000180D-0000-1000-8000-00805f9b34fb");

    //0x180d
    public static final UUID heartRateService =
            UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");

    //0x2a37
    public static final UUID heartRateMeasurement =
            UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb");

    //0x2aff
    public static final UUID heartRateVendorCharacteristic =
            UUID.fromString("00002AFF-0000-1000-8000-00805f9b34fb");

}
