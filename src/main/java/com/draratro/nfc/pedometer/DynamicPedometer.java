package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDeviceTag;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidDataException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;

import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * A pedometer that hands its stored records on one command: the kind of record (steps of the
 * last days, daily totals, hourly data or the long daily history), how many days and whether
 * jogging is counted apart. Each record is its date, then steps, distance, calorie, floors, total
 * calorie and burning, calories in thousandths of a kilocalorie.
 */
abstract class DynamicPedometer extends NfcDeviceTag implements Pedometer {

    /**
     * Command: stored records.
     */
    private static final int OP_STEP_DATA = 0x50;

    protected static final int KIND_STEP = 0;
    protected static final int KIND_DAILY = 1;
    protected static final int KIND_HOURLY = 2;
    protected static final int KIND_LONG_DAILY = 3;

    private PedometerData[] mStepData;

    DynamicPedometer(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PedometerData[] readStepData() throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        return readRecords(KIND_STEP, 0, false);
    }

    /**
     * Reads the daily totals.
     */
    public PedometerData[] readDailyData() throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        return readRecords(KIND_DAILY, 0, false);
    }

    /**
     * Reads the hourly data of the last days.
     *
     * @param days days to read, 1 to 8
     */
    public PedometerData[] readHourlyData(int days) throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        return readRecords(KIND_HOURLY, days, false);
    }

    /**
     * Reads the long daily history.
     *
     * @param days days to read, 10 to 91
     * @param jogging whether jogging steps are counted apart
     */
    public PedometerData[] readLongDailyData(int days, boolean jogging) throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        return readRecords(KIND_LONG_DAILY, days, jogging);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PedometerData[] getStepData() {
        return mStepData;
    }

    protected PedometerData[] readRecords(int kind, int days, boolean jogging) throws NfcTagIllegalModeException,
            NfcTagInvalidDataException, NfcTagInvalidParamException, NfcTagInvalidResponseException,
            NfcTagIoException, NfcTagNotConnectedException, NfcTagNotSupportedException,
            NfcTagStatusFlag1Exception {
        ByteBuffer in = exchange(new byte[] {OP_STEP_DATA, (byte) kind, (byte) days, (byte) (jogging ? 1 : 0)});
        PedometerData[] data = new PedometerData[in.getShort()];
        for (int i = 0; i < data.length; i++) {
            Calendar date = getDate(in);
            data[i] = newData(date, in.getInt(), in.getInt(), in.getInt(), in.getInt(), in.getInt(), in.getInt());
        }
        mStepData = data;
        return data;
    }

    /**
     * Makes one record; a model with more fields makes its own kind.
     */
    protected PedometerData newData(Calendar date, int step, int distance, int calorie, int floor,
            int totalCalorie, int burning) {
        return new PedometerData(date, step, distance, calorie, floor);
    }
}
