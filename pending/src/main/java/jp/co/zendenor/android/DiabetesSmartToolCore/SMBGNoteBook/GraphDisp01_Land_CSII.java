package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.database.sqlite.SQLiteCursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import app.db.SmbgRecord;
import app.glucose2.ReadingSummary;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;

import java.util.ArrayList;
import java.util.Calendar;

public class GraphDisp01_Land_CSII extends DailyGraphActivity
{
	private Paint						axisPaint2;
	
    /** 補助線用ペイント4 */
    private Paint                       gridPaint4;
    
    private Paint						axisTextPaint;
    
    private Paint						labelPaint2;
    
    private ReadingSummary 				dataSet;

    private float						axisLabelWidth;
    private float						graphRightEdge;

    private int         				canvasWidth;
	private int							canvasHeight;

	/** スレッド制御 */
	protected GraphBitmapTask			imageTask2							= null;
	
	private final double 				defaultYMax2						= 1.5d;
	
	private final double 				defaultYMin2						= 0.0d;
	
	private final double 				defaultYStep2						= 0.25d;
	
	private final double 				defaultXMax2						= 6.0d;
	
	private double 						maxBgScale							= defaultYMax2;

	private double 						minBgScale							= 0;

	private double 						maxImScale							= defaultYStep2;

	/**
	 * (1.5 - 0) / 0.25 gives 6 steps.
	 */
	private double 						imStepGraph							= (defaultYMax2 - defaultYMin2) / defaultYStep2;

	private final double    			defaultYMax						= 6.0d;

	private final double    			defaultYMin						= 0.0d;

	private final double				defaultYStep					= 1.0d;

	private final double				defaultXMax						= 6.0d;

	private double          			maxCarboScale					= defaultYMax;

	private double          			minCarboScale					= defaultYMin;

	private double						maxImsulinmScale				= defaultYStep;

	/**
	 * (6 - 0) / 1 gives 6 steps.
	 */
	private double						imsulinStepGraph				= (defaultYMax - defaultYMin) / defaultYStep;

	private boolean						betweenData						= true;

	private Paint measurePaint  =   new Paint();


