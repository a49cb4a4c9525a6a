package app.sync;

/**
 * One row of the walk day list: the date, the day's steps and the source kind.
 */
public class WalkDayItem {

	private int year;
	private int month;
	private int day;
	private int steps;
	private int type = ActivityType.WALK;

	public int getYear() { return year; }
	public void setYear(int year) { this.year = year; }
	public int getMonth() { return month; }
	public void setMonth(int month) { this.month = month; }
	public int getDay() { return day; }
	public void setDay(int day) { this.day = day; }
	public int getSteps() { return steps; }
	public void setSteps(int steps) { this.steps = steps; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getRecordType() { return type; }
	public void setRecordType(int type) { this.type = type; }
}
