/*
 * Holds constants shared by the Google Fit sync code: the unique work name, sign-in and request
 * codes, data type names, preference keys, fetch modes, interval lengths in minutes and the two
 * fitness read scopes requested at sign-in.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

/**
 * Google Fit同期定義
 */
public class GoogleComDef {
    /**
     * Used by GoogleFitSyncBroadcastReceiver both as the unique work name and as the tag, so
     * enqueueing and cancelling refer to the same job.
     */
    public static final String GOOGLEFIT_WORK = "GooglefitWork";

    // Google Fit 定数定義
    public static final int SIGN_IN = 1;
    public static final int SIGN_OUT = 2;

    /**
     * Equal to SIGN_IN (both 1), so these two codes cannot be told apart by value.
     */
    public static final int REQUEST_OAUTH_REQUEST_CODE = 1;

    // データの種類
    public static final String TYPE_WEIGHT = "weight";
    public static final String TYPE_STEP = "steps";
    public static final String TYPE_CALORIES = "calories";

    //設定画面で Google Fit 同期設定
    public static final String KEY_PREF_WEIGHT_GOOGLE_FIT = "PrefWeightGooglefitDisp";
    public static final int KEY_PREF_WEIGHT_GOOGLE_FIT_OFF = 0;
    public static final int KEY_PREF_WEIGHT_GOOGLE_FIT_ON = 1;

    //取得モード
    public static final int DEFAULT_1H_MODE = 20;
    public static final int DEFAULT_15MIN_MODE = 21;
    public static final int DEFAULT_1DAY_MODE = 22;

    /**
     * The fetch modes form three groups of ten (1x, 2x, 3x); within each group the last digit 0, 1
     * or 2 stands for 1 hour, 15 minutes or 1 day, matching GET_1H, GET_15MIN and GET_1DAY.
     */
    public static final int INIT_PAST_MONTH_1H_MODE = 10;
    public static final int INIT_PAST_MONTH_15MIN_MODE = 11;
    public static final int INIT_PAST_MONTH_1DAY_MODE = 12;

    public static final int PERIOD_1H_MODE = 30;
    public static final int PERIOD_15MIN_MODE = 31;
    public static final int PERIOD_1DAY_MODE = 32;

    //分
    public static final int GET_1H = 60;
    public static final int GET_15MIN = 15;
    /**
     * 1440 = 24 × 60, one day in minutes.
     */
    public static final int GET_1DAY = 1440;

    // Google Fit 用設定
    public static final String FIT_PKG_NAME = "com.google.android.apps.fitness";
    public static final String FIT_PLAY_URL = "http://play.google.com/store/apps/details?id=com.google.android.apps.fitness";
    /**
     * These scope strings are passed to Scope in GoogleFitUtilsV2.buildSignInOptions.
     */
    public static final String FITNESS_BODY_READ = "https://www.googleapis.com/auth/fitness.body.read";
    public static final String FITNESS_ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read";

    public static final int RC_SIGN_IN = 10;

    public static final int GOOGLEFIT_YES = 1;
    public static final int GOOGLEFIT_NO = 0;
    /**
     * -9 is kept apart from 0 and 1 as a third state.
     */
    public static final int GOOGLEFIT_NONE = -9;

    /**
     * The string values are the stored preference keys, so changing one loses the value already
     * saved under the old key.
     */
    public static final String PREF_GOOGLEFIT_AGREE  = "PrefDouiGooglefit";
    public static final String PREF_GOOGLEFIT_SIGNIN = "PrefSigninGooglefit";
    public static final String PREF_GOOGLEFIT_PERMISSION = "PrefPermissionGooglefit";
    public static final String PREF_GOOGLEFIT_START_TIME = "PrefGooglefitStartSyncTimr";
    public static final String PREF_GOOGLEFIT_END_TIME = "PrefGooglefitEndSyncTimr";
    public static final String PREF_GOOGLEFIT_LAST_TIME = "PrefGooglefitLastModifiedTimr";


    public static final String PREF_GOOGLEFIT_NEXT_SYNCTIME = "PrefGooglefitNextSyncTime";



    /** Google Fit broadcast request code. */
    public static final int REQUEST_CODE = 1337;


}
