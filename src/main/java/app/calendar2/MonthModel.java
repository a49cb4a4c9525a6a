/*
 * Builds a list of WeekRow entries with one entry per calendar day, covering either a whole month
 * or an inclusive date range. Callers fill the rows and then call drawAll to wrap each row's text
 * to a cell width. They then call layout, which stacks the rows into numbered lines and computes
 * page counts at 40 lines per page. findWeek looks up a row by its date. totalLines, pageCount and
 * needsExtraPage stay at their defaults until layout runs.
 */
package app.calendar2;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthModel {
    private ArrayList<WeekRow> weeks;
    private int totalLines;
    private int pageCount;
    private boolean needsExtraPage;

    /**
     * Takes a 1-based month and maps it to Calendar's 0-based field. A 30-day month yields 30 rows
     * for days 1 to 30.
     */
    public MonthModel(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        int maxDay = calendar.getActualMaximum(
                Calendar.DAY_OF_MONTH);

        weeks = new ArrayList<WeekRow>();
        weeks.clear();
        for (int i = 1; i <= maxDay; i++) { //iterate days of the month
            WeekRow week = new WeekRow();
            week.setYear(year);
            week.setMonth(month);
            week.setDay(i);

            weeks.add(week);
        }
    }

    /**
     * Months are 1-based. Both ends are included, and one row is added per day. The loop stops
     * only when the date fields of calendar1 equal those of the end date, so the end must not come
     * before the start. Because only the year, month and day fields are compared, the time of day
     * set by getInstance has no effect.
     */
    public MonthModel(int year1, int month1, int day1,
            int year2, int month2, int day2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(year1, month1 - 1, day1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(year2, month2 - 1, day2);

        weeks = new ArrayList<WeekRow>();
        boolean done = false;
        weeks.clear();

        do {
            WeekRow week = new WeekRow();
            week.setYear(calendar1.get(Calendar.YEAR));
            week.setMonth(calendar1.get(Calendar.MONTH) + 1);
            week.setDay(calendar1.get(Calendar.DAY_OF_MONTH));

            weeks.add(week);

            if(calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
            && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
            && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)) {
                done = true;
            }
            else {
                // Adding to DAY_OF_MONTH rolls over into the next month and year, so a range can
                // span month ends.
                calendar1.add(Calendar.DAY_OF_MONTH, 1);
            }
        } while(!done);
    }

    /**
     * Does a linear scan and returns the first row whose date matches exactly, or null if none
     * does.
     */
    public WeekRow findWeek(int year, int month, int day) {
        try {
            for (int i = 0; i < weeks.size(); i++) {
                if (weeks.get(i).getYear() == year
                && weeks.get(i).getMonth() == month
                && weeks.get(i).getDay() == day) {
                    return weeks.get(i);
                }
            }
        }
        catch(Exception ex) {
            return null;
        }
        return null;
    }

    public ArrayList<WeekRow> getWeeks() {
        return weeks;
    }

    public int getTotalLines() {
        return totalLines;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean needsExtraPage() {
        return needsExtraPage;
    }

    /**
     * Must run before layout, because wrapping fills each row's text lines and getMaxCellCount
     * depends on them. An exception ends the loop, so later rows stay unwrapped.
     */
    public void drawAll(Paint cellPaint, float maxCellWidth) {
        try {
            for (int i = 0; i < weeks.size(); i++) {
                weeks.get(i).wrapText(cellPaint, maxCellWidth);
            }
        }
        catch(Exception ex) {
        }
    }

    /**
     * Each row's offset is the running sum of the heights of the rows before it. For example, rows
     * of height 1, 3 and 2 get offsets 0, 1 and 4, giving 6 total lines.
     */
    public void layout() {
        try {
            int count = 0;
            for (int i = 0; i < weeks.size(); i++) {
                weeks.get(i).setOffset(count);
                count += weeks.get(i).getMaxCellCount();
            }
            totalLines = count;
            // 40 lines per page
            pageCount = (int)Math.ceil(count / 40f);

            needsExtraPage = false;
            // Adds one page when the last page has more than 31 lines or is exactly full. For 75
            // lines, ceil gives 2 and 75 % 40 = 35, so the result is 3 pages. For 80 lines the
            // remainder is 0, which also gives 3 pages. For 0 lines the result is 1 page.
            if (totalLines % 40f > 31f
            || totalLines % 40f == 0) {
                pageCount++;
                needsExtraPage = true;
            }
        } catch(Exception ex) {

        }
    }
}
