package jp.co.zendenor.android.DiabetesSmartToolCore;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;
import app.db.MealRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.CloudSettingActivity;

public class SettingMain extends jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseSettingActivity {
    protected static SharedPreferences preferences;
    protected LinearLayout mainLayout;
    private TextView headerText;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    protected LinearLayout contentLayout;
    private LinearLayout menuLayout;
    private TextView summaryText;
    private LinearLayout subMenuLayout;
    private LinearLayout groupLayout;
    protected LinearLayout settingRowH;
    private LinearLayout sectionLayout;
    private LinearLayout cameraLayout;
    private LinearLayout panelLayout;
    private LinearLayout containerLayout;
    private LinearLayout walkLayout;
    private LinearLayout itemLayout;
    private LinearLayout settingRowK;
    private LinearLayout detailLayout;
    private LinearLayout galleryLayout;
    private LinearLayout optionLayout;
    protected LinearLayout libreRootLayout;
    private LinearLayout extraLayout;
    private LinearLayout innerLayout;
    private LinearLayout outerLayout;
    private LinearLayout upperLayout;
    private LinearLayout lowerLayout;
    private LinearLayout leftLayout;
    protected LinearLayout dietLayout;
    private LinearLayout titleLayout;
    protected LinearLayout nfcLayout;
    private TextView statusText;
    protected LinearLayout stepLayout;
    protected LinearLayout fileLayout;
    private LinearLayout shareLayout;
    private LinearLayout rightLayout;
    protected LinearLayout topLayout;
    private String selectedOption;
    private boolean wearEnabled;
    private LinearLayout bottomLayout;
    private LinearLayout middleLayout;
    private int selectedType;
    protected LinearLayout rootLayout;
    private int choiceDescId;
    private String[] choiceLabels;
    private TextView versionText;
    private LinearLayout listLayout;
    private LinearLayout bluetoothLayout;
    private TextView detailText;
    protected LinearLayout actionLayout;
    protected AlertDialog.Builder dialogBuilder;
    private LinearLayout bpLayout;
    private LinearLayout rowMenu;
    private TextView noteText;
    private final int screenMode;
    private boolean fitnessSyncFlag;
    private int selectedIndex;
    private Boolean syncPending;

