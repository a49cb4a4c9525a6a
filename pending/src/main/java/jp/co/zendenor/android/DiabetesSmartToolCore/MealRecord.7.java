package jp.co.zendenor.android.DiabetesSmartToolCore;

// Shared flag and base URLs for the app's services.
public class MealRecord {

    /**
     * Evaluated once, when MealRecord is first initialized. Later changes in what check() reports
     * are not seen unless code assigns this field again, which any class can do because it is not
     * final. If check() throws, initialization fails with ExceptionInInitializerError, and later
     * uses of MealRecord throw NoClassDefFoundError.
     */
    public static boolean enabled = FeatureGateOne.ConnectivityChecker.check();

    /**
     * The lone ';' gives this enum no constants, so no instance exists to call getValue() on. Any
     * constant added here must pass one String to the constructor.
     */
    public enum ServerUrl2 {
        ;


        ServerUrl2(String _value) {
            this.value = _value;
        }

        public final String getValue() {
            return value;
        }

        public final String value;
    }

    // Some entries hold only a host and path, without a scheme.
    public enum UrlType {
        /**
         * Inserting or reordering constants shifts ordinal() and the order of values() for every
         * later entry. The constant names, which valueOf() matches, stay the same.
         */
        BASE_FAQ_URL(""),
        BASE_FAQ_URL_G(""),
        BASE_INQUIRY_URL("https://www.health-service.example/contact/"),
        BASE_INQUIRY_URL_G("https://www.health-service.example/contact/"),
        BASE_FACEBOOK_URL(""),
        BASE_WIDGET_WALK_URL(""),
        BASE_VERSION_INFO_URL(""),
        BASE_VERSION_INFO_URL_G(""),
        BASE_PRIVACY_POLICY_URL("https://www.care-corp.example/privacypolicy"),
        BASE_PRIVACY_POLICY_URL_G("https://www.care-corp.example/privacypolicy"),
        BASE_WECHECK_INFO_URL(""),
        BASE_WECHECK_INFO_URL_EN(""),
        BASE_WECHECK_INFO_URL_IN(""),
        BASE_TERMS_OF_SERVICE_URL("https://www.health-service.example/terms/"),
        BASE_TERMS_OF_SERVICE_URL_G("https://www.health-service.example/terms/"),
        BASE_TANITA_SET_WEIGHT_URL("https://test.health-service.example/smart_app/set_weight.aspx"),
        BASE_TANITA_SET_BLOOD_PRESSURE_URL("https://test.health-service.example/smart_app/set_bloodpress.aspx"),
        BASE_TANITA_DEL_URL("https://test.health-service.example/smart/SetTanitaLink.aspx"),
        BASE_TANITA_UPDATE_URL("https://test.health-service.example/smart/GetAllExternalLinkSetting.aspx"),
        BASE_CLINICAL_INSPECTION_GUIDE("https://health-service.example/member/clinical/data/inspection_guide.html"),
        /**
         * Each _G variant differs from the entry without the suffix by an /en/ path segment, by a
         * _g file name, or not at all.
         */
        BASE_CLINICAL_INSPECTION_GUIDE_G("https://health-service.example/en/member/clinical/data/inspection_guide.html"),

        /**
         * These share addresses with the weight and blood-pressure entries above, but are held as
         * separate constants so either can change alone.
         */
        BASE_AANDD_SET_WEIGHT_URL("https://test.health-service.example/smart_app/set_weight.aspx"),
        BASE_AANDD_SET_BLOODPRESS_URL("https://test.health-service.example/smart_app/set_bloodpress.aspx"),
        BASE_AANDD_SET_TEMPERATURE_URL("https://test.health-service.example/smart_app/set_temperature.aspx"),
        BASE_AANDD_SET_GLUCOSE_URL("https://test.health-service.example/smart_app/set_glucose.aspx"),
        BASE_AANDD_DEL_URL("https://test.health-service.example/smart/DeleteExternalLink.aspx"),
        BASE_AANDD_UPDATE_URL("https://test.health-service.example/smart/GetAllExternalLinkSetting.aspx"),

        BASE_SPA_JWT_URL("https://web.dev.health-service.example"),
        BASE_PUSH_DEVICE_REGIST("https://test.health-service.example/api/pn/soh/1.0/device/regist"),
        BASE_PUSH_DEVICE_CONFIRM("https://test.health-service.example/api/pn/soh/1.0/device/confirm"),

