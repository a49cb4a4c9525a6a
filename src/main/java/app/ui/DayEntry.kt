/*
 * Holds one row of the day list: date, time and step count. It derives display strings and a
 * weekday text color from year, month and day through AppState helpers.
 */
package app.ui

import android.graphics.Color
import androidx.core.content.ContextCompat
import java.util.Calendar
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds

class DayEntry {
    /**
     * Marks the rows for which EntryAdapter shows the date header.
     */
    var selected = false
    var activity = 0
    var year = 0
    var month = 0
    var day = 0
    var hour = 0
    var minute = 0
    var steps = 0
    val dateString: String
        get() = AppState.formatDate(year, month, day)
    val timeString: String
        get() = String.format("%02d:%02d", hour, minute)
    val dayOfWeekString: String
        get() = AppState.getWeekdayName(year, month, day)
    val color: Int
        get() {
            // Sunday takes the Sunday color and Saturday the Saturday color. Every other day
            // stays black.
            return when (AppState.getWeekdayNumber(year, month, day)) {
                Calendar.SUNDAY -> ContextCompat.getColor(AppState.appContext, ColorIds.sunday)
                Calendar.SATURDAY -> ContextCompat.getColor(AppState.appContext, ColorIds.saturday)
                else -> Color.BLACK
            }
        }
}
