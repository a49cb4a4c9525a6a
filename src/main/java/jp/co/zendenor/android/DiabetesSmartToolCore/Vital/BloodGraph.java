/*
 * Draws a horizontally scrollable chart of blood pressure readings over a window of dayRange days
 * (90, or 60 in bar mode). Weight can be plotted in a band above the readings, and daily steps or
 * activity time can be shaded behind them. CreateInit prepares paints, preferences, the date
 * window and device sync tasks. The first window focus calls reloadGraph, and loadGraph starts a
 * GraphRenderTask: onPreExecute allocates the bitmaps, renderGraph draws into graphCanvas and
 * scaleCanvas in the background, and onPostExecute shows and scrolls the result. The date buttons,
 * the date picker and the mode toggles change startDate, endDate, walkMode or weightMode and call
 * loadGraph again. isRendering and reloadPending make sure only one render runs at a time.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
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
import app.db.BloodPressureRecord;
import app.db.IxdadexTable;
import app.db.WeightRecord;

import app.ixdadex.DataSyncTask;

import app.sync.ActivityType;
import app.sync.EntryComparator;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;

/**
 * The chart pixels live in graphBitmap, and the axis labels live in the separate, narrower
 * scaleBitmap, so the labels stay in place while the chart scrolls.
 */
public class BloodGraph extends BaseActivity {
	/**
	 * Used in bar mode for the legend swatches and for the outlined and filled pressure bars.
	 */
	private Paint outlinePaint ;		// 輪郭線の描画用
	private Paint  whitePaint ;		// 塗りつぶし用
	private Paint activityDotPaint ;		// アクティビティプロット用
	private Paint activityLinePaint ;		// アクティビティライン線用

	/**
	 * startDate and endDate are whole Date values that keep a time of day; only their year, month
	 * and day are used when loading and placing data.
	 */
	public Date startDate;			// グラフ開始日付
	public Date endDate;			// グラフ終了日付
	/**
	 * Set in CreateInit; every date handler places endDate dayRange - 1 days after startDate, so
	 * the window spans dayRange days.
	 */
	private int dayRange;				// 表示日数
	private Handler handler 		= new Handler();		// UI スレッドのハンドラ
	private Paint gridPaint ;				// グラフ枠・グリッド線の描画用
	private Paint hairlinePaint ;			// ヘアラインの描画用
	private Paint axisLinePaint ;			// 軸線の描画用
	private Paint valueTextPaint ;		// 目盛の描画用
	private Paint unitTextPaint ;			// 単位の描画用
	private Paint scaleTextPaint ;		// 日付の描画用
	private Paint scaleUnitPaint ;		// 単位の描画用
 	private Paint scaleUnitColorPaint;	//	血圧数値下の単位変色用
	private Paint mealPaintA ;		// 1系列目の点描画用
	private Paint mealPaintB ;		// 2系列目の点描画用
	private Paint mealPaintC ;		// 3系列目の点描画用
	private Paint legendFillPaint ;	// 体重の点描画用
	private Paint walkShadePaint ;	// 歩数の網掛け用
	private Paint activityShadePaint ;	// 運動量の網掛け用	
	private Paint stepTextPaint ;			// 歩数の目盛用
	private Paint stepUnitPaint ;			// 歩数の単位用

	/**
	 * 2 selects the daily bar chart with a 60-day window. In the line chart, 0 hides readings
	 * whose entryKbn is 3, and any other value shows them.
	 */
	private int otherGraphMode ;

	/**
	 * The screen's scaledDensity, used as a multiplier for text-relative offsets and dot radii.
	 */
	private float textScale ;
	/**
	 * Base icon size in dp; bar mode draws the medicine icon at half of this, 18 dp times density.
	 */
	private float iconSize = 36f ;

	/**
	 * The values 0, 1 and 2 match the loadMode values onPostExecute handles: 1 scrolls to the left
	 * end, 2 scrolls to the right end, and 0 keeps the current scroll position.
	 */
	private final int scrollNone = 0 ;
	private final int scrollStart = 1 ;
	private final int scrollEnd = 2 ;

	// グラフ用ピクセル
	private float graphLeft ;
	/**
	 * renderGraph recomputes all of these layout values on each pass. valueToY, weightToY,
	 * stepToY, timeToY and dateToX read them, so those converters give meaningful results only
	 * after renderGraph has done its layout step.
	 */
	private float graphRight ;
	private float topY ;
	private float bottomY ;
	private float baseY ;
	private float weightTop ;
	private float weightBottom ;
	private float graphWidth ;
	private float valuePixelScale ;
	private float weightPixelScale ;
	private float dayWidth ;

	// 測定値 縦軸用(血圧)
	private int valueMax 			= 300 ;									// 測定値の最大値
	/**
	 * renderGraph resets valueMin to 0 or 50 and picks valueMax on every pass; the values here
	 * only seed the first computation of valueDivisions.
	 */
	private int valueMin 			= 0 ;										// 測定値の最小値
	private int valueStep 		= 50 ;					// 測定値間の表示間隔
	/**
	 * Evaluated once as 300 / 50 = 6 and never reassigned, so the pressure axis always has 6
	 * bands; renderGraph derives valueStep from it.
	 */
	private int valueDivisions	= (valueMax - valueMin)/50 ;	// 測定値の表示区切

	// 歩数の最大値
	private final int stepLimit 	= 12000 ;						// デフォルト歩数最大値
	/**
	 * stepDivisions is 12000 / 2000 = 6, and stepDivisionCount starts at 6 and is never
	 * reassigned.
	 */
	private final int stepOrigin 	= 0 ;							// 歩数縦軸のゼロ点
	private final int stepUnit 	= 2000 ;						// 歩数ステップ数の初期値
	private final int stepDivisions = stepLimit/stepUnit ;	// 歩数の表示区切
	/**
	 * renderGraph sets stepMax to ceil(max / 12000) * 12000 and stepInterval to ceil(max / 12000)
	 * * 2000. This keeps stepMax equal to 6 * stepInterval, so the six labels end exactly at
	 * stepMax.
	 */
	private int stepMax = stepLimit ;											// 歩数縦軸のトップ
	private int stepMin = stepOrigin ; 									// 歩数縦軸のボトム
	private int stepInterval =(stepMax -stepMin)/stepDivisions;		// 歩数の表示間隔
	/**
	 * Stays 6; the step labels count down from stepDivisionCount * stepInterval.
	 */
	private int stepDivisionCount = (stepMax-stepMin)/stepInterval;			// 歩数の表示区切

	// 運動量の最大値
	private  final int timeLimit = 3600 ;											// デフォルト運動時間最大値
	/**
	 * Activity time uses the same six-band scheme as steps: 3600 / 600 = 6 bands, and timeMax is
	 * always 6 * timeInterval.
	 */
	private final int timeOrigin = 0 ;												// 運動時間縦軸のゼロ点
	private final int timeUnit = 600 ;									// 運動時間ステップ数の初期値
	private final int timeDivisions  = timeLimit/timeUnit ;							// 運動時間の表示区切
	private int timeMax	         = 	timeLimit ;									// 運動時間縦軸のトップ
	private int timeMin               = timeOrigin ;								// 運動時間縦軸のボトム
	private int timeInterval =(timeMax -timeMin)/timeDivisions;	// 運動時間の表示間隔
	private int timeDivisionCount = (timeMax-timeMin)/timeInterval;		// 運動時間の表示区切

    // 体重の最大値 最小値、表示区切
	private final float defaultWeightHigh = 51.5f ;
	/**
	 * The first range is the fallback when AppState.getWeightUnitKbn() is 0, and the second is the
	 * fallback for any other unit; either is replaced when the database returns positive extremes.
	 */
	private final float defaultWeightLow = 50.0f ;
	private final float defaultWeightStepInit = 0.5f ;
	private final float fallbackHigh = 113.0f ;
	private final float fallbackLow = 110.0f ;
	private final float fallbackStep = 1.0f ;

	/**
	 * Overwritten on every render; weightHigh ends up equal to weightLow + weightStep *
	 * weightDivisions.
	 */
	private float weightHigh = defaultWeightHigh ;			// 表示体重の最大値
	private float weightLow = defaultWeightLow ; 			// 表示体重の最小値
	private float weightStep = defaultWeightStepInit ;		// 表示体重間の表示間隔
	/**
	 * The weight band always has 3 divisions, so it shows 4 labelled lines.
	 */
	private int weightDivisions = 3;			// 表示体重の表示区切

	// 表示モード
	private int walkMode;						// 歩数モード
	/**
	 * 1 shows the weight band above the pressure panel, and 0 hides it.
	 */
	private int weightMode;		                // 体重モード

	/**
	 * Static, and reassigned by CreateInit and by both mode toggles before they read it.
	 */
	private static SharedPreferences preferences ;				// 共通設定値保存用

	private Display display;							// 画面
	private DisplayMetrics metrics;						// 画面サイズ
	private LinearLayout chartLayout;                   // 全体レイアウト
	private HorizontalScrollView graphScroll; 			// グラフスクローラ
	private ImageView graphImage;						// グラフ描画領域
	private ImageView scaleImage;						// 目盛描画領域
	/**
	 * Recreated by prepareBitmaps before every render, in RGB_565 format with no alpha channel.
	 */
	private Bitmap graphBitmap;							// 血圧用ピクセル
	private Canvas graphCanvas;							// 血圧バックイメージ
	private Bitmap scaleBitmap;							// 値メモリピクセル
	private Canvas scaleCanvas;							// 値メモリバックイメージ
	private ProgressDialog progressDialog;				// プログレスダイアログ
	/**
	 * A new task is created for each render, because an AsyncTask instance can be executed only
	 * once.
	 */
	private GraphRenderTask renderTask;					// グラフ描画タスク
	/**
	 * Holds only the last sync task that startIxdadexSync started.
	 */
	private DataSyncTask ixdadexSync;						// OMRON連携タスク

	private Matrix matrixA=new Matrix(), matrixB=new Matrix();// Matrix

	private Button walkModeButton;				// 歩数モード切替ボタン
	private Button weightModeButton;		   		// 体重モード切り替えボタン
	private Button prevDayButton, extraButton, nextDayButton;				// 測定日指定ボタン
	private Button prevMonthButton, nextMonthButton;						// 測定日指定ボタン
	/**
	 * canvasWidth is six screen widths. canvasHeight is the scroll view's height, read when
	 * loadGraph runs.
	 */
	private	int canvasWidth, canvasHeight, dayCount;		// ビットマップ用
	/**
	 * isRendering is true from task start until onPostExecute or onCancelled. reloadPending
	 * records a loadGraph call made during a render, so the call can be replayed afterwards.
	 */
	private	boolean isRendering, needsInitialLoad, reloadPending;			// グラフ描画中フラグ
	/**
	 * The scroll mode passed to the latest loadGraph call; onPostExecute reads it after drawing.
	 */
	private	int loadMode;						// 表示日指定
	private	Paint textPaint;					// テキスト描画用

	private	Bitmap iconBitmap;					// アイコン用

	private	TextView backLabel;				// 「戻る」

