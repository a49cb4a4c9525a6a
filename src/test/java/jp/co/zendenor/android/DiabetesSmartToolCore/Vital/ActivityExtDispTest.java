/*
 * Robolectric tests for ActivityExtDisp, a one-month list of daily activity records read from
 * ActivityExtDayRecord rows in the main database. Records are written with dates counted back from
 * the current month. The screen is opened through the vital tab intent helper, and shownDays reads
 * each row's date_db key from the adapter's HashMap items. The tests cover paging to earlier
 * months, sort order, rows left out for negative values, and the view shown when a month has no
 * rows.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.fromVitalTab;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.db.ActivityExtDayRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ActivityExtDispTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    // No partner device is registered, so opening the list starts no sync with the outside host.
    private static String day(int monthsBack, int day) {
        // Builds yyyyMMdd for a given day, monthsBack months before now. Example: in month M,
        // day(1, 20) gives month M−1 with day 20, crossing into the previous year in January. The
        // day is not checked against the month's length.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, -monthsBack);
        return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
    }

    private static void save(String date, double activity, int steps) {
        ActivityExtDayRecord rec = new ActivityExtDayRecord();
        rec.setDate(date);
        rec.setValue(activity);
        rec.setStep(steps);
        rec.insertRecord(AppState.mainDb);
    }

    private static ActivityExtDisp open() {
        return Robolectric.buildActivity(ActivityExtDisp.class, fromVitalTab(ViewIds.activityExtDispPanel)).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<String> shownDays(Activity screen) {
        ListView list = screen.findViewById(ViewIds.TA);
        List<String> days = new ArrayList<>();
        // A hidden list yields an empty result, so an empty month compares equal to an empty list.
        if (list.getVisibility() != View.VISIBLE) return days;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            days.add((String) ((HashMap<String, Object>) list.getAdapter().getItem(i)).get("date_db"));
        }
        return days;
    }

    @Test
    public void theMonthsDaysAreListedAndPreviousMonthShowsItsOwn() {
        save(day(0, 3), 12.34, 4000);
        save(day(0, 5), 2.0, 800);
        save(day(1, 20), 7.5, 3000);

        ActivityExtDisp screen = open();
        // Only the current month's two days are listed; the previous month's day is not.
        assertEquals(2, shownDays(screen).size());
        ListView list = screen.findViewById(ViewIds.TA);
        View row = list.getAdapter().getView(shownDays(screen).indexOf(day(0, 3)), null, list);
        // The value is shown with one decimal in the default locale, followed by " sC": 12.34
        // becomes "12.3 sC".
        assertEquals(String.format("%.1f", 12.34) + " sC", ((TextView) row.findViewById(ViewIds.textActivity)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(ViewIds.SK).getVisibility());

        // One click shows the previous month's single day. A second click reaches a month with no
        // records, where the view that was GONE becomes VISIBLE.
        screen.findViewById(ViewIds.r2).performClick();
        assertEquals(Arrays.asList(day(1, 20)), shownDays(screen));

        screen.findViewById(ViewIds.r2).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.SK).getVisibility());
    }

    @Test
    public void theListStartsNewestFirstTheSortTurnsItAndNegativeDaysGetNoRow() {
        save(day(0, 2), 1.0, 100);
        save(day(0, 4), -1.0, 0);
        save(day(0, 9), 3.0, 300);

        ActivityExtDisp screen = open();
        // Newest first. The day saved with -1.0 has no row.
        assertEquals(Arrays.asList(day(0, 9), day(0, 2)), shownDays(screen));

        // The sort handler reverses the order to oldest first. A null view is enough for it here.
        screen.BtnSort_Click(null);
        assertEquals(Arrays.asList(day(0, 2), day(0, 9)), shownDays(screen));
    }

    @Test
    public void aMonthOfOnlyNegativeDaysShowsTheNoDataText() {
        // A month whose only record is negative counts as having no data.
        save(day(0, 4), -1.0, 0);

        assertEquals(View.VISIBLE, open().findViewById(ViewIds.SK).getVisibility());
    }
}
