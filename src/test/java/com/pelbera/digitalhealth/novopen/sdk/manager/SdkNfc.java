package com.pelbera.digitalhealth.novopen.sdk.manager;

import android.nfc.NfcAdapter;

/**
 * Test glue: the NFC adapter the SDK scans with (set up once per process, from the first
 * application), so a test can hand it the tag that is touched.
 */
public final class SdkNfc {

    private SdkNfc() {
    }

    public static NfcAdapter adapter() {
        return ComponentManager.getNfcAdapter();
    }
}
