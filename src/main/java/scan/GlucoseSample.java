package scan;

/**
 * One glucose value of a sensor's history: when it was measured and the value in mg/dL.
 */
public class GlucoseSample {

    private final long timestamp;
    private final float glucose;

    public GlucoseSample(long timestamp, float glucose) {
        this.timestamp = timestamp;
        this.glucose = glucose;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getGlucose() {
        return glucose;
    }
}