        BASE_API_USER_INFO("https://test.health-service.example/api/1.0/user"),

        BASE_dalvaRen_ENTRY_URL("https://health-service.example"),

        BASE_dalvaRen_SET_ACTIVITY_URL("https://test.health-service.example/smart_app/set_activity2.aspx"),

        BASE_dalvaRen_SET_ETSURAN_URL("https://test.health-service.example/smart_app/set_etsuran.aspx"),
        BASE_dalvaRen_KAIIN_POLICY_URL("https://health-service.example/policy/kaiin.htm"),
        BASE_dalvaRen_KAIIN_POLICY_URL_EN("https://health-service.example/policy/kaiin.htm"),

        BASE_dalvaRen_DEMO_URL("https://test.health-service.example/Android/dalvaRen_testData/dummyData.db"),
        BASE_dalvaRen_DEMO_WALK_URL("https://test.health-service.example/Android//dalvaRen_testData/dummyWalkData.db"),

        BASE_HID_LIST_URL_1830("test.health-service.example/support/android/hid/list.aspx"),
        BASE_HID_LIST_URL_1830_G("test.health-service.example/support/android/hid/list_g.aspx"),
        BASE_HID_LIST_URL_7510("test.health-service.example/support/android/hid/gt7510/list.aspx"),
        BASE_HID_LIST_URL_7510_G("test.health-service.example/support/android/hid/gt7510/list_g.aspx"),
        BASE_NFC_LIST_URL("test.health-service.example/support/android/nfc/list.aspx"),
        BASE_NFC_LIST_URL_G("test.health-service.example/support/android/nfc/list_g.aspx"),
        BASE_BLE_LIST_URL_1830("test.health-service.example/support/android/bt/list.aspx"),
        BASE_BLE_LIST_URL_1830_G("test.health-service.example/support/android/bt/list_g.aspx"),
        BASE_BLE_LIST_URL_7510("test.health-service.example/support/android/bt/gt7510/list.aspx"),
        BASE_BLE_LIST_URL_7510_G("test.health-service.example/support/android/bt/gt7510/list_g.aspx"),
        BASE_BLE_TROUBLE_URL(""),
        BASE_BLE_TROUBLE_URL_G(""),
        BASE_BLE_MOVIE_URL(""),
        BASE_BLE_MOVIE_URL_G(""),

        BASE_dalvaRen_fno_COLLABO_URL(""),

        BASE_INSULIN_GET_URL("https://test.health-service.example/medicine/master/insulinMaster.db"),
        BASE_Medicine_GET_URL("https://test.health-service.example/medicine/medicinenames.aspx"),
        BASE_dalvaRen_CHAT_NOTIFICATION_URL(""),
        BASE_dalvaRen_CHAT_NOTIFICATION_URL_G(""),
        BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL(""),

        BASE_SmartOneHealth_User_PassReset("https://test.health-service.example/member/user/send_pass.aspx"),

        BASE_MY_PAGE_URL("https://test.health-service.example/member/mypage/app_access.aspx"),
        BASE_MY_PAGE_URL_G("https://test.health-service.example/en/member/mypage/app_access.aspx"),

        BASE_PREP_SUPPORT_URL("https://test.health-service.example/smart_app/menu_redirect.aspx"),
        BASE_PREP_SUPPORT_URL_G("https://test.health-service.example/smart_app/menu_redirect.aspx"),

        BASE_SAWAI_INFO_URL("https://test.health-service.example/smart_app/menu_redirect.aspx"),
        BASE_SAWAI_INFO_URL_G("https://test.health-service.example/smart_app/menu_redirect.aspx"),

        BASE_BASIC_INFO_URL("https://test.health-service.example/member/medlink/basicinfo"),
        BASE_BASIC_INFO_URL_G("https://test.health-service.example/en/member/medlink/basicinfo"),

        BASE_MEDICAL_CONSULTATION_INFO_URL("https://test.health-service.example/member/medlink/interview"),
        BASE_MEDICAL_CONSULTATION_INFO_URL_G("https://test.health-service.example/en/member/medlink/interview"),


        BASE_HOME_TESTKIT_DEMECAL_URL("https://test.health-service.example/member/soc/demecal/access"),
        BASE_HOME_TESTKIT_DEMECAL_URL_G("https://test.health-service.example/en/member/soc/demecal/access"),

