package devices.libre;

import android.nfc.tech.NfcV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * NfcV behind which the glucose sensor stand-in answers (Robolectric has no NfcV shadow).
 */
@Implements(NfcV.class)
public class ShadowSensorNfcV extends ShadowBasicTagTechnology {
    public static LibreSensor sensor;

    @Implementation
    protected byte[] transceive(byte[] data) {
        return sensor.transceive(data);
    }
}
