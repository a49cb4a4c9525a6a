/*
 * Renders one two-day check record into an off-screen bitmap that callers fetch afterwards. The
 * caller sets the record id, calls draw, reads getBitmap, and finally calls recycle. getBitmap is
 * null before the first draw and after recycle. draw loads the TwoDaysEntry row and paints these
 * items at fixed pixel positions: the title, the two period lines, the glucose graph through
 * drawGlucose, an eleven-item check grid, and the doctor memo along the bottom edge.
 */
package app.glucose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Calendar;

import app.db.SmbgRecord;
import app.db.TwoDaysEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * The sheet of one two-day check (Challenge2Days.PDFDisp shows it and writes it to the PDF): an A4
 * landscape picture with the two measuring periods, the glucose readings of the 48 hours from the
 * first start as a line graph, and the check items.
 */
public class DailyGraphView {
    /**
     * The graph width (WIDTH - 120) and the check columns (WIDTH / 2) come from WIDTH, but every
     * vertical position in draw is a hard-coded offset inside this canvas.
     */
    private static final int WIDTH = 1684;
    private static final int HEIGHT = 1190;
    private final Context context;
    /**
     * Stays 0 until setTargetDay is called, and draw loads whichever row has this id.
     */
    private int recordId;
    private Bitmap bitmap;

    public DailyGraphView(Context context) {
        this.context = context;
    }

