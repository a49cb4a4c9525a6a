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
import java.util.Collections;
import java.util.List;

/**
 * Thermometer ET-C215S. The phone tells it the raw 10 bytes of the last measurement it has (or
 * {@link ThermometerEtC215SData#RAW_BYTES_READ_NEWEST} / {@link ThermometerEtC215SData#RAW_BYTES_READ_ALL})
 * and the thermometer answers with the measurements after that one, oldest first, each in the
 * same raw form: sequence number (2 bytes), temperature in hundredths of a degree (2), date (4:
 * year - 2000, month, day, hour, minute and second in 6, 4, 5, 5, 6 and 6 bits) and flags (2).
 * The same command can set its clock.
 *
 * @see ThermometerEtC215SDetector
 */
public class ThermometerEtC215S extends NfcDeviceTag implements Thermometer {

    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x41};

    /**
     * Command: flags, the raw bytes of the last measurement, the clock to set.
     */
    private static final int OP_READ = 0x30;
    private static final int CMD_SET_CLOCK = 0x01;

    private static final int RAW_LEN = 10;

    private ThermometerEtC215SData[] mData;

    protected ThermometerEtC215S(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "ET-C215S";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ThermometerData[] readThermometerData() throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        return readThermometerData(false, false, 0, 0, null, true, false, false, null);
    }

    /**
     * Reads measurements after the given one.
     *
     * @see #readThermometerData(boolean, boolean, int, int, Calendar, boolean, boolean, boolean, Calendar)
     */
    public ThermometerData[] readThermometerData(int sequenceNum, int temperature, Calendar dateTime,
            boolean following, boolean oldestFirst) throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        return readThermometerData(false, false, sequenceNum, temperature, dateTime, following, oldestFirst, false,
                null);
    }

    /**
     * Reads measurements after the given one, dates adjusted if asked.
     *
     * @see #readThermometerData(boolean, boolean, int, int, Calendar, boolean, boolean, boolean, Calendar)
     */
    public ThermometerData[] readThermometerData(boolean adjustDate, int sequenceNum, int temperature,
            Calendar dateTime, boolean following, boolean oldestFirst, Calendar now) throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        return readThermometerData(adjustDate, false, sequenceNum, temperature, dateTime, following, oldestFirst,
                false, now);
    }

    /**
     * Reads measurements and sets the clock.
     *
     * @param adjustDate whether measurements taken before the clock was set are dated by the gap
     *            between the thermometer's clock and now
     * @param setClock whether the thermometer's clock is set to now
     * @param sequenceNum sequence number of the last measurement the phone has
     * @param temperature its temperature, in thousandths of a degree
     * @param dateTime its date; null when the phone has none
     * @param following true for the measurements after that one (all of them when there is none,
     *            or when the thermometer no longer holds it), false for the newest only
     * @param oldestFirst whether the measurements come oldest first rather than newest first
     * @param excludePredicted whether predicted values are left out
     * @param now the time to set and adjust by; null for the phone's time
     * @return measurements
     */
    public ThermometerData[] readThermometerData(boolean adjustDate, boolean setClock, int sequenceNum,
            int temperature, Calendar dateTime, boolean following, boolean oldestFirst, boolean excludePredicted,
            Calendar now) throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        Calendar time = (now != null) ? now : Calendar.getInstance();
        ByteBuffer out = ByteBuffer.allocate(2 + RAW_LEN + 6);
        out.put((byte) OP_READ).put((byte) (setClock ? CMD_SET_CLOCK : 0));
        if (dateTime == null || !following) {
            out.put(following ? ThermometerEtC215SData.RAW_BYTES_READ_ALL : ThermometerEtC215SData.RAW_BYTES_READ_NEWEST);
        } else {
            out.putShort((short) sequenceNum).putShort((short) (temperature / 10)).putInt(packDate(dateTime))
                    .putShort((short) 0);
        }
        putDate(out, time);
        ByteBuffer in = exchange(out.array());

        Calendar clock = getClock();
        long gap = time.getTimeInMillis() - clock.getTimeInMillis();
        List<ThermometerEtC215SData> data = new ArrayList<ThermometerEtC215SData>();
        for (int i = in.getShort(); i > 0; i--) {
            byte[] raw = new byte[RAW_LEN];
            in.get(raw);
            ByteBuffer r = ByteBuffer.wrap(raw);
            int seq = r.getShort() & 0xFFFF;
            int temp = (r.getShort() & 0xFFFF) * 10;
            Calendar date = unpackDate(r.getInt());
            int rawFlags = r.getShort();
            int flags = (rawFlags & ThermometerData.FLAG_PREDICTED) | ((rawFlags & 0x0F00) << 14);
            if (excludePredicted && (flags & ThermometerData.FLAG_PREDICTED) != 0) {
                continue;
            }
            Calendar adjusted = date;
            if (adjustDate && (flags & ThermometerEtC215SData.FLAG_CLOCK_NOT_ADJUSTED) != 0) {
                adjusted = (Calendar) date.clone();
                adjusted.setTimeInMillis(date.getTimeInMillis() + gap);
                flags |= ThermometerEtC215SData.FLAG_TIME_ADJUSTED;
            }
            data.add(new ThermometerEtC215SData(adjusted, temp, seq, flags, date, raw));
        }
        if (!oldestFirst) {
            Collections.reverse(data);
        }
        mData = data.toArray(new ThermometerEtC215SData[0]);
        return mData;
    }

    private static int packDate(Calendar date) {
        return ((date.get(Calendar.YEAR) - 2000) << 26) | ((date.get(Calendar.MONTH) + 1) << 22)
                | (date.get(Calendar.DAY_OF_MONTH) << 17) | (date.get(Calendar.HOUR_OF_DAY) << 12)
                | (date.get(Calendar.MINUTE) << 6) | date.get(Calendar.SECOND);
    }

    private static Calendar unpackDate(int packed) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(2000 + (packed >>> 26), ((packed >> 22) & 0x0F) - 1, (packed >> 17) & 0x1F, (packed >> 12) & 0x1F,
                (packed >> 6) & 0x3F, packed & 0x3F);
        return date;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ThermometerEtC215SData[] getThermometerData() {
        return mData;
    }
}
