package app.checkup

import org.json.JSONObject

/**
 * Shared state holder.
 */
object SessionStore {
    /**
     * Process-wide mutable fields with no synchronization. All start null except retryCount, which
     * starts at 0.
     */
    var baseUrl: String? = null
    var apiKey: String? = null
    var statusCode: Int? = null
    var email: String? = null
    var locale: String? = null
    var secretKey: ByteArray? = null
    var firmwareVersion: String? = null
    var refreshToken: String? = null
    var sessionId: String? = null
    var pinCode: String? = null
    var accountName: String? = null
    var retryCount: Int? = 0
    var responseJson: JSONObject? = null
    var loginName: String? = null
    var serialNumber: String? = null
    var deviceId: String? = null
    var phoneNumber: String? = null
    var initVector: ByteArray? = null
    var userName: String? = null
}
