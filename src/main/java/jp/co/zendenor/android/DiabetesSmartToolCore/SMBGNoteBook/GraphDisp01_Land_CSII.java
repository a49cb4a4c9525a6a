/*
 * Renders one day of diabetes records into an offscreen bitmap for a landscape screen and shows it
 * in dayImageView. The records are glucose readings, meal photos, activity or step bars, pump
 * basal and bolus data, insulin doses, event and medicine icons, and calendar entries. loadRecords
 * sets the shared layout fields first (density2, graphTop, topPadding, graphRight, graphWidth and
 * the bar sizes), and drawGraph and every later drawing step read them, so layout must come before
 * drawing. Tap targets collect in barRects, iconPlacements and bitmapItems, while frontOrder and
 * activityIds hold the order in which photos and icons are painted. refreshHitTargets starts a
 * GraphBitmapTask whose finished bitmap is split into two halves for two further image views.
 */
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;
import app.db.EventRecord;
import app.db.EventMaster;
import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import app.db.MealRecord;
import app.db.MedicineCheckDosing;
import app.db.SmbgMemo;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEventLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import android.content.Context;
import android.os.AsyncTask;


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

    /**
     * Canvas size is taken from dayImageView only while it is still 0, so a view that had no size
     * yet is measured again on the next load, and a size once read is kept.
     */
    private int         				canvasWidth;
	private int							canvasHeight;

	/** スレッド制御 */
	protected GraphBitmapTask			imageTask2							= null;
	
	private final double 				defaultYMax2						= 1.5d;
	
	private final double 				defaultYMin2						= 0.0d;
	
	private final double 				defaultYStep2						= 0.25d;
	
	private final double 				defaultXMax2						= 6.0d;
	
	/**
	 * Offset added to every basal label on the right axis; at 0 the bottom label reads 0.0.
	 */
	private double 						minBgScale							= 0;

	/**
	 * Number of rows on the pump axes: (1.5 - 0) / 0.25 = 6, so the label loop in loadRecords runs
	 * for rows 0 through 6.
	 */
	private double 						imStepGraph							= (defaultYMax2 - defaultYMin2) / defaultYStep2;

	private final double    			defaultYMax						= 6.0d;

	private final double    			defaultYMin						= 0.0d;

	private final double				defaultYStep					= 1.0d;

	private final double				defaultXMax						= 6.0d;

	/**
	 * Offset added to every bolus label, matching minBgScale for the basal side.
	 */
	private double          			minCarboScale					= defaultYMin;

	/**
	 * Bolus row count: (6 - 0) / 1 = 6, the same as imStepGraph, which sets the loop bound for
	 * both label columns.
	 */
	private double						imsulinStepGraph				= (defaultYMax - defaultYMin) / defaultYStep;

	private boolean						betweenData						= true;

	/**
	 * Shared scratch paint for measureTextWidth; its text size is overwritten on every call, so it
	 * keeps no state between measurements.
	 */
	private Paint measurePaint  =   new Paint();


	/**
	 * Plots the day's glucose readings from T_SMBG_DT in time order and joins each to the one
	 * before it. Each reading gets a marker, an optional value label and a tap rectangle in
	 * barRects tagged with its record id. Straight lead-in and lead-out lines run toward the
	 * previous and next day's readings and are clipped to the plot. loadRecords calls this twice,
	 * and both calls redraw the line so it can sit above other layers. Any exception is logged and
	 * drawing stops at that point.
	 */
	private void drawGraph(Canvas canvas) {
		try {

			float endX;
			float endY;
			float startX;
			float startY;

			// Looks for the latest reading before this date; when one exists, its X lies outside
			// the plot so the first segment can slope in from the left edge.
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

				// The gap in minutes is converted at graphWidth / 1440 pixels per minute; with
				// graphWidth 720, a gap of 90 minutes moves the point 45 px from density2.
				startX = density2 - graphWidth / 1440.0f * AppState.minutesBetween(nowCalendar, startCalendar);

				// The neighbouring reading goes through scaledValueToY, while the day's own
				// readings use valueToY.
				startY = scaledValueToY(startRecord.getGlucoseDisplay());
			} else {
				// graphRight marks "no earlier reading"; the first-row test skips the lead-in
				// whenever startX is at or past graphRight.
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
				// The next-day gap is measured from 23:59, so endX is offset from graphRight, the
				// plot's right edge.
				nowCalendar.set(year, month - 1, day, 23, 59);

				endX = graphRight + graphWidth / 1440.0f * AppState.minutesBetween(nowCalendar, endCalendar);

				endY = scaledValueToY(endRecord.getGlucoseDisplay());
			} else {
				// density2 is the matching sentinel for "no later reading" and makes the
				// trailing curve be skipped.
				endX = density2;
				endY = -1f;
			}

			// Date parts are concatenated as integers, and a zero part drops its filter entirely.
			// The ORDER BY puts same-minute readings in entry order, which matters because each
			// reading is joined to the one before it.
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
	
			sqlStr += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE," +
					"  SYNC_ENT_DATETIME ";
			
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sqlStr, null);
	
			int graphCount = cursor.getCount();
	
			cursor.moveToFirst();
			
			// -1 in both fromX and fromY means "no previous point", so the first reading draws no
			// segment unless the lead-in has set a start.
			float fromX = -1f;		//FOR GRAPH
	
			float fromY = -1f;		//FOR GRAPH
	
			float toX;				//FOR GRAPH
	
			float toY;				//FOR GRAPH
			
			int num;
			
			BarRect barPoint;
			
			// グラフのスタイル。
			int graphType = -1;
			
			// tingValue, graphType, pointXmark and currTing carry the previous reading's value,
			// meal type, time-zone code and HHMM time. With them, its marker and label can be
			// painted again over the segment that now ends on it.
			float tingValue = 0;
			
			String strText = "";
			
			int pointXmark = -1;
			
			int currTing = 0;
			
			float valueLeft = -1;

			// Both lists are cleared because loadRecords draws the glucose layer twice and only
			// one set of tap rectangles may remain.
			barRects.clear();
			markerIndexes.clear();
			
			for (int i = 0; i < graphCount; i++) {
				SmbgRecord smbgRecord = new SmbgRecord();
	
		    	smbgRecord.readFromCursor(cursor);
	
				toX = timeToX(smbgRecord.getMeasHour(), smbgRecord.getMeasMinute());
	
				toY = valueToY(smbgRecord.getGlucoseDisplay());

				// The lead-in applies only to the first row and only when an earlier-day reading
				// set startX left of graphRight.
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

					// The two points define the lead-in line. Example: start (100, 300) and first
					// reading (300, 100) give slope -1 and intercept 400. At density2 = 150 the
					// line is at 250; with topPadding 200 that is below the bottom, so the lead-in
					// starts at (200, 200).
					ArrayList<Double> prt = PolynomialFitter.leastSquares(x, y, 2);

					float yleft = (float)(prt.get(1) * density2 + prt.get(0));

					// topPadding is the bottom of the plot (the Y for the scale minimum) and
					// graphTop is the top. If the lead-in line meets the left edge below the
					// bottom, it starts where it crosses the bottom instead. prt.get(0) is used as
					// the intercept and prt.get(1) as the slope.
					if (yleft > topPadding) {
                        Double tempX = (topPadding - prt.get(0)) / prt.get(1);
                        fromX = tempX.floatValue();
						fromY = topPadding;
					} else {
                        // Lines that leave the left edge above graphTop are cut where they cross
                        // graphTop; lines within range start exactly at density2.
                        yleft = (float)(prt.get(1) * density2 + prt.get(0));
                        if (yleft < graphTop) {
                            Double tempX = (graphTop - prt.get(0)) / prt.get(1);
                            fromX = tempX.floatValue();
                            fromY = graphTop;
                        } else {
                            fromX = density2;
                            fromY = (float) (prt.get(1) * density2 + prt.get(0));
                        }
                    }
				}

				// 複数の血糖データがあった場合は、線を描く。
				if (fromX != -1f && fromY != -1f) {
					canvas.drawLine(fromX, fromY, toX, toY, accentPaint);

					boolean pointMark = false;

					// Time-zone codes 7 and 8 draw squares in two paints, and meal types 0 and 1
					// draw circles. graphType and pointXmark are -1 at a lead-in start, so no
					// marker is drawn there.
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
							// Unit code 0 shows whole numbers by truncation (123.7 shows as
							// "123"); other units show the full decimal string.
							if (AppState.getGlucoseUnitKbn() == 0) {
								strText = String.valueOf((int)tingValue);
							} else {
								strText = String.valueOf(tingValue);
							}
							
							// Readings before 22:30 are labelled to the right of the marker. From
							// 22:30 on, the label ends 6 dp to the marker's left so it stays
							// inside the plot; 22:45 gives 2245, which is not below 2230, so it
							// goes left.
							if (currTing < 2230) {
								valueLeft = fromX + getDensity() * 6;
							} else {
								valueLeft = fromX - getDensity() * 6 - fillTextPaint.measureText(strText);
							}
							
							// Placing the baseline a third of the text size below the point
							// roughly centres the text on the marker.
							canvas.drawText(strText, valueLeft, fromY + fillTextPaint.getTextSize() / 3, fillTextPaint);
						}
					}
				}
				
				// This reading's own marker: codes 7 and 8 are squares, and any other reading is a
				// circle whose paint depends on whether getShokugo is 0.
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
					
					// Hour and minute are packed as HHMM, so 9:05 becomes 905, for the 22:30
					// comparison.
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
				
				// With values shown, the tap area also covers the label. It reuses strText and
				// valueLeft set just above under the same showValues test.
				if (showValues == 1) {
					num = smbgRecord.getMeasHour() * 100 + smbgRecord.getMeasMinute();
					
					if (num < 2230) {
						barPoint.right += fillTextPaint.measureText(strText);
					} else {
						barPoint.left = valueLeft;
					}
				}
				
				// The record id lets a tap on this rectangle be mapped back to its reading.
				barPoint.noteIndex = smbgRecord.getRecordId();
				
				barRects.add(barPoint);
				
				// Remembered for the next row, which repaints this reading's marker over the
				// joining segment.
				graphType = smbgRecord.getShokugo();
				
				pointXmark = smbgRecord.getTimeZone();
				
	        	tingValue = smbgRecord.getGlucoseDisplay();

				currTing = smbgRecord.getMeasHour() * 100 + smbgRecord.getMeasMinute();
				
				// 次回線を描く。
				fromX = toX;
				
				fromY = toY;

				// The lead-out applies only on the last row, and only when a next-day reading
				// placed endX right of density2.
				if (i == graphCount - 1 && !(endX <= density2)) {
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

					// The line is evaluated at graphRight. It is cut at graphTop if it leaves
					// above the plot, at topPadding if it leaves below, and otherwise ends on the
					// right edge.
					float yright = (float) (prt.get(1) * graphRight + prt.get(0));

					if (yright < graphTop) {
						fromX = (float) ((graphTop - prt.get(0)) / prt.get(1));
						fromY = graphTop;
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

					// Drawn from the last reading outward; the marker and label are then repainted
					// so the line does not cover them.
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

					// tingValue and currTing were just updated to this reading, so the label
					// repeats the last reading's own value.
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

			// markerIndexes becomes 0 to n-1, one entry per tap rectangle, in drawing order.
			for (int i = 0; i < barRects.size(); i++) {
				markerIndexes.add(i);
			}
		} catch (Exception e) {
			AppState.logError("drawGraph CSII err! msg=" + e.getMessage());
		}
	}

    /**
     * Measures with the separate measurePaint at a trial size, so the TextView is only changed by
     * the final setTextSize in shrinkTextToFit.
     */
    private float measureTextWidth(float textSize, TextView tv)
    {
    	measurePaint.setTextSize(textSize);
    	return measurePaint.measureText(tv.getText().toString());
    }

    /**
     * Shrinks a TextView's font 1 px at a time until its text fits twice the view's measured width
     * minus 100 px, never going below 6 px.
     */
    private void shrinkTextToFit(TextView tv)
    {
    	float minTextSize = 6;
    	
    	float textSize = tv.getTextSize();

    	int margin = 50 * 2;
    	
    	// Example: measured width 400 gives a budget of 700 px. Text 760 px wide at size 30 is
    	// stepped down until it is no wider than 700, or until the size reaches 6.
    	while (tv.getMeasuredWidth() * 2 - margin < measureTextWidth(textSize, tv))
    	{
    		textSize -= 1;
    		
    		if (textSize <= minTextSize) {
    			textSize = minTextSize;
    			break;
    		}
    	}

    	// getTextSize returns pixels, so the result is applied in pixel units to avoid being
    	// scaled again.
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

	@Override
	protected void CreateInit() {
		super.CreateInit();
	}

	/**
	 * Cancels any running bitmap task (cancel plus its own stop flag) before starting a new one
	 * for the current date. params[3] is 1 and params[4] stays null.
	 */
	@Override
	protected void refreshHitTargets() {
		// スレッド中止
		try {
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
	/**
	 * Right edge for the activity or step labels that share the left margin with the glucose
	 * labels.
	 */
	private float activityAxisRight;
	/**
	 * Right-aligned X for bolus labels at the far right of the canvas.
	 */
	private float pumpAxisRight;
	/**
	 * Set only in step mode: it is true when hasWalkData2 reports false. Each test of it comes
	 * after a blnActivity test, so its old value is ignored in activity mode.
	 */
	private boolean showSteps;

	/**
	 * Rebuilds the whole day image in one pass: memo state, a fresh bitmap, layout, grid and axes,
	 * then data layers. Later layers are painted over earlier ones, so the order of the steps sets
	 * what is on top. An OutOfMemoryError or other exception shows a toast. Whatever was drawn so
	 * far is still shown, and updateActivityText runs in every case.
	 */
	@Override
	protected void loadRecords()
	{
		boolean blnActivity = false;
		try
		{
			//活動量のみ表示する設定か
			if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0){
				blnActivity = true;
			}else{
				blnActivity = false;
			}
			//写真アイコンを初期化
			imageView.setVisibility(View.INVISIBLE);

			//メモを読み込む
			SmbgMemo record = new SmbgMemo();
			record.setYear(year);
			record.setMonth(month);
			record.setDay(day);
			ArrayList<SmbgMemo> records = new ArrayList<SmbgMemo>();
			records.clear();
			// Only the first memo of the day is used. A nonzero self-assessment picks
			// colorArray[value - 1], so assessment 1 uses index 0.
			if (record.loadByMeasDate(records))
			{
				if (records.size() != 0)
				{
					memoid = records.get(0).getRecordId();
					memo = records.get(0).getMemo();
					pdata = records.get(0).getPicData();
					((Button)findViewById(ViewIds.memoButton)).setVisibility(View.VISIBLE);
					if(records.get(0).getSelfAssess() != 0){
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(colorArray[records.get(0).getSelfAssess() - 1]);
					}
				}
				else
				{
					memoid = -1;
					memo = "";
					pdata = null;
					((Button)findViewById(ViewIds.memoButton)).setVisibility(View.GONE);
				}
			}
			else
			{
				memoid = -1;
				memo = "";
				pdata = null;
				((Button)findViewById(ViewIds.memoButton)).setVisibility(View.GONE);
			}

			// The summary line is shown only when dailyTotalMode is 1.
			if(dailyTotalMode == 1)
				titleView.setVisibility(View.VISIBLE);
			else
				titleView.setVisibility(View.GONE);
		}
		catch(Exception ex)
		{
			memoid = -1;
			memo = "";
			pdata = null;
			((Button)findViewById(ViewIds.memoButton)).setVisibility(View.GONE);
		}

		SQLiteCursor mCur = null;
		try
		{
			summary = new DailySummary();

			if(canvasWidth == 0)
				canvasWidth = dayImageView.getWidth();

			if(canvasHeight == 0)
				canvasHeight = dayImageView.getHeight();

			// The previous bitmap is recycled before a new one of the cached size is allocated.
			if (canvasBitmap != null)
			{
				canvasBitmap.recycle();
				canvasBitmap = null;
			}
			canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmapConfig);

			Canvas canvas = new Canvas(canvasBitmap);
			canvas.drawColor(getResources().getColor(ColorIds.graphBackground));

			// Photo and icon hit lists are emptied so they can be rebuilt from this pass's data.
			iconPlacements.clear();
			bitmapItems.clear();
			gestureHandler = null;

			// Eight-digit zero-padded year, month and day; the activity and walk stores are
			// queried by this string.
			String date = String.format("%04d%02d%02d", year, month, day);
			WalkDbManager walkDb;
			// In activity mode walkDb stays null; it is only used in branches that run when
			// blnActivity is false.
			if (blnActivity) {
				ActivityExtDayRecord dayRecord = new ActivityExtDayRecord();
				dayRecord.loadByDate(date);
				summary.activityValue = dayRecord.getValue();
				walkDb = null;
			} else {
				walkDb = new WalkDbManager(this);
				if (walkDb.hasWalkData2(date)) {
					showSteps = false;
				} else {
					showSteps = true;
				}
				int[] nStep = new int[1];
				summary.walkValue = -1;
				// Combined source: walkValue first comes from the walk summary. nStep then tracks
				// the largest nonnegative step2 among the activity rows, and walkValue takes one
				// of those only while no summary row has set it.
				if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1){
					ArrayList<WalkRecord> walkRecords = new ArrayList<WalkRecord>();
					walkDb.getWalkSummaries2(date, date, walkRecords);
					if (walkRecords.size() > 0) {
						nStep[0] = (int) walkRecords.get(0).getStepCount();
						summary.walkValue = nStep[0];
					}
					ActivityExtDayRecord dayRecord = new ActivityExtDayRecord();
					ArrayList<ActivityExtDayRecord> dayRecords = new ArrayList<ActivityExtDayRecord>();
					dayRecord.loadByDateSpan(date, date, dayRecords);
					//一番大きい歩数を採用する
					for(int o = 0; o < dayRecords.size(); o++) {
						if (dayRecords.get(o).getStep2() >= 0 && nStep[0] < dayRecords.get(o).getStep2()) {
							nStep[0] = dayRecords.get(o).getStep2();
							if (summary.walkValue < 0) {
								summary.walkValue = nStep[0];
							}
						}
					}
				}else{
					walkDb.getDayTotal(date, nStep);
					summary.walkValue = nStep[0];
				}
				// -1 means no step data was found; it is shown as 0.
				if (summary.walkValue < 0)
					summary.walkValue = 0;
			}

			//上下の枠の座標を作成
			graphTop = getDensity() * 30.0f;
			// The plot runs from 30 dp down to 74% of the canvas height. Example: height 600 at
			// density 2 gives graphTop 60, topPadding 444 and graphHeight 384.
			topPadding = canvasHeight * 0.74f;
			graphHeight = topPadding - graphTop;

			//左右のマージン座標作成
			if(blnActivity){
				// Margins are multiples of the width of "99999". Example: if that is 50 px, the
				// left margin is 110 px with a secondary axis or 65 px without, activityAxisRight
				// is 50, graphRight is width - 100 and pumpAxisRight is width - 10.
				density2 = axisLabelPaint.measureText("99999") * 2.2f;
			}else if(!showSteps){
				density2 = axisLabelPaint.measureText("99999") * 1.3f;
			}else{
				density2 = axisLabelPaint.measureText("99999") * 2.2f;
			}
			activityAxisRight = axisLabelPaint.measureText("99999") * 1.0f;
			graphRight = canvasWidth - axisLabelPaint.measureText("99999") * 2.0f;
			pumpAxisRight = canvasWidth - axisLabelPaint.measureText("99999") * 0.2f;
			// The left edge and the top also under the names timeToX and valueToY read.
			density = density2;
			maxValueY = graphTop;

			//棒線の幅を計算
			graphWidth = graphRight - density2;
			// landscapeOffset is one hour of the 24-hour plot width and serves as the width of
			// hourly bars. Meal photos are limited to 30% of the plot width and 17% of the canvas
			// height and hang from 76% of the height, just under the plot bottom.
			landscapeOffset = graphWidth / 24.0f;
			barMaxWidth = graphWidth * 0.3f;
			barMaxHeight = canvasHeight * 0.17f;
			barBottomY = canvasHeight * 0.76f;
			barBaseY = canvasHeight * 0.76f;

			//枠を作成
			canvas.drawRoundRect(new RectF(density2, graphTop, graphRight, topPadding), 7.0f, 7.0f, gridPaint);

			// Saturday and Sunday dates take the colours of two other paints; weekdays use
			// circleAltPaint's colour.
			final int dayOfWeek = AppState.getWeekdayNumber(year, month, day);
			if (dayOfWeek == Calendar.SATURDAY) {
				dateText.setText(AppState.formatDate(year, month, day));
				dateText.setTextColor(iconPaint.getColor());
			} else if (dayOfWeek == Calendar.SUNDAY) {
				dateText.setText(AppState.formatDate(year, month, day));
				dateText.setTextColor(gradientPaint.getColor());
			} else {
				dateText.setText(AppState.formatDate(year, month, day));
				dateText.setTextColor(circleAltPaint.getColor());
			}
			loadMaxGlucose();

			long startTime = 0L;
			//活動量・歩数の目盛の最大値を合わせる
			if (blnActivity) {
				// The activity axis maximum is rounded up to a multiple of 150, with a step of one
				// sixth of it. Example: a peak of 320 gives ceil(2.13) = 3, so 450 and 75; no data
				// or zero gives 150 and 25.
				Double[] tmpVal = new Double[1];
				new ActivityExtDb().loadMaxActivity(date, tmpVal);
				if (tmpVal[0] <= 0.0) {
					axisTextSize = 150;
					insulinStep = 25;
				}
				else {
					axisTextSize = (int)(Math.ceil(tmpVal[0] / 150.0) * 150.0);
					insulinStep = (int)(Math.ceil(tmpVal[0] / 150.0) * 25.0);
				}
			} else if (showSteps) {
				// In step mode the axis takes the largest hourly count from either the combined
				// activity sums or the hourly walk sums.
				new WalkRecord();
				ArrayList<WalkRecord> walkRecords = new ArrayList<WalkRecord>();
				if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1){
					ActivityExtDb activityDb = new ActivityExtDb();
					ArrayList<ActivityExtDb> activityDayRecord = new ArrayList<ActivityExtDb>();
					activityDb.loadDailySums(date, date, activityDayRecord);
					for(int o = 0; o < activityDayRecord.size(); o++) {
						WalkRecord walkRecord = new WalkRecord();
						walkRecord.setDate(activityDayRecord.get(o).getDate());
						walkRecord.setTime(activityDayRecord.get(o).getTime());
						walkRecord.setStep(activityDayRecord.get(o).getStep2());
						walkRecords.add(walkRecord);
					}
				}
				else {
					walkDb.getHourlyWalkSums(date, walkRecords);
				}

				long nStep_im = 0L;
				for (int o = 0; o < walkRecords.size(); o++) {
					if (nStep_im < walkRecords.get(o).getStepCount())
						nStep_im = walkRecords.get(o).getStepCount();
				}

				// Rounded up to a multiple of 3000 steps, with one sixth per row. Example: a peak
				// of 4200 gives ratio 1.4, then 2, so 6000 and 1000.
				if (nStep_im <= 0L) {
					walkAxisMax = 3000;
					glucoseStep = 500;
				}
				else {
					double stepRatio = nStep_im / 3000.0;
					walkAxisMax = (int)(Math.ceil(stepRatio) * 3000.0);
					glucoseStep = (int)(Math.ceil(stepRatio) * 500.0);
				}
			}

			//データの目盛を書き込む
			for (int i = 0; i <= graphRows; i++)
			{
				// graphRows + 1 evenly spaced rows. Labels count down from the top: row i shows
				// (graphRows - i) times the step plus the base.
				Point startPoint = new Point();
				startPoint.set((int)density2, (int)(graphTop + graphHeight / graphRows * (float)i));
				Point endPoint = new Point();
				endPoint.set((int)graphRight, (int)(graphTop + graphHeight / graphRows * (float)i));

				// The first and last rows coincide with the rounded frame, so only inner rows get
				// dashes.
				if(i != 0 && i != graphRows){
					dashEffect.drawDashedLine(canvas, dividerPaint, startPoint, endPoint);
				}

				String tmpAxisStr = AppState.formatGlucoseValue((graphRows - i) * graphMid + baseValue);
				canvas.drawText(tmpAxisStr, density2 - axisLabelPaint.measureText(tmpAxisStr) - getDensity() * 10.0f, startPoint.y + getDensity() * 5.0f, axisLabelPaint);

				//活動量・歩数グラフ用
				if(blnActivity){
					String subAxisStr = String.valueOf((graphRows - i) * insulinStep + yLabelCount);
					canvas.drawText(subAxisStr, activityAxisRight - bloodLabelPaint.measureText(subAxisStr), startPoint.y + getDensity() * 5.0f, bloodLabelPaint);
				}else if(showSteps){
					String subAxisStr = String.valueOf((graphRows - i) * glucoseStep + glucoseAxisBase);
					canvas.drawText(subAxisStr, activityAxisRight - axisLabelPaint.measureText(subAxisStr), startPoint.y + getDensity() * 5.0f, insulinLabelPaint);
				}

				// Unit captions are drawn once, above the top row, in a larger size. Each paint is
				// reset to the label size afterwards because the same paints draw the remaining
				// rows.
				if (i == 0)
				{
					String unitStr;
					if(AppState.getGlucoseUnitKbn() == 0)
						unitStr = getResources().getString(StringIds.glucoseAxisUnit);
					else
						unitStr = getResources().getString(StringIds.glucoseAxisUnitAlt);
					axisLabelPaint.setTextSize(axisTextSizeBase * getDensity());
					canvas.drawText(unitStr, density2 - axisLabelPaint.measureText(unitStr), graphTop - getDensity() * 15.0f, axisLabelPaint);
					axisLabelPaint.setTextSize(labelTextSizeBase * getDensity());
					if(blnActivity){
						bloodLabelPaint.setTextSize(axisTextSizeBase * getDensity());
						String unit = "(" + getResources().getString(StringIds.activityAxisUnit) + ")";
						canvas.drawText(unit, activityAxisRight - bloodLabelPaint.measureText(unit), graphTop - getDensity() * 15.0f, bloodLabelPaint);
						bloodLabelPaint.setTextSize(labelTextSizeBase * getDensity());
					}else if(showSteps){
						insulinLabelPaint.setTextSize(axisTextSizeBase * getDensity());
						String unit = "(" + getResources().getString(StringIds.stepAxisUnit) + ")";
						canvas.drawText(unit, activityAxisRight - insulinLabelPaint.measureText(unit), graphTop - getDensity() * 15.0f, insulinLabelPaint);
						insulinLabelPaint.setTextSize(labelTextSizeBase * getDensity());
					}
				}
			}

			//時間軸を2時間ごとに書く
			for (int i = 2; i <= 22; i += 2)
			{
				// Hour labels every 2 hours from 2 to 22; 0 and 24 fall on the frame edges and are
				// left out.
				float startPos = density2 + graphWidth / 24.0f * i;
				canvas.drawLine(startPos, graphTop, startPos, topPadding, axisPaint);
				canvas.drawText(String.valueOf(i), startPos - labelPaint.measureText(String.valueOf(i)) / 2.0f, graphTop - getDensity() * 15.0f, labelPaint);
			}
			//1時間ごとの目盛を描く
			for (int i = 1; i <= 23; i++)
			{
				// Short hourly ticks sit in the 5 dp just above the frame.
				float startPos = density2 + graphWidth / 24.0f * i;
				canvas.drawLine(startPos, graphTop - getDensity() * 5.0f, startPos, graphTop - 1.0f, gridPaint);
			}

			//高値・低値の線
			if (DailyGraphActivity.prefs.getBoolean("PrefGluGraphLine", false))
			{
				// The dash pattern scales with the hour width: 20% of an hour drawn, 10% gap.
				float[] intervals = new float[2];
				intervals[0] = graphWidth / 24.0f * 0.2f;
				intervals[1] = graphWidth / 24.0f * 0.1f;
				DashedLine dashed = new DashedLine(intervals);

				// The stored limits (defaults 180 and 70) are converted to the display unit and
				// drawn only if they fall between baseValue and graphMax.
				float upperVal = AppState.convertGlucoseUnit(DailyGraphActivity.prefs.getInt("PrefGluGraphLineUpper", 180));
				if (baseValue <= upperVal && upperVal <= graphMax) {
					float pointY = valueToY(upperVal);
					Point startPoint = new Point();
					startPoint.set((int)density2, (int)pointY);
					Point endPoint = new Point();
					endPoint.set((int)graphRight, (int)pointY);
					dashed.drawDashedLine(canvas, gridLinePaint, startPoint, endPoint);
				}

				float lowerVal = AppState.convertGlucoseUnit(DailyGraphActivity.prefs.getInt("PrefGluGraphLineLower", 70));
				if (baseValue <= lowerVal && lowerVal <= graphMax) {
					float pointY = valueToY(lowerVal);
					Point startPoint = new Point();
					startPoint.set((int)density2, (int)pointY);
					Point endPoint = new Point();
					endPoint.set((int)graphRight, (int)pointY);
					dashed.drawDashedLine(canvas, lowerLinePaint, startPoint, endPoint);
				}
			}

			// First glucose pass, so the line lies under meal photos and bars; a second pass later
			// decides whether it also lands above pump data or above icons.
			drawGraph(canvas);

			// ▼▼▼------ ここからは食事のDB関連 ------▼▼▼
			String sqlStr = "SELECT * FROM T_MEAL_DT";
			String whereStr = "";
			whereStr += " WHERE MEAS_YEAR IS NOT NULL ";
			whereStr += "   AND DELETE_FLG = 0 ";
			if(year != 0)
				whereStr = whereStr + "   AND MEAS_YEAR = " + year;
			if(month != 0)
				whereStr = whereStr + "   AND MEAS_MONTH = " + month;
			if(day != 0)
				whereStr = whereStr + "   AND MEAS_DAY = " + day;
			sqlStr = sqlStr + whereStr;
			// Meals use the same date filter and order as the glucose query, so photos are placed
			// in time order.
			sqlStr = sqlStr + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, " +
								" SYNC_ENT_DATETIME ";

			mCur = (SQLiteCursor)AppState.mainDb.rawQuery(sqlStr, null);
			int list_select_max = mCur.getCount();
			mCur.moveToFirst();

			for(int i = 0; i < list_select_max; i++){
				MealRecord meal = new MealRecord();
				meal.readCursor(mCur);

				//カロリー・炭水化物の合計
				if(meal.getCalorie() < 0)
					summary.calorieNotInput++;
				else
					summary.totalCalorie += meal.getCalorie();

				// A negative calorie or carbohydrate value counts as not entered instead of being
				// added to the totals.
				if(meal.getCarbo() < 0.0)
					summary.carboNotInput++;
				else
					summary.totalCarbo = summary.totalCarbo + meal.getCarbo();

				//写真データが無ければここで読み込む
				boolean loadFlg = false;
				// loadFlg marks photos loaded here. These use textScale in the scale and
				// box height and get two caption lines instead of one.
				if(meal.getPicData() == null){
					meal.loadPicture(this, false);
					loadFlg = true;
				}

				int tmpImageWidth = meal.getPicWidth();
				int tmpImageHeight = meal.getPicHeight();
				float mealPos = timeToX(meal.getMeasHour(), meal.getMeasMinute());

				// Meals without a photo get a full-height time line; with a photo, the line
				// continues below the plot to the photo's top edge.
				if(meal.getPicData() == null){
					canvas.drawLine(mealPos, graphTop, mealPos, topPadding, linePaint);
				}else{
					canvas.drawLine(mealPos, graphTop, mealPos, barBottomY, linePaint);
					if(tmpImageWidth > 0){
						float tmpFl;
						if(loadFlg){
							float heightRatio = textScale;
							// The photo scale is the smaller of the width and height ratios, so
							// the photo fits in barMaxWidth by barMaxHeight and keeps its aspect.
							// Example: limits 300 by 68 with a 640x480 photo give 0.469 and 0.142,
							// so 0.142 is used.
							if(barMaxWidth * heightRatio / tmpImageWidth < barMaxHeight * heightRatio / tmpImageHeight)
								tmpFl = barMaxWidth * heightRatio / tmpImageWidth;
							else
								tmpFl = barMaxHeight * heightRatio / tmpImageHeight;
						}else{
							if(barMaxWidth / tmpImageWidth < barMaxHeight / tmpImageHeight)
								tmpFl = barMaxWidth / tmpImageWidth;
							else
								tmpFl = barMaxHeight / tmpImageHeight;
						}

						// Two matrices are kept: matrixP draws the full photo now at scale tmpFl,
						// and the 2x matrix is stored with the sampled bitmap for the front-order
						// pass below.
						Matrix matrix = new Matrix();
						matrix.preScale(tmpFl * 2.0f, tmpFl * 2.0f);
						// Half the scaled photo width, so the photo is centred on the meal time.
						float ajustValue = tmpImageWidth * tmpFl / 2.0f;
						float photoLeft = mealPos - ajustValue;
						matrix.postTranslate(photoLeft, barBottomY);

						Matrix matrixP = new Matrix();
						matrixP.preScale(tmpFl, tmpFl);
						matrixP.postTranslate(photoLeft, barBottomY);

						IconPlacement place2 = new IconPlacement();
						place2.left = photoLeft;
						place2.top = barBottomY;
						place2.right = mealPos + ajustValue;
						if(loadFlg)
							place2.bottom = barBottomY + barMaxHeight * textScale;
						else
							place2.bottom = barBottomY + barMaxHeight;
						place2.bitmap = meal.getPicBitmapSampled();
						place2.markMatrix = matrix;
						iconPlacements.add(place2);

						canvas.drawRoundRect(new RectF(place2.left, place2.top, place2.right, place2.bottom), getDensity() * 2.5f, getDensity() * 2.5f, borderPaint);

						//写真を差し込む(角丸対応)
						Bitmap picture = meal.getPicBitmap();
						float density = displayMetrics.density;
						// The corner radius is divided by tmpFl so that after the matrix shrinks
						// the bitmap the corners come out at 2.5 dp. Example: density 2 and tmpFl
						// 0.25 give 20 px in the bitmap, 5 px on screen.
						canvas.drawBitmap(roundBitmap(picture, density * 2.5f / tmpFl, density * 2.5f / tmpFl), matrixP, null);

						//カロリーと炭水化物を表示
						if(loadFlg){
							String tmpVal = meal.getCalorieText();
							canvas.drawText(tmpVal, mealPos - dateHeaderPaint.measureText(tmpVal) / 2.0f, place2.bottom + dateHeaderPaint.getTextSize(), dateHeaderPaint);
							String tmpValCarbo = meal.getCarboText();
							canvas.drawText(tmpValCarbo, mealPos - dateHeaderPaint.measureText(tmpValCarbo) / 2.0f, place2.bottom + dateHeaderPaint.getTextSize() * 2.0f, dateHeaderPaint);
						}else{
							String tmpMealText = meal.getCalorieText() + " / " + meal.getCarboText();
							canvas.drawText(tmpMealText, mealPos - dateHeaderPaint.measureText(tmpMealText) / 2.0f, place2.bottom + dateHeaderPaint.getTextSize(), dateHeaderPaint);
						}
					}
				}

				mCur.moveToNext();
			}
			mCur.close();
			// ▲▲▲------ ここまで食事関連 ------▲▲▲

			//前面表示順のリストを写真の数に合わせる
			if(dirty){
				// When photos were removed, trailing order entries are dropped and indexes beyond
				// the new end are lowered by the number removed. Example: [3, 0, 2, 1, 4] with 3
				// photos becomes [3, 0, 2], then [1, 0, 2].
				if(iconPlacements.size() < frontOrder.size()){
					int subjectSize = frontOrder.size() - 1;
					for(int n = frontOrder.size(); n > iconPlacements.size(); n--){
						frontOrder.remove(n - 1);
					}
					int newSize = frontOrder.size() - 1;
					for(int listNum = 0; listNum < frontOrder.size(); listNum++){
						int elementNum = frontOrder.get(listNum);
						if(elementNum > frontOrder.size() - 1){
							frontOrder.set(listNum, elementNum - (subjectSize - newSize));
						}
					}
				}else if(iconPlacements.size() > frontOrder.size()){
					// More photos than order entries resets the order to 0, 1, 2 and so on.
					frontOrder.clear();
					for(int loopNum = 0; loopNum < iconPlacements.size(); loopNum++){
						frontOrder.add(loopNum);
					}
				}
			}else{
				for(int loopNum = 0; loopNum < iconPlacements.size(); loopNum++){
					frontOrder.add(loopNum);
				}
			}

			//写真を表示順に描く
			for(int loopNum = 0; loopNum < iconPlacements.size(); loopNum++){
				// Photos are painted again in frontOrder so a later entry covers earlier ones.
				float frntLeft = iconPlacements.get(frontOrder.get(loopNum)).left;
				float frntTop = iconPlacements.get(frontOrder.get(loopNum)).top;
				float frntRight = iconPlacements.get(frontOrder.get(loopNum)).right;
				float frntBottom = iconPlacements.get(frontOrder.get(loopNum)).bottom;
				float density = displayMetrics.density;
				canvas.drawRoundRect(new RectF(frntLeft, frntTop, frntRight, frntBottom), density * 2.5f, density * 2.5f, borderPaint);

				Matrix frntMatrix = iconPlacements.get(frontOrder.get(loopNum)).markMatrix;
				//倍率を取得
				float[] matrixScalx = new float[9];
				// With no rotation, element 0 of the matrix is the X scale, which sizes the corner
				// radius the same way as above.
				frntMatrix.getValues(matrixScalx);
				float mark = matrixScalx[0];

				Bitmap rBmp = iconPlacements.get(frontOrder.get(loopNum)).bitmap;
				float density1 = displayMetrics.density;
				canvas.drawBitmap(roundBitmap(rBmp, density1 * 2.5f / mark, density1 * 2.5f / mark), frntMatrix, null);
			}

			//活動量データの場合
			if (blnActivity) {
				ActivityExtDb activityDb = new ActivityExtDb();
				ArrayList<ActivityExtDb> activityDB = new ArrayList<ActivityExtDb>();
				activityDb.loadDayEntries(String.format("%04d%02d%02d", year, month, day), activityDB);

				for (int i = 0; i < activityDB.size(); i++) {
					int epstit;
					// Rows with sub id 1 are quarter-hour bars (a quarter of landscapeOffset
					// wide); others span a full hour.
					if(activityDB.get(i).getSubId2() == 1){
						epstit = 4;
					}else{
						epstit = 1;
					}

					// Bars run from the value's height down to 0.5 dp above the plot bottom; zero
					// and negative values draw nothing.
					if (activityDB.get(i).getValue() > 0.0) {
						float mealPos = timeToX(activityDB.get(i).getHour(), activityDB.get(i).getMinute());
						float startY = valueToYDouble(activityDB.get(i).getValue());
						float density = displayMetrics.density;
						float endPos = (int)(landscapeOffset / epstit) + mealPos - density * 0.5f;
						LinearGradient grad;
						// Colour steps at 25, 75 and 125. The gradient starts and ends on the same
						// colour, so each bar is a solid fill.
						if (activityDB.get(i).getValue() < 25.0) {
							grad = new LinearGradient(mealPos + 0.5f * density, startY, endPos, startY, Color.rgb(227, 182, 0), Color.rgb(227, 182, 0), Shader.TileMode.CLAMP);
						}
						else if (activityDB.get(i).getValue() < 75.0) {
							grad = new LinearGradient(mealPos + 0.5f * density, startY, endPos, startY, Color.rgb(250, 134, 5), Color.rgb(250, 134, 5), Shader.TileMode.CLAMP);
						}
						else if (activityDB.get(i).getValue() < 125.0) {
							grad = new LinearGradient(mealPos + 0.5f * density, startY, endPos, startY, Color.rgb(255, 102, 0), Color.rgb(255, 102, 0), Shader.TileMode.CLAMP);
						}
						else {
							grad = new LinearGradient(mealPos + 0.5f * density, startY, endPos, startY, Color.rgb(255, 51, 0), Color.rgb(255, 51, 0), Shader.TileMode.CLAMP);
						}
						dotPaint.setShader(grad);

						canvas.drawRect(0.5f * density + mealPos, startY, mealPos + (int)(landscapeOffset / epstit) - 0.5f * density, (int)topPadding - density * 0.5f, dotPaint);
					}
				}
			}
			//歩数データの場合
			else if(showSteps){
				new WalkRecord();
				ArrayList<WalkRecord> walkRecords = new ArrayList<WalkRecord>();
				String date2 = String.format("%04d%02d%02d", year, month, day);

				// Combined source: the activity daily sums are turned into WalkRecord rows and
				// placed by their time string.
				if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1){
					ActivityExtDb activityDb = new ActivityExtDb();
					ArrayList<ActivityExtDb> activityDayRecord = new ArrayList<ActivityExtDb>();
					activityDb.loadDailySums(date2, date2, activityDayRecord);

					for(int o = 0; o < activityDayRecord.size(); o++) {
						WalkRecord walkRecord = new WalkRecord();
						walkRecord.setDate(activityDayRecord.get(o).getDate());
						walkRecord.setTime(activityDayRecord.get(o).getTime());
						walkRecord.setStep(activityDayRecord.get(o).getStep2());
						walkRecords.add(walkRecord);
					}

					for(int o = 0; o < walkRecords.size(); o++) {
						if (walkRecords.get(o).getStepCount() > 0L) {
							float mealPos = timeStringToX(walkRecords.get(o).getTime());
							float startY = timeMillisToY(walkRecords.get(o).getStepCount());
							float density = displayMetrics.density;
							float endPos = (int)landscapeOffset + mealPos - density * 0.75f;
							LinearGradient grad;

							// Hourly colour bands: below 500, below 1500, below 2500 and above.
							if (walkRecords.get(o).getStepCount() < 500L) {
								grad = new LinearGradient(mealPos + 0.75f * density, startY, endPos, startY, getResources().getColor(ColorIds.stepColorLow), getResources().getColor(ColorIds.stepColorLow), Shader.TileMode.CLAMP);
							}
							else if (walkRecords.get(o).getStepCount() < 1500L) {
								grad = new LinearGradient(mealPos + 0.75f * density, startY, endPos, startY, getResources().getColor(ColorIds.stepColorMiddle), getResources().getColor(ColorIds.stepColorMiddle), Shader.TileMode.CLAMP);
							}
							else if (walkRecords.get(o).getStepCount() < 2500L) {
								grad = new LinearGradient(mealPos + 0.75f * density, startY, endPos, startY, getResources().getColor(ColorIds.stepColorHigh), getResources().getColor(ColorIds.stepColorHigh), Shader.TileMode.CLAMP);
							}
							else {
								grad = new LinearGradient(mealPos + 0.75f * density, startY, endPos, startY, getResources().getColor(ColorIds.stepColorMax), getResources().getColor(ColorIds.stepColorMax), Shader.TileMode.CLAMP);
							}
							barPaint.setShader(grad);

							canvas.drawRect(mealPos + 0.75f * density, startY, mealPos + (int)landscapeOffset - 0.75f * density, (int)topPadding - density * 0.75f, barPaint);
						}
					}
				}
				else{
					// Walk-store source: getTime holds the hour, parsed as an integer and placed
					// at minute 0, and all bars share one colour.
					walkDb.getHourlyWalkSums(date2, walkRecords);

					for (int n = 0; n < walkRecords.size(); n++) {
						if (walkRecords.get(n).getStepCount() > 0L) {
							float mealPos = timeToX(Integer.parseInt(walkRecords.get(n).getTime()), 0);
							float startY = timeMillisToY(walkRecords.get(n).getStepCount());
							float density = displayMetrics.density;
							float endPos = (int)landscapeOffset + mealPos - density * 0.75f;
							LinearGradient grad = new LinearGradient(mealPos + density * 0.75f, startY, endPos, startY, Color.rgb(58, 180, 244), Color.rgb(58, 180, 244), Shader.TileMode.CLAMP);
							barPaint.setShader(grad);

							float density1 = displayMetrics.density;
							canvas.drawRect(mealPos + density1 * 0.75f, startY, mealPos + (int)landscapeOffset - density1 * 0.75f, (int)topPadding - density1 * 0.75f, barPaint);
						}
					}
				}
			}

			// ▼▼▼------ ここからはポンプ（基礎・追加）関連 ------▼▼▼
			PumpDayGraph pump = new PumpDayGraph(getResources(), getDensity(), labelTextSizeBase * getDensity(), year, month, day);
			// The pump totals feed the summary line written by updateActivityText.
			insulinSummary = pump.pumpData;

			//右側の目盛
			for (int i = 0; i <= imStepGraph; i++) {
				// Seven rows, 0 through 6, matching the glucose rows. Basal labels start 10 px
				// right of the plot and bolus labels end at pumpAxisRight. Example: maxImScale 0.5
				// puts "3.0" on the top row.
				double pos = i;
				Point point = new Point();
				point.set((int)density2, (int)(graphTop + graphHeight / imStepGraph * pos));
				new Point().set((int)graphRight, (int)(graphTop + graphHeight / imStepGraph * pos));
				String basalText = String.valueOf((imStepGraph - pos) * pump.maxImScale + minBgScale);
				// Each label is painted twice, first in outlinePaint and then in the coloured
				// paint on top.
				canvas.drawText(basalText, graphRight + 10.0f, point.y + 5, outlinePaint);
				canvas.drawText(basalText, graphRight + 10.0f, point.y + 5, pump.basalPaint);
				String bolusText = String.valueOf((imsulinStepGraph - pos) * pump.maxImsulinmScale + minCarboScale);
				canvas.drawText(bolusText, pumpAxisRight - outlinePaint.measureText(bolusText), point.y + 5, outlinePaint);
				canvas.drawText(bolusText, pumpAxisRight - pump.bolusPaint.measureText(bolusText), point.y + 5, pump.bolusPaint);
			}
			// Unit captions use the larger axis size; both paints are set back to the label size
			// after drawing.
			pump.bolusPaint.setTextSize(axisTextSizeBase * getDensity());
			pump.basalPaint.setTextSize(axisTextSizeBase * getDensity());
			String pumpUnit = "(" + getResources().getString(StringIds.insulinAxisUnit) + ")";
			canvas.drawText(pumpUnit, pumpAxisRight - pump.bolusPaint.measureText(pumpUnit), graphTop - getDensity() * 15.0f, pump.bolusPaint);
			canvas.drawText(pumpUnit, graphRight, graphTop - getDensity() * 15.0f, pump.basalPaint);
			pump.bolusPaint.setTextSize(labelTextSizeBase * getDensity());
			pump.basalPaint.setTextSize(labelTextSizeBase * getDensity());

			// Bolus marks are drawn by the pump graph. The callback stores each mark's bounds,
			// matrix, mutable copies of the normal and selected bitmaps, and its bolus id in
			// thirdValueIndex.
			pump.draw(canvas, density2, graphWidth, topPadding, graphTop, heightRatio, dotPaint2,
					(left, top, right, bottom, matrix, bolusId) -> {
						BitmapItem viewPosition = new BitmapItem();
						viewPosition.left = left;
						viewPosition.top = top;
						viewPosition.right = right;
						viewPosition.bottom = bottom;
						viewPosition.normalBitmap = pump.bolusMark.copy(roundConfig, true);
						viewPosition.selectedBitmap = pump.bolusMarkSelected.copy(roundConfig, true);
						viewPosition.bitmapMatrix = matrix;
						viewPosition.thirdValueIndex = bolusId;
						bitmapItems.add(viewPosition);
					});

			// In the default mode the glucose line is repainted here, above the pump layer but
			// under insulin and event icons; otherwise it is repainted after the icons.
			if (currentMode == defaultSelection) {
				drawGraph(canvas);
			}

			// ▼▼▼------ ここからはインスリン関連 ------▼▼▼
			sqlStr = "SELECT * FROM T_INSULIN_DT";
			whereStr = "";
			whereStr += " WHERE MEAS_YEAR IS NOT NULL ";
			whereStr += "   AND DELETE_FLG = 0 ";
			if(year != 0)
				whereStr = whereStr + "   AND MEAS_YEAR = " + year;
			if(month != 0)
				whereStr = whereStr + "   AND MEAS_MONTH = " + month;
			if(day != 0)
				whereStr = whereStr + "   AND MEAS_DAY = " + day;
			sqlStr = sqlStr + whereStr;
			// Within one minute, rows come by descending INSULIN_ID and then descending entry
			// time, which sets their stacking order.
			sqlStr = sqlStr + " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE, " +
								" INSULIN_ID DESC, " +
								" SYNC_ENT_DATETIME DESC ";

			mCur = (SQLiteCursor)AppState.mainDb.rawQuery(sqlStr, null);
			list_select_max = mCur.getCount();
			mCur.moveToFirst();

			Resources resources = getResources();
			int insulinMarkId = DrawableIds.insulinMark;
			// Normal and selected images are decoded from the same resource, so insulin marks look
			// the same when selected.
			Bitmap mark_e = BitmapFactory.decodeResource(resources, insulinMarkId);
			Bitmap mark_f = BitmapFactory.decodeResource(getResources(), insulinMarkId);

			// The previous dose's time starts at all zeros, so the first dose always begins a new
			// stack at sequence 1.
			int prevYear = 0;
			int prevMonth = 0;
			int prevDay = 0;
			int prevHour = 0;
			int prevMinute = 0;
			int sequence = 0;

			for(int i = 0; i < list_select_max; i++){
				InsulinRecord insulin = new InsulinRecord();
				insulin.readFromCursor(mCur);

				//5分以内に続く注入は上に積み上げる
				if (prevYear == insulin.getYear() && prevMonth == insulin.getMonth() &&
					prevDay == insulin.getDay() && prevHour == insulin.getMeasHour() &&
					prevMinute == insulin.getMeasMinute()) {
					// Doses in the same minute stack on top of each other.
					sequence++;
				}
				else {
					// Times are packed as YYYYMMDDhhmm numbers. A dose stacks if the previous one
					// is no more than 5 minutes earlier: 10:02 followed by 10:06 compares 1002
					// with 1001 (in the low digits) and stacks.
					long startTime2 = (long) prevMinute + prevHour * 100 + prevDay * 10000 + prevMonth * 1000000 + prevYear * 100000000L;

					Calendar cal = Calendar.getInstance();
					cal.set(insulin.getYear(), insulin.getMonth() - 1, insulin.getDay(), insulin.getMeasHour(), insulin.getMeasMinute());
					cal.add(Calendar.MINUTE, -5);

					// If going back 5 minutes crosses midnight, the window starts at 00:00 of the
					// same day instead.
					if (insulin.getDay() == cal.get(Calendar.DATE))
						startTime = (long) cal.get(Calendar.MINUTE) + cal.get(Calendar.HOUR_OF_DAY) * 100
								+ cal.get(Calendar.DATE) * 10000 + (cal.get(Calendar.MONTH) + 1) * 1000000 + cal.get(Calendar.YEAR) * 100000000L;
					else
						startTime = (long) insulin.getDay() * 10000 + insulin.getMonth() * 1000000 + insulin.getYear() * 100000000L;

					if (startTime2 >= startTime) {
						sequence++;
					}
					else {
						sequence = 1;
					}
				}

				float labelPos = timeToX(insulin.getMeasHour(), insulin.getMeasMinute());
				// The first dose sits 8 dp above the plot bottom, and each stacked dose 13 dp
				// higher. At density 2, sequence 3 gives topPadding - 16 - 52.
				float valueBottom = topPadding - getDensity() * 8.0f - (sequence - 1) * 13 * getDensity();

				// The per-record colour is loaded from the second insulin table by the dose's
				// insulin id.
				InsulinRecord2 ins_rec = new InsulinRecord2();
				ins_rec.setRecordId(insulin.getInsulinId());
				ins_rec.loadById();

				// A 6 dp circle in the grid colour under a 5 dp coloured circle leaves a 1 dp
				// ring.
				float boxWidth = getDensity() * 5.0f + getDensity() * 1.0f;
				float innerRadius = getDensity() * 5.0f;

				dotPaint2.setStyle(Paint.Style.FILL);
				dotPaint2.setColor(gridPaint.getColor());
				canvas.drawCircle(labelPos, valueBottom, boxWidth, dotPaint2);

				dotPaint2.setStyle(Paint.Style.FILL);
				dotPaint2.setColor(ins_rec.getColor2());
				canvas.drawCircle(labelPos, valueBottom, innerRadius, dotPaint2);
				dotPaint2.setColor(Color.BLACK);
				canvas.drawText(insulin.getInsulinText(), getDensity() * 7.0f + labelPos, dotPaint2.getTextSize() / 3.0f + valueBottom, dotPaint2);

				Matrix matrix = new Matrix();
				matrix.preScale(0.6f, 0.6f);
				matrix.postTranslate(labelPos, valueBottom);

				//タッチ判定用の座標
				BitmapItem viewPosition = new BitmapItem();
				// The tap area covers the circle and the dose text to its right.
				float bitmapWidth = boxWidth / 1.0f;
				viewPosition.left = labelPos - bitmapWidth;
				viewPosition.top = valueBottom - bitmapWidth;
				viewPosition.right = labelPos + bitmapWidth + getDensity() * 7.0f + dotPaint2.measureText(insulin.getInsulinText());
				viewPosition.bottom = valueBottom + bitmapWidth;
				viewPosition.normalBitmap = mark_e.copy(roundConfig, true);
				viewPosition.selectedBitmap = mark_f.copy(roundConfig, true);
				viewPosition.bitmapMatrix = matrix;
				// Each icon kind fills a different index field: events firstValueIndex, insulin
				// secondValueIndex, bolus thirdValueIndex, medicine itemType 2.
				viewPosition.secondValueIndex = insulin.getRecordId();
				bitmapItems.add(viewPosition);

				prevYear = insulin.getYear();
				prevMonth = insulin.getMonth();
				prevDay = insulin.getDay();
				prevHour = insulin.getMeasHour();
				prevMinute = insulin.getMeasMinute();
				mCur.moveToNext();
			}
			mCur.close();
			// ▲▲▲------ ここまでインスリン関連 ------▲▲▲

			// ▼▼▼------ ここからはイベント関連 ------▼▼▼
			AppState.openDatabases(this);
			String sqlStr3 = "SELECT " + EventRecord.getQualifiedColumns();
			sqlStr3 += " FROM T_EVENT_DT, " + EventMaster.tableName();

			String whereStr3 = "";
			whereStr3 += " WHERE T_EVENT_DT.MEAS_YEAR IS NOT NULL ";
			whereStr3 += "   AND T_EVENT_DT.DELETE_FLG = 0 ";
			// Kind 1 is excluded. Joining on EVENT_KBN brings in the master table's PRIORITY, and
			// the ORDER BY puts higher-priority events into bitmapItems first.
			whereStr3 += "   AND T_EVENT_DT.EVENT_KBN != 1 ";
			if(year != 0)
				whereStr3 = whereStr3 + "   AND T_EVENT_DT.MEAS_YEAR = " + year;
			if(month != 0)
				whereStr3 = whereStr3 + "   AND T_EVENT_DT.MEAS_MONTH = " + month;
			if(day != 0)
				whereStr3 = whereStr3 + "   AND T_EVENT_DT.MEAS_DAY = " + day;
			whereStr3 += "   AND T_EVENT_DT.EVENT_KBN";
			whereStr3 += "     = " + EventMaster.tableName() + ".EVENT_KBN";

			String orderStr2 = " ORDER BY " + EventMaster.tableName() + ".PRIORITY DESC , T_EVENT_DT.MEAS_YEAR , T_EVENT_DT.MEAS_MONTH , T_EVENT_DT.MEAS_DAY , T_EVENT_DT.MEAS_HOUR , T_EVENT_DT.MEAS_MINUTE,  T_EVENT_DT.SYNC_ENT_DATETIME ";

			sqlStr3 = sqlStr3 + whereStr3;
			sqlStr3 = sqlStr3 + orderStr2;

			mCur = (SQLiteCursor)AppState.mainDb.rawQuery(sqlStr3, null);
			list_select_max = mCur.getCount();
			mCur.moveToFirst();

			for(int g = 0; g < list_select_max; g++){
				EventRecord event = new EventRecord();
				event.loadFromCursor(mCur);

				// The previous icon pair is recycled on every row; only the copies kept in
				// bitmapItems survive. The first row recycles the insulin marks.
				if(mark_e != null){
					mark_e.recycle();
					mark_e = null;
				}
				if(mark_f != null){
					mark_f.recycle();
					mark_f = null;
				}

				int eventKbn = event.getEventKbn();
				// Only kinds 2 to 12, 101 and 102 have icons. Other kinds leave the labelled
				// block, so mark_e stays null and no item is added.
				drawEvent: {
					int selectedIconId;
					if (eventKbn == 101) {
						mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon101);
						selectedIconId = DrawableIds.eventIcon101Selected;
					} else if (eventKbn == 102) {
						mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon102);
						selectedIconId = DrawableIds.eventIcon102Selected;
					} else {
						switch (eventKbn) {
						case 2:
							mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon2);
							selectedIconId = DrawableIds.eventIcon2Selected;
							break;
						case 3:
							mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon3);
							selectedIconId = DrawableIds.eventIcon3Selected;
							break;
						case 4:
							mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon4);
							selectedIconId = DrawableIds.eventIcon4Selected;
							break;
						case 5:
							mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon5);
							selectedIconId = DrawableIds.eventIcon5Selected;
							break;
						case 6:
							mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon6);
							selectedIconId = DrawableIds.eventIcon6Selected;
							break;
						case 7:
							mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon7);
							selectedIconId = DrawableIds.eventIcon7Selected;
							break;
						case 8:
							mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon8);
							selectedIconId = DrawableIds.eventIcon8Selected;
							break;
						case 9:
							mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon9);
							selectedIconId = DrawableIds.eventIcon9Selected;
							break;
						case 10:
							mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon10);
							selectedIconId = DrawableIds.eventIcon10Selected;
							break;
						case 11:
							mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon11);
							selectedIconId = DrawableIds.eventIcon11Selected;
							break;
						case 12:
							mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon12);
							selectedIconId = DrawableIds.eventIcon12Selected;
							break;
						default:
							//未対応の区分は表示しない
							break drawEvent;
						}
					}
					mark_f = BitmapFactory.decodeResource(getResources(), selectedIconId);

					// The icon is centred on the event time at scale heightRatio, with its top
					// edge one pixel above the frame so it hangs into the plot.
					float setPosition2_x = timeToX(event.getHour(), event.getMinute()) - mark_e.getWidth() * heightRatio / 2.0f;
					float setPosition2_y = graphTop - 1.0f;
					Matrix matrix = new Matrix();
					matrix.preScale(heightRatio, heightRatio);
					matrix.postTranslate(setPosition2_x, setPosition2_y);

					BitmapItem viewPosition = new BitmapItem();
					viewPosition.left = setPosition2_x;
					viewPosition.top = setPosition2_y;
					viewPosition.right = setPosition2_x + mark_e.getWidth() * heightRatio;
					viewPosition.bottom = setPosition2_y + mark_e.getHeight() * heightRatio;
					viewPosition.normalBitmap = mark_e.copy(roundConfig, true);
					viewPosition.selectedBitmap = mark_f.copy(roundConfig, true);
					viewPosition.bitmapMatrix = matrix;
					viewPosition.firstValueIndex = event.getRecordId();
					bitmapItems.add(viewPosition);
				}
				mCur.moveToNext();
			}
			mCur.close();
			// ▲▲▲------ ここまでイベント関連 ------▲▲▲

			//服薬チェックのマーク
			MedicineCheckDosing mChkDose = new MedicineCheckDosing();
			ArrayList<MedicineCheckDosing> medicineList = new ArrayList<MedicineCheckDosing>();
			// The dosing date is the packed integer year * 10000 + month * 100 + day.
			mChkDose.setDosingDate(year * 10000 + month * 100 + day);
			if(mChkDose.loadByDosingDate(medicineList)){
				int lastHour = -1;
				int lastMinute = -1;
				for(int i = 0; i < medicineList.size(); i++){
					//同じ時刻のマークは一つだけ
					if(medicineList.get(i).getCheckedFlg() != 0 && (lastHour != medicineList.get(i).getCheckHour() || lastMinute != medicineList.get(i).getCheckMin())){
						// Only checked doses get a mark, and a mark is skipped when its hour and
						// minute equal the last drawn mark's, so repeats of one time in a row
						// share a single icon.
						lastHour = medicineList.get(i).getCheckHour();
						lastMinute = medicineList.get(i).getCheckMin();
						// The previous pair is recycled before decoding; the bitmaps in earlier
						// items are copies, so they are not affected.
						if(mark_e != null){
							mark_e.recycle();
						}
						if(mark_f != null){
							mark_f.recycle();
						}
						mark_e = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon2);
						mark_f = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon2Selected);

						float setPosition3_x = timeToX(medicineList.get(i).getCheckHour(), medicineList.get(i).getCheckMin()) - mark_e.getWidth() * heightRatio / 2.0f;
						float setPosition3_y = graphTop - 1.0f;
						Matrix matrix = new Matrix();
						matrix.preScale(heightRatio, heightRatio);
						matrix.postTranslate(setPosition3_x, setPosition3_y);

						BitmapItem viewPosition = new BitmapItem();
						viewPosition.left = setPosition3_x;
						viewPosition.top = setPosition3_y;
						viewPosition.right = setPosition3_x + mark_e.getWidth() * heightRatio;
						viewPosition.bottom = setPosition3_y + mark_e.getHeight() * heightRatio;
						viewPosition.normalBitmap = mark_e.copy(roundConfig, true);
						viewPosition.selectedBitmap = mark_f.copy(roundConfig, true);
						viewPosition.bitmapMatrix = matrix;
						// Medicine items carry type 2 and store date, hour and minute in
						// leftIndex, rightIndex and itemIndex.
						viewPosition.itemType = 2;
						viewPosition.leftIndex = medicineList.get(i).getDosingDate();
						viewPosition.rightIndex = medicineList.get(i).getCheckHour();
						viewPosition.itemIndex = medicineList.get(i).getCheckMin();
						bitmapItems.add(viewPosition);
					}
				}
			}

			//アイコンの表示順のリストをアイコンの数に合わせる
			if(dirty){
				// Same resizing rule as frontOrder: trailing entries are dropped and high indexes
				// lowered by the number removed, or the order is reset when items were added. When
				// not dirty it always restarts from 0.
				if(bitmapItems.size() < activityIds.size()){
					int subSize = activityIds.size() - 1;
					for(int n = activityIds.size(); n > bitmapItems.size(); n--){
						activityIds.remove(n - 1);
					}
					int newSize = activityIds.size() - 1;
					for(int listNum = 0; listNum < activityIds.size(); listNum++){
						int elementNum = activityIds.get(listNum);
						if(elementNum > activityIds.size() - 1){
							activityIds.set(listNum, elementNum - (subSize - newSize));
						}
					}
				}else if(bitmapItems.size() > activityIds.size()){
					activityIds.clear();
					for(int loopNum = 0; loopNum < bitmapItems.size(); loopNum++){
						activityIds.add(loopNum);
					}
				}
			}else{
				activityIds.clear();
				for(int loopNum = 0; loopNum < bitmapItems.size(); loopNum++){
					activityIds.add(loopNum);
				}
			}

			//アイコンを表示順に描く
			for(int loopNum = 0; loopNum < bitmapItems.size(); loopNum++){
				// Icons are painted in activityIds order, so later entries cover earlier ones.
				canvas.drawBitmap(bitmapItems.get(activityIds.get(loopNum)).normalBitmap, bitmapItems.get(activityIds.get(loopNum)).bitmapMatrix, null);
			}

			// Outside the default mode the glucose line goes on top of every icon.
			if (currentMode != defaultSelection) {
				drawGraph(canvas);
			}

			//カレンダーの予定
			if(scheduleMode == 1){
				// Calendar entries for this single day are loaded. Each gets a left and right X
				// stored with setLowValue and setHighValue, which the loader's lookup methods then
				// read.
				CalendarEventLoader eventLoader = new CalendarEventLoader(this);
				ArrayList<CalendarEntry> entries = new ArrayList<CalendarEntry>();
				int startYear = year;
				int startMonth = month;
				int startDay = day;
				if(eventLoader.loadCalendarEvents(entries, startYear, startMonth, startDay, startYear, startMonth, startDay) && entries.size() > 0){
					float density = displayMetrics.density;
					final float rectHalf = density * 5.0f;
					final float gap = density * 2.0f;
					final float textGap = density * 2.0f;

					// The day as a yyyymmdd integer, used to tell whether an entry starts before
					// or ends after it.
					int currentDate = Integer.parseInt(String.valueOf(year) + String.format("%02d", month) + String.format("%02d", day));
					for(int i = 0; i < entries.size(); i++){
						float left;
						float right;
						// An all-day entry spans from 0:00 far enough for a 10 dp dot, a gap and
						// its title, capped at graphRight.
						if(entries.get(i).isAllDay()){
							left = timeToX(0, 0);
							right = rectHalf * 2.0f + left + gap + captionPaint.measureText(entries.get(i).getTitle());
							if(right > graphRight){
								right = graphRight;
							}
						}else{
							// Timed entries that start earlier or end later are clamped to 0:00
							// and 23:59, then widened to fit the title and capped at graphRight.
							if(entries.get(i).startsBefore(currentDate)){
								left = timeToX(0, 0);
							}else{
								left = timeToX(entries.get(i).getBeginHour(), entries.get(i).getBeginMinute());
							}

							if(entries.get(i).endsAfter(currentDate)){
								right = timeToX(23, 59);
							}else{
								right = timeToX(entries.get(i).getEndHour(), entries.get(i).getEndMinute());
							}

							float titleWidth = left + gap + captionPaint.measureText(entries.get(i).getTitle());
							if(right < titleWidth){
								right = titleWidth;
							}
							if(right > graphRight){
								right = graphRight;
							}
						}
						entries.get(i).setLowValue(left);
						entries.get(i).setHighValue(right);
					}

					//終日の予定
					if(entries.get(0).isAllDay()){
						// Only the first entry is checked for all-day, so at most one all-day
						// title is drawn, cut by breakText to fit before right.
						float left = entries.get(0).getLowValue();
						float right = eventLoader.findLowestOtherValue(entries, entries.get(0).getHighValue());
						float textStart = left + 1.5f * rectHalf + 1.5f * gap;
						String title = entries.get(0).getTitle();
						int offset = captionPaint.breakText(title, true, right - textStart, null);
						iconPaint.setARGB(170, 0, 255, 0);
						canvas.drawCircle(density2 + rectHalf, graphTop - (textGap / 2.0f + rectHalf), rectHalf, iconPaint);
						if(offset > 0){
							canvas.drawText(title.substring(0, offset), textStart, graphTop - textGap, captionPaint);
						}
					}

					//時間指定の予定
					iconPaint.setARGB(127, 0, 255, 0);
					// maxTime holds the largest start drawn so far; a timed entry whose start is
					// not later than it is skipped.
					long maxTime = -1L;
					for(int i = 0; i < entries.size(); i++){
						if(!entries.get(i).isAllDay() && maxTime < entries.get(i).getEventStartMillis()){
							float left = entries.get(i).getLowValue();
							float right = eventLoader.findNextHigherValue(entries, i);
							float textStart = left + gap;
							String title = entries.get(i).getTitle();
							int offset = captionPaint.breakText(title, true, right - textStart, null);

							float barRight;
							if(entries.get(i).endsAfter(currentDate)){
								barRight = timeToX(23, 59);
							}else{
								barRight = timeToX(entries.get(i).getEndHour(), entries.get(i).getEndMinute());
							}
							// Bars narrower than 1 dp are widened by 1 dp so very short entries
							// stay visible.
							if(barRight - left < getMetrics().density * 1.0f){
								barRight += getMetrics().density * 1.0f;
							}

							// The bar fills a caption-height band just above the frame, with the
							// title drawn inside it.
							float top = graphTop - (captionPaint.getTextSize() + textGap);
							float bottom = graphTop;
							canvas.drawRect(new RectF(left, top, barRight, bottom), iconPaint);

							if(offset > 0){
								canvas.drawText(title.substring(0, offset), textStart, graphTop - textGap, captionPaint);
							}
							maxTime = entries.get(i).getEventStartMillis();
						}
					}
				}
			}
		}catch(OutOfMemoryError e){
			Toast.makeText(getBaseContext(), "OutOfMemoryError", Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			Toast.makeText(getBaseContext(), "Exception", Toast.LENGTH_LONG).show();
			if (mCur != null && !mCur.isClosed()) {
				mCur.close();
			}
		}
		// The finished bitmap is attached after any failure as well, and the summary text is
		// refreshed last because it reads the totals gathered above.
		System.gc();
		dayImageView.setImageBitmap(canvasBitmap);
		updateActivityText();
	}
	/**
	 * Hour-label paint, created in initPaints at 14 dp.
	 */
	private Paint labelPaint;
	private ReadingSummary insulinSummary;

	/**
	 * Adds the hour-label paint after the base paints are set up.
	 */
	@Override
	protected void initPaints()
	{
		super.initPaints();
		(labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setTextSize(getDensity() * 14.0F);
		Paint paint = labelPaint;
		Resources resources = getResources();
		int labelColorId = ColorIds.labelText;
		paint.setColor(resources.getColor(labelColorId));
		labelPaint.setStrokeWidth(getDensity() * 0.5F);
		labelPaint.setAntiAlias(true);
	}

	// Fills the summary line with the day's totals; the activity value replaces the walk value
	// when the activity display preferences select it.
	@Override
	protected void updateActivityText()
	{
		// Any failure, such as a null summary or insulinSummary, is swallowed and leaves the
		// previous summary text in place.
		try
		{
			// The template is chosen with the same preference test as activity mode. Each
			// ***Name*** placeholder is replaced with a total from summary or the pump data.
			String text = PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
					&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0
					? getString(StringIds.summaryWithActivity).replace("***TotalCalorie***", String.valueOf(summary.totalCalorie))
					.replace("***CalorieNotInput***", String.valueOf(summary.calorieNotInput)).replace("***TotalCarbo***", summary.formatTotalCarbo())
					.replace("***CarboNotInput***", String.valueOf(summary.carboNotInput)).replace("***TotalInsulin***", insulinSummary.getCombinedTotalText())
					.replace("***TotalBasalInsulin***", insulinSummary.getTotalMinutesText()).replace("***TotalBolusInsulin***", insulinSummary.getTotalText())
					.replace("***ActivityValue***", String.valueOf(summary.formatActivityValue()))
					: getString(StringIds.summaryWithWalk).replace("***TotalCalorie***", String.valueOf(summary.totalCalorie))
					.replace("***CalorieNotInput***", String.valueOf(summary.calorieNotInput)).replace("***TotalCarbo***", summary.formatTotalCarbo())
					.replace("***CarboNotInput***", String.valueOf(summary.carboNotInput)).replace("***TotalInsulin***", insulinSummary.getCombinedTotalText())
					.replace("***TotalBasalInsulin***", insulinSummary.getTotalMinutesText()).replace("***TotalBolusInsulin***", insulinSummary.getTotalText())
					.replace("***WalkValue***", String.valueOf(summary.walkValue));
			titleView.setText(text);
			// The long summary is shrunk to fit the title view after the text is set.
			shrinkTextToFit(titleView);
		}
		catch (Exception exception)
		{
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// After this, updateActivityText fails inside its try block and leaves the text unchanged.
		insulinSummary = null;
	}

	/**
	 * Background task that derives the previous and next dates, then builds the bitmap through
	 * BitmapLoadTask. On the UI thread it splits the result into two halves. Its helpers map
	 * day-and-time to X over a three-day span and clamp values to fixed ranges for Y.
	 */
	protected class GraphBitmapTask extends BitmapLoadTask
	{									//キャンセル状態フラグ

		private Context context = null;										//valueToY()のY軸最小値

		/**
		 * Set by requestStop alongside AsyncTask cancellation.
		 */
		private boolean cancelled = false;
		private Paint barPaintTop;
		private Paint barPaintBottom;
		private Paint textPaint;
		
		private float originX;
		private float originY;
		private float dayWidth;

		private float limitHigh;
		private float bottomY;
		private float baseOffset;
		private float pixelsPerSpan;
		private float plotHeight;
		private float chartWidth;
		private float chartHeight;
		private float marginLeft;
		private float marginTop;
		private float marginRight;
		private float marginBottom;
		private int columnCount;
		private int day;
		private int prevDay;
		private int nextMonth;
		private int nextYear;
		
		private int lastIndex;
		private int barWidth;
		private int labelOffset;
		
		private int dotRadius;
		
		protected DailyGraphActivity.DailySummary[] dayTotals;
		
		protected int maxMinutes = 3000;
		protected int minMinutes = 0;
		protected int stepSize = 500;
		/**
		 * (3000 - 0) / 500 = 6 rows; timeToY clamps to 0 through maxMinutes.
		 */
		protected int stepCount = (maxMinutes - minMinutes) / stepSize;
		
		private double maxInsulin = 1.5;
		private double minInsulin = 0;
		private double insulinStep = 0.25;
		/**
		 * 1.5 / 0.25 and 6 / 1 both give 6 rows for the two small ranges.
		 */
		private double insulinStepCount = (maxInsulin - minInsulin) / insulinStep;
		
		private double maxCarbo = 6;
		private double minCarbo = 0;
		private double carboStep = 1;
		private double carboStepCount = (maxCarbo - minCarbo) / carboStep;

		protected int maxGlucose = 150;
		protected int minGlucose = 0;
		protected int glucoseStep = 25;
		/**
		 * 150 / 25 = 6, matching the other row counts.
		 */
		protected int glucoseStepCount = 6;

		float xLabelWidth = 48f;
		float xLabelHeight = 35f;

		private ReadingSummary[] insulinRecords;

		public GraphBitmapTask(Context context)
		{
			super(context);
			this.context = context;
			cancelled = false;
		}
	
		// Converts a day index (0-2) and a minute of that day to an x coordinate.
		private float minuteToX(int minuteIndex, int minute)
		{
			float xResult = 0f;
			try
			{
				float startXofDay = 0;

				// Index 1 starts one dayWidth in and index 2 two; any other index starts at
				// originX. Example: dayWidth 480, index 1, minute 720 gives originX + 480 + 240.
				switch (minuteIndex) {
					case 1 :
						startXofDay = dayWidth;
						break;

					case 2 :
						startXofDay = dayWidth *2;
						break;
				}

				xResult = originX + startXofDay + (dayWidth / 1440 * minute);
			}
			catch (Exception exception)
			{
			}

			return xResult;
		}
		
		/**
		 * Clamps to 0 through 1.5 and maps it linearly onto bottomY to limitHigh. Example:
		 * plotHeight 300 and value 0.75 give bottomY - 150. A null value throws while unboxing, is
		 * caught, and returns 0.
		 */
		private float smallRangeValueToY(Double value)
		{
			float yResult = 0f;

			try
			{
				if(value <= minInsulin)
					yResult = bottomY;
				else
				if(value >= maxInsulin)
					yResult = limitHigh;
				else
					yResult = (float)(bottomY - ((value - minInsulin) * plotHeight / (maxInsulin - minInsulin)));
			}
			catch (Exception exception)
			{
			}

			return yResult;
		}

		/**
		 * Same mapping over 0 through 6. Example: plotHeight 300 and value 1.5 give bottomY - 75.
		 */
		private float largeRangeValueToY(Double value)
		{
			float yResult = 0f;

			try
			{
				if(value <= minCarbo)
					yResult = bottomY;
				else
				if(value >= maxCarbo)
					yResult = limitHigh;
				else
					yResult = (float)(bottomY - ((value - minCarbo) * plotHeight / (maxCarbo - minCarbo)));
			}
			catch (Exception exception)
			{
			}

			return yResult;
		}
    private Paint dataPaint;
    /**
     * These shadow the activity's year, month and day, so doInBackground writes only the task's
     * copies.
     */
    private int year;
    private int month;
    private int prevYear;
    private int prevMonth;
    private int nextDay;

		//日（1始まり）・時・分からX座標を求める
		protected float timeToX(int baseDay,int hour,int minute)
		{
			float ret=0.0f;
			try
			{
				// Whole hours are placed at pixelsPerSpan / 72 over three days and minutes at
				// dayWidth / 1440; the two agree only when pixelsPerSpan is three dayWidths.
				// Example: pixelsPerSpan 1440, day 2, 3:00 gives originX + 20 * 27 = 540.
				ret = originX + pixelsPerSpan/72.0f * ((baseDay-1)*24+hour) + dayWidth/1440.0f*minute;
			}
			catch (Exception e) {
				ret=0.0f;
			}
			return ret;
		}

		//"HHmm"形式の時刻文字列からX座標を求める
		protected float timeStringToX(int baseDay,String time)
		{
			float ret=0.0f;
			try
			{
				// Strings shorter than four characters or with non-digits throw and return 0.
				int hour = Integer.parseInt(time.substring(0,2));
				int minute = Integer.parseInt(time.substring(2,4));
				ret = timeToX(baseDay, hour , minute);
			}
			catch (Exception e) {
				ret=0.0f;
			}
			return ret;
		}

		/**
		 * Uses the activity's baseValue and graphMax as the range, clamping below and above to the
		 * plot edges.
		 */
		protected float xToY(float glucose)
		{
			float ret=0.0f;
			try
			{
				if(glucose <= baseValue)
					ret = bottomY;
				else if(glucose >= graphMax)
					ret = limitHigh;
				else {
					ret = bottomY - (glucose - baseValue) * plotHeight / ((float)graphMax - (float)baseValue);
				}
			}
			catch (Exception e) {
				ret=0.0f;
			}
			return ret;
		}

		/**
		 * Fixed range 0 to 150; values outside it are pinned to bottomY or limitHigh.
		 */
		protected float valueToY(double glucose)
		{
			float ret=0.0f;
			try
			{
				if(glucose <= minGlucose)
					ret = bottomY;
				else if(glucose >= maxGlucose)
					ret = limitHigh;
				else
					ret = (float) (bottomY - (glucose - minGlucose) * plotHeight / ((float) maxGlucose - (float) minGlucose));
			}
			catch (Exception e) {
				ret=0.0f;
			}
			return ret;
		}

		/**
		 * Only an exact graphMax is pinned; every other value is mapped linearly and may land
		 * outside the plot.
		 */
		protected float xToYRaw(float glucose)
		{
			float ret=0.0f;
			try
			{
				if(glucose == graphMax)
					ret = limitHigh;
				else
					ret = bottomY - (glucose - baseValue) * plotHeight / ((float)graphMax - (float)baseValue);
			}
			catch (Exception e) {
				ret=0.0f;
			}
			return ret;
		}

		//線分(x0,y0,x1,y1)の端点をY軸上限で切り詰める
		protected void clipPointsToLimit(float[] points)
		{
			try
			{
				// Expects points as x0, y0, x1, y1 with one end above limitHigh (smaller Y) and
				// moves that end along the segment to limitHigh. Example: (0, 0) to (100, 100)
				// with limitHigh 20 moves the start to (20, 20).
				if(points[1] < limitHigh)
				{
					float dy = points[3] - points[1];
					float dx = points[2] - points[0];
					points[0] = dx - (points[3] - limitHigh) * dx / dy + points[0];
					points[1] = limitHigh;
				}
				else
				{
					// Otherwise the end point is moved. Example: (0, 100) to (100, 0) with
					// limitHigh 20 gives an end at (80, 20).
					float dy = points[1] - points[3];
					points[2] = (points[2] - points[0]) * (points[1] - limitHigh) / dy + points[0];
					points[3] = limitHigh;
				}
			}
			catch (Exception e) {
				AppState.logError("GraphDisp01_Land_Base CSII CalcYPointRevise err! msg="+ e.getMessage());
			}
			return;
		}

		/**
		 * Clamps to 0 through 3000 and maps linearly, so 1500 lands halfway between bottomY and
		 * limitHigh.
		 */
		protected float timeToY(final long minutes){
			float ret = 0.0f;
			try {
				if(minutes <= minMinutes)
					ret = bottomY;
				else if(minutes >= maxMinutes)
					ret = limitHigh;
				else
					ret = bottomY - (minutes - minMinutes) * plotHeight / ((float)maxMinutes - (float)minMinutes);
			} catch (Exception e) {
				ret = 0.0f;
			}
			return ret;
		}


		/**
		 * Type 7 and type 1 map to two of the activity's paints; every other type uses
		 * circleAltPaint.
		 */
		protected Paint selectPaint(int type)
		{
			if(type == 7)
				return iconPaint;
			else if(type == 1)
				return gradientPaint;
			else
				return circleAltPaint;
		}
		public void requestStop() {
			cancelled = true;
		}

		/**
		 * 画像表示の前処理
		 */
		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Runs on the worker thread. The date is kept in the task's own fields before the base
			// class builds the bitmap.
			year=params[0];month=params[1];day=params[2];

			//前日
			final Calendar calendarPrev = Calendar.getInstance();
		    calendarPrev.set(year, month-1, day);
		    // Calendar arithmetic handles month and year rollover, so the first of a month yields
		    // the previous month's last day.
		    calendarPrev.add(Calendar.DAY_OF_MONTH, -1);

		    prevYear = calendarPrev.get(Calendar.YEAR);
		    prevMonth = calendarPrev.get(Calendar.MONTH)+1;
		    prevDay = calendarPrev.get(Calendar.DAY_OF_MONTH);
			//翌日
		    final Calendar calendarNext = Calendar.getInstance();
		    calendarNext.set(year, month-1, day);
		    calendarNext.add(Calendar.DAY_OF_MONTH, +1);

		    nextYear = calendarNext.get(Calendar.YEAR);
		    nextMonth = calendarNext.get(Calendar.MONTH)+1;
		    nextDay = calendarNext.get(Calendar.DAY_OF_MONTH);
			// The base class produces the bitmap that onPostExecute receives.
			return super.doInBackground(params);
		}
		/**
		 *　メインUIスレッドAsyncTaskの後処理
		 */
		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			try{
				// Integer halving: an odd width such as 801 gives two 400 px halves and drops the
				// last column. A null bitmap throws, and the catch clears both views.
				dayImageMiddle.setImageBitmap(Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth()/2,bitmap.getHeight()));
				dayImageRight.setImageBitmap( Bitmap.createBitmap(bitmap,bitmap.getWidth()/2,0,bitmap.getWidth()/2,bitmap.getHeight()));
			}catch (Exception e){
				dayImageMiddle.setImageDrawable(null);					//エラー時は画像を外す
				dayImageRight.setImageDrawable(null);
				AppState.logError("onPostExecute CSII err! msg="+ e.getMessage());
			}
		}
		@Override
		protected void onCancelled(final Bitmap result) {
			// Cancellation only asks for garbage collection; the views keep their previous images.
			System.gc();
		}
		/**
		 * 長文を折り返すための処理
		 * @param text					入力テキスト文字列
		 * @param ln					折り返し行の格納先（２行目で収まらない場合は末尾を「…」にする）
		 * @param maxple				１行の最大表示幅
		 */
		protected void wrapLabel(String text,
								 String ln[],float maxple) {
			// Characters are appended one at a time and measured with textPaint, so ln must hold
			// at least two entries and textPaint must be set.
			int n = 0;
			StringBuilder buf = new StringBuilder();
			for(int i=0; i<text.length();i++) {
				String s = text.substring(i, i + 1);
				buf.append(s);
				final float pl = textPaint.measureText(buf.toString());
				if (pl > maxple) {
					if (n == 0) {
						ln[n++] = buf.toString().substring(0, buf.length() - 1);
						buf.delete(0, buf.length());
						buf.append(text.substring(i, i + 1));
					} else {
						ln[n] = buf.toString().substring(0, buf.length() - 2) + "…";
						return;
					}
				}
			}	//end of for()
			// Text that never overflows a second time goes into the current line as is; empty text
			// sets ln[0] to "".
			ln[n] = buf.toString().substring(0,buf.length());
		}
    }
}
