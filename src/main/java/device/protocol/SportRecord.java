/*
 * Aggregates one sport history record. It holds scalar readings such as heart rate, steps,
 * calories and distance, plus nested groups for sensors, goals, switches, reminders, intervals,
 * calibration, a data set and a time range. Each setter stores the given value or object reference
 * as is. In this class, only DataSet2.toString reads a stored field back. toCalendarFields is a
 * separate helper that leaves the record unchanged.
 */
package device.protocol;

import java.util.Calendar;
import java.util.List;

import util.Checksum;
import util.IntArrayText;

public class SportRecord extends HistoryBase {

    private Sensors sensors;
    private GoalSetting goal;
    private int heartRate;
    private int steps;
    private int calories;
    private int distance;
    private SwitchSetting switches;
    private int sleepTime;
    private ReminderSetting reminder;
    private int duration;
    private int restTime;
    private Interval interval;
    private int type;
    private Calibration calibration;
    private DataSet2 dataSet;
    private TimeRange timeRange;

    /**
     * Five float readings: accelX, accelY and accelZ, but only gyroX and gyroY.
     */
    public static class Sensors {
        private float accelX;
        private float gyroX;
        private float accelY;
        private float gyroY;
        private float accelZ;

        public void setAccelX(float accelX) {
            this.accelX = accelX;
        }

        public void setAccelY(float accelY) {
            this.accelY = accelY;
        }

        public void setAccelZ(float accelZ) {
            this.accelZ = accelZ;
        }

        public void setGyroY(float gyroY) {
            this.gyroY = gyroY;
        }

        public void setGyroX(float gyroX) {
            this.gyroX = gyroX;
        }

    }

    /**
     * Five switches held as ints rather than booleans, so any integer passed in is kept as given.
     */
    public static class SwitchSetting {
        private int messageSwitch;
        private int sitSwitch;
        private int rollSwitch;
        private int callSwitch;
        private int heartSwitch;

        public void setHeartSwitch(int heartSwitch) {
            this.heartSwitch = heartSwitch;
        }

        public void setRollSwitch(int rollSwitch) {
            this.rollSwitch = rollSwitch;
        }

        public void setMessageSwitch(int messageSwitch) {
            this.messageSwitch = messageSwitch;
        }

        public void setSitSwitch(int sitSwitch) {
            this.sitSwitch = sitSwitch;
        }

        public void setCallSwitch(int callSwitch) {
            this.callSwitch = callSwitch;
        }

    }

    /**
     * One reminder window: start and end hours plus an enabled value, all plain ints with no range
     * check.
     */
    public static class ReminderSetting {
        private int endHour;
        private int startHour;
        private int enabled;

        public void setEndHour(int endHour) {
            this.endHour = endHour;
        }

        public void setEnabled(int enabled) {
            this.enabled = enabled;
        }

        public void setStartHour(int startHour) {
            this.startHour = startHour;
        }
    }

    /**
     * Start, end and step as ints; nothing here ties end to start or requires step to be positive.
     */
    public static class TimeRange {
        private int start;
        private int end;
        private int step;

        public void setStep(int step) {
            this.step = step;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }

    /**
     * Wraps an int array with valid and ready booleans, both false until set. toString renders
     * only the values array through IntArrayText and ignores both flags.
     */
    public static class DataSet2 {
        private boolean valid;
        private int[] values;
        private boolean ready;

        /**
         * Unboxes the list into a new array of the same size without touching this object's
         * values; the result must be passed to setValues to be stored. A null element throws
         * NullPointerException during unboxing.
         */
        public int[] toIntArray(List<Integer> values) {
            int[] intArray = new int[values.size()];
            for (int i = 0; i < values.size(); i++) {
                intArray[i] = values.get(i);
            }
            return intArray;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public void setValues(int[] values) {
            this.values = values;
        }

        @Override
        public String toString() {
            return IntArrayText.toText(values);
        }

    }

    /**
     * Calorie, step and distance goals as ints, each 0 until its setter runs.
     */
    public static class GoalSetting {
        private int calorieGoal;
        private int stepGoal;
        private int distanceGoal;

        public void setCalorieGoal(int calorieGoal) {
            this.calorieGoal = calorieGoal;
        }

        public void setStepGoal(int stepGoal) {
            this.stepGoal = stepGoal;
        }

        public void setDistanceGoal(int distanceGoal) {
            this.distanceGoal = distanceGoal;
        }

    }

    /**
     * Starts with the defaults 1 to 4 for the four scales, 5 for level and 6 and 7 for the
     * offsets, instead of Java's zero defaults; each setter replaces exactly one of them.
     */
    public static class Calibration {
        private float scaleA = 1;
        private float scaleB = 2;
        private float scaleC = 3;
        private float scaleD = 4;
        private int level = 5;
        private float offsetF = 6;
        private float offsetG = 7;

        public void setScaleD(float scaleD) {
            this.scaleD = scaleD;
        }

        public void setScaleC(float scaleC) {
            this.scaleC = scaleC;
        }

        public void setOffsetG(float offsetG) {
            this.offsetG = offsetG;
        }

        public void setOffsetF(float offsetF) {
            this.offsetF = offsetF;
        }

        public void setScaleB(float scaleB) {
            this.scaleB = scaleB;
        }

        public void setScaleA(float scaleA) {
            this.scaleA = scaleA;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    /**
     * Hour, minute and period as ints, with no range check here.
     */
    public static class Interval {
        private int minute;
        private int hour;
        private int period;

        public void setHour(int hour) {
            this.hour = hour;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public void setPeriod(int period) {
            this.period = period;
        }
    }

    /**
     * Returns a new six-element array in the order year, month, day, hour, minute, second; month
     * is raised by one because Calendar counts from zero.
     */
    public int[] toCalendarFields(long timestamp) {
        int[] fields = new int[6];
        Calendar calendar = Calendar.getInstance();
        // The Checksum.getTimeZoneHours() value is subtracted before Calendar applies the JVM
        // default zone. Hours become seconds before the int cast, so 5.5 gives 19,800 s, not
        // 18,000. Example: timestamp 100,000 with 8 gives 100,000,000 - 28,800,000 = 71,200,000
        // ms.
        calendar.setTimeInMillis(timestamp * 1000L - (((int) (Checksum.getTimeZoneHours() * 3600.0f)) * 1000));

        fields[0] = calendar.get(Calendar.YEAR);
        fields[1] = calendar.get(Calendar.MONTH) + 1;
        fields[2] = calendar.get(Calendar.DAY_OF_MONTH);
        fields[3] = calendar.get(Calendar.HOUR_OF_DAY);
        fields[4] = calendar.get(Calendar.MINUTE);
        fields[5] = calendar.get(Calendar.SECOND);
        return fields;
    }

    public void setGoal(GoalSetting goal) {
        this.goal = goal;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setInterval(Interval interval) {
        this.interval = interval;
    }

    /**
     * dataCase and dataType live in HistoryBase; these two setters write the inherited protected
     * fields.
     */
    public void setDataCase(int dataCase) {
        this.dataCase = dataCase;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSensors(Sensors sensors) {
        this.sensors = sensors;
    }

    public void setCalibration(Calibration calibration) {
        this.calibration = calibration;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setSwitches(SwitchSetting switches) {
        this.switches = switches;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stores the DataSet2 reference itself, so later changes to that object are seen through this
     * record.
     */
    public void setDataSet(DataSet2 dataSet) {
        this.dataSet = dataSet;
    }

    public void setReminder(ReminderSetting reminder) {
        this.reminder = reminder;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public void setRestTime(int restTime) {
        this.restTime = restTime;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}
