/*
 * Fills a list with one row per calendar day. Each row shows the formatted date and weekday,
 * colours its texts by weekday and hides the record icon unless the day has an editable record.
 * getView takes the CalendarDay at the position, inflates a fresh row and asks the shared
 * VariousTable about that date.
 */
package app.calendar

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.db.VariousTable
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * Resource 0 is passed because getView inflates its own layout; a null list makes the !! throw
 * during construction.
 */
class CalendarAdapter(
    mContext: Context,
    list: List<CalendarDay>?
) : ArrayAdapter<CalendarDay>(mContext, 0, list!!) {
    private val inflater: LayoutInflater
    private val windowManager: WindowManager
    private val metrics: DisplayMetrics
    private val display: Display
    /**
     * These hold the date of the most recently rendered row, and getView overwrites them on every
     * call.
     */
    private var selectedYear = 0
    private var selectedMonth = 0
    private var selectedDay = 0
    /**
     * A single table instance is shared by all rows and queried once per rendered row.
     */
    private val holidays = VariousTable()

    init {
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The !! fails if the context has no associated display.
            display = mContext.display!!
            display.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            display = windowManager.defaultDisplay
            @Suppress("DEPRECATION")
            display.getMetrics(metrics)
        }
    }

    /**
     * Gives the date, holiday, weekday and day texts the same colour. All four ids must exist in
     * the row layout, or findViewById returns null and setTextColor throws.
     */
    fun applyTextColor(convertView: View, dateColor: Int) {
        val date = convertView.findViewById<TextView>(ViewIds.date)
        val holiday = convertView.findViewById<TextView>(ViewIds.holiday)
        val dayOfWeek = convertView.findViewById<TextView>(ViewIds.dayOfWeek)
        val day = convertView.findViewById<TextView>(ViewIds.day)
        date.setTextColor(dateColor)
        holiday.setTextColor(dateColor)
        dayOfWeek.setTextColor(dateColor)
        day.setTextColor(dateColor)

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        // Inflating with a null parent means the root layout parameters of the row layout are not
        // applied.
        val createView = inflater.inflate(LayoutIds.calendarItem, null)

        val tv = createView.findViewById<TextView>(ViewIds.date)
        // A null item from getItem throws here.
        tv.text = item!!.formatYmd()

        val tv2 = createView.findViewById<TextView>(ViewIds.dayOfWeek)
        tv2.text = item.formatDayOfWeek()

        // TextColor
        applyTextColor(createView, item.getDayColor())

        selectedYear = item.year
        selectedMonth = item.month
        selectedDay = item.day
        // The record icon stays visible only when a record exists and unchangeableFlg is not 1.
        // The flag is read only after hasDataOnDateRaw returns true.
        if (!holidays.hasDataOnDateRaw(
                selectedYear,
                selectedMonth,
                selectedDay
            ) || holidays.unchangeableFlg == 1
        ) {
            // The icon is only ever hidden here, never made visible again, which holds because
            // every row is freshly inflated.
            val iv = createView.findViewById<ImageView>(ViewIds.recordIcon)
            iv.visibility = View.GONE
        }

        return createView
    }
}
