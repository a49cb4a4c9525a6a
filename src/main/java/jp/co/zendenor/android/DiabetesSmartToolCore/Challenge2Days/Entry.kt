/*
 * Shows and saves one TwoDaysEntry record in one of three modes: new, new pre-filled from a camera
 * result, or editing a stored record. onCreate first reads the intent extras into updateDate,
 * recordId, cameraEntry and cameraData, and only then calls createInit. createInit binds the views
 * and fills the form from those values. The start date lives in year/month/day, set at init or by
 * the date picker; updateDateDisplay shows it together with the day after. BtnInput_Click
 * validates the form, copies it into a TwoDaysEntry, inserts or updates it in AppState.mainDb,
 * then closes the screen, opening RegisterInfo after an insert.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Challenge2Days

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.db.TwoDaysEntry
import app.glucose.ResultRecord

import java.util.Calendar

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * The lateinit views are bound in createInit, so the click handlers and updateDateDisplay can only
 * work once onCreate has called it.
 */
class Entry : BottomNavActivity() {
    private lateinit var startDateText1: TextView
    private lateinit var weekdayText1: TextView
    private lateinit var startDateText2: TextView
    private lateinit var weekdayText2: TextView
    private lateinit var checkItem1: CheckBox
    private lateinit var checkItem1Time: CheckBox
    private lateinit var item1TimeEdit: EditText
    private lateinit var checkItem2: CheckBox
    private lateinit var checkItem2Time: CheckBox
    private lateinit var item2TimeEdit: EditText
    private lateinit var checkItem3: CheckBox
    private lateinit var checkItem3Time: CheckBox
    private lateinit var item3TimeEdit: EditText
    private lateinit var checkItem4: CheckBox
    private lateinit var checkItem5: CheckBox
    private lateinit var checkItem6: CheckBox
    private lateinit var checkPhoto1: CheckBox
    private lateinit var photo1MemoEdit: EditText
    private lateinit var checkPhoto2: CheckBox
    private lateinit var photo2MemoEdit: EditText
    private lateinit var docMemoEdit: EditText
    private lateinit var btnInput: Button
    private lateinit var btnStartDate: Button
    private lateinit var btnPhoto1: Button
    private lateinit var btnPhoto2: Button
    private lateinit var btnDocMemo: Button
    private lateinit var photoImage1: ImageView
    private lateinit var photoImage2: ImageView
    private lateinit var docMemoImage: ImageView
    private lateinit var photoLayout1: LinearLayout
    private lateinit var photoLayout2: LinearLayout
    private lateinit var docMemoLayout: LinearLayout
    /**
     * Selected start date with a 1-based month (January = 1), unlike Calendar and
     * DatePickerDialog, which count from 0, so every hand-off between them adds or subtracts 1.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    /**
     * An empty string selects new mode in createInit and BtnInput_Click; any other value means
     * record recordId is loaded and updated. onCreate turns a missing extra into "".
     */
    private var updateDate: String? = ""
    /**
     * Non-empty only when the intent carried C48_ENT_CAMERA; cameraData is then used both to
     * pre-fill a new form and to supply picture bytes on save.
     */
    private var cameraEntry: String? = ""
    private var cameraData: ResultRecord? = null
    /**
     * Id of the record being edited; after an insert it is overwritten with the new row's id so it
     * can be passed on to RegisterInfo.
     */
    private var recordId = 0

    /**
     * Attached to subScreen in onCreate, so a tap anywhere on the background closes the soft
     * keyboard.
     */
    private val hideKeyboardListener = View.OnClickListener { v -> hideKeyboard(v) }

    /**
     * The picker reports a 0-based month, so it is stored plus one before both date labels are
     * redrawn: picking March arrives as m = 2 and is kept as month = 3.
     */
    private val dateSetListener = DatePickerDialog.OnDateSetListener { _, y, m, d ->
        this.year = y
        this.month = m + 1
        this.day = d
        updateDateDisplay()
    }

