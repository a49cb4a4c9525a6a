package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;
import app.db.EventMaster;
import app.db.EventRecord;
import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import app.db.MealRecord;
import app.db.MedicineCheckDosing;
import app.db.MetaSetting;
import app.db.SmbgMemo;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEventLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.myResourceIds;

/**
 * Daily graph screen: draws the glucose grid, meals, activity or walking
 * bars, insulin doses, events, medication checks and calendar entries of
 * one day.
 */
public class DailyGraphActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	protected static SharedPreferences prefs;
	protected float graphRight;
	protected float graphWidth;
	protected boolean dirty;
	protected float landscapeOffset;
	protected int currentMode;
	protected TextView dateLabel;
	protected float barMaxWidth;
	protected int noteMode;
	protected ImageView dayImageView;
	protected ImageView dayImageMiddle;
	protected float barMaxHeight;
	protected int bitmapMode;
	protected float barBottomY;
	protected float barBaseY;
	protected int secondaryMode;
	protected Paint borderPaint;
	protected int year;
	protected LinearLayout topLayout;
	protected int month;
	protected int day;
	protected LinearLayout bottomLayout2;
	protected Paint gridPaint;
	protected HorizontalScrollView scrollView;
	protected List<BarRect> barRects;
	protected Paint axisPaint;
	protected Paint dividerPaint;
	protected Bounds gestureHandler;
	protected Paint labelPaint;
	protected int memoid;
	protected Paint axisLabelPaint;
	protected String memo;
	protected Paint textPaint;
	protected byte[] pdata;
	protected Paint insulinLabelPaint;
	protected List<IconPlacement> iconPlacements;
	protected Paint bloodLabelPaint;
	protected ArrayList<Integer> frontOrder;
	protected Paint fillTextPaint;
	protected List<BitmapItem> bitmapItems;
	protected Paint bandPaint;
	protected ArrayList<Integer> activityIds;
	protected Paint linePaint;
	protected int scheduleMode;
	protected DailySummary activitySummary;
	protected Paint circleAltPaint;
	protected int dailyTotalMode;
	protected GestureDetector gestureDetector;
	protected Paint iconPaint;
	protected Paint gradientPaint;
	protected Paint barPaint;
	protected Paint dotPaint;
	protected boolean dragging;
	protected Paint dotPaint2;
	private int viewWidth;
	private int viewHeight;
	protected Paint dateHeaderPaint;
	protected Paint circleFillPaint;
	protected float scaleFactor;
	protected Paint captionPaint;
	protected Paint upperLinePaint;
	protected Paint lowerLinePaint;
	protected DashedLine dashedLine;
	protected DisplayMetrics displayMetrics;
	protected TextView titleView;
	protected TextView dateText;
	protected ImageView imageView;
	protected float graphTop;
	protected float topPadding;
	protected float graphHeight;
	protected float density2;
	protected int requestCode = 100;
	private final String cacheKey;
	protected final Bitmap.Config bitmapConfig;
	protected final Bitmap.Config roundConfig;
	protected int defaultMode;
	protected int currentPosition;
	protected int maximumPosition;
	protected int graphBottomOffset;
	protected int endY;
	protected int gridCount;
	protected int lineIndex;
	protected int dataCount;
	protected int defaultSelection;
	protected float textScale;
	public final int widthMode;
	protected float zoom;
	protected final int colorNormal;
	protected final int colorGood;
	protected final int colorBlue;
	protected final int eventColor;
	protected final int colorWarn;
	protected final int colorRed;
	protected int graphMax;
	protected int baseValue;
	protected int graphMid;
	protected int graphGridRows;
	protected final int colorMid;
	protected final int colorBar;
	protected int walkAxisMax;
	protected int glucoseAxisBase;
	protected int glucoseStep;
	protected int glucoseLineCount;
	protected final int colorLow;
	protected final int colorHigh;
	protected int axisTextSize;
	protected int yLabelCount;
	protected int insulinStep;
	protected int lineCount;
	protected Bitmap canvasBitmap;
	private boolean walkMode;
	protected float endOffset;
	protected float dragOffset;
	protected int axisTextSizeBase;
	protected int labelTextSizeBase;
	public int[] colorArray;

	/**
	 * As loadRecords fills it, count sums calories, averageValue sums carbohydrates, and the
	 * NotInput fields count meals without them. errorCount holds the step count and activityValue
	 * the activity value.
	 */
	protected class DailySummary {
		public int count = 0;
		public int calorieNotInput = 0;
		public Double averageValue = 0.0;
		public int carboNotInput = 0;
		public int errorCount = 0;
		public Double activityValue = 0.0;

		public DailySummary() {
		}

		/**
		 * Rounds half up to one decimal through the decimal string, so 2.45 gives "2.5".
		 * String.format uses the default locale, so the separator may be a comma.
		 */
		public String formatAverage(){
			BigDecimal bd1 = new BigDecimal(String.valueOf(averageValue));
			bd1 = bd1.setScale(1,BigDecimal.ROUND_HALF_UP);
			return String.format("%.01f",bd1.doubleValue());
		}
		
		public String formatActivityValue(){
			BigDecimal bd1 = new BigDecimal(String.valueOf(activityValue));
			bd1 = bd1.setScale(1,BigDecimal.ROUND_HALF_UP);
			return String.format("%.01f",bd1.doubleValue());
		}
	}

	/**
	 * A meal picture on the band: its hit rectangle, sampled bitmap and redraw matrix.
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

	protected class BarRect {
		
		public float left;
		public float top;
		public float right;
		public float bottom;
		public int noteIndex;
	}

	/**
	 * A tappable icon (insulin dot, event or medication check) with its hit rectangle, normal and
	 * selected bitmaps, and draw matrix.
	 */
	protected class BitmapItem {
		public float top;
		public float right;
		public float left;
		public float bottom;

		public Bitmap normalBitmap;

		public Bitmap selectedBitmap;

		public Matrix bitmapMatrix;

		public int itemType;

		public int itemIndex;

		public int firstValueIndex;
		public int secondValueIndex;
		public int thirdValueIndex;
		public int leftIndex;
		public int rightIndex;

		/**
		 * itemType 1 is the default, and -1 marks index fields an item does not use.
		 */
		public BitmapItem() {
			itemType = 1;

			firstValueIndex = -1;
			secondValueIndex = -1;
			thirdValueIndex = -1;
			leftIndex = -1;
			rightIndex = -1;
		}
	}

	/**
	 * Redraws the whole day into a fresh bitmap and hands it to dayImageView. The drawing order
	 * sets the layering: grid, meal pictures, activity or step bars, then the glucose plot and
	 * icons, with the calendar bars last.
	 */
	protected void loadRecords() {
		// walkdata is true only when PrefActivityDisp is 1 and PrefActivityDisp2 is 0, and then
		// activity values drive the right axis and bars. Otherwise steps are used, read from
		// ActivityExtDb when both prefs are 1 and from WalkDbManager when not.
		boolean walkdata = false;
		try {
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
			// Only the first memo of the day is used. A failed load, an empty list or an exception
			// hides the memo button and sets memoid to -1.
			if (sm.loadByMeasDate(list)) {
				if (list.size() != 0) {
					memoid = (list.get(0).getRecordId());
					memo = (list.get(0).getMemo());
					pdata = (list.get(0).getPicData());
					((Button) findViewById(ViewIds.memoButtonId)).setVisibility(View.VISIBLE);
					// A self-assessment of 0 means none; values from 1 up index colorArray from 0.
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

			// The size is taken from the view once and then kept. While the view is not laid out
			// its size is 0, so createBitmap throws, the outer catch shows a toast, and the next
			// call measures again.
			if (viewWidth == 0) {
				viewWidth = dayImageView.getWidth();
			}
			if (viewHeight == 0) {
				viewHeight = dayImageView.getHeight();
			}
			if (canvasBitmap != null) {
				canvasBitmap.recycle();
				canvasBitmap = null;
			}
			canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					bitmapConfig);
			Canvas canvas = new Canvas(canvasBitmap);
			canvas.drawColor(getResources().getColor(
					ColorIds.graphBackground));

			// The hit areas are rebuilt with every draw.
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
						.getActivityValue();

				// Negative activity values are shown as 0.
				if (activitySummary.activityValue < 0) {
					activitySummary.activityValue = 0.0;
				}
			} else {

				walkDb = new WalkDbManager(DailyGraphActivity.this);

				String measdate = String.format("%04d%02d%02d",
						year, month, day);
				int step[] = new int[1];
				// walkMode is set when hasWalkData2 reports no data for the day. It selects the
				// step axis and step bars below.
				walkMode = !walkDb.hasWalkData2(measdate);
				// -1 marks no count yet. It ends up as the walk-record count when there is one,
				// else the first positive ActivityExtDayRecord count, and is clamped to 0 if
				// neither exists.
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
						if (list.get(i).getStepCount() >= 0
								&& step[0] < list.get(i).getStepCount()) {
							step[0] = list.get(i).getStepCount();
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

			// graphTop is 30dp and the graph bottom (topPadding) is at 74% of the view height. The
			// picture band starts at 76%, at most 17% of the height tall and 30% of the graph
			// width wide.
			graphTop = 30 * getDensity();
			topPadding = viewHeight * 0.74f;

			graphHeight = this.topPadding - this.graphTop;
			// The margin on each side fits the label "99999" plus 30%. For a 1080px view and a
			// 100px label, the margins are 130, graphRight is 950, graphWidth is 820 and one hour
			// (landscapeOffset) is about 34.2px.
			density2 = this.axisLabelPaint.measureText("99999") * 1.3f;
			this.graphRight = viewWidth - density2;
			this.graphWidth = this.graphRight - density2;
			this.landscapeOffset = this.graphWidth / 24;
			barMaxWidth = this.graphWidth * 0.3f;
			barMaxHeight = viewHeight * 0.17f;
			barBottomY = viewHeight * 0.76f;
			barBaseY = viewHeight * 0.76f;

			RectF rect = new RectF(density2, graphTop, graphRight, topPadding);// 左上右下
			canvas.drawRoundRect(rect, 7, 7, gridPaint);

			int dayOfWeek = AppState.getWeekdayNumber(year, month, day);
			if (dayOfWeek == Calendar.SATURDAY) {
				dateText.setText(AppState.formatDateLabel(year, month, day));
				dateText.setTextColor(iconPaint.getColor());

			} else if (dayOfWeek == Calendar.SUNDAY) {
				dateText.setText(AppState.formatDateLabel(year, month, day));
				dateText.setTextColor(gradientPaint.getColor());

			} else {
				dateText.setText(AppState.formatDateLabel(year, month, day));
				dateText.setTextColor(circleAltPaint.getColor());

			}

			loadMaxGlucose();

			// Scale of the right-hand axis
			if(walkdata){

				Double[] step = new Double[1];
				ActivityExtDb walkexstDB = new ActivityExtDb();
				String measdate = String.format("%04d%02d%02d",year,month,day);
				walkexstDB.loadMaxActivity(measdate,step);
				// The right axis top is the day's highest activity value rounded up to a multiple
				// of 150, with a label step of one sixth of that. A maximum of 200 gives 300 and
				// 50; no value or zero gives 150 and 25.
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
							r.setDateKey(list.get(i).getDateKey());
							r.setTimeKey(list.get(i).getTimeKey());
							r.setStepCount(list.get(i).getStepCount());
							walkrecord.add(r);
						}
					} else {
						walkDb.getHourlyWalkSums(String.format("%04d%02d%02d",
								year, month, day), walkrecord);
					}

					long step = 0;
					for (int i = 0; i < walkrecord.size(); i++) {
						if (step < walkrecord.get(i).getStepCount()) {
							step = walkrecord.get(i).getStepCount();
						}
					}
					// Steps use multiples of 3000 the same way: 4200 gives 6000 and 1000, and zero
					// gives 3000 and 500.
					if (step <= 0) {
						walkAxisMax = 3000;
						glucoseStep = 500;
					} else {
						walkAxisMax = (int) (Math.ceil(step / 3000.0) * 3000);
						glucoseStep = (int) (Math.ceil(step / 3000.0) * 500);
					}
				}
			}

			// Rows run 0..graphGridRows inclusive. The top and bottom edges are left to the
			// rounded border, so only inner rows get dashed lines.
			for (int i = 0; i <= graphGridRows; i++) {

				Point startpoint = new Point();
				startpoint.set((int) density2, (int) (this.graphTop + graphHeight
						/ graphGridRows * i));
				Point endpoint = new Point();
				endpoint.set((int) graphRight, (int) (this.graphTop + graphHeight
						/ graphGridRows * i));
				if (i != 0 && i != graphGridRows) {
					dashedLine.drawDashedLine(canvas, dividerPaint, startpoint, endpoint);
				}

				// Row 0 is the top, so the labels fall downward: 4 rows, graphMid 100 and
				// baseValue 0 give 400, 300, 200, 100, 0.
				String text = AppState.formatAxisValue(((graphGridRows - i) * graphMid)
						+ baseValue);
				canvas.drawText(
						text,
						this.density2 - axisLabelPaint.measureText(text) - getDensity() * 10,
						(startpoint.y + getDensity() * 5), axisLabelPaint);

				if(walkdata){
					String insulinLabelText = String
							.valueOf((lineCount - i) * insulinStep + yLabelCount);
					canvas.drawText(insulinLabelText,
							this.graphRight + getDensity() * 10,
							(startpoint.y + getDensity() * 5), bloodLabelPaint);
				}else{
					if (walkMode) {
	
						String walkLabelText = String
								.valueOf((glucoseLineCount - i) * glucoseStep
										+ glucoseAxisBase);
						canvas.drawText(walkLabelText,
								this.graphRight + getDensity() * 10,
								(startpoint.y + getDensity() * 5), insulinLabelPaint);
					}
				}

				if (i == 0) {
					String unitLabel = AppState.unitLabel(true);
					// The unit captions use the larger size. Each paint is then restored to
					// labelTextSizeBase, which the labels of the following rows rely on.
					axisLabelPaint.setTextSize(getDensity() * axisTextSizeBase);
					canvas.drawText(unitLabel, this.density2
							- axisLabelPaint.measureText(unitLabel), this.graphTop
							- getDensity() * 15, axisLabelPaint);
					axisLabelPaint.setTextSize(getDensity() * labelTextSizeBase);
					if(walkdata){
						bloodLabelPaint.setTextSize(getDensity() * axisTextSizeBase);
						canvas.drawText("(" + getResources().getString(StringIds.insulinUnit) + ")",
								this.graphRight + getDensity() * 10, this.graphTop
								- getDensity() * 15, bloodLabelPaint);
						bloodLabelPaint.setTextSize(getDensity() * labelTextSizeBase);
					}else{
						if (walkMode) {
							insulinLabelPaint.setTextSize(getDensity() * axisTextSizeBase);
							canvas.drawText("(" + getResources().getString(StringIds.glucoseUnit) + ")",
									this.graphRight + getDensity() * 10, this.graphTop
									- getDensity() * 15, insulinLabelPaint);
							insulinLabelPaint.setTextSize(getDensity() * labelTextSizeBase);
						}
					}
				}

			}
			// Even hours 2..22 get full-height lines with labels; 0 and 24 coincide with the
			// border.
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

			// Every hour 1..23 gets a 5dp tick above the graph.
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
				// The target lines default to 180 and 70 before toGlucoseValue, and are drawn only
				// inside baseValue..graphMax. Dashes are 0.2 hour long with 0.1 hour gaps.
				lineY = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineUpper",
						180));
				if (baseValue <= lineY && lineY <= graphMax) {
					float upperY = valueToY(lineY);
					Point startpoint2 = new Point();
					startpoint2.set((int) this.density2, (int) upperY);
					Point endpoint2 = new Point();
					endpoint2.set((int) this.graphRight, (int) upperY);
					dashedLine_.drawDashedLine(canvas, upperLinePaint, startpoint2, endpoint2);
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
			drawPreview(canvas);

			// Meals
			String query = "SELECT * FROM T_MEAL_DT";

			String where = " WHERE MEAS_YEAR IS NOT NULL "
					+ "   AND DELETE_FLG = 0 ";

			// A zero year, month or day drops that filter. The values are ints, so the
			// concatenation needs no quoting.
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

			final SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(query,
					null);
			int intRecordCount = c.getCount();
			c.moveToFirst();

			for (int i = 0; i < intRecordCount; i++) {
				boolean piccount = false;
				MealRecord mr = new MealRecord();
				mr.readCursor(c);

				// A negative calorie or carbo value means not entered. Those meals are counted,
				// and the rest are summed into count and averageValue.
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

				// piccount records that the picture was not in the row and had to be loaded
				// separately.
				if (mr.getPicData() == null) {
					mr.loadPicture(this, false);
					piccount = true;
				}

				int imgwidth = mr.getPicWidth();
				int imgheight = mr.getPicHeight();

				float x0;
				x0 = timeToX(mr.getMeasHour(), mr.getMeasMinute());

				// Without a picture the time line runs the full graph height; with one it stops at
				// the band top.
				if (mr.getPicData() == null) {
					canvas.drawLine(x0, this.graphTop, x0, this.topPadding,
							linePaint);
				} else {
					canvas.drawLine(x0, this.graphTop, x0, barBottomY, linePaint);

					// Pictures of width 0 get only the short line and no box, which also avoids
					// dividing by zero.
					if (imgwidth > 0) {
						// Fit the picture into the band, using the smaller scale
						float scale;
						// piccount pictures use the band enlarged by textScale and show calories
						// and carbs on two lines. Others show "calories / carbs" on one line.
						if (piccount) {
							if (barMaxWidth * textScale / imgwidth < barMaxHeight
									* textScale / imgheight) {
								scale = barMaxWidth * textScale / imgwidth;
							} else {
								scale = barMaxHeight * textScale / imgheight;
							}

						} else {
							// The fit is the smaller of the width and height ratios, which keeps
							// the aspect. For a 246×326 band and a 400×300 picture, 246/400 =
							// 0.615 < 326/300, so the scale is 0.615.
							if (barMaxWidth / imgwidth < barMaxHeight / imgheight) {
								scale = barMaxWidth / imgwidth;
							} else {
								scale = barMaxHeight / imgheight;
							}
						}

						// The stored matrix, used by the redraw pass, scales the sampled bitmap by
						// twice the fit. The first draw below uses the full picture at the fit
						// itself.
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
						canvas.drawBitmap(
								roundBitmap(
										amptObj2,
										2.5f * displayMetrics.density / scale,
										2.5f * displayMetrics.density / scale
										),
								mArraw, null);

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
			c.close();

			// frontOrder lists iconPlacements indexes in paint order, with later ones on top. When
			// dirty, the kept order is trimmed to the current picture count and indexes past the
			// new end are shifted down by the number removed. Otherwise 0..n-1 are appended.
			if (dirty) {
				if (this.iconPlacements.size() < frontOrder.size()) {
					int end = frontOrder.size() - 1;
					for (int i = frontOrder.size(); i > iconPlacements.size(); i--) {
						frontOrder.remove(i - 1);
					}
					int start2 = frontOrder.size() - 1;
					for (int i = 0; i < frontOrder.size(); i++) {
						int num = frontOrder.get(i);
						if (num > frontOrder.size() - 1) {
							frontOrder.set(i, num - (end - start2));
						}

					}
				}
			} else {
				for (int i = 0; i < this.iconPlacements.size(); i++) {
					frontOrder.add(i);
				}
			}

			// The pictures were drawn once in query order above. This pass paints them again in
			// frontOrder order so the chosen one ends on top.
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
				// Entry 0 of the matrix is its x scale, which the meal loop set to scale * 2.
				float scale = matrix[0];
				Bitmap amptObj2 = item.bitmap;

				canvas.drawBitmap(roundBitmap(amptObj2,
						2.5f * displayMetrics.density / scale,
						2.5f * displayMetrics.density / scale), mArraw, null);

			}
			if(walkdata){

				ActivityExtDb walkexstDB = new ActivityExtDb();
				ArrayList<ActivityExtDb> list = new ArrayList<ActivityExtDb>();
				String measdate = String.format("%04d%02d%02d", year, month, day);
				walkexstDB.loadDayEntries(measdate, list);

				for (int k = 0; k < list.size(); k++) {
					// Source kind 1 draws a quarter-hour-wide bar; others draw a full hour.
					int wd = 1;
					if (list.get(k).getSourceKind() == 1) {
						wd = 4;
					}
					if (list.get(k).getActivityValue() > 0) {
						float x = timeToX(list.get(k).getHour(), list.get(k).getMinute());
						float y = timeMillisToYDouble(list.get(k).getActivityValue());

						LinearGradient gradient;
						// The bar color depends on the activity value: below 25, below 75, below
						// 125, or above. Start and end colors match, so the gradient paints a flat
						// fill.
						if (list.get(k).getActivityValue() < 25) {
							gradient = new LinearGradient(x + (0.5f * displayMetrics.density),y,
									x + (int) (landscapeOffset / wd)- (0.5f * displayMetrics.density),y,
									Color.rgb(227, 182, 0),Color.rgb(227, 182, 0), android.graphics.Shader.TileMode.CLAMP);
						} else if (list.get(k).getActivityValue() < 75) {
							gradient = new LinearGradient(x + (0.5f * displayMetrics.density),y,
									x + (int) (landscapeOffset / wd)- (0.5f * displayMetrics.density),y,
									Color.rgb(250, 134, 5),Color.rgb(250, 134, 5), android.graphics.Shader.TileMode.CLAMP);
						} else if (list.get(k).getActivityValue() < 125) {
							gradient = new LinearGradient(x + (0.5f * displayMetrics.density),y,
									x + (int) (landscapeOffset / wd)- (0.5f * displayMetrics.density),y,
									Color.rgb(255, 102, 0),Color.rgb(255, 102, 0), android.graphics.Shader.TileMode.CLAMP);
						} else {
							gradient = new LinearGradient(x + (0.5f * displayMetrics.density),y,
									x + (int) (landscapeOffset / wd)- (0.5f * displayMetrics.density),y,
									Color.rgb(255, 51, 0),Color.rgb(255, 51, 0), android.graphics.Shader.TileMode.CLAMP);
						}
						dotPaint.setShader(gradient);
						// Bars are inset 0.5dp at the sides and bottom so neighbors stay apart.
						canvas.drawRect(x + (0.5f * displayMetrics.density), y,
								x + (int) (landscapeOffset / wd)- (0.5f * displayMetrics.density),
								(int) topPadding- (0.5f * displayMetrics.density),
								dotPaint);
					}
				}
			}else if (walkMode) {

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
						r.setDateKey(list.get(i).getDateKey());
						r.setTimeKey(list.get(i).getTimeKey());
						r.setStepCount(list.get(i).getStepCount());
						walkrecord.add(r);
					}

					for (int i = 0; i < walkrecord.size(); i++) {
						if (walkrecord.get(i).getStepCount() > 0) {
							float x = timeStringToX(walkrecord.get(i).getTimeKey());
							float y = timeMillisToY(walkrecord.get(i).getStepCount());

							LinearGradient gradient;
							// The step color bands are below 500, below 1500, below 2500, and
							// above.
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
					walkDb.getHourlyWalkSums(measdate, walkrecord);
					for (int i = 0; i < walkrecord.size(); i++) {
						if (walkrecord.get(i).getStepCount() > 0) {
							// Hourly sums carry the hour as their time key. A non-numeric key
							// throws and ends the drawing in the outer catch.
							float x = timeToX(Integer.parseInt(walkrecord.get(i)
									.getTimeKey()), 0);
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


			// The glucose plot goes under the icons when currentMode equals defaultSelection, and
			// over them otherwise; exactly one of the two calls runs.
			if (currentMode == defaultSelection) {
				drawGraph(canvas);
			}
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
			// Within one minute, a higher INSULIN_ID and a newer sync time come first and so take
			// the lower stack levels.
			query2 += where2
					+ " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  INSULIN_ID DESC,  SYNC_ENT_DATETIME DESC ";

			final SQLiteCursor c2 = (SQLiteCursor) AppState.mainDb.rawQuery(
					query2, null);
			int intRecordCount2 = c2.getCount();
			c2.moveToFirst();

			Bitmap markBitmapAll = null;
			Bitmap markBitmapAllsub = null;

			markBitmapAll = BitmapFactory.decodeResource(getResources(),
					myResourceIds.defaultIcon);
			markBitmapAllsub = BitmapFactory.decodeResource(getResources(),
					myResourceIds.defaultIcon);

			int oldHour=0,oldMinute=0,oldMonth=0,oldYear=0,oldDay=0;
			Calendar rightnow = null;
			long oldmills = 0;
			long notmills=0;

			int noam = 0;
			for (int i = 0; i < intRecordCount2; i++) {

				InsulinRecord ir = new InsulinRecord();
				ir.readFromCursor(c2);
				// Doses within five minutes of the previous one are stacked upward
				if (oldYear != ir.getYear() || oldMonth != ir.getMonth()
						|| oldHour != ir.getMeasHour()||oldDay != ir.getDay() ||oldMinute != ir.getMeasMinute()) {

					// notmills packs the previous dose time as yyyyMMddHHmm (minute + hour*100 +
					// day*10^4 + month*10^6 + year*10^8); day 5 at 08:30 contributes 50830, so
					// packed values compare in time order.
					notmills =(long)oldMinute + oldHour* 100 + oldDay * 10000
							+ oldMonth * 1000000 + oldYear*100000000L;
					rightnow = Calendar.getInstance();
					
					rightnow.set(ir.getYear(),ir.getMonth()-1,ir.getDay(),ir.getMeasHour(),ir.getMeasMinute());

					// oldmills is this dose's time minus five minutes, packed the same way. If the
					// previous dose is earlier than that, the stack restarts at level 1; otherwise
					// it grows by one. With all old fields still 0, the first dose always starts
					// at level 1.
					rightnow.add(Calendar.MINUTE, -5);

					if(ir.getDay() == rightnow.get(Calendar.DATE)){
						//同じ日付
						
						oldmills = (long)rightnow.get(Calendar.MINUTE)+
								rightnow.get(Calendar.HOUR_OF_DAY)* 100 +
								rightnow.get(Calendar.DATE)* 10000 +
								(rightnow.get(Calendar.MONTH)+1)* 1000000 +
								rightnow.get(Calendar.YEAR)*100000000L;
					}else{
						oldmills = oldmills + ir.getDay()* 10000 +
								ir.getMonth()* 1000000 +
								ir.getYear()*100000000L;
					}

					if (!(notmills >= oldmills)) {
						noam = 1;
					} else {
						noam++;
					}

				} else {

					// Same year, month, day, hour and minute as the previous dose, so it always
					// stacks one level higher.
					noam++;
				}

				float insulinX = timeToX(ir.getMeasHour(), ir.getMeasMinute());
				// Level 1 sits 8dp above the graph bottom and each further level 13dp (5 + 8)
				// higher, so doses at 13:00 and 13:03 draw one above the other.
				float insulinY = topPadding - 8 * getDensity() - ((noam -1)*
							(5+8)* getDensity());

				InsulinRecord2 controlStat= new InsulinRecord2();
				controlStat.setInsulinId(ir.getInsulinId());
				controlStat.loadById();

				// The black disk, 1dp larger and drawn first, leaves a 1dp outline around the
				// colored one.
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

				// The paint still holds the dose color from the inner disk, and the label must be
				// black.
				dotPaint2.setColor(Color.BLACK);
				canvas.drawText(ir.getInsulinText(), 7 * getDensity() + insulinX,
						(dotPaint2.getTextSize() / 3) + insulinY, dotPaint2);

				Matrix pictmatrix2 = new Matrix();
				pictmatrix2.preScale(0.6f, 0.6f);
				pictmatrix2.postTranslate(insulinX, insulinY);

				// The hit box is the outer circle plus the 7dp gap and the dose text to its right.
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
				// Each item owns a copy, so the shared icons can be recycled in the loops below
				// without touching bitmaps already stored.
				newitem2.normalBitmap = markBitmapAll.copy(roundConfig, true);
				newitem2.selectedBitmap = markBitmapAllsub.copy(roundConfig, true);
				newitem2.bitmapMatrix = pictmatrix2;
				// Insulin items carry their record id in secondValueIndex. Events use
				// firstValueIndex instead.
				newitem2.secondValueIndex = ir.getRecordId();

				bitmapItems.add(newitem2);

				oldYear = ir.getYear();
				oldMonth = ir.getMonth();
				oldDay = ir.getDay();
				oldHour = ir.getMeasHour();

				oldMinute = ir.getMeasMinute();


				c2.moveToNext();
			}
			c2.close();


			MetaSetting metaSetting = new MetaSetting();
			metaSetting.loadFromDb();

			AppState.attachContext(DailyGraphActivity.this);
			String query3 = "SELECT " + EventRecord.getQualifiedColumns();

			query3 += " FROM T_EVENT_DT, " + EventMaster.tableName();

			// Kind 1 never shows; kind 101 shows only when getCsiiDispKbn() is non-zero. The join
			// condition is appended after the date filters.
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

			// Higher PRIORITY rows come first. They get lower bitmapItems indexes, so under the
			// default order they are painted first and covered by later icons.
			query3 += where3
					+ " ORDER BY "
					+ EventMaster.tableName()
					+ ".PRIORITY DESC , T_EVENT_DT.MEAS_YEAR , T_EVENT_DT.MEAS_MONTH , T_EVENT_DT.MEAS_DAY , T_EVENT_DT.MEAS_HOUR , T_EVENT_DT.MEAS_MINUTE,  T_EVENT_DT.SYNC_ENT_DATETIME ";
			final SQLiteCursor c3 = (SQLiteCursor) AppState.mainDb.rawQuery(
					query3, null);
			int intRecordCount3 = c3.getCount();
			c3.moveToFirst();

			for (int i = 0; i < intRecordCount3; i++) {

				EventRecord er = new EventRecord();
				er.loadFromCursor(c3);

				// Releases the previous icon pair before decoding this event's. After the default
				// branch both stay null, which the medication loop checks.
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
							myResourceIds.icon2);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon2Sub);

					break;
				case 3:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon3);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon3Sub);
					break;
				case 4:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon4);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon4Sub);
					break;
				case 5:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon5);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon5Sub);
					break;
				case 6:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon6);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon6Sub);
					break;
				case 7:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon7);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon7Sub);
					break;
				case 8:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon8);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon8Sub);
					break;
				case 9:
					markBitmapAll = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon9);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon9Sub);
					break;
				case 10:
					markBitmapAll = BitmapFactory
					.decodeResource(
							getResources(),
							myResourceIds.icon10);
					markBitmapAllsub = BitmapFactory
					.decodeResource(
							getResources(),
							myResourceIds.icon10Sub);
					break;
				case 11:
					markBitmapAll = BitmapFactory
					.decodeResource(
							getResources(),
							myResourceIds.icon11);
					markBitmapAllsub = BitmapFactory
					.decodeResource(
							getResources(),
							myResourceIds.icon11Sub);
					break;
				case 12:
					markBitmapAll = BitmapFactory
					.decodeResource(
							getResources(),
							myResourceIds.icon12);
					markBitmapAllsub = BitmapFactory
					.decodeResource(
							getResources(),
							myResourceIds.icon12Sub);
					break;
				case 101:
					markBitmapAll = BitmapFactory
					.decodeResource(
							getResources(),
							myResourceIds.icon101);
					markBitmapAllsub = BitmapFactory
					.decodeResource(
							getResources(),
							myResourceIds.icon101Sub);
					break;
				case 102:
					markBitmapAll = BitmapFactory
					.decodeResource(
							getResources(),
							myResourceIds.icon102);
					markBitmapAllsub = BitmapFactory
					.decodeResource(
							getResources(),
							myResourceIds.icon102Sub);
					break;
				default:
					// Other event kinds get no icon
					c3.moveToNext();
					// The loop counts rows by i, so continuing without the cursor advance above
					// would read the same row again.
					continue;
				}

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
			c3.close();
			MedicineCheckDosing mcd = new MedicineCheckDosing();
			ArrayList<MedicineCheckDosing> list = new ArrayList<MedicineCheckDosing>();
			// Packed yyyymmdd: month 3, day 5 adds 305 to year*10000.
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

					// Only the last icon drawn is compared, so equal check times collapse into one
					// icon only when they are adjacent in the list.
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
							myResourceIds.icon2);
					markBitmapAllsub = BitmapFactory.decodeResource(
							getResources(),
							myResourceIds.icon2Sub);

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
					// itemType 2 marks a medication check. leftIndex holds the yyyymmdd dosing
					// date, rightIndex the check hour and itemIndex the minute, in place of a
					// record id.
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

			// activityIds lists bitmapItems indexes in paint order. When dirty, the kept order is
			// trimmed to the current item count, and indexes past the new end are shifted down by
			// the number removed. With more items than entries, it is rebuilt as 0..n-1.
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

			// Later entries in activityIds are painted over earlier ones.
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
				CalendarEventLoader loader = new CalendarEventLoader(this);
				ArrayList<CalendarEntry> entries = new ArrayList<CalendarEntry>();
				if (loader.loadEvents(entries, year, month, day, year, month, day)
						&& entries.size() > 0) {
					float radius = displayMetrics.density * 5;
					float textGap = displayMetrics.density * 2;
					float bottomGap = displayMetrics.density * 2;
					// measdate packs yyyymmdd for comparing entry spans with the shown day.
					int measdate = Integer.parseInt(String.valueOf(year)
							+ String.format("%02d", month)
							+ String.format("%02d", day));
					for (int i = 0; i < entries.size(); i++) {
						float startX;
						float endX;
						// An all-day entry spans from 0:00 across its circle, gap and title,
						// clamped to graphRight.
						if (entries.get(i).isAllDay()) {
							startX = timeToX(0, 0);
							endX = radius * 2 + startX + textGap
									+ captionPaint.measureText(entries.get(i).getTitle());
							if (endX > graphRight) {
								endX = graphRight;
							}
						} else {
							// Timed entries begun on an earlier day start at 0:00, and those
							// running past the day end at 23:59. The span is at least the title
							// width, then clamped to graphRight.
							if (entries.get(i).startsBefore(measdate)) {
								startX = timeToX(0, 0);
							} else {
								startX = timeToX(entries.get(i).getStartHour(),
										entries.get(i).getStartMinute());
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
						entries.get(i).setStartX(startX);
						entries.get(i).setEndX(endX);
					}
					// Only the first entry can get the all-day circle and title.
					if (entries.get(0).isAllDay()) {
						float left = entries.get(0).getStartX();
						float textLimit = loader.allDayTextLimit(entries,
								entries.get(0).getGroupId());
						float textX = left + 1.5f * radius + 1.5f * textGap;
						String title = entries.get(0).getTitle();
						// breakText counts the characters that fit before textLimit; a count of
						// zero draws no title.
						int breakText = captionPaint.breakText(title, true,
								textLimit - textX, null);
						circleFillPaint.setARGB(170, 0, 255, 0);
						canvas.drawCircle(this.density2 + radius,
								this.graphTop - (bottomGap / 2 + radius), radius,
								circleFillPaint);
						if (breakText > 0) {
							canvas.drawText(title.substring(0, breakText), textX,
									this.graphTop - bottomGap, captionPaint);
						}
					}
					circleFillPaint.setARGB(127, 0, 255, 0);
					// Timed entries whose end is not after the last drawn end are skipped.
					long lastEnd = -1;
					for (int i = 0; i < entries.size(); i++) {
						if (!entries.get(i).isAllDay()
								&& lastEnd < entries.get(i).getEndTime()) {
							float left = entries.get(i).getStartX();
							float textLimit = loader.textLimit(entries, i);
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
							// Spans under 1dp are widened by 1dp so they stay visible.
							if (right - left < getMetrics().density * 1) {
								right += getMetrics().density * 1;
							}
							float top = this.graphTop
									- (captionPaint.getTextSize() + bottomGap);
							canvas.drawRect(new RectF(left, top, right, this.graphTop),
									circleFillPaint);
							if (breakText > 0) {
								canvas.drawText(title.substring(0, breakText), textX,
										this.graphTop - bottomGap, captionPaint);
							}
							lastEnd = entries.get(i).getEndTime();
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// On any failure the toast shows, and the bitmap is still handed to the view below
			// with whatever was drawn before it.
			Toast.makeText(getBaseContext(), "OutOfMemoryError",
					Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			Toast.makeText(getBaseContext(), "Exception", Toast.LENGTH_LONG)
			.show();

		}

		System.gc();
		dayImageView.setImageBitmap(canvasBitmap);
		updateActivityText();
	}

}
