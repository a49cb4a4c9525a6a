/*
 * Shows and edits the user's activity-graph display mode, gender, height and weight on one
 * settings screen. onCreate sets the layout and preferences, opens the meta and main databases
 * through initDatabases, then CreateInit binds the rows and fills their texts from
 * SharedPreferences and SettingRecord keys. Taps reach Button_Click, which opens a single-choice
 * AlertDialog for graph mode or gender, or launches I6HRCComNumInputDialog for height or weight.
 * Dialog choices are saved directly, while numeric input returns through onActivityResult, which
 * shows the value and then inserts or updates the matching KEY_* record with a yyyyMMddHHmmssSSS
 * timestamp. Both dialogs share selectedItem as their pending choice.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.ble2.Gender
import app.db.MetaSetting
import app.db.MetaSettingHelper
import app.db.SettingRecord
import app.db.SubOpenHelper
import glucose.AppLog
import java.text.SimpleDateFormat
import java.util.Calendar
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * Row layouts are the click targets compared by identity in Button_Click, and the TextViews beside
 * them show the current values; all are null until CreateInit runs.
 */
class I6HRCSettingActivityTypeSelect : BaseActivity4() {
    private var prefs: SharedPreferences? = null
    private var activityGraphLayout: LinearLayout? = null
    private var genderLayout: LinearLayout? = null
    private var heightLayout: LinearLayout? = null
    private var weightLayout: LinearLayout? = null

    private var activityGraphText: TextView? = null
    private var genderText: TextView? = null
    private var heightText: TextView? = null
    private var weightText: TextView? = null
    /**
     * Holds the display string of the choice currently checked in whichever dialog is open, not a
     * stored code; each dialog resets it when opened and reads it on OK.
     */
    private var selectedItem: String? = null

    /**
     * Initialisation errors are caught and logged here, so onCreate always goes on to CreateInit
     * even if the databases failed to open.
     */
    private fun initDatabases() {
        try {
            AppLog.log("Onyx DBInit()")

            // メタ情報DB
            AppState.metaHelper = MetaSettingHelper(applicationContext, "db_DiabetesSmartTool_meta", 7)
            AppState.metaDb = AppState.metaHelper.writableDatabase

            AppState.dataDirPath = AppState.getSdDbDir(packageName)
            val setting = MetaSetting()
            setting.loadFromDb()

            // The main database goes under AppState.dataDirPath only when the meta setting
            // dataSaveKbn is 2; otherwise an empty path is passed. That is why the meta database
            // must be opened and read before the main helper is built.
            val dbPath = if (setting.dataSaveKbn == 2) AppState.dataDirPath + "/" else ""

            // メインDB
            AppState.subHelper = SubOpenHelper(applicationContext, "db_DiabetesSmartTool", 51, dbPath)
            AppState.mainDb = AppState.subHelper.writableDatabase

            // AppState用初期化
            if (AppState.appContext == null) {
                AppState.appContext = applicationContext
                AppConstants.packageName = applicationContext.packageName
            }
            if (AppLog.appContext == null) {
                AppLog.appContext = applicationContext
            }
        } catch (e1: Exception) {
            // Failures are only logged, so AppState.mainDb may stay unset and later reads and
            // writes go through Button_Click's catch.
            AppLog.log("!! ERR Onyx DBInit()" + e1.message)
        }
    }

    /*
     * 身長ダイアログ表示
     * @param    defalut_val デフォルト値
     */
    private fun showHeightInput(defalut_val: String) {
        // Height and weight launches differ only in InputMode and request code; the entered value
        // comes back in onActivityResult under HEIGHT_REQUEST_CODE, and any launch exception is
        // swallowed.
        try {
            val intent = Intent(this, I6HRCComNumInputDialog::class.java)
            intent.putExtra("InputMode", 12)
            intent.putExtra("TabMode", 2)
            intent.putExtra("Mode", 1)
            intent.putExtra("DEFAULT_VALUE", defalut_val)
            this.startActivityForResult(intent, HEIGHT_REQUEST_CODE)
        } catch (e: Exception) {
            // MUST NOP
        }
    }

    /*
     * 体重ダイアログ表示
     * @param    defalut_val デフォルト値
     */
    private fun showWeightInput(defalut_val: String) {
        // Same launch as showHeightInput but with InputMode 9, answered under WEIGHT_REQUEST_CODE.
        try {
            val intent = Intent(this, I6HRCComNumInputDialog::class.java)
            intent.putExtra("InputMode", 9)
            intent.putExtra("TabMode", 2)
            intent.putExtra("Mode", 1)
            intent.putExtra("DEFAULT_VALUE", defalut_val)
            this.startActivityForResult(intent, WEIGHT_REQUEST_CODE)
        } catch (e: Exception) {
            // MUST NOP
        }
    }

