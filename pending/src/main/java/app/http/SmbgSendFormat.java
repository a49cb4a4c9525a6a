/*
 * Gathers the app's current preferences, database values, device details and database file sizes,
 * plus queued PDF, backup, service and carbohydrate log entries, into one delimited string for
 * sending. Callers fill the object with loadSettings(Context) and the add*Record methods, which
 * wrap each log entry in a record object and append it to a list. toSendString() then renders the
 * settings fields joined by ",", renders each of the four lists, and joins these five parts with
 * "::". All state lives in instance fields, so loading must happen before rendering; fields never
 * loaded keep their initial values. loadSettings and toSendString log failures through
 * AppState.logError and yield partial or empty output instead of throwing.
 */
package app.http;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import esmbp.ActivityChecker;
import app.db.CarboCountLog;
import app.db.DbBackupLog;
import app.db.MetaSetting;
import app.db.MeterRecord;
import app.db.IxdadexTable;
import app.db.PdfLogEntry;
import app.db.SmbgRecord;
import app.db.SvtLogEntry;
import app.ixdadex.DeviceData;
import app.sync.ActivityType;
import app.sync.BloodSugarRecord;
import app.sync.WalkDbManager;

import java.io.FileInputStream;
import java.util.ArrayList;

public class SmbgSendFormat extends BaseRecord {
    /**
     * The order of fields here has no effect on output; settingsPart alone fixes the position of
     * each value, so a new field needs its own slot there too.
     */
    private int recordType = 0;
    private String osVersion;
    private String deviceModel;
    private String appVersion;
    private int dataSaveKbn = 0;
    /**
     * Preference booleans are held as 1 or 0 ints so settingsPart can write each one out as a
     * single digit.
     */
    private int gluFukidashiFlg = 0;
    private int gluMeasTimingFlg = 0;
    private int insulinInputMode = 0;
    private int csiiDispKbn = 0;
    private int seiriDisplayFlg = 0;
    private int eventPdfDisplay = 0;
    private String pdfMail1;
    private String pdfMail2;
    private String pdfMail3;
    private int mealCameraMode = 0;
    private int gallerySaveFlg = 0;
    private int mealAddMemoFlg = 0;
    private int reminderDispKbn = 0;
    private int reminderTime = 0;
    private int walkHeight = 0;
    private int walkWeight = 0;
    private int walkStride = 0;
    private int carboType = 0;
    /**
     * Rendered with String.valueOf, so the default 10.0 goes out as "10.0", not "10".
     */
    private double oneCarbo = 0;
    private int bloodGraphOtherMode = 0;
    private int svtDispKbn = 0;
    private String svtUserId;
    private String svtUserIp;
    private int hidSanwaUseFlg = 0;
    private int autoTransfer = 0;
    private int bleSensorRegistered = 0;
    private int bleYomiage = 0;
    private int bleSplashTime = 0;
    private int smbgUseKbn = 0;
    private int appDbSize = 0;
    private int walkDbSize = 0;
    private String syncDatetime;
    private int syncDeviceId = 0;
    private int autoDoukiFlg = 0;
    private int activityDisp = 0;
    private int glucoseUnit = 0;
    private int weightUnit = 0;
    private int tempUnit = 0;
    private int activityDisp2 = 0;
    private int blconService = 0;
    private int activitySettingType = 0;
    /**
     * The reserved fields are set to -1 by loadSettings and keep fixed slots in the settings part.
     */
    private int reserved1 = 0;
    private int reserved2 = 0;
    private int reserved3 = 0;
    private int walkmeterSource = 0;
    private int reserved4 = 0;
    private int gluGraphLineFlg = 0;

    private int gluGraphLineUpper = 0;
    private int gluGraphLineLower = 0;
    private int displayMode = 0;
    private int topGraph = 0;
    private int mealCameraMode2 = 0;
    private int appShortcuts = 0;
    private int galleryMemoSaveFlg = 0;
    private String googlefitLastModified;
    private String ixdadexDevices;
    private int autoTime = 0;
    private int autoTimeZone = 0;