	/**
	 * Sets the window so it ends on the picked day and spans dayRange days; the month argument is
	 * zero-based, as DatePickerDialog delivers it.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The day is first set to 1 so that setYear and setMonth cannot roll over. For
			// example, on the 31st, switching to a 30-day month would otherwise move the date into
			// the next month before setDate(day) runs.
			endDate = new Date() ;
			endDate.setDate(1) ;
			endDate.setYear(year - 1900) ;
			endDate.setMonth(month) ;
			endDate.setDate(day) ;
			Calendar cl = Calendar.getInstance() ;
			cl.set(year, month, day) ;
			// Moves back dayRange - 1 days; with 90, the start is 89 days before the chosen end,
			// giving 90 inclusive days.
			cl.add(Calendar.DAY_OF_MONTH, (dayRange - 1) * -1) ;
			startDate = cl.getTime() ;
			reloadGraph() ;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the layout and the init step run here. The first render waits for
		// onWindowFocusChanged, when graphScroll has a measured height.
		super.onCreate(savedInstanceState);
		// レイアウトの画面構成をアタッチする
		setContentView(R.layout.blood_graph) ;

		// 画面の初期化
		CreateInit() ;
	}

	/** OMRON連携処理 */
	private void startIxdadexSync() {
		// Starts one DataSyncTask for each of slots 0, 1 and 2 that loadCollaboByCategory finds,
		// labelled in the log as blood, weight and activity. Any exception is logged, and the
		// screen still opens.
		try{
			Log.i("BloodGraph2","StartIXDADEXSync------------CTG_VITAL_BLOOD-----");
			// Device slots 0, 1 and 2 are synced independently. ixdadexSync ends up holding only the
			// last task started.
			if ( IxdadexTable.loadCollaboByCategory(0) != null ){
				// execute() returns at once, so syncing runs alongside the chart setup that
				// follows.
				ixdadexSync = new DataSyncTask(this, 0);
				ixdadexSync.execute();
			}else{
				Log.i("BloodGraph2","[ERR]連携するデバイスがない");
			}
			Log.i("BloodGraph2","StartIXDADEXSync-----------CTG_VITAL_WEIGH------");
			if ( IxdadexTable.loadCollaboByCategory(1) != null ){
				ixdadexSync = new DataSyncTask(this, 1);
				ixdadexSync.execute();
			}else{
				Log.i("BloodGraph2","[ERR]連携するデバイスがない");
			}
			Log.i("BloodGraph2","StartIXDADEXSync----------CTG_VITAL_ACTIVITY-------");
			if ( IxdadexTable.loadCollaboByCategory(2) != null ){
				ixdadexSync = new DataSyncTask(this, 2);
				ixdadexSync.execute();
			}else{
				Log.i("BloodGraph2","[ERR]連携するデバイスがない");
			}
		}catch(Exception e) {
			e.getMessage();
			Log.e("BloodGraph", "StartIXDADEXSync failed", e);
		}
	}	
	/** 初期化 */
	private void CreateInit() {

        //  OMRON接続
        startIxdadexSync();  

		// 画面サイズ取得
		display = this.getWindowManager().getDefaultDisplay() ;
		// metrics provides density for stroke widths and text sizes, and widthPixels for the
		// canvas width in loadGraph.
		metrics = new DisplayMetrics();
		// サイズ取得
		display.getMetrics(metrics);
		// scaledDensity also follows the user's font scale, so offsets based on textScale grow
		// with larger text settings.
		textScale = metrics.scaledDensity ;

		// If nothing is saved yet, otherGraphMode defaults to 1 (line chart), and walkMode and
		// weightMode default to 0 (hidden).
		preferences =  PreferenceManager.getDefaultSharedPreferences(this) ;
		// 他からの移行時処理
		otherGraphMode = preferences.getInt("PrefBloodGraphOtherMode", 1) ;
		// 共通設定値参照
		walkMode = preferences.getInt("PrefBloodGraphWalkMode", 0)  ;		// 歩数モード
		weightMode = preferences.getInt("PrefBloodGraphWeightMode", 0)  ;	// 体重モード
		
		backLabel = (TextView)findViewById(R.id.text_back);		// 「戻る」
		walkModeButton = (Button)findViewById(R.id.btn_walk_mode);		// 歩数モードボタン
		weightModeButton = (Button)findViewById(R.id.btn_weight_mode);	// 体重モードボタン
		prevDayButton = (Button)findViewById(R.id.btn_prev_day) ;			// 前の日
		nextDayButton = (Button)findViewById(R.id.btn_next_day) ;			// 次の日
		prevMonthButton = (Button)findViewById(R.id.btn_prev_month) ;		// 前の月
		nextMonthButton = (Button)findViewById(R.id.btn_next_month) ;		// 次の月
		extraButton = (Button)findViewById(R.id.btn_extra) ;				// 何もしないボタン
		graphImage = (ImageView) this.findViewById(R.id.graph_image);
		scaleImage = (ImageView) this.findViewById(R.id.scale_image);
		graphScroll = (HorizontalScrollView) this.findViewById(R.id.graph_scroll);
		// レイアウト
		chartLayout = (LinearLayout) this.findViewById(R.id.chart_layout);
		
		// グラフ枠・グリッド線の描画用の Paint を確保する
		gridPaint = new Paint() ;
		// Grid and hairline widths are rounded up to whole pixels. At density 1.5, the grid is
		// ceil(1.5) = 2 px and the hairline ceil(0.75) = 1 px, so thin lines are never drawn below
		// one pixel.
		gridPaint.setColor( getResources().getColor( R.color.ChartGridColor ) ) ;
		gridPaint.setStyle( Paint.Style.STROKE ) ;
		gridPaint.setStrokeWidth( (float) Math.ceil( metrics.density * 1f ) ) ;

		// ヘアラインの描画用の Paint を確保する
		hairlinePaint = new Paint() ;
		hairlinePaint.setColor( getResources().getColor( R.color.ChartHairlineColor ) ) ;
		hairlinePaint.setStyle( Paint.Style.STROKE ) ;
		hairlinePaint.setStrokeWidth( (float)Math.ceil(metrics.density * 0.5f) ) ;

		// 軸線用Paintを作成
		axisLinePaint = new Paint() ;
		axisLinePaint.setColor( getResources().getColor( R.color.ChartSeparetColor ) ) ;
		axisLinePaint.setStyle( Paint.Style.STROKE ) ;
		axisLinePaint.setStrokeWidth(  metrics.density * 1f  );
		axisLinePaint.setAntiAlias( true ) ;

		// 目盛描画用の Paint を確保し、色とサイズを設定する
		valueTextPaint = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		valueTextPaint.setColor( android.graphics.Color.BLACK ) ;
		valueTextPaint.setTextSize( metrics.density * 13 ) ;

		// 単位描画用の Paint を確保し、色とサイズを設定する
		unitTextPaint = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		unitTextPaint.setColor( getResources().getColor( R.color.ChartUnitColor ) ) ;
		unitTextPaint.setTextSize( metrics.density * 13 ) ;

		// 日付の目盛描画用の Paint を確保し、色とサイズを設定する
		scaleTextPaint = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		scaleTextPaint.setColor( Color.BLACK ) ;
		scaleTextPaint.setTextSize( metrics.density * 10 ) ;

		// 血圧数値下の単位描画用の Paint を確保し、色とサイズを設定する
		scaleUnitPaint = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		scaleUnitPaint.setColor( Color.BLACK ) ;
		scaleUnitPaint.setTextSize( metrics.density * 8 ) ;
		
		scaleUnitColorPaint = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		scaleUnitColorPaint.setColor( getResources().getColor( R.color.ChartUnitColor ) ) ;
		scaleUnitColorPaint.setTextSize( metrics.density * 8 ) ;

		// 1系列目用の Paint を確保する
		mealPaintA = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		mealPaintA.setColor( getResources().getColor( R.color.ChartBeforeMealColor ) ) ;
		mealPaintA.setAntiAlias( true ) ;
		mealPaintA.setStrokeWidth( metrics.density * 1.5f ) ;

		// 2系列目用の Paint を確保する
		mealPaintB = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		mealPaintB.setColor( getResources().getColor( R.color.ChartUnitColor ) ) ;
		mealPaintB.setAntiAlias( true ) ;
		mealPaintB.setStrokeWidth( metrics.density * 1.5f ) ;

		// 3系列目用の Paint を確保する
		mealPaintC = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		mealPaintC.setColor( getResources().getColor( R.color.ChartGoingBedColor ) ) ;
		mealPaintC.setAntiAlias( true ) ;
		mealPaintC.setStrokeWidth( metrics.density * 1.5f ) ;

		// 体重プロット用の Paint を確保する
		legendFillPaint = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		legendFillPaint.setColor( getResources().getColor( R.color.ChartSeparetColor ) ) ;
		legendFillPaint.setAntiAlias( true ) ;
		legendFillPaint.setStrokeWidth( metrics.density * 1.5f ) ;

		// 歩数の網掛け用 Paint を確保する
		walkShadePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		// Both shading paints start as semi-transparent black; renderGraph attaches a
		// LinearGradient shader for each bar, which supplies the colour.
		walkShadePaint.setARGB(125, 0, 0, 0);

		// 運動量の網掛け用 Paint を確保する
		activityShadePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		activityShadePaint.setARGB(125, 0, 0, 0);

		// 歩数用の Paint を確保する
		stepTextPaint = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		stepTextPaint.setColor( getResources().getColor( R.color.ChartStepColor ) ) ;
		stepTextPaint.setTextSize( metrics.density * 13 ) ;

		stepUnitPaint = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		stepUnitPaint.setColor( getResources().getColor( R.color.ChartStepColor ) ) ;
		stepUnitPaint.setTextSize( metrics.density * 8 ) ;

		// Anti-aliasing is switched off after the constructor flag turned it on, so outline
		// rectangles keep crisp pixel edges.
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// 輪郭線はアンチエイリアスなし
		outlinePaint.setAntiAlias(false);
		outlinePaint.setColor(getResources().getColor(R.color.ChartContourColor));

		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setAntiAlias(false);
		whitePaint.setColor(android.graphics.Color.WHITE);

		activityDotPaint = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		activityDotPaint.setColor( getResources().getColor( R.color.ChartActivityColor ) ) ;
		activityDotPaint.setAntiAlias( true ) ;
		activityDotPaint.setStrokeWidth( getMetrics().density * 1.5f ) ;

		activityLinePaint = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
		activityLinePaint.setAntiAlias( false ) ;
		activityLinePaint.setColor( getResources().getColor( R.color.ChartBloodBackColor ) ) ;
		activityLinePaint.setStrokeWidth( getMetrics().density * 1f ) ;

		// The line chart covers 90 days. Bar mode covers 60 days because each day column holds two
		// bars.
		dayRange = 90 ;
		if (otherGraphMode == 2) {
			dayRange = 60 ;		// 棒グラフ 2ヶ月分
		}

		// 開始日・終了日
		Calendar calendar = Calendar.getInstance() ;
		// A previously set endDate is kept; otherwise the window ends now.
		if (endDate == null ) {
			endDate = new Date() ;
		}
		// startDate is measured back from the current time, not from endDate. The two agree only
		// when endDate was null and has just been set to now.
		calendar.add(Calendar.DAY_OF_MONTH, -1 * (dayRange - 1)) ;
		startDate = calendar.getTime() ;
		// dayCount is the number of day columns, with both end days included. It is fixed here,
		// and later date handlers move both ends together, which keeps the span the same.
		dayCount = AppState.daysBetweenDates(endDate, startDate) + 1 ;
		// 描画中フラグ
		isRendering = false;
		// 初回読込フラグ
		needsInitialLoad = true;

		// テキスト用Paintを作成
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(metrics.density * 12);

		// アイコン用の Imageを確保する
		iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_questionnaire_m);

