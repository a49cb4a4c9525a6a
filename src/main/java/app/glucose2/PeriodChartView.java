/*
 * Renders a printable report for a date range onto the bitmap that StatsChart supplies. The upper
 * table has a header row and up to 35 day rows. Each day row shows one glucose value per time
 * zone, event icons and a memo, and the table below it shows maximum, minimum, average, median,
 * standard deviation and count for each zone, two groups and all readings. Callers set the start
 * and end year, month and day through the setters and then call draw, which runs the drawing steps
 * in a fixed order. drawReadings fills the value buckets that drawSectionValues prints, and every
 * step maps a record's date to its row through dayOffset.
 */
package app.glucose2;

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
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEventLoader;

/**
 * All coordinates are fractions of bitmapWidth and bitmapHeight inherited from StatsChart. They
 * are kept in fields so that every drawing method shares one geometry, which computeLayout
 * rebuilds once the bitmap exists.
 */
public class PeriodChartView extends StatsChart {
    /**
     * Number of day rows in the upper table and length of the per-day arrays in drawReadings and
     * drawMemos. A record whose dayOffset falls outside 1 to 35 indexes past the array; the
     * enclosing method's catch block then shows the exception message and stops that step.
     */
    private static final int NNUM = 35;
    /**
     * The four grid edges frame the upper table at 5 % to 95 % of the width and 8 % to 83 % of the
     * height. gridLeft, gridBottom, gridRight and gridTop are protected, so subclasses can read
     * them.
     */
    protected float gridLeft;
    protected float gridBottom;
    private float gridHeight;
    protected float gridRight;
    protected float gridTop;
    private float gridWidth;
    /**
     * One thirty-sixth of the grid height: row 0 holds the headers and rows 1 to 35 hold days.
     * With bitmapHeight 1000, gridTop is 80, gridHeight is 750 and rowHeight is about 20.83.
     */
    private float rowHeight;
    /**
     * Cell edges of the upper table, measured from gridLeft. column1X closes the date column, and
     * column2X to column7X are the right edges of zones 1 to 6, each 5 % of gridWidth wide. Zone 7
     * spans column7X to column9X and zone 8 spans column9X to column11X; column8X and column10X
     * are only text anchors inside those cells. column12X and column13X bound the memo text.
     */
    private float column1X;
    private float column2Width;
    private float column2X;
    private float column3Width;
    private float column3X;
    private float column4Width;
    private float column4X;
    private float column5Width;
    private float column5X;
    private float column6Width;
    private float column6X;
    private float column7Width;
    private float column7X;
    private float column8Width;
    private float column8X;
    private float column9Width;
    private float column9X;
    private float column10Width;
    private float column10X;
    private float column11X;
    private float column12X;
    private float column13X;
    private float columnEndX;
    /**
     * These widths are used only to center the header labels. column8Width, column9Width and
     * column10Width span the zone 7, zone 8 and memo cells, whose edges are not adjacent column
     * fields.
     */
    private float column1Width;
    /**
     * Gap of 1 % of gridWidth kept between a right-aligned value and the right edge of its cell.
     */
    private float cellPadding;
    /**
     * drawHeader subtracts the print date's text width from dateX, so the date ends exactly at
     * gridRight.
     */
    private float dateX;
    private float dateY;
    /**
     * Only add is called on this in the class. It is created in the constructor and again at the
     * start of each draw(), so totals cover a single draw.
     */
    private StatsChart.ValueBuckets valueBuckets;
    /**
     * Baseline of the range title, slightly above gridTop, starting at the left grid edge.
     */
    private float titleX;
    private float titleY;
    /**
     * footerX marks where the footer text ends: it sits at gridRight and the footer is
     * right-aligned to it near the bottom of the bitmap.
     */
    private float footerX;
    private float footerY;
    private float labelX;
    /**
     * Baselines of the time-zone note, the hint and the legend below the summary table. legendY
     * depends on the locale in computeLayout.
     */
    protected float noteX;
    protected float noteY;
    protected float hintX;
    protected float hintY;
    protected float legendX;
    protected float legendY;

    // Data range set by setter methods
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    /**
     * Text paints are rebuilt on every allocateBitmap call. A setting changed during drawing, such
     * as dayPaint's color, therefore does not carry into the next draw.
     */
    private Paint memoPaint;
    private Paint valuePaint;
    private Paint titlePaint;
    private Paint datePaint;
    private Paint headerPaint;
    private Paint dayPaint;
    private Paint footerPaint;
    /**
     * Static, so every instance shares it. allocateBitmap assigns it, and it must run before
     * drawReadings reads the table-line flag and the thresholds from it.
     */
    private static SharedPreferences prefs;

    /**
     * Right edges of the eleven summary value columns, indexed like the value buckets. Entries 0
     * to 7 belong to zones 1 to 8, entries 8 and 9 to the two group buckets, and entry 10 to the
     * bucket of all readings.
     */
    private float[] sectionColumnXs;

    /**
     * Gap of 1 % of the summary width kept between a right-aligned statistic and its column edge.
     */
    private float sectionPadding;
    private float sectionWidth;
    private float sectionHeight;

    /**
     * One seventh of the summary table height, giving a header row and six statistic rows. With
     * bitmapHeight 1000 the table spans 835 to 950, so each row is about 16.43 high.
     */
    private float sectionRowHeight;
    /**
     * Outer edges of the summary table, directly below the upper table and sharing its horizontal
     * margins.
     */
    protected float sectionRight;
    protected float sectionX;
    protected float sectionTop;
    protected float sectionBottom;
    /**
     * Column edges of the summary table. The label column ends at 9 % of the width and the eight
     * zone columns step by 8 %; the last three columns end at 82 %, 91 % and 100 %. With sectionX
     * 50 and sectionWidth 900, sectionCol1X is 131 and sectionCol2X is 203.
     */
    private float sectionCol1X;
    private float sectionCol2X;
    private float sectionCol3X;
    private float sectionCol4X;
    private float sectionCol5X;
    private float sectionCol6X;
    private float sectionCol7X;
    private float sectionCol8X;
    private float sectionCol9X;
    private float sectionCol10X;
    private float sectionCol11X;
    private float sectionCol12X;
    private float sectionEndX;

    /**
     * Used only to center the summary headers and row labels between neighbouring column edges.
     */
    private float sectionCol1Width;
    private float sectionCol2Width;
    private float sectionCol3Width;
    private float sectionCol4Width;
    private float sectionCol5Width;
    private float sectionCol6Width;
    private float sectionCol7Width;
    private float sectionCol8Width;
    private float sectionCol9Width;
    private float sectionCol10Width;
    private float sectionCol11Width;
    private float sectionCol12Width;

    /**
     * Computes the same geometry as computeLayout from whatever bitmap size is set at
     * construction, except that legendY is 97 % of the height in every locale. allocateBitmap
     * recomputes all of it later. The constructor also keeps the context and creates a first
     * bucket set.
     */
    public PeriodChartView(Context context) {
        this.gridTop = this.bitmapHeight * 0.08f;
        this.gridBottom = this.bitmapHeight * 0.83f;
        this.gridLeft = this.bitmapWidth * 0.05f;
        this.gridRight = this.bitmapWidth * 0.95f;
        this.titleX = this.gridLeft;
        this.titleY = this.bitmapHeight * 0.06f;
        this.dateX = this.gridRight;
        this.dateY = this.bitmapHeight * 0.07f;
        this.footerX = this.gridRight;
        this.footerY = this.bitmapHeight * 0.99f;
        this.noteX = this.gridLeft;
        this.noteY = this.bitmapHeight * 0.96f;
        this.hintX = this.gridLeft;
        this.hintY = this.bitmapHeight * 0.97f;
        this.legendX = this.gridLeft;
        this.legendY = this.bitmapHeight * 0.97f;
        gridWidth = gridRight - gridLeft;
        gridHeight = gridBottom - gridTop;
        // 36 rows: the header row plus NNUM day rows.
        rowHeight = gridHeight / 36;
        cellPadding = gridWidth * 0.01f;
        labelX = gridLeft + gridWidth * 0.08f;
        column1X = gridLeft + gridWidth * 0.11f;
        column2X = gridLeft + gridWidth * 0.16f;
        column3X = gridLeft + gridWidth * 0.21f;
        column4X = gridLeft + gridWidth * 0.26f;
        column5X = gridLeft + gridWidth * 0.31f;
        column6X = gridLeft + gridWidth * 0.36f;
        column7X = gridLeft + gridWidth * 0.41f;
        column8X = gridLeft + gridWidth * 0.46f;
        // column8X sits 1 % left of column9X. It is where a zone 7 value ends when the icon takes
        // the space to its right; column10X plays the same part inside the zone 8 cell.
        column9X = gridLeft + gridWidth * 0.47f;
        column10X = gridLeft + gridWidth * 0.52f;
        column11X = gridLeft + gridWidth * 0.53f;
        column12X = gridLeft + gridWidth * 0.56f;
        column13X = gridLeft + gridWidth * 0.99f;
        columnEndX = gridLeft + gridWidth;
        column1Width = column1X - gridLeft;
        column2Width = column2X - column1X;
        column3Width = column3X - column2X;
        column4Width = column4X - column3X;
        column5Width = column5X - column4X;
        column6Width = column6X - column5X;
        column7Width = column7X - column6X;
        // The zone 7 cell runs from column7X to column9X, so its width skips column8X.
        column8Width = column9X - column7X;
        column9Width = column11X - column9X;
        column10Width = columnEndX - column11X;

        // 統計グラフのエリア
        sectionTop = this.bitmapHeight * 0.835f;
        sectionBottom = this.bitmapHeight * 0.95f;
        sectionX = this.bitmapWidth * 0.05f;
        sectionRight = this.bitmapWidth * 0.95f;
        sectionWidth = sectionRight - sectionX;
        sectionHeight = sectionBottom - sectionTop;
        // Seven summary rows: one header row and six statistics.
        sectionRowHeight = sectionHeight / 7;
        sectionPadding = sectionWidth * 0.01f;
        sectionCol1X = sectionX + sectionWidth * 0.09f;
        sectionCol2X = sectionX + sectionWidth * 0.17f;
        sectionCol3X = sectionX + sectionWidth * 0.25f;
        sectionCol4X = sectionX + sectionWidth * 0.33f;
        sectionCol5X = sectionX + sectionWidth * 0.41f;
        sectionCol6X = sectionX + sectionWidth * 0.49f;
        sectionCol7X = sectionX + sectionWidth * 0.57f;
        sectionCol8X = sectionX + sectionWidth * 0.65f;
        sectionCol9X = sectionX + sectionWidth * 0.73f;
        sectionCol10X = sectionX + sectionWidth * 0.82f;
        sectionCol11X = sectionX + sectionWidth * 0.91f;
        sectionCol12X = sectionX + sectionWidth * 1.0f;
        sectionEndX = sectionX + sectionWidth;

        // The array starts at sectionCol2X because the value for bucket k ends at the right edge
        // of column k + 1; column 0 holds the row labels.
        float[] columnXs = {
                sectionCol2X,
                sectionCol3X,
                sectionCol4X,
                sectionCol5X,
                sectionCol6X,
                sectionCol7X,
                sectionCol8X,
                sectionCol9X,
                sectionCol10X,
                sectionCol11X,
                sectionCol12X
        };
        sectionColumnXs = columnXs;
        sectionCol1Width = sectionCol1X - sectionX;
        sectionCol2Width = sectionCol2X - sectionCol1X;
        sectionCol3Width = sectionCol3X - sectionCol2X;
        sectionCol4Width = sectionCol4X - sectionCol3X;
        sectionCol5Width = sectionCol5X - sectionCol4X;
        sectionCol6Width = sectionCol6X - sectionCol5X;
        sectionCol7Width = sectionCol7X - sectionCol6X;
        sectionCol8Width = sectionCol8X - sectionCol7X;
        sectionCol9Width = sectionCol9X - sectionCol8X;
        sectionCol10Width = sectionCol10X - sectionCol9X;
        sectionCol11Width = sectionCol11X - sectionCol10X;
        sectionCol12Width = sectionCol12X - sectionCol11X;
        // The context is used for resources, preferences, icons and calendar queries in every
        // drawing step.
        this.context = context;
        this.valueBuckets = new StatsChart.ValueBuckets();
    }

