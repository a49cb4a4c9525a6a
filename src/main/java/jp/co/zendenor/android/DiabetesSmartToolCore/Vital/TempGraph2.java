/*
 * Draws a scrollable multi-day temperature graph, with an optional glucose overlay on a second
 * label column and optional event icons along the plot bottom. CreateInit runs from onCreate and
 * again after every rotation-button press. It sets up paints, mode flags from SharedPreferences,
 * the label column width, the orientation and a layout listener. redraw either paints only the
 * grid at once or starts TempRedrawTask, whose doInBackground calls drawAll to render the full
 * frame into the inherited graphCanvas and headerCanvas. drawAll rebuilds dataPoints and
 * visiblePointIndexes, which onDown hit-tests to highlight an icon and open a DayDetailDialog.
 * Plot edges, the busy flag, graphBitmap and scrollPosition come from the CalendarGraphActivity
 * base and are shared by every drawing method.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import FeatureGateOne.ConnectivityChecker;

import app.db.EventRecord;
import app.db.IxdadexTable;
import app.db.SmbgRecord;
import app.db.TempRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DayDetailDialog;

import device.FeatureFlags;

import app.ixdadex.DataSyncTask;

import app.integrity.PackageChecker;

import app.modes.AppVariantChecker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarGraphActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * CreateInit registers this class as its own refresh listener through setRefreshListener(this),
 * and refresh simply forwards to redraw. TabConstants is implemented so TabType can be used
 * unqualified in openTab.
 */
public class TempGraph2 extends CalendarGraphActivity implements CalendarGraphActivity.GraphRefreshListener, TabConstants {

    /**
     * Holds one entry per event icon drawn by the last drawAll, with its bounds in graphBitmap
     * coordinates for hit-testing. drawAll clears it, and CreateInit replaces it with a new list
     * on every call.
     */
    protected List<DataPoint> dataPoints;
    /**
     * Holds indexes into dataPoints. drawAll adds 0 to size-1 in order, so position i always names
     * dataPoints entry i. onDown, highlightIcon, redrawIcons and showDayDetail all look up icons
     * through it.
     */
    protected ArrayList<Integer> visiblePointIndexes;

    /**
     * Takes 0 or 1 from "PrefTempGraphEventMode". Only 1 makes drawAll place event icons and lets
     * onDown and onSingleTapUp react to touches.
     */
    private int eventMode;
    /**
     * Takes 0 or 1 from "PrefTempGraphGluMode". A value of 1 adds the glucose legend, glucose axis
     * labels, the optional limit lines and the glucose plot. CreateInit forces it to 0 when the
     * glucose button is hidden.
     */
    private int glucoseMode;

    /**
     * The Celsius bounds are used twice: updateTempScale clamps the axis into them, and drawAll
     * only labels rows whose value lies inside them.
     */
    private final float celsiusUpperLimit = 45.0f;
    private final float celsiusLowerLimit = 20.0f;
    private final float celsiusDefaultMax = 38.0f;
    private final float celsiusDefaultMin = 35.0f;
    private final float celsiusDefaultStep = 0.5f;
    /**
     * Fahrenheit counterparts, chosen wherever AppState.getTempUnitKbn() returns 1.
     */
    private final float fahrenheitUpperLimit = 113.0f;
    private final float fahrenheitLowerLimit = 68.0f;
    private final float fahrenheitDefaultMax = 101.0f;
    private final float fahrenheitDefaultMin = 95.0f;
    private final float fahrenheitDefaultStep = 1.0f;
    /**
     * The current temperature axis. tempToY maps tempMin..tempMax onto plotBottom..plotTop, and
     * updateTempScale rewrites all three values on every drawAll.
     */
    private float tempMax = celsiusDefaultMax;
    private float tempMin = celsiusDefaultMin;
    private float tempStep = celsiusDefaultStep;
    /**
     * This is the number of grid intervals, shared by the temperature rows and the glucose labels.
     * It starts at (38 - 35) / 0.5 = 6, and the only reassignment gives (101 - 95) / 1 = 6 or 6
     * again, so it is 6 in every path.
     */
    private int tempStepCount = (int) ((tempMax - tempMin) / tempStep);

    /**
     * Defaults for glucose unit kind 0 (0 to 300 in 6 steps of 50) and for the other kind (0 to 30
     * in 6 steps of 5). updateGlucoseScale falls back to these when there is no positive reading.
     */
    private final int glucoseMaxDefault = 300;
    private final int glucoseMinDefault = 0;
    private final int glucoseStepDefault = 50;
    private final int glucoseCountDefault = 6;
    private final int mmolMaxDefault = 30;
    private final int mmolMinDefault = 0;
    private final int mmolStepDefault = 5;
    private final int mmolCountDefault = 6;
    /**
     * The current glucose axis. It is read by glucoseToY, by the axis labels and by the limit-line
     * range checks.
     */
    private int glucoseAxisMax = glucoseMaxDefault;
    private int glucoseAxisMin = glucoseMinDefault;
    private int glucoseAxisStep = glucoseStepDefault;
    private int glucoseAxisCount = glucoseCountDefault;

    private Button gluModeButton;
    private Button eventModeButton;
    private Button rotateButton;

    /**
     * Holds the most recent task started by startIxdadexSync. Each CreateInit call replaces it
     * with a new task.
     */
    private DataSyncTask ixdadexThread;

    /**
     * The listener is kept so that the next CreateInit can remove it before registering a fresh
     * one. Without this, rotations would stack up listeners.
     */
    private ViewTreeObserver.OnGlobalLayoutListener graphLayoutListener;

    /**
     * CreateInit creates these paints. drawAll later overwrites the stroke widths of tempPaint and
     * eventPaintA to eventPaintD according to cell size, so their widths reflect the last draw.
     */
    private Paint glucoseValuePaint;
    private Paint glucoseAxisPaint;
    private Paint unitLabelPaint;
    private Paint tempUnitPaint;
    private Paint tempPaint;
    private Paint eventPaintA;
    private Paint eventPaintB;
    private Paint eventPaintC;
    private Paint eventPaintD;
    private Paint valueTextPaint;

    /**
     * Records one drawn event icon. left, top, right and bottom are unscrolled bitmap coordinates.
     * bitmap is the normal icon and bitmap2 the selected one. kind and date are copied from the
     * EventRecord, and -1 means not yet set.
     */
    protected class DataPoint {

        public float left;
        public float top;
        public float right;
        public float bottom;
        public Bitmap bitmap;
        public Bitmap bitmap2;
        public int bitmapWidth;
        public int bitmapHeight;
        public int kind = -1;
        public int date = -1;

        public DataPoint() {
        }
    }

    /**
     * Wraps the base redraw task so the rotate button cannot be used while drawAll is running.
     */
    public class TempRedrawTask extends RedrawTask {

        public TempRedrawTask(Context context, boolean showProgress, boolean updateHeader) {
            super(context, showProgress, updateHeader);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The base completion handling runs first, and only then is rotation re-enabled.
            super.onPostExecute(result);

            rotateButton.setClickable(true);
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            // Btn_Click_Rotation reruns CreateInit, which replaces dataPoints, visiblePointIndexes
            // and every paint that drawAll is using, so rotation stays blocked until
            // onPostExecute.
            rotateButton.setClickable(false);

            try {

                // Passes the inherited redrawAll flag. Any failure inside drawAll is swallowed by
                // drawAll itself, so this call normally returns without throwing.
                drawAll(redrawAll);
                if (isCancelled() == true) {
                    // Returns -1 when the task was cancelled during drawing and 0 otherwise,
                    // including when drawAll reports false.
                    return Integer.valueOf(-1);
                }

            } catch (Exception e) {
                Toast.makeText(getBaseContext(), "doInBackground Exception", Toast.LENGTH_LONG).show();
            }

            return 0;
        }

    }

    public TempGraph2() {
    }

    /**
     * Maps a date and time to an x pixel. Each day covers plotWidth / periodCount pixels,
     * split into hours and minutes. Any exception gives 0.
     */
    private float dateToX(Date startDate, Date targetDate, int hour, int minute) {
        float point = 0;
        try {

            // The whole-day offset of targetDate from startDate selects the day column; hour and
            // minute then add the position within that day.
            int days = AppState.daysBetweenDates(targetDate, startDate);

            // For example, plotWidth 700 and periodCount 7 give 100 px per day. Day 2 at 12:00
            // maps to plotLeft + 200 + 50.
            point = plotLeft + ((plotWidth / periodCount) * days);
            // Each hour adds one 24th of a day width, about 4.17 px at 100 px per day. Each minute
            // adds one 1440th of a day width, about 0.07 px.
            point += (plotWidth / (periodCount * 24.0f)) * hour;
            point += (plotWidth / (periodCount * 1440.0f)) * minute;

        } catch (Exception e) {
        }

        return point;
    }

