/*
 * Draws one chart bitmap per day row of a list and opens a detail screen when a marker on that
 * chart is tapped. getView inflates a row, fills a date and weekday header for selected rows, and
 * for rows with a non-negative row type builds the chart through createChartReference and
 * createChartBitmap, caching it in the DateRecord's soft-referenced thumbnail. createChartBitmap
 * draws a 24-hour grid, a type icon and one balloon per glucose, meal or insulin record of the
 * day. It also stores each balloon's rectangle as a ChartCell in the DateRecord's items and
 * indices lists. TouchListener later hit-tests those rectangles against the touch position to
 * choose which screen to start. leftOffset, rightEdge and graphWidth are shared fields that
 * createChartBitmap sets before it calls timeToX, so timeToX depends on the layout of the most
 * recent draw.
 */
package app.glucose2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import app.db.MealRecord;
import app.db.SmbgRecord;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ImageSettings;

/**
 * Each list item is a DateRecord; the adapter writes the chart bitmap and the per-marker hit
 * rectangles back onto that item.
 */
public class HistoryChartAdapter extends ArrayAdapter<DateRecord> {

	// --[カウンタ]------------------------------------------------------------------//
	private int typeIndex, balloonType;
	/**
	 * Static, so it is shared by every instance and replaced by each constructor call; it is read
	 * only for the "PrefGluFukidashi" key.
	 */
	private static SharedPreferences pref;
	// --[カウンタ]------------------------------------------------------------------//

	// --[レイアウト部品]------------------------------------------------------------//
	private WindowManager windowManager;
	private LayoutInflater inflater;
	private LinearLayout rowLayout, balloonLayout;
	private ImageView chartView;
	private TextView valueText, labelText;
	// --[レイアウト部品]------------------------------------------------------------//

	// --[データリソース]------------------------------------------------------------//
	private Context context;
	// --[データリソース]------------------------------------------------------------//

	// --[データリソース]------------------------------------------------------------//
	private Bitmap[] rawTypeIcons, typeIcons, rawBalloonIcons, balloonIcons;
	// --[データリソース]------------------------------------------------------------//

	// --[ピクチャー共通]------------------------------------------------------------//
	private final int baseRowHeight = 27;
	/**
	 * Base sizes in dp; initResources multiplies them by the display density, replacing the fixed
	 * initial values below (density 2.0 gives rowHeight 54, balloonHeight 52, iconSize 44).
	 */
	private final int baseBalloonHeight = 26;
	private final int baseIconSize = 22;
	private int rowHeight = (int) (baseRowHeight * 2.67);
	private int balloonHeight = (int) (baseBalloonHeight * 2.5);
	private int iconSize = 60;
	// --[ピクチャー共通]------------------------------------------------------------//

	// --[ディスプレイ]--------------------------------------------------------------//
	private Display display;
	private DisplayMetrics metrics;
	/** ディスプレイ密度 */
	private float scaledDensity;

	private float touchDownX;
	// --[ディスプレイ]--------------------------------------------------------------//

	// --[ペイント]------------------------------------------------------------------//
	private Paint minorGridPaint, majorGridPaint, dashedGridPaint;
	private Paint glucoseTextPaint, mealTextPaint, insulinTextPaint, timeTextPaint;
	private Paint mealLinePaint, insulinLinePaint;
	private Paint bitmapPaint;
	private DashedLine dashedLineDrawer;
	// --[ペイント]------------------------------------------------------------------//

	private float graphWidth;
	private float leftOffset;
	private float rightEdge;

	/**
	 * Limits the info dialog in getView to one showing per adapter after a chart bitmap comes back
	 * null.
	 */
	private boolean iconWarningShown;
	/**
	 * Set true only when createChartBitmap catches an ordinary exception, so getView can tell a
	 * drawing error (no dialog) from a memory failure.
	 */
	private boolean drawFailed;

