/*
 * Shows one meal's nutrient breakdown from a JSON string passed in the launching Intent under
 * "selectSummary", and lets the user pick a portion: 25, 50, 100 or 200 percent, or a custom value
 * from ComNumInputDialog. onCreate parses the JSON into summary and fills every value view through
 * bindNutrientValue. It copies each raw string into the MealSearchHistoryDb recorder, then applies
 * the stored "percent" through scaleNutrients. Every portion change scales again from summary, so
 * the screen always shows the current portion while the recorder keeps the unscaled strings plus
 * the percent. saveResults saves the history row on a worker thread, copies the displayed texts
 * into AppState's pending fields and finishes with result code 3.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import app.meal.MealSearchHistoryDb

import device.FeatureFlags

import app.modes.AppVariantChecker

import java.math.BigDecimal
import java.math.RoundingMode

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.R
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog

import org.json.JSONException
import org.json.JSONObject

class MealNutrientsSummary : BottomNavResumeSubActivity() {

    /**
     * The helpers are private extensions on the activity declared inside the class, so they can
     * read the private summary field and call findViewById-filled views directly.
     */
    companion object {
        private val TAG = MealNutrientsSummary::class.java.simpleName

        /**
         * Reads one key of summary as a string and returns "" instead of throwing. A missing key
         * raises JSONException, and a null summary makes the !! raise NullPointerException; both
         * are logged. A JSON null value comes back from org.json as the text "null", which is why
         * every caller also tests for "null".
         */
        private fun MealNutrientsSummary.getJsonString(key: String): String {
            return try { summary!!.getString(key) } catch (e: Exception) {
                Log.d(TAG, e.message.toString()); ""
            }
        }

        // Shows the raw value (formatted to 1 or 2 decimals for mode 1/2) and clears the side label when there is no number.
        private fun MealNutrientsSummary.bindNutrientValue(
            tv: TextView, prefixView: TextView?, key: String, mode: Int
        ): String {
            val raw = getJsonString(key)
            if (raw.isNotEmpty() && raw != "-" && raw != "null") {
                // A trace value stays as the literal "Tr". scaleNutrients skips "Tr" too, so it
                // remains on screen at every portion.
                if (raw == "Tr") { prefixView?.text = ""; tv.text = raw }
                else {
                    // Set first so that mode 0, and any mode other than 1 or 2, shows the string
                    // as given.
                    tv.text = raw
                    if (mode == 1) tv.text = "%.1f".format(raw.toDouble())
                    else if (mode == 2) tv.text = "%.2f".format(raw.toDouble())
                }
            } else { prefixView?.text = ""; tv.text = "-" }
            // Empty, "-" and "null" are returned unchanged as well, so the recorder receives the
            // same marker the JSON had, while the screen shows "-".
            return raw
        }
    }

    /**
     * Collects this meal's raw strings during onCreate. saveHistoryInBackground later adds the
     * percent and a timestamp and saves it. Its nutrient values are never scaled.
     */
    private val recorder = MealSearchHistoryDb(this)
    /**
     * Last custom percentage, set either from a non-standard stored "percent" in onCreate or from
     * the dialog result. saveResults uses it whenever none of the four fixed buttons is checked.
     * The fixed buttons never reset it.
     */
    private var selectedPercent: Int = 0
    /**
     * summary is the parsed JSON and the single source every scaling reads from. Both stay null
     * when the Intent has no "selectSummary" extra.
     */
    private var summaryJson: String? = null
    private var summary: JSONObject? = null
    /**
     * Raw strings as returned by bindNutrientValue for the nutrients they name. Of these, only
     * menuName is read later, by saveResults, as the pending food name.
     */
    private var menuName = ""; private var calorie = ""
    private var protein = ""; private var lipid = ""
    private var carbohydrate = ""; private var availableCarbohydrate = ""
    private var fiber = ""; private var salt = ""
    private var vitaminA = ""; private var vitaminD = ""
    private var vitaminE = ""; private var vitaminB1 = ""
    private var vitaminB2 = ""; private var vitaminB6 = ""
    private var vitaminB12 = ""; private var vitaminC = ""
    private var potassium = ""; private var calcium = ""
    private var magnesium = ""; private var iron = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meal_nutrients_summary)
        // The back and expand listeners are attached before the early return below, so they work
        // even when no summary is passed.
        findViewById<TextView>(R.id.back_button).setOnClickListener { finish() }
        findViewById<android.widget.Button>(R.id.nutritional_composition_expand).setOnClickListener { onClick_nutritionalcomposition_expand(it) }

        // Without the extra, onCreate stops here: summary stays null, no values are filled, and
        // the save, custom and fixed portion buttons get no listeners. Malformed JSON makes the
        // JSONObject constructor throw JSONException, which is not caught here.
        summaryJson = intent.getStringExtra("selectSummary") ?: return
        Log.d(TAG, summaryJson!!); summary = JSONObject(summaryJson!!)

        // Store and menu names use mode 0 with no side view, so they show as given, or as "-" when
        // absent or null.
        recorder.setStoreName(bindNutrientValue(findViewById(R.id.meal_store), null, "store_name", 0))
        menuName = bindNutrientValue(findViewById(R.id.menu_name), null, "menu_name", 0).also {
            recorder.setMenuName(it)
        }
        // Read with getJsonString, so a missing key gives "" and the recorder stores "" as the
        // image URL.
        val imageUrl: String = getJsonString("image_url")
        recorder.setImageUrl(imageUrl)

        // Posted to the main looper, so the load runs on the main thread after onCreate returns
        // rather than inline. A null bitmap shows the no_image drawable.
        Handler(Looper.getMainLooper()).post {
            val bitmap: Bitmap? = MealSearch.loadBitmap(imageUrl)
            if(bitmap == null){
                val imageView: ImageView = findViewById(R.id.meal_image)
                imageView.setImageResource(R.drawable.no_image)
            }
            else {
                val imageView: ImageView = findViewById(R.id.meal_image)
                imageView.setImageBitmap(bitmap)
            }
        }

        // Each line shows one nutrient with a digit mode and stores its raw JSON string in the
        // recorder. The digits chosen here match the scale used for the same view in
        // scaleNutrients, so a value keeps its format when the portion changes. The JSON key can
        // differ from the view id: "kalium" feeds potassium_value, and "salt_amount" feeds
        // salt_value.
        calorie = bindNutrientValue(findViewById(R.id.calorie_value), findViewById(R.id.calorie_unit), "calorie", 0).also { recorder.setCalorie(it) }
        protein = bindNutrientValue(findViewById(R.id.protein_value), findViewById(R.id.protein_unit), "protein", 1).also { recorder.setProteins(it) }
        lipid = bindNutrientValue(findViewById(R.id.lipid_value), findViewById(R.id.lipid_unit), "lipid", 1).also { recorder.setLipid(it) }
        carbohydrate = bindNutrientValue(findViewById(R.id.carbohydrate_value), findViewById(R.id.carbohydrate_unit), "carbohydrate", 1).also { recorder.setCarb(it) }
        availableCarbohydrate = bindNutrientValue(findViewById(R.id.available_carbohydrate_value), findViewById(R.id.available_carbohydrate_unit), "available_carbohydrate", 1).also { recorder.setAvailableCarbo(it) }
        fiber = bindNutrientValue(findViewById(R.id.fiber_value), findViewById(R.id.fiber_unit), "fiber", 1).also { recorder.setFiber(it) }
        salt = bindNutrientValue(findViewById(R.id.salt_value), findViewById(R.id.salt_unit), "salt_amount", 2).also { recorder.setSaltAmount(it) }
        potassium = bindNutrientValue(findViewById(R.id.potassium_value), findViewById(R.id.potassium_unit), "kalium", 0).also { recorder.setPotassium(it) }
        calcium = bindNutrientValue(findViewById(R.id.calcium_value), findViewById(R.id.calcium_unit), "calcium", 0).also { recorder.setCalcium(it) }
        magnesium = bindNutrientValue(findViewById(R.id.magnesium_value), findViewById(R.id.magnesium_unit), "magnesium", 0).also { recorder.setMagnesium(it) }
        // Phosphorus, zinc, copper, selenium, molybdenum, folate, alcohol and the fatty acids go
        // only to the recorder and the screen. No field keeps them, and saveResults does not pass
        // them to AppState.
        recorder.setPhosphorus(bindNutrientValue(findViewById(R.id.phosphorus_value), findViewById(R.id.phosphorus_unit), "phosphorus", 0))
        iron = bindNutrientValue(findViewById(R.id.iron_value), findViewById(R.id.iron_unit), "iron", 1).also { recorder.setIron(it) }
        recorder.setZinc(bindNutrientValue(findViewById(R.id.zinc_value), findViewById(R.id.zinc_unit), "zinc", 1))
        recorder.setCopper(bindNutrientValue(findViewById(R.id.copper_value), findViewById(R.id.copper_unit), "copper", 2))
        recorder.setSelenium(bindNutrientValue(findViewById(R.id.selenium_value), findViewById(R.id.selenium_unit), "selenium", 0))
        recorder.setMolybdenum(bindNutrientValue(findViewById(R.id.molybdenum_value), findViewById(R.id.molybdenum_unit), "molybdenum", 0))
        vitaminA = bindNutrientValue(findViewById(R.id.vitamin_a_value), findViewById(R.id.vitamin_a_unit), "vitamin_a", 0).also { recorder.setVitaminA(it) }
        vitaminD = bindNutrientValue(findViewById(R.id.vitamin_d_value), findViewById(R.id.vitamin_d_unit), "vitamin_d", 1).also { recorder.setVitaminD(it) }
        vitaminE = bindNutrientValue(findViewById(R.id.vitamin_e_value), findViewById(R.id.vitamin_e_unit), "vitamin_e", 1).also { recorder.setVitaminE(it) }
        vitaminB1 = bindNutrientValue(findViewById(R.id.vitamin_b1_value), findViewById(R.id.vitamin_b1_unit), "vitamin_b1", 2).also { recorder.setVitaminB1(it) }
        vitaminB2 = bindNutrientValue(findViewById(R.id.vitamin_b2_value), findViewById(R.id.vitamin_b2_unit), "vitamin_b2", 2).also { recorder.setVitaminB2(it) }
        vitaminB6 = bindNutrientValue(findViewById(R.id.vitamin_b6_value), findViewById(R.id.vitamin_b6_unit), "vitamin_b6", 2).also { recorder.setVitaminB6(it) }
        vitaminB12 = bindNutrientValue(findViewById(R.id.vitamin_b12_value), findViewById(R.id.vitamin_b12_unit), "vitamin_b12", 1).also { recorder.setVitaminB12(it) }
        recorder.setFolicAcid(bindNutrientValue(findViewById(R.id.folate_value), findViewById(R.id.folate_unit), "folate", 0))
        vitaminC = bindNutrientValue(findViewById(R.id.vitamin_c_value), findViewById(R.id.vitamin_c_unit), "vitamin_c", 0).also { recorder.setVitaminC(it) }
        recorder.setAlcohols(bindNutrientValue(findViewById(R.id.alcohol_value), findViewById(R.id.alcohol_unit), "alcohol", 1))
        recorder.setN3FattyAcids(bindNutrientValue(findViewById(R.id.n3_fatty_acids_value), findViewById(R.id.n3_fatty_acids_unit), "n3_fatty_acid", 2))
        recorder.setN6FattyAcids(bindNutrientValue(findViewById(R.id.n6_fatty_acids_value), findViewById(R.id.n6_fatty_acids_unit), "n6_fatty_acid", 2))
        recorder.setSaturatedFattyAcids(bindNutrientValue(findViewById(R.id.saturated_fatty_acids_value), findViewById(R.id.saturated_fatty_acids_unit), "saturated_fat", 2))
        recorder.setCholesterol(bindNutrientValue(findViewById(R.id.cholesterol_value), findViewById(R.id.cholesterol_unit), "cholesterol", 0))
        recorder.setTransFattyAcids(bindNutrientValue(findViewById(R.id.trans_fatty_acids_value), findViewById(R.id.trans_fatty_acids_unit), "trans_fatty_acid", 2))

        // A JSON null arrives as "null" and a missing key as "", and both hide the header and its
        // rule line. In that case the body text is left as the layout has it, and the recorder
        // gets "".
        val description: String = getJsonString("description")
        val descriptionHeader: LinearLayout = findViewById(R.id.description_header)
        val descriptionHeaderLine: LinearLayout = findViewById(R.id.description_header_line)
        val descriptionBody: TextView = findViewById(R.id.description_body)
        if(description != "" && description != "null"){
            descriptionHeader.visibility = View.VISIBLE
            descriptionHeaderLine.visibility = View.VISIBLE
            descriptionBody.text = description
            recorder.setDescription(description)
        }else{
            descriptionHeader.visibility = View.GONE
            descriptionHeaderLine.visibility = View.GONE
            recorder.setDescription("")
        }

        // Same show-or-hide rule as the description. source_body is what Click_source later reads,
        // so it is filled only when a source exists.
        val sources: String = getJsonString("source_url")
        val sourceHeader: LinearLayout = findViewById(R.id.source_header)
        val sourceBody: TextView = findViewById(R.id.source_body)
        val sourceHeaderLine: LinearLayout = findViewById(R.id.source_header_line)
        if(sources != "" && sources != "null"){
            sourceHeader.visibility = View.VISIBLE
            sourceHeaderLine.visibility = View.VISIBLE
            sourceBody.text = sources
            recorder.setSourceUrl(sources)
        }else{
            sourceHeader.visibility = View.GONE
            sourceHeaderLine.visibility = View.GONE
            recorder.setSourceUrl("")
        }
        // Stored as a string, and "" when the key is missing.
        recorder.setMenuId(getJsonString("menu_id"))

        // Restores the portion saved with this summary. Each fixed value checks its button and
        // scales. Any other number, such as 150, becomes the custom button's label and scales by
        // 150 / 100.0 = 1.5. A missing or non-numeric "percent" is only logged, leaving the
        // layout's default check and the unscaled texts from bindNutrientValue.
        try {
            val percent = summary!!.getInt("percent")
            when(percent){
                25 -> {
                    findViewById<RadioButton>(R.id.percent_quarter).isChecked = true
                    scaleNutrients(0.25)}
                50 -> {
                    findViewById<RadioButton>(R.id.percent_half).isChecked = true
                    scaleNutrients(0.5)}
                // Scaling by 1.0 still rounds again: a mode-0 raw value "250.4", shown as "250.4"
                // by bindNutrientValue, ends as "250" here.
                100 -> {
                    findViewById<RadioButton>(R.id.percent_one).isChecked = true
                    scaleNutrients(1.0)}
                200 -> {
                    findViewById<RadioButton>(R.id.percent_two).isChecked = true
                    scaleNutrients(2.0)}
                else -> {
                    selectedPercent = percent
                    findViewById<RadioButton>(R.id.percent_custom).apply{
                        isChecked = true
                        text = getString(R.string.percent_custom_format, selectedPercent)
                    }
                    scaleNutrients(selectedPercent / 100.0)
                }
            }
        } catch (e: JSONException) {
            Log.d(TAG, e.message.toString())
        }

        // Opens the number dialog for a custom percentage, prefilled from the custom button's
        // text. The plain label gives 0, while a label such as "150%" gives 150 once the % signs
        // are removed. The button's text must be a String, and what remains must parse as Int. The
        // result returns through onActivityResult under request code 18.
        findViewById<Button>(R.id.percent_custom).setOnClickListener {
            val intent: Intent = Intent(this, ComNumInputDialog::class.java)
            val InputMode = 19
            intent.putExtra("InputMode", InputMode)
            intent.putExtra("Mode", 1)
            val radioPercentText: String? = findViewById<RadioButton>(R.id.percent_custom).text as String?
            val inputData: String? = if(radioPercentText == getString(R.string.percent_custom_label)) "0" else radioPercentText?.replace("%","")
            intent.putExtra("InputData", inputData?.toInt())
            startActivityForResult(intent, 18)
        }
        findViewById<Button>(R.id.save_button).setOnClickListener {
            saveResults()
        }
        // The fixed buttons scale the values immediately. Which percentage was chosen is read back
        // from the radio group only in saveResults.
        findViewById<Button>(R.id.percent_quarter).setOnClickListener { onBtnClick_quarter() }
        findViewById<Button>(R.id.percent_half).setOnClickListener { onBtnClick_half() }
        findViewById<Button>(R.id.percent_one).setOnClickListener { onBtnClick_one() }
        findViewById<Button>(R.id.percent_two).setOnClickListener { onBtnClick_two() }
    }

    override fun onResume() {
        super.onResume()
        // finish() only marks the activity to close, so the lines below still run in this call.
        if (!AppState.appStarted) { finish() }
        AppState.currentScreenCode = 12
        AdjustButton(this)
        val radioButtonCustom: RadioButton = findViewById(R.id.percent_custom)
        // Tapping the custom button checks it before the dialog returns. If no value was ever
        // chosen and its text is still the plain label, the screen falls back to 100 percent.
        // onActivityResult runs before onResume, so a chosen value has already relabelled the
        // button and is kept. summary is tested because onCreate may have returned early.
        if(radioButtonCustom.isChecked && radioButtonCustom.text == getString(R.string.percent_custom_label)){
            findViewById<RadioButton>(R.id.percent_one).isChecked = true
            if (summary != null) scaleNutrients(1.0)
        }
    }

    /**
     * Each fixed portion recomputes every value from summary. None of them touches
     * selectedPercent, so a custom value is remembered while a fixed button is checked.
     */
    private fun onBtnClick_one() { scaleNutrients(1.0) }
    private fun onBtnClick_two() { scaleNutrients(2.0) }
    private fun onBtnClick_half() { scaleNutrients(0.5) }
    private fun onBtnClick_quarter() { scaleNutrients(0.25) }

    /**
     * Always scales from the original strings in summary, never from the text on screen, so
     * choices do not compound: 50% then 200% gives twice the stored value, not the same. Each
     * product goes through Double.toString before BigDecimal and is rounded HALF_UP to the digits
     * of that field, e.g. "2.5" × 0.5 = 1.25 gives "1.3" at one digit, and "250" × 0.5 gives
     * "125". Empty, "-", "Tr", null or missing keys are skipped and keep the text set by
     * bindNutrientValue.
     */
    private fun scaleNutrients(multiply: Double){
        var bd: BigDecimal
        var strData: String? = ""
        strData = try { summary?.getString("calorie")} catch (e: Exception) {""}
        if(strData != "" && strData != "-" && strData != "Tr" && strData != "null" ) {
            bd = BigDecimal((strData!!.toDouble() * multiply).toString())
            // Zero digits, so "250" × 0.25 = 62.5 shows as "63".
            findViewById<TextView>(R.id.calorie_value).text = bd.setScale(0, RoundingMode.HALF_UP).toString()
        }

        var strData1: String? = ""
        strData1 = try { summary?.getString("protein")} catch (e: Exception) {""}
        if(strData1 != "" && strData1 != "-" && strData1 != "Tr" && strData1 != "null" ) {
            // Taking the Double's shortest string matters for HALF_UP. "2.3" × 0.5 prints as
            // "1.15" and rounds to "1.2", whereas the exact binary value just under 1.15 would
            // round to "1.1".
            bd = BigDecimal((strData1!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.protein_value).text = bd.setScale(1, RoundingMode.HALF_UP).toString()
        }

        var strData2: String? = ""
        strData2 = try { summary?.getString("lipid")} catch (e: Exception) {""}
        if(strData2 != "" && strData2 != "-" && strData2 != "Tr" && strData2 != "null" ) {
            bd = BigDecimal((strData2!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.lipid_value).text = bd.setScale(1, RoundingMode.HALF_UP).toString()
        }

        var strData3: String? = ""
        strData3 = try { summary?.getString("carbohydrate")} catch (e: Exception) {""}
        if(strData3 != "" && strData3 != "-" && strData3 != "Tr" && strData3 != "null" ) {
            bd = BigDecimal((strData3!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.carbohydrate_value).text = bd.setScale(1, RoundingMode.HALF_UP).toString()
        }

        var strData4: String? = ""
        strData4 = try { summary?.getString("available_carbohydrate")} catch (e: Exception) {""}
        if(strData4 != "" && strData4 != "-" && strData4 != "Tr" && strData4 != "null" ) {
            bd = BigDecimal((strData4!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.available_carbohydrate_value).text = bd.setScale(1, RoundingMode.HALF_UP).toString()
        }

        var strData5: String? = ""
        strData5 = try { summary?.getString("fiber")} catch (e: Exception) {""}
        if(strData5 != "" && strData5 != "-" && strData5 != "Tr" && strData5 != "null" ) {
            bd = BigDecimal((strData5!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.fiber_value).text = bd.setScale(1, RoundingMode.HALF_UP).toString()
        }

        var strData6: String? = ""
        strData6 = try { summary?.getString("salt_amount")} catch (e: Exception) {""}
        if(strData6 != "" && strData6 != "-" && strData6 != "Tr" && strData6 != "null" ) {
            bd = BigDecimal((strData6!!.toDouble() * multiply).toString())
            // Two digits, so "1.5" × 0.25 = 0.375 shows as "0.38".
            findViewById<TextView>(R.id.salt_value).text = bd.setScale(2, RoundingMode.HALF_UP).toString()
        }

        var strData7: String? = ""
        strData7 = try { summary?.getString("kalium")} catch (e: Exception) {""}
        if(strData7 != "" && strData7 != "-" && strData7 != "Tr" && strData7 != "null" ) {
            bd = BigDecimal((strData7!!.toDouble() * multiply).toString())
            // Read from "kalium" but written to potassium_value, the same view bindNutrientValue
            // filled from that key.
            findViewById<TextView>(R.id.potassium_value).text = bd.setScale(0, RoundingMode.HALF_UP).toString()
        }

        var strData8: String? = ""
        strData8 = try { summary?.getString("calcium")} catch (e: Exception) {""}
        if(strData8 != "" && strData8 != "-" && strData8 != "Tr" && strData8 != "null" ) {
            bd = BigDecimal((strData8!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.calcium_value).text = bd.setScale(0, RoundingMode.HALF_UP).toString()
        }

        var strData9: String? = ""
        strData9 = try { summary?.getString("magnesium")} catch (e: Exception) {""}
        if(strData9 != "" && strData9 != "-" && strData9 != "Tr" && strData9 != "null" ) {
            bd = BigDecimal((strData9!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.magnesium_value).text = bd.setScale(0, RoundingMode.HALF_UP).toString()
        }

        var strData10: String? = ""
        strData10 = try { summary?.getString("phosphorus")} catch (e: Exception) {""}
        if(strData10 != "" && strData10 != "-" && strData10 != "Tr" && strData10 != "null" ) {
            bd = BigDecimal((strData10!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.phosphorus_value).text = bd.setScale(0, RoundingMode.HALF_UP).toString()
        }

        var strData11: String? = ""
        strData11 = try { summary?.getString("iron")} catch (e: Exception) {""}
        if(strData11 != "" && strData11 != "-" && strData11 != "Tr" && strData11 != "null" ) {
            bd = BigDecimal((strData11!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.iron_value).text = bd.setScale(1, RoundingMode.HALF_UP).toString()
        }

        var strData12: String? = ""
        strData12 = try { summary?.getString("zinc")} catch (e: Exception) {""}
        if(strData12 != "" && strData12 != "-" && strData12 != "Tr" && strData12 != "null" ) {
            bd = BigDecimal((strData12!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.zinc_value).text = bd.setScale(1, RoundingMode.HALF_UP).toString()
        }

        var strData13: String? = ""
        strData13 = try { summary?.getString("copper")} catch (e: Exception) {""}
        if(strData13 != "" && strData13 != "-" && strData13 != "Tr" && strData13 != "null" ) {
            bd = BigDecimal((strData13!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.copper_value).text = bd.setScale(2, RoundingMode.HALF_UP).toString()
        }

        var strData14: String? = ""
        strData14 = try { summary?.getString("selenium")} catch (e: Exception) {""}
        if(strData14 != "" && strData14 != "-" && strData14 != "Tr" && strData14 != "null" ) {
            bd = BigDecimal((strData14!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.selenium_value).text = bd.setScale(0, RoundingMode.HALF_UP).toString()
        }

        var strData15: String? = ""
        strData15 = try { summary?.getString("molybdenum")} catch (e: Exception) {""}
        if(strData15 != "" && strData15 != "-" && strData15 != "Tr" && strData15 != "null" ) {
            bd = BigDecimal((strData15!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.molybdenum_value).text = bd.setScale(0, RoundingMode.HALF_UP).toString()
        }

        var strData16: String? = ""
        strData16 = try { summary?.getString("vitamin_a")} catch (e: Exception) {""}
        if(strData16 != "" && strData16 != "-" && strData16 != "Tr" && strData16 != "null" ) {
            bd = BigDecimal((strData16!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.vitamin_a_value).text = bd.setScale(0, RoundingMode.HALF_UP).toString()
        }

        var strData17: String? = ""
        strData17 = try { summary?.getString("vitamin_d")} catch (e: Exception) {""}
        if(strData17 != "" && strData17 != "-" && strData17 != "Tr" && strData17 != "null" ) {
            bd = BigDecimal((strData17!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.vitamin_d_value).text = bd.setScale(1, RoundingMode.HALF_UP).toString()
        }

        var strData18: String? = ""
        strData18 = try { summary?.getString("vitamin_e")} catch (e: Exception) {""}
        if(strData18 != "" && strData18 != "-" && strData18 != "Tr" && strData18 != "null" ) {
            bd = BigDecimal((strData18!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.vitamin_e_value).text = bd.setScale(1, RoundingMode.HALF_UP).toString()
        }

        var strData19: String? = ""
        strData19 = try { summary?.getString("vitamin_b1")} catch (e: Exception) {""}
        if(strData19 != "" && strData19 != "-" && strData19 != "Tr" && strData19 != "null" ) {
            bd = BigDecimal((strData19!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.vitamin_b1_value).text = bd.setScale(2, RoundingMode.HALF_UP).toString()
        }

        var strData20: String? = ""
        strData20 = try { summary?.getString("vitamin_b2")} catch (e: Exception) {""}
        if(strData20 != "" && strData20 != "-" && strData20 != "Tr" && strData20 != "null" ) {
            bd = BigDecimal((strData20!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.vitamin_b2_value).text = bd.setScale(2, RoundingMode.HALF_UP).toString()
        }

        var strData21: String? = ""
        strData21 = try { summary?.getString("vitamin_b6")} catch (e: Exception) {""}
        if(strData21 != "" && strData21 != "-" && strData21 != "Tr" && strData21 != "null" ) {
            bd = BigDecimal((strData21!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.vitamin_b6_value).text = bd.setScale(2, RoundingMode.HALF_UP).toString()
        }

        var strData22: String? = ""
        strData22 = try { summary?.getString("vitamin_b12")} catch (e: Exception) {""}
        if(strData22 != "" && strData22 != "-" && strData22 != "Tr" && strData22 != "null" ) {
            bd = BigDecimal((strData22!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.vitamin_b12_value).text = bd.setScale(1, RoundingMode.HALF_UP).toString()
        }

        var strData23: String? = ""
        strData23 = try { summary?.getString("folate")} catch (e: Exception) {""}
        if(strData23 != "" && strData23 != "-" && strData23 != "Tr" && strData23 != "null" ) {
            bd = BigDecimal((strData23!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.folate_value).text = bd.setScale(0, RoundingMode.HALF_UP).toString()
        }

        var strData24: String? = ""
        strData24 = try { summary?.getString("vitamin_c")} catch (e: Exception) {""}
        if(strData24 != "" && strData24 != "-" && strData24 != "Tr" && strData24 != "null" ) {
            bd = BigDecimal((strData24!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.vitamin_c_value).text = bd.setScale(0, RoundingMode.HALF_UP).toString()
        }

        var strData25: String? = ""
        strData25 = try { summary?.getString("alcohol")} catch (e: Exception) {""}
        if(strData25 != "" && strData25 != "-" && strData25 != "Tr" && strData25 != "null" ) {
            bd = BigDecimal((strData25!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.alcohol_value).text = bd.setScale(1, RoundingMode.HALF_UP).toString()
        }

        var strData26: String? = ""
        strData26 = try { summary?.getString("n3_fatty_acid")} catch (e: Exception) {""}
        if(strData26 != "" && strData26 != "-" && strData26 != "Tr" && strData26 != "null" ) {
            bd = BigDecimal((strData26!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.n3_fatty_acids_value).text = bd.setScale(2, RoundingMode.HALF_UP).toString()
        }

        var strData27: String? = ""
        strData27 = try { summary?.getString("n6_fatty_acid")} catch (e: Exception) {""}
        if(strData27 != "" && strData27 != "-" && strData27 != "Tr" && strData27 != "null" ) {
            bd = BigDecimal((strData27!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.n6_fatty_acids_value).text = bd.setScale(2, RoundingMode.HALF_UP).toString()
        }

        var strData28: String? = ""
        strData28 = try { summary?.getString("saturated_fat")} catch (e: Exception) {""}
        if(strData28 != "" && strData28 != "-" && strData28 != "Tr" && strData28 != "null" ) {
            bd = BigDecimal((strData28!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.saturated_fatty_acids_value).text = bd.setScale(2, RoundingMode.HALF_UP).toString()
        }

        var strData29: String? = ""
        strData29 = try { summary?.getString("cholesterol")} catch (e: Exception) {""}
        if(strData29 != "" && strData29 != "-" && strData29 != "Tr" && strData29 != "null" ) {
            bd = BigDecimal((strData29!!.toDouble() * multiply).toString())
            findViewById<TextView>(R.id.cholesterol_value).text = bd.setScale(0, RoundingMode.HALF_UP).toString()
        }

        var strData30: String? = ""
        strData30 = try { summary?.getString("trans_fatty_acid")} catch (e: Exception) {""}
        if(strData30 != "" && strData30 != "-" && strData30 != "Tr" && strData30 != "null" ) {
            // Same skip rule and digits as the trans fatty acid view in onCreate. The ?. followed
            // by !! yields the same result as the other fields' !! form.
            bd = BigDecimal((strData30?.toDouble()!! * multiply).toString())
            findViewById<TextView>(R.id.trans_fatty_acids_value).text = bd.setScale(2, RoundingMode.HALF_UP).toString()
        }
    }

    /**
     * True only when the whole string parses as a Double and has at most maxLength characters,
     * counting any dot or sign.
     */
    fun String.isValidValue(maxLength: Int): Boolean {
        return this.length <= maxLength && this.toDoubleOrNull() != null
    }

    private fun saveResults(){
        val radioGroup: RadioGroup = findViewById(R.id.percent_group)
        val checkedId = radioGroup.getCheckedRadioButtonId()
        // A checked custom button, or no checked button at all (id -1), falls through to
        // selectedPercent. That value is 0 unless a custom or non-standard stored percent was set.
        val percent = when(checkedId){
            R.id.percent_quarter -> 25
            R.id.percent_half -> 50
            R.id.percent_one -> 100
            R.id.percent_two -> 200
            else -> this.selectedPercent
        }
        // Started before the AppState copies and runs on its own thread, so finish() below does
        // not wait for the database write.
        saveHistoryInBackground(percent)

        AppState.pendingFoodName = this.menuName
        // Reads the displayed, already scaled text, not summary, so AppState gets the current
        // portion. Text that fails isValidValue is passed as "0". For example, "1250" passes the
        // 4-character limit, but "12500", "-" and "Tr" all become "0".
        val calorieText: String = findViewById<TextView>(R.id.calorie_value).text as String
        val calorie = if(calorieText.isValidValue(4)){
            calorieText
        }else{"0"}
        AppState.pendingCalorie = calorie

        // Carbohydrate, protein, lipid, fiber and salt allow six characters, such as "123.45".
        val carbohydrateText: String = findViewById<TextView>(R.id.carbohydrate_value).text as String
        val carbohydrate = if(carbohydrateText.isValidValue(6)){
            carbohydrateText
        }else{"0"}
        AppState.pendingCarbo = carbohydrate

        val proteinText: String = findViewById<TextView>(R.id.protein_value).text as String
        val protein = if(proteinText.isValidValue(6)){
            proteinText
        }else{"0"}
        AppState.pendingProtein = protein

        val lipidText: String = findViewById<TextView>(R.id.lipid_value).text as String
        val lipid = if(lipidText.isValidValue(6)){
            lipidText
        }else{"0"}
        AppState.pendingLipid = lipid

        val fiberText: String = findViewById<TextView>(R.id.fiber_value).text as String
        val fiber = if(fiberText.isValidValue(6)){
            fiberText
        }else{"0"}
        AppState.pendingFiber = fiber

        val saltText: String = findViewById<TextView>(R.id.salt_value).text as String
        val salt = if(saltText.isValidValue(6)){
            saltText
        }else{"0"}
        AppState.pendingSalt = salt

        // The remaining nutrients are copied only when this check passes; otherwise their AppState
        // fields keep whatever they held before. Limits vary per field: four characters for
        // vitamin C, calcium and magnesium, six for vitamin B6 and five for the rest.
        if(AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()){
            val availableCarbohydrateText: String = findViewById<TextView>(R.id.available_carbohydrate_value).text as String
            val available_carbohydrate = if(availableCarbohydrateText.isValidValue(6)){
                availableCarbohydrateText
            }else{"0"}
            // Available carbohydrate goes into pendingSugar.
            AppState.pendingSugar = available_carbohydrate

            val vitaminAText: String = findViewById<TextView>(R.id.vitamin_a_value).text as String
            val vitamin_a = if(vitaminAText.isValidValue(5)){
                vitaminAText
            }else{"0"}
            AppState.pendingVitaminA = vitamin_a

            val vitaminDText: String = findViewById<TextView>(R.id.vitamin_d_value).text as String
            val vitamin_d = if(vitaminDText.isValidValue(5)){
                vitaminDText
            }else{"0"}
            AppState.pendingVitaminD = vitamin_d

            val vitaminEText: String = findViewById<TextView>(R.id.vitamin_e_value).text as String
            val vitamin_e = if(vitaminEText.isValidValue(5)){
                vitaminEText
            }else{"0"}
            AppState.pendingVitaminE = vitamin_e

            val vitaminB1Text: String = findViewById<TextView>(R.id.vitamin_b1_value).text as String
            val vitamin_b1 = if(vitaminB1Text.isValidValue(5)){
                vitaminB1Text
            }else{"0"}
            AppState.pendingVitaminB1 = vitamin_b1

            val vitaminB2Text: String = findViewById<TextView>(R.id.vitamin_b2_value).text as String
            val vitamin_b2 = if(vitaminB2Text.isValidValue(5)){
                vitaminB2Text
            }else{"0"}
            AppState.pendingVitaminB2 = vitamin_b2

            val vitaminB6Text: String = findViewById<TextView>(R.id.vitamin_b6_value).text as String
            val vitamin_b6 = if(vitaminB6Text.isValidValue(6)){
                vitaminB6Text
            }else{"0"}
            AppState.pendingVitaminB6 = vitamin_b6

            val vitaminB12Text: String = findViewById<TextView>(R.id.vitamin_b12_value).text as String
            val vitamin_b12 = if(vitaminB12Text.isValidValue(5)){
                vitaminB12Text
            }else{"0"}
            AppState.pendingVitaminB12 = vitamin_b12

            val vitaminCText: String = findViewById<TextView>(R.id.vitamin_c_value).text as String
            val vitamin_c = if(vitaminCText.isValidValue(4)){
                vitaminCText
            }else{"0"}
            AppState.pendingVitaminC = vitamin_c

            val potassiumText: String = findViewById<TextView>(R.id.potassium_value).text as String
            val potassium = if(potassiumText.isValidValue(5)){
                potassiumText
            }else{"0"}
            AppState.pendingPotassium = potassium

            val calciumText: String = findViewById<TextView>(R.id.calcium_value).text as String
            val calcium = if(calciumText.isValidValue(4)){
                calciumText
            }else{"0"}
            AppState.pendingCalcium = calcium

            val magnesiumText: String = findViewById<TextView>(R.id.magnesium_value).text as String
            val magnesium = if(magnesiumText.isValidValue(4)){
                magnesiumText
            }else{"0"}
            AppState.pendingMagnesium = magnesium

            val ironText: String = findViewById<TextView>(R.id.iron_value).text as String
            val iron = if(ironText.isValidValue(5)){
                ironText
            }else{"0"}
            AppState.pendingIron = iron
        }
        // The launching screen gets result code 3 with no data Intent. The values travel through
        // AppState instead, and the history write may still be running.
        setResult(3)
        finish()
    }

    /**
     * Shows the detail block and hides the pressed button. Nothing in this class hides the block
     * again.
     */
    private fun onClick_nutritionalcomposition_expand(view: View) {
        findViewById<LinearLayout>(R.id.nutritional_composition_detail).visibility = View.VISIBLE
        view.visibility = View.GONE
    }

    /**
     * Opens the text of source_body with ACTION_VIEW. A source ending in ".pdf" is appended to the
     * viewer URL prefix first. Empty text does nothing. Any exception, including
     * ActivityNotFoundException when no app handles the URI, is swallowed. The view argument is
     * not used.
     */
    fun Click_source(view: View?) {
        try {
            val sources = findViewById<TextView>(R.id.source_body).text
            if (sources != "")
            {
                val uri = Uri.parse(
                    if (sources.endsWith(".pdf"))
                        "https://docs.google.com/viewer?url=" + sources
                    else
                        sources as String
                )
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        } catch (e: Exception) {
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode:Int, resultCode:Int, data: Intent?) {
        // Only the custom-percent dialog result is handled. A cancelled dialog changes nothing
        // here, and onResume then resets a custom button that still shows its plain label to 100
        // percent.
        if(requestCode == 18 && resultCode == RESULT_OK){
            // No "DT" extra means the dialog returned no number: the screen reverts to 100
            // percent, and the custom button gets its plain label back, which onResume treats as
            // unset. Otherwise "DT" is a percent, so "150" scales by 1.5 and sets selectedPercent
            // to 150. It must parse as Int for that second step.
            var ret = data?.getStringExtra("DT")

            val radioButtonCustomText = if(ret == null) {
                findViewById<RadioButton>(R.id.percent_one).isChecked = true
                this.scaleNutrients(1.0)
                getString(R.string.percent_custom_label)
            }else{
                this.scaleNutrients(ret.toDouble() / 100)
                this.selectedPercent = ret.toInt()
                getString(R.string.percent_custom_format, this.selectedPercent)
            }
            findViewById<RadioButton>(R.id.percent_custom).text = radioButtonCustomText
        }
    }

    /**
     * Sets the percent and timestamp on the recorder and saves it on a new plain thread. The
     * boolean result and any exception only reach the log, so the screen is not told whether the
     * row was written.
     */
    private fun saveHistoryInBackground(percent: Int) {
        Thread {
            try {
                recorder.setPercent(percent)
                recorder.setSyncKeyDatetime(AppState.currentTimestamp())
                val insertedHistory: Boolean = recorder.save()
                Log.d(TAG, "insert history result: $insertedHistory")
            } catch (e: Exception) {
                Log.e(TAG, e.message.toString())
            }
        }.start()
    }

}
