/*
 * Holds one meter reading and carries it across a Parcel. The date travels as epoch milliseconds
 * and the four numbers as ints, in one fixed order that writeToParcel and the Parcel constructor
 * share.
 */
package com.draratro.nfc.glucosemeter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * One reading of the glucose meter MS-FR201.
 */
public class GlucoseMeterMsFr201Data implements Parcelable {

    private Calendar mDate;
    /**
     * Thousandths of mg/dL, so 123456 stands for 123.456 mg/dL.
     */
    private int mBloodGlucose;
    /**
     * The meter passes a signed byte here, so the value lies between -128 and 127.
     */
    private int mUnit;
    private int mFlags;
    /**
     * The meter passes an unsigned short, so the value lies between 0 and 65535.
     */
    private int mSequenceNum;

    protected GlucoseMeterMsFr201Data(Calendar date, int bloodGlucose, int unit, int flags, int sequenceNum) {
        mDate = date;
        mBloodGlucose = bloodGlucose;
        mUnit = unit;
        mFlags = flags;
        mSequenceNum = sequenceNum;
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected GlucoseMeterMsFr201Data(Parcel in) {
        // The same instant is restored, but the Calendar takes this process's default time zone,
        // so its clock fields may differ from those on the writing side.
        mDate = Calendar.getInstance();
        mDate.setTimeInMillis(in.readLong());
        mBloodGlucose = in.readInt();
        mUnit = in.readInt();
        mFlags = in.readInt();
        mSequenceNum = in.readInt();
    }

    public Calendar getDate() {
        return mDate;
    }

    /**
     * Blood glucose in thousandths of mg/dL.
     */
    public int getBloodGlucose() {
        return mBloodGlucose;
    }

    public int getUnit() {
        return mUnit;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getSequenceNum() {
        return mSequenceNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match the Parcel constructor: date, glucose, unit, flags, sequence number.
        out.writeLong(mDate.getTimeInMillis());
        out.writeInt(mBloodGlucose);
        out.writeInt(mUnit);
        out.writeInt(mFlags);
        out.writeInt(mSequenceNum);
    }

    public static final Parcelable.Creator<GlucoseMeterMsFr201Data> CREATOR =
            new Parcelable.Creator<GlucoseMeterMsFr201Data>() {
        public GlucoseMeterMsFr201Data createFromParcel(Parcel in) {
            return new GlucoseMeterMsFr201Data(in);
        }

        public GlucoseMeterMsFr201Data[] newArray(int size) {
            return new GlucoseMeterMsFr201Data[size];
        }
    };
}
