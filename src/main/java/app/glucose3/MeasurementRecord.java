/*
 * Holds one list entry's values and derives two dates from raw input. setTimestamp turns a
 * timestamp string into a test date shifted by the app's time-zone offset, and setDateCode splits
 * an eight-digit integer into year, month and day. The format methods and getStatusColor pass
 * those parts to AppState helpers, so a date only means something after its setter has run; until
 * then the parts stay 0.
 */
package app.glucose3;

import android.graphics.Color;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class MeasurementRecord {
	private String name;
	private int    dateCode;
	private int    testYear;
	private int    testMonth;
	private int    testDay;
	private int    dateYear;
	private int    dateMonth;
	private int    dateDay;
	private String timestamp;
	private String note;
	private String subtitle;
	private String photo;
	private String unit;
	private String comment;
	private String dateLabel;
	private double quantity;
	private int level;
	private int status;
	private int rank;
	private int extra;
	private int category;
	private int priority;
	private int amount;
	private int count;
	private int index;
	private int sortOrder;
	
	/**
	 * When true, RecordAdapter shows a date header above this entry.
	 */
	private boolean marked;

	public String getSubtitle () {
		return subtitle;
	}

	public double getQuantity () {
		return quantity;
	}

	public boolean getMarked () {
		return marked;
	}

	public int getCategory () {
		return category;
	}

	public int getCount () {
		return count;
	}

	public String formatShortTestDate () {
		return AppState.formatDate(testYear, testMonth, testDay);
	}

	public int getIndex () {
		return index;
	}

	public String getName () {
		return name;
	}
	
	public String getNote () {
		return note;
	}

	public int getDateCode () {
		return dateCode;
	}

	public String formatDateCode () {
		return AppState.formatDate (dateYear, dateMonth, dateDay);
	}

	public String getPhoto () {
		return photo;
	}

	public String getUnit () {
		return unit;
	}

	public String getComment () {
		return comment;
	}

	public String formatTestDate () {
		return AppState.getWeekdayName(testYear, testMonth, testDay);
	}

	/**
	 * Saturday gets the saturday colour, Sunday the sunday colour, anything else white. Resources
	 * are read through the static AppState.appContext.
	 */
	public int getStatusColor () {
		// The comparisons assume getWeekdayNumber uses Calendar's day-of-week numbering.
		int w = AppState.getWeekdayNumber(testYear, testMonth, testDay);

		if (w == Calendar.SATURDAY) { return AppState.appContext.getResources ().getColor (ColorIds.saturday); } else if (w == Calendar.SUNDAY) { return AppState.appContext.getResources ().getColor (ColorIds.sunday); } else {

			return Color.WHITE; }
	}

	public void setLevel (int level) {
		this.level = level;
	}

	public void setStatus (int status) {
		this.status = status;
	}

	public void setSubtitle (String subtitle) {
		this.subtitle = subtitle;
	}

	public void setQuantity (double quantity) {
		this.quantity = quantity;
	}

	public void setMarked (boolean marked) {
		this.marked = marked;
	}

	public void setCategory (int category) {
		this.category = category;
	}

	public void setCount (int count) {
		this.count = count;
	}

	public void setRank (int rank) {
		this.rank = rank;
	}

	public void setExtra (int extra) {
		this.extra = extra;
	}

	public void setIndex (int index) {
		this.index = index;
	}

	public void setPriority (int priority) {
		this.priority = priority;
	}

	public void setAmount (int amount) {
		this.amount = amount;
	}

	public void setName (String name) {
		this.name = name;
	}
	
	public void setNote (String note) {
		this.note = note;
	}

	public void setSortOrder (int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Reads the decimal digits as yyyyMMdd by position, so 12340506 gives year 1234, month 5 and
	 * day 6, and digits past the eighth are ignored. A code with fewer than eight digits, such as
	 * -1, makes substring throw and sets all three parts to 0.
	 */
	public void setDateCode (int dateCode) {
		this.dateCode = dateCode;
		
		try{
			dateYear = Integer.parseInt (String.valueOf (dateCode).substring (0, 4));
			dateMonth = Integer.parseInt (String.valueOf (dateCode).substring (4, 6));
			dateDay = Integer.parseInt (String.valueOf (dateCode).substring (6, 8));
		}
		catch(Exception e){
			dateYear = 0;
			dateMonth = 0;
			dateDay = 0;
		}
	}

	public void setTimestamp (String timestamp) {
		this.timestamp = timestamp;
		try{
			Calendar datetime = Calendar.getInstance ();
			// Expects at least 14 characters in the form yyyyMMddHHmmss. Calendar months count
			// from 0, hence the -1 here and the +1 when reading back. A shorter or non-numeric
			// string throws and leaves the test date as it was.
			datetime.set (Integer.parseInt (timestamp.substring (0, 4)), Integer.parseInt (timestamp.substring (4, 6)) -1, Integer.parseInt (timestamp
			 .substring (6, 8)), Integer.parseInt (timestamp.substring (8, 10)), Integer.parseInt (timestamp.substring (10, 12)), Integer
			 .parseInt (timestamp.substring (12, 14)));
			
			// Adding hours can roll the date: hour 20 with an offset of 9 becomes hour 5 of the
			// next day, and that next day is what testDay holds.
			datetime.add(Calendar.HOUR_OF_DAY, AppState.getTimeZoneOffsetHours());
			
			testYear = datetime.get (Calendar.YEAR);
			testMonth = datetime.get (Calendar.MONTH) + 1;
			testDay = datetime.get (Calendar.DAY_OF_MONTH);
		}
		catch(Exception e){}
	}

	public void setPhoto (String photo) {
		this.photo = photo;
	}

	public void setUnit (String unit) {
		this.unit = unit;
	}

	public void setComment (String comment) {
		this.comment = comment;
	}

	public void setDateLabel (String s) {
		this.dateLabel = s;
	}
	
}