	private void drawGraph(Canvas canvas) {
		try {

			float endX;
			float endY;
			float startX;
			float startY;

			SmbgRecord startRecord = new SmbgRecord();
			startRecord.setYear(year);
			startRecord.setMonth(month);
			startRecord.setDay(day);

			if (startRecord.loadPreviousDayRecord() && startRecord.getYear9() >= 0) {
				Calendar startCalendar = Calendar.getInstance();
				startCalendar.set(startRecord.getYear9(), startRecord.getMonth9() - 1, startRecord.getDay(),
						startRecord.getMeasHour(), startRecord.getMeasMinute());

				Calendar nowCalendar = Calendar.getInstance();
				nowCalendar.set(year, month - 1, day, 0, 0);

				// The earlier reading lies off the left edge at graphWidth / 1440 px per minute.
				// With graphWidth 720, a 90-minute gap shifts it 45 px.
				startX = graphLeftOffset - graphWidth / 1440.0f * AppState.minutesBetween(nowCalendar, startCalendar);

				startY = scaledValueToY(startRecord.getGlucoseDisplay());
			} else {
				// graphRight is a sentinel meaning "no earlier reading". It makes the startX >=
				// graphRight test skip the lead-in curve.
				startX = graphRight;
				startY = -1f;
			}

			SmbgRecord endRecord = new SmbgRecord();
			endRecord.setYear(year);
			endRecord.setMonth(month);
			endRecord.setDay(day);

			if (endRecord.loadNextDayRecord() && endRecord.getYear9() >= 0) {
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.set(endRecord.getYear9(), endRecord.getMonth9() - 1, endRecord.getDay(),
						endRecord.getMeasHour(), endRecord.getMeasMinute());

				Calendar nowCalendar = Calendar.getInstance();
				// The day ends at 23:59, so the gap to the next reading is measured from the right
				// edge.
				nowCalendar.set(year, month - 1, day, 23, 59);

				endX = graphRight + graphWidth / 1440.0f * AppState.minutesBetween(nowCalendar, endCalendar);

				endY = scaledValueToY(endRecord.getGlucoseDisplay());
			} else {
				// graphLeftOffset is the matching sentinel for "no later reading" and makes the
				// trailing curve be skipped.
				endX = graphLeftOffset;
				endY = -1f;
			}

			// Zero in year, month or day drops that filter. The values are concatenated ints.
			String sqlStr = "SELECT * FROM T_SMBG_DT" + " WHERE MEAS_YEAR IS NOT NULL " + "   AND DELETE_FLG = 0 ";
			
			// year
			if (year != 0) {
				sqlStr += "   AND MEAS_YEAR = " + year;
			}
			
			// month
			if (month != 0) {
				sqlStr += "   AND MEAS_MONTH = " + month;
			}
			
			// day
			if (day != 0) {
				sqlStr += "   AND MEAS_DAY = " + day;
			}
	
			// Readings are joined in this order. SYNC_ENT_DATETIME breaks ties between readings
			// taken in the same minute.
			sqlStr += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE," +
					"  SYNC_ENT_DATETIME ";
			
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sqlStr, null);
	
			// With zero rows the loop never runs and only the cursor is closed.
			int graphCount = cursor.getCount();
	
			cursor.moveToFirst();
			
			// -1 means there is no previous point yet, so no connecting line is drawn.
			float fromX = -1f;		//FOR GRAPH
	
			float fromY = -1f;		//FOR GRAPH
	
			float toX;				//FOR GRAPH
	
			float toY;				//FOR GRAPH
			
			int num;
			
			BarRect barPoint;
			
			// グラフのスタイル。
			int graphType = -1;
			
			float tingValue = 0;
			
			String strText = "";
			
			int pointXmark = -1;
			
			int currTing = 0;
			
			float valueLeft = -1;

			barRects.clear();
			
			for (int i = 0; i < graphCount; i++) {
				SmbgRecord smbgRecord = new SmbgRecord();
	
		    	smbgRecord.readFromCursor(cursor);
	
				toX = timeToX(smbgRecord.getMeasHour(), smbgRecord.getMeasMinute());
	
				toY = valueToY(smbgRecord.getGlucoseDisplay());

				if (i == 0 && !(startX >= graphRight)) {
					// 最初の曲線を描く。
					ArrayList<Double> x = new ArrayList<Double>();
					ArrayList<Double> y = new ArrayList<Double>();

					x.clear();
					y.clear();

					x.add(Double.valueOf(startX));
					x.add(Double.valueOf(toX));

					y.add(Double.valueOf(startY));
					y.add(Double.valueOf(toY));

					ArrayList<Double> prt = PolynomialFitter.leastSquares(x, y, 2);

					float yleft = (float)(prt.get(1) * graphLeftOffset + prt.get(0));

					// topPadding is the bottom of the plot (the Y for the scale minimum) and
					// graphTopY is the top. If the lead-in line meets the left edge below the
					// bottom, it starts where it crosses the bottom instead. prt.get(0) is used as
					// the intercept and prt.get(1) as the slope.
					if (yleft > topPadding) {
                        Double tempX = (topPadding - prt.get(0)) / prt.get(1);
                        fromX = tempX.floatValue();
						fromY = topPadding;
					} else {
                        yleft = (float)(prt.get(1) * graphLeftOffset + prt.get(0));
                        if (yleft < graphTopY) {
                            Double tempX = (graphTopY - prt.get(0)) / prt.get(1);
                            fromX = tempX.floatValue();
                            fromY = graphTopY;
                        } else {
                            fromX = graphLeftOffset;
                            fromY = (float) (prt.get(1) * graphLeftOffset + prt.get(0));
                        }
                    }
				}

				// 複数の血糖データがあった場合は、線を描く。
				if (fromX != -1f && fromY != -1f) {
					canvas.drawLine(fromX, fromY, toX, toY, accentPaint);

					boolean pointMark = false;

					// pointXmark, graphType, tingValue and currTing still hold the previous
					// record, so its marker and label are redrawn over the line just drawn. For
					// the lead-in at i == 0 they are still -1, so no marker appears at the clipped
					// start.
					if (pointXmark == 7) {
						canvas.drawRect(fromX - displayMetrics.density * 4, fromY - displayMetrics.density * 4, 
								fromX + displayMetrics.density * 4,  fromY +  displayMetrics.density * 4, lineAccentPaint);

						pointMark = true;
					} else if (pointXmark == 8) {
						canvas.drawRect(fromX - displayMetrics.density * 4, fromY - displayMetrics.density * 4, 
								fromX + displayMetrics.density * 4,  fromY +  displayMetrics.density * 4, lineSecondaryPaint);

						pointMark = true;
					} else if (graphType == 0) {
						canvas.drawCircle(fromX, fromY, getDensity() * 4, accentPaint);

						pointMark = true;
					} else if (graphType == 1) {
						canvas.drawCircle(fromX, fromY, getDensity() * 4, circlePaint);

						pointMark = true;
					}

					if (pointMark == true) {
						// 注释内容を表示する
						if (showValues == 1) {
							// Unit 0 shows the value truncated to an integer.
							if (AppState.getGlucoseUnitKbn() == 0) {
								strText = String.valueOf((int)tingValue);
							} else {
								strText = String.valueOf(tingValue);
							}
							
							// Times are encoded as HHMM, so 22:45 is 2245. From 22:30 on, the
							// label goes left of the mark so it stays inside the plot.
							if (currTing < 2230) {
								valueLeft = fromX + getDensity() * 6;
							} else {
								valueLeft = fromX - getDensity() * 6 - fillTextPaint.measureText(strText);
							}
							
							// Adding a third of the text size roughly centres the text baseline on
							// the mark.
							canvas.drawText(strText, valueLeft, fromY + fillTextPaint.getTextSize() / 3, fillTextPaint);
						}
					}
				}
				
				if (smbgRecord.getTimeZone() == 7) {
					canvas.drawRect(toX - displayMetrics.density * 4, toY - displayMetrics.density * 4, 
							toX + displayMetrics.density * 4,  toY +  displayMetrics.density * 4, lineAccentPaint);
				} else if (smbgRecord.getTimeZone() == 8) {
					canvas.drawRect(toX - displayMetrics.density * 4, toY - displayMetrics.density * 4, 
							toX + displayMetrics.density * 4,  toY +  displayMetrics.density * 4, lineSecondaryPaint);
				} else {
					if (smbgRecord.getShokugo() == 0) {
						canvas.drawCircle(toX, toY, getDensity() * 4, accentPaint);
					} else {
						canvas.drawCircle(toX, toY, getDensity() * 4, circlePaint);
					}
				}

				// 注释内容を表示する
				if (showValues == 1) {
					if (AppState.getGlucoseUnitKbn() == 0) {
						strText = String.valueOf((int)smbgRecord.getGlucoseDisplay());
					} else {
						strText = String.valueOf(smbgRecord.getGlucoseDisplay());
					}
					
					num = smbgRecord.getMeasHour() * 100 + smbgRecord.getMeasMinute();

					if (num < 2230) {
						valueLeft = toX + getDensity() * 6;
					} else {
						valueLeft = toX - getDensity() * 6 - fillTextPaint.measureText(strText);
					}
					
					canvas.drawText(strText, valueLeft, toY + fillTextPaint.getTextSize() / 3, fillTextPaint);
				}
				
				// タッチ領域を保存する。
				float markSize = displayMetrics.density * 4 * 2;
				
				barPoint = new BarRect();
				
				barPoint.left = toX - markSize;
				
				barPoint.top = toY - markSize;
				
				barPoint.right = barPoint.left + markSize * 2;
				
				barPoint.bottom = barPoint.top + markSize * 2;
				
				// The box is widened over the label. It uses the strText and valueLeft just
				// computed for this record.
				if (showValues == 1) {
					num = smbgRecord.getMeasHour() * 100 + smbgRecord.getMeasMinute();
					
					if (num < 2230) {
						barPoint.right += fillTextPaint.measureText(strText);
					} else {
						barPoint.left = valueLeft;
					}
				}
				
				barPoint.noteIndex = smbgRecord.getRecordId();
				
				barRects.add(barPoint);
				
				// These are kept so the next pass can redraw this record's marker above its
				// outgoing line.
				graphType = smbgRecord.getShokugo();
				
				pointXmark = smbgRecord.getTimeZone();
				
	        	tingValue = smbgRecord.getGlucoseDisplay();

				currTing = smbgRecord.getMeasHour() * 100 + smbgRecord.getMeasMinute();
				
				// 次回線を描く。
				fromX = toX;
				
				fromY = toY;

				// This is the trailing curve toward the next day's reading. Its clipping mirrors
				// the lead-in but works against the right edge.
				if (i == graphCount - 1 && !(endX <= graphLeftOffset)) {
					// 最後の曲線を描く。
					ArrayList<Double> x = new ArrayList<Double>();
					ArrayList<Double> y = new ArrayList<Double>();

					x.clear();
					y.clear();

					x.add(Double.valueOf(endX));
					x.add(Double.valueOf(toX));

					y.add(Double.valueOf(endY));
					y.add(Double.valueOf(toY));

					ArrayList<Double> prt = PolynomialFitter.leastSquares(x, y, 2);

					float yright = (float) (prt.get(1) * graphRight + prt.get(0));

					if (yright < graphTopY) {
						fromX = (float) ((graphTopY - prt.get(0)) / prt.get(1));
						fromY = graphTopY;
					} else {
						yright = (float) (prt.get(1) * graphRight + prt.get(0));
						if (yright > topPadding) {
							fromX = (float) ((topPadding - prt.get(0)) / prt.get(1));
							fromY = topPadding;
						} else {
							fromX = graphRight;
							fromY = (float) (prt.get(1) * graphRight + prt.get(0));
						}
					}

					// The line is drawn first so the final marker sits on top of it.
					canvas.drawLine(toX, toY, fromX, fromY, accentPaint);

					boolean pointMark = false;

					if (smbgRecord.getTimeZone() == 7) {
						canvas.drawRect(toX - displayMetrics.density * 4, toY - displayMetrics.density * 4, 
								toX + displayMetrics.density * 4,  toY +  displayMetrics.density * 4, lineAccentPaint);

						pointMark = true;
					} else if (smbgRecord.getTimeZone() != 8) {
						if (smbgRecord.getShokugo() == 0) {
							canvas.drawCircle(toX, toY, displayMetrics.density * 4, accentPaint);
						} else {
							canvas.drawCircle(toX, toY, displayMetrics.density * 4, circlePaint);
						}

						pointMark = true;
					} else {
						canvas.drawRect(toX - displayMetrics.density * 4, toY - displayMetrics.density * 4, 
								toX + displayMetrics.density * 4,  toY +  displayMetrics.density * 4, lineSecondaryPaint);

						pointMark = true;
					}

					if (pointMark == true) {
						// 注释内容を表示する
						if (showValues == 1) {
							if (AppState.getGlucoseUnitKbn() == 0) {
								strText = String.valueOf((int)tingValue);
							} else {
								strText = String.valueOf(tingValue);
							}
							
							if (currTing < 2230) {
								valueLeft = toX + getDensity() * 6;
							} else {
								valueLeft = toX - getDensity() * 6 - fillTextPaint.measureText(strText);
							}
							
							canvas.drawText(strText, valueLeft, toY + fillTextPaint.getTextSize() / 3, fillTextPaint);
						}
					}
				}

				cursor.moveToNext();
			}

			cursor.close();

			// This adds one index per saved touch rectangle, in drawing order.
			for (int i = 0; i < barRects.size(); i++) {
				markerIndexes.add(i);
			}
		} catch (Exception e) {}
	}

	/**
	 * This maps minute of day (0..1440) linearly across the graph, so 720 lands at the horizontal
	 * middle.
	 */
	private float minutesToX(int ting)
	{
    	float toX = 0;
    	
    	try {
    		toX = graphLeftOffset + (graphWidth / 1440.0f) * ting;
    	} catch (Exception e) {
    		
    	}
    	
    	return toX;
	}

	/**
	 * Values are clamped to the scale. The minimum or below maps to topPadding and the maximum or
	 * above maps to graphTopY. With 0..1.5 and graphHeight 300, 0.75 gives topPadding - 150.
	 */
	private float bgValueToY(Double valY) {
		float yValue = 0;
		
		try {
			if (valY <= minBgScale) {
    			yValue = topPadding;

			} else if (valY >= maxBgScale) {
    			yValue = graphTopY;

			} else {
    			yValue = (float) (topPadding - ((valY - minBgScale) * graphHeight) / (maxBgScale - minBgScale));

			}
    	} catch (Exception e) {
    		
    	}
    	
    	return yValue;
	}
    
    /**
     * This returns a vertical coordinate on the carbo scale, clamped the same way as bgValueToY.
     */
    private float valueToX(Double valY)
    {
    	float yValue = 0;

    	try {
    		if (valY <= minCarboScale) {
    			yValue = topPadding;

    		} else if (valY >= maxCarboScale) {
    			yValue = graphTopY;

    		} else {
    			yValue = (float) (topPadding - ((valY - minCarboScale) * graphHeight) / (maxCarboScale - minCarboScale));

    		}
    	} catch (Exception e) {
    		
    	}

    	return yValue;
    }

    private float measureTextWidth(float textSize, TextView tv)
    {
    	measurePaint.setTextSize(textSize);
    	return measurePaint.measureText(tv.getText().toString());
    }

    /**
     * Text shrinks 1 px at a time until it fits twice the view's measured width minus 100 px, with
     * 6 px as the floor. A measured width of 200 allows 300 px of text.
     */
    private void shrinkTextToFit(TextView tv)
    {
    	float minTextSize = 6;
    	
    	float textSize = tv.getTextSize();

    	int margin = 50 * 2;
    	
    	while (tv.getMeasuredWidth() * 2 - margin < measureTextWidth(textSize, tv))
    	{
    		textSize -= 1;
    		
    		if (textSize <= minTextSize) {
    			textSize = minTextSize;
    			break;
    		}
    	}

    	// getTextSize is in pixels, so the size is set back in pixels.
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

	@Override
	protected void CreateInit() {
		super.CreateInit();
	}

	@Override
	protected void refreshHitTargets() {
		// スレッド中止
		try {
			// The previous task is cancelled and told to stop before a new one starts, so only one
			// builds the graph at a time.
			if (null != imageTask2) {
				imageTask2.cancel(true);
				imageTask2.requestStop();
				imageTask2 = null;
			}

			Integer[] params = new Integer[5];
			params[0] = year;
			params[1] = month;
			params[2] = day;
			params[3] = 1;
			
			imageTask2 = new GraphBitmapTask(this);

			imageTask2.execute(params);

		} catch (Exception e) {
			AppState.logError("Create3DaysImage CSII err! msg=" + e.getMessage());

		}
	}
}
