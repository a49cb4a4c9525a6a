/*
 * Binds MeasurementRecord items to list rows. getView inflates a new row for each position and
 * fills it from the record's formatting helpers. It shows or hides three optional sections: the
 * date header, the slot 9 notes and the remark. applyTextColor tints the header texts with the
 * weekday color from MeasurementRecord.resolveColor.
 */
package app.measure

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class MeasurementAdapter(
    context: Context,
    dataSet: List<MeasurementRecord>
) : ArrayAdapter<MeasurementRecord>(context, 0, dataSet) {

    /**
     * Kept for the adapter's lifetime so each getView call can inflate a row without looking the
     * service up again.
     */
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Sets one color on the four header TextViews. getView calls it only for enabled records, so
     * disabled rows keep the layout's colors.
     */
    fun applyTextColor(rowView: View, color: Int) {
        val txtDate:    TextView = rowView.findViewById<View>(ViewIds.dateText) as TextView
        val txtMemo:    TextView = rowView.findViewById<View>(ViewIds.headerMemoText) as TextView
        val txtWeekday: TextView = rowView.findViewById<View>(ViewIds.weekdayText) as TextView
        val txtDetail:  TextView = rowView.findViewById<View>(ViewIds.headerDetailText) as TextView
        txtDate.setTextColor(color)
        txtMemo.setTextColor(color)
        txtWeekday.setTextColor(color)
        txtDetail.setTextColor(color)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val data = getItem(position)
        // A fresh row is inflated on every call. So every optional section below is set explicitly
        // to VISIBLE or GONE, rather than relying on a recycled view's state.
        val rowView = inflater.inflate(LayoutIds.measurementRow, null)

        // The item must not be null, or the !! throws. Only enabled records get a header with
        // date, weekday and weekday color; disabled ones hide the header entirely.
        if (data!!.enabled) {
            val headerBar: View = rowView.findViewById<View>(ViewIds.headerBar)
            headerBar.setVisibility(View.VISIBLE)

            val txtDate: TextView = rowView.findViewById<View>(ViewIds.dateText) as TextView
            txtDate.setText(data.formatDate())

            val txtWeekday: TextView = rowView.findViewById<View>(ViewIds.weekdayText) as TextView
            txtWeekday.setText(data.formatWeekday())

            // Sunday and Saturday get their own colors; other days are black.
            applyTextColor(rowView, data.resolveColor())
        } else {
            val headerBar: View = rowView.findViewById<View>(ViewIds.headerBar)
            headerBar.setVisibility(View.GONE)
        }

        val txtTime: TextView = rowView.findViewById<View>(ViewIds.timeText) as TextView
        // Hour 7 and minute 5 show as "07:05".
        txtTime.setText(data.formatTime())

        val txtSlot: TextView = rowView.findViewById<View>(ViewIds.slotText) as TextView
        // For example, slot 10 shows "9" and slot 9 shows "C".
        txtSlot.setText(data.slotLabel)

        val txtMeasure: TextView = rowView.findViewById<View>(ViewIds.measureText) as TextView
        txtMeasure.setText(data.memo)

        // Slot 9 shows supplemental notes
        if (data.slot == 9) {
            // The time and detail notes are filled in only for slot 9; in every other slot the
            // section is hidden.
            val layNote: LinearLayout = rowView.findViewById<View>(ViewIds.noteLayout) as LinearLayout
            layNote.setVisibility(View.VISIBLE)

            val txtTimeNote: TextView = rowView.findViewById<View>(ViewIds.timeNoteText) as TextView
            txtTimeNote.setText(data.timeNote)

            val txtDetailNote: TextView = rowView.findViewById<View>(ViewIds.detailNoteText) as TextView
            txtDetailNote.setText(data.detailNote)
        } else {
            val layNote: LinearLayout = rowView.findViewById<View>(ViewIds.noteLayout) as LinearLayout
            layNote.setVisibility(View.GONE)
        }

        // A null or empty remark hides the remark
        // section.
        if (!data.remark.isNullOrEmpty()) {
            // The remark section is shown only when the remark has text.
            val layRemark: LinearLayout = rowView.findViewById<View>(ViewIds.remarkLayout) as LinearLayout
            layRemark.setVisibility(View.VISIBLE)

            val txtRemark: TextView = rowView.findViewById<View>(ViewIds.remarkText) as TextView
            txtRemark.setText(data.remark)
        } else {
            val layRemark: LinearLayout = rowView.findViewById<View>(ViewIds.remarkLayout) as LinearLayout
            layRemark.setVisibility(View.GONE)
        }

        return rowView
    }
}
