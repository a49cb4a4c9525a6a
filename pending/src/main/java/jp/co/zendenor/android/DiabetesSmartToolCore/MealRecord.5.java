package jp.co.zendenor.android.DiabetesSmartToolCore;

import util.ConnectivityChecker;

/**
 * Holds the UrlName table of service addresses and a connectivity flag that is set once at class
 * load.
 */
public class MealRecord {

	/**
	 * Read once, when MealRecord is first initialized, and never re-read after that. The field is
	 * public and not final, so any code may overwrite it. Using UrlName alone does not initialize
	 * MealRecord, so it does not trigger this call.
	 */
	public static boolean enabled = ConnectivityChecker.isEnabled();

/**
 * URLの取得
 */
	public enum UrlName {
		/**
		 * よくある質問(Guest)
		 */
		BASE_FAQ_URL("https://tayori.com/faq/FAQ_ID_PLACEHOLDER"),
		/**
		 * よくある質問(Lite)
		 */
		BASE_FAQ_URL_G("https://tayori.com/faq/FAQ_ID_PLACEHOLDER"),

		/**
		 * お問い合わせ(Guest)
		 */
		BASE_INQUIRY_URL("https://tayori.com/form/FORM_ID_PLACEHOLDER"),
		/**
		 * お問い合わせ(Lite)
		 */
		BASE_INQUIRY_URL_G("https://tayori.com/form/FORM_ID_PLACEHOLDER"),
		/*** 公式フェイスブックアカウント */
		BASE_FACEBOOK_URL("http://m.facebook.com/exampleTools#!/exampleTools?v=feed"),
		/*** walkアプリのGooglePlay */
		BASE_WIDGET_WALK_URL("market://details?id=com.example.walkmeter"),
		/*** バージョン情報(Guest) */
		BASE_VERSION_INFO_URL("https://cloud.service.example/taratsek/support/android/version_info.html"),
		/*** バージョン情報(Lite) */
		BASE_VERSION_INFO_URL_G("https://cloud.service.example/taratsek/support/android/version_info_g.html"),
		/*** プライバシーポリシー */
		BASE_PRIVACY_POLICY_URL("http://www.corp.example/japanese/policy/index.html?ct=Japan"),
		/*** プライバシーポリシー(海外) */
		BASE_PRIVACY_POLICY_URL_G("http://www.corp.example/english/policy/index.html?ct=english"),
		/*** 臨床研究系画面共通 */
		BASE_WECHECK_INFO_URL("https://cloud.service.example/smart_info/jp"),
		/**
		 * Declaration order fixes ordinal() and the order of values(). Inserting, removing or
		 * reordering constants shifts both, which affects any code that stores or compares
		 * ordinals.
		 */
		BASE_WECHECK_INFO_URL_EN("https://cloud.service.example/smart_info"),
		BASE_WECHECK_INFO_URL_IN("https://redirect.example/redirect/in.html"),
		/*** 利用規約 */
		BASE_TERMS_OF_SERVICE_URL(""),	
		/*** 利用規約(海外) */
		BASE_TERMS_OF_SERVICE_G(""),
		/*** タニタのURL */
		BASE_TANITA_SET_WEIGHT_URL(""),	
		BASE_TANITA_SET_BLOOD_PRESSURE_URL(""),	
		BASE_TANITA_DEL_URL(""),	
		BASE_TANITA_UPDATE_URL(""),	
		/*** 臨床研究係のURL */
		BASE_CLINICAL_INSPECTION_GUIDE(""),
		/**
		 * 臨床研究ガイド(Guest)
		 */
		BASE_CLINICAL_INSPECTION_GUIDE_G(""),		
		/*** A&DのURL */
		BASE_AANDD_SET_WEIGHT_URL(""),	
		BASE_AANDD_SET_BLOODPRESS_URL(""),	
		BASE_AANDD_SET_TEMPERATURE_URL(""),
		BASE_AANDD_SET_GLUCOSE_URL(""),
		BASE_AANDD_DEL_URL(""),	
		BASE_AANDD_UPDATE_URL(""),			
		/*** SPA用のJWTをCSSに投げる */
		BASE_SPA_JWT_URL(""),	
		/*** push通知関連のURL */
		BASE_PUSH_DEVICE_REGIST(""),	
		BASE_PUSH_DEVICE_CONFIRM(""),	
		BASE_API_USER_INFO(""),	
		BASE_dalvaRen_ENTRY_URL("https://cloud.service.example/taratsek/"),					
		BASE_dalvaRen_SET_ACTIVITY_URL("https://cloud.service.example/taratsek/smart_app/set_activity.aspx"),					
		BASE_dalvaRen_SET_ETSURAN_URL("https://cloud.service.example/taratsek/smart_app/set_etsuran.aspx"),				
		BASE_dalvaRen_KAIIN_POLICY_URL("https://cloud.service.example/taratsek/policy/kaiin.htm"),			
		/**
		 * Holds the same string as BASE_dalvaRen_KAIIN_POLICY_URL. The two are separate constants, so
		 * editing one does not update the other.
		 */
		BASE_dalvaRen_KAIIN_POLICY_URL_EN("https://cloud.service.example/taratsek/policy/kaiin.htm"),			
		BASE_dalvaRen_DEMO_URL("https://cloud.service.example/Android/dalvaRen_testData/"),				
		/**
		 * Holds the same string as BASE_dalvaRen_DEMO_URL and, like it, ends with a slash, unlike the
		 * page URLs around it. The two must be edited separately.
		 */
		BASE_dalvaRen_DEMO_WALK_URL("https://cloud.service.example/Android/dalvaRen_testData/"),
		/**
		 * サポート情報 HIDリスト(1830)
		 */
		BASE_HID_LIST_URL_1830("service.example/taratsek/support/android/hid/list.aspx"),
		/**
		 * サポート情報 HIDリスト(1830)(Guest)
		 */
		BASE_HID_LIST_URL_1830_G("service.example/taratsek/support/android/hid/list_g.aspx"),
		/**
		 * サポート情報 HIDリスト(7510)
		 */
		BASE_HID_LIST_URL_7510("service.example/taratsek/support/android/hid/gt7510/list.aspx"),
		/**
		 * サポート情報 HIDリスト(7510)(Guest)
		 */
		BASE_HID_LIST_URL_7510_G("service.example/taratsek/support/android/hid/gt7510/list_g.aspx"),
		/**
		 * サポート情報 NFCリスト
		 */
		BASE_NFC_LIST_URL("service.example/taratsek/support/android/nfc/list.aspx"),
		/**
		 * サポート情報 NFCリスト(Guest)
		 */
		BASE_NFC_LIST_URL_G("service.example/taratsek/support/android/nfc/list_g.aspx"),
		/**
		 * サポート情報 Bluetoothリスト(1830)
		 */
		BASE_BLE_LIST_URL_1830("service.example/taratsek/support/android/bt/list.aspx"),
		/**
		 * サポート情報 Bluetoothリスト(1830)(Guest)
		 */
		BASE_BLE_LIST_URL_1830_G("service.example/taratsek/support/android/bt/list_g.aspx"),
		/**
		 * サポート情報 Bluetoothリスト(7510)
		 */
		BASE_BLE_LIST_URL_7510("service.example/taratsek/support/android/bt/gt7510/list.aspx"),
		/**
		 * サポート情報 Bluetoothリスト(7510)(Guest)
		 */
		BASE_BLE_LIST_URL_7510_G("service.example/taratsek/support/android/bt/gt7510/list_g.aspx"),
		/**
		 * 血糖測定器のトラブル解消
		 */
		BASE_BLE_TROUBLE_URL(""),
		/**
		 * 血糖測定器のトラブル解消(海外)
		 */
		BASE_BLE_TROUBLE_URL_G(""),
		/**
		 * 測定方法ムービー
		 */
		BASE_BLE_MOVIE_URL(""),
		/**
		 * 測定方法ムービー(海外)
		 */
		BASE_BLE_MOVIE_URL_G(""),
		BASE_dalvaRen_fno_COLLABO_URL(""),
		/**
		 * インスリン・製薬会社マスタ取得
		 */
		BASE_INSULIN_GET_URL("https://cloud.service.example/medicine/master/insulinMaster.db"),
		/**
		 * 薬剤マスタ取得
		 */
		BASE_Medicine_GET_URL("https://cloud.service.example/medicine/medicinenames.aspx"),
		/**
		 * チャット機能：コメント通知(メイン画面にコメが付いているかどうか確認する)
		 */
		BASE_dalvaRen_CHAT_NOTIFICATION_URL(""),
		/**
		 * チャット機能：コメント通知(メイン画面にコメが付いているかどうか確認する)(海外)
		 */
		BASE_dalvaRen_CHAT_NOTIFICATION_URL_G(""),
		/**
		 * チャット機能：コメント状況取得(各種画面でコメを付けているかどうか確認する)
		 */
		BASE_dalvaRen_CHAT_GET_COMMENT_STATUS_URL(""),
		/**
		 * サポート情報(Full)
		 */
		BASE_SUPPORT_URL("service.example/smart/support/list.aspx"),
		/**
		 * サポート情報(Lite)
		 */
		BASE_SUPPORT_URL_G("service.example/smart/support/list_g.aspx"),
		/**
		 * SMT_DataReceive2.aspxへのアドレス (サーバ新旧格納先切替時に旧サーバ格納データを取込む)
		 */
		BASE_dalvaRen_NEWRECEIVE_URL2("service.example/smart/SMT_DataReceive2.aspx"),
		/**
		 * GUIDを取得
		 */
		BASE_dalvaRen_GETDEVICEID_URL("service.example/smart/CreateDeviceID.aspx"),
		/**
		 * SMT_DataSend3.aspxへのアドレス (サーバー格納先切替用)
		 */
		BASE_dalvaRen_NEWURL2("service.example/smart/SMT_DataSend3.aspx"),
		/**
		 * 会員規約チェック
		 */
		BASE_dalvaRen_CHECK_IDPASS_URL("service.example/smart/CheckIDPass.aspx"),
		/**
		 * CheckIDPass2.aspxへのアドレス (サーバ新旧格納先切り替え時に使用)
		 */
		BASE_dalvaRen_CHECK_IDPASS_URL2("service.example/smart/CheckIDPass2.aspx"),
		/**
		 * GetDataURL.aspx へのアドレス
		 */
		BASE_dalvaRen_GET_DATA_URL("service.example/smart/GetDataURL.aspx"),
		/**
		 * 初読み取り完了時に初読み取りフラグを戻す
		 */
		BASE_dalvaRen_END_GET_DATA_URL("service.example/smart/EndGetData.aspx"),
		/**
		 * 動作ログをクラウドアップロード
		 */
		BASE_dalvaRen_APPLOG_URL("service.example/smart/AppLog.aspx"),
		/**
		 * お知らせ・緊急情報画像取得
		 */
		BASE_dalvaRen_GET_INFO_IMG_URL("service.example/smart/GetInfoImg.aspx"),
		/**
		 * 緊急情報を取得
		 */
		BASE_dalvaRen_GET_EMG_INFO_URL("service.example/smart/GetEmgInfo.aspx"),
		/**
		 * 緊急情報履歴を取得
		 */
		BASE_dalvaRen_EMG_CHK_LOG_URL("service.example/smart/EmgChkLog.aspx"),
		/**
		 * アクティビティの設定情報を取得
		 */
		BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("service.example/smart/GetActivitySetting.aspx"),
		/**
		 * アクティビティの設定情報を保存
		 */
		BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("service.example/smart/SetActivitySetting.aspx"),
		/**
		 * 連携施設情報を取得
		 */
		BASE_dalvaRen_MEDICAL_FACILITIES_URL("service.example/smart/GetEtsuranData.aspx"),
		/**
		 * 口コミ評価・コメント登録用WebViewログ記録処理
		 */
		BASE_dalvaRen_OISHI_KENKO_LOG_URL("service.example/smart/OishiKenkoLog.aspx"),
		/**
		 * アプリ有効期限状態取得URL
		 */
		BASE_dalvaRen_EXT_APP_STATUS_URL("service.example/smart/ExtAppStatus.aspx"),
		/**
		 * アプリNG・警告対象者判定用DB作成/取得時の問い合わせ先
		 */
		BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("service.example/smart/SmartAppMenuStatus.aspx"),
		/**
		 * ビデオ通話用問い合わせURL
		 */
		BASE_dalvaRen_VIDEO_CALL_STATUS_URL("service.example/smart/VideoCallStatus.aspx"),
		/**
		 * e-糖質ID認証URL
		 */
		BASE_CarboListDl_CHECK_IDPASS_URL("service.example/smart/CRB_CheckID.aspx"),
		/**
		 * e-糖質PW変更URL
		 */
		BASE_CarboListDl_UPDATE_PASS_URL("service.example/smart/CRB_UpdatePass.aspx"),
		/**
		 * e-糖質 写真アップロードURL
		 */
		BASE_CarboListDl_UPLOAD_URL("service.example/smart/CRB_Upload.aspx"),
		/**
		 * e-糖質ダウンロードURL
		 */
		BASE_CarboListDl_DOWNLOAD_URL("service.example/smart/CRB_Download.aspx"),
		/**
		 * ドメインチェックURL1
		 */
		BASE_dalvaRen_CHECK_DOMAIN1("https://service.example/wecheck/smart/CheckDomain.aspx"),
		/**
		 * ドメインチェックURL2
		 */
		BASE_dalvaRen_CHECK_DOMAIN2("https://service.example/smart/CheckDomain.aspx"),
		/**
		 * お食事ねっと　アプリ情報取得URL
		 */
		BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.service.example/smart/CheckOishiKenko.aspx"),
		/**
		 * HIDログ 変換用URL(GT7510在圧ログ)
		 */
		BASE_dalvaRen_HIDLOG_URL("service.example/smart/HIDLog.aspx"),
		/**
		 * NFCログ 変換用URL(GT7510在圧ログ)
		 */
		BASE_dalvaRen_NFCLOG_URL("service.example/smart/NFCLog.aspx"),
		/**
		 * BLEログ 変換用URL(GT7510在圧ログ)
		 */
		BASE_dalvaRen_BLELOG_URL("service.example/smart/BLELog.aspx"),
		/**
		 * 臨床研究統計メニュー表示設定URL
		 */
		BASE_CLINICAL_INSPECTION_BASE_VALUE(""),
		
