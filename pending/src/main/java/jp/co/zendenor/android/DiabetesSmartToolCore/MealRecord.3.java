package jp.co.zendenor.android.DiabetesSmartToolCore;

/**
 * Holds the feature flag and the table of web addresses. The nested enum is a separate class, so
 * using BaseUrlType alone does not initialize MealRecord or run the check behind enabled.
 */
public class MealRecord {

    // クラス読み込み時に一度だけ判定される
    public static boolean enabled = FeatureGateOne.ConnectivityChecker.isConnected();

    // Webアドレス型
    public enum BaseUrlType {
        /**
         * Declaration order fixes each constant's ordinal() and the order returned by values().
         * Inserting an entry in the middle shifts every later ordinal, so new entries belong at
         * the end if anything stores or compares ordinals. Several constants carry the same
         * string, such as BASE_FAQ_URL and BASE_FAQ_URL_G. They are still distinct constants:
         * BASE_FAQ_URL.url.equals(BASE_FAQ_URL_G.url) is true, but BASE_FAQ_URL == BASE_FAQ_URL_G
         * is false, and a switch treats them as separate cases. valueOf looks a constant up by
         * name, never by its address. Nothing here ties a DEBUG_ entry to its counterpart, or an
         * _G or _EN entry to its base entry. That pairing exists only in the names, so changing
         * one address leaves its partner as it was.
         */
        BASE_FAQ_URL(
                "https://portal.example//app/faq/")
        , BASE_FAQ_URL_G(
                "https://portal.example//app/faq/")
        , BASE_INQUIRY_URL(
                "https://portal.example//app/faq/toiawase.html")
        , BASE_INQUIRY_URL_G(
                "https://portal.example//app/faq/toiawase.html")
        , BASE_FACEBOOK_URL(
                "http://m.facebook.com/sampleTools#!/sampleTools?v=feed")
        , BASE_WIDGET_WALK_URL(
                "market://details?id=jp.co.zendenor.android.diabeteswalkmeter")
        , BASE_VERSION_INFO_URL(
                "https://portal.example//app/versionup_ios_android/android/version_info.html")
        , BASE_VERSION_INFO_URL_G(
                "https://portal.example//app/versionup_ios_android/android/version_info_g.html")
        , BASE_PRIVACY_POLICY_URL( //プライバシーポリシー
                "http://www.vendor.example/japanese/policy/index.html?ct=Japan")
        , BASE_PRIVACY_POLICY_URL_G( //プライバシーポリシー（グローバル向け）
                "http://www.vendor.example/english/policy/index.html?ct=english") //英語のみ準備
        , BASE_WECHECK_INFO_URL(
                "https://cloud.portal.example//smart_info/jp")
        , BASE_WECHECK_INFO_URL_EN( // EN版
                "https://cloud.portal.example//smart_info")
        , BASE_WECHECK_INFO_URL_IN(
                "https://info.example/redirect/in.html")
        , BASE_TERMS_OF_SERVICE_URL( // 利用規約
                "")
        , BASE_TERMS_OF_SERVICE_G( //利用規約 GLOBAL
                "")
        ,BASE_TANITA_SET_WEIGHT_URL( // 体重
                "")
        ,BASE_TANITA_SET_BLOOD_PRESSURE_URL( // 血圧
                "")
        ,BASE_TANITA_DEL_URL(
                "")
        ,BASE_TANITA_UPDATE_URL(
                "")
        ,BASE_CLINICAL_INSPECTION_GUIDE( // 測定アップロードガイド(臨床試験用)
                "https://cloud.portal.example//member/clinical/data/inspection_guide.html")
        ,BASE_CLINICAL_INSPECTION_GUIDE_G( // 測定アップロードガイド(臨床試験用)EN版
                "https://cloud.portal.example//en/member/clinical/data/inspection_guide.html")
        ,BASE_dalvaRen_ENTRY_URL( // 会員登録等
                "https://cloud.portal.example//")
        ,BASE_dalvaRen_SET_ACTIVITY_URL( // アクティビティ情報
                "https://cloud.portal.example//smart_app/set_activity.aspx")
        ,BASE_dalvaRen_SET_ETSURAN_URL(
                "https://cloud.portal.example//smart_app/set_etsuran.aspx")
        ,BASE_dalvaRen_KAIIN_POLICY_URL( // 利用規約
                "https://cloud.portal.example//policy/kaiin.htm")
        ,BASE_dalvaRen_KAIIN_POLICY_URL_EN( // 利用規約 EN版
                "https://cloud.portal.example//en/policy/kaiin.htm")
        ////////////////////////////////////////////////////////////////////
        ,BASE_dalvaRen_DEMO_URL( // 画像サーバ デモURL
                "https://cloud.portal.example//Android/dalvaRen_testData/")
        ,BASE_dalvaRen_DEMO_WALK_URL( // 画像サーバ デモURL（歩数）
                "https://cloud.portal.example//Android/dalvaRen_testData/")

