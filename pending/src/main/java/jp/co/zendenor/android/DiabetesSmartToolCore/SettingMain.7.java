package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.MetaSetting;
import app.db.IxdadexTable;
import esmbp.ActivityChecker;
import FeatureGateOne.ConnectivityChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatabaseResetTask;
import app.ixdadex.IxdadexSync;

public class SettingMain extends BaseActivity4 {

    /**
     * Static, so the one SharedPreferences instance is shared by every instance of this screen and
     * its subclasses.
     */
    protected static SharedPreferences preferences;
    protected LinearLayout contentLayout;
    private LinearLayout storageLayout;
    private ImageView statusIcon;
    private LinearLayout demoDataLayout;
    protected LinearLayout glucoseSensorLayout;
    protected String currentValue;
    private LinearLayout reviewShowLayout;
    protected LinearLayout i6hrcSettingLayout;
    protected LinearLayout libreLayout;
    private TextView headerText;
    private LinearLayout weCheckLayout;
    private LinearLayout i6hrcLayout;
    private LinearLayout libreDetailLayout;
    protected LinearLayout settingsLayout;
    private LinearLayout displayModeLayout;
    private TextView infoText;
    private LinearLayout dispModeLayout;
    protected LinearLayout dialog4Layout;
    private LinearLayout hidSiteLayout;
    private ImageView infoIcon;
    private LinearLayout resetLayout;
    protected LinearLayout reminderDispLayout;
    private LinearLayout headerPanel;
    private LinearLayout doseTimeLayout;
    private LinearLayout serviceInfoLayout;
    protected LinearLayout gluFukidashiLayout;
    private LinearLayout hidSanwaLayout;
    private LinearLayout medicineAlarmLayout;
    private LinearLayout demoLoginCancelLayout;
    private LinearLayout gluTaniLayout;
    private LinearLayout customImgSelectLayout;
    private LinearLayout medicineDataInitLayout;
    private LinearLayout bloodGraphLayout;
    private LinearLayout gluInputFormatLayout;
    private LinearLayout activityLayout;
    protected LinearLayout googleFitDispLayout;
    private LinearLayout oneHealthLayout;
    private LinearLayout gluListFormatLayout;
    protected LinearLayout dataSaveAltLayout;
    private LinearLayout galleryLayout;
    private LinearLayout nfcSiteLayout;
    protected LinearLayout backupAltLayout;
    protected LinearLayout libreRootLayout;
    private LinearLayout cstmImg1Layout;
    protected LinearLayout googleFitSyncLayout;
    protected LinearLayout restoreAltLayout;
    private LinearLayout pictureSizeLayout;
    private LinearLayout nfcAttachLayout;
    protected LinearLayout upgradeLayout;
    protected LinearLayout optionLayout;
    protected LinearLayout tanitaWeightLayout;
    protected LinearLayout glucoseModeLayout;
    private LinearLayout mealCameraLayout;
    private LinearLayout dialogPanel;
    protected LinearLayout hba1cLayout;
    private LinearLayout headerLayout;
    private LinearLayout alarmPanel;
    protected LinearLayout nfcLayout;
    private TextView footerText;
    private LinearLayout unitPanel;
    protected LinearLayout ixdadexWeightLayout;
    protected LinearLayout insulinModeLayout;
    protected LinearLayout insulinShuLayout;
    private LinearLayout walkmeterI6hrcLayout;
    private LinearLayout menuBasalLayout;
    private LinearLayout extraLayout;
    protected LinearLayout manualSendLayout;
    private LinearLayout dialog28Layout;
    private LinearLayout backCameraSizeLayout;
    protected LinearLayout aanddWeightLayout;
    protected LinearLayout manualKikanLayout;
    private LinearLayout dialog29Layout;
    protected LinearLayout blconLayout;
    protected LinearLayout autoHelpLayout;
    private LinearLayout dialog30Layout;
    private LinearLayout graphModeLayout;
    private MetaSetting metaSetting;
    private LinearLayout seiriLayout;
    private TextView deviceText;
    private LinearLayout galleryMemoLayout;
    private ImageView deviceIcon;
    protected LinearLayout vitalBpTanitaLayout;
    private LinearLayout eventPdfLayout;
    private LinearLayout walkmeterFitbitLayout;
    private LinearLayout walkmeterMediwalkLayout;
    private LinearLayout cameraSdLayout;
    /**
     * Gates the demo, server and token rows handled near the end of Button_Click. While this is
     * false, those rows do nothing.
     */
    private boolean hiddenSettingsUnlocked;
    protected LinearLayout dataSaveLayout;
    private LinearLayout carboTypeLayout;
    private TextView meterText;
    protected LinearLayout vitalBpIxdadexLayout;
    protected LinearLayout glucoseLayout;
    private LinearLayout carboCountLayout;
    private ImageView meterIcon;
    private int selectedType;
    protected LinearLayout reviewLayout;
    protected LinearLayout carboListLayout;
    protected LinearLayout serverLayout;
    private int topGraphIndex;
    protected LinearLayout optimizeLayout;
    private LinearLayout demoLayout;
    protected LinearLayout vitalBpAanddLayout;
    protected LinearLayout libreBackgroundLayout;
    private LinearLayout bloodGraphOtherLayout;
    private TextView syncText;
    protected LinearLayout bodyTempPanel;
    private LinearLayout dialog9Layout;
    private ImageView syncIcon;
    /** アプリショートカットの選択肢 */
    private int shortcutArrayId;
    private LinearLayout dialog10Layout;
    private LinearLayout googleFitWalkLayout;
    private int shortcutLabelId;
    private LinearLayout dialog11Layout;
    private LinearLayout googleFitSettingLayout;
    protected LinearLayout vitalBodyTempAanddLayout;
    private LinearLayout dialog12Layout;
    private LinearLayout dialog13Layout;
    private ImageView checkIcon;
    private LinearLayout dialog14Layout;
    protected LinearLayout ixdadexWalkLayout;
    protected LinearLayout vitalBodyTempIxdadexLayout;
    private LinearLayout dialog37Layout;
    private LinearLayout ixdadexLayout;
    private LinearLayout undouLayout;
    private TextView linkText;
    private LinearLayout topLayout;
    private ImageView linkIcon;
    private LinearLayout pairingPanel;
    private LinearLayout bottomLayout;
    protected LinearLayout jawboneWalkLayout;
    protected LinearLayout vitalBloodSugarLayout;
    protected LinearLayout sectionLayout;
    private LinearLayout jawboneLayout;
    protected LinearLayout resetDataLayout;
    private LinearLayout insulinLayout;
    private ImageView serviceIcon;
    private LinearLayout dialog17Layout;
    private LinearLayout mediwalkLayout;
    private LinearLayout shortcutsLayout;
    private LinearLayout mediwalkPanel;
    private LinearLayout weightTaniLayout;
    private LinearLayout bluetoothLayout;
    private TextView serviceText;
    private LinearLayout bloodGraphModeLayout;
    private LinearLayout mailLayout;
    private LinearLayout tempTaniLayout;
    private LinearLayout loginPanel;
    private LinearLayout dialog20Layout;
    protected LinearLayout rootLayout;
    private LinearLayout jikeiGraphLayout;
    private LinearLayout insulinInputLayout;
    private LinearLayout deviceLayout;
    private LinearLayout aanddLayout;
    private LinearLayout resetHelpLayout;
    private LinearLayout rowMenu;
    private LinearLayout pdfLayout;
    private TextView statusText;
    private final int initialValue;
    private View lastClicked;
    private int permissionResult;
    /** アプリショートカットの既定値 */
    private int imageQuality;
    private Boolean pairingCheck;

