/*
 * Draws SpO2 and pulse readings for a chosen date range as two series on one graph, inside the
 * calendar-graph screen that CalendarGraphActivity provides. onCreate sets the layout and calls
 * CreateInit, which builds the paints, the saved orientation, the data sync task and the header
 * width, and registers this class as the refresh listener. refresh and redraw then either start
 * DrawGraphTask, which runs drawGraph off the UI thread, or redraw only the scale and post the
 * bitmap. drawGraph recomputes the plot box and both axis scales before it draws anything, because
 * every X/Y conversion reads the plot edges and the min/max/step fields that those steps set.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.IxdadexTable;
import app.db.Spo2Data;
import app.modes.AppVariantChecker;
import app.ixdadex.DataSyncTask;
import device.FeatureFlags;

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
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Screen for the SpO2 and pulse graph. The SpO2 axis on the left and the pulse axis share the same
 * six gridlines, each scaled by its own min, max and step fields.
 */
public class Spo2Graph extends CalendarGraphActivity implements CalendarGraphActivity.GraphRefreshListener , TabConstants {
    /**
     * SpO2 axis defaults run from 94 to 100 in steps of 1, which gives (100 - 94) / 1 = 6 grid
     * intervals.
     */
    final private int defaultMaxSpo2 = 100;
    final private int defaultMinSpo2 = 94;
    final private int defaultStepSpo2 = 1;
    /**
     * Only the initializer assigns maxSpo2, so the SpO2 scale always tops out at 100.
     * computeGridStep lowers minSpo2 and widens stepSpo2 from that ceiling.
     */
    private int maxSpo2 = defaultMaxSpo2;    //最大値値
    private int minSpo2 = defaultMinSpo2;    //最小値
    private int stepSpo2 = defaultStepSpo2;    // 目盛間隔
    /**
     * Nothing in this class assigns gridCountSpo2 again, so it stays 6. The gridline loop in
     * drawGraph and the step formula in computeGridStep both depend on that.
     */
    private int gridCountSpo2 = (defaultMaxSpo2 - defaultMinSpo2) / defaultStepSpo2;    //縦横目盛り線数
    
    /**
     * Pulse axis defaults run from 50 to 170 in steps of 20, which also gives (170 - 50) / 20 = 6
     * intervals. computeScaleRange falls back to these values when there is no pulse data.
     */
    private final int defaultMaxPulse = 170;
    private final int defaultMinPulse = 50;
    private final int defaultStepPulse = 20;
    private int maxPulse = defaultMaxPulse;    //最大値値
    private int minPulse = defaultMinPulse;    //最小値
    private int stepPulse = defaultStepPulse;    // 目盛間隔
    /**
     * Every branch of computeScaleRange leaves gridCountPulse at 6. That lets one loop index in
     * drawGraph label both axes on the same gridline.
     */
    private int gridCountPulse = (defaultMaxPulse - defaultMinPulse) / defaultStepPulse;    //縦横目盛り線数
    
    private Paint gridPaint5;
    private Paint valueTextPaint;    // 値テキスト表示用
    private Paint scaleTextPaint;    // 目盛テキスト表示用
    private Paint unitTextPaint;    // 単位テキスト表示用
    private Paint linePaint;    // データ線描画用
    /**
     * DrawGraphTask disables this button while it draws and enables it again afterwards, so no
     * rotation can rebuild the screen mid-draw.
     */
    private Button rotateButton;    // 画面回転ボタン
    
    /**
     * Holds the sync task that startIxdadexSync creates and starts. It stays null when no linked
     * record is found.
     */
    private DataSyncTask ixdadexSync;
    /**
     * Kept so that CreateInit can remove the previous listener before adding a new one. CreateInit
     * runs again on every rotation.
     */
    private ViewTreeObserver.OnGlobalLayoutListener graphLayoutListener;

    private Paint gridPaint2;
    private Paint valueTextPaint2;    // 値テキスト表示用
    /**
     * Pulse-colored text for the right-hand scale numbers. In landscape CreateInit shrinks it from
     * 13 dp to 11 dp.
     */
    private Paint rightScaleTextPaint;    // 目盛テキスト表示用
    private Paint unitTextPaint2;    // 単位テキスト表示用
    /**
     * Pulse-colored paint for the pulse points, the pulse lines and the pulse legend square.
     * drawGraph resets its stroke width on each draw.
     */
    private Paint secondLinePaint;    // データ線描画用

    // 日付と時刻をX座標に変換
    private float timeToX(Date rangeBeginDate, Date targetDate, int timeHour, int timeMinute){
    	
        try{
            // Whole days from rangeBeginDate to targetDate pick the day column. An exception from
            // the date helper or the arithmetic makes the method return x = 0.
            int differenceTime = AppState.daysBetweenDates(targetDate,rangeBeginDate);
            // Each day gets plotWidth / periodCount pixels, split further by hour and minute.
            // For example, 700 px over 7 days gives 100 px per day, so day 2 at 12:30 falls at
            // plotLeft + 200 + 50 + about 2.1.
            return plotLeft + (plotWidth / periodCount) * differenceTime
                     + ((plotWidth / periodCount) / 24) * (timeHour)
                     + ((plotWidth / periodCount) / 1440) * (timeMinute);
        }catch(Exception e){
            // Returns the left edge of the bitmap, not plotLeft, so a failed conversion plots at
            // the far left.
            return 0;
        }
    }
    
