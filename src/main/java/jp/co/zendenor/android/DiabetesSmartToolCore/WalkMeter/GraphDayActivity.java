/*
 * Shows one day's walking steps as an hourly bar chart drawn into a bitmap for an ImageView, and
 * lets buttons and horizontal swipes move the shown day back or forward. onCreate binds the views,
 * sets the date to today and builds the paints. drawGraph runs on every window focus change and
 * after each date shift. It reads the hourly sums for the current year, month and day from
 * WalkDbManager, rescales the value axis to fit the largest sum, and places bars with hourToX and
 * valueToY. Those converters read plot bounds and scale fields that only drawGraph sets.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AnimIds;

/**
 * グラフ画面（１日）
 */
@Deprecated
public class GraphDayActivity extends Activity {

	private ImageView		graphView;

	private TextView		backButton;
	private Button			prevButton, nextButton;
	private Paint			borderPaint, gridLinePaint, dashedPaint,
			hourLabelPaint, valueLabelPaint, barFillPaint;
	private Paint			weekdayPaint, saturdayPaint, sundayPaint;
	private DashedLine		dashedLineRenderer;

	private Display			display;
	private DisplayMetrics	displayMetrics;

	/**
	 * Plot bounds in bitmap pixels, recomputed by drawGraph from the view size on each draw and
	 * read by hourToX and valueToY.
	 */
	private float			topY, bottomY, graphHeight;
	/**
	 * maxValue and valueStep are only starting values; drawGraph resets them to 3000 and 500
	 * before growing them to fit the day's data.
	 */
	private int				maxValue	= 3000;
	private int				minValue	= 0;
	private int				valueStep	= 500;
	/**
	 * Set once in the constructor to (3000 - 0) / 500 = 6 and never recomputed, so the value axis
	 * always has six divisions however far the step grows.
	 */
	private int				divisionCount;
	private float			leftX, rightX, graphWidth, hourWidth;
	/**
	 * Shared with SwipeTouchListener: the x at finger-down is kept until the matching up or cancel
	 * event compares against it.
	 */
	private float			touchDownX, touchUpX;

	/**
	 * Month is 1-based here, unlike Calendar.MONTH, so each use against Calendar adds or subtracts
	 * one.
	 */
	private int				year, month, day;
	private Bitmap			graphBitmap	= null;

	public GraphDayActivity() {

		super();

		// Runs before any draw, using the field initialisers above.
		divisionCount = (maxValue - minValue) / valueStep;

	}


	// ========================================================
	// グラフ
	// ========================================================

