/*
 * Shows one value per day as a horizontally scrollable bar chart, with a separate fixed column for
 * the value scale. CreateInit sets a 90-day window ending today and may start a DataSyncTask. The
 * first window focus calls reloadData, which goes through loadGraph to a GraphRenderTask. That
 * task allocates both bitmaps on the UI thread, draws frame, grid, date labels, scale and bars in
 * the background, then scrolls and re-renders if another request came in meanwhile. Day and month
 * buttons and the date picker move startDate and endDate and request a new render, and onDestroy
 * and onCancelled share the bitmap recycling.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import app.ixdadex.DataSyncTask;

public class ActivityExtGraph extends BaseActivity {

	private Button backOneDayButton, forwardOneDayButton, previousMonthButton, nextMonthButton, resetButton;
	private Bitmap graphBitmap, upperBitmap, iconBitmap;
	private HorizontalScrollView scrollView;
	private int bitmapWidth, bitmapHeight;
	private ImageView upperImage, axisImage;
	private LinearLayout container;
	private TextView backView;
	/**
	 * Window length in days, set to 90 in CreateInit. Used to derive startDate from a chosen
	 * endDate and to size the month-navigation window.
	 */
	private int dayCount;
	private Handler handler = new Handler();
	private Paint borderPaint, gridPaint, valuePaint, barPaint, titlePaint, backgroundPaint, labelPaint, unitPaint;
	private Canvas upperCanvas, lowerCanvas;
	private DisplayMetrics metrics;
	private float graphLeft, graphTop, graphRight, graphBottom, dayWidth, graphWidth, graphHeight;
	private boolean loaded = false;
	private ProgressDialog progressDialog;
	private Display display;
	/**
	 * Number of day columns. It is computed in CreateInit as the days between endDate and
	 * startDate plus one, which is 90 for the initial window.
	 */
	private int spanDays;
	private GraphRenderTask renderTask;
	private float scaledDensity;
	private DataSyncTask ixdadexSync;
	/**
	 * Set true by CreateInit so that the first onWindowFocusChanged starts the initial render. It
	 * is cleared there so later focus changes do nothing.
	 */
	private boolean needsReload;
	/**
	 * Set when loadGraph is called while a render is running. onPostExecute then clears it and
	 * renders again with the latest loadMode.
	 */
	private boolean pendingReload;
	/**
	 * Chooses the scrolling after a render: MODE_MONTH scrolls to the right end, MODE_RANGE to the
	 * left end, and MODE_DAY leaves the scroll position alone.
	 */
	private int loadMode;
	private final int MODE_DAY = 0;
	private final int MODE_RANGE = 1;
	private final int MODE_MONTH = 2;
	private final int MAX_RANGE_SECONDS = 3600;
	private final int MIN_RANGE_SECONDS = 0;
	private final int STEP_SECONDS = 600;
	private final int GRID_DIVISIONS = 6;
	private int maxValue = MAX_RANGE_SECONDS;
	private int minValue = MIN_RANGE_SECONDS;
	private int valueStep = STEP_SECONDS;
	/**
	 * Stays 6 even when renderGraph rescales maxValue and valueStep, so the scale always has six
	 * intervals.
	 */
	private int gridCount = (MAX_RANGE_SECONDS - MIN_RANGE_SECONDS) / STEP_SECONDS;
	private Matrix scaleMatrix = new Matrix();
	private Matrix transformMatrix = new Matrix();
	/**
	 * startDate is the leftmost column; both are bounds for the record queries in renderGraph.
	 */
	public Date startDate = null, endDate = null;

	//非同期でグラフを描画するクラス
	public class GraphRenderTask extends AsyncTask<Bitmap, Integer, Bitmap> {
		private Context context;
		
		public GraphRenderTask(Context context){
			this.context = context;
		}

		@Override
		protected void onPreExecute(){
			// Runs on the UI thread before doInBackground. prepareBitmaps must run here, because
			// renderGraph draws on the canvases it creates.
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getResources().getString(StringIds.loadingMessage));
			progressDialog.setCancelable(true);
			progressDialog.show();

			prepareBitmaps();
		}

		@Override
		protected Bitmap doInBackground(Bitmap... params){
			// Runs off the UI thread and draws into the bitmaps already attached to the two
			// ImageViews.
			return renderGraph();
		}

		@Override
		protected void onPostExecute(Bitmap result){
			if (result == null) {
				// 描画に失敗した場合は途中のグラフを表示しない
				upperImage.setImageDrawable(null);
				axisImage.setImageDrawable(null);
			}

			// The bitmaps were attached before drawing, so the views must be invalidated to show
			// the drawn content.
			upperImage.invalidate();
			axisImage.invalidate();

			if (loadMode == MODE_RANGE) {
				// Posted so the scroll runs after the layout has taken the new image.
				scrollView.post((new Runnable() {
					public void run() {
						scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
					}
				}));
			}
			if (loadMode == MODE_MONTH) {
				scrollView.post((new Runnable() {
					public void run() {
						// The rightmost column is endDate, so this shows the newest days.
						scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
					}
				}));
			}
			progressDialog.dismiss();
			// 描画中に要求された再描画を行う
			if (pendingReload) {
				pendingReload = false;
				// AsyncTask marks itself FINISHED only after onPostExecute returns. Without
				// clearing renderTask, loadGraph would see a running task, just set pendingReload
				// again, and never render.
				renderTask = null;
				loadGraph(loadMode);
			}
		}

		/**
		 * After cancel(false) from onDestroy, this runs instead of onPostExecute once
		 * doInBackground has returned. The bitmaps are therefore freed only after drawing on them
		 * has stopped.
		 */
		@Override
		protected void onCancelled(){
			// 描画終了後にビットマップを破棄する
			recycleBitmaps();
		}
	}

	//
	// それぞれの日付に対応するグラフ(バーのカラーグラデーションつき)を描写する
	//
	private Bitmap renderGraph() {
		ArrayList<ActivityExtDayRecord> dayRecords;
		// 横幅の0.4%　
		final float GRAPH_MARGIN_SMALL_WIDTH = 0.004f;
		// 横幅の99.6%分　
		final float GRAPH_MARGIN_SMALL_RIGHT = 0.996f;
		// 下に9%分余白　
		final float GRAPH_MARGIN_SMALL_BOTTOM = 0.91f;
		// 上に3.5%分余白
		final float GRAPH_MARGIN_SMALL_TOP = 0.035f;
		// 横幅の0.1%　
		final float GRAPH_MARGIN_BIG_WIDTH = 0.001f;
		// 横幅の99.9%分　
		final float GRAPH_MARGIN_BIG_RIGHT = 0.999f;
		// 下に12%分余白　
		final float GRAPH_MARGIN_BIG_BOTTOM = 0.88f;
		// 上に8%分余白
		final float GRAPH_MARGIN_BIG_TOP = 0.08f;

		try {
			Calendar calendar = Calendar.getInstance();

			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				//	縦画面
				graphLeft = bitmapWidth * GRAPH_MARGIN_SMALL_WIDTH;
				graphRight = bitmapWidth * GRAPH_MARGIN_SMALL_RIGHT;
				graphBottom = bitmapHeight * GRAPH_MARGIN_SMALL_BOTTOM;
				graphTop = bitmapHeight * GRAPH_MARGIN_SMALL_TOP;
			} else {
				//	横画面
				graphLeft = bitmapWidth * GRAPH_MARGIN_BIG_WIDTH;
				graphRight = bitmapWidth * GRAPH_MARGIN_BIG_RIGHT;
				graphBottom = bitmapHeight * GRAPH_MARGIN_BIG_BOTTOM;
				graphTop = bitmapHeight * GRAPH_MARGIN_BIG_TOP;
			}
			// Example: a 1080 px screen gives bitmapWidth 5400. In portrait, graphLeft is 21.6,
			// graphRight 5378.4 and graphWidth 5356.8, so 90 days give a dayWidth of 59.52.
			graphWidth = graphRight - graphLeft;
			graphHeight = graphBottom - graphTop;

			// 背景色を描写する
			upperCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
			// スケールの白抜き枠を描く
			upperCanvas.drawRect(graphLeft, graphTop, graphRight, graphBottom, backgroundPaint);
			// スケール周りの枠を描写する
			upperCanvas.drawRect(graphLeft, graphTop, graphRight, graphBottom, borderPaint);
			// スケールを横分割する線の描写
			dayWidth = (graphWidth / spanDays);

			for (int i = 0; i <= spanDays; i++) {
				// Column boundary i. The two outer boundaries coincide with the frame drawn above.
				float x = graphLeft + ((graphWidth / spanDays) * i);
				// メモリ線はスケールの仕切り線と重なるので描かない
				if(i != 0 && i != spanDays)
					upperCanvas.drawLine(x, graphTop, x, graphBottom, gridPaint);
			}

			for (int i = 0; i < spanDays; i++) {
				// Reset each pass because Calendar.add is cumulative; the label is startDate plus
				// i days.
				calendar.setTime(startDate);
				calendar.add(Calendar.DAY_OF_MONTH, i);
				Date tDate = calendar.getTime();
				//X軸の日付文字取得
				String dateString = AppState.formatMonthDay(tDate.getMonth() + 1, tDate.getDate());
				//X軸の日付文字の描写位置を取得（中央に表示するため）
				float x = graphLeft + ((graphWidth / spanDays) * i) + (graphWidth / (spanDays * 2)) - (labelPaint.measureText(dateString) / 2.0f);
				//偶数日付は少し下、奇数日付は少し上にずらして表示する
				float y = (i % 2 == 0) ? graphBottom + (int)(26 * scaledDensity) : graphBottom + (int)(13 * scaledDensity);
				upperCanvas.drawText(dateString, x, y, labelPaint);
			}
			
			//	axisImageのキャンバス
			lowerCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
			// 取得する期間の文字列を作成
			String srange = String.valueOf((startDate.getYear() + 1900)) + String.format("%1$02d", (startDate.getMonth() + 1)) + String.format("%1$02d", startDate.getDate());
			String erange = String.valueOf((endDate.getYear() + 1900)) + String.format("%1$02d", (endDate.getMonth() + 1)) + String.format("%1$02d", endDate.getDate());
			
			//	数値スケール最大値・ステップを取得する
			ActivityExtDayRecord dayRecord = new ActivityExtDayRecord();
			double[] returnValue = new double[2];
			dayRecord.getActivityRange(srange, erange, returnValue);
			// Only returnValue[0] is read, and it sets the top of the scale.
			double accVal = returnValue[0];
			int step = 0;
			if (accVal <= 0) {
				// 測定データがないときは既定のMAXをセット
				maxValue = MAX_RANGE_SECONDS;
				valueStep = STEP_SECONDS;
			} else  {
				// Rounds the scale up to whole hours of 3600. Example: accVal 5000 gives step 2,
				// maxValue 7200 and valueStep 1200; accVal 3600 gives step 1 and maxValue 3600.
				step = (int)Math.ceil(accVal / 3600.0);
				maxValue = 3600*step;
				valueStep = 600*step;
			}

			DashedLine pe = new DashedLine(new float[] {2, 2});

			// Row i runs top to bottom with label (gridCount - i) * valueStep + minValue. With
			// valueStep 1200 the labels read 7200, 6000, … 0. The end points are inset by the
			// border stroke so the dashed lines stay inside the frame.
			for (int i = 0; i <= gridCount; i++) {
				Point p1 = new Point();
				p1.set((int) (graphLeft + borderPaint.getStrokeWidth()), (int)(graphTop + graphHeight/gridCount * i));
				Point p2 = new Point();
				p2.set((int)(graphRight - borderPaint.getStrokeWidth()), (int)(graphTop + graphHeight/gridCount * i));
				if (i != 0 && i != gridCount) {
					//	表示スケール線の描写
					pe.drawDashedLine(upperCanvas, gridPaint, p1, p2);
				}

				// Right-aligns the number 5 px from the axis column's right edge. Its baseline
				// sits 5 scaled pixels below the grid line.
				float x = axisImage.getWidth() - valuePaint.measureText(String.valueOf((gridCount - i) * valueStep + minValue)) - 5;

				lowerCanvas.drawText(String.valueOf((gridCount - i) * valueStep + minValue), x, p1.y + (5 * metrics.scaledDensity), valuePaint);

				//	最上段のスケールに単位を付ける
				if(i == 0) {
					String mmHg = "(" + getResources().getString(StringIds.activityUnit) + ")";
					// Placed one and a half text sizes below the top grid line, so it appears
					// beneath the top number.
					lowerCanvas.drawText(mmHg, axisImage.getWidth() - unitPaint.measureText(mmHg) - 5, p1.y + valuePaint.getTextSize() + (valuePaint.getTextSize() / 2), unitPaint);
				}
			}

			// 活動量データを読み込む
			dayRecords = new ArrayList<ActivityExtDayRecord>();
			dayRecord.loadByDateSpan(srange, erange, dayRecords);

			//	活動量データの描写
			for (int i = 0; i < dayRecords.size(); i++) {
				// Days with zero or negative values get no bar.
				if (dayRecords.get(i).getValue() > 0) {
					// getDate is read as eight digits and rewritten with slashes for
					// parseSlashDate. Hour and minute are zero, so x is the left edge of that
					// day's column.
					float x = xForDateTime(startDate, AppState.parseSlashDate(dayRecords.get(i).getDate().substring(0, 4) + "/" + dayRecords.get(i).getDate().substring(4, 6) + "/" + dayRecords.get(i).getDate().substring(6, 8)), 0, 0);
					float y = yForValue(dayRecords.get(i).getValue());

					// RGBシェーダーを作成
					//色は明るめのオレンジ
					LinearGradient gradient = new LinearGradient(x + 0.75f * metrics.density, y, x + (int)dayWidth - 0.75f * metrics.density, y, Color.rgb(250, 134, 5), Color.rgb(250, 134, 5), Shader.TileMode.CLAMP);
					// Both gradient ends use the same colour, so the bar is filled with one solid
					// colour.
					barPaint.setShader(gradient);
					// Inset by 0.75 dp on each side so neighbouring bars keep a gap. dayWidth is
					// truncated to whole pixels.
					upperCanvas.drawRect(x + 0.75f * metrics.density, y, x + (int)dayWidth - 0.75f * metrics.density, (int)graphBottom - 0.75f * metrics.density, barPaint);
				}
			}
		} catch (Exception e) {
			// On any failure null is returned, and onPostExecute then clears the graph.
			Log.e("ActivityExtGraph", "renderGraph", e);
			return null;
		}
		// The axis bitmap is filled in place by lowerCanvas, so only the graph bitmap is returned.
		return graphBitmap;
	}

	//
	// ビットマップの準備
	//
	private boolean prepareBitmaps() {
		try {
			// グラフ用ビットマップ
			if (graphBitmap != null) {
				// Old bitmaps are recycled first to free their pixel memory before allocating new
				// ones. RGB_565 uses 2 bytes per pixel, so 5400 × 1000 needs about 10.8 MB.
				graphBitmap.recycle();
				graphBitmap = null;
			}
			// Bitmap.createBitmap throws if width or height is zero, for example before layout.
			// That exception lands in the catch, which returns false.
			graphBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);

			// キャンバス
			upperCanvas = new Canvas(graphBitmap);
			upperCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));

			// イメージにセット
			upperImage.setImageBitmap(graphBitmap);
			
			//	ImageView（axisImage）のBitmap
			if (upperBitmap != null) {
				upperBitmap.recycle();
				upperBitmap  = null;
			}
			// The axis bitmap takes its width from axisImage, whose layout width CreateInit sets.
			upperBitmap = Bitmap.createBitmap(axisImage.getWidth(), bitmapHeight, Bitmap.Config.RGB_565);
			//	ImageViewのキャンバス
			lowerCanvas = new Canvas(upperBitmap);
			lowerCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));
			// イメージにセット
			axisImage.setImageBitmap(upperBitmap);
		} catch (Exception e) {
			e.getMessage();
			return false;
		}

		return true;
	}

	//
	// 初期化 
	//
	private void CreateInit(){

		// Started before any views are looked up. It is called here once per activity creation.
		startIxdadexSync();

		//高解像度でも文字サイズで合わせるために拡大率を利用
		display = getWindowManager().getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Used for the date-label offsets, so they scale with the user's font size.
		scaledDensity = metrics.scaledDensity;

		//コンポーネント取得
		backView = (TextView) findViewById(ViewIds.titleBack);
		backOneDayButton = (Button) findViewById(ViewIds.btnPrevDay);
		resetButton = (Button) findViewById(ViewIds.btnReset);
		forwardOneDayButton = (Button) findViewById(ViewIds.btnNextDay);
		previousMonthButton = (Button) findViewById(ViewIds.btnPrevMonth);
		nextMonthButton = (Button) findViewById(ViewIds.btnNextMonth);
		upperImage = (ImageView) findViewById(ViewIds.graphImage);
		axisImage = (ImageView) findViewById(ViewIds.axisImage);
		scrollView  = (HorizontalScrollView)findViewById(ViewIds.graphScroll);
		container = (LinearLayout)findViewById(ViewIds.graphContainer);

		//枠線の描写色
		borderPaint = new Paint();
		borderPaint.setColor(getResources().getColor(ColorIds.graphBorder));
		borderPaint.setStyle(Paint.Style.STROKE);
		// Rounded up so the stroke is at least one whole pixel; density 1.5 gives 2 px.
		borderPaint.setStrokeWidth((float) Math.ceil(1.0f * metrics.density));
		
		//グリッド色
		gridPaint = new Paint();
		gridPaint.setColor(getResources().getColor(ColorIds.graphGrid));
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth((float) Math.ceil(0.5f * metrics.density));

		//グラフ内の数値色（黒）
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextSize(13 * metrics.density);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(10 * metrics.density);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(getResources().getColor(ColorIds.graphFill));
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setStrokeWidth(1);
		unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unitPaint.setColor(Color.BLACK);
		unitPaint.setTextSize(10 * metrics.density);
		//バーの描写色
		barPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setARGB(125, 0, 0, 0);
		dayCount = 90;
		Calendar calendar = Calendar.getInstance();
		//表示範囲を選択中の日付を含む過去90日
		if (endDate == null)
			endDate = new Date();
		// Counts back 89 days from the current time. When endDate is also today, that gives 90
		// days including today.
		calendar.add(Calendar.DAY_OF_MONTH,(dayCount-1)*-1);
		startDate = calendar.getTime();
		// Gives 90 for the initial window.
		spanDays = AppState.daysBetweenDates(endDate, startDate) + 1;
		loaded = false;
		needsReload = true;
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTextSize(12 * metrics.density);
		// アイコンビットマップ
		iconBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.graphIcon);
		
		//	縦の数値スケールの横幅を数値・単位の長い方に合わせる
		float labelWidth = 0;

		// The axis column fits the wider of a five-digit number and the unit label. The extra 10
		// scaled pixels leave room for the 5 px right margin used when drawing labels.
		if((int)valuePaint.measureText("99999") > (int)unitPaint.measureText("(" + getResources().getString(StringIds.activityUnit) + ")"))
			labelWidth = valuePaint.measureText("99999");
		else
			labelWidth = unitPaint.measureText("(" + getResources().getString(StringIds.activityUnit) + ")");
		//	縦スケールのviewサイズ
		axisImage.setLayoutParams(new LinearLayout.LayoutParams((int)(labelWidth + 10 * scaledDensity), LinearLayout.LayoutParams.MATCH_PARENT));
	}

	//
	// データをリロードしてグラフを更新する
	//
	private void reloadData() {

		loadGraph(MODE_MONTH);
	}

	// モードを指定してグラフを描画する
	private void loadGraph(int mode) {
		try {
			loadMode = mode;

			// 描画中なら終了後に描き直す
			if (renderTask != null && renderTask.getStatus() != AsyncTask.Status.FINISHED) {
				pendingReload = true;
				return;
			}

			//	グラフを画面幅の5倍に伸ばす
			bitmapWidth = (metrics.widthPixels * 5);
			// Read at call time; it is zero before the scroll view has been laid out.
			bitmapHeight = scrollView.getHeight();

			// レンダリングタスクを開始する
			renderTask = new GraphRenderTask(this);
			renderTask.execute();
		} catch (Exception e) {
		}
	}

	//
	//	OMRONデータ取得処理
	//
	private void startIxdadexSync(){

		try {
			Log.i("ActivityExtGraph", "StartIXDADEXSync-----------------");
			//カテゴリー2のコラボレーションレコードを取得する
			if (IxdadexTable.loadCollaboByCategory(2) != null) {
				ixdadexSync = new DataSyncTask(this, 2);
				ixdadexSync.execute();
			}
			else
				Log.i("ActivityExtGraph", "[ERR]連携するデバイスがない");
		} catch(Exception e){
			e.getMessage();
			Log.e("ActivityExtGraph", "StartIXDADEXSync failed", e);
		}
		
	}
	
	//
	// マンスリーグラフのX座標計算
	//
	private float xForDateTime(Date baseDate, Date dateTime, int hour, int minute) {
		float result = 0;
		try {
			int day = AppState.daysBetweenDates(dateTime, baseDate);
			// Each day is graphWidth / spanDays wide, with hours and minutes as fractions of a
			// day. Example: day 3 with dayWidth 59.52 gives graphLeft + 178.56.
			result = graphLeft + (graphWidth / spanDays) * day + (graphWidth / (spanDays*24)) * hour + (graphWidth / (spanDays*24*60)) * minute;
		} catch (Exception e) {
		}

		return result;
	}

	//
	// マンスリーグラフのY座標計算
	//
	protected float yForValue(double value) {
		float result = 0; 
		try {
			// Values are clamped to the frame. Example: graphBottom 910, graphHeight 875, maxValue
			// 7200 and value 1800 give 910 - 1800 * 875 / 7200 = 691.25.
			if (value <= minValue) {
				result = graphBottom;
			}else if (value >= maxValue) {
				result = graphTop;
			} else {
				result = (float)(graphBottom - (value - minValue) * graphHeight / (maxValue - minValue));
			}
		} catch (Exception e) {
		}
		return result;
	}

	//-------------------------------------------------------
	//
	//         画面アイテムイベント処理
	//
	//-------------------------------------------------------
	//
	// タイトルの「BACK」=>画面を閉じる
	public void BtnBack_Click(View v){
		try{
			// Closes the screen only when the click comes from the title back view.
			if (v == backView) {
				finish();
			}
		} catch (Exception e) {
		}
	}

	// 　前後月、前後日ボタン
	public void BtnDay_Click(View v){
		try {
			Calendar calendar = Calendar.getInstance();
			// 　前月ボタン処理
			if (v == previousMonthButton) {
				// startDateからcalendarを作成
				calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
				// 1ヶ月引く
				calendar.add(Calendar.MONTH, -1);
				// startDateを設定し直す
				startDate = new Date();
				// Setting day 1 first stops Date from rolling over. A day of 31 followed by
				// setMonth for a shorter month would otherwise spill into the next month.
				startDate.setDate(1);
				startDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				startDate.setMonth(calendar.get(Calendar.MONTH));
				startDate.setDate(calendar.get(Calendar.DATE));
				// endDateを設定し直す
				calendar.add(Calendar.DATE, dayCount - 1);
				endDate = new Date();
				endDate.setDate(1);
				endDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				endDate.setMonth(calendar.get(Calendar.MONTH));
				endDate.setDate(calendar.get(Calendar.DATE));
				// MODE_DAY redraws without changing the scroll position.
				loadGraph(MODE_DAY);
			}
			// 　前日ボタン処理
			if (v == backOneDayButton) {
				// startDateからcalendarを作成
				calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
				// 1日引く
				calendar.add(Calendar.DATE, -1);
				// startDateを設定し直す
				startDate = new Date();
				startDate.setDate(1);
				startDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				startDate.setMonth(calendar.get(Calendar.MONTH));
				startDate.setDate(calendar.get(Calendar.DATE));
				// The end is shifted separately by the same single day, so the window length is
				// unchanged.
				calendar.set(endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate());
				calendar.add(Calendar.DATE, -1);
				// endDateを設定し直す
				endDate = new Date();
				endDate.setDate(1);
				endDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				endDate.setMonth(calendar.get(Calendar.MONTH));
				endDate.setDate(calendar.get(Calendar.DATE));
				loadGraph(MODE_DAY);
			}
			// 　翌日ボタン処理
			if (v == forwardOneDayButton) {
				// startDateからcalendarを作成
				calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
				// 1日足す
				calendar.add(Calendar.DATE, 1);
				// startDateを設定し直す
				startDate = new Date();
				startDate.setDate(1);
				startDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				startDate.setMonth(calendar.get(Calendar.MONTH));
				startDate.setDate(calendar.get(Calendar.DATE));
				calendar.set(endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate());
				calendar.add(Calendar.DATE, 1);
				// endDateを設定し直す
				endDate = new Date();
				endDate.setDate(1);
				endDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				endDate.setMonth(calendar.get(Calendar.MONTH));
				endDate.setDate(calendar.get(Calendar.DATE));
				loadGraph(MODE_DAY);
			}
			// 　翌月ボタン処理
			if (v == nextMonthButton) {
				// startDateからcalendarを作成
				calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
				// 1ヶ月足す
				calendar.add(Calendar.MONTH, 1);
				// startDateを設定し直す
				startDate = new Date();
				startDate.setDate(1);
				startDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				startDate.setMonth(calendar.get(Calendar.MONTH));
				startDate.setDate(calendar.get(Calendar.DATE));
				// endDateを設定し直す
				calendar.add(Calendar.DATE, dayCount - 1);
				endDate = new Date();
				endDate.setDate(1);
				endDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				endDate.setMonth(calendar.get(Calendar.MONTH));
				endDate.setDate(calendar.get(Calendar.DATE));
				loadGraph(MODE_DAY);
			}
		} catch (Exception e) {
		}
	}

	//-----------------------------------------------
	//
	// 日付選択ダイアログ処理
	//
	//-----------------------------------------------
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			//選択された日を終了日にセット
			//endDate
			endDate = new Date();
			endDate.setDate(1);
			endDate.setYear(year - 1900);
			endDate.setMonth(monthOfYear);
			endDate.setDate(dayOfMonth);

			// 表示開始日を取得
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);
			// The start is the chosen day minus dayCount - 1 days, so the chosen day is the last
			// of 90 columns.
			calendar.add(Calendar.DATE, (dayCount-1)*-1);
			Date date = calendar.getTime();
			//startDate
			startDate = date;
			reloadData();
		}
	};

	public void showDatePicker(){
		String dStr = "";
		DatePickerAlertDialog dateUiDialog = new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback(){
			@Override
			public void onClick(DialogInterface dialog, int which, int year, int monthOfYear, int dayOfMonth) {
				//選択された日を終了日にセット
				endDate = new Date();
				endDate.setDate(1);
				endDate.setYear(year - 1900);
				// This callback's month is treated as counting from one, so one is subtracted for
				// Date and Calendar.
				endDate.setMonth(monthOfYear-1);
				endDate.setDate(dayOfMonth);

				// 表示開始日を取得
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, monthOfYear-1, dayOfMonth);
				calendar.add(Calendar.DATE, (dayCount-1)*-1);
				Date date = calendar.getTime();
				//startDate
				startDate = date;
				reloadData();
			}
			@Override
			public void onCancel() {
			}
		}
		// デフォルト日付指定
		,endDate.getYear() +1900, endDate.getMonth(), endDate.getDate(), dStr
		);
		//表示
		dateUiDialog.show();
	}

	public void btnPicDate_Click(View v) {
		showDatePicker();
	}

	//
	// Activity毎の初期化処理 
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before CreateInit, because CreateInit looks up its views with
		// findViewById.
		super.onCreate(savedInstanceState);
		//レイアウトをセットする
		setContentView(LayoutIds.activityExtGraph);
		//初期化
		CreateInit();

	}

	//
	// 破棄処理
	// 
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissed here so the dialog does not outlive the activity window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// 描画中はタスクを止め、ビットマップはタスク終了時に破棄する
		if (renderTask != null && renderTask.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(false) lets doInBackground finish. Returning here leaves recycling to
			// onCancelled instead of freeing bitmaps still being drawn on.
			renderTask.cancel(false);
			return;
		}

		recycleBitmaps();
		System.gc();	//ガベージコレクション
		
		//現在のアクティビティを終了
		finish();
	}

	// ビットマップの破棄処理
	private void recycleBitmaps() {
		if (graphBitmap != null) {
			graphBitmap.recycle();
			graphBitmap = null;
		}
		if (upperBitmap  != null) {
			upperBitmap.recycle();
			upperBitmap  = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// By the first focus the views have been laid out, so scrollView.getHeight() and
		// axisImage.getWidth() return real sizes for the initial render.
		if (needsReload) {
			needsReload = false;
			reloadData();
		}
	}
}
