/*
 * Renders one page of a printable glucose report into a bitmap: a day-by-day table of readings
 * with icons and text notes, and on the last page a summary table of statistics per column.
 * Callers set the start and end dates and the 1-based page index, then call draw. draw runs build,
 * which creates the MonthModel, fills it and the ValueBuckets from the database and calendar, sets
 * up paints and lays out the text. It then runs computeLayout, which places the grid bottom, the
 * footers and the summary section from the line count, and then the drawing steps. The geometry
 * fields are shared state for every draw method. Each page holds 40 table rows; a row offset maps
 * to its page through isInPage and to its on-page row through offset % 40.
 */
package app.glucose2;

import device.FeatureFlags;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import app.calendar2.DayCell;
import app.calendar2.MonthModel;
import app.calendar2.TextLine;
import app.db.EventRecord;
import app.db.InsulinRecord;
import app.db.MedicineCheckDosing;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import app.db.TimeZoneRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEventLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * Values used here but not declared here come from the StatsChart superclass chain: bitmapWidth,
 * bitmapHeight, scale, context, getBitmap, blackLinePaint, titleTextPaint, smallTextPaint,
 * tinyTextPaint, centerTextY, rowTextY and showMessage. Every draw method wraps getBitmap in a new
 * Canvas, so all steps paint onto the same bitmap in the order draw calls them.
 */
public class ChartView extends StatsChart
{
    // ═══ Layout regions ═══

    protected float chartTop;       // Top of grid area (8% of height)
    /**
     * chartTop and chartBottom bound a table of 41 equal rows, one header row plus 40 data rows,
     * so rowHeight is (chartBottom - chartTop) / 41.
     */
    protected float chartBottom;    // Bottom of grid area (93% of height)
    private float gridLeft;         // Left edge (5% of width)
    private float gridRight;        // Right edge (95% of width)
    /**
     * computeLayout overwrites this on every draw: it is chartBottom when more lines follow on
     * later pages, otherwise the bottom of the last used row, so vertical grid lines stop at the
     * last row.
     */
    protected float gridBottom;     // Dynamic bottom of spreadsheet grid
    private float headerX;          // Header label X position (5% of width)
    private float headerY;          // Header label Y position (6% of height)
    private float printDateX;       // Print date X position (95% of width)
    private float printDateY;       // Print date Y position (7% of height)
    private float footerX;          // Footer text X position
    private float footerY;          // Footer text Y position
    /**
     * The zone, note and tiny text positions set here and in the constructor are only starting
     * values; computeLayout moves them below the summary section on the last page and below the
     * grid on other pages.
     */
    protected float zoneTextX;
    protected float zoneTextY;
    protected float noteTextX;
    protected float noteTextY;
    protected float tinyTextX;
    protected float tinyTextY;

    // ═══ Spreadsheet grid geometry (computed in initLayout) ═══

    private float chartWidth;
    private float gridHeight;
    /**
     * With a bitmap height of 1000, chartTop is 80 and chartBottom 930, so gridHeight is 850 and
     * each row is about 20.73 high.
     */
    private float rowHeight;        // Height of each data row (gridHeight / 41)
    /**
     * Values in table cells end tickGap left of their column's right line, so digits never touch
     * the line.
     */
    private float tickGap;          // Right padding of cell values (1% of grid width)
    /**
     * Only the wide-screen date label uses this right edge; the other layout draws the date label
     * from gridLeft.
     */
    private float textRightX;       // Right-aligned text boundary (8% of grid width)
    /**
     * col1X to col7X sit at 11%, 16%, ..., 41% of chartWidth past gridLeft, so columns 2 to 7 are
     * each 5% wide. With a bitmap width of 1000, gridLeft is 50 and chartWidth 900, giving col1X
     * 149 and col2X 194.
     */
    private float col1X;          // Column 1 boundary
    private float col2X;          // Column 2 boundary
    private float col3X;          // Column 3 boundary
    private float col4X;          // Column 4 boundary
    private float col5X;          // Column 5 boundary
    private float col6X;          // Column 6 boundary
    private float col7X;          // Column 7 boundary
    /**
     * Right edge for a column-7 value when a dose icon is drawn in that cell; it lies 1% of
     * chartWidth left of col8X, which leaves room for the icon.
     */
    private float labelX7;
    private float col8X;
    /**
     * Same role as labelX7 for column 8, 1% of chartWidth left of col9X.
     */
    private float labelX8;
    private float col9X;
    /**
     * Left x of the text lines in the last column, 3% of chartWidth right of col9X.
     */
    private float textColumnX;
    /**
     * scaleX minus textColumnX, 43% of chartWidth, is the width build passes to MonthModel.drawAll
     * for the text column.
     */
    private float scaleX;
    private float rightEdgeX;
    /**
     * The colWidth values are used only to centre the header labels: x = column left + (width -
     * text width) / 2.
     */
    private float colWidth1;   // Width of column 1
    private float colWidth2;   // Width of column 2
    private float colWidth3;   // Width of column 3
    private float colWidth4;   // Width of column 4
    private float colWidth5;   // Width of column 5
    private float colWidth6;   // Width of column 6
    private float colWidth7;   // Width of column 7
    private float colWidth8;   // Width of column 8
    private float colWidth9;   // Width of column 9
    private float colWidth10;  // Width of column 10 (text)

    // ═══ Bottom summary section geometry ═══

    protected float sectionTop;
    /**
     * computeLayout replaces this band: the summary section is always 16% of the bitmap height
     * tall, placed either at chartTop or below the last table row.
     */
    protected float sectionBottom;
    protected float sectionLeft;
    protected float sectionRight;
    private float sectionWidth;
    private float sectionHeight;
    /**
     * The summary section has 7 equal rows: one header row and six statistic rows.
     */
    private float sectionRowHeight;
    /**
     * Summary values are right-aligned this far left of their column's right line.
     */
    private float sectionGap;       // Text padding within cells

    // ═══ Bottom summary column boundaries ═══

    private float hourX1;
    /**
     * hourX1 closes the category column at 9% of sectionWidth; hourX1 to hourX9 step 8%, and
     * hourX9 to hourX12 step 9%, giving 11 value columns.
     */
    private float hourX2;
    private float hourX3;
    private float hourX4;
    private float hourX5;
    private float hourX6;
    private float hourX7;
    private float hourX8;
    private float hourX9;
    private float hourX10;
    private float hourX11;
    private float hourX12;
    private float hourRight;         // Right edge of summary section

    // Right edges of the 11 value columns
    private float[] hourLines;

    // Column widths (11 columns + 1 category column)
    private float hourCell0;         // Category column
    /**
     * The hourCell widths are used only to centre the summary header labels inside their columns.
     */
    private float hourCell1;
    private float hourCell2;
    private float hourCell3;
    private float hourCell4;
    private float hourCell5;
    private float hourCell6;
    private float hourCell7;
    private float hourCell8;
    private float hourCell9;
    private float hourCell10;
    private float hourCell11;

    // ═══ Shared preferences ═══
    private static SharedPreferences prefs;

    // ═══ Source data models ═══

    private MonthModel dataSet;       // Week rows with day cells
    /**
     * The date range fields are set by the setters and read by build, by the loaders and by the
     * date keys; they take effect on the next draw or build.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Page p shows row offsets from (p - 1) * 40 up to p * 40 - 1; computeLayout and draw compare
     * it with MonthModel.getPageCount to detect the last page.
     */
    private int pageIndex;            // Current page (1-based)

    // ═══ Typography and drawing tools ═══

    private Paint smallPaint;       // Small (scale × 8)
    private Paint boldPaint;        // Bold (scale × 10)
    private Paint labelPaint;       // Bold (scale × 10) — grid headers
    /**
     * drawGraphContents recolours this paint per weekday and sets it back to black after each date
     * label, so later users see black.
     */
    private Paint valuePaint;       // Bold (scale × 9 or 12) — date labels
    /**
     * allocateBitmap sizes this paint from the glucose unit: scale × 10 when getGlucoseUnitKbn is
     * 0, otherwise scale × 9.
     */
    private Paint timePaint;        // Bold (scale × 9 or 10) — cell values
    private Paint axisPaint;
    /**
     * markerPaint is also handed to MonthModel.drawAll, so text is measured with the same paint it
     * is drawn with.
     */
    private Paint markerPaint;      // Bold (scale × 6) — text lines

    // ═══ Value buckets for the summary section ═══

    private ValueBuckets valueBuckets;

