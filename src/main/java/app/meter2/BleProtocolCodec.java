package app.meter2;

import android.bluetooth.BluetoothAdapter;

/**
 * Byte codec of the BLE glucose meter's frame exchange (ble.BluetoothLeService, ble.PairCodeInput,
 * MeterSession). Every byte on the link is scrambled with a key taken from the phone's ("master")
 * and the meter's MAC address: encode before a byte is written, decode after it is received.
 * Before setup the key is 0 and bytes pass unchanged.
 */
public class BleProtocolCodec {

    private int key = 0;

    /** The meter this codec talks to, known from its address after setup. */
    public MeterInfo meterInfo = new MeterInfo("");

    /**
     * Keys the codec with both addresses ("AA:BB:..."); an empty or unreadable address adds
     * nothing to the key.
     */
    public void setup(String masterAddress, String deviceAddress) {
        key = foldAddress(masterAddress) ^ foldAddress(deviceAddress);
        meterInfo = new MeterInfo(deviceAddress);
    }

    private static int foldAddress(String address) {
        int k = 0;
        if (address == null) return 0;
        for (String part : address.split(":")) {
            try {
                k ^= Integer.parseInt(part, 16) & 0xff;
            } catch (NumberFormatException e) {
            }
        }
        return k;
    }

    public byte encode(int value) {
        return (byte) ((value ^ key) & 0xff);
    }

    public byte decode(byte value) {
        return (byte) ((value ^ key) & 0xff);
    }

    /** One received byte as the character it stands for. */
    public String toText(byte value) {
        return String.valueOf((char) (decode(value) & 0xff));
    }

    /** Log line of a frame as sent: the prefix, then each byte decoded, in hex. */
    public String toLogText(String prefix, byte[] data) {
        StringBuilder sb = new StringBuilder(prefix);
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format(" %02X", decode(b) & 0xff));
            }
        }
        return sb.toString();
    }

    /**
     * The meter at an address: its advertised name, and its type. Type 3 (GlutestNeoAlpha) sends
     * its frames on the notify characteristic and only answers, so the service polls it; every
     * other meter (GT-1830) is type 1.
     */
    public static class MeterInfo {
        private final String name;

        public MeterInfo(String address) {
            String n = null;
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && address != null && address.length() > 0) {
                    n = adapter.getRemoteDevice(address).getName();
                }
            } catch (Exception e) {
            }
            name = n != null ? n : "";
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return name.equals("GlutestNeoAlpha") ? 3 : 1;
        }
    }
}
