/*
 * Draws a horizontally scrollable chart of glucose readings over daily step-count bars, for 14, 30
 * or 90 days ending today, chosen by the KIKAN_ID extra. onCreate runs initViews, which starts
 * device and Google Fit syncs, builds the Paint objects, computes startDate, endDate and dayCount,
 * and loads the base image. Drawing waits for onWindowFocusChanged, when the scroll view has a
 * real height. drawGraph creates the canvas once, sets the plot frame, then draws day columns,
 * both axis scales, step bars, the glucose polyline, an average line and a fitted trend line.
 * dateToX, glucoseToY and vitalToY read the plot* fields and dayCount, so they give usable results
 * only after drawGraph has set them.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.db.GlucoseRecord;
import app.db.IxdadexTable;
import app.ixdadex.DataSyncTask;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSynchronize;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;

@Deprecated
public class JikGraphDisp01 extends Activity
{
	static final private int BASE_WIDTH					= 300;
	/**
	 * Left-axis labels are DRAW_LABEL_OFFSET_X + (DRAW_LABEL_DIVIDER - i) * DRAW_LABEL_OFFSET_Y,
	 * so the gridlines read 300, 260, ... down to 60. DRAW_LABEL_OFFSET_Y is also the drop for
	 * staggered date labels.
	 */
	static final private int DRAW_LABEL_OFFSET_X		= 60;
	static final private int DRAW_LABEL_OFFSET_Y		= 40;
	static final private int DRAW_LABEL_DIVIDER			= 6;
	/**
	 * The step axis spans 0..24000 in 6 steps of 4000, so the right labels run from 24000 at the
	 * top to 0 and match vitalToY's range.
	 */
	static final private int DRAW_WALK_VALUE_MAX		= 24000;
	static final private int DRAW_WALK_VALUE_MIN		= 0;
	static final private int DRAW_WALK_LABEL_INTERVAL	= 4000;
	static final private int DRAW_WALK_LABEL_DIVIDER	= 6;
	/**
	 * postScale multiplies onto any earlier scale. dataLoaded keeps createCanvas, the only user,
	 * to a single call.
	 */
	private Matrix m_matrix								= new Matrix();

	private LinearLayout graphLayout;
	private HorizontalScrollView scrollView;
	private ImageView graphView;
	private int graphWidth;
	private int graphHeight;

	// ビットマップ
	private Bitmap baseBitmap;
	private Bitmap graphBitmap;

	// Paintオブジェクト
	private Paint borderPaint;
	private Paint gridPaint;
	private Paint averageLinePaint;
	private Paint trendLinePaint;
	private Paint axisLabelPaint;
	private Paint dateLabelPaint;
	private Paint pointPaint;
	private Paint titlePaint;
	private Paint barPaint;
	
	private TextView backButton;

	// キャンバス
	private Canvas canvas;

	// ディスプレイ
	private DisplayMetrics displayMetrics;
	private Display display;

	/**
	 * Set after the first successful createCanvas, so later drawGraph calls reuse the same bitmap
	 * and canvas instead of allocating again.
	 */
	private boolean dataLoaded;

	/**
	 * Holds only the last DataSyncTask started; startIxdadexSync overwrites it when both
	 * categories have a device.
	 */
	DataSyncTask omroSync;

	// 表示期間(日)
	private int dayCount;

	// 表示期間フラグ
	private int periodId;

	// 開始、終了日
	final private int itemIndexST	= 0;
	final private int itemIndexEN	= 1;
	public Date startDate = null;
	public Date endDate = null;

	// 開始日、終了日の日付選択ダイアログ
	private DatePickerDialog datePicker;

	/**
	 * Writes the picked date into startDate or endDate, chosen by pickerTarget (0 or 1, set in
	 * onOptionsItemSelected), and recomputes dayCount. It draws nothing itself; the new range
	 * appears on the next drawGraph call.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			if(pickerTarget == 0) {
				// Setting day 1 first keeps setYear and setMonth from rolling over. For example, a
				// date on the 31st moved to month 1 (February) would otherwise spill into March
				// before setDate sets the real day.
				startDate.setDate(1);
				startDate.setYear(year - 1900);
				startDate.setMonth(month);
				startDate.setDate(dayOfMonth);

			} else if(pickerTarget == 1) {
				endDate.setDate(1);
				endDate.setYear(year - 1900);
				endDate.setMonth(month);
				endDate.setDate(dayOfMonth);
			}

			// 表示日数を再計算
			dayCount = daysBetween(endDate, startDate) + 1;
		}
	};

	private int pickerTarget;

	// 日付を横軸の座標に変換
	private float dateToX(String baseDate, String targetDate, int hour, int min)
	{
		// Each day gets plotWidth / dayCount pixels, and the hour and minute place the point
		// inside that day. Example: plotWidth 1000, dayCount 10, target two days after base at
		// 12:30 gives plotLeft + 200 + 50 + 2.08.
		float result = 0;
		int dayOffset = 0;

		// 開始時刻からの経過時間から座標を算出
		try {
			// Both strings are parsed as yyyy/MM/dd.
			// Callers must pass dates in that format, or parsing throws and the result stays 0.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			dayOffset = daysBetween(fmt.parse(targetDate), fmt.parse(baseDate));

			result = plotLeft + plotWidth / dayCount * dayOffset
					+ plotWidth / (dayCount * 24.0f) * hour
					+ plotWidth / (dayCount * 1440.0f) * min;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Recomputed at the start of every drawGraph from graphWidth and graphHeight; the three
	 * coordinate converters read them.
	 */
	private float plotLeft, plotRight, plotWidth;
	private float plotTop, plotBottom, plotHeight;
	/**
	 * Width of one day column, used as the width of each step bar.
	 */
	private float dayWidth;
	
	// glucose値を縦軸の座標に変換
	private float glucoseToY(float glucoseValue) {
		// Values are clamped to the frame: at or below glucoseGraphMin they go to plotBottom, at
		// or above glucoseGraphMax to plotTop. Screen y grows downward, so a value halfway between
		// the limits lands at plotBottom - plotHeight / 2.
		float result = 0;

		try {
			if (glucoseValue <= AppConstants.glucoseGraphMin)
				result = plotBottom;
			else if (glucoseValue >= AppConstants.glucoseGraphMax)
				result = plotTop;
			else
				result = plotBottom - (glucoseValue - AppConstants.glucoseGraphMin) * plotHeight / (AppConstants.glucoseGraphMax - AppConstants.glucoseGraphMin);
		} catch (Exception e) {
		}

		return result;
	}

	// vital値を縦軸の座標に変換
	private float vitalToY(long value) {
		// The same clamped linear mapping, for step counts over 0..24000. For example, 6000 steps
		// gives plotBottom - plotHeight / 4.
		float result = 0;

		try
		{
			if (value <= DRAW_WALK_VALUE_MIN)
				result = plotBottom;
			else if (value >= DRAW_WALK_VALUE_MAX)
				result = plotTop;
			else
				result = plotBottom - (value - DRAW_WALK_VALUE_MIN) * plotHeight / (DRAW_WALK_VALUE_MAX - DRAW_WALK_VALUE_MIN);
		}
		catch (Exception e)
		{
			; 
		}

		return result;
	}
	
	// 初期化
	private void initViews() {
		// Sync is started before any view lookup, so it runs even if later setup throws.
		startIxdadexSync();

		backButton		= (TextView)findViewById(ViewIds.btnBack);
		graphView		= (ImageView)findViewById(ViewIds.graphImage);
		scrollView		= (HorizontalScrollView)findViewById(ViewIds.graphScroll);
		graphLayout		= (LinearLayout)findViewById(ViewIds.graphArea);

		// グリッド線
		gridPaint = new Paint();
		gridPaint.setColor(Color.BLACK);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1);

		// 平均線
		averageLinePaint = new Paint();
		averageLinePaint.setColor(Color.BLUE);
		averageLinePaint.setStyle(Paint.Style.STROKE);
		averageLinePaint.setStrokeWidth(2);
		averageLinePaint.setAntiAlias(true);

		// トレンドライン
		trendLinePaint = new Paint();
		trendLinePaint.setColor(Color.GREEN);
		trendLinePaint.setStyle(Paint.Style.STROKE);
		trendLinePaint.setStrokeWidth(2);
		trendLinePaint.setAntiAlias(true);

		// 軸ラベル
		axisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisLabelPaint.setColor(Color.BLACK);
		axisLabelPaint.setTextSize(20);

		// 日付ラベル
		dateLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dateLabelPaint.setColor(Color.BLACK);
		dateLabelPaint.setTextSize(15);

		// データポイント
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setColor(Color.BLUE);
		pointPaint.setAntiAlias(true);

		// データバー
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setARGB(125, 0, 0, 0);

		Calendar calen = Calendar.getInstance();

		// 終了日のデフォルトは現在日時
		if (endDate == null)
			endDate = new Date();

		// 開始、終了日のデフォルト値を設定
		Intent oIntent = getIntent();
		Bundle oBundle = oIntent.getExtras();
		periodId = oBundle.getInt("KIKAN_ID", 1);

		// The default id 1 and any unknown id both give 14 days.
		int iKikan = 14;
		switch (periodId)
		{
			case 1: iKikan = 14; break;
			case 2: iKikan = 30; break;
			case 3: iKikan = 90; break;
		}

		// 開始日の算出
		calen.add(Calendar.DATE, ((-1) * (iKikan - 1)));
		startDate = calen.getTime();

		// 表示日数を算出
		dayCount = daysBetween(endDate, startDate) + 1;

		dataLoaded = false;

		// 境界線の色
		borderPaint = new Paint();
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);

		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTextSize(25);

		display = getWindowManager().getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		// BASE画像を読み込み
		baseBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.graphBase);

		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(JikGraphDisp01.this);
		// Google Fit sync starts only when a Google account is signed in and
		// ComFunc.CheckGoogleFitSyncStart agrees.
		if(account != null && ComFunc.CheckGoogleFitSyncStart(JikGraphDisp01.this) )
		{
			//SyncのためGoogleFitSynchronizeクラスのインスタンス取得
			GoogleFitSynchronize.getInstance(account);
			//SyncをstartするFlagたて
			GoogleFitSynchronize.BuildSync(JikGraphDisp01.this, 1);
		}
	}

	/**
	 * Returns graphBitmap, or null if the canvas can't be made or any step throws. The bitmap is
	 * already on graphView, so onWindowFocusChanged ignores the result. Every call repaints the
	 * whole chart, because drawColor clears the canvas first.
	 */
	private Bitmap drawGraph() {
		float lastX, lastY;
		// 近似直線算出用配列
		ArrayList<Double> x =  new ArrayList<Double>();
		ArrayList<Double> y =  new ArrayList<Double>();

		try {
			// キャンバス領域の作成
			if (!dataLoaded) {
				if (!createCanvas())
					return null;

				dataLoaded = true;
			}


			// 日付の取得元
			Calendar calen = Calendar.getInstance();

			// 取得したデータ
			ArrayList<GlucoseRecord> glucoseList = new ArrayList<GlucoseRecord>();

			// グラフ開始位置
			plotLeft = graphWidth * 0.1f;
			// The frame covers 10%–93% of the width and 5%–90% of the height; the margins hold the
			// axis scales and date labels.
			plotRight = graphWidth * 0.93f;
			plotWidth = plotRight - plotLeft;

			plotTop = graphHeight * 0.05f;
			plotBottom = graphHeight * 0.9f;
			plotHeight = plotBottom - plotTop;

			// グラフの背景色(白)を設定
			canvas.drawColor(Color.WHITE);

			canvas.drawRect(plotLeft, plotTop, plotRight, plotBottom, borderPaint);

			// 日ごとの描画
			float lineX = 0;
			dayWidth = plotWidth / dayCount;

			// dayCount + 1 vertical lines bound dayCount columns, hence <=.
			for (int i = 0; i <= dayCount; i++) {
				lineX = plotLeft + plotWidth / dayCount * i;

				// 横軸の線を引く
				canvas.drawLine(lineX, plotTop, lineX, plotBottom, borderPaint);
			}

			// 横軸の日付ラベルを表示
			for (int i = 0; i < dayCount; i++) {
				// 開始日
				calen.setTime(startDate);

				// n日後
				calen.add(Calendar.DATE, i);
				Date specifiedDate = calen.getTime();

				String date = String.format("%02d/%02d", specifiedDate.getMonth() + 1, specifiedDate.getDate());
				// 日付ラベルを0段目に表示する
				float textOriginY = 0;

				textOriginY = plotBottom + 20;
				// Labels sit 20 px below the frame. When a label is wider than its day column,
				// even-indexed labels drop to 40 px so neighbours don't overlap.
				if ( (plotWidth / dayCount) < dateLabelPaint.measureText(date) && i % 2 == 0)
					textOriginY = plotBottom + DRAW_LABEL_OFFSET_Y;

				// Centres the label in its column: column start + half a column - half the text
				// width.
				canvas.drawText(date, plotLeft + plotWidth / dayCount * i + (plotWidth / (dayCount * 2)) - dateLabelPaint.measureText(date) / 2, textOriginY, dateLabelPaint);
			}
			DashedLine dash = new DashedLine(new float[] { 2, 2 });

			// グリッド線を引く
			for (int i = 0; i <= DRAW_LABEL_DIVIDER; i++) {
				Point linePt0 = new Point();
				Point linePt1 = new Point();

				linePt0.set((int) plotLeft, (int) (plotTop + (plotHeight / (float) DRAW_LABEL_DIVIDER) * i));
				linePt1.set((int) plotRight, (int) (plotTop + (plotHeight / (float) DRAW_LABEL_DIVIDER) * i));

				// The first and last lines coincide with the border rectangle, so only the 5 inner
				// lines are dashed.
				if ( i != 0 && i!= DRAW_LABEL_DIVIDER){
					dash.drawDashedLine(canvas, gridPaint, linePt0, linePt1);
				}

				String label = "";

				// 左側血糖値の目盛りを描画
				label = String.valueOf(DRAW_LABEL_OFFSET_X + (DRAW_LABEL_DIVIDER - i) * DRAW_LABEL_OFFSET_Y);
				// Right-aligned 5 px left of the frame; the baseline sits 10 px below the gridline
				// to roughly centre the text on it.
				canvas.drawText(label, plotLeft - axisLabelPaint.measureText(label) - 5.0f, linePt0.y + 10.0f, axisLabelPaint);

				// 右側歩数の目盛りを描画
				label = String.valueOf(DRAW_WALK_VALUE_MIN + (DRAW_WALK_LABEL_DIVIDER - i) * DRAW_WALK_LABEL_INTERVAL);
				canvas.drawText(label, plotRight + 5.0f, linePt0.y + 10.0f, axisLabelPaint);
			}

			//歩数の取得
			WalkDbManager manager = new WalkDbManager(this);

			WalkRecord rcd = new WalkRecord();
			ArrayList<WalkRecord> list = new ArrayList<WalkRecord>();

			// The walk store takes both bounds as yyyyMMdd strings and fills list with one summary
			// per stored day.
			manager.getWalkSummaries(String.valueOf(startDate.getYear() + 1900) + String.format("%1$02d", startDate.getMonth() + 1) + String.format("%1$02d", startDate.getDate()),
									String.valueOf(endDate.getYear() + 1900) + String.format("%1$02d", endDate.getMonth() + 1) + String.format("%1$02d", endDate.getDate()),
									list);

			// dateToX reads yyyy/MM/dd in any locale, so every date is passed to it in that form.
			String baseDate = String.format(Locale.US, "%1$04d/%2$02d/%3$02d", startDate.getYear() + 1900, startDate.getMonth() + 1, startDate.getDate());

			// 棒の描画
			for (int i = 0; i < list.size(); i++)
			{
				float barX0, barY0;
				// The record's yyyyMMdd date is rewritten with slashes for dateToX. Hour and
				// minute 0 put the bar's left edge at the start of its day column.
				barX0 = dateToX(baseDate, list.get(i).getDate().substring(0, 4) + "/" + list.get(i).getDate().substring(4, 6) + "/" + list.get(i).getDate().substring(6, 8), 0, 0);
				barY0 = vitalToY(list.get(i).getStepCount());

				// The gradient runs horizontally across the bar, light blue on the left to deeper
				// blue on the right.
				LinearGradient gradientY	= new LinearGradient(barX0, barY0 , barX0+(int)dayWidth , barY0 , Color.rgb(193, 235, 255), Color.rgb(70, 181, 255), Shader.TileMode.CLAMP);
				barPaint.setShader(gradientY);

				// The bar spans one truncated day width, from the step-count height down to the
				// frame bottom.
				canvas.drawRect(barX0, barY0, barX0+(int)dayWidth, (int)plotBottom, barPaint);
			}

			//血糖値の取得
			new GlucoseRecord().loadRecordsBetween(startDate, endDate, glucoseList);

            // -1 means no previous point, so the first reading gets a dot but no connecting line.
            lastX = lastY = -1;
            float sum = 0;

			for (int i = 0; i < glucoseList.size(); i++)
            {
                float addX = 0.0f, addY = 0.0f;

                addX = dateToX(baseDate, String.format(Locale.US, "%1$04d/%2$02d/%3$02d", glucoseList.get(i).getYear(), glucoseList.get(i).getMonth(), glucoseList.get(i).getDay()),
                        glucoseList.get(i).getHour(),
                        glucoseList.get(i).getMinute());

                addY = glucoseToY(glucoseList.get(i).getGlucoseInMmol());

                sum += glucoseList.get(i).getGlucoseInMmol();

                canvas.drawCircle(addX, addY, 5, pointPaint);

                // 前の点があれば線で結ぶ
                if (lastX != -1 && lastY != -1)
                    canvas.drawLine(lastX, lastY, addX, addY, pointPaint);

                x.add((double)addX);
                y.add((double)addY);

                lastX = addX;
                lastY = addY;
            }

            // 平均線
            float avg = glucoseToY(sum / glucoseList.size());
            canvas.drawLine(plotLeft, avg, plotRight, avg, averageLinePaint);

            // トレンドライン
            ArrayList<Double> coeffs = PolynomialFitter.leastSquares(x, y, 2);

            canvas.drawLine(plotLeft
                    , (float)((plotLeft * coeffs.get(1)) + coeffs.get(0))
                    , plotRight
                    , (float)((plotRight * coeffs.get(1)) + coeffs.get(0))
                    , trendLinePaint);

            // The bitmap was changed in place, so the ImageView must be told to redraw it.
            graphView.invalidate();
        } catch (Exception e) {
            // Any failure, including one from the data loads or the fit, drops the field reference
            // and makes the method return null.
            graphBitmap = null;
        }

		return graphBitmap;

	}

	/**
	 * Cuts one pixel from the base image and scales it through m_matrix to graphWidth ×
	 * graphHeight. graphWidth and graphHeight must be set first, which onWindowFocusChanged does
	 * before calling drawGraph.
	 */
	private boolean createCanvas() {
		try {
			m_matrix.postScale(graphWidth, graphHeight);
			graphBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, 1, 1, m_matrix, true);

			canvas = new Canvas(graphBitmap);

			graphView.setImageBitmap(graphBitmap);

			return true;
		}catch(Exception e){
			e.getMessage();
		}

		return false;
	}

	/** デバイスとのデータ連携開始 */
    private void startIxdadexSync()
    {
        try
        {
            Log.i("JikGraphDisp01","StartIXDADEXSync---------CTG_VITAL_ACTIVITY--------");

            // A non-null result means a linked device exists for that category; a DataSyncTask is
            // started for each such category.
            if( null != IxdadexTable.loadCollaboByCategory(2) )
            {
                omroSync = new DataSyncTask(this, 2);
                omroSync.execute();
            }
            else
            {
                Log.i("JikGraphDisp01","[ERR]連携するデバイスがない");
            }

            Log.i("JikGraphDisp03","StartIXDADEXSync---------CTG_VITAL_WEIGH--------");

            if( null != IxdadexTable.loadCollaboByCategory(1) )
            {
                omroSync = new DataSyncTask(this, 1);
                omroSync.execute();
            }
            else
            {
                Log.i("JikGraphDisp03","[ERR]連携するデバイスがない");
            }
        }catch( Exception e)
        {
            e.getMessage();
        }
    }

    /** 日付の差分を取得 */
	public static int daysBetweenStrings(String toDate, String fromDate) throws ParseException {
		Date l_toDate = DateFormat.getDateInstance().parse(toDate);
		Date l_fromDate = DateFormat.getDateInstance().parse(fromDate);

		return daysBetween(l_toDate, l_fromDate);
	}

	/**
	 * The millisecond difference is divided by one day and truncated toward zero: 36 hours gives
	 * 1, and -36 hours gives -1.
	 */
	private static int daysBetween(Date toDate, Date fromDate)
	{
		Calendar toCal;
		Calendar fromCal;
		toCal = Calendar.getInstance();
		fromCal = Calendar.getInstance();

		toCal.setTimeInMillis(toDate.getTime());
		fromCal.setTimeInMillis(fromDate.getTime());

		long difference = toCal.getTime().getTime() - fromCal.getTime().getTime();

		/* ミリ秒を日に変換 */
		return (int) (difference / (1000L * 60 * 60 * 24));
	}

	/**
	 * ヘッダー表示ボタン押下時
	 *
	 * @param 	v		ボタンViewオブジェクト
	 */
	public void BtnBack_Click(View v)
	{
		try 
		{
		    // Only the back button finishes; clicks from any other view do nothing.
		    if(v == backButton)
		    {
		    	finish();
		    }
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.jikGraphDisp01);

		// Viewの初期化
		initViews();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 0 and 1 are the same values onOptionsItemSelected stores in pickerTarget.
		menu.add(Menu.NONE, 0, Menu.NONE, "開始日設定").setIcon(android.R.drawable.ic_menu_month);

		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, 1, Menu.NONE, "終了日設定").setIcon(android.R.drawable.ic_menu_month);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// The dialog opens on the current startDate. Date and DatePickerDialog both use
				// 0-based months, so getMonth passes through unchanged, while the year needs
				// +1900.
				pickerTarget = 0;
				datePicker = new DatePickerDialog(this, dateSetListener,
						startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());

				datePicker.onCreatePanelView(startDate.getYear() + 1900);
				datePicker.onCreatePanelView(startDate.getMonth());
				datePicker.onCreatePanelView(startDate.getDate());

				datePicker.show();
				break;

			case 1:
				pickerTarget = 1;

				datePicker = new DatePickerDialog(this, dateSetListener,
						endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate());

				datePicker.onCreatePanelView(endDate.getYear() + 1900);
				datePicker.onCreatePanelView(endDate.getMonth());
				datePicker.onCreatePanelView(endDate.getDate());

				datePicker.show();
				break;

			default:
				return false;
		}

		// Returns false even after opening a picker.
		return false;
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged (boolean b)
	{
		super.onWindowFocusChanged(b);

		// Wider periods get wider bitmaps to scroll through. On a 1080 px screen, 90 days gives
		// 6480 px, so plotWidth is 0.83 × 6480 = 5378.4 px, about 59.8 px per day.
		if (periodId == 1)
			graphWidth = displayMetrics.widthPixels * 2;
		else if (periodId == 2)
			graphWidth = displayMetrics.widthPixels * 3;
		else if (periodId == 3)
			graphWidth = displayMetrics.widthPixels * 6;
		else
			graphWidth = displayMetrics.widthPixels * 2;

		// The scroll view's height is only known once the window is laid out and focused, which is
		// why drawing happens here and not in onCreate.
		graphHeight = scrollView.getHeight();

		drawGraph();

		// Posted so the scroll runs after layout; the view opens at the right edge with the latest
		// days visible.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});

	}
}
