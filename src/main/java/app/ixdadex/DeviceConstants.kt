/*
 * Holds app identity and URL scheme values, read once from IxdadexSync when the class loads; the
 * three scheme fields can be reassigned. Also defines the setup step enum.
 */
package app.ixdadex

class DeviceConstants {

    companion object {
        @JvmField val appId = IxdadexSync.appId()
        @JvmField val appDisplayName = IxdadexSync.appDisplayName()
        @JvmField val appPackage = IxdadexSync.appPackage()
        @JvmField var ixdadexUrlScheme = IxdadexSync.ixdadexUrlScheme()
        @JvmField var returnUrlScheme = IxdadexSync.returnUrlScheme()
        @JvmField var settingUrlScheme = IxdadexSync.settingUrlScheme()

    }

    enum class SetupStep {
        Setup,
        Deviceregist,
        Devicesetting,
        Cooperationsetting,
        Cooperationsetting_2
    }
}
