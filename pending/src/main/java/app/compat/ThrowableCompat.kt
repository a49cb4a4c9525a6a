/*
 * Attaches a suppressed exception in one of two ways. It uses the platform Throwable.addSuppressed
 * on API 19 and up, or when the SDK level cannot be read. Otherwise it uses the ThrowableBase
 * fallback.
 */
package app.compat

import app.errors.ThrowableBase

/**
 * SDK バージョンに応じて Throwable.addSuppressed を使い分ける。
 */
open class ThrowableCompat : ThrowableBase() {

    // API 19 以上、または SDK バージョンが取得できない場合は Throwable.addSuppressed を使う
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    // SDK バージョンが不明な場合も true を返す
    private fun isSdkAtLeast(sdk: Int): Boolean {
        val value = SdkVersionHolder.SDK_INT ?: return true
        return value >= sdk
    }

    // android.os.Build.VERSION.SDK_INT をリフレクションで読む。取得できないか 0 以下なら null
    private object SdkVersionHolder {
        @JvmField
        val SDK_INT: Int? = (try {
            // Where android.os.Build is absent, the lookup throws and is caught, so SDK_INT
            // becomes null and isSdkAtLeast answers true.
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }).let { if (it != null && it > 0) it else null }
    }
}
