/*
 * Lists the BLE service lifecycle states, each with an integer code; no state uses code 3.
 */
package app.ble2

enum class BleServiceState(val code: Int) {
    NowInit(0),
    CmpInit(1),
    NowScan(2),
    NotScan(4),
    NowConnect(5),
    CmpConnect(6),
    NotConnect(7),
    NowComm(8),
    CmpComm(9),
    NowTerminate(10),
    Terminated(11),
}
