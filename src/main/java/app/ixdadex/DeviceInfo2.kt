/*
 * Mutable holder for one device model's name, list id, brand and category.
 */
package app.ixdadex

class DeviceInfo2{
        var modelName: String = ""
        var listId: Int = 0
        var brandName: String = ""
        var categoryNo: Int = 0
    }
