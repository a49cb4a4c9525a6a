package jp.co.zendenor.android.DiabetesSmartToolCore;

// This class declares a nested enum that lists the service endpoint URLs.
public class MealRecord {

    /**
     * Each constant binds one fixed string, stored once when the enum class loads. Strings ending
     * in "?_cd=" have an empty _cd parameter, so a code has to be appended to the end; anything
     * added after it becomes part of that parameter's value. The "{corpprate_code}" segment is a
     * placeholder in braces and has to be replaced before use, so any replacement has to match
     * that exact spelling. BASE_MEDICAL_GET ends in "/" so that an identifier can be appended as
     * the last path segment.
     */
    public enum ServiceUrl {
        /**
         * サービスFAQ
         */
        BASE_FAQ_URL(""),
        BASE_FAQ_URL_G(""),
        /**
         * お問い合わせURL
         */
        BASE_INQUIRY_URL("https://www.pharma-partner.example/app/#contact"),
        /**
         * Both inquiry entries hold the same string, so changing one does not change what the
         * other points to.
         */
        BASE_INQUIRY_URL_G("https://www.pharma-partner.example/app/#contact"),

        /** Facebookページ*/
        BASE_FACEBOOK_URL(""),
        /** 歩数貯金画面のURL*/
        BASE_WIDGET_WALK_URL(""),
        /**アプリアップデートURL*/
        BASE_VERSION_INFO_URL(""),
        BASE_VERSION_INFO_URL_G(""),

        /**プライバシーポリシー*/
        BASE_PRIVACY_POLICY_URL("https://www.pharma-partner.example/app/privacy"),
        /**
         * The privacy policy pair holds the same string in both entries. It is kept as two
         * constants so each can be changed on its own.
         */
        BASE_PRIVACY_POLICY_URL_G("https://www.pharma-partner.example/app/privacy"),
        /**	WE CHECK 情報*/
        BASE_WECHECK_INFO_URL(""),
        BASE_WECHECK_INFO_URL_EN(""),
        /**	利用規約*/
        BASE_TERMS_OF_SERVICE_URL("https://www.pharma-partner.example/app/terms"),
        /**
         * The terms-of-service pair holds the same string in both entries.
         */
        BASE_TERMS_OF_SERVICE_URL_G("https://www.pharma-partner.example/app/terms"),

        /**体重モニタ設定*/
        BASE_TANITA_SET_WEIGHT_URL(""),
        /**血圧モニタ設定*/
        BASE_TANITA_SET_BLOOD_PRESSURE_URL(""),
        BASE_TANITA_DEL_URL(""),

        BASE_TANITA_UPDATE_URL(""),

        /**検査の解説*/
        BASE_CLINICAL_INSPECTION_GUIDE("https://member-portal.example/member/clinical/data/inspection_guide.html"),
        /**
         * The _G inspection guide adds "/en" after the host, following the same rule as the other
         * member pages.
         */
        BASE_CLINICAL_INSPECTION_GUIDE_G("https://member-portal.example/en/member/clinical/data/inspection_guide.html"),

        /** STEP UPポイント体重への登録 */
        BASE_AANDD_SET_WEIGHT_URL("https://member-portal.example/smart_app/set_weight.aspx"),
        /** STEP UPポイント血圧への登録 */
        BASE_AANDD_SET_BLOODPRESS_URL("https://member-portal.example/smart_app/set_bloodpress.aspx"),
        /** STEP UPポイント体温への登録 */
        BASE_AANDD_SET_TEMPERATURE_URL("https://member-portal.example/smart_app/set_temperature.aspx"),
        /** STEP UPポイント血糖への登録 */
        BASE_AANDD_SET_GLUCOSE_URL("https://member-portal.example/smart_app/set_glucose.aspx"),
        /** STEP UPポイント設定削除 */
        BASE_AANDD_DEL_URL("https://member-portal.example/smart/DeleteExternalLink.aspx"),
        /** STEP UPポイント設定取得 */
        BASE_AANDD_UPDATE_URL("https://member-portal.example/smart/GetAllExternalLinkSetting.aspx"),
        /** SPAのJWT取得 */
        BASE_SPA_JWT_URL("https://web.prod.exam2.member-portal.example"),

