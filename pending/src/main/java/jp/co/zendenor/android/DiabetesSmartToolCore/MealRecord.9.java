package jp.co.zendenor.android.DiabetesSmartToolCore;

/**
 * Going by the code, this class holds no per-instance state, only two nested enums and one static
 * flag.
 */
public class MealRecord {

    /**
     * Values come only from the constants listed in the body; none are listed before the
     * semicolon, so values() returns an empty array. valueOf(String) throws
     * IllegalArgumentException for any name.
     */
    public enum ServiceUrl
    {
        /**
         * This semicolon ends the constant list. It is required here because fields and methods
         * follow in the same enum body.
         */
        ;

        /**
         * Public and final, so callers may read the field directly or use getValue(); both return
         * the same reference.
         */
        public final String value;

        /**
         * Runs only for constants declared in this enum. Enum constructors cannot be called from
         * outside.
         */
        ServiceUrl (String value) {
            this.value = value;
        }

        /**
         * Declared final, so the method cannot be overridden; it returns the field unchanged.
         */
        public final String getValue() {
            return this.value;
        }
    }

    /**
     * サーバーのURL列挙クラス
     */
    public enum ServerUrl {

              /** ヘルプ（FAQ） */
        BASE_FAQ_URL("")
            ,/** ヘルプ（FAQ） */
        BASE_FAQ_URL_G("")
            ,/** お問い合わせ */
        /**
         * Both inquiry constants hold the identical string. Choosing either one opens the same
         * page, but editing one does not change the other.
         */
        BASE_INQUIRY_URL("https://www.pharma-vendor.example/saludi/#contact")
            ,/** お問い合わせ */
        BASE_INQUIRY_URL_G("https://www.pharma-vendor.example/saludi/#contact")
            ,/** フェイスブック */
        BASE_FACEBOOK_URL("")
            ,/** ウィジェットウォーク */
        BASE_WIDGET_WALK_URL("")
            ,/** バージョン情報 */
        BASE_VERSION_INFO_URL("")
            ,/** バージョン情報 */
        BASE_VERSION_INFO_URL_G("")
            ,/** プライバシーポリシー */
        /**
         * Same string as the _G constant below, kept as two separate entries.
         */
        BASE_PRIVACY_POLICY_URL("https://www.pharma-vendor.example/saludi/privacy")
            ,/** プライバシーポリシー */
        BASE_PRIVACY_POLICY_URL_G("https://www.pharma-vendor.example/saludi/privacy")
            ,/** WeCheck情報 */
        BASE_WECHECK_INFO_URL("")
            ,/** WeCheck情報（英語版） */
        BASE_WECHECK_INFO_URL_EN("")
            ,/** 利用規約 */
        /**
         * Same string as the _G constant below. A change to the terms address has to be made in
         * both.
         */
        BASE_TERMS_OF_SERVICE_URL("https://www.pharma-vendor.example/saludi/terms")
            ,/** 利用規約 */
        BASE_TERMS_OF_SERVICE_URL_G("https://www.pharma-vendor.example/saludi/terms")
            ,/** 体重データ登録 */
        BASE_TANITA_SET_WEIGHT_URL("")
            ,/** 血圧データ登録 */
        BASE_TANITA_SET_BLOOD_PRESSURE_URL("")
            ,/** 連携データ削除 */
        BASE_TANITA_DEL_URL("")
            ,/** データ更新情報取得 */
        BASE_TANITA_UPDATE_URL("")

            //検査ガイド
            ,/** 検査ガイド */
        /**
         * The English variant below follows the same rule, with "/en" inserted right after the
         * host.
         */
        BASE_CLINICAL_INSPECTION_GUIDE( "https://care-portal.example/member/clinical/data/inspection_guide.html" )
            ,/** 検査ガイド（英語版） */
        BASE_CLINICAL_INSPECTION_GUIDE_G( "https://care-portal.example/en/member/clinical/data/inspection_guide.html" )