    /**
     * Maps a temperature to a y pixel. updateLayoutMetrics sets plotBottom to the plot bottom,
     * plotTop to the plot top and plotHeight to the plot height.
     */
    private float tempToY(float temp) {
        float point = 0;
        try {

            // Readings at or below tempMin are pinned to the bottom border, and readings at or
            // above tempMax to the top border, so out-of-range values stay inside the plot.
            if (temp <= tempMin) {
                return plotBottom;
            }
            if (temp >= tempMax) {
                return plotTop;
            }
            // Example: an axis of 35 to 38, plotHeight 390 and plotBottom 420 turn 36.5 into yAdd
            // = 1.5 * 390 / 3 = 195, giving y = 225.
            float range = tempMax - tempMin;
            float yAdd = (temp - tempMin) * plotHeight / range;
            point = plotBottom - yAdd;

        } catch (Exception e) {
        }

        return point;
    }

    /**
     * Maps a glucose value to a y pixel the same way tempToY does, pinning values outside
     * glucoseAxisMin..glucoseAxisMax to the borders. Example: an axis of 0 to 300, plotHeight 390
     * and plotBottom 420 place 150 at 420 - 195 = 225.
     */
    private float glucoseToY(float glucose) {

        float point = 0;
        try {

            if (glucose <= glucoseAxisMin) {
                return plotBottom;
            }
            if (glucose >= glucoseAxisMax) {
                return plotTop;
            }
            // The range is at least 30, because updateGlucoseScale keeps the minimum at 0 and the
            // maximum at a positive multiple of 300 or 30.
            float range = glucoseAxisMax - glucoseAxisMin;
            float yAdd = (glucose - glucoseAxisMin) * plotHeight / range;
            point = plotBottom - yAdd;

        } catch (Exception e) {
        }

        return point;
    }

    /**
     * Renders a whole frame for the current range. In order it draws the grid and date labels, the
     * legend, the recomputed temperature and glucose scales, the axis labels, the glucose limit
     * lines, the event icons, the glucose plot and the temperature plot. It returns true only if
     * every step ran without an exception escaping; any exception stops drawing at that point and
     * returns false.
     */
    private boolean drawAll(boolean updateHeader) {

        boolean result = false;

        // Both lists are emptied before anything else, so icons from an earlier range or mode can
        // no longer be hit by onDown, even if drawing fails later.
        visiblePointIndexes.clear();
        dataPoints.clear();

        try {

            try {
                // Pauses for a fixed 200 ms before drawing. If the wait is interrupted, drawing
                // simply goes ahead.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }

            //スケール描画
            updateLayoutMetrics();
            // updateLayoutMetrics must run first, because it derives every plot edge from the
            // current graphWidth and graphHeight, and drawScale and all coordinate conversions
            // below read those edges.
            drawScale();

            // These are orientation-dependent offsets. yAxisTopPointX shifts glucose labels (0 in
            // landscape, -2dp in portrait). gluYAxisTopPointY divides the gap under each glucose
            // label. gluYAxistopYPosition scales the offset of the glucose unit name.
            float yAxisTopPointX = 0.0f;
            float gluYAxisTopPointY = 0.0f;
            float gluYAxistopYPosition = 0.0f;

            // The label column is cleared to the same background color that drawScale uses for the
            // graph.
            headerCanvas.drawColor(getResources().getColor(ColorIds.line7));

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                yAxisTopPointX = getMetrics().density * 0.0f;
                gluYAxisTopPointY = 1.25f;
                gluYAxistopYPosition = 1.40f;
            } else {
                yAxisTopPointX = -2.0f * getMetrics().density;
                gluYAxisTopPointY = 1.00f;
                gluYAxistopYPosition = 1.75f;
            }

            // leftPadding holds a y value: the swatch top sits two thirds of an axis text size
            // above plotTop, and the swatch is 2dp tall.
            float leftPadding = plotTop - (axisTextPaint.getTextSize() / 1.5f);
            float height = 15.0f * getMetrics().density;
            float leftAdd = 2.0f * getMetrics().density;
            float padding = 3.0f * getMetrics().density;
            String text = getString(StringIds.tempLegend);
            // The swatch (15dp wide, 2dp tall) and its text are right-aligned to plotRight, with
            // 3dp between swatch and text.
            float fullLength = smallTextPaint.measureText(text) + padding + height;
            float targetX = plotRight - fullLength;
            RectF rec = new RectF(targetX, leftPadding, targetX + height, leftPadding + leftAdd);
            graphCanvas.drawRect(rec, tempPaint);
            // 単位描画
            graphCanvas.drawText(text, plotRight - smallTextPaint.measureText(text), plotTop - smallTextPaint.getTextSize() * 0.3f, smallTextPaint);
            // The glucose legend sits to the left of the temperature legend, separated by 9dp.
            // Example at density 2 with text widths 40 (temperature) and 60 (glucose): fullLength
            // = 40 + 6 + 30 = 76 and gluFullLength = 60 + 76 + 6 + 30 + 18 = 190. The swatch runs
            // from plotRight - 190 to -160, and its text starts at plotRight - 154.
            if (glucoseMode == 1) {
                String gluText = getString(StringIds.glucoseLegend);
                float gluFullLength = smallTextPaint.measureText(gluText) + fullLength + padding + height + (3.0f * padding);
                float gluTargetX = plotRight - gluFullLength;
                RectF gluRect = new RectF(gluTargetX, leftPadding, gluTargetX + height, leftPadding + leftAdd);
                graphCanvas.drawRect(gluRect, eventPaintA);
                //単位描画
                graphCanvas.drawText(gluText, plotRight - (fullLength + (3.0f * padding) + smallTextPaint.measureText(gluText)), plotTop - smallTextPaint.getTextSize() * 0.3f, smallTextPaint);
            }

            // Scales are computed after the legend but before the row loop, because the row labels
            // and tempToY depend on tempMin, tempMax and tempStep.
            updateTempScale();
            if (glucoseMode == 1) {
                updateGlucoseScale();
            }

            // Row labels outside these bounds are left blank. The bounds follow the temperature
            // unit in use.
            float lowTemp = celsiusLowerLimit;
            float highTemp = celsiusUpperLimit;
            if (AppState.getTempUnitKbn() == 1) {
                lowTemp = fahrenheitLowerLimit;
                highTemp = fahrenheitUpperLimit;
            }

            float[] param = {2, 2};
            DashedLine line = new DashedLine(param);

            // Row i = 0 is the plot top. Rows are plotHeight / tempStepCount apart, for example
            // 390 / 6 = 65 px.
            for (int i = 0; i <= tempStepCount; i++) {
                Point point1 = new Point();
                // Row endpoints are inset by the border stroke width so the dashes stop inside the
                // frame.
                point1.set((int) (plotLeft + gridPaint.getStrokeWidth()), (int) (plotTop + (plotHeight / tempStepCount * i)));
                Point point2 = new Point();
                point2.set((int) (plotRight - gridPaint.getStrokeWidth()), (int) (plotTop + (plotHeight / tempStepCount * i)));
                //グリッド線描画
                if (i != 0 && i != tempStepCount) {
                    line.drawDashedLine(graphCanvas, thinGridPaint, point1, point2);
                }
                //目盛描画
                String temp = "";
                if (glucoseMode == 0) {
                    // Row i shows tempMin + tempStep * (tempStepCount - i), so row 0 is tempMax.
                    // Example: on an axis of 35 to 38 with step 0.5, row 2 is 35 + 0.5 * 4 = 37.0.
                    if (((tempStep * (tempStepCount - i)) + tempMin) >= lowTemp && ((tempStep * (tempStepCount - i)) + tempMin) <= highTemp) {

                        BigDecimal tempBigDecimal = new BigDecimal(((tempStep * (tempStepCount - i)) + tempMin));
                        // The value is rounded half-up to one decimal place, so 37 prints as
                        // "37.0" and 36.5 as "36.5".
                        String tempTemp = tempBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        headerCanvas.drawText(tempTemp, headerImage.getWidth() - glucoseValuePaint.measureText(tempTemp) - (5.0f * getMetrics().density), point1.y + (5.0f * getMetrics().density), glucoseValuePaint);
                    }
                    // In temperature-only mode the unit label goes under the top value, 1.25
                    // value-text heights below the row.
                    if (i == 0) {
                        if (AppState.getTempUnitKbn() == 0) {
                            temp = ("(" + getResources().getString(StringIds.celsiusUnit) + ")");
                        } else {
                            temp = ("(" + getResources().getString(StringIds.fahrenheitUnit) + ")");
                        }
                        float leftPadding1 = headerImage.getWidth() - unitLabelPaint.measureText(temp) - (5.0f * getMetrics().density);
                        float topPadding1 = (float) (point1.y + (glucoseValuePaint.getTextSize() * 1.25));
                        headerCanvas.drawText(temp, leftPadding1, topPadding1, unitLabelPaint);
                    }
                } else {
                    // Row i shows glucoseAxisStep * (glucoseAxisCount - i) + glucoseAxisMin. With
                    // the 300/50/6 defaults, rows 0 to 6 read 300 down to 0. Because tempStepCount
                    // is also 6, every row carries one glucose label and one temperature label.
                    temp = AppState.formatGlucoseInt((glucoseAxisStep * (glucoseAxisCount - i) + glucoseAxisMin));
                    float leftPadding2 = headerImage.getWidth() - glucoseAxisPaint.measureText(temp) - (5.0f * getMetrics().density);
                    float topPadding2 = point1.y + yAxisTopPointX;

                    // Both branches draw the same text. The only difference is that the top row
                    // ignores the portrait -2dp shift.
                    if (i == 0) {
                        topPadding2 = point1.y;
                        headerCanvas.drawText(temp, leftPadding2, topPadding2, glucoseAxisPaint);
                    } else {
                        headerCanvas.drawText(temp, leftPadding2, topPadding2, glucoseAxisPaint);
                    }

                    // The temperature label sits under the glucose label, offset by the axis text
                    // size divided by gluYAxisTopPointY. At 13dp and density 2 that is 26 / 1.25 =
                    // 20.8 px in landscape and 26 px in portrait.
                    if (((tempStep * (tempStepCount - i)) + tempMin) >= lowTemp && ((tempStep * (tempStepCount - i)) + tempMin) <= highTemp) {

                        BigDecimal tempBigDecimal = new BigDecimal(((tempStep * (tempStepCount - i)) + tempMin));
                        String tempTemp = tempBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        float leftPadding3 = headerImage.getWidth() - glucoseValuePaint.measureText(tempTemp) - (5.0f * getMetrics().density);
                        float topPadding3 = point1.y + (glucoseAxisPaint.getTextSize() / gluYAxisTopPointY);
                        headerCanvas.drawText(tempTemp, leftPadding3, topPadding3, glucoseValuePaint);
                    }
                    // The unit names are drawn under the bottom row in landscape and under the top
                    // row in portrait. The glucose unit name comes first, with the temperature
                    // unit under it at 2.0 or 2.4 value-text heights.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        if (i == tempStepCount) {
                            temp = AppState.getGlucoseUnitName(true);
                            float leftPadding4 = headerImage.getWidth() - tempUnitPaint.measureText(temp) - (5.0f * getMetrics().density);
                            float topPadding4 = point1.y + (glucoseAxisPaint.getTextSize() * gluYAxistopYPosition);
                            headerCanvas.drawText(temp, leftPadding4, topPadding4, tempUnitPaint);
                            if (AppState.getTempUnitKbn() == 0) {
                                temp = ("(" + getResources().getString(StringIds.celsiusUnit) + ")");
                            } else {
                                temp = ("(" + getResources().getString(StringIds.fahrenheitUnit) + ")");
                            }
                            float leftPadding5 = headerImage.getWidth() - unitLabelPaint.measureText(temp) - (5.0f * getMetrics().density);
                            float topPadding5 = point1.y + (glucoseValuePaint.getTextSize() * 2.0f);
                            headerCanvas.drawText(temp, leftPadding5, topPadding5, unitLabelPaint);
                        }
                    } else {

                        if (i == 0) {
                            temp = AppState.getGlucoseUnitName(true);
                            float leftPadding6 = headerImage.getWidth() - tempUnitPaint.measureText(temp) - (5.0f * getMetrics().density);
                            float topPadding6 = point1.y + (glucoseAxisPaint.getTextSize() * gluYAxistopYPosition);
                            headerCanvas.drawText(temp, leftPadding6, topPadding6, tempUnitPaint);
                            if (AppState.getTempUnitKbn() == 0) {
                                temp = ("(" + getResources().getString(StringIds.celsiusUnit) + ")");
                            } else {
                                temp = ("(" + getResources().getString(StringIds.fahrenheitUnit) + ")");
                            }
                            float leftPadding7 = headerImage.getWidth() - unitLabelPaint.measureText(temp) - (5.0f * getMetrics().density);
                            float topPadding7 = point1.y + (glucoseValuePaint.getTextSize() * 2.4f);
                            headerCanvas.drawText(temp, leftPadding7, topPadding7, unitLabelPaint);
                        }
                    }
                }
            }

