/*
 * Runs BluetoothLeService end to end against a WristBand object reached through BandLink, then
 * reads the results from the activity table and the WalkDisp list. setUp stores the preferences a
 * paired band leaves and resets DbHelper so each test opens its own walk database. Each band test
 * binds the SDK service, starts the Bluetooth service, connects the band to the GATT link the
 * service opened, and idles the main looper so the band's posted notifications reach the service.
 * A third test calls DataInserter directly to check 15-minute bucketing at the very end of a past
 * day.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import java.util.Calendar;

import app.ble2.BluetoothServiceHelper;
import app.ble2.DataInserter;
import app.db.ActivityExtDb;
import app.sync.DbHelper;
import app.walk.WalkDayData;
import band.WristBand;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkDisp;
import util.IntArrayText;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        DbHelper.closeAll(); // the walk database helper is a static singleton; each test opens its own file
        // what PairList keeps for a paired band
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WalkMeterPairingDevice", "i6HCR")
                .putString("WalkMeterMacAddress", BandLink.ADDRESS).putString("WalkMeterName", "Band-01")
                .putInt("PrefActivityDisp", 1).commit();
    }

    /**
     * One idle runs only what is queued now; each frame written to the band is answered with newly
     * posted notifications, so repeated passes, 50 here, let the exchange run to its end.
     */
    private static void idle() {
        for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBandsWalkDataIsSavedByQuarterHourAndEachDayShownInTheWalkListAfterASecondStart() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String day = day(yesterday);
        int[] steps = new int[1440];
        // Yesterday gets 30 minutes of 100 from 08:00 and 10 minutes of 50 from 12:00: 3000 + 500
        // = 3500 steps.
        for (int minute = 8 * 60; minute < 8 * 60 + 30; minute++) steps[minute] = 100;
        for (int minute = 12 * 60; minute < 12 * 60 + 10; minute++) steps[minute] = 50;
        WristBand band = new WristBand(0x0A0B0C);
        band.setSteps(day, steps);
        Calendar today = Calendar.getInstance();
        int[] todaySteps = new int[1440];
        for (int minute = 0; minute < 7; minute++) todaySteps[minute] = 100; // just after midnight, so whenever the test runs
        // Today totals 7 × 100 = 700 steps.
        band.setSteps(day(today), todaySteps);

        BandLink.offerSdkService(app);
        BluetoothServiceHelper.Companion.startBluetoothLeService(app);
        Intent started = shadowOf(app).getNextStartedService();
        // started when the band is chosen in the settings, and again when its pairing returns
        Robolectric.buildService(BluetoothLeService.class, started).create().startCommand(0, 1).startCommand(0, 2);
        idle();
        // link() returns the last GATT opened to ADDRESS; connect makes the band answer the
        // service's writes and reports the connection.
        BandLink.connect(band, BandLink.link());
        idle();

        ActivityExtDb quarter = new ActivityExtDb();
        // The 08:15 quarter covers 08:15 to 08:29, all inside the 08:00 to 08:30 run: 15 × 100 =
        // 1500.
        quarter.loadByDateTime(day, "0815");
        assertEquals(1500, quarter.step);

        WalkDisp list = Robolectric.buildActivity(WalkDisp.class).setup().get();
        assertEquals("700", shownSteps(list, today));
        // The list opens on the current month, so when yesterday falls in the previous month (a
        // run on the 1st) it is moved back a month first.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            list.findViewById(ViewIds.prevMonthButton).performClick();
        }
        // 30 × 100 + 10 × 50 = 3500.
        assertEquals("3500", shownSteps(list, yesterday));
    }

    @Test
    public void stepsCountedWhileTheBandWasAwayAreSavedWhenItComesBack() throws Exception {
        WristBand band = new WristBand(0x0A0B0C);
        int[] steps = new int[1440];
        for (int minute = 0; minute < 7; minute++) steps[minute] = 100; // just after midnight, so whenever the test runs
        band.setSteps(day(Calendar.getInstance()), steps);
        BandLink.offerSdkService(app);
        BluetoothServiceHelper.Companion.startBluetoothLeService(app);
        Robolectric.buildService(BluetoothLeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        BandLink.connect(band, BandLink.link());
        idle();

        // The same link is dropped and, below, reconnected with notifyConnection rather than a
        // second connect call.
        shadowOf(BandLink.link()).notifyDisconnection(BandLink.ADDRESS);
        idle();
        Thread.sleep(5100); // away a while: the band SDK asks a band's status at most every 5 s
        // Minutes 7 to 13 now also hold 100, so today totals 14 × 100 = 1400, which the list must
        // show after the reconnection.
        for (int minute = 7; minute < 14; minute++) steps[minute] = 100;
        band.setSteps(day(Calendar.getInstance()), steps);
        shadowOf(BandLink.link()).notifyConnection(BandLink.ADDRESS);
        idle();
        Thread.sleep(5100); // the same for the next link a test opens

        WalkDisp list = Robolectric.buildActivity(WalkDisp.class).setup().get();
        assertEquals("1400", shownSteps(list, Calendar.getInstance()));
    }

    @Test
    public void stepsOfAPastDaysLastQuarterHourAreSaved() {
        WalkDayData day = new WalkDayData();
        day.year = 2024; day.month = 3; day.day = 5;
        // Only the last 10 minutes, 23:50 to 23:59, hold 100 steps, 1000 in all, all in the day's
        // final quarter hour.
        for (int minute = 0; minute < 1440; minute++) day.minuteSteps.add(minute >= 1430 ? 100 : 0);
        DataInserter.Companion.insertWalkData15min(IntArrayText.toText(day), 170.0, 60.0, "Band-01");

        ArrayList<ActivityExtDb> rows = new ArrayList<>();
        new ActivityExtDb().loadDayEntries("20240305", rows);
        int saved = 0;
        // Summing every row of the day checks that none of those last steps are dropped, whatever
        // quarter they are filed under.
        for (ActivityExtDb row : rows) saved += row.step;
        assertEquals(1000, saved);
    }

    /**
     * Builds the yyyyMMdd key, adding 1 to Calendar's 0-based month, e.g. 5 March 2024 gives
     * "20240305".
     */
    static String day(Calendar date) {
        return String.format("%04d%02d%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Builds each row view from the adapter, matches its text1 against AppState.formatDate for the
     * date and returns its text2; null when no row shows that date.
     */
    static String shownSteps(WalkDisp list, Calendar date) {
        ListView rows = list.findViewById(ViewIds.walkListView);
        String text = AppState.formatDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (text.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                return ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
            }
        }
        return null;
    }
}
