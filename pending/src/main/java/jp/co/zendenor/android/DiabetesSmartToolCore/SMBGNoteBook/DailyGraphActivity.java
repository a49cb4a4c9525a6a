package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.db.SmbgRecord;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.GraphColors;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;

public class DailyGraphActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {

	protected class Bounds {
		public float left;
		public float top;
		public float right;
		public float bottom;
	}

	protected class BarRect {
		public float left;
		public float top;
		public float right;
		public float bottom;
		public int noteIndex;
	}

	protected class BitmapItem {
		public float left;
		public float top;
		public float right;
		public float bottom;
		public Bitmap normalBitmap;
		public Bitmap selectedBitmap;
		public Matrix bitmapMatrix;
		public int itemIndex;
		public int itemType;
		public int firstValueIndex;
		public int secondValueIndex;
		public int thirdValueIndex;
		public int leftIndex;
		public int rightIndex;

		public BitmapItem() {
			// -1 marks an unused index. itemType starts at 1.
			this.itemType = 1;
			this.firstValueIndex = -1;
			this.secondValueIndex = -1;
			this.thirdValueIndex = -1;
			this.leftIndex = -1;
			this.rightIndex = -1;
		}
	}

	protected class IconPlacement {
		public float left;
		public float top;
		public float right;
		public float bottom;
		public Bitmap bitmap;
		public Matrix markMatrix;

		public IconPlacement() {
		}
	}

	protected class DailySummary {
		public int count = 0;
		public int calorieNotInput = 0;
		public Double averageValue;
		public int carboNotInput;
		public int errorCount;
		public Double activityValue;

		public DailySummary() {
			// averageValue and activityValue both start at 0.0.
			Double zero = averageValue = 0.0;
			carboNotInput = 0;
			errorCount = 0;
			activityValue = zero;
		}

		public String formatActivityValue() {
			// Building the BigDecimal from String.valueOf rounds the shown decimal text, not the
			// binary double. 0.15 becomes 0.2, where new BigDecimal(0.15) would round to 0.1.
			BigDecimal bd = new BigDecimal(String.valueOf(this.activityValue));
			BigDecimal rounded = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			return String.format("%.01f", rounded.doubleValue());
		}

		public String formatAverage() {
			BigDecimal bd = new BigDecimal(String.valueOf(this.averageValue));
			BigDecimal rounded = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			return String.format("%.01f", rounded.doubleValue());
		}
	}

