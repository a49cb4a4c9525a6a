/*
 * Draws a scrollable chart of blood glucose readings over a date range, with optional daily step
 * or activity bars, a weight band above the glucose band, event icons and a draggable reference
 * line. CreateInit reads the three display modes from preferences and builds the paints, views and
 * touch listeners. redraw then either starts a GraphRedrawTask, whose worker step runs drawGraph,
 * or repaints only the grid through redrawScale. drawGraph runs updateLayout to split the height
 * into bands, drawScale for the grid and day labels, and the load*Range methods to fix each axis
 * before plotting through the *ToY mappers. The mode fields, axis fields and marker lists are
 * shared by layout, drawing and touch handling, and the buttons and settings dialog rewrite the
 * modes before redrawing.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.db.ActivityExtDayRecord;
import app.db.EventRecord;
import app.db.IxdadexTable;
import app.db.SmbgRecord;
import app.db.WeightRecord;
import device.FeatureFlags;
import app.ixdadex.DataSyncTask;
import app.modes.AppVariantChecker;
import app.sync.ActivityType;
import app.sync.EntryComparator;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSynchronize;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarGraphActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

/**
 * Time-series graph screen 3. <br>
 */
public class JikGraphDisp03 extends CalendarGraphActivity implements CalendarGraphActivity.GraphRefreshListener, NoteBookConfig2 {
	/**
	 * Hit box and images for one event icon placed by drawGraph. onDown tests taps against left,
	 * top, right and bottom, which are in graph bitmap coordinates, not screen coordinates.
	 * highlightMarker paints bitmapAlt over the icon, and showEventDetail passes type and groupKey
	 * to the detail dialog. type and groupKey stay -1 until drawGraph sets them.
	 */
	protected class Marker {
		public float left;
		public float top;
		public float right;
		public float bottom;
		public Bitmap bitmap;
		public Bitmap bitmapAlt;
		public int width;
		public int height;
		public int type = -1;
		public int groupKey = -1;

		public Marker() {
		}
	}
	/**
	 * Background redraw started by redraw when its first argument is true. The worker step runs
	 * drawGraph, and the UI steps lock and unlock the rotate button and place the drag handle.
	 */
	public class GraphRedrawTask extends CalendarGraphActivity.RedrawTask {

		public GraphRedrawTask(Context con, boolean drawAll, boolean weekBorderNeeded) {
			super(con, drawAll, weekBorderNeeded);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// updateDragHandle runs after drawGraph has set the axes and plot bounds, so the
			// handle lines up with the glucose or weight value it shows.
			updateDragHandle();
			super.onPostExecute(result);
			rotateButton.setClickable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The rotate button stays unclickable until onPostExecute, so Btn_Click_Rotation,
			// which re-runs CreateInit, cannot start while the graph is being drawn.
			rotateButton.setClickable(false);
		}

		@Override
		@SuppressLint("WrongThread")
		protected Integer doInBackground(Integer... params) {
			// Exceptions from drawGraph are swallowed and the task still returns 0.
			try
			{
				// drawGraph runs on the worker thread; the SuppressLint annotation turns off
				// lint's WrongThread check for this call. drawGraph catches its own exceptions and
				// returns false, and that result is not looked at here.
				drawGraph(redrawTopLabel);
				// Exit if we were notified that the task was cancelled.
				if (isCancelled())
					return -1;
			}
			catch (Exception ex)
			{
			}
			return 0;
		}
	}

	private DataSyncTask ixdadexSync;
	private Button rotateButton;

	// Layout listener registered on graphView by CreateInit.
	private ViewTreeObserver.OnGlobalLayoutListener graphLayoutListener;

	/**
	 * Glucose axis defaults for unit 0: 0 to 300 in steps of 50, which gives the six rows of
	 * gridCountDefault.
	 */
	private final int glucoseMaxDefault = 300;
	private final int glucoseMinDefault = 0;
	private final int glucoseStepDefault = 50;
	private final int gridCountDefault = 6;

	/**
	 * Used by loadGlucoseRange for the other glucose unit. gridCountAltDefault 30 serves as the
	 * axis block size and gridCountWalkAlt 5 as its step, so 30 / 5 again gives six rows.
	 * gridCountWalk is the row count that loadGlucoseRange sets for both units.
	 */
	private final int gridCountAltDefault = 30;
	private final int glucoseMinAlt = 0;
	private final int gridCountWalkAlt = 5;
	private final int gridCountWalk = 6;
	/**
	 * Current glucose axis, rewritten by loadGlucoseRange at the start of every drawGraph and read
	 * by glucoseToY, the row labels and the free line clamps.
	 */
	private int glucoseMax = 300;
	private int glucoseMin = 0;
	private int glucoseStep = 50;
	private int gridCount = 6;

	/**
	 * timeMaxDefault 12000 is both the default top of the step axis and the block size that
	 * loadActivityRange rounds up to. timeStepDefaultAlt 2000 is the step per block, so 12000 /
	 * 2000 gives six rows.
	 */
	private final int timeMaxDefault = 12000;
	private final int timeStepDefault = 3000;
	private final int timeMinDefault = 0;
	private final int timeStepDefaultAlt = 2000;
	private final int timeStepWalk = 500;
	private final int timeGridCountWalk = 6;
	/**
	 * Current step axis. Row i is labelled (timeGridCount − i) × timeStep + timeMin, while the
	 * rows themselves come from gridCount. Both are 6, so row 0 reads timeMax and the last row
	 * reads 0.
	 */
	private int timeMax = 12000;
	private int timeMin = 0;
	private int timeStep = 2000;
	private int timeGridCount = 6;
	/**
	 * Event axis block: loadEventRange rounds the largest activity value up to whole blocks of
	 * 3600, with 600 of step for each block.
	 */
	private final int timeSpanDefault = 3600;
	private final int timeStepSpan = 600;
	private final int timeMinSpan = 0;
	private final int timeSpanAlt = 600;
	private final int timeStepMinor = 100;
	/**
	 * Default for the stored free line value in the non-zero glucose unit, so getFreeLinePosition
	 * can tell "nothing stored" from a real value.
	 */
	private final float freeLineFallback = -99.9f;
	/**
	 * Current event axis. eventGridCount is worked out once from the starting values, (3600 − 0) /
	 * 600 = 6, and loadEventRange never changes it. Labels stay aligned because the step grows
	 * with the max: a max of 7200 comes with a step of 1200, and 6 × 1200 = 7200.
	 */
	private int eventTimeMax = 3600;
	private int eventTimeMin = 0;
	private int eventTimeStep = 600;
	private int eventGridCount = (eventTimeMax - eventTimeMin) / eventTimeStep;
	/**
	 * Weight defaults per weight unit. loadWeightRange uses a default only for an end that has no
	 * data, and then rewrites weightMax, weightMin and weightStep.
	 */
	private final float weightMaxDefault = 51.5f;
	private final float weightMinDefault = 50.0f;
	private final float weightStepDefault = 0.5f;
	private final float weightMaxAlt = 113.0f;
	private final float weightMinAlt = 110.0f;
	private final float weightStepAlt = 1.0f;
	private float weightMax = 51.5f;
	private float weightMin = 50.0f;
	private float weightStep = 0.5f;
	/**
	 * Number of rows in the weight band, used by the band grid loop and calcGridStep.
	 * loadWeightRange rebuilds weightMax as weightMin + step × 3.0, so that factor must change
	 * with this field.
	 */
	private int gridDivisions = 3;
	
	
	/**
	 * Value of the draggable reference line. In weight mode, a value above glucoseMax stands for a
	 * weight, as mapped in updateDragHandle. CreateInit sets it to -1, which makes
	 * updateDragHandle load the stored position.
	 */
	private float freeLineValue;
	/**
	 * Drag state. A press on the handle sets dragging and records the value and raw Y at that
	 * moment. Each move then recomputes the value from those anchors, so rounding does not build
	 * up over many move events.
	 */
	private boolean dragging;
	private float dragStartValue;
	private float dragStartY;
	private FrameLayout graphFrame;
	private LinearLayout dragPanel;
	private ImageView dragHandle;
	private ImageView dragHandleLower;
	private TextView valueLabel;
	
	private Paint labelPaint;
	private Paint valuePaint;
	private Paint accentPaint2;
	private Paint activityValuePaint;
	private Paint eventPointPaintAlt;
	private Paint smallDimPaint;
	private Paint smallTextPaint2;
	private Paint smallAccentPaint;
	/**
	 * Paint names do not match their roles. walkPointPaint draws the glucose connecting lines and
	 * the shokugo 0 circles, and weightPointPaint draws the shokugo 1 circles. eventPointPaint and
	 * eventPointPaintAlt draw the squares for time zones 7 and 8, and gridLinePaint draws the
	 * weight series.
	 */
	private Paint walkPointPaint;
	private Paint weightPointPaint;
	private Paint eventPointPaint;
	private Paint barPaint;
	private Paint barShadePaint;
	private Paint gridLinePaint;
	
	/**
	 * drawGraph clears both lists and rebuilds them. After all markers are added it fills
	 * visibleMarkerIndexes with 0 to size − 1 in order, and onDown, showEventDetail and the
	 * highlight methods index markers through it.
	 */
	protected List<Marker> markers;
	protected ArrayList<Integer> visibleMarkerIndexes;

	/**
	 * Display modes, 1 meaning on, loaded from the PrefJikeiGraph*Mode preferences and rewritten
	 * by the mode buttons and the settings dialog's dismiss listener.
	 */
	private Button walkModeButton;
	private Button weightModeButton;
	private int walkMode;
	
	private int weightMode;    
	private int eventMode;

	/**
	 * The normal back action runs when neither feature flag is on, or when the screen is not in
	 * landscape. In landscape with either flag on, back instead goes through Btn_Click_Rotation,
	 * which turns the screen to portrait.
	 */
	@Override
	public void BtnBack_Click(View view) {
		if (!NoteBookConfig2.isTabFeatureOn && !NoteBookConfig2.isGraphFeatureOn)
		{
			super.BtnBack_Click(view);
		}
		else if((NoteBookConfig2.isTabFeatureOn || NoteBookConfig2.isGraphFeatureOn) && getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE)
		{
			super.BtnBack_Click(view);
		}
		else
		{
			Btn_Click_Rotation(view);
		}
	}

	/**
	 * Rounds a one-decimal value up to the next half by editing the last character of its
	 * String.valueOf text. For example 62.3 becomes 62.5 and 62.7 becomes 63.0, while 62.0 and
	 * 62.5 stay as they are. loadWeightRange uses it on the top of the weight axis.
	 */
	private float roundUpGlucose(float value) {
		String w = String.valueOf(value);
		int a = Integer.parseInt(w.substring(w.length() - 1));
		if (a >= 1 && a <= 4)
		{
			w = w.substring(0, w.length() - 1) + "5";
		}
		else if (a >= 6 && a <= 9)
		{
			// When the tenths digit is 6 to 9, it drops the dot and the digit, adds one to the
			// whole part and appends ".0": "62.7" becomes 62 + 1, giving "63.0".
			w = String.valueOf(Integer.parseInt(w.substring(0, w.length() - 2)) + 1) + ".0";
		}
		return Float.parseFloat(w);
	}