    /*
     * 性別出力
     */
    private fun updateGenderText(gender: String?) {
        // A code matching none of the three Gender values leaves the text as it was.
        if (gender == Gender.MALE.code) {
            genderText?.text = getString(StringIds.sexMale)
        } else if (gender == Gender.FEMALE.code) {
            genderText?.text = getString(StringIds.sexFemale)
        } else if (gender == Gender.UNKNOWN.code) {
            genderText?.text = getString(StringIds.genderUnset)
        }
    }

    /*
     * 性別選択ダイアログ表示
     */
    private fun showGenderDialog(genderStrage: String?) {
        try {
            // If genderStrage matches no Gender code, the preselection stays UNKNOWN and
            // selectedItem keeps whatever value the previous dialog left in it.
            var checkNum = Gender.UNKNOWN.code
            val stringGender = arrayOf<CharSequence>(
                    resources.getString(StringIds.sexMale),
                    resources.getString(StringIds.sexFemale),
                    resources.getString(StringIds.genderUnset))
            if (genderStrage == Gender.MALE.code) {
                selectedItem = getString(StringIds.sexMale)
                checkNum = Gender.MALE.code
            } else if (genderStrage == Gender.FEMALE.code) {
                selectedItem = getString(StringIds.sexFemale)
                checkNum = Gender.FEMALE.code
            } else if (genderStrage == Gender.UNKNOWN.code) {
                selectedItem = getString(StringIds.genderUnset)
                checkNum = Gender.UNKNOWN.code
            }
            // This assigns the activity's own title property as well as supplying the dialog
            // title.
            title = getString(StringIds.genderTitle)
            AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(title)
                    .setSingleChoiceItems(stringGender, checkNum.toInt()) { dialog, which -> selectedItem = stringGender[which].toString() }
                    .setPositiveButton(StringIds.dialogOk) { dialog, which ->
                        var resultGender: Gender
                        // The choice is mapped back by comparing display strings, and anything not
                        // male or female is saved as UNKNOWN.
                        if (selectedItem == getString(StringIds.sexMale)) {
                            resultGender = Gender.MALE
                        } else if (selectedItem == getString(StringIds.sexFemale)) {
                            resultGender = Gender.FEMALE
                        } else {
                            resultGender = Gender.UNKNOWN
                        }
                        val dtTmnow = Calendar.getInstance()
                        val sdf = SimpleDateFormat("yyyyMMddHHmmssSSS")
                        val date = sdf.format(dtTmnow.time)
                        val setting = SettingRecord()
                        setting.setKey("KEY_GENDER")
                        setting.setValue(resultGender.code)
                        setting.setDate(date.toString() + "")
                        val db = AppState.mainDb
                        // Upsert on KEY_GENDER: the first save inserts a row and later saves
                        // update it; the screen text is refreshed only after the write.
                        if (!setting.exists(db, "KEY_GENDER")) {
                            setting.insert(db)
                        } else {
                            setting.update(db)
                        }
                        updateGenderText(resultGender.code)
                    }
                    .setNegativeButton(StringIds.dialogCancel) { dialog, which -> }
                    .show()
        } catch (e: Exception) {
            // MUST NOP
        }
    }

    /*
     * 活動量グラフ表示モードを画面に反映する
     */
    private fun setActivityGraphMode() {
        // A missing preference reads as 0, which shows by-time; if prefs is null the comparison is
        // false and by-period is shown.
        val isActivityGraphTimeModeChecked = prefs?.getInt("PrefActivityDisp2", 0) == 0
        if (isActivityGraphTimeModeChecked) {
            if (activityGraphText == null) return
            activityGraphText!!.text = getString(StringIds.activityGraphByTime)
        } else {
            if (activityGraphText == null) return
            activityGraphText!!.text = getString(StringIds.activityGraphByPeriod)
        }
    }

