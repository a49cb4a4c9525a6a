package com.pelbera.digitalhealth.novopen.sdk.manager;

import com.pelbera.digitalhealth.novopen.sdk.TimeNowProvider;

/**
 * One fixed current time, so every step of a synchronization works with the same time.
 */
class TimeNowProviderImpl implements TimeNowProvider {

    private final long timeNow;

    TimeNowProviderImpl(long timeNow) {
        this.timeNow = timeNow;
    }

    @Override
    public long getCurrentUtcMillis() {
        return timeNow;
    }
}
