/*
 * Saves one basal program entry, a 10:30-11:00 pump stop and two 7:00 boluses for 5 March 2024. It
 * then fills a ReadingSummary from the per-minute arrays the records build and checks them by
 * minute of day, where index = hour × 60 + minute. saveBolus stores each bolus with its own sync
 * key and returns its row id, so the touch entries can be matched.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.glucose2.IntList;
import app.glucose2.ReadingSummary;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/** The per-minute pump day that the one-day pump graph draws, built from saved rows. */
@RunWith(RobolectricTestRunner.class)
public class PumpDayDataTest {

    @Test
    public void dayHoldsBasalStopsAndBolusKindsPerMinute() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        AppState.openDatabases(AppState.appContext);

        // basal program 1 (seeded: 1.0 from 0:00, 1.2 from 8:00, 1.1 from 20:00), saved as BasalDtInput does
        BasalRecord2 basal = new BasalRecord2();
        basal.setYear(2024); basal.setMonth(3); basal.setDay(5);
        basal.setBasalId(1);
        basal.setSyncEntDatetime("20240305000000");
        basal.setSyncKeyDatetime("20240305000000");
        basal.insertRecord(AppState.mainDb);
        // Loads the saved row back so that getRecordId has the id that insertFromBasalTable ties
        // program 1's rates to.
        assertTrue(basal.loadActiveAtMeasTime());
        new BasalInfo().insertFromBasalTable(AppState.mainDb, basal.getRecordId(), 1, basal.getSyncKeyDatetime());

        PompStopRecord stop = new PompStopRecord();
        stop.setMeasYearStart(2024); stop.setMeasMonthStart(3); stop.setMeasDayStart(5);
        stop.setMeasHourStart(10); stop.setMeasMinuteStart(30);
        stop.setMeasYearEnd(2024); stop.setMeasMonthEnd(3); stop.setMeasDayEnd(5);
        stop.setMeasHourEnd(11); stop.setMeasMinuteEnd(0);
        stop.insert(AppState.mainDb);

        // at 7:00 a dual bolus (2.0 now, 3.0 over two hours), at 7:00 too a normal 1.0
        int dual = saveBolus(7, 2.0, 3.0, 120);
        int normal = saveBolus(7, 1.0, 0.0, 0);

        BolusRecord bolus = new BolusRecord();
        bolus.setYear(2024); bolus.setMonth(3); bolus.setDay(5);
        ReadingSummary day = new ReadingSummary();
        day.setValues(basal.buildDailyBasalSeries());
        day.setFlags(new PompStopRecord().getDayMinuteMask(2024, 3, 5));
        day.setRatios(bolus.getDayProfileWithPrevious());
        day.setEntries(bolus.getMinuteStats());
        day.setExtras(bolus.getNormalValuesPerMinute());
        day.setFixedValues(bolus.getDayProfile());

        // One slot per minute: 24 × 60 = 1440.
        assertEquals(1440, day.getCount());
        // 479 is 7:59 and 480 is 8:00, where the rate steps from 1.0 to 1.2. 630 lies inside the
        // stop, and 660 (11:00) is back at 1.2, so the stop's end minute is not masked.
        assertEquals(1.0, day.getValue(479), 1e-9);
        assertEquals(1.2, day.getValue(480), 1e-9);
        assertEquals(0.0, day.getValue(630), 1e-9);   // pump stopped 10:30-11:00
        assertEquals(1.2, day.getValue(660), 1e-9);
        assertEquals(1.1, day.getValue(1200), 1e-9);

        // the square part runs 1.5 U/h from 7:00 to 8:59, its two ends drawn as lines
        assertEquals(1.5, day.getRatio(420), 1e-6);
        assertEquals(1.5, day.getRatio(539), 1e-6);
        // 540 (9:00) is the first minute past the 120 minutes counted from 420, so the square rate
        // has ended.
        assertEquals(0.0, day.getRatio(540), 1e-9);
        // Only the first and last minutes of the square part are isolated; minute 480 lies inside
        // it.
        assertTrue(day.isIsolated(420));
        assertFalse(day.isIsolated(480));
        assertTrue(day.isIsolated(539));

        // the mark at 7:00: normal parts 3.0 plus the square amount 3.0, one touch item per bolus
        assertEquals("6.0", day.getSumText(420));
        // Bolus ids appear only at their start minute and in the order they were saved, the dual
        // bolus first.
        IntList ids = day.getEntry(420);
        assertEquals(2, ids.size());
        assertEquals(dual, ids.getValue(0));
        assertEquals(normal, ids.getValue(1));
        assertEquals(0, day.getEntry(421).size());
    }

    /**
     * Counter that gives each saved bolus its own sync entry datetime, 20240305070001 and then
     * 20240305070002.
     */
    private int saved;

    private int saveBolus(int hour, double normal, double square, int minutes) {
        BolusRecord bolus = new BolusRecord();
        bolus.setYear(2024); bolus.setMonth(3); bolus.setDay(5);
        bolus.setMeasHour(hour);
        bolus.setNormalValue(normal);
        bolus.setSquareValue(square);
        bolus.setTimeLength(minutes);
        bolus.setSyncEntDatetime("2024030507000" + (++saved));
        bolus.insert(AppState.mainDb);
        // The newest row has the highest ID here, so MAX(ID) right after the insert is taken as
        // this bolus's id.
        android.database.Cursor c = AppState.mainDb.rawQuery("SELECT MAX(ID) FROM T_BOLUS", null);
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        return id;
    }
}
