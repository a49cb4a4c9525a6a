package com.draratro.nfc.pulseoximeter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * <p>
 * This class contains data detected from the pulse oximeter ZS-NS05.
 * </p>
 */
public class PulseOximeterZsNs05Data extends PulseOximeterData {
    
    private int mSequenceNum;
    private int mPi;
    private int mMarking;

    /**
     * The mask of the marking value for the data of the inaccurate measurement.
     */
    public static final int MARK_DATA_NOT_STABLE = 0x01;
    /**
     * The mask of the marking value for the data recorded while the clock was not adjusted.
     */
    public static final int MARK_CLOCK_NOT_ADJUSTED = 0x10;
    
    /**
     * Gets the Sequence Number.
     * 
     * @return The Sequence Number of the pulse oximeter data.
     */
    public int getSequenceNum() {
        return mSequenceNum;
    }

    /**
     * Gets the PI value.
     * 
     * @return The PI value.
     */
    public int getPi() {
        return mPi;
    }

    /**
     * Gets the marking.
     *
     * @return Marking value.
     * @see #MARK_DATA_NOT_STABLE
     * @see #MARK_CLOCK_NOT_ADJUSTED
     */
    public int getMarking() {
        // Test bits with the masks, for example (getMarking() & MARK_DATA_NOT_STABLE) != 0. Both
        // bits can be set at once, as in 0x11.
        return mMarking;
    }

    /**
     * Generates the instance.
     *
     * @param dateTime The date value where the pulse oximeter data was recorded.
     * @param spO2 The SpO2 (%) value.
     * @param pulseRate The Pulse Rate (bpm) value.
     * @param sequenceNum The Sequence Number value of the pulse oximeter data.
     * @param pi The PI value.
     * @param marking Marking value.
     * @see #PulseOximeterZsNs05Data(Parcel)
     */
    protected PulseOximeterZsNs05Data(Calendar dateTime, int spO2, int pulseRate,
            int sequenceNum, int pi, int marking) {
        super(dateTime, spO2, pulseRate);
        mSequenceNum = sequenceNum;
        mPi = pi;
        mMarking = marking;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base fields come first and the three extra ints follow.
        // PulseOximeterZsNs05Data(Parcel) reads in this order, so any change must be made in both
        // places.
        super.writeToParcel(out, flags);
        out.writeInt(mSequenceNum);
        out.writeInt(mPi);
        out.writeInt(mMarking);
    }
    
    /** Construct an instance from a Parcel */
    protected PulseOximeterZsNs05Data(Parcel in) {
        // super(in) must run first because the base fields lead the parcel.
        super(in);
        mSequenceNum = in.readInt();
        mPi = in.readInt();
        mMarking = in.readInt();
    }
    
    /** Generate instances to construct from a Parcel. */
    public static final Parcelable.Creator<PulseOximeterZsNs05Data> CREATOR =
            new Parcelable.Creator<PulseOximeterZsNs05Data>() {
        // This class needs its own CREATOR so that unparceling builds this subclass and reads the
        // three extra ints.
        public PulseOximeterZsNs05Data createFromParcel(Parcel in) {
            return new PulseOximeterZsNs05Data(in);
        }

        public PulseOximeterZsNs05Data[] newArray(int size) {
            return new PulseOximeterZsNs05Data[size];
        }
    };
}
