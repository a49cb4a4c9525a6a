package jp.co.zendenor.android.DiabetesSmartToolCore;

public class MealRecord {
    /**
     * Evaluated once, when MealRecord is first loaded. A later change in what isEnabled() reports
     * is not picked up unless something reassigns this field, which stays possible because it is
     * public and not final.
     */
    public static boolean enabled = ConnectivityUtil.ConnectivityChecker.isEnabled();

    // BASE_* entries point at production hosts, DEBUG_BASE_* at the test hosts
    public enum BaseUrl {
        /**
         * Some _G twins, such as the FAQ, inquiry and movie pairs, hold the same string as their
         * plain entry. They are still separate constants, so editing one does not change the
         * other.
         */
        BASE_FAQ_URL("https://portal.example/app/faq/"),
        BASE_FAQ_URL_G("https://portal.example/app/faq/"),
        BASE_INQUIRY_URL("https://portal.example/app/faq/toiawase.html"),
        BASE_INQUIRY_URL_G("https://portal.example/app/faq/toiawase.html"),

        BASE_FACEBOOK_URL("http://m.facebook.com/vendorTools#!/vendorTools?v=feed"),

        /**
         * This is a market: URI rather than a web address, so it has to go to something that
         * resolves that scheme, not to an HTTP client.
         */
        BASE_WIDGET_WALK_URL("market://details?id=com.example.android.stepcounter"),
        BASE_VERSION_INFO_URL("https://portal.example/app/versionup_ios_android/android/version_info.html"),
        BASE_VERSION_INFO_URL_G("https://portal.example/app/versionup_ios_android/android/version_info_g.html"),

        BASE_PRIVACY_POLICY_URL("http://www.maker.example/japanese/policy/index.html?ct=Japan"),
        BASE_PRIVACY_POLICY_URL_G("http://www.maker.example/english/policy/index.html?ct=english"),

        BASE_WECHECK_INFO_URL("https://cloud.portal.example/smart_info/jp"),
        BASE_WECHECK_INFO_URL_EN("https://cloud.portal.example/smart_info"),
        BASE_WECHECK_INFO_URL_IN("https://info.example/redirect/in.html"),

        /**
         * These entries have an empty URL, so getUrl() returns "" for them.
         */
        BASE_TERMS_OF_SERVICE_URL(""),
        BASE_TERMS_OF_SERVICE_G(""),

        BASE_TANITA_SET_WEIGHT_URL(""),
        BASE_TANITA_SET_BLOOD_PRESSURE_URL(""),
        BASE_TANITA_DEL_URL(""),
        BASE_TANITA_UPDATE_URL(""),

        BASE_CLINICAL_INSPECTION_GUIDE("https://cloud.portal.example/member/clinical/data/inspection_guide.html"),
        BASE_CLINICAL_INSPECTION_GUIDE_G("https://cloud.portal.example/en/member/clinical/data/inspection_guide.html"),

        BASE_AANDD_SET_WEIGHT_URL (""),
        BASE_AANDD_SET_BLOODPRESS_URL (""),
        BASE_AANDD_SET_TEMPERATURE_URL (""),
        BASE_AANDD_SET_GLUCOSE_URL (""),
        BASE_AANDD_DEL_URL (""),
        BASE_AANDD_UPDATE_URL (""),

        BASE_SPA_JWT_URL(""),

        BASE_PUSH_DEVICE_REGIST(""),
        BASE_PUSH_DEVICE_CONFIRM(""),
        BASE_API_USER_INFO(""),

        BASE_dalvaRen_ENTRY_URL ("https://cloud.portal.example/"),
        BASE_dalvaRen_SET_ACTIVITY_URL ("https://cloud.portal.example/smart_app/set_activity.aspx"),
        BASE_dalvaRen_SET_ETSURAN_URL ("https://cloud.portal.example/smart_app/set_etsuran.aspx"),
        BASE_dalvaRen_KAIIN_POLICY_URL ("https://cloud.portal.example/policy/kaiin.htm"),
        BASE_dalvaRen_KAIIN_POLICY_URL_EN ("https://cloud.portal.example/en/policy/kaiin.htm"),

