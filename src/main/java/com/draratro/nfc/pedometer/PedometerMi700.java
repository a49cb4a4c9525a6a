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

/**
 * Pedometer MI700.
 *
 * @see PedometerMi700Detector
 */
public class PedometerMi700 extends DynamicPedometer {

    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x31};

    protected PedometerMi700(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceName() {
        return "MI700";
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
}
