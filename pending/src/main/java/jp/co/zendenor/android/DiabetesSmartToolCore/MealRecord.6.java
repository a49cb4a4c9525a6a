package jp.co.zendenor.android.DiabetesSmartToolCore;

/**
 * Holds only the ServerEndpoint table. Callers reach entries by constant name, so renaming a
 * constant breaks every reference and any Enum.valueOf lookup by that name. Inserting or
 * reordering constants changes their ordinal() values.
 */
public class MealRecord {
    //サーバーエンドポイント
    public enum ServerEndpoint {
        //FAQのURL
        BASE_FAQ_URL(""),
        /**
         * Each _G constant pairs with the constant of the same name without the suffix. Several
         * pairs hold identical strings, so a separate constant does not mean a separate page.
         */
        BASE_FAQ_URL_G(""),
        //問い合わせのURL
        BASE_INQUIRY_URL("https://www.service-portal.example/contact/"),
        //問い合わせのURL
        BASE_INQUIRY_URL_G("https://www.service-portal.example/contact/"),
        //FB
        BASE_FACEBOOK_URL(""),
        //Widgetの「歩いて減らす」
        BASE_WIDGET_WALK_URL(""),
        //リリースノートのURL
        BASE_VERSION_INFO_URL(""),
        //リリースノートのURL
        BASE_VERSION_INFO_URL_G(""),
        //プライバシーポリシーのURL
        BASE_PRIVACY_POLICY_URL("https://www.corporate-site.example/privacypolicy"),
        //プライバシーポリシーのURL
        BASE_PRIVACY_POLICY_URL_G("https://www.corporate-site.example/privacypolicy"),
        //従来機器の退避血糖測定器チェッカーWEBページ
        BASE_WECHECK_INFO_URL(""),
        //従来機器の退避血糖測定器チェッカーWEBページ(EN)
        BASE_WECHECK_INFO_URL_EN(""),
        //従来機器の退避血糖測定器チェッカーWEBページ(国際センター用)
        BASE_WECHECK_INFO_URL_IN(""),
        //利用規約のURL
        BASE_TERMS_OF_SERVICE_URL("https://www.service-portal.example/terms/"),
        //利用規約のURL
        BASE_TERMS_OF_SERVICE_URL_G("https://www.service-portal.example/terms/"),
        //体重計の送信先URL
        BASE_TANITA_SET_WEIGHT_URL("https://service-portal.example/smart_app/set_weight.aspx"),
        //血圧計の送信先URL
        BASE_TANITA_SET_BLOOD_PRESSURE_URL("https://service-portal.example/smart_app/set_bloodpress.aspx"),
        //連携解除URL
        BASE_TANITA_DEL_URL("https://service-portal.example/smart/SetTanitaLink.aspx"),
        //連携状況更新URL
        BASE_TANITA_UPDATE_URL("https://service-portal.example/smart/GetAllExternalLinkSetting.aspx"),

        /**
         * Full https URL, unlike the scheme-less support and log entries further down.
         */
        BASE_CLINICAL_INSPECTION_GUIDE("https://service-portal.example/member/clinical/data/inspection_guide.html"),
        /**
         * Differs from its pair only by the /en/ segment after the host. The other _G entries that
         * carry /en/ follow the same pattern.
         */
        BASE_CLINICAL_INSPECTION_GUIDE_G("https://service-portal.example/en/member/clinical/data/inspection_guide.html"),

        //外部デバイス連携
        //体重計の送信先URL
        BASE_AANDD_SET_WEIGHT_URL("https://service-portal.example/smart_app/set_weight.aspx"),
        //血圧計の送信先URL
        BASE_AANDD_SET_BLOODPRESS_URL("https://service-portal.example/smart_app/set_bloodpress.aspx"),
        //体温計の送信先URL
        BASE_AANDD_SET_TEMPERATURE_URL("https://service-portal.example/smart_app/set_temperature.aspx"),
        //血糖の送信先URL
        BASE_AANDD_SET_GLUCOSE_URL("https://service-portal.example/smart_app/set_glucose.aspx"),

        //外部デバイス連携の連携解除URL
        BASE_AANDD_DEL_URL("https://service-portal.example/smart/DeleteExternalLink.aspx"),
        //外部デバイス連携の連携状況更新URL
        BASE_AANDD_UPDATE_URL("https://service-portal.example/smart/GetAllExternalLinkSetting.aspx"),

