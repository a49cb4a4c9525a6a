/*
 * Runs one timed measurement check: it loads a check definition by the CHECK_ID extra, shows a row
 * for each slot whose time is not negative, and gathers up to six glucose values into MeasData,
 * where -1 marks an empty slot. Values arrive from the GluInput activity through onActivityResult.
 * The values and three memo fields are kept as a SmbgCheck draft, written on memo edits and on
 * focus changes, which also reload the view and redraw the graph. Saving copies the draft into a
 * new CheckRecord and clears it. A one-second Timer counts the challenge, whose elapsed and end
 * seconds come from PelriFenAlarmObject.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import app.db.CheckRecord
import app.db.CheckRecord2
import app.db.ArrayIds as SmbgCheck
import app.pelrifen.PelriFenAlarm as PelriFenAlarmObject

import helpers.AppInitializer

import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import jp.co.zendenor.android.DiabetesSmartToolCore.AlarmScheduler
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity2
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.FloatUtils

/**
 * Open so that a subclass can override loadMeasurementView, drawGraphBitmap and BtnDelete_Click.
 * The lateinit view fields are assigned in createInit, which onCreate calls right after
 * setContentView, so any other method that touches a view depends on that order.
 */
open class SokuteiStep : BottomNavActivity() {
    companion object
    
    /**
     * Shown only for check id 9; createInit hides it for every other check.
     */
    protected lateinit var btnSetting: Button
    
    /**
     * Holds the Timer started in startChallenge. It is replaced on every start, and onPause and
     * resetChallengeView cancel it, so each visible session runs at most the timer it last
     * created.
     */
    private var countdownTimer: Timer? = null
    
    /**
     * Attached to all three memo fields in createInit. Any text change, including the programmatic
     * setText calls during load and clear, writes the current draft through saveMeasurementData.
     */
    private val textWatcher = object : TextWatcher {
        // Fires once per edit, so typing a ten-letter memo writes the draft ten times.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            saveMeasurementData()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable) {}
    }
    
