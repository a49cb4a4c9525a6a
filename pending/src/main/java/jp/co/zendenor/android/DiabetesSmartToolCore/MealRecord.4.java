package jp.co.zendenor.android.DiabetesSmartToolCore;

public class MealRecord {
    /**
     * Evaluated once, when the class is first initialized. Later changes in the checker's result
     * are not picked up unless something reassigns this field, and any code can, since it is
     * public and not final.
     */
    public static boolean enabled = FeatureGateOne.ConnectivityChecker.check();

    /**
     * インターネットアドレス
     */
    public enum WecheckServer {
        /**
         * A constant and its variant with a suffix such as _G, _EN or _IN are independent entries.
         * Editing one leaves the other as it is, even where both currently hold the same text.
         */
        BASE_FAQ_URL("https://tayori.com/faq/YOUR_FAQ_ID"),
        BASE_FAQ_URL_G("https://tayori.com/faq/YOUR_FAQ_ID"),
        BASE_INQUIRY_URL("https://tayori.com/form/YOUR_FORM_ID"),
        BASE_INQUIRY_URL_G("https://tayori.com/form/YOUR_FORM_ID"),
        BASE_FACEBOOK_URL("http://m.facebook.com/examplePage#!/examplePage?v=feed"),

        /**
         * This value uses the market scheme, not http or https, so it is not a web address.
         */
        BASE_WIDGET_WALK_URL("market://details?id=jp.co.zendenor.android.diabeteswalkmeter"),

        BASE_VERSION_INFO_URL("service.example/support/android/version_info.html"),
        BASE_VERSION_INFO_URL_G("service.example/support/android/version_info_g.html"),

        BASE_PRIVACY_POLICY_URL("http://www.vendor.example/japanese/policy/index.html?ct=Japan"),
        BASE_PRIVACY_POLICY_URL_G("http://www.vendor.example/english/policy/index.html?ct=english"),

        BASE_WECHECK_INFO_URL("https://cloud.portal.example/smart_info/jp"),
        BASE_WECHECK_INFO_URL_EN("https://cloud.portal.example/smart_info"),
        BASE_WECHECK_INFO_URL_IN("https://service.example/redirect/in.html"),
        BASE_WECHECK_POST_CHECK_CODE("https://service.example/web_api/smart/checkip"),
        BASE_TERMS_OF_SERVICE_URL(""),

        BASE_TERMS_OF_SERVICE_G(""),

        BASE_TANITA_SET_WEIGHT_URL(""),
        BASE_TANITA_SET_BLOOD_PRESSURE_URL(""),
        BASE_TANITA_DEL_URL(""),
        BASE_TANITA_UPDATE_URL(""),

        BASE_CLINICAL_INSPECTION_GUIDE(""),
        BASE_CLINICAL_INSPECTION_GUIDE_G(""),

        BASE_AANDD_SET_WEIGHT_URL(""),
        BASE_AANDD_SET_BLOODPRESS_URL(""),
        BASE_AANDD_SET_TEMPERATURE_URL(""),
        BASE_AANDD_SET_GLUCOSE_URL(""),
        BASE_AANDD_DEL_URL(""),
        BASE_AANDD_UPDATE_URL(""),

