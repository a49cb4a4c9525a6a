/*
 * Renders one month of diabetes-log data into the inherited bitmap as a table with 31 day rows, a
 * 24-hour time axis and a memo column on the right. Callers set the year and the 1-based month,
 * then call drawChart. drawChart runs allocateBitmap, which recomputes the layout fields and
 * creates the paints, and then runs the draw steps in a fixed order so that later layers paint
 * over earlier ones. Every step shares the layout fields and timeToX, which maps an hour and
 * minute to an x position. Each step opens its own Canvas on getBitmap(), loads the set month's
 * records and swallows any exception, so a failing step leaves the others running.
 */
package app.glucose2;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.db.BolusRecord;
import app.db.EventRecord;
import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import app.db.MealRecord;
import app.db.MedicineCheckDosing;
import app.db.SmbgMemo;
import app.db.SmbgRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEventLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;

/**
 * Uses bitmapWidth, bitmapHeight, scale, context, the shared text and line paints and the helpers
 * drawTriangle, rowTextY and centerTextY, none of which are declared here, so they come from
 * ChartBase or its ancestors.
 */
public class MonthlyChartView extends ChartBase {
    /**
     * Holds a 1-based month from 1 to 12. Each Calendar.set call subtracts 1, while record loaders
     * and the yyyyMM key receive the value unchanged.
     */
    private int month;
    private int year;

    /**
     * The float fields below are pixel positions in the bitmap, derived from bitmapWidth and
     * bitmapHeight. Both the constructor and updateLayout compute them with identical formulas, so
     * a change to one copy must be made in the other.
     */
    private float leftX;
    private float rightX;
    private float bottomY;
    private float chartWidth;
    private float timeAxisEndX;
    private float iconSpacing;
    private float footerDateY;
    private float legendRightX;
    /**
     * Baseline of the created-date line at 0.09 of the height, just above the grid top at 0.1.
     */
    private float todayY;
    private float halfRowHeight;
    private float headerLeftX;
    /**
     * Shared by all day labels. drawHeader recolours it per weekday and resets it to black
     * afterwards.
     */
    private Paint dayLabelPaint;
    /**
     * Draws the dashed hour lines. It is created in allocateBitmap, so it is null until that
     * method has run.
     */
    private DashedLine dashPathEffect;
    /**
     * Top of the legend, at 0.93 of the height, just below the grid bottom at 0.925.
     */
    private float headerY;
    private float topY;
    /**
     * Grid height, which is split evenly into 31 rows.
     */
    private float gridHeight;
    private Paint separatorPaint;
    private Paint dataTextPaint;
    private Paint gridLinePaint;
    private float footerDateX;
    private float noticeY;
    private Paint memoPaint;
    /**
     * One 31st of gridHeight. Day d covers topY + (d - 1) * rowHeight to topY + d * rowHeight, and
     * most icon and mark sizes are fractions of this value.
     */
    private float rowHeight;
    private float memoEndX;
    /**
     * Pixel width of one hour on the axis: (timeAxisEndX - timeAxisLineX) / 24.
     */
    private float hourWidth;
    private float weekdayLabelX;
    private float noticeX;
    /**
     * x of hour 0 on the time axis. Hour 24 lands exactly on timeAxisEndX.
     */
    private float timeAxisLineX;
    private Paint hourLabelPaint;
    /**
     * Left edge of the memo column. drawMemos wraps memo text to the width memoEndX - memoX.
     */
    private float memoX;
    private Paint framePaint;

    public MonthlyChartView(Context c) {
        super();
        // Worked example for a 1000 by 1000 bitmap: topY 100, bottomY 925, rowHeight 825 / 31 ≈
        // 26.61, leftX 50, rightX 950, chartWidth 900, timeAxisLineX 158, timeAxisEndX 725,
        // hourWidth 567 / 24 = 23.625, memo column 734 to 941.
        topY = bitmapHeight * 0.1f;
        bottomY = bitmapHeight * 0.925f;
        leftX = bitmapWidth * 0.05f;
        rightX = bitmapWidth * 0.95f;
        chartWidth = rightX - leftX;
        gridHeight = bottomY - topY;
        rowHeight = gridHeight / Float.valueOf(31.0f);
        halfRowHeight = rowHeight / Float.valueOf(2.0f);
        // Right edge used by Japanese-locale day labels, which are right-aligned to it.
        weekdayLabelX = leftX + chartWidth * 0.08f;
        timeAxisLineX = leftX + 0.12f * chartWidth;
        timeAxisEndX = leftX + chartWidth * 0.75f;
        hourWidth = (timeAxisEndX - timeAxisLineX) / Float.valueOf(24.0f);
        // The memo column starts just after the axis end at 0.75 of the chart width, leaving a gap
        // of 0.01 of the width.
        memoX = leftX + chartWidth * 0.76f;
        memoEndX = leftX + chartWidth * 0.99f;
        headerLeftX = leftX;
        headerY = bitmapHeight * 0.93f;
        iconSpacing = chartWidth * 0.1f;
        footerDateX = rightX;
        footerDateY = bitmapHeight * 0.03f;
        noticeX = rightX;
        noticeY = bitmapHeight * 0.96f;
        legendRightX = rightX;
        todayY = bitmapHeight * 0.09f;
        // Every resource lookup and the CalendarEventLoader go through this context.
        this.context = c;
    }

