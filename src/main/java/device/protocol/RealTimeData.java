/*
 * Holds one real-time status snapshot: battery, charging and status codes, activity totals, time,
 * key and sensor readings. Each field is written by its own setter and read only by toString,
 * which prints every field on one line.
 */
package device.protocol;

import java.util.Arrays;

public class RealTimeData {
    /**
     * Each boolean flag is stored on its own; nothing in this class ties a flag such as battery to
     * level or charging.
     */
    private boolean battery;
    private int level;
    private boolean charging;
    private boolean hearth;
    /**
     * calorie is the only float; distance and steps are ints.
     */
    private float calorie;
    private int distance;
    private int steps;
    private boolean time;
    private int seconds;
    private boolean key;
    private int keyMode;
    private boolean sensorData;
    private int sensorType;
    private int sensorSeconds;
    private int sensorSeq;
    /**
     * Stays null until setSensorDataList is called, which keeps the caller's array itself, so
     * later writes to that array show up in toString.
     */
    private int[] sensorDataList;
    private int batteryStatus;
    private int healthStatus;
    private int timeStatus;
    private int modeStatus;

    public void setBattery(boolean isBattery) {
        this.battery = isBattery;
    }

    public void setBatteryStatus(int battery_status) {
        this.batteryStatus = battery_status;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setHealthStatus(int health_status) {
        this.healthStatus = health_status;
    }

    public void setHearth(boolean isHearth) {
        this.hearth = isHearth;
    }

    public void setKey(boolean isKey) {
        this.key = isKey;
    }

    public void setKeyMode(int keyMode) {
        this.keyMode = keyMode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setModeStatus(int mode_status) {
        this.modeStatus = mode_status;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public void setSensorData(boolean isSensorData) {
        this.sensorData = isSensorData;
    }

    public void setSensorDataList(int[] sensorDataList) {
        this.sensorDataList = sensorDataList;
    }

    public void setSensorSeconds(int sensorSeconds) {
        this.sensorSeconds = sensorSeconds;
    }

    public void setSensorSeq(int sensorSeq) {
        this.sensorSeq = sensorSeq;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTime(boolean isTime) {
        this.time = isTime;
    }

    public void setTimeStatus(int time_status) {
        this.timeStatus = time_status;
    }

    /**
     * Labels differ from field names: booleans print with an is prefix and the four status values
     * in snake case, such as battery_status, and the text begins with ProtoBufRealTimeData. A null
     * sensorDataList prints as null.
     */
    @Override
    public String toString() {
        // sensorDataList is printed through Arrays.toString, so its values are shown.
        return "ProtoBufRealTimeData{" + "isBattery=" + battery + ", level=" + level + ", charging=" + charging + ", isHearth=" + hearth + ", calorie=" + calorie + ", distance=" + distance + ", steps=" + steps + ", isTime=" + time + ", seconds=" + seconds + ", isKey=" + key + ", keyMode=" + keyMode + ", isSensorData=" + sensorData + ", sensorType=" + sensorType + ", sensorSeconds=" + sensorSeconds + ", sensorSeq=" + sensorSeq + ", sensorDataList=" + Arrays.toString(sensorDataList) + ", battery_status=" + batteryStatus + ", health_status=" + healthStatus + ", time_status=" + timeStatus + ", mode_status=" + modeStatus + '}';
    }
}
