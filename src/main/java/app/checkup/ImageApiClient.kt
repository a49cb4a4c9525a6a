/*
 * Wraps HTTP calls to image and health-record endpoints in blocking methods. Each public method
 * resets and fills fields on SessionStore, starts one worker Runnable on a new thread, joins it,
 * and returns whatever the worker left in SessionStore. Each worker picks a production or staging
 * host from AppConstants.packageName and, for some endpoints, AppVariantChecker.isOfficialBuild().
 * It sends the request with HttpURLConnection and, on status 200, parses the first response line
 * as JSON into SessionStore. Inputs and results share those fields, so one call must finish before
 * the next starts.
 */
package app.checkup

import android.util.Base64
import androidx.preference.PreferenceManager
import app.modes.AppVariantChecker
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import org.json.JSONObject
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * Keeps no state of its own. Every request parameter and result passes through SessionStore, so
 * instances are interchangeable.
 */
class ImageApiClient {
    /**
     * Exchanges the bearer access token for another token through FetchTokenTask. Returns
     * data.access_token from the response, "NG" when the request or parsing fails, "token" when
     * retryCount is 2, and "" when it is 3.
     */
    fun fetchAccessToken(accessToken: String?): String? {
        SessionStore.responseJson = null
        // "NG" is preset because the worker overwrites tokenResult only on a 200 response whose
        // success flag is true. Every other outcome leaves this value.
        SessionStore.tokenResult = "NG"
        SessionStore.accessToken = accessToken

        // Values 2 and 3 return without making a request
        if (SessionStore.retryCount != 2) {
            if (SessionStore.retryCount != 3) {
                try {
                    // join returns only after run() ends, so the fields the worker wrote are
                    // visible to the read that follows.
                    val thread = Thread(FetchTokenTask())
                    thread.start()
                    thread.join()
                } catch (ignored: Exception) {
                }
                return SessionStore.tokenResult
            }
            return ""
        } else {
            return "token"
        }
    }

    /**
     * Posts clientId and clientUserId and returns the response's "code" field. Returns "NG" when
     * the status isn't 200, the body is missing, or parsing fails.
     */
    fun registerClient(clientId: String?, clientUserId: String?): String? {
        SessionStore.responseJson = null
        SessionStore.responseCode = "NG"
        SessionStore.clientId = clientId
        SessionStore.clientUserId = clientUserId
        try {
            val thread = Thread(RegisterClientTask())
            thread.start()
            thread.join()
        } catch (ignored: Exception) {
        }
        return SessionStore.responseCode
    }

    /**
     * Fetches raw bytes from a full URL. Returns null on any non-200 status or failure, because
     * imageBytes is cleared first and set only after a complete read.
     */
    fun downloadImage(pstToken: String, imageUrl: String): ByteArray? {
        SessionStore.responseJson = null
        SessionStore.imageBytes = null
        SessionStore.userName = null
        SessionStore.pstToken = pstToken
        SessionStore.imageUrl = imageUrl

        try {
            val thread = Thread(DownloadImageTask())
            thread.start()
            thread.join()
        } catch (ignored: Exception) {
        }
        return SessionStore.imageBytes
    }

    /**
     * Looks up the download URL for imageId. Returns the "imageUrl" field of the response, or null
     * on 401, other statuses, or a parse failure.
     */
    fun fetchImageUrl(pstToken: String, imageId: String): String? {
        SessionStore.responseJson = null
        SessionStore.responseImageUrl = null
        SessionStore.pstToken = pstToken
        SessionStore.imageId = imageId

        try {
            val thread = Thread(FetchImageUrlTask())
            thread.start()
            thread.join()
        } catch (ignored: Exception) {
        }
        return SessionStore.responseImageUrl
    }

