/*
 * Draws a horizontally scrollable chart of weight and body-fat readings over a dayCount-day range
 * (90 days). It can also overlay daily step bars or activity-time bars. The chart goes into a
 * graph bitmap five screens wide inside a HorizontalScrollView, plus a narrow scale bitmap beside
 * it that holds the axis labels. onCreate calls CreateInit, which starts device sync tasks, builds
 * the paints, sets the date range and sizes the scale image; the first window-focus event then
 * calls refreshGraph. startRender sizes the bitmaps and runs RenderTask, whose onPreExecute
 * allocates bitmaps and canvases on the UI thread before doInBackground runs drawGraph. drawGraph
 * first sets the plot-rectangle fields and fits the axes, which the *ToY and dateToX helpers then
 * read for every point, bar and label. The day, mode and date-picker handlers change
 * startDate/endDate or walkMode and start a new render, but ignore clicks while a render is still
 * running.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.ActivityExtDayRecord;
import app.db.IxdadexTable;
import app.db.WeightRecord;

import app.ixdadex.DataSyncTask;

import app.sync.ActivityType;
import app.sync.EntryComparator;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class WeightGraph extends BaseActivity {
    /**
     * Static, so every instance shares it; CreateInit and BtnMode_Click reassign it to the default
     * preferences and use it for the "PrefWeightGraphWalkMode" key.
     */
    private static SharedPreferences prefs;
    private Handler uiHandler = new Handler();

    private final int modeNone = 0;
    private final int modeFirst = 1;
    private final int modeSecond = 2;
    /**
     * Upper clamp for the weight axis when AppState.getWeightUnitKbn() is 0; calculateWeightAxis
     * slides the whole six-step axis down so its top equals this value.
     */
    private final float maxKgLimit = 300.0f;
    private final float minKgValue = 0.0f;
    private final float minKgStep = 0.0f;
    private final float defaultKgMax = 60.0f;
    private final float defaultKgStep = 10.0f;
    /**
     * Upper clamp for the weight axis in the other unit setting, applied the same way as the kg
     * limit.
     */
    private final float maxLbLimit = 900.0f;
    private final float minLbValue = 0.0f;
    private final float minLbStep = 0.0f;
    private final float defaultLbMax = 180.0f;
    private final float defaultLbStep = 30.0f;
    private final int maxStepsDefault = 12000;
    private final int minSteps = 0;
    private final int defaultStepSize = 2000;
    private final int stepDivisionsDefault = 6;
    /**
     * Bounds for the body-fat axis; calculatePercentAxis shifts the axis so it lies inside 0..100
     * while keeping its step.
     */
    private final float maxPercentLimit = 100.0f;
    private final float minPercentLimit = 0.0f;
    private final float percentBaseline = 0.0f;
    private final float defaultPercentMax = 30.0f;
    private final float defaultPercentStep = 5.0f;
    private final int maxDurationDefault = 3600;
    private final int minDurationDefault = 0;
    private final int durationStepDefault = 600;
    private final int durationDivisionsDefault = 6;
    /**
     * Number of days in the visible range, set to 90 in CreateInit; the handlers place endDate
     * dayCount - 1 days after startDate.
     */
    private int dayCount;
    /**
     * Left edge of the plot rectangle in graph-bitmap pixels; drawGraph sets it, together with
     * plotRight, plotTop and plotBottom, from the orientation before anything reads them.
     */
    private float leftMargin;
    private float scaledDensity;
    /**
     * True until the first window focus, so the first render waits until onWindowFocusChanged.
     */
    private boolean needsRedraw;
    private boolean isLoading;
    /**
     * Read in onPostExecute: 1 scrolls fully left after the render, 2 scrolls fully right, and any
     * other value leaves the scroll position unchanged.
     */
    private int scrollMode;
    /**
     * 1 overlays daily bars (steps or activity time) behind the weight points and adds their scale
     * labels; 0 shows weight and body fat only. The value is persisted under
     * "PrefWeightGraphWalkMode".
     */
    private int walkMode;
    /**
     * Graph bitmap size: startRender sets the width to five display widths and the height to the
     * scroll view's height, so the plot scrolls sideways.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Current weight axis. The initial values match the kg defaults, and calculateWeightAxis
     * replaces them on every render before any point is mapped.
     */
    private float axisMaxWeight = 60.0f;
    private float axisMinWeight = 0.0f;
    private float weightStep = 10.0f;
    /**
     * Number of horizontal grid intervals. It stays 6: the initializer and both unit fallbacks
     * give 6, and the fitting branch only reads it, so each axis has seven labelled rows.
     */
    private float weightDivisions = (60.0f - 0.0f) / 10.0f;
    private float axisMaxPercent = 30.0f;
    private float axisMinPercent = 0.0f;
    private float percentStep = 5.0f;
    /**
     * Same six-interval rule as weightDivisions, for the body-fat axis; calculatePercentAxis
     * divides the fitted range by it.
     */
    private float percentDivisions = (30.0f - 0.0f) / 5.0f;
    /**
     * Steps axis. drawGraph raises the maximum to a multiple of 12000 with a step of one sixth of
     * it. axisMinSteps and stepDivisions are never reassigned, so the labels run from 0 to the
     * maximum.
     */
    private int axisMaxSteps = 12000;
    private int axisMinSteps = 0;
    private int axisStepSize = 2000;
    private int stepDivisions = (12000 - 0) / 2000;
    /**
     * Activity-time axis, fitted in drawGraph to a multiple of 3600 with a step of one sixth of
     * it; the minimum stays 0.
     */
    private int axisMaxDuration = 3600;
    private int axisMinDuration = 0;
    private int durationStep = 600;
    private int durationDivisions = (3600 - 0) / 600;
    /**
     * Inclusive range that is drawn; daySpan is computed from it once in CreateInit, and every
     * handler keeps the same number of days between the two dates.
     */
    public Date startDate;
    public Date endDate;
    /**
     * Plot rectangle geometry, written at the start of drawGraph and read by weightToY,
     * percentToY, stepsToY, durationToY and dateToX.
     */
    private float plotRight;
    private float plotWidth;
    private float plotTop;
    private float plotBottom;
    private float plotHeight;
    private Paint gridPaint;
    private Paint thinGridPaint;
    private Paint averageLinePaint;
    private Paint trendLinePaint;
    private Paint backgroundPaint;
    private Paint axisLabelPaint;
    private Paint secondaryLabelPaint;
    private Paint valueLabelPaint;
    private Paint dateLabelPaint;
    private Paint unitLabelPaint;
    private Paint unitPaint;
    private Paint rightLabelPaint;
    private Paint circlePaint;
    private Paint secondaryCirclePaint;
    private Paint altBarPaint;
    private Paint barPaint;
    private Paint altValueLabelPaint;
    private Paint altUnitLabelPaint;
    /**
     * Width of one day column, plotWidth / daySpan; bars are drawn inside it with a 0.75 dp inset
     * on each side.
     */
    private float barWidth;
    private int daySpan;
    private Paint headerPaint;
    private Bitmap iconBitmap;
    /**
     * The graphImage and scaleImage views hold these bitmaps directly: allocateBitmaps replaces
     * and recycles them, drawGraph paints into them through graphCanvas and scaleCanvas, and
     * onDestroy recycles them.
     */
    private Bitmap graphBitmap;
    private Bitmap scaleBitmap;
    private Canvas graphCanvas;
    private Canvas scaleCanvas;
    /**
     * Latest render task; isRendering checks its status to block overlapping renders and
     * navigation.
     */
    private RenderTask renderTask;
    private ProgressDialog progressDialog;
    private LinearLayout contentLayout;
    private HorizontalScrollView scrollView;
    private Button modeButton;
    private Button prevDayButton;
    private Button nextDayButton;
    private Button prevRangeButton;
    private Button nextRangeButton;
    private Button datePickButton;
    private TextView backButton;
    private ImageView graphImage;
    private ImageView scaleImage;
    /**
     * Holds only the sync task started last by startIxdadexSync.
     */
    private DataSyncTask ixdadexSync;
    private Display display;
    private DisplayMetrics displayMetrics;

    private Matrix transformMatrix = new Matrix();
    private Matrix scratchMatrix = new Matrix();

    /**
     * Draws into bitmaps the image views already hold. onPostExecute invalidates them, or clears
     * them when drawing failed (a null result), so a partly drawn graph is not shown.
     */
    public class RenderTask extends AsyncTask<Bitmap, Integer, Bitmap> {
        /**
         * Used on the UI thread to build the progress dialog and load its message.
         */
        private Context context;

        public RenderTask(Context context) {
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Runs drawGraph off the UI thread against the canvases that onPreExecute created; the
            // result is graphBitmap, or null after any exception.
            return drawGraph();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) {
                // 描画に失敗した場合は途中のグラフを表示しない
                graphImage.setImageDrawable(null);
                scaleImage.setImageDrawable(null);
            }
            // The views already show these bitmaps, so invalidating them is enough to display what
            // was drawn in the background.
            graphImage.invalidate();
            scaleImage.invalidate();
            // The scroll is posted so it runs after the pending layout pass; refreshGraph uses
            // mode 2, which scrolls right to the latest days.
            if (scrollMode == 1) {
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_LEFT);
                    }
                });
            }
            if (scrollMode == 2) {
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            }
            // progressDialog is the field onPreExecute assigned for this render, so each render
            // dismisses its own dialog.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is made for every render and stored in the field so that onPostExecute
            // and onDestroy can dismiss it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(StringIds.loading));
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Bitmap allocation happens here, on the UI thread and before doInBackground starts,
            // so graphCanvas and scaleCanvas exist when drawGraph begins drawing.
            allocateBitmaps();
        }
    }

   /**
    * Maps a weight linearly to a y pixel, with the axis minimum at plotBottom and the maximum at
    * plotTop, and clamps values outside the axis to the edges. Example: for an axis of 60..66 with
    * plotTop 35 and plotBottom 910 (plotHeight 875), 63 maps to 910 - 3 * 875 / 6 = 472.5.
    */
   private float weightToY(float weight) {
        float result = 0;
        try {
            if (weight <= axisMinWeight) {
                result = plotBottom;
            } else if (weight >= axisMaxWeight) {
                result = plotTop;
            } else {
                result = plotBottom - ((weight - axisMinWeight) * plotHeight / (axisMaxWeight - axisMinWeight));
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same linear mapping and clamping as weightToY, on the body-fat axis. Example: for an axis of
     * 16..28 with plotHeight 875 and plotBottom 910, 22 % maps to 910 - 6 * 875 / 12 = 472.5.
     */
    private float percentToY(float percent) {
        float result = 0;
        try {
            if (percent <= axisMinPercent) {
                result = plotBottom;
            } else if (percent >= axisMaxPercent) {
                result = plotTop;
            } else {
                result = plotBottom - ((percent - axisMinPercent) * plotHeight / (axisMaxPercent - axisMinPercent));
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Runs once from onCreate after setContentView, because it looks up views from that layout; it
     * must finish before the first render, which uses these paints, displayMetrics and daySpan.
     */
    private void CreateInit() {
        // Sync starts before any view setup; errors are logged inside startIxdadexSync and do not
        // stop initialisation.
        startIxdadexSync();

        display = getWindowManager().getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // scaledDensity converts the sp-based offsets used for date labels, the scale-image
        // padding and the point radius.
        scaledDensity = displayMetrics.scaledDensity;

        backButton = (TextView) findViewById(ViewIds.backButton);
        modeButton = (Button) findViewById(ViewIds.modeButton);
        prevDayButton = (Button) findViewById(ViewIds.prevDayButton);
        datePickButton = (Button) findViewById(ViewIds.datePickButton);
        nextDayButton = (Button) findViewById(ViewIds.nextDayButton);
        prevRangeButton = (Button) findViewById(ViewIds.prevRangeButton);
        nextRangeButton = (Button) findViewById(ViewIds.nextRangeButton);
        graphImage = (ImageView) findViewById(ViewIds.graphImage);
        scaleImage = (ImageView) findViewById(ViewIds.scaleImage);
        scrollView = (HorizontalScrollView) findViewById(ViewIds.scrollView);
        contentLayout = (LinearLayout) findViewById(ViewIds.contentLayout);

        gridPaint = new Paint();
        gridPaint.setColor(getResources().getColor(ColorIds.gridLine));
        gridPaint.setStyle(Paint.Style.STROKE);
        // Grid stroke widths are rounded up to whole pixels, so at density 1.5 the border is 2 px
        // and the thin lines are ceil(0.75) = 1 px.
        gridPaint.setStrokeWidth((float) Math.ceil(1f * displayMetrics.density));

        thinGridPaint = new Paint();
        thinGridPaint.setColor(getResources().getColor(ColorIds.thinGridLine));
        thinGridPaint.setStyle(Paint.Style.STROKE);
        thinGridPaint.setStrokeWidth((float) Math.ceil(0.5f * displayMetrics.density));

        averageLinePaint = new Paint();
        averageLinePaint.setColor(getResources().getColor(ColorIds.averageLine));
        averageLinePaint.setStyle(Paint.Style.STROKE);
        averageLinePaint.setStrokeWidth(1.5f * displayMetrics.density);
        averageLinePaint.setAntiAlias(true);

        trendLinePaint = new Paint();
        trendLinePaint.setColor(getResources().getColor(ColorIds.trendLine));
        trendLinePaint.setStyle(Paint.Style.STROKE);
        trendLinePaint.setStrokeWidth(1.5f * displayMetrics.density);
        trendLinePaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(ColorIds.plotBackground));
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(0.5f * displayMetrics.density);

        axisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisLabelPaint.setColor(Color.BLACK);
        axisLabelPaint.setTextSize(13f * displayMetrics.density);

        secondaryLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryLabelPaint.setColor(Color.MAGENTA);
        secondaryLabelPaint.setTextSize(13f * getMetrics().density);

        valueLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueLabelPaint.setColor(getResources().getColor(ColorIds.weight));
        valueLabelPaint.setTextSize(13f * displayMetrics.density);

        dateLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dateLabelPaint.setColor(Color.BLACK);
        dateLabelPaint.setTextSize(10f * displayMetrics.density);

        unitLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitLabelPaint.setColor(Color.BLACK);
        unitLabelPaint.setTextSize(10f * displayMetrics.density);

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(Color.MAGENTA);
        unitPaint.setTextSize(10f * getMetrics().density);

        rightLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightLabelPaint.setColor(getResources().getColor(ColorIds.weight));
        rightLabelPaint.setTextSize(10f * displayMetrics.density);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(getResources().getColor(ColorIds.weight));
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(2f * displayMetrics.density);

        secondaryCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryCirclePaint.setColor(Color.MAGENTA);
        secondaryCirclePaint.setAntiAlias(true);
        secondaryCirclePaint.setStrokeWidth(2f * getMetrics().density);

        altBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both bar paints get their colour from a LinearGradient shader set per bar in drawGraph;
        // the alpha of 125 set here is the only part that comes from these calls.
        altBarPaint.setARGB(125, 0, 0, 0);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setARGB(125, 0, 0, 0);

        altValueLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        altValueLabelPaint.setColor(getResources().getColor(ColorIds.activityTime));
        altValueLabelPaint.setTextSize(13f * displayMetrics.density);

        altUnitLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        altUnitLabelPaint.setColor(getResources().getColor(ColorIds.activityTime));
        altUnitLabelPaint.setTextSize(10f * displayMetrics.density);

        // With dayCount 90, startDate is 89 days before today and daySpan comes to 90 columns.
        dayCount = 90;

        Calendar cal = Calendar.getInstance();
        if (endDate == null)
            endDate = new Date();
        // cal starts at the current time, so startDate keeps today's time of day while moving back
        // dayCount - 1 days.
        cal.add(Calendar.DAY_OF_MONTH, (dayCount - 1) * -1);
        startDate = cal.getTime();
        // Computed only here; later range changes keep the same length, so barWidth and dateToX
        // stay consistent without recomputing it.
        daySpan = AppState.daysBetweenDates(endDate, startDate) + 1;

        // Setting needsRedraw here makes onWindowFocusChanged start the first render, once
        // scrollView has a height for startRender to read.
        isLoading = false;
        needsRedraw = true;
        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setColor(Color.BLACK);
        headerPaint.setTextSize(12f * displayMetrics.density);

        iconBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.graphIcon);

        // The scale column width is the wider of "99999" in the axis-label paint and the bracketed
        // scale unit in the unit paint, plus 10 sp of padding. allocateBitmaps later uses this
        // width through scaleImage.getWidth().
        Paint cmpPaint = axisLabelPaint;
        String cmpTxt = "99999";
        int cmpWidth = (int) cmpPaint.measureText(cmpTxt);
        Paint defPaint = unitLabelPaint;
        String defTxt = "(" + getResources().getString(StringIds.scaleUnit) + ")";
        if (cmpWidth > (int) defPaint.measureText(defTxt)) {
            defPaint = cmpPaint;
            defTxt = cmpTxt;
        } else {
            defPaint = unitLabelPaint;
            defTxt = "(" + getResources().getString(StringIds.scaleUnit) + ")";
        }

        LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(
                (int) (defPaint.measureText(defTxt) + 10 * scaledDensity), LinearLayout.LayoutParams.MATCH_PARENT);
        scaleImage.setLayoutParams(imgLayout);

        // The mode button icon reflects the stored mode. The activity-time icon is used when
        // PrefActivityDisp is 1 and PrefActivityDisp2 is 0, the same test drawGraph uses to choose
        // duration bars.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        walkMode = prefs.getInt("PrefWeightGraphWalkMode", 0);

        switch (walkMode) {
        case 1:
            modeButton.setBackgroundResource(DrawableIds.walkModeOn);
            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0) {
                    modeButton.setBackgroundResource(DrawableIds.activityModeOn);
                }
            }
            break;
        default:
            modeButton.setBackgroundResource(DrawableIds.walkModeOff);
            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0) {
                    modeButton.setBackgroundResource(DrawableIds.activityModeOff);
                }
            }
            break;
        }
    }

    /**
     * Maps a step count to a y pixel the same way weightToY does, with clamping. Example: for an
     * axis of 0..12000 with plotHeight 875 and plotBottom 910, 3000 steps maps to 910 - 3000 * 875
     * / 12000 = 691.25.
     */
    private float stepsToY(long steps) {
        float result = 0;
        try {
            if (steps <= axisMinSteps) {
                result = plotBottom;
            } else if (steps >= axisMaxSteps) {
                result = plotTop;
            } else {
                result = plotBottom - ((steps - axisMinSteps) * plotHeight / (axisMaxSteps - axisMinSteps));
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Draws the full chart into graphCanvas and scaleCanvas and returns graphBitmap. The steps
     * are: plot frame and day grid, date labels, fitted axes, bar-axis ranges, scale labels,
     * legend, bars, weight points with their average and trend lines, and then body-fat points.
     * Any exception aborts the drawing and returns null.
     */
    private Bitmap drawGraph() {
        // Pixel coordinates of the plotted weight points, collected for the straight-line trend
        // fit.
        ArrayList<Double> xs = new ArrayList<Double>();
        ArrayList<Double> ys = new ArrayList<Double>();
        // True when activity-time bars replace step bars, under the same preference test
        // CreateInit uses for the button icon.
        boolean isDuration = false;
        try {
            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
                    && PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0) {
                isDuration = true;
            }
            Calendar cal = Calendar.getInstance();

            // The plot rectangle is a fraction of the bitmap. Example: in portrait with viewWidth
            // 5400 and viewHeight 1000, leftMargin is 21.6, plotRight 5378.4, plotTop 35 and
            // plotBottom 910, which leaves room below the plot for two rows of date labels.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                leftMargin = viewWidth * 0.004f;
                plotRight = viewWidth * 0.996f;
                plotTop = viewHeight * 0.035f;
                plotBottom = viewHeight * 0.91f;
            } else {
                leftMargin = viewWidth * 0.001f;
                plotRight = viewWidth * 0.999f;
                plotTop = viewHeight * 0.08f;
                plotBottom = viewHeight * 0.88f;
            }

            plotWidth = plotRight - leftMargin;
            plotHeight = plotBottom - plotTop;

            // The whole bitmap is cleared first, then the plot area is filled and outlined, so
            // nothing from a previous render remains.
            graphCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
            graphCanvas.drawRect(leftMargin, plotTop, plotRight, plotBottom, backgroundPaint);
            graphCanvas.drawRect(leftMargin, plotTop, plotRight, plotBottom, gridPaint);

            // Example: a plotWidth of 5356.8 over 90 days gives columns about 59.5 px wide.
            barWidth = plotWidth / daySpan;

            int i;
            // Day separators are drawn only between columns, because the outline already covers
            // both outer edges; they are inset by the border stroke width so they do not cross the
            // border.
            for (i = 0; i <= daySpan; i++) {
                float x = leftMargin + (plotWidth / daySpan) * i;
                if (i != 0 && i != daySpan) {
                    graphCanvas.drawLine(x, plotTop + gridPaint.getStrokeWidth(), x, plotBottom - gridPaint.getStrokeWidth(), thinGridPaint);
                }
            }

            // Each date label is centred in its column. Even columns put it 26 sp below the plot
            // and odd columns 13 sp below, so neighbouring labels alternate rows instead of
            // overlapping.
            for (i = 0; i < daySpan; i++) {
                cal.setTime(startDate);
                cal.add(Calendar.DAY_OF_MONTH, i);
                Date tmpDate = cal.getTime();
                // Date.getMonth is zero-based, so 1 is added before formatting.
                String screenDate = AppState.formatMonthDay(tmpDate.getMonth() + 1, tmpDate.getDate());
                float tmpX = leftMargin + (plotWidth / daySpan) * i + (plotWidth / daySpan / 2) - (dateLabelPaint.measureText(screenDate) / 2);
                float tmpY;
                if ((i % 2) == 0) {
                    tmpY = plotBottom + (int) (26 * scaledDensity);
                } else {
                    tmpY = plotBottom + (int) (13 * scaledDensity);
                }
                graphCanvas.drawText(screenDate, tmpX, tmpY, dateLabelPaint);
            }

            scaleCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
            // Both axes are fitted before any label or point is drawn, because the label values
            // and weightToY/percentToY read the fitted fields.
            calculateWeightAxis();

            calculatePercentAxis();

            // minMax receives the activity-time range and minMax2 the step range; index 0 is used
            // as the maximum when sizing the bar axis.
            double[] minMax = new double[2];
            int[] minMax2 = new int[2];
            ActivityExtDayRecord activityExtService = null;
            WalkDbManager walkDBService = null;
            if (walkMode == 1) {
                if (isDuration) {
                    activityExtService = new ActivityExtDayRecord();
                    activityExtService.getActivityRangeByDate(startDate, endDate, minMax);
                    // The activity-time axis top is the maximum rounded up to a multiple of 3600,
                    // with one sixth of it per step. Example: a maximum of 5000 gives ceil(1.39) =
                    // 2, so the axis is 7200 with a step of 1200. No data keeps 3600 with a step
                    // of 600.
                    if (minMax[0] <= 0) {
                        axisMaxDuration = 3600;
                        durationStep = 600;
                    } else {
                        axisMaxDuration = (int) (Math.ceil(minMax[0] / 3600) * 3600);
                        durationStep = (int) (Math.ceil(minMax[0] / 3600) * 600);
                    }
                } else {
                    walkDBService = new WalkDbManager(this);
                    // When both activity preferences are 1, the step maximum is the larger of
                    // getMaxMinValue2's value and the ActivityExtDayRecord step range, so the
                    // merged bars drawn later fit the axis.
                    if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1) {
                        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1) {
                            walkDBService.getMaxMinValue2(startDate, endDate, minMax2);
                            ActivityExtDayRecord activityMinMaxService = new ActivityExtDayRecord();
                            int[] minMaxEx = new int[2];
                            activityMinMaxService.getStepRange(startDate, endDate, minMaxEx);
                            if (minMax2[0] < minMaxEx[0]) {
                                minMax2[0] = minMaxEx[0];
                            }
                        } else {
                            walkDBService.getMaxMinValue(startDate, endDate, minMax2);
                        }
                    } else {
                        walkDBService.getMaxMinValue(startDate, endDate, minMax2);
                    }
                    // The steps axis top is rounded up to a multiple of 12000, with a step of one
                    // sixth of it. Example: a maximum of 15000 gives ceil(1.25) = 2, so the axis
                    // is 24000 with a step of 4000; a maximum of 0 or less keeps 12000 and 2000.
                    if (minMax2[0] <= 0) {
                        axisMaxSteps = 12000;
                        axisStepSize = 2000;
                    } else {
                        axisMaxSteps = (int) (Math.ceil(minMax2[0] / 12000.0) * 12000.0);
                        axisStepSize = (int) (Math.ceil(minMax2[0] / 12000.0) * 2000.0);
                    }
                }
            }

            WeightRecord weightDBService = new WeightRecord();
            ArrayList<WeightRecord> weightList = new ArrayList<WeightRecord>();
            // Date.getYear counts from 1900 and getMonth from 0, so the range is passed as
            // calendar year, month and day.
            weightDBService.loadRangeFiltered(weightList, startDate.getYear() + 1900, startDate.getMonth() + 1, startDate.getDate(), endDate.getYear() + 1900,
                    endDate.getMonth() + 1, endDate.getDate(), true);

            DashedLine dLine = new DashedLine(new float[]{2, 2});

            scaleCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
            // One pass per grid row, from di = 0 at plotTop down to di = weightDivisions at
            // plotBottom. The labels count down from the top, so for an axis of 60..66 with step 1
            // the rows read 66.0 at the top and 60.0 at the bottom.
            for (int di = 0; di <= weightDivisions; di++) {
                Point p0 = new Point();
                p0.set((int) (leftMargin + gridPaint.getStrokeWidth()), (int) (plotTop + (plotHeight / weightDivisions) * di));
                Point p1 = new Point();
                p1.set((int) (plotRight - gridPaint.getStrokeWidth()), (int) (plotTop + (plotHeight / weightDivisions) * di));
                // The top and bottom rows fall on the plot border, so only the inner rows get
                // dashed lines.
                if (di != 0 && di != weightDivisions) {
                    dLine.drawDashedLine(graphCanvas, thinGridPaint, p0, p1);
                }
                if (walkMode == 1) {
                    if (isDuration) {
                        // Each row carries up to three stacked labels: the bar-axis value just
                        // above the row, the weight just below it and the body-fat value a further
                        // line down.
                        String tdString = String.valueOf(((durationDivisions - di) * durationStep) + axisMinDuration);
                        scaleCanvas.drawText(tdString, scaleImage.getWidth() - altValueLabelPaint.measureText(tdString) - (getMetrics().density * 5), p0.y
                                - (textHeight(valueLabelPaint) * 0.5f), altValueLabelPaint);
                    } else {
                        // The top steps label is left out only when the steps axis is still at the
                        // 12000 default; every other row, and every row on a fitted axis, is
                        // labelled.
                        if (di != 0 || axisMaxSteps != 12000) {
                            String stepString = String.valueOf(((stepDivisions - di) * axisStepSize) + axisMinSteps);
                            scaleCanvas.drawText(stepString, scaleImage.getWidth() - valueLabelPaint.measureText(stepString) - (getMetrics().density * 5), p0.y
                                    - (textHeight(valueLabelPaint) * 0.5f), valueLabelPaint);
                        }
                    }

                    // In bar mode a zero label prints as "0" instead of "0.0"; the non-bar branch
                    // below prints the raw float text.
                    String kgString = String.valueOf(((weightDivisions - di) * weightStep) + axisMinWeight);
                    if (kgString.equals("0.0"))
                        kgString = "0";
                    scaleCanvas.drawText(kgString, scaleImage.getWidth() - axisLabelPaint.measureText(kgString) - (getMetrics().density * 5), p0.y
                            + (textHeight(valueLabelPaint) * 0.25f), axisLabelPaint);
                    String puerString = String.valueOf(((percentDivisions - di) * percentStep) + axisMinPercent);
                    if (puerString.equals("0.0"))
                        puerString = "0";
                    scaleCanvas.drawText(puerString, scaleImage.getWidth() - axisLabelPaint.measureText(puerString) - (getMetrics().density * 5), p0.y
                            + (textHeight(secondaryLabelPaint) * 1), secondaryLabelPaint);
                    // The unit captions go only on the top row. In portrait they are right-aligned
                    // under the top labels; in landscape they are left-aligned 5 dp from the edge
                    // and pushed further down.
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        if (di == 0) {
                            String uTdString;
                            if (isDuration) {
                                uTdString = "(" + getResources().getString(StringIds.activityTimeUnit) + ")";
                                scaleCanvas.drawText(uTdString, scaleImage.getWidth() - altUnitLabelPaint.measureText(uTdString) - (getMetrics().density * 5),
                                        p0.y + (textHeight(valueLabelPaint) * 1.6f), altUnitLabelPaint);
                            } else {
                                uTdString = "(" + getResources().getString(StringIds.stepsUnit) + ")";
                                scaleCanvas.drawText(uTdString, scaleImage.getWidth() - rightLabelPaint.measureText(uTdString) - (getMetrics().density * 5),
                                        p0.y + (textHeight(valueLabelPaint) * 1.6f), rightLabelPaint);
                            }
                            String unitString = "(" + AppState.getWeightUnitName() + ")";
                            scaleCanvas.drawText(unitString, scaleImage.getWidth() - unitLabelPaint.measureText(unitString) - (getMetrics().density * 5), p0.y
                                    + (textHeight(valueLabelPaint) * 2.25f), unitLabelPaint);
                            String puerSubString = "(%)";
                            scaleCanvas.drawText(puerSubString, scaleImage.getWidth() - unitPaint.measureText(puerSubString) - (getMetrics().density * 5), p0.y
                                    + (textHeight(valueLabelPaint) * 3), unitPaint);
                        }
                    } else {
                        if (di == 0) {
                            String uTdString;
                            if (isDuration) {
                                uTdString = "(" + getResources().getString(StringIds.activityTimeUnit) + ")";
                                scaleCanvas.drawText(uTdString, (getMetrics().density * 5), p0.y + (textHeight(valueLabelPaint) * 2.25f), altUnitLabelPaint);
                            } else {
                                uTdString = "(" + getResources().getString(StringIds.stepsUnit) + ")";
                                scaleCanvas.drawText(uTdString, (getMetrics().density * 5), p0.y + (textHeight(valueLabelPaint) * 2.25f), rightLabelPaint);
                            }
                            String unitString = "(" + AppState.getWeightUnitName() + ")";
                            scaleCanvas.drawText(unitString, (getMetrics().density * 5), p0.y + (textHeight(secondaryLabelPaint) * 3.25f), unitLabelPaint);
                            String puerSubString = "(%)";
                            scaleCanvas.drawText(puerSubString, (getMetrics().density * 5), p0.y + (textHeight(secondaryLabelPaint) * 4.25f), unitPaint);
                        }
                    }
                } else {
                    // The same weight and body-fat rows without bars. Here the unit-caption
                    // offsets are multiples of the text size instead of textHeight.
                    String kgString = String.valueOf(((weightDivisions - di) * weightStep) + axisMinWeight);
                    scaleCanvas.drawText(kgString, scaleImage.getWidth() - axisLabelPaint.measureText(kgString) - (getMetrics().density * 5), p0.y
                            + (textHeight(axisLabelPaint) * 0.25f), axisLabelPaint);
                    String percentString = String.valueOf(((percentDivisions - di) * percentStep) + axisMinPercent);
                    scaleCanvas.drawText(percentString, scaleImage.getWidth() - secondaryLabelPaint.measureText(percentString) - (getMetrics().density * 5),
                            p0.y + (textHeight(secondaryLabelPaint) * 1), secondaryLabelPaint);
                    if (di == 0) {
                        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            String uString = "(" + AppState.getWeightUnitName() + ")";
                            scaleCanvas.drawText(uString, scaleImage.getWidth() - unitLabelPaint.measureText(uString) - (getMetrics().density * 5),
                                    (float) (p0.y + (axisLabelPaint.getTextSize() * 2.25)), unitLabelPaint);
                            String pString = "(%)";
                            scaleCanvas.drawText(pString, scaleImage.getWidth() - unitPaint.measureText(pString) - (getMetrics().density * 5),
                                    p0.y + (secondaryLabelPaint.getTextSize() * 3), unitPaint);
                        } else {
                            String uString = "(" + AppState.getWeightUnitName() + ")";
                            scaleCanvas.drawText(uString, (getMetrics().density * 5), (float) (p0.y + (axisLabelPaint.getTextSize() * 3.25)), unitLabelPaint);
                            String pString = "(%)";
                            scaleCanvas.drawText(pString, (getMetrics().density * 5), (float) (p0.y + (secondaryLabelPaint.getTextSize() * 4.25)), unitPaint);
                        }
                    }
                }
            }

            // Legend marks for body fat and weight above the plot area
            float legendTop = plotTop - headerPaint.getTextSize() * 0.9f;
            // The legend entries sit right-aligned at plotRight above the plot area, each one a
            // mark and a label.
            float density = displayMetrics.density;
            float markWidth = 15 * density;
            float markGap = density * 3;
            String bodyFatText = getString(StringIds.bodyFatLegend);
            // The body-fat entry's width is its text, plus a 3 dp gap, plus a 15 dp mark. The mark
            // starts at plotRight minus that width and the text ends at plotRight.
            float bodyFatWidth = dateLabelPaint.measureText(bodyFatText) + markGap + markWidth;
            float legendBottom = density * 2 + legendTop;
            RectF bodyFatMark = new RectF(plotRight - bodyFatWidth, legendTop, plotRight - bodyFatWidth + markWidth, legendBottom);
            graphCanvas.drawRect(bodyFatMark, secondaryCirclePaint);
            graphCanvas.drawText(bodyFatText, plotRight - dateLabelPaint.measureText(bodyFatText), plotTop - dateLabelPaint.getTextSize() * 0.6f, dateLabelPaint);
            // The weight entry ends four gaps (12 dp) to the left of the body-fat entry and is
            // laid out the same way.
            float weightRight = plotRight - bodyFatWidth - 4 * markGap;
            String weightText = getString(StringIds.weightLegend);
            float weightWidth = dateLabelPaint.measureText(weightText) + markGap + markWidth;
            float weightLeft = weightRight - weightWidth;
            RectF weightMark = new RectF(weightLeft, legendTop, markWidth + weightLeft, legendBottom);
            graphCanvas.drawRect(weightMark, circlePaint);
            graphCanvas.drawText(weightText, weightRight - dateLabelPaint.measureText(weightText), plotTop - dateLabelPaint.getTextSize() * 0.6f, dateLabelPaint);

            // Daily activity time or step bars
            if (walkMode == 1) {
                // Builds zero-padded 8-digit year-month-day keys for loadByDateSpan, so month 3
                // becomes "03".
                String fromDate = String.valueOf(startDate.getYear() + 1900)
                        + String.format("%1$02d", Integer.valueOf(startDate.getMonth() + 1))
                        + String.format("%1$02d", Integer.valueOf(startDate.getDate()));
                String toDate = String.valueOf(endDate.getYear() + 1900)
                        + String.format("%1$02d", Integer.valueOf(endDate.getMonth() + 1))
                        + String.format("%1$02d", Integer.valueOf(endDate.getDate()));
                // activityExtService was created in the matching walkMode and isDuration branch
                // above, so it is non-null here.
                if (isDuration) {
                    ArrayList<ActivityExtDayRecord> activityList = new ArrayList<ActivityExtDayRecord>();
                    activityExtService.loadByDateSpan(fromDate, toDate, activityList);
                    for (i = 0; i < activityList.size(); i++) {
                        // Days with a zero value draw no bar. The stored date "yyyyMMdd" is sliced
                        // into "yyyy/MM/dd" for parseSlashDate, and with hour and minute 0 dateToX
                        // returns the left edge of that day's column.
                        if (activityList.get(i).getValue() > 0.0) {
                            float barX = dateToX(startDate,
                                    AppState.parseSlashDate(activityList.get(i).getDate().substring(0, 4) + "/"
                                            + activityList.get(i).getDate().substring(4, 6) + "/"
                                            + activityList.get(i).getDate().substring(6, 8)), 0, 0);
                            float barY = durationToY(activityList.get(i).getValue());
                            // Start and end colours are the same, so the shader paints a solid
                            // bar; it runs from the mapped value down to just above plotBottom,
                            // inset 0.75 dp on each side.
                            LinearGradient gradient = new LinearGradient(barX + displayMetrics.density * 0.75f, barY,
                                    (int) barWidth + barX - displayMetrics.density * 0.75f, barY, Color.rgb(250, 134, 5),
                                    Color.rgb(250, 134, 5), Shader.TileMode.CLAMP);
                            barPaint.setShader(gradient);
                            graphCanvas.drawRect(barX + displayMetrics.density * 0.75f, barY, barX + (int) barWidth - displayMetrics.density * 0.75f,
                                    (int) plotBottom - displayMetrics.density * 0.75f, barPaint);
                        }
                    }
                } else {
                    new WalkRecord();
                    ArrayList<WalkRecord> walkList = new ArrayList<WalkRecord>();
                    String prevDate = "";
                    // When both activity preferences are 1, walk summaries are merged with
                    // ActivityExtDayRecord step2 values (only those of 0 or more), tagged
                    // ACTIVITY_EXT, and the merged list is sorted with EntryComparator.
                    if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
                            && PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1) {
                        walkDBService.getWalkSummaries2(fromDate, toDate, walkList);
                        ActivityExtDayRecord activityStepService = new ActivityExtDayRecord();
                        ArrayList<ActivityExtDayRecord> stepList = new ArrayList<ActivityExtDayRecord>();
                        activityStepService.loadByDateSpan(fromDate, toDate, stepList);
                        for (int j = 0; j < stepList.size(); j++) {
                            if (stepList.get(j).getStep2() >= 0) {
                                WalkRecord entry = new WalkRecord();
                                entry.setDate(stepList.get(j).getDate());
                                entry.setSteps(stepList.get(j).getStep2());
                                entry.setType(ActivityType.ACTIVITY_EXT);
                                walkList.add(entry);
                            }
                        }
                        Collections.sort(walkList, new EntryComparator(false, false));
                    } else {
                        walkDBService.getWalkSummaries(fromDate, toDate, walkList);
                    }
                    // Only the first entry for each date in list order can draw a bar. prevDate
                    // advances even for skipped entries, so if that first entry has zero steps the
                    // date gets no bar at all.
                    for (i = 0; i < walkList.size(); i++) {
                        if (walkList.get(i).getSteps() > 0L && !prevDate.equals(walkList.get(i).getDate())) {
                            float barX = dateToX(startDate,
                                    AppState.parseSlashDate(walkList.get(i).getDate().substring(0, 4) + "/"
                                            + walkList.get(i).getDate().substring(4, 6) + "/"
                                            + walkList.get(i).getDate().substring(6, 8)), 0, 0);
                            float barY = stepsToY(walkList.get(i).getSteps());
                            LinearGradient gradient;
                            // The bar colour depends on the entry type: PRIMARY and SECONDARY each
                            // have a fixed colour, and every other type, including ACTIVITY_EXT,
                            // shares a third.
                            if (walkList.get(i).getType() == ActivityType.PRIMARY) {
                                gradient = new LinearGradient(barX + 0.75f * displayMetrics.density, barY,
                                        (int) barWidth + barX - displayMetrics.density * 0.75f, barY, Color.rgb(58, 180, 244),
                                        Color.rgb(58, 180, 244), Shader.TileMode.CLAMP);
                            } else if (walkList.get(i).getType() == ActivityType.SECONDARY) {
                                gradient = new LinearGradient(barX + getMetrics().density * 0.75f, barY,
                                        (int) barWidth + barX - getMetrics().density * 0.75f, barY, Color.rgb(51, 204, 102),
                                        Color.rgb(51, 204, 102), Shader.TileMode.CLAMP);
                            } else {
                                gradient = new LinearGradient(barX + getMetrics().density * 0.75f, barY,
                                        (int) barWidth + barX - getMetrics().density * 0.75f, barY, Color.rgb(255, 128, 255),
                                        Color.rgb(255, 128, 255), Shader.TileMode.CLAMP);
                            }
                            altBarPaint.setShader(gradient);
                            graphCanvas.drawRect(barX + 0.75f * displayMetrics.density, barY, barX + (int) barWidth - 0.75f * displayMetrics.density,
                                    (int) plotBottom - displayMetrics.density * 0.75f, altBarPaint);
                        }
                        prevDate = walkList.get(i).getDate();
                    }
                }
            }

            // Weight points are drawn in list order and each is joined to the previous valid
            // point. A weight text that does not parse as a float escapes to the outer catch, so
            // the whole render returns null.
            float totalWeight = 0;
            int wCount = 0;
            float prevX = -1;
            float prevY = -1;
            for (i = 0; i < weightList.size(); i++) {
                if (Float.parseFloat(weightList.get(i).getWeightForDisplay()) >= 0) {
                    // Points fall inside their day column by time of day, through dateToX.
                    float tmpX = dateToX(startDate, weightList.get(i).getDate(), weightList.get(i).getHour(), weightList.get(i).getMinute());
                    float tmpY = weightToY(Float.parseFloat(weightList.get(i).getWeightForDisplay()));
                    totalWeight = totalWeight + Float.parseFloat(weightList.get(i).getWeightForDisplay());
                    graphCanvas.drawCircle(tmpX, tmpY, scaledDensity * 4, circlePaint);
                    if (prevX != -1 && prevY != -1) {
                        graphCanvas.drawLine(prevX, prevY, tmpX, tmpY, circlePaint);
                    }
                    wCount++;
                    xs.add(tmpX * 1.0);
                    ys.add(tmpY * 1.0);
                    prevX = tmpX;
                    prevY = tmpY;
                }
            }
            // The mean of all plotted weights is drawn as a horizontal line across the plot; with
            // no valid weights, neither the mean nor the trend line is drawn.
            if (wCount > 0) {
                float average = weightToY(totalWeight / wCount);
                graphCanvas.drawLine(leftMargin, average, plotRight, average, averageLinePaint);
                // The fit is treated as y = coeffs[1] * x + coeffs[0] in pixel space. Each end is
                // evaluated at the plot edge and, if it falls outside plotTop..plotBottom, moved
                // to where the line crosses that boundary. Example: c0 = 900 and c1 = -0.2 give
                // 895.7 at x 21.6, but -175.7 at x 5378.4, so the right end becomes x = (35 - 900)
                // / -0.2 = 4325, y = 35.
                if (xs.size() >= 2) {
                    ArrayList<Double> coeffs = PolynomialFitter.leastSquares(xs, ys, 2);
                    float x1, x2, y1, y2;
                    if ((float) ((coeffs.get(1) * leftMargin) + coeffs.get(0)) > plotBottom) {
                        x1 = (float) ((plotBottom - coeffs.get(0)) / coeffs.get(1));
                        y1 = plotBottom;
                    } else if ((float) ((coeffs.get(1) * leftMargin) + coeffs.get(0)) < plotTop) {
                        x1 = (float) ((plotTop - coeffs.get(0)) / coeffs.get(1));
                        y1 = plotTop;
                    } else {
                        x1 = leftMargin;
                        y1 = (float) ((coeffs.get(1) * leftMargin) + coeffs.get(0));
                    }
                    if ((float) ((coeffs.get(1) * plotRight) + coeffs.get(0)) < plotTop) {
                        x2 = (float) ((plotTop - coeffs.get(0)) / coeffs.get(1));
                        y2 = plotTop;
                    } else if ((float) ((coeffs.get(1) * plotRight) + coeffs.get(0)) > plotBottom) {
                        x2 = (float) ((plotBottom - coeffs.get(0)) / coeffs.get(1));
                        y2 = plotBottom;
                    } else {
                        x2 = plotRight;
                        y2 = (float) ((coeffs.get(1) * plotRight) + coeffs.get(0));
                    }
                    graphCanvas.drawLine(x1, y1, x2, y2, trendLinePaint);
                }
            }
            // prevX and prevY are reset so the body-fat line does not join the last weight point.
            prevX = -1;
            prevY = -1;
            for (i = 0; i < weightList.size(); i++) {
                // Unlike the weight loop, a body-fat value that does not parse only skips that
                // record, because the NumberFormatException is caught per record.
                try {
                    if (Float.parseFloat(weightList.get(i).getBodyFatFormatted()) >= 0) {
                        float tmpX = dateToX(startDate, weightList.get(i).getDate(), weightList.get(i).getHour(), weightList.get(i).getMinute());
                        float tmpY = percentToY(Float.parseFloat(weightList.get(i).getBodyFatFormatted()));
                        String bf = weightList.get(i).getBodyFatFormatted();
                        float bfYf = Float.parseFloat(bf);
                        graphCanvas.drawCircle(tmpX, tmpY, scaledDensity * 4, secondaryCirclePaint);
                        if (prevX != -1 && prevY != -1) {
                            graphCanvas.drawLine(prevX, prevY, tmpX, tmpY, secondaryCirclePaint);
                        }
                        try {
                            xs.add(tmpX * 1.0);
                            ys.add(tmpY * 1.0);
                        } catch (NumberFormatException e) {
                        }
                        prevX = tmpX;
                        prevY = tmpY;
                    }
                } catch (NumberFormatException e) {
                }
            }
        } catch (Exception e) {
            // Returning null makes onPostExecute clear both image views, so a partly drawn chart
            // is not shown.
            Log.e("WeightGraph", "drawGraph", e);
            return null;
        }
        return graphBitmap;
    }

    /**
     * Recycles any earlier bitmaps, then creates RGB_565 bitmaps (2 bytes per pixel), cleared to
     * the background colour and attached to the image views. Example: 5400 x 1000 takes about 10.8
     * MB. The scale bitmap's width comes from the layout width CreateInit set. It returns false if
     * creation throws, for example with a zero height.
     */
    private boolean allocateBitmaps() {
        try {
            if (graphBitmap != null) {
                graphBitmap.recycle();
                graphBitmap = null;
            }

            graphBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
            graphCanvas = new Canvas(graphBitmap);
            graphCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
            graphImage.setImageBitmap(graphBitmap);

            if (scaleBitmap != null) {
                scaleBitmap.recycle();
                scaleBitmap = null;
            }
            scaleBitmap = Bitmap.createBitmap(scaleImage.getWidth(), viewHeight, Bitmap.Config.RGB_565);
            scaleCanvas = new Canvas(scaleBitmap);
            scaleCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
            scaleImage.setImageBitmap(scaleBitmap);
        } catch (Exception ex) {
            ex.getMessage();
            return false;
        }
        return true;
    }

    private void refreshGraph() {
        // Mode 2 scrolls to the right end after drawing, so the most recent days, ending at
        // endDate, are visible.
        startRender(2);
    }

    private void startRender(int mode) {
        try {
            scrollMode = mode;
            // The bitmap is five screens wide, for example 5400 px on a 1080 px display; its
            // height follows the scroll view so the chart fills it vertically.
            viewWidth = displayMetrics.widthPixels * 5;
            viewHeight = scrollView.getHeight();
            // A new task is needed for each render because an AsyncTask can execute only once; any
            // exception here is swallowed and no render starts.
            renderTask = new RenderTask(this);
            renderTask.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Starts a DataSyncTask for category 1 and then category 2, each only when
     * IxdadexTable.loadCollaboByCategory returns non-null. ixdadexSync keeps only the task started
     * last.
     */
    private void startIxdadexSync() {
        try {
            Log.i("WeightGraph", "StartIXDADEXSync-----------------");
            if (IxdadexTable.loadCollaboByCategory(1) != null) {
                ixdadexSync = new DataSyncTask(this, 1);
                ixdadexSync.execute();
            } else {
                Log.i("WeightGraph", "[ERR]連携するデバイスがない");
            }
            Log.i("WeightGraph", "StartIXDADEXSync-----------------");
            if (IxdadexTable.loadCollaboByCategory(2) != null) {
                ixdadexSync = new DataSyncTask(this, 2);
                ixdadexSync.execute();
            } else {
                Log.i("WeightGraph", "[ERR]連携するデバイスがない");
            }
        } catch (Exception e) {
            e.getMessage();
            Log.e("WeightGraph", "StartIXDADEXSync failed", e);
        }
    }

    /**
     * Rounds the last decimal digit of the float's text up to the next half step: 1 to 4 becomes
     * 5, and 6 to 9 carries to the next whole number with ".0", while 0 and 5 stay unchanged.
     * Example: 65.3 gives 65.5 and 65.7 gives 66.0. Text with more than one decimal digit has only
     * its last digit examined.
     */
    private float roundUpScale(float max) {
        String maxStr = String.valueOf(max);
        String lastTxt = maxStr.substring(maxStr.length() - 1);
        int lastNum = Integer.parseInt(lastTxt);
        if (lastNum >= 1 && lastNum <= 4) {
            maxStr = maxStr.substring(0, maxStr.length() - 1) + "5";
        } else if (lastNum >= 6 && lastNum <= 9) {
            maxStr = (String.valueOf((Integer.parseInt(maxStr.substring(0, maxStr.length() - 2)) + 1))) + ".0";
        }
        return Float.parseFloat(maxStr);
    }

    /**
     * Rounds the last decimal digit of the text down to a half step: 0 to 4 becomes 0 and 5 to 9
     * becomes 5. Example: 60.7 gives 60.5 and 60.3 gives 60.0.
     */
    private float roundDownScale(float min) {
        String minStr = String.valueOf(min);
        String lastTxt = minStr.substring(minStr.length() - 1);
        int lastNum = Integer.parseInt(lastTxt);
        if (lastNum >= 0 && lastNum <= 4) {
            minStr = minStr.substring(0, minStr.length() - 1) + "0";
        } else {
            minStr = minStr.substring(0, minStr.length() - 1) + "5";
        }
        return Float.parseFloat(minStr);
    }

    /**
     * Fits the body-fat axis to six equal steps. bfRange[0] is used as the maximum and bfRange[1]
     * as the minimum. When no range is returned, or both values are 0, it falls back to 0..30 in
     * steps of 5. Any exception leaves the fields as they were at that point.
     */
    private void calculatePercentAxis() {
        try {
            float[] bfRange = new float[2];
            WeightRecord bodyFatService = new WeightRecord();
            int bfResult = bodyFatService.getBodyFatMaxMin(startDate, endDate, bfRange);

            if (bfResult == 0 || (bfResult == 1 && bfRange[0] == 0 && bfRange[1] == 0)) {
                axisMaxPercent = 30.0f;
                axisMinPercent = 0.0f;
                percentStep = 5.0f;
                percentDivisions = (int) ((axisMaxPercent - axisMinPercent) / percentStep);
            } else {
                // Example: a range of 18.2..24.8 pads to 17.7..25.3. The span is over 3, so it
                // snaps to 17.5..25.5, with a centre of 21.5 and a raw step of 8/6 = 1.33. The
                // chosen level is 2 (below 5), so the centre rounds to 22 and the axis is 16..28.
                axisMaxPercent = bfRange[0] + 0.5f;
                axisMinPercent = bfRange[1] - 0.5f;
                axisMaxPercent = new BigDecimal(axisMaxPercent).setScale(1, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_CEILING).floatValue();
                axisMinPercent = new BigDecimal(axisMinPercent).setScale(1, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
                float interval = axisMaxPercent - axisMinPercent;
                if (interval > 3) {
                    axisMaxPercent = roundUpScale(axisMaxPercent);
                    axisMinPercent = roundDownScale(axisMinPercent);
                }
                // b holds the midpoint and is reused below, for rounding the centre and for the
                // fallback's centre.
                BigDecimal b = new BigDecimal((axisMaxPercent + axisMinPercent) / 2);
                float average = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                percentStep = (axisMaxPercent - axisMinPercent) / percentDivisions;
                float[] levels = {1, 2, 2.5f, 5, 10, 15, 20, 25, 50, 75, 100, 150, 200};
                // index of the chosen step; stays 0 when no level fits
                int level = 0;
                for (int i = 0; i < levels.length; i++) {
                    // Steps below 5 centre the axis on a whole number; steps of 5 or more centre
                    // it on a multiple of 10.
                    if (percentStep <= levels[i]) {
                        if (levels[i] < 5) {
                            average = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                        } else {
                            b = new BigDecimal(((axisMaxPercent + axisMinPercent) / 2) / 10);
                            average = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * 10;
                        }
                        percentStep = levels[i];
                        level = i;
                        break;
                    }
                }
                // The axis spans three steps either side of the rounded centre; percentDivisions /
                // 2 is 3.0.
                axisMaxPercent = new BigDecimal(average + (percentStep * (percentDivisions / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                axisMinPercent = new BigDecimal(average - (percentStep * (percentDivisions / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                // If rounding the centre leaves part of the range uncovered, the next larger step
                // is used. Example: 21..49 pads and snaps to 20.5..49.5. The step of 29/6 = 4.83
                // becomes 5 with centre 40, giving 25..55, which misses 21. The step of 10 around
                // 40 then gives 10..70.
                if (axisMaxPercent < bfRange[0] || axisMinPercent > bfRange[1]) {
                    float nextAverage = levels[level + 1] < 5 ? b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()
                            : new BigDecimal(((axisMaxPercent + axisMinPercent) / 2) / 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * 10;
                    percentStep = levels[level + 1];
                    axisMaxPercent = new BigDecimal(nextAverage + (percentStep * (percentDivisions / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    axisMinPercent = new BigDecimal(nextAverage - (percentStep * (percentDivisions / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                // Clamping keeps the span of six steps and slides the axis inside 0..100. Example:
                // 1..2 fits to -1..5 with step 1, and the lower clamp turns that into 0..6.
                if (axisMaxPercent > maxPercentLimit) {
                    axisMaxPercent = maxPercentLimit;
                    axisMinPercent = new BigDecimal(axisMaxPercent - (percentStep * (percentDivisions))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                if (axisMinPercent < minPercentLimit) {
                    axisMinPercent = minPercentLimit;
                    axisMaxPercent = new BigDecimal(axisMinPercent + (percentStep * (percentDivisions))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same fitting as calculatePercentAxis, but for weight. Both stats and the coverage check go
     * through bodyService.convertWeightForInput. The fallback and the limits depend on
     * AppState.getWeightUnitKbn(). Example: if the padded values convert to 65.3 and 60.7, they
     * snap to 65.5 and 60.5. The step 5/6 becomes 1, the centre is 63, and the axis is 60..66.
     */
    private void calculateWeightAxis() {
        // minMax[0] is used as the maximum and minMax[1] as the minimum, as returned by
        // getWeightMaxMin.
        float[] minMax = new float[2];
        WeightRecord bodyService = new WeightRecord();
        int result = bodyService.getWeightMaxMin(startDate, endDate, minMax);

        // With no weights, or both stats 0, the axis falls back to 0..60 in steps of 10 for unit
        // setting 0, or 0..180 in steps of 30 otherwise; either way that is six divisions.
        if (result == 0 || (result == 1 && minMax[0] == 0 && minMax[1] == 0)) {
            if (AppState.getWeightUnitKbn() == 0) {
                axisMaxWeight = 60.0f;
                axisMinWeight = 0.0f;
                weightStep = 10.0f;
            } else {
                axisMaxWeight = 180.0f;
                axisMinWeight = 0.0f;
                weightStep = 30.0f;
            }
            weightDivisions = (int) ((axisMaxWeight - axisMinWeight) / weightStep);
        } else {
            // Padding of 0.5 is added to the stored values before conversion, and the padded
            // results are rounded to one decimal, ceiling for the top and floor for the bottom.
            axisMaxWeight = bodyService.convertWeightForInput(minMax[0] + 0.5f);
            axisMinWeight = bodyService.convertWeightForInput(minMax[1] - 0.5f);
            axisMaxWeight = new BigDecimal(axisMaxWeight).setScale(1, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_CEILING).floatValue();
            axisMinWeight = new BigDecimal(axisMinWeight).setScale(1, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
            float interval = axisMaxWeight - axisMinWeight;
            // Only spans over 3 snap to half steps; narrower spans keep their one-decimal ends
            // before the step is chosen.
            if (interval > 3) {
                axisMaxWeight = roundUpScale(axisMaxWeight);
                axisMinWeight = roundDownScale(axisMinWeight);
            }
            BigDecimal b = new BigDecimal((axisMaxWeight + axisMinWeight) / 2);
            float average = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            weightStep = (axisMaxWeight - axisMinWeight) / weightDivisions;
            float[] levels = {1, 2, 2.5f, 5, 10, 15, 20, 25, 50, 75, 100, 150, 200};
            // index of the chosen step; stays 0 when no level fits
            int level = 0;
            for (int i = 0; i < levels.length; i++) {
                if (weightStep <= levels[i]) {
                    if (levels[i] < 5) {
                        average = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    } else {
                        b = new BigDecimal(((axisMaxWeight + axisMinWeight) / 2) / 10);
                        average = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * 10;
                    }
                    weightStep = levels[i];
                    level = i;
                    break;
                }
            }
            // Three steps either side of the rounded centre, so the axis always spans six of the
            // chosen steps.
            axisMaxWeight = new BigDecimal(average + (weightStep * (weightDivisions / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            axisMinWeight = new BigDecimal(average - (weightStep * (weightDivisions / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (axisMaxWeight < bodyService.convertWeightForInput(minMax[0]) || axisMinWeight > bodyService.convertWeightForInput(minMax[1])) {
                float nextAverage = levels[level + 1] < 5 ? b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()
                        : new BigDecimal(((axisMaxWeight + axisMinWeight) / 2) / 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * 10;
                weightStep = levels[level + 1];
                axisMaxWeight = new BigDecimal(nextAverage + (weightStep * (weightDivisions / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                axisMinWeight = new BigDecimal(nextAverage - (weightStep * (weightDivisions / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            // Unit setting 0 is clamped to 0..300 and the other setting to 0..900. Each clamp
            // moves both ends by the same amount, so the step and the six divisions are kept.
            if (AppState.getWeightUnitKbn() == 0) {
                if (axisMaxWeight > maxKgLimit) {
                    axisMaxWeight = maxKgLimit;
                    axisMinWeight = new BigDecimal(axisMaxWeight - (weightStep * (weightDivisions))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                if (axisMinWeight < minKgValue) {
                    axisMinWeight = 0;
                    axisMaxWeight = new BigDecimal(axisMinWeight + (weightStep * (weightDivisions))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            } else {
                if (axisMaxWeight > maxLbLimit) {
                    axisMaxWeight = maxLbLimit;
                    axisMinWeight = new BigDecimal(axisMaxWeight - (weightStep * (weightDivisions))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                if (axisMinWeight < minLbValue) {
                    axisMinWeight = 0;
                    axisMaxWeight = new BigDecimal(axisMinWeight + (weightStep * (weightDivisions))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            }
        }
    }

    /**
     * Converts a date and time to an x pixel: whole days from minDate times the column width, plus
     * the fraction of the day. Example: columns 59.52 wide and leftMargin 21.6 put day 10 at 12:30
     * at 21.6 + 595.2 + 12 * 2.48 + 30 * 0.0413 = 647.8. The argument order matches the daySpan
     * computation in CreateInit.
     */
    private float dateToX(Date minDate, Date xDate, int hour, int minute) {
        float result = 0;
        try {
            int tmpDayCount = AppState.daysBetweenDates(xDate, minDate);
            result = leftMargin + ((plotWidth / daySpan) * tmpDayCount);
            result = result + (plotWidth / (daySpan * 24f)) * hour;
            result = result + (plotWidth / (daySpan * 1440f)) * minute;
        } catch (Exception e) {
        }
        return result;

    }

    /**
     * Same linear mapping and clamping as weightToY, on the activity-time axis. Example: for an
     * axis of 0..7200 with plotHeight 875 and plotBottom 910, 5000 maps to 910 - 5000 * 875 / 7200
     * = 302.4.
     */
    protected float durationToY(double duration) {
        float result = 0;
        try {
            if (duration <= axisMinDuration) {
                result = plotBottom;
            } else if (duration >= axisMaxDuration) {
                result = plotTop;
            } else {
                result = (float) (plotBottom - (duration - axisMinDuration) * plotHeight / (axisMaxDuration - axisMinDuration));
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * ascent is negative in FontMetrics, so descent - ascent is the full line height; drawGraph
     * stacks the scale labels in multiples of it.
     */
    protected float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
    
    
    //ON_CLICK系
    
    public void BtnBack_Click(View v) {
        try {
            // The view is compared with backButton, so only that view closes the screen.
            if (v == backButton) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    public void BtnDay_Click(View v) {
        try {
            // Navigation is ignored while a render is running, because startDate and endDate are
            // read during drawGraph.
            if (isRendering()) {
                return;
            }
            Calendar cal = Calendar.getInstance();
            // The previous-range button moves the start back one calendar month and sets the end
            // dayCount - 1 days after the new start. Example: a start of 15 March becomes 15
            // February, and the end becomes 15 May in a non-leap year.
            if (v == prevRangeButton) {
                cal.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
                cal.add(Calendar.MONTH, -1);
                // setDate(1) comes before setYear/setMonth so that a current day of 29 to 31
                // cannot roll the Date into the following month when the month changes; the real
                // day is set last.
                startDate = new Date();
                startDate.setDate(1);
                startDate.setYear(cal.get(Calendar.YEAR) - 1900);
                startDate.setMonth(cal.get(Calendar.MONTH));
                startDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

                cal.add(Calendar.DAY_OF_MONTH, dayCount - 1);
                endDate = new Date();
                endDate.setDate(1);
                endDate.setYear(cal.get(Calendar.YEAR) - 1900);
                endDate.setMonth(cal.get(Calendar.MONTH));
                endDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
                // Mode 0 keeps the current scroll position.
                startRender(0);
            }
            // Moves both ends back one day, keeping the range length.
            if (v == prevDayButton) {
                cal.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
                cal.add(Calendar.DAY_OF_MONTH, -1);
                startDate = new Date();
                startDate.setDate(1);
                startDate.setYear(cal.get(Calendar.YEAR) - 1900);
                startDate.setMonth(cal.get(Calendar.MONTH));
                startDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

                cal.set(endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate());
                cal.add(Calendar.DAY_OF_MONTH, -1);
                endDate = new Date();
                endDate.setDate(1);
                endDate.setYear(cal.get(Calendar.YEAR) - 1900);
                endDate.setMonth(cal.get(Calendar.MONTH));
                endDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

                startRender(0);
            }
            // Moves both ends forward one day, keeping the range length.
            if (v == nextDayButton) {
                cal.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
                cal.add(Calendar.DAY_OF_MONTH, 1);
                startDate = new Date();
                startDate.setDate(1);
                startDate.setYear(cal.get(Calendar.YEAR) - 1900);
                startDate.setMonth(cal.get(Calendar.MONTH));
                startDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

                cal.set(endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate());
                cal.add(Calendar.DAY_OF_MONTH, 1);
                endDate = new Date();
                endDate.setDate(1);
                endDate.setYear(cal.get(Calendar.YEAR) - 1900);
                endDate.setMonth(cal.get(Calendar.MONTH));
                endDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

                startRender(0);
            }
            // The next-range button moves the start forward one calendar month and sets the end
            // dayCount - 1 days after it, the mirror of the previous-range case.
            if (v == nextRangeButton) {
                cal.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
                cal.add(Calendar.MONTH, 1);
                startDate = new Date();
                startDate.setDate(1);
                startDate.setYear(cal.get(Calendar.YEAR) - 1900);
                startDate.setMonth(cal.get(Calendar.MONTH));
                startDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

                cal.add(Calendar.DAY_OF_MONTH, dayCount - 1);
                endDate = new Date();
                endDate.setDate(1);
                endDate.setYear(cal.get(Calendar.YEAR) - 1900);
                endDate.setMonth(cal.get(Calendar.MONTH));
                endDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
                startRender(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles between plain and bar mode. The current mode is read from preferences rather than
     * the field, the button icon is updated (the activity icon follows the same preference test as
     * CreateInit), the new value is committed, and the chart is redrawn without scrolling.
     */
    public void BtnMode_Click(View v) {
        try {
            if (isRendering()) {
                return;
            }
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            walkMode = prefs.getInt("PrefWeightGraphWalkMode", 0);
            if (walkMode == 0) {
                walkMode = 1;
                modeButton.setBackgroundResource(DrawableIds.walkModeOn);
                if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1) {
                    if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0) {
                        modeButton.setBackgroundResource(DrawableIds.activityModeOn);
                    }
                }
            } else {
                walkMode = 0;
                modeButton.setBackgroundResource(DrawableIds.walkModeOff);
                if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1) {
                    if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0) {
                        modeButton.setBackgroundResource(DrawableIds.activityModeOff);
                    }
                }
            }
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("PrefWeightGraphWalkMode", walkMode);
            ed.commit();
            startRender(0);
        } catch (Exception e) {
        }
    }

   
    /**
     * Opens a date picker seeded with endDate. The picked date becomes the new endDate, and
     * startDate is set dayCount - 1 days earlier. refreshGraph then scrolls to the right end,
     * where the picked day is.
     */
    public void showDatePicker() {
        DatePickerAlertDialog dialog = new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
            public void onClick(DialogInterface dialog, int which, int year, int month, int day) {
                endDate = new Date();
                endDate.setDate(1);
                endDate.setYear(year - 1900);
                // This callback's month is treated as 1-based, so 1 is subtracted for
                // Date.setMonth and Calendar.set.
                endDate.setMonth(month - 1);
                endDate.setDate(day);

                Calendar cal = Calendar.getInstance();
                cal.set(year, month - 1, day);

                cal.add(Calendar.DAY_OF_MONTH, (dayCount - 1) * -1);
                startDate = cal.getTime();

                refreshGraph();
            }

            public void onCancel() {
            }
        }, endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate(), "");
        dialog.show();
    }

    public void btnPicDate_Click(View v) {
        // Like the navigation buttons, the picker does not open while a render is running.
        if (isRendering()) {
            return;
        }
        showDatePicker();
    }

    private boolean isRendering() {
        // True from execute until the task finishes, so a new render, navigation or mode change
        // cannot start over one still drawing.
        return renderTask != null && renderTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Same range update as showDatePicker's callback, but DatePickerDialog passes a zero-based
     * month, so it is used unchanged.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            endDate = new Date();
            endDate.setDate(1);
            endDate.setYear(year - 1900);
            endDate.setMonth(month);
            endDate.setDate(day);

            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day);

            cal.add(Calendar.DAY_OF_MONTH, (dayCount - 1) * -1);
            startDate = cal.getTime();

            refreshGraph();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before CreateInit, which looks up its views.
        setContentView(LayoutIds.weightGraph);

        CreateInit();
    }

    @Override
    protected void onDestroy() {
        // While a render is still running, cancel(false) lets drawGraph finish its current
        // drawing, so the bitmaps are only recycled when no render was active.
        boolean rendering = isRendering();
        if (rendering) {
            renderTask.cancel(false);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        if (!rendering && graphBitmap != null) {
            graphBitmap.recycle();
            graphBitmap = null;
        }
        if (!rendering && scaleBitmap != null) {
            scaleBitmap.recycle();
            scaleBitmap = null;
        }
        System.gc();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus change renders; later focus changes keep the chart as drawn.
        if (needsRedraw) {
            needsRedraw = false;
            refreshGraph();
        }
    }
}