        ,BASE_HID_LIST_URL_1830("portal.example//support/android/hid/list.aspx") // HID対応端末一覧 URL：1830通信用
        ,BASE_HID_LIST_URL_1830_G("portal.example//android/hid/list_g.aspx") // HID対応端末一覧 URL：1830通信用 English Version
        ,BASE_HID_LIST_URL_7510("portal.example//android/hid/gt7510/list.aspx") // HID対応端末一覧 URL：7510通信用
        ,BASE_HID_LIST_URL_7510_G("portal.example//android/hid/gt7510/list_g.aspx") // HID対応端末一覧 URL：7510通信用 English Version
        ,BASE_NFC_LIST_URL("portal.example//android/nfc/list.aspx") // NFC対応端末一覧 URL
        ,BASE_NFC_LIST_URL_G("portal.example//android/nfc/list_g.aspx") // NFC対応端末一覧 URL English Version
        ,BASE_BLE_LIST_URL_1830("portal.example//android/bt/list.aspx")  // BLE対応端末一覧 URL：1830通信用
        ,BASE_BLE_LIST_URL_1830_G("portal.example//android/bt/list_g.aspx") // BLE対応端末一覧 URL：1830通信用 English Version
        ,BASE_BLE_LIST_URL_7510("portal.example//android/bt/gt7510/list.aspx")  // BLE対応端末一覧 URL：7510通信用
        ,BASE_BLE_LIST_URL_7510_G("portal.example//android/bt/gt7510/list_g.aspx") // BLE対応端末一覧 URL：7510通信用 English Version
        ,BASE_BLE_TROUBLE_URL("https://cloud.portal.example//support/android/bt/")
        ,BASE_BLE_TROUBLE_URL_G("https://cloud.portal.example//support/android_en/bt/") // English Version
        ,BASE_BLE_MOVIE_URL("https://cloud.portal.example//lnk/youtube.html") // 動画 URL
        ,BASE_BLE_MOVIE_URL_G("https://cloud.portal.example//lnk/youtube.html") // 動画 URL English Version
        ////////////////////////////////////////////////////////////////////////////////
        ,BASE_dalvaRen_fno_COLLABO_URL("https://cloud.portal.example//ext_barcode/")

        /////////////////// インシュリンDB URL /////////////////////////////
        ,BASE_INSULIN_GET_URL( // インシュリン対応DB URL
                "https://cloud.portal.example//medicine/master/insulinMaster.db")

        /////////////////// お薬手帳 URL /////////////////////////////
        ,BASE_Medicine_GET_URL( // お薬名取得 URL
                "https://cloud.portal.example//medicine/medicinenames.aspx")

        ,BASE_dalvaRen_CHAT_NOTIFICATION_URL( // チャットお知らせ通信Webアドレス
                "https://cloud.portal.example//member/etsuran/chat/app_access.aspx")
        ,BASE_dalvaRen_CHAT_NOTIFICATION_URL_G( // チャットお知らせ通信Webアドレス
                "https://cloud.portal.example//en/member/etsuran/chat/app_access.aspx")
        ,BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL( // チャットコメント受信状況問い合わせWebアドレス
                "https://cloud.portal.example//smart/GetCommentStatus.aspx")


