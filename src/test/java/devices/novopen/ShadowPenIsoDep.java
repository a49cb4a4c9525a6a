package devices.novopen;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * IsoDep behind which the NovoPen stand-in answers (Robolectric's own IsoDep shadow only replays
 * queued responses).
 */
@Implements(IsoDep.class)
public class ShadowPenIsoDep extends ShadowBasicTagTechnology {
    public static NovoPen pen;

    @Implementation
    protected byte[] transceive(byte[] data) {
        return pen.transceive(data);
    }
}
