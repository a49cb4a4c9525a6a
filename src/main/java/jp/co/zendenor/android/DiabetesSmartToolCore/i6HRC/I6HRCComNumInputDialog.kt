/*
 * Runs a numeric keypad activity on top of ComNumInputDialog. It is set up from intent extras and
 * returns a typed value to its caller. onCreate calls setupViews, which reads InputMode, TabMode,
 * Mode, Orientation and DEFAULT_VALUE and uses them to set the prompt, button visibility, button
 * backgrounds and screen orientation. In input mode 12, digit presses are handled here with their
 * own length limits; every other mode passes them to the parent class. On submit, the entry is
 * checked against a weight range (mode 9) or a height range (mode 12); if it passes, the text goes
 * back under the extra "DT" with RESULT_OK and the activity closes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * Keeps the parent's button handling except for digit entry in mode 12 and the submit button. The
 * fields below are filled once by setupViews when the activity is created.
 */
class I6HRCComNumInputDialog : ComNumInputDialog() {
    /**
     * Comes from the "InputMode" extra and picks the prompt, the visible buttons, how digits are
     * handled and which range check runs on submit. getInt gives 0 when the extra is absent, and
     * no case below handles 0.
     */
    private var inputMode = 0
    /**
     * Comes from the "TabMode" extra. Only 0, 1 and 2 change the primary and clear button
     * backgrounds; any other value keeps the layout's own.
     */
    private var tabMode = 0
    private var digitButton1: Button? = null
    private var digitButton2: Button? = null
    private var digitButton3: Button? = null
    private var digitButton4: Button? = null
    private var digitButton5: Button? = null
    private var digitButton6: Button? = null
    private var digitButton7: Button? = null
    private var digitButton8: Button? = null
    private var digitButton9: Button? = null
    private var digitButton0: Button? = null
    private var clearButton: Button? = null
    private var actionButton: Button? = null
    private var secondaryButton: Button? = null
    private var primaryButton: Button? = null
    /**
     * Shows the entered value. "---" marks an empty entry, and both the digit handler and the
     * submit handler test for it.
     */
    private var valueView: TextView? = null