    /**
     * Renders a two-section statistics chart:
     * - Top: Day-by-day spreadsheet grid
     * - Bottom: Summary section with statistics in 11 columns
     *
     * @param context Application context for resources and database access
     */
    public ChartView(Context context)
    {
        // Set vertical positions within the canvas
        chartTop    = bitmapHeight * 0.08f;
        // These positions come from the bitmap size at construction. allocateBitmap (through
        // initLayout) and computeLayout overwrite them before anything is drawn, so changes here
        // alone do not move the printed output.
        chartBottom = bitmapHeight * 0.93f;
        gridLeft    = bitmapWidth * 0.05f;
        gridRight   = bitmapWidth * 0.95f;
        gridBottom  = bitmapHeight * 0.93f;
        headerX    = bitmapWidth * 0.05f;           // Header text X (5% from left)
        headerY    = bitmapHeight * 0.06f;          // Header text Y (6% from top)
        printDateX = bitmapWidth * 0.95f;           // Print date X (95% from left)
        printDateY = bitmapHeight * 0.07f;          // Print date Y (7% from top)
        footerX    = bitmapWidth * 0.95f;
        footerY    = bitmapHeight * 0.97f;          // Footer Y (97% from top)
        zoneTextX  = bitmapWidth * 0.05f;
        zoneTextY  = bitmapHeight * 0.95f;
        noteTextX  = bitmapWidth * 0.05f;
        noteTextY  = bitmapHeight * 0.965f;
        tinyTextX  = bitmapWidth * 0.05f;
        tinyTextY  = bitmapHeight * 0.96f;

        // chartWidth is 90% of the bitmap width, the span from gridLeft to gridRight.
        chartWidth    = (bitmapWidth * 0.95f - bitmapWidth * 0.05f);
        gridHeight    = chartBottom - chartTop;
        // The 41 rows are the header row plus the 40 data rows a page holds.
        rowHeight     = gridHeight / 41.0f;
        tickGap       = chartWidth * 0.010f;
        // Date labels in wide-screen mode end at 8% of chartWidth, 3% left of col1X.
        textRightX    = bitmapWidth * 0.05f + chartWidth * 0.08f;
        col1X         = bitmapWidth * 0.05f + chartWidth * 0.11f;
        col2X         = bitmapWidth * 0.05f + chartWidth * 0.16f;
        col3X         = bitmapWidth * 0.05f + chartWidth * 0.21f;
        col4X         = bitmapWidth * 0.05f + chartWidth * 0.26f;
        col5X         = bitmapWidth * 0.05f + chartWidth * 0.31f;
        col6X         = bitmapWidth * 0.05f + chartWidth * 0.36f;
        col7X         = bitmapWidth * 0.05f + chartWidth * 0.41f;
        // labelX7 and labelX8 are right edges for values drawn next to a dose icon.
        labelX7       = bitmapWidth * 0.05f + chartWidth * 0.46f;
        col8X         = bitmapWidth * 0.05f + chartWidth * 0.47f;
        labelX8       = bitmapWidth * 0.05f + chartWidth * 0.52f;
        col9X         = bitmapWidth * 0.05f + chartWidth * 0.53f;
        textColumnX   = bitmapWidth * 0.05f + chartWidth * 0.56f;
        scaleX        = bitmapWidth * 0.05f + chartWidth * 0.99f;
        rightEdgeX    = bitmapWidth * 0.05f + chartWidth;

        // Column 1 spans 11% of chartWidth and holds the date label and flag icon; columns 2 to 7
        // are 5%, columns 8 and 9 are 6%, and column 10, the text column, takes the remaining 47%.
        colWidth1     = col1X - gridLeft;
        colWidth2     = col2X - col1X;
        colWidth3     = col3X - col2X;
        colWidth4     = col4X - col3X;
        colWidth5     = col5X - col4X;
        colWidth6     = col6X - col5X;
        colWidth7     = col7X - col6X;
        colWidth8     = col8X - col7X;
        colWidth9     = col9X - col8X;
        colWidth10    = rightEdgeX - col9X;

        // ── Bottom summary section layout ──

        sectionTop    = bitmapHeight * 0.77f;
        // The default summary band runs from 77% to 93% of the height, the same 16% height
        // computeLayout later uses.
        sectionBottom = bitmapHeight * 0.93f;
        sectionLeft   = bitmapWidth * 0.05f;
        sectionRight  = bitmapWidth * 0.95f;
        sectionWidth  = sectionRight - sectionLeft;
        sectionHeight = sectionBottom - sectionTop;
        // One header row and six statistic rows share the summary height equally.
        sectionRowHeight = sectionHeight / 7.0f;
        sectionGap    = sectionWidth * 0.010f;

        hourX1        = sectionLeft + sectionWidth * 0.09f;
        hourX2        = sectionLeft + sectionWidth * 0.17f;
        hourX3        = sectionLeft + sectionWidth * 0.25f;
        hourX4        = sectionLeft + sectionWidth * 0.33f;
        hourX5        = sectionLeft + sectionWidth * 0.41f;
        hourX6        = sectionLeft + sectionWidth * 0.49f;
        hourX7        = sectionLeft + sectionWidth * 0.57f;
        hourX8        = sectionLeft + sectionWidth * 0.65f;
        hourX9        = sectionLeft + sectionWidth * 0.73f;
        hourX10       = sectionLeft + sectionWidth * 0.82f;
        hourX11       = sectionLeft + sectionWidth * 0.91f;
        hourX12       = sectionLeft + sectionWidth * 1.0f;
        hourRight       = sectionLeft + sectionWidth;

        // Entry i is the right edge of value column i + 1, so bucket i of ValueBuckets is written
        // right-aligned against hourLines[i].
        hourLines = new float[]{
                hourX2, hourX3, hourX4, hourX5,
                hourX6, hourX7, hourX8, hourX9, hourX10, hourX11, hourX12
        };

        // hourCell0 is the category column holding the row labels; the others are value column
        // widths used to centre header text.
        hourCell0     = hourX1 - sectionLeft;
        hourCell1     = hourX2 - hourX1;
        hourCell2     = hourX3 - hourX2;
        hourCell3     = hourX4 - hourX3;
        hourCell4     = hourX5 - hourX4;
        hourCell5     = hourX6 - hourX5;
        hourCell6     = hourX7 - hourX6;
        hourCell7     = hourX8 - hourX7;
        hourCell8     = hourX9 - hourX8;
        hourCell9     = hourX10 - hourX9;
        hourCell10    = hourX11 - hourX10;
        hourCell11    = hourX12 - hourX11;

        // The context is kept for resource strings, drawables, colours, the calendar loader and
        // preferences used throughout the class.
        this.context = context;

        // build() replaces ValueBuckets before each load, so every call starts from empty buckets.
        valueBuckets = new ValueBuckets();
    }

    // ================================================================================
    // Data Loading
    // ================================================================================

