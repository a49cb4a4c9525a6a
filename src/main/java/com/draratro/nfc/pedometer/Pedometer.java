package com.draratro.nfc.pedometer;

import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidDataException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;

/**
 * A pedometer read through NFC.
 */
public interface Pedometer {

    /**
     * Reads the step data from the pedometer.
     *
     * @return step data, newest day first
     */
    PedometerData[] readStepData() throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception;

    /**
     * Returns the step data read last.
     *
     * @return step data, or null if not read
     */
    PedometerData[] getStepData();
}
