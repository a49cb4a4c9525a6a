package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;
import app.db.EventMaster;
import app.db.EventRecord;
import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import app.db.MealRecord;
import app.db.MedicineCheckDosing;
import app.db.MetaSetting;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEventLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class DailyGraphActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	protected static SharedPreferences prefs;
	protected boolean isBusy;
	protected int currentMode;
	protected TextView  dateLabel;
	protected int defaultMode;
	protected ImageView dayImageView;													// 日のグラフ描画用イメージビュー
	protected int noteMode;
	protected ImageView dayImageMiddle;
	protected int scheduleMode;
	protected int secondaryMode;
	protected Paint pictureFramePaint;													// 食事写真の枠
	protected int year;
	protected LinearLayout topLayout;
	protected int month;
	protected LinearLayout bottomLayout;
	protected int day;
	protected LinearLayout bottomLayout2;
	protected Paint gridPaint;															// 枠線用
	protected Paint dividerShadowPaint;
	protected List<BarRect> barRects;
	protected Paint hourLinePaint;
	protected Paint dotPaint;															// 点線用
	protected GraphInfo graphInfo;
	protected Paint hourLabelPaint;
	protected Paint axisLabelPaint;
	protected Paint valueLabelPaint;
	protected Paint stepsLabelPaint;
	protected List<DailyGraphActivity.IconPlacement> iconPlacements;
	protected Paint activityLabelPaint;
	protected ArrayList<Integer> frontOrder;
	protected Paint barPaint;
	protected Paint linePaint;
	protected Paint circlePaint;
	protected List<GraphItem> graphItems;
	protected Paint accentPaint;
	protected ArrayList<Integer> backOrder;
	protected Paint secondaryAccentPaint;
	protected int showValues;
	protected Paint mealLinePaint;
	protected int showEvents;
	protected Paint dateHeaderPaint;
	protected int dailyTotalMode;
	protected GestureDetector gestureDetector;											// ジェスチャー検出用のオブジェクト
	protected Paint gradientPaint;
	protected Button exportButton;
	protected Paint gridLinePaint;
	protected Paint stepsBarPaint;														// 歩数 矩形
	protected Paint activityBarPaint;													// 活動量 矩形
	protected boolean dragging;
	protected Paint insulinPaint;														// インスリン
	private int viewWidth;
	protected Paint mealTextPaint;
	protected Paint eventBandPaint;
	protected float lastDistance;
	protected Paint eventTitlePaint;
	protected float lastScale;
	protected boolean scaling;
	protected Paint upperLinePaint;
	protected Paint lowerLinePaint;
	protected DashedLine dashEffect;
	protected DisplayMetrics displayMetrics;
	protected TextView dateText;
	protected TextView titleView;
	protected ImageView imageView;
	protected FrameLayout contentFrame;
	protected float textScale;
	protected int requestCode = 100;
	private final String cacheKey;
	protected final Bitmap.Config bitmapConfig;
	protected int graphWidth2;
	protected int graphLeftOffset;
	protected int graphBottomOffset;
	protected int graphMaxValue;
	protected int minTime;
	protected int endY;
	protected int axisTextSize;
	protected int zoom;
	protected int defaultSelection;
	protected float scaleFactor;
	protected float iconScale;
	protected final int minMoveDistance;
	protected final int textSize;
	protected final int textSizeSmall;
	protected final int textSizeLarge;
	protected final int colorRed;
	protected final int colorBlue;
	protected int baseValue;															// 最小値
	protected int graphMid;																// 目盛り幅
	protected int graphRows;															// 目盛り数
	protected final int colorGood;
	protected final int colorNormal;
	protected int bitmapMode;
	protected final int colorWarn;
	protected final int colorMid;
	protected int currentPosition;
	protected int viewMode;
	protected int pageIndex;
	protected float dividerX1;
	protected float dividerX2;
	protected int contentWidth;
	protected float leftAxisWidth;
	protected float rightAxisWidth;
	protected int axisTextSizeBase;
	protected int labelTextSizeBase;
	public int[] colorArray;
	DatePickerDialog.OnDateSetListener dateSetListener;

	/**
	 * A rectangle in bitmap pixels, tied to a note by its index.
	 */
	protected class BarRect {
		public float		left;
		public float 		top;
		public float 		right;
		public float 		bottom;
		public int 			noteIndex;
	}

	/**
	 * An icon's frame in bitmap pixels, with its bitmap and its placement matrix.
	 */
	protected class IconPlacement {
		public float		left;
		public float 		top;
		public float 		right;
		public float 		bottom;
		public Bitmap		bitmap;
		public Matrix		markMatrix;

		public IconPlacement() {}
	}

	// 1日毎の栄養素・活動量サマリ
	protected class DailySummary {

		public int		totalCalorie = 0;
		public int		calorieNotInput = 0;
		public Double	totalCarbo;
		public int		carboNotInput;
		public int		walkValue;
		public Double	activityValue;

		public DailySummary() {
			totalCarbo = 0.0;
			carboNotInput = 0;
			walkValue = 0;
			activityValue = 0.0;
		}

		public String	formatActivityValue() {
			// The double is converted through its string, so half-up rounding acts on the digits
			// shown. Example: 0.15 becomes 0.2. new BigDecimal(0.15) would hold 0.1499... and give
			// 0.1.
			BigDecimal 	bigValue = new BigDecimal(String.valueOf(activityValue));
			// 小数点以下1桁の四捨五入
			bigValue = bigValue.setScale(1, BigDecimal.ROUND_HALF_UP);

			return String.format("%.01f", bigValue.doubleValue());
		}

		public String	formatTotalCarbo() {
			BigDecimal 	bigValue = new BigDecimal(String.valueOf(totalCarbo));
			// 小数点以下1桁の四捨五入
			bigValue = bigValue.setScale(1, BigDecimal.ROUND_HALF_UP);

			return String.format("%.01f", bigValue.doubleValue());
		}
	}

	// 3日分のグラフ画像を非同期で作成するタスク
	protected class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {

	private int				day3;
	protected DailySummary[] dailySummaries;
	private Paint			headerPaint;
	private Paint			bandPaint;
	private	Paint			summaryTextPaint;
	private float			graphLeft;
	private float			rightEdge;
	private float			dayWidth;
	private float			graphTop;
	private float			graphBottom;
	private float			graphRight;
	private	float			graphWidth;
	private float			graphHeight;
	private float			hourWidth;
	private float			iconMaxWidth;
	private float			iconMaxHeight;
	private float			iconTop;
	private float			pictureTop;
	private int				year1;
	private int				month1;
	private int				day1;
	private int				year2;
	private int				month2;
	private int				day2;
	private int				year3;
	private int				month3;

    protected int 		maxSteps = 3000;
    protected int 		minSteps = 0;
    protected int 		stepsInterval = 500;
    /**
     * Both scales use a fixed 6 divisions. Only the top value and the interval change with the
     * data.
     */
    protected int 		stepsDivisions = (3000 - 0) / 500;
    protected int 		maxActivity = 150;
    protected int 		minActivity = 0;
    protected int 		activityInterval = 25;
    protected int 		activityDivisions = 6;
	/**
	 * These heights are in dp; buildBitmap multiplies them by the display density.
	 */
	float			headerHeightValue = 48f;
	float			bandHeightValue = 35f;
	private Context			context;
	private boolean			cancelled;

	/********************************************************************
	* ビットマップ作成
	********************************************************************/
	private Bitmap buildBitmap(Integer[] ObjParams)
	{
		// Draws one bitmap covering three consecutive days: header, hour grid, axes, meals, steps
		// or activity bars, insulin, events, glucose line, calendar bands and daily summaries. It
		// returns null on cancel, on failure, or when the view has no size.
		try {
			String mdString   = String.format( "%04d%02d%02d", year1, month1, day1);
			String md1String  = String.format( "%04d%02d%02d", year2, month2, day2);
			String md2String  = String.format( "%04d%02d%02d", year3, month3, day3);
			int activityDisp = 0;

			// Three modes: activity values when PrefActivityDisp is 1 and PrefActivityDisp2 is 0;
			// combined steps when both are 1; otherwise steps from the walk database alone.
			if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 0){
				activityDisp = 1;
			} else {
				activityDisp = 0;
			}
			headerHeightValue = headerHeightValue * getDensity();

			// A zero band height, when the daily totals are off, moves the graph up under the
			// header.
			if (dailyTotalMode == 1) {
				bandHeightValue = bandHeightValue * getDensity();
			} else {
				bandHeightValue = 0;
			}
			headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			headerPaint.setARGB(255, 0, 0, 0);
			bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			bandPaint.setARGB(255, 0, 0, 0);
			summaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			summaryTextPaint.setColor(Color.BLACK);
			summaryTextPaint.setTextSize(getDensity() * 12);

			dailySummaries = new DailySummary[3];
			dailySummaries[0] = new DailySummary();
			dailySummaries[1] = new DailySummary();
			dailySummaries[2] = new DailySummary();

			String mysqlDate1 = mdString;
			String mysqlDate2 = md1String;
			String mysqlDate3 = md2String;

			WalkDbManager walkDbManager = null;
			int walkFlag = 0;
			boolean walkEmpty1 = false;
			boolean walkEmpty2 = false;
			boolean walkEmpty3 = false;
			ArrayList<WalkRecord> walkRecords = null;

			if(activityDisp == 1){
				//活動代謝
				ActivityExtDayRecord activityRec = new ActivityExtDayRecord();
				activityRec.loadDay(mysqlDate1);
				dailySummaries[0].activityValue = activityRec.getActivityValue();

				activityRec = new ActivityExtDayRecord();
				activityRec.loadDay(mysqlDate2);
				dailySummaries[1].activityValue = activityRec.getActivityValue();

				activityRec = new ActivityExtDayRecord();
				activityRec.loadDay(mysqlDate3);
				dailySummaries[2].activityValue = activityRec.getActivityValue();
			} else {
				walkDbManager = new WalkDbManager(context);

				// データ存在チェック
				walkEmpty1 = walkDbManager.isEmpty(mysqlDate1);
				walkEmpty2 = walkDbManager.isEmpty(mysqlDate2);
				walkEmpty3 = walkDbManager.isEmpty(mysqlDate3);

				// walkFlag is 0 only when all three days have no walk data. Then neither the steps
				// axis nor the steps bars are drawn.
				if(walkEmpty1 && walkEmpty2 && walkEmpty3) {
					walkFlag = 0;
				} else {
					walkFlag = 1;
				}

				int[] maxValue = new int[1];
				maxValue[0] = 0;

				//1日目の歩数
				if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1){
					// In combined mode a day's steps start from its first walk record. They are
					// raised to the largest non-negative step count among the activity records.
					ArrayList<WalkRecord> dayWalkRecords = new ArrayList<WalkRecord>();
					walkDbManager.loadRange(mysqlDate1, mysqlDate1, dayWalkRecords);
					if(dayWalkRecords.size() > 0) {
						maxValue[0] = (int)dayWalkRecords.get(0).getSteps();
					}
					ActivityExtDayRecord activityRec = new ActivityExtDayRecord();
					ArrayList<ActivityExtDayRecord> activityRecords = new ArrayList<ActivityExtDayRecord>();

					activityRec.loadRange(mysqlDate1, mysqlDate1, activityRecords);
					walkRecords = dayWalkRecords;
					for(int i1 = 0;i1<activityRecords.size();i1++){
						if(activityRecords.get(i1).getSteps() >= 0){
							if(maxValue[0] < activityRecords.get(i1).getSteps()){
								maxValue[0] = activityRecords.get(i1).getSteps();
							}
						}
					}
				}else{
					walkDbManager.loadMaxSteps(mysqlDate1, maxValue);
				}
				dailySummaries[0].walkValue = maxValue[0];
				maxValue[0] = 0;

				//2日目の歩数
				if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1){
					ArrayList<WalkRecord> dayWalkRecords = new ArrayList<WalkRecord>();
					walkDbManager.loadRange(mysqlDate2, mysqlDate2, dayWalkRecords);
					if(dayWalkRecords.size() > 0) {
						maxValue[0] = (int)dayWalkRecords.get(0).getSteps();
					}
					ActivityExtDayRecord activityRec = new ActivityExtDayRecord();
					ArrayList<ActivityExtDayRecord> activityRecords = new ArrayList<ActivityExtDayRecord>();

					activityRec.loadRange(mysqlDate2, mysqlDate2, activityRecords);
					for(int i1 = 0;i1<activityRecords.size();i1++){
						if(activityRecords.get(i1).getSteps() >= 0){
							if(maxValue[0] < activityRecords.get(i1).getSteps()){
								maxValue[0] = activityRecords.get(i1).getSteps();
							}
						}
					}
					walkRecords = dayWalkRecords;
				}else{
					walkDbManager.loadMaxSteps(mysqlDate2, maxValue);
				}
				dailySummaries[1].walkValue = maxValue[0];
				maxValue[0] = 0;

				//3日目の歩数
				if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1){
					ArrayList<WalkRecord> dayWalkRecords = new ArrayList<WalkRecord>();
					walkDbManager.loadRange(mysqlDate3, mysqlDate3, dayWalkRecords);
					if(dayWalkRecords.size() > 0) {
						maxValue[0] = (int)dayWalkRecords.get(0).getSteps();
					}
					ActivityExtDayRecord activityRec = new ActivityExtDayRecord();
					ArrayList<ActivityExtDayRecord> activityRecords = new ArrayList<ActivityExtDayRecord>();

					activityRec.loadRange(mysqlDate3, mysqlDate3, activityRecords);
					for(int i1 = 0;i1<activityRecords.size();i1++){
						if(activityRecords.get(i1).getSteps() >= 0){
							if(maxValue[0] < activityRecords.get(i1).getSteps()){
								maxValue[0] = activityRecords.get(i1).getSteps();
							}
						}
					}
					walkRecords = dayWalkRecords;
				}else{
					walkDbManager.loadMaxSteps(mysqlDate3, maxValue);
				}
				dailySummaries[2].walkValue = maxValue[0];
			}

			// 描画サイズが取れるまで待つ
			int width   = dayImageView.getWidth();
			int height  = bottomLayout.getHeight() + topLayout.getHeight();
			int maxCount = 0;
			// The background thread polls the view sizes until layout has produced them. The tenth
			// check gives up without sleeping, so it waits at most nine 100 ms sleeps and then
			// returns null.
			while (width == 0 || height == 0) {
				try {
					width   = dayImageView.getWidth();
					height  = bottomLayout.getHeight() + topLayout.getHeight();
					if (++maxCount == 10) {
						AppState.logError("BitmapWidth,Height Create err!");
						return null;
					}
					Thread.sleep(100L);
				} catch (Exception e) {
				}
			}

			float viewHeight = height;
			// graphTop leaves 30dp under the header and band for hour labels and event marks. The
			// rest of the height is split as 74% graph, with the photo row from 76% (icons up to
			// 17% high).
			graphTop = headerHeightValue + bandHeightValue + getDensity() * 30;
			graphBottom = (viewHeight - headerHeightValue - bandHeightValue) * 0.74f + headerHeightValue + bandHeightValue;
			graphHeight = graphBottom - graphTop;
			// The axis margin is 1.3 times the width of "99999". The same margin is kept on the
			// right for the steps or activity axis.
			graphLeft = axisLabelPaint.measureText("99999") * 1.3f;
			rightEdge = width - graphLeft;
			// One day fills the view width between the two margins, and the bitmap is three days
			// wide. Example: width 1080, graphLeft 120 gives dayWidth 840, graphWidth 2520,
			// graphRight 2640, bitmapWidth 2760.
			dayWidth = rightEdge - graphLeft;
			graphWidth = dayWidth * 3;
			graphRight = graphWidth + graphLeft;
			int bitmapWidth = (int) (width - rightEdge + graphRight);
			hourWidth = dayWidth / 24;
			contentWidth = bitmapWidth;
			leftAxisWidth = graphLeft;
			float bitmapRight = bitmapWidth;
			rightAxisWidth = bitmapRight - graphRight;
			iconMaxWidth = dayWidth * 0.3f;
			iconMaxHeight = (viewHeight - headerHeightValue - bandHeightValue) * 0.17f;
			iconTop = (viewHeight - headerHeightValue - bandHeightValue) * 0.76f + headerHeightValue + bandHeightValue;
			pictureTop = (viewHeight - headerHeightValue - bandHeightValue) * 0.76f + headerHeightValue + bandHeightValue;

			// Bitmapインスタンスを生成
			Bitmap baseBitmap;
			Canvas mCanvas;
			try {
				baseBitmap = Bitmap.createBitmap(bitmapWidth, height, bitmapConfig);
				mCanvas = new Canvas(baseBitmap);
				mCanvas.drawColor(context.getResources().getColor(ColorIds.graphBackground));
			} catch (Exception ex) {
				AppState.logError("Bitmap.createBitmap err! msg=" + ex.getMessage());
				return null;
			}
			// Between stages the task checks both the AsyncTask cancel state and its own flag. It
			// then frees the bitmap and returns null instead of finishing.
			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			String mDate1 = mdString;
			String mDate2 = md1String;
			String mDate3 = md2String;

			Shader shader = new LinearGradient(
					0, 0, 0, headerHeightValue, Color.rgb(69,69,69), Color.rgb(0,0,0), Shader.TileMode.CLAMP);
			headerPaint.setShader(shader);
			mCanvas.drawRect(0, 0, bitmapRight, headerHeightValue, headerPaint);

			// 栄養サマリ情報表示欄
			if (dailyTotalMode == 1) {
				shader = new LinearGradient(
						headerHeightValue, 0, headerHeightValue, bandHeightValue, Color.rgb(220,220,220), Color.rgb(220,220,220), Shader.TileMode.CLAMP);
				bandPaint.setShader(shader);
				mCanvas.drawRect(0, headerHeightValue, bitmapRight, headerHeightValue + bandHeightValue, bandPaint);
			}

			mCanvas.drawRoundRect(new RectF(graphLeft, graphTop, graphRight, graphBottom), 7, 7, gridPaint);

			// Hour lines are drawn every 2 hours across 72 hours. At 24 and 48 (i1 % 24 == 0) day
			// dividers are drawn instead, running up through the header. Their x values are kept
			// in dividerX1 and dividerX2 for the day labels and summaries, so this loop must run
			// before those are drawn. Labels use i1 % 24, so a divider is labelled 0.
			for (int i1 = 2; i1 <= 70; i1 += 2) {
				float px1 = graphLeft + dayWidth / 24 * i1;

				if (i1 % 24 != 0) {
					mCanvas.drawLine(px1, graphTop, px1, graphBottom, hourLinePaint);
				} else {
					mCanvas.drawLine(px1, graphTop, px1, graphBottom, gridPaint);
					mCanvas.drawLine(px1, 0, px1, headerHeightValue + bandHeightValue, gridPaint);
					mCanvas.drawLine(px1 + gridPaint.getStrokeWidth(), 0, px1 + gridPaint.getStrokeWidth(), headerHeightValue + bandHeightValue, dividerShadowPaint);

					if ((i1 / 24) == 1) {
						dividerX1 = px1;
					} else if ((i1 / 24) == 2) {
						dividerX2 = px1;
					}
				}

				mCanvas.drawText(String.valueOf(i1 % 24),
						px1 - hourLabelPaint.measureText(String.valueOf(i1 % 24)) / 2, graphTop - getDensity() * 15,
						hourLabelPaint);
			}

			// Short ticks mark every hour, 71 of them between the two ends.
			for (int i1 = 1; i1 <= 71; i1++) {
				float px2 = graphLeft + graphWidth / 72 * i1;
				mCanvas.drawLine(px2, graphTop - getDensity() * 5, px2, graphTop - 1, gridPaint);
			}

			// Each date label is centred in its column. The columns are 0 to dividerX1, dividerX1
			// to dividerX2, and dividerX2 to bitmapRight.
			int intParam = AppState.getDayKind(year1, month1, day1);
			String strDate = AppState.formatDayLabel(year1, month1, day1);
			Paint dayPaint = paintForDay(intParam);
			mCanvas.drawText(strDate,
					dividerX1 / 2 - dayPaint.measureText(strDate) / 2,
					dayPaint.getTextSize() / 2 + headerHeightValue / 2,
					dayPaint);

			intParam = AppState.getDayKind(year2, month2, day2);
			strDate = AppState.formatDayLabel(year2, month2, day2);
			dayPaint = paintForDay(intParam);
			mCanvas.drawText(strDate,
					dividerX1 + (dividerX2 - dividerX1) / 2 - dayPaint.measureText(strDate) / 2,
					dayPaint.getTextSize() / 2 + headerHeightValue / 2,
					dayPaint);

			intParam = AppState.getDayKind(year3, month3, day3);
			strDate = AppState.formatDayLabel(year3, month3, day3);
			dayPaint = paintForDay(intParam);
			mCanvas.drawText(strDate,
					dividerX2 + (bitmapRight - dividerX2) / 2 - dayPaint.measureText(strDate) / 2,
					dayPaint.getTextSize() / 2 + headerHeightValue / 2,
					dayPaint);

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			loadMaxGlucose();

			ArrayList<WalkRecord> graphWalkRecords;
			if(activityDisp == 1){
				ActivityExtDb activityDb = new ActivityExtDb();
				Double[] mMaxValue = new Double[1];
				activityDb.getMaxValue(mDate1, mMaxValue);
				double maxValue = mMaxValue[0];
				activityDb.getMaxValue(mDate2, mMaxValue);
				if(maxValue < mMaxValue[0]){
					maxValue = mMaxValue[0];
				}
				activityDb.getMaxValue(mDate3, mMaxValue);
				if(maxValue < mMaxValue[0]){
					maxValue = mMaxValue[0];
				}
				// The activity axis has 6 divisions, and its top rounds up to a multiple of 150.
				// Example: a maximum of 200 gives ceil(200/150) = 2, so the top is 300 with an
				// interval of 50. Without data it stays at 150 and 25.
				if(maxValue <= 0){
					maxActivity = 150;
					activityInterval = 25;
				} else {
					maxActivity = (int)(Math.ceil(maxValue / 150) * 150);
					activityInterval = (int)(Math.ceil(maxValue / 150) * 25);
				}
				graphWalkRecords = walkRecords;
			} else if(walkFlag == 1){
				WalkRecord walkRec = new WalkRecord();
				graphWalkRecords = new ArrayList<WalkRecord>();

				if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1){
					ActivityExtDb activityRec = new ActivityExtDb();
					ArrayList<ActivityExtDb> activityRecords = new ArrayList<ActivityExtDb>();
					activityRec.loadRange(mDate1, mDate3, activityRecords);
					//歩数データの処理
					for(int i1 = 0;i1<activityRecords.size();i1++){
						walkRec = new WalkRecord();
						walkRec.setDate(activityRecords.get(i1).getDate());
						walkRec.setTime(activityRecords.get(i1).getTime());
						walkRec.setSteps(activityRecords.get(i1).getSteps());
						graphWalkRecords.add(walkRec);
					}
				}else{
					walkDbManager.loadDay(mDate1, graphWalkRecords);
					walkDbManager.loadDay(mDate2, graphWalkRecords);
					walkDbManager.loadDay(mDate3, graphWalkRecords);
				}
				long maxCal = 0;

				for(int i1 = 0; i1 < graphWalkRecords.size(); i1++){
					if(maxCal < graphWalkRecords.get(i1).getSteps()){
						maxCal = graphWalkRecords.get(i1).getSteps();
					}
				}

				// The steps axis keeps 6 divisions, and its top rounds up to a multiple of 3000.
				// Example: 4200 steps gives ceil(1.4) = 2, so the top is 6000 with an interval of
				// 1000.
				if(maxCal <= 0){
					maxSteps = 3000;
					stepsInterval = 500;
				} else {
					maxSteps = (int)(Math.ceil(maxCal / 3000.0) * 3000);
					stepsInterval = (int)(Math.ceil(maxCal / 3000.0) * 500);
				}
			} else {
				graphWalkRecords = walkRecords;
			}

			// Row i1 is labelled (graphRows - i1)*graphMid + baseValue, so the top row shows the
			// maximum. Example: 5 rows of 80 from 0 give 400, 320, ..., 0. Only interior rows are
			// dashed; the rounded outline covers the top and bottom.
			for (int i1 = 0; i1 <= graphRows; i1++) {
				Point begin = new Point();
				begin.set((int)graphLeft, (int) (graphTop + graphHeight / graphRows * i1));
				Point end = new Point();
				end.set((int)graphRight, (int) (graphTop + graphHeight / graphRows * i1));

				if (i1 != 0 && i1 != graphRows)
				{
					dashEffect.drawDashedLine(mCanvas, dotPaint, begin, end);
				}
				// 目盛り
				String numAxis = AppState.formatAxisValue((graphRows - i1) * graphMid + baseValue);

				mCanvas.drawText(numAxis,
						graphLeft - axisLabelPaint.measureText(numAxis) - getDensity() * 10,
						begin.y + getDensity() * 5, axisLabelPaint);

				if(activityDisp == 1){
					// The right-axis labels use activityDivisions - i1 and stepsDivisions - i1.
					// They match the left rows only when graphRows equals those divisions.
					String numActivity = String.valueOf((activityDivisions - i1) * activityInterval + minActivity);
					mCanvas.drawText(numActivity,
							graphRight + getDensity() * 10,
							begin.y + getDensity() * 5, activityLabelPaint);
				} else if(walkFlag == 1){
					String numSteps = String.valueOf((stepsDivisions - i1) * stepsInterval + minSteps);
					mCanvas.drawText(numSteps,
							graphRight + getDensity() * 10,
							begin.y + getDensity() * 5, stepsLabelPaint);
				}
				if(i1 == 0){
					String unitAxis = AppState.getGlucoseUnitName(true);

					// The unit label is drawn at the axis size. The paint goes back to the label
					// size because the same paint draws the remaining rows.
					axisLabelPaint.setTextSize(axisTextSizeBase * getDensity());
					mCanvas.drawText(unitAxis, graphLeft - axisLabelPaint.measureText(unitAxis), graphTop - getDensity() * 15, axisLabelPaint);
					axisLabelPaint.setTextSize(labelTextSizeBase * getDensity());
					if(activityDisp == 1){
						activityLabelPaint.setTextSize(axisTextSizeBase * getDensity());
						mCanvas.drawText("(" + context.getResources().getString(StringIds.activityUnit) + ")", graphRight + getDensity() * 10, graphTop - getDensity() * 15, activityLabelPaint);
						activityLabelPaint.setTextSize(labelTextSizeBase * getDensity());
					} else if(walkFlag == 1){
						stepsLabelPaint.setTextSize(axisTextSizeBase * getDensity());
						mCanvas.drawText("(" + context.getResources().getString(StringIds.stepsUnit) + ")", graphRight + getDensity() * 10, graphTop - getDensity() * 15, stepsLabelPaint);
						stepsLabelPaint.setTextSize(labelTextSizeBase * getDensity());
					}
				}
			}

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// 目標範囲の上限・下限線
			if(prefs.getBoolean("PrefGluGraphLine", false)){
				// Dash and gap are 20% and 10% of an hour's width. The default limits are 180 and
				// 70, converted to the display unit before they are mapped to y.
				float[] intervals = {dayWidth / 24 * 0.2f, dayWidth / 24 * 0.1f};

				DashedLine myDashedLine = new DashedLine(intervals);
				float gluokyorib = yForValue(AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineUpper", 180)));

				Point begin2 = new Point();
				begin2.set((int)graphLeft, (int)gluokyorib);
				Point end2 = new Point();
				end2.set((int)graphRight, (int)gluokyorib);
				myDashedLine.drawDashedLine(mCanvas, upperLinePaint, begin2, end2);

				gluokyorib = yForValue(AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineLower", 70)));

				Point begin3 = new Point();
				begin3.set((int)graphLeft, (int)gluokyorib);
				Point end3 = new Point();
				end3.set((int)graphRight, (int)gluokyorib);
				myDashedLine.drawDashedLine(mCanvas, lowerLinePaint, begin3, end3);
			}

			SmbgMemo recordMemo = new SmbgMemo();
			ArrayList<SmbgMemo> records = new ArrayList<SmbgMemo>();
			records.clear();
			recordMemo.setYear(year1);
			recordMemo.setMonth(month1);
			recordMemo.setDay(day1);
			// Only the first memo of each day is drawn, in that day's column.
			if (recordMemo.load(records) && records.size() > 0) {
				drawImageAt(mCanvas, records.get(0).getPicData(), graphBottom, viewHeight, 1);
			}
			records.clear();
			recordMemo.setYear(year2);
			recordMemo.setMonth(month2);
			recordMemo.setDay(day2);
			if (recordMemo.load(records) && records.size() > 0) {
				drawImageAt(mCanvas, records.get(0).getPicData(), graphBottom, viewHeight, 2);
			}
			records.clear();
			recordMemo.setYear(year3);
			recordMemo.setMonth(month3);
			recordMemo.setDay(day3);
			if (recordMemo.load(records) && records.size() > 0) {
				drawImageAt(mCanvas, records.get(0).getPicData(), graphBottom, viewHeight, 3);
			}

			// 食事データを読み込む
			String SQL_MEAL = "SELECT * FROM T_MEAL_DT"
					+ " WHERE (MEAS_YEAR * 10000 + "
					+ "        MEAS_MONTH * 100 + "
					+ "        MEAS_DAY) IN ("
					+ mDate1
					+ "," + mDate2
					+ "," + mDate3 + ")"
					+ "   AND DELETE_FLG = 0 "
					+ " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME";

			// yyyyMMdd strings from %04d%02d%02d match MEAS_YEAR*10000 + MEAS_MONTH*100 + MEAS_DAY
			// as integers. Rows come in time order.
			SQLiteDatabase database = AppState.mainDb;
			SQLiteCursor cursor = (SQLiteCursor) database.rawQuery(SQL_MEAL, null);
			int recCount = cursor.getCount();

			cursor.moveToFirst();

			// The loop counts rows instead of testing moveToNext. Every path through the body must
			// advance the cursor exactly once.
			for (int mealIndex = 0; mealIndex < recCount; mealIndex++) {

				MealRecord _mealRecord = new MealRecord();

				_mealRecord.readCursor(cursor);

				// Only the day of the month is compared. A row whose day is neither day1 nor day2
				// falls into the third column.
				int dayLabel;
				if (_mealRecord.getDay() == day1) {
					dayLabel = 1;
				} else if (_mealRecord.getDay() == day2) {
					dayLabel = 2;
				} else {
					dayLabel = 3;
				}

				// A negative calorie or carbohydrate value means not entered. It is counted
				// separately and never added to the total.
				if (_mealRecord.getCalorie() < 0) {
					dailySummaries[dayLabel - 1].calorieNotInput++;
				} else {
					dailySummaries[dayLabel - 1].totalCalorie += _mealRecord.getCalorie();
				}

				if (_mealRecord.getCarbo() < 0.0) {
					dailySummaries[dayLabel - 1].carboNotInput++;
				} else {
					dailySummaries[dayLabel - 1].totalCarbo = dailySummaries[dayLabel - 1].totalCarbo + _mealRecord.getCarbo();
				}

				// 画像読込
				boolean largeImage;
				// With no picture data in the record, the picture is loaded here. It is then drawn
				// in a box enlarged by scaleFactor, with calorie and carbohydrate on separate
				// lines.
				if (_mealRecord.getPicData() == null) {
					_mealRecord.loadPicture(context, false);
					largeImage = true;
				} else {
					largeImage = false;
				}

				int picWidth 	= _mealRecord.getPicWidth();
				int picHeight = _mealRecord.getPicHeight();
				int measHour = _mealRecord.getMeasHour();
				float mealX = dayViewXPos(dayLabel, measHour, _mealRecord.getMeasMinute());

				// A meal without a picture gets a line through the whole graph. With a picture the
				// line stops at the icon row.
				if (_mealRecord.getPicData() == null) {
					mCanvas.drawLine(mealX, graphTop, mealX, graphBottom, mealLinePaint);
				} else {
					mCanvas.drawLine(mealX, graphTop, mealX, iconTop, mealLinePaint);

					// picWidth > 0 guards the fit ratios below against division by zero.
					if(picWidth > 0){
						float interval;

						// 枠に収まる倍率を計算
						if (largeImage) {
							// The smaller of the width and height ratios fits the picture inside
							// the box. Example: box 150x100, picture 300x400 gives 0.5 against
							// 0.25, so it uses 0.25 and draws 75x100.
							if(iconMaxWidth * scaleFactor / picWidth < iconMaxHeight * scaleFactor / picHeight){
								interval = iconMaxWidth * scaleFactor / picWidth;
							}else{
								interval = iconMaxHeight * scaleFactor / picHeight;
							}
						} else {
							if(iconMaxWidth / picWidth < iconMaxHeight / picHeight){
								interval = iconMaxWidth / picWidth;
							}else{
								interval = iconMaxHeight / picHeight;
							}
						}
						Matrix markMatrix = new Matrix();
						markMatrix.preScale(interval * 2, interval * 2);
						float halfWidth = picWidth * interval / 2;
						float iconLeft = mealX - halfWidth;
						markMatrix.postTranslate(iconLeft, iconTop);
						Matrix bitmapMatrix = new Matrix();
						bitmapMatrix.preScale(interval, interval);
						bitmapMatrix.postTranslate(iconLeft, iconTop);

						IconPlacement newIcon = new IconPlacement();
						newIcon.left = iconLeft;
						newIcon.top = iconTop;
						newIcon.right = halfWidth + mealX;

						if (largeImage) {
							newIcon.bottom = iconTop + iconMaxHeight * scaleFactor;
						} else {
							newIcon.bottom = iconTop + iconMaxHeight;
						}

						newIcon.bitmap = _mealRecord.getPicBitmapSampled();
						newIcon.markMatrix = markMatrix;

						mCanvas.drawRoundRect(new RectF(newIcon.left, newIcon.top, newIcon.right, newIcon.bottom), 2.5f * displayMetrics.density, displayMetrics.density * 2.5f, pictureFramePaint);

						Bitmap traceBitmap = _mealRecord.getPicBitmap();
						// The corner radius is divided by the scale, so after bitmapMatrix shrinks
						// the picture its corners match the 2.5dp frame.
						Bitmap roundIcon = roundBitmap(traceBitmap, 2.5f * displayMetrics.density / interval, displayMetrics.density * 2.5f / interval);
						mCanvas.drawBitmap(roundIcon, bitmapMatrix, null);

						String label;

						if (largeImage) {
							label = _mealRecord.getCalorieText();

							// カロリー表示
							mCanvas.drawText(label,
									mealX - mealTextPaint.measureText(label) / 2, newIcon.bottom + mealTextPaint.getTextSize(),
									mealTextPaint);

							label = _mealRecord.getCarboText();

							// 炭水化物表示
							mCanvas.drawText(label,
									mealX - mealTextPaint.measureText(label) / 2, newIcon.bottom + mealTextPaint.getTextSize() * 2,
									mealTextPaint);
						} else {
							label = _mealRecord.getCalorieText() + " / " + _mealRecord.getCarboText();

							mCanvas.drawText(label,
									mealX - mealTextPaint.measureText(label) / 2, newIcon.bottom + mealTextPaint.getTextSize(),
									mealTextPaint);
						}
					}
				}

				cursor.moveToNext();
			}
			cursor.close();

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			if(activityDisp == 1){
				ActivityExtDb activityRec2 = new ActivityExtDb();
				ArrayList<ActivityExtDb> activityRecords2 = new ArrayList<ActivityExtDb>();
				activityRec2.loadDay(mDate1, activityRecords2);
				activityRec2.loadDay(mDate2, activityRecords2);
				activityRec2.loadDay(mDate3, activityRecords2);
				//活動量データの処理
				for(int i1 = 0; i1 < activityRecords2.size(); i1++){
					// Only positive activity values get a bar.
					if(activityRecords2.get(i1).getValue() > 0.0){
						int walkCode;
						int str;

						if(activityRecords2.get(i1).getDate().equals(mDate1)){
							walkCode = 1;
						} else if(activityRecords2.get(i1).getDate().equals(mDate2)){
							walkCode = 2;
						} else {
							walkCode = 3;
						}

						// Unit type 1 draws quarter-hour bars (hourWidth/4); anything else draws
						// hour-wide bars.
						if(activityRecords2.get(i1).getUnitType() == 1){
							str = 4;
						}else{
							str = 1;
						}
						float startX = dayViewXPos(walkCode, activityRecords2.get(i1).getMeasHour(), activityRecords2.get(i1).getMeasMinute());
						float bottomY = dayViewYPos(activityRecords2.get(i1).getValue());
						LinearGradient gradient;

						// The bar colour steps at 25, 75 and 125. Each bar is inset 0.5dp per side
						// so neighbours stay apart.
						if(activityRecords2.get(i1).getValue() < 25.0){
							gradient = new LinearGradient(
									startX + getDensity() * 0.5f,
									bottomY,
									(int)(hourWidth / str) + startX - getDensity() * 0.5f,
									bottomY, Color.rgb(227,182,0), Color.rgb(227,182,0), Shader.TileMode.CLAMP);
						} else if(activityRecords2.get(i1).getValue() < 75.0){
							gradient = new LinearGradient(
									startX + getDensity() * 0.5f,
									bottomY,
									(int)(hourWidth / str) + startX - getDensity() * 0.5f,
									bottomY, Color.rgb(250,134,5), Color.rgb(250,134,5), Shader.TileMode.CLAMP);
						} else if(activityRecords2.get(i1).getValue() < 125.0){
							gradient = new LinearGradient(
									startX + getDensity() * 0.5f,
									bottomY,
									(int)(hourWidth / str) + startX - getDensity() * 0.5f,
									bottomY, Color.rgb(255,102,0), Color.rgb(255,102,0), Shader.TileMode.CLAMP);
						} else {
							gradient = new LinearGradient(
									startX + getDensity() * 0.5f,
									bottomY,
									(int)(hourWidth / str) + startX - getDensity() * 0.5f,
									bottomY, Color.rgb(255,51,0), Color.rgb(255,51,0), Shader.TileMode.CLAMP);
						}
						activityBarPaint.setShader(gradient);
						// Bars rise from just above graphBottom to the value's y.
						mCanvas.drawRect(startX + getDensity() * 0.5f,
								bottomY,
								startX + (int)(hourWidth / str) - getDensity() * 0.5f,
								(int)graphBottom - getDensity() * 0.5f,
								activityBarPaint);
					}
				}
			} else {
				if(walkFlag == 1){
					for(int i1 = 0;i1<graphWalkRecords.size();i1++){
						// Zero-step records draw nothing, and days flagged empty earlier are
						// skipped.
						if(graphWalkRecords.get(i1).getSteps() > 0L) {
							int walkCode;
							boolean str;

							if(graphWalkRecords.get(i1).getDate().equals(mDate1)){
								walkCode = 1;
								str = walkEmpty1;
							} else if(graphWalkRecords.get(i1).getDate().equals(mDate2)){
								walkCode = 2;
								str = walkEmpty2;
							} else {
								walkCode = 3;
								str = walkEmpty3;
							}

							if(!str){
								float bottomY = yForMinutes(graphWalkRecords.get(i1).getSteps());

								// In the combined mode the record time goes through
								// dayViewXPosByTime, and the colour steps at 500, 1500 and 2500.
								// Otherwise getTime is parsed as a whole hour. Bars are inset
								// 0.75dp.
								if(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1){
									LinearGradient gradient;

									float startX = dayViewXPosByTime(walkCode, graphWalkRecords.get(i1).getTime());

									if(graphWalkRecords.get(i1).getSteps() < 500L){
										float metricsDensity = displayMetrics.density;
										gradient = new LinearGradient(
												startX + metricsDensity * 0.75f,
												bottomY,
												(int)hourWidth + startX - metricsDensity * 0.75f,
												bottomY, context.getResources().getColor(ColorIds.stepsLevel1), context.getResources().getColor(ColorIds.stepsLevel1), Shader.TileMode.CLAMP);
									} else if(graphWalkRecords.get(i1).getSteps() < 1500L) {
										float metricsDensity = displayMetrics.density;
										gradient = new LinearGradient(
												startX + metricsDensity * 0.75f,
												bottomY,
												(int)hourWidth + startX - metricsDensity * 0.75f,
												bottomY, context.getResources().getColor(ColorIds.stepsLevel2), context.getResources().getColor(ColorIds.stepsLevel2), Shader.TileMode.CLAMP);
									} else if(graphWalkRecords.get(i1).getSteps() < 2500L) {
										float metricsDensity = displayMetrics.density;
										gradient = new LinearGradient(
												startX + metricsDensity * 0.75f,
												bottomY,
												(int)hourWidth + startX - metricsDensity * 0.75f,
												bottomY, context.getResources().getColor(ColorIds.stepsLevel3), context.getResources().getColor(ColorIds.stepsLevel3), Shader.TileMode.CLAMP);
									} else {
										float metricsDensity = displayMetrics.density;
										gradient = new LinearGradient(
												startX + metricsDensity * 0.75f,
												bottomY,
												(int)hourWidth + startX - metricsDensity * 0.75f,
												bottomY, context.getResources().getColor(ColorIds.stepsLevel4), context.getResources().getColor(ColorIds.stepsLevel4), Shader.TileMode.CLAMP);
									}
									stepsBarPaint.setShader(gradient);
									mCanvas.drawRect(startX + getDensity() * 0.75f,
											bottomY,
											startX + (int)hourWidth - getDensity() * 0.75f,
											(int)graphBottom - getDensity() * 0.75f,
											stepsBarPaint);
								}else{
									LinearGradient gradient;

									float startX = dayViewXPos(walkCode, Integer.parseInt(graphWalkRecords.get(i1).getTime()), 0);

									gradient = new LinearGradient(
											startX + getDensity() * 0.75f,
											bottomY,
											(int)hourWidth + startX - getDensity() * 0.75f,
											bottomY, Color.rgb(58,180,244), Color.rgb(58,180,244), Shader.TileMode.CLAMP);

									stepsBarPaint.setShader(gradient);

									mCanvas.drawRect(startX + getDensity() * 0.75f,
											bottomY,
											startX + (int)hourWidth - getDensity() * 0.75f,
											(int)graphBottom - getDensity() * 0.75f,
											stepsBarPaint);
								}
							}
						}
					}
				}
			}
			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// インスリンのデータを読み込む
			String SQL_INSULIN = "SELECT * FROM T_INSULIN_DT"
					+ " WHERE MEAS_YEAR IS NOT NULL "
					+ "   AND DELETE_FLG = 0 "
					+ "    AND (MEAS_YEAR * 10000 + "
					+ "        MEAS_MONTH * 100 + "
					+ "        MEAS_DAY) IN (" + mDate1
					+ "," + mDate2
					+ "," + mDate3 + ")"
					+ " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  INSULIN_ID DESC,  SYNC_ENT_DATETIME DESC ";

			int lastYear = 0;
			int lastMonth = 0;
			int lastDay = 0;
			int lastHour = 0;
			int lastMinute = 0;
			long compare1 = 0;
			int dupCount = 0;

			database = AppState.mainDb;
			SQLiteCursor insulinCursor = (SQLiteCursor) database.rawQuery(SQL_INSULIN, null);

			int insulinRecCount = insulinCursor.getCount();

			insulinCursor.moveToFirst();

			for (int insulinIndex = 0; insulinIndex < insulinRecCount; insulinIndex++) {

				InsulinRecord _insulinRecord = new InsulinRecord();

				_insulinRecord.readCursor(insulinCursor);

				int dayLabel;
				if (_insulinRecord.getDay() == day1) {
					dayLabel = 1;
				} else if (_insulinRecord.getDay() == day2) {
					dayLabel = 2;
				} else {
					dayLabel = 3;
				}

				// 5分以内に続く投与は重ねて表示する
				if (lastYear == _insulinRecord.getYear() &&
						lastMonth == _insulinRecord.getMonth() &&
						lastDay == _insulinRecord.getDay() &&
						lastHour == _insulinRecord.getMeasHour() &&
						lastMinute == _insulinRecord.getMeasMinute()) {

					dupCount++;

				} else {

					// The previous record's time is packed as year*100000000 + month*1000000 +
					// day*10000 + hour*100 + minute, so comparing two longs compares two moments
					// to the minute. The time part reads as hhmm: 08:04 gives 804. On the first
					// record every last* field is 0, so compare2 is 0 and the dose starts a new
					// stack.
					long compare2 = (long)lastMinute + lastHour * 100 + lastDay * 10000 + lastMonth * 1000000 + lastYear * 100000000L;

					Calendar calendar1 = Calendar.getInstance();

					calendar1.set(_insulinRecord.getYear(), _insulinRecord.getMonth() - 1, _insulinRecord.getDay(), _insulinRecord.getMeasHour(), _insulinRecord.getMeasMinute());

					// Five minutes are taken off the current dose's time. The dose joins the stack
					// when the previous dose is at or after that moment. Example: previous at
					// 08:00, current at 08:04; the window starts at 07:59, and 0800 >= 0759, so
					// the doses stack.
					calendar1.add(Calendar.MINUTE, -5);

					long newCompare;
					if (dayLabel == 1) {
						if (_insulinRecord.getDay() == calendar1.get(Calendar.DAY_OF_MONTH)) {
							newCompare = (long)calendar1.get(Calendar.MINUTE) + calendar1.get(Calendar.HOUR_OF_DAY) * 100 + calendar1.get(Calendar.DAY_OF_MONTH) * 10000 + (calendar1.get(Calendar.MONTH) + 1) * 1000000 + calendar1.get(Calendar.YEAR) * 100000000L;
						} else {
							newCompare = compare1 + _insulinRecord.getDay() * 10000 + _insulinRecord.getMonth() * 1000000 + _insulinRecord.getYear() * 100000000L;
						}
					} else {
						newCompare = (long)calendar1.get(Calendar.MINUTE) + calendar1.get(Calendar.HOUR_OF_DAY) * 100 + calendar1.get(Calendar.DAY_OF_MONTH) * 10000 + (calendar1.get(Calendar.MONTH) + 1) * 1000000 + calendar1.get(Calendar.YEAR) * 100000000L;
					}
					// Stacking depends on the ORDER BY of SQL_INSULIN. Rows must arrive in time
					// order, or compare2 holds a later moment and unrelated doses stack.
					if (compare2 >= newCompare) {
						dupCount++;
					} else {
						dupCount = 1;
					}
					compare1 = newCompare;
				}

				float pointX = dayViewXPos(dayLabel, _insulinRecord.getMeasHour(), _insulinRecord.getMeasMinute());
				// Each stacked dose sits 13dp higher than the one before. With density 2, dupCount
				// 3 is drawn 16 + 2*26 = 68 px above graphBottom.
				float pointY = graphBottom - getDensity() * 8 - (dupCount - 1) * 13 * getDensity();

				InsulinRecord2 _insulinRecord2 = new InsulinRecord2();

				_insulinRecord2.setInsulinId(_insulinRecord.getInsulinId());

				_insulinRecord2.load();

				float outerRadius = getDensity() * 5 + getDensity() * 1;
				float innerRadius = getDensity() * 5;

				//外側の枠
				insulinPaint.setStyle(Paint.Style.FILL);
				// The grey disc is drawn first, and the inner disc in the insulin's colour then
				// leaves a 1dp ring.
				insulinPaint.setColor(gridPaint.getColor());
				mCanvas.drawCircle(pointX, pointY, outerRadius, insulinPaint);

				//インスリンの色
				insulinPaint.setStyle(Paint.Style.FILL);
				insulinPaint.setColor(_insulinRecord2.getColor());
				mCanvas.drawCircle(pointX, pointY, innerRadius, insulinPaint);

				//インスリン量の表示
				insulinPaint.setColor(Color.BLACK);
				mCanvas.drawText(_insulinRecord.getInsulinText(),
						pointX + getDensity() * 7,
						pointY + insulinPaint.getTextSize() / 3, insulinPaint);

				// These fields hold the previous dose for the same-minute check and for compare2.
				lastYear = _insulinRecord.getYear();
				lastMonth = _insulinRecord.getMonth();
				lastDay = _insulinRecord.getDay();
				lastHour = _insulinRecord.getMeasHour();
				lastMinute = _insulinRecord.getMeasMinute();

				insulinCursor.moveToNext();
			}
			insulinCursor.close();

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// イベントのデータを読み込む
			MetaSetting metaSetting = new MetaSetting();
			metaSetting.load();
			// Kind 1 is never read. Kind 101 is left out when the display mode is 0.
			String SQL_EVENT = "SELECT " + EventRecord.getSelectColumns()
					+ " FROM T_EVENT_DT, " + EventMaster.getTableName()
					+ " WHERE T_EVENT_DT.MEAS_YEAR IS NOT NULL "
					+ "   AND T_EVENT_DT.DELETE_FLG = 0 "
					+ "   AND T_EVENT_DT.EVENT_KBN != 1 ";
			if (metaSetting.getDisplayMode() == 0) {
				SQL_EVENT = SQL_EVENT + "   AND T_EVENT_DT.EVENT_KBN != 101 ";
			}
			SQL_EVENT = SQL_EVENT
					+ "    AND (T_EVENT_DT.MEAS_YEAR * 10000 + "
					+ "        T_EVENT_DT.MEAS_MONTH * 100 + "
					+ "        T_EVENT_DT.MEAS_DAY) IN (" + mDate1
					+ "," + mDate2
					+ "," + mDate3 + ")"
					+ "   AND T_EVENT_DT.EVENT_KBN"
					+ "     = " + EventMaster.getTableName() + ".EVENT_KBN"
					+ " ORDER BY " + EventMaster.getTableName()
					+ ".PRIORITY DESC , T_EVENT_DT.MEAS_YEAR , T_EVENT_DT.MEAS_MONTH , T_EVENT_DT.MEAS_DAY , T_EVENT_DT.MEAS_HOUR , T_EVENT_DT.MEAS_MINUTE,  T_EVENT_DT.SYNC_ENT_DATETIME ";

			database = AppState.mainDb;
			cursor = (SQLiteCursor) database.rawQuery(SQL_EVENT, null);

			recCount = cursor.getCount();

			cursor.moveToFirst();

			Bitmap eventImage = null;

			for (int eventIndex = 0; eventIndex < recCount; eventIndex++) {
				EventRecord _eventRecord = new EventRecord();

				_eventRecord.readCursor(cursor);

				//日付ごとに振り分け
				int dayLabel2;
				if (_eventRecord.getDay() == day1) {
					dayLabel2 = 1;
				} else if (_eventRecord.getDay() == day2) {
					dayLabel2 = 2;
				} else {
					dayLabel2 = 3;
				}

				// The previous icon is recycled before the next decode. Only one decoded icon is
				// held at a time.
				if (eventImage != null) {
					eventImage.recycle();
					eventImage = null;
				}
				//イベント区分ごとにアイコンを選択
				switch (_eventRecord.getEventKbn()) {
				case 101:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon101);
					break;
				case 102:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon102);
					break;
				case 2:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon2);
					break;
				case 3:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon3);
					break;
				case 4:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon4);
					break;
				case 5:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon5);
					break;
				case 6:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon6);
					break;
				case 7:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon7);
					break;
				case 8:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon8);
					break;
				case 9:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon9);
					break;
				case 10:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon10);
					break;
				case 11:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon11);
					break;
				case 12:
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon12);
					break;
				// Kinds without an icon are skipped. The cursor must move before continue or the
				// same row is read again.
				default:
					cursor.moveToNext();
					continue;
				}

				// The icon is centred on its time: half its scaled width left of that time's x.
				float eventImage_x = dayViewXPos(dayLabel2, _eventRecord.getMeasHour(), _eventRecord.getMeasMinute()) - eventImage.getWidth() * iconScale / 2;
				float eventImage_y = graphTop - 1;
				Matrix eventMatrix = new Matrix();
				eventMatrix.preScale(iconScale, iconScale);
				eventMatrix.postTranslate(eventImage_x, eventImage_y);

				mCanvas.drawBitmap(eventImage, eventMatrix, null);

				cursor.moveToNext();
			}
			cursor.close();

			// 服薬チェックのデータを読み込む
			MedicineCheckDosing medicineCheckDosing = new MedicineCheckDosing();
			ArrayList<MedicineCheckDosing> medicineRecords = new ArrayList<MedicineCheckDosing>();
			medicineCheckDosing.setDosingDate(year * 10000 + month * 100 + day);
			if (medicineCheckDosing.loadForDays(mDate1, mDate2, mDate3, medicineRecords)) {
				for (int i1 = 0; i1 < medicineRecords.size(); i1++) {
					// Unchecked doses are skipped. Checked ones use the kind-2 event icon.
					if(medicineRecords.get(i1).getCheckedFlg() == 0){
						continue;
					}
					int dayLabel3;
					if (medicineRecords.get(i1).getCheckDay() == day1) {
						dayLabel3 = 1;
					} else if (medicineRecords.get(i1).getCheckDay() == day2) {
						dayLabel3 = 2;
					} else {
						dayLabel3 = 3;
					}

					if (eventImage != null) {
						eventImage.recycle();
					}
					eventImage = BitmapFactory.decodeResource(getResources(), DrawableIds.eventIcon2);

					float eventImage_x = dayViewXPos(dayLabel3, medicineRecords.get(i1).getCheckHour(), medicineRecords.get(i1).getCheckMin()) - eventImage.getWidth() * iconScale / 2;
					float eventImage_y = graphTop - 1;
					Matrix eventMatrix = new Matrix();
					eventMatrix.preScale(iconScale, iconScale);
					eventMatrix.postTranslate(eventImage_x, eventImage_y);

					mCanvas.drawBitmap(eventImage, eventMatrix, null);
				}
			}

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// 前日の最終測定値
			float prevDayX;
			float prevDayY;
			SmbgRecord prevSmbgRec = new SmbgRecord();
			prevSmbgRec.setYear(year1);
			prevSmbgRec.setMonth(month1);
			prevSmbgRec.setDay(day1);
			// A reading before the first day is placed left of graphLeft, offset by the minutes
			// between it and 00:00 of day 1, at dayWidth/1440 px per minute. Example: with
			// dayWidth 1440 and a 120-minute gap, it sits 120 px left of graphLeft.
			if(prevSmbgRec.loadPrevious() && prevSmbgRec.getYear() >= 0){
				Calendar calPrev = Calendar.getInstance();
				calPrev.set(prevSmbgRec.getYear(), prevSmbgRec.getMonth() - 1, prevSmbgRec.getDay(), prevSmbgRec.getMeasHour(), prevSmbgRec.getMeasMinute());
				Calendar calCrr = Calendar.getInstance();
				calCrr.set(year1, month1 - 1, day1, 0, 0);
				prevDayX = graphLeft - dayWidth / 1440 * AppState.minutesBetween(calCrr, calPrev);
				prevDayY = yForLevel(prevSmbgRec.getGlucoseDisplay());
			}else{
				// With no earlier reading, graphRight is stored as a marker and the check at the
				// first reading skips the lead-in. nextDayX = graphLeft below plays the same role.
				prevDayX = graphRight;
				prevDayY = -1;
			}

			// 翌日の最初の測定値
			float nextDayX;
			float nextDayY;
			SmbgRecord nextSmbgRec = new SmbgRecord();
			nextSmbgRec.setYear(year3);
			nextSmbgRec.setMonth(month3);
			nextSmbgRec.setDay(day3);
			if(nextSmbgRec.loadNext() && nextSmbgRec.getYear() >= 0){
				Calendar calNext = Calendar.getInstance();
				calNext.set(nextSmbgRec.getYear(), nextSmbgRec.getMonth() - 1, nextSmbgRec.getDay(), nextSmbgRec.getMeasHour(), nextSmbgRec.getMeasMinute());
				Calendar calCrr2 = Calendar.getInstance();
				calCrr2.set(year3, month3 - 1, day3, 23, 59);
				nextDayX = graphRight + dayWidth / 1440 * AppState.minutesBetween(calCrr2, calNext);
				nextDayY = yForLevel(nextSmbgRec.getGlucoseDisplay());
			} else {
				nextDayX = graphLeft;
				nextDayY = -1;
			}

			// 血糖値のデータを読み込む
			String SQL_SMBG = "SELECT * FROM T_SMBG_DT"
					+ " WHERE MEAS_YEAR IS NOT NULL "
					+ "   AND DELETE_FLG = 0 "
					+ "   AND (MEAS_YEAR * 10000 + "
					+ "        MEAS_MONTH * 100 + "
					+ "        MEAS_DAY) IN (" + mDate1
					+ "," + mDate2
					+ "," + mDate3 + ")"
					+ " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";

			database = AppState.mainDb;
			cursor = (SQLiteCursor) database.rawQuery(SQL_SMBG, null);
			recCount = cursor.getCount();

			cursor.moveToFirst();

			int prevTimeZone = -1;
			int prevMealTiming = -1;
			float prevValue = 0;
			int prevTimeKey = 0;
			boolean prevVisible = true;
			float px = -1;
			float py = -1;

			for (int smbgIndex = 0; smbgIndex < recCount; smbgIndex++) {

				SmbgRecord _smbgRecord = new SmbgRecord();
				_smbgRecord.readCursor(cursor);
				int dayLabel;
				if (_smbgRecord.getDay() == day1) {
					dayLabel = 1;
				} else if (_smbgRecord.getDay() == day2) {
					dayLabel = 2;
				} else {
					dayLabel = 3;
				}
				float pointX = dayViewXPos(dayLabel, _smbgRecord.getMeasHour(), _smbgRecord.getMeasMinute());
				float pointY = yForLevel(_smbgRecord.getGlucoseDisplay());

				// 線の始点
				float pointX2;
				float pointY2;
				// prevDayX equal to graphRight means no earlier reading was found. Only the first
				// reading of the window gets a lead-in line, and only from a real previous
				// reading.
				if (smbgIndex == 0 && !(prevDayX >= graphRight)) {
					// 前日の値から左端までの線を求める
					ArrayList<Double> x_values = new ArrayList<Double>();
					ArrayList<Double> y_values = new ArrayList<Double>();
					x_values.clear();
					y_values.clear();
					x_values.add((double)prevDayX);
					x_values.add((double)pointX);
					y_values.add((double)prevDayY);
					y_values.add((double)pointY);
					// The code reads get(0) as the intercept and get(1) as the slope, y = get(1)*x
					// + get(0), through the off-graph point and the first point. Where that line
					// meets graphLeft is the start of the visible segment.
					ArrayList<Double> points = PolynomialFitter.leastSquares(x_values, y_values, 2);
					// If the line would enter below the bottom or above the top of the graph, the
					// start is moved along the line to where it crosses that edge, at x = (edge -
					// intercept) / slope. Otherwise it enters at graphLeft.
					if ((float)(points.get(1) * graphLeft + points.get(0)) > graphBottom) {
						pointX2 = (float)((graphBottom - points.get(0)) / points.get(1));
						pointY2 = graphBottom;
					} else if ((float)(points.get(1) * graphLeft + points.get(0)) < graphTop) {
						pointX2 = (float)((graphTop - points.get(0)) / points.get(1));
						pointY2 = graphTop;
					} else {
						pointX2 = graphLeft;
						pointY2 = (float)(points.get(1) * graphLeft + points.get(0));
					}
				} else {
					pointX2 = px;
					pointY2 = py;
				}

				// px and py start at -1. The first reading with no lead-in therefore draws no
				// connecting line.
				if (pointX2 != -1 && pointY2 != -1) {
					// A segment is drawn only when at least one end is at or below graphTop. If
					// one end is above, clipLinePoints trims the segment before it is drawn.
					if (!(pointY2 < graphTop) || !(pointY < graphTop)) {
						if (!(pointY2 < graphTop) && !(pointY < graphTop)) {
							mCanvas.drawLine(pointX2, pointY2, pointX, pointY, linePaint);
						} else {
							float[] p = new float[]{pointX2, pointY2, pointX, pointY};
							clipLinePoints(p);
							mCanvas.drawLine(p[0], p[1], p[2], p[3], linePaint);
						}
						// Each new segment is drawn over the previous marker, so that marker is
						// painted again on top. prevVisible is false when the previous value was
						// above graphTop and so was never drawn.
						if (prevVisible) {
							// 線の上に前の点を描き直す
							boolean drawn = true;
							// Marker shape: mealTiming 7 is a square in accentPaint and 8 a square
							// in secondaryAccentPaint. Any other timing is a circle, linePaint for
							// timeZone 0 and circlePaint for 1. Other time zones are not redrawn
							// here.
							if (prevMealTiming == 7) {
								mCanvas.drawRect(
										pointX2 - displayMetrics.density * 4,
										pointY2 - displayMetrics.density * 4,
										pointX2 + displayMetrics.density * 4,
										pointY2 + displayMetrics.density * 4,
										accentPaint);
							} else if (prevMealTiming != 8) {
								if (prevTimeZone == 0) {
									mCanvas.drawCircle(pointX2, pointY2, displayMetrics.density * 4, linePaint);
								} else if (prevTimeZone == 1) {
									mCanvas.drawCircle(pointX2, pointY2, displayMetrics.density * 4, circlePaint);
								} else {
									drawn = false;
								}
							} else {
								mCanvas.drawRect(
										pointX2 - displayMetrics.density * 4,
										pointY2 - displayMetrics.density * 4,
										pointX2 + displayMetrics.density * 4,
										pointY2 + displayMetrics.density * 4,
										secondaryAccentPaint);
							}
							if (drawn && showValues == 1) {
								String label = AppState.getGlucoseUnitKbn() == 0 ? String.valueOf((int)prevValue) : String.valueOf(prevValue);
								float labelX = (prevTimeKey < 7030) ? pointX2 + 6 * getDensity() :
										pointX2 - 6 * getDensity() - valueLabelPaint.measureText(label);
							}
						}
					}
				}

				// Readings that plot above graphTop are off the top of the scale and get no marker
				// or label. Only their clipped lines are drawn.
				if (pointY >= graphTop) {
					if (_smbgRecord.getMealTiming() == 7) {
						mCanvas.drawRect(
								pointX - displayMetrics.density * 4,
								pointY - displayMetrics.density * 4,
								pointX + displayMetrics.density * 4,
								pointY + displayMetrics.density * 4,
								accentPaint);
					} else if (_smbgRecord.getMealTiming() != 8) {
						if (_smbgRecord.getTimeZone() == 0) {
							mCanvas.drawCircle(pointX, pointY, displayMetrics.density * 4, linePaint);
						} else {
							mCanvas.drawCircle(pointX, pointY, displayMetrics.density * 4, circlePaint);
						}
					} else {
						mCanvas.drawRect(
								pointX - displayMetrics.density * 4,
								pointY - displayMetrics.density * 4,
								pointX + displayMetrics.density * 4,
								pointY + displayMetrics.density * 4,
								secondaryAccentPaint);
					}
					if (showValues == 1) {
						String label;

						if (AppState.getGlucoseUnitKbn() == 0) {
							label = String.valueOf((int)_smbgRecord.getGlucoseDisplay());
						} else {
							label = String.valueOf(_smbgRecord.getGlucoseDisplay());
						}

						// ラベル左右位置
						float labelX = ((dayLabel - 1) * 2400 + (_smbgRecord.getMeasHour() * 100 + _smbgRecord.getMeasMinute())) < 7030 ?
								getDensity() * 6 + pointX :
								pointX - getDensity() * 6 - valueLabelPaint.measureText(label);

						mCanvas.drawText(label, labelX, valueLabelPaint.getTextSize() / 3 + pointY, valueLabelPaint);
					}
					prevVisible = true;
				} else {
					prevVisible = false;
				}

				int timeZone = _smbgRecord.getTimeZone();
				prevMealTiming = _smbgRecord.getMealTiming();
				prevValue = _smbgRecord.getGlucoseDisplay();
				// This key is (day column - 1)*2400 + hhmm across the three days. 7030 is 22:30 on
				// the third day (4800 + 2230). At that time or later a label goes to the left of
				// its point so it stays inside the bitmap. Example: day 3 at 23:00 gives 7100, so
				// the label goes left.
				prevTimeKey = (dayLabel - 1) * 2400 + _smbgRecord.getMeasHour() * 100 + _smbgRecord.getMeasMinute();

				if (smbgIndex == recCount - 1) {
					// nextDayX above graphLeft means a later reading exists after the window. The
					// last segment then runs toward it and is clamped to the right edge, or to the
					// top or bottom edge, as with the lead-in.
					if (nextDayX > graphLeft) {
						// 翌日の値へ向かう線を右端まで引く
						ArrayList<Double> x_values = new ArrayList<Double>();
						ArrayList<Double> y_values = new ArrayList<Double>();
						x_values.clear();
						y_values.clear();
						x_values.add((double)nextDayX);
						x_values.add((double)pointX);
						y_values.add((double)nextDayY);
						y_values.add((double)pointY);
						ArrayList<Double> points = PolynomialFitter.leastSquares(x_values, y_values, 2);
						float endX;
						float endY;
						if ((float)(points.get(1) * graphRight + points.get(0)) < graphTop) {
							endX = (float)((graphTop - points.get(0)) / points.get(1));
							endY = graphTop;
						} else if ((float)(points.get(1) * graphRight + points.get(0)) > graphBottom) {
							endX = (float)((graphBottom - points.get(0)) / points.get(1));
							endY = graphBottom;
						} else {
							endX = graphRight;
							endY = (float)(points.get(1) * graphRight + points.get(0));
						}
						// When the last point is above the top, the segment is clipped first. Its
						// value label is then placed at the clipped start, with the y of the
						// original point.
						if (!(pointY < graphTop) || !(endY < graphTop)) {
							if (pointY < graphTop) {
								float[] p = new float[]{pointX, pointY, endX, endY};
								clipLinePoints(p);
								mCanvas.drawLine(p[0], p[1], endX, endY, linePaint);
								if (showValues == 1) {
									String label;
									if (AppState.getGlucoseUnitKbn() == 0) {
										label = String.valueOf((int)prevValue);
									} else {
										label = String.valueOf(prevValue);
									}
									mCanvas.drawText(label,
											prevTimeKey < 7030 ? p[0] + getDensity() * 6 :
													p[0] - getDensity() * 6 - valueLabelPaint.measureText(label),
											valueLabelPaint.getTextSize() / 3 + pointY,
											valueLabelPaint);
								}
							} else {
								mCanvas.drawLine(pointX, pointY, endX, endY, linePaint);
								if (showValues == 1) {
									String label;
									if (AppState.getGlucoseUnitKbn() == 0) {
										label = String.valueOf((int)prevValue);
									} else {
										label = String.valueOf(prevValue);
									}
									mCanvas.drawText(label,
											prevTimeKey < 7030 ? getDensity() * 6 + pointX :
													pointX - getDensity() * 6 - valueLabelPaint.measureText(label),
											valueLabelPaint.getTextSize() / 3 + pointY,
											valueLabelPaint);
								}
							}
						}
					}
					// This redraws the last marker over the outgoing segment. It uses this
					// record's own timing and zone, since the prev* fields were already updated
					// above.
					if (prevVisible) {
						// 線の上に最後の点を描き直す
						boolean drawn = true;
						if (prevMealTiming == 7) {
							mCanvas.drawRect(
									pointX - displayMetrics.density * 4,
									pointY - displayMetrics.density * 4,
									pointX + displayMetrics.density * 4,
									pointY + displayMetrics.density * 4,
									accentPaint);
						} else if (prevMealTiming != 8) {
							if (timeZone == 0) {
								mCanvas.drawCircle(pointX, pointY, displayMetrics.density * 4, linePaint);
							} else if (timeZone == 1) {
								mCanvas.drawCircle(pointX, pointY, displayMetrics.density * 4, circlePaint);
							} else {
								drawn = false;
							}
						} else {
							mCanvas.drawRect(
									pointX - displayMetrics.density * 4,
									pointY - displayMetrics.density * 4,
									pointX + displayMetrics.density * 4,
									pointY + displayMetrics.density * 4,
									secondaryAccentPaint);
						}
						if (drawn && showValues == 1) {
							String label = AppState.getGlucoseUnitKbn() == 0 ? String.valueOf((int)prevValue) : String.valueOf(prevValue);
							float labelX = (prevTimeKey < 7030) ? pointX + 6 * getDensity() :
									pointX - 6 * getDensity() - valueLabelPaint.measureText(label);
						}
					}
				}
				cursor.moveToNext();
				// The prev* fields and px/py are updated only at the end of the pass. The next
				// reading then draws its line from this point.
				prevTimeZone = timeZone;
				py = pointY;
				px = pointX;
			}
			cursor.close();

			// カレンダーの予定を表示する
			float eventX = prevDayX;
			// eventX carries the last start x forward. An all-day event on a date outside the
			// three days keeps the previous position.
			if (showEvents == 1) {
				CalendarEventLoader calendarEventLoader = new CalendarEventLoader(context);
				ArrayList<CalendarEntry> calendarEvents = new ArrayList<CalendarEntry>();
				if (calendarEventLoader.loadEvents(calendarEvents, year1, month1, day1, year3, month3, day3) && calendarEvents.size() > 0) {

					calendarEventLoader.arrange(calendarEvents, Integer.parseInt(mDate1), Integer.parseInt(mDate2), Integer.parseInt(mDate3));
					float metricsDensity = displayMetrics.density;
					float px1 = metricsDensity * 5;
					float xMargin = metricsDensity * 2;
					float yMargin = metricsDensity * 2;
					int iDate1 = Integer.parseInt(String.valueOf(year1) + String.format("%02d", month1) + String.format("%02d", day1));
					int iDate3 = Integer.parseInt(String.valueOf(year3) + String.format("%02d", month3) + String.format("%02d", day3));

					for (int i1 = 0; i1 < calendarEvents.size(); i1++) {
						float startX;
						float endX;
						// 終日
						if (calendarEvents.get(i1).isAllDay()) {
							// 「00:00」に変換
							if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate1)) {
								// An all-day event starts at 00:00 of its day, and its band is at
								// least wide enough for the mark and title.
								eventX = dayViewXPos(1, 0, 0);
							}
							if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate2)) {
								eventX = dayViewXPos(2, 0, 0);
							}
							if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate3)) {
								eventX = dayViewXPos(3, 0, 0);
							}

							endX = eventX + px1 * 2 + xMargin + eventTitlePaint.measureText(calendarEvents.get(i1).getTitle());
							if (endX > graphRight) {
								endX = graphRight;
							}
							startX = eventX;
						} else {
							// 開始
							if (calendarEvents.get(i1).startsBefore(iDate1)) {
								// A timed event that began earlier starts 1 px left of day 1. One
								// that ends later ends at 23:59 of day 3. Each band is at least
								// its title's width, and no band goes past graphRight.
								startX = dayViewXPos(1, 0, 0) - 1;
							} else if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate1)) {
								startX = dayViewXPos(1, calendarEvents.get(i1).getStartHour(), calendarEvents.get(i1).getStartMinute());
							} else if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate2)) {
								startX = dayViewXPos(2, calendarEvents.get(i1).getStartHour(), calendarEvents.get(i1).getStartMinute());
							} else {
								startX = dayViewXPos(3, calendarEvents.get(i1).getStartHour(), calendarEvents.get(i1).getStartMinute());
							}

							// 終了
							float endLimitX;
							if (calendarEvents.get(i1).endsAfter(iDate3)) {
								endLimitX = dayViewXPos(3, 23, 59);
							} else if (calendarEvents.get(i1).getEndDate().intValue() == Integer.parseInt(mDate1)) {
								endLimitX = dayViewXPos(1, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
							} else if (calendarEvents.get(i1).getEndDate().intValue() == Integer.parseInt(mDate2)) {
								endLimitX = dayViewXPos(2, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
							} else {
								endLimitX = dayViewXPos(3, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
							}

							float textEndX = startX + xMargin + eventTitlePaint.measureText(calendarEvents.get(i1).getTitle());
							if (endLimitX < textEndX) {
								endX = textEndX;
							} else {
								endX = endLimitX;
							}
							if (endX > graphRight) {
								endX = graphRight;
							}
						}
						calendarEvents.get(i1).setStartX(startX);
						calendarEvents.get(i1).setEndX(endX);
						eventX = startX;
					}

					// A timed band is drawn only when its order key is above every key drawn so
					// far. Entries with an equal or lower key are skipped.
					long maxEventTaskX = -1;

					for (int i1 = 0; i1 < calendarEvents.size(); i1++) {
						// 終日
						if (calendarEvents.get(i1).isAllDay()) {

							float startX = calendarEvents.get(i1).getStartX();
							float limitX = calendarEventLoader.getAllDayTextLimit(calendarEvents, i1);
							float textX = startX + 1.5f * px1 + 1.5f * xMargin;

							String title = calendarEvents.get(i1).getTitle();

							// breakText gives how many characters fit before the next band's
							// limit. With 0 no title is drawn.
							int fitMaxCnt = eventTitlePaint.breakText(title, true, limitX - textX, null);

							eventBandPaint.setARGB(170, 0, 255, 0);

							// スタートマーク
							if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate1)) {
								mCanvas.drawCircle(graphLeft + px1, graphTop - (yMargin / 2 + px1), px1, eventBandPaint);
							} else if (calendarEvents.get(i1).getStartDate().intValue() == Integer.parseInt(mDate2)) {
								mCanvas.drawCircle(dayViewXPos(2, 0, 0) + px1, graphTop - (yMargin / 2 + px1), px1, eventBandPaint);
							} else {
								mCanvas.drawCircle(dayViewXPos(3, 0, 0) + px1, graphTop - (yMargin / 2 + px1), px1, eventBandPaint);
							}
							if (fitMaxCnt > 0) {
								// マークタイトル
								mCanvas.drawText(
										title.substring(0, fitMaxCnt),
										textX,
										graphTop - yMargin,
										eventTitlePaint);
							}

						} else {
							eventBandPaint.setARGB(127, 0, 255, 0);

							if (maxEventTaskX < calendarEvents.get(i1).getOrderKey()) {
								float startX = calendarEvents.get(i1).getStartX();
								float limitX = calendarEventLoader.getTextLimit(calendarEvents, i1);
								float textX = startX + xMargin;

								String title = calendarEvents.get(i1).getTitle();
								int fitMaxCnt = eventTitlePaint.breakText(title, true, limitX - textX, null);

								float endX;
								if (calendarEvents.get(i1).endsAfter(iDate3)) {
									endX = dayViewXPos(3, 23, 59);
								} else if (calendarEvents.get(i1).getEndDate().intValue() == Integer.parseInt(mDate1)) {
									endX = dayViewXPos(1, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
								} else if (calendarEvents.get(i1).getEndDate().intValue() != Integer.parseInt(mDate2)) {
									endX = dayViewXPos(3, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
								} else {
									endX = dayViewXPos(2, calendarEvents.get(i1).getEndHour(), calendarEvents.get(i1).getEndMinute());
								}
								// A band narrower than 1dp is widened by 1dp so a short event
								// stays visible.
								if (endX - startX < getMetrics().density * 1) {
									endX += getMetrics().density * 1;
								}
								mCanvas.drawRect(new RectF(startX, graphTop - (eventTitlePaint.getTextSize() + yMargin), endX, graphTop),
										eventBandPaint);

								if (fitMaxCnt > 0) {
									// マークタイトル
									mCanvas.drawText(title.substring(0, fitMaxCnt),
											textX, graphTop - yMargin, eventTitlePaint);
								}
								maxEventTaskX = calendarEvents.get(i1).getOrderKey();
							}
						}
					}
				}
			}

			if (isCancelled() || cancelled) {
				baseBitmap.recycle();
				return null;
			}

			// 1日毎のサマリ表示
			if (dailyTotalMode == 1) {
				// Each day's summary is wrapped into two lines in its own column. The widths are
				// dividerX1, the gap between dividers, and contentWidth - dividerX2, less 5dp
				// margins.
				float textX = getDensity() * 5;
				float textY = getDensity() * 4;

				String[] totalSummaryText = new String[2];

				String totalSummaryFormat;

				if(activityDisp == 1){
					totalSummaryFormat = getString(StringIds.dailySummaryActivity)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[0].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[0].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[0].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[0].carboNotInput))
							.replace("***ActivityValue***", String.valueOf(dailySummaries[0].formatActivityValue()));

					totalSummaryText[0] = "";
					totalSummaryText[1] = "";

					wrapLabel(totalSummaryFormat, totalSummaryText, dividerX1 - textX * 2);
					mCanvas.drawText(totalSummaryText[0], textX, headerHeightValue + bandHeightValue / 2 - textY, summaryTextPaint);
					mCanvas.drawText(totalSummaryText[1], textX, headerHeightValue + bandHeightValue / 1 - textY, summaryTextPaint);

					totalSummaryFormat = getString(StringIds.dailySummaryActivity)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[1].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[1].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[1].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[1].carboNotInput))
							.replace("***ActivityValue***", String.valueOf(dailySummaries[1].formatActivityValue()));

					totalSummaryText[0] = "";
					totalSummaryText[1] = "";

					wrapLabel(totalSummaryFormat, totalSummaryText, dividerX2 - dividerX1 - textX * 2);
					mCanvas.drawText(totalSummaryText[0], dividerX1 + textX, headerHeightValue + bandHeightValue / 2 - textY, summaryTextPaint);
					mCanvas.drawText(totalSummaryText[1], dividerX1 + textX, headerHeightValue + bandHeightValue / 1 - textY, summaryTextPaint);

					totalSummaryFormat = getString(StringIds.dailySummaryActivity)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[2].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[2].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[2].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[2].carboNotInput))
							.replace("***ActivityValue***", String.valueOf(dailySummaries[2].formatActivityValue()));
				} else {
					totalSummaryFormat = getString(StringIds.dailySummaryWalk)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[0].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[0].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[0].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[0].carboNotInput))
							.replace("***WalkValue***", String.valueOf(dailySummaries[0].walkValue));

					totalSummaryText[0] = "";
					totalSummaryText[1] = "";

					wrapLabel(totalSummaryFormat, totalSummaryText, dividerX1 - textX * 2);
					mCanvas.drawText(totalSummaryText[0], textX, headerHeightValue + bandHeightValue / 2 - textY, summaryTextPaint);
					mCanvas.drawText(totalSummaryText[1], textX, headerHeightValue + bandHeightValue / 1 - textY, summaryTextPaint);

					totalSummaryFormat = getString(StringIds.dailySummaryWalk)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[1].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[1].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[1].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[1].carboNotInput))
							.replace("***WalkValue***", String.valueOf(dailySummaries[1].walkValue));

					totalSummaryText[0] = "";
					totalSummaryText[1] = "";

					wrapLabel(totalSummaryFormat, totalSummaryText, dividerX2 - dividerX1 - textX * 2);
					mCanvas.drawText(totalSummaryText[0], dividerX1 + textX, headerHeightValue + bandHeightValue / 2 - textY, summaryTextPaint);
					mCanvas.drawText(totalSummaryText[1], dividerX1 + textX, headerHeightValue + bandHeightValue / 1 - textY, summaryTextPaint);

					totalSummaryFormat = getString(StringIds.dailySummaryWalk)
							.replace("***TotalCalorie***", String.valueOf(dailySummaries[2].totalCalorie))
							.replace("***CalorieNotInput***", String.valueOf(dailySummaries[2].calorieNotInput))
							.replace("***TotalCarbo***", dailySummaries[2].formatTotalCarbo())
							.replace("***CarboNotInput***", String.valueOf(dailySummaries[2].carboNotInput))
							.replace("***WalkValue***", String.valueOf(dailySummaries[2].walkValue));
				}

				totalSummaryText[0] = "";
				totalSummaryText[1] = "";

				// The third day's text, built in whichever branch ran, is wrapped and drawn here.
				wrapLabel(totalSummaryFormat, totalSummaryText, contentWidth - dividerX2 - textX * 2);
				mCanvas.drawText(totalSummaryText[0], dividerX2 + textX, headerHeightValue + bandHeightValue / 2 - textY, summaryTextPaint);
				mCanvas.drawText(totalSummaryText[1], dividerX2 + textX, headerHeightValue + bandHeightValue / 1 - textY, summaryTextPaint);
			}

			System.gc();
			return baseBitmap;
		} catch (OutOfMemoryError e) {
			AppState.logError("doInBackground CreateBitmap OutOfMemoryError! msg=" + e.getMessage());
			return null;
		} catch (Exception e) {
			AppState.logError("doInBackground CreateBitmap err! msg=" + e.getMessage());
			return null;
		}
	}

	}

}