            if (glucoseMode == 1) {

                // Limit lines appear only when "PrefGluGraphLine" is true. The stored upper
                // (default 180) and lower (default 70) values go through
                // AppState.convertGlucoseUnit, and each line is drawn only if it falls within the
                // glucose axis.
                if (CalendarGraphActivity.preferences.getBoolean("PrefGluGraphLine", false)) {
                    // The dash intervals are 20% and 10% of one day's width, which is 20 and 10 px
                    // at 100 px per day.
                    float[] dashIntervals = {plotWidth / periodCount * 0.2f, plotWidth / periodCount * 0.1f};
                    DashedLine graphLine = new DashedLine(dashIntervals);

                    float upperLine = AppState.convertGlucoseUnit(CalendarGraphActivity.preferences.getInt("PrefGluGraphLineUpper", 180));
                    if (glucoseAxisMin <= upperLine && upperLine <= glucoseAxisMax) {
                        float high = glucoseToY(upperLine);
                        Point point1 = new Point();
                        point1.set((int) plotLeft, (int) high);
                        Point point2 = new Point();
                        point2.set((int) plotRight, (int) high);
                        // The upper line uses thickPaint and the lower line uses highlightPaint,
                        // so the two limits are drawn differently.
                        graphLine.drawDashedLine(graphCanvas, thickPaint, point1, point2);
                    }

                    float lowerLine = AppState.convertGlucoseUnit(CalendarGraphActivity.preferences.getInt("PrefGluGraphLineLower", 70));
                    if (glucoseAxisMin <= lowerLine && lowerLine <= glucoseAxisMax) {
                        float low = glucoseToY(lowerLine);
                        Point point1 = new Point();
                        point1.set((int) plotLeft, (int) low);
                        Point point2 = new Point();
                        point2.set((int) plotRight, (int) low);
                        graphLine.drawDashedLine(graphCanvas, highlightPaint, point1, point2);
                    }
                }
            }

            if (eventMode == 1) {

                Bitmap.Config config = Bitmap.Config.ARGB_8888;

                Bitmap icon = null;
                Bitmap icon2 = null;

                // Icons are one cell wide less 2dp (when cells are above base size) or 4dp, capped
                // at 30dp. Example: cellWidth 100 and density 2 give 96, which is capped to 60.
                int iconSize;
                if (isCellAboveBaseSize()) {
                    iconSize = (int) (cellWidth - (2.0f * getMetrics().density));
                } else {
                    iconSize = (int) (cellWidth - (4.0f * getMetrics().density));
                }

                if (iconSize > (int) (30.0f * getMetrics().density)) {
                    iconSize = (int) (30.0f * getMetrics().density);
                }

                boolean draw = false;

                EventRecord event = new EventRecord();
                int oldDate = 0;
                ArrayList<EventRecord> events = new ArrayList<EventRecord>();
                events.clear();
                // Date.getYear is offset from 1900 and getMonth is zero-based, so these arguments
                // convert rangeStart and rangeEnd to calendar year and 1-based month.
                event.loadListByDateAndKind(events,
                        rangeStart.getYear() + 1900, rangeStart.getMonth() + 1, rangeStart.getDate(),
                        rangeEnd.getYear() + 1900, rangeEnd.getMonth() + 1, rangeEnd.getDate(),
                        true,
                        -1);

                // These flags allow at most one icon of each kind per date. They reset when the
                // date differs from the previous kept event, so duplicates are suppressed only
                // when same-date events arrive next to each other.
                boolean highLow = false;
                boolean bedTime = false;
                float y = -1;
                for (int i = 0; i < events.size(); i++) {

                    if (oldDate != events.get(i).getDateValue()) {
                        highLow = false;
                        bedTime = false;
                    }

                    // The previous iteration's scaled bitmaps are recycled here. The copies stored
                    // in each DataPoint are separate objects and stay usable.
                    if (icon != null) {
                        icon.recycle();
                        icon = null;
                    }

                    if (icon2 != null) {
                        icon2.recycle();
                        icon2 = null;
                    }

                    draw = false;
                    switch (events.get(i).getEventKbn()) {
                        // Kind 8 uses the highLowIcon pair, placed one icon height plus 2dp above
                        // plotBottom.
                        case 8:
                            if (highLow == false) {

                                icon = BitmapFactory.decodeResource(getResources(), DrawableIds.highLowIcon);
                                icon2 = BitmapFactory.decodeResource(getResources(), DrawableIds.highLowIconSelected);

                                y = plotBottom - (iconSize + (2.0f * getMetrics().density));
                                highLow = true;
                                draw = true;
                            }
                            break;

                        // Kind 9 uses the bedTimeIcon pair. It stacks one slot higher when a kind
                        // 8 icon was already placed for the date. Example: iconSize 60 at density
                        // 2 puts the icon 62 or 124 px above plotBottom.
                        case 9:
                            if (bedTime == false) {

                                icon = BitmapFactory.decodeResource(getResources(), DrawableIds.bedTimeIcon);
                                icon2 = BitmapFactory.decodeResource(getResources(), DrawableIds.bedTimeIconSelected);
                                if (highLow == false) {
                                    y = plotBottom - (iconSize + (2.0f * getMetrics().density));
                                } else {
                                    y = plotBottom - ((iconSize + (2.0f * getMetrics().density)) * 2.0f);
                                }
                                bedTime = true;
                                draw = true;
                            }
                            break;

                        default:
                            // 対象外のイベントは前回日付も更新しない
                            continue;
                    }

                    if (draw == true) {

                        // Placing the icon at 12:00 of its date and subtracting half its size
                        // centres it in the day column.
                        float x = (dateToX(rangeStart, events.get(i).getDate(), 12, 0) - iconSize / 2);
                        icon = Bitmap.createScaledBitmap(icon, iconSize, iconSize, false);
                        icon2 = Bitmap.createScaledBitmap(icon2, iconSize, iconSize, false);
                        graphCanvas.drawBitmap(icon, x, y, null);

                        DataPoint sp = new DataPoint();
                        sp.left = x;
                        sp.top = y;
                        sp.right = x + iconSize;
                        sp.bottom = y + iconSize;
                        // Mutable ARGB_8888 copies are stored because the scaled bitmaps are
                        // recycled at the top of the next iteration.
                        sp.bitmap = icon.copy(config, true);
                        sp.bitmap2 = icon2.copy(config, true);
                        sp.bitmapWidth = iconSize;
                        sp.bitmapHeight = iconSize;
                        sp.kind = events.get(i).getEventKbn();
                        sp.date = events.get(i).getDateValue();
                        dataPoints.add(sp);
                    }

                    // Only kinds 8 and 9 reach this line, so other kinds never change oldDate.
                    oldDate = events.get(i).getDateValue();
                }

                // Every drawn icon becomes visible, in the order it was added.
                for (int i = 0; i < dataPoints.size(); i++) {

                    visiblePointIndexes.add(i);
                }
            }