    /**
     * Draws two layers per day. The first is green bars over runs of positive values in a
     * BolusRecord day profile, each labelled with the run's sum divided by 60. The second is red
     * triangles with labels for each BolusRecord whose normal value is positive. Both layers sit
     * in the lower band of the row, from 0.85 of the row height down to the row's bottom line.
     */
    private void drawAverageBars() {
        try {
            Canvas canvas = new Canvas(getBitmap());
            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.BLACK);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setAntiAlias(true);
            linePaint.setTextSize(scale * 6);
            Paint bolusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bolusPaint.setColor(Color.RED);
            bolusPaint.setStyle(Paint.Style.FILL);
            Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            barPaint.setColor(Color.GREEN);
            barPaint.setStyle(Paint.Style.FILL);
            Calendar calendar = Calendar.getInstance();
            // month is 1-based while Calendar months are 0-based. The loop ends at DAY_OF_MONTH's
            // actual maximum, so it covers only the month's real days.
            calendar.set(year, month - 1, 1);
            int endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // total and the start time are declared outside the day loop. Opening a bar resets
            // total, and closing a bar resets the start time.
            double total = 0.0;
            int startHour = 0;
            int startMinute = 0;
            for (int day = 1; day <= endDay; day++) {
                // The loader result replaces this list, so the empty list made here is not read.
                ArrayList<Double> profile = new ArrayList<>();
                profile.clear();
                BolusRecord bolusRecord = new BolusRecord();
                bolusRecord.setYear(this.year);
                bolusRecord.setMonth(this.month);
                bolusRecord.setDay(day);
                profile = bolusRecord.getDayProfileWithPrevious();
                // 1 while a bar is open, 0 otherwise
                int inBar = 0;
                // Each profile index is read as a minute of the day, so index 450 maps to hour 7
                // and minute 30. A bar opens at the first positive value while no bar is open.
                for (int minute = 0; minute < profile.size(); minute++) {
                    if (profile.get(minute).doubleValue() > 0.0 && inBar == 0) {
                        startHour = (int) Math.floor(minute / 60.0f);
                        startMinute = minute % 60;
                        // A new bar's total starts from its opening value, discarding whatever was
                        // added while no bar was open.
                        total = profile.get(minute).doubleValue() + 0.0;
                        inBar = 1;
                    } else {
                        // Every value reaching this branch is added, including the non-positive
                        // value that closes a bar.
                        total += profile.get(minute).doubleValue();
                        // the bar closes at the first non-positive value or at the last minute of the day
                        if ((!(profile.get(minute).doubleValue() <= 0.0) || inBar != 1)
                                && (!(profile.get(minute).doubleValue() > 0.0) || inBar != 1
                                || minute != profile.size() - 1)) {
                            continue;
                        }
                        // The end time is the minute of the closing sample. Positive values at
                        // indexes 420 to 479 followed by 0 at 480 give a bar from 7:00 to 8:00.
                        int endHour = (int) Math.floor(minute / 60.0f);
                        int endMinute = minute % 60;
                        float left = timeToX(startHour, startMinute);
                        // top is the row's bottom line and bottom is 0.85 of the way down the row.
                        // For day 3 with rowHeight 26.61 and topY 100, these are about 179.84 and
                        // 175.85.
                        float top = rowHeight * day + topY;
                        float right = timeToX(endHour, endMinute);
                        float bottom = (day - 1) * rowHeight + topY + rowHeight * 0.85f;
                        RectF barRect = new RectF(left, top, right, bottom);
                        canvas.drawRoundRect(barRect, 0.0f, 0.0f, barPaint);
                        canvas.drawRoundRect(barRect, 0.0f, 0.0f, linePaint);
                        // The label is the run's sum over 60. Sixty values of 0.5 plus a closing 0
                        // give a total of 30, shown as "0.50". String.format uses the default
                        // locale, so the decimal separator can differ.
                        String text = String.format("%.2f", Double.valueOf(total / 60.0));
                        // Centred horizontally between the bar ends, with the baseline a hundredth
                        // of a row above the bar's lower y.
                        canvas.drawText(text, (left + right) / 2.0f - linePaint.measureText(text) / 2.0f,
                                bottom - rowHeight * 0.01f, linePaint);
                        // Clearing inBar lets the next positive value open a new bar on the same
                        // day.
                        startHour = 0;
                        startMinute = 0;
                        inBar = 0;
                    }
                }
            }
            linePaint.getFontMetrics();
            Calendar bolusCalendar = Calendar.getInstance();
            bolusCalendar.set(year, month - 1, 1);
            int bolusEndDay = bolusCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Second pass. It reloads the month's length and draws bolus triangles over the bars
            // already drawn.
            for (int day = 1; day <= bolusEndDay; day++) {
                BolusRecord bolusRecord = new BolusRecord();
                bolusRecord.setYear(this.year);
                bolusRecord.setMonth(this.month);
                bolusRecord.setDay(day);
                ArrayList<BolusRecord> bolusList = new ArrayList<>();
                bolusList.clear();
                // A false result from loadDayRecords skips the day without drawing.
                if (bolusRecord.loadDayRecords(bolusList)) {
                    for (int i = 0; i < bolusList.size(); i++) {
                        // Only records with a positive normal value are drawn.
                        if (!(bolusList.get(i).getNormalValue() <= 0.0)) {
                            float x = timeToX(bolusList.get(i).getMeasHour(), bolusList.get(i).getMeasMinute());
                            // The row is taken from the record's own getDay, not from the loop's
                            // day.
                            float rowTop = rowHeight * (bolusList.get(i).getDay() - 1) + topY;
                            float apexY = rowTop + rowHeight * 0.85f;
                            // The triangle has its apex at 0.85 of the row, and its base lies on
                            // the row's bottom line, 0.15 row wide and centred on the time. With
                            // rowHeight 26.61 the base is about 3.99 px wide.
                            float baseLeftX = x - rowHeight * 0.15f / 2.0f;
                            float baseLeftY = rowHeight * bolusList.get(i).getDay() + topY;
                            float baseRightX = x + 0.15f * rowHeight / 2.0f;
                            float baseRightY = rowHeight * bolusList.get(i).getDay() + topY;
                            drawTriangle(canvas, x, apexY, baseLeftX, baseLeftY, baseRightX, baseRightY, bolusPaint);
                            // Drawn a second time with the stroke paint to outline the red fill in
                            // black.
                            drawTriangle(canvas, x, apexY, baseLeftX, baseLeftY, baseRightX, baseRightY, linePaint);
                            // The value is written with two decimals, centred on the apex and just
                            // above it.
                            String text = String.format("%.2f", Double.valueOf(bolusList.get(i).getNormalValue()));
                            canvas.drawText(text, x - linePaint.measureText(text) / 2.0f,
                                    apexY - rowHeight * 0.01f, linePaint);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws an icon for each EventRecord returned by loadListByDayAndMemoFlg with the flag true.
     * The bitmap is chosen by getEventKbn.
     */
    private void drawEventIcons() {
        try {
            Canvas canvas = new Canvas(getBitmap());
            EventRecord eventRecord = new EventRecord();
            eventRecord.setYear(this.year);
            eventRecord.setMonth(this.month);
            eventRecord.setEventKbn(7);
            ArrayList<EventRecord> eventList = new ArrayList<>();
            eventList.clear();
            if (eventRecord.loadListByDayAndMemoFlg(eventList, true)) {
                for (int i = 0; i < eventList.size(); i++) {
                    // The icon top sits a hundredth of a row below the top of the record's day
                    // row.
                    float top = rowHeight * (eventList.get(i).getDay() - 1) + topY + rowHeight * 0.01f;
                    Resources resources;
                    int iconId;
                    switch (eventList.get(i).getEventKbn()) {
                        case 2: {
                            resources = context.getResources();
                            iconId = DrawableIds.iconEvent2;
                            break;
                        }
                        case 3: {
                            resources = context.getResources();
                            iconId = DrawableIds.iconEvent3;
                            break;
                        }
                        case 4: {
                            resources = context.getResources();
                            iconId = DrawableIds.iconEvent4;
                            break;
                        }
                        case 5: {
                            resources = context.getResources();
                            iconId = DrawableIds.iconEvent5;
                            break;
                        }
                        case 6: {
                            resources = context.getResources();
                            iconId = DrawableIds.iconEvent6;
                            break;
                        }
                        case 7: {
                            resources = context.getResources();
                            iconId = DrawableIds.iconEvent7;
                            break;
                        }
                        case 10: {
                            resources = context.getResources();
                            iconId = DrawableIds.iconEvent10;
                            break;
                        }
                        case 101: {
                            resources = context.getResources();
                            iconId = DrawableIds.iconEvent101;
                            break;
                        }
                        case 102: {
                            resources = context.getResources();
                            iconId = DrawableIds.iconEvent102;
                            break;
                        }
                        // Kinds other than 2 to 7, 10, 101 and 102 draw nothing. continue skips
                        // both the decode and the draw.
                        default: {
                            continue;
                        }
                    }
                    // Decoded for each record and recycled right after drawing, so one icon bitmap
                    // is held at a time.
                    Bitmap bitmap = BitmapFactory.decodeResource(resources, iconId);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Shifting left by 0.32 row centres the 0.64-row-wide icon on the event time.
                    // The height is 1.2 times the width, so with rowHeight 26.61 the icon is about
                    // 17.03 by 20.44 px.
                    float left = timeToX(eventList.get(i).getHour(), eventList.get(i).getMinute())
                            - rowHeight * 0.32f;
                    canvas.drawBitmap(bitmap, srcRect,
                            new RectF(left, top, rowHeight * 0.64f + left, rowHeight * 0.64f * 1.2f + top), null);
                    bitmap.recycle();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the same event list as drawEventIcons but draws marks in a fixed column just left of
     * the time axis, whatever the event time. The three bitmaps are decoded once, shared by pairs
     * of kinds and recycled after the loop.
     */
    private void drawMarkIcons() {
        try {
            Canvas canvas = new Canvas(getBitmap());
            Bitmap mark8Bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconMark8);
            Rect mark8Rect = new Rect(0, 0, mark8Bitmap.getWidth(), mark8Bitmap.getHeight());
            Bitmap mark9Bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconMark9);
            Rect mark9Rect = new Rect(0, 0, mark9Bitmap.getWidth(), mark9Bitmap.getHeight());
            Bitmap mark17Bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconMark17);
            Rect mark17Rect = new Rect(0, 0, mark17Bitmap.getWidth(), mark17Bitmap.getHeight());

            EventRecord eventRecord = new EventRecord();
            eventRecord.setYear(this.year);
            eventRecord.setMonth(this.month);
            ArrayList<EventRecord> eventList = new ArrayList<>();
            eventList.clear();
            if (eventRecord.loadListByDayAndMemoFlg(eventList, true)) {
                for (int i = 0; i < eventList.size(); i++) {
                    // The mark top sits 0.18 row below the top of the record's day row.
                    float top = rowHeight * (eventList.get(i).getDay() - 1) + topY + rowHeight * 0.18f;
                    Bitmap bitmap;
                    Rect srcRect;
                    switch (eventList.get(i).getEventKbn()) {
                        case 8:
                        case 15: {
                            bitmap = mark8Bitmap;
                            srcRect = mark8Rect;
                            break;
                        }
                        case 9:
                        case 16: {
                            bitmap = mark9Bitmap;
                            srcRect = mark9Rect;
                            break;
                        }
                        case 17:
                        case 24: {
                            bitmap = mark17Bitmap;
                            srcRect = mark17Rect;
                            break;
                        }
                        // Kinds other than 8, 9, 15, 16, 17 and 24 get no mark.
                        default: {
                            continue;
                        }
                    }
                    // The mark spans axis - 0.74 row to axis - 0.10 row, ending a tenth of a row
                    // before the axis line. With the example layout that is about 138.31 to 155.34
                    // against an axis at 158.
                    float left = timeAxisLineX - rowHeight * 0.74f;
                    canvas.drawBitmap(bitmap, srcRect,
                            new RectF(left, top, rowHeight * 0.64f + left, rowHeight * 0.64f + top), null);
                }
            }
            mark8Bitmap.recycle();
            mark9Bitmap.recycle();
            mark17Bitmap.recycle();
        } catch (Exception ex) {
        }
    }

    /**
     * Draws each SMBG reading of the month as a small meal icon and its display text at the
     * reading time. Before-meal readings use the upper half of the day row and after-meal readings
     * the lower half.
     */
    private void drawNoteLabels() {
        try {
            Canvas canvas = new Canvas(getBitmap());
            Paint.FontMetrics fontMetrics = dataTextPaint.getFontMetrics();
            Bitmap[] sourceIcons = {
                    BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconBeforeMeal),
                    BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconAfterMeal)};
            Bitmap[] icons = new Bitmap[2];
            for (int i = 0; i < 2; i++) {
                Matrix matrix = new Matrix();
                // The scale factor rowHeight / (2 * height) makes each icon half a row tall while
                // keeping its aspect ratio. A 40-px icon with rowHeight 26.61 scales by about
                // 0.333, to about 13.3 px.
                matrix.postScale(rowHeight / (sourceIcons[i].getHeight() * 2),
                        rowHeight / (sourceIcons[i].getHeight() * 2));
                icons[i] = Bitmap.createBitmap(sourceIcons[i], 0, 0, sourceIcons[i].getWidth(),
                        sourceIcons[i].getHeight(), matrix, true);
            }
            // The originals are recycled once the scaled copies exist, and only the scaled copies
            // are used below.
            for (int i = 0; i < 2; i++) {
                if (sourceIcons[i] != null) {
                    sourceIcons[i].recycle();
                    sourceIcons[i] = null;
                }
            }
            SmbgRecord smbgRecord = new SmbgRecord();
            ArrayList<SmbgRecord> smbgList = new ArrayList<>();
            smbgList.clear();
            smbgRecord.setYear(this.year);
            smbgRecord.setMonth(this.month);
            // If loadRecordsOfMonth returns false, no readings are drawn.
            if (smbgRecord.loadRecordsOfMonth(smbgList)) {
                for (int i = 0; i < smbgList.size(); i++) {
                    String text = smbgList.get(i).getGlucoseDisplayText();
                    float iconX = timeToX(smbgList.get(i).getMeasHour(), smbgList.get(i).getMeasMinute());
                    // The text is centred on the midpoint of an icon placed at iconX, using the
                    // before-meal icon's width for both kinds.
                    float textX = icons[0].getWidth() / 2.0f + iconX - dataTextPaint.measureText(text) / 2.0f;
                    float textY;
                    float iconBaseY;
                    if (smbgList.get(i).getShokugo() == 0) {
                        float rowOffset = rowHeight * smbgList.get(i).getDay();
                        float baseline = rowTextY(topY + rowOffset, rowHeight, fontMetrics, 2, 1);
                        // The baseline from rowTextY is pushed down a further 0.05 row.
                        textY = baseline + 0.05f * rowHeight;
                        iconBaseY = rowHeight * smbgList.get(i).getDay() + topY - rowHeight * 0.5f;
                    } else {
                        float rowOffset = rowHeight * smbgList.get(i).getDay();
                        float baseline = rowTextY(topY + rowOffset, rowHeight, fontMetrics, 2, 2);
                        textY = baseline + 0.05f * rowHeight;
                        iconBaseY = rowHeight * smbgList.get(i).getDay() + topY;
                    }
                    if (smbgList.get(i).getShokugo() == 0) {
                        canvas.drawBitmap(icons[0], iconX, iconBaseY - rowHeight * 0.5f, null);
                    } else {
                        canvas.drawBitmap(icons[1], iconX, iconBaseY - rowHeight * 0.5f, null);
                    }
                    canvas.drawText(text, textX, textY, dataTextPaint);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the iconEvent2 bitmap for each MedicineCheckDosing record of the month, at its check
     * hour and minute, sized and positioned like the event icons.
     */
    private void drawPhotoIcons() {
        try {
            Canvas canvas = new Canvas(getBitmap());
            MedicineCheckDosing dosing = new MedicineCheckDosing();
            ArrayList<MedicineCheckDosing> dosingList = new ArrayList<>();
            dosingList.clear();
            // The key is the year padded to four digits followed by the month padded to two, so
            // month 3 contributes "03".
            String yearMonth = String.format("%04d%02d", Integer.valueOf(this.year), Integer.valueOf(this.month));
            if (dosing.loadByMonth(yearMonth, dosingList, true)) {
                for (int i = 0; i < dosingList.size(); i++) {
                    float top = rowHeight * (dosingList.get(i).getDay() - 1) + topY + rowHeight * 0.01f;

                    // Decoded for each record and recycled after drawing.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconEvent2);
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    float x = timeToX(dosingList.get(i).getCheckHour(), dosingList.get(i).getCheckMin()) - rowHeight * 0.32f;
                    RectF rectF = new RectF(x, top, rowHeight * 0.64f + x, rowHeight * 0.64f * 1.2f + top);
                    canvas.drawBitmap(bitmap, srcRect, rectF, null);

                    bitmap.recycle();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds one text per day from up to four sources, in this order: device calendar entries when
     * isPhotoIcon is true, SMBG memos, events with memo flag false, and dosing labels. It then
     * draws each text in the memo column on one or two lines. Items on the same day are joined
     * with ", ".
     */
    private void drawMemos(boolean isPhotoIcon) {
        // Truncated to whole pixels. With the example layout, 941 - 734 gives 207.
        int memoWidth = (int) (memoEndX - memoX);
        ArrayList<CalendarEntry> entries = new ArrayList<>();
        try {
            // 31 slots indexed by day - 1. They start empty, so the length check picks between the
            // first item and a ", "-joined one. All drawing comes after collection, so an
            // exception during collection, such as a day outside 1 to 31, leaves the memo column
            // blank.
            String[] memos = new String[31];
            for (int day = 0; day < 31; day++) {
                memos[day] = "";
            }

            Canvas canvas = new Canvas(getBitmap());
            Paint.FontMetrics fontMetrics = memoPaint.getFontMetrics();
            if (isPhotoIcon) {
                CalendarEventLoader loader = new CalendarEventLoader(context);

                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month - 1, 1);
                // Queries from day 1 to the month's last day. The trailing 2 is passed to the
                // loader as given.
                boolean res = loader.queryCalendarEvents(entries, year, month, 1,
                        year, month, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 2);
                if (res && entries.size() > 0) {
                    // Recurring entries are expanded before the formatting loop reads the list.
                    loader.expandRecurringEntries(entries);
                    for (int i = 0; i < entries.size(); i++) {
                        StringBuilder builder = new StringBuilder();
                        String entryText;
                        // All-day entries read as the localized all-day label, a space and the
                        // title.
                        if (entries.get(i).isAllDay() == true) {
                            builder.append(context.getResources().getString(StringIds.allDay));
                            builder.append(" ");
                            builder.append(entries.get(i).getTitle());
                            entryText = builder.toString();
                        } else {
                            // Timed entries read as hour, colon and two-digit minute, a separator
                            // string, the end time in the same form, then the title. A 9:05 to
                            // 10:30 entry titled T gives "9:05", the separator, then "10:30 T".
                            builder.append(String.valueOf(entries.get(i).getBeginHour()));
                            builder.append(":");
                            builder.append(String.format("%02d", entries.get(i).getBeginMinute()));
                            builder.append(context.getResources().getString(StringIds.timeRangeSeparator));
                            builder.append(String.valueOf(entries.get(i).getEndHour()));
                            builder.append(":");
                            builder.append(String.format("%02d", entries.get(i).getEndMinute()));
                            builder.append(" ");
                            builder.append(entries.get(i).getTitle());
                            entryText = builder.toString();
                        }
                        // Entries are filed under their begin day only, so an entry spanning
                        // several days appears once.
                        if (memos[entries.get(i).getBeginDay() - 1].length() == 0) {
                            memos[entries.get(i).getBeginDay() - 1] += entryText;
                        } else {
                            memos[entries.get(i).getBeginDay() - 1] += ", " + entryText;
                        }
                    }
                }
            }

            new SmbgMemo();
            // Selects the month's rows with DELETE_FLG 0, ordered by day descending. Within a day,
            // memos are appended in cursor order.
            String sql = new StringBuilder().append("SELECT * FROM ")
                    .append("T_SMBGMEMO_DT").toString();
            sql += " WHERE MEAS_YEAR = " + this.year;
            sql += "   AND MEAS_MONTH = " + this.month;
            sql += "   AND DELETE_FLG = 0 ";
            sql += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC ";

            // The cursor is walked exactly getCount() times after moveToFirst, so an empty result
            // reads no rows.
            SQLiteCursor cursor = ((SQLiteCursor) AppState.mainDb.rawQuery(sql, null));
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                SmbgMemo smbgMemo = new SmbgMemo();
                smbgMemo.readFromCursor(cursor);
                if (memos[smbgMemo.getDay() - 1].length() == 0) {
                    memos[smbgMemo.getDay() - 1] += smbgMemo.getMemo();
                } else {
                    memos[smbgMemo.getDay() - 1] += ", " + smbgMemo.getMemo();
                }
                cursor.moveToNext();
            }
            cursor.close();

            EventRecord eventRecord = new EventRecord();
            ArrayList<EventRecord> eventList = new ArrayList<>();
            eventList.clear();
            eventRecord.setYear(this.year);
            eventRecord.setMonth(this.month);
            // Memo flag false here, whereas the icon methods ask for true. The boolean result is
            // ignored, and a failed load leaves the list empty.
            eventRecord.loadListByDayAndMemoFlg(eventList, false);
            for (int i = 0; i < eventList.size(); i++) {
                if (memos[eventList.get(i).getDay() - 1].length() == 0) {
                    memos[eventList.get(i).getDay() - 1] += eventList.get(i).getDisplayText();
                } else {
                    memos[eventList.get(i).getDay() - 1] += ", " + eventList.get(i).getDisplayText();
                }
            }

            MedicineCheckDosing dosing = new MedicineCheckDosing();
            ArrayList<MedicineCheckDosing> dosingList = new ArrayList<>();
            dosingList.clear();
            // Same yyyyMM key as drawPhotoIcons.
            String yearMonth = String.format("%04d%02d", new Object[]{Integer.valueOf(this.year), Integer.valueOf(this.month)});
            if (dosing.loadByMonth(yearMonth, dosingList, true)) {
                for (int i = 0; i < dosingList.size(); i++) {
                    if (memos[dosingList.get(i).getDay() - 1].length() == 0) {
                        memos[dosingList.get(i).getDay() - 1] += dosingList.get(i).getDoseTimeLabel(context);
                    } else {
                        memos[dosingList.get(i).getDay() - 1] += ", " + dosingList.get(i).getDoseTimeLabel(context);
                    }
                }
            }

            // All 31 slots are drawn. Slots past the month's end stay empty and draw nothing.
            for (int day = 0; day < 31; day++) {
                float textX = memoX;
                String memo = memos[day];
                float textWidth = memoPaint.measureText(memo);
                float maxWidth = memoWidth;
                if (textWidth > maxWidth) {
                    // too long for one line: split over two lines
                    int breakIndex = memoPaint.breakText(memo, true, maxWidth, null);
                    float rowNumber = day + 1;
                    float firstBaseline = rowTextY(rowHeight * rowNumber + topY, rowHeight, fontMetrics, 2, 1);
                    canvas.drawText(memo.substring(0, breakIndex), textX, firstBaseline, memoPaint);
                    String rest = memo.substring(breakIndex);
                    int restBreakIndex = memoPaint.breakText(rest, true, maxWidth, null);
                    float secondBaseline = rowTextY(topY + rowHeight * rowNumber, rowHeight, fontMetrics, 2, 2);
                    canvas.drawText(memo.substring(breakIndex, breakIndex + restBreakIndex), textX, secondBaseline,
                            memoPaint);
                } else {
                    // Text that fits is drawn once, vertically centred in the day row.
                    canvas.drawText(memo, textX,
                            centerTextY((day + 1) * rowHeight + topY, rowHeight, fontMetrics), memoPaint);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the parts that need no log records: the month title, the created date, an 11-item
     * legend, the notice text, the grid with hour lines and labels, and day labels coloured by
     * weekday.
     */
    private void drawHeader() {
        try {
            Canvas canvas = new Canvas(getBitmap());
            String yearMonth = AppState.formatMonthYear(this.year, this.month, false);
            // Right-aligned by subtracting the text width from footerDateX, which equals rightX,
            // with the baseline at 0.03 of the height.
            canvas.drawText(yearMonth, footerDateX - valueTextPaint.measureText(yearMonth), footerDateY, valueTextPaint);

            // The created date is today's date on the device, not the charted month.
            Calendar now = Calendar.getInstance();
            // MONTH is 0-based, hence the + 1.
            String createdText = context.getResources().getString(StringIds.createdDatePrefix)
                    + AppState.formatDateLocalized(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), false);
            canvas.drawText(createdText, legendRightX - titleTextPaint.measureText(createdText), todayY, titleTextPaint);

            // 범례: 아이콘과 라벨을 나란히 그리고, 폭을 넘으면 두 번째 줄로 옮긴다
            float iconY = headerY;
            // Multiplying by 0 makes the first item start at headerLeftX.
            float iconX = headerLeftX + iconSpacing * 0;
            // Each legend item is a 0.64-row square icon with its label starting 0.74 row from the
            // item's left. The baseline iconY + 0.32 row - (ascent + descent) / 2 centres the text
            // on the icon's midline. With ascent -10 and descent 3, the baseline sits 3.5 px below
            // the midline.
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.legendEvent7);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(iconX, iconY, rowHeight * 0.64f + iconX, rowHeight * 0.64f + iconY), null);
            String label = context.getResources().getString(StringIds.labelEvent7);
            float labelWidth = labelTextPaint.measureText(label);
            canvas.drawText(label, rowHeight * 0.74f + iconX,
                    rowHeight * 0.64f / 2.0f + iconY
                            - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2.0f,
                    labelTextPaint);
            icon.recycle();

            // The advance is 0.74 row, plus the label width, plus a 20 px gap. With rowHeight
            // 26.61 and an 80 px label, that is about 119.69 px.
            iconX = iconX + (rowHeight * 0.74f + labelWidth + 20.0f);
            label = context.getResources().getString(StringIds.labelMark9);
            labelWidth = labelTextPaint.measureText(label);
            // If the next item, gap included, would pass rightX, it moves to a second row at
            // headerY + 0.74 row + 5 px and starts again at headerLeftX. That y is fixed, so every
            // later wrap goes back to the start of the same second row.
            if (rowHeight * 0.74f + labelWidth + 20.0f + iconX > rightX) {
                iconY = headerY + rowHeight * 0.74f + 5.0f;
                iconX = headerLeftX;
            }
            // Uses iconMark9, the bitmap from the mark column, rather than a legend bitmap.
            icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconMark9);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(iconX, iconY, iconX + rowHeight * 0.64f, rowHeight * 0.64f + iconY), null);
            canvas.drawText(label, rowHeight * 0.74f + iconX,
                    rowHeight * 0.64f / 2.0f + iconY
                            - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2.0f,
                    labelTextPaint);
            icon.recycle();

            iconX = iconX + (rowHeight * 0.74f + labelWidth + 20.0f);
            label = context.getResources().getString(StringIds.labelMark8);
            labelWidth = labelTextPaint.measureText(label);
            if (rowHeight * 0.74f + labelWidth + 20.0f + iconX > rightX) {
                iconY = headerY + rowHeight * 0.74f + 5.0f;
                iconX = headerLeftX;
            }
            // Likewise uses iconMark8 from the mark column.
            icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconMark8);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(iconX, iconY, rowHeight * 0.64f + iconX, rowHeight * 0.64f + iconY), null);
            canvas.drawText(label, rowHeight * 0.74f + iconX,
                    rowHeight * 0.64f / 2.0f + iconY
                            - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2.0f,
                    labelTextPaint);
            icon.recycle();

            iconX = iconX + (rowHeight * 0.74f + labelWidth + 20.0f);
            // The remaining items repeat the measure, wrap, draw and recycle steps for event kinds
            // 3, 2, 4, 5, 6, 10, 101 and 102.
            label = context.getResources().getString(StringIds.labelEvent3);
            labelWidth = labelTextPaint.measureText(label);
            if (rowHeight * 0.74f + labelWidth + 20.0f + iconX > rightX) {
                iconY = headerY + rowHeight * 0.74f + 5.0f;
                iconX = headerLeftX;
            }
            icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.legendEvent3);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(iconX, iconY, rowHeight * 0.64f + iconX, rowHeight * 0.64f + iconY), null);
            canvas.drawText(label, rowHeight * 0.74f + iconX,
                    rowHeight * 0.64f / 2.0f + iconY
                            - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2.0f,
                    labelTextPaint);
            icon.recycle();

            iconX = iconX + (rowHeight * 0.74f + labelWidth + 20.0f);
            label = context.getResources().getString(StringIds.labelEvent2);
            labelWidth = labelTextPaint.measureText(label);
            if (rowHeight * 0.74f + labelWidth + 20.0f + iconX > rightX) {
                iconY = headerY + rowHeight * 0.74f + 5.0f;
                iconX = headerLeftX;
            }
            icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.legendEvent2);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(iconX, iconY, rowHeight * 0.64f + iconX, rowHeight * 0.64f + iconY), null);
            canvas.drawText(label, rowHeight * 0.74f + iconX,
                    rowHeight * 0.64f / 2.0f + iconY
                            - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2.0f,
                    labelTextPaint);
            icon.recycle();

            iconX = iconX + (rowHeight * 0.74f + labelWidth + 20.0f);
            label = context.getResources().getString(StringIds.labelEvent4);
            labelWidth = labelTextPaint.measureText(label);
            if (rowHeight * 0.74f + labelWidth + 20.0f + iconX > rightX) {
                iconY = headerY + rowHeight * 0.74f + 5.0f;
                iconX = headerLeftX;
            }
            icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.legendEvent4);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(iconX, iconY, rowHeight * 0.64f + iconX, rowHeight * 0.64f + iconY), null);
            canvas.drawText(label, rowHeight * 0.74f + iconX,
                    rowHeight * 0.64f / 2.0f + iconY
                            - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2.0f,
                    labelTextPaint);
            icon.recycle();

            iconX = iconX + (rowHeight * 0.74f + labelWidth + 20.0f);
            label = context.getResources().getString(StringIds.labelEvent5);
            labelWidth = labelTextPaint.measureText(label);
            if (rowHeight * 0.74f + labelWidth + 20.0f + iconX > rightX) {
                iconY = headerY + rowHeight * 0.74f + 5.0f;
                iconX = headerLeftX;
            }
            icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.legendEvent5);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(iconX, iconY, rowHeight * 0.64f + iconX, rowHeight * 0.64f + iconY), null);
            canvas.drawText(label, rowHeight * 0.74f + iconX,
                    rowHeight * 0.64f / 2.0f + iconY
                            - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2.0f,
                    labelTextPaint);

            iconX = iconX + (rowHeight * 0.74f + labelWidth + 20.0f);
            label = context.getResources().getString(StringIds.labelEvent6);
            labelWidth = labelTextPaint.measureText(label);
            if (rowHeight * 0.74f + labelWidth + 20.0f + iconX > rightX) {
                iconY = headerY + rowHeight * 0.74f + 5.0f;
                iconX = headerLeftX;
            }
            icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.legendEvent6);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(iconX, iconY, rowHeight * 0.64f + iconX, rowHeight * 0.64f + iconY), null);
            canvas.drawText(label, rowHeight * 0.74f + iconX,
                    rowHeight * 0.64f / 2.0f + iconY
                            - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2.0f,
                    labelTextPaint);
            icon.recycle();

            iconX = iconX + (rowHeight * 0.74f + labelWidth + 20.0f);
            label = context.getResources().getString(StringIds.labelEvent10);
            labelWidth = labelTextPaint.measureText(label);
            if (rowHeight * 0.74f + labelWidth + 20.0f + iconX > rightX) {
                iconY = headerY + rowHeight * 0.74f + 5.0f;
                iconX = headerLeftX;
            }
            icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.legendEvent10);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(iconX, iconY, rowHeight * 0.64f + iconX, rowHeight * 0.64f + iconY), null);
            canvas.drawText(label, rowHeight * 0.74f + iconX,
                    rowHeight * 0.64f / 2.0f + iconY
                            - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2.0f,
                    labelTextPaint);
            icon.recycle();

            iconX = iconX + (rowHeight * 0.74f + labelWidth + 20.0f);
            label = context.getResources().getString(StringIds.labelEvent101);
            labelWidth = labelTextPaint.measureText(label);
            if (rowHeight * 0.74f + labelWidth + 20.0f + iconX > rightX) {
                iconY = headerY + rowHeight * 0.74f + 5.0f;
                iconX = headerLeftX;
            }
            icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.legendEvent101);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(iconX, iconY, rowHeight * 0.64f + iconX, rowHeight * 0.64f + iconY), null);
            canvas.drawText(label, rowHeight * 0.74f + iconX,
                    rowHeight * 0.64f / 2.0f + iconY
                            - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2.0f,
                    labelTextPaint);
            icon.recycle();

            iconX = iconX + (rowHeight * 0.74f + labelWidth + 20.0f);
            label = context.getResources().getString(StringIds.labelEvent102);
            labelWidth = labelTextPaint.measureText(label);
            if (rowHeight * 0.74f + labelWidth + 20.0f + iconX > rightX) {
                iconY = headerY + rowHeight * 0.74f + 5.0f;
                iconX = headerLeftX;
            }
            icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.legendEvent102);
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(iconX, iconY, rowHeight * 0.64f + iconX, rowHeight * 0.64f + iconY), null);
            // Last legend item. The expression is the same as in the earlier blocks, with the
            // terms in a different order.
            canvas.drawText(label, iconX + 0.74f * rowHeight,
                    iconY + rowHeight * 0.64f / 2.0f
                            - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2.0f,
                    labelTextPaint);
            icon.recycle();

            // Right-aligned to noticeX at 0.96 of the height, below the legend.
            String notice = context.getResources().getString(StringIds.chartNotice);
            canvas.drawText(notice, noticeX - smallTextPaint.measureText(notice), noticeY, smallTextPaint);

            // A zero corner radius gives a plain rectangle around the whole grid, memo column
            // included.
            canvas.drawRoundRect(new RectF(leftX, topY, rightX, bottomY),
                    0.0f, 0.0f, blackLinePaint);
            // Separates the day-label column from the time area.
            canvas.drawLine(timeAxisLineX, topY, timeAxisLineX, bottomY, blackLinePaint);
            // Draws 25 vertical lines for hours 0 to 24. Multiples of 3 are solid and get a
            // centred hour label just above the grid, while the rest are dashed with endpoints
            // truncated to whole pixels. Hour 24 lands on timeAxisEndX, the border of the memo
            // column.
            for (int hour = 0; hour <= 24; hour++) {
                if (hour % 3 == 0) {
                    canvas.drawLine(hourWidth * hour + timeAxisLineX, topY, timeAxisLineX + hourWidth * hour, bottomY,
                            blackLinePaint);
                    String hourText = String.valueOf(hour);
                    canvas.drawText(hourText, timeToX(hour, 0) - hourLabelPaint.measureText(hourText) / 2.0f,
                            topY - bitmapHeight * 0.01f, hourLabelPaint);
                } else {
                    Point start = new Point();
                    start.set((int) (timeAxisLineX + hourWidth * hour), (int) topY);
                    Point end = new Point();
                    end.set((int) (timeAxisLineX + hourWidth * hour), (int) bottomY);
                    dashPathEffect.drawDashedLine(canvas, blackLinePaint, start, end);
                }
            }
            // Draws the 30 lines between the 31 rows across the full width, including the memo
            // column.
            for (int row = 1; row < 31; row++) {
                canvas.drawLine(leftX, rowHeight * row + topY, rightX, topY + rowHeight * row, blackLinePaint);
            }

            // 날짜열의 행의 연속 그리기
            Paint.FontMetrics fontMetrics = dayLabelPaint.getFontMetrics();
            // Labels cover only the month's real days, so rows past its last day stay blank.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month - 1, 1);
            int endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int day = 1; day <= endDay; day++) {
                // Vertically centred in the day's row, whose bottom is day * rowHeight + topY.
                float baseline = centerTextY(day * rowHeight + topY, rowHeight, fontMetrics);
                int weekday = AppState.getWeekdayNumber(year, month, day);
                String dayText;
                float dayTextX;
                // The Japanese form is right-aligned so that it ends at weekdayLabelX and has a
                // trailing space. Other locales are left-aligned at leftX.
                if (AppState.isJapaneseLocale()) {
                    dayText = String.valueOf(day) + " (" + AppState.getWeekdayName(year, month, day) + ") ";
                    dayTextX = weekdayLabelX - dayLabelPaint.measureText(dayText);
                } else {
                    dayText = String.valueOf(day) + " " + AppState.getWeekdayName(year, month, day);
                    dayTextX = leftX;
                }
                // Saturday draws blue, Sunday draws red, and any other day draws black.
                if (weekday == Calendar.SATURDAY) {
                    dayLabelPaint.setColor(Color.BLUE);
                    canvas.drawText(dayText, dayTextX, baseline, dayLabelPaint);
                } else {
                    if (weekday == Calendar.SUNDAY) {
                        dayLabelPaint.setColor(Color.RED);
                    } else {
                        dayLabelPaint.setColor(Color.BLACK);
                    }
                    canvas.drawText(dayText, dayTextX, baseline, dayLabelPaint);
                }
            }
            // Restores black, since this paint field outlives the call.
            dayLabelPaint.setColor(Color.BLACK);
        } catch (Exception ex) {
        }
    }

    /**
     * Recomputes every layout field with the constructor's formulas from the current bitmapWidth
     * and bitmapHeight. allocateBitmap calls it after the base class allocation.
     */
    private void updateLayout() {
        try {
            topY = bitmapHeight * 0.1f;
            bottomY = bitmapHeight * 0.925f;
            leftX = bitmapWidth * 0.05f;
            rightX = bitmapWidth * 0.95f;
            chartWidth = rightX - leftX;
            gridHeight = bottomY - topY;
            rowHeight = gridHeight / Float.valueOf(31.0f);
            halfRowHeight = rowHeight / Float.valueOf(2.0f);
            weekdayLabelX = leftX + chartWidth * 0.08f;
            timeAxisLineX = leftX + 0.12f * chartWidth;
            timeAxisEndX = leftX + chartWidth * 0.75f;
            hourWidth = (timeAxisEndX - timeAxisLineX) / Float.valueOf(24.0f);
            memoX = leftX + chartWidth * 0.76f;
            memoEndX = leftX + chartWidth * 0.99f;
            headerLeftX = leftX;
            headerY = bitmapHeight * 0.93f;
            iconSpacing = chartWidth * 0.1f;
            footerDateX = rightX;
            footerDateY = bitmapHeight * 0.03f;
            noticeX = rightX;
            noticeY = bitmapHeight * 0.96f;
            legendRightX = rightX;
            todayY = bitmapHeight * 0.09f;
        } catch (Exception ex) {
        }
    }

    /**
     * Takes hourWidth per hour plus hourWidth / 60 per minute from the axis start. With the
     * example layout, 13:30 gives 158 + 307.125 + 11.8125 = 476.9375. Values are not clamped, so
     * hours past 24 land beyond timeAxisEndX.
     */
    private float timeToX(int hour, int minute) {
        return timeAxisLineX + (hourWidth * hour) + (minute * (hourWidth / Float.valueOf(60.0f)));
    }

    /**
     * Runs the base allocation first, then the layout, then the paints whose text sizes scale with
     * scale. The draw methods use these paint fields and dashPathEffect, so calling one before
     * this method throws inside its try block and draws nothing.
     */
    @Override
    protected void allocateBitmap() {
        try {
            super.allocateBitmap();
            updateLayout();
            // Sizes the inherited paint used for the month title.
            valueTextPaint.setTextSize(scale * 12);

            // A pattern of 2 on and 2 off, used for the non-multiple-of-3 hour lines.
            float[] intervals = new float[]{2.0f, 2.0f};
            dashPathEffect = new DashedLine(intervals);

            dayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayLabelPaint.setColor(Color.BLACK);
            dayLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            dayLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            dayLabelPaint.setAntiAlias(true);
            dayLabelPaint.setTextSize(scale * 12);

            dataTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dataTextPaint.setColor(Color.BLACK);
            dataTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            dataTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            dataTextPaint.setAntiAlias(true);
            // Readings use 7 * scale, smaller than the 12 * scale day and hour labels. Memos are
            // smaller still at 6 * scale.
            dataTextPaint.setTextSize(scale * 7);

            gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gridLinePaint.setColor(context.getResources().getColor(ColorIds.gridLine));
            gridLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            gridLinePaint.setStrokeWidth(1.0f);

            separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            separatorPaint.setColor(context.getResources().getColor(ColorIds.separator));
            separatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            separatorPaint.setStrokeWidth(1.0f);

            framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            framePaint.setColor(Color.BLACK);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2.0f);

            hourLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            hourLabelPaint.setColor(Color.BLACK);
            hourLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            hourLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            hourLabelPaint.setAntiAlias(true);
            hourLabelPaint.setTextSize(scale * 12);

            memoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            memoPaint.setColor(Color.BLACK);
            memoPaint.setTypeface(Typeface.DEFAULT_BOLD);
            memoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            memoPaint.setAntiAlias(true);
            memoPaint.setTextSize(scale * 6);
        } catch (Exception ex) {
        }
    }

    /**
     * The order sets the layering: the grid first, then meal triangles, icons, marks, readings,
     * bolus bars, insulin symbols, and memo text on top. isPhotoIcon only decides whether
     * drawMemos includes device calendar entries.
     */
    public void drawChart(boolean isPhotoIcon) {
        try {
            allocateBitmap();
            drawHeader();
            drawDoseMarks();
            drawEventIcons();
            drawPhotoIcons();
            drawMarkIcons();
            drawNoteLabels();
            drawAverageBars();
            drawSymbolMarks();
            drawMemos(isPhotoIcon);
        } catch (Exception ex) {
        }
    }

    /**
     * Expects 1 to 12, because every Calendar use subtracts 1. It must be set before drawChart.
     */
    public void setMonth(int m) {
        month = m;
    }

    /**
     * Must be set before drawChart. It feeds every record query and the month's length.
     */
    public void setYear(int y) {
        year = y;
    }

    /**
     * 그래프기호를 그린다.
     */
    private void drawSymbolMarks() {
        try {
            // Each InsulinRecord of the month becomes a circle, or a diamond when getNovopenKbn is
            // 1. The shape is filled with the colour of the InsulinRecord2 whose getRecordId
            // equals its getInsulinId, and its formatted value is written to the right.
            Calendar prevDate = null;
            String prevDateStr = "";
            Canvas canvas = new Canvas(getBitmap());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setTextSize(scale * 6);
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setStyle(Paint.Style.FILL);

            // All InsulinRecord2 rows are loaded once for the colour lookup. If loadAll fails, no
            // symbols are drawn.
            InsulinRecord2 record2 = new InsulinRecord2();
            ArrayList<InsulinRecord2> list2 = new ArrayList<InsulinRecord2>();
            list2.clear();
            if (record2.loadAll(list2) == true) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month - 1, 1);
                int endDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                int count = 0;

                InsulinRecord insulinRecord = new InsulinRecord();
                ArrayList<InsulinRecord> arrayList = new ArrayList<InsulinRecord>();
                arrayList.clear();
                // Covers day 1 through the month's last day. The two true flags are passed to the
                // loader as given.
                if (insulinRecord.loadInRangeFull(arrayList, year, month, 1, year, month, endDay, true, true) == true) {
                    for (int i = 0; i < arrayList.size(); i++) {

                        // 오프셋 바 계산
                        if (prevDate != null) {
                            // count grows while consecutive records share the previous date key
                            // and lie within 5 minutes; any other record resets it to 0. The first
                            // record leaves it at 0.
                            if (arrayList.get(i).toCalendar() != null && prevDateStr.equals(arrayList.get(i).getDateKey()) && AppState.minutesBetween(prevDate, arrayList.get(i).toCalendar()) <= 5) {
                                count++;
                            } else {
                                count = 0;
                            }
                        }

                        // 지표좌표계산
                        float xPos = timeToX(arrayList.get(i).getMeasHour(), arrayList.get(i).getMeasMinute());
                        // Each record is compared only with the record just before it in list
                        // order. The first symbol is centred 0.125 row above the row's bottom
                        // line, so its circle touches that line, and each stacked symbol rises
                        // 0.25 row, one diameter. With rowHeight 26.61, a third stacked symbol
                        // (count 2) sits about 16.6 px above the bottom line.
                        float yPos = topY + (rowHeight * arrayList.get(i).getDay());
                        yPos = yPos - (rowHeight * 0.25f * count) - (rowHeight * 0.25f * 0.5f); // 겹치는 기호를 위로 오프셋

                        // 배경색: 기본 흰색, 일치하는 인슐린이 있으면 그 색
                        bgPaint.setColor(Color.WHITE);
                        for (int y = 0; y < list2.size(); y++) {
                            if (arrayList.get(i).getInsulinId() == list2.get(y).getRecordId()) {
                                bgPaint.setColor(list2.get(y).getColor2());
                                break;
                            }
                        }

                        //기호를 그린다
                        if (arrayList.get(i).getNovopenKbn() == 1) {
                            // dd is the radius times 0.707, so the square's half-diagonal roughly
                            // equals the radius and the diamond fits the circle's size. Rotating
                            // back by -45 keeps later drawing unrotated.
                            float dd = (rowHeight * 0.25f * 0.5f) * 0.707f;
                            canvas.rotate(45.0f, xPos, yPos);
                            canvas.drawRect(xPos - dd, yPos + dd, xPos + dd, yPos - dd, bgPaint);
                            canvas.drawRect(xPos - dd, yPos + dd, xPos + dd, yPos - dd, paint);
                            canvas.rotate(-45.0f, xPos, yPos);
                        } else {
                            // Filled with the background colour first, then outlined with the
                            // stroke paint.
                            canvas.drawCircle(xPos, yPos, (rowHeight * 0.25f * 0.5f), bgPaint);
                            canvas.drawCircle(xPos, yPos, (rowHeight * 0.25f * 0.5f), paint);
                        }

                        // 기호값의표시와 색설정
                        String text = arrayList.get(i).getInsulinFormatted();
                        // Text starts 0.15 row right of the centre, and its baseline sits at the
                        // symbol's lower edge, y + radius.
                        float textx = xPos + (rowHeight * 0.25f * 0.6f);
                        float texty = yPos + (rowHeight * 0.25f * 0.5f);
                        if (arrayList.get(i).getNovopenKbn() == 1) {
                            paint.setColor(Color.BLUE);
                        } else {
                            paint.setColor(Color.BLACK);
                        }
                        canvas.drawText(text, textx, texty, paint);

                        // Stores a copy of this record's time and its date key for the next
                        // record's stacking check.
                        prevDate = (Calendar) arrayList.get(i).toCalendar().clone();
                        prevDateStr = arrayList.get(i).getDateKey();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 삼각 마크를 그린다.
     */
    private void drawDoseMarks() {
        // Each MealRecord of the month gets two right triangles hanging from the top line of its
        // day row. The magenta one runs from the meal time to two hours later and is a quarter row
        // tall. The cyan one runs from one to two hours later and is an eighth row tall, drawn on
        // top. For a 7:30 meal with the example layout, magenta spans 47.25 px and about 6.65 px
        // high.
        try {
            Canvas canvas = new Canvas(getBitmap());
            MealRecord mealRecord = new MealRecord();
            mealRecord.setYear(year);
            mealRecord.setMonth(month);
            ArrayList<MealRecord> arrayList = new ArrayList<MealRecord>();
            arrayList.clear();
            // The loader's result is not checked, and a failed load leaves the list empty.
            mealRecord.loadDayForSync(arrayList);
            for (int i = 0; i < arrayList.size(); i++) {
                float yPos = topY + (rowHeight * (arrayList.get(i).getDay() - 1));
                float xPos1 = timeToX(arrayList.get(i).getMeasHour(), arrayList.get(i).getMeasMinute());
                // Hour + 1 and hour + 2 are not clamped, so meals after 22:00 push the triangles
                // past timeAxisEndX.
                float xPos2 = timeToX(arrayList.get(i).getMeasHour() + 1, arrayList.get(i).getMeasMinute());
                float xPos3 = timeToX(arrayList.get(i).getMeasHour() + 2, arrayList.get(i).getMeasMinute());
                drawTriangle(canvas, xPos1, yPos, xPos1, yPos + (rowHeight / 4.0f), xPos3, yPos, magentaPaint);
                drawTriangle(canvas, xPos2, yPos, xPos2, yPos + (rowHeight / 8.0f), xPos3, yPos, cyanPaint);
            }
        } catch (Exception ex) {
        }
    }
}
