/*
 * Holds one calendar date and uses AppState helpers to format it and pick its text colour.
 */
package app.calendar

import android.graphics.Color
import androidx.core.content.ContextCompat
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import java.util.Calendar

class CalendarDay {
    var year = 0
    var month = 0
    var day = 0

    fun formatYmd(): String {
        return AppState.formatDate(year, month, day)
    }

    fun formatDayOfWeek(): String {
        return AppState.getWeekdayName(year, month, day)
    }

    fun getDayColor(): Int {
        // The weekday number is compared with Calendar constants: SUNDAY (1) gets the Sunday
        // colour, SATURDAY (7) the Saturday colour, and any other value plain black.
        return when (AppState.getWeekdayNumber(year, month, day)) {
            Calendar.SUNDAY -> ContextCompat.getColor(
                AppState.appContext,
                ColorIds.sundayText
            )

            Calendar.SATURDAY -> ContextCompat.getColor(
                AppState.appContext,
                ColorIds.saturdayText
            )

            else -> Color.BLACK
        }
    }
}
