package app.sync;

/**
 * Codes of the walk meter database: data modes and send states of T_WALK_DATA rows, the defaults of
 * T_WALK_SETTING, the walking profile defaults, and the source kind of a walk row (0 for the
 * phone's own walk meter, 1 for steps taken from an external activity source).
 */
public final class ActivityType {

	private ActivityType() {
	}

	/** DATA_MODE of a raw row as the step sensor wrote it. */
	public static final int DATA_MODE_SOURCE = 0;
	/** DATA_MODE of an hourly row made by WalkDbManager.updateWalkSum. */
	public static final int DATA_MODE_MERGED = 1;

	/** DALVAREN_SEND of a row not sent yet. */
	public static final int DALVAREN_SEND_DEFAULT = 0;
	/** DALVAREN_SEND of a row changed after it was sent. */
	public static final int DALVAREN_SEND_PENDING = 1;
	/** DALVAREN_SEND of a row handed to a running send. */
	public static final int DALVAREN_SEND_PENDING2 = 10;

	public static final int SENSOR_OFF = 0;
	public static final int SENSOR_ON = 1;
	public static final int SENSOR_ENABLED = SENSOR_ON;
	public static final int SENSOR_FLG_DEFAULT = SENSOR_OFF;

	/** T_WALK_SETTING defaults: sensitivity, steps before counting starts, and times in ms. */
	public static final int KANDO_KBN_DEFAULT = 2;
	public static final int ADJUST_COUNT_DEFAULT = 7;
	public static final int ADJUST_STOP_TIME_DEFAULT = 3000;
	public static final int WALK_STOP_TIME_DEFAULT = 5000;
	public static final int MAX_TIME_DEFAULT = 2000;
	public static final int MIN_TIME_DEFAULT = 250;

	/** Walking profile defaults: cm, kg, cm, years, steps a day. */
	public static final int DEFAULT_HEIGHT = 170;
	public static final int DEFAULT_WEIGHT = 60;
	public static final int DEFAULT_STRIDE = 70;
	public static final int DEFAULT_AGE = 40;
	public static final int DEFAULT_GOAL_STEPS = 8000;
	public static final int DEFAULT_INPUT_VALUE = 0;

	/** Source kind of a walk row: the phone's walk meter. */
	public static final int WALK = 0;
	public static final int WALK_FIRST = WALK;
	public static final int PRIMARY = WALK;
	public static final int JOGGING = WALK;
	public static final int BLUE = WALK;
	public static final int INNER_MEASUREMENT = WALK;
	/** Source kind of a walk row: steps from an external activity source. */
	public static final int ACTIVITY = 1;
	public static final int WALK2 = ACTIVITY;
	public static final int WALK_ALT = ACTIVITY;
	public static final int WALK_SECOND = ACTIVITY;
	public static final int SECONDARY = ACTIVITY;
	public static final int STAIRS = ACTIVITY;
	public static final int GREEN = ACTIVITY;
	public static final int PINK = ACTIVITY;
	public static final int SPOT_MEASUREMENT = ACTIVITY;
	public static final int STEP_ONLY = ACTIVITY;
	public static final int ACTIVITY_STEP = ACTIVITY;
	public static final int ACTIVITY_EXT = ACTIVITY;
	public static final int EXTERNAL = ACTIVITY;
	public static final int TYPE_EXTERNAL = ACTIVITY;
	public static final int EXTENDED = ACTIVITY;
	public static final int EXT_DAY = ACTIVITY;
	public static final int IXDADEX = ACTIVITY;

	/** DATA_MODE of server walk rows that are not taken in (raw sensor rows). */
	public static final int IGNORED = DATA_MODE_SOURCE;
}
