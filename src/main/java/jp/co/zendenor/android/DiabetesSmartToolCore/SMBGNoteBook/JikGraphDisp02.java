/*
 * Displays a horizontally scrolling chart of blood glucose readings over a 14-, 30- or 90-day
 * window. The chart can add daily step or activity bars, a weight panel above the glucose panel,
 * and tappable event icons. On create it starts device and Google Fit syncs, builds the paints and
 * the date window, and defers drawing until the first window-focus change. startLoad sizes the
 * canvas from the screen width and period, then GraphLoadTask allocates fresh bitmaps, runs
 * drawGraph in the background, and afterwards scrolls and publishes the event markers used by
 * touch handling. drawGraph fills shared layout fields (plot edges, panel heights, axis ranges)
 * that every coordinate helper reads, and the buttons, date picker and toggles change the window
 * or mode fields before calling startLoad again.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.db.ActivityExtDayRecord;
import app.db.EventRecord;
import app.db.IxdadexTable;
import app.db.SmbgRecord;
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
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSynchronize;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;

/**
 * Activity holding both chart bitmaps, the current window and axis state, and touch handling; it
 * is also the GestureDetector listener passed in onCreate.
 */
public class JikGraphDisp02 extends BaseActivity implements GestureDetector.OnGestureListener {

	/*---------------------
	  変数
	-----------------------*/
	private TextView backText;
	/**
	 * Shows bitmap, the wide scrolling plot area that canvas draws into.
	 */
	private ImageView graphView;
	/**
	 * Shows bitmap2, the fixed strip of axis labels that canvas2 draws into during the same
	 * drawGraph pass.
	 */
	private ImageView axisView;
	private Button walkModeButton;
	private Button weightModeButton;
	
	private Button prevDayButton;
	private Button todayButton;
	private Button nextDayButton;
	private Button prevMonthButton;
	private Button nextMonthButton;
	
	/**
	 * Replaced on every load by allocateBitmaps, which recycles the previous one first.
	 */
	private Bitmap bitmap;
	/**
	 * Sized to axisView's width at allocation time and replaced together with bitmap.
	 */
	private Bitmap bitmap2;
	
	private Canvas canvas;
	private Canvas canvas2;

	private Paint borderPaint;
	private Paint gridPaint;
	
	private Paint glucoseLowPaint;
	private Paint glucoseHighPaint;
	private Paint glucoseVeryHighPaint;
	
	private Paint upperLimitPaint;
	private Paint lowLimitPaint;
	
	private Paint axisTextPaint;
	private Paint walkAxisTextPaint;
	private Paint smallAxisTextPaint;
	private Paint smallWalkTextPaint;
	private Paint dateLabelPaint;
	private Paint averageLinePaint;
	private Paint titlePaint;
	private Paint trendLinePaint;
	private Paint glucoseLinePaint;
	private Paint walkBarPaint;
	private Paint weightBarPaint;
	private Paint fillPaint;
	private Paint eventPaint;
	private Paint unitPaint;
	private Paint walkUnitPaint;
	
	/**
	 * Config used for the marker bitmap copies kept in DayMarker, so they stay usable after the
	 * decoded source bitmaps are recycled.
	 */
	protected final Bitmap.Config BMP_CONFIG = Bitmap.Config.ARGB_8888;
	
	protected GestureDetector gestureDetector;
	
	/**
	 * 1 draws the step or activity bars and their axis labels; any other value hides them.
	 * Persisted under PrefJikeiGraphWalkMode.
	 */
	private int walkMode;
	/**
	 * 1 reserves the top of the canvas for the weight panel and pushes the glucose panel down;
	 * persisted under PrefJikeiGraphWeightMode.
	 */
	private int weightMode;
	/**
	 * 1 draws event icons and enables marker tap handling in onTouchEvent and onShowPress;
	 * persisted under PrefJikeiGraphEventMode.
	 */
	private int eventMode;
	
	private Display display;
	private DisplayMetrics metrics;
	
	private Handler handler = new  Handler();
	
	private HorizontalScrollView scrollView;
	
	private float scaledDensity;
	
	private int canvasWidth;
	private int canvasHeight;
	
	private LinearLayout graphContainer;
	
	private final int modeDayId = 0;
	private final int modeWeekId = 1;
	private final int modeMonthId = 2;
	
	private ProgressDialog progressDialog;
	/**
	 * Task of the most recent load; a new one is created per startLoad because an AsyncTask can
	 * execute only once.
	 */
	private GraphLoadTask loadTask;
	
	/**
	 * True from startLoad until onPostExecute; while set, further load requests are deferred
	 * rather than started.
	 */
	private boolean loadingFlag;
	/**
	 * Latest direction requested during a running load, replayed afterwards; -1 means nothing is
	 * waiting, and earlier waiting requests are overwritten.
	 */
	private int pendingDirection = -1;
	
	/**
	 * Filled by drawGraph in the background and copied into dayMarkers and markerOrder only in
	 * onPostExecute, so touch handling never reads a list that is still being built.
	 */
	private List<DayMarker> drawnMarkers = new ArrayList<DayMarker>();
	private ArrayList<Integer> drawnOrder = new ArrayList<Integer>();
	
	/**
	 * 1 scrolls to the left end after a load, 2 to the right end; any other value leaves the
	 * scroll position alone.
	 */
	private int scrollDirection;

    /**
     * Date-set callback: makes the chosen day the end of the window, counts periodDays−1 days back
     * for the start and reloads; the month arrives zero-based, as DatePickerDialog delivers it.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	// The day is set to 1 before the year and month so that changing the month cannot roll
        	// the date over; on the 31st, switching to a 30-day month would otherwise land in the
        	// following month. The real day is applied last.
        	endDate = new Date();
        	endDate.setDate(1);
        	endDate.setYear(year - 1900);
        	endDate.setMonth(monthOfYear);
        	endDate.setDate(dayOfMonth);
        	
        	Calendar calendar = Calendar.getInstance();
        	calendar.set(year, monthOfYear, dayOfMonth);
    		// Going back periodDays−1 days keeps periodDays days in the window inclusive of both
    		// ends, e.g. 13 days back for a 14-day period.
    		calendar.add(Calendar.DATE, (periodDays - 1) * -1); //開始日

    		startDate = calendar.getTime();

    		reloadData();
        }
    };
    
    /**
     * True until the first window-focus change; the first load waits for it because canvasHeight
     * is taken from scrollView's height, which is only known after layout.
     */
    private boolean pendingRedraw;
	
	
	//--------------------------------------------------------------------
	private final int glucoseMaxDay = 300;
	/**
	 * Glucose axis templates: the Day set applies when the glucose unit kbn is 0, the Week set
	 * otherwise. Max is the rounding unit for the data maximum and step grows in proportion, so
	 * six rows always span exactly 0 to the max (6 × 50 = 300, 6 × 5 = 30).
	 */
	private final int glucoseMinDay = 0;
	private final int glucoseStepDay = 50;
	private final int glucoseRowsDay = 6;
	
	private final int glucoseMaxWeek = 30;
	private final int glucoseMinWeek = 0;
	private final int glucoseStepWeek = 5;
	private final int glucoseRowsWeek = 6;
	
	/**
	 * Current glucose axis; recomputed from the data at the start of every drawGraph.
	 */
	private int glucoseMax = glucoseMaxDay;
	private int glucoseMin = glucoseMinDay;
	private int glucoseStep = glucoseStepDay;
	private int glucoseRows = glucoseRowsDay;

	/**
	 * Step axis templates with the same scheme as glucose: 6 × 2000 = 12000.
	 */
	private final int walkMaxDay = 12000;
	private final int walkMinDay = 0;
	private final int walkStepDay = 2000;
	private final int walkRowsDay = 6;
	
	/**
	 * Current step axis; walkMax and walkStep are recomputed in drawGraph while walkMin stays 0.
	 */
	private int walkMax = walkMaxDay;
	private int walkMin = walkMinDay;
	private int walkStep = walkStepDay;
	private int walkRows = walkRowsDay;
	
	/**
	 * Activity time axis template: 6 × 600 = 3600.
	 */
	private final int timeMaxDay = 3600;
	private final int timeMinDay = 0;
	private final int timeStepDay = 600;
	private final int timeRowsDay = 6;
	
	private int timeMax = timeMaxDay;
	private int timeMin = timeMinDay;
	private int timeStep = timeStepDay;
	/**
	 * Evaluates to 6; used as the row count for activity time labels.
	 */
	private int timeRows = (timeMaxDay - timeMinDay) / timeStepDay;
	
	/**
	 * Weight bounds used when no weight data exists: the Day set for weight unit kbn 0, the Week
	 * set otherwise. The steps are later replaced by weightAxisStep.
	 */
	private final float weightMaxDay = 51.5f;
	private final float weightMinDay = 50.0f;
	private final float weightStepDay = 0.5f;
	
	private final float weightMaxWeek = 113.0f;
	private final float weightMinWeek = 110.0f;
	private final float weightStepWeek = 1.0f;
		
	private float weightMax = weightMaxDay;
	private float weightMin = weightMinDay;
	private float weightStep = weightStepDay;
	
	/**
	 * The weight panel always has three rows; weightMax is recomputed so that three steps from
	 * weightMin reach it exactly.
	 */
	private int weightDivisions = 3;
	
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	
	/**
	 * Plot geometry set at the top of each drawGraph and read by glucoseToY, walkToY, timeToY,
	 * weightToY and dateToX.
	 */
	private float plotLeftX;
	private float plotRightX;

	private float glucosePlotTopY;
	private float glucosePlotBottomY;
	
	private float weightPlotTopY;
	private float weightPlotBottomY;
	
	private float plotWidth; //グラフ全体幅(px)
	private float glucosePlotHeight;
	private float weightPlotHeight;
	/**
	 * Set once in CreateInit; the date buttons and pickers keep the same span, so the value stays
	 * valid when the window moves.
	 */
	private int dayCount; //表示する日数
	private float dayColumnWidth; //1日分の幅
	
	/**
	 * From the KIKAN_ID extra; selects periodDays here and the canvas width multiple in startLoad.
	 */
	private int periodId;
	
	//イベントマーカ用リスト
	protected List<DayMarker> dayMarkers;
	/**
	 * Indices into dayMarkers in drawing order; hit testing walks it backwards so the icon drawn
	 * last wins.
	 */
	protected ArrayList<Integer> markerOrder;
	
