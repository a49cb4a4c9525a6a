package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.db.MetaSetting;
import app.shortcut.AppShortcutSetup;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

/**
 * 設定メニュー
 */
public class SettingMain extends BaseActivity4 {
    /**
     * Key values for updateControlMode: 0 selects the glucose title and preference key, 1 the
     * insulin ones. Any other key keeps the glucose title and writes no preference.
     */
    private static final int CONTROL_MODE_GLU = 0;
    private static final int CONTROL_MODE_INSULIN = 1;

    private int permissionResult;

    protected LinearLayout rootLayout;

    protected LinearLayout glucoseLayout;
    protected LinearLayout blconLayout;
    protected LinearLayout cloudPanel;
    protected LinearLayout libreBackgroundLayout;
    protected LinearLayout activityPanel;
    protected LinearLayout reviewLayout;
    protected LinearLayout settingsLayout;

    private LinearLayout dispLayout;
    private LinearLayout demoLayout;
    private LinearLayout controlLayout;
    private LinearLayout cameraSdLayout;
    private LinearLayout bloodGraphLayout;
    private LinearLayout graphModeLayout;
    private LinearLayout dispModeLayout;
    protected LinearLayout serverLayout;

    private LinearLayout bluetoothLayout;

    private LinearLayout sharePanel;

    private LinearLayout cameraLayout;
    private LinearLayout backCameraSizeLayout;

    private LinearLayout activityLayout;
    private LinearLayout insulinLayout;

    private LinearLayout shortcutsLayout;
    private LinearLayout galleryLayout;

    private TextView graphLabel;
    private TextView tanitaLabel;

    private ImageView fitbitIcon;

    private TextView fitbitLabel;

    /**
     * Used only as the default bitmask for the app shortcut preference when that key has never
     * been written.
     */
    private int imageQuality;

    /**
     * Static, so every instance of this screen reads and writes the same preferences object.
     */
    protected static SharedPreferences preferences;
    private MetaSetting graphPanel;

    /**
     * Holds the label text of the radio item currently picked in whichever dialog is open. Each
     * dialog resets it before showing, and its OK handler maps the text back to a stored value, so
     * two strings that share the same text cannot be told apart.
     */
    private String selectedOption;

    private Handler uiHandler;

    private final int dialogTitleResId;

    private String[] choiceLabels;

