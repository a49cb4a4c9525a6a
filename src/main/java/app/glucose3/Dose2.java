/*
 * Plain holder for one dose row. RecordBlock.addDose fills it from a split line without checks, so
 * each field stays 0 or null until set.
 */
package app.glucose3;

public class Dose2 {

    /**
     * JahisDocument.addSection copies this value, taken from column 1, into the block's seq when
     * the block has no medicines.
     */
    private int index;
    /**
     * Set to -1 when the source column is empty, so -1 means no day count was given.
     */
    private int days;
    private String unit;
    private String code;
    private String route;

    public int getIndex() {
        return index;
    }

    public int getDays() {
        return days;
    }

    public String getUnit() {
        return unit;
    }

    public String getCode() {
        return code;
    }

    public String getRoute() {
        return route;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRoute(String route) {
        this.route = route;
    }
}
