/*
 * The items table drives the whole form. Each entry gives a label, the field's key in the scanned
 * JSON, a getter and setter on VariousTable, and, for choice results, the type that ExpansionInput
 * offers. onCreate fixes the date, adds the HbA1c row and then one row per item in table order,
 * loads what is stored for that day, and lets a scanned record override it. A choice row returns
 * its pick through a request code offset by its index. Saving writes the VariousTable row by
 * insert, update or delete-mark, then handles the HbA1c row on its own.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.db.Hba1cRecord
import app.db.VariousTable
import java.util.Calendar
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import org.json.JSONObject

/**
 * Manual entry of one day's check-up results, opened by the exam menu's input row, a date of
 * ExamDataDisp and a check-up record read by QRInput. Extras: Year, Month and Day (without them the
 * form starts on today; the date can be picked), Cflg (kept as the row's unchangeable flag, which
 * ExamDataDisp hands back) and IqviaData (the scanned record: its fields named like the items below
 * fill the form). The choice results are picked in ExpansionInput. Saving writes the day's
 * VariousTable row and its HbA1c row.
 */
open class Input : BaseActivity3() {
    /**
     * Setting choice makes the row pick-only, and choice is also sent to ExpansionInput as
     * KEY_TYPE_NAME.
     */
    private class Item(val label: Int, val key: String, val get: (VariousTable) -> String, val set: (VariousTable, String) -> Unit, val choice: String? = null)

    /**
     * The order here is the order of the rows on screen. It also sets each item's index in edits
     * and its request code, so edits[i] always belongs to items[i].
     */
    private val items = listOf(
        Item(StringIds.examItemSbp, "sbp", { it.sbp }, { r, v -> r.sbp = v }),
        Item(StringIds.examItemDbp, "dbp", { it.dbp }, { r, v -> r.dbp = v }),
        Item(StringIds.examGraphBg, "bg", { it.bg }, { r, v -> r.bg = v }),
        Item(StringIds.examGraphLdl, "ldl_c", { it.ldlC }, { r, v -> r.ldlC = v }),
        Item(StringIds.examGraphHdl, "hdl_c", { it.hdlC }, { r, v -> r.hdlC = v }),
        Item(StringIds.examGraphTg, "tg", { it.tg }, { r, v -> r.tg = v }),
        Item(StringIds.examGraphAst, "ast", { it.ast }, { r, v -> r.ast = v }),
        Item(StringIds.examGraphAlt, "alt", { it.alt }, { r, v -> r.alt = v }),
        Item(StringIds.examGraphAmy, "amy", { it.amy }, { r, v -> r.amy = v }),
        Item(StringIds.examGraphLa, "la", { it.la }, { r, v -> r.la = v }),
        Item(StringIds.examGraphBun, "bun", { it.bun }, { r, v -> r.bun = v }),
        Item(StringIds.examGraphCre, "cre", { it.cre }, { r, v -> r.cre = v }),
        Item(StringIds.examItemEgfr, "egfr", { it.egfr }, { r, v -> r.egfr = v }),
        Item(StringIds.examItemAlb, "alb", { it.alb }, { r, v -> r.alb = v }),
        Item(StringIds.examItemProCre, "pro_cre", { it.proCre }, { r, v -> r.proCre = v }),
        Item(StringIds.examItemUpQualitative, "up_qualitative", { it.upQualitative }, { r, v -> r.upQualitative = v }, "UP_QUALITATIVE"),
        Item(StringIds.ecgHeader, "ecg", { it.ecg }, { r, v -> r.ecg = v }, "ECG"),
        Item(StringIds.usHeader, "us", { it.us }, { r, v -> r.us = v }, "US"),
        Item(StringIds.hematuriaHeader, "hematuria", { it.hematuria }, { r, v -> r.hematuria = v }, "HEMATURIA"),
        Item(StringIds.examItemWeight, "weight", { it.weight }, { r, v -> r.weight = v }),
        Item(StringIds.examItemWaist, "waist", { it.waist }, { r, v -> r.waist = v }),
        Item(StringIds.examItemInstitution, "institution_name", { it.institutionName }, { r, v -> r.institutionName = v })
    )

