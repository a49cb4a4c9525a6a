package com.draratro.nfc.thermometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * <p>
 * This is the class that contains the measurement data of the thermometer.
 * </p>
 */
public class ThermometerData implements Parcelable {

    /**
     * writeToParcel dereferences this field, so it must be non-null before parceling.
     */
    private Calendar mDate;
    /**
     * The value is read together with mUnit, which is UNIT_DEGC or UNIT_FAHR.
     */
    private int mTemperature = 0;
    private int mUnit = 0;
    /**
     * One of the TYPE_ constants, 0 to 8, stored as given without checks.
     */
    private int mType = 0;
    /**
     * A bit set: FLAG_PREDICTED is bit 0, and subclasses define further masks in higher bits, so
     * test with & rather than ==.
     */
    private int mFlags = 0;

    /**
     * Unit of the temperature value. <br>
     * Temperature value unit is Degree Celsius (degC).
     * 
     * @see #getUnit
     */
    public static final int UNIT_DEGC = 0;
    /**
     * Unit of the temperature value. <br>
     * Temperature value unit is Degree Fahrenheit (degF).
     * 
     * @see #getUnit
     */
    public static final int UNIT_FAHR = 1;

    /**
     * Type of the temperature value. <br>
     * Temperature value type is the Body temperature.
     * 
     * @see #getType
     */
    public static final int TYPE_BODY = 0;
    /**
     * Type of the temperature value. <br>
     * Temperature value type is the Tympanum temperature.
     * 
     * @see #getType
     */
    public static final int TYPE_TYMP = 1;
    /**
     * Type of the temperature value. <br>
     * Temperature value type is the Rect temperature.
     * 
     * @see #getType
     */
    public static final int TYPE_RECT = 2;
    /**
     * Type of the temperature value. <br>
     * Temperature value type is the Oral temperature.
     * 
     * @see #getType
     */
    public static final int TYPE_ORAL = 3;
    /**
     * Type of the temperature value. <br>
     * Temperature value type is the outer ear temperature.
     * 
     * @see #getType
     */
    public static final int TYPE_EAR = 4;
    /**
     * Type of the temperature value. <br>
     * Temperature value type is the finger temperature.
     * 
     * @see #getType
     */
    public static final int TYPE_FINGER = 5;
    /**
     * Type of the temperature value. <br>
     * Temperature value type is the toe temperature.
     * 
     * @see #getType
     */
    public static final int TYPE_TOE = 6;
    /**
     * Type of the temperature value. <br>
     * Temperature value type is the axillary temperature.
     * 
     * @see #getType
     */
    public static final int TYPE_AXILLA = 7;
    /**
     * Type of the temperature value. <br>
     * Temperature value type is the gastrointestinal temperature.
     * 
     * @see #getType
     */
    public static final int TYPE_GIT = 8;

    /**
     * Mask for the Temperature flags value.<br>
     * If Temperature measured value is predicted measured value, return flag is set to as 1.
     * If the Temperature measured value is not predicted measured value, than return flag is set to as 0.
     *
     * @see #getFlags
     */
    public static final int FLAG_PREDICTED = 0x0001;

    /**
     * Gets the date data. Date data shows the date of the measurement.
     *
     * @return Date data.
     */
    public Calendar getDate() {
        return mDate;
    }

    /**
     * Gets the temperature data.
     *
     * @return Temperature data value.
     */
    public int getTemperature() {
        return mTemperature;
    }

    /**
     * Gets the measurement unit data. The measurement unit is one of 'Degree Celsius (degC)'
     * or 'Degree Fahrenheit (degF)'.
     * 
     * @return Measurement unit data, which is measurement unit in which the temperature was
     *         measure, which can be {@link #UNIT_DEGC UNIT_DEGC} or {@link #UNIT_FAHR UNIT_FAHR}.
     * @see #UNIT_DEGC
     * @see #UNIT_FAHR
     */
    public int getUnit() {
        return mUnit;
    }

    /**
     * Gets the type data.
     * 
     * @return Type data, which is type of the measurement location of the body temperature.
     * Can be {@link #TYPE_BODY TYPE_BODY} {@link #TYPE_TYMP TYPE_TYMP} 
     * {@link #TYPE_RECT TYPE_RECT} {@link #TYPE_ORAL TYPE_ORAL} {@link #TYPE_EAR TYPE_EAR} 
     * {@link #TYPE_FINGER TYPE_FINGER} {@link #TYPE_TOE TYPE_TOE} {@link #TYPE_AXILLA TYPE_AXILLA}
     * or {@link #TYPE_GIT TYPE_GIT}.
     * @see #TYPE_BODY
     * @see #TYPE_TYMP
     * @see #TYPE_RECT
     * @see #TYPE_ORAL
     * @see #TYPE_EAR
     * @see #TYPE_FINGER
     * @see #TYPE_TOE
     * @see #TYPE_AXILLA
     * @see #TYPE_GIT
     */
    public int getType() {
        return mType;
    }

    /**
     * Gets the status flags.
     * 
     * @return Status flags.
     * @see #FLAG_PREDICTED
     */
    public int getFlags() {
        return mFlags;
    }

    /**
     * Generates the instance.
     */
    protected ThermometerData(Calendar dateTime, int temperature, int unit, int type, int flags) {
        // No argument is validated or copied; the Calendar is shared with the caller.
        mDate = dateTime;
        mTemperature = temperature;
        mUnit = unit;
        mType = type;
        mFlags = flags;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Six date fields come first, with MONTH zero-based as Calendar keeps it, then
        // temperature, unit, type and flags. ThermometerData(Parcel) must read in this same order,
        // and subclasses append after this block. Milliseconds and time zone are not written.
        out.writeInt(mDate.get(Calendar.YEAR));
        out.writeInt(mDate.get(Calendar.MONTH));
        out.writeInt(mDate.get(Calendar.DAY_OF_MONTH));
        out.writeInt(mDate.get(Calendar.HOUR_OF_DAY));
        out.writeInt(mDate.get(Calendar.MINUTE));
        out.writeInt(mDate.get(Calendar.SECOND));
        out.writeInt(mTemperature);
        out.writeInt(mUnit);
        out.writeInt(mType);
        out.writeInt(mFlags);
    }
    
    /** Construct an instance from a Parcel */
    protected ThermometerData(Parcel in) {
        int year = in.readInt();
        int month = in.readInt();
        int day = in.readInt();
        int hour = in.readInt();
        int min = in.readInt();
        int sec = in.readInt();
        // clear() runs first so that fields set() does not touch, such as milliseconds, are zero
        // rather than taken from the current time. The date is rebuilt in the reading side's
        // default time zone.
        mDate = Calendar.getInstance();
        mDate.clear();
        mDate.set(year, month, day, hour, min, sec);
        mTemperature = in.readInt();
        mUnit = in.readInt();
        mType = in.readInt();
        mFlags = in.readInt();
    }
    
    /** Generate instances to construct from a Parcel. */
    public static final Parcelable.Creator<ThermometerData> CREATOR =
            new Parcelable.Creator<ThermometerData>() {
        // Subclasses with extra fields define their own CREATOR; this one builds only the base
        // class.
        public ThermometerData createFromParcel(Parcel in) {
            return new ThermometerData(in);
        }

        public ThermometerData[] newArray(int size) {
            return new ThermometerData[size];
        }
    };
}