        // サポートボタン URL
        ,BASE_SUPPORT_URL(
                "portal.example/smart/support/list.aspx")
        ,BASE_SUPPORT_URL_G(
                "portal.example/smart/support/list_g.aspx")
        ,BASE_dalvaRen_NEWRECEIVE_URL2( // 画像サーバ_NEW受信URL2
                "portal.example/smart/SMT_DataReceive2.aspx")
        ,BASE_dalvaRen_GETDEVICEID_URL( // 画像サーバ_DEVICEID取得URL
                "portal.example/smart/CreateDeviceID.aspx")
        ,BASE_dalvaRen_NEWURL2( // 画像サーバ_NEW送信URL
                "portal.example/smart/SMT_DataSend3.aspx")
        ,BASE_dalvaRen_CHECK_IDPASS_URL( // 画像サーバ_IDPASS確認URL
                "portal.example/smart/CheckIDPass.aspx")
        ,BASE_dalvaRen_CHECK_IDPASS_URL2( // 画像サーバ_IDPASS確認URL2
                "portal.example/smart/CheckIDPass2.aspx")
        ,BASE_dalvaRen_GET_DATA_URL( // 画像サーバ_GET_DATA_URL
                "portal.example/smart/GetDataURL.aspx")
        ,BASE_dalvaRen_END_GET_DATA_URL( // 画像サーバ_GET_DATAの終了URL
                "portal.example/smart/EndGetData.aspx")
        ,BASE_dalvaRen_APPLOG_URL( // dalvaRen_APPLOG_URL
                "portal.example/smart/AppLog.aspx")
        ,BASE_dalvaRen_GET_INFO_IMG_URL( // dalvaRen_GET_INFO_IMG_URL
                "portal.example/smart/GetInfoImg.aspx")
        ,BASE_dalvaRen_GET_EMG_INFO_URL( // dalvaRen_GET_EMG_INFO_URL
                "portal.example/smart/GetEmgInfo.aspx")
        ,BASE_dalvaRen_EMG_CHK_LOG_URL( // dalvaRen_EMG_CHK_LOG_URL
                "portal.example/smart/EmgChkLog.aspx")
        ,BASE_dalvaRen_GET_ACTIVITY_SETTING_URL( // dalvaRen_GET_ACTIVITY_SETTING_URL
                 "portal.example/smart/GetActivitySetting.aspx")
        ,BASE_dalvaRen_SET_ACTIVITY_SETTING_URL( // dalvaRen_SET_ACTIVITY_SETTING_URL
                 "portal.example/smart/SetActivitySetting.aspx")
        ,BASE_dalvaRen_MEDICAL_FACILITIES_URL( // dalvaRen_MEDICAL_FACILITIES_URL
                "portal.example/smart/GetEtsuranData.aspx")
        ,BASE_dalvaRen_OISHI_KENKO_LOG_URL( // OISHI KENKO LOG
                "portal.example/smart/OishiKenkoLog.aspx")
        ,BASE_dalvaRen_EXT_APP_STATUS_URL( // ExtApp
                "portal.example/smart/ExtAppStatus.aspx")
        ,BASE_dalvaRen_SMART_APP_MENU_STATUS_URL( // SmartAppMenu
                "portal.example/smart/SmartAppMenuStatus.aspx")
        ,BASE_dalvaRen_VIDEO_CALL_STATUS_URL(// VideoCallStatus
                "portal.example/smart/VideoCallStatus.aspx")
        ,BASE_CarboListDl_CHECK_IDPASS_URL( // CarboListDL確認URL
                "portal.example/smart/CRB_CheckID.aspx")
        ,BASE_CarboListDl_UPDATE_PASS_URL( // CarboListDLパスワードアップデートURL
                "portal.example/smart/CRB_UpdatePass.aspx")
        ,BASE_CarboListDl_UPLOAD_URL( // CarboListDLアップロードURL
                "portal.example/smart/CRB_Upload.aspx")
        ,BASE_CarboListDl_DOWNLOAD_URL( // CarboListDLダウンロードURL
                "portal.example/smart/CRB_Download.aspx")
        
        ,BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example/smart/CheckDomain.aspx")
        ,BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.portal.example/smart/CheckDomain.aspx")
        ,BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example/smart/CheckOishiKenko.aspx")

        /////////////////// 動作ログ URL /////////////////////////////

        ,BASE_dalvaRen_HIDLOG_URL("portal.example/smart/HIDLog.aspx")
        ,BASE_dalvaRen_NFCLOG_URL("portal.example/smart/NFCLog.aspx")
        ,BASE_dalvaRen_BLELOG_URL("portal.example/smart/BLELog.aspx")


