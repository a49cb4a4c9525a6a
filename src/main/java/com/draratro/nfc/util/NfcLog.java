/*
 * Static helpers for the NfcTag library's logging: d passes a message to Android's debug log, and
 * toHexString renders raw bytes for such messages.
 */
package com.draratro.nfc.util;

import android.util.Log;

/**
 * NfcTagライブラリのログ出力。
 *
 * @category NfcTag
 */
public final class NfcLog {

    private NfcLog() {
    }

    public static void d(final String tag, final String msg) {
        Log.d(tag, msg);
    }

    /**
     * バイト列を大文字の16進文字列にする。例えば 0x0A, 0xFF は "0AFF"。
     */
    public static String toHexString(final byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as FF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