	//直前のイベントの日付
	int prevEvent_Kind;

	
	/**
	 * Both ends of the window are inclusive; the fields are public, so other classes may set them
	 * as well.
	 */
	public Date startDate = null;   //表示期間の開始日
	public Date endDate = null;     //表示期間の終了日
	private int periodDays;

	/**
	 * Holds the DataSyncTask started last by startDeviceSync.
	 */
	private DataSyncTask syncDevice;
	
	/**
	 * Reassigned in CreateInit and in the click handlers; drawGraph reads the limit-line settings
	 * from it.
	 */
	private static SharedPreferences sharedPreferences;
	
	
	//イベントマーカ矩形
	protected class DayMarker
	{
		/**
		 * Edges are in graph-bitmap pixels; onTouchEvent adds the scroll offset to the touch x
		 * before comparing against them.
		 */
		public float markerLeft;      //左
		public float markerTop;       //上
		public float markerRight;     //右
		public float markerBottom;    //下
		/**
		 * Scaled copies owned by the marker, drawn by redrawMarkers and highlightMarker without
		 * decoding again.
		 */
		public Bitmap normalBitmap;   //非選択状態のビットマップ
		public Bitmap selectedBitmap; //選択状態のビットマップ
		public int markerWidth;       //幅
		public int markerHeight;      //高さ
		/**
		 * Event kind and date value of the entry, passed to DayDetailDialog when the marker is
		 * tapped.
		 */
		public int markerType = -1;   //種別
		public int markerDay = -1;    //日付

		public DayMarker() {
		}
	}
	

	//血糖値->ＹＰｏｉｎｔ変換
	private float glucoseToY(float glucose) {
		// Linear map from glucoseMin..glucoseMax onto the bottom..top of the glucose panel,
		// clamped at both ends. Example: bottom 700, height 600, range 0–300 → 150 maps to 700 −
		// 150·600/300 = 400, and 350 maps to the top.
		float retval = 0;
		try
		{
			if (glucose <= glucoseMin) {
				retval = glucosePlotBottomY;
			}
			else if (glucose >= glucoseMax) {
				retval = glucosePlotTopY;
			}
			else {
				retval = glucosePlotBottomY - (glucose - glucoseMin) * glucosePlotHeight / (glucoseMax - glucoseMin);
			}
	    	
		}catch(Exception ex){
		}
		return retval;		
	}
	
	/**
	 * Same clamped mapping for whole-number values; used for the preference limit lines.
	 */
	private float glucoseIntToY(int glucose) {
		float retval = 0;
		try
		{
			if (glucose <= glucoseMin) {
				retval = glucosePlotBottomY;
			}
			else if (glucose >= glucoseMax) {
				retval = glucosePlotTopY;
			}
			else {
				retval = glucosePlotBottomY - (glucose - glucoseMin) * glucosePlotHeight / (glucoseMax - glucoseMin);
			}
	    	
		}catch(Exception ex){
		}
		return retval;		
	}
	
	//画面初期化
	private void CreateInit(){
		
		// Both device sync tasks start before any view lookup and run asynchronously.
		startDeviceSync();
		
		//Displayの取得
		display = getWindowManager().getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// scaledDensity drives label offsets and gaps; density drives stroke widths and text sizes
		// below.
		scaledDensity = metrics.scaledDensity;

		
		//各種コントロールの取得
		backText = (TextView)findViewById(ViewIds.txtBack);
		walkModeButton = (Button)findViewById(ViewIds.btnWalkMode);
		weightModeButton = (Button)findViewById(ViewIds.btnWeightMode);
		
		prevDayButton = (Button)findViewById(ViewIds.btnPrevDay);
		todayButton = (Button)findViewById(ViewIds.btnToday);
		nextDayButton = (Button)findViewById(ViewIds.btnNextDay);
		prevMonthButton = (Button)findViewById(ViewIds.btnPrevMonth);
		nextMonthButton = (Button)findViewById(ViewIds.btnNextMonth);
		
		graphView = (ImageView)findViewById(ViewIds.imgGraph);		//グラフ本体
		axisView = (ImageView)findViewById(ViewIds.imgAxis);			//軸表示部
		scrollView = (HorizontalScrollView)findViewById(ViewIds.scrollGraph);
		

		graphContainer = (LinearLayout)findViewById(ViewIds.layoutGraph);
		
		
		//描画用ペンの定義
		borderPaint = new Paint();
		borderPaint.setColor(getResources().getColor(ColorIds.graphBorder));
		borderPaint.setStyle(Paint.Style.STROKE);
		// Border and grid widths are rounded up to whole pixels, so they never drop below one
		// pixel.
		borderPaint.setStrokeWidth((float)Math.ceil(1.0f * metrics.density));
		
		gridPaint = new Paint();
		gridPaint.setColor(getResources().getColor(ColorIds.graphGrid));
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth((float)Math.ceil(0.5f * metrics.density));
		
		averageLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		averageLinePaint.setColor(getResources().getColor(ColorIds.averageLine));
		averageLinePaint.setStyle(Paint.Style.STROKE);
		averageLinePaint.setStrokeWidth(1.25f * metrics.density);
		
		trendLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trendLinePaint.setColor(getResources().getColor(ColorIds.trendLine));
		trendLinePaint.setStyle(Paint.Style.STROKE);
		trendLinePaint.setStrokeWidth(1.25f * metrics.density);
		
		fillPaint = new Paint();
		fillPaint.setColor(getResources().getColor(ColorIds.graphFill));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(0.5f * metrics.density);
		
		//軸表示用
		axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisTextPaint.setColor(Color.BLACK);
		axisTextPaint.setTextSize(13.0f * metrics.density);
		walkAxisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		walkAxisTextPaint.setColor(getResources().getColor(ColorIds.glucoseLine));
		walkAxisTextPaint.setTextSize(13.0f * metrics.density);
		walkUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		walkUnitPaint.setColor(getResources().getColor(ColorIds.activityText));
		walkUnitPaint.setTextSize(13.0f * metrics.density);
		
		unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unitPaint.setColor(getResources().getColor(ColorIds.activityText));
		unitPaint.setTextSize(8.0f * metrics.density);
		
		smallAxisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallAxisTextPaint.setColor(Color.BLACK);
		smallAxisTextPaint.setTextSize(8.0f * metrics.density);
		smallWalkTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallWalkTextPaint.setColor(getResources().getColor(ColorIds.glucoseLine));
		smallWalkTextPaint.setTextSize(8.0f * metrics.density);

		
		dateLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dateLabelPaint.setColor(Color.BLACK);
		dateLabelPaint.setTextSize(10.0f * metrics.density);
		
		glucoseLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glucoseLinePaint.setColor(getResources().getColor(ColorIds.glucoseLine));	
		glucoseLinePaint.setAntiAlias(true);
		glucoseLinePaint.setStrokeWidth(1.5f * metrics.density);
		
		glucoseLowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glucoseLowPaint.setColor(getResources().getColor(ColorIds.glucoseLow));
		glucoseLowPaint.setAntiAlias(true);
		glucoseLowPaint.setStrokeWidth(1.5f * metrics.density);
		
		glucoseHighPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glucoseHighPaint.setColor(getResources().getColor(ColorIds.glucoseHigh));
		glucoseHighPaint.setAntiAlias(true);
		glucoseHighPaint.setStrokeWidth(1.5f * metrics.density);
		
		glucoseVeryHighPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glucoseVeryHighPaint.setColor(getResources().getColor(ColorIds.glucoseVeryHigh));
		glucoseVeryHighPaint.setAntiAlias(true);
		glucoseVeryHighPaint.setStrokeWidth(1.5f * metrics.density);
		
		// Alpha 125 with black; the visible bar color comes from the shader set on each bar in
		// drawGraph.
		walkBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		walkBarPaint.setARGB(125, 0, 0, 0);
		
		weightBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		weightBarPaint.setARGB(125, 0, 0, 0);
		
		eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		eventPaint.setColor(getResources().getColor(ColorIds.weightLine));
		eventPaint.setAntiAlias(true);
		eventPaint.setStrokeWidth(1.5f * metrics.density);
		
		lowLimitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lowLimitPaint.setColor(getResources().getColor(ColorIds.limitLineUpper));
		lowLimitPaint.setStyle(Paint.Style.STROKE);
		lowLimitPaint.setStrokeWidth(2.0f * this.getMetrics().density);
		
		upperLimitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		upperLimitPaint.setColor(getResources().getColor(ColorIds.limitLineLower));
		upperLimitPaint.setStyle(Paint.Style.STROKE);
		upperLimitPaint.setStrokeWidth(2.0f * this.getMetrics().density);
		
		Calendar calendar = Calendar.getInstance();
		
		// An end date that was already set is kept; otherwise the window ends today.
		if (endDate == null) {
			endDate = new Date();
			endDate = calendar.getTime();
		}
		
		//エクストラを取得
		Bundle extras = getIntent().getExtras();
		
		// KIKAN_ID 1 → 14 days, 2 → 30, 3 → 90; any other value and a missing key fall back to 14.
		periodId = extras.getInt("KIKAN_ID",1);
		switch (periodId) {
		case 1: // 2週間
			periodDays = 14;
			break;
		case 2: // 1ヶ月
			periodDays = 30;
			break;
		case 3: // 3ヶ月
			periodDays = 90;
			break;
		default:
			periodDays = 14;

		}

		// calendar still holds the current time, so the start is counted back periodDays−1 days
		// from now.
		calendar.add(Calendar.DATE, (periodDays -1)* -1); //開始日
		startDate = calendar.getTime();
		// Inclusive day count, e.g. 14 for the two-week period; it sets the column width in
		// drawGraph and dateToX.
		dayCount = AppState.daysBetweenDates(endDate, startDate) + 1;
		
		loadingFlag = false;
		
		// Defers the first load to onWindowFocusChanged.
		pendingRedraw = true;
		
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTextSize(12.0f * metrics.density);
		
		//軸表示用のレイアウト幅を設定する
        float border_logarithm;
        
        // Axis strip width is the wider of a five-digit label in walk text and the glucose unit
        // name in small text, plus 10 scaled pixels of padding.
        String tempStr = AppState.getGlucoseUnitName(true);
        
        if ((int)walkAxisTextPaint.measureText("99999") > (int)smallAxisTextPaint.measureText(tempStr)) {
        	border_logarithm = walkAxisTextPaint.measureText("99999");
        }
        else{
        	border_logarithm = smallAxisTextPaint.measureText(tempStr);
        }
        
        axisView.setLayoutParams(new LinearLayout.LayoutParams((int)(border_logarithm + (10.0f * scaledDensity)), LinearLayout.LayoutParams.FILL_PARENT));

        //運動,体重の表示/非表示ボタン画像を設定する
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults when unset: bars shown, weight panel and event icons hidden.
        walkMode = sharedPreferences.getInt("PrefJikeiGraphWalkMode", 1);  //デフォルトで運動表示
        weightMode = sharedPreferences.getInt("PrefJikeiGraphWeightMode", 0); //デフォルトで体重非表示
        eventMode = sharedPreferences.getInt("PrefJikeiGraphEventMode", 0); //デフォルトでイベント非表示
        
        
        
        // The button image shows the current walkMode, using activity or walk artwork depending on
        // PrefActivityDisp.
        if (walkMode == 1) {
        	if (sharedPreferences.getInt("PrefActivityDisp",0) == 1) {
        		walkModeButton.setBackgroundResource(DrawableIds.btnActivityOn);
        	}
        	else{
        		walkModeButton.setBackgroundResource(DrawableIds.btnWalkOn);
        	}
        } else {
        	if (sharedPreferences.getInt("PrefActivityDisp",0) == 1) {
        		walkModeButton.setBackgroundResource(DrawableIds.btnActivityOff);
        	}
        	else{
        		walkModeButton.setBackgroundResource(DrawableIds.btnWalkOff);
        	}
        }
        if (weightMode == 1) {
        	weightModeButton.setBackgroundResource(DrawableIds.btnWeightOn);
        } else {
        	weightModeButton.setBackgroundResource(DrawableIds.btnWeightOff);
        }
        
        						
        markerOrder = new ArrayList<Integer>();
        markerOrder.clear();
        dayMarkers = new ArrayList<DayMarker>();
        dayMarkers.clear();
        
        //GoogleFit
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if(account != null) {
            if (ComFunc.CheckGoogleFitSyncStart(this)) {
                GoogleFitSynchronize.getInstance(account);
                GoogleFitSynchronize.BuildSync(this, 1);
            }
        }
	}

	
	//Walk->Ｙ座標
	private float walkToY(long walk) {
		// Step bars share the glucose panel, so the same clamped linear map is used with the walk
		// range. Example: walkMax 12000, height 600, bottom 700 → 3000 steps maps to 700 − 150 =
		// 550.
		float retval = 0;
		try
		{
			if (walk <= walkMin) {
				retval = glucosePlotBottomY;
			}
			else if (walk >= walkMax) {
				retval = glucosePlotTopY;
			}
			else {
				retval = glucosePlotBottomY - (walk - walkMin) * glucosePlotHeight / (walkMax - walkMin);
			}
	    	
		}catch(Exception ex){
		}
		return retval;		
	}
	private float weightToY(float weight) {
		// Maps into the separate weight panel, whose bounds are set only when weightMode is 1.
		float retval = 0;
		try
		{
			if (weight <= weightMin) {
				retval = weightPlotBottomY;
			}
			else if (weight >= weightMax) {
				retval = weightPlotTopY;
			}
			else {
				retval = weightPlotBottomY - (weight - weightMin) * weightPlotHeight / (weightMax - weightMin);
			}
	    	
		}catch(Exception ex){
		}
		return retval;		
	}

