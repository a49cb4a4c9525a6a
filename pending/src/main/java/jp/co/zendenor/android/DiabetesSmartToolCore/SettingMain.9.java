package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import FeatureGateOne.ConnectivityChecker;
import app.db.IxdadexTable;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import app.ixdadex.DeviceData;
import app.ixdadex.IxdadexSync;

import java.util.ArrayList;

/**
 * Settings screen that turns each data link on or off, opens the help page for a tapped row, asks
 * for Bluetooth permissions and stores the activity setting type.
 */
public class SettingMain extends BaseActivity4 {
    public enum UrlMode {
        URL_MODE_HID_1830,
        URL_MODE_HID_7510,
        URL_MODE_NFC,
        URL_MODE_BLE_1830,
        URL_MODE_BLE_7510
    }

    /**
     * This field is static, so it is shared by every instance and must be set before toggleSetting
     * or saveSettingType run.
     */
    protected static SharedPreferences preferences;

    protected AlertDialog.Builder dialogBuilder;
    protected LinearLayout rootLayout;
    protected LinearLayout contentLayout;
    protected LinearLayout headerLayout;
    protected LinearLayout footerLayout;
    protected LinearLayout menuLayout;
    protected LinearLayout listLayout;
    private LinearLayout rowMenu, reviewLayout, galleryLayout;
    private LinearLayout deviceRow, meterRow, weightRow, bloodPressureRow;
    private LinearLayout activityRow, googleFitRow, ixdadexRow, tanitaRow;
    private LinearLayout aandDRow, walkmeterRow, helpRow;
    private TextView titleText;
    private boolean initialized;
    private String[] choiceLabels;
    private final int initialMode;
    private final int dialogTitleResId;

    /**
     * Only the stored values 0 and 1 are handled; any other value returns with nothing written and
     * no updateSetting call.
     */
    protected void toggleSetting(String prefKey) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            int defaultMessageResId = 0;
            int prefValue = preferences.getInt(prefKey, 0);

