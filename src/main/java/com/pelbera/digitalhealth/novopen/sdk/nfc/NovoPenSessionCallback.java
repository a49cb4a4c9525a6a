package com.pelbera.digitalhealth.novopen.sdk.nfc;

/**
 * Told when the pen's PHD application was selected, that is when the pen is connected.
 */
public interface NovoPenSessionCallback {

    void onAppSelected();
}
