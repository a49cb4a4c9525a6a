/*
 * Provides a screen where the user sets a basal metabolism value, either typed in, computed from
 * age, height and weight, or left at "0" in an automatic mode. onCreate binds the views and reads
 * sex and birth date from the default preferences, then CreateInit fills the radios, the age, a
 * default value and any saved value. The four input buttons open ComNumInputDialog, and
 * onActivityResult writes each picked value back into its field by request code. BtnInput_Click
 * saves the field and the mode through AppConstants.basalMetabolismPrefs, which CreateInit and
 * RadioButton_NotDo assign from the "BasalMetabolism" preferences file, so CreateInit must run
 * before a save.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CalorieInOut

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.preference.PreferenceManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds

/**
 * 基礎代謝設定画面
 */
class CalorieInOutBasalMetabolism : DateTimeInputActivity() {

    /**
     * Request code for the weight dialog. Its value 0 must differ from the age, height and
     * metabolism codes 1, 2 and 3.
     */
    private var weightRequestCode: Int = 0

    private lateinit var weightInput: EditText          // 体重
    private lateinit var ageInput: EditText             // 年齢
    private lateinit var heightInput: EditText          // 身長
    private lateinit var basalMetabolismInput: EditText // 基礎代謝
    /**
     * Shown in manual mode. Set to GONE whenever automatic mode is chosen or restored.
     */
    private lateinit var inputLayout: LinearLayout
    private lateinit var maleRadio: RadioButton         // 男
    private lateinit var femaleRadio: RadioButton       // 女
    /**
     * Automatic-mode radio. BtnInput_Click saves its checked state under "radiobtndo", and
     * CreateInit reads that key back.
     */
    private lateinit var doRadio: RadioButton
    private lateinit var notDoRadio: RadioButton

    /**
     * Default preferences holding the user profile. This is a different store from the
     * "BasalMetabolism" file used for the saved value.
     */
    private lateinit var prefs: SharedPreferences

    /**
     * Only 2 selects the female default of 1000. Values 0 and 1 both give 1500.
     */
    private var sex: Int = 0 // 0:指定なし 1:男性 2:女性

    private val ageRequestCode: Int = 1

    private val heightRequestCode: Int = 2

    private val metabolismRequestCode: Int = 3

    /**
     * Expected in yyyyMMdd form. When it is empty or in another form, the parse fails and the age
     * stays blank.
     */
    private var birthDate: String = ""

    /**
     * 年齢入力ボタン
     * @param source
     */
    fun BtnInputAge_Click(source: View) {
        try {
            // The four input buttons differ only in the InputMode extra and the request code. The
            // request code decides which field onActivityResult fills with the returned "DT"
            // value.
            val intent = Intent(this@CalorieInOutBasalMetabolism, ComNumInputDialog::class.java)
            intent.putExtra("InputMode", 20)
            intent.putExtra("TabMode", 2)
            intent.putExtra("Mode", 1)
            this.startActivityForResult(intent, ageRequestCode)

        } catch (ex: Exception) {
            // 例外は無視する
        }
    }

    /**
     * 身長入力ボタン
     * @param source
     */
    fun BtnInputHeight_Click(source: View) {
        try {
            val intent = Intent(this@CalorieInOutBasalMetabolism, ComNumInputDialog::class.java)
            intent.putExtra("InputMode", 21)
            intent.putExtra("TabMode", 2)
            intent.putExtra("Mode", 1)
            this.startActivityForResult(intent, heightRequestCode)
        } catch (ex: Exception) {
            // 例外は無視する
        }
    }


    /**
     * 基礎代謝入力ボタン
     * @param source
     */
    fun BtnInputMetabo_Click(source: View) {
        try {
            val intent = Intent(this@CalorieInOutBasalMetabolism, ComNumInputDialog::class.java)
            intent.putExtra("InputMode", 22)
            intent.putExtra("TabMode", 2)
            intent.putExtra("Mode", 1)
            this.startActivityForResult(intent, metabolismRequestCode)
        } catch (ex: Exception) {
            // 例外は無視する
        }
    }

