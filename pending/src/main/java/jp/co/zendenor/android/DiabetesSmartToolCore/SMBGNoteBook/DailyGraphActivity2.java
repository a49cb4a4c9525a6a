package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyTouchScrollView2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;

//日ごとグラフ
public class DailyGraphActivity2 extends BaseActivity {

    protected class DailyValue implements Cloneable {
        public Double average = 0.00;
        public int entryCount = 0;
        public int lowCount = 0;
        public int bestValue = 0;
        public Double averageValue = 0.00;
        public int lowIndex = 0;

        public String formatTotal() {
            // The rounding works on the decimal text of the value, half up to one place, so 2.45
            // gives "2.5". A null average becomes the text "null", and BigDecimal then throws
            // NumberFormatException.
            BigDecimal b = new BigDecimal(String.valueOf(average));
            double dData = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return String.format("%.01f", dData);
        }
        public String formatAverage() {
            // Same rounding as formatTotal: 3.05 gives "3.1", and a null averageValue throws
            // NumberFormatException.
            BigDecimal b = new BigDecimal(String.valueOf(averageValue));
            double dData = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return String.format("%.01f", dData);
        }

        @Override
        public DailyValue clone() {
            DailyValue c = null;
            try {
                // super.clone copies fields shallowly. On failure the caught exception leaves the
                // result null.
                c = (DailyValue) super.clone();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }
    }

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
    }

