/*
 * Shows one saved two-day challenge record, chosen by the "ID" extra, and lets the user set or
 * clear its start and end measurement date and hour, delete it, open its PDF or edit it. Each
 * onResume calls bindViews, which starts a vital-data sync, looks up the views, loads the record
 * into T2DaysDt and fills the eleven check rows, the photos and the memo, while updateDisplay
 * draws the two date blocks. Every date change writes into T2DaysDt, saves it with updateRecord,
 * calls setDoukiFlag(true), redraws and calls AlarmScheduler.refreshChallenge48. Click handlers
 * rely on bindViews having already set the lateinit views and T2DaysDt.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Challenge2Days

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.PreferenceManager

import app.db.IxdadexTable
import app.db.TwoDaysEntry
import app.ixdadex.DataSyncTask

import helpers.AppInitializer

import java.util.Calendar

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity2
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.AlarmScheduler
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CheckboxDialog
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog2
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * Activity whose layout is inflated in onCreate; all work that depends on the record happens in
 * onResume through bindViews, so it is repeated every time the screen comes back.
 */
class RegisterInfo : BaseActivity2() {

    /**
     * Date from the last DatePickerAlertDialog2 pick, set by showFirstDatePicker and
     * showSecondDatePicker just before it is packed into a yyyymmdd integer.
     */
    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0
    /**
     * Record ID read from the "ID" intent extra; it is used to load and delete the record and is
     * passed on to PDFDisp and Entry.
     */
    private var recordId: Int = 0
    /**
     * Copies of the record's start and end fields, refreshed on every updateDisplay; startYear or
     * endYear equal to 0 selects the not-set form of that date block.
     */
    private var startYear: Int = 0
    private var startMonth: Int = 0
    private var startDay: Int = 0
    private var startHour: Int = 0
    private var startMinute: Int = 0
    private var endYear: Int = 0
    private var endMonth: Int = 0
    private var endDay: Int = 0
    private var endHour: Int = 0
    private var endMinute: Int = 0
    private var startCalendarYear: Int = 0
    private var startCalendarMonth: Int = 0
    private var startCalendarDay: Int = 0
    private var startLabelHour: Int = 0
    private var startLabelMinute: Int = 0
    private var endCalendarYear: Int = 0
    private var endCalendarMonth: Int = 0
    private var endCalendarDay: Int = 0
    private var endLabelHour: Int = 0
    private var endLabelMinute: Int = 0
    private lateinit var context: Context
    /**
     * The loaded record; every picker, clear and confirm handler edits this one object and then
     * saves it with updateRecord.
     */
    private lateinit var T2DaysDt: TwoDaysEntry
    /**
     * Date from the plain DatePickerDialog callbacks, with the month already shifted to 1-based.
     */
    private var pickedYear: Int = 0
    private var pickedMonth: Int = 0
    private var pickedDay: Int = 0

    private lateinit var rootLayout: LinearLayout
    private lateinit var firstdate: LinearLayout
    private lateinit var firstdate_main: LinearLayout
    private lateinit var firstdate_sub: LinearLayout
    private lateinit var seconddate: LinearLayout
    private lateinit var seconddate_main: LinearLayout
    private lateinit var seconddate_sub: LinearLayout

    private lateinit var TVMeasDate: TextView
    private lateinit var TxtDateDayYoubi: TextView
    private lateinit var TVMeasDateNext: TextView
    private lateinit var TxtDateDayYoubiNext: TextView
    private lateinit var lblMeasTime: TextView
    private lateinit var lblMeasTimeNext: TextView

    private lateinit var TVMeasDate2: TextView
    private lateinit var TxtDateDayYoubi2: TextView
    private lateinit var TVMeasDateNext2: TextView
    private lateinit var TxtDateDayYoubiNext2: TextView
    private lateinit var lblMeasTime2: TextView
    private lateinit var lblMeasTimeNext2: TextView

    private lateinit var btnPicDate: Button
    private lateinit var btnPicDate2: Button
    private lateinit var btnDateClear: Button
    private lateinit var btnDateClear2: Button

    private lateinit var imgCheck_7_1: ImageView
    private lateinit var imgCheck_7_2: ImageView
    private lateinit var imgDocMemo: ImageView
    private lateinit var lblDoctMemo: TextView

    /**
     * Gate read by onFirstDatePicked and onSecondDatePicked: each returns at once unless it is
     * true, and clears it before going on, so a single pick is handled at most once.
     */
    private var pickerPending: Boolean = false

    /**
     * Share of the screen width given to each hour dialog; on a screen 1080 pixels wide, 1080 *
     * 0.5 gives a 540-pixel dialog.
     */
    private val widthRatio = 0.5f