        BASE_SPA_JWT_URL(""),
        BASE_PUSH_DEVICE_REGIST(""),
        BASE_PUSH_DEVICE_CONFIRM(""),
        BASE_API_USER_INFO(""),
        BASE_dalvaRen_ENTRY_URL("https://service.example/"),
        BASE_dalvaRen_SET_ACTIVITY_URL("https://service.example/smart_app/set_activity.aspx"),
        BASE_dalvaRen_SET_ETSURAN_URL("https://service.example/smart_app/set_etsuran.aspx"),
        BASE_dalvaRen_KAIIN_POLICY_URL("https://service.example/policy/kaiin.htm"),
        BASE_dalvaRen_KAIIN_POLICY_URL_EN("https://service.example/policy/kaiin.htm"),
        BASE_dalvaRen_DEMO_URL("https://cloud.portal.example/Android/testData/"),
        BASE_dalvaRen_DEMO_WALK_URL("https://cloud.portal.example/Android/testData/"),
        BASE_HID_LIST_URL_1830("service.example/support/android/hid/list.aspx"),
        BASE_HID_LIST_URL_1830_G("service.example/support/android/hid/list_g.aspx"),
        BASE_HID_LIST_URL_7510("service.example/support/android/hid/gt7510/list.aspx"),
        BASE_HID_LIST_URL_7510_G("service.example/support/android/hid/gt7510/list_g.aspx"),
        BASE_NFC_LIST_URL("service.example/support/android/nfc/list.aspx"),
        BASE_NFC_LIST_URL_G("service.example/support/android/nfc/list_g.aspx"),
        BASE_BLE_LIST_URL_1830("service.example/support/android/bt/list.aspx"),
        BASE_BLE_LIST_URL_1830_G("service.example/support/android/bt/list_g.aspx"),
        BASE_BLE_LIST_URL_7510("service.example/support/android/bt/gt7510/list.aspx"),
        BASE_BLE_LIST_URL_7510_G("service.example/support/android/bt/gt7510/list_g.aspx"),

        BASE_BLE_TROUBLE_URL(""),
        BASE_BLE_TROUBLE_URL_G(""),

        BASE_BLE_MOVIE_URL(""),
        BASE_BLE_MOVIE_URL_G(""),

        BASE_dalvaRen_fno_COLLABO_URL(""),

        BASE_INSULIN_GET_URL("https://cloud.portal.example/medicine/master/insulinMaster.db"),
        BASE_Medicine_GET_URL("https://cloud.portal.example/medicine/medicinenames.aspx"),

        BASE_dalvaRen_CHAT_NOTIFICATION_URL(""),
        BASE_dalvaRen_CHAT_NOTIFICATION_URL_G(""),
        BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL(""),

        BASE_SUPPORT_URL("service.example/smart/support/list.aspx"),
        BASE_SUPPORT_URL_G("service.example/smart/support/list_g.aspx"),

