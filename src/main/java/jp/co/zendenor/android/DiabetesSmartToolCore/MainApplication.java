/*
 * Application object that tracks whether the app is in the foreground and decides when the TopView
 * notice should be offered. ActivityLifecycleTracker, registered in onCreate, counts activity
 * starts and stops in static counters and writes the foreground state to the
 * PrefAppStatusforeground preference. When the last activity stops, it sets showTopViewNotice and
 * updates the PrefTopViewDispCnt counter. The static preferences field is assigned in onCreate, so
 * the static helpers that read it depend on onCreate having run.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.core.FelicaNfcReader;
import app.db.MedicalFacility;

public class MainApplication extends MultiDexApplication {
    private static SharedPreferences preferences;

    private static AppStatus appStatus = AppStatus.FOREGROUND;
    // TopViewに遷移するかどうかのステータス
    private static boolean showTopViewNotice;
    // TopView表示回数
    private static int topViewDispCount;

    // ライフサイクル計測用
    private static int startedCount = 0;
    private static int stoppedCount = 0;
    private static int resumedCount = 0;
    private static int pausedCount = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * True only while exactly one more start than stop has been counted and the TopView flag is
     * set; for example 4 starts and 3 stops return showTopViewNotice, while 4 and 4 return false.
     */
    public boolean isTransitionPending() {
        if (startedCount - stoppedCount == 1) {
            return showTopViewNotice;
        } else {
            return false;
        }
    }

    /**
     * Casts the application context, so it throws ClassCastException if the running application is
     * not a MainApplication.
     */
    public static MainApplication from(Context context) {
        return (MainApplication) context.getApplicationContext();
    }

    /**
     * Held on the application object, so these references stay reachable for the life of the
     * process rather than of any one activity.
     */
    public FelicaNfcReader dataManager;
    public jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.MeterDataReader gt1840Manager;
    public Intent pendingIntent = null;

    public enum AppStatus {
        BACKGROUND, // App is background
        RETURNED_TO_FOREGROUND, // App returned to foreground
        FOREGROUND; // App still in foreground
    }

    /**
     * Manual counters that change the same static fields as the lifecycle tracker, so they also
     * affect isTransitionPending and isAllActivitiesStopped.
     */
    public void incrementStartedCount() {
        this.startedCount++;
    }

    /**
     * Once stops catch up with starts, the TopView flag is set and the display count updated;
     * otherwise the flag is cleared.
     */
    public void incrementStoppedCount() {
        this.stoppedCount++;
        topViewDispCount = preferences.getInt("PrefTopViewDispCnt", 0);
        if (this.startedCount == this.stoppedCount) {
            showTopViewNotice = true;
            updateTopViewCount();
        } else {
            showTopViewNotice = false;
        }

    }

    /**
     * Does nothing unless MedicalFacility reports a facility. A stored count above 5 is written
     * back as 5; otherwise the count goes up by one, apart from the case below. For example 3
     * becomes 4, 5 becomes 6, and 6 is written back as 5.
     */
    private static void updateTopViewCount() {
        MainApplication.topViewDispCount = preferences.getInt("PrefTopViewDispCnt", 0);
        boolean albumMailDisp = preferences.getBoolean("PrefAlbumMailDisp", false);
        boolean isIxdadexConnectDisp = preferences.getBoolean("PrefIXDADEXConnectDisp", false);
        MedicalFacility medical = new MedicalFacility();
        if (medical.hasFacility()) {
            SharedPreferences.Editor editor = preferences.edit();
            if (topViewDispCount > 5) {
                topViewDispCount = 5;
            } else {
                // A visit on which the album mail or IxdadexConnect notice was shown does not count.
                // Those flags are cleared and the TopView flag is withdrawn.
                if (albumMailDisp || isIxdadexConnectDisp) {
                    // アルバムメール、IxdadexConnectが表示された場合はカウントせず、表示フラグを戻す
                    showTopViewNotice = false;
                    if (albumMailDisp) {
                        editor.putBoolean("PrefAlbumMailDisp", false);
                    }
                    if (isIxdadexConnectDisp) {
                        editor.putBoolean("PrefIXDADEXConnectDisp", false);
                    }
                } else {
                    topViewDispCount++;
                }
            }
            editor.putInt("PrefTopViewDispCnt", topViewDispCount);
            editor.apply();
        }
    }

    /**
     * Persists isInForeground() under PrefAppStatusforeground; errors are logged and rethrown.
     */
    public static void savePrefAppStatus() {

        try {
            AppState.logError("MainApplication setPrefAppStatus:" + isInForeground());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("PrefAppStatusforeground", isInForeground());
            editor.apply();
        } catch (Exception e) {
            AppState.logError("MainApplication setPrefAppStatus err. " + e.getMessage());
            throw e;
        }
    }

    /**
     * RETURNED_TO_FOREGROUND and FOREGROUND both count as foreground because their ordinals come
     * after BACKGROUND, so the declaration order of the enum must keep BACKGROUND first.
     */
    public static boolean isInForeground(){
        return appStatus.ordinal() > AppStatus.BACKGROUND.ordinal();
    }

    /**
     * Sets the TopView flag directly, replacing whatever the lifecycle tracking last decided.
     */
    public static void setTopViewEnabled(boolean enabled) {
        showTopViewNotice = enabled;
    }

    static void refreshTopViewCount() {
        updateTopViewCount();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppConstants reads the context in its static initializer, and receivers can reach it
        // before any screen has started.
        AppState.appContext = getApplicationContext();

        if (AppState.isSdkAtLeast(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        }

        // The TopView display count is reset to 0 on each process start.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("PrefTopViewDispCnt", 0);
        editor.apply();

        showTopViewNotice = false;
    }

    /**
     * activityCount is started minus stopped activities as seen by this callback object, whereas
     * isAllActivitiesStopped compares the static counters, which incrementStartedCount and
     * incrementStoppedCount can also change.
     */
    private static class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private int activityCount = 0;

        public boolean isAllActivitiesStopped() {
            if (startedCount == stoppedCount) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            MainApplication.startedCount++;

            activityCount++;
            // The first started activity marks a return to the foreground, and each further start
            // marks plain foreground; the state is saved on every start.
            if (activityCount == 1) {
                // return to foreground
                MainApplication.appStatus = AppStatus.RETURNED_TO_FOREGROUND;
                savePrefAppStatus();
            } else if (activityCount > 1) {
                // An activity is started, we are still in foreground state
                MainApplication.appStatus = AppStatus.FOREGROUND;
                savePrefAppStatus();
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {
            ++MainApplication.resumedCount;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ++MainApplication.pausedCount;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ++MainApplication.stoppedCount;
            // activityCount is decremented on every stop, whichever branch follows.
            if (--activityCount == 0) {
                // The app is marked background only when the last visible activity stops and
                // AppState.isDailyDialogIntent reports false.
                if (!AppState.isDailyDialogIntent(activity)) {
                    MainApplication.appStatus = AppStatus.BACKGROUND;
                    savePrefAppStatus();
                    AppState.logError("MainApplication onActivityStopped:AppStatus.BACKGROUND");
                    // Relies on the static counters, so an extra incrementStartedCount without a
                    // matching stop keeps this false and clears the flag.
                    if (isAllActivitiesStopped()) {
                        showTopViewNotice = true;
                        refreshTopViewCount();
                    } else {
                        showTopViewNotice = false;
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}