    // Row layouts of the eleven check items, in check order.
    private val firstLayoutIds = intArrayOf(
        ViewIds.checkRow01_1, ViewIds.checkRow01_2, ViewIds.checkRow02_1, ViewIds.checkRow02_2,
        ViewIds.checkRow03_1, ViewIds.checkRow03_2, ViewIds.checkRow04, ViewIds.checkRow05,
        ViewIds.checkRow06, ViewIds.checkRow07_1, ViewIds.checkRow07_2
    )
    // Titles shown for a checked item.
    private val firstTitleIds = intArrayOf(
        StringIds.check01_1Title, StringIds.check01_2Title, StringIds.check02_1Title,
        StringIds.check02_2Title, StringIds.check03_1Title, StringIds.check03_2Title,
        StringIds.check04Title, StringIds.check05Title, StringIds.check06Title,
        StringIds.check07_1Title, StringIds.check07_2Title
    )
    // Titles shown for an unchecked item.
    private val secondTitleIds = intArrayOf(
        StringIds.check01_1Title, StringIds.check01_2TitleUnchecked, StringIds.check02_1Title,
        StringIds.check02_2TitleUnchecked, StringIds.check03_1Title, StringIds.check03_2TitleUnchecked,
        StringIds.check04Title, StringIds.check05Title, StringIds.check06Title,
        StringIds.check07_1Title, StringIds.check07_2Title
    )

    /**
     * Forward the standard DatePickerDialog callback to the handler for the start or end date.
     */
    private var firstDateListener = DatePickerDialog.OnDateSetListener { view, y, m, d ->
        onFirstDatePicked(view, y, m, d)
    }
    private var secondDateListener = DatePickerDialog.OnDateSetListener { view, y, m, d ->
        onSecondDatePicked(view, y, m, d)
    }

    // ================================================================
    // Callbacks
    // ================================================================

    private fun onDeleteConfirmed(dialog: DialogInterface, whichButton: Int) {
        // A fresh entry carrying only the ID is enough for markDeleted; the loaded T2DaysDt object
        // is left as it is.
        val s = TwoDaysEntry()
        s.setRecordId(recordId)
        s.markDeleted(AppState.mainDb)
        // The flag is set before the message and finish, so the deletion is marked even though the
        // screen closes right after.
        setDoukiFlag(true)
        showDeleteDialog()
        // finish runs straight after the message dialog is shown, so the activity closes while
        // that dialog is being displayed.
        finish()
    }

    private fun onDeleteCancelled(dialog: DialogInterface, whichButton: Int) {
        // no-op
    }

