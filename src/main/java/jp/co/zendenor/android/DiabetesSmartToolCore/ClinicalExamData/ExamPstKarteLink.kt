/*
 * Links this screen's user to an external service through a two-step flow. The link button first
 * checks connectivity and shows a spinner. It then registers on an IO thread with a
 * build-dependent application identifier and the stored user ID to obtain a pass code, which is
 * passed to ExamPstKartePass. When that screen returns RESULT_OK with data, an access token is
 * fetched from the stored preference token, and a non-empty token ends this activity with
 * RESULT_OK. The fields passCode and userToken carry each network result from the IO block back to
 * the main-thread code that reads it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import app.checkup.ApiConfig
import app.checkup.ImageApiClient
import app.modes.AppVariantChecker

import kotlinx.coroutines.Dispatchers

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExamPstKarteLink : BaseActivity3() {

    /**
     * Written only by loadPassCode, then read after withContext returns, so the check in
     * btnLink_Click sees the fresh value.
     */
    private var passCode: String? = null
    private var userToken: String? = null
    /**
     * Assigned in onCreate; loadUserToken dereferences it with !!, so it must run after onCreate.
     */
    private var context: Context? = null


    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the result API requires; every result from ExamPstKartePass arrives in onLinkResult.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onLinkResult(result)
    }

    /**
     * Both handlers do nothing because an AlertDialog button closes the dialog by itself.
     */
    private fun ignoreDialogClick(dialog: DialogInterface?, which: Int) {}
    private fun dismissDialogClick(dialog: DialogInterface?, which: Int) {}

    /**
     * リンクモードの結果
     */
    private fun onLinkResult(result: ActivityResult?) {
        // 結果判断
        if (result == null || result.resultCode != Activity.RESULT_OK || result.data == null) return

        // Only a RESULT_OK result carrying an Intent reaches this point; a canceled or empty
        // result returns silently and leaves this screen open.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager.activeNetworkInfo == null) {
            // 通信できない場合は処理終了
            val builder = AlertDialog.Builder(this)
            builder.setMessage(resources.getString(StringIds.networkUnavailable))
            builder.setPositiveButton("OK") { dialog, which -> dismissDialogClick(dialog, which) }
            builder.show()
        } else {
            // Made non-cancelable so the user cannot act while the token request runs.
            val progressDialog = ProgressDialog(this)
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog.setMessage(resources.getString(StringIds.processing))
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.show()
            // lifecycleScope cancels this coroutine if the activity is destroyed before the
            // request finishes.
            lifecycleScope.launch {
                loadUserToken()
                progressDialog.dismiss() // ダイアログを閉じる
                // A null or empty token dismisses the spinner and leaves the screen open with no
                // message; only a non-empty token completes the link.
                if (userToken != null && userToken!!.isNotEmpty()) {
                    // 連携成功
                    val returnIntent = Intent()
                    // The caller receives RESULT_OK plus the extra PASS_CODE_RESULT set to "OK".
                    returnIntent.putExtra("PASS_CODE_RESULT", "OK")
                    setResult(RESULT_OK, returnIntent)
                    finish()
                }
            }
        }
    }

    override fun BtnBack_Click(view: View?) {
        finish()
    }

    override fun showStatusText() {
        try {
            super.showStatusText()
            val textView = findViewById<View>(ViewIds.statusText) as TextView
            // The label depends on the build variant; any exception is swallowed so a layout
            // without this view cannot crash the screen.
            textView.setText(if (AppVariantChecker.isOfficialBuild()) StringIds.statusOfficial else StringIds.statusStandard)
        } catch (ex: Exception) {
        }
    }

    suspend fun loadUserToken() {
        withContext(Dispatchers.IO) {
            val sp = PreferenceManager.getDefaultSharedPreferences(context!!)
            // AccessTokenの取得
            val token = sp.getString("SmartOneHealthUserPrefToken", "")
            val client = ImageApiClient()
            // The stored preference token is exchanged through fetchAccessToken, and the result is
            // kept as a string for onLinkResult to check.
            userToken = client.fetchAccessToken(token).toString()
        }
    }

    suspend fun loadPassCode() {
        withContext(Dispatchers.IO) {
            // 参照IDの取得
            val applicationUuid = if (AppVariantChecker.isOfficialBuild()) ApiConfig.appUuid3 else ApiConfig.appUuid4

            // ユーザーIDの取得
            val userID = android.preference.PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("SmartOneHealthUserPrefID", "")

            val client = ImageApiClient()
            // The registration result is stored as a string and checked for emptiness by
            // btnLink_Click.
            passCode = client.registerClient(applicationUuid, userID).toString()
        }
    }

    fun btnLink_Click(view: View) {
        var progressDialog: ProgressDialog? = null
        try {
            // インターネット接続状態の取得
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Without a network the method returns before any spinner is shown.
            if (connectivityManager.activeNetworkInfo == null) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(resources.getString(StringIds.networkUnavailable))
                builder.setPositiveButton("OK") { dialog, which -> ignoreDialogClick(dialog, which) }
                builder.show()
                return
            }

            // 処理中ダイアログを表示する
            val progDial = ProgressDialog(this)
            // Kept in a variable declared outside the try so the catch block can close the spinner
            // if setup fails after it appears.
            progressDialog = progDial
            progDial.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progDial.setMessage(resources.getString(StringIds.processing))
            progDial.setCancelable(false)
            progDial.setCanceledOnTouchOutside(false)
            progDial.show()
            // launch returns at once, so the catch below covers only the setup steps, not the
            // network call inside this block.
            lifecycleScope.launch {
                loadPassCode()
                progDial.dismiss() // ダイアログを閉じる

                if (passCode != null && passCode!!.isNotEmpty()) {
                    // The pass code travels as the extra "PassCode", and the result comes back
                    // through resultLauncher.
                    val intent = Intent(context, ExamPstKartePass::class.java)
                    intent.putExtra("PassCode", passCode)
                    resultLauncher.launch(intent)
                }
            }
        } catch (ex: Exception) {
            progressDialog?.dismiss()
        }
    }

    fun btnUrlLink1_Click(view: View?) {
        // Opens the page in whichever installed app handles ACTION_VIEW for this URI.
        val uri = Uri.parse("https://arteryex.biz/click-karte/")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun btnUrlLink_Click(view: View?) {
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.arteryex.clickkarute")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the layout is inflated, so every click handler runs with context already
        // assigned.
        context = this
        setContentView(LayoutIds.examPstKarteLink)
        showStatusText()
    }
}
