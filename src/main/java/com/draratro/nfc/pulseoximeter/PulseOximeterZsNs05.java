package com.draratro.nfc.pulseoximeter;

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
 * Pulse oximeter ZS-NS05. It hands all its measurements, newest first: date, SpO2 and pulse rate
 * (2 bytes each), sequence number, PI (2 bytes each) and marking (1 byte); the phone keeps those
 * it asked for.
 *
 * @see PulseOximeterZsNs05Detector
 */
public class PulseOximeterZsNs05 extends NfcDeviceTag implements PulseOximeter {

    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x60};

    /**
     * Command: the measurements.
     */
    private static final int OP_READ = 0x60;

    private PulseOximeterZsNs05Data[] mData;

    protected PulseOximeterZsNs05(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "ZS-NS05";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PulseOximeterData[] readPulseOximeterData() throws NfcTagIllegalModeException, NfcTagNotConnectedException,
            NfcTagNotSupportedException, NfcTagIoException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagStatusFlag1Exception, NfcTagInvalidResponseException {
        return readPulseOximeterData(0, 0, 0, null, true, false);
    }

    /**
     * Reads the measurements after the given one.
     *
     * @param sequenceNum sequence number of the last measurement the phone has
     * @param spO2 its SpO2
     * @param pulseRate its pulse rate
     * @param dateTime its date; null when the phone has none
     * @param following true for the measurements after that one (all of them when there is none,
     *            or when the oximeter no longer holds it), false for the newest only
     * @param oldestFirst whether the measurements come oldest first rather than newest first
     * @return measurements
     */
    public PulseOximeterData[] readPulseOximeterData(int sequenceNum, int spO2, int pulseRate, Calendar dateTime,
            boolean following, boolean oldestFirst) throws NfcTagIllegalModeException, NfcTagNotConnectedException,
            NfcTagNotSupportedException, NfcTagIoException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagStatusFlag1Exception, NfcTagInvalidResponseException {
        ByteBuffer in = exchange(new byte[] {OP_READ});
        List<PulseOximeterZsNs05Data> data = new ArrayList<PulseOximeterZsNs05Data>();
        for (int i = in.getShort(); i > 0; i--) {
            PulseOximeterZsNs05Data d = new PulseOximeterZsNs05Data(getDate(in), in.getShort(), in.getShort(),
                    in.getShort() & 0xFFFF, in.getShort(), in.get());
            if (dateTime != null && d.getSequenceNum() == sequenceNum && d.getSpO2() == spO2
                    && d.getPulseRate() == pulseRate) {
                break;
            }
            data.add(d);
            if (!following) {
                break;
            }
        }
        if (oldestFirst) {
            Collections.reverse(data);
        }
        mData = data.toArray(new PulseOximeterZsNs05Data[0]);
        return mData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PulseOximeterData[] getPulseOximeterData() {
        return mData;
    }
}
