/*
 * Shows one month of blood glucose dates as a scrolling log, with a sort toggle, month paging and
 * an empty-state message. year and month choose the month. ascending chooses the order passed to
 * the database. makeList turns each date into a date row, a summary row and one entry row per
 * named insulin, and shows either the list or emptyMessage. makeGraphicView scales two note icons
 * to the screen density and uses their widths to place a 0–24 hour scale in a header bitmap. When
 * either feature check passes, CreateInit swaps the bottom menu for a back button and shows PDF
 * and CSV export buttons.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.modes.AppVariantChecker;
import app.db.InsulinRecord2;
import app.db.SmbgRecord;
import app.glucose2.DateRecord;
import app.glucose2.HistoryChartAdapter;
import device.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;

import helpers.AppInitializer;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyListView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class DailyLog2 extends SmbgMenuActivity implements NoteBookConfig2 {

    private MyListView listView;
    private HistoryChartAdapter adapter;

    private ArrayList<DateRecord> records = new ArrayList<>();

    private ImageView dailyGraph;
    private TextView backBtn;
    private float metrics;

    private TextView label;
    private Button prevButton;
    private Button nextButton;
    private Button sortButton;
    /**
     * Sort order passed to loadDistinctDatesOfMonth. It starts false in CreateInit and is flipped
     * by BtnSort_Click.
     */
    private boolean ascending;

    /**
     * Year and 1-based month of the page shown; CreateInit sets them to the current month and
     * BtnMonth_Click moves them.
     */
    private int year;
    private int month;

    /**
     * Icon sizes in dp; makeGraphicView turns them into pixels using the display density.
     */
    private final int LARGE_ICON_SOURCE_DP = 36;
    private final int MEDIUM_ICON_SOURCE_DP = 35;
    private final int SMALL_ICON_SOURCE_DP = 30;

    /**
     * Pixel sizes assuming density 2. They hold only until makeGraphicView replaces them with the
     * real density.
     */
    private int LARGE_ICON_SIZE = LARGE_ICON_SOURCE_DP * 2;
    private int MEDIUM_ICON_SIZE = MEDIUM_ICON_SOURCE_DP * 2;
    private int SMALL_ICON_SIZE = SMALL_ICON_SOURCE_DP * 2;

    /**
     * Shown in place of the list when the chosen month has no dates.
     */
    private TextView emptyMessage;

    /**
     * Rebuilds the rows for the chosen month. A failed load or any exception returns without
     * changing the adapter or the visibility of the list and the empty message.
     */
    private void makeList() {
        ArrayList<SmbgRecord> rec;  //血糖データ用
        ArrayList<InsulinRecord2> tRec = new ArrayList<>();  //インスリンデータ用
        SmbgRecord cE;
        InsulinRecord2 ins;
        int old_year;
        int old_month;
        int old_day;

        try {

            //インスリンデータリスト読み込み
            ins = new InsulinRecord2();
            if (ins.loadAll(tRec) == false) {
                return;
            }

            //血糖データリスト読み込み
            cE = new SmbgRecord();
            // The month filter is taken from these fields, so year and month must be set before
            // makeList runs.
            cE.setYear(year);
            cE.setMonth(month);
            rec = new ArrayList<>();
            // Fills rec with one record per date in the month, ordered as ascending asks.
            if (cE.loadDistinctDatesOfMonth(rec, ascending) == false) {
                return;
            }

            records = new ArrayList<>();
            records.clear();

            old_year = -1;
            old_month = -1;
            old_day = -1;

            //データリスト設定
            if (rec.size() > 0) {
                for (int i = 0; i < rec.size(); i++) {
                    //日付データ設定
                    DateRecord r = new DateRecord();

                    r.setYear(rec.get(i).getYear9());
                    r.setMonth(rec.get(i).getMonth9());
                    r.setDay(rec.get(i).getDay());
                    r.setRowType(ImageSettings.ROW_TYPE_DATE);

                    // Only the date row can be selected, when its date differs from the previous
                    // one. old_* is updated right after, so the summary and entry rows for that
                    // date always get false.
                    if (old_year == rec.get(i).getYear9()
                            && old_month == rec.get(i).getMonth9()
                            && old_day == rec.get(i).getDay()) {
                        r.setSelected(false);
                    } else {
                        r.setSelected(true);
                    }

                    old_year = rec.get(i).getYear9();
                    old_month = rec.get(i).getMonth9();
                    old_day = rec.get(i).getDay();

                    records.add(r);

                    //血糖データ設定
                    r = new DateRecord();

                    r.setYear(rec.get(i).getYear9());
                    r.setMonth(rec.get(i).getMonth9());
                    r.setDay(rec.get(i).getDay());
                    r.setRowType(ImageSettings.ROW_TYPE_SUMMARY);

                    if (old_year == rec.get(i).getYear9()
                            && old_month == rec.get(i).getMonth9()
                            && old_day == rec.get(i).getDay()) {
                        r.setSelected(false);
                    } else {
                        r.setSelected(true);
                    }

                    old_year = rec.get(i).getYear9();
                    old_month = rec.get(i).getMonth9();
                    old_day = rec.get(i).getDay();
                    records.add(r);

                    //インスリンデータ設定
                    for (int k2 = 0; k2 < tRec.size(); k2++) {
                        // Unnamed insulin records are skipped; with 3 named records each date
                        // takes 2 + 3 = 5 rows.
                        if (tRec.get(k2).getInsulinName().length() == 0) {
                            continue;
                        }
                        r = new DateRecord();
                        r.setYear(rec.get(i).getYear9());
                        r.setMonth(rec.get(i).getMonth9());
                        r.setDay(rec.get(i).getDay());
                        // Row type is carried in rowType, and the insulin record id in insulinId.
                        r.setRowType(ImageSettings.ROW_TYPE_ENTRY);
                        r.setInsulinId(tRec.get(k2).getRecordId());

                        if (old_year == rec.get(i).getYear9()
                                && old_month == rec.get(i).getMonth9()
                                && old_day == rec.get(i).getDay()) {
                            r.setSelected(false);
                        } else {
                            r.setSelected(true);
                        }

                        old_year = rec.get(i).getYear9();
                        old_month = rec.get(i).getMonth9();
                        old_day = rec.get(i).getDay();

                        records.add(r);
                    }
                }

                // Set only after the loop completes; the list is then shown and the empty message
                // hidden.
                adapter = new HistoryChartAdapter(this, records, getWindowManager());
                listView.setAdapterItems(adapter, records.size());

                listView.setVisibility((View.VISIBLE));
                emptyMessage.setVisibility(View.GONE);
            } else {
                listView.setVisibility((View.GONE));
                emptyMessage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * ヘッダ部分の時刻表示を作成する。
     *
     */
    private void makeGraphicView() {
        // Draws the header hour scale sized by density and also sets the three icon pixel sizes;
        // any exception leaves the header unchanged.
        Paint pa1;
        Paint textPaint;
        Matrix matrix1;
        Canvas canvas;
        Bitmap b;
        float currentDisplayWidth;
        float drawTextSize;
        float Sx, Ex;

        matrix1 = new Matrix();

        try {

            Display disp = getWindowManager().getDefaultDisplay();
            DisplayMetrics metric = this.getResources().getDisplayMetrics();
            disp.getMetrics(metric);
            metrics = metric.scaledDensity;

            // For example, density 2.75 gives 36 * 2.75 = 99, 35 * 2.75 = 96.25 → 96 and 30 * 2.75
            // = 82.5 → 82.
            LARGE_ICON_SIZE = (int)(LARGE_ICON_SOURCE_DP * metric.density);
            MEDIUM_ICON_SIZE = (int)(MEDIUM_ICON_SOURCE_DP * metric.density);
            SMALL_ICON_SIZE = (int)(SMALL_ICON_SOURCE_DP * metric.density);

            Bitmap[] mbpmSrc = new Bitmap[1];
            Bitmap[] mbpm = new Bitmap[1];

            mbpmSrc[0] = BitmapFactory.decodeResource(getResources(), DrawableIds.ICON_MEDIUM_NOTE);
            matrix1.reset();
            // Both axes use the height ratio, so the icon keeps its aspect ratio and ends up
            // MEDIUM_ICON_SIZE pixels tall.
            matrix1.postScale((float) MEDIUM_ICON_SIZE / mbpmSrc[0].getHeight(), (float) MEDIUM_ICON_SIZE / mbpmSrc[0].getHeight());
            mbpm[0] = Bitmap.createBitmap(mbpmSrc[0], 0, 0, mbpmSrc[0].getWidth(), mbpmSrc[0].getHeight(), matrix1, true);
            // The decoded source is only needed for the scaled copy and is recycled at once to
            // free its memory.
            mbpmSrc[0].recycle();
            mbpmSrc[0] = null;

            Bitmap[] bpmSrc = new Bitmap[1];
            Bitmap[] bpm = new Bitmap[1];

            bpmSrc[0] = BitmapFactory.decodeResource(getResources(), DrawableIds.ICON_SMALL_NOTE);
            matrix1.reset();
            matrix1.postScale((float) SMALL_ICON_SIZE / bpmSrc[0].getHeight(), (float) SMALL_ICON_SIZE / bpmSrc[0].getHeight());
            bpm[0] = Bitmap.createBitmap(bpmSrc[0], 0, 0, bpmSrc[0].getWidth(), bpmSrc[0].getHeight(), matrix1, true);
            bpmSrc[0].recycle();
            bpmSrc[0] = null;

            pa1 = new Paint();
            pa1.setColor(Color.BLACK);
            pa1.setStyle(Style.STROKE);
            // Stroke width is 2 dp, cast to whole pixels.
            pa1.setStrokeWidth((int)(2 * metric.density));

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            // Text is 16 dp, cut to whole pixels before it is applied.
            drawTextSize = (int)(16 * metric.density);
            textPaint.setTextSize(drawTextSize);

            currentDisplayWidth = metric.widthPixels;
            // The header is 20 dp tall and the text baseline below sits at 16 dp inside it.
            int HEADER_HEIGHT = (int)(20 * metric.density);
            b = Bitmap.createBitmap((int)currentDisplayWidth, HEADER_HEIGHT, Bitmap.Config.RGB_565);

            canvas = new Canvas(b);
            //背景色を設定 DARK_GRAY
            canvas.drawColor(Color.rgb(67, 67, 67));

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Sx = currentDisplayWidth * 0.05f;
                Ex = currentDisplayWidth * 0.95f;
            } else {
                // In portrait the scale starts 1.25 small-icon widths from the left and ends 0.7
                // medium-icon widths before the right edge. With 82 and 96 px icons on a 1080 px
                // screen, that gives Sx = 102 and Ex = 1080 - 67 = 1013.
                Sx = (int)(bpm[0].getWidth()* 1.25);
                Ex = currentDisplayWidth - (int)(mbpm[0].getWidth()* 0.7);
            }
            float Wx = Ex - Sx;

            // Splits Wx into 24 equal steps and labels every third hour from 0 to 24, centring
            // each label on its tick.
            for (int i = 0; i <= 24; i++) {
                float x = Sx + (Wx / 24) * i;
                if ((i % 3) == 0) {
                    String s = String.valueOf(i);
                    canvas.drawText(s, x - textPaint.measureText(s) / 2, (int)(16 * metric.density), textPaint);
                }
            }
            // Draws a separator along the bottom edge of the header across the full width.
            canvas.drawLine(0, HEADER_HEIGHT, currentDisplayWidth,HEADER_HEIGHT, pa1);

            dailyGraph.setImageBitmap(b);
        } catch (Exception e) {
        }
    }

    /**
     * PDF出力画面を開く
     * @param v View
     */
    private void openPdfExport(View v) {
        // Starts the PDF export screen by class name in the app package, as a new task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName((AppConstants.packageName),
                "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluPdfOut");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * CSV出力画面を開く
     * @param v View
     */
    private void openCsvExport(View v) {
        // Starts the CSV export screen by class name in the app package, as a new task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName((AppConstants.packageName),
                "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluCsvOut");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void BtnBack_Click(View v) {
        try {
            if (v == backBtn)
                finish();
            // This second button is made visible only in CreateInit's feature branch, and it
            // finishes the screen too.
            if (v == (TextView)findViewById(ViewIds.SECONDARY_BACK_BUTTON)) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    public void BtnMonth_Click(View v) {
        try {
            Calendar cal = Calendar.getInstance();
            // Day 1 keeps the month step from spilling into another month on long days; the
            // Calendar carries the year, so one month past December gives January of the next
            // year.
            cal.set(year, month - 1, 1);

            if (v == prevButton) {
                //前の月を表示
                cal.add(Calendar.MONTH, -1);
            }

            if (v == nextButton) {
                //次の月を表示
                cal.add(Calendar.MONTH, 1);
            }

            // Date.getYear counts from 1900 and Date.getMonth is 0-based, hence the +1900 and +1.
            year = cal.getTime().getYear() + 1900;
            month = cal.getTime().getMonth() + 1;

            // The row view count is worked out again before the list is rebuilt for the new month,
            // using the same formula as CreateInit.
            int itemCount = new InsulinRecord2().countNonEmptyNames();
            listView = (MyListView) findViewById(ViewIds.LIST_VIEW);
            listView.setRowViewCount((itemCount + 2) * 2);
            listView.setScrollingCacheEnabled(false);
            //年月ラベル設定
            label.setText(AppState.formatMonthYearPadded(year, month));
            // Runs after the label update so the label and the list show the same month.
            makeList();
        } catch (Exception e) {
        }
    }

    public void BtnSort_Click(View v) {
        // Toggles the order; the header and then the list are rebuilt.
        ascending = !ascending;
        makeGraphicView();
        makeList();
    }

    @Override
    protected void CreateInit() {
        int itemCount;

        super.CreateInit();

        backBtn = (TextView) findViewById(ViewIds.BACK_BUTTON);

        itemCount = new InsulinRecord2().countNonEmptyNames();

        listView = (MyListView) findViewById(ViewIds.LIST_VIEW);
        listView.setRowViewCount((itemCount + 2) * 2);
        listView.setScrollingCacheEnabled(false);

        emptyMessage = (TextView) findViewById(ViewIds.EMPTY_MESSAGE);

        dailyGraph = (ImageView) findViewById(ViewIds.CHART_VIEW);


        label = (TextView) findViewById(ViewIds.MONTH_LABEL);
        prevButton = (Button) findViewById(ViewIds.PREV_MONTH_BUTTON);
        sortButton = (Button) findViewById(ViewIds.SORT_BUTTON);
        nextButton = (Button) findViewById(ViewIds.NEXT_MONTH_BUTTON);

        // Opens on the current month; Calendar.MONTH is 0-based, so month gets +1 to match the
        // 1-based convention.
        final Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;

        // 年月ラベル設定
        label.setText(AppState.formatMonthYearPadded(year, month));
        // Starts with ascending false, so the first load passes false to loadDistinctDatesOfMonth.
        ascending = false;

        // アプリメニューの表示
        showNavigation(this, NoteDestination.VIEW_EDIT_BLOOD_GLUCOSE);

        // いずれかの機能が有効なら出力ボタンを表示する
        boolean isEnabledActivity = AppVariantChecker.isEnabled();
        boolean isEnabledWalk = FeatureFlags.isEnabled();
        // If either check passes, the bottom menu is replaced by the second back button and both
        // export buttons are shown.
        if(isEnabledWalk || isEnabledActivity) {
            // アプリメニューを非表示にする。
            findViewById(ViewIds.BOTTOM_BAR).setVisibility(View.GONE);
            // 戻るボタンを表示する。
            findViewById(ViewIds.SECONDARY_BACK_BUTTON).setVisibility(View.VISIBLE);
            TextView titleView = (TextView) findViewById(ViewIds.PAGE_TITLE_VIEW);
            titleView.setText(getString(StringIds.PAGE_TITLE));

            final FrameLayout layout = (FrameLayout)findViewById(ViewIds.PDF_EXPORT_CONTAINER);
            layout.setVisibility(View.VISIBLE);

            final FloatingActionButton fab = (FloatingActionButton)findViewById(ViewIds.PDF_EXPORT_BUTTON);
            // A listener is attached only when the button is found in the layout.
            if (fab != null) {
                fab.setOnClickListener(v -> openPdfExport(v));
            }

            final FrameLayout layout2 = (FrameLayout)findViewById(ViewIds.CSV_EXPORT_CONTAINER);
            layout2.setVisibility(View.VISIBLE);

            final FloatingActionButton fab2 = (FloatingActionButton)findViewById(ViewIds.CSV_EXPORT_BUTTON);
            if (fab2 != null) {
                fab2.setOnClickListener(v -> openCsvExport(v));
            }
        }
    }

    /**
     * Sets up the tab buttons for the given destination through NoteTabNavigator.
     */
    public void showNavigation(Activity activity, NoteDestination destination) {
        NoteTabNavigator.setupTabButtons(this, activity, destination);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AppInitializer is given the preferences stored under this name and runs before the
        // layout is set.
        SharedPreferences settings = getSharedPreferences("PrefScreenZoom", MODE_PRIVATE);
        new AppInitializer(this, settings).initialize(this);
        setContentView(LayoutIds.DAILY_LOG_2);
        TextView titleView = (TextView) findViewById(ViewIds.PAGE_TITLE_VIEW);
        // Fits the title text size to the display width, so the full title fits on narrow screens.
        float titleTextSize = AppState.fitTextSize(getText(StringIds.PAGE_TITLE).toString(), getDisplayWidth(), getMetrics());
        titleView.setTextSize(titleTextSize);
        // CreateInit looks up views, so it must come after setContentView.
        CreateInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the rows while the screen is hidden; onResume rebuilds them.
        adapter = null;
        records = null;
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is drawn before the list, and makeList must run again because onPause cleared
        // records.
        makeGraphicView();
        makeList();
    }
}
