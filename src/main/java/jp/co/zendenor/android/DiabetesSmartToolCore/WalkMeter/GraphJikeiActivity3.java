/*
 * Draws a daily step-count bar chart for a date range on top of the date-range graph code
 * inherited from DateRangeGraphActivity. CreateInit sets up the paints, the width of the label
 * column, the orientation saved in preferences and a layout listener that keeps graphHeight
 * current. redraw2 then does one of two things: it starts a RedrawTask, whose background drawGraph
 * renders the full bitmap, or it repaints the scale and copies graphBitmap, offset by
 * viewPosition, onto the surface. drawGraph runs computeBounds, drawScale and computeYRange before
 * it plots, so the grid, labels and bars use the axis range just computed. drawGraph and
 * computeYRange both read the PrefActivityDisp preference, so the axis is scaled to the same
 * records that are plotted.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.ActivityExtDayRecord;
import app.db.IxdadexTable;
import app.ixdadex.DataSyncTask;
import app.sync.ActivityType;
import app.sync.EntryComparator;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateRangeGraphActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.NoteBookConfig;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.NoteTabController;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class GraphJikeiActivity3 extends DateRangeGraphActivity implements DateRangeGraphActivity.RedrawListener, NoteBookConfig {

	/**
	 * The defaults give 12000 / 2000 = 6 divisions, which equals defaultDivisions, so each
	 * horizontal grid line falls on a whole step label; computeYRange keeps this ratio when it
	 * scales both values.
	 */
	private final int defaultMaxValue = 12000;
	private final int largeStep = 3000;
	private final int defaultMinValue = 0;
	private final int defaultStep = 2000;
	private final int smallStep = 500;
	private final int defaultDivisions = 6;
	/**
	 * Current Y-axis state, read by valueToY and drawGraph. In this class only computeYRange
	 * changes maxValue and stepValue; minValue and divisions keep their defaults.
	 */
	private int maxValue = defaultMaxValue;
	private int minValue = defaultMinValue;
	private int stepValue = defaultStep;
	private int divisions = defaultDivisions;

	/**
	 * Looked up in CreateInit. Its icon follows the requested orientation, and RedrawTask makes it
	 * unclickable while a redraw runs.
	 */
	private Button rotationButton;

	// Layout listener registered on graphView by CreateInit.
	private ViewTreeObserver.OnGlobalLayoutListener graphLayoutListener;

	// Paint used for drawing text.
	private Paint labelPaint;

	// Smaller text paint used for drawing text.
	private Paint smallTextPaint;

	// Paint used for drawing gradient rectangles.
	private Paint gradientPaint;

	// Data sync object
	private DataSyncTask ixdadexSync;

	// コンストラクタ
	public GraphJikeiActivity3() {
	}

	/**
	 * Maps a date and a time of day to an X coordinate. Each of the rangeMonthCount cells spans
	 * plotWidth / rangeMonthCount pixels, so the day count from AppState.daysBetweenDates moves
	 * whole cells and hour and minute move fractions of one. Example: plotLeft 40, plotWidth 600
	 * and rangeMonthCount 30 give 20 px per day, so day 3 at hour 12 lands at 40 + 60 + 10 = 110.
	 * Any exception yields 0.
	 */
	private float dateToX(Date rangeStart, Date targetDate, int hour, int minute) {

		float result = 0;
		try {
			int days = AppState.daysBetweenDates(targetDate, rangeStart);

			result = plotLeft + plotWidth / rangeMonthCount * days
					+ plotWidth / (rangeMonthCount * 24f) * hour
					+ plotWidth / (rangeMonthCount * 1440f) * minute;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Maps a step count to a Y coordinate, clamped to the plot: values at or below minValue sit on
	 * plotBottom and values at or above maxValue sit on plotTop. Example: plotBottom 320,
	 * plotHeight 300 and a range of 0 to 12000 put 6000 steps at 320 − 6000 × 300 / 12000 = 170.
	 */
	private float valueToY(long steps) {

		float result = 0;
		try {
			if (steps <= minValue) {
				result = plotBottom;
			} else if (steps >= maxValue) {
				result = plotTop;
			} else {
				result = plotBottom - (steps - minValue) * plotHeight / (maxValue - minValue);
			}
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Renders the whole chart into graphCanvas and the Y labels into labelCanvas, and returns
	 * false if any step throws. computeBounds must come before drawScale, which clears graphCanvas
	 * and draws the frame. computeYRange must come before the grid and the bars so they use the
	 * new maxValue and stepValue.
	 */
	private boolean drawGraph(boolean first) {

		boolean res = true;

		try {
			// short pause before drawing
			try {
				// drawGraph is only called from RedrawTask.doInBackground, so this pause runs off
				// the UI thread.
				Thread.sleep(200);
			} catch (InterruptedException e) {}

			// Update graph bounds
			computeBounds();

			// Draw scale
			drawScale();

			// Clear canvas 
			labelCanvas.drawColor(getResources().getColor(ColorIds.graph_background));

			// Determine Y axis range
			computeYRange();

			DashedLine dl = new DashedLine(new float[] { 2, 2 });
			// Row i = 0 is plotTop and row i = divisions is plotBottom. Only the inner rows get
			// dashed lines, because the frame drawn by drawScale already marks the outer edges.
			for( int i=0; i<=divisions; i++ ) {
				Point p1 = new Point();
				p1.set((int)(plotLeft + gridPaint.getStrokeWidth()), (int)(plotTop + (plotHeight / divisions) * i));
				Point p2 = new Point();
				p2.set((int)(plotRight - gridPaint.getStrokeWidth()), (int)(plotTop + (plotHeight / divisions) * i));
				if (!(i == 0 || i == divisions)) {
					dl.drawDashedLine(graphCanvas, minorGridPaint, p1, p2);
				}

				// Row i is labelled (divisions − i) × stepValue + minValue, so with maxValue 24000
				// and stepValue 4000, i = 0 shows 24000 and i = 6 shows 0. At the default scale
				// the top value is skipped, and the unit label for i = 0 is drawn one and a half
				// label heights below the top line.
				if (!(i == 0 && maxValue == defaultMaxValue)) {
					String val = String.valueOf((divisions - i) * stepValue + minValue);
					labelCanvas.drawText(val,
							graphImageView.getWidth() - labelPaint.measureText(val) - 5 * getMetrics().density,
							p1.y + 5 * getMetrics().density,
							labelPaint);
				}
				if (i == 0) {
					String ast = "(" + getResources().getString(StringIds.y_axis_unit) + ")";
					labelCanvas.drawText(ast,
							graphImageView.getWidth() - smallTextPaint.measureText(ast) - 5 * getMetrics().density,
							p1.y + labelPaint.getTextSize() + labelPaint.getTextSize() / 2,
							smallTextPaint);
				}
			}

			ArrayList<WalkRecord> walkEntries = new ArrayList<WalkRecord>();
			WalkDbManager walkLoader = new WalkDbManager(this);

			// Get time range string
			String timeStart = String.valueOf(rangeStart.getYear() + 1900) + String.format("%1$02d",(rangeStart.getMonth() + 1)) + String.format("%1$02d",rangeStart.getDate());
			String timeEnd = String.valueOf(rangeEnd.getYear() + 1900) + String.format("%1$02d", (rangeEnd.getMonth() + 1)) + String.format("%1$02d", rangeEnd.getDate());

			String pDate = "";
	    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	// A value of 0 plots only the walk summaries. Any other value merges the walk-2
	    	// summaries with the per-day activity steps, matching what computeYRange does for the
	    	// axis.
	    	if (prefs.getInt("PrefActivityDisp", 0) == 0) {

				// Get "Walking" entries using the starting and ending timestamps.
				walkLoader.getWalkSummaries(timeStart, timeEnd, walkEntries);
	    	} else {

				// Get "Walking2" entries using the starting and ending timestamps.
				walkLoader.getWalkSummaries2(timeStart, timeEnd, walkEntries);

				// add ActivityStep log
				ActivityExtDayRecord actRece = new ActivityExtDayRecord(); 
				ArrayList<ActivityExtDayRecord> actEntryLists = new ArrayList<ActivityExtDayRecord>();
				actRece.loadByDateSpan(timeStart, timeEnd, actEntryLists);

				for(int cnt = 0; cnt < actEntryLists.size(); cnt++ ) {
					// if steps are 0 or more, add it as an activity step entry
					if (actEntryLists.get(cnt).getStep2() >= 0) {
						WalkRecord walkProgress = new WalkRecord();
						walkProgress.setDate(actEntryLists.get(cnt).getDate());
						walkProgress.setSteps(actEntryLists.get(cnt).getStep2());
						walkProgress.setType(ActivityType.ACTIVITY_STEP);

						walkEntries.add(walkProgress);
					}
				}

				// The merged list is sorted with EntryComparator before plotting, because the
				// pDate check below only compares each entry with the one just before it.
				Collections.sort(walkEntries, new EntryComparator(false , false));
	    	}

			for(int cnt = 0; cnt < walkEntries.size(); cnt++ ) {

				// Draws at most one bar per run of equal dates. pDate is updated on every entry,
				// so an entry is skipped when the previous one had the same date, even if that
				// previous entry had zero steps and drew nothing. Entries with zero steps never
				// draw.
				if(walkEntries.get(cnt).getSteps() > 0 && !pDate.equals(walkEntries.get(cnt).getDate())) {
					// getDate is cut into year, month and day at offsets 0–4, 4–6 and 6–8, so it
					// must hold at least eight characters. Hour and minute 0 put the bar at the
					// left edge of its cell.
					float x = dateToX(rangeStart, AppState.parseSlashDate(walkEntries.get(cnt).getDate().substring(0, 4) + "/" + walkEntries.get(cnt).getDate().substring(4, 6) + "/" + walkEntries.get(cnt).getDate().substring(6, 8)), 0, 0);

					float y = valueToY(walkEntries.get(cnt).getSteps());

					// Both gradient stops use the same colour, so each bar is a solid fill: pink
					// by default, blue for WALK and green for WALK2.
					LinearGradient ll = new LinearGradient(x + 1 * getMetrics().density, y,
							(int)cellWidth + x - 1 * getMetrics().density, y,
							Color.rgb(255, 128, 255), Color.rgb(255, 128, 255), Shader.TileMode.CLAMP);

					if (walkEntries.get(cnt).getType() == ActivityType.WALK) {
						// Set rect gradient
						ll = new LinearGradient(x + 1 * getMetrics().density, y,
								(int)cellWidth + x - 1 * getMetrics().density, y,
								Color.rgb(58, 180, 244), Color.rgb(58, 180, 244), Shader.TileMode.CLAMP);
					} else if (walkEntries.get(cnt).getType() == ActivityType.WALK2) {
						// Set rect gradient
						ll = new LinearGradient(x + 1 * getMetrics().density, y,
								(int)cellWidth + x - 1 * getMetrics().density, y,
								Color.rgb(51, 204, 102), Color.rgb(51, 204, 102), Shader.TileMode.CLAMP);
					}

					gradientPaint.setShader(ll);

					// The bar is inset 1 dp from both cell edges and from plotBottom.
					graphCanvas.drawRect(x + 1 * getMetrics().density, y,
							x + (int)cellWidth - 1 * getMetrics().density, (int) plotBottom - 1 * getMetrics().density,
							gradientPaint);
				}

				pDate = walkEntries.get(cnt).getDate();
			}

		} catch (Exception e) {
			res = false;
		}

		return res;
	}

	/**
	 * Clears graphCanvas, then draws the plot frame, the vertical day lines and the date labels
	 * under the plot, using the plot fields that computeBounds sets. Errors, including running out
	 * of memory, are shown as a toast and are not passed on.
	 */
	private void drawScale() {

		try
		{
			Calendar calendar = Calendar.getInstance();

			// Clear canvas
			graphCanvas.drawColor(getResources().getColor(ColorIds.graph_background));

			// Draw the frame
			graphCanvas.drawRect(plotLeft, plotTop, plotRight, plotBottom,
					gridPaint);

			for (int i = 0; i <= rangeMonthCount; i++) {

				// Vertical lines
				float vx = plotLeft + cellWidth * i;

				// Narrow cells: boundary lines with the axis paint, plus a minor line in the middle of each cell
				if (isCellNarrow()) {
					// For narrow cells i runs up to rangeMonthCount, so the last cell also gets
					// its midline, while the right edge itself is left to the frame.
					if (i != 0) {
						if (i != rangeMonthCount) {
							graphCanvas.drawLine(vx, plotTop, vx, plotBottom, axisPaint);
						}
						graphCanvas.drawLine(vx - cellWidth / 2, plotTop, vx - cellWidth / 2, plotBottom, minorGridPaint);
					}
				} else {
					// Other cell widths get only the inner boundary lines; the outer boundaries
					// are part of the frame.
					if (i != 0 && i != rangeMonthCount) {
						graphCanvas.drawLine(vx, plotTop, vx, plotBottom, minorGridPaint);
					}
				}
			}

			// Draw scale text
			int heightRow = 0;	// 0 = height normal, 1 = height larger
			Date targetDate;
			String xVal;
			float xCoord;
			for( int k=0; k<rangeMonthCount; k++ ) {

				// Set target date
				calendar.setTime(rangeStart);
				calendar.add(Calendar.DATE, k);
				targetDate = calendar.getTime();

				xVal = AppState.formatMonthDay(targetDate.getMonth() + 1, targetDate.getDate());
				// Centres the label in cell k: the cell start, plus half of plotWidth /
				// rangeMonthCount, minus half the text width.
				xCoord = plotLeft + cellWidth * k + plotWidth / (rangeMonthCount * 2) - textPaintSmall.measureText(xVal) / 2;

				// Label every other day only, alternating between two rows
				if (isCellWide()) {
					// heightRow flips on each label drawn, not on each k, so k = 1 takes the row
					// 12 dp below the plot, k = 3 the row 24 dp below, and so on. A label in the
					// last cell is moved 10 dp to the left.
					if (k % 2 == 1) {
						float yCoord;
						if (heightRow == 0) {
							heightRow = 1;
							yCoord = plotBottom + (int)(12 * getMetrics().density);
						} else {
							heightRow = 0;
							yCoord = plotBottom + (int)(24 * getMetrics().density);
						}
						if (k + 1 == rangeMonthCount) {
							xCoord = xCoord - 10 * getMetrics().density;
						}
						graphCanvas.drawText(xVal, xCoord, yCoord, textPaintSmall);
					}
				} else {

					float yCoord;
					// Every day is labelled here. Even k take the lower row, 24 dp below the plot,
					// and odd k the row 12 dp below, so neighbouring labels are on different
					// lines.
					if (k % 2 == 0) {
						yCoord = plotBottom + (int)(24 * getMetrics().density);
					} else {
						yCoord = plotBottom + (int)(12 * getMetrics().density);
					}

					graphCanvas.drawText(xVal, xCoord, yCoord, textPaintSmall);
				}
			}
		} catch (OutOfMemoryError e ) {
			Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
		} catch (Exception eg) {
			Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
		}
	}

	// Redraw scale
	private void refreshScale() {
		// Recomputes the plot rectangle before drawScale, so a changed graphWidth or graphHeight
		// is picked up when only the scale is repainted.
		try {

			// Update graph bounds
			computeBounds();

			// Draw scale
			drawScale();
		} catch (OutOfMemoryError e ) {
			Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
		} catch (Exception eg) {
			Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Derives the plot rectangle from the view size and the dp margins, using marginLeft on both
	 * sides. Example: density 2, marginLeft 20 and graphWidth 800 give plotLeft 40, plotRight 760
	 * and plotWidth 720. graphHeight is kept current by the layout listener set in CreateInit.
	 */
	private void computeBounds() {
		try {

			plotLeft = marginLeft * getMetrics().density;
			plotRight = graphWidth - marginLeft * getMetrics().density;
			plotTop = marginTop * getMetrics().density;
			plotBottom = graphHeight - marginBottom * getMetrics().density;
			plotWidth = plotRight - plotLeft;
			plotHeight = plotBottom - plotTop;
		} catch (Exception e) {

		}

	}

	/**
	 * Starts a DataSyncTask for category 2 only when IxdadexTable has a collaboration record for
	 * that category. Only the first CreateInit starts it; a rotation does not start another.
	 */
	private void startIxdadexSync() {

		try {

	    	Log.i("GraphJikeiActivity2", "StartIXDADEXSync-----------------");

	  		if (IxdadexTable.loadCollaboByCategory(2) != null) {
	  			ixdadexSync = new DataSyncTask(this, 2);
		    	ixdadexSync.execute();
	  		} else {
		    	Log.i("GraphJikeiActivity2", "[ERR]連携するデバイスがない");
	  		}
		} catch (Exception e) {
			e.getMessage();
		}

		return;
	}

	/**
	 * Scales the Y axis to the largest step count in the range, read from the same source that
	 * drawGraph plots; index 0 of each array is the maximum. A maximum of 0 or less keeps the
	 * default 0–12000 axis. Otherwise the top is rounded up to a multiple of 12000 and the step is
	 * one sixth of it, so 6 divisions still fit. Example: a maximum of 15000 gives ceil(1.25) = 2,
	 * so maxValue is 24000 and stepValue is 4000.
	 */
	private void computeYRange() {

		WalkDbManager walkLoader = new WalkDbManager(this);

		int[] minMax = new int[2];
		int[] minMax2 = new int[2];

    	if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 0) {

    		// Calc max
    		walkLoader.getMaxMinValue(rangeStart, rangeEnd, minMax);

    	} else {

    		// Calc max
    		walkLoader.getMaxMinValue2(rangeStart, rangeEnd, minMax);

    		// Get activity step min max
    		ActivityExtDayRecord actRece = new ActivityExtDayRecord();
    		actRece.setDataKbn(-1);
			actRece.getStepRange(rangeStart, rangeEnd, minMax2);

			if (minMax[0] < minMax2[0]) {

				// Overwrite with bigger number
				minMax[0] = minMax2[0];
			}
			if (minMax[1] > minMax2[1]) {

				// Overwrite with smaller number
				minMax[1] = minMax2[1];
			}
    	}

		// Make calculations based on min-max.
		if (minMax[0] <= 0) {
			maxValue = defaultMaxValue;
			stepValue = defaultStep;

		} else {
			maxValue = (int) (Math.ceil(minMax[0] / 12000.0) * 12000.0);
			stepValue = (int) (Math.ceil(minMax[0] / 12000.0) * 2000.0);
		}
	}

   /**
    * Switches the requested orientation, treating any orientation other than landscape like
    * portrait, and stores the result in PrefStepGraphRotVertical. It then reruns CreateInit, which
    * reads that preference to set the orientation and the icon again. It uses the prefs field,
    * which CreateInit assigns during onCreate.
    */
   public void Btn_Click_Rotation(View v)
   {
	   try { 
		   boolean vertical = true;

		   switch (getResources().getConfiguration().orientation) {
		   case Configuration.ORIENTATION_PORTRAIT:
			   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			   rotationButton.setBackgroundResource(DrawableIds.rotation_icon_landscape);

			   vertical = false;

			   break;
		   case Configuration.ORIENTATION_LANDSCAPE:
			   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			   rotationButton.setBackgroundResource(DrawableIds.rotation_icon_portrait);

			   break;
	       default:
			   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			   rotationButton.setBackgroundResource(DrawableIds.rotation_icon_landscape);

			   vertical = false;

			   break;
		   }

		   // Save key to shared preference
		   SharedPreferences.Editor editor = prefs.edit();
		   editor.putBoolean("PrefStepGraphRotVertical", vertical);
		   // commit writes synchronously, so the CreateInit call below reads the new value.
		   editor.commit();

		   // redraw image and screen
		   System.gc();
		   CreateInit();
	   } catch (Exception e) {
		   e.getMessage();
	   }
   }

	/**
	 * Called from onCreate and again after every rotation, so everything here but the sync start
	 * repeats each time.
	 */
	@Override
	protected void CreateInit() {

		super.CreateInit();

		// Create bottom navigation bar
		setRedrawListener(this);

		// Start Ixdadex Sync
		if (ixdadexSync == null) {
			// ixdadexSync stays null when there is no collaboration record, so every later
			// CreateInit checks for one again.
			startIxdadexSync();
		}

		rangeLength = defaultRangeLength;
		unitType = 1;

		// Init range
		updateRange(false);

		onRangeChanged();

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(13 * getMetrics().density);

		smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setColor(Color.BLACK);
        smallTextPaint.setTextSize(10 * getMetrics().density);

		gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientPaint.setARGB(125, 0, 0, 0);

		rotationButton = (Button)findViewById(ViewIds.rotation_button);

		// Set view width
		String maxString = "99999";
		float labelWidth = 0;
		// The label column must fit either "99999" or the bracketed unit sample, with both
		// measured in labelPaint for the comparison. If the unit text wins, its width is taken in
		// smallTextPaint, the paint it is drawn with, and 10 dp of padding is added.
		if ((int)labelPaint.measureText(maxString) > (int)labelPaint.measureText("(" + getResources().getString(StringIds.y_axis_unit_sample) + ")")) {
			labelWidth = labelPaint.measureText(maxString);
		} else {
			labelWidth = smallTextPaint.measureText("(" + getResources().getString(StringIds.y_axis_unit_sample) + ")");
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(labelWidth + 10 * getMetrics().density), ViewGroup.LayoutParams.FILL_PARENT);

		// Assign parameters
		graphImageView.setLayoutParams(lp);

		// Screen rotation
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// A missing preference means portrait. This applies the choice saved by Btn_Click_Rotation
    	// on every CreateInit.
    	if (!prefs.getBoolean("PrefStepGraphRotVertical", true)) {
			   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			   rotationButton.setBackgroundResource(DrawableIds.rotation_icon_landscape);
   		} else {
   		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		   rotationButton.setBackgroundResource(DrawableIds.rotation_icon_portrait);
   		}

		// Keeps graphHeight current on every layout pass for computeBounds. The listener from an
		// earlier CreateInit call is removed first.
		if (graphLayoutListener != null) {
			graphView.getViewTreeObserver().removeGlobalOnLayoutListener(graphLayoutListener);
		}
		graphLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	              // get graph view height
	        	  graphHeight = graphView.getHeight();
	        }
	      };
		graphView.getViewTreeObserver().addOnGlobalLayoutListener(graphLayoutListener);

		// Launch Navigation Bar
		launchNavigation(this, NoteScreen.WALK_GRAPH);
	}

	@Override
	public void redraw(boolean first, boolean every, boolean reset) {
		redraw2(first, every, reset);
	}

	/**
	 * When reset is set, hands the full redraw to a RedrawTask unless one is already loading.
	 * Otherwise it repaints the scale into the existing bitmaps and posts graphBitmap to the
	 * surface, offset by viewPosition. On an exception the canvas is unlocked if it was locked,
	 * onRangeChanged is still called and a toast is shown.
	 */
	public void redraw2(boolean reset, boolean every, boolean first) {
		try {
			onRangeReset();

			// lock canvas
			surfaceCanvas = surfaceHolder.lockCanvas();

			// refresh graph
			if (reset) {
				// The loading flag stops a second RedrawTask from starting while one is running.
				if (!loading) {
					loading = true;
					loadTask = new RedrawTask(this, every, first);
					loadTask.execute();
				}
			} else {
				initBitmaps(false, first);

				// redraw scale
				refreshScale();

				// Update view position information.
				viewPosition = computeViewPosition();

				// Update offset
				updateOffset();

				// Draw bitmap
				surfaceCanvas.drawBitmap(graphBitmap, viewPosition * (-1), 0,
						null);

				// unlock and post
				surfaceHolder.unlockCanvasAndPost(surfaceCanvas);

				// update range label
				updateRangeLabel();

				onRangeChanged();
			}

		} catch (Exception e) {
			if (surfaceCanvas != null) {
				try { surfaceHolder.unlockCanvasAndPost(surfaceCanvas); } catch (Exception ex) {}
			}
			onRangeChanged();
			Toast.makeText(getBaseContext(), "ReDraw Exception", Toast.LENGTH_LONG).show();
		}
	}

	/*
     * Navigation related
     */
    public void launchNavigation(Activity activity, NoteScreen targetScreen) {
    	NoteTabController.showTab(this, activity, targetScreen);
    }

	@Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        // The graph label text is fitted to the display width before CreateInit builds the rest of
        // the screen.
        setContentView(LayoutIds.walk_graph2);

        // set size
        TextView labels = (TextView) findViewById(ViewIds.graph_label_text);
        labels.setTextSize(AppState.fitTextSize(
                this.getText(StringIds.graph_label_text).toString(), getDisplayWidth(),
                getMetrics()));

        CreateInit();
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Runs drawGraph off the UI thread. The rotation button is unclickable from onPreExecute to
	 * onPostExecute, so a rotation, which reruns CreateInit, cannot start while the bitmaps are
	 * being drawn.
	 */
	public class RedrawTask extends DateRangeGraphActivity.GraphLoadTask {
		public RedrawTask(Context context, boolean every, boolean first) {
			super(context, every, first);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rotationButton.setClickable(false);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			rotationButton.setClickable(true);
		}

		@Override
		protected Integer doInBackground(Integer... param) {

			Integer result = 0;
			try {

				// Draw image
				drawGraph(first);

				// true if task is cancelled
				if (this.isCancelled()) {
					// -1 marks a cancelled task; otherwise the result stays 0, even when drawGraph
					// returned false.
					result = -1;
				}
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "doInBackground Exception", Toast.LENGTH_LONG).show();
			}

			return result;
		}
	}
}