        //mySPA認証のJWT
        BASE_SPA_JWT_URL("https://web.prod.exam2.service-portal.example"),

        //PUSH通知デバイス登録
        BASE_PUSH_DEVICE_REGIST("https://service-portal.example/api/pn/soh/1.0/device/regist"),

        //PUSH通知デバイス確認
        BASE_PUSH_DEVICE_CONFIRM("https://service-portal.example/api/pn/soh/1.0/device/confirm"),

        //ユーザー情報確認
        BASE_API_USER_INFO("https://service-portal.example/api/1.0/user"),

        //SPA画面起動URL
        BASE_dalvaRen_ENTRY_URL("https://service-portal.example"),
        //活動レベルURL
        BASE_dalvaRen_SET_ACTIVITY_URL("https://service-portal.example/smart_app/set_activity2.aspx"),
        //エビデンス蓄積支援URL
        BASE_dalvaRen_SET_ETSURAN_URL("https://service-portal.example/smart_app/set_etsuran.aspx"),
        //掲載ポリシーURL
        BASE_dalvaRen_KAIIN_POLICY_URL("https://service-portal.example/policy/kaiin.htm"),
        //掲載ポリシーURL(EN版)
        BASE_dalvaRen_KAIIN_POLICY_URL_EN("https://service-portal.example/policy/kaiin.htm"),
        //デモモードのURL
        BASE_dalvaRen_DEMO_URL("https://service-portal.example/Android/dalvaRen_testData/"),
        //デモモードのURL
        BASE_dalvaRen_DEMO_WALK_URL("https://service-portal.example/Android//dalvaRen_testData/"),
        //ＨＩＤ対応機種表示画面URL（Ａ１８３０向け／本番環境）
        BASE_HID_LIST_URL_1830("service-portal.example/support/android/hid/list.aspx"),
        //ＨＩＤ対応機種表示画面URL（Ａ１８３０向け／本番環境）（EN版）
        BASE_HID_LIST_URL_1830_G("service-portal.example/support/android/hid/list_g.aspx"),
        //ＨＩＤ対応機種表示画面URL（Ａ７５１０向け／本番環境）
        BASE_HID_LIST_URL_7510("service-portal.example/support/android/hid/gt7510/list.aspx"),
        //ＨＩＤ対応機種表示画面URL（Ａ７５１０向け／本番環境）（EN版）
        BASE_HID_LIST_URL_7510_G("service-portal.example/support/android/hid/gt7510/list_g.aspx"),
        //ＮＦＣ対応機種表示画面URL(本番環境)
        BASE_NFC_LIST_URL("service-portal.example/support/android/nfc/list.aspx"),
        //ＮＦＣ対応機種表示画面URL(本番環境)(EN)
        BASE_NFC_LIST_URL_G("service-portal.example/support/android/nfc/list_g.aspx"),
        //ＢＬＥ対応機種表示画面URL（Ａ１８３０向け／本番環境）
        BASE_BLE_LIST_URL_1830("service-portal.example/support/android/bt/list.aspx"),
        //ＢＬＥ対応機種表示画面URL（Ａ１８３０向け／本番環境）（EN版）
        BASE_BLE_LIST_URL_1830_G("service-portal.example/support/android/bt/list_g.aspx"),
        //ＢＬＥ対応機種表示画面URL（Ａ７５１０向け／本番環境）
        BASE_BLE_LIST_URL_7510("service-portal.example/support/android/bt/gt7510/list.aspx"),
        //ＢＬＥ対応機種表示画面URL（Ａ７５１０向け／本番環境）（EN版）
        BASE_BLE_LIST_URL_7510_G("service-portal.example/support/android/bt/gt7510/list_g.aspx"),
        //ＢＬＥお困り事画面URL
        BASE_BLE_TROUBLE_URL(""),
        //ＢＬＥお困り事画面URL(EN版)
        BASE_BLE_TROUBLE_URL_G(""),
        //ＢＬＥ動画画面URL
        BASE_BLE_MOVIE_URL(""),
        //ＢＬＥ動画画面URL(EN版)
        BASE_BLE_MOVIE_URL_G(""),

        BASE_dalvaRen_fno_COLLABO_URL(""),

