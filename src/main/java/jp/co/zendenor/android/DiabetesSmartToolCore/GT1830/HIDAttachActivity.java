/*
 * Handles a USB HID device attach. Unless a sync is already running in this process, it stores the
 * attached UsbDevice in the shared HIDManager and HidManager fields, checks that the user database
 * version matches the app, then starts the screen for the meter's product ID and closes itself.
 * Two preferences choose the flow: when both custom-image preferences are empty it opens a
 * glucose-receive screen, otherwise a custom-image send or delete screen. The sync-busy,
 * missing-SD-card and version-mismatch dialogs leave this activity open until their button is
 * pressed.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1830;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import app.db.MetaSetting;
import app.db.MetaSettingHelper;

import app.meter.HidManager;

import app.clock.HIDManager;
import app.clock.SerialUtil;

import jp.co.zendenor.android.DiabetesSmartToolCore.GT7120.GT7120GluReceiveActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class HIDAttachActivity extends Activity {
    private boolean dbChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, so this call has to come
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //起動画面だけ設定しておく
            setContentView(LayoutIds.hid_attach);
            log("HIDAttach:onCreate!!");
            // Kept in shared AppState so other code can reach a Context; the application context
            // is stored, not this activity.
            AppState.appContext = getApplicationContext();

            // 同期処理の実行中にアクセスされた場合
            if ( AppState.isDoukiRunning(HIDAttachActivity.this) &&
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PrefDoukiNow", false) &&
                (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefDoukiPID", 0) == android.os.Process.myPid())) {
                 // All three conditions must hold: the running check, the PrefDoukiNow flag, and a
                 // stored PrefDoukiPID equal to this process ID. A flag saved by an earlier
                 // process, whose PID differs, therefore does not block the attach. The dialog
                 // cannot be cancelled, and its only button closes this activity.
                 AlertDialog.Builder builder = new AlertDialog.Builder(HIDAttachActivity.this);
                 builder.setCancelable(false)
                     .setTitle(getResources().getString(StringIds.sync_busy_title))
                     .setMessage(getResources().getString(StringIds.sync_busy_message))
                     .setPositiveButton(getResources().getString(StringIds.sync_busy_button), new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             finish();
                         }
                     })
                     .show();
                 // Returns without finish(), so the activity stays under the dialog until its
                 // button is pressed.
                 return;
            }

            // The device comes from the attach intent's "device" extra. If it is absent, the next
            // line throws and control falls to the outer catch, which only logs.
            HIDManager.device = (UsbDevice) getIntent().getParcelableExtra("device");
            log("HIDAttachActivity getProductId: " + HIDManager.device.getProductId());
            log("HIDAttachActivity getVendorId: " + HIDManager.device.getVendorId());
            // Both manager classes receive the same device reference.
            HidManager.device = HIDManager.device;
            // Reset on every attach. It becomes true only when the vendor ID equals
            // VENDOR_ID_Zendenor.
            HIDManager.connected = false;

            // Only the vendor ID sets the connected flag; the routing below depends on the product
            // ID alone.
            if (  HIDManager.device.getVendorId() == VENDOR_ID_Zendenor) {
                HIDManager.connected = true;
            }

            log("HIDAttach:LocalCheck OK!!");

            //DBバージョンチェック
            boolean isError = checkDbVersion();
            // True means checkDbVersion has already shown a blocking dialog whose button finishes
            // or redirects, so this activity must neither start another screen nor finish here.
            if(isError){
                //DBがアプリのバージョンとあってない場合をはじいてくる
                log("HIDAttachActivity CheckDBVirsion: NG");
                return;
            }

            // Stays null when no branch matches the product ID. The glucose branch needs no null
            // check because its inner choice covers the same four IDs as the outer test.
            Intent intent = null;
            if( (PreferenceManager.getDefaultSharedPreferences(this).getString("pref_cstm_img", "").equals("")) &&
                (PreferenceManager.getDefaultSharedPreferences(this).getString("pref_cstm_img_del", "").equals("")) ) {
                //血糖値送信
                log("血糖値送信---------------");
                // GT_7110 and GT_1830_1 go to this package's GluReceiveActivity, and GT_7510 and
                // GT_7510_1 go to the GT7510 one. An ID outside these and the GT_7120 pair starts
                // nothing and falls through to finish().
                if ((HIDManager.device.getProductId() == PRODUCT_ID_GT_7110) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_1830_1) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_7510) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_7510_1)) {
                    String productName = "";
                    if((HIDManager.device.getProductId() == PRODUCT_ID_GT_7110) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_1830_1)) {
                        productName = "GT-1830";
                        intent = new Intent(HIDAttachActivity.this, GluReceiveActivity.class);
                    } else if ((HIDManager.device.getProductId() == PRODUCT_ID_GT_7510) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_7510_1)) {
                        productName = "GT-7510";
                        intent = new Intent(HIDAttachActivity.this, jp.co.zendenor.android.DiabetesSmartToolCore.GT7510.GluReceiveActivity.class);
                    }
                    // DeviceName carries the model label chosen above to the receiving screen.
                    intent.putExtra("DeviceName", productName);
                    startActivity(intent);
                } else if ((HIDManager.device.getProductId() == PRODUCT_ID_GT_7120) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_7120_1)) {
                    // A failure while starting the GT7120 screen is logged here, so finish() below
                    // still runs.
                    try {
                        log("HIDAttachActivity PRODUCT_ID_GT_7110: PRODUCT_ID_GT_7120-------");
                        intent = new Intent(HIDAttachActivity.this, GT7120GluReceiveActivity.class);

                        if (HIDManager.device.getProductId() != PRODUCT_ID_GT_7120) {
                            HIDManager.device.getProductId();
                        }

                        startActivity(intent);

                    } catch (Exception e) {
                        log("HIDAttachActivity PRODUCT_ID_GT_7110: PRODUCT_ID_GT_7120:err" + e.getMessage());
                    }
                }
            } else {
                //カスタム画像送信
                log("カスタム画像転送---------------");
                // commit() writes synchronously, so pref_cstm_img_hid is stored before the next
                // screen starts.
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
                ed.putString("pref_cstm_img_hid", "on");
                ed.commit();
                // A non-empty pref_cstm_img selects the image-send screen. Otherwise only
                // pref_cstm_img_del is set, and that selects the delete screen.
                if(!(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_cstm_img", "").equals(""))){
                    if ((HIDManager.device.getProductId() == PRODUCT_ID_GT_7110) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_1830_1) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_7510) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_7510_1)) {
                        if((HIDManager.device.getProductId() == PRODUCT_ID_GT_7110) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_1830_1)) {
                            log("HIDAttach CstmImg1Activity GT-1830");
                            intent = new Intent(HIDAttachActivity.this, CstmImg2Activity.class);
                        } else if ((HIDManager.device.getProductId() == PRODUCT_ID_GT_7510) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_7510_1)) {
                            log("HIDAttach CstmImg1Activity GT-7510");
                            intent = new Intent(HIDAttachActivity.this, jp.co.zendenor.android.DiabetesSmartToolCore.GT7510.CstmImg2Activity.class);
                        }
                    }
                }else {
                    if ((HIDManager.device.getProductId() == PRODUCT_ID_GT_7110) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_1830_1) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_7510) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_7510_1)) {
                        if((HIDManager.device.getProductId() == PRODUCT_ID_GT_7110) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_1830_1)) {
                            intent = new Intent(HIDAttachActivity.this, CstmImgDelActivity.class);
                        } else if ((HIDManager.device.getProductId() == PRODUCT_ID_GT_7510) || (HIDManager.device.getProductId() == PRODUCT_ID_GT_7510_1)) {
                            intent = new Intent(HIDAttachActivity.this, jp.co.zendenor.android.DiabetesSmartToolCore.GT7510.CstmImgDelActivity.class);
                        }
                    }
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
            // Reached on every path that did not return early, including when no screen was
            // started.
            finish();
        } catch (Exception e) {
            // Exceptions are only logged, so the activity stays open showing the attach layout.
            log("HIDAttach:Exception!! msg=" + e.getMessage());
        }
    }

    /**
     * Returns true only when it has shown a blocking dialog for a missing SD card or a version
     * mismatch. It returns false when the check passes, when the database is new, or when any
     * exception is thrown, so errors let the attach flow continue.
     */
    private boolean checkDbVersion() {
        log("HIDAttach:CheckDBVirsion");
        try {
            //ユーザーデータベースバージョンチェック
            AppState.metaHelper = new MetaSettingHelper(getApplicationContext(),
                    "db_DiabetesSmartTool_meta", 7);
            // The helper and its writable database are kept in AppState fields, where the rest of
            // the app shares them.
            AppState.metaDb = AppState.metaHelper.getWritableDatabase();
            AppState.dataDirPath = AppState.getSdDbDir(this.getPackageName());

            // SDカードに保存し、SDカードが挿入されていない場合、処理中断
            MetaSetting meta = new MetaSetting();
            meta.loadFromDb();
            String dbpath = "";
            // Device ID 2 in the meta settings places the user database under the SD data
            // directory. Otherwise dbpath stays empty, and the bare name is resolved in the app's
            // own database directory.
            if (meta.getDeviceId() == 2) {
                log("HIDAttach:SD save");
                dbpath = AppState.dataDirPath + "/";
                log("HIDAttach:SD dbpath=" + dbpath);
                if (!AppState.isSdCardMounted()) {
                    log("HIDAttach:SD err..");
                    // エラーダイアログを表示
                    AlertDialog.Builder builder = new AlertDialog.Builder(HIDAttachActivity.this);
                    builder.setCancelable(false)
                            .setTitle(getResources().getString(StringIds.sd_error_title))
                            .setMessage(getResources().getString(StringIds.sd_error_message))
                            .setPositiveButton(getResources().getString(StringIds.sd_error_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    // True makes onCreate return; the dialog's button then finishes this activity.
                    return true;
                }
            }
            log("HIDAttach:l_SQLitedb=" + dbpath + "db_DiabetesSmartTool");
            final SQLiteDatabase l_SQLitedb;

            // Opening creates an empty database if none exists, whose version is 0. The handle is
            // closed right after the version is read.
            l_SQLitedb = openOrCreateDatabase(dbpath + "db_DiabetesSmartTool", MODE_PRIVATE, null);

            int user_db_ver = l_SQLitedb.getVersion();
            l_SQLitedb.close();

            // Any difference from this value, older or newer, triggers the mismatch dialog; for
            // example, a user version of 50 against 51 blocks the attach.
            final int app_db_ver = 51;
            log("HIDAttach:user db:" + String.valueOf(user_db_ver) + ",app db:" + String.valueOf(app_db_ver));

            // バージョン0はDB未作成として扱い、チェックしない
            if (0 == user_db_ver) {
                return false;
            }

            if (app_db_ver != user_db_ver) {
                log("HIDAttach:appCheck!!");
                AlertDialog.Builder builder = new AlertDialog.Builder(HIDAttachActivity.this);
                builder.setCancelable(false)
                        .setTitle(getResources().getString(StringIds.db_version_title))
                        .setMessage(getResources().getString(StringIds.db_version_message))
                        .setPositiveButton(getResources().getString(StringIds.db_version_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Redirects to MainActivity and closes this activity instead of
                                // continuing the attach.
                                openMainActivity();
                            }
                        })
                        .show();
                return true;
            }
            return false;
        } catch (SQLiteException e) {
            log("HIDAttach:CheckDBVirsion sql_err=" + e.getMessage());
            return false;
        } catch (Exception e) {
            log("HIDAttach:CheckDBVirsion err=" + e.getMessage());
            return false;
        }
    }

    /**
     * Product IDs are compared against UsbDevice.getProductId() in onCreate; the vendor ID is
     * compared only to set HIDManager.connected.
     */
    private final int PRODUCT_ID_GT_1830 = 3835;
    private final int VENDOR_ID_Zendenor = 8986;
    private final int PRODUCT_ID_GT_7110 = 21;
    private final int PRODUCT_ID_GT_1830_1 = 4099;
    private final int PRODUCT_ID_GT_7120 = 20;
    private final int PRODUCT_ID_GT_7510 = 34;
    private final int PRODUCT_ID_GT_7510_1 = 4100;
    private final int PRODUCT_ID_GT_7120_1 = 24;

    private void openMainActivity() {
        Intent intent = new Intent(HIDAttachActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * All logging goes through SerialUtil.logMessage.
     */
    private void log(String msg){
        SerialUtil.logMessage(msg);
    }
}