    /**
     * Closes the screen without writing a CheckRecord; the draft already written to SmbgCheck
     * stays.
     */
    override fun BtnBack_Click(v: View) {
        try {
            finish()
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Acts only when the clicked view is btnSetting, so a shared onClick binding on another view
     * does nothing here.
     */
    fun BtnSetting_Click(V: View) {
        try {
            if (V == btnSetting) {
                val activityIntent = Intent(Intent.ACTION_MAIN)
                // The target activity is named by a string, so renaming that class without
                // updating this string silently breaks the button, because the catch swallows the
                // failure.
                activityIntent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.SettingActivity")
                activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(activityIntent)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Asks for confirmation first; Yes runs showClearConfirm, which wipes the draft and closes the
     * screen after its own OK dialog.
     */
    open fun BtnDelete_Click(view: View?) {
        try {
            AppState.logError("SokuteiStep BtnDelete_Click")
            alertDialogBuilder = AlertDialogFactory.createAlertDialog(this)
            alertDialogBuilder
                .setTitle(resources.getString(StringIds.deleteConfirmTitle))
                .setMessage(resources.getString(StringIds.deleteConfirmMessage))
                .setPositiveButton(resources.getString(StringIds.dialogYes)) { dialog, which -> showClearConfirm() }
                .setNegativeButton(resources.getString(StringIds.dialogNo)) { dialog, which -> }
                .show()
        } catch (ex: Exception) {
        }
    }

    /**
     * Decides whether every required slot has a value and either saves at once or asks before
     * saving an incomplete set. Either way saving goes through saveRecordAndShowDone.
     */
    fun BtnSave_Click(view: View?) {
        try {
            AppState.logError("SokuteiStep BtnSave_Click")
            // A slot counts as filled when its MeasData entry is not exactly -1.0f, the value
            // loadMeasurementView, the clears and a failed parse all use for empty.
            var isComplete = false
            // Check id 9 takes its required slots from preferences; every other check uses a fixed
            // count of slots.
            if (checkId != 9) {
                // Check 11 needs all six values, the others only the first four
                isComplete = if (checkId != 11) {
                    // For most checks only slots 1 to 4 are required, so values in slots 5 and 6
                    // are saved but not demanded.
                    MeasData[0] != -1.0f && MeasData[1] != -1.0f && MeasData[2] != -1.0f && MeasData[3] != -1.0f
                } else {
                    MeasData[0] != -1.0f && MeasData[1] != -1.0f && MeasData[2] != -1.0f && MeasData[3] != -1.0f &&
                        MeasData[4] != -1.0f && MeasData[5] != -1.0f
                }
            } else {
                // A measurement time set to "-1" in the settings is not required
                val measTime02 = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("PrefMeasTime02", getString(StringIds.defaultMeasTime02))
                // Each read falls back to a string resource default, so a slot is optional only
                // when the stored or default string is exactly "-1".
                val measTime03 = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("PrefMeasTime03", getString(StringIds.defaultMeasTime03))
                val measTime04 = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("PrefMeasTime04", getString(StringIds.defaultMeasTime04))
                val measTime05 = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("PrefMeasTime05", getString(StringIds.defaultMeasTime05))
                val measTime06 = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("PrefMeasTime06", getString(StringIds.defaultMeasTime06))
                // Slot 1 is always required here. For example, with PrefMeasTime04 set to "-1" and
                // slots 1, 2, 3, 5 and 6 filled, the set counts as complete even though
                // MeasData[3] is still -1.
                if (MeasData[0] != -1.0f && (MeasData[1] != -1.0f || measTime02 == "-1")
                    && (MeasData[2] != -1.0f || measTime03 == "-1")
                    && (MeasData[3] != -1.0f || measTime04 == "-1")
                    && (MeasData[4] != -1.0f || measTime05 == "-1")
                    && (MeasData[5] != -1.0f || measTime06 == "-1")) {
                    isComplete = true
                }
            }
            // An incomplete set is still saved if the user answers Yes, with -1 stored for the
            // empty slots.
            if (isComplete) {
                saveRecordAndShowDone()
            } else {
                alertDialogBuilder = AlertDialogFactory.createAlertDialog(this)
                alertDialogBuilder
                    .setTitle(resources.getString(StringIds.saveIncompleteTitle))
                    .setMessage(resources.getString(StringIds.saveIncompleteMessage))
                    .setPositiveButton(resources.getString(StringIds.dialogYes)) { dialog, which -> saveRecordAndShowDone() }
                    .setNegativeButton(resources.getString(StringIds.dialogNo)) { dialog, which -> }
                    .show()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Writes the six MeasData values and three memo texts to the SmbgCheck row for checkId. It
     * relies on MeasData and the memo fields being assigned; before loadMeasurementView first
     * runs, the access throws and the catch leaves the row unchanged.
     */
    private fun saveMeasurementData() {
        try {
            // A missing CHECK_ID extra gives 0, so no draft is written for it.
            if (checkId <= 0) {
                return
            }
            val smbgCheck = SmbgCheck()
            smbgCheck.setCheckId(checkId)
            // load() both fills the object and reports whether a row exists, which picks update
            // over insert below.
            val exists = smbgCheck.load()
            // SmbgCheck slots are numbered 1 to 6, one more than the MeasData index.
            smbgCheck.setValue(1, MeasData[0])
            smbgCheck.setValue(2, MeasData[1])
            smbgCheck.setValue(3, MeasData[2])
            smbgCheck.setValue(4, MeasData[3])
            smbgCheck.setValue(5, MeasData[4])
            smbgCheck.setValue(6, MeasData[5])
            // Memo text is copied as typed; an empty field stores an empty string.
            smbgCheck.setMemo(txtMemo.text.toString())
            smbgCheck.setMemoFood(txtFood.text.toString())
            smbgCheck.setMemoCondition(txtCondition.text.toString())
            if (exists) {
                smbgCheck.update(AppState.mainDb)
            } else {
                smbgCheck.insert(AppState.mainDb)
            }
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Read from the CHECK_ID extra in both createInit and loadMeasurementView; 0 when the extra is
     * missing.
     */
    private var checkId: Int = 0
    
    /**
     * Loaded in loadMeasurementView; saveRecordAndShowDone, startInit and drawGraphBitmap read its
     * slot times and kinds, so they depend on that load having run.
     */
    private lateinit var MCheck: CheckRecord2
    
    /**
     * Six entries for slots 1 to 6, where -1 means no value. Created fresh in each
     * loadMeasurementView after a successful loadById.
     */
    protected lateinit var MeasData: FloatArray
    
    /**
     * Shows lapTime as minutes and seconds through updateTimerDisplay.
     */
    protected lateinit var lblTimer: TextView
    
    /**
     * Seconds of the challenge, restored from PelriFenAlarmObject in startChallenge and advanced
     * by one on each timer tick; -1 after a reset, which updateTimerDisplay shows as 0:00.
     */
    protected var lapTime: Int = 0
    
    protected lateinit var btnCancel: Button
    
    protected lateinit var txtHeader: TextView
    
    protected lateinit var layMeas01: LinearLayout
    
    protected lateinit var layMeas02: LinearLayout
    
    protected lateinit var layMeas03: LinearLayout
    
    protected lateinit var layMeas04: LinearLayout
    
    protected lateinit var layMeas05: LinearLayout
    
    protected lateinit var layMeas06: LinearLayout
    
    protected lateinit var txt_menu_meas01: TextView
    
    protected lateinit var txt_menu_meas02: TextView
    
    protected lateinit var txt_menu_meas03: TextView
    
    protected lateinit var txt_menu_meas04: TextView
    
    protected lateinit var txt_menu_meas05: TextView
    
    protected lateinit var txt_menu_meas06: TextView
    
    protected lateinit var btnMeas01: Button
    
    protected lateinit var btnMeas02: Button
    
    protected lateinit var btnMeas03: Button
    
    protected lateinit var btnMeas04: Button
    
    protected lateinit var btnMeas05: Button
    
    protected lateinit var btnMeas06: Button
    
    protected lateinit var layCustomArea: LinearLayout
    
    protected lateinit var layTimer: LinearLayout
    
    protected lateinit var btnMeatStart: Button
    
    protected lateinit var btnSave: Button
    
    protected lateinit var btnDelete: Button
    
    protected lateinit var txt_menu_title: TextView
    
    protected lateinit var lblMeas01Dt: TextView
    
    protected lateinit var lblMeas02Dt: TextView
    
    protected lateinit var lblMeas03Dt: TextView
    
    protected lateinit var lblMeas04Dt: TextView
    
    protected lateinit var lblMeas05Dt: TextView
    
    protected lateinit var lblMeas06Dt: TextView
    
    protected lateinit var lblSubtitle: TextView
    
    protected lateinit var imgGraph: ImageView
    
    protected lateinit var txtMemo: EditText
    
    protected lateinit var txtFood: EditText
    
    protected lateinit var txtCondition: EditText
    
    protected lateinit var lblMemo: TextView
    
    protected lateinit var lblFood: TextView
    
    protected lateinit var lblCondition: TextView
    
    protected lateinit var txtFinish: TextView
    
    /**
     * Request codes 1 to 6 match the slot number, letting onActivityResult route a GluInput result
     * to the right slot.
     */
    private val requestMeas01 = 1

    private val requestMeas02 = 2

    private val requestMeas03 = 3

    private val requestMeas04 = 4

    private val requestMeas05 = 5

    private val requestMeas06 = 6

    /**
     * Created with the thread that builds the activity, so posted timer ticks run on the main
     * thread where views can be changed.
     */
    protected val handler = Handler()

    /**
     * Set by initPens from the display metrics.
     */
    private var scaledDensity: Float = 0f

    /**
     * The mg/dL axis: 0 to 300 in steps of 50, which makes defaultStepCount 6.
     */
    protected val defaultGraphMax = 300

    protected var defaultGraphMin = 0

    protected val defaultStep = 50

    /**
     * Computed once at construction, so later changes to defaultGraphMin do not change it.
     */
    protected val defaultStepCount = (defaultGraphMax - defaultGraphMin) / defaultStep

    /**
     * The axis used when the unit kind is not 0: 0 to 20 in steps of 5, which makes defaultSubStep
     * 4.
     */
    protected val subStepMax = 20

    protected var subStepMin = 0

    protected val subStepSize = 5

    protected val defaultSubStep = (subStepMax - subStepMin) / subStepSize

    /**
     * graphMax, graphMin, stepValue and graphStepCount are recomputed on every drawGraphBitmap
     * from the largest value in MeasData.
     */
    protected var graphMax = defaultGraphMax

    protected var graphMin = defaultGraphMin

    protected var stepValue = defaultStep

    protected var graphStepCount = defaultStepCount

    /**
     * The geometry fields are set in drawGraphBitmap as fractions of the image view size;
     * glucoseToY reads them, so it gives useful results only after a draw.
     */
    protected var graphTop: Float = 0f

    protected var graphBottom: Float = 0f

    protected var graphHeight: Float = 0f

    protected var graphLeft: Float = 0f

    protected var graphRight: Float = 0f

    protected var graphWidth: Float = 0f

    /**
     * graphGap, graphPadding, graphMidY and graphLowerY are computed with the rest of the geometry
     * but are not read by any drawing in this class.
     */
    protected var graphGap: Float = 0f

    protected var graphPadding: Float = 0f

    protected var graphMidY: Float = 0f

    protected var graphLowerY: Float = 0f
    
    /**
     * Reassigned each time a dialog is built, so it holds only the most recent builder.
     */
    protected lateinit var alertDialogBuilder: AlertDialog.Builder
    
    /**
     * Pens for the optional upper and lower reference lines, with strokes two density units wide.
     */
    protected lateinit var UpperLinePen: Paint
    
    protected lateinit var LowerLinePen: Paint
    
    /**
     * Set from PelriFenAlarmObject in startChallenge; the timer ends the challenge once lapTime
     * reaches it.
     */
    @JvmField
    protected var endSecond: Int = 0

    /**
     * Rebuilds the rows and MeasData from the stored check definition and the saved draft. If
     * loadById fails it returns before MeasData is created, leaving any earlier values in place.
     */
    protected open fun loadMeasurementView() {
        try {
            // Read again here so a subclass or a new intent gets the current id.
            checkId = intent.getIntExtra("CHECK_ID", 0)
            MCheck = CheckRecord2()
            MCheck.setCheckId(checkId)
            // Without a definition there is nothing to show, so rows, values and units keep
            // whatever state they had.
            if (!MCheck.loadById()) {
                return
            }
            // The title joins a prefix resource, the check label and the check name.
            txt_menu_title.setText("${resources.getString(StringIds.menuTitlePrefix)}${MCheck.getCheckLabel()} ${MCheck.getCheckName()}")
            // A negative slot time hides that row; zero and positive times show it with a label
            // from formatMeasurementText, so rows with a negative time never reach its fallback
            // branch.
            if (MCheck.getMeasTime1() < 0) {
                layMeas01.setVisibility(View.GONE)
            } else {
                layMeas01.setVisibility(View.VISIBLE)
                txt_menu_meas01.setText(formatMeasurementText(MCheck.getMeasTime1(), MCheck.getCheckKbn1(), checkId))
                btnMeas01.setText(resources.getString(StringIds.measInput))
            }
            if (MCheck.getMeasTime2() < 0) {
                layMeas02.setVisibility(View.GONE)
            } else {
                layMeas02.setVisibility(View.VISIBLE)
                txt_menu_meas02.setText(formatMeasurementText(MCheck.getMeasTime2(), MCheck.getCheckKbn2(), checkId))
                btnMeas02.setText(resources.getString(StringIds.measInput))
            }
            if (MCheck.getMeasTime3() < 0) {
                layMeas03.setVisibility(View.GONE)
            } else {
                layMeas03.setVisibility(View.VISIBLE)
                txt_menu_meas03.setText(formatMeasurementText(MCheck.getMeasTime3(), MCheck.getCheckKbn3(), checkId))
                btnMeas03.setText(resources.getString(StringIds.measInput))
            }
            if (MCheck.getMeasTime4() < 0) {
                layMeas04.setVisibility(View.GONE)
            } else {
                layMeas04.setVisibility(View.VISIBLE)
                txt_menu_meas04.setText(formatMeasurementText(MCheck.getMeasTime4(), MCheck.getCheckKbn4(), checkId))
                btnMeas04.setText(resources.getString(StringIds.measInput))
            }
            if (MCheck.getMeasTime5() < 0) {
                layMeas05.setVisibility(View.GONE)
            } else {
                layMeas05.setVisibility(View.VISIBLE)
                txt_menu_meas05.setText(formatMeasurementText(MCheck.getMeasTime5(), MCheck.getCheckKbn5(), checkId))
                btnMeas05.setText(resources.getString(StringIds.measInput))
            }
            if (MCheck.getMeasTime6() < 0) {
                layMeas06.setVisibility(View.GONE)
            } else {
                layMeas06.setVisibility(View.VISIBLE)
                txt_menu_meas06.setText(formatMeasurementText(MCheck.getMeasTime6(), MCheck.getCheckKbn6(), checkId))
                btnMeas06.setText(resources.getString(StringIds.measInput))
            }
            // Shows the current lapTime, which after a reset or before any challenge prints 0:00.
            updateTimerDisplay()
            // Each slot starts empty and is filled only from stored values of zero or more, so a
            // stored negative value stays -1 here and its label keeps its previous text.
            MeasData = FloatArray(6)
            MeasData[0] = -1.0f
            MeasData[1] = -1.0f
            MeasData[2] = -1.0f
            MeasData[3] = -1.0f
            MeasData[4] = -1.0f
            MeasData[5] = -1.0f
            // Restores the draft written by saveMeasurementData, so values entered before leaving
            // the screen reappear.
            val smbgCheck = SmbgCheck()
            smbgCheck.setCheckId(checkId)
            if (smbgCheck.load()) {
                if (smbgCheck.getSmbgDt1Value() >= 0.0f) {
                    lblMeas01Dt.setText(smbgCheck.formatValue(1))
                    MeasData[0] = smbgCheck.getSmbgDt1Value()
                }
                if (smbgCheck.getSmbgDt2Value() >= 0.0f) {
                    lblMeas02Dt.setText(smbgCheck.formatValue(2))
                    MeasData[1] = smbgCheck.getSmbgDt2Value()
                }
                if (smbgCheck.getSmbgDt3Value() >= 0.0f) {
                    lblMeas03Dt.setText(smbgCheck.formatValue(3))
                    MeasData[2] = smbgCheck.getSmbgDt3Value()
                }
                if (smbgCheck.getSmbgDt4Value() >= 0.0f) {
                    lblMeas04Dt.setText(smbgCheck.formatValue(4))
                    MeasData[3] = smbgCheck.getSmbgDt4Value()
                }
                if (smbgCheck.getSmbgDt5Value() >= 0.0f) {
                    lblMeas05Dt.setText(smbgCheck.formatValue(5))
                    MeasData[4] = smbgCheck.getSmbgDt5Value()
                }
                if (smbgCheck.getSmbgDt6Value() >= 0.0f) {
                    lblMeas06Dt.setText(smbgCheck.formatValue(6))
                    MeasData[5] = smbgCheck.getSmbgDt6Value()
                }
                // These setText calls fire textWatcher, which writes the draft again; MeasData is
                // already restored above, so the stored values are kept.
                txtMemo.setText(smbgCheck.getMemo())
                lblMemo.setText(smbgCheck.getMemo())
                txtFood.setText(smbgCheck.getMemoFood())
                txtCondition.setText(smbgCheck.getMemoCondition())
            }
            // Unit kind 0 selects mg/dL labels; any other kind selects mmol labels.
            val unitResId = if (AppState.getGlucoseUnitKbn() == 0) StringIds.unitMgdl else StringIds.unitMmol
            findViewById<TextView>(ViewIds.lblMeas01Unit).setText(unitResId)
            findViewById<TextView>(ViewIds.lblMeas02Unit).setText(unitResId)
            findViewById<TextView>(ViewIds.lblMeas03Unit).setText(unitResId)
            findViewById<TextView>(ViewIds.lblMeas04Unit).setText(unitResId)
            findViewById<TextView>(ViewIds.lblMeas05Unit).setText(unitResId)
            findViewById<TextView>(ViewIds.lblMeas06Unit).setText(unitResId)
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Binds every view field and sets the starting visibility, button texts and the two reference
     * line pens. It must run before any handler that touches a view, which onCreate ensures by
     * calling it right after setContentView.
     */
    override fun createInit() {
        super.createInit()
        try {
            txtHeader = findViewById(ViewIds.txtHeader)
            layCustomArea = findViewById(ViewIds.layCustomArea)
            btnSetting = findViewById(ViewIds.btnSetting)
            // Needed here because the visibility choice below depends on it before
            // loadMeasurementView has run.
            checkId = intent.getIntExtra("CHECK_ID", 0)
            // Only check id 9 shows the custom area and the settings button.
            if (checkId == 9) {
                layCustomArea.setVisibility(View.VISIBLE)
                btnSetting.setVisibility(View.VISIBLE)
            } else {
                layCustomArea.setVisibility(View.GONE)
                btnSetting.setVisibility(View.GONE)
            }
            layMeas01 = findViewById(ViewIds.layMeas01)
            layMeas02 = findViewById(ViewIds.layMeas02)
            layMeas03 = findViewById(ViewIds.layMeas03)
            layMeas04 = findViewById(ViewIds.layMeas04)
            layMeas05 = findViewById(ViewIds.layMeas05)
            layMeas06 = findViewById(ViewIds.layMeas06)
            btnMeas01 = findViewById(ViewIds.btnMeas01)
            btnMeas02 = findViewById(ViewIds.btnMeas02)
            btnMeas03 = findViewById(ViewIds.btnMeas03)
            btnMeas04 = findViewById(ViewIds.btnMeas04)
            btnMeas05 = findViewById(ViewIds.btnMeas05)
            btnMeas06 = findViewById(ViewIds.btnMeas06)
            txt_menu_meas01 = findViewById(ViewIds.txtMenuMeas01)
            txt_menu_meas02 = findViewById(ViewIds.txtMenuMeas02)
            txt_menu_meas03 = findViewById(ViewIds.txtMenuMeas03)
            txt_menu_meas04 = findViewById(ViewIds.txtMenuMeas04)
            txt_menu_meas05 = findViewById(ViewIds.txtMenuMeas05)
            txt_menu_meas06 = findViewById(ViewIds.txtMenuMeas06)
            lblMeas01Dt = findViewById(ViewIds.lblMeas01Dt)
            lblMeas02Dt = findViewById(ViewIds.lblMeas02Dt)
            lblMeas03Dt = findViewById(ViewIds.lblMeas03Dt)
            lblMeas04Dt = findViewById(ViewIds.lblMeas04Dt)
            lblMeas05Dt = findViewById(ViewIds.lblMeas05Dt)
            lblMeas06Dt = findViewById(ViewIds.lblMeas06Dt)
            layTimer = findViewById(ViewIds.layTimer)
            // Check id 10 shows an alternate start label; formatMeasurementText uses alternate
            // strings for the same id.
            btnMeatStart = findViewById(ViewIds.btnMeatStart)
            btnCancel = findViewById(ViewIds.btnCancel)
            if (checkId == 10) {
                btnMeatStart.setText(getString(StringIds.measStartAlt))
            } else {
                btnMeatStart.setText(getString(StringIds.measStart))
            }
            txt_menu_title = findViewById(ViewIds.txtMenuTitle)
            txtMemo = findViewById(ViewIds.txtMemo)
            txtFood = findViewById(ViewIds.txtFood)
            txtCondition = findViewById(ViewIds.txtCondition)
            lblMemo = findViewById(ViewIds.lblMemo)
            lblFood = findViewById(ViewIds.lblFood)
            lblCondition = findViewById(ViewIds.lblCondition)
            txtFinish = findViewById(ViewIds.txtFinish)
            // The memo fields start editable, and their read-only labels start hidden.
            txtMemo.setVisibility(View.VISIBLE)
            lblMemo.setVisibility(View.GONE)
            txtFood.setVisibility(View.VISIBLE)
            lblFood.setVisibility(View.GONE)
            txtCondition.setVisibility(View.VISIBLE)
            lblCondition.setVisibility(View.GONE)
            txtFinish.setVisibility(View.GONE)
            // The watcher is attached after the fields are bound, and from here on every text
            // change writes the draft.
            txtMemo.addTextChangedListener(textWatcher)
            txtFood.addTextChangedListener(textWatcher)
            txtCondition.addTextChangedListener(textWatcher)
            lblSubtitle = findViewById(ViewIds.lblSubtitle)
            btnSave = findViewById(ViewIds.btnSave)
            btnDelete = findViewById(ViewIds.btnDelete)
            btnDelete.setText(resources.getText(StringIds.deleteLabel))
            lblTimer = findViewById(ViewIds.lblTimer)
            imgGraph = findViewById(ViewIds.imgGraph)
            // Keeps the soft keyboard closed when the screen opens, even though the memo fields
            // are editable.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            lapTime = 0
            // The same unit labels are set again on every loadMeasurementView, so a changed unit
            // setting shows after the next focus change.
            val unitResId = if (AppState.getGlucoseUnitKbn() == 0) StringIds.unitMgdl else StringIds.unitMmol
            findViewById<TextView>(ViewIds.lblMeas01Unit).setText(unitResId)
            findViewById<TextView>(ViewIds.lblMeas02Unit).setText(unitResId)
            findViewById<TextView>(ViewIds.lblMeas03Unit).setText(unitResId)
            findViewById<TextView>(ViewIds.lblMeas04Unit).setText(unitResId)
            findViewById<TextView>(ViewIds.lblMeas05Unit).setText(unitResId)
            findViewById<TextView>(ViewIds.lblMeas06Unit).setText(unitResId)
            // Stroke widths scale with screen density: at density 3.0 a pen width of 2.0f becomes
            // 6 pixels.
            UpperLinePen = Paint(Paint.ANTI_ALIAS_FLAG)
            UpperLinePen.color = ContextCompat.getColor(this, ColorIds.upperLine)
            UpperLinePen.style = Paint.Style.STROKE
            UpperLinePen.strokeWidth = getMetrics().density * 2.0f
            LowerLinePen = Paint(Paint.ANTI_ALIAS_FLAG)
            LowerLinePen.color = ContextCompat.getColor(this, ColorIds.lowerLine)
            LowerLinePen.style = Paint.Style.STROKE
            LowerLinePen.strokeWidth = getMetrics().density * 2.0f
        } catch (e: Exception) {
            e.message
        }
    }
    
    /**
     * Shows the stop dialog; Yes resets the challenge and wipes the draft.
     */
    fun btnCancel_Click(v: View?) {
        try {
            AppState.logError("SokuteiStep btnCancel_Click")
            showStopChallengeDialog(null)
        } catch (e: Exception) {
        }
    }
    
    /**
     * Opens GluInput for the slot whose button was pressed; its result comes back through
     * onActivityResult under the same request code.
     */
    fun btnMeas_Click(v: View) {
        AppState.logError("SokuteiStep btnMeas_Click")
        try {
            // The view is looked up again by its id so that its text can be checked.
            val btnMeas = findViewById<Button>(v.getId()) ?: return
            // A button with empty text is ignored, so a slot whose button label was never set
            // cannot open input.
            if (btnMeas.getText().length == 0) {
                return
            }
            val activityIntent = Intent(Intent.ACTION_MAIN)
            activityIntent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.GluInput")
            // Only the six slot buttons map to a request code; any other id returns without
            // starting anything.
            var requestCode = 0
            when (v.getId()) {
                ViewIds.btnMeas01 -> requestCode = requestMeas01
                ViewIds.btnMeas02 -> requestCode = requestMeas02
                ViewIds.btnMeas03 -> requestCode = requestMeas03
                ViewIds.btnMeas04 -> requestCode = requestMeas04
                ViewIds.btnMeas05 -> requestCode = requestMeas05
                ViewIds.btnMeas06 -> requestCode = requestMeas06
                else -> return
            }
            // No extras are sent; GluInput returns the value in a GLUCOSE string extra.
            startActivityForResult(activityIntent, requestCode)
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Checks the system permissions the challenge alarms need before offering to start. On Android
     * 12 and later without exact alarm permission it opens that settings page and stops; on
     * Android 13 and later with notifications off it offers the notification settings and stops.
     * Only when both pass does it ask to start, and Yes runs startInit.
     */
    fun btnMeatStart_Click(v: View?) {
        try {
            AppState.logError("SokuteiStep btnMeatStart_Click")
            // One builder serves whichever dialog this click ends up showing.
            alertDialogBuilder = AlertDialogFactory.createAlertDialog(this)
            // canScheduleExactAlarms exists only from Android 12, hence the version gate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
                if (!alarmManager.canScheduleExactAlarms()) {
                    val appContext = AppConstants.packageName
                    val settingsIntent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:$appContext"))
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(settingsIntent)
                    return
                }
            }
            // The notification check is gated to Android 13, where notifications need runtime
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                if (!notificationManager.areNotificationsEnabled()) {
                    alertDialogBuilder
                        .setTitle(resources.getString(StringIds.notificationOffTitle))
                        .setMessage(resources.getString(StringIds.notificationOffMessage))
                        .setPositiveButton(resources.getString(StringIds.openNotificationSettings)) { dialog, which ->
                            val detailIntent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", packageName)
                            startActivity(detailIntent)
                        }
                        .setNegativeButton(resources.getString(StringIds.notificationCancel)) { dialog, which -> }
                        .show()
                    return
                }
            }
            // Reached only when both checks pass or do not apply to this Android version.
            alertDialogBuilder
                .setTitle(resources.getString(StringIds.startChallengeTitle))
                .setMessage(resources.getString(StringIds.startChallengeMessage))
                .setPositiveButton(resources.getString(StringIds.dialogYes)) { dialog, which -> startInit() }
                .setNegativeButton(resources.getString(StringIds.dialogNo)) { dialog, which -> }
                .show()
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Builds a slot label from its time and kind name. Time 0 gives the zero label, a positive
     * time is placed between a prefix and a suffix, and a negative time gives only a space and the
     * name. For example, time 30 gives prefix, 30, suffix, a space, then the name. diagId 10 picks
     * the alternate strings.
     */
    protected fun formatMeasurementText(measTime: Int, checkKbn: Int, diagId: Int): String {
        val measName = AppState.getLabelByKind(checkKbn)
        return when {
            // Zero is tested first because the next branch also matches 0.
            measTime == 0 -> {
                if (diagId == 10) {
                    "${resources.getString(StringIds.measTimeZeroAlt)} $measName"
                } else {
                    "${resources.getString(StringIds.measTimeZero)} $measName"
                }
            }
            measTime >= 0 -> {
                if (diagId == 10) {
                    val timeLabel = resources.getString(StringIds.measTimeAfterPrefixAlt)
                    val suffix = resources.getString(StringIds.measTimeAfterSuffixAlt)
                    "$timeLabel$measTime$suffix $measName"
                } else {
                    val timeLabel = resources.getString(StringIds.measTimeAfterPrefix)
                    val suffix = resources.getString(StringIds.measTimeAfterSuffix)
                    "$timeLabel$measTime$suffix $measName"
                }
            }
            else -> {
                " $measName"
            }
        }
    }
    
    /**
     * Maps a glucose value to a canvas Y, clamped to the plot area. With graphMin 0, graphMax 300,
     * graphTop 20 and graphBottom 90, a value of 150 gives 90 - 150 * 70 / 300 = 55, halfway up.
     */
    protected fun glucoseToY(gluValue: Float): Float {
        return try {
            when {
                // Values at or below the minimum sit on the bottom edge, and values at or above
                // the maximum on the top edge, so outliers never leave the frame.
                gluValue <= graphMin -> graphBottom
                gluValue >= graphMax -> graphTop
                else -> graphBottom - (gluValue - graphMin) * graphHeight / (graphMax - graphMin)
            }
        } catch (ex: Exception) {
            0f
        }
    }
    
    /**
     * Draws the whole graph into a new bitmap sized to imgGraph and returns it, or null when any
     * step throws. The steps are: refresh the pens, lay out the frame, scale the axis to the
     * largest value, draw grid and labels, draw the optional reference lines, then a circle per
     * value and lines joining neighbouring slots. It reads MCheck and MeasData, so
     * loadMeasurementView must have run first.
     */
    protected open fun drawGraphBitmap(): Bitmap? {
        return try {
            initPens()
            // clockMax is the largest positive slot time and sets the X scale; slots at time 0 are
            // skipped here but are still plotted at the left edge below.
            var clockMax = -1
            for (i in 1..MCheck.getCheckKbnCount()) {
                if (MCheck.getMeasTime(i) <= 0) continue
                if (clockMax < MCheck.getMeasTime(i)) {
                    clockMax = MCheck.getMeasTime(i)
                }
            }
            // A white image is shown first, and the caller then replaces it with the returned
            // bitmap.
            imgGraph.scaleType = ImageView.ScaleType.FIT_XY
            imgGraph.setImageBitmap(BitmapFactory.decodeResource(resources, DrawableIds.white))
            // The image view must already be laid out: width and height are read right below and
            // become the bitmap size.
            val bit = BitmapFactory.decodeResource(resources, DrawableIds.white)
            val matrix = Matrix()
            val viewWidth = imgGraph.width.toFloat()
            val viewHeight = imgGraph.height.toFloat()
            // Scale the 1x1 source bitmap up to the size of the view
            matrix.postScale(viewWidth, viewHeight)
            val bitmap = Bitmap.createBitmap(bit, 0, 0, 1, 1, matrix, true)
            val canvas = Canvas(bitmap)
            // The plot fills 20 to 90 percent of the height and 15 to 90 percent of the width,
            // which leaves room above for the time labels and on the left for the glucose labels.
            graphTop = (viewHeight * 0.2f)
            graphBottom = (viewHeight * 0.9f)
            graphHeight = (graphBottom - graphTop)
            graphLeft = (viewWidth * 0.15f)
            graphRight = (viewWidth * 0.9f)
            graphWidth = (graphRight - graphLeft)
            graphGap = (graphWidth * 0.3f)
            graphPadding = (viewHeight * 0.2f)
            graphMidY = (viewHeight * 0.57f)
            graphLowerY = (viewHeight * 0.78f)
            canvas.drawColor(ContextCompat.getColor(this, ColorIds.graphBackground))
            canvas.drawRect(graphLeft, graphTop, graphRight, graphBottom, GraphRectPen)
            canvas.drawRect(graphLeft, graphTop, graphRight, graphBottom, FramePen)
            // Only values of zero or more are counted, so empty slots never raise the axis.
            var maxGlu = -1.0f
            for (j in MeasData.indices) {
                if (MeasData[j] < 0) continue
                if (maxGlu < MeasData[j]) {
                    maxGlu = MeasData[j]
                }
            }
            // The axis grows in whole multiples of the default range. For mg/dL with a largest
            // value of 420, ceil(420 / 300) = 2, so the axis runs 0 to 600 in steps of 100 and
            // keeps 6 steps.
            if (AppState.getGlucoseUnitKbn() == 0) {
                if (maxGlu <= 0) {
                    graphMax = defaultGraphMax
                    graphMin = defaultGraphMin
                    stepValue = defaultStep
                } else {
                    graphMax = (Math.ceil(maxGlu.toDouble() / defaultGraphMax) * defaultGraphMax).toInt()
                    graphMin = defaultGraphMin
                    stepValue = (Math.ceil(maxGlu.toDouble() / defaultGraphMax) * defaultStep).toInt()
                }
                graphStepCount = defaultStepCount
            } else {
                // The other unit works the same way: a largest value of 25 gives ceil(25 / 20) =
                // 2, so the axis runs 0 to 40 in steps of 10 over 4 steps.
                if (maxGlu <= 0) {
                    graphMax = subStepMax
                    graphMin = subStepMin
                    stepValue = subStepSize
                } else {
                    graphMax = (Math.ceil(maxGlu.toDouble() / subStepMax) * subStepMax).toInt()
                    graphMin = subStepMin
                    stepValue = (Math.ceil(maxGlu.toDouble() / subStepMax) * subStepSize).toInt()
                }
                graphStepCount = defaultSubStep
            }
            // Uses a 2-pixel dash and 2-pixel gap for the inner grid lines.
            val dashedLineHorizontal = DashedLine(floatArrayOf(2.0f, 2.0f))
            // Goes from the top line at index 0 to the bottom at graphStepCount, so there are
            // graphStepCount + 1 labels.
            for (stepIndex in 0..graphStepCount) {
                val startPoint = Point()
                startPoint[graphLeft.toInt()] = (graphTop + graphHeight / graphStepCount * stepIndex).toInt()
                val endPoint = Point()
                endPoint[graphRight.toInt()] = (graphTop + graphHeight / graphStepCount * stepIndex).toInt()
                // The top and bottom lines are not dashed because the frame rectangle already
                // draws them.
                if (stepIndex != 0 && stepIndex != graphStepCount) {
                    dashedLineHorizontal.drawDashedLine(canvas, DashPen, startPoint, endPoint)
                }
                // Labels count down from the top: with 6 steps of 50 from 0, index 0 reads 300 and
                // index 6 reads 0.
                val gluLabel = ((graphStepCount - stepIndex) * stepValue + graphMin).toString()
                canvas.drawText(gluLabel, graphLeft - GlucoseTextPen.measureText(gluLabel) - 20, (startPoint.y + 10).toFloat(), GlucoseTextPen)
            }
            // The unit name sits above the top-left corner, right-aligned 10 pixels left of the
            // plot.
            val unitLabel = AppState.getGlucoseUnitName(true)
            canvas.drawText(unitLabel, graphLeft - TaniTextPen.measureText(unitLabel) - 10, graphTop - 13 * getMetrics().density, TaniTextPen)
            // Time labels are placed along the top at graphLeft + graphWidth / clockMax * time;
            // with a width of 600 and clockMax 120, a 60-minute slot sits 300 pixels in.
            for (measIndex in 1..MCheck.getCheckKbnCount()) {
                if (MCheck.getMeasTime(measIndex) <= 0) continue
                if (clockMax == MCheck.getMeasTime(measIndex)) {
                    // The last time label is shifted left so that it stays inside the graph
                    var xPos = graphLeft + graphWidth / clockMax * MCheck.getMeasTime(measIndex)
                    // Together with the second half-width taken below, the label moves a full text
                    // width left, so it ends at its tick instead of being centred on it.
                    xPos -= TimeTextPen.measureText(MCheck.getMeasTime(measIndex).toString()) / 2
                    val timeText = MCheck.getMeasTime(measIndex).toString()
                    val textWidth = TimeTextPen.measureText(MCheck.getMeasTime(measIndex).toString()) / 2
                    canvas.drawText(timeText, xPos - textWidth, graphTop - 10, TimeTextPen)
                } else {
                    // Other labels are centred on their tick.
                    val xPos = graphLeft + graphWidth / clockMax * MCheck.getMeasTime(measIndex)
                    canvas.drawText(MCheck.getMeasTime(measIndex).toString(), xPos - TimeTextPen.measureText(MCheck.getMeasTime(measIndex).toString()) / 2, graphTop - 10, TimeTextPen)
                }
            }
            canvas.drawText(resources.getString(StringIds.graphTimeUnit), graphRight + 5, graphTop - 10, TaniTextPen)
            // Reference lines are drawn only when the PrefGluGraphLine preference is on.
            val pref = PreferenceManager.getDefaultSharedPreferences(this)
            if (pref.getBoolean("PrefGluGraphLine", false)) {
                // The dash is a fifth and the gap a tenth of one twenty-fourth of the plot width;
                // a 240-pixel plot gives 2 on and 1 off.
                val dashedLine = DashedLine(floatArrayOf(graphWidth / 24.0f * 0.2f, graphWidth / 24.0f * 0.1f))
                // Stored limits default to 180 and 70, and AppState converts each to the current
                // unit before it is compared with the axis.
                val hyper = AppState.convertGlucoseUnitInt(pref.getInt("PrefGluGraphLineUpper", 180))
                // A limit outside the current axis range is not drawn, so it cannot be clamped
                // onto an edge.
                if (graphMin <= hyper && hyper <= graphMax) {
                    val upperY = glucoseToY(hyper)
                    val upperStart = Point()
                    upperStart[graphLeft.toInt()] = upperY.toInt()
                    val upperEnd = Point()
                    upperEnd[graphRight.toInt()] = upperY.toInt()
                    dashedLine.drawDashedLine(canvas, UpperLinePen, upperStart, upperEnd)
                }
                val hypo = AppState.convertGlucoseUnitInt(pref.getInt("PrefGluGraphLineLower", 70))
                if (graphMin <= hypo && hypo <= graphMax) {
                    val lowerY = glucoseToY(hypo)
                    val lowerStart = Point()
                    lowerStart[graphLeft.toInt()] = lowerY.toInt()
                    val lowerEnd = Point()
                    lowerEnd[graphRight.toInt()] = lowerY.toInt()
                    dashedLine.drawDashedLine(canvas, LowerLinePen, lowerStart, lowerEnd)
                }
            }
            // A value is plotted only if its slot time is zero or more and the value itself is
            // above zero, so empty slots and zero readings leave no circle.
            for (circleIndex in 0 until MCheck.getCheckKbnCount()) {
                // MCheck slots are 1-based while MeasData is 0-based, hence the + 1.
                if (MCheck.getMeasTime(circleIndex + 1) < 0 || MeasData[circleIndex] <= 0) continue
                val centerX = graphLeft + graphWidth / clockMax * MCheck.getMeasTime(circleIndex + 1)
                val centerY = glucoseToY(MeasData[circleIndex])
                canvas.drawCircle(centerX, centerY, getMetrics().density * 4.0f, CircleMarkPen)
            }
            // Joins slot lineIndex to lineIndex + 1, using 1-based slot numbers; the MeasData
            // indices are one lower. A gap in either value skips that segment, so lines never
            // bridge an empty slot.
            var lineIndex = 1
            while (lineIndex < MCheck.getCheckKbnCount()) {
                if (MCheck.getMeasTime(lineIndex) < 0) {
                    lineIndex++
                    continue
                }
                // Both ends need a non-negative time; a negative time at the start skips ahead
                // without drawing.
                if (MCheck.getMeasTime(lineIndex + 1) >= 0) {
                    if (!(MeasData[lineIndex - 1] <= 0f) && !(MeasData[lineIndex] <= 0f)) {
                        val startX = graphLeft + graphWidth / clockMax * MCheck.getMeasTime(lineIndex)
                        val startY = glucoseToY(MeasData[lineIndex - 1])
                        val endX = graphLeft + graphWidth / clockMax * MCheck.getMeasTime(lineIndex + 1)
                        val endY = glucoseToY(MeasData[lineIndex])
                        // Reduces the pen stroke to 2 raw pixels for lines; initPens restores the
                        // density-scaled width on the next draw.
                        CircleMarkPen.strokeWidth = 2.0f
                        canvas.drawLine(startX, startY, endX, endY, CircleMarkPen)
                    }
                }
                lineIndex++
            }
            // Returned to the caller, which sets it on imgGraph.
            bitmap
        } catch (ex: Exception) {
            null
        }
    }
    
    /**
     * Recreates every graph pen from the current display metrics, so a density change is picked up
     * on the next draw. drawGraphBitmap calls it first because it uses these pens.
     */
    protected fun initPens() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        FramePen = Paint()
        FramePen.color = Color.BLACK
        FramePen.style = Paint.Style.STROKE
        FramePen.strokeWidth = metrics.density * 1.0f
        GraphRectPen = Paint()
        GraphRectPen.color = ContextCompat.getColor(this, ColorIds.graphArea)
        GraphRectPen.style = Paint.Style.FILL
        GraphRectPen.strokeWidth = metrics.density * 0.5f
        LinePen = Paint()
        LinePen.color = Color.BLACK
        LinePen.style = Paint.Style.STROKE
        LinePen.strokeWidth = metrics.density * 0.5f
        DashPen = Paint()
        DashPen.color = Color.BLACK
        DashPen.style = Paint.Style.STROKE
        DashPen.strokeWidth = metrics.density * 0.5f
        TimeTextPen = Paint(Paint.ANTI_ALIAS_FLAG)
        TimeTextPen.color = Color.BLACK
        TimeTextPen.textSize = metrics.density * 14.0f
        GlucoseTextPen = Paint(Paint.ANTI_ALIAS_FLAG)
        GlucoseTextPen.color = Color.BLACK
        GlucoseTextPen.textSize = metrics.density * 14.0f
        TaniTextPen = Paint(Paint.ANTI_ALIAS_FLAG)
        TaniTextPen.color = Color.BLACK
        TaniTextPen.textSize = metrics.density * 10.0f
        CircleMarkPen = Paint(Paint.ANTI_ALIAS_FLAG)
        CircleMarkPen.color = ContextCompat.getColor(this, ColorIds.circleMark)
        CircleMarkPen.strokeWidth = metrics.density * 2.0f
        CircleMarkPen.isAntiAlias = true
        EventMarkPen = Paint(Paint.ANTI_ALIAS_FLAG)
        EventMarkPen.color = Color.RED
        EventMarkPen.strokeWidth = metrics.density * 1.5f
        MeasDatePen = Paint(Paint.ANTI_ALIAS_FLAG)
        MeasDatePen.color = Color.BLACK
        MeasDatePen.textSize = metrics.density * 20.0f
        // Stored for scaling text, though no drawing here reads it.
        scaledDensity = metrics.scaledDensity
    }
    
    /**
     * Assigned only in initPens; reading any of these pens before the first drawGraphBitmap
     * throws.
     */
    protected lateinit var FramePen: Paint
    
    protected lateinit var GraphRectPen: Paint
    
    protected lateinit var LinePen: Paint
    
    protected lateinit var DashPen: Paint
    
    protected lateinit var TimeTextPen: Paint
    
    protected lateinit var GlucoseTextPen: Paint
    
    protected lateinit var TaniTextPen: Paint
    
    /**
     * Fill colour for value circles, also used for the joining lines with a narrower stroke.
     */
    protected lateinit var CircleMarkPen: Paint
    
    protected lateinit var EventMarkPen: Paint
    
    protected lateinit var MeasDatePen: Paint
    
    /**
     * Stops any alarm sound and hides the keyboard when the layout is tapped. When no view has
     * focus, the !! below throws and the catch skips the remaining line.
     */
    fun Layout_Click(v: View?) {
        try {
            PelriFenAlarmObject.stopSound()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the keyboard for whichever window holds focus.
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Wipes the draft, then closes the screen through finishAfterSave once the user taps OK.
     */
    private fun showClearConfirm() {
        try {
            // Cleared before the dialog shows, so dismissing it without OK still leaves the draft
            // empty.
            clearMeasurementInputs()
            AlertDialogFactory.createAlertDialog(this)
                .setTitle(resources.getString(StringIds.deleteDoneTitle))
                .setMessage(resources.getString(StringIds.deleteDoneMessage))
                .setPositiveButton("OK") { _, _ -> finishAfterSave() }
                .show()
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Saves the current values as a new CheckRecord stamped with the device's local time, then
     * clears the draft and the memo fields. The record copies the slot kinds and times from
     * MCheck, so the stored row keeps the definition in use at save time.
     */
    private fun saveRecordAndShowDone() {
        try {
            // One Calendar instance stamps every field, so year, month, day, hour and minute
            // always agree.
            val now = Calendar.getInstance()
            val record = CheckRecord()
            record.setYear(now.get(Calendar.YEAR))
            // Calendar months start at 0, so January is stored as 1.
            record.setMonth(now.get(Calendar.MONTH) + 1)
            record.setDay(now.get(Calendar.DATE))
            record.setMeasHour(now.get(Calendar.HOUR_OF_DAY))
            record.setMeasMinute(now.get(Calendar.MINUTE))
            record.setCheckId(checkId)
            record.setCheckName(MCheck.getCheckName())
            record.setMessage(MCheck.getMessage())
            record.setCheckKbn1(MCheck.getCheckKbn1())
            record.setMeasTime1(MCheck.getMeasTime1())
            record.setCheckKbn2(MCheck.getCheckKbn2())
            record.setMeasTime2(MCheck.getMeasTime2())
            record.setCheckKbn3(MCheck.getCheckKbn3())
            record.setMeasTime3(MCheck.getMeasTime3())
            record.setCheckKbn4(MCheck.getCheckKbn4())
            record.setMeasTime4(MCheck.getMeasTime4())
            record.setCheckKbn5(MCheck.getCheckKbn5())
            record.setMeasTime5(MCheck.getMeasTime5())
            record.setCheckKbn6(MCheck.getCheckKbn6())
            record.setMeasTime6(MCheck.getMeasTime6())
            // Empty slots are stored as -1.
            record.setSmbgValue(1, MeasData[0])
            record.setSmbgValue(2, MeasData[1])
            record.setSmbgValue(3, MeasData[2])
            record.setSmbgValue(4, MeasData[3])
            record.setSmbgValue(5, MeasData[4])
            record.setSmbgValue(6, MeasData[5])
            record.setMemo(txtMemo.getText().toString())
            record.setMemoFood(txtFood.getText().toString())
            record.setMemoCondition(txtCondition.getText().toString())
            // Marked unsent together with entry and key timestamps, for later processing outside
            // this class.
            record.setDalvarenSend(CheckRecord.FLAG_UNSENT)
            record.setSyncEntDatetime(AppState.currentTimestamp())
            record.setSyncKeyDatetime(AppState.currentTimestamp())
            // The new row is written before the draft is cleared; if the insert throws, the catch
            // skips the clearing and the dialog, and the draft stays.
            record.insertRecord(AppState.mainDb)
            val smbgCheck = SmbgCheck()
            smbgCheck.setCheckId(checkId)
            // The draft row is reset only if one exists; the memo setText calls below also fire
            // textWatcher, which writes -1 values and may insert a row.
            val exists = smbgCheck.load()
            // Clearing MeasData before the setText calls means the watcher writes empty values
            // instead of the values just saved.
            MeasData[0] = -1.0f
            MeasData[1] = -1.0f
            MeasData[2] = -1.0f
            MeasData[3] = -1.0f
            MeasData[4] = -1.0f
            MeasData[5] = -1.0f
            if (exists) {
                smbgCheck.setValue(1, MeasData[0])
                smbgCheck.setValue(2, MeasData[1])
                smbgCheck.setValue(3, MeasData[2])
                smbgCheck.setValue(4, MeasData[3])
                smbgCheck.setValue(5, MeasData[4])
                smbgCheck.setValue(6, MeasData[5])
                smbgCheck.setMemo("")
                smbgCheck.setMemoFood("")
                smbgCheck.setMemoCondition("")
                smbgCheck.update(AppState.mainDb)
            }
            // Clears the visible memo fields to match the cleared draft.
            txtMemo.setText("")
            txtFood.setText("")
            txtCondition.setText("")
            AlertDialogFactory.createAlertDialog(this)
                .setTitle(resources.getString(StringIds.saveDoneTitle))
                .setMessage(resources.getString(StringIds.saveDoneMessage))
                .setPositiveButton("OK") { _, _ -> finishAfterSave() }
                .show()
            // Raised right after the dialog is shown, without waiting for OK.
            BaseActivity2.setDoukiFlag(true)
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Clears the stored challenge, refreshes the scheduled alarms and closes the screen, always in
     * that order, so the alarms are refreshed after the challenge is gone.
     */
    private fun finishAfterSave() {
        AppState.logError("SokuteiStep saveFinishActivity")
        PelriFenAlarmObject.clearChallenge(this)
        AlarmScheduler().refreshChallenge120(this)
        finish()
    }
    
    /**
     * Returns the screen to its not-started state: stops the timer, clears the stored challenge,
     * resets the labels and empties the draft. It is called only from the stop dialog's Yes.
     */
    private fun resetChallengeView(v: View?) {
        try {
            // Cancelling the Timer stops any further ticks; the reset below then shows 0:00.
            countdownTimer?.cancel()
            PelriFenAlarmObject.clearChallenge(this)
            btnMeatStart.setVisibility(View.VISIBLE)
            btnCancel.setVisibility(View.GONE)
            txtFinish.setVisibility(View.GONE)
            // -1 shows as 0:00 because updateTimerDisplay clamps negative parts to 0.
            lapTime = -1
            lblTimer.setText(String.format("%2d:%02d", 0, 0))
            lblMeas01Dt.setText("---")
            lblMeas02Dt.setText("---")
            lblMeas03Dt.setText("---")
            lblMeas04Dt.setText("---")
            lblMeas05Dt.setText("---")
            lblMeas06Dt.setText("---")
            txtFood.setText("")
            txtCondition.setText("")
            txtMemo.setText("")
            // Also writes the empty values to SmbgCheck, so a reload shows the reset state.
            clearMeasurementInputs()
            AlarmScheduler().refreshChallenge120(this)
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Sets every slot to -1, empties the memos and writes the empty draft. Each memo setText fires
     * textWatcher, which writes the draft as well.
     */
    private fun clearMeasurementInputs() {
        try {
            val smbgCheck = SmbgCheck()
            smbgCheck.setCheckId(checkId)
            // Loaded before anything is cleared, only to learn whether a row exists.
            val found = smbgCheck.load()
            MeasData[0] = -1.0f
            MeasData[1] = -1.0f
            MeasData[2] = -1.0f
            MeasData[3] = -1.0f
            MeasData[4] = -1.0f
            MeasData[5] = -1.0f
            // Runs after MeasData is reset, so the watcher writes only empty values.
            txtFood.setText("")
            txtCondition.setText("")
            txtMemo.setText("")
            // When no row existed, the watcher calls above may already have inserted one; this
            // explicit update applies only to a row found before.
            if (found) {
                smbgCheck.setValue(1, MeasData[0])
                smbgCheck.setValue(2, MeasData[1])
                smbgCheck.setValue(3, MeasData[2])
                smbgCheck.setValue(4, MeasData[3])
                smbgCheck.setValue(5, MeasData[4])
                smbgCheck.setValue(6, MeasData[5])
                smbgCheck.setMemo("")
                smbgCheck.setMemoFood("")
                smbgCheck.setMemoCondition("")
                smbgCheck.update(AppState.mainDb)
            }
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Only slots 2..6 become alarm times 1..5; slot 1 is not passed. The challenge is registered
     * before startChallenge, which reads the elapsed and end seconds back from
     * PelriFenAlarmObject.
     */
    private fun startInit() {
        // Registers the challenge from the current time and MCheck's slot times, starts the
        // on-screen timer, then refreshes the scheduled alarms.
        try {
            AppState.logError("SokuteiStep startInit")
            // execTime is the current time in milliseconds.
            val challengeData = PelriFenAlarmObject.ChallengeData()
            challengeData.checkId = checkId
            challengeData.execTime = Date().time
            challengeData.alarmTime1 = MCheck.getMeasTime2()
            challengeData.alarmTime2 = MCheck.getMeasTime3()
            challengeData.alarmTime3 = MCheck.getMeasTime4()
            challengeData.alarmTime4 = MCheck.getMeasTime5()
            challengeData.alarmTime5 = MCheck.getMeasTime6()
            // Must come before startChallenge, whose elapsed and end seconds are read from this
            // registration.
            PelriFenAlarmObject.registerChallenge(this, challengeData)
            // Starts the timer, which begins at the elapsed seconds of the challenge just
            // registered.
            startChallenge()
            AlarmScheduler().refreshChallenge120(this)
        } catch (ex: Exception) {
            ex.message
        }
    }
    
    /**
     * Puts the screen into its finished state: both buttons hidden, the finish text shown and the
     * timer set to the full duration.
     */
    private fun endChallengeTime() {
        try {
            AppState.logError("SokuteiStep endChallengeTime")
            btnMeatStart.setVisibility(View.GONE)
            btnCancel.setVisibility(View.GONE)
            txtFinish.setVisibility(View.VISIBLE)
            // getMaxAlarmTime is treated as minutes: 90 gives lapTime 5400, shown as 90:00.
            lapTime = PelriFenAlarmObject.getMaxAlarmTime(this) * 60
            updateTimerDisplay()
            AlarmScheduler().refreshChallenge120(this)
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Formats lapTime as minutes and two-digit seconds; 125 shows as " 2:05". A negative lapTime
     * shows as 0:00, since -1 / 60 is 0 and -1 % 60 is -1, which is clamped.
     */
    private fun updateTimerDisplay() {
        val min = lapTime / 60
        val sec = lapTime % 60
        // %2d pads minutes to two characters, so times under ten minutes keep the same width.
        lblTimer.setText(String.format("%2d:%02d", if (min < 0) 0 else min, if (sec < 0) 0 else sec))
    }
    
    /**
     * Shows the running state and starts a ticking Timer whose count resumes from the elapsed
     * seconds stored with the challenge. onResume calls it again after every pause, so the shown
     * time stays correct after time spent away from the screen.
     */
    private fun startChallenge() {
        try {
            btnMeatStart.setVisibility(View.GONE)
            btnCancel.setVisibility(View.VISIBLE)
            txtFinish.setVisibility(View.GONE)
            // Taken from the stored challenge rather than kept locally, because onPause cancels
            // the timer and ticks stop while the screen is hidden.
            lapTime = PelriFenAlarmObject.getElapsedSeconds(this)
            // The tick that takes lapTime to this value or beyond ends the challenge.
            endSecond = PelriFenAlarmObject.getAlarmWindowSeconds(this)
            AppState.logError("SokuteiStep startChallenge Laptime=$lapTime, EndSecond=$endSecond")
            val timerTask = ChallengeTimerTask()
            // A daemon Timer does not keep the process alive; a new one replaces any earlier
            // reference, which onPause should already have cancelled.
            countdownTimer = Timer(true)
            // First tick after one second, then one each second at a fixed rate.
            countdownTimer!!.scheduleAtFixedRate(timerTask, 1000L, 1000L)
        } catch (ex: Exception) {
            ex.message
        }
    }
    
    /**
     * Confirms stopping the challenge; Yes passes the view on to resetChallengeView, No leaves
     * everything running.
     */
    private fun showStopChallengeDialog(v: View?) {
        alertDialogBuilder = AlertDialogFactory.createAlertDialog(this)
        alertDialogBuilder
            .setTitle(resources.getString(StringIds.cancelChallengeTitle))
            .setMessage(resources.getString(StringIds.cancelChallengeMessage))
            .setPositiveButton(resources.getString(StringIds.dialogYes)) { dialog, which -> resetChallengeView(v) }
            .setNegativeButton(resources.getString(StringIds.dialogNo)) { dialog, which -> }
            .show()
    }
    
    /**
     * One tick per second: advances lapTime, updates the label and ends the challenge when
     * endSecond is reached. It is an inner class so that it can reach the activity's fields.
     */
    inner class ChallengeTimerTask : TimerTask() {
        override fun run() {
            // The tick runs on a Timer thread, so the view update is posted to the handler's
            // thread.
            handler.post {
                lapTime = lapTime + 1
                updateTimerDisplay()
                AppState.logError("SokuteiStep timer lap=$lapTime, end=$endSecond")
                // Compared with >= so that a challenge resumed at or past its end still finishes
                // on the next tick.
                if (lapTime >= endSecond) {
                    AppState.logError("SokuteiStep timer finished")
                    // Cancels this task only; the Timer thread stays until onPause or a reset
                    // cancels countdownTimer.
                    cancel()
                    endChallengeTime()
                }
            }
        }
    }
    
    /**
     * Initialises app helpers, sets the layout, keeps the keyboard hidden and binds the views.
     * Values and graph are filled later, when the window first gains focus.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInitializer.initialize(this)
        setContentView(LayoutIds.sokuteiStep)
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        AppState.logError("SokuteiStep onCreate")
        // Must follow setContentView, since it looks up views in this layout.
        createInit()
    }
    
    /**
     * Takes the GLUCOSE string from GluInput for the slot matching the request code, shows it and
     * stores its parsed value. Text that does not parse stores -1, leaving the slot empty while
     * its label shows the raw text. The graph is redrawn for any result, even a cancelled one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Each request code maps to one slot; codes 1 to 6 fill MeasData indices 0 to 5.
        if (requestCode == requestMeas01 && resultCode == RESULT_OK) {
            val extras = intent!!.extras
            if (extras != null) {
                lblMeas01Dt.setText(extras.getString("GLUCOSE"))
                // The draft is not written here; it is written on the next focus change or memo
                // edit.
                MeasData[0] = FloatUtils.parseFloatOrDefault(extras.getString("GLUCOSE"), -1.0f)
            }
        }
        if (requestCode == requestMeas02 && resultCode == RESULT_OK) {
            val extras = intent!!.extras
            if (extras != null) {
                lblMeas02Dt.setText(extras.getString("GLUCOSE"))
                MeasData[1] = FloatUtils.parseFloatOrDefault(extras.getString("GLUCOSE"), -1.0f)
            }
        }
        if (requestCode == requestMeas03 && resultCode == RESULT_OK) {
            val extras = intent!!.extras
            if (extras != null) {
                lblMeas03Dt.setText(extras.getString("GLUCOSE"))
                MeasData[2] = FloatUtils.parseFloatOrDefault(extras.getString("GLUCOSE"), -1.0f)
            }
        }
        if (requestCode == requestMeas04 && resultCode == RESULT_OK) {
            val extras = intent!!.extras
            if (extras != null) {
                lblMeas04Dt.setText(extras.getString("GLUCOSE"))
                MeasData[3] = FloatUtils.parseFloatOrDefault(extras.getString("GLUCOSE"), -1.0f)
            }
        }
        if (requestCode == requestMeas05 && resultCode == RESULT_OK) {
            val extras = intent!!.extras
            if (extras != null) {
                lblMeas05Dt.setText(extras.getString("GLUCOSE"))
                MeasData[4] = FloatUtils.parseFloatOrDefault(extras.getString("GLUCOSE"), -1.0f)
            }
        }
        if (requestCode == requestMeas06 && resultCode == RESULT_OK) {
            val extras = intent!!.extras
            if (extras != null) {
                lblMeas06Dt.setText(extras.getString("GLUCOSE"))
                MeasData[5] = FloatUtils.parseFloatOrDefault(extras.getString("GLUCOSE"), -1.0f)
            }
        }
        // Redrawn with whatever values MeasData now holds.
        imgGraph.setImageBitmap(drawGraphBitmap())
    }
    
    /**
     * Stops sound and ticking while the screen is hidden; onResume restarts the timer from stored
     * time, so nothing is lost.
     */
    public override fun onPause() {
        super.onPause()
        AppState.logError("SokuteiStep onPause")
        try {
            PelriFenAlarmObject.stopSound()
            // Safe to call when no challenge was started, because the safe call skips a null
            // timer.
            countdownTimer?.cancel()
        } catch (ex: Exception) {
        }
    }
    
    /**
     * Picks the screen state from the stored challenge: active and expired leads to
     * endChallengeTime, active and running restarts the timer, no challenge shows the start
     * button.
     */
    public override fun onResume() {
        super.onResume()
        AppState.logError("SokuteiStep onResume")
        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Clears notification 103 whenever the screen comes to the front.
        mNotificationManager.cancel(103)
        // Reads the stored challenge, so a challenge started in an earlier session resumes here.
        if (PelriFenAlarmObject.isChallengeActive(this)) {
            if (PelriFenAlarmObject.isAlarmExpired(this)) {
                endChallengeTime()
            } else {
                startChallenge()
            }
        } else {
            // With no challenge, only the start button is shown.
            btnMeatStart.setVisibility(View.VISIBLE)
            btnCancel.setVisibility(View.GONE)
            txtFinish.setVisibility(View.GONE)
        }
        // Stops sound after the state is set, also when startChallenge ran.
        PelriFenAlarmObject.stopSound()
    }
    
    override fun onStop() {
        super.onStop()
        AppState.logError("SokuteiStep onStop")
    }
    
    /**
     * Runs on gaining and on losing focus, and each time it saves the draft, reloads from storage
     * and redraws, so the screen always shows what was last stored.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        try {
            super.onWindowFocusChanged(hasFocus)
            AppState.logError("SokuteiStep onWindowFocusChanged")
            // Saving first stores edits made since the last write before the reload reads them
            // back.
            saveMeasurementData()
            // Restores MeasData from the draft just written and refreshes the row labels and
            // units.
            loadMeasurementView()
            // The first focus comes after layout, so imgGraph has a real size for the bitmap.
            imgGraph.setImageBitmap(drawGraphBitmap())
        } catch (e: Exception) {
            e.message
        }
    }
}