    /**
     * HbA1c is kept outside edits because it is stored in a separate Hba1cRecord, not in
     * VariousTable.
     */
    private val edits = ArrayList<EditText>()
    private lateinit var hba1cEdit: EditText
    private lateinit var dateText: TextView
    private var year = 0
    private var month = 0
    private var day = 0
    /**
     * If the caller sends no Cflg extra, the row is written with 1.
     */
    private var unchangeableFlg = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.exam_input)
        initViews()

        val now = Calendar.getInstance()
        year = intent.getIntExtra("Year", now[Calendar.YEAR])
        // Calendar months start at 0, so 1 is added to hold the 1-based month used everywhere else
        // in this class.
        month = intent.getIntExtra("Month", now[Calendar.MONTH] + 1)
        day = intent.getIntExtra("Day", now[Calendar.DATE])
        unchangeableFlg = intent.getIntExtra("Cflg", 1)

        dateText = findViewById(ViewIds.examInputDate)
        val rows = findViewById<LinearLayout>(ViewIds.examInputItems)
        // HbA1c is a plain numeric row, so its index of -1 is never used in a request code.
        hba1cEdit = addRow(rows, StringIds.examGraphA1c, null, -1)
        for (i in items.indices) {
            edits.add(addRow(rows, items[i].label, items[i].choice, i))
        }
        // The stored values load first, so the scanned record below can overwrite them.
        loadDay()

        // A scanned record's values replace the stored ones
        val scanned = intent.getStringExtra("IqviaData")
        if (scanned != null) {
            val record = JSONObject(scanned)
            // optString falls back to the field's current text, so a key missing from the scanned
            // record keeps the stored value. A record with only "hba1c" changes that field alone.
            hba1cEdit.setText(record.optString("hba1c", hba1cEdit.text.toString()))
            for (i in items.indices) {
                edits[i].setText(record.optString(items[i].key, edits[i].text.toString()))
            }
        }
    }

    private fun addRow(rows: LinearLayout, label: Int, choice: String?, index: Int): EditText {
        val row = LinearLayout(this)
        val name = TextView(this)
        name.setText(label)
        name.setTextColor(TEXT_COLOR)
        name.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        val edit = EditText(this)
        edit.setTextColor(TEXT_COLOR)
        edit.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        if (choice == null) {
            // The institution is free text; every other plain row takes unsigned decimals.
            edit.inputType = if (label == StringIds.examItemInstitution) InputType.TYPE_CLASS_TEXT
                else InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        } else {
            // The choice results are picked from ExpansionInput's fixed set
            edit.isFocusable = false
            edit.setOnClickListener {
                val pick = Intent(this, ExpansionInput::class.java)
                pick.putExtra("KEY_TYPE_NAME", choice)
                pick.putExtra("INPUT_DATA", edit.text.toString())
                // The request code is 100 plus the item's index. The ECG row, at index 16, uses
                // 116.
                startActivityForResult(pick, CHOICE_REQUEST + index)
            }
        }
        row.addView(name)
        row.addView(edit)
        rows.addView(row)
        return edit
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val index = requestCode - CHOICE_REQUEST
        // The range check drops any other request. A cancelled pick leaves the field unchanged.
        if (resultCode == RESULT_OK && data != null && index in items.indices) {
            edits[index].setText(data.getStringExtra("INPUT_STRING"))
        }
    }

    /** Fills the form with what is stored for the date shown. */
    private fun loadDay() {
        // The date is shown zero-padded with a 1-based month, for example 2024/03/05.
        dateText.text = String.format("%04d/%02d/%02d", year, month, day)
        val stored = VariousTable()
        stored.setYear(year)
        stored.setMonth(month)
        stored.setDay(day)
        stored.loadActiveByMeasDate()
        for (i in items.indices) {
            edits[i].setText(items[i].get(stored))
        }
        val hba1c = Hba1cRecord()
        hba1c.year4 = year
        hba1c.month4 = month
        hba1c.day4 = day
        hba1c.loadHba1cOnDate()
        // A day with no stored HbA1c shows an empty field.
        hba1cEdit.setText(hba1c.hba1c ?: "")
    }

    fun Date_Click(v: View?) {
        // The picker uses 0-based months, so month - 1 is passed in and m + 1 is stored back.
        // Picking a date reloads the form, so edits not yet saved are lost.
        DatePickerDialog(this, { _, y, m, d ->
            year = y
            month = m + 1
            day = d
            loadDay()
        }, year, month - 1, day).show()
    }

    fun BtnSave_Click(v: View?) {
        val record = VariousTable()
        record.setYear(year)
        record.setMonth(month)
        record.setDay(day)
        // This is checked before loading, and it decides whether the row is updated or inserted.
        val exists = record.existsOnMeasDate()
        record.loadActiveByMeasDate()
        // empty stays true only if HbA1c and every item are blank.
        var empty = hba1cEdit.text.toString().trim() == ""
        for (i in items.indices) {
            val value = edits[i].text.toString().trim()
            // Every item is set, blanks included, so clearing a field also clears its stored
            // value.
            items[i].set(record, value)
            empty = empty && value == ""
        }
        // If the form is blank and nothing is stored for the day, the message shows and nothing is
        // written.
        if (empty && !exists) {
            AlertDialog.Builder(this).setMessage(StringIds.noDataMessage).setPositiveButton("OK", null).show()
            return
        }

        // Written again as unsent, so the next cloud sync carries it
        record.setDeviceId(0)
        record.unchangeableFlg = unchangeableFlg
        record.setSyncEntDatetime(AppState.currentTimestamp())
        // If every field is blank but a row exists, the row is marked deleted instead of updated.
        if (empty) {
            record.markDeleted(AppState.mainDb)
        } else if (exists) {
            record.updateRecord(AppState.mainDb)
        } else {
            // The key datetime is set only on a new row.
            record.setSyncKeyDatetime(AppState.currentTimestamp())
            record.insertRecord(AppState.mainDb)
        }

        val hba1c = Hba1cRecord()
        hba1c.year4 = year
        hba1c.month4 = month
        hba1c.day4 = day
        val hba1cValue = hba1cEdit.text.toString().trim()
        // HbA1c is saved on its own, whatever happened to the VariousTable row. A blank value with
        // a stored row loads that row's id and marks it deleted. A blank value with no stored row
        // writes nothing.
        if (hba1cValue != "") {
            hba1c.setHba1c(hba1cValue)
            // replaceRecord flags the day's old row deleted and inserts this one
            hba1c.replaceRecord(AppState.mainDb)
        } else if (hba1c.existsOnDate()) {
            hba1c.loadIdAndHba1cOnDate()
            hba1c.markDeleted(AppState.mainDb)
        }
        // Subclasses may override afterSave; here it waits for OK before closing the form.
        afterSave()
    }

    /** Tells the user the results are saved; OK closes the form. */
    protected open fun afterSave() {
        AlertDialog.Builder(this)
            .setTitle(StringIds.saveCompleteTitle)
            .setMessage(StringIds.saveCompleteMessage)
            .setPositiveButton("OK") { _, _ -> finish() }
            .show()
    }

    companion object {
        /**
         * With 22 items the request codes run from 100 to 121.
         */
        private const val CHOICE_REQUEST = 100
        /**
         * One opaque text color is shared by the labels and fields built in code.
         */
        private const val TEXT_COLOR = 0xFF212121.toInt()
    }
}
