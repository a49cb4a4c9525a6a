package app.checkup

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Message
import androidx.preference.PreferenceManager
import app.dalvaren.settings.CloudSyncUpdate
import app.dalvaren.settings.SyncStatusStore
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds

/**
 * Activity that runs a data sync and shows its result.
 */
class SyncActivity : Activity() {
    /**
     * onComplete is called on the main thread, just before the result is shown.
     */
    interface Callback {
        fun onComplete()
    }

    private var context: Context? = null
    var callback: Callback? = null
        private set
    private lateinit var prefs: SharedPreferences
    private var progressDialog: ProgressDialog? = null
    private var worker: CloudSyncUpdate? = null

    private val workerRunnable = Runnable { runWorker() }

    /**
     * Runs on a background thread. If the sync throws, the dialog is dismissed and the error
     * result is shown on the main thread.
     */
    private fun runWorker() {
        try {
            worker!!.sendAll()
            progressDialog!!.dismiss()
            resultHandler.sendEmptyMessage(0)
        } catch (e: Exception) {
            e.message
            resultHandler.post {
                progressDialog?.dismiss()
                callback!!.onComplete()
                showResult(true, e.message)
            }
        }
    }

    /**
     * Created with the looper of the thread that builds the activity, so handleMessage runs on the
     * main thread, where dialogs can be shown.
     */
    private val resultHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val hasError = worker?.hasError() ?: false
                val errorMessage = worker?.getErrorMessage() ?: ""

                callback!!.onComplete()
                showResult(hasError, errorMessage)
            }
        }
    }

    private fun startSync() {
        try {
            // Set the sync execution flag and the running process id
            val editor = prefs.edit()
            // The running flag and process id are written before the worker starts. Only
            // showResult clears the flag.
            editor.putBoolean("PrefDoukiAppliExecNow", true)
            editor.putInt("PrefDoukiAppliExecPID", android.os.Process.myPid())
            editor.apply()

            progressDialog = ProgressDialog(context)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog!!.setMessage(context!!.resources.getString(StringIds.syncProgressMessage))
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()

            // worker is assigned before the thread starts, so runWorker always finds it set.
            worker = CloudSyncUpdate(context, 2)
            Thread(workerRunnable).start()
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Called when the sync process completes and results need to be displayed.
     * @param hasError True if an error occurred during sync
     * @param errorMessage The error message if any
     */
    protected fun showResult(hasError: Boolean, errorMessage: String?) {
        if (!hasError) {
            BaseActivity.setDoukiFlg(false)

            if (AppState.isSmbgAutoSyncEnabled(context)) {
                AppState.cancelDoukiAlarm(context)
            }
            SyncStatusStore.clearErrorPrefs()
            SyncStatusStore.saveSyncTime()
        } else {
            var message = errorMessage
            // A null or empty error message falls back to the generic sync error text.
            if (message == null || message.length == 0) {
                message = context!!.getText(StringIds.syncErrorMessage) as String
            }

            if (message.length == 0) {
                message = context!!.getText(StringIds.syncErrorMessage) as String
            }

            AlertDialog.Builder(context)
                .setTitle(StringIds.syncErrorTitle)
                .setMessage(message)
                .setPositiveButton(StringIds.ok, null)
                .show()
        }

        // Erase the sync flag (processing is complete)
        val editor = prefs.edit()
        editor.putBoolean("PrefDoukiAppliExecNow", false)
        editor.apply()
        // After this, handleMessage reads no error and an empty message.
        worker = null
    }

    /**
     * Stores the context and callback, then starts the sync.
     */
    fun configure(pContext: Context, callback: Callback) {
        // Must be called before any sync work, because prefs is lateinit and both startSync and
        // showResult use it.
        this.context = pContext
        this.callback = callback

        prefs = PreferenceManager.getDefaultSharedPreferences(context!!)

        startSync()
    }
}
