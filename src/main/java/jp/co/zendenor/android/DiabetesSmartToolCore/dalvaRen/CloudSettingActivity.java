/*
 * Places a DalvarenSettingsFragment into the root layout. On Android O and later it also registers
 * a low-importance notification channel under a fixed ID. A spinner progress dialog for dialog id
 * 15 is built through the legacy onCreateDialog path and kept in the public static progressDialog
 * field, where other classes can reach it. onDestroy drops that reference only when this instance
 * owns the dialog. The back button just finishes the activity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.dalvaren.settings.DalvarenSettingsFragment;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ProgressDialogFactory;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import helpers.AppInitializer;

/**
 * Hosts DalvarenSettingsFragment in the root layout and sets up the notification channel used for
 * sync.
 */
public class CloudSettingActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback{

    /**
     * This field is shared by all instances. onCreateDialog sets it and ties it to this activity
     * with setOwnerActivity, and onDestroy of the owning instance clears it.
     */
    public static ProgressDialog progressDialog;
    // 通知の重要度
    private final int importance = NotificationManager.IMPORTANCE_DEFAULT;
    // NotificationManagerオブジェクト
    private NotificationManager notificationManager;
    public void BtnBack_Click(View v) {

        // 終了
        try {
            finish();
        } catch (Exception e) {
        } finally {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(LayoutIds.cloudSetting);
        // replace() swaps out any fragment already in ViewIds.rootLayout, so a recreated activity
        // ends up with one settings fragment rather than two stacked ones.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ViewIds.rootLayout, new DalvarenSettingsFragment())
                .commit();
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26 (O), so older devices skip creating the
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannelオブジェクトを作成
            // 第1引数: NotificationChannelの一意のID
            // 第2引数: 通知に表示するチャネル名
            // 第3引数: 通知の重要度
            NotificationChannel channel = new NotificationChannel(
                    "Notification_chID_Sync_dalvaren",
                    getResources().getString(StringIds.syncNotificationChannelName), NotificationManager.IMPORTANCE_LOW);
            // NotificationManagerに通知チャネルを作成
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 15:
                progressDialog = ProgressDialogFactory.createProgressDialog(this);
                progressDialog.setOwnerActivity(this);
                progressDialog.setMessage(getString(StringIds.progressMessage));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Because it is not cancelable, the back key cannot dismiss the spinner; it stays
                // up until it is dismissed in code.
                progressDialog.setCancelable(false);
                progressDialog.show();

                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        // The owner check stops an instance from nulling a dialog that a newer instance has since
        // created. It still releases this activity's own dialog, so the static field does not keep
        // a destroyed activity.
        if (progressDialog != null && progressDialog.getOwnerActivity() == this) {
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Returning false reports that this activity did not handle the fragment request.
        return false;
    }
}