    /**
     * Sends the image as Base64 inside a JSON body. Returns the server's "imageId" field, or null
     * when the upload fails.
     */
    fun uploadImage(pstToken: String, pic_name: String, pic_data: ByteArray): String? {
        SessionStore.responseJson = null
        SessionStore.uploadedImageId = null
        SessionStore.pstToken = pstToken
        SessionStore.imageName = pic_name
        SessionStore.imageData = pic_data

        // Value 2 returns a fixed id without uploading
        if (SessionStore.retryCount != 2) {
            try {
                val thread = Thread(UploadImageTask())
                thread.start()
                thread.join()
            } catch (ignored: Exception) {
            }
            return SessionStore.uploadedImageId
        } else {
            return "TestId"
        }
    }

    /**
     * Returns the whole parsed status JSON for healthImageId, or null. Only a 200 response with a
     * non-empty first line sets responseJson.
     */
    fun fetchImageStatus(accessToken: String?, imageId: String?): JSONObject? {
        SessionStore.responseJson = null
        SessionStore.accessToken = accessToken
        SessionStore.healthImageId = imageId

        try {
            val thread = Thread(FetchImageStatusTask())
            thread.start()
            thread.join()
        } catch (ignored: Exception) {
        }
        return SessionStore.responseJson
    }

    /**
     * Returns the parsed shotinfo JSON for the current build's app id, or null on failure.
     */
    fun fetchShotInfo(accessToken: String?): JSONObject? {
        SessionStore.responseJson = null
        SessionStore.accessToken = accessToken

        try {
            val thread = Thread(FetchShotInfoTask())
            thread.start()
            thread.join()
        } catch (ignored: Exception) {
        }
        return SessionStore.responseJson
    }

    /**
     * upLoadDate must have at least 14 characters. substring throws otherwise, and that exception
     * reaches the caller because it comes before the try.
     */
    fun updateImageRecord(accessToken: String?, imageId: String?, upLoadDate: String, deleteFlag: Int): JSONObject? {
        SessionStore.responseJson = null
        SessionStore.accessToken = accessToken
        SessionStore.healthImageId = imageId
        SessionStore.uploadDateTime = upLoadDate

        // Keeps the first 14 characters: a 17-character value loses its last 3 before it goes into
        // the form body.
        SessionStore.uploadDateTime = SessionStore.uploadDateTime!!.substring(0, 14)
        SessionStore.deleteFlag = deleteFlag

        try {
            val thread = Thread(UpdateImageRecordTask())
            thread.start()
            thread.join()
        } catch (ignored: Exception) {
        }
        return SessionStore.responseJson
    }

    /**
     * Returns recordsAuthUrl only when the package is one of the two listed names. Every other
     * package gets recordsStagingUrl.
     */
    fun getBaseUrl(): String {
        val packageName = AppConstants.packageName
        return (if (packageName != "jp.co.integrityhealthcare.smartonehealth" && packageName != "jp.co.sawai.saludi") {
            ApiConfig.recordsStagingUrl
        } else {
            ApiConfig.recordsAuthUrl
        }).toString()
    }

    /**
     * Builds a URL from the base URL, the web client id parameter with a build-dependent key, the
     * client user id parameter with the stored user ID, and the terminal type parameter. An absent
     * preference reads as "", which makes this return "" instead of a URL.
     */
    fun buildEndpointPath(): String {
        // appUuid3 is used for official builds and appUuid4 for all others. The request tasks use
        // appUuid1 and appUuid2 for x-api-key instead.
        val apiKey = if (AppVariantChecker.isOfficialBuild()) ApiConfig.appUuid3 else ApiConfig.appUuid4
        val userId = PreferenceManager.getDefaultSharedPreferences(AppState.appContext)
            .getString("SmartOneHealthUserPrefID", "")

        return if (userId != "") {
            getBaseUrl() + ApiConfig.webClientIdParam + apiKey + ApiConfig.clientUserIdParam + userId + ApiConfig.terminalTypeParam
        } else {
            ""
        }
    }

    /**
     * Prefix test. True when url starts with the Google or Apple authorize path under the current
     * base URL, or with lineAccessUrl, whatever follows the prefix.
     */
    fun isApiUrl(url: String): Boolean {
        val baseUrl = getBaseUrl()
        return url.startsWith(baseUrl + ApiConfig.googleAuthorizePath) ||
            url.startsWith(baseUrl + ApiConfig.appleAuthorizePath) ||
            url.startsWith(ApiConfig.lineAccessUrl)
    }

