/*
 * Adds a long daily history read on top of DynamicPedometer and overrides the newData hook, so the
 * records that hook builds are PedometerMtn200Data rather than the base type.
 */
package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidDataException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;

import java.util.Calendar;

/**
 * Pedometer MTN200.
 *
 * @see PedometerMtn200Detector
 */
public class PedometerMtn200 extends DynamicPedometer {

    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x32};

    protected PedometerMtn200(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "MTN200";
    }

    /**
     * Reads the long daily history.
     *
     * @param days days to read, 10 to 91
     */
    public PedometerData[] readLongDailyData(int days) throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        // Passes days through unchanged to the inherited readRecords with the long-daily kind, so
        // callers must keep it within the documented 10 to 91 range.
        return readRecords(KIND_LONG_DAILY, days, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PedometerData newData(Calendar date, int step, int distance, int calorie, int floor,
            int totalCalorie, int burning) {
        // Passes every field straight through in the hook's order, so this model's records keep
        // floor, total calorie and burning exactly as the hook received them.
        return new PedometerMtn200Data(date, step, distance, calorie, floor, totalCalorie, burning);
    }
}
