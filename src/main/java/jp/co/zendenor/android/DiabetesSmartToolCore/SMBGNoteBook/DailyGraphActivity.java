/*
 * Draws one day of blood glucose readings onto canvasBitmap, together with meals, insulin, events,
 * medication checks, activity or step bars and calendar entries, and opens detail dialogs when the
 * drawn items are touched. The first onWindowFocusChanged after onCreate runs loadRecords.
 * loadRecords queries the main database, paints the day and fills the hit lists barRects,
 * iconPlacements and bitmapItems along with their order lists markerIndexes, frontOrder and
 * activityIds. onTouchEvent tests those lists, and moveToFront and redrawAll repaint the same
 * bitmap. refreshHitTargets runs BitmapLoadTask to build a three-day strip for the long-press
 * scroll mode, and each day change clears the order lists before reloading.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import app.fileexport.ImageFileExporter;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import java.io.ByteArrayOutputStream;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.widget.Toast;
import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;
import app.db.EventMaster;
import app.db.EventRecord;
import app.db.BolusRecord;
import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import app.db.MealRecord;
import app.db.MedicineCheckDosing;
import app.db.MetaSetting;
import app.db.SmbgMemo;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEventLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import app.db.ActivityRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AnimIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Shader;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapRegionDecoder;
import java.io.IOException;


/**
 * gestureDetector feeds onFling, onScroll and onLongPress from onTouchEvent, where they switch
 * days or enter the three-day scroll mode. onDown only clears bitmapSelected, and onShowPress and
 * onSingleTapUp do nothing.
 */
public class DailyGraphActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {

	/**
	 * Plain rectangle in canvas coordinates. gestureHandler holds one for the memo picture drawn
	 * by drawPreview, and onTouchEvent compares touches with it, edges included.
	 */
	protected class Bounds {
		public float left;
		public float top;
		public float right;
		public float bottom;
    }

	/**
	 * Touch rectangle around one glucose marker, added to barRects by drawGraph. noteIndex holds
	 * the reading's record id, which onTouchEvent passes to showDayDetailDialog.
	 */
	protected class BarRect {
		public float left;
		public float top;
		public float right;
		public float bottom;
		public int noteIndex;
    }

	/**
	 * Icon drawn on the day graph (insulin mark, event or medication check) with its hit
	 * rectangle, its normal and pressed bitmaps and the matrix that places them. The index fields
	 * default to -1 and carry the record ids or keys that onTouchEvent hands to a dialog, so the
	 * touch code treats only values above 0 as set.
	 */
	protected class BitmapItem {
		public float left;
		public float top;
		public float right;
		public float bottom;
		public Bitmap normalBitmap;
		public Bitmap selectedBitmap;
		public Matrix bitmapMatrix;
		public int itemIndex;
		/**
		 * 1 for insulin and event icons. loadRecords sets 2 for medication checks, which open the
		 * medication dialog through showDatePicker(int, int, int) instead of the detail dialog.
		 */
		public int itemType;
		/**
		 * Event record id, filled by the event loop in loadRecords.
		 */
		public int firstValueIndex;
		/**
		 * Insulin record id, filled by the insulin loop in loadRecords. redrawAll skips items
		 * where this is above 0.
		 */
		public int secondValueIndex;
		public int thirdValueIndex;
		/**
		 * For medication checks, leftIndex holds the dosing date as yyyymmdd, rightIndex the check
		 * hour and itemIndex the check minute, in the order showDatePicker(int, int, int) takes
		 * them.
		 */
		public int leftIndex;
		public int rightIndex;

		public BitmapItem() {
			this.itemType = 1;
			this.firstValueIndex = -1;
			this.secondValueIndex = -1;
			this.thirdValueIndex = -1;
			this.leftIndex = -1;
			this.rightIndex = -1;
		}
    }

	/**
	 * Meal picture placed in the band below the plot: its rectangle is used for the frame and for
	 * hit tests, its bitmap for repaints, and its matrix scales and places it.
	 */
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

	/**
	 * Per-day totals for the summary text. loadRecords puts the calorie sum in count, the
	 * carbohydrate sum in averageValue and the step count in errorCount, while BitmapLoadTask uses
	 * totalCalorie, totalCarbo and walkValue. Both count meals with a negative calorie or
	 * carbohydrate value as not entered instead of adding them.
	 */
	protected class DailySummary {
		public int count = 0;
		public int calorieNotInput = 0;
		public Double averageValue = 0.0;
		public int carboNotInput = 0;
		public int errorCount = 0;
		public Double activityValue = 0.0;

		/**
		 * Sets averageValue back to 0.0 and points activityValue at the same boxed zero;
		 * carboNotInput and errorCount return to 0.
		 */
		public DailySummary() {
			Double zero = averageValue = 0.0;
			carboNotInput = 0;
			errorCount = 0;
			activityValue = zero;
		}

		/**
		 * Rounds through a BigDecimal built from the decimal string of the double, so a half step
		 * rounds up as printed. 0.15 becomes 0.2, whereas the binary double behind it lies just
		 * below 0.15. String.format then prints one decimal, so 3.0 shows as 3.0.
		 */
		public String formatActivityValue() {
			BigDecimal bd = new BigDecimal(String.valueOf(this.activityValue));
			BigDecimal rounded = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			return String.format("%.01f", rounded.doubleValue());
		}

		/**
		 * Same rounding as formatActivityValue. loadRecords stores the day's carbohydrate total
		 * here, so updateActivityText shows this value in the total carbohydrate slot.
		 */
		public String formatAverage() {
			BigDecimal bd = new BigDecimal(String.valueOf(this.averageValue));
			BigDecimal rounded = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			return String.format("%.01f", rounded.doubleValue());
		}

		public int		totalCalorie = 0;
		public Double	totalCarbo = 0.0;
		public int		walkValue;

		/**
		 * Rounds totalCarbo for the three-day summaries; for example 12.25 g prints as 12.3.
		 */
		public String	formatTotalCarbo() {
			BigDecimal 	bigValue = new BigDecimal(String.valueOf(totalCarbo));
			// 小数点以下1桁の四捨五入
			bigValue = bigValue.setScale(1, BigDecimal.ROUND_HALF_UP);

			return String.format("%.01f", bigValue.doubleValue());
		}
    }

	/**
	 * Default shared preferences, held in a static field. CreateInit and BtnDispSelect_Click
	 * assign it, and loadRecords and the background task read the target line settings from it.
	 */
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
	/**
	 * Hit rectangles of the glucose markers in drawing order. loadRecords clears the list before
	 * drawGraph refills it.
	 */
	protected List<BarRect> barRects;
	protected Paint whitePaint;
	/**
	 * Indexes into barRects that onTouchEvent tests from the last entry down. drawGraph appends
	 * 0..n-1, so the date-changing and focus reload paths clear this list before calling
	 * loadRecords, which keeps it the same length as barRects.
	 */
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
	/**
	 * Meal pictures of the day, indexed in the order the meal query returns them; frontOrder
	 * decides which one is painted on top.
	 */
	protected List<IconPlacement> iconPlacements;
	protected Paint linePaint;
	/**
	 * Paint order of iconPlacements: the last entry is painted last, so it ends on top, and
	 * onTouchEvent tests it first.
	 */
	protected ArrayList<Integer> frontOrder;
	protected Paint gradientPaint;
	protected Paint accentPaint;
	protected Paint circlePaint;
	protected List<BitmapItem> drawList;
	protected Paint lineAccentPaint;
	protected DailyGraphActivity.BitmapLoadTask bitmapTask;
	/**
	 * Paint order of bitmapItems. moveToFront puts a chosen id at index 0, the paint loops go from
	 * index 0 upwards, and the touch loops test from the last index down.
	 */
	protected ArrayList<Integer> activityIds;
	protected Paint lineSecondaryPaint;
	/**
	 * 1 draws each glucose value beside its marker and widens the marker's hit rectangle to cover
	 * the text; other values draw no text.
	 */
	protected int showValues;
	protected Paint barPaint;
	/**
	 * Id of the record whose dialog was opened last (reading, event, insulin, bolus or memo).
	 * onActivityResult looks that record up again to decide whether the dialog should close.
	 */
	protected int graphMinY;
	protected DailySummary summary;
	protected Paint outlinePaint;
	/**
	 * Dosing date given to the last showDatePicker(int, int, int). Together with graphLeftOffset
	 * (hour) and graphBottomOffset (minute), it lets onActivityResult find the medication checks
	 * again for request 1004.
	 */
	protected int graphMaxValue;
	protected GestureDetector gestureDetector;
	protected Paint dotPaint;
	protected Button dateButton;
	protected Paint dateHeaderPaint;
	protected Paint bandPaint;
	protected Paint textPaint;

	// 画像表示画面やダイアログを開いた後に true
	protected boolean dirty = false;
	protected Paint gridLinePaint;
	private int screenWidth;
	protected Paint lowerLinePaint;
	private int screenHeight;
	protected Paint iconPaint;
    /**
     * Width of one hour on the plot (graphWidth / 24), set in loadRecords. The bar widths use it,
     * and so does the wider memo picture area when the class is GraphDisp01_Land.
     */
    protected float landscapeOffset = 0f;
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
	/**
	 * RGB_565 for the day bitmap and the three-day strip, which start by filling the background
	 * colour and so need no alpha. Picture and icon copies use ARGB_8888, which keeps the
	 * transparent rounded corners.
	 */
	protected final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	protected final Bitmap.Config alphaBitmapConfig = Bitmap.Config.ARGB_8888;
	protected int gridCount = 1;
	protected int noteMode = 2;
	/**
	 * currentMode and showDayDetailDialog use these ints as mode codes: 6 (defaultSelection) for a
	 * glucose reading, 1 for an event, 2 for insulin, and any other value for a bolus record.
	 * defaultMode 0 is the idle state that fling, the calendar button and the dragging reload
	 * restore.
	 */
	protected int defaultMode = 0;
	protected int bitmapMode = 1;
	protected int secondaryMode = 2;
	protected int tertiaryMode = 3;
	protected int quaternaryMode = 4;
	protected int quinaryMode = 5;
	protected int defaultSelection = 6;
	/**
	 * Fraction of the picture band used for pictures that loadRecords loads through loadPicture.
	 * Those pictures also get calorie and carbohydrate on separate lines beneath them.
	 */
	protected float textScale = 0.7f;
	public final int widthMode = 1;
	public final int heightMode = 2;
	/**
	 * Scale of the event and medication icons, copied into zoom and iconScale.
	 */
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
	 * Evaluates to 6 rows of 500 each.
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
	/**
	 * The day graph drawn by loadRecords and shown in dayImageView. moveToFront and redrawAll draw
	 * over it again, and loadRecords and onDestroy recycle it before replacing or dropping it.
	 */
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
	/**
	 * Self-assessment icons. A memo's self-assessment value from 1 to 5 selects entry value - 1,
	 * and 0 shows no icon.
	 */
	public int[] colorArray = new int[] { DrawableIds.selfAssessIcon1,
			DrawableIds.selfAssessIcon2, DrawableIds.selfAssessIcon3,
			DrawableIds.selfAssessIcon4, DrawableIds.selfAssessIcon5 };
	/**
	 * DatePicker months are 0-based, so 1 is added before storing. The order lists are cleared and
	 * dirty is reset, so loadRecords rebuilds the paint orders from scratch instead of reconciling
	 * them.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int setYear, int setMonth,
				int setDay) {
			year = setYear;
			month = setMonth + 1;
			day = setDay;
			dirty = false;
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
		// The catch swallows any failure, and barRects and markerIndexes then hold only the
		// readings handled before it.
		try {
			// A probe record for the selected date fetches the last reading before that day. Its x
			// lies off graphLeft by AppState.minutesBetween(midnight, reading) minutes at
			// graphWidth / 1440 pixels per minute.
			SmbgRecord prevDayRecord = new SmbgRecord();
			prevDayRecord.setYear(year);
			prevDayRecord.setMonth(month);
			prevDayRecord.setDay(day);
			float prevDayX;
			float prevDayY;
			if (prevDayRecord.loadPreviousDayRecord() && prevDayRecord.getMeasYear() >= 0) {
				Calendar calRecord = Calendar.getInstance();
				calRecord.set(prevDayRecord.getMeasYear(),
						prevDayRecord.getMeasMonth() - 1, prevDayRecord.getMeasDay(),
						prevDayRecord.getMeasHour(), prevDayRecord.getMeasMinute());
				Calendar calStart = Calendar.getInstance();
				calStart.set(year, month - 1, day, 0, 0);
				prevDayX = graphLeft - graphWidth / 1440.f
						* AppState.minutesBetween(calStart, calRecord);
				// scaledValueToY does not clamp, so a previous-day value above graphMax or below
				// baseValue lands outside the plot; the lead-in line is cut at the plot edge
				// further down.
				prevDayY = scaledValueToY(prevDayRecord.getGlucose());

			} else {
				// graphRight and -1 mean "no previous reading". The first-reading check skips the
				// lead-in when prevDayX >= graphRight.
				prevDayX = graphRight;
				prevDayY = -1;
			}
			// The same for the first reading after the day, measured from 23:59 and placed off
			// graphRight.
			SmbgRecord nextDayRecord = new SmbgRecord();
			nextDayRecord.setYear(year);
			nextDayRecord.setMonth(month);
			nextDayRecord.setDay(day);
			float nextDayX;
			float nextDayY;
			if (nextDayRecord.loadNextDayRecord() && nextDayRecord.getMeasYear() >= 0) {
				Calendar calRecord = Calendar.getInstance();
				calRecord.set(nextDayRecord.getMeasYear(),
						nextDayRecord.getMeasMonth() - 1, nextDayRecord.getMeasDay(),
						nextDayRecord.getMeasHour(), nextDayRecord.getMeasMinute());
				Calendar calEnd = Calendar.getInstance();
				calEnd.set(year, month - 1, day, 23, 59);
				nextDayX = graphRight + graphWidth / 1440.f
						* AppState.minutesBetween(calEnd, calRecord);
				nextDayY = scaledValueToY(nextDayRecord.getGlucose());
			} else {
				// graphLeft means "no next reading". The last-reading check skips the trailing
				// line when nextDayX <= graphLeft.
				nextDayX = graphLeft;
				nextDayY = -1;
			}
			// The day's readings in time order, with SYNC_ENT_DATETIME ordering readings that
			// share a minute. A year, month or day of 0 drops that condition from the query.
			String sql = "SELECT * FROM T_SMBG_DT" + " WHERE MEAS_YEAR IS NOT NULL "
					+ "   AND DELETE_FLG = 0 ";
			if (year != 0) {
				sql += "   AND MEAS_YEAR = " + year;
			}
			if (month != 0) {
				sql += "   AND MEAS_MONTH = " + month;
			}
			if (day != 0) {
				sql += "   AND MEAS_DAY = " + day;
			}
			sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";
			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			// prevX and prevY of -1 mean there is no earlier point, so the first reading gets a
			// line only from the lead-in.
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
			for (int i = 0; i < count; i++) {
				SmbgRecord record = new SmbgRecord();
				record.readFromCursor(cursor);
				// x comes from the time of day and y from the clamped valueToY, so readings
				// outside baseValue..graphMax sit on the plot's top or bottom edge.
				x = timeToX(record.getMeasHour(), record.getMeasMinute());
				y = valueToY(record.getGlucose());
				// For the first reading, the line through the previous-day point and this point is
				// cut where it enters the plot. The code reads result.get(0) as the intercept and
				// result.get(1) as the slope. Example: points (-100, 500) and (100, 200) give
				// slope -1.5 and intercept 350. At graphLeft 50 the line is at 275, and with
				// graphBottomY 260 it starts on the bottom edge at x = (260 - 350) / -1.5 = 60
				// instead.
				if (i == 0) {
					if (!(prevDayX >= graphRight)) {
						ArrayList<Double> yList = new ArrayList<Double>();
						ArrayList<Double> xList = new ArrayList<Double>();
						xList.clear();
						yList.clear();
						xList.add((double) prevDayX);
						xList.add((double) x);
						yList.add((double) prevDayY);
						yList.add((double) y);
						ArrayList<Double> result = PolynomialFitter.leastSquares(xList,
								yList, 2);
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
				// Each segment runs from the previous point to this one, and the previous marker
				// is drawn again on top so the line does not cover it. Time zone 7 and 8 give
				// squares in two colours; otherwise shokugo 0 and 1 give filled circles in two
				// colours.
				if (prevX != -1 && prevY != -1) {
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

					// The previous value is relabelled only when its marker was redrawn. Readings
					// at 22:30 or later put the text 6 dp left of the marker so it stays inside
					// the image, and earlier ones put it 6 dp to the right. Unit setting 0 prints
					// the value as an integer.
					if (isDrawCircle && showValues == 1) {
						if (AppState.getGlucoseUnitKbn() == 0) {
							valueText = String.valueOf((int) prevGlucose);
						} else {
							valueText = String.valueOf(prevGlucose);
						}
						if (prevHHMM < 2230) {
							textLeft = prevX + 6 * getDensity();
						} else {
							textLeft = prevX - 6 * getDensity()
									- fillTextPaint.measureText(valueText);
						}
						canvas.drawText(valueText, textLeft, prevY
								+ fillTextPaint.getTextSize() / 3, fillTextPaint);
					}
				}
				// Marker for the current reading, using the same shape rules, except that any
				// shokugo other than 0 takes circlePaint.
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

				// Label for the current reading, placed by the same 22:30 rule; textLeft is kept
				// for the hit rectangle below.
				if (showValues == 1) {

					if (AppState.getGlucoseUnitKbn() == 0) {
						valueText = String.valueOf(record.getGlucose());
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
				// Example: density 2 gives a dotRadius of 16, a 32 px square centred on the
				// marker. With values shown, the square widens to the right by the text width, or
				// starts at textLeft when the text sits left of the marker.
				BarRect rect = new BarRect();
				rect.left = x - dotRadius;
				rect.top = y - dotRadius;
				rect.right = rect.left + dotRadius * 2;
				rect.bottom = rect.top + dotRadius * 2;
				if (showValues == 1) {
					if ((record.getMeasHour() * 100 + record.getMeasMinute()) < 2230) {
						rect.right += fillTextPaint.measureText(valueText);
					} else {
						rect.left = textLeft;
					}
				}
				rect.noteIndex = record.getRecordId();
				barRects.add(rect);
				// Kept so the next iteration can redraw this marker and its label over the
				// following segment; prevHHMM stores 07:05 as 705.
				prevShokugo = record.getShokugo();
				prevTimeZoneKbn = record.getTimeZoneKbn();
				prevGlucose = record.getGlucose();
				prevHHMM = record.getMeasHour() * 100 + record.getMeasMinute();
				// After the last reading, a trailing line heads towards the next day's first
				// reading and is cut where it leaves the plot: at the top or bottom edge, or
				// otherwise at graphRight. The last marker and its label are then drawn again over
				// it.
				if (i == count - 1) {
					if (!(nextDayX <= graphLeft)) {
						ArrayList<Double> yList = new ArrayList<Double>();
						ArrayList<Double> xList = new ArrayList<Double>();
						xList.clear();
						yList.clear();
						xList.add((double) nextDayX);
						xList.add((double) x);
						yList.add((double) nextDayY);
						yList.add((double) y);
						ArrayList<Double> result = PolynomialFitter.leastSquares(xList,
								yList, 2);
						float endY;
						float endX;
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

							if (AppState.getGlucoseUnitKbn() == 0) {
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
				// The cursor advances, and this point becomes the start of the next segment.
				cursor.moveToNext();
				prevY = y;
				prevX = x;
			}
			cursor.close();
			// Appends 0..n-1 for the rectangles just built; barRects was cleared by loadRecords
			// before this call.
			for (int i = 0; i < barRects.size(); i++) {
				markerIndexes.add(i);
			}
		} catch (Exception e) {
			// Drawing errors are ignored
		}
	}

	protected int graphLeftOffset;

	protected int graphBottomOffset;

	protected boolean isBusy;

	private boolean bitmapSelected ;

	protected int scrollStep;

	protected int labelStep;


	protected int currentMode;

	protected LinearLayout bottomLayout2;

	protected HorizontalScrollView scrollView;

	protected Button exportButton;

	protected int endY;

	protected int containerHeight;

	protected int dataCount ;

	protected int maxTime;

	protected int minTime;

	protected MemoDialog activityDialog;

	protected int startTime;
	
	protected int currentPosition;

	protected boolean horizontalScrollMode ;

	protected float touchStartX;

	protected float scaleFactor;

    protected int scheduleMode;

    protected int dailyTotalMode;

    protected float topPadding;

    protected ImageView hiddenImageView;

    protected int baseValue;

    protected int graphMax;

    protected int axisTextSize;

    protected boolean dragging;

    protected int yLabelCount;

    protected BitmapLoadTask loadTask;

    protected int xPerHour;

    protected int xPerMinute;

    protected ArrayList<Integer> valueList;

    protected List<BitmapItem> bitmapItems;

    protected Bounds gestureHandler;

    private int viewWidth;

    protected float maxValueY;

    protected float density;

    protected float strokeDp;

    protected float dividerX1;

    protected float dividerX2;

    protected int colorNormal;
    protected int colorMid;
    protected int colorBar;
    protected int colorWarn;

	protected void CreateInit() {
		horizontalScrollMode = false;
		bitmapSelected = false;
		dirty = false;
		currentMode = defaultMode;
		// -1 marks that no item has been remembered for onActivityResult yet.
		graphMinY = -1;
		graphMaxValue = -1;
		graphLeftOffset = -1;
		graphBottomOffset = -1;
		isBusy = false;
		// 画面layoutの制御
		topLayout = (LinearLayout) findViewById(ViewIds.layoutTop);
		bottomLayout = (LinearLayout) findViewById(ViewIds.layoutBottom);
		bottomLayout2 = (LinearLayout) findViewById(ViewIds.layoutBottom2);
		// Normal layout: both toolbar rows visible, and the scroll-mode row hidden while still
		// taking its space.
		topLayout.setVisibility(android.view.View.VISIBLE);
		bottomLayout.setVisibility(android.view.View.VISIBLE);
		bottomLayout2.setVisibility(android.view.View.INVISIBLE);

		backButton = (Button) findViewById(ViewIds.btnBack);
		this.exportButton = ((Button) findViewById(ViewIds.btnExport));

		// Turns strokeDp into whole pixels, rounded up.
		strokeDp = (int) Math.ceil(strokeDp * this.getMetrics().density);

		scrollView = (HorizontalScrollView) findViewById(ViewIds.scrollDailyGraph);

		dayImageMiddle = (ImageView) findViewById(ViewIds.imageDayMiddle);
		dayImageRight = (ImageView) findViewById(ViewIds.imageDayRight);

		// The scroll view's own listener only watches down and up, and returning false leaves the
		// scrolling itself to the HorizontalScrollView. On up, any position that isScrolledToEdge
		// does not accept ends scroll mode through restoreViewsAfterScroll, which may also change
		// the day.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchStartX = event.getX();
					scaleFactor = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					touchStartX = 0;
					scaleFactor = 0;
					if (!isScrolledToEdge()) {
						restoreViewsAfterScroll();
					}
					break;
				}
				return false;
			}
		});

		display = getWindowManager().getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		try {
			// If getSize throws, the deprecated getHeight supplies the height instead.
			// onTouchEvent uses this height to convert touch Y into canvas Y.
			Point outSize = new Point();
			display.getSize(outSize);
			this.containerHeight = outSize.y;
		} catch (Exception ex) {
			this.containerHeight = display.getHeight();
		}

		dateLabel = (TextView) findViewById(ViewIds.textDateLabel);
		dayImageView = (ImageView) findViewById(ViewIds.imageDay);
		hiddenImageView = ((ImageView) findViewById(ViewIds.imageHidden));
		hiddenImageView.setVisibility(View.GONE);

		contentFrame = (FrameLayout) findViewById(ViewIds.frameContent);
		titleView = (TextView) findViewById(ViewIds.textTitle);
		statusText = (TextView) findViewById(ViewIds.textStatus);
		imageView = (ImageView) findViewById(ViewIds.imageView);
		dateText = (TextView) findViewById(ViewIds.textDate);

		// 前の画面より年月日を取得
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Calendar cal = Calendar.getInstance();
			year = extras.getInt("YEAR", cal.get(Calendar.YEAR));
			month = extras.getInt("MONTH", cal.get(Calendar.MONTH) + 1);
			day = extras.getInt("DAY", cal.get(Calendar.DATE));
		} else {
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DATE);
		}

		// Fresh hit lists; loadRecords clears and refills them on each draw.
		this.barRects = new ArrayList<BarRect>();
		this.barRects.clear();
		this.iconPlacements = new ArrayList<IconPlacement>();
		this.iconPlacements.clear();
		this.bitmapItems = new ArrayList<BitmapItem>();
		this.bitmapItems.clear();
		this.gestureHandler = null;
		

        // showValues defaults to 0 here, scheduleMode to 0 and dailyTotalMode to 1.
        this.showValues = (prefs = PreferenceManager.getDefaultSharedPreferences(this)).getInt("PrefDailyGluValMode", 0);
        this.scheduleMode = prefs.getInt("PrefDailyGluScheduleMode", 0);
        this.dailyTotalMode = prefs.getInt("PrefDailyDailyTotalMode", 1);
        this.redrawLayout();
        // Makes the first onWindowFocusChanged perform the initial load. By then initPaints has
        // run and dayImageView has a size, and loadRecords needs both.
        this.dragging = true;
	}

	/**
	 * Maps a glucose value to canvas Y, clamped between topPadding (at baseValue or below) and
	 * maxValueY (at graphMax or above). Y grows downwards, so larger values get smaller Y.
	 * Example: baseValue 0, graphMax 300, graphHeight 400 and topPadding 500 put 150 at 500 - 150
	 * * 400 / 300 = 300.
	 */
	protected float valueToY(float aValue) {
		float y = 0;
		try {
			if (aValue <= this.baseValue) {
				y = topPadding;
			} else if (aValue >= this.graphMax) {
				y = maxValueY;
			} else {
				// transform value
				y = topPadding - (aValue - this.baseValue) * graphHeight
						/ (this.graphMax - this.baseValue);
			}
		} catch (Exception ex) {
		}

		return y;
	}

	/**
	 * Same clamped mapping for activity values, with yLabelCount as the lower bound and
	 * axisTextSize as the upper bound. Example: bounds 0 and 150 with a graphHeight of 400 put 75
	 * at topPadding - 200.
	 */
	protected float valueToYDouble(double aDoubleValue) {
		float y = 0;
		try {
			if (aDoubleValue <= this.yLabelCount) {
				y = topPadding;
			} else if (aDoubleValue >= this.axisTextSize) {
				y = maxValueY;
			} else {
				// transform value
				y = (float) (topPadding - (aDoubleValue - this.yLabelCount) * graphHeight
						/ (this.axisTextSize - this.yLabelCount));
			}
		} catch (Exception ex) {
		}

		return y;
	}

	/**
	 * Unclamped version of valueToY, used for the neighbouring days' readings so the lines towards
	 * them keep their true slope before being cut at the plot edges.
	 */
	protected float scaledValueToY(float scaledValue) {
		float y = 0;
		try {
			y = topPadding - (scaledValue - this.baseValue) * graphHeight
					/ (this.graphMax - this.baseValue);
		} catch (Exception ex) {
		}

		return y;
	}

	/**
	 * Same clamped mapping, with startTime as the lower bound and walkAxisMax (the steps axis top) as the upper bound.
	 */
	protected float timeMillisToY(long aTimeValue) {
		float y = 0;
		try {
			// Example: startTime 0, walkAxisMax 6000 and a graphHeight of 400 put 1500 steps at
			// topPadding - 100.
			if (aTimeValue <= this.startTime) {
				y = topPadding;
			} else if (aTimeValue >= this.walkAxisMax) {
				y = maxValueY;
			} else {
				// transform value
				y = topPadding - (aTimeValue - this.startTime) * graphHeight
						/ (this.walkAxisMax - this.startTime);
			}
		} catch (Exception ex) {
		}

		return y;
	}