    /**
     * POSTs a JSON body with clientId and clientUserId to the cooperations root. The host follows
     * the same package rule as getBaseUrl.
     */
    private class RegisterClientTask : Runnable {
        override fun run() {
            val packageName = AppConstants.packageName
            val registerUrl = URL(
                if (packageName != "jp.co.integrityhealthcare.smartonehealth" && packageName != "jp.co.sawai.saludi") {
                    ApiConfig.stagingCooperationsUrl
                } else {
                    ApiConfig.cooperationsUrl
                }
            )
            val requestBody = "{\"clientId\":\"" + SessionStore.clientId + "\", \"clientUserId\":\"" + SessionStore.clientUserId + "\"}"
            val connection = registerUrl.openConnection() as HttpURLConnection
            try {
                connection.setRequestMethod("POST")
                connection.doOutput = true
                connection.setConnectTimeout(10000)
                // appUuid1 is sent for official builds and appUuid2 otherwise. The same choice is
                // repeated in UploadImageTask and FetchImageUrlTask.
                connection.setRequestProperty("x-api-key", if (AppVariantChecker.isOfficialBuild()) ApiConfig.appUuid1 else ApiConfig.appUuid2)
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.setRequestProperty("Content-Length", Integer.toString(requestBody.length))
                // getOutputStream already opens the connection and sends the headers, so every
                // header must be set before this line. The later connect() call has no further
                // effect.
                val writer = OutputStreamWriter(connection.getOutputStream())
                writer.write(requestBody)
                writer.flush()
                writer.close()
                connection.connect()
                if (connection.getResponseCode() == 200) {
                    val reader = BufferedReader(InputStreamReader(connection.getInputStream()))
                    // Only the first line is read, so the JSON must arrive on one line. A body
                    // split over lines fails to parse, and the catch leaves the results unset.
                    val line = reader.readLine()
                    reader.close()
                    connection.getInputStream().close()
                    connection.disconnect()
                    if (line != null) {
                        SessionStore.responseJson = JSONObject(line)
                        // getString throws if "code" is absent. The catch then leaves responseCode at
                        // "NG", while responseJson already holds the body.
                        SessionStore.responseCode = SessionStore.responseJson!!.getString("code")
                    }
                } else if (connection.getResponseCode() == 403) {
                    // On 403 the task returns early with responseCode still "NG". The finally
                    // block still runs, so the connection is released.
                    return
                } else {
                    connection.getResponseCode()
                }
            } catch (ignored: Exception) {
            } finally {
                // Runs on every exit path, including the early return and a caught exception.
                connection.disconnect()
            }
        }
    }

    /**
     * POSTs the Base64 image and its name to cooperationsUrl plus imagesPath, sending both the API
     * key and the pstToken bearer header.
     */
    private class UploadImageTask : Runnable {
        override fun run() {
            val packageName = AppConstants.packageName
            val uploadUrl = URL(
                if (packageName != "jp.co.integrityhealthcare.smartonehealth" && packageName != "jp.co.sawai.saludi") {
                    ApiConfig.stagingCooperationsUrl + ApiConfig.imagesPath
                } else {
                    ApiConfig.cooperationsUrl + ApiConfig.imagesPath
                }
            )
            // NO_WRAP leaves out line breaks. Those would otherwise appear inside the JSON string
            // value and have to be escaped.
            val encodedImage = Base64.encodeToString(SessionStore.imageData, Base64.NO_WRAP)
            val requestBody = "{\"imageName\":\"" + SessionStore.imageName + "\", \"imageData\":\"" + encodedImage + "\"}"
            val connection = uploadUrl.openConnection() as HttpURLConnection
            try {
                connection.setRequestMethod("POST")
                connection.doOutput = true
                // The connect timeout is 60 000 ms here, against 10 000 ms for the smaller JSON
                // requests.
                connection.setConnectTimeout(60000)
                connection.setRequestProperty("x-api-key", if (AppVariantChecker.isOfficialBuild()) ApiConfig.appUuid1 else ApiConfig.appUuid2)
                connection.setRequestProperty("Authorization", "Bearer " + SessionStore.pstToken)
                connection.setRequestProperty("Content-Type", "application/json")
                requestBody.length
                val writer = OutputStreamWriter(connection.getOutputStream())
                writer.write(requestBody)
                writer.flush()
                writer.close()
                connection.connect()
                if (connection.getResponseCode() == 200) {
                    val reader = BufferedReader(InputStreamReader(connection.getInputStream()))
                    val line = reader.readLine()
                    reader.close()
                    connection.getInputStream().close()
                    connection.disconnect()
                    if (line != null) {
                        SessionStore.responseJson = JSONObject(line)
                        // getString throws if "imageId" is missing. The catch then leaves
                        // uploadedImageId null, while responseJson already holds the body.
                        SessionStore.uploadedImageId = SessionStore.responseJson!!.getString("imageId")
                    }
                } else {
                    connection.getResponseCode()
                }
            } catch (ignored: Exception) {
            } finally {
                connection.disconnect()
            }
        }
    }