            //血糖値のプロット
            if (glucoseMode == 1) {

                float glucosePointRadius;
                // On larger cells the glucose lines use 1dp strokes and 2dp markers; otherwise
                // they use 1.5dp strokes and 3dp markers. This also changes the width of
                // eventPaintA for later draws.
                if (isCellAboveBaseSize()) {

                    eventPaintA.setStrokeWidth(getMetrics().density * 1.0f);
                    eventPaintB.setStrokeWidth(getMetrics().density * 1.0f);
                    eventPaintC.setStrokeWidth(getMetrics().density * 1.0f);
                    eventPaintD.setStrokeWidth(getMetrics().density * 1.0f);
                    glucosePointRadius = (2.0f * getMetrics().density);
                } else {

                    eventPaintA.setStrokeWidth(getMetrics().density * 1.5f);
                    eventPaintB.setStrokeWidth(getMetrics().density * 1.5f);
                    eventPaintC.setStrokeWidth(getMetrics().density * 1.5f);
                    eventPaintD.setStrokeWidth(getMetrics().density * 1.5f);
                    glucosePointRadius = (3.0f * getMetrics().density);
                }

                SmbgRecord glucoseRec = new SmbgRecord();
                ArrayList<SmbgRecord> glucoseList = new ArrayList<SmbgRecord>();
                glucoseList.clear();
                // The glucose readings for the range are loaded with the same year and month
                // conversion used for events.
                glucoseRec.loadRecordsInDateRange(glucoseList,
                        rangeStart.getYear() + 1900, rangeStart.getMonth() + 1, rangeStart.getDate(),
                        rangeEnd.getYear() + 1900, rangeEnd.getMonth() + 1, rangeEnd.getDate(),
                        true);

                // The -1 sentinel means no previous reading yet, so the first reading draws no
                // connecting line.
                float gluX = -1.0f;
                float gluY = -1.0f;
                int oldEventKbn = -1;
                int oldShokugo = -1;
                for (int i = 0; i < glucoseList.size(); i++) {
                    float x = dateToX(rangeStart, glucoseList.get(i).getDate(), glucoseList.get(i).getMeasHour(), glucoseList.get(i).getMeasMinute());

                    float y = glucoseToY(glucoseList.get(i).getGlucoseDisplay());

                    float glucose = glucoseList.get(i).getGlucoseDisplay();
                    // Each segment is drawn from the previous reading, and that reading's marker
                    // is then drawn again on top, so lines never cover markers. A time zone of 7
                    // gives an eventPaintC square and 8 an eventPaintD square; otherwise
                    // getShokugo 0 or 1 picks an A or B circle, and any other value gets no
                    // marker.
                    if (gluX != -1 && gluY != -1) {

                        graphCanvas.drawLine(gluX, gluY, x, y, eventPaintA);
                        switch (oldEventKbn) {
                            case 7:
                                graphCanvas.drawRect(gluX - glucosePointRadius, gluY - glucosePointRadius, gluX + glucosePointRadius, gluY + glucosePointRadius, eventPaintC);
                                break;
                            case 8:
                                graphCanvas.drawRect(gluX - glucosePointRadius, gluY - glucosePointRadius, gluX + glucosePointRadius, gluY + glucosePointRadius, eventPaintD);
                                break;
                            default:
                                if (oldShokugo == 0) {
                                    graphCanvas.drawCircle(gluX, gluY, glucosePointRadius, eventPaintA);
                                } else if (oldShokugo == 1) {
                                    graphCanvas.drawCircle(gluX, gluY, glucosePointRadius, eventPaintB);
                                }
                                break;
                        }
                    }

                    // This is the marker for the current reading. The last reading's marker is
                    // never drawn over by a later line.
                    if (glucoseList.get(i).getTimeZone() == 7) {
                        graphCanvas.drawRect(x - glucosePointRadius, y - glucosePointRadius, x + glucosePointRadius, y + glucosePointRadius, eventPaintC);
                    } else if (glucoseList.get(i).getTimeZone() == 8) {
                        graphCanvas.drawRect(x - glucosePointRadius, y - glucosePointRadius, x + glucosePointRadius, y + glucosePointRadius, eventPaintD);
                    } else if (glucoseList.get(i).getShokugo() == 0) {
                        graphCanvas.drawCircle(x, y, glucosePointRadius, eventPaintA);
                    } else if (glucoseList.get(i).getShokugo() == 1) {
                        graphCanvas.drawCircle(x, y, glucosePointRadius, eventPaintB);
                    }

                    oldShokugo = glucoseList.get(i).getShokugo();
                    oldEventKbn = glucoseList.get(i).getTimeZone();
                    gluX = x;
                    gluY = y;
                }

                // Value labels are drawn in a second pass so the text sits above every line and
                // marker. They appear only when isCellBelowDoubleSize holds.
                if (isCellBelowDoubleSize()) {
                    for (int i = 0; i < glucoseList.size(); i++) {

                        float x = dateToX(rangeStart, glucoseList.get(i).getDate(), glucoseList.get(i).getMeasHour(), glucoseList.get(i).getMeasMinute());
                        float y = glucoseToY(glucoseList.get(i).getGlucoseDisplay());
                        String displayGlucose = "";
                        // For glucose unit kind 0 the value is truncated to an integer. For other
                        // kinds, the float's default string form is shown.
                        if (AppState.getGlucoseUnitKbn() == 0) {
                            displayGlucose = String.valueOf((int) glucoseList.get(i).getGlucoseDisplay());
                        } else {
                            displayGlucose = String.valueOf(glucoseList.get(i).getGlucoseDisplay());
                        }
                        // The label flips to the left of the point when it would cross the right
                        // edge plotRight.
                        if (valueTextPaint.measureText(displayGlucose) + x + (4.0f * getMetrics().density) >= plotRight) {
                            graphCanvas.drawText(displayGlucose, x - (4.0f * getMetrics().density) - valueTextPaint.measureText(displayGlucose), y + glucosePointRadius, valueTextPaint);
                        } else {
                            graphCanvas.drawText(displayGlucose, x + (4.0f * getMetrics().density), y + glucosePointRadius, valueTextPaint);
                        }
                    }
                }
            }

            float tempPointRadius;
            // Temperature strokes are 1.5dp with 2.5dp dots on larger cells, and 2dp with 4dp dots
            // otherwise.
            if (isCellAboveBaseSize()) {
                tempPaint.setStrokeWidth(getMetrics().density * 1.5f);
                tempPointRadius = (2.5f * getMetrics().density);
            } else {
                tempPaint.setStrokeWidth(getMetrics().density * 2.0f);
                tempPointRadius = (4.0f * getMetrics().density);
            }

