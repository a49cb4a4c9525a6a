package app.glucose.history;

/**
 * One Libre sensor reading on the glucose history timeline: its time, its value in the display
 * unit (shifted in place when GlucoseSeries calibrates it), the sensor it came from and the
 * segment it belongs to.
 */
public class GlucoseRecord {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private String dateText;
	private float value;
	private int statusType;
	private int dataKbn;
	private String serialId = "";
	private int group;
	private String startKey;
	private String endKey;
	private boolean adjusted;
	private int alpha;
	private int color;
	private int deleteFlag;
	private String syncEntDatetime;
	private float rawValue;
	private float x;
	private float y;
	private float secondX;
	private float secondY;

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Sets year, month and day from a yyyymmdd number. */
	public void setDateInt(int yyyymmdd) {
		this.year = yyyymmdd / 10000;
		this.month = yyyymmdd / 100 % 100;
		this.day = yyyymmdd % 100;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}


	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMeasHour(int hour) {
		this.hour = hour;
	}

	public void setMeasMinute(int minute) {
		this.minute = minute;
	}

	/** Sets hour and minute from an hhmm number. */
	public void setHourMinute(int hhmm) {
		this.hour = hhmm / 100;
		this.minute = hhmm % 100;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	/** The reading as stored, converted to the display unit; the value calibration starts from. */
	public void setGlucose(float glucose) {
		this.value = glucose;
		this.rawValue = glucose;
	}

	/** The reading before calibration shifted it; a calibrated reading is drawn at both. */
	public float getSecondValue() {
		return rawValue;
	}

	public boolean hasSecondValue() {
		return adjusted;
	}

	/** The reading's status type (1 inside a segment, 2 its start, 3 its end; 0 unset). */
	public int getType() {
		return statusType;
	}

	/** The data kind code the reading was stored with. */
	public int getCode() {
		return dataKbn;
	}

	/** Where the day graph placed the reading: x from its time, y from getValue. */
	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	/** Where the day graph placed getSecondValue. */
	public float getSecondX() {
		return secondX;
	}

	public void setSecondX(float secondX) {
		this.secondX = secondX;
	}

	public float getSecondY() {
		return secondY;
	}

	public void setSecondY(float secondY) {
		this.secondY = secondY;
	}

	public int getStatusType() {
		return statusType;
	}

	public void setStatusType(int statusType) {
		this.statusType = statusType;
	}


	public void setDataKbn(int dataKbn) {
		this.dataKbn = dataKbn;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	/** Readings of one sensor form one segment, so the sensor's serial id is the segment key. */
	public String getSegmentKey() {
		return serialId;
	}

	/** The segment number GlucoseSeries.assignSegmentTypes gives each reading. */
	public void setGroup(int group) {
		this.group = group;
	}

	public int getKind() {
		return group;
	}

	public String getStartKey() {
		return startKey;
	}

	public void setStartKey(String startKey) {
		this.startKey = startKey;
	}

	public String getEndKey() {
		return endKey;
	}

	public void setEndKey(String endKey) {
		this.endKey = endKey;
	}

	public void setAdjusted(boolean adjusted) {
		this.adjusted = adjusted;
	}

	/** True once calibration has shifted this reading's value. */
	public boolean isFlagged() {
		return adjusted;
	}


	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public String getSyncEntDatetime() {
		return syncEntDatetime;
	}

	public void setSyncEntDatetime(String syncEntDatetime) {
		this.syncEntDatetime = syncEntDatetime;
	}
}