    private void checkPictureSizeSetting(View view) {
        try {
            if (!AppState.frontCamera.isInitialized()) {
                AppState.frontCamera.initialize();
            }
            if (!AppState.isSdkAtLeast(9)) {
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(getResources().getString(StringIds.functionDisabledTitle));
                this.dialogBuilder.setMessage(getResources().getString(StringIds.functionDisabledMessage));
                this.dialogBuilder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
                this.dialogBuilder.show();
                return;
            }
            if (!AppState.hasCamera(this)) {
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(getResources().getString(StringIds.cameraUnavailableTitle));
                this.dialogBuilder.setMessage(getResources().getString(StringIds.cameraUnavailableMessage));
                this.dialogBuilder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
                this.dialogBuilder.show();
                return;
            }
            if (!AppState.hasFrontCamera()) {
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(getResources().getString(StringIds.noFrontCameraTitle));
                this.dialogBuilder.setMessage(getResources().getString(StringIds.noFrontCameraMessage));
                this.dialogBuilder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
                this.dialogBuilder.show();
                return;
            }
            selectFrontCameraSize(23, Integer.parseInt(preferences.getString("FRSelectPictureSize", "0")));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private boolean isServiceRunning(String className) {
        List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) getSystemService("activity")).getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningServices.size(); i++) {
            if (runningServices.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private void showMessageDialog(int titleId, int messageId) {
        new AlertDialog.Builder(this).setTitle(getResources().getString(titleId)).setMessage(getResources().getString(messageId)).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void menuDisplayMode(boolean checkMode) {
        try {
            final String[] modeNames = {getResources().getString(StringIds.displayModeOff), getResources().getString(StringIds.displayModeOn)};
            int checkedItem = 0;
            if (checkMode) {
                this.selectedOption = getString(StringIds.displayModeOn);
                checkedItem = 1;
            } else {
                if (!checkMode) {
                    this.selectedOption = getString(StringIds.displayModeOff);
                }
            }
            new AlertDialog.Builder(this).setIcon(17301659).setTitle(getString(StringIds.displayModeTitle)).setSingleChoiceItems(modeNames, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.selectedOption = modeNames[which];
                }
            }).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean displayChecked = !SettingMain.this.selectedOption.equals(SettingMain.this.getString(StringIds.displayModeOff));
                    SharedPreferences.Editor edit = SettingMain.preferences.edit();
                    edit.putBoolean("PrefWeCheckDisplayMode", displayChecked);
                    edit.commit();
                    SettingMain.this.updateSetting();
                }
            }).setNegativeButton(StringIds.buttonCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            AppState.logError("SettingMain menuDisplayMode err. " + e.getMessage());
            finish();
        }
    }

    private void updateWeightTani(int mode, int unitKbn) {
        try {
            final String[] unitNames = {getResources().getString(StringIds.weightUnitDefault), getResources().getString(StringIds.weightUnitAlternate)};
            int checkedItem = 0;
            if (unitKbn == 0) {
                this.selectedOption = getString(StringIds.weightUnitDefault);
            } else {
                this.selectedOption = getString(StringIds.weightUnitAlternate);
                checkedItem = 1;
            }
            new AlertDialog.Builder(this).setIcon(17301659).setTitle(getString(StringIds.weightUnitTitle)).setSingleChoiceItems(unitNames, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.selectedOption = unitNames[which];
                }
            }).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int taniKbn = 0;
                    if (!SettingMain.this.selectedOption.equals(SettingMain.this.getString(StringIds.weightUnitDefault))) {
                        taniKbn = 1;
                    }
                    SharedPreferences.Editor edit = SettingMain.preferences.edit();
                    edit.putInt("PrefWeightTaniKbn", taniKbn);
                    edit.commit();
                    SettingMain.this.updateSetting();
                }
            }).setNegativeButton(StringIds.buttonCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateWeightTani err. " + e.getMessage());
            finish();
        }
    }

    private void clearMealCameraMode() {
        try {
            if (preferences.getInt("PrefMealCameraMode", 1) != 1) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("PrefMealCameraMode", 1);
                edit.commit();
                updateSetting();
            }
        } catch (Exception e) {
        }
    }

    private void syncOnOrDoukiFlagOn() {
        if (!this.syncPending.booleanValue()) {
            new SettingSyncTask(this).execute(new Void[0]);
        }
    }

    private boolean dalvarenAuthOldFlagCheck() {
        try {
            if (preferences.getInt("prefeSMBGAuth", 0) != 2 && !preferences.getBoolean("prefeSMBGAuthOldFlg", false)) {
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(getResources().getString(StringIds.dalvarenAuthTitle));
                this.dialogBuilder.setMessage(getResources().getString(StringIds.dalvarenAuthMessage));
                this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                this.dialogBuilder.show();
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    private void selectBackCameraSize(final int mode, int checkedItem) {
        try {
            final String[] sizeNames = AppState.backCamera.getPictureSizeNames();
            String title = "";
            if (mode == 5) {
                title = getString(StringIds.backCameraSizeTitle);
            }
            new AlertDialog.Builder(this).setIcon(17301659).setTitle(title).setSingleChoiceItems(sizeNames, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.selectedOption = sizeNames[which];
                }
            }).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.updateBackCameraSize(mode);
                }
            }).setNegativeButton(StringIds.buttonCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            AppState.logError("SettingMain selectBackCameraSize err. " + e.getMessage());
            finish();
        }
    }

    private boolean dalvarenLoginFlagCheck() {
        try {
            if (preferences.getString("prefeSMBGLoginID", "").length() != 0 && preferences.getString("prefeSMBGLoginPassword", "").length() != 0) {
                return true;
            }
            this.dialogBuilder = new AlertDialog.Builder(this);
            this.dialogBuilder.setTitle(getResources().getString(StringIds.dalvarenLoginTitle));
            this.dialogBuilder.setMessage(getResources().getString(StringIds.dalvarenLoginMessage));
            this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            this.dialogBuilder.show();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private void selectFrontCameraSize(final int mode, int checkedItem) {
        try {
            final String[] sizeNames = AppState.frontCamera.getPictureSizeNames();
            String title = "";
            if (mode == 23) {
                title = getString(StringIds.frontCameraSizeTitle);
            }
            new AlertDialog.Builder(this).setIcon(17301659).setTitle(title).setSingleChoiceItems(sizeNames, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.selectedOption = sizeNames[which];
                }
            }).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.updateFrontCameraSize(mode);
                }
            }).setNegativeButton(StringIds.buttonCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            AppState.logError("SettingMain selectFrontCameraSize err. " + e.getMessage());
            finish();
        }
    }

    private boolean keyOptimizeFlagCheck() {
        boolean result = true;
        try {
            if (preferences.getInt("PrefKeyOptimize", -1) != 1 && new MealRecord().countUnsyncedUnsent() > 0) {
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(getResources().getString(StringIds.keyOptimizeTitle));
                this.dialogBuilder.setMessage(getResources().getString(StringIds.keyOptimizeMessage));
                this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                this.dialogBuilder.show();
                result = false;
            }
            return result;
        } catch (Exception e) {
            return true;
        }
    }

    private void showPaGuide() {
        try {
            this.dialogBuilder = new AlertDialog.Builder(this);
            this.dialogBuilder.setTitle(getResources().getString(StringIds.paGuideTitle));
            this.dialogBuilder.setMessage(getResources().getString(StringIds.paGuideMessage));
            this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            this.dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    // Picks the choice arrays by app variant and the Oishi Kenko display setting
    private void chkChoiceSelectEvent() {
        if (brand.BrandConfig.isEnabled()) {
            if (AppState.isSdkAtLeast(9)) {
                this.selectedType = ArrayIds.choiceTypesFull;
                this.choiceDescId = ArrayIds.choiceDescsFull;
                this.choiceLabels = getResources().getStringArray(this.selectedType);
                return;
            }
            this.selectedType = ArrayIds.choiceTypesBasic;
            this.choiceDescId = ArrayIds.choiceDescsBasic;
            this.choiceLabels = getResources().getStringArray(this.selectedType);
        } else if (region.RegionConfig.isEnabled()) {
            if (AppState.isSdkAtLeast(9)) {
                this.selectedType = ArrayIds.choiceTypesFull;
                this.choiceDescId = ArrayIds.choiceDescsFull;
                this.choiceLabels = getResources().getStringArray(this.selectedType);
                return;
            }
            this.selectedType = ArrayIds.choiceTypesBasic;
            this.choiceDescId = ArrayIds.choiceDescsBasic;
            this.choiceLabels = getResources().getStringArray(this.selectedType);
        } else if (!preferences.getBoolean("PrefOishiKenkoShowCheck", false)) {
            if (AppState.isSdkAtLeast(9)) {
                this.selectedType = ArrayIds.choiceTypesFull;
                this.choiceDescId = ArrayIds.choiceDescsFull;
                this.choiceLabels = getResources().getStringArray(this.selectedType);
                return;
            }
            this.selectedType = ArrayIds.choiceTypesBasic;
            this.choiceDescId = ArrayIds.choiceDescsBasic;
            this.choiceLabels = getResources().getStringArray(this.selectedType);
        } else if (AppState.isSdkAtLeast(9)) {
            this.selectedType = ArrayIds.choiceTypesOishiFull;
            this.choiceDescId = ArrayIds.choiceDescsOishiFull;
            this.choiceLabels = getResources().getStringArray(this.selectedType);
        } else {
            this.selectedType = ArrayIds.choiceTypesOishiBasic;
            this.choiceDescId = ArrayIds.choiceDescsOishiBasic;
            this.choiceLabels = getResources().getStringArray(this.selectedType);
        }
    }

    private void showBleFailedDialog() {
        this.dialogBuilder = new AlertDialog.Builder(this);
        this.dialogBuilder.setTitle(getResources().getString(StringIds.bleFailedTitle));
        this.dialogBuilder.setMessage(getResources().getString(StringIds.bleFailedMessage));
        this.dialogBuilder.setCancelable(false);
        this.dialogBuilder.setPositiveButton(getResources().getString(StringIds.buttonOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        this.dialogBuilder.show();
    }

    private void dalvarenDoukiConfirm(boolean showOfflineMessage) {
        AlertDialog.Builder builder;
        try {
            if (dalvarenAuthOldFlagCheck()) {
                boolean wear = this.wearEnabled;
                if (wear || !AppState.isNetworkConnected(this)) {
                    if (!AppState.isNetworkConnected(this)) {
                        AppState.showOfflineNotice(this);
                        if (preferences.getBoolean("PrefDalvarenAutoDoukiFlg", false) && showOfflineMessage) {
                            new AlertDialog.Builder(this).setIcon(17301659).setTitle(getString(StringIds.doukiTitle)).setMessage(getString(StringIds.doukiOfflineMessage)).setPositiveButton(getString(StringIds.doukiOk), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        }
                    }
                } else {
                    MealRecord mealRecord = new MealRecord();
                    if (preferences.getInt("PrefKeyOptimize", -1) != 1 && mealRecord.countUnsyncedUnsent() > 0) {
                        this.dialogBuilder = new AlertDialog.Builder(this);
                        this.dialogBuilder.setTitle(getResources().getString(StringIds.keyOptimizeTitle));
                        this.dialogBuilder.setMessage(getResources().getString(StringIds.keyOptimizeMessage));
                        this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        this.dialogBuilder.show();
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putBoolean("PrefDalvarenAutoDoukiFlg", false);
                        edit.commit();
                        updateSetting();
                        return;
                    }
                    if (mealRecord.countRecentUnsent() >= 5) {
                        builder = new AlertDialog.Builder(this).setIcon(17301659).setTitle(getString(StringIds.allSendTitle)).setMessage(getString(StringIds.allSendMessage)).setPositiveButton(getString(StringIds.allSendYes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent("android.intent.action.MAIN");
                                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtAllSend");
                                intent.setFlags(268435456);
                                SettingMain.this.startActivity(intent);
                            }
                        }).setNegativeButton(getString(StringIds.allSendNo), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } else {
                        String message = getString(StringIds.doukiStartMessage);
                        if (!isAutoTimeEnabled()) {
                            message = (message + "\n\n") + getString(StringIds.autoTimeWarning);
                        }
                        builder = new AlertDialog.Builder(this).setIcon(17301659).setTitle(getString(StringIds.doukiTitle)).setMessage(message).setPositiveButton(getString(StringIds.doukiOk), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                    builder.show();
                    BaseActivity.setDoukiFlg(true);
                }
            }
        } catch (Exception e) {
            AppState.logError("SettingMain showDalvarenDoukiDialog err. " + e.getMessage());
            finish();
        }
    }

    private void updateMealCamera() {
        if (!this.fitnessSyncFlag) {
            updateTopGraphSelectByArray(ArrayIds.mealCameraModeEntries, ArrayIds.mealCameraModeValues, String.valueOf(preferences.getInt("PrefMealCameraMode", AppState.getDefaultMealCameraMode())), "PrefMealCameraMode", getResources().getString(StringIds.mealCameraModeTitle), 2);
        }
    }

    private void openEntryPage() {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.entryUrl)));
        } catch (Exception e) {
        }
    }

    private void updateMealCamera2() {
        updateTopGraphSelectByArray(ArrayIds.mealCameraMode2Entries, ArrayIds.mealCameraMode2Values, String.valueOf(preferences.getInt("PrefMealCameraMode2", AppState.getDefaultMealCameraMode2())), "PrefMealCameraMode2", getResources().getString(StringIds.mealCameraModeTitle), 2);
    }

    private void startCloudSetting() {
        try {
            startActivityForResult(new Intent(this, CloudSettingActivity.class), 13);
        } catch (Exception e) {
        }
    }

    private void showPaInputGuide() {
        try {
            this.dialogBuilder = new AlertDialog.Builder(this);
            this.dialogBuilder.setTitle(getResources().getString(StringIds.paInputGuideTitle));
            this.dialogBuilder.setMessage(getResources().getString(StringIds.paInputGuideMessage));
            this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            this.dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    private void openTanitaSite(String prefKey) {
        String url = "";
        try {
            String query = "id=" + preferences.getString("prefeSMBGLoginID", "") + "&pw=" + preferences.getString("prefeSMBGLoginPassword", "") + "&dt=" + AppState.currentTimestamp() + "&act=4";
            int target = -1;
            // Pick the Tanita page that matches the preference key
            int hashCode = prefKey.hashCode();
            if (hashCode != 483045080) {
                if (hashCode == 732758669) {
                    if (prefKey.equals("PrefVitalBloodPressureTanitaDisp")) {
                        target = 0;
                    }
                }
            } else if (prefKey.equals("PrefVitalWeightTanitaDisp")) {
                target = 1;
            }
            if (target == 0) {
                url = AppConstants.bodyScaleSetBloodPressureUrl;
            } else if (target == 1) {
                url = AppConstants.bodyScaleSetWeightUrl;
            }
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url + "?ucd=" + AppState.encryptDesEde(query, "e-smbg"))));
        } catch (Exception e) {
        }
    }

    private void showWebPage() {
        try {
            this.dialogBuilder = new AlertDialog.Builder(this);
            this.dialogBuilder.setTitle(getResources().getString(StringIds.webPageTitle));
            this.dialogBuilder.setMessage(getResources().getString(StringIds.webPageMessage));
            this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            this.dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    private void settingEnabled(boolean enabled, boolean subEnabled) {
        if (AppState.hasLockableSettings()) {
            this.dietLayout.setEnabled(enabled);
            findViewById(ViewIds.dietTitle).setEnabled(enabled);
            findViewById(ViewIds.dietValue).setEnabled(enabled);
            this.nfcLayout.setEnabled(enabled);
            findViewById(ViewIds.nfcTitle).setEnabled(enabled);
            findViewById(ViewIds.nfcValue).setEnabled(enabled);
            this.settingRowH.setEnabled(enabled);
            findViewById(ViewIds.settingRowHTitle).setEnabled(enabled);
            findViewById(ViewIds.settingRowHValue).setEnabled(enabled);
            this.cameraLayout.setEnabled(enabled);
            findViewById(ViewIds.cameraTitle).setEnabled(enabled);
            findViewById(ViewIds.cameraValue).setEnabled(enabled);
            this.walkLayout.setEnabled(enabled);
            findViewById(ViewIds.walkTitle).setEnabled(enabled);
            findViewById(ViewIds.walkValue).setEnabled(enabled);
            this.settingRowK.setEnabled(enabled);
            findViewById(ViewIds.settingRowKTitle).setEnabled(enabled);
            findViewById(ViewIds.settingRowKValue).setEnabled(enabled);
            this.galleryLayout.setEnabled(enabled);
            findViewById(ViewIds.galleryTitle).setEnabled(enabled);
            findViewById(ViewIds.galleryValue).setEnabled(enabled);
            this.bluetoothLayout.setEnabled(enabled);
            findViewById(ViewIds.bluetoothTitle).setEnabled(enabled);
            findViewById(ViewIds.bluetoothValue).setEnabled(enabled);
            this.libreRootLayout.setEnabled(enabled);
            findViewById(ViewIds.libreRootTitle).setEnabled(enabled);
            findViewById(ViewIds.libreRootValue).setEnabled(enabled);
            this.stepLayout.setEnabled(enabled);
            findViewById(ViewIds.stepTitle).setEnabled(enabled);
            findViewById(ViewIds.stepValue).setEnabled(enabled);
            this.fileLayout.setEnabled(enabled);
            findViewById(ViewIds.fileTitle).setEnabled(enabled);
            this.bpLayout.setEnabled(enabled);
            findViewById(ViewIds.bpTitle).setEnabled(enabled);
            findViewById(ViewIds.bpValue).setEnabled(enabled);
            this.rowMenu.setEnabled(enabled);
            findViewById(ViewIds.rowMenuTitle).setEnabled(enabled);
            findViewById(ViewIds.rowMenuValue).setEnabled(enabled);
            this.shareLayout.setEnabled(enabled);
            findViewById(ViewIds.shareTitle).setEnabled(enabled);
            if (!subEnabled) {
                this.fileLayout.setEnabled(subEnabled);
                findViewById(ViewIds.fileTitle).setEnabled(subEnabled);
                this.bpLayout.setEnabled(subEnabled);
                findViewById(ViewIds.bpTitle).setEnabled(subEnabled);
                findViewById(ViewIds.bpValue).setEnabled(subEnabled);
                this.rowMenu.setEnabled(subEnabled);
                findViewById(ViewIds.rowMenuTitle).setEnabled(subEnabled);
                findViewById(ViewIds.rowMenuValue).setEnabled(subEnabled);
                this.shareLayout.setEnabled(subEnabled);
                findViewById(ViewIds.shareTitle).setEnabled(subEnabled);
            }
        }
    }
}
