/*
 * Lists the dates that have clinical exam measurement records and opens an entry screen for the
 * date the user taps. onCreate binds the views through initViews, and onResume calls dispExamData,
 * so the list reloads each time the activity comes back to the foreground, for example after the
 * entry screen closes. The sort button flips sortState and reloads. item_position carries the last
 * tapped row from the click listener to the next reload so the list scrolls back to it.
 * AppState.isRestrictedBuild() decides which entry screen and which graph tab screen are launched.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.calendar.CalendarAdapter
import app.calendar.CalendarDay
import app.db.VariousTable
import app.modes.AppVariantChecker
import device.FeatureFlags
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class ExamDataDisp : BaseActivity3(), TabConstants {
    /**
     * These three views are lateinit and are bound only in initViews, so dispExamData must not run
     * before onCreate has finished.
     */
    protected lateinit var BtnBack: TextView
    protected lateinit var lstMeasData: ListView
    protected lateinit var layout_no_data: LinearLayout

    /**
     * Holds the tapped row index plus one; -1, set in initViews, means no row, and the restore
     * check also treats 0 as none.
     */
    private var item_position = 0

    /**
     * Passed straight to getMeasDateList to choose the order, and reset to false on each
     * initViews.
     */
    private var sortState = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutIds.exam_data_disp)

        initViews()
    }

    override fun onResume() {
        super.onResume()

        // The list reloads here rather than in onCreate so that changes made on the entry screen
        // show once this activity resumes.
        dispExamData()
    }

    private fun dispExamData() {
        val ary: ArrayList<CalendarDay> = ArrayList<CalendarDay>()
        try {
            val variousTable: VariousTable = VariousTable()
            // getMeasDateList fills ary and returns a count, and the empty and non-empty layouts
            // are chosen from that count rather than from ary.size.
            val cnt: Int = variousTable.getMeasDateList(ary, sortState)

            val calendarAdapter: CalendarAdapter = CalendarAdapter(this, ary)

            // With no dates, the no-data layout replaces the list, but the adapter is still set
            // below.
            if (0 == cnt) {
                layout_no_data.setVisibility(View.VISIBLE)
                lstMeasData.setVisibility(View.GONE)
            } else {
                layout_no_data.setVisibility(View.GONE)
                lstMeasData.setVisibility(View.VISIBLE)
            }
            lstMeasData.setAdapter(calendarAdapter)

            // Restore the previously selected row, if any
            if (item_position >= ((0 + 1))) {
                // A tap on row 4 stores 5, so this scrolls to row 4.
                lstMeasData.setSelection(item_position - 1)
            }
        } catch (e: Exception) {

            // Any exception while loading or binding shows an error dialog with code 001 instead
            // of a partial list.
            val builder = AlertDialogFactory.createAlertDialog(this)
                .setTitle(getResources().getString(StringIds.error_title))
                .setMessage(
                    getResources().getString(StringIds.error_message) + " （" + "CODE" + "=" + "001" + "）" +
                            "\n" + getResources().getString(StringIds.error_message_footer)
                )

            builder.setPositiveButton(
                "OK"
            ) { _, _ -> finish() }

            builder.show()

            // finish() runs when OK is pressed.
        }
    }

    override fun BtnBack_Click(v: View) {
        try {
            val viewMatches: Boolean
            // Only a click from BtnBack itself closes the screen.
            viewMatches = (v == BtnBack)
            if (viewMatches) {

                finish()
            }
        } catch (e: java.lang.Exception) {
        }
    }

    // Toggle the sort order and reload the list
    fun BtnSort_Click(v: View?) {
        // item_position is kept across the toggle, so the reload scrolls to the same index even
        // though the rows may now be in a different order.
        sortState = !sortState
        dispExamData()
    }


    override fun initViews() {
        super.initViews()

        BtnBack = findViewById<View>(ViewIds.btn_back) as TextView

        lstMeasData = findViewById<View>(ViewIds.lst_meas_data) as ListView
        lstMeasData.setScrollingCacheEnabled(false)


        layout_no_data = findViewById<View>(ViewIds.layout_no_data) as LinearLayout

        // Starts with no remembered row each time the views are bound.
        item_position = -1

        lstMeasData.setOnItemClickListener(
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                val item = (parent as ListView).getItemAtPosition(position) as CalendarDay
                // Stored one-based so that position 0 still counts as a selection under the >= 1
                // check.
                item_position = position + 1

                var packageName: String?
                var className: String?
                if (AppState.isRestrictedBuild()) {
                    packageName = AppConstants.packageName
                    className = "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.InputList"
                } else {
                    packageName = AppConstants.packageName
                    className = "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.Input"
                }
                val intent: Intent = Intent(Intent.ACTION_MAIN)
                intent.setClassName(packageName, className)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // The date goes to the entry screen as three separate integer extras.
                intent.putExtra("Year", item.year)
                intent.putExtra("Month", item.month)
                intent.putExtra("Day", item.day)

                val variousTable: VariousTable = VariousTable()
                // If a record exists for the date, its unchangeableFlg is passed; otherwise Cflg
                // defaults to 1.
                if (variousTable.loadByDate(item.year, item.month, item.day)) {
                    intent.putExtra("Cflg", variousTable.unchangeableFlg)
                } else {
                    intent.putExtra("Cflg", 1)
                }
                intent.putExtra("IqviaCheck", 0)

                this.startActivity(intent)
            })


        sortState = false

        if (AppState.isRestrictedBuild()) {
            // Only restricted builds record a screen code here.
            AppState.currentScreenCode = 13
        }

        val featureEnabled = FeatureFlags.isEnabled()
        val officialBuild = AppVariantChecker.isOfficialBuild()
        // The sort button text is fitted to the display width only when the feature flag is on or
        // the build is official; otherwise the layout's own text and size stay.
        if (featureEnabled || officialBuild) {
            val btnSort = findViewById<View>(ViewIds.btn_sort) as TextView
            btnSort.setTextSize(
                AppState.fitTextSize(
                    getText(StringIds.sort_button_text)
                        .toString(), getDisplayWidth(), getMetrics()
                ).toFloat()
            )
            btnSort.setText(getString(StringIds.sort_button_text))
        }

        // This picks the graph screen for the list tab, using the same restricted-build split as
        // the entry screen.
        var packageName: String
        var className: String
        if (AppState.isRestrictedBuild()) {
            packageName = AppConstants.packageName
            className = "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ExamGraphDispList"
        } else {
            packageName = AppConstants.packageName
            className = "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ExamGraphDisp"
        }
        navigateToTab(this, TabConstants.TabType.TAB_LIST, packageName, className)
    }

    fun navigateToTab(
        context: Activity,
        tabType: TabConstants.TabType,
        targetPackageName: String,
        targetClassName: String
    ) {
        // This activity is passed both as the receiver and as the context argument.
        TabNavigation.setupTabSwitch(
            this,
            context,
            tabType,
            targetPackageName,
            targetClassName
        )
    }
}
