package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Base of the graphs that show a period of days ending at a calendar day: the graph is drawn into
 * graphBitmap (one cell per day) and shown on a SurfaceView, the value axis is drawn into the
 * bitmap of headerImage, and a label shows the period. The previous and next buttons move the
 * period by its own length. Subclasses draw in a RedrawTask started from their
 * GraphRefreshListener.refresh.
 *
 * plotLeft, plotRight, plotTop, plotBottom, plotWidth and plotHeight (px) are set by each graph
 * from the dp margins basePadding, labelMargin and headerHeight.
 */
public class CalendarGraphActivity extends BaseActivity4 {

	/** Receives the redraws the base asks for; the first flag asks for a full draw in a RedrawTask. */
	public interface GraphRefreshListener {
		void refresh(boolean redrawAll, boolean forceSnap, boolean redrawTopLabel);
	}

	/** The same listener under the name some graphs implement. */
	public interface OnRefreshListener extends GraphRefreshListener {
	}

	/** Default shared preferences; set in CreateInit. */
	public static SharedPreferences preferences;

	/** Days shown when a graph starts. */
	protected int defaultTotalSpan = 7;
	/** Days in the period. */
	protected int rangeLength;
	/** Unit of rangeLength; 1 is days, the one unit the graphs use. */
	protected int unitType = 1;
	/** First and last day of the period (midnight), and its number of day cells. */
	protected Date rangeStart;
	protected Date rangeEnd;
	protected int periodCount;

	protected SurfaceView graphView;
	protected SurfaceHolder surfaceHolder;
	protected Canvas surfaceCanvas;
	protected ImageView headerImage;
	protected Bitmap headerBitmap;
	protected Canvas headerCanvas;
	protected Bitmap graphBitmap;
	protected Canvas graphCanvas;
	protected TextView rangeLabel;
	protected View prevButton;
	protected View nextButton;

	/** Size of the graph bitmap, from graphView once it is laid out. */
	protected float graphWidth;
	protected float graphHeight;
	/** Margins of the plot in dp: left and right, top, bottom (the date label rows). */
	protected float basePadding = 10;
	protected float labelMargin = 10;
	protected float headerHeight = 30;
	protected float plotLeft;
	protected float plotRight;
	protected float plotTop;
	protected float plotBottom;
	protected float plotWidth;
	protected float plotHeight;
	/**
	 * A second band above the plot (the weight under the glucose, for example): its top, bottom and
	 * height in px, set by the graphs from labelMargin, its share of the graph height (zoomStep in
	 * landscape, minZoom in portrait) and the gap labelGap (dp) down to the plot.
	 */
	protected float bandTop;
	protected float bandBottom;
	protected float bandHeight;
	protected float zoomStep = 0.35f;
	protected float minZoom = 0.25f;
	protected float labelGap = 20;
	/** Width of one day cell in px. */
	protected float cellWidth;
	/**
	 * Fixed width of a day cell in dp (a calendar of icons); 0 fits the period to the view. With
	 * fixed cells the bitmap may be wider than the view, which then shows its latest days.
	 */
	protected float baseCellSize;
	/** Scale and spacing a graph starts its calendar of icons with. */
	protected float savedScale = 1;
	protected float savedSpacing = 1;
	/** Left edge of the bitmap part shown on the surface. */
	protected float scrollPosition;

	protected Paint gridPaint;
	protected Paint thinGridPaint;
	protected Paint faintGridPaint;
	protected Paint smallTextPaint;
	protected Paint axisTextPaint;
	protected Paint legendTextPaint;
	/** Day borders of a calendar of icons. */
	protected Paint dayLinePaint;
	/** Limit lines of a range (the target range of the glucose, for example). */
	protected Paint thickPaint;
	/** The average line and the trend line of a period. */
	protected Paint accentPaint;
	protected Paint highlightPaint;

	/** 0 while the graph waits for a full draw (graphs set it when their data changes); 1 once drawn. */
	protected int drawState;
	/** Set while a RedrawTask runs; a graph starts no second one. */
	protected boolean busy;
	protected RedrawTask redrawTask;

