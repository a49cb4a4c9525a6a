/*
 * Maps each gender to a one-character string code from "0" to "2".
 */
package app.ble2

enum class Gender(val code: String) {
    MALE("0"),
    FEMALE("1"),
    UNKNOWN("2"),
}
