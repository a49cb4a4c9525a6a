package com.pelbera.digitalhealth.novopen.sdk.nfc;

/**
 * An APDU exchange with the pen failed: the tag answered with an error status word, or the
 * exchange could not be completed.
 */
public class ApduException extends Exception {

    private static final int STATUS_OK = 0x9000;

    private final int statusWord;

    /**
     * The exchange failed for another reason than the tag's answer, whose status stays OK.
     */
    public ApduException(String message, Throwable cause) {
        super(message, cause);
        this.statusWord = STATUS_OK;
    }

    /**
     * The tag answered with an error status word.
     */
    public ApduException(String message, int statusWord) {
        super(message + String.format(" (SW %04X)", statusWord));
        this.statusWord = statusWord;
    }

    /**
     * Whether the tag's status word was 90 00.
     */
    public boolean isStatusOk() {
        return statusWord == STATUS_OK;
    }
}
