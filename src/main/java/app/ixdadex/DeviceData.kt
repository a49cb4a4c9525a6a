/*
 * Mutable record for one linked device; -999 and -9 mark an unset kind, status and sync state, and
 * note carries the last sync time.
 */
package app.ixdadex

class DeviceData {
        var serial: String = ""
        var kind: Int = -999 //Bluetoothデバイス種別
        var name: String = ""
        var status: Int = -999 //Bluetooth連携フラグ
        var syncState: Int = -9 //最新Bluetooth連携状態
        var address: String = ""
        var note: String = ""  //備考
        var model : String = ""
        var recordCount = 0
    }
