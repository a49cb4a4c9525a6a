package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import ble.BluetoothPermissionCheck;
import app.db.IxdadexTable;
import app.ixdadex.DeviceData;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.BluetoothLeService;
import jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.PairStart3;

/**
 * Settings screen. It keeps the walkmeter choice as one-of-many integer flags in shared
 * preferences and has a hidden panel that opens after a tap sequence and a code.
 */
public class SettingMain extends BaseActivity4 {

    private static final int TEST_UI_CLICK_COUNT = 5; // 「設定」の名称をタップしテストモードに切り替え
    /**
     * Static, so it is shared by all instances. Both walkmeter methods use it and must not run
     * before it is assigned.
     */
    protected static SharedPreferences preferences;

    /**
     * Key of the walkmeter being selected. It is set in handleWalkmeterSelection and read by
     * applyWalkmeterDisplayChoice and the OK listener.
     */
    protected String dispMode;

    private LinearLayout headerPanel;
    private LinearLayout orgPanel;
    private LinearLayout orgPanelJ0;
    protected LinearLayout orgPanelV;
    private TextView titleText;
    private LinearLayout layTxtV;
    private LinearLayout layTxtV_0;
    protected LinearLayout layTxtV_3;
    private LinearLayout layTxtV_2;
    private int clickCount;
    private LinearLayout txtInMu;
    /**
     * A value of 0 means there is no earlier tap, so the next tap starts a new count.
     */
    private long lastClickTime;
    private LinearLayout sharePanel;
    private boolean hiddenSettingsUnlocked;
    protected LinearLayout bottomPanel;
    protected LinearLayout headerPanel_JAjp;
    private LinearLayout txtWalkmeter;
    private String[] itemLabels;
    private LinearLayout txtWalkmeterInmu;
    protected LinearLayout menuPanel;
    protected AlertDialog.Builder dlg;
    private LinearLayout hiddenSettingsPanel;
    private final int menuNewId;
    private final int menuCsvOutId;
    private final int appCloseCode;
    private int imgQuality;

    // 1:walkwidget 2:Fitbit 3:Jawbone 6:Mediwalk 7:Google Fit 8:IXDADEX connect 9:i6HRC 10:TANITA 11:A&D
    protected int activeDeviceType;

    private Boolean pairingCheck;
    private Handler handler;

    protected final String
            PREF_ACTIVITY_DISP                 = "PrefActivityDisp",
            PREF_ACTIVITY_DISP_2               = "PrefActivityDisp2",
            PREF_ACTIVITY_WALKMETER_I6HRC_DISP = "PrefActivityWalkmeterI6HRCDisp",
            PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP = "PrefActivityWalkmeterWalkwidgetDisp",
            PREF_ACTIVITY_WALKMETER_FITBIT_DISP = "PrefActivityWalkmeterFitbitDisp",
            PREF_ACTIVITY_WALKMETER_TANITA_DISP = "PrefActivityWalkmeterTanitaDisp",
            PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP = "PrefActivityWalkmeterGooglefitDisp",
            PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP = "PrefActivityWalkmeterIXDADEXConnectDisp",
            PREF_ACTIVITY_WALKMETER_JAWBONE_DISP = "PrefActivityWalkmeterJawboneDisp",
            PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP = "PrefActivityWalkmeterMediwalkDisp",
            PREF_ACTIVITY_WALKMETER_AANDD_DISP = "PrefActivityWalkmeterAanddDisp"
            ;
    protected final String
            PREF_WALKMETER_SETTING = "ActivityWalkmeterSetting";

    //////////////メソッド//////////////////

