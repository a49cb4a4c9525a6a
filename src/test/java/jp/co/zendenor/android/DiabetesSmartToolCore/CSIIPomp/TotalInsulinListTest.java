/*
 * Checks TotalInsulinList, which lists one bolus total per day of the current month. Each test
 * inserts boluses for today into the main database, builds the list screen and then polls. The
 * month is summed off the main thread, so each poll idles the main looper until the adapter
 * appears. The first test reaches the list through the home screen and MenuDisp and checks today's
 * sum. The second opens the list directly under a locale that writes decimals with a comma.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.BolusRecord;
import app.reading.AverageEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class TotalInsulinListTest {
    private Application app;

    /**
     * Points AppState at the test application and opens its databases before any record is
     * inserted.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    @Test
    public void todaysRowAddsUpTheDaysBoluses() throws InterruptedException {
        // Only now's date fields go into the records; hour and minute are written into each record
        // directly.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 1);
        // 2.0 + 1.5 gives the 3.500 expected in today's row.
        for (double dose : new double[] {2.0, 1.5}) {
            BolusRecord bolus = new BolusRecord();
            bolus.setYear(now.get(Calendar.YEAR));
            bolus.setMonth(now.get(Calendar.MONTH) + 1);
            bolus.setDay(now.get(Calendar.DAY_OF_MONTH));
            bolus.setMeasHour(0);
            bolus.setMeasMinute(1);
            bolus.setNormalValue(dose);
            bolus.setTimeLength(30);
            bolus.insert(AppState.mainDb);
        }
        // Reaches the list the way a user does: home screen, its bottom layout, then the menu's
        // total-insulin button. Each screen is built from the intent the previous one started.
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        home.findViewById(ViewIds.bottom_layout).performClick();
        MenuDisp menu = Robolectric.buildActivity(MenuDisp.class, shadowOf(home).getNextStartedActivity()).setup().get();
        menu.findViewById(ViewIds.totalInsulinButton).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TotalInsulinList.class.getName(), next.getComponent().getClassName());

        TotalInsulinList list = Robolectric.buildActivity(TotalInsulinList.class, next).setup().get();
        ListView rows = (ListView) list.findViewById(ViewIds.totalListView);
        // the month is added up on a worker thread and handed to the screen through its handler
        for (int i = 0; i < 100 && rows.getAdapter() == null; i++) {
            // Polls up to 100 times at 50 ms each, about 5 s. Each pass idles the main looper so
            // the handler's message is delivered. On timeout the adapter stays null and the
            // asserts below fail.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // One row for each day of the month up to today, for example 17 rows on the 17th, with
        // today as the last row.
        assertEquals(now.get(Calendar.DAY_OF_MONTH), rows.getAdapter().getCount());
        AverageEntry today = (AverageEntry) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), today.getDay());
        // The total is shown with three decimals, so 3.5 reads 3.500.
        assertEquals("3.500", today.getTotal());
    }

    @Test
    public void monthIsListedUnderACommaDecimalLocale() throws InterruptedException {
        Locale saved = Locale.getDefault();
        // Locale.setDefault applies to the whole JVM. The old default is restored in finally so
        // that later tests do not format numbers with a comma.
        Locale.setDefault(new Locale("ru", "RU"));
        try {
            Calendar now = Calendar.getInstance();
            BolusRecord bolus = new BolusRecord();
            bolus.setYear(now.get(Calendar.YEAR));
            bolus.setMonth(now.get(Calendar.MONTH) + 1);
            bolus.setDay(now.get(Calendar.DAY_OF_MONTH));
            bolus.setMeasHour(0);
            bolus.setMeasMinute(1);
            bolus.setNormalValue(2.0);
            bolus.setTimeLength(30);
            bolus.insert(AppState.mainDb);
            // Built without an intent, straight rather than through the menus.
            TotalInsulinList list = Robolectric.buildActivity(TotalInsulinList.class).setup().get();
            ListView rows = (ListView) list.findViewById(ViewIds.totalListView);
            for (int i = 0; i < 100 && rows.getAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(now.get(Calendar.DAY_OF_MONTH), rows.getAdapter().getCount());
            // Under ru_RU the decimal separator is a comma, so 2.0 shows as 2,000.
            assertEquals("2,000", ((AverageEntry) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).getTotal());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
