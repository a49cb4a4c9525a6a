package com.draratro.nfc.glucosemeter;

import android.os.Parcelable;

import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidDataException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;

/**
 * A blood glucose meter read through NFC.
 */
public interface GlucoseMeter {

    /**
     * Reads the readings the meter holds.
     *
     * @return readings, newest first
     */
    Parcelable[] readGlucoseData() throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception;

    /**
     * Returns the readings read last.
     *
     * @return readings, or null if not read
     */
    Parcelable[] getGlucoseData();
}
