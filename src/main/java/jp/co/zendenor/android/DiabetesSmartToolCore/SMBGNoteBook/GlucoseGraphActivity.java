package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

import app.db.SmbgRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;

/**
 * Three-day glucose graph at the top of the notebook home (MainSMBG). MainSMBG fills the views,
 * metrics and paints (initDay3Graph), then GraphBitmapTask draws the readings of the day before
 * the given date, that date and the day after into two bitmaps: the value axis for
 * graphImageLeft and the scrolling plot for graphImageRight.
 */
public class GlucoseGraphActivity {

    public static SharedPreferences sharedPrefs;

    public LinearLayout graphLayout;
    public LinearLayout graphContainer;
    public HorizontalScrollView scrollView;
    public ImageView graphImageLeft;
    public ImageView graphImageRight;

    public Display display;
    public DisplayMetrics metrics;
    public float lineWidth = 1.0f;

    public Paint framePaint, lightGridPaint, borderPaint, grayLinePaint, titleTextPaint, blueTextPaint,
            fillTextPaint, normalTextPaint, altTextPaint, smallTextPaint, normalStrokePaint, blueStrokePaint,
            markerStrokePaint, subMarkerStrokePaint, alertStrokePaint, shadeAltStrokePaint, blueThinStrokePaint,
            shadowPaint, shadowAltPaint, whiteTextPaint, labelTextPaint, subLabelTextPaint, smallFillTextPaint,
            outlineTextPaint, captionTextPaint, largeCaptionTextPaint, highlightPaint, dividerPaint,
            backgroundPaint, selectionPaint, rangeStrokePaint, rangeAltStrokePaint, blueValueTextPaint,
            fillLabelPaint, blueOutlinePaint, normalOutlinePaint, blueFillPaint, normalFillPaint;
    public DashedLine dashEffect;

    /** Drawn points ({x, y} in the plot bitmap), day labels and the highlighted (time zone 7/8) points. */
    public ArrayList graphPoints;
    public ArrayList graphLabels;
    public ArrayList graphMarks;

    /** The axis part drawn with the last plot, shown left of the scrolling plot. */
    protected Bitmap axisBitmap;

