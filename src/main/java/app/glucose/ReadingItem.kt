/*
 * Holds one row of reading data plus the display helpers ReadingAdapter calls. The timestamp is
 * parsed by fixed character positions into a Calendar, shifted by AppState's offset in hours, and
 * then printed as a formatted date, a compact yyyyMMdd date, or HH:mm. firstDate and secondDate
 * are yyyymmdd integers in which zero means unset. The setters map external names onto the fields
 * the adapter reads, and valid decides whether a row shows anything.
 */
package app.glucose

import android.graphics.Color
import androidx.core.content.ContextCompat
import java.util.Calendar
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import kotlin.math.floor

class ReadingItem {
    /**
     * Starts false, so an item shows no reading row until setTwoDaysData(true) is called.
     */
    var valid = false

    @JvmField
    var sequence = 0
    var startHour = 0
    /**
     * The formatAdjusted methods throw if this is null, shorter than 14 characters, or not digits
     * in the parsed positions.
     */
    var timestamp: String? = null
    var slot = 0

    /**
     * Like firstDate, a yyyymmdd integer; zero makes the matching format method return empty text,
     * which the adapter treats as no date.
     */
    @JvmField
    var secondDate = 0

    @JvmField
    var firstDate = 0

    @JvmField
    var tag: String? = null

    @JvmField
    var level = 0

    @JvmField
    var note: String? = null

    @JvmField
    var limit = 0

    @JvmField
    var title: String? = null

    @JvmField
    var subtitle: String? = null

    @JvmField
    var label: String? = null

    @JvmField
    var status = 0

    @JvmField
    var statusText: String? = null

    @JvmField
    var rank = 0

    @JvmField
    var total = 0

    @JvmField
    var code = 0

    @JvmField
    var index = 0

    @JvmField
    var count = 0

    var category: String? = null
    @JvmField
    var kind = 0

    @JvmField
    var source: String? = null

    @JvmField
    var target: String? = null

    @JvmField
    var detail: String? = null

    @JvmField
    var weight = 0

    // The rest of a T_2DAYS_DT row, copied in by TwoDaysEntry.selectReadingItems.
    var check01_1 = 0
    var check01_1Time: String? = null
    var check01_2 = 0
    var check01_2Time: String? = null
    var check02_1 = 0
    var check02_1Time: String? = null
    var check02_2 = 0
    var check02_2Time: String? = null
    var check03_1 = 0
    var check03_1Time: String? = null
    var check03_2 = 0
    var check03_2Time: String? = null
    var check04 = 0
    var check05 = 0
    var check06 = 0
    var check07_1 = 0
    var check07_1Text: String? = null
    var check07_2 = 0
    var check07_2Text: String? = null
    var doctMemo: String? = null
    var userMemo: String? = null
    var syncKeyDatetime: String? = null

    fun setRecordId(recordId: Int) {
        sequence = recordId
    }

    /**
     * The start date goes to firstDate and the end date to secondDate; the adapter lists
     * secondDate before firstDate in the period text.
     */
    fun setStartDate(yyyymmdd: Int) {
        firstDate = yyyymmdd
    }

    fun setEndDate(yyyymmdd: Int) {
        secondDate = yyyymmdd
    }

    /** The 14-digit registration time, shown as the item's date and time. */
    fun setSyncEntDatetime(datetime: String?) {
        timestamp = datetime
    }

    /** Only items read from the two-day table show their reading row. */
    fun setTwoDaysData(fromTable: Boolean) {
        valid = fromTable
    }

    fun formatFirstDate(): String {
        if (firstDate == 0) {
            return ""
        }
        // Splits yyyymmdd arithmetically: for 12345678, floor of /10000 gives 1234, the remainder
        // 5678 /100 floors to 56, and %100 gives 78.
        val n = floor(firstDate / 10000.0).toInt()
        val n2 = floor((firstDate - n * 10000) / 100.0).toInt()
        val n3 = firstDate % 100
        return AppState.formatDate(n, n2, n3)
    }

