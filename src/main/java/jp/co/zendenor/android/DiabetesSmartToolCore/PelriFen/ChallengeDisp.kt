/*
 * Shows one month of measurement records and lets the user step between months. Each onResume
 * rebuilds the views through createInit, which resets the selection to the current month, then
 * refreshList loads every CheckRecord entry and keeps only that month's. The month buttons move
 * year and month through Calendar and refresh the list. Tapping a row opens SokuteiStepView with
 * the record's sequence as the ID extra.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.db.CheckRecord
import app.measure.MeasurementRecord as ChallengeDispItem
import app.measure.MeasurementAdapter
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyListView
import java.util.Calendar

class ChallengeDisp : BottomNavActivity() {
    private lateinit var lblMeasDate: TextView
    private lateinit var lstMeasDate: MyListView
    private lateinit var BtnPrevMonth: Button
    private lateinit var BtnNextMonth: Button
    private lateinit var BtnBack: TextView
    private lateinit var txt_info: TextView
    private var year:Int = 0
    /**
     * month runs 1 to 12, while Calendar.MONTH runs 0 to 11, so it is converted each time it is
     * read from or written to a Calendar.
     */
    private var month:Int = 0
    private var listPosition:Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.challenge_disp)
    }

    override fun onResume() {
        super.onResume()
        // createInit runs on every resume, so coming back from the detail screen shows the current
        // month again instead of the month last viewed.
        createInit()
        refreshList()
    }

    override fun createInit() {
        super.createInit()

        lblMeasDate = findViewById<View>(ViewIds.lbl_meas_date) as TextView
        // 年月選択
        BtnPrevMonth = findViewById<View>(ViewIds.btn_prev_month) as Button
        BtnNextMonth = findViewById<View>(ViewIds.btn_next_month) as Button
        BtnBack = findViewById<View>(ViewIds.btn_back) as TextView
        lstMeasDate = findViewById<View>(ViewIds.lst_meas_date) as MyListView
        lstMeasDate.setScrollingCacheEnabled(false)

        // 一覧
        txt_info = findViewById<View>(ViewIds.txt_info) as TextView

        // Each row holds a MeasurementRecord, so the cast holds only as long as MeasurementAdapter
        // is built from that list.
        lstMeasDate.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, pos: Int, id: Long ->
            val myAdapter = parent as ListView
            val item = myAdapter.getItemAtPosition(pos) as ChallengeDispItem
            with(item) {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.SokuteiStepView")
                // The new activity starts in a new task because of this flag.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // sequence identifies the record the detail screen should show.
                intent.putExtra("ID", sequence)
                startActivity(intent)
            }
        }

        val cal = Calendar.getInstance()
        year = cal.get(Calendar.YEAR)
        month = cal.get(Calendar.MONTH) + 1
        listPosition = 0
    }

    // リスト更新
    private fun refreshList() {
        // 日付を表示
        val list = ArrayList<ChallengeDispItem>()
        try {
            lblMeasDate.text = AppState.formatMonthYearPadded(year, month)

            //測定一覧を取得
            val record = CheckRecord()
            // loadAll reads every record; only those of the year and month on the label are kept.
            record.loadAll(list)
            // A record stays only if both its year and month match the selection.
            list.removeAll { it.year != year || it.month != month }
            val count = list.size
            val adapter = MeasurementAdapter(this@ChallengeDisp, list)

            // Visibility follows the count of the month's records, the same size as the adapter.
            if (count == 0)
            {
                //データなし
                txt_info.visibility = View.VISIBLE
                lstMeasDate.visibility = View.GONE
            }
            else
            {
                txt_info.visibility = View.GONE
                lstMeasDate.visibility = View.VISIBLE
            }
            // The item count passed here is the filtered list's size, so it matches the adapter.
            lstMeasDate.setAdapterItems(adapter, list.size)
        } catch (ex: Exception) {
            // On any failure while loading, the empty-data message is shown instead of a partial
            // list.
            txt_info.visibility = View.VISIBLE
            lstMeasDate.visibility = View.GONE
        }
    }

    // フッタボタン処理
    override fun BtnBack_Click(v: View)
    {
        try {
            // The view is compared by identity, so only the BtnBack field's view closes the
            // screen.
            if (v === BtnBack) {
                finish()
            }
        } catch (ex: Exception) {
        }
    }

    // 月切替
    fun BtnMonth_Click(v: View) {
        try {

            val cal = Calendar.getInstance()
            // Starting from day 1 keeps month arithmetic exact; stepping back from month 1 rolls
            // the Calendar to month 12 of the previous year.
            cal.set(year, month - 1, 1)

            if (v === BtnPrevMonth) {
                cal.add(Calendar.MONTH, -1)
            }
            if (v === BtnNextMonth) {
                cal.add(Calendar.MONTH, 1)
            }
            // Year and month are read back from the Calendar, so year changes at the ends of the
            // year come from Calendar.add.
            year = cal.get(Calendar.YEAR)
            month = cal.get(Calendar.MONTH) + 1
            // A view that is neither month button leaves the month unchanged, though the list is
            // still reloaded.
            refreshList()
        } catch (ex: Exception) {
        }
    }
}
