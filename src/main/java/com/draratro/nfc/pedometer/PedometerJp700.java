/*
 * Wraps a detected dynamic NFC tag as a pedometer and decodes one bulk read of its memory.
 * readStepData writes a 15-byte command carrying the phone's current time in BCD, padded to 16
 * bytes with a checksum. It then reads the reply and fills the ID, weight, stride, device clock
 * and 15 daily step records from fixed BCD offsets. The getters return null or -1 until that read
 * succeeds. The Parcel constructor and writeToParcel move the same fields in the same order, so
 * they must change together.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.nfc.DeviceInfo;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidDataException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;
import com.draratro.nfc.util.NfcLog;

import java.util.Calendar;

/**
 * Android representation of pedometer.
 *
 * @see com.draratro.nfc.NfcTag
 * @see com.draratro.nfc.pedometer.PedometerJp700Detector
 */
public class PedometerJp700 extends NfcDynamicTag implements Pedometer, DeviceInfo {

    private static final String TAG = "PedometerJp700";

    /**
     * Filled by readStepData with exactly 15 records; index 0 is the day of the device clock and
     * each later index is one day earlier.
     */
    private PedometerData[] mStepData;
    /**
     * Five ID bytes, stored in the reverse of their order in the response.
     */
    private byte[] mPedometerId;
    private int mWeight = -1;
    private int mStride = -1;
    /**
     * Device clock with seconds left at zero; null until a read succeeds or when the parcel flag
     * is 0.
     */
    private Calendar mClock;


    /**
     * Each pattern is compared against IDm bytes 2 to 7 by matchIdm; PedometerJp700Detector also
     * uses them to decide whether a tag becomes a PedometerJp700.
     */
    protected static final byte[] IDM_MATCH_J = {0x00, 0x31, 0x00, 0x00, 0x01, 0x20};
    protected static final byte[] IDM_MATCH_E = {0x00, 0x31, 0x00, 0x00, 0x01, 0x21};
    protected static final byte[] IDM_MATCH_U = {0x00, 0x31, 0x00, 0x01, 0x01, 0x22};

    /**
     * Type J.
     *
     * @see #getType()
     */
    public static final int TYPE_J = 0;
    /**
     * Type E.
     *
     * @see #getType()
     */
    public static final int TYPE_E = 1;
    /**
     * Type U.
     *
     * @see #getType()
     */
    public static final int TYPE_U = 2;

    public static final Parcelable.Creator<PedometerJp700> CREATOR = new Parcelable.Creator<PedometerJp700>() {
        public PedometerJp700 createFromParcel(Parcel in) {
            return new PedometerJp700(in);
        }

        public PedometerJp700[] newArray(int size) {
            return new PedometerJp700[size];
        }
    };


    protected PedometerJp700(NfcDynamicTag tag) {
        super(tag);
    }