            //A&D連携用
            /** 体重測定情報追加 */
        ,BASE_AANDD_SET_WEIGHT_URL("https://staging.care-portal.example/smart_app/set_weight.aspx")
            /** 血圧測定情報追加画面URL */
        ,BASE_AANDD_SET_BLOODPRESS_URL( "https://staging.care-portal.example/smart_app/set_bloodpress.aspx" )
            /** 体温測定情報追加画面URL */
        ,BASE_AANDD_SET_TEMPERATURE_URL( "https://staging.care-portal.example/smart_app/set_temperature.aspx" )
            /** 血糖値測定値追加URL */
        ,BASE_AANDD_SET_GLUCOSE_URL( "https://staging.care-portal.example/smart_app/set_glucose.aspx" )
            /** 連携削除URL */
        ,BASE_AANDD_DEL_URL( "https://staging.care-portal.example/smart/DeleteExternalLink.aspx" )
            /** データ更新情報URL */
            ,BASE_AANDD_UPDATE_URL( "https://staging.care-portal.example/smart/GetAllExternalLinkSetting.aspx")

            /** SPA_JWT */
        ,BASE_SPA_JWT_URL          ("https://web.dev.care-portal.example")

            // プッシュ通知
            /** デバイス登録URL */
            ,BASE_PUSH_DEVICE_REGIST ("https://staging.care-portal.example/api/pn/saludi/1.0/device/regist")

            /** デバイス確認URL */
        ,BASE_PUSH_DEVICE_CONFIRM ("https://staging.care-portal.example/api/pn/saludi/1.0/device/confirm")

            /**　ユーザー情報URL */
            ,BASE_API_USER_INFO ("https://staging.care-portal.example/api/1.0/user")
            ,/** dalvaRen 登録URL */
        /**
         * Only a scheme and host, with no path, unlike the other dalvaRen entries.
         */
        BASE_dalvaRen_ENTRY_URL ("https://care-portal.example")

        ,/** dalvaRen アクティビティ設定URL */
        BASE_dalvaRen_SET_ACTIVITY_URL("https://staging.care-portal.example/smart_app/set_activity2.aspx")

        ,/** dalvaRen 閲覧設定URL */
        BASE_dalvaRen_SET_ETSURAN_URL("https://staging.care-portal.example/smart_app/set_etsuran.aspx")

        ,/** 会員規約のURL */
        /**
         * The _EN constant below holds the identical string. Both must be edited together if the
         * policy address changes.
         */
        BASE_dalvaRen_KAIIN_POLICY_URL ("https://care-portal.example/policy/kaiin.htm"),
        BASE_dalvaRen_KAIIN_POLICY_URL_EN ("https://care-portal.example/policy/kaiin.htm"),

        //デモ用URL
        /** dalvaRen デモデータURL */
        BASE_dalvaRen_DEMO_URL ("https://staging.care-portal.example/Android/dalvaRen_testData/dummyData.db")
            ,/** dalvaRen デモ歩行データURL */
        /**
         * The demo walk data entry sits next to the demo data entry above, and both are fetched
         * from the same test-data directory.
         */
        BASE_dalvaRen_DEMO_WALK_URL ("https://staging.care-portal.example/Android//dalvaRen_testData/dummyWalkData.db")

            /** ヘルプ 血糖値測定器サポートページ URL（1830） */
        ,BASE_HID_LIST_URL_1830 ("staging.care-portal.example/support/android/hid/list.aspx")
            /** ヘルプ 血糖値測定器サポートページ URL（1830_G） */
        ,BASE_HID_LIST_URL_1830_G("staging.care-portal.example/support/android/hid/list_g.aspx")
            /** ヘルプ 血糖値測定器サポートページ URL（7510） */
        ,BASE_HID_LIST_URL_7510 ("staging.care-portal.example/support/android/hid/gt7510/list.aspx")
            /** ヘルプ 血糖値測定器サポートページ URL（7510_G） */
        ,BASE_HID_LIST_URL_7510_G ("staging.care-portal.example/support/android/hid/gt7510/list_g.aspx")
            /** ヘルプ 血糖値測定器サポートページ NFC用 */
        ,BASE_NFC_LIST_URL ("staging.care-portal.example/support/android/nfc/list.aspx")
            /** ヘルプ 血糖値測定器サポートページ NFC用（_G） */
        ,BASE_NFC_LIST_URL_G ("staging.care-portal.example/support/android/nfc/list_g.aspx")
            /** ヘルプ 血糖値測定器サポートページ BLE用 URL（1830） */
        ,BASE_BLE_LIST_URL_1830 ("staging.care-portal.example/support/android/bt/list.aspx")
            /** ヘルプ 血糖値測定器サポートページ BLE用 URL（1830_G） */
        ,BASE_BLE_LIST_URL_1830_G ("staging.care-portal.example/support/android/bt/list_g.aspx")
            /** ヘルプ 血糖値測定器サポートページ BLE用 URL（7510） */
        ,BASE_BLE_LIST_URL_7510 ("staging.care-portal.example/support/android/bt/gt7510/list.aspx")
            /** ヘルプ 血糖値測定器サポートページ BLE用 URL（7510_G） */
        ,BASE_BLE_LIST_URL_7510_G ("staging.care-portal.example/support/android/bt/gt7510/list_g.aspx")