    /**
     * Hides the keyboard for whichever view has focus, not the tapped view, and sets the window to
     * keep it hidden. Any exception, such as the one from currentFocus!! when nothing has focus,
     * is swallowed, so the tap has no other effect.
     */
    private fun hideKeyboard(view: View) {
        try {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        } catch (_: Exception) {
        }
    }

    /**
     * Writes the chosen date into the first label pair and the next day into the second pair. Each
     * weekday is coloured by the Calendar constant that AppState.getWeekdayNumber returns: Sunday,
     * Saturday, or black for every other day. Errors are logged, not thrown.
     */
    private fun updateDateDisplay() {
        try {
            startDateText1.text = AppState.formatDate(year, month, day)

            weekdayText1.text = AppState.getWeekdayName(year, month, day)
            when (AppState.getWeekdayNumber(year, month, day)) {
                Calendar.SUNDAY -> weekdayText1.setTextColor(ContextCompat.getColor(this, ColorIds.sunday))
                Calendar.SATURDAY -> weekdayText1.setTextColor(ContextCompat.getColor(this, ColorIds.saturday))
                else -> weekdayText1.setTextColor(Color.BLACK)
            }

            // The second date is derived through Calendar so that month and year roll over: year
            // Y, month 12, day 31 is set as (Y, 11, 31); add(DAY_OF_MONTH, 1) gives Y+1, 0-based
            // month 0, day 1; MONTH + 1 shows month 1.
            val cal = Calendar.getInstance()
            cal[year, month - 1] = day
            cal.add(Calendar.DAY_OF_MONTH, 1)
            startDateText2.text = AppState.formatDate(cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH])

            weekdayText2.text = AppState.getWeekdayName(cal[Calendar.YEAR], cal[Calendar.MONTH]+1, cal[Calendar.DAY_OF_MONTH])
            when (AppState.getWeekdayNumber(cal[Calendar.YEAR], cal[Calendar.MONTH]+1, cal[Calendar.DAY_OF_MONTH])) {
                Calendar.SUNDAY -> weekdayText2.setTextColor(ContextCompat.getColor(this, ColorIds.sunday))
                Calendar.SATURDAY -> weekdayText2.setTextColor(ContextCompat.getColor(this, ColorIds.saturday))
                else -> weekdayText2.setTextColor(Color.BLACK)
            }
        } catch (e: Exception) {
            AppState.logError("C48 Entry UpdateDate err. msg=${e.message}")
        }
    }

    /**
     * Handler for the three delete buttons, matched by identity against the bound buttons. It
     * hides that slot's image panel and shows its text field again. Nothing is cleared here;
     * BtnInput_Click reads the GONE panel as text mode and saves a null picture for that slot.
     */
    fun BtnImgDel_Click(v: View) {
        if (v === btnPhoto1) {
            photo1MemoEdit!!.visibility = View.VISIBLE
            photoLayout1!!.visibility = View.GONE
        } else if (v === btnPhoto2) {
            photo2MemoEdit!!.visibility = View.VISIBLE
            photoLayout2!!.visibility = View.GONE
        } else if (v === btnDocMemo) {
            docMemoEdit!!.visibility = View.VISIBLE
            docMemoLayout!!.visibility = View.GONE
        }
    }

    /**
     * New mode starts from a blank record with each field set explicitly; edit mode loads record
     * recordId first, so fields the form does not touch keep their stored values. checkFlg turns
     * false on the first validation failure, and result keeps that failure's message. firstFlg
     * records whether any checkbox is ticked.
     */
    fun BtnInput_Click(view: View?) {
        var result: String?
        try {
            var firstFlg: Boolean
            var checkFlg = true

            val glData = TwoDaysEntry()

            // Blank record for new mode: flags 0, texts empty, pictures null. The checks below
            // then overwrite the fields the form controls.
            if (updateDate == "") { // 新規登録の場合
                glData.startDate = 0
                glData.endDate = 0

                glData.check01_1 = 0
                glData.check01_1Time = ""
                glData.check01_2 = 0
                glData.check01_2Time = ""
                glData.check02_1 = 0
                glData.check02_1Time = ""
                glData.check02_2 = 0
                glData.check02_2Time = ""
                glData.check03_1 = 0
                glData.check03_1Time = ""
                glData.check03_2 = 0
                glData.check03_2Time = ""
                glData.check04 = 0
                glData.check04Time = ""
                glData.check05 = 0
                glData.check05Time = ""
                glData.check06 = 0
                glData.check06Time = ""
                glData.check07_1 = 0
                glData.check07_1Text = ""
                glData.check07_1Time = ""
                glData.check07_2 = 0
                glData.check07_2Text = ""
                glData.check07_2Time = ""
                glData.check07_3 = 0
                glData.check07_3Text = ""
                glData.check07_3Time = ""
                glData.check07_4 = 0
                glData.check07_4Text = ""
                glData.check07_4Time = ""
                glData.check07_5 = 0
                glData.check07_5Text = ""
                glData.check07_5Time = ""

                glData.doctMemo = ""
                glData.userMemo = ""

                glData.noticeCheckDate = 0

                glData.noticeFlgStartDate = 0
                glData.noticeFlgCheck01_1 = 0
                glData.noticeFlgCheck01_2 = 0
                glData.noticeFlgCheck02_1 = 0
                glData.noticeFlgCheck02_2 = 0
                glData.noticeFlgCheck03_1 = 0
                glData.noticeFlgCheck03_2 = 0
                glData.noticeFlgCheck04 = 0
                glData.noticeFlgCheck05 = 0
                glData.noticeFlgCheck06 = 0
                glData.noticeFlgCheck07_1 = 0
                glData.noticeFlgCheck07_2 = 0
                glData.noticeFlgCheck07_3 = 0
                glData.noticeFlgCheck07_4 = 0
                glData.noticeFlgCheck07_5 = 0

                glData.deviceId = 0
                glData.startTime = 0
                glData.endTime = 0

                glData.commentPicData = null
                glData.otherPicData1 = null
                glData.otherPicData2 = null
            } else {
                // loadById fills glData from the stored row with this id, so values such as an
                // existing picture survive unless a branch below replaces them.
                glData.recordId = recordId
                glData.loadById()
            }

            firstFlg = false
            result = ""
            if (checkItem1!!.isChecked()) {
                firstFlg = true

                glData.check01_1 = 1
            } else {
                glData.check01_1 = 0
            }
            // The time field is checked only when its box is ticked. After trimming it must parse
            // as a number in (0, 9.9]: "2.5" and "9.9" pass and are stored as typed; "0", "10" and
            // "" fail; "abc" fails through the NumberFormatException catch.
            if (checkItem1Time!!.isChecked()) {
                firstFlg = true
                glData.check01_2 = 1

                var text: String? = item1TimeEdit!!.getText().toString()
                // trim with it <= ' ' drops spaces and control characters at both ends, like
                // Java's String.trim.
                text = text!!.trim { it <= ' ' }

                if (text.length == 0) {
                    result = getString(StringIds.inputErrTimeChk1)
                    checkFlg = false
                } else {
                    try {
                        if ((text.toFloat() <= 0) || (text.toFloat() > 9.9f)) {
                            result = getString(StringIds.inputErrTimeChk1)
                            checkFlg = false
                        } else {
                            glData.check01_2Time = text
                        }
                    } catch (_: Exception) {
                        // not a number
                        result = getString(StringIds.inputErrTimeChk1)
                        checkFlg = false
                    }
                }
            } else {
                // When unticked, both the flag and the stored time are cleared, so an edited
                // record loses its old time.
                glData.check01_2 = 0
                glData.check01_2Time = ""
            }

            if (checkItem2!!.isChecked()) {
                firstFlg = true
                glData.check02_1 = 1
            } else {
                glData.check02_1 = 0
            }
            if (checkItem2Time!!.isChecked()) {
                firstFlg = true
                glData.check02_2 = 1
                // Items 2 and 3 and the photo slots are validated only while no earlier error
                // exists, so result keeps the first failure's message. Their flags are still set,
                // but nothing is written once checkFlg is false.
                if (checkFlg === true) {
                    val text = item2TimeEdit!!.getText().toString().trim { it <= ' ' }
                    if (text.length == 0) {
                        result = getString(StringIds.inputErrTimeChk2)
                        checkFlg = false
                    } else {
                        try {
                            if ((text.toFloat() <= 0) || (text.toFloat() > 9.9f)) {
                                result = getString(StringIds.inputErrTimeChk2)
                                checkFlg = false
                            } else {
                                glData.check02_2Time = text
                            }
                        } catch (_: Exception) {
                            // not a number
                            result = getString(StringIds.inputErrTimeChk2)
                            checkFlg = false
                        }
                    }
                }
            } else {
                glData.check02_2 = 0
                glData.check02_2Time = ""
            }

            if (checkItem3!!.isChecked()) {
                firstFlg = true
                glData.check03_1 = 1
            } else {
                glData.check03_1 = 0
            }
            if (checkItem3Time!!.isChecked()) {
                firstFlg = true
                glData.check03_2 = 1

                // Same (0, 9.9] rule as item 1, reported with item 3's own message.
                if (checkFlg === true) {
                    val text = item3TimeEdit!!.getText().toString().trim { it <= ' ' }
                    if (text.length == 0) {
                        result = getString(StringIds.inputErrTimeChk3)
                        checkFlg = false
                    } else {
                        try {
                            if ((text.toFloat() <= 0) || (text.toFloat() > 9.9f)) {
                                result = getString(StringIds.inputErrTimeChk3)
                                checkFlg = false
                            } else {
                                glData.check03_2Time = text
                            }
                        } catch (_: Exception) {
                            // not a number
                            result = getString(StringIds.inputErrTimeChk3)
                            checkFlg = false
                        }
                    }
                }
            } else {
                glData.check03_2 = 0
                glData.check03_2Time = ""
            }

            // Items 4 to 6 have no extra input; each only sets its flag and counts toward
            // firstFlg.
            if (checkItem4!!.isChecked()) {
                firstFlg = true
                glData.check04 = 1
            } else {
                glData.check04 = 0
            }
            if (checkItem5!!.isChecked()) {
                firstFlg = true
                glData.check05 = 1
            } else {
                glData.check05 = 0
            }
            if (checkItem6!!.isChecked()) {
                firstFlg = true
                glData.check06 = 1
            } else {
                glData.check06 = 0
            }
            // A ticked photo slot is in one of two modes. In text mode (image panel GONE) the
            // trimmed memo is required and the picture is cleared. In image mode the memo is
            // cleared and the picture is kept.
            if (checkPhoto1!!.isChecked()) {
                firstFlg = true
                glData.check07_1 = 1

                if (checkFlg === true) {
                    if (photoLayout1!!.getVisibility() == View.GONE) {
                        val text = photo1MemoEdit!!.getText().toString().trim { it <= ' ' }
                        if (text.length == 0) {
                            result = getString(StringIds.inputErrOtherNoinput)
                            checkFlg = false
                        } else {
                            glData.check07_1Text = photo1MemoEdit!!.getText().toString().trim { it <= ' ' }
                        }
                        glData.otherPicData1 = null
                    } else {
                        // Only a camera entry supplies new bytes, from cameraData.trace2;
                        // otherwise otherPicData1 keeps what loadById read, or null for a new
                        // record.
                        if (cameraEntry != "") {
                            glData.otherPicData1 = cameraData!!.trace2
                        }
                        glData.check07_1Text = ""
                    }
                }
            } else {
                glData.check07_1 = 0
                glData.check07_1Text = ""
                glData.otherPicData1 = null
            }
            // The second photo slot follows the same rules, taking camera bytes from trace3 and
            // reporting the same missing-text message.
            if (checkPhoto2!!.isChecked()) {
                firstFlg = true
                glData.check07_2 = 1

                if (checkFlg === true) {
                    if (photoLayout2!!.getVisibility() == View.GONE) {
                        val text = photo2MemoEdit!!.getText().toString().trim { it <= ' ' }
                        if (text.length == 0) {
                            result = getString(StringIds.inputErrOtherNoinput)
                            checkFlg = false
                        } else {
                            glData.check07_2Text = photo2MemoEdit!!.getText().toString().trim { it <= ' ' }
                        }
                        glData.otherPicData2 = null
                    } else {
                        if (cameraEntry != "") {
                            glData.otherPicData2 = cameraData!!.trace3
                        }
                        glData.check07_2Text = ""
                    }
                }
            } else {
                glData.check07_2 = 0
                glData.check07_2Text = ""
                glData.otherPicData2 = null
            }

            // When no error was found but no box is ticked, for example only docMemo text filled
            // in, the save is refused with inputErrNocheck.
            if (checkFlg === true && firstFlg === false) {
                result = getString(StringIds.inputErrNocheck)
                checkFlg = false
            }

            // The docMemo text and commentPicData exclude each other. Text mode stores the trimmed
            // text and a null picture. Image mode stores empty text and keeps the picture, which a
            // camera entry replaces with cameraData.trace1.
            glData.doctMemo = docMemoEdit!!.getText().toString().trim { it <= ' ' }
            if (docMemoLayout!!.getVisibility() == View.GONE) {
                glData.commentPicData = null
            } else {
                if (cameraEntry != "") {
                    glData.commentPicData = cameraData!!.trace1
                }
                glData.doctMemo = ""
            }

            // The insert path sets level, clearFlg, status, both sync timestamps and stopKbn, then
            // calls selectMaxId for the new row's id, taking the highest id as the one just
            // inserted. The update path refreshes only syncEntDatetime.
            if (checkFlg === true) {
                if (updateDate == "") {
                    glData.level = 0
                    glData.clearFlg = 0
                    glData.status = 0
                    glData.syncEntDatetime = AppState.currentTimestamp()
                    glData.syncKeyDatetime = AppState.currentTimestamp()
                    glData.stopKbn = TwoDaysEntry.DEFAULT_STOP_KBN
                    glData.insertRecord(AppState.mainDb)
                    // Set after insertRecord, so this assignment only changes the in-memory
                    // object.
                    glData.deviceId = 0

                    recordId = glData.selectMaxId()
                } else {
                    glData.syncEntDatetime = AppState.currentTimestamp()
                    glData.deviceId = 0
                    glData.updateRecord(AppState.mainDb)
                }

                // Raised after either a successful insert or a successful update.
                BaseActivity.setDoukiFlg(true)

                // Only a new record goes on to RegisterInfo, with its id under "ID". Both paths
                // then finish this screen, so Back does not return to the form.
                if (updateDate == "") {
                    val intent = Intent(this, RegisterInfo::class.java)
                    intent.putExtra("ID", recordId)
                    startActivity(intent)
                }
                finish()
            } else {
                // On failure the screen stays open, and only the first recorded message is shown.
                AlertDialogFactory.createAlertDialog(this)
                    .setTitle(StringIds.inputErrTitle)
                    .setMessage(result)
                    .setPositiveButton(StringIds.ok, null)
                    .show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Binds every view, then fills the form in one of three ways, chosen by updateDate and
     * cameraEntry: blank new record, new record pre-filled from cameraData, or stored record
     * recordId. It ends by drawing the dates. Any exception is logged, so the screen may open only
     * partly filled.
     */
    override fun createInit() {
        AppState.logError("C48 Entry CreateInit!!")

        try {
            super.createInit()
            startDateText1 = findViewById(ViewIds.txtStartDate1)
            weekdayText1 = findViewById(ViewIds.txtYoubi1)
            startDateText2 = findViewById(ViewIds.txtStartDate2)
            weekdayText2 = findViewById(ViewIds.txtYoubi2)
            checkItem1 = findViewById(ViewIds.chk_1_1)
            checkItem1Time = findViewById(ViewIds.chk_1_2)
            item1TimeEdit = findViewById(ViewIds.txtCheck_1_2_time)
            checkItem2 = findViewById(ViewIds.chk_2_1)
            checkItem2Time = findViewById(ViewIds.chk_2_2)
            item2TimeEdit = findViewById(ViewIds.txtCheck_2_2_time)
            checkItem3 = findViewById(ViewIds.chk_3_1)
            checkItem3Time = findViewById(ViewIds.chk_3_2)
            item3TimeEdit = findViewById(ViewIds.txtCheck_3_2_time)
            checkItem4 = findViewById(ViewIds.chk_4)
            checkItem5 = findViewById(ViewIds.chk_5)
            checkItem6 = findViewById(ViewIds.chk_6)
            checkPhoto1 = findViewById(ViewIds.chk_7_1)
            photo1MemoEdit = findViewById(ViewIds.txtCheck_7_1)
            checkPhoto2 = findViewById(ViewIds.chk_7_2)
            photo2MemoEdit = findViewById(ViewIds.txtCheck_7_2)
            docMemoEdit = findViewById(ViewIds.txtDocMemo)
            btnStartDate = findViewById(ViewIds.btnStartDate)
            btnInput = findViewById(ViewIds.btnInput)
            btnPhoto1 = findViewById(ViewIds.btnCheck_7_1)
            btnPhoto2 = findViewById(ViewIds.btnCheck_7_2)
            btnDocMemo = findViewById(ViewIds.btnDocMemo)
            photoImage1 = findViewById(ViewIds.imgCheck_7_1)
            photoImage2 = findViewById(ViewIds.imgCheck_7_2)
            docMemoImage = findViewById(ViewIds.imgDocMemo)
            photoLayout1 = findViewById(ViewIds.layCheck_7_1)
            photoLayout2 = findViewById(ViewIds.layCheck_7_2)
            docMemoLayout = findViewById(ViewIds.layDocMemo)

            // Each time field defaults to 1; a camera value or a stored time replaces it only when
            // the matching time box is ticked.
            item1TimeEdit!!.setText("1")
            item2TimeEdit!!.setText("1")
            item3TimeEdit!!.setText("1")
            // New mode starts on today's date.
            if (updateDate == "") {
                val cal = Calendar.getInstance()

                year = cal[Calendar.YEAR]
                month = cal[Calendar.MONTH] + 1
                day = cal[Calendar.DAY_OF_MONTH]

                // Camera pre-fill: each cameraData field equal to 1 ticks one checkbox, and the
                // ticked time boxes take their text from memo, comment and operator. Which field
                // drives which box is fixed by the lines below.
                if (cameraEntry != "") {
                    if (cameraData!!.recordNo == 1) {
                        checkItem1!!.setChecked(true)
                    }
                    if (cameraData!!.resultType == 1) {
                        checkItem1Time!!.setChecked(true)
                        item1TimeEdit!!.setText(cameraData!!.memo)
                    }
                    if (cameraData!!.date == 1) {
                        checkItem2!!.setChecked(true)
                    }
                    if (cameraData!!.time == 1) {
                        checkItem2Time!!.setChecked(true)
                        item2TimeEdit!!.setText(cameraData!!.comment)
                    }
                    if (cameraData!!.unit == 1) {
                        checkItem3!!.setChecked(true)
                    }
                    if (cameraData!!.pulse == 1) {
                        checkItem3Time!!.setChecked(true)
                        item3TimeEdit!!.setText(cameraData!!.operator)
                    }
                    if (cameraData!!.glucoseValue == 1) {
                        checkItem4!!.setChecked(true)
                    }
                    if (cameraData!!.startCode == 1) {
                        checkItem5!!.setChecked(true)
                    }
                    if (cameraData!!.endCode == 1) {
                        checkItem6!!.setChecked(true)
                    }
                    // A set flag switches photo slot 1 to image mode, decoding trace2 and hiding
                    // the memo field; otherwise the slot is put in text mode. BtnInput_Click later
                    // reads this visibility to decide which one it saves.
                    if (cameraData!!.sampleCount == 1) {
                        checkPhoto1!!.setChecked(true)

                        val options = BitmapFactory.Options()
                        val bitmap = BitmapFactory.decodeByteArray(cameraData!!.trace2, 0, cameraData!!.trace2!!.size, options)
                        photoImage1!!.setImageBitmap(bitmap)
                        photo1MemoEdit!!.visibility = View.GONE
                        photoLayout1!!.visibility = View.VISIBLE
                    } else {
                        photo1MemoEdit!!.visibility = View.VISIBLE
                        photoLayout1!!.visibility = View.GONE
                    }
                    if (cameraData!!.flags == 1) {
                        checkPhoto2!!.setChecked(true)

                        val options = BitmapFactory.Options()
                        val bitmap = BitmapFactory.decodeByteArray(cameraData!!.trace3, 0, cameraData!!.trace3!!.size, options)
                        photoImage2!!.setImageBitmap(bitmap)
                        photo2MemoEdit!!.visibility = View.GONE
                        photoLayout2!!.visibility = View.VISIBLE
                    } else {
                        photo2MemoEdit!!.visibility = View.VISIBLE
                        photoLayout2!!.visibility = View.GONE
                    }
                    // For a camera entry the docMemo slot is put in image mode unconditionally,
                    // decoding trace1 with no flag check.
                    val options = BitmapFactory.Options()
                    val bitmap = BitmapFactory.decodeByteArray(cameraData!!.trace1, 0, cameraData!!.trace1!!.size, options)
                    docMemoImage!!.setImageBitmap(bitmap)
                    docMemoEdit!!.visibility = View.GONE
                    docMemoLayout!!.visibility = View.VISIBLE
                }
            } else {
                // Edit mode reloads the record by id and mirrors its flags into the checkboxes.
                // Only the value 1 ticks a box; other values leave the box as the layout set it.
                val glData = TwoDaysEntry()

                glData.recordId = recordId
                glData.loadById()

                // The stored start date is shown; one not set yet (0) shows today, as a new
                // record does.
                val cal = Calendar.getInstance()
                if (glData.startDate != 0) {
                    cal[glData.startYear, glData.startMonth - 1] = glData.startDay
                }
                year = cal[Calendar.YEAR]
                month = cal[Calendar.MONTH] + 1
                day = cal[Calendar.DAY_OF_MONTH]

                if (glData.check01_1 == 1) {
                    checkItem1!!.setChecked(true)
                }
                if (glData.check01_2 == 1) {
                    checkItem1Time!!.setChecked(true)
                    item1TimeEdit!!.setText(glData.check01_2Time)
                }

                if (glData.check02_1 == 1) {
                    checkItem2!!.setChecked(true)
                }
                if (glData.check02_2 == 1) {
                    checkItem2Time!!.setChecked(true)
                    item2TimeEdit!!.setText(glData.check02_2Time)
                }

                if (glData.check03_1 == 1) {
                    checkItem3!!.setChecked(true)
                }
                if (glData.check03_2 == 1) {
                    checkItem3Time!!.setChecked(true)
                    item3TimeEdit!!.setText(glData.check03_2Time)
                }

                if (glData.check04 == 1) {
                    checkItem4!!.setChecked(true)
                }
                if (glData.check05 == 1) {
                    checkItem5!!.setChecked(true)
                }
                if (glData.check06 == 1) {
                    checkItem6!!.setChecked(true)
                }

                // The stored text is restored even when a picture exists, so deleting the picture
                // shows the old memo. A null picture means text mode; otherwise the bytes are
                // decoded and shown.
                if (glData.check07_1 == 1) {
                    checkPhoto1!!.setChecked(true)
                    photo1MemoEdit!!.setText(glData.check07_1Text)
                    if (glData.otherPicData1 == null) {
                        photo1MemoEdit!!.visibility = View.VISIBLE
                        photoLayout1!!.visibility = View.GONE
                    } else {
                        val options = BitmapFactory.Options()
                        val bitmap = BitmapFactory.decodeByteArray(glData.otherPicData1, 0, glData.otherPicData1!!.size, options)
                        photoImage1!!.setImageBitmap(bitmap)
                        photo1MemoEdit!!.visibility = View.GONE
                        photoLayout1!!.visibility = View.VISIBLE
                    }
                }
                if (glData.check07_2 == 1) {
                    checkPhoto2!!.setChecked(true)
                    photo2MemoEdit!!.setText(glData.check07_2Text)
                    if (glData.otherPicData2 == null) {
                        photo2MemoEdit!!.visibility = View.VISIBLE
                        photoLayout2!!.visibility = View.GONE
                    } else {
                        val options = BitmapFactory.Options()
                        val bitmap = BitmapFactory.decodeByteArray(glData.otherPicData2, 0, glData.otherPicData2!!.size, options)
                        photoImage2!!.setImageBitmap(bitmap)
                        photo2MemoEdit!!.visibility = View.GONE
                        photoLayout2!!.visibility = View.VISIBLE
                    }
                }

                // Same text-or-picture choice for the docMemo slot, based on whether
                // commentPicData is null.
                docMemoEdit!!.setText(glData.doctMemo)
                if (glData.commentPicData == null) {
                    docMemoEdit!!.visibility = View.VISIBLE
                    docMemoLayout!!.visibility = View.GONE
                } else {
                    val options = BitmapFactory.Options()
                    val bitmap = BitmapFactory.decodeByteArray(glData.commentPicData, 0, glData.commentPicData!!.size, options)
                    docMemoImage!!.setImageBitmap(bitmap)
                    docMemoEdit!!.visibility = View.GONE
                    docMemoLayout!!.visibility = View.VISIBLE
                }
            }

            // 開始、終了日の画面設定
            updateDateDisplay()
        } catch (e: Exception) {
            AppState.logError("C48 Entry CreateInit err. msg=${e.message}")
        }
    }

    /**
     * Opens the picker at the current date. DatePickerDialog takes a 0-based month, hence month -
     * 1, and the chosen date comes back through dateSetListener.
     */
    fun btnStartDate_Click(view: View?) {
        val datePickerDialog = DatePickerDialog(this, StyleRes.datePickerStyle, dateSetListener, year, month - 1, day)
        datePickerDialog.onCreatePanelView(year)
        datePickerDialog.onCreatePanelView(month - 1)
        datePickerDialog.onCreatePanelView(day)
        datePickerDialog.show()
    }

    /**
     * Extras must be read before createInit, since it branches on updateDate, cameraEntry and
     * recordId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.entry)

        AppState.logError("C48 Entry onCreate!!")

        try {
            // These defaults give new mode without camera data when the intent has no extras.
            updateDate = ""
            cameraEntry = ""
            val bundle = intent.extras
            if (bundle != null) {
                try {
                    // getString returns null for an absent key, which is turned into "" just
                    // below, and getInt gives 0 for a missing C48_ID. If reading the extras
                    // throws, the screen falls back to new mode with recordId 0.
                    updateDate = bundle.getString("C48_UPD_DATE")
                    recordId = bundle.getInt("C48_ID")
                    cameraEntry = bundle.getString("C48_ENT_CAMERA")
                    // cameraData may stay null; it is only dereferenced where cameraEntry is
                    // non-empty.
                    cameraData = intent.extras!!.getSerializable("C48_CAMERA_DATA") as ResultRecord?

                    if (updateDate == null) {
                        updateDate = ""
                    }
                    if (cameraEntry == null) {
                        cameraEntry = ""
                    }
                } catch (e: Exception) {
                    updateDate = ""
                    cameraEntry = ""
                    recordId = 0
                }
            }

            createInit()

            // Keeps the soft keyboard from opening by itself when the screen appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

            // 画面全体がタッチされた場合
            val subScreen = findViewById<LinearLayout>(ViewIds.subScreen)
            subScreen.setOnClickListener(hideKeyboardListener)
        } catch (e: Exception) {
            AppState.logError("C48 Entry onCreate err. msg=${e.message}")
        }
    }

}
