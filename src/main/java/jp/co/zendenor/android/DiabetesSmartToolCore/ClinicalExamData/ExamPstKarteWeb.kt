/*
 * Shows a web page in a WebView and, once a non-empty access token can be fetched, opens
 * ExamPstKarteList with that token. onCreate sets the layout and calls bindViews, which loads the
 * endpoint and builds the progress dialog. onResume and the end button use that dialog later, so
 * bindViews must run first. Both paths run confirmUserRegistration on an IO thread, which fills
 * the shared token field, and then read that field back on the main thread. URLs the client
 * reports as API URLs open in a Custom Tab instead of the WebView.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import app.checkup.ImageApiClient

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ProgressMessageDialog
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds

class ExamPstKarteWeb : BaseActivity3() {

    /**
     * Holds this activity itself; set in onCreate and used for the progress dialog and the
     * alignment intent.
     */
    private lateinit var context: Context
    /**
     * Written only by confirmUserRegistration: an empty string means the server answered "NG", and
     * any other value is the fetched token.
     */
    private var token: String? = null
    private lateinit var progressDialog: ProgressMessageDialog
    private lateinit var webView: WebView
    private lateinit var prefs: SharedPreferences

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        context = this@ExamPstKarteWeb
        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        setContentView(LayoutIds.examPstKarteWeb)

        bindViews()
    }

    override fun BtnBack_Click(view: View?) {
        finish()
    }

    /**
     * On every resume with a network, tries to fetch a token quietly. With no network, or with an
     * empty token, the user stays on the web page.
     */
    override fun onResume() {
        super.onResume()

        try {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

            if (cm.activeNetworkInfo == null) {
                return
            }

            progressDialog.show()
            lifecycleScope.launch {
                confirmUserRegistration()

                progressDialog.dismiss()
                // Reuses this activity's own intent: it adds pstToken and retargets the intent by
                // class name to the list screen. Finishing afterwards keeps this page out of the
                // back stack.
                if (token != null && token!!.isNotEmpty()) {
                    intent.putExtra("pstToken", token)
                    intent.setClassName(
                        AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ExamPstKarteList"
                    )
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)

                    finish()
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Exchanges the stored "SmartOneHealthUserPrefToken" value (an empty string if it is missing)
     * for an access token on the IO dispatcher. withContext suspends the caller until token is
     * set, so the caller's check that follows sees the new value.
     */
    suspend fun confirmUserRegistration() {
        withContext(Dispatchers.IO) {
            val smartOneToken = prefs.getString("SmartOneHealthUserPrefToken", "")

            val imageApiClient = ImageApiClient()

            val accessToken = imageApiClient.fetchAccessToken(accessToken = smartOneToken)

            if (accessToken.toString() == "NG") {
                token = ""
            } else {
                token = accessToken.toString()
            }
        }
    }

    override fun bindViews() {
        try {
            super.bindViews()

            val containerView = findViewById<View>(ViewIds.rootLayout)
            containerView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val r = Rect()

                    containerView.getWindowVisibleDisplayFrame(r)

                    val screenHeight = containerView.rootView.height

                    // Example: with a root height of 2000 and a visible bottom of 1500,
                    // keypadHeight is 500, which is above 300, so the footer is hidden. With a
                    // visible bottom of 1900 it is 100, so the footer is shown.
                    val keypadHeight = screenHeight - r.bottom

                    // Hide the footer while the soft keyboard takes more than 15% of the screen
                    if (keypadHeight > screenHeight * 0.15) {
                        findViewById<View>(ViewIds.footerLayout).visibility = View.GONE
                    } else {
                        findViewById<View>(ViewIds.footerLayout).visibility = View.VISIBLE
                    }
                }
            })

            webView = findViewById<WebView>(ViewIds.webView)
            val imageApiClient = ImageApiClient()
            val endPointPath = imageApiClient.buildEndpointPath()

            // An empty endpoint path means no URL could be built. The dialog's OK then closes the
            // screen, and the WebView loads nothing.
            if (endPointPath == "") {
                AlertDialog.Builder(this@ExamPstKarteWeb)
                    .setTitle("error")
                    .setMessage("Create Url error")
                    .setPositiveButton(
                        resources.getString(StringIds.dialogOk),
                        finishOnOk(this)
                    ).show()
            } else {
                webView.loadUrl(endPointPath)
            }

            // Turns on JavaScript and DOM storage for the pages this WebView loads.
            webView.settings.run {
                javaScriptEnabled = true
                domStorageEnabled = true
            }

            webView.webChromeClient = WebChromeClient()

            webView.webViewClient = WebViewClient()

            // Returning true stops the WebView from loading API URLs itself and opens them in a
            // Custom Tab instead. Returning false lets every other URL load in place.
            webView.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                    if (imageApiClient.isApiUrl(url)) {
                        openCustomTab(url)
                        return true
                    }

                    return false
                }
            })

            // Built last in bindViews. If an exception happens before this line, the later
            // progressDialog.show() calls find it unset.
            progressDialog = ProgressMessageDialog(
                context,
                object : ProgressMessageDialog.ProgressDialogListener {},
                0,
                "",
                resources.getString(StringIds.loadingMessage),
                false,
                true,
                -1
            )
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Unlike onResume, this handler always leaves the screen when a network is available. With no
     * network, it only shows a message whose OK does nothing beyond closing the dialog.
     */
    fun btnEnd_Click(v: View) {

        try {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

            if (cm.activeNetworkInfo == null) {
                val builder1 = AlertDialog.Builder(this)
                builder1.setMessage(resources.getString(StringIds.networkErrorMessage))
                builder1.setPositiveButton("OK") { dialog, which -> }
                builder1.show()
                return
            }

            progressDialog.show()
            lifecycleScope.launch {
                confirmUserRegistration()

                progressDialog.dismiss()
                if (token != null && token!!.isNotEmpty()) {
                    intent.putExtra("pstToken", token)
                    intent.setClassName(
                        AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ExamPstKarteList"
                    )
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)

                    finish()
                } else {
                    // An empty token sends the user to ExamPstKarteAlignment instead of the list
                    // screen.
                    var intent1 =
                        Intent(context, ExamPstKarteAlignment::class.java)
                    startActivity(intent1)

                    finish()
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    private fun finishOnOk(screen: ExamPstKarteWeb): DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { _, _ ->
            screen.finish()
        }

    /**
     * Opens the URL in a Custom Tab built with default settings, outside this WebView.
     */
    private fun openCustomTab(url: String) {

        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.launchUrl(this, Uri.parse(url))
    }
}
