package com.pelbera.digitalhealth.novopen.sdk.nfc;

/**
 * A monotonic clock in milliseconds, for the session's association timeout.
 */
interface SessionTimer {

    long getElapsedRealtime();
}
