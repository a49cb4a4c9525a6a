/*
 * Stores two checkup rows in the app's main database, lists their dates through getMeasDateList,
 * and checks the rows CalendarAdapter builds from them. The record icon must show only for the row
 * whose unchangeable flag is 0. The test shares AppState's static context and database with the
 * code under test.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.db.VariousTable;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

    /**
     * Each row is dated in 2024, and the last argument sets its unchangeable flag.
     */
    private static void checkup(int month, int day, int unchangeable) {
        VariousTable row = new VariousTable();
        row.setYear(2024); row.setMonth(month); row.setDay(day);
        row.setSbp("120");
        row.setUnchangeableFlg(unchangeable);
        row.insertRecord(AppState.mainDb);
    }

    @Test
    public void checkupDatesAreListedAndOnlyEditableOnesShowTheRecordIcon() {
        // The adapter reads the activity's display (API 30+), which Robolectric gives only to real
        // activity contexts.
        String before = System.setProperty("robolectric.createActivityContexts", "true");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the build sets it for every test (pom.xml): cleared, the later tests' activities lose their display
        if (before == null) {
            System.clearProperty("robolectric.createActivityContexts");
        }
        // AppState's static context and its databases are set up before any table is written; the
        // assertion stops the test early if opening fails.
        AppState.appContext = activity.getApplicationContext();
        assertTrue(AppState.openDatabases(activity));
        checkup(5, 3, 0);
        checkup(6, 1, 1);

        ArrayList<CalendarDay> days = new ArrayList<>();
        // The two rows must come back as two dates, with 5/3 before 6/1, since the checks below
        // read them by position.
        assertEquals(2, new VariousTable().getMeasDateList(days, true));
        CalendarAdapter adapter = new CalendarAdapter(activity, days);
        // A parent is passed so the rows inflate with real layout parameters.
        FrameLayout parent = new FrameLayout(activity);

        View editable = adapter.getView(0, null, parent);
        // The expected date comes from AppState.formatDate, so the check holds whatever date
        // format the locale gives.
        assertEquals(AppState.formatDate(2024, 5, 3), ((TextView) editable.findViewById(ViewIds.date)).getText().toString());
        assertEquals(View.VISIBLE, editable.findViewById(ViewIds.recordIcon).getVisibility());
        // The second row was stored with the unchangeable flag 1, so its icon must be gone.
        View fixed = adapter.getView(1, null, parent);
        assertEquals(View.GONE, fixed.findViewById(ViewIds.recordIcon).getVisibility());
    }
}
