/*
 * Holds one calendar event instance for display. Dates and times are kept as separate Integer
 * fields, with -1 meaning "not set". getStartDate and getEndDate join year, zero-padded month and
 * zero-padded day into one yyyyMMdd integer, so plain integer comparison orders dates.
 * startsBefore, endsAfter and the loader's splitting code rely on that form, and the extract
 * methods read it back. The generated flag and the low and high values are set and read by the
 * event loader when it splits entries and computes value boundaries.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

public class CalendarEntry {

	private Integer rowId;
	private Integer eventId;
	private Integer beginYear;
	private Integer beginMonth;
	private Integer beginDay;
	private Integer beginHour;
	private Integer beginMinute;
	private Integer endYear;
	private Integer endMonth;
	private Integer endDay;
	private Integer endHour;
	private Integer endMinute;
    private String title;
    @SuppressWarnings("unused")
    private String notes;
    @SuppressWarnings("unused")
    private String location;
    @SuppressWarnings("unused")
    private String organizer;
    @SuppressWarnings("unused")
    private String timeZone;
    /**
     * The loader fills this from the provider's calendar_color column, and copyEntry carries it
     * into split entries.
     */
    private Integer dayCode;
    private boolean allDay;
    private String calendarName;
    private Integer calendarId;
    private float lowValue;
    private float highValue;
    /**
     * Raw begin time in epoch milliseconds from the provider, and the key sortEntries orders timed
     * entries by; it is not the same as getStartTimestamp.
     */
    private long eventStartMillis;
    /**
     * Set to true only on copies made by splitEntriesAtDates, which then drops every all-day entry
     * still false here.
     */
    private boolean generated;

    /**
     * With these defaults getStartDate builds the text "-1-1-1", which parseInt rejects with
     * NumberFormatException, so begin year, month and day must be set before any date method is
     * called.
     */
    public CalendarEntry() {
        super();

        rowId = -1;
        eventId = -1;
        beginYear = -1;
        beginMonth = -1;
        beginDay = -1;
        beginHour = -1;
        beginMinute = -1;
        endYear = -1;
        endMonth = -1;
        endDay = -1;
        endHour = -1;
        endMinute = -1;
        title = "";
        notes = "";
        location = "";
        organizer = "";
        timeZone = "";
        dayCode = -1;
        allDay = false;
        calendarName = "";
        calendarId = -1;
        // The loader's value searches treat -1 as "no value found yet", so an entry whose real
        // value is -1 is indistinguishable from an unset one.
        lowValue = -1;
        highValue = -1;
        eventStartMillis = -1;
        generated = false;
    }

    /**
     * Strict comparison in yyyyMMdd form, so an entry starting on the given date returns false.
     */
    public boolean startsBefore(int date) {
        return (this.getStartDate() < date);
    }

    /**
     * An entry whose end date equals the given date returns false, which matters for all-day
     * events whose end is the following midnight.
     */
    public boolean endsAfter(int date){
        return (this.getEndDate() > date);
    }

    /**
     * Expects exactly eight digits: 12340506 gives 1234, and extractMonth and extractDay give 5
     * and 6; a shorter value makes substring throw StringIndexOutOfBoundsException.
     */
    public int extractYear(int date) {
        return Integer.parseInt(String.valueOf(date).substring(0, 4));
    }

    public int extractMonth(int date) {
        return Integer.parseInt(String.valueOf(date).substring(4, 6));
    }

    public int extractDay(int date) {
        return Integer.parseInt(String.valueOf(date).substring(6, 8));
    }

    public void setAllDay(boolean allDay) {
    	this.allDay = allDay;
    }

    public void setGenerated(boolean generated) {
        this.generated = generated;
    }

    public void setCalendarId(Integer calendarId) {
    	this.calendarId = calendarId;
    }

    public void setDayCode(Integer dayCode) {
    	this.dayCode = dayCode;
    }

    public void setCalendarName(String calendarName) {
    	this.calendarName = calendarName;
    }

    public void setHighValue(float highValue) {
    	this.highValue = highValue;
    }

    public void setLowValue(float lowValue) {
    	this.lowValue = lowValue;
    }

    public void setEndDay(Integer endDay) {
    	this.endDay = endDay;
    }

    public void setEndHour(Integer endHour) {
    	this.endHour = endHour;
    }

    public void setEndMinute(Integer endMinute) {
    	this.endMinute = endMinute;
    }

    public void setEndMonth(Integer endMonth) {
    	this.endMonth = endMonth;
    }

    public void setEndYear(Integer endYear) {
    	this.endYear = endYear;
    }

    public void setEventId(Integer eventId) {
    	this.eventId = eventId;
    }

    public void setRowId(Integer rowId) {
    	this.rowId = rowId;
    }

    public void setBeginDay(Integer beginDay) {
    	this.beginDay = beginDay;
    }

    public void setBeginHour(Integer beginHour) {
    	this.beginHour = beginHour;
    }

    public void setBeginMinute(Integer beginMinute) {
    	this.beginMinute = beginMinute;
    }

    public void setBeginMonth(Integer beginMonth) {
    	this.beginMonth = beginMonth;
    }

    public void setEventStartMillis(long eventStartMillis) {
    	this.eventStartMillis = eventStartMillis;
    }

    public void setBeginYear(Integer beginYear) {
    	this.beginYear = beginYear;
    }

    public void setTitle(String title) {
    	this.title = title;
    }

    public boolean isAllDay() {
    	return this.allDay;
    }

    public boolean isGenerated() {
    	return this.generated;
    }

    public Integer getCalendarId() {
    	return this.calendarId;
    }

    public Integer getDayCode() {
    	return this.dayCode;
    }

    public String getCalendarName() {
    	return this.calendarName;
    }

    public float getHighValue() {
    	return this.highValue;
    }

    public float getLowValue() {
    	return this.lowValue;
    }

    /**
     * Year 1234, month 5, day 6 gives the text "12340506" and the value 12340506; a month or day
     * above 99 would shift the digits.
     */
    public Integer getEndDate() {
        return Integer.parseInt(endYear + String.format("%02d", endMonth) + String.format("%02d", endDay));
    }

    public Integer getEndDay() {
    	return this.endDay;
    }

    public Integer getEndHour() {
    	return this.endHour;
    }

    public Integer getEndMinute() {
    	return this.endMinute;
    }

    public Integer getEndMonth() {
    	return this.endMonth;
    }

    public Integer getEndYear() {
    	return this.endYear;
    }

    public Integer getEventId() {
    	return this.eventId;
    }

    public Integer getRowId() {
    	return this.rowId;
    }

    public Integer getStartDate() {
        return Integer.parseInt(beginYear + String.format("%02d", beginMonth) + String.format("%02d", beginDay));
    }

    /**
     * Returns yyyyMMddHHmm, not milliseconds: 1234, 5, 6, 7, 8 becomes 123405060708, which needs a
     * long because twelve digits exceed int range.
     */
    public long getStartTimestamp() {
        return Long.parseLong(beginYear + String.format("%02d", beginMonth) + String.format("%02d", beginDay) + String.format("%02d", beginHour) + String.format("%02d", beginMinute));
    }

    public Integer getBeginDay() {
    	return this.beginDay;
    }

    public Integer getBeginHour() {
    	return this.beginHour;
    }

    public Integer getBeginMinute() {
    	return this.beginMinute;
    }

    public Integer getBeginMonth() {
    	return this.beginMonth;
    }

    public long getEventStartMillis() {
    	return this.eventStartMillis;
    }

    public Integer getBeginYear() {
    	return this.beginYear;
    }

    public String getTitle() {
    	return this.title;
    }
}
