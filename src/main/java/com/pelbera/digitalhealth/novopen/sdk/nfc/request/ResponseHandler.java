package com.pelbera.digitalhealth.novopen.sdk.nfc.request;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;

/**
 * Turns the tag's raw answer to a command APDU into its response type.
 */
@FunctionalInterface
public interface ResponseHandler<T> {

    T processResponseBytes(byte[] responseBytes) throws ApduException;
}
