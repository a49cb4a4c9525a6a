/*
 * Keeps one JSON payload and its raw text globally, null until set.
 */
package app.checkup

import org.json.JSONObject

object SessionHolder {
    var payload: JSONObject? = null
    var rawText: String? = null
}
