package com.pelbera.digitalhealth.novopen.sdk.nfc.response;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;

/**
 * An answer that carries only the status word.
 */
public class EmptyResponse extends Tag4DataStream {

    public EmptyResponse(byte[] bytes) throws ApduException {
        super(bytes);
    }
}
