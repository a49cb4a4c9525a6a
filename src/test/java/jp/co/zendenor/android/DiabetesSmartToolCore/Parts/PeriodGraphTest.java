/*
 * Opens each period graph over records written straight into the databases, renders it into its
 * bitmap and checks pixels at known places. AsyncTask work runs inline through the overridden
 * executor, so showSurface's size change is enough to draw; one test queues that work instead to
 * see the rotate button held back. The step and activity tests check bar colours in day cells,
 * with cell = 6 minus days ago in a 7-day week. The reading graphs count pixels of the series
 * colour in the current week against the week before. The last test sets the range fields directly
 * to check week and 30-day periods across month and year ends.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.db.ActivityExtDayRecord;
import app.db.BloodPressureRecord;
import app.db.SmbgRecord;
import app.db.Spo2Data;
import app.db.WeightRecord;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.JikGraphDisp03;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Vital.ActivityExtGraph2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Vital.ActivityExtGraph3;
import jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodGraph2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Vital.Spo2Graph;
import jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightGraph2;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.GraphJikeiActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.GraphJikeiActivity3;

/** The period graphs, started as the app starts them, over a few days of steps in the walk DB. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeriodGraphTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        // Drops the walk DB helper's cached instance before the databases open, so the helper is
        // created again for this test's context.
        app.sync.DbHelper.resetInstance();
        assertTrue(AppState.openDatabases(context));
        // AsyncTask background work runs on the calling thread, so a graph's drawing task
        // completes within the call that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the default executor, including after the test that queues tasks instead.
        ShadowPausedAsyncTask.reset();
    }

    private static Date daysAgo(int days) {
        // Keeps the current time of day and moves back whole calendar days.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        return cal.getTime();
    }

    /**
     * replaceWalkData2 writes the step count for that day; each test adds only the days it checks.
     */
    private void addSteps(Date day, long steps) {
        WalkRecord row = new WalkRecord();
        // Walk rows are keyed by a yyyyMMdd date string.
        row.setEntryDate(new SimpleDateFormat("yyyyMMdd").format(day));
        row.setWalkValue(steps);
        new WalkDbManager(context).replaceWalkData2(row);
    }

    private static String period(Date start, Date end) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        // Uses the same form as the range label, for example 2025/01/04 - 2025/01/10.
        return f.format(start) + " - " + f.format(end);
    }

    /** The surface reports its size, as the system does once it exists; the drawing task then runs. */
    private static void showSurface(android.app.Activity graph) {
        SurfaceView view = graph.findViewById(ViewIds.graphSurfaceView);
        // The surface is 480 by 600 pixels; idling afterwards lets the drawing finish before
        // pixels are read.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A step bar: the graphs' blue, half transparent over the white background. */
    private static boolean isBar(int pixel) {
        // Blue must exceed red by more than 50. For example, half-transparent blue over white
        // gives (127,127,255) and passes, while white and grey fail.
        return pixel != Color.WHITE && Color.blue(pixel) > Color.red(pixel) + 50;
    }

    /** The colour in day cell `cell`, just above the plot bottom. */
    private static int barPixel(Bitmap bitmap, float left, float cellWidth, float bottom, int cell, float density) {
        // x lies 30% into the cell and y 3 dp above the plot bottom. For example, left 40, cell
        // width 60 and cell 5 give x = 40 + 60 * 5.3 = 358, and a bottom of 500 at density 2 gives
        // y = 494.
        return bitmap.getPixel((int) (left + cellWidth * (cell + 0.3f)), (int) (bottom - 3 * density));
    }

    @Test
    public void stepGraphDrawsTheWeekAndMovesToThePreviousOne() {
        // Yesterday falls in cell 5 of the current week; 8 days ago falls in cell 5 of the
        // previous week.
        addSteps(daysAgo(1), 9000);
        addSteps(daysAgo(8), 15000);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, GraphJikeiActivity2.class.getName());
        GraphJikeiActivity2 graph = Robolectric.buildActivity(GraphJikeiActivity2.class, intent).setup().get();
        TextView label = graph.findViewById(ViewIds.graphRangeText);
        // Before any move, the range is the 7 days ending today.
        assertEquals(period(daysAgo(6), daysAgo(0)), label.getText().toString());

        showSurface(graph);
        float density = graph.getResources().getDisplayMetrics().density;
        assertTrue(isBar(barPixel(graph.graphBitmap, graph.plotLeft, graph.cellWidth, graph.plotBottom, 5, density)));
        assertEquals(Color.WHITE, barPixel(graph.graphBitmap, graph.plotLeft, graph.cellWidth, graph.plotBottom, 4, density));
        // Next stays disabled while the range ends today.
        assertFalse(graph.findViewById(ViewIds.graphNextButton).isEnabled());

        graph.findViewById(ViewIds.graphPrevButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(period(daysAgo(13), daysAgo(7)), label.getText().toString());
        assertTrue(isBar(barPixel(graph.graphBitmap, graph.plotLeft, graph.cellWidth, graph.plotBottom, 5, density)));
        // Cell 6 of the previous week is 7 days ago, which has no steps.
        assertEquals(Color.WHITE, barPixel(graph.graphBitmap, graph.plotLeft, graph.cellWidth, graph.plotBottom, 6, density));
        // Once the graph has moved back, next becomes enabled.
        assertTrue(graph.findViewById(ViewIds.graphNextButton).isEnabled());
    }

    @Test
    public void tabStepGraphDrawsTheWeekAndMovesToThePreviousOne() {
        // Two days ago is cell 4 of the current week; the previous week has no steps, so its cell
        // 4 is white.
        addSteps(daysAgo(2), 6000);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("KIKAN_ID", 3);
        intent.setClassName(context, GraphJikeiActivity3.class.getName());
        GraphJikeiActivity3 graph = Robolectric.buildActivity(GraphJikeiActivity3.class, intent).setup().get();
        TextView label = graph.findViewById(ViewIds.graphRangeText);
        assertEquals(period(daysAgo(6), daysAgo(0)), label.getText().toString());

        showSurface(graph);
        float density = graph.getResources().getDisplayMetrics().density;
        assertTrue(isBar(barPixel(graph.graphBitmap, graph.plotLeft, graph.cellWidth, graph.plotBottom, 4, density)));
        assertEquals(Color.WHITE, barPixel(graph.graphBitmap, graph.plotLeft, graph.cellWidth, graph.plotBottom, 5, density));

        graph.findViewById(ViewIds.graphPrevButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(period(daysAgo(13), daysAgo(7)), label.getText().toString());
        assertEquals(Color.WHITE, barPixel(graph.graphBitmap, graph.plotLeft, graph.cellWidth, graph.plotBottom, 4, density));
    }

    @Test
    public void activityGraphsDrawTheKcalOfTheWeek() {
        ActivityExtDayRecord day = new ActivityExtDayRecord();
        day.setDate(new SimpleDateFormat("yyyyMMdd").format(daysAgo(3)));
        day.setValue(300);
        // Written straight to the main DB; 3 days ago is cell 3.
        assertTrue(day.insertRecord(AppState.mainDb));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, ActivityExtGraph3.class.getName());
        ActivityExtGraph3 graph = Robolectric.buildActivity(ActivityExtGraph3.class, intent).setup().get();
        assertEquals(period(daysAgo(6), daysAgo(0)), ((TextView) graph.findViewById(ViewIds.graphRangeText)).getText().toString());

        showSurface(graph);
        float density = graph.getResources().getDisplayMetrics().density;
        int bar = barPixel(graph.graphBitmap, graph.plotLeft, graph.cellWidth, graph.plotBottom, 3, density);
        // Activity bars are told apart from step bars by red exceeding blue by more than 50.
        assertTrue(Color.red(bar) > Color.blue(bar) + 50);
        assertEquals(Color.WHITE, barPixel(graph.graphBitmap, graph.plotLeft, graph.cellWidth, graph.plotBottom, 2, density));

        // The same days on the notebook hub's activity graph.
        intent.setClassName(context, ActivityExtGraph2.class.getName());
        ActivityExtGraph2 hubGraph = Robolectric.buildActivity(ActivityExtGraph2.class, intent).setup().get();
        showSurface(hubGraph);
        bar = barPixel(hubGraph.graphBitmap, hubGraph.plotLeft, hubGraph.cellWidth, hubGraph.plotBottom, 3, density);
        assertTrue(Color.red(bar) > Color.blue(bar) + 50);
        // Cell 4 is 2 days ago, which has no record.
        assertEquals(Color.WHITE, barPixel(hubGraph.graphBitmap, hubGraph.plotLeft, hubGraph.cellWidth, hubGraph.plotBottom, 4, density));
    }

    @Test
    public void activityGraphsHoldTheirRotateButtonWhileTheDrawingWaits() {
        java.util.List<Runnable> background = new java.util.ArrayList<>();
        // Background tasks are collected instead of run, so the drawing stays pending after
        // showSurface.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The activity graph, then the notebook hub's one, each with its rotate button.
        Class<?>[] graphs = {ActivityExtGraph3.class, ActivityExtGraph2.class};
        // Matched by index to graphs, since each graph has its own rotate button id.
        int[] rotateButtons = {ViewIds.btnRotation, ViewIds.rotationButton};
        for (int i = 0; i < graphs.length; i++) {
            // Cleared for each graph so that only that graph's queued work runs.
            background.clear();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(context, graphs[i].getName());
            android.app.Activity graph = Robolectric.buildActivity(
                    graphs[i].asSubclass(android.app.Activity.class), intent).setup().get();
            showSurface(graph);
            // While the drawing waits, the rotate button is not clickable. Running the queued work
            // and then idling the main looper for its completion makes it clickable.
            assertFalse(graph.findViewById(rotateButtons[i]).isClickable());
            background.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(graph.findViewById(rotateButtons[i]).isClickable());
        }
    }

    /** Pixels of the colour, or of its anti-aliased edges over white. */
    private static int count(Bitmap bitmap, int color) {
        // Counts pixels within 60 of the colour on every channel across the whole bitmap. For a
        // colour of (200,40,40), a pixel of (240,90,90) counts while white does not.
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 60 && Math.abs(Color.green(p) - Color.green(color)) < 60
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 60) n++;
            }
        }
        return n;
    }

    @Test
    public void spo2GraphPlotsTheReadingsOfTheWeekOnly() {
        Calendar day = Calendar.getInstance();
        day.setTime(daysAgo(2));
        Spo2Data reading = new Spo2Data();
        // Calendar.MONTH is zero-based, hence the + 1; the reading is 2 days ago, inside the
        // current week.
        reading.setYear5(day.get(Calendar.YEAR));
        reading.setMonth5(day.get(Calendar.MONTH) + 1);
        reading.setDay5(day.get(Calendar.DATE));
        reading.setHour(12);
        reading.setSpo2("99");
        reading.setPulse("70");
        reading.insert(AppState.mainDb);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, Spo2Graph.class.getName());
        Spo2Graph graph = Robolectric.buildActivity(Spo2Graph.class, intent).setup().get();

        showSurface(graph);
        int spo2 = graph.getResources().getColor(ColorIds.colorSpo2);
        int pulse = graph.getResources().getColor(ColorIds.colorPulse);
        int spo2Week = count(graph.graphBitmap, spo2);
        int pulseWeek = count(graph.graphBitmap, pulse);

        // The week before has no reading: only the legend keeps the two colours.
        graph.findViewById(ViewIds.graphPrevButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Requires a margin of more than 20 pixels per colour, so the week's plotted reading must
        // add clearly to what the empty week still draws.
        assertTrue(spo2Week > count(graph.graphBitmap, spo2) + 20);
        assertTrue(pulseWeek > count(graph.graphBitmap, pulse) + 20);
    }

    @Test
    public void weightGraphPlotsTheWeightsOfTheWeekOnly() {
        // Two weights, 1 and 3 days ago, both in the current week, so the week before is empty.
        for (int ago : new int[] {1, 3}) {
            Calendar day = Calendar.getInstance();
            day.setTime(daysAgo(ago));
            WeightRecord weight = new WeightRecord();
            weight.setYear(day.get(Calendar.YEAR));
            weight.setMonth(day.get(Calendar.MONTH) + 1);
            weight.setDay(day.get(Calendar.DATE));
            weight.setHour(8);
            weight.setWeight(ago == 1 ? "61.5" : "62.0");
            weight.setBodyFat("20.0");
            weight.insertWeightRecord(AppState.mainDb);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, WeightGraph2.class.getName());
        WeightGraph2 graph = Robolectric.buildActivity(WeightGraph2.class, intent).setup().get();

        showSurface(graph);
        int line = graph.getResources().getColor(ColorIds.weight_line);
        int week = count(graph.graphBitmap, line);
        graph.findViewById(ViewIds.graphPrevButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing with a margin of 20 allows for pixels of the line colour that remain on an
        // empty week.
        assertTrue(week > count(graph.graphBitmap, line) + 20);
    }

    @Test
    public void glucoseGraphPlotsTheReadingsOfTheWeekOnly() {
        // Readings 1 and 4 days ago at 7:30, both in the current week, so the week before is
        // empty.
        for (int ago : new int[] {1, 4}) {
            Calendar day = Calendar.getInstance();
            day.setTime(daysAgo(ago));
            SmbgRecord reading = new SmbgRecord();
            reading.setYear(day.get(Calendar.YEAR));
            reading.setMonth(day.get(Calendar.MONTH) + 1);
            reading.setDay(day.get(Calendar.DATE));
            reading.setMeasHour(7);
            reading.setMeasMinute(30);
            reading.setGlucose(ago == 1 ? 140 : 110);
            reading.insertRecord(AppState.mainDb);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, JikGraphDisp03.class.getName());
        JikGraphDisp03 graph = Robolectric.buildActivity(JikGraphDisp03.class, intent).setup().get();

        showSurface(graph);
        int point = graph.getResources().getColor(ColorIds.primaryAccent);
        int week = count(graph.graphBitmap, point);
        graph.findViewById(ViewIds.graphPrevButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(week > count(graph.graphBitmap, point) + 20);
    }

    /** On a phone-sized screen: the title fitting of this screen needs more than 210 px of width. */
    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void bloodPressureGraphPlotsTheReadingsOfTheWeekOnly() {
        // Readings 1 and 3 days ago, both in the current week; the high-pressure colour is counted
        // before and after moving back.
        for (int ago : new int[] {1, 3}) {
            Calendar day = Calendar.getInstance();
            day.setTime(daysAgo(ago));
            BloodPressureRecord reading = new BloodPressureRecord();
            reading.setYear2(day.get(Calendar.YEAR));
            reading.setMonth2(day.get(Calendar.MONTH) + 1);
            reading.setDay2(day.get(Calendar.DATE));
            reading.setHour(7);
            reading.setBloodH(ago == 1 ? 132 : 126);
            reading.setBloodL(84);
            reading.setPulse(68);
            reading.setEntryKbn(1);
            reading.insert(AppState.mainDb);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, BloodGraph2.class.getName());
        BloodGraph2 graph = Robolectric.buildActivity(BloodGraph2.class, intent).setup().get();

        showSurface(graph);
        int high = graph.getResources().getColor(ColorIds.highPressure);
        int week = count(graph.graphBitmap, high);
        graph.findViewById(ViewIds.graphPrevButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(week > count(graph.graphBitmap, high) + 20);
    }

    @Test
    public void periodsCrossMonthAndYearEnds() throws Exception {
        // Built without an intent; the range fields are then set directly.
        GraphJikeiActivity2 graph = Robolectric.buildActivity(GraphJikeiActivity2.class).setup().get();
        TextView label = graph.findViewById(ViewIds.graphRangeText);
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");

        graph.rangeEnd = f.parse("2025/01/03");
        // With true, rangeEnd is kept and rangeStart is set 6 days earlier: 2025/01/03 gives
        // 2024/12/28, 7 days across the year end.
        graph.updateRangeForExpand(true);
        assertEquals("2024/12/28", f.format(graph.rangeStart));
        assertEquals(7, graph.periodCount);
        // Each move shifts the whole period by its length: one step back gives 12/21 to 12/27, and
        // two steps forward from there give 01/04 to 01/10.
        graph.movePeriod(-1);
        assertEquals("2024/12/21 - 2024/12/27", label.getText().toString());
        graph.movePeriod(1);
        graph.movePeriod(1);
        assertEquals("2025/01/04 - 2025/01/10", label.getText().toString());

        // With 30 days ending 2024/03/01, the start is 2024/02/01 because February 2024 has 29
        // days: 29 + 1 = 30.
        graph.rangeLength = 30;
        graph.rangeEnd = f.parse("2024/03/01");
        graph.updateRangeForExpand(true);
        assertEquals("2024/02/01", f.format(graph.rangeStart));
        // The next period starts the day after, 03/02, and runs 30 days to 03/31.
        graph.movePeriod(1);
        assertEquals("2024/03/02 - 2024/03/31", label.getText().toString());

        // With false, the range is reset to end today, and the start lies 29 days earlier for the
        // current length of 30.
        graph.updateRangeForExpand(false);
        assertEquals(f.format(new Date()), f.format(graph.rangeEnd));
        assertEquals(f.format(daysAgo(29)), f.format(graph.rangeStart));
    }
}