	/**
	 * 時を描画用のｘ座標へ変換する
	 */
	private float hourToX(int hour, int minute) {
		try {
			// Each hour is 1/24 of the width and each minute 1/1440. With graphWidth 480, hour 13
			// minute 0 lands 260 px right of leftX; the bars here always pass minute 0.
			return leftX + graphWidth / 24 * hour + graphWidth / 1440
					* minute;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 値をｙ座標へ変換する
	 */
	private float valueToY(long value) {
		try {
			// Values are clamped to the plot, so a count at or below minValue sits on the bottom
			// edge and one at or above maxValue on the top edge.
			if (value <= minValue) {
				return bottomY;
			} else if (value >= maxValue) {
				return topY;
			} else {
				// Linear in between: with bottomY 740, graphHeight 620 and a 0 to 3000 scale, 1500
				// steps maps to 740 - 310 = 430.
				return bottomY - (value - minValue) * graphHeight
						/ (maxValue - minValue);
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * ボタンＩＶと関連付けを行う
	 */
	private void bindViews() {

		//１．ボタン
		backButton = (TextView) findViewById(ViewIds.btnBack);
		prevButton = (Button) findViewById(ViewIds.btnPrev);
		nextButton = (Button) findViewById(ViewIds.btnNext);

		//グラフ
		graphView = (ImageView) findViewById(ViewIds.graphImage);
		// The listener returns true for every event, so this view consumes all of its touches.
		graphView.setOnTouchListener(new SwipeTouchListener());

		//年月日設定
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1 to keep month 1-based.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DATE);

	}

	/**
	 * 表示用ペインティングを初期化する
	 **/
	private void initPaints() {

		//グラフ外枠
		borderPaint = new Paint();
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);
		//時間軸目盛線
		gridLinePaint = new Paint();
		gridLinePaint.setColor(Color.BLACK);
		gridLinePaint.setStyle(Paint.Style.STROKE);
		gridLinePaint.setStrokeWidth(1);

		//波線
		dashedPaint = new Paint();
		dashedPaint.setColor(Color.BLACK);
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setStrokeWidth(1);

		//時フォント
		{
			hourLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			hourLabelPaint.setColor(Color.BLACK);
			hourLabelPaint.setTextSize(20.0f);
		}

		//値フォント
		{
			valueLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			valueLabelPaint.setColor(Color.BLACK);
			valueLabelPaint.setTextSize(20.0f);
		}

		//棒ペイント
		{
			barFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Alpha 175 makes bars semi-transparent; the colour is replaced per bar by a gradient
			// shader in drawGraph.
			barFillPaint.setARGB(175, 0, 0, 0);
		}

		//日付表記
		weekdayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		weekdayPaint.setColor(Color.BLACK);
		weekdayPaint.setTextSize(25.0f);
		saturdayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		saturdayPaint.setColor(Color.BLUE);
		saturdayPaint.setTextSize(25.0f);
		sundayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sundayPaint.setColor(Color.RED);
		sundayPaint.setTextSize(25.0f);

		//波線
		dashedLineRenderer = new DashedLine(new float[] { 2, 2 });

		//画面表示領域
		display = getWindowManager().getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

	}//関数終端

	/**
	 * グラフ画像を表示する
	 */
	private void drawGraph() {
		try {

			//GRAPH CANVAS AREA SETTING		
			int w = graphView.getWidth(), h = graphView.getHeight();

			// Width and height come from the laid-out view, so this only works after layout; with
			// a zero size createBitmap throws and no graph is shown.
			graphBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(graphBitmap);
			canvas.drawColor(Color.WHITE);

			//GRAPH AREA SETTING
			topY = 0.12f * h;
			bottomY = 0.74f * h;
			graphHeight = bottomY - topY;

			leftX = 0.1f * w;
			rightX = 0.93f * w;
			graphWidth = rightX - leftX;
			hourWidth = graphWidth / 24;
			//グラフ外枠描画
			RectF rect = new RectF(leftX, topY, rightX, bottomY);
			canvas.drawRoundRect(rect, 7, 7, borderPaint);

			//年月日の表示位置設定
			int dayOfWeek = AppState.getWeekdayNumber(year, month, day);
			// Saturdays are drawn in blue, Sundays in red and other days in black, all 30 px above
			// the bitmap's bottom.
			if (dayOfWeek == Calendar.SATURDAY) {
				canvas.drawText(AppState.formatDate(year, month, day),
						3, h - 30, saturdayPaint);
			} else if (dayOfWeek == Calendar.SUNDAY) {
				canvas.drawText(AppState.formatDate(year, month, day),
						3, h - 30, sundayPaint);
			} else {
				canvas.drawText(AppState.formatDate(year, month, day),
						3, h - 30, weekdayPaint);
			}

			//DBから日単位等のデータ抽出
			WalkDbManager dbCtrl = new WalkDbManager(this);
			WalkRecord dbData = new WalkRecord();

			ArrayList<WalkRecord> walkDatas = new ArrayList<WalkRecord>();
			String refDate = String.format("%04d%02d%02d", year, month, day);
			// Fills walkDatas with one record per hour that has data; the time string is parsed as
			// the hour below.
			dbCtrl.getHourlyWalkSums(refDate, walkDatas);

			long h_max = 0;
			for (int i = 0; i < walkDatas.size(); i++) {
				if (h_max < walkDatas.get(i).getSteps())
					h_max = walkDatas.get(i).getSteps();
			}

			// The scale restarts from 3000 on every draw and grows in 1.5x steps until the highest
			// hourly sum fits: 3000 becomes 4500 and the step 500 becomes 750, so labels run
			// 4500, 3750 … 0.
			maxValue = 3000;
			valueStep = 500;
			// valueStep is an int, so *= 1.5f truncates: 500, 750, 1125, 1687, 2531. With a peak
			// of 5000, 4500 is too small, so the step becomes 1125 and the top 6750.
			while (h_max > maxValue) {//最大歩数のグラフが最大値より高い場合、自動調節
				valueStep *= 1.5f;
				maxValue = valueStep * divisionCount + minValue;
			}

			//横軸・縦軸スケール作成（英：divide line）
			for (int count = 0; count <= divisionCount; count++) {

				//波線描画
				Point waveP0 = new Point();
				waveP0.set((int) leftX, (int) (topY + graphHeight
						/ divisionCount * count));
				Point waveP1 = new Point();
				waveP1.set((int) rightX,
						(int) (topY + graphHeight / divisionCount
								* count));
				//横軸各点の描画

				if (count != 0 && count != divisionCount) {
					dashedLineRenderer.drawDashedLine(canvas,
							dashedPaint, waveP0, waveP1);
				}
				// Labels count down from the top: on the 0 to 3000 scale count 0 gives 3000 and
				// count 6 gives 0.
				String scaleNumber = String.valueOf(divisionCount
						* valueStep + minValue - count * valueStep);
				//縦軸各点の描画	
				canvas.drawText(scaleNumber,
						leftX
								- valueLabelPaint
										.measureText(scaleNumber)
								- 20, waveP0.y + 10, valueLabelPaint);
				//単位の描画

				//画面の向き判定
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//縦
					// In either orientation the unit in parentheses is drawn once, right-aligned
					// to leftX and 20 px above the top of the plot.
					if (count == 0) {
						canvas.drawText(
								"("
										+ getResources()
												.getString(
														StringIds.walkUnit)
										+ ")",
								leftX - valueLabelPaint
										.measureText("("
												+ getResources()
														.getString(
																StringIds.walkUnit)
												+ ")"),
								topY - 20, valueLabelPaint);
					}
				} else {//横
					if (count == 0) {
						canvas.drawText(
								"("
										+ getResources()
												.getString(
														StringIds.walkUnit)
										+ ")",
								leftX - valueLabelPaint
										.measureText("("
												+ getResources()
														.getString(
																StringIds.walkUnit)
												+ ")"),
								topY - 20, valueLabelPaint);
					}

				}

			}//for
			//歩行時間ごとの軸(位置)の表記
			for (int i = 2; i <= 22; i += 2) {
				canvas.drawLine(leftX + graphWidth / 24 * i,
						topY, leftX + graphWidth / 24 * i, bottomY,
						gridLinePaint);//縦軸
				canvas.drawText(String.valueOf(i), leftX + graphWidth
						/ 24 * i
						- hourLabelPaint.measureText(String.valueOf(i))
						/ 2, topY - 10, hourLabelPaint);//表記
			}
			long drawnMax = 0;
			//グラフ表記
			dbData = new WalkRecord();

			walkDatas = new ArrayList<WalkRecord>();
			refDate = String.format("%04d%02d%02d", year, month, day);

			dbCtrl.getHourlyWalkSums(refDate, walkDatas);

			// Each bar starts at its hour's x and spans one hour's width, from its value's y down
			// to bottomY.
			for (int i = 0; i < walkDatas.size(); i++) {

				if (drawnMax < walkDatas.get(i).getSteps())
					drawnMax = walkDatas.get(i).getSteps();

				//x軸（時間軸）座標作成
				float chartX = hourToX(
						Integer.parseInt(walkDatas.get(i).getTime()),
						0);
				//y軸（歩数軸）座標作成
				float chartY = valueToY(walkDatas.get(i).getSteps());

				// The gradient runs left to right across the bar, light to dark blue. It is set on
				// the shared barFillPaint before each rectangle, so every bar gets its own.
				LinearGradient shader = new LinearGradient(chartX,
						chartY, chartX + (int) hourWidth, chartY,
						Color.rgb(104, 206, 255), Color.rgb(0, 126,
								210), Shader.TileMode.CLAMP); //グラデーション
				barFillPaint.setShader(shader);
				canvas.drawRect(chartX, chartY, chartX
						+ (int) hourWidth, (int) bottomY, barFillPaint); //描画

			}

		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError graphBitmap is not cleared, so the view below keeps whatever
			// bitmap that field still refers to.
			Toast.makeText(this.getBaseContext(), "OutOfMemoryError",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Log.e("GraphDayActivity", "drawGraph failed", e);
			// Any other failure leaves the view empty, since null is passed to setImageBitmap
			// below.
			graphBitmap = null;
		}
		//グラフ描画
		graphView.setImageBitmap(graphBitmap);
	}//関数終端

	/**
	 * ボタン押下時のイベント
	 */
	public void BtnBack_Click(View view) {

		if (view == backButton) {
			this.finish();
		}

	}

	/*
	 * 日付シフト操作のイベントハンドラ
	 */
	public void Button_Click(View view) {

		boolean shiftPrev;
		// The previous button moves back one day; any other view passed here moves forward one
		// day.
		if (view == prevButton) {
			shiftPrev = false;
		} else {
			shiftPrev = true;
		}

		shiftDate(shiftPrev);
	}

	private void shiftDate(boolean moveToNext) {
		try {
			Calendar c = Calendar.getInstance();
			// Calendar.add rolls over month and year, so day 1 of month 3 goes back to the last
			// day of month 2.
			c.set(year, month - 1, day);
			if (moveToNext == false) {
				c.add(Calendar.DATE, -1);//日付を１日前にセット
			} else {
				c.add(Calendar.DATE, 1);//日付を１日後にセット
			}
			year = c.getTime().getYear() + 1900;
			month = c.getTime().getMonth() + 1;
			day = c.getTime().getDate();

			// The slide animation starts before the redraw, so the view animates while showing the
			// new day's bitmap.
			int animId = moveToNext ? AnimIds.slideNext : AnimIds.slidePrev;
			Animation anim = AnimationUtils.loadAnimation(GraphDayActivity.this, animId);
			this.graphView.startAnimation(anim);

			drawGraph();
		}//try終端
		catch (Exception ex) {
		}
	}

	/**
	 * レイアウト表示時のイベント
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.graphDay);

		bindViews();
		initPaints();

	}

	/**
	 * ウィンドウのフォーカス喪失/取得時のイベント
	 * @param hasFocus 取得（true）/喪失（false）
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Redraws on both focus gain and loss; layout has sized graphView by this point, which
		// drawGraph's bitmap size depends on.
		super.onWindowFocusChanged(hasFocus);

		//グラフの描画
		drawGraph();

	}

	private class SwipeTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent e) {

			switch (e.getAction()) {

			case MotionEvent.ACTION_DOWN:

				// タッチ開始時のＸ座標
				touchDownX = e.getX();

				break;

			case MotionEvent.ACTION_CANCEL:

				// タッチ時のＸ座標
				touchUpX = e.getX();

				// A finger moving right shows the previous day and one moving left the next day;
				// equal x values change nothing.
				if (touchDownX < touchUpX) {
					// 左フリック 前日へ
					shiftDate(false);
					break;
				}
				// 右フリック 次日へ
				if (touchDownX > touchUpX) {
					shiftDate(true);
					break;
				}

			case MotionEvent.ACTION_UP:

				// タッチ時のＸ座標
				touchUpX = e.getX();

				if (touchDownX < touchUpX) {
					// 左フリック 前日へ
					shiftDate(false);
					break;
				}
				// 右フリック 次日へ
				if (touchDownX > touchUpX) {
					shiftDate(true);
					break;
				}

			default:
				break;
			}

			return true;
		}

	}
}
