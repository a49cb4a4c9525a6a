/*
 * Holds one measurement entry as mutable fields and turns them into display text. It formats the
 * date, time, weekday and slot label, and picks a weekday text color. The date and weekday
 * helpers, and the color lookup, read AppState. MeasurementAdapter reads these helpers when it
 * builds each row.
 */
package app.measure

import android.graphics.Color
import androidx.core.content.ContextCompat
import java.util.Calendar
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds

class MeasurementRecord {
    var enabled      = false
    var year         = 0
    var month        = 0
    var day          = 0
    var hour         = 0
    var minute       = 0
    var subtitle     : String? = null
    var colorIndex   = 0
    var slot         = 0
    /**
     * Shown as the main measurement text of a row.
     */
    var memo         : String? = null
    var memoFood     : String? = null
    var memoCondition: String? = null
    var remark       : String? = null

    var rowIndex     = 0
    var sequence     = 0
    var holidayType  = 0
    var weekTag      = 0

    var sortKey      = 0
    var rank         = 0
    var columnA      = 0
    var columnB      = 0
    var columnC      = 0
    var columnD      = 0
    var columnE      = 0
    var columnF      = 0
    var columnG      = 0

    /**
     * These two notes are displayed only when slot is 9.
     */
    var timeNote         : String? = null
    var detailNote       : String? = null

    var markerOffsetX = 0f
    var markerOffsetY = 0f

    var widthFactor   = 0f
    var heightFactor  = 0f

    var offsetX       = 0f
    var offsetY       = 0f

    // Slot 9 is shown as "C"; slots above it are shifted down by one
    val slotLabel: String
        get() = if (this.slot == 9) "C" else
            if (this.slot > 8) (this.slot - 1).toString() else this.slot.toString()

    /**
     * The year, month and day fields are passed to AppState, which does the formatting.
     */
    fun formatDate(): String =
        AppState.formatDate(this.year, this.month, this.day)

    /**
     * Pads both parts to two digits, so hour 9 and minute 0 give "09:00".
     */
    fun formatTime(): String = String.format("%02d:%02d", this.hour, this.minute)

    fun formatWeekday(): String =
        AppState.getWeekdayName(this.year, this.month, this.day)

    /**
     * AppState returns a weekday number for the date, which is compared with the Calendar
     * constants. Sunday and Saturday read color resources through the application context; all
     * other days give Color.BLACK.
     */
    fun resolveColor(): Int {
        return when (AppState.getWeekdayNumber(this.year, this.month, this.day)) {
            Calendar.SUNDAY   -> ContextCompat.getColor(AppState.appContext, ColorIds.sundayText)
            Calendar.SATURDAY -> ContextCompat.getColor(AppState.appContext, ColorIds.saturdayText)
            else              -> Color.BLACK
        }
    }
}
