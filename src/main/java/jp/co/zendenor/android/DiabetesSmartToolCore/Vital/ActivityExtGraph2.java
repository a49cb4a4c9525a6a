/*
 * Draws a scrollable bar chart of daily activity amounts over a date range, one bar per day, on a
 * y axis that starts at 0 and has its top rounded up to a multiple of 3600. CreateInit does the
 * setup: it starts a device sync task, builds the paints, applies the saved orientation and tracks
 * the graph view's height. A rotation saves the new orientation and runs CreateInit again. Redraws
 * come through refresh or redraw: a first draw runs drawGraph in a DrawGraphTask, which sets plot
 * bounds, draws the date grid and y labels, then loads the range's records into bars. Later
 * redraws only rebuild the bitmaps and date grid and scroll them into place.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.ActivityExtDayRecord;
import app.db.IxdadexTable;

import app.ixdadex.DataSyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarGraphActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * 運動量グラフ画面
 */
public class ActivityExtGraph2 extends CalendarGraphActivity implements CalendarGraphActivity.OnRefreshListener {

    /**
     * Draws the y-axis numbers into the header image at 13dp; its width for "99999" also helps
     * size that image in CreateInit.
     */
    private Paint labelPaint;
    /**
     * Draws the bracketed unit label under the top y label at 10dp.
     */
    private Paint unitPaint;

    /**
     * Set to translucent black in CreateInit, then given a fresh shader for every bar drawn in
     * drawGraph.
     */
    private Paint barPaint;

    /**
     * OMRON接続タスク
     */
    private DataSyncTask ixdadexSession;
    /**
     * Kept so CreateInit can remove the previous listener before adding a new one, since each
     * rotation runs CreateInit again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener graphLayoutListener;

    /**
     * 回転ボタン
     */
    private Button rotateButton;

    /**
     * Default y-axis top, and the unit computeAxisRange rounds the axis top up to.
     */
    private final int maxSeconds = 3600;

    private final int minSeconds = 0;

    /**
     * Label step for each 3600 of axis range; 3600 / 600 gives the 6 gridline intervals.
     */
    private final int majorStepSeconds = 600;

    /**
     * Label step used when there is no positive data; it equals the major step, so an empty axis
     * reads 0 to 3600 in steps of 600.
     */
    private final int minorStepSeconds = 600;

    private final int defaultHeight = 100;

    /**
     * Current axis top, always a multiple of maxSeconds; valueToY clamps anything above it to
     * plotTop.
     */
    private int rangeMaxSeconds = maxSeconds;

    /**
     * Axis bottom; nothing in this class changes it from 0.
     */
    private int rangeMinSeconds = minSeconds;

    /**
     * Value between adjacent y labels; computeAxisRange keeps labelStepSeconds * tickCount equal
     * to rangeMaxSeconds, so the top label shows the axis top.
     */
    private int labelStepSeconds = majorStepSeconds;

    /**
     * Computed once from the constants and never updated, so a taller axis widens the label step
     * rather than adding gridlines.
     */
    private int tickCount = (maxSeconds - minSeconds) / majorStepSeconds;

    /**
     * Returns the x where a day column starts: one plotWidth/periodCount width per day after
     * startDate, plus hour and minute fractions of it. Any exception yields 0.
     */
    private float calcPointX(Date startDate, Date endDate, int nHour,
            int nMinute) {
        float fPos = 0;
        try {
            // endDate is passed first; drawGraph passes rangeStart as startDate and the record's
            // date as endDate, so this count picks the record's day column.
            int nGridCnt = AppState.daysBetweenDates(endDate, startDate);

            fPos = plotLeft + plotWidth / periodCount * nGridCnt
                    + plotWidth / (periodCount * 24) * nHour
                    + plotWidth / (periodCount * 1440) * nMinute;
        } catch (Exception e) {
        }
        return fPos;
    }