            /** ヘルプ 血糖値測定編　トラブル時 URL */
        , BASE_BLE_TROUBLE_URL ("")
            /** ヘルプ 血糖値測定編　トラブル時 URL（_G） */
        , BASE_BLE_TROUBLE_URL_G ("")

            /** ヘルプ 血糖値測定動画リスト URL */
            , BASE_BLE_MOVIE_URL ("")
            /** ヘルプ 血糖値測定動画リスト URL（_G） */
        , BASE_BLE_MOVIE_URL_G ("")

            /* コラボ設定用URL */
        ,BASE_dalvaRen_fno_COLLABO_URL ("")

            // インシュリン登録用URL
            /* インシュリンマスタ取得用URL */
        , BASE_INSULIN_GET_URL ("https://staging.care-portal.example/medicine/master/insulinMaster.db")

            /* 薬剤名取得用URL */
         ,BASE_Medicine_GET_URL ("https://staging.care-portal.example/medicine/medicinenames.aspx")

           // 対話機能関連URL
            /** 通知用URL */
        ,BASE_dalvaRen_CHAT_NOTIFICATION_URL("")

            /** 通知用URL（_G） */
        ,BASE_dalvaRen_CHAT_NOTIFICATION_URL_G("")

            /** コメント状態取得用URL */
        ,BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL("")

            /** パスワード再設定URL */
        ,BASE_SmartOneHealth_User_PassReset ( "https://staging.care-portal.example/member/user/send_pass.aspx")

        ,/** ヘルプMenu(ログイン)/My Page用リンク */
        /**
         * The _G variant is this URL with "/en" inserted after the host. For example,
         * ".../member/mypage/app_access.aspx" becomes ".../en/member/mypage/app_access.aspx".
         */
        BASE_MY_PAGE_URL("https://staging.care-portal.example/member/mypage/app_access.aspx")
            ,/** ヘルプMenu(ログイン)/My Page用リンク(英語版) */
        BASE_MY_PAGE_URL_G("https://staging.care-portal.example/en/member/mypage/app_access.aspx")

            /* Prep Support */
        ,BASE_PREP_SUPPORT_URL("https://staging.care-portal.example/smart_app/menu_redirect.aspx")
            ,BASE_PREP_SUPPORT_URL_G("https://staging.care-portal.example/smart_app/menu_redirect.aspx")

            /* インフォメーション */
        ,BASE_SAWAI_INFO_URL("https://staging.care-portal.example/smart_app/menu_redirect.aspx")
            ,BASE_SAWAI_INFO_URL_G("https://staging.care-portal.example/smart_app/menu_redirect.aspx")

            /* 基本情報 */
            ,BASE_BASIC_INFO_URL("https://staging.care-portal.example/member/medlink/basicinfo")
            ,BASE_BASIC_INFO_URL_G("https://staging.care-portal.example/en/member/medlink/basicinfo")

            /* 医療相談情報 */
            ,BASE_MEDICAL_CONSULTATION_INFO_URL("https://staging.care-portal.example/member/medlink/interview")
            ,BASE_MEDICAL_CONSULTATION_INFO_URL_G("https://staging.care-portal.example/en/member/medlink/interview")

            /* HomeTestKits*/
        ,BASE_HOME_TESTKIT_DEMECAL_URL("https://staging.care-portal.example/member/soc/demecal/access")
            ,BASE_HOME_TESTKIT_DEMECAL_URL_G("https://staging.care-portal.example/en/member/soc/demecal/access")