        /** プッシュ通知 デバイス登録 */
        BASE_PUSH_DEVICE_REGIST("https://member-portal.example/api/pn/app/1.0/device/regist"),
        /** プッシュ通知 デバイス登録確認 */
        BASE_PUSH_DEVICE_CONFIRM("https://member-portal.example/api/pn/app/1.0/device/confirm"),
        /** ユーザー情報 取得 */
        BASE_API_USER_INFO("https://member-portal.example/api/1.0/user"),

        /** dalvaRen_エントリ*/
        BASE_dalvaRen_ENTRY_URL("https://member-portal.example"),
        /** dalvaRen_活動登録*/
        BASE_dalvaRen_SET_ACTIVITY_URL("https://member-portal.example/smart_app/set_activity2.aspx"),
        /** dalvaRen_ETSURAN*/
        BASE_dalvaRen_SET_ETSURAN_URL("https://member-portal.example//smart_app/set_etsuran.aspx"),
        /** dalvaRen_会員ポリシー*/
        BASE_dalvaRen_KAIIN_POLICY_URL("https://member-portal.example/policy/kaiin.htm"),
        /**
         * The _EN partner holds the same policy page as the entry above.
         */
        BASE_dalvaRen_KAIIN_POLICY_URL_EN("https://member-portal.example/policy/kaiin.htm"),
        /** dalvaRen_デモ*/
        BASE_dalvaRen_DEMO_URL("https://member-portal.example/Android/dalvaRen_testData/"),
        BASE_dalvaRen_DEMO_WALK_URL("https://member-portal.example/Android//dalvaRen_testData/"),
        /**HID対応機器 一覧*/
        BASE_HID_LIST_URL_1830("member-portal.example/support/android/hid/list.aspx"),
        /**
         * Like the entry above, this value has no scheme, so it cannot be opened as-is as an
         * absolute http or https URL. For pages that have a _G variant, the partner uses a "_g"
         * page name, as in list.aspx → list_g.aspx.
         */
        BASE_HID_LIST_URL_1830_G("member-portal.example/support/android/hid/list_g.aspx"),
        BASE_HID_LIST_URL_7510("member-portal.example/support/android/hid/gt7510/list.aspx"),
        BASE_HID_LIST_URL_7510_G("member-portal.example/support/android/hid/gt7510/list_g.aspx"),
        BASE_NFC_LIST_URL("member-portal.example/support/android/nfc/list.aspx"),
        BASE_NFC_LIST_URL_G("member-portal.example/support/android/nfc/list_g.aspx"),
        BASE_BLE_LIST_URL_1830("member-portal.example/support/android/bt/list.aspx"),
        BASE_BLE_LIST_URL_1830_G("member-portal.example/support/android/bt/list_g.aspx"),
        BASE_BLE_LIST_URL_7510("member-portal.example/support/android/bt/gt7510/list.aspx"),
        BASE_BLE_LIST_URL_7510_G("member-portal.example/support/android/bt/gt7510/list_g.aspx"),
        BASE_BLE_TROUBLE_URL(""),
        BASE_BLE_TROUBLE_URL_G(""),
        BASE_BLE_MOVIE_URL(""),
        BASE_BLE_MOVIE_URL_G(""),
        BASE_dalvaRen_fno_COLLABO_URL(""),

        /**インスリンマスタ取得のURL*/
        BASE_INSULIN_GET_URL("https://member-portal.example/medicine/master/insulinMaster.db"),

        /**薬品名取得のURL*/
        BASE_Medicine_GET_URL("https://member-portal.example/medicine/medicinenames.aspx"),

        /**チャット通知URL*/
        BASE_dalvaRen_CHAT_NOTIFICATION_URL(""),
        BASE_dalvaRen_CHAT_NOTIFICATION_URL_G(""),

        /**チャットのコメントステータスの取得URL*/
        BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL(""),


