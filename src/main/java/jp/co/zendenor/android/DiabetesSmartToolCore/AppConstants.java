/*
 * Collects process-wide static state: preference handles that this class never assigns, month and
 * weekday label tables, values copied from AppState, and endpoint and page URLs resolved through
 * UrlConfig. Class initialization runs static blocks and field initializers in text order. The
 * first block reads AppState. The URL fields then force the ApiUrl and InfoUrl enums to resolve
 * their entries, REVIEW_URL is built from packageName, and the retry, mode and type values are set
 * last. Each URL is resolved once per process and read afterwards from the copies here or from
 * getUrl, while getAppName evaluates its checks anew on every call.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.content.SharedPreferences;

public class AppConstants {

    /**
     * None of these preference handles is assigned in this class; each stays null until other code
     * stores a SharedPreferences in it, so a read before then gets null.
     */
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences loginPrefs;
    public static SharedPreferences basalMetabolismPrefs;
    public static SharedPreferences weightLossChallengePrefs;
    public static SharedPreferences weightLossPeriodPrefs;
    public static SharedPreferences weightLossTargetPrefs;
    public static SharedPreferences weightLossStartPrefs;
    public static SharedPreferences weightLossEndDtPrefs;
    public static SharedPreferences weightLossTotalPrefs;
    public static SharedPreferences historyPrefs;
    public static SharedPreferences weightLossSdatePrefs;
    /**
     * Thirteen entries with an empty string at index 0, so a 1-based month number indexes
     * directly: month 3 gives "Mar.". The array reference is final but its elements can still be
     * overwritten, and that would change the label for every caller.
     */
    public static final String[] monthLabelsEn = new String[]{"", "Jan.", "Feb.", "Mar.", "Apr.", "May", "Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec."};
    /**
     * Same layout as monthLabelsEn, so one month number picks the matching label from either
     * table.
     */
    public static final String[] monthLabelsLocal = new String[]{"", "Янв.", "Фев.", "Мар.", "Апр.", "Май", "Июн.", "Июл.", "Авг.", "Сен.", "Окт.", "Ноя.", "Дек."};
    /**
     * Seven entries with Monday at index 0 and Sunday at 6. java.util.Calendar numbers Sunday as 1
     * and Saturday as 7, so a DAY_OF_WEEK value must be remapped before it indexes here.
     */
    public static final String[] weekdayLabelsLocal = new String[]{"Пн.", "Вт.", "Ср.", "Чт.", "Пт.", "Сб.", "Вс."};
    /**
     * Filled in by the first static block from AppState.appContext.getPackageName().
     */
    public static String packageName;
    /**
     * Set to false in the static block below and changed nowhere in this class.
     */
    public static boolean initialized;
    /**
     * Read once from AppState when the class initializes; a later change in AppState does not
     * reach this copy.
     */
    public static String cloudPrefix;
    /**
     * Like cloudPrefix, a one-time copy of AppState.getScheme() taken at class initialization.
     */
    public static String urlScheme;

    static {
        // AppState.appContext has to be set before AppConstants is first touched. An exception in any
        // static initializer here fails class initialization with ExceptionInInitializerError, and
        // every later access then throws NoClassDefFoundError for the rest of the process.
        packageName = AppState.appContext.getPackageName();
        initialized = false;
        cloudPrefix = AppState.getCloudPrefix();
        urlScheme = AppState.getScheme();
    }

    /**
     * Reading ApiUrl.SUPPORT_URL initializes the whole ApiUrl enum, unless other code initialized
     * it first, so getBaseServerUrl runs for every ApiUrl entry here, not just this one. These
     * fields are public, non-final copies: reassigning one changes only that field, not what
     * getUrl returns.
     */
    public static String supportUrl = ApiUrl.SUPPORT_URL.getUrl();
    public static String supportUrlG = ApiUrl.SUPPORT_URL_G.getUrl();
    public static String newReceiveUrl2 = ApiUrl.dalvaRen_NEWRECEIVE_URL2.getUrl();
    public static String getDeviceIdUrl = ApiUrl.dalvaRen_GETDEVICEID_URL.getUrl();
    public static String newUrl2 = ApiUrl.dalvaRen_NEWURL2.getUrl();
    public static String checkIdPassUrl = ApiUrl.dalvaRen_CHECK_IDPASS_URL.getUrl();
    public static String checkIdPassUrl2 = ApiUrl.dalvaRen_CHECK_IDPASS_URL2.getUrl();
    public static String getDataUrl = ApiUrl.dalvaRen_GET_DATA_URL.getUrl();
    public static String endGetDataUrl = ApiUrl.dalvaRen_END_GET_DATA_URL.getUrl();
    public static String appLogUrl = ApiUrl.dalvaRen_APPLOG_URL.getUrl();
    public static String getInfoImgUrl = ApiUrl.dalvaRen_GET_INFO_IMG_URL.getUrl();
    public static String getEmgInfoUrl = ApiUrl.dalvaRen_GET_EMG_INFO_URL.getUrl();
    public static String emgChkLogUrl = ApiUrl.dalvaRen_EMG_CHK_LOG_URL.getUrl();
    public static String getActivitySettingUrl = ApiUrl.dalvaRen_GET_ACTIVITY_SETTING_URL.getUrl();
    public static String setActivitySettingUrl = ApiUrl.dalvaRen_SET_ACTIVITY_SETTING_URL.getUrl();
    public static String medicalFacilitiesUrl = ApiUrl.dalvaRen_MEDICAL_FACILITIES_URL.getUrl();
    /**
     * The field name differs from the ApiUrl constant it copies; the UrlConfig key is the constant
     * name, not the field name.
     */
    public static String healthyMealLogUrl = ApiUrl.dalvaRen_OISHI_KENKO_LOG_URL.getUrl();
    public static String extAppStatusUrl = ApiUrl.dalvaRen_EXT_APP_STATUS_URL.getUrl();
    public static String smartAppMenuStatusUrl = ApiUrl.dalvaRen_SMART_APP_MENU_STATUS_URL.getUrl();
    public static String videoCallStatusUrl = ApiUrl.dalvaRen_VIDEO_CALL_STATUS_URL.getUrl();
    public static String carboListCheckIdPassUrl = ApiUrl.CarboListDl_CHECK_IDPASS_URL.getUrl();
    public static String carboListUpdatePassUrl = ApiUrl.CarboListDl_UPDATE_PASS_URL.getUrl();
    public static String carboListUploadUrl = ApiUrl.CarboListDl_UPLOAD_URL.getUrl();
    public static String carboListDownloadUrl = ApiUrl.CarboListDl_DOWNLOAD_URL.getUrl();
    public static String checkDomain1 = ApiUrl.dalvaRen_CHECK_DOMAIN1.getUrl();
    public static String checkDomain2 = ApiUrl.dalvaRen_CHECK_DOMAIN2.getUrl();
    public static String checkDomainHealthyMeal = ApiUrl.dalvaRen_CHECK_DOMAIN_OISHIKENKO.getUrl();
    public static String hidLogUrl = ApiUrl.dalvaRen_HIDLOG_URL.getUrl();
    public static String nfcLogUrl = ApiUrl.dalvaRen_NFCLOG_URL.getUrl();
    public static String bleLogUrl = ApiUrl.dalvaRen_BLELOG_URL.getUrl();
    /**
     * First access to InfoUrl, which resolves every InfoUrl entry in one pass, as with ApiUrl
     * above.
     */
    public static String privacyPolicyUrl = InfoUrl.PRIVACY_POLICY_URL.getUrl();
    public static String privacyPolicyUrlG = InfoUrl.PRIVACY_POLICY_URL_G.getUrl();
    public static String faqUrl = InfoUrl.FAQ_URL.getUrl();
    public static String faqUrlG = InfoUrl.FAQ_URL_G.getUrl();
    public static String inquiryUrl = InfoUrl.INQUIRY_URL.getUrl();
    public static String inquiryUrlG = InfoUrl.INQUIRY_URL_G.getUrl();
    public static String facebookUrl = InfoUrl.FACEBOOK_URL.getUrl();
    public static String widgetWalkUrl = InfoUrl.WIDGET_WALK_URL.getUrl();
    public static String versionInfoUrl = InfoUrl.VERSION_INFO_URL.getUrl();
    public static String versionInfoUrlG = InfoUrl.VERSION_INFO_URL_G.getUrl();
    public static String weCheckInfoUrl = InfoUrl.WECHECK_INFO_URL.getUrl();
    public static String weCheckInfoUrlEn = InfoUrl.WECHECK_INFO_URL_EN.getUrl();
    public static String weCheckInfoUrlIn = InfoUrl.WECHECK_INFO_URL_IN.getUrl();
    public static String weCheckPostCheckCode = InfoUrl.WECHECK_POST_CHECK_CODE.getUrl();
    public static String termsOfServiceUrl = InfoUrl.TERMS_OF_SERVICE_URL.getUrl();
    public static String termsOfServiceUrlG = InfoUrl.TERMS_OF_SERVICE_URL_G.getUrl();
    /**
     * From here the dalvaRen fields copy InfoUrl entries, which pass false to getBaseServerUrl,
     * unlike the dalvaRen entries of ApiUrl.
     */
    public static String entryUrl = InfoUrl.dalvaRen_ENTRY_URL.getUrl();
    public static String setActivityUrl = InfoUrl.dalvaRen_SET_ACTIVITY_URL.getUrl();
    public static String setEtsuranUrl = InfoUrl.dalvaRen_SET_ETSURAN_URL.getUrl();
    public static String kaiinPolicyUrl = InfoUrl.dalvaRen_KAIIN_POLICY_URL.getUrl();
    public static String kaiinPolicyUrlEn = InfoUrl.dalvaRen_KAIIN_POLICY_URL_EN.getUrl();
    public static String demoUrl = InfoUrl.dalvaRen_DEMO_URL.getUrl();
    public static String demoWalkUrl = InfoUrl.dalvaRen_DEMO_WALK_URL.getUrl();
    /**
     * Many entries come in pairs whose second name ends in G; each is resolved under its own key,
     * so the two values are independent.
     */
    public static String hidListUrl1830 = InfoUrl.HID_LIST_URL_1830.getUrl();
    public static String hidListUrl1830G = InfoUrl.HID_LIST_URL_1830_G.getUrl();
    public static String hidListUrl7510 = InfoUrl.HID_LIST_URL_7510.getUrl();
    public static String hidListUrl7510G = InfoUrl.HID_LIST_URL_7510_G.getUrl();
    public static String nfcListUrl = InfoUrl.NFC_LIST_URL.getUrl();
    public static String nfcListUrlG = InfoUrl.NFC_LIST_URL_G.getUrl();
    public static String bleListUrl1830 = InfoUrl.BLE_LIST_URL_1830.getUrl();
    public static String bleListUrl1830G = InfoUrl.BLE_LIST_URL_1830_G.getUrl();
    public static String bleListUrl7510 = InfoUrl.BLE_LIST_URL_7510.getUrl();
    public static String bleListUrl7510G = InfoUrl.BLE_LIST_URL_7510_G.getUrl();
    public static String bleTroubleUrl = InfoUrl.BLE_TROUBLE_URL.getUrl();
    public static String bleTroubleUrlG = InfoUrl.BLE_TROUBLE_URL_G.getUrl();
    public static String bleMovieUrl = InfoUrl.BLE_MOVIE_URL.getUrl();
    public static String bleMovieUrlG = InfoUrl.BLE_MOVIE_URL_G.getUrl();
    public static String fnoCollaboUrl = InfoUrl.dalvaRen_fno_COLLABO_URL.getUrl();
    public static String insulinGetUrl = InfoUrl.INSULIN_GET_URL.getUrl();
    public static String medicineGetUrl = InfoUrl.Medicine_GET_URL.getUrl();
    /**
     * This field and the chat and body-scale fields below carry names that differ from their
     * InfoUrl constants; search by the enum constant to find the key string.
     */
    public static String pharmaInfoUrl = InfoUrl.SAWAI_INFO_URL.getUrl();
    public static String pharmaInfoUrlG = InfoUrl.SAWAI_INFO_URL_G.getUrl();
    public static String chatNotificationUrl = InfoUrl.dalvaRen_CHAT_NOTIFICATION_URL.getUrl();
    public static String chatNotificationUrlG = InfoUrl.dalvaRen_CHAT_NOTIFICATION_URL_G.getUrl();
    public static String chatGetCommentStatusUrl = InfoUrl.dalvaRen_CHAT_GET_COMMENT_STATUS_URL.getUrl();
    public static String bodyScaleSetWeightUrl = InfoUrl.TANITA_SET_WEIGHT_URL.getUrl();
    public static String bodyScaleSetBloodPressureUrl = InfoUrl.TANITA_SET_BLOOD_PRESSURE_URL.getUrl();
    public static String bodyScaleDelUrl = InfoUrl.TANITA_DEL_URL.getUrl();
    public static String bodyScaleUpdateUrl = InfoUrl.TANITA_UPDATE_URL.getUrl();
    public static String clinicalInspectionGuide = InfoUrl.CLINICAL_INSPECTION_GUIDE.getUrl();
    public static String clinicalInspectionGuideG = InfoUrl.CLINICAL_INSPECTION_GUIDE_G.getUrl();
    public static String clinicalInspectionBaseValue = InfoUrl.CLINICAL_INSPECTION_BASE_VALUE.getUrl();
    public static String cancellationOfSubscriptionUrl = InfoUrl.CANCELLATION_OF_SUBSCRIPTION_URL.getUrl();
    public static String cancellationOfSubscriptionUrlG = InfoUrl.CANCELLATION_OF_SUBSCRIPTION_URL_G.getUrl();
    public static String healthMeterSetWeightUrl = InfoUrl.AANDD_SET_WEIGHT_URL.getUrl();
    public static String healthMeterSetBloodPressUrl = InfoUrl.AANDD_SET_BLOODPRESS_URL.getUrl();
    public static String healthMeterSetTemperatureUrl = InfoUrl.AANDD_SET_TEMPERATURE_URL.getUrl();
    public static String healthMeterSetGlucoseUrl = InfoUrl.AANDD_SET_GLUCOSE_URL.getUrl();
    public static String healthMeterDelUrl = InfoUrl.AANDD_DEL_URL.getUrl();
    public static String healthMeterUpdateUrl = InfoUrl.AANDD_UPDATE_URL.getUrl();
    public static String spaJwtUrl = InfoUrl.SPA_JWT_URL.getUrl();
    public static String pushDeviceRegist = InfoUrl.PUSH_DEVICE_REGIST.getUrl();
    public static String pushDeviceConfirm = InfoUrl.PUSH_DEVICE_CONFIRM.getUrl();
    /**
     * Last of the URL copies. After it, REVIEW_URL is built, and then the second static block
     * runs.
     */
    public static String apiUserInfo = InfoUrl.API_USER_INFO.getUrl();
    /**
     * Store page where the user rates the app.
     */
    public static String REVIEW_URL = "market://details?id=" + packageName;

    /**
     * The checks run on every call and nothing is cached, so the result can change between calls
     * if a check's answer changes. The final else yields the same name as the ActivityChecker
     * branch, so a build where no check holds cannot be told apart from one where that check
     * holds.
     */
    public static String getAppName() {
        String appName;
        try {
            // isStagingBuild is checked first, so it overrides every later check.
            if (AppState.isStagingBuild()) appName = "e-smbg";
            else if (app.integrity.PackageChecker.isTrustedBuild())
                appName = "TaraTsek";
            else if (FeatureGateOne.ConnectivityChecker.isConnected())
                appName = "WeCheck";
            else if (esmbp.ActivityChecker.isActive())
                appName = "e-smbp";
            else if (app.modes.AppVariantChecker.isOfficialBuild())
                appName = "SmartOneHealth";
            else if (device.FeatureFlags.isEnabled())
                appName = "Saludi";
            else appName = "e-smbp";
        } catch(Exception e) {
            // Catches an Exception from any check, even one reached after earlier checks returned
            // false, and falls back to the staging-branch name. Errors such as
            // NoClassDefFoundError are not Exceptions and still propagate.
            appName = "e-smbg";
        }
        return appName;
    }

    /**
     * Server endpoints, each resolved by UrlConfig.getBaseServerUrl with its own constant name as
     * the key string and true as the second argument. Resolution happens once, when the enum
     * initializes. A throw from any entry fails the whole enum and, when reached from the fields
     * above, AppConstants as well.
     */
    public static enum ApiUrl {
        SUPPORT_URL(UrlConfig.getBaseServerUrl("SUPPORT_URL", true)),
        SUPPORT_URL_G(UrlConfig.getBaseServerUrl("SUPPORT_URL_G", true)),
        dalvaRen_NEWRECEIVE_URL2(UrlConfig.getBaseServerUrl("dalvaRen_NEWRECEIVE_URL2", true)),
        dalvaRen_GETDEVICEID_URL(UrlConfig.getBaseServerUrl("dalvaRen_GETDEVICEID_URL", true)),
        dalvaRen_NEWURL2(UrlConfig.getBaseServerUrl("dalvaRen_NEWURL2", true)),
        dalvaRen_CHECK_IDPASS_URL(UrlConfig.getBaseServerUrl("dalvaRen_CHECK_IDPASS_URL", true)),
        dalvaRen_CHECK_IDPASS_URL2(UrlConfig.getBaseServerUrl("dalvaRen_CHECK_IDPASS_URL2", true)),
        dalvaRen_GET_DATA_URL(UrlConfig.getBaseServerUrl("dalvaRen_GET_DATA_URL", true)),
        dalvaRen_END_GET_DATA_URL(UrlConfig.getBaseServerUrl("dalvaRen_END_GET_DATA_URL", true)),
        dalvaRen_APPLOG_URL(UrlConfig.getBaseServerUrl("dalvaRen_APPLOG_URL", true)),
        dalvaRen_GET_INFO_IMG_URL(UrlConfig.getBaseServerUrl("dalvaRen_GET_INFO_IMG_URL", true)),
        dalvaRen_GET_EMG_INFO_URL(UrlConfig.getBaseServerUrl("dalvaRen_GET_EMG_INFO_URL", true)),
        dalvaRen_EMG_CHK_LOG_URL(UrlConfig.getBaseServerUrl("dalvaRen_EMG_CHK_LOG_URL", true)),
        dalvaRen_GET_ACTIVITY_SETTING_URL(UrlConfig.getBaseServerUrl("dalvaRen_GET_ACTIVITY_SETTING_URL", true)),
        dalvaRen_SET_ACTIVITY_SETTING_URL(UrlConfig.getBaseServerUrl("dalvaRen_SET_ACTIVITY_SETTING_URL", true)),
        dalvaRen_MEDICAL_FACILITIES_URL(UrlConfig.getBaseServerUrl("dalvaRen_MEDICAL_FACILITIES_URL", true)),
        dalvaRen_OISHI_KENKO_LOG_URL(UrlConfig.getBaseServerUrl("dalvaRen_OISHI_KENKO_LOG_URL", true)),
        dalvaRen_EXT_APP_STATUS_URL(UrlConfig.getBaseServerUrl("dalvaRen_EXT_APP_STATUS_URL", true)),
        dalvaRen_SMART_APP_MENU_STATUS_URL(UrlConfig.getBaseServerUrl("dalvaRen_SMART_APP_MENU_STATUS_URL", true)),
        dalvaRen_VIDEO_CALL_STATUS_URL(UrlConfig.getBaseServerUrl("dalvaRen_VIDEO_CALL_STATUS_URL", true)),
        CarboListDl_CHECK_IDPASS_URL(UrlConfig.getBaseServerUrl("CarboListDl_CHECK_IDPASS_URL", true)),
        CarboListDl_UPDATE_PASS_URL(UrlConfig.getBaseServerUrl("CarboListDl_UPDATE_PASS_URL", true)),
        CarboListDl_UPLOAD_URL(UrlConfig.getBaseServerUrl("CarboListDl_UPLOAD_URL", true)),
        CarboListDl_DOWNLOAD_URL(UrlConfig.getBaseServerUrl("CarboListDl_DOWNLOAD_URL", true)),
        dalvaRen_CHECK_DOMAIN1(UrlConfig.getBaseServerUrl("dalvaRen_CHECK_DOMAIN1", true)),
        dalvaRen_CHECK_DOMAIN2(UrlConfig.getBaseServerUrl("dalvaRen_CHECK_DOMAIN2", true)),
        dalvaRen_CHECK_DOMAIN_OISHIKENKO(UrlConfig.getBaseServerUrl("dalvaRen_CHECK_DOMAIN_OISHIKENKO", true)),
        dalvaRen_HIDLOG_URL(UrlConfig.getBaseServerUrl("dalvaRen_HIDLOG_URL", true)),
        dalvaRen_NFCLOG_URL(UrlConfig.getBaseServerUrl("dalvaRen_NFCLOG_URL", true)),
        dalvaRen_BLELOG_URL(UrlConfig.getBaseServerUrl("dalvaRen_BLELOG_URL", true));


        /**
         * Assigned only by the constructor, so each entry keeps the string resolved at
         * initialization for the life of the process.
         */
        private String url;
        private ApiUrl(String url) {
            this.url = url;
        }

        /**
         * Returns the stored string without calling getBaseServerUrl again; it is null if
         * UrlConfig returned null for that key.
         */
        public String getUrl() {
            return url;
        }
    }

    /**
     * Page URLs, resolved like ApiUrl but mostly with false as the second argument. Each key
     * string matches its constant name, so renaming a constant without its key string makes the
     * two diverge.
     */
    public static enum InfoUrl {
        PRIVACY_POLICY_URL(UrlConfig.getBaseServerUrl("PRIVACY_POLICY_URL", false)),
        PRIVACY_POLICY_URL_G(UrlConfig.getBaseServerUrl("PRIVACY_POLICY_URL_G", false)),
        FAQ_URL(UrlConfig.getBaseServerUrl("FAQ_URL", false)),
        FAQ_URL_G(UrlConfig.getBaseServerUrl("FAQ_URL_G", false)),
        INQUIRY_URL(UrlConfig.getBaseServerUrl("INQUIRY_URL", false)),
        INQUIRY_URL_G(UrlConfig.getBaseServerUrl("INQUIRY_URL_G", false)),
        FACEBOOK_URL(UrlConfig.getBaseServerUrl("FACEBOOK_URL", false)),
        WIDGET_WALK_URL(UrlConfig.getBaseServerUrl("WIDGET_WALK_URL", false)),
        VERSION_INFO_URL(UrlConfig.getBaseServerUrl("VERSION_INFO_URL", false)),
        VERSION_INFO_URL_G(UrlConfig.getBaseServerUrl("VERSION_INFO_URL_G", false)),
        WECHECK_INFO_URL(UrlConfig.getBaseServerUrl("WECHECK_INFO_URL", false)),
        WECHECK_INFO_URL_EN(UrlConfig.getBaseServerUrl("WECHECK_INFO_URL_EN", false)),
        WECHECK_INFO_URL_IN(UrlConfig.getBaseServerUrl("WECHECK_INFO_URL_IN", false)),
        WECHECK_POST_CHECK_CODE(UrlConfig.getBaseServerUrl("WECHECK_POST_CHECK_CODE", false)),
        TERMS_OF_SERVICE_URL(UrlConfig.getBaseServerUrl("TERMS_OF_SERVICE_URL", false)),
        TERMS_OF_SERVICE_URL_G(UrlConfig.getBaseServerUrl("TERMS_OF_SERVICE_URL_G", false)),
        dalvaRen_ENTRY_URL(UrlConfig.getBaseServerUrl("dalvaRen_ENTRY_URL", false)),
        dalvaRen_SET_ACTIVITY_URL(UrlConfig.getBaseServerUrl("dalvaRen_SET_ACTIVITY_URL", false)),
        dalvaRen_SET_ETSURAN_URL(UrlConfig.getBaseServerUrl("dalvaRen_SET_ETSURAN_URL", false)),
        dalvaRen_KAIIN_POLICY_URL(UrlConfig.getBaseServerUrl("dalvaRen_KAIIN_POLICY_URL", false)),
        dalvaRen_KAIIN_POLICY_URL_EN(UrlConfig.getBaseServerUrl("dalvaRen_KAIIN_POLICY_URL_EN", false)),
        dalvaRen_DEMO_URL(UrlConfig.getBaseServerUrl("dalvaRen_DEMO_URL", false)),
        dalvaRen_DEMO_WALK_URL(UrlConfig.getBaseServerUrl("dalvaRen_DEMO_WALK_URL", false)),
        HID_LIST_URL_1830(UrlConfig.getBaseServerUrl("HID_LIST_URL_1830", false)),
        HID_LIST_URL_1830_G(UrlConfig.getBaseServerUrl("HID_LIST_URL_1830_G", false)),
        HID_LIST_URL_7510(UrlConfig.getBaseServerUrl("HID_LIST_URL_7510", false)),
        HID_LIST_URL_7510_G(UrlConfig.getBaseServerUrl("HID_LIST_URL_7510_G", false)),
        NFC_LIST_URL(UrlConfig.getBaseServerUrl("NFC_LIST_URL", false)),
        NFC_LIST_URL_G(UrlConfig.getBaseServerUrl("NFC_LIST_URL_G", false)),
        BLE_LIST_URL_1830(UrlConfig.getBaseServerUrl("BLE_LIST_URL_1830", false)),
        BLE_LIST_URL_1830_G(UrlConfig.getBaseServerUrl("BLE_LIST_URL_1830_G", false)),
        BLE_LIST_URL_7510(UrlConfig.getBaseServerUrl("BLE_LIST_URL_7510", false)),
        BLE_LIST_URL_7510_G(UrlConfig.getBaseServerUrl("BLE_LIST_URL_7510_G", false)),
        BLE_TROUBLE_URL(UrlConfig.getBaseServerUrl("BLE_TROUBLE_URL", false)),
        BLE_TROUBLE_URL_G(UrlConfig.getBaseServerUrl("BLE_TROUBLE_URL_G", false)),
        BLE_MOVIE_URL(UrlConfig.getBaseServerUrl("BLE_MOVIE_URL", false)),
        BLE_MOVIE_URL_G(UrlConfig.getBaseServerUrl("BLE_MOVIE_URL_G", false)),
        dalvaRen_fno_COLLABO_URL(UrlConfig.getBaseServerUrl("dalvaRen_fno_COLLABO_URL", false)),
        INSULIN_GET_URL(UrlConfig.getBaseServerUrl("INSULIN_GET_URL", false)),
        Medicine_GET_URL(UrlConfig.getBaseServerUrl("Medicine_GET_URL", false)),
        SAWAI_INFO_URL(UrlConfig.getBaseServerUrl("SAWAI_INFO_URL", false)),
        SAWAI_INFO_URL_G(UrlConfig.getBaseServerUrl("SAWAI_INFO_URL_G", false)),
        dalvaRen_CHAT_NOTIFICATION_URL(UrlConfig.getBaseServerUrl("dalvaRen_CHAT_NOTIFICATION_URL", false)),  // チャット機能
        dalvaRen_CHAT_NOTIFICATION_URL_G(UrlConfig.getBaseServerUrl("dalvaRen_CHAT_NOTIFICATION_URL_G", false)),  // チャット機能
        dalvaRen_CHAT_GET_COMMENT_STATUS_URL(UrlConfig.getBaseServerUrl("dalvaRen_CHAT_GET_COMMENT_STATUS_URL", false)),  // チャット機能
        TANITA_SET_WEIGHT_URL(UrlConfig.getBaseServerUrl("TANITA_SET_WEIGHT_URL", false)),
        TANITA_SET_BLOOD_PRESSURE_URL(UrlConfig.getBaseServerUrl("TANITA_SET_BLOOD_PRESSURE_URL", false)),
        TANITA_DEL_URL(UrlConfig.getBaseServerUrl("TANITA_DEL_URL", false)),
        TANITA_UPDATE_URL(UrlConfig.getBaseServerUrl("TANITA_UPDATE_URL", false)),
        CLINICAL_INSPECTION_GUIDE(UrlConfig.getBaseServerUrl("CLINICAL_INSPECTION_GUIDE", false)),
        CLINICAL_INSPECTION_GUIDE_G(UrlConfig.getBaseServerUrl("CLINICAL_INSPECTION_GUIDE_G", false)),
        /**
         * The only InfoUrl entry that passes true, like every ApiUrl entry.
         */
        CLINICAL_INSPECTION_BASE_VALUE(UrlConfig.getBaseServerUrl("CLINICAL_INSPECTION_BASE_VALUE", true)),
        AANDD_SET_WEIGHT_URL(UrlConfig.getBaseServerUrl("AANDD_SET_WEIGHT_URL", false)),
        AANDD_SET_BLOODPRESS_URL(UrlConfig.getBaseServerUrl("AANDD_SET_BLOODPRESS_URL", false)),
        AANDD_SET_TEMPERATURE_URL(UrlConfig.getBaseServerUrl("AANDD_SET_TEMPERATURE_URL", false)),
        AANDD_SET_GLUCOSE_URL(UrlConfig.getBaseServerUrl("AANDD_SET_GLUCOSE_URL", false)),
        AANDD_DEL_URL(UrlConfig.getBaseServerUrl("AANDD_DEL_URL", false)),
        AANDD_UPDATE_URL(UrlConfig.getBaseServerUrl("AANDD_UPDATE_URL", false)),
        SPA_JWT_URL(UrlConfig.getBaseServerUrl("SPA_JWT_URL", false)),
        PUSH_DEVICE_REGIST(UrlConfig.getBaseServerUrl("PUSH_DEVICE_REGIST", false)),
        PUSH_DEVICE_CONFIRM(UrlConfig.getBaseServerUrl("PUSH_DEVICE_CONFIRM", false)),
        API_USER_INFO(UrlConfig.getBaseServerUrl("API_USER_INFO", false)),
        CANCELLATION_OF_SUBSCRIPTION_URL(UrlConfig.getBaseServerUrl("CANCELLATION_OF_SUBSCRIPTION_URL", false)),
        CANCELLATION_OF_SUBSCRIPTION_URL_G(UrlConfig.getBaseServerUrl("CANCELLATION_OF_SUBSCRIPTION_URL_G", false));


        /**
         * Like ApiUrl.url, fixed after construction.
         */
        private String url;
        private InfoUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * These counts and codes are not final. They are set only when the static block below runs,
     * and they are not inlined into callers the way glucoseGraphMin and glucoseGraphMax are.
     */
    public static int maxRetryCount;
    public static int modeStandard;
    public static int modeExtended;
    public static int modeAdvanced;
    public static int typeNone;
    public static int typeFirst;
    public static int typeSecond;
    public static int typeThird;
    public static int typeFourth;

    /**
     * Runs after every URL field initializer above, because static code runs in text order; code
     * reached from those initializers would read 0 for each of these fields.
     */
    static
    {
        AppConstants.maxRetryCount = 10;
        // Modes run 1 to 3 and none uses 0, so an int still at its default matches no mode.
        AppConstants.modeStandard = 1;
        AppConstants.modeExtended = 2;
        AppConstants.modeAdvanced = 3;
        // 0 is also the default of an int, so a type field read before this block runs already
        // reports typeNone.
        AppConstants.typeNone = 0;
        AppConstants.typeFirst = 1;
        AppConstants.typeSecond = 2;
        AppConstants.typeThird = 3;
        AppConstants.typeFourth = 4;

    }

    /** The glucose axis of the time-series graph (mg/dL), bottom and top. */
    public static final int glucoseGraphMin = 0;
    /**
     * Both bounds are compile-time constants, so callers compile the numbers in and must be
     * rebuilt after a change. The axis spans 300 mg/dL, so a reading of 150 sits at the midpoint.
     */
    public static final int glucoseGraphMax = 300;
}