            /* SmartOneClinic */
        ,BASE_SmartOneClinic_URL("https://staging.care-portal.example/member/soc/application/confirmterm")
            ,BASE_SmartOneClinic_URL_G("https://staging.care-portal.example/en/member/soc/application/confirmterm")

            /* Information */
        ,BASE_IH_COMPANY_PROFILE ( "https://www.corporate-site.example/company/profile")
            ,BASE_LIST_LINK_DEVICE ( "https://www.pharma-vendor.example/saludi/index#devices")

            // Product/Service
            /* SOCグループ */
        ,BASE_SOC_GROUP_URL("https://care-portal.example/smart_app/menu_redirect.aspx")
            ,BASE_SOC_GROUP_URL_G("https://care-portal.example/smart_app/menu_redirect.aspx")

            /* Cheercle */
        ,BASE_CHEERCLE_URL("https://staging.care-portal.example/service/cheercle/access")
            ,BASE_CHEERCLE_URL_G("https://staging.care-portal.example/en/service/cheercle/access")

            /** サポート */
        ,BASE_SUPPORT_URL ( "staging.care-portal.example/smart/support/list.aspx")

            /** サポート */
        ,BASE_SUPPORT_URL_G ( "staging.care-portal.example/smart/support/list_g.aspx")

            /** dalvaRen データ受信URL */
        ,BASE_dalvaRen_NEWRECEIVE_URL2("staging.care-portal.example/smart/SMT_DataReceive2.aspx")

            /** dalvaRen デバイスID作成URL */
            ,BASE_dalvaRen_GETDEVICEID_URL( "staging.care-portal.example/smart/CreateDeviceID.aspx")

            /** dalvaRen データ送信URL */
        ,BASE_dalvaRen_NEWURL2("staging.care-portal.example/smart/SMT_DataSend3.aspx")

            /** dalvaRen ID/パスワード確認URL */
        ,BASE_dalvaRen_CHECK_IDPASS_URL("staging.care-portal.example/smart/CheckIDPass.aspx")

            /** dalvaRen ID/パスワード確認URL2 */
        ,BASE_dalvaRen_CHECK_IDPASS_URL2("staging.care-portal.example/smart/CheckIDPass2.aspx")
            /** dalvaRen データ取得URL */
        ,BASE_dalvaRen_GET_DATA_URL ( "staging.care-portal.example/smart/GetDataURL.aspx")

            /** dalvaRen データ取得終了URL */
            ,BASE_dalvaRen_END_GET_DATA_URL ( "staging.care-portal.example/smart/EndGetData.aspx")

            /**　dalvaRen ログ送信URL */
            ,BASE_dalvaRen_APPLOG_URL ( "staging.care-portal.example/smart/AppLog.aspx")

            /** dalvaRen 情報画像取得URL */
        ,BASE_dalvaRen_GET_INFO_IMG_URL ( "staging.care-portal.example/smart/GetInfoImg.aspx")

            /** dalvaRen 緊急安全情報取得URL */
        ,BASE_dalvaRen_GET_EMG_INFO_URL ( "staging.care-portal.example/smart/GetEmgInfo.aspx")

          /** dalvaRen 緊急安全情報取得確認ログURL */
            ,BASE_dalvaRen_EMG_CHK_LOG_URL ( "staging.care-portal.example/smart/EmgChkLog.aspx")

            /** dalvaRen アクティビティ設定取得URL */
          ,BASE_dalvaRen_GET_ACTIVITY_SETTING_URL ( "staging.care-portal.example/smart/GetActivitySetting.aspx")

            /** dalvaRen アクティビティ設定URL */
          ,BASE_dalvaRen_SET_ACTIVITY_SETTING_URL ( "staging.care-portal.example/smart/SetActivitySetting.aspx")

            /** dalvaRen 閲覧データ取得URL */
            ,BASE_dalvaRen_MEDICAL_FACILITIES_URL ( "staging.care-portal.example/smart/GetEtsuranData.aspx")

            /** dalvaRen おいしい健康ログURL */
            ,BASE_dalvaRen_OISHI_KENKO_LOG_URL ( "staging.care-portal.example/smart/OishiKenkoLog.aspx")

            /** dalvaRen 外部アプリ連携状況URL */
            ,BASE_dalvaRen_EXT_APP_STATUS_URL ( "staging.care-portal.example/smart/ExtAppStatus.aspx")

