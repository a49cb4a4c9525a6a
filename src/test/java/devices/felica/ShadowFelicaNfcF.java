package devices.felica;

import android.nfc.tech.NfcF;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * NfcF behind which a FeliCa device stand-in answers (Robolectric has no NfcF shadow).
 */
@Implements(NfcF.class)
public class ShadowFelicaNfcF extends ShadowBasicTagTechnology {
    public static FelicaCard card;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        return card.transceive(data);
    }

    @Implementation
    protected void setTimeout(int timeout) {
    }
}