    /**
     * Selects which device list a site URL is built for: HID, NFC or BLE, with 1830 and 7510
     * variants for HID and BLE.
     */
    public enum UrlMode {
        URL_MODE_HID_1830, URL_MODE_HID_7510,
        URL_MODE_NFC, URL_MODE_BLE_1830,
        URL_MODE_BLE_7510
    }

    /**
     * ボタンクリック時の処理.
     * @param view View
     */
    public void Button_Click(final View view) {

        // Any exception not caught inside a branch, such as a NumberFormatException from a stored
        // picture size, lands in the outer catch. That catch logs the error and finishes the
        // activity rather than leaving the screen up.
        try {
            // This is stored before any branch runs, so it records every tap, including the ones
            // that are handled in place and return early.
            lastClicked = view;

            // One intent is shared by every branch. A branch that opens a screen sets the class
            // name (and sometimes extras) here and does not return. The intent is only started by
            // the common code at the end of the method.
            final Intent intent = new Intent(Intent.ACTION_MAIN);



            // 「データ蓄積設定」押下
            if (view == dataSaveLayout || view == dataSaveAltLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingDataSave");
            }

            // 「パネル開時最上段」
            if (view == pairingPanel) {
                if (ActivityChecker.check()) {
                    // Which dialog is shown, and which default it falls back to, depends on
                    // ActivityChecker. The dialog reads PrefBloodTopGraph with a default of 3,
                    // while the other path reads PrefTopGraph with a default of 5.
                    showBloodTopGraphDialog(preferences.getInt("PrefBloodTopGraph", 3));
                } else {
                    // As with the other list choices in this method, the last argument is 2 for a
                    // preference read with getInt and 1 for one read with getString. The int value
                    // is passed as a string to match the dialog's values array.
                    updateTopGraphSelectByArray(selectedType, topGraphIndex, String.valueOf(preferences.getInt("PrefTopGraph", 5)), "PrefTopGraph", getResources().getString(StringIds.top_graph_title), 2);
                }
                return;
            }
            // 「アプリショートカット」
            if (view == loginPanel) {
                // The reduced shortcut list is used only when the region is domestic and
                // PrefDisplayMode is false. Every other combination gets the full list.
                if (AppState.isJapaneseLocale() && !preferences.getBoolean("PrefDisplayMode", true)) {
                    // shortcutArrayId holds the entries array and shortcutLabelId the values
                    // array. They are kept in fields and passed to the dialog below in that order.
                    shortcutArrayId = ArrayIds.app_shortcuts_display_mode_entries;
                    shortcutLabelId = ArrayIds.app_shortcuts_display_mode_values;
                    showDisplayModeShortcuts();
                } else {
                    shortcutArrayId = ArrayIds.app_shortcuts_entries;
                    shortcutLabelId = ArrayIds.app_shortcuts_values;
                    showNormalShortcuts();
                }
                // imageQuality is the fallback value used when PrefAppShortcuts has never been
                // saved.
                showAppShortcutsDialog(shortcutArrayId, shortcutLabelId, String.valueOf(preferences.getInt("PrefAppShortcuts", imageQuality)), "PrefAppShortcuts", getResources().getString(StringIds.app_shortcuts_title), 2);
                return;
            }


            // 「データ削除」押下
            if (view == glucoseLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.DtDeleteActivity");
            }
            // 「データバックアップ設定」押下
            if (view == reviewLayout || view == backupAltLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.DataBackupActvity");
            }
            // 「データ最適化」押下
            if (view == optimizeLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.DataOptimizeActivity");
            }
            // 「データ復元」押下
            if (view == libreBackgroundLayout || view == restoreAltLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.DataRestoreActvity");
            }
            // 「アップグレード」押下

            if (view == upgradeLayout) {
                final Intent i = new Intent(this, MainActivity.class);
                i.putExtra("IS_FORCED_UPDATE", true);
                startActivity(i);
                finish();
            }
            // インスリン入力方法 押下

            if (view == insulinInputLayout) {
                showInsulinModeDialog(preferences.getInt("PrefInsulinInputMode", 0));
                return;
            }
            // CSII表示 押下
            if (view == rowMenu) {
                updateDispMode(1, metaSetting.getCsiiDispKbn());
                return;
            }

            // 写真・動画保存先
            if (view == contentLayout) {
                applyGalleryFlag(preferences.getBoolean("PrefGallerySaveFlg", false));
                return;
            }

            // 「カーボリストDL」押下
            if (view == glucoseSensorLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL.MainActivity");
            }
            // 「リマインダー表示」押下
            if (view == settingsLayout) {
                showUseModeDialog(3, metaSetting.getReminderDispKbn());
                return;
            }

            if (view == dialog4Layout) {
                showDialog(4);
                return;
            }
            // 「リマインダー表示」画面へ
            if (view == reminderDispLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ReminderDisp");
            }

            if (view == resetHelpLayout) {
                showHelpDialog();
                return;
            }

            // グルコースメーターのON/OFF
            if (view == glucoseModeLayout) {
                libreRootLayout.setBackgroundResource(DrawableIds.setting_row_background);
                // libreRootLayout's background is reset before the mode is toggled, and
                // bodyTempPanel is hidden after it. All three happen on every tap, whatever the
                // stored value.
                updateControlMode(preferences.getBoolean("PrefControlModeGlu", false), 0);
                bodyTempPanel.setVisibility(View.GONE);
                return;
            }
            // インスリンポンプのON/OFF
            if (view == insulinModeLayout) {
                updateControlMode(preferences.getBoolean("PrefControlModeInsulin", false), 1);

                return;
            }
            // HbA1c表示
            if (view == hba1cLayout) {
                applyHbA1cMenu(preferences.getBoolean("PrefHbA1cMenuDisp", false));
                return;
            }
            // 血糖値の一括手動送信 押下
            if (view == manualSendLayout) {
                // The three checks run in order: user, then plan, then device. The first one that
                // fails ends the tap with no screen opened, and any message to the user comes from
                // inside the check.
                if (!isUserReady()) {
                    return;
                }
                if (!isPlanReady()) {
                    return;
                }
                if (!isDeviceReady()) {
                    return;
                }
                // The same readiness rules apply to both apps. Only the target screen differs
                // between Smart One Health and the dalvaRen send screen.
                if (AppState.isRestrictedEnvironment(this)) {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.smart_one_health_core.cloud.ManualAllSend");
                } else {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtAllSend");
                }
            }
            // 期間設定での血糖値手動送信 押下
            if (view == manualKikanLayout) {
                // Same three checks in the same order as the bulk send above. The first failure
                // stops the tap.
                if (!isUserReady()) {
                    return;
                }
                if (!isPlanReady()) {
                    return;
                }
                if (!isDeviceReady()) {
                    return;
                }
                if (AppState.isRestrictedEnvironment(this)) {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.smart_one_health_core.cloud.ManualKikanSend");
                } else {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtKikanSend");
                }
            }
            // 自動送信ヘルプ 押下
            if (view == autoHelpLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtAutoHelp");
            }


            // 「血糖値吹き出し」押下
            if (view == gluFukidashiLayout) {
                updateGluFukidashi(preferences.getBoolean("PrefGluFukidashi", true));
                return;
            }
            // 「血糖値単位」押下
            if (view == gluTaniLayout) {
                showGlucoseTaniDialog(24, metaSetting.getGlucoseTaniKbn());
                return;
            }
            // 「血糖値入力画面」押下
            if (view == gluInputFormatLayout) {
                applyGluInputFormat(preferences.getBoolean("PrefGluInputFormat", false));
                return;
            }
            // 「血糖値一覧画面」押下
            if (view == gluListFormatLayout) {
                applyGluListFormat(preferences.getBoolean("PrefGluListFormat", false));
                return;
            }
            // 「血糖値上下限設定」押下
            if (view == libreRootLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingGluLowerUpperSelect");
            }

            // 「Libreデータ」
            if (view == libreLayout || view == nfcLayout) {
                applyGluLibreData(preferences.getBoolean("PrefGluLibreData", false));
                return;
            }
            // 「血糖測定タイミング」
            if (view == galleryLayout) {
                applyGluMeasTiming(preferences.getBoolean("PrefGluMeasTiming", true));
                return;
            }

            // 画像サイズ 押下
            if (view == pictureSizeLayout) {
                // The size is stored as a string and parsed here. A non-numeric stored value
                // throws into the outer catch, which closes the screen.
                applyPictureSize(5, Integer.parseInt(preferences.getString("BKSelectPictureSize", "0")));
                return;
            }


            // 食事のカメラ撮影 押下
            if (view == mealCameraLayout) {
                // Only a permission state of 1 or 2 lets the request go ahead. Any other value
                // ends the tap silently.
                permissionResult = AppState.checkStoragePermission(SettingMain.this);
                if (permissionResult != 1 && permissionResult != 2) {
                    return;
                }
                requestMealCameraPermission();

                return;
            }
            // 食事の画像登録 押下
            if (view == headerLayout) {
                // Same permission gate as the meal camera row: only states 1 and 2 continue.
                permissionResult = AppState.checkStoragePermission(SettingMain.this);
                if (permissionResult != 1 && permissionResult != 2) {
                    return;
                }
                requestGalleryPermission();

                return;
            }
            // インスリン定期注射input 押下
            if (view == insulinShuLayout) {
                // 遷移先のアクティビティ
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinShuInput");
            }
            // 基礎インスリン入力 押下
            if (view == menuBasalLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.MenuBasalInputTop");
            }

            if (view == dialog28Layout) {
                //ダイアログ表示
                showDialog(28);
                return;
            }


            if (view == dialog29Layout) {
                // ダイアログ表示
                showDialog(29);
                return;
            }

            if (view == dialog30Layout) {
                //ダイアログ表示
                showDialog(30);
                return;
            }

            // 「生理表示」
            if (view == seiriLayout) {
                applySeiriDisplay(preferences.getBoolean("PrefSeiriDisplay", false));
                return;
            }

            // 「カメラ撮影をメモに記録する」
            if (view == galleryMemoLayout) {
                applyGalleryMemoFlag(preferences.getBoolean("PrefGalleryMemoSaveFlg", false));
                return;
            }

            // 「イベントPDF表示」
            if (view == eventPdfLayout) {
                applyEventPdfDisplay(preferences.getInt("PrefEventPDFDisplay", 1));
                return;
            }

            // 「歩数計設定」
            if (view == walkmeterMediwalkLayout) {
                // This row and graphModeLayout open the same walk meter settings screen.
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.SettingActivity");
            }

            // 「Walkメーター　ウォークウィジェットの表示」
            if (view == blconLayout) {
                handleWalkmeterSelection("PrefActivityWalkmeterWalkwidgetDisp", true);
                return;
            }

            // 「歩数計設定」画面へ
            if (view == graphModeLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.SettingActivity");
            }

            // 「Walkメーター　Fitbit連携表示」のタイミング設定
            if (view == walkmeterFitbitLayout) {
                handleWalkmeterSelection("PrefActivityWalkmeterFitbitDisp", true);
                return;
            }

            // 「連携Fitbitの設定サイト」へ
            if (view == cameraSdLayout) {
                // commit() writes synchronously, so the chosen service number is saved before the
                // selection screen is started. Each link row stores its own number here: 1, 7, 8,
                // 4, 5, 2 or 3.
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 1);
                editPref.commit();
                intent.putExtra("LoginURL", AppConstants.setActivityUrl);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingActivityTypeSelect");
            }

            // 「Walkメーター　TANITA連携表示」のタイミング設定
            if (view == serverLayout) {
                // When the TANITA walk display is currently 1, a PreferenceSyncThread is started
                // for it with FALSE before the toggle. The thread runs concurrently, and nothing
                // here waits for it to finish.
                if (preferences.getInt("PrefActivityWalkmeterTanitaDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefActivityWalkmeterTanitaDisp", Boolean.FALSE)).start();
                }
                handleWalkmeterSelection("PrefActivityWalkmeterTanitaDisp", true);
                return;
            }
            // 「連携TANITAの設定サイト」へ
            if (view == demoLayout) {
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 7);
                editPref.commit();
                intent.putExtra("LoginURL", AppConstants.setActivityUrl);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingActivityTypeSelect");
            }

            // 「Walkメーター　AANDD連携表示」のタイミング設定
            if (view == rootLayout) {
                // Same pattern as TANITA: when the AANDD walk display is 1, a background sync with
                // FALSE is started before the toggle, and the toggle does not wait for it.
                if (preferences.getInt("PrefActivityWalkmeterAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefActivityWalkmeterAanddDisp", Boolean.FALSE)).start();
                }
                handleWalkmeterSelection("PrefActivityWalkmeterAanddDisp", true);
                return;
            }
            // 「連携AANDDの設定サイト」へ
            if (view == aanddLayout) {
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 8);
                editPref.commit();
                intent.putExtra("LoginURL", AppConstants.setActivityUrl);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingActivityTypeSelect");
            }
            // 「Walkメーター I6HRC　歩数測定機能連携」のタイミング設定
            if (view == i6hrcSettingLayout) {
                // The pairing check is cleared at most once. It is reset to false before
                // clearPairingCheck runs, so later taps skip this block.
                if (pairingCheck) {
                    pairingCheck = false;
                    clearPairingCheck();
                }
                handleWalkmeterSelection("PrefActivityWalkmeterI6HRCDisp", true);
                return;
            }

            // 「WalkメーターI6HRC」の設定
            if (view == i6hrcLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.I6HRCSettingActivityTypeSelect");
            }
            // 「Walkメーター　GOOGLEFIT連携表示」のタイミング設定
            if (view == googleFitWalkLayout) {
                handleWalkmeterSelection("PrefActivityWalkmeterGooglefitDisp", true);
                return;
            }
            // 「连携GOOGLEFITの設定サイト」へ
            if (view == googleFitSettingLayout) {
                // Same one-time pairing-check reset as the I6HRC row. It happens before the
                // service number is stored and the GoogleFit screen is opened.
                if (pairingCheck) {
                    pairingCheck = false;
                    clearPairingCheck();
                }
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 4);
                editPref.commit();
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSettingActivityTypeSelect");
            }
            // 「Walkメーター　OMRONCONNECT連携表示」のタイミング設定
            if (view == ixdadexWalkLayout) {
                handleWalkmeterSelection("PrefActivityWalkmeterIXDADEXConnectDisp", true);
                return;
            }
            // 「IxdadexConnect Activity」へ
            if (view == ixdadexLayout) {
                // The service number is written before the install check. It is therefore stored
                // whichever dialog or screen follows.
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 5);
                editPref.commit();
                // IXDADEXConnectが未インストールの場合ダイアログを表示.
                if (!IxdadexSync.isIxdadexInstalled(this)) {
                    IxdadexSync.showInstallDialog(this);
                } else {
                    // IXDADEX Connectでの測定データがない場合、指示ダイアログを表示.
                    if (IxdadexTable.countAll() <= 0) {
                        IxdadexSync.showStartDialog(this);
                        return;
                    } else {
                        // Only a result of 0 from syncDeviceList opens IXDADEXConnectActivity. Any
                        // other value shows the cooperation dialog and ends the tap.
                        int version = IxdadexSync.syncDeviceList(this);
                        if (version != 0) {
                            IxdadexSync.showCooperationDialog(this);
                            return;
                        } else {
                            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect.IXDADEXConnectActivity");
                        }
                    }
                }
            }
            // 「Walkメーター　Jawbone連携表示」のタイミング設定
            if (view == jawboneWalkLayout) {
                handleWalkmeterSelection("PrefActivityWalkmeterJawboneDisp", true);
                return;
            }
            // 「连携Jawboneの設定サイト」へ
            if (view == jawboneLayout) {
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 2);
                editPref.commit();
                intent.putExtra("LoginURL", AppConstants.setActivityUrl);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingActivityTypeSelect");
            }
            // 「Walkme mediwalk 連携表示」のタイミング設定
            if (view == mediwalkLayout) {
                // Choosing mediwalk checks both the TANITA and the AANDD walk displays. It starts
                // a separate background sync with FALSE for each one that is currently 1, and then
                // toggles the mediwalk display.
                if (preferences.getInt("PrefActivityWalkmeterTanitaDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefActivityWalkmeterTanitaDisp", Boolean.FALSE)).start();
                }
                if (preferences.getInt("PrefActivityWalkmeterAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefActivityWalkmeterAanddDisp", Boolean.FALSE)).start();
                }

                handleWalkmeterSelection("PrefActivityWalkmeterMediwalkDisp", true);
                return;
            }
            // 「连携mediwalkの設定サイト」へ
            if (view == mediwalkPanel) {
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 3);
                editPref.commit();
                intent.putExtra("LoginURL", "");
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingActivityTypeSelect");
            }
            // 「炭水化物タイプ」を押す
            if (view == carboTypeLayout) {
                // The carbohydrate type is stored as a string and defaults to "gi" when unset. The
                // last argument is 1 because the preference is read with getString.
                showArrayChoiceDialog(ArrayIds.carbo_type_entries, ArrayIds.carbo_type_values, preferences.getString("carbocount_pref1_lst_carbo_type", "gi"), "carbocount_pref1_lst_carbo_type", getResources().getString(StringIds.carbo_type_title), 1);
                return;
            }
            if (view == carboCountLayout) {
                showDialog(7);
                return;
            }
            // 「カーボリスト初期化」を押す
            if (view == carboListLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboList.SettingInit");
            }
            //Googlefit　Fitness連携　をプッシュ
            if (view == googleFitDispLayout) {
                updateDispPref("PrefActivityWalkmeterGooglefitDisp");
                return;
            }

            //GoogleFit　体重同期　をプッシュ
            if (view == googleFitSyncLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFitWeight.GoogleFitWeightSettingActivity");
            }
            // 「体重　TANITA連携表示」のタイミング設定
            if (view == tanitaWeightLayout) {
                // Same pattern as the walk displays: when the weight display is 1, a background
                // sync with FALSE starts before updateDispPref, and nothing waits for it.
                if (preferences.getInt("PrefVitalWeightTanitaDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalWeightTanitaDisp", Boolean.FALSE)).start();
                }
                updateDispPref("PrefVitalWeightTanitaDisp");
                return;
            }
            // 「体重　OMRONCONNECT連携表示」のタイミング設定
            if (view == ixdadexWeightLayout) {
                updateDispPref("PrefVitalWeightIXDADEXConnectDisp");
                return;
            }
            // 「体重　AANDD連携表示」のタイミング設定
            if (view == aanddWeightLayout) {
                // AANDD weight follows the same rule: the background sync runs only when the
                // stored flag is 1.
                if (preferences.getInt("PrefVitalWeightAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalWeightAanddDisp", Boolean.FALSE)).start();
                }
                updateDispPref("PrefVitalWeightAanddDisp");
                return;
            }

            // 「血圧　TANITA連携表示」のタイミング設定
            if (view == vitalBpTanitaLayout) {
                // Blood pressure via TANITA: the background sync runs only when the stored flag is
                // 1, then the display is updated.
                if (preferences.getInt("PrefVitalBloodPressureTanitaDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalBloodPressureTanitaDisp", Boolean.FALSE)).start();
                }
                updateBloodPressureDisp("PrefVitalBloodPressureTanitaDisp");
                return;
            }
            // 「血圧　OMRONCONNECT連携表示」のタイミング設定
            if (view == vitalBpIxdadexLayout) {
                updateBloodPressureDisp("PrefVitalBloodPressureIXDADEXConnectDisp");
                return;
            }
            // 「血圧　AANDD連携表示」のタイミング設定
            if (view == vitalBpAanddLayout) {
                // Blood pressure via AANDD: the background sync runs only when the stored flag is
                // 1.
                if (preferences.getInt("PrefVitalBloodPressureAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalBloodPressureAanddDisp", Boolean.FALSE)).start();
                }
                updateBloodPressureDisp("PrefVitalBloodPressureAanddDisp");
                return;
            }
            // 「体温　OMRONCONNECT連携表示」のタイミング設定
            if (view == vitalBodyTempIxdadexLayout) {
                updateBodyTempDisp("PrefVitalBodyTemperatureIXDADEXConnectDisp");
                return;
            }
            // 「体温　AANDD連携表示」のタイミング設定
            if (view == vitalBodyTempAanddLayout) {
                // Body temperature via AANDD: the background sync runs only when the stored flag
                // is 1.
                if (preferences.getInt("PrefVitalBodyTemperatureAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalBodyTemperatureAanddDisp", Boolean.FALSE)).start();
                }
                updateBodyTempDisp("PrefVitalBodyTemperatureAanddDisp");
                return;
            }
            // 「血糖　AANDD連携表示」のタイミング設定
            if (view == vitalBloodSugarLayout) {
                // Blood sugar via AANDD: the background sync runs only when the stored flag is 1.
                if (preferences.getInt("PrefVitalBloodSugarAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalBloodSugarAanddDisp", Boolean.FALSE)).start();
                }
                updateBloodSugarDisp("PrefVitalBloodSugarAanddDisp");
                return;
            }

            if (view == bloodGraphOtherLayout || view == bloodGraphModeLayout) {
                // Both rows share one stored key, but the default used when it is unset depends on
                // ActivityChecker: 2 when the check passes, 1 otherwise.
                updateBloodGraphMode(ActivityChecker.check() ? preferences.getInt("PrefBloodGraphOtherMode", 2) : preferences.getInt("PrefBloodGraphOtherMode", 1));
                return;
            }
            // 体重単位 押下
            if (view == weightTaniLayout) {
                updateWeightTani(35, preferences.getInt("PrefWeightTaniKbn", 0));
                return;
            }
            // 体温単位 押下
            if (view == tempTaniLayout) {
                updateTempTani(36, preferences.getInt("PrefTempTaniKbn", 0));
                return;
            }

            if (view == dialog9Layout) {
                showDialog(9);
                return;
            }
            if (view == dialog10Layout) {
                showDialog(10);
                return;
            }

            if (view == dialog11Layout) {
                showSettingDialog(11);
                return;
            }
            if (view == dialog12Layout) {
                showSettingDialog(12);
                return;
            }

            if (view == dialog13Layout) {
                showSettingDialog(13);
                return;
            }
            if (view == dialog14Layout) {
                showSettingDialog(14);
                return;
            }

            if (view == dialog37Layout) {
                showSettingDialog(37);
                return;
            }
            // 運動の有無 押下
            if (view == undouLayout) {
                // The exercise preference is stored as a string, and its default comes from a
                // string resource rather than a literal.
                showArrayChoiceDialog(ArrayIds.undou_entries, ArrayIds.undou_values, preferences.getString("PrefUndouUmu", getString(StringIds.undou_default)), "PrefUndouUmu", getResources().getString(StringIds.undou_title), 1);
                return;
            }
            // ユーザデータ初期化 押下
            if (view == resetDataLayout) {
                resetData();
                return;
            }
            if (view == insulinLayout) {
                //ダイアログ表示
                showDialog(16);
                showDialog(16);
                return;
            }
            if (view == dialog17Layout) {
                showDialog(17);
                return;
            }

            // eSMBG自動同期 押下
            if (view == shortcutsLayout) {
                applyBoolSetting(32, preferences.getBoolean("PrefDalvarenAutoDoukiFlg", false));
                return;
            }

            // 時間帯設定 押下
            if (view == bluetoothLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.TimezoneInput2");
            }

            // 「メール送信」押下
            if (view == mailLayout) {
                applyBoolSetting(19, preferences.getBoolean("PrefMailSendFlg", false));
                return;
            }
            if (view == dialog20Layout) {
                showDialog(20);
                return;
            }

            // SD保存 押下
            if (view == deviceLayout) {
                applyBoolSetting(21, preferences.getBoolean("PrefSDSaveFlg", false));
                return;
            }
            if (view == pdfLayout) {
                showDialog(22);
                return;
            }
            if (view == storageLayout) {
                // Same permission gate as the camera rows: only states 1 and 2 let the storage
                // mode change.
                permissionResult = AppState.checkStoragePermission(SettingMain.this);
                if (permissionResult != 1 && permissionResult != 2) {
                    return;
                }
                updateStorageMode(view);
                return;
            }
            if (view == displayModeLayout) {
                updateDisplayMode(preferences.getBoolean("PrefDisplayMode", true));
                return;
            }
            // hidサイト押下
            if (view == hidSiteLayout) {
                try {
                    // The shared static rowPdfOut is overwritten with the user agent on every site
                    // tap. The URL is built from it afterwards.
                    AppState.userAgentCache = AppConstants.userAgent;
                    String url;
                    // When ConnectivityChecker passes, the URL is osVersion plus the list path.
                    // Otherwise rowPdfOut is inserted between them. The domestic region uses the
                    // plain path and other regions the G variant.
                    if (ConnectivityChecker.check()) {
                        buildUrl(UrlMode.URL_MODE_HID_1830);
                        url = (AppState.isJapaneseLocale() ? (AppConstants.osVersion + AppConstants.hidListUrl1830) : (AppConstants.osVersion + AppConstants.hidListUrl1830G));

                    } else {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.osVersion + AppState.userAgentCache + AppConstants.hidListUrl1830) : (AppConstants.osVersion + AppState.userAgentCache + AppConstants.hidListUrl1830G));

                    }
                    final Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain hid site err! msg=" + e.getMessage());
                    return;
                }
            }
            // hidサイト押下
            if (view == headerPanel) {
                try {
                    AppState.userAgentCache = AppConstants.userAgent;
                    String url;
                    // Same URL rules as the HID 1830 row, using the 7510 paths.
                    if (ConnectivityChecker.check()) {
                        url = AppState.isJapaneseLocale() ? (AppConstants.osVersion + AppConstants.hidListUrl7510) : (AppConstants.osVersion + AppConstants.hidListUrl7510G);

                    } else {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.osVersion + AppState.userAgentCache + AppConstants.hidListUrl7510) : (AppConstants.osVersion + AppState.userAgentCache + AppConstants.hidListUrl7510G));
                    }

                    final Uri uri = Uri.parse(url);
                    // サイト表示
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain hid site err! msg=" + e.getMessage());
                    return;
                }
            }
            // 「三和HID使用」押下
            if (view == hidSanwaLayout) {
                showUseMode2Dialog(31, preferences.getBoolean("PrefHIDSanwaUse", false));
                return;
            }
            // カスタム画像選択 押下
            if (view == customImgSelectLayout) {
                // 遷移先のアクティビティ指定
                intent.putExtra("EXEC_METER_MODE", 1);
                // The custom image screens are told which mode to run in through EXEC_METER_MODE:
                // 1 here, 2 for the custom image row below.
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GT1830.CstmImgSelectActivity");
            }
            // カスタム画像削除 押下
            if (view == activityLayout) {
                // 遷移先のアクティビティ指定
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GT1830.CstmImgDelActivity");
            }
            // nfcサイト押下
            if (view == nfcSiteLayout) {
                try {

                    AppState.userAgentCache = AppConstants.userAgent;
                    String url;
                    // Same URL rules as the HID rows, using the NFC list paths.
                    if (ConnectivityChecker.check()) {
                        url = AppState.isJapaneseLocale() ? (AppConstants.osVersion + AppConstants.nfcListUrl) : (AppConstants.osVersion + AppConstants.nfcListUrlG);

                    } else {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.osVersion + AppState.userAgentCache + AppConstants.nfcListUrl) : (AppConstants.osVersion + AppState.userAgentCache + AppConstants.nfcListUrlG));
                    }


                    final Uri uri = Uri.parse(url);
                    // サイト表示
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain nfc site err! msg=" + e.getMessage());
                    return;
                }
            }
            // カスタム画像 押下
            if (view == cstmImg1Layout) {
                // 遷移先のアクティビティ指定
                intent.putExtra("EXEC_METER_MODE", 2);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GT1830.CstmImg1Activity");
            }
            // NFCタグ登録 押下
            if (view == nfcAttachLayout) {
                // 遷移先のアクティビティ指定
                intent.putExtra("EXEC_MODE", 4);
                // The NFC attach screen receives EXEC_MODE 4.
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.NfcAttachActivity");
            }
            // bleサイト押下
            if (view == dialogPanel) {
                try {
                    AppState.userAgentCache = AppConstants.userAgent;
                    String url;
                    // Same URL rules as the HID rows, using the BLE 7510 paths.
                    if (ConnectivityChecker.check()) {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.osVersion + AppConstants.bleListUrl7510) : (AppConstants.osVersion + AppConstants.bleListUrl7510G));

                    } else {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.osVersion + AppState.userAgentCache + AppConstants.bleListUrl7510) : (AppConstants.osVersion + AppState.userAgentCache + AppConstants.bleListUrl7510G));
                    }

                    final Uri uri = Uri.parse(url);
                    // サイト表示
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain ble site err! msg=" + e.getMessage());
                    return;
                }
            }

            // bleサイト押下
            if (view == alarmPanel) {
                try {
                    AppState.userAgentCache = AppConstants.userAgent;
                    String url;

                    // Same URL rules as the HID rows, using the BLE 1830 paths.
                    if (ConnectivityChecker.check()) {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.osVersion + AppConstants.bleListUrl1830) : (AppConstants.osVersion + AppConstants.bleListUrl1830G));
                    } else {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.osVersion + AppState.userAgentCache + AppConstants.bleListUrl1830) : (AppConstants.osVersion + AppState.userAgentCache + AppConstants.bleListUrl1830G));
                    }
                    final Uri uri = Uri.parse(url);
                    // サイト表示
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain ble site err! msg=" + e.getMessage());
                    return;
                }
            }

            // 「Bluetoothの設定」押下
            if (view == unitPanel) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ble.MainActivity");
            }
            // BLE動画サイト押下
            if (view == walkmeterI6hrcLayout) {
                try {
                    // This row picks its URL with isDomesticRegion(this), while the other site
                    // rows use isDomestic(). It also adds no osVersion or rowPdfOut prefix.
                    final Uri uri = Uri.parse(AppState.isJapanese(this) ? AppConstants.bleMovieUrl : AppConstants.bleMovieUrlG);
                    // サイト表示
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain ble site err! msg=" + e.getMessage());
                    return;
                }
            }
            // BLEコントロールサービスのON/OFF
            if (view == backCameraSizeLayout) {
                // The BLE control service state is read as an int, with a default of 2 when unset.
                updateBlconService(preferences.getInt("BlconService", 2));

                return;
            }


            // 服薬時間を登録 押下
            if (view == doseTimeLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.SetDoseTime");
            }
            // 服薬アラーム 押下
            if (view == medicineAlarmLayout) {
                showDialog(34);

                return;
            }

            // 「服薬管理データ初期化」押下
            if (view == medicineDataInitLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.DataInit");
            }

            // グラフの表示形式 押下
            if (view == jikeiGraphLayout) {
                // The graph mode is stored as an int with a default of 2 and is passed to the
                // dialog as a string.
                showArrayChoiceDialog(ArrayIds.jikei_graph_entries, ArrayIds.jikei_graph_values, String.valueOf(preferences.getInt("PrefJikeiGraphMode", 2)), "PrefJikeiGraphMode", getResources().getString(StringIds.jikei_graph_title), 2);
                return;
            }

            if (view == demoDataLayout) {
                // 隠し設定が無効なら何もしない
                if (!hiddenSettingsUnlocked) {
                    return;
                }
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.DemoDataInputActvity");
            }

            if (view == libreDetailLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Libre.DataLibreDeleteActvity");
            }
            if (view == dispModeLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Libre.LibreDataKikanSend");
            }

            if (view == serviceInfoLayout) {
                // 隠し設定が無効なら何もしない
                if (!hiddenSettingsUnlocked) {
                    return;
                }
                // The stored Smart One Health token is emptied and committed before the service
                // info screen opens. That screen therefore starts with no saved token.
                Editor edt = preferences.edit();
                // トークンをクリアする
                edt.putString("SmartOneHealthUserPrefToken", "");
                edt.commit();
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.smart_one_health_core.User.ServiceinfoActivity");
            }

            if (view == demoLoginCancelLayout && hiddenSettingsUnlocked) {
                updateDemoLoginCancel(preferences.getBoolean("PrefDemoSmartOneHealthLoginCancel", false));
                return;
            }


            if (view == bloodGraphLayout && hiddenSettingsUnlocked) {
                updateDemoServerSwitch(preferences.getBoolean("PrefDemoSmartOneHealthServerSwitch", false));
                return;
            }


            if (view == oneHealthLayout) {
                // 隠し設定が無効なら何もしない
                if (!hiddenSettingsUnlocked) {
                    return;
                }
                // Which demo server selection screen opens depends on whether the running app is
                // Smart One Health.
                if (AppState.isRestrictedEnvironment(this)) {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.smart_one_health_core.YD.SettingDemoServerSelect");

                } else {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingDemoServerSelect");

                }
            }

            // リセット　押下
            if (view == resetLayout) {

                // The database reset runs only from the positive button. The negative button and a
                // cancel by back press or an outside tap both close the dialog and change nothing.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // 確認ダイアログ表示
                alertDialog.setCancelable(true).setTitle(getResources().getString(StringIds.reset_dialog_title)).setMessage(getResources().getString(StringIds.reset_dialog_message)).setPositiveButton(getResources().getString(StringIds.reset_dialog_positive), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The reset task is created on each confirmation and takes this activity
                        // as its context.
                        final DatabaseResetTask task = new DatabaseResetTask(SettingMain.this);
                        task.startReset();
                    }
                }).setNegativeButton(getResources().getString(StringIds.reset_dialog_negative), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                }).show();
                return;
            }


            // レビュー表示 押下
            if (view == reviewShowLayout && hiddenSettingsUnlocked) {
                updateReviewShow(preferences.getBoolean("PrefReviewShowFlg", true));
                return;
            }

            // WeCheck表示モード
            if (view == weCheckLayout) {
                updateWeCheckDisplay(preferences.getBoolean("PrefWeCheckDisplayMode", true));
                return;
            }
            // Only reached by branches that did not return. They all set a class name on the
            // shared intent above, and here it is started in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            AppState.logError("SettingMain Button_Click err. " + e.getMessage());
            finish();
        }
    }

}
