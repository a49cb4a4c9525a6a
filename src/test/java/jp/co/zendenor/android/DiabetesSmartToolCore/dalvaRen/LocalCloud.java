package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.db.SmbgRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.UrlConfig;
import localserver.CloudService;
import localserver.LocalServer;

/**
 * The local replacement server for a test, with the app's own cloud server setting pointed at it
 * (the debug-server switch and the demo server URL, resolved as SettingDemoServerSelect resolves
 * them) and the login of one account saved, as the cloud settings screen saves it.
 */
public final class LocalCloud implements AutoCloseable {
    public static final String ID = "cloud-user";
    public static final String PW = "secret-1";

    public final LocalServer server;
    public final CloudService cloud;
    private final boolean oldInitialized = AppConstants.initialized;
    private final String[] old = urls();

    public LocalCloud() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        AppState.openDatabases(context);
        server = new LocalServer(0);
        cloud = server.service(CloudService.class);
        cloud.addAccount(ID, PW);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PrefDebugCloudServer", true)
                .putString(UrlConfig.DEMO_URL_PREF_KEY, server.base()).putString("prefeSMBGLoginID", ID)
                .putString("prefeSMBGLoginPassword", PW).putInt("prefeSMBGAuth", 2).commit();
        AppConstants.initialized = true;
        set(AppState.getScheme(), AppState.getCloudPrefix(), url("CHECK_IDPASS_URL2"), url("GET_ACTIVITY_SETTING_URL"),
                url("GETDEVICEID_URL"), url("NEWURL2"), url("GET_DATA_URL"), url("NEWRECEIVE_URL2"), url("END_GET_DATA_URL"),
                // the demo server setting leaves the video-call status on its own host, so it is pointed here directly
                server.base() + "VideoCallStatus.aspx");
    }

    private static String url(String name) {
        return UrlConfig.getServerUrl("dalvaRen_" + name, true);
    }

    private static String[] urls() {
        return new String[]{AppConstants.urlScheme, AppConstants.cloudPrefix, AppConstants.checkIdPassUrl2, AppConstants.getActivitySettingUrl,
                AppConstants.getDeviceIdUrl, AppConstants.newUrl2, AppConstants.getDataUrl, AppConstants.newReceiveUrl2,
                AppConstants.endGetDataUrl, AppConstants.videoCallStatusUrl};
    }

    private static void set(String... u) {
        AppConstants.urlScheme = u[0];
        AppConstants.cloudPrefix = u[1];
        AppConstants.checkIdPassUrl2 = u[2];
        AppConstants.getActivitySettingUrl = u[3];
        AppConstants.getDeviceIdUrl = u[4];
        AppConstants.newUrl2 = u[5];
        AppConstants.getDataUrl = u[6];
        AppConstants.newReceiveUrl2 = u[7];
        AppConstants.endGetDataUrl = u[8];
        AppConstants.videoCallStatusUrl = u[9];
    }

    @Override
    public void close() {
        server.stop();
        AppConstants.initialized = oldInitialized;
        set(old);
    }

    /** A glucose reading as the entry screen saves it: entered now, not sent yet. */
    public static void saveGlucose(int year, int month, int day, int glucose) {
        SmbgRecord reading = new SmbgRecord();
        reading.setYear(year);
        reading.setMonth(month);
        reading.setDay(day);
        reading.setMeasHour(7);
        reading.setMeasMinute(30);
        reading.setGlucose(glucose);
        reading.setSyncEntDatetime(AppState.currentTimestamp());
        reading.setSyncKeyDatetime(AppState.currentTimestamp());
        reading.insertRecord(AppState.mainDb);
        SystemClock.sleep(2);
    }

    /** Runs the main looper until the condition holds (up to 30 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