	//グラフの描画
	private boolean drawGraph(){
		// Returns true only when every step finishes; any exception silently stops the rest of the
		// drawing and leaves false. GraphLoadTask does not read the result.
		boolean retVal = false;
	
		// Per-pass marker lists are cleared here; dayMarkers itself was already cleared in
		// onPreExecute.
		drawnOrder.clear();
		drawnMarkers.clear();
		
		ArrayList<Double> xpoints = new ArrayList<Double>();
		ArrayList<Double> ypoints = new ArrayList<Double>();
		
		boolean isActivity;
		
		try
		{
			// Bars show activity time only when PrefActivityDisp is 1 and PrefActivityDisp2 is 0;
			// every other combination shows steps.
			if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp",0) == 1 && PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2",0) == 0) {
				isActivity = true;
			}else{
				isActivity = false;
			}
			
			Calendar calendar = Calendar.getInstance();
	    	ArrayList<SmbgRecord> records = new ArrayList<SmbgRecord>();
	    	
	    	//表示エリアの決定
			plotLeftX = canvasWidth * 0.004f; //左の余白
			plotRightX = canvasWidth * 0.996f; //右の余白
			if (weightMode == 1){
				weightPlotTopY = canvasHeight * 0.04f; //上の余白
				weightPlotBottomY = canvasHeight * 0.20f; //下の余白
				glucosePlotTopY = weightPlotBottomY + (scaledDensity * 20.0f);//上の余白
				glucosePlotBottomY = canvasHeight * 0.91f; //下の余白
			}else{
				glucosePlotTopY = canvasHeight * 0.04f; //上の余白
				glucosePlotBottomY = canvasHeight * 0.91f; //下の余白
			}
			
			plotWidth = plotRightX - plotLeftX;
			glucosePlotHeight = glucosePlotBottomY - glucosePlotTopY;
			weightPlotHeight = weightPlotBottomY - weightPlotTopY;
	
			//背景色
			canvas.drawColor(getResources().getColor(ColorIds.graphBackground));
			
			//枠
			canvas.drawRect(plotLeftX, glucosePlotTopY,	plotRightX,	glucosePlotBottomY, borderPaint);
			//体重図部分
			if (weightMode == 1){
				canvas.drawRect(plotLeftX, weightPlotTopY,	plotRightX,	weightPlotBottomY, borderPaint);
			}
			
			//日盛
			
			float x = 0;
			float y = 0;
			
			// Example: plotWidth 1400 and dayCount 14 give 100-pixel columns. Lines are drawn at i
			// = 1..13, since the border rectangle already draws both outer edges, and are inset by
			// the border stroke.
			dayColumnWidth = plotWidth / dayCount;
			for (int i = 0; i <= dayCount; i++) {
				x = plotLeftX + (dayColumnWidth * i);

				if (i != 0 && i != dayCount) {
					canvas.drawLine(x, glucosePlotTopY + borderPaint.getStrokeWidth(), x, glucosePlotBottomY - borderPaint.getStrokeWidth(), gridPaint);
					if (weightMode == 1){
						canvas.drawLine(x, weightPlotTopY + borderPaint.getStrokeWidth(), x, weightPlotBottomY - borderPaint.getStrokeWidth(), gridPaint);
					}
				}
			}
			//x日付
			for (int i = 0; i < dayCount; i++) {
				// Re-based on startDate each iteration, so the offset i is never added
				// cumulatively.
				calendar.setTime(startDate);
				calendar.add(Calendar.DATE, i);
				Date dateDate = calendar.getTime();
				String daystr = AppState.formatMonthDay(dateDate.getMonth() + 1,dateDate.getDate());
	
				// Centers the label in its column: column start plus half a column minus half the
				// text width.
				x = plotLeftX + (dayColumnWidth * i) + (plotWidth  / (dayCount * 2)) - (dateLabelPaint.measureText(daystr) / 2);

				// Alternating two label heights keeps neighbouring labels from overlapping in
				// narrow columns, as with 90 days.
				if (i % 2 == 0){ 
					y = glucosePlotBottomY + (int)(26 * scaledDensity);					
				}else{
					y = glucosePlotBottomY + (int)(13 * scaledDensity);
				}
				canvas.drawText(daystr, x, y, dateLabelPaint);
			}
						
	   		float[] minMaxGlucose = new float[2];
			SmbgRecord smbgRecord = new SmbgRecord(); 
			// Only index 0 is read, as the data maximum, to size the glucose axis.
			smbgRecord.getMaxMinGlucoseBetween(startDate, endDate, minMaxGlucose);

			// Example for kbn 0: a maximum of 420 gives ceil(1.4) = 2, so glucoseMax 600 and step
			// 100; no data (≤ 0) keeps 300/50. For other units, 12.3 gives 30/5.
			if (AppState.getGlucoseUnitKbn() == 0) { 
				if (minMaxGlucose[0] <= 0) {
					glucoseMax = glucoseMaxDay;
					glucoseMin = glucoseMinDay;
					glucoseStep = glucoseStepDay;
				}else{
					glucoseMax = (int)(Math.ceil(minMaxGlucose[0]/ (double)glucoseMaxDay)  * (double)glucoseMaxDay);
					glucoseMin = glucoseMinDay;
					glucoseStep = (int)(Math.ceil(minMaxGlucose[0]/ (double) glucoseMaxDay ) * (double) glucoseStepDay);
				}
			} else {
				if (minMaxGlucose[0] <= 0) {
					glucoseMax = glucoseMaxWeek;
					glucoseMin = glucoseMinWeek;
					glucoseStep = glucoseStepWeek;
				}else{
					glucoseMax = (int)(Math.ceil(minMaxGlucose[0] / (double) glucoseMaxWeek ) * (double) glucoseMaxWeek);
					glucoseMin = glucoseMinWeek;
					glucoseStep = (int)(Math.ceil(minMaxGlucose[0] / (double) glucoseMaxWeek ) * (double) glucoseStepWeek);
				}
			}
			glucoseRows = glucoseRowsDay;
			ActivityExtDayRecord activityRecord = null;
			WalkDbManager walkDbManager = null;
			// The bar axis range is set before the label loop below, which reads walkMax and
			// walkStep or timeMax and timeStep.
			if (walkMode == 1) {
				if (isActivity) {
					double[] minMaxValue = new double[2];
					
					activityRecord = new ActivityExtDayRecord();
					activityRecord.getActivityRangeByDate(startDate, endDate, minMaxValue);

					// Example: an activity maximum of 5000 gives ceil(1.39) = 2, so timeMax 7200
					// and step 1200.
					if (minMaxValue[0] <= 0) {
						timeMax = timeMaxDay;
						timeStep = timeStepDay;
					}else{
						timeMax = (int)(Math.ceil(minMaxValue[0] / (double) timeMaxDay)  * (double)timeMaxDay);
						timeStep = (int)(Math.ceil(minMaxValue[0] / (double) timeMaxDay ) * (double) timeStepDay);
					}
				}else{
					walkDbManager = new WalkDbManager(this);
					int[] minMaxWalk = new int[2];
					int[] minMaxStep = new int[2];
					
					// With both activity preferences set to 1, the maximum is the larger of
					// getMaxMinValue2 and the ext-day step range; index 0 holds the maximum in
					// both arrays.
					if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp",0) == 1){
			    		if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2",0) == 1){
			    			walkDbManager.getMaxMinValue2(startDate, endDate, minMaxWalk);
			    			ActivityExtDayRecord activityExtDayRecord = new ActivityExtDayRecord();
			    			activityExtDayRecord.getStepRange(startDate, endDate, minMaxStep);
			    			if(minMaxWalk[0] < minMaxStep[0]){
			    				minMaxWalk[0] = minMaxStep[0];
			    			}
			    		}else{
			    			walkDbManager.getMaxMinValue(startDate, endDate, minMaxWalk);
			    		}
			    	}else{
			    		walkDbManager.getMaxMinValue(startDate, endDate, minMaxWalk);
			    	}
	