    protected PedometerJp700(Parcel in) {
        super(in);
        mStepData = in.createTypedArray(PedometerData.CREATOR);
        mPedometerId = in.createByteArray();
        mWeight = in.readInt();
        mStride = in.readInt();

        // An int flag of 1 or 0, written by writeToParcel, says whether six clock ints follow;
        // month is the 0-based Calendar value.
        if (in.readInt() != 0) {
            final int year = in.readInt();
            final int month = in.readInt();
            final int day = in.readInt();
            final int hour = in.readInt();
            final int minute = in.readInt();
            final int seconds = in.readInt();

            mClock = Calendar.getInstance();
            // clear() zeroes milliseconds and any field that set() below does not cover, so a
            // round-tripped clock equals one built from its six fields.
            mClock.clear();
            mClock.set(year, month, day, hour, minute, seconds);
        } else {
            mClock = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(mStepData, flags);
        dest.writeByteArray(mPedometerId);
        dest.writeInt(mWeight);
        dest.writeInt(mStride);

        if (mClock != null) {
            dest.writeInt(1);
            dest.writeInt(mClock.get(Calendar.YEAR));
            dest.writeInt(mClock.get(Calendar.MONTH));
            dest.writeInt(mClock.get(Calendar.DAY_OF_MONTH));
            dest.writeInt(mClock.get(Calendar.HOUR_OF_DAY));
            dest.writeInt(mClock.get(Calendar.MINUTE));
            dest.writeInt(mClock.get(Calendar.SECOND));
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Return pedometer clock.
     *
     * @return the clock
     */
    public Calendar getClock() {
        return mClock;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceId() {
        if (mPedometerId != null) {
            return NfcLog.toHexString(mPedometerId);
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "JP700";
    }

    /**
     * Returns pedometer ID.
     *
     * @return the ID
     */
    public byte[] getPedometerId() {
        return mPedometerId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PedometerData[] getStepData() {
        return mStepData;
    }

    /**
     * Returns stride.
     *
     * @return stride or <code>-1</code> if not set.
     */
    public int getStride() {
        return mStride;
    }

    /**
     * Returns the pedometer type. The type can be one of:
     * <ul>
     * <li><code>TYPE_J</code></li>
     * <li><code>TYPE_E</code></li>
     * <li><code>TYPE_U</code></li>
     * </ul>
     *
     * @return the device type or <code>-1</code> if unknown
     */
    public int getType() {
        // The first matching pattern wins, checked in the order J, E, U.
        if (matchIdm(IDM_MATCH_J)) {
            return TYPE_J;
        } else if (matchIdm(IDM_MATCH_E)) {
            return TYPE_E;
        } else if (matchIdm(IDM_MATCH_U)) {
            return TYPE_U;
        } else {
            return -1;
        }
    }

    /**
     * Returns weight.
     *
     * @return weight or <code>-1</code> if not set
     */
    public int getWeight() {
        return mWeight;
    }

    protected boolean matchIdm(byte[] matchPattern) {
        // Needs an ID of at least eight bytes, since a 6-byte pattern is read from index 2.
        byte[] idm = getId();

        for (int i = 0; i < matchPattern.length; i++) {
            if (idm[i + 2] != matchPattern[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PedometerData[] readStepData()
            throws NfcTagIllegalModeException, NfcTagInvalidDataException, NfcTagInvalidParamException,
            NfcTagInvalidResponseException, NfcTagIoException, NfcTagNotConnectedException,
            NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        NfcLog.d(TAG, "readStepData");

        byte[] readPedometerCommand = new byte[15];
        readPedometerCommand[0] = (byte) 0xA0;
        readPedometerCommand[6] = (byte) 0x60;
        readPedometerCommand[9] = 0x01;
        // Fills bytes 10 to 14 with minute, hour, day, month and two-digit year, the same layout
        // that parseCalendarDateBcd reads from the reply.
        fillCurrentCalendarDateAsBcd(readPedometerCommand, 10);
        sendCommand(readPedometerCommand);

        byte[] response = receiveResponse();
        // Byte 15 sits between the clock bytes (9 to 13) and the first record (16); any nonzero
        // value rejects the whole reply before a field is changed.
        int status = response[15];
        if (status != 0) {
            throw new NfcTagInvalidDataException();
        }

        // pedometer ID
        mPedometerId = new byte[5];
        mPedometerId[0] = response[4];
        mPedometerId[1] = response[3];
        mPedometerId[2] = response[2];
        mPedometerId[3] = response[1];
        mPedometerId[4] = response[0];

        // weight
        mWeight = (parseBcd(response[5]) + 100 * parseBcd(response[6])) * 1000;

        // stride
        mStride = (parseBcd(response[7]) + 100 * parseBcd(response[8])) * 10;

        // pedometer clock
        Calendar date = parseCalendarDateBcd(response, 9);
        // Cloned before date is truncated to midnight and stepped backward below, so mClock keeps
        // the minutes.
        mClock = (Calendar) date.clone();

        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        // Drops hour and minute so that each record's Calendar is midnight of its day.
        date.clear();
        date.set(year, month, day);

        // pedometer data
        mStepData = new PedometerData[15];

        for (int j = 0; j < mStepData.length; j++) {
            // Records are 11 bytes each starting at 16, so record 14 spans bytes 170 to 180 and
            // the reply must hold at least 181 bytes.
            final int base = 16 + j * 11;
            // Three BCD bytes, low pair first: 0x34, 0x12, 0x00 give 34 + 1200 + 0 = 1234.
            final int steps = parseBcd(response[base + 0])
                    + 100 * parseBcd(response[base + 1])
                    + 10000 * parseBcd(response[base + 2]);
            final int distance = parseBcd(response[base + 3])
                    + 100 * parseBcd(response[base + 4])
                    + 10000 * parseBcd(response[base + 5]);
            // Calories use three BCD bytes and fat uses two; both are multiplied by 100.
            final int calories = (parseBcd(response[base + 6])
                    + 100 * parseBcd(response[base + 7])
                    + 10000 * parseBcd(response[base + 8])) * 100;
            final int fat = (parseBcd(response[base + 9])
                    + 100 * parseBcd(response[base + 10])) * 100;
            // The clone is needed because the next line moves date back one day; without it, every
            // record would share one Calendar.
            Calendar julianDay = (Calendar) date.clone();
            mStepData[j] = new PedometerData(julianDay, steps, distance, calories, fat);
            date.add(Calendar.DAY_OF_MONTH, -1);
        }

        return mStepData;
    }

    private byte[] receiveResponse()
            throws NfcTagIllegalModeException, NfcTagInvalidParamException, NfcTagInvalidResponseException,
            NfcTagIoException, NfcTagNotConnectedException, NfcTagNotSupportedException,
            NfcTagStatusFlag1Exception {
        // The caller indexes this reply up to byte 180.
        return read(12);
    }

    private void sendCommand(byte[] command)
            throws NfcTagIllegalModeException, NfcTagInvalidParamException, NfcTagInvalidResponseException,
            NfcTagIoException, NfcTagNotConnectedException, NfcTagNotSupportedException,
            NfcTagStatusFlag1Exception {
        // Rounds up to the next multiple of 16 strictly above the length: 15 gives (16 + 15) / 16
        // * 16 = 16. A 16-byte command would get 32.
        final int wrappedLength = (16 + command.length) / 16 * 16;
        byte[] wrappedCommand = new byte[wrappedLength];
        System.arraycopy(command, 0, wrappedCommand, 0, command.length);

        // calculate checksum
        byte checksum = 0;
        // Sums the command bytes, not the padded copy, wrapping in a byte; for the 15-byte command
        // it covers indices 0 to 14.
        for (int i = 0; i < wrappedLength - 1; i++) {
            checksum += command[i] & 0xFF;
        }
        // The checksum takes the last byte of the padded block, after the zero padding.
        wrappedCommand[wrappedLength - 1] = checksum;

        write(wrappedCommand);
    }

    private static int parseBcd(byte value) {
        // Each nibble is one decimal digit: 0x42 gives 2 + 10 * 4 = 42.
        return (value & 0x0F) + 10 * ((value & 0xF0) / 16);
    }

    private static byte getBcd(int value) {
        // Inverse of parseBcd for 0 to 99: 42 gives 4 * 16 + 2 = 0x42.
        return (byte) (value / 10 * 16 + (value % 10));
    }

    private static Calendar parseCalendarDateBcd(byte[] response, int offset) {
        Calendar clock = Calendar.getInstance();
        clock.clear();
        // Bytes are ordered minute, hour, day, month, year; 2000 is added back to the two-digit
        // year, and 1 is taken from the month because Calendar months are 0-based.
        clock.set(parseBcd(response[offset + 4]) + 2000,
                parseBcd(response[offset + 3]) - 1,
                parseBcd(response[offset + 2]),
                parseBcd(response[offset + 1]),
                parseBcd(response[offset + 0]));
        return clock;
    }

    private static void fillCurrentCalendarDateAsBcd(byte[] command, int offset) {
        Calendar today = Calendar.getInstance();
        command[offset + 0] = getBcd(today.get(Calendar.MINUTE));
        command[offset + 1] = getBcd(today.get(Calendar.HOUR_OF_DAY));
        command[offset + 2] = getBcd(today.get(Calendar.DAY_OF_MONTH));
        // Adds 1 to match the 1-based month that parseCalendarDateBcd expects; year % 100 keeps
        // two digits.
        command[offset + 3] = getBcd(today.get(Calendar.MONTH) + 1);
        command[offset + 4] = getBcd(today.get(Calendar.YEAR) % 100);
    }

}
