/*
 * Renders a monthly blood-glucose report as one page of a bitmap inherited from StatsChart. The
 * page has a day grid of up to 40 lines showing values per time-of-day slot, range fills, event
 * icons and memo text. The last page adds a summary table of maximum, minimum, median, average,
 * standard deviation and count per slot. Callers set year, month and the 1-based page in
 * currentRow, then call drawGraph, which rebuilds a MonthModel and ValueBuckets from database
 * records and calendar entries through reload. layoutRows then places the grid, table and footer
 * for that page, and each draw method paints onto the shared bitmap through its own Canvas. The
 * static prefs handle is set during allocation and read when values are coloured.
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

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEventLoader;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Layout fields are fractions of the inherited bitmapWidth and bitmapHeight; the constructor sets
 * them first, initSizes recomputes them after super.allocateBitmap, and layoutRows recomputes the
 * page-dependent ones on each drawGraph.
 */
public class MonthGraphView extends StatsChart
{
	/**
	 * Report month as set by setYear and setMonth; month is 1-based, since the loaders receive it
	 * directly, Calendar.set is given month - 1, and the dosing query formats it as two digits.
	 */
	private int year;
    private int month;

    private int currentRow;
    /**
     * Per-day entries looked up by date with findWeek; rebuilt on each reload, filled by
     * loadMeasurements and loadDayRecords, then laid out into line offsets that the draw steps map
     * to grid rows.
     */
    private MonthModel model;

    /**
     * Static, so shared by all instances; assigned in allocateBitmap and read in drawDayCells for
     * the range-fill settings, so the allocation inside reload must come before drawing.
     */
    private static SharedPreferences prefs = null;

    private Paint titlePaint;
    private Paint footerPaint;
    private Paint headerPaint;
    private Paint valuePaint;
    private Paint dataPaint;
    private Paint labelPaint;
    private Paint memoPaint;

    /**
     * Grid frame in pixels: the grid spans 10% to 93% of the bitmap height; layoutRows moves
     * gridBottom up when the current page holds fewer than 40 lines.
     */
    protected float top;
    protected float bottom;
    protected float gridBottom;
    protected float left;
    protected float right;

    /**
     * Anchors for the title, the print date and the bottom-right text drawn by drawHeader;
     * dateRight and weekRight are right edges, and the measured text width is subtracted at draw
     * time.
     */
    private float headerX;
    private float headerY;
    private float dateRight;
    private float dateY;
    private float weekRight;
    private float weekY;

    /**
     * Note, footer and legend positions; layoutRows replaces these values, placing them below the
     * summary table on the last page and below the grid on other pages.
     */
    protected float noteX;
    protected float noteY;
    protected float footerX;
    protected float footerY;
    protected float legendX;
    protected float legendY;

    /**
     * cellHeight is one grid row: the grid height is split into 41 rows, one header row plus 40
     * day lines, which matches the 40-line pages of isInMonth.
     */
    private float gridWidth;
    private float gridHeight;
    private float cellHeight;
    private float cellPadding;

    /**
     * X positions at the named percentage of the grid width. The vertical rules fall at 11, 16,
     * 21, 26, 31, 36, 41, 47, 53 and the right edge; 08, 46, 52, 56 and 99 are text and icon
     * anchors inside columns, for example colX56 to colX99 bounds the memo text.
     */
    private float colX08;
    private float colX11;
    private float colX16;
    private float colX21;
    private float colX26;
    private float colX31;
    private float colX36;
    private float colX41;
    private float colX46;
    private float colX47;
    private float colX52;
    private float colX53;
    private float colX56;
    private float colX99;
    private float colXEnd;

    /**
     * Column widths between consecutive rules, used to centre header labels: colWidth0 is the date
     * column, 1 to 6 are 5% each, 7 and 8 are 6% each, and colWidth9 is the remaining 47% for
     * memos.
     */
    private float colWidth0;
    private float colWidth1;
    private float colWidth2;
    private float colWidth3;
    private float colWidth4;
    private float colWidth5;
    private float colWidth6;
    private float colWidth7;
    private float colWidth8;
    private float colWidth9;

    /**
     * Summary table frame; layoutRows places rowTop and rowBottom just below the grid, or at the
     * grid top when the model needs an extra page.
     */
    protected float rowTop;
    protected float rowBottom;
    protected float tableLeft;
    protected float tableRight;

    /**
     * The table is seven rows tall, one header row and six statistic rows, each rowHeight high.
     */
    private float tableWidth;
    private float tableHeight;
    private float rowHeight;
    private float tablePadding;

    /**
     * Table column rules at the named percentage of the table width; tableCol100 and tableColEnd
     * coincide at the right edge.
     */
    private float tableCol09;
    private float tableCol17;
    private float tableCol25;
    private float tableCol33;
    private float tableCol41;
    private float tableCol49;
    private float tableCol57;
    private float tableCol65;
    private float tableCol73;
    private float tableCol82;
    private float tableCol91;
    private float tableCol100;
    private float tableColEnd;
    /**
     * Right edges of the eleven value columns; drawValueRows right-aligns bucket i against
     * tableColumnX[i], so bucket 0 lands between tableCol09 and tableCol17 and bucket 10 in the
     * last column.
     */
    private float[] tableColumnX;

    /**
     * Widths of the twelve table columns, used only to centre header labels; width0 is the
     * row-label column.
     */
    private float tableCellWidth0;
    private float tableCellWidth1;
    private float tableCellWidth2;
    private float tableCellWidth3;
    private float tableCellWidth4;
    private float tableCellWidth5;
    private float tableCellWidth6;
    private float tableCellWidth7;
    private float tableCellWidth8;
    private float tableCellWidth9;
    private float tableCellWidth10;
    private float tableCellWidth11;

    /**
     * Eleven buckets filled by loadMeasurements: indices 0 to 7 per time-zone slot, 8 and 9 the
     * two combined groups the table heads with tableHeaderBeforeMeals and tableHeaderAfterMeals,
     * and 10 all handled measurements. drawValueRows reads their statistics.
     */
    private ValueBuckets cellValues;

    /**
     * Computes a first layout from the inherited bitmap size with the same fractions that
     * initSizes and layoutRows use, stores the context and starts with empty buckets; no data is
     * read until reload.
     */
    public MonthGraphView(Context context)
    {
        this.top = (float)this.bitmapHeight * 0.1f;
        this.bottom = (float)this.bitmapHeight * 0.93f;
        this.gridBottom = (float)this.bitmapHeight * 0.93f;
        this.left = (float)this.bitmapWidth * 0.05f;
        this.right = (float)this.bitmapWidth * 0.95f;
        this.headerX = this.left;
        this.headerY = (float)this.bitmapHeight * 0.06f;
        this.dateRight = this.right;
        this.dateY = (float)this.bitmapHeight * 0.07f;
        this.weekRight = this.right;
        this.weekY = (float)this.bitmapHeight * 0.99f;
        this.noteX = this.left;
        this.noteY = (float)this.bitmapHeight * 0.95f;
        this.footerX = this.left;
        this.footerY = (float)this.bitmapHeight * 0.965f;
        this.legendX = this.left;
        this.legendY = (float)this.bitmapHeight * 0.96f;

        this.gridWidth = this.right - this.left;
        this.gridHeight = this.bottom - this.top;
        // Example: bitmapHeight 2000 gives top 200 and bottom 1860, so gridHeight is 1660 and
        // cellHeight is about 40.5 pixels.
        this.cellHeight = this.gridHeight / 41.0f;
        this.cellPadding = this.gridWidth * 0.01f;

        this.colX08 = this.left + this.gridWidth * 0.08f;
        this.colX11 = this.left + this.gridWidth * 0.11f;
        this.colX16 = this.left + this.gridWidth * 0.16f;
        this.colX21 = this.left + this.gridWidth * 0.21f;
        this.colX26 = this.left + this.gridWidth * 0.26f;
        this.colX31 = this.left + this.gridWidth * 0.31f;
        this.colX36 = this.left + this.gridWidth * 0.36f;
        this.colX41 = this.left + this.gridWidth * 0.41f;
        this.colX46 = this.left + this.gridWidth * 0.46f;
        this.colX47 = this.left + this.gridWidth * 0.47f;
        this.colX52 = this.left + this.gridWidth * 0.52f;
        this.colX53 = this.left + this.gridWidth * 0.53f;
        this.colX56 = this.left + this.gridWidth * 0.56f;
        this.colX99 = this.left + this.gridWidth * 0.99f;
        this.colXEnd = this.left + this.gridWidth;

        this.colWidth0 = this.colX11 - this.left;
        this.colWidth1 = this.colX16 - this.colX11;
        this.colWidth2 = this.colX21 - this.colX16;
        this.colWidth3 = this.colX26 - this.colX21;
        this.colWidth4 = this.colX31 - this.colX26;
        this.colWidth5 = this.colX36 - this.colX31;
        this.colWidth6 = this.colX41 - this.colX36;
        this.colWidth7 = this.colX47 - this.colX41;
        this.colWidth8 = this.colX53 - this.colX47;
        this.colWidth9 = this.colXEnd - this.colX53;

        // Default table position from 77% to 93% of the height; with a height of 2000 that is 320
        // pixels, so rowHeight is about 45.7.
        this.rowTop = (float)this.bitmapHeight * 0.77f;
        this.rowBottom = (float)this.bitmapHeight * 0.93f;
        this.tableLeft = (float)this.bitmapWidth * 0.05f;
        this.tableRight = (float)this.bitmapWidth * 0.95f;
        this.tableWidth = this.tableRight - this.tableLeft;
        this.tableHeight = this.rowBottom - this.rowTop;
        this.rowHeight = this.tableHeight / 7.0f;
        this.tablePadding = this.tableWidth * 0.01f;

        this.tableCol09 = this.tableLeft + this.tableWidth * 0.09f;
        this.tableCol17 = this.tableLeft + this.tableWidth * 0.17f;
        this.tableCol25 = this.tableLeft + this.tableWidth * 0.25f;
        this.tableCol33 = this.tableLeft + this.tableWidth * 0.33f;
        this.tableCol41 = this.tableLeft + this.tableWidth * 0.41f;
        this.tableCol49 = this.tableLeft + this.tableWidth * 0.49f;
        this.tableCol57 = this.tableLeft + this.tableWidth * 0.57f;
        this.tableCol65 = this.tableLeft + this.tableWidth * 0.65f;
        this.tableCol73 = this.tableLeft + this.tableWidth * 0.73f;
        this.tableCol82 = this.tableLeft + this.tableWidth * 0.82f;
        this.tableCol91 = this.tableLeft + this.tableWidth * 0.91f;
        this.tableCol100 = this.tableLeft + this.tableWidth * 1.0f;
        this.tableColEnd = this.tableLeft + this.tableWidth;
        // Built from the column values just computed, so it must follow them; layoutRows rebuilds
        // it with the same fractions.
        this.tableColumnX = new float[]
        {
            this.tableCol17, this.tableCol25, this.tableCol33,
            this.tableCol41, this.tableCol49, this.tableCol57,
            this.tableCol65, this.tableCol73, this.tableCol82,
            this.tableCol91, this.tableCol100
        };

        this.tableCellWidth0 = this.tableCol09 - this.tableLeft;
        this.tableCellWidth1 = this.tableCol17 - this.tableCol09;
        this.tableCellWidth2 = this.tableCol25 - this.tableCol17;
        this.tableCellWidth3 = this.tableCol33 - this.tableCol25;
        this.tableCellWidth4 = this.tableCol41 - this.tableCol33;
        this.tableCellWidth5 = this.tableCol49 - this.tableCol41;
        this.tableCellWidth6 = this.tableCol57 - this.tableCol49;
        this.tableCellWidth7 = this.tableCol65 - this.tableCol57;
        this.tableCellWidth8 = this.tableCol73 - this.tableCol65;
        this.tableCellWidth9 = this.tableCol82 - this.tableCol73;
        this.tableCellWidth10 = this.tableCol91 - this.tableCol82;
        this.tableCellWidth11 = this.tableCol100 - this.tableCol91;

        // The context is later used for resources, preferences, calendar queries and dosing
        // labels.
        this.context = context;
        this.cellValues = new ValueBuckets();
    }