            //体温プロット
            TempRecord tempRec = new TempRecord();
            ArrayList<TempRecord> tempList = new ArrayList<TempRecord>();
            // The temperature readings for the range are loaded. Their getTempConverted strings
            // drive both the plotting and the labels.
            tempRec.loadRangeFiltered(tempList,
                    rangeStart.getYear() + 1900, rangeStart.getMonth() + 1, rangeStart.getDate(), rangeEnd.getYear() + 1900, rangeEnd.getMonth() + 1, rangeEnd.getDate(),
                    true);

            // The -1 sentinel means no kept reading yet, so the first plotted point draws no line.
            float oldX = -1, oldY = -1;
            for (int i = 0; i < tempList.size(); i++) {

                // Readings with a negative converted value or text that is not a number are
                // skipped. The next kept point joins the last kept one.
                if (NumberUtils.parseDoubleOrDefault(tempList.get(i).getTempConverted(), -1.0) >= 0) {

                    float tempX = dateToX(rangeStart, tempList.get(i).getDate(), tempList.get(i).getHour(), tempList.get(i).getMinute());
                    float tempY = tempToY(Float.parseFloat(tempList.get(i).getTempConverted()));
                    float temp = Float.parseFloat(tempList.get(i).getTempConverted());
                    // The dot is drawn first and the joining line over it. Dots and lines share
                    // tempPaint, so their overlap is not visible.
                    graphCanvas.drawCircle(tempX, tempY, tempPointRadius, tempPaint);
                    if (oldX != -1 && oldY != -1) {

                        graphCanvas.drawLine(oldX, oldY, tempX, tempY, tempPaint);
                    }
                    oldX = tempX;
                    oldY = tempY;
                }
            }