            /** スマートアプリメニュー状態URL */
            ,BASE_dalvaRen_SMART_APP_MENU_STATUS_URL ( "staging.care-portal.example/smart/SmartAppMenuStatus.aspx")

            /** dalvaRen ビデオ通話状態URL */
          ,BASE_dalvaRen_VIDEO_CALL_STATUS_URL ( "staging.care-portal.example/smart/VideoCallStatus.aspx")

            /** ID確認用URL */
          ,BASE_CarboListDl_CHECK_IDPASS_URL ( "staging.care-portal.example/smart/CRB_CheckID.aspx")

            /** パスワード変更用URL */
          ,BASE_CarboListDl_UPDATE_PASS_URL ( "staging.care-portal.example/smart/CRB_UpdatePass.aspx")

            /** アップロード用URL */
          ,BASE_CarboListDl_UPLOAD_URL ( "staging.care-portal.example/smart/CRB_Upload.aspx")

            /** ダウンロード用URL */
          ,BASE_CarboListDl_DOWNLOAD_URL ( "staging.care-portal.example/smart/CRB_Download.aspx")

            /** dalvaRen 正常に接続出来るドメインかどうかを調べるURL */
        ,BASE_dalvaRen_CHECK_DOMAIN1("https://staging.care-portal.example/smart/CheckDomain.aspx")
            /** dalvaRen 正常に接続出来るドメインかどうかを調べるURL2 */
        ,BASE_dalvaRen_CHECK_DOMAIN2("https://staging.care-portal.example/CheckDomain.aspx")

            /** dalvaRen おいしい健康 正常に接続出来るドメインかどうかを調べるURL */
        ,BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://staging.care-portal.example/smart/CheckOishiKenko.aspx")

            /** dalvaRen HIDログURL　*/
        ,BASE_dalvaRen_HIDLOG_URL("staging.care-portal.example/smart/HIDLog.aspx")

            /** dalvaRen NFCログURL　*/
            ,BASE_dalvaRen_NFCLOG_URL("staging.care-portal.example/smart/NFCLog.aspx")

            /** dalvaRen BLEログURL */
          ,BASE_dalvaRen_BLELOG_URL("staging.care-portal.example/smart/BLELog.aspx")


