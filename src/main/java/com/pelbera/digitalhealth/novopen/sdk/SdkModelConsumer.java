package com.pelbera.digitalhealth.novopen.sdk;

/**
 * Receives each new SDK state and the errors, on the main thread.
 */
public interface SdkModelConsumer {

    void accept(SdkModel sdkModel);

    void onError(SdkError error);
}