	/**
	 * Rounds a one-decimal value down to a half, the counterpart of roundUpGlucose for the bottom
	 * of the weight axis. A tenths digit of 0 to 4 becomes .0 and 5 to 9 becomes .5, so 50.3 gives
	 * 50.0 and 50.8 gives 50.5.
	 */
	private float roundDownGlucose(float value) {
		String w = String.valueOf(value);
		int a = Integer.parseInt(w.substring(w.length() - 1));
		if (a >= 0 && a <= 4)
		{
			w = w.substring(0, w.length() - 1) + "0";
		}
		else
		{
			w = w.substring(0, w.length() - 1) + "5";
		}
		return Float.parseFloat(w);
	}

	/**
	 * Works out the weight row step. The span is divided by gridDivisions and cut to two decimals,
	 * then any fraction is rounded up to .5 or to the next whole number. For example 62.5 − 60.5 =
	 * 2.0, divided by 3 gives "0.66", which becomes 1.0. A span of 1.5 gives "0.50", whose
	 * fraction matches neither branch, so the step stays 0.5.
	 */
	private float calcGridStep(float max, float min) {
		// BigDecimal is built from the float's exact binary value and truncated with ROUND_DOWN,
		// so 0.6666667 becomes 0.66, not 0.67.
		String w = String.valueOf(new BigDecimal((max - min) / gridDivisions).setScale(2, BigDecimal.ROUND_DOWN));
		float f = Float.valueOf(w) - Float.valueOf(w.substring(0, w.indexOf(".")));
		String ws = w.substring(0, w.indexOf("."));
		if (f >= 0.01 & f <= 0.49)
		{
			w = ws + ".5";
		}
		else if (f >= 0.51f && f <= 0.99f)
		{
			w = String.valueOf(Integer.parseInt(ws) + 1) + ".0";
		}
		return Float.parseFloat(w);
	}

