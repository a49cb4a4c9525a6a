/*
 * Lists stored eye-check records for one month and lets the user step between months, flip the
 * sort order and open a record. initViews starts at the current month in ascending order. onResume
 * and the month and sort buttons all call refreshList, which loads that month's entries into an
 * EntryAdapter and shows either the list or txt_info. Tapping an entry starts EyeCheckInfo with
 * the entry's activity value under "MeasID".
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import app.db.EyeCheckRecord

import app.ui.DayEntry
import app.ui.EntryAdapter

import java.util.ArrayList
import java.util.Calendar

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class EyeCheckDisp : BaseActivity3() {
    private var year = 0
    /**
     * Month counts from 1 to 12, not Calendar's 0-based form.
     */
    private var month = 0
    private var sortDesc = false

    private lateinit var lstMeasData: ListView
    private lateinit var lblMeasDate: TextView
    private lateinit var BtnBack: TextView
    private lateinit var txt_info: TextView
    private lateinit var BtnPrevMonth: Button
    private lateinit var BtnNextMonth: Button

    /**
     * Shows an error dialog with the given code. Dismissing it finishes the activity, so a failed
     * load leaves the screen.
     */
    private fun showError(code: String) {
        alertBuilder = AlertDialogFactory.createAlertDialog(this)
        alertBuilder
            .setTitle(resources.getString(StringIds.errorTitle))
            .setMessage(
                resources.getString(StringIds.errorMessage) + " （CODE=$code）\n" +
                        resources.getString(StringIds.errorMessageDetail)
            )
            .setPositiveButton("OK", null)
            .show()
            .setOnDismissListener { finish() }
    }

    private fun refreshList() {
        val entries: ArrayList<DayEntry> = ArrayList()
        try {
            lblMeasDate.text = AppState.formatMonthYearPadded(year, month)
            // Fills entries for the chosen year and month. A return of 0 switches to the txt_info
            // message.
            val sUnit = EyeCheckRecord().loadListByYearMonth(entries, year, month, sortDesc)
            val adapter = EntryAdapter(this, entries)

            if (sUnit == 0) {
                txt_info.visibility = View.VISIBLE
                lstMeasData.visibility = View.GONE
            } else {
                txt_info.visibility = View.GONE
                lstMeasData.visibility = View.VISIBLE
            }
            // The adapter is assigned even when it is empty, so entries from a previous month do
            // not stay visible.
            lstMeasData.adapter = adapter
        } catch (e: Exception) {
            showError("001")
        }
    }


    override fun BtnBack_Click(view: View) {
        try {
            if (view === BtnBack) finish()
        } catch (e: Exception) { /* ignored */ }
    }

    fun BtnMonth_Click(view: View) {
        try {
            val cal = Calendar.getInstance()
            // Day 1 keeps the month step from spilling past a short month. Stepping back from
            // month 1 gives month 12 of the previous year, and the +1 below turns Calendar's month
            // back to 1 to 12.
            cal.set(year, month - 1, 1)
            if (view === BtnPrevMonth) cal.add(Calendar.MONTH, -1)
            if (view === BtnNextMonth) cal.add(Calendar.MONTH, 1)
            year = cal.get(Calendar.YEAR)
            month = cal.get(Calendar.MONTH) + 1
            refreshList()
        } catch (e: Exception) { /* ignored */ }
    }

    fun BtnSort_Click(view: View?) {
        // Each click flips the order and reloads the current month.
        sortDesc = !sortDesc
        refreshList()
    }


    override fun initViews() {
        super.initViews()
        lblMeasDate = findViewById(ViewIds.lblMeasDate)
        BtnPrevMonth = findViewById(ViewIds.BtnPrevMonth)
        BtnNextMonth = findViewById(ViewIds.BtnNextMonth)
        BtnBack = findViewById(ViewIds.BtnBack)
        txt_info = findViewById(ViewIds.txt_info)
        lstMeasData = findViewById(ViewIds.lstMeasData)
        lstMeasData.isScrollingCacheEnabled = false
        // Opens the tapped record's detail screen by class name.
        lstMeasData.setOnItemClickListener { parent, _, position, _ ->
            val entry = (parent as ListView).getItemAtPosition(position) as DayEntry
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setClassName(
                AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck.EyeCheckInfo"
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("MeasID", entry.activity)
            startActivity(intent)
        }

        // Starts on the current month with ascending order.
        val cal: Calendar = Calendar.getInstance()
        year = cal[Calendar.YEAR]
        month = cal[Calendar.MONTH] + 1
        sortDesc = false
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(LayoutIds.eyeCheckDisp)
        initViews()
    }

    /**
     * Reloads on every return to the screen, so records added or changed elsewhere show up.
     */
    override fun onResume() {
        super.onResume()
        refreshList()
    }
}
