package app.glucose.history;

/**
 * One SMBG reading used to calibrate a Libre series: its time and its glucose value in the
 * display unit.
 */
public class CalibrationPoint {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private float value;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	/** The glucose value read from the SMBG table, the point's value. */
	public void setGlucose(float glucose) {
		this.value = glucose;
	}
}
