// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no registry serves
// to this build. Google Fit is a remote fitness service that is not rebuilt here: this file holds
// only the members the app calls, and the stand-in never connects, so a read reports that the
// Fit API is not available (the signed-out path).
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final long startNanos;
    private final long endNanos;
    private final Value value;

    DataPoint(DataType dataType, long startNanos, long endNanos, double value) {
        this.dataType = dataType;
        this.startNanos = startNanos;
        this.endNanos = endNanos;
        this.value = new Value(value);
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public long getTimestamp(TimeUnit unit) {
        return getEndTime(unit);
    }

    public Value getValue(Field field) {
        return value;
    }
}