    private fun showDeleteDialog() {
        try {
            // A new builder is taken from AlertDialogFactory on each call; the same alertBuilder
            // field is also assigned in BtnDelete_Click.
            alertBuilder = AlertDialogFactory.createAlertDialog(this)
            alertBuilder
                .setTitle(resources.getString(StringIds.deletedTitle))
                .setMessage(resources.getString(StringIds.deletedMessage))
                .setPositiveButton(getString(StringIds.buttonOk), null)
                .show()
            // Runs after markDeleted in onDeleteConfirmed, so the alarm refresh comes after the
            // record is marked deleted.
            openChallengeScreen()
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Starts a DataSyncTask for category 2 only when IxdadexTable returns a linked entry for that
     * category, and otherwise only logs. Called at the top of bindViews, so it runs again on every
     * resume.
     */
    private fun syncIxdadexVital() {
        try {
            Log.i("RegisterInfo", "StartIXDADEXSync---------CTG_VITAL_ACTIVITY--------")
            if (IxdadexTable.loadCollaboByCategory(2) != null) {
                DataSyncTask(this, 2).execute()
            } else {
                Log.i("RegisterInfo", "[ERR]連携するデバイスがない")
            }
        } catch (e: Exception) {
            e.message
        }
    }

    // ================================================================
    // updateDisplay
    // ================================================================

    private fun updateDisplay() {
        // Copies the record fields into this activity's fields, then shows each date block in one
        // of two forms. Any exception, for example from a view or record not yet bound, leaves the
        // screen as it was.
        try {
            startYear = T2DaysDt.startYear
            startMonth = T2DaysDt.startMonth
            startDay = T2DaysDt.startDay
            startHour = T2DaysDt.startTimeHour
            startMinute = T2DaysDt.startTimeMinute
            endYear = T2DaysDt.endYear
            endMonth = T2DaysDt.endMonth
            endDay = T2DaysDt.endDay
            endHour = T2DaysDt.endTimeHour
            endMinute = T2DaysDt.endTimeMinute
            startCalendarYear = T2DaysDt.startCalendarYear
            startCalendarMonth = T2DaysDt.startCalendarMonth
            startCalendarDay = T2DaysDt.startCalendarDay
            startLabelHour = T2DaysDt.startTimeHour
            startLabelMinute = T2DaysDt.startTimeMinute
            endCalendarYear = T2DaysDt.endCalendarYear
            endCalendarMonth = T2DaysDt.endCalendarMonth
            endCalendarDay = T2DaysDt.endCalendarDay
            endLabelHour = T2DaysDt.endTimeHour
            endLabelMinute = T2DaysDt.endTimeMinute

            // Start not set: show the sub layout and the pick button and hide the main layout and
            // the clear button. When it is set, the reverse applies and the labels are filled.
            if (startYear == 0) {
                firstdate_main.visibility = View.GONE
                firstdate_sub.visibility = View.VISIBLE
                btnPicDate.visibility = View.VISIBLE
                btnDateClear.visibility = View.GONE
            } else {
                firstdate_main.visibility = View.VISIBLE
                firstdate_sub.visibility = View.GONE
                btnPicDate.visibility = View.GONE
                btnDateClear.visibility = View.VISIBLE

                // startDate is handed to formatYyyymmdd as a yyyymmdd integer, the same form the
                // pickers write.
                TVMeasDate.text = AppState.formatYyyymmdd(T2DaysDt.startDate)
                TxtDateDayYoubi.text = AppState.getWeekdayName(T2DaysDt.startYear, T2DaysDt.startMonth, T2DaysDt.startDay)
                TxtDateDayYoubi.setTextColor(AppState.getColorByKind(T2DaysDt.startDate))
                // %02d pads both parts, so hour 7 and minute 0 print as 07:00.
                lblMeasTime.text = String.format("%02d:%02d", T2DaysDt.startTimeHour, T2DaysDt.startTimeMinute)

                // The Next row shows the record's start calendar date, from
                // formatStartCalendarDate turned into an integer, but repeats the start hour and
                // minute.
                TVMeasDateNext.text = AppState.formatYyyymmdd(T2DaysDt.formatStartCalendarDate().toInt())
                TxtDateDayYoubiNext.text = AppState.getWeekdayName(T2DaysDt.startCalendarYear, T2DaysDt.startCalendarMonth, T2DaysDt.startCalendarDay)
                TxtDateDayYoubiNext.setTextColor(AppState.getColorByKind(T2DaysDt.formatStartCalendarDate().toInt()))
                lblMeasTimeNext.text = String.format("%02d:%02d", T2DaysDt.startTimeHour, T2DaysDt.startTimeMinute)
            }

            // The same two-form logic for the end block, keyed on endYear.
            if (endYear == 0) {
                seconddate_main.visibility = View.GONE
                seconddate_sub.visibility = View.VISIBLE
                btnPicDate2.visibility = View.VISIBLE
                btnDateClear2.visibility = View.GONE
            } else {
                seconddate_main.visibility = View.VISIBLE
                seconddate_sub.visibility = View.GONE
                btnPicDate2.visibility = View.GONE
                btnDateClear2.visibility = View.VISIBLE

                TVMeasDate2.text = AppState.formatYyyymmdd(T2DaysDt.endDate)
                TxtDateDayYoubi2.text = AppState.getWeekdayName(T2DaysDt.endYear, T2DaysDt.endMonth, T2DaysDt.endDay)
                TxtDateDayYoubi2.setTextColor(AppState.getColorByKind(T2DaysDt.endDate))
                lblMeasTime2.text = String.format("%02d:%02d", T2DaysDt.endTimeHour, T2DaysDt.endTimeMinute)

                // The end block's Next row likewise takes its date from formatEndCalendarDate and
                // repeats the end hour and minute.
                TVMeasDateNext2.text = AppState.formatYyyymmdd(T2DaysDt.formatEndCalendarDate().toInt())
                TxtDateDayYoubiNext2.text = AppState.getWeekdayName(T2DaysDt.endCalendarYear, T2DaysDt.endCalendarMonth, T2DaysDt.endCalendarDay)
                TxtDateDayYoubiNext2.setTextColor(AppState.getColorByKind(T2DaysDt.formatEndCalendarDate().toInt()))
                lblMeasTimeNext2.text = String.format("%02d:%02d", T2DaysDt.endTimeHour, T2DaysDt.endTimeMinute)
            }
        } catch (_: Exception) {
        }
    }

    // ================================================================
    // Date picker callbacks
    // ================================================================

    private fun onFirstDatePicked(view: DatePicker, y: Int, m: Int, d: Int) {
        // Handles a pick only while pickerPending is true, and clears it first so a repeated
        // callback is ignored.
        if (!pickerPending) return; pickerPending = false
        // DatePicker months are 0-based, so m + 1 gives the calendar month: m = 0 becomes month 1.
        pickedYear = y; pickedMonth = m + 1; pickedDay = d
        // Twenty-four whole-hour choices; the chosen index maps straight to the hour.
        val itemList = arrayOf(
            "00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
            "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
            "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"
        )
        // %04d%02d%02d packs the date into one yyyymmdd integer: the year, then month 3 as 03 and
        // day 5 as 05.
        val dateInt = String.format("%04d%02d%02d", pickedYear, pickedMonth, pickedDay).toInt()
        T2DaysDt.startDate = dateInt
        // Reset to 0 to match the preselected index 0 (00:00), so pressing OK without tapping an
        // hour stores 0.
        T2DaysDt.startTime = 0

        val dialog = AlertDialog.Builder(context, StyleRes.dialogStyle)
            .setIcon(DrawableIds.timeSelectIcon)
            .setTitle(StringIds.timeSelectTitle)
            .setSingleChoiceItems(itemList, 0) { dialogInterface, which -> onFirstTimePicked(itemList, dialogInterface, which) }
            .setPositiveButton(StringIds.buttonOk) { dialogInterface, which -> onFirstTimeConfirmed(dialogInterface, which) }
            .create()

        // The attributes are copied before show and written back after it, so only the width
        // changes, to half the screen width.
        val width = (resources.displayMetrics.widthPixels * widthRatio).toInt()
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = width
        dialog.show()
        dialog.window!!.attributes = lp
    }

    private fun onFirstTimePicked(itemList: Array<String>, dialog: DialogInterface, which: Int) {
        // Drops the colon and parses the rest: "07:00" becomes "0700", stored as 700, and "00:00"
        // gives 0.
        T2DaysDt.startTime = itemList[which].replace(":", "").toInt()
    }

    /**
     * The record is saved and flagged before updateDisplay reads it back and before the alarms are
     * refreshed. setDeviceId(0) is set on every manual change before saving.
     */
    private fun onFirstTimeConfirmed(dialog: DialogInterface, whichButton: Int) {
        T2DaysDt.syncEntDatetime = AppState.currentTimestamp()
        T2DaysDt.setDeviceId(0)
        T2DaysDt.updateRecord(AppState.mainDb)
        setDoukiFlag(true)
        updateDisplay()
        dialog.dismiss()
        openChallengeScreen()
    }

    /**
     * Mirror of onFirstDatePicked for the end date; it writes endDate and endTime instead.
     */
    private fun onSecondDatePicked(view: DatePicker, y: Int, m: Int, d: Int) {
        if (!pickerPending) return; pickerPending = false
        pickedYear = y; pickedMonth = m + 1; pickedDay = d
        val itemList = arrayOf(
            "00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
            "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
            "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"
        )
        val dateInt = String.format("%04d%02d%02d", pickedYear, pickedMonth, pickedDay).toInt()
        T2DaysDt.endDate = dateInt
        T2DaysDt.endTime = 0

        val dialog = AlertDialog.Builder(context, StyleRes.dialogStyle)
            .setIcon(DrawableIds.timeSelectIcon)
            .setTitle(StringIds.timeSelectTitle)
            .setSingleChoiceItems(itemList, 0) { dialogInterface, which -> onSecondTimePicked(itemList, dialogInterface, which) }
            .setPositiveButton(StringIds.buttonOk) { dialogInterface, which -> onSecondTimeConfirmed(dialogInterface, which) }
            .create()

        val width = (resources.displayMetrics.widthPixels * widthRatio).toInt()
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = width
        dialog.show()
        dialog.window!!.attributes = lp
    }

    private fun onSecondTimePicked(itemList: Array<String>, dialog: DialogInterface, which: Int) {
        // Same parsing as onFirstTimePicked: "23:00" becomes 2300.
        T2DaysDt.endTime = itemList[which].replace(":", "").toInt()
    }

    /**
     * Same save, flag, redraw and refresh sequence as onFirstTimeConfirmed, for the end date.
     */
    private fun onSecondTimeConfirmed(dialog: DialogInterface, whichButton: Int) {
        T2DaysDt.syncEntDatetime = AppState.currentTimestamp()
        T2DaysDt.setDeviceId(0)
        T2DaysDt.updateRecord(AppState.mainDb)
        setDoukiFlag(true)
        updateDisplay()
        dialog.dismiss()
        openChallengeScreen()
    }

    /**
     * Opens no activity here: it asks a new AlarmScheduler to run refreshChallenge48 with this
     * activity and ignores any exception.
     */
    private fun openChallengeScreen() {
        try {
            val manager = AlarmScheduler()
            manager.refreshChallenge48(this)
        } catch (e: Exception) {
            e.message
        }
    }

    // ================================================================
    // onClick handlers
    // ================================================================

    fun BtnBack_Click(v: View) {
        try {
            finish()
        } catch (_: Exception) {
        }
    }

    /**
     * Opens a Yes/No dialog; only Yes reaches onDeleteConfirmed, while No runs the empty
     * onDeleteCancelled.
     */
    fun BtnDelete_Click(view: View?) {
        alertBuilder = AlertDialogFactory.createAlertDialog(this)
        alertBuilder
            .setTitle(resources.getString(StringIds.deleteConfirmTitle))
            .setMessage(resources.getString(StringIds.deleteConfirmMessage))
            .setPositiveButton(resources.getString(StringIds.buttonYes)) { d, w -> onDeleteConfirmed(d, w) }
            .setNegativeButton(resources.getString(StringIds.buttonNo)) { d, w -> onDeleteCancelled(d, w) }
            .show()
    }

    fun BtnMakePDF_Click(view: View?) {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            // The target is named by a string with the package from AppConstants, so renaming
            // PDFDisp is not caught at compile time.
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Challenge2Days.PDFDisp")
            // PDFDisp receives the record under the same "ID" key this activity reads.
            intent.putExtra("ID", recordId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (_: Exception) {
        }
    }

    fun BtnUpdate_Click(view: View?) {
        // Opens Entry for this record with C48_UPD_DATE set to "ON" and C48_ID holding the ID;
        // onResume reloads the record when the user comes back.
        val intent = Intent(this, Entry::class.java)
        intent.putExtra("C48_UPD_DATE", "ON")
        intent.putExtra("C48_ID", recordId)
        startActivity(intent)
    }

    /**
     * Runs from onResume. It starts the sync, binds the views, loads the record and fills the
     * rows, photos and memo; the date blocks are filled through updateDisplay only when loadById
     * returns true.
     */
    protected fun bindViews() {
        syncIxdadexVital()
        // context is the owner passed to the hour dialogs built later by the picker callbacks.
        context = this

        rootLayout = findViewById(ViewIds.registerInfoRoot)
        firstdate = findViewById(ViewIds.firstDateLayout)
        firstdate_main = findViewById(ViewIds.firstDateMainLayout)
        firstdate_sub = findViewById(ViewIds.firstDateSubLayout)
        seconddate = findViewById(ViewIds.secondDateLayout)
        seconddate_main = findViewById(ViewIds.secondDateMainLayout)
        seconddate_sub = findViewById(ViewIds.secondDateSubLayout)
        lblDoctMemo = findViewById(ViewIds.doctorMemoText)

        // These labels and buttons are looked up inside firstdate, so they belong to the start
        // block; the ones below come from seconddate.
        TVMeasDate = firstdate.findViewById(ViewIds.measureDateText)
        TxtDateDayYoubi = firstdate.findViewById(ViewIds.measureWeekdayText)
        TVMeasDateNext = firstdate.findViewById(ViewIds.measureDateNextText)
        TxtDateDayYoubiNext = firstdate.findViewById(ViewIds.measureWeekdayNextText)
        lblMeasTime = firstdate.findViewById(ViewIds.measureTimeText)
        lblMeasTimeNext = firstdate.findViewById(ViewIds.measureTimeNextText)
        btnPicDate = firstdate.findViewById(ViewIds.pickDateButton)
        btnDateClear = firstdate.findViewById(ViewIds.clearDateButton)

        TVMeasDate2 = seconddate.findViewById(ViewIds.measureDate2Text)
        TxtDateDayYoubi2 = seconddate.findViewById(ViewIds.measureWeekday2Text)
        TVMeasDateNext2 = seconddate.findViewById(ViewIds.measureDateNext2Text)
        TxtDateDayYoubiNext2 = seconddate.findViewById(ViewIds.measureWeekdayNext2Text)
        lblMeasTime2 = seconddate.findViewById(ViewIds.measureTime2Text)
        lblMeasTimeNext2 = seconddate.findViewById(ViewIds.measureTimeNext2Text)
        btnPicDate2 = seconddate.findViewById(ViewIds.pickDate2Button)
        btnDateClear2 = seconddate.findViewById(ViewIds.clearDate2Button)

        imgCheck_7_1 = findViewById(ViewIds.check7Image1)
        imgCheck_7_2 = findViewById(ViewIds.check7Image2)
        imgDocMemo = findViewById(ViewIds.doctorMemoImage)

        val extras = intent.extras
        // Without extras there is no ID, so the activity closes before T2DaysDt is assigned and
        // nothing below runs.
        if (extras == null) {
            finish()
            return
        }
        recordId = extras.getInt("ID")
        T2DaysDt = TwoDaysEntry()
        T2DaysDt.setRecordId(recordId)
        // updateDisplay runs only when the record loads; the check rows, photos and memo below are
        // filled either way.
        if (T2DaysDt.loadById()) {
            updateDisplay()
        }

        // Build arrays
        val completenessArr = intArrayOf(
            T2DaysDt.check01_1, T2DaysDt.check01_2,
            T2DaysDt.check02_1, T2DaysDt.check02_2,
            T2DaysDt.check03_1, T2DaysDt.check03_2,
            T2DaysDt.check04, T2DaysDt.check05,
            T2DaysDt.check06,
            T2DaysDt.check07_1, T2DaysDt.check07_2
        )

        // Null item 7 texts become empty, and non-empty ones are wrapped in dashes, so "abc"
        // becomes "-abc-".
        var strCheck7_1: String? = T2DaysDt.check07_1Text
        var strCheck7_2: String? = T2DaysDt.check07_2Text
        if (strCheck7_1 == null) strCheck7_1 = ""
        if (strCheck7_2 == null) strCheck7_2 = ""
        if (strCheck7_1 != "") strCheck7_1 = "-$strCheck7_1-"
        if (strCheck7_2 != "") strCheck7_2 = "-$strCheck7_2-"

        // Items 7-1 and 7-2 show their text only when no photo is attached.
        val valueLabelArr = arrayOf(
            if (T2DaysDt.check01_1Time.isEmpty()) "" else "",
            if (T2DaysDt.check01_2Time.isEmpty()) "" else "${T2DaysDt.check01_2Time}${resources.getString(StringIds.check01_2Unit)}",
            if (T2DaysDt.check02_1Time.isEmpty()) "" else "",
            if (T2DaysDt.check02_2Time.isEmpty()) "" else "${T2DaysDt.check02_2Time}${resources.getString(StringIds.check02_2Unit)}",
            if (T2DaysDt.check03_1Time.isEmpty()) "" else "",
            if (T2DaysDt.check03_2Time.isEmpty()) "" else "${T2DaysDt.check03_2Time}${resources.getString(StringIds.check03_2Unit)}",
            if (T2DaysDt.check04Time.isEmpty()) "" else "",
            if (T2DaysDt.check05Time.isEmpty()) "" else "",
            if (T2DaysDt.check06Time.isEmpty()) "" else "",
            "${if (T2DaysDt.check07_1Text.length != 0 && T2DaysDt.otherPicData1 == null) strCheck7_1 else ""}" +
                "${if (T2DaysDt.check07_1Time.isEmpty()) "" else ""}",
            "${if (T2DaysDt.check07_2Text.length != 0 && T2DaysDt.otherPicData2 == null) strCheck7_2 else ""}" +
                "${if (T2DaysDt.check07_2Time.isEmpty()) "" else ""}"
        )

        // Value labels for unchecked rows; every entry is empty.
        val emptyLabels = arrayOf("", "", "", "", "", "", "", "", "", "", "")

        // Each row holds a checked image, an unchecked image, a title and a value.
        for (i in firstLayoutIds.indices) {
            // The loop indexes completenessArr, both title arrays, valueLabelArr and emptyLabels
            // with the same i, so all of them must keep eleven entries in the order of
            // firstLayoutIds.
            val container = findViewById<LinearLayout>(firstLayoutIds[i])
            // Every row layout uses the same child IDs, so each child is looked up inside its own
            // container.
            val thumbChecked = container.findViewById<ImageView>(ViewIds.itemCheckedImage)
            val thumbArrow = container.findViewById<ImageView>(ViewIds.itemUncheckedImage)
            val labelView = container.findViewById<TextView>(ViewIds.itemTitleText)
            val valueView = container.findViewById<TextView>(ViewIds.itemValueText)

            // Only the value 1 counts as checked; any other value shows the unchecked title and an
            // empty value.
            if (completenessArr[i] == 1) {
                thumbChecked.visibility = View.VISIBLE
                thumbArrow.visibility = View.GONE
                labelView.text = resources.getString(firstTitleIds[i])
                // For checked items 01_2, 02_2 and 03_2 this is the stored time followed by its
                // unit string, for example "30" plus check01_2Unit. Items 7-1 and 7-2 show their
                // dashed text, and the rest show empty text.
                valueView.text = valueLabelArr[i]
            } else {
                thumbChecked.visibility = View.GONE
                // INVISIBLE keeps the arrow's space in the row, while the checked image above is
                // removed with GONE.
                thumbArrow.visibility = View.INVISIBLE
                labelView.text = resources.getString(secondTitleIds[i])
                valueView.text = emptyLabels[i]
            }
        }

        // Other photo 1
        val other1 = T2DaysDt.otherPicData1
        // imageVisibility is reused for both photos and the memo image and is set in each branch
        // before it is applied.
        var imageVisibility: Int
        if (other1 == null) {
            imageVisibility = View.GONE
        } else {
            imageVisibility = View.VISIBLE
            val opts = BitmapFactory.Options()
            // decodeByteArray returns null for bytes it cannot decode; in that case the view gets
            // no bitmap but is still made visible.
            val bmp = BitmapFactory.decodeByteArray(other1, 0, other1.size, opts)
            imgCheck_7_1.setImageBitmap(bmp)
        }
        imgCheck_7_1.visibility = imageVisibility

        // Other photo 2
        val other2 = T2DaysDt.otherPicData2
        if (other2 == null) {
            imageVisibility = View.GONE
        } else {
            imageVisibility = View.VISIBLE
            val opts = BitmapFactory.Options()
            val bmp = BitmapFactory.decodeByteArray(other2, 0, other2.size, opts)
            imgCheck_7_2.setImageBitmap(bmp)
        }
        imgCheck_7_2.visibility = imageVisibility

        // Doctor memo
        val memo = T2DaysDt.commentPicData
        // The memo text shows only when there is no memo picture; with a picture the text is
        // hidden and the image is shown instead.
        if (memo == null) {
            imageVisibility = View.GONE
            lblDoctMemo.text = T2DaysDt.doctMemo
            lblDoctMemo.visibility = View.VISIBLE
        } else {
            imageVisibility = View.VISIBLE
            val opts = BitmapFactory.Options()
            val bmp = BitmapFactory.decodeByteArray(memo, 0, memo.size, opts)
            imgDocMemo.setImageBitmap(bmp)
            lblDoctMemo.visibility = View.GONE
        }
        imgDocMemo.visibility = imageVisibility
    }

    /**
     * The pressed view is compared by identity with the two clear buttons to choose start or end;
     * the save, flag, refresh and redraw run for any view passed in.
     */
    fun btnDateClear_Click(v: View) {
        try {
            if (v === btnDateClear) {
                // Writing 0 to both the date and the hour clears the start entry.
                T2DaysDt.startDate = 0
                T2DaysDt.startTime = 0
            }
            if (v === btnDateClear2) {
                T2DaysDt.endDate = 0
                T2DaysDt.endTime = 0
            }
            // Same save sequence as after a pick, except that here the alarms are refreshed before
            // the redraw.
            T2DaysDt.syncEntDatetime = AppState.currentTimestamp()
            T2DaysDt.setDeviceId(0)
            T2DaysDt.updateRecord(AppState.mainDb)
            setDoukiFlag(true)
            openChallengeScreen()
            updateDisplay()
        } catch (_: Exception) {
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    fun btnPicDate_Click(v: View) {
        // The date picker is shown first; the notification dialog, if any, opens on top of it.
        if (v === btnPicDate) {
            showFirstDatePicker()
        } else if (v === btnPicDate2) {
            showSecondDatePicker()
        }
        // Runs only on Android 13 (API 33) and later, where notification permission is requested
        // at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The dialog appears only while notifications are off and the
            // PrefNotificationPermissionDialog2Days preference is still false or missing.
            if (!notificationManager.areNotificationsEnabled() &&
                !prefs.getBoolean("PrefNotificationPermissionDialog2Days", false)
            ) {
                val pkg = packageName
                val editor = prefs.edit()
                // NotificationPermissionListener gets the preferences editor, the package name and
                // this activity.
                val listener = NotificationPermissionListener(editor, pkg, this)
                val dlg = CheckboxDialog(
                    this, listener, 0,
                    getString(StringIds.notificationPermissionMessage), getString(StringIds.notificationPermissionCheckText), false
                )
                // A fresh LayoutParams with only gravity set centres the dialog window.
                val lp = WindowManager.LayoutParams()
                lp.gravity = Gravity.CENTER
                dlg.window!!.attributes = lp
                dlg.setTitle(resources.getString(StringIds.notificationPermissionTitle))
                dlg.show()
            }
        }
    }

    // ================================================================
    // Lifecycle
    // ================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only initialises the app and inflates the layout here; views and data are bound in
        // onResume.
        super.onCreate(savedInstanceState)
        AppInitializer.initialize(this)
        setContentView(LayoutIds.registerInfo)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppState.releaseCamera(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not once in onCreate. The record and all rows are reloaded after
        // returning from Entry or PDFDisp, and syncIxdadexVital starts again each time.
        bindViews()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        try {
            val c = if (btnPicDate.width > 0) {
                btnPicDate
            } else {
                btnDateClear
            }
            c.width
        } catch (_: Exception) {
        }
    }

    // ================================================================
    // Date picker dialogs
    // ================================================================

    fun showSecondDatePicker() {
        // Today's year, Calendar's 0-based month and the day of the month are passed as the
        // picker's starting date.
        val cal = Calendar.getInstance()
        DatePickerAlertDialog2(this, object : DatePickerAlertDialog2.OnDatePickedListener {
            override fun onClick(
                dialog: DialogInterface, which: Int,
                pickerYear: Int, pickerMonth: Int, pickerDay: Int
            ) {
                // pickerMonth goes into the yyyymmdd integer unchanged.
                year = pickerYear
                month = pickerMonth
                day = pickerDay
                val itemList = arrayOf(
                    "00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
                    "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
                    "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
                    "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"
                )
                // Packs the date into a yyyymmdd integer for endDate; endTime resets to 0 to match
                // the preselected 00:00.
                val dateInt = String.format("%04d%02d%02d", year, month, day).toInt()
                T2DaysDt.endDate = dateInt
                T2DaysDt.endTime = 0

                // The OK handler receives the outer date dialog, so confirming the hour also
                // dismisses the date picker.
                val timeDialog = AlertDialog.Builder(context, StyleRes.dialogStyle)
                    .setIcon(DrawableIds.timeSelectIcon)
                    .setTitle(StringIds.timeSelectTitle)
                    .setSingleChoiceItems(itemList, 0) { d, w -> onTimeSelected(itemList, d, w) }
                    .setPositiveButton(StringIds.buttonOk) { d, w -> onDateConfirmed(dialog, d, w) }
                    .create()

                val dlgWidth = (this@RegisterInfo.resources.displayMetrics.widthPixels * widthRatio).toInt()
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(timeDialog.window!!.attributes)
                lp.width = dlgWidth
                timeDialog.show()
                timeDialog.window!!.attributes = lp
            }

            override fun onCancel() {
                // nothing
            }

            // Parses the chosen label into endTime: "12:00" becomes 1200.
            private fun onTimeSelected(itemList: Array<String>, dialog: DialogInterface, whichButton: Int) {
                T2DaysDt.endTime = itemList[whichButton].replace(":", "").toInt()
            }

            // Saves the record, sets the flag, redraws, closes the date dialog and refreshes the
            // alarms, in that order.
            private fun onDateConfirmed(
                datePickerDialog: DialogInterface, dialogInterface: DialogInterface, whichButton: Int
            ) {
                T2DaysDt.syncEntDatetime = AppState.currentTimestamp()
                T2DaysDt.setDeviceId(0)
                T2DaysDt.updateRecord(AppState.mainDb)
                setDoukiFlag(true)
                updateDisplay()
                datePickerDialog.dismiss()
                openChallengeScreen()
            }
        }, StyleRes.dialogStyle, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 14, "").show()
    }

    /**
     * Start-date twin of showSecondDatePicker: it writes startDate and startTime, wraps its work
     * in try/catch and builds the hour dialog without an icon.
     */
    fun showFirstDatePicker() {
        val cal = Calendar.getInstance()
        DatePickerAlertDialog2(this, object : DatePickerAlertDialog2.OnDatePickedListener {
            override fun onClick(
                dialog: DialogInterface, which: Int,
                pickerYear: Int, pickerMonth: Int, pickerDay: Int
            ) {
                try {
                    year = pickerYear
                    month = pickerMonth
                    day = pickerDay
                    val itemList = arrayOf(
                        "00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
                        "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
                        "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
                        "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"
                    )
                    val dateInt = String.format("%04d%02d%02d", year, month, day).toInt()
                    T2DaysDt.startDate = dateInt
                    T2DaysDt.startTime = 0

                    // OK again passes the outer date dialog along, so confirming the hour closes
                    // both dialogs.
                    val timeDialog = AlertDialog.Builder(context, StyleRes.dialogStyle)
                        .setTitle(StringIds.timeSelectTitle)
                        .setSingleChoiceItems(itemList, 0) { d, w -> onTimeSelected(itemList, d, w) }
                        .setPositiveButton(StringIds.buttonOk) { d, w -> onDateConfirmed(dialog, d, w) }
                        .create()

                    val dlgWidth = (this@RegisterInfo.resources.displayMetrics.widthPixels * widthRatio).toInt()
                    val lp = WindowManager.LayoutParams()
                    lp.copyFrom(timeDialog.window!!.attributes)
                    lp.width = dlgWidth
                    timeDialog.show()
                    timeDialog.window!!.attributes = lp
                } catch (e: Exception) {
                    e.message
                }
            }

            override fun onCancel() {
                // nothing
            }

            private fun onTimeSelected(itemList: Array<String>, dialog: DialogInterface, whichButton: Int) {
                // "09:00" becomes 900 in startTime.
                T2DaysDt.startTime = itemList[whichButton].replace(":", "").toInt()
            }

            // Same confirm sequence as the end-date picker, applied after a start-date change.
            private fun onDateConfirmed(
                datePickerDialog: DialogInterface, dialogInterface: DialogInterface, whichButton: Int
            ) {
                T2DaysDt.syncEntDatetime = AppState.currentTimestamp()
                T2DaysDt.setDeviceId(0)
                T2DaysDt.updateRecord(AppState.mainDb)
                setDoukiFlag(true)
                updateDisplay()
                datePickerDialog.dismiss()
                openChallengeScreen()
            }
        }, StyleRes.dialogStyle, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 14, "").show()
    }
}