            //デバッグ用
            ,/** サポート */
        DEBUG_BASE_SUPPORT_URL ("dev-server.example/smart/support/list.aspx")
            ,/** サポート */
        DEBUG_BASE_SUPPORT_URL_G("dev-server.example/smart/support/list_g.aspx")
            ,/** dalvaRen データ受信URL */
        /**
         * The constants that follow are declared in the same order as their BASE_ counterparts,
         * which keeps each pair easy to compare side by side.
         */
        DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("dev-server.example/smart/SMT_DataReceive2.aspx")
            ,DEBUG_BASE_dalvaRen_GETDEVICEID_URL("dev-server.example/smart/CreateDeviceID.aspx")/**dalvaRen データ送信URL */
        ,DEBUG_BASE_dalvaRen_NEWURL2("dev-server.example/smart/SMT_DataSend3.aspx")
            ,/**dalvaRen ID/パスワード確認URL */
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("dev-server.example/smart/CheckIDPass.aspx")
            , /**dalvaRen ID/パスワード確認URL2 */
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("dev-server.example/smart/CheckIDPass2.aspx")
            ,/**dalvaRen データ取得URL */
        DEBUG_BASE_dalvaRen_GET_DATA_URL ( "dev-server.example/smart/GetDataURL.aspx")
            /** dalvaRen データ取得終了URL */
            ,DEBUG_BASE_dalvaRen_END_GET_DATA_URL ( "dev-server.example/smart/EndGetData.aspx")
            /**　dalvaRen ログ送信URL */
            ,DEBUG_BASE_dalvaRen_APPLOG_URL ( "dev-server.example/smart/AppLog.aspx")
            ,/**　dalvaRen 情報画像取得URL */
        DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL ( "dev-server.example/smart/GetInfoImg.aspx")
            ,/**　dalvaRen 緊急安全情報取得URL */
        DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL ( "dev-server.example/smart/GetEmgInfo.aspx")
            /**　dalvaRen 緊急安全情報取得確認ログURL */
         ,DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL ( "dev-server.example/smart/EmgChkLog.aspx")
            /**　dalvaRen アクティビティ設定取得URL */
            ,DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL ( "dev-server.example/smart/GetActivitySetting.aspx")
            /**　dalvaRen アクティビティ設定セットURL */
          ,DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL ( "dev-server.example/smart/SetActivitySetting.aspx")
            /**　dalvaRen 閲覧データ取得URL */
            ,DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL ( "dev-server.example/smart/GetEtsuranData.aspx")
            /**　dalvaRen おいしい健康ログURL */
            ,DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL ( "dev-server.example/smart/OishiKenkoLog.aspx")
            /**　dalvaRen 外部アプリ連携状況URL */
            ,DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL ( "dev-server.example/smart/ExtAppStatus.aspx")
            /**　スマートアプリメニュー状態URL */
            ,DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL ( "dev-server.example/smart/SmartAppMenuStatus.aspx")
            /**　dalvaRen ビデオ通話状態URL */
            ,DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL ( "dev-server.example/smart/VideoCallStatus.aspx")
            /**　ID確認用URL */
          ,DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL ( "dev-server.example/smart/CRB_CheckID.aspx")
            /**　パスワード変更用URL */
            ,DEBUG_BASE_CarboListDl_UPDATE_PASS_URL ( "dev-server.example/smart/CRB_UpdatePass.aspx")
            /**　アップロード用URL */
          ,DEBUG_BASE_CarboListDl_UPLOAD_URL ( "dev-server.example/smart/CRB_Upload.aspx")
            /**　ダウンロード用URL */
            ,DEBUG_BASE_CarboListDl_DOWNLOAD_URL ( "dev-server.example/smart/CRB_Download.aspx")
            ,/** dalvaRen 正常に接続出来るドメインかどうかを調べるURL */
        /**
         * Unlike the DEBUG_ values above it, this one carries its own scheme and a different host
         * prefix, so it can be used as an absolute URL directly.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://cloud.dev-server.example/smart/CheckDomain.aspx")
            ,/** dalvaRen 正常に接続出来るドメインかどうかを調べるURL2 */
        /**
         * Holds the same string as DEBUG_BASE_dalvaRen_CHECK_DOMAIN1, so a check against either
         * constant reaches a single endpoint. The BASE_ pair has two different paths.
         */
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.dev-server.example/smart/CheckDomain.aspx")
            /** dalvaRen おいしい健康 正常に接続出来るドメインかどうかを調べるURL */
            ,DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.dev-server.example/smart/CheckOishiKenko.aspx")
            ,/** dalvaRen HIDログURL */
        /**
         * Like the other DEBUG_ log URLs, this has no scheme and must be prefixed before it is
         * used as a URL.
         */
        DEBUG_BASE_dalvaRen_HIDLOG_URL("dev-server.example/smart/HIDLog.aspx")
            /** dalvaRen NFCログURL */
            ,DEBUG_BASE_dalvaRen_NFCLOG_URL("dev-server.example/smart/NFCLog.aspx")
            /** dalvaRen BLEログURL */
            ,DEBUG_BASE_dalvaRen_BLELOG_URL("dev-server.example/smart/BLELog.aspx")

            /** アカウント作成URL */
        ,BASE_USER_ENTRY                    ("https://staging.care-portal.example/api/1.0/user/regist")
            ,BASE_USER_LOGIN                    ("https://staging.care-portal.example/api/1.0/user/login")
            /** メールアドレス認証コード送信URL*/
            ,BASE_USER_SEND_CODE                    ("https://staging.care-portal.example/api/1.0/user/authcode")
            /** 登録情報修正URL */
            ,BASE_USER_UPDATE                   ("https://staging.care-portal.example/api/1.0/user/update")
            /** ユーザー情報取得URL */
            ,BASE_USER_GET                      ("https://staging.care-portal.example/api/1.0/user")
            /** パスワード変更URL */
            ,BASE_UPDATE_PASS                   ("https://staging.care-portal.example/api/1.0/user/update_pass")
            /** メールアドレス変更URL */
            ,BASE_UPDATE_MAIL                   ("https://staging.care-portal.example/api/1.0/user/update_mail")

