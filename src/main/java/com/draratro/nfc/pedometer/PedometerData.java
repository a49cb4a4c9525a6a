package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * Step data of one day or hour read from a pedometer.
 */
public class PedometerData implements Parcelable {

    private Calendar mDate;
    private int mStep;
    private int mDistance;
    private int mCalorie;
    private int mFloor;

    protected PedometerData(Calendar date, int step, int distance, int calorie, int floor) {
        mDate = date;
        mStep = step;
        mDistance = distance;
        mCalorie = calorie;
        mFloor = floor;
    }

    /**
     * Fields are read in the order writeToParcel writes them: six date fields, then step,
     * distance, calorie and floor.
     */
    protected PedometerData(Parcel in) {
        int year = in.readInt();
        int month = in.readInt();
        int day = in.readInt();
        int hour = in.readInt();
        int minute = in.readInt();
        int second = in.readInt();
        mDate = Calendar.getInstance();
        mDate.clear();
        mDate.set(year, month, day, hour, minute, second);
        mStep = in.readInt();
        mDistance = in.readInt();
        mCalorie = in.readInt();
        mFloor = in.readInt();
    }

    /**
     * Return the date (and hour) the data belongs to.
     *
     * @return date
     */
    public Calendar getDate() {
        return mDate;
    }

    /**
     * Return the number of steps.
     *
     * @return steps
     */
    public int getStep() {
        return mStep;
    }

    /**
     * Return the calorie consumed by walking, in thousandths of a kilocalorie.
     *
     * @return calorie
     */
    public int getCalorie() {
        return mCalorie;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mDate.get(Calendar.YEAR));
        parcel.writeInt(mDate.get(Calendar.MONTH));
        parcel.writeInt(mDate.get(Calendar.DAY_OF_MONTH));
        parcel.writeInt(mDate.get(Calendar.HOUR_OF_DAY));
        parcel.writeInt(mDate.get(Calendar.MINUTE));
        parcel.writeInt(mDate.get(Calendar.SECOND));
        parcel.writeInt(mStep);
        parcel.writeInt(mDistance);
        parcel.writeInt(mCalorie);
        parcel.writeInt(mFloor);
    }

    public static final Parcelable.Creator<PedometerData> CREATOR = new Parcelable.Creator<PedometerData>() {
        @Override
        public PedometerData createFromParcel(Parcel in) {
            return new PedometerData(in);
        }

        @Override
        public PedometerData[] newArray(int size) {
            return new PedometerData[size];
        }
    };
}
