/*
 * Follows one day's glucose readings from the daily log list into GluDisp2 and on to the GluInput
 * edit screen. Each screen is built by Robolectric from the intent the previous screen started, so
 * the extras it carries are the ones the app really sets. All screens read the databases opened in
 * setUp. Readings are written through DailyLogTest's helper.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.glucose2.HistoryChartAdapter;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class GluDisp2Test {
    private static final String PKG = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.";

    private Application app;

    @Before
    public void setUp() {
        // AppState.appContext is a static shared by the screens, so each test points it at this
        // run's application before opening the databases on it.
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    @Test
    public void dayListFromTheLogShowsThatDaysReadingsMovesByDayAndOpensOneForEditing() {
        // The reading day is two days back, and the day before it is three days back, so stepping
        // back once from the reading day lands on a day that also has data.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        Calendar before = (Calendar) day.clone();
        before.add(Calendar.DATE, -1);
        // The reading day gets two readings, at hours 7 and 20, and the earlier day gets one, at
        // hour 9 with value 99.
        DailyLogTest.saveReading(day, 7, 110);
        DailyLogTest.saveReading(day, 20, 145);
        DailyLogTest.saveReading(before, 9, 99);
        DailyLog log = Robolectric.buildActivity(DailyLog.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app, PKG + "DailyLog")).setup().get();
        ListView rows = log.findViewById(ViewIds.LIST_VIEW);
        // Touching the first balloon on the log's chart adapter starts GluDisp2. The started
        // intent is only recorded, so it is taken from the shadow and replayed into a freshly
        // built GluDisp2.
        DailyLogTest.touchFirstBalloon((HistoryChartAdapter) rows.getAdapter(), rows, 1);
        Intent opened = shadowOf(log).getNextStartedActivity();
        GluDisp2 readings = Robolectric.buildActivity(GluDisp2.class, opened).setup().get();

        ListView list = readings.findViewById(ViewIds.resultList);
        // The two rows are the hour 7 and hour 20 readings of the reading day.
        assertEquals(2, list.getAdapter().getCount());

        readings.findViewById(ViewIds.prevDayButton).performClick();
        // The earlier day holds only the 99 reading, so the list shrinks to one row.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The row click starts GluInput for that reading. With a 0 default, a missing Glucose,
        // MeasDay or MeasHour extra makes the assertions fail instead of passing by accident.
        Intent edit = shadowOf(readings).getNextStartedActivity();
        assertEquals(PKG + "GluInput", edit.getComponent().getClassName());
        assertEquals(99f, edit.getFloatExtra("Glucose", 0), 0.01);
        assertEquals(before.get(Calendar.DAY_OF_MONTH), edit.getIntExtra("MeasDay", 0));
        assertEquals(9, edit.getIntExtra("MeasHour", 0));
    }
}
