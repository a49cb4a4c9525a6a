package com.draratro.nfc.thermometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * <p>
 * This is the class that contains the measurement data of the thermometer ET-C215S.
 * </p>
 */
public class ThermometerEtC215SData extends ThermometerData {
    private int mSequenceNum;
    /**
     * Null when the reading has no date from before the adjustment. The four-argument constructor
     * sets it to the same Calendar object as the adjusted date.
     */
    private Calendar mDateNotAdjusted;
    private byte[] mRawBytes;

    /**
     * Default raw data for the four-argument constructor. The array is static and shared by every
     * such instance, and getRawBytes() hands it out directly, so it must not be modified.
     */
    protected static final byte[] RAW_BYTES_READ_NEWEST = {
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0x00
    };

    protected static final byte[] RAW_BYTES_READ_ALL = {
        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
        (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00
    };
    /**
     * The mask for the Time adjusted flags value.
     * If Temperature measured value after the Time adjustment, than this return flag is set to as 1.
     *
     * @see #getFlags
     */
    public static final int FLAG_TIME_ADJUSTED = 0x01000000;
    /**
     * The mask for the Time not adjustable flags value.
     * If Temperature measured value is while the Time adjustment is not performed,
     * than this return flag is set to as 1.
     *
     * @see #getFlags
     */
    public static final int FLAG_TIME_NOT_ADJUSTABLE = 0x02000000;
    /**
     * The mask for the Time not adjusted flags value.
     * If Temperature measured value is before the Time adjustment, than this return flag is set to
     * as 1.
     * @see #getFlags
     */
    public static final int FLAG_CLOCK_NOT_ADJUSTED = 0x00800000;
    /**
     * Flag bit mask for Just After Battery Change.
     * If the flag bit is 1, the measuring data was observed just after the battery is changed.
     *
     * @see #getFlags
     */
    public static final int FLAG_JUST_AFTER_BATTERY_CHANGE = 0x00400000;

    /**
     * Gets the Sequence Number of the measurement data.
     *
     * @return The Sequence Number of the measurement data.
     */
    public int getSequenceNum() {
        return mSequenceNum;
    }

    /**
     * Gets the same Calendar class data as the return value by getDate method.
     * 
     * @return Date and time data.
     */
    public Calendar getDateAdjusted() {
        // Returns the same Calendar object as getDate(), not a copy.
        return getDate();
    }

    /**
     * Gets the date data before the time adjustment of the target thermometer.
     *
     * @return The date data before the time adjustment, or null if there is none.
     */
    public Calendar getDateNotAdjusted() {
        return mDateNotAdjusted;
    }

    /**
     * Gets raw data in detail form. This value is internal data of this product.
     *
     * @return Raw data read from the target in byte array form.
     */
    protected byte[] getRawBytes() {
        // Returns the stored array itself, so changes by the caller alter this object's data.
        return mRawBytes;
    }

    /**
     * Generates the instance.
     */
    protected ThermometerEtC215SData(Calendar dateTime, int temperature, int sequenceNum, int flags) {
        this(dateTime, temperature, sequenceNum, flags, dateTime, RAW_BYTES_READ_NEWEST);
    }

    /**
     * Generates the instance.
     */
    protected ThermometerEtC215SData(Calendar dateAdjusted, int temperature, int sequenceNum, int flags,
            Calendar dateNotAdjusted, byte[] rawBytes) {
        // Unit and type are fixed here to degrees Celsius and body temperature for every ET-C215S
        // reading.
        super(dateAdjusted, temperature, UNIT_DEGC, TYPE_BODY, flags);
        mSequenceNum = sequenceNum;
        mDateNotAdjusted = dateNotAdjusted;
        mRawBytes = rawBytes;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mSequenceNum);
        // A leading 1 or 0 marks whether the six date fields follow, so a null date survives the
        // round trip.
        if (mDateNotAdjusted != null) {
            out.writeInt(1);
            out.writeInt(mDateNotAdjusted.get(Calendar.YEAR));
            out.writeInt(mDateNotAdjusted.get(Calendar.MONTH));
            out.writeInt(mDateNotAdjusted.get(Calendar.DAY_OF_MONTH));
            out.writeInt(mDateNotAdjusted.get(Calendar.HOUR_OF_DAY));
            out.writeInt(mDateNotAdjusted.get(Calendar.MINUTE));
            out.writeInt(mDateNotAdjusted.get(Calendar.SECOND));
        } else {
            out.writeInt(0);
        }
        if (mRawBytes != null) {
            // The length goes first so the reader can size its array, because readByteArray needs
            // an array of exactly that length. A null array is written as length 0 and read back
            // as null.
            out.writeInt(mRawBytes.length);
            out.writeByteArray(mRawBytes);
        } else {
            out.writeInt(0);
        }
    }
    
    /** Construct an instance from a Parcel */
    protected ThermometerEtC215SData(Parcel in) {
        // super(in) comes first because the base fields lead the parcel, followed by the sequence
        // number, the date marker and the raw bytes.
        super(in);
        mSequenceNum = in.readInt();
        if (in.readInt() != 0) {
            int year = in.readInt();
            int month = in.readInt();
            int day = in.readInt();
            int hour = in.readInt();
            int min = in.readInt();
            int sec = in.readInt();
            mDateNotAdjusted = Calendar.getInstance();
            mDateNotAdjusted.clear();
            mDateNotAdjusted.set(year, month, day, hour, min, sec);
        } else {
            mDateNotAdjusted = null;
        }
        int rawLen = in.readInt();
        if (rawLen > 0) {
            mRawBytes = new byte[rawLen];
            in.readByteArray(mRawBytes);
        } else {
            mRawBytes = null;
        }
    }
    
    /** Generate instances to construct from a Parcel. */
    public static final Parcelable.Creator<ThermometerEtC215SData> CREATOR =
            new Parcelable.Creator<ThermometerEtC215SData>() {
        public ThermometerEtC215SData createFromParcel(Parcel in) {
            return new ThermometerEtC215SData(in);
        }

        public ThermometerEtC215SData[] newArray(int size) {
            return new ThermometerEtC215SData[size];
        }
    };
}
