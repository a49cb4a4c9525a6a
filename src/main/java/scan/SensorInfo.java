package scan;

import java.nio.ByteBuffer;

/**
 * A sensor's identity from its sensor data (see {@link ScanResult2#getSensorData()}): the tag's
 * 8-byte UID, then its start time in milliseconds (8 bytes, big-endian). The serial number is
 * the last six bytes of the UID as ten characters of five bits each, from an alphabet without
 * the letters easily taken for digits.
 */
public class SensorInfo {

    private static final String ALPHABET = "0123456789ACDEFGHJKLMNPQRTUVWXYZ";

    private final String serial;
    private final long startTime;

    public SensorInfo(byte[] sensorData) {
        ByteBuffer in = ByteBuffer.wrap(sensorData);
        long uid = in.getLong();
        startTime = in.getLong();
        long bits = uid & 0xFFFFFFFFFFFFL;
        StringBuilder sb = new StringBuilder();
        for (int shift = 43; shift > -5; shift -= 5) {
            long group = shift >= 0 ? bits >> shift : bits << -shift;
            sb.append(ALPHABET.charAt((int) (group & 0x1F)));
        }
        serial = sb.toString();
    }

    public String getSerial() {
        return serial;
    }

    /**
     * When the sensor started, in milliseconds.
     */
    public long getStartTime() {
        return startTime;
    }
}