    // ウォークメーター表示モードの設定
    protected void applyWalkmeterDisplayChoice() {

        // Preference 取得
        SharedPreferences pref = preferences;

        try {
            SharedPreferences.Editor editor = pref.edit();

            // With dispMode null, nothing is written and the stored flags stay as they were.
            if (null != dispMode) {

                // Switching on a String compares with equals(). The PREF_ constants can be case
                // labels only while they stay final with literal initializers.
                switch (dispMode) {
                    case PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        // PREF_ACTIVITY_DISP_2 becomes 1 for the walkwidget and I6HRC choices and
                        // in the default branch, and 0 for the others.
                        editor.putInt(PREF_ACTIVITY_DISP_2, 1);

                        break;

                    case PREF_ACTIVITY_WALKMETER_FITBIT_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);

                        break;

                    case PREF_ACTIVITY_WALKMETER_TANITA_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);

                        break;

                    case PREF_ACTIVITY_WALKMETER_AANDD_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);

                        break;

                    // This branch does not write PREF_ACTIVITY_DISP_2, so that value keeps
                    // whatever was stored before.
                    case PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP:
                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        break;

                    case PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP:
                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);
                        break;
                    case PREF_ACTIVITY_WALKMETER_JAWBONE_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);

                        break;
                    case PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);

                        break;

                    // Here the I6HRC flag is left at its stored value; only the other flags are
                    // set to 0.
                    case PREF_ACTIVITY_WALKMETER_I6HRC_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 1);

                        break;

                    // An unknown key clears every walkmeter flag. This is the only branch that
                    // also resets PREF_ACTIVITY_DISP.
                    default:
                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 1);
                        editor.putInt(PREF_ACTIVITY_DISP, 0);

                        break;
                }
                // commit writes synchronously, so the Google Fit flag read just below already
                // reflects the branch above.
                editor.commit();

                // The Google Fit flag stays 1 only when it was just selected and
                // CheckGoogleFitSync reports true.
                if (preferences.getInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0) == 1) {

                    if (ComFunc.CheckGoogleFitSync(this)) {
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 1);

                    } else {
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                    }
                } else {
                    editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                }
            }

        } catch (Exception e) {
            String err = e.getMessage();
        }

    } //applyWalkmeterDisplayChoice


    /**
     * ウォークメータ 選択毎の処理
     *
     * @param key        onClickで受け渡されたリソースに割り当てたPreferenceキー
     * @param useWMarr   true: 歩数計ごとの確認メッセージを表示する
     */
    protected void handleWalkmeterSelection(String key, boolean useWMarr) {

        try {

            SharedPreferences pref = preferences;
            SharedPreferences.Editor editor = pref.edit();
            int msgId = 0;

            // Google Fit 連携中に別の歩数計が選ばれた場合はフラグを立てる
            if (!key.equals(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP) && pref.getInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0) == 1) {
                editor.putInt("PrefActivityDisp_nothing", 1);
                editor.commit();
            }
            switch (pref.getInt(key, 0)) {
                case 0:
                    // The OK listener reads dispMode later, not key. Another selection made before
                    // OK is pressed replaces the value it will use.
                    dispMode = key;

                    // If key matches none of the constants, msgId stays 0. getString(0) then
                    // throws, and the catch below skips the dialog.
                    if (useWMarr) {

                        if (key.equals(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP)) {
                            msgId = StringIds.walkwidgetConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_FITBIT_DISP)) {
                            msgId = StringIds.fitbitConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_TANITA_DISP)) {
                            msgId = StringIds.tanitaConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_AANDD_DISP)) {
                            msgId = StringIds.aanddConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP)) {
                            msgId = StringIds.googleFitConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP)) {
                            // With zero or one registered category-2 device the single-device
                            // message is shown; with two or more, the multi-device one.
                            if (IxdadexTable.countRegisteredCategoryTwo() <= 1) {
                                msgId = StringIds.ixdadexConnectConfirm;
                            } else {
                                msgId = StringIds.ixdadexConnectMultiConfirm;
                            }
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP)) {
                            msgId = StringIds.jawboneConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP)) {
                            msgId = StringIds.mediwalkConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_I6HRC_DISP)) {
                            msgId = StringIds.i6hrcConfirm;
                        }

                    } else {

                        msgId = StringIds.walkmeterSelectNotice;
                    }

                    dlg = new AlertDialog.Builder(this);
                    dlg.setTitle(getResources().getString(StringIds.walkmeterDialogTitle));
                    dlg.setMessage(getResources().getString(msgId));

                    // Only the confirmation form offers Cancel. The notice form has OK alone.
                    if (useWMarr) {
                        // Cancel stores nothing, but dispMode keeps the key chosen above.
                        dlg.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                    }

                    dlg.setPositiveButton(getString(StringIds.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Preference
                                    SharedPreferences pref = preferences;
                                    SharedPreferences.Editor editor;
                                    editor = pref.edit();

                                    // Each branch records the device type and starts
                                    // ConsentCheckRunnable on its own thread, so the check runs
                                    // off the UI thread and after this listener returns.
                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP)) {
                                        editor.putInt(PREF_ACTIVITY_DISP, 0);
                                        activeDeviceType = 1;
                                        new Thread(new ConsentCheckRunnable(0, 0, true)).start();
                                    }

                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP)) {
                                        // Choosing this device stops an I6HRC pairing that this
                                        // screen started.
                                        if (pairingCheck) {
                                            pairingCheck = false;
                                            cancelPairing();
                                        }
                                        editor.putInt(PREF_ACTIVITY_DISP, 1);
                                        activeDeviceType = 7;
                                        new Thread(new ConsentCheckRunnable(0, 1, true)).start();

                                        // This commits before the Google Fit activity starts, so
                                        // that screen already sees PREF_WALKMETER_SETTING set to
                                        // 4.
                                        editor.putInt(PREF_WALKMETER_SETTING, 4);
                                        editor.commit();

                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSettingActivityTypeSelect");
                                        startActivity(intent);
                                    }
                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP)) {
                                        // With at most one registered category-2 device, that
                                        // first device is marked for collaboration.
                                        if (IxdadexTable.countRegisteredCategoryTwo() <= 1) {
                                            ArrayList<DeviceData> deviceDataList = IxdadexTable.loadRegisteredByCategory(2);
                                            if (deviceDataList == null) {
                                                // Returning here also skips the final commit, so
                                                // PREF_ACTIVITY_DISP and activeDeviceType are not
                                                // set for this choice.
                                                return;
                                            }
                                            IxdadexTable.updateCollaboFlag(AppState.mainDb, deviceDataList.get(0).getSerial(), deviceDataList.get(0).getName(), deviceDataList.get(0).getStatus(), 1);
                                        }

                                        editor.putInt(PREF_ACTIVITY_DISP, 1);
                                        activeDeviceType = 8;
                                        new Thread(new ConsentCheckRunnable(0, 1, true)).start();
                                    }
                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_FITBIT_DISP)
                                            || dispMode.equals(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP)) {
                                        if (pairingCheck) {
                                            pairingCheck = false;
                                            cancelPairing();
                                        }

                                        // ログインがされていなかったら回避
                                        if (preferences.getString("prefeSMBGLoginID", "").equals("") ||
                                                preferences.getString("prefeSMBGLoginPassword", "").equals("")) {
                                            showOptionsDialog();
                                        } else {
                                            if (dispMode.equals(PREF_ACTIVITY_WALKMETER_FITBIT_DISP)) {
                                                editor.putInt(PREF_ACTIVITY_DISP, 1);
                                                activeDeviceType = 2;
                                                new Thread(new ConsentCheckRunnable(1, 2, true)).start();
                                            }
                                            if (dispMode.equals(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP)) {
                                                editor.putInt(PREF_ACTIVITY_DISP, 1);
                                                activeDeviceType = 3;
                                                new Thread(new ConsentCheckRunnable(3, 2, true)).start();
                                            }
                                        }
                                    }

                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_TANITA_DISP)) {
                                        // TANITA
                                        // ログインがされていなかったら回避
                                        if (preferences.getString("prefeSMBGLoginID", "").equals("") ||
                                                preferences.getString("prefeSMBGLoginPassword", "").equals("")) {
                                            showOptionsDialog();
                                        } else {
                                            if (dispMode.equals(PREF_ACTIVITY_WALKMETER_TANITA_DISP)) {
                                                editor.putInt(PREF_ACTIVITY_DISP, 1);
                                                activeDeviceType = 10;
                                                new Thread(new ConsentCheckRunnable(0, 2, true)).start();
                                            }
                                        }
                                    }

                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_AANDD_DISP)) {
                                        // A&D
                                        // ログインがされていなかったら回避
                                        if (preferences.getString("prefeSMBGLoginID", "").equals("") ||
                                                preferences.getString("prefeSMBGLoginPassword", "").equals("")) {
                                            showOptionsDialog();
                                        } else {
                                            if (dispMode.equals(PREF_ACTIVITY_WALKMETER_AANDD_DISP)) {
                                                editor.putInt(PREF_ACTIVITY_DISP, 1);
                                                activeDeviceType = 11;
                                                new Thread(new ConsentCheckRunnable(0, 2, true)).start();
                                            }
                                        }
                                    }

                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP)) {
                                        editor.putInt(PREF_ACTIVITY_DISP, 1);
                                        activeDeviceType = 6;
                                        new Thread(new ConsentCheckRunnable(0, 1, true)).start();
                                    }

                                    // PREF_ACTIVITY_DISP is not written for this device. The
                                    // consent check starts before the permission checks below.
                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_I6HRC_DISP)) {
                                        activeDeviceType = 9;
                                        new Thread(new ConsentCheckRunnable(0, 1, true)).start();
                                        int permI6HRCchk = 0;
                                        // 位置情報アクセス許可設定チェック
                                        permI6HRCchk = AppState.checkLocationPermission(SettingMain.this);
                                        // Only a result of 3 triggers a permission request, with
                                        // request code 131. Results 1 and 2 pass without action.
                                        switch (permI6HRCchk) {
                                            case 1:
                                            case 2:
                                                break;
                                            case 3:
                                                //位置情報アクセス許可要求ダイアログの表示
                                                ActivityCompat.requestPermissions
                                                        (SettingMain.this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, 131);
                                                break;
                                        }
                                        // 外部ストレージへのアクセス許可設定チェック
                                        int permStorageChk = AppState.checkStoragePermission(SettingMain.this);
                                        switch (permStorageChk) {
                                            case 1:
                                            case 2:
                                                break;
                                            case 3:
                                                //外部ストレージへのアクセス許可要求ダイアログの表示
                                                ActivityCompat.requestPermissions(SettingMain.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 120);
                                                break;
                                        }
                                        // 位置情報アクセス許可、外部ストレージアクセス許可が両方許可された場合
                                        if ((permI6HRCchk == 1)
                                                && (permStorageChk == 1)) {
                                            // The value written is "i6HCR", and readers must
                                            // compare against this exact string.
                                            editor.putString("WalkMeterPairingDevice", "i6HCR");
                                            editor.commit();
                                            // This is the only place that sets pairingCheck to
                                            // true; the other device branches and deselecting
                                            // I6HRC clear it.
                                            pairingCheck = true;

                                            Intent intentPairing = new Intent(Intent.ACTION_MAIN);
                                            intentPairing.setClassName(AppConstants.packageName, PairStart3.class.getName());
                                            // Request code 10 identifies this pairing screen's
                                            // result.
                                            startActivityForResult(intentPairing, 10);

                                            // The service is started only if it is not already
                                            // running, so a second selection does not start a
                                            // second one.
                                            if (!BluetoothPermissionCheck.Companion.isBluetoothLeServiceRunning(SettingMain.this)) {
                                                Intent serviceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
                                                startService(serviceIntent);
                                            }
                                        }
                                    }

                                    // One commit covers the PREF_ACTIVITY_DISP writes of every
                                    // branch above.
                                    editor.commit();
                                }
                            });
                    dlg.show();

                    break;

                case 1:
                    // apply writes to disk in the background, but the in-memory value is already 0
                    // when updateSetting runs.
                    editor.putInt(key, 0);
                    editor.apply();

                    if (key.equals(PREF_ACTIVITY_WALKMETER_I6HRC_DISP)) {
                        // Turning I6HRC off clears pairingCheck, so a later selection does not try
                        // to cancel that pairing.
                        pairingCheck = false;
                    }
                    updateSetting();

                    break;
            }

        } catch (Exception e) {
            String err = e.getMessage();
        }

    } // handleWalkmeterSelection

    /* ---------------------------------------------------------- */
    /* OnClickListener                                            */
    /* ---------------------------------------------------------- */
    public void Setting_OnClick(final View v) {

        try {

            // This local variable shadows the static preferences field inside this method.
            android.content.SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // While PrefHIDSanwaUse is true, taps are not counted at all, so the hidden dialog
            // cannot be reached.
            if (preferences
                    .getBoolean("PrefHIDSanwaUse", false)) {
                return;
            }

            // Taps chain while each gap is at most 1000 ms. Taps at 0, 900, 1800, 2700 and 3600 ms
            // reach a count of 5 on the last one. A gap of 1001 ms starts the count again at 1.
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            //前回クリック時間を保持していない場合
            if (lastClickTime == 0) {
                //クリック時間を保持
                lastClickTime = currentTimeMillis;
                //クリック回数に1を設定
                clickCount = 1;
            }
            //前回クリック時間からの差分が間隔時間より小さい場合
            else if (currentTimeMillis - lastClickTime <= 1000L) {
                //クリック回数をインクリメント
                clickCount++;
                //クリック時間を保持
                lastClickTime = currentTimeMillis;
            }
            //前回クリック時間からの差分が間隔時間より大きい場合
            else {
                //クリック時間を保持
                lastClickTime = currentTimeMillis;
                //クリック回数に1を設定
                clickCount = 1;
            }

            //上まで処理して、クリック回数がTEST_UI_CLICK_COUNTの場合
            if (clickCount == TEST_UI_CLICK_COUNT) {
                // The count is compared with ==, so a sixth quick tap does not reopen the dialog.
                // It opens again only after a pause longer than one second resets the count.
                final EditText input = new EditText(this);

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getString(StringIds.hiddenSettingsTitle))
                        .setView(input)
                        .setPositiveButton(getString(StringIds.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // String.trim removes only characters up to U+0020, so an
                                        // ideographic space (U+3000) around the input is kept and
                                        // the match below fails.
                                        StringBuilder sb = new StringBuilder(input
                                                .getText().toString().trim());
                                        boolean err = false;
                                        // 全角英数字を半角に変換
                                        for (int i = 0; i < sb.length(); i++) {
                                            char ch = sb.charAt(i);
                                            if ((ch >= '０' && ch <= '９')
                                                    || (ch >= 'Ａ' && ch <= 'Ｚ')
                                                    || (ch >= 'ａ' && ch <= 'ｚ')) {
                                                sb.setCharAt(i, (char) (ch - 0xfee0));
                                            }
                                        }
                                        // The comparison runs on the converted text, so a code
                                        // typed in full-width digits matches the same way as one
                                        // typed in ASCII.
                                        if (sb.toString().equals("1829")) {
                                            err = true;
                                            hiddenSettingsPanel.setVisibility(View.VISIBLE);
                                            ((ScrollView) findViewById(ViewIds.settingScrollView)).fullScroll(ScrollView.FOCUS_DOWN);
                                        } else {
                                            // A wrong code hides the panel again, even if an
                                            // earlier entry had opened it.
                                            hiddenSettingsPanel.setVisibility(View.GONE);
                                        }
                                        // The flag always ends up equal to the panel's visibility:
                                        // true only when the code matched.
                                        hiddenSettingsUnlocked = err;
                                    }
                                })
                        .setNegativeButton(getString(StringIds.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                }).show();
            }

        } catch (Exception e) {
            AppState.logError("SettingMain Setting_OnClick err. " + e.getMessage());
            finish();
        }

    }
}
