/*
 * Shows a dialog whose WebView loads a guide page, scrolled to the section for one checkup item.
 * The caller sets width, height and guide type through the setters, then shows the dialog.
 * onCreate drops the title, inflates the layout, sizes the window from the stored width and
 * height, and wires the close button to dismiss. Each onStart picks a root URL by locale, appends
 * the fragment mapped from the guide type and loads it, or dismisses the dialog when the type has
 * no mapping.
 */
package app.checkup

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.ImageButton
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class GuideDialog : Dialog {

    private lateinit var webView: WebView
    private lateinit var closeButton: ImageButton
    private var width = 0
    private var height = 0
    private var guideType = 0

    private fun initViews() {
        // Width and height are read only here, during onCreate, so setWidth and setHeight must be
        // called before the dialog is first shown. Later calls do not resize it, and unset values
        // stay 0.
        window!!.setLayout(width, height)
        webView = findViewById<View>(ViewIds.guideWebView) as WebView
        closeButton = findViewById<View>(ViewIds.closeButton) as ImageButton
        closeButton.setOnClickListener { onCloseClick() }
    }

    private fun onCloseClick() {
        dismiss()
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setHeight(height: Int) {
        this.height = height
    }

    fun setGuideType(guideType: Int) {
        this.guideType = guideType
    }

    constructor(mContext: Context) : super(mContext, StyleRes.dialogStyle) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(LayoutIds.guideDialog)

        initViews()
    }

    override fun onStart() {
        super.onStart()

        //根拠情報url設定
        val rootUrl: String = if(AppState.isJapaneseLocale())
        {
            AppConstants.clinicalInspectionGuide
        } else {
            AppConstants.clinicalInspectionGuideG
        }

        var anker = ""
        // Example: guideType 202 under a Japanese locale yields clinicalInspectionGuide followed
        // by "#hba1c". The default guideType of 0 falls to the else branch.
        when(guideType)
        {
            101 -> anker = "#weight"
            102 -> anker = "#bmi"
            103 -> anker = "#waist"
            104 -> anker = "#sbp"
            105 -> anker = "#dbp"
            106 -> anker = "#ecg"
            201 -> anker = "#bg"
            202 -> anker = "#hba1c"
            203 -> anker = "#hb"
            204 -> anker = "#cho"
            205 -> anker = "#hdl_c"
            206 -> anker = "#hdl_c_non"
            207 -> anker = "#ldl_c"
            208 -> anker = "#tg"
            209 -> anker = "#cre"
            210 -> anker = "#egfr"
            211 -> anker = "#bun"
            212 -> anker = "#ua"
            213 -> anker = "#tp"
            214 -> anker = "#alb"
            215 -> anker = "#ast"
            216 -> anker = "#alt"
            217 -> anker = "#gtp"
            218 -> anker = "#k"
            219 -> anker = "#cys_c"
            220 -> anker = "#egfr_cys_c"
            221 -> anker = "#amy"
            222 -> anker = "#la"
            301 -> anker = "#up_qualitative"
            302 -> anker = "#glu"
            303 -> anker = "#ub"
            304 -> anker = "#acr"
            305 -> anker = "#pro_cre"
            306 -> anker = "#up_quantitative"
            else -> {
                dismiss()
                // Returning stops the load below, so no URL without a fragment is ever loaded.
                return
            }
        }

        val url = rootUrl + anker

        //url表示
        webView.loadUrl(url)
    }

    companion object
}
