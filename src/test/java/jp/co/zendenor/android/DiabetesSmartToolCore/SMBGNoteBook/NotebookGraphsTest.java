/*
 * Checks three notebook graphs: the variability statistics, the time-series line, and the
 * per-timing list of reading days. Each graph is reached by clicking its row on MainSMBG, over
 * readings written straight into mainDb. setUp resets the DbHelper instance before opening the
 * databases, and swaps the AsyncTask executor for a direct run so background work finishes inside
 * the call that starts it. The static helpers are package-visible, and OneDayGraphTest reuses
 * saveReading. Native graphics mode gives the drawn bitmaps real pixels for drawsColour to read.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.db.SmbgRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** The notebook's graphs, each opened from the row of the notebook home that names it, over saved readings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotebookGraphsTest {

    @Before
    public void setUp() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        app.sync.DbHelper.resetInstance();
        assertTrue(AppState.openDatabases(AppState.appContext));
        // Tasks run inline, so the graphs are drawn by the time openFromHome returns. tearDown
        // resets this so later tests get the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /** Saves a reading as GluInput does, in the meal time zone (1 before breakfast ... 8 night) that fits its hour. */
    static void saveReading(Calendar day, int hour, int glucose) {
        // The month is stored 1-based while Calendar counts from 0, hence the +1. The zone comes
        // from the hour alone: hours 0–8 give 1, 9–14 give 3 and 15 onward give 5. For example,
        // readings at 7, 12 and 19 get zones 1, 3 and 5, and no other zone is ever written.
        SmbgRecord reading = new SmbgRecord();
        reading.setYear(day.get(Calendar.YEAR));
        reading.setMonth(day.get(Calendar.MONTH) + 1);
        reading.setDay(day.get(Calendar.DAY_OF_MONTH));
        reading.setMeasHour(hour);
        reading.setMeasMinute(0);
        reading.setGlucose(glucose);
        reading.setTimeZone(hour < 9 ? 1 : hour < 15 ? 3 : 5);
        reading.insertRecord(AppState.mainDb);
    }

    /** Clicks the home's row and starts the screen it asks for, as the system would. */
    static <T extends Activity> T openFromHome(int rowId, Class<T> expected) {
        // A new home screen is built on each call, so repeated calls do not share click state.
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        home.findViewById(rowId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The component is checked first, so that a row leading to the wrong screen fails here
        // rather than as a cast error.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Window focus is delivered and the main looper idled before returning, so work the screen
        // does on gaining focus or posts to the looper has already run.
        T screen = Robolectric.buildActivity(expected, next).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Whether the image view's bitmap holds a pixel close to the given colour. */
    static boolean drawsColour(ImageView view, int colour) {
        // Expects a BitmapDrawable; any other drawable throws ClassCastException. Every pixel is
        // scanned until one has red, green and blue each within 11 of the target, so anti-aliased
        // edges still match.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(colour)) < 12 && Math.abs(Color.green(p) - Color.green(colour)) < 12
                        && Math.abs(Color.blue(p) - Color.blue(colour)) < 12) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void variabilityGraphShowsTheStatisticsOfTheSavedReadings() {
        Calendar today = Calendar.getInstance();
        // Readings of 100, 200 and 150 today give max 200, min 100 and a count of 3 in the
        // statistics text.
        saveReading(today, 7, 100);
        saveReading(today, 12, 200);
        saveReading(today, 19, 150);

        GraphHendouDisp01 graph = openFromHome(ViewIds.hendou_graph_button, GraphHendouDisp01.class);

        String stats = ((TextView) graph.findViewById(ViewIds.statsText)).getText().toString();
        assertTrue(stats, stats.contains("Max 200"));
        assertTrue(stats, stats.contains("Min 100"));
        assertTrue(stats, stats.contains("Readings 3"));
        assertTrue(((ImageView) graph.findViewById(ViewIds.graphImage)).getDrawable() != null);
    }

    @Test
    public void timeSeriesGraphDrawsTheGlucoseLineOfTheSavedReadings() {
        Calendar day = Calendar.getInstance();
        // The readings fall on yesterday. The expected line colour comes from the app's resources,
        // not a literal.
        day.add(Calendar.DATE, -1);
        saveReading(day, 8, 120);
        saveReading(day, 20, 180);
        int line = RuntimeEnvironment.getApplication().getResources().getColor(jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds.glucoseLine);

        JikGraphDisp02 graph = openFromHome(ViewIds.jik_graph_button, JikGraphDisp02.class);

        assertTrue(drawsColour((ImageView) graph.findViewById(ViewIds.imgGraph), line));
    }

    @Test
    public void perTimingGraphListsTheMonthsReadingDays() {
        Calendar today = Calendar.getInstance();
        saveReading(today, 7, 110);
        // A second reading on the 1st is added only when today is not the 1st. Otherwise both
        // readings would fall on one day.
        Calendar earlier = (Calendar) today.clone();
        earlier.set(Calendar.DATE, 1);
        if (earlier.get(Calendar.DATE) != today.get(Calendar.DATE)) {
            saveReading(earlier, 7, 130);
        }
        // For example, on the 15th there are readings on the 15th and the 1st, so 2 rows; on the
        // 1st there is a single row.
        int days = earlier.get(Calendar.DATE) != today.get(Calendar.DATE) ? 2 : 1;
        SepaGraphDisp graph = openFromHome(ViewIds.sepa_graph_default_button, SepaGraphDisp.class);


        ListView list = graph.findViewById(ViewIds.listGraph);
        assertEquals(days, list.getAdapter().getCount());
    }

    @Test
    public void perTimingGraphOfAMonthWithoutReadingsSaysSo() {
        // No readings are saved, so the empty-month label must be visible with its text.
        SepaGraphDisp graph = openFromHome(ViewIds.sepa_graph_default_button, SepaGraphDisp.class);

        TextView empty = graph.findViewById(ViewIds.txtNoData);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No records this month", empty.getText().toString());
    }
}
