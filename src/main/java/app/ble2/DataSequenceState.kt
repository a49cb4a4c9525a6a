/*
 * Lists the steps of a data download sequence. Codes 40 to 43 are each shared by several entries,
 * so a code alone does not identify an entry.
 */
package app.ble2

enum class DataSequenceState(val code: Int) {

    NowInit(0),

    Get1st15min2DaysAgo(30),
    Cmp1st15min2DaysAgo(31),

    Get1st15minYest(32),
    Cmp1st15minYest(33),

    Get1st15minToday(34),
    Cmp1st15minToday(35),
    Get15min(36),
    Cmp15min(37),

    Get1st2DaysAgo(40),
    Cmp1st2DaysAgo(41),

    Get1stYest(42),
    Cmp1stYest(43),

    Get1stToday(40),
    Cmp1stToday(41),

    Get2DaysAgo(40),
    Cmp2DaysAgo(41),

    GetYesterday(42),
    CmpYesterday(43),

    CmpComm(99),
}
