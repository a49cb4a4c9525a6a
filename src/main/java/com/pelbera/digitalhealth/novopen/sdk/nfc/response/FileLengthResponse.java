package com.pelbera.digitalhealth.novopen.sdk.nfc.response;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;

/**
 * The first two bytes of the selected NDEF file: the length of the file's message.
 */
public class FileLengthResponse extends Tag4DataStream {

    public FileLengthResponse(byte[] bytes) throws ApduException {
        super(bytes);
        if (getResponseBytes().length < 2) {
            throw new ApduException("File length missing", null);
        }
    }

    public int getFileLength() {
        return ((getResponseBytes()[0] & 0xFF) << 8) | (getResponseBytes()[1] & 0xFF);
    }
}