    fun formatAdjustedDate(): String {
        val instance = Calendar.getInstance()
        // Sets year, zero-based month, day, hour, minute and second. Milliseconds keep the current
        // clock's value, which none of the printed fields show.
        instance[timestamp!!.substring(0, 4).toInt(), timestamp!!.substring(
            4, 6
        ).toInt() - 1, timestamp!!.substring(
            6, 8
        ).toInt(), timestamp!!.substring(
            8, 10
        ).toInt(), timestamp!!.substring(
            10, 12
        ).toInt()] = timestamp!!.substring(
            12, 14
        ).toInt()
        // Adding hours carries into day, month and year, so the shifted date can
        // differ from the stored one.
        instance.add(Calendar.HOUR_OF_DAY, AppState.getTimeZoneOffsetHours())

        return AppState.formatDate(
            instance[Calendar.YEAR],  // Year
            instance[Calendar.MONTH] + 1,  // Month starts from 0, so add 1
            instance[Calendar.DAY_OF_MONTH] // Day
        )
    }

    fun formatAdjustedCompactDate(): String {
        val instance = Calendar.getInstance()
        instance[timestamp!!.substring(0, 4).toInt(), timestamp!!.substring(
            4, 6
        ).toInt() - 1, timestamp!!.substring(
            6, 8
        ).toInt(), timestamp!!.substring(
            8, 10
        ).toInt(), timestamp!!.substring(
            10, 12
        ).toInt()] = timestamp!!.substring(
            12, 14
        ).toInt()
        instance.add(Calendar.HOUR_OF_DAY, AppState.getTimeZoneOffsetHours())

        val year = instance[Calendar.YEAR]
        // Zero padding keeps the result at eight digits; month index 2 and day 5 become 03 and 05.
        // This is the form dayOfWeekName and dayOfWeekColor parse back with toInt.
        val month = String.format("%02d", instance[Calendar.MONTH] + 1) // Month starts from 0, so add 1
        val day = String.format("%02d", instance[Calendar.DAY_OF_MONTH])

        return year.toString() + month + day
    }

    fun formatAdjustedTime(): String {
        val instance = Calendar.getInstance()
        instance[timestamp!!.substring(0, 4).toInt(), timestamp!!.substring(
            4, 6
        ).toInt() - 1, timestamp!!.substring(
            6, 8
        ).toInt(), timestamp!!.substring(
            8, 10
        ).toInt(), timestamp!!.substring(
            10, 12
        ).toInt()] = timestamp!!.substring(
            12, 14
        ).toInt()
        // The shift can cross midnight: 23:30 with an offset of 2 prints 01:30, and the date
        // change is visible only through the date methods.
        instance.add(Calendar.HOUR_OF_DAY, AppState.getTimeZoneOffsetHours())

        val hour = String.format("%02d", instance[Calendar.HOUR_OF_DAY])
        val minute = String.format("%02d", instance[Calendar.MINUTE])

        return "$hour:$minute"
    }

    fun formatSecondDate(): String {
        if (secondDate == 0) {
            return ""
        }
        val n = floor(secondDate / 10000.0).toInt()
        val n2 = floor((secondDate - n * 10000) / 100.0).toInt()
        val n3 = secondDate % 100
        return AppState.formatDate(n, n2, n3)
    }

    fun dayOfWeekName(date: String): String {
        // Accepts either the compact text or an Int date turned into a string. Integer division
        // gives the same parts as formatFirstDate's floor for non-negative values: 12345678 yields
        // 1234, 56 and 78. Non-numeric text throws NumberFormatException.
        val ymd = date.toInt()
        return AppState.getWeekdayName(ymd / 10000, ymd / 100 % 100, ymd % 100)
    }

    fun dayOfWeekColor(date: String): Int {
        // The result of getDayOfWeek is compared against Calendar constants. Sunday and Saturday
        // resolve their colours from resources through AppState's application context, and every
        // other day is black.
        return when (AppState.getDayOfWeek(date.toInt())) {
            Calendar.SUNDAY -> ContextCompat.getColor(AppState.appContext, ColorIds.sundayText)
            Calendar.SATURDAY -> ContextCompat.getColor(AppState.appContext, ColorIds.saturdayText)
            else -> Color.BLACK
        }
    }
}