	/**
	 * Sets the event axis from the largest activity value in the range. The max is rounded up to
	 * whole 3600 blocks, with 600 of step per block: 5000 gives ceil(1.39) = 2, so a max of 7200
	 * and a step of 1200. No data or a value of 0 or less gives 3600 and 600. eventTimeMin is left
	 * at 0, and an exception keeps the earlier values.
	 */
	private void loadEventRange() {
		try
		{
			double[] maxMin = new double[2];
			new ActivityExtDayRecord().getActivityRangeByDate(rangeStart, rangeEnd, maxMin);
			if (maxMin[0] <= 0.0)
			{
				eventTimeMax = timeSpanDefault;
				eventTimeStep = timeStepSpan;
			}
			else
			{
				eventTimeMax = (int) (Math.ceil(maxMin[0] / timeSpanDefault) * timeSpanDefault);
				eventTimeStep = (int) (Math.ceil(maxMin[0] / timeSpanDefault) * timeStepSpan);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Sets the glucose axis from the largest reading in the range; glucoseMin is 0 in every case.
	 * Unit 0 rounds up to multiples of 300 with 50 of step per block, so 420 gives ceil(1.4) = 2,
	 * a max of 600 and a step of 100. The other unit uses blocks of 30 with 5 of step, so 12.4
	 * gives 30 and 5. Both ways give six rows, and an exception keeps the earlier values.
	 */
	private void loadGlucoseRange() {
		try
		{
			float[] maxMin = new float[2];
			new SmbgRecord().getMaxMinGlucoseBetween(rangeStart, rangeEnd, maxMin);
			if (AppState.getGlucoseUnitKbn() == 0)
			{
				if (maxMin[0] <= 0.0f)
				{
					glucoseMax = glucoseMaxDefault;
					glucoseMin = glucoseMinDefault;
					glucoseStep = glucoseStepDefault;
				}
				else
				{
					glucoseMax = (int) (Math.ceil(maxMin[0] / (double) glucoseMaxDefault) * glucoseMaxDefault);
					glucoseMin = glucoseMinDefault;
					glucoseStep = (int) (Math.ceil(maxMin[0] / (double) glucoseMaxDefault) * glucoseStepDefault);
				}
			}
			else
			{
				if (maxMin[0] <= 0.0f)
				{
					glucoseMax = gridCountAltDefault;
					glucoseMin = glucoseMinAlt;
					glucoseStep = gridCountWalkAlt;
				}
				else
				{
					glucoseMax = (int) (Math.ceil(maxMin[0] / (double) gridCountAltDefault) * gridCountAltDefault);
					glucoseMin = glucoseMinAlt;
					glucoseStep = (int) (Math.ceil(maxMin[0] / (double) gridCountAltDefault) * gridCountWalkAlt);
				}
			}
			gridCount = gridCountWalk;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Sets the step axis. When both PrefActivityDisp and PrefActivityDisp2 are 1, the top is the
	 * larger of getMaxMinValue2 and the extended activity step range, which matches the merged bar
	 * source drawGraph uses in that case. Otherwise getMaxMinValue is used. The value is rounded
	 * up to 12000 blocks with 2000 of step each, so 15000 gives 24000 and 4000.
	 */
	private void loadActivityRange() {
		try
		{
			WalkDbManager walkDb = new WalkDbManager(this);
			int[] maxMin = new int[2];
			int[] maxMinExt = new int[2];
			if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1)
			{
				if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1)
				{
					walkDb.getMaxMinValue2(rangeStart, rangeEnd, maxMin);
					new ActivityExtDayRecord().getStepRange(rangeStart, rangeEnd, maxMinExt);
					if (maxMin[0] < maxMinExt[0])
					{
						maxMin[0] = maxMinExt[0];
					}
				}
				else
				{
					walkDb.getMaxMinValue(rangeStart, rangeEnd, maxMin);
				}
			}
			else
			{
				walkDb.getMaxMinValue(rangeStart, rangeEnd, maxMin);
			}
			if (maxMin[0] <= 0)
			{
				timeMax = timeMaxDefault;
				timeStep = timeStepDefaultAlt;
			}
			else
			{
				timeMax = (int) (Math.ceil(maxMin[0] / (double) timeMaxDefault) * timeMaxDefault);
				timeStep = (int) (Math.ceil(maxMin[0] / (double) timeMaxDefault) * timeStepDefaultAlt);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Sets the weight band axis. The data max and min are converted for input, rounded outward to
	 * halves, widened if the span is too narrow, and given a step from calcGridStep. Example: 62.3
	 * and 60.8 round to 62.5 and 60.5, the step is 1.0, and the top becomes 60.5 + 3 = 63.5. With
	 * no data in unit 0, 51.5 and 50.0 give a step of 0.5 and a top of 51.5.
	 */
	private void loadWeightRange() {
		try
		{
			float weightMin1;
			float weightMax1;
			// The unit-0 defaults hold when getWeightUnitKbn returns 0; any other value uses the
			// other unit's defaults and step.
			if (AppState.getWeightUnitKbn() == 0)
			{

				weightMin1 = weightMinDefault;
				weightMax1 = weightMaxDefault;
				weightStep = weightStepDefault;
			}
			else
			{

				weightMin1 = weightMinAlt;
				weightMax1 = weightMaxAlt;
				weightStep = weightStepAlt;
			}
			WeightRecord weightDb = new WeightRecord();
			float[] maxMin = new float[2];
			weightDb.getWeightMaxMin(rangeStart, rangeEnd, maxMin);
			// A non-positive max or min from getWeightMaxMin counts as no data, and the unit's
			// default end is used instead.
			if (maxMin[0] > 0.0f)
			{

				weightMax = weightDb.convertWeightForInput(maxMin[0]);
			}
			else
			{
				weightMax = weightMax1;
			}
			if (maxMin[1] > 0.0f)
			{
				weightMin = weightDb.convertWeightForInput(maxMin[1]);
			}
			else
			{
				weightMin = weightMin1;
			}
			weightMax = roundUpGlucose(weightMax);
			weightMin = roundDownGlucose(weightMin);
			// Spans of 0, 0.5 and 1.0 are each widened to 1.5 before the step is worked out, so a
			// nearly flat series still gets three 0.5 rows. Checking equality is exact here
			// because both ends are whole halves.
			if (weightMax - weightMin == 0.5f)
			{
				weightMin -= 0.5f;
				weightMax += 0.5f;
			}
			else if (weightMax - weightMin == 1.0f)
			{
				weightMax += 0.5f;
			}
			else if (weightMax - weightMin == 0.0f)
			{
				weightMin -= 0.5f;
				weightMax += 1.0f;
			}
			// The top is rebuilt from the bottom and the step, so the three rows land on round
			// labels. The top can then sit above the data max: 62.5 becomes 63.5 in the example
			// above.
			weightStep = calcGridStep(weightMax, weightMin);
			weightMax = weightMin + weightStep * 3.0f;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Maps a date and time to x. Each day takes plotWidth / periodCount pixels from
	 * plotLeft, split further by hour and minute. Example: a 700 px plot over 7 days puts day 2
	 * at 12:30 at plotLeft + 200 + 50 + 2.08. Any exception gives 0.
	 */
	private float timeToX(Date firstDate, Date targetDate, int hour, int minute) {
		float px = 0.0f;
		try
		{
			int dayOffset = AppState.daysBetweenDates(targetDate, firstDate);
			px = plotLeft + plotWidth / periodCount * (float) dayOffset + plotWidth / (periodCount * 24.0f) * (float) hour + plotWidth / (periodCount * 1440.0f) * (float) minute;
		}
		catch (Exception e) {
		}
		return px;
	}

	/**
	 * plotTop and plotBottom are the top and bottom of the glucose band set in updateLayout,
	 * and plotHeight is its height. Values outside the axis clamp to an edge. Example: axis
	 * 0–300 and band 40–640 map 150 to 640 − 150 × 600 / 300 = 340.
	 */
	private float glucoseToY(float value) {
		float py = 0.0f;
		try
		{
			py = (value <= (float) glucoseMin) ? plotBottom : ((value >= (float) glucoseMax) ? plotTop : plotBottom - ((value - (float) glucoseMin) * plotHeight) / (glucoseMax - glucoseMin));
		}
		catch (Exception e) {
		}
		return py;
	}

	/**
	 * Same clamped linear mapping as glucoseToY, on the same band, for the event axis. With an
	 * axis of 0 to 7200 and a band of 40 to 640, 1800 maps to 640 − 1800 × 600 / 7200 = 490.
	 */
	protected float eventTimeToY(double value) {
		float py = 0.0f;
		try
		{
			py = (value <= (double) eventTimeMin) ? plotBottom : ((value >= (double) eventTimeMax) ? plotTop : (float) (plotBottom - (value - (double) eventTimeMin) * (double) plotHeight
					/ (eventTimeMax - eventTimeMin)));
		}
		catch (Exception e) {
		}
		return py;
	}

	/**
	 * Same clamped mapping for step counts on the glucose band: on an axis of 0 to 24000, 6000
	 * maps to 640 − 6000 × 600 / 24000 = 490.
	 */
	private float walkTimeToY(long value) {
		float py = 0.0f;
		try
		{
			py = (value <= timeMin) ? plotBottom : ((value >= timeMax) ? plotTop : plotBottom - ((value - timeMin) * plotHeight) / (timeMax - timeMin));
		}
		catch (Exception e) {
		}
		return py;
	}

	/**
	 * Same mapping on the weight band, with bandTop at the top, bandBottom at the bottom and
	 * bandHeight as its height.
	 */
	private float weightToY(float value) {
		float py = 0.0f;
		try
		{
			// Example: on an axis of 60.5 to 63.5 with a band of 20 to 140, 62.0 maps to 140 − 1.5
			// × 120 / 3 = 80.
			py = (value <= weightMin) ? bandBottom : ((value >= weightMax) ? bandTop : bandBottom - ((value - weightMin) * bandHeight) / (weightMax - weightMin));
		}
		catch (Exception e) {
		}
		return py;
	}

	/**
	 * Paints the whole chart in layers. It draws the grid and day labels, the weight band and its
	 * series, the glucose rows with their axis labels, the threshold lines, then the step or
	 * activity bars, event icons and glucose points. Last come the average line, the trend line
	 * and the value labels, with axis labels going to headerCanvas. Later layers cover earlier
	 * ones. Any exception stops drawing where it happened and returns false.
	 */
	private boolean drawGraph(boolean bTask) {
		float lastX;
		float lastY;
		boolean result = true;
		ArrayList<Double> xList = new ArrayList<Double>();
		ArrayList<Double> yList = new ArrayList<Double>();
		// Both lists are cleared before drawing, so after this call onDown only tests icons placed
		// for the current range.
		visibleMarkerIndexes.clear();
		markers.clear();
		try
		{
			BigDecimal digitControl;
			float weightLabelHeight;
			float weightHeight;
			float timeHeight;
			float widthrate;
			boolean eventView = false;
			// eventView selects the daily activity bars and the event axis instead of step bars.
			// It holds only when PrefActivityDisp is 1 and PrefActivityDisp2 is 0.
			if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
					&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0)
			{
				eventView = true;
			}
			ArrayList<SmbgRecord> recordList = new ArrayList<SmbgRecord>();
			try
			{
				// The 200 ms pause runs on the worker thread before updateLayout reads
				// graphHeight; an interrupt only cuts the pause short.
				Thread.sleep(200L);
			}
			catch (InterruptedException ie)
			{
			}
			// updateLayout must run before drawScale and before any *ToY call, since they all read
			// the plot and band bounds it sets.
			updateLayout();
			drawScale();
			headerCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
			// The orientation sets four label offsets. weightLabelHeight shifts every row label
			// below the top one, and weightHeight divides the text size for the glucose label
			// under a step label. widthrate and timeHeight place the unit captions below the top
			// label.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				weightLabelHeight = 0.0f * getMetrics().density;
				weightHeight = 1.25f;
				widthrate = 2.0f;
				timeHeight = 1.4f;
			}
			else
			{
				weightLabelHeight = -2.0f * getMetrics().density;
				weightHeight = 1.0f;
				widthrate = 2.4f;
				timeHeight = 1.75f;
			}
			// The glucose axis is loaded on every draw, the step or event axis only in walk mode.
			// Axis fields for a mode that is off keep their last values, which getFreeLinePosition
			// and updateLayout still read.
			loadGlucoseRange();
			if (walkMode == 1)
			{
				if (eventView)
				{
					loadEventRange();
				}
				else
				{
					loadActivityRange();
				}
			}
			if (weightMode == 1)
			{
				// Weight band rows go from i = 0 at the top. Each label is (gridDivisions − i) ×
				// weightStep + weightMin, rounded half-up to one decimal. With a bottom of 60.5
				// and a step of 1.0 that gives 63.5, 62.5, 61.5 and 60.5. Only the inner rows are
				// dashed; the band outline comes from drawScale.
				loadWeightRange();
				float[] dashWidth2 = new float[] { 2.0f, 2.0f };
				DashedLine horizonLine = new DashedLine(dashWidth2);
				for (int i = 0; i <= gridDivisions; i++)
				{
					Point p1 = new Point();
					p1.set((int) plotLeft, (int) (bandTop + (bandHeight / gridDivisions) * (float) i));
					Point p2 = new Point();
					p2.set((int) plotRight, (int) (bandTop + (bandHeight / gridDivisions) * (float) i));
					if (i != 0 && i != gridDivisions)
					{
						horizonLine.drawDashedLine(graphCanvas, thinGridPaint, p1, p2);
					}
					double glucose = (gridDivisions - i) * weightStep + weightMin;
					BigDecimal bd = new BigDecimal(glucose);
					digitControl = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
					String str = String.valueOf(digitControl);
					// The top and bottom labels sit 2 dp below their line and the inner ones 5 dp.
					if (i == 0)
					{
						headerCanvas.drawText(str, headerImage.getWidth() - valuePaint.measureText(str) - 5.0f * getMetrics().density, p1.y + 2.0f * getMetrics().density, valuePaint);
					}
					else if (i == gridDivisions)
					{
						headerCanvas.drawText(str, headerImage.getWidth() - valuePaint.measureText(str) - 5.0f * getMetrics().density, p1.y + 2.0f * getMetrics().density, valuePaint);
					}
					else
					{
						headerCanvas.drawText(str, headerImage.getWidth() - valuePaint.measureText(str) - 5.0f * getMetrics().density, p1.y + 5.0f * getMetrics().density, valuePaint);
					}
					if (i == 0)
					{
						String unitStr = getResources().getString(StringIds.weightUnitOpen) + AppState.getWeightUnitName() + getResources().getString(StringIds.weightUnitClose);
						headerCanvas.drawText(unitStr, headerImage.getWidth() - smallTextPaint2.measureText(unitStr) - 5.0f * getMetrics().density, p1.y + valuePaint.getTextSize() - 3.0f * getMetrics().density,
								smallTextPaint2);
					}
				}
				float textSize;
				float circleSize;
				// Smaller points and thinner lines are used when isCellAboveBaseSize is true. Here
				// textSize is the radius of each weight dot and circleSize sets the gap between a
				// dot and its value label.
				if (isCellAboveBaseSize())
				{
					gridLinePaint.setStrokeWidth(1.0f * getMetrics().density);
					textSize = 2.0f * getMetrics().density;
					circleSize = 2.0f * getMetrics().density;
				}
				else
				{
					gridLinePaint.setStrokeWidth(1.5f * getMetrics().density);
					textSize = 3.0f * getMetrics().density;
					circleSize = 3.0f * getMetrics().density;
				}
				WeightRecord rec = new WeightRecord();
				ArrayList<WeightRecord> listWeight = new ArrayList<WeightRecord>();
				// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1 passed
				// to the record query.
				rec.loadRangeFiltered(listWeight, rangeStart.getYear() + 1900, rangeStart.getMonth() + 1, rangeStart.getDate(), rangeEnd.getYear() + 1900, rangeEnd.getMonth() + 1, rangeEnd.getDate(), true);
				lastX = -1.0f;
				lastY = -1.0f;
				// Entries whose display weight is negative are skipped, and the line joins the
				// entries on either side of them. A lastX and lastY of -1 mean there is no earlier
				// point to join yet.
				for (int i = 0; i < listWeight.size(); i++)
				{
					if (Float.parseFloat(listWeight.get(i).getWeightForDisplay()) >= 0.0f)
					{
						float px = timeToX(rangeStart, listWeight.get(i).getDate(), listWeight.get(i).getHour(), listWeight.get(i).getMinute());
						float py = weightToY(Float.parseFloat(listWeight.get(i).getWeightForDisplay()));
						Float.parseFloat(listWeight.get(i).getWeightForDisplay());

						graphCanvas.drawCircle(px, py, textSize, gridLinePaint);
						if (lastX != -1.0f && lastY != -1.0f)
						{
							graphCanvas.drawLine(lastX, lastY, px, py, gridLinePaint);

						}
						lastX = px;
						lastY = py;
					}
				}
				// Value labels are drawn only when isCellBelowDoubleSize is true. A point in the
				// lower half of the band gets its label above it and one in the upper half gets it
				// below, which keeps the text inside the band.
				if (isCellBelowDoubleSize())
				{
					for (int i = 0; i < listWeight.size(); i++)
					{
						float px = timeToX(rangeStart, listWeight.get(i).getDate(), listWeight.get(i).getHour(), listWeight.get(i).getMinute());
						float py = weightToY(Float.parseFloat(listWeight.get(i).getWeightForDisplay()));

						String weightText = String.format("%.1f", Double.parseDouble(listWeight.get(i).getWeightForDisplay()));
						if (py > bandHeight / 2.0f + bandTop)
						{
							graphCanvas.drawText(weightText, px - labelPaint.measureText(weightText) / 2.0f, py - circleSize * 2.0f, labelPaint);
						}
						else
						{
							graphCanvas.drawText(weightText, px - labelPaint.measureText(weightText) / 2.0f, py + (circleSize * 2.0f + labelPaint.getTextSize()), labelPaint);
						}
					}
				}
			}
			// The glucose band has gridCount rows, with only the inner ones dashed. In walk mode
			// each row gets a step or activity label with the glucose label under it; otherwise
			// only the glucose label is drawn.
			float[] dashWidth = new float[] { 2.0f, 2.0f };
			DashedLine horizonLine2 = new DashedLine(dashWidth);
			for (int i = 0; i <= gridCount; i++)
			{
				Point p1 = new Point();
				p1.set((int) plotLeft, (int) (plotTop + (plotHeight / gridCount) * (float) i));
				Point p2 = new Point();
				p2.set((int) plotRight, (int) (plotTop + (plotHeight / gridCount) * (float) i));
				if (i != 0 && i != gridCount)
				{
					horizonLine2.drawDashedLine(graphCanvas, thinGridPaint, p1, p2);
				}
				if (walkMode == 1)
				{
					if (eventView)
					{
						// Activity label for row i is (eventGridCount − i) × eventTimeStep +
						// eventTimeMin. With a step of 1200 that runs from 7200 at the top down to
						// 0.
						String timeStr2 = String.valueOf((eventGridCount - i) * eventTimeStep + eventTimeMin);

						if (i == 0)
						{
							headerCanvas.drawText(timeStr2, headerImage.getWidth() - activityValuePaint.measureText(timeStr2) - 5.0f * getMetrics().density, p1.y, activityValuePaint);
						}
						else
						{
							headerCanvas.drawText(timeStr2, headerImage.getWidth() - activityValuePaint.measureText(timeStr2) - 5.0f * getMetrics().density, p1.y + weightLabelHeight,
									activityValuePaint);
						}
					}
					else if (i != 0 || timeMax != timeMaxDefault)
					{
						String timeStr = String.valueOf((timeGridCount - i) * timeStep + timeMin);

						if (i == 0)
						{
							headerCanvas.drawText(timeStr, headerImage.getWidth() - accentPaint2.measureText(timeStr) - 5.0f * getMetrics().density, p1.y, accentPaint2);
						}
						else
						{
							headerCanvas.drawText(timeStr, headerImage.getWidth() - accentPaint2.measureText(timeStr) - 5.0f * getMetrics().density, p1.y + weightLabelHeight,
									accentPaint2);
						}
					}
					// The glucose value goes below the step label of the same row. On a 0 to 300
					// axis the rows read 300, 250 and so on down to 0.
					String glucoseStr = AppState.formatGlucoseValue((gridCount - i) * glucoseStep + glucoseMin);
					headerCanvas.drawText(glucoseStr, headerImage.getWidth() - valuePaint.measureText(glucoseStr) - 5.0f * getMetrics().density,
							p1.y + accentPaint2.getTextSize() / weightHeight, valuePaint);
					// In portrait the unit captions go under the top row (i = 0), and in landscape
					// under the bottom row (i = gridCount). Every continue skips the non-walk
					// labelling at the end of the loop body.
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
					{
						if (i != 0)
						{
							continue;
						}
						String unitText;
						if (eventView)
						{
							unitText = "(" + getResources().getString(StringIds.activityUnit) + ")";
							headerCanvas.drawText(unitText, headerImage.getWidth() - smallDimPaint.measureText(unitText) - 5.0f * getMetrics().density,
									p1.y + valuePaint.getTextSize() * timeHeight, smallDimPaint);
						}
						else
						{
							unitText = "(" + getResources().getString(StringIds.stepUnit) + ")";
							headerCanvas.drawText(unitText, headerImage.getWidth() - smallAccentPaint.measureText(unitText) - 5.0f * getMetrics().density,
									p1.y + valuePaint.getTextSize() * timeHeight, smallAccentPaint);
						}
						if (AppState.getGlucoseUnitKbn() == 0)
						{
							unitText = getResources().getString(StringIds.glucoseUnitPrimary);
						}
						else
						{
							unitText = getResources().getString(StringIds.glucoseUnitAlt);
						}
						headerCanvas.drawText(unitText, headerImage.getWidth() - smallTextPaint2.measureText(unitText) - 5.0f * getMetrics().density,
								p1.y + valuePaint.getTextSize() * widthrate, smallTextPaint2);
						continue;
					}
					if (i != gridCount)
					{
						continue;
					}
					String unitText;
					if (eventView)
					{
						unitText = "(" + getResources().getString(StringIds.activityUnit) + ")";
						headerCanvas.drawText(unitText, headerImage.getWidth() - smallDimPaint.measureText(unitText) - 5.0f * getMetrics().density,
								p1.y + valuePaint.getTextSize() * timeHeight, smallDimPaint);
					}
					else
					{
						unitText = "(" + getResources().getString(StringIds.stepUnit) + ")";
						headerCanvas.drawText(unitText, headerImage.getWidth() - smallAccentPaint.measureText(unitText) - 5.0f * getMetrics().density,
								p1.y + valuePaint.getTextSize() * timeHeight, smallAccentPaint);
					}
					if (AppState.getGlucoseUnitKbn() == 0)
					{
						unitText = getResources().getString(StringIds.glucoseUnitPrimary);
					}
					else
					{
						unitText = getResources().getString(StringIds.glucoseUnitAlt);
					}
					headerCanvas.drawText(unitText, headerImage.getWidth() - smallTextPaint2.measureText(unitText) - 5.0f * getMetrics().density,
							p1.y + valuePaint.getTextSize() * widthrate, smallTextPaint2);
					continue;
				}
				// Non-walk mode: only the glucose label, 5 dp below its line, with the unit
				// caption placed 1.25 text heights below the top row.
				String glucoseOut = AppState.formatGlucoseValue((gridCount - i) * glucoseStep + glucoseMin);
				headerCanvas.drawText(glucoseOut, headerImage.getWidth() - valuePaint.measureText(glucoseOut) - 5.0f * getMetrics().density,
						p1.y + 5.0f * getMetrics().density, valuePaint);
				if (i == 0)
				{
					String unitText;
					if (AppState.getGlucoseUnitKbn() == 0)
					{
						unitText = getResources().getString(StringIds.glucoseUnitPrimary);
					}
					else
					{
						unitText = getResources().getString(StringIds.glucoseUnitAlt);
					}
					headerCanvas.drawText(unitText, headerImage.getWidth() - smallTextPaint2.measureText(unitText) - 5.0f * getMetrics().density,
							(float) (p1.y + valuePaint.getTextSize() * 1.25), smallTextPaint2);
				}
			}
			// Threshold lines default to 180 and 70, converted by AppState.convertGlucoseUnit. A
			// threshold outside the current axis is left out rather than clamped. Dashes are 20% of a
			// cell and gaps 10%.
			if (preferences.getBoolean("PrefGluGraphLine", false))
			{
				float width = cellWidth * 0.2f;
				float space = cellWidth * 0.1f;
				float[] dashWidth3 = new float[] { width, space };
				DashedLine glucoseHorizonLine = new DashedLine(dashWidth3);
				// The upper threshold is drawn with accentPaint and the lower one with thickPaint,
				// both with the dash pattern set up above.
				float value = AppState.convertGlucoseUnit(preferences.getInt("PrefGluGraphLineUpper", 180));
				if (glucoseMin <= value && value <= glucoseMax)
				{
					float py = glucoseToY(value);
					Point p1 = new Point();
					p1.set((int) plotLeft, (int) py);
					Point p2 = new Point();
					p2.set((int) plotRight, (int) py);
					glucoseHorizonLine.drawDashedLine(graphCanvas, accentPaint, p1, p2);
				}
				float value2 = AppState.convertGlucoseUnit(preferences.getInt("PrefGluGraphLineLower", 70));
				if (glucoseMin <= value2 && value2 <= glucoseMax)
				{
					float py = glucoseToY(value2);
					Point p1 = new Point();
					p1.set((int) plotLeft, (int) py);
					Point p2 = new Point();
					p2.set((int) plotRight, (int) py);
					glucoseHorizonLine.drawDashedLine(graphCanvas, thickPaint, p1, p2);
				}
			}
			if (walkMode == 1)
			{
				// The date span is written as a four-digit year followed by a zero-padded month
				// and day. Record dates come back in the same form, which is why they are split
				// with substring(0, 4), (4, 6) and (6, 8) before parseSlashDate.
				String startStr = String.valueOf(rangeStart.getYear() + 1900) + String.format("%1$02d", rangeStart.getMonth() + 1) + String.format("%1$02d", rangeStart.getDate());
				String endStr = String.valueOf(rangeEnd.getYear() + 1900) + String.format("%1$02d", rangeEnd.getMonth() + 1) + String.format("%1$02d", rangeEnd.getDate());
				if (eventView)
				{
					ActivityExtDayRecord activityExt = new ActivityExtDayRecord();
					ArrayList<ActivityExtDayRecord> listAExt = new ArrayList<ActivityExtDayRecord>();
					activityExt.loadByDateSpan(startStr, endStr, listAExt);
					for (int i = 0; i < listAExt.size(); i++)
					{
						// Each positive daily value gives a bar across its day cell, 1 dp in from
						// each side, from its value down to 1 dp above plotBottom. The gradient's
						// two colours are the same, so the fill is flat; a value of 0 or less
						// draws nothing.
						if (listAExt.get(i).getValue() > 0.0)
						{
							float px = timeToX(rangeStart, AppState.parseSlashDate(listAExt.get(i).getDate().substring(0, 4) + "/" + listAExt.get(i).getDate().substring(4, 6) + "/" + listAExt.get(i).getDate().substring(6, 8)), 0, 0);

							float py = eventTimeToY(listAExt.get(i).getValue());

							LinearGradient bar = new LinearGradient(px + 1.0f * getMetrics().density, py, (int) cellWidth + px - 1.0f * getMetrics().density, py, Color.rgb(250, 134, 5), Color.rgb(250, 134, 5),
									Shader.TileMode.CLAMP);
							barShadePaint.setShader(bar);

							float left = px + 1.0f * getMetrics().density;
							float top = py;
							float right = px + (int) cellWidth - 1.0f * getMetrics().density;
							float bottom = (int) plotBottom - 1.0f * getMetrics().density;
							graphCanvas.drawRect(left, top, right, bottom, barShadePaint);
						}
					}
				}
				else
				{
					WalkDbManager walkDb = new WalkDbManager(this);
					ArrayList<WalkRecord> listWalk = new ArrayList<WalkRecord>();
					String lastDate = "";
					// In the merged case, extended records with step2 of 0 or more are added as
					// EXTENDED entries, and the whole list is sorted with EntryComparator. The
					// loop below draws only the first record of each date, so that sort order
					// decides which source's bar shows.
					if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1)
					{
						walkDb.getWalkSummaries2(startStr, endStr, listWalk);
						ActivityExtDayRecord activityExt = new ActivityExtDayRecord();
						ArrayList<ActivityExtDayRecord> listaExt = new ArrayList<ActivityExtDayRecord>();
						activityExt.loadByDateSpan(startStr, endStr, listaExt);
						for (int i = 0; i < listaExt.size(); i++)
						{
							if (listaExt.get(i).getStep2() >= 0)
							{
								WalkRecord walkRec = new WalkRecord();
								walkRec.setDate(listaExt.get(i).getDate());
								walkRec.setValue(listaExt.get(i).getStep2());
								walkRec.setType(ActivityType.EXTENDED);
								listWalk.add(walkRec);
							}
						}
						Collections.sort(listWalk, new EntryComparator(false, false));
					}
					else
					{
						walkDb.getWalkSummaries(startStr, endStr, listWalk);
					}
					for (int i = 0; i < listWalk.size(); i++)
					{
						if (listWalk.get(i).getValue() > 0L)
						{
							// lastDate is updated for every record, including those with no steps,
							// so only the first record of a date can draw, even when its value is
							// 0.
							if (!lastDate.equals(listWalk.get(i).getDate()))
							{
								float px = timeToX(rangeStart, AppState.parseSlashDate(listWalk.get(i).getDate().substring(0, 4) + "/" + listWalk.get(i).getDate().substring(4, 6) + "/" + listWalk.get(i).getDate().substring(6, 8)), 0, 0);

								float py = walkTimeToY(listWalk.get(i).getValue());
								LinearGradient bar;
								// Bar colour depends on the record type: one colour for PRIMARY,
								// one for SECONDARY, and a third for every other type, EXTENDED
								// included.
								if (listWalk.get(i).getType() == ActivityType.PRIMARY)
								{
									bar = new LinearGradient(px + 1.0f * getMetrics().density, py, (int) cellWidth + px - 1.0f * getMetrics().density, py, Color.rgb(58, 180, 244), Color.rgb(58, 180, 244),
											Shader.TileMode.CLAMP);
								}
								else if (listWalk.get(i).getType() == ActivityType.SECONDARY)
								{
									bar = new LinearGradient(px + 1.0f * getMetrics().density, py, (int) cellWidth + px - 1.0f * getMetrics().density, py, Color.rgb(51, 204, 102), Color.rgb(51, 204, 102),
											Shader.TileMode.CLAMP);
								}
								else
								{
									bar = new LinearGradient(px + 1.0f * getMetrics().density, py, (int) cellWidth + px - 1.0f * getMetrics().density, py, Color.rgb(255, 128, 255), Color.rgb(255, 128, 255),
											Shader.TileMode.CLAMP);
								}
								barPaint.setShader(bar);
                                float left = px + 1.0f * getMetrics().density;
                                float top = py;
                                float right = px + (int) cellWidth - 1.0f * getMetrics().density;
                                float bottom = (int) plotBottom - 1.0f * getMetrics().density;
                                graphCanvas.drawRect(left, top, right, bottom, barPaint);
							}
						}
						lastDate = listWalk.get(i).getDate();
					}
				}
			}
			// Glucose point sizes follow the same cell-size rule as the weight series: pointSize
			// is the half-width of a square and txtHeight the radius of a circle.
			float pointSize;
			float txtHeight;
			if (isCellAboveBaseSize())
			{
				walkPointPaint.setStrokeWidth(1.0f * getMetrics().density);
				weightPointPaint.setStrokeWidth(1.0f * getMetrics().density);
				eventPointPaint.setStrokeWidth(1.0f * getMetrics().density);
				eventPointPaintAlt.setStrokeWidth(1.0f * getMetrics().density);
				pointSize = 2.0f * getMetrics().density;
				txtHeight = 2.0f * getMetrics().density;
			}
			else
			{
				walkPointPaint.setStrokeWidth(1.5f * getMetrics().density);
				weightPointPaint.setStrokeWidth(1.5f * getMetrics().density);
				eventPointPaint.setStrokeWidth(1.5f * getMetrics().density);
				eventPointPaintAlt.setStrokeWidth(1.5f * getMetrics().density);
				pointSize = 3.0f * getMetrics().density;
				txtHeight = 3.0f * getMetrics().density;
			}
			// Event icons are square, the cell width minus 2 or 4 dp, capped at 30 dp. For each
			// date at most one kind 8 icon and one kind 9 icon are placed. The per-date counters
			// reset when an event's date value differs from the last one kept, so the limits hold
			// only when the list arrives grouped by date.
			if (eventMode == 1)
			{
				Bitmap.Config conf = Bitmap.Config.ARGB_8888;
				int markerSize;
				if (isCellAboveBaseSize())
				{
					markerSize = (int) (cellWidth - 2.0f * getMetrics().density);
				}
				else
				{
					markerSize = (int) (cellWidth - 4.0f * getMetrics().density);
				}
				if (markerSize > (int) (30.0f * getMetrics().density))
				{
					markerSize = (int) (30.0f * getMetrics().density);
				}
				EventRecord mEvent = new EventRecord();
				ArrayList<EventRecord> eventArray = new ArrayList<EventRecord>();
				eventArray.clear();
				mEvent.loadListByDateAndKind(eventArray, rangeStart.getYear() + 1900, rangeStart.getMonth() + 1, rangeStart.getDate(), rangeEnd.getYear() + 1900, rangeEnd.getMonth() + 1, rangeEnd.getDate(), true,
						-1);
				int lastDateNum = 0;
				int addSTCnt = 0;
				int addIDCnt = 0;
				Bitmap bmp = null;
				Bitmap bmpAlt = null;
				float py = -1.0f;
				for (int i = 0; i < eventArray.size(); i++)
				{
					if (lastDateNum != eventArray.get(i).getDateValue())
					{
						addSTCnt = 0;
						addIDCnt = 0;
					}
					// The working bitmaps from the previous event are recycled here. Stored
					// markers hold their own copies made with copy(), so recycling these does not
					// reach them.
					if (bmp != null)
					{
						bmp.recycle();
						bmp = null;
					}
					if (bmpAlt != null)
					{
						bmpAlt.recycle();
						bmpAlt = null;
					}
					boolean readyDraw;
					int eventKbn = eventArray.get(i).getEventKbn();
					// A kind 9 icon sits one icon height plus 2 dp above plotBottom, or twice that
					// if a kind 8 icon was already placed for the date. A kind 8 icon always takes
					// the lower slot.
					if (eventKbn == 9)
					{
						if (addIDCnt == 0)
						{
							bmp = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIconType9);
							bmpAlt = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIconType9Selected);
							if (addSTCnt == 0)
							{
								py = plotBottom - (2.0f * getMetrics().density + (float) markerSize);
							}
							else
							{
								py = plotBottom - 2.0f * (2.0f * getMetrics().density + (float) markerSize);
							}
							readyDraw = true;
							addIDCnt = 1;
						}
						else
						{
							readyDraw = false;
						}
					}
					else if (eventKbn == 8)
					{
						if (addSTCnt == 0)
						{
							bmp = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIconType8);
							bmpAlt = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIconType8Selected);
							py = plotBottom - (2.0f * getMetrics().density + (float) markerSize);
							readyDraw = true;
							addSTCnt = 1;
						}
						else
						{
							readyDraw = false;
						}
					}
					else
					{
						// Other kinds are skipped without updating the last date
						continue;
					}
					if (readyDraw)
					{
						// Placed at 12:00 of the event's date minus half the icon size, which
						// centres it in the day cell.
						float px = timeToX(rangeStart, eventArray.get(i).getDate(), 12, 0) - (float) (markerSize / 2);
						bmp = Bitmap.createScaledBitmap(bmp, markerSize, markerSize, false);
						bmpAlt = Bitmap.createScaledBitmap(bmpAlt, markerSize, markerSize, false);
						graphCanvas.drawBitmap(bmp, px, py, null);
						Marker m = new Marker();
						m.left = px;
						m.top = py;
						m.right = px + (float) markerSize;
						m.bottom = py + (float) markerSize;
						m.bitmap = bmp.copy(conf, true);
						m.bitmapAlt = bmpAlt.copy(conf, true);
						m.width = markerSize;
						m.height = markerSize;
						m.type = eventArray.get(i).getEventKbn();
						// groupKey keeps the event's date value; showEventDetail passes it and
						// type to the detail dialog.
						m.groupKey = eventArray.get(i).getDateValue();
						markers.add(m);
					}
					lastDateNum = eventArray.get(i).getDateValue();
				}
				for (int i = 0; i < markers.size(); i++)
				{
					visibleMarkerIndexes.add(i);
				}
			}
			// Glucose series. Each reading is joined to the previous one, then the previous
			// point's marker is drawn again so the new segment does not cover it. Time zones 7 and
			// 8 get squares, and otherwise shokugo 0 or 1 gets a circle; other values get a line
			// but no marker. Points are joined in list order.
			SmbgRecord recSmbg = new SmbgRecord();
			recordList.clear();
			recSmbg.loadRecordsInDateRange(recordList, rangeStart.getYear() + 1900, rangeStart.getMonth() + 1, rangeStart.getDate(), rangeEnd.getYear() + 1900, rangeEnd.getMonth() + 1, rangeEnd.getDate(), true);
			int lastShokugo = -1;
			float glucoseSum = 0.0f;
			lastX = -1.0f;
			lastY = -1.0f;
			float lastTimeZone = -1.0f;
			for (int i = 0; i < recordList.size(); i++)
			{
				float px = timeToX(rangeStart, recordList.get(i).getDate(), recordList.get(i).getMeasHour(), recordList.get(i).getMeasMinute());
				float py = glucoseToY(recordList.get(i).getGlucoseDisplay());
				glucoseSum += recordList.get(i).getGlucoseDisplay();
				if (lastX != -1.0f && lastY != -1.0f)
				{

					graphCanvas.drawLine(lastX, lastY, px, py, walkPointPaint);
					if (lastTimeZone == 7.0f)
					{
						graphCanvas.drawRect(lastX - pointSize, lastY - pointSize, lastX + pointSize, lastY + pointSize, eventPointPaint);
					}
					else if (lastTimeZone == 8.0f)
					{
						graphCanvas.drawRect(lastX - pointSize, lastY - pointSize, lastX + pointSize, lastY + pointSize, eventPointPaintAlt);
					}
					else if (lastShokugo == 0)
					{

						graphCanvas.drawCircle(lastX, lastY, txtHeight, walkPointPaint);
					}
					else if (lastShokugo == 1)
					{
						graphCanvas.drawCircle(lastX, lastY, txtHeight, weightPointPaint);
					}
				}
				if (recordList.get(i).getTimeZone() == 7)
				{
					graphCanvas.drawRect(px - pointSize, py - pointSize, px + pointSize, py + pointSize, eventPointPaint);
				}
				else if (recordList.get(i).getTimeZone() == 8)
				{
					graphCanvas.drawRect(px - pointSize, py - pointSize, px + pointSize, py + pointSize, eventPointPaintAlt);
				}
				else if (recordList.get(i).getShokugo() == 0)
				{
					graphCanvas.drawCircle(px, py, txtHeight, walkPointPaint);

				}
				else if (recordList.get(i).getShokugo() == 1)
				{
					graphCanvas.drawCircle(px, py, txtHeight, weightPointPaint);
				}
				lastShokugo = recordList.get(i).getShokugo();
				lastTimeZone = recordList.get(i).getTimeZone();
				// Pixel coordinates are collected, so the trend fit below is done in screen space,
				// where y grows downward.
				xList.add(Double.valueOf((double) px));
				yList.add(Double.valueOf((double) py));
				lastX = px;
				lastY = py;
			}
			if (xList.size() >= 1)
			{
				// Mean of the display values mapped to y: readings of 120 and 180 average 150,
				// which is 340 on a 0 to 300 axis over a 40 to 640 band. At this point xList is
				// not empty, so recordList is not empty either.
				float averageY = glucoseToY(recordList.size() == 0 ? 0.0f : glucoseSum / recordList.size());
				graphCanvas.drawLine(plotLeft, averageY, plotRight, averageY, accentPaint);
			}
			if (xList.size() >= 2)
			{
				// Only coefficients 0 and 1 are used, as the line y = c1·x + c0 in pixels. Each
				// end is clipped where the line leaves the band. With c0 = 700, c1 = −0.5 and a
				// plot from 20 to 620 over 40 to 640, the left end y = 690 lies below plotBottom.
				// It therefore moves to x = (640 − 700) / −0.5 = 120, y = 640, and the right end
				// stays at (620, 390).
				ArrayList<Double> coeff = PolynomialFitter.leastSquares(xList, yList, 2);
				float px;
				float py;
				float px2;
				float py2;
				if ((float) (coeff.get(1).doubleValue() * plotLeft + coeff.get(0).doubleValue()) > plotBottom)
				{
					px = (float) ((plotBottom - coeff.get(0).doubleValue()) / coeff.get(1).doubleValue());
					py = plotBottom;
				}
				else if ((float) (coeff.get(1).doubleValue() * plotLeft + coeff.get(0).doubleValue()) < plotTop)
				{
					px = (float) ((plotTop - coeff.get(0).doubleValue()) / coeff.get(1).doubleValue());
					py = plotTop;
				}
				else
				{
					px = plotLeft;
					py = (float) (coeff.get(1).doubleValue() * plotLeft + coeff.get(0).doubleValue());
				}
				if ((float) (coeff.get(1).doubleValue() * plotRight + coeff.get(0).doubleValue()) < plotTop)
				{
					px2 = (float) ((plotTop - coeff.get(0).doubleValue()) / coeff.get(1).doubleValue());
					py2 = plotTop;
				}
				else if ((float) (coeff.get(1).doubleValue() * plotRight + coeff.get(0).doubleValue()) > plotBottom)
				{
					px2 = (float) ((plotBottom - coeff.get(0).doubleValue()) / coeff.get(1).doubleValue());
					py2 = plotBottom;
				}
				else
				{
					px2 = plotRight;
					py2 = (float) (coeff.get(1).doubleValue() * plotRight + coeff.get(0).doubleValue());
				}
				graphCanvas.drawLine(px, py, px2, py2, highlightPaint);
			}
			// Value labels are drawn only when isCellBelowDoubleSize is true. Unit 0 shows whole
			// numbers and the other unit the float as is. A label goes 4 dp right of its point, or
			// 4 dp left of it when it would pass plotRight.
			if (isCellBelowDoubleSize())
			{
				for (int i = 0; i < recordList.size(); i++)
				{
					float px = timeToX(rangeStart, recordList.get(i).getDate(), recordList.get(i).getMeasHour(), recordList.get(i).getMeasMinute());
					float py = glucoseToY(recordList.get(i).getGlucoseDisplay());
					String s;
					if (AppState.getGlucoseUnitKbn() == 0)
					{
						s = String.valueOf((int) recordList.get(i).getGlucoseDisplay());
					}
					else
					{
						s = String.valueOf(recordList.get(i).getGlucoseDisplay());
					}
					if (labelPaint.measureText(s) + px + 4.0f * getMetrics().density >= plotRight)
					{
						graphCanvas.drawText(s, px - 4.0f * getMetrics().density - labelPaint.measureText(s), py + pointSize, labelPaint);
					}
					else
					{
						graphCanvas.drawText(s, px + 4.0f * getMetrics().density, py + pointSize, labelPaint);
					}
				}
			}
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * Fills graphCanvas with the background, so anything drawGraph drew before is erased, then
	 * draws the band outlines and day lines. With narrow cells, isCellBelowDoubleSize, day borders
	 * use faintGridPaint and half-day lines go at cell centres; otherwise only inner day borders
	 * are drawn. Day labels are centred in their cells on two alternating rows 12 and 24 dp below
	 * the plot. Failures show a toast instead of being thrown.
	 */
	private void drawScale() {
		try
		{
			Calendar cal = Calendar.getInstance();
			graphCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
			graphCanvas.drawRect(plotLeft, plotTop, plotRight, plotBottom, gridPaint);
			if (weightMode == 1)
			{
				graphCanvas.drawRect(plotLeft, bandTop, plotRight, bandBottom, gridPaint);
			}
			// The i = 0 and i = periodCount borders are not drawn as lines here, since the outline
			// rect above already covers them.
			for (int i = 0; i <= periodCount; i++)
			{
				float px = plotLeft + cellWidth * (float) i;
				if (isCellBelowDoubleSize())
				{
					if (i != 0)
					{
						if (i != periodCount)
						{
							graphCanvas.drawLine(px, plotTop, px, plotBottom, faintGridPaint);
							if (weightMode == 1)
							{
								graphCanvas.drawLine(px, bandTop, px, bandBottom, faintGridPaint);
							}
						}
						graphCanvas.drawLine(px - cellWidth / 2.0f, plotTop, px - cellWidth / 2.0f, plotBottom, thinGridPaint);
						if (weightMode == 1)
						{
							graphCanvas.drawLine(px - cellWidth / 2.0f, bandTop, px - cellWidth / 2.0f, bandBottom, thinGridPaint);
						}
					}
					continue;
				}
				if (i != 0 && i != periodCount)
				{
					graphCanvas.drawLine(px, plotTop, px, plotBottom, thinGridPaint);
					if (weightMode != 1)
					{
						continue;
					}
					graphCanvas.drawLine(px, bandTop, px, bandBottom, thinGridPaint);
				}
			}
			boolean zeroFlag = false;
			for (int i = 0; i < periodCount; i++)
			{
				// cal is reset to rangeStart on every pass, so the day count below is measured
				// from the start rather than added onto the previous day.
				cal.setTime(rangeStart);
				// Steps i days from rangeStart.
				cal.add(Calendar.DAY_OF_MONTH, i);
				Date pDate = cal.getTime();
				String s = AppState.formatMonthDay(pDate.getMonth() + 1, pDate.getDate());
				// Centres the label in its day cell; plotWidth / (periodCount × 2) is half a
				// day's width.
				float px = plotLeft + cellWidth * (float) i + plotWidth / (periodCount * 2) - smallTextPaint.measureText(s) / 2.0f;
				// With isCellAboveBaseSize only odd days are labelled, alternating between the two
				// rows, and the last label moves 10 dp left. Otherwise every day is labelled, with
				// even days on the lower row and odd days on the upper one.
				if (isCellAboveBaseSize())
				{
					if (i % 2 == 1)
					{
						float py;

						if (!zeroFlag)
						{
							py = plotBottom + (int) (12.0f * getMetrics().density);
							zeroFlag = true;
						}
						else
						{
							py = plotBottom + (int) (24.0f * getMetrics().density);
							zeroFlag = false;
						}
						if (i + 1 == periodCount)
						{
							px -= 10.0f * getMetrics().density;
						}
						graphCanvas.drawText(s, px, py, smallTextPaint);
					}
				}
				else
				{
					float py = ((i % 2 == 0) ? (plotBottom + (int) (24.0f * getMetrics().density)) : (plotBottom + (int) (12.0f * getMetrics().density)));
					graphCanvas.drawText(s, px, py, smallTextPaint);
				}
			}
		}
		catch (OutOfMemoryError oome)
		{
			Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Grid-only repaint for redraw's direct path: it recomputes the bounds and redraws the scale
	 * without loading any data.
	 */
	private void redrawScale() {
		try
		{
			updateLayout();
			drawScale();
		}
		catch (OutOfMemoryError oome)
		{
			Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the stored line position, or by default the middle of the glucose axis (150 on 0 to
	 * 300). A value above glucoseMax plus ten times the weight span drops to glucoseMax, and one
	 * below glucoseMin rises to glucoseMin. The allowance keeps values meant for the weight band:
	 * with a max of 300 and a span of 3, anything up to 330 is kept. Any exception returns
	 * glucoseMin.
	 */
	private float getFreeLinePosition() {
		float pos;
		try
		{
			if (AppState.getGlucoseUnitKbn() == 0)
			{
				pos = preferences.getFloat("PrefGlucoseFreeLineView", (glucoseMax + glucoseMin) / 2.0f);
			}
			else
			{
				// freeLineFallback marks that nothing was stored. A stored value is converted with
				// AppState.mgdlToMmol, while onDestroy writes it with AppState.mmolToMgdl, so the two
				// must change together.
				pos = preferences.getFloat("PrefGlucoseFreeLineView", freeLineFallback);
				if (pos != freeLineFallback)
				{
					pos = AppState.mgdlToMmol(pos);
				}
				else
				{
					pos = (glucoseMax + glucoseMin) / 2.0f;
				}
			}
			if (pos > glucoseMax + (weightMax - weightMin) * 10.0f)
			{
				pos = glucoseMax;
			}
			if (pos < glucoseMin)
			{
				pos = glucoseMin;
			}
		}
		catch (Exception ex)
		{
			ex.getMessage();
			pos = glucoseMin;
		}
		return pos;
	}

	/**
	 * Attached to dragPanel; the handle starts a drag and forwards its events here. Dragging up
	 * raises the value by one unit per 5 px in unit 0 and per 35 px otherwise. From a start of
	 * 150, moving 100 px up gives 170. The top is clamped to glucoseMax only outside weight mode,
	 * the bottom is always clamped to glucoseMin, and events are consumed only while dragging.
	 */
	private View.OnTouchListener graphTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (dragging)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					dragging = false;
				}
				event.getAction();
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if (AppState.getGlucoseUnitKbn() == 0)
					{
						freeLineValue = dragStartValue + (dragStartY - event.getRawY()) / 5.0f;
					}
					else
					{
						freeLineValue = dragStartValue + (dragStartY - event.getRawY()) / 35.0f;
					}
					if (weightMode == 0)
					{
						if (freeLineValue > glucoseMax)
						{
							freeLineValue = glucoseMax;
						}
					}
					if (freeLineValue < glucoseMin)
					{
						freeLineValue = glucoseMin;
					}
					updateDragHandle();
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Sets the plot bounds from graphWidth and graphHeight. In weight mode the weight band runs
	 * from labelMargin dp down to graphHeight × zoomStep in landscape or × minZoom in portrait,
	 * and the glucose band starts labelGap dp below it. Every mode ends the glucose band
	 * headerHeight dp above the bottom. bandHeight is recomputed even with weight mode off, from
	 * the last band bounds.
	 */
	@SuppressWarnings("deprecation")
	private void updateLayout() {
		try
		{
			plotLeft = basePadding * getMetrics().density;
			plotRight = graphWidth - plotLeft;
			if (weightMode == 1)
			{
				bandTop = labelMargin * getMetrics().density;
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					bandBottom = graphHeight * zoomStep;
				}
				else
				{
					bandBottom = graphHeight * minZoom;
				}
				plotTop = bandBottom + labelGap * getMetrics().density;
				plotBottom = graphHeight - headerHeight * getMetrics().density;
			}
			else if (walkMode == 1)
			{
				plotTop = labelGap * getMetrics().density;
				plotBottom = graphHeight - headerHeight * getMetrics().density;
			}
			else
			{
				plotTop = labelMargin * getMetrics().density;
				plotBottom = graphHeight - headerHeight * getMetrics().density;
			}
			plotWidth = plotRight - plotLeft;
			plotHeight = plotBottom - plotTop;
			bandHeight = bandBottom - bandTop;
			// Caption text is 8 dp in landscape and 9 dp in portrait. Axis value text is 13 dp,
			// dropping to 12 dp in landscape with weight mode on, where the two bands share the
			// height.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				smallTextPaint2.setTextSize(8.0f * getMetrics().density);
				smallDimPaint.setTextSize(8.0f * getMetrics().density);
				smallAccentPaint.setTextSize(8.0f * getMetrics().density);
			}
			else
			{
				smallTextPaint2.setTextSize(9.0f * getMetrics().density);
				smallDimPaint.setTextSize(9.0f * getMetrics().density);
				smallAccentPaint.setTextSize(9.0f * getMetrics().density);
			}
			valuePaint.setTextSize(13.0f * getMetrics().density);
			activityValuePaint.setTextSize(13.0f * getMetrics().density);
			accentPaint2.setTextSize(13.0f * getMetrics().density);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && weightMode == 1)
			{
				valuePaint.setTextSize(12.0f * getMetrics().density);
				activityValuePaint.setTextSize(12.0f * getMetrics().density);
				accentPaint2.setTextSize(12.0f * getMetrics().density);
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Starts a sync for category 2, then for category 1, each only if a linked device exists.
	 * ixdadexSync keeps only the last task started.
	 */
	private void startIxdadexSync() {
		try {

			Log.i("JikGraphDisp03", "StartIXDADEXSync---------CTG_VITAL_ACTIVITY--------");
			// A null result from loadCollaboByCategory means no linked device for that category;
			// only a log line is written.
			if (IxdadexTable.loadCollaboByCategory(2) != null) {
				ixdadexSync = new DataSyncTask(this, 2);
				ixdadexSync.execute();
			} else {
				Log.i("JikGraphDisp03", "[ERR]連携するデバイスがない");
			}
			Log.i("JikGraphDisp03", "StartIXDADEXSync---------CTG_VITAL_WEIGH--------");
			if (IxdadexTable.loadCollaboByCategory(1) != null) {
				ixdadexSync = new DataSyncTask(this, 1);
				ixdadexSync.execute();
			} else {
				Log.i("JikGraphDisp03", "[ERR]連携するデバイスがない");
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * Shows the drag panel and places the handle on the line. On the first call after CreateInit
	 * the value is loaded through getFreeLinePosition. In weight mode a value above glucoseMax
	 * maps to a weight as (value − glucoseMax − 1) × 0.1 + weightMin, clamped to the band. With a
	 * max of 300 and weightMin 60.5, 316 gives 62.0. The label sits centred on the handle, or
	 * under the lower image if it would go above the top.
	 */
	private void updateDragHandle() {
		try {
			dragPanel.setVisibility(View.VISIBLE);
			dragPanel.invalidate();
			if (weightMode == 1) {
				if (freeLineValue < 0.0f) {
					dragStartValue = getFreeLinePosition();
					freeLineValue = dragStartValue;
				}
				if (freeLineValue <= glucoseMax) {
					valueLabel.setText(AppState.formatGlucoseValue(freeLineValue));
					dragHandle.setY(glucoseToY(freeLineValue) - dragHandle.getHeight() / 2);
				} else {
					float valueLine = (freeLineValue - glucoseMax - 1.0f) * 0.1f + weightMin;
					if (valueLine < weightMin) {
						valueLine = weightMin;
					}
					if (valueLine > weightMax) {
						valueLine = weightMax;
					}
					valueLabel.setText(String.format("%.1f", valueLine));
					dragHandle.setY(weightToY(valueLine) - dragHandle.getHeight() / 2);
				}
			} else {
				if (freeLineValue < 0.0f) {
					dragStartValue = getFreeLinePosition();
					freeLineValue = dragStartValue;
				}
				valueLabel.setText(AppState.formatGlucoseValue(freeLineValue));
				dragHandle.setY(glucoseToY(freeLineValue) - dragHandle.getHeight() / 2);
			}
			dragHandleLower.setY(dragHandle.getY() + dragHandle.getHeight() / 2);
			if (dragHandle.getY() - valueLabel.getHeight() / 2 < 0) {
				valueLabel.setY(dragHandle.getY() + dragHandle.getHeight() / 2 + dragHandleLower.getHeight());
			} else {
				valueLabel.setY(dragHandle.getY() - valueLabel.getHeight() / 2);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds the screen state; onCreate calls it and so does every rotation. It starts the syncs,
	 * binds the views and drag listeners, creates the paints and loads the modes. It then sets the
	 * button images, the orientation and the layout listener, and finally the disclaimer, the fit
	 * sync and the tabs. The marker lists are created here, so drawGraph cannot run before the
	 * first CreateInit.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void CreateInit() {
		super.CreateInit();
		setRefreshListener(this);
		startIxdadexSync();
		walkModeButton = (Button) findViewById(ViewIds.btnWalkMode);
		weightModeButton = (Button) findViewById(ViewIds.btnWeightMode);
		Rect visibleFrameSize = new Rect();
		Window dWindow = getWindow();
		View decorView = dWindow.getDecorView();
		decorView.getWindowVisibleDisplayFrame(visibleFrameSize);

		// -1 marks the line as unset, so after a rotation it is read again from preferences rather
		// than kept from before.
		freeLineValue = -1.0f;
		dragStartY = -1.0f;
		graphFrame = (FrameLayout) findViewById(ViewIds.graphFrame);
		dragPanel = (LinearLayout) findViewById(ViewIds.dragPanel);
		dragHandle = (ImageView) findViewById(ViewIds.dragHandle);
		dragHandleLower = (ImageView) findViewById(ViewIds.dragHandleLower);
		valueLabel = (TextView) findViewById(ViewIds.valueLabel);
		dragPanel.setVisibility(LinearLayout.INVISIBLE);
		rotateButton = (Button) findViewById(ViewIds.btnRotation);

		dragging = false;
		// The label and the lower image forward their touches to the handle, so pressing any of
		// the three starts a drag. The handle passes events on to dragPanel, whose listener
		// applies each move.
		valueLabel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return dragHandle.onTouchEvent(event);
			}
		});
		dragHandleLower.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return dragHandle.onTouchEvent(event);
			}
		});
		dragHandle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dragging = true;
					dragStartValue = freeLineValue;
					dragStartY = event.getRawY();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dragging = false;
				}
				return dragPanel.onTouchEvent(event);
			}
		});
		dragPanel.setOnTouchListener(graphTouchListener);
		rangeLength = defaultTotalSpan;
		unitType = 1;
		updateRangeForExpand(false);
		onDataUpdated();
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(11.0f * getMetrics().density);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextSize(13.0f * getMetrics().density);
		accentPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		accentPaint2.setColor(getResources().getColor(ColorIds.primaryAccent));
		accentPaint2.setTextSize(13.0f * getMetrics().density);
		activityValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activityValuePaint.setColor(getResources().getColor(ColorIds.secondaryAccent));
		activityValuePaint.setTextSize(13.0f * getMetrics().density);
		smallDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallDimPaint.setColor(getResources().getColor(ColorIds.secondaryAccent));
		smallDimPaint.setTextSize(9.0f * getMetrics().density);
		smallTextPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallTextPaint2.setColor(Color.BLACK);
		smallTextPaint2.setTextSize(9.0f * getMetrics().density);
		smallAccentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallAccentPaint.setColor(getResources().getColor(ColorIds.primaryAccent));
		smallAccentPaint.setTextSize(9.0f * getMetrics().density);
		walkPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		walkPointPaint.setColor(getResources().getColor(ColorIds.primaryAccent));
		walkPointPaint.setAntiAlias(true);
		walkPointPaint.setStrokeWidth(1.5f * getMetrics().density);
		weightPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		weightPointPaint.setColor(getResources().getColor(ColorIds.afterMealPoint));
		weightPointPaint.setAntiAlias(true);
		weightPointPaint.setStrokeWidth(1.5f * getMetrics().density);
		eventPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		eventPointPaint.setColor(getResources().getColor(ColorIds.timeZone7Point));
		eventPointPaint.setAntiAlias(true);
		eventPointPaint.setStrokeWidth(1.5f * getMetrics().density);
		eventPointPaintAlt = new Paint(Paint.ANTI_ALIAS_FLAG);
		eventPointPaintAlt.setColor(getResources().getColor(ColorIds.timeZone8Point));
		eventPointPaintAlt.setAntiAlias(true);
		eventPointPaintAlt.setStrokeWidth(1.5f * getMetrics().density);
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setARGB(125, 0, 0, 0);
		barShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barShadePaint.setARGB(125, 0, 0, 0);
		gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridLinePaint.setColor(getResources().getColor(ColorIds.weightLine));
		gridLinePaint.setAntiAlias(true);
		gridLinePaint.setStrokeWidth(1.5f * getMetrics().density);
		// The header column is as wide as the wider of "99999" in the step label paint and the
		// glucose unit name, plus 10 dp. The comparison is done on widths cut to whole pixels.
		String widest = AppState.getGlucoseUnitName(true);
		float minDraw = (int) accentPaint2.measureText("99999") > (int) smallTextPaint2.measureText(widest) ? accentPaint2.measureText("99999") : smallTextPaint2.measureText(widest);
		headerImage.setLayoutParams(new LinearLayout.LayoutParams((int) (minDraw + 10.0f * getMetrics().density), -1));
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults: walk mode on, weight and event modes off.
		walkMode = preferences.getInt("PrefJikeiGraphWalkMode", 1);
		weightMode = preferences.getInt("PrefJikeiGraphWeightMode", 0);
		eventMode = preferences.getInt("PrefJikeiGraphEventMode", 0);
		if (walkMode == 1)
		{
			if (preferences.getInt("PrefActivityDisp", 0) == 1)
			{
				walkModeButton.setBackgroundResource(DrawableIds.btnWalkOnActivity);
			}
			else
			{
				walkModeButton.setBackgroundResource(DrawableIds.btnWalkOn);
			}
		}
		else if (preferences.getInt("PrefActivityDisp", 0) == 1)
		{
			walkModeButton.setBackgroundResource(DrawableIds.btnWalkOffActivity);
		}
		else
		{
			walkModeButton.setBackgroundResource(DrawableIds.btnWalkOff);
		}
		if (weightMode == 1)
		{
			weightModeButton.setBackgroundResource(DrawableIds.btnWeightOn);
		}
		else
		{
			weightModeButton.setBackgroundResource(DrawableIds.btnWeightOff);
		}
		visibleMarkerIndexes = new ArrayList<Integer>();
		visibleMarkerIndexes.clear();
		markers = new ArrayList<Marker>();
		markers.clear();
		// Missing or true means portrait. Btn_Click_Rotation writes this preference before it
		// calls CreateInit again, so the orientation requested here matches the one it just
		// picked.
		boolean rotVertical = preferences.getBoolean("PrefJikeiGraphRotVertical", true);
		if (rotVertical == false)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			rotateButton.setBackgroundResource(DrawableIds.btnRotateLandscape);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			rotateButton.setBackgroundResource(DrawableIds.btnRotatePortrait);
		}
		// graphHeight is updated on every layout pass of graphView. The listener from an earlier
		// CreateInit call is removed first.
		if (graphLayoutListener != null) {
			graphView.getViewTreeObserver().removeOnGlobalLayoutListener(graphLayoutListener);
		}
		graphLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				graphHeight = graphView.getHeight();
			}
		};
		graphView.getViewTreeObserver().addOnGlobalLayoutListener(graphLayoutListener);