    protected class FloatBounds implements Cloneable {
        public float left;
        public float top;
        public float right;
        public float bottom;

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
                // The copy shares the same Bitmap and Matrix objects with the original.
                c = (BitmapItem) super.clone();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }
    }

    protected class GraphCell implements Cloneable {

        public Bitmap bitmap;
        public Bitmap thumbnail;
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
                // The copy shares the same Bitmap, thumbnail and Matrix objects with the original.
                c = (GraphCell) super.clone();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }
    }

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
                // i runs 1 to 75, so the offsets sent are 5, 10 … 375, about 5 ms apart, and 0
                // follows. An interrupted sleep also sends 0 and the loop goes on, so 0 can arrive
                // more than once.
                if (i >= 75) {
                    progressHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }
    }

    protected static SharedPreferences prefs;
    protected ImageView headerImage;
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
    private int pendingScrollX;
    protected ImageView[] dayBadges;
    protected int lastSelectedDay;
    protected float columnDp;
    protected ImageView[] cellImages;
    protected DatePickerDialog datePickerDialog;
    protected Paint lowPaint;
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
    protected Boolean[] dayFlags;
    protected Paint lineStrokePaint;
    protected int lastMemoSlot;
    protected String[] errorMessages;
    protected Paint barLinePaint;
    protected int lastDetailSlot;
    protected Bitmap topBitmap;
    protected Paint hourTextPaint;
    protected int dayOffset;
    protected Bitmap bottomBitmap;
    protected Paint headerTextPaint;
    protected int axisOffset;
    private DataSyncTask dataCache;
    protected Paint fillTextPaint;
    protected int dayWidth;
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
    protected int dailyTotalMode;
    protected int avgDay;
    protected Paint accentTextPaint;
    protected Boolean backPressed;
    protected int showValues;
    protected Paint smallTextPaint;
    protected Paint gradientPaint;
    protected Paint lowPaint2;
    protected ArrayList<ChartPoint>[] chartPoints;
    protected Paint gridLinePaint2;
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
    protected int contentHeight;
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
    protected DailyGraphOptions graphOptions;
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
    protected MyTouchScrollView2 scrollView;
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
    protected int requestCode = 101;
    protected final String label = "dailygraph.jpg";
    /**
     * RGB_565 uses 2 bytes per pixel with no alpha. ARGB_8888 uses 4 bytes and keeps transparency.
     */
    protected final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    protected final Bitmap.Config bitmapConfig2 = Bitmap.Config.ARGB_8888;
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
    protected int lowSlot;
    protected int highSlot;
    protected int extraMode;
    protected float barScale;
    protected boolean a1Ready;
    public final int typeOne;
    public final int typeTwo;
    protected float iconScale;
    private boolean bounceEnabled;
    protected float iconScaleBase;
    protected int baseTextSize;
    protected int scaledTextSize;
    public int[] markImageResArray;
    protected int imageWidth;
    protected int imageHeight;
    protected final int levelOne;
    protected final int levelTwo;
    protected final int levelThree;
    protected final int levelFour;
    private boolean graphReady;
    private boolean amidaReady;
    private int currentPosition;
    private int anchorSlot;

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // A rejected date leaves measYear, measMonth and measDay unchanged.
            if (isDateNotAfter(year, monthOfYear, dayOfMonth)) {
                DailyGraphActivity2.this.measYear = year;
                // DatePicker months are zero-based, while measMonth is stored 1-based.
                DailyGraphActivity2.this.measMonth = monthOfYear + 1;
                DailyGraphActivity2.this.measDay = dayOfMonth;

                reloadGraph(defaultMode);


            } else {
                showAlert();
            }


        }

    };

    public DailyGraphActivity2() {
        // Each axis keeps divisions = (max - min) / step: (300 - 0) / 50 = 6, (180 - 60) / 20 = 6,
        // (3000 - 0) / 500 = 6 and (150 - 0) / 25 = 6. Hours follow the same rule: 24 / 4 = 6. The
        // non-final copies start equal to the defaults.
        defaultMaxRange1 = 300;
        defaultMinRange1 = 0;
        defaultStepRange1 = 50;
        defaultDivisionsRange1 = 6;
        hoursPerDay = 24;
        hourMin = 0;
        hourStep = 4;
        hourDivisions = 6;
        maxRange1 = 300;
        minRange1 = 0;
        stepRange1 = 50;
        divisionsRange1 = 6;
        defaultMaxRange2 = 180;
        defaultMinRange2 = 60;
        defaultStepRange2 = 20;
        defaultDivisionsRange2 = 6;
        maxRange2 = 180;
        minRange2 = 60;
        stepRange2 = 20;
        divisionsRange2 = 6;
        defaultMaxRange3 = 3000;
        defaultMinRange3 = 0;
        defaultStepRange3 = 500;
        defaultDivisionsRange3 = 6;
        maxRange3 = 3000;
        minRange3 = 0;
        stepRange3 = 500;
        divisionsRange3 = (3000 - 0) / 500;
        defaultMaxRange4 = 150;
        defaultMinRange4 = 0;
        defaultStepRange4 = 25;
        defaultDivisionsRange4 = 6;
        maxRange4 = 150;
        minRange4 = 0;
        stepRange4 = 25;
        divisionsRange4 = 6;
        stateOne = 1;
        stateTwo = 2;
        indexZero = 0;
        indexOne = 1;
        indexTwo = 2;
        indexThree = 3;
        indexFour = 4;
        indexFive = 5;
        indexSix = 6;
        indexSeven = 7;
        indexEight = 8;
        defaultMode = 0;
        lowSlot = 1;
        highSlot = 2;
        extraMode = 3;
        barScale = 0.7F;
        a1Ready = false;
        typeOne = 1;
        typeTwo = 2;
        iconScale = 0.55F;
        bounceEnabled = true;
        iconScaleBase = 1.0F;
        baseTextSize = 11;
        scaledTextSize = 14;
        markImageResArray = new int[]{DrawableIds.markImage1, DrawableIds.markImage2, DrawableIds.markImage3,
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

    private void shareGraphImage() {

        Bitmap screenshot = ScreenshotUtil.capture(this);
        String fileName = "dailyGraph" + ".jpg";
        try {
            Log.e("==========TEST==", "TEMP: " + fileName);

            // The save and the share are in the same try, so a failed save skips the share and
            // only prints the stack trace.
            ImageFileExporter.saveFileToPackageDir(this, fileName, compressBitmap(screenshot, Bitmap.CompressFormat.JPEG, 90));
            ImageFileExporter.shareText(this, this, "", fileName, "image/jpeg");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Quality runs 0 to 100 and is ignored by lossless formats such as PNG.
     */
    private static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);
        return stream.toByteArray();
    }


    private PointF clipStartPoint(final float x1, final float x2, final float y1, final float y2) {
        PointF result = new PointF();
        // Any exception, including one from the fit, is swallowed and returns result at the PointF
        // default of (0, 0).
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

            // With screen y growing downward, the fitted line is checked at rightX: under topY
            // keeps the first point, past bottomY moves the point to where the line crosses
            // bottomY, and anything else moves x to rightX.
            if (!((float) (coefficients.get(1) * rightX + coefficients.get(0)) < topY)) {
                if ((float) (coefficients.get(1) * rightX + coefficients.get(0)) > bottomY) {
                    leftPointX = (float) ((bottomY - coefficients.get(0)) / coefficients.get(1));
                    leftPointY = bottomY;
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

    private PointF clipEndPoint(final float x1, final float x2, final float y1, final float y2) {
        PointF result = new PointF();
        // Any exception, including one from the fit, is swallowed and returns result at the PointF
        // default of (0, 0).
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

            // The line is checked at leftX. For y = 2x + 10, leftX 100 and bottomY 200, y there is
            // 210, so the point becomes ((200 - 10) / 2, 200) = (95, 200). Between topY and
            // bottomY it becomes (leftX, line value), and under topY it keeps (x1, y1).
            if ((float) (coefficients.get(1) * leftX + coefficients.get(0)) > bottomY) {
                rightPointX = (float) ((bottomY - coefficients.get(0)) / coefficients.get(1));
                rightPointY = bottomY;
            } else if (!((float) (coefficients.get(1) * leftX + coefficients.get(0)) < topY)) {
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

    private int getStatusBarHeight() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame equals the status bar height only while the window starts
        // directly below it.
        return rect.top;
    }

    private List<PointF> getDataPoints(final GlucoseRecord value) {
        // On success the list holds two points, low then high. An exception before the adds leaves
        // it empty.
        final List<PointF> result = new ArrayList<>();
        try {
            PointF startPoint = new PointF();
            PointF endPoint = new PointF();

            if(value != null){
                Calendar c1 = Calendar.getInstance();
                // Calendar months are zero-based, hence the - 1. Seconds and milliseconds keep the
                // current time's values in both calendars.
                c1.set(value.getYear(), value.getMonth() - 1, value.getDay(), value.getHour(), value.getMinute());

                // End of the displayed day
                Calendar c2 = Calendar.getInstance();
                c2.set(DailyGraphActivity2.this.measYear, DailyGraphActivity2.this.measMonth - 1, DailyGraphActivity2.this.measDay, 23, 59);
                float x = 0;
                x = rightX;
                // 1440 is minutes per day, so columnWidth2 spans one day measured back from rightX
                // at 23:59. With columnWidth2 = 720, each minute is 0.5 px, and a 120-minute gap
                // shifts x by 60 px.
                x = x + columnWidth2 / 1440f * AppState.minutesBetween(c2, c1);

                float lowY = glucoseToYLow(value.getLowValue());
                float highY = glucoseToYLow(value.getHighValue());

                startPoint.set(x, lowY);
                endPoint.set(x, highY);

            }else{
                // With no record, both points sit at leftX with y = -1, above the first pixel row.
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

    protected Handler positionHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Zero and negative values are ignored, so this handler can never scroll to x = 0.
            if (msg.what > 0) {
                DailyGraphActivity2.this.scrollView.scrollTo(msg.what,DailyGraphActivity2.this.scrollView.getScrollY());
            }
        }
    };

    protected Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what > 0) {
                if (loadMode == lowSlot) {

                    // For lowSlot the offset is subtracted from chartWidth * 2, moving left. Every
                    // other mode moves right by the same offsets.
                    DailyGraphActivity2.this.scrollView.scrollTo(chartWidth * 2 - msg.what, DailyGraphActivity2.this.scrollView.getScrollY());



                } else {

                    DailyGraphActivity2.this.scrollView.scrollTo(chartWidth * 2 + msg.what, DailyGraphActivity2.this.scrollView.getScrollY());


                }
            } else {
                // A 0 message is the end signal and reports load errors. errorMessages must hold
                // five non-null strings, or equals throws. A failure in slot 3 shows as
                // "exception. img[3]" followed by its text, one line per failing slot.
                String errorMsg = "";
                for (int a = 0; a < 5; a++) {
                    if (!errorMessages[a].equals("")) {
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

                // All five slots are reset even when only two are loaded. Otherwise flags or
                // messages from an earlier load could end the wait early or appear in the toast.
                for (int a = 0; a < 5; a++) {
                    dayFlags[a] = false;
                    errorMessages[a] = "";
                }

                // With a cell height of 400 and contentHeight 60: visible and dailyTotalMode 0
                // gives 460, visible and mode 1 gives 400. Hidden and mode 1 gives 340, hidden and
                // mode 0 gives 400.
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

                    // Only slot 0 is passed true in default mode.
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



                // The poll checks only the flags of the slots requested above, so both lists must
                // name the same slots. A slot never flagged keeps this loop running.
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
                // The dialog is dismissed only after every requested slot is flagged.
                progressDialog.dismiss();

                if (loadMode == defaultMode) {

                    centerScroll();

                    progressHandler.sendEmptyMessage(0);
                } else {
                    // The jump to chartWidth * 2 gives the ticker's offsets a fixed starting
                    // point.
                    scrollView.scrollTo( chartWidth * 2, scrollView.getScrollY());
                    final Thread progressThread = new Thread(new ProgressTicker());
                    progressThread.start();
                }
            } catch (Exception e) {

                logMessage("UpdateGraph err. " + e.getMessage());
            }
        }
    };

}
