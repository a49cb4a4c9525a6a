/*
 * Creates ProgressDialog instances themed with the shared StyleRes.dialogStyle; JvmStatic lets
 * Java callers invoke it on the class.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts

import android.app.ProgressDialog
import android.content.Context
import android.os.Parcelable
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes

/**
 * ProgressDialogの作成
 *
 */
abstract class ProgressDialogFactory : Parcelable {

    companion object {
        /**
         * 共通スタイルの適用
         */
        @JvmStatic
        fun createProgressDialog(context: Context): ProgressDialog {
            // The dialog is returned unshown; the caller sets its message and calls show().
            return ProgressDialog(context, StyleRes.dialogStyle)
        }
    }
}