        /**
         * The path ends in a .db file name rather than a page or API path like its neighbours.
         */
        BASE_INSULIN_GET_URL("https://service-portal.example/medicine/master/insulinMaster.db"),

        //薬名称API
        BASE_Medicine_GET_URL("https://service-portal.example/medicine/medicinenames.aspx"),

        BASE_dalvaRen_CHAT_NOTIFICATION_URL(""),
        BASE_dalvaRen_CHAT_NOTIFICATION_URL_G(""),
        BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL(""),

        //SPAパスワード変更API
        BASE_SmartOneHealth_User_PassReset("https://service-portal.example/member/user/send_pass.aspx"),

        //マイページ認証URL ＜マイページ＞
        BASE_MY_PAGE_URL("https://service-portal.example/member/mypage/app_access.aspx"),
        //マイページ認証URL ＜マイページ＞（EN版）
        BASE_MY_PAGE_URL_G("https://service-portal.example/en/member/mypage/app_access.aspx"),
        //療養支援認証画面URL ＜メニュー＞(旧SOC)
        BASE_PREP_SUPPORT_URL("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //療養支援認証画面URL ＜メニュー＞(旧SOC)(EN)
        BASE_PREP_SUPPORT_URL_G("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //お知らせURL ＜メニュー＞
        BASE_SAWAI_INFO_URL("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //お知らせURL ＜メニュー＞(EN)
        BASE_SAWAI_INFO_URL_G("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //基本情報URL ＜メニュー＞
        BASE_BASIC_INFO_URL("https://service-portal.example/member/medlink/basicinfo"),
        //基本情報URL ＜メニュー＞（EN版）
        BASE_BASIC_INFO_URL_G("https://service-portal.example/en/member/medlink/basicinfo"),
        //医療コンサルテーション情報URL ＜メニュー＞
        BASE_MEDICAL_CONSULTATION_INFO_URL("https://service-portal.example/member/medlink/interview"),
        //医療コンサルテーション情報URL ＜メニュー＞（EN版）
        BASE_MEDICAL_CONSULTATION_INFO_URL_G("https://service-portal.example/en/member/medlink/interview"),
        //在宅用テストキットデメカルURL ＜メニュー＞
        BASE_HOME_TESTKIT_DEMECAL_URL("https://service-portal.example/member/soc/demecal/access"),
        //在宅用テストキットデメカルURL ＜メニュー＞（EN版）
        BASE_HOME_TESTKIT_DEMECAL_URL_G("https://service-portal.example/en/member/soc/demecal/access"),
        //クリニックチェックイン　＜メニュー＞
        BASE_SmartOneClinic_URL("https://service-portal.example/member/soc/application/confirmterm"),
        //クリニックチェックイン　＜メニュー＞(EN版)
        BASE_SmartOneClinic_URL_G("https://service-portal.example/en/member/soc/application/confirmterm"),
        //会社概要　＜メニュー＞
        BASE_IH_COMPANY_PROFILE("https://www.corporate-site.example/company/profile"),
        //リンク機器一覧のURL
        BASE_LIST_LINK_DEVICE("https://www.service-portal.example/devices/"),
        //リンク機器一覧のURL
        BASE_LIST_LINK_DEVICE_SALUDI("https://www.partner-site.example/saludi/index#devices"),
        //Web接続用URL ＜メニュー＞
        BASE_SOC_GROUP_URL("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //Web接続用URL ＜メニュー＞　（EN版）
        BASE_SOC_GROUP_URL_G("https://service-portal.example/smart_app/menu_redirect.aspx"),
        //ｸﾗｳﾄﾞ健康ゲーム(chercle)接続用URL ＜メニュー＞
        BASE_CHEERCLE_URL("https://service-portal.example/service/cheercle/access"),
        //ｸﾗｳﾄﾞ健康ゲーム(chercle)接続用URL ＜メニュー＞（EN版）
        BASE_CHEERCLE_URL_G("https://service-portal.example/en/service/cheercle/access"),

        //サポートURL
        BASE_SUPPORT_URL("service-portal.example/smart/support/list.aspx"),
        /**
         * Has no scheme, like the support and dalvaRen entries below it. Whoever builds the request
         * must put a scheme in front, or the string will not parse as an absolute URL.
         */
        BASE_SUPPORT_URL_G("service-portal.example/smart/support/list_g.aspx"),

        /**
         * From here through the VideoCall entry, each scheme-less production path has a DEBUG_
         * twin below. The twin differs only by the test-host prefix, so add or rename a path in
         * both places.
         */
        BASE_dalvaRen_NEWRECEIVE_URL2("service-portal.example/smart/SMT_DataReceive2.aspx"),
        BASE_dalvaRen_GETDEVICEID_URL("service-portal.example/smart/CreateDeviceID.aspx"),
        BASE_dalvaRen_NEWURL2("service-portal.example/smart/SMT_DataSend3.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL("service-portal.example/smart/CheckIDPass.aspx"),
        BASE_dalvaRen_CHECK_IDPASS_URL2("service-portal.example/smart/CheckIDPass2.aspx"),
        /**
         * The GetDataURL and EndGetData paths form a pair. Keep their hosts matched so that one
         * sequence does not mix production and test.
         */
        BASE_dalvaRen_GET_DATA_URL("service-portal.example/smart/GetDataURL.aspx"),
        BASE_dalvaRen_END_GET_DATA_URL("service-portal.example/smart/EndGetData.aspx"),
        /**
         * This log path and the HID, NFC and BLE log paths below are scheme-less as well.
         */
        BASE_dalvaRen_APPLOG_URL("service-portal.example/smart/AppLog.aspx"),
        BASE_dalvaRen_GET_INFO_IMG_URL("service-portal.example/smart/GetInfoImg.aspx"),
        BASE_dalvaRen_GET_EMG_INFO_URL("service-portal.example/smart/GetEmgInfo.aspx"),
        BASE_dalvaRen_EMG_CHK_LOG_URL("service-portal.example/smart/EmgChkLog.aspx"),
        BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("service-portal.example/smart/GetActivitySetting.aspx"),
        BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("service-portal.example/smart/SetActivitySetting.aspx"),
        BASE_dalvaRen_MEDICAL_FACILITIES_URL("service-portal.example/smart/GetEtsuranData.aspx"),
        /**
         * Scheme-less. The related CheckOishiKenko entry further down carries a full https URL, so
         * the two cannot be joined with the same prefix.
         */
        BASE_dalvaRen_OISHI_KENKO_LOG_URL("service-portal.example/smart/OishiKenkoLog.aspx"),
        BASE_dalvaRen_EXT_APP_STATUS_URL("service-portal.example/smart/ExtAppStatus.aspx"),
        //自アプ利用状況URL
        BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("service-portal.example/smart/SmartAppMenuStatus.aspx"),

        //ビデオ通話機能
        BASE_dalvaRen_VIDEO_CALL_STATUS_URL("service-portal.example/smart/VideoCallStatus.aspx"),

        //栄養リスト URL
        BASE_CarboListDl_CHECK_IDPASS_URL("service-portal.example/smart/CRB_CheckID.aspx"),
        /**
         * The CarboListDl group shares the CRB_ file prefix under /smart/. It has a matching
         * DEBUG_ group in the same order.
         */
        BASE_CarboListDl_UPDATE_PASS_URL("service-portal.example/smart/CRB_UpdatePass.aspx"),
        BASE_CarboListDl_UPLOAD_URL("service-portal.example/smart/CRB_Upload.aspx"),
        BASE_CarboListDl_DOWNLOAD_URL("service-portal.example/smart/CRB_Download.aspx"),

        //外部/内部判別URL
        BASE_dalvaRen_CHECK_DOMAIN1("https://service-portal.example/smart/CheckDomain.aspx"),
        BASE_dalvaRen_CHECK_DOMAIN2("https://service-portal.example/CheckDomain.aspx"),
        //利用状況確認URL
        BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://service-portal.example/smart/CheckOishiKenko.aspx"),

        /**
         * Scheme-less, with a DEBUG_ twin on the test host further down.
         */
        BASE_dalvaRen_HIDLOG_URL("service-portal.example/smart/HIDLog.aspx"),

        /**
         * Scheme-less, with a DEBUG_ twin on the test host further down.
         */
        BASE_dalvaRen_NFCLOG_URL("service-portal.example/smart/NFCLog.aspx"),

        /**
         * Scheme-less, with a DEBUG_ twin on the test host further down.
         */
        BASE_dalvaRen_BLELOG_URL("service-portal.example/smart/BLELog.aspx"),

        //製品検証環境用URL ＜エンドポイント＞
        DEBUG_BASE_SUPPORT_URL("uhwtest.service-portal.example/smart/support/list.aspx"),
        //製品検証環境用URL ＜エンドポイント＞（EN版）
        DEBUG_BASE_SUPPORT_URL_G("uhwtest.service-portal.example/smart/support/list_g.aspx"),

        /**
         * The test-host block repeats the production block above in the same order. Each value is
         * the production string with the test-host prefix, so a renamed path needs both edits.
         */
        DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("uhwtest.service-portal.example/smart/SMT_DataReceive2.aspx"),
        DEBUG_BASE_dalvaRen_GETDEVICEID_URL("uhwtest.service-portal.example/smart/CreateDeviceID.aspx"),
        /**
         * Same file name as BASE_dalvaRen_NEWURL2. The constant name and the path name do not line
         * up, so match twins by path, not by name.
         */
        DEBUG_BASE_dalvaRen_NEWURL2("uhwtest.service-portal.example/smart/SMT_DataSend3.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("uhwtest.service-portal.example/smart/CheckIDPass.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("uhwtest.service-portal.example/smart/CheckIDPass2.aspx"),
        DEBUG_BASE_dalvaRen_GET_DATA_URL("uhwtest.service-portal.example/smart/GetDataURL.aspx"),
        DEBUG_BASE_dalvaRen_END_GET_DATA_URL("uhwtest.service-portal.example/smart/EndGetData.aspx"),
        DEBUG_BASE_dalvaRen_APPLOG_URL("uhwtest.service-portal.example/smart/AppLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL("uhwtest.service-portal.example/smart/GetInfoImg.aspx"),
        DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL("uhwtest.service-portal.example/smart/GetEmgInfo.aspx"),
        DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL("uhwtest.service-portal.example/smart/EmgChkLog.aspx"),
        DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("uhwtest.service-portal.example/smart/GetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("uhwtest.service-portal.example/smart/SetActivitySetting.aspx"),
        DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL("uhwtest.service-portal.example/smart/GetEtsuranData.aspx"),
        DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL("uhwtest.service-portal.example/smart/OishiKenkoLog.aspx"),
        DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("uhwtest.service-portal.example/smart/ExtAppStatus.aspx"),
        DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("uhwtest.service-portal.example/smart/SmartAppMenuStatus.aspx"),
        DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("uhwtest.service-portal.example/smart/VideoCallStatus.aspx"),
        /**
         * The CarboListDl test group repeats the production group path for path.
         */
        DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("uhwtest.service-portal.example/smart/CRB_CheckID.aspx"),
        DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("uhwtest.service-portal.example/smart/CRB_UpdatePass.aspx"),
        DEBUG_BASE_CarboListDl_UPLOAD_URL("uhwtest.service-portal.example/smart/CRB_Upload.aspx"),
        DEBUG_BASE_CarboListDl_DOWNLOAD_URL("uhwtest.service-portal.example/smart/CRB_Download.aspx"),

        //外部/内部判別URL
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://cloud.uhwtest.service-portal.example/smart/CheckDomain.aspx"),
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.uhwtest.service-portal.example/smart/CheckDomain.aspx"),

        //利用状況確認URL
        DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.uhwtest.service-portal.example/smart/CheckOishiKenko.aspx"),

        /**
         * Scheme-less, with the same prefixing rule as the production log entries.
         */
        DEBUG_BASE_dalvaRen_HIDLOG_URL("uhwtest.service-portal.example/smart/HIDLog.aspx"),

        /**
         * Scheme-less, with the same prefixing rule as the production log entries.
         */
        DEBUG_BASE_dalvaRen_NFCLOG_URL("uhwtest.service-portal.example/smart/NFCLog.aspx"),

        /**
         * Scheme-less, with the same prefixing rule as the production log entries.
         */
        DEBUG_BASE_dalvaRen_BLELOG_URL("uhwtest.service-portal.example/smart/BLELog.aspx"),

        //ユーザー情報登録URL（本番）
        BASE_USER_ENTRY("https://service-portal.example/api/1.0/user/regist"),
        //ログインURL （本番）
        BASE_USER_LOGIN("https://service-portal.example/api/1.0/user/login"),
        //コード送信先URL（本番）
        BASE_USER_SEND_CODE("https://service-portal.example/api/1.0/user/authcode"),
        //ユーザー情報更新URL（本番）
        BASE_USER_UPDATE("https://service-portal.example/api/1.0/user/update"),
        //ユーザー情報取得URL（本番）
        BASE_USER_GET("https://service-portal.example/api/1.0/user"),
        //パスワード更新URL（本番）
        BASE_UPDATE_PASS("https://service-portal.example/api/1.0/user/update_pass"),
        //メールアドレス更新URL（本番）
        BASE_UPDATE_MAIL("https://service-portal.example/api/1.0/user/update_mail"),
        //退会URL（本番）
        BASE_USER_DELEATE("https://service-portal.example/api/1.0/user/delete"),

        //医療機関全件取得URL（本番）
        BASE_MEDICAL_ALL_GET("https://service-portal.example/api/1.0/user/shisetsu/list"),
        //医療機関情報取得URL（本番）
        BASE_MEDICAL_GET("https://service-portal.example/api/1.0/shisetsu/"),
        //医療機関登録URL（本番）
        BASE_MEDICAL_ENTRY("https://service-portal.example/api/1.0/user/shisetsu/regist"),
        //医療機関登録削除URL（本番）
        BASE_MEDICAL_DELEATE("https://service-portal.example/api/1.0/user/shisetsu/delete"),
        //グループ医療機関一覧取得URL（本番）
        BASE_MEDICAL_GROUP_MEDICAL("https://service-portal.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        //医療機関登録(SOC)(本番）
        BASE_MEDICAL_GROUP_REGISTER("https://service-portal.example/api/1.0/soc/regist"),

        //医療機関からのコメント一覧のURL
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST("https://service-portal.example/member/medlink/medinst?_cd="),
        //医療機関からのコメント一覧のURL（EN版）
        BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("https://service-portal.example/en/member/medlink/medinst?_cd="),
        //医療機関へのコメントURL
        BASE_MEDICAL_INSTITUTION_COMMENT("https://service-portal.example/member/medlink/comment?_cd="),
        //医療機関検査資料URL
        BASE_MEDICAL_INSPECTION_DOCUMENTS("https://service-portal.example/member/medlink/kensa_file.aspx?_cd="),
        //医療機関検査資料URL（EN版）
        BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://service-portal.example/en/member/medlink/kensa_file.aspx?_cd="),

        //ビューワー一覧URL ＜メニュー＞
        BASE_MEMBER_VIEWER_LIST("https://service-portal.example/member/viewer/list?_cd="),
        //ビューワー一覧URL ＜メニュー＞（EN版）
        BASE_MEMBER_VIEWER_LIST_G("https://service-portal.example/en/member/viewer/list?_cd="),

        //検査基準値取得URL（本番）
        BASE_CLINICAL_INSPECTION_BASE_VALUE("https://service-portal.example/api/1.0/inspection/base_value"),

        //医療機関データ連携ブラウザ単体起動URL（本番）
        BASE_MEDICAL_SHARE("https://service-portal.example/member/medlink/share_medinst.aspx?_cd="),
        //医療機関データ連携ブラウザ単体起動URL（本番）（EN)
        BASE_MEDICAL_SHARE_G("https://service-portal.example/en/member/medlink/share_medinst.aspx?_cd="),

        //テストURL一覧
        //ユーザー情報登録URL（テスト）
        DEBUG_BASE_USER_ENTRY("https://uhwtest.service-portal.example/api/1.0/user/regist"),
        //コード送信先URL（テスト）
        DEBUG_BASE_USER_SEND_CODE("https://uhwtest.service-portal.example/api/1.0/user/authcode"),
        //ログインURL （テスト）
        DEBUG_BASE_USER_LOGIN("https://uhwtest.service-portal.example/api/1.0/user/login"),
        //ユーザー情報更新URL（テスト）
        DEBUG_BASE_USER_UPDATE("https://uhwtest.service-portal.example/api/1.0/user/update"),
        //パスワード更新URL（テスト）
        DEBUG_BASE_UPDATE_PASS("https://uhwtest.service-portal.example/api/1.0/user/update_pass"),
        //メールアドレス更新（テスト）
        DEBUG_BASE_UPDATE_MAIL("https://uhwtest.service-portal.example/api/1.0/user/update_mail"),
        //ユーザー情報取得URL（テスト）
        DEBUG_BASE_USER_GET("https://uhwtest.service-portal.example/api/1.0/user"),
        //退会URL（テスト）
        DEBUG_BASE_USER_DELEATE("https://uhwtest.service-portal.example/api/1.0/user/delete"),
        //医療機関全件取得URL（テスト）
        DEBUG_BASE_MEDICAL_ALL_GET("https://uhwtest.service-portal.example/api/1.0/user/shisetsu/list"),
        //医療機関情報取得URL（テスト）
        DEBUG_BASE_MEDICAL_GET("https://uhwtest.service-portal.example/api/1.0/shisetsu/"),
        //医療機関登録URL（テスト）
        DEBUG_BASE_MEDICAL_ENTRY("https://uhwtest.service-portal.example/api/1.0/user/shisetsu/regist"),
        //医療機関削除URL（テスト）
        DEBUG_BASE_MEDICAL_DELEATE("https://uhwtest.service-portal.example/api/1.0/user/shisetsu/delete"),
        //グループ医療機関一覧取得URL（テスト）
        DEBUG_BASE_MEDICAL_GROUP_MEDICAL("https://uhwtest.service-portal.example/api/1.0/soc/{corpprate_code}/shisetsu"),
        //医療機関登録(SOC)(テスト）
        DEBUG_BASE_MEDICAL_GROUP_REGISTER("https://uhwtest.service-portal.example/api/1.0/soc/regist"),

        //デバック用医療機関からのコメント一覧ブラウザ単体起動URL
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT_LIST("http://dev-medlink.example/member/medlink/medinst?_cd="),
        //デバック用医療機関からのコメント一覧URL（EN版）
        DEBUF_BASE_MEDICAL_INSTITUTION_COMMENT_LIST_G("http://dev-medlink.example/en/member/medlink/medinst?_cd="),
        //デバック用医療機関へのコメントURL
        DEBUG_BASE_MEDICAL_INSTITUTION_COMMENT("http://dev-medlink.example/member/medlink/comment?_cd="),
        //デバック用医療機関検査資料URL（テスト）
        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS("https://uhwtest.service-portal.example/member/medlink/kensa_file.aspx?_cd="),
        //デバック用医療機関検査資料URL（テスト）（EN版）
        DEBUG_BASE_MEDICAL_INSPECTION_DOCUMENTS_G("https://uhwtest.service-portal.example/en/member/medlink/kensa_file.aspx?_cd="),
        //デバック用ビューワー一覧URL ＜メニュー＞（開発環境）
        DEBUG_BASE_MEMBER_VIEWER_LIST("https://uhwtest.service-portal.example/member/viewer/list?_cd="),
        //デバック用ビューワー一覧URL ＜メニュー＞（開発環境）（EN版）
        DEBUG_BASE_MEMBER_VIEWER_LIST_G("https://uhwtest.service-portal.example/en/member/viewer/list?_cd="),
        //検査基準値取得URL（テスト）
        DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE("https://uhwtest.service-portal.example/api/1.0/inspection/base_value"),
        //医療機関データ連携ブラウザ単体起動URL（テスト）
        DEBUG_BASE_MEDICAL_SHARE("https://uhwtest.service-portal.example/member/medlink/share_medinst.aspx?_cd="),
        //医療機関データ連携ブラウザ単体起動URL（テスト）（EN)
        DEBUG_BASE_MEDICAL_SHARE_G("https://uhwtest.service-portal.example/en/member/medlink/share_medinst.aspx?_cd=");

        /**
         * Set once per constant and never reassigned. The strings come in several forms. Some are
         * full URLs. Some are host paths without a scheme. Some end at "?_cd=" and need a value
         * appended. Some contain a {corpprate_code} placeholder that has to be replaced before
         * use. A caller has to know which form it holds.
         */
        private final String value;

        /**
         * Enum constructors are implicitly private. This runs once per constant when the enum
         * class is initialised, in declaration order.
         */
        ServerEndpoint(String value) {
            // Stored as given with no checks. Empty strings, missing schemes and unfilled
            // placeholders all pass through unchanged.
            this.value = value;
        }
    }
}