    //個別にグラフを書く
    private boolean drawGraph(boolean canceled) {
        // Turns false only when an exception escapes the steps below; whatever was drawn before it
        // stays on the canvases.
        boolean result = true;

        String sqlFrom = "";
        String sqlTo = "";

        try {
            try {
                // Pauses 200 ms before drawing; an interrupt just ends the wait early.
                Thread.sleep(200);
            } catch (InterruptedException e1) {
            }

            // Bounds must exist before drawScale and before any y mapping, since both read the
            // plot fields; drawScale also repaints graphCanvas, so bars land on a fresh grid.
            computeBounds();
            drawScale();

            //Back Ground Color
            headerCanvas.drawColor(getResources().getColor(
                    ColorIds.graphBackground));

            // Must run before the labels and bars, because the label values and valueToY both read
            // the range fields it sets.
            computeAxisRange();

            //線枠表示
            DashedLine oDashedLine = new DashedLine(
                    new float[]{2, 2});

            // Runs tickCount + 1 times, drawing the top, the bottom and each interior line; with
            // plotHeight 600 the lines sit at plotTop + 0, 100, …, 600.
            for (int i = 0; i <= tickCount; i++) {
                //線枠左側座標
                Point pointRectLLeft = new Point();
                pointRectLLeft.set(
                        (int) (plotLeft + gridPaint.getStrokeWidth()),
                        (int) (plotTop + ((plotHeight / tickCount) * i)));

                //線枠右側座標
                Point pointRectLRight = new Point();
                pointRectLRight.set(
                        (int) (plotRight - gridPaint.getStrokeWidth()),
                        (int) (plotTop + ((plotHeight / tickCount) * i)));

                //点線表示
                if (i != 0 && i != tickCount) {
                    // The top and bottom lines are skipped because the frame rectangle from
                    // drawScale already covers them.
                    oDashedLine.drawDashedLine(graphCanvas, thinGridPaint,
                            pointRectLLeft, pointRectLRight);
                }

                //Y軸目盛り
                int nYMapValue = rangeMinSeconds
                        + ((tickCount - i) * labelStepSeconds);

                // Labels count down from the top: for a 7200 axis with step 1200, i = 0 gives
                // 7200, i = 3 gives 3600 and i = 6 gives 0. Each is right-aligned 5dp inside the
                // header image, with its baseline 5dp below its line.
                String sYMapValue = String.valueOf(nYMapValue);

                //Y軸目盛り描画
                headerCanvas.drawText(sYMapValue,
                        headerImage.getWidth()
                                - labelPaint.measureText(sYMapValue)
                                - (5 * getMetrics().density),
                        pointRectLLeft.y + (5 * getMetrics().density),
                        labelPaint);

                //Y軸単位描画
                if (i == 0) {
                    // Drawn only on the top row, with its baseline one and a half label text sizes
                    // below the top line and the same 5dp right margin.
                    String sUnit = "(" + getResources().getString(StringIds.graphUnit) + ")";

                    headerCanvas.drawText(sUnit,
                            headerImage.getWidth()
                                    - unitPaint.measureText(sUnit)
                                    - (5 * getMetrics().density),
                            pointRectLLeft.y + labelPaint.getTextSize()
                                    + labelPaint.getTextSize() / 2,
                            unitPaint);
                }
            }

            // Builds yyyyMMdd strings for the span query; getYear counts from 1900 and getMonth
            // from 0, and the zero padding turns month 3 day 5 into 0305.
            sqlFrom = rangeStart.getYear() + 1900
                    + String.format("%1$02d", rangeStart.getMonth() + 1)
                    + String.format("%1$02d", rangeStart.getDate());
            sqlTo = rangeEnd.getYear() + 1900
                    + String.format("%1$02d", rangeEnd.getMonth() + 1)
                    + String.format("%1$02d", rangeEnd.getDate());

            // The record instance only runs the query; loadByDateSpan fills loadedRecords with the
            // span's rows.
            ActivityExtDayRecord record = new ActivityExtDayRecord();
            ArrayList<ActivityExtDayRecord> loadedRecords = new ArrayList<ActivityExtDayRecord>();
            record.loadByDateSpan(sqlFrom, sqlTo, loadedRecords);

            for (int i = 0; i < loadedRecords.size(); i++) {
                //0(無効値) はグラフに表示しない
                if (loadedRecords.get(i).getValue() > 0) {
                    // Stored dates are yyyyMMdd and are split into yyyy/MM/dd for parseSlashDate.
                    // Each bar starts at its day column with hour and minute 0.
                    float fPos = calcPointX(rangeStart,
                            AppState.parseSlashDate(loadedRecords.get(i).getDate()
                                    .substring(0, 4)
                                    + "/"
                                    + loadedRecords.get(i).getDate()
                                    .substring(4, 6)
                                    + "/"
                                    + loadedRecords.get(i).getDate()
                                    .substring(6, 8)), 0, 0);
                    // Top edge of the bar; values above the axis top clamp to plotTop.
                    float fPos2 = valueToY(loadedRecords.get(i).getValue());
                    {
                        // Both gradient stops are the same orange, so each bar fills with one
                        // solid colour.
                        final LinearGradient grad = new LinearGradient(
                                fPos + (1 * getMetrics().density), fPos2, (int) cellWidth
                                + fPos - (1 * getMetrics().density), fPos2,
                                Color.rgb(250, 134, 5), Color.rgb(250, 134, 5),
                                Shader.TileMode.CLAMP);
                        barPaint.setShader(grad);
                    }
                    // The bar spans its day column less 1dp on each side and ends 1dp above
                    // plotBottom; with cellWidth 100 and density 2 it covers fPos + 2 to fPos +
                    // 98.
                    graphCanvas.drawRect(
                            fPos + (1 * getMetrics().density), fPos2,
                            fPos + (int) cellWidth - (1 * getMetrics().density),
                            (int) plotBottom
                                    - (1 * getMetrics().density), barPaint);

                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Repaints graphCanvas from scratch: the background, the frame, the vertical day lines, then
     * the date labels below the plot.
     */
    private void drawScale() {
        float nY;
        float fPos = 0;

        Date date;
        int nMonth, nDay;
        String sDate = "";

        Calendar cal;

        try {
            cal = Calendar.getInstance();

            graphCanvas.drawColor(getResources().getColor(
                    ColorIds.graphBackground));
            graphCanvas.drawRect(plotLeft, plotTop, plotRight,
                    plotBottom, gridPaint);

            // The inclusive bound visits every cell boundary, including the left and right edges.
            for (int i = 0; i <= periodCount; i++) {
                fPos = (plotLeft + (cellWidth * i));

                // For narrow cells each boundary gets a faint line and the middle of the cell to
                // its left gets a thin line; with cellWidth 40 and i = 1 these fall at plotLeft +
                // 40 and plotLeft + 20. i = 0 has no cell to its left, and the right edge gets
                // only the mid line, since the frame already draws both edges.
                if (isCellBelowDoubleSize()) {
                    if (i == 0) {
                        continue;
                    } else if (i == periodCount) {
                        graphCanvas
                                .drawLine(fPos - (cellWidth / 2), plotTop,
                                        fPos - (cellWidth / 2), plotBottom,
                                        thinGridPaint);
                        continue;
                    }
                    graphCanvas.drawLine(fPos, plotTop, fPos, plotBottom,
                            faintGridPaint);
                    graphCanvas.drawLine(fPos - (cellWidth / 2), plotTop,
                            fPos - (cellWidth / 2), plotBottom, thinGridPaint);
                } else {
                    // Wider cells get thin lines at interior boundaries only.
                    if (i == 0 || i == periodCount) continue;
                    graphCanvas.drawLine(fPos, plotTop, fPos, plotBottom,
                            thinGridPaint);
                }
            }


            // Alternates the odd-cell labels between the 12dp and 24dp rows.
            boolean lastDownDate = false;
            for (int i = 0; i < periodCount; i++) {
                // The calendar is reset to rangeStart on every pass and then moved i days, so
                // month ends roll over through Calendar.
                cal.setTime(rangeStart);
                cal.add(cal.DATE, (i * 1));
                date = cal.getTime();
                nMonth = date.getMonth() + 1;
                nDay = date.getDate();

                sDate = AppState.formatMonthDay(nMonth,
                        nDay);

                // Centres the label in its cell: an offset of half of plotWidth/periodCount, less
                // half the text width.
                fPos = (plotLeft + (cellWidth * i))
                        + (plotWidth / (periodCount * 2)) - smallTextPaint
                        .measureText(sDate) / 2;

                //各項目の日付描画
                if (isCellAboveBaseSize()) {
                    //dateを交互に表示
                    if (i % 2 == 1) {
                        // Only odd cells are labelled here: i = 1 goes on the 12dp row, i = 3 on
                        // the 24dp row, i = 5 back on 12dp.
                        if (lastDownDate == false) {
                            nY = plotBottom + (int) (12 * getMetrics().density);
                            lastDownDate = true;
                        } else {
                            lastDownDate = false;
                            nY = plotBottom + (int) (24 * getMetrics().density);
                        }

                        // The last cell's label is pulled 10dp left, away from the plot's right
                        // end.
                        if (i + 1 == periodCount) {
                            fPos = fPos - (10 * getMetrics().density);
                        }

                        graphCanvas.drawText(sDate, fPos, nY, smallTextPaint);
                    }
                } else {
                    // Otherwise every cell is labelled, even cells at 24dp and odd cells at 12dp,
                    // so neighbouring labels sit on different rows.
                    if (i % 2 == 0) {
                        graphCanvas.drawText(sDate, fPos, plotBottom
                                + (int) (24 * getMetrics().density), smallTextPaint);
                    } else {
                        graphCanvas.drawText(sDate, fPos, plotBottom
                                + (int) (12 * getMetrics().density), smallTextPaint);
                    }
                }

            }
        } catch (OutOfMemoryError e) {
            // Failures only raise a toast, leaving the scale partly drawn.
            Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used by redraw's later passes; it recomputes bounds and repaints only the grid and dates,
     * without y labels or bars.
     */
    private void refreshScale() {
        try {
            computeBounds();
            drawScale();
        } catch (OutOfMemoryError e) {
            Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Derives the plot rectangle from the view size. plotLeft and plotRight are its left and
     * right x, plotTop and plotBottom its top and bottom y, and plotWidth and plotHeight
     * its width and height. The right inset equals the left one.
     */
    private void computeBounds() {
        try {
            // With basePadding 10, density 2 and graphWidth 1000, plotLeft is 20, plotRight 980
            // and plotWidth 960.
            plotLeft = basePadding * getMetrics().density;
            plotRight = graphWidth - plotLeft;

            plotTop = labelMargin * getMetrics().density;
            // graphHeight comes from the layout listener added in CreateInit; the headerHeight
            // band below the plot holds the date rows drawScale draws 12dp and 24dp down.
            plotBottom = graphHeight - headerHeight * getMetrics().density;

            plotWidth = plotRight - plotLeft;
            plotHeight = plotBottom - plotTop;
        } catch (Exception e) {
        }
    }

    /**
     * OMRON同期処理開始
     */
    private void startIxdadexSync() {
        try {
            Log.i("ActivityExtGraph2", "StartIXDADEXSync-----------------");
            //最後に使用した連携機器を取得
            Object mLastCollaboDA = IxdadexTable.loadCollaboByCategory(2);

            if (mLastCollaboDA == null) {
                Log.i("ActivityExtGraph2", "[ERR]連携するデバイスがない");
            } else {

                // The task gets this activity as its context and runs on its own.
                ixdadexSession = new DataSyncTask(this, 2);
                ixdadexSession.execute();
            }
        } catch (Exception e) {
            e.getMessage();
            // A failure is logged and CreateInit carries on with the graph setup.
            Log.e("ActivityExtGraph2", "StartIXDADEXSync failed", e);
        }
    }

    private void computeAxisRange() {
        try {
            // getActivityRangeByDate fills this array for the current range; only range[0] is
            // read.
            double[] range = new double[2];
            new ActivityExtDayRecord().getActivityRangeByDate(rangeStart, rangeEnd, range);
            // No positive value means the default axis: 0 to 3600 in steps of 600.
            if (range[0] <= 0) {
                rangeMaxSeconds = maxSeconds;
                labelStepSeconds = minorStepSeconds;
            } else {
                // Rounds up to whole multiples of 3600: 5000 gives ceil(1.39) = 2, so a 7200 top
                // with step 1200; 3600 stays 3600 with step 600, and 3601 becomes 7200. An
                // exception leaves the previous range in place.
                rangeMaxSeconds = (int) (Math.ceil(range[0] / maxSeconds)
                        * maxSeconds);
                labelStepSeconds = (int) (Math
                        .ceil(range[0] / maxSeconds) * majorStepSeconds);
            }
        } catch (Exception e) {
        }
    }

    public void Btn_Click_Rotation(View v) {
        int orientation;
        boolean toVertical = true;

        try {
            orientation = getResources().getConfiguration().orientation;

            // Portrait switches to landscape, landscape to portrait, and any other state to
            // landscape; toVertical and the button icon follow the new orientation.
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    toVertical = false;
                    rotateButton
                            .setBackgroundResource(DrawableIds.rotationLandscape);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    toVertical = true;
                    rotateButton
                            .setBackgroundResource(DrawableIds.rotationPortrait);
                    break;
                default:
                case Configuration.ORIENTATION_UNDEFINED:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    toVertical = false;
                    rotateButton
                            .setBackgroundResource(DrawableIds.rotationLandscape);
                    break;
            }
            // preferences is assigned in CreateInit, so this needs CreateInit to have run first;
            // CreateInit then reads the key back and applies the same orientation again.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("PrefActivityGraphRotVertical", toVertical);
            editor.commit();

            System.gc();
            // Rebuilds the whole screen state, which also starts another sync task.
            CreateInit();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();

        // Routes refresh calls from the base class to redraw.
        setRefreshListener(this);

        // Runs on every CreateInit, so once at creation and again after each rotation.
        startIxdadexSync();

        // The range is reset to the default span before updateRangeForExpand(false) works from it.
        rangeLength = defaultTotalSpan;
        unitType = 1;
        updateRangeForExpand(false);
        onDataUpdated();

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(13 * getMetrics().density);

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(Color.BLACK);
        unitPaint.setTextSize(10 * getMetrics().density);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setARGB(125, 0, 0, 0);

        rotateButton = (Button) findViewById(ViewIds.rotationButton);


        // The header width uses whichever is wider, "99999" or the unit label (compared after int
        // truncation), plus 10dp; widths of 40 and 30 px at density 2 give 60 px.
        float fWidth = (int) labelPaint.measureText("99999") > (int) unitPaint.measureText("("
                + getResources().getString(StringIds.graphUnit) + ")") ? labelPaint.measureText("99999") : unitPaint.measureText("("
                + getResources().getString(StringIds.graphUnit) + ")");

        headerImage.setLayoutParams(new LinearLayout.LayoutParams((int) (fWidth + (10 * getMetrics().density)),
                ViewGroup.LayoutParams.FILL_PARENT));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of true means the screen opens in portrait until a rotation saves otherwise.
        if (preferences.getBoolean("PrefActivityGraphRotVertical", true) == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rotateButton
                    .setBackgroundResource(DrawableIds.rotationLandscape);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rotateButton
                    .setBackgroundResource(DrawableIds.rotationPortrait);
        }

        // Removing the old listener first keeps a single listener on the view, however often
        // CreateInit runs.
        if (graphLayoutListener != null) graphView.getViewTreeObserver().removeGlobalOnLayoutListener(graphLayoutListener);
        graphView.getViewTreeObserver().addOnGlobalLayoutListener(
                graphLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Refreshed on every layout pass, so computeBounds sees the view's current
                        // height.
                        graphHeight = graphView.getHeight();
                    }
                });
    }

    /**
     * Maps a value to a canvas y between plotBottom (bottom, rangeMinSeconds) and plotTop (top,
     * rangeMaxSeconds), clamping values outside to those edges. On a 0 to 3600 axis, 1800 lands
     * half of plotHeight above the bottom.
     */
    protected float valueToY(double value) {
        float fResult = 0;
        try {
            if (value <= rangeMinSeconds) {
                fResult = plotBottom;
            } else if (value >= rangeMaxSeconds) {
                fResult = plotTop;
            } else {
                // Computed in double: with range 0 to 7200, plotHeight 600 and plotBottom 700, a
                // value of 1800 maps to 700 − 150 = 550.
                fResult = (float) (plotBottom
                        - ((value - rangeMinSeconds) * (plotHeight) / (rangeMaxSeconds - rangeMinSeconds)));
            }

        } catch (Exception e) {
        }
        return fResult;
    }

    public void redraw(boolean firstDraw, boolean isProgress,
            boolean isCancelable) {
        try {
            onLayoutReady();

            // The surface stays locked until the canvas is posted below or in the catch.
            surfaceCanvas = surfaceHolder.lockCanvas();

            // A first draw hands the full drawing, records and bars included, to DrawGraphTask.
            if (firstDraw) {
                // busy lets only one draw task run at a time, so further first-draw requests are
                // ignored while it is set.
                if (!this.busy) {
                    this.busy = true;
                    redrawTask = new DrawGraphTask(this, isProgress, isCancelable);
                    redrawTask.execute();
                }
            } else {
                // Later redraws rebuild the bitmaps and scale without querying records again.
                initBitmaps(false, isCancelable);
                refreshScale();

                scrollPosition = computeSnapPosition();
                updateRangeLabel();

                // The bitmap is shifted left by scrollPosition, so with scrollPosition 300 its
                // column 300 appears at the surface's left edge.
                surfaceCanvas.drawBitmap(graphBitmap, scrollPosition * -1, 0,
                        null);

                surfaceHolder.unlockCanvasAndPost(surfaceCanvas);

                refreshControls();

                onDataUpdated();
            }
        } catch (Exception e) {
            // Posts the canvas if it was locked, ignoring any second error, so the surface is not
            // left locked; onDataUpdated still runs.
            if (surfaceCanvas != null) {
                try { surfaceHolder.unlockCanvasAndPost(surfaceCanvas); } catch (Exception ex) {}
            }
            onDataUpdated();
            Toast.makeText(getBaseContext(), "ReDraw Exception", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inner task that runs drawGraph through the base RedrawTask and reads this activity's fields
     * directly.
     */
    public class DrawGraphTask extends CalendarGraphActivity.RedrawTask {

        public DrawGraphTask(Context context, boolean isProgress,
                boolean isCancelable) {
            super(context, isProgress, isCancelable);
        }

        /**
         * Disabling rotation here keeps CreateInit, which replaces the paints drawGraph uses, from
         * running mid-draw.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //描画中はボタン クリックを禁止
            rotateButton.setClickable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Re-enables the rotation button that onPreExecute disabled for the duration of the
            // draw.
            rotateButton.setClickable(true);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Returns 0 normally and -1 when the task has been cancelled by the time drawGraph
            // returns.
            Integer nReturn = 0;

            try {
                drawGraph(redrawTopLabel);
                if (isCancelled()) {
                    nReturn = -1;
                }
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), "doInBackground Exception", Toast.LENGTH_LONG).show();
            }
            return nReturn;
        }
    }

    /**
     * Listener callback that simply forwards to redraw with the same flags.
     */
    @Override
    public void refresh(boolean firstDraw, boolean isProgress,
            boolean isCancelable) {
        this.redraw(firstDraw, isProgress, isCancelable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityExtGraph2);
        TextView textview = (TextView) findViewById(ViewIds.titleText);
        // Sizes the title so its text fits the display width.
        textview.setTextSize(AppState.fitTextSize(
                getText(StringIds.graphTitle).toString(),
                getDisplayWidth(), getMetrics()));
        // Runs after setContentView because CreateInit looks up views in that layout.
        CreateInit();
    }

    @Override
    public void onPause() {
        // Adds nothing beyond the base class's pause handling.
        super.onPause();
    }
}