	protected static SharedPreferences prefs;
	protected float graphRight;
	protected float graphWidth;
	protected boolean showActivity;
	protected float markerSize;
	protected int dateOffset;
	protected TextView dateLabel;
	protected float markerGap;
	protected int eventPosition;
	protected ImageView imageView;
	protected float halfMarkerSize;
	protected int nextShokugo;
	protected ImageView titleIcon;
	protected float axisStep;
	protected int tempPosition;
	protected ImageView dayImageView;
	protected float gridSpacing;
	protected int exemptPosition;
	protected Button backButton;
	protected Paint gridPaint;
	protected int year;
	protected Paint hourLinePaint;
	protected LinearLayout topLayout;
	protected int month;
	protected Paint dividerPaint;
	protected LinearLayout graphLayout;
	protected int day;
	protected DailyGraphDialog dayDetailDialog;
	protected LinearLayout bottomLayout;
	protected Paint captionPaint;
	protected MeasMenuDialog menuDialog;
	protected HorizontalScrollView graphScrollView;
	protected Paint labelPaint;
	protected MemoDialog memoDialog;
	protected List<BarRect> barRects;
	protected Paint whitePaint;
	protected ArrayList<Integer> markerIndexes;
	protected Paint borderPaint;
	protected Bounds touchRegion;
	protected Paint highlightPaint;
	protected int selectedSlot;
	protected Paint axisLabelPaint;
	protected String statusMessage;
	protected Paint fillTextPaint;
	protected int dayLabelCount;
	protected byte[] imageBytes;
	protected Paint circleAltPaint;
	protected List<IconPlacement> iconPlacements;
	protected Paint linePaint;
	protected ArrayList<Integer> frontOrder;
	protected Paint gradientPaint;
	protected Paint accentPaint;
	protected Paint circlePaint;
	protected List<BitmapItem> drawList;
	protected Paint lineAccentPaint;
	protected DailyGraphActivity.BitmapLoadTask bitmapTask;
	protected ArrayList<Integer> activityIds;
	protected Paint lineSecondaryPaint;
	protected int showValues;
	protected Paint barPaint;
	protected int graphMinY;
	protected DailySummary summary;
	protected Paint outlinePaint;
	protected int graphMaxValue;
	protected GestureDetector gestureDetector;
	protected Paint dotPaint;
	protected Button dateButton;
	protected Paint dateHeaderPaint;
	protected Paint bandPaint;
	protected Paint textPaint;
	protected boolean dirty;
	protected Paint gridLinePaint;
	private int screenWidth;
	protected Paint lowerLinePaint;
	private int screenHeight;
	protected Paint iconPaint;
	protected float landscapeOffset;
	protected Paint axisPaint;
	protected float shokugoLength;
	protected Paint dayDetailPaint;
	protected float dayImageWidth;
	protected Paint bloodSugarPaint;
	protected boolean initialized;
	protected Paint insulinLabelPaint;
	protected DashedLine dashEffect;
	protected Display display;
	protected DisplayMetrics displayMetrics;
	protected TextView titleView;
	protected TextView statusText;
	protected TextView dateText;
	protected ImageView dayImageMiddle;
	protected ImageView dayImageRight;
	protected FrameLayout contentFrame;
	protected float graphTopY;
	protected float graphBottomY;
	protected float graphHeight;
	protected float graphLeft;
	protected int requestCode = 100;
	private final String cacheKey = "dailygraph.jpg";
	protected final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	protected final Bitmap.Config alphaBitmapConfig = Bitmap.Config.ARGB_8888;
	protected int gridCount = 1;
	protected int noteMode = 2;
	protected int defaultMode = 0;
	protected int bitmapMode = 1;
	protected int secondaryMode = 2;
	protected int tertiaryMode = 3;
	protected int quaternaryMode = 4;
	protected int quinaryMode = 5;
	protected int defaultSelection = 6;
	protected float textScale = 0.7f;
	public final int widthMode = 1;
	public final int heightMode = 2;
	protected float heightRatio = 0.55f;
	// Default glucose axis (mg/dL): max, min, step, row count
	protected final int defaultGlucoseMax = 300;
	protected final int defaultGlucoseMin = 0;
	protected final int defaultGlucoseStep = 50;
	protected final int defaultGlucoseRows = 6;
	// Default glucose axis (mmol/L): max, min, step, row count
	protected final int defaultMmolMax = 30;
	protected final int defaultMmolMin = 0;
	protected final int defaultMmolStep = 5;
	protected final int defaultMmolRows = 6;
	protected int glucoseMax = 300;
	protected int glucoseMin = 0;
	protected int glucoseStep = 50;
	protected int glucoseRows = 6;
	protected final int defaultCalorieMax = 3000;
	protected final int defaultCalorieMin = 0;
	protected final int defaultCalorieStep = 500;
	protected final int defaultCalorieRows = 6;
	protected int calorieMax = 3000;
	protected int calorieMin = 0;
	protected int calorieStep = 500;
	/**
	 * (3000 - 0) / 500 gives 6 rows, the same as defaultCalorieRows.
	 */
	protected int calorieRows = (3000 - 0) / 500;
	protected final int defaultCarboMax = 150;
	protected final int defaultCarboMin = 0;
	protected final int defaultCarboStep = 25;
	protected final int defaultCarboRows = 6;
	protected int carboMax = 150;
	protected int carboMin = 0;
	protected int carboStep = 25;
	protected int carboRows = 6;
	protected Bitmap canvasBitmap = null;
	private boolean firstDraw = true;
	private boolean redrawPending = false;
	protected boolean scrolled = false;
	protected float zoomScale = 1.0f;
	protected float scrollOffsetX = 0.0f;
	protected float scrollOffsetY = 0.0f;
	protected int touchState = 0;
	protected float lastTouchX = 0.0f;
	protected float lastTouchY = 0.0f;
	protected int axisTextSizeBase = 11;
	protected int labelTextSizeBase = 14;
	public int[] colorArray = new int[] { GraphColors.first,
			GraphColors.second, GraphColors.third,
			GraphColors.fourth, GraphColors.fifth };
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int setYear, int setMonth,
				int setDay) {
			year = setYear;
			// DatePicker months are 0-based. month is kept 1-based, and drawGraph subtracts 1
			// again for Calendar.
			month = setMonth + 1;
			day = setDay;
			dirty = false;
			// Markers, ordering and ids from the previous day are cleared before the new day is
			// loaded, so the two days do not mix.
			markerIndexes.clear();
			frontOrder.clear();
			activityIds.clear();
			loadRecords();
			refreshHitTargets();
			redrawLayout();
		}
	};

	// Draws the day's readings, with lines continued towards the
	// neighbouring days' readings at the graph edges.
	private void drawGraph(Canvas canvas) {
		try {
			SmbgRecord prevDayRecord = new SmbgRecord();
			prevDayRecord.setYear(year);
			prevDayRecord.setMonth(month);
			prevDayRecord.setDay(day);
			float d1;
			float d2;
			if (prevDayRecord.loadPreviousDayRecord() && prevDayRecord.getMeasYear() >= 0) {
				Calendar calRecord = Calendar.getInstance();
				calRecord.set(prevDayRecord.getMeasYear(),
						prevDayRecord.getMeasMonth() - 1, prevDayRecord.getMeasDay(),
						prevDayRecord.getMeasHour(), prevDayRecord.getMeasMinute());
				Calendar calStart = Calendar.getInstance();
				calStart.set(year, month - 1, day, 0, 0);
				// graphWidth / 1440 is pixels per minute over a 24-hour day. With graphWidth 720,
				// a 120-minute gap puts the previous reading 60 px from graphLeft, outside the
				// plot.
				d1 = graphLeft - graphWidth / 1440.f
						* AppState.minutesBetween(calStart, calRecord);
				d2 = scaledValueToY(prevDayRecord.getGlucose());

			} else {
				// graphRight and -1 mean "no previous reading". The first-reading check skips the
				// lead-in when d1 >= graphRight.
				d1 = graphRight;
				d2 = -1;
			}
			SmbgRecord nextDayRecord = new SmbgRecord();
			nextDayRecord.setYear(year);
			nextDayRecord.setMonth(month);
			nextDayRecord.setDay(day);
			float d3;
			float d4;
			if (nextDayRecord.loadNextDayRecord() && nextDayRecord.getMeasYear() >= 0) {
				Calendar calRecord = Calendar.getInstance();
				calRecord.set(nextDayRecord.getMeasYear(),
						nextDayRecord.getMeasMonth() - 1, nextDayRecord.getMeasDay(),
						nextDayRecord.getMeasHour(), nextDayRecord.getMeasMinute());
				Calendar calEnd = Calendar.getInstance();
				// The gap to the next day's reading is measured from 23:59, the right end of the
				// shown day.
				calEnd.set(year, month - 1, day, 23, 59);
				d3 = graphRight + graphWidth / 1440.f
						* AppState.minutesBetween(calEnd, calRecord);
				d4 = scaledValueToY(nextDayRecord.getGlucose());
			} else {
				// graphLeft means "no next reading". The last-reading check skips the trailing
				// line when d3 <= graphLeft.
				d3 = graphLeft;
				d4 = -1;
			}
			String sql = "SELECT * FROM T_SMBG_DT" + " WHERE MEAS_YEAR IS NOT NULL "
					+ "   AND DELETE_FLG = 0 ";
			// A zero year, month or day drops that filter.
			if (year != 0) {
				sql += "   AND MEAS_YEAR = " + year;
			}
			if (month != 0) {
				sql += "   AND MEAS_MONTH = " + month;
			}
			if (day != 0) {
				sql += "   AND MEAS_DAY = " + day;
			}
			// Readings come in time order, with SYNC_ENT_DATETIME ordering readings within the
			// same minute, so each segment joins consecutive readings.
			sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			float prevX = -1;
			float prevY = -1;
			int prevShokugo = -1;
			int prevTimeZoneKbn = -1;
			float prevGlucose = 0;
			int prevHHMM = 0;
			float x = -1;
			float y = -1;
			String valueText = "";
			float textLeft = -1;
			// An empty result draws nothing, not even lines towards neighbouring days' readings.
			for (int i = 0; i < count; i++) {
				SmbgRecord record = new SmbgRecord();
				record.readFromCursor(cursor);
				x = timeToX(record.getMeasHour(), record.getMeasMinute());
				y = valueToY(record.getGlucose());
				if (i == 0) {
					if (!(d1 >= graphRight)) {
						ArrayList<Double> yList = new ArrayList<Double>();
						ArrayList<Double> xList = new ArrayList<Double>();
						xList.clear();
						yList.clear();
						xList.add((double) d1);
						xList.add((double) x);
						yList.add((double) d2);
						yList.add((double) y);
						ArrayList<Double> result = PolynomialFitter.leastSquares(xList,
								yList, 2);
						// The lead-in is the straight line through the previous day's reading and
						// the first reading. result.get(0) is its intercept and result.get(1) its
						// slope. Screen y grows downward, so a value below graphBottomY's edge at
						// graphLeft means the line leaves through the bottom, and the segment
						// starts where it crosses that edge instead of at graphLeft.
						if ((float) (result.get(1) * graphLeft + result.get(0)) > graphBottomY) {
							prevX = (float) ((graphBottomY - result.get(0)) / result
									.get(1));
							prevY = graphBottomY;
						} else if ((float) (result.get(1) * graphLeft + result.get(0)) < graphTopY) {
							prevX = (float) ((graphTopY - result.get(0)) / result
									.get(1));
							prevY = graphTopY;
						} else {
							prevX = graphLeft;
							prevY = (float) (result.get(1) * graphLeft + result.get(0));
						}

					}
				}
				// prevX and prevY stay -1 on the first pass unless a lead-in start was found, so
				// no segment is drawn before the first reading.
				if (prevX != -1 && prevY != -1) {
					// This segment is drawn over the previous marker, so that marker is drawn
					// again below to stay on top of the line. On the first pass prevTimeZoneKbn
					// and prevShokugo are still -1, so no marker or value appears at the lead-in
					// start point.
					canvas.drawLine(prevX, prevY, x, y, accentPaint);
					boolean isDrawCircle = false;
					if (prevTimeZoneKbn == 7) {
						float halfSize = displayMetrics.density * 4;
						canvas.drawRect(prevX - halfSize, prevY - halfSize, prevX
								+ halfSize, prevY + halfSize, lineAccentPaint);
						isDrawCircle = true;
					} else if (prevTimeZoneKbn == 8) {
						float halfSize = displayMetrics.density * 4;
						canvas.drawRect(prevX - halfSize, prevY - halfSize, prevX
								+ halfSize, prevY + halfSize, lineSecondaryPaint);
						isDrawCircle = true;
					} else {
						if (prevShokugo == 0) {
							float radius = displayMetrics.density * 4;
							canvas.drawCircle(prevX, prevY, radius, accentPaint);
							isDrawCircle = true;
						} else if (prevShokugo == 1) {
							float radius = displayMetrics.density * 4;
							canvas.drawCircle(prevX, prevY, radius, circlePaint);
							isDrawCircle = true;
						}
					}

					if (isDrawCircle && showValues == 1) {
						// Unit type 0 shows whole numbers. Other units keep the decimal value.
						if (AppState.getUnitType() == 0) {
							valueText = String.valueOf((int) prevGlucose);
						} else {
							valueText = String.valueOf(prevGlucose);
						}
						// Readings from 22:30 on, with HHMM 2245 for 22:45 for example, take their
						// label on the left of the marker so the text does not run towards the
						// right edge.
						if (prevHHMM < 2230) {
							textLeft = prevX + 6 * getDensity();
						} else {
							textLeft = prevX - 6 * getDensity()
									- fillTextPaint.measureText(valueText);
						}
						// Adding a third of the text size to the baseline roughly centres the text
						// on the marker.
						canvas.drawText(valueText, textLeft, prevY
								+ fillTextPaint.getTextSize() / 3, fillTextPaint);
					}
				}
				if (record.getTimeZoneKbn() == 7) {
					float halfSize = displayMetrics.density * 4;
					canvas.drawRect(x - halfSize, y - halfSize, x + halfSize, y
							+ halfSize, lineAccentPaint);
				} else if (record.getTimeZoneKbn() == 8) {
					float halfSize = displayMetrics.density * 4;
					canvas.drawRect(x - halfSize, y - halfSize, x + halfSize, y
							+ halfSize, lineSecondaryPaint);
				} else {
					if (record.getShokugo() == 0) {
						float radius = displayMetrics.density * 4;
						canvas.drawCircle(x, y, radius, accentPaint);
					} else {
						float radius = displayMetrics.density * 4;
						canvas.drawCircle(x, y, radius, circlePaint);
					}
				}

				if (showValues == 1) {

					if (AppState.getUnitType() == 0) {
						valueText = String.valueOf((int) record.getGlucose());
					} else {
						valueText = String.valueOf(record.getGlucose());
					}
					if ((record.getMeasHour() * 100 + record.getMeasMinute()) < 2230) {
						textLeft = x + 6 * getDensity();
					} else {
						textLeft = x - 6 * getDensity()
								- fillTextPaint.measureText(valueText);
					}
					canvas.drawText(valueText, textLeft, y
							+ fillTextPaint.getTextSize() / 3, fillTextPaint);
				}

				// Touch area around the marker, widened to cover the value text
				float dotRadius = displayMetrics.density * 4 * 2.0f;
				// With density 2.0 the marker radius is 8 px and the touch square is 32 px wide
				// before any text width is added.
				BarRect rect = new BarRect();
				rect.left = x - dotRadius;
				rect.top = y - dotRadius;
				rect.right = rect.left + dotRadius * 2;
				rect.bottom = rect.top + dotRadius * 2;
				if (showValues == 1) {
					if ((record.getMeasHour() * 100 + record.getMeasMinute()) < 2230) {
						rect.right += fillTextPaint.measureText(valueText);
					} else {
						// Late readings have their label on the left, so the touch area starts at
						// the label's left edge instead.
						rect.left = textLeft;
					}
				}
				// noteIndex holds the record id, not the position in barRects.
				rect.noteIndex = record.getRecordId();
				barRects.add(rect);
				prevShokugo = record.getShokugo();
				prevTimeZoneKbn = record.getTimeZoneKbn();
				prevGlucose = record.getGlucose();
				prevHHMM = record.getMeasHour() * 100 + record.getMeasMinute();
				if (i == count - 1) {
					if (!(d3 <= graphLeft)) {
						ArrayList<Double> yList = new ArrayList<Double>();
						ArrayList<Double> xList = new ArrayList<Double>();
						xList.clear();
						yList.clear();
						xList.add((double) d3);
						xList.add((double) x);
						yList.add((double) d4);
						yList.add((double) y);
						ArrayList<Double> result = PolynomialFitter.leastSquares(xList,
								yList, 2);
						float endY;
						float endX;
						// This is the same edge clipping as the lead-in, applied at graphRight.
						// The line ends where it leaves through the top or bottom if that comes
						// first.
						if ((float) (result.get(1) * graphRight + result.get(0)) < graphTopY) {
							endX = (float) ((graphTopY - result.get(0)) / result
									.get(1));
							endY = graphTopY;
						} else if ((float) (result.get(1) * graphRight + result.get(0)) > graphBottomY) {
							endX = (float) ((graphBottomY - result.get(0)) / result
									.get(1));
							endY = graphBottomY;
						} else {
							endX = graphRight;
							endY = (float) (result.get(1) * graphRight + result.get(0));
						}
						// The last marker is drawn again so it sits over the trailing line.
						canvas.drawLine(x, y, endX, endY, accentPaint);
						if (record.getTimeZoneKbn() == 7) {
							float halfSize = displayMetrics.density * 4;
							canvas.drawRect(x - halfSize, y - halfSize, x + halfSize,
									y + halfSize, lineAccentPaint);
						} else if (record.getTimeZoneKbn() == 8) {
							float halfSize = displayMetrics.density * 4;
							canvas.drawRect(x - halfSize, y - halfSize, x + halfSize,
									y + halfSize, lineSecondaryPaint);
						} else {
							if (record.getShokugo() == 0) {
								float radius = displayMetrics.density * 4;
								canvas.drawCircle(x, y, radius, accentPaint);
							} else {
								float radius = displayMetrics.density * 4;
								canvas.drawCircle(x, y, radius, circlePaint);
							}
						}

						if (showValues == 1) {

							// prevGlucose and prevHHMM were already set from this record above, so
							// this label shows the last reading itself.
							if (AppState.getUnitType() == 0) {
								valueText = String.valueOf((int) prevGlucose);
							} else {
								valueText = String.valueOf(prevGlucose);
							}
							if (prevHHMM < 2230) {
								textLeft = x + 6 * getDensity();
							} else {
								textLeft = x - 6 * getDensity()
										- fillTextPaint.measureText(valueText);
							}
							canvas.drawText(valueText, textLeft, y
									+ fillTextPaint.getTextSize() / 3, fillTextPaint);
						}

					}
				}
				cursor.moveToNext();
				// These are stored after the marker is drawn, so the next pass draws its segment
				// from this reading.
				prevY = y;
				prevX = x;
			}
			cursor.close();
			// There is one index for each touch rect in barRects.
			for (int i = 0; i < barRects.size(); i++) {
				markerIndexes.add(i);
			}
		} catch (Exception e) {
			// Drawing errors are ignored
		}
	}
}