	/**
	 * Maps a time of day to canvas X: density holds the plot's left edge, each hour is graphWidth
	 * / 24 and each minute graphWidth / 1440. Example: a graphWidth of 960 puts 06:30 at density +
	 * 240 + 20 = density + 260.
	 */
	protected float timeToX(int hour, int minute) {
		float x = 0;
		try {
			x = this.density + graphWidth / 24 * hour + (graphWidth / 1440) * minute;
		} catch (Exception ex) {
		}

		return x;
	}

	/**
	 * Reads an "HHMM" string such as "0730" as 07:30. A short or non-numeric string makes the
	 * parse throw, and the method then returns 0.
	 */
	protected float timeStringToX(String hhmm) {
		float x = 0;
		try {
			int hour = Integer.parseInt(hhmm.substring(0, 2));
			int minute = Integer.parseInt(hhmm.substring(2, 4));

			x = timeToX(hour, minute);
		} catch (Exception ex) {
		}

		return x;
	}

	// Cancels a running image task and starts building the three-day images again.
	protected void refreshHitTargets() {
		try {
			// The old task is stopped in two ways: AsyncTask.cancel marks it cancelled, and
			// cancelRequest sets the flag buildBitmap checks between drawing stages. A stopped
			// task returns null after recycling its bitmap.
			AsyncTask task = loadTask;
			if (task != null) {
				task.cancel(true);
				loadTask.cancelRequest();
				loadTask = null;
			}
			// The strip images are removed before System.gc, so the views no longer hold the
			// previous halves while the new strip is built.
			dayImageMiddle.setImageDrawable(null);
			dayImageRight.setImageDrawable(null);
			System.gc();
			// doInBackground reads only the first three entries: year, 1-based month and day.
			Integer[] params = new Integer[5];
			params[0] = year;
			params[1] = month;
			params[2] = day;
			params[3] = 0;
			(loadTask = new BitmapLoadTask(this)).execute(params);
		} catch (Exception ex) {
			AppState.logError("Create3DaysImage err! msg=" + ex.getMessage());
		}
	}

	/**
	 * Ends scroll mode. Half the view width is subtracted so the comparison uses the view's
	 * centre: a centre left of the first day boundary moves to the previous day, and a centre at
	 * or past the second boundary moves to the next. Example: a width of 1080 and a dividerX1 of
	 * 1200 give a diff1 of 660, so a scrollX of 600 goes back a day.
	 */
	private void restoreViewsAfterScroll() {
		try {
			int diff1 = (int) dividerX1 - scrollView.getWidth() / 2;
			int diff2 = (int) dividerX2 - scrollView.getWidth() / 2;

			if ((scrollView.getScrollX() < diff1)) {
				changeDay(false);
			} else if (scrollView.getScrollX() >= diff2) {
				changeDay(true);
			}

			topLayout.setVisibility(android.view.View.VISIBLE);
			bottomLayout.setVisibility(android.view.View.VISIBLE);
			bottomLayout2.setVisibility(android.view.View.INVISIBLE);
			horizontalScrollMode = false;
		} catch (Exception ex) {
		}
	}

	/**
	 * Top of the visible window frame, used as the status bar height when drawing over the
	 * captured view.
	 */
	private int getStatusBarHeight() {
		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

		return rectangle.top;
	}

	/**
	 * Returns true when the scroll position lies in one of two bands, one near the start and one
	 * near the end of the range; the callers then stay in scroll mode, and any other position ends
	 * it. Example: two 1620 px images on a 1080 px display give a range of 2160, so the bands are
	 * 135..900 and 1260..2025.
	 */
	private boolean isScrolledToEdge() {
		boolean isScrolled = false;

		int totalImagesWidth = dayImageMiddle.getWidth() + dayImageRight.getWidth();
		int scrollRange = totalImagesWidth - getDisplayWidth();

		int offset = scrollRange / 3 + getDisplayWidth() / 6;

		if ((offset >= scrollView.getScrollX()) && (scrollView.getScrollX() >= getDisplayWidth() / 8)) {
			isScrolled = true;
		} else if ((((int) (scrollRange / 1.5) - getDisplayWidth() / 6) <= scrollView.getScrollX())
				&& (scrollView.getScrollX() <= scrollRange - getDisplayWidth() / 8)) {
			isScrolled = true;
		}

		return isScrolled;
	}