        // 臨床試験用
        ,BASE_CLINICAL_INSPECTION_BASE_VALUE(  // 測定後処理の基準値
               "https://cloud.portal.example//member/clinical/data/inspection_base_value.json")
        ,DEBUG_BASE_SUPPORT_URL("portal.example/smart/support/list.aspx") // サポートボタン
        ,DEBUG_BASE_SUPPORT_URL_G("portal.example/smart/support/list_g.aspx")
        ,DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("portal.example/smart/SMT_DataReceive2.aspx") // 画像サーバ_NEW受信URL2
        ,DEBUG_BASE_dalvaRen_GETDEVICEID_URL("portal.example/smart/CreateDeviceID.aspx") // 画像サーバ_DEVICEID取得URL
        ,DEBUG_BASE_dalvaRen_NEWURL2( // 画像サーバ_NEW送信URL
                "portal.example/smart/SMT_DataSend3.aspx")
        ,DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL( // 画像サーバ_IDPASS確認URL
                "portal.example/smart/CheckIDPass.aspx")
        ,DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2( // 画像サーバ_IDPASS確認URL2
                "portal.example/smart/CheckIDPass2.aspx")
        ,DEBUG_BASE_dalvaRen_GET_DATA_URL( // 画像サーバ_GET_DATA_URL
                "portal.example/smart/GetDataURL.aspx")
        ,DEBUG_BASE_dalvaRen_END_GET_DATA_URL( // 画像サーバ_GET_DATAの終了URL
                "portal.example/smart/EndGetData.aspx")
        ,DEBUG_BASE_dalvaRen_APPLOG_URL( // dalvaRen_APPLOG_URL
                "portal.example/smart/AppLog.aspx")
        ,DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL( // dalvaRen_GET_INFO_IMG_URL
                "portal.example/smart/GetInfoImg.aspx")
        ,DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL( ///  dalvaRen_GET_EMG_INFO_URL
                "portal.example/smart/GetEmgInfo.aspx")
        ,DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL( ///  dalvaRen_EMG_CHK_LOG_URL
                "portal.example/smart/EmgChkLog.aspx")
        ,DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL(/// dalvaRen_GET_ACTIVITY_SETTING_URL
                "portal.example/smart/GetActivitySetting.aspx")
        ,DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL(/// dalvaRen_SET_ACTIVITY_SETTING_URL
                "portal.example/smart/SetActivitySetting.aspx")
        ,DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL( ///  dalvaRen_MEDICAL_FACILITIES_URL
                "portal.example/smart/GetEtsuranData.aspx")
        ,DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL(
                "portal.example/smart/OishiKenkoLog.aspx") // OishiKenkoLog
        ,DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL(
                "portal.example//smart/ExtAppStatus.aspx") // ExtApp
        ,DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL(
                "portal.example//smart/SmartAppMenuStatus.aspx") // SmartAppMenuStatus
        ,DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL(
                "portal.example//smart/VideoCallStatus.aspx") // VideoCallStatus
        ,DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL( // CarboListDL確認URL
                "portal.example/smart/CRB_CheckID.aspx")
        ,DEBUG_BASE_CarboListDl_UPDATE_PASS_URL( // CarboListDLパスワードアップデートURL
                "portal.example/smart/CRB_UpdatePass.aspx")
        ,DEBUG_BASE_CarboListDl_UPLOAD_URL( // CarboListDLアップロードURL
                "portal.example/smart/CRB_Upload.aspx")
        ,DEBUG_BASE_CarboListDl_DOWNLOAD_URL( // CarboListDLダウンロードURL
                "portal.example/smart/CRB_Download.aspx")
        
        ,DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://portal.example//smart/CheckDomain.aspx") // Checkドメイン
        ,DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.portal.example//smart/CheckDomain.aspx")
        ,DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.portal.example//smart/CheckOishiKenko.aspx")

        /////////////////// 動作ログ URL /////////////////////////////

        ,DEBUG_BASE_dalvaRen_HIDLOG_URL("portal.example//smart/HIDLog.aspx")
        ,DEBUG_BASE_dalvaRen_NFCLOG_URL("portal.example//smart/NFCLog.aspx")
        ,DEBUG_BASE_dalvaRen_BLELOG_URL("portal.example//smart/BLELog.aspx")
        
        // 臨床試験用
        ,DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE(  // 測定後処理の基準値
               "https://cloud.portal.example//member/clinical/data/inspection_base_value.json");


       /**
        * Set once per constant by the constructor and never reassigned. The final field, together
        * with enum initialization, means every thread sees the same string without extra locking.
        * Reading this field directly and calling getUrl() give the same reference.
        */
       public final String url;


        /**
         * Enum constructors are implicitly private. This one runs exactly once per constant, while
         * the enum class is initialized and before any constant is reachable. The argument is
         * stored as written, with no check or normalization, so the literal in each declaration is
         * exactly what callers receive.
         */
        BaseUrlType(String url) {
            this.url = url;
        }

        /**
         * Returns the stored string unchanged. No scheme, host, slash or query is added or removed
         * here. Entries are not all written in the same form: some begin with a scheme and some
         * with the host name. Code that builds a request from this value must handle the form of
         * the particular entry it uses.
         */
        public String getUrl() {
            return this.url;
        }
    }
}
