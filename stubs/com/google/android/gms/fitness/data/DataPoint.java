// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no registry serves
// to this build: only the members the app calls. Fit is a host: HistoryClient keeps the data points
// inserted for each signed-in account and answers reads from what it holds; signed out, a read fails.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private long startNanos;
    private long endNanos;
    private final Value value;

    private DataPoint(DataType dataType) {
        this.dataType = dataType;
        this.value = new Value(dataType.getFields().get(0).getFormat());
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource.getDataType());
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

    public static final class Builder {
        private final DataPoint point;

        private Builder(DataType dataType) {
            point = new DataPoint(dataType);
        }

        public Builder setField(Field field, int value) {
            point.value.set(value);
            return this;
        }

        public Builder setField(Field field, float value) {
            point.value.set(value);
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            point.startNanos = unit.toNanos(start);
            point.endNanos = unit.toNanos(end);
            return this;
        }

        public Builder setTimestamp(long timestamp, TimeUnit unit) {
            return setTimeInterval(timestamp, timestamp, unit);
        }

        public DataPoint build() {
            return point;
        }
    }
}
