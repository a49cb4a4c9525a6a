package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.util.Base64;

/**
 * Base64 text for binary values (encrypted credentials and the like), on one line without breaks.
 */
public final class TextCodec {
    private TextCodec() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
