package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import app.db.SmbgRecord;
import java.util.ArrayList;
import java.util.Calendar;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;

public class DailyGraphActivity2 extends BaseActivity {

	protected BitmapLoadTask[] bitmapLoadTasks;
	protected Paint fillTextPaint;
	protected Bitmap[] graphBitmaps;
	protected Paint lineStrokePaint;
	protected Paint altPointPaint;
	protected Paint markerLinePaint;
	protected int showValues = 0;
	protected Paint crossPaint;
	protected boolean glucoseEnabled = false;
	protected int isDaily = 0;
	protected ArrayList<ChartPoint>[] pointLists;
	protected ArrayList<Integer>[] indexLists;
	protected ArrayList<Integer>[] selectedIndexLists;
	protected Paint axisPaint;
	protected int shokugoMode;
	protected DisplayMetrics metrics;
	protected float bottomY;
	protected ArrayList<ChartPointData>[] chartDataLists;
	protected float middleY;
	protected float bottomY2;
	protected float leftX;
	protected float rightX;
	protected float columnWidth2;
	protected final int pageCount;
	protected int currentPage;
	protected int graphWidth;
	protected int graphHeight;

	protected class ChartPoint implements Cloneable {
		public int color;
		public float left;
		public float right;
		public float top;
		public float bottom;

		@Override
		public ChartPoint clone() {
			ChartPoint localChartPoint = null;
			try {
				localChartPoint = (ChartPoint) super.clone();
			} catch (Exception localException) {
				localException.printStackTrace();
			}
			return localChartPoint;
		}
	}

	public final ScreenMetrics createScreenMetrics(DisplayMetrics metrics) {
		ScreenMetrics screenMetrics = new ScreenMetrics();
		screenMetrics.setDensity(metrics.density);
		screenMetrics.setDensityDpi(metrics.densityDpi);
		screenMetrics.setScaledDensity(metrics.scaledDensity);
		screenMetrics.setWidthPixels(metrics.widthPixels);
		screenMetrics.setHeightPixels(metrics.heightPixels);
		screenMetrics.setXdpi(metrics.xdpi);
		screenMetrics.setYdpi(metrics.ydpi);
		return screenMetrics;
	}