            if (prefValue != 0) {
                if (prefValue != 1) {
                    return;
                }
                // On → Off
                editor.putInt(prefKey, 0);
                editor.commit();
            } else {
                // Off → On
                editor.putInt(prefKey, 1);
                // The new value is committed synchronously before any device handling, so it stays
                // 1 even when a later branch returns early or throws.
                editor.commit();
                if (prefKey.equals("PrefVitalWeightTanitaDisp")) {
                    selectDevices(prefKey);
                    // With at most one collabo in category 1, the collabo flag is cleared to 0 on
                    // every registered device in that category. A null list skips this step.
                    if (IxdadexTable.countCollaboByCategory(1) <= 1) {
                        ArrayList<DeviceData> list = IxdadexTable.loadRegisteredByCategory(1);
                        if (list != null) {
                            for (DeviceData d : list) {
                                IxdadexTable.updateCollaboFlag(AppState.mainDb,
                                        d.getSerial(), d.getName(), d.getStatus(), 0);
                            }
                        }
                    }
                } else if (prefKey.equals("PrefVitalWeightIXDADEXConnectDisp")) {
                    // Every path in this branch returns before updateSetting, including the one
                    // where the IXDADEX app is missing and only the install dialog is shown.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    if (!IxdadexSync.isIxdadexInstalled(this)) {
                        IxdadexSync.showInstallDialog(this);
                        return;
                    }
                    // With at most one collabo in category 1, the first registered device gets
                    // collabo flag 1 and the device list is synced. A sync result of 0 opens the
                    // IXDADEX connect screen, and any other result shows the cooperation dialog.
                    if (IxdadexTable.countCollaboByCategory(1) <= 1) {
                        ArrayList<DeviceData> list = IxdadexTable.loadRegisteredByCategory(1);
                        if (list != null) {
                            DeviceData d = list.get(0);
                            IxdadexTable.updateCollaboFlag(AppState.mainDb,
                                    d.getSerial(), d.getName(), d.getStatus(), 1);
                        }
                        // The sync runs only after the flag update above, so that update comes
                        // first.
                        int result = IxdadexSync.syncDeviceList(this);
                        if (result == 0) {
                            intent.setClassName(AppConstants.packageName,
                                    "jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect.IXDADEXConnectActivity");
                            // The IXDADEX connect screen is launched as a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return;
                        }
                        IxdadexSync.showCooperationDialog(this);
                        return;
                    }
                    // With more than one collabo in category 1, only the start dialog is shown and
                    // no flags change.
                    IxdadexSync.showStartDialog(this);
                    return;
                } else if (!prefKey.equals("PrefVitalWeightAanddDisp")) {
                    // The message is googleFitMessage only for the Google Fit key. Every other key
                    // reaching here gets defaultMessageResId.
                    int messageResId = prefKey.equals("PrefActivityWalkmeterGooglefitDisp")
                            ? StringIds.googleFitMessage : defaultMessageResId;
                    // Showing the dialog does not wait for an answer, and the method returns
                    // without updateSetting. Only the positive button opens the Google Fit weight
                    // settings screen.
                    dialogBuilder = new AlertDialog.Builder(SettingMain.this);
                    dialogBuilder.setTitle(getResources().getString(StringIds.linkDialogTitle));
                    dialogBuilder.setMessage(getResources().getString(messageResId));
                    dialogBuilder.setNegativeButton(getString(StringIds.buttonCancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    dialogBuilder.setPositiveButton(getString(StringIds.buttonSetting),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setClassName(AppConstants.packageName,
                                            "jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFitWeight.GoogleFitWeightSettingActivity");
                                    startActivity(intent);
                                }
                            });
                    dialogBuilder.show();
                    return;
                } else {
                    openSmbgWebPage(prefKey);
                    // Same rule as the Tanita branch: the flag is cleared on all registered
                    // category 1 devices once the web page has been opened.
                    if (IxdadexTable.countCollaboByCategory(1) <= 1) {
                        ArrayList<DeviceData> list = IxdadexTable.loadRegisteredByCategory(1);
                        if (list != null) {
                            for (DeviceData d : list) {
                                IxdadexTable.updateCollaboFlag(AppState.mainDb,
                                        d.getSerial(), d.getName(), d.getStatus(), 0);
                            }
                        }
                    }
                }
            }

            // This is reached only by On → Off and by the Tanita and A&D branches.
            updateSetting();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    protected Uri buildUrl(UrlMode mode) {
        // When ConnectivityChecker.isAvailable() is true, baseUrl is used alone. Otherwise
        // AppState.userAgentCache is inserted between baseUrl and the mode path.
        String url = ConnectivityChecker.isAvailable()
                ? AppConstants.osVersion
                : AppConstants.osVersion + AppState.userAgentCache;
        return Uri.parse(url + urlPathFor(mode));
    }

    /**
     * mode must not be null, because a switch on a null enum throws NullPointerException. A mode
     * with no case returns the empty path.
     */
    protected String urlPathFor(UrlMode mode) {
        String path = "";
        // Each mode has one path in each set: the plain set when useAlternateUrls() is true, and
        // the set ending in G otherwise. A new UrlMode needs a case in both switches.
        if (AppState.useAlternateUrls()) {
            switch (mode) {
                case URL_MODE_HID_1830:
                    path = AppConstants.hidListUrl1830;
                    break;
                case URL_MODE_HID_7510:
                    path = AppConstants.hidListUrl7510;
                    break;
                case URL_MODE_NFC:
                    path = AppConstants.nfcListUrl;
                    break;
                case URL_MODE_BLE_1830:
                    path = AppConstants.bleListUrl1830;
                    break;
                case URL_MODE_BLE_7510:
                    path = AppConstants.bleListUrl7510;
                    break;
            }
        } else {
            switch (mode) {
                case URL_MODE_HID_1830:
                    path = AppConstants.hidListUrl1830G;
                    break;
                case URL_MODE_HID_7510:
                    path = AppConstants.hidListUrl7510G;
                    break;
                case URL_MODE_NFC:
                    path = AppConstants.nfcListUrlG;
                    break;
                case URL_MODE_BLE_1830:
                    path = AppConstants.bleListUrl1830G;
                    break;
                case URL_MODE_BLE_7510:
                    path = AppConstants.bleListUrl7510G;
                    break;
            }
        }
        return path;
    }

    public void Help_OnClick(View view) {
        try {
            WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display disp = windowMgr.getDefaultDisplay();

            StatusDialog statusDialog = new StatusDialog(SettingMain.this);

            // The dialog takes 90% of the default display width and 80% of its height. For
            // example, 1080 × 1920 gives 972 × 1536, with the fractions truncated by the int cast.
            statusDialog.setDialogWidth((int) (disp.getWidth() * 0.90));
            statusDialog.setDialogHeight((int) (disp.getHeight() * 0.80));

            // Each help row and its icon open the matching help page
            LinearLayout rowPage1 = (LinearLayout) findViewById(ViewIds.helpRowPage1);
            ImageView iconPage1 = (ImageView) findViewById(ViewIds.helpIconPage1);
            LinearLayout rowPage1Alt = (LinearLayout) findViewById(ViewIds.helpRowPage1Alt);
            ImageView iconPage1Alt = (ImageView) findViewById(ViewIds.helpIconPage1Alt);
            LinearLayout rowPage2 = (LinearLayout) findViewById(ViewIds.helpRowPage2);
            ImageView iconPage2 = (ImageView) findViewById(ViewIds.helpIconPage2);
            LinearLayout rowPage5 = (LinearLayout) findViewById(ViewIds.helpRowPage5);
            ImageView iconPage5 = (ImageView) findViewById(ViewIds.helpIconPage5);
            LinearLayout rowPage31 = (LinearLayout) findViewById(ViewIds.helpRowPage31);
            ImageView iconPage31 = (ImageView) findViewById(ViewIds.helpIconPage31);
            LinearLayout rowPage32 = (LinearLayout) findViewById(ViewIds.helpRowPage32);
            ImageView iconPage32 = (ImageView) findViewById(ViewIds.helpIconPage32);
            LinearLayout rowPage38 = (LinearLayout) findViewById(ViewIds.helpRowPage38);
            ImageView iconPage38 = (ImageView) findViewById(ViewIds.helpIconPage38);
            LinearLayout rowPage35 = (LinearLayout) findViewById(ViewIds.helpRowPage35);
            ImageView iconPage35 = (ImageView) findViewById(ViewIds.helpIconPage35);
            LinearLayout rowPage36 = (LinearLayout) findViewById(ViewIds.helpRowPage36);
            ImageView iconPage36 = (ImageView) findViewById(ViewIds.helpIconPage36);
            LinearLayout rowPage33 = (LinearLayout) findViewById(ViewIds.helpRowPage33);
            ImageView iconPage33 = (ImageView) findViewById(ViewIds.helpIconPage33);
            LinearLayout rowPage34 = (LinearLayout) findViewById(ViewIds.helpRowPage34);
            ImageView iconPage34 = (ImageView) findViewById(ViewIds.helpIconPage34);
            LinearLayout rowPage37 = (LinearLayout) findViewById(ViewIds.helpRowPage37);
            ImageView iconPage37 = (ImageView) findViewById(ViewIds.helpIconPage37);
            LinearLayout rowPage61 = (LinearLayout) findViewById(ViewIds.helpRowPage61);
            ImageView iconPage61 = (ImageView) findViewById(ViewIds.helpIconPage61);
            LinearLayout rowPage71 = (LinearLayout) findViewById(ViewIds.helpRowPage71);
            ImageView iconPage71 = (ImageView) findViewById(ViewIds.helpIconPage71);
            LinearLayout rowPage62 = (LinearLayout) findViewById(ViewIds.helpRowPage62);
            ImageView iconPage62 = (ImageView) findViewById(ViewIds.helpIconPage62);
            LinearLayout rowPage72 = (LinearLayout) findViewById(ViewIds.helpRowPage72);
            ImageView iconPage72 = (ImageView) findViewById(ViewIds.helpIconPage72);
            LinearLayout rowPage40 = (LinearLayout) findViewById(ViewIds.helpRowPage40);
            ImageView iconPage40 = (ImageView) findViewById(ViewIds.helpIconPage40);
            LinearLayout rowPage41 = (LinearLayout) findViewById(ViewIds.helpRowPage41);
            ImageView iconPage41 = (ImageView) findViewById(ViewIds.helpIconPage41);
            LinearLayout rowPage63 = (LinearLayout) findViewById(ViewIds.helpRowPage63);
            ImageView iconPage63 = (ImageView) findViewById(ViewIds.helpIconPage63);
            LinearLayout rowPage73 = (LinearLayout) findViewById(ViewIds.helpRowPage73);
            ImageView iconPage73 = (ImageView) findViewById(ViewIds.helpIconPage73);
            LinearLayout rowPage73Second = (LinearLayout) findViewById(ViewIds.helpRowPage73Second);
            ImageView iconPage73Second = (ImageView) findViewById(ViewIds.helpIconPage73Second);
            LinearLayout rowPage73Third = (LinearLayout) findViewById(ViewIds.helpRowPage73Third);
            ImageView iconPage73Third = (ImageView) findViewById(ViewIds.helpIconPage73Third);
            LinearLayout rowPage4 = (LinearLayout) findViewById(ViewIds.helpRowPage4);

            // The checks are independent ifs, not else-ifs, so each page number must belong to a
            // distinct view. A view that matches none still shows the dialog without setHelpPage.
            if (view == iconPage1 || view == rowPage1) {
                statusDialog.setHelpPage(1);
            }
            // The alternate row shares page 1 with the first row.
            if (view == iconPage1Alt || view == rowPage1Alt) {
                statusDialog.setHelpPage(1);
            }
            if (view == iconPage2 || view == rowPage2) {
                statusDialog.setHelpPage(2);
            }
            if (view == iconPage5 || view == rowPage5) {
                statusDialog.setHelpPage(5);
            }
            if (view == iconPage31 || view == rowPage31) {
                statusDialog.setHelpPage(31);
            }
            if (view == iconPage32 || view == rowPage32) {
                statusDialog.setHelpPage(32);
            }
            if (view == iconPage38 || view == rowPage38) {
                statusDialog.setHelpPage(38);
            }
            if (view == iconPage35 || view == rowPage35) {
                statusDialog.setHelpPage(35);
            }
            if (view == iconPage36 || view == rowPage36) {
                statusDialog.setHelpPage(36);
            }
            if (view == iconPage33 || view == rowPage33) {
                statusDialog.setHelpPage(33);
            }
            if (view == iconPage34 || view == rowPage34) {
                statusDialog.setHelpPage(34);
            }
            if (view == iconPage37 || view == rowPage37) {
                statusDialog.setHelpPage(37);
            }
            if (view == iconPage40 || view == rowPage40) {
                statusDialog.setHelpPage(40);
            }
            if (view == iconPage61 || view == rowPage61) {
                statusDialog.setHelpPage(61);
            }
            if (view == iconPage62 || view == rowPage62) {
                statusDialog.setHelpPage(62);
            }
            if (view == iconPage71 || view == rowPage71) {
                statusDialog.setHelpPage(71);
            }
            if (view == iconPage72 || view == rowPage72) {
                statusDialog.setHelpPage(72);
            }
            if (view == iconPage41 || view == rowPage41) {
                statusDialog.setHelpPage(41);
            }
            if (view == rowPage63 || view == iconPage63) {
                statusDialog.setHelpPage(63);
            }
            if (view == iconPage73 || view == rowPage73) {
                statusDialog.setHelpPage(73);
            }
            // The three page 73 rows all open the same page.
            if (view == iconPage73Second || view == rowPage73Second) {
                statusDialog.setHelpPage(73);
            }
            if (view == iconPage73Third || view == rowPage73Third) {
                statusDialog.setHelpPage(73);
            }
            // Page 4 is reached only from its row because it has no icon.
            if (view == rowPage4) {
                statusDialog.setHelpPage(4);
            }
            statusDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is requested until the user taps OK, and dismissing the dialog requests nothing.
     */
    public void requestBluetoothPermissions() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingMain.this);
            builder.setTitle(StringIds.bluetoothPermissionTitle);
            builder.setMessage(StringIds.bluetoothPermissionMessage);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String[] permissions = new String[]{
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.BLUETOOTH_CONNECT};
                    // The result arrives in onRequestPermissionsResult with request code 0x85
                    // (133), so any handler there must check that same code.
                    ActivityCompat.requestPermissions(SettingMain.this, permissions, 0x85);
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * The positive and neutral buttons hand off to onPositiveChoice and onNeutralChoice, and
     * Cancel only closes the dialog. Each call replaces the shared dialogBuilder field.
     */
    protected void showOptionsDialog() {
        try {
            dialogBuilder = new AlertDialog.Builder(SettingMain.this);
            dialogBuilder.setTitle(getResources().getString(StringIds.optionsDialogTitle));
            dialogBuilder.setMessage(getResources().getString(StringIds.optionsDialogMessage));
            dialogBuilder.setPositiveButton(getResources().getString(StringIds.optionsPositive),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onPositiveChoice();
                        }
                    });
            dialogBuilder.setNeutralButton(getResources().getString(StringIds.optionsNeutral),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onNeutralChoice();
                        }
                    });
            dialogBuilder.setNegativeButton(getResources().getString(StringIds.buttonCancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * The value is written and committed only when it differs from the stored one, and a missing
     * key counts as 0.
     */
    protected void saveSettingType(int settingType) {
        SharedPreferences.Editor editor = preferences.edit();
        int currentValue = preferences.getInt("PrefActivitySettingType", 0);
        if (currentValue != settingType) {
            editor.putInt("PrefActivitySettingType", settingType);
            editor.commit();
        }
    }
}