	private Bitmap.Config rgb565Config = Bitmap.Config.RGB_565;
	/**
	 * Format of every chart bitmap this adapter creates.
	 */
	private Bitmap.Config argb4444Config = Bitmap.Config.ARGB_4444;

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param data
	 * @param windowManager
	 */
	public HistoryChartAdapter(Context context, List<DateRecord> data, WindowManager windowManager) {
		// Resource id 0 is passed because getView inflates its own row layout and never uses
		// ArrayAdapter's default view.
		super(context, 0, data);

		this.context = context;
		this.windowManager = windowManager;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pref = PreferenceManager.getDefaultSharedPreferences(this.context);

		// Must run after context and windowManager are assigned, since it reads the display and
		// decodes resources through them.
		initResources();
	}

	/**
	 * Maps a time of day to an x position: graphWidth/24 per hour plus graphWidth/1440 per minute.
	 * With leftOffset 50 and graphWidth 960, 13:30 gives 50 + 40*13 + 0.667*30 = 590. Hours past
	 * 24, such as meal time plus two at 23:00, land beyond rightEdge because nothing clamps them.
	 */
	private float timeToX(int hour, int minute) {
		float result = 0;
		try {
			result = leftOffset + (graphWidth / 24f) * hour + (graphWidth / 1440f) * minute;
		} catch (Exception e) {}
		return result;
	}

