package jp.co.zendenor.android.DiabetesSmartToolCore.GT1840;

import android.nfc.tech.NfcF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * NfcF behind which the GT-1840 meter stand-in answers (Robolectric has no NfcF shadow).
 */
@Implements(NfcF.class)
public class ShadowMeterNfcF extends ShadowBasicTagTechnology {
    static Gt1840Meter meter;

    @Implementation
    protected byte[] transceive(byte[] data) {
        return meter.transceive(data);
    }

    @Implementation
    protected void setTimeout(int timeout) {
    }
}