    /** The T_2DAYS_DT row to draw. */
    public void setTargetDay(int recordId) {
        this.recordId = recordId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Run after setTargetDay. The entry is read again from the database on every call.
     */
    public void draw() {
        TwoDaysEntry entry = new TwoDaysEntry();
        entry.setRecordId(recordId);
        entry.loadById();
        // Each call assigns a newly allocated bitmap to the field, and getBitmap then returns it.
        bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        text.setTextSize(40);
        canvas.drawText(AppConstants.getAppName() + "  " + context.getString(StringIds.challengeSheetTitle), 60, 80, text);
        text.setTextSize(30);
        canvas.drawText(context.getString(StringIds.challengeFirstDay) + " " + periodText(entry.getStartDate(), entry.getStartTime())
                + "    " + context.getString(StringIds.challengeSecondDay) + " " + periodText(entry.getEndDate(), entry.getEndTime()), 60, 140, text);
        // The graph box spans x 60 to 1624 and y 180 to 740, which leaves the rows from y 800 down
        // for the check items.
        drawGlucose(canvas, entry, 60, 180, WIDTH - 120, 560);
        // checks, titles, hours and units are parallel arrays read by the same index, so an item
        // added to one must go at the same position in all four.
        int[] checks = { entry.getCheck01_1(), entry.getCheck01_2(), entry.getCheck02_1(), entry.getCheck02_2(), entry.getCheck03_1(),
                entry.getCheck03_2(), entry.getCheck04(), entry.getCheck05(), entry.getCheck06(), entry.getCheck07_1(), entry.getCheck07_2() };
        int[] titles = { StringIds.check01_1Title, StringIds.check01_2Title, StringIds.check02_1Title, StringIds.check02_2Title,
                StringIds.check03_1Title, StringIds.check03_2Title, StringIds.check04Title, StringIds.check05Title,
                StringIds.check06Title, StringIds.check07_1Title, StringIds.check07_2Title };
        // the hours after a meal, as RegisterInfo shows them
        String[] hours = { "", entry.getCheck01_2Time(), "", entry.getCheck02_2Time(), "", entry.getCheck03_2Time(), "", "", "", "", "" };
        int[] units = { 0, StringIds.check01_2Unit, 0, StringIds.check02_2Unit, 0, StringIds.check03_2Unit, 0, 0, 0, 0, 0 };
        for (int i = 0; i < checks.length; i++) {
            // Even indices go to the left column at x 60 and odd ones to the right at x 902. Each
            // pair shares a row 50 pixels below the previous one, so the eleven items fill rows y
            // 800 to 1050.
            int x = 60 + (i % 2) * (WIDTH / 2);
            int y = 800 + (i / 2) * 50;
            // A time and unit are appended only for a ticked item with non-empty hours text, which
            // only indices 1, 3 and 5 can have, so getString never receives the zero unit ids.
            String value = checks[i] == 1 && !hours[i].isEmpty() ? hours[i] + context.getString(units[i]) : "";
            canvas.drawText((checks[i] == 1 ? "\u2713 " : "\u2013 ") + context.getString(titles[i]) + value, x, y, text);
        }
        // The memo is drawn as one line at y 1150, with no wrapping.
        if (entry.getDoctMemo() != null) {
            canvas.drawText(entry.getDoctMemo(), 60, HEIGHT - 40, text);
        }
    }

    private String periodText(int date, int time) {
        // A zero date prints "-". Otherwise the hhmm time splits into hours and zero-padded
        // minutes, so 730 gives " 7:30" and 1305 gives " 13:05".
        return date == 0 ? "-" : AppState.formatYyyymmdd(date) + String.format(" %d:%02d", time / 100, time % 100);
    }

    /** The readings of the 48 hours from the first day's start, time along x and glucose up y. */
    private void drawGlucose(Canvas canvas, TwoDaysEntry entry, int left, int top, int width, int height) {
        Paint frame = new Paint();
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.GRAY);
        frame.setStrokeWidth(2);
        canvas.drawRect(left, top, left + width, top + height, frame);
        // The vertical line at the horizontal midpoint marks midnight between the two days.
        canvas.drawLine(left + width / 2f, top, left + width / 2f, top + height, frame);
        // With no start date, only the empty frame is drawn.
        if (entry.getStartDate() == 0) {
            return;
        }
        Calendar from = Calendar.getInstance();
        // The window starts at midnight of the start date, not at the stored start time.
        from.set(entry.getStartYear(), entry.getStartMonth() - 1, entry.getStartDay(), 0, 0, 0);
        Calendar to = (Calendar) from.clone();
        // 47 hours later is 23:00 on the next day, so the query ends on that next day, and its
        // 23:59 end covers the whole day.
        to.add(Calendar.HOUR_OF_DAY, 47);
        ArrayList<SmbgRecord> readings = new ArrayList<>();
        new SmbgRecord().loadRecordsInDateTimeRange(readings, from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1,
                from.get(Calendar.DATE), 0, 0, to.get(Calendar.YEAR), to.get(Calendar.MONTH) + 1, to.get(Calendar.DATE), 23, 59, false);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(Color.rgb(0x15, 0x65, 0xC0));
        line.setStrokeWidth(4);
        float lastX = -1;
        float lastY = -1;
        for (SmbgRecord reading : readings) {
            Calendar at = Calendar.getInstance();
            at.set(reading.getMeasYear(), reading.getMeasMonth() - 1, reading.getMeasDay(), reading.getMeasHour(), reading.getMeasMinute(), 0);
            float hours = (at.getTimeInMillis() - from.getTimeInMillis()) / 3600000f;
            // Hours since the first midnight map linearly onto the 48-hour width. A reading at
            // 06:00 on the second day is 30 hours in, so x = 60 + 1564 × 30 / 48 = 1037.5.
            float x = left + width * hours / 48f;
            // Values above 400 are clamped to the top edge. With height 560, a reading of 200
            // gives y = 180 + 560 - 280 = 460.
            float y = top + height - height * Math.min(reading.getGlucose(), 400) / 400f;
            canvas.drawCircle(x, y, 6, line);
            // lastX starts at -1, so the first reading gets only a dot, and each later one is
            // joined to the one before it in list order.
            if (lastX >= 0) {
                canvas.drawLine(lastX, lastY, x, y, line);
            }
            lastX = x;
            lastY = y;
        }
    }
}