    /**
     * GETs the image record at "/data/images/" followed by imageId, with the API key and pstToken.
     * It takes the "imageUrl" field from the response.
     */
    private class FetchImageUrlTask : Runnable {
        override fun run() {
            val packageName = AppConstants.packageName
            val url = URL(
                if (packageName != "jp.co.integrityhealthcare.smartonehealth" && packageName != "jp.co.sawai.saludi") {
                    ApiConfig.stagingCooperationsUrl + "/data/images/" + SessionStore.imageId
                } else {
                    ApiConfig.cooperationsUrl + "/data/images/" + SessionStore.imageId
                }
            )
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.setRequestMethod("GET")
                connection.setConnectTimeout(10000)
                connection.setRequestProperty("x-api-key", if (AppVariantChecker.isOfficialBuild()) ApiConfig.appUuid1 else ApiConfig.appUuid2)
                connection.setRequestProperty("Authorization", "Bearer " + SessionStore.pstToken)
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.connect()
                if (connection.getResponseCode() == 200) {
                    val reader = BufferedReader(InputStreamReader(connection.getInputStream()))
                    val line = reader.readLine()
                    reader.close()
                    connection.getInputStream().close()
                    connection.disconnect()
                    if (line != null) {
                        SessionStore.responseJson = JSONObject(line)
                        // Only a 200 response reaches this line. On 401 the task returns early and
                        // responseImageUrl stays null.
                        SessionStore.responseImageUrl = SessionStore.responseJson!!.getString("imageUrl")
                    }
                } else if (connection.getResponseCode() == 401) {
                    return
                } else {
                    connection.getResponseCode()
                }
            } catch (ignored: Exception) {
            } finally {
                connection.disconnect()
            }
        }
    }

    /**
     * Unlike the other tasks, this one creates the connection inside the try, so a malformed URL
     * also ends with imageBytes null.
     */
    private class DownloadImageTask : Runnable {
        override fun run() {
            try {
                // SessionStore.imageUrl holds the full URL passed to downloadImage. No API key or
                // Authorization header is added to this request.
                val connection = URL(SessionStore.imageUrl).openConnection() as HttpURLConnection
                connection.setRequestMethod("GET")
                connection.setConnectTimeout(60000)
                connection.connect()
                if (connection.getResponseCode() == 200) {
                    val stream = connection.getInputStream()
                    val input = DataInputStream(stream)
                    val output = ByteArrayOutputStream()
                    val buffer = ByteArray(8192)
                    // read returns -1 at end of stream, which ends the loop. Zero or more bytes
                    // per call are appended.
                    var bytesRead = input.read(buffer)
                    // Append each chunk after the bytes already received
                    while (bytesRead >= 0) {
                        // Only bytesRead bytes of the buffer are valid on each pass. Example: a 20
                        // 000-byte body read in full chunks arrives as 8192, 8192 and then 3616
                        // bytes.
                        output.write(buffer, 0, bytesRead)
                        bytesRead = input.read(buffer)
                    }
                    stream.close()
                    // imageBytes is set only after the whole stream is read. An exception part-way
                    // through leaves it null, not partly filled.
                    SessionStore.imageBytes = output.toByteArray()
                } else {
                    connection.getResponseCode()
                }
                connection.disconnect()
                SessionStore.imageBytes!!.size
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Chooses the host and app id path by build and package. An official build uses the production
     * host only for the first listed package. A non-official build uses it only for the second
     * listed package. Every other pair goes to staging.
     */
    private class FetchTokenTask : Runnable {
        override fun run() {
            val packageName = AppConstants.packageName
            val url = URL(
                if (AppVariantChecker.isOfficialBuild()) {
                    if (packageName == "jp.co.integrityhealthcare.smartonehealth") {
                        // Example: an official build whose package is not the first listed name
                        // ends at healthApiStagingUrl plus tokenPathAppId1.
                        ApiConfig.healthApiUrl + ApiConfig.tokenPathAppId1
                    } else {
                        ApiConfig.healthApiStagingUrl + ApiConfig.tokenPathAppId1
                    }
                } else if (packageName == "jp.co.sawai.saludi") {
                    ApiConfig.healthApiUrl + ApiConfig.tokenPathAppId2
                } else {
                    ApiConfig.healthApiStagingUrl + ApiConfig.tokenPathAppId2
                }
            )
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.setRequestMethod("GET")
                connection.setConnectTimeout(10000)
                // Only the Authorization header is sent here. The health API calls carry no
                // x-api-key.
                connection.setRequestProperty("Authorization", "Bearer " + SessionStore.accessToken)
                connection.connect()
                if (connection.getResponseCode() == 200) {
                    val reader = BufferedReader(InputStreamReader(connection.getInputStream()))
                    val line = reader.readLine()
                    reader.close()
                    connection.getInputStream().close()
                    connection.disconnect()
                    if (line != null) {
                        SessionStore.responseJson = JSONObject(line)
                        // getBoolean throws if "success" is absent, and getJSONObject and
                        // getString throw if data or access_token is missing. Each of these leaves
                        // tokenResult at "NG".
                        if (SessionStore.responseJson!!.getBoolean("success")) {
                            SessionStore.tokenResult = SessionStore.responseJson!!.getJSONObject("data").getString("access_token")
                        }
                    }
                }
            } catch (ignored: Exception) {
            } finally {
                connection.disconnect()
            }
        }
    }

    /**
     * POSTs a form body to shotInfoPath. The host is chosen by package alone, as in getBaseUrl,
     * while APPLI_ID follows the build. A non-official build with a listed package therefore posts
     * APPLI_ID=2 to the production host.
     */
    private class UpdateImageRecordTask : Runnable {
        override fun run() {
            val packageName = AppConstants.packageName
            val url = URL(
                if (packageName != "jp.co.integrityhealthcare.smartonehealth" && packageName != "jp.co.sawai.saludi") {
                    ApiConfig.healthApiStagingUrl + ApiConfig.shotInfoPath
                } else {
                    ApiConfig.healthApiUrl + ApiConfig.shotInfoPath
                }
            )
            val appId = if (AppVariantChecker.isOfficialBuild()) "APPLI_ID=1&IMAGE_ID=" else "APPLI_ID=2&IMAGE_ID="
            // Example: an official build, id "abc", a 14-character time and flag 1 produce
            // "APPLI_ID=1&IMAGE_ID=abc&UPLOAD_DATETIME=" followed by the time and "&DELETE_FLG=1".
            val requestBody = appId + SessionStore.healthImageId + "&UPLOAD_DATETIME=" + SessionStore.uploadDateTime + "&DELETE_FLG=" + SessionStore.deleteFlag
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.setRequestMethod("POST")
                connection.doOutput = true
                connection.setConnectTimeout(10000)
                connection.setRequestProperty("Authorization", "Bearer " + SessionStore.accessToken)
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                val writer = OutputStreamWriter(connection.getOutputStream())
                writer.write(requestBody)
                writer.flush()
                writer.close()
                connection.connect()
                if (connection.getResponseCode() == 200) {
                    val reader = BufferedReader(InputStreamReader(connection.getInputStream()))
                    val line = reader.readLine()
                    reader.close()
                    connection.getInputStream().close()
                    connection.disconnect()
                    if (line != null) {
                        SessionStore.responseJson = JSONObject(line)
                    }
                }
            } catch (ignored: Exception) {
            } finally {
                connection.disconnect()
            }
        }
    }

    /**
     * GETs "/images/{healthImageId}/status". appid is 1 for official builds and 2 otherwise, with
     * the same host rule as FetchTokenTask.
     */
    private class FetchImageStatusTask : Runnable {
        override fun run() {
            val packageName = AppConstants.packageName
            val url = URL(
                if (AppVariantChecker.isOfficialBuild()) {
                    if (packageName == "jp.co.integrityhealthcare.smartonehealth") {
                        ApiConfig.healthApiUrl + "/images/" + SessionStore.healthImageId + "/status?appid=1"
                    } else {
                        ApiConfig.healthApiStagingUrl + "/images/" + SessionStore.healthImageId + "/status?appid=1"
                    }
                } else if (packageName == "jp.co.sawai.saludi") {
                    ApiConfig.healthApiUrl + "/images/" + SessionStore.healthImageId + "/status?appid=2"
                } else {
                    ApiConfig.healthApiStagingUrl + "/images/" + SessionStore.healthImageId + "/status?appid=2"
                }
            )
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.setRequestMethod("GET")
                connection.setConnectTimeout(10000)
                connection.setRequestProperty("Authorization", "Bearer " + SessionStore.accessToken)
                connection.connect()
                if (connection.getResponseCode() == 200) {
                    val reader = BufferedReader(InputStreamReader(connection.getInputStream()))
                    val line = reader.readLine()
                    reader.close()
                    connection.getInputStream().close()
                    connection.disconnect()
                    if (line != null) {
                        // The whole body is handed back without checking any field. Interpreting
                        // it is left to the caller of fetchImageStatus.
                        SessionStore.responseJson = JSONObject(line)
                    }
                }
            } catch (ignored: Exception) {
            } finally {
                connection.disconnect()
            }
        }
    }

    /**
     * GETs "/shotinfo" with an appid of 1 or 2 by build. The host rule is the same as in
     * FetchTokenTask and FetchImageStatusTask.
     */
    private class FetchShotInfoTask : Runnable {
        override fun run() {
            val packageName = AppConstants.packageName
            val url = URL(
                if (AppVariantChecker.isOfficialBuild()) {
                    if (packageName == "jp.co.integrityhealthcare.smartonehealth") {
                        ApiConfig.healthApiUrl + "/shotinfo?appid=1"
                    } else {
                        ApiConfig.healthApiStagingUrl + "/shotinfo?appid=1"
                    }
                } else if (packageName == "jp.co.sawai.saludi") {
                    ApiConfig.healthApiUrl + "/shotinfo?appid=2"
                } else {
                    ApiConfig.healthApiStagingUrl + "/shotinfo?appid=2"
                }
            )
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.setRequestMethod("GET")
                connection.setConnectTimeout(10000)
                connection.setRequestProperty("Authorization", "Bearer " + SessionStore.accessToken)
                connection.connect()
                if (connection.getResponseCode() == 200) {
                    val reader = BufferedReader(InputStreamReader(connection.getInputStream()))
                    val line = reader.readLine()
                    reader.close()
                    connection.getInputStream().close()
                    connection.disconnect()
                    if (line != null) {
                        // As in FetchImageStatusTask, the parsed body is returned without
                        // inspection. A non-200 status or an unparsable first line leaves
                        // responseJson null.
                        SessionStore.responseJson = JSONObject(line)
                    }
                }
            } catch (ignored: Exception) {
            } finally {
                connection.disconnect()
            }
        }
    }
}
