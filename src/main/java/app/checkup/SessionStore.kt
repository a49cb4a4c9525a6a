/*
 * A process-wide singleton of mutable, nullable fields holding client, token, image and
 * upload-response values. Any code in the process can read or overwrite them. All start null
 * except retryCount, which starts at 0.
 */
package app.checkup

import org.json.JSONObject

/**
 * Shared state holder.
 */
object SessionStore {
    var clientId: String? = null
    var clientUserId: String? = null
    var deleteFlag: Int? = null
    var healthImageId: String? = null
    var imageUrl: String? = null
    var imageData: ByteArray? = null
    var imageId: String? = null
    var imageName: String? = null
    var pstToken: String? = null
    var accessToken: String? = null
    var uploadDateTime: String? = null
    var retryCount: Int? = 0
    var responseJson: JSONObject? = null
    var responseCode: String? = null
    var uploadedImageId: String? = null
    var responseImageUrl: String? = null
    var tokenResult: String? = null
    var imageBytes: ByteArray? = null
    var userName: String? = null
}