    //===============================================================================
    //  パルスをピクセル（座標位置）に変換
    //===============================================================================
    private float pulseToY(float pulseValue){
        // Maps a pulse value linearly into the plot box. The scale must already have been set by
        // computeScaleRange.
        try{
            // Clamps to the plot border like spo2ToY. A pulse at or below minPulse sits on
            // plotBottom, and one at or above maxPulse sits on plotTop.
            if(pulseValue <=minPulse){
            	return plotBottom;
            }else if(pulseValue >= maxPulse){
            	return plotTop;
            }
            else{
                // Pixels per pulse unit. For example, with 50..170 and a 600 px plot height, the
                // pitch is 5 px, so a pulse of 80 lands 150 px above plotBottom.
                float pixelPitchPulse =  plotHeight/ ((float)(maxPulse - minPulse));
            return plotBottom - ((pulseValue - minPulse) * pixelPitchPulse);
            }
        }catch(Exception e){
            return 0;
        }
    }
    // Text that is not a number is read as NaN.
    private float parseOrNaN(String value){
        // Lets the SpO2 loops test a reading with one comparison instead of wrapping each parse in
        // a try block.
        try{
            return Float.parseFloat(value);
        }catch(NumberFormatException e){
            // A NaN result fails every >= test, so callers that check !(value >= 0) skip the
            // record.
            return Float.NaN;
        }
    }
//  SpO2をピクセル（座標位置）に変換
    private float spo2ToY(float spo2Value){
        try{
            // Values at or below minSpo2 are pinned to the bottom edge (plotBottom), and values at
            // or above maxSpo2 to the top edge (plotTop), so out-of-range readings land on the
            // border instead of outside the plot.
            if(spo2Value <= minSpo2){
            	return plotBottom;
            }else if(spo2Value >= maxSpo2){
            	return plotTop;
            }
            else{
                // 目盛上限－下限の幅を全桁数で割る
                float pixelPitchSpo2 = (plotHeight /((float)(maxSpo2 - minSpo2)));
                // For example, with 94..100 and a 600 px plot height, one percent is 100 px, so a
                // reading of 97 is drawn 300 px above plotBottom.
                return plotBottom - ((spo2Value - minSpo2) * pixelPitchSpo2);
            }
        }catch(Exception e){
            return 0;
        }
    }
    