    /**
     * Packs the start date into a yyyymmdd integer, so month 3 and day 7 add 307 to year * 10000.
     * This value bounds the database ranges and is the base date for dayOffset.
     */
    private int getStartDate() {
        return (this.startYear * 10000) + (this.startMonth * 100) + this.startDay;
    }

    /**
     * Packs the end date the same way. It is the upper bound of the inclusive ranges queried by
     * drawReadings and drawMemos.
     */
    private int getEndDate() {
        return (this.endYear * 10000) + (this.endMonth * 100) + this.endDay;
    }

    /**
     * Rebuilds every layout field from the current bitmapWidth and bitmapHeight. Any exception is
     * caught and ignored, which leaves the fields from the failing step onwards with their earlier
     * values.
     */
    private void computeLayout() {
        try {
            this.gridTop = this.bitmapHeight * 0.08f;
            this.gridBottom = this.bitmapHeight * 0.83f;
            this.gridLeft = this.bitmapWidth * 0.05f;
            this.gridRight = this.bitmapWidth * 0.95f;
            this.titleX = this.gridLeft;
            this.titleY = this.bitmapHeight * 0.06f;
            this.dateX = this.gridRight;
            this.dateY = this.bitmapHeight * 0.07f;
            this.footerX = this.gridRight;
            this.footerY = this.bitmapHeight * 0.99f;
            this.noteX = this.gridLeft;
            this.noteY = this.bitmapHeight * 0.96f;
            this.hintX = this.gridLeft;
            this.hintY = this.bitmapHeight * 0.97f;
            this.legendX = this.gridLeft;
            // legendY is 97 % of the height in the Japanese locale and 98 % otherwise; it is the
            // only layout value that depends on the locale.
            if (AppState.isJapaneseLocale()) {
                this.legendY = this.bitmapHeight * 0.97f;
            }
            else {
                this.legendY = this.bitmapHeight * 0.98f;
            }
            gridWidth = gridRight - gridLeft;
            gridHeight = gridBottom - gridTop;
            rowHeight = gridHeight / 36;
            cellPadding = gridWidth * 0.01f;
            labelX = gridLeft + gridWidth * 0.08f;
            column1X = gridLeft + gridWidth * 0.11f;
            column2X = gridLeft + gridWidth * 0.16f;
            column3X = gridLeft + gridWidth * 0.21f;
            column4X = gridLeft + gridWidth * 0.26f;
            column5X = gridLeft + gridWidth * 0.31f;
            column6X = gridLeft + gridWidth * 0.36f;
            column7X = gridLeft + gridWidth * 0.41f;
            column8X = gridLeft + gridWidth * 0.46f;
            column9X = gridLeft + gridWidth * 0.47f;
            column10X = gridLeft + gridWidth * 0.52f;
            column11X = gridLeft + gridWidth * 0.53f;
            column12X = gridLeft + gridWidth * 0.56f;
            column13X = gridLeft + gridWidth * 0.99f;
            columnEndX = gridLeft + gridWidth;
            column1Width = column1X - gridLeft;
            column2Width = column2X - column1X;
            column3Width = column3X - column2X;
            column4Width = column4X - column3X;
            column5Width = column5X - column4X;
            column6Width = column6X - column5X;
            column7Width = column7X - column6X;
            column8Width = column9X - column7X;
            column9Width = column11X - column9X;
            column10Width = columnEndX - column11X;

            // 統計グラフのエリア
            sectionTop = this.bitmapHeight * 0.835f;
            sectionBottom = this.bitmapHeight * 0.95f;
            sectionX = this.bitmapWidth * 0.05f;
            sectionRight = this.bitmapWidth * 0.95f;
            sectionWidth = sectionRight - sectionX;
            sectionHeight = sectionBottom - sectionTop;
            // Dividing by 7 lines the summary rows up with the six labels and six value rows drawn
            // later.
            sectionRowHeight = sectionHeight / 7;
            sectionPadding = sectionWidth * 0.01f;
            sectionCol1X = sectionX + sectionWidth * 0.09f;
            sectionCol2X = sectionX + sectionWidth * 0.17f;
            sectionCol3X = sectionX + sectionWidth * 0.25f;
            sectionCol4X = sectionX + sectionWidth * 0.33f;
            sectionCol5X = sectionX + sectionWidth * 0.41f;
            sectionCol6X = sectionX + sectionWidth * 0.49f;
            sectionCol7X = sectionX + sectionWidth * 0.57f;
            sectionCol8X = sectionX + sectionWidth * 0.65f;
            sectionCol9X = sectionX + sectionWidth * 0.73f;
            sectionCol10X = sectionX + sectionWidth * 0.82f;
            sectionCol11X = sectionX + sectionWidth * 0.91f;
            sectionCol12X = sectionX + sectionWidth * 1.0f;
            sectionEndX = sectionX + sectionWidth;

            // Rebuilt together with the column edges so that drawSectionValues right-aligns to the
            // current geometry.
            float[] columnXs = {
                    sectionCol2X,
                    sectionCol3X,
                    sectionCol4X,
                    sectionCol5X,
                    sectionCol6X,
                    sectionCol7X,
                    sectionCol8X,
                    sectionCol9X,
                    sectionCol10X,
                    sectionCol11X,
                    sectionCol12X
            };
            sectionColumnXs = columnXs;
            sectionCol1Width = sectionCol1X - sectionX;
            sectionCol2Width = sectionCol2X - sectionCol1X;
            sectionCol3Width = sectionCol3X - sectionCol2X;
            sectionCol4Width = sectionCol4X - sectionCol3X;
            sectionCol5Width = sectionCol5X - sectionCol4X;
            sectionCol6Width = sectionCol6X - sectionCol5X;
            sectionCol7Width = sectionCol7X - sectionCol6X;
            sectionCol8Width = sectionCol8X - sectionCol7X;
            sectionCol9Width = sectionCol9X - sectionCol8X;
            sectionCol10Width = sectionCol10X - sectionCol9X;
            sectionCol11Width = sectionCol11X - sectionCol10X;
            sectionCol12Width = sectionCol12X - sectionCol11X;
        }
        catch (Exception e) {
        }
    }

