/*
 * Plain holder for six weight-calibration values, all kept as strings. MireNoRepository copies
 * each value to or from the matching column of T_WEIGH_CAL, and a value stays null until set or
 * when its column is NULL.
 */
package app.mireno;

/**
 * 重量校正値を保持するデータクラス。
 */
public class MireNo {

    /**
     * 校正用内部変数
     */
    private String sensorHigh;
    /**
     * Kept as text to match the TEXT columns of T_WEIGH_CAL.
     */
    private String sensorLow;
    private String sensorX;
    private String sensorY;
    private String weighHigh;
    private String weighLow;

    /**
     * Setters store the value as given, without checking its format.
     */
    public void setSensorHigh(String sensorHigh) {
        this.sensorHigh = sensorHigh;
    }

    public void setSensorLow(String sensorLow) {
        this.sensorLow = sensorLow;
    }

    public void setSensorX(String sensorX) {
        this.sensorX = sensorX;
    }

    public void setSensorY(String sensorY) {
        this.sensorY = sensorY;
    }

    public void setWeighHigh(String weighHigh) {
        this.weighHigh = weighHigh;
    }

    public void setWeighLow(String weighLow) {
        this.weighLow = weighLow;
    }

    public String getSensorHigh() {
        return this.sensorHigh;
    }

    public String getSensorLow() {
        return this.sensorLow;
    }

    public String getSensorX() {
        return this.sensorX;
    }

    public String getSensorY() {
        return this.sensorY;
    }

    public String getWeighHigh() {
        return this.weighHigh;
    }

    public String getWeighLow() {
        return this.weighLow;
    }

    /**
     * A new instance holds nulls, and MireNoRepository.load leaves it that way when the table
     * has no rows.
     */
    public MireNo() {

    }
}
