// Stand-in for the byte-protocol BLE glucose meter (a device: GT-1830, Glutest Neo Alpha).
package blemeter;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.meter2.BleProtocolCodec;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.BleGattUuids;

/**
 * It offers the meter's service with the report characteristic, takes each frame the phone
 * writes there and answers by notification, every byte scrambled with the codec keyed by both
 * addresses: ENQ when it connects (not in pairing mode), then on SYN the header frame
 * D|id|serial|status|latest record|stored count|ACK; EOT after the phone's reply to it; ACK to the
 * phone's ENQ and commands; to the e-command the newest records (E| + 24 bytes + LF) and ACK; the
 * clock as D|yyMMdd ACK and T|HHmm ACK. In pairing mode (PairCodeInput, not scrambled) it answers
 * B0 + code with B1 + id, serial and the master address it keeps, and B2 + code with B3.
 */
public class GlucoseBleMeter extends GattMeter {
    public final String id = "GT183";
    public final String serial = "1234567";
    public final List<String> records = new ArrayList<>(); // 24 ASCII chars each, oldest first
    public int timing = 1; // meal timing the meter sends with a record; 0: none set on the meter
    public String status = "0"; // "1": sent right after a measurement
    public String date = "260101";
    public String time = "1200";
    public boolean pairing; // in pairing mode the meter waits for the phone's pair code

    private final BleProtocolCodec codec = new BleProtocolCodec();
    private final BluetoothGattService service = new BluetoothGattService(BleGattUuids.mainServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic report = characteristic(service, BleGattUuids.reportCharUuid,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private String lastCommand = "";
    private List<Notification> out;

    private final String masterAddress;

    public GlucoseBleMeter(String masterAddress, String address) {
        this.masterAddress = masterAddress;
        codec.setup(masterAddress, address);
    }

    /** One record: seq (hex), mg/dL low and high byte (hex), mmHHddMMyy, flags (hex), timing, slot, order (hex). */
    public void addRecord(int mgdl, int year, int month, int day, int hour, int minute) {
        records.add(String.format("%04X%02X%02X%02d%02d%02d%02d%02d00%d0%02X", records.size() + 1, mgdl & 0xFF, mgdl >> 8,
                minute, hour, day, month, year % 100, timing, records.size() + 1));
    }

    @Override
    public List<BluetoothGattService> services() {
        return Collections.singletonList(service);
    }

    /** ENQ, unless it waits in pairing mode. */
    @Override
    public List<Notification> connected() {
        out = new ArrayList<>();
        if (!pairing) send(new byte[]{5});
        return out;
    }

    @Override
    public List<Notification> written(BluetoothGattCharacteristic characteristic, byte[] raw) {
        out = new ArrayList<>();
        onFrame(raw);
        return out;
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

    private void sendPlain(byte[] frame) {
        out.addAll(answer(report, frame));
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
