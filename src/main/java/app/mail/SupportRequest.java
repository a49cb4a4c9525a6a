/*
 * Holds shared request state in public static fields, plus helpers for support submissions. The
 * helpers build a Base64 credential string and a record line with fields joined by ",,". They also
 * add device parameters to an HttpPostSender and read a response stream into a String.
 */
package app.mail;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;

import app.http.HttpPostSender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

/**
 * 送信パラメータや認証情報を組み立てるユーティリティ
 */
public class SupportRequest {

    public static String sessionToken = "";

    public static String deviceId = "";
    public static Bitmap logoBitmap = null;
    public static String lastResponse = "";
    public static String serverUrl = "";

    /** ユーザー名とパスワードを「ユーザー名:パスワード」形式でBase64符号化して返す */
    public static String encodeCredentials() {
        // NO_WRAP puts the whole encoding on one line with no line breaks.
        return Base64.encodeToString("YOUR_USER:YOUR_PASSWORD".getBytes(), Base64.NO_WRAP);
    }

    public static String buildCsvLine(String name, String uuid, String deviceId,
                                      String category, String maker, String model, String version,
                                      String filename, String url, String filesize,
                                      String comment, String flag) {
        try {
            // Only name and url are URL-encoded as UTF-8, and the other fields are added
            // unchanged; any exception while encoding makes the whole line empty.
            return UrlEncodeUtil.encodeWithCharset(name, "UTF-8") + ",," +
                    uuid + ",," + deviceId + ",," + category + ",," +
                    maker + ",," + model + ",," + version + ",," +
                    filename + ",," +
                    UrlEncodeUtil.encodeWithCharset(url, "UTF-8") + ",," +
                    filesize + ",," +
                    comment + ",," + flag;
        } catch (Exception e) {
            return "";
        }
    }

    public static void addDeviceInfo(HttpPostSender sender, int kbn) {
        // An exception partway through keeps the parameters already added to the sender and skips
        // the rest.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
            sender.addParam("DEVICE_INFO", AppState.getDeviceInfo());
            sender.addParam("APPLI_INFO", AppState.getOsVersionInfo());
            sender.addParam("UUID", AppState.getOrCreateUuid(AppState.appContext));
            // A missing login id is sent as an empty string.
            sender.addParam("USER_ID", prefs.getString("prefeSMBGLoginID", ""));
            sender.addParam("SEND_TIME", AppState.currentTimestamp());
            sender.addParam("LOG_KBN", String.valueOf(kbn));
        } catch (Exception e) {}
    }

    public static String readStream(InputStream is) throws IOException {
        StringBuffer buffer = new StringBuffer();
        // readLine strips line endings, so lines are joined with no separator: "a\nb" is read as
        // "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) buffer.append(line);
        // The stream is closed only after a full read; an IOException while reading leaves it
        // open.
        try { is.close(); } catch (Exception e) { e.printStackTrace(); }
        return buffer.toString();
    }
}
