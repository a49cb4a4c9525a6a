/*
 * Adapts a list of DayEntry items to list rows. Each getView call inflates a row and fills in time
 * and steps for every entry. It shows and colors the date header only for selected entries.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * A null list throws here, because of the non-null assertion.
 */
class EntryAdapter(context: Context, items: List<DayEntry>?) : ArrayAdapter<DayEntry?>(
    context, 0, items!!
) {
    private val inflater: LayoutInflater
    /**
     * Sets the weekday color on the four header texts. The row layout must contain all four views,
     * or the assertions throw.
     */
    fun applyTextColor(view: View, color: Int) {
        val dateText = view.findViewById<TextView>(ViewIds.dateText)!!
        val dateSuffixText = view.findViewById<TextView>(ViewIds.dateSuffixText)!!
        val dayOfWeekText = view.findViewById<TextView>(ViewIds.dayOfWeekText)!!
        val dayOfWeekSuffixText = view.findViewById<TextView>(ViewIds.dayOfWeekSuffixText)!!
        dateText.setTextColor(color)
        dateSuffixText.setTextColor(color)
        dayOfWeekText.setTextColor(color)
        dayOfWeekSuffixText.setTextColor(color)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val item = getItem(position)
        convertView = inflater.inflate(LayoutIds.dayEntryItem, null)
        if (item!!.selected) {
            convertView.findViewById<View>(ViewIds.dateHeader)!!.visibility = View.VISIBLE
            convertView.findViewById<TextView>(ViewIds.dateText)!!.text = item.dateString
            convertView.findViewById<TextView>(ViewIds.dayOfWeekText)!!.text = item.dayOfWeekString
            applyTextColor(convertView, item.color)
        } else {
            // GONE removes the header from the layout, so unselected rows show only time and
            // steps.
            convertView.findViewById<View>(ViewIds.dateHeader)!!.visibility = View.GONE
        }
        convertView.findViewById<TextView>(ViewIds.timeText)!!.text = item.timeString
        convertView.findViewById<TextView>(ViewIds.stepsText)!!.text = item.steps.toString()
        return convertView
    }

    init {
        // getView inflates every row with this inflater, taken from the context's layout inflater
        // service.
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