	/**
	 * Takes the bitmap from ScreenshotUtil.takeScreenshot, stores it as JPEG at quality 90 named
	 * dailyGraph.jpg in the package directory and shares it as image/jpeg. Failures are only
	 * printed.
	 */
	private void saveAndShareImage() {
		Bitmap temp = ScreenshotUtil.takeScreenshot(this);
		try {
			
			String savedFileName = "dailyGraph.jpg";
			Log.e("==========TEST==", "TEMP: " + savedFileName);
			byte[] bmpData = compressBitmap(temp, Bitmap.CompressFormat.JPEG, 90);
			
			ImageFileExporter.saveFileToPackageDir(this, savedFileName, bmpData );
	        ImageFileExporter.shareText(this, this, "", savedFileName, "image/jpeg");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Encodes the bitmap into an in-memory byte array using the given format and quality.
	 */
	private static byte[] compressBitmap(final Bitmap bitmap, final Bitmap.CompressFormat format,
			final int quality) {
		final ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(format, quality, arrayOutputStream);
		return arrayOutputStream.toByteArray();
	}

	/**
	 * Marks the gesture as handled so a long press does not start scroll mode, restores the normal
	 * layout and mode, and opens the date picker.
	 */
	public void BtnCalendar_Click(final View aView) {
		bitmapSelected = true;
		topLayout.setVisibility(android.view.View.VISIBLE);
		bottomLayout.setVisibility(android.view.View.VISIBLE);
		bottomLayout2.setVisibility(android.view.View.INVISIBLE);
		currentMode = defaultMode;
		showDatePicker();
	}

	/**
	 * Opens the display settings dialog in the top right corner. It takes 40% of the width and 65%
	 * of the height in landscape, and the reverse in portrait.
	 */
	public void BtnDispSelect_Click(View aView) {
		try {
			bitmapSelected = true;
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			DailyGluSettingsDialog dialog = new DailyGluSettingsDialog(this);

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			params.x = 0;
			params.y = 0;

			dialog.getWindow().setAttributes(params);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				dialog.setWidth((int) (display.getWidth() * 0.4));
				dialog.setHeight((int) (display.getHeight() * 0.65));
			} else {
				dialog.setWidth((int) (display.getWidth() * 0.65));
				dialog.setHeight((int) (display.getHeight() * 0.4));
			}
			
			
			dialog.setCanceledOnTouchOutside(true);
			// On dismiss the three display preferences are read again and both the day and the
			// strip are rebuilt, so the changes take effect without leaving the screen.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					scheduleMode = prefs.getInt("PrefDailyGluScheduleMode", 0);
					showValues = prefs.getInt("PrefDailyGluValMode", 1);
					dailyTotalMode = prefs.getInt("PrefDailyDailyTotalMode", 1);
					loadRecords();
					refreshHitTargets();
				}
			});
			dialog.show();
		} catch (Exception ex) {
		}

	}

	public void BtnBack_Click(View aView) {
		try {
			finish();
		} catch (Exception ex) {
		}
	}

	/**
	 * Opens the day's memo full screen with the id, text and picture that loadRecords loaded.
	 * graphMinY keeps the memo id so request 1005 in onActivityResult can look it up again, and
	 * dirty makes the next focus gain reload the day.
	 */
	public void BtnMemo_Click(View aView) {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		activityDialog = new MemoDialog(this);
		activityDialog.setWidth(display.getWidth());
		activityDialog.setHeight(display.getHeight());
		activityDialog.setMemoId(memoid);
		activityDialog.setMemoText(memo);
		activityDialog.setPhoto(pdata);
		currentMode = endY;
		graphMinY = memoid;
		dirty = true;
		activityDialog.show();
	}

	/**
	 * Acts only when AppState reports the storage permission as granted.
	 */
	public void BtnPicSend_Click(View aView) {
		if (AppState.isGranted(AppState.checkPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, 1))) {
			// Restricted builds share the decorated root view image from shareGraphImage; other
			// builds share a plain screenshot.
			if (AppState.isRestrictedBuild()) {
				shareGraphImage();
			} else {
				saveAndShareImage();
			}
		}
	}

	/**
	 * Opens the add-measurement menu for the shown date. Its result comes back as request code
	 * 100, which sets dragging so the day reloads when focus returns.
	 */
	public void BtnAddMeasData_Click(View aView) {
		Intent menuActivityItem = new Intent(Intent.ACTION_MAIN);
		menuActivityItem.setClassName(AppConstants.packageName,
				"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DailyGraphAddMeasMenu");
		menuActivityItem.putExtra("MeasYear", year);
		menuActivityItem.putExtra("MeasMonth", month);
		menuActivityItem.putExtra("MeasDay", day);
		startActivityForResult(menuActivityItem, requestCode);
	}

	/**
	 * Opens the detail dialog for one record. Exactly one of the four id setters receives pos and
	 * the others get -1, chosen by mode: defaultSelection for a reading, bitmapMode for an event,
	 * secondaryMode for insulin and any other mode for a bolus. currentMode and graphMinY remember
	 * the choice for loadRecords and onActivityResult.
	 */
	protected void showDayDetailDialog(int mode, int pos) {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		dayDetailDialog = new DailyGraphDialog(this);
		dayDetailDialog.setDialogWidth((int) (dayImageView.getWidth() * 0.8));
		dayDetailDialog.setDialogHeight((int) (display.getHeight() * 0.9));
		currentMode = mode;
		graphMinY = pos;
		dayDetailDialog.setYear(year);
		dayDetailDialog.setMonth(month);
		dayDetailDialog.setDay(day);
		if (mode == defaultSelection) {
			dayDetailDialog.setGlucoseRecordId(pos);
			dayDetailDialog.setEventRecordId(-1);
			dayDetailDialog.setInsulinRecordId(-1);
			dayDetailDialog.setBolusRecordId(-1);
		} else if (mode == bitmapMode) {
			dayDetailDialog.setGlucoseRecordId(-1);
			dayDetailDialog.setEventRecordId(pos);
			dayDetailDialog.setInsulinRecordId(-1);
			dayDetailDialog.setBolusRecordId(-1);
		} else if (mode == secondaryMode) {
			dayDetailDialog.setGlucoseRecordId(-1);
			dayDetailDialog.setEventRecordId(-1);
			dayDetailDialog.setInsulinRecordId(pos);
			dayDetailDialog.setBolusRecordId(-1);
		} else {
			dayDetailDialog.setGlucoseRecordId(-1);
			dayDetailDialog.setEventRecordId(-1);
			dayDetailDialog.setInsulinRecordId(-1);
			dayDetailDialog.setBolusRecordId(pos);
		}
		dirty = true;

		dayDetailDialog.show();
	}
	/**
	 * Picture band below the plot: maximum picture width (30% of the plot width), maximum height
	 * (17% of the view height) and top edge (76% of the view height), all set in loadRecords.
	 */
	protected float barMaxWidth;
	protected float barMaxHeight;
	protected float barBottomY;
	protected float barBaseY;
	/**
	 * Id, text and picture of the day's memo; memoid is -1 and pdata is null when the day has
	 * none.
	 */
	protected int memoid;
	protected String memo;
	protected byte[] pdata;
	protected Paint bloodLabelPaint;
	protected DailySummary activitySummary;
	protected Paint dotPaint2;
	private int viewHeight;
	protected Paint circleFillPaint;
	protected Paint upperLinePaint;
	protected DashedLine dashedLine;
	protected float graphTop;
	/**
	 * Left and right plot margin, wide enough for the text 99999 in the axis label font plus 30%.
	 */
	protected float density2;
	protected final Bitmap.Config roundConfig = Bitmap.Config.ARGB_8888;
	protected int maximumPosition;
	protected int lineIndex;
	/**
	 * Scale of the event and medication icons on the day graph.
	 */
	protected float zoom = heightRatio;
	protected int colorGood;
	protected int colorBlue;
	protected int eventColor;
	protected int colorRed;
	/**
	 * Glucose step between the horizontal grid rows, set by loadMaxGlucose.
	 */
	protected int graphMid;
	protected int graphGridRows;
	/**
	 * Step count at the top of the right-hand steps axis; timeMillisToY maps step counts onto it.
	 */
	protected int walkAxisMax;
	protected int glucoseAxisBase;
	protected int glucoseLineCount;
	protected int colorLow;
	protected int colorHigh;
	protected int insulinStep;
	protected int lineCount;
	/**
	 * Set to the negation of walkDb.hasWalkData2 for the day. Step bars and the steps axis are
	 * drawn only while it is true and activity mode is off.
	 */
	private boolean walkMode;
	protected float endOffset;
	protected float dragOffset;

	/**
	 * Rebuilds the whole day graph on a new canvasBitmap and shows it in dayImageView. It loads
	 * the memo, the activity or step summary and the axis scales. It then draws the grid, labels,
	 * target lines, memo picture, meals, bars, insulin, events, medication checks and calendar
	 * entries, with drawGraph placed before or after the icons by currentMode, and refills the hit
	 * lists along the way. An error shows a toast, and whatever was drawn up to that point is
	 * still shown.
	 */
	protected void loadRecords() {
		boolean walkdata = false;
		try {
			// Activity mode is PrefActivityDisp 1 with PrefActivityDisp2 0. Step counts come from
			// the combined sources when both preferences are 1, and from the walk database alone
			// otherwise.
			walkdata = PreferenceManager
					.getDefaultSharedPreferences(DailyGraphActivity.this)
					.getInt("PrefActivityDisp", 0) == 1
					&& PreferenceManager.getDefaultSharedPreferences(
							DailyGraphActivity.this).getInt("PrefActivityDisp2", 0) == 0;
			imageView.setVisibility(View.INVISIBLE);
			SmbgMemo sm = new SmbgMemo();
			sm.setYear(year);
			sm.setMonth(month);
			sm.setDay(day);
			ArrayList<SmbgMemo> list = new ArrayList<SmbgMemo>();
			list.clear();
			// Only the first memo of the date is used. It shows the memo button, and a non-zero
			// self-assessment shows the matching icon from colorArray.
			if (sm.loadByMeasDate(list)) {
				if (list.size() != 0) {
					memoid = (list.get(0).getRecordId());
					memo = (list.get(0).getMemo());
					pdata = (list.get(0).getPicData());
					((Button) findViewById(ViewIds.memoButtonId)).setVisibility(View.VISIBLE);
					if (list.get(0).getSelfAssess() != 0) {
						imageView.setVisibility(View.VISIBLE);
						imageView
						.setImageResource(colorArray[list.get(0).getSelfAssess() - 1]);
					}
				} else {
					memoid = -1;
					memo = "";
					pdata = null;
					((Button) findViewById(ViewIds.memoButtonId)).setVisibility(View.GONE);
				}
			} else {
				memoid = -1;
				memo = "";
				pdata = null;
				((Button) findViewById(ViewIds.memoButtonId)).setVisibility(View.GONE);
			}

			if (dailyTotalMode == 1) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			memoid = -1;
			memo = "";
			pdata = null;
			((Button) findViewById(ViewIds.memoButtonId)).setVisibility(View.GONE);
		}
		try {
			activitySummary = new DailySummary();

			// The view size is read only while still 0, so later reloads reuse the first value. A
			// size of 0 makes the bitmap creation throw, which ends in the toast.
			if (viewWidth == 0) {
				viewWidth = dayImageView.getWidth();
			}
			if (viewHeight == 0) {
				viewHeight = dayImageView.getHeight();
			}
			// The previous bitmap is recycled before it is replaced.
			if (canvasBitmap != null) {
				canvasBitmap.recycle();
				canvasBitmap = null;
			}
			canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					bitmapConfig);
			Canvas canvas = new Canvas(canvasBitmap);
			canvas.drawColor(getResources().getColor(
					ColorIds.graphBackground));

			// The hit lists restart for this draw; the order lists are kept and reconciled further
			// down.
			barRects.clear();
			iconPlacements.clear();
			bitmapItems.clear();

			ArrayList<WalkRecord> walkrecord;
			WalkDbManager walkDb = null;

			if (walkdata) {
				ActivityExtDayRecord activityExtDb = new ActivityExtDayRecord();
				String measdate = String.format("%04d%02d%02d",
						year, month, day);
				activityExtDb.loadByDate(measdate);
				activitySummary.activityValue = activityExtDb
						.getValue();

				// A negative activity value reads as 0.
				if (activitySummary.activityValue < 0) {
					activitySummary.activityValue = 0.0;
				}
			} else {

				walkDb = new WalkDbManager(DailyGraphActivity.this);

				String measdate = String.format("%04d%02d%02d",
						year, month, day);
				int step[] = new int[1];
				walkMode = !walkDb.hasWalkData2(measdate);
				// errorCount starts at -1 as 'no value yet' and ends at 0 if nothing sets it. With
				// both preferences at 1, the walk summary's step count comes first. The
				// ActivityExt rows only raise the running maximum, and they set errorCount only
				// while it is still negative.
				activitySummary.errorCount = -1;

				if (PreferenceManager.getDefaultSharedPreferences(
						DailyGraphActivity.this).getInt("PrefActivityDisp", 0) == 1
						&& PreferenceManager.getDefaultSharedPreferences(
								DailyGraphActivity.this).getInt(
										"PrefActivityDisp2", 0) == 1) {

					walkrecord = new ArrayList<WalkRecord>();
					walkDb.getWalkSummaries2(measdate,measdate,walkrecord);
					if(walkrecord.size() > 0){
						step[0] = (int) walkrecord.get(0).getStepCount();
						activitySummary.errorCount = step[0];
					}

					ActivityExtDayRecord activityExtDb = new ActivityExtDayRecord();
					ArrayList<ActivityExtDayRecord> list = new ArrayList<ActivityExtDayRecord>();
					activityExtDb.loadByDateSpan(measdate, measdate, list);
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getStep2() >= 0
								&& step[0] < list.get(i).getStep2()) {
							step[0] = list.get(i).getStep2();
							if (activitySummary.errorCount < 0) {
								activitySummary.errorCount = step[0];
							}

						}
					}

				} else {

					walkDb.getDayTotal(measdate, step);
					activitySummary.errorCount = step[0];
				}

				if (activitySummary.errorCount < 0) {
					activitySummary.errorCount = 0;
				}

			}

			// Layout: the plot top is 30 dp down and the bottom is at 74% of the view height.
			// Example: a 1000 px tall view at density 2 gives a graphTop of 60, a topPadding of
			// 740 and a graphHeight of 680.
			graphTop = 30 * getDensity();
			topPadding = viewHeight * 0.74f;

			graphHeight = this.topPadding - this.graphTop;
			// The margin on each side fits the text 99999 plus 30%. graphWidth is what remains
			// between the two margins, and one hour is a 24th of it.
			density2 = this.axisLabelPaint.measureText("99999") * 1.3f;
			this.graphRight = viewWidth - density2;
			this.graphWidth = this.graphRight - density2;
			this.landscapeOffset = this.graphWidth / 24;
			// The left margin, and the plot's edges, under the names timeToX, valueToY and drawGraph read.
			this.density = this.graphLeft = density2;
			this.graphTopY = this.maxValueY = graphTop;
			this.graphBottomY = topPadding;
			barMaxWidth = this.graphWidth * 0.3f;
			barMaxHeight = viewHeight * 0.17f;
			barBottomY = viewHeight * 0.76f;
			barBaseY = viewHeight * 0.76f;

			RectF rect = new RectF(density2, graphTop, graphRight, topPadding);// 左上右下
			canvas.drawRoundRect(rect, 7, 7, gridPaint);

			// Saturday and Sunday take the colours of iconPaint and gradientPaint; other days use
			// circleAltPaint's white.
			int dayOfWeek = AppState.getWeekdayNumber(year, month, day);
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

			// Sets graphMax, baseValue, graphMid and graphRows before the grid uses them.
			loadMaxGlucose();

			// Scale of the right-hand axis
			if(walkdata){

				// The activity axis top rounds the day's largest value up to a multiple of 150,
				// with a sixth of that as the step. Example: 180 gives a top of 300 and steps of
				// 50.
				Double[] step = new Double[1];
				ActivityExtDb walkexstDB = new ActivityExtDb();
				String measdate = String.format("%04d%02d%02d",year,month,day);
				walkexstDB.loadMaxActivity(measdate,step);
				// A day with no positive activity keeps the 150 / 25 default scale.
				if (step[0] <= 0) {
					axisTextSize = 150;
					insulinStep = 25;
				} else {
					axisTextSize = (int) (Math.ceil(step[0] / 150.0) * 150);
					insulinStep = (int) (Math.ceil(step[0] / 150.0) * 25);
				}
			}else{
				if (walkMode) {

					new WalkRecord();
					walkrecord = new ArrayList<WalkRecord>();

					if (PreferenceManager.getDefaultSharedPreferences(
							DailyGraphActivity.this).getInt("PrefActivityDisp", 0) == 1
							&& PreferenceManager.getDefaultSharedPreferences(
									DailyGraphActivity.this).getInt("PrefActivityDisp2",
											0) == 1) {

						ActivityExtDb walkexstDB = new ActivityExtDb();

						String measdate = String.format("%04d%02d%02d",
								year, month, day);
						ArrayList<ActivityExtDb> list = new ArrayList<ActivityExtDb>();
						walkexstDB.loadDailySums(measdate, measdate, list);

						for (int i = 0; i < list.size(); i++) {
							WalkRecord r = new WalkRecord();
							r.setDateKey(list.get(i).getDate());
							r.setTime(list.get(i).getTime());
							r.setSteps(list.get(i).getStep2());
							walkrecord.add(r);
						}
					} else {
						walkDb.getHourlyWalkSums(String.format("%04d%02d%02d",
								year, month, day), walkrecord);
					}

					// The steps axis top rounds the largest count up to a multiple of 3000, with a
					// sixth of that as the step. Example: 4200 gives 6000 and steps of 1000.
					long step = 0;
					for (int i = 0; i < walkrecord.size(); i++) {
						if (step < walkrecord.get(i).getStepCount()) {
							step = walkrecord.get(i).getStepCount();
						}
					}
					// A day without positive counts uses 3000 steps in rows of 500.
					if (step <= 0) {
						walkAxisMax = 3000;
						glucoseStep = 500;
					} else {
						walkAxisMax = (int) (Math.ceil(step / 3000.0) * 3000);
						glucoseStep = (int) (Math.ceil(step / 3000.0) * 500);
					}
				}
			}

			// Rows run 0..graphRows inclusive. The top and bottom edges are left to the
			// rounded border, so only inner rows get dashed lines.
			for (int i = 0; i <= graphRows; i++) {

				// Each row's y is graphTop plus i sixths of graphHeight when graphRows is 6; the
				// ints truncate the position to whole pixels.
				Point startpoint = new Point();
				startpoint.set((int) density2, (int) (this.graphTop + graphHeight
						/ graphRows * i));
				Point endpoint = new Point();
				endpoint.set((int) graphRight, (int) (this.graphTop + graphHeight
						/ graphRows * i));
				if (i != 0 && i != graphRows) {
					dashEffect.drawDashedLine(canvas, dividerPaint, startpoint, endpoint);
				}

				// Left labels run from graphMax at the top (i 0) down to baseValue at the bottom,
				// one graphMid per row. Right labels, when shown, use the same rows for the
				// activity or steps axis.
				String text = AppState.formatGlucoseValue(((graphRows - i) * graphMid)
						+ baseValue);
				canvas.drawText(
						text,
						this.density2 - axisLabelPaint.measureText(text) - getDensity() * 10,
						(startpoint.y + getDensity() * 5), axisLabelPaint);

				if(walkdata){
					String insulinLabelText = String
							.valueOf((graphRows - i) * insulinStep + yLabelCount);
					canvas.drawText(insulinLabelText,
							this.graphRight + getDensity() * 10,
							(startpoint.y + getDensity() * 5), bloodLabelPaint);
				}else{
					if (walkMode) {
	
						String walkLabelText = String
								.valueOf((graphRows - i) * glucoseStep
										+ glucoseAxisBase);
						canvas.drawText(walkLabelText,
								this.graphRight + getDensity() * 10,
								(startpoint.y + getDensity() * 5), insulinLabelPaint);
					}
				}

				// The first row also draws the unit names above both axes. The label paints shrink
				// to axisTextSizeBase for that text and go back to labelTextSizeBase afterwards,
				// because the same paints draw the numbers.
				if (i == 0) {
					String unitLabel = AppState.getGlucoseUnitName(true);
					axisLabelPaint.setTextSize(getDensity() * axisTextSizeBase);
					canvas.drawText(unitLabel, this.density2
							- axisLabelPaint.measureText(unitLabel), this.graphTop
							- getDensity() * 15, axisLabelPaint);
					axisLabelPaint.setTextSize(getDensity() * labelTextSizeBase);
					if(walkdata){
						bloodLabelPaint.setTextSize(getDensity() * axisTextSizeBase);
						canvas.drawText("(" + getResources().getString(StringIds.activityUnit) + ")",
								this.graphRight + getDensity() * 10, this.graphTop
								- getDensity() * 15, bloodLabelPaint);
						bloodLabelPaint.setTextSize(getDensity() * labelTextSizeBase);
					}else{
						if (walkMode) {
							insulinLabelPaint.setTextSize(getDensity() * axisTextSizeBase);
							canvas.drawText("(" + getResources().getString(StringIds.stepsUnit) + ")",
									this.graphRight + getDensity() * 10, this.graphTop
									- getDensity() * 15, insulinLabelPaint);
							insulinLabelPaint.setTextSize(getDensity() * labelTextSizeBase);
						}
					}
				}

			}
			// Hour lines every two hours from 2 to 22, each labelled with its hour above the plot;
			// 0 and 24 fall on the rounded border.
			for (int i = 2; i <= 24 - 2; i += 2) {
				float startx = this.density2 + (this.graphWidth / 24) * i;
				float starty = this.graphTop;
				float stopx = startx;
				float stopy = this.topPadding;
				canvas.drawLine(startx, starty, stopx, stopy, axisPaint);

				canvas.drawText(
						String.valueOf(i),
						startx
						- (labelPaint.measureText(String.valueOf(i)))
						/ 2, this.graphTop - getDensity() * 15, labelPaint);
			}

			// Short ticks above the plot, one per hour.
			for (int i = 1; i <= 24 - 1; i++) {
				float startx = this.density2 + (this.graphWidth / 24) * i;
				float starty = this.graphTop - getDensity() * 5;
				float stopx = startx;
				float stopy = this.graphTop - 1;
				canvas.drawLine(startx, starty, stopx, stopy, gridPaint);
			}
			float lineY;

			if (prefs.getBoolean("PrefGluGraphLine", false)) {
				DashedLine dashedLine_ = new DashedLine(
						new float[] { this.graphWidth / 24 * 0.2f,
								this.graphWidth / 24 * 0.1f });
				// The target lines default to 180 and 70 before AppState.convertGlucoseUnit, and are
				// drawn only inside baseValue..graphMax. Dashes are 0.2 hour long with 0.1 hour gaps.
				lineY = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineUpper",
						180));
				if (baseValue <= lineY && lineY <= graphMax) {
					float upperY = valueToY(lineY);
					Point startpoint2 = new Point();
					startpoint2.set((int) this.density2, (int) upperY);
					Point endpoint2 = new Point();
					endpoint2.set((int) this.graphRight, (int) upperY);
					dashedLine_.drawDashedLine(canvas, gridLinePaint, startpoint2, endpoint2);
				}
				lineY = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineLower",
						70));
				if (baseValue <= lineY && lineY <= graphMax) {

					float lowerY = valueToY(lineY);
					Point startpoint2 = new Point();
					startpoint2.set((int) this.density2, (int) lowerY);
					Point endpoint2 = new Point();
					endpoint2.set((int) this.graphRight, (int) lowerY);
					dashedLine_.drawDashedLine(canvas, lowerLinePaint, startpoint2,
							endpoint2);
				}
			}
			// The memo picture goes into the left margin below the plot, and gestureHandler
			// records where it landed.
			drawPreview(canvas);

			// Meals
			String query = "SELECT * FROM T_MEAL_DT";

			String where = " WHERE MEAS_YEAR IS NOT NULL "
					+ "   AND DELETE_FLG = 0 ";

			if (year != 0) {
				where += "   AND MEAS_YEAR = "
						+ year;
			}
			if (month != 0) {
				where += "   AND MEAS_MONTH = "
						+ month;
			}
			if (day != 0) {
				where += "   AND MEAS_DAY = "
						+ day;
			}
			query += where
					+ " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";

			// Meals of the day in time order. Each meal adds to the summary counts and draws a
			// vertical line at its time: the full plot height when it has no picture, or down to
			// the picture band when it has one.
			final SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(query,
					null);
			int intRecordCount = c.getCount();
			c.moveToFirst();

			try {
			for (int i = 0; i < intRecordCount; i++) {
				boolean piccount = false;
				MealRecord mr = new MealRecord();
				mr.readCursor(c);

				// A negative calorie or carbohydrate value means not entered and is only counted.
				// Entered values are summed into count and averageValue.
				if (mr.getCalorie() < 0) {
					activitySummary.calorieNotInput++;

				} else {
					activitySummary.count += mr.getCalorie();
				}
				if (mr.getCarbo() < 0) {
					activitySummary.carboNotInput++;

				} else {
					activitySummary.averageValue += mr.getCarbo();
				}

				// Records without picture data load it here, and piccount marks them for the
				// smaller box and the two-line text.
				if (mr.getPicData() == null) {
					mr.loadPicture(this, false);
					piccount = true;
				}

				int imgwidth = mr.getPicWidth();
				int imgheight = mr.getPicHeight();

				float x0;
				x0 = timeToX(mr.getMeasHour(), mr.getMeasMinute());

				// Checked again after loading, so a record whose picture is still null after
				// loadPicture gets only the full-height line.
				if (mr.getPicData() == null) {
					canvas.drawLine(x0, this.graphTop, x0, this.topPadding,
							linePaint);
				} else {
					canvas.drawLine(x0, this.graphTop, x0, barBottomY, linePaint);

					// A picture width of 0 leaves just the shortened line.
					if (imgwidth > 0) {
						// Fit the picture into the band, using the smaller scale
						float scale;
						// Example: a 600x400 picture in a 300x170 band gives min(0.5, 0.425) =
						// 0.425, so it is drawn 255 px wide. With textScale 0.7 the scale becomes
						// 0.2975.
						if (piccount) {
							if (barMaxWidth * textScale / imgwidth < barMaxHeight
									* textScale / imgheight) {
								scale = barMaxWidth * textScale / imgwidth;
							} else {
								scale = barMaxHeight * textScale / imgheight;
							}

						} else {
							if (barMaxWidth / imgwidth < barMaxHeight / imgheight) {
								scale = barMaxWidth / imgwidth;
							} else {
								scale = barMaxHeight / imgheight;
							}
						}

						// The stored markMatrix uses twice the scale and is paired with
						// getPicBitmapSampled for later repaints. This first draw uses
						// getPicBitmap at the plain scale. Both put the picture centred on the
						// meal time with its top at barBottomY.
						Matrix m = new Matrix();
						m.preScale(scale * 2, scale * 2);
						m.postTranslate(x0 - imgwidth * scale / 2,
								barBottomY);

						Matrix mArraw = new Matrix();

						mArraw.preScale(scale, scale);
						mArraw.postTranslate(x0 - imgwidth * scale / 2,
								barBottomY);

						final IconPlacement item = new IconPlacement();
						item.left = x0 - imgwidth * scale / 2;
						item.top = this.barBottomY;
						item.right = x0 + imgwidth * scale / 2;
						if (piccount) {
							item.bottom = this.barBottomY + barMaxHeight
							* textScale;
						} else {
							item.bottom = this.barBottomY + barMaxHeight;
						}

						item.bitmap = mr.getPicBitmapSampled();
						item.markMatrix = m;
						iconPlacements.add(item);

						RectF pictRect = new RectF(item.left, item.top,
								item.right, item.bottom);
						canvas.drawRoundRect(pictRect,
								2.5f * displayMetrics.density,
								2.5f * displayMetrics.density,
								borderPaint);

						Bitmap amptObj2 = mr.getPicBitmap();
						// roundBitmap's radii are in source pixels, so 2.5 dp is divided by the
						// scale to give 2.5 dp corners after the matrix. Example: density 2 and
						// scale 0.25 give a radius of 20 source pixels, which becomes 5 screen
						// pixels.
						canvas.drawBitmap(
								roundBitmap(
										amptObj2,
										2.5f * displayMetrics.density / scale,
										2.5f * displayMetrics.density / scale
										),
								mArraw, null);

						// Text below the picture: calorie and carbohydrate on two lines for loaded
						// pictures, or joined by a slash on one line otherwise.
						String text;
						if (piccount) {
							text = mr.getCalorieText();
							canvas.drawText(
									text,
									x0 - dateHeaderPaint.measureText(text)
									/ 2, item.bottom
									+ dateHeaderPaint.getTextSize(),
									dateHeaderPaint);
							text = mr.getCarboText();

							canvas.drawText(
									text,
									x0 - dateHeaderPaint.measureText(text)
									/ 2, item.bottom
									+ dateHeaderPaint.getTextSize() * 2,
									dateHeaderPaint);
						} else {
							text = mr.getCalorieText() + " / "
							+ mr.getCarboText();
							canvas.drawText(text, x0
									- dateHeaderPaint.measureText(text) / 2,
									item.bottom + dateHeaderPaint.getTextSize(),
									dateHeaderPaint);

						}
					}

				}

				c.moveToNext();
			}
			} finally {
				c.close();
			}

			// frontOrder lists iconPlacements indexes in paint order, with later ones on top. When
			// dirty, the kept order is trimmed to the current picture count and indexes past the
			// new end are shifted down by the number removed, or new indexes are appended when
			// there are more pictures. Otherwise 0..n-1 are appended.
			if (dirty) {
				if (this.iconPlacements.size() < frontOrder.size()) {
					int end = frontOrder.size() - 1;
					for (int i = frontOrder.size(); i > iconPlacements.size(); i--) {
						frontOrder.remove(i - 1);
					}
					// Example: the order [0, 3, 1, 2] with three pictures left drops its last
					// entry; end 3 and start2 2 give a shift of 1, so 3 becomes 2 and the order is
					// [0, 2, 1].
					int start2 = frontOrder.size() - 1;
					for (int i = 0; i < frontOrder.size(); i++) {
						int num = frontOrder.get(i);
						if (num > frontOrder.size() - 1) {
							frontOrder.set(i, num - (end - start2));
						}

					}
				} else if (this.iconPlacements.size() > frontOrder.size()) {
					for (int i = frontOrder.size(); i < this.iconPlacements.size(); i++) {
						frontOrder.add(i);
					}
				}
			} else {
				for (int i = 0; i < this.iconPlacements.size(); i++) {
					frontOrder.add(i);
				}
			}

			// Pictures are painted again in frontOrder, so the last entry covers any overlapping
			// one. The scale is read back from the stored matrix, which holds twice the draw
			// scale.
			for (int i = 0; i < this.iconPlacements.size(); i++) {
				IconPlacement item = iconPlacements.get(frontOrder.get(i));
				RectF pictRect2 = new RectF(item.left, item.top, item.right,
						item.bottom);

				canvas.drawRoundRect(pictRect2,
						2.5f * displayMetrics.density,
						2.5f * displayMetrics.density,
						borderPaint);

				Matrix mArraw = item.markMatrix;
				float[] matrix;

				matrix = new float[9];
				mArraw.getValues(matrix);
				float scale = matrix[0];
				Bitmap amptObj2 = item.bitmap;

				canvas.drawBitmap(roundBitmap(amptObj2,
						2.5f * displayMetrics.density / scale,
						2.5f * displayMetrics.density / scale), mArraw, null);

			}
			// Activity bars start at their time and span one hour, or a quarter hour when
			// getTimeKbn2 is 1. The colour steps up at 25, 75 and 125. Each bar is inset 0.5 dp on
			// both sides and runs down to the plot bottom.
			if(walkdata){

				ActivityExtDb walkexstDB = new ActivityExtDb();
				ArrayList<ActivityExtDb> list = new ArrayList<ActivityExtDb>();
				String measdate = String.format("%04d%02d%02d", year, month, day);
				walkexstDB.loadDayEntries(measdate, list);

				for (int k = 0; k < list.size(); k++) {
					int wd = 1;
					if (list.get(k).getTimeKbn2() == 1) {
						wd = 4;
					}
					// Entries with a value of 0 or less draw no bar.
					if (list.get(k).getValue() > 0) {
						float x = timeToX(list.get(k).getHour(), list.get(k).getMinute());
						float y = valueToYDouble(list.get(k).getValue());

						LinearGradient gradient;
						if (list.get(k).getValue() < 25) {
							gradient = new LinearGradient(x + (0.5f * displayMetrics.density),y,
									x + (int) (landscapeOffset / wd)- (0.5f * displayMetrics.density),y,
									Color.rgb(227, 182, 0),Color.rgb(227, 182, 0), android.graphics.Shader.TileMode.CLAMP);
						} else if (list.get(k).getValue() < 75) {
							gradient = new LinearGradient(x + (0.5f * displayMetrics.density),y,
									x + (int) (landscapeOffset / wd)- (0.5f * displayMetrics.density),y,
									Color.rgb(250, 134, 5),Color.rgb(250, 134, 5), android.graphics.Shader.TileMode.CLAMP);
						} else if (list.get(k).getValue() < 125) {
							gradient = new LinearGradient(x + (0.5f * displayMetrics.density),y,
									x + (int) (landscapeOffset / wd)- (0.5f * displayMetrics.density),y,
									Color.rgb(255, 102, 0),Color.rgb(255, 102, 0), android.graphics.Shader.TileMode.CLAMP);
						} else {
							gradient = new LinearGradient(x + (0.5f * displayMetrics.density),y,
									x + (int) (landscapeOffset / wd)- (0.5f * displayMetrics.density),y,
									Color.rgb(255, 51, 0),Color.rgb(255, 51, 0), android.graphics.Shader.TileMode.CLAMP);
						}
						dotPaint.setShader(gradient);
						canvas.drawRect(x + (0.5f * displayMetrics.density), y,
								x + (int) (landscapeOffset / wd)- (0.5f * displayMetrics.density),
								(int) topPadding- (0.5f * displayMetrics.density),
								dotPaint);
					}
				}
			}else if (walkMode) {

				// Step bars, each one hour wide and inset 0.75 dp on both sides, reaching down to
				// the plot bottom.
				new WalkRecord();
				walkrecord = new ArrayList<WalkRecord>();
				String measdate = String.format("%04d%02d%02d", year, month, day);
				if (PreferenceManager.getDefaultSharedPreferences(
						DailyGraphActivity.this).getInt("PrefActivityDisp", 0) == 1
						&& PreferenceManager.getDefaultSharedPreferences(
								DailyGraphActivity.this).getInt("PrefActivityDisp2", 0) == 1) {

					ActivityExtDb walkexstDB = new ActivityExtDb();
					ArrayList<ActivityExtDb> list = new ArrayList<ActivityExtDb>();
					walkexstDB.loadDailySums(measdate, measdate, list);

					for (int i = 0; i < list.size(); i++) {
						WalkRecord r = new WalkRecord();
						r.setDateKey(list.get(i).getDate());
						r.setTime(list.get(i).getTime());
						r.setSteps(list.get(i).getStep2());
						walkrecord.add(r);
					}

					// Combined source: the record time goes through timeStringToX, and the colour
					// steps up at 500, 1500 and 2500 steps.
					for (int i = 0; i < walkrecord.size(); i++) {
						if (walkrecord.get(i).getStepCount() > 0) {
							float x = timeStringToX(walkrecord.get(i).getTime());
							float y = timeMillisToY(walkrecord.get(i).getStepCount());

							LinearGradient gradient;
							if (walkrecord.get(i).getStepCount() < 500) {
								gradient = new LinearGradient(x + (0.75f * displayMetrics.density),y,
										x + (int) landscapeOffset- (0.75f * displayMetrics.density),y,
										getResources().getColor(
												ColorIds.colorLevel1),getResources()
												.getColor(ColorIds.colorLevel1),
												android.graphics.Shader.TileMode.CLAMP);
							} else if (walkrecord.get(i).getStepCount() < 1500) {
								gradient = new LinearGradient(x + (0.75f * displayMetrics.density),y,
										x + (int) landscapeOffset- (0.75f * displayMetrics.density),y,
										getResources().getColor(
												ColorIds.colorLevel2),getResources()
												.getColor(ColorIds.colorLevel2),
												android.graphics.Shader.TileMode.CLAMP);
							} else if (walkrecord.get(i).getStepCount() < 2500) {

								gradient = new LinearGradient(x + (0.75f * displayMetrics.density),y,
										x + (int) landscapeOffset- (0.75f * displayMetrics.density),y,
										getResources().getColor(
												ColorIds.colorLevel3),getResources()
												.getColor(ColorIds.colorLevel3),
												android.graphics.Shader.TileMode.CLAMP);
							} else {

								gradient = new LinearGradient(x + (0.75f * displayMetrics.density),y,
										x + (int) landscapeOffset- (0.75f * displayMetrics.density),y,
										getResources().getColor(
												ColorIds.colorLevel4),getResources()
												.getColor(ColorIds.colorLevel4),
												android.graphics.Shader.TileMode.CLAMP);


							}
							barPaint.setShader(gradient);


							canvas.drawRect(x + (0.75f * displayMetrics.density), y,
									x + (int) landscapeOffset
									- (0.75f * displayMetrics.density),
									(int) topPadding
									- (0.75f * displayMetrics.density),
									barPaint);
						}
					}
				} else {
					// Hourly walk totals: getTime is read as a whole hour and every bar has one
					// colour.
					walkDb.getHourlyWalkSums(measdate, walkrecord);
					for (int i = 0; i < walkrecord.size(); i++) {
						if (walkrecord.get(i).getStepCount() > 0) {
							float x = timeToX(Integer.parseInt(walkrecord.get(i)
									.getTime()), 0);
							float y = timeMillisToY(walkrecord.get(i).getStepCount());

							LinearGradient gradient;
							gradient = new LinearGradient(x + (0.75f * displayMetrics.density), y,
									x + (int) landscapeOffset - (0.75f * displayMetrics.density),
									y, Color.rgb(58,
											180, 244), Color.rgb(58, 180, 244),
											android.graphics.Shader.TileMode.CLAMP);

							barPaint.setShader(gradient);

							canvas.drawRect(
									x + (0.75f * displayMetrics.density),
									y,
									x + (int) landscapeOffset - (0.75f * displayMetrics.density),
									(int) topPadding - (0.75f * displayMetrics.density),
									barPaint);
						}
					}
				}
			}


			// When the last opened item was a reading, the glucose line goes under the icons;
			// otherwise the call further down draws it after them, on top.
			if (currentMode == defaultSelection) {
				drawGraph(canvas);
			}
			// Insulin doses in time order; within a minute, INSULIN_ID DESC decides which dose
			// sits lowest in the stack.
			String query2 = "SELECT * FROM T_INSULIN_DT";

			String where2 = " WHERE MEAS_YEAR IS NOT NULL "
					+ "   AND DELETE_FLG = 0 ";

			if (year != 0) {
				where2 += "   AND MEAS_YEAR = "
						+ year;
			}
			if (month != 0) {
				where2 += "   AND MEAS_MONTH = "
						+ month;
			}
			if (day != 0) {
				where2 += "   AND MEAS_DAY = "
						+ day;
			}
			query2 += where2
					+ " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  INSULIN_ID DESC,  SYNC_ENT_DATETIME DESC ";

			final SQLiteCursor c2 = (SQLiteCursor) AppState.mainDb.rawQuery(
					query2, null);
			int intRecordCount2 = c2.getCount();
			c2.moveToFirst();

			// One decoded insulin mark is the source of every dose's copies; the event loop
			// recycles it later.
			Bitmap markBitmapAll = null;
			Bitmap markBitmapAllsub = null;

			markBitmapAll = BitmapFactory.decodeResource(getResources(),
					DrawableIds.insulinMark);
			markBitmapAllsub = BitmapFactory.decodeResource(getResources(),
					DrawableIds.insulinMark);

			// The previous dose's time, all 0 at the start, so the first dose always begins a new
			// stack.
			int oldHour=0,oldMinute=0,oldMonth=0,oldYear=0,oldDay=0;
			Calendar rightnow = null;
			long oldmills = 0;
			long notmills=0;

			int noam = 0;
			try {
			for (int i = 0; i < intRecordCount2; i++) {

				InsulinRecord ir = new InsulinRecord();
				ir.readFromCursor(c2);
				// Doses within five minutes of the previous one are stacked upward
				if (oldYear != ir.getYear() || oldMonth != ir.getMonth()
						|| oldHour != ir.getMeasHour()||oldDay != ir.getDay() ||oldMinute != ir.getMeasMinute()) {

					// Times are compared as the integers minute + hour*100 + day*10^4 + month*10^6
					// + year*10^8. oldmills is this dose minus five minutes, or this day at 00:00
					// when that crosses midnight. Example: a previous dose at 08:00 and this one
					// at 08:03 compare 0800 with 0758, so noam rises to 2 and the circle sits 13
					// dp higher.
					notmills =(long)oldMinute + oldHour* 100 + oldDay * 10000
							+ oldMonth * 1000000 + oldYear*100000000L;
					rightnow = Calendar.getInstance();
					
					rightnow.set(ir.getYear(),ir.getMonth()-1,ir.getDay(),ir.getMeasHour(),ir.getMeasMinute());

					rightnow.add(Calendar.MINUTE, -5);

					if(ir.getDay() == rightnow.get(Calendar.DATE)){
						//同じ日付
						
						oldmills = (long)rightnow.get(Calendar.MINUTE)+
								rightnow.get(Calendar.HOUR_OF_DAY)* 100 +
								rightnow.get(Calendar.DATE)* 10000 +
								(rightnow.get(Calendar.MONTH)+1)* 1000000 +
								rightnow.get(Calendar.YEAR)*100000000L;
					}else{
						oldmills = ir.getDay()* 10000 +
								ir.getMonth()* 1000000 +
								ir.getYear()*100000000L;
					}

					if (!(notmills >= oldmills)) {
						noam = 1;
					} else {
						noam++;
					}

				} else {

					noam++;
				}

				// Stacked doses rise 13 dp each from 8 dp above the plot bottom. Example: noam 1
				// sits at topPadding - 8 dp and noam 3 at topPadding - 34 dp.
				float insulinX = timeToX(ir.getMeasHour(), ir.getMeasMinute());
				float insulinY = topPadding - 8 * getDensity() - ((noam -1)*
							(5+8)* getDensity());

				// The circle colour comes from the record loaded by the dose's getInsulinId.
				InsulinRecord2 controlStat= new InsulinRecord2();
				controlStat.setRecordId(ir.getInsulinId());
				controlStat.loadById();

				// A 1 dp black ring around a 5 dp circle in the insulin colour, with the dose text
				// 7 dp to the right.
				float outerRadius = ( 5 * getDensity() + 1 * getDensity());
				float innerRadius = (5 * getDensity());

				dotPaint2.setStyle(Paint.Style.FILL);
				dotPaint2.setColor(Color.BLACK);
				canvas.drawCircle(insulinX, insulinY, outerRadius,
						dotPaint2);

				dotPaint2.setStyle(Paint.Style.FILL);
				dotPaint2.setColor(controlStat.getColor2());
				canvas.drawCircle(insulinX, insulinY, innerRadius,
						dotPaint2);

				dotPaint2.setColor(Color.BLACK);
				canvas.drawText(ir.getInsulinText(), 7 * getDensity() + insulinX,
						(dotPaint2.getTextSize() / 3) + insulinY, dotPaint2);

				Matrix pictmatrix2 = new Matrix();
				pictmatrix2.preScale(0.6f, 0.6f);
				pictmatrix2.postTranslate(insulinX, insulinY);

				// The hit rectangle covers the ring and the text. secondValueIndex keeps the
				// record id for the insulin detail dialog.
				float leftx2 = insulinX - outerRadius / 1.0f;

				float lefty2 = insulinY - outerRadius / 1.0f;

				float rightx2 = insulinX + outerRadius / 1.0f + 7 * getDensity()
				+ dotPaint2.measureText(ir.getInsulinText());

				float bottomy2 = insulinY + outerRadius / 1.0f;

				BitmapItem newitem2 = new BitmapItem();
				newitem2.left = leftx2;
				newitem2.top = lefty2;
				newitem2.right = rightx2;
				newitem2.bottom = bottomy2;
				newitem2.normalBitmap = markBitmapAll.copy(roundConfig, true);
				newitem2.selectedBitmap = markBitmapAllsub.copy(roundConfig, true);
				newitem2.bitmapMatrix = pictmatrix2;
				newitem2.secondValueIndex = ir.getRecordId();

				bitmapItems.add(newitem2);

				oldYear = ir.getYear();
				oldMonth = ir.getMonth();
				oldDay = ir.getDay();
				oldHour = ir.getMeasHour();

				oldMinute = ir.getMeasMinute();


				c2.moveToNext();
			}
			} finally {
				c2.close();
			}


			// Events joined with their master rows, highest PRIORITY first. Kind 1 is always left
			// out, and kind 101 is left out too when getCsiiDispKbn is 0.
			MetaSetting metaSetting = new MetaSetting();
			metaSetting.loadFromDb();

			AppState.openDatabases(DailyGraphActivity.this);
			String query3 = "SELECT " + EventRecord.getQualifiedColumns();

			query3 += " FROM T_EVENT_DT, " + EventMaster.tableName();

			String where3 = " WHERE T_EVENT_DT.MEAS_YEAR IS NOT NULL "
					+ "   AND T_EVENT_DT.DELETE_FLG = 0 "
					+ "   AND T_EVENT_DT.EVENT_KBN != 1 "
					+ (metaSetting.getCsiiDispKbn() == 0 ? "   AND T_EVENT_DT.EVENT_KBN != 101 " : "");

			if (year != 0) {
				where3 += "   AND T_EVENT_DT.MEAS_YEAR = " + year;
			}
			if (month != 0) {
				where3 += "   AND T_EVENT_DT.MEAS_MONTH = " + month;
			}
			if (day != 0) {
				where3 += "   AND T_EVENT_DT.MEAS_DAY = " + day;
			}
			where3 += "   AND T_EVENT_DT.EVENT_KBN" + "     = "
					+ EventMaster.tableName() + ".EVENT_KBN";

			query3 += where3
					+ " ORDER BY "
					+ EventMaster.tableName()
					+ ".PRIORITY DESC , T_EVENT_DT.MEAS_YEAR , T_EVENT_DT.MEAS_MONTH , T_EVENT_DT.MEAS_DAY , T_EVENT_DT.MEAS_HOUR , T_EVENT_DT.MEAS_MINUTE,  T_EVENT_DT.SYNC_ENT_DATETIME ";
			final SQLiteCursor c3 = (SQLiteCursor) AppState.mainDb.rawQuery(
					query3, null);
			int intRecordCount3 = c3.getCount();
			c3.moveToFirst();

			try {
			for (int i = 0; i < intRecordCount3; i++) {

				EventRecord er = new EventRecord();
				er.loadFromCursor(c3);

				// Each event decodes its own normal and pressed icons, recycling the previous pair
				// first (at the start, the insulin marks). The copies already stored in
				// bitmapItems are separate bitmaps.
				if (markBitmapAll != null) {
					markBitmapAll.recycle();
					markBitmapAll = null;
				}
				if (markBitmapAllsub != null) {
					markBitmapAllsub.recycle();
					markBitmapAllsub = null;
				}

				switch (er.getEventKbn()) {
				case 2:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event2);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event2Pressed);

					break;
				case 3:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event3);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event3Pressed);
					break;
				case 4:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event4);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event4Pressed);
					break;
				case 5:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event5);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event5Pressed);
					break;
				case 6:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event6);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event6Pressed);
					break;
				case 7:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event7);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event7Pressed);
					break;
				case 8:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event8);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event8Pressed);
					break;
				case 9:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event9);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event9Pressed);
					break;
				case 10:
					markBitmapAll = BitmapFactory
					.decodeResource(
							getResources(),
							DrawableIds.event10);
					markBitmapAllsub = BitmapFactory
					.decodeResource(
							getResources(),
							DrawableIds.event10Pressed);
					break;
				case 11:
					markBitmapAll = BitmapFactory
					.decodeResource(
							getResources(),
							DrawableIds.event11);
					markBitmapAllsub = BitmapFactory
					.decodeResource(
							getResources(),
							DrawableIds.event11Pressed);
					break;
				case 12:
					markBitmapAll = BitmapFactory
					.decodeResource(
							getResources(),
							DrawableIds.event12);
					markBitmapAllsub = BitmapFactory
					.decodeResource(
							getResources(),
							DrawableIds.event12Pressed);
					break;
				case 101:
					markBitmapAll = BitmapFactory
					.decodeResource(
							getResources(),
							DrawableIds.event101);
					markBitmapAllsub = BitmapFactory
					.decodeResource(
							getResources(),
							DrawableIds.event101Pressed);
					break;
				case 102:
					markBitmapAll = BitmapFactory
					.decodeResource(
							getResources(),
							DrawableIds.event102);
					markBitmapAllsub = BitmapFactory
					.decodeResource(
							getResources(),
							DrawableIds.event102Pressed);
					break;
				default:
					// Other event kinds get no icon
					c3.moveToNext();
					continue;
				}

				// Icons are centred on the event time, scaled by zoom, and hang from just above
				// the plot top. firstValueIndex keeps the record id for the event dialog.
				float leftx = timeToX(er.getHour(),
						er.getMinute())
						- markBitmapAll.getWidth() * zoom / 2;

				float lefty = this.graphTop - 1;

				Matrix pictmatrix = new Matrix();
				pictmatrix.preScale(zoom, zoom);
				pictmatrix.postTranslate(leftx, lefty);

				float rightx = leftx
				+ markBitmapAll.getWidth() * zoom;

				float bottomy = lefty
				+ markBitmapAll.getHeight() * zoom;

				BitmapItem newitem = new BitmapItem();
				newitem.left = leftx;
				newitem.top = lefty;
				newitem.right = rightx;
				newitem.bottom = bottomy;
				newitem.normalBitmap = markBitmapAll
				.copy(roundConfig,
						true);

				newitem.selectedBitmap = markBitmapAllsub.copy(
						roundConfig, true);

				newitem.bitmapMatrix = pictmatrix;
				newitem.firstValueIndex = er.getRecordId();

				bitmapItems.add(newitem);
				c3.moveToNext();
			}
			} finally {
				c3.close();
			}
			// Checked medication doses for the date share the event2 icons, with itemType 2.
			// leftIndex, rightIndex and itemIndex keep the date, hour and minute for
			// showDatePicker.
			MedicineCheckDosing mcd = new MedicineCheckDosing();
			ArrayList<MedicineCheckDosing> list = new ArrayList<MedicineCheckDosing>();
			mcd.setDosingDate(year * 10000 + month * 100
					+ day);
			if (mcd.loadByDosingDate(list)) {

				int cp_hour = -1;
				int cp_minutes = -1;

				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getCheckedFlg() == 0) {
						// 服用未チェック
						continue;
					}

					// Only a check at the same hour and minute as the one just drawn is skipped,
					// so matching times are merged only when they come one after another.
					if (cp_hour == list.get(i).getCheckHour()
							&& cp_minutes == list.get(i).getCheckMin()) {
						// すでにアイコン表示済み
						continue;
					}

					cp_hour = list.get(i).getCheckHour();
					cp_minutes = list.get(i).getCheckMin();

					if (markBitmapAll != null) {
						markBitmapAll.recycle();
					}
					if (markBitmapAllsub != null) {
						markBitmapAllsub.recycle();
					}

					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event2);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							DrawableIds.event2Pressed);

					float leftx = timeToX(list.get(i)
							.getCheckHour(), list.get(i)
							.getCheckMin())
							- markBitmapAll.getWidth() * zoom / 2;

					float lefty = this.graphTop - 1;

					Matrix pictmatrix = new Matrix();
					pictmatrix.preScale(zoom, zoom);
					pictmatrix.postTranslate(leftx, lefty);

					float rightx = leftx
					+ markBitmapAll.getWidth() * zoom;

					float bottomy = lefty
					+ markBitmapAll.getHeight() * zoom;

					BitmapItem newitem = new BitmapItem();
					newitem.left = leftx;
					newitem.top = lefty;
					newitem.right = rightx;
					newitem.bottom = bottomy;
					newitem.normalBitmap = markBitmapAll
					.copy(roundConfig,
							true);

					newitem.selectedBitmap = markBitmapAllsub.copy(
							roundConfig, true);

					newitem.bitmapMatrix = pictmatrix;
					newitem.itemType = 2;
					newitem.leftIndex = list.get(i)
					.getDosingDate();
					newitem.rightIndex = list.get(i)
					.getCheckHour();
					newitem.itemIndex = list.get(i)
					.getCheckMin();
					bitmapItems.add(newitem);


				}
			}

			// Same reconciliation as for frontOrder, except that more icons than entries rebuilds
			// the order as 0..n-1 instead of appending.
			if (dirty) {
				if (this.bitmapItems.size() < activityIds.size()) {

					int end = activityIds.size() - 1;
					for (int i = activityIds.size(); i > bitmapItems.size(); i--) {
						activityIds.remove(i - 1);

					}

					int start2 = activityIds.size() - 1;
					for (int i = 0; i < activityIds.size(); i++) {
						int num = activityIds.get(i);
						if (num > activityIds.size() - 1) {
							activityIds.set(i, num - (end - start2));
						}

					}
				} else if (this.bitmapItems.size() > activityIds.size()) {

					activityIds.clear();
					for (int i = 0; i < this.bitmapItems.size(); i++) {
						activityIds.add(i);
					}
				}
			} else {
				activityIds.clear();
				for (int i = 0; i < this.bitmapItems.size(); i++) {
					activityIds.add(i);
				}
			}

			// Icons are painted in activityIds order, so later entries cover earlier ones.
			for (int i = 0; i < this.bitmapItems.size(); i++) {
				canvas.drawBitmap(
						bitmapItems.get(activityIds.get(i)).normalBitmap,
						bitmapItems.get(activityIds.get(i)).bitmapMatrix,
						null);

			}
			if (currentMode != defaultSelection) {
				drawGraph(canvas);
			}

			// Calendar entries above the graph
			if (scheduleMode == 1) {
				// Calendar entries are drawn in the 30 dp strip above the plot, on top of whatever
				// the event icons left there.
				CalendarEventLoader loader = new CalendarEventLoader(this);
				ArrayList<CalendarEntry> entries = new ArrayList<CalendarEntry>();
				if (loader.loadCalendarEvents(entries, year, month, day, year, month, day)
						&& entries.size() > 0) {
					float radius = displayMetrics.density * 5;
					float textGap = displayMetrics.density * 2;
					float bottomGap = displayMetrics.density * 2;
					int measdate = Integer.parseInt(String.valueOf(year)
							+ String.format("%02d", month)
							+ String.format("%02d", day));
					// Each entry gets a horizontal span. All-day entries start at 00:00 and are as
					// wide as the start circle, gap and title. Timed entries start at their begin
					// time (00:00 if they began on an earlier date) and end at the later of their
					// end time (23:59 if they run past the date) and the end of the title. Every
					// span stops at graphRight.
					for (int i = 0; i < entries.size(); i++) {
						float startX;
						float endX;
						// measdate is the shown date as a yyyymmdd integer, which startsBefore and
						// endsAfter compare with.
						if (entries.get(i).isAllDay()) {
							startX = timeToX(0, 0);
							endX = radius * 2 + startX + textGap
									+ captionPaint.measureText(entries.get(i).getTitle());
							if (endX > graphRight) {
								endX = graphRight;
							}
						} else {
							if (entries.get(i).startsBefore(measdate)) {
								startX = timeToX(0, 0);
							} else {
								startX = timeToX(entries.get(i).getBeginHour(),
										entries.get(i).getBeginMinute());
							}
							float timeEndX;
							if (entries.get(i).endsAfter(measdate)) {
								timeEndX = timeToX(23, 59);
							} else {
								timeEndX = timeToX(entries.get(i).getEndHour(),
										entries.get(i).getEndMinute());
							}
							endX = startX + textGap
									+ captionPaint.measureText(entries.get(i).getTitle());
							if (!(timeEndX < endX)) {
								endX = timeEndX;
							}
							if (endX > graphRight) {
								endX = graphRight;
							}
						}
						entries.get(i).setLowValue(startX);
						entries.get(i).setHighValue(endX);
					}
					// Only the first entry is checked for all day. It gets a start circle and its
					// title, cut by breakText to the room before the nearest other span.
					if (entries.get(0).isAllDay()) {
						float left = entries.get(0).getLowValue();
						float textLimit = loader.findLowestOtherValue(entries,
								entries.get(0).getHighValue());
						float textX = left + 1.5f * radius + 1.5f * textGap;
						String title = entries.get(0).getTitle();
						int breakText = captionPaint.breakText(title, true,
								textLimit - textX, null);
						bandPaint.setARGB(170, 0, 255, 0);
						canvas.drawCircle(this.density2 + radius,
								this.graphTop - (bottomGap / 2 + radius), radius,
								bandPaint);
						if (breakText > 0) {
							canvas.drawText(title.substring(0, breakText), textX,
									this.graphTop - bottomGap, captionPaint);
						}
					}
					// Timed entries draw a band up to their end time, at least 1 dp wide, with the
					// title cut at the next span. lastEnd holds the last drawn event id, so an
					// entry is drawn only when its id is greater.
					bandPaint.setARGB(127, 0, 255, 0);
					long lastEnd = -1;
					for (int i = 0; i < entries.size(); i++) {
						if (!entries.get(i).isAllDay()
								&& lastEnd < entries.get(i).getEventId()) {
							float left = entries.get(i).getLowValue();
							float textLimit = loader.findNextHigherValue(entries, i);
							float textX = left + textGap;
							String title = entries.get(i).getTitle();
							int breakText = captionPaint.breakText(title, true,
									textLimit - textX, null);
							float right;
							if (entries.get(i).endsAfter(measdate)) {
								right = timeToX(23, 59);
							} else {
								right = timeToX(entries.get(i).getEndHour(),
										entries.get(i).getEndMinute());
							}
							// A band shorter than 1 dp is widened by 1 dp so that zero-length
							// entries stay visible.
							if (right - left < getMetrics().density * 1) {
								right += getMetrics().density * 1;
							}
							float top = this.graphTop
									- (captionPaint.getTextSize() + bottomGap);
							canvas.drawRect(new RectF(left, top, right, this.graphTop),
									bandPaint);
							if (breakText > 0) {
								canvas.drawText(title.substring(0, breakText), textX,
										this.graphTop - bottomGap, captionPaint);
							}
							lastEnd = entries.get(i).getEventId();
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError or other failure ends drawing with a toast; the bitmap drawn up
			// to that point is still shown below.
			Toast.makeText(getBaseContext(), "OutOfMemoryError",
					Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			Toast.makeText(getBaseContext(), "Exception", Toast.LENGTH_LONG)
			.show();

		}

		// updateActivityText runs after drawing because activitySummary is filled during it.
		System.gc();
		dayImageView.setImageBitmap(canvasBitmap);
		updateActivityText();
	}	//stroke in DP.
	protected float leftMargin;
	protected float rightMargin;
	protected float column2X;
	protected float column3X;
	
    protected byte[] imageData;
    protected DisplayMetrics dm4;

    /**
     * Creates every Paint, sized by the display density, and allocates the three order lists.
     * Several paints are also stored under a second field name, such as labelPaint and
     * hourLabelPaint, and BitmapLoadTask draws with those second names. Changing one therefore
     * changes the other.
     */
    protected void initPaints() {
        display = getWindowManager().getDefaultDisplay();

		this.dm4 = new DisplayMetrics();
        display.getMetrics(dm4);
        
        // 時間軸グリッド
        gridPaint = new Paint();
        gridPaint.setColor(this.getResources().getColor(ColorIds.gridColor));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1.5f * dm4.density);
        // 時間軸グリッド(時)
        hourLinePaint = new Paint();
        hourLinePaint.setColor(Color.rgb(231, 231, 231));
        hourLinePaint.setStyle(Paint.Style.STROKE);
        hourLinePaint.setStrokeWidth(0.5f * dm4.density);

        // 軸
        axisPaint = new Paint();
        axisPaint.setColor(this.getResources().getColor(ColorIds.axisColor));
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(1.0f * dm4.density);

        // 日線
        dividerPaint = dividerShadowPaint = new Paint();
        // dividerShadowPaint is the same object; the strip draws the shadow line beside each day
        // boundary with it.
        dividerPaint.setColor(Color.GRAY);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(1.0f * dm4.density);

        // Hour labels at 16 dp, shared with the strip through hourLabelPaint.
        labelPaint = hourLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(16.0f * dm4.density);

        axisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisLabelPaint.setColor(Color.BLUE);
        axisLabelPaint.setTextSize(this.labelTextSizeBase * dm4.density);
        
        // 塗りつぶしテキスト
        fillTextPaint = valueLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillTextPaint.setStyle(Paint.Style.FILL);
        fillTextPaint.setTextSize(16.0f * dm4.density);
    	
        // インスリンラベル
        insulinLabelPaint = stepsLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        insulinLabelPaint.setColor(this.getResources().getColor(ColorIds.insulinColor));
        insulinLabelPaint.setTextSize(this.labelTextSizeBase * dm4.density);

        // 血糖ラベル
        bloodLabelPaint = activityLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bloodLabelPaint.setColor(this.getResources().getColor(ColorIds.bloodColor));
        bloodLabelPaint.setTextSize(this.labelTextSizeBase * dm4.density);

        captionPaint = eventTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        captionPaint.setColor(this.getResources().getColor(ColorIds.captionColor));
        captionPaint.setTextSize(8.0f * dm4.density);
        captionPaint.setAntiAlias(true);

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setColor(this.getResources().getColor(ColorIds.insulinColor));
        accentPaint.setStrokeWidth(2.0f * dm4.density);
        accentPaint.setAntiAlias(true);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(this.getResources().getColor(ColorIds.circleColor));
        circlePaint.setStrokeWidth(2.0f * dm4.density);
        circlePaint.setAntiAlias(true);

        lineAccentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineAccentPaint.setColor(this.getResources().getColor(ColorIds.lineAccentColor));
        lineAccentPaint.setStrokeWidth(2.0f * dm4.density);
        lineAccentPaint.setAntiAlias(true);

        lineSecondaryPaint = secondaryAccentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineSecondaryPaint.setColor(this.getResources().getColor(ColorIds.lineSecondaryColor));
        lineSecondaryPaint.setStrokeWidth(2.0f * dm4.density);
        lineSecondaryPaint.setAntiAlias(true);

        linePaint = mealLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(this.getResources().getColor(ColorIds.circleColor));
        linePaint.setStrokeWidth(1.5f * dm4.density);
        linePaint.setAntiAlias(true);

        barPaint = stepsBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setARGB(125, 0, 0, 0);

        dotPaint = activityBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setARGB(125, 0, 0, 0);
        
        this.circleAltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circleAltPaint.setColor(Color.WHITE);
        this.circleAltPaint.setTextSize(20.0f * dm4.density); 

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setColor(this.getResources().getColor(ColorIds.iconColor));
        iconPaint.setTextSize(20.0f * dm4.density);
        
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setColor(this.getResources().getColor(ColorIds.gradientColor));
        gradientPaint.setTextSize(20.0f * dm4.density);

        dotPaint2 = insulinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint2.setStyle(Paint.Style.FILL);
        dotPaint2.setTextSize(13.0f * dm4.density);

        // テキスト枠
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setTextSize(14.0f * dm4.density);
        outlinePaint.setStrokeWidth(1.0f * dm4.density);
        outlinePaint.setColor(Color.DKGRAY);
        outlinePaint.setStyle(Paint.Style.STROKE);

        dateHeaderPaint = mealTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dateHeaderPaint.setColor(this.getResources().getColor(ColorIds.dateTextColor));
        dateHeaderPaint.setTextSize(10.0f * dm4.density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(this.getResources().getColor(ColorIds.dateTextColor));
        textPaint.setTextSize(11.0f * dm4.density);

        this.bandPaint = eventBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bandPaint.setARGB(0x7F, 0x00, 0xFF, 0x00);
        this.bandPaint.setAntiAlias(true);
        
        borderPaint = pictureFramePaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeDp * dm4.density);
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.rgb(251,186,34));
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(strokeDp * dm4.density);

        // Inner grid rows use dashes of 2 px with 2 px gaps.
        dashEffect = new DashedLine(new float[]{2, 2});

        gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridLinePaint.setColor(this.getResources().getColor(ColorIds.gridLineColor));
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeWidth(this.getMetrics().density * 2.0f);

        lowerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowerLinePaint.setColor(this.getResources().getColor(ColorIds.lowerLineColor));
        lowerLinePaint.setStyle(Paint.Style.STROKE);
        lowerLinePaint.setStrokeWidth(this.getMetrics().density * 2.0f);

        // The order lists exist only after this runs, so loadRecords and the touch handlers depend
        // on onCreate having called it.
        markerIndexes = new ArrayList<Integer>();
        markerIndexes.clear();
        frontOrder = new ArrayList<Integer>();
        frontOrder.clear();
        activityIds = new ArrayList<Integer>();
        activityIds.clear();
     }
    protected int baseWidth;
    protected int baseHeight;
    
    /**
     * Brings a tapped item forward and repaints over canvasBitmap without clearing it. A mode
     * equal to dataCount moves a meal picture to the end of frontOrder, and any other mode moves
     * an icon id to the front of activityIds. All pictures and icons are then painted in order,
     * and the tapped item is painted last: a picture with an orange frame, an icon with its
     * pressed bitmap.
     */
    protected void moveToFront(int mode, int currentPost) {
    	Canvas tmp;
	   	try {
	   		int id;
	   		tmp = new Canvas(canvasBitmap);
	   		// 選択された項目を描画順の先頭に移す
	        if (mode == dataCount) {
	            // The search runs from the end and stops at the first match, so with duplicate ids
	            // only the last occurrence moves to the end. An id that is not in the list leaves
	            // the order unchanged.
	            for (int i = frontOrder.size() - 1; i >= 0; i--) {
	            	// The search runs from the end and stops at the first match.
	            	id = frontOrder.get(i);
	            	if (id == currentPost) {
	            		frontOrder.remove(i);
	            		frontOrder.add(currentPost);
	            		break;
	            	}
				}
	        } else {
	            // Same search for icons; an id that is not in the list leaves the order unchanged.
	            for (int i = activityIds.size() - 1; i >= 0; i--) {
	            	id = activityIds.get(i);
	            	if (id == currentPost) {
	            		activityIds.remove(i);
	            		activityIds.add(0, currentPost);
	            		break;
	            	}
				}
	        }
	        
            // The corner radius scale is read from each picture's stored matrix, so the repaint
            // matches the corners of the first draw.
            for (int i=0; i < iconPlacements.size(); i++) {
	            RectF r =new RectF (
	            		iconPlacements.get(frontOrder.get(i)).left,
	            		iconPlacements.get(frontOrder.get(i)).top,
	            		iconPlacements.get(frontOrder.get(i)).right,
	            		iconPlacements.get(frontOrder.get(i)).bottom);
	         	tmp.drawRoundRect(r, 2.5f * dm4.density, 2.5f * dm4.density, borderPaint);
	             	
	 	        Matrix mm = iconPlacements.get(frontOrder.get(i)).markMatrix;  
		        float[] values = new float[9];
		        mm.getValues(values);
	
	         	float scaleX = values[0]; 
	         	tmp.drawBitmap(roundBitmap(iconPlacements.get(frontOrder.get(i)).bitmap,  
	         			2.5f * dm4.density / scaleX,
	         			2.5f * dm4.density / scaleX ), mm, null);
         	}
	         
	        for (int i=0; i < bitmapItems.size(); i++) {
	            tmp.drawBitmap(bitmapItems.get(activityIds.get(i)).normalBitmap, bitmapItems.get(activityIds.get(i)).bitmapMatrix, null);
        	}
	        
	        // The highlight frame uses strokeDp pixels times the density in the orange highlight
	        // colour.
	        if (mode == dataCount) {
	 	        // 枠線の描画
	            RectF r =new RectF (
	            		iconPlacements.get(currentPost).left,
	            		iconPlacements.get(currentPost).top,
	            		iconPlacements.get(currentPost).right,
	            		iconPlacements.get(currentPost).bottom);
	         	highlightPaint.setStrokeWidth(strokeDp * dm4.density);
	        	tmp.drawRoundRect(r, 2.5f * dm4.density, 2.5f * dm4.density, highlightPaint);
	             	
	 	        // 画像の描画
	 	        Matrix mm = iconPlacements.get(currentPost).markMatrix;  
		        float[] values = new float[9];
		        mm.getValues(values);
	
	         	float scaleX = values[0]; 
	         	tmp.drawBitmap(roundBitmap(iconPlacements.get(currentPost).bitmap,  
	         			2.5f * dm4.density / scaleX,
	         			2.5f * dm4.density / scaleX ), mm, null);
	        } else {
                tmp.drawBitmap(bitmapItems.get(currentPost).selectedBitmap,  bitmapItems.get(currentPost).bitmapMatrix, null);
	        }

            dayImageView.setImageBitmap(canvasBitmap);
    		dayImageView.invalidate();

	   } catch (Exception e) {
	   }
    }

    /**
     * Repaints the pictures in frontOrder and the icons in activityIds over the current canvas;
     * onTouchEvent calls it on the ACTION_UP after a tap. The grey frames cover the highlight
     * drawn by moveToFront, and the normal bitmaps cover the pressed ones.
     */
    protected void redrawAll() {
	   	try {
        	int idx;
	   		Canvas tmp;
            tmp = new Canvas(canvasBitmap);

            for (int i=0; i < iconPlacements.size(); i++) {
            	idx = frontOrder.get(i);
	            RectF r = new RectF (
	            		iconPlacements.get(idx).left,
	            		iconPlacements.get(idx).top,
	            		iconPlacements.get(idx).right,
	            		iconPlacements.get(idx).bottom);
	         	tmp.drawRoundRect(r, 2.5f * dm4.density, 2.5f * dm4.density, borderPaint);
	             	
	 	        Matrix mm = iconPlacements.get(frontOrder.get(i)).markMatrix;  
		        float[] values = new float[9];
		        mm.getValues(values);
	
	         	float scaleX = values[0]; 
	         	tmp.drawBitmap(roundBitmap(iconPlacements.get(frontOrder.get(i)).bitmap,  
	         			2.5f * dm4.density / scaleX,
	         			2.5f * dm4.density / scaleX ), mm, null);
            }
	        
	        // Icons with a secondValueIndex above 0, which are the insulin marks, are left as
	        // drawn.
	        for (int i=0; i < bitmapItems.size(); i++) {
	        	if (bitmapItems.get(activityIds.get(i)).secondValueIndex <= 0) {
	                tmp.drawBitmap(bitmapItems.get(activityIds.get(i)).normalBitmap, bitmapItems.get(activityIds.get(i)).bitmapMatrix, null);
	        	}
        	}
            dayImageView.setImageBitmap(canvasBitmap);
	        
	   } catch (Exception e) {
	   }
    }

	/**
	 * Draws pdata scaled to fit the area below topPadding and inside a 5dp margin, centred
	 * along the axis that has space left over.
	 */
	protected void drawPreview(Canvas c) {
        // With no memo picture, gestureHandler is cleared so touches no longer open a memo.
        Matrix m;
    	try {
    		if (pdata == null) {
    			gestureHandler = null;
    			return;
    		}
			float originLeftDp = 5.0f;
			float margin = originLeftDp * getDensity();
			
	        float originTop = topPadding + margin*2;
			float originBottom = dayImageView.getHeight() - margin;
	 		float originLeft = 0 + margin;
	 		float originRight;
        	// Here the right limit is density, the plot's left margin, so the picture sits in the
        	// margin column; GraphDisp01_Land widens it by one hour.
        	if (this.getClass().equals(GraphDisp01_Land.class)) {
				originRight = this.density + this.landscapeOffset;
        	}else {
				originRight = this.density;
        	}
 
	        float w = (originRight - margin - originLeft);
	    	float h = (originBottom - originTop);
	        float destLayerX, destLayerY;
	        boolean modeScaleForHeight = false;
	        Bitmap b = BitmapFactory.decodeByteArray(pdata, 0, pdata.length);
	        float scale;
	        float bh = b.getHeight();
	        float bw = b.getWidth();
	        
	        // Example: an 80 x 200 area and a 400 x 300 picture give min(0.2, 0.667) = 0.2, an 80
	        // x 60 image shifted down by (200 - 60) / 2 = 70.
	        if (w / bw < h / bh) {
	        	//横一杯にする場合
	        	modeScaleForHeight = true;
	        	scale = w/bw;
	        }else {
	        	//縦一杯にする場合
	        	scale = h/bh;
	        }
	        float bw2 = bw * scale;
	        float bh2 = bh * scale;
	        m = new Matrix();
	        gestureHandler = new Bounds();
	        m.preScale(scale, scale);
	        if (modeScaleForHeight) {
	        	// 縦方向は中央に寄せる
	            gestureHandler.left = originLeft;
	            gestureHandler.right = originLeft + bw2;
	            originTop += (h - bh2)/2.0f;
	            gestureHandler.top = originTop;
	            gestureHandler.bottom = originTop + bh2;
	            destLayerX = originLeft;
	            destLayerY = originTop;
	        }else {
	        	// 横方向は中央に寄せる
	        	originLeft += (w - bw2)/2.0f;
	            gestureHandler.left = originLeft;
	            gestureHandler.right = originLeft + bw2;
	            gestureHandler.top = originTop;
	            gestureHandler.bottom = originTop + bh2;
	            destLayerX = originLeft;
	            destLayerY = originTop;
	        }
			
	        m.postTranslate(destLayerX, destLayerY);
	    	c.drawBitmap(b, m, null);
    	}catch(Exception e) {
    	}
    }
    
    /**
     * Draws a memo picture below the three-day plot in the column chosen by fx (1, 2 or 3, or at x
     * 0 for other values), two 72nds of the usable width wide. leftOrigin is the top limit and
     * topOrigin the bottom limit; buildBitmap passes graphBottom and the view height. The decoded
     * bitmap is recycled after drawing, and errors show a toast.
     */
    protected void drawImageAt(Canvas c, byte[] imageData0, float leftOrigin, float topOrigin,int fx) {
    	Bitmap bmp = null;
        float scale;
        Matrix m;
    	try {
    		if (imageData0 == null) return;
    		// 1単位分の幅
	 		float unitWidth = (graphWidth - (leftMargin + rightMargin)) / 72f;
			// Pictures keep a 5 dp margin, doubled at the top so they clear the plot border.
			float originLeftDp = 5.0f;
			float margin = originLeftDp * getDensity();

	        float originTop = leftOrigin + margin*2;
			float originBottom = topOrigin - margin;
			
			float originLeft;
			if (fx==1) {
				originLeft = leftMargin;
			}else if(fx==2){
				originLeft = column2X;
			}else if(fx==3){
				originLeft = column3X;
			}else {
				originLeft = 0.0f;
			}
			float originRight = unitWidth * 2.0f + originLeft;
 
	        float w = (originRight - margin - originLeft);
	    	float h = (originBottom - originTop);
	        float destLayerX, destLayerY;
	        boolean modeScaleForHeight = false;
	        bmp = BitmapFactory.decodeByteArray(imageData0, 0, imageData0.length);
	        float bh = bmp.getHeight();
	        float bw = bmp.getWidth();
	        if (w / bw < h / bh ) {
	        	//横一杯にする場合
	        	modeScaleForHeight = true;
	        	scale = w / bw;
	        }else {
	        	//縦一杯にする場合
	        	scale = h / bh;
	        }
	        float bw2 = bw * scale;
	        float bh2 = bh * scale;
	        m = new Matrix();
	        Bounds bounds = new Bounds();
	        m.preScale(scale, scale);
	        if (modeScaleForHeight) {
	        	// 縦方向は中央に寄せる
	            bounds.left = originLeft;
	            bounds.right = originLeft + bw2;
	            originTop += (h - bh2)/2.0f;
	            bounds.top = originTop;
	            bounds.bottom = originTop + bh2;
	            destLayerX = originLeft;
	            destLayerY = originTop;
	        }else {
	        	// 横方向は中央に寄せる
	        	originLeft += (w - bw2)/2.0f;
	            bounds.left = originLeft;
	            bounds.right = originLeft + bw2;
	            bounds.top = originTop;
	            bounds.bottom = originTop + bh2;
	            destLayerX = originLeft;
	            destLayerY = originTop;
	        }
			
	        m.postTranslate(destLayerX, destLayerY);
	    	c.drawBitmap(bmp, m, null);
    	}catch(Exception e) {
    		Toast t = Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
    		t.show();
    	}finally {    		
    		if (bmp != null) {
    			bmp.recycle();
    		}
    	}
    }

	protected MeasMenuDialog pickerDialog;
	
	/**
	 * Opens the picture viewer for the date, with INDEX set to the picture's index. It then sets
	 * dirty so the day reloads with the kept paint order on return.
	 */
	protected void launchImageView(int mode) {
		try {
		Intent i;
		i = new Intent(Intent.ACTION_MAIN);
		i.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp01_Land_ImgView");
		
		i.putExtra("YEAR", year);
		i.putExtra("MONTH", month);
		i.putExtra("DAY", day);
		i.putExtra("INDEX", mode);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(i, 1); 

		dirty = true;
		}catch(Exception e) {
			
		}
	}

	/**
	 * Opens the medication check dialog for a dosing date and check time, 80% of the image width
	 * wide and 90% of the display height tall. The three values are kept in graphMaxValue,
	 * graphLeftOffset and graphBottomOffset for request 1004 in onActivityResult.
	 */
	protected void showDatePicker(int aDate, int pos1, int pos2) {
		WindowManager wm2 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display2 = wm2.getDefaultDisplay();
		pickerDialog = new MeasMenuDialog(this);
		int width = (int) (dayImageView.getWidth() * 0.8);
		pickerDialog.setWidth(width);
		int height = (int) (display2.getHeight() * 0.9);
		pickerDialog.setHeight(height);
		// Set Date
		pickerDialog.setDate(aDate);
		pickerDialog.setCategory(pos1);
		pickerDialog.setSubcategory(pos2);
		
		currentMode = currentPosition;
		graphMaxValue = aDate;
		graphLeftOffset = pos1;
		graphBottomOffset = pos2;
		dirty = true;
		pickerDialog.show();
	}
	protected String title;
	protected int viewId;

	protected int graphPaddingLeft;
	protected int graphPaddingRight;
	protected int graphPaddingTop;
	protected int graphPaddingBottom;
	protected int graphLineWidth;
	protected int graphTextSize;
    protected int graphRows;
    protected int contentWidth;
    protected float headerHeight;

	/**
	 * Moves one day through Calendar, so month and year ends roll over, starts the slide animation
	 * and reloads when the animation ends.
	 */
	protected void changeDayAnimated(boolean forward) {
		try {
			Calendar date = Calendar.getInstance();
			date.set(year, month-1, day);
			if(forward == false) {
				date.add(Calendar.DAY_OF_MONTH, -1);
			} else {
				date.add(Calendar.DAY_OF_MONTH, 1);
			}

			year = date.get(Calendar.YEAR);
			month = date.get(Calendar.MONTH) + 1;
			day = date.get(Calendar.DAY_OF_MONTH);

			int anim_id;
			if(forward) {
				anim_id = AnimIds.nextDay;
			} else {
				anim_id = AnimIds.previousDay;
			}

			Animation myAnim = AnimationUtils.loadAnimation(this, anim_id);
			myAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					loadRecords();
                    refreshHitTargets();
					redrawLayout();

				}
			});

			// The order lists are cleared right away, before the animation ends and loadRecords
			// runs, so the reload starts from fresh paint orders.
			dayImageView.startAnimation(myAnim);
            markerIndexes.clear();
            frontOrder.clear();
            activityIds.clear();
		} catch (Exception e) {
	}
		
	}

	/**
	 * Moves one day without animation and reloads at once; the scroll mode calls this when the
	 * view is released past a day boundary.
	 */
	protected void changeDay(boolean forward) {
		try {

			Calendar date = Calendar.getInstance();
			date.set(year, month-1, day);

			if(forward == false) {
				date.add(Calendar.DAY_OF_MONTH, -1);
			} else {
				date.add(Calendar.DAY_OF_MONTH, 1);
			}

			year = date.get(Calendar.YEAR);
			month = date.get(Calendar.MONTH) + 1;
			day = date.get(Calendar.DAY_OF_MONTH);


            markerIndexes.clear();
            frontOrder.clear();
            activityIds.clear();
            loadRecords();
            refreshHitTargets();
			redrawLayout();

		} catch (Exception e) {
		}

	}

	/**
	 * Sizes the glucose axis from the day's largest reading. graphMax is rounded up to a multiple
	 * of 300 mg/dL or 30 mmol/L, with a sixth of it per row. Example: 320 mg/dL gives 600 with
	 * rows of 100, and 12.3 mmol/L gives 30 with rows of 5. A maximum of 0 or less uses the
	 * defaults. graphRows is set to 6, and failures are only logged.
	 */
	protected void loadMaxGlucose() {
		try {
			String command = "SELECT MAX(GLUCOSE) FROM T_SMBG_DT";
			command += " WHERE MEAS_YEAR IS NOT NULL ";

			command += "   AND DELETE_FLG = 0 ";
			if(this.year != 0) {
				command += "   AND MEAS_YEAR = " + this.year;
			}

			if(this.month != 0) {
				command += "   AND MEAS_MONTH = " + this.month;
			}

			if(this.day != 0) {
				command += "   AND MEAS_DAY = " + this.day;
			}

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(command, null);
			int rowCount = cursor.getCount();
			cursor.moveToFirst();
			float data = 0f;

			for(int i = 0; i < rowCount; i++) {
				// unit setting 0 is mg/dL, otherwise values are converted to mmol/L
				if(AppState.getGlucoseUnitKbn() == 0) {
					data = (float)cursor.getInt(0);
				} else {
					int glucose = cursor.getInt(0);
					// The stored mg/dL value is divided by 18 and rounded half up to one decimal;
					// 250 becomes 13.9.
					data = new BigDecimal(glucose / 18f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				}
				cursor.moveToNext();
			}
			cursor.close();

			if(AppState.getGlucoseUnitKbn() == 0) {
				if(data <= 0f) {
					this.graphMax = 300;
					this.baseValue = 0;
					this.graphMid = 50;
				} else {
					double up_value = data / 300.0;
					this.graphMax = (int)((Math.ceil(up_value)) * 300);
					this.baseValue = 0;
					this.graphMid = (int)(Math.ceil(up_value) * 50);
				}
			} else {
				if(data <= 0f) {
					this.graphMax = 30;
					this.baseValue = 0;
					this.graphMid = 5;
				} else {
					double up_value = data / 30.0;
					this.graphMax = (int)((Math.ceil(up_value)) * 30);
					this.baseValue = 0;
					this.graphMid = (int)(Math.ceil(up_value) * 5);
				}
			}

			this.graphRows = 6;
		} catch (Exception e) {
			AppState.logError("GraphDisp01_Land_Base SetGlucoseMemory err! msg=" + e.getMessage());
		}
	}

	/**
	 * Captures the root view through its drawing cache. When no cache appears, it measures and
	 * lays the view out again, and as a last resort draws it into a new bitmap. It paints the side
	 * band image over the left 15% and right 30% of the content frame, a logo scaled to 60% of the
	 * frame height and a caption at the bottom right, then saves and shares dailygraph.jpg.
	 */
	public void shareGraphImage() {
		try {

			final TextView labelView = this.dateLabel;
			View graphView = labelView.getRootView();

			graphView.setDrawingCacheEnabled(false);
			graphView.setDrawingCacheEnabled(true);

			Bitmap bitmap;
			Canvas canvas;

			graphView.buildDrawingCache();

			// Toggling the cache off and on before buildDrawingCache forces it to be rebuilt from
			// the current screen.
			if (graphView.getDrawingCache() == null) {
				graphView.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
				);

				graphView.layout(0, 0, graphView.getMeasuredWidth(), graphView.getMeasuredHeight());

				graphView.setDrawingCacheEnabled(false);
				graphView.setDrawingCacheEnabled(true);
				graphView.buildDrawingCache();

				if (graphView.getDrawingCache() == null) {
					bitmap = Bitmap.createBitmap(graphView.getMeasuredWidth(), graphView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
					canvas = new Canvas(bitmap);
					graphView.layout(0, 0, graphView.getMeasuredWidth(), graphView.getMeasuredHeight());
					graphView.draw(canvas);
				} else {
					bitmap = graphView.getDrawingCache();
					canvas = new Canvas(bitmap);
				}
			} else {
				bitmap = Bitmap.createBitmap(graphView.getDrawingCache());
				canvas = new Canvas(bitmap);
			}

			
	        // The bands start below the status bar, because the captured root view includes it.
	        Bitmap pic1 = BitmapFactory.decodeResource(getResources(), DrawableIds.shareSideBand);
	          Rect rect0 = new Rect(0, 0, pic1.getWidth(), pic1.getHeight());
	        float top = getStatusBarHeight();
	        RectF rect1 = new RectF(0, top, 0 + (contentFrame.getWidth() * 0.15f), top +contentFrame.getHeight() ); 


	        canvas.drawBitmap(pic1, rect0, rect1, null);

	        RectF rect2 = new RectF(0 + (contentFrame.getWidth() * 0.70f), top, 0 + (contentFrame.getWidth()), top +contentFrame.getHeight() ); 

	        canvas.drawBitmap(pic1, rect0, rect2, null);


	        
			Bitmap pic3 = BitmapFactory.decodeResource(getResources(), DrawableIds.shareLogo);
			Rect rect3 = new Rect(0, 0, pic3.getWidth(), pic3.getHeight());

			// The logo is scaled so its height is 60% of the content frame, keeping its aspect
			// ratio, and placed 20% down the frame.
			float ww = (contentFrame.getHeight() * 0.6f) / pic3.getHeight();
			float left = 0.05f * density;
			float up =  getStatusBarHeight() + contentFrame.getHeight()*0.2f;
			float right = left + pic3.getWidth() * ww;
			float down = up + pic3.getHeight() * ww;

			RectF rect4 = new RectF(left, up,  right, down);
			canvas.drawBitmap(pic3, rect3, rect4, null);

			// The caption ends at 99% of the frame width and its baseline sits at 97% of the
			// height.
			String enterpriseWords = getResources().getString(StringIds.shareCaption);
			float width = captionPaint.measureText(enterpriseWords);
			float left2 = (contentFrame.getWidth() * 0.99f) - width;
			float up2 = getStatusBarHeight() + (contentFrame.getHeight() * 0.97f) ;
            canvas.drawText(enterpriseWords, left2, up2, captionPaint);



			Log.e("==========TEST==", "TEMP: dailygraph.jpg");

			ImageFileExporter.
					saveFileToPackageDir(this, "dailygraph.jpg", compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90));

			ImageFileExporter.shareText(this, this, "", "dailygraph.jpg", "image/jpeg");
		} catch(Exception e) {
			e.getMessage();
		}
	}


	/**
	 * Fills the summary template chosen by the activity preferences with activitySummary's values:
	 * count as calories, averageValue as carbohydrate, and either the activity value or errorCount
	 * as steps.
	 */
	protected void updateActivityText() {
		try {
			SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
			String text = "";
			
			if(mPref.getInt("PrefActivityDisp", 0) == 1
			   && mPref.getInt("PrefActivityDisp2", 0) == 0) {
				text = this.getString(StringIds.dailyActivitySummary);
				text = text.replace("***TotalCalorie***", String.valueOf(activitySummary.count));
				text = text.replace("***CalorieNotInput***", String.valueOf(activitySummary.calorieNotInput));
				text = text.replace("***TotalCarbo***", activitySummary.formatAverage());
				text = text.replace("***CarboNotInput***", String.valueOf(activitySummary.carboNotInput));
				text = text.replace("***ActivityValue***", String.valueOf(activitySummary.formatActivityValue()));
			} else {
				text = this.getString(StringIds.dailyWalkSummary);
				text = text.replace("***TotalCalorie***", String.valueOf(activitySummary.count));
				text = text.replace("***CalorieNotInput***", String.valueOf(activitySummary.calorieNotInput));
				text = text.replace("***TotalCarbo***", activitySummary.formatAverage());
				text = text.replace("***CarboNotInput***", String.valueOf(activitySummary.carboNotInput));
				text = text.replace("***WalkValue***", String.valueOf(activitySummary.errorCount));
			}
			
			titleView.setText(text);
		} catch (Exception e) {
		}
	}

	/**
	 * Hides backButton when the shown date is after today, comparing both as yyyymmdd integers.
	 */
	protected void redrawLayout()
	{
        Calendar now = Calendar.getInstance();
        int nowDate = Integer.parseInt(String.format("%04d%02d%02d",
                now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DATE)));

        int selectedDate = Integer.parseInt(String.format("%04d%02d%02d", year, month, day));
        if(selectedDate > nowDate){
            backButton.setVisibility(View.GONE);
        }else{
            backButton.setVisibility(View.VISIBLE);
        }
	}

	public void btnPicDate_Click(View v) {
		showDatePicker();
	}

	/**
	 * Returns a new ARGB_8888 copy of src with rounded corners. The rounded rectangle is painted
	 * first, then src is drawn with SRC_IN, so only the pixels inside the rectangle remain. The
	 * radii are in src pixels.
	 */
	public Bitmap roundBitmap(Bitmap src, float rx, float ry) {
		int w0 = src.getWidth();
		int h0 = src.getHeight();
		Rect rect0 = new Rect(0, 0, w0, h0);
		RectF rectF = new RectF(0, 0, w0, h0);

		Bitmap roundBitmap =
				 Bitmap.createBitmap(w0, h0, roundConfig);

		Canvas canvas = new Canvas(roundBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Any opaque paint works here, since only the alpha of the rectangle matters to SRC_IN.
		canvas.drawRoundRect(rectF, rx, ry, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(src, rect0, rect0, paint);
		return roundBitmap;
	}

	protected float getDensity() {
		return displayMetrics.density;
	}

	public void setDirty(boolean value) {
		this.dirty = value;
	}

    /**
     * Date dialog starting at the shown date, with the 0-based month passed in. The callback
     * stores the year, month and day it receives, clears the order lists and reloads.
     */
    public void showDatePicker() {
        DatePickerAlertDialog dialog = new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
            @Override
            public void onClick(DialogInterface dialog, int which, int year, int month, int day) {
                DailyGraphActivity.this.year = year;
                DailyGraphActivity.this.month = month;
                DailyGraphActivity.this.day = day;

                DailyGraphActivity.this.dragging = false;
                DailyGraphActivity.this.markerIndexes.clear();
                DailyGraphActivity.this.frontOrder.clear();
                DailyGraphActivity.this.activityIds.clear();
                DailyGraphActivity.this.loadRecords();
                refreshHitTargets();
                redrawLayout();
            }

            @Override
            public void onCancel() {

            }
        }, year, month-1, day, "");

        dialog.show();
    }

	/**
	 * Request 100 marks the day for reload. For requests 1001 to 1006, the record remembered in
	 * graphMinY, or the day or the stored medication date and time, is looked up again. When its
	 * status is 1, or for 1004 when no checked dose remains at that time, the open dialog is
	 * dismissed.
	 */
	@Override
	 protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		Log.i("DailyGraph", "onActivityResult!!");
		// dragging makes the next onWindowFocusChanged reset the mode and reload.
		if(requestCode == this.requestCode) {
			dragging = true;
		} else if(requestCode == 1006) {
			// Request 1006 checks the whole day's readings, and 1002 the day's insulin records,
			// rather than a single id.
			SmbgRecord record = new SmbgRecord();
			record.setYear(year);
			record.setMonth(month);
			record.setDay(day);
			int retVal = record.loadDayStatus();
			if (retVal == 1) {
				this.dayDetailDialog.dismiss();
			}
		} else if(requestCode == 1002) {
			InsulinRecord record = new InsulinRecord();
			record.setYear(year);
			record.setMonth(month);
			record.setDay(day);
			int retValue = record.getDayRecordStatus();
			if (retValue == 1) {
				this.dayDetailDialog.dismiss();
			}
		} else if(requestCode == 1001) {
			EventRecord record = new EventRecord();
			record.setRecordId(graphMinY);
			int retValue = record.getRecordStatus();
			if (retValue == 1) {
				this.dayDetailDialog.dismiss();
			}
		} else if(requestCode == 1003) {
			BolusRecord record = new BolusRecord();
			record.setRecordId(graphMinY);
			int retValue = record.loadStatusById();
			if (retValue == 1) {
				this.dayDetailDialog.dismiss();
			}
		} else if(requestCode == 1004) {
			// Rebuilds the key saved by showDatePicker(int, int, int) and asks for checks at that
			// same time.
			MedicineCheckDosing date = new MedicineCheckDosing();
			date.setDosingDate(this.graphMaxValue);

			
			date.setCheckHour(this.graphLeftOffset);
			date.setCheckMin(this.graphBottomOffset);

			ArrayList<MedicineCheckDosing> dateArray = new ArrayList<MedicineCheckDosing>();
			
			boolean result = date.loadCheckedAtSameTime(dateArray);
			if(result == true) {
				if(dateArray.size() == 0) {
					this.pickerDialog.dismiss();
				}
			}
		} else if(requestCode == 1005) {
			SmbgMemo record = new SmbgMemo();
			record.setRecordId(this.graphMinY);
			
			
			int foundRecord = record.findRecordState();
			if(foundRecord == 1) {
				this.activityDialog.dismiss();
			}
		} 
			super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Builds the gesture detector, then runs CreateInit and initPaints in that order; drawing
     * waits for onWindowFocusChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(LayoutIds.dailyGraph);


        gestureDetector = new GestureDetector( this, this );
        CreateInit();
        initPaints();
    }
    
    @Override
	protected void onRestart()
	{
		super.onRestart();
		Log.i("GraphDisp01_Land_Base", "onRestart");
	}

	/**
	 * Returns to the normal layout in case the activity was left in scroll mode.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i("GraphDisp01_Land_Base", "onResume");

		topLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout2.setVisibility(View.INVISIBLE);
		horizontalScrollMode = false;
	}


	/**
	 * Recycles the day bitmap and detaches all three images.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (canvasBitmap != null) {
			canvasBitmap.recycle();
			canvasBitmap = null;
		}
		
		dayImageView.setImageDrawable(null);
		dayImageMiddle.setImageDrawable(null);
		dayImageRight.setImageDrawable(null);
		
		finish();
	}


    /**
     * Clears bitmapSelected at the start of each gesture; returning false leaves the event to the
     * other handlers.
     */
    @Override
	public boolean onDown(MotionEvent e)
	{
		this.bitmapSelected = false;

		return false;
	}

    /**
     * Changes day when not busy and not in scroll mode, and only when the horizontal distance
     * exceeds 10% of the image width.
     */
    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if(this.isBusy == false) {
			if(this.horizontalScrollMode == false) {
				// Example: a 1000 px wide image needs more than 100 px of horizontal travel.
				double minDistance = this.dayImageView.getWidth() * 0.1;

				if(Math.abs(e2.getX() - e1.getX()) > minDistance) {
					if(this.currentMode != this.defaultMode) {
						this.currentMode = this.defaultMode;
					}

					// A leftward fling (negative velocity) goes to the next day, and a rightward
					// one to the previous day.
					if(velocityX < 0f) {
						changeDayAnimated(true);
					} else {
						changeDayAnimated(false);
					}

				}
			}
		}

		return false;
	}

    /**
     * Enters scroll mode: the toolbars hide, the scroll row shows, and the strip scrolls to its
     * middle, shifted by half of headerHeight - endOffset. A gesture already handled by a button
     * or icon is left alone.
     */
    @Override
	public void onLongPress(MotionEvent event) {
		
		if (!this.bitmapSelected && !this.horizontalScrollMode && this.contentWidth > 0) {
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			bottomLayout2.setVisibility(View.VISIBLE);
			
			// the graph content width is known here
			try {
				// The start position needs a positive contentWidth, which the check above ensures,
				// so this loop does not wait.
				while(this.contentWidth <= 0) {
					Thread.sleep(100);
				}
			} catch(Exception e) {
				AppState.logError("onLongPress err! msg=" + e.getMessage());
			}
			
			int startX = (int)((float)((this.contentWidth - this.scrollView.getWidth()) / 2) + (this.headerHeight - this.endOffset) / 2f);
			
			this.scrollView.scrollTo(startX, this.scrollView.getScrollY());
			this.horizontalScrollMode = true;
		}
	}

    /**
     * A drag wider than a fifth of the display that lasts over 300 ms from touch down enters
     * scroll mode the same way, starting from the middle offset moved by the drag distance.
     */
    @Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (this.horizontalScrollMode == false) {
			if(Math.abs(e1.getX() - e2.getX()) > getDisplayWidth() / 5) {

				// Event times are in milliseconds, so 300 means 0.3 s between touch down and this
				// move.
				long delta = e2.getEventTime() - e1.getEventTime();
				if(delta > 300 && this.contentWidth > 0)
				{
					topLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					bottomLayout2.setVisibility(View.VISIBLE);
                    try {
                        while(this.contentWidth <= 0) {
                            Thread.sleep(100);
                        }
                    } catch(Exception e) {
                        AppState.logError("onScroll err! msg=" + e.getMessage());
                    }

					int startX = (int)((float)((this.contentWidth - this.scrollView.getWidth()) / 2) + (this.headerHeight - this.endOffset) / 2f);

					this.scrollView.scrollTo(startX + (int)(e1.getX() - e2.getX()), this.scrollView.getScrollY());
					this.horizontalScrollMode = true;
				}
			}
		}

		return false;
	}

    @Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		try {
			// Only request 120 triggers the save and share.
			if(120==requestCode
					&& grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				saveAndShareImage();
			}
		} catch(Exception e) {
			e.getMessage();
		}
		
	}

    @Override
	public void onShowPress(MotionEvent event) {

	}

    @Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}
	protected Paint pictureFramePaint;															// 枠線用
	protected Paint dividerShadowPaint;															// 点線用
	protected ChartPointData graphInfo;
	protected Paint hourLabelPaint;
	protected Paint valueLabelPaint;
	protected Paint stepsLabelPaint;
	protected Paint activityLabelPaint;
	protected List<BitmapItem> graphItems;
	protected ArrayList<Integer> backOrder;
	protected Paint secondaryAccentPaint;
	protected Paint mealLinePaint;
	protected int showEvents;
	protected Paint stepsBarPaint;														// 歩数 矩形
	protected Paint activityBarPaint;
	protected Paint insulinPaint;
	protected Paint mealTextPaint;
	protected Paint eventBandPaint;
	protected float lastDistance;
	protected Paint eventTitlePaint;
	protected float lastScale;
	protected boolean scaling;
	protected int graphWidth2;
	protected float iconScale = heightRatio;
	protected int minMoveDistance;
	protected int textSize;
	protected int textSizeSmall;
	protected int textSizeLarge;
	protected int viewMode;
	protected int pageIndex;
	protected float leftAxisWidth;
	protected float rightAxisWidth;

	// 3日分のグラフ画像を非同期で作成するタスク
	protected class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {

	/**
	 * Day of month of the third day; the first and second days use year1..day1 and year2..day2.
	 */
	private int				day3;
	protected DailySummary[] dailySummaries;
	private Paint			headerPaint;
	private Paint			bandPaint;
	private	Paint			summaryTextPaint;
	private float			graphLeft;
	private float			rightEdge;
	private float			dayWidth;
	private float			graphTop;
	private float			graphBottom;
	private float			graphRight;
	private	float			graphWidth;
	private float			graphHeight;
	private float			hourWidth;
	private float			iconMaxWidth;
	private float			iconMaxHeight;
	private float			iconTop;
	private float			pictureTop;
	private int				year1;
	private int				month1;
	private int				day1;
	private int				year2;
	private int				month2;
	private int				day2;
	private int				year3;
	private int				month3;

    /**
     * Steps and activity axis scales for the strip, recomputed from the three days in buildBitmap;
     * yForMinutes and yForGlucose map onto them.
     */
    protected int 		maxSteps = 3000;
    protected int 		minSteps = 0;
    protected int 		stepsInterval = 500;
    protected int 		stepsDivisions = (3000 - 0) / 500;
    protected int 		maxActivity = 150;
    protected int 		minActivity = 0;
    protected int 		activityInterval = 25;
    protected int 		activityDivisions = 6;
	/**
	 * Header and summary band heights in dp. buildBitmap multiplies them by the density, which
	 * happens once because each task runs once.
	 */
	float			headerHeightValue = 48f;
	float			bandHeightValue = 35f;
	private Context			context;
	/**
	 * Set by cancelRequest. buildBitmap checks it together with isCancelled between stages, and
	 * returns null after recycling its bitmap.
	 */
	private boolean			cancelled;

	/********************************************************************
	* ビットマップ作成
	********************************************************************/
	private Bitmap buildBitmap(Integer[] ObjParams)
	{
		// Draws the previous, current and next day side by side on one wide bitmap: the header
		// with dates, an optional summary band, grid and axes, target lines, memo pictures, meals,
		// bars, insulin, events, medication checks, the glucose line and calendar entries. It runs
		// on the worker thread and reads the activity's paints and fields. Any error logs and
		// returns null.
		try {
			String mdString   = String.format( "%04d%02d%02d", year1, month1, day1);
			String md1String  = String.format( "%04d%02d%02d", year2, month2, day2);
			String md2String  = String.format( "%04d%02d%02d", year3, month3, day3);
			int activityDisp = 0;

			// Activity mode is PrefActivityDisp 1 with PrefActivityDisp2 0, as in loadRecords.
			if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 0){
				activityDisp = 1;
			} else {
				activityDisp = 0;
			}
			// Header and band heights become pixels; with dailyTotalMode off, the band has no
			// height.
			headerHeightValue = headerHeightValue * getDensity();

			if (dailyTotalMode == 1) {
				bandHeightValue = bandHeightValue * getDensity();
			} else {
				bandHeightValue = 0;
			}
			headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			headerPaint.setARGB(255, 0, 0, 0);
			bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			bandPaint.setARGB(255, 0, 0, 0);
			summaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			summaryTextPaint.setColor(Color.BLACK);
			summaryTextPaint.setTextSize(getDensity() * 12);

			dailySummaries = new DailySummary[3];
			dailySummaries[0] = new DailySummary();
			dailySummaries[1] = new DailySummary();
			dailySummaries[2] = new DailySummary();

			String mysqlDate1 = mdString;
			String mysqlDate2 = md1String;
			String mysqlDate3 = md2String;

			WalkDbManager walkDbManager = null;
			int walkFlag = 0;
			boolean walkEmpty1 = false;
			boolean walkEmpty2 = false;
			boolean walkEmpty3 = false;
			ArrayList<WalkRecord> walkRecords = null;

			// Activity mode reads each day's activity value. Step mode checks which days have walk
			// data, then takes each day's step count: the largest of the walk summary and the
			// ActivityExt step2 values in the combined mode, or the walk day total otherwise.
			if(activityDisp == 1){
				//活動代謝
				ActivityExtDayRecord activityRec = new ActivityExtDayRecord();
				activityRec.loadByDate(mysqlDate1);
				dailySummaries[0].activityValue = activityRec.getValue();

				activityRec = new ActivityExtDayRecord();
				activityRec.loadByDate(mysqlDate2);
				dailySummaries[1].activityValue = activityRec.getValue();

				activityRec = new ActivityExtDayRecord();
				activityRec.loadByDate(mysqlDate3);
				dailySummaries[2].activityValue = activityRec.getValue();
			} else {
				walkDbManager = new WalkDbManager(context);

				// データ存在チェック
				walkEmpty1 = !walkDbManager.getDayTotal(mysqlDate1, new int[1]);
				// A day whose getDayTotal returns false gets no step bars. walkFlag is 0 when none
				// of the three days has data, which also hides the steps axis.
				walkEmpty2 = !walkDbManager.getDayTotal(mysqlDate2, new int[1]);
				walkEmpty3 = !walkDbManager.getDayTotal(mysqlDate3, new int[1]);

				if(walkEmpty1 && walkEmpty2 && walkEmpty3) {
					walkFlag = 0;
				} else {
					walkFlag = 1;
				}

				int[] maxValue = new int[1];
				maxValue[0] = 0;

				//1日目の歩数
				if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1){
					ArrayList<WalkRecord> dayWalkRecords = new ArrayList<WalkRecord>();
					walkDbManager.getWalkSummaries(mysqlDate1, mysqlDate1, dayWalkRecords);
					if(dayWalkRecords.size() > 0) {
						maxValue[0] = (int)dayWalkRecords.get(0).getSteps();
					}
					ActivityExtDayRecord activityRec = new ActivityExtDayRecord();
					ArrayList<ActivityExtDayRecord> activityRecords = new ArrayList<ActivityExtDayRecord>();

					activityRec.loadByDateSpan(mysqlDate1, mysqlDate1, activityRecords);
					walkRecords = dayWalkRecords;
					for(int i1 = 0;i1<activityRecords.size();i1++){
						if(activityRecords.get(i1).getStep2() >= 0){
							if(maxValue[0] < activityRecords.get(i1).getStep2()){
								maxValue[0] = activityRecords.get(i1).getStep2();
							}
						}
					}
				}else{
					walkDbManager.getDayTotal(mysqlDate1, maxValue);
				}
				dailySummaries[0].walkValue = maxValue[0];
				maxValue[0] = 0;

				//2日目の歩数
				if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1){
					ArrayList<WalkRecord> dayWalkRecords = new ArrayList<WalkRecord>();
					walkDbManager.getWalkSummaries(mysqlDate2, mysqlDate2, dayWalkRecords);
					if(dayWalkRecords.size() > 0) {
						maxValue[0] = (int)dayWalkRecords.get(0).getSteps();
					}
					ActivityExtDayRecord activityRec = new ActivityExtDayRecord();
					ArrayList<ActivityExtDayRecord> activityRecords = new ArrayList<ActivityExtDayRecord>();

					activityRec.loadByDateSpan(mysqlDate2, mysqlDate2, activityRecords);
					for(int i1 = 0;i1<activityRecords.size();i1++){
						if(activityRecords.get(i1).getStep2() >= 0){
							if(maxValue[0] < activityRecords.get(i1).getStep2()){
								maxValue[0] = activityRecords.get(i1).getStep2();
							}
						}
					}
					walkRecords = dayWalkRecords;
				}else{
					walkDbManager.getDayTotal(mysqlDate2, maxValue);
				}
				dailySummaries[1].walkValue = maxValue[0];
				maxValue[0] = 0;

				//3日目の歩数
				if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1){
					ArrayList<WalkRecord> dayWalkRecords = new ArrayList<WalkRecord>();
					walkDbManager.getWalkSummaries(mysqlDate3, mysqlDate3, dayWalkRecords);
					if(dayWalkRecords.size() > 0) {
						maxValue[0] = (int)dayWalkRecords.get(0).getSteps();
					}
					ActivityExtDayRecord activityRec = new ActivityExtDayRecord();
					ArrayList<ActivityExtDayRecord> activityRecords = new ArrayList<ActivityExtDayRecord>();

					activityRec.loadByDateSpan(mysqlDate3, mysqlDate3, activityRecords);
					for(int i1 = 0;i1<activityRecords.size();i1++){
						if(activityRecords.get(i1).getStep2() >= 0){
							if(maxValue[0] < activityRecords.get(i1).getStep2()){
								maxValue[0] = activityRecords.get(i1).getStep2();
							}
						}
					}
					walkRecords = dayWalkRecords;
				}else{
					walkDbManager.getDayTotal(mysqlDate3, maxValue);
				}
				dailySummaries[2].walkValue = maxValue[0];
			}

			// 描画サイズが取れるまで待つ
			int width   = dayImageView.getWidth();
			// The height is the two toolbar rows added together.
			int height  = bottomLayout.getHeight() + topLayout.getHeight();
			int maxCount = 0;
			// Polls at most ten times. The tenth check logs and returns null before sleeping, so
			// the wait is at most nine 100 ms sleeps.
			while (width == 0 || height == 0) {
				try {
					width   = dayImageView.getWidth();
					height  = bottomLayout.getHeight() + topLayout.getHeight();
					if (++maxCount == 10) {
						AppState.logError("BitmapWidth,Height Create err!");
						return null;
					}
					Thread.sleep(100L);
				} catch (Exception e) {
				}
			}

			// Layout: the plot top sits below the header, the band and 30 dp, and the plot bottom
			// at 74% of the height left under header and band. Each day is as wide as the
			// single-day plot, and the bitmap holds three days plus a margin on each side.
			// Example: a width of 1080 and a margin of 100 give a dayWidth of 880, a 2640 px plot
			// and a 2840 px bitmap.
			float viewHeight = height;
			verticalPadding = graphTop = headerHeightValue + bandHeightValue + getDensity() * 30;
			bottomY = graphBottom = (viewHeight - headerHeightValue - bandHeightValue) * 0.74f + headerHeightValue + bandHeightValue;
			graphHeight = graphBottom - graphTop;
			leftOffset = graphLeft = axisLabelPaint.measureText("99999") * 1.3f;
			rightEdge = width - graphLeft;
			dayWidth = rightEdge - graphLeft;
			hourHeight = graphWidth = dayWidth * 3;
			graphRight = graphWidth + graphLeft;
			int bitmapWidth = (int) (width - rightEdge + graphRight);
			hourWidth = dayWidth / 24;
			// contentWidth gives onLongPress and onScroll the strip width; they do not enter
			// scroll mode while it is 0.
			contentWidth = bitmapWidth;
			leftAxisWidth = graphLeft;
			float bitmapRight = bitmapWidth;
			rightAxisWidth = bitmapRight - graphRight;
			iconMaxWidth = dayWidth * 0.3f;
			iconMaxHeight = (viewHeight - headerHeightValue - bandHeightValue) * 0.17f;
			iconTop = (viewHeight - headerHeightValue - bandHeightValue) * 0.76f + headerHeightValue + bandHeightValue;
			pictureTop = (viewHeight - headerHeightValue - bandHeightValue) * 0.76f + headerHeightValue + bandHeightValue;

			// Bitmapインスタンスを生成
			Bitmap baseBitmap;
			Canvas mCanvas;
			try {
				// A failed allocation logs and returns null, and onPostExecute then clears the
				// strip images.
				baseBitmap = Bitmap.createBitmap(bitmapWidth, height, bitmapConfig);
				mCanvas = new Canvas(baseBitmap);
				mCanvas.drawColor(context.getResources().getColor(ColorIds.graphBackground));
			} catch (Exception ex) {
				AppState.logError("Bitmap.createBitmap err! msg=" + ex.getMessage());
				return null;
			}
			// The cancel checks between stages stop a superseded task early, so a fast series of
			// day changes does not finish every strip.
			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			String mDate1 = mdString;
			String mDate2 = md1String;
			String mDate3 = md2String;

			// A vertical dark grey to black gradient fills the header across the full bitmap
			// width.
			Shader shader = new LinearGradient(
					0, 0, 0, headerHeightValue, Color.rgb(69,69,69), Color.rgb(0,0,0), Shader.TileMode.CLAMP);
			headerPaint.setShader(shader);
			mCanvas.drawRect(0, 0, bitmapRight, headerHeightValue, headerPaint);

			// 栄養サマリ情報表示欄
			if (dailyTotalMode == 1) {
				// The summary band below the header is a flat light grey.
				shader = new LinearGradient(
						headerHeightValue, 0, headerHeightValue, bandHeightValue, Color.rgb(220,220,220), Color.rgb(220,220,220), Shader.TileMode.CLAMP);
				bandPaint.setShader(shader);
				mCanvas.drawRect(0, headerHeightValue, bitmapRight, headerHeightValue + bandHeightValue, bandPaint);
			}

			// The rounded border spans all three days.
			mCanvas.drawRoundRect(new RectF(graphLeft, graphTop, graphRight, graphBottom), 7, 7, gridPaint);

			// Two-hour lines over 72 hours. Multiples of 24 are day boundaries: they are drawn in
			// the grid colour up through the header, with a shadow line beside them, and
			// remembered in dividerX1 and dividerX2. Labels show the hour within the day. Example:
			// a dayWidth of 880 and a margin of 100 put the boundaries at 980 and 1860.
			for (int i1 = 2; i1 <= 70; i1 += 2) {
				float px1 = graphLeft + dayWidth / 24 * i1;

				if (i1 % 24 != 0) {
					mCanvas.drawLine(px1, graphTop, px1, graphBottom, hourLinePaint);
				} else {
					mCanvas.drawLine(px1, graphTop, px1, graphBottom, gridPaint);
					mCanvas.drawLine(px1, 0, px1, headerHeightValue + bandHeightValue, gridPaint);
					mCanvas.drawLine(px1 + gridPaint.getStrokeWidth(), 0, px1 + gridPaint.getStrokeWidth(), headerHeightValue + bandHeightValue, dividerShadowPaint);

					if ((i1 / 24) == 1) {
						dividerX1 = px1;
					} else if ((i1 / 24) == 2) {
						dividerX2 = px1;
					}
				}

				mCanvas.drawText(String.valueOf(i1 % 24),
						px1 - hourLabelPaint.measureText(String.valueOf(i1 % 24)) / 2, graphTop - getDensity() * 15,
						hourLabelPaint);
			}

			// Hourly ticks above the plot, across all three days.
			for (int i1 = 1; i1 <= 71; i1++) {
				float px2 = graphLeft + graphWidth / 72 * i1;
				mCanvas.drawLine(px2, graphTop - getDensity() * 5, px2, graphTop - 1, gridPaint);
			}

			// Each date label is centred in its third of the header (0..dividerX1,
			// dividerX1..dividerX2, dividerX2..the right edge) and coloured by weekday.
			int dayOfWeek = AppState.getWeekdayNumber(year1, month1, day1);
			String strDate = AppState.formatDate(year1, month1, day1);
			Paint dayPaint = paintForDay(dayOfWeek);
			mCanvas.drawText(strDate,
					dividerX1 / 2 - dayPaint.measureText(strDate) / 2,
					dayPaint.getTextSize() / 2 + headerHeightValue / 2,
					dayPaint);

			dayOfWeek = AppState.getWeekdayNumber(year2, month2, day2);
			strDate = AppState.formatDate(year2, month2, day2);
			dayPaint = paintForDay(dayOfWeek);
			mCanvas.drawText(strDate,
					dividerX1 + (dividerX2 - dividerX1) / 2 - dayPaint.measureText(strDate) / 2,
					dayPaint.getTextSize() / 2 + headerHeightValue / 2,
					dayPaint);

			dayOfWeek = AppState.getWeekdayNumber(year3, month3, day3);
			strDate = AppState.formatDate(year3, month3, day3);
			dayPaint = paintForDay(dayOfWeek);
			mCanvas.drawText(strDate,
					dividerX2 + (bitmapRight - dividerX2) / 2 - dayPaint.measureText(strDate) / 2,
					dayPaint.getTextSize() / 2 + headerHeightValue / 2,
					dayPaint);

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// loadMaxGlucose sizes the glucose axis from the current day only, and the strip
			// shares that scale.
			loadMaxGlucose();

			ArrayList<WalkRecord> graphWalkRecords;
			// The right axis is scaled over all three days: activity rounded up to a multiple of
			// 150, or steps to a multiple of 3000, each with a sixth as the step.
			if(activityDisp == 1){
				ActivityExtDb activityDb = new ActivityExtDb();
				Double[] mMaxValue = new Double[1];
				activityDb.loadMaxActivity(mDate1, mMaxValue);
				double maxValue = mMaxValue[0];
				activityDb.loadMaxActivity(mDate2, mMaxValue);
				if(maxValue < mMaxValue[0]){
					maxValue = mMaxValue[0];
				}
				activityDb.loadMaxActivity(mDate3, mMaxValue);
				if(maxValue < mMaxValue[0]){
					maxValue = mMaxValue[0];
				}
				if(maxValue <= 0){
					maxActivity = 150;
					activityInterval = 25;
				} else {
					maxActivity = (int)(Math.ceil(maxValue / 150) * 150);
					activityInterval = (int)(Math.ceil(maxValue / 150) * 25);
				}
				graphWalkRecords = walkRecords;
			} else if(walkFlag == 1){
				WalkRecord walkRec = new WalkRecord();
				graphWalkRecords = new ArrayList<WalkRecord>();

				if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1){
					ActivityExtDb activityRec = new ActivityExtDb();
					ArrayList<ActivityExtDb> activityRecords = new ArrayList<ActivityExtDb>();
					activityRec.loadRange(activityRecords, year1, month1, day1, year3, month3, day3);
					//歩数データの処理
					for(int i1 = 0;i1<activityRecords.size();i1++){
						walkRec = new WalkRecord();
						walkRec.setDate(activityRecords.get(i1).getDate());
						walkRec.setTime(activityRecords.get(i1).getTime());
						walkRec.setSteps(activityRecords.get(i1).getStep2());
						graphWalkRecords.add(walkRec);
					}
				}else{
					walkDbManager.getHourlyWalkSums(mDate1, graphWalkRecords);
					walkDbManager.getHourlyWalkSums(mDate2, graphWalkRecords);
					walkDbManager.getHourlyWalkSums(mDate3, graphWalkRecords);
				}
				long maxCal = 0;

				for(int i1 = 0; i1 < graphWalkRecords.size(); i1++){
					if(maxCal < graphWalkRecords.get(i1).getSteps()){
						maxCal = graphWalkRecords.get(i1).getSteps();
					}
				}

				if(maxCal <= 0){
					maxSteps = 3000;
					stepsInterval = 500;
				} else {
					maxSteps = (int)(Math.ceil(maxCal / 3000.0) * 3000);
					stepsInterval = (int)(Math.ceil(maxCal / 3000.0) * 500);
				}
			} else {
				graphWalkRecords = walkRecords;
			}

			// Same grid rows and left labels as the day graph, stretched over the three days; the
			// right labels use the six activity or steps divisions.
			for (int i1 = 0; i1 <= graphRows; i1++) {
				Point begin = new Point();
				begin.set((int)graphLeft, (int) (graphTop + graphHeight / graphRows * i1));
				Point end = new Point();
				end.set((int)graphRight, (int) (graphTop + graphHeight / graphRows * i1));

				if (i1 != 0 && i1 != graphRows)
				{
					dashEffect.drawDashedLine(mCanvas, dotPaint, begin, end);
				}
				// 目盛り
				String numAxis = AppState.formatGlucoseValue((graphRows - i1) * graphMid + baseValue);

				mCanvas.drawText(numAxis,
						graphLeft - axisLabelPaint.measureText(numAxis) - getDensity() * 10,
						begin.y + getDensity() * 5, axisLabelPaint);

				if(activityDisp == 1){
					String numActivity = String.valueOf((activityDivisions - i1) * activityInterval + minActivity);
					mCanvas.drawText(numActivity,
							graphRight + getDensity() * 10,
							begin.y + getDensity() * 5, activityLabelPaint);
				} else if(walkFlag == 1){
					String numSteps = String.valueOf((stepsDivisions - i1) * stepsInterval + minSteps);
					mCanvas.drawText(numSteps,
							graphRight + getDensity() * 10,
							begin.y + getDensity() * 5, stepsLabelPaint);
				}
				if(i1 == 0){
					String unitAxis = AppState.getGlucoseUnitName(true);

					axisLabelPaint.setTextSize(axisTextSizeBase * getDensity());
					mCanvas.drawText(unitAxis, graphLeft - axisLabelPaint.measureText(unitAxis), graphTop - getDensity() * 15, axisLabelPaint);
					axisLabelPaint.setTextSize(labelTextSizeBase * getDensity());
					if(activityDisp == 1){
						activityLabelPaint.setTextSize(axisTextSizeBase * getDensity());
						mCanvas.drawText("(" + context.getResources().getString(StringIds.activityUnit) + ")", graphRight + getDensity() * 10, graphTop - getDensity() * 15, activityLabelPaint);
						activityLabelPaint.setTextSize(labelTextSizeBase * getDensity());
					} else if(walkFlag == 1){
						stepsLabelPaint.setTextSize(axisTextSizeBase * getDensity());
						mCanvas.drawText("(" + context.getResources().getString(StringIds.stepsUnit) + ")", graphRight + getDensity() * 10, graphTop - getDensity() * 15, stepsLabelPaint);
						stepsLabelPaint.setTextSize(labelTextSizeBase * getDensity());
					}
				}
			}

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// 目標範囲の上限・下限線
			if(prefs.getBoolean("PrefGluGraphLine", false)){
				// Target lines across all three days. yForValue clamps, so a target outside the
				// axis range is drawn on the plot edge.
				float[] intervals = {dayWidth / 24 * 0.2f, dayWidth / 24 * 0.1f};

				DashedLine myDashedLine = new DashedLine(intervals);
				float gluokyorib = yForValue(AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineUpper", 180)));

				Point begin2 = new Point();
				begin2.set((int)graphLeft, (int)gluokyorib);
				Point end2 = new Point();
				end2.set((int)graphRight, (int)gluokyorib);
				myDashedLine.drawDashedLine(mCanvas, gridLinePaint, begin2, end2);

				gluokyorib = yForValue(AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineLower", 70)));

				Point begin3 = new Point();
				begin3.set((int)graphLeft, (int)gluokyorib);
				Point end3 = new Point();
				end3.set((int)graphRight, (int)gluokyorib);
				myDashedLine.drawDashedLine(mCanvas, lowerLinePaint, begin3, end3);
			}

			// Each day's first memo picture goes below the plot in its own column.
			SmbgMemo recordMemo = new SmbgMemo();
			ArrayList<SmbgMemo> records = new ArrayList<SmbgMemo>();
			records.clear();
			recordMemo.setYear(year1);
			recordMemo.setMonth(month1);
			recordMemo.setDay(day1);
			if (recordMemo.loadByMeasDate(records) && records.size() > 0) {
				drawImageAt(mCanvas, records.get(0).getPicData(), graphBottom, viewHeight, 1);
			}
			records.clear();
			recordMemo.setYear(year2);
			recordMemo.setMonth(month2);
			recordMemo.setDay(day2);
			if (recordMemo.loadByMeasDate(records) && records.size() > 0) {
				drawImageAt(mCanvas, records.get(0).getPicData(), graphBottom, viewHeight, 2);
			}
			records.clear();
			recordMemo.setYear(year3);
			recordMemo.setMonth(month3);
			recordMemo.setDay(day3);
			if (recordMemo.loadByMeasDate(records) && records.size() > 0) {
				drawImageAt(mCanvas, records.get(0).getPicData(), graphBottom, viewHeight, 3);
			}

			// 食事データを読み込む
			String SQL_MEAL = "SELECT * FROM T_MEAL_DT"
					+ " WHERE (MEAS_YEAR * 10000 + "
					+ "        MEAS_MONTH * 100 + "
					+ "        MEAS_DAY) IN ("
					+ mDate1
					+ "," + mDate2
					+ "," + mDate3 + ")"
					+ "   AND DELETE_FLG = 0 "
					+ " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME";

			// Meals of all three days, selected by the yyyymmdd key.
			SQLiteDatabase database = AppState.mainDb;
			SQLiteCursor cursor = (SQLiteCursor) database.rawQuery(SQL_MEAL, null);
			int recCount = cursor.getCount();

			cursor.moveToFirst();

			try {
			for (int mealIndex = 0; mealIndex < recCount; mealIndex++) {

				MealRecord _mealRecord = new MealRecord();

				_mealRecord.readCursor(cursor);

				int dayLabel;
				// Records are assigned to a day by comparing their day of month with day1 and
				// day2; anything else counts as the third day.
				if (_mealRecord.getDay() == day1) {
					dayLabel = 1;
				} else if (_mealRecord.getDay() == day2) {
					dayLabel = 2;
				} else {
					dayLabel = 3;
				}

				// Per-day totals for the summary band, with negative values counted as not
				// entered.
				if (_mealRecord.getCalorie() < 0) {
					dailySummaries[dayLabel - 1].calorieNotInput++;
				} else {
					dailySummaries[dayLabel - 1].totalCalorie += _mealRecord.getCalorie();
				}

				if (_mealRecord.getCarbo() < 0.0) {
					dailySummaries[dayLabel - 1].carboNotInput++;
				} else {
					dailySummaries[dayLabel - 1].totalCarbo = dailySummaries[dayLabel - 1].totalCarbo + _mealRecord.getCarbo();
				}

				// 画像読込
				boolean largeImage;
				// With no picture data in the record, the picture is loaded here. It is then drawn
				// in a box scaled by textScale, with calorie and carbohydrate on separate
				// lines.
				if (_mealRecord.getPicData() == null) {
					// loadPicture fills the picture for records that arrive without one.
					_mealRecord.loadPicture(context, false);
					largeImage = true;
				} else {
					largeImage = false;
				}

				int picWidth 	= _mealRecord.getPicWidth();
				int picHeight = _mealRecord.getPicHeight();
				int measHour = _mealRecord.getMeasHour();
				float mealX = xForDayTime(dayLabel, measHour, _mealRecord.getMeasMinute());

				if (_mealRecord.getPicData() == null) {
					mCanvas.drawLine(mealX, graphTop, mealX, graphBottom, mealLinePaint);
				} else {
					mCanvas.drawLine(mealX, graphTop, mealX, iconTop, mealLinePaint);

					if(picWidth > 0){
						float interval;

						// 枠に収まる倍率を計算
						if (largeImage) {
							if(iconMaxWidth * textScale / picWidth < iconMaxHeight * textScale / picHeight){
								interval = iconMaxWidth * textScale / picWidth;
							}else{
								interval = iconMaxHeight * textScale / picHeight;
							}
						} else {
							if(iconMaxWidth / picWidth < iconMaxHeight / picHeight){
								interval = iconMaxWidth / picWidth;
							}else{
								interval = iconMaxHeight / picHeight;
							}
						}
						// Same placement as on the day graph: markMatrix uses twice the scale, and
						// the draw uses bitmapMatrix at the plain scale with 2.5 dp rounded
						// corners.
						Matrix markMatrix = new Matrix();
						markMatrix.preScale(interval * 2, interval * 2);
						float halfWidth = picWidth * interval / 2;
						float iconLeft = mealX - halfWidth;
						markMatrix.postTranslate(iconLeft, iconTop);
						Matrix bitmapMatrix = new Matrix();
						bitmapMatrix.preScale(interval, interval);
						bitmapMatrix.postTranslate(iconLeft, iconTop);

						IconPlacement newIcon = new IconPlacement();
						newIcon.left = iconLeft;
						newIcon.top = iconTop;
						newIcon.right = halfWidth + mealX;

						if (largeImage) {
							newIcon.bottom = iconTop + iconMaxHeight * textScale;
						} else {
							newIcon.bottom = iconTop + iconMaxHeight;
						}

						newIcon.bitmap = _mealRecord.getPicBitmapSampled();
						newIcon.markMatrix = markMatrix;

						mCanvas.drawRoundRect(new RectF(newIcon.left, newIcon.top, newIcon.right, newIcon.bottom), 2.5f * displayMetrics.density, displayMetrics.density * 2.5f, pictureFramePaint);

						Bitmap traceBitmap = _mealRecord.getPicBitmap();
						Bitmap roundIcon = roundBitmap(traceBitmap, 2.5f * displayMetrics.density / interval, displayMetrics.density * 2.5f / interval);
						mCanvas.drawBitmap(roundIcon, bitmapMatrix, null);

						String label;

						if (largeImage) {
							label = _mealRecord.getCalorieText();

							// カロリー表示
							mCanvas.drawText(label,
									mealX - mealTextPaint.measureText(label) / 2, newIcon.bottom + mealTextPaint.getTextSize(),
									mealTextPaint);

							label = _mealRecord.getCarboText();

							// 炭水化物表示
							mCanvas.drawText(label,
									mealX - mealTextPaint.measureText(label) / 2, newIcon.bottom + mealTextPaint.getTextSize() * 2,
									mealTextPaint);
						} else {
							label = _mealRecord.getCalorieText() + " / " + _mealRecord.getCarboText();

							mCanvas.drawText(label,
									mealX - mealTextPaint.measureText(label) / 2, newIcon.bottom + mealTextPaint.getTextSize(),
									mealTextPaint);
						}
					}
				}

				cursor.moveToNext();
			}
			} finally {
				cursor.close();
			}

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// Activity bars for the three days, positioned by date and colour-stepped at 25, 75
			// and 125 like the day graph; a quarter-hour width applies when getTimeKbn2 is 1.
			if(activityDisp == 1){
				ActivityExtDb activityRec2 = new ActivityExtDb();
				ArrayList<ActivityExtDb> activityRecords2 = new ArrayList<ActivityExtDb>();
				activityRec2.loadDayEntries(mDate1, activityRecords2);
				activityRec2.loadDayEntries(mDate2, activityRecords2);
				activityRec2.loadDayEntries(mDate3, activityRecords2);
				//活動量データの処理
				for(int i1 = 0; i1 < activityRecords2.size(); i1++){
					// Entries are assigned to a day by their date string; anything that is not the
					// first or second date counts as the third day.
					if(activityRecords2.get(i1).getValue() > 0.0){
						int walkCode;
						int str;

						if(activityRecords2.get(i1).getDate().equals(mDate1)){
							walkCode = 1;
						} else if(activityRecords2.get(i1).getDate().equals(mDate2)){
							walkCode = 2;
						} else {
							walkCode = 3;
						}

						if(activityRecords2.get(i1).getTimeKbn2() == 1){
							str = 4;
						}else{
							str = 1;
						}
						float startX = xForDayTime(walkCode, activityRecords2.get(i1).getHour(), activityRecords2.get(i1).getMinute());
						float bottomY = yForGlucose(activityRecords2.get(i1).getValue());
						LinearGradient gradient;

						if(activityRecords2.get(i1).getValue() < 25.0){
							gradient = new LinearGradient(
									startX + getDensity() * 0.5f,
									bottomY,
									(int)(hourWidth / str) + startX - getDensity() * 0.5f,
									bottomY, Color.rgb(227,182,0), Color.rgb(227,182,0), Shader.TileMode.CLAMP);
						} else if(activityRecords2.get(i1).getValue() < 75.0){
							gradient = new LinearGradient(
									startX + getDensity() * 0.5f,
									bottomY,
									(int)(hourWidth / str) + startX - getDensity() * 0.5f,
									bottomY, Color.rgb(250,134,5), Color.rgb(250,134,5), Shader.TileMode.CLAMP);
						} else if(activityRecords2.get(i1).getValue() < 125.0){
							gradient = new LinearGradient(
									startX + getDensity() * 0.5f,
									bottomY,
									(int)(hourWidth / str) + startX - getDensity() * 0.5f,
									bottomY, Color.rgb(255,102,0), Color.rgb(255,102,0), Shader.TileMode.CLAMP);
						} else {
							gradient = new LinearGradient(
									startX + getDensity() * 0.5f,
									bottomY,
									(int)(hourWidth / str) + startX - getDensity() * 0.5f,
									bottomY, Color.rgb(255,51,0), Color.rgb(255,51,0), Shader.TileMode.CLAMP);
						}
						activityBarPaint.setShader(gradient);
						mCanvas.drawRect(startX + getDensity() * 0.5f,
								bottomY,
								startX + (int)(hourWidth / str) - getDensity() * 0.5f,
								(int)graphBottom - getDensity() * 0.5f,
								activityBarPaint);
					}
				}
			} else {
				// Step bars are skipped for a day whose walk data check failed, even when other
				// days have bars.
				if(walkFlag == 1){
					for(int i1 = 0;i1<graphWalkRecords.size();i1++){
						if(graphWalkRecords.get(i1).getSteps() > 0L) {
							int walkCode;
							boolean str;

							if(graphWalkRecords.get(i1).getDate().equals(mDate1)){
								walkCode = 1;
								str = walkEmpty1;
							} else if(graphWalkRecords.get(i1).getDate().equals(mDate2)){
								walkCode = 2;
								str = walkEmpty2;
							} else {
								walkCode = 3;
								str = walkEmpty3;
							}

							if(!str){
								float bottomY = yForMinutes(graphWalkRecords.get(i1).getSteps());

								// In the combined mode the record time goes through
								// xForTimeString, and the colour steps at 500, 1500 and 2500.
								// Otherwise getTime is parsed as a whole hour. Bars are inset
								// 0.75dp.
								if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1){
									LinearGradient gradient;

									float startX = xForTimeString(walkCode, graphWalkRecords.get(i1).getTime());

									if(graphWalkRecords.get(i1).getSteps() < 500L){
										float metricsDensity = displayMetrics.density;
										gradient = new LinearGradient(
												startX + metricsDensity * 0.75f,
												bottomY,
												(int)hourWidth + startX - metricsDensity * 0.75f,
												bottomY, context.getResources().getColor(ColorIds.stepsLevel1), context.getResources().getColor(ColorIds.stepsLevel1), Shader.TileMode.CLAMP);
									} else if(graphWalkRecords.get(i1).getSteps() < 1500L) {
										float metricsDensity = displayMetrics.density;
										gradient = new LinearGradient(
												startX + metricsDensity * 0.75f,
												bottomY,
												(int)hourWidth + startX - metricsDensity * 0.75f,
												bottomY, context.getResources().getColor(ColorIds.stepsLevel2), context.getResources().getColor(ColorIds.stepsLevel2), Shader.TileMode.CLAMP);
									} else if(graphWalkRecords.get(i1).getSteps() < 2500L) {
										float metricsDensity = displayMetrics.density;
										gradient = new LinearGradient(
												startX + metricsDensity * 0.75f,
												bottomY,
												(int)hourWidth + startX - metricsDensity * 0.75f,
												bottomY, context.getResources().getColor(ColorIds.stepsLevel3), context.getResources().getColor(ColorIds.stepsLevel3), Shader.TileMode.CLAMP);
									} else {
										float metricsDensity = displayMetrics.density;
										gradient = new LinearGradient(
												startX + metricsDensity * 0.75f,
												bottomY,
												(int)hourWidth + startX - metricsDensity * 0.75f,
												bottomY, context.getResources().getColor(ColorIds.stepsLevel4), context.getResources().getColor(ColorIds.stepsLevel4), Shader.TileMode.CLAMP);
									}
									stepsBarPaint.setShader(gradient);
									mCanvas.drawRect(startX + getDensity() * 0.75f,
											bottomY,
											startX + (int)hourWidth - getDensity() * 0.75f,
											(int)graphBottom - getDensity() * 0.75f,
											stepsBarPaint);
								}else{
									LinearGradient gradient;

									float startX = xForDayTime(walkCode, Integer.parseInt(graphWalkRecords.get(i1).getTime()), 0);

									gradient = new LinearGradient(
											startX + getDensity() * 0.75f,
											bottomY,
											(int)hourWidth + startX - getDensity() * 0.75f,
											bottomY, Color.rgb(58,180,244), Color.rgb(58,180,244), Shader.TileMode.CLAMP);

									stepsBarPaint.setShader(gradient);

									mCanvas.drawRect(startX + getDensity() * 0.75f,
											bottomY,
											startX + (int)hourWidth - getDensity() * 0.75f,
											(int)graphBottom - getDensity() * 0.75f,
											stepsBarPaint);
								}
							}
						}
					}
				}
			}
			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// インスリンのデータを読み込む
			String SQL_INSULIN = "SELECT * FROM T_INSULIN_DT"
					+ " WHERE MEAS_YEAR IS NOT NULL "
					+ "   AND DELETE_FLG = 0 "
					+ "    AND (MEAS_YEAR * 10000 + "
					+ "        MEAS_MONTH * 100 + "
					+ "        MEAS_DAY) IN (" + mDate1
					+ "," + mDate2
					+ "," + mDate3 + ")"
					+ " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  INSULIN_ID DESC,  SYNC_ENT_DATETIME DESC ";

			// Stacking works as in loadRecords, except that a dose at the same minute as the
			// previous one only adds to dupCount.
			int lastYear = 0;
			int lastMonth = 0;
			int lastDay = 0;
			int lastHour = 0;
			int lastMinute = 0;
			long compare1 = 0;
			int dupCount = 0;

			database = AppState.mainDb;
			SQLiteCursor insulinCursor = (SQLiteCursor) database.rawQuery(SQL_INSULIN, null);

			int insulinRecCount = insulinCursor.getCount();

			insulinCursor.moveToFirst();

			try {
			for (int insulinIndex = 0; insulinIndex < insulinRecCount; insulinIndex++) {

				InsulinRecord _insulinRecord = new InsulinRecord();

				_insulinRecord.readFromCursor(insulinCursor);

				int dayLabel;
				if (_insulinRecord.getDay() == day1) {
					dayLabel = 1;
				} else if (_insulinRecord.getDay() == day2) {
					dayLabel = 2;
				} else {
					dayLabel = 3;
				}

				// 5分以内に続く投与は重ねて表示する
				if (lastYear == _insulinRecord.getYear() &&
						lastMonth == _insulinRecord.getMonth() &&
						lastDay == _insulinRecord.getDay() &&
						lastHour == _insulinRecord.getMeasHour() &&
						lastMinute == _insulinRecord.getMeasMinute()) {

					// Doses at the same minute stack without recomputing the five-minute window.
					dupCount++;

				} else {

					// compare2 is the previous dose's time key, compared with this dose minus five
					// minutes.
					long compare2 = (long)lastMinute + lastHour * 100 + lastDay * 10000 + lastMonth * 1000000 + lastYear * 100000000L;

					Calendar calendar1 = Calendar.getInstance();

					calendar1.set(_insulinRecord.getYear(), _insulinRecord.getMonth() - 1, _insulinRecord.getDay(), _insulinRecord.getMeasHour(), _insulinRecord.getMeasMinute());

					calendar1.add(Calendar.MINUTE, -5);

					long newCompare;
					// On the first day, a window crossing midnight is cut at 00:00. On the other
					// days it reaches into the day before, so a dose at 00:02 on day 2 stacks on
					// one at 23:58 on day 1.
					if (dayLabel == 1) {
						if (_insulinRecord.getDay() == calendar1.get(Calendar.DAY_OF_MONTH)) {
							newCompare = (long)calendar1.get(Calendar.MINUTE) + calendar1.get(Calendar.HOUR_OF_DAY) * 100 + calendar1.get(Calendar.DAY_OF_MONTH) * 10000 + (calendar1.get(Calendar.MONTH) + 1) * 1000000 + calendar1.get(Calendar.YEAR) * 100000000L;
						} else {
							newCompare = _insulinRecord.getDay() * 10000 + _insulinRecord.getMonth() * 1000000 + _insulinRecord.getYear() * 100000000L;
						}
					} else {
						newCompare = (long)calendar1.get(Calendar.MINUTE) + calendar1.get(Calendar.HOUR_OF_DAY) * 100 + calendar1.get(Calendar.DAY_OF_MONTH) * 10000 + (calendar1.get(Calendar.MONTH) + 1) * 1000000 + calendar1.get(Calendar.YEAR) * 100000000L;
					}
					if (compare2 >= newCompare) {
						dupCount++;
					} else {
						dupCount = 1;
					}
					compare1 = newCompare;
				}

				float pointX = xForDayTime(dayLabel, _insulinRecord.getMeasHour(), _insulinRecord.getMeasMinute());
				// Each stacked dose sits 13 dp higher than the last, starting 8 dp above the plot
				// bottom.
				float pointY = graphBottom - getDensity() * 8 - (dupCount - 1) * 13 * getDensity();

				InsulinRecord2 _insulinRecord2 = new InsulinRecord2();

				_insulinRecord2.setRecordId(_insulinRecord.getInsulinId());

				_insulinRecord2.loadById();

				float outerRadius = getDensity() * 5 + getDensity() * 1;
				float innerRadius = getDensity() * 5;

				//外側の枠
				insulinPaint.setStyle(Paint.Style.FILL);
				// The 1 dp ring takes gridPaint's colour on the strip.
				insulinPaint.setColor(gridPaint.getColor());
				mCanvas.drawCircle(pointX, pointY, outerRadius, insulinPaint);

				//インスリンの色
				insulinPaint.setStyle(Paint.Style.FILL);
				insulinPaint.setColor(_insulinRecord2.getColor2());
				mCanvas.drawCircle(pointX, pointY, innerRadius, insulinPaint);

				//インスリン量の表示
				insulinPaint.setColor(Color.BLACK);
				mCanvas.drawText(_insulinRecord.getInsulinText(),
						pointX + getDensity() * 7,
						pointY + insulinPaint.getTextSize() / 3, insulinPaint);

				lastYear = _insulinRecord.getYear();
				lastMonth = _insulinRecord.getMonth();
				lastDay = _insulinRecord.getDay();
				lastHour = _insulinRecord.getMeasHour();
				lastMinute = _insulinRecord.getMeasMinute();

				insulinCursor.moveToNext();
			}
			} finally {
				insulinCursor.close();
			}

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// イベントのデータを読み込む
			MetaSetting metaSetting = new MetaSetting();
			// Events as on the day graph, leaving out kind 101 when getCsiiDailygraphDispKbn is 0.
			// Icons are drawn straight onto the strip without hit targets.
			metaSetting.loadFromDb();
			String SQL_EVENT = "SELECT " + EventRecord.getQualifiedColumns()
					+ " FROM T_EVENT_DT, " + EventMaster.tableName()
					+ " WHERE T_EVENT_DT.MEAS_YEAR IS NOT NULL "
					+ "   AND T_EVENT_DT.DELETE_FLG = 0 "
					+ "   AND T_EVENT_DT.EVENT_KBN != 1 ";
			if (metaSetting.getCsiiDailygraphDispKbn() == 0) {
				SQL_EVENT = SQL_EVENT + "   AND T_EVENT_DT.EVENT_KBN != 101 ";
			}
			SQL_EVENT = SQL_EVENT
					+ "    AND (T_EVENT_DT.MEAS_YEAR * 10000 + "
					+ "        T_EVENT_DT.MEAS_MONTH * 100 + "
					+ "        T_EVENT_DT.MEAS_DAY) IN (" + mDate1
					+ "," + mDate2
					+ "," + mDate3 + ")"
					+ "   AND T_EVENT_DT.EVENT_KBN"
					+ "     = " + EventMaster.tableName() + ".EVENT_KBN"
					+ " ORDER BY " + EventMaster.tableName()
					+ ".PRIORITY DESC , T_EVENT_DT.MEAS_YEAR , T_EVENT_DT.MEAS_MONTH , T_EVENT_DT.MEAS_DAY , T_EVENT_DT.MEAS_HOUR , T_EVENT_DT.MEAS_MINUTE,  T_EVENT_DT.SYNC_ENT_DATETIME ";

			database = AppState.mainDb;
			cursor = (SQLiteCursor) database.rawQuery(SQL_EVENT, null);

			recCount = cursor.getCount();

			cursor.moveToFirst();

			Bitmap eventImage = null;

			try {
			for (int eventIndex = 0; eventIndex < recCount; eventIndex++) {
				EventRecord _eventRecord = new EventRecord();

				_eventRecord.loadFromCursor(cursor);

				//日付ごとに振り分け
				int dayLabel2;
				if (_eventRecord.getDay() == day1) {
					dayLabel2 = 1;
				} else if (_eventRecord.getDay() == day2) {
					dayLabel2 = 2;
				} else {
					dayLabel2 = 3;
				}

				// Each event decodes its icon afresh and recycles the previous one, since the
				// strip keeps no copies.
				if (eventImage != null) {
					eventImage.recycle();
					eventImage = null;
				}
				//イベント区分ごとにアイコンを選択
				switch (_eventRecord.getEventKbn()) {
				case 101:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon101);
					break;
				case 102:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon102);
					break;
				case 2:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon2);
					break;
				case 3:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon3);
					break;
				case 4:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon4);
					break;
				case 5:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon5);
					break;
				case 6:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon6);
					break;
				case 7:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon7);
					break;
				case 8:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon8);
					break;
				case 9:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon9);
					break;
				case 10:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon10);
					break;
				case 11:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon11);
					break;
				case 12:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon12);
					break;
				default:
					cursor.moveToNext();
					continue;
				}

				// Icons are centred on the event time and scaled by iconScale.
				float eventImage_x = xForDayTime(dayLabel2, _eventRecord.getHour(), _eventRecord.getMinute()) - eventImage.getWidth() * iconScale / 2;
				float eventImage_y = graphTop - 1;
				Matrix eventMatrix = new Matrix();
				eventMatrix.preScale(iconScale, iconScale);
				eventMatrix.postTranslate(eventImage_x, eventImage_y);

				mCanvas.drawBitmap(eventImage, eventMatrix, null);

				cursor.moveToNext();
			}
			} finally {
				cursor.close();
			}

			// 服薬チェックのデータを読み込む
			MedicineCheckDosing medicineCheckDosing = new MedicineCheckDosing();
			// Every checked dose of the three days gets the eventIcon2 icon at its check time;
			// doses sharing a time are not merged here.
			ArrayList<MedicineCheckDosing> medicineRecords = new ArrayList<MedicineCheckDosing>();
			medicineCheckDosing.setDosingDate(year * 10000 + month * 100 + day);
			// The three yyyymmdd strings select the days.
			if (medicineCheckDosing.loadByDosingDates(mDate1, mDate2, mDate3, medicineRecords)) {
				for (int i1 = 0; i1 < medicineRecords.size(); i1++) {
					if(medicineRecords.get(i1).getCheckedFlg() == 0){
						continue;
					}
					int dayLabel3;
					if (medicineRecords.get(i1).getDay() == day1) {
						dayLabel3 = 1;
					} else if (medicineRecords.get(i1).getDay() == day2) {
						dayLabel3 = 2;
					} else {
						dayLabel3 = 3;
					}

					if (eventImage != null) {
						eventImage.recycle();
					}
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon2);

					float eventImage_x = xForDayTime(dayLabel3, medicineRecords.get(i1).getCheckHour(), medicineRecords.get(i1).getCheckMin()) - eventImage.getWidth() * iconScale / 2;
					float eventImage_y = graphTop - 1;
					Matrix eventMatrix = new Matrix();
					eventMatrix.preScale(iconScale, iconScale);
					eventMatrix.postTranslate(eventImage_x, eventImage_y);

					mCanvas.drawBitmap(eventImage, eventMatrix, null);
				}
			}

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// 前日の最終測定値
			float prevDayX;
			float prevDayY;
			// The last reading before day 1 and the first after day 3 extend the glucose line off
			// both ends, as in drawGraph, using getGlucoseDisplay values through yForLevel.
			SmbgRecord prevSmbgRec = new SmbgRecord();
			prevSmbgRec.setYear(year1);
			prevSmbgRec.setMonth(month1);
			prevSmbgRec.setDay(day1);
			// A failed lookup uses graphRight and -1 as 'none', which the lead-in check skips.
			if(prevSmbgRec.loadPreviousDayRecord() && prevSmbgRec.getYear() >= 0){
				Calendar calPrev = Calendar.getInstance();
				calPrev.set(prevSmbgRec.getYear(), prevSmbgRec.getMonth() - 1, prevSmbgRec.getDay(), prevSmbgRec.getMeasHour(), prevSmbgRec.getMeasMinute());
				Calendar calCrr = Calendar.getInstance();
				calCrr.set(year1, month1 - 1, day1, 0, 0);
				prevDayX = graphLeft - dayWidth / 1440 * AppState.minutesBetween(calCrr, calPrev);
				prevDayY = yForLevel(prevSmbgRec.getGlucoseDisplay());
			}else{
				prevDayX = graphRight;
				prevDayY = -1;
			}

			// 翌日の最初の測定値
			float nextDayX;
			float nextDayY;
			SmbgRecord nextSmbgRec = new SmbgRecord();
			nextSmbgRec.setYear(year3);
			nextSmbgRec.setMonth(month3);
			nextSmbgRec.setDay(day3);
			// A failed lookup uses graphLeft and -1, which the trailing line check skips.
			if(nextSmbgRec.loadNextDayRecord() && nextSmbgRec.getYear() >= 0){
				Calendar calNext = Calendar.getInstance();
				calNext.set(nextSmbgRec.getYear(), nextSmbgRec.getMonth() - 1, nextSmbgRec.getDay(), nextSmbgRec.getMeasHour(), nextSmbgRec.getMeasMinute());
				Calendar calCrr2 = Calendar.getInstance();
				calCrr2.set(year3, month3 - 1, day3, 23, 59);
				nextDayX = graphRight + dayWidth / 1440 * AppState.minutesBetween(calCrr2, calNext);
				nextDayY = yForLevel(nextSmbgRec.getGlucoseDisplay());
			} else {
				nextDayX = graphLeft;
				nextDayY = -1;
			}

			// 血糖値のデータを読み込む
			String SQL_SMBG = "SELECT * FROM T_SMBG_DT"
					+ " WHERE MEAS_YEAR IS NOT NULL "
					+ "   AND DELETE_FLG = 0 "
					+ "   AND (MEAS_YEAR * 10000 + "
					+ "        MEAS_MONTH * 100 + "
					+ "        MEAS_DAY) IN (" + mDate1
					+ "," + mDate2
					+ "," + mDate3 + ")"
					+ " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";

			database = AppState.mainDb;
			cursor = (SQLiteCursor) database.rawQuery(SQL_SMBG, null);
			recCount = cursor.getCount();

			cursor.moveToFirst();

			// State carried from the previous reading: its time zone and meal timing for redrawing
			// its marker, its value and time key for its label, and whether its marker lay inside
			// the plot.
			int prevTimeZone = -1;
			int prevMealTiming = -1;
			float prevValue = 0;
			int prevTimeKey = 0;
			boolean prevVisible = true;
			float px = -1;
			float py = -1;

			for (int smbgIndex = 0; smbgIndex < recCount; smbgIndex++) {

				SmbgRecord _smbgRecord = new SmbgRecord();
				_smbgRecord.readFromCursor(cursor);
				int dayLabel;
				if (_smbgRecord.getDay() == day1) {
					dayLabel = 1;
				} else if (_smbgRecord.getDay() == day2) {
					dayLabel = 2;
				} else {
					dayLabel = 3;
				}
				// yForLevel does not clamp, so values above graphMax give points above graphTop.
				// Those markers are not drawn, and the lines to them are cut at the top edge.
				float pointX = xForDayTime(dayLabel, _smbgRecord.getMeasHour(), _smbgRecord.getMeasMinute());
				float pointY = yForLevel(_smbgRecord.getGlucoseDisplay());

				// 線の始点
				float pointX2;
				float pointY2;
				// The lead-in line is cut at graphLeft or at the top or bottom edge, with the same
				// intercept and slope reading as drawGraph.
				if (smbgIndex == 0 && !(prevDayX >= graphRight)) {
					// 前日の値から左端までの線を求める
					ArrayList<Double> x_values = new ArrayList<Double>();
					ArrayList<Double> y_values = new ArrayList<Double>();
					x_values.clear();
					y_values.clear();
					x_values.add((double)prevDayX);
					x_values.add((double)pointX);
					y_values.add((double)prevDayY);
					y_values.add((double)pointY);
					ArrayList<Double> points = PolynomialFitter.leastSquares(x_values, y_values, 2);
					if ((float)(points.get(1) * graphLeft + points.get(0)) > graphBottom) {
						pointX2 = (float)((graphBottom - points.get(0)) / points.get(1));
						pointY2 = graphBottom;
					} else if ((float)(points.get(1) * graphLeft + points.get(0)) < graphTop) {
						pointX2 = (float)((graphTop - points.get(0)) / points.get(1));
						pointY2 = graphTop;
					} else {
						pointX2 = graphLeft;
						pointY2 = (float)(points.get(1) * graphLeft + points.get(0));
					}
				} else {
					pointX2 = px;
					pointY2 = py;
				}

				// A segment with both ends above the plot is skipped, one with both ends inside is
				// drawn as it is, and one crossing the top is cut by clipLinePoints.
				if (pointX2 != -1 && pointY2 != -1) {
					if (!(pointY2 < graphTop) || !(pointY < graphTop)) {
						if (!(pointY2 < graphTop) && !(pointY < graphTop)) {
							mCanvas.drawLine(pointX2, pointY2, pointX, pointY, linePaint);
						} else {
							float[] p = new float[]{pointX2, pointY2, pointX, pointY};
							clipLinePoints(p);
							mCanvas.drawLine(p[0], p[1], p[2], p[3], linePaint);
						}
						// The previous marker is drawn again over the new segment when it was
						// inside the plot.
						if (prevVisible) {
							// 線の上に前の点を描き直す
							boolean drawn = true;
							if (prevMealTiming == 7) {
								mCanvas.drawRect(
										pointX2 - displayMetrics.density * 4,
										pointY2 - displayMetrics.density * 4,
										pointX2 + displayMetrics.density * 4,
										pointY2 + displayMetrics.density * 4,
										accentPaint);
							} else if (prevMealTiming != 8) {
								if (prevTimeZone == 0) {
									mCanvas.drawCircle(pointX2, pointY2, displayMetrics.density * 4, linePaint);
								} else if (prevTimeZone == 1) {
									mCanvas.drawCircle(pointX2, pointY2, displayMetrics.density * 4, circlePaint);
								} else {
									drawn = false;
								}
							} else {
								mCanvas.drawRect(
										pointX2 - displayMetrics.density * 4,
										pointY2 - displayMetrics.density * 4,
										pointX2 + displayMetrics.density * 4,
										pointY2 + displayMetrics.density * 4,
										secondaryAccentPaint);
							}
							if (drawn && showValues == 1) {
								String label = AppState.getGlucoseUnitKbn() == 0 ? String.valueOf((int)prevValue) : String.valueOf(prevValue);
								float labelX = (prevTimeKey < 7030) ? pointX2 + 6 * getDensity() :
										pointX2 - 6 * getDensity() - valueLabelPaint.measureText(label);
							}
						}
					}
				}

				// Markers above the plot top are not drawn, and prevVisible records that for the
				// next segment.
				if (pointY >= graphTop) {
					if (_smbgRecord.getTimeZone() == 7) {
						mCanvas.drawRect(
								pointX - displayMetrics.density * 4,
								pointY - displayMetrics.density * 4,
								pointX + displayMetrics.density * 4,
								pointY + displayMetrics.density * 4,
								accentPaint);
					} else if (_smbgRecord.getTimeZone() != 8) {
						if (_smbgRecord.getTimeZone() == 0) {
							mCanvas.drawCircle(pointX, pointY, displayMetrics.density * 4, linePaint);
						} else {
							mCanvas.drawCircle(pointX, pointY, displayMetrics.density * 4, circlePaint);
						}
					} else {
						mCanvas.drawRect(
								pointX - displayMetrics.density * 4,
								pointY - displayMetrics.density * 4,
								pointX + displayMetrics.density * 4,
								pointY + displayMetrics.density * 4,
								secondaryAccentPaint);
					}
					// showValues 1 labels each visible reading. The time key (day - 1) * 2400 +
					// hhmm puts 22:30 on day 3 at 7030, and readings from then on get their label
					// left of the marker so it stays inside the strip.
					if (showValues == 1) {
						String label;

						if (AppState.getGlucoseUnitKbn() == 0) {
							label = String.valueOf((int)_smbgRecord.getGlucoseDisplay());
						} else {
							label = String.valueOf(_smbgRecord.getGlucoseDisplay());
						}

						// ラベル左右位置
						float labelX = ((dayLabel - 1) * 2400 + (_smbgRecord.getMeasHour() * 100 + _smbgRecord.getMeasMinute())) < 7030 ?
								getDensity() * 6 + pointX :
								pointX - getDensity() * 6 - valueLabelPaint.measureText(label);

						mCanvas.drawText(label, labelX, valueLabelPaint.getTextSize() / 3 + pointY, valueLabelPaint);
					}
					prevVisible = true;
				} else {
					prevVisible = false;
				}

				// Kept for the next iteration, which redraws this marker over its segment.
				int timeZone = _smbgRecord.getTimeZone();
				prevMealTiming = _smbgRecord.getTimeZone();
				prevValue = _smbgRecord.getGlucoseDisplay();
				prevTimeKey = (dayLabel - 1) * 2400 + _smbgRecord.getMeasHour() * 100 + _smbgRecord.getMeasMinute();

				// After the last reading, the line towards the next day's first reading is cut at
				// graphRight or at the top or bottom edge.
				if (smbgIndex == recCount - 1) {
					if (nextDayX > graphLeft) {
						// 翌日の値へ向かう線を右端まで引く
						ArrayList<Double> x_values = new ArrayList<Double>();
						ArrayList<Double> y_values = new ArrayList<Double>();
						x_values.clear();
						y_values.clear();
						x_values.add((double)nextDayX);
						x_values.add((double)pointX);
						y_values.add((double)nextDayY);
						y_values.add((double)pointY);
						ArrayList<Double> points = PolynomialFitter.leastSquares(x_values, y_values, 2);
						float endX;
						float endY;
						if ((float)(points.get(1) * graphRight + points.get(0)) < graphTop) {
							endX = (float)((graphTop - points.get(0)) / points.get(1));
							endY = graphTop;
						} else if ((float)(points.get(1) * graphRight + points.get(0)) > graphBottom) {
							endX = (float)((graphBottom - points.get(0)) / points.get(1));
							endY = graphBottom;
						} else {
							endX = graphRight;
							endY = (float)(points.get(1) * graphRight + points.get(0));
						}
						// The trailing line is drawn unless both ends are above the plot, and its
						// start is cut at the top when only the reading lies above.
						if (!(pointY < graphTop) || !(endY < graphTop)) {
							if (pointY < graphTop) {
								float[] p = new float[]{pointX, pointY, endX, endY};
								clipLinePoints(p);
								mCanvas.drawLine(p[0], p[1], endX, endY, linePaint);
								if (showValues == 1) {
									String label;
									if (AppState.getGlucoseUnitKbn() == 0) {
										label = String.valueOf((int)prevValue);
									} else {
										label = String.valueOf(prevValue);
									}
									mCanvas.drawText(label,
											prevTimeKey < 7030 ? p[0] + getDensity() * 6 :
													p[0] - getDensity() * 6 - valueLabelPaint.measureText(label),
											valueLabelPaint.getTextSize() / 3 + pointY,
											valueLabelPaint);
								}
							} else {
								mCanvas.drawLine(pointX, pointY, endX, endY, linePaint);
								if (showValues == 1) {
									String label;
									if (AppState.getGlucoseUnitKbn() == 0) {
										label = String.valueOf((int)prevValue);
									} else {
										label = String.valueOf(prevValue);
									}
									mCanvas.drawText(label,
											prevTimeKey < 7030 ? getDensity() * 6 + pointX :
													pointX - getDensity() * 6 - valueLabelPaint.measureText(label),
											valueLabelPaint.getTextSize() / 3 + pointY,
											valueLabelPaint);
								}
							}
						}
					}
					// The last marker is drawn once more over the trailing line.
					if (prevVisible) {
						// 線の上に最後の点を描き直す
						boolean drawn = true;
						if (prevMealTiming == 7) {
							mCanvas.drawRect(
									pointX - displayMetrics.density * 4,
									pointY - displayMetrics.density * 4,
									pointX + displayMetrics.density * 4,
									pointY + displayMetrics.density * 4,
									accentPaint);
						} else if (prevMealTiming != 8) {
							if (timeZone == 0) {
								mCanvas.drawCircle(pointX, pointY, displayMetrics.density * 4, linePaint);
							} else if (timeZone == 1) {
								mCanvas.drawCircle(pointX, pointY, displayMetrics.density * 4, circlePaint);
							} else {
								drawn = false;
							}
						} else {
							mCanvas.drawRect(
									pointX - displayMetrics.density * 4,
									pointY - displayMetrics.density * 4,
									pointX + displayMetrics.density * 4,
									pointY + displayMetrics.density * 4,
									secondaryAccentPaint);
						}
						if (drawn && showValues == 1) {
							String label = AppState.getGlucoseUnitKbn() == 0 ? String.valueOf((int)prevValue) : String.valueOf(prevValue);
							float labelX = (prevTimeKey < 7030) ? pointX + 6 * getDensity() :
									pointX - 6 * getDensity() - valueLabelPaint.measureText(label);
						}
					}
				}
				cursor.moveToNext();
				prevTimeZone = timeZone;
				py = pointY;
				px = pointX;
			}
			// The glucose cursor is closed here directly.
			cursor.close();

			// カレンダーの予定を表示する
			float eventX = prevDayX;
			// Calendar entries across the three days, shown when showEvents is 1, laid out like
			// the day graph's with spans clipped at graphRight.
			if (showEvents == 1) {
				CalendarEventLoader calendarEventLoader = new CalendarEventLoader(context);
				ArrayList<CalendarEntry> calendarEvents = new ArrayList<CalendarEntry>();
				if (calendarEventLoader.loadCalendarEvents(calendarEvents, year1, month1, day1, year3, month3, day3) && calendarEvents.size() > 0) {

					// The loader splits entries at the day boundaries, so each piece has one start
					// date among the three.
					calendarEventLoader.splitEntriesAtDates(calendarEvents, Integer.parseInt(mDate1), Integer.parseInt(mDate2), Integer.parseInt(mDate3));
					float metricsDensity = displayMetrics.density;
					float px1 = metricsDensity * 5;
					float xMargin = metricsDensity * 2;
					float yMargin = metricsDensity * 2;
					int iDate1 = Integer.parseInt(String.valueOf(year1) + String.format("%02d", month1) + String.format("%02d", day1));
					int iDate3 = Integer.parseInt(String.valueOf(year3) + String.format("%02d", month3) + String.format("%02d", day3));

					// eventX starts at prevDayX. An all-day entry moves it to 00:00 of its start
					// date, and each entry leaves it at its span start.
					for (int i1 = 0; i1 < calendarEvents.size(); i1++) {
						float startX;
						float endX;
						// 終日
						if (calendarEvents.get(i1).isAllDay()) {
							// 「00:00」に変換
							if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate1)) {
								eventX = xForDayTime(1, 0, 0);
							}
							if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate2)) {
								eventX = xForDayTime(2, 0, 0);
							}
							if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate3)) {
								eventX = xForDayTime(3, 0, 0);
							}

							endX = eventX + px1 * 2 + xMargin + eventTitlePaint.measureText(calendarEvents.get(i1).getTitle());
							if (endX > graphRight) {
								endX = graphRight;
							}
							startX = eventX;
						} else {
							// 開始
							if (calendarEvents.get(i1).startsBefore(iDate1)) {
								startX = xForDayTime(1, 0, 0) - 1;
							} else if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate1)) {
								startX = xForDayTime(1, calendarEvents.get(i1).getBeginHour(), calendarEvents.get(i1).getBeginMinute());
							} else if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate2)) {
								startX = xForDayTime(2, calendarEvents.get(i1).getBeginHour(), calendarEvents.get(i1).getBeginMinute());
							} else {
								startX = xForDayTime(3, calendarEvents.get(i1).getBeginHour(), calendarEvents.get(i1).getBeginMinute());
							}

							// 終了
							float endLimitX;
							if (calendarEvents.get(i1).endsAfter(iDate3)) {
								endLimitX = xForDayTime(3, 23, 59);
							} else if (calendarEvents.get(i1).getEndDate().intValue() == Integer.parseInt(mDate1)) {
								endLimitX = xForDayTime(1, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
							} else if (calendarEvents.get(i1).getEndDate().intValue() == Integer.parseInt(mDate2)) {
								endLimitX = xForDayTime(2, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
							} else {
								endLimitX = xForDayTime(3, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
							}

							float textEndX = startX + xMargin + eventTitlePaint.measureText(calendarEvents.get(i1).getTitle());
							if (endLimitX < textEndX) {
								endX = textEndX;
							} else {
								endX = endLimitX;
							}
							if (endX > graphRight) {
								endX = graphRight;
							}
						}
						calendarEvents.get(i1).setLowValue(startX);
						calendarEvents.get(i1).setHighValue(endX);
						eventX = startX;
					}

					// Timed bands are drawn only for event ids greater than the last one drawn.
					long maxEventTaskX = -1;

					// All-day entries each get a start circle at 00:00 of their day and a title
					// cut at findBoundaryValueAfter. Timed entries draw a band up to their end, at
					// least 1 dp wide.
					for (int i1 = 0; i1 < calendarEvents.size(); i1++) {
						// 終日
						if (calendarEvents.get(i1).isAllDay()) {

							float startX = calendarEvents.get(i1).getLowValue();
							float limitX = calendarEventLoader.findBoundaryValueAfter(calendarEvents, i1);
							float textX = startX + 1.5f * px1 + 1.5f * xMargin;

							String title = calendarEvents.get(i1).getTitle();

							int fitMaxCnt = eventTitlePaint.breakText(title, true, limitX - textX, null);

							eventBandPaint.setARGB(170, 0, 255, 0);

							// スタートマーク
							if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate1)) {
								mCanvas.drawCircle(graphLeft + px1, graphTop - (yMargin / 2 + px1), px1, eventBandPaint);
							} else if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate2)) {
								mCanvas.drawCircle(xForDayTime(2, 0, 0) + px1, graphTop - (yMargin / 2 + px1), px1, eventBandPaint);
							} else {
								mCanvas.drawCircle(xForDayTime(3, 0, 0) + px1, graphTop - (yMargin / 2 + px1), px1, eventBandPaint);
							}
							if (fitMaxCnt > 0) {
								// マークタイトル
								mCanvas.drawText(
										title.substring(0, fitMaxCnt),
										textX,
										graphTop - yMargin,
										eventTitlePaint);
							}

						} else {
							// Timed bands are half transparent green, while all-day start circles
							// are a little more opaque.
							eventBandPaint.setARGB(127, 0, 255, 0);

							if (maxEventTaskX < calendarEvents.get(i1).getEventId()) {
								float startX = calendarEvents.get(i1).getLowValue();
								float limitX = calendarEventLoader.findNextHigherValue(calendarEvents, i1);
								float textX = startX + xMargin;

								String title = calendarEvents.get(i1).getTitle();
								int fitMaxCnt = eventTitlePaint.breakText(title, true, limitX - textX, null);

								float endX;
								if (calendarEvents.get(i1).endsAfter(iDate3)) {
									endX = xForDayTime(3, 23, 59);
								} else if (calendarEvents.get(i1).getEndDate().intValue() == Integer.parseInt(mDate1)) {
									endX = xForDayTime(1, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
								} else if (calendarEvents.get(i1).getEndDate().intValue() != Integer.parseInt(mDate2)) {
									endX = xForDayTime(3, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
								} else {
									endX = xForDayTime(2, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
								}
								// A band shorter than 1 dp is widened by 1 dp so that it stays
								// visible.
								if (endX - startX < getMetrics().density * 1) {
									endX += getMetrics().density * 1;
								}
								mCanvas.drawRect(new RectF(startX, graphTop - (eventTitlePaint.getTextSize() + yMargin), endX, graphTop),
										eventBandPaint);

								if (fitMaxCnt > 0) {
									// マークタイトル
									mCanvas.drawText(title.substring(0, fitMaxCnt),
											textX, graphTop - yMargin, eventTitlePaint);
								}
								maxEventTaskX = calendarEvents.get(i1).getEventId();
							}
						}
					}
				}
			}

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// 1日毎のサマリ表示
			if (dailyTotalMode == 1) {
				// Each day's summary is wrapped into two lines that fit its third of the strip and
				// drawn in the band below the header.
				float textX = getDensity() * 5;
				float textY = getDensity() * 4;

				String[] totalSummaryText = new String[2];

				String totalSummaryFormat;

				if(activityDisp == 1){
					totalSummaryFormat = getString(StringIds.dailySummaryActivity)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[0].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[0].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[0].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[0].carboNotInput))
							.replace("***ActivityValue***", String.valueOf(dailySummaries[0].formatActivityValue()));

					totalSummaryText[0] = "";
					totalSummaryText[1] = "";

					// The first day's text is limited to the space before the first boundary,
					// minus the padding on both sides.
					wrapLabel(totalSummaryFormat, totalSummaryText, dividerX1 - textX * 2);
					mCanvas.drawText(totalSummaryText[0], textX, headerHeightValue + bandHeightValue / 2 - textY, summaryTextPaint);
					mCanvas.drawText(totalSummaryText[1], textX, headerHeightValue + bandHeightValue / 1 - textY, summaryTextPaint);

					totalSummaryFormat = getString(StringIds.dailySummaryActivity)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[1].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[1].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[1].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[1].carboNotInput))
							.replace("***ActivityValue***", String.valueOf(dailySummaries[1].formatActivityValue()));

					totalSummaryText[0] = "";
					totalSummaryText[1] = "";

					wrapLabel(totalSummaryFormat, totalSummaryText, dividerX2 - dividerX1 - textX * 2);
					mCanvas.drawText(totalSummaryText[0], dividerX1 + textX, headerHeightValue + bandHeightValue / 2 - textY, summaryTextPaint);
					mCanvas.drawText(totalSummaryText[1], dividerX1 + textX, headerHeightValue + bandHeightValue / 1 - textY, summaryTextPaint);

					totalSummaryFormat = getString(StringIds.dailySummaryActivity)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[2].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[2].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[2].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[2].carboNotInput))
							.replace("***ActivityValue***", String.valueOf(dailySummaries[2].formatActivityValue()));
				} else {
					totalSummaryFormat = getString(StringIds.dailySummaryWalk)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[0].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[0].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[0].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[0].carboNotInput))
							.replace("***WalkValue***", String.valueOf(dailySummaries[0].walkValue));

					totalSummaryText[0] = "";
					totalSummaryText[1] = "";

					wrapLabel(totalSummaryFormat, totalSummaryText, dividerX1 - textX * 2);
					mCanvas.drawText(totalSummaryText[0], textX, headerHeightValue + bandHeightValue / 2 - textY, summaryTextPaint);
					mCanvas.drawText(totalSummaryText[1], textX, headerHeightValue + bandHeightValue / 1 - textY, summaryTextPaint);

					totalSummaryFormat = getString(StringIds.dailySummaryWalk)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[1].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[1].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[1].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[1].carboNotInput))
							.replace("***WalkValue***", String.valueOf(dailySummaries[1].walkValue));

					totalSummaryText[0] = "";
					totalSummaryText[1] = "";

					wrapLabel(totalSummaryFormat, totalSummaryText, dividerX2 - dividerX1 - textX * 2);
					mCanvas.drawText(totalSummaryText[0], dividerX1 + textX, headerHeightValue + bandHeightValue / 2 - textY, summaryTextPaint);
					mCanvas.drawText(totalSummaryText[1], dividerX1 + textX, headerHeightValue + bandHeightValue / 1 - textY, summaryTextPaint);

					totalSummaryFormat = getString(StringIds.dailySummaryWalk)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[2].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[2].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[2].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[2].carboNotInput))
							.replace("***WalkValue***", String.valueOf(dailySummaries[2].walkValue));
				}

				// The third day's text, chosen in either branch, is drawn with the width from the
				// second boundary to contentWidth.
				totalSummaryText[0] = "";
				totalSummaryText[1] = "";

				wrapLabel(totalSummaryFormat, totalSummaryText, contentWidth - dividerX2 - textX * 2);
				mCanvas.drawText(totalSummaryText[0], dividerX2 + textX, headerHeightValue + bandHeightValue / 2 - textY, summaryTextPaint);
				mCanvas.drawText(totalSummaryText[1], dividerX2 + textX, headerHeightValue + bandHeightValue / 1 - textY, summaryTextPaint);
			}

			// The finished strip goes to onPostExecute, which splits it into the two image views.
			System.gc();
			return baseBitmap;
		} catch (OutOfMemoryError e) {
			AppState.logError("doInBackground CreateBitmap OutOfMemoryError! msg=" + e.getMessage());
			return null;
		} catch (Exception e) {
			AppState.logError("doInBackground CreateBitmap err! msg=" + e.getMessage());
			return null;
		}
	}

        private int prevYear;
        private int day3Unused ;
        private int columnCount;

        protected int maxGlucose  = 3000;
        protected int minGlucose  = 0;
        protected int glucoseStep = 500;
        protected int glucoseSteps = (maxGlucose - minGlucose)/glucoseStep;
        protected int insulinMax = 150;
        protected int insulinMin = 0;
        protected int insulinStepMax = 25;
        protected int insulinSteps = 6;
        float headerHeight = 48.0f;
        float bandHeight = 35.0f;
        private float hourUnit;
        private float bottomY;
        private float iconBottom;
        private float labelWidth;
        private float insulinStep;
        private float graphWidth2;
        private float graphHeight2;
        private float bottomMargin;
        private int dataCount;
        private int lastIndex;
        private int day;
        private int month;
        private int nextYear;

        public BitmapLoadTask(Context context) {
            this.context = context;
            this.cancelled = false;
        }
        private float hourHeight;
        private float leftOffset;
        private float rightOffset;
        private float verticalPadding;
        private Paint chartLinePaint;

        protected float xForDayTime(int day, int hour, int minute)
        {
            try
            {
                // This counts hours, not minutes. hourHeight (the three days' width) is spread over
                // 72 hours (24 * 3) and dayWidth over 1440 minutes. Example: day 2, 06:30 gives
                // leftOffset + hourHeight * 30 / 72 + dayWidth * 30 / 1440.
                int totalMinutes = (day - 1) * 24 + hour;
                return leftOffset + hourHeight / (float)(24 * 3) * totalMinutes + dayWidth / 1440F * (float)minute;
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }
        /**
         * Reads an "HHMM" string as hour and minute for the given day; a parse failure returns 0.
         */
        protected float xForTimeString(int day, String hhmm)
        {
            try
            {
                int hour = Integer.parseInt(hhmm.substring(0, 2));
                int minute = Integer.parseInt(hhmm.substring(2, 4));
                return xForDayTime(day, hour, minute);
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }

        /**
         * Glucose to Y on the strip, clamped: at or below baseValue gives the plot bottom, at or
         * above graphMax the top. Example: a 0..300 scale on a 400 px plot puts 150 at bottomY -
         * 200.
         */
        protected float yForValue(float value)
        {
            try
            {
                int i = baseValue;
                if(value <= (float)i)
                    return bottomY;
                if(value >= (float)graphMax)
                    return verticalPadding;
                else
                    return bottomY - graphHeight * (value - (float)i) / (float)(graphMax - i);
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }

        protected float yForGlucose(double value)
        {
            try
            {
                // This scale uses the activity axis bounds minActivity..maxActivity (0..150 by default).
                if(value <= (double)minActivity)
                    return bottomY;
                if(value >= (double)maxActivity)
                    return verticalPadding;
                else
                    return (float)((double)bottomY - (double)graphHeight * (value - (double)minActivity) / (double)(maxActivity - minActivity));
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }
        /**
         * Unclamped glucose mapping. graphMax itself returns the top exactly, and larger values
         * fall above it, which the glucose drawing checks against graphTop.
         */
        protected float yForLevel(float level)
        {
            try
            {
                if(level == (float)graphMax)
                    return verticalPadding;
                else
                    return bottomY - graphHeight * (level - (float)baseValue) / (float)(graphMax - baseValue);
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }

        // Cuts the segment (x0, y0)-(x1, y1) at the top edge of the graph area
        protected void clipLinePoints(float[] points)
        {
            try
            {
                // Example: the segment (0, 50) to (100, 150) with the top at 100 has its start
                // above, so the start moves to (50, 100), where the segment crosses the top.
                if(points[1] < verticalPadding)
                {
                    float dy = points[3] - points[1];
                    float dx = points[2] - points[0];
                    points[0] = dx - (points[3] - verticalPadding) * dx / dy + points[0];
                    points[1] = verticalPadding;
                } else
                {
                    // Otherwise the end lies above, and it moves to where the segment meets the
                    // top.
                    float dy = points[1] - points[3];
                    points[2] = (points[2] - points[0]) * (points[1] - verticalPadding) / dy + points[0];
                    points[3] = verticalPadding;
                }
            }
            catch(Exception exception)
            {
                AppState.logError((new StringBuilder("GraphDisp01_Land_Base CalcYPointRevise err! msg=")).append(exception.getMessage()).toString());
            }
        }

        protected float yForMinutes(long value)
        {
            try
            {
                // This scale uses the steps axis bounds minSteps..maxSteps (0..3000 by default).
                int i = minSteps;
                // Example: a 0..6000 scale on a 400 px plot puts 1500 steps at bottomY - 100.
                if(value <= (long)i)
                    return bottomY;
                if(value >= (long)maxSteps)
                    return verticalPadding;
                else
                    return bottomY - graphHeight * (float)(value - i) / (float)(maxSteps - i);
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }

        // Splits the text into two lines fitting maxWidth, ending the second with an ellipsis when cut
        protected void wrapLabel(String text, String lines[], float maxWidth)
        {
            StringBuilder builder = new StringBuilder();
            int lineIndex = 0;
            // Example: with room for ten characters, a 25-character text gives characters 0 to 9
            // on the first line. The second line overflows at its eleventh character and keeps
            // nine characters plus an ellipsis. A text that ends before a second overflow puts the
            // rest on the line it reached.
            for(int i = 0; i < text.length(); i++)
            {
                builder.append(text.substring(i, i + 1));
                if(labelPaint.measureText(builder.toString()) <= maxWidth)
                    continue;
                if(lineIndex == 0)
                {
                    lines[lineIndex] = builder.toString().substring(0, builder.length() - 1);
                    lineIndex++;
                    builder.delete(0, builder.length());
                    builder.append(text.substring(i, i + 1));
                } else
                {
                    // Two characters are dropped so the ellipsis has room.
                    lines[lineIndex] = (new StringBuilder(String.valueOf(builder.toString().substring(0, builder.length() - 2)))).append("\u2026").toString();
                    return;
                }
            }

            lines[lineIndex] = builder.toString().substring(0, builder.length());
        }

        public void cancelRequest()
        {
            cancelled = true;
        }

        /**
         * Same weekday colours as the day graph's date label.
         */
        protected Paint paintForDay(int dayOfWeek)
        {
            if(dayOfWeek == Calendar.SATURDAY)
                return iconPaint;
            if(dayOfWeek == Calendar.SUNDAY)
                return gradientPaint;
            else
                return circleAltPaint;
        }

        @Override
        protected Bitmap doInBackground(Integer aintParams[])
        {
            // The requested date becomes the middle day; year1..day1 and year3..day3 are derived
            // from it below.
            year2 = aintParams[0].intValue();
            month = month2 = aintParams[1].intValue();
            day = day2 = aintParams[2].intValue();
            Calendar calendarPrev = Calendar.getInstance();
            // Parameters are year, 1-based month and day; Calendar months are 0-based. Adding to
            // DAY_OF_MONTH rolls across month and year ends, e.g. day 1 of month 3 gives the last
            // day of month 2.
            calendarPrev.set(year2, month - 1, day);
            calendarPrev.add(Calendar.DAY_OF_MONTH, -1);
            year1 = calendarPrev.get(Calendar.YEAR);
            month1 = calendarPrev.get(Calendar.MONTH) + 1;
            day1 = calendarPrev.get(Calendar.DAY_OF_MONTH);
            Calendar calendarNext = Calendar.getInstance();
            calendarNext.set(year2, month - 1, day);
            calendarNext.add(Calendar.DAY_OF_MONTH, 1);
            year3 = calendarNext.get(Calendar.YEAR);
            month3 = calendarNext.get(Calendar.MONTH) + 1;
            day3 = calendarNext.get(Calendar.DAY_OF_MONTH);
            return buildBitmap(aintParams);
        }

        @Override
        protected void onCancelled(Bitmap img)
        {
            System.gc();
        }

        @Override
        protected void onPostExecute(Bitmap img)
        {
            try
            {
                // Splits the strip into halves for dayImageMiddle and dayImageRight; an odd width
                // loses its last column. A null result throws on getWidth, and the catch clears
                // both views and logs.
                dayImageMiddle.setImageBitmap(Bitmap.createBitmap(img, 0, 0, img.getWidth() / 2, img.getHeight()));
                dayImageRight.setImageBitmap(Bitmap.createBitmap(img, img.getWidth() / 2, 0, img.getWidth() / 2, img.getHeight()));
                System.gc();
            }
            catch(Exception exception)
            {
                dayImageMiddle.setImageDrawable(null);
                dayImageRight.setImageDrawable(null);
                AppState.logError((new StringBuilder("onPostExecute err! msg=")).append(exception.getMessage()).toString());
            }
        }
    }

    /**
     * Routes touches through the gesture detector first. In scroll mode the strip follows the
     * finger, and the release decides whether to leave scroll mode. Otherwise a touch down is
     * tested against the memo picture, the glucose markers, the meal pictures and the icons in
     * that order, and the matching dialog or viewer opens.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) return true;
        if (horizontalScrollMode) {
            // Masking with ACTION_MASK (0xFF) keeps only the action code and drops the pointer-index bits, so
            // multi-touch events still match ACTION_DOWN, ACTION_MOVE and ACTION_UP.
            final int MotionEventAction = event.getAction() & MotionEvent.ACTION_MASK;
            if (MotionEventAction == MotionEvent.ACTION_DOWN) {
                touchStartX = event.getX();
            } else if (MotionEventAction == MotionEvent.ACTION_MOVE) {
                // touchStartX of 0 means no start was recorded, so the first move only records its
                // position.
                if (touchStartX == 0) {
                    touchStartX = event.getX();
                }
                lastDistance = event.getX();
                if (touchStartX != lastDistance) {
                    // The strip scrolls by how far the finger moved since the last event.
                    scrollView.scrollTo((int)(scrollView.getScrollX() + (touchStartX - lastDistance)), scrollView.getScrollY());
                }
                touchStartX = lastDistance;
            } else if ((MotionEventAction == MotionEvent.ACTION_UP)||(MotionEventAction == MotionEvent.ACTION_CANCEL)) {
                touchStartX = 0;
                lastDistance = 0;

                // The release keeps scroll mode only inside the bands isScrolledToEdge accepts;
                // any other position returns to the day view and may change the day.
                if(!isScrolledToEdge()) {
                    restoreViewsAfterScroll();
                }
            }
        } else {
            final int MotionEventAction = event.getAction() & MotionEvent.ACTION_MASK;
            if (MotionEventAction == MotionEvent.ACTION_DOWN) {
                int h = 0;
                if (dailyTotalMode == 1) {
                    h = topLayout.getHeight() + titleView.getHeight();
                } else {
                    h = topLayout.getHeight();
                }
                // vertical offset between the touch coordinates and the drawn graph items
                int layoutOffset = containerHeight - topLayout.getHeight() - bottomLayout.getHeight() + h;
                // Hit tests compare left and right with touch X and top and bottom with Y after the offset.
                // Edges are inclusive. Example: containerHeight 1000, top 100, bottom 200 and h
                // 100 give an offset of 800, so a touch at y 850 is tested as 50.
                if (gestureHandler != null) {
                    // A touch on the memo picture opens the memo dialog.
                    if (event.getX() >= gestureHandler.left && event.getX() <= gestureHandler.right &&
                            event.getY() - layoutOffset >= gestureHandler.top && event.getY() - layoutOffset <= gestureHandler.bottom) {
                        BtnMemo_Click(exportButton);
                        return true;
                    }
                }
                // Markers are tested from the last one drawn. When a marker is hit and there are
                // no icons, the reading opens. Otherwise an icon under the same touch point wins
                // only while currentMode is defaultSelection; in every other case the reading
                // opens.
                for (int m = markerIndexes.size() - 1; m >= 0; m--) {
                    if (event.getX() >= barRects.get(markerIndexes.get(m)).left && event.getX() <= barRects.get(markerIndexes.get(m)).right &&
                            event.getY() - layoutOffset >= barRects.get(markerIndexes.get(m)).top && event.getY() - layoutOffset <= barRects.get(markerIndexes.get(m)).bottom) {
                        if (activityIds.size() == 0) {
                            int dataIndex = markerIndexes.get(m);
                            isBusy = true;
                            showDayDetailDialog(defaultSelection, barRects.get(dataIndex).noteIndex);
                            return true;
                        }
                        for (int i = activityIds.size() - 1; i >= 0; i--) {
                            if (event.getX() >= bitmapItems.get(activityIds.get(i)).left && event.getX() <= bitmapItems.get(activityIds.get(i)).right &&
                                    event.getY() - layoutOffset >= bitmapItems.get(activityIds.get(i)).top && event.getY() - layoutOffset <= bitmapItems.get(activityIds.get(i)).bottom) {
                                if (currentMode == defaultSelection) {
                                    int itemIndex = activityIds.get(i);
                                    isBusy = true;
                                    bitmapSelected = true;
                                    // Type 2 opens the date picker. Otherwise the first of the event, insulin and
                                    // bolus ids that applies is used; the first two count only when above 0, since
                                    // they default to -1.
                                    if (bitmapItems.get(itemIndex).itemType == 2) {
                                        moveToFront(noteMode, itemIndex);
                                        showDatePicker(bitmapItems.get(itemIndex).leftIndex, bitmapItems.get(itemIndex).rightIndex, bitmapItems.get(itemIndex).itemIndex);
                                    } else {
                                        if (bitmapItems.get(itemIndex).firstValueIndex > 0) {
                                            moveToFront(noteMode, itemIndex);
                                            showDayDetailDialog(bitmapMode, bitmapItems.get(itemIndex).firstValueIndex);
                                        } else if (bitmapItems.get(itemIndex).secondValueIndex > 0) {
                                            showDayDetailDialog(secondaryMode, bitmapItems.get(itemIndex).secondValueIndex);
                                        } else {
                                            moveToFront(noteMode, itemIndex);
                                            showDayDetailDialog(graphWidth2, bitmapItems.get(itemIndex).thirdValueIndex);
                                        }
                                    }
                                    return true;
                                } else {
                                    int dataIndex = markerIndexes.get(m);
                                    isBusy = true;
                                    showDayDetailDialog(defaultSelection, barRects.get(dataIndex).noteIndex);
                                    return true;
                                }
                            }
                        }
                        int dataIndex = markerIndexes.get(m);
                        isBusy = true;
                        showDayDetailDialog(defaultSelection, barRects.get(dataIndex).noteIndex);
                        return true;
                    }
                }
                // Meal pictures are tested from the topmost down; the one hit moves to the top and
                // opens in the picture viewer.
                for (int m = frontOrder.size() - 1; m >= 0; m--) {
                    if (event.getX() >= iconPlacements.get(frontOrder.get(m)).left && event.getX() <= iconPlacements.get(frontOrder.get(m)).right &&
                            event.getY() - layoutOffset >= iconPlacements.get(frontOrder.get(m)).top && event.getY() - layoutOffset <= iconPlacements.get(frontOrder.get(m)).bottom) {
                        isBusy = true;
                        int itemIndex = frontOrder.get(m);
                        moveToFront(dataCount, itemIndex);
                        launchImageView(itemIndex);
                        return true;
                    }
                }
                // Icons not overlapping a marker: the topmost hit opens its dialog, or the
                // medication dialog for type 2.
                for (int i = activityIds.size() - 1; i >= 0; i--) {
                    if (event.getX() >= bitmapItems.get(activityIds.get(i)).left && event.getX() <= bitmapItems.get(activityIds.get(i)).right &&
                            event.getY() - layoutOffset >= bitmapItems.get(activityIds.get(i)).top && event.getY() - layoutOffset <= bitmapItems.get(activityIds.get(i)).bottom) {
                        isBusy = true;
                        int itemIndex = activityIds.get(i);
                        bitmapSelected = true;
                        if (bitmapItems.get(itemIndex).itemType == 2) {
                            moveToFront(noteMode, itemIndex);
                            showDatePicker(bitmapItems.get(itemIndex).leftIndex, bitmapItems.get(itemIndex).rightIndex, bitmapItems.get(itemIndex).itemIndex);

                        } else {
                            if (bitmapItems.get(itemIndex).firstValueIndex > 0) {
                                moveToFront(noteMode, itemIndex);
                                showDayDetailDialog(bitmapMode, bitmapItems.get(itemIndex).firstValueIndex);
                            } else if (bitmapItems.get(itemIndex).secondValueIndex > 0) {
                                showDayDetailDialog(secondaryMode, bitmapItems.get(itemIndex).secondValueIndex);
                            } else {
                                moveToFront(noteMode, itemIndex);
                                showDayDetailDialog(graphWidth2, bitmapItems.get(itemIndex).thirdValueIndex);
                            }

                        }
                        return true;
                    }
                }
            } else if ((MotionEventAction == MotionEvent.ACTION_UP)) {
                // After a tap that opened something, the release repaints pictures and icons to
                // remove the highlight.
                if (isBusy) {
                    isBusy = false;
                    redrawAll();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reloads the day. dragging gives a full reset of the mode and the order lists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (dragging) {
            currentMode = defaultMode;
            markerIndexes.clear();
            frontOrder.clear();
            activityIds.clear();
            loadRecords();
            dragging = false;
            refreshHitTargets();
            redrawLayout();
        }
        // With dirty set and focus back, frontOrder and activityIds are kept, so loadRecords
        // reconciles them and the chosen items stay on top; dirty is cleared only after that load.
        // Both paths also rebuild the strip.
        if (dirty && hasFocus) {
            markerIndexes.clear();
            loadRecords();
            dirty = false;
            refreshHitTargets();
            redrawLayout();
        }
    }

    /**
     * Rethrows t unchecked: the cast to the type parameter T is erased, so a checked exception
     * passes without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T { throw (T)t; }
    protected ImageView dayImage;
}