        /** ユーザーパスワードリセット*/
        BASE_SmartOneHealth_User_PassReset("https://member-portal.example/member/user/send_pass.aspx"),
        /**
         * Where a _G entry differs from its partner, the difference is an "/en" segment after the
         * host. For example, ".../member/mypage/app_access.aspx" becomes
         * ".../en/member/mypage/app_access.aspx".
         */
        BASE_MY_PAGE_URL("https://member-portal.example/member/mypage/app_access.aspx"),
        BASE_MY_PAGE_URL_G("https://member-portal.example/en/member/mypage/app_access.aspx"),
        BASE_PREP_SUPPORT_URL("https://member-portal.example/smart_app/menu_redirect.aspx"),
        BASE_PREP_SUPPORT_URL_G("https://member-portal.example/smart_app/menu_redirect.aspx"),
        /**
         * BASE_PREP_SUPPORT_URL, BASE_SAWAI_INFO_URL, BASE_SOC_GROUP_URL and their _G forms all
         * hold the same menu_redirect.aspx string. Code must tell them apart by constant, not by
         * comparing strings.
         */
        BASE_SAWAI_INFO_URL("https://member-portal.example/smart_app/menu_redirect.aspx"),
        BASE_SAWAI_INFO_URL_G("https://member-portal.example/smart_app/menu_redirect.aspx"),

        // 基本情報
        BASE_BASIC_INFO_URL("https://member-portal.example/member/medlink/basicinfo"),
        /**
         * The _G basic-info page adds "/en" after the host.
         */
        BASE_BASIC_INFO_URL_G("https://member-portal.example/en/member/medlink/basicinfo"),
        
        // 医療機関連携
        BASE_MEDICAL_CONSULTATION_INFO_URL("https://member-portal.example/member/medlink/interview"),
        /**
         * The _G consultation page adds "/en" after the host.
         */
        BASE_MEDICAL_CONSULTATION_INFO_URL_G("https://member-portal.example/en/member/medlink/interview"),
        
        // 在宅検査キット
        BASE_HOME_TESTKIT_DEMECAL_URL("https://member-portal.example/member/soc/demecal/access"),
        /**
         * The _G test-kit page adds "/en" after the host.
         */
        BASE_HOME_TESTKIT_DEMECAL_URL_G("https://member-portal.example/en/member/soc/demecal/access"),
        
        BASE_SmartOneClinic_URL("https://member-portal.example/member/soc/application/confirmterm"),
        /**
         * The _G clinic page adds "/en" after the host.
         */
        BASE_SmartOneClinic_URL_G("https://member-portal.example/en/member/soc/application/confirmterm"),
        BASE_IH_COMPANY_PROFILE("https://www.group-company.example/company/profile"),
        
        /**
         * The "#devices" fragment is never sent to the server. It only selects a position within
         * the page that the site returns.
         */
        BASE_LIST_LINK_DEVICE("https://www.pharma-partner.example/app/index#devices"),
        BASE_SOC_GROUP_URL("https://member-portal.example/smart_app/menu_redirect.aspx"),
        BASE_SOC_GROUP_URL_G("https://member-portal.example/smart_app/menu_redirect.aspx"),
        BASE_CHEERCLE_URL("https://member-portal.example/service/cheercle/access"),
        /**
         * The _G entry adds "/en" after the host.
         */
        BASE_CHEERCLE_URL_G("https://member-portal.example/en/service/cheercle/access"),

        /**サポート*/
        BASE_SUPPORT_URL("member-portal.example/smart/support/list.aspx"),
        /**
         * The support pair follows the same rule: list.aspx → list_g.aspx, with no scheme on
         * either value.
         */
        BASE_SUPPORT_URL_G("member-portal.example/smart/support/list_g.aspx"),

        /**データ受信URL */
        BASE_dalvaRen_NEWRECEIVE_URL2("member-portal.example/smart/SMT_DataReceive2.aspx"),

        /**デバイスID取得 URL */
        BASE_dalvaRen_GETDEVICEID_URL("member-portal.example/smart/CreateDeviceID.aspx"),

        /**データ送信URL */
        BASE_dalvaRen_NEWURL2("member-portal.example/smart/SMT_DataSend3.aspx"),

