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
import java.util.Arrays;

/**
 * Activity meter MT-KT02. One command writes its settings (the date in them sets its clock) and
 * reads its daily and hourly step data. The reply holds the settings (weight, height, age, sex,
 * target steps, target ModInt/Min, ModInt METs), the number of days the meter holds, then the
 * daily and the hourly records, newest first: date, steps, burning, ModInt/Min, total calorie and
 * distance, calories in thousandths of a kilocalorie.
 *
 * @see PedometerMtKt02Detector
 */
public class PedometerMtKt02 extends NfcDeviceTag implements Pedometer {

    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x30};

    /**
     * Command: settings and step data.
     */
    private static final int OP_STEP_DATA = 0x10;

    private PedometerMtKt02Config mConfig;
    private PedometerMtKt02Data[] mStepData;
    private PedometerMtKt02Data[] mHourlyData;
    private int mDataDays = -1;

    protected PedometerMtKt02(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "MT-KT02";
    }

    /**
     * Reads the daily step data of every day the meter holds.
     */
    @Override
    public PedometerData[] readStepData() throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        return readStepData(0, false);
    }

    /**
     * Reads the step data.
     *
     * @param days days to read, 0 for all the meter holds
     * @param hourly whether the hourly data of those days is read too
     */
    public PedometerData[] readStepData(int days, boolean hourly) throws NfcTagIllegalModeException,
            NfcTagInvalidDataException, NfcTagInvalidParamException, NfcTagInvalidResponseException,
            NfcTagIoException, NfcTagNotConnectedException, NfcTagNotSupportedException,
            NfcTagStatusFlag1Exception {
        return readStepData(days, hourly, null, true);
    }

    /**
     * Writes the settings and reads the step data.
     *
     * @param days days to read, 0 for all the meter holds
     * @param hourly whether the hourly data of those days is read too
     * @param config settings to write, their date setting the meter's clock; null leaves them
     * @param readData whether step data is read; false only writes the settings
     */
    public PedometerData[] readStepData(int days, boolean hourly, PedometerMtKt02Config config, boolean readData)
            throws NfcTagIllegalModeException, NfcTagInvalidDataException, NfcTagInvalidParamException,
            NfcTagInvalidResponseException, NfcTagIoException, NfcTagNotConnectedException,
            NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        ByteBuffer out = ByteBuffer.allocate(5 + 6 + 7 * 4);
        out.put((byte) OP_STEP_DATA).put((byte) days).put((byte) (hourly ? 1 : 0)).put((byte) (readData ? 1 : 0));
        out.put((byte) (config != null ? 1 : 0));
        if (config != null) {
            putDate(out, config.getDate());
            out.putInt(config.getWeight()).putInt(config.getHeight()).putInt(config.getAge()).putInt(config.getSex())
                    .putInt(config.getTargetStep()).putInt(config.getTargetModintMin()).putInt(config.getModintMets());
        }
        ByteBuffer in = exchange(Arrays.copyOf(out.array(), out.position()));
        mConfig = new PedometerMtKt02Config(getClock(), in.getInt(), in.getInt(), in.getInt(), in.getInt(),
                in.getInt(), in.getInt(), in.getInt());
        mDataDays = in.get() & 0xFF;
        mStepData = readRecords(in);
        PedometerMtKt02Data[] hourlyData = readRecords(in);
        mHourlyData = hourly ? hourlyData : null;
        return mStepData;
    }

    private static PedometerMtKt02Data[] readRecords(ByteBuffer in) {
        PedometerMtKt02Data[] data = new PedometerMtKt02Data[in.getShort()];
        for (int i = 0; i < data.length; i++) {
            data[i] = new PedometerMtKt02Data(getDate(in), in.getInt(), in.getInt(), in.getInt(), in.getInt(),
                    in.getInt());
        }
        return data;
    }

    /**
     * Return the settings the meter held at the last read.
     *
     * @return settings, or null if not read
     */
    public PedometerMtKt02Config getCurrentConfig() {
        return mConfig;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PedometerMtKt02Data[] getStepData() {
        return mStepData;
    }

    /**
     * Return the hourly data of the last read.
     *
     * @return hourly data, or null if not read
     */
    public PedometerMtKt02Data[] getHourlyData() {
        return mHourlyData;
    }

    /**
     * Return the number of days the meter holds.
     *
     * @return days, or -1 if not read
     */
    public int getDataDays() {
        return mDataDays;
    }
}
