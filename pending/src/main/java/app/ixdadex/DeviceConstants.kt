package app.ixdadex

class DeviceConstants {

    /**
     * Each value is read once when the companion initializes; the var fields can be reassigned
     * later without rereading.
     */
    companion object {
        @JvmField val serviceName = IxdadexSync.getServiceName()
        @JvmField val baseUrl = IxdadexSync.getBaseUrl()
        @JvmField val tokenKey = IxdadexSync.getTokenKey()
        @JvmField var appVersion = IxdadexSync.getAppVersion()
        @JvmField var deviceModel = IxdadexSync.getDeviceModel()
        @JvmField var locale = IxdadexSync.getLocale()

    }

    enum class SetupStep {
        Setup,
        Deviceregist,
        Devicesetting,
        Cooperationsetting,
        Cooperationsetting_2
    }
}
