package scan;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One scan of a sensor: its tag UID, its memory and when it was scanned. The history values are
 * dated back from the sensor's age: the newest one at the last full quarter hour of that age.
 */
public class ScanResult2 {

    private static final long MINUTE = 60_000L;

    private final byte[] uid;
    private final byte[] fram;
    private final long scanTime;

    public ScanResult2(byte[] uid, byte[] fram, long scanTime) {
        this.uid = uid;
        this.fram = fram;
        this.scanTime = scanTime;
    }

    private int ageMinutes() {
        return new RawGlucoseParser(fram).getSensorAgeMinutes();
    }

    /**
     * The tag's UID and the sensor's start time, as {@link SensorInfo} reads them.
     */
    public byte[] getSensorData() {
        return ByteBuffer.allocate(16).put(uid, 0, 8).putLong(scanTime - ageMinutes() * MINUTE).array();
    }

    /**
     * The sensor's memory.
     */
    public byte[] getRawData() {
        return fram;
    }

    public long getScanTime() {
        return scanTime;
    }

    /**
     * The history values, oldest first.
     */
    public List<GlucoseSample> getSamples() {
        List<Float> history = new RawGlucoseParser(fram).getHistory();
        long newest = scanTime - (ageMinutes() % 15) * MINUTE;
        List<GlucoseSample> samples = new ArrayList<>();
        for (int i = history.size() - 1; i >= 0; i--) {
            samples.add(new GlucoseSample(newest - i * 15 * MINUTE, history.get(i)));
        }
        return samples;
    }
}