    /**
     * Lets the base class allocate the bitmap first, then loads the default shared preferences,
     * recomputes the layout and builds the text paints. Text sizes are multiples of scale. A
     * failure shows the exception message, and any paint not yet rebuilt keeps its earlier value.
     */
    @Override
    protected void allocateBitmap() {

        try {
            super.allocateBitmap();
            PeriodChartView.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            this.computeLayout();
            (this.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.BLACK);
            this.titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.titlePaint.setAntiAlias(true);
            this.titlePaint.setTextSize(10 * scale);
            (this.datePaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.BLACK);
            this.datePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.datePaint.setAntiAlias(true);
            this.datePaint.setTextSize(8 * scale);
            (this.dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.BLACK);
            this.dayPaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.dayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.dayPaint.setAntiAlias(true);
            // Day labels use size 12 in the Japanese locale and 9 otherwise. In the Japanese
            // locale they are right-aligned to labelX; otherwise they start at gridLeft.
            if (AppState.isJapaneseLocale()) {
                this.dayPaint.setTextSize(12 * scale);
            }
            else {
                this.dayPaint.setTextSize(9 * scale);
            }
            (this.headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.BLACK);
            this.headerPaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.headerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.headerPaint.setAntiAlias(true);
            this.headerPaint.setTextSize(10 * scale);
            (this.memoPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.BLACK);
            this.memoPaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.memoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.memoPaint.setAntiAlias(true);
            this.memoPaint.setTextSize(6 * scale);
            (this.valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.BLACK);
            this.valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.valuePaint.setAntiAlias(true);
            // The glucose unit code 0 gets size 10 for values and any other code gets size 9.
            if (AppState.getGlucoseUnitKbn() == 0) {
                this.valuePaint.setTextSize(10 * scale);
            }
            else {
                this.valuePaint.setTextSize(9 * scale);
            }
            (this.footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.BLACK);
            this.footerPaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.footerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.footerPaint.setAntiAlias(true);
            this.footerPaint.setTextSize(8 * scale);
        }
        catch (Exception e) {
            this.showMessage(e.getMessage());
        }
    }

