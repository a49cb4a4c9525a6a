/*
 * Draws the HbA1c graph over rows saved in T_HBA1C_DT and checks it by reading pixels from the
 * graph's bitmap. Private fields of the graph's base classes (graphBitmap, plotLeft, cellWidth,
 * maxScale, rangeEnd) are reached by reflection. The SurfaceView is given a 480 by 600 surface so
 * that drawing happens. The main looper is drained after each click, and AsyncTasks run inline
 * through the overridden executor so that loads finish before the assertions. The tests cover the
 * 45-month window and paging back, GraphHba1cDisp01 opened from home, the empty weight scale, and
 * the turn of a year.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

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

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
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

import app.db.Hba1cRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** The HbA1c graph, opened as the notebook home opens it, over a few saved HbA1c rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphHba1cDisp02Test {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        // The helper singleton is cleared so that the databases opened next belong to this test's
        // application and not to an earlier run.
        app.sync.DbHelper.resetInstance();
        assertTrue(AppState.openDatabases(context));
        // Runnable::run makes each AsyncTask run on the calling thread as soon as it is executed.
        // The executor is reset in tearDown so other test classes get the default back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /** Saves a row as HbA1cInput saves a new one. */
    private static void addHba1c(Calendar day, String value) {
        // The year, month and day go into separate fields, with the month 1-based. Device, level,
        // clear flag and status are all 0.
        Hba1cRecord record = new Hba1cRecord();
        record.setYear4(day.get(Calendar.YEAR));
        record.setMonth4(day.get(Calendar.MONTH) + 1);
        record.setDay4(day.get(Calendar.DATE));
        record.setHba1c(value);
        record.setDeviceId(0);
        record.setLevel(0);
        record.setClearFlg(0);
        record.setStatus(0);
        record.replaceRecord(AppState.mainDb);
    }

    /**
     * The day is fixed at 10 before the months are subtracted, so the add never clamps at a month
     * end. Without it, a 31st minus one month could land in a shorter month, and the result must
     * stay in the intended month.
     */
    private static Calendar monthsAgo(int months) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 10);
        cal.add(Calendar.MONTH, -months);
        return cal;
    }

    /**
     * clear() zeroes the time fields, so the result is midnight of that date. The 1-based month
     * argument is turned into Calendar's 0-based month.
     */
    private static Calendar day(int year, int month, int date) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, date);
        return cal;
    }

    /** The period label for the first day of `first` to the last day of `last`. */
    private static String period(Calendar first, Calendar last) {
        // The label starts on the 1st of first's month and ends on the last day of last's month,
        // in yyyy/MM/dd form joined by " - ". For example, April to June of one year gives
        // "yyyy/04/01 - yyyy/06/30".
        Calendar start = (Calendar) first.clone();
        start.set(Calendar.DATE, 1);
        Calendar end = (Calendar) last.clone();
        end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE));
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        return f.format(start.getTime()) + " - " + f.format(end.getTime());
    }

    private static GraphHba1cDisp02 open(Context context) {
        Intent intent = new Intent();
        intent.setClassName(AppConstants.packageName, GraphHba1cDisp02.class.getName());
        return sized(Robolectric.buildActivity(GraphHba1cDisp02.class, intent).setup().get());
    }

    /** Gives the graph's surface its size, which draws the graph. */
    private static <T extends GraphHba1cDisp02> T sized(T graph) {
        SurfaceView view = graph.findViewById(ViewIds.graphSurfaceView);
        // Announcing the surface size is what triggers the draw, and idling runs the drawing work
        // that was posted.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 600);
        shadowOf(Looper.getMainLooper()).idle();
        return graph;
    }

    private static void prev(GraphHba1cDisp02 graph) {
        graph.findViewById(ViewIds.graphPrevButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A field of the graph's base classes. */
    private static Object field(Object graph, String name) throws Exception {
        // Walks from the runtime class up to Object, and the first class that declares the name
        // wins. Throws NoSuchFieldException when no class in the chain declares it.
        for (Class<?> c = graph.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(graph);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** True when month cell `cell` of the drawn graph holds some of the HbA1c line's red. */
    private static boolean plotted(GraphHba1cDisp02 graph, int cell) throws Exception {
        // The bitmap and the cell geometry are read back from the graph after it has drawn.
        Bitmap bitmap = (Bitmap) field(graph, "graphBitmap");
        float left = (Float) field(graph, "plotLeft");
        float width = (Float) field(graph, "cellWidth");
        // Scans from one pixel inside the cell's left edge up to, but not including, its right
        // edge. For example, with plotLeft 40 and cellWidth 9.5, cell 44 covers x 459 to 466.
        for (int x = (int) (left + width * cell) + 1; x < (int) (left + width * (cell + 1)); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                // A pixel counts as the line's red when red is above 150 and both green and blue
                // are below 110. Any such pixel in the column range, at any height, is enough.
                if (Color.red(p) > 150 && Color.green(p) < 110 && Color.blue(p) < 110) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void drawsTheMonthsOfThePeriodAndPrevMovesItBackByMonths() throws Exception {
        // Rows are saved this month, two months ago and 46 months ago. The last one falls outside
        // the first 45-month window.
        addHba1c(monthsAgo(0), "7.0");
        addHba1c(monthsAgo(2), "6.5");
        addHba1c(monthsAgo(46), "8.0");
        GraphHba1cDisp02 graph = open(context);
        TextView label = graph.findViewById(ViewIds.graphRangeText);

        // 45 months, one cell each, the last one this month.
        assertEquals(period(monthsAgo(44), monthsAgo(0)), label.getText().toString());
        // Cell 44 is this month and cell 42 is two months ago. Cell 41, three months ago, has no
        // row.
        assertTrue(plotted(graph, 44));
        assertTrue(plotted(graph, 42));
        assertFalse(plotted(graph, 41));
        // The next button is disabled while the window ends at the current month.
        assertFalse(graph.findViewById(ViewIds.graphNextButton).isEnabled());

        // After one step back, the window covers 89 to 45 months ago. The 46-months-ago row lands
        // in cell 89 minus 46, which is 43. Cells 44 and 42 stand for 45 and 47 months ago and are
        // empty.
        prev(graph);
        assertEquals(period(monthsAgo(89), monthsAgo(45)), label.getText().toString());
        assertTrue(plotted(graph, 43));
        assertFalse(plotted(graph, 44));
        assertFalse(plotted(graph, 42));
        assertTrue(graph.findViewById(ViewIds.graphNextButton).isEnabled());
    }

    @Test
    public void homeRowOpensTheSimpleDisplayGraphWithTheSavedValues() throws Exception {
        addHba1c(monthsAgo(0), "7.0");
        addHba1c(monthsAgo(2), "6.5");
        // The home button opens GraphHba1cDisp01, which has the same cell layout, so the two rows
        // land in cells 44 and 42.
        GraphHba1cDisp01 graph = sized(NotebookGraphsTest.openFromHome(ViewIds.hba1c_graph_button, GraphHba1cDisp01.class));

        assertTrue(plotted(graph, 44));
        assertTrue(plotted(graph, 42));
        assertFalse(plotted(graph, 41));
    }

    @Test
    public void withoutWeightsTheWeightScaleRunsFrom50To51Point5() throws Exception {
        GraphHba1cDisp02 graph = open(context);
        // Switching to the weight mode with no weight rows saved gives the empty-data scale, whose
        // top is read from maxScale.
        graph.findViewById(ViewIds.btnWeightMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(51.5f, (Float) field(graph, "maxScale"), 0.001f);
    }

    @Test
    public void decemberAndJanuarySitInNeighbouringCellsAcrossTheYearEnd() throws Exception {
        addHba1c(day(2020, 12, 20), "6.8");
        addHba1c(day(2021, 1, 10), "7.2");
        GraphHba1cDisp02 graph = open(context);
        // rangeEnd is set on the CalendarGraphActivity base after the graph has opened, so the
        // next step back is measured from that date instead of from today.
        Field end = jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarGraphActivity.class.getDeclaredField("rangeEnd");
        end.setAccessible(true);
        end.set(graph, day(2025, 1, 31).getTime());

        // Back 45 months from January 2025: August 2017 to April 2021.
        prev(graph);
        // In the August 2017 window, the cells run 0 to 4 for August to December 2017, 5 to 16 for
        // 2018, 17 to 28 for 2019 and 29 to 40 for 2020. December 2020 is therefore cell 40 and
        // January 2021 is cell 41.
        assertEquals(period(day(2017, 8, 1), day(2021, 4, 1)), ((TextView) graph.findViewById(ViewIds.graphRangeText)).getText().toString());
        assertTrue(plotted(graph, 40));
        assertTrue(plotted(graph, 41));
        // The cells on either side of the two rows, 39 and 42, stay empty.
        assertFalse(plotted(graph, 39));
        assertFalse(plotted(graph, 42));
    }
}