            //詳細モードなら数値も表示
            if (isCellBelowDoubleSize()) {

                // Temperature labels show the stored converted string without reformatting, and
                // flip left at plotRight the same way the glucose labels do.
                for (int i = 0; i < tempList.size(); i++) {

                    if (NumberUtils.parseDoubleOrDefault(tempList.get(i).getTempConverted(), -1.0) >= 0) {

                        float tempX = dateToX(rangeStart, tempList.get(i).getDate(), tempList.get(i).getHour(), tempList.get(i).getMinute());
                        float tempY = tempToY(Float.parseFloat(tempList.get(i).getTempConverted()));
                        String displayTemp = tempList.get(i).getTempConverted();
                        if (valueTextPaint.measureText(displayTemp) + tempX + (4.0f * getMetrics().density) >= plotRight) {
                            graphCanvas.drawText(displayTemp, tempX - (4.0f * getMetrics().density) - valueTextPaint.measureText(displayTemp), tempY + tempPointRadius, valueTextPaint);
                        } else {
                            graphCanvas.drawText(displayTemp, tempX + (4.0f * getMetrics().density), tempY + tempPointRadius, valueTextPaint);
                        }
                    }
                }
            }
            // drawScale catches its own errors, so a failed grid still lets the rest of the frame
            // be drawn and counted as a success.
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Clears the graph bitmap, draws the plot border, draws the vertical day lines and the
     * staggered date labels. OutOfMemoryError and other exceptions are reported with a toast
     * instead of being thrown, so callers keep going.
     */
    private void drawScale() {

        try {

            Calendar calendar = Calendar.getInstance();

            //データ部分初期化、グリッド描画
            graphCanvas.drawColor(getResources().getColor(ColorIds.line7));

            // The border runs from the plot top plotTop to the plot bottom plotBottom.
            graphCanvas.drawRect(plotLeft, plotTop, plotRight, plotBottom, gridPaint);

            //縦グリッド線描画
            for (int i = 0; i <= periodCount; i++) {

                float x;
                // Example: with cellWidth 100 in detailed mode, boundary 1 is a faint line at
                // plotLeft + 100 and a thin half-day line sits at plotLeft + 50. Otherwise only
                // the inner boundaries are drawn, and they are thin.
                x = plotLeft + (cellWidth * i);
                if (isCellBelowDoubleSize()) {
                    if (i != 0) {
                        if (i != periodCount) {
                            graphCanvas.drawLine(x, plotTop, x, plotBottom, faintGridPaint);
                        }
                        graphCanvas.drawLine(x - cellWidth / 2.0f, plotTop, x - cellWidth / 2.0f, plotBottom, thinGridPaint);
                    }

                } else {
                    if (i != 0 && i != (periodCount)) {
                        graphCanvas.drawLine(x, plotTop, x, plotBottom, thinGridPaint);
                    }
                }
            }

            //目盛ラベル描画
            boolean topShift = false;
            for (int i = 0; i < periodCount; i++) {

                // The calendar is reset to rangeStart each time and then advanced i days, so the
                // offsets never accumulate.
                calendar.setTime(rangeStart);
                calendar.add(Calendar.DATE, i);
                Date date = calendar.getTime();
                String dateString = AppState.formatMonthDay((date.getMonth() + 1), date.getDate());

                // The label is centred in its day: day start plus half a day width, minus half the
                // text width.
                float leftPadding = plotLeft + (cellWidth * i) + (plotWidth / (periodCount * 2)) - (smallTextPaint.measureText(dateString) / 2.0f);
                float topPadding = 0;
                // On larger cells only odd days are labelled, alternating 12dp and 24dp below
                // plotBottom. Days 1, 3 and 5 get 12, 24 and 12.
                if (isCellAboveBaseSize()) {
                    //2日に1回表示
                    if (i % 2 == 1) {

                        if (topShift == false) {
                            topShift = true;
                            topPadding = plotBottom + (int) (12.0f * getMetrics().density);
                        } else {
                            topShift = false;
                            topPadding = plotBottom + (int) (24.0f * getMetrics().density);
                        }

                        //右端の時はちょっとずらす
                        if (i + 1 == periodCount) {
                            leftPadding -= 10.0f * getMetrics().density;
                        }
                        //ラベル描画
                        graphCanvas.drawText(dateString, leftPadding, topPadding, smallTextPaint);
                    }
                } else {

                    // Otherwise every day is labelled, with even days at 24dp and odd days at
                    // 12dp, so adjacent labels sit on different lines.
                    if (i % 2 == 0) {
                        topPadding = plotBottom + (int) (24.0f * getMetrics().density);
                    } else {
                        topPadding = plotBottom + (int) (12.0f * getMetrics().density);
                    }

                    //ラベル描画
                    graphCanvas.drawText(dateString, leftPadding, topPadding, smallTextPaint);
                }
            }
        } catch (OutOfMemoryError err) {
            Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used by the synchronous redraw path. It recomputes the plot edges and draws only the grid
     * and date labels, with no data, and reports errors the same way drawScale does.
     */
    private void refreshScale() {
        try {

            updateLayoutMetrics();
            drawScale();
        } catch (OutOfMemoryError err) {
            Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Derives all plot edges from the view size. For example, basePadding 10, graphWidth 800,
     * density 2 give plotLeft 20, plotRight 780, plotWidth 760. labelMargin 15 gives
     * plotTop 30. graphHeight 500 and headerHeight 40 give plotBottom 420 and plotHeight
     * 390.
     */
    private void updateLayoutMetrics() {
        try {

            plotLeft = basePadding * getMetrics().density;  //余白
            plotRight = graphWidth - plotLeft;
            plotTop = labelMargin * getMetrics().density; //ラベル領域
            plotBottom = graphHeight - (headerHeight * getMetrics().density);
            plotHeight = plotBottom - plotTop;
            plotWidth = plotRight - plotLeft;

            // Unit label text becomes 8dp in landscape or 9dp in portrait. CreateInit measures the
            // label column with the 10dp size it sets, before this override takes effect.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                unitLabelPaint.setTextSize(8.0f * getMetrics().density);
                tempUnitPaint.setTextSize(8.0f * getMetrics().density);
            } else {
                unitLabelPaint.setTextSize(9.0f * getMetrics().density);
                tempUnitPaint.setTextSize(9.0f * getMetrics().density);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Starts a DataSyncTask only when IxdadexTable has an entry for category 5. CreateInit calls
     * this on every rotation, so each call can start a new task.
     */
    private void startIxdadexSync() {

        try {
            Log.i("TempGraph2", "StartIXDADEXSync-----------------");

            if (IxdadexTable.loadCollaboByCategory(5) != null) {

                ixdadexThread = new DataSyncTask(this, 5);
                ixdadexThread.execute();

            } else {
                //連携しているデバイスがない
                Log.i("TempGraph2", "[ERR]連携するデバイスがない");
            }
        } catch (Exception e) {
            // Any exception is logged.
            e.getMessage();
            Log.e("TempGraph2", "StartIXDADEXSync failed", e);
        }
    }

    /**
     * Raises a one-decimal value to the next half unit by reading the last digit of its string
     * form. For example, 37.3 becomes 37.5 and 37.7 becomes 38.0, while 37.0 and 37.5 stay as they
     * are. It expects exactly one decimal digit, which updateTempScale provides through
     * setScale(1).
     */
    private float roundUpTemp(float temp) {
        String tempStr = String.valueOf(temp);
        int temp2 = Integer.parseInt(tempStr.substring(tempStr.length() - 1));

        if (temp2 >= 1 && temp2 <= 4) {
            tempStr = tempStr.substring(0, tempStr.length() - 1);
            tempStr += "5";
        } else if (temp2 >= 6 && temp2 <= 9) {
            // For digits 6 to 9, the integer part is everything before the final ".d"; it is
            // incremented and ".0" is appended.
            int temp3 = Integer.parseInt(tempStr.substring(0, tempStr.length() - 2));
            tempStr = String.valueOf(temp3 + 1);
            tempStr += ".0";
        }

        BigDecimal tempBigDecimal = new BigDecimal(Float.parseFloat(tempStr));
        return tempBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Lowers a one-decimal value to the half unit at or below it: digits 0 to 4 become 0 and 5 to
     * 9 become 5. For example, 35.3 becomes 35.0 and 35.7 becomes 35.5.
     */
    private float roundDownTemp(float temp) {

        String tempStr = String.valueOf(temp);
        int temp2 = Integer.parseInt(tempStr.substring(tempStr.length() - 1));
        if (temp2 >= 0 && temp2 <= 4) {
            tempStr = tempStr.substring(0, tempStr.length() - 1);
            tempStr += "0";

        } else {
            tempStr = tempStr.substring(0, tempStr.length() - 1);
            tempStr += "5";
        }

        BigDecimal tempBigDecimal = new BigDecimal(Float.parseFloat(tempStr));
        return tempBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Sizes the glucose axis from element 0 of the range query result. A zero or negative value
     * selects the unit defaults. Otherwise the maximum is that value rounded up to a multiple of
     * 300 (or 30), and the step is scaled to match. Example: 420 gives ceil(1.4) = 2, so the axis
     * becomes 600 in steps of 100; 33 in the other unit gives 60 in steps of 10. An exception
     * keeps the previous axis.
     */
    private void updateGlucoseScale() {
        try {
            float[] glucoseMinMax = new float[2];
            SmbgRecord glucoseRec = new SmbgRecord();

            glucoseRec.getMaxMinGlucoseBetween(rangeStart, rangeEnd, glucoseMinMax);

            if (AppState.getGlucoseUnitKbn() == 0) {
                if (glucoseMinMax[0] <= 0) {
                    glucoseAxisMax = glucoseMaxDefault;
                    glucoseAxisMin = glucoseMinDefault;
                    glucoseAxisStep = glucoseStepDefault;
                } else {
                    glucoseAxisMax = (int) (Math.ceil(glucoseMinMax[0] / (double) glucoseMaxDefault) * (double) glucoseMaxDefault);
                    glucoseAxisMin = glucoseMinDefault;
                    glucoseAxisStep = (int) (Math.ceil(glucoseMinMax[0] / (double) glucoseMaxDefault) * (double) glucoseStepDefault);
                }
            } else {

                if (glucoseMinMax[0] <= 0) {
                    glucoseAxisMax = mmolMaxDefault;
                    glucoseAxisMin = mmolMinDefault;
                    glucoseAxisStep = mmolStepDefault;
                } else {
                    glucoseAxisMax = (int) (Math.ceil(glucoseMinMax[0] / (double) mmolMaxDefault) * (double) mmolMaxDefault);
                    glucoseAxisMin = mmolMinDefault;
                    glucoseAxisStep = (int) (Math.ceil(glucoseMinMax[0] / (double) mmolMaxDefault) * (double) mmolStepDefault);
                }
            }

            // The count stays at 6 so the glucose labels line up with the six temperature rows.
            glucoseAxisCount = 6;

        } catch (Exception e) {
        }
    }

    /**
     * Builds a 6-interval temperature axis from the range's extremes. With no readings it uses the
     * unit defaults. Otherwise it picks the first step from the tempValues list that covers the
     * span and centres the axis on the snapped midpoint, moving to the next step if the extremes
     * still fall outside. Finally it clamps the axis into the unit limits while keeping its span.
     * tempStepCount stays 6 throughout.
     */
    private void updateTempScale() {
        float[] tempMinMax = new float[2];

        TempRecord tempRec = new TempRecord();

        // Elements 0 and 1 are used as the highest and lowest readings, after convertTemp. A count
        // of 0 selects the defaults branch.
        int count = tempRec.queryCountAndTempRange(rangeStart, rangeEnd, tempMinMax);

        if (count != 0) {

            //最大値取得
            tempMax = tempRec.convertTemp(tempMinMax[0]);
            //最小値取得
            tempMin = tempRec.convertTemp(tempMinMax[1]);

            BigDecimal tempBigDecimal = new BigDecimal(tempMax);
            // Each extreme is rounded to two decimals and then pushed outward to one decimal, so
            // 37.12 becomes 37.2 for the maximum and 36.18 becomes 36.1 for the minimum.
            tempMax = tempBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_CEILING).floatValue();
            tempBigDecimal = new BigDecimal(tempMin);
            tempMin = tempBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();

            //表示範囲拡張
            if ((tempMax - tempMin) > 3.0f) {

                tempMax = roundUpTemp(tempMax);
                tempMin = roundDownTemp(tempMin);
            }

            tempBigDecimal = new BigDecimal((tempMax + tempMin) / 2);
            float center = tempBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(); //もとの中央値

            // Example: readings of 36.0 and 37.0 give a span of 1, a midpoint of 36.5 and a raw
            // step of 1/6 ≈ 0.17. The first list entry of at least that size is 0.5.
            tempStep = (tempMax - tempMin) / tempStepCount;

            float[] tempValues = {0.5f, 1.0f, 2.0f, 5.0f, 10.0f, 15.0f, 20.0f, 25.0f, 50.0f};
            int i;
            for (i = 0; i < tempValues.length; i++) {
                if (tempStep <= tempValues[i]) {
                    // The snapping depends on the step: step 0.5 snaps the centre down to a half
                    // unit, steps 1 and 2 round it to an integer, and steps of 5 or more round it
                    // to a multiple of 10. Continuing the example, roundDownTemp(36.5) stays 36.5.
                    if (tempValues[i] < 5.0f) {
                        if (tempValues[i] <= 0.5f) {

                            center = roundDownTemp(center);

                        } else {
                            center = tempBigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                        }
                    } else {
                        tempBigDecimal = new BigDecimal((tempMax + tempMin) / 2 / 10);
                        center = tempBigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * 10;
                    }
                    tempStep = tempValues[i];
                    break;
                }
            }
            // 該当する刻みがない場合は先頭の刻みを基準にする
            if (i >= tempValues.length) {
                i = 0;
            }

            // The axis spans three steps on each side of the centre. In the example that is 36.5 ±
            // 1.5, giving 35.0 to 38.0, which covers both readings.
            tempMax = new BigDecimal(tempStep * (tempStepCount / 2) + center).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            tempMin = new BigDecimal(center - tempStep * (tempStepCount / 2)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            // If the rounded centre left a reading outside the axis, the next larger step from the
            // list is used with a freshly snapped centre, and the axis is rebuilt.
            if (tempMax < tempRec.convertTemp(tempMinMax[0]) || tempMin > tempRec.convertTemp(tempMinMax[1])) {
                if (tempValues[i + 1] < 5.0f) {
                    center = tempBigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                } else {
                    tempBigDecimal = new BigDecimal((tempMax + tempMin) / 2 / 10);
                    center = tempBigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * 10;
                }
                tempStep = tempValues[i + 1];
                tempMax = new BigDecimal(tempStep * (tempStepCount / 2) + center).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                tempMin = new BigDecimal(center - tempStep * (tempStepCount / 2)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            tempMax = new BigDecimal(tempStep * (tempStepCount / 2) + center).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            tempMin = new BigDecimal(center - tempStep * (tempStepCount / 2)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            // Clamping keeps the span at tempStep * 6. Example: a centre of 44 with step 1 gives a
            // maximum of 47, which becomes 45 with a minimum of 45 - 6 = 39.
            if (AppState.getTempUnitKbn() == 0) {

                if (tempMax > celsiusUpperLimit) {
                    tempMax = celsiusUpperLimit;
                    tempMin = new BigDecimal(tempMax - tempStep * tempStepCount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                if (tempMin < celsiusLowerLimit) {
                    tempMin = celsiusLowerLimit;
                    tempMax = new BigDecimal(tempMin + tempStep * tempStepCount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            } else {

                if (tempMax > fahrenheitUpperLimit) {
                    tempMax = fahrenheitUpperLimit;
                    tempMin = new BigDecimal(tempMax - tempStep * tempStepCount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                if (tempMin < fahrenheitLowerLimit) {
                    tempMin = fahrenheitLowerLimit;
                    tempMax = new BigDecimal(tempMin + tempStep * tempStepCount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            }
        } else {
            if (AppState.getTempUnitKbn() == 0) {
                tempMax = celsiusDefaultMax;
                tempMin = celsiusDefaultMin;
                tempStep = celsiusDefaultStep;
            } else {
                tempMax = fahrenheitDefaultMax;
                tempMin = fahrenheitDefaultMin;
                tempStep = fahrenheitDefaultStep;
            }
            // Both default sets give 6 intervals, as (38 - 35) / 0.5 and (101 - 95) / 1.
            tempStepCount = (int) ((tempMax - tempMin) / tempStep);
        }
    }

    /**
     * 戻る
     */
    @Override
    public void BtnBack_Click(View view) {

        // When either flag is true, back in landscape rotates to portrait instead of leaving, and
        // nothing happens while busy. In portrait, or when both flags are false, the base back
        // handling runs.
        boolean debugBuild = FeatureFlags.isEnabled();
        boolean releaseBuild = AppVariantChecker.isOfficialBuild();

        if (debugBuild == true || releaseBuild == true) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (busy == false) {
                    Btn_Click_Rotation(view);
                }
            } else {
                super.BtnBack_Click(view);
            }
        } else {
            super.BtnBack_Click(view);
        }
    }

    /**
     * 血糖値モード
     */
    public void BtnGluMode_Click(View view) {
        // The glucose mode toggle is ignored while a draw is running. It flips the stored
        // preference value rather than the field, persists it, updates the button image and starts
        // an asynchronous redraw.
        if (busy == false) {
            try {

                preferences = PreferenceManager.getDefaultSharedPreferences(this);
                glucoseMode = preferences.getInt("PrefTempGraphGluMode", 0);
                if (glucoseMode == 0) {
                    glucoseMode = 1;
                    gluModeButton.setBackgroundResource(DrawableIds.calendarmode3);
                } else {
                    glucoseMode = 0;
                    gluModeButton.setBackgroundResource(DrawableIds.calendarmode2);
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("PrefTempGraphGluMode", glucoseMode);
                editor.commit();

                // drawState goes back to 0 before redraw so the base class treats the frame as
                // new.
                drawState = 0;
                redraw(true, true, true);

            } catch (Exception e) {
            }
        }
    }

    /**
     * イベント表示モード
     */
    public void BtnEventMode_Click(View view) {
        // The event mode toggle works the same way as the glucose toggle, using
        // "PrefTempGraphEventMode" and the icon02 and icon02a images.
        if (busy == false) {
            try {

                preferences = PreferenceManager.getDefaultSharedPreferences(this);
                eventMode = preferences.getInt("PrefTempGraphEventMode", 0);
                if (eventMode == 0) {
                    eventMode = 1;
                    eventModeButton.setBackgroundResource(DrawableIds.icon02a);
                } else {
                    eventMode = 0;
                    eventModeButton.setBackgroundResource(DrawableIds.icon02);
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("PrefTempGraphEventMode", eventMode);
                editor.commit();

                drawState = 0;
                redraw(true, true, true);

            } catch (Exception e) {
            }
        }
    }

    /**
     * 画面回転
     */
    public void Btn_Click_Rotation(View view) {

        // Requests the opposite orientation, stores "PrefTempGraphRotVertical" (true means
        // portrait) and reruns CreateInit. CreateInit reads that preference and requests the same
        // orientation again. An unknown orientation is treated like portrait and switches to
        // landscape.
        try {
            boolean vertical = true;
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    rotateButton.setBackgroundResource(DrawableIds.roticon02);
                    vertical = false;
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    rotateButton.setBackgroundResource(DrawableIds.rotcion01);
                    break;

                default:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    rotateButton.setBackgroundResource(DrawableIds.roticon02);
                    vertical = false;
                    break;
            }

            // Uses the preferences field that the last CreateInit assigned, so this method depends
            // on CreateInit having run.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("PrefTempGraphRotVertical", vertical);
            editor.commit();

            System.gc();
            CreateInit();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void CreateInit() {
        // The order matters here. The base setup runs first, and the paints and lists are created
        // before any redraw can reach drawAll. Every call rebuilds this state from scratch, which
        // Btn_Click_Rotation relies on.
        super.CreateInit();

        setRefreshListener(this);

        // A new sync task may start on every call, including each rotation.
        startIxdadexSync();

        gluModeButton = (Button) findViewById(ViewIds.gluModeButton);
        eventModeButton = (Button) findViewById(ViewIds.eventModeButton);
        rotateButton = (Button) findViewById(ViewIds.rotateButton);

        rangeLength = defaultTotalSpan;
        unitType = 1;
        updateRangeForExpand(false);

        onDataUpdated();

        // Must be set before any updateLayoutMetrics call, which turns it into plotTop.
        labelMargin = 15.0f;

        //各種描画設定
        glucoseValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glucoseValuePaint.setColor(Color.BLACK);
        glucoseValuePaint.setTextSize(13 * getMetrics().density);

        glucoseAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glucoseAxisPaint.setColor(getResources().getColor(ColorIds.line6));
        glucoseAxisPaint.setTextSize(13 * getMetrics().density);

        unitLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitLabelPaint.setColor(Color.BLACK);
        unitLabelPaint.setTextSize(10 * getMetrics().density);

        tempUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempUnitPaint.setColor(getResources().getColor(ColorIds.line6));
        tempUnitPaint.setTextSize(8 * getMetrics().density);

        tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempPaint.setColor(getResources().getColor(ColorIds.line4));
        tempPaint.setAntiAlias(true);
        tempPaint.setStrokeWidth(2 * getMetrics().density);

        eventPaintA = new Paint(Paint.ANTI_ALIAS_FLAG);
        eventPaintA.setColor(getResources().getColor(ColorIds.line6));
        eventPaintA.setAntiAlias(true);
        eventPaintA.setStrokeWidth(1.5f * getMetrics().density);

        eventPaintB = new Paint(Paint.ANTI_ALIAS_FLAG);
        eventPaintB.setColor(getResources().getColor(ColorIds.line5));
        eventPaintB.setAntiAlias(true);
        eventPaintB.setStrokeWidth(1.5f * getMetrics().density);

        eventPaintC = new Paint(Paint.ANTI_ALIAS_FLAG);
        eventPaintC.setColor(getResources().getColor(ColorIds.line2));
        eventPaintC.setAntiAlias(true);
        eventPaintC.setStrokeWidth(1.5f * getMetrics().density);

        eventPaintD = new Paint(Paint.ANTI_ALIAS_FLAG);
        eventPaintD.setColor(getResources().getColor(ColorIds.line3));
        eventPaintD.setAntiAlias(true);
        eventPaintD.setStrokeWidth(1.5f * getMetrics().density);

        valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueTextPaint.setColor(Color.BLACK);
        valueTextPaint.setTextSize(11 * getMetrics().density);

        // The label column width is the widest of a sample temperature label ("99.99", or "999.99"
        // for Fahrenheit), the temperature unit label and, in glucose mode, "99.9" or the glucose
        // unit name, plus 10dp. Example: 70 px of widest text at density 2 gives a column 90 px
        // wide.
        float maxLabelWidth = 0;

        if (AppState.getTempUnitKbn() == 0) {
            if ((int) glucoseValuePaint.measureText("99.99") > (int) unitLabelPaint.measureText("(" + AppState.getTempUnitName() + ")")) {
                maxLabelWidth = glucoseValuePaint.measureText("99.99");
            } else {
                maxLabelWidth = unitLabelPaint.measureText("(" + AppState.getTempUnitName() + ")");
            }
        } else {
            if ((int) glucoseValuePaint.measureText("999.99") > (int) unitLabelPaint.measureText("(" + AppState.getTempUnitName() + ")")) {
                maxLabelWidth = glucoseValuePaint.measureText("999.99");
            } else {
                maxLabelWidth = unitLabelPaint.measureText("(" + AppState.getTempUnitName() + ")");
            }
        }

        float glucoseWidth = 0;
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefTempGraphGluMode", 0) == 1) {
            if ((int) glucoseAxisPaint.measureText("99.9") > (int) tempUnitPaint.measureText(AppState.getGlucoseUnitName(true))) {
                glucoseWidth = glucoseAxisPaint.measureText("99.9");
            } else {
                glucoseWidth = tempUnitPaint.measureText(AppState.getGlucoseUnitName(true));
            }
        }

        if (maxLabelWidth < glucoseWidth) {
            maxLabelWidth = glucoseWidth;
        }

        headerImage.setLayoutParams(new LinearLayout.LayoutParams((int) (maxLabelWidth + (10 * getMetrics().density)), LinearLayout.LayoutParams.MATCH_PARENT));

        //カレンダーボタン設定
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean controllModeGlu = preferences.getBoolean("PrefControlModeGlu", false);

        // The glucose button is hidden, and glucose mode is forced to 0 and saved, only when all
        // four conditions hold. If any of them fails, the button shows and the stored mode is
        // used.
        if (AppState.isGluModeAvailable() == false && ConnectivityChecker.isConnected() == false && PackageChecker.isTrustedBuild() == false && (!AppState.isPermittedMode() || controllModeGlu == false)) {
            gluModeButton.setVisibility(View.GONE);
            glucoseMode = 0;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("PrefTempGraphGluMode", glucoseMode);
            editor.commit();

        } else {
            gluModeButton.setVisibility(View.VISIBLE);
            glucoseMode = preferences.getInt("PrefTempGraphGluMode", 0);
        }

        eventMode = preferences.getInt("PrefTempGraphEventMode", 0);
        if (glucoseMode == 1) {
            gluModeButton.setBackgroundResource(DrawableIds.calendarmode3);
        } else {
            gluModeButton.setBackgroundResource(DrawableIds.calendarmode2);
        }

        if (eventMode == 1) {
            eventModeButton.setBackgroundResource(DrawableIds.icon02a);
        } else {
            eventModeButton.setBackgroundResource(DrawableIds.icon02);
        }

        // New lists are created each call, so icons from before a rotation cannot be hit-tested
        // against the new layout.
        visiblePointIndexes = new ArrayList<Integer>();
        visiblePointIndexes.clear();

        dataPoints = new ArrayList<DataPoint>();
        dataPoints.clear();

        //画面回転設定
        if (preferences.getBoolean("PrefTempGraphRotVertical", true) == false) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rotateButton.setBackgroundResource(DrawableIds.roticon02);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rotateButton.setBackgroundResource(DrawableIds.rotcion01);
        }

        // graphHeight follows every layout pass. Each CreateInit call replaces the previous listener.
        final ViewTreeObserver vto = graphView.getViewTreeObserver();
        if (graphLayoutListener != null) {
            vto.removeGlobalOnLayoutListener(graphLayoutListener);
        }
        graphLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // graphHeight feeds plotBottom in updateLayoutMetrics, so draws that run before
                // the first layout pass use the earlier height.
                graphHeight = graphView.getHeight();
            }
        };
        vto.addOnGlobalLayoutListener(graphLayoutListener);

        //タブ設定
        openTab(this, TabType.TAB_GRAPH, AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.TempDisp");

        boolean debugBuild = FeatureFlags.isEnabled();
        boolean releaseBuild = AppVariantChecker.isOfficialBuild();

        // When either build flag is true, the title text is replaced with the alternate title
        // after the tabs are set up.
        if (debugBuild == true || releaseBuild == true) {
            TextView tv = (TextView) findViewById(ViewIds.titleText);
            tv.setText(getString(StringIds.alternateTitle));
        }
    }

    /**
     * Opens the detail dialog for an icon, sized to 90% of the display width and 80% of its
     * height. The index is mapped through visiblePointIndexes again, and because drawAll builds
     * that list as 0, 1, 2 and so on, it still names the same dataPoints entry.
     */
    protected void showDayDetail(int index) {

        Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DayDetailDialog dialog = new DayDetailDialog(this);
        dialog.setWidth((int) (disp.getWidth() * 0.9));
        dialog.setHeight((int) (disp.getHeight() * 0.8));
        dialog.setType(dataPoints.get(visiblePointIndexes.get(index).intValue()).kind);
        dialog.setDate(dataPoints.get(visiblePointIndexes.get(index).intValue()).date);
        dialog.show();
    }

    /**
     * Redraws every icon's normal bitmap at its stored position, then the selected bitmap for
     * index. It copies the result to the surface shifted left by scrollPosition, so only the
     * visible part of graphBitmap shows. Errors are swallowed.
     */
    protected void highlightIcon(int index) {

        try {

            Canvas canvas = new Canvas(graphBitmap);
            for (int i = 0; i < dataPoints.size(); i++) {
                canvas.drawBitmap(dataPoints.get(visiblePointIndexes.get(i).intValue()).bitmap, dataPoints.get(visiblePointIndexes.get(i).intValue()).left, dataPoints.get(visiblePointIndexes.get(i).intValue()).top, null);
            }
            canvas.drawBitmap(dataPoints.get(index).bitmap2, dataPoints.get(index).left, dataPoints.get(index).top, null);
            surfaceCanvas = surfaceHolder.lockCanvas();
            surfaceCanvas.drawBitmap(graphBitmap, scrollPosition * -1, 0, null);
            surfaceHolder.unlockCanvasAndPost(surfaceCanvas);

        } catch (Exception e) {
        }
    }

    /**
     * Restores all icons to their normal bitmaps and copies graphBitmap to the surface.
     * onSingleTapUp uses this to undo the highlight drawn in onDown.
     */
    protected void redrawIcons() {

        try {

            Canvas canvas = new Canvas(graphBitmap);
            for (int i = 0; i < dataPoints.size(); i++) {
                canvas.drawBitmap(dataPoints.get(visiblePointIndexes.get(i).intValue()).bitmap, dataPoints.get(visiblePointIndexes.get(i).intValue()).left, dataPoints.get(visiblePointIndexes.get(i).intValue()).top, null);
            }
            surfaceCanvas = surfaceHolder.lockCanvas();
            surfaceCanvas.drawBitmap(graphBitmap, scrollPosition * -1, 0, null);
            surfaceHolder.unlockCanvasAndPost(surfaceCanvas);

        } catch (Exception e) {
        }
    }

    @Override
    public void refresh(boolean asyncMode, boolean showProgress, boolean clearCache) {
        // The base class calls this through the listener registered in CreateInit.
        redraw(asyncMode, showProgress, clearCache);
    }

    /**
     * In asynchronous mode this starts a TempRedrawTask only when no draw is running, setting busy
     * first so later calls are ignored. The synchronous path rebuilds the bitmaps and draws only
     * the grid, snaps the scroll position, copies the frame to the surface and updates the range
     * label. If anything fails, a locked canvas is released and a toast is shown.
     */
    public void redraw(boolean asyncMode, boolean showProgress, boolean clearCache) {

        try {

            // onLayoutReady runs before the canvas is locked, in both modes.
            onLayoutReady();
            surfaceCanvas = surfaceHolder.lockCanvas();

            if (asyncMode) {
                if (busy == false) {
                    busy = true;
                    redrawTask = new TempRedrawTask(this, showProgress, clearCache);
                    redrawTask.execute();
                }
            } else {
                initBitmaps(false, clearCache);

                refreshScale();

                // The scroll position is recomputed before the bitmap is copied, because the copy
                // is offset by -scrollPosition.
                scrollPosition = computeSnapPosition();

                refreshControls();
                surfaceCanvas.drawBitmap(graphBitmap, scrollPosition * -1, 0, null);

                surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
                updateRangeLabel();
                onDataUpdated();
            }
        } catch (Exception e) {
            if (surfaceCanvas != null) {
                try { surfaceHolder.unlockCanvasAndPost(surfaceCanvas); } catch (Exception ex) {}
            }
            onDataUpdated();
            Toast.makeText(getBaseContext(), "ReDraw Exception", Toast.LENGTH_LONG).show();
        }
    }

    public void openTab(Activity activity, TabType group, String packagename, String classname) {
        // Tab setup is handed entirely to TabNavigation.setupTabSwitch, with this activity passed
        // as both context and source.
        TabNavigation.setupTabSwitch(this, activity, group, packagename, classname);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the title is fitted and before CreateInit looks up its
        // views.
        setContentView(LayoutIds.temp2_l);

        TextView tv = (TextView) findViewById(ViewIds.titleText);
        // The title text size is fitted to the display width.
        float size = AppState.fitTextSize(getText(StringIds.title).toString(), getDisplayWidth(), getMetrics());
        tv.setTextSize(size);

        CreateInit();
    }

    @Override
    public void onDown(MotionEvent motionEvent) {
        // Touches are ignored while drawing or when event mode is off. The scan runs from the last
        // icon to the first, so the most recently added icon wins where icons overlap. Touch x
        // gets scrollPosition added to reach bitmap coordinates; y needs no change.
        super.onDown(motionEvent);

        if (busy == true) {
            return;
        }

        if (eventMode == 0) {
            return;
        }

        for (int i = visiblePointIndexes.size() - 1; i >= 0; i--) {

            if (motionEvent.getX() + scrollPosition >= dataPoints.get(visiblePointIndexes.get(i).intValue()).left && motionEvent.getX() + scrollPosition <= dataPoints.get(visiblePointIndexes.get(i).intValue()).right) {

                if (motionEvent.getY() >= dataPoints.get(visiblePointIndexes.get(i).intValue()).top && motionEvent.getY() <= dataPoints.get(visiblePointIndexes.get(i).intValue()).bottom) {

                    // On the first hit, the icon is highlighted before the dialog opens, and the
                    // scan stops.
                    int index = visiblePointIndexes.get(i).intValue();
                    highlightIcon(index);
                    showDayDetail(index);
                    return;
                }
            }
        }
    }

    @Override
    public void onSingleTapUp(MotionEvent motionEvent) {
        // Ignored while busy or with event mode off. Otherwise it clears any highlight left by
        // onDown.
        super.onSingleTapUp(motionEvent);

        if (busy == true) {
            return;
        }

        if (eventMode == 0) {
            return;
        }

        redrawIcons();
    }
}