		/**
		 * デバッグ用(サポート情報(Full))
		 */
		DEBUG_BASE_SUPPORT_URL("debug.example/smart/support/list.aspx"),
		/**
		 * デバッグ用(サポート情報(Lite))
		 */
		DEBUG_BASE_SUPPORT_URL_G("debug.example/smart/support/list_g.aspx"),
		/**
		 * デバッグ用(SMT_DataReceive2.aspxへのアドレス (サーバ新旧格納先切替時に旧サーバ格納データを取込む))
		 */
		DEBUG_BASE_dalvaRen_NEWRECEIVE_URL2("debug.example/smart/SMT_DataReceive2.aspx"),
		/**
		 * デバッグ用(GUIDを取得)
		 */
		DEBUG_BASE_dalvaRen_GETDEVICEID_URL("debug.example/smart/CreateDeviceID.aspx"),
		/**
		 * デバッグ用(SMT_DataSend3.aspxへのアドレス (サーバー格納先切替用))
		 */
		DEBUG_BASE_dalvaRen_NEWURL2("debug.example/smart/SMT_DataSend3.aspx"),
		/**
		 * デバッグ用(会員規約チェック)
		 */
		DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL("debug.example/smart/CheckIDPass.aspx"),
		/**
		 * デバッグ用(CheckIDPass2.aspxへのアドレス (サーバ新旧格納先切り替え時に使用))
		 */
		DEBUG_BASE_dalvaRen_CHECK_IDPASS_URL2("debug.example/smart/CheckIDPass2.aspx"),
		/**
		 * デバッグ用(GetDataURL.aspx へのアドレス)
		 */
		DEBUG_BASE_dalvaRen_GET_DATA_URL("debug.example/smart/GetDataURL.aspx"),
		/**
		 * デバッグ用(初読み取り完了時に初読み取りフラグを戻す)
		 */
		DEBUG_BASE_dalvaRen_END_GET_DATA_URL("debug.example/smart/EndGetData.aspx"),
		/**
		 * デバッグ用(動作ログをクラウドアップロード)
		 */
		DEBUG_BASE_dalvaRen_APPLOG_URL("debug.example/smart/AppLog.aspx"),
		/**
		 * デバッグ用(お知らせ・緊急情報画像取得)
		 */
		DEBUG_BASE_dalvaRen_GET_INFO_IMG_URL("debug.example/smart/GetInfoImg.aspx"),
		/**
		 * デバッグ用(緊急情報を取得)
		 */
		DEBUG_BASE_dalvaRen_GET_EMG_INFO_URL("debug.example/smart/GetEmgInfo.aspx"),
		/**
		 * デバッグ用(緊急情報履歴を取得)
		 */
		DEBUG_BASE_dalvaRen_EMG_CHK_LOG_URL("debug.example/smart/EmgChkLog.aspx"),
		/**
		 * デバッグ用(アクティビティの設定情報を取得)
		 */
		DEBUG_BASE_dalvaRen_GET_ACTIVITY_SETTING_URL("debug.example/smart/GetActivitySetting.aspx"),
		/**
		 * デバッグ用(アクティビティの設定情報を保存)
		 */
		DEBUG_BASE_dalvaRen_SET_ACTIVITY_SETTING_URL("debug.example/smart/SetActivitySetting.aspx"),
		/**
		 * デバッグ用(連携施設情報を取得)
		 */
		DEBUG_BASE_dalvaRen_MEDICAL_FACILITIES_URL("debug.example/smart/GetEtsuranData.aspx"),
		/**
		 * デバッグ用(口コミ評価・コメント登録用WebViewログ記録処理)
		 */
		DEBUG_BASE_dalvaRen_OISHI_KENKO_LOG_URL("debug.example/smart/OishiKenkoLog.aspx"),
		/**
		 * デバッグ用(アプリ有効期限状態取得URL)
		 */
		DEBUG_BASE_dalvaRen_EXT_APP_STATUS_URL("service.example/smart/ExtAppStatus.aspx"),
		/**
		 * アプリNG・警告対象者判定用DB作成/取得時の問い合わせ先
		 */
		DEBUG_BASE_dalvaRen_SMART_APP_MENU_STATUS_URL("service.example/smart/SmartAppMenuStatus.aspx"),
		/**
		 * デバッグ用(ビデオ通話用問い合わせURL)
		 */
		DEBUG_BASE_dalvaRen_VIDEO_CALL_STATUS_URL("service.example/smart/VideoCallStatus.aspx"),
		/**
		 * デバッグ用(e-糖質ID認証URL)
		 */
		DEBUG_BASE_CarboListDl_CHECK_IDPASS_URL("debug.example/smart/CRB_CheckID.aspx"),
		/**
		 * デバッグ用(e-糖質PW変更URL)
		 */
		DEBUG_BASE_CarboListDl_UPDATE_PASS_URL("debug.example/smart/CRB_UpdatePass.aspx"),
		/**
		 * デバッグ用(e-糖質写真アップロードURL)
		 */
		DEBUG_BASE_CarboListDl_UPLOAD_URL("debug.example/smart/CRB_Upload.aspx"),
		/**
		 * デバッグ用(e-糖質ダウンロードURL)
		 */
		DEBUG_BASE_CarboListDl_DOWNLOAD_URL("debug.example/smart/CRB_Download.aspx"),
		/**
		 * デバッグ用(ドメインチェックURL1)
		 */
		DEBUG_BASE_dalvaRen_CHECK_DOMAIN1("https://service.example/smart/CheckDomain.aspx"),
		/**
		 * デバッグ用(ドメインチェックURL2)
		 */
		DEBUG_BASE_dalvaRen_CHECK_DOMAIN2("https://cloud.service.example/smart/CheckDomain.aspx"),
		/**
		 * デバッグ用(お食事ねっと　アプリ情報取得URL)
		 */
		DEBUG_BASE_dalvaRen_CHECK_DOMAIN_OISHIKENKO("https://cloud.service.example/smart/CheckOishiKenko.aspx"),
		/**
		 * デバッグ用(HIDログ 変換用URL(GT7510在圧ログ))
		 */
		DEBUG_BASE_dalvaRen_HIDLOG_URL("service.example/smart/HIDLog.aspx"),
		/**
		 * デバッグ用(NFCログ 変換用URL(GT7510在圧ログ))
		 */
		DEBUG_BASE_dalvaRen_NFCLOG_URL("service.example/smart/NFCLog.aspx"),
		/**
		 * デバッグ用(BLEログ 変換用URL(GT7510在圧ログ))
		 */
		DEBUG_BASE_dalvaRen_BLELOG_URL("service.example/smart/BLELog.aspx"),
		/**
		 * デバッグ用(臨床研究統計メニュー表示設定URL)
		 */
		DEBUG_BASE_CLINICAL_INSPECTION_BASE_VALUE("");		
		
    	/** URL */
        public final String url;
        /**
         * コンストラクタ
         *
         * @param url URL
         */
        UrlName(String url) {
            // Stored exactly as written in the constant list. Each constant is built once, in
            // declaration order, when the enum is first initialized. The field is final, so a
            // constant's URL cannot change at run time.
            this.url = url;
        }
        /**
         * URLの取得
         *
         * @return URL
         */
        public String getUrl() {
            // Returns the same string as the public url field. Both ways of reading it always
            // agree because the field is final.
            return url;
        }
    }		
}
