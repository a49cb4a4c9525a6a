/*
 * Plain mutable holder for one walk row; every field gets a non-null or default start value, so a
 * partly filled record still reads cleanly. Most accessors after the first group are aliases over
 * the same few fields: a write through any name is seen through all the others for that field.
 */
package app.sync;

/**
 * One row of T_WALK_DATA (date, time and steps) or T_WALK_DATA2 (a day's steps), with its sync
 * columns, and the source kind used when walk-meter and external steps share a list.
 */
public class WalkRecord {

	/**
	 * Empty strings rather than null, so EntryComparator's date plus time concatenation never
	 * contains the text null.
	 */
	private String entryDate = "";
	private String entryTime = "";
	/**
	 * A long, read by every step-named and time-named getter below.
	 */
	private long walkValue;
	/**
	 * A new record starts as not sent (0) and, two fields below, as a raw sensor row
	 * (DATA_MODE_SOURCE, 0).
	 */
	private int dalvarenSend = ActivityType.DALVAREN_SEND_DEFAULT;
	private int deviceId;
	private int subId;
	private int deleteFlg;
	private int dataMode = ActivityType.DATA_MODE_SOURCE;
	private String syncEntDatetime = "";
	private String syncKeyDatetime = "";
	private int entryKbn;
	/**
	 * Walk meter (0) or external (1); EntryComparator uses it to order rows that share a date and
	 * time.
	 */
	private int type = ActivityType.WALK;

	public String getEntryDate() { return entryDate; }
	public void setEntryDate(String entryDate) { this.entryDate = entryDate; }
	public String getEntryTime() { return entryTime; }
	public void setEntryTime(String entryTime) { this.entryTime = entryTime; }
	public long getWalkValue() { return walkValue; }
	public void setWalkValue(long walkValue) { this.walkValue = walkValue; }
	public int getDalvarenSend() { return dalvarenSend; }
	public void setDalvarenSend(int dalvarenSend) { this.dalvarenSend = dalvarenSend; }
	public int getDeviceId() { return deviceId; }
	public void setDeviceId(int deviceId) { this.deviceId = deviceId; }
	public int getSubId() { return subId; }
	public void setSubId(int subId) { this.subId = subId; }
	public int getDeleteFlg() { return deleteFlg; }
	public void setDeleteFlg(int deleteFlg) { this.deleteFlg = deleteFlg; }
	public int getDataMode() { return dataMode; }
	public void setDataMode(int dataMode) { this.dataMode = dataMode; }
	public String getSyncEntDatetime() { return syncEntDatetime; }
	public void setSyncEntDatetime(String syncEntDatetime) { this.syncEntDatetime = syncEntDatetime; }
	public String getSyncKeyDatetime() { return syncKeyDatetime; }
	public void setSyncKeyDatetime(String syncKeyDatetime) { this.syncKeyDatetime = syncKeyDatetime; }
	public int getEntryKbn() { return entryKbn; }
	public void setEntryKbn(int entryKbn) { this.entryKbn = entryKbn; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	// The names the screens use for the same columns: the date key yyyyMMdd, the step count,
	// DEVICE_ID as level, SUB_ID as clear flag, DELETE_FLG as status.
	public String getDate() { return entryDate; }
	/**
	 * Each of these setters writes entryDate, so the last call through any of them wins.
	 */
	public void setDate(String date) { this.entryDate = date; }
	public String getDateKey() { return entryDate; }
	public void setDateKey(String dateKey) { this.entryDate = dateKey; }
	public String getDateString() { return entryDate; }
	public String getDateText() { return entryDate; }
	public String getTime() { return entryTime; }
	public void setTime(String time) { this.entryTime = time; }
	public long getSteps() { return walkValue; }
	public void setSteps(long steps) { this.walkValue = steps; }
	/**
	 * setSteps, setStep and setValue all write walkValue.
	 */
	public void setStep(long steps) { this.walkValue = steps; }
	public void setValue(long steps) { this.walkValue = steps; }
	public long getWalkCount() { return walkValue; }
	public long getStepCount() { return walkValue; }
	public long getValue() { return walkValue; }
	/**
	 * Both return walkValue, the same value as getSteps.
	 */
	public long getTimeMillis() { return walkValue; }
	public long getTimestamp() { return walkValue; }
	/**
	 * Parses the first two characters of entryTime, so "0930" gives 9. A time shorter than two
	 * characters gives 0, and non-digits in those two places throw NumberFormatException.
	 */
	public int getHour() { return entryTime.length() >= 2 ? Integer.parseInt(entryTime.substring(0, 2)) : 0; }
	public int getRecordType() { return type; }
	public void setRecordType(int type) { this.type = type; }
	public int getLevel() { return deviceId; }
	public void setLevel(int level) { this.deviceId = level; }
	public int getClearFlg() { return subId; }
	public void setClearFlg(int clearFlg) { this.subId = clearFlg; }
	public int getStatus() { return deleteFlg; }
	public void setStatus(int status) { this.deleteFlg = status; }
}
