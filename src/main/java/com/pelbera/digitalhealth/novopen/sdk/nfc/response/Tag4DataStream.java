package com.pelbera.digitalhealth.novopen.sdk.nfc.response;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;

import java.util.Arrays;

/**
 * A Type 4 tag's answer to a command APDU: the response data, then the status word, which must be
 * 90 00.
 */
public class Tag4DataStream {

    private final byte[] responseBytes;

    public Tag4DataStream(byte[] bytes) throws ApduException {
        if (bytes == null || bytes.length < 2) {
            throw new ApduException("No status word", 0);
        }
        int statusWord = ((bytes[bytes.length - 2] & 0xFF) << 8) | (bytes[bytes.length - 1] & 0xFF);
        if (statusWord != 0x9000) {
            throw new ApduException("Tag refused the command", statusWord);
        }
        this.responseBytes = Arrays.copyOf(bytes, bytes.length - 2);
    }

    /**
     * The response data without the status word.
     */
    public byte[] getResponseBytes() {
        return responseBytes;
    }
}