        /**オンライン会員IDパスワードチェックURL */
        BASE_dalvaRen_CHECK_IDPASS_URL("member-portal.example/smart/CheckIDPass.aspx"),
        /**
         * CheckIDPass2.aspx is a separate page from CheckIDPass.aspx, and the two constants are
         * not interchangeable.
         */
        BASE_dalvaRen_CHECK_IDPASS_URL2("member-portal.example/smart/CheckIDPass2.aspx"),

        /**データ取得URL*/
        BASE_dalvaRen_GET_DATA_URL("member-portal.example/smart/GetDataURL.aspx"),
        /**データ取り込み終了通知URL*/
        BASE_dalvaRen_END_GET_DATA_URL("member-portal.example/smart/EndGetData.aspx"),



        /**アプリログ収集URL*/
        BASE_dalvaRen_APPLOG_URL("member-portal.example/smart/AppLog.aspx"),

        /**お知らせ画像取得URL*/
        BASE_dalvaRen_GET_INFO_IMG_URL("member-portal.example/smart/GetInfoImg.aspx"),

        /**緊急時メッセージ取得URL*/
        BASE_dalvaRen_GET_EMG_INFO_URL("member-portal.example/smart/GetEmgInfo.aspx"),

        /**緊急時メッセージ確認通知URL*/
        BASE_dalvaRen_EMG_CHK_LOG_URL("member-portal.example/smart/EmgChkLog.aspx"),

        /**身体活動イベントデータ取得*/
        BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("member-portal.example/smart/GetActivitySetting.aspx"),

        /**身体活動イベントデータ登録*/
        BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("member-portal.example/smart/SetActivitySetting.aspx"),

        /**かかりつけ医療機関情報取得*/
        BASE_dalvaRen_MEDICAL_FACILITIES_URL("member-portal.example/smart/GetEtsuranData.aspx"),

        /**いいね通知*/
        BASE_dalvaRen_OISHI_KENKO_LOG_URL("member-portal.example/smart/OishiKenkoLog.aspx"),

        /**オンライン会員外部アプリ利用状況取得*/
        BASE_dalvaRen_EXT_APP_STATUS_URL("member-portal.example/smart/ExtAppStatus.aspx"),

        /**メニュー利用状況通知*/
        BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("member-portal.example/smart/SmartAppMenuStatus.aspx"),

        /**ビデオ通話利用状況通知 */
        BASE_dalvaRen_VIDEO_CALL_STATUS_URL("member-portal.example/smart/VideoCallStatus.aspx"),

        /**オンライン会員IDパスワードチェックURL */
        BASE_CarboListDl_CHECK_IDPASS_URL("member-portal.example/smart/CRB_CheckID.aspx"),

        /**カーボ学習機能パスワード変更URL */
        BASE_CarboListDl_UPDATE_PASS_URL("member-portal.example/smart/CRB_UpdatePass.aspx"),

        /**カーボリスト履歴アップロードURL */
        BASE_CarboListDl_UPLOAD_URL("member-portal.example/smart/CRB_Upload.aspx"),

        /**カーボリストダウンロードURL */
        BASE_CarboListDl_DOWNLOAD_URL("member-portal.example/smart/CRB_Download.aspx"),

        /**ドメイン振り分け用URL*/
        BASE_dalvaRen_CHECK_DOMAIN1("https://member-portal.example/smart/CheckDomain.aspx"),
        /**
         * This entry differs from CHECK_DOMAIN1 only by having no "/smart" segment, and it points
         * at the same page name one level up.
         */
        BASE_dalvaRen_CHECK_DOMAIN2("https://member-portal.example/CheckDomain.aspx"),
        /**対象ユーザ判定*/
        BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://member-portal.example/smart/CheckOishiKenko.aspx"),

        /** HID統計*/
        BASE_dalvaRen_HIDLOG_URL("member-portal.example/smart/HIDLog.aspx"),
        /** NFC統計*/
        BASE_dalvaRen_NFCLOG_URL("member-portal.example/smart/NFCLog.aspx"),
        /** BLE統計*/
        BASE_dalvaRen_BLELOG_URL("member-portal.example/smart/BLELog.aspx"),



