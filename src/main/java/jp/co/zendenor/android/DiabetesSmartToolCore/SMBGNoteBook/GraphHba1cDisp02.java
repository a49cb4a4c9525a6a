/*
 * Draws a month-based HbA1c line graph onto the canvases and bitmaps supplied by
 * BaseGraphActivity, with an optional weight band above it. onCreate and CreateInit set up the
 * paints, the preferences, the header column width and a layout listener. redrawGraph then either
 * redraws only the layout and scale at once, or starts a DrawTask whose background step calls
 * drawGraph. drawGraph computes the areas with calculateLayout, draws the frame with drawScale,
 * and derives the HbA1c axis with computeAxisRange. When weightMode is 1 it also derives the
 * weight scale with computeScaleRange. Records are then mapped to pixels through xForDateTime,
 * hba1cToY and glucoseToY, which read the plot bounds and ranges that the layout and range methods
 * store in shared instance fields, so those methods must run first.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.Hba1cDateView;
import app.db.Hba1cRecord;
import app.db.IxdadexTable;
import app.db.WeightRecord;
import app.modes.AppVariantChecker;
import app.ixdadex.DataSyncTask;

import device.FeatureFlags;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseGraphActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;

/**
 * HbA1cグラフ画面を表示するクラスです.
 *
 */