    /**
     * 体重入力ボタン
     * @param source
     */
    fun BtnInputWeight_Click(source: View) {
        try {
            val intent = Intent(this@CalorieInOutBasalMetabolism, ComNumInputDialog::class.java)
            intent.putExtra("InputMode", 9)
            intent.putExtra("TabMode", 2)
            intent.putExtra("Mode", 1)
            this.startActivityForResult(intent, weightRequestCode)
        } catch (ex: Exception) {
            // 例外は無視する
        }

    }

    /**
     * 記録設定
     * @param view
     */
    fun BtnInput_Click(view: View) {
        // A non-empty field is always saved as text, with no numeric check. In automatic mode the
        // field holds "0", so "0" is stored. The second apply on the same editor commits the
        // "radiobtndo" flag as well.
        try {
            var alert: AlertDialog.Builder
            if (basalMetabolismInput.text.toString() != "") {
                val editor = AppConstants.basalMetabolismPrefs.edit()

                editor.putString("basalMetabolism", basalMetabolismInput.text.toString())
                editor.apply()

                if (doRadio.isChecked) {
                    editor.putBoolean("radiobtndo", true)
                } else {
                    editor.putBoolean("radiobtndo", false)
                }
                editor.apply()

                alert = AlertDialog.Builder(this)
                    .setTitle(StringIds.savedTitle)
                    .setMessage(StringIds.savedMessage)
                    .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, id ->
                    })
            } else {
                alert = AlertDialog.Builder(this)
                    .setTitle(StringIds.inputErrorTitle)
                    .setMessage(StringIds.basalMetabolismEmptyMessage)
                    .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, id ->
                    })
            }
            // The dialog cannot be dismissed by touching outside it, so the user must press OK.
            alert.show().setCanceledOnTouchOutside(false)
        } catch (ex: Exception) {
            // 例外は無視する
        }
    }

    /**
     *  計算ボタン
     */
    fun Btn_Click_CalcMetabo(view: View) {
        // Reading does not stop after the empty-input dialog. An empty field then makes toFloat
        // throw, the catch swallows it, and the metabolism field keeps its previous text.
        try {
            val ageStr = ageInput.text.toString()
            val weightStr = weightInput.text.toString()
            val heightStr = heightInput.text.toString()

            // 基礎代謝計算
            if (ageStr == "" || weightStr == "" || heightStr == "") {
                AlertDialog.Builder(this)
                    .setTitle(StringIds.inputErrorTitle)
                    .setMessage(StringIds.calcInputEmptyMessage)
                    .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, id ->
                    }).show().setCanceledOnTouchOutside(
                        false
                    )
            }

            val weightFactor: Float
            val heightFactor: Float
            val ageFactor: Float

            // The branch follows the female radio directly, not the sex field. When neither radio
            // is checked, the male coefficients are used.
            if (femaleRadio.isChecked) {
                weightFactor = 9.247f
                heightFactor = 3.098f
                ageFactor = 4.330f

                // Example for weight 60, height 160 and age 30: 554.82 + 495.68 - 129.9 + 447.593
                // = 1368.193. Adding 0.5 gives 1368.693, which toInt truncates to 1368, so
                // positive results round to the nearest integer.
                basalMetabolismInput.setText(
                    (((weightStr.toFloat() * weightFactor) + (heightStr.toFloat() * heightFactor) - (ageStr.toFloat() * ageFactor) + 447.593F + 0.5F).toInt()).toString()
                )
            } else {
                weightFactor = 13.397f
                heightFactor = 4.799f
                ageFactor = 5.677f

                // Example for weight 70, height 170 and age 40: 937.79 + 815.83 - 227.08 + 88.362
                // = 1614.902. Adding 0.5 gives 1615.402, which truncates to 1615.
                basalMetabolismInput.setText(
                    (((weightStr.toFloat() * weightFactor) + (heightStr.toFloat() * heightFactor) - (ageStr.toFloat() * ageFactor) + 88.362F + 0.5F).toInt()).toString()
                )
            }
        } catch (ex: Exception) {
            // 例外は無視する
        }
    }

    @SuppressLint("SetTextI18n")
    override fun CreateInit() {
        // Runs from onCreate after every view is bound and sex and birthDate are read. The
        // lateinit fields must be set before this point.
        super.CreateInit()

        try {
            if (this.sex == 1) {
                maleRadio.isChecked = true
                femaleRadio.isChecked = false
            } else if (this.sex == 2) {
                maleRadio.isChecked = false
                femaleRadio.isChecked = true
            } else {
                maleRadio.isChecked = false
                femaleRadio.isChecked = false
            }

            // Only the age depends on this parse. If the stored birth date is not in yyyyMMdd
            // form, the age is left empty and the defaults, the saved value and the mode setup
            // still run.
            val aDate = try {
                SimpleDateFormat("yyyyMMdd").parse(this.birthDate)
            } catch (ex: Exception) {
                null
            }
            val nDate = Date() //今日
            var age : Int? = null //年齢
            if (aDate != null)
                // An age is only filled in when the parse gives a date.
                age = calculateAge(aDate,nDate)

            ageInput.setText(age?.toString() ?: "")

            // This sex-based default is shown only when no saved value replaces it below.
            if (this.sex == 2) {
                basalMetabolismInput.setText("1000")
            } else {
                basalMetabolismInput.setText("1500")
            }
            basalMetabolismInput.isEnabled = true
            // Assigns the shared preferences handle that BtnInput_Click later writes through.
            AppConstants.basalMetabolismPrefs = getSharedPreferences(
                "BasalMetabolism",
                MODE_PRIVATE
            )

            // A saved value overrides the default. If the saved mode was automatic, the field is
            // then forced to "0" and disabled, which matches what was stored.
            if (AppConstants.basalMetabolismPrefs.getString("basalMetabolism", "") != "") {
                basalMetabolismInput.setText(
                    AppConstants.basalMetabolismPrefs.getString(
                        "basalMetabolism",
                        ""
                    )
                )

                if (AppConstants.basalMetabolismPrefs.getBoolean("radiobtndo", false)) {
                    inputLayout.visibility = View.GONE
                    doRadio.isChecked = true
                    notDoRadio.isChecked = false
                    basalMetabolismInput.setText("0")
                    basalMetabolismInput.isEnabled = false
                }
            } else {
                // Runs only when nothing is saved yet. Automatic mode starts on if the Google Fit
                // display preference is 1 and ComFunc.CheckGoogleFitSync passes, or if the Fitbit
                // display preference is 1. Nothing is written to storage here.
                val pref = PreferenceManager.getDefaultSharedPreferences(this) // 設定値を取得
                if ((pref.getInt("PrefActivityWalkmeterGooglefitDisp", 0) == 1 && ComFunc.CheckGoogleFitSync(this))
                    || pref.getInt("PrefActivityWalkmeterFitbitDisp", 0) == 1
                ) {
                    inputLayout.visibility = View.GONE
                    doRadio.isChecked = true
                    notDoRadio.isChecked = false
                    basalMetabolismInput.setText("0")
                    basalMetabolismInput.isEnabled = false
                }
            }
        } catch (ex: Exception) {
            // 例外は無視する
        }
    }

    /**
     * 自動で計算するラジオボタン
     * @param view
     */
    fun RadioButton_Do(view: View) {
        // Changes only the screen. The automatic mode is stored only when BtnInput_Click runs.
        try {
            // 計算ボタン無効
            inputLayout.visibility = View.GONE
            basalMetabolismInput.setText("0")
            basalMetabolismInput.isEnabled = false
        } catch (ex: Exception) {
            // 例外は無視する
        }
    }

    /**
     * 性別ラジオボタン
     * 女性
     * @param view
     */
    fun RadioButton_Female(view: View) {
        try {
            // Only sets the field, which the 1000/1500 default in RadioButton_NotDo reads. The
            // calculation checks femaleRadio itself.
            this.sex = 2
        } catch (ex: Exception) {
            // 例外は無視する
        }
    }

    /**
     * 性別ラジオボタン
     * 男
     * @param view
     */
    fun RadioButton_Male(view: View) {
        try {
            this.sex = 1
        } catch (ex: Exception) {
            // 例外は無視する
        }
    }

    /**
     * 自動では計算しないラジオボタン
     * @param view
     */
    @SuppressLint("SetTextI18n")
    fun RadioButton_NotDo(view: View) {
        // Restores the sex-based default, then the saved value if there is one. A value saved in
        // automatic mode is "0", so the field comes back as "0" but enabled.
        try {
            inputLayout.visibility = View.VISIBLE

            if (this.sex == 2) {
                basalMetabolismInput.setText("1000")
            } else {
                basalMetabolismInput.setText("1500")
            }

            AppConstants.basalMetabolismPrefs = getSharedPreferences(
                "BasalMetabolism",
                MODE_PRIVATE
            )

            if (AppConstants.basalMetabolismPrefs.getString("basalMetabolism", "") != "") {
                basalMetabolismInput.setText(
                    AppConstants.basalMetabolismPrefs.getString(
                        "basalMetabolism",
                        ""
                    )
                )
            }
            basalMetabolismInput.isEnabled = true
        } catch (ex: Exception) {
            // 例外は無視する
        }
    }

    /**
     * 年齢計算の処理
     * @param birth
     * @param now
     * @return age
     */
    fun calculateAge(birth: Date, now: Date): Int {
        // Returns whole years between the two dates, or 0 when birth is after now.
        val born = Calendar.getInstance()
        val current = Calendar.getInstance()
        born.time = birth
        current.time = now
        if (current.compareTo(born)<0){
            return 0
        }

        // The year difference is reduced by one when the birthday has not come yet this year. For
        // example, same month but the current day is one earlier gives one year less. Because &&
        // binds tighter than ||, the test means "earlier month, or same month with an earlier
        // day".
        var age = current[Calendar.YEAR] - born[Calendar.YEAR]
        if (current[Calendar.MONTH] < born[Calendar.MONTH] || current[Calendar.MONTH] == born[Calendar.MONTH]
            && current[Calendar.DAY_OF_MONTH] < born[Calendar.DAY_OF_MONTH]
        ) --age
        return age
    }

    //ActivityのonActivityResultメソッドをoverride
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // The four request codes (0 to 3) must stay distinct, because this dispatch relies on
            // them. The picked value comes back under "DT". An OK result with no intent or no
            // extras makes the !! throw; a cancel may bring no intent at all.
            requestCode == weightRequestCode && resultCode == Activity.RESULT_OK -> {
                val bundle : Bundle = data!!.extras!!
                weightInput.setText(bundle.getString("DT"))
            }
            requestCode == heightRequestCode && resultCode == Activity.RESULT_OK -> {
                val bundle : Bundle = data!!.extras!!
                heightInput.setText(bundle.getString("DT"))
            }
            requestCode == ageRequestCode && resultCode == Activity.RESULT_OK -> {
                val bundle : Bundle = data!!.extras!!
                ageInput.setText(bundle.getString("DT"))
            }
            requestCode == metabolismRequestCode && resultCode == Activity.RESULT_OK -> {
                val bundle : Bundle = data!!.extras!!
                basalMetabolismInput.setText(bundle.getString("DT"))
            }
            else -> {
                // Cancelled results and every other request code go to the superclass, which
                // handles its own requests.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * setContentView and the findViewById calls must come before CreateInit, because it uses every
     * lateinit view field.
     */
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_calorie_in_out_basal_metabolism)

        this.weightInput = findViewById<EditText>(ViewIds.Weight)
        this.ageInput = findViewById<EditText>(ViewIds.EditAge)
        this.heightInput = findViewById<EditText>(ViewIds.Height)
        this.basalMetabolismInput = findViewById<EditText>(ViewIds.EditBasalMetabolism)
        this.inputLayout = findViewById<LinearLayout>(ViewIds.InputLayout)
        this.maleRadio = findViewById<RadioButton>(ViewIds.Male)
        this.femaleRadio = findViewById<RadioButton>(ViewIds.Female)
        this.doRadio = findViewById<RadioButton>(ViewIds.BtnDo)
        this.notDoRadio = findViewById<RadioButton>(ViewIds.BtnNotDo)

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Defaults to 0 (not specified) when the profile has no sex stored.
        this.sex = this.prefs.getInt("SmartOneHealthUserPrefSeibetu", 0)
        // toString turns a null result into the text "null", which fails the yyyyMMdd parse and
        // leaves the age empty.
        this.birthDate = this.prefs.getString("SmartOneHealthUserPrefBirth", "").toString()

        CreateInit()

    }

    /**
     * Both lifecycle overrides only call the superclass. Nothing is reloaded on resume, so the
     * screen keeps the values set in onCreate and by later input.
     */
    override fun onResume(){
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

}
