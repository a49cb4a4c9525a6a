/*
 * Draws a horizontally scrollable graph of body temperature over a window of dayCount days,
 * optionally overlaid with glucose readings, glucose target lines and tappable event icons, and
 * lets the user move the window by day, by month or to a picked date. CreateInit sets up the
 * views, the paints, the two display modes read from SharedPreferences and the first window; the
 * first window focus then calls reloadData. Every full redraw goes through loadData, which starts
 * a DrawGraphTask: it recreates the bitmaps on the UI thread, runs drawGraph in the background to
 * compute the axis scales, query the records and fill eventMarkers, then scrolls and, if another
 * request came in meanwhile, starts one more draw. Touches are converted to bitmap coordinates and
 * tested against eventMarkers to highlight an icon and open its detail dialog. startDate, endDate,
 * daySpan and the plot-box fields are state shared by drawGraph, dateToX and the touch code, so
 * they must stay consistent with the last draw.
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.EventRecord;
import app.db.TempRecord;
import app.db.IxdadexTable;
import app.db.SmbgRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DayDetailDialog;
import app.ixdadex.DataSyncTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyTouchScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import FeatureGateOne.ConnectivityChecker;
import app.integrity.PackageChecker;

/**
 * 体温グラフ画面を表示する
 */
public class TempGraph extends BaseActivity implements GestureDetector.OnGestureListener {

	/**
	 * グラフ上の任意の位置をクリックしたか判定する際の座標値を格納する構造体
	 */
	protected class GraphHitArea
	{
		/**
		 * These are in graph bitmap coordinates, and the touch test converts the touch position
		 * into them before comparing.
		 */
		public float left;						// 左上のX座標
		public float top;						// 左上のY座標
		public float right;						// 右下のX座標
		public float bottom;					// 右下のY座標
		/**
		 * Both icons are mutable ARGB_8888 copies, because drawGraph recycles the decoded icon
		 * bitmaps on its next loop pass; highlightEvent and redrawEvents draw these copies back
		 * onto graphBitmap.
		 */
		public Bitmap icon;						// 該当アイコン（未選択時）
		public Bitmap selectedIcon;				// 該当アイコン（選択時）
		public int width;						// 幅
		public int height;						// 高

		/**
		 * Both stay -1 until drawGraph copies in the event record's kind (only kinds 8 and 9 get
		 * an icon) and its date value; showEventInfo passes them to DayDetailDialog.
		 */
		public int eventKbn = -1;			// イベント区分
		public int dateCode = -1;		// 日付の値

	}

	/**
	 * Config for the mutable icon copies kept in GraphHitArea; the graph and axis bitmaps
	 * themselves are created as RGB_565.
	 */
	protected final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	// Bitmap用オブジェクト
	private Bitmap graphBitmap;				// グラフ描写用
	private Bitmap axisBitmap;				// 左の目盛り線描写用
	/**
	 * Both canvases are rebuilt by createBitmaps on every load and then drawn into by drawGraph on
	 * the background thread; highlightEvent and redrawEvents make their own Canvas on graphBitmap
	 * instead.
	 */
	private Canvas graphCanvas;				// グラフ用canvas
	private Canvas axisCanvas;				// 目盛り用canvas
	private Bitmap iconBitmap;				// イベント用アイコン

	// 画面サイズ関連
	private Display display;
	/**
	 * Filled once in CreateInit; loadData reads widthPixels from it, and its density drives stroke
	 * widths, text sizes and the event icon size.
	 */
	private DisplayMetrics metrics;
	/**
	 * Used for the date label rows, the axis padding and the marker radii, so these follow the
	 * user's font scale as well as the screen density.
	 */
	private float scaledDensity;
	/**
	 * Set by loadData to five screen widths, so the graph bitmap is wider than the screen and is
	 * viewed through scrollView; a 1080-pixel-wide screen gives 5400.
	 */
	private int graphWidth;					// グラフ領域の横幅
	/**
	 * Taken from scrollView.getHeight() in loadData, so it is only meaningful once the layout has
	 * been measured.
	 */
	private int graphHeight;				// グラフ領域の縦幅

	// 描写領域のパラメータ
	private float graphLeft;				// 左端のX座標
	private float graphRight;				// 右端のX座標
	private float graphTop;                 // 上端のY座標
	private float graphBottom;              // 下端のY座標
	private float graphSpanX;               // 描写領域の横幅
	/**
	 * Holds the plot height in pixels (graphBottom - graphTop), not a per-unit value; tempToY and
	 * glucoseToY spread the whole axis range across it.
	 */
	private float yPerUnit;			        // 描写領域の縦幅
	/**
	 * Pixel width of one day column, graphSpanX / daySpan; it also sets the event icon size and
	 * the vertical spacing of stacked icons.
	 */
	private float xPerDay;					// 1日毎のX座標の増加分

	// グラフ表示期間
	private int dayCount;			// 表示する日数
	/**
	 * Number of day columns. Every X position divides graphSpanX by it, so it must be positive for
	 * the positions to be finite.
	 */
	private int daySpan;                    // 開始日から終了日までの日数
	/**
	 * startDate and endDate bound every record query and the date labels; the navigation handlers
	 * always replace them with new Date objects and never edit them in place.
	 */
	public Date startDate;			// 表示開始期日
	public Date endDate;			// 表示終了期日

	// 色
	private Paint gridPaint;
	private Paint gridLinePaint;
	private Paint textPaint;
	private Paint labelPaint;
	private Paint valuePaint;
	private Paint unitPaint;
	private Paint subLabelPaint;
	private Paint curvePaint;
	private Paint dataPaint;					// SMBGデータ描写用（食前）
	private Paint dataPaintAlt;					// SMBGデータ描写用（食後）
	private Paint markerPaint;					// SMBGデータ描画用マーカー（区分7）
	private Paint markerPaintAlt;				// SMBGデータ描画用マーカー（区分8）
	private Paint upperLimitPaint;
	private Paint lowerLimitPaint;
	private Paint valueTextPaint;

	// 血糖表示モード
	private int glucoseMode;

	// イベント(メモ)表示設定
	private int eventMode;

	// イベントをタップした場合の詳細表示で使用
	protected List<GraphHitArea> eventMarkers;
	/**
	 * Positions into eventMarkers for the icons on screen; drawGraph fills it with 0..n-1, so a
	 * position and its marker index are equal.
	 */
	protected ArrayList<Integer> visibleMarkers;

	// ジェスチャー検出用
	protected GestureDetector gestureDetector;

	// 日付移動ボタン
	private Button btnPrevMonth;
	private Button btnPrevDay;
	private Button btnDate;
	private Button btnNextDay;
	private Button btnNextMonth;

	/**
	 * Mode values stored under PrefTempGraphGluMode and PrefTempGraphEventMode: valueZero is off
	 * and valueOne is on. valueZero also indexes the result array in computeGlucoseScale.
	 */
	private final int valueZero = 0;
	private final int valueOne = 1;
	private final int valueTwo = 2;

	/**
	 * Clamp range for the computed axis when getTempUnitKbn() is 0. tempRangeUpperAltDefault on
	 * the next line is the lower bound, so computeTempScale keeps that axis within 20 to 45.
	 */
	private final float tempRangeUpperDefault = 45;						// 体温の有効範囲の上限（摂氏）
	private final float tempRangeUpperAltDefault = 20;					// 体温の有効範囲の下限（摂氏）
	/**
	 * Fallback axis used when the window has no temperature readings and the unit is 0: 35 to 38
	 * in steps of 0.5, which is six steps.
	 */
	private final float tempAxisMaxDefault = 38;						// 体温軸の上限
	private final float tempAxisMinDefault = 35;						// 体温軸の下限
	private final float tempStepDefault = 0.5f;							// 体温軸の目盛り間隔
	/**
	 * These five values are the temperature clamp range (68 to 113) and fallback axis (95 to 101
	 * in steps of 1, again six steps) used when getTempUnitKbn() is not 0, the case where the unit
	 * label is the Fahrenheit string; no glucose code reads them.
	 */
	private final float gluRangeUpperDefault = 113;						// 体温の有効範囲の上限（華氏）
	private final float gluRangeLowerDefault = 68;                      // 体温の有効範囲の下限（華氏）
	private final float gluAxisMaxDefault = 101;                        // 体温軸の上限（華氏）
	private final float gluAxisMinDefault = 95;                         // 体温軸の下限（華氏）
	private final float gluStepDefault = 1;                             // 体温軸の目盛り間隔（華氏）

	/**
	 * Current temperature axis; computeTempScale overwrites these on every draw, and tempToY and
	 * the tick labels read them.
	 */
	private float axisMax = tempAxisMaxDefault;							// 体温軸の上限
	private float axisMin = tempAxisMinDefault;                         // 体温軸の下限
	private float axisStep = tempStepDefault;							// 体温軸の目盛り間隔
	/**
	 * (38 - 35) / 0.5 = 6. The data path of computeTempScale keeps this value and its no-data path
	 * recomputes it from defaults that also give 6, so the axis always has six steps and seven
	 * grid lines.
	 */
	private int stepCount = (int)((tempAxisMaxDefault - tempAxisMinDefault)/tempStepDefault);				// 体温軸の目盛りの個数

	private final int glucoseMaxDefault = 300;							// 血糖軸の上限
	private final int glucoseMinDefault = 0;							// 血糖軸の下限
	private final int glucoseAxisDefault = 50;							// 血糖軸の目盛り間隔
	private final int glucoseStepCountDefault = 6;						// 血糖軸の目盛りの個数
	private final int glucoseSpanDefault = 30;
	private final int glucoseOffsetDefault = 0;
	private final int glucoseGridDefault = 5;
	private final int glucoseGridCountDefault = 6;                      // 血糖軸の目盛り数

