package app.ixdadex

class DeviceConstants {

    /**
     * Each value is read once when the companion initializes; the var fields can be reassigned
     * later without rereading.
     */
    companion object {
        @JvmField val serviceName = IxdadexSync.appId()
        @JvmField val baseUrl = IxdadexSync.appDisplayName()
        @JvmField val tokenKey = IxdadexSync.appPackage()
        @JvmField var appVersion = IxdadexSync.ixdadexUrlScheme()
        @JvmField var deviceModel = IxdadexSync.returnUrlScheme()
        @JvmField var locale = IxdadexSync.settingUrlScheme()

    }

    enum class SetupStep {
        Setup,
        Deviceregist,
        Devicesetting,
        Cooperationsetting,
        Cooperationsetting_2
    }
}
