/*
 * Opens the monthly log from the notebook home and checks its rows. Readings are seeded on the
 * first and second of this month and on the first of the previous month. The test then checks the
 * row count for two days, the newest-first order before sorting and oldest-first after, paging
 * back a month, opening a day from a balloon touch, and the empty note for a month without
 * readings.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import app.glucose2.HistoryChartAdapter;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DailyLog2Test {
    /**
     * Package prefix used to compare the started activities' full class names.
     */
    private static final String PKG = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    private static HistoryChartAdapter rows(DailyLog2 log) {
        // The adapter is fetched again on each call, so checks after a click see whatever adapter
        // the list holds at that moment.
        return (HistoryChartAdapter) ((ListView) log.findViewById(ViewIds.LIST_VIEW)).getAdapter();
    }

    @Test
    public void notebookOpensTheMonthlyLogWhichMovesByMonthSortsAndOpensADay() {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar second = (Calendar) first.clone();
        second.set(Calendar.DAY_OF_MONTH, 2);
        Calendar lastMonth = (Calendar) first.clone();
        // Derived from the first of the month, so the earlier reading also falls on day 1 and
        // never hits a month-length edge.
        lastMonth.add(Calendar.MONTH, -1);
        DailyLogTest.saveReading(first, 8, 120);
        DailyLogTest.saveReading(second, 8, 140);
        DailyLogTest.saveReading(lastMonth, 8, 101);
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();

        home.findViewById(ViewIds.daily_log_button).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PKG + "DailyLog2", opened.getComponent().getClassName());
        DailyLog2 log = Robolectric.buildActivity(DailyLog2.class, opened).setup().get();

        // Each day gives two rows plus one per non-empty insulin name. With three names that is 5
        // rows a day, and 10 for the two days this month.
        int perDay = 2 + new InsulinRecord2().countNonEmptyNames();
        assertEquals(2 * perDay, rows(log).getCount());
        // newest day first until sorted
        assertEquals(2, rows(log).getItem(0).getDay());
        log.findViewById(ViewIds.SORT_BUTTON).performClick();
        assertEquals(1, rows(log).getItem(0).getDay());

        log.findViewById(ViewIds.PREV_MONTH_BUTTON).performClick();
        assertEquals(perDay, rows(log).getCount());
        ListView list = log.findViewById(ViewIds.LIST_VIEW);
        // Touching the first balloon on the remaining day's rows opens that day's glucose screen.
        DailyLogTest.touchFirstBalloon(rows(log), list, 1);
        Intent day = shadowOf(log).getNextStartedActivity();
        assertEquals(PKG + "GluDisp2", day.getComponent().getClassName());
        // The day screen gets the previous month's 1-based number.
        assertEquals(lastMonth.get(Calendar.MONTH) + 1, day.getIntExtra("MeasMonth", 0));

        // a month without readings shows the empty note
        log.findViewById(ViewIds.PREV_MONTH_BUTTON).performClick();
        // Two months back holds no reading, so the empty message is shown.
        assertEquals(View.VISIBLE, log.findViewById(ViewIds.EMPTY_MESSAGE).getVisibility());
    }
}
