/*
 * Wraps one SmbgRecord for the calendar grid and exposes its glucose display value, its shokugo
 * value and its time-zone value. WeekRow.setOffset later assigns a row index to each cell.
 */
package app.calendar2;

import app.db.SmbgRecord;

public class DayCell {
    private SmbgRecord data;
    private int index;

    public DayCell() {
        data = new SmbgRecord();
        // -1 marks a cell that layout has not placed yet; the record-taking constructor leaves the
        // index at 0 until setIndex runs.
        index = -1;
    }

    public DayCell(SmbgRecord data) {
        this.data = data;
    }

    public float getSize() {
        return data.getGlucoseDisplay();
    }

    public int getDayValue() {
        return data.getShokugo();
    }

    /**
     * WeekRow.addCell uses this value to pick one of its eight lists, so it must be 1 to 8.
     */
    public int getColor() {
        return data.getTimeZone();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
