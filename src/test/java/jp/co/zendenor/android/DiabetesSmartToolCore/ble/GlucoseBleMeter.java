package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.meter2.BleProtocolCodec;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the byte-protocol BLE glucose meter (a device), behind Robolectric's
 * ShadowBluetoothGatt. It offers the meter's service with the report characteristic, takes each
 * frame the phone writes there and answers by notification (posted on the main looper), every
 * byte scrambled with the codec keyed by both addresses: ENQ, then on SYN the header frame
 * D|id|serial|status|latest record|stored count|ACK; EOT after the phone's reply to it; ACK to the
 * phone's ENQ and commands; to the e-command the newest records (E| + 24 bytes + LF) and ACK; the
 * clock as D|yyMMdd ACK and T|HHmm ACK. In pairing mode (PairCodeInput, not scrambled) it answers
 * B0 + code with B1 + id, serial and the master address it keeps, and B2 + code with B3.
 */
class GlucoseBleMeter {
    final String id = "GT183";
    final String serial = "1234567";
    final List<String> records = new ArrayList<>(); // 24 ASCII chars each, oldest first
    int timing = 1; // meal timing the meter sends with a record; 0: none set on the meter
    String status = "0"; // "1": sent right after a measurement
    String date = "260101";
    String time = "1200";

    private final BleProtocolCodec codec = new BleProtocolCodec();
    private final BluetoothGattCharacteristic report = new BluetoothGattCharacteristic(BleGattUuids.reportCharUuid,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private String lastCommand = "";

    private final String masterAddress;

    GlucoseBleMeter(String masterAddress, String address) {
        this.masterAddress = masterAddress;
        codec.setup(masterAddress, address);
    }

    /** One record: seq (hex), mg/dL low and high byte (hex), mmHHddMMyy, flags (hex), timing, slot, order (hex). */
    void addRecord(int mgdl, int year, int month, int day, int hour, int minute) {
        records.add(String.format("%04X%02X%02X%02d%02d%02d%02d%02d00%d0%02X", records.size() + 1, mgdl & 0xFF, mgdl >> 8,
                minute, hour, day, month, year % 100, timing, records.size() + 1));
    }

    /** Comes into range of the phone's link: connects, offers its service and sends ENQ. */
    void connect(BluetoothGatt phoneGatt) {
        attach(phoneGatt);
        send(new byte[]{5});
    }

    /** Connects and offers its service, as in pairing mode. */
    void attach(BluetoothGatt phoneGatt) {
        gatt = phoneGatt;
        phone = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(BleGattUuids.mainServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(report);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                onFrame(c.getValue());
            }
        });
        shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress());
    }

    private void onFrame(byte[] raw) {
        if ((raw[0] & 0xFF) == 0xB0) { // pairing, not scrambled: B0 + code| -> B1 + id, serial, master address, ACK
            sendPlain(concat(ascii("\u00B1" + id + serial + masterAddress.replace(":", "")), 6));
            return;
        }
        if ((raw[0] & 0xFF) == 0xB2) { // B2 + code| -> B3, ACK
            sendPlain(new byte[]{(byte) 0xB3, 6});
            return;
        }
        byte[] data = new byte[raw.length];
        for (int i = 0; i < raw.length; i++) data[i] = codec.decode(raw[i]);
        int first = data[0] & 0xFF;
        if (data.length == 1) {
            if (first == 22) { // SYN: header frame
                String latest = records.isEmpty() ? "|" : records.get(records.size() - 1) + "|";
                send(concat(ascii("D|" + id + "|" + serial + "|" + status + "|" + latest + String.format("%03d", records.size()) + "|"), 6));
            } else if (first == 0xA1 || first == 21) {
                send(new byte[]{4}); // EOT
            } else if (first == 5) {
                send(new byte[]{6});
            }
            return;
        }
        if (data.length == 9) { // e-command: 4 flag bytes (not scrambled), 4 count digits (hex), '|'
            byte[] count = new byte[4];
            for (int i = 0; i < 4; i++) count[i] = codec.decode(raw[i + 4]);
            int n = Integer.parseInt(new String(count, StandardCharsets.US_ASCII), 16);
            for (int i = Math.max(0, records.size() - n); i < records.size(); i++) {
                send(concat(ascii("E|" + records.get(i)), 10));
            }
            send(new byte[]{6});
            return;
        }
        String command = new String(data, StandardCharsets.US_ASCII);
        if (command.equals("D|") && lastCommand.equals("R|")) {
            send(concat(ascii("D|" + date), 6));
        } else if (command.equals("T|")) {
            send(concat(ascii("T|" + time), 6));
        } else {
            send(new byte[]{6});
        }
        lastCommand = command;
    }

    private void send(byte[] plain) {
        byte[] frame = new byte[plain.length];
        for (int i = 0; i < plain.length; i++) frame[i] = codec.encode(plain[i]);
        sendPlain(frame);
    }

    private void sendPlain(final byte[] frame) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                report.setValue(frame);
                phone.onCharacteristicChanged(gatt, report);
            }
        });
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] concat(byte[] a, int last) {
        byte[] out = new byte[a.length + 1];
        System.arraycopy(a, 0, out, 0, a.length);
        out[a.length] = (byte) last;
        return out;
    }
}