    /**
     * Loads the glucose readings of the range, keeps one value per day and time zone, adds each
     * kept value to the buckets and writes it into its cell. When table lines are enabled, a cell
     * whose value lies outside the thresholds gets a tinted background. Event icons are then drawn
     * beside the day rows.
     */
    private void drawReadings() {

        Summary[] allData;
        Canvas mCanvas;
        FontMetrics valueLogMetrics;
        float textY;

        try {
            final TimeZoneRecord timeZoneRecord = new TimeZoneRecord();
            final ArrayList<TimeZoneRecord> timeZoneList = new ArrayList<>();
            timeZoneList.clear();
            // If the time zone table fails to load, the method returns before any reading or icon
            // is drawn, and the buckets stay empty for drawSectionValues.
            if (!timeZoneRecord.loadAll(timeZoneList)) {
                return;
            }
            // Icon drawn beside a zone 7 or zone 8 value whose flag is 1. It is decoded once per
            // call and recycled at the end.
            Bitmap markBitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.afterMealIcon);
            final Rect markRect = new Rect(0, 0, markBitmap.getWidth(), markBitmap.getHeight());
            // One Summary per day row, indexed by dayOffset - 1. Its slots are used per time zone:
            // zone 1 in MinValue, 2 in MaxValue, 3 in MeanValue, 4 in MedianValue, 5 in LastValue,
            // 6 in RangeHigh, 7 in RangeLow and 8 in FirstValue. Count and Index hold the
            // getShokugo flag of zones 7 and 8, and the code treats a negative slot as empty.
            allData = new Summary[NNUM];
            for (int i = 0; i < NNUM; ++i) {
                allData[i] = new Summary();
            }
            final SmbgRecord smbgRecord = new SmbgRecord();
            final ArrayList<SmbgRecord> recentList = new ArrayList<>();
            recentList.clear();
            // Readings are fetched by logical day for the inclusive range. When the load fails,
            // the table stays empty but event icons are still drawn.
            if (smbgRecord.loadRecordsInRangeByLogicalDay(recentList, this.startYear, this.startMonth, this.startDay, this.endYear, this.endMonth, this.endDay)) {
                // The list is walked from its end, and a slot is filled only while it is still
                // negative. For each day and zone, the record with the highest list index is
                // therefore kept; later ones for that slot are skipped and are not counted in the
                // buckets.
                for (int idx = recentList.size() - 1; idx >= 0; --idx) {
                    // dayOffset is 1-based, so the start day maps to array index 0 through the - 1
                    // used in each case.
                    final int dayOffset = (int) this.dayOffset(recentList.get(idx).getYear9(), recentList.get(idx).getMonth9(), recentList.get(idx).getDay());
                    // Each case stores the value in its zone's slot and adds it to three buckets:
                    // the zone's own bucket (zone minus 1), a group bucket and bucket 10 for all
                    // readings. Zones 1, 3 and 5 go to group 8 and zones 2, 4 and 6 go to group 9.
                    // A time zone outside 1 to 8 is ignored.
                    switch (recentList.get(idx).getTimeZone()) {
                        case 1: {
                            if (allData[dayOffset - 1].getMinValue() < 0.0f) {
                                allData[dayOffset - 1].setMinValue(recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(0, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(8, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(10, recentList.get(idx).getGlucoseDisplay());
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (allData[dayOffset - 1].getMaxValue() < 0.0f) {
                                allData[dayOffset - 1].setMaxValue(recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(1, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(9, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(10, recentList.get(idx).getGlucoseDisplay());
                                break;
                            }
                            break;
                        }
                        case 3: {
                            if (allData[dayOffset - 1].getMeanValue() < 0.0f) {
                                allData[dayOffset - 1].setMeanValue(recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(2, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(8, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(10, recentList.get(idx).getGlucoseDisplay());
                                break;
                            }
                            break;
                        }
                        case 4: {
                            if (allData[dayOffset - 1].getMedianValue() < 0.0f) {
                                allData[dayOffset - 1].setMedianValue(recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(3, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(9, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(10, recentList.get(idx).getGlucoseDisplay());
                                break;
                            }
                            break;
                        }
                        case 5: {
                            if (allData[dayOffset - 1].getLastValue() < 0.0f) {
                                allData[dayOffset - 1].setLastValue(recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(4, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(8, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(10, recentList.get(idx).getGlucoseDisplay());
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if (allData[dayOffset - 1].getRangeHigh() < 0.0f) {
                                allData[dayOffset - 1].setRangeHigh(recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(5, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(9, recentList.get(idx).getGlucoseDisplay());
                                this.valueBuckets.add(10, recentList.get(idx).getGlucoseDisplay());
                                break;
                            }
                            break;
                        }
                        case 7: {
                            if (allData[dayOffset - 1].getRangeLow() < 0.0f) {
                                allData[dayOffset - 1].setRangeLow(recentList.get(idx).getGlucoseDisplay());
                                // setCount stores the getShokugo flag rather than a count; the
                                // drawing loop compares it with 1 to choose the text anchor and
                                // the icon.
                                allData[dayOffset - 1].setCount(recentList.get(idx).getShokugo());
                                this.valueBuckets.add(6, recentList.get(idx).getGlucoseDisplay());
                                // Flag 0 adds the reading to bucket 8, and any other flag adds it
                                // to bucket 9, so zone 7 can feed either group.
                                if (recentList.get(idx).getShokugo() == 0) {
                                    this.valueBuckets.add(8, recentList.get(idx).getGlucoseDisplay());
                                }
                                else {
                                    this.valueBuckets.add(9, recentList.get(idx).getGlucoseDisplay());
                                }
                                this.valueBuckets.add(10, recentList.get(idx).getGlucoseDisplay());
                                break;
                            }
                            break;
                        }
                        case 8: {
                            if (allData[dayOffset - 1].getFirstValue() < 0.0f) {
                                allData[dayOffset - 1].setFirstValue(recentList.get(idx).getGlucoseDisplay());
                                // setIndex stores zone 8's getShokugo flag, which plays the same
                                // part that Count plays for zone 7.
                                allData[dayOffset - 1].setIndex(recentList.get(idx).getShokugo());
                                this.valueBuckets.add(7, recentList.get(idx).getGlucoseDisplay());
                                if (recentList.get(idx).getShokugo() == 0) {
                                    this.valueBuckets.add(8, recentList.get(idx).getGlucoseDisplay());
                                }
                                else {
                                    this.valueBuckets.add(9, recentList.get(idx).getGlucoseDisplay());
                                }
                                this.valueBuckets.add(10, recentList.get(idx).getGlucoseDisplay());
                                break;
                            }
                            break;
                        }
                    }
                }
            }
            final Paint valuePaint = this.valuePaint;
            valueLogMetrics = valuePaint.getFontMetrics();
            mCanvas = new Canvas(this.getBitmap());
            // PrefGluTableLine, true by default, turns the cell backgrounds on. The upper and
            // lower thresholds default to 180 and 70, and AppState.convertGlucoseUnit converts
            // them before they are compared with the displayed values.
            final boolean tableLine = PeriodChartView.prefs.getBoolean("PrefGluTableLine", true);
            final int hu = PeriodChartView.prefs.getInt("PrefGluGraphLineUpper", 180);
            final int hl = PeriodChartView.prefs.getInt("PrefGluGraphLineLower", 70);
            final float fhu = AppState.convertGlucoseUnit(hu);
            final float fhl = AppState.convertGlucoseUnit(hl);
            // Width of one zone cell, 5 % of gridWidth, so 45 when gridWidth is 900. Zones 1 to 6
            // all share this width, so it sizes their background rectangles.
            final float fcx3 = this.column4X - this.column3X;
            final Paint paintHigh = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintHigh.setStyle(Paint.Style.FILL_AND_STROKE);
            paintHigh.setColor(this.context.getResources().getColor(ColorIds.glucoseHighBackground));
            final Paint paintLow = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintLow.setStyle(Paint.Style.FILL_AND_STROKE);
            paintLow.setColor(this.context.getResources().getColor(ColorIds.glucoseLowBackground));
            // Day k fills the band from gridTop + rowHeight * (k + 1) to gridTop + rowHeight * (k
            // + 2). The text baseline comes from the band's lower edge. With gridTop 80 and
            // rowHeight 20.83, day 0 spans about 100.8 to 121.7.
            for (int k = 0; k < NNUM; ++k) {
                textY = centerTextY(this.rowHeight * (k + 2) + this.gridTop, this.rowHeight, valueLogMetrics);
                if (allData[k].getMinValue() >= 0.0f) {
                    // Right-aligns the value so that it ends cellPadding left of the cell edge. A
                    // value above the upper threshold gets the high background and one below the
                    // lower threshold gets the low background; a value equal to either threshold
                    // gets none.
                    final float xpos = this.column2X - this.valuePaint.measureText(AppState.formatGlucoseValue(allData[k].getMinValue())) - this.cellPadding;
                    if (tableLine) {
                        if (allData[k].getMinValue() > fhu) {
                            mCanvas.drawRect(this.column1X, this.rowHeight * (k + 1) + this.gridTop, this.column1X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintHigh);
                        }
                        else if (allData[k].getMinValue() < fhl) {
                            mCanvas.drawRect(this.column1X, this.rowHeight * (k + 1) + this.gridTop, this.column1X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintLow);
                        }
                    }
                    // The text is drawn after its background, so the tint stays behind the digits.
                    mCanvas.drawText(AppState.formatGlucoseValue(allData[k].getMinValue()), xpos, textY, this.valuePaint);
                }
                if (allData[k].getMaxValue() >= 0.0f) {
                    if (tableLine) {
                        if (allData[k].getMaxValue() > fhu) {
                            mCanvas.drawRect(this.column2X, this.rowHeight * (k + 1) + this.gridTop, this.column2X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintHigh);
                        }
                        else if (allData[k].getMaxValue() < fhl) {
                            mCanvas.drawRect(this.column2X, this.rowHeight * (k + 1) + this.gridTop, this.column2X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintLow);
                        }
                    }
                    final float xpos2 = this.column3X - this.valuePaint.measureText(AppState.formatGlucoseValue(allData[k].getMaxValue())) - this.cellPadding;
                    mCanvas.drawText(AppState.formatGlucoseValue(allData[k].getMaxValue()), xpos2, textY, this.valuePaint);
                }
                if (allData[k].getMeanValue() >= 0.0f) {
                    if (tableLine) {
                        if (allData[k].getMeanValue() > fhu) {
                            mCanvas.drawRect(this.column3X, this.rowHeight * (k + 1) + this.gridTop, this.column3X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintHigh);
                        }
                        else if (allData[k].getMeanValue() < fhl) {
                            mCanvas.drawRect(this.column3X, this.rowHeight * (k + 1) + this.gridTop, this.column3X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintLow);
                        }
                    }
                    final float xpos2 = this.column4X - this.valuePaint.measureText(AppState.formatGlucoseValue(allData[k].getMeanValue())) - this.cellPadding;
                    mCanvas.drawText(AppState.formatGlucoseValue(allData[k].getMeanValue()), xpos2, textY, this.valuePaint);
                }
                if (allData[k].getMedianValue() >= 0.0f) {
                    if (tableLine) {
                        if (allData[k].getMedianValue() > fhu) {
                            mCanvas.drawRect(this.column4X, this.rowHeight * (k + 1) + this.gridTop, this.column4X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintHigh);
                        }
                        else if (allData[k].getMedianValue() < fhl) {
                            mCanvas.drawRect(this.column4X, this.rowHeight * (k + 1) + this.gridTop, this.column4X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintLow);
                        }
                    }
                    final float xpos2 = this.column5X - this.valuePaint.measureText(AppState.formatGlucoseValue(allData[k].getMedianValue())) - this.cellPadding;
                    mCanvas.drawText(AppState.formatGlucoseValue(allData[k].getMedianValue()), xpos2, textY, this.valuePaint);
                }
                if (allData[k].getLastValue() >= 0.0f) {
                    if (tableLine) {
                        if (allData[k].getLastValue() > fhu) {
                            mCanvas.drawRect(this.column5X, this.rowHeight * (k + 1) + this.gridTop, this.column5X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintHigh);
                        }
                        else if (allData[k].getLastValue() < fhl) {
                            mCanvas.drawRect(this.column5X, this.rowHeight * (k + 1) + this.gridTop, this.column5X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintLow);
                        }
                    }
                    final float xpos2 = this.column6X - this.valuePaint.measureText(AppState.formatGlucoseValue(allData[k].getLastValue())) - this.cellPadding;
                    mCanvas.drawText(AppState.formatGlucoseValue(allData[k].getLastValue()), xpos2, textY, this.valuePaint);
                }
                if (allData[k].getRangeHigh() >= 0.0f) {
                    if (tableLine) {
                        if (allData[k].getRangeHigh() > fhu) {
                            mCanvas.drawRect(this.column6X, this.rowHeight * (k + 1) + this.gridTop, this.column6X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintHigh);
                        }
                        else if (allData[k].getRangeHigh() < fhl) {
                            mCanvas.drawRect(this.column6X, this.rowHeight * (k + 1) + this.gridTop, this.column6X + fcx3, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintLow);
                        }
                    }
                    final float xpos2 = this.column7X - this.valuePaint.measureText(AppState.formatGlucoseValue(allData[k].getRangeHigh())) - this.cellPadding;
                    mCanvas.drawText(AppState.formatGlucoseValue(allData[k].getRangeHigh()), xpos2, textY, this.valuePaint);
                }
                // In zone 7 with flag 1, the value ends at column8X and the icon fills a square
                // from 0.5 to 0.1 row heights left of column9X, inset 0.1 row heights from the
                // band edges. Otherwise the value ends at column9X. The background covers the
                // whole cell from column7X to column9X.
                if (allData[k].getRangeLow() >= 0.0f) {
                    float xpos2;
                    if (allData[k].getCount() == 1) {
                        xpos2 = this.column8X - this.valuePaint.measureText(AppState.formatGlucoseValue(allData[k].getRangeLow())) - this.cellPadding;
                        mCanvas.drawBitmap(markBitmap, markRect, new RectF(this.column9X - this.rowHeight * 0.5f, this.rowHeight * (k + 2) + this.gridTop - this.rowHeight * 0.9f, this.column9X - this.rowHeight * 0.1f, this.rowHeight * (k + 2) + this.gridTop - this.rowHeight * 0.1f), null);
                    }
                    else {
                        xpos2 = this.column9X - this.valuePaint.measureText(AppState.formatGlucoseValue(allData[k].getRangeLow())) - this.cellPadding;
                    }
                    if (tableLine) {
                        if (allData[k].getRangeLow() > fhu) {
                            mCanvas.drawRect(this.column7X, this.rowHeight * (k + 1) + this.gridTop, this.column9X, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintHigh);
                        }
                        else if (allData[k].getRangeLow() < fhl) {
                            mCanvas.drawRect(this.column7X, this.rowHeight * (k + 1) + this.gridTop, this.column9X, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintLow);
                        }
                    }
                    mCanvas.drawText(AppState.formatGlucoseValue(allData[k].getRangeLow()), xpos2, textY, this.valuePaint);
                }
                // Zone 8 follows the same rules as zone 7, using column10X and column11X and a
                // background from column9X to column11X.
                if (allData[k].getFirstValue() >= 0.0f) {
                    float xpos2;
                    if (allData[k].getIndex() == 1) {
                        xpos2 = this.column10X - this.valuePaint.measureText(AppState.formatGlucoseValue(allData[k].getFirstValue())) - this.cellPadding;
                        mCanvas.drawBitmap(markBitmap, markRect, new RectF(this.column11X - this.rowHeight * 0.5f, this.rowHeight * (k + 2) + this.gridTop - this.rowHeight * 0.9f, this.column11X - this.rowHeight * 0.1f, this.rowHeight * (k + 2) + this.gridTop - this.rowHeight * 0.1f), null);
                    }
                    else {
                        xpos2 = this.column11X - this.valuePaint.measureText(AppState.formatGlucoseValue(allData[k].getFirstValue())) - this.cellPadding;
                    }
                    if (tableLine) {
                        if (allData[k].getFirstValue() > fhu) {
                            mCanvas.drawRect(this.column9X, this.rowHeight * (k + 1) + this.gridTop, this.column11X, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintHigh);
                        }
                        else if (allData[k].getFirstValue() < fhl) {
                            mCanvas.drawRect(this.column9X, this.rowHeight * (k + 1) + this.gridTop, this.column11X, this.rowHeight * (k + 1) + this.gridTop + this.rowHeight, paintLow);
                        }
                    }
                    mCanvas.drawText(AppState.formatGlucoseValue(allData[k].getFirstValue()), xpos2, textY, this.valuePaint);
                }
            }
            // The four event icons are decoded before the event loop and recycled after it,
            // together with markBitmap.
            Bitmap kind7Bitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.eventKind7Icon);
            final Rect kind7Rect = new Rect(0, 0, kind7Bitmap.getWidth(), kind7Bitmap.getHeight());
            Bitmap kind8Bitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.eventKind8Icon);
            final Rect kind8Rect = new Rect(0, 0, kind8Bitmap.getWidth(), kind8Bitmap.getHeight());
            Bitmap kind9Bitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.eventKind9Icon);
            final Rect kind9Rect = new Rect(0, 0, kind9Bitmap.getWidth(), kind9Bitmap.getHeight());
            Bitmap kind17Bitmap = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.eventKind17Icon);
            final Rect kind17Rect = new Rect(0, 0, kind17Bitmap.getWidth(), kind17Bitmap.getHeight());
            final EventRecord eventRecord = new EventRecord();
            final ArrayList<EventRecord> eventList = new ArrayList<>();
            eventList.clear();
            // Events are loaded for the packed yyyymmdd range. An icon's top lies dayOffset rows
            // below gridTop plus 0.18 row heights. With a 1-based dayOffset, this lands in the
            // same band as value row dayOffset - 1 and leaves 0.18 rows above and below a 0.64-row
            // icon.
            if (eventRecord.loadDailyEventSummaryRange(eventList, this.getStartDate(), this.getEndDate())) {
                for (int k = 0; k < eventList.size(); ++k) {
                    final int dayOffset2 = (int) this.dayOffset(eventList.get(k).getYear9(), eventList.get(k).getMonth9(), eventList.get(k).getDay());
                    textY = this.rowHeight * dayOffset2 + this.gridTop + this.rowHeight * 0.18f;
                    // Left icons sit in the date column and end 0.18 row heights before column1X;
                    // right icons start 0.18 row heights after column11X. Each combined code draws
                    // two icons and equals the sum of the single codes it pairs: 15 = 8 + 7, 16 =
                    // 9 + 7 and 24 = 17 + 7. Any other code draws nothing.
                    switch (eventList.get(k).getEventKbn()) {
                        case 24: {
                            mCanvas.drawBitmap(kind17Bitmap, kind17Rect, new RectF(this.column1X - this.rowHeight * 0.82f, textY, this.column1X - this.rowHeight * 0.82f + this.rowHeight * 0.64f, textY + this.rowHeight * 0.64f), null);
                            mCanvas.drawBitmap(kind7Bitmap, kind7Rect, new RectF(this.column11X + this.rowHeight * 0.18f, textY, this.column11X + this.rowHeight * 0.18f + this.rowHeight * 0.64f, textY + this.rowHeight * 0.64f), null);
                            continue;
                        }
                        case 17: {
                            mCanvas.drawBitmap(kind17Bitmap, kind17Rect, new RectF(this.column1X - this.rowHeight * 0.82f, textY, this.column1X - this.rowHeight * 0.82f + this.rowHeight * 0.64f, textY + this.rowHeight * 0.64f), null);
                            continue;
                        }
                        case 16: {
                            mCanvas.drawBitmap(kind9Bitmap, kind9Rect, new RectF(this.column1X - this.rowHeight * 0.82f, textY, this.column1X - this.rowHeight * 0.82f + this.rowHeight * 0.64f, textY + this.rowHeight * 0.64f), null);
                            mCanvas.drawBitmap(kind7Bitmap, kind7Rect, new RectF(this.column11X + this.rowHeight * 0.18f, textY, this.column11X + this.rowHeight * 0.18f + this.rowHeight * 0.64f, textY + this.rowHeight * 0.64f), null);
                            continue;
                        }
                        case 15: {
                            mCanvas.drawBitmap(kind8Bitmap, kind8Rect, new RectF(this.column1X - this.rowHeight * 0.82f, textY, this.column1X - this.rowHeight * 0.82f + this.rowHeight * 0.64f, textY + this.rowHeight * 0.64f), null);
                            mCanvas.drawBitmap(kind7Bitmap, kind7Rect, new RectF(this.column11X + this.rowHeight * 0.18f, textY, this.column11X + this.rowHeight * 0.18f + this.rowHeight * 0.64f, textY + this.rowHeight * 0.64f), null);
                            continue;
                        }
                        case 9: {
                            mCanvas.drawBitmap(kind9Bitmap, kind9Rect, new RectF(this.column1X - this.rowHeight * 0.82f, textY, this.column1X - this.rowHeight * 0.82f + this.rowHeight * 0.64f, textY + this.rowHeight * 0.64f), null);
                            continue;
                        }
                        case 8: {
                            mCanvas.drawBitmap(kind8Bitmap, kind8Rect, new RectF(this.column1X - this.rowHeight * 0.82f, textY, this.column1X - this.rowHeight * 0.82f + this.rowHeight * 0.64f, textY + this.rowHeight * 0.64f), null);
                            continue;
                        }
                        case 7: {
                            mCanvas.drawBitmap(kind7Bitmap, kind7Rect, new RectF(this.column11X + this.rowHeight * 0.18f, textY, this.column11X + this.rowHeight * 0.18f + this.rowHeight * 0.64f, textY + this.rowHeight * 0.64f), null);
                            continue;
                        }
                        default: {
                            continue;
                        }
                    }
                }
            }
            // Releases the decoded icons once all rows are done; the next call decodes them again.
            kind7Bitmap.recycle();
            kind8Bitmap.recycle();
            kind9Bitmap.recycle();
            kind17Bitmap.recycle();
            markBitmap.recycle();
        }
        catch (Exception e) {
            this.showMessage(e.getMessage());
        }
    }

    /**
     * Prints the bucket statistics into rows 1 to 6 of the summary table, right-aligned to
     * sectionColumnXs[k] minus sectionPadding. It reads the buckets that drawReadings filled
     * earlier in the same draw. Each loop runs k from 0 to 10, one step per column edge.
     */
    private void drawSectionValues() {

        float textY;

        try {
            FontMetrics mx = this.valuePaint.getFontMetrics();
            final Canvas mCanvas = new Canvas(this.getBitmap());
            String s = "-";
            {
                int k;

                // The first argument is the row's lower edge. The label row holding the maximum
                // label ends at sectionTop + 2 rows, and each following statistic is one row
                // lower.
                textY = centerTextY(this.sectionTop + 2 * this.sectionRowHeight, this.sectionRowHeight, mx);
                for (k = 0; k < 11; k++) {
                    // A negative maximum marks an empty bucket and is shown as a dash. The minimum
                    // row below follows the same rule.
                    if (this.valueBuckets.maximum(k) < 0.0f) {
                        s = "-";
                        float xpos = this.sectionColumnXs[k] - this.valuePaint.measureText(s) - this.sectionPadding;
                        mCanvas.drawText(s, xpos, textY, this.valuePaint);
                    }
                    else {
                        float xpos = this.sectionColumnXs[k] - this.valuePaint.measureText(AppState.formatGlucoseValue(this.valueBuckets.maximum(k))) - this.sectionPadding;
                        mCanvas.drawText(AppState.formatGlucoseValue(this.valueBuckets.maximum(k)), xpos, textY, this.valuePaint);
                    }

                }

                textY = centerTextY(this.sectionTop + 3 * this.sectionRowHeight, this.sectionRowHeight, mx);
                for (k = 0; k < 11; k++) {
                    if (this.valueBuckets.minimum(k) < 0.0f) {
                        s = "-";
                        float xpos = this.sectionColumnXs[k] - this.valuePaint.measureText(s) - this.sectionPadding;
                        mCanvas.drawText(s, xpos, textY, this.valuePaint);
                    }
                    else {
                        float xpos = this.sectionColumnXs[k] - this.valuePaint.measureText(AppState.formatGlucoseValue(this.valueBuckets.minimum(k))) - this.sectionPadding;
                        mCanvas.drawText(AppState.formatGlucoseValue(this.valueBuckets.minimum(k)), xpos, textY, this.valuePaint);
                    }
                }

                // Average, median and standard deviation come back as text and are skipped when
                // the text is empty, so the cell stays blank instead of showing a dash.
                textY = centerTextY(this.sectionTop + 4 * this.sectionRowHeight, this.sectionRowHeight, mx);
                for (k = 0; k < 11; k++) {
                    if (this.valueBuckets.averageText(k).length() != 0) {
                        float xpos = this.sectionColumnXs[k] - this.valuePaint.measureText(this.valueBuckets.averageText(k)) - this.sectionPadding;
                        mCanvas.drawText(this.valueBuckets.averageText(k), xpos, textY, this.valuePaint);
                    }
                }

                textY = centerTextY(this.sectionTop + 5 * this.sectionRowHeight, this.sectionRowHeight, mx);
                for (k = 0; k < 11; k++) {
                    if (this.valueBuckets.median(k).length() != 0) {
                        float xpos = this.sectionColumnXs[k] - this.valuePaint.measureText(this.valueBuckets.median(k)) - this.sectionPadding;
                        mCanvas.drawText(this.valueBuckets.median(k), xpos, textY, this.valuePaint);
                    }
                }

                textY = centerTextY(this.sectionTop + 6 * this.sectionRowHeight, this.sectionRowHeight, mx);
                for (k = 0; k < 11; k++) {
                    if (this.valueBuckets.stdDeviation(k).length() != 0) {
                        float xpos = this.sectionColumnXs[k] - this.valuePaint.measureText(this.valueBuckets.stdDeviation(k)) - this.sectionPadding;
                        mCanvas.drawText(this.valueBuckets.stdDeviation(k), xpos, textY, this.valuePaint);
                    }
                }

                textY = centerTextY(this.sectionTop + 7 * this.sectionRowHeight, this.sectionRowHeight, mx);
                // The count is always printed, including 0 for an empty bucket.
                for (k = 0; k < 11; k++) {
                    float xpos = this.sectionColumnXs[k] - this.valuePaint.measureText(String.valueOf(this.valueBuckets.count(k))) - this.sectionPadding;
                    mCanvas.drawText(String.valueOf(this.valueBuckets.count(k)), xpos, textY, this.valuePaint);
                }
            }
        }
        catch (Exception e2) {
            this.showMessage(e2.getMessage());
        }
    }

    /**
     * Builds one memo string per day row and draws it from column12X, wrapped to at most two
     * lines. The sources are added in a fixed order: calendar entries (only when chart is true),
     * rows of T_SMBGMEMO_DT, kind 7 events with the first flag false, insulin records, kind 7
     * events with that flag true, and medicine dosing records. Pieces for the same day are joined
     * with ", ".
     */
    private void drawMemos(final boolean chart) {
        final float xpos = this.column13X;
        final float xpos2 = this.column12X;

        try {
            // Maximum width of a memo line: the distance from column12X to column13X, truncated to
            // int. With gridWidth 900 it is 387.
            final int deltaY = (int) (xpos - xpos2);
            String[] memoText = new String[NNUM];
            for (int i = 0; i < NNUM; ++i) {
                memoText[i] = "";
            }
            final Canvas mCanvas = new Canvas(this.getBitmap());
            FontMetrics mx = this.memoPaint.getFontMetrics();
            CalendarEventLoader eventLoader;
            ArrayList<CalendarEntry> eventList;
            if (chart) {
                eventLoader = new CalendarEventLoader(this.context);
                eventList = new ArrayList<CalendarEntry>();
                // The last argument, 2, is passed through to queryCalendarEvents. Entries are used
                // only when the query succeeds and returns at least one entry, and
                // expandRecurringEntries runs on the list before it is read.
                if (eventLoader.queryCalendarEvents(eventList, this.startYear, this.startMonth, this.startDay, this.endYear, this.endMonth, this.endDay, 2) && eventList.size() > 0) {
                    eventLoader.expandRecurringEntries(eventList);
                    for (int k = 0; k < eventList.size(); ++k) {
                        String text = "";
                        // All-day entries read as the all-day label, a space and the title.
                        if (eventList.get(k).isAllDay()) {
                            text += this.context.getResources().getString(StringIds.allDayLabel);
                            text += " ";
                            text += eventList.get(k).getTitle();
                        }
                        else {
                            // Timed entries read as the begin time, the separator, the end time
                            // and the title. Minutes are zero-padded and hours are not, so 9:05 to
                            // 10:30 becomes "9:05", the separator, then "10:30 " and the title.
                            text += String.valueOf(eventList.get(k).getBeginHour());
                            text = text + ":" + String.format("%02d", eventList.get(k).getBeginMinute());
                            text += this.context.getResources().getString(StringIds.timeRangeSeparator);
                            text += String.valueOf(eventList.get(k).getEndHour());
                            text = text + ":" + String.format("%02d", eventList.get(k).getEndMinute());
                            text += " ";
                            text += eventList.get(k).getTitle();
                        }
                        // Calendar entries are placed by their begin date. An entry starting
                        // before the range gives a negative row, and the catch block then ends the
                        // memo step.
                        final int row = (int) this.dayOffset(eventList.get(k).getBeginYear(), eventList.get(k).getBeginMonth(), eventList.get(k).getBeginDay()) - 1;
                        if (memoText[row].length() == 0) {
                            memoText[row] += text;
                        }
                        else {
                            memoText[row] += ", ";
                            memoText[row] += text;
                        }
                    }
                }
            }
            SmbgMemo dtRec = new SmbgMemo();
            // The stored year, month and day are combined as MEAS_YEAR * 10000 + MEAS_MONTH * 100
            // + MEAS_DAY and compared with the packed start and end dates. Only rows with
            // DELETE_FLG 0 are kept, and the newest day comes first. The bounds are integers from
            // getStartDate and getEndDate concatenated into the SQL.
            String sqlSmbgMemo = "SELECT * FROM " + "T_SMBGMEMO_DT";
            sqlSmbgMemo += " WHERE MEAS_YEAR * 10000 + ";
            sqlSmbgMemo += "       MEAS_MONTH * 100 + ";
            sqlSmbgMemo += "       MEAS_DAY >=  " + this.getStartDate();
            sqlSmbgMemo += "   AND MEAS_YEAR * 10000 + ";
            sqlSmbgMemo += "       MEAS_MONTH * 100 + ";
            sqlSmbgMemo += "       MEAS_DAY <=  " + this.getEndDate();
            sqlSmbgMemo += "   AND DELETE_FLG = 0 ";
            sqlSmbgMemo += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC ";
            SQLiteCursor csrSmbgMemo = (SQLiteCursor) AppState.mainDb.rawQuery(sqlSmbgMemo, null);
            // The loop runs getCount times, reading the row under the cursor and then advancing;
            // the cursor is closed once the loop ends.
            int recordCount = csrSmbgMemo.getCount();
            csrSmbgMemo.moveToFirst();
            for (int j = 0; j < recordCount; j++) {
                final SmbgMemo rec = new SmbgMemo();
                rec.readFromCursor(csrSmbgMemo);
                int row = (int) this.dayOffset(rec.getYear9(), rec.getMonth9(), rec.getDay()) - 1;
                // A row that is still empty takes the memo as it is; otherwise the memo is
                // appended after a comma, which keeps the leading comma out.
                if (memoText[row].length() == 0) {
                    memoText[row] = rec.getMemo();
                }
                else {
                    memoText[row] += ", ";
                    memoText[row] += rec.getMemo();
                }
                csrSmbgMemo.moveToNext();
            }
            csrSmbgMemo.close();
            final EventRecord eventDietRec = new EventRecord();
            final ArrayList<EventRecord> eventDietList = new ArrayList<>();
            eventDietList.clear();
            // Kind 7 events with the first flag false are loaded here, and the same kind with that
            // flag true is loaded after the insulin records. That fixes where each set appears
            // within a day's memo.
            eventDietRec.loadListByDateRangeAndKind(eventDietList, this.getStartDate(), this.getEndDate(), 7, false, false);
            for (int k = 0; k < eventDietList.size(); ++k) {
                final int row2 = (int) this.dayOffset(eventDietList.get(k).getYear9(), eventDietList.get(k).getMonth9(), eventDietList.get(k).getDay()) - 1;
                if (memoText[row2].length() == 0) {
                    memoText[row2] += eventDietList.get(k).getDisplayText();
                }
                else {
                    memoText[row2] += ", ";
                    memoText[row2] += eventDietList.get(k).getDisplayText();
                }
            }
            final InsulinRecord medRec = new InsulinRecord();
            final ArrayList<InsulinRecord> medList = new ArrayList<>();
            medList.clear();
            // Insulin records are appended only when the load succeeds; the final argument true is
            // passed through unchanged.
            if (medRec.loadInRangeOrdered(medList, this.startYear, this.startMonth, this.startDay, this.endYear, this.endMonth, this.endDay, true)) {
                for (int k = 0; k < medList.size(); ++k) {
                    final int row2 = (int) this.dayOffset(medList.get(k).getYear9(), medList.get(k).getMonth9(), medList.get(k).getDay()) - 1;
                    if (memoText[row2].length() == 0) {
                        memoText[row2] += medList.get(k).getDisplayLine();
                    }
                    else {
                        memoText[row2] += ", ";
                        memoText[row2] += medList.get(k).getDisplayLine();
                    }
                }
            }
            final EventRecord eventExerciseRec = new EventRecord();
            final ArrayList<EventRecord> eventExerciseList = new ArrayList<>();
            eventExerciseList.clear();
            eventExerciseRec.loadListByDateRangeAndKind(eventExerciseList, this.getStartDate(), this.getEndDate(), 7, true, false);
            for (int k = 0; k < eventExerciseList.size(); ++k) {
                final int row2 = (int) this.dayOffset(eventExerciseList.get(k).getYear9(), eventExerciseList.get(k).getMonth9(), eventExerciseList.get(k).getDay()) - 1;
                if (memoText[row2].length() == 0) {
                    memoText[row2] += eventExerciseList.get(k).getDisplayText();
                }
                else {
                    memoText[row2] += ", ";
                    memoText[row2] += eventExerciseList.get(k).getDisplayText();
                }
            }
            final MedicineCheckDosing checkDosing = new MedicineCheckDosing();
            final ArrayList<MedicineCheckDosing> checkDosingList = new ArrayList<>();
            checkDosingList.clear();
            // Dosing records take their date from getYear, getMonth and getDay, and each one adds
            // its dose time label for the context's resources.
            if (checkDosing.loadByDateRange(this.getStartDate(), this.getEndDate(), checkDosingList, true)) {
                for (int k = 0; k < checkDosingList.size(); ++k) {
                    final int row2 = (int) this.dayOffset(checkDosingList.get(k).getYear(), checkDosingList.get(k).getMonth(), checkDosingList.get(k).getDay()) - 1;
                    if (memoText[row2].length() == 0) {
                        memoText[row2] += checkDosingList.get(k).getDoseTimeLabel(this.context);
                    }
                    else {
                        memoText[row2] += ", ";
                        memoText[row2] += checkDosingList.get(k).getDoseTimeLabel(this.context);
                    }
                }
            }
            // The memo is drawn for all 35 rows, including rows beyond the range, which hold empty
            // strings.
            for (int row3 = 0; row3 < NNUM; ++row3) {
                final float memoRight = this.column12X;
                final String memoStr = memoText[row3];
                final float measuredWidth = this.memoPaint.measureText(memoStr);
                // Text wider than the memo column is split over two lines
                if (measuredWidth > deltaY) {
                    final float seg1 = this.memoPaint.breakText(memoStr, true, deltaY, null);
                    mCanvas.drawText(memoStr.substring(0, (int) seg1), memoRight, this.rowTextY(this.gridTop + this.rowHeight * (row3 + 1 + 1), this.rowHeight, mx, 2, 1), this.memoPaint);
                    final float seg2 = this.memoPaint.breakText(memoStr.substring((int) seg1), true, deltaY, null);
                    mCanvas.drawText(memoStr.substring((int) seg1, (int) seg1 + (int) seg2), memoRight, this.rowTextY(this.gridTop + this.rowHeight * (row3 + 1 + 1), this.rowHeight, mx, 2, 2), this.memoPaint);
                }
                else {
                    // Text that fits is drawn as one line, vertically centered in the row like the
                    // values.
                    mCanvas.drawText(memoStr, memoRight, this.centerTextY(this.gridTop + this.rowHeight * (row3 + 1 + 1), this.rowHeight, mx), this.memoPaint);
                }
            }
        }
        catch (Exception e) {
            this.showMessage(e.getMessage());
        }
    }

    /**
     * Draws the fixed text and frame of the report: the range title, print date, footer, time-zone
     * note, hint and legend, then the outline of the upper table, its column and row lines, the
     * header labels and one label per day of the range.
     */
    private void drawHeader() {
        try {
            final Canvas mCanvas = new Canvas(this.getBitmap());
            // The title joins the localized start and end dates with " - " and starts at the left
            // grid edge.
            String date1 = AppState.formatDateLocalized(this.startYear, this.startMonth, this.startDay, false) + " - " + AppState.formatDateLocalized(this.endYear, this.endMonth, this.endDay, false);

            mCanvas.drawText(date1, this.titleX, this.titleY, this.titleTextPaint);

            final Calendar calendar = Calendar.getInstance();
            // MONTH is zero-based, hence the + 1.
            date1 = this.context.getResources().getString(StringIds.printDateLabel) + AppState.formatDateLocalized(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), false);
            mCanvas.drawText(date1, this.dateX - this.titleTextPaint.measureText(date1), this.dateY, this.titleTextPaint);

            // The footer is right-aligned to footerX with smallTextPaint.
            String footer = this.context.getResources().getString(StringIds.footerText);
            mCanvas.drawText(footer, this.footerX - this.smallTextPaint.measureText(footer), this.footerY, this.smallTextPaint);

            // The note text holds placeholders that are replaced with each zone's start time as
            // HH:MM. Record ids 1, 3, 5, 7 and 8 map to the five placeholders, and other ids make
            // no change. A placeholder whose record is not in the list stays in the text.
            String note = this.context.getResources().getString(StringIds.timeZoneNote);
            final TimeZoneRecord tzRec = new TimeZoneRecord();
            final ArrayList<TimeZoneRecord> tzList = new ArrayList<>();
            tzList.clear();
            tzRec.loadAll(tzList);
            for (int k = 0; k < tzList.size(); ++k) {
                String tag = "";
                String hm = "";
                switch (tzList.get(k).getRecordId()) {
                    case 1: {
                        tag = "***ZONE_BF***";
                        hm = String.format("%02d:%02d", tzList.get(k).getHourStart(), tzList.get(k).getMinuteStart());
                        break;
                    }
                    case 3: {
                        tag = "***ZONE_LUNCH***";
                        hm = String.format("%02d:%02d", tzList.get(k).getHourStart(), tzList.get(k).getMinuteStart());
                        break;
                    }
                    case 5: {
                        tag = "***ZONE_DINNER***";
                        hm = String.format("%02d:%02d", tzList.get(k).getHourStart(), tzList.get(k).getMinuteStart());
                        break;
                    }
                    case 7: {
                        tag = "***ZONE_NERUMAE***";
                        hm = String.format("%02d:%02d", tzList.get(k).getHourStart(), tzList.get(k).getMinuteStart());
                        break;
                    }
                    case 8: {
                        tag = "***ZONE_NIGHT***";
                        hm = String.format("%02d:%02d", tzList.get(k).getHourStart(), tzList.get(k).getMinuteStart());
                        break;
                    }
                }
                note = note.replace(tag, hm);
            }
            // The note uses titlePaint, the bold size-10 paint built in allocateBitmap, and not
            // the base class's titleTextPaint.
            mCanvas.drawText(note, this.noteX, this.noteY, this.titlePaint);

            date1 = this.context.getResources().getString(StringIds.hintText);
            mCanvas.drawText(date1, this.hintX, this.hintY, this.datePaint);
            date1 = this.context.getResources().getString(StringIds.legendText);
            mCanvas.drawText(date1, this.legendX, this.legendY, this.tinyTextPaint);

            // draw calls this after drawReadings, so these lines are painted over the tinted
            // cells. No lines are drawn at column8X or column10X, which is what turns zones 7 and
            // 8 into double-width cells.
            mCanvas.drawRoundRect(new RectF(this.gridLeft, this.gridTop, this.gridRight, this.gridBottom), 0.0f, 0.0f, this.blackLinePaint);
            mCanvas.drawLine(this.column1X, this.gridTop, this.column1X, this.gridBottom, this.blackLinePaint);
            mCanvas.drawLine(this.column2X, this.gridTop, this.column2X, this.gridBottom, this.blackLinePaint);
            mCanvas.drawLine(this.column3X, this.gridTop, this.column3X, this.gridBottom, this.blackLinePaint);
            mCanvas.drawLine(this.column4X, this.gridTop, this.column4X, this.gridBottom, this.blackLinePaint);
            mCanvas.drawLine(this.column5X, this.gridTop, this.column5X, this.gridBottom, this.blackLinePaint);
            mCanvas.drawLine(this.column6X, this.gridTop, this.column6X, this.gridBottom, this.blackLinePaint);
            mCanvas.drawLine(this.column7X, this.gridTop, this.column7X, this.gridBottom, this.blackLinePaint);
            mCanvas.drawLine(this.column9X, this.gridTop, this.column9X, this.gridBottom, this.blackLinePaint);
            mCanvas.drawLine(this.column11X, this.gridTop, this.column11X, this.gridBottom, this.blackLinePaint);
            mCanvas.drawLine(this.columnEndX, this.gridTop, this.columnEndX, this.gridBottom, this.blackLinePaint);

            final FontMetrics mx = this.headerPaint.getFontMetrics();
            final float textY = centerTextY(this.gridTop + this.rowHeight, this.rowHeight, mx);
            date1 = this.context.getResources().getString(StringIds.dateHeader);
            // Each header is centered in its cell: x is the left edge plus half of the cell width
            // minus the text width.
            mCanvas.drawText(date1, this.gridLeft + (this.column1Width - this.headerPaint.measureText(date1)) / 2.0f, textY, this.headerPaint);
            date1 = this.context.getResources().getString(StringIds.zone1Header);
            mCanvas.drawText(date1, this.column1X + (this.column2Width - this.headerPaint.measureText(date1)) / 2.0f, textY, this.headerPaint);
            date1 = this.context.getResources().getString(StringIds.zone2Header);
            mCanvas.drawText(date1, this.column2X + (this.column3Width - this.headerPaint.measureText(date1)) / 2.0f, textY, this.headerPaint);
            date1 = this.context.getResources().getString(StringIds.zone3Header);
            mCanvas.drawText(date1, this.column3X + (this.column4Width - this.headerPaint.measureText(date1)) / 2.0f, textY, this.headerPaint);
            date1 = this.context.getResources().getString(StringIds.zone4Header);
            mCanvas.drawText(date1, this.column4X + (this.column5Width - this.headerPaint.measureText(date1)) / 2.0f, textY, this.headerPaint);
            date1 = this.context.getResources().getString(StringIds.zone5Header);
            mCanvas.drawText(date1, this.column5X + (this.column6Width - this.headerPaint.measureText(date1)) / 2.0f, textY, this.headerPaint);
            date1 = this.context.getResources().getString(StringIds.zone6Header);
            mCanvas.drawText(date1, this.column6X + (this.column7Width - this.headerPaint.measureText(date1)) / 2.0f, textY, this.headerPaint);
            date1 = this.context.getResources().getString(StringIds.zone7Header);
            mCanvas.drawText(date1, this.column7X + (this.column8Width - this.headerPaint.measureText(date1)) / 2.0f, textY, this.headerPaint);
            date1 = this.context.getResources().getString(StringIds.zone8Header);
            mCanvas.drawText(date1, this.column9X + (this.column9Width - this.headerPaint.measureText(date1)) / 2.0f, textY, this.headerPaint);
            date1 = this.context.getResources().getString(StringIds.memoHeader);
            mCanvas.drawText(date1, this.column11X + (this.column10Width - this.headerPaint.measureText(date1)) / 2.0f, textY, this.headerPaint);

            for (int i = 1; i < 36; ++i) {
                mCanvas.drawLine(this.gridLeft, this.rowHeight * i + this.gridTop, this.gridRight, this.rowHeight * i + this.gridTop, this.blackLinePaint);
            }

            final FontMetrics mdx = this.dayPaint.getFontMetrics();
            final Calendar dayCal = Calendar.getInstance();
            // Calendar months are zero-based, hence startMonth - 1. The calendar advances one day
            // per label after the first, so month and year changes inside the range come out
            // right.
            dayCal.set(this.startYear, this.startMonth - 1, this.startDay);
            for (int dayCount = (int) this.getDayCount(), idx = 1; idx <= dayCount; ++idx) {
                String dayLabel;
                float xpos;
                if (idx != 1) {
                    dayCal.add(Calendar.DAY_OF_MONTH, 1);
                }
                final int year = dayCal.get(Calendar.YEAR);
                final int month = dayCal.get(Calendar.MONTH) + 1;
                final int day = dayCal.get(Calendar.DAY_OF_MONTH);
                // Label idx is 1-based, so its band's lower edge, rowHeight * (1 + idx), matches
                // value row k = idx - 1.
                final float textY2 = centerTextY(this.rowHeight * (1 + idx) + this.gridTop, this.rowHeight, mdx);
                final int weekDay = AppState.getWeekdayNumber(year, month, day);
                if (AppState.isJapaneseLocale()) {
                    // In the Japanese locale the label reads like "12 (weekday) " and is
                    // right-aligned to labelX. Otherwise it reads "12 weekday" and starts at
                    // gridLeft.
                    dayLabel = String.valueOf(day) + " (" + AppState.getWeekdayName(year, month, day) + ") ";
                    xpos = this.labelX - this.dayPaint.measureText(dayLabel);
                }
                else {
                    dayLabel = String.valueOf(day) + " " + AppState.getWeekdayName(year, month, day);
                    xpos = this.gridLeft;
                }
                // Saturday is drawn in blue, Sunday in red, and every other day in black.
                if (weekDay == Calendar.SATURDAY) {
                    this.dayPaint.setColor(Color.BLUE);
                }
                else if (weekDay == Calendar.SUNDAY) {
                    this.dayPaint.setColor(Color.RED);
                }
                else {
                    this.dayPaint.setColor(Color.BLACK);
                }
                mCanvas.drawText(dayLabel, xpos, textY2, this.dayPaint);
            }
            // Restores black so that dayPaint ends in the same state it was built in.
            this.dayPaint.setColor(Color.BLACK);
        }
        catch (Exception e) {
            this.showMessage(e.getMessage());
        }
    }

    /**
     * Draws the summary table's frame, its vertical lines at sectionCol1X to sectionCol11X, the
     * column headers in row 0 and the six statistic labels in the label column, then the
     * horizontal row lines.
     */
    private void drawSectionHeaders() {
        String s2;

        try {
            final Canvas mCanvas = new Canvas(this.getBitmap());
            mCanvas.drawRoundRect(new RectF(this.sectionX, this.sectionTop, this.sectionRight, this.sectionBottom), 0.0f, 0.0f, this.blackLinePaint);
            mCanvas.drawLine(this.sectionCol1X, this.sectionTop, this.sectionCol1X, this.sectionBottom, this.blackLinePaint);
            mCanvas.drawLine(this.sectionCol2X, this.sectionTop, this.sectionCol2X, this.sectionBottom, this.blackLinePaint);
            mCanvas.drawLine(this.sectionCol3X, this.sectionTop, this.sectionCol3X, this.sectionBottom, this.blackLinePaint);
            mCanvas.drawLine(this.sectionCol4X, this.sectionTop, this.sectionCol4X, this.sectionBottom, this.blackLinePaint);
            mCanvas.drawLine(this.sectionCol5X, this.sectionTop, this.sectionCol5X, this.sectionBottom, this.blackLinePaint);
            mCanvas.drawLine(this.sectionCol6X, this.sectionTop, this.sectionCol6X, this.sectionBottom, this.blackLinePaint);
            mCanvas.drawLine(this.sectionCol7X, this.sectionTop, this.sectionCol7X, this.sectionBottom, this.blackLinePaint);
            mCanvas.drawLine(this.sectionCol8X, this.sectionTop, this.sectionCol8X, this.sectionBottom, this.blackLinePaint);
            mCanvas.drawLine(this.sectionCol9X, this.sectionTop, this.sectionCol9X, this.sectionBottom, this.blackLinePaint);
            mCanvas.drawLine(this.sectionCol10X, this.sectionTop, this.sectionCol10X, this.sectionBottom, this.blackLinePaint);
            mCanvas.drawLine(this.sectionCol11X, this.sectionTop, this.sectionCol11X, this.sectionBottom, this.blackLinePaint);

            final FontMetrics mx = this.headerPaint.getFontMetrics();
            // Headers sit in row 0, whose lower edge is sectionTop + sectionRowHeight.
            final float textY = centerTextY(this.sectionTop + this.sectionRowHeight, this.sectionRowHeight, mx);
            String s = this.context.getResources().getString(StringIds.summaryLabelHeader);
            mCanvas.drawText(s, this.sectionX + (this.sectionCol1Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);

            s = this.context.getResources().getString(StringIds.summaryZone1Header);
            mCanvas.drawText(s, this.sectionCol1X + (this.sectionCol2Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);
            s = this.context.getResources().getString(StringIds.summaryZone2Header);
            mCanvas.drawText(s, this.sectionCol2X + (this.sectionCol3Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);
            s = this.context.getResources().getString(StringIds.summaryZone3Header);
            mCanvas.drawText(s, this.sectionCol3X + (this.sectionCol4Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);
            s = this.context.getResources().getString(StringIds.summaryZone4Header);
            mCanvas.drawText(s, this.sectionCol4X + (this.sectionCol5Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);
            s = this.context.getResources().getString(StringIds.summaryZone5Header);
            mCanvas.drawText(s, this.sectionCol5X + (this.sectionCol6Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);
            s = this.context.getResources().getString(StringIds.summaryZone6Header);
            mCanvas.drawText(s, this.sectionCol6X + (this.sectionCol7Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);
            s = this.context.getResources().getString(StringIds.summaryZone7Header);
            mCanvas.drawText(s, this.sectionCol7X + (this.sectionCol8Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);
            s = this.context.getResources().getString(StringIds.summaryZone8Header);
            mCanvas.drawText(s, this.sectionCol8X + (this.sectionCol9Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);

            // These three headers cover the columns that sectionColumnXs entries 8, 9 and 10
            // right-align to. Bucket 8 sits under summaryBeforeMealHeader, bucket 9 under
            // summaryAfterMealHeader and bucket 10 under summaryTotalHeader.
            s = this.context.getResources().getString(StringIds.summaryBeforeMealHeader);
            mCanvas.drawText(s, this.sectionCol9X + (this.sectionCol10Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);
            s = this.context.getResources().getString(StringIds.summaryAfterMealHeader);
            mCanvas.drawText(s, this.sectionCol10X + (this.sectionCol11Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);
            s = this.context.getResources().getString(StringIds.summaryTotalHeader);
            mCanvas.drawText(s, this.sectionCol11X + (this.sectionCol12Width - this.headerPaint.measureText(s)) / 2.0f, textY, this.headerPaint);

            final FontMetrics lx = this.headerPaint.getFontMetrics();
            // Label i goes into row i; the order maximum, minimum, average, median, standard
            // deviation, count matches the rows that drawSectionValues fills.
            for (int i = 1; i <= 6; ++i) {
                switch (i) {
                    case 1: {
                        s2 = this.context.getResources().getString(StringIds.summaryMaxLabel);
                        break;
                    }
                    case 2: {
                        s2 = this.context.getResources().getString(StringIds.summaryMinLabel);
                        break;
                    }
                    case 3: {
                        s2 = this.context.getResources().getString(StringIds.summaryAverageLabel);
                        break;
                    }
                    case 4: {
                        s2 = this.context.getResources().getString(StringIds.summaryMedianLabel);
                        break;
                    }
                    case 5: {
                        s2 = this.context.getResources().getString(StringIds.summaryStdDeviationLabel);
                        break;
                    }
                    case 6: {
                        s2 = this.context.getResources().getString(StringIds.summaryCountLabel);
                        break;
                    }
                    default: {
                        s2 = "";
                        break;
                    }
                }
                mCanvas.drawText(s2, this.sectionX + (this.sectionCol1Width - this.headerPaint.measureText(s2)) / 2.0f, centerTextY(this.sectionTop + (i + 1) * this.sectionRowHeight, this.sectionRowHeight, lx), this.headerPaint);
            }

            for (int i = 1; i < 7; i++) {
                mCanvas.drawLine(this.sectionX, this.sectionRowHeight * i + this.sectionTop, this.sectionRight, this.sectionRowHeight * i + this.sectionTop, this.blackLinePaint);
            }
        }
        catch (Exception e) {
            this.showMessage(e.getMessage());
        }
    }

    /**
     * Runs the full render in order. allocateBitmap first sets the bitmap, preferences, layout and
     * paints, and the buckets are replaced so the statistics cover this range only. drawReadings
     * fills the buckets and tints cells before drawHeader draws lines over them, and
     * drawSectionValues runs last because it reads the filled buckets. Each step catches its own
     * exceptions, so one failure does not stop the next step. gridLine reaches drawMemos as chart
     * and only decides whether calendar entries join the memos.
     */
    public void draw(final boolean gridLine) {
        try {
            this.allocateBitmap();
            this.valueBuckets = new StatsChart.ValueBuckets();
            this.drawReadings();
            this.drawHeader();
            this.drawSectionHeaders();
            this.drawMemos(gridLine);
            this.drawSectionValues();
        }
        catch (Exception e) {
            this.showMessage(e.getMessage());
        }
    }

    /**
     * Number of days from start to end inclusive: 1 plus AppState.daysBetweenDateStrings of the
     * two dates packed as yyyymmdd. A one-day range therefore gives 1 when that call returns 0 for
     * equal dates. drawHeader draws this many day labels.
     */
    public long getDayCount() {
        return 1 + AppState.daysBetweenDateStrings("yyyymmdd", String.valueOf(this.getStartDate()), String.valueOf(this.getEndDate()));
    }

    /**
     * 1-based position of a date within the range; callers subtract 1 to get an array row. The
     * date is packed like getStartDate, so the start date gives 1 and the next day gives 2 when
     * daysBetweenDateStrings counts one day between them.
     */
    public long dayOffset(final int year, final int month, final int day) {
        return 1 + AppState.daysBetweenDateStrings("yyyymmdd", String.valueOf(this.getStartDate()), String.valueOf(year * 10000 + month * 100 + day));
    }

    /**
     * Each setter only stores its value. All six must be set before draw, since every query bound,
     * day label and row index is derived from these fields.
     */
    public void setEndDay(final int endDay) {
        this.endDay = endDay;
    }

    public void setStartDay(final int startDay) {
        this.startDay = startDay;
    }

    public void setEndMonth(final int endMonth) {
        this.endMonth = endMonth;
    }

    public void setStartMonth(final int startMonth) {
        this.startMonth = startMonth;
    }

    public void setEndYear(final int endYear) {
        this.endYear = endYear;
    }

    public void setStartYear(final int startYear) {
        this.startYear = startYear;
    }
}
