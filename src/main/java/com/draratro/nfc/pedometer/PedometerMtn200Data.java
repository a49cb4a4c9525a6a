/*
 * Holds one MTN200 pedometer record: the shared PedometerData fields (date, step, distance,
 * calorie, floor) plus total calorie and burning. It can be passed through an Android Parcel. The
 * superclass calorie argument carries active calorie, while total calorie is kept separately.
 * writeToParcel appends total calorie and then burning after the superclass fields, and the Parcel
 * constructor reads them in that order.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * A class to hold data for MTN200
 */
public class PedometerMtn200Data extends PedometerData {
    private int mTotalCalorie;
    private int mBurning;

    /**
     * Reads the superclass fields first, then total calorie and burning, mirroring writeToParcel;
     * reordering either side would swap the two values.
     */
    protected PedometerMtn200Data(Parcel in) {
        super(in);
        mTotalCalorie = in.readInt();
        mBurning = in.readInt();
    }

    protected PedometerMtn200Data(Calendar date, int step, int distance, int calorie, int floor, int totalCalorie, int burning) {
        super(date, step, distance, calorie, floor);
        mTotalCalorie = totalCalorie;
        mBurning = burning;
    }

    /**
     * Return active calorie consumed.
     *
     * @return activeCalorie Active Calorie
     */
    public int getActiveCalorie() {
        // Active calorie is the calorie argument given to the superclass constructor, not a field
        // of this class.
        return getCalorie();
    }

    /**
     * Return burning value.
     *
     * @return burning Burning
     */
    public int getBurning() {
        return mBurning;
    }

    /**
     * Return total calorie consumed.
     *
     * @return totalCalorie Total Calorie consumed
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
        // Superclass fields must be written before the extras because the Parcel constructor calls
        // super(in) before reading them.
        super.writeToParcel(parcel, i);
        parcel.writeInt(mTotalCalorie);
        parcel.writeInt(mBurning);
    }

    public static final Parcelable.Creator<PedometerMtn200Data> CREATOR = new Parcelable.Creator<PedometerMtn200Data>() {
        @Override
        public PedometerMtn200Data createFromParcel(Parcel in) {
            return new PedometerMtn200Data(in);
        }

        @Override
        public PedometerMtn200Data[] newArray(int size) {
            return new PedometerMtn200Data[size];
        }
    };
}