    private fun setupViews() {
        try {
            valueView = findViewById<View>(ViewIds.txtValue) as TextView
            valueView?.text = "---"
            digitButton1 = findViewById<View>(ViewIds.btnNum1) as Button
            digitButton2 = findViewById<View>(ViewIds.btnNum2) as Button
            digitButton3 = findViewById<View>(ViewIds.btnNum3) as Button
            digitButton4 = findViewById<View>(ViewIds.btnNum4) as Button
            digitButton5 = findViewById<View>(ViewIds.btnNum5) as Button
            digitButton6 = findViewById<View>(ViewIds.btnNum6) as Button
            digitButton7 = findViewById<View>(ViewIds.btnNum7) as Button
            digitButton8 = findViewById<View>(ViewIds.btnNum8) as Button
            digitButton9 = findViewById<View>(ViewIds.btnNum9) as Button
            digitButton0 = findViewById<View>(ViewIds.btnNum0) as Button
            actionButton = findViewById<View>(ViewIds.btnTen) as Button
            clearButton = findViewById<View>(ViewIds.btnClear) as Button
            secondaryButton = findViewById<View>(ViewIds.btnBack) as Button
            primaryButton = findViewById<View>(ViewIds.btnInput) as Button

            val intent = this.intent
            val bundle = intent.extras
            // bundle!! throws when the intent has no extras. The catch below then skips all
            // remaining setup, so the placeholder and the views found so far stay as they are and
            // inputMode stays 0.
            inputMode = bundle!!.getInt("InputMode")
            tabMode = bundle.getInt("TabMode")

            // セカンダリボタンの表示切替
            if (bundle.getInt("Mode") == 0) {
                // In Mode 0 the primary button gets the add label, and the secondary button is
                // hidden only for input modes 8 and 11. Any other Mode hides it.
                primaryButton?.setText(StringIds.btnInputAddText)
                when (inputMode) {
                    11 -> secondaryButton?.visibility = View.INVISIBLE
                    8 -> secondaryButton?.visibility = View.INVISIBLE
                    else -> secondaryButton?.visibility = View.VISIBLE
                }
            } else {
                secondaryButton?.visibility = View.INVISIBLE
            }

            // Each tab value loads the same pair of drawables in every API branch. Only the
            // loading call differs: by resource id from API 26, through the application context's
            // getDrawable on API 22 to 25, and through ContextCompat below that.
            when (tabMode) {
                0 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        primaryButton?.setBackgroundResource(DrawableIds.bgInputTab0)
                        clearButton?.setBackgroundResource(DrawableIds.bgClearTab0)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        primaryButton?.background = applicationContext.getDrawable(DrawableIds.bgInputTab0)
                        clearButton?.background = applicationContext.getDrawable(DrawableIds.bgClearTab0)
                    } else {
                        primaryButton?.background = ContextCompat.getDrawable(applicationContext, DrawableIds.bgInputTab0)
                        clearButton?.background = ContextCompat.getDrawable(applicationContext, DrawableIds.bgClearTab0)
                    }
                }
                1 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        primaryButton?.setBackgroundResource(DrawableIds.bgInputTab1)
                        clearButton?.setBackgroundResource(DrawableIds.bgClearTab1)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        primaryButton?.background = applicationContext.getDrawable(DrawableIds.bgInputTab1)
                        clearButton?.background = applicationContext.getDrawable(DrawableIds.bgClearTab1)
                    } else {
                        primaryButton?.background = ContextCompat.getDrawable(applicationContext, DrawableIds.bgInputTab1)
                        clearButton?.background = ContextCompat.getDrawable(applicationContext, DrawableIds.bgClearTab1)
                    }
                }
                2 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        primaryButton?.setBackgroundResource(DrawableIds.bgInputTab2)
                        clearButton?.setBackgroundResource(DrawableIds.bgClearTab2)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        primaryButton?.background = applicationContext.getDrawable(DrawableIds.bgInputTab2)
                        clearButton?.background = applicationContext.getDrawable(DrawableIds.bgClearTab2)
                    } else {
                        primaryButton?.background = ContextCompat.getDrawable(applicationContext, DrawableIds.bgInputTab2)
                        clearButton?.background = ContextCompat.getDrawable(applicationContext, DrawableIds.bgClearTab2)
                    }
                }
            }

            // The message label is made visible first, so that modes 90, 96 and 97 can hide it
            // again below.
            val comNumMessageName = findViewById<View>(ViewIds.txtMessage) as TextView
            comNumMessageName.visibility = View.VISIBLE

            // Runs after the secondary-button block, so mode 4 ends with that button GONE even
            // when Mode 0 made it visible. A mode with no case keeps the layout's message text and
            // leaves actionButton as the layout set it.
            when (inputMode) {
                1 -> {
                    // With glucose unit 0 the integer prompt shows and actionButton is hidden. Any
                    // other unit shows actionButton with the decimal prompt.
                    if (AppState.getGlucoseUnitKbn() == 0) {
                        comNumMessageName.setText(StringIds.promptMode1Integer)
                        actionButton?.visibility = View.INVISIBLE
                    } else {
                        comNumMessageName.setText(StringIds.promptMode1Decimal)
                        actionButton?.visibility = View.VISIBLE
                    }
                }
                2 -> {
                    comNumMessageName.setText(StringIds.promptMode2)
                    actionButton?.visibility = View.INVISIBLE
                }
                3 -> {
                    comNumMessageName.setText(StringIds.promptMode3)
                    actionButton?.visibility = View.VISIBLE
                }
                4 -> {
                    comNumMessageName.setText(StringIds.promptMode4)
                    actionButton?.visibility = View.VISIBLE
                    secondaryButton?.visibility = View.GONE
                }
                5 -> {
                    comNumMessageName.setText(StringIds.promptMode5)
                    actionButton?.visibility = View.INVISIBLE
                }
                6 -> {
                    comNumMessageName.setText(StringIds.promptMode6)
                    actionButton?.visibility = View.INVISIBLE
                }
                7 -> {
                    comNumMessageName.setText(StringIds.promptMode7)
                    actionButton?.visibility = View.VISIBLE
                }
                8, 11 -> {
                    comNumMessageName.setText(StringIds.promptMode7)
                    actionButton?.visibility = View.VISIBLE
                }
                9 -> {
                    if (AppState.getWeightUnitKbn() == 0) {
                        comNumMessageName.setText(StringIds.promptMode9)
                    } else {
                        comNumMessageName.setText(StringIds.promptMode9Alt)
                    }
                    // Replaces the "---" placeholder with the caller's value, so submit validates
                    // that value unless the user edits it.
                    valueView?.text = bundle.getString("DEFAULT_VALUE")
                    actionButton?.visibility = View.VISIBLE
                }
                10 -> {
                    comNumMessageName.setText(StringIds.promptMode10)
                    actionButton?.visibility = View.VISIBLE
                }
                // These modes hide the label and center the same view that valueView refers to.
                96, 97 -> {
                    comNumMessageName.visibility = View.GONE
                    (findViewById<View>(ViewIds.txtValue) as TextView).gravity = Gravity.CENTER
                    actionButton?.visibility = View.VISIBLE
                }
                90 -> {
                    comNumMessageName.visibility = View.GONE
                    (findViewById<View>(ViewIds.txtValue) as TextView).gravity = Gravity.CENTER
                    actionButton?.visibility = View.INVISIBLE
                }
                12 -> {
                    comNumMessageName.setText(StringIds.heightMessage)
                    actionButton?.visibility = View.VISIBLE
                    // A default such as "170" already has three digits, so BtnNum_Click ignores
                    // further digits until the text gets shorter.
                    valueView?.text = bundle.getString("DEFAULT_VALUE")
                }
            }

            // 81 is the fallback when the extra is missing. 82 gives landscape, 83 lets the system
            // decide, and every other value, 81 included, gives portrait.
            val dispOrientation = bundle.getInt("Orientation", 81)
            requestedOrientation = when (dispOrientation) {
                82 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                83 -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            // Pins the dialog window to the bottom of the screen. onCreate then stretches it to
            // full size.
            window.setGravity(Gravity.BOTTOM)
        } catch (e: Exception) {
            // 初期化に失敗した場合はそのまま表示を続ける
        }
    }

    /**
     * Used as the OK listener for the trailing-point alert. Its body is empty, so pressing OK only
     * dismisses that alert and the entry stays on screen.
     */
    private fun onAlertButtonClick(dialog: DialogInterface, which: Int) {

    }

    /**
     * Shows a message with a single button that has no listener, so the keypad stays open and the
     * user can correct the value.
     */
    private fun showAlert(title: String, message: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(StringIds.alertPositiveButton, null)
            .show()
    }

    private fun isValidHeight(height: String): Boolean {
        val heightValue = height.toDouble()
        return !(heightValue > 250 || heightValue < 70)
    }

    /**
     * Accepts 10 through 300 inclusive, so 9.9 fails and 300 passes. It parses the same way as
     * isValidHeight.
     */
    private fun isValidWeight(weight: String): Boolean {
        val weightValue = weight.toDouble()
        return !(weightValue > 300 || weightValue < 10)
    }

    override fun BtnNum_Click(V: View) {
        // Only input mode 12 edits the text here; every other mode goes to super.BtnNum_Click,
        // which would append the same digit a second time in mode 12.
        if (inputMode == 12) {
            this.valueView!!.let { display ->
                if (display.text.toString() == "---") {
                    display.text = ""
                }
                // 桁数制限
                if (display.text.toString().indexOf(".") == -1) {
                    // With no point present, at most three digits are allowed: after "175" a
                    // fourth digit is ignored.
                    if (display.text.toString().length >= 3) {
                        return
                    }
                } else if (display.text.toString().length - display.text.toString()
                        .indexOf(".") >= 2
                ) {
                    // With a point present, only one digit may follow it. For "17.5", length 4
                    // minus point index 2 gives 2, so the press is ignored; "17." gives 1, so the
                    // digit is accepted.
                    return
                }

                // 先頭が0は複数入力不可
                if (display.text.toString() == "0") {
                    // A lone "0" is dropped before appending, so pressing 0 then 5 gives "5"
                    // rather than "05". "0." does not match and is kept.
                    display.text = ""
                }
                var stNow = display.text.toString()
                // Each test compares by identity against the buttons found in setupViews. A view
                // that matches none of them still passes through this path and leaves the text
                // unchanged.
                if (V === digitButton1) {
                    stNow += "1"
                }
                if (V === digitButton2) {
                    stNow += "2"
                }
                if (V === digitButton3) {
                    stNow += "3"
                }
                if (V === digitButton4) {
                    stNow += "4"
                }
                if (V === digitButton5) {
                    stNow += "5"
                }
                if (V === digitButton6) {
                    stNow += "6"
                }
                if (V === digitButton7) {
                    stNow += "7"
                }
                if (V === digitButton8) {
                    stNow += "8"
                }
                if (V === digitButton9) {
                    stNow += "9"
                }
                if (V === digitButton0) {
                    stNow += "0"
                }
                display.text = stNow
            }
            // Returning here keeps super.BtnNum_Click from appending the same digit again.
            return
        }
        super.BtnNum_Click(V)
    }

    override fun btnInput_Click(V: View) {
        val retIntent = Intent()
        when {
            // The empty placeholder raises an alert only in modes 9 and 12. In every other mode,
            // pressing the button on an empty entry does nothing.
            valueView!!.text.toString() == "---" -> {
                if (inputMode == 9) {
                    showAlert(getString(StringIds.vital_msg_input_err), getString(StringIds.weightValueError))
                } else if (inputMode == 12) {
                    showAlert(getString(StringIds.vital_msg_input_err), getString(StringIds.heightValueError))
                }
            }
            valueView!!.text.toString().endsWith(".") -> {
                AlertDialog.Builder(this).apply {
                    setTitle(getString(StringIds.errorTitle))
                    setMessage(getString(StringIds.errorEndsWithPoint))
                    setPositiveButton("OK") { dialog, which -> onAlertButtonClick(dialog, which) }
                }.show()
            }
            else -> {
                // The else branch runs only for text that is neither "---" nor ends with a point.
                val inputText = valueView!!.text.toString()
                if (inputMode == 9) {
                    if (!isValidWeight(inputText)) {
                        showAlert(getString(StringIds.vital_msg_input_err), getString(StringIds.weightValueError))
                        return
                    }
                } else if (inputMode == 12) {
                    if (!isValidHeight(inputText)) {
                        showAlert(getString(StringIds.vital_msg_input_err), getString(StringIds.heightValueError))
                        return
                    }
                } else {
                    // Modes other than 9 and 12 leave here without setting a result or closing the
                    // activity.
                    return
                }
                // Adds ".0" when the text has no point, so "175" is returned as "175.0" while
                // "62.5" is returned unchanged.
                retIntent.putExtra(
                    "DT",
                    if (inputText.indexOf(".") < 0) "$inputText.0" else inputText
                )
                // The result is set before finish, so it is in place by the time the activity
                // closes.
                setResult(Activity.RESULT_OK, retIntent)
                finish()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupViews runs after super.onCreate because its findViewById lookups need the content
        // view to be in place. The full-size window layout is applied after setupViews sets the
        // window gravity.
        setupViews()
        // ウィンドウ全体を画面サイズに合わせる
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sets RESULT_CANCELED after the parent's onDestroy has run.
        setResult(Activity.RESULT_CANCELED)
    }

    companion object
}