		// スケールの幅
		String unitText = "(" + getResources().getString(R.string.nu_pressure_mmHg) + ")" ;
		// The scale column is as wide as the wider of the label "99999" and the unit caption, plus
		// 10 * textScale of padding, so five-digit step labels fit.
		int valueMaxStrWidth = (int)valueTextPaint.measureText( "99999" );
		int valueMaxUnitWidth = (int)scaleUnitPaint.measureText( unitText );
		float usedTextWidth = (valueMaxStrWidth > valueMaxUnitWidth ? valueTextPaint.measureText( "99999" ) : scaleUnitPaint.measureText( unitText ));
		float scaleImageWidth = usedTextWidth + textScale * 10 ;
		scaleImage.setLayoutParams( new LinearLayout.LayoutParams((int)scaleImageWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		// 歩数モードボタン
		if (walkMode == 1) {
			walkModeButton.setBackgroundResource(R.drawable.btn_walk_on);
			if ( PreferenceManager.getDefaultSharedPreferences( this).getInt( "PrefActivityDisp", 0) == 1) {
				if (PreferenceManager.getDefaultSharedPreferences(this).getInt( "PrefActivityDisp2",0) == 0) {
					walkModeButton.setBackgroundResource(R.drawable.btn_walk_on_activity);
				}
			}
		} else {
			walkModeButton.setBackgroundResource(R.drawable.btn_walk_off);
			if ( PreferenceManager.getDefaultSharedPreferences( this).getInt( "PrefActivityDisp", 0) == 1) {
				if (PreferenceManager.getDefaultSharedPreferences(this).getInt( "PrefActivityDisp2",0) == 0) {
					walkModeButton.setBackgroundResource(R.drawable.btn_walk_off_activity);
				}
			}
		}
		// 体重モードボタン
		if (weightMode == 1) {
			weightModeButton.setBackgroundResource(R.drawable.btn_weight_on);
		} else {
			weightModeButton.setBackgroundResource(R.drawable.btn_weight_off);
		}


	}

	/** プログレスダイアログ */
	public class GraphRenderTask extends AsyncTask<Bitmap, Integer, Bitmap> {
		/**
		 * Used only to build the progress dialog and read its message.
		 */
		private Context context ;
		public GraphRenderTask(Context context) {
			this.context = context ;
		}
		/**
		 * Runs renderGraph on a worker thread. It draws into graphBitmap, which onPreExecute has
		 * already attached to graphImage; the view is redrawn only when onPostExecute invalidates
		 * it.
		 */
		@Override
		protected Bitmap doInBackground(Bitmap... bmps) {
			return renderGraph() ;
		}

		/**
		 * Runs on the UI thread after renderGraph returns, either with graphBitmap or with null if
		 * drawing threw an exception.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// On failure both images are cleared, so a partly drawn chart is never shown.
			if (bitmap == null) {
				// 描画に失敗した場合は途中のグラフを表示しない
				graphImage.setImageDrawable(null) ;
				scaleImage.setImageDrawable(null) ;
			}
			// Both ImageViews already hold the bitmaps, so invalidating them is enough to show the
			// new pixels.
			graphImage.invalidate() ;
			// 測定日目盛(Bitmap版)
			scaleImage.invalidate() ;
			// The scroll is posted so it runs after the view has laid out the new image; mode 1
			// shows the oldest days and mode 2 the newest.
			if (loadMode == 1) {
				graphScroll.post(new Runnable() {
					@Override
					public void run() {
						graphScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
					}
				});
			}
			if (loadMode == 2) {
				graphScroll.post(new Runnable() {
					@Override
					public void run() {
						graphScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
					}
				});
			}
			// isRendering is cleared before the pending reload, so the loadGraph call below starts
			// a render instead of being deferred again.
			progressDialog.dismiss();
			isRendering = false ;
			// 描画中に要求された再描画を行う
			if (reloadPending) {
				reloadPending = false ;
				// Replays the request made during the render, using the loadMode stored by the
				// deferred call.
				loadGraph(loadMode) ;
			}
		}

		@Override
		protected void onCancelled() {
			// onDestroy leaves the bitmaps alone while a render runs; cancel(false) lets
			// renderGraph finish, and the bitmaps are recycled here instead.
			isRendering = false ;
			// 中止時はここでメモリ解放
			if (graphBitmap != null) {
				graphBitmap.recycle(); graphBitmap = null;
			}
			if (scaleBitmap != null) {
				scaleBitmap.recycle(); scaleBitmap = null;
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the spinner and the fresh bitmaps
			// exist before renderGraph draws.
			progressDialog= new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getResources().getString(R.string.progress_messageA));
			progressDialog.setCancelable(true);
			progressDialog.show();
			// prepareBitmaps must run before renderGraph, because renderGraph draws only through
			// graphCanvas and scaleCanvas.
			prepareBitmaps();
		}
	}

	/** ビットマップを用意する */
	private boolean prepareBitmaps() {
		// Replaces both bitmaps with new ones that are cleared to the background colour. Returns
		// false if creation throws, for example when a width or height is zero, which
		// Bitmap.createBitmap rejects.
		try {
	
			// 血圧(Bitmap版)
			// Bitmapの作成
			if (graphBitmap != null) {
				// The old bitmap is recycled first, so two full-size charts are never held at
				// once. At RGB_565's two bytes per pixel, a 1080-pixel screen gives a
				// 6480-pixel-wide canvas, about 13 MB at a height of 1000.
				graphBitmap.recycle();
				graphBitmap = null;
			}
			graphBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			// Canvasの取得
			graphCanvas = new Canvas(graphBitmap);
			// 背景色
			graphCanvas.drawColor(getResources().getColor(R.color.ChartBloodBackColor) );
			// Imageを設定する
			graphImage.setImageBitmap(graphBitmap);
	
			// 測定日目盛(Bitmap版)
			// Bitmapの作成
			if (scaleBitmap != null) {
				scaleBitmap.recycle();
				scaleBitmap = null;
			}
			// Matches the width set for scaleImage in CreateInit and the chart's height, so the
			// labels line up row for row with the grid.
			scaleBitmap = Bitmap.createBitmap(scaleImage.getWidth(), canvasHeight, Bitmap.Config.RGB_565);
			// Canvasの取得
			scaleCanvas = new Canvas(scaleBitmap);
			// 背景色
			scaleCanvas.drawColor(getResources().getColor(R.color.ChartBloodBackColor));
			// Imageを設定する
			scaleImage.setImageBitmap(scaleBitmap);
	
		} catch (Exception ex) {
			// On failure the method returns false; any bitmap field recycled above is left null.
			ex.getMessage() ;
			return false ;
		}
		return true ;
	}

	/** グラフを再描画する */
	private void reloadGraph() {
		// A full reload always ends scrolled to the right, where the newest days are.
		loadGraph(2) ;
	}

	/** グラフを描画する */
	private void loadGraph(int showMode) {
		try {
			// loadMode is stored even when the call is deferred, so the replay after the running
			// render uses the latest requested scroll.
			loadMode = showMode ;
			// 描画中は終了後に再描画する
			if (isRendering) {
				// Calls made while rendering collapse into one pending reload, however many
				// arrive.
				reloadPending = true ;
				return ;
			}
	
			// グラフを描画する
			canvasWidth = metrics.widthPixels * 6;
			// The scroll view's height is zero until layout has run, which is why the first load
			// waits for window focus.
			canvasHeight = graphScroll.getHeight();
	
			// 処理中のダイアログを表示
			renderTask = new GraphRenderTask(this);
			renderTask.execute(new Bitmap[0]);
			// Set after execute(); both happen on the UI thread, so onPostExecute cannot run in
			// between.
			isRendering = true ;
		} catch (Exception ex) {
		}
	}
	/** グラフを描画する */
	private Bitmap renderGraph() {
		// 座標格納用リスト宣言
		ArrayList<Double> pointX = new ArrayList<Double>();
		ArrayList<Double> pointY = new ArrayList<Double>();
        // True only when PrefActivityDisp is 1 and PrefActivityDisp2 is 0. It switches the
        // background shading from step counts to activity time, and the right-hand labels from the
        // step scale to the time scale.
        boolean activityDispKindFlg = false;
        
		try {
			// 歩数、運動量取得判定用
			if (PreferenceManager.getDefaultSharedPreferences( this).getInt( "PrefActivityDisp",0) == 1) {
				if (PreferenceManager.getDefaultSharedPreferences( this).getInt( "PrefActivityDisp2", 0) == 0) {
					activityDispKindFlg = true;
				}
			}
			Calendar calendar = Calendar.getInstance() ;

			ArrayList<BloodPressureRecord> bloodPressureDataArray = new ArrayList<BloodPressureRecord>() ;

			// 下の余白
			float bottomSpace = 0f ;
            // Bar mode keeps a 20 dp strip between baseY and bottomY for the medicine icons.
            if (otherGraphMode == 2) {
                bottomSpace = getMetrics().density * 20 ;
            }
			// 幅はそのまま
			this.graphLeft = canvasWidth * 0.004f ;
			this.graphRight = canvasWidth * 0.996f ;
			// With weight shown, the weight band takes 4% to 20% of the height, and the pressure
			// panel starts 20 * textScale lower. For a height of 1000 with textScale 2, that is
			// weightTop 40, weightBottom 200, topY 240 and bottomY 910.
			if (weightMode == 1) {
				this.weightTop = canvasHeight * 0.04f ;
				this.weightBottom = canvasHeight * 0.2f ;
				// 体重をグラフに追加する
				float textHeighthf_t = (textScale * 20);									// textHeighthf_t	= グラフ枠内上部のスペース反映用
				this.topY = this.weightBottom + textHeighthf_t;								// 血圧グラフ枠の上部空白用
				this.bottomY = canvasHeight * 0.91f ;
			} else {
				this.topY = canvasHeight * 0.04f ;
				this.bottomY = canvasHeight * 0.91f ;
			}
			// baseY is the zero line for pressure, steps and time. In bar mode with density 2, it
			// sits at 910 - 40 = 870.
			this.baseY = (bottomY - bottomSpace ) ;
			// ピクセル計算
			this.graphWidth = graphRight - graphLeft ;
			// Pressure, steps and activity time all map onto this one vertical span, so their
			// scales share grid lines.
			valuePixelScale = baseY - topY ;
			// Used by weightToY; it is meaningful only when weightMode is 1 and the two weight
			// bounds above have been set.
			this.weightPixelScale = weightBottom - weightTop ;

			// 血圧(Bitmap版)
			// Canvasに描き込む
			graphCanvas.drawColor( getResources().getColor(R.color.ChartBloodBackColor) ) ;

			// 日毎の幅計算
			dayWidth = graphWidth / dayCount;
			// 横軸目盛線
			for (int i = 0; i <= dayCount ; i ++) {
				// Day column boundaries. dayWidth is graphWidth / dayCount, for example 6428 / 90
				// ≈ 71.4 px.
				float x = graphLeft + graphWidth / dayCount * i;
				// Index 0 and index dayCount are the left and right edges, which the frame
				// rectangle below covers.
				if (i != 0 && i != dayCount){// 上下の境界線は後で描く
					graphCanvas.drawLine(x, topY + gridPaint.getStrokeWidth(), x, bottomY - gridPaint.getStrokeWidth(), hairlinePaint) ;
					if (weightMode == 1){
						graphCanvas.drawLine(x, weightTop + gridPaint.getStrokeWidth(), x, weightBottom - gridPaint.getStrokeWidth(), hairlinePaint) ;
					}
				} // if ()
				// In bar mode, a short line at the middle of each previous column, drawn only
				// inside the icon strip, splits the strip into the halves where the two medicine
				// icons go.
				if (i != 0 && otherGraphMode == 2) {
					graphCanvas.drawLine(x - dayWidth / 2, baseY, x - dayWidth / 2, bottomY, hairlinePaint) ;
				}
			} // for ( i )


			// 枠線を再描画
			graphCanvas.drawRect(graphLeft, topY, graphRight, bottomY, gridPaint);
			// The frames are drawn after the hairlines so that their thicker stroke covers the
			// hairline ends.
			if (weightMode == 1){
				graphCanvas.drawRect(graphLeft, weightTop, graphRight, weightBottom, gridPaint);
			}
			if (otherGraphMode == 2) {
				graphCanvas.drawLine(graphLeft, baseY, graphRight, baseY, gridPaint) ;
			}
			// 凡例
			if (weightMode == 1){
				// Legend items are right-aligned from graphRight. Each marker's x is graphRight
				// minus the width of its own label and every label to its right, minus a 6 *
				// textScale gap per remaining slot; the full-width spaces in the joined text
				// reserve the spacing between labels.
				if (otherGraphMode != 2) {
					String weightText = getString(R.string.chart_weight_s) + "　　"
							+ getString(R.string.chart_before_m) + "　　"
							+ getString(R.string.chart_after_m) + "　　"
							+ getString(R.string.chart_gt_m) ;
					// Sets the shared paint to filled; the weight points plotted later are drawn
					// with this same style.
					legendFillPaint.setStyle(Paint.Style.FILL_AND_STROKE) ;
					// 体重の点
					graphCanvas.drawCircle( graphRight - (scaleTextPaint.measureText(weightText) + textScale * 6 * 4), scaleTextPaint.getTextSize(), textScale * 3, legendFillPaint) ;
					// The label sits one gap to the right of its dot, and at 1.4 text heights so
					// the dot lines up with the middle of the text.
					graphCanvas.drawText( getString(R.string.chart_weight_s), graphRight - (scaleTextPaint.measureText(weightText) + textScale * 6 * 3), scaleTextPaint.getTextSize() * 1.4f, scaleTextPaint) ;
					
				} else {
					String weightText = getString(R.string.chart_weight_s) + "　　"
							+ getString(R.string.chart_morning_m) + "　　"
							+ getString(R.string.chart_forenoon_m) + "　　"
							+ getString(R.string.chart_afternoon_m) + "　　"
							+ getString(R.string.chart_gt_m) ;
					legendFillPaint.setStyle(Paint.Style.FILL_AND_STROKE) ;
					// 体重の点
					graphCanvas.drawCircle( graphRight - (scaleTextPaint.measureText(weightText) + getMetrics().density * 6 * 5), scaleTextPaint.getTextSize() * 0.8f, getMetrics().density * 3, legendFillPaint) ;
					// Bar mode uses density instead of textScale for the gaps, with one slot more
					// than the line legend because the bar legend has an extra item.
					graphCanvas.drawText( getString(R.string.chart_weight_s), graphRight - (scaleTextPaint.measureText(weightText) + getMetrics().density * 6 * 4), scaleTextPaint.getTextSize() * 1.2f, scaleTextPaint) ;
				}
			}




            // Line-mode legend, one coloured dot for each of the three series that are plotted
            // below with mealPaintA, mealPaintB and mealPaintC.
            if (otherGraphMode != 2) {
				// 1系列目
				String breaTxt = getString(R.string.chart_before_m) + "　　" + getString(R.string.chart_after_m) + "　　" + getString(R.string.chart_gt_m) ;
				// These style changes persist, and the plotting loops below reset the style for
				// every point.
				mealPaintA.setStyle(Paint.Style.FILL_AND_STROKE) ;
				graphCanvas.drawCircle( graphRight - (scaleTextPaint.measureText(breaTxt) + textScale * 6 * 3), scaleTextPaint.getTextSize(), textScale * 3, mealPaintA) ;
				graphCanvas.drawText( getString(R.string.chart_before_m), graphRight - (scaleTextPaint.measureText(breaTxt) + textScale * 6 * 2), scaleTextPaint.getTextSize() * 1.4f, scaleTextPaint) ;
				// 2系列目
				breaTxt = getString(R.string.chart_after_m) + "　　" + getString(R.string.chart_gt_m) ;
				mealPaintB.setStyle(Paint.Style.FILL_AND_STROKE) ;
				graphCanvas.drawCircle( graphRight - (scaleTextPaint.measureText(breaTxt) + textScale * 6 * 2), scaleTextPaint.getTextSize(), textScale * 3, mealPaintB) ;
				graphCanvas.drawText( getString(R.string.chart_after_m), graphRight - (scaleTextPaint.measureText(breaTxt) + textScale * 6 * 1), scaleTextPaint.getTextSize() * 1.4f, scaleTextPaint) ;
				// 3系列目
				breaTxt = getString(R.string.chart_gt_m) ;
				mealPaintC.setStyle(Paint.Style.FILL_AND_STROKE) ;
				graphCanvas.drawCircle( graphRight - (scaleTextPaint.measureText(breaTxt) + textScale * 6 * 1), scaleTextPaint.getTextSize(), textScale * 3, mealPaintC) ;
				graphCanvas.drawText( getString(R.string.chart_gt_m), graphRight - (scaleTextPaint.measureText(breaTxt) + textScale * 6 * 0), scaleTextPaint.getTextSize() * 1.4f, scaleTextPaint) ;
				
			} else {
				// 白抜きの枠
				String breaTxt = getString(R.string.chart_morning_m) + "　　" + getString(R.string.chart_forenoon_m) + "　　" + getString(R.string.chart_afternoon_m) + "　　" + getString(R.string.chart_gt_m) ;
				// Bar-mode legend: an outlined box for the first bar kind, a filled box for the
				// second, the medicine icon, and a dot.
				RectF rectF = new RectF( graphRight - (scaleTextPaint.measureText(breaTxt) + getMetrics().density * 6 * 4), scaleTextPaint.getTextSize() * 1.2f,
						graphRight - (scaleTextPaint.measureText(breaTxt) + getMetrics().density * 6 * 4) + (getMetrics().density * 9), getMetrics().density * 3 ) ;
				// A white fill first, then an outline with a stroke of 2 * density, so the swatch
				// matches the hollow bars drawn for entryKbn 1.
				graphCanvas.drawRect(rectF, whitePaint );
				outlinePaint.setStyle( Paint.Style.STROKE ) ;
				outlinePaint.setStrokeWidth( getMetrics().density * 2 ) ;
				graphCanvas.drawRect(rectF, outlinePaint);
				graphCanvas.drawText( getString(R.string.chart_morning_m), graphRight - (scaleTextPaint.measureText(breaTxt) + getMetrics().density * 6 * 2), scaleTextPaint.getTextSize() * 1.2f, scaleTextPaint);

				// 塗りつぶしの枠
				breaTxt = getString(R.string.chart_forenoon_m) + "　　" + getString(R.string.chart_afternoon_m) + "　　" + getString(R.string.chart_gt_m) ;
				rectF = new RectF( graphRight - (scaleTextPaint.measureText(breaTxt) + getMetrics().density * 6 * 3), scaleTextPaint.getTextSize() * 1.2f,
						graphRight - (scaleTextPaint.measureText(breaTxt) + getMetrics().density * 6 * 3) + (getMetrics().density * 9), getMetrics().density * 3 ) ;
				// A filled outline-coloured swatch, matching the solid bars drawn for entryKbn 2.
				outlinePaint.setStyle( Paint.Style.FILL ) ;
				graphCanvas.drawRect(rectF, outlinePaint);
				graphCanvas.drawText( getString(R.string.chart_forenoon_m), graphRight - (scaleTextPaint.measureText(breaTxt) + getMetrics().density * 6 * 1), scaleTextPaint.getTextSize() * 1.2f, scaleTextPaint);

				// アイコン
				breaTxt = getString(R.string.chart_afternoon_m) + "　　" + getString(R.string.chart_gt_m) ;
				// Decoded and scaled on every render, to 1.2 text heights, so the icon matches the
				// legend text.
				Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_unadjusted_m);
				iconBitmap = Bitmap.createScaledBitmap( iconBitmap, (int)(scaleTextPaint.getTextSize() * 1.2f), (int)(scaleTextPaint.getTextSize() * 1.2f), true);
				// The icon's top is placed 0.2 text heights from the top of the bitmap, level with
				// the text whose baseline is at 1.2 text heights.
				graphCanvas.drawBitmap( iconBitmap, graphRight - (scaleTextPaint.measureText(breaTxt) + getMetrics().density * 6 * 3), scaleTextPaint.getTextSize() * 1.2f - scaleTextPaint.getTextSize(), null);
				graphCanvas.drawText( getString(R.string.chart_afternoon_m), graphRight - (scaleTextPaint.measureText(breaTxt) + getMetrics().density * 6 * 1), scaleTextPaint.getTextSize() * 1.2f, scaleTextPaint);

				// 点
				breaTxt = getString(R.string.chart_gt_m);
				mealPaintC.setStyle(Paint.Style.FILL_AND_STROKE);
				graphCanvas.drawCircle( graphRight - (scaleTextPaint.measureText(breaTxt) + getMetrics().density * 6 * 1), scaleTextPaint.getTextSize() * 0.8f, getMetrics().density * 3, mealPaintC);
				graphCanvas.drawText( getString(R.string.chart_gt_m), graphRight - (scaleTextPaint.measureText(breaTxt) + getMetrics().density * 6 * 0), scaleTextPaint.getTextSize() * 1.2f, scaleTextPaint);
			}

			// 月日のテキスト
			for (int dc = 0; dc < dayCount; dc++) {
				// Each label starts again from startDate plus dc days, so month ends and year ends
				// roll over correctly.
				calendar.setTime(startDate);
				calendar.add(Calendar.DAY_OF_MONTH, dc);
				Date tempDate2 = calendar.getTime();
				String dateText = AppState.formatMonthDay(tempDate2.getMonth() + 1, tempDate2.getDate());
				// Centres the label in its column: column left + half a column - half the text
				// width.
				float x = graphLeft + graphWidth / dayCount * dc + graphWidth / (dayCount * 2) - scaleTextPaint.measureText(dateText) / 2;
				// 日付は2段に交互に描く
				if( dc % 2 == 0) {
					// Labels alternate between two rows, 13 and 26 * textScale below the frame, so
					// neighbouring labels on narrow columns do not overlap.
					graphCanvas.drawText(dateText, x, bottomY + (int)(textScale * 26), scaleTextPaint) ;
				} else {
					graphCanvas.drawText(dateText, x, bottomY + (int)(textScale * 13), scaleTextPaint) ;
				}
			}

			//　最大値の拡張
			int[] bloodPressureRange = new int[2] ;
			// Index 0 is compared against the upper thresholds and index 1 against 50 below. When
			// both are 0, no data is assumed, and the axis starts at 50.
			new BloodPressureRecord().computeRangeExtremes(startDate, endDate, bloodPressureRange) ;
			// The axis starts at 0 only when readings exist and the lower extreme is below 50;
			// otherwise it starts at 50.
			if ( bloodPressureRange[1] < 50 && ( bloodPressureRange[0] != 0 || bloodPressureRange[1] != 0)) {
                valueMin = 0 ;
			} else {
                valueMin = 50 ;
			}
			// 最大値の拡張
            if ( valueMin == 50) {
                // A ladder of possible tops. The checks run in descending order and each one
                // overrides the last, so valueMax becomes the smallest top at or above the
                // maximum. For example, with a maximum of 185 the last match is 200, giving
                // valueStep (200 - 50) / 6 = 25.
                valueMax = 320 ;
                // Every top in both ladders leaves a range divisible by 30, so valueStep is a
                // whole number from 10 to 45 and the six labels are exact.
                valueStep = (valueMax -valueMin)/valueDivisions ;
                if (bloodPressureRange[0] <= 290) {
                    valueMax = 290 ;
                    valueStep = (valueMax -valueMin)/valueDivisions ;
                }
                if (bloodPressureRange[0] <= 260) {
					valueMax = 260 ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
				if (bloodPressureRange[0] <= 230) {
					valueMax = 230     ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
				if (bloodPressureRange[0] <= 200) {
					valueMax = 200     ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
				if (bloodPressureRange[0] <= 170) {
					valueMax = 170     ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
				if (bloodPressureRange[0] <= 140) {
					valueMax = 140     ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
				if (bloodPressureRange[0] <= 110) {
					valueMax = 110     ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
			} else {
				// With a zero floor the ladder runs from 300 down to 120 in steps of 30; a maximum
				// of 160 gives valueMax 180 and valueStep 30.
				valueMax = 300 ;
				valueStep = (valueMax -valueMin)/valueDivisions ;
				if (bloodPressureRange[0] <= 270) {
					valueMax = 270 ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
				if (bloodPressureRange[0] <= 240) {
					valueMax = 240 ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
				if (bloodPressureRange[0] <= 210) {
					valueMax = 210 ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
				if (bloodPressureRange[0] <= 180) {
					valueMax = 180     ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
				if (bloodPressureRange[0] <= 150) {
					valueMax = 150     ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
				if (bloodPressureRange[0] <= 120) {
					valueMax = 120     ;
					valueStep = (valueMax -valueMin)/valueDivisions ;
				}
            }

			// 血圧目盛(Bitmap版)
			// Canvasに描き込む
			scaleCanvas.drawColor(getResources().getColor(R.color.ChartBloodBackColor) ) ;
			// The weight block reaches down to the brace marked "if ( weightMode == 1 )", and it
			// includes loading and plotting the weight points.
			if (weightMode == 1){
				// 体重単位による初期値
				if(AppState.getWeightUnitKbn() == 0) {
					// These defaults survive only when the database returns no positive extreme.
					weightLow = defaultWeightLow ;
					weightHigh = defaultWeightHigh ;
					weightStep = defaultWeightStepInit ;
				} else {
					weightLow = fallbackLow ;
					weightHigh = fallbackHigh ;
					weightStep = fallbackStep ;
				}

				// 体重目盛(Bitmap版)
				WeightRecord checkWeight = new WeightRecord() ;
				float[] arrmax = new float[2] ;
				// Index 0 holds the maximum and index 1 the minimum; each is passed through
				// convertWeightForInput before use.
				checkWeight.getWeightMaxMin(startDate, endDate, arrmax) ;
				weightHigh = arrmax[0] > 0 ? checkWeight.convertWeightForInput(arrmax[0]) : weightHigh ;
				weightLow = arrmax[1] > 0 ? checkWeight.convertWeightForInput(arrmax[1]) : weightLow ;
			
				// 体重の最大値と最小値の四捨五入を判定
				// 最大値
				weightHigh = roundWeightUp( weightHigh ) ;
				// 最小値
				weightLow = roundWeightDown( weightLow ) ;
				// 最小値と最大値の差が小さい場合は範囲を広げる
				if ((weightHigh - weightLow) == 0.5f) {
					// A range of 0.5 is widened by 0.5 at both ends. A range of 1.0 gets 0.5 added
					// at the top, and a range of 0 gets 0.5 below and 1.0 above. All three cases
					// end as a range of 1.5, which is a 0.5 step over 3 divisions.
					weightLow = weightLow - 0.5f ;
					weightHigh = weightHigh + 0.5f ;
				} else if ((weightHigh - weightLow) == 1.0f) {
					weightHigh = weightHigh + 0.5f ;
				} else if ((weightHigh - weightLow) == 0.0f) {
					weightLow = weightLow - 0.5f ;
					weightHigh = weightHigh + 1.0f ;
				}
				// 最大値と最小値との差分を換算する
				weightStep = weightStepValue( weightHigh, weightLow ) ;								// 体重の表示間隔を0.5単位に丸めた結果
				// The top is rebuilt from the rounded step. Example: 58.3 to 62.7 rounds to 58.0
				// and 63.0; 5.0 / 3 gives a step of 2.0, so weightHigh becomes 64.0.
				weightHigh = weightLow + (weightStep * weightDivisions) ;						// 最大値の修正
			
				// 点線用Paintを作成
				DashedLine dashedLine = new DashedLine(new float[]{2, 2});
				// 体重グラフ 目盛を描く
				for (int i = 0; i <= weightDivisions; i++) {
					// Line i sits i thirds of the way down the band; the label values count down
					// from weightHigh at i = 0 to weightLow at i = 3.
					Point startPoint = new Point() ;
					startPoint.set( (int)(graphLeft + gridPaint.getStrokeWidth()), (int)(weightTop + (weightPixelScale / weightDivisions * i) ) ) ;
					Point endPoint = new Point() ;
					endPoint.set( (int)(graphRight - gridPaint.getStrokeWidth()), (int)(weightTop + (weightPixelScale / weightDivisions * i) ) ) ;
					// The top and bottom lines are the band frame, so only the inner lines are
					// drawn dashed.
					if (i != 0 && i != weightDivisions) {
						// 点線を描く
						dashedLine.drawDashedLine(graphCanvas, hairlinePaint, startPoint, endPoint);
					}
					// The label is shown with one decimal, rounded half up: 58.0 + 3 * 2.0 prints
					// as "64.0".
					String valueStr = new BigDecimal(weightLow + (weightDivisions - i) * weightStep).setScale(1, BigDecimal.ROUND_HALF_UP).toString() ;
					scaleCanvas.drawText( valueStr, scaleImage.getWidth() - valueTextPaint.measureText(valueStr) - 5, startPoint.y + (textScale * 5), valueTextPaint) ;
					// The unit caption goes just below the top label.
					if (i == 0) {
						String weightUnit = "(" + AppState.getWeightUnitName() + ")" ;
						scaleCanvas.drawText( weightUnit, scaleImage.getWidth() - scaleUnitPaint.measureText(weightUnit) - 5, startPoint.y + valueTextPaint.getTextSize(), scaleUnitPaint) ;
					}
				} 
	

			// 期間中の体重をデータベースから読み出して描き込む
			WeightRecord weight = new WeightRecord() ;
			// リストを渡して体重を格納する
			ArrayList<WeightRecord> dataWeight = new ArrayList<WeightRecord>() ;
			// Date getters give the year minus 1900 and a zero-based month, hence the + 1900 and +
			// 1 conversions for the record loader.
			weight.loadRangeFiltered(dataWeight, startDate.getYear() + 1900, startDate.getMonth() + 1, startDate.getDate() , endDate.getYear() + 1900, endDate.getMonth() + 1, endDate.getDate(), true);

			// 直前点のXY座標値
			float prevX = -1f ;
			// A value of -1 marks that no point has been drawn yet, so the first point gets no
			// connecting line.
			float prevY = -1f ;
			for (int ct = 0; ct < dataWeight.size(); ct++) {
				// Negative weights are skipped without resetting prevX, so the next valid point
				// joins the last valid one. A weight string that does not parse throws, and the
				// outer catch then makes renderGraph return null.
				if (  Float.parseFloat(dataWeight.get(ct).getWeight()) >= 0 ) {
					// Points are placed by their hour and minute within the day column, and joined
					// in the order the loader returns them.
					float posX = dateToX(startDate, dataWeight.get(ct).getDate(), dataWeight.get(ct).getHour(), dataWeight.get(ct).getMinute()) ;
 					float posY = weightToY( Float.parseFloat(dataWeight.get(ct).getWeight()) ) ;
					Float.parseFloat(dataWeight.get(ct).getWeight()) ;

					graphCanvas.drawCircle(posX, posY, textScale * 2.5f, legendFillPaint);
					// 直前点と連結処置
					if (prevX != -1f && prevY != -1f) {
						graphCanvas.drawLine(prevX, prevY, posX, posY, legendFillPaint);
					}

					pointX.add((double)posX);
					pointY.add((double)posY);
					// 前回の座標値をセットする
					prevX = posX;
					prevY = posY;
				}
			} // for( ct )
		} // if ( weightMode == 1 )

			// These handles are created only in walk mode, and the drawing code below reuses them.
			// This range step must therefore run before the walk shading.
			ActivityExtDayRecord myActDayExt = null ;
			WalkDbManager dbWk = null ;
			// 歩数取得処理
			if (walkMode == 1) {
				// Index 0 of each range array is read as the maximum.
				double[] dblRange = new double[2];
				int[] intRange = new int[2] ;
				if (activityDispKindFlg == true) {
					myActDayExt = new ActivityExtDayRecord();
					myActDayExt.getActivityRangeByDate(startDate, endDate, dblRange);
					// 上限と刻み値の設定
					if (dblRange[0] <= 0) {
						// With no positive maximum, the default 0 to 3600 scale in steps of 600 is
						// used.
						timeMax = timeLimit ;											// 運動時間縦軸のトップ
						timeInterval =(timeMax -timeMin)/timeDivisions ;			// 運動時間の表示間隔
					} else {
						// Rounds the top up to a multiple of 3600 and scales the interval to
						// match: a maximum of 5000 gives ceil(1.39) = 2, so timeMax is 7200 and
						// timeInterval 1200.
						timeMax = (int)(Math.ceil(dblRange[0] / (double)timeLimit) * (double)timeLimit) ;
						timeInterval = (int)(Math.ceil(dblRange[0] / (double)timeLimit) * timeUnit) ;
					}
				} else {
					// 歩数の最大値を取得する
					dbWk = new WalkDbManager(this);
					// When both activity preferences are 1, steps come from the second walk table
					// and the larger step maximum of the activity table.
					if (PreferenceManager.getDefaultSharedPreferences( this).getInt( "PrefActivityDisp", 0) == 1) {
						if (PreferenceManager.getDefaultSharedPreferences( this).getInt( "PrefActivityDisp2", 0) == 1) {
						   	dbWk.getMaxMinValue2( startDate, endDate, intRange);
						    // 運動量テーブルの歩数の方が大きければ最大値を更新する
							int[] intRangeSS  = new int[2] ;
							new ActivityExtDayRecord().getStepRange(startDate, endDate, intRangeSS) ;
							// Only the maximum is merged; intRange[1] comes from getMaxMinValue2
							// alone.
							if( intRange[0] < intRangeSS[0]){
								intRange[0] = intRangeSS[0];
							}
					   	} else {
					        dbWk.getMaxMinValue(startDate, endDate, intRange);
					   	}
					} else {
						dbWk.getMaxMinValue( startDate, endDate, intRange);
				   	}
					if (intRange[0] <= 0) {
						stepMax = stepLimit ;											// 歩数縦軸のトップ
						stepInterval =(stepMax -stepMin)/stepDivisions ;			// 歩数の表示間隔
					} else {
						// A maximum of 15300 gives ceil(1.275) = 2, so stepMax is 24000 and
						// stepInterval 4000, labelled from 24000 down to 0.
						stepMax = (int)(Math.ceil(intRange[0] / (double)stepLimit) * (double)stepLimit);
						stepInterval = (int)(Math.ceil(intRange[0] / (double)stepLimit) * stepUnit);
					}
				}
			} // if ( walkMode == 1 )

			// 血圧目盛(Bitmap版)
			DashedLine dashedLine = new DashedLine(new float[]{2, 2});
			// Seven lines for six bands, spaced evenly from topY to baseY; the label on line i is
			// valueMax - i * valueStep.
			for (int i = 0; i <= valueDivisions; i++) {
				Point startPoint = new Point();
				// valuePixelScale ends at baseY, so in bar mode the pressure grid stops above the
				// icon strip.
				startPoint.set( (int)(graphLeft + gridPaint.getStrokeWidth()), (int)(topY + (valuePixelScale / valueDivisions * i)) ) ;
				Point endPoint = new Point();
				endPoint.set( (int)(graphRight - gridPaint.getStrokeWidth()),(int)(topY + (valuePixelScale / valueDivisions * i)) ) ;

				if (i != 0 && i != valueDivisions) {
					// 点線を描く
					dashedLine.drawDashedLine(graphCanvas, hairlinePaint, startPoint, endPoint);
				}
				// In walk mode each line has two labels: the step or time value just above it and
				// the pressure value one text height below it.
				if(walkMode == 1) {
					if (activityDispKindFlg == true) {
						// 運動時間目盛を描く
						String timeStr = String.valueOf( (timeDivisionCount - i) * timeInterval + timeMin );
						// Time labels use the time scale set above; the label on line i is
						// timeInterval * (6 - i).
						scaleCanvas.drawText(timeStr, scaleImage.getWidth() - stepTextPaint.measureText(timeStr) - 5, startPoint.y + (textScale * -2), stepTextPaint) ;
					} else if (!(i == 0 && stepMax == stepLimit)) {
						// 歩数目盛を描く
						String stepStr = String.valueOf( (stepDivisionCount - i) * stepInterval + stepMin );
						// The top step label is skipped only when stepMax is still the default
						// 12000.
						scaleCanvas.drawText(stepStr, scaleImage.getWidth() - unitTextPaint.measureText(stepStr) - 5, startPoint.y + (textScale * -2), unitTextPaint) ;
					}
					// 血圧目盛を描く
					String valueStr = String.valueOf( (valueDivisions - i) * valueStep + valueMin );
					scaleCanvas.drawText(valueStr, scaleImage.getWidth() - valueTextPaint.measureText(valueStr) - 5, startPoint.y + unitTextPaint.getTextSize(), valueTextPaint) ;
				    // Under the top line, the pressure unit caption sits at 1.75 text heights and
				    // the step unit caption at 2.4.
				    if (i == 0) {
					    String bloodPressureUnit = "(" + getResources().getString(R.string.nu_pressure_mmHg) + ")" ;
					    scaleCanvas.drawText( bloodPressureUnit, scaleImage.getWidth() - scaleUnitPaint.measureText(bloodPressureUnit) - 5, (float)(startPoint.y + valueTextPaint.getTextSize() * 1.75), scaleUnitPaint) ;
						String subUnit = "(" + getResources().getString(R.string.nu_Step) + ")" ;
						scaleCanvas.drawText( subUnit, scaleImage.getWidth() - scaleUnitPaint.measureText(subUnit) - 5, (float)(startPoint.y + valueTextPaint.getTextSize() * 2.4), scaleUnitPaint) ;
					} // if (i == 0)
				} else {
					// 血圧目盛を描く
					String valueStr = String.valueOf( (valueDivisions - i) * valueStep + valueMin );
					scaleCanvas.drawText(valueStr, scaleImage.getWidth() - valueTextPaint.measureText(valueStr) - 5, startPoint.y + (textScale * 5), valueTextPaint) ;
					if (i == 0) {
						String bloodPressureUnit = "(" + getResources().getString(R.string.nu_pressure_mmHg) + ")" ;
						scaleCanvas.drawText( bloodPressureUnit, scaleImage.getWidth() - scaleUnitPaint.measureText(bloodPressureUnit) - 5, (float)(startPoint.y + valueTextPaint.getTextSize() * 1.25), scaleUnitPaint) ;
						String subUnit = "(" + getResources().getString(R.string.nu_Step) + ")" ;
						scaleCanvas.drawText( subUnit, scaleImage.getWidth() - scaleUnitPaint.measureText(subUnit) - 5, startPoint.y + valueTextPaint.getTextSize() * 2.0f, scaleUnitPaint) ;
					} // if (i == 0)
				}
			} // for( valueMinからvalueMaxまで )

			// Declared here so the bar-mode walk lines further down can reuse the lists filled by
			// this block.
			ArrayList<ActivityExtDayRecord> activityList = null;
			ArrayList<WalkRecord> walkList = null;
			if (walkMode == 1) {
				String sDate ;
				String eDate ;
				// Dates as four-digit year plus zero-padded two-digit month and day, the form the
				// walk and activity loaders take.
				sDate = String.valueOf(startDate.getYear() + 1900) + String.format("%1$02d", startDate.getMonth() + 1) + String.format("%1$02d", startDate.getDate());
				eDate = String.valueOf(endDate.getYear() + 1900) + String.format("%1$02d", endDate.getMonth() + 1) + String.format("%1$02d", endDate.getDate());
				if ( activityDispKindFlg == true ) {		//運動量
					// リストを渡して運動量を格納する
					activityList = new ArrayList<ActivityExtDayRecord>();
					// myActDayExt was created in the range step above, which runs under the same
					// two conditions.
					myActDayExt.loadByDateSpan( sDate, eDate, activityList);
					for (int i = 0; i < activityList.size(); i++) {
						if ( activityList.get(i).getValue() > 0){
							// The stored date text is split into year, month and day and reparsed;
							// with hour and minute 0, x is the left edge of that day's column.
							float a_posX = dateToX(startDate, AppState.parseSlashDate((activityList.get(i).getDate()).substring(0, 4)+ "/" + (activityList.get(i).getDate()).substring(4, 6) + "/" + (activityList.get(i).getDate()).substring(6, 8) ), 0 , 0);
							// Activity time is placed on the time scale set earlier, clamped to
							// the range from baseY to topY.
							float a_posY = timeToY(activityList.get(i).getValue());
							// グラデーションの色つけ
							int color1 = Color.rgb(250, 134, 5) ; int color2 = Color.rgb(250, 134, 5);
							// Both gradient colours are the same, so the shader gives a solid
							// fill.
							Shader mShader = new LinearGradient(a_posX + (metrics.density * 0.75f), a_posY,
									(int)dayWidth + a_posX - (metrics.density * 0.75f), a_posY, color1, color2, Shader.TileMode.CLAMP);
							// The bar runs from 0.75 dp inside each column edge, leaving a 1.5 dp
							// gap between days, and from the value's height down to just above
							// baseY.
							activityShadePaint.setShader(mShader);
							// 網掛けを描く
							graphCanvas.drawRect(a_posX + metrics.density * 0.75f, a_posY, a_posX + (int)dayWidth - (metrics.density * 0.75f), (int)baseY - (metrics.density * 0.75f), activityShadePaint);
						}
					} // for( i )
				} else {			// 歩数
					new WalkRecord();
					// Filled from the walk tables and, when both activity preferences are 1, also
					// from the activity table.
					walkList = new ArrayList<WalkRecord>();
					// Holds the date of the previous list entry; of several consecutive entries
					// with the same date, only the first is drawn.
					String bkA_Date = "";
					if ( PreferenceManager.getDefaultSharedPreferences( this).getInt(  "PrefActivityDisp",0) == 1
							&& PreferenceManager.getDefaultSharedPreferences( this).getInt(  "PrefActivityDisp2",0) == 1) {
						// Step records from the activity table are added as ACTIVITY entries, then
						// the combined list is sorted with EntryComparator.
						dbWk.getWalkSummaries2( sDate, eDate, walkList );
						ActivityExtDayRecord dbActivity = new ActivityExtDayRecord();
						// リストを渡して歩数を格納する
						activityList = new ArrayList<ActivityExtDayRecord>();
						dbActivity.loadByDateSpan(sDate, eDate, activityList);
						// 運動量テーブルの歩数をマージする
						for (int i = 0; i < activityList.size(); i++) {
							// Entries with 0 steps are added here too, but the drawing loop below
							// shows only entries with more than 0 steps.
							if (activityList.get(i).getStep2() >= 0) {
								WalkRecord walkTemp = new WalkRecord() ;
								walkTemp.setDate(activityList.get(i).getDate()) ;
								walkTemp.setSteps(activityList.get(i).getStep2()) ;
								walkTemp.setType(ActivityType.ACTIVITY) ;
								walkList.add(walkTemp) ;
							}
						}
						// 並び替え
						Collections.sort(walkList, new EntryComparator(false, false));
					} else {
						// activityList stays null on this path, and only the activity-time branch
						// reads it.
						dbWk.getWalkSummaries( sDate, eDate, walkList);
						activityList = null;
					}
					for (int k = 0; k < walkList.size(); k++) {
						// Drawn only when the entry has steps and its date differs from the one
						// just before it.
						if (walkList.get(k).getSteps() > 0L && bkA_Date.equals(walkList.get(k).getDateString()) == false) {
							float a_posX = dateToX(startDate, AppState.parseSlashDate((walkList.get(k).getDateString()).substring(0, 4) + "/" + (walkList.get(k).getDateString()).substring(4, 6) + "/" + (walkList.get(k).getDateString()).substring(6, 8)), 0, 0);
							float a_posY = stepToY(walkList.get(k).getSteps());
							// グラデーションの色つけ
							int color1 = 0x000000 ;
							int color2 = 0x000000 ;
							Shader mShader = null ;
							// JOGGING, STAIRS and every other type each get a fixed colour of
							// their own.
							if(walkList.get(k).getType() == ActivityType.JOGGING) {
								color1 = Color.rgb(58, 180, 244);
								color2 = Color.rgb(58, 180, 244);
								mShader = new LinearGradient(a_posX + (metrics.density * 0.75f), a_posY,
										(int) dayWidth + a_posX - (metrics.density * 0.75f), a_posY, color1, color2, Shader.TileMode.CLAMP);
							} else if( walkList.get(k).getType() == ActivityType.STAIRS) {
								color1 = Color.rgb(51, 204, 102);
								color2 = Color.rgb(51, 204, 102);
								mShader = new LinearGradient( a_posX + (getMetrics().density * 0.75f), a_posY,
										(int)dayWidth + a_posX - (getMetrics().density * 0.75f), a_posY, color1, color2, Shader.TileMode.CLAMP);
							} else {
								color1 = Color.rgb(255, 128, 255);
								color2 = Color.rgb(255, 128, 255);
								mShader = new LinearGradient( a_posX + (getMetrics().density * 0.75f), a_posY, (int)dayWidth + a_posX - (getMetrics().density * 0.75f), a_posY, color1, color2, Shader.TileMode.CLAMP);
							}

							walkShadePaint.setShader(mShader);
							// 網掛けを描く
							graphCanvas.drawRect(a_posX + metrics.density * 0.75f, a_posY, a_posX + (int)dayWidth - (metrics.density * 0.75f), (int)baseY - (metrics.density * 0.75f), walkShadePaint);
						}
						// Updated for every entry, including ones skipped for zero steps, so a
						// same-date entry that follows one of those is skipped as well.
						bkA_Date = walkList.get(k).getDateString(); // 同じ日付は最初のデータのみ描く
					}
				}
			}
			// The line chart draws three separate series from one list: high pressure, low
			// pressure and pulse, in that order and each with its own paint.
			if ( otherGraphMode != 2 ) {
				int CircleCnt = 0;
				float circleX = -1f ;
				float circleY = -1f ;
				BloodPressureRecord bloodPressureRec = new BloodPressureRecord() ;
				bloodPressureDataArray.clear() ;
				// Fresh readings for the whole window, placed by their hour and minute inside each
				// day column.
				bloodPressureRec.loadRangeFiltered(bloodPressureDataArray, startDate.getYear() + 1900, startDate.getMonth() + 1, startDate.getDate(), endDate.getYear() + 1900, endDate.getMonth() + 1, endDate.getDate(), true);
				for (int ct = 0 ; ct < bloodPressureDataArray.size() ; ct++) { // for( ct )
					// Negative values are skipped, so they never connect to the line.
					if (bloodPressureDataArray.get(ct).getBloodH() >= 0) {

						float posX = dateToX(startDate, bloodPressureDataArray.get(ct).getDate(), bloodPressureDataArray.get(ct).getHour(), bloodPressureDataArray.get(ct).getMinute() ) ;
						float posY = valueToY( bloodPressureDataArray.get(ct).getBloodH() ) ;
						bloodPressureDataArray.get(ct).getBloodH() ;
						// The skip comes before the point count, so hidden readings neither draw
						// nor break the line.
						if (otherGraphMode == 0 && bloodPressureDataArray.get(ct).getEntryKbn() == 3) {		// モード0ではタイミング3を表示しない
							continue ;
						}
						// 測定タイミングによる点の太さ・塗り
						if (bloodPressureDataArray.get(ct).getEntryKbn() == 1) {
							// entryKbn 1 is a hollow circle of radius 4 * textScale, 2 a filled
							// circle of the same size, and any other value a smaller filled circle
							// of radius 2 * textScale.
							mealPaintA.setStyle(Paint.Style.STROKE) ;
							graphCanvas.drawCircle( posX, posY, textScale * 4, mealPaintA ) ;
						} else if (bloodPressureDataArray.get(ct).getEntryKbn() == 2) {
							mealPaintA.setStyle(Paint.Style.FILL_AND_STROKE) ;
							graphCanvas.drawCircle( posX, posY, textScale * 4, mealPaintA ) ;
						} else {
							mealPaintA.setStyle(Paint.Style.FILL_AND_STROKE) ;
							graphCanvas.drawCircle( posX, posY, textScale * 2, mealPaintA ) ;
						}
						// Counts the points actually drawn; a line to the previous point is drawn
						// only from the second point on.
						CircleCnt++;
						// フラグ付きの場合は横線を引く
						if (bloodPressureDataArray.get(ct).getMedicineFlg() == 1) {
							// A flagged reading gets a horizontal bar 12 * textScale wide, centred
							// on the point.
							graphCanvas.drawLine(posX + -(textScale * 6), posY, posX + textScale * 6, posY, mealPaintA);
					   }
					   // Each drawn point is joined to the previous drawn point, in the order
					   // loadRangeFiltered returns them.
					   if (CircleCnt >= 2) {				// 2点以上
						  graphCanvas.drawLine(circleX, circleY, posX, posY, mealPaintA);
					   }
					   circleX = posX;
					   circleY = posY;
			        }
				} // for( ct )
				// The counters are reset between series, so the low-pressure line does not start
				// from the last high point.
				CircleCnt = 0;
				circleX = -1f ;
				circleY = -1f ;
				// Same rules as the high series, applied to getBloodL with mealPaintB.
				for (int ct = 0 ; ct < bloodPressureDataArray.size() ; ct++) { // for( ct )
					if (bloodPressureDataArray.get(ct).getBloodL() >= 0) {
						float posX = dateToX(startDate, bloodPressureDataArray.get(ct).getDate(), bloodPressureDataArray.get(ct).getHour(), bloodPressureDataArray.get(ct).getMinute() ) ;
						float posY = valueToY( bloodPressureDataArray.get(ct).getBloodL() ) ;
						bloodPressureDataArray.get(ct).getBloodL() ;
						if(otherGraphMode == 0 && bloodPressureDataArray.get(ct).getEntryKbn() == 3) {		// モード0ではタイミング3を表示しない
							continue;
						}
						// 測定タイミングによる点の太さ・塗り
						if (bloodPressureDataArray.get(ct).getEntryKbn() == 1) {
							mealPaintB.setStyle(Paint.Style.STROKE) ;
							graphCanvas.drawCircle( posX, posY, textScale * 4, mealPaintB ) ;
						} else if (bloodPressureDataArray.get(ct).getEntryKbn() == 2) {
							mealPaintB.setStyle(Paint.Style.FILL_AND_STROKE) ;
							graphCanvas.drawCircle( posX, posY, textScale * 4, mealPaintB ) ;
						} else {
							mealPaintB.setStyle(Paint.Style.FILL_AND_STROKE) ;
							graphCanvas.drawCircle( posX, posY, textScale * 2, mealPaintB ) ;
						}
						CircleCnt++;
						// フラグ付きの場合は横線を引く
						if (bloodPressureDataArray.get(ct).getMedicineFlg() == 1) {
							graphCanvas.drawLine(posX + -(textScale * 6), posY, posX + textScale * 6, posY, mealPaintB);
						}
						if (CircleCnt >= 2){
							graphCanvas.drawLine(circleX, circleY, posX, posY, mealPaintB);
						}
						circleX = posX;
						circleY = posY;
					}
				} // for( ct )
				CircleCnt = 0;
				circleX = -1f ;
				circleY = -1f ;
				// Same rules again, applied to getPulse with mealPaintC.
				for (int ct = 0 ; ct < bloodPressureDataArray.size() ; ct++) { // for( ct )
					if (bloodPressureDataArray.get(ct).getPulse() >= 0) {

						float posX = dateToX(startDate, bloodPressureDataArray.get(ct).getDate(), bloodPressureDataArray.get(ct).getHour(), bloodPressureDataArray.get(ct).getMinute() ) ;
						float posY = valueToY( bloodPressureDataArray.get(ct).getPulse() ) ;
						bloodPressureDataArray.get(ct).getPulse() ;

						if(otherGraphMode == 0 && bloodPressureDataArray.get(ct).getEntryKbn() == 3) {		// モード0ではタイミング3を表示しない
							continue;
						}
						// 測定タイミングによる点の太さ・塗り
						if (bloodPressureDataArray.get(ct).getEntryKbn() == 1) {
							mealPaintC.setStyle(Paint.Style.STROKE) ;
							graphCanvas.drawCircle( posX, posY, textScale * 4, mealPaintC ) ;
						} else if (bloodPressureDataArray.get(ct).getEntryKbn() == 2) {
							mealPaintC.setStyle(Paint.Style.FILL_AND_STROKE) ;
							graphCanvas.drawCircle( posX, posY, textScale * 4, mealPaintC ) ;
						} else {
							mealPaintC.setStyle(Paint.Style.FILL_AND_STROKE) ;
							graphCanvas.drawCircle( posX, posY, textScale * 2, mealPaintC ) ;
						}
						CircleCnt++;
						// フラグ付きの場合は横線を引く
						if (bloodPressureDataArray.get(ct).getMedicineFlg() == 1) {
							graphCanvas.drawLine(posX + -(textScale * 6), posY, posX + textScale * 6, posY, mealPaintC);
						}
						if (CircleCnt >= 2) {				// 2点以上
							graphCanvas.drawLine(circleX, circleY, posX, posY, mealPaintC);
						}
						circleX = posX;
						circleY = posY;
					}
				} // for( ct )
			} else {	// 棒グラフ
				// Bar mode draws each day's averaged readings as up to two bars with pulse dots,
				// and the medicine icons in the strip below baseY.
				float circleDp = getMetrics().density * 4f ;
			
				// The scaled icon is created on first use and shared by every icon drawn in this
				// render.
				Bitmap beforeMealBmp = null ;			// アイコン使いまわし用

				// 上下に網掛け
				BloodPressureRecord bloodPressureRec = new BloodPressureRecord() ;
				bloodPressureDataArray.clear() ;
				// Records come from loadEntryKbnDailyAverage instead of the individual readings
				// used by the line chart.
				bloodPressureRec.loadEntryKbnDailyAverage(bloodPressureDataArray, startDate.getYear() + 1900, startDate.getMonth() + 1, startDate.getDate(), endDate.getYear() + 1900, endDate.getMonth() + 1, endDate.getDate()) ;
				// Pulse dots from both bar kinds form one connected line across the whole window.
				int closedCircleCnt = 0;
				float prevPosX = -1f ;
				float prevPosY = -1f ;
				for (int ct = 0 ; ct < bloodPressureDataArray.size() ; ct++) {
					BloodPressureRecord rec = bloodPressureDataArray.get(ct) ;
					// A bar needs both a high and a low value; entryKbn 3 is never drawn in bar
					// mode.
					if(rec.getBloodH() >= 0 && rec.getBloodL() >= 0 && rec.getEntryKbn() != 3 ) {
						if (rec.getEntryKbn() == 1) {
							// The first bar starts 3.5/24 of a column in and is dayWidth / 2.25
							// wide; with a 72-pixel column, that is 10.5 px in and 32 px wide.
							float posX = dateToX(startDate, rec.getDate(), 3, 30);
							float posYB = valueToY( rec.getBloodH() ) ;
							float posYT = valueToY( rec.getBloodL() ) ;

							// A higher value gives a smaller y, so after this swap posYB is the
							// upper edge and posYT the lower one.
							if (posYB > posYT) {
								float tempPos = posYT ;
								posYT = posYB ;
								posYB = tempPos ;
							}

							// Equal values would make an empty rectangle, so a flat line is drawn
							// across the bar width instead.
							if(posYB != posYT){
								// entryKbn 1 is a white box with an outline, matching the first
								// bar-mode legend swatch.
								RectF rectF = new RectF( posX, posYB, dayWidth / 2.25f + posX, posYT ) ;
								graphCanvas.drawRect(rectF, whitePaint );
								outlinePaint.setStyle( Paint.Style.STROKE ) ;
								outlinePaint.setStrokeWidth( getMetrics().density * 2 ) ;
								graphCanvas.drawRect(rectF, outlinePaint);
							} else {
								outlinePaint.setStrokeWidth( getMetrics().density * 2 ) ;
								graphCanvas.drawLine(posX, posYB, posX + dayWidth / 2.25f, posYT, outlinePaint );
							}
							// フラグ付きのアイコン
							if( rec.getMedicineFlg() == 1 ) {
								// 18 dp square at any density, for example 36 px at density 2.
								if(beforeMealBmp == null) {
									beforeMealBmp = Bitmap.createScaledBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.icon_unadjusted_m), (int)(iconSize * getMetrics().density / 2), (int)(iconSize * getMetrics().density / 2), true);
								}
								// Centred in the first half of the day column and vertically in
								// the strip. With density 2, the 36-pixel icon in a 40-pixel strip
								// sits 2 px below baseY.
								float zahun = dateToX(startDate, rec.getDate(), 0 , 0);
								float posIconX = zahun + (((dayWidth / 2) - (iconSize * getMetrics().density / 2)) / 2);
								float posIconY = baseY + (( (bottomY - baseY) - (iconSize * getMetrics().density / 2) ) / 2);
								graphCanvas.drawBitmap(beforeMealBmp, posIconX, posIconY, null ) ;

							}
							// The pulse dot for this kind sits at 06:00 within the day.
							if( rec.getPulse() >= 0 ) {
								float posX2 = dateToX(startDate, rec.getDate(), 6, 0) ;
								float posY2 = valueToY( rec.getPulse() ) ;
								graphCanvas.drawCircle( posX2, posY2, circleDp, activityDotPaint);
								closedCircleCnt++ ;
								// The previous dot may belong to either bar kind or an earlier
								// day, because the counter is shared.
								if(closedCircleCnt >= 2) {
									graphCanvas.drawLine(prevPosX, prevPosY, posX2, posY2, activityDotPaint);
								}
								prevPosX = posX2;
								prevPosY = posY2;
							}
						} else if (rec.getEntryKbn() == 2) {
							// The second kind starts at 10:30 within the day and is drawn as a
							// solid bar.
							float posX = dateToX(startDate, rec.getDate(), 10, 30);
							float posYB = valueToY( rec.getBloodH() ) ;
							float posYT = valueToY( rec.getBloodL() ) ;
							if (posYB > posYT) {
								float tempPos = posYT ;
								posYT = posYB ;
								posYB = tempPos ;

							}
							// entryKbn 2 is a solid bar, matching the second bar-mode legend
							// swatch.
							if(posYB != posYT){
								outlinePaint.setStyle( Paint.Style.FILL_AND_STROKE ) ;
								RectF rectF = new RectF( posX, posYB, dayWidth / 2.25f + posX, posYT ) ;
								graphCanvas.drawRect(rectF, outlinePaint );
							} else {
								outlinePaint.setStrokeWidth( getMetrics().density * 2 ) ;
								graphCanvas.drawLine(posX, posYB, posX + dayWidth / 2.25f, posYT, outlinePaint );
							}
							// フラグ付きのアイコン
							if( rec.getMedicineFlg() == 1 ) {
								if(beforeMealBmp == null) {
									beforeMealBmp = Bitmap.createScaledBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.icon_unadjusted_m), (int)(iconSize * getMetrics().density / 2), (int)(iconSize * getMetrics().density / 2), true);
								}
								// Using hour 12 moves the icon into the second half of the day
								// column.
								float zahun = dateToX(startDate, rec.getDate(), 12 , 0);
								float posIconX = zahun + (((dayWidth / 2) - (iconSize * getMetrics().density / 2)) / 2);
								float posIconY = baseY + (( (bottomY - baseY) - (iconSize * getMetrics().density / 2) ) / 2);
								graphCanvas.drawBitmap(beforeMealBmp, posIconX, posIconY, null ) ;
							}
							if( rec.getPulse() >= 0 ) {
								// The pulse dot for the second kind sits at 18:00.
								float posX2 = dateToX(startDate, rec.getDate(), 18, 0) ;
								float posY2 = valueToY(rec.getPulse()) ;
								graphCanvas.drawCircle( posX2, posY2, circleDp, activityDotPaint);
								closedCircleCnt++ ;
								if ( closedCircleCnt >= 2 ) {
									graphCanvas.drawLine(prevPosX, prevPosY, posX2, posY2, activityDotPaint);
								}
								prevPosX = posX2;
								prevPosY = posY2;
							}
						}
					}
				} // for( ct )

				// 運動量
				if (walkMode == 1) {
					// Bar mode marks each day's steps or activity time with a line along the top
					// edge of the shading drawn earlier, inset 1 dp at each end.
					Paint walkLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					walkLinePaint.setAntiAlias(false) ;
					walkLinePaint.setStrokeWidth(getMetrics().density * 1) ;
					// activityList and walkList were filled by the walk shading block under the
					// same conditions.
					if (activityDispKindFlg == true) {
						for (int i = 0; i < activityList.size(); i++) {
							if ( activityList.get(i).getValue() > 0){
								float a_posX = dateToX(startDate, AppState.parseSlashDate((activityList.get(i).getDate()).substring(0, 4)+ "/" + (activityList.get(i).getDate()).substring(4, 6) + "/" + (activityList.get(i).getDate()).substring(6, 8) ), 0 , 0);
								float a_posY = timeToY(activityList.get(i).getValue());
								walkLinePaint.setARGB(125, 250, 134, 5);
								// First a 1 dp line in the background colour, then a
								// semi-transparent coloured line drawn over it.
								graphCanvas.drawLine(a_posX + (getMetrics().density * 1), a_posY, (int)dayWidth + a_posX - (getMetrics().density * 1), a_posY, activityLinePaint);
								graphCanvas.drawLine(a_posX + (getMetrics().density * 1), a_posY, a_posX + (int)dayWidth - (getMetrics().density * 1), a_posY, walkLinePaint);
							}
						} // for( i )
					} else {
						String bkA_Date = "";
						for (int k = 0; k < walkList.size(); k++) {
							if (walkList.get(k).getSteps() > 0L && bkA_Date.equals(walkList.get(k).getDateString()) == false) {
								float a_posX = dateToX(startDate, AppState.parseSlashDate((walkList.get(k).getDateString()).substring(0, 4) + "/" + (walkList.get(k).getDateString()).substring(4, 6) + "/" + (walkList.get(k).getDateString()).substring(6, 8)), 0, 0);
								float a_posY = stepToY(walkList.get(k).getSteps());
								// Uses the same first-entry-per-date rule and type colours as the
								// shading, at alpha 125.
								graphCanvas.drawLine(a_posX + (getMetrics().density * 1), a_posY, (int) dayWidth + a_posX - (getMetrics().density * 1), a_posY, activityLinePaint);
								if( walkList.get(k).getType() == ActivityType.JOGGING) {
									walkLinePaint.setARGB(125, 58, 180, 244);
 	                            } else if( walkList.get(k).getType() == ActivityType.STAIRS) {
									walkLinePaint.setARGB(125, 51, 204, 102);
								} else {
									walkLinePaint.setARGB(125, 255, 128, 255);
								}
								graphCanvas.drawLine(a_posX + (getMetrics().density * 1), a_posY, a_posX + (int) dayWidth - (getMetrics().density * 1), a_posY, walkLinePaint);
							}
							// Updated for every entry, as in the shading loop.
							bkA_Date = walkList.get(k).getDateString() ;
						} // for( k )
					}
				} // if ( walkMode == 1 )
			}
		} catch (Exception ex) {
			// Any failure while drawing, including in the helpers' callers, ends the render;
			// onPostExecute then clears both images.
			Log.e("BloodGraph", "renderGraph", ex) ;
			return null ;
		}
		// Returns the bitmap that is already attached to graphImage; there is no copy.
		return graphBitmap ;
	}

	/** 測定値をY座標に変換する */
	private float valueToY(int value) {
		// Values at or below valueMin clamp to baseY, and values at or above valueMax clamp to
		// topY. With min 50, max 200, baseY 870 and topY 240, a value of 125 gives 870 - 75 * 630
		// / 150 = 555.
		float pointY = 0;
		try {
			if (value <= valueMin) {
				pointY = baseY ;
			} else if (value >= valueMax) {
				pointY = topY ;
			} else {
				pointY = baseY - ((value - valueMin) * valuePixelScale) / (valueMax - valueMin);
			}
		} catch (Exception ex) {
		}
		return pointY;
	}

	/** 体重をY座標に変換する */
	private float weightToY(float weight) {
		// Maps onto the weight band the same way: weightLow to weightBottom and weightHigh to
		// weightTop, clamped at both ends.
		float pointY = 0f;
		try {
			if (weight <= weightLow) {
				pointY = weightBottom ;
			} else if (weight >= weightHigh) {
				pointY = weightTop ;
			} else {
				pointY = weightBottom - ((weight - weightLow) * weightPixelScale) / (weightHigh - weightLow);
			}
		} catch (Exception ex) {
		}
		return pointY;
	}

	/** 歩数をY座標に変換する */
	private float stepToY(long step) {
		// Steps share the pressure panel's vertical span from baseY to topY, scaled from stepMin
		// to stepMax; 12000 of 24000 lands halfway.
		float pointY = 0;
		try {
			if (step <= stepMin) {
				pointY = baseY ;
			} else if (step >= stepMax) {
				pointY = topY ;
			} else {
				pointY = baseY - ((step - stepMin) * valuePixelScale) / (stepMax - stepMin);
			}
		} catch (Exception ex) {
		}
		return pointY;
	}		
	
	/** 運動時間を Y座標に変換する */
	protected float timeToY(double value) {
		// Activity time uses the same span, scaled from timeMin to timeMax.
		float pointY = 0;
		try {
			if (value <= timeMin) {
				pointY = baseY;
			} else if (value >= timeMax) {
				pointY = topY;
			} else {
				pointY = (float)(baseY - ((value - timeMin) * valuePixelScale) / (timeMax - timeMin));
			} 
		} catch (Exception ex) {
		}
		return pointY;
	}
	
	/** 日付を X座標に変換する */
	private float dateToX(Date bDate, Date fDate, int hour, int minute) {
		// x is the column start plus fractions of dayWidth for the hour and minute. With dayWidth
		// 72, day 3 at 10:30 gives graphLeft + 216 + 30 + 1.5.
		float valueX = 0;
		try {
			// fDate is the later date; the result is its day index counted from bDate, the same
			// argument order CreateInit uses.
			int dayDiff = AppState.daysBetweenDates(fDate, bDate) ;
			valueX =  graphLeft + graphWidth / dayCount * dayDiff + graphWidth / (dayCount * 24.0f) * hour + graphWidth / (dayCount * 1440.0f) * minute;			
		} catch (Exception ex) {
		}
		return valueX;
	}

	/** 体重の最大値を0.5単位に切り上げる */
	private float roundWeightUp(float value) {
		// Reads the last character of the decimal text as the tenths digit, so it expects one
		// decimal place, as String.valueOf gives for 62.3.
		String str = String.valueOf(value) ;
		int lastDigit = Integer.parseInt(str.substring(str.length() - 1)) ;
		// Tenths digit 1 to 4 becomes .5 (62.3 gives 62.5); 6 to 9 moves to the next whole number
		// (62.7 gives 63.0); 0 and 5 stay as they are.
		if (lastDigit >= 1 && lastDigit <= 4) {
			str = str.substring(0, str.length() - 1) + "5" ;
		} else if (lastDigit >= 6 && lastDigit <= 9) {
			str = String.valueOf(Integer.parseInt(str.substring(0, str.length() - 2)) + 1) + ".0" ;
		}
		return Float.parseFloat(str) ;
	}

	/** 体重の最小値を0.5単位に切り下げる */
	private float roundWeightDown(float value) {
		// Tenths digit 0 to 4 becomes .0 (58.3 gives 58.0), and 5 to 9 becomes .5 (58.8 gives
		// 58.5).
		String str = String.valueOf(value) ;
		int lastDigit = Integer.parseInt(str.substring(str.length() - 1)) ;
		if (lastDigit >= 0 && lastDigit <= 4) {
			str = str.substring(0, str.length() - 1) + "0" ;
		} else {
			str = str.substring(0, str.length() - 1) + "5" ;
		}
		return Float.parseFloat(str) ;
	}

	/** 体重の表示間隔を0.5単位に切り上げて求める */
	private float weightStepValue(float high, float low) {
		// The range divided by 3 is truncated to two decimals; 5.0 / 3 becomes "1.66".
		String str = String.valueOf(new BigDecimal((high - low) / weightDivisions).setScale(2, BigDecimal.ROUND_DOWN)) ;
		float fraction = Float.valueOf(str) - Float.valueOf(str.substring(0, str.indexOf("."))) ;
		String intPart = str.substring(0, str.indexOf(".")) ;
		double fractionD = fraction ;
		// Fractions from .01 to .49 become .5, and fractions from .51 to .99 move to the next
		// whole number. For "1.66" the result is 2.0, while exact .0 and .5 values stay as they
		// are.
		if ((fractionD >= 0.01) & (fractionD <= 0.49)) {
			str = intPart + ".5" ;
		} else if (fraction >= 0.51f && fraction <= 0.99f) {
			str = String.valueOf(Integer.parseInt(intPart) + 1) + ".0" ;
		}
		return Float.parseFloat(str) ;
	}

	/** 戻るクリックイベント */
	public void BtnBack_Click(View v) {
		try {
			// Closes the screen only when the clicked view is the back label.
			if (v == backLabel) {
				finish() ;
			}
		} catch (Exception ex) {

		}
	}

	/* 各種ボタンイベント */
	public void BtnDay_Click(View v) {
		try {
			// The clicked view is matched by identity against each button field, and each match
			// moves the window and redraws without scrolling.
			Calendar cl = Calendar.getInstance();

			// ＜＜のイベント
			if (v == prevMonthButton) {
				// Calendar months are zero-based like Date.getMonth(), so no month conversion is
				// needed.
				cl.set(1900 + startDate.getYear(), 0 + startDate.getMonth(), startDate.getDate()) ;
	        	// Calendar.add clamps the day when the target month is shorter, so the 31st moves
	        	// to that month's last day.
	        	cl.add(Calendar.MONTH, -1) ;
	        	startDate = new Date() ;
	        	// The day is reset to 1 before the year and month are set, so an earlier day
	        	// cannot overflow the new month.
	        	startDate.setDate(1);
	        	startDate.setYear(cl.get(Calendar.YEAR) - 1900) ;
	        	startDate.setMonth(cl.get(Calendar.MONTH));
	        	startDate.setDate(cl.get(Calendar.DATE)) ;
	        	// In the month moves, endDate is rebuilt as startDate + dayRange - 1, which keeps
	        	// the span equal to dayCount.
	        	cl.add(Calendar.DAY_OF_MONTH, dayRange - 1) ;
	        	endDate = new Date();
	        	endDate.setDate(1);
	        	endDate.setYear(cl.get(Calendar.YEAR) - 1900) ;
	        	endDate.setMonth(cl.get(Calendar.MONTH)) ;
	        	endDate.setDate(cl.get(Calendar.DATE)) ;
				loadGraph(0) ;
			}

			// ＜のイベント
			if (v == prevDayButton) {
				// The day moves shift both ends by one day, again keeping the span.
				cl.set(1900 + startDate.getYear(), 0 + startDate.getMonth(), startDate.getDate()) ;
	        	cl.add(Calendar.DAY_OF_MONTH, -1) ;
	        	startDate = new Date() ;	       
	        	startDate.setDate(1);
	        	startDate.setYear(cl.get(Calendar.YEAR) - 1900) ;
	        	startDate.setMonth(cl.get(Calendar.MONTH)) ;
	        	startDate.setDate(cl.get(Calendar.DATE)) ;
	        	cl.set(1900 + endDate.getYear(), 0 + endDate.getMonth(), endDate.getDate()) ;
	        	cl.add(Calendar.DAY_OF_MONTH, -1) ;
	        	endDate = new Date() ;	       
	        	endDate.setDate(1) ;
	        	endDate.setYear(cl.get(Calendar.YEAR) - 1900) ;
	        	endDate.setMonth(cl.get(Calendar.MONTH)) ;
	        	endDate.setDate(cl.get(Calendar.DATE)) ;
				loadGraph(0) ;
			}

			// ＞のイベント
			if (v == nextDayButton) {
				cl.set(1900 + startDate.getYear(), 0 + startDate.getMonth(), startDate.getDate()) ;
	        	cl.add(Calendar.DAY_OF_MONTH, 1) ;
	        	startDate = new Date() ;	       
	        	startDate.setDate(1);
	        	startDate.setYear(cl.get(Calendar.YEAR) - 1900) ;
	        	startDate.setMonth(cl.get(Calendar.MONTH)) ;
	        	startDate.setDate(cl.get(Calendar.DATE)) ;
	        	cl.set(1900 + endDate.getYear(), 0 + endDate.getMonth(), endDate.getDate()) ;
				cl.add(Calendar.DAY_OF_MONTH, 1) ;
	        	endDate = new Date() ;	       
	        	endDate.setDate(1) ;
	        	endDate.setYear(cl.get(Calendar.YEAR) - 1900) ;
	        	endDate.setMonth(cl.get(Calendar.MONTH)) ;
	        	endDate.setDate(cl.get(Calendar.DATE)) ;
				loadGraph(0) ;
			}

			// ＞＞のイベント
			if (v == nextMonthButton) {
				cl.set(1900 + startDate.getYear(), 0 + startDate.getMonth(), startDate.getDate()) ;
	        	// Same as the previous-month move, one month later.
	        	cl.add(Calendar.MONTH, 1) ;
	        	startDate = new Date() ;	       
	        	startDate.setDate(1);
	        	startDate.setYear(cl.get(Calendar.YEAR) - 1900) ;
	        	startDate.setMonth(cl.get(Calendar.MONTH)) ;
	        	startDate.setDate(cl.get(Calendar.DATE)) ;
				cl.add(Calendar.DAY_OF_MONTH, dayRange - 1) ;
	        	endDate = new Date() ;	       
	        	endDate.setDate(1);
	        	endDate.setYear(cl.get(Calendar.YEAR) - 1900) ;
	        	endDate.setMonth(cl.get(Calendar.MONTH)) ;
	        	endDate.setDate(cl.get(Calendar.DATE)) ;
				loadGraph(0) ;
			}

		} catch (Exception ex) {

		}
	}

	// 歩数モードボタンイベント
	public void BtnWalkMode_Click(View v) {
		try {
			// 共通設定値参照
			preferences = PreferenceManager.getDefaultSharedPreferences(this) ;
			// The toggle starts from the saved value, not the field, so the preference is what
			// gets flipped.
			walkMode = preferences.getInt("PrefBloodGraphWalkMode", 0)  ;
			// 歩数のOn-Off
			if (walkMode == 0) {
				// The drawables follow the same activity-preference rule as in CreateInit.
				this.walkMode = 1 ;
				walkModeButton.setBackgroundResource(R.drawable.btn_walk_on);
				if ( PreferenceManager.getDefaultSharedPreferences( this).getInt( "PrefActivityDisp", 0) == 1) {
			    	if (PreferenceManager.getDefaultSharedPreferences(this).getInt( "PrefActivityDisp2",0) == 0) {
				   		walkModeButton.setBackgroundResource( R.drawable.btn_walk_on_activity );
			    	}
				}
			} else {
				this.walkMode = 0 ;
				walkModeButton.setBackgroundResource(R.drawable.btn_walk_off);
				if ( PreferenceManager.getDefaultSharedPreferences( this).getInt( "PrefActivityDisp", 0) == 1) {
			    	if (PreferenceManager.getDefaultSharedPreferences(this).getInt( "PrefActivityDisp2",0) == 0) {
				   		walkModeButton.setBackgroundResource( R.drawable.btn_walk_off_activity );
			    	}
				}
			}
			// 設定値の保存
			SharedPreferences.Editor editor = preferences.edit() ;
			// commit() writes synchronously, so the new mode is saved before the redraw starts.
			editor.putInt("PrefBloodGraphWalkMode", walkMode) ;
			editor.commit() ;

			// Mode 0 redraws without moving the scroll position.
			loadGraph(0) ;

		} catch (Exception ex) {

		}
	}

	// 体重モードボタンイベント
		public void BtnWeightMode_Click(View v) {
			try {
				// 共通設定値参照
				preferences = PreferenceManager.getDefaultSharedPreferences(this) ;
				// Same pattern as the walk toggle: read the saved value, flip it, save it, redraw.
				weightMode = preferences.getInt("PrefBloodGraphWeightMode", 0)  ;
				// 体重のOn-Off
				if (weightMode == 0) {
					this.weightMode = 1 ;
					weightModeButton.setBackgroundResource(R.drawable.btn_weight_on);
				} else {
					this.weightMode = 0 ;
					weightModeButton.setBackgroundResource(R.drawable.btn_weight_off);
				}
				// 設定値の保存
				SharedPreferences.Editor editor = preferences.edit() ;
				editor.putInt("PrefBloodGraphWeightMode", weightMode) ;
				editor.commit() ;

				loadGraph(0) ;

			} catch (Exception ex) {

			}
		}


	/**
	 * Opens the date picker dialog.
	 */
	public void btnPicDate_Click( View v ) {
		showDatePicker() ;
	}	

	/** 測定日指定ボタン処理 */
	public void showDatePicker() {
		// The chosen day becomes endDate, and startDate is set dayRange - 1 days earlier.
		DatePickerAlertDialog alert = new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {

			@Override
			public void onClick(DialogInterface dialog, int which, int year,
					int month, int day) {
				// The callback's month is treated as one-based, hence month - 1 for both Date and
				// Calendar.
				Calendar cl = Calendar.getInstance() ;
				endDate = new Date() ;
				endDate.setDate(1) ;
				endDate.setYear(year - 1900) ;
				endDate.setMonth(month - 1) ;
				endDate.setDate(day) ;
				cl.set(year, month - 1, day) ;
				// With 60 days in bar mode, the window starts 59 days before the chosen day.
				cl.add(Calendar.DAY_OF_MONTH, -1 * (dayRange - 1)) ;
				startDate = cl.getTime() ;
				reloadGraph() ;
			}

			@Override
			public void onCancel() {
				// Nop.
			}

		}, endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate(), "");

		// The dialog's initial date is the current endDate.
		alert.show();
	}

	/** 一覧破棄時 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 描画中のタスクを中止する(ビットマップは中止後に解放)
		if (progressDialog != null && progressDialog.isShowing()) {
			// The dialog belongs to this activity, so it is dismissed before the activity goes
			// away.
			progressDialog.dismiss();
		}
		if (isRendering && renderTask != null) {
			// cancel(false) does not interrupt renderGraph; onCancelled recycles the bitmaps after
			// it finishes.
			renderTask.cancel(false);
		}

		// メモリ解放
		if (graphBitmap != null && !isRendering) {
			// Bitmaps are recycled here only when no render is running, because a running render
			// may still be drawing into them.
			graphBitmap.recycle(); graphBitmap = null;
		}
		if (scaleBitmap != null && !isRendering) {
			scaleBitmap.recycle(); scaleBitmap = null;
		}

		// A request for garbage collection after the large bitmaps are released.
		System.gc();

		finish() ;

	}

	@Override
	protected void onPause() {
		// Nothing is paused here; a running render continues in the background.
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Window focus arrives after layout, so graphScroll and scaleImage have real sizes.
		// Creating a bitmap before that would throw on a zero width or height.
		super.onWindowFocusChanged(hasFocus);

		// 初回読込みは初めてフォーカスを取得した時
		if (needsInitialLoad == true) {
			// Cleared first, so later focus changes do not reload the chart.
			needsInitialLoad = false;
			// The first load shows the right end, where the newest days are.
			reloadGraph();
		}
	}

}
