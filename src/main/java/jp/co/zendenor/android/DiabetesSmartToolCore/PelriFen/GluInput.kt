/*
 * Runs a numeric keypad screen where the user types a blood glucose value into a text label and
 * hands it back to the calling activity. The label starts as the placeholder "---". The digit,
 * clear and decimal point handlers edit that text, and the unit mode read from AppState decides
 * how many digits fit and whether the decimal key is shown. createInit looks up every view after
 * onCreate has set the layout, so the handlers rely on it having run first. Confirming parses the
 * text, blocks values above 50 in non-zero modes with a dialog, and otherwise returns the raw text
 * as the "GLUCOSE" extra.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.FloatUtils
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds

import helpers.AppInitializer

class GluInput : BottomNavActivity() {
    /**
     * Holds the value being typed and is the only state the handlers share; "---" means nothing
     * has been entered yet.
     */
    private lateinit var lblGlucoseDT: TextView
    private lateinit var btn1: Button
    private lateinit var btn2: Button
    private lateinit var btn3: Button
    private lateinit var btn4: Button
    private lateinit var btn5: Button
    private lateinit var btn6: Button
    private lateinit var btn7: Button
    private lateinit var btn8: Button
    private lateinit var btn9: Button
    private lateinit var btn0: Button
    private lateinit var btnClear: Button
    private lateinit var btnTen: Button
    private lateinit var btnInput: Button
    /**
     * A TextView rather than a Button; BtnBack_Click compares against it by identity.
     */
    private lateinit var btnCancel: TextView
    /**
     * Closes the screen only when the tap came from btnCancel. No result is set, so the caller
     * receives RESULT_CANCELED, and any exception is swallowed.
     */
    override fun BtnBack_Click(view: View) {
        try {
            if (view === btnCancel) {
                finish()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Resets to the placeholder, which BtnNum_Click and BtnTen_Click treat as an empty entry.
     */
    fun BtnClear_Click(view: View) {
        if (view === btnClear) {
            lblGlucoseDT.setText("---")
        }
    }

    fun BtnNum_Click(view: View) {
        try {
            // The placeholder is dropped before the length checks so its three characters don't
            // count as digits.
            if (lblGlucoseDT.getText().toString() == "---") {
                lblGlucoseDT.setText("")
            }
            // Mode 0 allows up to three digits, so "123" blocks a fourth.
            if (AppState.getGlucoseUnitKbn() == 0) {     //1000mode
                if (lblGlucoseDT.getText().toString().length >= 3) {
                    return
                }
            } else
            //100mode
            {
                // In other modes, without a point the integer part stops at two digits, so "12"
                // blocks a third. With a point, one decimal digit is allowed: for "12." the length
                // 3 minus index 2 gives 1, so "12.5" is accepted, and then 4 minus 2 gives 2, so
                // further digits are ignored.
                if (lblGlucoseDT.getText().toString().indexOf(".") == -1) {
                    if (lblGlucoseDT.getText().toString().length >= 2) {
                        return
                    }
                } else {
                    if (lblGlucoseDT.getText().toString().length - lblGlucoseDT.getText().toString().indexOf(".") >= 2) {
                        return
                    }
                }
            }
            // Appends the digit of whichever button was tapped; a view that matches none leaves
            // the text unchanged.
            if (view === btn1) {
                lblGlucoseDT.setText(lblGlucoseDT.getText().toString() + "1")
            }
            if (view === btn2) {
                lblGlucoseDT.setText(lblGlucoseDT.getText().toString() + "2")
            }
            if (view === btn3) {
                lblGlucoseDT.setText(lblGlucoseDT.getText().toString() + "3")
            }
            if (view === btn4) {
                lblGlucoseDT.setText(lblGlucoseDT.getText().toString() + "4")
            }
            if (view === btn5) {
                lblGlucoseDT.setText(lblGlucoseDT.getText().toString() + "5")
            }
            if (view === btn6) {
                lblGlucoseDT.setText(lblGlucoseDT.getText().toString() + "6")
            }
            if (view === btn7) {
                lblGlucoseDT.setText(lblGlucoseDT.getText().toString() + "7")
            }
            if (view === btn8) {
                lblGlucoseDT.setText(lblGlucoseDT.getText().toString() + "8")
            }
            if (view === btn9) {
                lblGlucoseDT.setText(lblGlucoseDT.getText().toString() + "9")
            }
            if (view === btn0) {
                lblGlucoseDT.setText(lblGlucoseDT.getText().toString() + "0")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Adds a decimal point at most once. From the placeholder it starts as "0." so the value never
     * begins with a bare point.
     */
    fun BtnTen_Click(view: View) {
        if (view === btnTen) {
            val s: String
            if ("---" == lblGlucoseDT.getText().toString()) {
                s = "0."
            } else {
                if (lblGlucoseDT.getText().toString().indexOf(".") != -1) {
                    return
                }
                s = lblGlucoseDT.getText().toString() + "."
            }
            lblGlucoseDT.setText(s)
        }
    }

    override fun createInit() {
        super.createInit()
        lblGlucoseDT = findViewById(ViewIds.lblGlucoseDT)
        lblGlucoseDT.setText("---")
        AppState.getGlucoseUnitKbn()
        val v = findViewById<View>(ViewIds.numKeypad)
        btn1 = v.findViewById<Button>(ViewIds.btn1)
        btn2 = v.findViewById<Button>(ViewIds.btn2)
        btn3 = v.findViewById<Button>(ViewIds.btn3)
        btn4 = v.findViewById<Button>(ViewIds.btn4)
        btn5 = v.findViewById<Button>(ViewIds.btn5)
        btn6 = v.findViewById<Button>(ViewIds.btn6)
        btn7 = v.findViewById<Button>(ViewIds.btn7)
        btn8 = v.findViewById<Button>(ViewIds.btn8)
        btn9 = v.findViewById<Button>(ViewIds.btn9)
        btn0 = v.findViewById<Button>(ViewIds.btn0)
        btnClear = v.findViewById<Button>(ViewIds.btnClear)
        btnTen = v.findViewById<Button>(ViewIds.btnTen)
        btnInput = findViewById(ViewIds.btnInput)
        btnCancel = findViewById(ViewIds.btnCancel)
        // Each branch applies the same two drawables; only the API used to apply them differs by
        // platform level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            btnInput.setBackgroundResource(DrawableIds.btnInputBackground)
            btnClear.setBackgroundResource(DrawableIds.btnClearBackground)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            btnInput.setBackground(this.getApplicationContext().getDrawable(DrawableIds.btnInputBackground))
            btnClear.setBackground(this.getApplicationContext().getDrawable(DrawableIds.btnClearBackground))
        } else {
            btnInput.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), DrawableIds.btnInputBackground))
            btnClear.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), DrawableIds.btnClearBackground))
        }
        // Mode 0 shows the integer unit label and hides the point key with INVISIBLE, which keeps
        // its place in the keypad layout. Other modes show the decimal unit label and the point
        // key.
        if (AppState.getGlucoseUnitKbn() == 0) {
            //1000mode
            (findViewById<View>(ViewIds.lblGlucoseUnit) as TextView).setText(StringIds.glucoseUnitInteger)
            findViewById<View>(ViewIds.numKeypad).setVisibility(View.VISIBLE)
            btnTen.setVisibility(View.INVISIBLE)
        } else  //通常モード
        {
            (findViewById<View>(ViewIds.lblGlucoseUnit) as TextView).setText(StringIds.glucoseUnitDecimal)
            findViewById<View>(ViewIds.numKeypad).setVisibility(View.VISIBLE)
            btnTen.setVisibility(View.VISIBLE)
        }
    }

    fun btnInput_Click(view: View?) {
        try {
            // With -1 as the fallback, text that can't be parsed does not exceed the limit checked
            // below.
            val inputGlu = FloatUtils.parseFloatOrDefault(lblGlucoseDT.getText().toString(), -1.0f)
            // Only non-zero modes have the upper limit of 50; values entered in mode 0 are not
            // range-checked here.
            if (AppState.getGlucoseUnitKbn() != 0 && inputGlu > 50.0f) {
                AlertDialogFactory.createAlertDialog(this)
                    .setTitle(getResources().getString(StringIds.glucoseLimitTitle))
                    .setMessage(getResources().getString(StringIds.glucoseLimitMessage))
                    .setPositiveButton("OK") { di, i ->
                        onOkClick(
                            di,
                            i
                        )
                    }
                    .show()
            } else {
                // Returns the text as displayed, not the parsed float, so the caller receives the
                // string itself.
                val intent = Intent()
                intent.putExtra("GLUCOSE", lblGlucoseDT.getText().toString())
                setResult(RESULT_OK, intent)
                finish()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Empty handler: confirming the warning leaves the activity open and the entry unchanged so
     * the user can correct it.
     */
    private fun onOkClick(di: DialogInterface?, i: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialization runs before the layout is set. createInit must follow setContentView
        // because its view lookups need the inflated layout.
        AppInitializer.initialize(this)
        setContentView(jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds.gluInput)
        //MAIN処理
        createInit()
    }
}
