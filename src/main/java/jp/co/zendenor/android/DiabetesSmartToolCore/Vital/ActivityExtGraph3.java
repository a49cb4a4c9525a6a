/*
 * Draws a bar chart of daily activity values over a date range, one bar per day, using the
 * date-range graph fields and bitmaps it inherits. CreateInit sets up the paints, sizes the label
 * column, restores the saved orientation and starts a category-2 device sync. Redraw requests
 * reach redrawCanvas, which either starts a DrawTask to render the axes, grid, y labels and bars
 * in the background, or redraws only the scale and posts the cached bitmap. Before any grid is
 * drawn, computeRange chooses the y scale from the activity records in the range. computeBounds
 * must run before any coordinate mapping, because dateToX and valueToY read the plot fields it
 * sets.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.ActivityExtDayRecord;
import app.db.IxdadexTable;

import app.ixdadex.DataSyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateRangeGraphActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.NoteBookConfig;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.NoteTabController;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class ActivityExtGraph3 extends DateRangeGraphActivity implements DateRangeGraphActivity.RedrawListener, NoteBookConfig {
	private Button rotateButton;

	private DataSyncTask ixdadexSync;
	private ViewTreeObserver.OnGlobalLayoutListener graphLayoutListener;
	
	private Paint labelPaint;
	private Paint unitPaint;
	private Paint barPaint;
	
	/**
	 * Default top of the y axis. Together with stepSize it fixes stepCount at (3600 - 0) / 600 = 6
	 * grid intervals.
	 */
	private final int maxRange = 60*60;
	private final int stepSize = 600;
	private final int minRange = 0;
	private final int defaultStep = 600;
	private final int gridScale = 100;
	/**
	 * Top of the y axis. computeRange rewrites it on every chart draw, together with currentStep.
	 */
	private int rangeMax = maxRange;

	private int rangeMin = minRange;
		
	private int currentStep = defaultStep;
	/**
	 * Stays 6 even after computeRange changes the scale, because rangeMax is always six times
	 * currentStep. The y axis therefore always carries seven labels.
	 */
	private int stepCount = (maxRange - minRange)/stepSize;

	/**
	 * Maps a date to an x position: a whole column per day, plus fractions of that column for
	 * hours and minutes. The day column comes from AppState.daysBetweenDates on the two dates. With
	 * plotWidth 700 and rangeMonthCount 7, day 2 at 12:00 lands at plotLeft + 200 + 50. Returns 0
	 * if anything throws.
	 */
	private float dateToX(Date startTime, Date startEvent, int hours, int minutes) {
		float xPos = 0;
		
		try {
			int dayCount = AppState.daysBetweenDates(startEvent, startTime);
			xPos = (plotLeft + ((plotWidth/rangeMonthCount)*dayCount)) + ((plotWidth/(rangeMonthCount*24f))*hours) + ((plotWidth/(rangeMonthCount*1440f))*minutes); 
		}
		catch (Exception ex) {}
		
		return xPos;
	}
	
	/**
	 * Clamps values at or below rangeMin to plotBottom and values at or above rangeMax to plotTop,
	 * and maps the values between them linearly. Example: range 0..3600 with plotTop 20 and
	 * plotBottom 420 (plotHeight 400) puts 900 at 420 - 900*400/3600 = 320. Returns 0 if anything
	 * throws.
	 */
	protected float valueToY(double value) {
		float yPos = 0;
		
		try {
			if (value <= rangeMin) {
				yPos = plotBottom;
			}
			else if (value >= rangeMax) {
				yPos = plotTop;
			}
			else {
				yPos = (float)(plotBottom - ((value - rangeMin) * plotHeight) / (rangeMax - rangeMin));
			}
		}
		catch (Exception ex) {}
		
		return yPos;
	}
	
	/**
	 * RedrawListener callback registered in CreateInit; it forwards all three flags unchanged.
	 */
	@Override
	public void redraw(boolean loadData, boolean imageLoaded, boolean isRedraw) {
		redrawCanvas(loadData, imageLoaded, isRedraw);
	}
	
	/**
	 * The date range is reset before anything is drawn. With loadData the drawing is handed to a
	 * DrawTask, and the loading flag keeps a second task from starting. Otherwise the cached
	 * bitmap is scrolled by viewPosition and posted directly. Range listeners run even when drawing
	 * fails.
	 */
	public void redrawCanvas(boolean loadData, boolean imageLoaded, boolean isRedraw) {
		try {
			// 日付範囲を設定
			onRangeReset();
			
			surfaceCanvas = surfaceHolder.lockCanvas();
			
			if (loadData) {
				if (!loading) {
					loading = true;
					loadTask = new DrawTask(this, imageLoaded, isRedraw);
					loadTask.execute();
				}
			}
			else {
				initBitmaps(false, isRedraw);
				redrawScale();
				// The view position is recomputed before updateOffset and before the bitmap is
				// drawn at its negated value. This shows the slice of the wider graphBitmap that
				// starts viewPosition pixels in.
				viewPosition = computeViewPosition();
				updateOffset();
				surfaceCanvas.drawBitmap(graphBitmap, -1 * viewPosition, 0, null);

				surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
				
				// 日付範囲ラベルを更新
				updateRangeLabel();
				// 日付範囲リスナを実行
				onRangeChanged();
			}
		}
		catch (Exception ex) {
			// The locked canvas is still posted so the surface is released. A failure while
			// posting is ignored so that the range listeners and the toast still run.
			if (surfaceCanvas != null) {
				try { surfaceHolder.unlockCanvasAndPost(surfaceCanvas); } catch (Exception e) {}
			}
			// 日付範囲リスナを実行
			onRangeChanged();
			
			Toast t = Toast.makeText(this.getBaseContext(), "ReDraw Exception", Toast.LENGTH_LONG);
			t.show();
		}
	}

	/**
	 * Renders the full chart in a fixed order: bounds, x axis (which also clears the background),
	 * y range, horizontal grid with labels, then bars. Returns false if anything throws, true
	 * otherwise.
	 */
	private boolean drawChart(boolean isRedraw) {
		boolean ret = true;
		
		try
		{
			try {
				// A 200 ms pause comes before drawing. An interrupt is swallowed and drawing
				// carries on.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			
			// グラフ領域のrect指定
			computeBounds();
			
			// X軸
			drawXAxis();
			
			//縦軸
			labelCanvas.drawColor(this.getResources().getColor(ColorIds.graphBackground));
			// This must come before the grid loop, because the labels are computed from
			// currentStep.
			computeRange();
			DashedLine d = new DashedLine(new float[] {2,2});

			// Row i runs from the top (i = 0) down to the bottom (i = stepCount). The label is
			// rangeMin + (stepCount - i) * currentStep, so with step 600 the rows read 3600 down
			// to 0.
			for (int i = 0; i <= stepCount; i++) {
				Point p1 = new Point();
				Point p2 = new Point();

				p1.set((int)(plotLeft + gridPaint.getStrokeWidth()), (int)(plotTop + (plotHeight / stepCount) * i));
				p2.set((int)(plotRight - gridPaint.getStrokeWidth()), (int)(plotTop + (plotHeight / stepCount) * i));
				// The top and bottom lines are skipped because the frame rectangle from drawXAxis
				// already covers them.
				if (i != 0 && i != stepCount) {
					d.drawDashedLine(graphCanvas, minorGridPaint, p1, p2);
				}

				// グラフのラベル設定
				String graysoclelabel = String.valueOf(rangeMin + ((stepCount - i) * currentStep));
				// The label baseline sits 5 dp below its grid line.
				float graysoclePos = p1.y + 5 * getMetrics().density;
				// Labels are right-aligned within graphImageView, with 5 dp of padding on the
				// right.
				labelCanvas.drawText(graysoclelabel, graphImageView.getWidth() - labelPaint.measureText(graysoclelabel) - 5 * getMetrics().density, graysoclePos, labelPaint);
											
				// The unit text is drawn once, one and a half label text sizes below the top grid
				// line.
				if (i == 0) {
					String kcal = "(" + getResources().getString(StringIds.activityUnit) + ")";
					float kcalPos = p1.y + (labelPaint.getTextSize() + labelPaint.getTextSize() / 2);
					labelCanvas.drawText(kcal, graphImageView.getWidth() - unitPaint.measureText(kcal) - 5 * getMetrics().density, kcalPos, unitPaint);
				}
			}

			String startDate = "";
			String endDate = "";
			// Builds eight-digit yyyyMMdd keys. The deprecated Date getters return years offset by
			// 1900 and zero-based months, hence the +1900 and +1.
			startDate = String.valueOf(rangeStart.getYear()+1900) + String.format("%1$02d", rangeStart.getMonth()+1) + String.format("%1$02d", rangeStart.getDate());
			endDate = String.valueOf(rangeEnd.getYear()+1900) + String.format("%1$02d", rangeEnd.getMonth()+1) + String.format("%1$02d", rangeEnd.getDate());
			ActivityExtDayRecord ad = new ActivityExtDayRecord();
			ArrayList<ActivityExtDayRecord> resultList = new ArrayList<ActivityExtDayRecord>();
			// Fills resultList with the records whose dates fall in the span.
			ad.loadByDateSpan(startDate, endDate, resultList);

			for (int i = 0; i < resultList.size(); i++)
			{
				double value = resultList.get(i).getValue();
				// Zero or negative values draw no bar.
				if (value > 0)
				{
					// The stored yyyyMMdd date is rebuilt as yyyy/MM/dd for parseSlashDate.
					// Passing 0 hours and 0 minutes places the bar at the left edge of its day
					// column.
					float xPos = dateToX(rangeStart, AppState.parseSlashDate(resultList.get(i).getDate().substring(0, 4) + "/" + resultList.get(i).getDate().substring(4, 6) + "/" + resultList.get(i).getDate().substring(6, 8)), 0, 0);
					float yPos = valueToY(value);
					int r = 250;
					int g = 134;
					int b = 5;
					// The start and end colours are the same, so the gradient paints a flat fill.
					LinearGradient linearGradient = new LinearGradient(xPos + 1 * getMetrics().density, yPos, (int)cellWidth + xPos - 1 * getMetrics().density, yPos, Color.rgb(r, g, b), Color.rgb(r, g, b), Shader.TileMode.CLAMP);
					barPaint.setShader(linearGradient);
					// The bar is inset 1 dp from each column edge and runs from the value's y down
					// to 1 dp above plotBottom.
					graphCanvas.drawRect(xPos + 1 * getMetrics().density, yPos, (int)cellWidth + xPos - 1 * getMetrics().density, (int)plotBottom - 1 * getMetrics().density, barPaint);
				}
			}
		}
		catch (Exception ex) { ret = false; }
		
		return ret;
	}

	// X軸描画
	private void drawXAxis() {
	    // Clears graphCanvas to the background colour, draws the plot frame and the vertical day
	    // dividers, then writes month/day labels beneath the plot. OutOfMemoryError and other
	    // failures are reported by toast instead of being thrown.
	    try
	    {
	    	int stepUnit = 1;

	    	Calendar c = Calendar.getInstance();
			
			// 背景の塗りつぶし
			graphCanvas.drawColor(this.getResources().getColor(ColorIds.graphBackground));
			
			// 背景枠の描画
			graphCanvas.drawRect(plotLeft, plotTop, plotRight, plotBottom, gridPaint);
			
			// Loops over every column boundary including both outer edges. The edge lines
			// themselves are skipped because the frame already draws them.
			for (int i = 0; i <= rangeMonthCount; i++)
			{
				float xPos = plotLeft + (cellWidth * i);
				float xPos2 = xPos;

				// Narrow cells get a solid axis line at each inner boundary and a minor line half
				// a cell to the left of every boundary from the second onward. That puts one
				// midline inside each column, including the last.
				if (isCellNarrow())
				{
					if (i != 0)
					{
						if (i != rangeMonthCount)
						{ 
							graphCanvas.drawLine(xPos, plotTop, xPos, plotBottom, axisPaint);
						}
						
						graphCanvas.drawLine(xPos2 - cellWidth / 2, plotTop, xPos2 - cellWidth / 2, plotBottom, minorGridPaint);
					}
				}
				else
				{
					// Cells that are not narrow get only the inner boundaries, drawn in the minor
					// paint.
					if (i != 0 && i != rangeMonthCount)
					{
						graphCanvas.drawLine(xPos, plotTop, xPos, plotBottom, minorGridPaint);
					}
				}
			}
			
			float xPos = 0;
			float xPos2;
			int xPosWideFlg = 0;
			String dateStr = "";
			
			// 月日ラベル
			for (int i = 0; i < rangeMonthCount; i += stepUnit) {
				// 日ラベル
				c.setTime(rangeStart);
				// The column date is rangeStart plus i days; c is reset to rangeStart on each pass
				// so the days do not accumulate.
				c.add(Calendar.DATE, i);
				Date currentDate = c.getTime();
				dateStr = AppState.formatMonthDay(currentDate.getMonth()+1, currentDate.getDate());
				
				// Centres the label in its column, since plotWidth / (rangeMonthCount * 2) is half
				// a column. Example: plotWidth 700 over 7 columns gives a half column of 50, so a
				// label 30 wide starts 35 into its column.
				xPos = plotLeft + (cellWidth * i) + ((plotWidth / (rangeMonthCount * 2 * stepUnit)) - (textPaintSmall.measureText(dateStr) / 2));
				xPos2 = xPos;

				// In wide mode only odd columns are labelled. Their baselines (held in xPos2)
				// alternate between 12 dp and 24 dp below the plot.
				if (isCellWide()) {
					if ((i % (2 * stepUnit)) == 1) {
						if (xPosWideFlg == 0) {
							xPos2 = plotBottom + (int)(1 * 12f * getMetrics().density);
							xPosWideFlg = 1;
						}
						else {
							xPos2 = plotBottom + (int)(2 * 12f * getMetrics().density);
							xPosWideFlg = 0;
						}
						// The label in the last column is pulled 10 dp to the left.
						if ((i + 1) == rangeMonthCount) {
							xPos = xPos - 10f * getMetrics().density;
						}
						graphCanvas.drawText(dateStr, xPos, xPos2, textPaintSmall);
					}
				}
				else {
					// Otherwise every column is labelled: even columns on the lower row (24 dp)
					// and odd columns on the upper row (12 dp), so adjacent labels sit on
					// different rows.
					if (i%(2*stepUnit) == 0) {
						xPos2 = plotBottom + (int)(2 * 12f * getMetrics().density);
					}
					else {
						xPos2 = plotBottom + (int)(1 * 12f * getMetrics().density);
					}
					graphCanvas.drawText(dateStr, xPos, xPos2, textPaintSmall);
				}
	    	}
	    }
	    catch (OutOfMemoryError ex) {
	    	Toast t = Toast.makeText(this.getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG);
	    	t.show();
	    }
	    catch (Exception ex) {
	    	Toast t = Toast.makeText(this.getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG);
	    	t.show();
	    }
	}
	
	// グラフ表示再描画
	private void redrawScale() {
	    // Used by the non-loading redraw path. It recomputes the plot rectangle for the current
	    // graph size and redraws the x axis only.
	    try
	    {
	    	computeBounds();
			drawXAxis();
		}
	    catch (OutOfMemoryError ex) {
	    	Toast t = Toast.makeText(this.getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG);
	    	t.show();
	    }
	    catch (Exception ex) {
	    	Toast t = Toast.makeText(this.getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG);
	    	t.show();
	    }
	}

	/**
	 * Margins are in dp and are scaled by density; the right margin mirrors the left. Example:
	 * marginLeft 10 at density 2 gives plotLeft 20, and with graphWidth 720 that gives plotRight
	 * 700 and plotWidth 680.
	 */
	private void computeBounds() {
		try
		{
			plotLeft = marginLeft * getMetrics().density; 
			plotRight = graphWidth - plotLeft;
			plotTop = marginTop * getMetrics().density;
			plotBottom = graphHeight - marginBottom * getMetrics().density;
			plotWidth = plotRight - plotLeft;
			plotHeight = plotBottom - plotTop;
		}
		catch (Exception ex) { }
	}
	
	/**
	 * Starts a category-2 DataSyncTask only when IxdadexTable holds a collaboration entry for that
	 * category. Any failure is logged and does not stop screen setup.
	 */
	private void startIxdadexSync() {
		try {
			Log.i("ActivityExtGraph2", "StartIXDADEXSync-----------------");

			if (IxdadexTable.loadCollaboByCategory(2) != null ) {
				ixdadexSync = new DataSyncTask(this, 2);
				ixdadexSync.execute();
			}
			else {
				Log.i("ActivityExtGraph2", "[ERR]連携するデバイスがない");
			}
		} catch (Exception ex) {
			String s = ex.getMessage();
			Log.e("ActivityExtGraph3", "StartIXDADEXSync failed", ex);
		}
	}

	/**
	 * Rounds the first value from getActivityRangeByDate up to a whole multiple of 3600 for the
	 * axis top, with the step set to one sixth of that. Example: 5000 gives ceil(1.39) = 2, so
	 * rangeMax is 7200 and the step is 1200. Zero or less falls back to 3600/600, and on an
	 * exception the previous scale is kept.
	 */
	private void computeRange() {
		try {
			double[] minMax = new double[2];
			new ActivityExtDayRecord().getActivityRangeByDate(rangeStart, rangeEnd, minMax);
			if (minMax[0] <= 0) {
				rangeMax = 60 * 60;
				currentStep = 600;
			} else {
				rangeMax = (int)(Math.ceil(minMax[0] / 3600) * 3600);
				currentStep = (int)(Math.ceil(minMax[0] / 3600) * 600);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The rotate button is made unclickable on the UI thread in onPreExecute while the chart draws
	 * and is enabled again in onPostExecute. A cancelled task returns -1.
	 */
	public class DrawTask extends DateRangeGraphActivity.GraphLoadTask {
		
		public DrawTask(Context mainActivity, boolean loadData, boolean isRedraw) {
			super(mainActivity, loadData, isRedraw);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rotateButton.setClickable(false);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			rotateButton.setClickable(true);
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			Integer ret = 0;
	
			try {
				drawChart(first);
				
				// Cancellation is only checked after drawChart has finished.
				if (this.isCancelled()) {
					ret = -1;
				}
			}
			catch (Exception ex) {
				Toast t = Toast.makeText(getBaseContext(), "doInBackground Exception", Toast.LENGTH_LONG);
				t.show();
			}
			
			return ret;
		}
	}
	
	/**
	 * Flips the orientation based on the current configuration; an undefined orientation is
	 * treated like portrait and switches to landscape. The choice is saved under
	 * PrefActivityGraphRotVertical (true means portrait), which CreateInit reads back when it runs
	 * again at the end.
	 */
	public void Btn_Click_Rotation(View v) {
		try {
			boolean verticalWiew = true;
			switch (getResources().getConfiguration().orientation) {
	        case Configuration.ORIENTATION_PORTRAIT:
	        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	rotateButton.setBackgroundResource(DrawableIds.btnRotateLandscape);
	        	verticalWiew = false;
	        	break;
	        case Configuration.ORIENTATION_LANDSCAPE:
	        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        	rotateButton.setBackgroundResource(DrawableIds.btnRotatePortrait);
	        	verticalWiew = true;
	        	break;
	        default:
	        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	rotateButton.setBackgroundResource(DrawableIds.btnRotateLandscape);
	        	verticalWiew = false;
	        	break;
	        }
			// prefs is assigned in CreateInit, which onCreate runs before any click can arrive.
			SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean("PrefActivityGraphRotVertical", verticalWiew);
	        editor.commit();
			System.gc();

			// Reruns the whole setup, including another sync start and re-registration of the
			// layout listener.
			CreateInit();
			
		}
		catch (Exception e) {
			String s = e.getMessage();
		}
	}
	
	@Override
	protected void CreateInit() {
		super.CreateInit();
		
		// Registers this screen as the redraw listener so that redraw requests land in
		// redrawCanvas.
		this.setRedrawListener(this);

		startIxdadexSync();

		rangeLength = defaultRangeLength;
		unitType = 1;
		updateRange(false);
		
		onRangeChanged();

		// 文字描画初期化
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(13f * getMetrics().density);
		
		// 文字描画初期化
		unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unitPaint.setColor(Color.BLACK);
		unitPaint.setTextSize(10f * getMetrics().density);
		
		// 塗り描画初期化
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setARGB(125, 0, 0, 0);
		
		rotateButton = (Button)this.findViewById(ViewIds.btnRotation);
		// The label column is sized to the wider of "99999" in labelPaint and the unit text in
		// unitPaint, plus 10 dp, so five-digit labels and the unit both fit.
		int labelWidth = 0;
		int unitWidth = 0;
		float textWidth;
		labelWidth = (int)labelPaint.measureText("99999");
		unitWidth = (int)unitPaint.measureText("(" + this.getResources().getString(StringIds.activityUnit) + ")");
		if (labelWidth > unitWidth) {
			textWidth = labelPaint.measureText("99999");
		}
		else {
			textWidth = unitPaint.measureText("(" + this.getResources().getString(StringIds.activityUnit) + ")");
		}
		graphImageView.setLayoutParams(new LinearLayout.LayoutParams((int)(textWidth + 10f * getMetrics().density), LinearLayout.LayoutParams.FILL_PARENT));

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, which means portrait.
		boolean rot = prefs.getBoolean("PrefActivityGraphRotVertical", true);		// Verticalがtrue
		if (!rot) {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	rotateButton.setBackgroundResource(DrawableIds.btnRotateLandscape);
		}
		else {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        rotateButton.setBackgroundResource(DrawableIds.btnRotatePortrait);
		}

		// The previous listener is removed first so that repeated CreateInit calls, for example
		// after rotation, do not stack listeners.
		if (graphLayoutListener != null) graphView.getViewTreeObserver().removeGlobalOnLayoutListener(graphLayoutListener);
		graphView.getViewTreeObserver().addOnGlobalLayoutListener(
	    	    graphLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

	    	      @Override
	    	      public void onGlobalLayout()
	    	      {
	    		       // Keeps graphHeight equal to the laid-out height of graphView;
	    		       // computeBounds reads it.
	    		       graphHeight=graphView.getHeight();
	    	      }
		});

		navigateTab(ActivityExtGraph3.this, NoteScreen.ACTIVITY_GRAPH);
	}

	public void navigateTab(Activity activity, NoteScreen screen) {
		NoteTabController.showTab(this, activity, screen);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because the header lookup and CreateInit find views in it.
		setContentView(LayoutIds.activityExtGraph3);

		TextView txtHeader =  ((TextView)findViewById(ViewIds.txtHeader));
		CharSequence strActivityGraph = getText(StringIds.activityGraphTitle);
		txtHeader.setTextSize(AppState.fitTextSize(strActivityGraph.toString(),getDisplayWidth(), getMetrics()));

		CreateInit();
	}
}
