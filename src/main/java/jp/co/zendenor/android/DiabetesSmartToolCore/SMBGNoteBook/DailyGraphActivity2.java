/*
 * Shows five days side by side in a scroll view: page 2 is the selected day and pages 0 to 4 are
 * its offsets -2 to +2. reloadGraph runs loadRunnable on a worker thread, which starts one
 * BitmapLoadTask per page. Each task paints that day's grid, meals, bars, marks and lines into a
 * page bitmap and records tap boxes in per-page lists; loadRunnable then waits on dayFlags and
 * scrolls. The scroll listener sets dayOffset and slides pages two days at either edge through
 * slideGraphs, while the touch listener hit-tests the lists. onCreate runs CreateInit before
 * initPaints, and the first load waits for onWindowFocusChanged, which measures chartWidth.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import app.ixdadex.DataSyncTask;
import app.fileexport.ImageFileExporter;
import app.glucose.history.GlucoseRecord;
import app.glucose.history.GlucoseSeries;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyTouchScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import app.db.IxdadexTable;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.os.Bundle;
import android.view.MotionEvent;
import java.text.SimpleDateFormat;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import android.database.sqlite.SQLiteCursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import app.db.BloodPressureRecord;
import app.db.SmbgRecord;
import app.glucose.history.LibreRange;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import device.FeatureFlags;
import app.modes.AppVariantChecker;
import helpers.AppInitializer;
import android.app.KeyguardManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.ViewGroup;
import app.db.BolusRecord;
import app.db.EventRecord;
import app.db.InsulinRecord;
import app.db.LibreSmbgRecord;
import app.db.MedicineCheckDosing;
import app.db.SmbgMemo;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapRegionDecoder;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;
import app.db.EventMaster;
import app.db.InsulinRecord2;
import app.db.MealRecord;
import app.db.MetaSetting;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEventLoader;

//日ごとグラフ
public class DailyGraphActivity2 extends BaseActivity {

    /**
     * Per-day figures for the summary label under each page. createBitmaps gives each page a fresh
     * instance, adds meal calories and carbohydrate to it and sets walkValue or activityValue.
     * updateBarInfo then reads it to fill the label text.
     */
    protected class DailyValue implements Cloneable {
        public Double average = 0.00;
        public int entryCount = 0;
        public int lowCount = 0;
        public int bestValue = 0;
        public Double averageValue = 0.00;
        public int lowIndex = 0;

        /**
         * Rounds average to one decimal, half up. Passing through String.valueOf lets BigDecimal
         * round the shortest decimal text of the double, so 0.15 becomes "0.2", whereas the exact
         * binary value, slightly below 0.15, would round to 0.1. String.format then writes the
         * default locale's decimal separator.
         */
        public String formatTotal() {
            BigDecimal b = new BigDecimal(String.valueOf(average));
            double dData = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return String.format("%.01f", dData);
        }
        public String formatAverage() {
            BigDecimal b = new BigDecimal(String.valueOf(averageValue));
            double dData = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return String.format("%.01f", dData);
        }

        /**
         * Shallow copy. The Double fields share their boxed objects with the original, which is
         * harmless because Double is immutable. A failed clone prints its trace and returns null.
         */
        @Override
        public DailyValue clone() {
            DailyValue c = null;
            try {
                c = (DailyValue) super.clone();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }
		public int snackCount = 0;
		public int exerciseInsulin = 0;
		public Double total;
		public int exerciseBolus;
		public int exerciseBasal;
		public Double dayTotal;

		public int totalCalorie;
		public int calorieNotInput;
		public Double totalCarbo;
		public int carboNotInput;
		public int walkValue;
		public Double activityValue;

		/**
		 * dayTotal starts as the same boxed 0.0 as total, and activityValue as the same one as
		 * totalCarbo. Later code assigns new Doubles rather than changing these objects, so each
		 * pair stays independent.
		 */
		public DailyValue() {
			super();
			total = 0.0;
			exerciseBolus=0;
			exerciseBasal=0;
			dayTotal = total;
			totalCalorie = 0;
			calorieNotInput = 0;
			totalCarbo = 0.0D;
			carboNotInput = 0;
			walkValue = 0;
			activityValue = totalCarbo;
		}

		/**
		 * Returns activityValue rounded half up to one decimal, so 12.35 gives "12.4".
		 * updateBarInfo puts it in place of the activity placeholder when the activity display
		 * preferences are 1 and 0.
		 */
		public String getActivityValue() {
			BigDecimal decimal = new BigDecimal(String.valueOf(activityValue));
			double rounded = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			return String.format("%.01f", new Object[] {
					Double.valueOf(rounded)
			});
		}

		/**
		 * Formats the summed carbohydrate the same way, so 40.25 shows as "40.3"; updateBarInfo
		 * places it in both summary templates.
		 */
		public String getTotalCarbo() {
			BigDecimal decimal = new BigDecimal(String.valueOf(totalCarbo));
			double rounded = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			return String.format("%.01f", new Object[] {
					Double.valueOf(rounded)
			});
		}
        /**
         * Gives the same text as formatAverage for the same averageValue.
         */
        public String formatAverageValue() {
            BigDecimal bigDecimal = new BigDecimal( String.valueOf(averageValue) );
            // 小数点以下1桁に四捨五入
            Double v = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return String.format("%.01f",v);
        }
    }

    /**
     * Tap box in page-bitmap coordinates. In pointLists it covers a glucose reading, and color
     * carries the reading's record id for showPopup rather than a paint color. In dotPointsAlt it
     * covers the gap icon, where color is 0.
     */
    protected class ChartPoint implements Cloneable {
        public float left;
        public float top;
        public float right;
        public float bottom;
        public int color;

        @Override
        public ChartPoint clone() {
            ChartPoint c = null;
            try {
                c = (ChartPoint) super.clone();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    }

    /**
     * Bounds of the memo picture painted by drawMemoPicture. A tap inside them opens the memo
     * dialog before any other item is tested. A null entry means the page has no picture.
     */
    protected class FloatBounds implements Cloneable {
        public float left;
        public float top;
        public float right;
        public float bottom;

        /**
         * slideGraphs clones entries when moving pages, so two pages never share one bounds
         * object.
         */
        @Override
        public FloatBounds clone() {
            FloatBounds c = null;
            try {
                c = (FloatBounds) super.clone();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }
    }

    /**
     * A meal photo placed on a page. left, top, right and bottom are both the tap box and the
     * frame. bitmap is the sampled photo and matrix places it, so updatePageOverlay and
     * renderPageItems can repaint the photo without reading the database again.
     */
    protected class BitmapItem implements Cloneable {

        public Bitmap bitmap;
        public float left;
        public float top;
        public float right;
        public float bottom;
        public Matrix matrix;


        public BitmapItem() {
        }

        @Override
        public BitmapItem clone() {
            BitmapItem c = null;
            try {
                c = (BitmapItem) super.clone();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }
    }

    /**
     * A mark painted from an icon bitmap: insulin, event or medication check. The field holding
     * the id tells the touch listener what to open. pageIndex 2 marks a medication check, with
     * prevCol the dosing date, colorId the hour and count the minute. colIndex holds an insulin
     * record id and fromIndex an event record id, and rowIndex above 0 leads to the bolus popup.
     * Because pageIndex defaults to 1, only medication marks take the first branch.
     */
    protected class GraphCell implements Cloneable {

        public Bitmap bitmap;
        public Bitmap selectedBitmap;
        public Matrix matrix;
        public int pageIndex = 1;
        public float left;
        public float top;
        public float right;
        public float bottom;
        public int count;
        public int rowIndex = -1;
        public int colIndex = -1;

        public int fromIndex = -1;
        public int prevCol = -1;
        public int colorId = -1;

        public GraphCell() {
        }

        @Override
        public GraphCell clone() {
            GraphCell c = null;
            try {
                // The copy shares the same Bitmap, selected Bitmap and Matrix objects with the original.
                c = (GraphCell) super.clone();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }
    }

    /**
     * Tap box for one blood pressure reading: upper values go into calloutLists and lower values
     * into eventMarkers. color carries the record id passed to showPopup with detailSlotType.
     * startY is the upper edge and bottom the lower one.
     */
    protected class CalloutItem implements Cloneable {

        public float startX;
        public float startY;
        public float endX;
        public float bottom;
        public int color;

        @Override
        public CalloutItem clone() {
            CalloutItem c = null;
            try {
                c = (CalloutItem) super.clone();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }
    }

    // Scrolls back to the middle page in 5 px steps, then signals the end with 0.
    protected class ProgressTicker implements Runnable {
        /**
         * Sends offsets 5, 10, and so on up to 375 to progressHandler, one every 5 ms, then 0.
         * progressHandler turns each offset into a scroll measured from the start of page 2: to
         * the left after a slide to lowSlot, to the right otherwise. The closing 0 makes it report
         * any load errors. An interrupted sleep sends 0 without counting a step.
         */
        @Override
        public void run() {
            int i = 0;
            while (true) {
                try {
                    Thread.sleep(5);
                    i++;
                    progressHandler.sendEmptyMessage(i * 5);
                } catch (Exception e) {
                    progressHandler.sendEmptyMessage(0);
                    continue;
                }
                if (i >= 75) {
                    progressHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }
    }

    /**
     * Default shared preferences, static, so every instance sees the last assignment. CreateInit
     * sets it, so updateAxisRanges and createBitmaps, which read it directly, must run after
     * CreateInit.
     */
    protected static SharedPreferences prefs;
    protected ImageView headerImage;
    /**
     * Id last handed to showPopup or the memo dialog. onActivityResult reads it back for request
     * codes 1001, 1003 and 1005 to look up the edited record again.
     */
    protected int currentPage;
    protected float columnDpBase;
    private boolean hasInsulinData;
    protected ImageView footerIcon;
    protected int currentPageCount;
    protected float graphBottom;
    private int dayCount;
    protected LinearLayout[] dayContent;
    protected int oneDayCount;
    protected float hourWidth;
    /**
     * scrollX saved when amidaReady was set. From then on every scroll event moves the view back
     * to this position.
     */
    private int pendingScrollX;
    protected ImageView[] dayBadges;
    /**
     * lastSelectedDay, lastMemoSlot and lastDetailSlot hold the dosing date, hour and minute of
     * the medication mark opened through showInputDialog. Request code 1004 uses them to look the
     * check up again.
     */
    protected int lastSelectedDay;
    protected float columnDp;
    protected ImageView[] cellImages;
    protected DatePickerDialog datePickerDialog;
    protected Paint lowPaint;
    /**
     * False while a finger is down and true once it lifts. It chooses the 1/4 or the 1/6 damping
     * of forward scrolls, and AnimationRunner pulls the view back only while it is true.
     */
    private boolean flingEnabled;
    protected TextView[] dateLabels;
    protected Paint linePaint;
    protected Paint gridLinePaint;
    protected TextView[] countViews;
    protected Paint accentPaint;
    protected Paint markerPaint;
    protected LinearLayout[] rowLayouts;
    protected Paint altPointPaint;
    protected DailyGraphDialog popup;
    protected Button[] addButtons;
    protected Paint whitePaint;
    protected MeasMenuDialog inputDialog;
    protected Button[] editButtons;
    protected Paint markerLinePaint;
    protected DailyScaleSettingsDialog dataSource;
    protected TextView titleText;
    protected Paint tertiaryLinePaint;
    protected MemoDialog dayDialog;
    protected BitmapLoadTask[] bitmapTasks;
    protected Paint frameLinePaint;
    protected Bitmap[] bitmaps;
    protected Paint orangeStrokePaint;
    /**
     * Per-page completion flags. loadRunnable clears them and polls until every page it requested
     * is true. onPostExecute sets them, also after an error.
     */
    protected Boolean[] dayFlags;
    protected Paint lineStrokePaint;
    protected int lastMemoSlot;
    /**
     * Per-page error text written by createBitmaps or onPostExecute. An empty string means that
     * page had no error.
     */
    protected String[] errorMessages;
    protected Paint barLinePaint;
    protected int lastDetailSlot;
    /**
     * Left and right scale images for headerImage and footerIcon. Only a task started with
     * drawOverlay true paints them, and it recycles the previous pair first.
     */
    protected Bitmap topBitmap;
    protected Paint hourTextPaint;
    /**
     * Day offset, from -2 to 2, of the page whose start is nearest the scroll position; the scroll
     * listener sets it. The settings and calendar buttons use it so they act on the day being
     * shown.
     */
    protected int dayOffset;
    protected Bitmap bottomBitmap;
    protected Paint headerTextPaint;
    /**
     * Value of the Next_amida_town preference. createBitmaps uses it to choose which asset image
     * fills pages that lie after today.
     */
    protected int axisOffset;
    private DataSyncTask dataCache;
    protected Paint fillTextPaint;
    protected int dayWidth;
    /**
     * Glucose series helper created in CreateInit. drawGlucoseGraph3 loads, maps and filters its
     * records through it.
     */
    private GlucoseSeries cache;
    protected Paint crossPaint;
    protected int chartHeight;
    protected boolean dataLoaded;
    protected Paint bandPaint;
    protected int daysPerPage;
    protected int dayTotal;
    protected Paint noteTextPaint;
    protected boolean hasInsulinDataFlag;
    protected int lowDay;
    protected Paint insulinLabelPaint;
    protected int gridColumns;
    protected int highDay;
    protected Paint borderPaint;
    /**
     * 1 shows the summary label above each page's graph. loadRunnable adjusts the bitmap height
     * for it, and the touch listener adds the label's height to its vertical offset.
     */
    protected int dailyTotalMode;
    protected int avgDay;
    protected Paint accentTextPaint;
	/**
	 * Set when leaving through the back button or key, so scroll events raised while the activity
	 * closes are ignored.
	 */
	protected boolean backPressed = false;
	/**
	 * 1 draws each reading's value beside its point, and the point's tap box then grows to cover
	 * the text.
	 */
	protected int showValues = 0;
    protected Paint smallTextPaint;
    protected Paint gradientPaint;
    protected Paint lowPaint2;
    protected ArrayList<ChartPoint>[] chartPoints;
    protected Paint gridLinePaint2;
    /**
     * Width in pixels of one page, taken from fourthLayout in onWindowFocusChanged. Page i starts
     * at scroll offset i * chartWidth, and every page bitmap is this wide.
     */
    protected int chartWidth;
    protected ArrayList<CalloutItem>[] callouts;
    protected Paint labelPaint;
    protected int contentRight;
    protected ProgressDialog progressDialog;
    protected ArrayList<CalloutItem>[] subCallouts;
    protected Paint strokePaint;
    protected int imageWidth2;
    protected ArrayList<Integer>[] markerIndexes;
    protected Paint fillPaint;
    protected int imageHeight2;
    protected ArrayList<Integer>[] markerTypes;
    protected Paint shadowPaint;
	/**
	 * Height of the summary label, measured once in onWindowFocusChanged unless already set.
	 * loadRunnable adds it to or takes it from the bitmap height when the label's visibility is
	 * about to change.
	 */
	protected int contentHeight  = 0;
    /**
     * True after CreateInit. The first onWindowFocusChanged clears it, creates bitmapTasks and
     * starts the first load.
     */
    protected boolean initialized;
    protected ArrayList<Integer>[] noteIndexes;
    protected Paint axisPaint;
    private boolean firstLayout;
    protected ArrayList<ChartPoint>[] secondaryPoints;
    protected Paint valuePaint;
    protected boolean scrollLocked;
    protected ArrayList<Integer>[] pointColors;
    protected Paint circlePaint;
    protected boolean redrawPending;
    protected FloatBounds[] bounds;
    protected Paint rectPaint;
    protected DailyScaleSettingsDialog graphOptions;
    protected Integer[] startIndexes;
    protected Paint iconPaint;
    protected Rect drawRect;
    protected Integer[] endIndexes;
    protected Paint areaPaint;
    protected Bitmap graphBitmap;
    protected String[] dateStrings;
    protected Paint dotPaint;
    protected byte[][] imageBytes;
    protected Paint titlePaint;
    protected ArrayList<BitmapItem>[] bitmapItems;
    protected DashedLine dashedLine;
    protected int selectedIndex;
    /**
     * Mode of the running load: defaultMode redraws all five pages, lowSlot pages 0 and 1, and
     * anything else pages 3 and 4.
     */
    protected int loadMode;
    protected ArrayList<Integer>[] bitmapIndexes;
    protected Display display;
    protected DisplayMetrics metrics;
    protected float topY;
    protected ArrayList<GraphCell>[] graphCells;
    protected float middleY;
    protected ArrayList<Integer>[] cellIndexes;
    protected float bottomY;
    protected LinearLayout headerLayout;
    protected float plotHeight;
    protected LinearLayout footerLayout;
    protected DailyValue[] dailyValues;
    protected float leftX;
    private int[] slotOrder;
    protected LinearLayout graphLayout;
    protected MyTouchScrollView scrollView;
    protected float rightX;
    protected LinearLayout buttonLayout;
    protected int measYear;
    protected float columnWidth2;
    private SharedPreferences settings;
    protected LinearLayout dateLayout;
    protected int measMonth;
    protected float barMaxHeight;
    private boolean scrolling;
    protected FrameLayout graphFrame;
    protected int measDay;
    protected float barWidth;
    private boolean touchEnabled;
    protected int baseRequestCode = 100;
    /**
     * Request code for the meal image view opened by openLandscapeGraph. A true 'edit' extra in
     * the result marks the data for reload.
     */
    protected int requestCode = 101;
    protected final String label = "dailygraph.jpg";
    /**
     * Page and scale bitmaps use RGB_565, which has no alpha channel. Icons and rounded photos use
     * ARGB_8888 because they need transparency, and toRoundedBitmap depends on it for its SRC_IN
     * mask.
     */
    protected final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    protected final Bitmap.Config bitmapConfig2 = Bitmap.Config.ARGB_8888;
    /**
     * Defaults of four axes, four values each. The constructor gives the working fields the same
     * values, and updateAxisRanges later replaces them from the chosen scale modes.
     */
    protected final int defaultMaxRange1;
    protected final int defaultMinRange1;
    protected final int defaultStepRange1;
    protected final int defaultDivisionsRange1;
    protected final int hoursPerDay;
    protected final int hourMin;
    protected final int hourStep;
    protected final int hourDivisions;
    protected int maxRange1;
    protected int minRange1;
    protected int stepRange1;
    protected int divisionsRange1;
    protected final int defaultMaxRange2;
    protected final int defaultMinRange2;
    protected final int defaultStepRange2;
    protected final int defaultDivisionsRange2;
    protected int maxRange2;
    protected int minRange2;
    protected int stepRange2;
    protected int divisionsRange2;
    protected final int defaultMaxRange3;
    protected final int defaultMinRange3;
    protected final int defaultStepRange3;
    protected final int defaultDivisionsRange3;
    protected int maxRange3;
    protected int minRange3;
    protected int stepRange3;
    protected int divisionsRange3;
    protected final int defaultMaxRange4;
    protected final int defaultMinRange4;
    protected final int defaultStepRange4;
    protected final int defaultDivisionsRange4;
    protected int maxRange4;
    protected int minRange4;
    protected int stepRange4;
    protected int divisionsRange4;
    protected int stateOne;
    protected int stateTwo;
    protected int indexZero;
    protected int indexOne;
    protected int indexTwo;
    protected int indexThree;
    protected int indexFour;
    protected int indexFive;
    protected int indexSix;
    protected int indexSeven;
    protected int indexEight;
    protected int defaultMode;
	/**
	 * The constructor changes lowSlot to 1. Together with defaultMode 0 and highSlot 2, these
	 * values pick the direction in slideGraphs and the pages loadRunnable requests.
	 */
	protected int lowSlot = 0;
    protected int highSlot;
    protected int extraMode;
    protected float barScale;
    protected boolean a1Ready;
    public final int typeOne;
    public final int typeTwo;
    /**
     * Event and medication icons are drawn at 55% of their resource size, and their tap boxes use
     * the same scale.
     */
    protected float iconScale;
    /**
     * True while the view is moving onto a day after today. Forward scrolls are then damped and
     * AnimationRunner may pull the view back. It starts true.
     */
    private boolean bounceEnabled;
    /**
     * Factor applied to the size limits of default meal images; at 1.0 they get the same box as
     * real photos.
     */
    protected float iconScaleBase;
    /**
     * baseTextSize, in dp, is the smaller size used for unit captions above the scales.
     * scaledTextSize is set back afterwards and used for the scale numbers.
     */
    protected int baseTextSize;
    protected int scaledTextSize;
    public int[] markImageResArray;
    /**
     * imageHeight is the height of the region createBitmaps decodes from the amida asset; the
     * region's width follows the page's aspect ratio.
     */
    protected int imageWidth;
    protected int imageHeight;
    protected final int levelOne;
    protected final int levelTwo;
    protected final int levelThree;
    protected final int levelFour;
    private boolean graphReady;
	/**
	 * Set once the view has been pulled three quarters of a page past anchorSlot, just before
	 * slideGraphs opens GraphDisp02AmidaActivity. Afterwards scroll events only hold the view at
	 * pendingScrollX.
	 */
	private boolean amidaReady = false;
    /**
     * Scroll position AnimationRunner tracks and sends to positionHandler.
     */
    private int currentPosition;
    /**
     * Start offset of the page at which scrolling onto a future day began, or -1 when none.
     * AnimationRunner pulls the view back no further than this.
     */
    private int anchorSlot;

    /**
     * Used by the platform date picker on newer SDKs. It receives a zero-based month, which
     * isNotAfterToday expects as it is.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // A rejected date leaves year, month and day unchanged.
            if (isNotAfterToday(year, monthOfYear, dayOfMonth)) {
                DailyGraphActivity2.this.year = year;
                // DatePicker months are zero-based, while month is stored 1-based.
                DailyGraphActivity2.this.month = monthOfYear + 1;
                DailyGraphActivity2.this.day = dayOfMonth;

                // Loads all five pages again around the new date.
                reloadGraph(defaultMode);


            } else {
                showAlert();
            }


        }

    };

    public DailyGraphActivity2() {
        // Each axis keeps divisions = (max - min) / step: (300 - 0) / 50 = 6, (180 - 60) / 20 = 6,
        // (3000 - 0) / 500 = 6 and (150 - 0) / 25 = 6. Hours follow the same rule: 24 / 4 = 6. The
        // axes' working values start equal to the defaults.
        defaultMaxRange1 = 300;
        defaultMinRange1 = 0;
        defaultStepRange1 = 50;
        defaultDivisionsRange1 = 6;
        hoursPerDay = 24;
        hourMin = 0;
        hourStep = 4;
        hourDivisions = 6;
        glucoseRange = 300;
        valueMin = 0;
        glucoseStepSize = 50;
        gridDivisions = 6;
        defaultMaxRange2 = 180;
        defaultMinRange2 = 60;
        defaultStepRange2 = 20;
        defaultDivisionsRange2 = 6;
        controlMax = 180;
        controlMin = 60;
        controlStep = 20;
        controlDivisionsCount = 6;
        defaultMaxRange3 = 3000;
        defaultMinRange3 = 0;
        defaultStepRange3 = 500;
        defaultDivisionsRange3 = 6;
        lastValue = 3000;
        stepsAxisMin = 0;
        mealStep = 500;
        // activeIndex is the division count of the steps axis, 6 here. updateAxisRanges divides
        // the chosen maximum by it to get the step.
        activeIndex = (3000 - 0) / 500;
        defaultMaxRange4 = 150;
        defaultMinRange4 = 0;
        defaultStepRange4 = 25;
        defaultDivisionsRange4 = 6;
        calorieMax = 150;
        doubleValueMin = 0;
        calorieStep = 25;
        calorieDivisions = 6;
        // calendarMode and memoSlotType are both 1, and memoMode and detailSlotType both 2. So a
        // lastSelectedMode set by the calendar or memo button also passes the touch listener's
        // comparisons with these slot types.
        calendarMode = 1;
        memoMode = 2;
        indexZero = 0;
        memoSlotType = 1;
        detailSlotType = 2;
        dateIndexA = 3;
        displayIndex = 4;
        memoType = 5;
        rowPopupType = 6;
        // pointTypeF and changeCount are the two modes of updatePageOverlay: an icon or a meal
        // photo.
        pointTypeF = 7;
        changeCount = 8;
        defaultMode = 0;
        lowSlot = 1;
        highSlot = 2;
        amidaNavId = 3;
        barScale = 0.7F;
        a1Ready = false;
        typeOne = 1;
        typeTwo = 2;
        iconScale = 0.55F;
        bounceEnabled = true;
        iconScaleBase = 1.0F;
        baseTextSize = 11;
        scaledTextSize = 14;
        // Badge images for self-assessment values 1 to 5. updateHeader reads entry value - 1, so a
        // value outside 1 to 5 throws into its catch and the badge keeps its previous image.
        markImageRes = new int[]{DrawableIds.markImage1, DrawableIds.markImage2, DrawableIds.markImage3,
                DrawableIds.markImage4, DrawableIds.markImage5};
        imageWidth = 1863;
        imageHeight = 472;
        levelOne = 1;
        levelTwo = 2;
        levelThree = 3;
        levelFour = 4;
        graphReady = false;
        amidaReady = false;
        currentPosition = 0;
        anchorSlot = -1;
    }

    /**
     * Non-restricted builds share a screenshot. ScreenshotUtil captures the activity, the image is
     * compressed to JPEG at quality 90, stored under a fixed name in the package directory and
     * handed to ImageFileExporter.shareText as image/jpeg. An IOException only prints its trace.
     */
    private void shareGraphImage() {

        Bitmap screenshot = ScreenshotUtil.takeScreenshot(this);
        String fileName = "dailyGraph" + ".jpg";
        try {
            Log.e("==========TEST==", "TEMP: " + fileName);

            ImageFileExporter.saveFileToPackageDir(this, fileName, compressBitmap(screenshot, Bitmap.CompressFormat.JPEG, 90));
            ImageFileExporter.shareText(this, this, "", fileName, "image/jpeg");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the whole image into memory and returns the bytes; quality runs from 0 to 100 for
     * lossy formats.
     */
    private static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);
        return stream.toByteArray();
    }


    /**
     * Clips the segment that leaves the day's last point toward a reading of the next day. The
     * arguments are the other point's x, this point's x, then the two y values in the same order.
     * The fitted coefficients are read as intercept get(0) and slope get(1). On any exception the
     * result stays at (0, 0).
     */
    private PointF clipStartPoint(final float x1, final float x2, final float y1, final float y2) {
        PointF result = new PointF();
        try {
            ArrayList<Double> x = null;
            ArrayList<Double> y = null;

            x = new ArrayList<>();
            y = new ArrayList<>();
            x.clear();
            y.clear();

            x.add((double) x1);
            x.add((double) x2);
            y.add((double) y1);
            y.add((double) y2);

            // Line through both points: y = coefficients[1] * x + coefficients[0]
            final ArrayList<Double> coefficients = PolynomialFitter
                .leastSquares(x, y, 2);

            float leftPointX = x1;
            float leftPointY = y1;

            // With screen y growing downward, the fitted line is checked at rightX: under bottomY
            // keeps the first point, past bottomY2 moves the point to where the line crosses
            // bottomY2, and anything else moves x to rightX.
            if (!((float) (coefficients.get(1) * rightX + coefficients.get(0)) < bottomY)) {
                if ((float) (coefficients.get(1) * rightX + coefficients.get(0)) > bottomY2) {
                    leftPointX = (float) ((bottomY2 - coefficients.get(0)) / coefficients.get(1));
                    leftPointY = bottomY2;
                } else {
                    leftPointX = rightX;
                }
            }

            result.set(leftPointX, leftPointY);
        } catch (Exception e) {
            e.getMessage();
        }
        return result;

    }

    /**
     * Clips the segment that joins the day's first point to a reading of the previous day, at the
     * left edge. The argument order matches clipStartPoint, and an exception also gives (0, 0).
     */
    private PointF clipEndPoint(final float x1, final float x2, final float y1, final float y2) {
        PointF result = new PointF();
        try {
            ArrayList<Double> x = null;
            ArrayList<Double> y = null;
            x = new ArrayList<>();
            y = new ArrayList<>();
            x.clear();
            y.clear();

            x.add((double) x1);
            x.add((double) x2);
            y.add((double) y1);
            y.add((double) y2);

            // Line through both points: y = coefficients[1] * x + coefficients[0]
            final ArrayList<Double> coefficients = PolynomialFitter
                .leastSquares(x, y, 2);
            float rightPointX = x1;
            float rightPointY = y1;

            // The line is checked at leftX. For y = 2x + 10, leftX 100 and bottomY2 200, y there is
            // 210, so the point becomes ((200 - 10) / 2, 200) = (95, 200). Between bottomY and
            // bottomY2 it becomes (leftX, line value), and under bottomY it keeps (x1, y1).
            if ((float) (coefficients.get(1) * leftX + coefficients.get(0)) > bottomY2) {
                rightPointX = (float) ((bottomY2 - coefficients.get(0)) / coefficients.get(1));
                rightPointY = bottomY2;
            } else if (!((float) (coefficients.get(1) * leftX + coefficients.get(0)) < bottomY)) {
                rightPointX = leftX;
                rightPointY =
                    (float) (coefficients.get(1) * leftX + coefficients.get(0));
            }

            result.set(rightPointX, rightPointY);
        } catch (Exception e) {
            e.getMessage();
        }
        return result;

    }

    /**
     * Top edge of the window's visible display frame. sendGraphImage shifts its drawings down by
     * it.
     */
    private int getStatusBarHeight() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Places a reading from after the page's day to the right of rightX, by its minute distance
     * from 23:59 of the page date times the width of one minute. With columnWidth2 1440 and a
     * distance of 31 minutes, x is rightX + 31. Both points share that x, with y from the first
     * and second values. pageYear, pageMonth and pageDay must already be set by drawGlucoseGraph3.
     */
    private List<PointF> getDataPoints(final GlucoseRecord value) {
        final List<PointF> result = new ArrayList<>();
        try {
            PointF startPoint = new PointF();
            PointF endPoint = new PointF();

            if(value != null){
                Calendar c1 = Calendar.getInstance();
                c1.set(value.getYear(), value.getMonth() - 1, value.getDay(), value.getHour(), value.getMinute());

                // End of the displayed day
                Calendar c2 = Calendar.getInstance();
                c2.set(pageYear, pageMonth - 1, pageDay, 23, 59);
                float x = 0;
                x = rightX;
                x = x + columnWidth2 / 1440f * AppState.minutesBetween(c2, c1);

                float lowY = glucoseToYLow(value.getValue());
                float highY = glucoseToYLow(value.getSecondValue());

                startPoint.set(x, lowY);
                endPoint.set(x, highY);

            }else{
                // No reading gives x leftX and y -1. Callers read that as no next point because x
                // is not past leftX.
                startPoint.set(leftX,-1);
                endPoint.set(leftX,-1);
            }

            result.add(startPoint);
            result.add(endPoint);



        } catch (Exception e) {
            e.getMessage();
        }
        return result;

    }

    /**
     * Created with the no-argument constructor while the activity is built, so it handles messages
     * on the main thread's looper. AnimationRunner posts scroll positions to it from its own
     * thread. Only positive values scroll, so a closing 0 does nothing.
     */
    protected Handler positionHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what > 0) {
                DailyGraphActivity2.this.scrollView.scrollTo(msg.what,DailyGraphActivity2.this.scrollView.getScrollY());
            }
        }
    };

    protected Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what > 0) {
                // After a slide to lowSlot the offset is taken away from the start of page 2;
                // after any other load it is added to it.
                if (loadMode == lowSlot) {

                    DailyGraphActivity2.this.scrollView.scrollTo(chartWidth * 2 - msg.what, DailyGraphActivity2.this.scrollView.getScrollY());



                } else {

                    DailyGraphActivity2.this.scrollView.scrollTo(chartWidth * 2 + msg.what, DailyGraphActivity2.this.scrollView.getScrollY());


                }
            } else {
                // A 0 message is the end signal and reports load errors. errorMessages must hold
                // five entries, and a null entry counts as a failure. A failure in slot 3 shows as
                // "exception. img[3]" followed by its text, one line per failing slot.
                String errorMsg = "";
                for (int a = 0; a < 5; a++) {
                    if (!"".equals(errorMessages[a])) {
                        if (errorMsg.equals("")) {
                            errorMsg = "exception. img[" + String.valueOf(a) + "]" + errorMessages[a];
                        } else {
                            errorMsg = errorMsg + "\n" + "exception. img[" + String.valueOf(a) + "]" + errorMessages[a];
                        }

                    }

                }
                if (!errorMsg.equals("")) {
                    Toast.makeText(AppState.appContext, errorMsg, Toast.LENGTH_SHORT ).show();
                }


            }
        }
    };

    // Requests the graph images for the current mode, waits until they are loaded, then scrolls.
    protected Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // Clears the completion flags and error texts of all five pages, including those
                // this mode does not reload.
                for (int a = 0; a < 5; a++) {
                    dayFlags[a] = false;
                    errorMessages[a] = "";
                }

                // contentRight becomes the height of the new page bitmaps: the image view's
                // current height, plus the label height when the label is still visible but
                // dailyTotalMode is no longer 1, or minus it when the label is hidden but
                // dailyTotalMode is now 1. With a 500 px image and a 40 px label these give 540
                // and 460; every other case keeps 500.
                if (loadMode == defaultMode) {
                    if (countViews[0].getVisibility() == View.VISIBLE) {
                        int extra;
                        extra = dailyTotalMode != 1 ?
                            cellImages[0].getHeight() + contentHeight : cellImages[0].getHeight();

                        contentRight = extra;
                    } else {
                        int extra;
                        extra = dailyTotalMode == 1 ?
                            cellImages[0].getHeight() - contentHeight : cellImages[0].getHeight();

                        contentRight = extra;
                    }

                    // Only page 0's task also paints the two scale images.
                    updateGraph(0, true);
                    updateGraph(1, false);
                    updateGraph(2, false);
                    updateGraph(3, false);
                    updateGraph(4, false);
                } else if (loadMode == lowSlot) {
                    updateGraph(0, false);
                    updateGraph(1, false);
                } else {
                    updateGraph(3, false);
                    updateGraph(4, false);
                }



                // Polls every 10 ms on this worker thread. dayFlags changes only in onPostExecute,
                // so the loop ends once each requested page's task has posted its result.
                while (true) {


                    if (loadMode == defaultMode) {

                        if ((dayFlags[0] && dayFlags[1] && dayFlags[2] && dayFlags[3] && dayFlags[4])) {
                            break;
                        }
                    } else if (loadMode == lowSlot) {

                        if ((dayFlags[0] && dayFlags[1])) {

                            break;
                        }
                    } else {
                        if ((dayFlags[3] && dayFlags[4])) {
                            break;
                        }
                    }

                    Thread.sleep(10);
                }
                progressDialog.dismiss();

                // A full load centres page 2 and reports errors at once. A slide jumps to the
                // start of page 2 and lets ProgressTicker move the view and report when it ends.
                if (loadMode == defaultMode) {

                    centerScroll();

                    progressHandler.sendEmptyMessage(0);
                } else {
                    scrollView.scrollTo( chartWidth * 2, scrollView.getScrollY());
                    final Thread progressThread = new Thread(new ProgressTicker());
                    progressThread.start();
                }
            } catch (Exception e) {

                logMessage("UpdateGraph err. " + e.getMessage());
            }
        }
    };
    //ログ出力（現在は何もしない）
    public static void logMessage(String s) {
    }
    protected Paint gridPaint;
    protected Bitmap baseBitmap;
    protected Bitmap overlayBitmap;
    private SharedPreferences amidaPrefs;

    /**
     * Used by restricted builds and after permission request 120 is granted. Composes the root
     * view's drawing cache with frame images stretched over both ends, a logo and a caption, saves
     * it as dailygraph.jpg and shares it as image/jpeg. Any exception is logged and nothing is
     * shared.
     */
    private void sendGraphImage() {
        try {

            View view = titleText.getRootView();
            view.setDrawingCacheEnabled(false);
            view.setDrawingCacheEnabled(true);

            // 画像取得
            Canvas canvas;
            Bitmap bitmap;
            view.buildDrawingCache();
            // When the cache is empty, the view is measured without limits and laid out again. If
            // the cache is still empty, the view is drawn straight into a new ARGB_8888 bitmap.
            if (view.getDrawingCache() == null) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

                view.setDrawingCacheEnabled(false);
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();

                if (view.getDrawingCache() == null) {
                    bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    view.draw(canvas);
                } else {
                    bitmap = view.getDrawingCache();
                    canvas = new Canvas(bitmap);
                }
            } else {
                // The cache is copied here, so drawing on the canvas below leaves the view's own
                // cache untouched.
                bitmap = Bitmap.createBitmap(view.getDrawingCache());
                canvas = new Canvas(bitmap);
            }

            Bitmap bm_Temp = BitmapFactory.decodeResource(getResources(), DrawableIds.headerFrame);
            Rect FullRect_Temp = new Rect(0, 0, bm_Temp.getWidth(), bm_Temp.getHeight());
            float diff_height = getStatusBarHeight();

            // The frame image is stretched to 1.1 times the width of chartFrame at the left end,
            // and again at the right end, whose right edge is 2 * chartFrame width + chartWidth.
            // With chartFrame 100 px and chartWidth 800 px, the right frame spans 890 to 1000.
            RectF DispAreaTemp = new RectF(0, diff_height, 0 + 1.1f * (float) this.chartFrame.getWidth(), diff_height + (float) this.chartFrame.getHeight());
            canvas.drawBitmap(bm_Temp, FullRect_Temp, DispAreaTemp, null);

            String s_SelectDay = getResources().getString(StringIds.graphCaption);
            DispAreaTemp = new RectF(0 + 2 * this.chartFrame.getWidth() + this.chartWidth - 1.1f * (float) this.chartFrame.getWidth(), diff_height, 0 + 2 * this.chartFrame.getWidth() + this.chartWidth, diff_height + (float) this.chartFrame.getHeight());
            canvas.drawBitmap(bm_Temp, FullRect_Temp, DispAreaTemp, null);


            Bitmap bm_Logo = BitmapFactory.decodeResource(getResources(), DrawableIds.logo);
            Rect logoRect = new Rect(0, 0, bm_Logo.getWidth(), bm_Logo.getHeight());
            // The logo is scaled to 60% of the frame height and starts 20% of the frame height
            // below the status bar. Its left edge is leftX * 0.05, which is 0 once createBitmaps
            // has set leftX to 0.
            final float scale = this.chartFrame.getHeight() * 0.6f / (float) bm_Logo.getHeight();
            final float left = 0 + this.leftX * 0.05f;
            final float top = getStatusBarHeight() + (float) this.chartFrame.getHeight() * 0.2f;
            final RectF targetRect = new RectF(left, top, left + (bm_Logo.getWidth() * scale), top + (bm_Logo.getHeight() * scale));
            canvas.drawBitmap(bm_Logo, logoRect, targetRect, null);

            String logotxt = getResources().getString(StringIds.graphCaption);

            final float textwidth = smallTextPaint.measureText(logotxt);

            // The caption ends at 99% of the composed width and sits at 97% of the frame height,
            // drawn with the 8 dp smallTextPaint.
            canvas.drawText(logotxt, 0 + 0.99f * (2 * this.chartFrame.getWidth() + this.chartWidth) - textwidth, getStatusBarHeight() + 0.97f * this.chartFrame.getHeight(), smallTextPaint);

            Log.e("==========TEST==", "TEMP: dailygraph.jpg");
            ImageFileExporter.saveFileToPackageDir(this, "dailygraph.jpg", compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90));
            ImageFileExporter.shareText(this, this, "", "dailygraph.jpg", "image/jpeg");

        } catch (Exception ex) {
            logMessage("BtnPicSend_Click err. " + ex.getMessage());
        }
    }

    /**
     * Reads the stored choice of amida image from its own preferences file, giving 1 when nothing
     * is stored.
     */
    private int getNextAmidaTown() {
        amidaPrefs = AppState.appContext.getSharedPreferences("Next_amida_town", Context.MODE_PRIVATE);
        return amidaPrefs.getInt("Next_amida_town", 1);
    }

    protected int maxValue;

    /**
     * Starts a DataSyncTask for category 2 only when IxdadexTable.loadCollaboByCategory(2) returns
     * non-null; otherwise it only logs. Called on create and before each add-measurement screen.
     * Exceptions are swallowed.
     */
    private void startIxdadexSync() {
        try {
            Log.i("GraphDisp02_Land_Base", "StartIXDADEXSync---------CTG_VITAL_ACTIVITY--------");
            if (IxdadexTable.loadCollaboByCategory(2) != null) {
                dataCache = new DataSyncTask(this, 2);
                dataCache.execute();
            } else {
                //連携するデバイスがないことを通知
                Log.i("GraphDisp02_Land_Base", "[ERR]連携するデバイスがない");
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }
    protected int pageCount;

    /**
     * Places a reading from before the page's day to the left of leftX, by its minute distance
     * from 00:00 of the page date. With columnWidth2 1440 and 20 minutes, x is leftX - 20. No
     * reading gives x rightX and y -1, which drawGlucoseGraph3 reads as no previous point because
     * x is not left of rightX.
     */
    private List<PointF> buildRecordPoints(GlucoseRecord record) {
        List<PointF> list = new ArrayList<PointF>();
        try {
            PointF point1, point2;
            point1 = new PointF();
            point2 = new PointF();
            if (record != null) {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(record.getYear(), record.getMonth() - 1, record.getDay(), record.getHour(), record.getMinute());
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(pageYear, pageMonth - 1, pageDay, 0, 0);
                float x = this.leftX - (columnWidth2 / (24.0f * 60.0f) * AppState.minutesBetween(calendar2, calendar1));
                point1.set(x, glucoseToYLow(record.getValue()));
                point2.set(x, glucoseToYLow(record.getSecondValue()));
            } else {
                point1.set(this.rightX, -1.0f);
                point2.set(this.rightX, -1.0f);
            }
            list.add(point1);
            list.add(point2);
        } catch (Exception ex) {
            ex.getMessage();
        }
        return list;
    }

    /**
     * Gives where the day's line starts, from the pair of readings around midnight. When the
     * second reading is not between 00:00 and 00:14, the first reading is simply placed left of
     * the page by buildRecordPoints. Otherwise both values are moved back along the per-minute
     * slope between the two readings. A null list gives x leftX and y -1.
     */
    private List<PointF> buildTrailingLine(List<GlucoseRecord> list) {
        List<PointF> result = new ArrayList<PointF>();
        try {
            PointF point1, point2;
            point1 = new PointF();
            point2 = new PointF();
            if (list != null) {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(list.get(0).getYear(), list.get(0).getMonth() - 1, list.get(0).getDay(), list.get(0).getHour(), list.get(0).getMinute());
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(list.get(1).getYear(), list.get(1).getMonth() - 1, list.get(1).getDay(), list.get(1).getHour(), list.get(1).getMinute());
                Calendar calendar3 = Calendar.getInstance();
                calendar3.set(list.get(1).getYear(), list.get(1).getMonth() - 1, list.get(1).getDay(), 0, 0);

                // startX and endX hold value differences, not positions. For values 100 and 130,
                // with AppState.minutesBetween giving 15, the slope is 2 per minute. With addTime
                // 10 the point lies 10 minutes of width left of the second reading, and its value
                // is 130 - 2 * 10 = 110.
                int dateDiff = AppState.minutesBetween(calendar2, calendar1);
                float startX = list.get(1).getValue() - list.get(0).getValue();
                float endX = list.get(1).getSecondValue() - list.get(0).getSecondValue();
                float segment = 0;
                float segmentX = startX / (float) dateDiff;
                float segmentY = endX / (float) dateDiff;

                if (list.get(1).getHour() != 0 || list.get(1).getMinute() >= 15) {
                    return buildRecordPoints(list.get(0));
                }

                final int addTime = AppState.minutesBetween(calendar3, calendar1);
                final float xPosition = segment + -hourWidth / 60f * addTime;
                point1.set(list.get(1).getX() + xPosition, glucoseToYLow(list.get(1).getValue() + (segment - (segmentX * addTime))));
                point2.set(list.get(1).getSecondX() + xPosition, glucoseToYLow(list.get(1).getSecondValue() + (segment - (segmentY * addTime))));
            } else {
                point1.set(this.leftX, -1.0f);
                point2.set(this.leftX, -1.0f);
            }

            result.add(point1);
            result.add(point2);
        } catch (Exception ex) {
            ex.getMessage();
        }

        return result;
    }

    protected int bottomMargin;
    protected FrameLayout chartFrame;

    /**
     * Gives where the day's line ends toward the next day. When the first reading is at 23:46 or
     * later, its point is moved right by addTime minutes of width and its values forward along the
     * slope to the second reading. Otherwise the second reading is placed right of the page by
     * getDataPoints. A null list gives x leftX and y -1.
     */
    private List<PointF> buildLeadingLine(List<GlucoseRecord> list) {
        List<PointF> result = new ArrayList<PointF>();
        try {
            PointF point1, point2;
            point1 = new PointF();
            point2 = new PointF();
            if (list != null) {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(list.get(0).getYear(), list.get(0).getMonth() - 1, list.get(0).getDay(), list.get(0).getHour(), list.get(0).getMinute());
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(list.get(1).getYear(), list.get(1).getMonth() - 1, list.get(1).getDay(), list.get(1).getHour(), list.get(1).getMinute());
                Calendar calendar3 = Calendar.getInstance();
                calendar3.set(list.get(1).getYear(), list.get(1).getMonth() - 1, list.get(1).getDay(), 0, 0);

                int dateDiff = AppState.minutesBetween(calendar2, calendar1);
                float startX = list.get(1).getValue() - list.get(0).getValue();
                float endX = list.get(1).getSecondValue() - list.get(0).getSecondValue();
                float segment = 0;
                float segmentX = startX / (float) dateDiff;
                float segmentY = endX / (float) dateDiff;

                if (list.get(0).getHour() == 23 && list.get(0).getMinute() >= 46) {
                    final int addTime = AppState.minutesBetween(calendar3, calendar1);
                    final float xPosition = segment + hourWidth / 60f * addTime;
                    point1.set(list.get(0).getX() + xPosition, glucoseToYLow(list.get(0).getValue() + (segment + (segmentX * addTime))));
                    point2.set(list.get(0).getSecondX() + xPosition, glucoseToYLow(list.get(0).getSecondValue() + (segment + (segmentY * addTime))));
                } else {
                    return getDataPoints(list.get(1));
                }
            } else {
                point1.set(this.leftX, -1.0f);
                point2.set(this.leftX, -1.0f);
            }

            result.add(point1);
            result.add(point2);
        } catch (Exception ex) {
            ex.getMessage();
        }
        return result;
    }

    /**
     * Records are updated in place, and filterByInterpolation may return null. Only hour and
     * minute feed x, so every record lands on the same day's axis whatever its date.
     */
    private List<GlucoseRecord> mapRecordsToCanvas(List<GlucoseRecord> list) {
        if (list != null) {
            list = cache.filterByInterpolation(list);
            if (list != null) {
                for (int index = 0; index < list.size(); index++) {
                    GlucoseRecord r = list.get(index);
                    if (r.hasSecondValue()) {
                        list.get(index).setSecondX(timeToX(r.getHour(), r.getMinute()));
                        list.get(index).setSecondY(glucoseToY(r.getSecondValue()));
                    }
                    list.get(index).setX(timeToX(r.getHour(), r.getMinute()));
                    list.get(index).setY(glucoseToY(r.getValue()));
                }
            }
        }
        return list;
    }
    protected ArrayList<Integer>[] indexLists;
    protected ArrayList<Integer>[] xLists;
    protected ArrayList<Integer>[] drawnIndexes;
    protected int month;
    protected int day;
    protected int year;
    protected int borderSize;
    protected int columnCount;
    protected int columnWidth;
    protected int colorStepLow;
    protected int colorStepHigh;
	protected int anchorOffset;
	protected int lineWidth;
	protected int lineSpacing;
	// 日付表示メニューモード
	protected int calendarMode;
	// メモメニューモード
	protected int memoMode;
	private int[] dateKeys;
	/**
	 * True while an AnimationRunner loop should go on; clearing it ends the loop at its next pass.
	 */
	private boolean running = false;
	// 阿弥陀ページ移動
	protected int amidaNavId = 0;
	/**
	 * Request code for the add-measurement screen. onActivityResult asks for a reload when it
	 * returns a true 'edit' extra.
	 */
	protected int addMeasRequestCode = 100;
	protected Button[] memoButtons;
	protected int lowLimit2;
	protected int selectedValue;
	protected Paint graphPaint;

	// 指定スロットに応じて表示日付を2日分ずらし、グラフを入れ替えて再描画する
	private void slideGraphs(int slot){
		try {

			int i;
			// Moving back two days copies pages 0 to 2 onto 2 to 4. The loop runs from 2 down to
			// 0, so page 2 is copied to 4 before page 0 overwrites it. Badge bitmaps, memo fields
			// and the items inside the cloned lists end up shared between pages.
			if(slot == lowSlot){

				// 2画面分、日付を減算する

				java.util.Calendar date = java.util.Calendar.getInstance();

				date.set(year, month - 1, day);
				date.add(java.util.Calendar.DATE, -2);

				year = date.get(java.util.Calendar.YEAR);
				month = date.get(java.util.Calendar.MONTH) + 1;

				day = date.get(java.util.Calendar.DATE);

				// インデックス0～2に表示されていた内容をコピーして、インデックス2～4へ移す
				for(i = 2;i >= 0;i--){

					// copy(..., true) gives each page its own mutable bitmap, which
					// updatePageOverlay needs in order to draw on it.
					bitmaps[i + 2] = bitmaps[i].copy(bitmapConfig, true);
					cellImages[i + 2].setImageBitmap(bitmaps[i + 2]);

					dayBadges[i + 2].setImageBitmap(((BitmapDrawable)dayBadges[i].getDrawable()).getBitmap());
					dayBadges[i + 2].setVisibility(dayBadges[i].getVisibility());

					dateLabels[i + 2].setText(dateLabels[i].getText());
					dateLabels[i + 2].setTextColor(dateLabels[i].getTextColors());

					dateKeys[i + 2] = dateKeys[i];

					countViews[i + 2].setText(countViews[i].getText());

					memoButtons[i + 2].setVisibility(memoButtons[i].getVisibility());

					if(graphRegions[i] == null){
						graphRegions[i + 2] = null;
					}else{
						graphRegions[i + 2] = graphRegions[i].clone();
					}

					dayValues[i + 2] = dayValues[i];
					pageIndexes[i + 2] = pageIndexes[i];
					dayNotes[i + 2] = dayNotes[i];
					if(dayThumbnails[i] == null){
						dayThumbnails[i + 2] = null;
					}else{
						dayThumbnails[i + 2] = dayThumbnails[i].clone();
					}

					// ArrayList.clone copies the list but not its items, so both pages refer to
					// the same ChartPoint and other item objects until the source page gets new
					// lists.
					pointLists[i + 2] = (ArrayList<ChartPoint>) pointLists[i].clone();
					dotPointsAlt[i + 2] = (ArrayList<ChartPoint>) dotPointsAlt[i].clone();
					calloutLists[i + 2] = (ArrayList<CalloutItem>) calloutLists[i].clone();
					eventMarkers[i + 2] = (ArrayList<CalloutItem>) eventMarkers[i].clone();
					bitmapItems[i + 2] = (ArrayList<BitmapItem>) bitmapItems[i].clone();
					cellLists[i + 2] = (ArrayList<GraphCell>) cellLists[i].clone();
					indexLists[i + 2] = (ArrayList<Integer>) indexLists[i].clone();
					drawnIndexes[i + 2] = (ArrayList<Integer>) drawnIndexes[i].clone();
					calloutIndexes[i + 2] = (ArrayList<Integer>) calloutIndexes[i].clone();
					hitIndexesLower[i + 2] = (ArrayList<Integer>) hitIndexesLower[i].clone();
					mealIndexes[i + 2] = (ArrayList<Integer>) mealIndexes[i].clone();
					iconIndexes[i + 2] = (ArrayList<Integer>) iconIndexes[i].clone();
				}

				// 一旦クリアしてから再取得
				for(i = 0;i < 2;i++){
					// Pages 0 and 1 get new empty lists before reloading. Page 2 keeps what was
					// copied in, the old page 0.
					pointLists[i] = new ArrayList<ChartPoint>();
					pointLists[i].clear();
					dotPointsAlt[i] = new ArrayList<ChartPoint>();
					dotPointsAlt[i].clear();
					calloutLists[i] = new ArrayList<CalloutItem>();
					calloutLists[i].clear();
					eventMarkers[i] = new ArrayList<CalloutItem>();
					eventMarkers[i].clear();
					bitmapItems[i] = new ArrayList<BitmapItem>();
					bitmapItems[i].clear();
					cellLists[i] = new ArrayList<GraphCell>();
					cellLists[i].clear();
					indexLists[i] = new ArrayList<Integer>();
					indexLists[i].clear();
					drawnIndexes[i] = new ArrayList<Integer>();
					drawnIndexes[i].clear();
					calloutIndexes[i] = new ArrayList<Integer>();
					calloutIndexes[i].clear();
					hitIndexesLower[i] = new ArrayList<Integer>();
					hitIndexesLower[i].clear();
					mealIndexes[i] = new ArrayList<Integer>();
					mealIndexes[i].clear();
					iconIndexes[i] = new ArrayList<Integer>();
					iconIndexes[i].clear();
				}

				slot = lowSlot;

			}else if(slot == highSlot || slot == defaultMode){

				// Moving forward, which defaultMode also selects, copies pages 2 to 4 onto 0 to 2
				// in rising order, so page 2 reaches 0 before page 4 overwrites it. Pages 3 and 4
				// are then emptied for reloading.
				java.util.Calendar date = java.util.Calendar.getInstance();

				// 2画面分、日付を加算する

				date.set(year, month - 1, day);
				date.add(java.util.Calendar.DATE, 2);

				year = date.get(java.util.Calendar.YEAR);
				month = date.get(java.util.Calendar.MONTH) + 1;

				day = date.get(java.util.Calendar.DATE);

				// インデックス2～4に表示されていた内容をコピーして、インデックス0～2へ移す
				for(i = 2;i < 5;i++){

					bitmaps[i - 2] = bitmaps[i].copy(bitmapConfig, true);
					dotPointsAlt[i - 2] = (ArrayList<ChartPoint>) dotPointsAlt[i].clone();
					cellImages[i - 2].setImageBitmap(bitmaps[i - 2]);

					dayBadges[i - 2].setImageBitmap(((BitmapDrawable)dayBadges[i].getDrawable()).getBitmap());
					dayBadges[i - 2].setVisibility(dayBadges[i].getVisibility());

					dateLabels[i - 2].setText(dateLabels[i].getText());
					dateLabels[i - 2].setTextColor(dateLabels[i].getTextColors());

					dateKeys[i - 2] = dateKeys[i];

					countViews[i - 2].setText(countViews[i].getText());

					memoButtons[i - 2].setVisibility(memoButtons[i].getVisibility());

					if(graphRegions[i] == null){
						graphRegions[i - 2] = null;
					}else{
						graphRegions[i - 2] = graphRegions[i].clone();
					}

					dayValues[i - 2] = dayValues[i];
					pageIndexes[i - 2] = pageIndexes[i];
					dayNotes[i - 2] = dayNotes[i];
					if(dayThumbnails[i] == null){
						dayThumbnails[i- 2] = null;
					}else{
						dayThumbnails[i - 2] = dayThumbnails[i].clone();
					}

					pointLists[i - 2] = (ArrayList<ChartPoint>) pointLists[i].clone();
					dotPointsAlt[i - 2] = (ArrayList<ChartPoint>) dotPointsAlt[i].clone();
					calloutLists[i - 2] = (ArrayList<CalloutItem>) calloutLists[i].clone();
					eventMarkers[i - 2] = (ArrayList<CalloutItem>) eventMarkers[i].clone();
					bitmapItems[i - 2] = (ArrayList<BitmapItem>) bitmapItems[i].clone();
					cellLists[i - 2] = (ArrayList<GraphCell>) cellLists[i].clone();
					indexLists[i - 2] = (ArrayList<Integer>) indexLists[i].clone();
					drawnIndexes[i - 2] = (ArrayList<Integer>) drawnIndexes[i].clone();
					calloutIndexes[i - 2] = (ArrayList<Integer>) calloutIndexes[i].clone();
					hitIndexesLower[i - 2] = (ArrayList<Integer>) hitIndexesLower[i].clone();
					mealIndexes[i - 2] = (ArrayList<Integer>) mealIndexes[i].clone();
					iconIndexes[i - 2] = (ArrayList<Integer>) iconIndexes[i].clone();
				}

				// 一旦クリアしてから再取得
				for(i = 3;i < 5;i++){
					pointLists[i] = new ArrayList<ChartPoint>();
					pointLists[i].clear();
					dotPointsAlt[i] = new ArrayList<ChartPoint>();
					dotPointsAlt[i].clear();
					calloutLists[i] = new ArrayList<CalloutItem>();
					calloutLists[i].clear();
					eventMarkers[i] = new ArrayList<CalloutItem>();
					eventMarkers[i].clear();
					bitmapItems[i] = new ArrayList<BitmapItem>();
					bitmapItems[i].clear();
					cellLists[i] = new ArrayList<GraphCell>();
					cellLists[i].clear();
					indexLists[i] = new ArrayList<Integer>();
					indexLists[i].clear();
					drawnIndexes[i] = new ArrayList<Integer>();
					drawnIndexes[i].clear();
					calloutIndexes[i] = new ArrayList<Integer>();
					calloutIndexes[i].clear();
					hitIndexesLower[i] = new ArrayList<Integer>();
					hitIndexesLower[i].clear();
					mealIndexes[i] = new ArrayList<Integer>();
					mealIndexes[i].clear();
					iconIndexes[i] = new ArrayList<Integer>();
					iconIndexes[i].clear();
				}

				slot = highSlot;

			}else if(slot == amidaNavId){

				// Opens GraphDisp02AmidaActivity and finishes this one only when amidaReady is
				// set; either way no reload follows.
				try {

					if(amidaReady){
						running = false;
						Intent intent = new Intent(this, GraphDisp02AmidaActivity.class);
						startActivity(intent);
						finish();
					}

				} catch (Exception ex) {
					logMessage("UpdateAmida err. " + ex.getMessage());
					return;
				}
				return;

			}else{
				return;
			}

			// Loads only the pages emptied above; loadRunnable picks them from loadMode.
			reloadGraph(slot);

		} catch (Exception ex) {
			logMessage("UpdateGraphs err. " + ex.getMessage());
		}
	}

	/**
	 * Draws the pump's day (basal, bolus, pump stops) on a page, under the readings and marks; the
	 * plain daily graph has none, its pump form GraphDisp02_Land_CSII draws them here.
	 */
	protected void drawPumpDay(Canvas canvas, int dayIndex, int year, int month, int day) {
	}

	// 測定時刻に対応する横座標を計算する
	protected float timeToX(int hour, int min){

		float retX = 0;

		try {

			retX = leftX + (columnWidth2 / 24 * hour) + (columnWidth2 / 1440 * min);

		} catch (Exception ex) {

		}
		return retX;
	}

	/**
	 * Per-page item lists, five each, filled while a page is drawn. indexLists, drawnIndexes,
	 * calloutIndexes, hitIndexesLower, mealIndexes and iconIndexes hold drawing-order indexes into
	 * pointLists, dotPointsAlt, calloutLists, eventMarkers, bitmapItems and cellLists in that
	 * pairing.
	 */
	protected ArrayList<ChartPoint>[] pointLists;
	protected ArrayList<ChartPoint>[] dotPointsAlt;
	protected ArrayList<CalloutItem>[] calloutLists;
	protected ArrayList<CalloutItem>[] eventMarkers;
	protected ArrayList<GraphCell>[] cellLists;
	protected ArrayList<Integer>[] barXs;
	protected ArrayList<Integer>[] hitIndexesLower;
	protected ArrayList<Integer>[] mealIndexes;
	protected ArrayList<Integer>[] iconIndexes;
	protected FloatBounds[] graphRegions;
	/**
	 * Memo of each page, filled by createBitmaps: record id, or -1 when the day has none;
	 * self-assessment value, with 0 for none; text; and picture bytes.
	 */
	protected Integer[] dayValues;
	protected Integer[] pageIndexes;
	protected String[] dayNotes;
	protected byte[][] dayThumbnails;
	protected int dayOffset2;
	protected int colorStepMid;

	/**
	 * Opens the add-measurement screen for the page whose button was tapped. CreateInit set the
	 * ids to the page index, and an unmatched id counts as page 0. The index minus 2 is the day
	 * offset given to computeShownDate, and that date goes out as MeasYear, MeasMonth and MeasDay.
	 */
	public void BtnAddMeasData_Click(View view){

		try {

			startIxdadexSync();

			int btnId = 0;
			for(int i = 0;i < 5;i++){
				if(addButtons[i].getId() == view.getId()){
					btnId = i;
					break;
				}
			}
			btnId -= 2;

			// 当該日付を取得

			computeShownDate(btnId);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DailyGraphAddMeasMenu");
			intent.putExtra("MeasYear", measYear);
			intent.putExtra("MeasMonth", measMonth);
			intent.putExtra("MeasDay", measDay);
			startActivityForResult(intent, addMeasRequestCode);

		} catch (Exception ex) {
			logMessage("BtnAddMeasData_Click err. " + ex.getMessage());
		}
	}

	public void BtnBack_Click(View view){

		try {
			backPressed = true;
			finish();
		} catch (Exception ex) {

		}
	}

	/**
	 * Remembers calendarMode and opens the date picker on the day being shown.
	 */
	public void BtnCalendar_Click(View view){

		try {
			lastSelectedMode = calendarMode;
			showDatePicker();
		} catch (Exception ex) {

		}
	}

	/**
	 * Opens the memo dialog for the tapped page with that page's memo id, text and picture.
	 * currentPage keeps the memo id so request code 1005 can check the record, and
	 * computeShownDate sets the page's date. updateHeader hides this button when the page has no
	 * memo.
	 */
	public void BtnMemo_Click(View view){

		try {
			int btnId = 0;
			for(int i = 0;i < 5;i++){
				if(memoButtons[i].getId() == view.getId()){
					btnId = i;
					break;
				}
			}

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();

			dayDialog = new MemoDialog(this);
			dayDialog.setWidth(disp.getWidth());
			dayDialog.setHeight(disp.getHeight());
			dayDialog.setMemoId(dayValues[btnId]);
			dayDialog.setMemoText(dayNotes[btnId]);
			dayDialog.setPhoto(dayThumbnails[btnId]);
			dayDialog.setHostType(1);

			lastSelectedMode = memoMode;
			currentPage = dayValues[btnId];

			btnId -= 2;

			// 当該日付を取得

			computeShownDate(btnId);

			dayDialog.show();
		} catch (Exception ex) {

			logMessage("BtnMemo_Click err. " + ex.getMessage());
		}
	}

	/**
	 * Returns at once unless AppState reports the storage permission as granted. Restricted builds
	 * send the composed image, others share a screenshot.
	 */
	public void BtnPicSend_Click(View view){

		try {

			if(!AppState.isGranted(AppState.checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1))){
				return;
			}

			if(AppState.isRestrictedBuild()){
				sendGraphImage();
			}else{
				shareGraphImage();
			}

		} catch (Exception ex) {
			logMessage("BtnPicSend_Click err. " + ex.getMessage());
		}
	}
	protected int glucoseMode;
	protected int bloodPressureMode;
	protected int stepsMode;
	protected int activityMode;
	protected int basalMode;
	protected int bolusMode;
	protected boolean glucoseEnabled = false;
	protected int glucoseScheduleMode;
	protected Boolean controlModeGlu;

	/**
	 * Opens the scale settings dialog at the lower right, 85% of the display in each direction,
	 * after remembering each setting. When it closes the settings are read again. If any compared
	 * value changed, the date of the page being shown becomes the selected date and all pages
	 * reload; otherwise nothing happens.
	 */
	public void BtnSetting_Click(View view)
	{
		try
		{
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			DailyScaleSettingsDialog dialog = new DailyScaleSettingsDialog(this);
			dialog.setActivity(this);
			dataSource = dialog;
			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			wmlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			wmlp.x = 0;
			wmlp.y = 0;

			dialog.getWindow().setAttributes(wmlp);
			dialog.setWidth((int)((double)(display.getWidth())*0.85));
			dialog.setHeight((int)((double)(display.getHeight())*0.85));
			dialog.setCanceledOnTouchOutside(true);

			final int preGlucoseMode = glucoseMode;
			final int preStepsMode = stepsMode;
			final int preActivityMode = activityMode;
			final int preBasalMode = basalMode;
			final int preBolusMode = bolusMode;
			final int preShowValues = showValues;
			final boolean preGlucoseEnabled = this.glucoseEnabled;
			final int preGlucoseScheduleMode = glucoseScheduleMode;
			final int preDailyTotalMode = dailyTotalMode;
			final int preBloodPressureMode = bloodPressureMode;
			// controlModeGlu is unboxed here, so it must already be set, as CreateInit does.
			final boolean preControlModeGlu = controlModeGlu;

			// Fixes measYear, measMonth and measDay to the page being shown, which
			// syncSelectedDate later makes the selected date.
			computeShownDate(dayOffset);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface di)
				{
					// The glucose scale mode is kept under a separate key while PrefGluLibreData
					// is on.
					if(prefs.getBoolean("PrefGluLibreData", false))
						glucoseMode = prefs.getInt("PrefDailyScaleLibreGlucoseMode", 0);
					else
						glucoseMode = prefs.getInt("PrefDailyScaleGlucoseMode", 0);

					bloodPressureMode = prefs.getInt("PrefDailyScaleBloodPressureMode", 0);
					stepsMode = prefs.getInt("PrefDailyScaleStepsMode", 0);
					activityMode = prefs.getInt("PrefDailyScaleActivityMode", 0);
					basalMode = prefs.getInt("PrefDailyScaleBasalMode", 0);
					bolusMode = prefs.getInt("PrefDailyScaleBolusMode", 0);
					glucoseScheduleMode = prefs.getInt("PrefDailyGluScheduleMode", 0);
					showValues = prefs.getInt("PrefDailyGluValMode", 0);
					glucoseEnabled = prefs.getBoolean("PrefGluLibreData", false);
					dailyTotalMode = prefs.getInt("PrefDailyDailyTotalMode", 1);
					bloodPressureMode = prefs.getInt("PrefDailyScaleBloodPressureMode", 0);
					controlModeGlu = prefs.getBoolean("PrefControlModeGlu", false);

					// Restricted builds also react to changes of the blood pressure scale,
					// PrefGluLibreData and PrefControlModeGlu.
					if(AppState.isRestrictedBuild())
					{
						if(preGlucoseMode == glucoseMode && preBloodPressureMode == bloodPressureMode &&
								preStepsMode == stepsMode && preActivityMode == activityMode &&
								preBasalMode == basalMode && preBolusMode == bolusMode && preShowValues == showValues &&
								preGlucoseEnabled == glucoseEnabled && preGlucoseScheduleMode == glucoseScheduleMode &&
								preDailyTotalMode == dailyTotalMode && preControlModeGlu == controlModeGlu.booleanValue())
							return;
						syncSelectedDate();
					}
					else
					{
						if(preGlucoseMode == glucoseMode && preStepsMode == stepsMode &&
								preActivityMode == activityMode && preBasalMode == basalMode && preBolusMode == bolusMode &&
								preShowValues == showValues && preGlucoseScheduleMode == glucoseScheduleMode && preDailyTotalMode == dailyTotalMode)
							return;
						syncSelectedDate();
					}

					reloadGraph(defaultMode);
				}
			});
			dialog.show();
		}
		catch(Exception ex){try{ex.getMessage();}catch(Exception ee){}}
	}

	/**
	 * Reads a time written as HHmm from its first four characters, so "0930" gives timeToX(9, 30).
	 * A shorter or non-numeric string gives 0.
	 */
	protected float parseTime(String str)
	{
		float time = 0.0f;
		try{time = timeToX(Integer.parseInt(str.substring(0, 2)), Integer.parseInt(str.substring(2, 4)));} catch(Exception ex){}
		return time;
	}
	protected int hourMarkCount;
	protected int columnCount2;
	protected int cellWidth;
	protected int cellHeight;
    protected int glucoseRange;
    protected int changeCount;
    protected int lastValue;
	protected int glucoseValueMode;
	protected int lastSelectedMode;
	protected ArrayList<Integer>[] calloutIndexes;
	protected Paint linePaint2;
	/**
	 * Allows one two-day slide per touch; ACTION_DOWN clears it.
	 */
	private boolean edgeReached;
	/**
	 * Set when a tap opened something, so ACTION_UP repaints that page without the highlight.
	 */
	protected boolean itemTouched;
	protected LinearLayout topLayout;
	protected LinearLayout bloodSugarLayout;
	protected DailyValue[] dayStats;
	protected LinearLayout glucoseLayout;
	protected LinearLayout fourthLayout;
	protected LinearLayout fifthLayout;
	protected int DEFAULD_VALUE_ZERO;
	protected int DEFAULD_VALUE_BOLUS;
	protected int DEFAULD_VALUE_BASAL;
	protected int DEFAULD_VALUE_NOW;
	protected int DEFAULD_VALUE_PREVIOUS;
	protected int MILLISECONDS_ROUNDING;
	protected int outerMargin;
	protected int controlMin;
	protected int controlMax;
	protected int bandCount;
	protected int controlMode;
	protected int controlIconIndex;
	protected int controlValueIndex;
	protected int controlAxisIndex;
	protected int pointTypeF;
	protected int rowPopupType;
	protected int displayIndex;
	protected int dateIndexA;
	protected int memoSlotType;
	protected int memoType;
	protected int detailSlotType;

	/**
	 * Sets up state and views after setContentView: a new GlucoseSeries, the selected date from
	 * the YEAR, MONTH and DAY extras or today, the scroll and touch listeners, the display
	 * preferences and the five per-page view and list arrays. The data sync starts first. An
	 * exception is logged and ends the setup where it happened.
	 */
	protected void CreateInit() {
		startIxdadexSync();
		
		try {

			this.cache = new GlucoseSeries();

			this.backPressed = false;
			this.dataSource = null;
			this.initialized = true;


			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				Calendar calendar = Calendar.getInstance();
				// Calendar's MONTH is zero-based; month is kept 1-based, hence the +1 here and the -1
				// at cal.set below. Each missing extra falls back to today's value on its own.
				this.year = bundle.getInt("YEAR", calendar.get(Calendar.YEAR));
				this.month = bundle.getInt("MONTH", calendar.get(Calendar.MONTH) + 1);
				this.day = bundle.getInt("DAY", calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				Calendar calendar = Calendar.getInstance();
				this.year = calendar.get(Calendar.YEAR);
				this.month = calendar.get(Calendar.MONTH) + 1;
				this.day = calendar.get(Calendar.DAY_OF_MONTH);
			}


			this.dataLoaded = false;

			this.lastSelectedMode = this.calendarMode;
			// -1 marks that no record, day, hour or minute has been chosen yet.
			this.currentPage = -1;
			this.lastSelectedDay = -1;
			this.lastMemoSlot = -1;
			this.lastDetailSlot = -1;
			this.columnDp = (float)((int)Math.ceil(columnDp * getMetrics().density));

			this.topLayout = (LinearLayout)findViewById(ViewIds.topLayout);

			this.bloodSugarLayout = (LinearLayout)findViewById(ViewIds.bloodSugarLayout);
			this.glucoseLayout = (LinearLayout)findViewById(ViewIds.glucoseLayout);
			this.fourthLayout = (LinearLayout)findViewById(ViewIds.fourthLayout);
			
			this.fifthLayout = (LinearLayout)findViewById(ViewIds.fifthLayout);
			this.chartFrame = (FrameLayout)findViewById(ViewIds.chartFrame);
			this.scrollView = (MyTouchScrollView)findViewById(ViewIds.scrollView);
			this.scrollView.setOnScrollViewListener(new MyTouchScrollView.OnScrollViewListener() {

				@Override
				public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					try {

						if (backPressed) {
							return;
						}
						// Changes that start from scroll position (0, 0) are ignored.
						if ((oldScrollX != 0) || (oldScrollY != 0)) {

							// touchPosition is the position AnimationRunner follows.
							touchPosition = scrollX;

							if (AppState.isRestrictedBuild()) {
								Calendar nowCalendar = Calendar.getInstance();
								String strNow = AppState.formatDate(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH) + 1, nowCalendar.get(Calendar.DATE));
								
								// The centre page shows today: the pages after it are hidden
								if(dateLabels[2].getText().toString().equals(strNow)) {
									rowLayouts[3].setVisibility(View.INVISIBLE);
									rowLayouts[4].setVisibility(View.INVISIBLE);
									if(scrollX >= 3000) {
									rowLayouts[3].setVisibility(View.GONE);
									rowLayouts[4].setVisibility(View.GONE);
									}
								}else {
									rowLayouts[3].setVisibility(View.VISIBLE);
									rowLayouts[4].setVisibility(View.VISIBLE);
								}
							}

							// While the hand-over to the amida screen is pending, every scroll
							// puts the view back where it was.
							if (DailyGraphActivity2.this.amidaReady) {
								scrollGraphTo(pendingScrollX);
								return;
							}

							// Scrolling on into the future only moves a fraction of the distance,
							// less so once the finger has been lifted
							if (!AppState.isRestrictedEnvironment(DailyGraphActivity2.this) && bounceEnabled && scrollX > oldScrollX) {
								if (flingEnabled == false) {
									scrollView.scrollTo(oldScrollX + ((scrollX - oldScrollX) / 4), scrollView.getScrollY());
								} else {
									scrollView.scrollTo(oldScrollX + ((scrollX - oldScrollX) / 6), scrollView.getScrollY());
								}
								return;
							}

							// dayOffset is the offset of the page whose start is nearest scrollX,
							// limited to -2 to 2. With chartWidth 800, scrollX 1300 lies between
							// 1200 and 2000 and gives 0, and 700 gives -1.
							int dir = 0;
							int offset=chartWidth;
							if (scrollX < chartWidth * 0.5) {
								DailyGraphActivity2.this.dayOffset = -2;
							} else if ((scrollX >= chartWidth * 0.5) && (scrollX < chartWidth * 1.5)) {
								DailyGraphActivity2.this.dayOffset = -1;
							} else if ((scrollX >= chartWidth * 1.5) && (scrollX < chartWidth * 2.5)) {
								DailyGraphActivity2.this.dayOffset = 0;
							} else if ((scrollX >= chartWidth * 2.5) && (scrollX < chartWidth * 3.5)) {
								DailyGraphActivity2.this.dayOffset = 1;
							} else {
								DailyGraphActivity2.this.dayOffset = 2;
							}

							// scrollX between (dir + 1) and (dir + 2) page widths means the page
							// with day offset dir is entering from the right, and offset holds
							// (dir + 1) * chartWidth. With chartWidth 800, scrollX 1700 gives dir
							// 1 and offset 1600. Up to one page width gives dir -9, which skips
							// the future check below.
							if ((scrollX > chartWidth) && (scrollX <= chartWidth * 2)) {
								dir = 0;
							} else if ((scrollX > chartWidth * 2) && (scrollX <= chartWidth * 3)) {
								dir = 1;
								offset=chartWidth*2;
							} else if ((scrollX > chartWidth * 3) && (scrollX <= chartWidth * 4)) {
								dir = 2;
								offset=chartWidth*3;
							} else if (scrollX > chartWidth * 4) {
								dir = 3;
								offset=chartWidth*4;
							} else {
								dir = -9;
								offset=0;
							}

							// Compares the entering page's date with today as yyyyMMdd numbers.
							Calendar cal = Calendar.getInstance();
							cal.set(year, month - 1, day);
							cal.add(Calendar.DATE, dir);

							Calendar csr = Calendar.getInstance();

							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

							int intDate = Integer.parseInt(formatter.format(csr.getTime()));
							int intDate2 = Integer.parseInt(formatter.format(cal.getTime()));

							if (dir != -9) {
								// A page after today is entering: its position is remembered once,
								// and AnimationRunner starts unless one is running or the
								// environment is restricted.
								if (intDate2 > intDate) {

									if (!DailyGraphActivity2.this.amidaReady) {
										if (anchorSlot == -1) {
											anchorSlot = offset;
										}

										if (!DailyGraphActivity2.this.running && !AppState.isRestrictedEnvironment(DailyGraphActivity2.this)) {
											DailyGraphActivity2.this.running = true;

											(new Thread(new DailyGraphActivity2.AnimationRunner())).start();
										}
										bounceEnabled = true;

									}
								} else {
									// Back on today or earlier: no anchor, a running
									// AnimationRunner ends at its next pass, and no damping.
									anchorSlot = -1;
									if (running) {
										running = false;
									}
									bounceEnabled = false;
								}

								if (!AppState.isRestrictedEnvironment(DailyGraphActivity2.this) && bounceEnabled) {
									// Starts the hand-over when the step is less than a page and
									// the view is at least three quarters of a page past
									// anchorSlot. With chartWidth 800 and anchorSlot 1600, that is
									// from scrollX 2200.
									if((Math.abs(scrollX - oldScrollX)<chartWidth) && (anchorSlot+chartWidth*0.75<=scrollX)) {
										if (!amidaReady) {
											DailyGraphActivity2.this.amidaReady = true;
											DailyGraphActivity2.this.pendingScrollX = scrollX;
											slideGraphs(amidaNavId);
										}else {
											scrollGraphTo(pendingScrollX);
											DailyGraphActivity2.this.running = false;
											finish();
										}
									}
								}
							}

							// At either end the five pages slide two days, once per touch. In
							// restricted environments the forward slide happens only while the
							// entering page is before today.
							if (scrollX <= 0	) {
								if(!edgeReached) {
									edgeReached = true;
									slideGraphs(lowSlot);
								}
								scrollGraphTo(0);
							} else if (scrollX >= chartWidth * 4) {
								if(!edgeReached) {
									if(!AppState.isRestrictedEnvironment(DailyGraphActivity2.this)) {
										edgeReached = true;
										slideGraphs(highSlot);
									}else if(intDate2 < intDate) {
										edgeReached = true;
										slideGraphs(highSlot);
									}
								}
								
								// Without damping the view stays at the right end; with it,
								// outside restricted environments, it jumps back to page 2.
								if(!bounceEnabled){
									scrollGraphTo(chartWidth * 4);
								}else if(!AppState.isRestrictedEnvironment(DailyGraphActivity2.this)){
									scrollGraphTo(chartWidth *2);
								}

							}
						}
					} catch (Exception e) {
						logMessage("onScrollChanged err. " + e.getMessage());
					}
				}
			});

			this.scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					try {

						// Restricted builds remove pages 3 and 4 from the layout whenever page 2
						// shows today.
						if(AppState.isRestrictedBuild()) {
							Calendar nowCalendar = Calendar.getInstance();
							String strNow = AppState.formatDate(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH) + 1, nowCalendar.get(Calendar.DATE));
							
							if(dateLabels[2].getText().toString().equals(strNow)) {
								rowLayouts[3].setVisibility(View.GONE);
								rowLayouts[4].setVisibility(View.GONE);
							}else {
								rowLayouts[3].setVisibility(View.VISIBLE);
								rowLayouts[4].setVisibility(View.VISIBLE);
							}
						}

						int index=0;
						int action = event.getAction();
						// scroll_x is the touch x in content coordinates, and event x plus
						// scroll_diff_fix is the x inside the page's bitmap. With chartWidth 800,
						// a scroll of 1700 and a touch at x 200, scroll_x is 1900, the page is 2,
						// the fix is 100 and the bitmap x is 300.
						int scroll_x = scrollView.getScrollX()+(int)event.getX();
						int scroll_diff_fix=0;
						// Page under the finger and the scroll offset within that page
						if (scroll_x<chartWidth) {
							index=0;
							scroll_diff_fix=(scrollView.getScrollX() - chartWidth * 0);
						}else if ((scroll_x>=chartWidth) && (scroll_x<(chartWidth*2))) {
							index=1;
							scroll_diff_fix=(scrollView.getScrollX() - chartWidth * 1);
						}else if ((scroll_x>=(chartWidth*2)) && (scroll_x<(chartWidth*3))) {
							index=2;
							scroll_diff_fix=(scrollView.getScrollX() - chartWidth * 2);
						}else if ((scroll_x>=(chartWidth*3)) && (scroll_x<(chartWidth*4))) {
							index=3;
							scroll_diff_fix=(scrollView.getScrollX() - chartWidth * 3);
						}else{
							index=4;
							scroll_diff_fix=(scrollView.getScrollX() - chartWidth * 4);
						}

						if (action == MotionEvent.ACTION_DOWN) {
							logMessage("onTouch!!(scroll_x="+String.valueOf(scrollView.getScrollX())+",x="+event.getX()+",y="+event.getY()+")");
							flingEnabled = false;
							edgeReached = false;
							// staticPos is the height above the page bitmaps: the top layout, plus
							// the summary label when dailyTotalMode is 1. Event y minus it gives
							// the bitmap y.
							int staticPos = DailyGraphActivity2.this.topLayout.getHeight();
							if (DailyGraphActivity2.this.dailyTotalMode == 1) {
								staticPos += DailyGraphActivity2.this.countViews[0].getHeight();
							}
							
							// The memo picture has first claim on a tap.
							if(graphRegions[index]!=null) {
								if ((event.getX() + scroll_diff_fix >= graphRegions[index].left) && (event.getX() + scroll_diff_fix <= graphRegions[index].right)) {
									if ((event.getY() - staticPos >= graphRegions[index].top) && (event.getY() - staticPos <= graphRegions[index].bottom)) {
										DailyGraphActivity2.this.BtnMemo_Click(DailyGraphActivity2.this.memoButtons[index]);
										return true;
									}
								}
							}

							// Each layer is searched from the last drawn item, so the topmost item wins
							for(int i = indexLists[index].size()-1; i >= 0; i--) {
								if ((event.getX()+scroll_diff_fix >= pointLists[index].get(indexLists[index].get(i)).left) && (event.getX()+scroll_diff_fix <= pointLists[index].get(indexLists[index].get(i)).right)) {
									if ((event.getY()-staticPos >= pointLists[index].get(indexLists[index].get(i)).top) && (event.getY()-staticPos <= pointLists[index].get(indexLists[index].get(i)).bottom)) {

										// A glucose point covered by an icon opens the icon only
										// when lastSelectedMode already equals memoSlotType;
										// otherwise the point opens. So a first tap on the overlap
										// opens the reading, which sets lastSelectedMode to
										// memoSlotType, and a second tap there opens the icon.
										if(iconIndexes[index].size() == 0) {
											int k = indexLists[index].get(i);
											itemTouched=true;
											showPopup(memoSlotType, pointLists[index].get(k).color, index-2);
											return true;
										}
										for(int i2 = iconIndexes[index].size()-1; i2 >= 0; i2--) {
											if ((event.getX()+scroll_diff_fix >= cellLists[index].get(iconIndexes[index].get(i2)).left) && (event.getX()+scroll_diff_fix <= cellLists[index].get(iconIndexes[index].get(i2)).right)) {
												if ((event.getY()-staticPos >= cellLists[index].get(iconIndexes[index].get(i2)).top) && (event.getY()-staticPos <= cellLists[index].get(iconIndexes[index].get(i2)).bottom)) {
													if(lastSelectedMode != memoSlotType) {
														int k = indexLists[index].get(i);
														itemTouched=true;
														showPopup(memoSlotType, pointLists[index].get(k).color, index-2);
														return true;
													}
													int k = iconIndexes[index].get(i2);
													itemTouched=true;
													// Icon actions by field: a medication mark is
													// highlighted and opens the input dialog with date,
													// hour and minute; rowIndex above 0 is highlighted
													// and opens the bolus popup; colIndex above 0 opens
													// the insulin popup without highlighting; anything
													// else is highlighted and opens the event popup.
													if(cellLists[index].get(k).pageIndex == 2) {
														updatePageOverlay(pointTypeF, k, index);
														showInputDialog(cellLists[index].get(k).prevCol, cellLists[index].get(k).colorId,cellLists[index].get(k).count, index-2);
													}else if(cellLists[index].get(k).rowIndex>0) {
														updatePageOverlay(pointTypeF, k, index);
														showPopup(rowPopupType, cellLists[index].get(k).rowIndex,index-2);
													}else if(cellLists[index].get(k).colIndex>0) {
														showPopup(displayIndex, cellLists[index].get(k).colIndex,index-2);
													}else {
														updatePageOverlay(pointTypeF, k, index);
														showPopup(dateIndexA, cellLists[index].get(k).fromIndex,index-2);
													}
													return true;
												}
											}
										}

										int k = indexLists[index].get(i);
										itemTouched=true;
										showPopup(memoSlotType, pointLists[index].get(k).color, index-2);
										return true;

									}
								}
							}

							// Restricted builds test blood pressure readings next, upper values
							// first and lower values after, with the same icon overlap rule using
							// detailSlotType.
							if (AppState.isRestrictedBuild()) {
								for(int i2 = calloutIndexes[index].size()-1; i2>=0; i2--) {
									int k = calloutIndexes[index].get(i2);

									if (((event.getX()+scroll_diff_fix) >= calloutLists[index].get(k).startX)&&((event.getX()+scroll_diff_fix) <= calloutLists[index].get(k).endX)) {
										if ((event.getY()-staticPos >= calloutLists[index].get(k).startY)&&(event.getY()-staticPos <= calloutLists[index].get(k).bottom)) {
											if(iconIndexes[index].size()==0) {
												int k2=calloutIndexes[index].get(i2);
												itemTouched=true;
												showPopup(detailSlotType, calloutLists[index].get(k2).color, index-2);
												return true;
											}
											for(int i3 = iconIndexes[index].size()-1; i3>=0; i3--) {
												if (((event.getX()+scroll_diff_fix) >= cellLists[index].get(iconIndexes[index].get(i3)).left)&&((event.getX()+scroll_diff_fix) <= cellLists[index].get(iconIndexes[index].get(i3)).right)) {
													if ((event.getY()-staticPos >= cellLists[index].get(iconIndexes[index].get(i3)).top)&&(event.getY()-staticPos <= cellLists[index].get(iconIndexes[index].get(i3)).bottom)) {
														if(lastSelectedMode != detailSlotType) {
															int k2=calloutIndexes[index].get(i2);
															itemTouched=true;
															showPopup(detailSlotType, calloutLists[index].get(k2).color, index-2);
															return true;
														}
														int k3=iconIndexes[index].get(i3);
														itemTouched=true;
														if(cellLists[index].get(k3).pageIndex == 2) {
															updatePageOverlay(pointTypeF, k3, index);
															showInputDialog(cellLists[index].get(k3).prevCol, cellLists[index].get(k3).colorId,cellLists[index].get(k3).count, index-2);
														}else if(cellLists[index].get(k3).rowIndex>0) {
															updatePageOverlay(pointTypeF, k3, index);
															showPopup(rowPopupType, cellLists[index].get(k3).rowIndex,index-2);
														}else if(cellLists[index].get(k3).colIndex>0) {
															showPopup(displayIndex, cellLists[index].get(k3).colIndex,index-2);
														}else {
															updatePageOverlay(pointTypeF, k3, index);
															showPopup(dateIndexA, cellLists[index].get(k3).fromIndex, index-2);
														}
														return true;
													}
												}
											}

											int k2=calloutIndexes[index].get(i2);
											itemTouched=true;
											showPopup(detailSlotType, calloutLists[index].get(k2).color, index-2);
											return true;
										}
									}
								}

								for(int i2 = hitIndexesLower[index].size()-1; i2>=0; i2--) {
									int k = hitIndexesLower[index].get(i2);

									if (((event.getX()+scroll_diff_fix) >= eventMarkers[index].get(k).startX)&&((event.getX()+scroll_diff_fix) <= eventMarkers[index].get(k).endX)) {
										if ((event.getY()-staticPos >= eventMarkers[index].get(k).startY)&&(event.getY()-staticPos <= eventMarkers[index].get(k).bottom)) {
											if(iconIndexes[index].size()==0) {
												int k2=hitIndexesLower[index].get(i2);
												itemTouched=true;
												showPopup(detailSlotType, eventMarkers[index].get(k2).color, index-2);
												return true;
											}
											for(int i3 = iconIndexes[index].size()-1; i3>=0; i3--) {
												if (((event.getX()+scroll_diff_fix) >= cellLists[index].get(iconIndexes[index].get(i3)).left)&&((event.getX()+scroll_diff_fix) <= cellLists[index].get(iconIndexes[index].get(i3)).right)) {
													if ((event.getY()-staticPos >= cellLists[index].get(iconIndexes[index].get(i3)).top)&&(event.getY()-staticPos <= cellLists[index].get(iconIndexes[index].get(i3)).bottom)) {
														if(lastSelectedMode != detailSlotType) {
															int k2=hitIndexesLower[index].get(i2);
															itemTouched=true;
															showPopup(detailSlotType, eventMarkers[index].get(k2).color, index-2);
															return true;
														}
														int k3=iconIndexes[index].get(i3);
														itemTouched=true;
														if(cellLists[index].get(k3).pageIndex == 2) {
															updatePageOverlay(pointTypeF, k3, index);
															showInputDialog(cellLists[index].get(k3).prevCol, cellLists[index].get(k3).colorId,cellLists[index].get(k3).count, index-2);
														}else if(cellLists[index].get(k3).rowIndex>0) {
															updatePageOverlay(pointTypeF, k3, index);
															showPopup(rowPopupType, cellLists[index].get(k3).rowIndex,index-2);
														}else if(cellLists[index].get(k3).colIndex>0) {
															showPopup(displayIndex, cellLists[index].get(k3).colIndex,index-2);
														}else {
															updatePageOverlay(pointTypeF, k3, index);
															showPopup(dateIndexA, cellLists[index].get(k3).fromIndex, index-2);
														}
														return true;
													}
												}
											}

											int k2=hitIndexesLower[index].get(i2);
											itemTouched=true;
											showPopup(detailSlotType, eventMarkers[index].get(k2).color, index-2);
											return true;

										}
									}
								}

							}

							// Gap icons of the glucose series open the graph-record popup with the
							// stored color, which is 0 for these icons.
							if(glucoseEnabled) {
								for(int i = drawnIndexes[index].size()-1; i >= 0; i--) {
									if ((event.getX()+scroll_diff_fix >= dotPointsAlt[index].get(drawnIndexes[index].get(i)).left) && (event.getX()+scroll_diff_fix <= dotPointsAlt[index].get(drawnIndexes[index].get(i)).right)) {
										if ((event.getY()-staticPos >= dotPointsAlt[index].get(drawnIndexes[index].get(i)).top) && (event.getY()-staticPos <= dotPointsAlt[index].get(drawnIndexes[index].get(i)).bottom)) {
											int dotPointsAltPos = drawnIndexes[index].get(i);
											showPopup(memoType, dotPointsAlt[index].get(dotPointsAltPos).color, index-2);
											return true;
										}
									}
								}
							}

							// A tapped meal photo moves to the top of the drawing order, is
							// outlined, and opens the meal image view at that photo's index.
							for(int i = mealIndexes[index].size()-1; i >= 0; i--) {
								if ((event.getX()+scroll_diff_fix >= bitmapItems[index].get(mealIndexes[index].get(i)).left) && (event.getX()+scroll_diff_fix <= bitmapItems[index].get(mealIndexes[index].get(i)).right)) {
									if ((event.getY()-staticPos >= bitmapItems[index].get(mealIndexes[index].get(i)).top) && (event.getY()-staticPos <= bitmapItems[index].get(mealIndexes[index].get(i)).bottom)) {
										int k=mealIndexes[index].get(i);
										itemTouched=true;
										updatePageOverlay(changeCount, k, index);
										openLandscapeGraph(k, index-2);
										return true;
									}
								}
							}

							// Icons with nothing else under them.
							for(int i = iconIndexes[index].size()-1; i >= 0; i--) {
								if ((event.getX()+scroll_diff_fix >= cellLists[index].get(iconIndexes[index].get(i)).left) && (event.getX()+scroll_diff_fix <= cellLists[index].get(iconIndexes[index].get(i)).right)) {
									if ((event.getY()-staticPos >= cellLists[index].get(iconIndexes[index].get(i)).top) && (event.getY()-staticPos <= cellLists[index].get(iconIndexes[index].get(i)).bottom)) {
										itemTouched=true;
										int k = iconIndexes[index].get(i);
										if(cellLists[index].get(k).pageIndex == 2) {
											updatePageOverlay(pointTypeF, k, index);
											showInputDialog(cellLists[index].get(k).prevCol, cellLists[index].get(k).colorId,cellLists[index].get(k).count, index-2);
										}else if(cellLists[index].get(k).rowIndex>0) {
											updatePageOverlay(pointTypeF, k, index);
											showPopup(rowPopupType, cellLists[index].get(k).rowIndex,index-2);
										}else if(cellLists[index].get(k).colIndex>0) {
											showPopup(displayIndex, cellLists[index].get(k).colIndex,index-2);
										}else {
											updatePageOverlay(pointTypeF, k, index);
											showPopup(dateIndexA, cellLists[index].get(k).fromIndex,index-2);
										}
										return true;
									}
								}
							}

						} else if (action == MotionEvent.ACTION_UP) {
							// Lifting the finger repaints the page without the highlight when an
							// item was touched, and consumes the event.
							flingEnabled = true;
							if (itemTouched) {
								itemTouched = false;
								renderPageItems(index);
								return true;
							}
						}
					} catch (Exception e) {
						logMessage("setOnTouchListener err. " + e.getMessage());
					}
					// Returning false leaves the event to the scroll view so it can scroll.
					return false;
				}
			});


			// Display settings read at start, with the same keys and defaults that the settings
			// dialog's dismiss listener uses.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			glucoseMode = prefs.getBoolean("PrefGluLibreData", false) ? prefs.getInt("PrefDailyScaleLibreGlucoseMode", 0) : prefs.getInt("PrefDailyScaleGlucoseMode", 0);

			bloodPressureMode = prefs.getInt("PrefDailyScaleBloodPressureMode", 0);
			stepsMode = prefs.getInt("PrefDailyScaleStepsMode", 0);
			activityMode = prefs.getInt("PrefDailyScaleActivityMode", 0);
			basalMode = prefs.getInt("PrefDailyScaleBasalMode", 0);
			bolusMode = prefs.getInt("PrefDailyScaleBolusMode", 0);

			showValues = prefs.getInt("PrefDailyGluValMode", 0);
			glucoseEnabled = prefs.getBoolean("PrefGluLibreData", false);
			glucoseScheduleMode = prefs.getInt("PrefDailyGluScheduleMode", 0);
			dailyTotalMode = prefs.getInt("PrefDailyDailyTotalMode", 1);
			controlModeGlu = prefs.getBoolean("PrefControlModeGlu", false);


			this.rowLayouts = new LinearLayout[5];
			this.rowLayouts[0] = (LinearLayout) findViewById(ViewIds.rowLayout0);
			this.rowLayouts[1] = (LinearLayout) findViewById(ViewIds.rowLayout1);
			this.rowLayouts[2] = (LinearLayout) findViewById(ViewIds.rowLayout2);
			this.rowLayouts[3] = (LinearLayout) findViewById(ViewIds.rowLayout3);
			this.rowLayouts[4] = (LinearLayout) findViewById(ViewIds.rowLayout4);

			this.headerImage = ((ImageView)findViewById(ViewIds.headerImage));
			this.footerIcon = ((ImageView)findViewById(ViewIds.footerIcon));
			this.titleText = ((TextView)findViewById(ViewIds.titleText));
		
			this.cellImages = new ImageView[5];
			this.dayBadges = new ImageView[5];
			this.dateLabels = new TextView[5];
			this.countViews = new TextView[5];
			this.memoButtons = new Button[5];
			this.addButtons = new Button[5];
			this.dayContent = new LinearLayout[5];
			this.pointLists = new ArrayList[5];
			this.dotPointsAlt = new ArrayList[5];
			this.calloutLists = new ArrayList[5];
			this.eventMarkers = new ArrayList[5];
			this.bitmapItems = new ArrayList[5];
			this.cellLists = new ArrayList[5];
			this.indexLists = new ArrayList[5];
			this.drawnIndexes = new ArrayList[5];
			this.calloutIndexes = new ArrayList[5];
			this.hitIndexesLower = new ArrayList[5];
			this.mealIndexes = new ArrayList[5];
			this.iconIndexes = new ArrayList[5];
			this.dayStats = new DailyValue[5];
			this.bitmaps = new Bitmap[5];
			this.graphRegions = new FloatBounds[5];
			this.dayValues = new Integer[5];
			this.pageIndexes = new Integer[5];
			this.dayNotes = new String[5];
			this.dayThumbnails = new byte[5][];
			this.dayFlags = new Boolean[5];
			this.errorMessages = new String[5];
			this.dateKeys = new int[5];
			for (int i = 0; i < 5; i++) {

				// Every page row has the same child ids, so each child is looked up inside its own
				// row.
				this.cellImages[i] = rowLayouts[i].findViewById(ViewIds.cellImage);
				this.dayBadges[i] = rowLayouts[i].findViewById(ViewIds.dayBadge);
				this.dateLabels[i] = rowLayouts[i].findViewById(ViewIds.dateLabel);
				
				this.dateKeys[i] = 0;
				this.countViews[i] = rowLayouts[i].findViewById(ViewIds.countView);
				this.dayContent[i] = rowLayouts[i].findViewById(ViewIds.dayContent);
				this.memoButtons[i] = rowLayouts[i].findViewById(ViewIds.memoButton);
				// The page index doubles as the button id
				this.memoButtons[i].setId(i);
				this.addButtons[i] = rowLayouts[i].findViewById(ViewIds.addButton);
				this.addButtons[i].setId(i);

				ArrayList list = new ArrayList();
				this.pointLists[i] = list;
				this.pointLists[i].clear();

				list = new ArrayList();
				this.dotPointsAlt[i] = list;
				this.dotPointsAlt[i].clear();

				list = new ArrayList();
				this.calloutLists[i] = list;
				this.calloutLists[i].clear();

				list = new ArrayList();
				this.eventMarkers[i] = list;
				this.eventMarkers[i].clear();

				list = new ArrayList();
				this.bitmapItems[i] = list;
				this.bitmapItems[i].clear();

				list = new ArrayList();
				this.cellLists[i] = list;
				this.cellLists[i].clear();

				list = new ArrayList();
				this.indexLists[i] = list;
				this.indexLists[i].clear();

				list = new ArrayList();
				this.drawnIndexes[i] = list;
				this.drawnIndexes[i].clear();

				list = new ArrayList();
				this.calloutIndexes[i] = list;
				this.calloutIndexes[i].clear();

				list = new ArrayList();
				this.hitIndexesLower[i] = list;
				this.hitIndexesLower[i].clear();

				list = new ArrayList();
				this.mealIndexes[i] = list;
				this.mealIndexes[i].clear();

				list = new ArrayList();
				this.iconIndexes[i] = list;
				this.iconIndexes[i].clear();

				this.dayFlags[i] = Boolean.valueOf(false);
				this.errorMessages[i] = "";
			}
		} catch (Exception e) {
			logMessage("CreateInit err. " + e.getMessage());
		}
	}
	protected ArrayList<CalloutItem>[] lowCalloutLists;
	protected ArrayList<Integer>[] hitIndexesHigher;
	protected Paint bodyTextPaint;
	protected Paint highPaint;
	protected Paint innerPaint;
	protected Paint midPaint;
	protected Paint midPaintLower;
	protected float gridColumnSpacing;
	/**
	 * Plot area in page-bitmap pixels: bottomY is its top edge and bottomY2 its bottom edge, and
	 * plotHeight2 is the difference. createBitmaps sets them for each page before drawing.
	 */
	protected float bottomY2;
	protected float plotHeight2;
	private int[] limitDates;
	protected int valueMax;
	protected int valueMin;
	protected int lowLimit;
	protected int highLimit;
	protected final int gridDivisions;
	protected int glucoseMax;
	protected int glucoseMin;
	protected int longValueMax;
	protected int longValueMin;
	protected int endYear;
	protected int doubleValueMax;
	protected int doubleValueMin;
	protected int auxType1;
	protected int auxType2;

	/**
	 * 値(valueMin～glucoseRange)をY座標に変換する。valueMin以下は下端とする.
	 */
	protected float glucoseToY(float value) {
		float y = 0.0F;
		try {
			// Example: bottomY2=400, plotHeight2=300, valueMin=0, glucoseRange=300, value=150
			// gives 400-150*300/300=250. The division is float, so glucoseRange equal to valueMin
			// gives Infinity or NaN rather than an exception for the catch.
			y = value <= valueMin ? bottomY2 : bottomY2 - (value - valueMin) * plotHeight2 / (glucoseRange - valueMin);
		} catch (Exception e) {}
		return y;
	}

	/**
	 * Same mapping as glucoseToY, in double precision over doubleValueMin to calorieMax. Values
	 * at or below the minimum sit on bottomY2.
	 */
	protected float doubleValueToY(double value) {
		float y = 0.0F;
		try {
			int min = this.doubleValueMin;
			// With calorieMax 150, a minimum of 0, plotHeight2 300 and bottomY2 400, a value of 75
			// gives 400 - 75 * 300 / 150 = 250.
			y = value <= min ? bottomY2 : (float) (bottomY2 - (value - min) * plotHeight2 / (calorieMax - min));
		} catch (Exception e) {}
		return y;
	}

	/**
	 * Unlike glucoseToY this does not clamp, so values below valueMin land below bottomY2.
	 */
	protected float glucoseToYLow(float value) {
		float y = 0.0F;
		try {
			// With bottomY2 400, plotHeight2 300 and an axis from 0 to 300, a value of -30 gives
			// 430 and 330 gives 70, outside the plot on either side.
			y = bottomY2 - (value - valueMin) * plotHeight2 / (glucoseRange - valueMin);
		} catch (Exception e) {}
		return y;
	}

	/**
	 * Maps a value on the control axis, controlMin to controlMax, without clamping;
	 * drawGlucoseGraph uses it for blood pressure. With 60 to 180, plotHeight2 300 and bottomY2
	 * 400, 120 gives 400 - 60 * 300 / 120 = 250.
	 */
	protected float glucoseToYRaw(float value) {
		float y = 0.0F;
		try {
			y = bottomY2 - (value - controlMin) * plotHeight2 / (controlMax - controlMin);
		} catch (Exception e) {}
		return y;
	}

	/**
	 * Maps a step count onto the axis stepsAxisMin to lastValue, with counts at or below the
	 * minimum on bottomY2. With an axis of 0 to 3000 and plotHeight2 300, 1500 lies 150 px above
	 * bottomY2.
	 */
	protected float longValueToY(long value) {
		float y = 0.0F;
		try {
			y = value <= stepsAxisMin ? bottomY2 : bottomY2 - (value - stepsAxisMin) * plotHeight2 / (lastValue - stepsAxisMin);
		} catch (Exception e) {}
		return y;
	}

	/**
	 * 指定日が今日以前かどうか.
	 */
	protected synchronized boolean isNotAfterToday(int year, int month, int day) {
		// month is zero-based here, as Calendar expects, so callers holding a 1-based month pass
		// month - 1. Both dates are compared as yyyyMMdd numbers, so the time of day plays no part
		// and today itself is allowed.
		Calendar target = Calendar.getInstance();
		target.set(year, month, day);
		Calendar today = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		int todayValue = Integer.parseInt(format.format(today.getTime()));
		return Integer.parseInt(format.format(target.getTime())) <= todayValue;
	}

	/**
	 * 今日(yyyyMMdd)が指定した期限日より前かどうか.
	 */
	protected boolean isBeforeLimitDate(int index) {
		Calendar today = Calendar.getInstance();
		// dateKeys holds each page's yyyyMMdd (set by updateHeader), and index must be inside the
		// array. On the limit day itself this returns false.
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(today.getTime())) < dateKeys[index];
	}

	/**
	 * Opens the record dialog for one item on a page. dialogParams is the page's day offset, which
	 * sets the dialog's date through computeShownDate.
	 */
	protected void showPopup(int type, int offset, int dialogParams) {
		final WindowManager mrWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp;
		disp = mrWindowManager.getDefaultDisplay();
		popup = new DailyGraphDialog(DailyGraphActivity2.this);
		popup.setDialogWidth(chartWidth);
		popup.setDialogHeight((int) (disp.getHeight() * 0.9));
		
		computeShownDate(dialogParams);
		
		// type and offset are kept in lastSelectedMode and currentPage after the dialog opens.
		lastSelectedMode = type;
		currentPage = offset;
		
		popup.setYear(measYear);
		popup.setMonth(measMonth);
		popup.setDay(measDay);

		popup.setActivityMode(1);
		
		// Exactly one id setter receives offset and the others get -1: memoSlotType sets a glucose
		// reading, detailSlotType blood pressure, dateIndexA an event, displayIndex insulin,
		// memoType a graph record, and any other type, such as rowPopupType, a bolus.
		if (type == memoSlotType) {
			popup.setGlucoseRecordId(offset);
			popup.setGraphRecordId(-1);
			popup.setBloodPressureRecordId(-1);
			popup.setEventRecordId(-1);
			popup.setInsulinRecordId(-1);
			popup.setBolusRecordId(-1);
		} else if (type == detailSlotType) {
			popup.setGlucoseRecordId(-1);
			popup.setGraphRecordId(-1);
			popup.setBloodPressureRecordId(offset);
			popup.setEventRecordId(-1);
			popup.setInsulinRecordId(-1);
			popup.setBolusRecordId(-1);
		} else if (type == dateIndexA) {
			popup.setGlucoseRecordId(-1);
			popup.setGraphRecordId(-1);
			popup.setBloodPressureRecordId(-1);
			popup.setEventRecordId(offset);
			popup.setInsulinRecordId(-1);
			popup.setBolusRecordId(-1);
		} else if (type == displayIndex) {
			popup.setGlucoseRecordId(-1);
			popup.setGraphRecordId(-1);
			popup.setBloodPressureRecordId(-1);
			popup.setEventRecordId(-1);
			popup.setInsulinRecordId(offset);
			popup.setBolusRecordId(-1);
		} else if (type == memoType) {
			popup.setGlucoseRecordId(-1);
			popup.setGraphRecordId(offset);
			popup.setBloodPressureRecordId(-1);
			popup.setEventRecordId(-1);
			popup.setInsulinRecordId(-1);
			popup.setBolusRecordId(-1);
		} else {
			popup.setGlucoseRecordId(-1);
			popup.setGraphRecordId(-1);
			popup.setBloodPressureRecordId(-1);
			popup.setEventRecordId(-1);
			popup.setInsulinRecordId(-1);
			popup.setBolusRecordId(offset);
		}
		popup.show();
	}


	/**
	 * 指定した座標範囲の角を四隅だけ角丸にした画像ビットマップを生成する.
	 * @param bitmap
	 * @param x 角丸の横半径
	 * @param y 角丸の縦半径
	 * @return Bitmap 指定した座標範囲の角を四隅だけ角丸にした画像ビットマップ.
	 * 
	 */
	public Bitmap toRoundedBitmap(Bitmap bitmap, float x, float y) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectf = new RectF(0, 0, width, height);
		final Bitmap output = Bitmap.createBitmap(width, height, bitmapConfig2);
		final Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(rectf, x, y, paint);
		// SRC_IN keeps the picture's pixels only where the rounded rectangle was painted, so the
		// corners become transparent; this needs the ARGB_8888 output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

		/**
		 * （通日）グルコースデータを表示する
		 * @param canvas
		 * @param currRow
		 * @param currYear
		 * @param currMonth
		 * @param currDay
		 */
		protected void drawGlucoseGraph(Canvas canvas, int currRow, int currYear, int currMonth, int currDay) {
			// Draws the day's blood pressure readings from T_VITAL_BLOOD_DT in two passes over one
			// query: upper values with highPaint into calloutLists, then lower values with
			// innerPaint into eventMarkers. Each pass joins its first point to the previous day's
			// reading and its last to the next day's, clipped to the plot. The index lists are
			// filled at the end.
			try {
			// 前日の情報をとってきて、Xをどこから始めるかを決める。
			BloodPressureRecord pre = new BloodPressureRecord();
			pre.setYear2(currYear);
			pre.setMonth2(currMonth);
			pre.setDay2(currDay);
			float preStartX;
			float preStartY2;
			float preStartY;
			float preStartXLow;
			// A reading found before this day is placed left of leftX by its minute distance from
			// 00:00. Otherwise preStartX is rightX, which the first-point check reads as none.
			if(pre.loadPreviousDay() && pre.getYear2()>=0){
				Calendar preCalendar = Calendar.getInstance();
				preCalendar.set(pre.getYear2(),pre.getMonth2()-1,pre.getDay2(),pre.getHour(),pre.getMinute());
				Calendar startCalendar = Calendar.getInstance();
				startCalendar.set(currYear,currMonth-1, currDay,0,0);
			    preStartX=leftX-columnWidth2/1440.0F*AppState.minutesBetween(startCalendar, preCalendar);
			    preStartY2 = glucoseToYRaw(pre.getBloodH());
			    preStartY = glucoseToYRaw(pre.getBloodL());
			    preStartXLow = preStartX;
			}else{
				preStartX = rightX;
				preStartXLow = preStartX;
				preStartY = -1f;
				preStartY2= -1f;
			}
			// 次の日の情報をとってきて、線をどこまで伸ばすかを決める。
			BloodPressureRecord nex = new BloodPressureRecord();
			nex.setYear2(currYear);
			nex.setMonth2(currMonth);
			nex.setDay2(currDay);
			float nextEndX;
			float nextEndY2;
			float nextEndXLow;
			float nextEndY;
			if(nex.loadNextDay() && nex.getYear2()>=0){
				Calendar nextCalendar = Calendar.getInstance();
				nextCalendar.set(nex.getYear2(),nex.getMonth2()-1,nex.getDay2(),nex.getHour(),nex.getMinute());
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.set(currYear,currMonth-1, currDay,23,59);
			    nextEndXLow=rightX+columnWidth2/1440.0F*AppState.minutesBetween(endCalendar, nextCalendar);
			    nextEndY2 = glucoseToYRaw(nex.getBloodH());
			    nextEndY = glucoseToYRaw(nex.getBloodL());
			    nextEndX = nextEndXLow;
			}else{
				nextEndXLow = leftX;
				nextEndX = nextEndXLow;
				nextEndY = -1f;
				nextEndY2 = -1f;
			}

			// DBから指定日のデータを取得する
			String bpSql = "SELECT * FROM T_VITAL_BLOOD_DT"
					+ " WHERE YEAR IS NOT NULL ";
			// Each date part is added only when non-zero, so a zero part widens the query.
			bpSql += "   AND DELETE_FLG = 0 ";
			if (currYear != 0) {
				bpSql += "   AND YEAR = " + currYear;
			}
			if (currMonth != 0) {
				bpSql += "   AND MONTH = " + currMonth;
			}
			if (currDay != 0) {
				bpSql += "   AND DAY = " + currDay;
			}

			bpSql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE,  SYNC_ENT_DATETIME ";

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(bpSql, null);

				// カーソルループ（上の値）
				int maxCursor = cursor.getCount();
				cursor.moveToFirst();
				String bloodBigStr = "";
				float lineStartX = -1f;
				float lineStartY = -1f;
				float point_X = -1f;
				for (int j = 0; j < maxCursor; j++) {
					BloodPressureRecord bloodPressureRecord = new BloodPressureRecord();
					bloodPressureRecord.readCursor(cursor);
					float strt_x = timeToX(
							bloodPressureRecord.getHour(),
							bloodPressureRecord.getMinute());
					float strt_y = glucoseToYRaw(bloodPressureRecord.getBloodH());
					// The cut is chosen by the line's y at leftX: below the plot it ends at the
					// bottomY2 crossing, above it at the bottomY crossing, otherwise at leftX
					// itself. Only the first reading does this, and only when a previous reading
					// was found.
					if(j == 0 && !(preStartX>=rightX)){
						// 前日の点と結んだ直線をグラフの左端または上下端で切る
						ArrayList<Double> preX = new ArrayList<Double>();
						ArrayList<Double> preY = new ArrayList<Double>();
						preX.clear();
						preY.clear();
						preX.add((double)preStartX);
						preX.add((double)strt_x);
						preY.add((double)preStartY2);
						preY.add((double)strt_y);
						ArrayList<Double> coefficient = PolynomialFitter.leastSquares(
								preX, preY, 2);
						float preYNow=(float) (coefficient.get(1)*leftX+coefficient.get(0));
						 if(preYNow>bottomY2){
							 lineStartX=(float) ((bottomY2-coefficient.get(0))/coefficient.get(1));
							 lineStartY=bottomY2;
						 }else{
							 preYNow=(float) (coefficient.get(1)*leftX+coefficient.get(0));
							 if(preYNow<bottomY){
								 lineStartX=(float) ((bottomY-coefficient.get(0))/coefficient.get(1));
								 lineStartY=bottomY;
							 }else{
								 lineStartX=leftX;
								 lineStartY=(float) (coefficient.get(1)*leftX+coefficient.get(0));
							 }
						 }
					}
					// lineStartX is -1 before the first point when no previous reading exists;
					// later it holds the previous point.
					if(lineStartX!=-1f&&lineStartY!=-1f){
						canvas.drawLine(lineStartX, lineStartY, strt_x, strt_y, highPaint);
					}
					// 血糖値点
					int flg=0;
					// Entry kind 1 gives an outlined 4 dp circle, 2 a filled one and 3 a 2 dp
					// circle. Any other kind gets no dot and no value text.
					switch (bloodPressureRecord.getEntryKbn()) {
					case 1:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 4, highPaint);
						flg=1;
						break;
					case 2:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 4, midPaint);
						flg=1;
						break;
					case 3:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 2, highPaint);
						flg=1;
						break;
					}
					if(flg==1&&showValues==1){
						bloodBigStr=String.valueOf(bloodPressureRecord.getBloodH());
						// Values of readings before 22:30 go right of the point and later ones
						// left of it, so the text stays on the page; hour * 100 + minute turns
						// 22:30 into 2230.
						if (bloodPressureRecord.getHour() * 100
								+ bloodPressureRecord.getMinute() < 2230) {
							point_X = getDensity() * 6.0F + strt_x;
						} else {
							point_X = strt_x - getDensity() * 6.0F - bodyTextPaint.measureText(bloodBigStr);
						}
						canvas.drawText(bloodBigStr, point_X, bodyTextPaint.getTextSize() / 3
								+ strt_y, bodyTextPaint);
					}
					
					// タップ判定用の範囲
					float tapHalfSize = metrics.density * 4f*2f;
					CalloutItem calloutItem = new CalloutItem();
					calloutItem.startX = strt_x - tapHalfSize;
					calloutItem.startY = strt_y - tapHalfSize;
					calloutItem.endX = calloutItem.startX + tapHalfSize * 2f;
					calloutItem.bottom = calloutItem.startY + tapHalfSize * 2f;
					if(flg==1&&showValues==1){
						if(bloodPressureRecord.getHour() * 100
								+ bloodPressureRecord.getMinute() < 2230 ){
							calloutItem.endX=calloutItem.endX+bodyTextPaint.measureText(bloodBigStr);
						}else{
							calloutItem.startX=point_X;
						}
					}
					calloutItem.color=bloodPressureRecord.getRecordId();
					calloutLists[currRow].add(calloutItem);
					int bloodH = bloodPressureRecord.getBloodH();
					int lastTime = bloodPressureRecord.getHour() * 100
							+ bloodPressureRecord.getMinute();
					// The next-day line is cut at rightX, or at bottomY or bottomY2 where it
					// leaves the plot first. The last dot and value are painted again over it.
					if(j==maxCursor-1 && !(nextEndX<=leftX)){
						// 翌日の点と結んだ直線をグラフの右端または上下端で切る
						ArrayList<Double> nextX = new ArrayList<Double>();
						ArrayList<Double> nextY = new ArrayList<Double>();
						nextX.clear();
						nextY.clear();
						nextX.add((double)nextEndX);
						nextX.add((double)strt_x);
						nextY.add((double)nextEndY2);
						nextY.add((double)strt_y);
						ArrayList<Double> coefficient = PolynomialFitter.leastSquares(
								nextX, nextY, 2);
						 float nextYNow=(float) (coefficient.get(1)*rightX+coefficient.get(0));
						 float nextX_temp;
						 float nextY_temp;
						 if(nextYNow<bottomY){
							 nextX_temp=(float) ((bottomY-coefficient.get(0))/coefficient.get(1));
							 nextY_temp=bottomY;
						 }else{
							 nextYNow=(float) (coefficient.get(1)*rightX+coefficient.get(0));
							 if(nextYNow>bottomY2){
								 nextX_temp=(float) ((bottomY2-coefficient.get(0))/coefficient.get(1));
								 nextY_temp=bottomY2;
							 }else{
								 nextX_temp=rightX;
								 nextY_temp=(float) (coefficient.get(1)*rightX+coefficient.get(0));
							 }
						 }
						canvas.drawLine(strt_x, strt_y,nextX_temp, nextY_temp, highPaint);
						switch (bloodPressureRecord.getEntryKbn()) {
						case 1:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 4, highPaint);
							break;
						case 2:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 4, midPaint);
							break;
						case 3:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 2, highPaint);
							break;
						}
						if(showValues==1){
							String lastStr=String.format("%d", bloodH);
							if(lastTime < 2230){
								point_X = getDensity() * 6.0F + strt_x;
							}else{
								point_X = strt_x - getDensity() * 6.0F - bodyTextPaint.measureText(lastStr);
							}
							canvas.drawText(lastStr, point_X, bodyTextPaint.getTextSize() / 3 + strt_y, bodyTextPaint);
						}
					}
					cursor.moveToNext();
					lineStartY = strt_y;
					lineStartX = strt_x;
				}

				// カーソルループ（下の値）
				cursor.moveToFirst();
				// The second pass reuses the same cursor and count for the lower values. It uses
				// innerPaint, midPaintLower and eventMarkers.
				float lowLineStartX = -1f;
				float lowLineStartY = -1f;
				float lowPoint_X = -1f;
				for (int j = 0; j < maxCursor; j++) {
					BloodPressureRecord bloodPressureRecord = new BloodPressureRecord();
					bloodPressureRecord.readCursor(cursor);
					float strt_x = timeToX(
							bloodPressureRecord.getHour(),
							bloodPressureRecord.getMinute());
					float strt_y = glucoseToYRaw(bloodPressureRecord.getBloodL());
					if(j == 0 && !(preStartXLow>=rightX)){
						ArrayList<Double> preX = new ArrayList<Double>();
						ArrayList<Double> preY = new ArrayList<Double>();
						preX.clear();
						preY.clear();
						preX.add((double)preStartXLow);
						preX.add((double)strt_x);
						preY.add((double)preStartY);
						preY.add((double)strt_y);
						ArrayList<Double> coefficient = PolynomialFitter.leastSquares(
								preX, preY, 2);
						float preYNow=(float) (coefficient.get(1)*leftX+coefficient.get(0));
						 if(preYNow>bottomY2){
							 lowLineStartX=(float) ((bottomY2-coefficient.get(0))/coefficient.get(1));
							 lowLineStartY=bottomY2;
						 }else{
							 preYNow=(float) (coefficient.get(1)*leftX+coefficient.get(0));
							 if(preYNow<bottomY){
								 lowLineStartX=(float) ((bottomY-coefficient.get(0))/coefficient.get(1));
								 lowLineStartY=bottomY;
							 }else{
								 lowLineStartX=leftX;
								 lowLineStartY=(float) (coefficient.get(1)*leftX+coefficient.get(0));
							 }
						 }
					}
					if(lowLineStartX!=-1f&&lowLineStartY!=-1f){
						canvas.drawLine(lowLineStartX, lowLineStartY, strt_x, strt_y, innerPaint);
					}
					int flg=0;
					switch (bloodPressureRecord.getEntryKbn()) {
					case 1:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 4, innerPaint);
						flg=1;
						break;
					case 2:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 4, midPaintLower);
						flg=1;
						break;
					case 3:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 2, innerPaint);
						flg=1;
						break;
					}
					if(flg==1&&showValues==1){
						bloodBigStr=String.valueOf(bloodPressureRecord.getBloodL());
						lowPoint_X = bloodPressureRecord.getHour() * 100
								+ bloodPressureRecord.getMinute() < 2230 ? getDensity() * 6.0F + strt_x
								: strt_x - getDensity() * 6.0F - bodyTextPaint.measureText(bloodBigStr);
						canvas.drawText(bloodBigStr, lowPoint_X, strt_y
								+ bodyTextPaint.getTextSize() / 3, bodyTextPaint);
					}
					
					float tapHalfSize = metrics.density * 4f*2f;
					CalloutItem calloutItem = new CalloutItem();
					calloutItem.startX = strt_x - tapHalfSize;
					calloutItem.startY = strt_y - tapHalfSize;
					calloutItem.endX = calloutItem.startX + tapHalfSize * 2f;
					calloutItem.bottom = calloutItem.startY + tapHalfSize * 2f;
					if(flg==1&&showValues==1){
						if(bloodPressureRecord.getHour() * 100
								+ bloodPressureRecord.getMinute() < 2230 ){
							calloutItem.endX=calloutItem.endX+bodyTextPaint.measureText(bloodBigStr);
						}else{
							calloutItem.startX=lowPoint_X;
						}
					}
					calloutItem.color=bloodPressureRecord.getRecordId();
					eventMarkers[currRow].add(calloutItem);
					int bloodL = bloodPressureRecord.getBloodL();
					int lastTime = bloodPressureRecord.getHour() * 100
							+ bloodPressureRecord.getMinute();
					if(j==maxCursor-1 && !(nextEndXLow<=leftX)){
						ArrayList<Double> nextX = new ArrayList<Double>();
						ArrayList<Double> nextY = new ArrayList<Double>();
						nextX.clear();
						nextY.clear();
						nextX.add((double)nextEndXLow);
						nextX.add((double)strt_x);
						nextY.add((double)nextEndY);
						nextY.add((double)strt_y);
						ArrayList<Double> coefficient = PolynomialFitter.leastSquares(
								nextX, nextY, 2);
						 float nextYNow=(float) (coefficient.get(1)*rightX+coefficient.get(0));
						 float nextX_temp;
						 float nextY_temp;
						 if(nextYNow<bottomY){
							 nextX_temp=(float) ((bottomY-coefficient.get(0))/coefficient.get(1));
							 nextY_temp=bottomY;
						 }else{
							 nextYNow=(float) (coefficient.get(1)*rightX+coefficient.get(0));
							 if(nextYNow>bottomY2){
								 nextX_temp=(float) ((bottomY2-coefficient.get(0))/coefficient.get(1));
								 nextY_temp=bottomY2;
							 }else{
								 nextX_temp=rightX;
								 nextY_temp=(float) (coefficient.get(1)*rightX+coefficient.get(0));
							 }
						 }
						canvas.drawLine(strt_x, strt_y,nextX_temp, nextY_temp, innerPaint);
						switch (bloodPressureRecord.getEntryKbn()) {
						case 1:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 4, innerPaint);
							break;
						case 2:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 4, midPaintLower);
							break;
						case 3:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 2, innerPaint);
							break;
						}
						if(showValues==1){
							String lastStr=String.format("%d", bloodL);
							if(lastTime < 2230){
								lowPoint_X = getDensity() * 6.0F + strt_x;
							}else{
								lowPoint_X = strt_x - getDensity() * 6.0F - bodyTextPaint.measureText(lastStr);
							}
							canvas.drawText(lastStr, lowPoint_X, bodyTextPaint.getTextSize() / 3 + strt_y, bodyTextPaint);
						}
					}
					cursor.moveToNext();
					lowLineStartY = strt_y;
					lowLineStartX = strt_x;
				}
				// Tap order follows drawing order.
				cursor.close();
				for (int i = 0; i < calloutLists[currRow].size(); i++) {
					calloutIndexes[currRow].add(Integer.valueOf(i));
				}
				for (int i = 0; i < eventMarkers[currRow].size(); i++) {
					hitIndexesLower[currRow].add(Integer.valueOf(i));
				}

			}
			catch(Exception ex) {logMessage("DrawGlucoseGraph[" + String.valueOf(currRow) + "] err. msg=" + ex.getMessage());}

		}

	protected BitmapLoadTask[] bitmapLoadTasks;
	protected Bitmap[] graphBitmaps;
	protected int isDaily = 0;
	protected ArrayList<Integer>[] selectedIndexLists;
	protected int shokugoMode;
	protected ArrayList<ChartPointData>[] chartDataLists;
	protected int graphWidth;
	protected int graphHeight;

	/**
	 * Copies the density and pixel size fields of DisplayMetrics into a ChartPointData.
	 */
	public final ChartPointData createScreenMetrics(DisplayMetrics metrics) {
		ChartPointData screenMetrics = new ChartPointData();
		screenMetrics.setDensity(metrics.density);
		screenMetrics.setDensityDpi(metrics.densityDpi);
		screenMetrics.setScaledDensity(metrics.scaledDensity);
		screenMetrics.setWidthPixels(metrics.widthPixels);
		screenMetrics.setHeightPixels(metrics.heightPixels);
		screenMetrics.setXdpi(metrics.xdpi);
		screenMetrics.setYdpi(metrics.ydpi);
		return screenMetrics;
	}

	/**
	 * Draws the day's self-measured glucose readings from T_SMBG_DT: a line from each point to the
	 * next unless glucoseEnabled is on, a marker chosen by time zone and meal flag, optional value
	 * text, and a tap box in pointLists with the record id. Lines into and out of the day come
	 * from the nearest readings of the previous and next days.
	 */
	protected void drawGlucoseGraph2(Canvas canvas, int pageNum, int year, int month, int day) {
		try {
			SmbgRecord startRecord = new SmbgRecord();
			startRecord.setYear(year);
			startRecord.setMonth(month);
			startRecord.setDay(day);
			
			float startX = -1.0F;
			float startY = -1.0F;
			float endX = -1.0F;
			float endY = -1.0F;
			float X;
			float Y;
			
			boolean loaded;
			
			// A previous-day reading is placed left of leftX. None leaves startX at rightX, so the
			// first-point branch is skipped.
			loaded = startRecord.loadPreviousDayRecord();
			if (loaded && startRecord.getYear9() >= 0) {
				Calendar startTime = Calendar.getInstance();
				startTime.set(startRecord.getYear9(), startRecord.getMonth9()-1, startRecord.getDay(),
						startRecord.getMeasHour(), startRecord.getMeasMinute());
				Calendar dayStart = Calendar.getInstance();
				dayStart.set(year, month-1, day, 0, 0);
				startX = leftX - columnWidth2/1440*AppState.minutesBetween(dayStart, startTime);
				startY = glucoseToYLow(startRecord.getGlucoseDisplay());
			} else {
				startX = rightX;
				startY = -1.0F;
			}
			
			SmbgRecord endRecord = new SmbgRecord();
			endRecord.setYear(year);
			endRecord.setMonth(month);
			endRecord.setDay(day);
			
			loaded = endRecord.loadNextDayRecord();
			if (loaded && endRecord.getYear9() >= 0) {
				Calendar endTime = Calendar.getInstance();
				endTime.set(endRecord.getYear9(), endRecord.getMonth9()-1, endRecord.getDay(),
						endRecord.getMeasHour(), endRecord.getMeasMinute());
				Calendar dayEnd = Calendar.getInstance();
				dayEnd.set(year, month-1, day, 23, 59);
				endX = rightX + columnWidth2/1440*AppState.minutesBetween(dayEnd, endTime);
				endY = glucoseToYLow(endRecord.getGlucoseDisplay());
			} else {
				endX = leftX;
				endY = -1.0F;
			}

			String SqlQRY = "SELECT * FROM T_SMBG_DT";
			SqlQRY += " WHERE MEAS_YEAR IS NOT NULL ";
			SqlQRY += "   AND DELETE_FLG = 0 ";
			if (year != 0) {
				SqlQRY += "   AND MEAS_YEAR = " + year;
			}
			if (month != 0) {
				SqlQRY += "   AND MEAS_MONTH = " + month;
			}
			if (day != 0) {
				SqlQRY += "   AND MEAS_DAY = " + day;
			}
			SqlQRY += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";
			
			
			SQLiteCursor reader = (SQLiteCursor) AppState.mainDb.rawQuery(SqlQRY, null);
			int rows = reader.getCount();
			reader.moveToFirst();
			String valueText = "";
			float tempX = -1.0F;
			float tempY = -1.0F;
			int i = 0;
			
			int beforeTimeZone = -1;
			int beforeShokugo = -1;
			float beforeGlucose = 0;
			float textX = -1.0F;
			int beforeTime = 0;
			
			while (i < rows) {
				SmbgRecord record = new SmbgRecord();
				record.readFromCursor(reader);
				X = timeToX(record.getMeasHour(), record.getMeasMinute());
				Y = glucoseToY(record.getGlucoseDisplay());
				// 前日のデータが存在し、表示データの範囲内
				if ((i == 0) && (startX < rightX)) {
					ArrayList<Double> aX = new ArrayList<Double>();
					ArrayList<Double> aY = new ArrayList<Double>();
					aX.clear();
					aY.clear();
					aX.add((double)startX);
					aX.add((double)X);
					aY.add((double)startY);
					aY.add((double)Y);
					ArrayList<Double> a = PolynomialFitter.leastSquares(aX, aY, 2);
					
					float tmpY = (float) (a.get(1)*leftX + a.get(0));

					if (tmpY > bottomY2) {
						tempX = (float) ((bottomY2 - a.get(0))/a.get(1));
						tempY = bottomY2;
					} else if ((float) (a.get(1)*leftX + a.get(0)) < bottomY) {
						tempX = startX;
						tempY = startY;
					} else {
						tempX = leftX;
						tempY = (float) (a.get(1)*leftX + a.get(0));
					}									
				}
				
				// Each line starts at the previous point, and that point's marker and value are
				// painted again over it so markers stay above lines. Lines are off while
				// glucoseEnabled is on; markers are not.
				if (tempX != -1.0F && tempY != -1.0F) {
					if (glucoseEnabled == false) {
						canvas.drawLine(tempX, tempY, X, Y, lineStrokePaint);
					}
					// 前の点のマーカーを描いた場合のみ値を表示する
					int pointDrawn;
					// Time zone 7 gives a square in markerLinePaint and 8 a square in crossPaint;
					// otherwise a circle, in lineStrokePaint for meal flag 0 and altPointPaint for
					// 1. In this repaint a meal flag other than 0 or 1 gets no marker, while the
					// first drawing below gives it altPointPaint.
					if (beforeTimeZone == 7) {
						float size = 4.0F * metrics.density;
						canvas.drawRect(tempX - size, tempY - size, tempX + size, tempY + size, markerLinePaint);
						pointDrawn = 1;
					} else if (beforeTimeZone == 8) {
						float size = 4.0F * metrics.density;
						canvas.drawRect(tempX - size, tempY - size, tempX + size, tempY + size, crossPaint);
						pointDrawn = 1;
					} else if (beforeShokugo == 0) {
						float size = 4.0F * metrics.density;
						canvas.drawCircle(tempX, tempY, size, lineStrokePaint);
						pointDrawn = 1;
					} else if (beforeShokugo == 1) {
						float size = 4.0F * metrics.density;
						canvas.drawCircle(tempX, tempY, size, altPointPaint);
						pointDrawn = 1;
					} else {
						pointDrawn = 0;
					}
					if (pointDrawn == 1 && showValues == 1) {
						// Unit kind 0 shows a whole number by dropping the fraction, so 123.7
						// shows as 123.
						if (AppState.getGlucoseUnitKbn() == 0) {
							valueText = String.valueOf((int)beforeGlucose);
						} else {
							valueText = String.valueOf(beforeGlucose);
						}
						if (beforeTime < 2230) {
							textX = tempX + 6.0F * getDensity();
						} else {
							textX = tempX - 6.0F * getDensity() - fillTextPaint.measureText(valueText);
						}
						canvas.drawText(valueText, textX, tempY + fillTextPaint.getTextSize()/3.0F, fillTextPaint);
					}
				}
				if (record.getTimeZone() == 7) {
					float size = 4.0F * metrics.density;
					canvas.drawRect(X - size, Y - size, X + size, Y + size, markerLinePaint);
				} else if (record.getTimeZone() == 8) {
					float size = 4.0F * metrics.density;
					canvas.drawRect(X - size, Y - size, X + size, Y + size, crossPaint);
				} else if (record.getShokugo() == 0) {
					float size = 4.0F * metrics.density;
					canvas.drawCircle(X, Y, size, lineStrokePaint);
				} else {
					float size = 4.0F * metrics.density;
					canvas.drawCircle(X, Y, size, altPointPaint);					
				}
				if (showValues == 1) {
					if (AppState.getGlucoseUnitKbn() == 0) {
						valueText = String.valueOf((int)record.getGlucoseDisplay());
					} else {
						valueText = String.valueOf(record.getGlucoseDisplay());
					}
					int timePt = record.getMeasHour()*100 + record.getMeasMinute();
					if (timePt < 2230) {
						textX = X + 6.0F * getDensity();
					} else {
						textX = X - 6.0F * getDensity() - fillTextPaint.measureText(valueText);
					}
					canvas.drawText(valueText, textX, Y + fillTextPaint.getTextSize()/3.0F, fillTextPaint);
				}
				// A 16 dp square, widened over the value text; color holds the record id.
				float size = 4.0F * metrics.density * 2.0F;
				ChartPoint RectF = new ChartPoint();
				RectF.left = X - size;
				RectF.top = Y - size;
				RectF.right = RectF.left + size * 2.0F;
				RectF.bottom = RectF.top + size * 2.0F;
				if (showValues == 1) {
					int timePt = record.getMeasHour()*100 + record.getMeasMinute();
					if (timePt < 2230) {
						RectF.right += fillTextPaint.measureText(valueText);
					} else {
						RectF.left = textX;
					}
				}
				RectF.color = record.getRecordId();
				this.pointLists[pageNum].add(RectF);
				beforeShokugo = record.getShokugo();
				beforeTimeZone = record.getTimeZone();
				beforeGlucose = record.getGlucoseDisplay();
				beforeTime = record.getMeasHour()*100 + record.getMeasMinute();

				// 翌日のデータが存在し、表示データの範囲内
				if (i == rows - 1 && endX > leftX) {
					ArrayList<Double> aX = new ArrayList<Double>();
					ArrayList<Double> aY = new ArrayList<Double>();
					aX.clear();
					aY.clear();
					aX.add((double)endX);
					aX.add((double)X);
					aY.add((double)endY);
					aY.add((double)Y);
					ArrayList<Double> a = PolynomialFitter.leastSquares(aX, aY, 2);
					
					if ((float) (a.get(1)*rightX + a.get(0)) < bottomY) {
						tempX = (float) ((bottomY - a.get(0))/a.get(1));
						tempY = bottomY;
					} else if ((float) (a.get(1)*rightX + a.get(0)) > bottomY2) {
						tempX = (float) ((bottomY2 - a.get(0))/a.get(1));
						tempY = bottomY2;
					} else {
						tempX = rightX;
						tempY = (float) (a.get(1)*rightX + a.get(0));
					}	

					if (glucoseEnabled == false) {
						canvas.drawLine(X, Y, tempX, tempY, lineStrokePaint);
					}
					if (record.getTimeZone() == 7) {
						float pointSize = 4.0F * metrics.density;
						canvas.drawRect(X - pointSize, Y - pointSize, X + pointSize, Y + pointSize, markerLinePaint);
					} else if (record.getTimeZone() != 8) {
						if (record.getShokugo() == 0) {
							float pointSize = 4.0F * metrics.density;
							canvas.drawCircle(X, Y, pointSize, lineStrokePaint);
						} else {
							float pointSize = 4.0F * metrics.density;
							canvas.drawCircle(X, Y, pointSize, altPointPaint);
						}
					} else {
						float pointSize = 4.0F * metrics.density;
						canvas.drawRect(X - pointSize, Y - pointSize, X + pointSize, Y + pointSize, crossPaint);
					}
					if (showValues == 1) {
						if (AppState.getGlucoseUnitKbn() == 0) {
							valueText = String.valueOf((int)beforeGlucose);
						} else {
							valueText = String.valueOf(beforeGlucose);
						}
						int beforeTimePt = beforeTime;
						if (beforeTimePt < 2230) {
							textX = X + 6.0F * getDensity();
						} else {
							textX = X - 6.0F * getDensity() - fillTextPaint.measureText(valueText);
						}
						canvas.drawText(valueText, textX, Y + fillTextPaint.getTextSize()/3.0F, fillTextPaint);
					}
				}
				
				reader.moveToNext();
				i++;
				tempY = Y;
				tempX = X;
			}
			reader.close();
			
			// Tap order follows drawing order.
			for (int l = 0; l < this.pointLists[pageNum].size(); l++) {
				this.indexLists[pageNum].add(l);
			}
			
		} catch (Exception e) {
			String str = "DrawGlucoseGraph[" + String.valueOf(pageNum) + "] err. msg=" + e.getMessage();
			logMessage(str);
		}
		
	}
	
	protected float getDensity() {
		return this.metrics.density;
	}
    protected Paint greenTextPaint;
    protected Integer[] rowGraph;
    protected float cellWidth2;
    protected int marginLeft;
    protected int quarterOffset;
    protected int controlDivisionsCount;
    protected float strokeWidthDp;
    // Date of the page drawGlucoseGraph3 is drawing
    private int pageYear;
    private int pageMonth;
    private int pageDay;

	// Glucoseグラフ線描画
	protected void drawGlucoseGraph3(Canvas canvas, int page, int year, int month, int day) {
		// Draws the continuous glucose series only when glucoseEnabled is on. For each record kind
		// it draws segments between consecutive readings that cache.isValidPair accepts, lines in
		// from the previous day and out to the next, and a shaded band with an icon over gaps
		// whose tap box goes into dotPointsAlt.
		if (!this.glucoseEnabled)
			return;

		List<LibreRange> libreRanges = new ArrayList<>();
		// Stored for getDataPoints and buildRecordPoints, which measure from this date.
		this.pageYear = year;
		this.pageMonth = month;
		this.pageDay = day;

		try {
			float iconX = 0f;
			List<GlucoseRecord> dayRecords = new ArrayList<>();

			List<GlucoseRecord> records = this.cache.loadRecords(this, year, month, day);
			// When nothing is loaded, dayRecords stays empty and reading its last entry throws
			// into the catch, so nothing is drawn.
			if (records.size() > 0) {

				records = this.mapRecordsToCanvas(records);
				dayRecords = this.cache.filterByDate(records, year, month, day);
				if (dayRecords == null || dayRecords.size() <= 0)
					return;
			}

			// Kinds 0 up to the kind of the day's last reading are drawn in turn; a kind with no
			// readings ends the whole method.
			int recordKind = dayRecords.get(dayRecords.size() - 1).getKind();

			boolean hasData = false;
			boolean isFirstKind = false;
			boolean isLastOnDayWithPrevious = false;
			boolean isFirstOnDayWithNext = false;

			for (int kind = 0; kind <= recordKind; kind++) {

				List<GlucoseRecord> kindRecords = this.cache.filterByKind(records, kind);
				if (kindRecords == null || kindRecords.size() <= 0)
					return;

				// xa, ya and xb, yb are where the first and second values come in from the
				// previous day; xa2 to yb2 are where they leave toward the next day.
				List<PointF> glucoseLines = this.buildTrailingLine(this.cache.findDayPair(kindRecords, year, month, day));

				float xa = glucoseLines.get(0).x;
				float ya = glucoseLines.get(0).y;
				float xb = glucoseLines.get(1).x;
				float yb = glucoseLines.get(1).y;

				List<PointF> currentLine = this.buildLeadingLine(this.cache.findDayWithPrevious(kindRecords, year, month, day));

				float xa2 = currentLine.get(0).x;
				float ya2 = currentLine.get(0).y;
				float xb2 = currentLine.get(1).x;
				float yb2 = currentLine.get(1).y;

				List<GlucoseRecord> rangesOnDay = this.cache.filterByKind(dayRecords, kind);

				LibreRange range = new LibreRange();

				int loopIndex = 0;
				boolean isLast = false;

				float startx = -1;
				float starty = -1;

				float nextx = -1;
				float nexty = -1;

				while (loopIndex < rangesOnDay.size()) {

					GlucoseRecord next = new GlucoseRecord();
					GlucoseRecord current = rangesOnDay.get(loopIndex);

					int nextIndex = loopIndex + 1;
					if (nextIndex < rangesOnDay.size())
						next = rangesOnDay.get(nextIndex);
					else
						isLast = true;

					float bx = current.getX();
					float by = current.getY();
					float bex = current.getSecondX();
					float bey = current.getSecondY();

					// A following reading of type 0 starts a gap band. It reaches from leftX to
					// the last reading when this is the day's first reading and of type 0, from
					// this reading to rightX when the last reading is a type 0 one at hour 23 with
					// a code other than 101, and otherwise from this reading to the last one.
					// isLast then stays true, so no later reading of this kind starts another
					// band.
					if (!isLast && next.getType() == 0) {

						float width;
						RectF rectF;

						if (loopIndex == 0 && current.getType() == 0) {

							width = (int)rangesOnDay.get(rangesOnDay.size() - 1).getX();
							rectF = new RectF(this.leftX, this.bottomY, rangesOnDay.get(rangesOnDay.size() - 1).getX(), this.bottomY2);

							GlucoseRecord prev = this.cache.findLastOfPreviousDay(records, year, month, day);
							if (prev != null) {

								float prevX = this.timeToX(prev.getHour(), prev.getMinute());
								float gap = this.rightX - prevX;

								// With a reading at the end of the previous day, the icon x is
								// shifted left by half of the gap to that reading plus the band
								// width, less half an icon.
								iconX = rangesOnDay.get(rangesOnDay.size() - 1).getX() - (gap + width) / 2f - this.cellWidth2 / 2f;
								isLastOnDayWithPrevious = true;
								isFirstKind = true;
							}
						} else if (rangesOnDay.get(rangesOnDay.size() - 1).getType() == 0
								&& rangesOnDay.get(rangesOnDay.size() - 1).getHour() == 23
								&& rangesOnDay.get(rangesOnDay.size() - 1).getCode() != 101) {

							width = this.rightX - current.getX();
							rectF = new RectF(current.getX(), this.bottomY, this.rightX, this.bottomY2);

							GlucoseRecord following = this.cache.findNextDayEntry(records, year, month, day);
							if (following != null) {

								iconX = (this.timeToX(following.getHour(), following.getMinute()) + width) / 2f + current.getX() - this.cellWidth2 / 2f;
								isFirstOnDayWithNext = true;
								isFirstKind = true;
							}
						} else {

							width = (int)rangesOnDay.get(rangesOnDay.size() - 1).getX() - current.getX();
							rectF = new RectF(current.getX(), this.bottomY, (int)rangesOnDay.get(rangesOnDay.size() - 1).getX(), this.bottomY2);
							isFirstKind = true;
						}

						range.setBottom(this.bottomY2);
						range.setWidth(width);
						range.setRect(rectF);
						range.setColor(current.getColor());

						// Icon size and position are set only when the band has width; the icon is
						// centred in it at half of bottomY2.
						if (current.getX() != rangesOnDay.get(rangesOnDay.size() - 1).getX()) {
							range.setIconWidth(this.cellWidth2);
							range.setIconHeight(this.cellWidth2);

							range.setIconPosition((rangesOnDay.get(rangesOnDay.size() - 1).getX() - current.getX()) / 2f + current.getX() - this.cellWidth2 / 2f,
									this.bottomY2 / 2f);
						}

						libreRanges.add(range);

						hasData = true;
						isLast = true;
					}

					boolean validPair = this.cache.isValidPair(current.getCode(), next.getCode());

					// The first reading's segment starts from the previous-day line, clipped at
					// leftX by clipEndPoint. An x at or past rightX means there was no previous
					// reading.
					if (loopIndex == 0) {

						if (!(xa >= this.rightX)) {

							PointF pointF = this.clipEndPoint(xa, bx, ya, by);

							startx = pointF.x;
							starty = pointF.y;
						}
						if (!(xb >= this.rightX)) {

							PointF pointF = this.clipEndPoint(xb, bex, yb, bey);

							nextx = pointF.x;
							nexty = pointF.y;
						}
					}
					// When anyFlagged is set, all segments use the alternate points
					// (getSecondX/getSecondY) instead of the main ones.
					if (GlucoseSeries.anyFlagged) {

						if (current.hasSecondValue() && nextx != -1 && nexty != -1 && validPair)
							canvas.drawLine(nextx, nexty, bex, bey, this.linePaint);
					} else {

						if (startx != -1 && starty != -1 && validPair)
							canvas.drawLine(startx, starty, bx, by, this.linePaint);
					}
					// After the last reading the line goes on toward the next day's value, ending
					// no further right than rightX.
					if (loopIndex == rangesOnDay.size() - 1 && validPair) {

						if (GlucoseSeries.anyFlagged) {

							if (!(xb2 <= this.leftX) && !(xa2 <= this.leftX) && current.hasSecondValue()) {

								PointF pointF = this.clipStartPoint(xb2, bex, yb2, bey);
								float x = pointF.x;
								float y = pointF.y;

								canvas.drawLine(bex, bey, x > this.rightX ? this.rightX : x, y, this.linePaint);
							}
						} else if (!(xa2 <= this.leftX)) {

							PointF pointF = this.clipStartPoint(xa2, bx, ya2, by);

							canvas.drawLine(bx, by, pointF.x, pointF.y, this.linePaint);
						}
					}
					// 次回描画用の点を保持
					nextx = bex;
					startx = bx;
					starty = by;
					loopIndex = nextIndex;
					nexty = bey;
				}		// --while
			}		// --for

			// All bands are shaded as one rectangle from the leftmost start across the widest
			// width, in the first band's color at alpha 100 of 255, and the icon goes on top.
			if (hasData && libreRanges.size() > 0) {

				float maxWidth = libreRanges.get(0).getWidth();
				float minLeft = libreRanges.get(0).getLeft();

				for (int i = 0; i < libreRanges.size(); i++) {

					if (maxWidth < libreRanges.get(i).getWidth()) {
						maxWidth = libreRanges.get(i).getWidth();
					}
					if (minLeft > libreRanges.get(i).getLeft()) {
						minLeft = libreRanges.get(i).getLeft();
					}
				}		// --for

				Paint paint2 = new Paint();
				paint2.setColor(libreRanges.get(0).getColor());
				paint2.setAlpha(100);

				float top = libreRanges.get(0).getTop();
				float right = maxWidth + minLeft;
				canvas.drawRect(minLeft, top, right, libreRanges.get(0).getBottom(), paint2);

				// Unless a previous- or next-day case set iconX, the icon is centred in the shaded
				// rectangle. Its tap box is two icon widths square, starting one icon width left
				// of iconX.
				if (isFirstKind && minLeft < right) {

					Paint paint = new Paint();

					Bitmap bm = BitmapFactory.decodeResource(getResources(), DrawableIds.gapIcon);
					bm = Bitmap.createScaledBitmap(bm, (int)this.cellWidth2, (int)this.cellWidth2, false);

					if (!isLastOnDayWithPrevious && !isFirstOnDayWithNext)
						iconX = (right - minLeft) / 2f + minLeft - this.cellWidth2 / 2f;

					canvas.drawBitmap(bm, iconX, this.bottomY2 / 2f, paint);

					// アイコンのタップ判定領域
					ChartPoint findIt = new ChartPoint();

					findIt.left = iconX - this.cellWidth2;
					findIt.top = this.bottomY2 / 2f - this.cellWidth2;
					findIt.right = findIt.left + this.cellWidth2 * 2f;
					findIt.bottom = findIt.top + this.cellWidth2 * 2f;

					findIt.color = 0;

					this.dotPointsAlt[page].add(findIt);
				}
			}

			// Gap icons become tappable in drawing order.
			for (int j = 0; j < this.dotPointsAlt[page].size(); j++) {

				this.drawnIndexes[page].add(j);
			}

		} catch (Exception e) {

			logMessage("DrawGlucoseGraph[" + String.valueOf(page) + "] err. msg=" + e.getMessage());
		}
	}		// --drawGlucoseGraph3

	/**
	 * Highlights one item on a page bitmap. The chosen photo or icon index moves to the front of
	 * its order list, every item is painted again in that order, and the chosen one is painted
	 * once more on top: a photo with an orange outline, an icon with its pressed image. Each order
	 * list must be as long as its item list.
	 */
	protected void updatePageOverlay(int mode, int value, int page) {
		try {
			Canvas canvas = new Canvas(this.bitmaps[page]);

			// 選択項目を描画順の先頭へ移動
			if (mode == this.changeCount) {

				for (int j = (this.mealIndexes[page].size() - 1); j >= 0; j--) {
					if (this.mealIndexes[page].get(j) == value) {

						this.mealIndexes[page].remove(j);
						this.mealIndexes[page].add(0, value);
						break;
					}
				}		// --for
			} else {

				for (int j = (this.iconIndexes[page].size() - 1); j >= 0; j--) {
					if (this.iconIndexes[page].get(j) == value) {

						this.iconIndexes[page].remove(j);
						this.iconIndexes[page].add(0, value);
						break;
					}
				}		// --for
			}

			for (int j = 0; j < this.bitmapItems[page].size(); j++) {

				RectF rectF2 = new RectF(this.bitmapItems[page].get(this.mealIndexes[page].get(j)).left, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).top, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).right, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).bottom);

				canvas.drawRoundRect(rectF2, 2.5f * this.metrics.density, 2.5f * this.metrics.density, this.bandPaint);

				Matrix matrix = this.bitmapItems[page].get(this.mealIndexes[page].get(j)).matrix;
				float[] values = new float[9];
				matrix.getValues(values);
				// The photo is scaled by its matrix, so the corner radius is divided by that scale
				// to come out as 2.5 dp on the page; at scale 0.5 the mask uses twice the radius.
				float scale = values[Matrix.MSCALE_X];

				Bitmap matrixBitmap = this.bitmapItems[page].get(this.mealIndexes[page].get(j)).bitmap;
				matrixBitmap = toRoundedBitmap(matrixBitmap, 2.5f * this.metrics.density / scale, 2.5f * this.metrics.density / scale);
				canvas.drawBitmap(matrixBitmap, matrix, null);
			}		// --for
			for (int j = 0; j < this.cellLists[page].size(); j++) {

				canvas.drawBitmap(this.cellLists[page].get(this.iconIndexes[page].get(j)).bitmap, this.cellLists[page].get(this.iconIndexes[page].get(j)).matrix, null);
			}		// --for

			// 選択項目の強調表示
			if (mode == this.changeCount) {

				RectF rectF = new RectF(this.bitmapItems[page].get(value).left, this.bitmapItems[page].get(value).top, this.bitmapItems[page].get(value).right, this.bitmapItems[page].get(value).bottom);

				this.orangeStrokePaint.setStrokeWidth(this.strokeWidthDp * this.metrics.density);
				canvas.drawRoundRect(rectF, 2.5f * this.metrics.density, 2.5f * this.metrics.density, this.orangeStrokePaint);

				Matrix matrix = this.bitmapItems[page].get(value).matrix;
				float[] values = new float[9];
				matrix.getValues(values);
				float scale = values[Matrix.MSCALE_X];

				Bitmap matrixBitmap = this.bitmapItems[page].get(value).bitmap;
				matrixBitmap = toRoundedBitmap(matrixBitmap, 2.5f * this.metrics.density / scale, 2.5f * this.metrics.density / scale);
				canvas.drawBitmap(matrixBitmap, matrix, null);
			} else {

				canvas.drawBitmap(this.cellLists[page].get(value).selectedBitmap, this.cellLists[page].get(value).matrix, null);
			}

			this.cellImages[page].setImageBitmap(this.bitmaps[page]);
			this.cellImages[page].invalidate();
		} catch (Exception e) {
		}

	}

	// ページ上の各項目を再描画
	protected void renderPageItems(int page) {
		// Paints meal photos and icons again in their order, without highlight, after a tap ends.
		// Marks with colIndex above 0, the insulin marks, are left out.
		try {
			Canvas canvas = new Canvas(this.bitmaps[page]);

			for (int j = 0; j < this.bitmapItems[page].size(); j++) {

				RectF rectF = new RectF(this.bitmapItems[page].get(this.mealIndexes[page].get(j)).left, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).top, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).right, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).bottom);

				canvas.drawRoundRect(rectF, 2.5f * this.metrics.density, 2.5f * this.metrics.density, this.bandPaint);

				Matrix matrix = this.bitmapItems[page].get(this.mealIndexes[page].get(j)).matrix;
				float[] values = new float[9];
				matrix.getValues(values);
				float scale = values[Matrix.MSCALE_X];

				Bitmap matrixBitmap = this.bitmapItems[page].get(this.mealIndexes[page].get(j)).bitmap;
				matrixBitmap = toRoundedBitmap(matrixBitmap, 2.5f * this.metrics.density / scale, 2.5f * this.metrics.density / scale);

				canvas.drawBitmap(matrixBitmap, matrix, null);
			}		// --for
			for (int j = 0; j < this.cellLists[page].size(); j++) {
				if (this.cellLists[page].get(this.iconIndexes[page].get(j)).colIndex <= 0)
					canvas.drawBitmap(this.cellLists[page].get(this.iconIndexes[page].get(j)).bitmap, this.cellLists[page].get(this.iconIndexes[page].get(j)).matrix, null);
			}		// --for

			this.cellImages[page].setImageBitmap(this.bitmaps[page]);

		}  catch (Exception e) {
		}
	}

	// メモ画像を描画領域に合わせて縮小し描画
	protected void drawMemoPicture(Canvas canvas, int page) {
		// Fits the memo picture into the area under the plot and records its bounds for taps; with
		// no picture the bounds become null. The smaller of the two ratios keeps the aspect ratio,
		// and the picture is centred along the other direction. With room of 200 x 100 and a 400 x
		// 100 picture, the ratios are 0.5 and 1, so it is drawn 200 x 50, 25 px below the area's
		// top.
		try {
			if (this.dayThumbnails[page] == null) {

				this.graphRegions[page] = null;
				return;
			}		// --if (this.dayThumbnails[page] == null)

			float pixels = getDensity() * 1f;

			float space = this.bottomY2 + pixels * 2f;
			float marginTop = this.contentHeight - pixels;
			float left = 0f + pixels;

			// GraphDisp02_Land and GraphDisp02_Land_CSII give the picture three more cell widths
			// of room.
			float availableWidth = ((this.getClass().equals(GraphDisp02_Land.class) || this.getClass().equals(GraphDisp02_Land_CSII.class))
					? this.leftX + (int)(this.cellWidth2 * 3f) : this.leftX) - pixels - left;
			float availableHeight = marginTop - space;

			Bitmap bm = BitmapFactory.decodeByteArray(this.dayThumbnails[page], 0, this.dayThumbnails[page].length);

			float ratio;
			boolean widthBased = false;
			if (availableWidth / bm.getWidth() < availableHeight / bm.getHeight()) {

				ratio = availableWidth / bm.getWidth();
				widthBased = true;
			} else
				ratio = availableHeight / bm.getHeight();

			float drawWidth = bm.getWidth() * ratio;
			float drawHeight = bm.getHeight() * ratio;

			Matrix matrix = new Matrix();
			this.graphRegions[page] = new FloatBounds();

			matrix.preScale(ratio, ratio);
			if (widthBased) {

				this.graphRegions[page].left = left;
				this.graphRegions[page].right = this.graphRegions[page].left + drawWidth;

				this.graphRegions[page].top = space + (availableHeight - drawHeight) / 2f;
				this.graphRegions[page].bottom = this.graphRegions[page].top + drawHeight;

				matrix.postTranslate(this.graphRegions[page].left, this.graphRegions[page].top);
			} else {

				this.graphRegions[page].left = left + (availableWidth - drawWidth) / 2f;
				this.graphRegions[page].right = this.graphRegions[page].left + drawWidth;

				this.graphRegions[page].top = space;
				this.graphRegions[page].bottom = this.graphRegions[page].top + drawHeight;

				matrix.postTranslate(this.graphRegions[page].left, this.graphRegions[page].top);
			}		// --if (widthBased)

			canvas.drawBitmap(bm, matrix, null);
		} catch (Exception e) {
			logMessage("DrawMemoPic[" + String.valueOf(page) + "] err. msg=" + e.getMessage());
		}
	}		// --drawMemoPicture

	protected Paint hairlinePaint;
	protected int dateIndexB;
	protected Paint captionTextPaint;
	protected Paint eventPaint;
	protected Paint noteTextPaint2;
	protected Paint glucoseLinePaint;
	protected Paint lowerLinePaint;
	protected DashedLine dashEffect;
	protected float fontScale;
	protected int glucoseStepSize;
	protected int controlStep;
	protected int stepsAxisMin;
	protected int mealStep;
	protected int activeIndex;
	protected int calorieMax;
	protected int calorieStep;
	protected int calorieDivisions;
	protected int anchorX;
	protected int jumpCount;

	/**
	 * Creates the display metrics and every paint used for drawing, with sizes in dp times
	 * density; it must run before any page is drawn. Several paints share colors: altPoint for
	 * crossPaint, highPaint and midPaint, insulinLabel for lineStrokePaint, innerPaint and
	 * midPaintLower.
	 */
	protected void initPaints() {
		this.display = getWindowManager().getDefaultDisplay();
		this.metrics = new DisplayMetrics();
		this.display.getMetrics(this.metrics);

		this.borderPaint = new Paint();
		this.borderPaint.setColor(getResources().getColor(ColorIds.border));
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setStrokeWidth(1.5f * metrics.density);

		// 細い線
		this.hairlinePaint = new Paint();
		this.hairlinePaint.setColor(Color.rgb(231, 231, 231));
		this.hairlinePaint.setStyle(Paint.Style.STROKE);
		this.hairlinePaint.setStrokeWidth(0.5f * metrics.density);

		this.gridLinePaint = new Paint();
		this.gridLinePaint.setColor(getResources().getColor(ColorIds.gridLine));
		this.gridLinePaint.setStyle(Paint.Style.STROKE);
		this.gridLinePaint.setStrokeWidth(1.0f * metrics.density);

		this.frameLinePaint = new Paint();
		this.frameLinePaint.setColor(Color.GRAY);
		this.frameLinePaint.setStyle(Paint.Style.STROKE);
		this.frameLinePaint.setStrokeWidth(1.0f * metrics.density);

		// 文字
		this.hourTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.hourTextPaint.setColor(Color.BLACK);
		this.hourTextPaint.setTextSize(16f * metrics.density);

		// 文字
		this.accentTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.accentTextPaint.setColor(Color.BLUE);
		this.accentTextPaint.setTextSize(scaledTextSize * metrics.density);

		this.fillTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillTextPaint.setStyle(Paint.Style.FILL);
		this.fillTextPaint.setTextSize(16f * metrics.density);

		this.insulinLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.insulinLabelPaint.setColor(getResources().getColor(ColorIds.insulinLabel));
		this.insulinLabelPaint.setTextSize(scaledTextSize * metrics.density);

		this.noteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.noteTextPaint.setColor(getResources().getColor(ColorIds.note));
		this.noteTextPaint.setTextSize(scaledTextSize * metrics.density);

		this.smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.smallTextPaint.setColor(getResources().getColor(ColorIds.smallText));
		this.smallTextPaint.setTextSize(8f * metrics.density);
		this.smallTextPaint.setAntiAlias(true);

		this.lineStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.lineStrokePaint.setColor(getResources().getColor(ColorIds.insulinLabel));
		this.lineStrokePaint.setStrokeWidth(2f * metrics.density);
		this.lineStrokePaint.setAntiAlias(true);

		this.altPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.altPointPaint.setColor(getResources().getColor(ColorIds.altPoint));
		this.altPointPaint.setStrokeWidth(2f * metrics.density);
		this.altPointPaint.setAntiAlias(true);

		this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.linePaint.setColor(getResources().getColor(ColorIds.line));
		this.linePaint.setStrokeWidth(2f * metrics.density);
		this.linePaint.setAntiAlias(true);

		this.tertiaryLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.tertiaryLinePaint.setColor(getResources().getColor(ColorIds.tertiaryLine));
		this.tertiaryLinePaint.setStrokeWidth(2f * metrics.density);
		this.tertiaryLinePaint.setAntiAlias(true);

		this.markerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.markerLinePaint.setColor(getResources().getColor(ColorIds.markerLine));
		this.markerLinePaint.setStrokeWidth(2f * metrics.density);
		this.markerLinePaint.setAntiAlias(true);

		this.barLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.barLinePaint.setColor(getResources().getColor(ColorIds.barLine));
		this.barLinePaint.setStrokeWidth(2f * metrics.density);
		this.barLinePaint.setAntiAlias(true);

		this.crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		this.crossPaint.setColor(getResources().getColor(ColorIds.altPoint));

		this.crossPaint.setStrokeWidth(1.5f * metrics.density);
		this.crossPaint.setAntiAlias(true);

		this.gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.gradientPaint.setARGB(125, 0, 0, 0);

		this.accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.accentPaint.setARGB(125, 0, 0, 0);

		this.markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// markerPaint gives the weekday date color; updateHeader uses headerTextPaint for
		// Saturdays and lowPaint for Sundays.
		if (FeatureFlags.isEnabled() || AppVariantChecker.isOfficialBuild()) {
			this.markerPaint.setColor(Color.BLACK);
		} else {
			this.markerPaint.setColor(Color.WHITE);
		}
		this.markerPaint.setTextSize(20f * metrics.density);

		this.headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.headerTextPaint.setColor(getResources().getColor(ColorIds.headerText));
		this.headerTextPaint.setTextSize(20f * metrics.density);

		this.lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.lowPaint.setColor(getResources().getColor(ColorIds.lowText));
		this.lowPaint.setTextSize(20f * metrics.density);

		this.captionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.captionTextPaint.setStyle(Paint.Style.FILL);
		this.captionTextPaint.setTextSize(13f * metrics.density);

		this.eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.eventPaint.setTextSize(14f * metrics.density);
		this.eventPaint.setStrokeWidth(1f * metrics.density);
		this.eventPaint.setColor(Color.DKGRAY);
		this.eventPaint.setStyle(Paint.Style.STROKE);

		this.noteTextPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.noteTextPaint2.setColor(getResources().getColor(ColorIds.noteText2));
		this.noteTextPaint2.setTextSize(10f * metrics.density);

		this.linePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.linePaint2.setColor(getResources().getColor(ColorIds.noteText2));
		this.linePaint2.setTextSize(11f * metrics.density);

		this.greenTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.greenTextPaint.setARGB(127, 0, 255, 0);
		this.greenTextPaint.setAntiAlias(true);

		// bandPaint frames meal photos and orangeStrokePaint outlines the selected one, both with
		// width columnDp times density.
		this.bandPaint = new Paint();
		this.bandPaint.setColor(Color.GRAY);
		this.bandPaint.setStyle(Paint.Style.STROKE);
		this.bandPaint.setStrokeWidth(this.columnDp * metrics.density);

		this.whitePaint = new Paint();
		this.whitePaint.setColor(Color.WHITE);

		this.orangeStrokePaint = new Paint();
		this.orangeStrokePaint.setColor(Color.rgb(251, 186, 34));
		this.orangeStrokePaint.setStyle(Paint.Style.STROKE);
		this.orangeStrokePaint.setStrokeWidth(this.columnDp * metrics.density);

		dashEffect = new DashedLine(new float[] { 2.0f, 2.0f });

		this.glucoseLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.glucoseLinePaint.setColor(getResources().getColor(ColorIds.glucoseLine));
		this.glucoseLinePaint.setStyle(Paint.Style.STROKE);
		this.glucoseLinePaint.setStrokeWidth(2f * getMetrics().density);

		this.lowerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.lowerLinePaint.setColor(getResources().getColor(ColorIds.lowerLine));
		this.lowerLinePaint.setStyle(Paint.Style.STROKE);
		this.lowerLinePaint.setStrokeWidth(2f * getMetrics().density);

		this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.gridPaint.setColor(getResources().getColor(ColorIds.altPoint));
		this.gridPaint.setTextSize(scaledTextSize * metrics.density);

		this.bodyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.bodyTextPaint.setStyle(Paint.Style.FILL);
		this.bodyTextPaint.setTextSize(16f * metrics.density);

		this.highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.highPaint.setColor(getResources().getColor(ColorIds.altPoint));
		this.highPaint.setStyle(Paint.Style.STROKE);
		this.highPaint.setStrokeWidth(2f * metrics.density);
		this.highPaint.setAntiAlias(true);

		this.innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.innerPaint.setColor(getResources().getColor(ColorIds.insulinLabel));
		this.innerPaint.setStyle(Paint.Style.STROKE);
		this.innerPaint.setStrokeWidth(2f * metrics.density);
		this.innerPaint.setAntiAlias(true);

		this.midPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.midPaint.setColor(getResources().getColor(ColorIds.altPoint));
		this.midPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.midPaint.setStrokeWidth(2f * metrics.density);
		this.midPaint.setAntiAlias(true);

		this.midPaintLower = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.midPaintLower.setColor(getResources().getColor(ColorIds.insulinLabel));
		this.midPaintLower.setStyle(Paint.Style.FILL_AND_STROKE);
		this.midPaintLower.setStrokeWidth(2f * metrics.density);
		this.midPaintLower.setAntiAlias(true);
	}

	/**
	 * Opens the meal image view for the photo at index on the page with day offset offset, using
	 * request code requestCode. A true 'edit' extra in the result marks the data for reload.
	 */
	protected void openLandscapeGraph(final int index, final int offset) {
		try {
			computeShownDate(offset);

			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp01_Land_ImgView");
			intent.putExtra("YEAR", this.measYear);
			intent.putExtra("MONTH", this.measMonth);
			intent.putExtra("DAY", this.measDay);
			intent.putExtra("INDEX", index);
			startActivityForResult(intent, this.requestCode);
		} catch (final Exception e) {
			return;
		}
	}

	/**
	 * Opens the medication check dialog: y3 is the dosing date, i the hour, status the minute and
	 * index the page's day offset. The values are kept for request code 1004, and dateIndexB keeps
	 * the mode that was active before.
	 */
	protected void showInputDialog(final int y3, final int i, final int status, final int index) {
		// 位置の調整したいので画面サイズを取得
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		this.inputDialog = new MeasMenuDialog(this);
		// 横幅を指定
		this.inputDialog.setWidth(this.chartWidth);
		// 最低でも画面の9割はダイアログで占有したい
		this.inputDialog.setHeight((int) (display.getHeight() * 0.9));
		this.inputDialog.setDate(y3);
		this.inputDialog.setCategory(i);
		this.inputDialog.setSubcategory(status);
		this.inputDialog.setMode(1);
		this.dateIndexB = this.lastSelectedMode;
		this.lastSelectedDay = y3;
		this.lastMemoSlot = i;
		this.lastDetailSlot = status;
		computeShownDate(index);
		this.inputDialog.show();
	}

	protected void scrollGraphTo(final int pos) {
		try {
			this.scrollView.scrollTo(pos, this.scrollView.getScrollY());
		} catch (final Exception e) {

		}

	}

	/**
	 * Makes a same-size copy of soft through an identity matrix, with filtering.
	 */
	public final Bitmap copyBitmap(final Bitmap soft, final GraphCell cell) {
		final int w = soft.getWidth();
		final int h = soft.getHeight();

		float scaleWidth = 1;
		float scaleHeight = 1;

		// create a matrix for the manipulation
		final Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// 等倍でBitmapを生成
		return Bitmap.createBitmap(soft, 0, 0, w, h, matrix, true);
	}

	/**
	 * Scrolls so the middle of the five pages is in the middle of the view. With chartWidth 800
	 * and a view 800 wide, (4000 - 800) / 2 = 1600, the start of page 2.
	 */
	protected synchronized void centerScroll() {
		try {
			int scrollDeltaX;
			scrollDeltaX = (this.chartWidth * 5 - this.scrollView.getWidth()) / 2;
			this.scrollView.scrollTo(scrollDeltaX, this.scrollView.getScrollY());
		} catch (final Exception e) {
			return;
		}
	}

	/**
	 * Asks for a reload the next time onWindowFocusChanged runs its measuring branch with focus.
	 */
	public void setUpdateRequested(final boolean b) {
		this.dataLoaded = b;
	}

	/**
	 * Opens a date picker on the day being shown, the selected day plus dayOffset. SDK 32 and
	 * below use DatePickerAlertDialog, whose callback month is stored as 1-based and lowered by
	 * one for isNotAfterToday; newer SDKs use the platform DatePickerDialog with dateSetListener.
	 */
	public void showDatePicker() {
		final Calendar c = Calendar.getInstance();
		c.set(this.year, this.month - 1, this.day);

		c.add(Calendar.DATE, this.dayOffset);
		// SDKバージョンが32以下
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
			final DatePickerAlertDialog dlg = new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
				@Override
				public void onClick(final DialogInterface dialog, final int which, final int y2, final int m2, final int d2) {
					if (isNotAfterToday(y2, m2 - 1, d2)) {
						DailyGraphActivity2.this.year = y2;
						DailyGraphActivity2.this.month = m2;
						DailyGraphActivity2.this.day = d2;
						reloadGraph(DailyGraphActivity2.this.defaultMode);
					} else {
						showAlert();
					}
				}

				@Override
				public void onCancel() {
				}

			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), "");

			dlg.show();

		} else {
			// SDKバージョンが33以上 Android13～
			this.datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this.dateSetListener, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			this.datePickerDialog.setTitle(StringIds.datePickerTitle);

			this.datePickerDialog.onCreatePanelView(c.get(Calendar.YEAR));
			this.datePickerDialog.onCreatePanelView(c.get(Calendar.MONTH));
			this.datePickerDialog.onCreatePanelView(c.get(Calendar.DAY_OF_MONTH));
			AppInitializer.initialize(this.datePickerDialog.getContext());
			this.datePickerDialog.show();
		}
	}

	/**
	 * Sets measYear, measMonth and measDay to the selected day plus offset days. Calendar carries
	 * over month and year ends, so day 31 of a 31-day month plus 1 gives day 1 of the next month.
	 */
	protected void computeShownDate(final int offset) {
		final Calendar c = Calendar.getInstance();
		// 選択された日
		c.set(this.year, this.month - 1, this.day);

		c.add(Calendar.DAY_OF_MONTH, offset);

		this.measYear = c.get(Calendar.YEAR);
		this.measMonth = c.get(Calendar.MONTH) + 1; // 月を+1調整
		this.measDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Shown when a picked date lies after today; OK only closes it.
	 */
	protected void showAlert() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(StringIds.dateErrorTitle));
		builder.setMessage(getResources().getString(StringIds.dateErrorMessage));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		builder.show();
	}

	/**
	 * Fills the page's summary label from a template, replacing the calorie, carbohydrate and
	 * not-entered count placeholders, then either the activity or the walk placeholder, by the
	 * same preference test createBitmaps uses.
	 */
	protected synchronized void updateBarInfo(final int index) {
		try {
			String text;
			String key;
			String value;
			// 活動量(kcal)表示時と歩数表示時で文言を切り替える
			if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
					&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0) {
				text = getString(StringIds.barInfoActivity).replace("***TotalCalorie***", String.valueOf(this.dayStats[index].totalCalorie))
						.replace("***CalorieNotInput***", String.valueOf(this.dayStats[index].calorieNotInput))
						.replace("***TotalCarbo***", this.dayStats[index].getTotalCarbo())
						.replace("***CarboNotInput***", String.valueOf(this.dayStats[index].carboNotInput));
				key = "***ActivityValue***";
				value = String.valueOf(this.dayStats[index].getActivityValue());
			} else {
				text = getString(StringIds.barInfoWalk).replace("***TotalCalorie***", String.valueOf(this.dayStats[index].totalCalorie))
						.replace("***CalorieNotInput***", String.valueOf(this.dayStats[index].calorieNotInput))
						.replace("***TotalCarbo***", this.dayStats[index].getTotalCarbo())
						.replace("***CarboNotInput***", String.valueOf(this.dayStats[index].carboNotInput));
				key = "***WalkValue***";
				value = String.valueOf(this.dayStats[index].walkValue);
			}
			final String barText = text.replace(key, value);
			this.countViews[index].setText(barText);
		} catch (final Exception e) {
			logMessage("UpdateBarinfo err. " + e.getMessage());
		}
	}

	/**
	 * Starts drawing one page; its date is the selected day plus index - 2, and any earlier task
	 * for that page is cancelled and replaced. bitmapTasks must already exist, as
	 * onWindowFocusChanged creates it.
	 */
	protected void updateGraph(final int index, final boolean redraw) {
		try {
			final Calendar c = Calendar.getInstance();
			c.set(this.year, this.month - 1, this.day);
			// 5日分の中央が選択日
			c.add(Calendar.DAY_OF_MONTH, index - 2);
			final int y = c.get(Calendar.YEAR);
			final int m = c.get(Calendar.MONTH) + 1;
			final int d = c.get(Calendar.DAY_OF_MONTH);
			logMessage("UpdateGraph(" + String.valueOf(index) + ") y=" + String.valueOf(y) + ",m=" + String.valueOf(m) + ",d="
					+ String.valueOf(d));
			final Integer[] date = { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
			if (this.bitmapTasks[index] != null) {
				this.bitmapTasks[index].cancel(true);
				this.bitmapTasks[index] = null;
			}
			this.bitmapTasks[index] = new BitmapLoadTask(this, index, redraw);
			this.bitmapTasks[index].execute(date);
		} catch (final Exception e) {
			logMessage("UpdateGraph err. " + e.getMessage());
		}
	}

	/**
	 * Makes the date last set by computeShownDate the selected date.
	 */
	protected void syncSelectedDate() {
		this.year = this.measYear;
		this.month = this.measMonth;
		this.day = this.measDay;
	}

	/**
	 * Sets axis maxima and steps from the scale modes. With PrefGluLibreData on, unit kind 0 maps
	 * modes 0, 1 and 2 to 180, 300 and 600, other units to 12, 24 and 48; otherwise 300 or 600, or
	 * 24 or 48, with mode 1 the larger. The glucose step is the maximum over six divisions, so 600
	 * gives 100.
	 */
	protected void updateAxisRanges() {
		if (DailyGraphActivity2.prefs.getBoolean("PrefGluLibreData", false)) {
			if (AppState.getGlucoseUnitKbn() == 0) {
				if (this.glucoseMode == 0) {
					this.glucoseRange = 180;
				} else if (this.glucoseMode == 1) {
					this.glucoseRange = 300;
				} else if (this.glucoseMode == 2) {
					this.glucoseRange = 600;
				}
				this.glucoseStepSize = this.glucoseRange / gridDivisions;
			} else {
				if (this.glucoseMode == 0) {
					this.glucoseRange = 12;
				} else if (this.glucoseMode == 1) {
					this.glucoseRange = 24;
				} else if (this.glucoseMode == 2) {
					this.glucoseRange = 48;
				}
			}
		} else {
			if (AppState.getGlucoseUnitKbn() == 0) {
				this.glucoseRange = 300;
				if (glucoseMode == 1) {
					this.glucoseRange = 600;
				}
			} else {
				this.glucoseRange = 24;
				if (glucoseMode == 1) {
					this.glucoseRange = 48;
				}
			}
		}
		this.glucoseStepSize = this.glucoseRange / gridDivisions;

		// Restricted builds outside PrefControlModeGlu use a control axis up to 180 or 360; with
		// controlMin 60, 360 gives a step of (360 - 60) / 6 = 50.
		if (AppState.isRestrictedBuild() && !DailyGraphActivity2.prefs.getBoolean("PrefControlModeGlu", false)) {
			this.controlMax = 180;
			if (this.bloodPressureMode == 1) {
				this.controlMax = 360;
			}
			this.controlStep = (controlMax - controlMin) / controlDivisionsCount;
		}

		// The activity display uses calorieMax 150 up to 2400 by activityMode; otherwise steps use
		// 3000 up to 24000 by stepsMode. An unknown mode falls back to the smallest, and each step
		// is the maximum over six divisions.
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
				&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0) {
			if (activityMode == 0) {
				calorieMax = 150;
			} else if (activityMode == 1) {
				this.calorieMax = 300;
			} else if (activityMode == 2) {
				this.calorieMax = 600;
			} else if (activityMode == 3) {
				this.calorieMax = 1200;
			} else if (activityMode == 4) {
				this.calorieMax = 2400;
			} else {
				this.calorieMax = 150;
			}
			this.calorieStep = this.calorieMax / calorieDivisions;
		} else {
			if (stepsMode == 0) {
				lastValue = 3000;
			} else if (stepsMode == 1) {
				lastValue = 6000;
			} else if (stepsMode == 2) {
				lastValue = 9000;
			} else if (stepsMode == 3) {
				lastValue = 12000;
			} else if (stepsMode == 4) {
				lastValue = 24000;
			} else {
				lastValue = 3000;
			}
			mealStep = lastValue / activeIndex;
		}

	}
    protected int canvasWidth;
    protected int canvasHeight;
    protected boolean layoutMeasured;
    protected ChartPointData graphInfo;

	protected int  stepCount;

	protected Bitmap backBitmap;
	protected int  marginBottom;

	public int[] markImageRes;

    /**
     * Starts a load in the given mode. defaultMode first empties every page list, recycles page,
     * item and scale bitmaps and clears their views; slide modes keep the lists slideGraphs
     * prepared. A spinner then shows while loadRunnable runs on a new thread.
     */
    protected void reloadGraph(int mode) {

        loadMode = mode;

        if(mode == defaultMode) {

            updateAxisRanges();

            for (int i = 0; i < 5; i++) {
                                
                pointLists[i] = new ArrayList<ChartPoint>();
                pointLists[i].clear();

                dotPointsAlt[i] = new ArrayList<ChartPoint>();
                dotPointsAlt[i].clear();

                calloutLists[i] = new ArrayList<CalloutItem>();
                calloutLists[i].clear();

                eventMarkers[i] = new ArrayList<CalloutItem>();
                eventMarkers[i].clear();

                ArrayList<BitmapItem> bitmapsItems0 = new ArrayList<>();
                for (int j = 0; j < bitmapItems[i].size(); j++) {
                    if (bitmapItems[i].get(j).bitmap != null) {
                        bitmapItems[i].get(j).bitmap.recycle();
                        bitmapItems[i].get(j).bitmap = null;
                    }
                }
                bitmapItems[i] = bitmapsItems0;
                bitmapItems[i].clear();

                ArrayList<GraphCell> cellsList0 = new ArrayList<>();
                for (int j = 0; j < cellLists[i].size(); j++) {
                    if (cellLists[i].get(j).bitmap != null) {
                        cellLists[i].get(j).bitmap.recycle();
                        cellLists[i].get(j).bitmap = null;
                    }
                }
                cellLists[i] = cellsList0;
                cellLists[i].clear();

                indexLists[i] = new ArrayList<Integer>();
                indexLists[i].clear();

                drawnIndexes[i] = new ArrayList<Integer>();
                drawnIndexes[i].clear();

                calloutIndexes[i] = new ArrayList<Integer>();
                calloutIndexes[i].clear();

                hitIndexesLower[i] = new ArrayList<Integer>();
                hitIndexesLower[i].clear();

                mealIndexes[i] = new ArrayList<Integer>();
                mealIndexes[i].clear();

                iconIndexes[i] = new ArrayList<Integer>();
                iconIndexes[i].clear();

                dayFlags[i] = false;

                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }

                cellImages[i].setImageDrawable(null);
            }
            if (topBitmap != null) {
                topBitmap.recycle();
                topBitmap = null;
            }
            if (bottomBitmap != null) {
                bottomBitmap.recycle();
                bottomBitmap = null;
            }
            headerImage.setImageDrawable(null);
            footerIcon.setImageDrawable(null);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(this.getResources().getString(StringIds.loadingMessage));

        // With PrefGluLibreData on, active records present and PrefGluLibrefirst unset, a notice
        // is shown once and the flag stored; the load then starts only after OK.
        if( AppState.isLibreMode() ) {

            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            LibreSmbgRecord model = new LibreSmbgRecord();

            if( prefs.getBoolean("PrefGluLibreData", false) ) {

                if (
                        !prefs.getBoolean("PrefGluLibrefirst", false) &&
                        model.countActive(AppState.mainDb) > 0
                ) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PrefGluLibrefirst", true);
                    editor.commit();

                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad.setTitle(StringIds.libreDataTitle)
                            .setMessage(StringIds.libreDataMessage)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    progressDialog.show();
                                    Thread loadThread = new Thread(loadRunnable);
                                    loadThread.start();
                                }
                            })
                            .show();
                    return;
                }
            }

            progressDialog.show();
            Thread loadThread = new Thread(loadRunnable);
            loadThread.start();

        } else {

            progressDialog.show();

            Thread loadThread = new Thread(loadRunnable);
            loadThread.start();
        }    
    }

    // -----------------------------------------------------
	// Activityのライフサイクル処理
	// -----------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        helpers.AppInitializer.initialize(this);
		// Views must exist before CreateInit looks them up, and CreateInit runs before initPaints.
		// Non-restricted builds then read the amida choice and the screen metrics.
		this.setContentView(LayoutIds.dailyGraph);
		CreateInit();
		initPaints();
		if(!AppState.isRestrictedBuild()) {
			initMetrics();
		}
	}

	/**
	 * Stores the screen metrics in graphInfo and reads the amida image choice into axisOffset.
	 */
	protected void initMetrics() {
        Display disp = getWindow().getWindowManager().getDefaultDisplay();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        disp.getMetrics(displaymetrics);
        amidaReady = false;
        graphInfo = createScreenMetrics(displaymetrics);
        axisOffset = getNextAmidaTown();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends AnimationRunner at its next pass, recycles page, scale and amida bitmaps, clears
		// their views, releases AppState and closes any dialog still showing.
		try {
			running = false;

            for (int i = 0; i < 5; i++) {
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
                cellImages[i].setImageDrawable(null);
            }
            if (topBitmap != null) {
                topBitmap.recycle();
                topBitmap = null;
            }
            headerImage.setImageDrawable(null);

			if (bottomBitmap != null) {
				bottomBitmap.recycle();
                bottomBitmap = null;
            }
            footerIcon.setImageDrawable(null);

			if(backBitmap != null) {
                backBitmap.recycle();
                backBitmap = null;
            }

			Log.i("DailyGraph", "onDestroy");
			AppState.release(this);
			if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
			if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
			if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
			if (dayDialog != null && dayDialog.isShowing()) {
                dayDialog.dismiss();
            }
            if (dataSource != null && dataSource.isShowing()) {
				dataSource.dismiss();
            }
			this.finish();
		} catch (Exception e) {
			String strErr = e.getMessage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Marks back before the default handling closes the activity, so scroll events while
		// closing are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 戻る
			Log.i("onKeyDown", "KEYCODE_BACK!!");
			backPressed = true;
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 100 and 101 ask for a reload when the screen reports an edit. 1001 to 1006
		// first look the edited record up again and close the open dialog when its status is 1, or
		// when no medication check remains at that time. All of them then make the page being
		// edited the selected date and ask for a reload.
		try {
			if (requestCode == addMeasRequestCode) {
				boolean f = data.getBooleanExtra("edit", false);
				if (f) {
                    syncSelectedDate();
                    dataLoaded = true;
                }
			} else if(requestCode == this.requestCode) {
                boolean f = data.getBooleanExtra("edit", false);
                if(f) {
                    syncSelectedDate();
                    dataLoaded = true;
                }
            } else if (requestCode == 1006) {
				SmbgRecord smbg = new SmbgRecord();
				smbg.setYear(this.measYear);
				smbg.setMonth(this.measMonth);
				smbg.setDay(this.measDay);

				int status = smbg.loadDayStatus();
				if (status == 1) {
					popup.dismiss();
				}
                syncSelectedDate();
				dataLoaded = true;

			} else if(requestCode == 1001) {

				EventRecord record = new EventRecord();
				record.setRecordId(currentPage);
				int status = record.getRecordStatus();
				if(status == 1) {
					popup.dismiss();
				}
				syncSelectedDate();
				dataLoaded = true;

			} else if(requestCode == 1002) {

				InsulinRecord insulin = new InsulinRecord();
				insulin.setYear(measYear);
				insulin.setMonth(measMonth);
				insulin.setDay(measDay);
				int status = insulin.getDayRecordStatus();
				if(status == 1) {
					popup.dismiss();
				}
				syncSelectedDate();
				dataLoaded = true;

			} else if(requestCode == 1003) {

				BolusRecord bolus = new BolusRecord();
				bolus.setRecordId(currentPage);
				int status = bolus.loadStatusById();
				if(status == 1) {
					popup.dismiss();
				}
				syncSelectedDate();
				dataLoaded = true;

			} else if(requestCode == 1004) {

				MedicineCheckDosing record = new MedicineCheckDosing();
				record.setDosingDate(lastSelectedDay);
				record.setCheckHour(lastMemoSlot);
				record.setCheckMin(lastDetailSlot);
				ArrayList<MedicineCheckDosing> models = new ArrayList<MedicineCheckDosing>();
				boolean status = record.loadCheckedAtSameTime(models);
				if(status && models.size() == 0) {
					inputDialog.dismiss();
				}
                syncSelectedDate();
				dataLoaded = true;

			} else if (requestCode == 1005) {

				SmbgMemo smbg = new SmbgMemo();
				smbg.setRecordId(currentPage);
				int status = smbg.findRecordState();
				if (status == 1) {
					dayDialog.dismiss();
				}
                syncSelectedDate();
				dataLoaded = true;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			logMessage("onActivityResult err. " + e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		// Leaves when the device is locked.
		super.onResume();

        helpers.AppInitializer.initialize(this);
		KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if(keyguard.inKeyguardRestrictedInputMode()) {
            finish();
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request 110 turns the schedule option of the open settings dialog on or off by the
		// answer; 120 sends the composed image once granted. Empty results are ignored.
		try {
			if (0 >= grantResults.length) {
				return;
			}

			if (110 == requestCode) {
				if (null == dataSource) {
					return;
				}
				if (PackageManager.PERMISSION_GRANTED == grantResults[0]) {
					dataSource.enableSchedule();
				} else {
					dataSource.disableSchedule();
				}
			} else if (120 == requestCode) {
				if (PackageManager.PERMISSION_GRANTED == grantResults[0]) {
					sendGraphImage();
				}
			}
		} catch (Exception err) {
			String err_string = err.getMessage();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Measures once the window has focus: the page width from fourthLayout, the scale image
		// size from headerImage and the label height, then gives each of the five rows the page
		// width. The first call starts the first load, and later calls reload when a result asked
		// for it.
		super.onWindowFocusChanged(hasFocus);
		try {
            if(!layoutMeasured) {

                chartWidth = fourthLayout.getWidth();
                canvasWidth = headerImage.getWidth();
                canvasHeight = headerImage.getHeight();

                if(contentHeight == 0) {
                    contentHeight = countViews[0].getHeight();
                }

                for(int i = 0; i < 5; i++) {
                    ViewGroup.LayoutParams layoutParams = rowLayouts[i].getLayoutParams();
                    layoutParams.width = chartWidth;
                    rowLayouts[i].setLayoutParams(layoutParams);
                }

                if (initialized) {
                    initialized = false;
                    bitmapTasks = new BitmapLoadTask[5];
                    reloadGraph(defaultMode);
                }

                if(dataLoaded && hasFocus) {
                    dataLoaded = false;
                    reloadGraph(defaultMode);
                }
            }

        } catch (Exception e) {
			logMessage("onWindowFocusChanged err. " + e.getMessage());
		}
	}

	/**
	 * Fills the date header of one page and stores its yyyyMMdd number in dateKeys. Saturdays,
	 * Sundays and other days get their own colors. The memo button shows only when the page has a
	 * memo, and its badge only when the self-assessment is not 0.
	 */
	protected synchronized void updateHeader(int pos) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month-1, day);
			cal.add(Calendar.DAY_OF_MONTH, pos-2);

			int y = cal.get(Calendar.YEAR);
			int m = cal.get(Calendar.MONTH) + 1;
			int d = cal.get(Calendar.DAY_OF_MONTH);

			SimpleDateFormat SimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			int key = Integer.parseInt( SimpleDateFormat.format(cal.getTime()) );

			dateKeys[pos] = key;

			int wd = AppState.getWeekdayNumber(y,m,d);
			if(wd == Calendar.SATURDAY) {
				dateLabels[pos].setText( AppState.formatDate(y, m, d) );
				dateLabels[pos].setTextColor( headerTextPaint.getColor() );
			} else if(wd == Calendar.SUNDAY) {
				dateLabels[pos].setText( AppState.formatDate(y, m, d) );
				dateLabels[pos].setTextColor( lowPaint.getColor() );
			} else {
				dateLabels[pos].setText( AppState.formatDate(y,m,d) );
				dateLabels[pos].setTextColor( markerPaint.getColor() );
			}

            dayBadges[pos].setVisibility(View.INVISIBLE);

            if(dayValues[pos] == -1) {
                memoButtons[pos].setVisibility(View.GONE);
            } else {
                memoButtons[pos].setVisibility(View.VISIBLE);
                if(pageIndexes[pos] != 0) {
                    dayBadges[pos].setVisibility(View.VISIBLE);
                    dayBadges[pos].setImageResource( markImageRes[pageIndexes[pos]-1] );
                }
            }
		} catch (Exception e) {
			logMessage("UpdateHeader err. " + e.getMessage());
		}
	}

    // -----------------------------------------------------
	// AsyncTask処理
	// -----------------------------------------------------
	protected class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap[]> {

        /**
         * One task draws one page off the main thread. finished marks a day after today, and
         * replacedBitmap holds the old page bitmap until onPostExecute can recycle it.
         */
        private boolean finished;
        private Bitmap replacedBitmap;
        private int  dayIndex;
		private boolean bold;
		private Context appContext;

		public BitmapLoadTask(Context context, int index, boolean f) {
            appContext = context; dayIndex = index; drawOverlay = f;
        }
		/**
		 * Also paint the two scale images; loadRunnable sets this only for page 0 of a full load.
		 */
		private boolean drawOverlay;

		/**
		 * dates holds year, month (1-based) and day. The result is [day bitmap, left scale, right
		 * scale]. Slots 1 and 2 stay null unless drawOverlay is set.
		 */
		private Bitmap[] createBitmaps(Integer[] dates)
		{
		    logMessage("CreateBitmap[" + dayIndex + "]");
		    try
		    {
		        Bitmap[] images = new Bitmap[3];
		        int year = dates[0];
		        int month = dates[1];
		        int day = dates[2];
		        int activityMode = 0;
		        try
		        {
		            // Mode 1 is used when PrefActivityDisp is 1 and PrefActivityDisp2 is 0. In
		            // mode 1 the right axis and the bars come from ActivityExtDb and
		            // ActivityExtDayRecord, not from WalkDbManager.
		            if (PreferenceManager.getDefaultSharedPreferences(appContext).getInt("PrefActivityDisp", 0) == 1
		                    && PreferenceManager.getDefaultSharedPreferences(appContext).getInt("PrefActivityDisp2", 0) == 0)
		            {
		                activityMode = 1;
		            } else
		            {
		                activityMode = 0;
		            }

		            SmbgMemo note = new SmbgMemo();
		            note.setYear(year);
		            note.setMonth(month);
		            note.setDay(day);
		            ArrayList<SmbgMemo> noteList = new ArrayList<>();
		            noteList.clear();

		            // The day's first memo supplies id, self-assessment, text and picture. No memo
		            // or a failed load gives -1, 0, empty text and no picture.
		            if (note.loadByMeasDate(noteList)) {
		                if (noteList.size() == 0) {
		                    dayValues[dayIndex] = -1;
		                    pageIndexes[dayIndex] = 0;
		                    dayNotes[dayIndex] = "";
		                    dayThumbnails[dayIndex] = null;
		                } else {
		                    dayValues[dayIndex] = noteList.get(0).getRecordId();
		                    pageIndexes[dayIndex] = noteList.get(0).getSelfAssess();
		                    dayNotes[dayIndex] = noteList.get(0).getMemo();
		                    dayThumbnails[dayIndex] = noteList.get(0).getPicData();
		                }
		            } else {
		                dayValues[dayIndex] = -1;
		                pageIndexes[dayIndex] = 0;
		                dayNotes[dayIndex] = "";
		                dayThumbnails[dayIndex] = null;
		            }
		        } catch (Exception e)
		        {
		            dayValues[dayIndex] = -1;
		            pageIndexes[dayIndex] = 0;
		            dayNotes[dayIndex] = "";
		            dayThumbnails[dayIndex] = null;
		        }

		        if (PreferenceManager.getDefaultSharedPreferences(appContext).getInt("PrefActivityDisp", 0) == 1
		                && PreferenceManager.getDefaultSharedPreferences(appContext).getInt("PrefActivityDisp2", 0) == 0)
		            activityMode = 1;

		        try
		        {
		            dayStats[dayIndex] = new DailyValue();
		            // A recycled bitmap cannot be drawn again. The view may still show the old
		            // bitmap, so it is recycled in onPostExecute after the view has the new one.
		            if (bitmaps[dayIndex] != null)
		            {
		                replacedBitmap = bitmaps[dayIndex];
		                bitmaps[dayIndex] = null;
		            }
		            // A page bitmap chartWidth wide and contentRight high, filled with the
		            // background color.
		            bitmaps[dayIndex] = Bitmap.createBitmap(chartWidth, contentRight, bitmapConfig);
		            Canvas canvas = new Canvas(bitmaps[dayIndex]);
		            canvas.drawColor(appContext.getResources().getColor(ColorIds.graphBackground));
		            // Only item lists are emptied here; their order lists are rebuilt further
		            // down.
		            pointLists[dayIndex].clear();
		            dotPointsAlt[dayIndex].clear();
		            calloutLists[dayIndex].clear();
		            eventMarkers[dayIndex].clear();
		            bitmapItems[dayIndex].clear();
		            cellLists[dayIndex].clear();
		            WalkDbManager dataSource;
		            // The steps scale shows only when a day total is found: showSubScale is first
		            // the negation of getDayTotal's result and is then flipped back.
		            if (activityMode != 1) {
		                dataSource = new WalkDbManager(appContext);
		                String selectDate = String.format("%04d%02d%02d", year, month, day);
		                showSubScale = !dataSource.getDayTotal(selectDate, new int[1]);
		                if (!showSubScale)
		                {
		                    showSubScale = true;
		                } else {
		                    showSubScale = false;
		                }
		                int[] countArray = new int[1];
		                dayStats[dayIndex].walkValue = -1;
		                // With both activity display preferences 1, walkValue takes the stored day
		                // summary; without one it takes the first positive getStep2() of the day's
		                // activity records. With no summary and step values 300 then 500, it
		                // becomes 300.
		                if ((PreferenceManager.getDefaultSharedPreferences(appContext).getInt("PrefActivityDisp", 0) == 1) &&
		                        (PreferenceManager.getDefaultSharedPreferences(appContext).getInt("PrefActivityDisp2", 0) == 1)) {
		                    ArrayList<WalkRecord> list = new ArrayList<>();
		                    dataSource.getWalkSummaries(selectDate, selectDate, list);
		                    if (list.size() > 0) {
		                        countArray[0] = ((int) list.get(0).getValue());
		                        dayStats[dayIndex].walkValue = countArray[0];
		                    }
		                    ActivityExtDayRecord activitySummary = new ActivityExtDayRecord();
		                    ArrayList<ActivityExtDayRecord> summaryList = new ArrayList<>();
		                    activitySummary.loadByDateSpan(selectDate, selectDate, summaryList);
		                    for (int i = 0; i < summaryList.size(); i++) {
		                        if (summaryList.get(i).getStep2() >= 0 && countArray[0] < summaryList.get(i).getStep2()) {
		                            countArray[0] = summaryList.get(i).getStep2();
		                            if (dayStats[dayIndex].walkValue < 0) {
		                                dayStats[dayIndex].walkValue = countArray[0];
		                            }
		                        }
		                    }
		                } else {
		                    dataSource.getDayTotal(selectDate, countArray);
		                    dayStats[dayIndex].walkValue = countArray[0];
		                }
		                // A missing total, still -1, is shown as 0.
		                if (dayStats[dayIndex].walkValue < 0)
		                    dayStats[dayIndex].walkValue = 0;
		            } else {
		                ActivityExtDayRecord activitySummary = new ActivityExtDayRecord();
		                activitySummary.loadByDate(String.format("%04d%02d%02d", year, month, day));
		                dayStats[dayIndex].activityValue = activitySummary.getValue();
		                if (dayStats[dayIndex].activityValue < 0.0D)
		                    dayStats[dayIndex].activityValue = 0.0D;
		                dataSource = null;
		            }

		            // Plot geometry for this page: top edge 30 dp down, bottom at 74% of the
		            // height, full width. With contentRight 500 and density 2, bottomY is 60,
		            // bottomY2 370 and plotHeight2 310; photos start at 380 and may be 85 high and
		            // 30% of the width wide.
		            bottomY = getDensity() * 30.0F;
		            bottomY2 = contentRight * 0.74F;
		            plotHeight2 = bottomY2 - bottomY;
		            leftX = 0.0F;
		            rightX = chartWidth - 0.0F;
		            columnWidth2 = rightX - 0.0F;
		            minuteWidth = timeToX(0, 1) - timeToX(0, 0);
		            hourWidth = columnWidth2 / 24.0F;
		            photoMaxWidth = columnWidth2 * 0.3F;
		            photoMaxHeight = contentRight * 0.17F;
		            photoTop = contentRight * 0.76F;
		            labelTop = contentRight * 0.76F;
		            canvas.drawRoundRect(new RectF(leftX, bottomY, rightX, bottomY2), 0.0F, 0.0F, borderPaint);
		            // Scale labels from top to bottom: the left scale from the maximum down to the
		            // minimum in six steps, for glucose 300, 250 and so on to 0 with step 50. The
		            // right scale shows activity, or steps when a day total exists. scaleTop moves
		            // down by the label height when the label is shown.
		            if (drawOverlay)
		            {
		                scaleTop = bottomY;
		                if (dailyTotalMode == 1)
		                    scaleTop = bottomY + countViews[dayIndex].getHeight();
		                if (topBitmap != null)
		                {
		                    topBitmap.recycle();
		                    topBitmap = null;
		                }
		                if (bottomBitmap != null)
		                {
		                    bottomBitmap.recycle();
		                    bottomBitmap = null;
		                }
		                topBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmapConfig);
		                bottomBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmapConfig);
		                Canvas canvasLeft = new Canvas(topBitmap);
		                canvasLeft.drawColor(appContext.getResources().getColor(ColorIds.graphBackground));
		                Canvas canvasRight = new Canvas(bottomBitmap);
		                canvasRight.drawColor(appContext.getResources().getColor(ColorIds.graphBackground));
		                for (int i = 0; i <= gridDivisions; i++)
		                {
		                    Point point = new Point();
		                    String strVal;
		                    float px;
		                    Paint scalePaint;
		                    if (AppState.isRestrictedBuild() && !prefs.getBoolean("PrefControlModeGlu", false))
		                    {
		                        point.set(canvasWidth, (int) (scaleTop + plotHeight2 / controlDivisionsCount * i));
		                        strVal = String.valueOf((controlDivisionsCount - i) * controlStep + controlMin);
		                        px = canvasWidth - gridPaint.measureText(strVal) - getDensity() * 10.0F;
		                        scalePaint = gridPaint;
		                    } else
		                    {
		                        point.set(canvasWidth, (int) (scaleTop + plotHeight2 / gridDivisions * i));
		                        strVal = AppState.formatGlucoseValue((gridDivisions - i) * glucoseStepSize + valueMin);
		                        px = canvasWidth - insulinLabelPaint.measureText(strVal) - getDensity() * 10.0F;
		                        scalePaint = insulinLabelPaint;
		                    }
		                    float py = point.y + getDensity() * 5.0F;
		                    canvasLeft.drawText(strVal, px, py, scalePaint);
		                    if (activityMode == 1)
		                    {
		                        String rightVal = String.valueOf((calorieDivisions - i) * calorieStep + doubleValueMin);
		                        canvasRight.drawText(rightVal, getDensity() * 10.0F, point.y + getDensity() * 5.0F, noteTextPaint);
		                    } else if (showSubScale)
		                    {
		                        String rightVal = String.valueOf((activeIndex - i) * mealStep + stepsAxisMin);
		                        canvasRight.drawText(rightVal, getDensity() * 10.0F, point.y + getDensity() * 5.0F, accentTextPaint);
		                    }
		                    // Above the top label a unit caption goes two text heights higher in
		                    // the small size; each paint is set back to the normal size
		                    // afterwards.
		                    if (i == 0)
		                    {
		                        Paint unitPaint;
		                        if (AppState.isRestrictedBuild() && !prefs.getBoolean("PrefControlModeGlu", false))
		                        {
		                            String unit = "(" + appContext.getResources().getString(StringIds.controlScaleLabel) + ")";
		                            gridPaint.setTextSize(baseTextSize * getDensity());
		                            canvasLeft.drawText(unit, canvasWidth - gridPaint.measureText(unit) - getDensity() * 5.0F,
		                                    point.y + getDensity() * 5.0F - gridPaint.getTextSize() * 2.0F, gridPaint);
		                            unitPaint = gridPaint;
		                        } else
		                        {
		                            String unit = AppState.getGlucoseUnitName(true);
		                            insulinLabelPaint.setTextSize(baseTextSize * getDensity());
		                            canvasLeft.drawText(unit, canvasWidth - insulinLabelPaint.measureText(unit) - getDensity() * 5.0F,
		                                    point.y + getDensity() * 5.0F - insulinLabelPaint.getTextSize() * 2.0F, insulinLabelPaint);
		                            unitPaint = insulinLabelPaint;
		                        }
		                        unitPaint.setTextSize(scaledTextSize * getDensity());
		                        if (activityMode == 1)
		                        {
		                            noteTextPaint.setTextSize(baseTextSize * getDensity());
		                            canvasRight.drawText("(" + appContext.getResources().getString(StringIds.activityScaleLabel) + ")",
		                                    getDensity() * 10.0F,
		                                    point.y + getDensity() * 5.0F - noteTextPaint.getTextSize() * 2.0F, noteTextPaint);
		                            noteTextPaint.setTextSize(scaledTextSize * getDensity());
		                        } else if (showSubScale)
		                        {
		                            accentTextPaint.setTextSize(baseTextSize * getDensity());
		                            canvasRight.drawText("(" + appContext.getResources().getString(StringIds.subScaleLabel) + ")",
		                                    getDensity() * 10.0F,
		                                    point.y + getDensity() * 5.0F - accentTextPaint.getTextSize() * 2.0F, accentTextPaint);
		                            accentTextPaint.setTextSize(scaledTextSize * getDensity());
		                        }
		                    }
		                }
		                images[1] = topBitmap;
		                images[2] = bottomBitmap;
		            }

		            // Only the inner grid lines, i from 1 to 5, are dashed; the border rectangle
		            // already marks the top and bottom.
		            for (int i = 0; i <= gridDivisions; i++)
		            {
		                Point point1 = new Point();
		                point1.set((int) leftX, (int) (bottomY + plotHeight2 / gridDivisions * (float) i));
		                Point point2 = new Point();
		                point2.set((int) rightX, (int) (bottomY + plotHeight2 / gridDivisions * (float) i));
		                if (i != 0 && i != gridDivisions)
		                {
		                    dashEffect.drawDashedLine(canvas, gridLinePaint, point1, point2);
		                }
		            }

		            // Even hours 2 to 22 get a thin vertical line and a label above the plot;
		            // every hour from 1 to 23 gets a short tick just above it.
		            for (int i = 2; i <= 22; i += 2)
		            {
		                float l = leftX + columnWidth2 / 24.0F * i;
		                canvas.drawLine(l, bottomY, l, bottomY2, hairlinePaint);
		                String s = String.valueOf(i);
		                float x = l - hourTextPaint.measureText(String.valueOf(i)) / 2.0F;
		                canvas.drawText(s, x, bottomY - getDensity() * 15.0F, hourTextPaint);
		            }

		            for (int i = 1; i <= 23; i++)
		            {
		                float l = leftX + columnWidth2 / 24.0F * i;
		                float r = bottomY - getDensity() * 5.0F;
		                canvas.drawLine(l, r, l, bottomY - 1.0F, borderPaint);
		            }
		            // Optional target lines, upper and lower, with 180 and 70 as defaults before
		            // AppState.convertGlucoseUnit; each is drawn only when it lies on the current
		            // glucose axis.
		            if (prefs.getBoolean("PrefGluGraphLine", false))
		            {
		                DashedLine limitLine = new DashedLine(new float[] {
		                        columnWidth2 / 24.0F * 0.2F,
		                        columnWidth2 / 24.0F * 0.1F
		                });
		                float mGlu = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineUpper", 180));
		                if (valueMin <= mGlu && mGlu <= glucoseRange)
		                {
		                    float y = glucoseToY(mGlu);
		                    Point point1 = new Point();
		                    point1.set((int) leftX, (int) y);
		                    Point point2 = new Point();
		                    point2.set((int) rightX, (int) y);
		                    limitLine.drawDashedLine(canvas, glucoseLinePaint, point1, point2);
		                }
		                float minGlu = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineLower", 70));
		                if (valueMin <= minGlu && minGlu <= glucoseRange)
		                {
		                    float y = glucoseToY(minGlu);
		                    Point point1 = new Point();
		                    point1.set((int) leftX, (int) y);
		                    Point point2 = new Point();
		                    point2.set((int) rightX, (int) y);
		                    limitLine.drawDashedLine(canvas, lowerLinePaint, point1, point2);
		                }
		            }
		            drawMemoPicture(canvas, dayIndex);

		            String selectSQL = "SELECT * FROM T_MEAL_DT" + " WHERE MEAS_YEAR IS NOT NULL ";
		            selectSQL += "   AND DELETE_FLG = 0 ";
		            if (year != 0)
		                selectSQL += "   AND MEAS_YEAR = " + year;
		            if (month != 0)
		                selectSQL += "   AND MEAS_MONTH = " + month;
		            if (day != 0)
		                selectSQL += "   AND MEAS_DAY = " + day;
		            selectSQL += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";
		            SQLiteCursor mealCursor = (SQLiteCursor) AppState.mainDb.rawQuery(selectSQL, null);
		            try
		            {
		            int mealCount = mealCursor.getCount();
		            mealCursor.moveToFirst();

		            for (int iCnt = 0; iCnt < mealCount; iCnt++)
		            {
		                MealRecord meal = new MealRecord();
		                meal.readCursor(mealCursor);
		                // A negative calorie or carbohydrate value counts as not entered instead
		                // of being summed.
		                if (meal.getCalorie() >= 0)
		                    dayStats[dayIndex].totalCalorie += meal.getCalorie();
		                else
		                    dayStats[dayIndex].calorieNotInput++;
		                if (!(meal.getCarbo() < 0.0D))
		                {
		                    DailyValue summary = dayStats[dayIndex];
		                    summary.totalCarbo = summary.totalCarbo + meal.getCarbo();
		                } else
		                {
		                    dayStats[dayIndex].carboNotInput++;
		                }
		                // 1 when the meal had no photo and a default image was loaded
		                int noPhoto;
		                if (meal.getPicData() == null)
		                {
		                    meal.loadPicture(appContext, false);
		                    noPhoto = 1;
		                } else
		                {
		                    noPhoto = 0;
		                }
		                int photoWidth = meal.getPicWidth();
		                int photoHeight = meal.getPicHeight();
		                float mealX = timeToX(meal.getMeasHour(), meal.getMeasMinute());
		                // Default images come from loadPicture. If getPicData() is still null,
		                // only a full-height line marks the meal.
		                if (meal.getPicData() == null)
		                {
		                    canvas.drawLine(mealX, bottomY, mealX, bottomY2, frameLinePaint);
		                } else
		                {
		                    canvas.drawLine(mealX, bottomY, mealX, photoTop, frameLinePaint);
		                    if (photoWidth > 0)
		                    {
		                        float scale;
		                        if (noPhoto != 0)
		                        {
		                            // The smaller of the width and height ratios keeps the aspect
		                            // ratio and fits both limits. A 600x400 photo in a 300x170 box
		                            // gives min(0.5, 0.425) = 0.425. Default images are enlarged
		                            // by iconScaleBase.
		                            if (photoMaxWidth * iconScaleBase / photoWidth < photoMaxHeight * iconScaleBase / photoHeight)
		                                scale = photoMaxWidth * iconScaleBase / photoWidth;
		                            else
		                                scale = photoMaxHeight * iconScaleBase / photoHeight;
		                        } else
		                        {
		                            if (photoMaxWidth / photoWidth < photoMaxHeight / photoHeight)
		                                scale = photoMaxWidth / photoWidth;
		                            else
		                                scale = photoMaxHeight / photoHeight;
		                        }
		                        Matrix matrix = new Matrix();
		                        // The stored matrix uses twice the scale. It is applied to
		                        // getPicBitmapSampled() in the reorder pass, while drawMatrix is
		                        // applied to getPicBitmap() here.
		                        matrix.preScale(scale * 2.0F, scale * 2.0F);
		                        float halfWidth = photoWidth * scale / 2.0F;
		                        float photoLeft = mealX - halfWidth;
		                        matrix.postTranslate(photoLeft, photoTop);
		                        Matrix drawMatrix = new Matrix();
		                        drawMatrix.preScale(scale, scale);
		                        drawMatrix.postTranslate(photoLeft, photoTop);
		                        BitmapItem photoItem = new BitmapItem();
		                        photoItem.left = photoLeft;
		                        photoItem.top = photoTop;
		                        photoItem.right = halfWidth + mealX;
		                        // Default images are given a box iconScaleBase times taller to match
		                        // their enlarged scale.
		                        if (noPhoto != 0)
		                            photoItem.bottom = photoTop + photoMaxHeight * iconScaleBase;
		                        else
		                            photoItem.bottom = photoTop + photoMaxHeight;
		                        photoItem.bitmap = meal.getPicBitmapSampled();
		                        photoItem.matrix = matrix;
		                        bitmapItems[dayIndex].add(photoItem);
		                        RectF frame = new RectF(photoItem.left, photoItem.top, photoItem.right, photoItem.bottom);
		                        float density = metrics.density;
		                        canvas.drawRoundRect(frame, density * 2.5F, density * 2.5F, bandPaint);
		                        float radius = metrics.density * 2.5F / scale;
		                        canvas.drawBitmap(toRoundedBitmap(meal.getPicBitmap(), radius, radius), drawMatrix, null);
		                        String timing;
		                        float textX;
		                        float textY;
		                        if (noPhoto != 0)
		                        {
		                            String label = meal.getCalorieText();
		                            canvas.drawText(label, mealX - noteTextPaint2.measureText(label) / 2.0F,
		                                    photoItem.bottom + noteTextPaint2.getTextSize(), noteTextPaint2);
		                            timing = meal.getCarboText();
		                            textX = mealX - noteTextPaint2.measureText(timing) / 2.0F;
		                            textY = photoItem.bottom + noteTextPaint2.getTextSize() * 2.0F;
		                        } else
		                        {
		                            timing = meal.getCalorieText() + " / " + meal.getCarboText();
		                            textX = mealX - noteTextPaint2.measureText(timing) / 2.0F;
		                            textY = photoItem.bottom + noteTextPaint2.getTextSize();
		                        }
		                        canvas.drawText(timing, textX, textY, noteTextPaint2);
		                    }
		                }
		                mealCursor.moveToNext();
		            }
		            } finally
		            {
		            mealCursor.close();
		            }

		            // Without keepOrder the photos are ordered as read. With it, a kept order
		            // longer than the photo list is cut to size and its numbers above the new last
		            // index are lowered.
		            if (!keepOrder)
		            {
		                for (int i = 0; i < bitmapItems[dayIndex].size(); i++)
		                {
		                    mealIndexes[dayIndex].add(Integer.valueOf(i));
		                }
		            } else if (bitmapItems[dayIndex].size() < mealIndexes[dayIndex].size())
		            {
		                int oldLast = mealIndexes[dayIndex].size() - 1;
		                for (int size = mealIndexes[dayIndex].size(); size > bitmapItems[dayIndex].size(); size--)
		                {
		                    mealIndexes[dayIndex].remove(size - 1);
		                }
		                int newLast = mealIndexes[dayIndex].size() - 1;
		                for (int i = 0; i < mealIndexes[dayIndex].size(); i++)
		                {
		                    int order = mealIndexes[dayIndex].get(i).intValue();
		                    if (order > mealIndexes[dayIndex].size() - 1)
		                        mealIndexes[dayIndex].set(i, order - (oldLast - newLast));
		                }
		            }
		            for (int i = 0; i < bitmapItems[dayIndex].size(); i++)
		            {
		                // Photos were already drawn once in query order. This pass paints them
		                // again in mealIndexes, so the last dayIndex in the list ends up on top.
		                BitmapItem photoItem = bitmapItems[dayIndex].get(mealIndexes[dayIndex].get(i).intValue());
		                RectF frame = new RectF(photoItem.left, photoItem.top, photoItem.right, photoItem.bottom);
		                float density = metrics.density;
		                canvas.drawRoundRect(frame, density * 2.5F, density * 2.5F, bandPaint);
		                Matrix matrix = photoItem.matrix;
		                float[] values = new float[9];
		                matrix.getValues(values);
		                float scale = values[0];
		                float radius = metrics.density * 2.5F / scale;
		                canvas.drawBitmap(toRoundedBitmap(photoItem.bitmap, radius, radius), matrix, null);
		            }

		            // Activity bars: one per record with a positive value, an hour wide, or a
		            // quarter hour when getTimeKbn2() is 1, colored by size against calorieStep.
		            // With calorieStep 25, a value of 60 is below 75 and takes the second color.
		            if (activityMode == 1)
		            {
		                ActivityExtDb record = new ActivityExtDb();
		                ArrayList<ActivityExtDb> records = new ArrayList<>();
		                record.loadDayEntries(String.format("%04d%02d%02d", year, month, day), records);
		                for (int i = 0; i < records.size(); i++)
		                {
		                    int divisor;
		                    if (records.get(i).getTimeKbn2() == 1)
		                        divisor = 4;
		                    else
		                        divisor = 1;
		                    if (records.get(i).getValue() > 0.0D)
		                    {
		                        float x = timeToX(records.get(i).getHour(), records.get(i).getMinute());
		                        float y = doubleValueToY(records.get(i).getValue());
		                        int color;
		                        if (records.get(i).getValue() < calorieStep)
		                            color = Color.rgb(227, 182, 0);
		                        else if (records.get(i).getValue() < calorieStep * 3)
		                            color = Color.rgb(250, 134, 5);
		                        else if (records.get(i).getValue() < calorieStep * 5)
		                            color = Color.rgb(255, 102, 0);
		                        else
		                            color = Color.rgb(255, 51, 0);
		                        float density = metrics.density;
		                        float endX = (int) (hourWidth / divisor) + x - density * 0.5F;
		                        LinearGradient gradient = new LinearGradient(x + 0.5F * density, y, endX, y, color, color,
		                                Shader.TileMode.CLAMP);
		                        accentPaint.setShader(gradient);
		                        canvas.drawRect(x + 0.5F * density, y, x + (int) (hourWidth / divisor) - 0.5F * density,
		                                (int) bottomY2 - density * 0.5F, accentPaint);
		                    }
		                }
		            } else if (showSubScale)
		            {
		                // Step bars, drawn only when a day total exists. With both activity
		                // display preferences 1 there is one per activity record at its HHmm time,
		                // colored by size against mealStep; otherwise one blue bar per hour from
		                // the walk database's hourly sums.
		                new WalkRecord();
		                ArrayList<WalkRecord> entries = new ArrayList<>();
		                String selectDate = String.format("%04d%02d%02d", year, month, day);
		                if (PreferenceManager.getDefaultSharedPreferences(appContext).getInt("PrefActivityDisp", 0) == 1
		                        && PreferenceManager.getDefaultSharedPreferences(appContext).getInt("PrefActivityDisp2", 0) == 1)
		                {
		                    ActivityExtDb record = new ActivityExtDb();
		                    ArrayList<ActivityExtDb> records = new ArrayList<>();
		                    record.loadDayEntries(selectDate, records);
		                    for (int i = 0; i < records.size(); i++)
		                    {
		                        WalkRecord entry = new WalkRecord();
		                        entry.setDate(records.get(i).getDate());
		                        entry.setTime(records.get(i).getTime());
		                        entry.setValue(records.get(i).getStep2());
		                        entries.add(entry);
		                    }
		                    for (int i = 0; i < entries.size(); i++)
		                    {
		                        if (entries.get(i).getValue() > 0L)
		                        {
		                            float x = parseTime(entries.get(i).getTime());
		                            float y = longValueToY(entries.get(i).getValue());
		                            int colorId;
		                            if (entries.get(i).getValue() < mealStep)
		                                colorId = ColorIds.levelLow;
		                            else if (entries.get(i).getValue() < mealStep * 3)
		                                colorId = ColorIds.levelMiddle;
		                            else if (entries.get(i).getValue() < mealStep * 5)
		                                colorId = ColorIds.levelHigh;
		                            else
		                                colorId = ColorIds.levelMax;
		                            float density = metrics.density;
		                            float endX = (int) hourWidth + x - density * 0.75F;
		                            Resources resources = appContext.getResources();
		                            int startColor = resources.getColor(colorId);
		                            int endColor = appContext.getResources().getColor(colorId);
		                            LinearGradient gradient = new LinearGradient(x + 0.75F * density, y, endX, y, startColor,
		                                    endColor, Shader.TileMode.CLAMP);
		                            gradientPaint.setShader(gradient);
		                            canvas.drawRect(x + 0.75F * density, y, x + (int) hourWidth - 0.75F * density,
		                                    (int) bottomY2 - density * 0.75F, gradientPaint);
		                        }
		                    }
		                } else
		                {
		                    dataSource.getHourlyWalkSums(selectDate, entries);
		                    for (int i = 0; i < entries.size(); i++)
		                    {
		                        if (entries.get(i).getValue() > 0L)
		                        {
		                            float x = timeToX(Integer.parseInt(entries.get(i).getTime()), 0);
		                            float y = longValueToY(entries.get(i).getValue());
		                            float density = metrics.density;
		                            float endX = (int) hourWidth + x - density * 0.75F;
		                            int color = Color.rgb(58, 180, 244);
		                            LinearGradient gradient = new LinearGradient(x + density * 0.75F, y, endX, y, color, color,
		                                    Shader.TileMode.CLAMP);
		                            gradientPaint.setShader(gradient);
		                            canvas.drawRect(x + density * 0.75F, y, x + (int) hourWidth - density * 0.75F,
		                                    (int) bottomY2 - density * 0.75F, gradientPaint);
		                        }
		                    }
		                }
		            }

		            drawPumpDay(canvas, dayIndex, year, month, day);

		            // When graphMode equals combinedMode the glucose lines go under the insulin
		            // and event marks; otherwise they are drawn after them, on top.
		            if (graphMode == combinedMode)
		            {
		                if (AppState.isRestrictedBuild() && !prefs.getBoolean("PrefControlModeGlu", false))
		                {
		                    drawGlucoseGraph(canvas, dayIndex, year, month, day);
		                } else
		                {
		                    drawGlucoseGraph3(canvas, dayIndex, year, month, day);
		                    drawGlucoseGraph2(canvas, dayIndex, year, month, day);
		                }
		            }

		            // Insulin entries by time; several at one minute come in descending INSULIN_ID
		            // order.
		            String selectInsulinSQL = "SELECT * FROM T_INSULIN_DT" + " WHERE MEAS_YEAR IS NOT NULL ";
		            selectInsulinSQL += "   AND DELETE_FLG = 0 ";
		            if (year != 0)
		                selectInsulinSQL += "   AND MEAS_YEAR = " + year;
		            if (month != 0)
		                selectInsulinSQL += "   AND MEAS_MONTH = " + month;
		            if (day != 0)
		                selectInsulinSQL += "   AND MEAS_DAY = " + day;
		            selectInsulinSQL += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  INSULIN_ID DESC,  SYNC_ENT_DATETIME DESC ";
		            SQLiteCursor insulinCursor = (SQLiteCursor) AppState.mainDb.rawQuery(selectInsulinSQL, null);
		            int insulinProCnt = insulinCursor.getCount();
		            insulinCursor.moveToFirst();
		            Bitmap bitmapMark = BitmapFactory.decodeResource(getResources(), DrawableIds.insulinMark);
		            Bitmap bitmapPressed = BitmapFactory.decodeResource(getResources(), DrawableIds.insulinMark);
		            long threshold = 0L;
		            int prevYear = 0;
		            int prevDay = 0;
		            int prevMinute = 0;
		            int prevMonth = 0;
		            int prevHour = 0;
		            int stack = 0;
		            try
		            {

		            for (int i = 0; i < insulinProCnt; i++)
		            {
		                InsulinRecord insulin = new InsulinRecord();
		                insulin.readFromCursor(insulinCursor);
		                // Marks stack upward. The same minute as the previous entry adds a level;
		                // otherwise times are packed as yyyyMMddHHmm numbers and the previous one
		                // is compared with five minutes before this entry. Previous 08:00 and this
		                // 08:03 give a limit of 07:58, so the level rises; this 08:10 gives 08:05
		                // and starts again at level 1. When five minutes back falls on the
		                // previous day, the limit is 00:00 of this day.
		                if (prevYear == insulin.getYear() && prevMonth == insulin.getMonth() && prevDay == insulin.getDay()
		                        && prevHour == insulin.getMeasHour() && prevMinute == insulin.getMeasMinute())
		                {
		                    stack++;
		                } else
		                {
		                    long prevTime = (long) prevMinute + prevHour * 100 + prevDay * 10000
		                            + prevMonth * 1000000 + prevYear * 100000000L;
		                    // marks given within five minutes of the previous one are stacked
		                    Calendar calendar = Calendar.getInstance();
		                    calendar.set(insulin.getYear(), insulin.getMonth() - 1, insulin.getDay(),
		                            insulin.getMeasHour(), insulin.getMeasMinute());
		                    calendar.add(Calendar.MINUTE, -5);
		                    long limit;
		                    if (insulin.getDay() == calendar.get(Calendar.DAY_OF_MONTH))
		                    {
		                        long minute = calendar.get(Calendar.MINUTE);
		                        limit = minute + calendar.get(Calendar.HOUR_OF_DAY) * 100
		                                + calendar.get(Calendar.DAY_OF_MONTH) * 10000
		                                + (calendar.get(Calendar.MONTH) + 1) * 1000000
		                                + calendar.get(Calendar.YEAR) * 100000000L;
		                    } else
		                    {
		                        limit = insulin.getDay() * 10000 + insulin.getMonth() * 1000000
		                                + insulin.getYear() * 100000000L;
		                    }
		                    if (prevTime >= limit)
		                        stack = stack + 1;
		                    else
		                        stack = 1;
		                    threshold = limit;
		                }
		                float x = timeToX(insulin.getMeasHour(), insulin.getMeasMinute());
		                // Each stack level lifts the mark 13 scale units, so stack 3 sits 26 units
		                // above the first one, which is 8 units above bottomY2.
		                float y = bottomY2 - getDensity() * 8.0F - (stack - 1) * 13 * getDensity();
		                InsulinRecord2 master = new InsulinRecord2();
		                master.setRecordId(insulin.getInsulinId());
		                master.loadById();
		                // Each mark is a 6 dp black shape under a 5 dp one in the insulin's color:
		                // discs, or, for entries whose flag read here is 1, squares turned 45
		                // degrees. A half side of 0.707 times the radius puts each square's
		                // corners on that radius.
		                float outerRadius = getDensity() * 5.0F + getDensity() * 1.0F;
		                float innerRadius = getDensity() * 5.0F;
		                eventPaint.setStyle(Paint.Style.FILL);
		                // Opaque black is the outline drawn under the colored fill.
		                eventPaint.setColor(Color.BLACK);
		                if (insulin.getNovopenKbn() == 1)
		                {
		                    float half = 0.707F * outerRadius;
		                    canvas.rotate(45.0F, x, y);
		                    canvas.drawRect(x - half, y + half, x + half, y - half, eventPaint);
		                    canvas.rotate(-45.0F, x, y);
		                } else
		                {
		                    canvas.drawCircle(x, y, outerRadius, eventPaint);
		                }
		                eventPaint.setStyle(Paint.Style.FILL);
		                eventPaint.setColor(master.getColor2());
		                if (insulin.getNovopenKbn() == 1)
		                {
		                    float half = innerRadius * 0.707F;
		                    canvas.rotate(45.0F, x, y);
		                    canvas.drawRect(x - half, y + half, x + half, y - half, eventPaint);
		                    canvas.rotate(-45.0F, x, y);
		                } else
		                {
		                    canvas.drawCircle(x, y, innerRadius, eventPaint);
		                }
		                if (insulin.getNovopenKbn() == 1)
		                    eventPaint.setColor(appContext.getResources().getColor(ColorIds.insulinMarkText));
		                else
		                    eventPaint.setColor(Color.BLACK);
		                canvas.drawText(insulin.getInsulinText(), getDensity() * 7.0F + x,
		                        eventPaint.getTextSize() / 3.0F + y, eventPaint);
		                // Tap box from the mark's left edge to the end of its text; colIndex holds
		                // the insulin record id.
		                Matrix matrix = new Matrix();
		                matrix.preScale(0.6F, 0.6F);
		                matrix.postTranslate(x, y);
		                GraphCell markItem = new GraphCell();
		                float half = outerRadius / 1.0F;
		                markItem.left = x - half;
		                markItem.top = y - half;
		                markItem.right = x + half + getDensity() * 7.0F + eventPaint.measureText(insulin.getInsulinText());
		                markItem.bottom = y + half;
		                // Each mark owns ARGB_8888 copies of its normal and pressed images.
		                markItem.bitmap = bitmapMark.copy(bitmapConfig2, true);
		                markItem.selectedBitmap = bitmapPressed.copy(bitmapConfig2, true);
		                markItem.matrix = matrix;
		                markItem.colIndex = insulin.getRecordId();
		                cellLists[dayIndex].add(markItem);
		                prevYear = insulin.getYear();
		                prevMonth = insulin.getMonth();
		                prevDay = insulin.getDay();
		                prevHour = insulin.getMeasHour();
		                prevMinute = insulin.getMeasMinute();
		                insulinCursor.moveToNext();
		            }
		            } finally
		            {
		            insulinCursor.close();
		            }

		            MetaSetting setting = new MetaSetting();
		            setting.loadFromDb();
		            AppState.openDatabases(appContext);
		            // Events joined with their master table by kind. Kind 1 never shows, and kind
		            // 101 only when getCsiiDailygraphDispKbn() is not 0.
		            selectSQL = "SELECT " + EventRecord.getQualifiedColumns();
		            selectSQL += " FROM T_EVENT_DT, " + EventMaster.tableName();
		            selectSQL += " WHERE T_EVENT_DT.MEAS_YEAR IS NOT NULL ";
		            selectSQL += "   AND T_EVENT_DT.DELETE_FLG = 0 ";
		            selectSQL += "   AND T_EVENT_DT.EVENT_KBN != 1 ";
		            if (setting.getCsiiDailygraphDispKbn() == 0)
		                selectSQL += "   AND T_EVENT_DT.EVENT_KBN != 101 ";
		            if (year != 0)
		                selectSQL += "   AND T_EVENT_DT.MEAS_YEAR = " + year;
		            if (month != 0)
		                selectSQL += "   AND T_EVENT_DT.MEAS_MONTH = " + month;
		            if (day != 0)
		                selectSQL += "   AND T_EVENT_DT.MEAS_DAY = " + day;
		            selectSQL += "   AND T_EVENT_DT.EVENT_KBN";
		            selectSQL += "     = " + EventMaster.tableName() + ".EVENT_KBN";
		            // Events are read by priority first. With the default iconIndexes they are drawn
		            // in this order, so lower-priority icons, read later, paint over
		            // higher-priority ones.
		            selectSQL += " ORDER BY " + EventMaster.tableName() + ".PRIORITY DESC , T_EVENT_DT.MEAS_YEAR , T_EVENT_DT.MEAS_MONTH , T_EVENT_DT.MEAS_DAY , T_EVENT_DT.MEAS_HOUR , T_EVENT_DT.MEAS_MINUTE,  T_EVENT_DT.SYNC_ENT_DATETIME ";
		            SQLiteCursor eventCursor = (SQLiteCursor) AppState.mainDb.rawQuery(selectSQL, null);
		            try
		            {
		            int eventProCnt = eventCursor.getCount();
		            eventCursor.moveToFirst();

		            for (int i = 0; i < eventProCnt; i++)
		            {
		                EventRecord event = new EventRecord();
		                event.loadFromCursor(eventCursor);
		                // The images decoded for the previous mark are recycled; marks keep only
		                // their copies.
		                if (bitmapMark != null)
		                {
		                    bitmapMark.recycle();
		                    bitmapMark = null;
		                }
		                if (bitmapPressed != null)
		                {
		                    bitmapPressed.recycle();
		                    bitmapPressed = null;
		                }
		                int iconId = 0;
		                int pressedId = 0;
		                boolean hasIcon = true;
		                // Kinds 2 to 12 and 101 each have an icon pair; 102 has one depending on
		                // the build variant and a user preference; every other kind draws nothing.
		                switch (event.getEventKbn())
		                {
		                    case 2:
		                        iconId = DrawableIds.event2;
		                        pressedId = DrawableIds.event2Pressed;
		                        break;
		                    case 3:
		                        iconId = DrawableIds.event3;
		                        pressedId = DrawableIds.event3Pressed;
		                        break;
		                    case 4:
		                        iconId = DrawableIds.event4;
		                        pressedId = DrawableIds.event4Pressed;
		                        break;
		                    case 5:
		                        iconId = DrawableIds.event5;
		                        pressedId = DrawableIds.event5Pressed;
		                        break;
		                    case 6:
		                        iconId = DrawableIds.event6;
		                        pressedId = DrawableIds.event6Pressed;
		                        break;
		                    case 7:
		                        iconId = DrawableIds.event7;
		                        pressedId = DrawableIds.event7Pressed;
		                        break;
		                    case 8:
		                        iconId = DrawableIds.event8;
		                        pressedId = DrawableIds.event8Pressed;
		                        break;
		                    case 9:
		                        iconId = DrawableIds.event9;
		                        pressedId = DrawableIds.event9Pressed;
		                        break;
		                    case 10:
		                        iconId = DrawableIds.event10;
		                        pressedId = DrawableIds.event10Pressed;
		                        break;
		                    case 11:
		                        iconId = DrawableIds.event11;
		                        pressedId = DrawableIds.event11Pressed;
		                        break;
		                    case 12:
		                        iconId = DrawableIds.event12;
		                        pressedId = DrawableIds.event12Pressed;
		                        break;
		                    case 101:
		                        iconId = DrawableIds.event101;
		                        pressedId = DrawableIds.event101Pressed;
		                        break;
		                    case 102:
		                        if (!AppVariantChecker.isOfficialBuild() || prefs.getInt("SmartOneHealthUserPrefSoc", 0) == 0)
		                        {
		                            iconId = DrawableIds.event102;
		                            pressedId = DrawableIds.event102Pressed;
		                        } else
		                        {
		                            hasIcon = false;
		                        }
		                        break;
		                    default:
		                        hasIcon = false;
		                        break;
		                }
		                if (hasIcon)
		                {
		                    Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), iconId);
		                    Bitmap bitmapIconPressed = BitmapFactory.decodeResource(getResources(), pressedId);
		                    float eventX = timeToX(event.getHour(), event.getMinute());
		                    // The icon is centred on the event time and hangs from just above the
		                    // plot's top edge, scaled by iconScale.
		                    float bitmapStartX = eventX - bitmapIcon.getWidth() * iconScale / 2.0F;
		                    float bitmapStartY = bottomY - 1.0F;
		                    Matrix matrix = new Matrix();
		                    matrix.preScale(iconScale, iconScale);
		                    matrix.postTranslate(bitmapStartX, bitmapStartY);
		                    GraphCell markItem = new GraphCell();
		                    markItem.left = bitmapStartX;
		                    markItem.top = bitmapStartY;
		                    markItem.right = bitmapStartX + bitmapIcon.getWidth() * iconScale;
		                    markItem.bottom = bitmapStartY + bitmapIcon.getHeight() * iconScale;
		                    markItem.bitmap = bitmapIcon.copy(bitmapConfig2, true);
		                    markItem.selectedBitmap = bitmapIconPressed.copy(bitmapConfig2, true);
		                    markItem.matrix = matrix;
		                    markItem.fromIndex = event.getRecordId();
		                    cellLists[dayIndex].add(markItem);
		                    bitmapMark = bitmapIcon;
		                    bitmapPressed = bitmapIconPressed;
		                }
		                eventCursor.moveToNext();
		            }
		            } finally
		            {
		            eventCursor.close();
		            }

		            // Medication checks for the day, keyed by its date as one yyyyMMdd integer.
		            // Checked entries get one mark per time; an entry with the same hour and
		            // minute as the mark before it is skipped.
		            MedicineCheckDosing prescription = new MedicineCheckDosing();
		            ArrayList<MedicineCheckDosing> prescriptions = new ArrayList<>();
		            prescription.setDosingDate(year * 10000 + month * 100 + day);
		            if (prescription.loadByDosingDate(prescriptions))
		            {
		                int lastMinute = -1;
		                int lastHour = -1;
		                for (int i = 0; i < prescriptions.size(); i++)
		                {
		                    if (prescriptions.get(i).getCheckedFlg() != 0 && (lastHour != prescriptions.get(i).getCheckHour()
		                            || lastMinute != prescriptions.get(i).getCheckMin()))
		                    {
		                        int planHour = prescriptions.get(i).getCheckHour();
		                        int planMinute = prescriptions.get(i).getCheckMin();
		                        if (bitmapMark != null)
		                            bitmapMark.recycle();
		                        if (bitmapPressed != null)
		                            bitmapPressed.recycle();
		                        Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.event2);
		                        Bitmap bitmapIconPressed = BitmapFactory.decodeResource(getResources(), DrawableIds.event2Pressed);
		                        float planX = timeToX(prescriptions.get(i).getCheckHour(), prescriptions.get(i).getCheckMin());
		                        float bitmapStartX = planX - bitmapIcon.getWidth() * iconScale / 2.0F;
		                        float bitmapStartY = bottomY - 1.0F;
		                        Matrix matrix = new Matrix();
		                        matrix.preScale(iconScale, iconScale);
		                        matrix.postTranslate(bitmapStartX, bitmapStartY);
		                        GraphCell markItem = new GraphCell();
		                        markItem.left = bitmapStartX;
		                        markItem.top = bitmapStartY;
		                        markItem.right = bitmapStartX + bitmapIcon.getWidth() * iconScale;
		                        markItem.bottom = bitmapStartY + bitmapIcon.getHeight() * iconScale;
		                        markItem.bitmap = bitmapIcon.copy(bitmapConfig2, true);
		                        markItem.selectedBitmap = bitmapIconPressed.copy(bitmapConfig2, true);
		                        markItem.matrix = matrix;
		                        markItem.pageIndex = 2;
		                        markItem.prevCol = prescriptions.get(i).getDosingDate();
		                        markItem.colorId = prescriptions.get(i).getCheckHour();
		                        markItem.count = prescriptions.get(i).getCheckMin();
		                        cellLists[dayIndex].add(markItem);
		                        lastHour = planHour;
		                        lastMinute = planMinute;
		                        bitmapMark = bitmapIcon;
		                        bitmapPressed = bitmapIconPressed;
		                    }
		                }
		            }

		            // Icon order: without keepOrder, read order. A longer kept order is trimmed as
		            // for photos, and a shorter one is rebuilt from scratch.
		            if (!keepOrder)
		            {
		                iconIndexes[dayIndex].clear();
		                for (int i = 0; i < cellLists[dayIndex].size(); i++)
		                {
		                    iconIndexes[dayIndex].add(Integer.valueOf(i));
		                }
		            } else if (cellLists[dayIndex].size() < iconIndexes[dayIndex].size())
		            {
		                int oldLast = iconIndexes[dayIndex].size() - 1;
		                for (int size = iconIndexes[dayIndex].size(); size > cellLists[dayIndex].size(); size--)
		                {
		                    iconIndexes[dayIndex].remove(size - 1);
		                }
		                int newLast = iconIndexes[dayIndex].size() - 1;
		                for (int i = 0; i < iconIndexes[dayIndex].size(); i++)
		                {
		                    int order = iconIndexes[dayIndex].get(i).intValue();
		                    if (order > iconIndexes[dayIndex].size() - 1)
		                        iconIndexes[dayIndex].set(i, order - (oldLast - newLast));
		                }
		            } else if (cellLists[dayIndex].size() > iconIndexes[dayIndex].size())
		            {
		                iconIndexes[dayIndex].clear();
		                for (int i = 0; i < cellLists[dayIndex].size(); i++)
		                {
		                    iconIndexes[dayIndex].add(Integer.valueOf(i));
		                }
		            }
		            for (int i = 0; i < cellLists[dayIndex].size(); i++)
		            {
		                // iconIndexes holds indexes into cellLists, and later entries paint over
		                // earlier ones. It must hold a valid dayIndex for every item, or get() throws
		                // and the whole day falls into the catch.
		                GraphCell markItem = cellLists[dayIndex].get(iconIndexes[dayIndex].get(i).intValue());
		                canvas.drawBitmap(markItem.bitmap, markItem.matrix, null);
		            }

		            if (graphMode != combinedMode)
		            {
		                if (AppState.isRestrictedBuild() && !prefs.getBoolean("PrefControlModeGlu", false))
		                {
		                    drawGlucoseGraph(canvas, dayIndex, year, month, day);
		                } else
		                {
		                    drawGlucoseGraph3(canvas, dayIndex, year, month, day);
		                    drawGlucoseGraph2(canvas, dayIndex, year, month, day);
		                }
		            }

		            // Calendar entries for the day, when glucoseScheduleMode is 1. Each gets a
		            // start and end x: all-day entries from 00:00 as wide as a dot and the title,
		            // timed entries clipped to the day and at least as wide as their title, and
		            // all end no later than rightX.
		            if (glucoseScheduleMode == 1)
		            {
		                CalendarEventLoader loader = new CalendarEventLoader(appContext);
		                ArrayList<CalendarEntry> schedules = new ArrayList<>();
		                if (loader.loadCalendarEvents(schedules, year, month, day, year, month, day) && schedules.size() > 0)
		                {
		                    float density = metrics.density;
		                    float radius = 5.0F * density;
		                    float padding = density * 2.0F;
		                    float margin = density * 2.0F;
		                    int date = Integer.parseInt(String.valueOf(year) + String.format("%02d", month)
		                            + String.format("%02d", day));
		                    for (int i = 0; i < schedules.size(); i++)
		                    {
		                        float startX;
		                        float endX;
		                        if (schedules.get(i).isAllDay())
		                        {
		                            startX = timeToX(0, 0);
		                            endX = radius * 2.0F + startX + padding
		                                    + captionTextPaint.measureText(schedules.get(i).getTitle());
		                        } else
		                        {
		                            if (schedules.get(i).startsBefore(date))
		                                startX = timeToX(0, 0);
		                            else
		                                startX = timeToX(schedules.get(i).getBeginHour(), schedules.get(i).getBeginMinute());
		                            float end;
		                            if (schedules.get(i).endsAfter(date))
		                                end = timeToX(23, 59);
		                            else
		                                end = timeToX(schedules.get(i).getEndHour(), schedules.get(i).getEndMinute());
		                            endX = startX + padding + captionTextPaint.measureText(schedules.get(i).getTitle());
		                            if (!(end < endX))
		                                endX = end;
		                        }
		                        if (endX > rightX)
		                            endX = rightX;
		                        schedules.get(i).setLowValue(startX);
		                        schedules.get(i).setHighValue(endX);
		                    }
		                    // An all-day first entry is shown as a green dot at the left above the
		                    // plot, with its title cut to fit before the nearest other entry the
		                    // loader reports.
		                    if (schedules.get(0).isAllDay())
		                    {
		                        float startX = schedules.get(0).getLowValue();
		                        float end = loader.findLowestOtherValue(schedules, schedules.get(0).getHighValue());
		                        float textX = startX + 1.5F * radius + 1.5F * padding;
		                        String title = schedules.get(0).getTitle();
		                        int breakText = captionTextPaint.breakText(title, true, end - textX, null);
		                        greenTextPaint.setARGB(170, 0, 255, 0);
		                        canvas.drawCircle(leftX + radius, bottomY - (margin / 2.0F + radius), radius, greenTextPaint);
		                        if (breakText > 0)
		                        {
		                            canvas.drawText(title.substring(0, breakText), textX, bottomY - margin, captionTextPaint);
		                        }
		                    }
		                    greenTextPaint.setARGB(127, 0, 255, 0);
		                    long lastId = -1L;
		                    // Timed entries become translucent green bars above the plot, with the
		                    // title cut to the space before the next entry. An entry is drawn only
		                    // when its event id is greater than the last one drawn, and a bar
		                    // narrower than 1 dp is widened by 1 dp.
		                    for (int i = 0; i < schedules.size(); i++)
		                    {
		                        if (!schedules.get(i).isAllDay() && lastId < schedules.get(i).getEventId())
		                        {
		                            float startX = schedules.get(i).getLowValue();
		                            float textEnd = loader.findNextHigherValue(schedules, i);
		                            float textX = startX + padding;
		                            String title = schedules.get(i).getTitle();
		                            int breakText = captionTextPaint.breakText(title, true, textEnd - textX, null);
		                            float endX;
		                            if (schedules.get(i).endsAfter(date))
		                                endX = timeToX(23, 59);
		                            else
		                                endX = timeToX(schedules.get(i).getEndHour(), schedules.get(i).getEndMinute());
		                            if (endX - startX < getMetrics().density * 1.0F)
		                                endX += getMetrics().density * 1.0F;
		                            float top = bottomY - (captionTextPaint.getTextSize() + margin);
		                            canvas.drawRect(new RectF(startX, top, endX, bottomY), greenTextPaint);
		                            if (breakText > 0)
		                            {
		                                canvas.drawText(title.substring(0, breakText), textX, bottomY - margin, captionTextPaint);
		                            }
		                            lastId = schedules.get(i).getEventId();
		                        }
		                    }
		                }
		            }
		        } catch (OutOfMemoryError e)
		        {
		            // A failure is kept in errorMessages, and the page keeps what was drawn before
		            // it.
		            logMessage("OutOfMemoryError! msg=" + e.getMessage());
		            errorMessages[dayIndex] = e.getMessage();
		        } catch (Exception e)
		        {
		            logMessage("CreateBitmap Exception! msg=" + e.getMessage());
		            errorMessages[dayIndex] = e.getMessage();
		        }
		        finished = false;

		        try
		        {
		            // A day after today gets an amida background instead: a region of the chosen
		            // asset, imageHeight high and as wide as the page's aspect ratio asks. With
		            // chartWidth 800, a height of 400 and imageHeight 472, the region is 944 wide.
		            // The label height counts in when dailyTotalMode is 1.
		            if (!isNotAfterToday(year, month - 1, day))
		            {
		                finished = true;
		                logMessage("[" + dayIndex + "] amidakuji..");
		                logMessage("[" + year + "/" + month + "/" + day + "] amidakuji\u2017day..");
		                try
		                {
		                    BitmapFactory.Options options = new BitmapFactory.Options();
		                    axisOffset = getNextAmidaTown();
		                    AssetManager assets = getResources().getAssets();
		                    String path;
		                    if (axisOffset == 1)
		                        path = "Amidakuji/amida_start_town.png";
		                    else if (axisOffset == 2)
		                        path = "Amidakuji/amida_umi_town.png";
		                    else if (axisOffset == 3)
		                        path = "Amidakuji/amida_inaka_town.png";
		                    else if (axisOffset == 4)
		                        path = "Amidakuji/amida_okashi_town.png";
		                    else
		                        path = "Amidakuji/amida_start_town.png";
		                    InputStream assetStream = assets.open(path);
		                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(assetStream, true);
		                    options.inJustDecodeBounds = false;
		                    double sourceHeight;
		                    double width;
		                    int height;
		                    if (dailyTotalMode == 1)
		                    {
		                        sourceHeight = imageHeight;
		                        width = chartWidth;
		                        height = contentRight + contentHeight;
		                    } else
		                    {
		                        sourceHeight = imageHeight;
		                        width = chartWidth;
		                        height = contentRight;
		                    }
		                    drawRect = new Rect(0, 0, (int) (sourceHeight * (width / height)), imageHeight);
		                    Bitmap bitmap = decoder.decodeRegion(drawRect, options);
		                    decoder.recycle();
		                    assetStream.close();
		                    backBitmap = copyBitmap(bitmap, null);
		                } catch (IOException e)
		                {
		                    e.printStackTrace();
		                }
		                bitmaps[dayIndex] = backBitmap;
		                images[0] = bitmaps[dayIndex];
		                return images;
		            }
		        } catch (Exception e)
		        {
		            logMessage("doInBackground CreateBitmap err! msg=" + e.getMessage());
		            return null;
		        }
		        // images[1] and images[2] stay null unless drawOverlay painted the scales.
		        images[0] = bitmaps[dayIndex];
		        System.gc();
		        return images;
		    } catch (OutOfMemoryError e)
		    {
		        logMessage("doInBackground CreateBitmap OutOfMemoryError! msg=" + e.getMessage());
		        errorMessages[dayIndex] = e.getMessage();
		        return null;
		    } catch (Exception e)
		    {
		        logMessage("doInBackground CreateBitmap err! msg=" + e.getMessage());
		        errorMessages[dayIndex] = e.getMessage();
		        return null;
		    }
		}

		/**
		 * Runs on the AsyncTask worker thread; a null result means drawing failed.
		 */
		@Override
		protected Bitmap[] doInBackground(Integer... param) {
			Bitmap[] bitmaps = null;
			try {
				bitmaps = createBitmaps(param);
			} catch (Exception e) {
				logMessage("doInBackground[" + dayIndex + "] err. " + e.getMessage());
			}
			return bitmaps;
		}

		@Override
		protected void onPostExecute(Bitmap[] mapSet) {
			// Runs on the main thread once createBitmaps has returned: the header, the summary
			// label, the visibility of future pages and the new images, then the page's completion
			// flag.
			try {
				logMessage("onPostExecute[" + dayIndex + "]");

				// ヘッダ・要約情報
				updateHeader(dayIndex);
				updateBarInfo(dayIndex);

				// 症例数ラベル
				if (dailyTotalMode == 1)
					countViews[dayIndex].setVisibility(View.VISIBLE);
				else
					countViews[dayIndex].setVisibility(View.GONE);

				// Every page whose stored date is after today has its content hidden and its date
				// label made invisible.
				for (int idx = 0; idx < 5; idx++) {
					if (isBeforeLimitDate(idx)) {
						dayContent[idx].setVisibility(View.GONE);
						dateLabels[idx].setVisibility(View.INVISIBLE);
					} else {
						dayContent[idx].setVisibility(View.VISIBLE);
						dateLabels[idx].setVisibility(View.VISIBLE);
					}
				}

				// ビットマップ反映
				if (mapSet != null) {
					// 成功した場合
					cellImages[dayIndex].setImageBitmap(mapSet[0]);

					if (drawOverlay) {
						headerImage.setImageBitmap(mapSet[1]);
						footerIcon.setImageBitmap(mapSet[2]);
					}
				} else {
					// グラフ用ビットマップの作成が失敗した場合
					cellImages[dayIndex].setImageBitmap(null);

					if (drawOverlay) {
						headerImage.setImageBitmap(null);
						footerIcon.setImageBitmap(null);
					}
				}
				if (replacedBitmap != null) {
					replacedBitmap.recycle();
					replacedBitmap = null;
				}

				// 処理完了を反映する
				dayFlags[dayIndex] = true;
				// Re-centres after each page, so the view stays on page 2 while pages arrive.
				centerScroll();
			} catch (Exception e) {
				logMessage("onPostExecute[" + dayIndex + "] err. " + e.getMessage());
				// A failure here still marks the page done, so loadRunnable is not left waiting.
				dayFlags[dayIndex] = true;
				errorMessages[dayIndex] = e.getMessage();
			}
		}

		/**
		 * A cancelled task never reaches onPostExecute, so its page flag is not set.
		 */
		@Override
		protected void onCancelled(Bitmap[] mapSet) {
			System.gc();
		}
    }
	protected int elapsedDays;
	protected int graphType;
    protected float photoMaxHeight;
    protected float photoTop;
    protected float labelTop;
    protected float minuteWidth;
    /**
     * keepOrder keeps the photo and icon order across redraws; graphMode and combinedMode decide
     * whether glucose lines go under or over the marks.
     */
    protected boolean keepOrder;
    protected int graphMode;
    protected float scaleTop;
    protected float photoMaxWidth;
    protected int combinedMode;
    /**
     * True when the walk database has a day total; the steps scale and bars are then drawn.
     */
    private boolean showSubScale;
	/**
	 * Latest scroll position from the scroll listener, followed by AnimationRunner.
	 */
	private int touchPosition;
	/**
	 * Set after 15 ticks without forward movement; AnimationRunner only pulls the view back in
	 * this state.
	 */
	private boolean idleFlag;


	// スクロールアニメーション --------------------------------

	/*
	 * アニメーション処理実行クラス
	 */
	protected class AnimationRunner implements Runnable {

		@Override
		public void run() {

			// Follows touchPosition every 5 ms and turns idle after 15 ticks, 75 ms, without
			// forward movement. Once the finger is up and bounce is on, it moves back by 5, 10, 15
			// px and so on per tick until it reaches anchorSlot, then stops. From 2400 to an
			// anchor of 1600 it needs 18 ticks, since 5 * 18 * 19 / 2 = 855 passes 800.
			currentPosition = touchPosition;
			idleFlag = false;
			int step = 0;

			while(running) {
				try {
					Thread.sleep(5);
					// アイドル状態を判定
					if(idleFlag) {
						// バウンドの有効・無効を判定
						if(flingEnabled && bounceEnabled) {
							currentPosition -= 5 * ++step;
							boolean finish = false;

							// 基点を判定
							if(currentPosition < anchorSlot) {
								currentPosition = anchorSlot;
								finish = true;
							}

							// 位置ハンドラを更新
							positionHandler.sendEmptyMessage(currentPosition);

							// 完了を判定
							if(finish) {
								running = false;
							}
						}
					} else {
						// 操作位置が進んだ場合は待ち回数をやり直す
						if(touchPosition > currentPosition) {
							// Forward movement restarts the idle count.
							currentPosition = touchPosition;
							step = 0;
							continue;
						}
						currentPosition = touchPosition;

						// アイドル状態に遷移
						if(++step >= 15) {
							step = 0;
							idleFlag = true;
						}
					}
				} catch(Exception err) {
					positionHandler.sendEmptyMessage(0);
				}
			}
			// The closing 0 is ignored by positionHandler.
			positionHandler.sendEmptyMessage(0);
		}
	}
}
