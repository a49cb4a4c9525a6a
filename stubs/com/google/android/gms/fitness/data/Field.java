// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no registry serves
// to this build. Google Fit is a remote fitness service that is not rebuilt here: this file holds
// only the members the app calls, and the stand-in never connects, so a read reports that the
// Fit API is not available (the signed-out path).
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_WEIGHT = new Field("weight");

    private final String name;

    Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