        /**サポートテスト*/
        DEBUG_BASE_SUPPORT_URL("dev-portal.example/smart/support/list.aspx"),
        /**
         * The DEBUG_ block repeats the production dalvaRen and carbo-list paths on the dev-portal
         * host with the same page names. For example, BASE_dalvaRen_APPLOG_URL
         * "member-portal.example/smart/AppLog.aspx" pairs with
         * "dev-portal.example/smart/AppLog.aspx". Keep the two blocks in step when a path changes.
         */
        DEBUG_BASE_SUPPORT_URL_G("dev-portal.example/smart/support/list_g.aspx"),

        /**データ受信URL */
        DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("dev-portal.example/smart/SMT_DataReceive2.aspx"),

        /**デバイスID取得 URL */
        DEBUG_BASE_dalvaRen_GETDEVICEID_URL("dev-portal.example/smart/CreateDeviceID.aspx"),

        /**データ送信URL */
        DEBUG_BASE_dalvaRen_NEWURL2("dev-portal.example/smart/SMT_DataSend3.aspx"),
        /**オンライン会員IDパスワードチェックURL */
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("dev-portal.example/smart/CheckIDPass.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("dev-portal.example/smart/CheckIDPass2.aspx"),


        /**データ取得URL*/
        DEBUG_BASE_dalvaRen_GET_DATA_URL("dev-portal.example/smart/GetDataURL.aspx"),
        /**データ取り込み終了通知URL*/
        DEBUG_BASE_dalvaRen_END_GET_DATA_URL("dev-portal.example/smart/EndGetData.aspx"),

        /**アプリログ収集URL*/
        DEBUG_BASE_dalvaRen_APPLOG_URL("dev-portal.example/smart/AppLog.aspx"),

        /**お知らせ画像取得URL*/
        DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL("dev-portal.example/smart/GetInfoImg.aspx"),

        /**緊急時メッセージ取得URL*/
        DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL("dev-portal.example/smart/GetEmgInfo.aspx"),

        /**緊急時メッセージ確認通知URL*/
        DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL("dev-portal.example/smart/EmgChkLog.aspx"),

        /**身体活動イベントデータ取得*/
        DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("dev-portal.example/smart/GetActivitySetting.aspx"),

        /**身体活動イベントデータ登録*/
        DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("dev-portal.example/smart/SetActivitySetting.aspx"),

        /**かかりつけ医療機関情報取得*/
        DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL("dev-portal.example/smart/GetEtsuranData.aspx"),

        /**いいね通知*/
        DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL("dev-portal.example/smart/OishiKenkoLog.aspx"),

        /**オンライン会員外部アプリ利用状況取得*/
        DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("dev-portal.example/smart/ExtAppStatus.aspx"),

        /**メニュー利用状況通知 */
        DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("dev-portal.example/smart/SmartAppMenuStatus.aspx"),

        /**ビデオ通話利用状況通知 */
        DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("dev-portal.example/smart/VideoCallStatus.aspx"),

        /**オンライン会員IDパスワードチェックURL */
        DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("dev-portal.example/smart/CRB_CheckID.aspx"),

        /**カーボ学習機能パスワード変更URL */
        DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("dev-portal.example/smart/CRB_UpdatePass.aspx"),

        /**カーボリスト履歴アップロードURL */
        DEBUG_BASE_CarboListDl_UPLOAD_URL("dev-portal.example/smart/CRB_Upload.aspx"),

        /**カーボリストダウンロードURL */
        DEBUG_BASE_CarboListDl_DOWNLOAD_URL("dev-portal.example/smart/CRB_Download.aspx"),

        /**ドメイン振り分け用URL*/
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://cloud.dev-portal.example/smart/CheckDomain.aspx"),
        /**
         * Both debug domain-check entries hold the same "/smart/CheckDomain.aspx" string, so
         * selecting either one reaches the same page.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.dev-portal.example/smart/CheckDomain.aspx"),
        /**対象ユーザ判定*/
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.dev-portal.example/smart/CheckOishiKenko.aspx"),

        /** HID統計*/
        DEBUG_BASE_dalvaRen_HIDLOG_URL("dev-portal.example/smart/HIDLog.aspx"),

        DEBUG_BASE_dalvaRen_NFCLOG_URL("dev-portal.example/smart/NFCLog.aspx"),

        DEBUG_BASE_dalvaRen_BLELOG_URL("dev-portal.example/smart/BLELog.aspx"),


// User
        /*User Entry*/
        BASE_USER_ENTRY("https://member-portal.example/api/1.0/user/regist"),
        /*User Login*/
        BASE_USER_LOGIN("https://member-portal.example/api/1.0/user/login"),
        /*User Send Code*/
        BASE_USER_SEND_CODE("https://member-portal.example/api/1.0/user/authcode"),
        /*User Update*/
        BASE_USER_UPDATE("https://member-portal.example/api/1.0/user/update"),
        /*User Get*/
        BASE_USER_GET("https://member-portal.example/api/1.0/user"),
        /*User Update Pass*/
        BASE_UPDATE_PASS("https://member-portal.example/api/1.0/user/update_pass"),
        /*User Update Mail*/
        BASE_UPDATE_MAIL("https://member-portal.example/api/1.0/user/update_mail"),
        /*User Deleate*/
        BASE_USER_DELEATE("https://member-portal.example/api/1.0/user/delete"),

        /*医療機関一括取得*/
        BASE_MEDICAL_ALL_GET("https://member-portal.example/api/1.0/user/shisetsu/list"),
        /*医療機関一件取得*/
        BASE_MEDICAL_GET("https://member-portal.example/api/1.0/shisetsu/"),
        /*Medical Entry*/
        BASE_MEDICAL_ENTRY("https://member-portal.example/api/1.0/user/shisetsu/regist"),
        /*Medical Deleate*/
        BASE_MEDICAL_DELEATE("https://member-portal.example/api/1.0/user/shisetsu/delete"),

        /*Medical Group*/
        BASE_MEDICAL_GROUP_MEDICAL("https://member-portal.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        /*Medical Group Register*/
        BASE_MEDICAL_GROUP_REGISTER("https://member-portal.example/api/1.0/soc/regist"),


        // Mediw3 医療機関コメント一覧
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST("https://member-portal.example/member/medlink/medinst?_cd="),
        // Mediw3 医療機関コメント一覧(英語対応)
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("https://member-portal.example/en/member/medlink/medinst?_cd="),
        // Mediw3 医療機関コメント詳細
        BASE_MEDICAL_INSTITUTION_COMMENT("https://member-portal.example/member/medlink/comment?_cd="),
        // Mediw3 検査書類
        BASE_MEDICAL_INSPECTION_DOCUMENTS("https://member-portal.example/member/medlink/kensa_file.aspx?_cd="),
        // Mediw3 検査書類(英語対応)
        BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://member-portal.example/en/member/medlink/kensa_file.aspx?_cd="),
        // Mediw3 Members Viewer
        BASE_MEMBER_VIEWER_LIST("https://member-portal.example/member/viewer/list?_cd="),
        // Mediw3 Members Viewer(英語対応)
        BASE_MEMBER_VIEWER_LIST_G("https://member-portal.example/en/member/viewer/list?_cd="),
        /*Clinical Inspection base value*/
        BASE_CLINICAL_INSPECTION_BASE_VALUE("https://member-portal.example/api/1.0/inspection/base_value"),

        // Mediw3 医療機関共有
        BASE_MEDICAL_SHARE("https://member-portal.example/member/medlink/share_medinst.aspx?_cd="),
        // Mediw3 医療機関共有(英語対応)
        BASE_MEDICAL_SHARE_G("https://member-portal.example/en/member/medlink/share_medinst.aspx?_cd="),
        /*User Entry*/
        DEBUG_BASE_USER_ENTRY("http://dev-portal.example/api/1.0/user/regist"),
        /*認証コード送信*/
        DEBUG_BASE_USER_SEND_CODE("http://dev-portal.example/api/1.0/user/authcode"),
        /*User Login*/
        DEBUG_BASE_USER_LOGIN("http://dev-portal.example/api/1.0/user/login"),
        /*User Update*/
        DEBUG_BASE_USER_UPDATE("http://dev-portal.example/api/1.0/user/update"),
        /*User Update Pass*/
        DEBUG_BASE_UPDATE_PASS("http://dev-portal.example/api/1.0/user/update_pass"),
        /*User Update Mail*/
        DEBUG_BASE_UPDATE_MAIL("http://dev-portal.example/api/1.0/user/update_mail"),
        /*User Get*/
        DEBUG_BASE_USER_GET("http://dev-portal.example/api/1.0/user"),
        /*User Delete*/
        DEBUG_BASE_USER_DELEATE("http://dev-portal.example/api/1.0/user/delete"),

        /*Medical Get All*/
        DEBUG_BASE_MEDICAL_ALL_GET("http://dev-portal.example/api/1.0/user/shisetsu/list"),
        /*Medical Get*/
        DEBUG_BASE_MEDICAL_GET("http://dev-portal.example/api/1.0/shisetsu/"),
        /*Medical Entry*/
        DEBUG_BASE_MEDICAL_ENTRY("http://dev-portal.example/api/1.0/user/shisetsu/regist"),
        /*Medical Delete*/
        DEBUG_BASE_MEDICAL_DELEATE("http://dev-portal.example/api/1.0/user/shisetsu/delete"),

        /*Medical Group*/
        DEBUG_BASE_MEDICAL_GROUP_MEDICAL("http://dev-portal.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        /*Medical Group Register*/
        DEBUG_BASE_MEDICAL_GROUP_REGISTER("http://dev-portal.example/api/1.0/soc/regist"),

        // Mediw3 医療機関コメント一覧
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST("http://dev-portal.example/member/medlink/medinst?_cd="),
        // Mediw3 医療機関コメント一覧(英語対応)
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("http://dev-portal.example/en/member/medlink/medinst?_cd="),
        // Mediw3 医療機関コメント詳細
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT("http://dev-portal.example/member/medlink/comment?_cd="),
        // Mediw3 検査書類
        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS("https://uhwtest.member-portal.example/member/medlink/kensa_file.aspx?_cd="),
        // Mediw3 検査書類(英語対応)
        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://uhwtest.member-portal.example/en/member/medlink/kensa_file.aspx?_cd="),

        // Mediw3 Member Viewer
        DEBUG_BASE_MEMBER_VIEWER_LIST("https://uhwtest.member-portal.example/member/viewer/list?_cd="),
        // Mediw3 Member Viewer(英語対応)
        DEBUG_BASE_MEMBER_VIEWER_LIST_G("https://uhwtest.member-portal.example/en/member/viewer/list?_cd="),
        /*Clinical Inspection base value*/
        DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE("http://dev-portal.example/api/1.0/inspection/base_value"),

        // Mediw3 医療機関共有
        DEBUG_BASE_MEDICAL_SHARE("https://uhwtest.member-portal.example/member/medlink/share_medinst.aspx?_cd="),
        // Mediw3 医療機関共有(英語対応)
        DEBUG_BASE_MEDICAL_SHARE_G("https://uhwtest.member-portal.example/en/member/medlink/share_medinst.aspx?_cd="),
        /**定期購入の解約方法 */
        BASE_CANCELLATION_OF_SUBSCRIPTION_URL("https://support.google.com/googleplay/answer/7018481?hl=ja&co=GENIE.Platform%3DAndroid"),
        /**
         * The semicolon after this last constant ends the constant list and must stay before the
         * field and constructor. New constants go above this line, separated by commas. This _G
         * entry differs from the one above only by dropping "hl=ja", which leaves the page
         * language to the help site.
         */
        BASE_CANCELLATION_OF_SUBSCRIPTION_URL_G("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid");

        /**
         * The field is final and is assigned only in the constructor, so each constant's string
         * cannot change after class loading.
         */
        private final String value;

        /**
         * Enum constructors are always private. The JVM calls this one once per constant, in
         * declaration order, during class initialisation.
         */
        private ServiceUrl(String value){
            this.value = value;
        }
    }
}
