/*
 * Holds one MT_KT02 pedometer record: the shared PedometerData fields plus the ModInt/Min value,
 * total calorie and distance. It can be passed through an Android Parcel. writeToParcel writes the
 * superclass fields first and then the three extra ints, and the Parcel constructor reads them
 * back in that same order, so both sides must change together.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * A class to hold data for MT_KT02
 */
public class PedometerMtKt02Data extends PedometerData {
    private int mModintMin;
    private int mTotalCalorie;
    private int mDistance;

    /**
     * Must read in the exact order writeToParcel writes: superclass fields via super(in), then
     * ModInt/Min, total calorie and distance.
     */
    protected PedometerMtKt02Data(Parcel in) {
        super(in);
        mModintMin = in.readInt();
        mTotalCalorie = in.readInt();
        mDistance = in.readInt();
    }

    /**
     * The superclass gets -1 for its distance and floor arguments and the burning value as its
     * calorie argument, so the measured distance is held only in mDistance.
     */
    protected PedometerMtKt02Data(Calendar date, int step, int burning, int modintMin, int totalCalorie, int distance) {
        super(date, step, -1, burning, -1);
        mModintMin = modintMin;
        mTotalCalorie = totalCalorie;
        mDistance = distance;
    }

    /**
     * Return distance calculated by the pedometer.
     *
     * @return distance Distance
     */
    public int getDistance() {
        return mDistance;
    }

    public int getModintMin() {
        return mModintMin;
    }

    /**
     * Return total calorie consumed calculated by the pedometer.
     *
     * @return totalCalorie Total amount of consumed calorie
     */
    public int getTotalCalorie() {
        return mTotalCalorie;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Superclass fields go first because the Parcel constructor calls super(in) before reading
        // the three extras.
        super.writeToParcel(parcel, i);
        parcel.writeInt(mModintMin);
        parcel.writeInt(mTotalCalorie);
        parcel.writeInt(mDistance);
    }

    /**
     * Android uses this to rebuild records from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<PedometerMtKt02Data> CREATOR = new Parcelable.Creator<PedometerMtKt02Data>() {
        @Override
        public PedometerMtKt02Data createFromParcel(Parcel in) {
            return new PedometerMtKt02Data(in);
        }

        @Override
        public PedometerMtKt02Data[] newArray(int size) {
            return new PedometerMtKt02Data[size];
        }
    };
}
