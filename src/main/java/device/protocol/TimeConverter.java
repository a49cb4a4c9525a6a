/*
 * Converts Unix seconds into calendar fields after applying an hour offset. It also carries a set
 * of time settings filled by setters: a time-zone and a year offset, week, day, minute and second
 * values, and holiday and weekday lists.
 */
package device.protocol;

import java.util.Calendar;
import java.util.List;

/**
 * Its primary and secondary ids are fields inherited from HistoryBase (dataType and dataCase), which the setters below write
 * directly.
 */
public class TimeConverter extends HistoryBase{
    private int timeZoneOffset;
    private int yearOffset;
    private int weekOfYear;
    private int dayOfMonth;
    private int dayOfWeek;
    private int minute;
    private int second;
    private List<Integer> holidays;
    private List<Integer> weekdays;

    /**
     * Multiplies the seconds by 1000 to get milliseconds. It then subtracts
     * util.Checksum.getTimeZoneHours() converted to whole seconds, truncating any fraction. For
     * example, 9 hours removes 32,400 s and 2.5 hours removes 9,000 s. The result is split into
     * fields in the default Calendar time zone.
     */
    public int[] toDateParts(long unixSeconds) {
        int[] dateParts = new int[6];
        Calendar calendar = Calendar.getInstance();
        // shift back by the configured offset in hours before splitting into fields
        calendar.setTimeInMillis(unixSeconds * 1000 - (int) (util.Checksum.getTimeZoneHours() * 3600f) * 1000);
        // The result holds the year, the month (1 to 12), the day of the month, the hour (0 to
        // 23), the minute and the second, in that order.
        dateParts[0] = calendar.get(Calendar.YEAR);
        dateParts[1] = calendar.get(Calendar.MONTH) + 1;
        dateParts[2] = calendar.get(Calendar.DAY_OF_MONTH);
        dateParts[3] = calendar.get(Calendar.HOUR_OF_DAY);
        dateParts[4] = calendar.get(Calendar.MINUTE);
        dateParts[5] = calendar.get(Calendar.SECOND);
        return dateParts;
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public void setWeekdays(List<Integer> weekdays) {
        this.weekdays = weekdays;
    }

    public void setSecondaryId(int secondaryId) {
        this.dataCase = secondaryId;
    }

    public void setPrimaryId(int primaryId) {
        this.dataType = primaryId;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * The list reference is stored as given, so later changes by the caller show through this
     * object.
     */
    public void setHolidays(List<Integer> holidays) {
        this.holidays = holidays;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public void setYearOffset(int yearOffset) {
        this.yearOffset = yearOffset;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