	private GraphRefreshListener refreshListener;

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			graphWidth = width;
			graphHeight = height;
			requestRefresh();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	/**
	 * Finds the graph views of the layout and makes the paints. Graphs call it from their own
	 * CreateInit, after setContentView and again after a rotation.
	 */
	@Override
	protected void CreateInit() {
		super.CreateInit();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		graphView = (SurfaceView) findViewById(ViewIds.graphSurfaceView);
		headerImage = (ImageView) findViewById(ViewIds.graphHeaderImage);
		rangeLabel = (TextView) findViewById(ViewIds.graphRangeText);
		prevButton = findViewById(ViewIds.graphPrevButton);
		nextButton = findViewById(ViewIds.graphNextButton);
		surfaceHolder = graphView.getHolder();
		surfaceHolder.removeCallback(surfaceCallback);
		surfaceHolder.addCallback(surfaceCallback);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				movePeriod(-1);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				movePeriod(1);
			}
		});
		graphView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onDown(event);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					onSingleTapUp(event);
				}
				return true;
			}
		});

		float density = getMetrics().density;
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setColor(Color.DKGRAY);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1 * density);
		thinGridPaint = new Paint();
		thinGridPaint.setColor(Color.LTGRAY);
		faintGridPaint = new Paint();
		faintGridPaint.setColor(Color.GRAY);
		smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallTextPaint.setColor(Color.BLACK);
		smallTextPaint.setTextSize(10 * density);
		axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisTextPaint.setColor(Color.BLACK);
		axisTextPaint.setTextSize(13 * density);
		dayLinePaint = new Paint();
		dayLinePaint.setColor(Color.GRAY);
		thickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thickPaint.setColor(Color.rgb(220, 50, 50));
		thickPaint.setStrokeWidth(2 * density);
		legendTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		legendTextPaint.setColor(Color.BLACK);
		legendTextPaint.setTextSize(10 * density);
		accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		accentPaint.setColor(Color.rgb(0, 150, 70));
		accentPaint.setStrokeWidth(1.5f * density);
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setColor(Color.rgb(230, 90, 0));
		highlightPaint.setStrokeWidth(1.5f * density);
		busy = false;
	}

	/** A finger went down on the graph; graphs hit-test what they drew here. */
	public void onDown(MotionEvent e) {
	}

	/** The finger left the graph. */
	public void onSingleTapUp(MotionEvent e) {
	}

	public void BtnBack_Click(View view) {
		finish();
	}

	protected void setRefreshListener(GraphRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Sets the period from rangeLength: it ends today, or with keepEnd at the current rangeEnd.
	 */
	protected void updateRangeForExpand(boolean keepEnd) {
		Calendar cal = dayStart(keepEnd ? rangeEnd : null);
		rangeEnd = cal.getTime();
		periodCount = rangeLength;
		cal.add(Calendar.DATE, 1 - periodCount);
		rangeStart = cal.getTime();
	}

	/** Moves the period back (-1) or forward (1) by its own length and redraws the graph. */
	protected void movePeriod(int direction) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(rangeEnd);
		cal.add(Calendar.DATE, direction * periodCount);
		rangeEnd = cal.getTime();
		updateRangeForExpand(true);
		onDataUpdated();
		requestRefresh();
	}

	private void requestRefresh() {
		if (refreshListener != null && graphWidth > 0 && graphHeight > 0) {
			refreshListener.refresh(true, true, true);
		}
	}

	/** Called when a draw ends or the period is set: frees the graph for the next draw. */
	protected void onDataUpdated() {
		busy = false;
		updateRangeLabel();
	}

	/** Takes the graph size from the laid-out view and the day cell width from it. */
	protected void onLayoutReady() {
		if (graphView.getWidth() > 0 && graphView.getHeight() > 0) {
			graphWidth = graphView.getWidth();
			graphHeight = graphView.getHeight();
		}
		float padding = 2 * basePadding * getMetrics().density;
		if (baseCellSize > 0) {
			cellWidth = baseCellSize * getMetrics().density;
			graphWidth = Math.max(graphWidth, padding + cellWidth * periodCount);
		} else {
			cellWidth = (graphWidth - padding) / periodCount;
		}
	}

	/**
	 * Makes the graph bitmap at the graph size (anew when its size changed or recreate is set) and,
	 * unless keepHeader, a new axis bitmap for headerImage.
	 */
	protected void initBitmaps(boolean keepHeader, boolean recreate) {
		if (recreate || graphBitmap == null || graphBitmap.getWidth() != (int) graphWidth
				|| graphBitmap.getHeight() != (int) graphHeight) {
			graphBitmap = Bitmap.createBitmap((int) graphWidth, (int) graphHeight, Bitmap.Config.ARGB_8888);
			graphCanvas = new Canvas(graphBitmap);
		}
		if (!keepHeader || headerBitmap == null) {
			int width = headerImage.getWidth() > 0 ? headerImage.getWidth() : headerImage.getLayoutParams().width;
			headerBitmap = Bitmap.createBitmap(Math.max(width, 1), (int) graphHeight, Bitmap.Config.ARGB_8888);
			headerCanvas = new Canvas(headerBitmap);
			headerImage.setImageBitmap(headerBitmap);
		}
	}

	/** The view shows the latest days of the period: the right end of a bitmap wider than it. */
	protected float computeSnapPosition() {
		return graphView.getWidth() > 0 ? Math.max(0, graphWidth - graphView.getWidth()) : 0;
	}

	protected void updateRangeLabel() {
		rangeLabel.setText(getString(StringIds.graph_period_range, rangeStart, rangeEnd));
	}

	/** The next button is off while the period reaches today. */
	protected void refreshControls() {
		nextButton.setEnabled(rangeEnd.before(dayStart(null).getTime()));
	}

	/** Midnight of date, or of today when date is null. */
	static Calendar dayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		if (date != null) {
			cal.setTime(date);
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/** Height of a text line in the paint's size. */
	protected float getTextHeight(Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		return metrics.descent - metrics.ascent;
	}

	private float dateLabelWidth() {
		return smallTextPaint.measureText("00/00");
	}

	/** True when a day cell is narrower than two date labels. */
	protected boolean isCellBelowDoubleSize() {
		return cellWidth < dateLabelWidth() * 2;
	}

	/** True when a date label is wider than two day cells, so only every other day gets one. */
	protected boolean isCellAboveBaseSize() {
		return dateLabelWidth() > cellWidth * 2;
	}

	/**
	 * Draws the graph off the main thread: a graph overrides doInBackground; the bitmaps are made
	 * before it and the result is shown on the surface after it.
	 */
	public abstract class RedrawTask extends AsyncTask<Integer, Integer, Integer> {
		protected final Context context;
		protected final boolean redrawTopLabel;
		protected final boolean redrawAll;

		public RedrawTask(Context context, boolean redrawTopLabel, boolean redrawAll) {
			this.context = context;
			this.redrawTopLabel = redrawTopLabel;
			this.redrawAll = redrawAll;
		}

		@Override
		protected void onPreExecute() {
			initBitmaps(false, redrawAll);
		}

		@Override
		protected void onPostExecute(Integer result) {
			drawState = 1;
			scrollPosition = computeSnapPosition();
			postSurface();
			headerImage.invalidate();
			refreshControls();
			onDataUpdated();
		}

		@Override
		protected void onCancelled() {
			if (surfaceCanvas != null) {
				surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
				surfaceCanvas = null;
			}
			onDataUpdated();
		}

		/** The surface is locked by the graph before the task starts; null until it exists. */
		private void postSurface() {
			if (surfaceCanvas != null) {
				surfaceCanvas.drawBitmap(graphBitmap, scrollPosition * -1, 0, null);
				surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
				surfaceCanvas = null;
			}
		}
	}
}
