package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import app.sync.ActivityType;

/**
 * Codes of the home-screen walk widgets' step service: the sensor states kept in T_WALK_SETTING's
 * sensor_flg, the step detection thresholds and times (T_WALK_SETTING's defaults), and the kind of
 * the rows the service writes.
 */
public final class WalkMeterConstants {

	private WalkMeterConstants() {
	}

	public static final int STATE_OFF = ActivityType.SENSOR_OFF;
	public static final int STATE_ON = ActivityType.SENSOR_ON;
	/** Set by a widget tap while ServiceActivity asks whether to turn the sensor on. */
	public static final int STATE_TURNING_ON = 2;
	/** Set by a widget tap while ServiceActivity asks whether to turn the sensor off. */
	public static final int STATE_TURNING_OFF = 3;

	/** Smallest rise of the acceleration (in g) from a trough to a peak that counts as a step, by sensitivity (kando_kbn). */
	public static final float[] STEP_THRESHOLDS = { 0.6f, 0.45f, 0.3f, 0.2f, 0.15f };
	public static final int DEFAULT_SENSITIVITY = ActivityType.KANDO_KBN_DEFAULT;
	/** Steps in a row before counting starts. */
	public static final int DEFAULT_START_STEPS = ActivityType.ADJUST_COUNT_DEFAULT;

	/** Idle seconds that drop a run shorter than the start steps, and that end a counted run. */
	public static final int SHORT_STOP_SEC = ActivityType.ADJUST_STOP_TIME_DEFAULT / 1000;
	public static final int LONG_STOP_SEC = ActivityType.WALK_STOP_TIME_DEFAULT / 1000;
	/** Longest time from a peak to the fall after it, and shortest time between two steps. */
	public static final int MAX_PEAK_INTERVAL_MS = ActivityType.MAX_TIME_DEFAULT;
	public static final int MIN_STEP_INTERVAL_MS = ActivityType.MIN_TIME_DEFAULT;

	/** Source kind of the rows the widget service writes: the phone's walk meter. */
	public static final int RECORD_TYPE = ActivityType.WALK;
}
