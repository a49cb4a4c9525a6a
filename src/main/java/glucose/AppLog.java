package glucose;

import android.content.Context;

public class AppLog {
    // Logging is disabled
    public static void log(String msg) {
    }
    /**
     * Truncates toward zero: 99.9f gives 99, and -2.5f gives -2.
     */
    public static int toInt(float f) {
        return (int)f;
    }
    public static Context appContext;
    // Sequence number of the last record a BLE meter transfer saved.
    public static int diffSeqNo;
    // GT-7510: true while one scan result is being handled; the PendingIntent its scan reports to.
    public static boolean bleScanFlg;
    public static android.app.PendingIntent scanPendingIntent;

    /**
     * Two hex digits a byte, as Character.digit reads them: a character that is no hex digit
     * counts as -1, so any text gives bytes and never fails.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    // GT-7510 authentication: the key is the SHA-256 of its seed, the answer the HMAC-SHA256 of the message.
    public static byte[] hash(byte[] data) throws java.security.GeneralSecurityException {
        return java.security.MessageDigest.getInstance("SHA-256").digest(data);
    }

    public static byte[] hmac(byte[] key, byte[] message) throws java.security.GeneralSecurityException {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(message);
    }
}
