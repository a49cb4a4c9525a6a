/*
 * Draws one day's chart per list row. getView inflates the row, shows the date and calls
 * renderDay, which paints a bitmap as wide as the screen and chartHeight tall. renderDay first
 * lays the plot area out into shared fields that timeToX and valueToY read, then draws the frame,
 * glucose grid and even-hour lines. It then reads meals, glucose readings, events and insulin for
 * that date from the main database and draws each layer over the last. The picture reaches getView
 * through cachedBitmap, which is read straight after a successful render, and setChartHeight must
 * be called before any row is drawn.
 */
package app.glucose2;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.db.EventRecord;
import app.db.InsulinRecord;
import app.db.MealRecord;
import app.db.SmbgRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;

import java.lang.ref.SoftReference;
import java.util.List;

public class GlucoseChartAdapter extends ArrayAdapter<DateKey> {
    private LayoutInflater inflater;
    private Context context;

    /**
     * Values at or below 60 pin to the bottom edge of the plot and values at or above 300 pin to
     * the top; gridCount 6 splits that range into rows labelled 300 down to 60.
     */
    private final int upperLimit = 300;
    private final int lowerLimit = 60;
    private final int stepValue = 40;
    private final int gridCount = 6;

    /**
     * Holds only the bitmap from the most recent renderDay call; each render replaces it, so it is
     * meaningful only directly after a render that returned true.
     */
    private SoftReference<Bitmap> cachedBitmap = null;

    private WindowManager windowManager = null;

    private Display display;
    /**
     * widthPixels sets the width of every chart bitmap; it is read once in initPaints and not
     * refreshed afterwards.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Set through setChartHeight. While it is still 0, createBitmap rejects the size, the
     * exception is caught and renderDay returns false, so the row shows no chart.
     */
    private int chartHeight;

    private Paint hourLinePaint;
    private Paint dashPaint;
    private Paint hourTextPaint;
    private Paint valueTextPaint;
    private Paint pointPaint;
    private Paint borderPaint;
    private Paint mealPaint;
    private Paint titlePaint;

    /**
     * Layout values are recomputed by each renderDay call from the bitmap size; timeToX and
     * valueToY read them, so they only hold valid values after that step.
     */
    private float plotLeft;
    private float plotRight;
    private float topY;
    private float plotBottom;
    private float barBottom;
    private float iconMaxWidth;
    private float iconMaxHeight;
    private float baseline;
    private float plotWidth;
    private float plotHeight;

    private DashedLine dashEffect;

    /**
     * initPaints runs here and reads display metrics through the window manager, so a non-null
     * window manager is required.
     */
    public GlucoseChartAdapter(Context context, List<DateKey> list, WindowManager windowManager) {
        super(context, 0, list);
        this.context = context;
        this.windowManager = windowManager;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initPaints();
    }

    /**
     * x座標を計算
     */
    private float timeToX(int hour , int minute) {
        float x = 0.0f;
        try {
            // Each hour is plotWidth/24 wide and each minute plotWidth/1440. With plotLeft 100 and
            // plotWidth 880, 6:30 gives 100 + 220 + 18.3 = 338.3.
            x = plotLeft + ((plotWidth / 24.0f) * hour) + ((plotWidth / (24.0f * 60.0f)) * minute);
        }
        catch (Exception e) {
        }
        return x;
    }

    /**
     * y座標を計算
     */
    private float valueToY(float value) {
        float y = 0.0f;
        try {
            // Out-of-range readings are clamped: 40 lands on plotBottom and 350 on topY, so no
            // point is drawn outside the frame.
            if (value <= lowerLimit) {
                y = plotBottom;
            }
            else if (value >= upperLimit) {
                y = topY;
            }
            else {
                // Linear inside the range. With topY 60 and plotBottom 370 (height 500, plotHeight
                // 310), a value of 180 maps to 370 − 120 × 310 / 240 = 215.
                y = plotBottom - ((value - lowerLimit) * plotHeight / (upperLimit - lowerLimit));
            }
        }
        catch (Exception e) {
        }

        return y;
    }

