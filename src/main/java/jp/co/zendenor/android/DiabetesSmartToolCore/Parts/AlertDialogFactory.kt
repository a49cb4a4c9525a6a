/*
 * Returns AlertDialog.Builder instances set to the shared StyleRes.dialogStyle theme, so alerts
 * built through it share one look.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts

import android.content.Context
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes

/**
 * AlertDialogの作成
 *
 */
abstract class AlertDialogFactory : Parcelable {

    companion object {
        /**
         * 共通スタイルの適用
         */
        @JvmStatic
        fun createAlertDialog(context: Context): AlertDialog.Builder {
            // The builder comes back with no content; callers add title, message and buttons, then
            // call show().
            return AlertDialog.Builder(context, StyleRes.dialogStyle)
        }
    }
}
