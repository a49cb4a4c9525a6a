package com.draratro.nfc.pulseoximeter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * <p>
 * This class contains data of pulse oximeter.
 * </p>
 */
public class PulseOximeterData implements Parcelable {

    private Calendar mDate;
    private int mSpO2;
    private int mPulseRate;
    
    /**
     * Gets the date data.
     *
     * @return Date and time data in the format of Calendar class.
     */
    public Calendar getDate() {
        return mDate;
    }

    /**
     * Gets the Saturated Percutaneous Oxygen (SpO2:%) data.
     *
     * @return SpO2% data value.
     */
    public int getSpO2() {
        return mSpO2;
    }

    /**
     * Gets the Pulse Rate(bpm) data.
     *
     * @return Pulse Rate(bpm) data value.
     */
    public int getPulseRate() {
        return mPulseRate;
    }

    /**
     * Generates instance.
     * 
     * @param dateTime The date value where the pulse oximeter data was recorded.
     * @param spO2 The Saturated Percutaneous Oxygen data (SpO2:%).
     * @param pulseRate The Pulse Rate data (bpm).
     */
    protected PulseOximeterData(Calendar dateTime, int spO2, int pulseRate) {
        // The Calendar is kept by reference, not copied, so later changes by the caller show
        // through getDate().
        mDate = dateTime;
        mSpO2 = spO2;
        mPulseRate = pulseRate;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Six date fields come first, then SpO2 and pulse rate. PulseOximeterData(Parcel) reads
        // them in this order, and subclasses append after this block. mDate must be non-null here.
        // Milliseconds and time zone are not written.
        out.writeInt(mDate.get(Calendar.YEAR));
        out.writeInt(mDate.get(Calendar.MONTH));
        out.writeInt(mDate.get(Calendar.DAY_OF_MONTH));
        out.writeInt(mDate.get(Calendar.HOUR_OF_DAY));
        out.writeInt(mDate.get(Calendar.MINUTE));
        out.writeInt(mDate.get(Calendar.SECOND));
        out.writeInt(mSpO2);
        out.writeInt(mPulseRate);
    }
    
    /** Construct an instance from a Parcel */
    protected PulseOximeterData(Parcel in) {
        int year = in.readInt();
        int month = in.readInt();
        int day = in.readInt();
        int hour = in.readInt();
        int min = in.readInt();
        int sec = in.readInt();
        // clear() before set() zeroes the fields set() leaves alone, such as milliseconds. The
        // date is rebuilt in the reading side's default time zone.
        mDate = Calendar.getInstance();
        mDate.clear();
        mDate.set(year, month, day, hour, min, sec);
        mSpO2 = in.readInt();
        mPulseRate = in.readInt();
    }
    
    /** Generate instances to construct from a Parcel. */
    public static final Parcelable.Creator<PulseOximeterData> CREATOR =
            new Parcelable.Creator<PulseOximeterData>() {
        public PulseOximeterData createFromParcel(Parcel in) {
            return new PulseOximeterData(in);
        }

        public PulseOximeterData[] newArray(int size) {
            return new PulseOximeterData[size];
        }
    };
}