    /**
     * Each list keeps its entries in the order the add methods were called, duplicates included,
     * and is never cleared, so every toSendString call renders all entries added so far.
     */
    private ArrayList<ResultRecord> pdfRecords = new ArrayList<>();
    private ArrayList<SimpleRecord> dbBackupRecords = new ArrayList<>();
    private ArrayList<ErrorRecord> svtRecords = new ArrayList<>();
    private ArrayList<CarboRecord> carboRecords = new ArrayList<>();

    public SmbgSendFormat() {}

    //外部からアクセスされる関数
    //機能　：PDF変換したナンバーを追加する
    //引数　：logは追加する結果の構造体
    public void addPdfRecord(PdfLogEntry log) {
        // Every add method follows this pattern: one log entry becomes one record through load,
        // and the record is appended to its own list.
        ResultRecord record = new ResultRecord();
        record.load(log);
        pdfRecords.add(record);
    }

    //外部からアクセスされる関数
    //機能　：DBバックアップした日時を追加する
    //引数　：logは追加する結果の構造体
    public void addDbBackupRecord(DbBackupLog log) {
        SimpleRecord record = new SimpleRecord();
        record.load(log);
        dbBackupRecords.add(record);
    }

    //外部からアクセスされる関数
    //機能　：まごころサーブの結果を追加する
    //引数　：logは追加する結果の構造体
    public void addSvtRecord(SvtLogEntry log) {
        ErrorRecord record = new ErrorRecord();
        record.load(log);
        svtRecords.add(record);
    }

    //外部からアクセスされる関数
    //機能　：糖質計算の結果を追加する
    //引数　：logは追加する結果の構造体
    public void addCarboRecord(CarboCountLog log) {
        CarboRecord record = new CarboRecord();
        record.load(log);
        carboRecords.add(record);
    }

