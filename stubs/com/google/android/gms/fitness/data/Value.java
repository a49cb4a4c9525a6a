// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no registry serves
// to this build: only the members the app calls. Fit is a host: HistoryClient keeps the data points
// inserted for each signed-in account and answers reads from what it holds; signed out, a read fails.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int format;
    private double value;

    Value(int format) {
        this.format = format;
    }

    void set(double value) {
        this.value = value;
    }

    public int asInt() {
        return (int) value;
    }

    public float asFloat() {
        return (float) value;
    }

    public String asString() {
        return toString();
    }

    @Override
    public String toString() {
        return format == Field.FORMAT_INT32 ? String.valueOf(asInt()) : String.valueOf(asFloat());
    }
}
