/*
 * Shows a pass code passed in the launching intent's "PassCode" extra and lets the user copy it to
 * the clipboard. If that extra is "NG", it shows a dialog that cannot be cancelled, and its OK
 * closes the screen. onCreate must store passCode before bindViews runs, because bindViews writes
 * it into the edit field.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import app.modes.AppVariantChecker

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds

class ExamPstKartePass : BaseActivity3() {

    private lateinit var passEditText: EditText
    private lateinit var messageView: TextView
    private var passCode: String? = null

    /**
     * Builds the OK handler for the error dialog, so that dismissing the dialog also closes the
     * screen.
     */
    private fun finishOnOk(screen: ExamPstKartePass): DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { _, _ -> screen.finish() }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val intent = getIntent()
        val extras = intent.getExtras()
        // With no extras, passCode stays null. Null is not equal to "NG", so the layout is still
        // shown, and the field shows empty text.
        passCode = if (extras != null) extras.getString("PassCode") else null

        // "NG" means no pass code could be issued: show an error and close
        if (passCode.equals("NG")) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(StringIds.passCodeErrorTitle))
            builder.setMessage(resources.getString(StringIds.passCodeErrorMessage))
            builder.setPositiveButton("OK", finishOnOk(this))
            builder.setCancelable(false)
            builder.show()
            // Returning here skips setContentView and bindViews, so the lateinit views are never
            // set on this path.
            return
        }

        setContentView(LayoutIds.examPstKartePass)

        bindViews()
    }

    /**
     * Back always reports RESULT_OK with "PASS_CODE_RESULT" set to "OK" to the caller, then
     * closes.
     */
    override fun BtnBack_Click(view: View?) {
        val resultIntent = Intent().apply {
            putExtra("PASS_CODE_RESULT", "OK")
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    fun BtnCopy_Click(view: View?) {
        // The clip holds one plain-text item labelled "text_data", and it replaces whatever
        // primary clip the clipboard held before.
        val itemCopy = ClipData.Item(passCode)
        val mimeType = arrayOf<String?>(ClipDescription.MIMETYPE_TEXT_PLAIN)
        val clip = ClipData(ClipDescription("text_data", mimeType), itemCopy)
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(clip)
    }

    override fun bindViews() {
        try {

            super.bindViews()

            passEditText = findViewById(ViewIds.passCodeEdit)
            passEditText.setText(passCode)

            messageView = findViewById(ViewIds.passCodeMessage)

            // Only official builds replace the message text with a variant-specific string; other
            // builds keep the layout's text.
            if (AppVariantChecker.isOfficialBuild()) {
                messageView.setText(resources.getString(StringIds.passCodeVariantMessage))
            }
        } catch (_: Exception) {
        }
    }
}