    //外部からアクセスされる関数
    //機能　；全ての設定値を収集して送信用パラメータを作る
    //引数　：なし
    public void loadSettings(Context ctxt) {
        // One try covers the whole load, so an exception partway through (for example a bad number
        // string) skips every assignment after it; those fields keep their earlier values, and the
        // error is only logged.
        try {
            //共通変数
            MetaSetting meta = new MetaSetting();
            // MetaSetting is loaded first because several fields below, and both database path
            // choices, read from it.
            meta.loadFromDb();

            MeterRecord record = new MeterRecord();
            ArrayList<MeterRecord> records = new ArrayList<>();
            // loadAll fills the passed list in place; the list is used only by buildSmbgUseKbn
            // further down.
            record.loadAll(records);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctxt);


            //レコードタイプ
            recordType = 1;

            //OSバージョン
            osVersion = "Android " + android.os.Build.VERSION.RELEASE;

            //端末機種
            deviceModel = android.os.Build.MANUFACTURER + " " + android.os.Build.PRODUCT + " " + android.os.Build.MODEL;

            //アプリバージョン
            appVersion = AppState.getAppVersionName(ctxt);

            //一時データ保存区分
            dataSaveKbn = meta.getDataSaveKbn();

            //グルコース測定値フキダシ表示フラグ
            if (settings.getBoolean("PrefGluFukidashi", true)) {
                gluFukidashiFlg = 1;
            } else {
                gluFukidashiFlg = 0;
            }

            //測定タイミング入力フラグ
            if (settings.getBoolean("PrefGluMeasTiming", true)) {
                gluMeasTimingFlg = 1;
            } else {
                gluMeasTimingFlg = 0;
            }

            //インスリン入力モード表示区分
            insulinInputMode = settings.getInt("PrefInsulinInputMode", 0);

            //CSII表示区分
            csiiDispKbn = meta.getCsiiDispKbn();

            //記録整理データ表示フラグ
            if (settings.getBoolean("PrefSeiriDisplay", false)) {
                seiriDisplayFlg = 1;
            } else {
                seiriDisplayFlg = 0;
            }

            //イベントPDF表示区分
            eventPdfDisplay = settings.getInt("PrefEventPDFDisplay", 1);

            //PDFメールアドレス1
            pdfMail1 = settings.getString("PrefPDFOutMail1", "");

            //PDFメールアドレス2
            pdfMail2 = settings.getString("PrefPDFOutMail2", "");

            //PDFメールアドレス3
            pdfMail3 = settings.getString("PrefPDFOutMail3", "");

            //写真取得モード
            mealCameraMode = settings.getInt("PrefMealCameraMode", AppState.getDefaultMealCameraMode());

            //写真保存区分
            if (settings.getBoolean("PrefGallerySaveFlg", false)) {
                gallerySaveFlg = 1;
            } else {
                gallerySaveFlg = 0;
            }

            //メモ取得区分
            if (settings.getBoolean("PrefMealAddMemo", false)) {
                mealAddMemoFlg = 1;
            } else {
                mealAddMemoFlg = 0;
            }

            //リマインダ表示区分
            reminderDispKbn = meta.getReminderDispKbn();

            //リマインダ時間
            reminderTime = Integer.parseInt(settings.getString("PrefReminderTime", ctxt.getResources().getString(StringIds.default_reminder_time)));


            //歩数計の動作設定
            WalkDbManager wmdb = new WalkDbManager(ctxt);
            BloodSugarRecord walkRecord = new BloodSugarRecord();
            // A positive return means a stored walking profile was found; zero or a negative value
            // falls back to the ActivityType defaults for all three values together.
            int ret = wmdb.getSetting(walkRecord);
            if (ret > 0) {
                walkHeight = walkRecord.getHeight();
                walkWeight = walkRecord.getWeight();
                walkStride = walkRecord.getStride();
            } else {
                walkHeight = ActivityType.DEFAULT_HEIGHT;
                walkWeight = ActivityType.DEFAULT_WEIGHT;
                walkStride = ActivityType.DEFAULT_STRIDE;
            }

            //糖質計算：設定
            if (settings.getString("carbocount_pref1_lst_carbo_type", "gi").equals("gi"))
                carboType = 1;
            else
                carboType = 2;
            // The per-unit carbohydrate value is stored as a string; a value that is not a valid
            // double throws and stops the rest of the load.
            oneCarbo = Double.parseDouble(settings.getString("carbocount_pref1_edt_one_carbo", "10.0"));


            //血糖値グラフ表示切替設定：各パラメータ
            bloodGraphOtherMode = settings.getInt("PrefBloodGraphOtherMode", 1);

            //まごころサービス対象者区分
            svtDispKbn = meta.getSvtDispKbn();

            //まごころサービス対象者ID
            svtUserId = settings.getString("svt_pref1_edt_user_id", "");

            //まごころサービス対象者IP
            svtUserIp = settings.getString("svt_pref1_edt_user_ip", "");

            //三和製HID連携使用フラグ
            if (settings.getBoolean("PrefHIDSanwaUse", false)) {
                hidSanwaUseFlg = 1;
            } else {
                hidSanwaUseFlg = 0;
            }

            //自動転送
            autoTransfer = 1;

            //血糖値自動取込
            bleSensorRegistered = 0;
            String sensor_id = settings.getString("BleMacAddress", "");
            // A sensor counts as registered when any non-empty address is stored.
            if (sensor_id.length() > 0) {
                bleSensorRegistered = 1;
            } else {
                bleSensorRegistered = 0;
            }

            //メッセージ読上げ
            bleYomiage = 0;
            int m = settings.getInt("BleYomiage", 1);
            // Only a stored value of exactly 1 gives 1; every other int gives 0.
            if (m == 1) {
                bleYomiage = 1;
            } else {
                bleYomiage = 0;
            }

            //センサー画面表示時間
            bleSplashTime = 0;
            m = settings.getInt("BleSplushGmn", 5);
            // Only the listed values pass through; any other stored value, such as 7, leaves
            // bleSplashTime at 0.
            switch (m) {
                case 0:
                    bleSplashTime = 0;
                    break;

                case 5:
                    bleSplashTime = 5;
                    break;

                case 10:
                    bleSplashTime = 10;
                    break;

                case 15:
                    bleSplashTime = 15;
                    break;

                case 20:
                    bleSplashTime = 20;
                    break;

                case 25:
                    bleSplashTime = 25;
                    break;

                case 30:
                    bleSplashTime = 30;
                    break;
            }

            //血糖値自己測定種別
            smbgUseKbn = buildSmbgUseKbn(records);

            //アプリケーションDBの容量
            appDbSize = 0;
            try {
                FileInputStream fin;
                String dbpath;
                // A data save value of 1 reads the database from the default path; any other value
                // puts AppState.dataDirPath in front of the file name.
                if(meta.getDataSaveKbn() == 1) {
                    //内部DB保存 (デフォルト)
                    dbpath = ctxt.getDatabasePath("db_DiabetesSmartTool").getPath();

                } else { //外部DB保存
                    dbpath = ctxt.getDatabasePath(AppState.dataDirPath + "/db_DiabetesSmartTool").getPath();
                }

                fin = new FileInputStream(dbpath);
                // For a newly opened file, available() reports its byte count; any failure to open
                // or read simply sends 0.
                appDbSize = fin.available();
                fin.close();
            }catch (Exception e) {
                appDbSize = 0;
            }
            //ウォーキングDBの容量
            walkDbSize = 0;
            // Same path rule and same zero-on-failure handling as the application database,
            // applied to the walking database file.
            try {
                FileInputStream fin;
                String dbpath;
                if(meta.getDataSaveKbn() == 1) {
                    //内部DB保存 (デフォルト)
                    dbpath = ctxt.getDatabasePath("WalkMeter.db").getPath();

                } else { //外部DB保存
                    dbpath = ctxt.getDatabasePath(AppState.dataDirPath + "/WalkMeter.db").getPath();
                }
                fin = new FileInputStream(dbpath);
                walkDbSize = fin.available();
                fin.close();
            }catch (Exception e) {
                walkDbSize = 0;
            }


            //前回データ同期の日時
            syncDatetime = meta.getSyncDatetime();

            //前回データ同期の端末ID
            syncDeviceId = meta.getDeviceId();

            //eSMBG自動同期フラグ
            if (settings.getBoolean("PrefDalvarenAutoDoukiFlg", false)) {
                autoDoukiFlg = 1;
            } else {
                autoDoukiFlg = 0;
            }


            //一覧画面活動量表示区分
            activityDisp = settings.getInt("PrefActivityDisp", 0);

            //血糖値の単位
            if (meta.getGlucoseTaniKbn() == 0) {
                glucoseUnit = 1;
            } else {
                glucoseUnit = 2;
            }

            //体重の単位
            if (settings.getInt("PrefWeightTaniKbn", 0) == 0) {
                weightUnit = 1;
            } else {
                weightUnit = 2;
            }

            //体温の単位
            if (settings.getInt("PrefTempTaniKbn", 0) == 0) {
                tempUnit = 1;
            } else {
                tempUnit = 2;
            }

            //歩数の設定
            if (settings.getInt("PrefActivityDisp2", 0) == 0) {
                activityDisp2 = 1;
            } else {
                activityDisp2 = 2;
            }

            //BlconService設定
            if (settings.getInt("BlconService", 2) == 1) {
                blconService = 1;
            } else {
                blconService = 0;
            }

            //活動量の設定
            if (settings.getInt("PrefActivitySettingType", 0) == 0) {
                activitySettingType = 0;
            } else if (settings.getInt("PrefActivitySettingType", 0) == 1) {
                activitySettingType = 1;
            } else {
                activitySettingType = 2;
            }

            reserved1 = -1;
            reserved2 = -1;
            reserved3 = -1;

            //歩数計データの連携元
            if (settings.getInt("PrefActivityWalkmeterWalkwidgetDisp", 0) == 1) {
                walkmeterSource = 1;
            } else if (settings.getInt("PrefActivityWalkmeterFitbitDisp", 0) == 1) {
                walkmeterSource = 2;
            } else if (settings.getInt("PrefActivityWalkmeterJawboneDisp", 0) == 1) {
                walkmeterSource = 3;
            } else if (settings.getInt("PrefActivityWalkmeterMediwalkDisp", 0) == 1) {
                walkmeterSource = 6;
            } else if (settings.getInt("PrefActivityWalkmeterGooglefitDisp", 0) == 1) {
                walkmeterSource = 7;
            } else if (settings.getInt("PrefActivityWalkmeterIXDADEXConnectDisp", 0) == 1) {
                walkmeterSource = 8;
            } else if (settings.getInt("PrefActivityWalkmeterI6HRCDisp", 0) == 1) {
                walkmeterSource = 9;
            } else if (settings.getInt("PrefActivityWalkmeterTanitaDisp", 0) == 1) {
                walkmeterSource = 10;
            }

            reserved4 = -1;

            //血糖値グラフの閾値ライン表示設定
            if (settings.getBoolean("PrefGluGraphLine", false)) {
                gluGraphLineFlg = 1;
            } else {
                gluGraphLineFlg = 0;
            }
            // Upper and lower graph thresholds default to 180 and 70 when no value has been saved.
            gluGraphLineUpper = settings.getInt("PrefGluGraphLineUpper", 180);
            gluGraphLineLower = settings.getInt("PrefGluGraphLineLower", 70);

            //表示モード
            if (settings.getBoolean("PrefDisplayMode", true)) {
                displayMode = 1;
            } else {
                displayMode = 2;
            }

            //トップ画面のグラフ
            topGraph = settings.getInt("PrefTopGraph", 5);

            //写真取得モード2
            mealCameraMode2 = settings.getInt("PrefMealCameraMode2", AppState.getDefaultMealCameraMode2());

            //ショートカット表示（条件によりデフォルト値が異なる）
            if(ActivityChecker.isAvailable(ctxt)){
                appShortcuts = settings.getInt("PrefAppShortcuts", 0x00000164);
            }else if(AppState.isActivityEnabled(ctxt)){
                appShortcuts = settings.getInt("PrefAppShortcuts", 0x00000074);
            }else {
                appShortcuts = settings.getInt("PrefAppShortcuts", 0x00000065);
            }
            //ギャラリーのメモ保存区分
            if (settings.getBoolean("PrefGalleryMemoSaveFlg", false)) {
                galleryMemoSaveFlg = 1;
            } else {
                galleryMemoSaveFlg = 0;
            }

            //GoogleFitの最終取得時刻を取得
            googlefitLastModified = settings.getString("PrefGooglefitLastModifiedTimr", "");

            //機器情報を取得し、種別1のものを連結する
            ArrayList<DeviceData> myDeviceData = IxdadexTable.loadAll();
            // Each device of kind 1 adds "," + name + "," + status, so the string starts with a
            // comma; two devices A (status 1) and B (status 0) give ",A,1,B,0", and no matching
            // device gives "".
            ixdadexDevices = "";
            if(myDeviceData != null) {
                for (DeviceData oDeviceData : myDeviceData) {
                    if(oDeviceData.getKind() == 1) {
                        ixdadexDevices += ",";
                        ixdadexDevices += oDeviceData.getName() + ",";
                        ixdadexDevices += oDeviceData.getStatus();
                    }
                }
            }
            //時刻を自動設定するかどうかの設定状態を取得
            ContentResolver cr = ctxt.getContentResolver();
            // This getInt overload has no default and throws SettingNotFoundException when the
            // setting is absent; the outer catch then logs it and leaves autoTime and autoTimeZone
            // unchanged.
            autoTime = android.provider.Settings.Global.getInt(cr, android.provider.Settings.Global.AUTO_TIME);
            Log.d("Log", "Global mAutoTime:" + autoTime);

            //タイムゾーンを自動設定するかどうかの設定状態を取得
            autoTimeZone = android.provider.Settings.Global.getInt(cr, android.provider.Settings.Global.AUTO_TIME_ZONE);
            Log.d("Log", "Global mAutoTimeZone:" + autoTimeZone);
        }catch (Exception e) {
            AppState.logError("DalvaRenSndFmt03AppLog SetSettingInfo err! msg=" + e.getMessage());
        }
    }

    //外部からアクセスされる関数
    //機能　：送信用文字列を取得する
    //引数　：なし
    public String toSendString() {
        try {
            // Each part builder catches its own errors and returns "" on failure, so a broken list
            // empties only its own part, not the whole result.
            String s = settingsPart();
            String p = pdfPart();
            String db = dbBackupPart();
            String m = svtPart();
            String c = carboCountPart();
            // With no records added, the result is the settings part followed by "::::::::",
            // because the four empty parts still keep their separators.
            return s + "::" + p + "::" + db + "::" + m + "::" + c;
        }catch (Exception e) {
            AppState.logError("DalvaRenSndFmt03AppLog getSndFmtData err! msg=" + e.getMessage());
            return "";
        }
    }

    //内部関数
    //機能　：パラメータ部分の送信用文字列を作る
    //引数　：なし
    private String settingsPart() {
        // Values go out in a fixed order, separated by ",". Free-text fields go through
        // UrlEncodeUtil.padSeparatorsTrimmed, while numbers use String.valueOf. syncDatetime,
        // googlefitLastModified and ixdadexDevices are added without that call, so a null among
        // them appears as "null".
        return String.valueOf(recordType)
                + ",,"
                +  UrlEncodeUtil.padSeparatorsTrimmed(osVersion)
                + ",,"
                + UrlEncodeUtil.padSeparatorsTrimmed(deviceModel)
                + ",,"
                + UrlEncodeUtil.padSeparatorsTrimmed(appVersion)
                + ",,"
                + String.valueOf(dataSaveKbn)
                + ",,"
                + String.valueOf(gluFukidashiFlg)
                + ",,"
                + String.valueOf(gluMeasTimingFlg)
                + ",,"
                + String.valueOf(insulinInputMode)
                + ",,"
                + String.valueOf(csiiDispKbn)
                + ",,"
                + String.valueOf(seiriDisplayFlg)
                + ",,"
                + String.valueOf(eventPdfDisplay)
                + ",,"
                + UrlEncodeUtil.padSeparatorsTrimmed(pdfMail1)
                + ",,"
                + UrlEncodeUtil.padSeparatorsTrimmed(pdfMail2)
                + ",,"
                + UrlEncodeUtil.padSeparatorsTrimmed(pdfMail3)
                + ",,"
                + String.valueOf(mealCameraMode)
                + ",,"
                + String.valueOf(gallerySaveFlg)
                + ",,"
                + String.valueOf(mealAddMemoFlg)
                + ",,"
                + String.valueOf(reminderDispKbn)
                + ",,"
                + String.valueOf(reminderTime)
                + ",,"
                + String.valueOf(walkHeight)
                + ",,"
                + String.valueOf(walkWeight)
                + ",,"
                + String.valueOf(walkStride)
                + ",,"
                + String.valueOf(carboType)
                + ",,"
                + String.valueOf(oneCarbo)
                + ",,"
                + String.valueOf(bloodGraphOtherMode)
                + ",,"
                + String.valueOf(svtDispKbn)
                + ",,"
                + UrlEncodeUtil.padSeparatorsTrimmed(svtUserId)
                + ",,"
                + UrlEncodeUtil.padSeparatorsTrimmed(svtUserIp)
                + ",,"
                + String.valueOf(hidSanwaUseFlg)
                + ",,"
                + String.valueOf(autoTransfer)
                + ",,"
                + String.valueOf(bleSensorRegistered)
                + ",,"
                + String.valueOf(bleYomiage)
                + ",,"
                + String.valueOf(bleSplashTime)
                + ",,"
                + String.valueOf(smbgUseKbn)
                + ",,"
                + String.valueOf(appDbSize)
                + ",,"
                + String.valueOf(walkDbSize)
                + ",,"
                + syncDatetime
                + ",,"
                + String.valueOf(syncDeviceId)
                + ",,"
                + String.valueOf(autoDoukiFlg)
                + ",,"
                + String.valueOf(activityDisp)
                + ",,"
                + String.valueOf(glucoseUnit)
                + ",,"
                + String.valueOf(weightUnit)
                + ",,"
                + String.valueOf(tempUnit)
                + ",,"
                + String.valueOf(activityDisp2)
                + ",,"
                + String.valueOf(blconService)
                + ",,"
                + String.valueOf(activitySettingType)
                + ",,"
                + String.valueOf(reserved1)
                + ",,"
                + String.valueOf(reserved2)
                + ",,"
                + String.valueOf(reserved3)
                + ",,"
                + String.valueOf(walkmeterSource)
                + ",,"
                + String.valueOf(reserved4)
                + ",,"
                + String.valueOf(gluGraphLineFlg)
                + ",,"
                + String.valueOf(gluGraphLineUpper)
                + ",,"
                + String.valueOf(gluGraphLineLower)
                + ",,"
                + String.valueOf(displayMode)
                + ",,"
                + String.valueOf(topGraph)
                + ",,"
                + String.valueOf(mealCameraMode2)
                + ",,"
                + String.valueOf(appShortcuts)
                + ",,"
                + String.valueOf(galleryMemoSaveFlg)
                + ",,"
                + googlefitLastModified
                + ",,"
                + ixdadexDevices
                + ",,"
                + String.valueOf(autoTime)
                + ",,"
                + String.valueOf(autoTimeZone)
                ;
    }

    //内部関数
    //機能　：イベントPDFカラムのパート作成
    //引数　：なし
    private String pdfPart() {
        // Record strings are added one after another with nothing in between. Only the last one is
        // shortened, and an empty list returns "".
        try {
            String ret = "";
            for (int i = 0; i < pdfRecords.size(); i++) {
                if (i == (pdfRecords.size() - 1)) {
                    //最後のデータなので末尾コンマを削除
                    ret += pdfRecords.get(i).toRecordString().substring(0, pdfRecords.get(i).toRecordString().length() - 2);
                } else {
                    ret += pdfRecords.get(i).toRecordString();
                }
            }
            return ret;
        }catch (Exception e) {
            AppState.logError("DalvaRenSndFmt03AppLog getSndFmtPDFInfo err! msg=" + e.getMessage());
        }
        return "";
    }

    //内部関数
    //機能　：DBバックアップカラムのパート作成
    //引数　：なし
    private String dbBackupPart() {
        // Same build and last-record trimming as pdfPart, applied to the backup records.
        try {
            String ret = "";
            for (int i = 0; i < dbBackupRecords.size(); i++) {
                if (i == (dbBackupRecords.size() - 1)) {
                    //最後のデータなので末尾コンマを削除
                    ret += dbBackupRecords.get(i).toRecordString().substring(0, dbBackupRecords.get(i).toRecordString().length() - 2);
                } else {
                    ret += dbBackupRecords.get(i).toRecordString();
                }
            }
            return ret;
        }catch (Exception e) {
            AppState.logError("DalvaRenSndFmt03AppLog getSndFmtDBBackupInfo err! msg=" + e.getMessage());
        }
        return "";
    }

    //内部関数
    //機能　：まごころサーブカラムのパート作成
    //引数　：なし
    private String svtPart() {
        // Same build and last-record trimming as pdfPart, applied to the service result records.
        try {
            String ret = "";
            for (int i = 0; i < svtRecords.size(); i++) {
                if (i == (svtRecords.size() - 1)) {
                    //最後のデータなので末尾コンマを削除
                    ret += svtRecords.get(i).toRecordString().substring(0, svtRecords.get(i).toRecordString().length() - 2);
                } else {
                    ret += svtRecords.get(i).toRecordString();
                }
            }
            return ret;
        }catch (Exception e) {
            AppState.logError("DalvaRenSndFmt03AppLog getSndFmtSVTInfo err! msg=" + e.getMessage());
        }
        return "";
    }

    //内部関数
    //機能　：糖質計算カラムのパート作成
    //引数　：なし
    private String carboCountPart() {
        // Same build and last-record trimming as pdfPart, applied to the carbohydrate records.
        try {
            String ret = "";
            for (int i = 0; i < carboRecords.size(); i++) {
                if (i == (carboRecords.size() - 1)) {
                    //最後のデータなので末尾コンマを削除
                    ret += carboRecords.get(i).toRecordString().substring(0, carboRecords.get(i).toRecordString().length() - 2);
                } else {
                    ret += carboRecords.get(i).toRecordString();
                }
            }
            return ret;
        }catch (Exception e) {
            AppState.logError("DalvaRenSndFmt03AppLog getSndFmtCarboCountInfo err! msg=" + e.getMessage());
        }
        return "";
    }

    //内部関数
    //機能　：血糖値自己測定種別と対応している機種区分を算出する
    //引数　：内部セルフ測定器のデータリスト
    private int buildSmbgUseKbn(ArrayList<MeterRecord> meter) {
        // Each local flag records whether a model was seen at least once, so duplicate meters of
        // the same model add their weight only once.
        try {
            //個数チェック用フラグ管理
            int in1830B = 0;
            int ex1830A = 0;
            int ex1830B = 0;
            int in1830A = 0;
            int in1840B = 0;
            int in1840A = 0;
            int exGT7120 = 0;
            int inGT7120 = 0;
            int inGT7210 = 0;
            int inGT7110 = 0;
            int in7510A = 0;
            int ex7510A = 0;
            int in7510B = 0;
            int ex7510B = 0;

            for (int mi = 0; mi < meter.size(); mi++) {
                // Product codes shorter than five characters are skipped before any comparison, so
                // they can never set a flag.
                if(meter.get(mi).getProductCode().length() < 5) continue;

                // The KIND_SECOND entry type sets the external flags and recognises only 1830A,
                // 1830B, GT7120, 7510A and 7510B; other codes of this type are ignored.
                if (meter.get(mi).getEntryType() == MeterRecord.KIND_SECOND) { //外部接続のセルフ血糖測定器の型式
                    if (meter.get(mi).getProductCode().equals("1830A")) {
                        ex1830A = 1;
                        continue;
                    }

                    if (meter.get(mi).getProductCode().equals("1830B")) {
                        ex1830B = 1;
                        continue;
                    }

                    if (meter.get(mi).getProductCode().equals("GT7120")) {
                        exGT7120 = 1;
                        continue;
                    }

                    if (meter.get(mi).getProductCode().equals("7510A")) {
                        ex7510A = 1;
                        continue;
                    }

                    if (meter.get(mi).getProductCode().equals("7510B")) {
                        ex7510B = 1;
                        continue;
                    }
                } else if (meter.get(mi).getEntryType() == MeterRecord.KIND_FIRST) {//内部のセルフ血糖測定器の型式
                    if (meter.get(mi).getProductCode().equals("1830A")) {
                        in1830A = 1;
                        continue;
                    }

                    if (meter.get(mi).getProductCode().equals("1830B")) {
                        in1830B = 1;
                        continue;
                    }

                    if (meter.get(mi).getProductCode().equals("GT7120")) {
                        inGT7120 = 1;
                        continue;
                    }

                    if (meter.get(mi).getProductCode().equals("GT7210")) {
                        inGT7210 = 1;
                        continue;
                    }

                    if (meter.get(mi).getProductCode().equals("GT7110")) {
                        inGT7110 = 1;
                        continue;
                    }

                    if (meter.get(mi).getProductCode().equals("7510A")) {
                        in7510A = 1;
                        continue;
                    }

                    if (meter.get(mi).getProductCode().equals("7510B")) {
                        in7510B = 1;
                        continue;
                    }
                } else if (meter.get(mi).getEntryType() == MeterRecord.KIND_THIRD) {//内部のセルフ血糖測定器の型式
                    if (meter.get(mi).getProductCode().equals("1840A")) {
                        in1840A = 1;
                        continue;
                    }
                    if (meter.get(mi).getProductCode().equals("1840B")) {
                        in1840B = 1;
                        continue;
                    }
                }
            }

            //直近のtype9レコードの有無
            boolean type9flg = false;
            SmbgRecord smbgrec = new SmbgRecord();
            // The 64 weight does not come from the meter list; it comes from whether the glucose
            // record table has a recent type 9 record.
            type9flg = smbgrec.hasRecentType9Record();

            int ret = 0;

            //対象フラグをマージして返す
            if (ex1830B != 0) {
                ret += 1;
            }

            if (in1830B != 0) {
                ret += 2;
            }

            if (ex1830A != 0) {
                ret += 4;
            }

            if (in1830A != 0) {
                ret += 8;
            }

            if (in1840B != 0) {
                ret += 16;
            }

            if (in1840A != 0) {
                ret += 32;
            }

            if (type9flg) {
                ret += 64;
            }

            if (exGT7120 != 0) {
                ret += 128;
            }
            if (inGT7120 != 0) {
                ret += 256;
            }
            if (inGT7110 != 0) {
                ret += 512;
            }

            // Within the 7510 pair, model A takes the higher weight (2048 external, 8192
            // internal), matching the 1830 pair, where B takes the lower weight.
            if (ex7510A != 0) {
                ret += 2048;
            }
            if (ex7510B != 0) {
                ret += 1024;
            }
            if (in7510A != 0) {
                ret += 8192;
            }
            if (in7510B != 0) {
                ret += 4096;
            }
            if (inGT7210 != 0) {
                ret += 16384;
            }

            // Example: an external 1830A and an internal 7510B, with no recent type 9 record, give
            // 4 + 4096 = 4100.
            return ret;
        }catch (Exception e) {
            AppState.logError("DalvaRenSndFmt03AppLog getSMBGUseKbn err! msg=" + e.getMessage());
        }
        // After an exception the method returns 0, the same value as having no matching meters.
        return 0;
    }
}