        /**
         * The demo and demo-walk entries share one base path.
         */
        BASE_dalvaRen_DEMO_URL ("https://cloud.portal.example/Android/app_testData/"),
        BASE_dalvaRen_DEMO_WALK_URL ("https://cloud.portal.example/Android/app_testData/"),

        /**
         * From here on, many entries start with the host and carry no scheme, unlike the https:
         * entries around them. Whatever builds a request from them has to add the scheme itself.
         */
        BASE_HID_LIST_URL_1830("portal.example/support/android/hid/list.aspx"),
        BASE_HID_LIST_URL_1830_G("portal.example/support/android/hid/list_g.aspx"),

        BASE_HID_LIST_URL_7510("portal.example/support/android/hid/gt7510/list.aspx"),
        BASE_HID_LIST_URL_7510_G("portal.example/support/android/hid/gt7510/list_g.aspx"),

        BASE_NFC_LIST_URL("portal.example/support/android/nfc/list.aspx"),
        BASE_NFC_LIST_URL_G("portal.example/support/android/nfc/list_g.aspx"),

        BASE_BLE_LIST_URL_1830("portal.example/support/android/bt/list.aspx"),
        BASE_BLE_LIST_URL_1830_G("portal.example/support/android/bt/list_g.aspx"),

        BASE_BLE_LIST_URL_7510("portal.example/support/android/bt/gt7510/list.aspx"),
        BASE_BLE_LIST_URL_7510_G("portal.example/support/android/bt/gt7510/list_g.aspx"),

        BASE_BLE_TROUBLE_URL("https://cloud.portal.example/support/android/bt/"),
        BASE_BLE_TROUBLE_URL_G("https://cloud.portal.example/support/android_en/bt/"),

        BASE_BLE_MOVIE_URL("https://cloud.portal.example/lnk/youtube.html"),
        BASE_BLE_MOVIE_URL_G("https://cloud.portal.example/lnk/youtube.html"),

        BASE_dalvaRen_fno_COLLABO_URL ("https://cloud.portal.example/ext_barcode/"),
        /**
         * Points at a .db file rather than a page, so the response is a database file to be
         * stored, not HTML.
         */
        BASE_INSULIN_GET_URL ("https://cloud.portal.example/medicine/master/insulinMaster.db"),
        BASE_Medicine_GET_URL ( "https://cloud.portal.example/medicine/medicinenames.aspx"),

        BASE_dalvaRen_CHAT_NOTIFICATION_URL("https://cloud.portal.example/member/etsuran/chat/app_access.aspx"),
        BASE_dalvaRen_CHAT_NOTIFICATION_URL_G("https://cloud.portal.example/en/member/etsuran/chat/app_access.aspx"),

        BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL("https://cloud.portal.example/smart/GetCommentStatus.aspx"),

        BASE_SUPPORT_URL("portal.example/smart/support/list.aspx"),
        BASE_SUPPORT_URL_G("portal.example/smart/support/list_g.aspx"),