    //===============================================================================
    //  グラフの線を描画
    //===============================================================================
    private boolean drawGraph(boolean animate) {
        // Pauses the drawing thread for 400 ms before any work starts. An interrupt only ends the
        // pause early.
        try {
            Thread.sleep(400);
        }catch (InterruptedException e){}
    	
        List<Double> xList = new ArrayList<Double>();
        List<Double> yList = new ArrayList<Double>();
        try {
            // The order matters. updateBounds fixes the plot edges that drawScale and every X/Y
            // conversion read, and computeGridStep and computeScaleRange must set the axis fields
            // before the gridline labels are written.
            updateBounds();
            drawScale();
            headerCanvas.drawColor(getResources().getColor(ColorIds.colorBackground));
            
            computeGridStep();
            computeScaleRange();

            // データ取得
            
            Spo2Data graphData = new Spo2Data();
            ArrayList<Spo2Data> graphSpo2Data = new ArrayList<Spo2Data>();
            // java.util.Date getters give the year minus 1900 and a month counted from 0, so they
            // are converted to calendar year, month and day for the query. The final true is
            // passed through to the filter.
            graphData.loadDateRangeFiltered(graphSpo2Data,rangeStart.getYear() + 1900, rangeStart.getMonth() + 1, rangeStart.getDate(),
                        rangeEnd.getYear() + 1900, rangeEnd.getMonth() + 1, rangeEnd.getDate(), true);
            
            DashedLine dashedLine = new DashedLine(new float[]{2, 2});
            // 縦軸のガイドマークを描く。（左目盛）

            headerCanvas.drawColor(getResources().getColor(ColorIds.colorBackground));

            // 左右目盛の描画ループ
            for (int leftScaleLoop = 0; leftScaleLoop <= gridCountSpo2; leftScaleLoop++) {
                //目盛線描画
                Point startPoint = new Point();
                // Gridlines start at plotTop (the top edge set in updateBounds) and step down
                // by plotHeight / gridCountSpo2, so index 0 is the top line and gridCountSpo2
                // is the bottom line.
                startPoint.set((int)(plotLeft + gridPaint.getStrokeWidth()), (int)(plotTop + (plotHeight / ((float)gridCountSpo2) * leftScaleLoop)));

                // Start and stop points are inset by the grid stroke width so that the dashes do
                // not overwrite the border rectangle.
                Point stopPoint = new Point();
                stopPoint.set((int)(plotRight - gridPaint.getStrokeWidth()), (int)(plotTop + (plotHeight / ((float)gridCountSpo2) * leftScaleLoop)));

                // Only interior lines are dashed. Index 0 and gridCountSpo2 coincide with the top
                // and bottom of the border rectangle that drawScale draws with gridPaint.
                if ((leftScaleLoop != 0) && (leftScaleLoop != gridCountSpo2)) {
                    //目盛線描画
                    dashedLine.drawDashedLine(graphCanvas, thinGridPaint, startPoint, stopPoint);
                }
                
             
                // The label counts down from the top. With 94..100 and step 1, index 0 gives 100
                // and index 6 gives 94.
                String scaleSpo2String = String.valueOf(((gridCountSpo2 - leftScaleLoop) * stepSpo2) + minSpo2);
                // Right-aligned in the header image with a 5 dp inset, and raised a quarter of the
                // text size so that it sits just above the gridline.
                headerCanvas.drawText(scaleSpo2String, ((headerImage.getWidth() - scaleTextPaint.measureText(scaleSpo2String)) - (5 * getMetrics().density) ), ((float)startPoint.y) - (scaleTextPaint.getTextSize() / 4), scaleTextPaint);
                
                
                // Uses the same loop index against the pulse scale. With the defaults, index 0
                // gives 170 and index 6 gives 50, which is correct because both scales have six
                // intervals.
                String scalePulseString = String.valueOf(((gridCountPulse - leftScaleLoop) * stepPulse) + minPulse);
                // Drawn one text height below the SpO2 label and in the pulse color, so each
                // gridline carries a black SpO2 value over a colored pulse value.
                headerCanvas.drawText(scalePulseString, ((headerImage.getWidth() - rightScaleTextPaint.measureText(scalePulseString)) - (5 * getMetrics().density) ), (((float)startPoint.y)  - (scaleTextPaint.getTextSize() / 4)) + scaleTextPaint.getTextSize(), rightScaleTextPaint);
                
                
              //目盛値単位描画
                if (leftScaleLoop == 0 ) {
                    // In portrait both unit labels stack right-aligned under the top pair of scale
                    // numbers. In landscape they are left-aligned 5 dp from the header edge.
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    	 String scaleUnit = "(" + getResources().getString(StringIds.unitSpo2Label) + ")";
                        headerCanvas.drawText(scaleUnit, ((headerImage.getWidth() - unitTextPaint.measureText(scaleUnit)) - (5 * getMetrics().density)), ( ((float) (startPoint.y) - (scaleTextPaint.getTextSize() / 4)) + rightScaleTextPaint.getTextSize() ) + scaleTextPaint.getTextSize(), unitTextPaint);
                        
                        String scaleUnit2 = "(" + getResources().getString(StringIds.unitPulseLabel) + ")";
                        headerCanvas.drawText(scaleUnit2, ((headerImage.getWidth() - unitTextPaint2.measureText(scaleUnit2)) - (5 * getMetrics().density)), ( (((float) (startPoint.y) - (scaleTextPaint.getTextSize() / 4)) + rightScaleTextPaint.getTextSize() ) + scaleTextPaint.getTextSize() ) + rightScaleTextPaint.getTextSize(), unitTextPaint2);
                    } else {
                    	String scaleUnit = "(" + getResources().getString(StringIds.unitSpo2Label) + ")";
                        headerCanvas.drawText(scaleUnit, (5 * getMetrics().density), ((float) (startPoint.y) + rightScaleTextPaint.getTextSize()) + scaleTextPaint.getTextSize(), unitTextPaint);
              
                        String scaleUnit2 = "(" + getResources().getString(StringIds.unitPulseLabel) + ")";
                        headerCanvas.drawText(scaleUnit2, 5 * getMetrics().density, (((float)startPoint.y)+ rightScaleTextPaint.getTextSize()) + scaleTextPaint.getTextSize() + rightScaleTextPaint.getTextSize(), unitTextPaint2);
                        
                    }
                }
            }

            
            // 「SpO2」「脈拍」の凡例を描画
            // 右端から四角と文字に分けて描画
            float legendUpperLimit = (plotTop - (axisTextPaint.getTextSize() / 1.5F));    // 四角の上辺
            // The legend is laid out from plotRight leftward. At density 2, the square is 30 by 4
            // px and the gap is 6 px.
            float squareWidth = 15 * getMetrics().density;        // 四角の横幅
            float squareHeight = 2 * getMetrics().density;        // 四角の高さ
            float textSpace = 3 * getMetrics().density;            // 文字の余白
            float left = plotRight;     // 凡例右端の位置
           
         // 「脈拍」
            String pulseString = getString(StringIds.legendPulse);
            float pulseWidth = smallTextPaint.measureText(pulseString);
            // Left edge of the pulse square. For example, with a 40 px label, plotRight - (40 + 6
            // + 30) = plotRight - 76.
            float pulseResultLeftPoint = left - (pulseWidth + textSpace + squareWidth);
            RectF pulseResultRectF = new RectF(pulseResultLeftPoint, legendUpperLimit, pulseResultLeftPoint + squareWidth, legendUpperLimit + squareHeight);
            graphCanvas.drawRect(pulseResultRectF, secondLinePaint);
            // The label is right-aligned on plotRight and sits just above plotTop, so the legend
            // occupies the margin that labelMargin reserves.
            graphCanvas.drawText(pulseString, left - pulseWidth, plotTop - (smallTextPaint.getTextSize() * 0.3F), smallTextPaint);
            
            // SpO2
            float spO2Left = pulseResultLeftPoint - (4 * textSpace);
            String spO2String = getString(StringIds.legendSpo2);
            float spO2Width = smallTextPaint.measureText(spO2String);
            float spO2Point = spO2Left - (spO2Width + textSpace + squareWidth);
            RectF spO2RectF = new RectF(spO2Point, legendUpperLimit, spO2Point + squareWidth, legendUpperLimit + squareHeight);
            graphCanvas.drawRect(spO2RectF, linePaint);
            graphCanvas.drawText(spO2String, spO2Left - spO2Width, plotTop - (smallTextPaint.getTextSize() * 0.3F), smallTextPaint);
            
            
            // データの点と線を描画
            float pointSize;
        // Wide cells get thinner lines and smaller points, 1.5 dp and 2.5 dp, than narrow cells,
        // which get 2 dp and 4 dp. Both series always use the same sizes.
        if (isCellAboveBaseSize()) {    // セル幅が基本以上の場合
                linePaint.setStrokeWidth(1.5f * getMetrics().density);    // 線の太さ
                pointSize = 2.5f * getMetrics().density;    // ポイントの円のサイズ
                secondLinePaint.setStrokeWidth(1.5f * getMetrics().density);    // 線の太さ
            } else {
                linePaint.setStrokeWidth(2.0f * getMetrics().density);    // 線の太さ
                pointSize = 4.0f * getMetrics().density;    // ポイントの円のサイズ
                secondLinePaint.setStrokeWidth(2.0f * getMetrics().density);    // 線の太さ
            }
				// -1 marks that no point has been plotted yet, so the first point gets a circle
				// but no connecting line.
				float baseXSpo2 = -1;
				float baseYSpo2 = -1;
				for (int graphLoop = 0; graphLoop < graphSpo2Data.size();
						graphLoop++) {
					// !(x >= 0) also skips NaN. A SpO2 string that is not a number is read as NaN
					// here, so only that record is skipped.
					if(!(parseOrNaN(graphSpo2Data.get(graphLoop).getSpo2()) >= 0)){
						continue;
					}
					// Each reading's X comes from its date plus hour and minute, so several
					// readings on one day spread across that day's column.
					float targetX = timeToX(rangeStart, graphSpo2Data.get(graphLoop).getDate(),
							graphSpo2Data.get(graphLoop).getHour(), graphSpo2Data.get(graphLoop).getMinute());
					
					float targetY = spo2ToY((Float.parseFloat(graphSpo2Data.get(graphLoop).getSpo2())));
					
					
					// 描点
                    Float spo2Value = Float.parseFloat(graphSpo2Data.get(graphLoop).getSpo2());
					// Points are drawn in list order. A skipped record does not break the line, so
					// the next valid point joins the last plotted one.
					graphCanvas.drawCircle(targetX, targetY, pointSize, linePaint);
					// 描線
					if ((baseXSpo2 != -1) && (baseYSpo2 != -1)) {
						graphCanvas.drawLine(baseXSpo2, baseYSpo2, targetX, targetY, linePaint);
					}
					xList.add((double)targetX);
					yList.add((double)targetY);
					// Stores this point as the start of the next segment.
					baseXSpo2 = targetX;
					baseYSpo2 = targetY;
				
				}

				// The pulse series keeps its own previous point, so its line is independent of the
				// SpO2 line.
				float basePulseX = -1;
				float basePulseY = -1;
				//描点・線
                for (int graphLoop = 0; graphLoop < graphSpo2Data.size(); graphLoop++) {
					// A pulse text that is not a number throws NumberFormatException from
					// parseFloat. The outer catch then moves on to the next record.
					float targetX, targetY;
					try{
						// Pulse points are filtered by the pulse value. Here a bad
						// number skips only this record.
						if(!(Float.parseFloat(graphSpo2Data.get(graphLoop).getPulse()) >= 0)){
							continue;
						}
						targetX = timeToX(rangeStart, graphSpo2Data.get(graphLoop).getDate(),
                                graphSpo2Data.get(graphLoop).getHour(), graphSpo2Data.get(graphLoop).getMinute());
						
						 // 脈拍の点と線
						targetY = pulseToY(Float.parseFloat(graphSpo2Data.get(graphLoop).getPulse()));
                        
                            
						    //描点
						    Float pulseValue = Float.parseFloat(graphSpo2Data.get(graphLoop).getPulse());
							
							// Pulse points and lines use secondLinePaint with the stroke width
							// chosen above.
							graphCanvas.drawCircle(targetX, targetY, pointSize, secondLinePaint);
							// 描線
							if ((basePulseX != -1) && (basePulseY != -1)) {
								graphCanvas.drawLine(basePulseX, basePulseY, targetX, targetY, secondLinePaint);
							}
                            try{
                                xList.add((double)targetX);
						    yList.add((double)targetY);
                            }catch(NumberFormatException e){}
                            // Updated only after the point is drawn, so the next segment starts
                            // from the last valid pulse reading.
                            basePulseX = targetX;
                            basePulseY = targetY;
							
					}catch(NumberFormatException e){
						continue;
					}
					
				}
				
                // セル幅が二倍以下の場合、線と一緒に値表示
            if (isCellBelowDoubleSize()) {
                // SPO2

					for (int graphLoop = 0; graphLoop < graphSpo2Data.size(); graphLoop++) {
						// Value labels for SpO2 are drawn only when cells are narrow enough that
						// isCellBelowDoubleSize holds. They use the same NaN skip as the point
						// loop.
						if(!(parseOrNaN(graphSpo2Data.get(graphLoop).getSpo2()) >= 0)){
							continue;
						}
						float targetX = timeToX(rangeStart, graphSpo2Data.get(graphLoop).getDate(),
                                graphSpo2Data.get(graphLoop).getHour(), graphSpo2Data.get(graphLoop).getMinute());
						float targetY = spo2ToY((Float.parseFloat(graphSpo2Data.get(graphLoop).getSpo2())));
						// Formats the reading with one decimal, so 97 shows as 97.0.
						String graphString = String.format("%.1f", Double.parseDouble(graphSpo2Data.get(graphLoop).getSpo2()));
						// If the label plus a 4 dp gap would reach plotRight, the text is placed 6
						// dp to the left of the point. Otherwise it goes 6 dp to the right. In
						// both cases it is lowered by pointSize.
						if ((valueTextPaint.measureText(graphString) + targetX + (getMetrics().density * 4)) >= plotRight) {
							graphCanvas.drawText(graphString,
                                    targetX - (getMetrics().density * 6) - valueTextPaint.measureText(graphString),
                                    targetY + pointSize, valueTextPaint);
						} else {
							graphCanvas.drawText(graphString,
                                    targetX + (getMetrics().density * 6),
                                    targetY + pointSize, valueTextPaint);
						}
					}

				// Pulse value labels use the same placement rule as the SpO2 labels, with the Y
				// taken from the pulse scale.
				for (int graphLoop2 = 0;graphLoop2 < graphSpo2Data.size(); graphLoop2++) {
					try{
						// As in the point loop, pulse labels are filtered by the pulse value
						// itself.
						if(!(Float.parseFloat(graphSpo2Data.get(graphLoop2).getPulse()) >= 0)){
							continue;
						}
						float targetX = timeToX(rangeStart, graphSpo2Data.get(graphLoop2).getDate(),
                            graphSpo2Data.get(graphLoop2).getHour(), graphSpo2Data.get(graphLoop2).getMinute());
						float targetY = pulseToY(
								Float.parseFloat(graphSpo2Data.get(graphLoop2).getPulse()));
					
						// A parse failure here skips the record. Any other exception stops all
						// label drawing and makes drawGraph return false.
						try{
							String graphString2 = String.format("%.1f", Double.parseDouble(graphSpo2Data.get(graphLoop2).getPulse()));
							if ((valueTextPaint.measureText(graphString2) + targetX + (getMetrics().density * 4)) >= plotRight) {
								graphCanvas.drawText(graphString2,
                                        targetX - (getMetrics().density * 6) - valueTextPaint.measureText(graphString2),
                                        targetY + pointSize, valueTextPaint);
							} else {
								graphCanvas.drawText(graphString2,
                                        targetX + (getMetrics().density * 6),
                                        targetY + pointSize, valueTextPaint);
							}
						}catch(NumberFormatException e){continue;}catch (Exception e) {
                            // エラー処理
                            return false;
                        }
						
			
					}catch(NumberFormatException e){continue;}
					
				}
				
             }
            
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー
            return false;
        }
    }

    /**
     * Paints the graph background, the plot border, the vertical day lines and the staggered date
     * labels. Any failure shows a toast instead of propagating.
     */
    private void drawScale() {
        try {
            Calendar cal = Calendar.getInstance();
            // Clears the whole graph bitmap first, so drawGraph must call this before it plots any
            // data.
            graphCanvas.drawColor(getResources().getColor(ColorIds.colorBackground));
            graphCanvas.drawRect(plotLeft, plotTop, plotRight,
                        plotBottom, gridPaint);
            int verticalLine;
            // Loops over periodCount + 1 boundaries, from the left border to the right border.
            for (verticalLine = 0; verticalLine <= periodCount; verticalLine++) {
                float verticalLineX = plotLeft + (cellWidth * verticalLine);
                // Narrow cells get faint boundary lines plus a thin line through each cell's
                // centre. Wider cells get only thin boundary lines. In both cases the two outer
                // boundaries are skipped because the border rectangle already covers them.
                if (isCellBelowDoubleSize()) {    // セル幅が二倍以下の場合
                    if (verticalLine != 0) {
                        if (verticalLine != periodCount) {
                            graphCanvas.drawLine(verticalLineX, plotTop, verticalLineX, plotBottom, faintGridPaint);
                        }
                        // セルの中央
                        graphCanvas.drawLine(verticalLineX - (cellWidth / 2), plotTop, verticalLineX - (cellWidth / 2), plotBottom, thinGridPaint);
                    }
                } else {
                    if ((verticalLine != 0) && (verticalLine != periodCount)) {
                        graphCanvas.drawLine(verticalLineX, plotTop, verticalLineX, plotBottom, thinGridPaint);
                    }
                }
            }

            // Toggles for each labelled cell so that successive labels alternate between 12 dp and
            // 24 dp below plotBottom.
            boolean isDisplaceScale = false;
            for(verticalLine = 0; verticalLine < periodCount; verticalLine++){
            	// Rebuilt from rangeStart on each pass, so cell n shows rangeStart plus n days.
            	cal.setTime(rangeStart);
                cal.add(Calendar.DATE, verticalLine);
                Date cellDate = cal.getTime();
                
                String stringMonthDay = AppState.formatMonthDay(cellDate.getMonth() + 1, cellDate.getDate());
               
                // Centres the label in its cell. plotWidth / (periodCount * 2) is half a cell, and
                // half the text width is subtracted.
                float cellCenterX = plotLeft + (cellWidth * verticalLine) + (plotWidth / (periodCount * 2)) - (smallTextPaint.measureText(stringMonthDay) / 2);
                
             // セル幅が基本以上の場合
                if (isCellAboveBaseSize()) {
                    // When cells are wide, only odd-index cells are labelled. For example, with 7
                    // cells, cells 1, 3 and 5 get labels at 12, 24 and 12 dp.
                    if ((verticalLine % 2) == 1) {
                        float timeScaleTop;
                        if (!isDisplaceScale) {
                            timeScaleTop = plotBottom + ((int) (getMetrics().density * 12));    // 上
                            isDisplaceScale = true;
                        } else {
                            timeScaleTop = plotBottom + ((int) (getMetrics().density * 24));    // 下
                            isDisplaceScale = false;
                        }
                        // If the last cell is labelled, its text moves 10 dp left. With 6 cells,
                        // cell 5 is the last one and is shifted.
                        if ((verticalLine + 1) == periodCount) {
                            cellCenterX = cellCenterX - (getMetrics().density * 10);
                        }
                        graphCanvas.drawText(stringMonthDay, cellCenterX, timeScaleTop, smallTextPaint);
                    }
                } else {
                    // Otherwise every cell is labelled. Even cells go 24 dp below plotBottom and
                    // odd cells 12 dp, so neighbouring dates do not overlap.
                    if ((verticalLine % 2) == 0) {
                        graphCanvas.drawText(stringMonthDay, cellCenterX, plotBottom + ((int) (getMetrics().density * 24)), smallTextPaint);
                    } else {
                        graphCanvas.drawText(stringMonthDay, cellCenterX, plotBottom + ((int) (getMetrics().density * 12)), smallTextPaint);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recomputes the plot box and repaints only the scale, without data. The non-updating path of
     * redraw uses this.
     */
    private void refreshScale() {
        try {
        	
            updateBounds();
            drawScale();
        } catch (OutOfMemoryError e) {
            Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plot box: left edge plotLeft, right edge plotRight, top plotTop, bottom plotBottom.
     * plotWidth is its width and plotHeight its height. Any exception leaves the earlier
     * values in place.
     */
    private void updateBounds() {
        try {
            // The same padding is used on the left and the right, because plotRight is graphWidth
            // minus plotLeft.
            plotLeft = basePadding * getMetrics().density;
            plotRight = graphWidth - plotLeft;    //画面右下位置
            plotTop = labelMargin * getMetrics().density;    //画面左上位置　Y座標
            // graphHeight comes from the layout listener in CreateInit. The bottom headerHeight dp
            // are left free for the date labels.
            plotBottom = graphHeight - (headerHeight * getMetrics().density);    //画面右下の位置
            plotWidth = plotRight - plotLeft;    //画面幅
            plotHeight = plotBottom - plotTop;
        } catch (Exception e) {
        }
    }

    /**
     * ＯＭＲＯＮとのデータ同期
     */
    private void startIxdadexSync() {
        // Builds and starts the sync task only when IxdadexTable finds a linked record for
        // category 6. Otherwise it logs and draws nothing.
        try{
        	Log.i("TempGraph","StartIXDADEXSync-----------------");
            // OMRON連携情報ロード
            if (IxdadexTable.loadCollaboByCategory(6) != null) {
                // ＯＭＲＯＮデータ同期タスク生成・実行
                ixdadexSync = new DataSyncTask(this,6);	//OMRONデータ同期開始
                ixdadexSync.execute();

            } else {
            	Log.i("TempGraph","[ERR]連携するデバイスがない");
            }
        } catch (Exception e) {
            e.getMessage();
            // Failures are logged, and the screen carries on without syncing.
            Log.e("Spo2Graph", "StartIXDADEXSync failed", e);
        }
    }

    /**
     * 表示範囲の脈拍の範囲と中央値を求め、目盛の最大/最小値とその間隔を決める。
     */
    private void computeScaleRange(){
    	// queryPulseRange fills queryRange with the largest pulse at index 0 and the smallest at
    	// index 1, and returns a count.
    	float pulseMax = 0, pulseMin = 0, pulseMid = 0;
        Spo2Data dataPulseRange = new Spo2Data();
        int[] queryRange = new int[2];
    	int dataNumber = dataPulseRange.queryPulseRange(rangeStart, rangeEnd,queryRange);
    	pulseMax=queryRange[0];
    	pulseMin=queryRange[1];
         	
    	// With no readings, or a single reading whose range is 0..0, the pulse axis returns to
    	// 50..170 in steps of 20.
    	if(dataNumber==0 ||(dataNumber==1 && pulseMin==0.0f && pulseMax==0.0f)){
    		//1件もデータがない場合の位置取調整
            maxPulse = defaultMaxPulse;
            minPulse = defaultMinPulse;
            stepPulse = defaultStepPulse;
            gridCountPulse = (defaultMaxPulse - defaultMinPulse) / defaultStepPulse;    //縦横目盛り線数
    	}else{
    	
    	
    	pulseMid = (pulseMax + pulseMin) / 2;
    	float num;
        // Because the range comes from ints, pulseMid is whole or half. This branch is taken when
        // the range lies within three of the rounded-up mid. It centres a
        // one-unit scale on the rounded-up mid: 68 and 72 give a scale from 67 to 73.
        if (Math.ceil((double)pulseMid) - pulseMin <= 3 && pulseMax - Math.ceil((double)pulseMid) <= 3) {
            // 平均を採用、1単位
        	pulseMid = (float) Math.ceil((double)pulseMid);
            // Example: readings from 68 to 72 give a mid of 70, so min = ceil(70 - 3) = 67, max =
            // 73 and step = 1.
            num = 1.0f;
        } else if ((pulseMid - pulseMin <= 3) && (pulseMax - pulseMid <= 3)) {
        	// 平均を採用、1単位
            num = 1.0f;
        } else if ((Math.ceil((double)pulseMid) - pulseMin <= 6 && pulseMax - Math.ceil((double)pulseMid) <= 6)
                    || (pulseMid - pulseMin <= 6 && pulseMax - pulseMid <= 6)) {
            // 平均を採用、2単位
            num = 2.0f;
        } else {
            // 平均の小数点以下を丸める
            double calc10 = (double) pulseMid / 10;
            // Rounds the mid to the nearest 5 by looking at its tens fraction. For example, 82
            // becomes 80, 85 stays 85 and 88 becomes 90.
            if (calc10 - Math.floor(calc10) < 0.25) {
                pulseMid = (float) (Math.floor(calc10) * 10);
            } else if ((calc10 - Math.floor(calc10) >= 0.25) && (calc10 - Math.floor(calc10) < 0.75)) {
            	pulseMid = (float) (Math.floor(calc10) * 10 + 5);
            } else if (calc10 - Math.floor(calc10) >= 0.75) {
            	pulseMid = (float) (Math.floor(calc10) * 10 + 10);
            }

            // For example, 50 to 120 gives a mid of 85. num = 5 gives 70, which is above 50, and
            // num = 10 gives 55, also above 50. num = 15 gives 40 and 130, which cover the range,
            // so the axis runs from 40 to 130 in steps of 15.
            num = 0.0f;
            // Widens num in steps of 5 while the band of three steps either side of mid does not
            // yet reach down to pulseMin or up to pulseMax.
            while (pulseMid - (num * 3) > pulseMin || pulseMid + (num * 3) < pulseMax) {
                num = num + 5.0f;
            }
        }
        // The axis spans three steps below the mid and three above. The ceiling keeps half-unit
        // mids on whole values.
        minPulse = (int) Math.ceil(pulseMid - (3 * num));
        // Negative floors are raised to 0. The top is still six steps above, so the step and
        // gridCountPulse stay as computed.
        if (minPulse <= 0)
            minPulse = 0;
        // Since num is 1, 2 or a multiple of 5, 6 * num is whole, so (maxPulse - minPulse) /
        // stepPulse is always exactly 6.
        maxPulse = (int) Math.ceil(minPulse + (6 * num));
        stepPulse = (int) Math.ceil(num);
        gridCountPulse = (maxPulse - minPulse) / stepPulse;
    }
    	
    }
    
    /*SPO2用の目盛縮尺計算*/
    private void computeGridStep(){
    	// Candidate SpO2 steps, tried from finest to coarsest.
    	int[] stepPattern = {1,2,5,10};
    	Spo2Data dataSpo2Range = new Spo2Data();
        int[] queryRange = new int[2];
    	// When no SpO2 readings are found in the range, the method returns at once and leaves the
    	// previous minSpo2 and stepSpo2 unchanged.
    	if(dataSpo2Range.querySpo2Range(rangeStart, rangeEnd,queryRange) == 0){
    		return;
    	}
    	// Tries steps 1, 2, 5 and 10 and keeps the first whose six-step span below maxSpo2 reaches
    	// the lowest reading. For example, a lowest reading of 90 fails step 1 (floor 94) and
    	// takes step 2, giving 88 to 100. If the lowest reading is below 40, no step fits and the
    	// previous scale stays.
    	for (int stepLoop = 0; stepLoop <4; stepLoop++){
    		int step = stepPattern[stepLoop];
    		int lowerLimit = maxSpo2 - (step * 6);
    		int spo2Min = queryRange[1];
    		if(spo2Min >= lowerLimit){
    			minSpo2 = lowerLimit;
    			// Because gridCountSpo2 is 6, this step works out to step * 6 / 6, so stepSpo2
    			// equals the chosen step.
    			stepSpo2 = (maxSpo2 - minSpo2) / (gridCountSpo2);
    			break;
    		}
    	}
    }

    //===============================================================================
    // 終了ボタン処理
    //===============================================================================
    @Override
    public void BtnBack_Click(View view){
        // In a demo or official build, pressing back in landscape rotates the screen to portrait
        // instead of leaving. Everywhere else the base class handles back.
        boolean featureEnabled = FeatureFlags.isEnabled();
        boolean officialBuild = AppVariantChecker.isOfficialBuild();
        if((featureEnabled || officialBuild) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Btn_Click_Rotation(view);
        } else{
            super.BtnBack_Click(view);
        }
    }
    //===============================================================================
    // スクリーンの向きを変更する
    //===============================================================================
    @SuppressLint("SourceLockedOrientationActivity")
	public void Btn_Click_Rotation(View view){
        // Toggles between portrait and landscape, saves the choice, then rebuilds the screen. It
        // needs the preferences field, which CreateInit sets.
        try {
            boolean isRotVertical = false;

            // Only a portrait screen turns into landscape lock. Landscape turns into portrait, and
            // undefined or any other value falls back to landscape.
            switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // 縦→横固定
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isRotVertical= false;
                rotateButton.setBackgroundResource(DrawableIds.iconLandscape);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // 横→縦固定
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isRotVertical = true;
                rotateButton.setBackgroundResource(DrawableIds.iconPortrait);
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                // 横固定
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isRotVertical=false;
                rotateButton.setBackgroundResource(DrawableIds.iconLandscape);
                break;
            default:
                // 横固定
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isRotVertical = false;
                rotateButton.setBackgroundResource(DrawableIds.iconLandscape);
                break;
            }
            // スクリーンの向きを設定を保存
            SharedPreferences.Editor editor = preferences.edit();
            // True means portrait. commit() writes the value before CreateInit reads it back to
            // choose the orientation.
            editor.putBoolean("PrefSpo2GraphRotVertical", isRotVertical);
            editor.commit();

            // 画面を再構成
            System.gc();
            // Rebuilds the paints, the header width, the orientation and the layout listener for
            // the new orientation.
            CreateInit();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
	protected void CreateInit() {
        // The base setup must run first, since the rest of this method uses its views, metrics and
        // range fields.
        super.CreateInit();
        
        // Registers this activity, so the base class calls refresh, which leads to redraw.
        setRefreshListener(this);
        startIxdadexSync();
        
        // 画面回転ボタン
        rotateButton = (Button) findViewById(ViewIds.rotateButton);

        // デフォルトレンジの設定
        rangeLength = defaultTotalSpan;
        // Resets to the default span, sets unitType to 1 and recomputes the range without
        // expanding it, before onDataUpdated refreshes what is shown.
        unitType = 1;
        updateRangeForExpand(false);
        // 対象期間で再表示
        onDataUpdated();
        
        // labelMargin feeds plotTop in updateBounds, putting the plot's top 15 dp down.
        labelMargin = 15f;

        //目盛テキスト用の設定
        scaleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Scale numbers are drawn at 13 dp in portrait. Further down, landscape reduces them to 11
        // dp after the header width has been measured.
        scaleTextPaint.setColor(Color.BLACK);
        scaleTextPaint.setTextSize(13.0f * getMetrics().density); // 大きめ

        // 目盛テキスト(単位表示用)設定
        unitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitTextPaint.setColor(Color.BLACK);
        unitTextPaint.setTextSize(10.0f * getMetrics().density);

        // データ線用
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(getResources().getColor(ColorIds.colorSpo2));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2f * getMetrics().density);
        
        
        // グリッド線用
        gridPaint5 = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint5.setColor(getResources().getColor(ColorIds.colorGrid));
        gridPaint5.setAntiAlias(true);
        gridPaint5.setStrokeWidth(1.5f * getMetrics().density);

        // 値テキスト
        valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueTextPaint.setColor(Color.BLACK);
        valueTextPaint.setTextSize(11.0f * getMetrics().density);
        
        rightScaleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightScaleTextPaint.setColor(getResources().getColor(ColorIds.colorPulse));
        rightScaleTextPaint.setTextSize(13.0f * getMetrics().density); // 大きめ
        
        // 目盛テキスト(単位表示用)設定
        unitTextPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitTextPaint2.setColor(Color.BLACK);
        unitTextPaint2.setTextSize(10.0f * getMetrics().density);
     
        // データ線用
        secondLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondLinePaint.setColor(getResources().getColor(ColorIds.colorPulse));
        secondLinePaint.setAntiAlias(true);
        secondLinePaint.setStrokeWidth(2f * getMetrics().density);
        
        
        // グリッド線用
        gridPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint2.setColor(getResources().getColor(ColorIds.colorGrid));
        gridPaint2.setAntiAlias(true);
        gridPaint2.setStrokeWidth(1.5f * getMetrics().density);

        // 値テキスト
        valueTextPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueTextPaint2.setColor(Color.BLACK);
        valueTextPaint2.setTextSize(11.0f * getMetrics().density);
        
        // 目盛表示幅決定
        String scaleString = "99999";
        float scanWidth;
	    // The header's width is set to fit the wider of a five-digit number and the SpO2 unit
	    // label, measured at the 13 dp scale size.
	    if ((int) scaleTextPaint.measureText(scaleString) > (int) scaleTextPaint.measureText("(" + getResources().getString(StringIds.unitSpo2Label)+ ")")){
	        scanWidth = scaleTextPaint.measureText(scaleString);
	    } else {
	        scanWidth = scaleTextPaint.measureText("(" + getResources().getString(StringIds.unitSpo2Label) + ")");
	    }

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // Portrait adds 10 dp of margin to the header width, and landscape adds 25 dp.
            headerImage.setLayoutParams(
                        new LinearLayout.LayoutParams((int) (scanWidth + (10 * getMetrics().density)),
                                    LinearLayout.LayoutParams.FILL_PARENT)
                        );
        } else {
            headerImage.setLayoutParams(
                        new LinearLayout.LayoutParams((int) (scanWidth + (25 * getMetrics().density)),
                                    LinearLayout.LayoutParams.FILL_PARENT)
                        );

            scaleTextPaint.setTextSize(11.0f * getMetrics().density);
            rightScaleTextPaint.setTextSize(11.0f * getMetrics().density);
        }

        // 設定を取得
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // スクリーンの向きを取得
        if (!preferences.getBoolean("PrefSpo2GraphRotVertical", true)) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rotateButton.setBackgroundResource(DrawableIds.iconLandscape);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rotateButton.setBackgroundResource(DrawableIds.iconPortrait);
        }
        
        // Removes the listener from any earlier CreateInit call, so rotations do not pile up
        // listeners.
        if (graphLayoutListener != null) graphView.getViewTreeObserver().removeGlobalOnLayoutListener(graphLayoutListener);
        graphView.getViewTreeObserver().addOnGlobalLayoutListener(graphLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
			public void onGlobalLayout() {
            	// Only records the view height. updateBounds reads it on the next draw to place
            	// plotBottom.
            	graphHeight = graphView.getHeight();
            }
        });
        // Sets up the tab bar with the graph tab selected and the named display activity as the
        // other target.
        openTab(this, TabType.TAB_GRAPH, AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.Spo2Disp");
        final boolean featureEnabled = FeatureFlags.isEnabled();
        final boolean officialBuild = AppVariantChecker.isOfficialBuild();
    	// In demo or official builds, the demo title replaces the screen title.
    	if(featureEnabled || officialBuild){
    		TextView tv = (TextView)findViewById(ViewIds.titleText);
    		tv.setText(getString(StringIds.demoTitle));
    	}

    }

    /**
     * グラフを再描画する
     */
    public void redraw(boolean isUpdated, boolean isHeaderUpdated, boolean forceCurrent) {
        try {
            // Waits for layout readiness, then locks the surface canvas that both paths draw onto.
            onLayoutReady();
            surfaceCanvas = surfaceHolder.lockCanvas();
            if (isUpdated){
                // The busy flag prevents a second DrawGraphTask from starting while one is already
                // set.
                if (!busy) {
                    busy = true;
                    redrawTask = new DrawGraphTask(this, isHeaderUpdated, forceCurrent);
                    redrawTask.execute();
                }
            }else{
                // The non-updating path redraws only the scale, snaps the scroll position, blits
                // the graph bitmap shifted left by scrollPosition, and then posts the canvas.
                initBitmaps(false, forceCurrent);
                refreshScale();
                scrollPosition = computeSnapPosition();

                refreshControls();
                surfaceCanvas.drawBitmap(graphBitmap, scrollPosition * -1, 0.0f, null);
                surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
                updateRangeLabel();
                onDataUpdated();
            }
        } catch (Exception e) {
            // Releases the locked canvas if it was obtained, so that the surface is not left
            // locked after a failure.
            if (surfaceCanvas != null) {
                try { surfaceHolder.unlockCanvasAndPost(surfaceCanvas); } catch (Exception ex) {}
            }
            onDataUpdated();
            Toast.makeText(getBaseContext(), "ReDraw Exception", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * インタフェース GraphRefreshListenerの抽象メソッドの実装メソッド
     * ここではRedrawを実行する
     */
    @Override
    public void refresh(boolean isUpdated, boolean isHeaderUpdated, boolean forceCurrent){
        // GraphRefreshListener callback. The base class reaches redraw through this after
        // setRefreshListener(this) in CreateInit.
        redraw(isUpdated, isHeaderUpdated, forceCurrent);
    }

	public void openTab(Activity act, TabType selectedTabIndex,
			String prePackageName, String preClassName){
    	// Passes this activity as well as act through to the shared tab setup.
    	TabNavigation.setupTabSwitch(this, act, selectedTabIndex, prePackageName, preClassName);
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the title lookup and CreateInit, because both call
        // findViewById.
        setContentView(LayoutIds.layoutSpo2Graph);
        
        // タイトルの文字サイズ設定
        TextView titleText = (TextView)findViewById(ViewIds.titleText);
        CharSequence title = getText(StringIds.titleSpo2);
        // Scales the title text to fit the display width.
        titleText.setTextSize(AppState.fitTextSize(title.toString(), getDisplayWidth(), getMetrics()));
        
        //  データの表示に使用する機能初期化
        CreateInit();
    }

    @Override
    public void onDown(MotionEvent e) {
        super.onDown(e);
    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
        super.onSingleTapUp(e);
    }
    /**
     * メイングラフ描画処理（ロード処理）クラス<br>
     */
    public class DrawGraphTask extends RedrawTask {

        /**
         * Passes the context and both flags straight to RedrawTask.
         */
        public DrawGraphTask(Context context, boolean updateHeader, boolean forceCurrent) {
            super(context, updateHeader, forceCurrent);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The base handling runs first, and then the rotate button is enabled again once
            // drawing has finished.
            super.onPostExecute(result);

            rotateButton.setClickable(true);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Blocks rotation while drawGraph writes to the bitmaps, because a rotation calls
            // CreateInit, which replaces the paints.
            rotateButton.setClickable(false);
            try {
                drawGraph(redrawTopLabel);
                if (isCancelled()) {
                    // A cancelled task returns -1. Otherwise the result is 0, including when
                    // drawGraph reported failure.
                    return -1;
                }                
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), "doInBackground Exception", Toast.LENGTH_LONG).show();
            }
            return 0;
        }
    }
}
