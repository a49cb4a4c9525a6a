package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * A class to hold configuration for MT_KT02.
 */
public class PedometerMtKt02Config implements Parcelable {
    /**
     * Holds the Calendar passed to the constructor, not a copy.
     */
    private Calendar mDate;
    private int mWeight;
    private int mHeight;
    private int mAge;
    private int mSex;
    private int mTargetStep;
    private int mTargetModintMin;
    private int mModintMets;

    /**
     * Fields are read in exactly the order writeToParcel writes them. Change both together.
     */
    protected PedometerMtKt02Config(Parcel in) {
        int year = in.readInt();
        int month = in.readInt();
        int day = in.readInt();
        int hour = in.readInt();
        int minute = in.readInt();
        int second = in.readInt();
        mDate = Calendar.getInstance();
        // Only year to second cross the parcel, so milliseconds and the sender's time zone are
        // lost. The date is rebuilt in this process's default zone. Month stays the 0-based
        // Calendar.MONTH value.
        mDate.clear();
        mDate.set(year, month, day,
                hour, minute, second);
        mWeight = in.readInt();
        mHeight = in.readInt();
        mAge = in.readInt();
        mSex = in.readInt();
        mTargetStep = in.readInt();
        mTargetModintMin = in.readInt();
        mModintMets = in.readInt();
    }

    /**
     * Create a PedometerMtKt02Config instance
     *
     * @param date Date and time to be adapted into the device
     * @param weight Weight
     * @param height Height
     * @param age Age
     * @param sex Sex
     * @param targetStep Target Steps
     * @param targetModintMin Target ModInt/Min
     * @param modintMets ModInt/Min [MET's value]
     */
    public PedometerMtKt02Config(Calendar date,
                                 int weight, int height, int age, int sex,
                                 int targetStep, int targetModintMin, int modintMets) {
        // The date is stored by reference, so later changes by the caller show up here. A null
        // date makes writeToParcel throw NullPointerException.
        mDate = date;
        mWeight = weight;
        mHeight = height;
        mAge = age;
        mSex = sex;
        mTargetStep = targetStep;
        mTargetModintMin = targetModintMin;
        mModintMets = modintMets;
    }

    /**
     * Return age to be set into the pedometer
     *
     * @return age Age
     */
    public int getAge() {
        return mAge;
    }

    /**
     * Return date and time to be set into the pedometer
     *
     * @return date Date and time
     */
    public Calendar getDate() {
        // Returns the stored Calendar itself, so changing it changes this config.
        return mDate;
    }

    /**
     * Return Height set into the pedometer.
     *
     * @return height Height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Return ModInt/Min set into the pedometer.
     *
     * @return modintMets ModInt/Min [MET's value]
     */
    public int getModintMets() {
        return mModintMets;
    }

    /**
     * Return sex set into the pedometer.
     *
     * @return sex Sex
     */
    public int getSex() {
        return mSex;
    }

    /**
     * Return Target ModInt/Min set into the pedometer.
     *
     * @return targetModintMin Target ModInt/Min
     */
    public int getTargetModintMin() {
        return mTargetModintMin;
    }

    /**
     * Return Target Step set into the pedometer.
     *
     * @return targetStep Target Step
     */
    public int getTargetStep() {
        return mTargetStep;
    }

    /**
     * Return Weight set into the pedometer.
     *
     * @return weight Weight
     */
    public int getWeight() {
        return mWeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the Parcel constructor: six date fields, then weight, height,
        // age, sex, target step, target ModInt/Min and ModInt METs.
        parcel.writeInt(mDate.get(Calendar.YEAR));
        parcel.writeInt(mDate.get(Calendar.MONTH));
        parcel.writeInt(mDate.get(Calendar.DAY_OF_MONTH));
        parcel.writeInt(mDate.get(Calendar.HOUR_OF_DAY));
        parcel.writeInt(mDate.get(Calendar.MINUTE));
        parcel.writeInt(mDate.get(Calendar.SECOND));
        parcel.writeInt(mWeight);
        parcel.writeInt(mHeight);
        parcel.writeInt(mAge);
        parcel.writeInt(mSex);
        parcel.writeInt(mTargetStep);
        parcel.writeInt(mTargetModintMin);
        parcel.writeInt(mModintMets);
    }

    public static final Parcelable.Creator<PedometerMtKt02Config> CREATOR = new Parcelable.Creator<PedometerMtKt02Config>() {
        @Override
        public PedometerMtKt02Config createFromParcel(Parcel in) {
            return new PedometerMtKt02Config(in);
        }

        @Override
        public PedometerMtKt02Config[] newArray(int size) {
            return new PedometerMtKt02Config[size];
        }
    };
}