    /**
     * 1日のグラフを描画
     */
    private boolean renderDay(int year , int month , int day) {
        // Stays false unless every layer is drawn without error; getView only shows the bitmap
        // when this comes back true.
        boolean result = false;
        SQLiteCursor cursor = null;

        try {
            int width = displayMetrics.widthPixels;
            int height = chartHeight;

            // A new bitmap is made on every call. RGB_565 stores two bytes per pixel with no
            // alpha, which matches the opaque white fill.
            cachedBitmap = new SoftReference<Bitmap>(
                            Bitmap.createBitmap(
                                            width,
                                            height,
                                            Bitmap.Config.RGB_565
                            )
            );

            Canvas canvas = new Canvas(cachedBitmap.get());
            canvas.drawColor(Color.WHITE);

            // The plot spans 12% to 74% of the height and 10% to 98% of the width, leaving room
            // above for hour labels, on the left for value labels and below for meal pictures and
            // the date title.
            topY = height * 0.12f;
            plotBottom = height * 0.74f;
            plotHeight = plotBottom - topY;
            plotLeft = width * 0.1f;
            plotRight = width * 0.98f;
            plotWidth = plotRight - plotLeft;
            barBottom = height * 0.76f; // 棒の下端

            // Each meal picture must fit inside a box 30% of the plot width by 20% of the bitmap
            // height.
            iconMaxWidth = plotWidth * 0.3f;
            iconMaxHeight = height * 0.2f;

            // Meal pictures hang from this line, which sits just under the plot's bottom edge.
            baseline = barBottom;

            // 枠線
            canvas.drawRoundRect(
                            new RectF(plotLeft , topY , plotRight , plotBottom) ,
                            7 ,
                            7 ,
                            borderPaint
            );

            // テキスト
            canvas.drawText(AppState.formatDate(year , month , day) , 3 , height - 30 , titlePaint);

            // Dark gray fill for the frame drawn behind each meal picture.
            Paint indicatorPaint = null;
            indicatorPaint = new Paint();
            indicatorPaint.setColor(Color.DKGRAY);

            // Seven rows, i from 0 to 6, spaced plotHeight/6 apart from topY down to plotBottom.
            for (int i = 0; i <= gridCount; i++) {
                Point start = new Point();
                start.set(
                                (int) plotLeft ,
                                (int) (topY + ((plotHeight / gridCount) * i))
                );

                Point end = new Point();
                end.set(
                                (int) plotRight ,
                                (int) (topY + ((plotHeight / gridCount) * i))
                );

                // 罫線を描画
                if (i != 0 && i != gridCount) {
                    // Only the five inner rows get dashes; the top and bottom rows fall on the
                    // solid border.
                    dashEffect.drawDashedLine(canvas , dashPaint , start , end);
                }

                // 数値ラベル
                int value = upperLimit - ((upperLimit - lowerLimit) / gridCount) * i;
                // The step is (300 − 60) / 6 = 40, so row i is labelled 300 − 40i (300, 260, …,
                // 60), which matches the scale valueToY uses.
                String label = String.valueOf(value);
                float labelWidth = valueTextPaint.measureText(label);
                // Right-aligns each label 20 px left of the plot edge; the +10 on y drops the text
                // baseline so the label sits about level with its grid line.
                float labelX = plotLeft - labelWidth - 20;

                canvas.drawText(
                                label ,
                                labelX ,
                                start.y + 10 ,
                                valueTextPaint
                );
            }

            // 時間軸
            for (int hour = 2; hour <= 22; hour += 2) {
                // Lines go at even hours 2 through 22, since hours 0 and 24 fall on the border's
                // left and right edges. Each hour label is centred on its line, 10 px above the
                // plot.
                float xHour = plotLeft + ((plotWidth / 24.0f) * hour);
                canvas.drawLine(
                                xHour ,
                                topY ,
                                (xHour) ,
                                plotBottom ,
                                hourLinePaint
                );
                float textWidth = hourTextPaint.measureText(String.valueOf(hour));
                canvas.drawText(
                                String.valueOf(hour) ,
                                (xHour) - (textWidth / 2) ,
                                topY - 10 ,
                                hourTextPaint
                );
            }

            // 食事
            MealRecord record = new MealRecord();
            cursor = null;
            String sql = null;

            // All four queries follow one pattern. A zero year, month or day drops that filter,
            // deleted rows are left out, and rows come back in measurement-time order.
            sql = "SELECT * FROM " + "T_MEAL_DT";
            sql += " WHERE MEAS_YEAR IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0 ";

            if (0 != year) {
                sql += "   AND MEAS_YEAR = " + year;
            }

            if (0 != month) {
                sql += "   AND MEAS_MONTH = " + month;
            }

            if (0 != day) {
                sql += "   AND MEAS_DAY = " + day;
            }

            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,";
            sql += "  SYNC_ENT_DATETIME ";

            // データ取得
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(
                            sql , null
            );

            int recordCount = cursor.getCount();
            // On an empty result recordCount is 0, so the loop body never runs even though there
            // is no row to move to.
            cursor.moveToFirst();

            for (int ndx = 0; recordCount > ndx; ndx++) {
                record = new MealRecord();
                record.readCursor(cursor);

                int bitmapWidth = 0;
                int bitmapHeight = 0;

                bitmapWidth = record.getPicWidth();
                bitmapHeight = record.getPicHeight();

                float iconLeft = timeToX(record.getMeasHour() , record.getMeasMinute());

                Matrix matrix = null;
                float scaleFactor = 1.0f;
                Matrix matrixPaper = null;

                // Without a picture the meal is a red line across the full plot height; with one,
                // the line runs down to baseline to meet the picture.
                if (null == record.getPicData()) {
                    // 写真なし
                    canvas.drawLine(
                                    iconLeft ,
                                    topY ,
                                    iconLeft ,
                                    plotBottom ,
                                    mealPaint
                    );
                }
                else {
                    canvas.drawLine(
                                    iconLeft ,
                                    topY ,
                                    iconLeft ,
                                    baseline ,
                                    mealPaint
                    );

                    // 写真あり
                    if (iconMaxWidth / (float) bitmapWidth < iconMaxHeight / (float) bitmapHeight) {
                        // Takes the smaller of the two ratios so the picture fits both limits.
                        // With limits 264 × 100, a 640 × 480 photo gives 0.41 against 0.21, so
                        // 0.21 wins and the photo is drawn at about 133 × 100.
                        scaleFactor = iconMaxWidth / bitmapWidth;
                    }
                    else {
                        scaleFactor = iconMaxHeight / bitmapHeight;
                    }

                    matrix = new Matrix();
                    matrix.preScale(scaleFactor , scaleFactor);
                    // Centres the scaled picture horizontally on the meal time, with its top edge
                    // on baseline.
                    matrix.postTranslate(iconLeft - (bitmapWidth * scaleFactor / 2) , baseline);

                    matrixPaper = new Matrix();
                    matrixPaper.preScale(1.0f , 1.0f);
                    // matrixPaper adds no scaling, only the same offset, to place the bitmap the
                    // record returns for matrix.
                    matrixPaper.postTranslate(iconLeft - (bitmapWidth * scaleFactor / 2) ,
                                    baseline);

                    int paperMargin = 4;

                    // The frame extends 4 px beyond the picture on every side; its height comes
                    // from iconMaxHeight, which equals the picture height only when height was the
                    // limiting ratio.
                    canvas.drawRoundRect(
                                    new RectF(
                                                    (iconLeft - (bitmapWidth * scaleFactor / 2) - paperMargin) ,
                                                    (baseline - paperMargin) ,
                                                    (iconLeft + (bitmapWidth * scaleFactor / 2) + paperMargin) ,
                                                    (baseline + iconMaxHeight + paperMargin)
                                    ) ,
                                    5 ,
                                    5 ,
                                    indicatorPaint
                    );
                    canvas.drawBitmap(record.getRotatedBitmapRef(matrix).get() , matrixPaper , null);
                }

                // The loop counts rows by index, so the cursor has to be advanced by hand at the
                // end of each pass.
                cursor.moveToNext();
            }

            // Closed before the variable is reused for the next query; the finally block only
            // covers the cursor still open at the moment of a failure.
            cursor.close();

            // 血糖
            SmbgRecord smbg = new SmbgRecord();
            cursor = null;
            sql = null;

            sql = "SELECT * FROM " + "T_SMBG_DT";
            sql += " WHERE MEAS_YEAR IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0 ";

            if (0 != year) {
                sql += "   AND MEAS_YEAR = " + year;
            }

            if (0 != month) {
                sql += "   AND MEAS_MONTH = " + month;
            }

            if (0 != day) {
                sql += "   AND MEAS_DAY = " + day;
            }

            // Time order matters here because each line segment joins a reading to the one before
            // it.
            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,";
            sql += "  SYNC_ENT_DATETIME ";

            // データ取得
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(
                            sql , null
            );

            recordCount = cursor.getCount();
            cursor.moveToFirst();

            // −1 marks that there is no earlier point; the ndx > 0 check already skips the first
            // reading.
            float prevX = -1;
            float prevY = -1;

            for (int ndx = 0; recordCount > ndx; ndx++) {
                smbg = new SmbgRecord();
                smbg.readFromCursor(cursor);

                float x = timeToX(smbg.getMeasHour() , smbg.getMeasMinute());
                // Because valueToY clamps, readings outside 60–300 plot on the frame's top or
                // bottom edge and are still joined by the line.
                float y = valueToY(smbg.getGlucose());

                // 血糖値を示す点を描画
                canvas.drawCircle(
                                x ,
                                y ,
                                5 ,
                                pointPaint
                );

                // 前回の点があれば折れ線を描画
                if (0 < ndx) {
                    if (-1 != prevX && -1 != prevY) {
                        canvas.drawLine(
                                        prevX ,
                                        prevY ,
                                        x ,
                                        y ,
                                        pointPaint
                        );
                    }
                }

                prevX = x;
                prevY = y;

                cursor.moveToNext();
            }

            cursor.close();

            // イベント
            EventRecord event = new EventRecord();
            cursor = null;
            sql = null;

            sql = "SELECT * FROM " + "T_EVENT_DT";
            sql += " WHERE MEAS_YEAR IS NOT NULL ";
            // Kind 1 rows are excluded in the query; the switch below then draws only kinds 2–6,
            // 11 and 12.
            sql += "   AND EVENT_KBN != 1 ";
            sql += "   AND DELETE_FLG = 0 ";

            if (0 != year) {
                sql += "   AND MEAS_YEAR = " + year;
            }

            if (0 != month) {
                sql += "   AND MEAS_MONTH = " + month;
            }

            if (0 != day) {
                sql += "   AND MEAS_DAY = " + day;
            }

            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,";
            sql += "  SYNC_ENT_DATETIME ";

            // データ取得
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(
                            sql , null
            );

            recordCount = cursor.getCount();
            cursor.moveToFirst();

            SoftReference<Bitmap> eventBitmap = null;

            for (int ndx = 0; recordCount > ndx; ndx++) {
                event = new EventRecord();
                event.loadFromCursor(cursor);

                // Recycles the previous row's icon before the next one is decoded, so only one
                // event bitmap is kept at a time; it has already been drawn onto the canvas by
                // then.
                if (null != eventBitmap) {
                    eventBitmap.get().recycle();
                    eventBitmap = null;
                }
                switch (event.getEventKbn()) {
                case 2:
                    eventBitmap = new SoftReference<Bitmap>(
                                    BitmapFactory.decodeResource(this.context.getResources() ,
                                                    DrawableIds.eventKind2Icon
                                    )
                    );
                    break;
                case 3:
                    eventBitmap = new SoftReference<Bitmap>(
                                    BitmapFactory.decodeResource(this.context.getResources() ,
                                                    DrawableIds.eventKind3Icon
                                    )
                    );
                    break;
                case 4:
                    eventBitmap = new SoftReference<Bitmap>(
                                    BitmapFactory.decodeResource(this.context.getResources() ,
                                                    DrawableIds.eventKind4Icon
                                    )
                    );
                    break;
                case 5:
                    eventBitmap = new SoftReference<Bitmap>(
                                    BitmapFactory.decodeResource(this.context.getResources() ,
                                                    DrawableIds.eventKind5Icon
                                    )
                    );
                    break;
                case 6:
                    eventBitmap = new SoftReference<Bitmap>(
                                    BitmapFactory.decodeResource(this.context.getResources() ,
                                                    DrawableIds.eventKind6Icon
                                    )
                    );
                    break;
                case 11:
                    eventBitmap = new SoftReference<Bitmap>(
                                    BitmapFactory.decodeResource(this.context.getResources() ,
                                                    DrawableIds.eventKind11Icon
                                    )
                    );
                    break;
                case 12:
                    eventBitmap = new SoftReference<Bitmap>(
                                    BitmapFactory.decodeResource(this.context.getResources() ,
                                                    DrawableIds.eventKind12Icon
                                    )
                    );
                    break;
                default:
                    // Other kinds draw nothing. The cursor still has to advance before continue,
                    // or the following passes would reread this row.
                    cursor.moveToNext();
                    continue;
                }

                // Icons are drawn at 60% size, and the scaled width is what centres the icon on
                // its time. The top sits 5 px inside the plot.
                float eventBitmapWidth = eventBitmap.get().getWidth() * 0.6f;

                float iconLeft = timeToX(event.getHour() , event.getMinute()) - (eventBitmapWidth / 2);
                float iconTop = topY + 5;

                Matrix matrix2 = new Matrix();
                matrix2.preScale(0.6f , 0.6f);
                matrix2.postTranslate(iconLeft , iconTop);

                canvas.drawBitmap(eventBitmap.get() , matrix2 , null);

                cursor.moveToNext();
            }

            cursor.close();

            // インスリン
            InsulinRecord insulin = new InsulinRecord();
            cursor = null;
            sql = null;

            sql = "SELECT * FROM " + "T_INSULIN_DT";
            sql += " WHERE MEAS_YEAR IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0 ";

            if (0 != year) {
                sql += "   AND MEAS_YEAR = " + year;
            }

            if (0 != month) {
                sql += "   AND MEAS_MONTH = " + month;
            }

            if (0 != day) {
                sql += "   AND MEAS_DAY = " + day;
            }

            sql += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE,";
            sql += "  SYNC_ENT_DATETIME ";

            // データ取得
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(
                            sql , null
            );

            recordCount = cursor.getCount();
            cursor.moveToFirst();

            // Frees the last event icon, if one is left, before the insulin icon is loaded.
            if (null != eventBitmap) {
                eventBitmap.get().recycle();
            }
            eventBitmap = null;
            // A single insulin icon is decoded once and reused for every row; it is drawn at 60%
            // size in the same top band as the event icons.
            eventBitmap = new SoftReference<Bitmap>(
                            BitmapFactory.decodeResource(this.context.getResources() ,
                                            DrawableIds.insulinIcon
                            )
            );

            for (int ndx = 0; recordCount > ndx; ndx++) {
                insulin = new InsulinRecord();
                insulin.readFromCursor(cursor);

                float eventBitmapWidth = eventBitmap.get().getWidth() * 0.6f;

                float iconLeft = timeToX(insulin.getMeasHour() , insulin.getMeasMinute()) -
                                (eventBitmapWidth / 2);
                float iconTop = topY + 5;

                Matrix matrixIns = new Matrix();
                matrixIns.preScale(0.6f , 0.6f);
                matrixIns.postTranslate(iconLeft , iconTop);

                canvas.drawBitmap(eventBitmap.get() , matrixIns , null);

                cursor.moveToNext();
            }

            cursor.close();

            // Reached only after all four data layers have been drawn and their cursors closed.
            result = true;
        } catch (Exception e) {
            // Any exception leaves result false; the partly drawn bitmap stays in cachedBitmap,
            // but getView does not show it.
            e.getMessage();
        } catch (OutOfMemoryError e) {
            // Out-of-memory is an Error, not an Exception, so it needs its own catch; it shows a
            // toast and renderDay also returns false.
            Toast.makeText(getContext() , "OutOfMemoryError" , Toast.LENGTH_LONG).show();
        } finally {
            // Closes whichever cursor was open when a failure cut the steps short.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 図形描画用のオブジェクトを生成
     */
    private void initPaints() {
        // Paints are created once here and shared by every row's render.
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setStrokeWidth(1);

        hourLinePaint = new Paint();
        hourLinePaint.setColor(Color.BLACK);
        hourLinePaint.setStyle(Style.STROKE);
        hourLinePaint.setStrokeWidth(1);

        dashPaint = new Paint();
        dashPaint.setColor(Color.BLACK);
        dashPaint.setStyle(Style.STROKE);
        dashPaint.setStrokeWidth(1);

        hourTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourTextPaint.setColor(Color.BLACK);
        hourTextPaint.setTextSize(20);

        valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueTextPaint.setColor(Color.BLACK);
        valueTextPaint.setTextSize(20);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(Color.BLUE);
        pointPaint.setStrokeWidth(2);

        mealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mealPaint.setColor(Color.RED);
        mealPaint.setStrokeWidth(1.5f);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(25);

        dashEffect = new DashedLine(new float[]{2 , 2});

        // The metrics are copied once, so the bitmap width stays as it was when the adapter was
        // built.
        display = windowManager.getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(
                        displayMetrics
        );
    }

    public void setChartHeight(int chartHeight) {
        this.chartHeight = chartHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateKey dateKey = null;
        TextView textView = null;
        ImageView imageView = null;

        dateKey = getItem(position);
        // A fresh row is inflated each time and convertView is ignored, so every call rebuilds
        // that day's chart from the database.
        convertView = inflater.inflate(LayoutIds.dailyChartRow, null);

        textView = (TextView) convertView.findViewById(ViewIds.chartDateText);
        textView.setText(String.valueOf(dateKey.formatDate()));

        imageView = (ImageView) convertView.findViewById(ViewIds.chartImage);

        // cachedBitmap is read straight after renderDay, before another row's render can replace
        // it.
        if (renderDay(
                        dateKey.getYear() , dateKey.getMonth() ,
                        dateKey.getDay())) {
            imageView.setImageDrawable(null);
            imageView.setImageBitmap(cachedBitmap.get());
        }

        return convertView;
    }
}
