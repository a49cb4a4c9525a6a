package com.draratro.nfc.thermometer;

import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidDataException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;

/**
 * A thermometer read through NFC.
 */
public interface Thermometer {

    /**
     * Reads every measurement the thermometer holds.
     *
     * @return measurements, newest first
     */
    ThermometerData[] readThermometerData() throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception;

    /**
     * Returns the measurements read last.
     *
     * @return measurements, or null if not read
     */
    ThermometerData[] getThermometerData();
}