	/**
	 * Draws the chart bitmap of one row.
	 *
	 * @param year
	 * @param month
	 * @param day
	 * @param chartMode chart type (glucose, meal or insulin)
	 * @param insulinId insulin id, used by the insulin chart
	 * @param sequence row position
	 * @return the bitmap, or null
	 */
	private Bitmap createChartBitmap(int year, int month, int day, int chartMode, int insulinId, int sequence) {

		// Reset on every call, so getView sees the outcome of this draw alone. The returned value
		// is the soft reference's referent, which is null after any caught failure.
		SoftReference<Bitmap> softBitmap = null;
		drawFailed = false;
		try {
			// sequence must be a valid adapter position; this record's items and indices are
			// rebuilt below.
			DateRecord dateRecord = getItem(sequence);

			int screenWidth = metrics.widthPixels;
			int chartHeight = rowHeight;
			// Glucose rows get an extra balloonHeight strip only when the preference key exists
			// and is true, giving after-meal balloons a lower band.
			if (chartMode == ImageSettings.MODE_SMBG && pref.contains("PrefGluFukidashi")
					&& pref.getBoolean("PrefGluFukidashi", true)) {
				chartHeight += balloonHeight;
			}

			// Full screen width so one bitmap spans the row.
			softBitmap = new SoftReference<Bitmap>(
					Bitmap.createBitmap(screenWidth, chartHeight, argb4444Config));
			Canvas canvas = new Canvas(softBitmap.get());

			int orientation = context.getResources().getConfiguration().orientation;
			// Landscape uses 5% side margins: width 1280 gives leftOffset 64, rightEdge 1216,
			// graphWidth 1152.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				leftOffset = screenWidth * 0.05f;
				rightEdge = screenWidth * 0.95f;
				graphWidth = rightEdge - leftOffset;
			} else {
				// Portrait leaves 1.25 icon widths on the left for the type icon and 0.7 balloon
				// widths on the right, so a balloon at the last hour still mostly fits.
				leftOffset = (int) ((float) typeIcons[0].getWidth() * 1.25);
				rightEdge = screenWidth - (int) ((float) balloonIcons[0].getWidth() * 0.7);

				graphWidth = rightEdge - leftOffset;
			}

			// Text baseline sits 5 dp above the bottom of the row, not counting the balloon strip.
			float textCenter = rowHeight - (metrics.density * 5);

			// typeIndex selects the icon from typeIcons (0 glucose, 1 meal, 2 insulin). Any other
			// mode returns null while drawFailed is still false.
			if (chartMode == ImageSettings.MODE_SMBG) {
				canvas.drawColor(context.getResources().getColor(ColorIds.chartBackground));
				typeIndex = 0;
			} else if (chartMode == ImageSettings.MODE_MEAL) {
				canvas.drawColor(context.getResources().getColor(ColorIds.chartBackground));
				typeIndex = 1;
			} else if (chartMode == ImageSettings.MODE_INSULIN) {
				// The insulin row's background colour comes from the InsulinRecord2 loaded by
				// insulinId.
				InsulinRecord2 insulinRecord = new InsulinRecord2();
				insulinRecord.setRecordId(insulinId);
				insulinRecord.loadById();
				canvas.drawColor(insulinRecord.getColor2());
				typeIndex = 2;
			} else {
				return null;
			}

			Point startPoint = new Point();
			Point stopPoint = new Point();
			// Draws 25 vertical lines, one per hour from 0 to 24: solid at multiples of 6 (major),
			// solid at other multiples of 3 (minor), dashed otherwise.
			for (int i = 0; i <= 24; i++) {
				float x = leftOffset + (graphWidth / 24f) * i;
				if (i % 6 == 0) {
					canvas.drawLine(x, 0, x, chartHeight, majorGridPaint);
				} else if (i % 3 == 0) {
					canvas.drawLine(x, 0, x, chartHeight, minorGridPaint);
				} else {
					startPoint.set((int) x, 0);
					stopPoint.set((int) x, chartHeight);
					dashedLineDrawer.drawDashedLine(canvas, dashedGridPaint, startPoint, stopPoint);
				}
			}
			// In portrait the icon x is leftOffset minus the same 1.25 icon widths, which puts it
			// near the left edge; it is centred vertically within rowHeight.
			canvas.drawBitmap(typeIcons[typeIndex], leftOffset
					- (int) ((float) typeIcons[typeIndex].getWidth() * 1.25), (rowHeight - iconSize) / 2, null);

			if (chartMode == ImageSettings.MODE_INSULIN) {
				// The insulin id is written just left of the graph start.
				canvas.drawText(String.valueOf(insulinId), leftOffset - (metrics.density * 8), rowHeight - 5,
						timeTextPaint);
			}

			float balloonOffset = balloonHeight + 0;

			if (chartMode == ImageSettings.MODE_SMBG) {
				MealRecord mealRecord = new MealRecord();
				mealRecord.setYear(year);
				mealRecord.setMonth(month);
				mealRecord.setDay(day);
				ArrayList<MealRecord> mealRecords = new ArrayList<MealRecord>();
				mealRecords.clear();
				mealRecord.loadDay(mealRecords);
				// For each meal two translucent right triangles mark the time after eating: a
				// magenta one with its vertical edge at the meal time, rowHeight/4 tall, tapering
				// to zero two hours later, and a cyan one starting one hour later, rowHeight/8
				// tall, tapering to the same point.
				for (int i = 0; i < mealRecords.size(); i++) {
					float mX1 = timeToX(mealRecords.get(i).getMeasHour(), mealRecords.get(i).getMeasMinute());
					float mX2 = timeToX(mealRecords.get(i).getMeasHour() + 1, mealRecords.get(i).getMeasMinute());
					float mX3 = timeToX(mealRecords.get(i).getMeasHour() + 2, mealRecords.get(i).getMeasMinute());
					drawTriangle(canvas, mX1, 0, mX1, rowHeight / 4f, mX3, 0, mealLinePaint);
					drawTriangle(canvas, mX2, 0, mX2, rowHeight / 8f, mX3, 0, insulinLinePaint);
				}

				SmbgRecord smbgRecord = new SmbgRecord();
				smbgRecord.setYear(year);
				smbgRecord.setMonth(month);
				smbgRecord.setDay(day);
				ArrayList<SmbgRecord> smbgRecords = new ArrayList<SmbgRecord>();
				smbgRecord.loadRecordsOfDay(smbgRecords);

				// items is rebuilt on every draw. indices is cleared only when its size differs
				// from the record count, and then refilled with 0..n-1 below; a previous 3 entries
				// against 4 records become 0,1,2,3.
				dateRecord.items.clear();
				if (dateRecord.indices.size() != smbgRecords.size()) {
					dateRecord.indices.clear();
				}

				for (int i = 0; i < smbgRecords.size(); i++) {
					float sX = timeToX(smbgRecords.get(i).getMeasHour(), smbgRecords.get(i).getMeasMinute());

					// getShokugo() equal to 1 selects the second balloon image (decoded from
					// balloonAfterMeal); every other value uses the first.
					balloonType = (smbgRecords.get(i).getShokugo() == 1) ? 1 : 0;

					ChartCell cr = new ChartCell();
					cr.left = sX - (0);
					// With the preference on, after-meal balloons and their text move down by
					// balloonHeight into the extra strip.
					if (pref.contains("PrefGluFukidashi") && pref.getBoolean("PrefGluFukidashi", true)
							&& smbgRecords.get(i).getShokugo() == 1) {
						cr.top = balloonOffset;
					} else {
						cr.top = 0;
					}
					// The rectangle matches the balloon bitmap's bounds; TouchListener compares
					// touch coordinates against it.
					cr.right = cr.left + balloonIcons[balloonType].getWidth();
					cr.bottom = cr.top + balloonIcons[balloonType].getHeight();
					cr.paint = bitmapPaint;

					// Centres the value horizontally inside the balloon: balloon width 60 and text
					// width 30 give textX = sX + 15.
					cr.textX = sX + ((float) balloonIcons[balloonType].getWidth() - glucoseTextPaint
							.measureText(smbgRecords.get(i).getGlucoseDisplayText())) / 2f - 0;
					if (pref.contains("PrefGluFukidashi") && pref.getBoolean("PrefGluFukidashi", true)
							&& smbgRecords.get(i).getShokugo() == 1) {
						cr.textY = textCenter + balloonHeight;
					} else {
						cr.textY = textCenter;
					}
					cr.value = smbgRecords.get(i).getGlucoseDisplay();
					cr.text = smbgRecords.get(i).getGlucoseDisplayText();
					cr.type = smbgRecords.get(i).getShokugo();

					dateRecord.items.add(cr);
					// Adds an entry only while indices is being rebuilt; when the count was
					// unchanged the old list is kept.
					if (dateRecord.indices.size() != smbgRecords.size()) {
						dateRecord.indices.add(Integer.valueOf(i));
					}

					canvas.drawBitmap(balloonIcons[balloonType], cr.left, cr.top, cr.paint);
					canvas.drawText(smbgRecords.get(i).getGlucoseDisplayText(), cr.textX, cr.textY,
							glucoseTextPaint);
				}
			} else if (chartMode == ImageSettings.MODE_MEAL) {
				MealRecord mealRecord = new MealRecord();
				mealRecord.setYear(year);
				mealRecord.setMonth(month);
				mealRecord.setDay(day);
				ArrayList<MealRecord> mealRecords = new ArrayList<MealRecord>();
				mealRecord.loadDay(mealRecords);

				dateRecord.items.clear();
				if (dateRecord.indices.size() != mealRecords.size()) {
					dateRecord.indices.clear();
				}

				for (int i = 0; i < mealRecords.size(); i++) {
					float mX = timeToX(mealRecords.get(i).getMeasHour(), mealRecords.get(i).getMeasMinute());

					ChartCell cr = new ChartCell();
					cr.left = mX - (0);
					cr.top = 0;
					cr.right = cr.left + balloonIcons[0].getWidth();
					cr.bottom = cr.top + balloonIcons[0].getHeight();
					cr.paint = bitmapPaint;

					// Carbohydrate text of five or more characters is measured and drawn with the
					// 12 dp insulinTextPaint instead of the 15 dp mealTextPaint so it fits the
					// balloon; the same test picks the paint at drawing time.
					if (String.valueOf(mealRecords.get(i).getCarboText()).length() >= 5) {
						cr.textX = mX + ((float) balloonIcons[0].getWidth() - insulinTextPaint
								.measureText(String.valueOf(mealRecords.get(i).getCarboText()))) / 2f - 0;
					} else {
						cr.textX = mX + ((float) balloonIcons[0].getWidth() - mealTextPaint
								.measureText(String.valueOf(mealRecords.get(i).getCarboText()))) / 2f - 0;
					}
					cr.textY = textCenter;
					cr.value = mealRecords.get(i).getCarbo();
					cr.text = String.valueOf(mealRecords.get(i).getCarboText());
					cr.type = 0;

					dateRecord.items.add(cr);
					if (dateRecord.indices.size() != mealRecords.size()) {
						dateRecord.indices.add(Integer.valueOf(i));
					}

					canvas.drawBitmap(balloonIcons[0], cr.left, cr.top, cr.paint);
					if (String.valueOf(mealRecords.get(i).getCarboText()).length() >= 5) {
						canvas.drawText(String.valueOf(mealRecords.get(i).getCarboText()), cr.textX,
								cr.textY, insulinTextPaint);
					} else {
						canvas.drawText(String.valueOf(mealRecords.get(i).getCarboText()), cr.textX,
								cr.textY, mealTextPaint);
					}
				}
			} else if (chartMode == ImageSettings.MODE_INSULIN) {
				InsulinRecord insulinRecord = new InsulinRecord();
				insulinRecord.setYear(year);
				insulinRecord.setMonth(month);
				insulinRecord.setDay(day);
				insulinRecord.setInsulinId(insulinId);
				ArrayList<InsulinRecord> insulinRecords = new ArrayList<InsulinRecord>();
				insulinRecord.loadSameDay(insulinRecords);

				dateRecord.items.clear();
				if (dateRecord.indices.size() != insulinRecords.size()) {
					dateRecord.indices.clear();
				}

				for (int i = 0; i < insulinRecords.size(); i++) {
					float iX = timeToX(insulinRecords.get(i).getMeasHour(), insulinRecords.get(i).getMeasMinute());

					ChartCell cr = new ChartCell();
					cr.left = iX - (0);
					cr.top = 0;
					cr.right = cr.left + balloonIcons[0].getWidth();
					cr.bottom = cr.top + balloonIcons[0].getHeight();
					cr.paint = bitmapPaint;

					// Same width rule as the meal row: five or more characters switch to the
					// smaller text paint.
					if (String.valueOf(insulinRecords.get(i).getInsulin()).length() >= 5) {
						cr.textX = iX + ((float) balloonIcons[0].getWidth() - insulinTextPaint
								.measureText(String.valueOf(insulinRecords.get(i).getInsulin()))) / 2f - 0;
					} else {
						cr.textX = iX + ((float) balloonIcons[0].getWidth() - mealTextPaint
								.measureText(String.valueOf(insulinRecords.get(i).getInsulin()))) / 2f - 0;
					}
					cr.textY = textCenter;
					cr.value = insulinRecords.get(i).getInsulin();
					cr.text = String.valueOf(insulinRecords.get(i).getInsulin());
					cr.type = 0;

					dateRecord.items.add(cr);
					if (dateRecord.indices.size() != insulinRecords.size()) {
						dateRecord.indices.add(Integer.valueOf(i));
					}

					canvas.drawBitmap(balloonIcons[0], cr.left, cr.top, cr.paint);
					if (String.valueOf(insulinRecords.get(i).getInsulin()).length() >= 5) {
						canvas.drawText(String.valueOf(insulinRecords.get(i).getInsulin()), cr.textX, cr.textY,
								insulinTextPaint);
					} else {
						canvas.drawText(String.valueOf(insulinRecords.get(i).getInsulin()), cr.textX, cr.textY,
								mealTextPaint);
					}
				}
			}

		} catch (OutOfMemoryError oomError) {
			// Out of memory leaves drawFailed false, so getView treats the null result as a memory
			// shortage.
			System.gc();
			softBitmap = null;
			AppState.showInfoDialog(context);
		} catch (Exception e) {
			// Other failures are logged and flagged so getView shows no dialog for them.
			Log.e("HistoryChartAdapter", "chart drawing failed", e);
			drawFailed = true;
			softBitmap = null;
		}
		// get() can also be null if the bitmap was already reclaimed.
		return softBitmap == null ? null : softBitmap.get();
	}

	/**
	 * Wraps the chart bitmap in a soft reference.
	 *
	 * @param year
	 * @param month
	 * @param day
	 * @param chartMode
	 * @param insulinId
	 * @param position
	 * @return
	 */
	private SoftReference<Bitmap> createChartReference(int year, int month, int day, int chartMode, int insulinId,
			int position) {
		SoftReference<Bitmap> softBitmap = null;

		// A reference is always returned, even around a null bitmap, so callers must check get()
		// rather than the reference.
		softBitmap = new SoftReference<Bitmap>(createChartBitmap(year, month, day, chartMode, insulinId, position));

		return softBitmap;
	}

	/** Initializes some resources. */
	private void initResources() {
		// The metrics are captured once; createChartBitmap reads widthPixels from this snapshot.
		display = windowManager.getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		scaledDensity = metrics.scaledDensity;

		minorGridPaint = new Paint();
		minorGridPaint.setColor(Color.BLACK);
		minorGridPaint.setStyle(Paint.Style.STROKE);
		minorGridPaint.setStrokeWidth(metrics.density * 1f);

		majorGridPaint = new Paint();
		majorGridPaint.setColor(Color.BLACK);
		majorGridPaint.setStyle(Paint.Style.STROKE);
		majorGridPaint.setStrokeWidth(metrics.density * 1f);

		dashedGridPaint = new Paint();
		dashedGridPaint.setColor(Color.BLACK);
		dashedGridPaint.setStyle(Paint.Style.STROKE);
		dashedGridPaint.setStrokeWidth(metrics.density * 1f);

		glucoseTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glucoseTextPaint.setColor(Color.BLACK);
		glucoseTextPaint.setTextSize(metrics.density * 17f);

		mealTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mealTextPaint.setColor(Color.BLACK);
		mealTextPaint.setTextSize(metrics.density * 15f);

		insulinTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		insulinTextPaint.setColor(Color.BLACK);
		insulinTextPaint.setTextSize(metrics.density * 12f);

		timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		timeTextPaint.setColor(Color.BLACK);
		timeTextPaint.setTextSize(metrics.density * 10);

		// Density-scaled sizes replace the field initializers.
		rowHeight = (int) (baseRowHeight * metrics.density);
		balloonHeight = (int) (baseBalloonHeight * metrics.density);
		iconSize = (int) (baseIconSize * metrics.density);

		// Dashed hour lines use 2 px on, 2 px off.
		float[] intervals = new float[2];
		intervals[0] = 2f;
		intervals[1] = 2f;
		dashedLineDrawer = new DashedLine(intervals);

		rawBalloonIcons = new Bitmap[2];
		rawBalloonIcons[0] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.balloon);
		rawBalloonIcons[1] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.balloonAfterMeal);

		// Scales each balloon uniformly so its height equals balloonHeight: a 100x80 image with
		// balloonHeight 52 gets factor 0.65 and becomes 65x52.
		balloonIcons = new Bitmap[2];
		for (int i = 0; i < 2; i++) {
			Matrix m = new Matrix();
			m.postScale((float) balloonHeight / rawBalloonIcons[i].getHeight(), (float) balloonHeight
					/ rawBalloonIcons[i].getHeight());
			balloonIcons[i] = Bitmap.createBitmap(rawBalloonIcons[i], 0, 0, rawBalloonIcons[i].getWidth(),
					rawBalloonIcons[i].getHeight(), m, true);
		}
		// The raw decoded images are recycled once the scaled copies exist; only balloonIcons is
		// used afterwards.
		for (int i = 0; i < 2; i++) {
			if (rawBalloonIcons[i] != null) {
				rawBalloonIcons[i].recycle();
				rawBalloonIcons[i] = null;
			}
		}
		rawBalloonIcons = null;

		rawTypeIcons = new Bitmap[3];
		rawTypeIcons[0] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconGlucose);
		rawTypeIcons[1] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconMeal);
		rawTypeIcons[2] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.iconInsulin);

		// Type icons are scaled the same way so their height equals iconSize.
		typeIcons = new Bitmap[3];
		for (int i = 0; i < 3; i++) {
			Matrix m = new Matrix();
			m.postScale((float) iconSize / rawTypeIcons[i].getHeight(), (float) iconSize
					/ rawTypeIcons[i].getHeight());
			typeIcons[i] = Bitmap.createBitmap(rawTypeIcons[i], 0, 0, rawTypeIcons[i].getWidth(),
					rawTypeIcons[i].getHeight(), m, true);
		}
		for (int i = 0; i < 3; i++) {
			if (rawTypeIcons[i] != null) {
				rawTypeIcons[i].recycle();
				rawTypeIcons[i] = null;
			}
		}
		rawTypeIcons = null;

		// Half-transparent fills for the meal triangles on glucose rows.
		mealLinePaint = new Paint();
		mealLinePaint.setColor(Color.MAGENTA);
		mealLinePaint.setAlpha(128);
		insulinLinePaint = new Paint();
		insulinLinePaint.setColor(Color.CYAN);
		insulinLinePaint.setAlpha(128);

		// Balloons are drawn with alpha 192 so the grid shows through.
		bitmapPaint = new Paint();
		bitmapPaint.setAlpha(192);

		iconWarningShown = false;
	}

	/**
	 * 3点を結ぶ三角形を描く。
	 */
	private void drawTriangle(Canvas canvas, float x1, float y1, float x2, float y2, float x3, float y3, Paint paint) {
		// The path returns to its first point, and a new Paint defaults to the FILL style, so the
		// triangle is drawn filled.
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);
		canvas.drawPath(path, paint);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DateRecord dateRecord = getItem(position);

		// A new row is inflated on every call; convertView is not reused, and the row-view fields
		// below refer to the most recently built row.
		convertView = inflater.inflate(LayoutIds.historyChartRow, null);

		rowLayout = (LinearLayout) convertView.findViewById(ViewIds.rowLayout);
		chartView = (ImageView) convertView.findViewById(ViewIds.chartImage);
		// The listener captures the position so it can look up the same DateRecord's hit
		// rectangles.
		chartView.setOnTouchListener(new TouchListener(chartView, position));

		balloonLayout = (LinearLayout) convertView.findViewById(ViewIds.balloonLayout);
		valueText = (TextView) convertView.findViewById(ViewIds.valueText);
		labelText = (TextView) convertView.findViewById(ViewIds.labelText);

		// Selected rows show a header with the date text and weekday name.
		if (dateRecord.isSelected()) {
			balloonLayout.setVisibility(View.VISIBLE);
			labelText.setText(dateRecord.getDateText());

			String valueString = AppState.getWeekdayName(dateRecord.getYear(), dateRecord.getMonth(), dateRecord
					.getDay());
			valueText.setText(valueString);

			int dayType = AppState.getWeekdayNumber(dateRecord.getYear(), dateRecord.getMonth(), dateRecord.getDay());

			// Sunday and Saturday get their own colours; all other days are white.
			switch (dayType) {
			case Calendar.SUNDAY:
				valueText.setTextColor(AppState.appContext.getResources().getColor(ColorIds.sundayText));
				break;
			case Calendar.SATURDAY:
				valueText.setTextColor(AppState.appContext.getResources().getColor(ColorIds.saturdayText));
				break;
			default:
				valueText.setTextColor(Color.WHITE);
			}

		} else {
			balloonLayout.setVisibility(View.GONE);
		}

		// A negative getRowType() marks a row with no chart: it shows a black background and no
		// bitmap.
		if (dateRecord.getRowType() < 0) {
			convertView.setBackgroundColor(Color.BLACK);
		} else {
			// The chart is rebuilt when there is no reference or its bitmap has been reclaimed.
			if (dateRecord.thumbnail == null || dateRecord.thumbnail.get() == null) {
				if (dateRecord.thumbnail != null && dateRecord.thumbnail.get() != null) {
					dateRecord.thumbnail.get().recycle();
					dateRecord.thumbnail = null;
					System.gc();
				}
				dateRecord.thumbnail = createChartReference(dateRecord.getYear(), dateRecord.getMonth(),
						dateRecord.getDay(), dateRecord.getRowType(), dateRecord.getInsulinId(), position);
				// A null result without drawFailed means memory ran short: memory is collected and
				// the info dialog is shown at most once.
				if ((dateRecord.thumbnail == null || dateRecord.thumbnail.get() == null) && !drawFailed) {
					System.gc();
					if (iconWarningShown == false) {
						AppState.showInfoDialog(context);
					}
					iconWarningShown = true;
				}
			}
			// Clears the previous image before setting the new one.
			chartView.setImageBitmap(null);
			chartView.setImageBitmap(dateRecord.thumbnail.get());
		}

		return convertView;
	}

	/**
	 * Opens the detail screen of the day when a chart item is touched.
	 */
	private class TouchListener implements View.OnTouchListener {
		private ImageView imageView;
		private int position;

		public TouchListener(ImageView imageView, int position) {
			this.position = position;
			this.imageView = imageView;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// ACTION_MASK strips the pointer index so multi-touch actions match the plain
			// constants.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				DateRecord dateRecord = HistoryChartAdapter.this.getItem(position);
				touchDownX = event.getX();
				// hit test only; a hit has no further effect here
				for (int i = dateRecord.indices.size() - 1; i >= 0; i--) {
					if (event.getX() >= dateRecord.items.get(dateRecord.indices.get(i)).left
							&& event.getX() <= dateRecord.items.get(dateRecord.indices.get(i)).right
							&& event.getY() >= dateRecord.items.get(dateRecord.indices.get(i)).top
							&& event.getY() <= dateRecord.items.get(dateRecord.indices.get(i)).bottom) {
						break;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				DateRecord tappedRecord = HistoryChartAdapter.this.getItem(position);
				// Scans from the last index down, so where balloons overlap, the one drawn last
				// (on top) wins.
				for (int i = tappedRecord.indices.size() - 1; i >= 0; i--) {
					if (event.getX() >= tappedRecord.items.get(tappedRecord.indices.get(i)).left
							&& event.getX() <= tappedRecord.items.get(tappedRecord.indices.get(i)).right
							&& event.getY() >= tappedRecord.items.get(tappedRecord.indices.get(i)).top
							&& event.getY() <= tappedRecord.items.get(tappedRecord.indices.get(i)).bottom) {
						// The row type chooses the detail screen; each Intent carries the row's
						// year, month and day.
						if (tappedRecord.getRowType() == ImageSettings.MODE_SMBG) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setClassName(AppConstants.packageName,
									"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluDisp2");
							// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not
							// an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("MeasYear", tappedRecord.getYear());
							intent.putExtra("MeasMonth", tappedRecord.getMonth());
							intent.putExtra("MeasDay", tappedRecord.getDay());
							context.startActivity(intent);
						}
						if (tappedRecord.getRowType() == ImageSettings.MODE_MEAL) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setClassName(AppConstants.packageName,
									"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealDisp2");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("MeasYear", tappedRecord.getYear());
							intent.putExtra("MeasMonth", tappedRecord.getMonth());
							intent.putExtra("MeasDay", tappedRecord.getDay());
							context.startActivity(intent);
						}
						if (tappedRecord.getRowType() == ImageSettings.MODE_INSULIN) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setClassName(AppConstants.packageName,
									"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinDisp");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("MeasYear", tappedRecord.getYear());
							intent.putExtra("MeasMonth", tappedRecord.getMonth());
							intent.putExtra("MeasDay", tappedRecord.getDay());
							context.startActivity(intent);
						}
						return true;
					}
				}
				break;
			}
			// Returning true for every event, including ACTION_DOWN, keeps the view receiving the
			// later events up to ACTION_UP.
			return true;
		}
	}

}
