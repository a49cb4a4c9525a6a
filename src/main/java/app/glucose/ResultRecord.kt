/*
 * Serializable holder for one result's fields. Each trace array is copied when assigned, so later
 * edits to the caller's array do not reach the stored one, while the getters return the stored
 * array itself.
 */
package app.glucose

import java.io.Serializable

class ResultRecord : Serializable {
    var flags: Int = 0
    var trace1: ByteArray? = null
        set(value) {
            field = value?.copyOf()
        }
    var trace2: ByteArray? = null
        set(value) {
            field = value?.copyOf()
        }
    var trace3: ByteArray? = null
        set(value) {
            field = value?.copyOf()
        }
    var recordNo: Int = 0
    var resultType: Int = 0
    var memo: String? = null
    var date: Int = 0
    var time: Int = 0
    var comment: String? = null
    var unit: Int = 0
    var pulse: Int = 0
    var operator: String? = null
    var glucoseValue: Int = 0
    var startCode: Int = 0
    var endCode: Int = 0
    var sampleCount: Int = 0
}
