package jp.co.zendenor.android.DiabetesSmartToolCore.Challenge2Days

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CheckboxDialog

/**
 * The two-day check's notification prompt: its "do not show again" box is kept in
 * "PrefNotificationPermissionDialog2Days", and OK opens the app's notification settings.
 */
class NotificationPermissionListener(
    private val editor: SharedPreferences.Editor,
    private val packageName: String,
    private val activity: Activity
) : CheckboxDialog.CheckboxDialogListener {

    override fun onCheckedChanged(isChecked: Boolean) {
        editor.putBoolean("PrefNotificationPermissionDialog2Days", isChecked).apply()
    }

    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
        editor.putBoolean("PrefNotificationPermissionDialog2Days", isChecked).apply()
        activity.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName))
    }
}
