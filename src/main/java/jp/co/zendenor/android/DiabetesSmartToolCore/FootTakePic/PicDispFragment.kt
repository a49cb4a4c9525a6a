/*
 * Shows one month of stored records as a list and lets the user step between months, flip the
 * toggled flag passed to the query, and open a record. bindViews runs from onViewCreated and sets
 * the month to the current one. onStart wires the two month buttons and the host activity's
 * btnSort. onResume and every month or toggle change call refreshList, which reloads the rows from
 * ZennoTroRecord. Tapping a row pushes a PicMailFragment for that record onto the back stack.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.FootTakePic

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.db.ZennoTroRecord
import app.zennotro.PicMailFragment
import app.history.ResultItem
import app.history.ResultAdapter
import jp.co.zendenor.android.DiabetesSmartToolCore.AnimIds
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import java.util.Calendar

class PicDispFragment : Fragment() {

    private lateinit var lstEvtData: ListView
    private lateinit var txt_info: TextView
    private lateinit var lblMeasDate: TextView
    private lateinit var BtnPrevMonth: Button
    private lateinit var BtnNextMonth: Button

    /**
     * year and month hold the shown month, with month in 1..12 unlike Calendar's 0-based months;
     * page is only ever set to 0 here, and toggled is passed unchanged to queryList.
     */
    private var year = 0
    private var month = 0
    private var page = 0
    private var toggled = false

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.pic_disp_fragment, container, false)
    }

    private fun bindViews(view: View) {
        lstEvtData = view.findViewById<View>(ViewIds.lstEvtData) as ListView
        txt_info = view.findViewById<View>(ViewIds.txt_info) as TextView
        lblMeasDate = view.findViewById<View>(ViewIds.lblMeasDate) as TextView
        BtnPrevMonth = view.findViewById<View>(ViewIds.BtnPrevMonth) as Button
        BtnNextMonth = view.findViewById<View>(ViewIds.BtnNextMonth) as Button

        lstEvtData.setScrollingCacheEnabled(false)
        // The tapped row's ResultItem index is passed to PicMailFragment as the "MeasID" argument.
        // The fragment is added in fragmentContainer rather than replacing, with a back stack
        // entry, so Back removes it again.
        lstEvtData.setOnItemClickListener { parent, view, position, id ->
            try {
                val item = (parent as ListView).getItemAtPosition(position) as ResultItem
                val fm = requireActivity().supportFragmentManager
                val ft: FragmentTransaction = fm.beginTransaction()
                val b = Bundle()
                b.putInt("MeasID", item.index)

                val newFragment: Fragment = PicMailFragment()
                newFragment.setArguments(b)
                ft.addToBackStack("PicInfoFragment")
                ft.setCustomAnimations(
                    AnimIds.fragmentEnter,
                    AnimIds.fragmentExit,
                    AnimIds.fragmentPopEnter, AnimIds.fragmentPopExit
                )
                ft.add(ViewIds.fragmentContainer, newFragment, "PicInfoFragment").commit()
            } catch (e: Exception) {
                e.message
            }
        }

        // The starting month is reset each time the view is created, so a recreated view shows the
        // current month again.
        val cal = Calendar.getInstance()
        year = cal.get(Calendar.YEAR)
        month = cal.get(Calendar.MONTH) + 1
        page = 0
        toggled = false
    }

    /**
     * The message is the error text, then the code in parentheses, then the suffix on a new line;
     * code "001" gives "...（CODE=001）" before the suffix.
     */
    private fun showError(code: String?) {
        val dlg = AlertDialog.Builder(activity)
        dlg.setTitle(resources.getString(StringIds.errorTitle))
        dlg.setMessage(
            resources.getString(StringIds.errorMessage)
                    + " （CODE=" + code + "）\n"
                    + resources.getString(StringIds.errorMessageSuffix)
        )
        dlg.setPositiveButton("OK", null)
        // Finishes the hosting activity once the dialog is dismissed.
        dlg.setOnDismissListener { activity?.finish() }
        dlg.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity's sort button is shown and its delete button hidden while this list is
        // displayed.
        PicDispActivity.Companion.btnSort.visibility = View.VISIBLE
        PicDispActivity.Companion.btnDelete.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    /**
     * Rebuilds the list from scratch on each call: queryList fills listEvtRecs for year, month,
     * page and toggled and returns a count. A count of 0 shows the txt_info message instead of the
     * list. Any exception shows error code 001, and dismissing that dialog finishes the activity.
     */
    private fun refreshList() {
        val listEvtRecs = ArrayList<ResultItem>()
        try {
            lblMeasDate.text = AppState.formatMonthYearPadded(year, month)
            val total = ZennoTroRecord().queryList(listEvtRecs, year, month, page, toggled)

            val adapter = ResultAdapter(requireActivity(), listEvtRecs)
            if (total == 0) {
                txt_info.visibility = View.VISIBLE
                lstEvtData.visibility = View.GONE
            } else {
                txt_info.visibility = View.GONE
                lstEvtData.visibility = View.VISIBLE
            }
            lstEvtData.setAdapter(adapter)
        } catch (e: Exception) {
            showError("001")
        }
    }

    /**
     * Invoked from the activity's sort button; each press inverts toggled and requeries the same
     * month.
     */
    fun toggleView() {
        toggled = !toggled
        refreshList()
    }

    fun BtnMonth_Click(V: View) {
        try {
            val cal = Calendar.getInstance()
            // The day is fixed at 1 so adding a month cannot spill into the month after. From
            // month 1, Prev moves to December of the previous year, giving year-1 and 12.
            cal.set(year, month - 1, 1)
            if (V == BtnPrevMonth) cal.add(Calendar.MONTH, -1)
            if (V == BtnNextMonth) cal.add(Calendar.MONTH, 1)
            // Date.year counts from 1900 and Date.month from 0, hence the +1900 and +1.
            year = cal.getTime().year + 1900
            month = cal.getTime().month + 1
            refreshList()
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        // Listeners are attached here, after bindViews has assigned the buttons in onViewCreated.
        // Both month buttons share BtnMonth_Click, which tells them apart by identity.
        PicDispActivity.Companion.btnSort.setOnClickListener(View.OnClickListener { view -> toggleView() })
        BtnPrevMonth.setOnClickListener(View.OnClickListener { view -> BtnMonth_Click(view) })
        BtnNextMonth.setOnClickListener(View.OnClickListener { view -> BtnMonth_Click(view) })
    }
}
