/*
 * Holds five indexed slots, each with two integers, a string and a double, which start as -1, 0,
 * "" and -1.0. Each value has its own getter and setter, and an index outside 0 to 4 throws
 * ArrayIndexOutOfBoundsException.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

public class SlotStore {
    private Integer[] primaryInts = new Integer[5];
    private Integer[] secondaryInts = new Integer[5];
    private String[] texts = new String[5];
    private Double[] doubleValues = new Double[5];

    public SlotStore() {
        int i = 0;
        while (i < 5) {
            this.primaryInts[i] = -1;
            this.secondaryInts[i] = 0;
            this.texts[i] = "";
            this.doubleValues[i] = -1.0d;
            i++;
        }
    }

    public int getSecondaryInt(int index) {
        return this.secondaryInts[index];
    }

    /**
     * Returns the internal array itself, so a caller's writes into it change the stored values.
     */
    public Integer[] getPrimaryInts() {
        return this.primaryInts;
    }

    public String getText(int index) {
        return this.texts[index];
    }

    public double getDouble(int index) {
        return this.doubleValues[index];
    }

    public void setSecondaryInt(int index, int val) {
        this.secondaryInts[index] = val;
    }

    public void setPrimaryInt(int index, int val) {
        this.primaryInts[index] = val;
    }

    public void setText(int index, String text) {
        texts[index] = text;
    }

    public void setDoubleValue(int index, double val) {
        doubleValues[index] = val;
    }
}
