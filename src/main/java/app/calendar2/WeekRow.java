/*
 * Holds one day of a MonthModel, which is the date plus start, end and padded flags. It also keeps
 * eight lists of DayCell selected by colour value 1 to 8, and comma-joined text that wrapText
 * splits into TextLines laid out in two columns. getMaxCellCount gives the day's height in lines.
 * setOffset then numbers the cells and text lines starting from the line position layout passes
 * in. wrapText must run before setOffset, because it replaces the line objects.
 */
package app.calendar2;

import android.graphics.Paint;

import java.util.ArrayList;

public class WeekRow {
    private int year;
    private int month;
    private int day;
    private boolean end;
    private boolean start;
    private boolean padded;
    /**
     * cells1 to cells8 correspond to colour values 1 to 8 in getCells.
     */
    private ArrayList<DayCell> cells1;
    private ArrayList<DayCell> cells2;
    private ArrayList<DayCell> cells3;
    private ArrayList<DayCell> cells4;
    private ArrayList<DayCell> cells5;
    private ArrayList<DayCell> cells6;
    private ArrayList<DayCell> cells7;
    private ArrayList<DayCell> cells8;
    private ArrayList<TextLine> lines;
    /**
     * Built up by appendText and split into lines by wrapText.
     */
    private String text;
    private int offset;

    public WeekRow() {
        year = 0;
        month = 0;
        day = 0;
        end = false;
        start = false;
        padded = false;
        cells1 = new ArrayList<DayCell>();
        cells2 = new ArrayList<DayCell>();
        cells3 = new ArrayList<DayCell>();
        cells4 = new ArrayList<DayCell>();
        cells5 = new ArrayList<DayCell>();
        cells6 = new ArrayList<DayCell>();
        cells7 = new ArrayList<DayCell>();
        cells8 = new ArrayList<DayCell>();
        lines = new ArrayList<TextLine>();
        text = "";

        cells1.clear();
        cells2.clear();
        cells3.clear();
        cells4.clear();
        cells5.clear();
        cells6.clear();
        cells7.clear();
        cells8.clear();
        lines.clear();
    }

    public TextLine getLine(int i) {
        return lines.get(i);
    }

    public ArrayList<TextLine> getLines() {
        return lines;
    }

    /**
     * Adds the first piece as it is and prefixes later pieces with ", ", so appending "a" and then
     * "b" gives "a, b".
     */
    public void appendText(String data) {
        text = text.length() == 0 ? text + data : text + ", " + data;
    }

    /**
     * The cell's colour must be 1 to 8, because getCells gives no list for any other value.
     */
    public void addCell(DayCell cell) {
        ArrayList<DayCell> cells = getCells(cell.getColor());
        cells.add(cell);
    }

    public ArrayList<DayCell> getCells(int color) {
        switch(color) {
            case 1:
                return cells1;
            case 2:
                return cells2;
            case 3:
                return cells3;
            case 4:
                return cells4;
            case 5:
                return cells5;
            case 6:
                return cells6;
            case 7:
                return cells7;
            case 8:
                return cells8;
            default:
                return null;
        }
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public DayCell getCell(int color, int index) {
        return getCells(color).get(index);
    }

    /**
     * The height is never below 1 line. Text lines fill two columns, so five lines take ceil(2.5)
     * = 3 rows. If cells2 holds 2 cells, the result is still 3.
     */
    public int getMaxCellCount() {
        int max = 1;
        try {
            max = Math.max(max, cells1.size());
            max = Math.max(max, cells2.size());
            max = Math.max(max, cells3.size());
            max = Math.max(max, cells4.size());
            max = Math.max(max, cells5.size());
            max = Math.max(max, cells6.size());
            max = Math.max(max, cells7.size());
            max = Math.max(max, cells8.size());

            max = Math.max(max, (int)Math.ceil(lines.size() / 2f));
        }
        catch(Exception ex) {
        }

        return max;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isStart() {
        return start;
    }

    public boolean isEnd() {
        return end;
    }

    public boolean isPadded() {
        return padded;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Replaces lines on every call. breakText counts how many leading characters fit in cellWidth,
     * and those characters become one line. The loop continues on the remainder, and lineIndex
     * alternates 0 and 1 to fill two columns. Empty text yields a single empty line.
     */
    public void wrapText(Paint cellPaint, float cellWidth) {
        try {
            lines = new ArrayList<TextLine>();
            lines.clear();

            int lineIndex = 0;
            String currentText = text;
            do {
                TextLine line = new TextLine();
                int segmentCount = cellPaint.breakText(currentText, true,
                        cellWidth, null);
                line.setLineIndex(lineIndex);
                line.setText(currentText.substring(0, segmentCount));
                lines.add(line);
                currentText = currentText.substring(segmentCount);
                lineIndex = lineIndex == 0 ? 1 : 0;
            } while (currentText.length() != 0);
        }
        catch(Exception ex) {
        }
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public void setOffset(int offset) {
        this.offset = offset;

        for (int i = 0; i < cells1.size(); i++) {
            cells1.get(i).setIndex(this.offset + i);
        }
        for (int i = 0; i < cells2.size(); i++) {
            cells2.get(i).setIndex(this.offset + i);
        }
        for (int i = 0; i < cells3.size(); i++) {
            cells3.get(i).setIndex(this.offset + i);
        }
        for (int i = 0; i < cells4.size(); i++) {
            cells4.get(i).setIndex(this.offset + i);
        }
        for (int i = 0; i < cells5.size(); i++) {
            cells5.get(i).setIndex(this.offset + i);
        }
        for (int i = 0; i < cells6.size(); i++) {
            cells6.get(i).setIndex(this.offset + i);
        }
        for (int i = 0; i < cells7.size(); i++) {
            cells7.get(i).setIndex(this.offset + i);
        }
        for (int i = 0; i < cells8.size(); i++) {
            cells8.get(i).setIndex(this.offset + i);
        }
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).setCharOffset(this.offset + (int)Math.floor(i / 2f));
        }
    }

    public void setPadded(boolean padded) {
        this.padded = padded;
    }
}