            /** 退会URL */
            ,BASE_USER_DELEATE                  ("https://staging.care-portal.example/api/1.0/user/delete")
            /** 受診医療機関情報取得URL */
            ,BASE_MEDICAL_ALL_GET               ("https://staging.care-portal.example/api/1.0/user/shisetsu/list")
            /** 受診医療機関情報個別取得URL */
            ,BASE_MEDICAL_GET                   ("https://staging.care-portal.example/api/1.0/shisetsu/")
            /** 受診医療機関登録URL */
            ,BASE_MEDICAL_ENTRY                 ("https://staging.care-portal.example/api/1.0/user/shisetsu/regist")
            /** 受診医療機関解除URL */
            ,BASE_MEDICAL_DELEATE               ("https://staging.care-portal.example/api/1.0/user/shisetsu/delete")
            /** グループメディカル登録_グループ医療機関一覧URL */
            ,BASE_MEDICAL_GROUP_MEDICAL         ("https://staging.care-portal.example/api/1.0/soc/{corpprate_code}/shisetsu")
            /** グループメディカル登録URL */
            ,BASE_MEDICAL_GROUP_REGISTER        ("https://staging.care-portal.example/api/1.0/soc/regist")
            /** 医療機関コメント一覧WebView URL */
            ,BASE_MEDICAL_INSTITUTION_COMMENT_LIST("https://staging.care-portal.example/member/medlink/medinst?_cd=")
            /** 医療機関コメント一覧WebView URL(英語版) */
            ,BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("https://staging.care-portal.example/en/member/medlink/medinst?_cd=")
            /** 医療機関コメントWebView URL */
            ,BASE_MEDICAL_INSTITUTION_COMMENT("https://staging.care-portal.example/member/medlink/comment?_cd=")
            ,BASE_MEDICAL_INSPECTION_DOCUMENTS("https://staging.care-portal.example/member/medlink/kensa_file.aspx?_cd=")
            ,BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://staging.care-portal.example/en/member/medlink/kensa_file.aspx?_cd=")
            /** 閲覧権限設定WebView URL */
            ,BASE_MEMBER_VIEWER_LIST ("https://staging.care-portal.example/member/viewer/list?_cd=")
            /** 閲覧権限設定WebView URL(英語版) */
            ,BASE_MEMBER_VIEWER_LIST_G ("https://staging.care-portal.example/en/member/viewer/list?_cd=")
            /** 検査データ基準値取得URL */
            ,BASE_CLINICAL_INSPECTION_BASE_VALUE                   ("https://staging.care-portal.example/api/1.0/inspection/base_value")
            /** 医療機関共有画面のURL*/
            ,BASE_MEDICAL_SHARE ("https://staging.care-portal.example/member/medlink/share_medinst.aspx?_cd=")
            /** 医療機関共有画面のURL*/
            ,BASE_MEDICAL_SHARE_G ("https://staging.care-portal.example/en/member/medlink/share_medinst.aspx?_cd=")


