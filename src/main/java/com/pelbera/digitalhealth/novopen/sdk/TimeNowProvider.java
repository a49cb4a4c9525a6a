package com.pelbera.digitalhealth.novopen.sdk;

/**
 * The current time that one synchronization works with.
 */
public interface TimeNowProvider {

    long getCurrentUtcMillis();
}
