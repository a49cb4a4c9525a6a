package com.draratro.nfc.thermometer;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Thermometer ET-W520. It hands all its measurements, newest first, each its date, temperature
 * in thousandths of a degree, unit, type and flags; the phone keeps those it asked for. A second
 * command sets its clock.
 *
 * @see ThermometerW520Detector
 */
public class ThermometerW520 extends NfcDeviceTag implements Thermometer {

    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x40};

    /**
     * Command: the measurements.
     */
    private static final int OP_READ = 0x20;

    /**
     * Command: set the clock to the date that follows.
     */
    private static final int OP_SET_CLOCK = 0x21;

    private ThermometerData[] mData;

    protected ThermometerW520(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "ET-W520";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ThermometerData[] readThermometerData() throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        mData = read().toArray(new ThermometerData[0]);
        return mData;
    }

    /**
     * Reads the measurements of the given day and later, the day of the last read measurement
     * included.
     *
     * @param dateAfter the day to read from; null reads the newest measurement only
     * @return measurements, newest first
     */
    public ThermometerData[] readThermometerData(Calendar dateAfter) throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        List<ThermometerData> data = read();
        List<ThermometerData> kept = new ArrayList<ThermometerData>();
        for (ThermometerData d : data) {
            if (dateAfter == null ? kept.isEmpty() : !isDayBefore(d.getDate(), dateAfter)) {
                kept.add(d);
            }
        }
        mData = kept.toArray(new ThermometerData[0]);
        return mData;
    }

    private static boolean isDayBefore(Calendar date, Calendar day) {
        int a = date.get(Calendar.YEAR) * 10000 + date.get(Calendar.MONTH) * 100 + date.get(Calendar.DAY_OF_MONTH);
        int b = day.get(Calendar.YEAR) * 10000 + day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH);
        return a < b;
    }

    private List<ThermometerData> read() throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        ByteBuffer in = exchange(new byte[] {OP_READ});
        List<ThermometerData> data = new ArrayList<ThermometerData>();
        for (int i = in.getShort(); i > 0; i--) {
            data.add(new ThermometerData(getDate(in), in.getInt(), in.get(), in.get(), in.getInt()));
        }
        return data;
    }

    /**
     * Sets the thermometer's clock.
     *
     * @param clock the date and time to set
     */
    public void setClock(Calendar clock) throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        ByteBuffer out = ByteBuffer.allocate(7);
        out.put((byte) OP_SET_CLOCK);
        putDate(out, clock);
        exchange(out.array());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ThermometerData[] getThermometerData() {
        return mData;
    }
}