		boolean isEnable = FeatureFlags.isEnabled();
		boolean isOfficialApp = AppVariantChecker.isOfficialBuild();

		// The alternate disclaimer is used only in portrait, and only when the feature flag is on
		// or the build is the official one.
		if ((isEnable || isOfficialApp) && rotVertical) {
			TextView disclaimer = (TextView) findViewById(ViewIds.disclaimer);
			disclaimer.setText(getString(StringIds.disclaimerAlt));
		}

		// Google Fit sync starts only when a Google account is already signed in and
		// ComFunc.CheckGoogleFitSyncStart allows it.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if (account != null){
			if(ComFunc.CheckGoogleFitSyncStart(this)){
			GoogleFitSynchronize.getInstance(account);
			GoogleFitSynchronize.BuildSync(this, 1);
			}
		}

		openGraphScreen(this, NoteDestination.JIK_GRAPH_DISP_03);

	}

	public void openGraphScreen(Activity activity, NoteDestination tabId) {
		NoteTabNavigator.setupTabButtons(this,activity,tabId);
	}

	/**
	 * Opens the settings dialog in the top-right corner, sized 40% × 65% of the display in
	 * landscape and 65% × 40% in portrait. On dismiss the three modes are read again from
	 * preferences and the chart is redrawn through the task. A tap while a redraw is busy is
	 * ignored.
	 */
	public void BtnDispSelect_Click(View view) {
		if (!busy)
		{
			try
			{
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				preferences = PreferenceManager.getDefaultSharedPreferences(this);
				JikeiGraphSettingsDialog dialog = new JikeiGraphSettingsDialog(this);
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.gravity = Gravity.RIGHT | Gravity.TOP;
				params.x = 0;
				params.y = 0;
				dialog.getWindow().setAttributes(params);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					dialog.setWidth((int) ((double) display.getWidth() * 0.4));
					dialog.setHeight((int) ((double) display.getHeight() * 0.65));
				}
				else
				{
					dialog.setWidth((int) ((double) display.getWidth() * 0.65));
					dialog.setHeight((int) ((double) display.getHeight() * 0.4));
				}
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						walkMode = preferences.getInt("PrefJikeiGraphWalkMode", 1);
						weightMode = preferences.getInt("PrefJikeiGraphWeightMode", 0);
						eventMode = preferences.getInt("PrefJikeiGraphEventMode", 0);
						drawState = 0;
						redraw(true, true, true);
					}
				});
				FeatureFlags.isEnabled(dialog.getContext());
				dialog.show();
			}
			catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/**
	 * Toggles walk mode from the stored preference, not from the field. It then sets the button
	 * image according to PrefActivityDisp, saves the new value with commit, and redraws through
	 * the task. A tap while busy is ignored.
	 */
	public void BtnWalkMode_Click(View view) {
		if (!busy)
		{
			try
			{
				preferences = PreferenceManager.getDefaultSharedPreferences(this);
				walkMode = preferences.getInt("PrefJikeiGraphWalkMode", 1);
				if (walkMode == 0)
				{
					walkMode = 1;
					if (preferences.getInt("PrefActivityDisp", 0) == 1)
					{
						walkModeButton.setBackgroundResource(DrawableIds.btnWalkOnActivity);
					}
					else
					{
						walkModeButton.setBackgroundResource(DrawableIds.btnWalkOn);
					}
				}
				else
				{
					walkMode = 0;
					if (preferences.getInt("PrefActivityDisp", 0) == 1)
					{
						walkModeButton.setBackgroundResource(DrawableIds.btnWalkOffActivity);
					}
					else
					{
						walkModeButton.setBackgroundResource(DrawableIds.btnWalkOff);
					}
				}
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("PrefJikeiGraphWalkMode", walkMode);
				edit.commit();
				drawState = 0;
				redraw(true, true, true);
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * Toggles weight mode the same way. updateLayout reads the new value, so the redraw also
	 * re-splits the height into bands.
	 */
	public void BtnWeightMode_Click(View view) {
		if (!busy)
		{
			try
			{
				preferences = PreferenceManager.getDefaultSharedPreferences(this);
				weightMode = preferences.getInt("PrefJikeiGraphWeightMode", 0);
				if (weightMode == 0)
				{
					weightMode = 1;
					weightModeButton.setBackgroundResource(DrawableIds.btnWeightOn);
				}
				else
				{
					weightMode = 0;
					weightModeButton.setBackgroundResource(DrawableIds.btnWeightOff);
				}
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("PrefJikeiGraphWeightMode", weightMode);
				edit.commit();
				drawState = 0;
				redraw(true, true, true);
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * Asks for the other orientation, with any orientation other than portrait or landscape
	 * treated as portrait so that landscape is requested. It saves the choice as
	 * PrefJikeiGraphRotVertical and calls CreateInit to rebuild the views and listeners.
	 */
	public void Btn_Click_Rotation(View view) {
		try
		{
			boolean nextVertical = true;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				rotateButton.setBackgroundResource(DrawableIds.btnRotateLandscape);
				nextVertical = false;
			}
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				rotateButton.setBackgroundResource(DrawableIds.btnRotatePortrait);
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				rotateButton.setBackgroundResource(DrawableIds.btnRotateLandscape);
				nextVertical = false;
			}
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("PrefJikeiGraphRotVertical", nextVertical);
			edit.commit();
			System.gc();
			CreateInit();
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
	}

	/**
	 * The disclaimer text size is fitted to the display width before CreateInit, which may later
	 * replace the text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.jik_graph_disp03);
		TextView disclaimer = (TextView) findViewById(ViewIds.disclaimer);
		String disclaimerText = getText(StringIds.disclaimerText).toString();
		float textSize = AppState.fitTextSize(disclaimerText, getDisplayWidth(), getMetrics());
		disclaimer.setTextSize(textSize);
		CreateInit();

	}

	@Override
	protected void onDestroy() {
		try
		{
			SharedPreferences.Editor edit = preferences.edit();
			float val;
			// Unit 0 stores the value as it is. The other unit goes through AppState.mmolToMgdl so
			// that getFreeLinePosition can turn it back with AppState.mgdlToMmol.
			if (AppState.getGlucoseUnitKbn() == 0)
			{
				val = freeLineValue;
			}
			else
			{
				val = AppState.mmolToMgdl(freeLineValue);
			}
			edit.putFloat("PrefGlucoseFreeLineView", val);
			edit.commit();
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
		super.onDestroy();
	}

	/**
	 * Tests the tap against the icons from last to first, so when icons overlap the one drawn last
	 * wins. The tap x is shifted by scrollPosition because marker bounds are in bitmap
	 * coordinates. Nothing happens while busy or with event mode off.
	 */
	@Override
	public void onDown(MotionEvent e) {
		super.onDown(e);
		if (busy)
		{
			return;
		}
		if (eventMode == 0)
		{
			return;
		}
		for (int i = visibleMarkerIndexes.size() - 1; i >= 0; i--)
		{
			if (e.getX() + scrollPosition >= markers.get(visibleMarkerIndexes.get(i)).left && e.getX() + scrollPosition <= markers.get(visibleMarkerIndexes.get(i)).right
					&& e.getY() >= markers.get(visibleMarkerIndexes.get(i)).top && e.getY() <= markers.get(visibleMarkerIndexes.get(i)).bottom)
			{
				int markerIndex = visibleMarkerIndexes.get(i);
				highlightMarker(markerIndex);
				showEventDetail(markerIndex);
				return;
			}
		}
	}

	/**
	 * markerIndex is a marker index but is looked up through visibleMarkerIndexes; this gives the
	 * same marker because drawGraph fills that list with 0 to n − 1 in order. The dialog takes 90%
	 * × 80% of the display.
	 */
	protected void showEventDetail(int markerIndex) {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DayDetailDialog dialog = new DayDetailDialog(this);
		dialog.setWidth((int) ((double) display.getWidth() * 0.9));
		dialog.setHeight((int) ((double) display.getHeight() * 0.8));
		dialog.setType(markers.get(visibleMarkerIndexes.get(markerIndex)).type);
		dialog.setDate(markers.get(visibleMarkerIndexes.get(markerIndex)).groupKey);
		dialog.show();
	}

	/**
	 * Redraws every icon's normal image onto graphBitmap, which covers any earlier highlight. It
	 * then draws the chosen icon's alternate image on top and posts the bitmap to the surface,
	 * shifted left by scrollPosition.
	 */
	protected void highlightMarker(int markerIndex) {
		try
		{
			Canvas tempCanvas = new Canvas(graphBitmap);
			for (int i = 0; i < markers.size(); i++)
			{
				tempCanvas.drawBitmap(markers.get(visibleMarkerIndexes.get(i)).bitmap, markers.get(visibleMarkerIndexes.get(i)).left, markers.get(visibleMarkerIndexes.get(i)).top, null);
			}
			tempCanvas.drawBitmap(markers.get(markerIndex).bitmapAlt, markers.get(markerIndex).left, markers.get(markerIndex).top, null);
			surfaceCanvas = surfaceHolder.lockCanvas();
			surfaceCanvas.drawBitmap(graphBitmap, scrollPosition * -1, 0.0f, null);
			surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Same redraw as highlightMarker without the alternate image, so every icon returns to its
	 * normal look.
	 */
	protected void clearMarkerHighlight() {
		try
		{
			Canvas tempCanvas = new Canvas(graphBitmap);
			for (int i = 0; i < markers.size(); i++)
			{
				tempCanvas.drawBitmap(markers.get(visibleMarkerIndexes.get(i)).bitmap, markers.get(visibleMarkerIndexes.get(i)).left, markers.get(visibleMarkerIndexes.get(i)).top, null);
			}
			surfaceCanvas = surfaceHolder.lockCanvas();
			surfaceCanvas.drawBitmap(graphBitmap, scrollPosition * -1, 0.0f, null);
			surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onSingleTapUp(MotionEvent e) {
		super.onSingleTapUp(e);
		if (busy)
		{
			return;
		}
		if (eventMode == 0)
		{
			return;
		}
		clearMarkerHighlight();
	}

	/**
	 * Callback from CalendarGraphActivity; the first flag picks the background task path in
	 * redraw.
	 */
	@Override
	public void refresh(boolean regenerateDataset, boolean drawAll, boolean weekBorderNeeded) {
		redraw(regenerateDataset, drawAll, weekBorderNeeded);
	}

	/**
	 * With bTask true, a GraphRedrawTask starts unless one is busy; busy is set before execute, so
	 * a second call in the meantime does nothing. Otherwise the grid is repainted directly, the
	 * scroll snaps and the bitmap is posted. On failure the canvas is unlocked if it was locked,
	 * and a toast is shown.
	 */
	public void redraw(boolean bTask, boolean drawAll, boolean weekBorderNeeded) {
		try
		{
			onLayoutReady();
			surfaceCanvas = surfaceHolder.lockCanvas();
			if (bTask)
			{
				if (!busy)
				{
					busy = true;
					redrawTask = new GraphRedrawTask(this, drawAll, weekBorderNeeded);
					redrawTask.execute(new Integer[0]);
				}
			}
			else
			{
				initBitmaps(false, weekBorderNeeded);
				redrawScale();
				scrollPosition = computeSnapPosition();
				updateRangeLabel();
				surfaceCanvas.drawBitmap(graphBitmap, scrollPosition * -1, 0.0f, null);
				surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
				refreshControls();
				onDataUpdated();
			}
		}
		catch (Exception e)
		{
			if (surfaceCanvas != null) {
				try { surfaceHolder.unlockCanvasAndPost(surfaceCanvas); } catch (Exception ex) {}
			}
			onDataUpdated();
			Toast.makeText(getBaseContext(), "ReDraw Exception", Toast.LENGTH_LONG).show();
		}
	}
}
