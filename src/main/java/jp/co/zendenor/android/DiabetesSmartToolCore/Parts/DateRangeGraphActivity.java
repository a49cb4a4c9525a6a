package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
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
 * Base of the notebook tab graphs over a period of days: the same screen as CalendarGraphActivity
 * under the names these graphs use. The graph is drawn into graphBitmap (one cell per day) and shown
 * on a SurfaceView, the value axis is drawn into the bitmap of graphImageView, and a label shows the
 * period; the previous and next buttons move it by its own length. Subclasses draw in a
 * GraphLoadTask started from their RedrawListener.redraw.
 *
 * plotLeft, plotRight, plotTop, plotBottom, plotWidth and plotHeight (px) are set by each graph
 * from the dp margins marginLeft (left and right), marginTop and marginBottom.
 */
public class DateRangeGraphActivity extends BaseActivity4 {

	/** Receives the redraws the base asks for; the first flag asks for a full draw in a GraphLoadTask. */
	public interface RedrawListener {
		void redraw(boolean reset, boolean every, boolean first);
	}

	/** Default shared prefs; set in CreateInit. */
	protected SharedPreferences prefs;

	/** Days shown when a graph starts. */
	protected int defaultRangeLength = 7;
	/** Days in the period. */
	protected int rangeLength;
	/** Unit of rangeLength; 1 is days, the one unit the graphs use. */
	protected int unitType = 1;
	/** First and last day of the period (midnight), and its number of day cells. */
	protected Date rangeStart;
	protected Date rangeEnd;
	protected int rangeMonthCount;

	protected SurfaceView graphView;
	protected SurfaceHolder surfaceHolder;
	protected Canvas surfaceCanvas;
	protected ImageView graphImageView;
	protected Bitmap labelBitmap;
	protected Canvas labelCanvas;
	protected Bitmap graphBitmap;
	protected Canvas graphCanvas;
	protected TextView rangeLabel;
	protected View prevButton;
	protected View nextButton;

	/** Size of the graph bitmap, from graphView once it is laid out. */
	protected int graphWidth;
	protected int graphHeight;
	/** Margins of the plot in dp: left and right, top, bottom (the date label rows). */
	protected float marginLeft = 10;
	protected float marginTop = 10;
	protected float marginBottom = 30;
	protected float plotLeft;
	protected float plotRight;
	protected float plotTop;
	protected float plotBottom;
	protected float plotWidth;
	protected float plotHeight;
	/** Width of one day cell in px. */
	protected float cellWidth;
	/** Left edge of the bitmap part shown on the surface. */
	protected float viewPosition;

	protected Paint gridPaint;
	protected Paint minorGridPaint;
	protected Paint axisPaint;
	protected Paint textPaintSmall;

	/** Set while a GraphLoadTask runs; a graph starts no second one. */
	protected boolean loading;
	protected GraphLoadTask loadTask;

	private RedrawListener redrawListener;

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			graphWidth = width;
			graphHeight = height;
			requestRedraw();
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
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		graphView = (SurfaceView) findViewById(ViewIds.graphSurfaceView);
		graphImageView = (ImageView) findViewById(ViewIds.graphHeaderImage);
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

