// Stand-in for the GT-7510 glucose meter over Bluetooth LE (a device). It advertises its latest
// sequence number and state, offers its serial number (Device Information) and its remote
// command service, and answers the phone: the phone's name (A2) marks a pairing; a challenge
// (50) that the phone must answer (52) with the HMAC-SHA256, under the SHA-256 of "7510-" + serial
// and the key, of "7510-" + serial and the challenge (the pairing key while pairing, the data key
// otherwise; both keys are the placeholders of this build); after that SYN gives the header frame
// D|id|serial|state|latest record|count| ACK and ENQ; 90 ends a pairing (and the link); A1 or NAK gives EOT; ENQ,
// R|, e|, B| ACK; SSSSNNNN| the newest NNNN records (E| + 24 characters + LF, ACK after the last);
// D| after R| its date (D|yyMMdd ACK), T| its time (T|HHmm ACK). Readings come from addRecord.
package blemeter;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Gt7510Meter extends GattMeter {
    public final String id = "GT751";
    public final String serial = "7510123";
    public final List<String> records = new ArrayList<>(); // 24 characters each, oldest first
    public int state = 0; // advertised: 0 memory screen, 1 sending right after a measurement, 3 pairing
    public String date = "260101";
    public String time = "1200";

    private static final String PAIRING_KEY = "AUTH_KEY_HEX_PLACEHOLDER";
    private static final String DATA_KEY = "AUTH_KEY_SEED_HEX_PLACEHOLDER";

    private final BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService remote = new BluetoothGattService(UUID.fromString("7ae40001-53f6-4628-8894-b231f30a81d7"),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic data = characteristic(remote, UUID.fromString("7ae41001-53f6-4628-8894-b231f30a81d7"), WRITE_INDICATE);
    private final BluetoothGattCharacteristic status = characteristic(remote, UUID.fromString("7ae42001-53f6-4628-8894-b231f30a81d7"), WRITE_INDICATE);
    private final BluetoothGattCharacteristic name = characteristic(remote, UUID.fromString("7ae42002-53f6-4628-8894-b231f30a81d7"), WRITE_INDICATE);
    private static final int WRITE_INDICATE = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE;

    private boolean pairing;
    private boolean authenticated;
    private byte[] challenge = new byte[16];
    private String lastCommand = "";

    public Gt7510Meter() {
        characteristic(info, UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ)
                .setValue(serial.getBytes(StandardCharsets.US_ASCII));
    }

    /** One reading; the record layout of the byte-protocol meters (see GlucoseBleMeter). */
    public void addRecord(int mgdl, int year, int month, int day, int hour, int minute) {
        records.add(String.format("%04X%02X%02X%02d%02d%02d%02d%02d0010%02X", records.size() + 1, mgdl & 0xFF, mgdl >> 8,
                minute, hour, day, month, year % 100, records.size() + 1));
    }

    public String name() {
        return "GT-7510-" + serial + "0";
    }

    /** Its advertisement: flags, then maker data whose bytes 11-12 (of the whole) are the latest sequence number, 13 its state. */
    public byte[] advertisement() {
        int seq = records.isEmpty() ? 0xFFFF : records.size();
        return new byte[]{2, 1, 6, 10, (byte) 0xFF, 0x5A, 0x02, 0, 0, 0, 0, (byte) seq, (byte) (seq >> 8), (byte) state};
    }

    @Override
    public List<BluetoothGattService> services() {
        return Arrays.asList(info, remote);
    }

    @Override
    public List<Notification> written(BluetoothGattCharacteristic c, byte[] v) {
        int first = v[0] & 0xFF;
        if (c.getUuid().equals(name.getUuid())) {
            if (first == 0xA2) pairing = true;
            ended = first == 0x90;                                                 // paired: the meter leaves the link
            return answer(name, new byte[]{0, (byte) first, 0});                   // A2 name taken, 90 paired
        }
        if (c.getUuid().equals(status.getUuid())) {
            if (first == 0x50) {
                new Random().nextBytes(challenge);
                byte[] out = new byte[18];
                out[1] = 0x50;
                System.arraycopy(challenge, 0, out, 2, 16);
                return answer(status, out);
            }
            authenticated = first == 0x52 && Arrays.equals(Arrays.copyOfRange(v, 1, v.length), expectedCode());
            return answer(status, new byte[]{0, 0x52, (byte) (authenticated ? 0 : 1)});
        }
        if (!authenticated) return new ArrayList<>();
        String command = new String(v, StandardCharsets.ISO_8859_1);
        List<Notification> out = new ArrayList<>();
        if (v.length == 1) {
            if (first == 0x16) {
                String latest = records.isEmpty() ? "|" : records.get(records.size() - 1) + "|";
                out.addAll(answer(data, ascii("D|" + id + "|" + serial + "|" + (state == 1 ? 1 : 0) + "|" + latest
                        + String.format("%03d", records.size()) + "|\u0006"), new byte[]{5}));
            } else if (first == 0xA1 || first == 0x15) {
                out.addAll(answer(data, new byte[]{4}));
            } else {
                out.addAll(answer(data, new byte[]{6}));
            }
        } else if (v.length == 9 && v[8] == '|') {
            int n = Integer.parseInt(command.substring(4, 8), 16);
            for (int i = Math.max(0, records.size() - n); i < records.size(); i++) {
                out.addAll(answer(data, ascii("E|" + records.get(i) + "\n" + (i == records.size() - 1 ? "\u0006" : ""))));
            }
            if (out.isEmpty()) out.addAll(answer(data, new byte[]{6}));
        } else if (command.equals("D|") && lastCommand.equals("R|")) {
            out.addAll(answer(data, ascii("D|" + date + "\u0006")));
        } else if (command.equals("T|")) {
            out.addAll(answer(data, ascii("T|" + time + "\u0006")));
        } else {
            out.addAll(answer(data, new byte[]{6}));
        }
        lastCommand = command;
        return out;
    }

    private byte[] expectedCode() {
        try {
            byte[] device = ("7510-" + serial).getBytes(StandardCharsets.US_ASCII);
            String keyText = pairing ? PAIRING_KEY : DATA_KEY; // two hex digits a byte; any other character counts as -1
            byte[] key = new byte[keyText.length() / 2];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) ((Character.digit(keyText.charAt(2 * i), 16) << 4) + Character.digit(keyText.charAt(2 * i + 1), 16));
            }
            byte[] seed = Arrays.copyOf(device, device.length + key.length);
            System.arraycopy(key, 0, seed, device.length, key.length);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(seed), "HmacSHA256"));
            byte[] message = Arrays.copyOf(device, device.length + 16);
            System.arraycopy(challenge, 0, message, device.length, 16);
            return mac.doFinal(message);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
