/*
 * Binds a list of ReadingItem objects to list rows, with each getView call inflating a fresh row
 * and filling it from the item at that position. Valid items show the shifted date, a weekday name
 * coloured for weekends, the time, and an optional period line built from the item's second and
 * first dates. Invalid items collapse the reading container. All date and time text comes from
 * ReadingItem, which applies AppState's hour offset before formatting.
 */
package app.glucose

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class ReadingAdapter(context: Context, items: List<ReadingItem>) :
    ArrayAdapter<ReadingItem>(context, 0, items) {
    private var layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)

        // convertView is not reused: every call inflates a new row without attaching it to parent,
        // and the item is dereferenced with !!, so a null entry in the list throws.
        val view = layoutInflater.inflate(
            LayoutIds.readingItem, null
        )!!

        if (item!!.valid) {
            val formattedTimestamp = item.formatAdjustedDate()
            // The compact yyyyMMdd form is taken after the offset shift, so the weekday name and
            // colour parsed from it match the date shown beside them.
            val formattedDate = item.formatAdjustedCompactDate()

            view.findViewById<View>(ViewIds.readingContainer).visibility = View.VISIBLE
            val textView = view.findViewById<TextView>(
                ViewIds.dateText
            )
            textView.text = formattedTimestamp

            val textViewDayOfWeek = view.findViewById<TextView>(
                ViewIds.dayOfWeekText
            )
            val dayOfWeek = item.dayOfWeekName(formattedDate)
            textViewDayOfWeek.text = dayOfWeek

            textViewDayOfWeek.setTextColor(item.dayOfWeekColor(formattedDate))

            val formattedTime = item.formatAdjustedTime()
            val timeTextView = view.findViewById<TextView>(
                ViewIds.timeText
            )
            timeTextView.text = formattedTime


            val secondDateTextView = view.findViewById<TextView>(
                ViewIds.periodText
            )

            // A zero date adds nothing to the period text. With both dates set, the text reads
            // second(weekday), first(weekday). With only one set, it is that date alone followed
            // by its weekday.
            var secondDateString = ""
            if (item.formatSecondDate() != "") {
                secondDateString =
                    item.formatSecondDate() + "(" + item.dayOfWeekName(item.secondDate.toString()) + ")"
            }
            if (item.formatFirstDate() != "") {
                secondDateString = if (secondDateString == "") {
                    item.formatFirstDate()
                } else {
                    "$secondDateString, ${item.formatFirstDate()}"
                }
                secondDateString =
                    secondDateString + "(" + item.dayOfWeekName(item.firstDate.toString()) + ")"
            }
            secondDateTextView.text = secondDateString

            val relativeLayout =
                view.findViewById<LinearLayout>(
                    ViewIds.periodLayout
                )!!

            // secondDateString still refers to the initial "" literal only when both dates are
            // zero, so this identity check hides the period layout exactly in that case.
            if (secondDateString === "") {
                relativeLayout.visibility = View.GONE
            } else {
                relativeLayout.visibility = View.VISIBLE
            }
        } else {
            // Invalid items still return the inflated row, but with its reading container gone, so
            // the list keeps a position for them.
            view.findViewById<View>(ViewIds.readingContainer).visibility = View.GONE
        }


        return view
    }
}