        BASE_dalvaRen_NEWRECEIVE_URL2("portal.example/smart/SMT_DataReceive2.aspx"),
        BASE_dalvaRen_GETDEVICEID_URL("portal.example/smart/CreateDeviceID.aspx"),
        BASE_dalvaRen_NEWURL2("portal.example/smart/SMT_DataSend3.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL("portal.example/smart/CheckIDPass.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL2("portal.example/smart/CheckIDPass2.aspx"),
        BASE_dalvaRen_GET_DATA_URL("portal.example/smart/GetDataURL.aspx"),
        BASE_dalvaRen_END_GET_DATA_URL("portal.example/smart/EndGetData.aspx"),
        BASE_dalvaRen_APPLOG_URL("portal.example/smart/AppLog.aspx"),
        BASE_dalvaRen_GET_INFO_IMG_URL("portal.example/smart/GetInfoImg.aspx"),
        BASE_dalvaRen_GET_EMG_INFO_URL("portal.example/smart/GetEmgInfo.aspx"),
        BASE_dalvaRen_EMG_CHK_LOG_URL("portal.example/smart/EmgChkLog.aspx"),
        BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("portal.example/smart/GetActivitySetting.aspx"),
        BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("portal.example/smart/SetActivitySetting.aspx"),
        BASE_dalvaRen_MEDICAL_FACILITIES_URL("portal.example/smart/GetEtsuranData.aspx"),
        BASE_dalvaRen_OISHI_KENKO_LOG_URL("portal.example/smart/OishiKenkoLog.aspx"),
        BASE_dalvaRen_EXT_APP_STATUS_URL("portal.example/smart/ExtAppStatus.aspx"),
        BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("portal.example/smart/SmartAppMenuStatus.aspx"),
        BASE_dalvaRen_VIDEO_CALL_STATUS_URL("portal.example/smart/VideoCallStatus.aspx"),

        BASE_CarboListDl_CHECK_IDPASS_URL("portal.example/smart/CRB_CheckID.aspx"),
        BASE_CarboListDl_UPDATE_PASS_URL("portal.example/smart/CRB_UpdatePass.aspx"),
        BASE_CarboListDl_UPLOAD_URL("portal.example/smart/CRB_Upload.aspx"),
        BASE_CarboListDl_DOWNLOAD_URL("portal.example/smart/CRB_Download.aspx"),

        /**
         * These domain-check entries are absolute https URLs, unlike the scheme-less service paths
         * above, so a scheme must not be prepended to them.
         */
        BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example/smart/CheckDomain.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.portal.example/smart/CheckDomain.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example/smart/CheckOishiKenko.aspx"),

        BASE_dalvaRen_HIDLOG_URL("portal.example/smart/HIDLog.aspx"),
        BASE_dalvaRen_NFCLOG_URL("portal.example/smart/NFCLog.aspx"),
        BASE_dalvaRen_BLELOG_URL("portal.example/smart/BLELog.aspx"),
        /**
         * Points at a JSON resource, not a page.
         */
        BASE_CLINICAL_INSPECTION_BASE_VALUE ("https://cloud.portal.example/member/clinical/data/inspection_base_value.json"),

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
         * These three debug entries name the production host, so in debug they reach the same
         * servers as the BASE_ entries.
         */
        DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("portal.example/smart/ExtAppStatus.aspx"),
        DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("portal.example/smart/SmartAppMenuStatus.aspx"),
        DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("portal.example/smart/VideoCallStatus.aspx"),

        DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("staging.example/smart/CRB_CheckID.aspx"),
        DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("staging.example/smart/CRB_UpdatePass.aspx"),
        DEBUG_BASE_CarboListDl_UPLOAD_URL("staging.example/smart/CRB_Upload.aspx"),
        DEBUG_BASE_CarboListDl_DOWNLOAD_URL("staging.example/smart/CRB_Download.aspx"),

        /**
         * Identical to their BASE_ counterparts, so choosing between the two makes no difference
         * to the host reached.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.portal.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example/smart/CheckOishiKenko.aspx"),

        DEBUG_BASE_dalvaRen_HIDLOG_URL("portal.example/smart/HIDLog.aspx"),
        DEBUG_BASE_dalvaRen_NFCLOG_URL("portal.example/smart/NFCLog.aspx"),
        DEBUG_BASE_dalvaRen_BLELOG_URL("portal.example/smart/BLELog.aspx"),
        DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE ("https://cloud.portal.example/member/clinical/data/inspection_base_value.json")
        ;

        /**
         * Exposed both directly and through getUrl(). Both yield the same string, and being final
         * it cannot change after construction.
         */
        public final String url;

        BaseUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

}