	/**
	 * Glucose axis, set by computeGlucoseScale when glucose mode is on; glucoseMin stays 0 in
	 * every branch that sets it.
	 */
	private int glucoseMax = glucoseMaxDefault;                         // 血糖軸の上限
	private int glucoseMin = glucoseMinDefault;							// 血糖軸の下限
	private int glucoseStep = glucoseAxisDefault;						// 血糖軸の目盛り間隔
	/**
	 * Glucose labels are drawn on the temperature grid lines, so they line up only while this
	 * equals stepCount; both are 6.
	 */
	private int glucoseStepCount = glucoseStepCountDefault;				// 血糖軸の目盛りの個数

	// 描画状態
	private boolean isLoaded;				// 描画状態のフラグ
	/**
	 * Set in CreateInit so that the first onWindowFocusChanged starts the first draw, then cleared
	 * so later focus changes do not redraw.
	 */
	private boolean needsReload;			// onWindowFocusChanged用のフラグ

	// 描写したグラフイメージ
	private ImageView graphView;
	private ImageView axisView;

	// 描画実行用クラス
	private DrawGraphTask loadTask;
	/**
	 * Started by startIxdadexSync in CreateInit; nothing in the drawing path waits for it.
	 */
	private DataSyncTask ixdadexSync;
	/**
	 * Scroll request for the current draw: 0 leaves the scroll position alone, 1 scrolls to the
	 * left end and 2 to the right end, applied in onPostExecute.
	 */
	private int loadMode;
	/**
	 * Set when loadData is called while a draw is running; onPostExecute then starts one more draw
	 * with the latest loadMode, so several requests made during a draw collapse into one.
	 */
	private boolean reloadPending;			// 描画中に要求された再描画

	// 自動スクロール用
	private MyTouchScrollView scrollView;
	private LinearLayout graphLayout;
	private Matrix startMatrix = new Matrix();
	private Matrix endMatrix = new Matrix();

	// その他設定画面等
	private static SharedPreferences prefs;
    private TextView titleText;
    private TextView backButton;
    /**
     * Created in onPreExecute of each DrawGraphTask and dismissed in onPostExecute or, if the
     * activity is destroyed mid-draw, in onDestroy.
     */
    private ProgressDialog progressDialog;
    private Button glucoseButton;
    private Button eventButton;

    // 日付選択時の処理
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        // Sets the window to end on the chosen day and start dayCount - 1 days earlier, then
        // redraws with a scroll to the right end; DatePickerDialog reports the month counted from
        // 0, so it is used unchanged.
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
        {
            // 終了日の設定
            endDate = new Date();
            // Setting the day to 1 before year and month keeps Date from rolling over: today being
            // the 31st with a picked month of 30 days would otherwise move into the following
            // month before setDate runs.
            endDate.setDate(1);
            endDate.setYear(year - 1900);
            endDate.setMonth(month);
            endDate.setDate(dayOfMonth);

            // 開始日の計算
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth);
            // With dayCount 90 this subtracts 89 days so both ends are included; picking March 31
            // gives a start of January 1 in a non-leap year.
            calendar.add(Calendar.DAY_OF_MONTH, (dayCount - 1) * -1);
            startDate = calendar.getTime();

