package com.pelbera.digitalhealth.novopen.sdk.nfc.phdc;

/**
 * IEEE 11073-20601 association results the manager answers with.
 */
public enum AssociationResult {
    /**
     * Accepted; the agent is to send its configuration.
     */
    ACCEPTED_UNKNOWN_CONFIG(3);

    public final int code;

    AssociationResult(int code) {
        this.code = code;
    }
}