		float density = getMetrics().density;
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setColor(Color.DKGRAY);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1 * density);
		minorGridPaint = new Paint();
		minorGridPaint.setColor(Color.LTGRAY);
		axisPaint = new Paint();
		axisPaint.setColor(Color.GRAY);
		textPaintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintSmall.setColor(Color.BLACK);
		textPaintSmall.setTextSize(10 * density);
		loading = false;
	}

	protected void setRedrawListener(RedrawListener listener) {
		redrawListener = listener;
	}

	/**
	 * Sets the period from rangeLength: it ends today, or with keepEnd at the current rangeEnd.
	 */
	protected void updateRange(boolean keepEnd) {
		Calendar cal = CalendarGraphActivity.dayStart(keepEnd ? rangeEnd : null);
		rangeEnd = cal.getTime();
		rangeMonthCount = rangeLength;
		cal.add(Calendar.DATE, 1 - rangeMonthCount);
		rangeStart = cal.getTime();
	}

	/** Moves the period back (-1) or forward (1) by its own length and redraws the graph. */
	protected void movePeriod(int direction) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(rangeEnd);
		cal.add(Calendar.DATE, direction * rangeMonthCount);
		rangeEnd = cal.getTime();
		updateRange(true);
		onRangeChanged();
		requestRedraw();
	}

	private void requestRedraw() {
		if (redrawListener != null && graphWidth > 0 && graphHeight > 0) {
			redrawListener.redraw(true, true, true);
		}
	}

	/** Called when a draw ends or the period is set: frees the graph for the next draw. */
	protected void onRangeChanged() {
		loading = false;
		updateRangeLabel();
	}

	/** Takes the graph size from the laid-out view and the day cell width from it. */
	protected void onRangeReset() {
		if (graphView.getWidth() > 0 && graphView.getHeight() > 0) {
			graphWidth = graphView.getWidth();
			graphHeight = graphView.getHeight();
		}
		cellWidth = (graphWidth - 2 * marginLeft * getMetrics().density) / rangeMonthCount;
	}

	/**
	 * Makes the graph bitmap at the graph size (anew when its size changed or recreate is set) and,
	 * unless keepLabels, a new axis bitmap for graphImageView.
	 */
	protected void initBitmaps(boolean keepLabels, boolean recreate) {
		if (recreate || graphBitmap == null || graphBitmap.getWidth() != graphWidth
				|| graphBitmap.getHeight() != graphHeight) {
			graphBitmap = Bitmap.createBitmap(graphWidth, graphHeight, Bitmap.Config.ARGB_8888);
			graphCanvas = new Canvas(graphBitmap);
		}
		if (!keepLabels || labelBitmap == null) {
			int width = graphImageView.getWidth() > 0 ? graphImageView.getWidth() : graphImageView.getLayoutParams().width;
			labelBitmap = Bitmap.createBitmap(Math.max(width, 1), graphHeight, Bitmap.Config.ARGB_8888);
			labelCanvas = new Canvas(labelBitmap);
			graphImageView.setImageBitmap(labelBitmap);
		}
	}

	/** The bitmap holds just the period, so it is shown from its left edge. */
	protected float computeViewPosition() {
		return 0;
	}

	protected void updateRangeLabel() {
		rangeLabel.setText(getString(StringIds.graph_period_range, rangeStart, rangeEnd));
	}

	/** The next button is off while the period reaches today. */
	protected void updateOffset() {
		nextButton.setEnabled(rangeEnd.before(CalendarGraphActivity.dayStart(null).getTime()));
	}

	private float dateLabelWidth() {
		return textPaintSmall.measureText("00/00");
	}

	/** True when a day cell is narrower than two date labels. */
	protected boolean isCellNarrow() {
		return cellWidth < dateLabelWidth() * 2;
	}

	/** True when a date label is wider than two day cells, so only every other day gets one. */
	protected boolean isCellWide() {
		return dateLabelWidth() > cellWidth * 2;
	}

	/**
	 * Draws the graph off the main thread: a graph overrides doInBackground; the bitmaps are made
	 * before it and the result is shown on the surface after it.
	 */
	public abstract class GraphLoadTask extends AsyncTask<Integer, Integer, Integer> {
		protected final Context context;
		protected final boolean every;
		protected final boolean first;

		public GraphLoadTask(Context context, boolean every, boolean first) {
			this.context = context;
			this.every = every;
			this.first = first;
		}

		@Override
		protected void onPreExecute() {
			initBitmaps(false, first);
		}

		@Override
		protected void onPostExecute(Integer result) {
			viewPosition = computeViewPosition();
			postSurface();
			graphImageView.invalidate();
			updateOffset();
			onRangeChanged();
		}

		@Override
		protected void onCancelled() {
			if (surfaceCanvas != null) {
				surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
				surfaceCanvas = null;
			}
			onRangeChanged();
		}

		/** The surface is locked by the graph before the task starts; null until it exists. */
		private void postSurface() {
			if (surfaceCanvas != null) {
				surfaceCanvas.drawBitmap(graphBitmap, viewPosition * -1, 0, null);
				surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
				surfaceCanvas = null;
			}
		}
	}
}