    /** Scrolls the plot to its right end, where the newest readings are. */
    public void scrollToLatest() {
        if (scrollView == null) {
            return;
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Draws the three days around date[0..2] (year, month 1-12, day): one column per day, the value
     * grid of the week graph (0-300 mg/dL by 50, or 0-30 mmol/L by 5), the target lines when
     * PrefGluGraphLine is on, and the readings joined in time order.
     */
    protected Bitmap drawThreeDays(Integer[] date) {
        float density = metrics != null ? metrics.density : 1.0f;
        int screenWidth = metrics != null && metrics.widthPixels > 0 ? metrics.widthPixels : (int) (320 * density);
        int axisWidth = (int) (30 * density);
        float dayWidth = (screenWidth - axisWidth) * 0.6f;
        int width = (int) (dayWidth * 3);
        int height = (int) (160 * density);
        float top = 10 * density;
        float bottom = height - 20 * density;

        int maxValue, step;
        if (AppState.getGlucoseUnitKbn() == 0) {
            maxValue = 300;
            step = 50;
        } else {
            maxValue = 30;
            step = 5;
        }

        Bitmap plot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(plot);
        Bitmap axis = Bitmap.createBitmap(axisWidth, height, Bitmap.Config.ARGB_8888);
        Canvas axisCanvas = new Canvas(axis);
        if (backgroundPaint != null) {
            canvas.drawPaint(backgroundPaint);
            axisCanvas.drawPaint(backgroundPaint);
        }

        // value grid and its labels on the axis bitmap
        for (int value = 0; value <= maxValue; value += step) {
            float y = valueToY(value, maxValue, top, bottom);
            canvas.drawLine(0, y, width, y, lightGridPaint);
            String label = String.valueOf(value);
            axisCanvas.drawText(label, axisWidth - smallTextPaint.measureText(label) - 2 * density,
                    y + smallTextPaint.getTextSize() / 3, smallTextPaint);
        }

        if (sharedPrefs != null && sharedPrefs.getBoolean("PrefGluGraphLine", false) && dashEffect != null) {
            float upper = AppState.convertGlucoseUnitInt(sharedPrefs.getInt("PrefGluGraphLineUpper", 180));
            float lower = AppState.convertGlucoseUnitInt(sharedPrefs.getInt("PrefGluGraphLineLower", 70));
            int upperY = (int) valueToY(upper, maxValue, top, bottom);
            int lowerY = (int) valueToY(lower, maxValue, top, bottom);
            dashEffect.drawDashedLine(canvas, rangeStrokePaint, new Point(0, upperY), new Point(width, upperY));
            dashEffect.drawDashedLine(canvas, rangeAltStrokePaint, new Point(0, lowerY), new Point(width, lowerY));
        }

        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(date[0], date[1] - 1, date[2]);
        start.add(Calendar.DATE, -1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 2);

        // day columns with their dates
        Calendar day = (Calendar) start.clone();
        for (int i = 0; i < 3; i++) {
            float x = dayWidth * i;
            if (i > 0) {
                canvas.drawLine(x, 0, x, bottom, dividerPaint);
            }
            String label = AppState.isJapaneseLocale()
                    ? String.format("%d/%d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE))
                    : String.format("%s %d", AppConstants.monthLabelsEn[day.get(Calendar.MONTH) + 1], day.get(Calendar.DATE));
            canvas.drawText(label, x + (dayWidth - titleTextPaint.measureText(label)) / 2, height - 5 * density, titleTextPaint);
            if (graphLabels != null) {
                graphLabels.add(label);
            }
            day.add(Calendar.DATE, 1);
        }
        canvas.drawRect(0, 0, width - 1, bottom, framePaint);

        ArrayList<SmbgRecord> records = new ArrayList<>();
        new SmbgRecord().loadRecordsInDateRange(records,
                start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DATE),
                end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DATE), true);

        float lastX = -1, lastY = -1;
        for (SmbgRecord record : records) {
            int dayIndex = AppState.daysBetweenDates(record.getDate(), start.getTime());
            float x = dayWidth * dayIndex + dayWidth * (record.getMeasHour() * 60 + record.getMeasMinute()) / (24 * 60);
            float y = valueToY(record.getGlucoseDisplay(), maxValue, top, bottom);
            if (lastX >= 0) {
                canvas.drawLine(lastX, lastY, x, y, normalStrokePaint);
            }
            lastX = x;
            lastY = y;
            if (graphPoints != null) {
                graphPoints.add(new float[]{x, y});
            }
        }
        // points over the line, coloured as in the week graph
        for (SmbgRecord record : records) {
            int dayIndex = AppState.daysBetweenDates(record.getDate(), start.getTime());
            float x = dayWidth * dayIndex + dayWidth * (record.getMeasHour() * 60 + record.getMeasMinute()) / (24 * 60);
            float y = valueToY(record.getGlucoseDisplay(), maxValue, top, bottom);
            Paint paint;
            if (record.getTimeZone() == 7) {
                paint = alertStrokePaint;
            } else if (record.getTimeZone() == 8) {
                paint = shadeAltStrokePaint;
            } else if (record.getShokugo() == 1) {
                paint = blueStrokePaint;
            } else {
                paint = normalStrokePaint;
            }
            canvas.drawCircle(x, y, 3 * density, paint);
            if ((record.getTimeZone() == 7 || record.getTimeZone() == 8) && graphMarks != null) {
                graphMarks.add(new float[]{x, y});
            }
            String text = record.getGlucoseDisplayText();
            canvas.drawText(text, x - normalTextPaint.measureText(text) / 2, y - 5 * density, normalTextPaint);
        }

        axisBitmap = axis;
        return plot;
    }

    /** Values above the scale stay at its top; values at or below 0 sit on the bottom line. */
    protected float valueToY(float value, int maxValue, float top, float bottom) {
        if (value <= 0) {
            return bottom;
        }
        if (value >= maxValue) {
            return top;
        }
        return bottom - value * (bottom - top) / maxValue;
    }

    /** Puts the axis and plot bitmaps on the two images and shows the graph at its newest end. */
    protected void showImages(Bitmap plot) {
        if (plot == null) {
            return;
        }
        if (graphImageLeft != null) {
            graphImageLeft.setImageBitmap(axisBitmap);
        }
        if (graphImageRight != null) {
            graphImageRight.setImageBitmap(plot);
        }
        if (graphLayout != null) {
            graphLayout.setVisibility(View.VISIBLE);
        }
        scrollToLatest();
    }

    /**
     * Renders the graph for MainSMBG.createDay3Image. renderInBackground draws on the calling
     * thread and gives null once cancelled; showBitmap shows a result unless cancelled.
     */
    public class GraphBitmapTask {

        private final MainSMBG activity;
        private boolean cancelled;

        public GraphBitmapTask(MainSMBG activity) {
            this.activity = activity;
        }

        public Bitmap renderInBackground(Integer... date) {
            if (cancelled) {
                return null;
            }
            try {
                return drawThreeDays(date);
            } catch (Exception e) {
                AppState.logError("GraphBitmapTask err! msg=" + e.getMessage());
                return null;
            }
        }

        public void showBitmap(Bitmap bitmap) {
            if (!cancelled && !activity.isFinishing()) {
                showImages(bitmap);
            }
        }

        public void cancel() {
            cancelled = true;
        }
    }
}
