/*
 * Holds a walk settings row and the walking profile as plain fields. Each field starts at its
 * ActivityType default where one exists, so an object built before any row is read already carries
 * usable values. Several accessor pairs under other names read and write the same fields, so code
 * using either naming shares one state.
 */
package app.sync;

/**
 * The walk meter settings row (T_WALK_SETTING, nine columns read by position) and the walking
 * profile the settings screen fills. The screen's goal, sensor and start values are the columns
 * aim_value, sensor_flg, adjust_hosuu and adjust_stop_time; stride, weight, height, age and the
 * typed goal have no column and start at their defaults.
 */
public class BloodSugarRecord {

	/**
	 * Starts at SENSOR_OFF (0) and sensitivity class 2 until a row is read.
	 */
	private int sensorFlg = ActivityType.SENSOR_FLG_DEFAULT;
	private int kandoKbn = ActivityType.KANDO_KBN_DEFAULT;
	/**
	 * aimValue and hohaba have no initializer and start at zero.
	 */
	private int aimValue;
	private int hohaba;
	/**
	 * Defaults: 7 steps here, then 3000, 5000, 2000 and 250 ms for the four time fields that
	 * follow.
	 */
	private int adjustHosuu = ActivityType.ADJUST_COUNT_DEFAULT;
	private int adjustStopTime = ActivityType.ADJUST_STOP_TIME_DEFAULT;
	private int walkStopTime = ActivityType.WALK_STOP_TIME_DEFAULT;
	private int maxTime = ActivityType.MAX_TIME_DEFAULT;
	private int minTime = ActivityType.MIN_TIME_DEFAULT;

	/**
	 * Profile defaults: input 0, stride 70 cm, weight 60 kg, height 170 cm, age 40 years.
	 */
	private int inputValue = ActivityType.DEFAULT_INPUT_VALUE;
	private int stride = ActivityType.DEFAULT_STRIDE;
	private int weight = ActivityType.DEFAULT_WEIGHT;
	private int height = ActivityType.DEFAULT_HEIGHT;
	private int age = ActivityType.DEFAULT_AGE;

	public int getSensorFlg() { return sensorFlg; }
	public void setSensorFlg(int sensorFlg) { this.sensorFlg = sensorFlg; }
	public int getKandoKbn() { return kandoKbn; }
	public void setKandoKbn(int kandoKbn) { this.kandoKbn = kandoKbn; }
	public int getAimValue() { return aimValue; }
	public void setAimValue(int aimValue) { this.aimValue = aimValue; }
	public int getHohaba() { return hohaba; }
	public void setHohaba(int hohaba) { this.hohaba = hohaba; }
	public int getAdjustHosuu() { return adjustHosuu; }
	public void setAdjustHosuu(int adjustHosuu) { this.adjustHosuu = adjustHosuu; }
	public int getAdjustStopTime() { return adjustStopTime; }
	public void setAdjustStopTime(int adjustStopTime) { this.adjustStopTime = adjustStopTime; }
	public int getWalkStopTime() { return walkStopTime; }
	public void setWalkStopTime(int walkStopTime) { this.walkStopTime = walkStopTime; }
	public int getMaxTime() { return maxTime; }
	public void setMaxTime(int maxTime) { this.maxTime = maxTime; }
	public int getMinTime() { return minTime; }
	public void setMinTime(int minTime) { this.minTime = minTime; }

	/**
	 * These aliases have no field of their own. setGoalSteps(8000) makes getAimValue() return
	 * 8000, and setStartTime writes adjustStopTime, so a value changed through either name is read
	 * back through the other.
	 */
	public int getSensorFlag() { return sensorFlg; }
	public void setSensorFlag(int sensorFlag) { this.sensorFlg = sensorFlag; }
	public int getGoalSteps() { return aimValue; }
	public void setGoalSteps(int goalSteps) { this.aimValue = goalSteps; }
	public int getStartCount() { return adjustHosuu; }
	public void setStartCount(int startCount) { this.adjustHosuu = startCount; }
	public int getStartTime() { return adjustStopTime; }
	public void setStartTime(int startTime) { this.adjustStopTime = startTime; }

	/**
	 * These setters accept any int; none is checked against the defaults or a range.
	 */
	public int getInputValue() { return inputValue; }
	public void setInputValue(int inputValue) { this.inputValue = inputValue; }
	public int getStride() { return stride; }
	public void setStride(int stride) { this.stride = stride; }
	public int getWeight() { return weight; }
	public void setWeight(int weight) { this.weight = weight; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
}