public class GraphHba1cDisp02 extends BaseGraphActivity implements
        BaseGraphActivity.GraphRefreshListener, TabConstants {
    /**
     * Both flags are read once per instance. When either is set, back in landscape rotates the
     * screen instead of leaving, and CreateInit sets the title text.
     */
    private final boolean isWideDevice = FeatureFlags.isWideScreen();
    private final boolean isLargeDevice = AppVariantChecker.isOfficialBuild();
    /** 体重スケールの最大値(単位種別0) */
    private final float defaultMaxPercent = 51.5f;
    /** 体重スケールの最小値(単位種別0) */
    private final float defaultMinPercent = 50.0f;
    /** 体重スケールの分割幅(単位種別0) */
    private final float defaultPercentStep = 0.5f;
    /** 体重スケールの最大値(単位種別0以外) */
    private final float defaultMaxMgdl = 113.0f;
    /** 体重スケールの最小値(単位種別0以外) */
    private final float defaultMinMgdl = 110.0f;
    /** 体重スケールの分割幅(単位種別0以外) */
    private final float defaultMgdlStep = 1.0f;
    /** HbA1c線の色 */
    private Paint graphPaint;
    /** プロット数字の色 */
    private Paint labelPaint;
    /**
     * Paint for the HbA1c value text drawn beside each point when cells are small. CreateInit
     * gives it the same 13dp black style as labelPaint, but calculateLayout never resizes it.
     */
    private Paint valuePaint;
    /** 体重線の色 */
    private Paint weightPaint;
    /** 単位の色 */
    private Paint unitPaint;

    /** 体重表示ボタン */
    private Button weightModeButton;
    /** 回転ボタン */
    private Button rotateButton;

    // Layout listener registered on graphView by CreateInit.
    private ViewTreeObserver.OnGlobalLayoutListener graphLayoutListener;
    /** 体重表示 */
    private int weightMode;
    /** Y軸ラベル(最大) */
    private float maxHba1c;
    /** Y軸ラベル(最小) */
    private float minHba1c;
    /** Y軸ラベル(分割幅) */
    private float axisStep;
    /** Y軸ラベル(分割数) */
    private float axisDivisions;

    /**
     * These start at the unit-type-0 defaults. computeScaleRange overwrites all three before the
     * weight band is drawn.
     */
    private float maxScale = defaultMaxPercent;              /**< スケールの最大値 */
    private float minScale = defaultMinPercent;              /**< スケールの最小値 */
    private float scaleStep = defaultPercentStep;          /**< スケールの分割幅 */

    /** OMRON同期 */
    private DataSyncTask ixdadexSync = null;
    /**
     * Number of rows in the weight band. The dashed rows, their labels and computeAxisStep all use
     * it. The top label only matches the clamp limit used by glucoseToY while it equals the
     * literal 3 that computeScaleRange uses to rebuild maxScale.
     */
    private int xDivisions = 3;

    /**
     * 記録の日付から正午の位置のX座標を取得します.
     *
     * @param rangeStart 表示開始日
     * @param recordDate 記録の日付
     * @param nAddDay 日
     * @return X座標
     */
    private float xForDate(Date rangeStart, Date recordDate, int nAddDay) {
        // The fixed hour 12 and minute 0 place a date-only record half a day past its day offset.
        return xForDateTime(rangeStart, recordDate, nAddDay, 12, 0);
    }

    /**
     * 記録の日時からX座標を取得します.
     *
     * @param rangeStart 表示開始日
     * @param recordDate 記録の日付
     * @param nAddDay 日
     * @param nHour 時間
     * @param nMinute 分
     * @return X座標
     */
    private float xForDateTime(Date rangeStart, Date recordDate,
            int nAddDay, int nHour, int nMinute) {
        Calendar calendar = Calendar.getInstance();
        float xPos;
        try {
            // Only maxMonth, the day count of the month set here, is read from this calendar. It
            // scales the day, hour and minute fractions below.
            calendar.set(recordDate.getYear(), recordDate.getMonth() + 1 - 1, 1);
            int maxMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            // Whole-cell offset of the record from rangeStart as countMonthsBetween reports it.
            // Each cell is plotWidth / periodCount pixels wide.
            int dateDiff = countMonthsBetween(recordDate, rangeStart);

            // The cell offset is followed by fractions of one cell for day, hour and minute, with
            // one day worth 1/maxMonth of a cell. For example, take plotLeft 20, plotWidth 600,
            // periodCount 3, maxMonth 30, dateDiff 1, day 15 and 12:00. The position is 20 + 200 +
            // 100 + 3.33 = 323.33.
            xPos = plotLeft + (plotWidth / periodCount * dateDiff) +
                    (plotWidth / (periodCount * (float) maxMonth) * nAddDay) +
                    (plotWidth / (periodCount * (float) maxMonth * 24) * nHour) +
                    (plotWidth / (periodCount * (float) maxMonth * 24 * 60) * nMinute);
        } catch (Exception e) {
            // Any failure, such as a null recordDate, yields 0, which is the left edge of the
            // canvas rather than of the plot.
            xPos = 0;
        }
        return xPos;
    }

    /**
     * HbA1c値から表示位置のY座標を取得します.
     */
    private float hba1cToY(float value) {
        float yPos = 0f;
        try {
            // Values outside the axis are clamped to the plot edges and values inside are mapped
            // linearly. For example, with minHba1c 4, maxHba1c 8, plotBottom 500 and plotHeight
            // 400, a value of 7 gives 500 - 3 * 400 / 4 = 200.
            if (value <= minHba1c)
                yPos = plotBottom;
            else if (value >= maxHba1c)
                yPos = plotTop;
            else
                yPos = plotBottom - ((value - minHba1c) * plotHeight / (maxHba1c - minHba1c));

        } catch (Exception e) {
            yPos = 0;
        }
        return yPos;
    }

    /**
     * 体重から表示位置を取得します.
     * 
     * @param testvalue 体重
     * @return 表示位置のY座標
     */
    private float glucoseToY(float testvalue) {
        float yPos = 0f;
        try {
            // Maps a weight into the header band (bandTop..bandBottom), clamping out-of-range
            // values. For example, with a scale of 50 to 51.5, bandBottom 120 and a height of
            // 90, a weight of 51 maps to 120 - 1 * 90 / 1.5 = 60.
            if (testvalue <= minScale) {
                yPos = bandBottom;
            } else if (testvalue >= maxScale) {
                yPos = bandTop;
            } else {
                yPos = bandBottom - (testvalue - minScale) * bandHeight / (maxScale - minScale);
            }
        } catch (Exception e) {
            yPos = 0;
        }
        return yPos;
    }

    /**
     * HbA1cグラフを描画します.
     * 
     * @param blnAnimation アニメーションフラグ
     * @return true-成功,false-失敗
     */
    private boolean drawGraph(boolean blnAnimation) {
        ArrayList<Double> ptX = new ArrayList<Double>();
        ArrayList<Double> ptY = new ArrayList<Double>();
        boolean blnCreate = false;
        try {
            Calendar calendar = Calendar.getInstance();

            try {
                // Pauses 200 ms before laying out. In the asynchronous path this runs on the
                // DrawTask background thread, and an interrupt only ends the pause early.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            // Layout is recomputed on every draw so the plot and band bounds follow the current
            // graphHeight, weightMode and orientation. drawScale and both mapping methods read
            // these bounds.
            calculateLayout();
            drawScale();

            // Clears the label column before the Y-axis labels of both axes are written into it.
            headerCanvas.drawColor(getResources().getColor(ColorIds.colorBackground));

            // 折れ線グラフ(HbA1c)の範囲設定
            computeAxisRange();

            // subPanel
//          体重表示ON？
            if (weightMode == 1) {
                //スケールサイズ設定
                computeScaleRange();

                // 体重の目盛り線描写
                DashedLine linePattern = new DashedLine(new float[] {(float)2, (float)2});
                // Draws xDivisions + 1 rows from bandTop down, bandHeight / xDivisions apart. The
                // outer two coincide with the band frame from drawScale, so only interior rows get
                // a dashed line, but every row gets a label.
                for (int i = 0; i <= xDivisions; i++) {
                    Point start = new Point();
                    start.set((int)(plotLeft + gridPaint.getStrokeWidth()),
                            (int)(bandTop + i * (bandHeight / xDivisions)));
                    Point end = new Point();
                    end.set((int)(plotRight - gridPaint.getStrokeWidth()),
                            (int)(bandTop + i * (bandHeight / xDivisions)));

                    if (i == 0 || i == xDivisions) {

                    } else {
                        linePattern.drawDashedLine(graphCanvas, thinGridPaint, start, end);
                    }

                    // 目盛ラベル
                    BigDecimal topLeft = new BigDecimal((xDivisions - i) * scaleStep + minScale);
                    topLeft = topLeft.setScale(1, BigDecimal.ROUND_HALF_UP);
                    String hba1cLabel = String.valueOf(topLeft);
                    // All labels are right-aligned with a 5dp margin in the header column. The top
                    // and bottom labels sit 2dp below their row, and interior labels sit 5dp
                    // below.
                    if (i == 0) {
                        headerCanvas.drawText(hba1cLabel,
                                headerImage.getWidth() - labelPaint.measureText(hba1cLabel) - 5 * getMetrics().density,
                                start.y + 2 * getMetrics().density,
                                labelPaint);
                    }
                    else if (i == xDivisions) {
                        headerCanvas.drawText(hba1cLabel,
                                headerImage.getWidth() - labelPaint.measureText(hba1cLabel) - 5 * getMetrics().density,
                                start.y + 2 * getMetrics().density,
                                labelPaint);
                    }
                    else {
                        headerCanvas.drawText(hba1cLabel,
                                headerImage.getWidth() - labelPaint.measureText(hba1cLabel) - 5 * getMetrics().density,
                                start.y + 5 * getMetrics().density,
                                labelPaint);
                    }

                    // The unit text is built from the prefix and suffix strings around the current
                    // weight unit name and drawn just below the top label.
                    if (i == 0) {
                        String unitText = getResources().getString(StringIds.UNIT_PREFIX);
                        unitText += AppState.getWeightUnitName();
                        unitText += getResources().getString(StringIds.UNIT_SUFFIX);

                        headerCanvas.drawText(unitText,
                                headerImage.getWidth() - unitPaint.measureText(unitText) - 5 * getMetrics().density,
                                start.y + labelPaint.getTextSize() - 3 * getMetrics().density,
                                unitPaint);
                    }
                }

                // wCal only supplies the last day of rangeEnd's month. The weight load therefore
                // spans from day 1 of rangeStart's month to the end of rangeEnd's month.
                Calendar wCal = Calendar.getInstance();
                wCal.set(rangeEnd.getYear() + 1900, rangeEnd.getMonth(), 1);

                WeightRecord wRec = new WeightRecord();
                ArrayList<WeightRecord> pWeights = new ArrayList<WeightRecord>();
                wRec.loadRangeFiltered(pWeights, rangeStart.getYear() + 1900, rangeStart.getMonth() + 1, 1,
                        rangeEnd.getYear() + 1900, rangeEnd.getMonth() + 1, wCal.getActualMaximum(Calendar.DAY_OF_MONTH),
                        true);
                float xwPos = -1;
                float ywPos = -1;
                float prevXwPos = -1;
                float prevYwPos = -1;
                for (int i = 0; i < pWeights.size(); i++) {
                    // Negative weights are skipped without breaking the line, so the polyline
                    // joins the valid points on either side. A weight string that fails to parse
                    // throws into the outer catch, which stops the rest of the drawing and returns
                    // false.
                    if (Float.parseFloat(pWeights.get(i).getWeight()) >= 0) {
                        xwPos = xForDateTime(rangeStart, pWeights.get(i).getDate(),
                                pWeights.get(i).getDay(), pWeights.get(i).getHour(), pWeights.get(i).getMinute());
                        ywPos = glucoseToY(Float.parseFloat(pWeights.get(i).getWeight()));
                        @SuppressWarnings("unused")
                        float weight = Float.parseFloat(pWeights.get(i).getWeight());

                        // A dot is drawn only when exactly one record was loaded, so a lone weight
                        // still shows without a line. The -1 in prevXwPos marks that no point has
                        // been placed yet.
                        if (pWeights.size() == 1) {
                            graphCanvas.drawCircle(xwPos, ywPos, 2.5f * getMetrics().density, weightPaint);
                        }

                        if (prevXwPos != -1 && prevYwPos != -1) {
                            graphCanvas.drawLine(prevXwPos, prevYwPos, xwPos, ywPos, weightPaint);
                        }
                        prevXwPos = xwPos;
                        prevYwPos = ywPos;
                    }
                }
            }

            // HbA1cデータ取得
            Hba1cDateView pData= new Hba1cDateView();
            ArrayList<Hba1cDateView> pHba1c = new ArrayList<Hba1cDateView>();
            // Loads the HbA1c rows between rangeStart and rangeEnd into pHba1c. Points are joined
            // in the order the loader returns them.
            pData.loadInRange(rangeStart, rangeEnd, pHba1c);

//          折れ線グラフ作成
            // HbA1cの目盛り線描写
            DashedLine verticalDash = new DashedLine(new float[] {(float)2, (float)2});
            // axisDivisions is a float, so rows run while i is not above it. As in the weight
            // band, only interior rows are dashed, and row 0 is labelled maxHba1c.
            for (int i = 0; i <= axisDivisions; i++) {
                //表の横線を引く
                Point left = new Point();
                left.set((int)(plotLeft + gridPaint.getStrokeWidth()),
                        (int)(plotTop + i * (plotHeight / axisDivisions)));
                Point right = new Point();
                right.set((int)(plotRight - gridPaint.getStrokeWidth()),
                        (int)(plotTop + i * (plotHeight / axisDivisions)));

                if (i == 0 || (float)i == axisDivisions) {

                } else {
                    verticalDash.drawDashedLine(graphCanvas, thinGridPaint, left, right);
                }
                //目盛ラベル
                String hba1cLabel = String.valueOf(minHba1c + ((axisDivisions - i) * axisStep));
                headerCanvas.drawText(hba1cLabel,
                        headerImage.getWidth() - labelPaint.measureText(hba1cLabel) - 5 * getMetrics().density,
                        left.y + 5,
                        labelPaint);

                // In landscape the bracketed HbA1c unit goes under the bottom label, and in
                // portrait it goes under the top one.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    //横向きの場合のみ
                    if ((float)i == axisDivisions) {
                        //単位表示
                        String unitText = "(";
                        unitText += getResources().getString(StringIds.hba1c_unit);
                        unitText += ")";
                        headerCanvas.drawText(unitText,
                                headerImage.getWidth() - unitPaint.measureText(unitText) - 5 * getMetrics().density,
                                left.y + labelPaint.getTextSize(),
                                unitPaint);
                    }
                }else{
                    //縦向きの場合のみ
                    if (i == 0) {
                        //単位表示
                        String unitText = "(";
                        unitText += getResources().getString(StringIds.hba1c_unit);
                        unitText += ")";
                        headerCanvas.drawText(unitText,
                                headerImage.getWidth() - unitPaint.measureText(unitText) - 5 * getMetrics().density,
                                left.y + labelPaint.getTextSize(),
                                unitPaint);
                    }
                }
            }

            //cellサイズによる表示形式の切り替え（大きい）
            float nRadius;
            // Large cells get a 1.5dp line and 2.5dp dots, and small cells get 2dp and 4dp. The
            // stroke width is set on graphPaint itself, so it persists until the next draw.
            if (isCellAboveBaseSize()) {
                graphPaint.setStrokeWidth(1.5f * getMetrics().density);
                nRadius = 2.5f * getMetrics().density;
            } else {
                graphPaint.setStrokeWidth(2 * getMetrics().density);
                nRadius = 4 * getMetrics().density;
            }
            float xwPos;
            float ywPos;
            float prevXwPos = -1;
            float prevYwPos = -1;
            // Unlike the weight line, every valid HbA1c point gets a dot. Negative values are
            // skipped, and the line joins their neighbours.
            for (int i = 0; i < pHba1c.size(); i++) {
                if (Float.parseFloat(pHba1c.get(i).getHba1c()) >= 0) {
                    xwPos = xForDate(rangeStart, pHba1c.get(i).getDate(), pHba1c.get(i).getDay());
                    ywPos = hba1cToY(Float.parseFloat(pHba1c.get(i).getHba1c()));
                    @SuppressWarnings("unused")
                    float hba1cpoint = Float.parseFloat(pHba1c.get(i).getHba1c());

                    graphCanvas.drawCircle(xwPos, ywPos, nRadius, graphPaint);
                    if (prevXwPos != -1 && prevYwPos != -1) {
                        graphCanvas.drawLine(prevXwPos, prevYwPos, xwPos, ywPos, graphPaint);
                    }
                    ptX.add((double)xwPos);
                    ptY.add((double)ywPos);
                    prevXwPos = xwPos;
                    prevYwPos = ywPos;
                }
            }

            //cellサイズによる表示形式の切り替え（小さい）
            if (isCellBelowDoubleSize()) {
                for (int i = 0; i < pHba1c.size(); i++) {
                    if (Float.parseFloat(pHba1c.get(i).getHba1c()) < 0) {
                        continue;
                    }
                    xwPos = xForDate(rangeStart, pHba1c.get(i).getDate(), pHba1c.get(i).getDay());
                    ywPos = hba1cToY(Float.parseFloat(pHba1c.get(i).getHba1c()));
                    String hba1cpoint = String.valueOf(pHba1c.get(i).getHba1c());
                    // Value text is drawn only for small cells. It goes 6dp right of the point
                    // unless the text plus a 4dp gap would reach plotRight; then it ends 6dp left
                    // of the point instead. The baseline sits nRadius below the point centre.
                    if ((valuePaint.measureText(hba1cpoint) + xwPos + 4.0f * getMetrics().density) >= plotRight) {
                        graphCanvas.drawText(hba1cpoint, xwPos - 6.0f * getMetrics().density - valuePaint.measureText(hba1cpoint), ywPos + nRadius, valuePaint);
                    }
                    else {
                        graphCanvas.drawText(hba1cpoint, xwPos + 6.0f * getMetrics().density, ywPos + nRadius, valuePaint);
                    }
                }
            }

            // Reached only if nothing above threw. Any exception leaves the canvases partly drawn
            // and returns false.
            blnCreate = true;

        } catch (Exception e) {
            blnCreate = false;
        } finally {

        }

        return blnCreate;
    }

    /**
     * 軸と目盛りラベルを描画します.
     */
    private void drawScale() {
        try {
            Calendar calendar = Calendar.getInstance();

            // Clears the whole graph bitmap, erasing earlier plots and labels before the frame is
            // drawn. drawGraph then draws its data on top.
            graphCanvas.drawColor(getResources().getColor(ColorIds.colorBackground));

            // グラフ枠描画
            graphCanvas.drawRect(plotLeft, plotTop, plotRight, plotBottom, gridPaint);

            // The weight band gets its own frame only when weightMode is 1, using the band bounds
            // from calculateLayout.
            if (weightMode == 1)
                graphCanvas.drawRect(plotLeft, bandTop, plotRight, bandBottom, gridPaint);

            // 縦線
            for (int i = 0; i <= periodCount; i++) {
                float x = plotLeft + (cellWidth * i);

                if (isCellBelowDoubleSize()) {
                    if (i != 0) {   // 先頭以外
                        if (i != periodCount) { // 末尾以外
                            graphCanvas.drawLine(x, plotTop, x, plotBottom, faintGridPaint);
                            if (weightMode == 1)
                                graphCanvas.drawLine(x, bandTop, x, bandBottom, faintGridPaint);
                        }
                        graphCanvas.drawLine(x - cellWidth / 2, plotTop, x - cellWidth / 2, plotBottom, thinGridPaint);
                        if (weightMode == 1)
                            graphCanvas.drawLine(x - cellWidth / 2, bandTop, x - cellWidth / 2, bandBottom, thinGridPaint);
                    }
                } else {
                    if (i == 0 || i == periodCount)
                        continue;
                    graphCanvas.drawLine(x, plotTop, x, plotBottom, thinGridPaint);
                    if (weightMode == 1)
                        graphCanvas.drawLine(x, bandTop, x, bandBottom, thinGridPaint);
                }
            }

            // 横軸ラベル
            SimpleDateFormat formatter;
            // The Japanese locale uses year/month digits. Any other locale uses the abbreviated
            // month name and the year.
            if (AppState.isJapaneseLocale()) {
                formatter = new SimpleDateFormat("yyyy/MM");
            } else {
                formatter = new SimpleDateFormat("MMM yyyy");
            }
            boolean lineSw = false;

            // Label i is the month i steps after rangeStart, centred on its cell using half of
            // plotWidth / periodCount.
            for (int i = 0; i < periodCount; i++) {
                calendar.setTime(rangeStart);
                calendar.add(Calendar.MONTH, i);

                String strDate = formatter.format(calendar.getTime());
                float posX = plotLeft + (cellWidth * i) +
                        plotWidth / (periodCount * 2) -
                        smallTextPaint.measureText(strDate) / 2;

                float posY;


                // With large cells only odd cells are labelled, and successive labels alternate
                // 12dp and 24dp below the plot, so cells 1, 3 and 5 go to 12, 24 and 12. A label
                // in the last cell moves 10dp left. With small cells every month is labelled: even
                // months on the 24dp row and odd months on the 12dp row.
                if (isCellAboveBaseSize()){
                    //Cellサイズ大きい時
                    if ((i % 2) == 1) {
                        if (!lineSw) {
                            posY = plotBottom + (int)(12 * getMetrics().density);
                            lineSw = true;
                        } else {
                            posY = plotBottom + (int)(24 * getMetrics().density);
                            lineSw = false;
                        }

                        if ((i + 1) == periodCount){
                            posX =  posX - 10 * getMetrics().density;
                        }
                        graphCanvas.drawText(strDate, posX, posY, smallTextPaint);
                    }
                } else {
                    //Cellサイズ小さい時
                    if ((i % 2) == 0) {
                        posY = plotBottom + (int)(24 * getMetrics().density);
                        graphCanvas.drawText(strDate, posX, posY, smallTextPaint);
                    } else {
                        posY = plotBottom + (int)(12 * getMetrics().density);
                        graphCanvas.drawText(strDate, posX, posY, smallTextPaint);
                    }
                }
            }

        } catch (OutOfMemoryError e) {
            // A failure only shows a toast, and the bitmap keeps whatever was drawn before the
            // error.
            Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
        } finally {

        }
    }

    /**
     * 軸と目盛りラベルを再描画します.
     */
    private void refreshScale() {
        // Used by the synchronous redraw. It redraws the frame and month labels only, without axis
        // ranges or data.
        try {
            // 各エリアを計算する.
            calculateLayout();
            // 計算したエリアで drawScale する.
            drawScale();

        } catch (OutOfMemoryError e) {
            Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
        } finally {

        }
    }

    /**
     * 各マージン,エリアを計算します.
     */
    private void calculateLayout() {
        try {
            // Left and right margins are equal, basePadding dp in from each side of graphWidth.
            // For example, density 2, basePadding 10 and graphWidth 720 give a plot from 20 to
            // 700, with plotWidth 680.
            plotLeft = basePadding * getMetrics().density;
            plotRight = graphWidth - plotLeft;

            if (weightMode == 1) {
                // The band starts labelMargin dp from the top and ends at a fraction of
                // graphHeight: zoomStep in landscape or minZoom in portrait. The HbA1c plot starts
                // labelGap dp below the band. Both layouts end headerHeight dp above the bottom,
                // where drawScale places the month labels.
                bandTop = labelMargin * getMetrics().density;
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    //横向き表示時
                    bandBottom = graphHeight * zoomStep;
                }else{
                    //縦向き表示時
                    bandBottom = graphHeight * minZoom;
                }

                plotTop = bandBottom + labelGap * getMetrics().density;
                plotBottom = graphHeight - headerHeight * getMetrics().density;
            } else {
                // weightMode cannot be 1 in this branch, so plotTop is labelMargin dp here.
                plotTop = (weightMode == 1 ? labelGap : labelMargin) * getMetrics().density;
                plotBottom = graphHeight - headerHeight * getMetrics().density;
            }
            plotWidth = plotRight - plotLeft;
            plotHeight = plotBottom - plotTop;
            // bandHeight is recomputed even without the band, from whatever bandTop and bandBottom
            // last held. It is only read when weightMode is 1.
            bandHeight = (bandBottom - bandTop);
            // The label size is reset to 13dp on every layout and cut to 12dp only in landscape
            // with the band, so it follows the current mode.
            labelPaint.setTextSize(13 * getMetrics().density);


            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                //横向き表示時は文字サイズを小さくする
                if(weightMode == 1){
                    labelPaint.setTextSize(12 * getMetrics().density);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * OMRONとの同期を処理します.
     */
    private void startIxdadexSync() {
        try {
            Log.i("GraphHba1cDisp02", "StartIXDADEXSync-----------------");

            // A sync task starts only when a linked entry of category 1 is found. Each call
            // replaces ixdadexSync with a new task, and any exception is swallowed so the setup
            // continues.
            if (IxdadexTable.loadCollaboByCategory(1) != null) {
                ixdadexSync = new DataSyncTask(this, 1);
                ixdadexSync.execute();
            }else{
                Log.i("GraphHba1cDisp02", "[ERR]連携するデバイスがない");
            }
        } catch (Exception e) {
            @SuppressWarnings("unused")
            String str = e.getMessage();
        }
    }

    /**
     * Rounds up to the next half unit by reading the last character of the float's string form as
     * the tenths digit. For example, 62.3 becomes 62.5, 62.7 becomes 63.0, and 62.0 or 62.5 stay
     * as they are. The digit logic assumes exactly one decimal place in that string.
     */
    private float roundUpAxisMax(float fNum) {
        String strNum = String.valueOf(fNum);
        int nDecimalPointPosition = strNum.length() - 1;
        int nDecimalNum = Integer.parseInt(strNum.substring(nDecimalPointPosition));
        if (nDecimalNum >= 1 && nDecimalNum <= 4) {
            strNum = strNum.substring(0, strNum.length() - 1);
            strNum += "5";
        }
        else if (nDecimalNum >= 6 && nDecimalNum <= 9) {
            strNum = strNum.substring(0, strNum.length() - 2);
            int nIntNum = Integer.parseInt(strNum);
            strNum = String.valueOf(nIntNum + 1);
            strNum += ".0";
        }

        return Float.parseFloat(strNum);
    }

    /**
     * Rounds down to the previous half unit the same way: a tenths digit from 0 to 4 becomes 0,
     * and one from 5 to 9 becomes 5. So 62.3 gives 62.0, 62.7 gives 62.5, and 62.5 stays.
     */
    private float roundDownAxisMin(float fNum) {
        String strNum = String.valueOf(fNum);
        int nDecimalPointPosition = strNum.length() - 1;
        int nDecimalNum = Integer.parseInt(strNum.substring(nDecimalPointPosition));
        if (nDecimalNum >= 0 && nDecimalNum <= 4) {
            strNum = strNum.substring(0, strNum.length() - 1);
            strNum += "0";
        }
        else {
            strNum = strNum.substring(0, strNum.length() - 1);
            strNum += "5";
        }

        return Float.parseFloat(strNum);
    }

    /**
     * Derives the weight scale step from one xDivisions-th of the range, truncated to two
     * decimals. A fraction from .01 to .50 becomes .5 and a fraction from .51 to .99 becomes the
     * next whole number. For example, 4.0 / 3 = 1.333 truncates to 1.33, which gives 1.5, and 2.5
     * / 3 = 0.833 truncates to 0.83, which gives 1.0.
     */
    private float computeAxisStep(float fMax, float fMin) {
        float fNum = (fMax - fMin) / xDivisions;
        BigDecimal d1 = new BigDecimal(fNum);
        BigDecimal ds1 = d1.setScale(2, BigDecimal.ROUND_DOWN);
        String strNum = String.valueOf(ds1);
        float fdec = (Float.valueOf(strNum) - Float.valueOf(strNum.substring(0, strNum.indexOf("."))));
        strNum = strNum.substring(0, strNum.indexOf("."));
        // fdec is the fractional part of the truncated quotient. A fraction of exactly 0 matches
        // neither branch, so a whole quotient such as 3 / 3 keeps only its integer part and parses
        // to 1.0.
        if (fdec >= 0.01 & fdec <= 0.50) {
            strNum += ".5";
        }
        else if (fdec >= (float)0.51 & fdec <= (float)0.99) {
            strNum = String.valueOf(Integer.parseInt(strNum) + 1);
            strNum += ".0";
        }

        return Float.parseFloat(strNum);
    }

    /**
     * Y軸ラベルの最大値,最小値,分割数を計算します.
     */
    private void computeAxisRange() {
        // Any exception leaves the previous axis fields in place.
        try {
            float checkMax, checkMin;

            // HbA1cの最大値＆最小値を取得
            float [] pMinmax = new float[2];
            Hba1cRecord pHba1c = new Hba1cRecord();
            pHba1c.calcHba1cMinMax(rangeStart, rangeEnd, pMinmax);
            // Index 0 is read as the maximum and index 1 as the minimum, and a value of zero or
            // below counts as no data.
            checkMax = pMinmax[0];
            checkMin = pMinmax[1];

            // 最大値
            if (checkMax <= (float)0) {
                maxHba1c = 8.0f;
            } else {
                maxHba1c = (float)Math.ceil(checkMax);
            }

            // 最小値
            if (checkMin <= (float)0) {
                minHba1c = 6.0f;
            } else {
                minHba1c = (float)Math.floor(checkMin);
            }

            // 最大値と最小値が同じ値の場合は、最大値+0.5、最小値-0.5
            if (minHba1c == maxHba1c){
                maxHba1c = maxHba1c + 0.5F;
                minHba1c = minHba1c - 0.5F;
            }

            if (maxHba1c > 20) {
                maxHba1c = 20f;
            }

            if (minHba1c > 3) {
                minHba1c = 3f;
            }

            // 縦軸目盛りの幅の値を設定
            if (maxHba1c - minHba1c <= (float)1) {
                axisStep = (float)0.1;
            } else if (maxHba1c - minHba1c <= (float)2) {
                axisStep = (float)0.2;
            } else if (maxHba1c - minHba1c <= (float)5) {
                axisStep = (float)0.5;
            } else {
                axisStep = 1f;
            }

            axisDivisions = (maxHba1c - minHba1c) / axisStep;

        } catch (Exception e) {

        }
    }

    /**
     * スケールの範囲を計算します.
     */
    private void computeScaleRange() {
        try {
            float defaultMax = defaultMaxPercent;
            float defaultMin = defaultMinPercent;

            // Unit type 0 uses the 50.0 to 51.5 defaults with step 0.5. Any other type uses 110 to
            // 113 with step 1.
            if (AppState.getWeightUnitKbn() == 0) {
                defaultMax = defaultMaxPercent;
                defaultMin = defaultMinPercent;
                scaleStep = defaultPercentStep;
            } else {
                defaultMax = defaultMaxMgdl;
                defaultMin = defaultMinMgdl;
                scaleStep = defaultMgdlStep;
            }

            float weightMax;
            float weightMin;

            // 体重の最大・最小値を取得
            WeightRecord wData = new WeightRecord();

            float[] pMinMax = new float[2];
            // Index 0 is read as the maximum and index 1 as the minimum. Positive values go
            // through convertWeightForInput, and non-positive ones fall back to the unit defaults.
            wData.getWeightMaxMin(rangeStart, rangeEnd, pMinMax);

            weightMax = pMinMax[0];
            weightMin = pMinMax[1];
            if (weightMax > (float)0) {
                weightMax = wData.convertWeightForInput(weightMax);
            } else {
                weightMax = defaultMax;
            }

            if (weightMin > (float)0) {
                weightMin = wData.convertWeightForInput(weightMin);
            } else {
                weightMin = defaultMin;
            }

            // Both bounds are snapped to half units, and three small spans are then widened to
            // 1.5. A 0.5 span grows 0.5 at each end, a 1.0 span gains 0.5 at the top, and a zero
            // span loses 0.5 below and gains 1 above. For example, 62.3 to 62.4 snaps to 62.0 to
            // 62.5 and becomes 61.5 to 63.0.
            maxScale = roundUpAxisMax(weightMax);
            minScale = roundDownAxisMin(weightMin);

            // 丸め後の最大値と最小値の差に応じて範囲を広げる
            if ((maxScale - minScale) == (float)0.5) {
                minScale = minScale - 0.5F;
                maxScale = maxScale + 0.5F;
            } else if ((maxScale - minScale) == 1) {
                maxScale = maxScale + 0.5F;
            } else if ((maxScale - minScale) == (float)0) {
                // 最小値-0.5、最大値+1
                minScale = minScale - 0.5F;
                maxScale = maxScale + 1f;
            }

            // maxScale is rebuilt from the step so the band holds exactly three steps. For 61.5 to
            // 63.0 the step is 0.5 and maxScale stays 63.0. A 4.0 span gives step 1.5, which
            // raises maxScale to minScale + 4.5.
            scaleStep = computeAxisStep(maxScale, minScale);
            maxScale = minScale + scaleStep * 3f;        /**< スケールの分割数に合わせたスケールの最大値 */

        } catch (Exception e) {

        }
    }

    /**
     * 戻るボタンが押された時に呼び出されます.
     *
     * @param view 選択されたView
     */
    @Override
    public void BtnBack_Click(View view) {
        // On wide or official-build devices, back in landscape rotates to portrait through
        // Btn_Click_Rotation instead of leaving. Everywhere else it falls through to the base
        // handling.
        if (isWideDevice || isLargeDevice) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Btn_Click_Rotation(view);
            } else {
                super.BtnBack_Click(view);
            }
        } else {
            super.BtnBack_Click(view);
        }
    }

    /**
     * 体重表示切り替えボタンが押された時に呼び出されます.
     *
     * @param view 選択されたView
     */
    public void BtnWeightMode_Click(View view) {
        // The toggle is ignored while busy, which redrawGraph sets when it starts an asynchronous
        // draw.
        if (!busy) {
            try {
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The current mode is re-read from preferences rather than taken from the field.
                // The flipped value is saved with commit, which writes synchronously before the
                // redraw starts.
                weightMode = preferences.getInt("PrefHba1cGraphWeightMode", 0);

                SharedPreferences.Editor editor;
                if (weightMode == 0) {
                    weightMode = 1;
                    weightModeButton.setBackgroundResource(DrawableIds.weightOn);
                } else {
                    weightMode = 0;
                    weightModeButton.setBackgroundResource(DrawableIds.weightOff);
                }
                editor = preferences.edit();
                editor.putInt("PrefHba1cGraphWeightMode", weightMode);
                editor.commit();

                // Animation state and drawState are reset before an asynchronous redraw, so the
                // graph is rebuilt with the band added or removed.
                resetAnimationState();
                drawState = 0;
                redrawGraph(true, true, true);

            } catch (Exception e) {

            } finally {

            }
        }
    }

    /**
     *回転ボタンが押された時に呼び出されます.
     * @param view 選択されたView
     */
    public void Btn_Click_Rotation(View view) {
        try {
            boolean blnVertical;

            // Requests the opposite orientation and sets the button image to match. A
            // configuration reporting neither portrait nor landscape is handled like portrait and
            // goes to landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                rotateButton.setBackgroundResource(DrawableIds.rotateLandscape);
                blnVertical = false;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                rotateButton.setBackgroundResource(DrawableIds.rotatePortrait);
                blnVertical = true;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                rotateButton.setBackgroundResource(DrawableIds.rotateLandscape);
                blnVertical = false;
            }

            // Uses the preferences field assigned in CreateInit, so CreateInit must have run
            // first. CreateInit reads this stored flag to restore the orientation.
            SharedPreferences.Editor editor;
            editor = preferences.edit();
            editor.putBoolean("PrefHbA1cGraphRotVertical", blnVertical);
            editor.commit();

            // Runs the full setup again, which also starts another IXDADEX sync and re-reads all
            // preferences.
            CreateInit();

        } catch (Exception e) {
            @SuppressWarnings("unused")
            String str = e.getMessage();

        } finally {

        }
    }

    /**
     * グラフの初期設定を行います.
     */
    @Override
    protected void CreateInit() {
        //初期設定
        super.CreateInit();
        // Registers this activity as the base class's refresh listener, so refresh calls reach
        // redrawGraph.
        setRefreshListener(this);
        // OMRONと同期
        startIxdadexSync();
        // 取得したビューを保存
        weightModeButton = (Button)findViewById(ViewIds.btnWeightMode);

        // 表示範囲の設定
        this.defaultTotalSpan = 45;
        // The span settings are assigned before updateRangeForExpand(false) and onDataUpdated run,
        // so both see them.
        this.expandedTotalSpan = 30;
        this.defaultStepSize = 30;
        this.expandedStepSize = 20;
        this.rangeLength = 45;
        this.unitType = 2;
        // 初期表示・拡大表示範囲高さを設定
        updateRangeForExpand(false);
        onDataUpdated();

        // プロット時の文字サイズ、色設定
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // アンチエイリアスフラグを立てる
        // The paints are built after super.CreateInit. labelPaint and unitPaint must exist before
        // the header column is measured below, and calculateLayout later changes labelPaint's text
        // size.
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(13 * getMetrics().density);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // アンチエイリアスフラグを立てる
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextSize(13 * getMetrics().density);

        // HbA1c線の色設定
        graphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphPaint.setColor(getResources().getColor(ColorIds.GRAPH_LINE));
        graphPaint.setAntiAlias(true);
        graphPaint.setStrokeWidth(2 * getMetrics().density);

        // 体重線の色設定
        weightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        weightPaint.setColor(getResources().getColor(ColorIds.weightLine));
        weightPaint.setAntiAlias(true);
        weightPaint.setStrokeWidth(1.5f * getMetrics().density);

        // 単位の色設定
        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(Color.BLACK);
        unitPaint.setTextSize(8 * getMetrics().density);

        //回転ボタンのインスタンス取得
        rotateButton = (Button)findViewById(ViewIds.rotateButton);

        //縦軸ラベル領域の幅を確保
        int nTogleWH = (int)labelPaint.measureText("999.9");
        // The header column gets the width of the wider of a 999.9 label at 13dp and the bracketed
        // HbA1c unit at 8dp, plus 10dp. That leaves room for right-aligned labels with their 5dp
        // margin.
        int nTogleHW = (int)unitPaint.measureText("(" + getResources().getString(StringIds.hba1c_unit) + ")");
        // 左右にはみ出て y 軸を書く分を確保しておく
        Paint optimize;
        String strestimate;
        if (nTogleWH > nTogleHW) {
            optimize = labelPaint;
            strestimate = "999.9";
        } else {
            optimize = unitPaint;
            strestimate = "(" + getResources().getString(StringIds.hba1c_unit) + ")";
        }
        float f_toggle = optimize.measureText(strestimate);
        headerImage.setLayoutParams(new LinearLayout.LayoutParams((int)(f_toggle + 10 * getMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT));

        // weightMode is restored from preferences, defaulting to 0 for no weight band, and the
        // toggle image follows it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        //体重表示用トグルボタン　初期設定
        weightMode = preferences.getInt("PrefHba1cGraphWeightMode", 0);

        if (weightMode == 1) {
            weightModeButton.setBackgroundResource(DrawableIds.weightOn);
        } else {
            weightModeButton.setBackgroundResource(DrawableIds.weightOff);
        }

        //保存された向きに合わせて回転ボタンの表示を切り替える
        boolean blnVertical;

        // With no stored choice the screen defaults to portrait.
        blnVertical = preferences.getBoolean("PrefHbA1cGraphRotVertical", true);

        if (!blnVertical) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rotateButton.setBackgroundResource(DrawableIds.rotateLandscape);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rotateButton.setBackgroundResource(DrawableIds.rotatePortrait);
        }

        // The listener from an earlier CreateInit call is removed first.
        if (graphLayoutListener != null) {
            // Btn_Click_Rotation calls CreateInit again, so without this removal each rotation
            // would add another listener.
            graphView.getViewTreeObserver().removeOnGlobalLayoutListener(graphLayoutListener);
        }
        graphLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass and copies graphView's height into graphHeight, which
                // calculateLayout reads for the band and plot bounds.
                graphHeight = graphView.getHeight();
            }
        };
        graphView.getViewTreeObserver().addOnGlobalLayoutListener(graphLayoutListener);

        //タブ設定
        setupTabBar(this, TabConstants.TabType.TAB_GRAPH,
                AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.HbA1cDisp");
        //竪型タイトル設定
        if (isWideDevice || isLargeDevice) {
            // The title text is set only on wide or official-build devices.
            TextView title =  (TextView)findViewById(ViewIds.titleText);
            title.setText(getString(StringIds.GRAPH_LABEL));
        }
    }

    /**
     * 再描画を行います.
     * 
     * @param Async 非同期実行
     * @param isAnimation アニメーション
     * @param isZoomInit 拡大表示
     */
    public void redrawGraph(boolean Async, boolean isAnimation, boolean isZoomInit) {
        try {
            // onLayoutReady runs first, and the canvas is then locked before either branch. Only
            // the synchronous branch and the error path unlock it in this method.
            onLayoutReady();

            // ロック
            surfaceCanvas = surfaceHolder.lockCanvas();

            // グラフの更新
            if (Async) {
                // 非同期で呼び出す場合
                //表示事前処理
                if (!busy) {
                    //初期化処理実施
                    busy = true;
                    // While busy, a second asynchronous request is dropped rather than queued.
                    // busy is set before the DrawTask is created and started.
                    redrawTask = new DrawTask(this, isAnimation, isZoomInit);
                    // 非同期処理実行
                    redrawTask.execute();
                }
            } else {
                // すぐに呼び出す場合
                initBitmaps(false, isZoomInit);
                // The synchronous branch rebuilds the bitmaps and the scale only and does not plot
                // HbA1c or weight data.
                refreshScale();
                // scrollPosition is set from computeSnapPosition, and graphBitmap is then drawn
                // shifted left by it.
                scrollPosition = computeSnapPosition();
                updateScrollBounds();
                surfaceCanvas.drawBitmap(graphBitmap,
                        scrollPosition * (-1), 0, null);
                // アンロック
                surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
                updateRangeLabel();
                //フラグ初期化
                onDataUpdated();
            }

        } catch (Exception e) {
            if (surfaceCanvas != null) {
                // On failure the canvas is released if it was obtained, and onDataUpdated runs as
                // it does after a successful synchronous draw.
                try { surfaceHolder.unlockCanvasAndPost(surfaceCanvas); } catch (Exception ex) {}
            }
            //フラグ初期化
            onDataUpdated();
            Toast.makeText(getBaseContext(), "ReDraw Exception", Toast.LENGTH_LONG).show();
        } finally {

        }
    }

    @Override
    public void refresh(boolean Async, boolean isAnimation, boolean isZoomInit) {
        // Callback from BaseGraphActivity.GraphRefreshListener. It passes all three flags straight
        // to redrawGraph.
        redrawGraph(Async, isAnimation, isZoomInit);
    }

    /**
     * Tabの切り替え設定を行います.
     *
     * @param activity                   アクティビティ
     * @param currentTabType             現在出力されているタブタイプ
     * @param packageName                呼び出すパッケージ名
     * @param nextActivityName           呼び出すアクティビティ名
     */
    public void setupTabBar(Activity activity, TabType currentTabType, String packageName, String nextActivityName) {
        // CreateInit passes this as activity, so both of the first two arguments are the same
        // instance there.
        TabNavigation.setupTabSwitch(this, activity, currentTabType, packageName, nextActivityName);
    }

    /**
     * グラフの作成を行います.
     *
     * @param savedInstanceState インスタンス
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById. The title size is fitted to the display
        // width, and CreateInit then does the rest of the setup.
        setContentView(LayoutIds.GRAPH_LAYOUT);

        // タイトルのフォントサイズを計算・設定
        TextView textview = (TextView)findViewById(ViewIds.titleText);

        textview.setTextSize(AppState.fitTextSize(getText(StringIds.TITLE).toString(), getDisplayWidth(),
                getMetrics()));

        CreateInit();
    }

    //  非同期でグラフ描画を行なうクラス
    public class DrawTask extends RedrawTask {

        public DrawTask(Context context, boolean isAnimation, boolean isZoomInit) {
            super(context, isAnimation, isZoomInit);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Re-enables the rotate button once the background draw has finished.
            rotateButton.setClickable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The rotate button stays disabled for the whole background draw, so a rotation, which
            // reruns CreateInit, cannot start mid-draw.
            rotateButton.setClickable(false);
        }

        @Override
        protected Integer doInBackground(Integer... pParam) {
            // バックグラウンド処理
            Integer bgRet = 0;

            try {
                // drawGraph runs on the background thread with the base field redrawTopLabel. The
                // task returns -1 when cancelled and 0 otherwise, whatever drawGraph returns.
                boolean bRet = drawGraph(redrawTopLabel);

                if (isCancelled())
                    bgRet = -1;

            } catch (Exception e) {
                Toast.makeText(getBaseContext(), "doInBackground Exception", Toast.LENGTH_LONG).show();
            }

            return bgRet;
        }

    }

}