            reloadData();
        }
    };

    // 体温からY値を算出する
    private float tempToY(float value)
    {
        float num = 0;
        try
        {
            // Values at or beyond either axis end are pinned to the frame edge, so outliers are
            // drawn on the border instead of outside the plot; an exception leaves the result at
            // 0, the top of the bitmap.
            if (value <= axisMin)
            {
                num = graphBottom;
            }
            else if (value >= axisMax)
            {
                num = graphTop;
            }
            else
            {
                // Linear map from the axis range to the plot height: with axisMin 35, axisMax 38,
                // graphBottom 910 and a plot height of 870, a reading of 36.5 maps to 910 - 1.5 *
                // 870 / 3 = 475.
                num = graphBottom - (value - axisMin) * yPerUnit / (axisMax - axisMin);
            }
        }
        catch (Exception e)
        {
        }

        return num;
    }

    // 血糖値からY値を算出する
    private float glucoseToY(float value)
    {
        float num = 0;
        try
        {
            // Same clamping as tempToY against the glucose axis; the target lines depend on it, so
            // a target outside the axis is drawn on the frame.
            if (value <= glucoseMin)
            {
                num = graphBottom;
            }
            else if (value >= glucoseMax)
            {
                num = graphTop;
            }
            else
            {
                // With glucoseMin 0, glucoseMax 300 and the same 870-pixel plot, a reading of 150
                // maps to 910 - 150 * 870 / 300 = 475, the same height as 36.5 on a 35 to 38
                // temperature axis.
                num = graphBottom - (value - glucoseMin) * yPerUnit / (glucoseMax - glucoseMin);
            }
        }
        catch (Exception e)
        {
        }

        return num;
    }

    /**
     * Runs on the UI thread from onPreExecute, before drawGraph starts, and replaces both bitmaps
     * with new ones sized from graphWidth, graphHeight and the axis view's current width, filled
     * with the background colour and attached to their ImageViews. It returns false if creation
     * throws, as Bitmap.createBitmap does for a width or height of 0.
     */
    private boolean createBitmaps()
    {
        try
        {
            // グラフ本体用
            if (graphBitmap != null)
            {
                // The previous bitmap's pixels are freed before the new allocation, and the view
                // is given the new bitmap right after, so it does not keep showing the recycled
                // one.
                graphBitmap.recycle();
                graphBitmap = null;
            }
            graphBitmap = Bitmap.createBitmap(graphWidth, graphHeight, Bitmap.Config.RGB_565);
            graphCanvas = new Canvas(graphBitmap);
            graphCanvas.drawColor(this.getResources().getColor(ColorIds.graphBackground));
            graphView.setImageBitmap(graphBitmap);

            // 軸用
            if (axisBitmap != null)
            {
                axisBitmap.recycle();
                axisBitmap = null;
            }
            // The axis bitmap takes axisView's laid-out width, which CreateInit set through its
            // layout params, and shares the graph's height so tick labels line up with grid lines.
            axisBitmap = Bitmap.createBitmap(axisView.getWidth(), graphHeight, Bitmap.Config.RGB_565);
            axisCanvas = new Canvas(axisBitmap);
            axisCanvas.drawColor(this.getResources().getColor(ColorIds.graphBackground));
            axisView.setImageBitmap(axisBitmap);

            return true;
        }
        catch (Exception e)
        {
        	e.getMessage();
        	return false;
        }
    }

	/**
	 * Called once from onCreate after the layout is set: starts the device sync, reads display
	 * metrics, looks up views, builds every Paint, loads both display modes, sets the first window
	 * ending today and sizes the axis column. Nothing is drawn here; the first draw waits for
	 * onWindowFocusChanged.
	 */
	private void CreateInit()
	{
		startIxdadexSync();

		// 画面情報
		display = this.getWindowManager().getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		scaledDensity = metrics.scaledDensity;

		// タイトル
		titleText = (TextView)findViewById(ViewIds.txtTitle);
		titleText.setText(this.getResources().getString(StringIds.tempGraphTitle));
		// フォントサイズ設定
		titleText.setTextSize(AppState.fitTextSize(getText(StringIds.tempGraphTitle).toString(),getDisplayWidth(),getMetrics()));

		// ■ 戻るボタン
		backButton   = (TextView)findViewById(ViewIds.btnBack);
        glucoseButton   = (Button)findViewById(ViewIds.btnGluMode);
        eventButton   = (Button)findViewById(ViewIds.btnEventMode);
		btnPrevDay   = (Button)findViewById(ViewIds.btnPrevDay);
		btnDate   = (Button)findViewById(ViewIds.btnDate);
		btnNextDay   = (Button)findViewById(ViewIds.btnNextDay);
		btnPrevMonth = (Button)findViewById(ViewIds.btnPrevMonth);
        btnNextMonth   = (Button)findViewById(ViewIds.btnNextMonth);

        graphView  = (ImageView)findViewById(ViewIds.imgGraph);
        axisView   = (ImageView)findViewById(ViewIds.imgAxis);
        scrollView = (MyTouchScrollView)findViewById(ViewIds.scrollGraph);
        graphLayout = (LinearLayout)findViewById(ViewIds.layoutGraph);

		// 色（罫線類）
        gridPaint = new Paint();
        gridPaint.setColor(getResources().getColor(ColorIds.graphFrame));
        gridPaint.setStyle(Paint.Style.STROKE);
        // Math.ceil keeps the frame at least one whole pixel wide on low-density screens, so a
        // density of 0.75 gives 1; the grid lines below use half the density, also rounded up.
        gridPaint.setStrokeWidth((float)Math.ceil(metrics.density * 1));

        gridLinePaint = new Paint();
        gridLinePaint.setColor(getResources().getColor(ColorIds.graphGrid));
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeWidth((float)Math.ceil(metrics.density * 0.5f));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(metrics.density * 13);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(getResources().getColor(ColorIds.glucose));
        labelPaint.setTextSize(metrics.density * 13);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextSize(metrics.density * 10);

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(Color.BLACK);
        unitPaint.setTextSize(metrics.density * 10);

        subLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subLabelPaint.setColor(getResources().getColor(ColorIds.glucose));
        subLabelPaint.setTextSize(metrics.density * 8);

        // 色（折れ線グラフの実線）
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setColor(getResources().getColor(ColorIds.tempLine));
        curvePaint.setAntiAlias(true);
        curvePaint.setStrokeWidth(metrics.density * 2);

        dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dataPaint.setColor(getResources().getColor(ColorIds.glucose));		// 食前
        dataPaint.setAntiAlias(true);
        dataPaint.setStrokeWidth(metrics.density * 1.5f);

        dataPaintAlt = new Paint(Paint.ANTI_ALIAS_FLAG);
        dataPaintAlt.setColor(getResources().getColor(ColorIds.glucoseAlt));	// 食後
        dataPaintAlt.setAntiAlias(true);
        dataPaintAlt.setStrokeWidth(metrics.density * 1.5f);

        // 区分別マーカー
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(getResources().getColor(ColorIds.marker));
        markerPaint.setAntiAlias(true);
        markerPaint.setStrokeWidth(getMetrics().density*1.5f);

        markerPaintAlt = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaintAlt.setColor(getResources().getColor(ColorIds.markerAlt));
        markerPaintAlt.setAntiAlias(true);
        markerPaintAlt.setStrokeWidth(getMetrics().density*1.5f);

        valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueTextPaint.setColor(Color.BLACK);
        valueTextPaint.setTextSize(metrics.density * 12);

        // 目標範囲線用
        upperLimitPaint = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        upperLimitPaint.setColor(getResources().getColor(ColorIds.limitUpper));
        upperLimitPaint.setStyle(Paint.Style.STROKE);
        upperLimitPaint.setStrokeWidth(getMetrics().density * 2);

        lowerLimitPaint = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        lowerLimitPaint.setColor(getResources().getColor(ColorIds.limitLower));
        lowerLimitPaint.setStyle(Paint.Style.STROKE);
        lowerLimitPaint.setStrokeWidth(getMetrics().density * 2);

        // Kept in a static field that both mode buttons also reassign; drawGraph reads the glucose
        // target settings from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // 血糖ボタンを隠す場合
        if ((AppState.isGluModeAvailable() == false) &&
        	(ConnectivityChecker.isOnline()==false) &&
        	(PackageChecker.isTrustedBuild()==false))
        {
            // The glucose button is hidden only when all three checks return false; glucose mode
            // is then forced off and that value written back with commit, so the stored preference
            // reads off as well.
            glucoseButton.setVisibility(View.GONE);
            glucoseMode = valueZero;					// 体温しか表示しない
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("PrefTempGraphGluMode", glucoseMode);
            editor.commit();
        }
        // 血糖表示ボタンを表示する場合
        else
        {
            glucoseButton.setVisibility(View.VISIBLE);
            // When the button is shown, the saved glucose mode is used, defaulting to off.
            glucoseMode = prefs.getInt("PrefTempGraphGluMode", valueZero);
        }

        // Event icons default to off; the button backgrounds below mirror both saved modes.
        eventMode = prefs.getInt("PrefTempGraphEventMode", valueZero);
        if (glucoseMode == valueOne) {
            glucoseButton.setBackgroundResource(DrawableIds.gluModeOn);
        } else {
            glucoseButton.setBackgroundResource(DrawableIds.gluModeOff);
        }
        if (eventMode == valueOne)
        {
            eventButton.setBackgroundResource(DrawableIds.eventModeOn);
        }
        else
        {
            eventButton.setBackgroundResource(DrawableIds.eventModeOff);
        }

        // グラフ検索条件
        dayCount = 90;
        // The start is derived from today's calendar minus dayCount - 1 days, while endDate keeps
        // any value already set and otherwise becomes now.
        Calendar calendar = Calendar.getInstance();

        // 終了日
        if (endDate==null)
            endDate = new Date();
        // 開始日
        calendar.add(Calendar.DAY_OF_MONTH, (dayCount - 1) * -1);
        startDate = calendar.getTime();

        // +1 counts both ends, so 90 columns come from a 90-day window when daysBetweenDates
        // yields 89.
        daySpan = AppState.daysBetweenDates(endDate, startDate)+1;

		// 描画状態
		isLoaded = false;
		needsReload = true;

        iconBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon);	// アイコンイメージ

		// 左の目盛り部分の幅を適切な値に
		float axisWidth;
		// The temperature column must fit the wider of a five-character sample value and the
		// bracketed Celsius unit; measuring fixed samples keeps the width independent of the data.
		if ((int)textPaint.measureText("99.99") > (int)unitPaint.measureText("("+getResources().getString(StringIds.unitCelsius)+")"))
			axisWidth = textPaint.measureText("99.99");
		else
			axisWidth = unitPaint.measureText("("+getResources().getString(StringIds.unitCelsius)+")");
		// 血糖用目盛りの幅
		float glucoseWidth = 0;
		// In glucose mode the column must also fit a three-digit glucose label and the glucose
		// unit name, and the widest candidate wins.
		if (glucoseMode==valueOne)
		{
			if((int)labelPaint.measureText("999")>(int)subLabelPaint.measureText(AppState.getGlucoseUnitName(true)))
				glucoseWidth = labelPaint.measureText("999");
			else
				glucoseWidth = subLabelPaint.measureText(AppState.getGlucoseUnitName(true));
		}
		if (axisWidth < glucoseWidth)
			axisWidth = glucoseWidth;
        // The width is fixed here from the glucose mode at creation, plus 10 scaled pixels of
        // padding; toggling glucose mode later redraws with this same width.
        axisView.setLayoutParams(new LinearLayout.LayoutParams((int)(axisWidth+10*scaledDensity), LinearLayout.LayoutParams.MATCH_PARENT));

		// タッチ領域リスト作成
		visibleMarkers = new ArrayList<Integer>();
		// Both lists are cleared again at the start of each drawGraph, so touch handling only sees
		// markers from the latest draw.
		visibleMarkers.clear();
		eventMarkers = new ArrayList<GraphHitArea>();
		eventMarkers.clear();
	}

    // グラフ描写処理（失敗時はnullを返す）
	private Bitmap drawGraph()
	{
		// Runs from doInBackground and paints the whole graph into graphCanvas and axisCanvas,
		// which createBitmaps has just made. Order matters because later layers cover earlier
		// ones: plot box and day grid, then the axis scales with the horizontal grid and tick
		// labels, target lines, legend, event icons, glucose points and last the temperature
		// points. Returns graphBitmap on success.
		visibleMarkers.clear();
		eventMarkers.clear();
        ArrayList<Double> listX = new ArrayList<Double> ();
        ArrayList<Double> listY = new ArrayList<Double> ();

		try
		{
            Calendar calendar = Calendar.getInstance();
            // グラフの上下左右
            graphLeft   = graphWidth * 0.004f;
            graphRight  = graphWidth  * 0.996f;
            graphTop    = graphHeight * 0.040f;
            graphBottom = graphHeight * 0.910f;

            // The plot box is a fixed share of the bitmap: 0.4% margins left and right, 4% above
            // for the legend and 9% below for the date rows. A 5400 by 1000 bitmap gives left
            // 21.6, right 5378.4, top 40 and bottom 910, so graphSpanX is 5356.8 and the plot
            // height 870.
            graphSpanX = graphRight - graphLeft;
            yPerUnit = graphBottom - graphTop;

            // 全領域を背景色で塗りつぶす
            graphCanvas.drawColor(this.getResources().getColor(ColorIds.graphBackground));

            // 外枠を描く
            graphCanvas.drawRect(graphLeft, graphTop, graphRight, graphBottom, gridPaint);

            // 縦の目盛りを描く
            xPerDay = graphSpanX / daySpan;
            // daySpan + 1 column boundaries are computed, but the first and last are skipped
            // because the frame rectangle already draws them; with 90 days this draws 89 inner
            // lines.
            for (int i = 0; i <= daySpan; i++)
            {
                float no = graphLeft + (graphSpanX / daySpan) * i;		// i番目のX座標
                if (i != 0 && i != daySpan)
                {
                    // Inner lines start and end one frame stroke inside the top and bottom edges
                    // so they do not paint over the frame.
                    graphCanvas.drawLine(no, graphTop + gridPaint.getStrokeWidth(), no, graphBottom - gridPaint.getStrokeWidth(), gridLinePaint);
                }
            }

            // 日付を描く（1日おきに2段に分ける）
            for (int i = 0; i < daySpan; i++)
            {
                // The calendar is reset to startDate on each pass and moved forward i days, so
                // month ends and year changes are handled by Calendar instead of by adding to the
                // day number.
                calendar.setTime(startDate);
                calendar.add(Calendar.DATE, i);
                Date date = calendar.getTime();
                String label = AppState.formatMonthDay(date.getMonth() + 1, date.getDate());
                // Centres the label in column i as column start plus half a column minus half the
                // text width; with 59.52-pixel columns from 21.6, column 3 is centred at 21.6 +
                // 178.56 + 29.76 = 229.92.
                float x = graphLeft + graphSpanX / daySpan * i + graphSpanX / (daySpan * 2) - valuePaint.measureText(label) / 2;
                float y;
                // Even columns sit 26 scaled pixels below the plot and odd columns 13, so
                // neighbouring labels alternate rows and do not collide when a column is narrower
                // than its label.
                if (i % 2 == 0)
                    y = graphBottom + (int)(scaledDensity * 26);
                else
                    y = graphBottom + (int)(scaledDensity * 13);
                graphCanvas.drawText(label, x, y, valuePaint);
            }

            // The axis bitmap is cleared here, before the scales are computed, because all its
            // labels are redrawn on every pass.
            axisCanvas.drawColor(this.getResources().getColor(ColorIds.graphBackground));

            // 軸の範囲を決める
            computeTempScale();
            // Both scales must be set before any tick is drawn; computeGlucoseScale runs only in
            // glucose mode, so otherwise the glucose fields keep their last values.
            if (glucoseMode == valueOne)
                computeGlucoseScale();

            // 目盛りの数値を表示する範囲
            float labelMin = 20;
            float labelMax = 45;
            // Tick numbers are printed only inside the valid temperature range, 20 to 45 for unit
            // 0 and 68 to 113 otherwise.
            if (AppState.getTempUnitKbn() == 1)
            {
                labelMin = 68;
                labelMax = 113;
            }

            // 横罫線点線
            float[] fLine = {2,2};
            // A 2-on, 2-off dash for the horizontal grid, running from one frame stroke inside the
            // left edge to one inside the right.
            DashedLine dLine = new DashedLine(fLine);
            // i runs from the top line (i = 0, the axis maximum) to the bottom (i = stepCount, the
            // minimum), each line yPerUnit / stepCount below the previous: 145 pixels for an
            // 870-pixel plot and six steps.
            for (int i = 0; i <= stepCount; i++)
            {
                Point ptLeft = new Point();
                ptLeft.set(
                		(int)(graphLeft+gridPaint.getStrokeWidth()),
                		(int)(graphTop + yPerUnit/stepCount*i));
                Point ptRight = new Point();
                ptRight.set(
               			(int)(graphRight-gridPaint.getStrokeWidth()),
               			(int)(graphTop + yPerUnit/stepCount*i));
                if (i != 0 && i != stepCount)
                {
                    // 上辺、底辺では描画しない
                	dLine.drawDashedLine(graphCanvas, gridLinePaint, ptLeft, ptRight);
                }

                String unit;
                // In temperature-only mode the value's baseline sits half a text height below its
                // line; in glucose mode the glucose value takes the line and the temperature value
                // is moved one label height below it.
                if (glucoseMode == valueZero)                                     // 体温のみ
                {
                    if ((stepCount - i) * axisStep + axisMin >= labelMin && (stepCount - i) * axisStep + axisMin <= labelMax)
                    {
                        // Tick value counted up from the bottom: with stepCount 6, axisStep 0.5
                        // and axisMin 35, i = 0 gives 38.0 and i = 6 gives 35.0.
                        double y = (stepCount - i) * axisStep + axisMin;
                        // BigDecimal rounds to one decimal half-up, dropping float noise before
                        // the value becomes text.
                        String val = new BigDecimal(y).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        // Labels are right-aligned in the axis bitmap with a 5-pixel gap from its
                        // right edge.
                        axisCanvas.drawText(val, axisView.getWidth() - textPaint.measureText(val)-5, ptLeft.y + textPaint.getTextSize()/2, textPaint);
                    }

                    // 単位
                    if (i == 0)
                    {
                        // The unit label appears once, under the top tick: the Celsius string when
                        // getTempUnitKbn() is 0 and the Fahrenheit string for any other value.
                        if (AppState.getTempUnitKbn() == 0)
                            unit = "(" + this.getResources().getString(StringIds.unitCelsius) + ")";
                        else
                            unit = "(" + this.getResources().getString(StringIds.unitFahrenheit) + ")";
                        axisCanvas.drawText(unit, axisView.getWidth() - unitPaint.measureText(unit)-5, ptLeft.y + textPaint.getTextSize() + textPaint.getTextSize()/2, unitPaint);
                    }
                }
                else                                                             // 血糖と体温
                {
                    // 血糖の目盛り
                    String glucoseLabel = AppState.formatGlucoseValue((glucoseStepCount - i) * glucoseStep + glucoseMin);
                    // The glucose value for line i is (glucoseStepCount - i) * glucoseStep +
                    // glucoseMin, so with step 50 the top line reads 300 and the bottom 0.
                    axisCanvas.drawText(glucoseLabel, axisView.getWidth() - labelPaint.measureText(glucoseLabel)-5, ptLeft.y, labelPaint);

                    // 体温の目盛り
                    if ((stepCount - i) * axisStep + axisMin >= labelMin && (stepCount - i) * axisStep + axisMin <= labelMax)
                    {
                        double y = (stepCount - i) * axisStep + axisMin;
                        String val = new BigDecimal(y).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        axisCanvas.drawText(val, axisView.getWidth() - textPaint.measureText(val)-5, ptLeft.y + labelPaint.getTextSize(), textPaint);
                    }

                    // 単位
                    if (i == 0)
                    {
                        // Under the top tick, the glucose unit goes two text heights down and the
                        // temperature unit three, stacked below the two values on that line.
                        String glucoseUnit = AppState.getGlucoseUnitName(true);
                        axisCanvas.drawText(glucoseUnit, axisView.getWidth() - subLabelPaint.measureText(glucoseUnit)-5, ptLeft.y + textPaint.getTextSize()*2, subLabelPaint);

                        if (AppState.getTempUnitKbn() == 0)
                            unit = "(" + this.getResources().getString(StringIds.unitCelsius) + ")";
                        else
                            unit = "(" + this.getResources().getString(StringIds.unitFahrenheit) + ")";
                        axisCanvas.drawText(unit, axisView.getWidth() - unitPaint.measureText(unit)-5, ptLeft.y + textPaint.getTextSize() * 3, unitPaint);
                    }
                }
            }

            // 血糖の目標範囲線
            if (glucoseMode == valueOne && prefs.getBoolean("PrefGluGraphLine", false))
            {
                // Target lines are drawn only in glucose mode with PrefGluGraphLine on; the dash
                // is 20% of a day column with a 10% gap, so the pattern scales with the column
                // width.
                float[] fLimit = new float[2];
                fLimit[0] = graphSpanX / daySpan * 0.2f;
                fLimit[1] = graphSpanX / daySpan * 0.1f;
                DashedLine limitLine = new DashedLine(fLimit);

                // The stored upper target, 180 if unset, is passed through
                // AppState.convertGlucoseUnit before glucoseToY maps it to a height.
                float upperY = glucoseToY(AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineUpper", 180)));
                Point upperLeft = new Point();
                upperLeft.set((int)graphLeft, (int)upperY);
                Point upperRight = new Point();
                upperRight.set((int)graphRight, (int)upperY);
                limitLine.drawDashedLine(graphCanvas, upperLimitPaint, upperLeft, upperRight);

                // The lower target defaults to 70 and goes through the same conversion and
                // clamping.
                float lowerY = glucoseToY(AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineLower", 70)));
                Point lowerLeft = new Point();
                lowerLeft.set((int)graphLeft, (int)lowerY);
                Point lowerRight = new Point();
                lowerRight.set((int)graphRight, (int)lowerY);
                limitLine.drawDashedLine(graphCanvas, lowerLimitPaint, lowerLeft, lowerRight);
            }

            // 凡例
            float legendTop = graphTop - valueTextPaint.getTextSize() * 0.9f;
            // Legends sit right-aligned in the band above the plot: each is a 15-dp colour bar, a
            // 3-dp gap and its text, with the temperature legend ending at graphRight.
            float density = metrics.density;
            float legendBox = 15 * density;
            float legendGap = density * 3;
            String tempLegend = getString(StringIds.legendTemp);
            float tempLegendWidth = valuePaint.measureText(tempLegend) + legendGap + legendBox;
            float legendBottom = density * 2 + legendTop;
            // The bar's left edge is graphRight minus text, gap and bar widths, so bar, gap and
            // text end exactly at graphRight; the bar is 2 dp tall.
            graphCanvas.drawRect(new RectF(graphRight - tempLegendWidth, legendTop, graphRight - tempLegendWidth + legendBox, legendBottom), curvePaint);
            graphCanvas.drawText(tempLegend, graphRight - valuePaint.measureText(tempLegend), graphTop - valuePaint.getTextSize() * 0.6f, valuePaint);
            if (glucoseMode == valueOne)
            {
                String glucoseLegend = getString(StringIds.legendGlucose);
                // The glucose legend goes to the left of the temperature one: its text ends three
                // gaps before the temperature bar, and its bar ends one gap before its own text.
                float glucoseLegendOffset = valuePaint.measureText(glucoseLegend) + tempLegendWidth + legendGap + legendBox;
                float glucoseLegendGap = legendGap * 3;
                float glucoseLegendWidth = glucoseLegendOffset + glucoseLegendGap;
                graphCanvas.drawRect(new RectF(graphRight - glucoseLegendWidth, legendTop, graphRight - glucoseLegendWidth + legendBox, legendBottom), dataPaint);
                graphCanvas.drawText(glucoseLegend, graphRight - (tempLegendWidth + glucoseLegendGap + valuePaint.measureText(glucoseLegend)), graphTop - valuePaint.getTextSize() * 0.6f, valuePaint);
            }

            // イベント(アイコン)
            if (eventMode == valueOne)
            {
                // サイズの決定
                int h = (int)(xPerDay - metrics.density * 2);
                // Icons are h pixels square, two dp narrower than a day column: with xPerDay 59.52
                // and density 3, h = (int)(59.52 - 6) = 53.
                EventRecord eventRecord = new EventRecord();
                ArrayList<EventRecord> eventRecords = new ArrayList<EventRecord>();
                eventRecords.clear();
                eventRecord.loadListByDateAndKind(
                        eventRecords,
                        startDate.getYear() + 1900,
                        startDate.getMonth() + 1,
                        startDate.getDate(),
                        endDate.getYear() + 1900,
                        endDate.getMonth() + 1,
                        endDate.getDate(),
                        true,
                        -1
                );

                // preDate holds the date value of the last handled record; the counters allow at
                // most one kind-8 and one kind-9 icon per date and reset when the date value
                // changes, which holds only when records of one date come one after another.
                int preDate = 0;
                int iconCount = 0;                          // 区分8のアイコン数（1日ごと）
                int iconCount2 = 0;                         // 区分9のアイコン数（1日ごと）
                Bitmap bitmapOff = null;
                Bitmap bitmapOn  = null;
                float eventY = -1;
                for (int k = 0; k < eventRecords.size(); k++)
                {
                    // 日付が変わったらカウンタを戻す
                    if (preDate != eventRecords.get(k).getDateValue())
                    {
                        iconCount = 0;
                        iconCount2 = 0;
                    }

                    // 前のループで読み込んだアイコン用bitmapを開放する
                    if (bitmapOff != null)
                    {
                        bitmapOff.recycle();
                        bitmapOff = null;
                    }
                    if (bitmapOn != null)
                    {
                        bitmapOn.recycle();
                        bitmapOn = null;
                    }

                    // イベントの種類によりアイコン画像を決定する
                    boolean drawFlag = false;
                    // Only kinds 8 and 9 produce icons; any other kind goes straight to the next
                    // record and also skips the preDate update at the end of the loop.
                    int eventKbn = eventRecords.get(k).getEventKbn();
                    if (eventKbn == 8)
                    {
                        if (iconCount == 0)
                        {
                            bitmapOff = BitmapFactory.decodeResource(this.getResources(), DrawableIds.event8);
                            bitmapOn = BitmapFactory.decodeResource(this.getResources(), DrawableIds.event8Selected);
                            // A kind-8 icon's top sits one day width above graphBottom, and since
                            // h is 2 dp less than that width, its bottom lands 2 dp above the
                            // frame.
                            eventY = graphBottom - xPerDay * 1F;
                            drawFlag = true;
                            iconCount = 1;
                        }
                    }
                    else if (eventKbn == 9)
                    {
                        if (iconCount2 == 0)
                        {
                            bitmapOff = BitmapFactory.decodeResource(this.getResources(), DrawableIds.event9);
                            bitmapOn = BitmapFactory.decodeResource(this.getResources(), DrawableIds.event9Selected);
                            // 区分8のアイコンがあればその上に置く
                            if (iconCount == 0)
                                eventY = graphBottom - xPerDay * 1F;
                            else
                                eventY = graphBottom - xPerDay * 2F;
                            // The stacking only sees kind-8 icons already handled for this date,
                            // so kind 9 is placed above kind 8 only when the kind-8 record comes
                            // first.
                            drawFlag = true;
                            iconCount2 = 1;
                        }
                    }
                    else
                    {
                        continue;
                    }

                    if (drawFlag == true)
                    {
                        // X座標の生成
                        float x = dateToX(startDate, eventRecords.get(k).getDate(), 12, 0) - h/2;
                        // Both icons are scaled to h by h without filtering; x comes from dateToX
                        // at 12:00 minus h / 2, which centres the icon on the middle of its day
                        // column.
                        bitmapOff = Bitmap.createScaledBitmap(bitmapOff, h, h, false);
                        bitmapOn = Bitmap.createScaledBitmap(bitmapOn, h, h, false);
                        graphCanvas.drawBitmap(bitmapOff, x, eventY, null);

                        // タッチ判定用
                        GraphHitArea m = new GraphHitArea();
                        m.left = x;
                        m.top = eventY;
                        m.right = x + h;
                        m.bottom = h + eventY;
                        // Copies are stored because bitmapOff and bitmapOn are recycled when the
                        // loop moves on; the hit rectangle uses the same bitmap coordinates the
                        // icon was drawn at.
                        m.icon = bitmapOff.copy(bitmapConfig, true);
                        m.selectedIcon = bitmapOn.copy(bitmapConfig, true);
                        m.width = h;
                        m.height = h;
                        m.eventKbn = eventRecords.get(k).getEventKbn();
                        m.dateCode = eventRecords.get(k).getDateValue();
                        eventMarkers.add(m);
                    }

                    // Only records that reach this line update preDate.
                    preDate = eventRecords.get(k).getDateValue();
                }

                // タッチ用リストの項目数から表示中マーカーのリストを設定する
                for (int i = 0; i < eventMarkers.size(); i++)
                    visibleMarkers.add(Integer.valueOf(i));
            }

            // 血糖値
            if (glucoseMode==valueOne)
            {
                // Glucose readings for the window are drawn in list order, each joined by a line
                // to the one before it.
                SmbgRecord smbgRecord = new SmbgRecord();
                ArrayList<SmbgRecord> glucoseRecords = new ArrayList<SmbgRecord>();
                glucoseRecords.clear();
                smbgRecord.loadRecordsInDateRange(
                        glucoseRecords,
                        startDate.getYear() + 1900,
                        startDate.getMonth() + 1,
                        startDate.getDate(),
                        endDate.getYear() + 1900,
                        endDate.getMonth() + 1,
                        endDate.getDate(),
                        true
                );

                // -1 means there is no previous point, so no line leads into the first reading;
                // preKbn and preVal keep the previous reading's kind and getShokugo value for
                // redrawing its marker.
                int preKbn = -1;
                int preVal = -1;
                float no = -1;
                float noY = -1;
                for (int i=0; i<glucoseRecords.size(); i++) {
                    // 測定日時のX座標を求める
                    float x = dateToX(
                            startDate,
                            glucoseRecords.get(i).getDate(),
                            glucoseRecords.get(i).getMeasHour(),
                            glucoseRecords.get(i).getMeasMinute()
                    );

                    // 血糖値からY座標を算出する
                    float y = glucoseToY(glucoseRecords.get(i).getGlucoseDisplay());
                    glucoseRecords.get(i).getGlucoseDisplay();

                    // 前の点との線と前の点のマーカーを描画する
                    if (no != -1 && noY != -1) {
                        // The line to the current point is drawn first and the previous point's
                        // marker is then redrawn over its start, so each marker stays on top of
                        // the segments that touch it.
                        graphCanvas.drawLine(no, noY, x, y, dataPaint);
                        // The previous marker follows the same rules as the current one: kind 7 a
                        // square in markerPaint, kind 8 a square in markerPaintAlt, otherwise a
                        // circle chosen by getShokugo value 0 or 1, and no marker for any other
                        // value.
                        if (preKbn == 7) {
                            graphCanvas.drawRect(no - 3f*scaledDensity, noY - 3f*scaledDensity, no + 3f*scaledDensity, noY + 3f*scaledDensity, markerPaint);
                        } else if (preKbn != 8) {
                            if (preVal == 0)
                                graphCanvas.drawCircle(no, noY, 3f * scaledDensity, dataPaint);		// 食前
                            else if (preVal == 1)
                                graphCanvas.drawCircle(no, noY, 3f * scaledDensity, dataPaintAlt);	// 食後
                        } else {
                            graphCanvas.drawRect(no - 3f*scaledDensity, noY - 3f*scaledDensity, no + 3f*scaledDensity, noY + 3f*scaledDensity, markerPaintAlt);
                        }
                    }

                    // 区分7・8は四角、それ以外は丸で描画する
                    if (glucoseRecords.get(i).getC48EventKbn() == 7) {
                        // Markers are 6 scaled pixels across: squares reach 3 on each side of the
                        // point and circles have radius 3.
                        graphCanvas.drawRect(x-3f*scaledDensity, y-3f*scaledDensity, x+3f*scaledDensity, y+3f*scaledDensity, markerPaint);
                    } else if (glucoseRecords.get(i).getC48EventKbn() == 8) {
                        graphCanvas.drawRect(x-3f*scaledDensity, y-3f*scaledDensity, x+3f*scaledDensity, y+3f*scaledDensity, markerPaintAlt);
                    } else if (glucoseRecords.get(i).getShokugo() == 0) {
                        graphCanvas.drawCircle(x, y, 3f * scaledDensity, dataPaint);		// 食前
                    } else if (glucoseRecords.get(i).getShokugo() == 1) {
                        graphCanvas.drawCircle(x, y, 3f * scaledDensity, dataPaintAlt);	    // 食後
                    }

                    // Kept for the next pass, which redraws this marker after drawing the line out
                    // of it.
                    preVal = glucoseRecords.get(i).getShokugo();
                    preKbn = glucoseRecords.get(i).getC48EventKbn();
                    no = x;
                    noY = y;
                }
            }

            // 体温
            TempRecord tempRecord = new TempRecord();
            // Temperature is drawn last so its line and points lie over the glucose layer and the
            // event icons.
            ArrayList<TempRecord> tempRecords = new ArrayList<TempRecord>();
            tempRecord.loadRangeFiltered(
                    tempRecords,
                    startDate.getYear() + 1900,
                    startDate.getMonth() + 1,
                    startDate.getDate(),
                    endDate.getYear() + 1900,
                    endDate.getMonth() + 1,
                    endDate.getDate(),
                    true
            );

            float no = -1;
            float noY = -1;
            for (int i = 0; i < tempRecords.size(); i++)
            {
                // Negative temperatures and text that is not a number are skipped, and the line
                // joins the next valid point.
                if (NumberUtils.parseDoubleOrDefault(tempRecords.get(i).getTempConverted(), -1.0) >= 0)
                {
                    // Each valid reading is placed by its date, hour and minute and mapped by
                    // tempToY against the axis from computeTempScale.
                    float x = dateToX(startDate, tempRecords.get(i).getDate(), tempRecords.get(i).getHour(), tempRecords.get(i).getMinute());
                    float y = tempToY(Float.parseFloat(tempRecords.get(i).getTempConverted()));
                    Float.parseFloat(tempRecords.get(i).getTempConverted());
                    // Points are circles of radius 4 scaled pixels in the line colour; the line is
                    // drawn after the point, back to the previous valid reading.
                    graphCanvas.drawCircle(x, y, scaledDensity * 4, curvePaint);
                    if (no != -1 && noY != -1)
                    {
                        graphCanvas.drawLine(no, noY, x, y, curvePaint);
                    }
                    listX.add(Double.valueOf(x));
                    listY.add(Double.valueOf(y));
                    no = x;
                    noY = y;
                }
            }

            // This is the bitmap graphView already shows, so onPostExecute only has to invalidate
            // the views.
            return graphBitmap;
        }
        catch (Exception e)
        {
            Log.e("TempGraph", "drawGraph", e);
        }

        // On any failure null is returned, and onPostExecute then clears the graph.
        return null;
	}

    /**
     * Maps a date and time of day to an X pixel: whole day columns from start, plus hour / 24 and
     * minute / 1440 of a column. With graphLeft 21.6 and 59.52-pixel columns, day 3 at 12:30 gives
     * 21.6 + 178.56 + 29.76 + 1.24 = 231.16. The local daySpan is the day offset, the column width
     * uses the field this.daySpan, and any exception returns 0.
     */
    private float dateToX(Date start, Date date, int hour, int minute)
    {
        float num = 0;
        try
        {
            // 開始日からの期間日数
            int daySpan = AppState.daysBetweenDates(date, start);
            num = graphLeft + (graphSpanX / this.daySpan ) * daySpan + (graphSpanX/(this.daySpan*24.0f))*hour + (graphSpanX/(this.daySpan*1440.0f))*minute;
        }
        catch (Exception e)
        {

        }

        return num;
    }

    // ========================
    // 　ボタン関連処理
    // ========================
    // 戻るボタン
    public void BtnBack_Click(View view)
    {
        try
        {
            // Only the back button closes the screen; any other view passed in is ignored.
            if (view == backButton) // 戻るボタン
            {
                finish();
            }
        }
        catch (Exception e)
        {
        }
    }

    // 日付ボタン
    public void BtnDay_Click(View view)
    {
        try
        {
            // Each branch compares view with one button, builds a new start and end, and calls
            // loadData(0), which redraws without changing the scroll position.
            Calendar calendar = Calendar.getInstance();

            if (view == btnPrevMonth)		// 全体を前月へ
            {
                // Month steps move startDate by one calendar month and rebuild endDate as start
                // plus dayCount - 1 days, so the window keeps its length across months of
                // different lengths; a start of March 31 moves back to the last day of February.
                calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
                calendar.add(Calendar.MONTH, -1);
                // Each Date is rebuilt with day 1 set first, then year, month and day, so setMonth
                // cannot roll into the following month.
                startDate = new Date();
                startDate.setDate(1);
                startDate.setYear(calendar.get(Calendar.YEAR) - 1900);
                startDate.setMonth(calendar.get(Calendar.MONTH));
                startDate.setDate(calendar.get(Calendar.DATE));
                calendar.add(Calendar.DATE, (dayCount-1));
                endDate = new Date();
                endDate.setDate(1);
                endDate.setYear(calendar.get(Calendar.YEAR) - 1900);
                endDate.setMonth(calendar.get(Calendar.MONTH));
                endDate.setDate(calendar.get(Calendar.DATE));

                loadData(0);
            }

            if (view == btnPrevDay)		// 全体を前日へ
            {
                // Day steps shift start and end by one day each, which keeps the window length.
                calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
                calendar.add(Calendar.DATE, -1);
                startDate = new Date();
                startDate.setDate(1);
                startDate.setYear(calendar.get(Calendar.YEAR) - 1900);
                startDate.setMonth(calendar.get(Calendar.MONTH));
                startDate.setDate(calendar.get(Calendar.DATE));
                calendar.set(endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate());
                calendar.add(Calendar.DATE, -1);
                endDate = new Date();
                endDate.setDate(1);
                endDate.setYear(calendar.get(Calendar.YEAR) - 1900);
                endDate.setMonth(calendar.get(Calendar.MONTH));
                endDate.setDate(calendar.get(Calendar.DATE));

                loadData(0);
            }

            if (view == btnNextDay)		// 全体を次日へ
            {
                calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
                calendar.add(Calendar.DATE, 1);
                startDate = new Date();
                startDate.setDate(1);
                startDate.setYear(calendar.get(Calendar.YEAR) - 1900);
                startDate.setMonth(calendar.get(Calendar.MONTH));
                startDate.setDate(calendar.get(Calendar.DATE));
                calendar.set(endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate());
                calendar.add(Calendar.DATE, 1);
                endDate = new Date();
                endDate.setDate(1);
                endDate.setYear(calendar.get(Calendar.YEAR) - 1900);
                endDate.setMonth(calendar.get(Calendar.MONTH));
                endDate.setDate(calendar.get(Calendar.DATE));

                loadData(0);
            }

            if (view == btnNextMonth)		// 全体を次月へ
            {
                calendar.set(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
                calendar.add(Calendar.MONTH, 1);
                startDate = new Date();
                startDate.setDate(1);
                startDate.setYear(calendar.get(Calendar.YEAR) - 1900);
                startDate.setMonth(calendar.get(Calendar.MONTH));
                startDate.setDate(calendar.get(Calendar.DATE));
                calendar.add(Calendar.DATE, dayCount-1);
                endDate = new Date();
                endDate.setDate(1);
                endDate.setYear(calendar.get(Calendar.YEAR) - 1900);
                endDate.setMonth(calendar.get(Calendar.MONTH));
                endDate.setDate(calendar.get(Calendar.DATE));

                loadData(0);
            }
        }
        catch (Exception e)
        {
        }
    }

    // Event表示ボタン
    public void BtnEventMode_Click(View view)
    {
        try
        {
            // The mode is re-read from SharedPreferences before toggling, so the stored value
            // decides the new state; the result is saved with commit and the graph redrawn without
            // scrolling.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            eventMode = prefs.getInt("PrefTempGraphEventMode", valueZero);

            if (eventMode == valueZero)			// イベント表示をONにする
            {

                eventMode = valueOne;
                eventButton.setBackgroundResource(DrawableIds.eventModeOn);
            }
            else								// イベント表示をOFFにする
            {
                eventMode = valueZero;
                eventButton.setBackgroundResource(DrawableIds.eventModeOff);
            }

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PrefTempGraphEventMode", eventMode);
			editor.commit();

            loadData(0);
        }
        catch (Exception e)
        {
        }
    }

    // 血糖切り替えボタン
    public void BtnGluMode_Click(View view)
    {
        try
        {
            // Same toggle as the event button, for glucose mode; the axis column width set in
            // CreateInit is not recomputed.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            glucoseMode = prefs.getInt("PrefTempGraphGluMode", valueZero);

            if (glucoseMode == valueZero)			// 血糖表示をONにする
            {

                glucoseMode = valueOne;
                glucoseButton.setBackgroundResource(DrawableIds.gluModeOn);
            }
            else								// 血糖表示をOFFにする
            {
                glucoseMode = valueZero;
                glucoseButton.setBackgroundResource(DrawableIds.gluModeOff);
            }

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PrefTempGraphGluMode", glucoseMode);
			editor.commit();

            loadData(0);
        }
        catch (Exception e)
        {
        }
    }

    // ========================
    // 　汎用的な処理
    // ========================
    // 現在表示されているデータの再描画を行う
    private void reloadData() {
        // Redraws and then scrolls to the right end, where endDate is drawn.
        loadData(2);
    }

    // 描画タスクが実行中か
    private boolean isDrawing() {
        // A task counts as drawing while PENDING or RUNNING; AsyncTask marks it FINISHED only
        // after onPostExecute returns, which is why onPostExecute clears loadTask before
        // restarting.
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    // loadModeの値に応じて自動スクロールする
    private void loadData(int mode) {
        try
        {
            // loadMode is stored before the busy check, so a request made during a draw still sets
            // the scroll used by the follow-up draw.
            loadMode = mode;
            // 描画中の場合は終了後に再描画する
            if (isDrawing())
            {
                reloadPending = true;
                return;
            }
            // The bitmap is five screen widths wide and as tall as scrollView, which must already
            // be laid out; a height of 0 makes createBitmaps fail.
            graphWidth = metrics.widthPixels * 5;
            graphHeight = scrollView.getHeight();

            // 非同期実行
            loadTask = new DrawGraphTask(this);
            // An AsyncTask can run only once, so every load creates a new DrawGraphTask.
            loadTask.execute(new Bitmap[0]);
        }
        catch (Exception e)
        {
        }
    }

	/**
	 * Runs one graph draw, with onPreExecute and onPostExecute on the UI thread and drawGraph in
	 * the background. It reads and writes the activity's fields directly, so only one may run at a
	 * time, which loadData enforces through isDrawing.
	 */
	public class DrawGraphTask extends AsyncTask<Bitmap,Integer,Bitmap> {

        private Context context;
        public DrawGraphTask(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            // The spinner is cancelable, but cancelling it only closes the dialog; the draw
            // carries on.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(StringIds.loading));
            progressDialog.setCancelable(true);
            progressDialog.show();

            // Bitmaps are created here, on the UI thread, before doInBackground starts drawing
            // into them.
            createBitmaps();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // drawGraph runs off the UI thread and writes the plot-box fields and both marker
            // lists, which the UI thread reads once the task has finished.
            return drawGraph();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        	// A null result clears both views so a half-drawn graph is not shown; in either case
        	// both views are invalidated to show the new pixels.
        	if (result == null) {
        		// 描画に失敗した場合は途中のグラフを表示しない
        		graphView.setImageDrawable(null);
        		axisView.setImageDrawable(null);
        	}
        	graphView.invalidate();
        	axisView.invalidate();

			// The scroll is posted to scrollView's queue so it runs after the view has handled the
			// new content.
			if (loadMode == 1)
				scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_LEFT);
                    }
                });

			if (loadMode == 2)
				scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });

        	progressDialog.dismiss();

        	if (reloadPending)
        	{
        		reloadPending = false;
        		// loadTask is cleared first because this task still reports RUNNING inside
        		// onPostExecute; otherwise isDrawing would be true and loadData would only set
        		// reloadPending again.
        		loadTask = null;
        		loadData(loadMode);
        	}
        }
	}

	/**
	 * Asks IxdadexTable.loadCollaboByCategory(5) for an entry and, only when one is returned,
	 * starts a DataSyncTask with the same category value; failures are logged and do not stop
	 * screen setup.
	 */
	private void startIxdadexSync()
	  {
	    try
	    {
	      Log.i("TempGraph", "StartIXDADEXSync-----------------");
	      if (IxdadexTable.loadCollaboByCategory(5) != null)
	      {
	        this.ixdadexSync = new DataSyncTask(this, 5);
	        this.ixdadexSync.execute();
	      }
	      else
	        Log.i("TempGraph", "[ERR]連携するデバイスがない");
	    }
	    catch (Exception e) {
	      e.getMessage();
	      Log.e("TempGraph", "StartIXDADEXSync failed", e);
	    }
	  }

    /**
     * Rounds a one-decimal value up to the next multiple of 0.5 from the last character of its
     * string form: 37.3 becomes 37.5, 37.7 becomes 38.0, and 37.0 or 37.5 stay as they are. The
     * value must print with one digit after the point, which computeTempScale provides by rounding
     * to one decimal first.
     */
    private float roundUpHalf(float data) {
        String temp = String.valueOf(data);
        String val = temp.substring(temp.length()-1);
        int valInt = Integer.parseInt(val);

        // 0.5単位で切り上げ
        if (valInt >= 1 && valInt <= 4) {
            temp = temp.substring(0, temp.length()-1);
            temp = temp + "5";
        } else if (valInt >= 6 && valInt <= 9) {
            // For a last digit of 6 to 9 the text before the point is taken as the integer part,
            // incremented and given ".0", so 36.8 gives 37.0.
            int num = Integer.parseInt(temp.substring(0, temp.length()-2));
            num = num + 1;
            temp = String.valueOf(num);
            temp = temp + ".0";
        }

        // Parsing back and rounding to one decimal half-up through BigDecimal removes the float's
        // binary representation noise.
        Float f = Float.parseFloat(temp);
        BigDecimal bd = new BigDecimal(f);
        BigDecimal bd2 = bd.setScale(1, BigDecimal.ROUND_HALF_UP);

        return bd2.floatValue();
    }

    /**
     * Rounds a one-decimal value down to a multiple of 0.5 from its last digit: 0 to 4 become 0
     * and 5 to 9 become 5, so 35.3 gives 35.0 and 35.8 gives 35.5. It has the same one-digit
     * precondition as roundUpHalf.
     */
    private float roundDownHalf(float data) {
    	String temp = String.valueOf(data);
        String val = temp.substring(temp.length()-1);
        int valInt = Integer.parseInt(val);

        // 0.5単位で切り捨て
        if (valInt >= 0 && valInt <= 4) {
        	temp = temp.substring(0, temp.length()-1);
        	temp = temp + "0";
        } else {
        	temp = temp.substring(0, temp.length()-1);
            temp = temp + "5";
        }

        Float f = Float.parseFloat(temp);
        BigDecimal bd = new BigDecimal(f);
        BigDecimal bd2 = bd.setScale(1, BigDecimal.ROUND_HALF_UP);

        return bd2.floatValue();
    }

    /**
     * Sets the glucose axis from the window's readings: only f[0] from getMaxMinGlucoseBetween is
     * read, glucoseMin stays 0 and the axis keeps six steps. Maximum and step grow in whole
     * blocks, 300 and 50 for glucose unit 0 or 30 and 5 otherwise.
     */
    private void computeGlucoseScale() {

        float[] f = new float[2];

        SmbgRecord record = new SmbgRecord();
		record.getMaxMinGlucoseBetween(
				startDate,
				endDate,
				f);

        if (AppState.getGlucoseUnitKbn() == 0)
        {
            if (f[valueZero] <= 0)
            {
                glucoseMax = glucoseMaxDefault;
                glucoseMin = glucoseMinDefault;
                glucoseStep = glucoseAxisDefault;
            }
            else
            {
                // Rounds up to whole blocks: 420 gives ceil(1.4) = 2, so a maximum of 600 and a
                // step of 100, six steps of 100; a value of 0 or less falls back to 300 and 50.
                glucoseMax = (int)(Math.ceil(f[valueZero] / 300.0) * 300.0);
                glucoseMin = glucoseMinDefault;
                glucoseStep = (int)(Math.ceil(f[valueZero] / 300.0) * 50.0);
            }
        }
        else
        {
            if (f[valueZero] <= 0)
            {
                glucoseMax = 30;
                glucoseMin = glucoseMinDefault;
                glucoseStep = 5;
            }
            else
            {
                // Same rule in blocks of 30: 22.4 gives a maximum of 30 and a step of 5, 45 gives
                // 60 and 10, and no data falls back to 30 and 5.
                glucoseMax = (int)(Math.ceil(f[valueZero] / 30.0) * 30.0);
                glucoseMin = glucoseMinDefault;
                glucoseStep = (int)(Math.ceil(f[valueZero] / 30.0) * 5.0);
            }
        }

        // 目盛りの個数は固定
        glucoseStepCount = glucoseGridCountDefault;
    }

    /**
     * Chooses the temperature axis so the window's readings fit inside six evenly sized steps.
     * With readings, the range from queryCountAndTempRange is converted and rounded, a step is
     * picked from a fixed candidate list, the axis is centred on a rounded midpoint, widened once
     * if it does not cover the data, and finally shifted to stay within the valid range; without
     * readings the unit's default axis is used.
     */
    private void computeTempScale() {

        // 体温の最大値・最小値を取得
        float[] f = new float[2];

        TempRecord tempSet = new TempRecord();
		int iRet = tempSet.queryCountAndTempRange(
				startDate,
                endDate,
				f);

		// A non-zero return means the window has readings; f[0] is used as the upper value and
		// f[1] as the lower, each passed through convertTemp.
		if(iRet != 0)
        {
			// Rounding to two decimals half-up before the ceiling or floor absorbs float noise, so
			// a value stored as slightly above 37.2 stays 37.2 instead of rising to 37.3.
			axisMax = tempSet.convertTemp(f[0]);
			axisMin = tempSet.convertTemp(f[1]);
			// 上限は切り上げ、下限は切り捨てで小数点1位にする
			axisMax = new BigDecimal(axisMax).setScale(2, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_CEILING).floatValue();
			axisMin = new BigDecimal(axisMin).setScale(2, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();

			// 軸の間隔が3度を超える場合
			if (axisMax - axisMin > 3)
            {
				// Ranges wider than 3 degrees are snapped outward to multiples of 0.5, so 39.3 and
				// 35.8 become 39.5 and 35.5.
				axisMax = roundUpHalf(axisMax);
				axisMin = roundDownHalf(axisMin);
            }

			// 温度の範囲の中央値
        	BigDecimal bigDecimalCenter = new BigDecimal((axisMax + axisMin) /2);
			// The midpoint rounded to one decimal is the first guess for the axis centre; the
			// branches below re-round it to suit the chosen step.
			float center = bigDecimalCenter.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        	// Raw step for six equal divisions; the loop below replaces it with the smallest
        	// candidate at least as large.
        	axisStep = (axisMax - axisMin)/stepCount;

            // 目盛り間隔の候補
            float[] base = {0.5f, 1f, 2f, 5f, 10f, 15f, 20f, 25f, 50f};
            int i = 0;
            for (i = 0; i < 9; i++)
            {
            	if(axisStep <= base[i])
				{
					if (base[i] < 5)
					{
						// 0.5度単位の値
						if (base[i] <= 0.5f)
						{
							// With a 0.5 step the centre snaps down to a multiple of 0.5, so every
							// tick, centre plus or minus whole steps, lands on a half degree.
							center = roundDownHalf(center);
		                }
						// 1度以上単位の値
						else
						{
			                // Steps of 1 or 2 use a centre rounded to a whole number.
			                center = bigDecimalCenter.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			            }
					}
					// 10度以上単位の値
					else
					{
						// Steps of 5 and above use a centre rounded to a multiple of 10, so a
						// midpoint of 36.7 gives 40.
						bigDecimalCenter = new BigDecimal((axisMax + axisMin)/2 /10);
		                center = bigDecimalCenter.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * 10;
		            }

					// axisStep確定
					axisStep = base[i];
					break;
	            }
	        }
            // 該当する候補がない場合
            if (i == 9)
                i = 0;

            // The axis spans stepCount / 2 = 3 steps each side of the centre. Readings of 36.12 to
            // 37.26 round to 36.1 and 37.3, the raw step 1.2 / 6 = 0.2 selects 0.5, the centre
            // 36.7 snaps down to 36.5, and the axis becomes 35.0 to 38.0.
            axisMax = new BigDecimal(center + (axisStep * (stepCount / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            axisMin = new BigDecimal(center - (axisStep * (stepCount / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            // 範囲に収まらない場合は一段広い間隔にする
            if (axisMax < tempSet.convertTemp(f[0]) || axisMin > tempSet.convertTemp(f[1]))
            {
            	// If the readings still reach past the axis, the next larger candidate is used
            	// with a centre rounded to suit it.
            	if (base[i+1] < 5)
            		center = bigDecimalCenter.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				else
				{
					center = new BigDecimal((axisMax + axisMin)/2 /10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * 10;
				}
            	axisStep = base[i+1];
            	axisMax = new BigDecimal(center + (axisStep * (stepCount / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            	axisMin = new BigDecimal(center - (axisStep * (stepCount / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			}

            axisMax = new BigDecimal(center + (axisStep * (stepCount / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        	axisMin = new BigDecimal(center - (axisStep * (stepCount / 2))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            // 軸の範囲制限
            float range_max;
            float range_min;
            // Clamp limits follow the temperature unit: 20 to 45 for unit 0, 68 to 113 otherwise.
            if (AppState.getTempUnitKbn() == 0) {
            	range_max = tempRangeUpperDefault;
                range_min = tempRangeUpperAltDefault;
            } else {
                range_max = gluRangeUpperDefault;
                range_min = gluRangeLowerDefault;
            }

            // An axis past a limit is shifted, not shrunk: that end is pinned to the limit and the
            // other moved to keep six steps, so a top of 46.0 with step 0.5 becomes 42.0 to 45.0.
            if (axisMax > range_max) {
                axisMax = range_max;
            	axisMin = new BigDecimal(axisMax - (axisStep * stepCount)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	        }
	        if (axisMin < range_min) {
	        	axisMin = range_min;
	            axisMax = new BigDecimal(axisMin + (axisStep * stepCount)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	        }
        }
        else
        {
            // With no readings the unit's fixed axis is used and stepCount is recomputed from it,
            // which again gives 6.
            if (AppState.getTempUnitKbn() == 0) {
            	axisMax = tempAxisMaxDefault;
                axisMin = tempAxisMinDefault;
                axisStep = tempStepDefault;
            }
            else
            {
            	axisMax = gluAxisMaxDefault;
                axisMin = gluAxisMinDefault;
                axisStep = gluStepDefault;
            }

            // 目盛りの個数計算
	    	stepCount = (int)((axisMax - axisMin)/axisStep);
        }
    }

	// ========================
	// 　ライフサイクル関連処理
	// ========================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tempGraph);

        // The activity is its own gesture listener; onTouchEvent passes every touch to this
        // detector first.
        gestureDetector = new GestureDetector(this, this);

        CreateInit();
    }

    @Override
    protected void onDestroy()
    {
		super.onDestroy();

        // 描画中はタスクを止め、描画先のビットマップは破棄しない
        if (isDrawing())
        {
            // While a draw is running the dialog is dismissed and the task cancelled without
            // interrupting its thread; the bitmaps are left alone because drawGraph may still be
            // drawing into them, and a cancelled task runs onCancelled instead of onPostExecute.
            progressDialog.dismiss();
            loadTask.cancel(false);
            return;
        }

        try
        {
        	if (graphBitmap != null)
            {
                graphBitmap.recycle();
                graphBitmap = null;
            }

        	if (axisBitmap != null)
            {
                axisBitmap.recycle();
                axisBitmap = null;
            }

            // With no draw running both bitmaps are recycled and a garbage collection is requested
            // before finish().
            System.gc();
        }
        catch (Exception e)
        {
        }

        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // The first focus gain comes after the views are laid out, so the first draw finds
        // scrollView's height and axisView's width already set.
        if (needsReload)
        {
            needsReload = false;

            // データ読み込みと表示
            reloadData();
        }
    }

    // タッチイベントを処理する
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// On ACTION_DOWN the detector returns false because onDown does, so a press reaches the
    	// icon hit test below; taps, scrolls and flings are consumed there and stop here.
    	if (gestureDetector.onTouchEvent(event))
    		return true;

    	// With event icons off, or while a draw may be refilling the marker lists, touches are
    	// swallowed.
    	if (eventMode == valueZero || isDrawing())
			return true;

    	if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			// Window coordinates are turned into bitmap coordinates by subtracting the graph
			// view's position in the window. The search runs from last to first, so the icon
			// drawn last wins on overlap.
			int[] location = new int[2];
			graphView.getLocationInWindow(location);
			float touchX = event.getX() - location[0];
			float touchY = event.getY() - location[1];
			for (int i = visibleMarkers.size() - 1; i >= 0; i--) {
				// 探索
				if (touchX >= eventMarkers.get(visibleMarkers.get(i)).left &&
					touchX <= eventMarkers.get(visibleMarkers.get(i)).right &&
					touchY >= eventMarkers.get(visibleMarkers.get(i)).top &&
					touchY <= eventMarkers.get(visibleMarkers.get(i)).bottom)
                {
				   // タッチした位置にあったイベントを反転表示する
					int index = visibleMarkers.get(i);
				   // index is a marker index; highlightEvent uses it directly and showEventInfo
				   // looks it up through visibleMarkers again, which gives the same marker because
				   // that list maps each position to itself.
				   highlightEvent(index);

				   // 詳細表示
				    showEventInfo(index);

                    return true;
                }
			}
		}

    	return super.onTouchEvent(event);
    }

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false lets ACTION_DOWN fall through to the hit test in onTouchEvent.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings and scrolls report true, so onTouchEvent ends on them without hit-testing.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

		// Called when a press is held briefly without moving; it redraws every icon unselected,
		// which removes a highlight drawn by an earlier touch.
		if (eventMode == valueZero || isDrawing())
			return;

		// イベントをもとの表示に戻す
		redrawEvents();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	protected void showEventInfo(int index) {

		// イベントの詳細表示を行うダイアログを表示する
        Display dispWindow = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int winWidth = dispWindow.getWidth();
		int winHeight = dispWindow.getHeight();

		DayDetailDialog dialog = new DayDetailDialog(this);
		// The detail dialog takes 90% of the screen width and 80% of its height and receives the
		// touched icon's event kind and date value.
		dialog.setWidth((int)(winWidth * 0.9));
		dialog.setHeight((int)(winHeight * 0.8));
		dialog.setType(eventMarkers.get(visibleMarkers.get(index)).eventKbn);
		dialog.setDate(eventMarkers.get(visibleMarkers.get(index)).dateCode);
		dialog.show();
	}

	protected void highlightEvent(int index) {
		try
        {
			// Draws on graphBitmap, which graphView already shows: every icon is first repainted
			// unselected to clear an earlier highlight, then the selected version is painted over
			// the touched one at the same bitmap coordinates drawGraph used.
			Canvas canvas = new Canvas(graphBitmap);

			// 表示していたイベント画像の再描画
            for (int i = 0; i < eventMarkers.size(); i++)
                canvas.drawBitmap(eventMarkers.get(visibleMarkers.get(i)).icon, eventMarkers.get(visibleMarkers.get(i)).left , eventMarkers.get(visibleMarkers.get(i)).top, null);

            // タッチしたイベントの反転表示
			canvas.drawBitmap(eventMarkers.get(index).selectedIcon, eventMarkers.get(index).left, eventMarkers.get(index).top, null);

            graphView.setImageBitmap(graphBitmap);
            graphView.invalidate();
		 }
        catch (Exception e)
        {
        }
	}

	protected void redrawEvents() {
		try
        {
			// Paints every stored unselected icon over its place on graphBitmap, drawing over a
			// selected version left there by highlightEvent.
			Canvas canvas = new Canvas(graphBitmap);

			// 表示していたイベント画像の再描画
            for (int i = 0; i < eventMarkers.size(); i++)
                canvas.drawBitmap(eventMarkers.get(visibleMarkers.get(i)).icon, eventMarkers.get(visibleMarkers.get(i)).left, eventMarkers.get(visibleMarkers.get(i)).top, null);

            graphView.setImageBitmap(graphBitmap);
		 }
        catch (Exception e)
        {
        }
	}

	/**
	 * Opens DatePickerAlertDialog at the current end date; on confirmation the window is rebuilt
	 * to end on the chosen day and start dayCount - 1 days earlier, then redrawn with a scroll to
	 * the right end.
	 */
	public void showDatePicker() {
		new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onClick(DialogInterface dialog, int which, int year, int month, int day) {

                endDate = new Date();
                endDate.setDate(1);
                endDate.setYear(year - 1900);
                // The callback's month has 1 subtracted before it goes to Date and Calendar, which
                // count months from 0.
                endDate.setMonth(month - 1);
                endDate.setDate(day);

                // 開始日の計算
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month - 1, day);
                calendar.add(Calendar.DAY_OF_MONTH, (dayCount - 1) * -1);
                startDate = calendar.getTime();

                reloadData();
            }

        }, endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate(), "").show();
    }

    /**
     * Only opens the picker; the redraw happens once a date is confirmed there.
     */
    public void btnPicDate_Click(View view) {
                showDatePicker();
            }
}
