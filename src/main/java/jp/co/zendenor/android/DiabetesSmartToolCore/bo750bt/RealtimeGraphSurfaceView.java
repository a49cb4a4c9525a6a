package jp.co.zendenor.android.DiabetesSmartToolCore.bo750bt;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * One live graph of the pulse oximeter screen (Spo2RealtimeGraph): graph 0 the pulse, 1 the SpO2,
 * 2 the plethysmogram. The screen queues the received values in drawDataQueue; its draw timer moves
 * them into drawDataList, the points shown, and draws them into bmp, which is posted to the surface.
 * A value of -1 (no frame) or 254/255 (no reading) leaves a gap.
 */
public class RealtimeGraphSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/** The values shown, newest last; the oldest drop out when it is full. */
	public static class LimitedList<T> extends ArrayList<T> {
		private final int limit;

		public LimitedList(int limit) {
			this.limit = limit;
		}

		@Override
		public boolean add(T value) {
			super.add(value);
			while (size() > limit) {
				remove(0);
			}
			return true;
		}
	}

	/** Draws the graph off the main thread, behind a progress dialog when asked. */
	public class RedrawTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progress;

		RedrawTask(boolean showProgress) {
			if (showProgress) {
				progress = new ProgressDialog(getContext());
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setCancelable(false);
				progress.show();
			}
		}

		public void dismissProgress() {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			initBitmap();
			drawGraph();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgress();
			post();
			mSyncFlg = false;
		}
	}

	/** Points across the graph: 12 a frame, about 25 frames. */
	private static final int POINTS = 300;

	/** Bottom, top and label step of each graph's scale. */
	private static final int[][] SCALES = { { 20, 160, 20 }, { 85, 100, 5 }, { 0, 255, 50 } };
	private static final int[] COLORS = { Color.rgb(0xE0, 0x40, 0x40), Color.rgb(0x20, 0x60, 0xD0), Color.rgb(0x20, 0x90, 0x40) };

	public int graphIdx;
	public final ArrayList<Float> dataList = new ArrayList<Float>();
	public final LimitedList<Float> drawDataList = new LimitedList<Float>(POINTS);
	public final ArrayList<Float> drawDataQueue = new ArrayList<Float>();
	public Timer drawTimer = new Timer(true);

	public Bitmap bmp;
	public Canvas canvasView;
	public SurfaceHolder mSurfaceHolder;
	public final SurfaceView mGraphSurfaceView = this;
	public RedrawTask myAsyncTasknew;
	public boolean mSyncFlg;
	public boolean mRestartFlg;
	public boolean firstFlg = true;

	public int bitmapWidth;
	public int bitmapHeight;
	public int labelHeadWidth;
	public int mViewPosXMin;
	public int mViewPosXMax;
	public int mViewNowPosX;
	/** The scroll that shows the newest points: the graph is as wide as the view, so none. */
	public int dispPoint;

	private float leftLine;
	private Paint linePaint;
	private Paint gridPaint;
	private Paint labelPaint;

	public RealtimeGraphSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
	}

	/** Width of the scale labels left of the graph, in dp. */
	public static float graphLeftLine() {
		return 36;
	}

	public void setGraphIdx(int graphIdx) {
		this.graphIdx = graphIdx;
	}

	public void initPaints() {
		float density = getResources().getDisplayMetrics().density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(COLORS[graphIdx]);
		linePaint.setStrokeWidth(2 * density);
		gridPaint = new Paint();
		gridPaint.setColor(Color.LTGRAY);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(10 * density);
	}

	public void setLeftLine(float leftLine) {
		this.leftLine = leftLine;
		labelHeadWidth = (int) leftLine;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public void setMViewPosXMin(int min) {
		mViewPosXMin = min;
	}

	public void setMViewPosXMax(int max) {
		mViewPosXMax = max;
	}

	public void setMViewNowPosX(int pos) {
		mViewNowPosX = pos;
	}

	public void setMRestartFlg(boolean restart) {
		mRestartFlg = restart;
	}

	private float valueToY(float value) {
		int[] scale = SCALES[graphIdx];
		float clamped = Math.max(scale[0], Math.min(scale[1], value));
		return bitmapHeight - (clamped - scale[0]) * bitmapHeight / (scale[1] - scale[0]);
	}

	/** A white graph with the scale, at the size the screen set. */
	public synchronized void initBitmap() {
		int w = Math.max(bitmapWidth, 1);
		int h = Math.max(bitmapHeight, 1);
		if (bmp == null || bmp.isRecycled() || bmp.getWidth() != w || bmp.getHeight() != h) {
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		int[] scale = SCALES[graphIdx];
		for (int value = scale[0]; value <= scale[1]; value += scale[2]) {
			float y = valueToY(value);
			canvas.drawLine(leftLine, y, w, y, gridPaint);
			canvas.drawText(String.valueOf(value), 2, Math.max(y, labelPaint.getTextSize()), labelPaint);
		}
	}

	/** The shown points as a line, the newest at the right edge. */
	public synchronized void drawGraph() {
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		Canvas canvas = new Canvas(bmp);
		float step = (bmp.getWidth() - leftLine) / POINTS;
		float x = bmp.getWidth() - step * drawDataList.size();
		Float last = null;
		float lastX = 0;
		for (Float value : new ArrayList<Float>(drawDataList)) {
			boolean valid = value != null && value >= 0 && value != 254f && value != 255f;
			if (valid && last != null) {
				canvas.drawLine(lastX, valueToY(last), x, valueToY(value), linePaint);
			}
			last = valid ? value : null;
			lastX = x;
			x += step;
		}
	}

	/** Draws the graph anew, in the background when async, and shows it. */
	public void redraw(boolean async, boolean showProgress, boolean clear) {
		if (clear) {
			drawDataList.clear();
		}
		if (async) {
			mSyncFlg = true;
			myAsyncTasknew = new RedrawTask(showProgress);
			myAsyncTasknew.execute();
		} else {
			initBitmap();
			drawGraph();
			post();
		}
	}

	private void post() {
		Canvas canvas = mSurfaceHolder != null ? mSurfaceHolder.lockCanvas() : null;
		if (canvas != null && bmp != null) {
			canvas.drawBitmap(bmp, -mViewNowPosX, 0, null);
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		drawTimer.cancel();
	}
}