    /**
     * Reads the month's glucose records into day entries and summary buckets, then reads a daily
     * event summary that sets start, end and padded flags on day entries. An exception stops
     * loading silently, keeping whatever was added before it.
     */
    private void loadMeasurements()
    {
        try
        {
            int d;
            SmbgRecord sma = new SmbgRecord();
            ArrayList<SmbgRecord> deva = new ArrayList<>();
            deva.clear();
            sma.setYear(this.year);
            sma.setMonth(this.month);
            // When loadRecordsOfMonthWithLogicalDay returns false the measurement loop is skipped,
            // but the event summary below is still read.
            if (sma.loadRecordsOfMonthWithLogicalDay(deva))
            {
                for (d = 0; d < deva.size(); ++d)
                {
                    DayCell cell = new DayCell(deva.get(d));
                    // The record's getYear9, getMonth9 and getDay select the day entry; the cell
                    // wraps the record so drawDayCells can later draw it from that entry's cell
                    // lists.
                    this.model.findWeek(deva.get(d).getYear9(), deva.get(d).getMonth9(), deva.get(d).getDay()).addCell(cell);
                    // Time zone 1 to 8 maps to bucket zone - 1; zones 1, 3 and 5 also go to bucket
                    // 8, zones 2, 4 and 6 to bucket 9, and every handled zone to bucket 10.
                    // Example: a zone 4 value of 140 is added to buckets 3, 9 and 10. Records with
                    // any other zone are still added as cells but reach no bucket.
                    switch (deva.get(d).getTimeZone())
                    {
                        case 1:
                            this.cellValues.add(0, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(8, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(10, deva.get(d).getGlucoseDisplay());
                            break;
                        case 2:
                            this.cellValues.add(1, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(9, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(10, deva.get(d).getGlucoseDisplay());
                            break;
                        case 3:
                            this.cellValues.add(2, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(8, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(10, deva.get(d).getGlucoseDisplay());
                            break;
                        case 4:
                            this.cellValues.add(3, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(9, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(10, deva.get(d).getGlucoseDisplay());
                            break;
                        case 5:
                            this.cellValues.add(4, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(8, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(10, deva.get(d).getGlucoseDisplay());
                            break;
                        case 6:
                            this.cellValues.add(5, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(9, deva.get(d).getGlucoseDisplay());
                            this.cellValues.add(10, deva.get(d).getGlucoseDisplay());
                            break;
                        case 7:
                            this.cellValues.add(6, deva.get(d).getGlucoseDisplay());
                            // For zones 7 and 8 the group is chosen per record: getShokugo() equal
                            // to 0 adds the value to bucket 8, any other value to bucket 9.
                            if (deva.get(d).getShokugo() == 0)
                            {
                                this.cellValues.add(8, deva.get(d).getGlucoseDisplay());
                            }
                            else
                            {
                                this.cellValues.add(9, deva.get(d).getGlucoseDisplay());
                            }
                            this.cellValues.add(10, deva.get(d).getGlucoseDisplay());
                            break;
                        case 8:
                            this.cellValues.add(7, deva.get(d).getGlucoseDisplay());
                            if (deva.get(d).getShokugo() == 0)
                            {
                                this.cellValues.add(8, deva.get(d).getGlucoseDisplay());
                            }
                            else
                            {
                                this.cellValues.add(9, deva.get(d).getGlucoseDisplay());
                            }
                            this.cellValues.add(10, deva.get(d).getGlucoseDisplay());
                            break;
                    }
                }
            }
            // Event summary for the same month; each kind number sets a fixed combination of flags
            // that drawDayCells reads to choose icons.
            EventRecord evtRec = new EventRecord();
            evtRec.setYear(this.year);
            evtRec.setMonth(this.month);
            ArrayList<EventRecord> eventList = new ArrayList();
            eventList.clear();
            if (evtRec.loadDailyEventSummary(eventList))
            {
                for (d = 0; d < eventList.size(); ++d)
                {
                    // Kind 8 sets start, 9 end, 17 both; 15 and 16 add padded to start or end, 24
                    // sets all three and 7 only padded; other kinds change nothing. Flags are only
                    // set to true here, so two events on one day combine, e.g. an 8 and a 9 give
                    // start and end.
                    switch (eventList.get(d).getEventKbn())
                    {
                        case 8:
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setStart(true);
                            break;
                        case 9:
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setEnd(true);
                            break;
                        case 15:
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setStart(true);
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setPadded(true);
                            break;
                        case 16:
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setEnd(true);
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setPadded(true);
                            break;
                        case 17:
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setEnd(true);
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setStart(true);
                            break;
                        case 24:
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setEnd(true);
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setStart(true);
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setPadded(true);
                            break;
                        case 7:
                            this.model.findWeek(eventList.get(d).getYear9(), eventList.get(d).getMonth9(), eventList.get(d).getDay()).setPadded(true);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Fills statistic rows 2 to 7 of the summary table for all 11 buckets. Each text is
     * right-aligned at tableColumnX[i] minus tablePadding, and its baseline comes from centerTextY
     * given the row's bottom edge rowTop + k*rowHeight. An exception is reported through
     * showMessage.
     */
    private void drawValueRows()
    {
        try
        {
            Paint.FontMetrics metrics = this.dataPaint.getFontMetrics();
            float y;
            // Wraps the shared bitmap, so this draws over what drawHeader and drawSlotLabels
            // already painted.
            Canvas canvas = new Canvas(this.getBitmap());
            int i = 0;
            while (i < 11)
            {
                // A maximum below zero is shown as a dash instead of a number; the minimum row
                // below applies the same test.
                if (this.cellValues.maximum(i) < 0.0f)
                {
                    canvas.drawText("-",
                                    this.tableColumnX[i] - this.dataPaint.measureText("-") - this.tablePadding,
                                    centerTextY(this.rowTop + 2.0f * this.rowHeight, this.rowHeight, metrics),
                                    this.dataPaint);
                }
                else
                {
                    canvas.drawText(AppState.formatGlucoseValue(this.cellValues.maximum(i)),
                                    this.tableColumnX[i] - this.dataPaint.measureText(AppState.formatGlucoseValue(this.cellValues.maximum(i))) - this.tablePadding,
                                    centerTextY(this.rowTop + 2.0f * this.rowHeight, this.rowHeight, metrics),
                                    this.dataPaint);
                }
                ++i;
            }

            for (i = 0; i < 11; ++i)
            {
                if (this.cellValues.minimum(i) < 0.0f)
                {
                    canvas.drawText("-",
                                    this.tableColumnX[i] - this.dataPaint.measureText("-") - this.tablePadding,
                                    centerTextY(this.rowTop + 3.0f * this.rowHeight, this.rowHeight, metrics),
                                    this.dataPaint);
                }
                else
                {
                    canvas.drawText(AppState.formatGlucoseValue(this.cellValues.minimum(i)),
                                    this.tableColumnX[i] - this.dataPaint.measureText(AppState.formatGlucoseValue(this.cellValues.minimum(i))) - this.tablePadding,
                                    centerTextY(this.rowTop + 3.0f * this.rowHeight, this.rowHeight, metrics),
                                    this.dataPaint);
                }
            }

            // Median, average and standard deviation come back as text; an empty string leaves the
            // cell blank rather than showing a dash.
            float y4 = centerTextY(this.rowTop + 4.0f * this.rowHeight, this.rowHeight, metrics);
            for (i = 0; i < 11; ++i)
            {
                if (this.cellValues.median(i).length() != 0)
                {
                    canvas.drawText(this.cellValues.median(i),
                                    this.tableColumnX[i] - this.dataPaint.measureText(this.cellValues.median(i)) - this.tablePadding, y4, this.dataPaint);
                }
            }

            float y5 = centerTextY(this.rowTop + 5.0f * this.rowHeight, this.rowHeight, metrics);
            for (i = 0; i < 11; ++i)
            {
                if (this.cellValues.averageText(i).length() != 0)
                {
                    canvas.drawText(this.cellValues.averageText(i),
                                    this.tableColumnX[i] - this.dataPaint.measureText(this.cellValues.averageText(i)) - this.tablePadding,
                                    y5,
                                    this.dataPaint);
                }
            }

            float y6 = centerTextY(this.rowTop + 6.0f * this.rowHeight, this.rowHeight, metrics);
            for (i = 0; i < 11; ++i)
            {
                if (this.cellValues.stdDeviation(i).length() != 0)
                {
                    canvas.drawText(this.cellValues.stdDeviation(i),
                                    this.tableColumnX[i] - this.dataPaint.measureText(this.cellValues.stdDeviation(i)) - this.tablePadding,
                                    y6,
                                    this.dataPaint);
                }
            }

            // The count row has no empty check, so each of the 11 buckets gets a number.
            float y7 = centerTextY(this.rowTop + 7.0f * this.rowHeight, this.rowHeight, metrics);
            for (i = 0; i < 11; ++i)
            {
                canvas.drawText(String.valueOf(this.cellValues.count(i)),
                                this.tableColumnX[i] - this.dataPaint.measureText(String.valueOf(this.cellValues.count(i))) - this.tablePadding,
                                y7,
                                this.dataPaint);
            }
        }
        catch (Exception e)
        {
            this.showMessage(e.getMessage());
        }
    }

    /**
     * Collects text lines for each day entry: calendar entries first when drawAll is true, then
     * memos, a first event list, insulin records, a second event list and medication dosing, each
     * appended to the entry for its own date in that sequence. An exception stops the remaining
     * sources silently.
     */
    private void loadDayRecords(boolean drawAll)
    {
        try
        {
            int i;
            // drawAll only controls the calendar part; the database sources below are read either
            // way.
            if (drawAll)
            {
                int i2;
                CalendarEventLoader calendarLoader = new CalendarEventLoader(this.context);
                ArrayList<CalendarEntry> entries = new ArrayList();
                Calendar calfirst = Calendar.getInstance();
                // Calendar months are 0-based, hence month - 1. The actual maximum of DAY_OF_MONTH
                // is the month's last day, e.g. 29 for February 2024.
                calfirst.set(this.year, this.month - 1, 1);
                // Queries from day 1 to the last day of the month, with the trailing 2 passed as
                // is; the block is skipped when the query returns false or finds nothing.
                if (calendarLoader.queryCalendarEvents(entries, this.year, this.month, 1, this.year, this.month, calfirst.getActualMaximum(Calendar.DAY_OF_MONTH), 2) && entries.size() > 0)
                {
                    calendarLoader.expandRecurringEntries(entries);
                    for (i2 = 0; i2 < entries.size(); ++i2)
                    {
                        String buffer;
                        // All-day entries read as the allDayPrefix string, a space and the title.
                        if (entries.get(i2).isAllDay())
                        {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(this.context.getResources().getString(StringIds.allDayPrefix));
                            stringBuilder.append(" ");
                            stringBuilder.append(entries.get(i2).getTitle());
                            buffer = stringBuilder.toString();
                        }
                        else
                        {
                            // Timed entries read as begin time, separator string, end time, a
                            // space and the title, with hours unpadded and minutes two digits:
                            // 9:05 to 10:30 becomes 9:05, the separator, then 10:30 and the title.
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(String.valueOf(entries.get(i2).getBeginHour()));
                            stringBuilder.append(":");
                            stringBuilder.append(String.format("%02d", entries.get(i2).getBeginMinute()));
                            stringBuilder.append(this.context.getResources().getString(StringIds.timeRangeSeparator));
                            stringBuilder.append(String.valueOf(entries.get(i2).getEndHour()));
                            stringBuilder.append(":");
                            stringBuilder.append(String.format("%02d", entries.get(i2).getEndMinute()));
                            stringBuilder.append(" ");
                            stringBuilder.append(entries.get(i2).getTitle());
                            buffer = stringBuilder.toString();
                        }
                        // The begin date selects the entry, so an entry spanning several days is
                        // listed only on its first day.
                        this.model
                                .findWeek(entries.get(i2).getBeginYear(), entries.get(i2).getBeginMonth(), entries.get(i2).getBeginDay())
                                .appendText(buffer);
                    }
                }
            }
            new SmbgMemo();
            // Memos of the report month whose DELETE_FLG is 0, newest day first; year and month
            // are ints concatenated into the SQL text.
            String sql = "SELECT * FROM T_SMBGMEMO_DT WHERE MEAS_YEAR = " + this.year;
            sql = sql + "   AND MEAS_MONTH = " + this.month;
            sql = sql + "   AND DELETE_FLG = 0 ";
            SQLiteCursor sQLiteCursor = (SQLiteCursor)AppState.mainDb.rawQuery(sql += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC ", null);
            int rows = sQLiteCursor.getCount();
            // The cursor is positioned on the first row and exactly getCount() rows are read, then
            // closed.
            sQLiteCursor.moveToFirst();
            for (i = 0; i < rows; ++i)
            {
                SmbgMemo rec = new SmbgMemo();
                rec.readFromCursor(sQLiteCursor);
                this.model.findWeek(rec.getYear9(), rec.getMonth9(), rec.getDay()).appendText(rec.getMemo());
                sQLiteCursor.moveToNext();
            }
            sQLiteCursor.close();
            EventRecord evntRec = new EventRecord();
            ArrayList<EventRecord> events = new ArrayList();
            events.clear();
            evntRec.setYear(this.year);
            evntRec.setMonth(this.month);
            // Kind filter 7 with both flags false; the second query below repeats it with the
            // first flag true, and insulin lines are appended between the two results.
            evntRec.loadListByDayAndKindFilter(events, 7, false, false);
            for (i = 0; i < events.size(); ++i)
            {
                this.model.findWeek(events.get(i).getYear9(), events.get(i).getMonth9(), events.get(i).getDay()).appendText(events.get(i).getDisplayText());
            }
            InsulinRecord insRecs = new InsulinRecord();
            ArrayList<InsulinRecord> insulinRecords = new ArrayList();
            insulinRecords.clear();
            Calendar calfirst = Calendar.getInstance();
            calfirst.set(this.year, this.month - 1, 1);
            int endDay = calfirst.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Insulin records from day 1 through endDay, the month's last day computed the same
            // way as for the calendar query.
            if (insRecs.loadInRangeOrdered(insulinRecords, this.year, this.month, 1, this.year, this.month, endDay, true))
            {
                for (i = 0; i < insulinRecords.size(); ++i)
                {
                    this.model.findWeek(insulinRecords.get(i).getYear9(), insulinRecords.get(i).getMonth9(), insulinRecords.get(i).getDay()).appendText(insulinRecords.get(i).getDisplayLine());
                }
            }
            EventRecord evntRec2 = new EventRecord();
            ArrayList<EventRecord> events2 = new ArrayList();
            events2.clear();
            evntRec2.setYear(this.year);
            evntRec2.setMonth(this.month);
            evntRec2.loadListByDayAndKindFilter(events2, 7, true, false);
            for (i = 0; i < events2.size(); ++i)
            {
                this.model.findWeek(events2.get(i).getYear9(), events2.get(i).getMonth9(), events2.get(i).getDay()).appendText(events2.get(i).getDisplayText());
            }
            MedicineCheckDosing mcDosing = new MedicineCheckDosing();
            ArrayList<MedicineCheckDosing> dosng = new ArrayList();
            dosng.clear();
            // Dosing is keyed by a six-digit year-month text, e.g. year 2024 and month 3 give
            // 202403.
            String yearMonth = String.format("%04d%02d", Integer.valueOf(this.year), Integer.valueOf(this.month));
            if (mcDosing.loadByMonth(yearMonth, dosng, true))
            {
                for (int m = 0; m < dosng.size(); ++m)
                {
                    this.model
                            .findWeek(dosng.get(m).getYear(), dosng.get(m).getMonth(), dosng.get(m).getDay())
                            .appendText(dosng.get(m).getDoseTimeLabel(this.context));
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Draws the parts shown on every page: title, print date, bottom-right text, the time-zone
     * note, the footer note and the legend, using the note, footer and legend positions that
     * layoutRows set. An exception skips the rest silently.
     */
    private void drawHeader()
    {
        try
        {
            Canvas canvas = new Canvas(this.getBitmap());
            // The title is the formatted report month followed by the monthReportTitle string,
            // drawn with the inherited titleTextPaint.
            String header = AppState.formatMonthYear(this.year, this.month, false) + this.context.getResources().getString(StringIds.monthReportTitle);
            canvas.drawText(header,
                            this.headerX, this.headerY, this.titleTextPaint);
            Calendar calendar = Calendar.getInstance();
            // MONTH is 0-based, hence + 1. This is the current date, not the report month.
            String current_dt_txt = this.context.getResources().getString(StringIds.printDateLabel) + AppState.formatDateLocalized(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), false);
            // Right-aligned by subtracting the measured width from dateRight.
            canvas.drawText(current_dt_txt,
                            this.dateRight - this.smallTextPaint.measureText(current_dt_txt), this.dateY, this.smallTextPaint);
            // The bottom-right text sits at 99% of the bitmap height, right-aligned to weekRight.
            canvas.drawText(this.context.getResources().getString(StringIds.footerRightText),
                            this.weekRight - this.smallTextPaint.measureText(this.context.getResources().getString(StringIds.footerRightText)), this.weekY, this.smallTextPaint);
            // The note contains placeholders such as ***ZONE_BF***; each time-zone record with id
            // 1, 3, 5, 7 or 8 replaces its own placeholder with its start time as HH:MM, e.g. 6
            // and 30 give 06:30. A placeholder without a matching record stays in the text.
            String memo_text = this.context.getResources().getString(StringIds.timeZoneNote);
            TimeZoneRecord recTimeZone = new TimeZoneRecord();
            ArrayList<TimeZoneRecord> listTimeZoneRecord = new ArrayList();
            listTimeZoneRecord.clear();
            recTimeZone.loadAll(listTimeZoneRecord);
            for (int i = 0; i < listTimeZoneRecord.size(); ++i)
            {
                switch (listTimeZoneRecord.get(i).getRecordId())
                {
                    case 1:
                        memo_text = memo_text.replace("***ZONE_BF***", String.format("%02d:%02d", listTimeZoneRecord.get(i).getHourStart(), listTimeZoneRecord.get(i).getMinuteStart()));
                        break;
                    case 3:
                        memo_text = memo_text.replace("***ZONE_LUNCH***", String.format("%02d:%02d", listTimeZoneRecord.get(i).getHourStart(), listTimeZoneRecord.get(i).getMinuteStart()));
                        break;
                    case 5:
                        memo_text = memo_text.replace("***ZONE_DINNER***", String.format("%02d:%02d", listTimeZoneRecord.get(i).getHourStart(), listTimeZoneRecord.get(i).getMinuteStart()));
                        break;
                    case 7:
                        memo_text = memo_text.replace("***ZONE_NERUMAE***", String.format("%02d:%02d", listTimeZoneRecord.get(i).getHourStart(), listTimeZoneRecord.get(i).getMinuteStart()));
                        break;
                    case 8:
                        memo_text = memo_text.replace("***ZONE_NIGHT***", String.format("%02d:%02d", listTimeZoneRecord.get(i).getHourStart(), listTimeZoneRecord.get(i).getMinuteStart()));
                }
            }
            // The note uses titlePaint, the footer footerPaint and the legend the inherited
            // tinyTextPaint.
            canvas.drawText(memo_text,
                            this.noteX, this.noteY, this.titlePaint);
            canvas.drawText(this.context.getResources().getString(StringIds.footerNote),
                            this.footerX, this.footerY, this.footerPaint);
            canvas.drawText(this.context.getResources().getString(StringIds.legendNote),
                            this.legendX, this.legendY, this.tinyTextPaint);
        }
        catch (Exception exception)
        {
            // empty catch block
        }
    }

    /**
     * Draws the day grid frame, its ten vertical rules and the header labels. Each label is
     * centred as column start + (width - text width) / 2, e.g. a 30-pixel label in a 50-pixel
     * column starts 10 pixels in. An exception skips the rest silently.
     */
    private void drawWeekdayLabels()
    {
        try
        {
            Canvas canvas = new Canvas(this.getBitmap());
            canvas.drawRoundRect(new RectF(this.left, this.top, this.right, this.gridBottom), 0.0f, 0.0f, this.blackLinePaint);
            canvas.drawLine(this.colX11, this.top, this.colX11, this.gridBottom, this.blackLinePaint);
            canvas.drawLine(this.colX16, this.top, this.colX16, this.gridBottom, this.blackLinePaint);
            canvas.drawLine(this.colX21, this.top, this.colX21, this.gridBottom, this.blackLinePaint);
            canvas.drawLine(this.colX26, this.top, this.colX26, this.gridBottom, this.blackLinePaint);
            canvas.drawLine(this.colX31, this.top, this.colX31, this.gridBottom, this.blackLinePaint);
            canvas.drawLine(this.colX36, this.top, this.colX36, this.gridBottom, this.blackLinePaint);
            canvas.drawLine(this.colX41, this.top, this.colX41, this.gridBottom, this.blackLinePaint);
            canvas.drawLine(this.colX47, this.top, this.colX47, this.gridBottom, this.blackLinePaint);
            canvas.drawLine(this.colX53, this.top, this.colX53, this.gridBottom, this.blackLinePaint);
            canvas.drawLine(this.colXEnd, this.top, this.colXEnd, this.gridBottom, this.blackLinePaint);
            Paint.FontMetrics metrics = this.headerPaint.getFontMetrics();
            // The header row is the first cellHeight of the grid, so its bottom edge top +
            // cellHeight is what centerTextY receives.
            float centerY = centerTextY(this.top + this.cellHeight, this.cellHeight, metrics);
            String label = this.context.getResources().getString(StringIds.gridHeaderDate);
            canvas.drawText(label,
                            this.left + (this.colWidth0 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.gridHeaderBreakfastBefore);
            canvas.drawText(label,
                            this.colX11 + (this.colWidth1 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.gridHeaderBreakfastAfter);
            canvas.drawText(label,
                            this.colX16 + (this.colWidth2 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.gridHeaderLunchBefore);
            canvas.drawText(label,
                            this.colX21 + (this.colWidth3 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.gridHeaderLunchAfter);
            canvas.drawText(label,
                            this.colX26 + (this.colWidth4 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.gridHeaderDinnerBefore);
            canvas.drawText(label,
                            this.colX31 + (this.colWidth5 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.gridHeaderDinnerAfter);
            canvas.drawText(label,
                            this.colX36 + (this.colWidth6 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.gridHeaderBedtime);
            canvas.drawText(label,
                            this.colX41 + (this.colWidth7 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.gridHeaderNight);
            canvas.drawText(label,
                            this.colX47 + (this.colWidth8 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.gridHeaderMemo);
            canvas.drawText(label,
                            this.colX53 + (this.colWidth9 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            // Leaves valuePaint black for drawDayCells, which changes its colour per weekday.
            this.valuePaint.setColor(Color.BLACK);
        }
        catch (Exception exception)
        {
            // empty catch block
        }
    }

    /**
     * Draws the summary table frame, twelve column rules, the header row, the six statistic labels
     * and the inner horizontal rules; drawValueRows later writes the numbers into the same rows.
     */
    private void drawSlotLabels()
    {
        try
        {
            Canvas canvas = new Canvas(this.getBitmap());
            canvas.drawRoundRect(new RectF(this.tableLeft, this.rowTop, this.tableRight, this.rowBottom), 0.0f, 0.0f, this.blackLinePaint);
            canvas.drawLine(this.tableCol09, this.rowTop, this.tableCol09, this.rowBottom, this.blackLinePaint);
            canvas.drawLine(this.tableCol17, this.rowTop, this.tableCol17, this.rowBottom, this.blackLinePaint);
            canvas.drawLine(this.tableCol25, this.rowTop, this.tableCol25, this.rowBottom, this.blackLinePaint);
            canvas.drawLine(this.tableCol33, this.rowTop, this.tableCol33, this.rowBottom, this.blackLinePaint);
            canvas.drawLine(this.tableCol41, this.rowTop, this.tableCol41, this.rowBottom, this.blackLinePaint);
            canvas.drawLine(this.tableCol49, this.rowTop, this.tableCol49, this.rowBottom, this.blackLinePaint);
            canvas.drawLine(this.tableCol57, this.rowTop, this.tableCol57, this.rowBottom, this.blackLinePaint);
            canvas.drawLine(this.tableCol65, this.rowTop, this.tableCol65, this.rowBottom, this.blackLinePaint);
            canvas.drawLine(this.tableCol73, this.rowTop, this.tableCol73, this.rowBottom, this.blackLinePaint);
            canvas.drawLine(this.tableCol82, this.rowTop, this.tableCol82, this.rowBottom, this.blackLinePaint);
            canvas.drawLine(this.tableCol91, this.rowTop, this.tableCol91, this.rowBottom, this.blackLinePaint);
            canvas.drawLine(this.tableCol100, this.rowTop, this.tableCol100, this.rowBottom, this.blackLinePaint);
            Paint.FontMetrics metrics = this.headerPaint.getFontMetrics();
            // Header labels sit in the first table row, whose bottom edge is rowTop + rowHeight.
            float centerY = centerTextY(this.rowTop + this.rowHeight, this.rowHeight, metrics);
            String label = this.context.getResources().getString(StringIds.tableHeaderItem);
            canvas.drawText(label,
                            this.tableLeft + (this.tableCellWidth0 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.tableHeaderBreakfastBefore);
            canvas.drawText(label,
                            this.tableCol09 + (this.tableCellWidth1 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.tableHeaderBreakfastAfter);
            canvas.drawText(label,
                            this.tableCol17 + (this.tableCellWidth2 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.tableHeaderLunchBefore);
            canvas.drawText(label,
                            this.tableCol25 + (this.tableCellWidth3 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.tableHeaderLunchAfter);
            canvas.drawText(label,
                            this.tableCol33 + (this.tableCellWidth4 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.tableHeaderDinnerBefore);
            canvas.drawText(label,
                            this.tableCol41 + (this.tableCellWidth5 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.tableHeaderDinnerAfter);
            canvas.drawText(label,
                            this.tableCol49 + (this.tableCellWidth6 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.tableHeaderBedtime);
            canvas.drawText(label,
                            this.tableCol57 + (this.tableCellWidth7 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.tableHeaderNight);
            canvas.drawText(label,
                            this.tableCol65 + (this.tableCellWidth8 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.tableHeaderBeforeMeals);
            canvas.drawText(label,
                            this.tableCol73 + (this.tableCellWidth9 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.tableHeaderAfterMeals);
            canvas.drawText(label,
                            this.tableCol82 + (this.tableCellWidth10 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            label = this.context.getResources().getString(StringIds.tableHeaderTotal);
            canvas.drawText(label,
                            this.tableCol91 + (this.tableCellWidth11 - this.headerPaint.measureText(label)) / 2.0f, centerY, this.headerPaint);
            Paint.FontMetrics metrics2 = this.headerPaint.getFontMetrics();
            // Label i goes in table row i + 1, bottom edge rowTop + (i + 1) * rowHeight, which is
            // where drawValueRows puts the same statistic: maximum 2, minimum 3, median 4, average
            // 5, standard deviation 6, count 7.
            for (int i = 1; i <= 6; ++i)
            {
                String boxLabel = "";
                switch (i)
                {
                    case 1:
                        boxLabel = this.context.getResources().getString(StringIds.rowMaximum);
                        break;
                    case 2:
                        boxLabel = this.context.getResources().getString(StringIds.rowMinimum);
                        break;
                    case 3:
                        boxLabel = this.context.getResources().getString(StringIds.rowMedian);
                        break;
                    case 4:
                        boxLabel = this.context.getResources().getString(StringIds.rowAverage);
                        break;
                    case 5:
                        boxLabel = this.context.getResources().getString(StringIds.rowStdDeviation);
                        break;
                    case 6:
                        boxLabel = this.context.getResources().getString(StringIds.rowCount);
                }
                canvas.drawText(boxLabel,
                                this.tableLeft + (this.tableCellWidth0 - this.headerPaint.measureText(boxLabel)) / 2.0f, centerTextY(this.rowTop + (float)(i + 1) * this.rowHeight, this.rowHeight, metrics2), this.headerPaint);
            }
            // Rules at rowTop + i * rowHeight for i from 1 to 6 separate the seven rows; the frame
            // supplies the outer edges.
            for (int i = 1; i < 7; ++i)
            {
                float line_y = this.rowTop + this.rowHeight * (float)i;
                canvas.drawLine(this.tableLeft, line_y, this.tableRight, line_y, this.blackLinePaint);
            }
        }
        catch (Exception exception)
        {
            // empty catch block
        }
    }

    /**
     * Paints the grid body for the current page in layers: day labels, padded and start/end icons,
     * glucose values with range fills, memo lines, then the frame and rules again on top. Model
     * offsets map to rows by offset % 40, and row r lies between top + (r + 1) * cellHeight and
     * top + (r + 2) * cellHeight because grid row 0 is the header. An exception ends drawing
     * silently.
     */
    private void drawDayCells()
    {
        try
        {
            int j;
            int i;
            Paint.FontMetrics metrics;
            String label;
            float centerY;
            Bitmap bmp_db_free;
            Rect rect;
            boolean inRow;
            float x;
            float y;
            Canvas canvas = new Canvas(this.getBitmap());
            metrics = this.valuePaint.getFontMetrics();
            for (int i2 = 0; i2 < this.model.getWeeks().size(); ++i2)
            {
                // Row within the page: an offset of 45 on page 2 gives row 5.
                int rowidx = (int)(this.model.getWeeks().get(i2).getOffset() % 40.0f);
                if (!this.isInMonth(this.model.getWeeks().get(i2).getOffset()))
                {
                    if (!(this.isInMonth(this.model.getWeeks().get(i2).getOffset() + this.model.getWeeks().get(i2).getMaxCellCount() - 1) || (float)this.model.getWeeks().get(i2).getMaxCellCount() > 40.0f))
                    {
                        continue;
                    }
                    rowidx = 0;
                }
                // The label baseline is centred in row rowidx by passing that row's bottom edge
                // top + (rowidx + 2) * cellHeight.
                centerY = centerTextY(this.top + (float)(rowidx + 2) * this.cellHeight, this.cellHeight, metrics);
                i = AppState.getWeekdayNumber(this.model.getWeeks().get(i2).getYear(), this.model.getWeeks().get(i2).getMonth(), this.model.getWeeks().get(i2).getDay());
                // On wide screens the label is the day, the weekday in parentheses and a trailing
                // space, right-aligned to end at colX08; otherwise day and weekday are
                // left-aligned at the grid's left edge.
                if (FeatureFlags.isWideScreen())
                {
                    label = this.model.getWeeks().get(i2).getDay() + " (" + AppState.getWeekdayName(this.model.getWeeks().get(i2).getYear(), this.model.getWeeks().get(i2).getMonth(), this.model.getWeeks().get(i2).getDay()) + ") ";
                    x = this.colX08 - this.valuePaint.measureText(label);
                } else {
                    label = this.model.getWeeks().get(i2).getDay() + " " + AppState.getWeekdayName(this.model.getWeeks().get(i2).getYear(), this.model.getWeeks().get(i2).getMonth(), this.model.getWeeks().get(i2).getDay());
                    x = this.left;
                }
                // Saturday draws the label in blue, and Sunday draws it in red. Any other day
                // draws it in black.
                if (i == Calendar.SATURDAY)
                {
                    this.valuePaint.setColor(Color.BLUE);
                    canvas.drawText(label, x, centerY, this.valuePaint);
                }
                else if (i == Calendar.SUNDAY)
                {
                    this.valuePaint.setColor(Color.RED);
                    canvas.drawText(label, x, centerY, this.valuePaint);
                }
                else {
                    this.valuePaint.setColor(Color.BLACK);
                    canvas.drawText(label, x, centerY, this.valuePaint);
                }
                // Restores black after each label so the next label and later uses of valuePaint
                // start from black.
                this.valuePaint.setColor(Color.BLACK);
            }
            // Padded entries get this icon in the memo column; the same page test as for labels
            // decides which entries and rows apply.
            bmp_db_free = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.iconDbFree);
            rect = new Rect(0, 0, bmp_db_free.getWidth(), bmp_db_free.getHeight());
            for (i = 0; i < this.model.getWeeks().size(); ++i)
            {
                int row = (int)(this.model.getWeeks().get(i).getOffset() % 40.0f);
                if (!this.isInMonth(this.model.getWeeks().get(i).getOffset()))
                {
                    if (!(this.isInMonth(this.model.getWeeks().get(i).getOffset() + this.model.getWeeks().get(i).getMaxCellCount() - 1) || (float)this.model.getWeeks().get(i).getMaxCellCount() > 40.0f))
                    {
                        continue;
                    }
                    row = 0;
                }
                if (!this.model.getWeeks().get(i).isPadded()) {
                    continue;
                }
                // The icon is a 0.64*cellHeight square inset 0.18*cellHeight from the row's top
                // and from colX53, so it is centred vertically because 0.18 + 0.64 + 0.18 = 1.
                y = this.top + this.cellHeight * (float)(row + 1) + this.cellHeight * 0.18f;
                x = this.colX53 + this.cellHeight * 0.18f;
                RectF r = new RectF(x, y, x + this.cellHeight * 0.64f, y + this.cellHeight * 0.64f);
                canvas.drawBitmap(bmp_db_free, rect, r, null);
            }
            // Start, end and combined icons are decoded once and reused for every entry in the
            // loop.
            Bitmap bmp_db_start = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.iconDbStart);
            Rect src_start = new Rect(0, 0, bmp_db_start.getWidth(), bmp_db_start.getHeight());
            Bitmap bmp_db_end = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.iconDbEnd);
            Rect src_end = new Rect(0, 0, bmp_db_end.getWidth(), bmp_db_end.getHeight());
            Bitmap bmp_db_bi = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.iconDbBoth);
            Rect src_bi = new Rect(0, 0, bmp_db_bi.getWidth(), bmp_db_bi.getHeight());
            for (i = 0; i < this.model.getWeeks().size(); ++i)
            {
                j = (int)(this.model.getWeeks().get(i).getOffset() % 40.0f);
                inRow = this.isInMonth(this.model.getWeeks().get(i).getOffset());
                if (!inRow)
                {
                    if (!(this.isInMonth(this.model.getWeeks().get(i).getOffset() + this.model.getWeeks().get(i).getMaxCellCount() - 1) || (float)this.model.getWeeks().get(i).getMaxCellCount() > 40.0f))
                    {
                        continue;
                    }
                    j = 0;
                }
                // Entries with neither flag get no icon; with both flags the combined icon is
                // drawn, otherwise the start or the end icon.
                if (!this.model.getWeeks().get(i).isStart() && !this.model.getWeeks().get(i).isEnd()) continue;
                y = this.top + this.cellHeight * (float)(j + 1) + this.cellHeight * 0.18f;
                // Placed at the right end of the date column: it starts 0.82*cellHeight left of
                // colX11 and ends 0.18*cellHeight before it.
                x = this.colX11 - this.cellHeight * 0.82f;
                RectF r = new RectF(x, y, x + this.cellHeight * 0.64f, y + this.cellHeight * 0.64f);
                if (this.model.getWeeks().get(i).isStart() && this.model.getWeeks().get(i).isEnd())
                {
                    canvas.drawBitmap(bmp_db_bi, src_bi, r, null);
                    continue;
                }
                inRow = this.model.getWeeks().get(i).isStart();
                if (inRow)
                {
                    canvas.drawBitmap(bmp_db_start, src_start, r, null);
                    continue;
                }
                if (!this.model.getWeeks().get(i).isEnd()) continue;
                canvas.drawBitmap(bmp_db_end, src_end, r, null);
            }
            // Icons are recycled only after every loop that draws them has finished.
            bmp_db_start.recycle();
            bmp_db_free.recycle();
            bmp_db_end.recycle();
            bmp_db_bi.recycle();
            Bitmap bmp_db = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.iconValueMark);
            Rect rect2 = new Rect(0, 0, bmp_db.getWidth(), bmp_db.getHeight());
            // Range fills are drawn unless PrefGluTableLine is false; the thresholds default to
            // 180 and 70 and pass through convertGlucoseUnit before being compared with cell
            // values.
            boolean blnGraphLine = prefs.getBoolean("PrefGluTableLine", true);
            float glu_upper_line = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineUpper", 180));
            float glu_lower_line = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineLower", 70));
            // Width of one 5% meal column, used for the fills of lists 1 to 6; lists 7 and 8 sit
            // in 6% columns and fill between their rules instead.
            float shokuzen_width = this.colX26 - this.colX21;
            Paint shokuzen_upper_fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            shokuzen_upper_fill.setStyle(Paint.Style.FILL_AND_STROKE);
            shokuzen_upper_fill.setColor(this.context.getResources().getColor(ColorIds.glucoseHighFill));
            Paint shokuzen_lower_fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            shokuzen_lower_fill.setStyle(Paint.Style.FILL_AND_STROKE);
            shokuzen_lower_fill.setColor(this.context.getResources().getColor(ColorIds.glucoseLowFill));

            for (i = 0; i < this.model.getWeeks().size(); ++i)
            {
                int j2;
                // Cells in list k of an entry go in grid column k: list 1 between colX11 and
                // colX16, up to list 6 between colX36 and colX41. Each cell's own index picks its
                // page and row, independent of the entry's offset.
                for (j2 = 0; j2 < this.model.getWeeks().get(i).getCells(1).size(); ++j2)
                {
                    new DayCell();
                    DayCell cell = this.model.getWeeks().get(i).getCell(1, j2);
                    // Cells whose index lies on another page are skipped.
                    if (this.isInMonth(cell.getIndex()))
                    {
                        j = (int) (cell.getIndex() % 40.0f);
                        // The value is right-aligned to the column's right rule minus cellPadding.
                        x = this.colX16 - this.dataPaint.measureText(AppState.formatGlucoseValue(cell.getSize())) - this.cellPadding;
                        centerY = centerTextY(this.top + this.cellHeight * (float) (j + 2), this.cellHeight, this.dataPaint.getFontMetrics());
                        if (blnGraphLine)
                        {
                            y = this.top + this.cellHeight * (float) (j + 1);
                            // Comparisons are strict: with an upper line of 180, 181 gets the high
                            // fill and 180 none, and only values below the lower line get the low
                            // fill. The fill is painted before the text so the number stays
                            // visible.
                            if (cell.getSize() > glu_upper_line)
                            {
                                canvas.drawRect(this.colX11, y, this.colX11 + shokuzen_width, y + this.cellHeight, shokuzen_upper_fill);
                            }
                            else if (cell.getSize() < glu_lower_line)
                            {
                                canvas.drawRect(this.colX11, y, this.colX11 + shokuzen_width, y + this.cellHeight, shokuzen_lower_fill);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(cell.getSize()), x, centerY, this.dataPaint);
                    }
                }
                // Same steps as list 1, one column to the right: value ends at colX21, fill starts
                // at colX16.
                for (j2 = 0; j2 < this.model.getWeeks().get(i).getCells(2).size(); ++j2)
                {
                    new DayCell();
                    DayCell cell = this.model.getWeeks().get(i).getCell(2, j2);
                    if (this.isInMonth(cell.getIndex()))
                    {
                        j = (int) (cell.getIndex() % 40.0f);
                        x = this.colX21 - this.dataPaint.measureText(AppState.formatGlucoseValue(cell.getSize())) - this.cellPadding;
                        centerY = centerTextY(this.top + this.cellHeight * (float) (j + 2), this.cellHeight, this.dataPaint.getFontMetrics());
                        if (blnGraphLine)
                        {
                            y = this.top + this.cellHeight * (float) (j + 1);
                            if (cell.getSize() > glu_upper_line)
                            {
                                canvas.drawRect(this.colX16, y, this.colX16 + shokuzen_width, y + this.cellHeight, shokuzen_upper_fill);
                            }
                            else if (cell.getSize() < glu_lower_line)
                            {
                                canvas.drawRect(this.colX16, y, this.colX16 + shokuzen_width, y + this.cellHeight, shokuzen_lower_fill);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(cell.getSize()), x, centerY, this.dataPaint);
                    }
                }
                for (j2 = 0; j2 < this.model.getWeeks().get(i).getCells(3).size(); ++j2)
                {
                    new DayCell();
                    DayCell cell = this.model.getWeeks().get(i).getCell(3, j2);
                    if (this.isInMonth(cell.getIndex()))
                    {
                        j = (int) (cell.getIndex() % 40.0f);
                        x = this.colX26 - this.dataPaint.measureText(AppState.formatGlucoseValue(cell.getSize())) - this.cellPadding;
                        centerY = centerTextY(this.top + this.cellHeight * (float) (j + 2), this.cellHeight, this.dataPaint.getFontMetrics());
                        if (blnGraphLine)
                        {
                            y = this.top + this.cellHeight * (float) (j + 1);
                            if (cell.getSize() > glu_upper_line)
                            {
                                canvas.drawRect(this.colX21, y, this.colX21 + shokuzen_width, y + this.cellHeight, shokuzen_upper_fill);
                            }
                            else if (cell.getSize() < glu_lower_line)
                            {
                                canvas.drawRect(this.colX21, y, this.colX21 + shokuzen_width, y + this.cellHeight, shokuzen_lower_fill);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(cell.getSize()), x, centerY, this.dataPaint);
                    }
                }
                for (j2 = 0; j2 < this.model.getWeeks().get(i).getCells(4).size(); ++j2)
                {
                    new DayCell();
                    DayCell cell = this.model.getWeeks().get(i).getCell(4, j2);
                    if (this.isInMonth(cell.getIndex()))
                    {
                        j = (int) (cell.getIndex() % 40.0f);
                        x = this.colX31 - this.dataPaint.measureText(AppState.formatGlucoseValue(cell.getSize())) - this.cellPadding;
                        centerY = centerTextY(this.top + this.cellHeight * (float) (j + 2), this.cellHeight, this.dataPaint.getFontMetrics());
                        if (blnGraphLine)
                        {
                            y = this.top + this.cellHeight * (float) (j + 1);
                            if (cell.getSize() > glu_upper_line)
                            {
                                canvas.drawRect(this.colX26, y, this.colX26 + shokuzen_width, y + this.cellHeight, shokuzen_upper_fill);
                            }
                            else if (cell.getSize() < glu_lower_line)
                            {
                                canvas.drawRect(this.colX26, y, this.colX26 + shokuzen_width, y + this.cellHeight, shokuzen_lower_fill);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(cell.getSize()), x, centerY, this.dataPaint);
                    }
                }
                for (j2 = 0; j2 < this.model.getWeeks().get(i).getCells(5).size(); ++j2)
                {
                    new DayCell();
                    DayCell cell = this.model.getWeeks().get(i).getCell(5, j2);
                    if (this.isInMonth(cell.getIndex()))
                    {
                        j = (int) (cell.getIndex() % 40.0f);
                        x = this.colX36 - this.dataPaint.measureText(AppState.formatGlucoseValue(cell.getSize())) - this.cellPadding;
                        centerY = centerTextY(this.top + this.cellHeight * (float) (j + 2), this.cellHeight, this.dataPaint.getFontMetrics());
                        if (blnGraphLine)
                        {
                            y = this.top + this.cellHeight * (float) (j + 1);
                            if (cell.getSize() > glu_upper_line)
                            {
                                canvas.drawRect(this.colX31, y, this.colX31 + shokuzen_width, y + this.cellHeight, shokuzen_upper_fill);
                            }
                            else if (cell.getSize() < glu_lower_line)
                            {
                                canvas.drawRect(this.colX31, y, this.colX31 + shokuzen_width, y + this.cellHeight, shokuzen_lower_fill);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(cell.getSize()), x, centerY, this.dataPaint);
                    }
                }
                for (j2 = 0; j2 < this.model.getWeeks().get(i).getCells(6).size(); ++j2)
                {
                    new DayCell();
                    DayCell cell = this.model.getWeeks().get(i).getCell(6, j2);
                    if (this.isInMonth(cell.getIndex()))
                    {
                        j = (int) (cell.getIndex() % 40.0f);
                        x = this.colX41 - this.dataPaint.measureText(AppState.formatGlucoseValue(cell.getSize())) - this.cellPadding;
                        centerY = centerTextY(this.top + this.cellHeight * (float) (j + 2), this.cellHeight, this.dataPaint.getFontMetrics());
                        if (blnGraphLine)
                        {
                            y = this.top + this.cellHeight * (float) (j + 1);
                            if (cell.getSize() > glu_upper_line)
                            {
                                canvas.drawRect(this.colX36, y, this.colX36 + shokuzen_width, y + this.cellHeight, shokuzen_upper_fill);
                            }
                            else if (cell.getSize() < glu_lower_line)
                            {
                                canvas.drawRect(this.colX36, y, this.colX36 + shokuzen_width, y + this.cellHeight, shokuzen_lower_fill);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(cell.getSize()), x, centerY, this.dataPaint);
                    }
                }
                // Lists 7 and 8 use the 6%-wide columns ending at colX47 and colX53, and their
                // fills cover the whole column between rules.
                for (j2 = 0; j2 < this.model.getWeeks().get(i).getCells(7).size(); ++j2)
                {
                    new DayCell();
                    DayCell cell = this.model.getWeeks().get(i).getCell(7, j2);
                    if (this.isInMonth(cell.getIndex()))
                    {
                        j = (int) (cell.getIndex() % 40.0f);
                        // When getDayValue() is 1 the number ends 1% further left, at colX46, and
                        // the mark icon fills the gap before colX47: 0.4*cellHeight wide and
                        // 0.8*cellHeight tall, ending 0.1*cellHeight above the row bottom.
                        if (cell.getDayValue() == 1)
                        {
                            x = this.colX46 - this.dataPaint.measureText(AppState.formatGlucoseValue(cell.getSize())) - this.cellPadding;
                            canvas.drawBitmap(bmp_db, rect2, new RectF(this.colX47 - 0.5f * this.cellHeight,
                                    this.top + this.cellHeight * (float) (2 + j) - 0.9f * this.cellHeight,
                                    this.colX47 - this.cellHeight * 0.1f,
                                    this.top + this.cellHeight * (float) (2 + j) - 0.1f * this.cellHeight), null);
                        }
                        else
                        {
                            x = this.colX47 - this.dataPaint.measureText(AppState.formatGlucoseValue(cell.getSize())) - this.cellPadding;
                        }
                        centerY = centerTextY(this.top + this.cellHeight * (float) (j + 2), this.cellHeight, this.dataPaint.getFontMetrics());
                        if (blnGraphLine)
                        {
                            y = this.top + this.cellHeight * (float) (j + 1);
                            if (cell.getSize() > glu_upper_line)
                            {
                                canvas.drawRect(this.colX41, y, this.colX47, y + this.cellHeight, shokuzen_upper_fill);
                            }
                            else if (cell.getSize() < glu_lower_line)
                            {
                                canvas.drawRect(this.colX41, y, this.colX47, y + this.cellHeight, shokuzen_lower_fill);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(cell.getSize()), x, centerY, this.dataPaint);
                    }
                }
                // Same layout as list 7 shifted one column: the value ends at colX52 when
                // getDayValue() is 1, otherwise at colX53.
                for (j2 = 0; j2 < this.model.getWeeks().get(i).getCells(8).size(); ++j2)
                {
                    new DayCell();
                    DayCell cell = this.model.getWeeks().get(i).getCell(8, j2);
                    if (this.isInMonth(cell.getIndex()))
                    {
                        j = (int) (cell.getIndex() % 40.0f);
                        if (cell.getDayValue() == 1)
                        {
                            x = this.colX52 - this.dataPaint.measureText(AppState.formatGlucoseValue(cell.getSize())) - this.cellPadding;
                            canvas.drawBitmap(bmp_db, rect2, new RectF(this.colX53 - this.cellHeight * 0.5f,
                                    this.top + this.cellHeight * (float) (2 + j) - 0.9f * this.cellHeight,
                                    this.colX53 - this.cellHeight * 0.1f,
                                    this.top + this.cellHeight * (float) (2 + j) - 0.1f * this.cellHeight), null);
                        }
                        else
                        {
                            x = this.colX53 - this.dataPaint.measureText(AppState.formatGlucoseValue(cell.getSize())) - this.cellPadding;
                        }
                        centerY = centerTextY(this.top + this.cellHeight * (float) (j + 2), this.cellHeight, this.dataPaint.getFontMetrics());
                        if (blnGraphLine)
                        {
                            y = this.top + this.cellHeight * (float) (j + 1);
                            if (cell.getSize() > glu_upper_line)
                            {
                                canvas.drawRect(this.colX47, y, this.colX53, y + this.cellHeight, shokuzen_upper_fill);
                            }
                            else if (cell.getSize() < glu_lower_line)
                            {
                                canvas.drawRect(this.colX47, y, this.colX53, y + this.cellHeight, shokuzen_lower_fill);
                            }
                        }
                        canvas.drawText(AppState.formatGlucoseValue(cell.getSize()), x, centerY, this.dataPaint);
                    }
                }
            }
            bmp_db.recycle();
            // Memo lines are placed by their getCharOffset, mapped to page and row the same way as
            // cells, and all start at colX56.
            metrics = this.memoPaint.getFontMetrics();
            x = this.colX56;
            for (i = 0; i < this.model.getWeeks().size(); ++i) {
                for (int j2 = 0; j2 < this.model.getWeeks().get(i).getLines().size(); ++j2) {
                    TextLine memoline = this.model.getWeeks().get(i).getLine(j2);
                    if (this.isInMonth(memoline.getCharOffset())) {
                        j = (int) (memoline.getCharOffset() % 40.0f);
                        // rowTextY receives the row's bottom edge, the row height, the memo font
                        // metrics, 2 and the 1-based line index getLineIndex() + 1.
                        centerY = rowTextY(this.top + this.cellHeight * (float) (j + 1) + this.cellHeight, this.cellHeight, metrics, 2, memoline.getLineIndex() + 1);
                        canvas.drawText(memoline.getText(), x, centerY, this.memoPaint);
                    }
                }
            }
            // The frame and vertical rules are drawn again after the fills so the coloured
            // rectangles do not cover them.
            canvas.drawRoundRect(new RectF(this.left, this.top, this.right, this.gridBottom), 0.0f, 0.0f, this.blackLinePaint);
            Canvas canvas2 = canvas;
            canvas2.drawLine(this.colX11, this.top, this.colX11, this.gridBottom, this.blackLinePaint);
            canvas2.drawLine(this.colX16, this.top, this.colX16, this.gridBottom, this.blackLinePaint);
            canvas2.drawLine(this.colX21, this.top, this.colX21, this.gridBottom, this.blackLinePaint);
            canvas2.drawLine(this.colX26, this.top, this.colX26, this.gridBottom, this.blackLinePaint);
            canvas2.drawLine(this.colX31, this.top, this.colX31, this.gridBottom, this.blackLinePaint);
            canvas2.drawLine(this.colX36, this.top, this.colX36, this.gridBottom, this.blackLinePaint);
            canvas2.drawLine(this.colX41, this.top, this.colX41, this.gridBottom, this.blackLinePaint);
            canvas2.drawLine(this.colX47, this.top, this.colX47, this.gridBottom, this.blackLinePaint);
            canvas2.drawLine(this.colX53, this.top, this.colX53, this.gridBottom, this.blackLinePaint);
            canvas2.drawLine(this.colXEnd, this.top, this.colXEnd, this.gridBottom, this.blackLinePaint);
            // Rule under the header row.
            canvas2.drawLine(this.left, this.top + this.cellHeight, this.right, this.top + this.cellHeight, this.blackLinePaint);
            // A horizontal rule is drawn only above rows where an entry starts on this page, so
            // the several lines of one day stay inside one block; an entry carried over from the
            // previous page gets no rule of its own, the header rule serving as its top.
            for (i = 0; i < this.model.getWeeks().size(); ++i) {
                if (this.isInMonth(this.model.getWeeks().get(i).getOffset())) {
                    j = (int) (this.model.getWeeks().get(i).getOffset() % 40.0f);
                    float f = this.top + this.cellHeight * (float) (j + 1);
                    canvas2.drawLine(this.left, f, this.right, f, this.blackLinePaint);
                }
            }
        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * Recomputes the grid frame, header anchors and column positions from the bitmap size after
     * allocation; gridBottom, the note and footer positions and the table are left to layoutRows.
     * Exceptions are ignored.
     */
    private void initSizes()
    {
        try
        {
            this.top = (float)this.bitmapHeight * 0.1f;
            this.bottom = (float)this.bitmapHeight * 0.93f;
            this.left = (float)this.bitmapWidth * 0.05f;
            this.right = (float)this.bitmapWidth * 0.95f;
            this.headerX = this.left;
            this.headerY = (float)this.bitmapHeight * 0.06f;
            this.dateRight = this.right;
            this.dateY = (float)this.bitmapHeight * 0.07f;
            this.weekRight = this.right;
            this.weekY = (float)this.bitmapHeight * 0.99f;
            this.gridWidth = this.right - this.left;
            this.gridHeight = this.bottom - this.top;
            // 41 rows: one header and 40 lines, the page size that isInMonth and the % 40 row
            // mapping assume.
            this.cellHeight = this.gridHeight / 41.0f;
            this.cellPadding = this.gridWidth * 0.01f;

            this.colX08 = this.left + this.gridWidth * 0.08f;
            this.colX11 = this.left + this.gridWidth * 0.11f;
            this.colX16 = this.left + this.gridWidth * 0.16f;
            this.colX21 = this.left + this.gridWidth * 0.21f;
            this.colX26 = this.left + this.gridWidth * 0.26f;
            this.colX31 = this.left + this.gridWidth * 0.31f;
            this.colX36 = this.left + this.gridWidth * 0.36f;
            this.colX41 = this.left + this.gridWidth * 0.41f;
            this.colX46 = this.left + this.gridWidth * 0.46f;
            this.colX47 = this.left + this.gridWidth * 0.47f;
            this.colX52 = this.left + this.gridWidth * 0.52f;
            this.colX53 = this.left + this.gridWidth * 0.53f;
            this.colX56 = this.left + this.gridWidth * 0.56f;
            this.colX99 = this.left + this.gridWidth * 0.99f;
            this.colXEnd = this.left + this.gridWidth;

            this.colWidth0 = this.colX11 - this.left;
            this.colWidth1 = this.colX16 - this.colX11;
            this.colWidth2 = this.colX21 - this.colX16;
            this.colWidth3 = this.colX26 - this.colX21;
            this.colWidth4 = this.colX31 - this.colX26;
            this.colWidth5 = this.colX36 - this.colX31;
            this.colWidth6 = this.colX41 - this.colX36;
            this.colWidth7 = this.colX47 - this.colX41;
            this.colWidth8 = this.colX53 - this.colX47;
            this.colWidth9 = this.colXEnd - this.colX53;
        }
        catch (Exception exc)
        {
        }
    }

    /**
     * Places this page's grid bottom, summary table, note, footer and legend from the model's
     * total line count; it uses cellHeight from initSizes, so it must run after reload.
     */
    private void layoutRows()
    {
        try
        {
            // Pages before the last one keep the full grid height. Example with 95 lines: pages 1
            // and 2 are full because 95 > 40 and 95 > 80.
            if ((float)this.model.getTotalLines() > (float)(40 * this.currentRow))
            {
                this.gridBottom = this.bottom;
            }
            else
            {
                // On the last page the grid shrinks to the remaining lines: 95 % 40 = 15 gives
                // gridBottom = top + 16 * cellHeight. An exact multiple such as 80 counts as a
                // full 40, and so does 0.
                int offset = (float)this.model.getTotalLines() % 40.0f == 0.0f ? 40 : (int)((float)this.model.getTotalLines() % 40.0f);
                this.gridBottom = this.top + (float)(offset + 1) * this.cellHeight;
            }
            // needsExtraPage puts the table at the grid top; otherwise it starts one empty row
            // below the shortened grid, e.g. with 15 lines at top + 17 * cellHeight.
            if (this.model.needsExtraPage())
            {
                this.rowTop = this.top;
            }
            else
            {
                this.rowTop = this.top + (2.0f + (float)this.model.getTotalLines() % 40.0f) * this.cellHeight;
            }
            // The table is 16% of the bitmap height tall, split into seven rows below.
            this.rowBottom = this.rowTop + (float)this.bitmapHeight * 0.16f;
            // The note and footer follow the summary table on the last page, otherwise the grid
            float noteBase;
            if (this.currentRow == this.model.getPageCount())
            {
                this.noteX = this.left;
                noteBase = this.rowBottom;
                this.noteY = noteBase + (float)this.bitmapHeight * 0.02f;
            }
            else
            {
                this.noteX = this.left;
                noteBase = this.gridBottom;
                this.noteY = noteBase + (float)this.bitmapHeight * 0.02f;
            }
            this.footerX = this.left;
            // The footer sits 3.5% of the height below the same base as the note, which itself is
            // 2% below it.
            this.footerY = noteBase + (float)this.bitmapHeight * 0.035f;
            this.legendX = this.left;
            // On wide screens the legend shares the footer's line; otherwise it sits 1% of the
            // height lower.
            this.legendY = FeatureFlags.isWideScreen() ? this.footerY : this.footerY + (float)this.bitmapHeight * 0.01f;
            this.tableLeft = (float)this.bitmapWidth * 0.05f;
            this.tableRight = (float)this.bitmapWidth * 0.95f;
            this.tableWidth = this.tableRight - this.tableLeft;
            this.tableHeight = this.rowBottom - this.rowTop;
            this.rowHeight = this.tableHeight / 7.0f;
            this.tablePadding = this.tableWidth * 0.01f;

            this.tableCol09 = this.tableLeft + this.tableWidth * 0.09f;
            this.tableCol17 = this.tableLeft + this.tableWidth * 0.17f;
            this.tableCol25 = this.tableLeft + this.tableWidth * 0.25f;
            this.tableCol33 = this.tableLeft + this.tableWidth * 0.33f;
            this.tableCol41 = this.tableLeft + this.tableWidth * 0.41f;
            this.tableCol49 = this.tableLeft + this.tableWidth * 0.49f;
            this.tableCol57 = this.tableLeft + this.tableWidth * 0.57f;
            this.tableCol65 = this.tableLeft + this.tableWidth * 0.65f;
            this.tableCol73 = this.tableLeft + this.tableWidth * 0.73f;
            this.tableCol82 = this.tableLeft + this.tableWidth * 0.82f;
            this.tableCol91 = this.tableLeft + this.tableWidth * 0.91f;
            this.tableCol100 = this.tableLeft + this.tableWidth * 1.0f;
            this.tableColEnd = this.tableLeft + this.tableWidth;

            // Rebuilt from the current table columns for drawValueRows.
            this.tableColumnX = new float[]
                    {
                            this.tableCol17, this.tableCol25, this.tableCol33,
                            this.tableCol41, this.tableCol49, this.tableCol57,
                            this.tableCol65, this.tableCol73, this.tableCol82,
                            this.tableCol91, this.tableCol100
                    };
            this.tableCellWidth0 = this.tableCol09 - this.tableLeft;
            this.tableCellWidth1 = this.tableCol17 - this.tableCol09;
            this.tableCellWidth2 = this.tableCol25 - this.tableCol17;
            this.tableCellWidth3 = this.tableCol33 - this.tableCol25;
            this.tableCellWidth4 = this.tableCol41 - this.tableCol33;
            this.tableCellWidth5 = this.tableCol49 - this.tableCol41;
            this.tableCellWidth6 = this.tableCol57 - this.tableCol49;
            this.tableCellWidth7 = this.tableCol65 - this.tableCol57;
            this.tableCellWidth8 = this.tableCol73 - this.tableCol65;
            this.tableCellWidth9 = this.tableCol82 - this.tableCol73;
            this.tableCellWidth10 = this.tableCol91 - this.tableCol82;
            this.tableCellWidth11 = this.tableCol100 - this.tableCol91;
        }
        catch (Exception exc)
        {
        }
    }

    // Whether a line index falls on the current page (40 lines per page)
    private boolean isInMonth(int rowIdx)
    {
        // Example: page 2 accepts indices 40 through 79; 80 belongs to page 3.
        return (float)((this.currentRow - 1) * 40) <= (float)rowIdx
            && (float)(this.currentRow * 40) > (float)rowIdx;
    }

    /**
     * Extends the inherited allocation: once the bitmap exists it stores the preferences,
     * recomputes sizes and creates the paints, all scaled by the inherited scale. reload calls it
     * before model.drawAll, which needs memoPaint and the memo column bounds. Exceptions are
     * ignored.
     */
    @Override
    protected void allocateBitmap()
    {
        try
        {
            super.allocateBitmap();
            // prefs is static, so each allocation replaces the handle shared by all instances.
            prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            // Runs after super.allocateBitmap so positions follow the allocated bitmap's size.
            this.initSizes();
            this.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.titlePaint.setColor(Color.BLACK);
            this.titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.titlePaint.setAntiAlias(true);
            // Text sizes are multiples of scale: 10 for the note, 8 for the footer, 10 for
            // headers, 6 for memos and 8 for labels.
            this.titlePaint.setTextSize((float) (10 * this.scale));
            this.footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.footerPaint.setColor(Color.BLACK);
            this.footerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.footerPaint.setAntiAlias(true);
            this.footerPaint.setTextSize((float) (8 * this.scale));
            this.valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.valuePaint.setColor(Color.BLACK);
            this.valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.valuePaint.setAntiAlias(true);
            // Day labels are larger on wide screens, 12 against 9 times scale.
            if (FeatureFlags.isWideScreen())
            {
                this.valuePaint.setTextSize((float) (12 * this.scale));
            }
            else
            {
                this.valuePaint.setTextSize((float) (9 * this.scale));
            }
            this.headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.headerPaint.setColor(Color.BLACK);
            this.headerPaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.headerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.headerPaint.setAntiAlias(true);
            this.headerPaint.setTextSize((float) (10 * this.scale));
            this.memoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.memoPaint.setColor(Color.BLACK);
            this.memoPaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.memoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.memoPaint.setAntiAlias(true);
            this.memoPaint.setTextSize((float) (6 * this.scale));
            this.dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.dataPaint.setColor(Color.BLACK);
            this.dataPaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.dataPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.dataPaint.setAntiAlias(true);
            // Glucose numbers use 10 times scale when getGlucoseUnitKbn() is 0, otherwise 9.
            if (AppState.getGlucoseUnitKbn() == 0)
            {
                this.dataPaint.setTextSize((float) (10 * this.scale));
            }
            else
            {
                this.dataPaint.setTextSize((float) (9 * this.scale));
            }
            this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.labelPaint.setColor(Color.BLACK);
            this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.labelPaint.setAntiAlias(true);
            this.labelPaint.setTextSize((float) (8 * this.scale));
        }
        catch (Exception exc)
        {
        }
    }

    /**
     * Renders the page chosen by currentRow; reload runs first each time, so every page reads the
     * data again and rebuilds the model.
     */
    public void drawGraph(boolean drawAll)
    {
        try
        {
            this.reload(drawAll);
            this.layoutRows();
            this.drawHeader();
            // The grid is drawn on every page except a last page for which needsExtraPage is true,
            // which then holds only the header and the summary table.
            if (this.currentRow != this.model.getPageCount() || !this.model.needsExtraPage())
            {
                this.drawWeekdayLabels();
            }
            // The summary table, labels and then values, appears only on the last page.
            if (this.currentRow == this.model.getPageCount())
            {
                this.drawSlotLabels();
            }
            if (this.currentRow != this.model.getPageCount() || !this.model.needsExtraPage())
            {
                this.drawDayCells();
            }
            if (this.currentRow == this.model.getPageCount())
            {
                this.drawValueRows();
            }
        }
        catch (Exception exc)
        {
        }
    }

    /**
     * Rebuilds all state for year and month in a fixed order: a new model and buckets so nothing
     * from an earlier call remains, the loaders that fill them, then allocateBitmap, whose
     * memoPaint and column positions the model needs, then the layout that assigns line offsets.
     */
    public void reload(boolean drawAll)
    {
        this.model = new MonthModel(this.year, this.month);
        this.cellValues = new ValueBuckets();
        this.loadMeasurements();
        this.loadDayRecords(drawAll);
        this.allocateBitmap();
        // The memo column width colX99 - colX56 is 43% of the grid width.
        this.model.drawAll(this.memoPaint, this.colX99 - this.colX56);
        // Layout must follow drawAll, because it runs on the memo lines and sizes that drawAll has
        // just received.
        this.model.layout();
    }

    public MonthModel getModel()
    {
        // Null until the first reload; after drawGraph callers can read values such as the page
        // count from it.
        return this.model;
    }

    public void setMonth(int month)
    {
        // Setters only store the value; nothing changes on the bitmap until drawGraph or reload
        // runs.
        this.month = month;
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    public void setCurrentRow(int currentRow)
    {
        // 1-based page number; set it before drawGraph for each page to be rendered.
        this.currentRow = currentRow;
    }
}