					if (minMaxWalk[0] <= 0) {
						walkMax = walkMaxDay;
						walkStep = walkStepDay;
					}else{
						// Example: 15000 steps gives ceil(1.25) = 2, so walkMax 24000 and step
						// 4000.
						walkMax = (int)(Math.ceil(minMaxWalk[0] / (double) walkMaxDay)  * (double)walkMaxDay);
						walkStep = (int)(Math.ceil(minMaxWalk[0] / (double) walkMaxDay ) * (double) walkStepDay);
					}
				}
			}
			
			if (weightMode == 1) {
				
				float default_weight_min;
				float default_weight_max;
				// The weight unit kbn chooses the fallback bounds and initial step.
				if (AppState.getWeightUnitKbn() == 0) {
					default_weight_min = weightMinDay;
					default_weight_max = weightMaxDay;
					weightStep = weightStepDay;
				}else{
					default_weight_min = weightMinWeek;
					default_weight_max = weightMaxWeek;
					weightStep = weightStepWeek;
				}

				WeightRecord weightRec = new WeightRecord();
				
				float[] tempWeight = new float[2];
				weightRec.getWeightMaxMin(startDate, endDate, tempWeight);

				// Index 0 is the maximum and index 1 the minimum; a value that is not positive
				// means no data, so the fallback is used.
				if(tempWeight[0] > 0) {
					weightMax = weightRec.convertWeightForInput(tempWeight[0]);
				}else{
					weightMax = default_weight_max;
				}

				if(tempWeight[1] > 0) {
					
					weightMin = weightRec.convertWeightForInput(tempWeight[1]);
				}else{
					weightMin = default_weight_min;
				}

				//weightMax, weightMinの調整
				//weightMaxを0.5単位で切り上げる
				weightMax = roundUpAxisMax(weightMax);
				
				//weightMinを0.5単位で切り捨てる
				weightMin = roundDownAxisMin(weightMin);
				
				// After rounding, spans below 1.5 are widened to 1.5 so that three 0.5 steps fit:
				// 0.5 moves both ends out by 0.5, 1.0 raises the max by 0.5, and 0 lowers the min
				// by 0.5 and raises the max by 1.0. E.g. 61.0..62.0 becomes 61.0..62.5.
				if (weightMax - weightMin == 0.5f) {
					weightMin -= 0.5f;
					weightMax += 0.5f;
				}
				else if (weightMax - weightMin == 1.0f) {
					weightMax += 0.5f;
				}
				else if (weightMax - weightMin == 0.0f) {
					weightMin -= 0.5f;
					weightMax += 1.0f;
				}
				
				//weightStepの計算
				weightStep = weightAxisStep(weightMax, weightMin);
				
				//weightMaxを再計算
				weightMax = weightMin + (3.0f * weightStep);
				
				//体重軸を出力
				float[] tembdash = new float[2];
				tembdash[0] = 2.0f;
				tembdash[1] = 2.0f;
				DashedLine tembDshLn = new DashedLine(tembdash);

				// Four lines for three divisions, with i = 0 at the top. The label is (3 − i)·step
				// + min, so the top shows weightMin + 3·step, which equals the recomputed
				// weightMax. Inner lines are dashed because the outer ones coincide with the
				// border, and the unit caption sits under the top value.
				for (int i = 0; i <= weightDivisions; i++) {
					
					//体重グラフの点線出力
					
					Point start = new Point();
					start.set((int)(plotLeftX + borderPaint.getStrokeWidth()), (int)(weightPlotTopY + ((weightPlotHeight / weightDivisions) * i)));
					
					Point end = new Point();
					end.set((int)(plotRightX - borderPaint.getStrokeWidth()), (int)(weightPlotTopY + ((weightPlotHeight / weightDivisions) * i)));
					
					if (i != 0 && i != weightDivisions) {
						tembDshLn.drawDashedLine(canvas, gridPaint, start, end);
					}
					
					
					//体重軸を出力
					double val = (weightDivisions - i) * weightStep + weightMin;
					// Rounds half-up to one decimal so that float steps such as 0.5 print cleanly.
					String text_val = String.valueOf(new BigDecimal(val).setScale(1, BigDecimal.ROUND_HALF_UP));
					canvas2.drawText(text_val, axisView.getWidth() - axisTextPaint.measureText(text_val) - 5,  (float)start.y + (5 * scaledDensity), axisTextPaint);
					
					if(i== 0){
						text_val = getResources().getString(StringIds.weightUnitPrefix) + AppState.getWeightUnitName() + getResources().getString(StringIds.weightUnitSuffix);
						canvas2.drawText(text_val, axisView.getWidth() - smallAxisTextPaint.measureText(text_val) - 5,  (float)start.y + (axisTextPaint.getTextSize()), smallAxisTextPaint);
					}
					
					
				}
				
				/////////////////////////////////////////////////////////
				//グラフ描画
				/////////////////////////////////////////////////////////
				WeightRecord wr = new WeightRecord();
				ArrayList<WeightRecord> records_weight = new ArrayList<WeightRecord>();
				// Converts the Date fields (year offset 1900, zero-based month) into the calendar
				// values the loader takes, covering the whole window.
				wr.loadRangeFiltered(records_weight, startDate.getYear()+1900, startDate.getMonth() + 1, startDate.getDate(), endDate.getYear()+1900, endDate.getMonth() + 1, endDate.getDate(), true);
				
				float prevX = -1;
				float prevY = -1;
				
				for (int i = 0; i < records_weight.size(); i++) {
					// Negative weights are skipped. Each point gets a circle joined to the
					// previous plotted point, and -1 marks that no point has been plotted yet.
					float weight_value = Float.parseFloat(records_weight.get(i).getWeightForDisplay());
					if (weight_value >= 0) {
						x = dateToX(startDate, records_weight.get(i).getDate(), records_weight.get(i).getHour(), records_weight.get(i).getMinute());
						y = weightToY(Float.parseFloat(records_weight.get(i).getWeightForDisplay()));
						
						weight_value = Float.parseFloat(records_weight.get(i).getWeightForDisplay());
						canvas.drawCircle(x, y, 2.5f * scaledDensity, eventPaint);
						if (prevX != -1 && prevY != -1) {
							canvas.drawLine(prevX, prevY, x, y, eventPaint);
						}
						prevX = x;
						prevY = y;
					}				
				}
			}
			
			//点線の出力
			float[] dash = new float[2];
			dash[0] = 2.0f;
			dash[1] = 2.0f;
			DashedLine dshLn = new DashedLine(dash);

			// Seven lines for six rows; row i is labelled (rows − i)·step + min, so with step 100
			// the labels run from 600 at the top down to 0.
			for (int i = 0; i <= glucoseRows; i++) {
        
				Point start = new Point();
				start.set((int)(plotLeftX + borderPaint.getStrokeWidth()), (int)(glucosePlotTopY + ((glucosePlotHeight / glucoseRows) * i)));
				
				Point end = new Point();
				end.set((int)(plotRightX - borderPaint.getStrokeWidth()), (int)(glucosePlotTopY + ((glucosePlotHeight / glucoseRows) * i)));
				
				if (i != 0 && i != glucoseRows) {
					dshLn.drawDashedLine(canvas, gridPaint, start, end);
				}
				// With bars shown, the bar label is drawn just above the grid line (−2 scaled
				// pixels) and the glucose label below it (one text height), so both share the row.
				if (walkMode == 1) { //運動ありの場合
					if (isActivity) {
						int val = timeMin + ((timeRows - i) * timeStep);
						String text_val = String.valueOf(val);
						canvas2.drawText(text_val, axisView.getWidth() - walkUnitPaint.measureText(text_val) - 5,  start.y + (-2 * scaledDensity), walkUnitPaint);
					}
					else{
						// With the default walkMax of 12000 the top step label is omitted. A label
						// is written only when its value is a nonzero multiple of 100, so the
						// bottom 0 is never labelled.
						if (!(i == 0 && walkMax == 12000)) {
							int val = walkMin + ((walkRows - i) * walkStep);
							String text_val = String.valueOf(val);
							if(Integer.parseInt(text_val) % 100 == 0){
								if(Integer.parseInt(text_val) != 0){
									canvas2.drawText(text_val, axisView.getWidth() - walkAxisTextPaint.measureText(text_val) - 5,  start.y + (-2 * scaledDensity), walkAxisTextPaint);
								}
							}
						}
					}
					
					//血糖表示
					String text_val = AppState.formatGlucoseValue((glucoseRows - i) * glucoseStep + glucoseMin);
					canvas2.drawText(text_val, axisView.getWidth() - axisTextPaint.measureText(text_val) - 5,  start.y + walkAxisTextPaint.getTextSize(), axisTextPaint);
					
					// On the top row, the bar unit caption is stacked at 1.75 text heights and the
					// glucose unit at 2.4.
					if (i == 0) {
						
						String unitLabel = "";
						if(isActivity){
							unitLabel = "(" + getResources().getString(StringIds.unitActivityTime) + ")";
							canvas2.drawText(unitLabel, axisView.getWidth() - unitPaint.measureText(unitLabel) - 5, (float)(start.y + axisTextPaint.getTextSize() * 1.75), unitPaint);
						}else{
							unitLabel = "(" + getResources().getString(StringIds.unitSteps) + ")";
							canvas2.drawText(unitLabel, axisView.getWidth() - smallWalkTextPaint.measureText(unitLabel) - 5, (float)(start.y + axisTextPaint.getTextSize() * 1.75), smallWalkTextPaint);
						}
						
						if (AppState.getGlucoseUnitKbn() == 0) {
							unitLabel = getResources().getString(StringIds.glucoseUnitMgdl);
						} else {
							unitLabel = getResources().getString(StringIds.glucoseUnitMmol);

						}
						canvas2.drawText(unitLabel, axisView.getWidth() - smallAxisTextPaint.measureText(unitLabel) - 5, (float)(start.y + axisTextPaint.getTextSize() * 2.4), smallAxisTextPaint);
						
					}
				} else { //歩数なしの場合
	
					//血糖値表示
					String text_val = AppState.formatGlucoseValue((glucoseRows - i) * glucoseStep + glucoseMin);
					// Without bars only the glucose label is drawn, 5 scaled pixels below its
					// line.
					canvas2.drawText(text_val, axisView.getWidth() - axisTextPaint.measureText(text_val) - 5,  start.y + (5 * scaledDensity), axisTextPaint);
					
					if (i == 0) {
						//血糖単位表示
						String unitLabel = "";
						if (AppState.getGlucoseUnitKbn() == 0) {
							unitLabel = getResources().getString(StringIds.glucoseUnitMgdl);
						} else {
							unitLabel = getResources().getString(StringIds.glucoseUnitMmol);
						}
						canvas2.drawText(unitLabel, axisView.getWidth() - smallAxisTextPaint.measureText(unitLabel) - 5, (float)(start.y + axisTextPaint.getTextSize() * 1.25), smallAxisTextPaint);
					}
				}
				
			}
			
			// Optional target lines: upper from PrefGluGraphLineUpper (default 180), lower from
			// PrefGluGraphLineLower (default 70), both clamped into the panel by glucoseIntToY.
			// Dashes are 20% of a column with 10% gaps, e.g. 20 on and 10 off for a 100-pixel
			// column.
			if(sharedPreferences.getBoolean("PrefGluGraphLine", false)){
				float[] dash2 = new float[2];
				dash2[0] = dayColumnWidth * 0.2f;
				dash2[1] = dayColumnWidth * 0.1f;
				DashedLine dshLn2 = new DashedLine(dash2);
				
				float val_y = glucoseIntToY(sharedPreferences.getInt("PrefGluGraphLineUpper", 180));
				Point start2 = new Point();
				start2.set((int)plotLeftX, (int)val_y);
				
				Point end2 = new Point();
				end2.set((int)plotRightX, (int)val_y);
				
				dshLn2.drawDashedLine(canvas, lowLimitPaint, start2, end2);
				
				val_y = glucoseIntToY(sharedPreferences.getInt("PrefGluGraphLineLower", 70));
				
				start2 = new Point();
				start2.set((int)plotLeftX, (int)val_y);
				
				end2 = new Point();
				end2.set((int)plotRightX, (int)val_y);
				
				dshLn2.drawDashedLine(canvas, upperLimitPaint, start2, end2);
			}
			//////////////////////////////
			//運動量バー描画
			//////////////////////////////
			if (walkMode == 1) {
				// Zero-padded year, month and day with no separators, the format used by the
				// day-summary queries.
				String disp_startdate = String.valueOf(startDate.getYear() + 1900) + String.format("%1$02d", startDate.getMonth() + 1) + String.format("%1$02d",startDate.getDate());
				String disp_enddate = String.valueOf(endDate.getYear() + 1900) + String.format("%1$02d", endDate.getMonth() + 1) + String.format("%1$02d",endDate.getDate());
				if (isActivity) {
					ArrayList<ActivityExtDayRecord> activityRecords = new ArrayList<ActivityExtDayRecord>();
					activityRecord.loadByDateSpan(disp_startdate, disp_enddate, activityRecords);
					
					for (int i = 0; i < activityRecords.size(); i++) {
						// Only positive activity values get a bar.
						if (activityRecords.get(i).getValue() > 0) {
							// Stored dates have no separators and are reformatted with slashes for
							// AppState.parseSlashDate. Hour and minute 0 put the bar at the left edge of
							// its day column.
							x = dateToX(startDate, AppState.parseSlashDate(activityRecords.get(i).getDate().substring(0, 4) + "/" + activityRecords.get(i).getDate().substring(4, 6) + "/" + activityRecords.get(i).getDate().substring(6, 8)),0,0);
							y = timeToY(activityRecords.get(i).getValue()); //時間数
							// Both gradient colors are equal, so the fill is solid. The bar spans
							// the column less 0.75 dp on each side and reaches from the value's y
							// down to the panel bottom.
							Shader weightShader = new LinearGradient(x + (0.75f * metrics.density), y, x + (int)dayColumnWidth - (0.75f * metrics.density), y,Color.rgb(250, 134, 5), Color.rgb(250, 134, 5), Shader.TileMode.CLAMP);
							weightBarPaint.setShader(weightShader);
							canvas.drawRect(x + (0.75f * metrics.density),y,x + (int)dayColumnWidth - (0.75f * metrics.density),(int)glucosePlotBottomY - (0.75f * metrics.density), weightBarPaint);
						}
					}
				}else{
					// WK_DATE holds the previous entry's date, so when consecutive entries share a
					// date only the first draws a bar.
					WalkRecord walkDaily = new WalkRecord();
					ArrayList<WalkRecord> walkDailys = new ArrayList<WalkRecord>();
	 				String WK_DATE = "";
	 				// Ext-day records with getStep2() ≥ 0 are appended as EXT_DAY entries and the
	 				// combined list is sorted with EntryComparator before drawing.
	 				if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp",0) == 1 && PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2",0) == 1) {
	 					walkDbManager.getWalkSummaries2(disp_startdate, disp_enddate, walkDailys);
	 					
	 					ActivityExtDayRecord activityExtDayRecord = new ActivityExtDayRecord();
	 					ArrayList<ActivityExtDayRecord> activityEList = new ArrayList<ActivityExtDayRecord>();
	 					activityExtDayRecord.loadByDateSpan(disp_startdate, disp_enddate, activityEList);
	 					//walkDailysをマージ
	 					for(int i = 0; i < activityEList.size(); i++){
	 						if(activityEList.get(i).getStep2() >= 0){
	 							WalkRecord walkD = new WalkRecord();
	 							walkD.setDate(activityEList.get(i).getDate());
	 							walkD.setSteps(activityEList.get(i).getStep2());
	 							walkD.setType(ActivityType.EXT_DAY);
	 							walkDailys.add(walkD);
	 						}
	 					}
	 					
	 					Collections.sort(walkDailys, new EntryComparator(false, false));
	 					
	 				}else{
	 					walkDbManager.getWalkSummaries(disp_startdate, disp_enddate, walkDailys);
	 				}
					for (int i = 0; i < walkDailys.size(); i++) {
						// Bar height comes from getTimestamp(); only positive values are drawn.
						if(walkDailys.get(i).getTimestamp() > 0){
							if (!WK_DATE.equals(walkDailys.get(i).getDate())) {
									x = dateToX(startDate, AppState.parseSlashDate(walkDailys.get(i).getDate().substring(0, 4) + "/" + walkDailys.get(i).getDate().substring(4, 6) + "/" + walkDailys.get(i).getDate().substring(6, 8)),0,0);
									y = walkToY(walkDailys.get(i).getTimestamp());
									Shader weightShader;
									// WALK, WALK_ALT and all other types each get a different
									// fixed color.
									if(walkDailys.get(i).getType() == ActivityType.WALK) {
										weightShader = new LinearGradient(x + (0.75f * metrics.density), y, x + (int)dayColumnWidth - (0.75f * metrics.density), y,Color.rgb(58, 180, 244), Color.rgb(58, 180, 244), Shader.TileMode.CLAMP);
									}else if(walkDailys.get(i).getType() == ActivityType.WALK_ALT){
										weightShader = new LinearGradient(x + (0.75f * this.getMetrics().density), y, x + (int)dayColumnWidth - (0.75f * this.getMetrics().density), y,Color.rgb(51, 204, 102), Color.rgb(51, 204, 102), Shader.TileMode.CLAMP);
									}else{
										weightShader = new LinearGradient(x + (0.75f * this.getMetrics().density), y, x + (int)dayColumnWidth - (0.75f * this.getMetrics().density), y,Color.rgb(255, 128, 255), Color.rgb(255, 128, 255), Shader.TileMode.CLAMP);
									}
									walkBarPaint.setShader(weightShader);
									canvas.drawRect(x + (0.75f * metrics.density),y,x + (int)dayColumnWidth - (0.75f * metrics.density),(int)glucosePlotBottomY - (0.75f * metrics.density), walkBarPaint);
							}
						}
						// Updated for every entry, including those skipped above, so the duplicate
						// check always compares with the immediately preceding entry.
						WK_DATE = walkDailys.get(i).getDate();
					}
				}
			}
			
			/*/////////////////////////////////////
			 * Event表示 
			 *////////////////////////////////////
			if(eventMode == 1){
				// prevEvent_Kind holds the date value of the previous handled entry. eFlagC and
				// eFlagL record whether a kind 8 or kind 9 icon is already placed for that date,
				// allowing at most one of each per day.
				prevEvent_Kind = 0;
				float top = -1;
				// Icon size is the column width minus 2 dp, e.g. 96 pixels for a 100-pixel column
				// at density 2.
				int pic_size = (int)(dayColumnWidth + 0 * metrics.density - 2 * metrics.density); //アイコン画像サイズ
				EventRecord eventRec = new EventRecord();
				ArrayList<EventRecord> eventEntries = new ArrayList<EventRecord>();
				Bitmap pic1 = null;
				Bitmap pic2 = null;
				int kind = 0;
				int eFlagC = 0;
				int eFlagL = 0;
				
				eventEntries.clear();
				eventRec.loadListByDateAndKind(eventEntries, startDate.getYear()+1900, startDate.getMonth() + 1, startDate.getDate(), endDate.getYear()+1900, endDate.getMonth() + 1, endDate.getDate(), true, -1);
				
				for (int i = 0; i < eventEntries.size(); i++) {
					// Flags reset whenever the date value changes, so same-day entries must be
					// adjacent in the list to share flags.
					if(prevEvent_Kind != eventEntries.get(i).getDateValue()){  //異なる日毎の時にフラグクリア
						eFlagC = 0;
						eFlagL = 0;
					}
					// The previous iteration's decoded bitmaps are recycled here; markers keep
					// their own copies.
					if(pic1 != null){
						pic1.recycle();
						pic1 = null;
					}
					if(pic2 != null){
						pic2.recycle();
						pic2 = null;
					}
					
					//描画要否
					int drawFlag = 0;
					kind = eventEntries.get(i).getEventKbn();
					switch(kind){
					case 8:
						if(eFlagC == 0){
							pic1 = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon8);
							pic2 = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon8Selected);
							// A kind 8 icon occupies the bottom slot, one column width above the
							// glucose panel bottom.
							top = glucosePlotBottomY - (dayColumnWidth  * 1.0f);
							drawFlag = 1;
						    eFlagC=1;
						}
						break;
					case 9:
						if(eFlagL == 0){
							pic1 = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon9);
							pic2 = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon9Selected);
							//同じ日に種別8のアイコンがあればその上に置く
							if(eFlagC == 0){
								top = glucosePlotBottomY - (dayColumnWidth  * 1.0f);
							}else{
								top = glucosePlotBottomY - (dayColumnWidth  * 2.0f);
							}
							drawFlag = 1;
					        eFlagL=1;
						}
						break;
					default:
						// Other kinds are skipped entirely, without updating prevEvent_Kind.
						continue;
					}
					if (drawFlag == 1) { 
					    // Passing 12:00 to dateToX gives the middle of the column, so the icon is
					    // centered on its day.
					    float left = dateToX(startDate, eventEntries.get(i).getDate(),12,0) - (pic_size/2);
					    pic1 = Bitmap.createScaledBitmap(pic1, pic_size, pic_size, false);
					    pic2 = Bitmap.createScaledBitmap(pic2, pic_size, pic_size, false);
					    canvas.drawBitmap(pic1, left, top, null);
					    
					    DayMarker mrkPos = new DayMarker();
				    	mrkPos.markerLeft = left;
				    	mrkPos.markerTop = top;
				    	mrkPos.markerRight = left + pic_size;
				    	mrkPos.markerBottom = top + pic_size;
				    	// Copies with BMP_CONFIG let the marker outlive the recycling of pic1 and
				    	// pic2 on the next iteration.
				    	mrkPos.normalBitmap = pic1.copy(BMP_CONFIG, true);
				    	mrkPos.selectedBitmap = pic2.copy(BMP_CONFIG, true);
				    	mrkPos.markerWidth = pic_size;
				    	mrkPos.markerHeight = pic_size;
				    	mrkPos.markerType = eventEntries.get(i).getEventKbn();
				    	mrkPos.markerDay = eventEntries.get(i).getDateValue();
				    	drawnMarkers.add(mrkPos);
					}
					prevEvent_Kind = eventEntries.get(i).getDateValue(); 
				}
				// drawnOrder becomes the identity order 0..n−1, matching the order in which the
				// icons were drawn.
				for (int i = 0; i < drawnMarkers.size(); i++) {
					drawnOrder.add(i);
				}
			}

			SmbgRecord smbgRec = new SmbgRecord();
	
			records.clear();
			smbgRec.loadRecordsInDateRange(records, startDate.getYear()+1900, startDate.getMonth() + 1, startDate.getDate(), endDate.getYear()+1900, endDate.getMonth() + 1, endDate.getDate(), true);
			
			int prevShokugo = -1;
			int prevTimeZone = -1;

			float prevX = -1;
			float prevY = -1;
			float total = 0;
			
			// For each reading, the segment from the previous point is drawn first and the
			// previous marker is redrawn over it, then the current marker is drawn. Time zone 7
			// gets a glucoseHighPaint square and 8 a glucoseVeryHighPaint square; otherwise
			// getShokugo 0 or 1 picks a circle, and any other value gets no marker.
			for (int i = 0; i < records.size(); i++) {
				x = dateToX(startDate, records.get(i).getDate(), records.get(i).getMeasHour(), records.get(i).getMeasMinute());
				y = glucoseToY(records.get(i).getGlucoseDisplay());
				// Running sum of displayed values for the average line.
				total += records.get(i).getGlucoseDisplay();
				if (prevX != -1 && prevY != -1) { //最初のデータではない場合
					canvas.drawLine(prevX, prevY, x, y, glucoseLinePaint);
					if(prevTimeZone == 7){
						canvas.drawRect(prevX - (3.0f * scaledDensity), prevY - (3.0f * scaledDensity), prevX + (3.0f * scaledDensity), prevY + (3.0f * scaledDensity), glucoseHighPaint);
					}
					else if(prevTimeZone == 8){
						canvas.drawRect(prevX - (3.0f * scaledDensity), prevY - (3.0f * scaledDensity), prevX + (3.0f * scaledDensity), prevY + (3.0f * scaledDensity), glucoseVeryHighPaint);
					}
					else{
						if (prevShokugo == 0) {
							canvas.drawCircle(prevX, prevY, 3.0f * scaledDensity, glucoseLinePaint);
						} else if (prevShokugo == 1) {
							canvas.drawCircle(prevX, prevY, 3.0f * scaledDensity, glucoseLowPaint);
						}
					}
				}
				
				if(records.get(i).getTimeZone() == 7){
					canvas.drawRect(x - (3.0f * scaledDensity), y - (3.0f * scaledDensity), x + (3.0f * scaledDensity), y + (3.0f * scaledDensity), glucoseHighPaint);
				}
				else if(records.get(i).getTimeZone() == 8){
					canvas.drawRect(x - (3.0f * scaledDensity), y - (3.0f * scaledDensity), x + (3.0f * scaledDensity), y + (3.0f * scaledDensity), glucoseVeryHighPaint);
				}
				else{
	
					if (records.get(i).getShokugo() == 0) {
						canvas.drawCircle(x, y, 3.0f * scaledDensity, glucoseLinePaint);
					} else if (records.get(i).getShokugo() == 1) {
						canvas.drawCircle(x, y, 3.0f * scaledDensity, glucoseLowPaint);
					}
				}
				prevShokugo = records.get(i).getShokugo();
				prevTimeZone = records.get(i).getTimeZone();
				
				//最小二乗法用XY座標記録
				xpoints.add((double)x);
				ypoints.add((double)y);
	
				prevX = x;
				prevY = y;
			}
	
			//全データの血糖平均表示
			if (xpoints.size() >= 1) {
				float total_y = 0;
	
				if (records.size() == 0) {
					total = 0;
				} else {
					total = total / records.size();
				}
	
				total_y = glucoseToY(total);
	
				canvas.drawLine(plotLeftX, total_y, plotRightX, total_y, averageLinePaint);
	
			}
			
			//最小二乗法による傾向線
			if (xpoints.size() >= 2) {
	
				//計算モジュール
				ArrayList<Double> ar = PolynomialFitter.leastSquares(xpoints, ypoints, 2);
	
				// The line is y = ar.get(1)·x + ar.get(0) in pixels; only those two entries are
				// read. Each end is clipped to the glucose panel by moving it to where the line
				// crosses that edge, x = (edge − a0)/a1. Example: a0 800, a1 −0.1, bottom 700,
				// plotLeftX 4 → y at the left is 799.6 > 700, so start_x = 1000.
				float start_x;
				float start_y;
				float end_x;
				float end_y;
	
				if ((float)(ar.get(1) * plotLeftX + ar.get(0)) > glucosePlotBottomY) {
					start_x = (float)((glucosePlotBottomY - ar.get(0)) / ar.get(1));
					start_y = glucosePlotBottomY;
				} else if ((float)(ar.get(1) * plotLeftX + ar.get(0)) < glucosePlotTopY) {
					start_x = (float)((glucosePlotTopY - ar.get(0)) / ar.get(1));
					start_y = glucosePlotTopY;
				} else {
					start_x = plotLeftX;
					start_y = (float)(ar.get(1) * plotLeftX + ar.get(0));
				}
	
				if ((float)(ar.get(1) * plotRightX + ar.get(0)) < glucosePlotTopY) {
					end_x = (float)((glucosePlotTopY - ar.get(0)) / ar.get(1));
					end_y = glucosePlotTopY;
				} else if ((float)(ar.get(1) * plotRightX + ar.get(0)) > glucosePlotBottomY) {
					end_x = (float)((glucosePlotBottomY - ar.get(0)) / ar.get(1));
					end_y = glucosePlotBottomY;
				} else {
					end_x = plotRightX;
					end_y = (float)(ar.get(1) * plotRightX + ar.get(0));
				}
	
				canvas.drawLine(start_x, start_y, end_x, end_y,trendLinePaint);
			}	
			retVal = true;
		}catch(Exception ex){	
		}
		return retVal;
	}
	
	//ビットマップイメージの作成
	private boolean allocateBitmaps(){
		// Runs in onPreExecute on the main thread before drawGraph. Recycles the old bitmaps and
		// creates RGB_565 ones of canvasWidth × canvasHeight, with the axis strip at axisView's
		// current width, each filled with the background. Returns false if any step throws.
		boolean retVal = false;
		try
		{

			//Bitmap
		    if(bitmap != null){
		        bitmap.recycle();
		        bitmap = null;
		    }
		
		    bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		
		    //Canvas
		    canvas = new Canvas(bitmap);
		    
		    //背景色
		    canvas.drawColor(getResources().getColor(ColorIds.graphBackground));
		
		    //描画用ビットマップの割り当て
		    graphView.setImageBitmap(bitmap);
		    
		    //Bitmap
		    if(bitmap2 != null){
		        bitmap2.recycle();
		        bitmap2 = null;
		    }
		
		    bitmap2 = Bitmap.createBitmap(axisView.getWidth(), canvasHeight, Bitmap.Config.RGB_565);
		
		    //Canvas
		    canvas2 = new Canvas(bitmap2);

		    canvas2.drawColor(getResources().getColor(ColorIds.graphBackground));
		    
		    //描画用ビットマップの割り当て
		    axisView.setImageBitmap(bitmap2);
			
			//最後の処理
			retVal = true;	
		}catch(Exception ex){
			ex.getMessage();
		}
		return retVal;
	}
	
	//グラフ再表示
	private void reloadData() {
	    // Direction 2 scrolls to the right end, where the column for endDate lies.
	    startLoad(2);
	}
	
	//グラフの再描画
	private void startLoad(int direction) {
	    try {
	        // During a load, only the latest request is kept; onPostExecute replays it.
	        if (loadingFlag) {
	            pendingDirection = direction;
	            return;
	        }

	        scrollDirection = direction;

	        // Canvas width is a multiple of the screen width chosen by period: 2×, 3× or 5×. E.g.
	        // a 1080-pixel screen for 90 days gives 5400 pixels, about 60 per day after the
	        // margins.
	        switch (periodId) {
	            case 1:
	                canvasWidth = metrics.widthPixels * 2;
	                break;
	            case 2:
	                canvasWidth = metrics.widthPixels * 3;
	                break;
	            case 3:
	                canvasWidth = metrics.widthPixels * 5;
	                break;
	            default:
	                canvasWidth = metrics.widthPixels * 2;
	        }

	        // Height comes from the scroll view, which is why the first load waits for window
	        // focus after layout.
	        canvasHeight = scrollView.getHeight();

	        // Set before execute, so a request arriving while the task runs is deferred.
	        loadingFlag = true;
	        loadTask = new GraphLoadTask(this);
	        loadTask.execute();

	    } catch (Exception ex) {
	    }
	}
	
	private void startDeviceSync(){
		try{

			//DeviceSync実行
			Log.i("JikGraphDisp02", "StartIXDADEXSync---------CTG_VITAL_ACTIVITY--------");
			// Category 2 then category 1; each DataSyncTask starts only when loadCollaboByCategory
			// returns non-null, and both may run at once.
			if (IxdadexTable.loadCollaboByCategory(2) != null) {
				syncDevice = new DataSyncTask( this, 2);
				syncDevice.execute();                                  
		 	}
			else{
				Log.i("JikGraphDisp02", "[ERR]連携するデバイスがない");
			}
			Log.i("JikGraphDisp03", "StartIXDADEXSync---------CTG_VITAL_WEIGH--------");
			if (IxdadexTable.loadCollaboByCategory(1) != null) {
		 		syncDevice = new DataSyncTask( this, 1);
				syncDevice.execute();
		 	}
			else{
				Log.i("JikGraphDisp03", "[ERR]連携するデバイスがない");
			}
	
		}catch(Exception ex){
			ex.getMessage();
		}
	}

	//体重軸の最大値を0.5単位で切り上げる
	private float roundUpAxisMax(float value) {
		// Works on the last character of the float's string form, so it assumes one decimal digit:
		// 1–4 becomes .5, 6–9 rounds up to the next whole number, and 0 or 5 is kept. E.g. 62.3 →
		// 62.5, 62.7 → 63.0, 62.5 stays.
		String text = String.valueOf(value);
		int lastDigit = Integer.parseInt(text.substring(text.length() - 1));
		if (lastDigit >= 1 && lastDigit <= 4) {
			text = text.substring(0, text.length() - 1) + "5";
		} else if (lastDigit >= 6 && lastDigit <= 9) {
			text = String.valueOf(Integer.parseInt(text.substring(0, text.length() - 2)) + 1) + ".0";
		}
		return Float.parseFloat(text);
	}

	//体重軸の最小値を0.5単位で切り捨てる
	private float roundDownAxisMin(float value) {
		// Last digit 0–4 becomes 0 and anything else becomes 5; e.g. 61.3 → 61.0, 61.7 → 61.5,
		// 61.5 stays.
		String text = String.valueOf(value);
		int lastDigit = Integer.parseInt(text.substring(text.length() - 1));
		if (lastDigit >= 0 && lastDigit <= 4) {
			text = text.substring(0, text.length() - 1) + "0";
		} else {
			text = text.substring(0, text.length() - 1) + "5";
		}
		return Float.parseFloat(text);
	}

	//体重軸の目盛幅（0.5単位に切り上げ）
	private float weightAxisStep(float max, float min) {
		// A third of the span is truncated to two decimals. A fraction of .01–.49 becomes .5,
		// .51–.99 rounds up to the next whole number, and .00 or .50 is kept. E.g. span 2.0 → 0.66
		// → 1.0; span 4.0 → 1.33 → 1.5; span 1.5 → 0.50 → 0.5.
		String text = String.valueOf(new BigDecimal((max - min) / weightDivisions).setScale(2, BigDecimal.ROUND_DOWN));
		float fraction = Float.valueOf(text) - Float.valueOf(text.substring(0, text.indexOf(".")));
		String intPart = text.substring(0, text.indexOf("."));
		if (fraction >= 0.01 && fraction <= 0.49) {
			text = intPart + ".5";
		} else if (fraction >= 0.51F && fraction <= 0.99F) {
			text = String.valueOf(Integer.parseInt(intPart) + 1) + ".0";
		}
		return Float.parseFloat(text);
	}

	/**
	 * onPreExecute prepares the bitmaps on the main thread, doInBackground draws into them, and
	 * onPostExecute publishes the result and replays any deferred request.
	 */
	public class GraphLoadTask extends AsyncTask<Integer, Integer, Integer> {

	    private Context context;

	    public GraphLoadTask(Context context) {
	        this.context = context;
	    }

	    @Override
	    protected Integer doInBackground(Integer... params) {
	        drawGraph();
	        return 0;
	    }

	    @Override
	    protected void onPostExecute(Integer result) {

	        // Invalidating makes both image views show the newly drawn bitmaps.
	        graphView.invalidate();
	        axisView.invalidate();

	        if (scrollDirection == 1) {
	            // Posted so that the scroll runs after the UI work already queued.
	            scrollView.post(new Runnable() {
	                @Override
	                public void run() {
	                    scrollView.fullScroll(View.FOCUS_LEFT);
	                }
	            });
	        }
	        if (scrollDirection == 2) {
	            scrollView.post(new Runnable() {
	                @Override
	                public void run() {
	                    scrollView.fullScroll(View.FOCUS_RIGHT);
	                }
	            });
	        }

	        progressDialog.dismiss();

	        // Markers become visible to touch handling only here, after drawing has finished.
	        dayMarkers.addAll(drawnMarkers);
	        markerOrder.addAll(drawnOrder);

	        // Cleared before the replay so that startLoad starts the deferred load instead of
	        // deferring it again.
	        loadingFlag = false;
	        if (pendingDirection != -1) {
	            int direction = pendingDirection;
	            pendingDirection = -1;
	            startLoad(direction);
	        }

	        System.gc();
	    }

	    @Override
	    protected void onPreExecute() {
	        progressDialog = new ProgressDialog(context);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	        progressDialog.setMessage(context.getResources().getString(StringIds.msgLoading));

	        progressDialog.setCancelable(true);
	        progressDialog.show();

	        // Bitmaps are replaced and the marker lists cleared before drawing, so touches during
	        // a load match no marker.
	        allocateBitmaps();

	        markerOrder.clear();
	        dayMarkers.clear();
	    }
	}

	
	//日付->Xポイント変換
	private float dateToX(Date start_date, Date target_date, int hour, int minute) {
		// Whole days from the start times the column width, plus hour × column/24 and minute ×
		// column/1440. Example with 100-pixel columns: day 3 at 12:30 → 300 + 50 + about 2.08
		// pixels right of plotLeftX.
		float retval = 0;
		try
		{
			int i = AppState.daysBetweenDates(target_date, start_date);
			retval = plotLeftX + ((plotWidth / dayCount) * i) + ((plotWidth / (dayCount * 24.0f)) * hour) + ((plotWidth / (dayCount * 1440.0f)) * minute);
		}catch(Exception ex){
		}
		return retval;
	}
	
	/*/////////////////////////////////////
	 * Click events
	 *////////////////////////////////////

	
	//戻るボタンクリック
	public void BtnBack_Click(View view) {
		try{
			// Only the back text closes the screen.
			if (view == backText)
			{
				finish();
			}
			
		}
		catch(Exception ex){		
		}
	}
	
	//日付操作ボタンクリック
	public void BtnDay_Click(View view) {
		try{
			Date tempDate;
			Calendar calendar = Calendar.getInstance();
			
			// The start moves back one calendar month (Calendar clamps the day to the month's
			// length) and the end is rebuilt as start + periodDays−1, so the window length is
			// unchanged.
			if (view == prevMonthButton)
			{
				calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
				calendar.add(Calendar.MONTH, -1);

				tempDate = new Date();
				// Day 1 is set before year and month for the same rollover reason as in
				// dateSetListener.
				tempDate.setDate(1);
				tempDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				tempDate.setMonth(calendar.get(Calendar.MONTH));
				tempDate.setDate(calendar.get(Calendar.DATE));

				startDate = tempDate;

				calendar.add(Calendar.DATE, (periodDays - 1) );

				tempDate = new Date();
				tempDate.setDate(1);
				tempDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				tempDate.setMonth(calendar.get(Calendar.MONTH));
				tempDate.setDate(calendar.get(Calendar.DATE));

				endDate = tempDate;

				// Direction 0 keeps the current scroll position.
				startLoad(0);
			}
			
			// Both ends shift back one day, each computed from its own date.
			if (view == prevDayButton) {

				calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
				calendar.add(Calendar.DATE, -1); //前日
				
				tempDate = new Date();
				tempDate.setDate(1);
				tempDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				tempDate.setMonth(calendar.get(Calendar.MONTH));
				tempDate.setDate(calendar.get(Calendar.DATE));
				
				startDate = tempDate;

				calendar.set(endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate());
				calendar.add(Calendar.DATE, -1); //前日
				
				tempDate = new Date();
				tempDate.setDate(1);
				tempDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				tempDate.setMonth(calendar.get(Calendar.MONTH));
				tempDate.setDate(calendar.get(Calendar.DATE));
				
				endDate = tempDate;
				startLoad(0);
			}
			
			// Both ends shift forward one day.
			if (view == nextDayButton) {
				
				calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
				calendar.add(Calendar.DATE, 1); //翌日

				tempDate = new Date();
				tempDate.setDate(1);
				tempDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				tempDate.setMonth(calendar.get(Calendar.MONTH));
				tempDate.setDate(calendar.get(Calendar.DATE));
				
				startDate = tempDate;

				calendar.set(endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate());
				calendar.add(Calendar.DATE, 1); //翌日
				
				tempDate = new Date();
				tempDate.setDate(1);
				tempDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				tempDate.setMonth(calendar.get(Calendar.MONTH));
				tempDate.setDate(calendar.get(Calendar.DATE));
				endDate = tempDate;
				startLoad(0);
			}
			

			// Mirrors the previous-month case one month forward.
			if (view == nextMonthButton) {
				
				calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
				calendar.add(Calendar.MONTH, 1);

				tempDate = new Date();
				tempDate.setDate(1);
				tempDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				tempDate.setMonth(calendar.get(Calendar.MONTH));
				tempDate.setDate(calendar.get(Calendar.DATE));

				startDate = tempDate;

				calendar.add(Calendar.DATE, (periodDays - 1) );

				tempDate = new Date();
				tempDate.setDate(1);
				tempDate.setYear(calendar.get(Calendar.YEAR) - 1900);
				tempDate.setMonth(calendar.get(Calendar.MONTH));
				tempDate.setDate(calendar.get(Calendar.DATE));

				endDate = tempDate;

				startLoad(0);
			}

			
		}
		catch(Exception ex){		
		}
		
	}
	
	/**
	 * Opens the settings dialog anchored top-right, sized 40% × 65% of the screen in landscape and
	 * 65% × 40% in portrait.
	 */
	public void BtnDispSelect_Click(View view) {
		
		try{
			
			WindowManager windowManager = ((WindowManager)getSystemService(WINDOW_SERVICE));
			Display display = windowManager.getDefaultDisplay();
			
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			
			JikeiGraphSettingsDialog jikeiGraphSettingsDialog = new JikeiGraphSettingsDialog(this);
			
			WindowManager.LayoutParams lpBtnDlg = jikeiGraphSettingsDialog.getWindow().getAttributes();
			lpBtnDlg.gravity = Gravity.RIGHT | Gravity.TOP;
			lpBtnDlg.x = 0;
			lpBtnDlg.y = 0;
			jikeiGraphSettingsDialog.getWindow().setAttributes(lpBtnDlg);
			
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				jikeiGraphSettingsDialog.setWidth((int)(display.getWidth() * 0.40));
				jikeiGraphSettingsDialog.setHeight((int)(display.getHeight() * 0.65));
			}else{
				jikeiGraphSettingsDialog.setWidth((int)(display.getWidth() * 0.65));
				jikeiGraphSettingsDialog.setHeight((int)(display.getHeight() * 0.40));				
			}
			
			
			jikeiGraphSettingsDialog.setCanceledOnTouchOutside(true);
			// On dismiss, re-reads the three modes from the preferences and redraws without
			// scrolling.
			jikeiGraphSettingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dlg) {
					walkMode = sharedPreferences.getInt("PrefJikeiGraphWalkMode", 1);
					weightMode = sharedPreferences.getInt("PrefJikeiGraphWeightMode", 0);
					eventMode = sharedPreferences.getInt("PrefJikeiGraphEventMode", 0);
					
					
					scrollDirection = 0;
					startLoad(0);
				}
			});
			
			jikeiGraphSettingsDialog.show();
		}catch(Exception ex){
		}
	}
	
	//運動表示切替
	public void BtnWalkMode_Click(View view) {
		
		// Toggles from the stored preference rather than the field, updates the button image,
		// commits and redraws.
		try{
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			walkMode = sharedPreferences.getInt("PrefJikeiGraphWalkMode", 1);

	        if (walkMode == 0) {
	        	walkMode = 1;
	        	if (sharedPreferences.getInt("PrefActivityDisp",0) == 1) {
	        		walkModeButton.setBackgroundResource(DrawableIds.btnActivityOn);
	        	}
	        	else{
	        		walkModeButton.setBackgroundResource(DrawableIds.btnWalkOn);
	        	}
	        	
	        } else {
	        	walkMode = 0;
	        	if (sharedPreferences.getInt("PrefActivityDisp",0) == 1) {
	        		walkModeButton.setBackgroundResource(DrawableIds.btnActivityOff);
	        	}
	        	else{
	        		walkModeButton.setBackgroundResource(DrawableIds.btnWalkOff);
	        	}
	        }

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("PrefJikeiGraphWalkMode", walkMode);
			editor.commit();		
			startLoad(0);
		}
		catch(Exception ex){		
		}
	}

	//体重表示切替
	public void BtnWeightMode_Click(View view) {
		// Toggles the weight panel from the stored preference, commits and redraws.
		try{
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			weightMode = sharedPreferences.getInt("PrefJikeiGraphWeightMode", 0);
			
			if (weightMode == 0) {
				weightMode = 1;
				weightModeButton.setBackgroundResource(DrawableIds.btnWeightOn);
			} else {
				weightMode = 0;
				weightModeButton.setBackgroundResource(DrawableIds.btnWeightOff);
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("PrefJikeiGraphWeightMode", weightMode);
			
			editor.commit();
			startLoad(0);
		}
		catch(Exception ex){		
		}
	}

	
	
	//時間->Ｙ座標（運動量用)
	protected float timeToY(double time) {
		// Same clamped map as walkToY, using the activity time range.
		float retval = 0;
		try
		{
			if (time <= timeMin) {
				retval = glucosePlotBottomY;
			}
			else if (time >= timeMax) {
				retval = glucosePlotTopY;
			}
			else {
				retval = (float)(glucosePlotBottomY - (time - timeMin) * glucosePlotHeight / (timeMax - timeMin));
			}
	    	
		}catch(Exception ex){
		}
		return retval;		
	}
	//イベントマーカダイアログ表示
	protected void showMarkerDialog(int pick_num){
		// pick_num indexes dayMarkers; the dialog opens with that marker's event kind and day.
		WindowManager windowManager = ((WindowManager)getSystemService(WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        DayDetailDialog alert = new DayDetailDialog(this);
        alert.setWidth((int)(display.getWidth() * 0.90));
        alert.setHeight((int)(display.getHeight() * 0.80));
        alert.setType(dayMarkers.get(markerOrder.get(pick_num)).markerType);
        alert.setDate(dayMarkers.get(markerOrder.get(pick_num)).markerDay);
        alert.show();        
	}
	
	//イベントマークハイライト
	protected void highlightMarker(int pick_num)
	{
		// Repaints every marker's normal image into the plot bitmap, which clears any earlier
		// highlight, then draws the selected image for pick_num on top.
		Canvas 		pkCanvas;
		try
		{
			pkCanvas = new Canvas(bitmap);
			
			for(int i = 0; i < dayMarkers.size(); i++){
				pkCanvas.drawBitmap(dayMarkers.get(markerOrder.get(i)).normalBitmap, dayMarkers.get(markerOrder.get(i)).markerLeft, dayMarkers.get(markerOrder.get(i)).markerTop, null);
			}
			pkCanvas.drawBitmap(dayMarkers.get(pick_num).selectedBitmap, dayMarkers.get(pick_num).markerLeft, dayMarkers.get(pick_num).markerTop, null);
			graphView.setImageBitmap(bitmap);
			graphView.invalidate();
		}
		catch(Exception ex){
		}
		return;
	}
	
	protected void redrawMarkers()
	{
		// Paints only the normal images, removing any highlight.
		Canvas 	pkCanvas;
		try
		{
			pkCanvas = new Canvas(bitmap);
			for(int i = 0; i < dayMarkers.size(); i++){
				pkCanvas.drawBitmap(dayMarkers.get(markerOrder.get(i)).normalBitmap, dayMarkers.get(markerOrder.get(i)).markerLeft, dayMarkers.get(markerOrder.get(i)).markerTop, null);
			}
			graphView.setImageBitmap(bitmap);
		}
		catch(Exception ex){
		}
		return;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.jikGraphDisp02);

		// Views are looked up in CreateInit, so it must run after setContentView.
		gestureDetector = new GestureDetector(this, this);
		
		CreateInit();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		// Both chart bitmaps are recycled when the activity is destroyed.
		if(bitmap != null){
		    bitmap.recycle();
		    bitmap = null;
		}
		
		if(bitmap2 != null){
		    bitmap2.recycle();
		    bitmap2 = null;
		}
		System.gc();
		this.finish();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false leaves the down event unconsumed by the detector, so it reaches the
		// marker hit test in onTouchEvent.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// Press feedback redraws the plain markers when events are shown.
		if (eventMode == 0) {
			return;
		}
		
		redrawMarkers(); 
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Events the detector consumes, such as scrolls, flings and single tap-ups, stop here.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		
		if (eventMode == 0) {
			return true;
		}
		
		//イベントマーカのタップを調べる
		switch(ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Touch x plus the horizontal scroll offset gives the bitmap x, while y is
				// compared as is. The backward walk makes the last-drawn, topmost icon win where
				// icons overlap.
				int check = scrollView.getScrollX();
				for(int j = markerOrder.size()-1; j >= 0; j--){
					if(ev.getX() + check >= dayMarkers.get(markerOrder.get(j)).markerLeft && ev.getX() + check <= dayMarkers.get(markerOrder.get(j)).markerRight){
						if(ev.getY() >= dayMarkers.get(markerOrder.get(j)).markerTop && ev.getY() <= dayMarkers.get(markerOrder.get(j)).markerBottom){
							int pick_num = markerOrder.get(j);
							highlightMarker(pick_num);
							showMarkerDialog(pick_num);
							return true;
						}
					}
				}
				break;
			default:
				break;
			}
		
		return super.onTouchEvent(ev);
	}
	
	//初回のフォーカス変化時にグラフを描画
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs the first load once, at the first focus change.
		if( pendingRedraw )
		{
			pendingRedraw = false;
			this.reloadData();
		}
	}
	
	
	//日付クリックイベント処理
    public void btnPicDate_Click(View view) {
        showDatePicker();
    }
    public void showDatePicker(){
    	
		// This callback's month is 1-based, so 1 is subtracted. The chosen day becomes the end,
		// the start is periodDays−1 days earlier, and the dialog opens on the current endDate.
		DatePickerAlertDialog datePickerAlertDialog = new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
            @Override
            public void onCancel() {
            }
            
            @Override
            public void onClick(DialogInterface dialog, int which, int year, int month, int day) {
            	
            	Date tempDate;
            	
            	tempDate = new Date();
            	tempDate.setDate(1);
            	tempDate.setYear(year - 1900);
            	tempDate.setMonth(month - 1);
            	tempDate.setDate(day);
            	
            	endDate = tempDate;
            	
            	Calendar calendar = Calendar.getInstance();
            	calendar.set(year, month - 1, day);
        		calendar.add(Calendar.DATE, (periodDays - 1) * -1); //開始日

        		startDate = calendar.getTime();

        		reloadData();
            }
        }, endDate.getYear() + 1900, endDate.getMonth(),endDate.getDate(), "");
		
		datePickerAlertDialog.show();
	}
}
