/*
 * Moves two HbA1c tasks off the calling thread. showHbA1cNotEditDialog starts a thread that posts
 * to the main looper, disables the given button and shows a themed alert whose text depends on
 * status. fetchUserSummary runs a task that sends an authenticated GET for the date's inspect
 * status and passes the parsed JSON, or null on failure, to a Callback. That callback runs on the
 * worker thread, so callers must switch to the main thread before touching views.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Button
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import org.json.JSONObject

class HbA1cNoteBookUtils {
    companion object {
        /**
         * Inside the companion, this is the companion object, so the tag is the companion's simple
         * name.
         */
        private val TAG = this::class.simpleName

        /**
         * Returns at once; the dialog appears later, when the main looper runs the posted block.
         */
        fun showHbA1cNotEditDialog(
            context: Context?,
            status: Int?,
            date: String?,
            dispButton: Button?
        ) {
            try {
                val imageGetThread = HbA1cNotEditThread(context, status, date, dispButton)
                imageGetThread.start()
            } catch (e: Exception) {
                Log.d(TAG, "◆ dispDialogHbA1cNotEdit Exception = ${e.message!!}")
            }
        }

        /**
         * サーバーからユーザー情報(summary)を取得。
         */
        fun fetchUserSummary(accessToken: String?, date: String?, callback: Callback<JSONObject?>) {
            try {
                // The result arrives later through callback.onResult, called on the new thread.
                Thread(UserInfoFetchTask(callback, date, accessToken)).start()
            } catch (e: IllegalThreadStateException) {
                Log.e(TAG, e.message ?: "IllegalThreadStateException. Fail get user summary name.")
                // A failure to start still yields a null result, so a caller waiting on the
                // callback is not left without an answer.
                callback.onResult(null)
            } catch (e: InterruptedException) {
                Log.e(TAG, e.message ?: "InterruptedException. Fail get user summary name.")
                // 例外が発生した場合
                callback.onResult(null)
            }
        }
    }

    /**
     * Does no work of its own beyond posting; the captured context and button are only used inside
     * the block run on the main thread.
     */
    class HbA1cNotEditThread(
        private val context: Context?,
        private val status: Int?,
        private val date: String?,
        private val dispButton: Button?
    ) : Thread() {
        private val tag = javaClass.simpleName
        override fun run() {
            try {
                Log.d(tag, "◆ dialogHbA1cNotEdit")
                // スレッド内でメインスレッドのハンドラを取得してUI操作をさせる
                Handler(Looper.getMainLooper()).run {
                    // Handler.run here is Kotlin's scope function, not Thread.run; this is the
                    // Handler, so post queues the block on the main looper.
                    this.post {
                        // The button is disabled in both branches and is not re-enabled here.
                        dispButton?.isEnabled = false
                        // Only status 0 gives the dated message; any other value, including null,
                        // shows the invalid message.
                        if (status == 0) {
                            val messageFormat =
                                context!!.getString(StringIds.stringHbA1cEditMessage)
                            // Every occurrence of the literal text date is replaced; a null date
                            // is inserted as the text null.
                            val message = messageFormat.replace("date", "$date")
                            AlertDialogFactory.createAlertDialog(context).let {
                                it.setTitle(StringIds.stringHbA1cEdit)
                                it.setMessage(message)
                                // A null listener means the button simply dismisses the dialog.
                                it.setPositiveButton(StringIds.stringOK, null)
                                it.show()
                            }
                        } else {
                            // With a null context this branch shows nothing, though the button was
                            // already disabled.
                            context?.let {
                                AlertDialogFactory.createAlertDialog(it).let {
                                    it.setTitle(StringIds.stringHbA1cEdit)
                                    it.setMessage(
                                        context.getString(StringIds.stringHbA1cEditInvalid)
                                    )
                                    it.setPositiveButton(StringIds.stringOK, null)
                                    it.show()
                                }
                            }
                        }

                    }
                }
            } catch (e: Exception) {
                // Only errors while creating the Handler or posting reach this catch; the posted
                // block runs later, outside it.
                Log.e(tag, "ImageGetThread " + e.message)
            }
        }
    }

    private class UserInfoFetchTask(
        private val callback: Callback<JSONObject?>,
        private val date: String?,
        private val accessToken: String?
    ) : Runnable {
        override fun run() {
            // APIにリクエストを送信してレスポンスを受け取るコード
            val endPoint = AppConstants.apiUserInfo + "/inspect_status?date=" + date
            val url = URL(endPoint)
            try {
                val apiUrl = url.openConnection()
                (apiUrl as HttpURLConnection).requestMethod = "GET"
                // Both timeouts are in milliseconds: 10000 ms is 10 seconds each for connecting
                // and for reading.
                apiUrl.connectTimeout = 10000 // タイムアウトを10秒で設定
                apiUrl.readTimeout = 10000
                // 認証情報を送信
                apiUrl.setRequestProperty("Authorization", "Bearer " + (accessToken ?: ""))
                apiUrl.connect()
                // The first responseCode read sends the request and waits for the status; later
                // reads reuse that value.
                Log.d(TAG, "◆ GetUserInformation() responseCode = ${apiUrl.responseCode}")
                // Only 200 counts as success; other codes, even 204, go to the branch that returns
                // null.
                if (apiUrl.responseCode == HttpURLConnection.HTTP_OK) {
                    val reader = BufferedReader(InputStreamReader(apiUrl.inputStream))
                    // The finally releases the reader, stream and connection before parsing, even
                    // if reading throws.
                    val response = try {
                        reader.readText()
                    } finally {
                        reader.close()
                        apiUrl.inputStream.close()
                        apiUrl.disconnect()
                    }

                    // A body that is not a JSON object throws here, and the outer catch turns that
                    // into a null result.
                    val userJsonObject = JSONObject(response)
                    // getBoolean throws if success is missing or not a boolean, so such a response
                    // also ends in null instead of the object.
                    Log.d(TAG, "◆ GetUserInformation() success = ${userJsonObject.getBoolean("success")}")

                    // 成功
                    callback.onResult(userJsonObject)
                } else {
                    // 失敗
                    Log.d(TAG, "Connect fail. Code = ${apiUrl.responseCode}")
                    apiUrl.disconnect()
                    callback.onResult(null)
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message ?: "Fail GetUserInformation.")
                callback.onResult(null)
            }
        }

        companion object {
            /**
             * run resolves TAG to this nearer companion, so its log tag is this companion's simple
             * name.
             */
            private val TAG = this::class.simpleName
        }
    }

    /**
     * コールバックパターン
     */
    interface Callback<T> {
        /**
         * result is null on failure; it is called on the worker thread, or on the caller's thread
         * when starting that thread fails.
         */
        fun onResult(result: T?)
    }
}
