/*
 * Builds a scrolling daily log of every date that has blood glucose data, under a header bitmap
 * that shows a 0–24 hour scale. makeList reads all insulin records and the distinct glucose dates,
 * then flattens each date into a date row, a summary row and one entry row per named insulin.
 * HistoryChartAdapter draws those rows into MyListView. onResume rebuilds the header first and
 * then the list. onPause drops the adapter and row list, so they exist only while the screen is in
 * front.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.InsulinRecord2;
import app.db.SmbgRecord;
import app.glucose2.DateRecord;
import app.glucose2.HistoryChartAdapter;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyListView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class DailyLog extends SmbgMenuActivity {

    private MyListView listView;
    private HistoryChartAdapter adapter;

    /**
     * Flat row list handed to HistoryChartAdapter; makeList replaces it and onPause sets it to
     * null, so read it only after makeList has run.
     */
    private ArrayList<DateRecord> records = new ArrayList<>();

    private ImageView dailyGraph;

    private TextView backBtn;
    /**
     * Scaled density saved by makeGraphicView; it divides the portrait margins so they shrink on
     * denser screens.
     */
    private float metrics;

    /**
     * Rebuilds records and the adapter from the database. The insulin records are loaded once and
     * reused for every date, so each date yields the same set of entry rows, each tagged with that
     * date and an insulin record id.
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
            // If either load reports false, the method returns before records is replaced, and the
            // list keeps whatever adapter it already had.
            if (ins.loadAll(tRec) == false) {
                return;
            }

            //血糖データリスト読み込み
            cE = new SmbgRecord();
            rec = new ArrayList<>();
            // Fills rec with one SmbgRecord per date, newest first as the method name says; only
            // the year, month and day of each are read below.
            if (cE.loadDistinctDatesDesc(rec) == false) {
                return;
            }

            records = new ArrayList<>();
            records.clear();

            // Starts at -1 so the first date can never match the previous row, and its date row is
            // marked selected.
            old_year = -1;
            old_month = -1;
            old_day = -1;

            // Each row carries its type in rowType. Entry rows also carry the insulin record id in
            // insulinId.
            for (int i = 0; i < rec.size(); i++) {
                //日付データ設定
                DateRecord r = new DateRecord();

                r.setYear(rec.get(i).getYear9());
                r.setMonth(rec.get(i).getMonth9());
                r.setDay(rec.get(i).getDay());
                r.setRowType(ImageSettings.ROW_TYPE_DATE);

                // A date row is selected only when its date differs from the row before it.
                // Because old_* is set to this date straight after, the summary row and entry rows
                // that follow always compare equal and get false.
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
                    // Insulin records with an empty name get no row. For example, 4 insulin
                    // records with one unnamed give 2 + 3 = 5 rows per date.
                    if (tRec.get(k2).getInsulinName().length() == 0) {
                        continue;
                    }
                    r = new DateRecord();
                    r.setYear(rec.get(i).getYear9());
                    r.setMonth(rec.get(i).getMonth9());
                    r.setDay(rec.get(i).getDay());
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

            // Reached only when both loads succeed and no exception was thrown; any exception is
            // swallowed and leaves the previous adapter in place.
            adapter = new HistoryChartAdapter(this, records, getWindowManager());

            listView.setAdapterItems(adapter, records.size());
        } catch (Exception e) {
        }
    }

    /**
     * ヘッダ部分の時刻表示を作成する。
     *
     */
    private void makeGraphicView() {
        // Draws the hour scale into a bitmap as wide as the screen and sets it on dailyGraph. Any
        // exception leaves the image view unchanged.
        Paint paint;
        Paint textPaint;
        Matrix matrix;
        Canvas canvas;
        Bitmap b;
        float currentDisplayWidth;
        float drawTextSize;
        float Sx, Ex;
        final int HEADER_HEIGHT = 40;

        matrix = new Matrix();

        try {

            Display disp = getWindowManager().getDefaultDisplay();
            DisplayMetrics metric = new DisplayMetrics();
            disp.getMetrics(metric);
            metrics = metric.scaledDensity;

            paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(1);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.BLACK);
            drawTextSize = 25;
            textPaint.setTextSize(drawTextSize);

            currentDisplayWidth = metric.widthPixels;
            // The height is a fixed 40 pixels and is not scaled by density, and the text baseline
            // below sits at 35 inside it.
            b = Bitmap.createBitmap((int)currentDisplayWidth, HEADER_HEIGHT, Bitmap.Config.RGB_565);

            canvas = new Canvas(b);
            //背景色を設定
            canvas.drawColor(getResources().getColor(ColorIds.CHART_BACKGROUND));

            // In landscape the margins are 5% of the width, so a 1000 px width gives Sx = 50 and
            // Ex = 950. In portrait they are divided by the scaled density, so 1080 px at 3.0
            // gives Sx = 54 and Ex = 1080 - 72 = 1008.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Sx = currentDisplayWidth * 0.05f;
                Ex = currentDisplayWidth * 0.95f;
            } else {
                Sx = currentDisplayWidth * 0.15f/ metrics;
                Ex = currentDisplayWidth * 1 - (currentDisplayWidth * 0.2f/ metrics);
            }
            float Wx = Ex - Sx;

            // Splits Wx into 24 equal steps and labels every third one: 0, 3, …, 24, which is nine
            // labels.
            for (int i = 0; i <= 24; i++) {
                float x = Sx + (Wx / 24) * i;
                if ((i % 3) == 0) {
                    String s = String.valueOf(i);
                    // Subtracting half the measured text width centres each label on its tick.
                    canvas.drawText(s, x - textPaint.measureText(s) / 2, 35, textPaint);
                }
            }

            dailyGraph.setImageBitmap(b);
        } catch (Exception e) {
        }
    }

    @Override
    public void BtnBack_Click(View v) {
        try {
            // Finishes only when the click came from the header back button.
            if (v == backBtn)
                finish();
        } catch (Exception e) {
        }
    }

    @Override
    protected void CreateInit() {
        int itemCount;

        super.CreateInit();

        backBtn = (TextView) findViewById(ViewIds.BACK_BUTTON);

        // The result sizes the list's row views before makeList runs.
        itemCount = new InsulinRecord2().countNonEmptyNames();

        listView = (MyListView) findViewById(ViewIds.LIST_VIEW);
        // With 3 non-empty names this gives (3 + 2) * 2 = 10.
        listView.setRowViewCount((itemCount + 2) * 2);
        listView.setScrollingCacheEnabled(false);
        dailyGraph = (ImageView) findViewById(ViewIds.CHART_VIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the rows after another screen returns, in case the data changed there.
        makeList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.DAILY_LOG);
        CreateInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the rows while the screen is hidden; onResume always rebuilds them.
        adapter = null;
        records = null;
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header goes first and the list second, and the list must be rebuilt because onPause
        // cleared records.
        makeGraphicView();
        makeList();
    }
}