        BASE_SmartOneClinic_URL("https://test.health-service.example/member/soc/application/confirmterm"),
        BASE_SmartOneClinic_URL_G("https://test.health-service.example/en/member/soc/application/confirmterm"),

        BASE_IH_COMPANY_PROFILE("https://www.care-corp.example/company/profile"),

        BASE_LIST_LINK_DEVICE("https://www.health-service.example/devices/"),

        BASE_CHEERCLE_URL("https://health-service.example/service/cheercle/access"),

        BASE_CHEERCLE_URL_G("https://health-service.example/en/service/cheercle/access"),

        BASE_SUPPORT_URL("test.health-service.example/smart/support/list.aspx"),
        BASE_SUPPORT_URL_G("test.health-service.example/smart/support/list_g.aspx"),

        BASE_dalvaRen_NEWRECEIVE_URL2("test.health-service.example/smart/SMT_DataReceive2.aspx"),
        BASE_dalvaRen_GETDEVICEID_URL("test.health-service.example/smart/CreateDeviceID.aspx"),
        BASE_dalvaRen_NEWURL2("test.health-service.example/smart/SMT_DataSend3.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL("test.health-service.example/smart/CheckIDPass.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL2("test.health-service.example/smart/CheckIDPass2.aspx"),
        BASE_dalvaRen_GET_DATA_URL("test.health-service.example/smart/GetDataURL.aspx"),
        BASE_dalvaRen_END_GET_DATA_URL("test.health-service.example/smart/EndGetData.aspx"),
        BASE_dalvaRen_APPLOG_URL("test.health-service.example/smart/AppLog.aspx"),
        BASE_dalvaRen_GET_INFO_IMG_URL("test.health-service.example/smart/GetInfoImg.aspx"),
        BASE_dalvaRen_GET_EMG_INFO_URL("test.health-service.example/smart/GetEmgInfo.aspx"),
        BASE_dalvaRen_EMG_CHK_LOG_URL("test.health-service.example/smart/EmgChkLog.aspx"),
        BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("test.health-service.example/smart/GetActivitySetting.aspx"),
        BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("test.health-service.example/smart/SetActivitySetting.aspx"),
        BASE_dalvaRen_MEDICAL_FACILITIES_URL("test.health-service.example/smart/GetEtsuranData.aspx"),
        BASE_dalvaRen_OISHI_KENKO_LOG_URL("test.health-service.example/smart/OishiKenkoLog.aspx"),
        BASE_dalvaRen_EXT_APP_STATUS_URL("test.health-service.example/smart/ExtAppStatus.aspx"),
        BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("test.health-service.example/smart/SmartAppMenuStatus.aspx"),
        BASE_dalvaRen_VIDEO_CALL_STATUS_URL("test.health-service.example/smart/VideoCallStatus.aspx"),
        BASE_CarboListDl_CHECK_IDPASS_URL("test.health-service.example/smart/CRB_CheckID.aspx"),
        BASE_CarboListDl_UPDATE_PASS_URL("test.health-service.example/smart/CRB_UpdatePass.aspx"),
        BASE_CarboListDl_UPLOAD_URL("test.health-service.example/smart/CRB_Upload.aspx"),
        BASE_CarboListDl_DOWNLOAD_URL("test.health-service.example/smart/CRB_Download.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN1("https://test.health-service.example/smart/CheckDomain.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN2("https://test.health-service.example/CheckDomain.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://test.health-service.example/smart/CheckOishiKenko.aspx"),
        BASE_dalvaRen_HIDLOG_URL("test.health-service.example/smart/HIDLog.aspx"),
        BASE_dalvaRen_NFCLOG_URL("test.health-service.example/smart/NFCLog.aspx"),
        BASE_dalvaRen_BLELOG_URL("test.health-service.example/smart/BLELog.aspx"),
        /**
         * Each DEBUG_ constant is independent of the BASE_ constant with the same suffix. Most
         * hold identical addresses, so an address change has to be made in both to keep them
         * aligned.
         */
        DEBUG_BASE_SUPPORT_URL("test.health-service.example/smart/support/list.aspx"),
        DEBUG_BASE_SUPPORT_URL_G("test.health-service.example/smart/support/list_g.aspx"),
        DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("test.health-service.example/smart/SMT_DataReceive2.aspx"),
        DEBUG_BASE_dalvaRen_GETDEVICEID_URL("test.health-service.example/smart/CreateDeviceID.aspx"),
        DEBUG_BASE_dalvaRen_NEWURL2("test.health-service.example/smart/SMT_DataSend3.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("test.health-service.example/smart/CheckIDPass.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("test.health-service.example/smart/CheckIDPass2.aspx"),
        DEBUG_BASE_dalvaRen_GET_DATA_URL("test.health-service.example/smart/GetDataURL.aspx"),
        DEBUG_BASE_dalvaRen_END_GET_DATA_URL("test.health-service.example/smart/EndGetData.aspx"),
        DEBUG_BASE_dalvaRen_APPLOG_URL("test.health-service.example/smart/AppLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL("test.health-service.example/smart/GetInfoImg.aspx"),
        DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL("test.health-service.example/smart/GetEmgInfo.aspx"),
        DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL("test.health-service.example/smart/EmgChkLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("test.health-service.example/smart/GetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("test.health-service.example/smart/SetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL("test.health-service.example/smart/GetEtsuranData.aspx"),
        DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL("test.health-service.example/smart/OishiKenkoLog.aspx"),
        DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("test.health-service.example/smart/ExtAppStatus.aspx"),

        DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("test.health-service.example/smart/SmartAppMenuStatus.aspx"),
        DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("test.health-service.example/smart/VideoCallStatus.aspx"),


        DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("test.health-service.example/smart/CRB_CheckID.aspx"),
        DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("test.health-service.example/smart/CRB_UpdatePass.aspx"),
        DEBUG_BASE_CarboListDl_UPLOAD_URL("test.health-service.example/smart/CRB_Upload.aspx"),
        DEBUG_BASE_CarboListDl_DOWNLOAD_URL("test.health-service.example/smart/CRB_Download.aspx"),
        /**
         * These point at a different host than their BASE_ counterparts. DOMAIN1 and DOMAIN2 hold
         * the same address here, while the BASE_ pair differ in path.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://cloud.test.health-service.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.test.health-service.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.test.health-service.example/smart/CheckOishiKenko.aspx"),
        DEBUG_BASE_dalvaRen_HIDLOG_URL("test.health-service.example/smart/HIDLog.aspx"),
        DEBUG_BASE_dalvaRen_NFCLOG_URL("test.health-service.example/smart/NFCLog.aspx"),
        DEBUG_BASE_dalvaRen_BLELOG_URL("test.health-service.example/smart/BLELog.aspx"),

        BASE_USER_ENTRY("https://test.health-service.example/api/1.0/user/regist"),
        BASE_USER_LOGIN("https://test.health-service.example/api/1.0/user/login"),
        BASE_USER_SEND_CODE("https://test.health-service.example/api/1.0/user/authcode"),
        BASE_USER_UPDATE("https://test.health-service.example/api/1.0/user/update"),
        BASE_USER_GET("https://test.health-service.example/api/1.0/user"),
        BASE_UPDATE_PASS("https://test.health-service.example/api/1.0/user/update_pass"),
        BASE_UPDATE_MAIL("https://test.health-service.example/api/1.0/user/update_mail"),
        BASE_USER_DELEATE("https://test.health-service.example/api/1.0/user/delete"),

        BASE_MEDICAL_ALL_GET("https://test.health-service.example/api/1.0/user/shisetsu/list"),
        /**
         * The trailing slash lets an id be appended directly, so ".../shisetsu/" + "42" gives
         * ".../shisetsu/42".
         */
        BASE_MEDICAL_GET("https://test.health-service.example/api/1.0/shisetsu/"),
        BASE_MEDICAL_ENTRY("https://test.health-service.example/api/1.0/user/shisetsu/regist"),
        BASE_MEDICAL_DELEATE("https://test.health-service.example/api/1.0/user/shisetsu/delete"),

        /**
         * The braced token is literal text in the string. A caller has to substitute it using
         * exactly the spelling here, or the braces are sent as part of the path.
         */
        BASE_MEDICAL_GROUP_MEDICAL("https://test.health-service.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        BASE_MEDICAL_GROUP_REGISTER("https://test.health-service.example/api/1.0/soc/regist"),

        /**
         * Entries ending in "?_cd=" take the code appended directly, so "...medinst?_cd=" + "123"
         * gives "...medinst?_cd=123". A code containing '&', '#' or spaces needs percent-encoding
         * first.
         */
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST("https://test.health-service.example/member/medlink/medinst?_cd="),
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("https://test.health-service.example/en/member/medlink/medinst?_cd="),
        BASE_MEDICAL_INSTITUTION_COMMENT("https://test.health-service.example/member/medlink/comment?_cd="),

        BASE_MEDICAL_INSPECTION_DOCUMENTS("https://test.health-service.example/member/medlink/kensa_file.aspx?_cd="),
        BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://test.health-service.example/en/member/medlink/kensa_file.aspx?_cd="),

        BASE_MEMBER_VIEWER_LIST("https://test.health-service.example/member/viewer/list?_cd="),
        BASE_MEMBER_VIEWER_LIST_G("https://test.health-service.example/en/member/viewer/list?_cd="),
        BASE_CLINICAL_INSPECTION_BASE_VALUE("https://test.health-service.example/api/1.0/inspection/base_value"),

        BASE_MEDICAL_SHARE("https://test.health-service.example/member/medlink/share_medinst.aspx?_cd="),
        BASE_MEDICAL_SHARE_G("https://test.health-service.example/en/member/medlink/share_medinst.aspx?_cd="),
// =================== debug =====================

        DEBUG_BASE_USER_ENTRY("https://test.health-service.example/api/1.0/user/regist"),

        DEBUG_BASE_USER_SEND_CODE ("https://test.health-service.example/api/1.0/user/authcode"),
        DEBUG_BASE_USER_LOGIN("https://test.health-service.example/api/1.0/user/login"),

        DEBUG_BASE_USER_UPDATE("https://test.health-service.example/api/1.0/user/update"),
        DEBUG_BASE_UPDATE_PASS ("https://test.health-service.example/api/1.0/user/update_pass"),
        DEBUG_BASE_UPDATE_MAIL("https://test.health-service.example/api/1.0/user/update_mail"),

        DEBUG_BASE_USER_GET("https://test.health-service.example/api/1.0/user"),
        DEBUG_BASE_USER_DELEATE("https://test.health-service.example/api/1.0/user/delete"),

        DEBUG_BASE_MEDICAL_ALL_GET("https://test.health-service.example/api/1.0/user/shisetsu/list"),
        DEBUG_BASE_MEDICAL_GET("https://test.health-service.example/api/1.0/shisetsu/"),
        DEBUG_BASE_MEDICAL_ENTRY("https://test.health-service.example/api/1.0/user/shisetsu/regist"),
        DEBUG_BASE_MEDICAL_DELEATE("https://test.health-service.example/api/1.0/user/shisetsu/delete"),

        DEBUG_BASE_MEDICAL_GROUP_MEDICAL("https://test.health-service.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        DEBUG_BASE_MEDICAL_GROUP_REGISTER("https://test.health-service.example/api/1.0/soc/regist"),
        /**
         * These two and the comment entry below use a different host from their BASE_
         * counterparts.
         */
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST("http://portal.clinic-net.example/member/medlink/medinst?_cd="),
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("http://portal.clinic-net.example/en/member/medlink/medinst?_cd="),

        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT("http://portal.clinic-net.example/member/medlink/comment?_cd="),

        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS("https://test.health-service.example/member/medlink/kensa_file.aspx?_cd="),
        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://test.health-service.example/en/member/medlink/kensa_file.aspx?_cd="),

        DEBUG_BASE_MEMBER_VIEWER_LIST("https://test.health-service.example/member/viewer/list?_cd="),
        DEBUG_BASE_MEMBER_VIEWER_LIST_G("https://test.health-service.example/en/member/viewer/list?_cd="),
        DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE("https://test.health-service.example/api/1.0/inspection/base_value"),


        DEBUG_BASE_MEDICAL_SHARE("https://test.health-service.example/member/medlink/share_medinst.aspx?_cd="),
        DEBUG_BASE_MEDICAL_SHARE_G("https://test.health-service.example/en/member/medlink/share_medinst.aspx?_cd=");

        /**
         * Enum constructors are implicitly private, so only the constants listed above can supply
         * a url. The value is stored without any check.
         */
        UrlType(String _url) {
            this.url = _url;
        }

        /**
         * Returns the stored string unchanged, with no scheme, slash or query value added.
         */
        public final String getUrl() {
            return url;
        }

        /**
         * Final, so each constant's address is fixed at class initialization. Because the field is
         * public, getUrl() and direct reads return the same value.
         */
        public final String url;

    }
}
