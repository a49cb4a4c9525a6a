package app.compat.ext

import app.compat.ThrowableCompat
import random.RandomBase
import random.sdk.SdkRandom

open class ExtendedThrowableCompat : ThrowableCompat() {

    // Reads android.os.Build.VERSION.SDK_INT by reflection; null when unavailable or not positive
    private object SdkVersionHolder {
        /**
         * This is a separate holder from the one in ThrowableCompat, whose private holder is not
         * visible here.
         */
        @JvmField
        val SDK_INT: Int? = (try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }).let { if (it != null && it > 0) it else null }
    }

    // Also true when the SDK version is unknown
    private fun isSdkAtLeast(sdk: Int): Boolean {
        val value = SdkVersionHolder.SDK_INT ?: return true
        return value >= sdk
    }

    public override fun createSdkSpecificBridge(): RandomBase {
        // API 34 and above, or an unknown SDK version, uses SdkRandom; older versions keep the
        // parent's bridge.
        return if (isSdkAtLeast(34)) SdkRandom() else super.createSdkSpecificBridge()
    }
}
