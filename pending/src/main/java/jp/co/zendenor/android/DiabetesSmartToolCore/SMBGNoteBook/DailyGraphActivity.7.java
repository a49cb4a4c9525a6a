package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.db.ActivityRecord;
import app.db.ActivitySummary;
import app.db.DayNote;
import app.db.EventMaster;
import app.db.EventRecord;
import app.db.InsulinMaster;
import app.db.InsulinRecord;
import app.db.MealRecord;
import app.db.Prescription;
import app.db.UserSetting;
import app.modes.SocFeature;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Colors;
import jp.co.zendenor.android.DiabetesSmartToolCore.Drawables;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ScheduleItem;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ScheduleLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.Strings;
import app.sync.ActivityDataSource;
import app.sync.ActivityEntry;
import app.ixdadex.DataHelper;

public class DailyGraphActivity
        extends BaseActivity
{
    protected static SharedPreferences appPreferences;
    protected ImageView graphImageView;
    protected float photoMaxHeight;
    protected float photoTop;
    private int currentPage;
    protected LinearLayout[] dayLayouts;
    protected float labelTop;
    protected ImageView[] dayImageViews;
    protected float minuteWidth;
    protected ImageView[] dayMarkViews;
    protected Paint photoFramePaint;
    protected TextView[] dayDateTexts;
    protected Paint framePaint;
    protected TextView[] dayHeaderTexts;
    protected Paint hourLinePaint;
    protected Paint gridLinePaint;
    protected Paint hourTextPaint;
    protected TextView messageTextView;
    protected Paint glucoseScalePaint;
    protected Bitmap[] dayBitmaps;
    protected Paint subScalePaint;
    protected Paint activityScalePaint;
    protected String[] errorMessages;
    protected Bitmap leftScaleBitmap;
    protected Bitmap rightScaleBitmap;
    private DataHelper dataHelper;
    protected boolean keepOrder;
    protected int graphMode;
    protected int displayType;
    protected Paint mealLinePaint;
    protected int scheduleDisplay;
    protected Paint selectPaint;
    protected int headerMode;
    protected int visibleDays;
    protected Paint stepBarPaint;
    protected Paint activityBarPaint;
    protected ArrayList<PlotPoint>[] plotPoints;
    protected Paint insulinPaint;
    protected int bitmapWidth;
    protected ArrayList<PlotLine>[] plotLines;
    protected Paint subLinePaint;
    protected int bitmapHeight;
    protected ProgressDialog progressDialog;
    protected ArrayList<PlotLine>[] subPlotLines;
    protected Paint mealTextPaint;
    protected int scaleWidth;
    protected Paint schedulePaint;
    protected int scaleHeight;
    protected ArrayList<Integer>[] pointOrder;
    protected Paint scheduleTextPaint;
    protected int headerHeight;
    protected boolean initialized;
    protected ArrayList<Integer>[] lineOrder;
    protected Paint upperLimitPaint;
    protected ArrayList<PlotPoint>[] subPlotPoints;
    protected Paint lowerLimitPaint;
    protected ArrayList<Integer>[] subPointOrder;
    protected Paint controlScalePaint;
    protected AmidakujiLayout amidakujiLayout;
    protected Integer[] noteIds;
    protected Rect amidakujiRect;
    protected Integer[] noteTypes;
    protected Paint textPaint;
    protected Bitmap amidakujiBitmap;
    protected String[] noteTexts;
    protected byte[][] noteImages;
    protected ArrayList<PhotoItem>[] photoItems;
    protected DashedLine gridLine;
    protected int townType;
    protected ArrayList<Integer>[] photoOrder;
    protected DisplayMetrics metrics;
    protected float graphTop;
    protected float scaleTop;
    protected ArrayList<MarkItem>[] markItems;
    protected float graphBottom;
    protected ArrayList<Integer>[] markOrder;
    protected float graphHeight;
    protected LinearLayout rootLayout;
    protected DaySummary[] daySummaries;
    protected float graphLeft;
    private int[] dateValues;
    protected LinearLayout headerLayout;
    protected float graphRight;
    protected LinearLayout graphLayout;
    protected float graphWidth;
    private SharedPreferences preferences;
    protected LinearLayout footerLayout;
    protected float hourWidth;
    protected FrameLayout frameLayout;
    protected int selectedIndex;
    protected float photoMaxWidth;
    private boolean refreshing;
    protected int requestCodeInput = 100;
    protected int requestCodeDetail = 101;
    protected final String tag;
    protected final Bitmap.Config bitmapConfig;
    protected final Bitmap.Config copyConfig;
    protected final int glucoseMaxMg;
    protected final int glucoseMinMg;
    protected final int glucoseStepMg;
    protected final int glucoseDivisionsMg;
    protected final int glucoseMaxMmol;
    protected final int glucoseMinMmol;
    protected final int glucoseStepMmol;
    protected final int glucoseDivisionsMmol;
    protected int glucoseMax;
    protected int glucoseMin;
    protected int glucoseStep;
    protected int glucoseDivisions;
    protected final int controlMinDefault;
    protected final int controlStepDefault;
    protected final int controlDivisionsDefault;
    protected int controlMin;
    protected int controlStep;
    protected int controlDivisions;
    protected final int subStepDefault;
    protected final int subDivisionsDefault;
    protected int subMax;
    protected int subMin;
    protected int subStep;
    protected int subDivisions;
    protected final int activityMinDefault;
    protected final int activityStepDefault;
    protected final int activityDivisionsDefault;
    protected int activityMin;
    protected int activityStep;
    protected int activityDivisions;
    protected int activityMax;
    protected int modeDefault;
    protected int viewStart;
    protected int viewEnd;
    protected int combinedMode;
    protected int glucoseMode;
    protected int controlMode;
    protected int activityGraphMode;
    protected float photoZoom;
    protected boolean hasPhoto;
    protected float markScale;
    private boolean showSubScale;
    protected int unitTextSize;
    protected int scaleTextSize;
    protected int amidakujiWidth;
    protected int amidakujiHeight;
    protected final int townStart;
    protected final int townSea;
    protected final int townCountry;
    protected final int townSweets;
    private boolean amidakujiEnabled;
    DatePickerDialog.OnDateSetListener dateSetListener;

    protected class DaySummary implements Cloneable
    {

        public int calorieTotal;
        public int calorieMissing;
        public Double carboTotal;
        public int carboMissing;
        public int activityPeak;
        public Double activityTotal;

        public DaySummary()
        {
            calorieTotal = 0;
            calorieMissing = 0;
            carboTotal = 0.0D;
            carboMissing = 0;
            activityPeak = 0;
            // Both start at 0.0. Sums later assign new Double objects, so the two fields never
            // change each other.
            activityTotal = carboTotal;
        }

        public String getActivityText()
        {
            // Rounding half-up on the decimal text of the value gives 2.25 as 2.3. Formatting the
            // binary double directly could end on the other side.
            BigDecimal decimal = new BigDecimal(String.valueOf(activityTotal));
            double rounded = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return String.format("%.01f", new Object[] {
                    Double.valueOf(rounded)
            });
        }

        public String getCarboText()
        {
            BigDecimal decimal = new BigDecimal(String.valueOf(carboTotal));
            double rounded = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return String.format("%.01f", new Object[] {
                    Double.valueOf(rounded)
            });
        }

        @Override
        public DaySummary clone()
        {
            DaySummary cloned;
            try
            {
                cloned = (DaySummary) super.clone();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                cloned = null;
            }
            return cloned;
        }
    }

    /**
     * Draws one day's graph off the UI thread. index, context and drawScales must be set before
     * execute. The task writes only slot index of the per-day arrays, but graphTop, the geometry
     * fields, showSubScale and the scale bitmaps are shared activity fields that every task
     * overwrites.
     */
    protected class CreateBitmapTask extends AsyncTask<Integer, Void, Bitmap[]>
    {
        private boolean amidakujiShown;
        private Context context;
        private int index;
        private boolean drawScales;

        @Override
        protected Bitmap[] doInBackground(Integer... dates)
        {
            return createBitmaps(dates);
        }

        /**
         * dates holds year, month (1-based) and day. The result is [day bitmap, left scale, right
         * scale]. Slots 1 and 2 stay null unless drawScales is set.
         */
        private Bitmap[] createBitmaps(Integer[] dates)
        {
            DailyGraphActivity.log("CreateBitmap[" + index + "]");
            try
            {
                Bitmap[] bitmaps = new Bitmap[3];
                int year = dates[0];
                int month = dates[1];
                int day = dates[2];
                int activityMode = 0;
                try
                {
                    // Mode 1 is used when PrefActivityDisp is 1 and PrefActivityDisp2 is 0. In
                    // mode 1 the right axis and the bars come from ActivityRecord and
                    // ActivitySummary, not from ActivityDataSource.
                    if (PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1
                            && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 0)
                    {
                        activityMode = 1;
                    } else
                    {
                        activityMode = 0;
                    }

                    DayNote note = new DayNote();
                    note.setYear(year);
                    note.setMonth(month);
                    note.setDay(day);
                    ArrayList<DayNote> noteList = new ArrayList<>();
                    noteList.clear();

                    // If there is no note, the lookup fails or it throws, the slot is reset to no
                    // note. Without this, the note of the day previously shown in this slot would
                    // remain.
                    if (note.select(noteList)) {
                        if (noteList.size() == 0) {
                            noteIds[index] = -1;
                            noteTypes[index] = 0;
                            noteTexts[index] = "";
                            noteImages[index] = null;
                        } else {
                            noteIds[index] = noteList.get(0).getId();
                            noteTypes[index] = noteList.get(0).getType();
                            noteTexts[index] = noteList.get(0).getText();
                            noteImages[index] = noteList.get(0).getImage();
                        }
                    } else {
                        noteIds[index] = -1;
                        noteTypes[index] = 0;
                        noteTexts[index] = "";
                        noteImages[index] = null;
                    }
                } catch (Exception e)
                {
                    noteIds[index] = -1;
                    noteTypes[index] = 0;
                    noteTexts[index] = "";
                    noteImages[index] = null;
                }

                if (PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1
                        && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 0)
                    activityMode = 1;

                try
                {
                    daySummaries[index] = new DaySummary();
                    // A recycled bitmap cannot be drawn again. The view showing this slot must
                    // receive the new bitmap before it redraws.
                    if (dayBitmaps[index] != null)
                    {
                        dayBitmaps[index].recycle();
                        dayBitmaps[index] = null;
                    }
                    dayBitmaps[index] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, bitmapConfig);
                    Canvas canvas = new Canvas(dayBitmaps[index]);
                    canvas.drawColor(context.getResources().getColor(Colors.graphBackground));
                    plotPoints[index].clear();
                    subPlotPoints[index].clear();
                    plotLines[index].clear();
                    subPlotLines[index].clear();
                    photoItems[index].clear();
                    markItems[index].clear();
                    ActivityDataSource dataSource;
                    if (activityMode != 1) {
                        dataSource = new ActivityDataSource(context);
                        String selectDate = String.format("%04d%02d%02d", year, month, day);
                        // The result is inverted, so the sub scale and step bars are shown only
                        // when the data source has entries for the day.
                        showSubScale = dataSource.isEmpty(selectDate);
                        if (!showSubScale)
                        {
                            showSubScale = true;
                        } else {
                            showSubScale = false;
                        }
                        int[] countArray = new int[1];
                        // -1 marks that no value has been found yet. It is clamped to 0 below, so
                        // a day without data shows a peak of 0.
                        daySummaries[index].activityPeak = -1;
                        if ((PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1) &&
                                (PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1)) {
                            ArrayList<ActivityEntry> list = new ArrayList<>();
                            dataSource.loadRange(selectDate, selectDate, list);
                            if (list.size() > 0) {
                                countArray[0] = ((int) list.get(0).getValue());
                                daySummaries[index].activityPeak = countArray[0];
                            }
                            ActivitySummary activitySummary = new ActivitySummary();
                            ArrayList<ActivitySummary> summaryList = new ArrayList<>();
                            activitySummary.loadRange(selectDate, selectDate, summaryList);
                            for (int i = 0; i < summaryList.size(); i++) {
                                // Negative summary values are ignored. countArray[0] keeps the
                                // largest value seen so far.
                                if (summaryList.get(i).getValue() >= 0 && countArray[0] < summaryList.get(i).getValue()) {
                                    countArray[0] = summaryList.get(i).getValue();
                                    if (daySummaries[index].activityPeak < 0) {
                                        daySummaries[index].activityPeak = countArray[0];
                                    }
                                }
                            }
                        } else {
                            dataSource.loadMaxValue(selectDate, countArray);
                            daySummaries[index].activityPeak = countArray[0];
                        }
                        if (daySummaries[index].activityPeak < 0)
                            daySummaries[index].activityPeak = 0;
                    } else {
                        ActivitySummary activitySummary = new ActivitySummary();
                        activitySummary.loadDay(String.format("%04d%02d%02d", year, month, day));
                        daySummaries[index].activityTotal = activitySummary.getTotal();
                        if (daySummaries[index].activityTotal < 0.0D)
                            daySummaries[index].activityTotal = 0.0D;
                        // dataSource stays null in mode 1. Every later use of it is in a branch
                        // that runs only when activityMode is not 1.
                        dataSource = null;
                    }

                    // Layout as fractions of the bitmap: the plot runs from 30 scale units down to
                    // 74% of the height, and photos and labels start at 76%. A 1000 px bitmap
                    // gives a plot ending at 740 and photos from 760 to at most 930.
                    graphTop = getScale() * 30.0F;
                    graphBottom = bitmapHeight * 0.74F;
                    graphHeight = graphBottom - graphTop;
                    graphLeft = 0.0F;
                    graphRight = bitmapWidth - 0.0F;
                    graphWidth = graphRight - 0.0F;
                    minuteWidth = timeToX(0, 1) - timeToX(0, 0);
                    hourWidth = graphWidth / 24.0F;
                    photoMaxWidth = graphWidth * 0.3F;
                    photoMaxHeight = bitmapHeight * 0.17F;
                    photoTop = bitmapHeight * 0.76F;
                    labelTop = bitmapHeight * 0.76F;
                    canvas.drawRoundRect(new RectF(graphLeft, graphTop, graphRight, graphBottom), 0.0F, 0.0F, framePaint);
                    if (drawScales)
                    {
                        // In header mode the scale is shifted down by the header text height so
                        // its labels line up with the graph, which sits under the header.
                        scaleTop = graphTop;
                        if (headerMode == 1)
                            scaleTop = graphTop + dayHeaderTexts[index].getHeight();
                        if (leftScaleBitmap != null)
                        {
                            leftScaleBitmap.recycle();
                            leftScaleBitmap = null;
                        }
                        if (rightScaleBitmap != null)
                        {
                            rightScaleBitmap.recycle();
                            rightScaleBitmap = null;
                        }
                        leftScaleBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, bitmapConfig);
                        rightScaleBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, bitmapConfig);
                        Canvas canvasLeft = new Canvas(leftScaleBitmap);
                        canvasLeft.drawColor(context.getResources().getColor(Colors.graphBackground));
                        Canvas canvasRight = new Canvas(rightScaleBitmap);
                        canvasRight.drawColor(context.getResources().getColor(Colors.graphBackground));
                        for (int i = 0; i <= glucoseDivisions; i++)
                        {
                            Point point = new Point();
                            String strVal;
                            float px;
                            Paint scalePaint;
                            if (AppState.isRestrictedBuild() && !appPreferences.getBoolean("PrefControlModeGlu", false))
                            {
                                point.set(scaleWidth, (int) (scaleTop + graphHeight / controlDivisions * i));
                                // A row's label is (divisions - i) * step + min, so the top row
                                // shows the largest value. With 4 divisions, step 100 and min 0
                                // the labels run from 400 to 0.
                                strVal = String.valueOf((controlDivisions - i) * controlStep + controlMin);
                                px = scaleWidth - controlScalePaint.measureText(strVal) - getScale() * 10.0F;
                                scalePaint = controlScalePaint;
                            } else
                            {
                                point.set(scaleWidth, (int) (scaleTop + graphHeight / glucoseDivisions * i));
                                strVal = AppState.formatGlucoseValue((glucoseDivisions - i) * glucoseStep + glucoseMin);
                                px = scaleWidth - glucoseScalePaint.measureText(strVal) - getScale() * 10.0F;
                                scalePaint = glucoseScalePaint;
                            }
                            float py = point.y + getScale() * 5.0F;
                            canvasLeft.drawText(strVal, px, py, scalePaint);
                            if (activityMode == 1)
                            {
                                String rightVal = String.valueOf((activityDivisions - i) * activityStep + activityMin);
                                canvasRight.drawText(rightVal, getScale() * 10.0F, point.y + getScale() * 5.0F, activityScalePaint);
                            } else if (showSubScale)
                            {
                                String rightVal = String.valueOf((subDivisions - i) * subStep + subMin);
                                canvasRight.drawText(rightVal, getScale() * 10.0F, point.y + getScale() * 5.0F, subScalePaint);
                            }
                            if (i == 0)
                            {
                                Paint unitPaint;
                                if (AppState.isRestrictedBuild() && !appPreferences.getBoolean("PrefControlModeGlu", false))
                                {
                                    String unit = "(" + context.getResources().getString(Strings.controlScaleLabel) + ")";
                                    // The paints are shared, so the unit text size is set only for
                                    // this label and the scale size is restored straight after.
                                    // Otherwise every later label would be drawn at unit size.
                                    controlScalePaint.setTextSize(unitTextSize * getScale());
                                    // Units are drawn two text heights above the top label.
                                    canvasLeft.drawText(unit, scaleWidth - controlScalePaint.measureText(unit) - getScale() * 5.0F,
                                            point.y + getScale() * 5.0F - controlScalePaint.getTextSize() * 2.0F, controlScalePaint);
                                    unitPaint = controlScalePaint;
                                } else
                                {
                                    String unit = AppState.getGlucoseUnitName(true);
                                    glucoseScalePaint.setTextSize(unitTextSize * getScale());
                                    canvasLeft.drawText(unit, scaleWidth - glucoseScalePaint.measureText(unit) - getScale() * 5.0F,
                                            point.y + getScale() * 5.0F - glucoseScalePaint.getTextSize() * 2.0F, glucoseScalePaint);
                                    unitPaint = glucoseScalePaint;
                                }
                                unitPaint.setTextSize(scaleTextSize * getScale());
                                if (activityMode == 1)
                                {
                                    activityScalePaint.setTextSize(unitTextSize * getScale());
                                    canvasRight.drawText("(" + context.getResources().getString(Strings.activityScaleLabel) + ")",
                                            getScale() * 10.0F,
                                            point.y + getScale() * 5.0F - activityScalePaint.getTextSize() * 2.0F, activityScalePaint);
                                    activityScalePaint.setTextSize(scaleTextSize * getScale());
                                } else if (showSubScale)
                                {
                                    subScalePaint.setTextSize(unitTextSize * getScale());
                                    canvasRight.drawText("(" + context.getResources().getString(Strings.subScaleLabel) + ")",
                                            getScale() * 10.0F,
                                            point.y + getScale() * 5.0F - subScalePaint.getTextSize() * 2.0F, subScalePaint);
                                    subScalePaint.setTextSize(scaleTextSize * getScale());
                                }
                            }
                        }
                        bitmaps[1] = leftScaleBitmap;
                        bitmaps[2] = rightScaleBitmap;
                    }

                    for (int i = 0; i <= glucoseDivisions; i++)
                    {
                        Point point1 = new Point();
                        point1.set((int) graphLeft, (int) (graphTop + graphHeight / glucoseDivisions * (float) i));
                        Point point2 = new Point();
                        point2.set((int) graphRight, (int) (graphTop + graphHeight / glucoseDivisions * (float) i));
                        // The first and last rows coincide with the frame drawn above, so only the
                        // inner grid lines are dashed.
                        if (i != 0 && i != glucoseDivisions)
                        {
                            gridLine.draw(canvas, gridLinePaint, point1, point2);
                        }
                    }

                    // Vertical lines and labels are placed every two hours from 2 to 22. The edges
                    // are left to the frame.
                    for (int i = 2; i <= 22; i += 2)
                    {
                        float l = graphLeft + graphWidth / 24.0F * i;
                        canvas.drawLine(l, graphTop, l, graphBottom, hourLinePaint);
                        String s = String.valueOf(i);
                        float x = l - hourTextPaint.measureText(String.valueOf(i)) / 2.0F;
                        canvas.drawText(s, x, graphTop - getScale() * 15.0F, hourTextPaint);
                    }

                    // Hourly ticks sit just above the frame and are 5 scale units long.
                    for (int i = 1; i <= 23; i++)
                    {
                        float l = graphLeft + graphWidth / 24.0F * i;
                        float r = graphTop - getScale() * 5.0F;
                        canvas.drawLine(l, r, l, graphTop - 1.0F, framePaint);
                    }
                    if (appPreferences.getBoolean("PrefGluGraphLine", false))
                    {
                        // Dashes are 0.2 of an hour width long with gaps of 0.1 of an hour width.
                        DashedLine limitLine = new DashedLine(new float[] {
                                graphWidth / 24.0F * 0.2F,
                                graphWidth / 24.0F * 0.1F
                        });
                        float mGlu = AppState.convertGlucoseUnit(appPreferences.getInt("PrefGluGraphLineUpper", 180));
                        // A limit outside the current axis range is skipped rather than drawn
                        // clamped at the edge.
                        if (glucoseMin <= mGlu && mGlu <= glucoseMax)
                        {
                            float y = glucoseToY(mGlu);
                            Point point1 = new Point();
                            point1.set((int) graphLeft, (int) y);
                            Point point2 = new Point();
                            point2.set((int) graphRight, (int) y);
                            limitLine.draw(canvas, upperLimitPaint, point1, point2);
                        }
                        float minGlu = AppState.convertGlucoseUnit(appPreferences.getInt("PrefGluGraphLineLower", 70));
                        if (glucoseMin <= minGlu && minGlu <= glucoseMax)
                        {
                            float y = glucoseToY(minGlu);
                            Point point1 = new Point();
                            point1.set((int) graphLeft, (int) y);
                            Point point2 = new Point();
                            point2.set((int) graphRight, (int) y);
                            limitLine.draw(canvas, lowerLimitPaint, point1, point2);
                        }
                    }
                    drawDayNote(canvas, index);

                    String selectSQL = "SELECT * FROM T_MEAL_DT" + " WHERE MEAS_YEAR IS NOT NULL ";
                    selectSQL += "   AND DELETE_FLG = 0 ";
                    // A zero year, month or day leaves that field unfiltered.
                    if (year != 0)
                        selectSQL += "   AND MEAS_YEAR = " + year;
                    if (month != 0)
                        selectSQL += "   AND MEAS_MONTH = " + month;
                    if (day != 0)
                        selectSQL += "   AND MEAS_DAY = " + day;
                    selectSQL += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";
                    SQLiteCursor mealCursor = (SQLiteCursor) AppState.mainDb.rawQuery(selectSQL, null);
                    int mealCount = mealCursor.getCount();
                    mealCursor.moveToFirst();

                    for (int iCnt = 0; iCnt < mealCount; iCnt++)
                    {
                        MealRecord meal = new MealRecord();
                        meal.load(mealCursor);
                        // A negative calorie or carbohydrate value means not entered. It is
                        // counted as missing and left out of the total.
                        if (meal.getCalorie() >= 0)
                            daySummaries[index].calorieTotal += meal.getCalorie();
                        else
                            daySummaries[index].calorieMissing++;
                        if (!(meal.getCarbo() < 0.0D))
                        {
                            DaySummary summary = daySummaries[index];
                            summary.carboTotal = summary.carboTotal + meal.getCarbo();
                        } else
                        {
                            daySummaries[index].carboMissing++;
                        }
                        // 1 when the meal had no photo and a default image was loaded
                        int noPhoto;
                        if (meal.getPhoto() == null)
                        {
                            meal.loadDefaultPhoto(context, false);
                            noPhoto = 1;
                        } else
                        {
                            noPhoto = 0;
                        }
                        int photoWidth = meal.getPhotoWidth();
                        int photoHeight = meal.getPhotoHeight();
                        float mealX = timeToX(meal.getHour(), meal.getMinute());
                        // Default images come from loadDefaultPhoto. If getPhoto() is still null,
                        // only a full-height line marks the meal.
                        if (meal.getPhoto() == null)
                        {
                            canvas.drawLine(mealX, graphTop, mealX, graphBottom, mealLinePaint);
                        } else
                        {
                            canvas.drawLine(mealX, graphTop, mealX, photoTop, mealLinePaint);
                            // A zero photo width gets only the line, with no image or label.
                            if (photoWidth > 0)
                            {
                                float scale;
                                if (noPhoto != 0)
                                {
                                    // The smaller of the width and height ratios keeps the aspect
                                    // ratio and fits both limits. A 600x400 photo in a 300x170 box
                                    // gives min(0.5, 0.425) = 0.425. Default images are enlarged
                                    // by photoZoom.
                                    if (photoMaxWidth * photoZoom / photoWidth < photoMaxHeight * photoZoom / photoHeight)
                                        scale = photoMaxWidth * photoZoom / photoWidth;
                                    else
                                        scale = photoMaxHeight * photoZoom / photoHeight;
                                } else
                                {
                                    if (photoMaxWidth / photoWidth < photoMaxHeight / photoHeight)
                                        scale = photoMaxWidth / photoWidth;
                                    else
                                        scale = photoMaxHeight / photoHeight;
                                }
                                Matrix matrix = new Matrix();
                                // The stored matrix uses twice the scale. It is applied to
                                // getPhotoBitmap() in the reorder pass, while drawMatrix is
                                // applied to getDisplayBitmap() here.
                                matrix.preScale(scale * 2.0F, scale * 2.0F);
                                float halfWidth = photoWidth * scale / 2.0F;
                                float photoLeft = mealX - halfWidth;
                                matrix.postTranslate(photoLeft, photoTop);
                                Matrix drawMatrix = new Matrix();
                                drawMatrix.preScale(scale, scale);
                                drawMatrix.postTranslate(photoLeft, photoTop);
                                PhotoItem photoItem = new PhotoItem();
                                photoItem.left = photoLeft;
                                photoItem.top = photoTop;
                                photoItem.right = halfWidth + mealX;
                                // Default images are given a box photoZoom times taller to match
                                // their enlarged scale.
                                if (noPhoto != 0)
                                    photoItem.bottom = photoTop + photoMaxHeight * photoZoom;
                                else
                                    photoItem.bottom = photoTop + photoMaxHeight;
                                photoItem.bitmap = meal.getPhotoBitmap();
                                photoItem.matrix = matrix;
                                photoItems[index].add(photoItem);
                                RectF frame = new RectF(photoItem.left, photoItem.top, photoItem.right, photoItem.bottom);
                                float density = metrics.density;
                                canvas.drawRoundRect(frame, density * 2.5F, density * 2.5F, photoFramePaint);
                                // The bitmap is rounded before it is scaled. Dividing by scale
                                // keeps the drawn corner at 2.5 dp, the same as the frame. For
                                // example, scale 0.5 needs a 5 dp radius in bitmap pixels.
                                float radius = metrics.density * 2.5F / scale;
                                canvas.drawBitmap(toRoundedBitmap(meal.getDisplayBitmap(), radius, radius), drawMatrix, null);
                                String timing;
                                float textX;
                                float textY;
                                // With a default image, the label and sub-label go on two lines
                                // below it. A real photo gets one combined line.
                                if (noPhoto != 0)
                                {
                                    String label = meal.getLabel();
                                    canvas.drawText(label, mealX - mealTextPaint.measureText(label) / 2.0F,
                                            photoItem.bottom + mealTextPaint.getTextSize(), mealTextPaint);
                                    timing = meal.getSubLabel();
                                    textX = mealX - mealTextPaint.measureText(timing) / 2.0F;
                                    textY = photoItem.bottom + mealTextPaint.getTextSize() * 2.0F;
                                } else
                                {
                                    timing = meal.getLabel() + " / " + meal.getSubLabel();
                                    textX = mealX - mealTextPaint.measureText(timing) / 2.0F;
                                    textY = photoItem.bottom + mealTextPaint.getTextSize();
                                }
                                canvas.drawText(timing, textX, textY, mealTextPaint);
                            }
                        }
                        mealCursor.moveToNext();
                    }
                    mealCursor.close();

                    if (!keepOrder)
                    {
                        for (int i = 0; i < photoItems[index].size(); i++)
                        {
                            photoOrder[index].add(Integer.valueOf(i));
                        }
                    } else if (photoItems[index].size() < photoOrder[index].size())
                    {
                        // Same trimming as for marks. With [2,0,1] and two photos left, the list
                        // becomes [1,0].
                        int oldLast = photoOrder[index].size() - 1;
                        for (int size = photoOrder[index].size(); size > photoItems[index].size(); size--)
                        {
                            photoOrder[index].remove(size - 1);
                        }
                        int newLast = photoOrder[index].size() - 1;
                        for (int i = 0; i < photoOrder[index].size(); i++)
                        {
                            int order = photoOrder[index].get(i).intValue();
                            if (order > photoOrder[index].size() - 1)
                                photoOrder[index].set(i, order - (oldLast - newLast));
                        }
                    }
                    for (int i = 0; i < photoItems[index].size(); i++)
                    {
                        // Photos were already drawn once in query order. This pass paints them
                        // again in photoOrder, so the last index in the list ends up on top.
                        PhotoItem photoItem = photoItems[index].get(photoOrder[index].get(i).intValue());
                        RectF frame = new RectF(photoItem.left, photoItem.top, photoItem.right, photoItem.bottom);
                        float density = metrics.density;
                        canvas.drawRoundRect(frame, density * 2.5F, density * 2.5F, photoFramePaint);
                        Matrix matrix = photoItem.matrix;
                        float[] values = new float[9];
                        matrix.getValues(values);
                        // values[0] is the x scale of the stored matrix. It is valid as the scale
                        // because the matrix holds only a scale and a translation.
                        float scale = values[0];
                        float radius = metrics.density * 2.5F / scale;
                        canvas.drawBitmap(toRoundedBitmap(photoItem.bitmap, radius, radius), matrix, null);
                    }

                    if (activityMode == 1)
                    {
                        ActivityRecord record = new ActivityRecord();
                        ArrayList<ActivityRecord> records = new ArrayList<>();
                        record.loadDay(String.format("%04d%02d%02d", year, month, day), records);
                        for (int i = 0; i < records.size(); i++)
                        {
                            int divisor;
                            // Records of type 1 are drawn a quarter-hour wide, and all others a
                            // full hour wide.
                            if (records.get(i).getType() == 1)
                                divisor = 4;
                            else
                                divisor = 1;
                            if (records.get(i).getAmount() > 0.0D)
                            {
                                float x = timeToX(records.get(i).getHour(), records.get(i).getMinute());
                                float y = activityToY(records.get(i).getAmount());
                                int color;
                                // Color steps with the amount: below one step, below three, below
                                // five, and above that.
                                if (records.get(i).getAmount() < activityStep)
                                    color = Color.rgb(227, 182, 0);
                                else if (records.get(i).getAmount() < activityStep * 3)
                                    color = Color.rgb(250, 134, 5);
                                else if (records.get(i).getAmount() < activityStep * 5)
                                    color = Color.rgb(255, 102, 0);
                                else
                                    color = Color.rgb(255, 51, 0);
                                float density = metrics.density;
                                // (int) truncates the bar width to whole pixels. The half-dp inset
                                // on each side leaves a visible gap between neighbouring bars.
                                float endX = (int) (hourWidth / divisor) + x - density * 0.5F;
                                // The start and end colors are equal, so the gradient gives a
                                // solid fill. The shader is reset on every bar because the paint
                                // is shared.
                                LinearGradient gradient = new LinearGradient(x + 0.5F * density, y, endX, y, color, color,
                                        Shader.TileMode.CLAMP);
                                activityBarPaint.setShader(gradient);
                                canvas.drawRect(x + 0.5F * density, y, x + (int) (hourWidth / divisor) - 0.5F * density,
                                        (int) graphBottom - density * 0.5F, activityBarPaint);
                            }
                        }
                    } else if (showSubScale)
                    {
                        new ActivityEntry();
                        ArrayList<ActivityEntry> entries = new ArrayList<>();
                        String selectDate = String.format("%04d%02d%02d", year, month, day);
                        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp", 0) == 1
                                && PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefActivityDisp2", 0) == 1)
                        {
                            ActivityRecord record = new ActivityRecord();
                            ArrayList<ActivityRecord> records = new ArrayList<>();
                            record.loadRange(selectDate, selectDate, records);
                            for (int i = 0; i < records.size(); i++)
                            {
                                ActivityEntry entry = new ActivityEntry();
                                entry.setDate(records.get(i).getDate());
                                entry.setTime(records.get(i).getTime());
                                entry.setValue(records.get(i).getCount());
                                entries.add(entry);
                            }
                            for (int i = 0; i < entries.size(); i++)
                            {
                                if (entries.get(i).getValue() > 0L)
                                {
                                    float x = timeTextToX(entries.get(i).getTime());
                                    float y = subValueToY(entries.get(i).getValue());
                                    int colorId;
                                    if (entries.get(i).getValue() < subStep)
                                        colorId = Colors.levelLow;
                                    else if (entries.get(i).getValue() < subStep * 3)
                                        colorId = Colors.levelMiddle;
                                    else if (entries.get(i).getValue() < subStep * 5)
                                        colorId = Colors.levelHigh;
                                    else
                                        colorId = Colors.levelMax;
                                    float density = metrics.density;
                                    float endX = (int) hourWidth + x - density * 0.75F;
                                    Resources resources = context.getResources();
                                    int startColor = resources.getColor(colorId);
                                    int endColor = context.getResources().getColor(colorId);
                                    LinearGradient gradient = new LinearGradient(x + 0.75F * density, y, endX, y, startColor,
                                            endColor, Shader.TileMode.CLAMP);
                                    stepBarPaint.setShader(gradient);
                                    canvas.drawRect(x + 0.75F * density, y, x + (int) hourWidth - 0.75F * density,
                                            (int) graphBottom - density * 0.75F, stepBarPaint);
                                }
                            }
                        } else
                        {
                            dataSource.loadDay(selectDate, entries);
                            for (int i = 0; i < entries.size(); i++)
                            {
                                if (entries.get(i).getValue() > 0L)
                                {
                                    // In this source the time text is a whole hour, so each bar is
                                    // one hour wide starting at that hour.
                                    float x = timeToX(Integer.parseInt(entries.get(i).getTime()), 0);
                                    float y = subValueToY(entries.get(i).getValue());
                                    float density = metrics.density;
                                    float endX = (int) hourWidth + x - density * 0.75F;
                                    int color = Color.rgb(58, 180, 244);
                                    LinearGradient gradient = new LinearGradient(x + density * 0.75F, y, endX, y, color, color,
                                            Shader.TileMode.CLAMP);
                                    stepBarPaint.setShader(gradient);
                                    canvas.drawRect(x + density * 0.75F, y, x + (int) hourWidth - density * 0.75F,
                                            (int) graphBottom - density * 0.75F, stepBarPaint);
                                }
                            }
                        }
                    }

                    // In combined mode the glucose data is drawn before insulin and event marks,
                    // so the marks paint over it. In the other modes the glucose data is drawn
                    // last, over the marks.
                    if (graphMode == combinedMode)
                    {
                        if (AppState.isRestrictedBuild() && !appPreferences.getBoolean("PrefControlModeGlu", false))
                        {
                            drawControlData(canvas, index, year, month, day);
                        } else
                        {
                            drawGlucoseLines(canvas, index, year, month, day);
                            drawGlucosePoints(canvas, index, year, month, day);
                        }
                    }

                    String selectInsulinSQL = "SELECT * FROM T_INSULIN_DT" + " WHERE MEAS_YEAR IS NOT NULL ";
                    selectInsulinSQL += "   AND DELETE_FLG = 0 ";
                    if (year != 0)
                        selectInsulinSQL += "   AND MEAS_YEAR = " + year;
                    if (month != 0)
                        selectInsulinSQL += "   AND MEAS_MONTH = " + month;
                    if (day != 0)
                        selectInsulinSQL += "   AND MEAS_DAY = " + day;
                    // Sorting by time first is what makes the stacking below work, because each
                    // record is compared only with the one read just before it.
                    selectInsulinSQL += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,  INSULIN_ID DESC,  SYNC_ENT_DATETIME DESC ";
                    SQLiteCursor insulinCursor = (SQLiteCursor) AppState.mainDb.rawQuery(selectInsulinSQL, null);
                    int insulinProCnt = insulinCursor.getCount();
                    insulinCursor.moveToFirst();
                    Bitmap bitmapMark = BitmapFactory.decodeResource(getResources(), Drawables.insulinMark);
                    Bitmap bitmapPressed = BitmapFactory.decodeResource(getResources(), Drawables.insulinMark);
                    long threshold = 0L;
                    int prevYear = 0;
                    int prevDay = 0;
                    int prevMinute = 0;
                    int prevMonth = 0;
                    int prevHour = 0;
                    int stack = 0;

                    for (int i = 0; i < insulinProCnt; i++)
                    {
                        InsulinRecord insulin = new InsulinRecord();
                        insulin.load(insulinCursor);
                        if (prevYear == insulin.getYear() && prevMonth == insulin.getMonth() && prevDay == insulin.getDay()
                                && prevHour == insulin.getHour() && prevMinute == insulin.getMinute())
                        {
                            // A dose at exactly the same minute as the previous one always goes
                            // one level higher.
                            stack++;
                        } else
                        {
                            // Insulin times are packed into a sortable number YYYYMMDDhhmm, so
                            // hour 8, minute 30 adds 830 and day 5 adds 50000. A dose whose
                            // previous mark falls at or after this limit, five minutes before the
                            // current dose, goes one level higher in the stack instead of starting
                            // again at level 1.
                            long prevTime = (long) prevMinute + prevHour * 100 + prevDay * 10000
                                    + prevMonth * 1000000 + prevYear * 100000000L;
                            // marks given within five minutes of the previous one are stacked
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(insulin.getYear(), insulin.getMonth() - 1, insulin.getDay(),
                                    insulin.getHour(), insulin.getMinute());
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
                                limit = threshold + insulin.getDay() * 10000 + insulin.getMonth() * 1000000
                                        + insulin.getYear() * 100000000L;
                            }
                            if (prevTime >= limit)
                                stack = stack + 1;
                            else
                                stack = 1;
                            threshold = limit;
                        }
                        float x = timeToX(insulin.getHour(), insulin.getMinute());
                        // Each stack level lifts the mark 13 scale units, so stack 3 sits 26 units
                        // above the first one, which is 8 units above graphBottom.
                        float y = graphBottom - getScale() * 8.0F - (stack - 1) * 13 * getScale();
                        InsulinMaster master = new InsulinMaster();
                        master.setInsulinId(insulin.getInsulinId());
                        master.load();
                        float outerRadius = getScale() * 5.0F + getScale() * 1.0F;
                        float innerRadius = getScale() * 5.0F;
                        insulinPaint.setStyle(Paint.Style.FILL);
                        // -16777216 is opaque black, the outline drawn under the colored fill.
                        insulinPaint.setColor(-16777216);
                        if (insulin.getKind() == 1)
                        {
                            // 0.707 is about 1/sqrt(2). Rotated 45 degrees, the square's corners
                            // reach the circle's radius, so the diamond matches the round mark in
                            // size.
                            float half = 0.707F * outerRadius;
                            canvas.rotate(45.0F, x, y);
                            canvas.drawRect(x - half, y + half, x + half, y - half, insulinPaint);
                            canvas.rotate(-45.0F, x, y);
                        } else
                        {
                            canvas.drawCircle(x, y, outerRadius, insulinPaint);
                        }
                        insulinPaint.setStyle(Paint.Style.FILL);
                        insulinPaint.setColor(master.getColor());
                        if (insulin.getKind() == 1)
                        {
                            float half = innerRadius * 0.707F;
                            canvas.rotate(45.0F, x, y);
                            canvas.drawRect(x - half, y + half, x + half, y - half, insulinPaint);
                            canvas.rotate(-45.0F, x, y);
                        } else
                        {
                            canvas.drawCircle(x, y, innerRadius, insulinPaint);
                        }
                        if (insulin.getKind() == 1)
                            insulinPaint.setColor(context.getResources().getColor(Colors.insulinMarkText));
                        else
                            insulinPaint.setColor(-16777216);
                        canvas.drawText(insulin.getDoseText(), getScale() * 7.0F + x,
                                insulinPaint.getTextSize() / 3.0F + y, insulinPaint);
                        Matrix matrix = new Matrix();
                        matrix.preScale(0.6F, 0.6F);
                        matrix.postTranslate(x, y);
                        MarkItem markItem = new MarkItem();
                        float half = outerRadius / 1.0F;
                        markItem.left = x - half;
                        markItem.top = y - half;
                        // The touch area runs past the mark to the end of the dose text.
                        markItem.right = x + half + getScale() * 7.0F + insulinPaint.measureText(insulin.getDoseText());
                        markItem.bottom = y + half;
                        markItem.bitmap = bitmapMark.copy(copyConfig, true);
                        markItem.pressedBitmap = bitmapPressed.copy(copyConfig, true);
                        markItem.matrix = matrix;
                        markItem.insulinId = insulin.getId();
                        markItems[index].add(markItem);
                        prevYear = insulin.getYear();
                        prevMonth = insulin.getMonth();
                        prevDay = insulin.getDay();
                        prevHour = insulin.getHour();
                        prevMinute = insulin.getMinute();
                        insulinCursor.moveToNext();
                    }
                    insulinCursor.close();

                    UserSetting setting = new UserSetting();
                    setting.load();
                    AppState.openDatabases(context);
                    selectSQL = "SELECT " + EventRecord.getSelectColumns();
                    selectSQL += " FROM T_EVENT_DT, " + EventMaster.getTableName();
                    selectSQL += " WHERE T_EVENT_DT.MEAS_YEAR IS NOT NULL ";
                    selectSQL += "   AND T_EVENT_DT.DELETE_FLG = 0 ";
                    selectSQL += "   AND T_EVENT_DT.EVENT_KBN != 1 ";
                    // Events with code 1 are never drawn, and code 101 only when the user
                    // setting's event link is on.
                    if (setting.getEventLink() == 0)
                        selectSQL += "   AND T_EVENT_DT.EVENT_KBN != 101 ";
                    if (year != 0)
                        selectSQL += "   AND T_EVENT_DT.MEAS_YEAR = " + year;
                    if (month != 0)
                        selectSQL += "   AND T_EVENT_DT.MEAS_MONTH = " + month;
                    if (day != 0)
                        selectSQL += "   AND T_EVENT_DT.MEAS_DAY = " + day;
                    selectSQL += "   AND T_EVENT_DT.EVENT_KBN";
                    selectSQL += "     = " + EventMaster.getTableName() + ".EVENT_KBN";
                    // Events are read by priority first. With the default markOrder they are drawn
                    // in this order, so lower-priority icons, read later, paint over
                    // higher-priority ones.
                    selectSQL += " ORDER BY " + EventMaster.getTableName() + ".PRIORITY DESC , T_EVENT_DT.MEAS_YEAR , T_EVENT_DT.MEAS_MONTH , T_EVENT_DT.MEAS_DAY , T_EVENT_DT.MEAS_HOUR , T_EVENT_DT.MEAS_MINUTE,  T_EVENT_DT.SYNC_ENT_DATETIME ";
                    SQLiteCursor eventCursor = (SQLiteCursor) AppState.mainDb.rawQuery(selectSQL, null);
                    int eventProCnt = eventCursor.getCount();
                    eventCursor.moveToFirst();

                    for (int i = 0; i < eventProCnt; i++)
                    {
                        EventRecord event = new EventRecord();
                        event.load(eventCursor);
                        // Each mark keeps its own copies, so the previously decoded bitmaps are
                        // only needed for recycling. They are released before the next icon is
                        // decoded.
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
                        switch (event.getKind())
                        {
                            case 2:
                                iconId = Drawables.event2;
                                pressedId = Drawables.event2Pressed;
                                break;
                            case 3:
                                iconId = Drawables.event3;
                                pressedId = Drawables.event3Pressed;
                                break;
                            case 4:
                                iconId = Drawables.event4;
                                pressedId = Drawables.event4Pressed;
                                break;
                            case 5:
                                iconId = Drawables.event5;
                                pressedId = Drawables.event5Pressed;
                                break;
                            case 6:
                                iconId = Drawables.event6;
                                pressedId = Drawables.event6Pressed;
                                break;
                            case 7:
                                iconId = Drawables.event7;
                                pressedId = Drawables.event7Pressed;
                                break;
                            case 8:
                                iconId = Drawables.event8;
                                pressedId = Drawables.event8Pressed;
                                break;
                            case 9:
                                iconId = Drawables.event9;
                                pressedId = Drawables.event9Pressed;
                                break;
                            case 10:
                                iconId = Drawables.event10;
                                pressedId = Drawables.event10Pressed;
                                break;
                            case 11:
                                iconId = Drawables.event11;
                                pressedId = Drawables.event11Pressed;
                                break;
                            case 12:
                                iconId = Drawables.event12;
                                pressedId = Drawables.event12Pressed;
                                break;
                            case 101:
                                iconId = Drawables.event101;
                                pressedId = Drawables.event101Pressed;
                                break;
                            case 102:
                                // Code 102 gets an icon only when SocFeature is unavailable or the
                                // preference is 0. Unknown codes get no mark.
                                if (!SocFeature.isAvailable() || appPreferences.getInt("SmartOneHealthUserPrefSoc", 0) == 0)
                                {
                                    iconId = Drawables.event102;
                                    pressedId = Drawables.event102Pressed;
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
                            float bitmapStartX = eventX - bitmapIcon.getWidth() * markScale / 2.0F;
                            float bitmapStartY = graphTop - 1.0F;
                            Matrix matrix = new Matrix();
                            matrix.preScale(markScale, markScale);
                            matrix.postTranslate(bitmapStartX, bitmapStartY);
                            MarkItem markItem = new MarkItem();
                            markItem.left = bitmapStartX;
                            markItem.top = bitmapStartY;
                            markItem.right = bitmapStartX + bitmapIcon.getWidth() * markScale;
                            markItem.bottom = bitmapStartY + bitmapIcon.getHeight() * markScale;
                            markItem.bitmap = bitmapIcon.copy(copyConfig, true);
                            markItem.pressedBitmap = bitmapIconPressed.copy(copyConfig, true);
                            markItem.matrix = matrix;
                            markItem.eventId = event.getId();
                            markItems[index].add(markItem);
                            bitmapMark = bitmapIcon;
                            bitmapPressed = bitmapIconPressed;
                        }
                        eventCursor.moveToNext();
                    }
                    eventCursor.close();

                    Prescription prescription = new Prescription();
                    ArrayList<Prescription> prescriptions = new ArrayList<>();
                    // The date is packed as yyyymmdd, so month 3, day 5 adds 305.
                    prescription.setDate(year * 10000 + month * 100 + day);
                    if (prescription.select(prescriptions))
                    {
                        int lastMinute = -1;
                        int lastHour = -1;
                        for (int i = 0; i < prescriptions.size(); i++)
                        {
                            // Only entries with a nonzero status are marked. An entry at the same
                            // hour and minute as the previously marked one is skipped, which
                            // removes only adjacent duplicates.
                            if (prescriptions.get(i).getStatus() != 0 && (lastHour != prescriptions.get(i).getHour()
                                    || lastMinute != prescriptions.get(i).getMinute()))
                            {
                                int planHour = prescriptions.get(i).getHour();
                                int planMinute = prescriptions.get(i).getMinute();
                                if (bitmapMark != null)
                                    bitmapMark.recycle();
                                if (bitmapPressed != null)
                                    bitmapPressed.recycle();
                                Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), Drawables.event2);
                                Bitmap bitmapIconPressed = BitmapFactory.decodeResource(getResources(), Drawables.event2Pressed);
                                float planX = timeToX(prescriptions.get(i).getHour(), prescriptions.get(i).getMinute());
                                float bitmapStartX = planX - bitmapIcon.getWidth() * markScale / 2.0F;
                                float bitmapStartY = graphTop - 1.0F;
                                Matrix matrix = new Matrix();
                                matrix.preScale(markScale, markScale);
                                matrix.postTranslate(bitmapStartX, bitmapStartY);
                                MarkItem markItem = new MarkItem();
                                markItem.left = bitmapStartX;
                                markItem.top = bitmapStartY;
                                markItem.right = bitmapStartX + bitmapIcon.getWidth() * markScale;
                                markItem.bottom = bitmapStartY + bitmapIcon.getHeight() * markScale;
                                markItem.bitmap = bitmapIcon.copy(copyConfig, true);
                                markItem.pressedBitmap = bitmapIconPressed.copy(copyConfig, true);
                                markItem.matrix = matrix;
                                // Type 2 with the prescription id and time lets a tap on this mark
                                // be told apart from insulin and event marks.
                                markItem.type = 2;
                                markItem.prescriptionId = prescriptions.get(i).getId();
                                markItem.hour = prescriptions.get(i).getHour();
                                markItem.minute = prescriptions.get(i).getMinute();
                                markItems[index].add(markItem);
                                lastHour = planHour;
                                lastMinute = planMinute;
                                bitmapMark = bitmapIcon;
                                bitmapPressed = bitmapIconPressed;
                            }
                        }
                    }

                    if (!keepOrder)
                    {
                        markOrder[index].clear();
                        for (int i = 0; i < markItems[index].size(); i++)
                        {
                            markOrder[index].add(Integer.valueOf(i));
                        }
                    } else if (markItems[index].size() < markOrder[index].size())
                    {
                        // When there are fewer items than before, the surplus tail is removed and
                        // indexes above the new last are shifted down. For example [2,0,1] with
                        // now two items becomes [2,0], then 2 is lowered by one to give [1,0].
                        int oldLast = markOrder[index].size() - 1;
                        for (int size = markOrder[index].size(); size > markItems[index].size(); size--)
                        {
                            markOrder[index].remove(size - 1);
                        }
                        int newLast = markOrder[index].size() - 1;
                        for (int i = 0; i < markOrder[index].size(); i++)
                        {
                            int order = markOrder[index].get(i).intValue();
                            if (order > markOrder[index].size() - 1)
                                markOrder[index].set(i, order - (oldLast - newLast));
                        }
                    } else if (markItems[index].size() > markOrder[index].size())
                    {
                        markOrder[index].clear();
                        for (int i = 0; i < markItems[index].size(); i++)
                        {
                            markOrder[index].add(Integer.valueOf(i));
                        }
                    }
                    for (int i = 0; i < markItems[index].size(); i++)
                    {
                        // markOrder holds indexes into markItems, and later entries paint over
                        // earlier ones. It must hold a valid index for every item, or get() throws
                        // and the whole day falls into the catch.
                        MarkItem markItem = markItems[index].get(markOrder[index].get(i).intValue());
                        canvas.drawBitmap(markItem.bitmap, markItem.matrix, null);
                    }

                    // The mirror case of the combined-mode block. Exactly one of the two blocks
                    // draws the glucose or control data.
                    if (graphMode != combinedMode)
                    {
                        if (AppState.isRestrictedBuild() && !appPreferences.getBoolean("PrefControlModeGlu", false))
                        {
                            drawControlData(canvas, index, year, month, day);
                        } else
                        {
                            drawGlucoseLines(canvas, index, year, month, day);
                            drawGlucosePoints(canvas, index, year, month, day);
                        }
                    }

                    if (scheduleDisplay == 1)
                    {
                        ScheduleLoader loader = new ScheduleLoader(context);
                        ArrayList<ScheduleItem> schedules = new ArrayList<>();
                        if (loader.load(schedules, year, month, day, year, month, day) && schedules.size() > 0)
                        {
                            float density = metrics.density;
                            float radius = 5.0F * density;
                            float padding = density * 2.0F;
                            float margin = density * 2.0F;
                            // The date is built as yyyymmdd text and compared with the schedule's
                            // own dates.
                            int date = Integer.parseInt(String.valueOf(year) + String.format("%02d", month)
                                    + String.format("%02d", day));
                            for (int i = 0; i < schedules.size(); i++)
                            {
                                float startX;
                                float endX;
                                // All-day entries start at 0:00 and span the marker circle,
                                // padding and title width.
                                if (schedules.get(i).isAllDay())
                                {
                                    startX = timeToX(0, 0);
                                    endX = radius * 2.0F + startX + padding
                                            + scheduleTextPaint.measureText(schedules.get(i).getTitle());
                                } else
                                {
                                    // Schedules that start before or end after this day are
                                    // clamped to 0:00 and 23:59. The bar is at least as wide as
                                    // its title, and the end is cut at the graph's right edge.
                                    if (schedules.get(i).startsBefore(date))
                                        startX = timeToX(0, 0);
                                    else
                                        startX = timeToX(schedules.get(i).getStartHour(), schedules.get(i).getStartMinute());
                                    float end;
                                    if (schedules.get(i).endsAfter(date))
                                        end = timeToX(23, 59);
                                    else
                                        end = timeToX(schedules.get(i).getEndHour(), schedules.get(i).getEndMinute());
                                    endX = startX + padding + scheduleTextPaint.measureText(schedules.get(i).getTitle());
                                    if (!(end < endX))
                                        endX = end;
                                }
                                if (endX > graphRight)
                                    endX = graphRight;
                                schedules.get(i).setStartX(startX);
                                schedules.get(i).setEndX(endX);
                            }
                            // Only the first entry is checked for all-day. A single marker circle
                            // is drawn at the left edge with its title cut to fit before the
                            // group's end.
                            if (schedules.get(0).isAllDay())
                            {
                                float startX = schedules.get(0).getStartX();
                                float end = loader.getAllDayEnd(schedules, schedules.get(0).getGroup());
                                float textX = startX + 1.5F * radius + 1.5F * padding;
                                String title = schedules.get(0).getTitle();
                                int breakText = scheduleTextPaint.breakText(title, true, end - textX, null);
                                schedulePaint.setARGB(170, 0, 255, 0);
                                canvas.drawCircle(graphLeft + radius, graphTop - (margin / 2.0F + radius), radius, schedulePaint);
                                if (breakText > 0)
                                {
                                    canvas.drawText(title.substring(0, breakText), textX, graphTop - margin, scheduleTextPaint);
                                }
                            }
                            schedulePaint.setARGB(127, 0, 255, 0);
                            long lastId = -1L;
                            for (int i = 0; i < schedules.size(); i++)
                            {
                                // An entry is drawn only if its id is greater than the last drawn
                                // id, so a repeated id after it is skipped.
                                if (!schedules.get(i).isAllDay() && lastId < schedules.get(i).getId())
                                {
                                    float startX = schedules.get(i).getStartX();
                                    float textEnd = loader.getTitleEnd(schedules, i);
                                    float textX = startX + padding;
                                    String title = schedules.get(i).getTitle();
                                    int breakText = scheduleTextPaint.breakText(title, true, textEnd - textX, null);
                                    float endX;
                                    if (schedules.get(i).endsAfter(date))
                                        endX = timeToX(23, 59);
                                    else
                                        endX = timeToX(schedules.get(i).getEndHour(), schedules.get(i).getEndMinute());
                                    // Bars narrower than 1 dp are widened by 1 dp so zero-length
                                    // schedules stay visible.
                                    if (endX - startX < getMetrics().density * 1.0F)
                                        endX += getMetrics().density * 1.0F;
                                    float top = graphTop - (scheduleTextPaint.getTextSize() + margin);
                                    canvas.drawRect(new RectF(startX, top, endX, graphTop), schedulePaint);
                                    if (breakText > 0)
                                    {
                                        canvas.drawText(title.substring(0, breakText), textX, graphTop - margin, scheduleTextPaint);
                                    }
                                    lastId = schedules.get(i).getId();
                                }
                            }
                        }
                    }
                } catch (OutOfMemoryError e)
                {
                    DailyGraphActivity.log("OutOfMemoryError! msg=" + e.getMessage());
                    errorMessages[index] = e.getMessage();
                } catch (Exception e)
                {
                    DailyGraphActivity.log("CreateBitmap Exception! msg=" + e.getMessage());
                    errorMessages[index] = e.getMessage();
                }
                amidakujiShown = false;

                try
                {
                    // The month is passed zero-based here, while the database queries use the
                    // one-based month.
                    if (!isAmidakujiDone(year, month - 1, day))
                    {
                        amidakujiShown = true;
                        DailyGraphActivity.log("[" + index + "] amidakuji..");
                        DailyGraphActivity.log("[" + year + "/" + month + "/" + day + "] amidakuji\u2017day..");
                        try
                        {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            townType = getTownType();
                            AssetManager assets = getResources().getAssets();
                            String path;
                            if (townType == 1)
                                path = "Amidakuji/amida_start_town.png";
                            else if (townType == 2)
                                path = "Amidakuji/amida_umi_town.png";
                            else if (townType == 3)
                                path = "Amidakuji/amida_inaka_town.png";
                            else if (townType == 4)
                                path = "Amidakuji/amida_okashi_town.png";
                            else
                                path = "Amidakuji/amida_start_town.png";
                            // Town types 1 to 4 pick their own image. Any other value falls back
                            // to the start town.
                            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(assets.open(path), true);
                            options.inJustDecodeBounds = false;
                            double sourceHeight;
                            double width;
                            int height;
                            if (headerMode == 1)
                            {
                                sourceHeight = amidakujiHeight;
                                width = bitmapWidth;
                                height = bitmapHeight + headerHeight;
                            } else
                            {
                                sourceHeight = amidakujiHeight;
                                width = bitmapWidth;
                                height = bitmapHeight;
                            }
                            // The region is as wide as the graph's aspect ratio needs at the full
                            // asset height. For example, height 800 with a 600x1200 day area gives
                            // 0..400. In header mode the header is counted in the height.
                            amidakujiRect = new Rect(0, 0, (int) (sourceHeight * (width / height)), amidakujiHeight);
                            Bitmap bitmap = decoder.decodeRegion(amidakujiRect, options);
                            amidakujiBitmap = composeAmidakuji(bitmap, amidakujiLayout);
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        // The puzzle image replaces the day graph, and this return skips the
                        // normal return path below.
                        dayBitmaps[index] = amidakujiBitmap;
                        bitmaps[0] = dayBitmaps[index];
                        return bitmaps;
                    }
                } catch (Exception e)
                {
                    DailyGraphActivity.log("doInBackground CreateBitmap err! msg=" + e.getMessage());
                    return null;
                }
                bitmaps[0] = dayBitmaps[index];
                System.gc();
                return bitmaps;
            } catch (OutOfMemoryError e)
            {
                DailyGraphActivity.log("doInBackground CreateBitmap OutOfMemoryError! msg=" + e.getMessage());
                errorMessages[index] = e.getMessage();
                return null;
            } catch (Exception e)
            {
                DailyGraphActivity.log("doInBackground CreateBitmap err! msg=" + e.getMessage());
                errorMessages[index] = e.getMessage();
                return null;
            }
        }
    }
}
