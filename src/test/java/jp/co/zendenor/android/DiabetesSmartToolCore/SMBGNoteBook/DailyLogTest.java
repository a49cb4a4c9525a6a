/*
 * Robolectric test that stores two glucose readings three days apart, opens the daily log from the
 * meal screen's tab, and checks the log's chart rows and where tapping a glucose balloon leads.
 * setUp points the static AppState at the test application and opens its databases before each
 * test, so the static helper saveReading writes into AppState.mainDb; GluCsvOutTest reuses
 * saveReading as well. Each screen is reached by clicking a view, reading the next started intent
 * from the Robolectric shadow, and building the next activity from that intent.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.InsulinRecord2;
import app.db.SmbgRecord;
import app.glucose2.ChartCell;
import app.glucose2.HistoryChartAdapter;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DailyLogTest {
    private static final String PKG = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * Stores one reading at minute 5 of the given hour; Calendar's zero-based month gets one added
     * before saving, so March (2) is stored as 3.
     */
    static void saveReading(Calendar day, int hour, int glucose) {
        SmbgRecord reading = new SmbgRecord();
        reading.setYear(day.get(Calendar.YEAR));
        reading.setMonth(day.get(Calendar.MONTH) + 1);
        reading.setDay(day.get(Calendar.DAY_OF_MONTH));
        reading.setMeasHour(hour);
        reading.setMeasMinute(5);
        reading.setGlucose(glucose);
        reading.insertRecord(AppState.mainDb);
    }

    /** Touches a chart row where its first balloon is drawn, as a finger does. */
    static void touchFirstBalloon(HistoryChartAdapter adapter, ListView list, int position) {
        // The row is built straight from the adapter rather than taken from the laid-out ListView,
        // and the first ChartCell's left and top give the point where the balloon is drawn.
        View row = adapter.getView(position, null, list);
        ChartCell cell = adapter.getItem(position).items.get(0);
        View chart = row.findViewById(ViewIds.chartImage);
        // Down and up share one timestamp and one point, one pixel in from the cell's left and top
        // edges, so the pair reads as a single tap.
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.left + 1, cell.top + 1, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell.left + 1, cell.top + 1, 0));
    }

    @Test
    public void mealTabOpensTheLogOfEachDayAndAGlucoseBalloonOpensThatDay() {
        // Two dates three days apart give the log two day blocks.
        Calendar today = Calendar.getInstance();
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DATE, -3);
        saveReading(today, 8, 123);
        saveReading(earlier, 8, 131);
        // MainMeal is started by class name, with DISP_MODE set to 21, the mode this test opens it
        // in.
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(app, PKG + "MainMeal").putExtra("DISP_MODE", 21);
        MainMeal meal = Robolectric.buildActivity(MainMeal.class, start).setup().get();

        meal.findViewById(ViewIds.DailyLog_Button).performClick();
        Intent opened = shadowOf(meal).getNextStartedActivity();
        assertEquals(PKG + "DailyLog", opened.getComponent().getClassName());
        DailyLog log = Robolectric.buildActivity(DailyLog.class, opened).setup().get();

        // per day, newest first: a date row, the glucose row, then a row per named insulin
        ListView list = log.findViewById(ViewIds.LIST_VIEW);
        HistoryChartAdapter adapter = (HistoryChartAdapter) list.getAdapter();
        // Worked example: with three named insulins, perDay is 2 + 3 = 5 and the adapter holds 10
        // rows. Row 0 is today's date row, row 1 its glucose summary, row 2 its first insulin
        // entry, and row 5 starts the earlier day.
        int perDay = 2 + new InsulinRecord2().countNonEmptyNames();
        assertEquals(2 * perDay, adapter.getCount());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), adapter.getItem(0).getDay());
        assertEquals(ImageSettings.ROW_TYPE_SUMMARY, adapter.getItem(1).getRowType());
        assertEquals(ImageSettings.ROW_TYPE_ENTRY, adapter.getItem(2).getRowType());
        assertEquals(earlier.get(Calendar.DAY_OF_MONTH), adapter.getItem(perDay).getDay());

        // perDay + 1 is the earlier day's glucose row, so the started GluDisp2 must carry that
        // day, with its month again stored one-based.
        touchFirstBalloon(adapter, list, perDay + 1);
        Intent day = shadowOf(log).getNextStartedActivity();
        assertEquals(PKG + "GluDisp2", day.getComponent().getClassName());
        assertEquals(earlier.get(Calendar.DAY_OF_MONTH), day.getIntExtra("MeasDay", 0));
        assertEquals(earlier.get(Calendar.MONTH) + 1, day.getIntExtra("MeasMonth", 0));
    }
}
