package com.pelbera.digitalhealth.novopen.sdk.nfc.response;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;

/**
 * The Type 4 tag's capability container: its length (2), mapping version (1), MLe (2), MLc (2),
 * then the NDEF file control TLV (tag 04, length 06, file id (2), maximum size (2), read and
 * write access).
 */
public class CapabilitiesResponse extends Tag4DataStream {

    private static final int FILE_ID_OFFSET = 9;

    public CapabilitiesResponse(byte[] bytes) throws ApduException {
        super(bytes);
        if (getResponseBytes().length < FILE_ID_OFFSET + 2 || getResponseBytes()[7] != 0x04) {
            throw new ApduException("No NDEF file control TLV", null);
        }
    }

    /**
     * The id of the NDEF file that holds the pen's association request.
     */
    public ByteArray getAssociationFileId() {
        return ByteArray.of(getResponseBytes()).copyOfRange(FILE_ID_OFFSET, FILE_ID_OFFSET + 2);
    }
}