    /**
     * Load the records for the chart:
     * 1. SMBG records → assigned to day cells and tallied into ValueBuckets
     * 2. Event records → set padded/start/end flags on the day rows
     */
    private void loadRecords()
    {
        // Any exception stops loading and is dropped; rows and buckets filled before it stay in
        // place and are still drawn.
        try
        {
            int i;

            // ── Load SMBG records by date range ──

            SmbgRecord       record     = new SmbgRecord();
            ArrayList<SmbgRecord> records    = new ArrayList<>();
            DayCell          dayCell;

            records.clear();
            // When this query returns false, no SMBG cells or bucket values are added, and the
            // event flags below are still loaded.
            if(record.loadRecordsInRangeByLogicalDay(records, startYear, startMonth, startDay, endYear, endMonth, endDay))
            {
                for(i = 0; i < records.size(); i++)
                {
                    // Each record becomes a DayCell added to the MonthModel row that findWeek
                    // returns for the record's year, month and day.
                    dayCell = new DayCell(records.get(i));

                    dataSet.findWeek(
                            records.get(i).getYear9(),
                            records.get(i).getMonth9(),
                            records.get(i).getDay()
                    ).addCell(dayCell);

                    // Each time zone fills its own bucket plus bucket 8 or 9;
                    // bucket 10 collects every value of a known time zone.
                    switch(records.get(i).getTimeZone())
                    {
                        // Example: a zone-1 reading of 120 goes into buckets 0, 8 and then 10
                        // after the switch. Odd zones 1, 3 and 5 also feed bucket 8, while even
                        // zones 2, 4 and 6 feed bucket 9.
                        case 1:
                            valueBuckets.add(0, records.get(i).getGlucoseDisplay());
                            valueBuckets.add(8, records.get(i).getGlucoseDisplay());
                            break;
                        case 2:
                            valueBuckets.add(1, records.get(i).getGlucoseDisplay());
                            valueBuckets.add(9, records.get(i).getGlucoseDisplay());
                            break;
                        case 3:
                            valueBuckets.add(2, records.get(i).getGlucoseDisplay());
                            valueBuckets.add(8, records.get(i).getGlucoseDisplay());
                            break;
                        case 4:
                            valueBuckets.add(3, records.get(i).getGlucoseDisplay());
                            valueBuckets.add(9, records.get(i).getGlucoseDisplay());
                            break;
                        case 5:
                            valueBuckets.add(4, records.get(i).getGlucoseDisplay());
                            valueBuckets.add(8, records.get(i).getGlucoseDisplay());
                            break;
                        case 6:
                            valueBuckets.add(5, records.get(i).getGlucoseDisplay());
                            valueBuckets.add(9, records.get(i).getGlucoseDisplay());
                            break;
                        // For zones 7 and 8 the extra bucket depends on getShokugo: 0 selects
                        // bucket 8 and any other value selects bucket 9.
                        case 7: // meal flag selects bucket 8 or 9
                            valueBuckets.add(6, records.get(i).getGlucoseDisplay());
                            if(records.get(i).getShokugo() == 0)
                            {
                                valueBuckets.add(8, records.get(i).getGlucoseDisplay());
                            }
                            else
                            {
                                valueBuckets.add(9, records.get(i).getGlucoseDisplay());
                            }
                            break;
                        case 8: // meal flag selects bucket 8 or 9
                            valueBuckets.add(7, records.get(i).getGlucoseDisplay());
                            if(records.get(i).getShokugo() == 0)
                            {
                                valueBuckets.add(8, records.get(i).getGlucoseDisplay());
                            }
                            else
                            {
                                valueBuckets.add(9, records.get(i).getGlucoseDisplay());
                            }
                            break;
                        default:
                            // Any other zone skips bucket 10 as well, so such readings appear in
                            // the table (the DayCell was already added) but in no summary column.
                            continue;
                    }
                    // Every reading with a zone from 1 to 8 reaches bucket 10, so its count equals
                    // the sum of the counts of buckets 8 and 9.
                    valueBuckets.add(10, records.get(i).getGlucoseDisplay());
                }
            }

            // ── Load event flags by date range ──

            int year;
            int month;
            int day;

            EventRecord    eventRecord = new EventRecord();
            ArrayList<EventRecord> eventRecords    = new ArrayList<>();

            eventRecords.clear();

            // Event kinds only turn flags on; a day with several events ends up with the union of
            // their flags, and kinds not listed are ignored.
            if(eventRecord.loadDailyEventSummaryRange(eventRecords, startDateKey(), endDateKey()))
            {
                for(i = 0; i < eventRecords.size(); i++)
                {
                    // Kind 7 sets padded, 8 start and 9 end. 17 sets end and start, 24 sets end,
                    // start and padded, 15 sets start and padded, and 16 sets end and padded.
                    switch(eventRecords.get(i).getEventKbn())
                    {
                        case 7:
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setPadded(true);
                            break;
                        case 8:
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setStart(true);
                            break;
                        case 9:
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setEnd(true);
                            break;
                        case 17:
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setEnd(true);
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setStart(true);
                            break;
                        case 24:
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setEnd(true);
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setStart(true);
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setPadded(true);
                            break;
                        case 15:
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setStart(true);
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setPadded(true);
                            break;
                        case 16:
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setEnd(true);
                            dataSet.findWeek(
                                    eventRecords.get(i).getYear9(),
                                    eventRecords.get(i).getMonth9(),
                                    eventRecords.get(i).getDay()
                            ).setPadded(true);
                            break;
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    // ================================================================================
    // Value Bucket Rendering
    // ================================================================================

    /**
     * Render the 6 statistics rows of the summary section for its 11 columns,
     * using the values collected in ValueBuckets.
     */
    private void drawValueLabels()
    {
        int i;

        try
        {
            // The values are drawn onto the bitmap that drawBottomGrid has already gridded.
            Canvas         canvas = new Canvas(getBitmap());
            FontMetrics fm = timePaint.getFontMetrics();
            // centerTextY receives the bottom edge of a row and its height. Row 1 is the header,
            // so statistic row r ends at sectionTop + r × sectionRowHeight.
            float        y      = centerTextY(2f * sectionRowHeight + sectionTop, sectionRowHeight, fm);

            // Row 2: maximum values
            for(i = 0; i < 11; i++)
            {
                // A negative maximum means the bucket has no value, so a dash is drawn. Otherwise
                // the formatted value is right-aligned: x = hourLines[i] - text width -
                // sectionGap.
                if(valueBuckets.maximum(i) < 0)
                {
                    canvas.drawText("-", hourLines[i] - timePaint.measureText("-") - sectionGap, y, timePaint);
                }
                else
                {
                    canvas.drawText(AppState.formatGlucoseValue(valueBuckets.maximum(i)),
                            hourLines[i] - timePaint.measureText(AppState.formatGlucoseValue(valueBuckets.maximum(i))) - sectionGap,
                            y,
                            timePaint
                    );
                }
            }

            // Row 3: minimum values
            y = centerTextY(3f * sectionRowHeight + sectionTop, sectionRowHeight, fm);
            for(i = 0; i < 11; i++)
            {
                // The minimum row follows the same rule: a negative result prints a dash.
                if(valueBuckets.minimum(i) < 0)
                {
                    canvas.drawText("-", hourLines[i] - timePaint.measureText("-") - sectionGap, y, timePaint);
                }
                else
                {
                    canvas.drawText(AppState.formatGlucoseValue(valueBuckets.minimum(i)),
                            hourLines[i] - timePaint.measureText(AppState.formatGlucoseValue(valueBuckets.minimum(i))) - sectionGap,
                            y,
                            timePaint
                    );
                }
            }

            // Row 4: median values
            y = centerTextY(4f * sectionRowHeight + sectionTop, sectionRowHeight, fm);
            for(i = 0; i < 11; i++)
            {
                // Median, average and deviation arrive as strings; an empty string leaves the cell
                // blank instead of printing a dash.
                if(valueBuckets.median(i).length() != 0)
                {
                    canvas.drawText(valueBuckets.median(i), hourLines[i] - timePaint.measureText(valueBuckets.median(i)) - sectionGap, y, timePaint);
                }
            }

            // Row 5: average values
            y = centerTextY(5f * sectionRowHeight + sectionTop, sectionRowHeight, fm);
            for(i = 0; i < 11; i++)
            {
                if(valueBuckets.averageText(i).length() != 0)
                {
                    canvas.drawText(valueBuckets.averageText(i),
                            hourLines[i] - timePaint.measureText(valueBuckets.averageText(i)) - sectionGap,
                            y,
                            timePaint
                    );
                }
            }

            // Row 6: standard deviation
            y = centerTextY(6f * sectionRowHeight + sectionTop, sectionRowHeight, fm);
            for(i = 0; i < 11; i++)
            {
                if(valueBuckets.stdDeviation(i).length() != 0)
                {
                    canvas.drawText(valueBuckets.stdDeviation(i),
                            hourLines[i] - timePaint.measureText(valueBuckets.stdDeviation(i)) - sectionGap,
                            y,
                            timePaint
                    );
                }
            }

            // Row 7: number of values per column
            y = centerTextY(7f * sectionRowHeight + sectionTop, sectionRowHeight, fm);
            // The count is drawn in every column, so a column with no readings shows 0.
            for(i = 0; i < 11; i++)
            {
                canvas.drawText(
                        String.valueOf(valueBuckets.count(i)),
                        hourLines[i] - timePaint.measureText(String.valueOf(valueBuckets.count(i))) - sectionGap,
                        y,
                        timePaint
                );
            }
        }
        catch(Exception e)
        {
            // Unlike the other draw steps, a failure here is shown through showMessage.
            showMessage(e.getMessage());
        }
    }

    /**
     * Load calendar events, SMBG memos, event memos, insulin records
     * and medicine dosing entries and attach them as text lines to their
     * respective day rows in the dataSet.
     */
    private void loadMarkers(boolean includeCalendar)
    {
        int i;

        try
        {
            // ── Load calendar events if requested ──

            if(includeCalendar)
            {
                // Calendar entries are read only when draw or build is called with includeCalendar
                // true.
                CalendarEventLoader calendarUtil      = new CalendarEventLoader(context);
                ArrayList<CalendarEntry>    calendarEvents    = new ArrayList<>();

                // The trailing 2 is passed as given. Entries are processed only when the query
                // succeeds and returns at least one entry.
                if(calendarUtil.queryCalendarEvents(calendarEvents, startYear, startMonth, startDay, endYear, endMonth, endDay, 2) && calendarEvents.size() > 0)
                {
                    // Recurring entries are expanded before the loop, so each occurrence becomes
                    // its own line.
                    calendarUtil.expandRecurringEntries(calendarEvents);

                    // Format: "H:MM<to>H:MM Title" or "<all day> Title"
                    for(i = 0; i < calendarEvents.size(); i++)
                    {
                        // Every entry is attached to the row of its begin date, including entries
                        // that end on a later day.
                        if(calendarEvents.get(i).isAllDay())
                        {
                            dataSet.findWeek(
                                    calendarEvents.get(i).getBeginYear(),
                                    calendarEvents.get(i).getBeginMonth(),
                                    calendarEvents.get(i).getBeginDay()
                                                          ).appendText(context.getResources().getString(StringIds.allDayLabel) + " " + calendarEvents.get(i).getTitle());
                        }
                        else
                        {
                            // Timed entries show the hour unpadded and the minute padded to two
                            // digits: a 9:05 start and a 10:30 end give "9:05", toLabel, "10:30",
                            // a space and the title.
                            dataSet.findWeek(
                                    calendarEvents.get(i).getBeginYear(),
                                    calendarEvents.get(i).getBeginMonth(),
                                    calendarEvents.get(i).getBeginDay()
                                                          ).appendText(
                                    String.valueOf(calendarEvents.get(i).getBeginHour()) + ":" + String.format(
                                            "%02d",
                                            calendarEvents.get(i).getBeginMinute()
                                    ) + context.getResources().getString(StringIds.toLabel) + String.valueOf(calendarEvents.get(i).getEndHour()) + ":" + String.format(
                                            "%02d",
                                            calendarEvents.get(i).getEndMinute()
                                    ) + " " + calendarEvents.get(i).getTitle()
                            );
                        }
                    }
                }
            }

            // ── Load SMBG memos ──

            SmbgMemo    smbgMemo = new SmbgMemo();
            // The sources below are read in a fixed order: SMBG memos, kind-7 event memos,
            // insulin, kind-7 memos with the fifth argument true, then dosing. Each calls
            // appendText on the day's row, so moving a block changes where its lines fall in that
            // row.
            String     sql      = "";
            SQLiteCursor cursor   = null;
            int        count    = 0;

            sql = "SELECT * FROM T_SMBGMEMO_DT";
            // The SQL builds the same YYYYMMDD key as startDateKey and endDateKey, so both ends of
            // the range are inclusive.
            sql += " WHERE MEAS_YEAR * 10000 + ";
            sql += "       MEAS_MONTH * 100 + ";
            sql += "       MEAS_DAY >=  " + startDateKey();
            sql += "   AND MEAS_YEAR * 10000 + ";
            sql += "       MEAS_MONTH * 100 + ";
            sql += "       MEAS_DAY <=  " + endDateKey();
            sql += "   AND DELETE_FLG = 0 ";
            sql += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC ";
            // The query runs on the shared AppState.mainDb; memos come back newest day first
            // because of the ORDER BY.
            cursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql, null);
            count  = cursor.getCount();
            // The loop reads exactly getCount rows, moving the cursor after each read; with zero
            // rows the body never runs.
            cursor.moveToFirst();
            for(i = 0; i < count; i++)
            {
                smbgMemo = new SmbgMemo();
                smbgMemo.readFromCursor(cursor);
                dataSet.findWeek(smbgMemo.getYear9(), smbgMemo.getMonth9(), smbgMemo.getDay()).appendText(smbgMemo.getMemo());
                cursor.moveToNext();
            }
            cursor.close();

            // ── Load event memos of kind 7 ──
            EventRecord    nsMemo   = new EventRecord();
            ArrayList<EventRecord> memoList = new ArrayList<>();
            memoList.clear();

            // Both kind-7 loads pass their arguments as given and differ only in the fifth
            // argument, false here and true in the later load.
            nsMemo.loadListByDateRangeAndKind(memoList, startDateKey(), endDateKey(), 7, false, false);

            for(i = 0; i < memoList.size(); i++)
            {
                dataSet.findWeek(memoList.get(i).getYear9(), memoList.get(i).getMonth9(), memoList.get(i).getDay()).appendText(memoList.get(i).getDisplayText());
            }

            // ── Load insulin records ──
            InsulinRecord    insulinRecord = new InsulinRecord();
            ArrayList<InsulinRecord> insulinList  = new ArrayList<>();
            insulinList.clear();

            // Insulin lines are added only when the load returns true; its display line is built
            // by InsulinRecord.
            if(insulinRecord.loadInRangeOrdered(insulinList, startYear, startMonth, startDay, endYear, endMonth, endDay, true))
            {
                for(i = 0; i < insulinList.size(); i++)
                {
                    dataSet.findWeek(
                            insulinList.get(i).getYear9(),
                            insulinList.get(i).getMonth9(),
                            insulinList.get(i).getDay()
                    ).appendText(insulinList.get(i).getDisplayLine());
                }
            }

            // ── Load event memos of kind 7, second pass ──

            EventRecord    memoKindRecord  = new EventRecord();
            ArrayList<EventRecord> memoKindList    = new ArrayList<>();

            memoKindList.clear();
            memoKindRecord.loadListByDateRangeAndKind(memoKindList, startDateKey(), endDateKey(), 7, true, false);

            for(i = 0; i < memoKindList.size(); i++)
            {
                dataSet.findWeek(
                        memoKindList.get(i).getYear9(),
                        memoKindList.get(i).getMonth9(),
                        memoKindList.get(i).getDay()
                ).appendText(memoKindList.get(i).getDisplayText());
            }

            // ── Load medication dosing records ──
            MedicineCheckDosing    doseRecord = new MedicineCheckDosing();
            ArrayList<MedicineCheckDosing> doseList   = new ArrayList<>();
            doseList.clear();

            // Dosing records are placed by getYear, getMonth and getDay rather than the Year9 and
            // Month9 getters the other records use.
            if(doseRecord.loadByDateRange(startDateKey(), endDateKey(), doseList, true))
            {
                for(i = 0; i < doseList.size(); i++)
                {
                    dataSet.findWeek(
                            doseList.get(i).getYear(),
                            doseList.get(i).getMonth(),
                            doseList.get(i).getDay()
                    ).appendText(doseList.get(i).getDoseTimeLabel(context));
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    // ================================================================================
    // Chart Drawing Methods
    // ================================================================================

    /**
     * Render the chart header and footer texts:
     * - Date range
     * - Print date (right-aligned)
     * - Footer text (right-aligned)
     * - Time zone text, with the zone start times filled in
     * - Two further footer texts
     */
    private void drawHeader()
    {
        try
        {
            Canvas canvas = new Canvas(getBitmap());
            String strDate   = "";

            // Date range label
            strDate = AppState.formatDateLocalized(startYear, startMonth, startDay, false);
            strDate += (" - ");
            strDate += AppState.formatDateLocalized(endYear, endMonth, endDay, false);

            canvas.drawText(
                    strDate + context.getResources().getString(StringIds.rangeSuffix),
                    headerX,
                    headerY,
                    titleTextPaint
           );

            // Print date — right-aligned
            Calendar calendar = Calendar.getInstance();
            strDate  = context.getResources().getString(StringIds.printDatePrefix);
            // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month the other
            // formatDateLocalized calls receive.
            strDate += AppState.formatDateLocalized(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    false
            );
            // Subtracting the text width makes the print date end exactly at printDateX, 95% of
            // the width.
            canvas.drawText(strDate, printDateX - titleTextPaint.measureText(strDate), printDateY, titleTextPaint);

            // Footer text — right-aligned
            strDate = context.getResources().getString(StringIds.footerText);
            // The footer is right-aligned the same way, against footerX with smallTextPaint.
            canvas.drawText(strDate, footerX - smallTextPaint.measureText(strDate), footerY, smallTextPaint);

            // The time-zone string resource holds placeholder tokens that the loop below fills in
            // with zone start times.
            String timeZoneString = context.getResources().getString(StringIds.timeZoneLabel);

            TimeZoneRecord    timeZone       = new TimeZoneRecord();
            ArrayList<TimeZoneRecord> timeZoneList = new ArrayList<>();

            timeZoneList.clear();
            timeZone.loadAll(timeZoneList);

            for(int i = 0; i < timeZoneList.size(); i ++)
            {
                // Record ids 1, 3, 5, 7 and 8 each fill one token; a start of hour 7 and minute 0
                // gives "07:00". A token whose record is missing stays in the text as written.
                switch(timeZoneList.get(i).getRecordId())
                {
                    case 3:
                        timeZoneString = timeZoneString.replace("***ZONE_LUNCH***", String.format("%02d:%02d", timeZoneList.get(i).getHourStart(), timeZoneList.get(i).getMinuteStart()));
                        break;

                    case 5:
                        timeZoneString = timeZoneString.replace("***ZONE_DINNER***", String.format("%02d:%02d", timeZoneList.get(i).getHourStart(), timeZoneList.get(i).getMinuteStart()));
                        break;

                    case 8:
                        timeZoneString = timeZoneString.replace("***ZONE_NIGHT***", String.format("%02d:%02d", timeZoneList.get(i).getHourStart(), timeZoneList.get(i).getMinuteStart()));
                        break;

                    case 7:
                        timeZoneString = timeZoneString.replace("***ZONE_NERUMAE***", String.format("%02d:%02d", timeZoneList.get(i).getHourStart(), timeZoneList.get(i).getMinuteStart()));
                        break;

                    case 1:
                        timeZoneString = timeZoneString.replace("***ZONE_BF***", String.format("%02d:%02d", timeZoneList.get(i).getHourStart(), timeZoneList.get(i).getMinuteStart()));
                        break;

                }
            }

            // The filled zone string goes at the position computeLayout chose: below the summary
            // on the last page, below the grid on other pages.
            canvas.drawText(timeZoneString, zoneTextX,  zoneTextY, boldPaint);

            canvas.drawText(context.getResources().getString(StringIds.smallFooterText), noteTextX,  noteTextY, smallPaint);

            // The tiny footer shares noteTextY in wide-screen mode and sits 1% of the height lower
            // otherwise.
            canvas.drawText(context.getResources().getString(StringIds.tinyFooterText), tinyTextX, tinyTextY, tinyTextPaint);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Draws the top spreadsheet grid:
     * 1. Outer border rectangle
     * 2. Internal column boundary lines
     * 3. Column header labels (10 labels)
     */
    private void drawTopGrid()
    {
        try
        {
            Canvas       canvas = new Canvas(getBitmap());
            String    strText;
            float     textX;
            float     textY;
            RectF rect;
            // The font metrics of labelPaint are used to centre the header labels vertically in
            // the first row.
            FontMetrics fm = labelPaint.getFontMetrics();

            rect = new RectF(gridLeft, chartTop, gridRight, gridBottom);
            // drawRoundRect with zero radii draws a plain rectangle from gridLeft to gridRight and
            // chartTop to gridBottom.
            canvas.drawRoundRect(rect, 0f, 0f, blackLinePaint);

            // Vertical lines end at gridBottom, so on a partly filled last page they stop under
            // the last used row.
            canvas.drawLine(col1X, chartTop, col1X, gridBottom, blackLinePaint);
            canvas.drawLine(col2X, chartTop, col2X, gridBottom, blackLinePaint);
            canvas.drawLine(col3X, chartTop, col3X, gridBottom, blackLinePaint);
            canvas.drawLine(col4X, chartTop, col4X, gridBottom, blackLinePaint);
            canvas.drawLine(col5X, chartTop, col5X, gridBottom, blackLinePaint);
            canvas.drawLine(col6X, chartTop, col6X, gridBottom, blackLinePaint);
            canvas.drawLine(col7X, chartTop, col7X, gridBottom, blackLinePaint);
            canvas.drawLine(col8X, chartTop, col8X, gridBottom, blackLinePaint);
            canvas.drawLine(col9X, chartTop, col9X, gridBottom, blackLinePaint);
            canvas.drawLine(rightEdgeX, chartTop, rightEdgeX, gridBottom, blackLinePaint);

            // All ten labels share the header row, whose bottom edge is chartTop + rowHeight.
            textY = centerTextY(chartTop + rowHeight, rowHeight, fm);

            strText = context.getResources().getString(StringIds.topLabel1);
            // Each label is centred in its column: with colWidth2 = 45 and a 25-wide label, textX
            // = col1X + 10.
            textX = gridLeft + (colWidth1 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.topLabel2);
            textX = col1X + (colWidth2 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.topLabel3);
            textX = col2X + (colWidth3 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.topLabel4);
            textX = col3X + (colWidth4 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.topLabel5);
            textX = col4X + (colWidth5 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.topLabel6);
            textX = col5X + (colWidth6 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.topLabel7);
            textX = col6X + (colWidth7 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.topLabel8);
            textX = col7X + (colWidth8 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.topLabel9);
            textX = col8X + (colWidth9 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.topLabel10);
            textX = col9X + (colWidth10 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            // valuePaint is set back to black so the date labels start from a known colour.
            valuePaint.setColor(Color.BLACK);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Draws the bottom summary section grid lines and labels:
     * 1. Outer border rectangle
     * 2. 12 internal column boundary lines
     * 3. 12 column header labels
     * 4. 6 row labels in the category column
     * 5. 6 row separator lines
     */
    private void drawBottomGrid()
    {
        int i;

        try
        {
            Canvas       canvas = new Canvas(getBitmap());
            String    strText;
            float     textX;
            float     textY;
            float     rowY;
            RectF rect;
            FontMetrics fm = labelPaint.getFontMetrics();

            // ── Outer border ──

            rect = new RectF(sectionLeft, sectionTop, sectionRight, sectionBottom);
            // The summary border uses the section bounds computeLayout set, which change with the
            // number of table lines.
            canvas.drawRoundRect(rect, 0f, 0f, blackLinePaint);

            // ── Internal column boundary lines ──

            canvas.drawLine(hourX1, sectionTop, hourX1, sectionBottom, blackLinePaint);
            // Lines at hourX2 to hourX12 separate the value columns; hourX12 coincides with
            // sectionRight.
            canvas.drawLine(hourX2, sectionTop, hourX2, sectionBottom, blackLinePaint);
            canvas.drawLine(hourX3, sectionTop, hourX3, sectionBottom, blackLinePaint);
            canvas.drawLine(hourX4, sectionTop, hourX4, sectionBottom, blackLinePaint);
            canvas.drawLine(hourX5, sectionTop, hourX5, sectionBottom, blackLinePaint);
            canvas.drawLine(hourX6, sectionTop, hourX6, sectionBottom, blackLinePaint);
            canvas.drawLine(hourX7, sectionTop, hourX7, sectionBottom, blackLinePaint);
            canvas.drawLine(hourX8, sectionTop, hourX8, sectionBottom, blackLinePaint);
            canvas.drawLine(hourX9, sectionTop, hourX9, sectionBottom, blackLinePaint);
            canvas.drawLine(hourX10, sectionTop, hourX10, sectionBottom, blackLinePaint);
            canvas.drawLine(hourX11, sectionTop, hourX11, sectionBottom, blackLinePaint);
            canvas.drawLine(hourX12, sectionTop, hourX12, sectionBottom, blackLinePaint);

            // ── Row 1: category column header ──

            textY = centerTextY(sectionTop + sectionRowHeight, sectionRowHeight, fm);

            // The category header is centred in the first column, hourCell0 wide; the eleven value
            // headers follow in the same way.
            strText = context.getResources().getString(StringIds.bottomLabel1);
            textX = sectionLeft + (hourCell0 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            // ── Row 1: value column headers ──

            strText = context.getResources().getString(StringIds.bottomLabel2);
            textX = hourX1 + (hourCell1 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.bottomLabel3);
            textX = hourX2 + (hourCell2 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.bottomLabel4);
            textX = hourX3 + (hourCell3 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.bottomLabel5);
            textX = hourX4 + (hourCell4 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.bottomLabel6);
            textX = hourX5 + (hourCell5 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.bottomLabel7);
            textX = hourX6 + (hourCell6 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.bottomLabel8);
            textX = hourX7 + (hourCell7 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.bottomLabel9);
            textX = hourX8 + (hourCell8 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.bottomLabel10);
            textX = hourX9 + (hourCell9 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.bottomLabel11);
            textX = hourX10 + (hourCell10 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            strText = context.getResources().getString(StringIds.bottomLabel12);
            textX = hourX11 + (hourCell11 - labelPaint.measureText(strText)) / 2f;
            canvas.drawText(strText, textX, textY, labelPaint);

            // ── Row labels for the 6 data rows (rows 2-7) ──

            fm = labelPaint.getFontMetrics();
            // Labels 1 to 6 go into rows 2 to 7, the same rows drawValueLabels fills; the default
            // case cannot be reached with i from 1 to 6.
            for(i = 1; i <= 6; i++)
            {
                switch(i)
                {
                    case 1:
                        strText = context.getResources().getString(StringIds.periodLabel1);
                        break;
                    case 2:
                        strText = context.getResources().getString(StringIds.periodLabel2);
                        break;
                    case 3:
                        strText = context.getResources().getString(StringIds.periodLabel3);
                        break;
                    case 4:
                        strText = context.getResources().getString(StringIds.periodLabel4);
                        break;
                    case 5:
                        strText = context.getResources().getString(StringIds.periodLabel5);
                        break;
                    case 6:
                        strText = context.getResources().getString(StringIds.periodLabel6);
                        break;
                    default:
                        strText = "";
                        break;
                }
                // Center within the category column
                textX = sectionLeft + (hourCell0 - labelPaint.measureText(strText)) / 2f;
                // Row i + 1 ends at sectionTop + (i + 1) × sectionRowHeight, which is the edge
                // centerTextY receives.
                textY = centerTextY(sectionTop + (i + 1) * sectionRowHeight, sectionRowHeight, fm);
                canvas.drawText(strText, textX, textY, labelPaint);
            }

            // ── 6 row separator lines ──

            for(i = 1; i < 7; i++)
            {
                // Lines at 1 to 6 row heights below sectionTop separate the 7 rows; the border
                // supplies the bottom edge.
                rowY = i * sectionRowHeight + sectionTop;
                canvas.drawLine(sectionLeft, rowY, sectionRight, rowY, blackLinePaint);
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Draw the spreadsheet body of the chart:
     * 1. Date labels (day-of-month + weekday name) for each row
     * 2. Note icons and start/end flag icons
     * 3. Cell values in their columns, with optional high/low shading
     * 4. Text lines in the text column
     * 5. Grid lines, the header row line and the day row lines
     */
    private void drawGraphContents()
    {
        try
        {
            int i;
            int row;

            // ════════════════════════════════════════════
            // Section 1: Date labels (day + weekday for each row)
            // ════════════════════════════════════════════

            Canvas canvas = new Canvas(getBitmap());
            float    textX;
            float    textY;
            FontMetrics fm = valuePaint.getFontMetrics();
            String strDay;
            int    weekday;

            // Each MonthModel row carries an offset, its first line number across all pages; that
            // offset decides the page and on-page row of its date label.
            for(i = 0; i < dataSet.getWeeks().size(); i++)
            {
                // With pageIndex 2, offset 45 is on this page and lands on row 45 % 40 = 5.
                row = (int)(dataSet.getWeeks().get(i).getOffset() % 40f);
                // Rows starting on an earlier page are drawn at the top of this page
                // if they reach into it; others off this page are skipped.
                if(!isInPage(dataSet.getWeeks().get(i).getOffset()))
                {
                    // A row that starts before this page and ends on or after its first offset
                    // is placed at row 0.
                    if(dataSet.getWeeks().get(i).getOffset() < (pageIndex - 1) * 40f && dataSet.getWeeks().get(i).getOffset() + dataSet.getWeeks().get(i).getMaxCellCount() - 1 >= (pageIndex - 1) * 40f)
                    {
                        // A day whose lines started on the previous page and continue onto this
                        // one gets its label repeated at row 0. Example on page 2: offset 38 with
                        // 4 lines ends at 38 + 4 - 1 = 41, which is at least 40, so the label is
                        // drawn on row 0.
                        row = 0;
                    }
                    else
                    {
                        continue;
                    }
                }

                // Data row r occupies chartTop + (r + 1) to (r + 2) row heights, since the header
                // takes the first row, so r + 2 is its bottom edge.
                textY = centerTextY(chartTop + (row + 2) * rowHeight, rowHeight, fm);
                // The weekday number is compared with Calendar.SATURDAY and Calendar.SUNDAY to
                // choose blue, red or black.
                weekday = AppState.getWeekdayNumber(
                        dataSet.getWeeks().get(i).getYear(),
                        dataSet.getWeeks().get(i).getMonth(),
                        dataSet.getWeeks().get(i).getDay()
                );

                // Wide screens show "day (weekday) " right-aligned at textRightX; others show "day
                // weekday" from gridLeft.
                if(FeatureFlags.isWideScreen())
                {
                    strDay = String.valueOf(dataSet.getWeeks().get(i).getDay()) + " (" + AppState.getWeekdayName(
                            dataSet.getWeeks().get(i).getYear(),
                            dataSet.getWeeks().get(i).getMonth(),
                            dataSet.getWeeks().get(i).getDay()
                    ) + ") ";
                    // Right-align date labels
                    textX = textRightX - valuePaint.measureText(strDay);
                }
                else
                {
                    strDay = String.valueOf(dataSet.getWeeks().get(i).getDay()) + " " + AppState.getWeekdayName(
                            dataSet.getWeeks().get(i).getYear(),
                            dataSet.getWeeks().get(i).getMonth(),
                            dataSet.getWeeks().get(i).getDay()
                    );
                    textX = gridLeft;
                }
                // Saturday in blue, Sunday in red, others in black
                if(weekday == Calendar.SATURDAY)
                {
                    valuePaint.setColor(Color.BLUE);
                }
                else if(weekday == Calendar.SUNDAY)
                {
                    valuePaint.setColor(Color.RED);
                }
                else
                {
                    valuePaint.setColor(Color.BLACK);
                }
                canvas.drawText(strDay, textX, textY, valuePaint);
                // The colour is reset after every label so no colour carries into the next row or
                // into later users of valuePaint.
                valuePaint.setColor(Color.BLACK);
            }

            // ════════════════════════════════════════════
            // Section 2: Note icons
            // ════════════════════════════════════════════

            Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.noteIcon);
            // The whole icon bitmap is the source rectangle, scaled into each destination square.
            Rect srcRect = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());

            for(i = 0; i < dataSet.getWeeks().size(); i++)
            {
                row = (int)(dataSet.getWeeks().get(i).getOffset() % 40f);
                // The same page test as the date labels is used, so a day continuing from the
                // previous page repeats its icons on row 0.
                if(!isInPage(dataSet.getWeeks().get(i).getOffset()))
                {
                    if(dataSet.getWeeks().get(i).getOffset() < (pageIndex - 1) * 40f && dataSet.getWeeks().get(i).getOffset() + dataSet.getWeeks().get(i).getMaxCellCount() - 1 >= (pageIndex - 1) * 40f)
                    {
                        row = 0;
                    }
                    else
                    {
                        continue;
                    }
                }
                // A padded day gets a square icon 0.64 rows wide at the start of the text column,
                // inset 0.18 rows from col9X and from the row top, which centres it vertically
                // (0.18 + 0.64 + 0.18 = 1).
                if(dataSet.getWeeks().get(i).isPadded())
                {
                    textX = col9X + (rowHeight * 0.18f);
                    textY = chartTop + ((row + 1) * rowHeight) + (rowHeight * 0.18f);
                    RectF dstRect = new RectF(textX, textY, textX + (rowHeight * 0.64f),  textY + (rowHeight * 0.64f));
                    canvas.drawBitmap(iconBitmap, srcRect, dstRect, null);
                }
            }

            // ════════════════════════════════════════════
            // Section 3: Start/end flags (start, end, both)
            // ════════════════════════════════════════════
            Bitmap bmLeft = BitmapFactory.decodeResource(context.getResources(), DrawableIds.leftFlagIcon);
            Rect srcLeft = new Rect(0, 0, bmLeft.getWidth(), bmLeft.getHeight());

            Bitmap bmRight = BitmapFactory.decodeResource(context.getResources(), DrawableIds.rightFlagIcon);
            Rect srcRight = new Rect(0, 0, bmRight.getWidth(), bmRight.getHeight());

            Bitmap bmBoth = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bothFlagIcon);
            Rect srcBoth = new Rect(0, 0, bmBoth.getWidth(), bmBoth.getHeight());


            for(i = 0; i < dataSet.getWeeks().size(); i++)
            {
                row = (int)(dataSet.getWeeks().get(i).getOffset() % 40f);
                if(!isInPage(dataSet.getWeeks().get(i).getOffset()))
                {
                    if(dataSet.getWeeks().get(i).getOffset() < (pageIndex - 1) * 40f && dataSet.getWeeks().get(i).getOffset() + dataSet.getWeeks().get(i).getMaxCellCount() - 1 >= (pageIndex - 1) * 40f)
                    {
                        row = 0;
                    }
                    else
                    {
                        continue;
                    }
                }

                if(dataSet.getWeeks().get(i).isStart() || dataSet.getWeeks().get(i).isEnd())
                {
                    // The flag square ends 0.18 rows left of col1X, so it sits at the right side
                    // of the date column.
                    textX = col1X - (rowHeight * 0.82f);
                    textY = chartTop + ((row + 1) * rowHeight) + (rowHeight * 0.18f);

                    RectF dstRect = new RectF(textX, textY, textX + (rowHeight * 0.64f),  textY + (rowHeight * 0.64f));

                    // Both flags together select the combined icon; otherwise the start or end
                    // icon is used.
                    if(dataSet.getWeeks().get(i).isStart() && dataSet.getWeeks().get(i).isEnd())
                    {
                        canvas.drawBitmap(bmBoth, srcBoth, dstRect, null);
                    }
                    else if(dataSet.getWeeks().get(i).isStart())
                    {
                        canvas.drawBitmap(bmLeft, srcLeft, dstRect, null);
                    }
                    else if(dataSet.getWeeks().get(i).isEnd())
                    {
                        canvas.drawBitmap(bmRight, srcRight, dstRect, null);
                    }
                }
            }

            // The icon bitmaps are released once the sections using them are done; the dose icon
            // is decoded next and released separately.
            bmLeft.recycle();
            iconBitmap.recycle();
            bmRight.recycle();
            bmBoth.recycle();

            // ════════════════════════════════════════════
            // Section 4: Cell values of columns 1-8, with optional high/low shading
            // ════════════════════════════════════════════

            Bitmap doseIconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.doseIcon);
            Rect doseSrcRect = new Rect(0, 0, doseIconBitmap.getWidth(), doseIconBitmap.getHeight());

            // PrefGluTableLine switches the high/low shading on and defaults to true. Both limits
            // are stored as preference ints (defaults 180 and 70) and converted with
            // AppState.convertGlucoseUnit before they are compared with the cell values.
            boolean toggleMode    = prefs.getBoolean("PrefGluTableLine",     true);
            // Cell values are compared with these converted limits as they are, so the limits and
            // the values are in the same unit.
            float gluGraphUpper = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineUpper", 180));
            float gluGraphLower = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineLower", 70));
            // lineWidth is 5% of chartWidth, the exact width of columns 2 to 7, so the shading for
            // cell lists 1 to 6 fills one column. Lists 7 and 8 use their own 6% bounds.
            float         lineWidth  = col4X - col3X;
            // paint fills cells above the upper limit and paint2 fills cells below the lower
            // limit.
            Paint paint      = new Paint(Paint.ANTI_ALIAS_FLAG);
            Paint paint2     = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(context.getResources().getColor(ColorIds.highColor));
            paint2.setStyle(Paint.Style.FILL_AND_STROKE);
            paint2.setColor(context.getResources().getColor(ColorIds.lowColor));

            // For every row, cell lists 1 to 8 are drawn into the columns from col1X onward: list
            // k sits between colkX and col(k+1)X.
            for(i = 0; i < dataSet.getWeeks().size(); i++)
            {
                for(row = 0; row < dataSet.getWeeks().get(i).getCells(1).size(); row++)
                {
                    // The new DayCell is replaced at once by the stored cell.
                    DayCell dayCell = new DayCell();
                    dayCell = dataSet.getWeeks().get(i).getCell(1, row);

                    // Each cell is tested against the page by its own index, not its row offset,
                    // so a day split across pages shows each cell on the page where its index
                    // falls.
                    if(isInPage(dayCell.getIndex()))
                    {
                        int    rowIndex = (int)(dayCell.getIndex() % 40f);
                        // The value is right-aligned: x = col2X - text width - tickGap.
                        textX = col2X - timePaint.measureText(AppState.formatGlucoseValue(dayCell.getSize())) - tickGap;
                        textY = centerTextY(chartTop + (rowIndex + 2) * rowHeight, rowHeight, timePaint.getFontMetrics());

                        if(toggleMode)
                        {
                            // The comparisons are strict: with the default upper 180, 181 is
                            // shaded and 180 is not; with the lower 70, 69 is shaded and 70 is
                            // not. With PrefGluTableLine off, no shading is drawn.
                            if(dayCell.getSize() > gluGraphUpper)
                            {
                                // The shaded rectangle is drawn before the value so the text stays
                                // on top.
                                canvas.drawRect(col1X, chartTop + (rowIndex + 1) * rowHeight, col1X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint);
                            }
                            else if(dayCell.getSize() < gluGraphLower)
                            {
                                canvas.drawRect(col1X, chartTop + (rowIndex + 1) * rowHeight, col1X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint2);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(dayCell.getSize()), textX, textY, timePaint);
                    }
                }

                for(row = 0; row < dataSet.getWeeks().get(i).getCells(2).size(); row++)
                {
                    DayCell dayCell = new DayCell();
                    dayCell = dataSet.getWeeks().get(i).getCell(2, row);

                    if(isInPage(dayCell.getIndex()))
                    {
                        int    rowIndex = (int)(dayCell.getIndex() % 40f);
                        textX = col3X - timePaint.measureText(AppState.formatGlucoseValue(dayCell.getSize())) - tickGap;

                        textY = centerTextY(chartTop + (rowIndex + 2) * rowHeight, rowHeight, timePaint.getFontMetrics());

                        if(toggleMode)
                        {
                            if(dayCell.getSize() > gluGraphUpper)
                            {
                                canvas.drawRect(col2X, chartTop + (rowIndex + 1) * rowHeight, col2X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint);
                            }
                            else if(dayCell.getSize() < gluGraphLower)
                            {
                                canvas.drawRect(col2X, chartTop + (rowIndex + 1) * rowHeight, col2X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint2);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(dayCell.getSize()), textX, textY, timePaint);
                    }
                }
                for(row = 0; row < dataSet.getWeeks().get(i).getCells(3).size(); row++)
                {
                    DayCell dayCell = new DayCell();
                    dayCell = dataSet.getWeeks().get(i).getCell(3, row);

                    if(isInPage(dayCell.getIndex()))
                    {
                        int    rowIndex = (int)(dayCell.getIndex() % 40f);
                        textX = col4X - timePaint.measureText(AppState.formatGlucoseValue(dayCell.getSize())) - tickGap;
                        textY = centerTextY(chartTop + (rowIndex + 2) * rowHeight, rowHeight, timePaint.getFontMetrics());

                        if(toggleMode)
                        {
                            if(dayCell.getSize() > gluGraphUpper)
                            {
                                canvas.drawRect(col3X, chartTop + (rowIndex + 1) * rowHeight, col3X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint);
                            }
                            else if(dayCell.getSize() < gluGraphLower)
                            {
                                canvas.drawRect(col3X, chartTop + (rowIndex + 1) * rowHeight, col3X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint2);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(dayCell.getSize()), textX, textY, timePaint);
                    }
                }
                for(row = 0; row < dataSet.getWeeks().get(i).getCells(4).size(); row++)
                {
                    DayCell dayCell = new DayCell();
                    dayCell = dataSet.getWeeks().get(i).getCell(4, row);

                    if(isInPage(dayCell.getIndex()))
                    {
                        int    rowIndex = (int)(dayCell.getIndex() % 40f);
                        textX = col5X - timePaint.measureText(AppState.formatGlucoseValue(dayCell.getSize())) - tickGap;
                        textY = centerTextY(chartTop + (rowIndex + 2) * rowHeight, rowHeight, timePaint.getFontMetrics());

                        if(toggleMode)
                        {
                            if(dayCell.getSize() > gluGraphUpper)
                            {
                                canvas.drawRect(col4X, chartTop + (rowIndex + 1) * rowHeight, col4X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint);
                            }
                            else if(dayCell.getSize() < gluGraphLower)
                            {
                                canvas.drawRect(col4X, chartTop + (rowIndex + 1) * rowHeight, col4X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint2);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(dayCell.getSize()), textX, textY, timePaint);
                    }
                }

                for(row = 0; row < dataSet.getWeeks().get(i).getCells(5).size(); row++)
                {
                    DayCell dayCell = new DayCell();
                    dayCell = dataSet.getWeeks().get(i).getCell(5, row);

                    if(isInPage(dayCell.getIndex()))
                    {
                        int    rowIndex = (int)(dayCell.getIndex() % 40f);
                        textX = col6X - timePaint.measureText(AppState.formatGlucoseValue(dayCell.getSize())) - tickGap;
                        textY = centerTextY(chartTop + (rowIndex + 2) * rowHeight, rowHeight, timePaint.getFontMetrics());

                        if(toggleMode)
                        {
                            if(dayCell.getSize() > gluGraphUpper)
                            {
                                canvas.drawRect(col5X, chartTop + (rowIndex + 1) * rowHeight, col5X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint);
                            }
                            else if(dayCell.getSize() < gluGraphLower)
                            {
                                canvas.drawRect(col5X, chartTop + (rowIndex + 1) * rowHeight, col5X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint2);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(dayCell.getSize()), textX, textY, timePaint);
                    }
                }

                for(row = 0; row < dataSet.getWeeks().get(i).getCells(6).size(); row++)
                {
                    DayCell dayCell = new DayCell();
                    dayCell = dataSet.getWeeks().get(i).getCell(6, row);

                    if(isInPage(dayCell.getIndex()))
                    {
                        int    rowIndex = (int)(dayCell.getIndex() % 40f);
                        textX = col7X - timePaint.measureText(AppState.formatGlucoseValue(dayCell.getSize())) - tickGap;
                        textY = centerTextY(chartTop + (rowIndex + 2) * rowHeight, rowHeight, timePaint.getFontMetrics());

                        if(toggleMode)
                        {
                            if(dayCell.getSize() > gluGraphUpper)
                            {
                                canvas.drawRect(col6X, chartTop + (rowIndex + 1) * rowHeight, col6X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint);
                            }
                            else if(dayCell.getSize() < gluGraphLower)
                            {
                                canvas.drawRect(col6X, chartTop + (rowIndex + 1) * rowHeight, col6X + lineWidth, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint2);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(dayCell.getSize()), textX, textY, timePaint);
                    }
                }

                for(row = 0; row < dataSet.getWeeks().get(i).getCells(7).size(); row++)
                {
                    DayCell dayCell = new DayCell();
                    dayCell = dataSet.getWeeks().get(i).getCell(7, row);

                    if(isInPage(dayCell.getIndex()))
                    {
                        int rowIndex = (int)(dayCell.getIndex() % 40f);

                        // A cell whose getDayValue is 1 gets the dose icon: 0.4 rows wide and 0.8
                        // tall, ending 0.1 rows left of col8X and 0.1 rows above the row bottom.
                        // Its value moves left to end at labelX7 so both fit.
                        if(dayCell.getDayValue() == 1)
                        {
                            textX = labelX7 - timePaint.measureText(AppState.formatGlucoseValue(dayCell.getSize())) - tickGap;
                            RectF dstRect = new RectF(col8X - (rowHeight * 0.50f), chartTop + (rowHeight * (rowIndex + 2)) - (rowHeight * 0.90f), col8X - (rowHeight * 0.10f),  chartTop + (rowHeight * (rowIndex + 2)) - (rowHeight * 0.10f));
                            canvas.drawBitmap(doseIconBitmap, doseSrcRect, dstRect, null);
                        }
                        else
                        {
                            textX = col8X - timePaint.measureText(AppState.formatGlucoseValue(dayCell.getSize())) - tickGap;
                        }

                        textY = centerTextY(chartTop + (rowIndex + 2) * rowHeight, rowHeight, timePaint.getFontMetrics());

                        if(toggleMode)
                        {
                            if(dayCell.getSize() > gluGraphUpper)
                            {
                                // Columns 7 and 8 are 6% wide, so their shading spans col7X to
                                // col8X instead of lineWidth.
                                canvas.drawRect(col7X, chartTop + (rowIndex + 1) * rowHeight, col8X, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint);
                            }
                            else if(dayCell.getSize() < gluGraphLower)
                            {
                                canvas.drawRect(col7X, chartTop + (rowIndex + 1) * rowHeight, col8X, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint2);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(dayCell.getSize()), textX, textY, timePaint);
                    }
                }

                for(row = 0; row < dataSet.getWeeks().get(i).getCells(8).size(); row++)
                {
                    DayCell dayCell = new DayCell();
                    dayCell = dataSet.getWeeks().get(i).getCell(8, row);

                    if(isInPage(dayCell.getIndex()))
                    {
                        int rowIndex = (int)(dayCell.getIndex() % 40f);

                        // Column 8 repeats the dose rule against labelX8 and col9X.
                        if(dayCell.getDayValue() == 1)
                        {
                            textX = labelX8 - timePaint.measureText(AppState.formatGlucoseValue(dayCell.getSize())) - tickGap;

                            RectF dstRect = new RectF(col9X - (rowHeight * 0.5f), chartTop + (rowHeight * (rowIndex + 2)) - (rowHeight * 0.9f), col9X - (rowHeight * 0.1f),  chartTop + (rowHeight * (rowIndex + 2)) - (rowHeight * 0.1f));
                            canvas.drawBitmap(doseIconBitmap, doseSrcRect, dstRect, null);
                        }
                        else
                        {
                            textX = col9X - timePaint.measureText(AppState.formatGlucoseValue(dayCell.getSize())) - tickGap;
                        }
                        textY = centerTextY(chartTop + (rowIndex + 2) * rowHeight, rowHeight, timePaint.getFontMetrics());

                        if(toggleMode)
                        {
                            if(dayCell.getSize() > gluGraphUpper)
                            {
                                canvas.drawRect(col8X, chartTop + (rowIndex + 1) * rowHeight, col9X, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint);
                            }
                            else if(dayCell.getSize() < gluGraphLower)
                            {
                                canvas.drawRect(col8X, chartTop + (rowIndex + 1) * rowHeight, col9X, chartTop + (rowIndex + 1) * rowHeight + rowHeight, paint2);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(dayCell.getSize()), textX, textY, timePaint);
                    }
                }
            }
            // The dose icon is released only after every row's columns 7 and 8 are drawn.
            doseIconBitmap.recycle();

            // ════════════════════════════════════════════
            // Section 5: Text lines in the text column
            // ════════════════════════════════════════════

            fm = markerPaint.getFontMetrics();

            for(i = 0; i < dataSet.getWeeks().size(); i++)
            {
                // A row may hold several text lines; each has its own charOffset, so lines can
                // spill onto a following page apart from the date label.
                for(row = 0; row < dataSet.getWeeks().get(i).getLines().size(); row++)
                {
                    TextLine dayLine = dataSet.getWeeks().get(i).getLine(row);

                    if(isInPage(dayLine.getCharOffset()))
                    {
                        int rowIndex = (int)(dayLine.getCharOffset() % 40f);

                        // rowTextY receives the bottom edge of the line's row, the row height, 2
                        // and the 1-based line index; how it places the line is decided there.
                        textY = rowTextY(chartTop + (rowIndex + 1 + 1) * rowHeight, rowHeight, fm, 2, dayLine.getLineIndex() + 1);

                        // Text is drawn left-aligned from textColumnX, within the width drawAll
                        // was given at build time.
                        canvas.drawText(dayLine.getText(), textColumnX, textY, markerPaint);
                    }
                }
            }

            // ════════════════════════════════════════════
            // Section 6: Spreadsheet grid lines
            // ════════════════════════════════════════════

            RectF rect = new RectF(gridLeft, chartTop, gridRight, gridBottom);
            // The grid is drawn again after the contents so lines lie on top of shading and icons.
            canvas.drawRoundRect(rect, 0f, 0f, blackLinePaint);

            canvas.drawLine(col1X, chartTop, col1X, gridBottom, blackLinePaint);
            canvas.drawLine(col2X, chartTop, col2X, gridBottom, blackLinePaint);
            canvas.drawLine(col3X, chartTop, col3X, gridBottom, blackLinePaint);
            canvas.drawLine(col4X, chartTop, col4X, gridBottom, blackLinePaint);
            canvas.drawLine(col5X, chartTop, col5X, gridBottom, blackLinePaint);
            canvas.drawLine(col6X, chartTop, col6X, gridBottom, blackLinePaint);
            canvas.drawLine(col7X, chartTop, col7X, gridBottom, blackLinePaint);
            canvas.drawLine(col8X, chartTop, col8X, gridBottom, blackLinePaint);
            canvas.drawLine(col9X, chartTop, col9X, gridBottom, blackLinePaint);
            canvas.drawLine(rightEdgeX, chartTop, rightEdgeX, gridBottom, blackLinePaint);

            // Draw just one horizontal line under header
            canvas.drawLine(gridLeft, chartTop + rowHeight, gridRight, chartTop + rowHeight, blackLinePaint);

            // Each row whose offset is on this page gets a line at its top edge, chartTop + (row +
            // 1) × rowHeight. A day's extra lines share one row block, and a day continued from
            // the previous page gets no top line.
            for(i = 0; i < dataSet.getWeeks().size(); i++)
            {
                if(isInPage(dataSet.getWeeks().get(i).getOffset()))
                {
                    row = (int)(dataSet.getWeeks().get(i).getOffset() % 40f);

                    textY = chartTop + (rowHeight * (row + 1));
                    canvas.drawLine(gridLeft, textY, gridRight, textY, blackLinePaint);
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Return the end date as an integer key for SQL queries (YYYYMMDD format).
     */
    private int endDateKey()
    {
        // A year Y, month 12 and day 31 give Y × 10000 + 1231. Month and day stay below 100, so
        // comparing keys as integers orders them like dates.
        return endYear * 10000 + endMonth * 100 + endDay;
    }

    /**
     * Return the start date as an integer key for SQL queries (YYYYMMDD format).
     */
    private int startDateKey()
    {
        // Same key layout as endDateKey; the loaders and the SQL compare these keys inclusively.
        return startYear * 10000 + startMonth * 100 + startDay;
    }

    /**
     * Pre-compute the header positions and the spreadsheet grid boundaries
     * based on the current canvas dimensions.
     */
    private void initLayout()
    {
        // initLayout repeats the constructor's proportions with the current bitmap size, except
        // the footer Y, which is 98% here. The zone, note and tiny text positions and the summary
        // geometry are left to computeLayout.
        try
        {
            // ════════════════════════════════════════════
            // Step 1: Vertical layout (percentage of canvas height)
            // ════════════════════════════════════════════

            chartTop    = bitmapHeight * 0.08f;           // Grid top (below header)
            chartBottom = bitmapHeight * 0.93f;           // Grid bottom
            gridLeft    = bitmapWidth * 0.05f;            // Grid left edge (5% from left)
            gridRight   = bitmapWidth * 0.95f;            // Grid right edge (95% from left)
            headerX    = bitmapWidth * 0.05f;           // Header text X
            headerY    = bitmapHeight * 0.06f;          // Header text Y
            printDateX = bitmapWidth * 0.95f;           // Print date X
            printDateY = bitmapHeight * 0.07f;          // Print date Y
            footerX    = bitmapWidth * 0.95f;           // Footer text X
            footerY    = bitmapHeight * 0.98f;          // Footer Y

            // ════════════════════════════════════════════
            // Step 2: Spreadsheet grid column boundaries (fixed proportions)
            // ════════════════════════════════════════════

            chartWidth  = bitmapWidth * 0.95f - bitmapWidth * 0.05f;           // Total grid width
            gridHeight  = chartBottom - chartTop;
            // The header row plus 40 data rows per page.
            rowHeight   = gridHeight / 41f;      // 41 rows total

            // Column boundaries as percentage of grid width (from left edge)

            tickGap     = chartWidth * 0.010f;
            textRightX  = bitmapWidth * 0.05f + chartWidth * 0.08f;
            col1X       = bitmapWidth * 0.05f + chartWidth * 0.11f;
            col2X       = bitmapWidth * 0.05f + chartWidth * 0.16f;
            col3X       = bitmapWidth * 0.05f + chartWidth * 0.21f;
            col4X       = bitmapWidth * 0.05f + chartWidth * 0.26f;
            col5X       = bitmapWidth * 0.05f + chartWidth * 0.31f;
            col6X       = bitmapWidth * 0.05f + chartWidth * 0.36f;
            col7X       = bitmapWidth * 0.05f + chartWidth * 0.41f;
            labelX7     = bitmapWidth * 0.05f + chartWidth * 0.46f;
            col8X       = bitmapWidth * 0.05f + chartWidth * 0.47f;
            labelX8     = bitmapWidth * 0.05f + chartWidth * 0.52f;
            col9X       = bitmapWidth * 0.05f + chartWidth * 0.53f;
            textColumnX = bitmapWidth * 0.05f + chartWidth * 0.56f;
            // gridLeft equals 5% of the width, so scaleX and rightEdgeX match the constructor's
            // values.
            scaleX      = gridLeft + chartWidth * 0.99f;
            rightEdgeX  = gridLeft + chartWidth;

            colWidth1   = col1X - gridLeft;
            colWidth2   = col2X - col1X;
            colWidth3   = col3X - col2X;
            colWidth4   = col4X - col3X;
            colWidth5   = col5X - col4X;
            colWidth6   = col6X - col5X;
            colWidth7   = col7X - col6X;
            colWidth8   = col8X - col7X;
            colWidth9   = col9X - col8X;
            colWidth10  = rightEdgeX - col9X;
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Recompute the grid bottom, the footer text positions and the summary
     * section boundaries from the current line count and page.
     * <p>
     * The grid ends at the chart bottom when more lines follow on later pages,
     * otherwise at the bottom of the last used row.
     * The summary section starts at the chart top if it needs its own page,
     * otherwise below the last row; its height is 16% of the canvas height,
     * with 7 evenly-spaced rows.
     */
    private void computeLayout()
    {
        try
        {
            // ── Compute spreadsheet grid bottom ──

            if(dataSet.getTotalLines() > pageIndex * 40f)
            {
                // When more lines follow this page, the grid fills the whole table. Otherwise,
                // with 85 lines on page 3, 85 % 40 = 5, so gridBottom = chartTop + 6 rows. With
                // exactly 80 lines on page 2, the remainder 0 counts as 40, giving chartTop + 41
                // rows, which equals chartBottom.
                gridBottom = chartBottom;
            }
            else
            {
                // Snap to the bottom of the last used row (plus the header row)
                gridBottom = chartTop + (((dataSet.getTotalLines() % 40f) == 0f ? 40 : (int)(dataSet.getTotalLines() % 40f)) + 1) * rowHeight;
            }

            // ── Compute summary section boundaries ──

            if(dataSet.needsExtraPage())
            {
                // When the summary needs its own page, it starts at chartTop on that page and is
                // 16% of the height tall.
                sectionTop    = chartTop;
                sectionBottom = sectionTop + (bitmapHeight * 0.16f);
            }
            else
            {
                // Otherwise the summary leaves the header row, the used rows and one blank row:
                // with 25 lines the grid ends at chartTop + 26 rows and the summary starts at
                // chartTop + 27 rows.
                sectionTop    = chartTop + (2 + (dataSet.getTotalLines() % 40f)) * rowHeight;
                sectionBottom = sectionTop + (bitmapHeight * 0.16f);
            }

            // On the last page the zone text goes 2% of the height below the summary; on other
            // pages it goes 2% below the grid.
            if(pageIndex == dataSet.getPageCount())
            {
                zoneTextX = gridLeft;
                zoneTextY = sectionBottom + (bitmapHeight * 0.02f);
            }
            else
            {
                zoneTextX = gridLeft;
                zoneTextY = gridBottom + (bitmapHeight * 0.02f);
            }

            noteTextX = gridLeft;
            // The note text uses the same reference, the summary bottom on the last page and the
            // grid bottom elsewhere, plus 3.5% of the height.
            noteTextY = (pageIndex == dataSet.getPageCount() ? sectionBottom : gridBottom) + (bitmapHeight * 0.035f);
            tinyTextX = gridLeft;

            // Wide screens put the tiny text on the note line; others put it 1% of the height
            // lower.
            if(FeatureFlags.isWideScreen())
            {
                tinyTextY = noteTextY;
            }
            else
            {
                tinyTextY = noteTextY + (bitmapHeight * 0.01f);
            }

            // The summary always spans the same horizontal range as the table, 5% to 95% of the
            // width.
            sectionLeft   = bitmapWidth * 0.05f;
            sectionRight  = bitmapWidth * 0.95f;
            sectionWidth  = sectionRight - sectionLeft;
            sectionHeight = sectionBottom - sectionTop;
            // sectionRowHeight is 16% of the height divided by 7, the same on every page.
            sectionRowHeight = sectionHeight / 7f;     // 7 rows total
            sectionGap    = sectionWidth * 0.010f;


            // With sectionWidth 900, hourCell0 is 81, columns 1 to 8 are 72 and columns 9 to 11
            // are 81 wide.
            hourX1      = sectionLeft + sectionWidth * 0.090f;
            hourX2      = sectionLeft + sectionWidth * 0.170f;
            hourX3      = sectionLeft + sectionWidth * 0.250f;
            hourX4      = sectionLeft + sectionWidth * 0.330f;
            hourX5      = sectionLeft + sectionWidth * 0.410f;
            hourX6      = sectionLeft + sectionWidth * 0.490f;
            hourX7      = sectionLeft + sectionWidth * 0.570f;
            hourX8      = sectionLeft + sectionWidth * 0.650f;
            hourX9      = sectionLeft + sectionWidth * 0.730f;
            hourX10     = sectionLeft + sectionWidth * 0.820f;
            hourX11     = sectionLeft + sectionWidth * 0.910f;
            hourX12     = sectionLeft + sectionWidth * 1.000f;
            hourRight   = sectionLeft + sectionWidth;

            // Must be built after all hour boundary assignments above.
            hourLines = new float[]{
                    hourX2, hourX3, hourX4, hourX5,
                    hourX6, hourX7, hourX8, hourX9, hourX10, hourX11, hourX12
            };

            // The widths are recomputed here because sectionLeft and sectionWidth may have changed
            // since the constructor.
            hourCell0 = hourX1 - sectionLeft;
            hourCell1 = hourX2 - hourX1;
            hourCell2 = hourX3 - hourX2;
            hourCell3 = hourX4 - hourX3;
            hourCell4 = hourX5 - hourX4;
            hourCell5 = hourX6 - hourX5;
            hourCell6 = hourX7 - hourX6;
            hourCell7 = hourX8 - hourX7;
            hourCell8 = hourX9 - hourX8;
            hourCell9 = hourX10 - hourX9;
            hourCell10 = hourX11 - hourX10;
            hourCell11 = hourX12 - hourX11;
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Determine whether a line offset falls within the current page's
     * visible range. Each page shows at most 40 data rows.
     * <p>
     * @param position   Line offset
     */
    private boolean isInPage(int position)
    {
        // Page 1 accepts offsets 0 to 39 and page 2 offsets 40 to 79; offset 80 belongs to page 3.
        // A pageIndex of 0 accepts only negative offsets.
        return ((pageIndex - 1) * 40f <= position && pageIndex * 40f > position);
    }

    /**
     * Set the chart's starting month (1-12).
     * <p>
     * @param month   Starting month
     */
    public void setStartMonth(int month)
    {
        // The new month is used by the next build or draw, not by a page already drawn.
        startMonth = month;
    }

    /**
     * Set the chart's ending year.
     * <p>
     * @param year   Ending year
     */
    public void setEndYear(int year)
    {
        endYear = year;
    }

    /**
     * Set the chart's starting year.
     * <p>
     * @param year   Starting year
     */
    public void setStartYear(int year)
    {
        startYear = year;
    }

    /**
     * Set the current 1-based page index for pagination.
     * <p>
     * @param index   The ordinal position of the page
     */
    public void setPageIndex(int index)
    {
        // The page index must be set before draw, because computeLayout and every draw step read
        // it.
        pageIndex = index;
    }

    /**
     * Initialize the preferences, the layout and all Paint objects.
     */
    @Override
    protected void allocateBitmap()
    {
        try
        {
            // The superclass step runs first; initLayout and the paint sizes below read
            // bitmapWidth, bitmapHeight and scale.
            super.allocateBitmap();

            // prefs is static, so every instance shares the last value assigned here;
            // drawGraphContents reads it, so that step relies on this method having run, which
            // build ensures.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Layout is recomputed from the current bitmap size before the paints, and before
            // build passes scaleX - textColumnX to drawAll.
            initLayout();

            boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boldPaint.setColor(Color.BLACK);
            boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
            boldPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            boldPaint.setAntiAlias(true);
            // boldPaint draws only the time-zone line in drawHeader.
            boldPaint.setTextSize(scale * 10);

            // ── Small Paint (scale * 8) ──
            smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            smallPaint.setColor(Color.BLACK);
            smallPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            smallPaint.setAntiAlias(true);
            smallPaint.setTextSize(scale * 8);

            // ── Value Paint (scale * 9 or 12) — date labels ──
            valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            valuePaint.setColor(Color.BLACK);
            valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
            valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            valuePaint.setAntiAlias(true);
            // Wide screens get larger date labels, scale × 12 against scale × 9.
            if(FeatureFlags.isWideScreen())
            {
                valuePaint.setTextSize(scale * 12);
            }
            else
            {
                valuePaint.setTextSize(scale * 9);
            }

            // ── Label Paint (scale * 10) ──

            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setColor(Color.BLACK);
            labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            labelPaint.setAntiAlias(true);
            labelPaint.setTextSize(scale * 10);

            // ── Marker Paint (scale * 6) ──

            markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            markerPaint.setColor(Color.BLACK);
            markerPaint.setTypeface(Typeface.DEFAULT_BOLD);
            markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            markerPaint.setAntiAlias(true);
            markerPaint.setTextSize(scale * 6);

            // ── Time Paint (scale * 9 or 10) — cell values ──

            timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            timePaint.setColor(Color.BLACK);
            timePaint.setTypeface(Typeface.DEFAULT_BOLD);
            timePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            timePaint.setAntiAlias(true);
            // A unit kbn of 0 gets scale × 10 for cell values; any other unit gets scale × 9.
            if(AppState.getGlucoseUnitKbn() == 0)
            {
                timePaint.setTextSize(scale * 10);
            }
            else
            {
                timePaint.setTextSize(scale * 9);
            }

            // ── Axis Paint (scale * 8) ──

            axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            axisPaint.setColor(Color.BLACK);
            axisPaint.setTypeface(Typeface.DEFAULT_BOLD);
            axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            axisPaint.setAntiAlias(true);
            axisPaint.setTextSize(scale * 8);
        }
        catch(Exception e)
        {
        }
    }

    // ================================================================================
    // High-Level Build Methods
    // ================================================================================

    /**
     * Build the data and render the current chart page:
     * 1. Header (always drawn)
     * 2. Top grid (skipped on a last page holding only the summary section)
     * 3. Bottom summary grid (last page only)
     * 4. Spreadsheet body (skipped on a last page holding only the summary section)
     * 5. Summary section values (last page only)
     */
    public void draw(boolean includeCalendar)
    {
        try
        {
            // build comes first: computeLayout needs the line totals and page count of the new
            // model, and the draw steps need the paints allocateBitmap creates.
            build(includeCalendar);
            computeLayout();
            drawHeader();

            // The top grid and the body are skipped only on the last page when the summary needs a
            // page of its own, so that page shows just the header and the summary.
            if(pageIndex != dataSet.getPageCount() || !dataSet.needsExtraPage())
            {
                drawTopGrid();
            }

            // The summary grid is drawn only on the last page, before its values, so the values
            // land inside the drawn cells.
            if(pageIndex == dataSet.getPageCount())
            {
                drawBottomGrid();
            }

            if(pageIndex != dataSet.getPageCount() || !dataSet.needsExtraPage())
            {
                drawGraphContents();
            }

            if(pageIndex == dataSet.getPageCount())
            {
                // The statistics come from the buckets loadRecords filled during this draw's
                // build.
                drawValueLabels();
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Build the chart data model:
     * 1. Create the MonthModel for the date range
     * 2. Load SMBG and event records
     * 3. Load the text lines (calendar events only if includeCalendar is true)
     * 4. Initialize the paints and layout
     * 5. Lay out the text lines and rows
     * <p>
     * @param includeCalendar   If true, also load phone-calendar events
     */
    public void build(boolean includeCalendar)
    {
        // A new model and new buckets on every build mean repeated draws of other pages do not add
        // readings twice.
        dataSet = new MonthModel(startYear, startMonth, startDay, endYear, endMonth, endDay);
        valueBuckets = new ValueBuckets();
        // Readings are loaded before text markers; both place their data by date through findWeek
        // on the new model.
        loadRecords();
        loadMarkers(includeCalendar);
        // Paints are set up after loading and before drawAll, which receives markerPaint;
        // allocateBitmap also runs initLayout, which sets scaleX and textColumnX used in the width
        // below.
        allocateBitmap();
        // The text column is scaleX - textColumnX wide, 43% of chartWidth: 387 when chartWidth is
        // 900.
        dataSet.drawAll(markerPaint, scaleX - textColumnX);
        // layout runs after drawAll, so the offsets and totals that computeLayout and the draw
        // steps read come from the text as measured.
        dataSet.layout();
    }

    /**
     * Return the loaded month model.
     */
    public MonthModel getDataSet()
    {
        // Returns null until build or draw has run once; after that it returns the model of the
        // last build.
        return dataSet;
    }


    /**
     * Set the chart's ending day.
     * <p>
     * @param day   Ending day (1-31)
     */
    public void setEndDay(int day)
    {
        // Day values feed the date keys as given; day 31 of a shorter month is not adjusted here.
        endDay = day;
    }

    /**
     * Set the chart's starting day.
     * <p>
     * @param day   Starting day (1-31)
     */
    public void setStartDay(int day)
    {
        startDay = day;
    }

    /**
     * Set the chart's ending month (1-12).
     * <p>
     * @param month   Ending month
     */
    public void setEndMonth(int month)
    {
        endMonth = month;
    }
}
