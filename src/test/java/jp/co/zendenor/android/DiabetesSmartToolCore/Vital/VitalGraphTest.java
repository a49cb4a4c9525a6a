/*
 * Robolectric tests that open each vital graph from the vital tab and draw it before and after a
 * reading for today is saved, expecting more than 20 pixels to change. draw and changed are public
 * static, and BloodPdfTest uses changed too. setUp replaces the AsyncTask executor with
 * Runnable::run so tasks run on the calling thread, and tearDown resets it. The SurfaceView-based
 * TempGraph2 cannot be read from an ImageView, so drawSurface gives it a surface and reads the
 * private graphBitmap field of CalendarGraphActivity by reflection.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.fromVitalTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.SurfaceView;

import app.db.ActivityExtDayRecord;
import app.db.BloodPressureRecord;
import app.db.SmbgRecord;
import app.db.TempRecord;
import app.db.WeightRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarGraphActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** The vital graphs as the vital tab opens them, drawn before and after a reading is saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VitalGraphTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // Runnable::run executes each task inline, so loading is finished before the test reads
        // any bitmap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Resetting keeps the inline executor from carrying over into other test classes.
        ShadowPausedAsyncTask.reset();
    }

    /** Starts the screen of the intent, lets it draw, and copies the graph's bitmap. */
    public static <T extends Activity> Bitmap draw(Class<T> screen, Intent open, int graph) {
        // setup() drives the screen through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, open).setup();
        controller.windowFocusChanged(true);
        // Focus first, then idling the main looper lets the screen's posted drawing run before the
        // drawable is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView view = controller.get().findViewById(graph);
        // Copying keeps the result independent of later drawing into the screen's bitmap.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Pixels that differ between two drawings of the same screen. */
    public static int changed(Bitmap before, Bitmap after) {
        // Only the overlapping area is compared: a 100x50 and a 100x60 bitmap compare 100 × 50 =
        // 5000 pixels, and the extra rows are ignored. Identical drawings give 0.
        int n = 0;
        for (int x = 0; x < Math.min(before.getWidth(), after.getWidth()); x++)
            for (int y = 0; y < Math.min(before.getHeight(), after.getHeight()); y++)
                if (before.getPixel(x, y) != after.getPixel(x, y)) n++;
        return n;
    }

    @Test
    public void bloodPressureGraphDrawsTodaysReading() {
        Intent open = fromVitalTab(ViewIds.bloodGraphPanel);
        assertEquals(BloodGraph.class.getName(), open.getComponent().getClassName());
        // The baseline is taken before any blood pressure record exists for today.
        Bitmap empty = draw(BloodGraph.class, open, R.id.graph_image);

        Calendar now = Calendar.getInstance();
        BloodPressureRecord reading = new BloodPressureRecord();
        reading.setYear2(now.get(Calendar.YEAR));
        reading.setMonth2(now.get(Calendar.MONTH) + 1);
        reading.setDay2(now.get(Calendar.DATE));
        reading.setHour(8);
        reading.setBloodH(132);
        reading.setBloodL(86);
        reading.setPulse(70);
        reading.setEntryKbn(1);
        reading.setMemo("");
        reading.insert(AppState.mainDb);

        // The same intent is reused, so the second screen starts with the same extras as the
        // first.
        assertTrue(changed(empty, draw(BloodGraph.class, open, R.id.graph_image)) > 20);
    }

    /**
     * Returns a new Calendar on each call, so each setter reads the clock afresh.
     */
    static Calendar today() {
        return Calendar.getInstance();
    }

    @Test
    public void weightGraphDrawsTodaysWeight() {
        Intent open = fromVitalTab(ViewIds.weightGraphPanel);
        Bitmap empty = draw(WeightGraph.class, open, ViewIds.graphImage);
        WeightRecord weight = new WeightRecord();
        weight.setYear(today().get(Calendar.YEAR));
        weight.setMonth(today().get(Calendar.MONTH) + 1);
        weight.setDay(today().get(Calendar.DATE));
        weight.setHour(7);
        weight.setWeight("64.5");
        weight.setBodyFat("21.0");
        // Weight and body fat are passed as strings.
        weight.insertWeightRecord(AppState.mainDb);
        assertTrue(changed(empty, draw(WeightGraph.class, open, ViewIds.graphImage)) > 20);
    }

    /**
     * Saves a temperature for today at 00:05, with the Celsius value given as text; two tests use
     * it.
     */
    static void saveTemperature(String celsius) {
        TempRecord temp = new TempRecord();
        temp.setYear(today().get(Calendar.YEAR));
        temp.setMonth(today().get(Calendar.MONTH) + 1);
        temp.setDay(today().get(Calendar.DATE));
        temp.setHour(0);
        temp.setMinute(5);
        temp.setTemp(celsius);
        temp.insert(AppState.mainDb);
    }

    @Test
    public void temperatureGraphDrawsTodaysTemperature() {
        Intent open = fromVitalTab(ViewIds.tempGraphPanel);
        Bitmap empty = draw(TempGraph.class, open, ViewIds.imgGraph);
        saveTemperature("37.2");
        assertTrue(changed(empty, draw(TempGraph.class, open, ViewIds.imgGraph)) > 20);
    }

    @Test
    public void activityGraphDrawsTodaysKcal() {
        Intent open = fromVitalTab(ViewIds.activityExtGraphPanel);
        Bitmap empty = draw(ActivityExtGraph.class, open, ViewIds.graphImage);
        ActivityExtDayRecord day = new ActivityExtDayRecord();
        // The date goes in as year, month and day, zero-padded with no separators.
        day.setDate(String.format("%tY%<tm%<td", today()));
        day.setValue(420);
        day.setStep(8000);
        // insertRecord reports success as a boolean, so a failed insert stops the test here.
        assertTrue(day.insertRecord(AppState.mainDb));
        assertTrue(changed(empty, draw(ActivityExtGraph.class, open, ViewIds.graphImage)) > 20);
    }

    /** The newer temperature graph with the glucose overlay on: a glucose reading of today is drawn too. */
    @Test
    public void temperatureGraphLaysTodaysGlucoseOver() throws Exception {
        // With these two preferences the tab's temperature panel opens TempGraph2, as asserted
        // below, and PrefTempGraphGluMode 1 turns on the glucose overlay the test expects.
        PreferenceManager.getDefaultSharedPreferences(AppState.appContext).edit()
                .putBoolean("PrefDisplayMode", false).putInt("PrefTempGraphGluMode", 1).commit();
        Intent open = fromVitalTab(ViewIds.tempGraphPanel);
        assertEquals(TempGraph2.class.getName(), open.getComponent().getClassName());
        // The temperature is saved before the baseline, so the only difference between the two
        // drawings is the glucose reading.
        saveTemperature("36.6");
        Bitmap before = drawSurface(open);
        SmbgRecord glucose = new SmbgRecord();
        glucose.setYear(today().get(Calendar.YEAR));
        glucose.setMonth(today().get(Calendar.MONTH) + 1);
        glucose.setDay(today().get(Calendar.DATE));
        glucose.setMeasHour(0);
        // At 00:10, five minutes after the temperature, on the same day.
        glucose.setMeasMinute(10);
        glucose.setGlucose(150);
        glucose.insertRecord(AppState.mainDb);
        assertTrue(changed(before, drawSurface(open)) > 20);
    }

    private static Bitmap drawSurface(Intent open) throws Exception {
        // setup alone gives the SurfaceView no surface, so a 480x600 RGBA_8888 surface change is
        // emitted and the main looper idled to let the screen draw.
        TempGraph2 graph = Robolectric.buildActivity(TempGraph2.class, open).setup().get();
        SurfaceView view = graph.findViewById(ViewIds.graphSurfaceView);
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 600);
        shadowOf(Looper.getMainLooper()).idle();
        // The field is looked up on CalendarGraphActivity, where it is declared, since
        // getDeclaredField does not search subclasses.
        java.lang.reflect.Field bitmap = CalendarGraphActivity.class.getDeclaredField("graphBitmap");
        bitmap.setAccessible(true);
        return ((Bitmap) bitmap.get(graph)).copy(Bitmap.Config.ARGB_8888, false);
    }
}
