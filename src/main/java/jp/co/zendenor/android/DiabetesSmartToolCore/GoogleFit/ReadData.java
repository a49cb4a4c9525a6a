package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

/**
 * One period read from Google Fit: its start and end ("yyyy/MM/dd HH:mm:ss"), the last field
 * read, the step count and calories (-1 when the period has none), and the weight read.
 */
public class ReadData {
    private String startTime;
    private String endTime;
    private String fieldName;
    private int step;
    private double calory;
    private String weight;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public double getCalory() {
        return calory;
    }

    public void setCalory(double calory) {
        this.calory = calory;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
