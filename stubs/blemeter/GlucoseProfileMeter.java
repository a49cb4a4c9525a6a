// Stand-in for a glucose meter of the Bluetooth SIG Glucose Profile (a device: the G plus, BT
// option and GT7120 meters): it offers the Glucose service (0x1808) with its Feature, Measurement,
// Measurement Context and Record Access Control Point characteristics, keeps the readings it is
// given and, when the phone asks the control point for stored records (all of them, or those from
// a sequence number on), sends one Glucose Measurement per record and then the control point's
// answer: success, or "no records found".
package blemeter;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class GlucoseProfileMeter extends GattMeter {
    private static UUID uuid16(int n) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", n));
    }

    private final BluetoothGattService service = new BluetoothGattService(uuid16(0x1808), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic measurement = characteristic(service, uuid16(0x2A18), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic context = characteristic(service, uuid16(0x2A34), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic control = characteristic(service, uuid16(0x2A52),
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
    private final List<byte[]> records = new ArrayList<>();

    public GlucoseProfileMeter() {
        // Glucose Feature: no optional features.
        characteristic(service, uuid16(0x2A51), BluetoothGattCharacteristic.PROPERTY_READ).setValue(new byte[]{0, 0});
    }

    /** One reading in mg/dL at the given time; its sequence number follows the last one. */
    public void addReading(int mgdl, int year, int month, int day, int hour, int minute) {
        int seq = records.size() + 1;
        // flags: concentration and sample type/location present, kg/L; sequence, base time, then
        // the concentration as SFLOAT (mantissa mg/dL, exponent -5) and type 1 (capillary blood), finger.
        records.add(new byte[]{2, (byte) seq, (byte) (seq >> 8), (byte) year, (byte) (year >> 8), (byte) month, (byte) day,
                (byte) hour, (byte) minute, 0, (byte) mgdl, (byte) (0xB0 | (mgdl >> 8)), 0x11});
    }

    @Override
    public List<BluetoothGattService> services() {
        return Collections.singletonList(service);
    }

    @Override
    public List<Notification> written(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!characteristic.getUuid().equals(control.getUuid()) || value.length < 2 || value[0] != 1) {
            return new ArrayList<>();
        }
        // Report stored records: operator 1 all, operator 3 from the sequence number (filter type 1) on.
        int from = value[1] == 3 && value.length >= 5 ? (value[3] & 0xFF) | (value[4] & 0xFF) << 8 : 1;
        List<Notification> out = new ArrayList<>();
        for (int i = Math.max(0, from - 1); i < records.size(); i++) {
            out.addAll(answer(measurement, records.get(i)));
        }
        out.addAll(answer(control, new byte[]{6, 0, 1, (byte) (out.isEmpty() ? 6 : 1)}));
        return out;
    }
}