    /**
     * 活動量グラフ表示モードを切り替える。
     */
    private fun updateActivityGraphMode(prefActivityDisp2: Int) {
        // Opens the mode chooser preselected from the stored PrefActivityDisp2, where 0 means
        // by-time and any other value means by-period.
        try {
            val checkNum: Int
            val stringGraph = arrayOf<CharSequence>(
                    resources.getString(StringIds.activityGraphByTime),
                    resources.getString(StringIds.activityGraphByPeriod)
            )
            if (prefActivityDisp2 == 0) {
                selectedItem = getString(StringIds.activityGraphByTime)
                checkNum = 0
            } else {
                selectedItem = getString(StringIds.activityGraphByPeriod)
                checkNum = 1
            }
            val graphTitle = getString(StringIds.activityGraphModeTitle)
            AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(graphTitle)
                    .setSingleChoiceItems(stringGraph, checkNum) { dialog, which -> selectedItem = stringGraph[which].toString() }
                    .setPositiveButton(StringIds.dialogOk) { dialog, which ->
                        var isActivityGraphEveryHour = false
                        // Any choice other than the by-time label stores PrefActivityDisp2 as 1,
                        // so only two values are ever written here.
                        if (selectedItem != getString(StringIds.activityGraphByTime)) {
                            isActivityGraphEveryHour = true
                        }
                        val editor = prefs?.edit()
                        // PrefActivityDisp is forced to 1 on every OK, whichever mode is chosen.
                        editor?.putInt("PrefActivityDisp", 1)
                        editor?.putInt("PrefActivityDisp2", if (isActivityGraphEveryHour) 1 else 0)
                        editor?.apply()
                        // Re-reads the preference just written so the row text matches the saved
                        // mode.
                        setActivityGraphMode()
                    }
                    .setNegativeButton(StringIds.dialogCancel) { dialog, which -> }
                    .show()
        } catch (e: Exception) {
            // Unlike the other handlers, a failure here is logged and closes the screen.
            AppState.logError("SettingActivityTypeSelect updateActivityGraphMode err. " + e.message)
            finish()
        }
    }

    /**
     * 戻るボタン
     * @param v ボタン
     */
    fun BtnBack_Click(v: View?) {
        finish()
    }

    /**
     * The row layouts must already be bound by CreateInit, because a click is routed by comparing
     * the view's identity with each stored layout; exceptions from loading or launching are
     * swallowed.
     */
    fun Button_Click(v: View) {
        try {
            if (v === activityGraphLayout) {
                updateActivityGraphMode(prefs!!.getInt("PrefActivityDisp2", 0))
            }
            if (v === genderLayout) {
                val setting = SettingRecord()
                setting.load("KEY_GENDER")
                var value = setting.value
                // A gender that was never saved opens the dialog with UNKNOWN preselected.
                if (value == null) {
                    value = Gender.UNKNOWN.code
                }
                showGenderDialog(value)
            }
            if (v === heightLayout) {
                var heightValue: String?
                //身長
                var setting = SettingRecord()
                setting.load("KEY_HEIGHT")
                heightValue = setting.value
                // Without a saved height the default follows the saved gender: male or unset gives
                // DEFAULT_HEIGHT_MALE, and only female gives DEFAULT_HEIGHT_FEMALE; for example,
                // no KEY_HEIGHT with KEY_GENDER female opens the input at "156.6".
                if (heightValue == null) {
                    //性別
                    setting = SettingRecord()
                    setting.load("KEY_GENDER")
                    var genderValue = setting.value
                    if (genderValue == null) {
                        genderValue = Gender.UNKNOWN.code
                    }
                    heightValue = if (genderValue == Gender.MALE.code || genderValue == Gender.UNKNOWN.code) DEFAULT_HEIGHT_MALE else DEFAULT_HEIGHT_FEMALE
                }
                showHeightInput(heightValue)
            }
            if (v === weightLayout) {
                var weightValue: String?
                //体重
                var setting = SettingRecord()
                setting.load("KEY_WEIGHT")
                weightValue = setting.value
                // Same fallback as height: no saved weight and a male or unset gender opens the
                // input at "65.0", and a female gender opens it at "57.0".
                if (weightValue == null) {
                    //性別
                    setting = SettingRecord()
                    setting.load("KEY_GENDER")
                    var genderValue = setting.value
                    if (genderValue == null) {
                        genderValue = Gender.UNKNOWN.code
                    }
                    weightValue = if (genderValue == Gender.MALE.code || genderValue == Gender.UNKNOWN.code) DEFAULT_WEIGHT_MALE else DEFAULT_WEIGHT_FEMALE
                }
                showWeightInput(weightValue)
            }
        } catch (e: Exception) {
            // MUST NOP
        }
    }