    /**
     * 複数の設定項目で共用 checkBox
     *
     * @param values     Array key
     * @param labels     チェック表示
     * @param pref       設定のPref Key
     * @param dialogName Title 内容
     * @param mode       1: String, 2: Integer
     */
    private void showAppShortcutsDialog(final int values, int labels, final String prefName, final String pref, String dialogName, final int mode) {
        // Shows a multi-choice dialog whose items each carry one bit value, pre-checks the items
        // whose bits are set in the stored mask, and on OK saves the sum of the checked values.
        // Saving happens only when at most four items are checked and AppShortcutSetup accepts the
        // mask.
        try {
            //SharedPrefから設定値を読み込み
            int prefInt = preferences.getInt(pref, this.imageQuality);

            final String[] menuName = getResources().getStringArray(labels);
            //各対象毎のNameIDを設定
            final String sNumId[] = getResources().getStringArray(values);

            // Sized by the label array but filled by index from the value array. The two resource
            // arrays must be parallel, in the same order and of the same length.
            final boolean[] checked = new boolean[menuName.length];
            for (int iCnt = 0; iCnt < sNumId.length; iCnt++) {
                try {
                    // An entry is pre-checked only when its value is exactly one of 1, 2, 4 ...
                    // 512 and that bit is set in the mask. Example: mask 5 with values "1", "2",
                    // "4" checks the first and third items. Values such as "3" or "1024", and
                    // non-numeric entries (caught below), stay unchecked.
                    if (Integer.parseInt(sNumId[iCnt]) == 1
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 1) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 2
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 2) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 4
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 4) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 8
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 8) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 16
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 16) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 32
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 32) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 64
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 64) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 128
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 128) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 256
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 256) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 512
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 512) {
                        checked[iCnt] = true;
                    } else {
                        checked[iCnt] = false;
                    }
                } catch (Exception e) {
                }
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setIcon(android.R.drawable.ic_dialog_info);
            alertDialog.setTitle(dialogName);
            // OK
            alertDialog.setPositiveButton(StringIds.ok, null);
            // キャンセル.
            alertDialog.setNegativeButton(StringIds.cancel, null);
            // The dialog edits this same array, so it always mirrors the live check state that the
            // OK handler sums.
            alertDialog.setMultiChoiceItems(menuName, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Click時の処理
                    checked[which] = isChecked;
                }
            });
            // getButton returns a button only after show(). Replacing the positive listener here
            // keeps the dialog from closing on its own, so it can stay open when the limit is
            // exceeded.
            final AlertDialog dialog = alertDialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: checked values "1", "4" and "16" give sum 21 and count 3. Entries
                    // that fail to parse add nothing and are not counted.
                    int sum = 0;
                    int count = 0;
                    //選択された項目の値を合計
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            try {
                                sum += Integer.parseInt(sNumId[i]);
                                count++;
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Zero to four checked items are accepted, and zero saves a mask of 0. If
                    // setShortcuts returns false, the preference is left unchanged, but the dialog
                    // still closes and the screen is refreshed.
                    if (count <= 4) {
                        // ショートカットの設定
                        if (AppShortcutSetup.setShortcuts(SettingMain.this, sum)) {
                            //変更時にPrefを書き換え
                            SharedPreferences.Editor editor = preferences.edit();
                            // Mode 1 stores the mask as a decimal string, mode 2 as an int. Any
                            // other mode writes nothing, though the commit still runs.
                            if (mode == 1) {
                                editor.putString(pref, String.valueOf(sum));
                            } else if (mode == 2) {
                                editor.putInt(pref, sum);
                            }
                            // commit() writes synchronously, so updateSetting below already sees
                            // the new value.
                            editor.commit();
                        }
                        //ダイアログから戻る.
                        dialog.dismiss();
                        //画面を再表示
                        updateSetting();
                        return;
                    }

                    //アプリショートカット設定は4つまで
                    AlertDialog.Builder aDialog = new AlertDialog.Builder(SettingMain.this);
                    aDialog.setTitle(getResources().getString(StringIds.shortcutLimitTitle));
                    aDialog.setMessage(getResources().getString(StringIds.shortcutLimitMessage));
                    // Closing this warning leaves the shortcut dialog open with its checks intact,
                    // so the user can uncheck items and press OK again.
                    aDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    aDialog.show();
                }
            });
            // Closes without saving. The checked array is discarded with the dialog.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Any failure while building or handling the dialog is logged and closes this screen.
            AppState.logError("SettingMain updateAppShortcutsSelectByArray err. " + e.getMessage());
            finish();
        }
    }

    /**
     * 背面カメラ解像度を更新する
     *
     * @param mode 5: ユーザにより選択されたものを保存
     */
    private void updateBackCameraSize(int mode) {
        try {
            String[] items = AppState.camera.getPictureSizes();
            // If the selected option matches no listed size, or is null, index 0 is what gets
            // saved.
            int selectIdx = 0;
            // ダイアログで選択されたオプションの位置を取得する.
            for (int i = 0; i < items.length; ++i) {
                if (items[i].equals(this.selectedOption)) {
                    selectIdx = i;
                    break;
                }
            }
            // ユーザによって選択された時だけ保存する.
            if (mode == 5) {
                SharedPreferences.Editor editor = preferences.edit();
                // ユーザが選択した背面カメラサイズを保存.
                editor.putString("BKSelectPictureSize", String.valueOf(selectIdx));
                editor.commit();
            }
            // 設定画面を更新させる.
            updateSetting();
        } catch (Exception e) {
            AppState.logError("SettingMain updateBackCameraSize err. " + e.getMessage());
            finish();
        }
    }

    /**
     * 通信サービス使用有無　更新
     *
     * @param mode 1: 有効
     *             それ以外: 無効
     */
    private void updateBlconService(int mode) {
        try {
            final String[] items = new String[]{getResources().getString(StringIds.blconServiceOn), getResources().getString(StringIds.blconServiceOff)};
            int selectIdx = 0;

            // Any mode other than 1 preselects "off".
            if (mode == 1) {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.blconServiceOn);
            } else {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.blconServiceOff);
            }
            final int selectIndex = selectIdx;

            String newTitle = getString(StringIds.blconServiceTitle);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Defaults to 2 (off). The stored value becomes 1 only after the "on" choice
                    // passes the Bluetooth checks below.
                    int mode = 2;
                    if (selectedOption.equals(getString(StringIds.blconServiceOn))) {
                        boolean isBLEEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();
                        // With Bluetooth disabled, a notice is shown and "off" is stored even
                        // though "on" was chosen.
                        if (isBLEEnable == false) {
                            // Bluetoothが無効の場合の処理
                            showBluetoothDialog(StringIds.bluetoothOffTitle, StringIds.bluetoothOffMessage);
                        } else if (Build.VERSION.SDK_INT >= 31
                                && ContextCompat.checkSelfPermission(SettingMain.this, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                            mode = 1;
                            requestBluetoothPermissions();
                        } else {
                            // With Bluetooth on and permission held, "on" sticks only if a bonded
                            // meter is found. Otherwise a notice is shown and "off" is stored.
                            boolean hasDevice = hasBondedMeterDevice();
                            if (hasDevice == true) {
                                // 登録されている計測器がある
                                mode = 1;
                            } else {
                                mode = 2;
                                showBluetoothDialog(StringIds.noMeterTitle, StringIds.noMeterMessage);
                            }
                        }
                    }
                    // Always written, so choosing "off" or failing a check overwrites a previous
                    // "on".
                    SharedPreferences.Editor e = preferences.edit();
                    e.putInt("BlconService", mode);
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateBlconService err. " + e.getMessage());
            finish();
        }
    }

    /**
     * 血糖推移グラフ
     *
     * @param mode 保存されている表示モード (1, 0, それ以外)
     */
    private void updateBloodGraphMode(int mode) {
        try {
            int selectIdx = 0;

            // Item order is One, Zero, Two, while the stored values are 1, 0, 2. The list index is
            // not the stored value, so the mapping above and below must change together.
            final String[] trainingMode = new String[]{getResources().getString(StringIds.bloodGraphModeOne), getResources().getString(StringIds.bloodGraphModeZero), getResources().getString(StringIds.bloodGraphModeTwo)};
            // A stored value other than 1 or 0 preselects the third item.
            if (mode == 1) {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.bloodGraphModeOne);
            } else if (mode == 0) {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.bloodGraphModeZero);
            } else {
                selectIdx = 2;
                this.selectedOption = getString(StringIds.bloodGraphModeTwo);
            }
            final int selectIndex = selectIdx;
            String newTitle = getString(StringIds.bloodGraphModeTitle);

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(newTitle)
                    .setSingleChoiceItems(trainingMode, selectIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            selectedOption = trainingMode[i];
                        }
                    })
                    // OK
                    .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Any text other than the first two labels saves 2.
                            int setMode = 2;
                            if (selectedOption.equals(getString(StringIds.bloodGraphModeOne))) {
                                setMode = 1;
                            } else if (selectedOption.equals(getString(StringIds.bloodGraphModeZero))) {
                                setMode = 0;
                            } else {
                                setMode = 2;
                            }
                            SharedPreferences.Editor e = preferences.edit();
                            // 処理の選択.
                            e.putInt("PrefBloodGraphOtherMode", setMode);
                            e.commit();
                            // 設定画面を更新させる.
                            updateSetting();
                        }
                    })
                            // キャンセル.
                    .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                        }
                    })
                    .show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateBloodGraphMode err. " + e.getMessage());
            finish();
        }
    }

    /**
     * カメラデータのSDカード保存モード
     *
     * @param mode true: on
     *             false: off
     */
    private void updateCameraSdSaveMode(boolean mode) {
        try {
            final String[] items = new String[]{getResources().getString(StringIds.gallerySaveOn), getResources().getString(StringIds.gallerySaveOff)};
            int selectIdx = 0;

            if (mode) {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.gallerySaveOn);
            } else {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.gallerySaveOff);
            }
            final int selectIndex = selectIdx;

            String newTitle = getString(StringIds.gallerySaveTitle);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean checkFlg = false;
                    if (selectedOption.equals(getString(StringIds.gallerySaveOn))) {
                        checkFlg = true;
                        // Saving to shared storage asks for WRITE_EXTERNAL_STORAGE with request
                        // code 1. Until it is granted, the handler returns without saving or
                        // refreshing, and the old setting stays.
                        permissionResult = AppState.checkPermission(SettingMain.this, "android.permission.WRITE_EXTERNAL_STORAGE", 1);
                        if (!AppState.isGranted(permissionResult)) {
                            return;
                        }
                    }
                    SharedPreferences.Editor e = preferences.edit();
                    // 処理の選択.
                    e.putBoolean("PrefGallerySaveFlg", checkFlg);
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateCameraSDSaveMode err. " + e.getMessage());
            finish();
        }
    }

    /**
     * コントロールモードを更新する
     *
     * @param mode 現在の設定値
     * @param key  0: Glu
     *             1: Insulin
     */
    private void updateControlMode(boolean mode, final int key) {
        try {
            final String[] items = new String[]{getResources().getString(StringIds.controlModeOn), getResources().getString(StringIds.controlModeOff)};
            int selectIdx = 0;

            // The items list "on" first, so false maps to index 1.
            if (mode == false) {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.controlModeOff);
            } else {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.controlModeOn);
            }
            final int selectIndex = selectIdx;

            // Title falls back to the glucose one when the key is neither constant.
            String newTitle = getString(StringIds.controlModeGluTitle);
            if (key == CONTROL_MODE_GLU) {
                newTitle = getString(StringIds.controlModeGluTitle);
            } else if (key == CONTROL_MODE_INSULIN) {
                newTitle = getString(StringIds.controlModeInsulinTitle);
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean value;
                    if (selectedOption.equals(getString(StringIds.controlModeOn))) {
                        value = true;
                    } else {
                        value = false;
                    }
                    SharedPreferences.Editor e = preferences.edit();
                    // 処理の選択.
                    if (key == CONTROL_MODE_GLU) {
                        e.putBoolean("PrefControlModeGlu", value);
                    } else if (key == CONTROL_MODE_INSULIN) {
                        e.putBoolean("PrefControlModeInsulin", value);
                    }
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                    // Runs after the refresh, once the new flag is already committed.
                    refreshControlModes();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateControlMode err. " + e.getMessage());
            finish();
        }
    }

    /**
     * レビュー表示の有無を更新する
     *
     * @param mode true: 表示
     *             false: 非表示
     */
    private void updateReviewShow(Boolean mode) {
        try {
            final String[] items = new String[]{getResources().getString(StringIds.reviewShowOn), getResources().getString(StringIds.reviewShowOff)};
            int selectIdx = 0;

            // The parameter is a boxed Boolean. A null value throws on unboxing, and the catch
            // below then closes the screen.
            if (mode == true) {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.reviewShowOn);
            } else {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.reviewShowOff);
            }
            final int selectIndex = selectIdx;

            String newTitle = getString(StringIds.reviewShowTitle);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean value;
                    if (selectedOption.equals(getString(StringIds.reviewShowOn))) {
                        value = true;
                    } else {
                        value = false;
                    }
                    SharedPreferences.Editor e = preferences.edit();
                    // 処理の選択.
                    e.putBoolean("PrefReviewShowFlg", value);
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Unlike the other dialogs, this failure path closes the screen without writing a log.
            finish();
        }
    }

    /**
     * デモモード : ログインキャンセルの設定切り替え
     *
     * @param mode 現在の設定値
     */
    private void updateDemoLoginCancel(Boolean mode) {
        try {
            // Item order here is Off, On, the reverse of the other on/off dialogs. Index 1 means
            // on.
            final String[] items = new String[]{getResources().getString(StringIds.demoOptionOff), getResources().getString(StringIds.demoOptionOn)};
            int selectIdx = 0;

            if (mode == true) {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.demoOptionOn);
            } else {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.demoOptionOff);
            }
            final int selectIndex = selectIdx;

            String newTitle = getString(StringIds.demoLoginCancelTitle);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean value;
                    if (selectedOption.equals(getString(StringIds.reviewShowOn))) {
                        value = true;
                    } else {
                        value = false;
                    }
                    SharedPreferences.Editor e = preferences.edit();
                    // 処理の選択.
                    e.putBoolean("PrefDemoSmartOneHealthLoginCancel", value);
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * デモモード : サーバの接続先切替
     *
     * @param mode 現在の設定値
     */
    private void updateDemoServerSwitch(Boolean mode) {
        try {
            // Same Off, On order as the login-cancel dialog, so true preselects index 1.
            final String[] items = new String[]{getResources().getString(StringIds.demoOptionOff), getResources().getString(StringIds.demoOptionOn)};
            int selectIdx = 0;

            if (mode == true) {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.demoOptionOn);
            } else {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.demoOptionOff);
            }
            final int selectIndex = selectIdx;

            String newTitle = getString(StringIds.demoServerSwitchTitle);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean value;
                    if (selectedOption.equals(getString(StringIds.reviewShowOn))) {
                        value = true;
                    } else {
                        value = false;
                    }
                    SharedPreferences.Editor e = preferences.edit();
                    // 処理の選択.
                    e.putBoolean("PrefDemoSmartOneHealthServerSwitch", value);
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * 表示モードの切り替え
     *
     * @param mode 1:   表示アプリ情報 (DB)
     *             33:  活動量表示 (Pref)
     * @param ids  1:   有効
     *             それ以外: 無効
     */
    private void updateDispMode(int mode, final int ids) {
        try {
            // Stays empty for any mode other than 1 or 33, giving a dialog with a blank title.
            String newTitle = "";
            final String[] items = new String[]{getResources().getString(StringIds.dispModeOn), getResources().getString(StringIds.dispModeOff)};
            int selectIdx = 0;

            // Only ids 1 preselects "on". Every other value preselects "off".
            if (ids == 1) {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.dispModeOn);
            } else {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.dispModeOff);
            }
            final int selectIndex = selectIdx;

            if (mode == 1) {
                newTitle = getString(StringIds.dispModeTitle);
            } else if (mode == 33) {
                newTitle = getString(StringIds.activityDispTitle);
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int selectNum;
                    if (selectedOption.equals(getString(StringIds.dispModeOn))) {
                        selectNum = 1;
                    } else {
                        selectNum = 0;
                    }
                    // Mode 1 persists through the MetaSetting record into the database, and mode
                    // 33 through preferences. Other modes save nothing but still refresh the
                    // screen.
                    if (mode == 1) {
                        //表示アプリ情報に登録し、DBに書き込み
                        graphPanel.setCsiiDispKbn(selectNum);
                        graphPanel.update(AppState.mainDb);
                    } else if (mode == 33) {
                        SharedPreferences.Editor e = preferences.edit();
                        // 処理の選択.
                        e.putInt("PrefActivityDisp", selectNum);
                        e.commit();
                        // The activity display update runs only when the display is switched on.
                        // Switching it off just stores 0.
                        if (selectNum == 1) {
                            updateActivityDisplay();
                        }
                    }
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateDispMode err. " + e.getMessage());
            Log.e("error", e.getMessage());
            finish();
            finish();
        }
    }

}
