/*
 * Shows an information screen with two text views, where text matching resource patterns becomes
 * links to fixed web pages, and a button that opens ExamPstKarteWeb. On the official package,
 * btnLink_Click first requires a stored agreement value other than 0. It then requires an active
 * network. Either failure shows a dialog and leaves the user on this screen; success starts the
 * web screen and finishes this one.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.modes.AppVariantChecker
import device.FeatureFlags
import java.util.regex.Matcher
import java.util.regex.Pattern
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class ExamPstKarteAlignment : BaseActivity3() {
    /**
     * Set to this activity in onCreate and passed to isOfficialPackage in btnLink_Click.
     */
    private var context: Context? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = this

        setContentView(LayoutIds.exam_pst_karte_alignment)


        initViews()
    }


    override fun BtnBack_Click(v: View?) {
        finish()
    }

    override fun initViews() {
        try {
            super.initViews()


            // The advertising layout is hidden only when the feature flag is enabled for this
            // activity.
            if (FeatureFlags.isEnabledFor(this)) {
                val advertiseLayout: View = findViewById<View>(ViewIds.layout_advertise)
                advertiseLayout.setVisibility(View.GONE)
            }

            // Each match of the resource pattern in this text view becomes a link.
            var tv: TextView = findViewById<View?>(ViewIds.txt_karte_link) as TextView
            linkifyView(
                "https://arteryex.biz/click-karte/",
                Pattern.compile(getResources().getString(StringIds.karte_link_pattern)), tv
            )

            tv = findViewById<View?>(ViewIds.txt_about_link) as TextView
            linkifyView(
                "https://arteryex.biz/about-us/",
                Pattern.compile(getResources().getString(StringIds.about_link_pattern)), tv
            )
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Linkify applies the transform filter to each match and gets the full URL back; because that
     * URL already starts with the scheme strUrl, it is used unchanged.
     */
    protected fun linkifyView(strUrl: String, pat: Pattern?, textView: TextView?) {
        val tf: Linkify.TransformFilter = Linkify.TransformFilter { match: Matcher?, url: String? ->
            transformLink(
                strUrl,
                match,
                url
            )
        }
        // The !! operators throw if the view or the pattern is null.
        Linkify.addLinks(textView!!, pat!!, strUrl, null, tf)
    }

    // Every match links to the fixed URL, whatever text was matched
    private fun transformLink(text: String, match: Matcher?, scheme: String?): String {
        return text
    }

    fun btnLink_Click(v: View) {
        try {
            // The agreement check runs only on the official package; other packages go straight to
            // the network check.
            if (AppVariantChecker.isOfficialPackage(context)) {
                val sp: SharedPreferences? =
                    PreferenceManager.getDefaultSharedPreferences(this)

                // A stored 0, or no stored value at all, counts as not agreed, so the link is
                // blocked with a message.
                if (null != sp && 0 == sp.getInt("SmartOneHealthUserPrefSoc", 0)) {
                    AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(getResources().getString(StringIds.agreement_required_message))
                        .setPositiveButton(
                            getResources().getString(StringIds.dialog_ok)
                        ) { di: DialogInterface?, whichButton: Int -> dismissDialog(di, whichButton) }
                        .show()
                    return
                }
            }

            val cm: ConnectivityManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

            // A null active network info means there is no connection, so the web screen is not
            // opened.
            val info: NetworkInfo? = cm.getActiveNetworkInfo()

            if (null == info) {
                val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
                dialog.setMessage(getResources().getString(StringIds.network_error_message))
                dialog.setPositiveButton("OK") { di: DialogInterface?, whichButton: Int ->
                    dismissNetworkDialog(di, whichButton)
                }
                dialog.show()
                return
            }

            val intent: Intent = Intent(this, ExamPstKarteWeb::class.java)
            startActivity(intent)
            // This screen finishes after starting the web screen, so going back from the web
            // screen does not return here.
            finish()
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Pressing the button closes the dialog without any further action, because the dialog's
     * positive button dismisses it.
     */
    private fun dismissDialog(di: DialogInterface?, whichButton: Int) {
    }

    private fun dismissNetworkDialog(di: DialogInterface?, whichButton: Int) {
    }
}
