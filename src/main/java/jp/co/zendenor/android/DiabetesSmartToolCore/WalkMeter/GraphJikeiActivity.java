/*
 * Shows daily step counts as a horizontally scrollable bar graph over a 90-day window, with a
 * separate fixed column for the step axis. The navigation buttons and date pickers move startDate
 * and endDate, then call loadData, which starts a GraphBitmapTask. That task allocates fresh
 * bitmaps on the UI thread, renders the grid, date labels, axis labels and bars in drawGraph on a
 * background thread, then invalidates the views and may scroll to one end. A load requested while
 * a render is running is kept in pendingDirection and replayed afterwards, so at most one render
 * runs at a time. The first render waits for window focus, because the bitmap height is taken from
 * the laid-out scroll view.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.ActivityExtDayRecord;
import app.db.IxdadexTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import app.ixdadex.DataSyncTask;
import app.sync.ActivityType;
import app.sync.EntryComparator;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class GraphJikeiActivity extends BaseActivity {

	/**
	 * Stroke for the plot frame; its width is also used to inset the grid lines so they do not
	 * overdraw the frame.
	 */
	private Paint borderPaint;
	private Paint gridPaint;

	/**
	 * Plot rectangle in graph-bitmap pixels, recomputed by drawGraph from the bitmap size and
	 * orientation before anything is drawn; valueToY and dateToX read these values.
	 */
	private float plotLeft;
	private float plotTop;
	private float plotRight;
	private float plotBottom;
	private float plotWidth;
	private float plotHeight;

	private Paint dateLabelPaint;
	private Paint axisLabelPaint;
	private Paint fillPaint;
	private Paint unitLabelPaint;

	private Paint barPaint;

	/**
	 * First day shown; together with endDate it bounds the database queries and the date labels.
	 */
	public Date startDate;

	public Date endDate;

	private DataSyncTask syncClient;

	/**
	 * Sets endDate to the picked day and startDate dayRange - 1 days earlier, so the window ends
	 * on the chosen date; the month arrives zero-based, as the Calendar and Date setters expect.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endDate = new Date();
			// The day is set to 1 before year and month so the Date setters cannot roll over: on
			// the 31st, setting the month to February would otherwise normalize into March.
			endDate.setDate(1);
			endDate.setYear(year - 1900);
			endDate.setMonth(monthOfYear);
			endDate.setDate(dayOfMonth);

			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);
			// With dayRange 90, picking 31 March gives a start of 1 January in a non-leap year.
			cal.add(Calendar.DAY_OF_MONTH, (dayRange - 1) * -1);
			startDate = cal.getTime();

			reload();
		}
	};

	/**
	 * Closes the activity when the back view is tapped; any exception is swallowed.
	 */
	public void BtnBack_Click(View v) {
		try {
			if (v == backButton) {
				finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shared click handler for the four navigation buttons; each branch rebuilds the dates through
	 * Calendar so month and year boundaries roll correctly, then loads with direction 0, so no
	 * fullScroll is requested afterwards.
	 */
	public void BtnDay_Click(View v) {
		try {
			Calendar cal = Calendar.getInstance();
			if (v == nextMonthButton) {
				cal.set(startDate.getYear() + 1900, startDate.getMonth(),
						startDate.getDate());
				// A month step moves startDate by one calendar month, with Calendar clamping the
				// day (31 January becomes 28 February in a non-leap year), and places endDate
				// dayRange - 1 days after the new start.
				cal.add(Calendar.MONTH, 1);
				startDate = new Date();
				startDate.setDate(1);
				startDate.setYear(cal.get(Calendar.YEAR) - 1900);
				startDate.setMonth(cal.get(Calendar.MONTH));
				startDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

				// cal still holds the new start here, so this yields the last day of the window.
				cal.add(Calendar.DAY_OF_MONTH, dayRange - 1);
				endDate = new Date();
				endDate.setDate(1);
				endDate.setYear(cal.get(Calendar.YEAR) - 1900);
				endDate.setMonth(cal.get(Calendar.MONTH));
				endDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
				loadData(0);
			}
			if (v == prevMonthButton) {
				cal.set(startDate.getYear() + 1900, startDate.getMonth(),
						startDate.getDate());
				cal.add(Calendar.MONTH, -1);
				startDate = new Date();
				startDate.setDate(1);
				startDate.setYear(cal.get(Calendar.YEAR) - 1900);
				startDate.setMonth(cal.get(Calendar.MONTH));
				startDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

				cal.add(Calendar.DAY_OF_MONTH, dayRange - 1);
				endDate = new Date();
				endDate.setDate(1);
				endDate.setYear(cal.get(Calendar.YEAR) - 1900);
				endDate.setMonth(cal.get(Calendar.MONTH));
				endDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
				loadData(0);
			}
			if (v == nextDayButton) {
				// A day step shifts both ends by one day independently, so the window length is
				// unchanged.
				cal.set(startDate.getYear() + 1900, startDate.getMonth(),
						startDate.getDate());
				cal.add(Calendar.DAY_OF_MONTH, 1);
				startDate = new Date();
				startDate.setDate(1);
				startDate.setYear(cal.get(Calendar.YEAR) - 1900);
				startDate.setMonth(cal.get(Calendar.MONTH));
				startDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

				cal.set(endDate.getYear() + 1900, endDate.getMonth(),
						endDate.getDate());
				cal.add(Calendar.DAY_OF_MONTH, 1);
				endDate = new Date();
				endDate.setDate(1);
				endDate.setYear(cal.get(Calendar.YEAR) - 1900);
				endDate.setMonth(cal.get(Calendar.MONTH));
				endDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

				loadData(0);
			}
			if (v == prevDayButton) {
				cal.set(startDate.getYear() + 1900, startDate.getMonth(),
						startDate.getDate());
				cal.add(Calendar.DAY_OF_MONTH, -1);
				startDate = new Date();
				startDate.setDate(1);
				startDate.setYear(cal.get(Calendar.YEAR) - 1900);
				startDate.setMonth(cal.get(Calendar.MONTH));
				startDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

				cal.set(endDate.getYear() + 1900, endDate.getMonth(),
						endDate.getDate());
				cal.add(Calendar.DAY_OF_MONTH, -1);
				endDate = new Date();
				endDate.setDate(1);
				endDate.setYear(cal.get(Calendar.YEAR) - 1900);
				endDate.setMonth(cal.get(Calendar.MONTH));
				endDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

				loadData(0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the custom date dialog preset to endDate; the callback's month is treated as
	 * one-based, hence month - 1, and the window is then re-anchored to end on the chosen day.
	 */
	public void showDatePicker() {
		DatePickerAlertDialog dlg = new DatePickerAlertDialog(this,
				new DatePickerAlertDialog.DateSelectCallback() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							int year, int month, int day) {
						endDate = new Date();
						endDate.setDate(1);
						endDate.setYear(year - 1900);
						endDate.setMonth(month - 1);
						endDate.setDate(day);

						Calendar cal = Calendar.getInstance();
						cal.set(year, month - 1, day);
						cal.add(Calendar.DAY_OF_MONTH, (dayRange - 1) * -1);
						startDate = cal.getTime();

						reload();
					}

					@Override
					public void onCancel() {
					}
				}, endDate.getYear() + 1900, endDate.getMonth(),
				endDate.getDate(), "");
		dlg.show();
	}

	public void btnPicDate_Click(View v) {
		showDatePicker();
	}

	private Button prevDayButton, todayButton, nextDayButton;
	private Button prevMonthButton, nextMonthButton;
	private TextView backButton;

	private ImageView graphImage;
	private ImageView axisImage;
	private HorizontalScrollView scrollView;
	private LinearLayout contentLayout;

	private Display display;
	private DisplayMetrics metrics;

	/**
	 * Default axis: 0 to 12000 steps in 2000-step units.
	 */
	private final int defaultAxisMax = 12000;
	private final int defaultAxisMin = 0;
	private final int defaultAxisUnit = 2000;
	private final int gridCount = 6;
	private int axisMin = 0;
	private int axisMax = 12000;
	private int axisUnit = 2000;
	/**
	 * Evaluated once at construction, giving 6; drawGraph scales axisMax and axisUnit by the same
	 * factor, so the count stays 6.
	 */
	private int axisCount = (axisMax - axisMin) / axisUnit;

	/**
	 * Width of one day column in pixels, set in drawGraph as plotWidth / dayCount and used as the
	 * bar width.
	 */
	private float xScale;
	private Bitmap iconBitmap;

	/**
	 * dayRange is the window length used by the pickers and buttons; dayCount is the number of
	 * columns drawn, computed once in CreateInit.
	 */
	private int dayRange, dayCount;

	private boolean dataLoaded;
	/**
	 * Set in CreateInit and cleared by the first onWindowFocusChanged, so the initial load happens
	 * once per activity instance.
	 */
	private boolean needsRefresh;

	private Paint totalLabelPaint;
	private float scaledDensity;

	/**
	 * Backing bitmaps for graphImage and axisImage, replaced on every load by allocateBitmaps and
	 * drawn into through graphCanvas and axisCanvas.
	 */
	private Bitmap graphBitmap;
	private Bitmap axisBitmap;
	private Canvas graphCanvas;
	private Canvas axisCanvas;

	private ProgressDialog progressDialog;
	private GraphBitmapTask bitmapTask;
	/**
	 * Direction of a load requested while a render was running; -1 means none is queued.
	 */
	private int pendingDirection = -1;

	/**
	 * 1 scrolls to the left end after rendering, 2 to the right end; any other value leaves the
	 * scroll position alone.
	 */
	private int scrollDirection;
	private Handler handler = new Handler();
	private int bitmapWidth, bitmapHeight;

	/**
	 * Renders the graph off the UI thread: onPreExecute shows a cancelable spinner and allocates
	 * the bitmaps, doInBackground fills them via drawGraph, and onPostExecute refreshes the views,
	 * scrolls and replays any queued load.
	 */
	public class GraphBitmapTask extends AsyncTask<Bitmap, Integer, Bitmap> {
		private Context context;

		public GraphBitmapTask(Context context) {
			this.context = context;
		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			return drawGraph();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			graphImage.invalidate();
			axisImage.invalidate();

			if (scrollDirection == 1) {
				// The scroll is posted to the view's queue rather than run inline, so it runs on a
				// later pass of the UI loop, after the invalidation.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_LEFT);
					}
				});
			}
			if (scrollDirection == 2) {
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_RIGHT);
					}
				});
			}
			progressDialog.dismiss();
			if (pendingDirection >= 0) {
				final int direction = pendingDirection;
				pendingDirection = -1;
				// Posted rather than called directly because AsyncTask marks the task FINISHED
				// only after onPostExecute returns; a direct call would still see it running and
				// queue the load again.
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadData(direction);
					}
				});
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getResources().getString(
					StringIds.loading));
			progressDialog.setCancelable(true);
			progressDialog.show();

			// The bitmaps are recreated here, on the UI thread, because allocateBitmaps also calls
			// setImageBitmap on the image views.
			allocateBitmaps();
		}

	}

	// maps a step count to a y coordinate inside the plot area
	private float valueToY(long value) {
		// Values at or below axisMin clamp to the bottom and values at or above axisMax clamp to
		// the top; otherwise the mapping is linear, e.g. with axisMax 12000 and plotHeight 600,
		// 3000 steps lands 150 px above plotBottom.
		float ret = 0;
		try {
			if (value <= axisMin)
				ret = plotBottom;
			else if (value >= axisMax)
				ret = plotTop;
			else
				ret = plotBottom
						- (value - axisMin) * plotHeight
						/ (axisMax - axisMin);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Draws the whole graph into graphCanvas and axisCanvas and returns graphBitmap, or null if
	 * any step throws; it relies on allocateBitmaps having run and on bitmapWidth, bitmapHeight,
	 * startDate, endDate and dayCount being set.
	 */
	private Bitmap drawGraph() {
		try {

			SharedPreferences mPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			Calendar cal = Calendar.getInstance();

			// Margins are fractions of the bitmap; in portrait a 600 px tall bitmap gives plotTop
			// 21 and plotBottom 546, leaving the bottom strip for the two rows of date labels.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				plotLeft = bitmapWidth * 0.004f;
				plotRight = bitmapWidth * 0.996f;
				plotTop = bitmapHeight * 0.035f;
				plotBottom = bitmapHeight * 0.91f;
			} else {
				plotLeft = bitmapWidth * 0.001f;
				plotRight = bitmapWidth * 0.999f;
				plotTop = bitmapHeight * 0.08f;
				plotBottom = bitmapHeight * 0.88f;
			}
			plotWidth = plotRight - plotLeft;
			plotHeight = plotBottom - plotTop;

			graphCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
			graphCanvas.drawRect(plotLeft, plotTop, plotRight, plotBottom,
					fillPaint);
			graphCanvas.drawRect(plotLeft, plotTop, plotRight, plotBottom,
					borderPaint);

			// One column per day; the loop draws only the interior day separators, since the frame
			// already covers both edges.
			xScale = plotWidth / dayCount;
			for (int i = 0; i <= dayCount; ++i) {
				float x = plotLeft + (plotWidth / dayCount) * i;
				if (i != 0 && i != dayCount)
					graphCanvas
							.drawLine(
									x,
									plotTop + borderPaint.getStrokeWidth(),
									x,
									plotBottom - borderPaint.getStrokeWidth(),
									gridPaint);
			}

			for (int i = 0; i < dayCount; ++i) {
				cal.setTime(startDate);
				cal.add(Calendar.DAY_OF_MONTH, i);
				Date date = cal.getTime();
				String date_text = AppState.formatMonthDay(date.getMonth() + 1,
						date.getDate());
				// Centres the label in its column: column start, plus half a column, minus half
				// the text width.
				float dx = plotLeft + (plotWidth / dayCount) * i
						+ (plotWidth / (dayCount * 2))
						- dateLabelPaint.measureText(date_text) / 2;
				// labels alternate between two rows so they do not overlap
				if (i % 2 == 0)
					graphCanvas.drawText(date_text, dx, plotBottom
							+ (int) (26 * scaledDensity), dateLabelPaint);
				else
					graphCanvas.drawText(date_text, dx, plotBottom
							+ (int) (13 * scaledDensity), dateLabelPaint);
			}

			axisCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));

			// minMax receives the range from the walk database; in the extended display mode it is
			// merged with the external range, with index 0 taking the larger value and index 1 the
			// smaller.
			int minMax[] = new int[2];
			int minMax2[] = new int[2];
			WalkDbManager walkDb = new WalkDbManager(this);
			// A PrefActivityDisp of 0 shows walk records only; any other value also merges in the
			// external day records.
			if (mPreferences.getInt("PrefActivityDisp", 0) == 0) {
				walkDb.getMaxMinValue(startDate, endDate, minMax);
			} else {
				walkDb.getMaxMinValue2(startDate, endDate, minMax);
				ActivityExtDayRecord actv_ext = new ActivityExtDayRecord();
				actv_ext.setDataKbn(-1);
				actv_ext.getStepRange(startDate, endDate, minMax2);

				if (minMax[0] < minMax2[0])
					minMax[0] = minMax2[0];
				if (minMax[1] > minMax2[1])
					minMax[1] = minMax2[1];
			}
			// the axis grows in multiples of 12000 steps
			if (minMax[0] <= 0) {
				// With no positive top value the default 0 to 12000 scale is kept; axisMax and
				// axisUnit are fields, so each load sets them again.
				axisMax = 12000;
				axisUnit = 2000;
			} else {
				// Example: a top value of 15000 gives ceil(15000 / 12000) = 2, so axisMax is 24000
				// and axisUnit is 4000, keeping six divisions.
				axisMax = (int) (12000 * Math.ceil((double) minMax[0] / 12000));
				axisUnit = (int) (2000 * Math.ceil((double) minMax[0] / 12000));
			}

			DashedLine dashedLine = new DashedLine(
					new float[] { 2, 2 });

			// Lines and labels run from the top (i = 0, value axisMax) down to the bottom (i =
			// axisCount, value axisMin); only the interior lines are dashed.
			for (int i = 0; i <= axisCount; ++i) {
				Point p1 = new Point();
				p1.set((int) (plotLeft + borderPaint.getStrokeWidth()),
						(int) (plotTop + (plotHeight / axisCount) * i));
				Point p2 = new Point();
				p2.set((int) (plotRight - borderPaint.getStrokeWidth()),
						(int) (plotTop + (plotHeight / axisCount) * i));

				if (i != 0 && i != axisCount)
					dashedLine.drawDashedLine(graphCanvas, gridPaint, p1, p2);

				// At the default scale the top label is omitted; the unit label is drawn just
				// below the top line at every scale.
				if (i != 0 || axisMax != 12000) {
					String label = String.valueOf(axisMin + (axisCount - i) * axisUnit);
					// Labels are right-aligned 5 px from the axis column's right edge and moved
					// down 5 scaled px to sit on their line.
					axisCanvas.drawText(label,
							axisImage.getWidth() - axisLabelPaint.measureText(label)
							- 5, p1.y + 5 * scaledDensity, axisLabelPaint);
				}

				if (i == 0) {
					String unit_label = "(" + getResources().getString(StringIds.stepUnit) + ")";
					axisCanvas.drawText(unit_label,
							axisImage.getWidth() - unitLabelPaint.measureText(unit_label)
							- 5, p1.y + axisLabelPaint.getTextSize() + axisLabelPaint.getTextSize() / 2, unitLabelPaint);
				}
			}

			WalkRecord walkRecord = new WalkRecord();
			ArrayList<WalkRecord> walkList = new ArrayList<WalkRecord>();
			// Dates are formatted as yyyyMMdd strings for the summary queries; record dates are
			// sliced by the same positions below to rebuild a slash date.
			String sdate = String.valueOf(startDate.getYear() + 1900)
					+ String.format("%1$02d", startDate.getMonth() + 1)
					+ String.format("%1$02d", startDate.getDate());
			String edate = String.valueOf(endDate.getYear() + 1900)
					+ String.format("%1$02d", endDate.getMonth() + 1)
					+ String.format("%1$02d", endDate.getDate());
			String prevDate = "";
			if (mPreferences.getInt("PrefActivityDisp", 0) == 0) {
				walkDb.getWalkSummaries(sdate, edate, walkList);
			} else {
				walkDb.getWalkSummaries2(sdate, edate, walkList);
				ActivityExtDayRecord actv_ext = new ActivityExtDayRecord();
				ArrayList<ActivityExtDayRecord> step = new ArrayList<ActivityExtDayRecord>();
				actv_ext.loadByDateSpan(sdate, edate, step);
				// External day records with a non-negative second step value become WalkRecords of
				// type EXTERNAL; the merged list is then sorted with EntryComparator.
				for (int i = 0; i < step.size(); i++) {
					if (step.get(i).getStep2() >= 0) {
						WalkRecord newRecord = new WalkRecord();
						newRecord.setDate(step.get(i).getDate());
						newRecord.setSteps(step.get(i).getStep2());
						newRecord.setType(ActivityType.EXTERNAL);
						walkList.add(newRecord);
					}
				}
				EntryComparator comparator = new EntryComparator(false, false);
				Collections.sort(walkList, comparator);
			}
			// prevDate is updated for every record, so when a day's first record has zero steps,
			// no later record of that day is drawn either.
			for (int i = 0; i < walkList.size(); ++i) {
				// only the first record of each day is drawn
				if (walkList.get(i).getSteps() > 0
						&& !prevDate.equals(walkList.get(i).getDate())) {
					// The bar's left edge is the start of that day's column; hours and minutes are
					// passed as zero.
					float dx = dateToX(startDate, AppState.parseSlashDate(walkList.get(i)
							.getDate().substring(0, 4)
							+ "/"
							+ walkList.get(i).getDate().substring(4, 6)
							+ "/"
							+ walkList.get(i).getDate().substring(6, 8)), 0, 0);
					float dy = valueToY(walkList.get(i).getSteps());

					LinearGradient shader;
					// The colour depends on the type: blue for PRIMARY, green for SECONDARY and
					// pink for any other type, including EXTERNAL; both gradient stops are equal,
					// so each bar is a solid fill.
					if (walkList.get(i).getType() == ActivityType.PRIMARY) {
						shader = new LinearGradient(dx + (0.75f * metrics.density), dy,
								dx + (int) xScale - (0.75f * metrics.density), dy,
								Color.rgb(58, 180, 244),
								Color.rgb(58, 180, 244),
								Shader.TileMode.CLAMP);
					} else if (walkList.get(i).getType() == ActivityType.SECONDARY) {
						shader = new LinearGradient(dx + (0.75f * getMetrics().density), dy,
								dx + (int) xScale - (0.75f * getMetrics().density), dy,
								Color.rgb(51, 204, 102),
								Color.rgb(51, 204, 102),
								Shader.TileMode.CLAMP);
					} else {
						shader = new LinearGradient(dx + (0.75f * getMetrics().density), dy,
								dx + (int) xScale - (0.75f * getMetrics().density), dy,
								Color.rgb(255, 128, 255),
								Color.rgb(255, 128, 255),
								Shader.TileMode.CLAMP);
					}
					barPaint.setShader(shader);

					// Bars are inset 0.75 dp on each side and end 0.75 dp above plotBottom, which
					// keeps neighbouring bars and the frame visible.
					graphCanvas.drawRect(dx + (0.75f * metrics.density), dy, dx
							+ (int) xScale - (0.75f * metrics.density),
							(int) plotBottom - (0.75f * metrics.density),
							barPaint);
				}
				prevDate = walkList.get(i).getDate();
			}

		} catch (Exception e) {
			// On failure null is returned, while graphImage still holds the bitmap that
			// allocateBitmaps set, with whatever was drawn before the throw.
			graphBitmap = null;
		}
		return graphBitmap;
	}

	private final int mode_none = 0;
	private final int mode_single = 1;
	private final int mode_multi = 2;

	private Matrix matrix = new Matrix();
	private Matrix tempMatrix = new Matrix();

	/**
	 * Recycles any previous bitmaps, creates new RGB_565 ones sized from bitmapWidth, bitmapHeight
	 * and the axis view's width, clears them to the background colour and installs them in the
	 * image views; returns false if creation fails, for example on a zero size.
	 */
	private boolean allocateBitmaps() {

		try {
			if (graphBitmap != null) {
				graphBitmap.recycle();
				graphBitmap = null;
			}
			graphBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.RGB_565);
			graphCanvas = new Canvas(graphBitmap);
			graphCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
			graphImage.setImageBitmap(graphBitmap);

			if (axisBitmap != null) {
				axisBitmap.recycle();
				axisBitmap = null;
			}
			axisBitmap = Bitmap.createBitmap(axisImage.getWidth(), bitmapHeight,
					Bitmap.Config.RGB_565);
			axisCanvas = new Canvas(axisBitmap);
			axisCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
			axisImage.setImageBitmap(axisBitmap);
		} catch (Exception e) {
			e.getMessage();
			return false;
		}

		return true;
	}

	private void CreateInit() {

		// The sync runs as an AsyncTask, so starting it first does not delay the rest of setup.
		startIxdadexSync();

		display = getWindowManager().getDefaultDisplay();
		metrics = new DisplayMetrics();

		display.getMetrics(metrics);
		scaledDensity = metrics.scaledDensity;

		backButton = (TextView) findViewById(ViewIds.btnBack);

		prevMonthButton = (Button) findViewById(ViewIds.btnPrevMonth);
		prevDayButton = (Button) findViewById(ViewIds.btnPrevDay);
		todayButton = (Button) findViewById(ViewIds.btnToday);
		nextDayButton = (Button) findViewById(ViewIds.btnNextDay);
		nextMonthButton = (Button) findViewById(ViewIds.btnNextMonth);

		graphImage = (ImageView) findViewById(ViewIds.imgGraph);
		axisImage = (ImageView) findViewById(ViewIds.imgGraphAxis);
		scrollView = (HorizontalScrollView) findViewById(ViewIds.scrollGraph);
		contentLayout = (LinearLayout) findViewById(ViewIds.layoutGraph);

		borderPaint = new Paint();
		borderPaint.setColor(getResources().getColor(ColorIds.graphFrame));
		borderPaint.setStyle(Paint.Style.STROKE);
		// Stroke widths are rounded up to whole pixels, so the frame is at least 1 px wide at any
		// density.
		borderPaint.setStrokeWidth((int) Math.ceil(metrics.density * 1f));

		gridPaint = new Paint();
		gridPaint.setColor(getResources().getColor(ColorIds.graphGrid));
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth((int) Math.ceil(metrics.density * 0.5f));

		axisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisLabelPaint.setColor(Color.BLACK);
		axisLabelPaint.setTextSize(13 * metrics.density);

		dateLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dateLabelPaint.setColor(Color.BLACK);
		dateLabelPaint.setTextSize(10 * metrics.density);

		fillPaint = new Paint();
		fillPaint.setColor(getResources().getColor(ColorIds.graphArea));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(1f);

		unitLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unitLabelPaint.setColor(Color.BLACK);
		unitLabelPaint.setTextSize(10 * metrics.density);

		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setARGB(125, 0, 0, 0);

		// Window length in days; the initial window ends today and starts 89 days earlier.
		dayRange = 90;

		Calendar cal = Calendar.getInstance();
		if (endDate == null)
			endDate = new Date();
		cal.add(Calendar.DAY_OF_MONTH, (dayRange - 1) * -1);
		startDate = cal.getTime();
		// dayCount is fixed here and is not recomputed by the navigation handlers, which keep the
		// window at dayRange days.
		dayCount = AppState.daysBetweenDates(endDate, startDate) + 1;
		dataLoaded = false;
		needsRefresh = true;

		totalLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		totalLabelPaint.setColor(Color.BLACK);
		totalLabelPaint.setTextSize(12 * metrics.density);

		iconBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.graphIcon);

		// the axis column is as wide as its widest label
		int numberWidth = (int) axisLabelPaint.measureText("99999");
		int unitWidth = (int) axisLabelPaint.measureText("(" + getResources().getString(StringIds.stepUnitLabel) + ")");
		float axisWidth;
		if (numberWidth > unitWidth) {
			axisWidth = axisLabelPaint.measureText("99999");
		} else {
			axisWidth = unitLabelPaint.measureText("(" + getResources().getString(StringIds.stepUnitLabel) + ")");
		}

		// The axis column is the widest label plus 10 scaled px of padding.
		axisImage.setLayoutParams(new LinearLayout.LayoutParams((int) (axisWidth + 10 * scaledDensity), LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void reload() {
		// Direction 2 scrolls to the right end, where the newest day is drawn, once rendering is
		// done.
		loadData(2);
	}

	/**
	 * While a render is still running the request is only remembered, a later request replacing an
	 * earlier one; otherwise the bitmap is five screen widths wide and as tall as the scroll view,
	 * which is why the first load must come after layout.
	 */
	private void loadData(int direction) {
		try {
			if (bitmapTask != null
					&& bitmapTask.getStatus() != AsyncTask.Status.FINISHED) {
				pendingDirection = direction;
				return;
			}
			scrollDirection = direction;
			bitmapWidth = (metrics.widthPixels * 5);
			bitmapHeight = scrollView.getHeight();
			bitmapTask = new GraphBitmapTask(this);
			bitmapTask.execute();
		} catch (Exception e) {
		}
	}

	private void startIxdadexSync() {
		try {
			Log.i("GraphJikeiActivity", "StartIXDADEXSync-----------------");

			// Starts a DataSyncTask for category 2 only when IxdadexTable returns a record for
			// that category; otherwise it only logs.
			if (IxdadexTable.loadCollaboByCategory(2) != null) {
				syncClient = new DataSyncTask(this, 2);
				syncClient.execute();
			} else {
				Log.i("GraphJikeiActivity", "[ERR]連携するデバイスがない");
			}

		} catch (Exception e) {
			e.getMessage();
		}

	}

	// x coordinate of a day (plus hours and minutes) inside the plot area
	private float dateToX(Date sdate, Date dd, int hh, int mm) {
		// Whole days since sdate times the column width, plus hour and minute fractions; e.g.
		// plotWidth 9000 and dayCount 90 give 100 px per day, so day 3 at 12:00 maps to plotLeft +
		// 350.
		float ret = 0;
		try {
			int dx = AppState.daysBetweenDates(dd, sdate);
			float dt = dx * (plotWidth / dayCount) + hh
					* ((plotWidth / dayCount) / 24) + mm
					* ((plotWidth / dayCount) / 1440) + plotLeft;
			ret = dt;
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first, since CreateInit looks up the views.
		setContentView(LayoutIds.graphJikei);
		CreateInit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmaps are recycled explicitly to release their pixel memory as soon as the
		// activity is destroyed.
		if (graphBitmap != null) {
			graphBitmap.recycle();
			graphBitmap = null;
		}
		if (axisBitmap != null) {
			axisBitmap.recycle();
			axisBitmap = null;
		}
		System.gc();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Loads only the first time focus arrives, when the scroll view already has its laid-out
		// height.
		if (needsRefresh) {
			needsRefresh = false;
			reload();
		}
	}
}
