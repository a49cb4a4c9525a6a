package app.ixdadex

/**
 * Plain mutable holder; text fields default to empty and numbers to zero.
 */
class DeviceInfo2{
        var value: String = ""
        var count: Int = 0
        var label: String = ""
        var period: Int = 0
    }