    /**
     * Needs the content view and prefs set first, since it looks up views and calls
     * setActivityGraphMode before loading the saved settings.
     */
    override fun CreateInit() {
        super.CreateInit()
        activityGraphLayout = findViewById<View>(ViewIds.activityGraphLayout) as LinearLayout
        genderLayout = findViewById<View>(ViewIds.genderLayout) as LinearLayout
        heightLayout = findViewById<View>(ViewIds.heightLayout) as LinearLayout
        weightLayout = findViewById<View>(ViewIds.weightLayout) as LinearLayout
        activityGraphText = findViewById<View>(ViewIds.activityGraphText) as TextView
        genderText = findViewById<View>(ViewIds.genderText) as TextView
        heightText = findViewById<View>(ViewIds.heightText) as TextView
        weightText = findViewById<View>(ViewIds.weightText) as TextView
        setActivityGraphMode()

        val setting = SettingRecord()
        setting.load("KEY_GENDER")
        updateGenderText(setting.value ?: Gender.UNKNOWN.code)

        var subSetting: SettingRecord = SettingRecord()
        subSetting.load("KEY_HEIGHT")
        // An unsaved height is shown as "0.0" plus the unit, not the gender-based default the
        // input dialog would start from.
        val height: String? = (subSetting.value ?: "0.0")  + getString(StringIds.heightUnit)
        heightText?.text = height

        subSetting = SettingRecord()
        subSetting.load("KEY_WEIGHT")
        val weight: String? = (subSetting.value ?: "0.0") + getString(StringIds.weightUnitKg)
        weightText?.text = weight
    }

    /**
     * 子画面終了時の処理.
     * @param requestCode 子画面でリクエストに設定したリクエストコード
     * @param resultCode 終了時結果
     * @param resultIntent 終了時の通知Intent
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        // Returned values are passed through as strings and appended to the unit text; a missing
        // DT extra leaves both the screen and the database unchanged, and a non-OK result is
        // ignored.
        if (requestCode == WEIGHT_REQUEST_CODE) {
            // 正常終了時
            if (resultCode == RESULT_OK) {
                val data = resultIntent?.extras!!.getString("DT")
                if (data == null) {
                    // 値がない時はなにもしない
                    return
                }
                val weight = "$data${getString(StringIds.weightUnitKg)}"
                weightText?.text = weight
                // The timestamp is the current local time as a 17-digit string, for example
                // yyyyMMddHHmmssSSS gives 20240101093005123 for 09:30:05.123.
                val dtTmnow = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyyMMddHHmmssSSS")
                val date = sdf.format(dtTmnow.time)
                val setting = SettingRecord()
                setting.setKey("KEY_WEIGHT")
                setting.setValue(data + "")
                setting.setDate(date + "")
                val db = AppState.mainDb
                // Insert when no KEY_WEIGHT row exists yet, otherwise update it, so the key keeps
                // a single record.
                if (!setting.exists(db, "KEY_WEIGHT")) {
                    setting.insert(db)
                } else {
                    setting.update(AppState.mainDb)
                }
            }
        } else if (requestCode == HEIGHT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Mirrors the weight branch for KEY_HEIGHT, with the height unit appended.
                val data = resultIntent?.extras!!.getString("DT")
                if (data == null) {
                    // 値がない時はなにもしない
                    return
                }
                val height = "$data${getString(StringIds.heightUnit)}"
                heightText?.text = height
                val dtTmnow = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyyMMddHHmmssSSS")
                val date = sdf.format(dtTmnow.time)
                val setting = SettingRecord()
                setting.setKey("KEY_HEIGHT")
                setting.setValue(data + "")
                setting.setDate(date + "")
                val db = AppState.mainDb
                if (!setting.exists(db, "KEY_HEIGHT")) {
                    setting.insert(db)
                } else {
                    setting.update(AppState.mainDb)
                }
            }
        }
    }

    /**
     * Order matters: the layout must be set before CreateInit finds its views, prefs before it
     * reads the graph mode, and the databases are opened before the saved settings are loaded.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_i6hrc_setting_type_select)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        initDatabases()
        CreateInit()
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        /**
         * Distinct request codes let onActivityResult tell which numeric input returned.
         */
        private const val WEIGHT_REQUEST_CODE = 0
        private const val HEIGHT_REQUEST_CODE = 1

        // 体重
        val DEFAULT_WEIGHT_MALE = "65.0"
        val DEFAULT_WEIGHT_FEMALE = "57.0"

        // 身長
        val DEFAULT_HEIGHT_MALE = "168.8"
        val DEFAULT_HEIGHT_FEMALE = "156.6"
    }
}