            /** 開発環境 アカウント作成URL */
            ,DEBUG_BASE_USER_ENTRY                    ("http://dev-server.example/api/1.0/user/regist")
            /** 開発環境 メールアドレス認証コード送信URL*/
            ,DEBUG_BASE_USER_SEND_CODE                    ("http://dev-server.example/api/1.0/user/authcode")
            ,DEBUG_BASE_USER_LOGIN                    ("http://dev-server.example/api/1.0/user/login")
            /** 開発環境 登録情報修正URL */
            ,DEBUG_BASE_USER_UPDATE                   ("http://dev-server.example/api/1.0/user/update")
            /** 開発環境 パスワード変更URL */
            ,DEBUG_BASE_UPDATE_PASS                   ("http://dev-server.example/api/1.0/user/update_pass")
            /** 開発環境 メールアドレス変更URL */
            ,DEBUG_BASE_UPDATE_MAIL                   ("http://dev-server.example/api/1.0/user/update_mail")
            /** 開発環境 ユーザー情報取得URL */
            ,DEBUG_BASE_USER_GET                      ("http://dev-server.example/api/1.0/user")
            /** 開発環境 退会URL */
            ,DEBUG_BASE_USER_DELEATE                  ("http://dev-server.example/api/1.0/user/delete")
            /** 開発環境 受診医療機関情報取得URL */
            ,DEBUG_BASE_MEDICAL_ALL_GET               ("http://dev-server.example/api/1.0/user/shisetsu/list")
            /** 開発環境 受診医療機関情報個別取得URL */
            ,DEBUG_BASE_MEDICAL_GET                   ("http://dev-server.example/api/1.0/shisetsu/")
            /** 開発環境 受診医療機関登録URL */
            ,DEBUG_BASE_MEDICAL_ENTRY                 ("http://dev-server.example/api/1.0/user/shisetsu/regist")
            /** 開発環境 受診医療機関解除URL */
            ,DEBUG_BASE_MEDICAL_DELEATE               ("http://dev-server.example/api/1.0/user/shisetsu/delete")
            /** 開発環境 グループメディカル登録_グループ医療機関一覧URL */
            ,DEBUG_BASE_MEDICAL_GROUP_MEDICAL         ("http://dev-server.example/api/1.0/soc/{corpprate_code}/shisetsu")
            /** 開発環境 グループメディカル登録URL */
            ,DEBUG_BASE_MEDICAL_GROUP_REGISTER        ("http://dev-server.example/api/1.0/soc/regist")
            /** 開発環境 医療機関コメント一覧WebView URL */
            ,DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST("http://dev-server.example/member/medlink/medinst?_cd=")
            /** 開発環境 医療機関コメント一覧WebView URL(英語版) */
            ,DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("http://dev-server.example/en/member/medlink/medinst?_cd=")
            /** 開発環境 医療機関コメントWebView URL */
            ,DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT("http://dev-server.example/member/medlink/comment?_cd=")
            ,DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS("https://staging.care-portal.example/member/medlink/kensa_file.aspx?_cd=")
            ,DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://staging.care-portal.example/en/member/medlink/kensa_file.aspx?_cd=")
            /** 開発環境 閲覧権限設定WebView URL */
            ,DEBUG_BASE_MEMBER_VIEWER_LIST ("https://staging.care-portal.example/member/viewer/list?_cd=")
            /** 開発環境 閲覧権限設定WebView URL(英語版) */
            ,DEBUG_BASE_MEMBER_VIEWER_LIST_G ("https://staging.care-portal.example/en/member/viewer/list?_cd=")
            /** 開発環境 検査データ基準値取得URL */
            ,DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE ("http://dev-server.example/api/1.0/inspection/base_value")
            /** 開発環境 医療機関共有画面のURL*/
            ,DEBUG_BASE_MEDICAL_SHARE ("https://staging.care-portal.example/member/medlink/share_medinst.aspx?_cd=")
            /** 開発環境 医療機関共有画面のURL*/
            ,DEBUG_BASE_MEDICAL_SHARE_G ("https://staging.care-portal.example/en/member/medlink/share_medinst.aspx?_cd=")

            /** サブスクリプション解約方法URL */
        , BASE_CANCELLATION_OF_SUBSCRIPTION_URL("https://support.google.com/googleplay/answer/7018481?hl=ja&co=GENIE.Platform%3DAndroid")
            ,BASE_CANCELLATION_OF_SUBSCRIPTION_URL_G("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid")

        ;

        /**
         * Set once per constant and never reassigned. The enum gives one instance per name, so
         * constants can be compared with ==. Some values end in "?_cd=" or "/", and the text that
         * follows is added by callers. BASE_MEDICAL_GROUP_MEDICAL and its DEBUG_ pair hold the
         * literal "{corpprate_code}", so any replacement must match that spelling exactly.
         */
        public final String url;
        /**
         * Enum constructors are private whether or not the modifier is written. This runs once for
         * each constant while ServerUrl is initialized, in declaration order.
         */
        private ServerUrl(String url)
        {
            this.url  = url;
        }
        /**
         * Returns the same reference as the public url field. Declared final, so no constant body
         * can override it.
         */
        public final String getUrl(){
            return url;
        }
    }

    /**
     * Evaluated once, while MealRecord itself is being initialized, not on each read. Reading
     * ServerUrl or ServiceUrl does not initialize MealRecord, so the check does not run until code
     * touches MealRecord directly. If check() throws, initialization fails with
     * ExceptionInInitializerError, and every later use of MealRecord fails with
     * NoClassDefFoundError. The field is public, static and not final, so any code can overwrite
     * the result after it is set.
     */
    public static boolean enabled = FeatureGateOne.ConnectivityChecker.check();


}
