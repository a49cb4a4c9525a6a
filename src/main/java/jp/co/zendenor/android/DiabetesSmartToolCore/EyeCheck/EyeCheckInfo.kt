/*
 * Shows one stored eye check measurement as read-only text and lets the user delete it. onCreate
 * sets the layout and binds views through initViews. Each onResume then calls loadRecord, which
 * reads the record id from the launching intent's "MeasID" extra, loads that row and fills the
 * date, weekday, time and level labels through showMeasurement. BtnDelete_Click opens a
 * confirmation dialog. Confirming deletes the row with that id from AppState.mainDb and shows a
 * second dialog, whose OK button finishes the activity. measId links loading and deletion, so
 * deletion acts on the id read by the last loadRecord.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.db.EyeCheckRecord

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3

class EyeCheckInfo : BaseActivity3() {

    /**
     * A new instance is created on every loadRecord call, so the labels reflect the database as it
     * was at the last resume.
     */
    private lateinit var record: EyeCheckRecord
    /**
     * Set only in loadRecord from the intent extra and stays 0 until the first resume.
     * onDeleteConfirmed uses this value, not record, to choose the row to delete.
     */
    private var measId: Int = 0

    // UI references initialised in initViews()
    private lateinit var btnDelete: Button
    private lateinit var lblLevel: TextView
    private lateinit var lblDateYear: TextView
    private lateinit var lblDateDay: TextView
    private lateinit var lblDateYoubi: TextView
    private lateinit var lblDateTime: TextView
    private lateinit var btnPicDate: LinearLayout
    private lateinit var btnPicTime: LinearLayout

    // -------------------------------------------------------------------------
    // Delete confirmation dialog
    // -------------------------------------------------------------------------

    private fun showDeleteDialog() {
        // Each dialog gets a new builder, stored in the inherited alertBuilder field and replacing
        // the one before it.
        alertBuilder = AlertDialogFactory.createAlertDialog(this)
        alertBuilder.setTitle(resources.getString(StringIds.eyeCheckDeleteTitle))
         .setMessage(resources.getString(StringIds.eyeCheckDeleteMessage))
         .setPositiveButton(resources.getString(StringIds.eyeCheckDeleteYes)) { _, _ -> onDeleteConfirmed() }
         .setNegativeButton(resources.getString(StringIds.eyeCheckDeleteNo)) { _, _ -> onDeleteCancelled() }
         .show()
    }

    private fun onDeleteConfirmed() {
        // A blank record carrying only the id is what deleteRow is given; the loaded record is not
        // reused.
        val evt = EyeCheckRecord()
        evt.id = measId
        evt.deleteRow(AppState.mainDb)
        // The labels keep showing the deleted values until the user presses OK in the completion
        // dialog, which closes the screen.
        showDeleteDoneDialog()
    }

    private fun onDeleteCancelled() {
        // no-op
    }

    private fun showDeleteDoneDialog() {
        // If building or showing this dialog throws, the exception is swallowed and the activity
        // is not finished.
        try {
            alertBuilder = AlertDialogFactory.createAlertDialog(this)
            alertBuilder.setTitle(resources.getString(StringIds.eyeCheckDeletedTitle))
             .setMessage(resources.getString(StringIds.eyeCheckDeletedMessage))
             .setPositiveButton("OK") { _, _ -> onDeleteDoneOk() }
             .show()
        } catch (_: Exception) {
        }
    }

    private fun onDeleteDoneOk() {
        finish()
    }

    // -------------------------------------------------------------------------
    // Data loading
    // -------------------------------------------------------------------------

    private fun loadRecord() {
        try {
            val bundleExtra = intent.extras
            if (bundleExtra != null) {
                // getInt returns 0 when the "MeasID" key is absent from the bundle.
                measId = bundleExtra.getInt("MeasID")
            } else {
                // finish() only requests closing, so the code below still runs with measId
                // unchanged.
                finish()
            }

            record = EyeCheckRecord()
            record.id = measId

            // When loadById reports no row, the screen closes instead of showing empty labels.
            if (record.loadById()) {
                val year   = record.measYear
                val month  = record.measMonth
                val day    = record.measDay
                val hour   = record.measHour
                val minute = record.measMinute

                showMeasurement(year, month, day, hour, minute)

                val levelLabel = getString(StringIds.eyeCheckLevelLabel)
                // Two spaces separate the label from the level: with level 2 the text is the label
                // string, two spaces, then 2.
                lblLevel.text = levelLabel + "  " + record.level
            } else {
                finish()
            }
        } catch (_: Exception) {
        }
    }

    // -------------------------------------------------------------------------
    // Event handlers
    // -------------------------------------------------------------------------

    fun BtnDelete_Click(view: View) {
        // Any exception while building the dialog is swallowed, so a failed tap does nothing
        // visible.
        try {
            showDeleteDialog()
        } catch (_: Exception) {
        }
    }

    // -------------------------------------------------------------------------
    // UI initialisation
    // -------------------------------------------------------------------------

    override fun initViews() {
        // The base class binds its own views first, before the fields of this screen are looked
        // up.
        super.initViews()

        btnDelete   = findViewById(ViewIds.btnDelete)
        lblLevel    = findViewById(ViewIds.lblLevel)
        lblDateYear = findViewById(ViewIds.lblDateYear)
        lblDateDay  = findViewById(ViewIds.lblDateDay)
        lblDateYoubi= findViewById(ViewIds.lblDateYoubi)
        lblDateTime = findViewById(ViewIds.lblDateTime)
        btnPicDate  = findViewById(ViewIds.btnPicDatetime)
        btnPicTime  = findViewById(ViewIds.btnPicNowtime)

        // The date and time pickers are hidden because this screen only displays a saved value.
        // INVISIBLE keeps their space in the layout, unlike GONE.
        btnPicDate.visibility = View.INVISIBLE
        btnPicTime.visibility = View.INVISIBLE
    }

    // -------------------------------------------------------------------------
    // Date/time display helper
    // -------------------------------------------------------------------------

    protected fun showMeasurement(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        try {
            // Year and month are combined into one label by AppState.
            lblDateYear.text = AppState.formatMonthYearPadded(year, month)

            lblDateDay.text = day.toString()

            val youbi = AppState.getWeekdayName(year, month, day)
            lblDateYoubi.text = youbi

            // Weekday number 1 gets the Sunday colour and 7 gets the Saturday colour. Every other
            // value, including any outside 1 to 7, falls back to white.
            when (AppState.getWeekdayNumber(year, month, day)) {
                1    -> lblDateYoubi.setTextColor(ContextCompat.getColor(this, ColorIds.sundayText))
                7    -> lblDateYoubi.setTextColor(ContextCompat.getColor(this, ColorIds.saturdayText))
                else -> lblDateYoubi.setTextColor(Color.WHITE)
            }

            // Both parts are zero-padded to two digits: hour 9 and minute 5 give "09:05".
            val hourStr   = String.format("%02d", hour)
            val minuteStr = String.format("%02d", minute)
            lblDateTime.text = "$hourStr:$minuteStr"
        } catch (_: Exception) {
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because findViewById there searches this
        // content.
        setContentView(LayoutIds.eyecheckInfo)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate re-reads the record each time the screen comes back
        // to the foreground.
        loadRecord()
    }
}
