package scan;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the glucose values of a sensor's memory (FRAM, 43 blocks of 8 bytes). The body starts
 * at byte 24: byte 26 is the index of the next trend record, byte 27 that of the next history
 * record; 16 trend records (one a minute) start at byte 28 and 32 history records (one every 15
 * minutes) at byte 124, 6 bytes each, the raw value in the low 13 bits of the first two bytes
 * (little-endian); bytes 316-317 hold the sensor's age in minutes. A raw value is 8.5 times the
 * glucose in mg/dL; 0 marks a record not written yet.
 */
public class RawGlucoseParser {

    public static final int FRAM_SIZE = 43 * 8;
    private static final int TREND_INDEX = 26;
    private static final int HISTORY_INDEX = 27;
    private static final int TREND = 28;
    private static final int HISTORY = 124;
    private static final int AGE = 316;
    private static final int TREND_COUNT = 16;
    private static final int HISTORY_COUNT = 32;
    private static final int RECORD = 6;
    private static final float RAW_PER_MGDL = 8.5f;

    /**
     * The newest trend reading: the sensor's current glucose.
     */
    public final ParsedData parsedData;

    private final byte[] fram;

    public RawGlucoseParser(byte[] fram) {
        if (fram == null || fram.length < FRAM_SIZE) {
            throw new IllegalArgumentException("Sensor memory too short");
        }
        this.fram = fram;
        int newest = (fram[TREND_INDEX] + TREND_COUNT - 1) % TREND_COUNT;
        parsedData = new ParsedData(glucoseAt(TREND + newest * RECORD));
    }

    private float glucoseAt(int offset) {
        int raw = ((fram[offset + 1] & 0x1F) << 8) | (fram[offset] & 0xFF);
        return raw / RAW_PER_MGDL;
    }

    /**
     * The sensor's age in minutes.
     */
    public int getSensorAgeMinutes() {
        return ((fram[AGE + 1] & 0xFF) << 8) | (fram[AGE] & 0xFF);
    }

    /**
     * The written history values, newest first, one every 15 minutes.
     */
    public List<Float> getHistory() {
        List<Float> history = new ArrayList<>();
        int newest = (fram[HISTORY_INDEX] + HISTORY_COUNT - 1) % HISTORY_COUNT;
        for (int i = 0; i < HISTORY_COUNT; i++) {
            float glucose = glucoseAt(HISTORY + ((newest - i + HISTORY_COUNT) % HISTORY_COUNT) * RECORD);
            if (glucose == 0) {
                break;
            }
            history.add(glucose);
        }
        return history;
    }

    /**
     * One decoded reading.
     */
    public static class ParsedData {

        private final float glucose;

        ParsedData(float glucose) {
            this.glucose = glucose;
        }

        /**
         * The glucose in mg/dL, to one decimal.
         */
        public String getGlucoseValue() {
            return String.format(java.util.Locale.US, "%.1f", glucose);
        }
    }
}
