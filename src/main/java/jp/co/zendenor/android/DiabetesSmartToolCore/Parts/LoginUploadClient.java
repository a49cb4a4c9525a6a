/*
 * Sends the saved login ID and password, together with device and OS information and a timestamp,
 * to the device ID endpoint and keeps the server's result. The constructor loads the credentials
 * from default shared preferences and seeds resultCode with any device ID already stored in the
 * meta settings. uploadData then replaces resultCode with the server's code, or with 0 and an
 * error message on failure, and updateMetaSetting can write a device ID back.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import FeatureGateOne.ConnectivityChecker;
import app.db.MetaSetting;
import app.http.HttpPostSender;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class LoginUploadClient {
    private String errorMessage;
    /**
     * Holds a device ID: the stored one after construction, then the code returned by uploadData.
     * It is 0 when no ID is stored or the send failed.
     */
    private int resultCode;
    private String appInfo;
    private String deviceInfo;

    private String loginId;
    private String password;
    private Context context;

    public LoginUploadClient(Context context) {
        try {
            this.resultCode = 0x0;
            this.errorMessage = "";
            this.context = context;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            loginId = settings.getString("prefeSMBGLoginID", "");
            password = settings.getString("prefeSMBGLoginPassword", "");

            // With no login ID saved, construction stops here, leaving resultCode at 0 and
            // deviceInfo and appInfo null.
            if (loginId.length() == 0) {
                this.resultCode = 0x0;
                return;
            }

            MetaSetting metaSetting = new MetaSetting();
            metaSetting.loadFromDb();
            if (metaSetting.getDeviceId() != 0x0) {
                resultCode = metaSetting.getDeviceId();
            }

            this.deviceInfo = AppState.getDeviceInfo();
            this.appInfo = AppState.getOsVersionInfo();
        } catch (Exception e) {

        }
    }

    /**
     * Reloads the current meta settings, changes only the device ID and writes them through the
     * given database. Failures are logged, not thrown.
     */
    public void updateMetaSetting(SQLiteDatabase db, int deviceId) {
        try {
            MetaSetting metaSetting = new MetaSetting();
            metaSetting.loadFromDb();
            metaSetting.setDeviceId(deviceId);
            metaSetting.update(db);
        } catch (Exception e) {
            AppState.logError("DeviceID UpdateMetaSetting err. msg=" + e.getMessage());
        }
    }

    public String getAppInfo() {
        return appInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void uploadData(String cloudPrefix) {
        HttpPostSender httpPostSender;
        // cloudPrefix becomes part of the URL only when isConnected() is false.
        if (ConnectivityChecker.isConnected()) {
            httpPostSender = new HttpPostSender(true,
                    AppConstants.urlScheme + AppConstants.getDeviceIdUrl);
        } else {
            httpPostSender = new HttpPostSender(true,
                    AppConstants.urlScheme + cloudPrefix + AppConstants.getDeviceIdUrl);
        }

        httpPostSender.addParam("USER_ID", loginId);
        httpPostSender.addParam("USER_PW", password);
        httpPostSender.addParam("DEVICE_INFO", deviceInfo);
        httpPostSender.addParam("APPLI_INFO", appInfo);
        httpPostSender.addParam("SEND_TIME", AppState.currentTimestamp());
        // On success, errorMessage keeps its earlier value. On failure, resultCode is reset to 0,
        // which drops any device ID loaded in the constructor.
        if (httpPostSender.send()) {
            resultCode = httpPostSender.getResultCode();
        } else {
            errorMessage = httpPostSender.getErrorMessage();
            resultCode = 0;
        }
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getPassword() {
        return password;
    }

}
