package com.draratro.nfc.pulseoximeter;

import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidDataException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;

/**
 * <p>
 * This is the interface for common specification of pulse oximeter.<br>
 * Pulse oximeter data is obtained through "getPulseOximeterData()".
 * </p>
 * 
 * @see PulseOximeterData
 * 
 */
public interface PulseOximeter {
    /**
     * <p>
     * Reads data from the pulse oximeter.
     *
     * @return The pulse oximeter data.
     * @throws NfcTagIllegalModeException The NFC device is not in the reader/writer mode.
     * @throws NfcTagNotConnectedException The communication with the pulse oximeter is disconnected.
     * @throws NfcTagNotSupportedException Unsupported target pulse oximeter.
     * @throws NfcTagIoException Fails to the communication.
     * @throws NfcTagInvalidDataException Fails to acquire the data from the pulse oximeter.
     * @throws NfcTagInvalidParamException The parameter is unmatched.
     * @throws NfcTagStatusFlag1Exception The status flag1 does not match.
     * @throws NfcTagInvalidResponseException The response from the pulse oximeter is invalid.
     *
     * @see PulseOximeterData#getDate()
     * @see PulseOximeterData#getSpO2()
     * @see PulseOximeterData#getPulseRate()
     */
    public PulseOximeterData[] readPulseOximeterData()
            throws NfcTagIllegalModeException, NfcTagNotConnectedException,
            NfcTagNotSupportedException, NfcTagIoException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagStatusFlag1Exception, NfcTagInvalidResponseException;

    /**
     * Gets pulse oximeter data from the internal buffer.
     *
     * @return Pulse oximeter data.
     */
    public PulseOximeterData[] getPulseOximeterData();
}