        BASE_dalvaRen_NEWRECEIVE_URL2("service.example/smart/SMT_DataReceive2.aspx"),
        BASE_dalvaRen_GETDEVICEID_URL("service.example/smart/CreateDeviceID.aspx"),
        BASE_dalvaRen_NEWURL2("service.example/smart/SMT_DataSend3.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL("service.example/smart/CheckIDPass.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL2("service.example/smart/CheckIDPass2.aspx"),
        BASE_dalvaRen_GET_DATA_URL("service.example/smart/GetDataURL.aspx"),
        BASE_dalvaRen_END_GET_DATA_URL("service.example/smart/EndGetData.aspx"),
        BASE_dalvaRen_APPLOG_URL("service.example/smart/AppLog.aspx"),
        BASE_dalvaRen_GET_INFO_IMG_URL("service.example/smart/GetInfoImg.aspx"),
        BASE_dalvaRen_GET_EMG_INFO_URL("service.example/smart/GetEmgInfo.aspx"),
        BASE_dalvaRen_EMG_CHK_LOG_URL("service.example/smart/EmgChkLog.aspx"),
        BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("service.example/smart/GetActivitySetting.aspx"),
        BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("service.example/smart/SetActivitySetting.aspx"),
        BASE_dalvaRen_MEDICAL_FACILITIES_URL("service.example/smart/GetEtsuranData.aspx"),
        BASE_dalvaRen_OISHI_KENKO_LOG_URL("service.example/smart/OishiKenkoLog.aspx"),
        BASE_dalvaRen_EXT_APP_STATUS_URL("service.example/smart/ExtAppStatus.aspx"),
        BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("service.example/smart/SmartAppMenuStatus.aspx"),
        BASE_dalvaRen_VIDEO_CALL_STATUS_URL("service.example/smart/VideoCallStatus.aspx"),

        BASE_CarboListDl_CHECK_IDPASS_URL("service.example/smart/CRB_CheckID.aspx"),
        BASE_CarboListDl_UPDATE_PASS_URL("service.example/smart/CRB_UpdatePass.aspx"),
        BASE_CarboListDl_UPLOAD_URL("service.example/smart/CRB_Upload.aspx"),
        BASE_CarboListDl_DOWNLOAD_URL("service.example/smart/CRB_Download.aspx"),

        BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example/app/smart/CheckDomain.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN2("https://service.example/smart/CheckDomain.aspx"),

        BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example/smart/CheckOishiKenko.aspx"),

        BASE_dalvaRen_HIDLOG_URL("service.example/smart/HIDLog.aspx"),
        BASE_dalvaRen_NFCLOG_URL("service.example/smart/NFCLog.aspx"),
        BASE_dalvaRen_BLELOG_URL("service.example/smart/BLELog.aspx"),

        BASE_CLINICAL_INSPECTION_BASE_VALUE(""),

        /**
         * The DEBUG_ constants mirror BASE_ constants by name only. Nothing here ties a pair
         * together, so a change to one side does not carry over to the other. Several of them
         * point at a different host from their neighbours.
         */
        DEBUG_BASE_SUPPORT_URL("staging.example/smart/support/list.aspx"),
        DEBUG_BASE_SUPPORT_URL_G("staging.example/smart/support/list_g.aspx"),

        DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("staging.example/smart/SMT_DataReceive2.aspx"),
        DEBUG_BASE_dalvaRen_GETDEVICEID_URL("staging.example/smart/CreateDeviceID.aspx"),
        DEBUG_BASE_dalvaRen_NEWURL2("staging.example/smart/SMT_DataSend3.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("staging.example/smart/CheckIDPass.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("staging.example/smart/CheckIDPass2.aspx"),
        DEBUG_BASE_dalvaRen_GET_DATA_URL("staging.example/smart/GetDataURL.aspx"),
        DEBUG_BASE_dalvaRen_END_GET_DATA_URL("staging.example/smart/EndGetData.aspx"),
        DEBUG_BASE_dalvaRen_APPLOG_URL("staging.example/smart/AppLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL("staging.example/smart/GetInfoImg.aspx"),
        DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL("staging.example/smart/GetEmgInfo.aspx"),
        DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL("staging.example/smart/EmgChkLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("staging.example/smart/GetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("staging.example/smart/SetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL("staging.example/smart/GetEtsuranData.aspx"),
        DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL("staging.example/smart/OishiKenkoLog.aspx"),
        /**
         * These three DEBUG_ entries use a different host from the DEBUG_ entries above.
         */
        DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("portal.example/smart/ExtAppStatus.aspx"),
        DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("portal.example/smart/SmartAppMenuStatus.aspx"),
        DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("portal.example/smart/VideoCallStatus.aspx"),

        DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("staging.example/smart/CRB_CheckID.aspx"),
        DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("staging.example/smart/CRB_UpdatePass.aspx"),
        DEBUG_BASE_CarboListDl_UPLOAD_URL("staging.example/smart/CRB_Upload.aspx"),
        DEBUG_BASE_CarboListDl_DOWNLOAD_URL("staging.example/smart/CRB_Download.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.portal.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example/smart/CheckOishiKenko.aspx"),
        DEBUG_BASE_dalvaRen_HIDLOG_URL("portal.example/smart/HIDLog.aspx"),
        DEBUG_BASE_dalvaRen_NFCLOG_URL("portal.example/smart/NFCLog.aspx"),
        DEBUG_BASE_dalvaRen_BLELOG_URL("portal.example/smart/BLELog.aspx"),

        /**
         * The semicolon ends the constant list, so new constants go before it.
         */
        DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE("");

        /**
         * Public and final, so reading the field directly gives the same value as getUrl().
         */
        public final String url;

        /**
         * Enum constructors are implicitly private, so only the constants declared above can
         * exist.
         */
        WecheckServer(final String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }
    }


}