	protected void drawGlucoseGraph2(Canvas canvas, int pageNum, int year, int month, int day) {
		try {
			SmbgRecord startRecord = new SmbgRecord();
			startRecord.setYear(year);
			startRecord.setMonth(month);
			startRecord.setDay(day);
			
			float startX = -1.0F;
			float startY = -1.0F;
			float endX = -1.0F;
			float endY = -1.0F;
			float X;
			float Y;
			
			boolean loaded;
			
			loaded = startRecord.loadPreviousDayRecord();
			if (loaded && startRecord.getYear9() >= 0) {
				Calendar startTime = Calendar.getInstance();
				// Calendar months are zero-based, hence the -1.
				startTime.set(startRecord.getYear9(), startRecord.getMonth9()-1, startRecord.getDay(),
						startRecord.getMeasHour(), startRecord.getMeasMinute());
				Calendar dayStart = Calendar.getInstance();
				dayStart.set(year, month-1, day, 0, 0);
				// Places the previous day's reading off the left edge, scaled by columnWidth2/1440
				// pixels per minute of a day. With columnWidth2 = 720, each minute is 0.5 px, so a
				// 60-minute result shifts the point 30 px from leftX.
				startX = leftX - columnWidth2/1440*AppState.minutesBetween(dayStart, startTime);
				startY = glucoseToYLow(startRecord.getGlucoseDisplay());
			} else {
				// With no previous reading, startX is set to rightX so the "startX < rightX" test
				// on the first row fails and no leading segment is drawn.
				startX = rightX;
				startY = -1.0F;
			}
			
			SmbgRecord endRecord = new SmbgRecord();
			endRecord.setYear(year);
			endRecord.setMonth(month);
			endRecord.setDay(day);
			
			loaded = endRecord.loadNextDayRecord();
			if (loaded && endRecord.getYear9() >= 0) {
				Calendar endTime = Calendar.getInstance();
				endTime.set(endRecord.getYear9(), endRecord.getMonth9()-1, endRecord.getDay(),
						endRecord.getMeasHour(), endRecord.getMeasMinute());
				Calendar dayEnd = Calendar.getInstance();
				dayEnd.set(year, month-1, day, 23, 59);
				endX = rightX + columnWidth2/1440*AppState.minutesBetween(dayEnd, endTime);
				endY = glucoseToYLow(endRecord.getGlucoseDisplay());
			} else {
				// With no next reading, endX is set to leftX so the "endX > leftX" test on the
				// last row fails and no trailing segment is drawn.
				endX = leftX;
				endY = -1.0F;
			}

			String SqlQRY = "SELECT * FROM T_SMBG_DT";
			SqlQRY += " WHERE MEAS_YEAR IS NOT NULL ";
			SqlQRY += "   AND DELETE_FLG = 0 ";
			// A zero year, month or day leaves that part of the date unfiltered.
			if (year != 0) {
				SqlQRY += "   AND MEAS_YEAR = " + year;
			}
			if (month != 0) {
				SqlQRY += "   AND MEAS_MONTH = " + month;
			}
			if (day != 0) {
				SqlQRY += "   AND MEAS_DAY = " + day;
			}
			// Chronological order is required because each row draws a line back to the previous
			// row. SYNC_ENT_DATETIME orders readings taken in the same minute.
			SqlQRY += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";
			
			
			SQLiteCursor reader = (SQLiteCursor) AppState.mainDb.rawQuery(SqlQRY, null);
			int rows = reader.getCount();
			reader.moveToFirst();
			String valueText = "";
			float tempX = -1.0F;
			float tempY = -1.0F;
			int i = 0;
			
			int beforeTimeZone = -1;
			int beforeShokugo = -1;
			float beforeGlucose = 0;
			float textX = -1.0F;
			int beforeTime = 0;
			
			while (i < rows) {
				SmbgRecord record = new SmbgRecord();
				record.readFromCursor(reader);
				X = timeToX(record.getMeasHour(), record.getMeasMinute());
				Y = glucoseToY(record.getGlucoseDisplay());
				// 前日のデータが存在し、表示データの範囲内
				if ((i == 0) && (startX < rightX)) {
					ArrayList<Double> aX = new ArrayList<Double>();
					ArrayList<Double> aY = new ArrayList<Double>();
					aX.clear();
					aY.clear();
					aX.add((double)startX);
					aX.add((double)X);
					aY.add((double)startY);
					aY.add((double)Y);
					// a.get(0) is used as the intercept and a.get(1) as the slope of the line
					// through the two points, so the segment can be cut at the plot edge.
					ArrayList<Double> a = PolynomialFitter.leastSquares(aX, aY, 2);
					
					float tmpY = (float) (a.get(1)*leftX + a.get(0));

					// The segment is clipped where it crosses bottomY2, or at leftX when it stays
					// in range; below bottomY the raw previous-day point is used.
					if (tmpY > bottomY2) {
						tempX = (float) ((bottomY2 - a.get(0))/a.get(1));
						tempY = bottomY2;
					} else if ((float) (a.get(1)*leftX + a.get(0)) < bottomY) {
						tempX = startX;
						tempY = startY;
					} else {
						tempX = leftX;
						tempY = (float) (a.get(1)*leftX + a.get(0));
					}									
				}
				
				// -1 marks "no previous point". From the second row on these hold the previous
				// row's X and Y, so each row connects back to the one before it.
				if (tempX != -1.0F && tempY != -1.0F) {
					if (glucoseEnabled == false) {
						canvas.drawLine(tempX, tempY, X, Y, lineStrokePaint);
					}
					// 前の点のマーカーを描いた場合のみ値を表示する
					int pointDrawn;
					// This redraws the previous marker over the new line. After a clipped edge
					// point, beforeTimeZone and beforeShokugo are still -1, so no marker or value
					// is drawn there.
					if (beforeTimeZone == 7) {
						float size = 4.0F * metrics.density;
						canvas.drawRect(tempX - size, tempY - size, tempX + size, tempY + size, markerLinePaint);
						pointDrawn = 1;
					} else if (beforeTimeZone == 8) {
						float size = 4.0F * metrics.density;
						canvas.drawRect(tempX - size, tempY - size, tempX + size, tempY + size, crossPaint);
						pointDrawn = 1;
					} else if (beforeShokugo == 0) {
						float size = 4.0F * metrics.density;
						canvas.drawCircle(tempX, tempY, size, lineStrokePaint);
						pointDrawn = 1;
					} else if (beforeShokugo == 1) {
						float size = 4.0F * metrics.density;
						canvas.drawCircle(tempX, tempY, size, altPointPaint);
						pointDrawn = 1;
					} else {
						pointDrawn = 0;
					}
					if (pointDrawn == 1 && showValues == 1) {
						// Unit type 0 shows the value truncated to an integer.
						if (AppState.getGlucoseUnitKbn() == 0) {
							valueText = String.valueOf((int)beforeGlucose);
						} else {
							valueText = String.valueOf(beforeGlucose);
						}
						// Times are HHMM, so 2230 is 22:30. Later labels go left of the point to
						// stay inside the plot: 22:45 gives 2245, so the label goes left.
						if (beforeTime < 2230) {
							textX = tempX + 6.0F * getDensity();
						} else {
							textX = tempX - 6.0F * getDensity() - fillTextPaint.measureText(valueText);
						}
						canvas.drawText(valueText, textX, tempY + fillTextPaint.getTextSize()/3.0F, fillTextPaint);
					}
				}
				if (record.getTimeZone() == 7) {
					float size = 4.0F * metrics.density;
					canvas.drawRect(X - size, Y - size, X + size, Y + size, markerLinePaint);
				} else if (record.getTimeZone() == 8) {
					float size = 4.0F * metrics.density;
					canvas.drawRect(X - size, Y - size, X + size, Y + size, crossPaint);
				} else if (record.getShokugo() == 0) {
					float size = 4.0F * metrics.density;
					canvas.drawCircle(X, Y, size, lineStrokePaint);
				} else {
					float size = 4.0F * metrics.density;
					canvas.drawCircle(X, Y, size, altPointPaint);					
				}
				if (showValues == 1) {
					if (AppState.getGlucoseUnitKbn() == 0) {
						valueText = String.valueOf((int)record.getGlucoseDisplay());
					} else {
						valueText = String.valueOf(record.getGlucoseDisplay());
					}
					int timePt = record.getMeasHour()*100 + record.getMeasMinute();
					if (timePt < 2230) {
						textX = X + 6.0F * getDensity();
					} else {
						textX = X - 6.0F * getDensity() - fillTextPaint.measureText(valueText);
					}
					canvas.drawText(valueText, textX, Y + fillTextPaint.getTextSize()/3.0F, fillTextPaint);
				}
				// The touch area is twice the 4 dp marker half-size, and it is widened to cover
				// the value label when labels are shown.
				float size = 4.0F * metrics.density * 2.0F;
				ChartPoint RectF = new ChartPoint();
				RectF.left = X - size;
				RectF.top = Y - size;
				RectF.right = RectF.left + size * 2.0F;
				RectF.bottom = RectF.top + size * 2.0F;
				if (showValues == 1) {
					int timePt = record.getMeasHour()*100 + record.getMeasMinute();
					if (timePt < 2230) {
						RectF.right += fillTextPaint.measureText(valueText);
					} else {
						RectF.left = textX;
					}
				}
				// The color field carries the record ID, which is used to find the tapped reading.
				RectF.color = record.getRecordId();
				this.pointLists[pageNum].add(RectF);
				beforeShokugo = record.getShokugo();
				beforeTimeZone = record.getTimeZone();
				beforeGlucose = record.getGlucoseDisplay();
				beforeTime = record.getMeasHour()*100 + record.getMeasMinute();

				// 翌日のデータが存在し、表示データの範囲内
				if (i == rows - 1 && endX > leftX) {
					ArrayList<Double> aX = new ArrayList<Double>();
					ArrayList<Double> aY = new ArrayList<Double>();
					aX.clear();
					aY.clear();
					aX.add((double)endX);
					aX.add((double)X);
					aY.add((double)endY);
					aY.add((double)Y);
					ArrayList<Double> a = PolynomialFitter.leastSquares(aX, aY, 2);
					
					// Clips the trailing segment at bottomY or bottomY2, or ends it at rightX when
					// it stays in range.
					if ((float) (a.get(1)*rightX + a.get(0)) < bottomY) {
						tempX = (float) ((bottomY - a.get(0))/a.get(1));
						tempY = bottomY;
					} else if ((float) (a.get(1)*rightX + a.get(0)) > bottomY2) {
						tempX = (float) ((bottomY2 - a.get(0))/a.get(1));
						tempY = bottomY2;
					} else {
						tempX = rightX;
						tempY = (float) (a.get(1)*rightX + a.get(0));
					}	

					if (glucoseEnabled == false) {
						canvas.drawLine(X, Y, tempX, tempY, lineStrokePaint);
					}
					// The last marker is drawn again so it sits on top of the trailing line.
					if (record.getTimeZone() == 7) {
						float pointSize = 4.0F * metrics.density;
						canvas.drawRect(X - pointSize, Y - pointSize, X + pointSize, Y + pointSize, markerLinePaint);
					} else if (record.getTimeZone() != 8) {
						if (record.getShokugo() == 0) {
							float pointSize = 4.0F * metrics.density;
							canvas.drawCircle(X, Y, pointSize, lineStrokePaint);
						} else {
							float pointSize = 4.0F * metrics.density;
							canvas.drawCircle(X, Y, pointSize, altPointPaint);
						}
					} else {
						float pointSize = 4.0F * metrics.density;
						canvas.drawRect(X - pointSize, Y - pointSize, X + pointSize, Y + pointSize, crossPaint);
					}
					if (showValues == 1) {
						if (AppState.getGlucoseUnitKbn() == 0) {
							// beforeGlucose and beforeTime were already set from this record, so
							// they describe the current point.
							valueText = String.valueOf((int)beforeGlucose);
						} else {
							valueText = String.valueOf(beforeGlucose);
						}
						int beforeTimePt = beforeTime;
						if (beforeTimePt < 2230) {
							textX = X + 6.0F * getDensity();
						} else {
							textX = X - 6.0F * getDensity() - fillTextPaint.measureText(valueText);
						}
						canvas.drawText(valueText, textX, Y + fillTextPaint.getTextSize()/3.0F, fillTextPaint);
					}
				}
				
				reader.moveToNext();
				i++;
				tempY = Y;
				tempX = X;
			}
			reader.close();
			
			// indexLists receives the positions 0 to n-1 of the points added for this page.
			for (int l = 0; l < this.pointLists[pageNum].size(); l++) {
				this.indexLists[pageNum].add(l);
			}
			
		} catch (Exception localException) {
			String str = "DrawGlucoseGraph[" + String.valueOf(pageNum) + "] err. msg=" + localException.getMessage();
			logMessage(str);
		}
		
	}
	
	protected float getDensity() {
		return this.metrics.density;
	}
}
