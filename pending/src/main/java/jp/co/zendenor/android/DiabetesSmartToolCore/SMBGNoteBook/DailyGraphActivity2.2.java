package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.db.IxdadexTable;
import app.ixdadex.DataSyncTask;
import app.fileexport.ImageFileExporter;
import app.glucose.history.GlucoseRecord;
import app.glucose.history.GlucoseSeries;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class DailyGraphActivity2 extends BaseActivity
{
    //ログ出力（現在は何もしない）
    public static void logMessage(String s) {
    }

    protected Paint smallTextPaint;
    protected Paint linePaint, gridPaint;
    protected Bitmap baseBitmap;
    protected Bitmap overlayBitmap;

    private GlucoseSeries cache;
    private SharedPreferences prefs2;

    protected int chartWidth;

    private void sendGraphImage() {
        try {

            View view = titleText.getRootView();
            // Turning the cache off and on again forces a fresh capture instead of reusing an
            // older bitmap.
            view.setDrawingCacheEnabled(false);
            view.setDrawingCacheEnabled(true);

            // 画像取得
            Canvas canvas;
            Bitmap bitmap;
            view.buildDrawingCache();
            // The cache can be null before layout. The view is measured and laid out, then the
            // cache is retried once, and drawing into a new ARGB_8888 bitmap is the last resort.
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
                bitmap = Bitmap.createBitmap(view.getDrawingCache());
                canvas = new Canvas(bitmap);
            }

            Bitmap bm_Temp = BitmapFactory.decodeResource(getResources(), DrawableIds.headerFrame);
            Rect FullRect_Temp = new Rect(0, 0, bm_Temp.getWidth(), bm_Temp.getHeight());
            // The status bar height shifts every overlay down so that it lines up with the
            // captured root view.
            float diff_height = getStatusBarHeight();

            RectF DispAreaTemp = new RectF(0, diff_height, 0 + 1.1f * (float) this.chartFrame.getWidth(), diff_height + (float) this.chartFrame.getHeight());
            canvas.drawBitmap(bm_Temp, FullRect_Temp, DispAreaTemp, null);

            String s_SelectDay = getResources().getString(StringIds.graphCaption);
            // The right header copy ends at 2 * frame width + chartWidth; with a frame 100 wide
            // and chartWidth 600, it spans x = 690 to 800.
            DispAreaTemp = new RectF(0 + 2 * this.chartFrame.getWidth() + this.chartWidth - 1.1f * (float) this.chartFrame.getWidth(), diff_height, 0 + 2 * this.chartFrame.getWidth() + this.chartWidth, diff_height + (float) this.chartFrame.getHeight());
            canvas.drawBitmap(bm_Temp, FullRect_Temp, DispAreaTemp, null);


            Bitmap bm_Logo = BitmapFactory.decodeResource(getResources(), DrawableIds.logo);
            Rect logoRect = new Rect(0, 0, bm_Logo.getWidth(), bm_Logo.getHeight());
            // The logo is scaled to 60% of the frame height and starts 20% down, which leaves an
            // equal 20% margin below it.
            final float scale = this.chartFrame.getHeight() * 0.6f / (float) bm_Logo.getHeight();
            final float left = 0 + this.leftX * 0.05f;
            final float top = getStatusBarHeight() + (float) this.chartFrame.getHeight() * 0.2f;
            final RectF targetRect = new RectF(left, top, left + (bm_Logo.getWidth() * scale), top + (bm_Logo.getHeight() * scale));
            canvas.drawBitmap(bm_Logo, logoRect, targetRect, null);

            String logotxt = getResources().getString(StringIds.graphCaption);

            final float textwidth = smallTextPaint.measureText(logotxt);

            // The caption is right-aligned at 99% of the total width, with its baseline at 97% of
            // the frame height.
            canvas.drawText(logotxt, 0 + 0.99f * (2 * this.chartFrame.getWidth() + this.chartWidth) - textwidth, getStatusBarHeight() + 0.97f * this.chartFrame.getHeight(), smallTextPaint);

            Log.e("==========TEST==", "TEMP: dailygraph.jpg");
            // The name saved here must match the one passed to shareText below.
            ImageFileExporter.saveFileToPackageDir(this, "dailygraph.jpg", compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90));
            ImageFileExporter.shareText(this, this, "", "dailygraph.jpg", "image/jpeg");

        } catch (Exception ex) {
            logMessage("BtnPicSend_Click err. " + ex.getMessage());
        }
    }

    private int getNextAmidaTown() {
        prefs2 = AppState.appContext.getSharedPreferences("Next_amida_town", 0);
        // Mode 0 is a private preference file, and 1 is returned when the key has never been
        // written.
        int nextAmidaTown = prefs2.getInt("Next_amida_town", 1);
        return nextAmidaTown;
    }

    protected float hourWidth;
    protected Button addButtons[];

    protected int maxValue;

    private DataSyncTask dataCache;

    private void startIxdadexSync() {
        try {
            Log.i("GraphDisp02_Land_Base", "StartIXDADEXSync---------CTG_VITAL_ACTIVITY--------");
            // A sync is started only when a collaboration entry exists for category 2.
            if (IxdadexTable.loadCollaboByCategory(2) != null) {
                dataCache = new DataSyncTask(this, 2);
                dataCache.startSync();
            } else {
                //連携するデバイスがないことを通知
                Log.i("GraphDisp02_Land_Base", "[ERR]連携するデバイスがない");
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    protected float leftX;
    protected int pageCount;
    protected float rightX;
    protected float columnWidth2;

    /**
     * Returns two points sharing one x, the first for getValue and the second for getSecondValue.
     * If an exception is thrown before both are added, the list comes back empty, so callers must
     * not assume two entries.
     */
    private List<PointF> buildRecordPoints(GlucoseRecord record) {
        List<PointF> list = new ArrayList<PointF>();
        try {
            PointF point1, point2;
            point1 = new PointF();
            point2 = new PointF();
            if (record != null) {
                Calendar calendar1 = Calendar.getInstance();
                // Calendar months are zero-based, hence the minus one.
                calendar1.set(record.getYear(), record.getMonth() - 1, record.getDay(), record.getHour(), record.getMinute());
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(this.year, this.month - 1, this.day, 0, 0);
                // The x offset is columnWidth2 spread over 1440 minutes of a day; with
                // columnWidth2 = 720 and 120 minutes from minutesBetween, x sits 60 pixels from
                // leftX.
                float x = this.leftX - (columnWidth2 / (24.0f * 60.0f) * AppState.minutesBetween(calendar2, calendar1));
                point1.set(x, glucoseToYLow(record.getValue()));
                point2.set(x, glucoseToYLow(record.getSecondValue()));
            } else {
                // A y of -1 places both points above the top of the canvas and marks a missing
                // record.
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
     * Reads list.get(0) and list.get(1), so a non-null list needs at least two records.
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

                int dateDiff = AppState.minutesBetween(calendar2, calendar1);
                float startX = list.get(1).getValue() - list.get(0).getValue();
                float endX = list.get(1).getSecondValue() - list.get(0).getSecondValue();
                float segment = 0;
                // If both records share the same minute, dateDiff is 0 and the float division
                // gives infinity or NaN rather than throwing.
                float segmentX = startX / (float) dateDiff;
                float segmentY = endX / (float) dateDiff;

                // Interpolation happens only when the second record falls between 00:00 and 00:14;
                // any later start returns the plain points of the first record instead.
                if (list.get(1).getHour() != 0 || list.get(1).getMinute() >= 15) {
                    return buildRecordPoints(list.get(0));
                }

                final int addTime = AppState.minutesBetween(calendar3, calendar1);
                final float xPosition = segment + -hourWidth * addTime;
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
    protected TextView titleText;
    protected FrameLayout chartFrame;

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

                // Only a first record at 23:46 or later is carried across midnight; otherwise the
                // points come from getDataPoints for the second record.
                if (list.get(0).getHour() == 23 && list.get(0).getMinute() >= 46) {
                    final int addTime = AppState.minutesBetween(calendar3, calendar1);
                    final float xPosition = segment + hourWidth * addTime;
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
     * Records are updated in place, and filterRecords may return null. Only hour and minute feed
     * x, so every record lands on the same day's axis whatever its date.
     */
    private List<GlucoseRecord> mapRecordsToCanvas(List<GlucoseRecord> list) {
        if (list != null) {
            list = cache.filterRecords(list);
            if (list != null) {
                for (int index = 0; index < list.size(); index++) {
                    GlucoseRecord r = list.get(index);
                    // Second coordinates are set only for records that report a second value.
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

    protected boolean dataLoaded;
    protected ArrayList<Integer>[] indexLists;
    protected ArrayList<Integer>[] xLists;
    protected ArrayList<Integer>[] drawnIndexes;
    protected int currentPage;
    protected int month;
    protected int day;
    protected int year;
    protected final int borderSize;
    protected int columnCount;
    protected final int columnWidth;
    protected final int colorStepLow;
    protected final int colorStepHigh;

}
